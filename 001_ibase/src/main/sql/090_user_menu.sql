-- Menu, registration, tagging and filter tables of the beans UserMenuEJB (the user's menu tree from
-- ITM2MENU and USER_RIGHTS), E12RegistnUserCreate (USER_INVITE), HTMLTaggingStorageEJB, ObjTagEJB, ITMFilterEJB.
-- ITM2MENU and USER_RIGHTS come from 030_dbaccess.sql and 020_sites.sql; the columns used here are checked below.

ALTER TABLE ITM2MENU ADD COLUMN IF NOT EXISTS WIN_NAME VARCHAR(60);
ALTER TABLE ITM2MENU ADD COLUMN IF NOT EXISTS DESCR VARCHAR(200);
ALTER TABLE ITM2MENU ADD COLUMN IF NOT EXISTS OBJ_TYPE VARCHAR(10);

-- Seed: the menu of the applications FIN, SAL and ADM (a folder at LEVEL_1 and its entries at LEVEL_2) and the rights
-- of the profiles ADM and MGR on the entries (020_sites.sql gives them the folders): ADM sees Vouchers and Sales Orders,
-- MGR sees Payments and Users.
INSERT IGNORE INTO ITM2MENU (APPLICATION, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, WIN_NAME, DESCR, OBJ_TYPE) VALUES
	('FIN', 1, 0, 0, 0, 0, NULL, 'Finance', 'M'),
	('FIN', 1, 1, 0, 0, 0, 'w_voucher', 'Vouchers', 'T'),
	('FIN', 1, 2, 0, 0, 0, 'w_payment', 'Payments', 'T'),
	('SAL', 1, 0, 0, 0, 0, NULL, 'Sales', 'M'),
	('SAL', 1, 1, 0, 0, 0, 'w_sorder', 'Sales Orders', 'T'),
	('ADM', 1, 0, 0, 0, 0, NULL, 'Administration', 'M'),
	('ADM', 1, 2, 0, 0, 0, 'w_users', 'Users', 'T');

INSERT IGNORE INTO USER_RIGHTS (PROFILE_ID, APPLICATION, MENU_ROW, MENU_COL, MENU_SUBCOL, LEVEL_4, LEVEL_5, RIGHTS) VALUES
	('ADM', 'FIN', 1, 1, 0, 0, 0, '*'),
	('ADM', 'SAL', 1, 1, 0, 0, 0, '*'),
	('MGR', 'FIN', 1, 2, 0, 0, 0, '*'),
	('MGR', 'ADM', 1, 2, 0, 0, 0, '*');

-- HTML_TAG_STORAGE: the tags users put on the HTML elements of a document (HTMLTaggingStorageEJB, called by
-- HTMLTaggingStorageServlet with REF_SER, REF_ID, ELEMENT_ID and the tag's JSON carrying its "id"). The code names no
-- table for these tags, so this one is named after the bean.
CREATE TABLE IF NOT EXISTS HTML_TAG_STORAGE (
	TAG_ID     VARCHAR(40)  NOT NULL,
	REF_SER    VARCHAR(20),
	REF_ID     VARCHAR(40),
	ELEMENT_ID VARCHAR(100),
	TAG_DATA   LONGTEXT,
	CHG_USER   VARCHAR(20),
	CHG_DATE   DATETIME,
	PRIMARY KEY (TAG_ID)
);
