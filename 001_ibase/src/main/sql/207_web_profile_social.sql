-- Web tier: registration quota, favourites, profile/locality dashboard, property editor, wizard
-- handler, social component (SocialEntEJB). Tables the code reads that earlier files do not hold.

-- USER_RIGHTS.OBJ_NAME: the object of a right (ME12FavouriteServlet UPDATE sets FAV_OPTION by it).
ALTER TABLE USER_RIGHTS ADD COLUMN IF NOT EXISTS OBJ_NAME VARCHAR(60);

-- SPRS_ROUTE: the localities of a sales person's route with their coordinates
-- (ProfileServiceEJB.getDashboardLocacity picks the one closest to the client).
CREATE TABLE IF NOT EXISTS SPRS_ROUTE (
	SPRS_CODE     VARCHAR(20)  NOT NULL,
	LOCALITY_CODE VARCHAR(20)  NOT NULL,
	DESCR         VARCHAR(200),
	LONGITUDE     VARCHAR(30),
	LATTITUDE     VARCHAR(30),
	PRIMARY KEY (SPRS_CODE, LOCALITY_CODE)
);

-- RESOURCES: where a resource's property files are kept (PropertyEditorEJB.saveResourceProperties);
-- PROFILE_RESOURCE / ENTERPRISE_RES_PACK: the profile or enterprise a resource belongs to, whose
-- folder under JBOSSHOME/resource applyResourceProperties clears of the object's XML files.
CREATE TABLE IF NOT EXISTS RESOURCES (
	RES_ID   VARCHAR(20)  NOT NULL,
	RES_PATH VARCHAR(500),
	PRIMARY KEY (RES_ID)
);
CREATE TABLE IF NOT EXISTS PROFILE_RESOURCE (
	PROFILE_ID VARCHAR(20)  NOT NULL,
	RES_ID     VARCHAR(20)  NOT NULL,
	PRIMARY KEY (PROFILE_ID, RES_ID)
);
CREATE TABLE IF NOT EXISTS ENTERPRISE_RES_PACK (
	ENTERPRISE VARCHAR(20)  NOT NULL,
	RES_ID     VARCHAR(20)  NOT NULL,
	PRIMARY KEY (ENTERPRISE, RES_ID)
);

-- Seed. Users of enterprise H7FULL: five, so E12RegiMessageServlet refuses them a new user
-- (password of each: pass1). H7ONE has a single user (allowed); its PASS_WD (plain, read by
-- AdminEJB's connection test) is pass1 too.
INSERT IGNORE INTO USERS (CODE, NAME, PASS_WD_SHA, USR_LEV, USER_TYPE, ENTITY_CODE, EMP_CODE, PROFILE_ID, SITE_CODE__DEF,
	ENTERPRISE, TRANS_DB, EMAIL_ID, USER_LANG, USER_COUNTRY, NO_SESSION_ALLOW, PASSWD_FREQ, LOGIN_FIRST,
	GRACE_LOGIN_CNT, WRONG_LOGIN_CNT, ACCT_LOCK, ASCERTAIN_ATTENDANCE, STATUS, CHG_DATE, CHG_USER, CHG_TERM)
VALUES
	('H7ONE', 'H7 Single', 'e6c3da5b206634d7f3f3586d747ffdb36b5c675757b380c6a5fe5c570c714349', 1, 'E', 'EMP0001', 'EMP0001', 'ADM', 'S0001',
	 'H7ONE', 'Driver', 'h7one@example.com', 'en', 'US', 9, 120, '0', 5, 3, 'N', 'N', 'A', CURRENT_DATE, 'SYSTEM', 'SYSTEM'),
	('H7FULL1', 'H7 Full 1', 'e6c3da5b206634d7f3f3586d747ffdb36b5c675757b380c6a5fe5c570c714349', 1, 'E', 'EMP0001', 'EMP0001', 'ADM', 'S0001',
	 'H7FULL', 'Driver', 'h7full1@example.com', 'en', 'US', 9, 120, '0', 5, 3, 'N', 'N', 'A', CURRENT_DATE, 'SYSTEM', 'SYSTEM'),
	('H7FULL2', 'H7 Full 2', NULL, 2, 'E', 'EMP0002', 'EMP0002', 'ADM', 'S0001', 'H7FULL', 'Driver', NULL, 'en', 'US', 9, 120, '0', 5, 3, 'N', 'N', 'A', CURRENT_DATE, 'SYSTEM', 'SYSTEM'),
	('H7FULL3', 'H7 Full 3', NULL, 2, 'E', 'EMP0002', 'EMP0002', 'ADM', 'S0001', 'H7FULL', 'Driver', NULL, 'en', 'US', 9, 120, '0', 5, 3, 'N', 'N', 'A', CURRENT_DATE, 'SYSTEM', 'SYSTEM'),
	('H7FULL4', 'H7 Full 4', NULL, 2, 'E', 'EMP0002', 'EMP0002', 'ADM', 'S0001', 'H7FULL', 'Driver', NULL, 'en', 'US', 9, 120, '0', 5, 3, 'N', 'N', 'A', CURRENT_DATE, 'SYSTEM', 'SYSTEM'),
	('H7FULL5', 'H7 Full 5', NULL, 2, 'E', 'EMP0002', 'EMP0002', 'ADM', 'S0001', 'H7FULL', 'Driver', NULL, 'en', 'US', 9, 120, '0', 5, 3, 'N', 'N', 'A', CURRENT_DATE, 'SYSTEM', 'SYSTEM');
UPDATE USERS SET PASS_WD = 'pass1' WHERE CODE = 'H7ONE' AND PASS_WD IS NULL;
INSERT IGNORE INTO USER_SITE (USER_ID, SITE_CODE, PROFILE_ID, CHG_DATE, CHG_USER, CHG_TERM) VALUES
	('H7ONE', 'S0001', 'ADM', CURRENT_DATE, 'SYSTEM', 'SYSTEM'),
	('H7FULL1', 'S0001', 'ADM', CURRENT_DATE, 'SYSTEM', 'SYSTEM');

-- A menu entry to mark favourite.
INSERT IGNORE INTO ITM2MENU (APPLICATION, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, WIN_NAME, DESCR, OBJ_TYPE)
VALUES ('FIN', 97, 1, 0, 0, 0, 'w_h7fav', 'H7 favourite entry', 'T');

-- The route of sales person H7SP1.
INSERT IGNORE INTO SPRS_ROUTE (SPRS_CODE, LOCALITY_CODE, DESCR, LONGITUDE, LATTITUDE) VALUES
	('H7SP1', 'H7L1', 'H7 Andheri', '72.8697', '19.1136'),
	('H7SP1', 'H7L2', 'H7 Pune Camp', '73.8800', '18.5100');

-- Resource H7RES of profile H7PROF keeps its property files in /IBASEHOME/resource/h7prof.
INSERT IGNORE INTO RESOURCES (RES_ID, RES_PATH) VALUES ('H7RES', '/IBASEHOME/resource/h7prof');
INSERT IGNORE INTO PROFILE_RESOURCE (PROFILE_ID, RES_ID) VALUES ('H7PROF', 'H7RES');

-- The two forms of wizard h7_wiz (ITMWizardHandlerServlet; its pages are webitm/xsl/default/WIZARD/h7_wiz<n>_wiz_en_US_A.xsl,
-- and under WIZARD/Galaxy for users of that interface; the columns of each form are its data window metadata/<FORM_NAME>.xml),
-- and the values its finish carries (WIZ_SUCCESS_MSG).
INSERT IGNORE INTO OBJ_FORMS (WIN_NAME, FORM_NO, TITLE, FORM_NAME, FORM_TYPE) VALUES
	('w_h7_wiz', '1', 'H7 wizard visit', 'h7_wiz21', 'H'),
	('w_h7_wiz', '2', 'H7 wizard notes', 'h7_wiz22', 'D');
INSERT IGNORE INTO GENCODES (MOD_NAME, FLD_NAME, FLD_VALUE, DESCR) VALUES
	('W_H7_WIZ', 'WIZ_SUCCESS_MSG', 'Detail1.sales_pers', 'Sales person'),
	('W_H7_WIZ', 'WIZ_SUCCESS_MSG', 'Detail2.notes', 'Notes');

-- A sign-up waiting for its verification (E12RegActionServlet CREATE_USER sets its password).
INSERT IGNORE INTO USER_REGISTRATION (TRAN_ID, EMAIL_ID, USER_NAME, LAST_NAME, STATUS, PASS_WD_SHA, CREATE_DATE, CONTACT_NO, OTP)
	VALUES ('H7_0000001', 'h7.verify@example.com', 'H7VER', 'Verify', '1', 'H7TOKEN1', '2026-01-05', NULL, NULL);
-- An invited user (E12RegActionServlet AUTHENTICATE_INVITE_USER compares PASS_WD_SHA; CREATE_INVITED_USER
-- sets it and makes the user).
INSERT IGNORE INTO USER_REGISTRATION (TRAN_ID, EMAIL_ID, USER_NAME, LAST_NAME, STATUS, PASS_WD_SHA, CREATE_DATE, USER_ID, SITE_CODE, CONTACT_NO)
	VALUES ('H7_0000002', 'h7.invite@example.com', 'H7INV', 'Invited', '1', 'H7INVSHA', '2026-01-05', 'H7INV', 'S0001', '9000000707');

-- Some of the code's SQL names tables in lower case (RegistrationProcess, E12LoginRegistration,
-- SocialEntEJB); table names are case-sensitive in the database, so those names are views of the tables.
CREATE OR REPLACE VIEW user_registration AS SELECT * FROM USER_REGISTRATION;
CREATE OR REPLACE VIEW users AS SELECT * FROM USERS;

-- USER_INVITE: a user invited into an organisation, with the settings the new user gets
-- (E12LoginRegistration.CreateNewUser copies them into USERS and sets REGST_STAT R, or P on failure).
CREATE TABLE IF NOT EXISTS USER_INVITE (
	CODE                 VARCHAR(20)  NOT NULL,
	EMAIL_ID             VARCHAR(200),
	USR_LEV              INT,
	PROFILE_ID           VARCHAR(20),
	SITE_CODE__DEF       VARCHAR(10),
	TRANS_DB             VARCHAR(50),
	ENTERPRISE           VARCHAR(20),
	ACCT_LOCK            CHAR(1),
	ASCERTAIN_ATTENDANCE CHAR(1),
	PASSWD_FREQ          INT,
	WRONG_LOGIN_CNT      INT,
	USER_TYPE            CHAR(1),
	ENTITY_CODE          VARCHAR(20),
	REGST_STAT           CHAR(1),
	CHG_DATE             DATE,
	CHG_USER             VARCHAR(20),
	CHG_TERM             VARCHAR(60),
	PRIMARY KEY (CODE)
);
CREATE OR REPLACE VIEW user_invite AS SELECT * FROM USER_INVITE;
-- H7INV was invited by USER1 as an employee (EMP0002) of enterprise H7INVENT; the invitation made its USERS row.
INSERT IGNORE INTO USER_INVITE (CODE, EMAIL_ID, USR_LEV, PROFILE_ID, SITE_CODE__DEF, TRANS_DB, ENTERPRISE, ACCT_LOCK, ASCERTAIN_ATTENDANCE,
	PASSWD_FREQ, WRONG_LOGIN_CNT, USER_TYPE, ENTITY_CODE, REGST_STAT, CHG_DATE, CHG_USER, CHG_TERM)
	VALUES ('H7INV', 'h7.invite@example.com', 2, 'ADM', 'S0001', 'Driver', 'H7INVENT', 'N', 'N', 120, 3, 'E', 'EMP0002', 'I', CURRENT_DATE, 'USER1', 'SYSTEM');
INSERT IGNORE INTO USERS (CODE, NAME, USR_LEV, USER_TYPE, PROFILE_ID, SITE_CODE__DEF, ENTERPRISE, TRANS_DB, EMAIL_ID, STATUS, CHG_DATE, CHG_USER, CHG_TERM)
	VALUES ('H7INV', 'H7INV', 2, 'E', 'ADM', 'S0001', 'H7INVENT', 'Driver', 'h7.invite@example.com', 'I', CURRENT_DATE, 'USER1', 'SYSTEM');
-- An invited user who has set a password (AUTHENTICATE_INVITE_USER).
INSERT IGNORE INTO USER_REGISTRATION (TRAN_ID, EMAIL_ID, USER_NAME, LAST_NAME, STATUS, PASS_WD_SHA, CREATE_DATE, USER_ID)
	VALUES ('H7_0000003', 'h7.auth@example.com', 'H7AUTH', 'Invited', '1', 'H7AUTHSHA', '2026-01-05', 'H7AUTH');

-- Social component (SocialComponentActionServlet, SocialEntEJB).
-- CIRCLE: a user's circle of people (ENTITY_TYPE the circle type; ACCEPT_OPT whether members must accept);
-- CIRCLE_ENTITY: its members (ENTITY_TYPE U user, E employee, S sales person, C circle, P profile;
-- RESP_FLAG A accepted, P pending). CIRCLE_LINE_SEQ numbers new circles.
CREATE TABLE IF NOT EXISTS CIRCLE (
	CIRCLE_ID   VARCHAR(20)  NOT NULL,
	CIRCLE_NAME VARCHAR(100),
	DESCR       VARCHAR(500),
	DOC_ID      VARCHAR(40),
	OWNER       VARCHAR(20),
	ENTITY_TYPE VARCHAR(5),
	ACCEPT_OPT  VARCHAR(5),
	CHG_DATE    DATETIME,
	CHG_USER    VARCHAR(20),
	CHG_TERM    VARCHAR(60),
	PRIMARY KEY (CIRCLE_ID)
);
CREATE TABLE IF NOT EXISTS CIRCLE_ENTITY (
	CIRCLE_ID   VARCHAR(20)  NOT NULL,
	ENTITY_TYPE VARCHAR(5),
	ENTITY_CODE VARCHAR(20)  NOT NULL,
	RESP_FLAG   CHAR(1),
	RESP_DATE   DATETIME,
	CHG_DATE    DATETIME,
	CHG_USER    VARCHAR(20),
	CHG_TERM    VARCHAR(60)
);
CREATE SEQUENCE IF NOT EXISTS CIRCLE_LINE_SEQ START WITH 1 INCREMENT BY 1;

-- COLLAB_GROUPS: discussion groups and personal spaces (GROUP_ID = the user for MY_SPACE);
-- COLLAB_ENTITY: their members; COLLAB_POSTS: posts of a group (POST_TYPE M a direct message to USER_ID;
-- REACTION_SUMMARY the JSON counts per reaction; IS_DELETED Y once deleted); COLLAB_POST_REACTION:
-- each user's reaction to a post; SOCIAL_ACTIVITY: what happened in a group or circle.
CREATE TABLE IF NOT EXISTS COLLAB_GROUPS (
	GROUP_ID         VARCHAR(20)  NOT NULL,
	GROUP_DESCR      VARCHAR(200),
	LONG_DESCR       VARCHAR(1000),
	OWNER            VARCHAR(20),
	MODERATOR        VARCHAR(20),
	ENTITY_TYPE      VARCHAR(5),
	POST_ALLOW_TO    VARCHAR(5),
	IS_APRV_REQ      VARCHAR(5),
	IS_AUTO_DOWNLOAD CHAR(1),
	ATTACH_MANDATORY CHAR(1),
	ACCEPT_OPT       VARCHAR(5),
	GROUP_STAT       VARCHAR(10),
	GROUP_TYPE       VARCHAR(5),
	GROUP_IMAGE      VARCHAR(40),
	CHG_DATE         DATETIME,
	CHG_USER         VARCHAR(20),
	CHG_TERM         VARCHAR(60),
	PRIMARY KEY (GROUP_ID)
);
CREATE TABLE IF NOT EXISTS COLLAB_ENTITY (
	GROUP_ID    VARCHAR(20)  NOT NULL,
	LINE_NO     INT,
	ENTITY_TYPE VARCHAR(5),
	ENTITY_CODE VARCHAR(20),
	GROUP_DESCR VARCHAR(200),
	RESP_FLAG   CHAR(1),
	RESP_DATE   DATETIME,
	CHG_DATE    DATETIME,
	CHG_USER    VARCHAR(20),
	CHG_TERM    VARCHAR(60)
);
CREATE TABLE IF NOT EXISTS COLLAB_POSTS (
	POST_ID          VARCHAR(20)  NOT NULL,
	GROUP_ID__COLLAB VARCHAR(20),
	POST_DESCR       TEXT,
	POST_TYPE        VARCHAR(5),
	USER_ID          VARCHAR(1000),
	IS_APPROVED      CHAR(1),
	IS_DELETED       CHAR(1),
	NO_ATTACHMENTS   INT,
	REACTION_SUMMARY VARCHAR(1000),
	CHG_DATE         DATETIME,
	CHG_USER         VARCHAR(20),
	CHG_TERM         VARCHAR(60),
	PRIMARY KEY (POST_ID)
);
CREATE TABLE IF NOT EXISTS COLLAB_POST_REACTION (
	POST_ID     VARCHAR(20)  NOT NULL,
	USER_ID     VARCHAR(20)  NOT NULL,
	REACTION_ID VARCHAR(10),
	CHG_DATE    DATETIME
);
CREATE TABLE IF NOT EXISTS SOCIAL_ACTIVITY (
	TRAN_ID       VARCHAR(40),
	SOCIAL_ID     VARCHAR(20),
	ENTITY_CODE   VARCHAR(20),
	ENTITY_TYPE   VARCHAR(5),
	ACTIVITY_DATE DATETIME,
	ACTIVITY_TYPE VARCHAR(20),
	ACTIVITY_DATA VARCHAR(4000)
);
CREATE OR REPLACE VIEW collab_groups AS SELECT * FROM COLLAB_GROUPS;
CREATE OR REPLACE VIEW collab_entity AS SELECT * FROM COLLAB_ENTITY;
CREATE OR REPLACE VIEW collab_post_reaction AS SELECT * FROM COLLAB_POST_REACTION;
CREATE SEQUENCE IF NOT EXISTS COMMENTS_LINE_NO START WITH 1 INCREMENT BY 1;

-- Group H7GRP of USER1 with a post, and a direct message of USER1 to USER2.
INSERT IGNORE INTO COLLAB_GROUPS (GROUP_ID, GROUP_DESCR, LONG_DESCR, OWNER, MODERATOR, ENTITY_TYPE, POST_ALLOW_TO, IS_APRV_REQ, IS_AUTO_DOWNLOAD, ATTACH_MANDATORY, CHG_DATE, CHG_USER, CHG_TERM)
	VALUES ('H7GRP', 'H7 sales team', 'H7 sales team discussions', 'USER1', 'USER1', 'U', 'A', 'NA', 'N', 'N', CURRENT_DATE, 'USER1', 'SYSTEM');
INSERT IGNORE INTO COLLAB_ENTITY (GROUP_ID, LINE_NO, ENTITY_TYPE, ENTITY_CODE, RESP_FLAG, CHG_DATE, CHG_USER, CHG_TERM)
	SELECT 'H7GRP', 1, 'U', 'USER1', 'A', CURRENT_DATE, 'USER1', 'SYSTEM' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM COLLAB_ENTITY WHERE GROUP_ID = 'H7GRP');
-- Group H22GRP of USER1 whose other members, H22U1 and H22U2, have devices registered for push
-- notices (USER_DEVICE, 150_notification.sql).
INSERT IGNORE INTO COLLAB_GROUPS (GROUP_ID, GROUP_DESCR, LONG_DESCR, OWNER, MODERATOR, ENTITY_TYPE, POST_ALLOW_TO, IS_APRV_REQ, IS_AUTO_DOWNLOAD, ATTACH_MANDATORY, CHG_DATE, CHG_USER, CHG_TERM)
	VALUES ('H22GRP', 'H22 field team', 'H22 field team discussions', 'USER1', 'USER1', 'U', 'A', 'NA', 'N', 'N', CURRENT_DATE, 'USER1', 'SYSTEM');
INSERT IGNORE INTO COLLAB_ENTITY (GROUP_ID, LINE_NO, ENTITY_TYPE, ENTITY_CODE, RESP_FLAG, CHG_DATE, CHG_USER, CHG_TERM)
	SELECT 'H22GRP', 1, 'U', 'USER1', 'A', CURRENT_DATE, 'USER1', 'SYSTEM' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM COLLAB_ENTITY WHERE GROUP_ID = 'H22GRP')
	UNION ALL SELECT 'H22GRP', 2, 'U', 'H22U1', 'A', CURRENT_DATE, 'USER1', 'SYSTEM' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM COLLAB_ENTITY WHERE GROUP_ID = 'H22GRP')
	UNION ALL SELECT 'H22GRP', 3, 'U', 'H22U2', 'A', CURRENT_DATE, 'USER1', 'SYSTEM' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM COLLAB_ENTITY WHERE GROUP_ID = 'H22GRP');
INSERT IGNORE INTO COLLAB_POSTS (POST_ID, GROUP_ID__COLLAB, POST_DESCR, POST_TYPE, USER_ID, IS_APPROVED, IS_DELETED, NO_ATTACHMENTS, CHG_DATE, CHG_USER, CHG_TERM) VALUES
	('H7P1', 'H7GRP', 'H7 targets for the quarter', 'D', NULL, 'A', 'N', 0, '2026-01-05 10:00:00', 'USER1', 'SYSTEM'),
	('H7P2', 'H7GRP', 'H7 post to delete', 'D', NULL, 'A', 'N', 0, '2026-01-05 11:00:00', 'USER1', 'SYSTEM'),
	('H7M1', NULL, 'H7 see you at the meeting', 'M', 'EMP0002', 'A', 'N', 0, '2026-01-05 12:00:00', 'H7ONE', 'SYSTEM');

-- The post object colab_post_gwt (a Discussion post or message saved through the transaction
-- editor): table COLLAB_POSTS, key POST_ID generated (series CPOST, 10 digits); the group object
-- collab_groups (CREATE_GROUP): table COLLAB_GROUPS, key GROUP_ID generated (series CGRP). Their
-- forms' data windows are the editors' metadata colab_post_gwt21.xml / collab_groups21.xml.
INSERT IGNORE INTO TRANSETUP (TRAN_WINDOW, REF_SER, TABLE_NAME, TRAN_ID_COL, KEY_STRING, KEY_FLAG, HEADER_FORM_NO, AUTO_CONFIRM, WORKFLOW_OPT, AUDIT_TRAIL_OPT) VALUES
	('w_colab_post_gwt', 'CPOST', 'COLLAB_POSTS', 'post_id', 'seq10', 'A', '1', 'N', '0', '0'),
	('w_collab_groups', 'CGRP', 'COLLAB_GROUPS', 'group_id', 'seq10', 'A', '1', 'N', '0', '0');
INSERT IGNORE INTO OBJ_FORMS (WIN_NAME, FORM_NO, TITLE, FORM_TYPE, KEY_FLAG, EDIT_OPT, TRAN_ID_COL) VALUES
	('w_colab_post_gwt', '1', 'Post', 'H', 'A', '1', 'post_id'),
	('w_collab_groups', '1', 'Group', 'H', 'A', '1', 'group_id');

-- The group of a post changed in its XForm (post_item_change, ITMXformSaveServlet/ITMXML2DBServlet
-- ITEMCHANGE) runs the item change of CollaborateGWTEJB on the post's data: it answers the group's
-- description, who may post and whether posts need approval in Detail1, the form the XForms read.
INSERT IGNORE INTO SYSTEM_EVENTS (OBJ_NAME, EVENT_CODE, EVENT_CONTEXT, SERVICE_CODE, COMP_TYPE, COMP_NAME)
	VALUES ('colab_post_gwt', 'post_item_change', '1', 'H7_POST_IC', 'EJB', 'CollaborateGWTEJB');
INSERT IGNORE INTO SYSTEM_EVENT_SERVICES (SERVICE_CODE, SERVICE_URI, METHOD_NAME) VALUES ('H7_POST_IC', '', 'itemChanged');
INSERT IGNORE INTO SYSTEM_SERVICE_ARGS (SERVICE_CODE, LINE_NO, ARG_NAME, ARG_MODE, ARG_TYPE, ARG_DATA_TYPE, ARG_VALUE) VALUES
	('H7_POST_IC', 1, 'COMPONENT_TYPE', 'I', 'S', 'String', ''),
	('H7_POST_IC', 2, 'COMPONENT_NAME', 'I', 'S', 'String', ''),
	('H7_POST_IC', 3, 'XML_DATA_ALL', 'I', 'S', 'String', ''),
	('H7_POST_IC', 4, 'XML_DATA_ALL', 'I', 'S', 'String', ''),
	('H7_POST_IC', 5, 'OBJ_CONTEXT', 'I', 'S', 'String', ''),
	('H7_POST_IC', 6, 'FOCUSED_COLUMN', 'I', 'S', 'String', ''),
	('H7_POST_IC', 7, 'EDIT_FLAG', 'I', 'S', 'String', ''),
	('H7_POST_IC', 8, 'XTRA_PARAMS', 'I', 'S', 'String', '');

-- Meeting sessions (SESS_MEETING): SESSION_PLAN the session (object session_plan, key SESS_ID
-- generated, series SESS), SESS_INVITES its participants (object sess_invites, key SESS_ID and LINE_NO).
CREATE TABLE IF NOT EXISTS SESSION_PLAN (
	SESS_ID      VARCHAR(20)  NOT NULL,
	DESCR        VARCHAR(500),
	USER_ID__OWN VARCHAR(20),
	SESS_TYPE    VARCHAR(5),
	SECURITY     VARCHAR(5),
	SESS_STATE   VARCHAR(5),
	SESS_TIME    VARCHAR(5),
	PLAN_START   DATETIME,
	PLAN_END     DATETIME,
	CHG_DATE     DATETIME,
	CHG_USER     VARCHAR(20),
	CHG_TERM     VARCHAR(60),
	PRIMARY KEY (SESS_ID)
);
CREATE TABLE IF NOT EXISTS SESS_INVITES (
	SESS_ID    VARCHAR(20)  NOT NULL,
	LINE_NO    INT          NOT NULL,
	USER_ID    VARCHAR(20),
	CUR_STAT   VARCHAR(5),
	STAT_DATE  DATETIME,
	PARTC_ROLE VARCHAR(5),
	DESCR      VARCHAR(500),
	PLAN_START DATETIME,
	CHG_DATE   DATETIME,
	CHG_USER   VARCHAR(20),
	CHG_TERM   VARCHAR(60),
	PRIMARY KEY (SESS_ID, LINE_NO)
);
INSERT IGNORE INTO TRANSETUP (TRAN_WINDOW, REF_SER, TABLE_NAME, TRAN_ID_COL, KEY_STRING, KEY_FLAG, HEADER_FORM_NO, AUTO_CONFIRM, WORKFLOW_OPT, AUDIT_TRAIL_OPT) VALUES
	('w_session_plan', 'SESS', 'SESSION_PLAN', 'sess_id', 'seq10', 'A', '1', 'N', '0', '0'),
	('w_sess_invites', 'SESSI', 'SESS_INVITES', 'sess_id,line_no', NULL, 'M', '1', 'N', '0', '0');
INSERT IGNORE INTO OBJ_FORMS (WIN_NAME, FORM_NO, TITLE, FORM_TYPE, KEY_FLAG, EDIT_OPT, TRAN_ID_COL) VALUES
	('w_session_plan', '1', 'Session', 'H', 'A', '1', 'sess_id'),
	('w_sess_invites', '1', 'Invitee', 'H', 'M', '1', 'sess_id');
