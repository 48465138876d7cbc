-- 140_jms_sign.sql: the sign (approval) inbox of SignManagerEJB over OBJ_SIGN_TRANS (table in 030_dbaccess.sql).
-- JMS (JMSSender / JMSReceiver) needs no table: the queue is the host's broker (WEB-INF/resources.xml).

-- OBJ_SIGN_TRANS: who signed a line and when (SignManagerEJB.sign / getSignRemarks, TransactionLinksEJB, PlanApprovalWF).
ALTER TABLE OBJ_SIGN_TRANS ADD COLUMN IF NOT EXISTS USER_ID__SIGN VARCHAR(20);
ALTER TABLE OBJ_SIGN_TRANS ADD COLUMN IF NOT EXISTS SIGN_DATE DATETIME;

-- Seed: an object whose transactions are signed (workflow option 1), a role of USER1 and four sign lines:
-- one asked of the role, one of USER1's entity, one of USER2's entity, one already signed by USER1.
INSERT INTO TRANSETUP (TRAN_WINDOW, REF_SER, TABLE_NAME, TRAN_ID_COL, KEY_FLAG, WORKFLOW_OPT)
	VALUES ('w_h20_leave', 'H20LV', 'H20_LEAVE', 'tran_id', 'M', '1');
INSERT INTO OBJ_SIGN_ROLE (OBJ_NAME, LINE_NO, ROLE_CODE) VALUES ('h20_leave', 1, 'H20_APPR');
INSERT INTO WF_ROLE_USERS (ROLE_CODE, USERID) VALUES ('H20_APPR', 'USER1');
INSERT INTO OBJ_SIGN_TRANS (REF_SER, REF_ID, LINE_NO, ROLE_CODE__SIGN, ENTITY_CODE, CREATE_DATE, SIGN_STATUS, TITLE, OBJ_NAME, USER_ID__SIGN, SIGN_DATE, SIGN_REMARKS) VALUES
	('H20LV', 'H20-0001', 1, 'H20_APPR', NULL, '2026-01-05 10:00:00', 'U', 'Leave H20-0001', 'h20_leave', NULL, NULL, NULL),
	('H20LV', 'H20-0002', 1, NULL, 'EMP0001', '2026-01-06 10:00:00', 'U', 'Leave H20-0002', 'h20_leave', NULL, NULL, NULL),
	('H20LV', 'H20-0003', 1, NULL, 'EMP0002', '2026-01-07 10:00:00', 'U', 'Leave H20-0003', 'h20_leave', NULL, NULL, NULL),
	('H20LV', 'H20-0004', 1, 'H20_APPR', NULL, '2026-01-02 10:00:00', 'S', 'Leave H20-0004', 'h20_leave', 'USER1', '2026-01-03 09:00:00', 'approved');
