-- 211_web_messages_downloads.sql: what these web-tier jobs need (SocialComponentActionServlet Message, Calender and
-- GET_NOTIFY_USERS; ServiceHandlerServlet3; ITMDownloadServlet BROWDATA_XLS).

-- The people lists of SocialEntEJB (GET_NOTIFY_USERS) read the employees as employee.
CREATE OR REPLACE VIEW employee AS SELECT * FROM EMPLOYEE;

-- SFAPARM: parameters of the sales force module; a user whose profile is the PARM_VALUE of SUPER_ADMIN or
-- BU_ADMIN is that kind of administrator (SocialEntEJB.getUserType), others see the mobile user's lists.
CREATE TABLE IF NOT EXISTS SFAPARM (
	PARM_NAME  VARCHAR(30)  NOT NULL,
	PARM_VALUE VARCHAR(100),
	PRIMARY KEY (PARM_NAME)
);

-- The mail settings of an enterprise (EMail.sendMail): SMTP_SERVER_STATUS of its own SMTP server, SMTP_FALLBACK Y
-- to send through the program's mail server (setting SMTPHOST) when it has none; ENT01 sends through it.
ALTER TABLE ENTERPRISE ADD COLUMN IF NOT EXISTS SMTP_SERVER_STATUS VARCHAR(20);
ALTER TABLE ENTERPRISE ADD COLUMN IF NOT EXISTS SMTP_FALLBACK CHAR(1);
UPDATE ENTERPRISE SET SMTP_FALLBACK = 'Y' WHERE ENTERPRISE = 'ENT01';

-- The calendar object soc_calendar (Calender): table SOC_CALENDAR, key CALENDAR_ID generated (series SCAL);
-- its form's data window is the editors' metadata soc_calendar21.xml.
CREATE TABLE IF NOT EXISTS SOC_CALENDAR (
	CALENDAR_ID       VARCHAR(20)  NOT NULL,
	USER_ID           VARCHAR(20),
	EVENT_START       DATE,
	EVENT_END         DATE,
	EVENT_START_TIME  VARCHAR(10),
	EVENT_END_TIME    VARCHAR(10),
	EVENT_DESCRIPTION VARCHAR(4000),
	EVENT_TYPE        VARCHAR(5),
	CHG_DATE          DATETIME,
	CHG_USER          VARCHAR(20),
	CHG_TERM          VARCHAR(60),
	PRIMARY KEY (CALENDAR_ID)
);
INSERT IGNORE INTO TRANSETUP (TRAN_WINDOW, REF_SER, TABLE_NAME, TRAN_ID_COL, KEY_STRING, KEY_FLAG, HEADER_FORM_NO, AUTO_CONFIRM, WORKFLOW_OPT, AUDIT_TRAIL_OPT)
	VALUES ('w_soc_calendar', 'SCAL', 'SOC_CALENDAR', 'calendar_id', 'seq10', 'A', '1', 'N', '0', '0');
INSERT IGNORE INTO OBJ_FORMS (WIN_NAME, FORM_NO, TITLE, FORM_TYPE, KEY_FLAG, EDIT_OPT, TRAN_ID_COL)
	VALUES ('w_soc_calendar', '1', 'Calendar', 'H', 'A', '1', 'calendar_id');
