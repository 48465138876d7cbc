-- Transaction editors of the web tier (E12SingleTranEditorServlet, SimpleTransactionEditorServlet,
-- ITMXML2DBServlet, ITMXformEditServlet, ITMXformSaveServlet, ITMHtmlFormEditServlet, SummaryServlet,
-- TransLinkDataServlet): they save and read a transaction through MasterStatefulEJB/XML2DBEJB and
-- DB2XMLGenerator (TRANSETUP, OBJ_FORMS, 060_transaction.sql) and show its links (TransactionLinksEJB).

-- REFSER: a transaction series, its title and kind (C, O ... orders the linked transactions).
CREATE TABLE IF NOT EXISTS REFSER (
	REF_SER  VARCHAR(10)  NOT NULL,
	DESCR    VARCHAR(60),
	OBJ_TYPE CHAR(1),
	PRIMARY KEY (REF_SER)
);

-- TRANSETUP: the columns a transaction's link panel shows (confirmed by/on, closed) and the
-- metadata and editor it opens with.
ALTER TABLE TRANSETUP ADD COLUMN IF NOT EXISTS CONFIRM_BY_COL VARCHAR(60), ADD COLUMN IF NOT EXISTS CONFIRM_DATE_COL VARCHAR(60),
	ADD COLUMN IF NOT EXISTS DISP_META_DATA VARCHAR(200), ADD COLUMN IF NOT EXISTS THUMB_OBJ VARCHAR(60),
	ADD COLUMN IF NOT EXISTS THUMB_IMAGE_COL VARCHAR(60), ADD COLUMN IF NOT EXISTS THUMB_ALT_COL VARCHAR(60),
	ADD COLUMN IF NOT EXISTS DEFAULT_EDITOR VARCHAR(60), ADD COLUMN IF NOT EXISTS CLOSE_COL VARCHAR(60),
	ADD COLUMN IF NOT EXISTS CLOSE_VAL VARCHAR(60);

-- The sample transaction h3ord: an order header (H3_ORDER, form 1) with its lines (H3_ORDER_DET,
-- form 2), key TRAN_ID entered by the user; its department links to the department master.
-- TEMPLATE_FILE names the XSL form (webitm/xsl/<THEME>/<name>.xsl) ITMXformEditServlet opens it in.
CREATE TABLE IF NOT EXISTS H3_ORDER (
	TRAN_ID        VARCHAR(20)  NOT NULL,
	TRAN_DATE      DATETIME,
	DEPT_CODE      VARCHAR(10),
	DESCR          VARCHAR(60)  NOT NULL,
	CONFIRMED      CHAR(1),
	CONF_DATE      DATETIME,
	EMP_CODE__APRV VARCHAR(20),
	TEMPLATE_FILE  VARCHAR(60),
	PRIMARY KEY (TRAN_ID)
);
CREATE TABLE IF NOT EXISTS H3_ORDER_DET (
	TRAN_ID    VARCHAR(20)  NOT NULL,
	LINE_NO    INT          NOT NULL,
	ITEM_DESCR VARCHAR(60),
	QTY        DECIMAL(14,3),
	PRIMARY KEY (TRAN_ID, LINE_NO)
);

INSERT IGNORE INTO REFSER (REF_SER, DESCR, OBJ_TYPE) VALUES ('H3ORD', 'H3 Order', 'O'), ('DEPT', 'Department', 'C');

INSERT IGNORE INTO TRANSETUP (TRAN_WINDOW, REF_SER, TABLE_NAME, TRAN_ID_COL, TRAN_DATE_COL, KEY_FLAG, HEADER_FORM_NO, CONFIRM_COL, CONFIRM_VAL,
	CONFIRM_BY_COL, CONFIRM_DATE_COL, DISP_META_DATA, AUTO_CONFIRM, WORKFLOW_OPT, AUDIT_TRAIL_OPT)
	VALUES ('w_h3ord', 'H3ORD', 'H3_ORDER', 'tran_id', 'tran_date', 'M', '1', 'confirmed', 'Y', 'emp_code__aprv', 'conf_date', 'descr', 'N', '0', '0');

INSERT IGNORE INTO OBJ_FORMS (WIN_NAME, FORM_NO, TITLE, FORM_TYPE, KEY_FLAG, EDIT_OPT, TRAN_ID_COL, PARENT_KEY_COL)
	VALUES ('w_h3ord', '1', 'Order', 'H', 'M', '1', 'tran_id', NULL),
	       ('w_h3ord', '2', 'Lines', 'D', 'M', '1', 'tran_id', 'tran_id');

INSERT IGNORE INTO ITM2MENU (APPLICATION, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, WIN_NAME, DESCR, OBJ_TYPE, MOB_DEPLOY, ICON_PATH)
	VALUES ('ADM', 1, 3, 0, 0, 0, 'w_h3ord', 'H3 Orders', 'T', 'N', 'order.png');

-- The order H3O0001 of department D001, confirmed, with two lines.
INSERT IGNORE INTO H3_ORDER (TRAN_ID, TRAN_DATE, DEPT_CODE, DESCR, CONFIRMED, CONF_DATE, EMP_CODE__APRV, TEMPLATE_FILE)
	VALUES ('H3O0001', '2026-01-05', 'D001', 'Office chairs', 'Y', '2026-01-06', 'USER1', 'h3ord_form');
INSERT IGNORE INTO H3_ORDER_DET (TRAN_ID, LINE_NO, ITEM_DESCR, QTY) VALUES ('H3O0001', 1, 'Chair', 4), ('H3O0001', 2, 'Desk', 1);

-- An order's department opens the department master among its linked transactions.
INSERT IGNORE INTO TRAN_LINKS (REF_SER, SEQ_NO, REF_SER__LINK, REF_TABLE, REF_COL, SRC_TABLE, SRC_COL)
	VALUES ('H3ORD', 1, 'DEPT', 'DEPARTMENT', 'DEPT_CODE', 'H3_ORDER', 'DEPT_CODE');

-- A field change on the order in the editors (itm_change) runs the item change of the validator bean
-- FileFlt with the whole transaction, the header and line forms, the form number, the changed column,
-- the edit mode and the extra parameters. FileFlt answers its values in a Detail element, not in the
-- DetailN of the form that the XForms' item change (post_item_change) cuts its answer at, so it is no
-- XForm's item change (the post form's is, 207_web_profile_social.sql).
INSERT IGNORE INTO SYSTEM_EVENTS (OBJ_NAME, EVENT_CODE, EVENT_CONTEXT, SERVICE_CODE, COMP_TYPE, COMP_NAME)
	VALUES ('h3ord', 'itm_change', '1', 'H3_ITEM_CHANGE', 'EJB', 'FileFlt');
INSERT IGNORE INTO SYSTEM_EVENT_SERVICES (SERVICE_CODE, SERVICE_URI, METHOD_NAME) VALUES ('H3_ITEM_CHANGE', '', 'itemChanged');
INSERT IGNORE INTO SYSTEM_SERVICE_ARGS (SERVICE_CODE, LINE_NO, ARG_NAME, ARG_MODE, ARG_TYPE, ARG_DATA_TYPE, ARG_VALUE) VALUES
	('H3_ITEM_CHANGE', 1, 'COMPONENT_TYPE', 'I', 'S', 'String', ''),
	('H3_ITEM_CHANGE', 2, 'COMPONENT_NAME', 'I', 'S', 'String', ''),
	('H3_ITEM_CHANGE', 3, 'XML_DATA_ALL', 'I', 'S', 'String', ''),
	('H3_ITEM_CHANGE', 4, 'XML_DATA_1', 'I', 'S', 'String', ''),
	('H3_ITEM_CHANGE', 5, 'XML_DATA_2', 'I', 'S', 'String', ''),
	('H3_ITEM_CHANGE', 6, 'OBJ_CONTEXT', 'I', 'S', 'String', ''),
	('H3_ITEM_CHANGE', 7, 'FOCUSED_COLUMN', 'I', 'S', 'String', ''),
	('H3_ITEM_CHANGE', 8, 'EDIT_FLAG', 'I', 'S', 'String', ''),
	('H3_ITEM_CHANGE', 9, 'XTRA_PARAMS', 'I', 'S', 'String', '');

-- The lookup of an order's department (the XForms' POPHELP).
INSERT IGNORE INTO POPHELP (FIELD_NAME, MOD_NAME, SQL_STR, MSG_TITLE, WIDTH, HEIGHT, DIST_OPT, SQL_INPUT, DEFAULT_COL, POPHELP_COLS, MULTI_OPT, HELP_OPTION, AUTO_FILL_LEN, CHG_DATE, CHG_USER, CHG_TERM)
	VALUES ('DEPT_CODE', 'W_H3ORD', 'SELECT DEPT_CODE, DESCR FROM DEPARTMENT ORDER BY DEPT_CODE', 'Departments', 400, 300, '0', NULL, 1, 'DEPT_CODE,DESCR', 0, 1, 0, CURRENT_DATE, 'SYSTEM', 'SYSTEM');

-- pre_validate (before the full editor takes over a record) runs the same item change.
INSERT IGNORE INTO SYSTEM_EVENTS (OBJ_NAME, EVENT_CODE, EVENT_CONTEXT, SERVICE_CODE, COMP_TYPE, COMP_NAME)
	VALUES ('h3ord', 'pre_validate', '1', 'H3_ITEM_CHANGE', 'EJB', 'FileFlt');

-- obj_forms: the pasted rows of the simple editor take their key columns from OBJ_FORMS named in
-- lower case (SimpleTransactionEditorServlet.assignPkValue); table names are case sensitive here.
CREATE OR REPLACE VIEW obj_forms AS SELECT WIN_NAME, FORM_NO, TRAN_ID_COL FROM OBJ_FORMS;

-- TAXTRAN: the tax lines of transactions (series TRAN_CODE, key TRAN_ID, line LINE_NO), read
-- through the Taxtran data window when an editor asks for a transaction's tax.
CREATE TABLE IF NOT EXISTS TAXTRAN (
	TRAN_CODE VARCHAR(10)   NOT NULL,
	TRAN_ID   VARCHAR(20)   NOT NULL,
	LINE_NO   VARCHAR(10)   NOT NULL,
	TAX_CODE  VARCHAR(10)   NOT NULL,
	TAX_PERC  DECIMAL(8,3),
	TAX_AMT   DECIMAL(14,3),
	PRIMARY KEY (TRAN_CODE, TRAN_ID, LINE_NO, TAX_CODE)
);
-- The VAT of order H3O0001, and the taxes of another order (an editor shows only its own order's).
INSERT IGNORE INTO TAXTRAN (TRAN_CODE, TRAN_ID, LINE_NO, TAX_CODE, TAX_PERC, TAX_AMT) VALUES ('H3ORD', 'H3O0001', '1', 'VAT', 20, 48),
	('H3ORD', 'H3O0002', '1', 'GST', 5, 12), ('H3ORD', 'H3O0002', '2', 'VAT', 20, 30);
