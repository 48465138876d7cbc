-- 209_web_background.sql: what the background jobs of the web tier need beyond 205_web_files_devices.sql
-- (BckgrndProcessEJB from RIARequestHandlerServlet ZIP_DOWNLOAD and ProcessServlet ISBACKGROUND=true; the sync
-- log of RIADataSyncServlet SYNC_DATA).

-- BACKGROUND_JOB.REMARKS: the outcome text of a job (written by the export thread through
-- updateBackgroundJob, read by getBackgrndJobStatus).
ALTER TABLE BACKGROUND_JOB ADD COLUMN IF NOT EXISTS REMARKS VARCHAR(4000);

-- The job id of a background job is generated through the object background_job: series H10BJ, ten digits
-- (the scheduler orders the jobs by their number).
INSERT IGNORE INTO TRANSETUP (TRAN_WINDOW, REF_SER, TABLE_NAME, TRAN_ID_COL, KEY_STRING, KEY_FLAG)
	VALUES ('w_background_job', 'H10BJ', 'BACKGROUND_JOB', 'job_id', 'seq10', 'A');

-- EMPTY_BLOB(): the empty value the code's inserts put into a BLOB column before writing it
-- (BACKGROUND_JOB.OBJ_PARAM1/2, SYNC_TRANS_LOG.TRANS_XML/RESPONSE); the database has no such function.
CREATE FUNCTION IF NOT EXISTS EMPTY_BLOB() RETURNS LONGBLOB DETERMINISTIC
	RETURN '';

-- FN_RGRT_BJQID(user, queues, site): the queue a new background job of the user at the site is registered
-- in (BACKGROUND_JOB.QUEUE_ID), given the number of queues (setting QUEUE_ID, 1 unless set). The jobs
-- are dealt to the queues 1..queues in turn; with one queue (or fewer) every job goes to queue 1.
CREATE FUNCTION IF NOT EXISTS FN_RGRT_BJQID(user_id VARCHAR(20), queues INT, site_code VARCHAR(10)) RETURNS VARCHAR(60) READS SQL DATA
	RETURN CAST(MOD((SELECT COUNT(*) FROM BACKGROUND_JOB), GREATEST(IFNULL(queues, 1), 1)) + 1 AS CHAR);
