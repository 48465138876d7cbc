-- Notifications (NotificationEJB, PublishPushNotificationEJB, E12NotificationLog).

-- NOTIFICATION_MSG: one row per notification message; MSGID is the time of sending in
-- milliseconds. REF_SER/REF_ID/LINE_NO: what it is about; MSG_ORIGIN: the open target it comes
-- from (S social, W workflow, T transaction, R report, D/V data model).
CREATE TABLE IF NOT EXISTS NOTIFICATION_MSG (
	MSGID      BIGINT       NOT NULL,
	MESSAGE    VARCHAR(4000),
	FROMCODE   VARCHAR(20),
	LOGTIME    DATETIME,
	REF_SER    VARCHAR(10),
	REF_ID     VARCHAR(60),
	LINE_NO    INT,
	MSG_ORIGIN VARCHAR(5),
	PRIMARY KEY (MSGID)
);

-- NOTIFICATION_LOG: one row per recipient (and device) of a message. STATUS 0 unread, 1 read.
-- NOTIFIC_TYPE e.g. A approvals, I important, N plain; MSG_TEXT the text or XML data sent;
-- DEVICE_ID__PUSH the device's push id, UUID the id the device got, SOURCE the sending component.
CREATE TABLE IF NOT EXISTS NOTIFICATION_LOG (
	MSGID           BIGINT       NOT NULL,
	TOCODE          VARCHAR(20)  NOT NULL,
	FROMCODE        VARCHAR(20),
	DEVICE_ID__PUSH VARCHAR(500),
	NOTIFIC_TYPE    VARCHAR(10),
	MSG_TEXT        TEXT,
	SOURCE          VARCHAR(60),
	UUID            VARCHAR(40),
	STATUS          INT          DEFAULT 0,
	LOG_TIME        DATETIME
);
CREATE INDEX IF NOT EXISTS NOTIFICATION_LOG_TO ON NOTIFICATION_LOG (TOCODE, MSGID);

-- GROUPS / USERGROUPS: notification groups and the users in them.
CREATE TABLE IF NOT EXISTS GROUPS (
	GROUPCODE VARCHAR(60) NOT NULL,
	PRIMARY KEY (GROUPCODE)
);
CREATE TABLE IF NOT EXISTS USERGROUPS (
	USERCODE  VARCHAR(20) NOT NULL,
	GROUPCODE VARCHAR(60) NOT NULL,
	PRIMARY KEY (USERCODE, GROUPCODE)
);

-- DATA_MODEL / DATA_MODEL_USER: data models and the users holding them (scope, last download,
-- dirty flag, sync setting), read for the data-model push notifications.
CREATE TABLE IF NOT EXISTS DATA_MODEL (
	DATA_MODEL      VARCHAR(60) NOT NULL,
	SYNC_DATA_MODEL VARCHAR(10),
	PRIMARY KEY (DATA_MODEL)
);
ALTER TABLE DATA_MODEL ADD COLUMN IF NOT EXISTS SYNC_DATA_MODEL VARCHAR(10);
CREATE TABLE IF NOT EXISTS DATA_MODEL_USER (
	DATA_MODEL VARCHAR(60) NOT NULL,
	USER_CODE  VARCHAR(20) NOT NULL,
	SCOPE_KEY  VARCHAR(500),
	LAST_DOWNLOAD_ON DATETIME,
	IS_DIRTY   CHAR(1),
	IS_DIRTY_ON DATETIME,
	PRIMARY KEY (DATA_MODEL, USER_CODE)
);
ALTER TABLE DATA_MODEL_USER ADD COLUMN IF NOT EXISTS SCOPE_KEY VARCHAR(500), ADD COLUMN IF NOT EXISTS LAST_DOWNLOAD_ON DATETIME,
	ADD COLUMN IF NOT EXISTS IS_DIRTY CHAR(1), ADD COLUMN IF NOT EXISTS IS_DIRTY_ON DATETIME;

-- Seed: the devices two users registered for the app com.h29.gateway (push gateway: the stand-in of
-- setting/gateway-push-notification.json): H22U1 an Android phone; H22U2 an iPhone, an Android
-- phone whose push id carries an old part after "SEPARATOR", and an Android phone no longer active.
INSERT IGNORE INTO USER_DEVICE (TRAN_ID, USER_ID, DEVICE_ID, DEVICE_ID__PUSH, DEVICE_OS, APP_ID, ACTIVE) VALUES
	('H22_D1', 'H22U1', 'H22_D1', 'H22TOKA1', 'Android', 'com.h29.gateway', 'Y'),
	('H22_D2', 'H22U2', 'H22_D2', 'H22TOKI2', 'IOS', 'com.h29.gateway', 'Y'),
	('H22_D3', 'H22U2', 'H22_D3', 'H22TOKA2SEPARATORold', 'Android', 'com.h29.gateway', 'Y'),
	('H22_D4', 'H22U2', 'H22_D4', 'H22TOKX2', 'Android', 'com.h29.gateway', 'N');
