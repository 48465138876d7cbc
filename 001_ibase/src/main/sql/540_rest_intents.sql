-- The business assistant (BISService, BusinessIntentEJB, NlpIntentAPI), the pop-help and
-- intent-document REST services.

-- BIS_INTENT: the intents the assistant answers. SQL_STR is run for the intent (each "?" takes the
-- user's login code) and its rows are the answer; FULLFILL_MTH is passed on to the client as
-- fullfill_method; INT_STAT A added, D trained.
CREATE TABLE IF NOT EXISTS BIS_INTENT (
	BIS_INTENT_ID VARCHAR(60)  NOT NULL,
	DESCR         VARCHAR(200),
	FULLFILL_MTH  VARCHAR(10),
	INT_STAT      CHAR(1),
	SQL_STR       VARCHAR(4000),
	PRIMARY KEY (BIS_INTENT_ID)
);

-- BIS_INTENT_INVOC: the phrases that invoke an intent, given to the NLP service.
CREATE TABLE IF NOT EXISTS BIS_INTENT_INVOC (
	BIS_INTENT_ID VARCHAR(60)  NOT NULL,
	INVOC_ORDER   INT          NOT NULL,
	INVOC_STRING  VARCHAR(1000),
	DESCR         VARCHAR(1000),
	PRIMARY KEY (BIS_INTENT_ID, INVOC_ORDER)
);

-- BIS_SERVICE_LOG: one row per request of the assistant and its outcome.
CREATE TABLE IF NOT EXISTS BIS_SERVICE_LOG (
	TRAN_ID       INT          NOT NULL AUTO_INCREMENT,
	LOGIN_CODE    VARCHAR(20),
	CHG_TERM      VARCHAR(60),
	REQ_PARAMS    TEXT,
	REQ_DATE      DATETIME,
	INTENT_FOUND  CHAR(1),
	BIS_INTENT_ID VARCHAR(60),
	RESP_DATA     TEXT,
	RESP_RETURNED CHAR(1),
	EXCP_INFO     TEXT,
	NLP_DETAILS   TEXT,
	RESP_DATE     DATETIME,
	PRIMARY KEY (TRAN_ID)
);

-- BIS_NLP_TRAIN_LOG: the calls of the NLP service made while training (WitAiAPI).
CREATE TABLE IF NOT EXISTS BIS_NLP_TRAIN_LOG (
	TRAN_ID     INT          NOT NULL AUTO_INCREMENT,
	LOGIN_CODE  VARCHAR(20),
	NLP_DETAILS TEXT,
	CHG_DATE    DATETIME,
	PRIMARY KEY (TRAN_ID)
);

INSERT IGNORE INTO BIS_INTENT (BIS_INTENT_ID, DESCR, FULLFILL_MTH, INT_STAT, SQL_STR) VALUES
	('WELCOME', 'Welcome', 'S', 'A', 'SELECT NAME FROM USERS WHERE CODE = ?'),
	('MY_SITES', 'The sites you may work in', 'S', 'A',
	 'SELECT SITE.SITE_CODE, SITE.DESCR FROM USER_SITE JOIN SITE ON SITE.SITE_CODE = USER_SITE.SITE_CODE WHERE USER_SITE.USER_ID = ? ORDER BY SITE.SITE_CODE');
INSERT IGNORE INTO BIS_INTENT_INVOC (BIS_INTENT_ID, INVOC_ORDER, INVOC_STRING, DESCR) VALUES
	('WELCOME', 1, 'hello', 'Greeting'),
	('WELCOME', 2, 'good morning', 'Greeting'),
	('MY_SITES', 1, 'show my sites', 'Sites of the user'),
	('MY_SITES', 2, 'which sites can I use', 'Sites of the user');

-- Free text is resolved to an intent by the system event bis_intent/process_intent: NlpIntentAPI
-- (a BISIntentNEntityRecognitionProcess) gets the text from the <input_string> field.
INSERT IGNORE INTO SYSTEM_EVENTS (OBJ_NAME, EVENT_CODE, EVENT_CONTEXT, SERVICE_CODE, COMP_TYPE, COMP_NAME)
	VALUES ('bis_intent', 'process_intent', '1', 'process_intent_default', 'JB', 'ibase.bis.ejb.NlpIntentAPI');
INSERT IGNORE INTO SYSTEM_EVENT_SERVICES (SERVICE_CODE, SERVICE_URI, METHOD_NAME) VALUES ('process_intent_default', '', 'processIntent');
INSERT IGNORE INTO SYSTEM_SERVICE_ARGS (SERVICE_CODE, LINE_NO, ARG_NAME, ARG_MODE, ARG_TYPE, ARG_DATA_TYPE, ARG_VALUE) VALUES
	('process_intent_default', 1, 'COMPONENT_TYPE', 'I', 'S', 'String', ''),
	('process_intent_default', 2, 'COMPONENT_NAME', 'I', 'S', 'String', ''),
	('process_intent_default', 3, '<input_string>', 'I', 'B', 'String', '');

-- The sites of the token user's enterprise (PopHelpService).
INSERT IGNORE INTO POPHELP (FIELD_NAME, MOD_NAME, SQL_STR, MSG_TITLE, SQL_INPUT, DEFAULT_COL, POPHELP_COLS, CHG_DATE, CHG_USER, CHG_TERM) VALUES
	('H27_SITE', 'X', 'SELECT SITE_CODE, DESCR FROM SITE WHERE ENTERPRISE = ? ORDER BY SITE_CODE', 'Sites of the enterprise', ':ENTERPRISE', 1,
	 'SITE_CODE,DESCR', CURRENT_DATE, 'SYSTEM', 'SYSTEM');

-- A window whose transactions get the documents sent in a conversation (IntentService).
INSERT IGNORE INTO TRANSETUP (TRAN_WINDOW, REF_SER) VALUES ('w_h27chat', 'H27CH');
