-- Tables read by ibase.webitm.ejb.UserEventLogEJB (the users' activity log kept in memory) for the descriptions it
-- reports. ValidatorEJB itself reads MESSAGES (020_sites.sql) through ITMDBAccessEJB and USERS.TRANS_DB (010_users.sql).
-- Both tables may also be created by other files: CREATE TABLE IF NOT EXISTS, then ADD COLUMN IF NOT EXISTS for each
-- column read here, so the columns are there whichever file creates the table.

-- ITM2MENU: the menu entry of an object's window (WIN_NAME = 'w_' + object name). UserEventLogEJB.getObjNameDescr reads
-- its title (DESCR), getobjIconPath its icon (ICON_PATH).
CREATE TABLE IF NOT EXISTS ITM2MENU (
	APPLICATION VARCHAR(10)  NOT NULL,
	LEVEL_1     INT          NOT NULL,
	LEVEL_2     INT          NOT NULL,
	LEVEL_3     INT          NOT NULL,
	LEVEL_4     INT          NOT NULL,
	LEVEL_5     INT          NOT NULL,
	WIN_NAME    VARCHAR(60),
	DESCR       VARCHAR(200),
	ICON_PATH   VARCHAR(255),
	PRIMARY KEY (APPLICATION, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5)
);
ALTER TABLE ITM2MENU ADD COLUMN IF NOT EXISTS WIN_NAME VARCHAR(60);
ALTER TABLE ITM2MENU ADD COLUMN IF NOT EXISTS DESCR VARCHAR(200);
ALTER TABLE ITM2MENU ADD COLUMN IF NOT EXISTS ICON_PATH VARCHAR(255);

-- GENCODES: generic codes and their descriptions. The rows of FLD_NAME 'EVENT_CODE' describe the event codes the
-- servlets log (FLD_VALUE the code, e.g. pre_validate); UserEventLogEJB.getEventDescr reads DESCR, and answers the code
-- itself when there is no row.
CREATE TABLE IF NOT EXISTS GENCODES (
	MOD_NAME  VARCHAR(30)  NOT NULL,
	FLD_NAME  VARCHAR(30)  NOT NULL,
	FLD_VALUE VARCHAR(30)  NOT NULL,
	DESCR     VARCHAR(200),
	PRIMARY KEY (MOD_NAME, FLD_NAME, FLD_VALUE)
);
ALTER TABLE GENCODES ADD COLUMN IF NOT EXISTS FLD_NAME VARCHAR(30);
ALTER TABLE GENCODES ADD COLUMN IF NOT EXISTS FLD_VALUE VARCHAR(30);
ALTER TABLE GENCODES ADD COLUMN IF NOT EXISTS DESCR VARCHAR(200);
