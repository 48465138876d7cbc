-- Self-registration (E12RegActionServlet, E12LoginRegistration, RegistrationProcess,
-- InvitedRegstProcess, UserInvitationDAO).

-- USER_REGISTRATION: one row per sign-up. REGISTER_USER inserts EMAIL_ID, USER_NAME, LAST_NAME,
-- STATUS ('1' new), PASS_WD_SHA (the token of the verification link), the three dates, CONTACT_NO,
-- OTP (when a mobile number was given) and TRAN_ID (user_reg_seq, 10 digits); CREATE_USER sets
-- PASS_WD_SHA and USER_ID; the organisation wizard fills the other columns.
CREATE TABLE IF NOT EXISTS USER_REGISTRATION (
	TRAN_ID                VARCHAR(20),
	EMAIL_ID               VARCHAR(200),
	USER_NAME              VARCHAR(100),
	LAST_NAME              VARCHAR(100),
	STATUS                 VARCHAR(5),
	PASS_WD_SHA            VARCHAR(200),
	CREATE_DATE            DATE,
	VERIFY_DATE            DATE,
	REG_DATE               DATE,
	CONTACT_NO             VARCHAR(20),
	OTP                    VARCHAR(20),
	USER_ID                VARCHAR(20),
	ORG_TYPE               VARCHAR(30),
	ORG_NAME               VARCHAR(200),
	COUNTRY_CODE           VARCHAR(5),
	COUNT_CODE             VARCHAR(5),
	CURR_CODE              VARCHAR(5),
	DISPLAY_NAME           VARCHAR(200),
	LEGAL_NAME             VARCHAR(200),
	LINE_OF_BUSINESS       VARCHAR(100),
	ADDR1                  VARCHAR(200),
	ADDR2                  VARCHAR(200),
	ADDR3                  VARCHAR(200),
	CITY                   VARCHAR(60),
	STATE_CODE             VARCHAR(5),
	PIN                    VARCHAR(10),
	TELE1                  VARCHAR(20),
	TELE2                  VARCHAR(20),
	TELE3                  VARCHAR(20),
	CONTACT_EMAIL          VARCHAR(200),
	CONTACT_ADDR1          VARCHAR(200),
	CONTACT_ADDR2          VARCHAR(200),
	CONTACT_ADDR3          VARCHAR(200),
	FIN_ENTITY             VARCHAR(10),
	SITE_CODE              VARCHAR(10),
	GROUP_CODE             VARCHAR(10),
	VALID_UPTO             DATE,
	WRONG_LOGIN_CNT        INT,
	MAX_USER               INT,
	TIME_ZONE              VARCHAR(60),
	YEAR_END               VARCHAR(10),
	IMG_PATH               VARCHAR(500),
	DB_DUMP_NAME           VARCHAR(100),
	TWITTER_LINK           VARCHAR(500),
	LINKEDIN_LINK          VARCHAR(500),
	GOOGLE_LINK            VARCHAR(500),
	FB_LINK                VARCHAR(500)
);
CREATE INDEX IF NOT EXISTS USER_REGISTRATION_EMAIL ON USER_REGISTRATION (EMAIL_ID);

-- user_reg_seq: TRAN_ID of a new registration (E12LoginRegistration.getNextSequence reads
-- user_reg_seq.nextVal FROM DUAL).
CREATE SEQUENCE IF NOT EXISTS user_reg_seq START WITH 1 INCREMENT BY 1;

-- The user id CREATE_USER gives a verified sign-up (USER_REGISTRATION.USER_ID, later the new user's
-- code and employee code) is generated through the object registration: 'U' and seven digits of series REGUS.
INSERT IGNORE INTO TRANSETUP (TRAN_WINDOW, REF_SER, TABLE_NAME, TRAN_ID_COL, KEY_STRING, KEY_FLAG)
	VALUES ('w_registration', 'REGUS', 'USER_REGISTRATION', 'user_id', 'U,seq07', 'A');

-- The mail of a sign-up verified by e-mail (E12RegActionServlet CREATE_USER, E12LoginRegistration.sendOrganisationFormLink):
-- SEND_TO names the USER_REGISTRATION column of the address; #:<column>:# in the body takes the sign-up's value
-- of that column, #TOMCATE_HOME# the program's TOMCAT_HOME; the link opens the organisation form as CREATE_USER's answer does.
INSERT IGNORE INTO MAIL_FORMAT (FORMAT_CODE, MAIL_DESCR, SEND_TO, SUBJECT, BODY_TEXT) VALUES ('E12_REGST_USER', 'Organisation form link of a sign-up',
	'email_id', 'Your organisation details', '<p>Dear #:user_name:#,</p><p>your e-mail address is verified. Please fill in your organisation''s details: <a href="#TOMCATE_HOME#/ibase/webitm/jsp/E12RegiWizardPage.jsp?OBJ_NAME=registration&amp;FORM_NO=1&amp;emailId=#:email_id:#&amp;token=#:pass_wd_sha:#&amp;tranID=#:tran_id:#">organisation form</a></p>');

-- One registration already made, so that signing up again with its e-mail or mobile number is refused.
INSERT INTO USER_REGISTRATION (TRAN_ID, EMAIL_ID, USER_NAME, LAST_NAME, STATUS, PASS_WD_SHA, CREATE_DATE, VERIFY_DATE, REG_DATE, CONTACT_NO)
	VALUES ('H24_0000001', 'h24.registered@example.com', 'H24REG', 'Registered', '1', 'H24TOKEN1', '2026-01-05', '2026-01-05', '2026-01-05', '9000002401');

-- Dashboard pages and their components (ProfileServiceEJB through ProfileServiceServlet GETTABS /
-- UPDATEPOS, StaticDashboardServlet; beans DashboradPage / DashboradComponent). ENTITY_TYPE U
-- (ENTITY_CODE a user), R (a workflow role), F (a profile); ENTITY_CODE 99999 the default pages.
CREATE TABLE IF NOT EXISTS DASHBOARD_PAGES (
	USER_ID                VARCHAR(20) NOT NULL,
	PAGE_ID                INT NOT NULL,
	TITLE                  VARCHAR(200),
	URI                    VARCHAR(1000),
	IMAGE_URI              VARCHAR(1000),
	PAGE_TYPE              VARCHAR(5),
	ENTITY_TYPE            VARCHAR(5),
	ENTITY_CODE            VARCHAR(20),
	COMP_TYPE              VARCHAR(30),
	CHG_DATE               DATETIME,
	CHG_USER               VARCHAR(20),
	CHG_TERM               VARCHAR(60),
	PRIMARY KEY (USER_ID, PAGE_ID)
);
CREATE TABLE IF NOT EXISTS DASHBOARD_COMP (
	USER_ID                VARCHAR(20) NOT NULL,
	PAGE_ID                INT NOT NULL,
	COMP_ID                INT NOT NULL,
	TITLE                  VARCHAR(200),
	URI                    VARCHAR(1000),
	WIDTH                  INT,
	HEIGHT                 INT,
	ROW_NO                 INT,
	COLUMN_NO              INT,
	ENTITY_TYPE            VARCHAR(5),
	ENTITY_CODE            VARCHAR(20),
	COMP_TYPE              VARCHAR(30),
	COMP_NAME              VARCHAR(100),
	DBR_RESOURCE           VARCHAR(100),
	PRIMARY KEY (USER_ID, PAGE_ID, COMP_ID)
);

-- USER1's own dashboard: one page with two components.
INSERT INTO DASHBOARD_PAGES (USER_ID, PAGE_ID, TITLE, URI, IMAGE_URI, PAGE_TYPE, ENTITY_TYPE, ENTITY_CODE, COMP_TYPE, CHG_DATE, CHG_USER, CHG_TERM)
	VALUES ('USER1', 1, 'H24 Sales', '/ibase/dashboard/h24sales', 'h24sales.png', 'T', 'U', 'USER1', 'D', '2026-01-05 00:00:00', 'USER1', '127.0.0.1');
INSERT INTO DASHBOARD_COMP (USER_ID, PAGE_ID, COMP_ID, TITLE, URI, WIDTH, HEIGHT, ROW_NO, COLUMN_NO, ENTITY_TYPE, ENTITY_CODE, COMP_TYPE, COMP_NAME, DBR_RESOURCE)
	VALUES ('USER1', 1, 1, 'H24 Orders by site', '/ibase/dbr/h24orders', 400, 300, 0, 0, 'U', 'USER1', 'C', 'H24_ORDERS', 'H24_ORDERS');
INSERT INTO DASHBOARD_COMP (USER_ID, PAGE_ID, COMP_ID, TITLE, URI, WIDTH, HEIGHT, ROW_NO, COLUMN_NO, ENTITY_TYPE, ENTITY_CODE, COMP_TYPE, COMP_NAME, DBR_RESOURCE)
	VALUES ('USER1', 1, 2, 'H24 Open invoices', '/ibase/dbr/h24invoices', 400, 300, 0, 1, 'U', 'USER1', 'C', 'H24_INVOICES', 'H24_INVOICES');
