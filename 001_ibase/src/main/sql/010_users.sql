-- Users and their sign-in trace.

-- USERS: the columns the code's SQL names. PASS_WD_SHA holds the lower-case hex SHA-256 of the
-- password (the sign-in compares it); ACCT_LOCK Y locks the account; WRONG_LOGIN_CNT is the number
-- of wrong passwords allowed before the account locks; LOGIN_FIRST Y/1 asks for a password change;
-- the password expires PASSWD_FREQ days after CHG_DATE, with GRACE_LOGIN_CNT grace logins left.
CREATE TABLE USERS (
	CODE                 VARCHAR(20)  NOT NULL,
	NAME                 VARCHAR(100),
	PASS_WD              VARCHAR(100),
	PASS_WD_SHA          VARCHAR(128),
	USR_LEV              INT,
	USER_TYPE            CHAR(1),
	ENTITY_CODE          VARCHAR(20),
	EMP_CODE             VARCHAR(20),
	PROFILE_ID           VARCHAR(20),
	SITE_CODE__DEF       VARCHAR(10),
	ENTERPRISE           VARCHAR(20),
	TRANS_DB             VARCHAR(50),
	EMAIL_ID             VARCHAR(100),
	MOBILE_NO            VARCHAR(20),
	USER_LANG            VARCHAR(10),
	USER_COUNTRY         VARCHAR(10),
	USER_THEME           VARCHAR(30),
	USER_IID             VARCHAR(20),
	NO_SESSION_ALLOW     INT,
	PASSWD_FREQ          INT,
	LOGIN_FIRST          CHAR(1),
	GRACE_LOGIN_CNT      INT,
	WRONG_LOGIN_CNT      INT,
	ACCT_LOCK            CHAR(1),
	ASCERTAIN_ATTENDANCE CHAR(1),
	USER_LIC_TYPE        VARCHAR(10),
	ACTIVATION_CODE      VARCHAR(100),
	STATUS               CHAR(1),
	CHG_DATE             DATE,
	CHG_USER             VARCHAR(20),
	CHG_TERM             VARCHAR(60),
	PRIMARY KEY (CODE)
);

-- LOGIN_TRACE: one row per sign-in attempt (insertSessionTrace). ACTIVE is Y for a user signed in,
-- N for a refused attempt; the N rows after the user's last Y row are the wrong passwords counted.
CREATE TABLE LOGIN_TRACE (
	USER_ID    VARCHAR(20)  NOT NULL,
	SESSION_ID VARCHAR(100),
	ACTIVE     CHAR(1)      NOT NULL,
	DEVICE_ID  VARCHAR(255),
	CLIENT_IP  VARCHAR(100),
	SERVER_IP  VARCHAR(100),
	LOGIN_DATE DATETIME(3)  NOT NULL
);
CREATE INDEX LOGIN_TRACE_USER ON LOGIN_TRACE (USER_ID, LOGIN_DATE);

-- Seed: USER1 (password pass1) and USER2 (password pass2) active, LOCKUSR (password pass3) locked.
INSERT INTO USERS (CODE, NAME, PASS_WD_SHA, USR_LEV, USER_TYPE, ENTITY_CODE, EMP_CODE, PROFILE_ID, SITE_CODE__DEF,
	ENTERPRISE, TRANS_DB, EMAIL_ID, USER_LANG, USER_COUNTRY, NO_SESSION_ALLOW, PASSWD_FREQ, LOGIN_FIRST,
	GRACE_LOGIN_CNT, WRONG_LOGIN_CNT, ACCT_LOCK, ASCERTAIN_ATTENDANCE, STATUS, CHG_DATE, CHG_USER, CHG_TERM)
VALUES
	('USER1', 'User One', 'e6c3da5b206634d7f3f3586d747ffdb36b5c675757b380c6a5fe5c570c714349', 1, 'E', 'EMP0001', 'EMP0001', 'ADM', 'S0001',
	 'ENT01', 'Driver', 'user1@example.com', 'en', 'US', 9, 120, '0', 5, 3, 'N', 'N', 'A', CURRENT_DATE, 'SYSTEM', 'SYSTEM'),
	('USER2', 'User Two', '1ba3d16e9881959f8c9a9762854f72c6e6321cdd44358a10a4e939033117eab9', 2, 'E', 'EMP0002', 'EMP0002', 'ADM', 'S0001',
	 'ENT01', 'Driver', 'user2@example.com', 'en', 'US', 9, 120, '0', 5, 3, 'N', 'N', 'A', CURRENT_DATE, 'SYSTEM', 'SYSTEM'),
	('LOCKUSR', 'Locked User', '3acb59306ef6e660cf832d1d34c4fba3d88d616f0bb5c2a9e0f82d18ef6fc167', 2, 'E', 'EMP0003', 'EMP0003', 'ADM', 'S0001',
	 'ENT01', 'Driver', 'lockusr@example.com', 'en', 'US', 9, 120, '0', 5, 3, 'Y', 'N', 'A', CURRENT_DATE, 'SYSTEM', 'SYSTEM');

-- H20LOCK (password pass20) for the lock after wrong passwords: the third wrong one locks the account and mails a new password;
-- H20NOML (pass20) has no e-mail address, so its lock stays.
INSERT INTO USERS (CODE, NAME, PASS_WD_SHA, USR_LEV, USER_TYPE, PROFILE_ID, SITE_CODE__DEF, ENTERPRISE, TRANS_DB, EMAIL_ID,
	USER_LANG, USER_COUNTRY, NO_SESSION_ALLOW, PASSWD_FREQ, LOGIN_FIRST, GRACE_LOGIN_CNT, WRONG_LOGIN_CNT, ACCT_LOCK, STATUS, CHG_DATE, CHG_USER, CHG_TERM)
VALUES ('H20LOCK', 'Lock Tester', '51d11024031a8951b4722671adfc8587538f5e5417206e7862e60752758a5c35', 2, 'E', 'ADM', 'S0001', 'ENT01', 'Driver',
	'h20.lock@example.com', 'en', 'US', 9, 120, '0', 5, 3, 'N', 'A', CURRENT_DATE, 'SYSTEM', 'SYSTEM'),
	('H20NOML', 'No Mail Tester', '51d11024031a8951b4722671adfc8587538f5e5417206e7862e60752758a5c35', 2, 'E', 'ADM', 'S0001', 'ENT01', 'Driver',
	NULL, 'en', 'US', 9, 120, '0', 5, 3, 'N', 'A', CURRENT_DATE, 'SYSTEM', 'SYSTEM');
