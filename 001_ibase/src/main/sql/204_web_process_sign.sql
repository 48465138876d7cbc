-- 204_web_process_sign.sql: seed for the web tier's process, service-handler, approval-inbox and link servlets
-- (ITMProcessServlet, ProcessServlet, ServiceHandlerServlet1/2/3/9, RIAWrkflwHandlerServlet, ITMSignDataServlet,
-- SignAjaxDataServlet, ViewSignDetailServlet, ITMXformSignServlet, ITMXformEditSignServlet, LinkControllerServlet).
-- Tables come from 030_dbaccess.sql, 070_apply_events.sql and 140_jms_sign.sql.

-- Approval inbox: a role of USER1 and four pending lines of a leave transaction asked of it, each carrying the
-- transaction data (TRANS_INFO) the sign screens show and save.
INSERT IGNORE INTO TRANSETUP (TRAN_WINDOW, REF_SER, TABLE_NAME, TRAN_ID_COL, KEY_FLAG, WORKFLOW_OPT)
	VALUES ('w_h4_leave', 'H4LV', 'H4_LEAVE', 'tran_id', 'M', '1');
INSERT IGNORE INTO WF_ROLE_USERS (ROLE_CODE, USERID) VALUES ('H4_APPR', 'USER1');
INSERT IGNORE INTO OBJ_SIGN_TRANS (REF_SER, REF_ID, LINE_NO, ROLE_CODE__SIGN, CREATE_DATE, SIGN_STATUS, TITLE, OBJ_NAME, CONTEXT_1, TRANS_INFO) VALUES
	('H4LV', 'H4-0001', 1, 'H4_APPR', '2026-02-02 10:00:00', 'U', 'Leave H4-0001', 'h4_leave', 'H4',
		'<DocumentRoot><description>Datawindow Root</description><group0><description>Group0 description</description><Header0><description>Header0 members</description><Detail1 domID="1"><tran_id>H4-0001</tran_id><remarks>Two days off</remarks></Detail1></Header0></group0></DocumentRoot>'),
	('H4LV', 'H4-0002', 1, 'H4_APPR', '2026-02-03 10:00:00', 'U', 'Leave H4-0002', 'h4_leave', 'H4',
		'<DocumentRoot><description>Datawindow Root</description><group0><description>Group0 description</description><Header0><description>Header0 members</description><Detail1 domID="1"><tran_id>H4-0002</tran_id><remarks>Family visit</remarks></Detail1></Header0></group0></DocumentRoot>'),
	('H4LV', 'H4-0003', 1, 'H4_APPR', '2026-02-04 10:00:00', 'U', 'Leave H4-0003', 'h4_leave', 'H4',
		'<DocumentRoot><description>Datawindow Root</description><group0><description>Group0 description</description><Header0><description>Header0 members</description><Detail1 domID="1"><tran_id>H4-0003</tran_id><remarks>Course</remarks></Detail1></Header0></group0></DocumentRoot>');
INSERT IGNORE INTO OBJ_SIGN_TRANS (REF_SER, REF_ID, LINE_NO, ROLE_CODE__SIGN, CREATE_DATE, SIGN_STATUS, TITLE, OBJ_NAME, CONTEXT_1, TRANS_INFO) VALUES
	('H4LV', 'H4-0004', 1, 'H4_APPR', '2026-02-05 10:00:00', 'U', 'Leave H4-0004', 'h4_leave', 'H4',
		'<DocumentRoot><description>Datawindow Root</description><group0><description>Group0 description</description><Header0><description>Header0 members</description><Detail1 domID="1"><tran_id>H4-0004</tran_id><remarks>Course</remarks></Detail1></Header0></group0></DocumentRoot>');

-- A system event of a process object run by the business-object stand-in (NVO, stubs/): the post of a transaction.
INSERT IGNORE INTO SYSTEM_EVENTS (OBJ_NAME, EVENT_CODE, EVENT_CONTEXT, SERVICE_CODE, COMP_TYPE, COMP_NAME)
	VALUES ('h4_post', 'post_tran', '1', 'H4_POST', 'NVO', 'webitm4.nvo_h4post');
INSERT IGNORE INTO SYSTEM_EVENT_SERVICES (SERVICE_CODE, SERVICE_URI, METHOD_NAME) VALUES ('H4_POST', '', 'gbf_post');
INSERT IGNORE INTO SYSTEM_SERVICE_ARGS (SERVICE_CODE, LINE_NO, ARG_NAME, ARG_TYPE, ARG_DATA_TYPE, ARG_VALUE) VALUES
	('H4_POST', 1, 'COMPONENT_TYPE', 'S', 'String', ''),
	('H4_POST', 2, 'COMPONENT_NAME', 'S', 'String', ''),
	('H4_POST', 3, '<tran_id>', 'B', 'String', ''),
	('H4_POST', 4, 'XTRA_PARAMS', 'S', 'String', ''),
	('H4_POST', 5, 'FORCED_FLAG', 'C', 'String', 'N');

-- A process object whose validation (pre_validate) and run (process) post the transaction of the process
-- parameters (tran_id) through the same service.
INSERT IGNORE INTO TRANSETUP (TRAN_WINDOW, REF_SER, TABLE_NAME, TRAN_ID_COL, KEY_FLAG)
	VALUES ('w_h4_proc', 'H4PR', 'H4_PROC', 'tran_id', 'M');
INSERT IGNORE INTO SYSTEM_EVENTS (OBJ_NAME, EVENT_CODE, EVENT_CONTEXT, SERVICE_CODE, COMP_TYPE, COMP_NAME) VALUES
	('h4_proc', 'pre_validate', '1', 'H4_POST', 'NVO', 'webitm4.nvo_h4proc'),
	('h4_proc', 'process', '1', 'H4_POST', 'NVO', 'webitm4.nvo_h4proc');

-- A process object whose validation (pre_validate) answers the warning H4PVWARN (ValidatorEJB.getErrorString).
INSERT IGNORE INTO MESSAGES (MSG_NO, MSG_STR, MSG_DESCR, MSG_TYPE)
	VALUES ('H4PVWARN', 'Period closing', 'The posting period closes today.', 'W');
INSERT IGNORE INTO SYSTEM_EVENTS (OBJ_NAME, EVENT_CODE, EVENT_CONTEXT, SERVICE_CODE, COMP_TYPE, COMP_NAME)
	VALUES ('h4_pwarn', 'pre_validate', '1', 'H4_WARN', 'JB', 'ibase.webitm.ejb.ValidatorEJB');
INSERT IGNORE INTO SYSTEM_EVENT_SERVICES (SERVICE_CODE, SERVICE_URI, METHOD_NAME) VALUES ('H4_WARN', '', 'getErrorString');
INSERT IGNORE INTO SYSTEM_SERVICE_ARGS (SERVICE_CODE, LINE_NO, ARG_NAME, ARG_TYPE, ARG_DATA_TYPE, ARG_VALUE) VALUES
	('H4_WARN', 1, 'COMPONENT_TYPE', 'S', 'String', ''),
	('H4_WARN', 2, 'COMPONENT_NAME', 'S', 'String', ''),
	('H4_WARN', 3, 'COLUMN_NAME', 'C', 'String', ''),
	('H4_WARN', 4, 'MSG_NO', 'C', 'String', 'H4PVWARN'),
	('H4_WARN', 5, 'USER_ID', 'C', 'String', '');

-- A process screen of two forms, parameters and result: get_data posts the transaction of the parameters and
-- the result form shows the answer (its stylesheet: webitm/xsl/default/h4_getd12_en_US_V.xsl of the webapp).
INSERT IGNORE INTO OBJ_FORMS (WIN_NAME, FORM_NO, TITLE, FORM_TYPE) VALUES
	('w_h4_getd', '1', 'Parameters', 'H'),
	('w_h4_getd', '2', 'Posting result', 'H');
INSERT IGNORE INTO SYSTEM_EVENTS (OBJ_NAME, EVENT_CODE, EVENT_CONTEXT, SERVICE_CODE, COMP_TYPE, COMP_NAME)
	VALUES ('h4_getd', 'get_data', '1', 'H4_POST', 'NVO', 'webitm4.nvo_h4getd');

-- A process screen whose first form offers a selection option (OBJ_FORMS.SELECTION_OPT 0).
INSERT IGNORE INTO OBJ_FORMS (WIN_NAME, FORM_NO, TITLE, FORM_TYPE, SELECTION_OPT) VALUES ('w_h4_sel', '1', 'Selection', 'H', '0');

-- AUDIT_TRAIL (060_transaction.sql): the outcome of an action or process recorded in the audit trail
-- (AuditTrailExtEJB.saveActionPerformedInAudit / updateAuditResponse, from ServiceHandlerServlet2 and ProcessServlet).
ALTER TABLE AUDIT_TRAIL ADD COLUMN IF NOT EXISTS ACTION_STATUS VARCHAR(60), ADD COLUMN IF NOT EXISTS ACTION_RESP VARCHAR(1000);

-- Links: the leave transactions of object h4_leave (TRANSETUP above: table H4_LEAVE, key tran_id) link to their
-- sign lines (LinkControllerServlet GET_LINKS / VIEW_DETAIL / SAVE_DETAIL, LinkControllerEJB).
CREATE TABLE IF NOT EXISTS H4_LEAVE (
	TRAN_ID    VARCHAR(20) NOT NULL,
	EMP_CODE   VARCHAR(20),
	REMARKS    VARCHAR(200),
	CHG_USER   VARCHAR(20),
	CHG_DATE   DATETIME,
	PRIMARY KEY (TRAN_ID)
);
INSERT IGNORE INTO H4_LEAVE (TRAN_ID, EMP_CODE, REMARKS) VALUES
	('H4-0001', 'EMP0002', 'Two days off'),
	('H4-0002', 'EMP0002', 'Family visit'),
	('H4-0003', 'EMP0002', 'Course');
-- The leave form (one form, key tran_id) on which a toolbar action runs (ServiceHandlerServlet2).
INSERT IGNORE INTO OBJ_FORMS (WIN_NAME, FORM_NO, TITLE, FORM_TYPE, TRAN_ID_COL) VALUES ('w_h4_leave', '1', 'Leave', 'H', 'tran_id');
INSERT IGNORE INTO TRAN_LINKS (REF_SER, SEQ_NO, REF_SER__LINK, REF_TABLE, REF_COL, SRC_TABLE, SRC_COL)
	VALUES ('H4LV', 1, 'H4LV', 'OBJ_SIGN_TRANS', 'REF_ID', 'H4_LEAVE', 'TRAN_ID');
