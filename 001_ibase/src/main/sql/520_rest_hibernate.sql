-- Hibernate entities and their REST services (DoctorFormService, PTEService, ObjUserPrefService,
-- TaskDAO): the tables the entities map to and the tables their look-ups read.
-- Table names are case sensitive on this database: names the code writes in lower case are views.

-- OBJ_USER_PREF: per-user object preferences and saved explore-report layouts (ObjUserPref).
CREATE TABLE IF NOT EXISTS OBJ_USER_PREF (
	USER_ID       VARCHAR(10)  NOT NULL,
	OBJ_NAME      VARCHAR(60)  NOT NULL,
	PREF_NAME     VARCHAR(100) NOT NULL,
	PREF_VALUE    LONGTEXT,
	PREF_VAL_TYPE VARCHAR(20),
	PREF_TYPE     VARCHAR(5),
	ADD_DATE      DATETIME,
	ADD_USER      VARCHAR(10),
	ADD_TERM      VARCHAR(60),
	CHG_DATE      DATETIME,
	CHG_USER      VARCHAR(10),
	CHG_TERM      VARCHAR(60),
	PRIMARY KEY (USER_ID, OBJ_NAME, PREF_NAME)
);

-- DOCTOR_VISIT_PLACE: a doctor's (SC_CODE = login code) visit place and hours, one row per week day (DoctorForm).
CREATE TABLE IF NOT EXISTS DOCTOR_VISIT_PLACE (
	SC_CODE     VARCHAR(10)  NOT NULL,
	LINE_NO     VARCHAR(5)   NOT NULL,
	DAYS        INT,
	VISIT_PLACE VARCHAR(100),
	ADDR1       VARCHAR(120),
	ADDR2       VARCHAR(120),
	ADDR3       VARCHAR(200),
	CITY        VARCHAR(60),
	STATE       VARCHAR(60),
	GEO_POS     VARCHAR(60),
	FROM_TIME   DATETIME,
	TO_TIME     DATETIME,
	STATUS      CHAR(1),
	CHG_DATE    DATETIME,
	CHG_USER    VARCHAR(10),
	CHG_TERM    VARCHAR(60),
	PRIMARY KEY (SC_CODE, LINE_NO)
);

-- PLACE_TIME_ENT: place markers (geofences) of a user at an entity (PlaceTimeEntity); ids from pte_seq.
CREATE TABLE IF NOT EXISTS PLACE_TIME_ENT (
	PTE_ID        CHAR(10)     NOT NULL,
	USER_ID       VARCHAR(10),
	ENTITY_TYPE   CHAR(1),
	ENTITY_CODE   VARCHAR(10),
	LOCATION_TYPE VARCHAR(5),
	GEO_POS       VARCHAR(60),
	DESCR         VARCHAR(200),
	FROM_TIME     DATETIME,
	TO_TIME       DATETIME,
	REC_STAT      CHAR(1),
	ADD_DATE      DATETIME,
	ADD_USER      VARCHAR(10),
	ADD_TERM      VARCHAR(60),
	CHG_DATE      DATETIME,
	CHG_USER      VARCHAR(10),
	CHG_TERM      VARCHAR(60),
	PRIMARY KEY (PTE_ID)
);
CREATE SEQUENCE IF NOT EXISTS pte_seq START WITH 1 INCREMENT BY 1;

-- TASKS: tasks on a reference (Task); ids from tasks_seq, references of series TASK from tasks_ref_seq.
CREATE TABLE IF NOT EXISTS TASKS (
	TASK_ID      VARCHAR(10)  NOT NULL,
	REF_SER      VARCHAR(6),
	REF_ID       VARCHAR(20),
	DESCR        VARCHAR(500),
	USER_ID__OWN VARCHAR(10),
	USER_ID__ASG VARCHAR(10),
	STATUS       VARCHAR(5),
	ADD_DATE     DATETIME,
	ADD_USER     VARCHAR(10),
	ADD_TERM     VARCHAR(60),
	CHG_DATE     DATETIME,
	CHG_USER     VARCHAR(10),
	CHG_TERM     VARCHAR(60),
	PRIMARY KEY (TASK_ID)
);
CREATE SEQUENCE IF NOT EXISTS tasks_seq START WITH 1 INCREMENT BY 1;
CREATE SEQUENCE IF NOT EXISTS tasks_ref_seq START WITH 1 INCREMENT BY 1;

-- STATE, STATION: states and stations (cities) of the doctor form's look-ups (Appointment, DoctorFormDAO).
CREATE TABLE IF NOT EXISTS STATE (
	STATE_CODE VARCHAR(5)   NOT NULL,
	DESCR      VARCHAR(60),
	COUNT_CODE VARCHAR(5),
	PRIMARY KEY (STATE_CODE)
);
CREATE TABLE IF NOT EXISTS STATION (
	STAN_CODE  VARCHAR(5)   NOT NULL,
	DESCR      VARCHAR(60),
	STATE_CODE VARCHAR(5),
	CITY       VARCHAR(60),
	PRIMARY KEY (STAN_CODE)
);

-- STRG_CUSTOMER, STRG_SERIES: customers (doctors) and the sales persons they are assigned to, with
-- the assignment's status (EntityDAO names them; PlaceTimeEntityDAO.updateRecStatus takes REC_STAT from it).
CREATE TABLE IF NOT EXISTS STRG_CUSTOMER (
	SC_CODE    VARCHAR(10)  NOT NULL,
	PREFIX     VARCHAR(10),
	FIRST_NAME VARCHAR(60),
	LAST_NAME  VARCHAR(60),
	CITY       VARCHAR(60),
	PRIMARY KEY (SC_CODE)
);
CREATE TABLE IF NOT EXISTS STRG_SERIES (
	SC_CODE    VARCHAR(10)  NOT NULL,
	SALES_PERS VARCHAR(10)  NOT NULL,
	STATUS     CHAR(1),
	PRIMARY KEY (SC_CODE, SALES_PERS)
);

INSERT IGNORE INTO STATE (STATE_CODE, DESCR, COUNT_CODE) VALUES ('MH', 'Maharashtra', 'IN'), ('KA', 'Karnataka', 'IN');
INSERT IGNORE INTO STATION (STAN_CODE, DESCR, STATE_CODE, CITY) VALUES ('H25S1', 'Mumbai Central', 'MH', 'Mumbai'), ('H25S2', 'Pune', 'MH', 'Pune');
-- USER1 signs in as a doctor (its login code is its SC_CODE); H25C1 is a customer of USER1.
INSERT IGNORE INTO STRG_CUSTOMER (SC_CODE, PREFIX, FIRST_NAME, LAST_NAME, CITY) VALUES
	('USER1', 'Dr', 'User', 'One', 'Mumbai'), ('H25C1', 'Dr', 'Asha', 'Rao', 'Pune');
INSERT IGNORE INTO STRG_SERIES (SC_CODE, SALES_PERS, STATUS) VALUES ('H25C1', 'USER1', 'Y');

CREATE OR REPLACE VIEW obj_user_pref AS SELECT * FROM OBJ_USER_PREF;
CREATE OR REPLACE VIEW station AS SELECT * FROM STATION;
