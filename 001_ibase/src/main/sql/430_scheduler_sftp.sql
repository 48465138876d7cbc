-- H30_SFTP: the scheduled bank upload (ScheduledSFTPUploader, Application.xml ScheduledSFTPUpload): the payment
-- files waiting in bank H13BANK's local folder go over SFTP to its server (BANK row of 400_planner_bank.sql).
-- Due since 2020 and daily after that, on the server whose address APP_SERVER_IP holds (none yet).
INSERT IGNORE INTO SCHEDULES (SCHEDULE_ID, SCHEDULE_TYPE, LAST_FIRED_ON, NEXT_DUE_DATE, START_DATE) VALUES
	('H30_SFTP', 'S', '0', '2020-01-01 00:00:00', '2020-01-01 00:00:00');
INSERT IGNORE INTO SCHEDULES_INFO (SCHEDULE_ID, SCHEDULE_NAME, OWNER, OWNER_TYPE, START_DATE, START_TIME, `INTERVAL`, RUNMODE,
	SCHEDULE_OBJ_ID, SCHEDULE_OBJ_NAME, SCHEDULE_OBJ_TYPE, USERINFO_XML, ACTUALPARAMETERS) VALUES
	('H30_SFTP', 'H30 bank upload', 'USER1', 'U', '01/01/2020', '00:00', 'D', 'S', 'ACT1', 'ScheduledSFTPUpload', 'JB',
	'<USERINFOXML><UserInfo><loginCode>USER1</loginCode><transDB>Driver</transDB></UserInfo></USERINFOXML>',
	'<ACTUALPARAMETERS><ACTUALPARAMETER name="BANK_CODE">H13BANK</ACTUALPARAMETER></ACTUALPARAMETERS>');
