-- REST document services (DocumentHandlerService, DocumentViewerService, DocumentSearchService,
-- StreamingService under /ibase/rest).

-- ENT_EXT_API_KEY: keys and URLs of outside APIs (APIUtility.getAPIKey / getAPIUrl): per
-- enterprise (API_SCOPE E) or global (G). The code compares EFF_FROM and VALID_UPTO with today as
-- text of the form dd-MMM-yy (e.g. 12-Dec-26), so they are kept as such text here.
CREATE TABLE IF NOT EXISTS ENT_EXT_API_KEY (
	ENTERPRISE VARCHAR(20),
	API_NAME   VARCHAR(60) NOT NULL,
	API_SCOPE  CHAR(1)     NOT NULL,
	EFF_FROM   VARCHAR(20),
	VALID_UPTO VARCHAR(20),
	API_KEY    VARCHAR(500),
	API_URL    VARCHAR(500)
);
ALTER TABLE ENT_EXT_API_KEY ADD COLUMN IF NOT EXISTS API_URL VARCHAR(500);

-- Seed: the keys the document search forwards and the path of the vector lookup (its stand-in
-- ibase.stubs.DataExtractor answers any path) for enterprise ENT01; EFF_FROM 00-Jan-00 is the
-- earliest text of that form.
INSERT INTO ENT_EXT_API_KEY (ENTERPRISE, API_NAME, API_SCOPE, EFF_FROM, VALID_UPTO, API_KEY, API_URL) VALUES
	('ENT01', 'OpenAI', 'E', '00-Jan-00', NULL, 'h24-openai-key', NULL),
	('ENT01', 'PineCone', 'E', '00-Jan-00', NULL, 'h24-pinecone-key', NULL),
	('ENT01', 'VectorLookup', 'E', '00-Jan-00', NULL, NULL, 'vectorLookup');

-- Seed: application H24APP (tokens signed with its SHARED_KEY) may call the document services.
INSERT IGNORE INTO AUTH_APPS (APP_ID, SHARED_KEY, TTL, PERM_TOKEN, ENABLE_SECURITY, ACTIVE, WHITELIST_IP) VALUES
	('H24APP', 'aDI0YXBwLXNpZ25pbmcta2V5LWZvci10ZXN0cy1vbmx5LTAwMDAwMDAwMDAw', 1, 'N', 'T', 'T', 'NO_IP_CONF_REQUIRED');
INSERT IGNORE INTO AUTH_APP_API (APP_ID, API_NAME) VALUES
	('H24APP', 'DocumentHandlerService'),
	('H24APP', 'DocumentViewerService');

-- Seed: attachment settings of object h24order; order H24_O1 (series H24SO) with a gear invoice
-- that has a preview image; a video H24_V1 to stream.
INSERT IGNORE INTO OBJ_ATTACH_CONFIG (OBJ_NAME, LINE_NO, DOC_TYPE, DESCR, MANDATORY, MAX_SIZE, FILE_TYPES) VALUES
	('h24order', 1, 'PDF', 'Signed order', 'Y', 2048, 'pdf');
INSERT IGNORE INTO DOC_CONTENTS (DOC_ID, DOC_NAME, DOC_TYPE, DOC_OBJECT, ICON, ADD_USER, ADD_DATE, DOC_PAGES) VALUES
	('H24_D1', 'h24_invoice.txt', 'TXT', 'H24 invoice for spare gearboxes', 'H24PNG', 'USER1', '2026-01-05 10:00:00', 1),
	('H24_V1', 'h24_clip.mp4', 'MP4', '0123456789', NULL, 'USER1', '2026-01-05 10:00:00', 1);
INSERT IGNORE INTO DOC_TRANSACTION_LINK (DOC_ID, REF_SER, REF_ID, REF_DESCR) VALUES ('H24_D1', 'H24SO', 'H24_O1', 'invoice');
