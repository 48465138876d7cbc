-- BI reporting metadata (ibase.bi.ejb.session.DBAccessEJB, bean "BIDBAccessEJB", data profile
-- "DriverBI", which falls back to "Driver"): the business areas a user may report on, their
-- hierarchy, the tables and columns each area offers, and column / row security by profile.

-- BI_USERS: the business areas (BA_ID) each user (CODE) may use, at access level BA_ACC_LEV.
CREATE TABLE IF NOT EXISTS BI_USERS (
	CODE       VARCHAR(20)  NOT NULL,
	BA_ID      INT          NOT NULL,
	BA_ACC_LEV INT,
	PRIMARY KEY (CODE, BA_ID)
);

-- BI_BUSI_AREAS: a business area, its schema name (SCH_NAME), its type and its place in the
-- hierarchy (BA_HIER_KEY of BI_BA_HIER, a number: the code lists keys unquoted in IN (...)).
CREATE TABLE IF NOT EXISTS BI_BUSI_AREAS (
	BA_ID        INT          NOT NULL,
	BA_TITLE     VARCHAR(100),
	SCH_NAME     VARCHAR(60),
	BA_DESCR     VARCHAR(200),
	BA_COMMENTS  VARCHAR(500),
	BA_ICON_PATH VARCHAR(200),
	BA_HIER_KEY  INT,
	BA_TYPE      VARCHAR(20),
	PRIMARY KEY (BA_ID)
);

-- BI_BA_HIER: the folders business areas are grouped in; BA_HIER_PARENT is the parent folder
-- (NULL at the top).
CREATE TABLE IF NOT EXISTS BI_BA_HIER (
	BA_HIER_KEY    INT          NOT NULL,
	BA_HIER_PARENT INT,
	BA_HIER_TITLE  VARCHAR(100),
	BA_HIER_DESCR  VARCHAR(200),
	ICON_PATH      VARCHAR(200),
	PRIMARY KEY (BA_HIER_KEY)
);

-- EUL4_BAS: business area name (second column) and description (third column).
CREATE TABLE IF NOT EXISTS EUL4_BAS (
	BA_ID          INT          NOT NULL,
	BA_NAME        VARCHAR(100),
	BA_DESCRIPTION VARCHAR(240),
	PRIMARY KEY (BA_ID)
);

-- EUL4_OBJS: a table offered for reporting (display name OBJ_NAME, physical table SOBJ_EXT_TABLE);
-- EUL4_BA_OBJ_LINKS links it to business areas.
CREATE TABLE IF NOT EXISTS EUL4_OBJS (
	OBJ_ID         INT          NOT NULL,
	OBJ_NAME       VARCHAR(100),
	SOBJ_EXT_TABLE VARCHAR(64),
	PRIMARY KEY (OBJ_ID)
);
CREATE TABLE IF NOT EXISTS EUL4_BA_OBJ_LINKS (
	BOL_BA_ID  INT  NOT NULL,
	BOL_OBJ_ID INT  NOT NULL,
	PRIMARY KEY (BOL_BA_ID, BOL_OBJ_ID)
);

-- EUL4_NAMED_ELEMS: the columns of an object (EL_PARENT_ID = OBJ_ID, EL_TYPE CO or CI), display
-- name NEL_NAME, physical column NEL_DEVELOPER_KEY.
CREATE TABLE IF NOT EXISTS EUL4_NAMED_ELEMS (
	EL_ID             INT          NOT NULL,
	EL_PARENT_ID      INT,
	EL_TYPE           VARCHAR(2),
	NEL_NAME          VARCHAR(100),
	NEL_DEVELOPER_KEY VARCHAR(64),
	PRIMARY KEY (EL_ID)
);

-- EUL4_EXPRESSIONS: key expressions; a column referred to by a '[1,81]([6,<EL_ID>]...' formula
-- is a primary key column.
CREATE TABLE IF NOT EXISTS EUL4_EXPRESSIONS (
	EXP_ID       INT          NOT NULL,
	EXP_FORMULA1 VARCHAR(500),
	PRIMARY KEY (EXP_ID)
);

-- BI_COL_SECURITY: columns hidden from a profile in a business area; BI_ROW_SECURITY: row
-- conditions (CONDITION_EXP) on a table for a profile, IS_FORCED Y when always applied.
CREATE TABLE IF NOT EXISTS BI_COL_SECURITY (
	PROFILE_ID VARCHAR(20)  NOT NULL,
	BA_ID      INT          NOT NULL,
	COL_NAME   VARCHAR(64)  NOT NULL,
	PRIMARY KEY (PROFILE_ID, BA_ID, COL_NAME)
);
CREATE TABLE IF NOT EXISTS BI_ROW_SECURITY (
	PROFILE_ID    VARCHAR(20)  NOT NULL,
	BA_ID         INT          NOT NULL,
	TABLE_NAME    VARCHAR(64)  NOT NULL,
	LINE_NO       INT          NOT NULL,
	CONDITION_EXP VARCHAR(1000),
	IS_FORCED     VARCHAR(1),
	PRIMARY KEY (PROFILE_ID, BA_ID, TABLE_NAME, LINE_NO)
);

-- Seed: business area H8_SALES (id 801) over the seeded ITEM master (160_wizard.sql), for USER1.
INSERT IGNORE INTO BI_BA_HIER (BA_HIER_KEY, BA_HIER_PARENT, BA_HIER_TITLE, BA_HIER_DESCR, ICON_PATH) VALUES
	(80, NULL, 'H8 Sales', 'H8 sales reporting', NULL);
INSERT IGNORE INTO BI_BUSI_AREAS (BA_ID, BA_TITLE, SCH_NAME, BA_DESCR, BA_COMMENTS, BA_ICON_PATH, BA_HIER_KEY, BA_TYPE) VALUES
	(801, 'H8 Items', 'H8_SALES', 'Items and their series', NULL, NULL, 80, 'R');
INSERT IGNORE INTO BI_USERS (CODE, BA_ID, BA_ACC_LEV) VALUES ('USER1', 801, 1);
INSERT IGNORE INTO EUL4_BAS (BA_ID, BA_NAME, BA_DESCRIPTION) VALUES (801, 'H8_SALES', 'Items and their series');
INSERT IGNORE INTO EUL4_OBJS (OBJ_ID, OBJ_NAME, SOBJ_EXT_TABLE) VALUES (8011, 'Items', 'ITEM');
INSERT IGNORE INTO EUL4_BA_OBJ_LINKS (BOL_BA_ID, BOL_OBJ_ID) VALUES (801, 8011);
INSERT IGNORE INTO EUL4_NAMED_ELEMS (EL_ID, EL_PARENT_ID, EL_TYPE, NEL_NAME, NEL_DEVELOPER_KEY) VALUES
	(80111, 8011, 'CO', 'Item', 'ITEM_CODE'),
	(80112, 8011, 'CO', 'Description', 'DESCR'),
	(80113, 8011, 'CO', 'Series', 'ITEM_SER');
INSERT IGNORE INTO EUL4_EXPRESSIONS (EXP_ID, EXP_FORMULA1) VALUES (80111, '[1,81]([6,80111])');
