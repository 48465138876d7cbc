-- Web tier: actions, item change, validation and form data of the transaction editors
-- (ITMActionsServlet, RSActions, ITMItemChangeServlet, ITMValidatorServlet, ITMDataServlet,
-- StatelessItemChangeServlet and the remote-scripting servlets RSItemChange, RSSave).
-- The sample transaction h1dept: departments (DEPARTMENT, 020_sites.sql) in one form whose key
-- (DEPT_CODE) the user enters; its data window metadata is the file h1dept21.xml.

-- USER_RIGHTS (020_sites.sql): the object a rights row is for (OBJ_NAME without 'w_'), by which
-- ITMActionsEJB.getAllActionsString reads a profile's rights on an object.
ALTER TABLE USER_RIGHTS ADD COLUMN IF NOT EXISTS OBJ_NAME VARCHAR(60);

INSERT IGNORE INTO TRANSETUP (TRAN_WINDOW, REF_SER, TABLE_NAME, TRAN_ID_COL, KEY_FLAG, HEADER_FORM_NO, AUTO_CONFIRM, WORKFLOW_OPT, AUDIT_TRAIL_OPT, EDIT_TMPLT)
	VALUES ('w_h1dept', 'H1DPT', 'DEPARTMENT', 'dept_code', 'M', '1', 'N', '0', '0', '0');

INSERT IGNORE INTO OBJ_FORMS (WIN_NAME, FORM_NO, TITLE, FORM_TYPE, KEY_FLAG, EDIT_OPT, TRAN_ID_COL)
	VALUES ('w_h1dept', '1', 'Department', 'H', 'M', '1', 'dept_code');

INSERT IGNORE INTO ITM2MENU (APPLICATION, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, WIN_NAME, DESCR, OBJ_TYPE, MOB_DEPLOY)
	VALUES ('SAL', 1, 9, 0, 0, 0, 'w_h1dept', 'Departments (web)', 'T', 'N');

-- Profile ADM (USER1) may add and edit these departments (menu entry SAL 1.9), not purge them.
INSERT IGNORE INTO USER_RIGHTS (PROFILE_ID, APPLICATION, MENU_ROW, MENU_COL, MENU_SUBCOL, LEVEL_4, LEVEL_5, RIGHTS, OBJ_NAME)
	VALUES ('ADM', 'SAL', 1, 9, 0, 0, 0, 'AE', 'h1dept');

-- The toolbar actions of the form.
INSERT IGNORE INTO OBJ_ACTIONS (OBJ_NAME, LINE_NO, FORM_NO, RIGHTS_CHAR, TITLE, DESCR, INTERACTIVE, SERVICE_CODE, IMAGE, ACTION_TYPE)
	VALUES ('h1dept', 1, '1', 'A', 'Add', 'Add a department', '0', '', 'add.gif', 'S'),
	('h1dept', 2, '1', 'E', 'Edit', 'Edit a department', '0', '', 'edit.gif', 'S'),
	('h1dept', 3, '1', 'X', 'Purge', 'Purge departments', '0', '', 'purge.gif', 'S');

-- A change of the description runs the item change.
INSERT IGNORE INTO OBJ_ITEMCHANGE (OBJ_NAME, FORM_NO, FIELD_NAME, MANDATORY, VALIDATE)
	VALUES ('h1dept', '1', 'descr', 'Y', 'Y');

-- Validating a department runs the generic validation (GenValidate.wfValData: the fields marked
-- MANDATORY in OBJ_ITEMCHANGE must not be blank) on the whole transaction.
INSERT IGNORE INTO SYSTEM_EVENTS (OBJ_NAME, EVENT_CODE, EVENT_CONTEXT, SERVICE_CODE, COMP_TYPE, COMP_NAME)
	VALUES ('h1dept', 'post_validate', '1', 'H1_GENVAL', 'EJB', 'GenValidate');
INSERT IGNORE INTO SYSTEM_EVENT_SERVICES (SERVICE_CODE, SERVICE_URI, METHOD_NAME) VALUES ('H1_GENVAL', '', 'wfValData');
INSERT IGNORE INTO SYSTEM_SERVICE_ARGS (SERVICE_CODE, LINE_NO, ARG_NAME, ARG_MODE, ARG_TYPE, ARG_DATA_TYPE, ARG_VALUE) VALUES
	('H1_GENVAL', 1, 'COMPONENT_TYPE', 'I', 'S', 'String', ''),
	('H1_GENVAL', 2, 'COMPONENT_NAME', 'I', 'S', 'String', ''),
	('H1_GENVAL', 3, 'XML_DATA_ALL', 'I', 'S', 'String', ''),
	('H1_GENVAL', 4, 'XML_DATA_ALL', 'I', 'S', 'String', ''),
	('H1_GENVAL', 5, 'XML_DATA_ALL', 'I', 'S', 'String', ''),
	('H1_GENVAL', 6, 'OBJ_CONTEXT', 'I', 'S', 'String', ''),
	('H1_GENVAL', 7, 'WIN_NAME', 'I', 'S', 'String', ''),
	('H1_GENVAL', 8, 'XTRA_PARAMS', 'I', 'S', 'String', ''),
	('H1_GENVAL', 9, 'ACTION', 'I', 'C', 'String', 'SAVE');

-- A second sample, h1edi: the EDI file settings of a transaction type (one form). Entering the
-- transaction identifier (tran_id) runs the item change, which fills in the EDI file path and
-- window of that type (FileFlt.itemChanged, settings of 045_edi.sql).
INSERT IGNORE INTO TRANSETUP (TRAN_WINDOW, REF_SER, TABLE_NAME, TRAN_ID_COL, KEY_FLAG, HEADER_FORM_NO, AUTO_CONFIRM, WORKFLOW_OPT, AUDIT_TRAIL_OPT, EDIT_TMPLT)
	VALUES ('w_h1edi', 'H1EDI', '', 'tran_id', 'M', '1', 'N', '0', '0', '0');
INSERT IGNORE INTO OBJ_FORMS (WIN_NAME, FORM_NO, TITLE, FORM_TYPE, KEY_FLAG, EDIT_OPT, TRAN_ID_COL)
	VALUES ('w_h1edi', '1', 'EDI file', 'H', 'M', '1', 'tran_id');
INSERT IGNORE INTO OBJ_ITEMCHANGE (OBJ_NAME, FORM_NO, FIELD_NAME, MANDATORY, VALIDATE)
	VALUES ('h1edi', '1', 'tran_id', 'N', 'N');
INSERT IGNORE INTO SYSTEM_EVENTS (OBJ_NAME, EVENT_CODE, EVENT_CONTEXT, SERVICE_CODE, COMP_TYPE, COMP_NAME)
	VALUES ('h1edi', 'item_change', '1', 'H1_EDI_IC', 'EJB', 'FileFlt');
INSERT IGNORE INTO SYSTEM_EVENT_SERVICES (SERVICE_CODE, SERVICE_URI, METHOD_NAME) VALUES ('H1_EDI_IC', '', 'itemChanged');
INSERT IGNORE INTO SYSTEM_SERVICE_ARGS (SERVICE_CODE, LINE_NO, ARG_NAME, ARG_MODE, ARG_TYPE, ARG_DATA_TYPE, ARG_VALUE) VALUES
	('H1_EDI_IC', 1, 'COMPONENT_TYPE', 'I', 'S', 'String', ''),
	('H1_EDI_IC', 2, 'COMPONENT_NAME', 'I', 'S', 'String', ''),
	('H1_EDI_IC', 3, 'XML_DATA_ALL', 'I', 'S', 'String', ''),
	('H1_EDI_IC', 4, 'XML_DATA_ALL', 'I', 'S', 'String', ''),
	('H1_EDI_IC', 5, 'XML_DATA_DTL', 'I', 'C', 'String', ''),
	('H1_EDI_IC', 6, 'OBJ_CONTEXT', 'I', 'S', 'String', ''),
	('H1_EDI_IC', 7, 'FOCUSED_COLUMN', 'I', 'S', 'String', ''),
	('H1_EDI_IC', 8, 'EDIT_FLAG', 'I', 'S', 'String', ''),
	('H1_EDI_IC', 9, 'XTRA_PARAMS', 'I', 'S', 'String', '');
