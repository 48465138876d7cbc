-- 410_workflow_run.sql: a workflow process run end to end (ibase.wrkflw): a leave transaction h14lv saved through
-- the single-form editor (E12SingleTranEditorServlet) starts the process H14LEAVE (TRANSETUP.WORKFLOW_OPT 1,
-- WRKFLW_INIT, E12FollowUpActionEJB); the workflow schedule (WorkflowShedule) performs its activities; a leave of
-- more than two days is routed to the approval activity, which asks role H14_APPR for a signature (SignTrans);
-- the sign servlet's answer (SignManagerEJB.sign) completes it and routes the process on.
-- The process definition is the file H14LEAVE.xml of JBOSSHOME/server/default/deploy/ibase.ear/metadata/wrkflw
-- (shipped in 001_ibase/src/main/jbosshome/). Tables: 030_dbaccess.sql, 130_workflow.sql, 140_jms_sign.sql.

-- WF_PRC_STATUS.ENTITY_TYPE__PERF_ACT: the entity type of whoever performed the activity
-- (WorkflowProcessInstanceMonitorEJB.updateActivityStatus).
ALTER TABLE WF_PRC_STATUS ADD COLUMN IF NOT EXISTS ENTITY_TYPE__PERF_ACT VARCHAR(5);
-- TRANSETUP.WF_STATUS: the column of the transaction table that the engine writes the process's progress into
-- ("Completed Activity:[ id ]", WorkflowEngineEJB.updateTransWfStatus); blank writes nothing.
ALTER TABLE TRANSETUP ADD COLUMN IF NOT EXISTS WF_STATUS VARCHAR(60);

CREATE TABLE IF NOT EXISTS H14_LEAVE (
	TRAN_ID    VARCHAR(20) NOT NULL,
	EMP_CODE   VARCHAR(20),
	DAYS       INT,
	REMARKS    VARCHAR(200),
	WF_STATUS  VARCHAR(200),
	PRIMARY KEY (TRAN_ID)
);

INSERT IGNORE INTO REFSER (REF_SER, DESCR, OBJ_TYPE) VALUES ('H14LV', 'H14 Leave', 'O');
INSERT IGNORE INTO TRANSETUP (TRAN_WINDOW, REF_SER, TABLE_NAME, TRAN_ID_COL, KEY_FLAG, HEADER_FORM_NO, AUTO_CONFIRM, WORKFLOW_OPT, WRKFLW_INIT, AUDIT_TRAIL_OPT, WF_STATUS)
	VALUES ('w_h14lv', 'H14LV', 'H14_LEAVE', 'tran_id', 'M', '1', 'N', '1', 'H14LEAVE', '0', 'wf_status');
INSERT IGNORE INTO OBJ_FORMS (WIN_NAME, FORM_NO, TITLE, FORM_TYPE, KEY_FLAG, EDIT_OPT, TRAN_ID_COL)
	VALUES ('w_h14lv', '1', 'Leave', 'H', 'M', '1', 'tran_id');
-- A leave of the list of h14lv (webitm/jsp/openList.jsp, ITMDataServlet, ITMDownloadServlet BROWDATA_XLS).
INSERT IGNORE INTO H14_LEAVE (TRAN_ID, EMP_CODE, DAYS, REMARKS) VALUES ('H14L0001', 'EMP0001', 1, 'Dentist visit');
-- The list h30lv of the same leaves, whose three columns (h30lv11.xml) all stand at the same X.
INSERT IGNORE INTO OBJ_FORMS (WIN_NAME, FORM_NO, TITLE, FORM_TYPE, KEY_FLAG, EDIT_OPT, TRAN_ID_COL)
	VALUES ('w_h30lv', '1', 'Leave', 'H', 'M', '1', 'tran_id');

-- A leave whose workflow no save has started (ServiceHandlerServlet2 submits it with the action component
-- GenericSubmit), and an upload of two leaves both in error (UpdateLoadStatus sets them to be loaded again).
INSERT IGNORE INTO H14_LEAVE (TRAN_ID, EMP_CODE, DAYS, REMARKS) VALUES ('H20S-L1', 'EMP0001', 4, 'H20 leave to submit');
INSERT IGNORE INTO BATCHLOAD (BATCH_ID, TRAN_SL, WIN_NAME, LOAD_STAT, ERROR_MSG, CHG_DATE, CHG_USER) VALUES
	('H20S_B1', 1, 'w_h14lv', 'E', 'H20 unknown employee', TIMESTAMP '2026-01-05 10:00:00', 'USER1'),
	('H20S_B1', 2, 'w_h14lv', 'E', 'H20 unknown employee', TIMESTAMP '2026-01-05 10:00:00', 'USER1');

-- The approver role of the process: a single user's role (type S, entity E), held by USER1.
INSERT IGNORE INTO WF_ROLE (ROLE_CODE, DESCR, ROLE_TYPE, ROLE_ENTITY) VALUES ('H14_APPR', 'H14 leave approver', 'S', 'E');
INSERT IGNORE INTO WF_ROLE_USERS (ROLE_CODE, USERID) VALUES ('H14_APPR', 'USER1');

-- The approver's notice (SignTrans.insertSign, with the entity code EMP0001 and this format of H14LEAVE.xml): sent to
-- the e-mail of the role's entity (ROLE_ENTITY E: EMPLOYEE.EMAIL_ID_OFF of EMP0001, 020_sites.sql), with the leave's data.
INSERT IGNORE INTO MAIL_FORMAT (FORMAT_CODE, OBJ_NAME, MAIL_DESCR, SEND_TO, COPY_TO, BLIND_COPY, SUBJECT, BODY_TEXT) VALUES
	('H14_LEAVE_APPR', 'h14lv', 'Leave waiting for approval', '[ROLE_CODE]', '', '', 'Leave <Detail1.tran_id> waits for your approval',
	'Leave <Detail1.tran_id> of <Detail1.days> days (<Detail1.remarks>) waits for your approval.');
