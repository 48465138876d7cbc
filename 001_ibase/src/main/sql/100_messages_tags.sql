-- Tags, e-mail templates and filter periods of the beans ObjTagEJB, TransactionEmailTempltEJB and ITMFilterEJB.
-- PERIOD and MAIL_FORMAT come from 030_dbaccess.sql.

-- TAG_TRANS: the tags users put on transactions (ObjTagEJB.updateTagTrans writes, UserTagCompEJB reads: REF_SER, REF_ID,
-- TAG_ID, USER_ID, OBJ_NAME, FEED_DATA, FEED_XML_DATA, CHG_DATE; CHG_TERM the terminal of the change). One row per
-- reference, user and tag; the newest CHG_DATE of a reference and user is its current tag.
CREATE TABLE IF NOT EXISTS TAG_TRANS (
	REF_SER        VARCHAR(20)  NOT NULL,
	REF_ID         VARCHAR(40)  NOT NULL,
	TAG_ID         VARCHAR(40)  NOT NULL,
	USER_ID        VARCHAR(20)  NOT NULL,
	OBJ_NAME       VARCHAR(60),
	FEED_DATA      VARCHAR(4000),
	FEED_XML_DATA  LONGTEXT,
	CHG_DATE       DATETIME,
	CHG_TERM       VARCHAR(60),
	PRIMARY KEY (REF_SER, REF_ID, USER_ID, TAG_ID)
);

-- USER_TAG_SETTING: a user's own tag settings (the TAG_DTL text of RIARequestHandlerServlet UPDATE_USER_TAG_SETTING,
-- read back by GET_TAG_DTL). The code names no table for them, so this one is named after the action.
CREATE TABLE IF NOT EXISTS USER_TAG_SETTING (
	USER_ID   VARCHAR(20) NOT NULL,
	TAG_DTL   LONGTEXT,
	CHG_DATE  DATETIME,
	CHG_USER  VARCHAR(20),
	CHG_TERM  VARCHAR(60),
	PRIMARY KEY (USER_ID)
);

-- MAIL_FORMAT.OBJ_NAME: the object whose e-mail templates a row belongs to (TransactionEmailTempltEJB lists, saves and
-- deletes the templates of one object; the code's own MAIL_FORMAT SQL keys on FORMAT_CODE only).
ALTER TABLE MAIL_FORMAT ADD COLUMN IF NOT EXISTS OBJ_NAME VARCHAR(60);

-- OBJ_LINKS: the links an object offers (UserRightsPrc reads OBJ_NAME, RIGHTS_CHAR); TransactionEmailTempltEJB.getObjLinks
-- lists those of a form for attaching to a mail. Further columns as OBJ_ACTIONS has them (LINE_NO, FORM_NO, TITLE, DESCR).
CREATE TABLE IF NOT EXISTS OBJ_LINKS (
	OBJ_NAME     VARCHAR(60)  NOT NULL,
	LINE_NO      INT          NOT NULL,
	FORM_NO      VARCHAR(5),
	RIGHTS_CHAR  VARCHAR(5),
	TITLE        VARCHAR(100),
	DESCR        VARCHAR(200),
	PRIMARY KEY (OBJ_NAME, LINE_NO)
);

-- PARAMETER: the current period code (ArgumentEJB.getPrdCode: SELECT PRD_CODE FROM PARAMETER), shown as DEFAULT_CODE
-- with the PERIOD rows in the filter of ITMFilterEJB.
CREATE TABLE IF NOT EXISTS PARAMETER (
	PRD_CODE  VARCHAR(10)
);

-- Seed: two periods, the current one in PARAMETER (only when no other file set one), an e-mail template and two links
-- of the object h16_order, and a tag of USER1 on one of its transactions.
INSERT IGNORE INTO PERIOD (CODE, DESCR, FR_DATE, TO_DATE) VALUES
	('H16P01', 'H16 period 1', DATE '2026-01-01', DATE '2026-06-30'),
	('H16P02', 'H16 period 2', DATE '2026-07-01', DATE '2026-12-31');

INSERT INTO PARAMETER (PRD_CODE) SELECT 'H16P02' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM PARAMETER);

INSERT IGNORE INTO MAIL_FORMAT (FORMAT_CODE, OBJ_NAME, MAIL_DESCR, SEND_TO, COPY_TO, BLIND_COPY, SUBJECT, BODY_TEXT, ATTACH_OBJECT,
	CHG_DATE, CHG_USER, CHG_TERM) VALUES
	('H16_ORDER_MAIL', 'h16_order', 'Order confirmation', '<Detail1.email>', '', '', 'Order <Detail1.tran_id>',
	'<p>Dear <Detail1.cust_name>,</p><p>your order <Detail1.tran_id> is confirmed.</p>', '', TIMESTAMP '2026-01-01 00:00:00', 'USER1', 'H16');

INSERT IGNORE INTO OBJ_LINKS (OBJ_NAME, LINE_NO, FORM_NO, RIGHTS_CHAR, TITLE, DESCR) VALUES
	('h16_order', 1, '1', 'P', 'Order print', 'Printed order'),
	('h16_order', 2, '2', 'I', 'Invoice', 'Invoice of the order');

INSERT IGNORE INTO TAG_TRANS (REF_SER, REF_ID, TAG_ID, USER_ID, OBJ_NAME, FEED_DATA, FEED_XML_DATA, CHG_DATE, CHG_TERM) VALUES
	('H16OR', 'H16-0001', 'H16_URGENT', 'USER1', 'h16_order', 'Urgent order', NULL, TIMESTAMP '2026-01-02 10:00:00', 'H16');

-- The message GenVal answers for a blank mandatory field.
INSERT IGNORE INTO MESSAGES (MSG_NO, MSG_STR, MSG_DESCR, MSG_TYPE) VALUES ('VMFLDBLANK', 'Mandatory field is blank', 'Enter a value for this field.', 'E');
