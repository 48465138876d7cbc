-- Transaction editor core (ibase.webitm.ejb.MasterStatefulEJB, MasterDataStatefulEJB, MasterDataEJB):
-- a transaction is saved through XML2DBEJB into the tables of its object's forms and read back
-- through DB2XMLGenerator; both take the object's settings from TRANSETUP (row 'w_' + object) and
-- its forms from OBJ_FORMS, the forms' columns and queries from the data window metadata files.

-- AUDIT_TRAIL: the changes XML2DBEJB records for an object whose TRANSETUP.AUDIT_TRAIL_OPT is 1
-- (the record before, the change and the record after as XML).
CREATE TABLE IF NOT EXISTS AUDIT_TRAIL (
	TRAN_ID         VARCHAR(20)  NOT NULL,
	OBJ_NAME        VARCHAR(60),
	CHG_ID          VARCHAR(10),
	REF_ID          VARCHAR(200),
	DATA_XML_BEFORE LONGBLOB,
	CHG_XML         LONGBLOB,
	DATA_XML_AFTER  LONGBLOB,
	CHG_USER        VARCHAR(20),
	CHG_DATE        DATETIME,
	CHG_TERM        VARCHAR(60),
	ACTION_PRFRM    VARCHAR(10),
	DCR_DATE        DATETIME,
	SALES_PERS      VARCHAR(20),
	CHG_IP          VARCHAR(60),
	PRIMARY KEY (TRAN_ID)
);

-- TRANSETUP (020_sites.sql): the cancelled-state column and value of an object's records, which
-- DB2XMLGenerator reads with the confirmed ones when it reads a transaction.
ALTER TABLE TRANSETUP ADD COLUMN IF NOT EXISTS CANCEL_COL VARCHAR(60), ADD COLUMN IF NOT EXISTS CANCEL_VAL VARCHAR(60);

-- ENTERPRISE (020_sites.sql): the database kind of an enterprise (ORACLE, MYSQL ...), by which
-- SQLMaker writes a form's query when it reads a transaction; empty: the configured one.
ALTER TABLE ENTERPRISE ADD COLUMN IF NOT EXISTS DB_NAME VARCHAR(20);

-- The sample transaction: the department master (DEPARTMENT, 020_sites.sql), one form, its key
-- (DEPT_CODE) entered by the user (KEY_FLAG M), no workflow, no audit trail.
INSERT INTO TRANSETUP (TRAN_WINDOW, REF_SER, TABLE_NAME, TRAN_ID_COL, KEY_FLAG, HEADER_FORM_NO, AUTO_CONFIRM, WORKFLOW_OPT, AUDIT_TRAIL_OPT)
	VALUES ('w_department', 'DEPT', 'DEPARTMENT', 'dept_code', 'M', '1', 'N', '0', '0');

INSERT INTO OBJ_FORMS (WIN_NAME, FORM_NO, TITLE, FORM_TYPE, KEY_FLAG, EDIT_OPT, TRAN_ID_COL)
	VALUES ('w_department', '1', 'Department', 'H', 'M', '1', 'dept_code');

INSERT INTO ITM2MENU (APPLICATION, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, WIN_NAME, DESCR, OBJ_TYPE, MOB_DEPLOY)
	VALUES ('ADM', 1, 1, 0, 0, 0, 'w_department', 'Departments', 'T', 'N');
