-- 202_web_jms.sql: what the JMS receiver's work reads and writes. The queue itself is the host's
-- broker (WEB-INF/resources.xml); JMSFollowupActions runs the follow-up actions of OBJ_FOLLOWUP_ACT
-- (030_dbaccess.sql) and logs each in FOLLOW_UP_ACTIONS_LOGS; E12DataModelComponent marks the
-- data models fed by an object dirty (DATA_MODEL / DATA_MODEL_USER of 150_notification.sql).

-- FOLLOW_UP_ACTIONS_LOGS: one row per follow-up action run (TRAN_ID from the FOLLOWUP_ACTIONS_SEQ
-- counter of SEQUENCES): condition matched 1/0, result I in progress, S done, E error, X exception.
CREATE TABLE IF NOT EXISTS FOLLOW_UP_ACTIONS_LOGS (
	TRAN_ID        VARCHAR(20) NOT NULL,
	USER_ID        VARCHAR(20),
	OBJ_NAME       VARCHAR(60),
	REF_SER        VARCHAR(10),
	REF_ID         VARCHAR(200),
	ACTION_NAME    VARCHAR(30),
	COND_MATCHED   CHAR(1),
	TIME_START     DATETIME,
	TIME_END       DATETIME,
	RESULT_TYPE    CHAR(1),
	RESULT_DETAILS VARCHAR(4000),
	ERROR_CD       VARCHAR(60),
	PRIMARY KEY (TRAN_ID)
);
ALTER TABLE FOLLOW_UP_ACTIONS_LOGS ADD COLUMN IF NOT EXISTS ERROR_CD VARCHAR(60);
CREATE SEQUENCE IF NOT EXISTS FOLLOWUP_ACTIONS_SEQ;

-- COMM_FORMAT: message formats of the communication channels (Telegram: Communication, JMSFollowupActions).
CREATE TABLE IF NOT EXISTS COMM_FORMAT (
	COMM_FORMAT VARCHAR(20) NOT NULL,
	SEND_TO     VARCHAR(500),
	COPY_TO     VARCHAR(500),
	BLIND_COPY  VARCHAR(500),
	SUBJECT     VARCHAR(500),
	BODY_TEXT   VARCHAR(4000),
	ATTACH_TEXT VARCHAR(1000),
	PRIMARY KEY (COMM_FORMAT)
);

-- GPROC_DESIGN / DASHBOARD_DEFINITION: generic process designs, their source SQL and SQL model
-- (JSON with an optional DATABASE_DETAIL), run by follow-up action type G (GenProcessPersistJB).
CREATE TABLE IF NOT EXISTS GPROC_DESIGN (
	PROC_DESIGN_ID VARCHAR(20) NOT NULL,
	SOURCE_SQL     TEXT,
	SQLMODEL       TEXT,
	PRIMARY KEY (PROC_DESIGN_ID)
);
CREATE TABLE IF NOT EXISTS DASHBOARD_DEFINITION (
	PROC_DESIGN_ID VARCHAR(20) NOT NULL,
	SOURCE_SQL     TEXT,
	PRIMARY KEY (PROC_DESIGN_ID)
);

-- DATA_MODEL_INPUT: the objects whose saving changes a data model; DATA_MODEL.SCOPE_NAME the field
-- of the saved data that is the scope of the model (E12DataModelComponent.findDirtyDataModels).
ALTER TABLE DATA_MODEL ADD COLUMN IF NOT EXISTS SCOPE_NAME VARCHAR(60);
CREATE TABLE IF NOT EXISTS DATA_MODEL_INPUT (
	DATA_MODEL VARCHAR(60) NOT NULL,
	OBJ_NAME   VARCHAR(60) NOT NULL,
	PRIMARY KEY (DATA_MODEL, OBJ_NAME)
);

-- Seed: follow-ups of saving a department (object department of 060_transaction.sql): a web-service
-- label for every save, and a URL label only when the department's descr is 'urgent' (condition on
-- field descr of form 1); none for other actions. A data model fed by object h2_visit, held (not
-- dirty) by USER1 and USER2.
INSERT IGNORE INTO OBJ_FOLLOWUP_ACT (OBJ_NAME, LINE_NO, ACTION_ID, ACTION_TYPE, ACTION_INFO, CONDITIONAL_EXPRESSION, CONDITIONAL_INPUT) VALUES
	('department', 1, 'save', 'R', 'H2_NOTIFY', NULL, NULL),
	('department', 2, 'save', 'U', 'H2_URGENT', "descr == 'urgent'", 'descr');
-- A mail for every save of the synchronised departments (h5_sdept of 205_web_files_devices.sql), to
-- the record's e-mail, which a department has none of: the mail answers an error.
INSERT IGNORE INTO MAIL_FORMAT (FORMAT_CODE, OBJ_NAME, MAIL_DESCR, SEND_TO, SUBJECT, BODY_TEXT) VALUES
	('H34_SDEPT_MAIL', 'h5_sdept', 'Department saved', '<Detail1.email>', 'Department <Detail1.dept_code> saved', 'The department was saved.');
INSERT IGNORE INTO OBJ_FOLLOWUP_ACT (OBJ_NAME, LINE_NO, ACTION_ID, ACTION_TYPE, ACTION_INFO, CONDITIONAL_EXPRESSION, CONDITIONAL_INPUT) VALUES
	('h5_sdept', 1, 'save', 'E', 'H34_SDEPT_MAIL', NULL, NULL);
INSERT IGNORE INTO DATA_MODEL (DATA_MODEL, SYNC_DATA_MODEL, SCOPE_NAME) VALUES ('H2_VISITS', 'Y', NULL);
INSERT IGNORE INTO DATA_MODEL_INPUT (DATA_MODEL, OBJ_NAME) VALUES ('H2_VISITS', 'h2_visit');
INSERT IGNORE INTO DATA_MODEL_USER (DATA_MODEL, USER_CODE, SCOPE_KEY, IS_DIRTY) VALUES
	('H2_VISITS', 'USER1', NULL, 'F'), ('H2_VISITS', 'USER2', NULL, 'F');

-- SYNC_TRANS_LOG: the records synchronised from the mobile app (RIADataSyncServlet SYNC_DATA, which
-- sends their follow-up actions): status P pending, S saved, E error, X exception, with the request
-- and the answer; ids from SYNC_TRANS_LOG_SEQ.
CREATE TABLE IF NOT EXISTS SYNC_TRANS_LOG (
	TRAN_ID     VARCHAR(20) NOT NULL,
	SYNC_DATE   DATETIME,
	USER_ID     VARCHAR(20),
	OBJ_NAME    VARCHAR(60),
	REF_ID      VARCHAR(200),
	STATUS      CHAR(1),
	TRANS_XML   LONGBLOB,
	RESPONSE    LONGBLOB,
	SESSIONID   VARCHAR(100),
	DEVICE_TYPE VARCHAR(30),
	DEVICE_OS   VARCHAR(30),
	DEVICE_ID   VARCHAR(100),
	DEVICE_UUID VARCHAR(100),
	CHG_DATE    DATETIME,
	OFFLINE_ID  VARCHAR(60),
	PRIMARY KEY (TRAN_ID)
);
CREATE SEQUENCE IF NOT EXISTS SYNC_TRANS_LOG_SEQ;
