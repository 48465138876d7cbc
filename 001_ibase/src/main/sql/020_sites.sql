-- Enterprises, sites and the users' rights on them; employees and departments; applications and
-- the profiles' rights on them; messages; object settings (TRANSETUP) and system parameters.
-- Read by ibase.webitm.ejb.DBAccessEJB / ITMDBAccessEJB (GET_SITES, SET_SELECTED_SITE_CODE,
-- employee info, application list, description and connection option, error messages).
-- The users themselves are in USERS (010_users.sql): USER_SITE.USER_ID and USERS.EMP_CODE,
-- USERS.SITE_CODE__DEF and USERS.PROFILE_ID point into these tables.

-- ENTERPRISE: the columns RegistrationProcess inserts.
CREATE TABLE ENTERPRISE (
	ENTERPRISE       VARCHAR(20)  NOT NULL,
	ENTERPRISE_DESCR VARCHAR(60),
	ENT_TYPE         VARCHAR(10),
	ADD_DATE         DATE,
	ADD_USER         VARCHAR(20),
	ADD_TERM         VARCHAR(60),
	CHG_DATE         DATE,
	CHG_USER         VARCHAR(20),
	CHG_TERM         VARCHAR(60),
	PRIMARY KEY (ENTERPRISE)
);

-- SITE: the columns RegistrationProcess inserts; ENTERPRISE is the enterprise a user works for
-- once he selects the site.
CREATE TABLE SITE (
	SITE_CODE  VARCHAR(10)  NOT NULL,
	DESCR      VARCHAR(60),
	ENTERPRISE VARCHAR(20),
	FIN_ENTITY VARCHAR(10),
	DOC_PREFIX VARCHAR(10),
	STATE_CODE VARCHAR(10),
	STAN_CODE  VARCHAR(10),
	ADD1       VARCHAR(60),
	ADD2       VARCHAR(60),
	PIN        VARCHAR(10),
	TELE1      VARCHAR(20),
	TELE2      VARCHAR(20),
	TELE3      VARCHAR(20),
	CHG_DATE   DATE,
	CHG_USER   VARCHAR(20),
	CHG_TERM   VARCHAR(60),
	PRIMARY KEY (SITE_CODE)
);

-- USER_SITE: the sites a user (USERS.CODE) may work in besides his default site, with the
-- profile he works with there.
CREATE TABLE USER_SITE (
	USER_ID    VARCHAR(20)  NOT NULL,
	SITE_CODE  VARCHAR(10)  NOT NULL,
	PROFILE_ID VARCHAR(20),
	CHG_DATE   DATE,
	CHG_USER   VARCHAR(20),
	CHG_TERM   VARCHAR(60),
	PRIMARY KEY (USER_ID, SITE_CODE)
);

CREATE TABLE DEPARTMENT (
	DEPT_CODE VARCHAR(10)  NOT NULL,
	DESCR     VARCHAR(60),
	PRIMARY KEY (DEPT_CODE)
);

-- EMPLOYEE: the columns the code inserts and reads (E12LoginRegistration, SocialEntEJB,
-- XmlChangeServlet, TncUtils).
CREATE TABLE EMPLOYEE (
	EMP_CODE       VARCHAR(20)  NOT NULL,
	EMP_FNAME      VARCHAR(40),
	EMP_MNAME      VARCHAR(40),
	EMP_LNAME      VARCHAR(40),
	EMP_FNAME_LONG VARCHAR(100),
	EMP_MNAME_LONG VARCHAR(100),
	EMP_LNAME_LONG VARCHAR(100),
	REPORT_TO      VARCHAR(20),
	DEPT_CODE      VARCHAR(10),
	DESIGNATION    VARCHAR(60),
	GRADE          VARCHAR(10),
	EMP_SITE       VARCHAR(10),
	DATE_JOIN      DATE,
	EMAIL_ID_OFF   VARCHAR(100),
	MOBILE_NO      VARCHAR(20),
	CUR_ADD1       VARCHAR(60),
	CUR_ADD2       VARCHAR(60),
	CUR_ADD3       VARCHAR(60),
	CUR_CITY       VARCHAR(40),
	CUR_STATE      VARCHAR(10),
	CUR_PIN        VARCHAR(10),
	CUR_TEL1       VARCHAR(20),
	CUR_TEL2       VARCHAR(20),
	CUR_TEL3       VARCHAR(20),
	CHG_DATE       DATE,
	CHG_USER       VARCHAR(20),
	CHG_TERM       VARCHAR(60),
	PRIMARY KEY (EMP_CODE)
);

-- APPLICATION: the applications (the APPLICATION code of ITM2MENU and USER_RIGHTS) with their
-- description (ITMAuthenticateServlet, any other flag) and connection option (flag=C).
CREATE TABLE APPLICATION (
	APPLICATION VARCHAR(10)  NOT NULL,
	DESCR       VARCHAR(200),
	CONN_OPT    VARCHAR(60),
	PRIMARY KEY (APPLICATION)
);

-- USER_RIGHTS: a profile's rights on the menu entries of an application (the columns
-- UserRightsPrc reads); a profile with any row of an application may open that application.
CREATE TABLE USER_RIGHTS (
	PROFILE_ID          VARCHAR(20)  NOT NULL,
	APPLICATION         VARCHAR(10)  NOT NULL,
	MENU_ROW            INT          NOT NULL,
	MENU_COL            INT          NOT NULL,
	MENU_SUBCOL         INT          NOT NULL,
	LEVEL_4             INT          NOT NULL,
	LEVEL_5             INT          NOT NULL,
	RIGHTS              VARCHAR(60),
	ACC_FILT            VARCHAR(1000),
	DEF_FILT            VARCHAR(1000),
	FAV_OPTION          CHAR(1),
	FAV_ORDER           INT,
	EXCLUDE_RIGHTS_CHAR VARCHAR(60),
	ATTACH_RIGHTS       VARCHAR(60),
	PRIMARY KEY (PROFILE_ID, APPLICATION, MENU_ROW, MENU_COL, MENU_SUBCOL, LEVEL_4, LEVEL_5)
);

-- MESSAGES: the messages shown to users (ITMDBAccessEJB.getErrorString): MSG_STR the message,
-- MSG_DESCR its description, MSG_TYPE E (error), W (warning) or I (information).
CREATE TABLE MESSAGES (
	MSG_NO    VARCHAR(30)  NOT NULL,
	MSG_STR   VARCHAR(200),
	MSG_DESCR VARCHAR(1000),
	MSG_TYPE  CHAR(1),
	PRIMARY KEY (MSG_NO)
);

-- TRANSETUP: the settings of an object, one row per window (TRAN_WINDOW 'w_' + object name);
-- DBAccessEJB.getObjDetailMap gives the whole row. The columns the code's SQL and the callers of
-- getObjDetailMap name.
CREATE TABLE TRANSETUP (
	TRAN_WINDOW        VARCHAR(60)  NOT NULL,
	REF_SER            VARCHAR(10),
	TABLE_NAME         VARCHAR(60),
	TRAN_ID_COL        VARCHAR(60),
	TRAN_DATE_COL      VARCHAR(60),
	KEY_STRING         VARCHAR(200),
	KEY_FLAG           CHAR(1),
	HEADER_FORM_NO     VARCHAR(10),
	CONFIRM_COL        VARCHAR(60),
	CONFIRM_VAL        VARCHAR(60),
	AUTO_CONFIRM       CHAR(1),
	WORKFLOW_OPT       CHAR(1),
	WRKFLW_INIT        VARCHAR(60),
	AUDIT_TRAIL_OPT    CHAR(1),
	EDIT_TMPLT         VARCHAR(200),
	EDIT_EXPR          VARCHAR(1000),
	EXEC_TYPE          CHAR(1),
	TAX_FORMS          VARCHAR(60),
	RATE_COL           VARCHAR(60),
	QTY_COL            VARCHAR(60),
	COMPL_ACTION       VARCHAR(200),
	FORMAL_ARGS        VARCHAR(1000),
	CACHE_OPT          CHAR(1),
	SITE_ACC_COL       VARCHAR(60),
	SALES_PERS_ACC_COL VARCHAR(60),
	CUST_ACC_COL       VARCHAR(60),
	SUPP_ACC_COL       VARCHAR(60),
	ITEM_SER_ACC_COL   VARCHAR(60),
	EMP_ACC_COL        VARCHAR(60),
	PRIMARY KEY (TRAN_WINDOW)
);

-- SYSPARM: system parameters by name (ITMUploadFileEJB, DBAccessEJB.validateProductInfo reads
-- ITM_VER, the product version the database is at).
CREATE TABLE SYSPARM (
	VAR_NAME  VARCHAR(30)  NOT NULL,
	VAR_TYPE  VARCHAR(10)  NOT NULL DEFAULT 'S',
	VAR_VALUE VARCHAR(200),
	PRIMARY KEY (VAR_NAME, VAR_TYPE)
);

-- Seed: two enterprises; sites S0001 and S0002 (S0002 of the second enterprise).
INSERT INTO ENTERPRISE (ENTERPRISE, ENTERPRISE_DESCR, ENT_TYPE, ADD_DATE, ADD_USER, ADD_TERM, CHG_DATE, CHG_USER, CHG_TERM) VALUES
	('ENT01', 'Demo Enterprise', 'C', CURRENT_DATE, 'SYSTEM', 'SYSTEM', CURRENT_DATE, 'SYSTEM', 'SYSTEM'),
	('ENT02', 'Demo Trading', 'C', CURRENT_DATE, 'SYSTEM', 'SYSTEM', CURRENT_DATE, 'SYSTEM', 'SYSTEM');

INSERT INTO SITE (SITE_CODE, DESCR, ENTERPRISE, FIN_ENTITY, DOC_PREFIX, STATE_CODE, STAN_CODE, ADD1, PIN, TELE1, CHG_DATE, CHG_USER, CHG_TERM) VALUES
	('S0001', 'Head Office', 'ENT01', 'FE01', 'HO', 'MH', 'MUM', '1 Main Street', '400001', '0221234567', CURRENT_DATE, 'SYSTEM', 'SYSTEM'),
	('S0002', 'Branch Office', 'ENT02', 'FE02', 'BR', 'KA', 'BLR', '2 Market Road', '560001', '0807654321', CURRENT_DATE, 'SYSTEM', 'SYSTEM');

-- USER1 may use both sites (with profile MGR at S0002), USER2 only S0001 (his default site).
INSERT INTO USER_SITE (USER_ID, SITE_CODE, PROFILE_ID, CHG_DATE, CHG_USER, CHG_TERM) VALUES
	('USER1', 'S0001', 'ADM', CURRENT_DATE, 'SYSTEM', 'SYSTEM'),
	('USER1', 'S0002', 'MGR', CURRENT_DATE, 'SYSTEM', 'SYSTEM'),
	('USER2', 'S0001', 'ADM', CURRENT_DATE, 'SYSTEM', 'SYSTEM');

INSERT INTO DEPARTMENT (DEPT_CODE, DESCR) VALUES
	('D001', 'Administration'),
	('D002', 'Sales');

-- The employees of USER1, USER2 and LOCKUSR (USERS.EMP_CODE).
INSERT INTO EMPLOYEE (EMP_CODE, EMP_FNAME, EMP_MNAME, EMP_LNAME, REPORT_TO, DEPT_CODE, DESIGNATION, GRADE, EMP_SITE, DATE_JOIN,
	EMAIL_ID_OFF, MOBILE_NO, CUR_CITY, CHG_DATE, CHG_USER, CHG_TERM) VALUES
	('EMP0001', 'User', '-', 'One', NULL, 'D001', 'Administrator', 'G1', 'S0001', DATE '2020-01-01',
	 'user1@example.com', '9000000001', 'Mumbai', CURRENT_DATE, 'SYSTEM', 'SYSTEM'),
	('EMP0002', 'User', '-', 'Two', 'EMP0001', 'D002', 'Sales Executive', 'G2', 'S0001', DATE '2021-06-01',
	 'user2@example.com', '9000000002', 'Mumbai', CURRENT_DATE, 'SYSTEM', 'SYSTEM'),
	('EMP0003', 'Locked', '-', 'User', 'EMP0001', 'D002', 'Sales Executive', 'G2', 'S0001', DATE '2022-03-01',
	 'lockusr@example.com', '9000000003', 'Mumbai', CURRENT_DATE, 'SYSTEM', 'SYSTEM');

INSERT INTO APPLICATION (APPLICATION, DESCR, CONN_OPT) VALUES
	('ADM', 'Administration: users, profiles, sites and system settings', 'Driver'),
	('FIN', 'Finance: ledgers, vouchers and payments', 'Driver'),
	('SAL', 'Sales: customers, orders and invoices', 'Driver');

-- Profile ADM may open FIN and SAL, profile MGR ADM and FIN (RIGHTS * = every right).
INSERT INTO USER_RIGHTS (PROFILE_ID, APPLICATION, MENU_ROW, MENU_COL, MENU_SUBCOL, LEVEL_4, LEVEL_5, RIGHTS) VALUES
	('ADM', 'FIN', 1, 0, 0, 0, 0, '*'),
	('ADM', 'SAL', 1, 0, 0, 0, 0, '*'),
	('MGR', 'ADM', 1, 0, 0, 0, 0, '*'),
	('MGR', 'FIN', 1, 0, 0, 0, 0, '*');

INSERT INTO MESSAGES (MSG_NO, MSG_STR, MSG_DESCR, MSG_TYPE) VALUES
	('SESSIONOUT', 'Session Expired', 'Session timeout: please sign in again.', 'E');
