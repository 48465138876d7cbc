-- The general scheduler (ibase.scheduler): the log of each run, the business events a schedule may
-- wait on, and seed schedules of the jobs it runs.

-- SCHEDULE_LOG: one row per run of a schedule (SchedulerEJB.executeSchedule, runSchedule).
CREATE TABLE IF NOT EXISTS SCHEDULE_LOG (
	TRAN_ID           VARCHAR(40) NOT NULL,
	SCH_ID            VARCHAR(200),
	SCH_NAME          VARCHAR(100),
	SCH_TYPE          VARCHAR(10),
	PARAM_INFO        VARCHAR(1000),
	CURRENT_STATUS    VARCHAR(10),
	START_DATE        DATETIME,
	END_DATE          DATETIME,
	END_RESULT        VARCHAR(10),
	ERR_INFO          VARCHAR(2000),
	EXEC_USER         VARCHAR(30),
	EXEC_TERM         VARCHAR(30),
	APP_SERVER_IP     VARCHAR(50),
	BUSI_EVENT_RESULT VARCHAR(10),
	SCH_EXE_MODE      VARCHAR(10),
	LAST_EXE_DATE     DATETIME,
	NEXT_DUE_DATE     DATETIME,
	PRIMARY KEY (TRAN_ID)
);

-- SchedulerEJB names it in lower case too; table names are case sensitive here.
CREATE OR REPLACE VIEW schedule_log AS SELECT * FROM SCHEDULE_LOG;

-- BUSINESS_EVENTS: a condition (EVENT_SQL compared with EVENT_PASS_VALUE) a schedule runs on.
CREATE TABLE IF NOT EXISTS BUSINESS_EVENTS (
	BUSI_EVENT          VARCHAR(100) NOT NULL,
	DESCR               VARCHAR(200),
	SHORT_DESCR         VARCHAR(100),
	DETAIL_DESCR        VARCHAR(1000),
	EVENT_SQL           VARCHAR(4000),
	EVENT_PASS_OPERATOR VARCHAR(10),
	EVENT_PASS_VALUE    VARCHAR(100),
	PRIMARY KEY (BUSI_EVENT)
);

-- TO_NUMBER: the Oracle function the background-job runner orders the queue by.
DELIMITER //
CREATE FUNCTION IF NOT EXISTS TO_NUMBER(str VARCHAR(100)) RETURNS DECIMAL(38,10) DETERMINISTIC
	RETURN CAST(str AS DECIMAL(38,10));
//
DELIMITER ;

-- What the scheduled jobs work on; a user registers their schedules (ScheduleInfoServlet), which the
-- program puts on the server it runs on (SCHEDULES.APP_SERVER_IP).
-- The background jobs of queue 7 (ExecuteBGProcessEJB): one pending process job.
INSERT IGNORE INTO BACKGROUND_JOB (JOB_ID, CREATED_DATE, OBJ_NAME, OBJ_TYPE, OBJ_PARAM1, OBJ_PARAM2, JOB_STAT, USER_ID, QUEUE_ID, LOGIN_SITE, JOB_TYPE) VALUES
	('922001', NOW(), 'h4_proc', 'P',
	'<DocumentRoot><description>Datawindow Root</description><group0><description>Group0 description</description><Header0><description>Header0 members</description><Detail1 domID="1" objContext="1"><tran_id>H4P-0042</tran_id></Detail1></Header0></group0></DocumentRoot>',
	'<DocumentRoot><description>Datawindow Root</description><group0><description>Group0 description</description><Header0><description>Header0 members</description><Detail1 domID="1" objContext="1"><tran_id>H4P-0042</tran_id></Detail1></Header0></group0></DocumentRoot>',
	'P', 'USER1', '7', 'S0001', 'P');

-- The auto-mailing of the unsent H22 invoices (object h22inv; AutoMailingScheduler): each
-- invoice dated on or after 01/01/2020 with DOC_SENT 'N' is mailed with its report (report h22inv,
-- webitm/reports of the web application) to the address of mail format H22MF, then marked sent.
-- The code names TRANSETUP and MAIL_FORMAT in lower case too; table names are case sensitive here.
CREATE TABLE IF NOT EXISTS H22_INVOICE (
	TRAN_ID   VARCHAR(20) NOT NULL,
	SITE_CODE VARCHAR(10),
	TRAN_DATE DATETIME,
	EMAIL     VARCHAR(100),
	DOC_SENT  CHAR(1),
	PRIMARY KEY (TRAN_ID)
);
CREATE OR REPLACE VIEW transetup AS SELECT * FROM TRANSETUP;
CREATE OR REPLACE VIEW mail_format AS SELECT * FROM MAIL_FORMAT;
INSERT IGNORE INTO TRANSETUP (TRAN_WINDOW, REF_SER, TABLE_NAME, TRAN_ID_COL, TRAN_DATE_COL) VALUES ('w_h22inv', 'H22IN', 'H22_INVOICE', 'TRAN_ID', 'TRAN_DATE');
INSERT IGNORE INTO OBJ_FORMS (WIN_NAME, FORM_NO) VALUES ('w_h22inv', '1');
INSERT IGNORE INTO MAIL_FORMAT (FORMAT_CODE, SEND_TO, SUBJECT, BODY_TEXT) VALUES ('H22MF', '<Detail1.email>', 'Invoice <Detail1.tran_id>', 'Your invoice <Detail1.tran_id> is attached.');
INSERT IGNORE INTO H22_INVOICE (TRAN_ID, SITE_CODE, TRAN_DATE, EMAIL, DOC_SENT) VALUES ('H22INV1', 'S0001', '2026-01-15 00:00:00', 'cust1@example.com', 'N');
