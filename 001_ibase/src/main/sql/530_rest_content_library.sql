-- The content library REST service (ibase.webService.ContentLibraryService, ibase.hibernate.dao.ContentLibraryDao):
-- a user's documents (USER_DOC_CONTENTS over DOC_CONTENTS, 110_document_store.sql), their links to transactions
-- (DOC_TRANSACTION_LINK, ibase.hibernate.bean.DocTransLink) and the users a document is shared with.

-- DOC_TRANSACTION_LINK (030_dbaccess.sql): a document links to several transactions (one row per DOC_ID, REF_SER,
-- REF_ID), so DOC_ID alone is no key; DOC_TYPE_ATTACH the document's type in that link, PAGE_INFO the pages of the
-- document that belong to the transaction (JSON text).
ALTER TABLE DOC_TRANSACTION_LINK DROP INDEX IF EXISTS `PRIMARY`;
ALTER TABLE DOC_TRANSACTION_LINK ADD INDEX IF NOT EXISTS DOC_TRANSACTION_LINK_DOC (DOC_ID);
ALTER TABLE DOC_TRANSACTION_LINK ADD COLUMN IF NOT EXISTS DOC_TYPE_ATTACH VARCHAR(30);
ALTER TABLE DOC_TRANSACTION_LINK ADD COLUMN IF NOT EXISTS PAGE_INFO LONGTEXT;

-- USER_DOC_CONTENTS.PINNED is a primitive char of UserDocContent, so a row needs a value ('Y' pinned).
ALTER TABLE USER_DOC_CONTENTS ADD COLUMN IF NOT EXISTS PINNED CHAR(1);
ALTER TABLE USER_DOC_CONTENTS ALTER COLUMN PINNED SET DEFAULT 'N';
UPDATE USER_DOC_CONTENTS SET PINNED = 'N' WHERE PINNED IS NULL;

-- REFSER (203_web_editors.sql): the kind of a series as ibase.hibernate.bean.RefSer maps it (TYPE).
ALTER TABLE REFSER ADD COLUMN IF NOT EXISTS TYPE VARCHAR(10);

-- OBJ_LINKS (100_messages_tags.sql): the object a link leads to (ContentLibraryDao.getObjLinksDetails).
ALTER TABLE OBJ_LINKS ADD COLUMN IF NOT EXISTS TARGET_OBJ_NAME VARCHAR(60);

-- DOC_SHARED_ACCESS: the users a document is shared with, by whom, when and why.
CREATE TABLE IF NOT EXISTS DOC_SHARED_ACCESS (
	DOC_ID      VARCHAR(40) NOT NULL,
	USER_ID     VARCHAR(20) NOT NULL,
	SHARED_BY   VARCHAR(20) NOT NULL,
	REMARKS     VARCHAR(500),
	SHARED_DATE DATETIME,
	PRIMARY KEY (DOC_ID, USER_ID, SHARED_BY)
);

-- Seed: USER1's library of three documents, H26_D1 linked to order H26O1 of the sample object h26ord (series
-- H26SO, table H26_ORDER, shown as "tran_id - descr"), which takes documents of type H26DOC and which the
-- content library (object content_library) links to.
CREATE TABLE IF NOT EXISTS H26_ORDER (
	TRAN_ID VARCHAR(20) NOT NULL,
	DESCR   VARCHAR(60),
	PRIMARY KEY (TRAN_ID)
);
INSERT IGNORE INTO H26_ORDER (TRAN_ID, DESCR) VALUES ('H26O1', 'Steel order'), ('H26O2', 'Copper order');
INSERT IGNORE INTO REFSER (REF_SER, DESCR, OBJ_TYPE, TYPE) VALUES ('H26SO', 'H26 Sales order', 'O', 'O');
INSERT IGNORE INTO TRANSETUP (TRAN_WINDOW, REF_SER, TABLE_NAME, TRAN_ID_COL, KEY_FLAG) VALUES ('w_h26ord', 'H26SO', 'H26_ORDER', 'tran_id', 'M');
INSERT IGNORE INTO OBJ_FORMS (WIN_NAME, FORM_NO, TITLE, FORM_TYPE, TRAN_ID_COL, DISP_METADATA)
	VALUES ('w_h26ord', '1', 'Order', 'H', 'tran_id', '{{tran_id}}<span>{{descr}}</span>');
INSERT IGNORE INTO OBJ_ATTACH_CONFIG (OBJ_NAME, LINE_NO, DOC_TYPE, DESCR, MANDATORY) VALUES ('h26ord', 1, 'H26DOC', 'Order contract', 'N');
INSERT IGNORE INTO OBJ_LINKS (OBJ_NAME, LINE_NO, FORM_NO, RIGHTS_CHAR, TITLE, DESCR, TARGET_OBJ_NAME)
	VALUES ('content_library', 26, '1', 'V', 'H26 orders', 'Orders a document belongs to', 'h26ord');
INSERT IGNORE INTO DOC_CONTENTS (DOC_ID, DOC_NAME, DOC_TYPE, DOC_OBJECT, ADD_USER, ADD_DATE, DOC_PAGES) VALUES
	('H26_D1', 'h26_contract.pdf', 'H26DOC', '%PDF-1.4 H26', 'USER1', '2026-02-01 09:00:00', 2),
	('H26_D2', 'h26_memo.txt', 'TXT', 'H26 memo', 'USER1', '2026-02-02 09:00:00', 1),
	('H26_D3', 'h26_old.txt', 'TXT', 'H26 old note', 'USER1', '2026-02-03 09:00:00', 1);
INSERT IGNORE INTO USER_DOC_CONTENTS (USER_ID, DOC_ID, DOC_TYPE, ATTACH_COUNT, SH_DESCR, DESCR, DOC_STAT, PINNED, CREA_DATE) VALUES
	('USER1', 'H26_D1', 'H26DOC', 1, 'Contract', 'H26 steel contract', 'A', 'N', '2026-02-01 09:00:00'),
	('USER1', 'H26_D2', 'TXT', 0, 'Memo', 'H26 memo', 'A', 'N', '2026-02-02 09:00:00'),
	('USER1', 'H26_D3', 'TXT', 0, 'Old note', 'H26 old note', 'A', 'N', '2026-02-03 09:00:00');
INSERT INTO DOC_TRANSACTION_LINK (DOC_ID, REF_SER, REF_ID, REF_DESCR, DOC_TYPE_ATTACH, PAGE_INFO)
	SELECT 'H26_D1', 'H26SO', 'H26O1', 'contract', 'H26DOC', '[1]' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM DOC_TRANSACTION_LINK WHERE DOC_ID = 'H26_D1' AND REF_SER = 'H26SO' AND REF_ID = 'H26O1');
