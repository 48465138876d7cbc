-- BI report runs (ibase.bi.ejb.session.BIControllerEJB): the business data of the two seeded
-- reports shipped as report definitions in the web application (bi/resource/USER1/userbi):
-- H11_ITEMS.xml (items of the series given, area H8_SALES of 300_bi_reports.sql) and
-- H11_PERIODS.xml (periods from the date given, area H11_PERIODS below).

-- Items of two series for H11_ITEMS.
INSERT IGNORE INTO ITEM (ITEM_CODE, DESCR, ITEM_SER) VALUES
	('H11_IT1', 'H11 bolt', 'H11S'),
	('H11_IT2', 'H11 nut', 'H11S'),
	('H11_IT3', 'H11 washer', 'H11T');

-- Periods for H11_PERIODS.
INSERT IGNORE INTO PERIOD (CODE, DESCR, FR_DATE, TO_DATE) VALUES
	('H11P01', 'H11 first quarter', '2026-01-01', '2026-03-31'),
	('H11P02', 'H11 second quarter', '2026-04-01', '2026-06-30');

-- Business area H11_PERIODS (id 1101) over the PERIOD table, in the H8 folder, for USER1.
INSERT IGNORE INTO BI_BUSI_AREAS (BA_ID, BA_TITLE, SCH_NAME, BA_DESCR, BA_COMMENTS, BA_ICON_PATH, BA_HIER_KEY, BA_TYPE) VALUES
	(1101, 'H11 Periods', 'H11_PERIODS', 'Accounting periods', NULL, NULL, 80, 'R');
INSERT IGNORE INTO BI_USERS (CODE, BA_ID, BA_ACC_LEV) VALUES ('USER1', 1101, 1);
INSERT IGNORE INTO EUL4_BAS (BA_ID, BA_NAME, BA_DESCRIPTION) VALUES (1101, 'H11_PERIODS', 'Accounting periods');
INSERT IGNORE INTO EUL4_OBJS (OBJ_ID, OBJ_NAME, SOBJ_EXT_TABLE) VALUES (11011, 'Periods', 'PERIOD');
INSERT IGNORE INTO EUL4_BA_OBJ_LINKS (BOL_BA_ID, BOL_OBJ_ID) VALUES (1101, 11011);
INSERT IGNORE INTO EUL4_NAMED_ELEMS (EL_ID, EL_PARENT_ID, EL_TYPE, NEL_NAME, NEL_DEVELOPER_KEY) VALUES
	(110111, 11011, 'CO', 'Period', 'CODE'),
	(110112, 11011, 'CO', 'Description', 'DESCR'),
	(110113, 11011, 'CO', 'FromDate', 'FR_DATE');
INSERT IGNORE INTO EUL4_EXPRESSIONS (EXP_ID, EXP_FORMULA1) VALUES (110111, '[1,81]([6,110111])');
