package ibase.utility;

import ibase.system.config.ConnParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.Session;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Settings shared by the whole application. They are read from /IBASEHOME/ibase.xml when the
 * class loads (and again on every setIBASEHOME call), and from the web application's setting
 * folder once setAPPLICATION_CONTEXT has named it. Every setting keeps its default when the file
 * or the element is missing, so loading this class never fails.
 * The naming values (INITIAL_CONTEXT_FACTORY, PROVIDER_URL, URL_PKG_PREFIXES, PROVIDER_URL_DMS)
 * start blank; AppConnectParm fills them from setting/appserver.xml on first use.
 * The static loaders write to stdout rather than BaseLogger, because BaseLogger's own static
 * block calls createDefIBASEHOME while it is still being set up.
 */
public class CommonConstants
{
	/**
	 * Always at the root of the file system, e.g. /IBASEHOME/ibase.xml, whatever the working
	 * folder.
	 */
	private static final String IBASEHOME_FILE = File.separator + "IBASEHOME" + File.separator + "ibase.xml";

	/** Server home folder; the log, ExceptionLog, UserActivity and resource folders lie below it. */
	public static String JBOSSHOME = "";
	/** Real path of the deployed web application, ending with a separator; null until set. */
	public static String APPLICATION_CONTEXT = null;
	public static String ENCODING = "UTF-8";
	public static String JAXB_ENCODING = "UTF-8";
	/** "1": stand-alone web application (webapps layout), "2": ear deployed under JBOSSHOME. */
	public static String J2EE_VERSION = "1";
	/** Base folder for uploaded and dumped files; JBOSSHOME when ibase.xml does not name one. */
	public static String UPLOAD_LOC = "";
	/** BaseLogger writes a message when its level is at or below this one; -1 logs everything. */
	public static String DEBUG_LEVEL = "0";
	/** "2" also writes the user activity log to files under JBOSSHOME. */
	public static String USER_LOG = "0";
	/** ORACLE, MYSQL, MSSQL or DB2; blank when ibase.xml does not name it. */
	public static String DB_NAME = "";
	/** 0 = no Infinispan cache; other values use the cache. */
	public static int CACHE_OPT = 0;
	/** Statement query timeout in seconds; 0 means no limit. */
	public static int SET_QUERY_TIMEOUT = 0;
	public static String SQL_QUERRY_TIMEOUT_MESSAGE = "Query execution time limit exceeded";
	/** Number of wrong passwords after which an account is locked. */
	public static int WRONG_LOGIN_COUNT = 3;
	public static String APPL_DATETIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
	/** Folder of the cached header data files (JBOSSHOME/server/default/deploy/ibase.ear/ibase.war/HDR_DATA when not set), served by the web application; each session keeps its own session_cache/<id> below it. */
	public static String RIA_HDR_DATA_XMLFILE = "";
	/** Folder of the resource profiles (properties files); blank when there is none. */
	public static String RESOURCE_PROFILE_PATH = "";
	/** Folder of the BI resources per user; blank means JBOSSHOME/resource. Set by setBIHOME. */
	public static String BI_RESOURCE_PATH = "";

	/** Base URL of this application server (scheme, host, port), e.g. for calls to /ibase/rest/... */
	public static String TOMCAT_HOME = "http://127.0.0.1:8080";
	/** Base URL of the licence server: the licence server stand-in on this machine (stubs/). */
	public static String LICENCE_AUTH_URL = "http://127.0.0.1:18090";
	/** Base URL of the web-service (axis) host; blank: callers use their own default. */
	public static String AXIS_HOME = "";
	public static String CONTENT_ENCODING = "UTF-8";
	public static String FILE_ENCODING = "UTF-8";
	/** Single-byte: the BI spreadsheet passes through Strings read and written in it, byte for byte. */
	public static String XLS_ENCODING = "ISO-8859-1";
	/** Name of the folder below webitm/xsl that holds the stylesheets of the active theme. */
	public static String THEME = "default";
	/** "2": XSL built by the XSL generator; any other value: by I18NLabel. */
	public static String XSL_VERSION = "1";
	/** "2": add-DOM and tab separated data built by E12GenericUtility instead of by XSL. */
	public static String TAB_XML_TRANSFORM = "1";
	/** "1...": timers started by the StarterListener, "2...": by the scheduler itself. */
	public static String TIMER_VERSION = "2";

	public static String APPL_DATE_FORMAT = "dd/MM/yyyy";
	/** Display date-time format; its date part (before the first blank) is the display date format. */
	public static String DISP_DATETIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
	public static String DB_DATE_FORMAT = "yyyy-MM-dd";
	public static String DB_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Rows a browse list shows at most; blank: no limit. */
	public static String MAX_BROW_ROW = "500";
	/** Default protection type of a column without one (Column.setProtectedType). */
	public static int DEF_PROTECT = 0;
	/** Form number under which the tax form (Taxtran) of a transaction is kept. */
	public static int TAX_FORM_NO = 99;
	/** Number of tag rows the tag component returns at most. */
	public static int TAGS_DEF = 50;
	/** Folder of the resources (e.g. ProcessTemplates); JBOSSHOME/resource when not set. */
	public static String RESOURCE_PATH = "";
	/** Folder for temporary upload files; JBOSSHOME/temp when not set. */
	public static String TEMP_FOLDER = "";
	/** Folder where uploaded files are dumped; UPLOAD_LOC/dump when not set. */
	public static String DUMP_DIR = "";
	/** Folder of the data-sync logs; JBOSSHOME/Sync when not set. */
	public static String SYNC_LOG_PATH = "";
	/** Folder of the EDI pre-process logs; JBOSSHOME/server/default/log/EDI when not set. */
	public static String EDI_LOG = "";
	/** File for the connection monitor log; blank: not written. */
	public static String EXT_LOG = "";
	/** File for the statement log; blank: not written. */
	public static String STATEMENT_LOG_PATH = "";
	/** Folder below which the server status log folder "log" lies; JBOSSHOME when not set. */
	public static String STATUS_SERVER_LOG = "";
	/** File name of the server status log. */
	public static String STATUS_SERVER_lOG_FILE = "ServerStatus.log";
	/** Folder of the xforms (xforms, xformXSL below it); JBOSSHOME/resource/apps when not set. */
	public static String XFORM_APPL_PATH = "";
	public static String XFORM_PORT = "8080";
	/** Object name written in the transaction info detail of a data sync. */
	public static String TRANS_INFO_NAME = "trans_info";
	/** Where files sent to the API go (NoSQL store); blank: not stored. */
	public static String API_FILE_DESTINATION = "";
	/** Database (driver file name) of the workflow tables. */
	public static String WRKFLW_DB = "Driver";
	/** Queue id of the background jobs. */
	public static String QUEUE_ID = "1";
	/** 0 or 2: push notifications are sent; other values: not. */
	public static String NOTIFICATION_OPT = "0";
	/** Base URL of the content management server; null: documents are read locally. */
	public static String CONTENT_MGMT = null;
	public static String CONTENT_MGMT_HOME = null;
	/** Base URL of the background job server; blank: this server. */
	public static String BACKGROUND_JOB_SERVER = "";
	/** APPL, FTP or SFTP: where background report output is kept. */
	public static String BACKGROUND_REPORT_OUTPUT_STORAGE_ON_APPL_OR_FTP_OR_SFTP_SERVER = "APPL";
	public static String BACKGROUND_REPORT_APPL_FOLDER_NAME = "BackgroundReports";
	public static String BACKGROUND_REPORT_FTP_OR_SFTP_HOST_URL = "";
	public static String BACKGROUND_REPORT_FTP_OR_SFTP_PATH = "";
	public static String BACKGROUND_REPORT_FTP_OR_SFTP_USERID = "";
	public static String BACKGROUND_REPORT_FTP_OR_SFTP_PWD = "";
	public static String appStore_id = "";
	public static String app_name = "ibase";

	/** Home folder of the BI module; JBOSSHOME when not set. */
	public static String BIHOME = null;
	/** Folder of the stored BI reports; BIHOME/BIReports when not set. */
	public static String BI_REPORTS = "";
	public static String SPE_DOMAIN = "";
	public static String SAVE_MODE = "0";
	public static String DISPLAY_MAX_ROWS = "100";
	public static String APP_MAX_ROWS = "10000";
	public static String USER_MAX_ROWS = "1000";
	public static String SPREADSHEET_MAX_ROWS = "65000";
	public static String UNITS = "inches";
	public static String CAL_LOOK = "calLook";
	public static String TOT_LOOK = "totLook";
	public static String OUTPUT_WIDTH = "100%";
	public static String SUPPRESS = "false";
	public static String MOBILESCALEFACTOR = "1";
	public static String DISPLAY_DATE_PATTERN = "dd/MM/yyyy";
	public static String DISPLAY_TIMESTAMP_PATTERN = "dd/MM/yyyy HH:mm:ss";
	public static String DISPLAY_NUMBER_PATTERN = "#,##0.00";
	public static String DISPLAY_ALPHANUM_PATTERN = "default";
	public static String DB_DATE_PATTERN = "yyyy-MM-dd";
	public static String DB_TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static String DB_NUMBER_PATTERN = "###0.00";
	public static String DB_ALPHANUM_PATTERN = "default";

	/** Mail: sender, SMTP server, its port and protocol (SSL, TLS or blank). */
	public static String MAILFROM = "ibase@localhost";
	public static String FROM_EMAILIDS = "";
	public static String SMTPHOST = "127.0.0.1";
	public static String SMTPPORT = "25";
	public static String PROTOCOL_TYPE = "";
	/** SMTP user and password; null: the server is used without authentication. */
	public static String USERNAME = null;
	public static String PASSWORD = null;
	/** Mailbox read by EMail.readEmailcontents. */
	public static String EMAIL_ID = "";
	public static String EMAIL_PASSWORD = "";
	/** Mail sessions kept per SMTP user (a null user is a valid key). */
	public static Map<String, Session> smtpSessions = Collections.synchronizedMap(new HashMap<String, Session>());

	/** Host and Hot Rod port of the Infinispan server. */
	public static String INFINISPAN_SERVER_HOST = "127.0.0.1";
	public static int INFINISPAN_SERVER_PORT = 11222;

	/** AI engine used for item codes (e.g. WIT); blank: none. */
	public static String AI_ENGINE = "";
	/** NLP agent (e.g. WIT) -> end point name -> URL; from the PYTHON_SERVICES element of ibase.xml. */
	public static Map<String, Map<String, String>> PYTHON_SERVICES = new ConcurrentHashMap<String, Map<String, String>>();
	/** Extraction service -> end point name -> URL; from the EXTRACTION_PYTHON_SERVICES element of ibase.xml. */
	public static Map<String, Map<String, String>> EXTRACTION_PYTHON_SERVICES = new ConcurrentHashMap<String, Map<String, String>>();
	/** Enterprise -> NLP access token. */
	public static Map<String, String> ENTERPRISE_NLP_TOKENS = Collections.synchronizedMap(new HashMap<String, String>());
	public static int MAX_ENTITY_TRAINING_VALUES = 100;
	/** Intent confidence (percent) above which another intent is also reported. */
	public static int MIN_INTENT_PERC = 30;
	/** Intent confidence (percent) below which an intent is not taken as certain. */
	public static int MAX_INTENT_PERC = 70;

	/** Kind of a message sent over the web socket; its name is sent as the message type. */
	public enum WebSocketMessageType
	{
		DEFAULT, GROUP_POST, SUMMARY;
	}

	public static String INITIAL_CONTEXT_FACTORY = "";
	public static String PROVIDER_URL = "";
	public static String URL_PKG_PREFIXES = "";
	public static String PROVIDER_URL_DMS = "";

	/** Exception class name -> exception code, from setting/ExceptionClassCodes.properties. */
	public static Properties EXCEPTION_CLASS_CODES = new Properties();

	/** Driver file name without ".xml" -> its connection settings; filled by ConnDriver. */
	public static Map<String, ConnParams> connParamsMap = new ConcurrentHashMap<String, ConnParams>();

	/**
	 * The default file is written before setIBASEHOME runs, so a first start already reads its
	 * JBOSSHOME. Every failure is only printed, because an exception escaping a static initializer
	 * would leave the class unusable.
	 */
	static
	{
		try
		{
			File ibaseFile = new File(IBASEHOME_FILE);
			if (!ibaseFile.exists())
			{
				if (ibaseFile.getParentFile() != null && !ibaseFile.getParentFile().exists())
				{
					ibaseFile.getParentFile().mkdirs();
				}
				createDefIBASEHOME(ibaseFile);
			}
		}
		catch (Throwable t)
		{
			System.out.println("CommonConstants static block :[" + t + "]");
		}
		// Runs even when the file could not be written; the settings then keep their defaults.
		setIBASEHOME();
	}

	/**
	 * Reads /IBASEHOME/ibase.xml. JBOSSHOME is its JBOSSHOME element; the other elements are
	 * optional and a missing one keeps the current value. A missing or unreadable file keeps all
	 * current values.
	 */
	public static void setIBASEHOME()
	{
		try
		{
			File ibaseFile = new File(IBASEHOME_FILE);
			if (!ibaseFile.exists())
			{
				System.out.println("CommonConstants.setIBASEHOME : [" + IBASEHOME_FILE + "] not found, settings unchanged");
				// The derived folders are still set, from the current JBOSSHOME. With a blank
				// JBOSSHOME, RESOURCE_PATH becomes "/resource".
				loadSettings(null);
				return;
			}
			Document document = parseSettingFile(ibaseFile);

			// Read first, because UPLOAD_LOC, RIA_HDR_DATA_XMLFILE and the folders in loadSettings
			// are derived from it.
			JBOSSHOME = getValue(document, "JBOSSHOME", JBOSSHOME);
			ENCODING = getValue(document, "ENCODING", ENCODING);
			JAXB_ENCODING = getValue(document, "JAXB_ENCODING", JAXB_ENCODING);
			J2EE_VERSION = getValue(document, "J2EE_VERSION", J2EE_VERSION);
			// Once UPLOAD_LOC has a value, a later reload without the element keeps that value
			// instead of following a new JBOSSHOME.
			UPLOAD_LOC = getValue(document, "UPLOAD_LOC", UPLOAD_LOC.length() > 0 ? UPLOAD_LOC : JBOSSHOME);
			DEBUG_LEVEL = getNumberValue(document, "DEBUG_LEVEL", DEBUG_LEVEL);
			USER_LOG = getValue(document, "USER_LOG", USER_LOG);
			DB_NAME = getValue(document, "DB_NAME", DB_NAME);
			CACHE_OPT = getIntValue(document, "CACHE_OPT", CACHE_OPT);
			SET_QUERY_TIMEOUT = getIntValue(document, "SET_QUERY_TIMEOUT", SET_QUERY_TIMEOUT);
			SQL_QUERRY_TIMEOUT_MESSAGE = getValue(document, "SQL_QUERRY_TIMEOUT_MESSAGE", SQL_QUERRY_TIMEOUT_MESSAGE);
			WRONG_LOGIN_COUNT = getIntValue(document, "WRONG_LOGIN_COUNT", WRONG_LOGIN_COUNT);
			APPL_DATETIME_FORMAT = getValue(document, "APPL_DATETIME_FORMAT", APPL_DATETIME_FORMAT);
			// JBOSSHOME /opt/jb gives /opt/jb/server/default/deploy/ibase.ear/ibase.war/HDR_DATA.
			RIA_HDR_DATA_XMLFILE = getValue(document, "RIA_HDR_DATA_XMLFILE", RIA_HDR_DATA_XMLFILE.length() > 0 ? RIA_HDR_DATA_XMLFILE
					: JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "deploy" + File.separator + "ibase.ear"
					+ File.separator + "ibase.war" + File.separator + "HDR_DATA");
			RESOURCE_PROFILE_PATH = getValue(document, "RESOURCE_PROFILE_PATH", RESOURCE_PROFILE_PATH);
			// Called after UPLOAD_LOC is set, because DUMP_DIR is derived from it.
			loadSettings(document);
			System.out.println("CommonConstants.setIBASEHOME JBOSSHOME:[" + JBOSSHOME + "] DB_NAME:[" + DB_NAME + "] DEBUG_LEVEL:[" + DEBUG_LEVEL + "]");
		}
		catch (Throwable t)
		{
			// Every value is read after the parse, so a file that fails to parse keeps all current
			// settings.
			System.out.println("Exception in CommonConstants.setIBASEHOME :[" + t + "]");
		}
	}

	/**
	 * Reads the settings below from the document (null: none), each from the element of the same
	 * name; a missing element gives the default. Folder settings that are not given lie below
	 * JBOSSHOME (or UPLOAD_LOC, BIHOME) as their comments say.
	 */
	private static void loadSettings(Document document)
	{
		String sep = File.separator;
		TOMCAT_HOME = getValue(document, "TOMCAT_HOME", TOMCAT_HOME);
		LICENCE_AUTH_URL = getValue(document, "LICENCE_AUTH_URL", LICENCE_AUTH_URL);
		AXIS_HOME = getValue(document, "AXIS_HOME", AXIS_HOME);
		CONTENT_ENCODING = getValue(document, "CONTENT_ENCODING", CONTENT_ENCODING);
		FILE_ENCODING = getValue(document, "FILE_ENCODING", FILE_ENCODING);
		XLS_ENCODING = getValue(document, "XLS_ENCODING", XLS_ENCODING);
		THEME = getValue(document, "THEME", THEME);
		XSL_VERSION = getValue(document, "XSL_VERSION", XSL_VERSION);
		TAB_XML_TRANSFORM = getValue(document, "TAB_XML_TRANSFORM", TAB_XML_TRANSFORM);
		TIMER_VERSION = getValue(document, "TIMER_VERSION", TIMER_VERSION);
		APPL_DATE_FORMAT = getValue(document, "APPL_DATE_FORMAT", APPL_DATE_FORMAT);
		DISP_DATETIME_FORMAT = getValue(document, "DISP_DATETIME_FORMAT", DISP_DATETIME_FORMAT);
		DB_DATE_FORMAT = getValue(document, "DB_DATE_FORMAT", DB_DATE_FORMAT);
		DB_DATETIME_FORMAT = getValue(document, "DB_DATETIME_FORMAT", DB_DATETIME_FORMAT);
		MAX_BROW_ROW = getValue(document, "MAX_BROW_ROW", MAX_BROW_ROW);
		DEF_PROTECT = getIntValue(document, "DEF_PROTECT", DEF_PROTECT);
		TAX_FORM_NO = getIntValue(document, "TAX_FORM_NO", TAX_FORM_NO);
		TAGS_DEF = getIntValue(document, "TAGS_DEF", TAGS_DEF);
		// Unlike most settings, these fall back to a path derived again on each load, not to their
		// current value, so a new JBOSSHOME moves them.
		RESOURCE_PATH = getValue(document, "RESOURCE_PATH", JBOSSHOME + sep + "resource");
		TEMP_FOLDER = getValue(document, "TEMP_FOLDER", JBOSSHOME + sep + "temp");
		// UPLOAD_LOC /data gives DUMP_DIR /data/dump.
		DUMP_DIR = getValue(document, "DUMP_DIR", UPLOAD_LOC + sep + "dump");
		SYNC_LOG_PATH = getValue(document, "SYNC_LOG_PATH", JBOSSHOME + sep + "Sync");
		EDI_LOG = getValue(document, "EDI_LOG", JBOSSHOME + sep + "server" + sep + "default" + sep + "log" + sep + "EDI");
		EXT_LOG = getValue(document, "EXT_LOG", EXT_LOG);
		STATEMENT_LOG_PATH = getValue(document, "STATEMENT_LOG_PATH", STATEMENT_LOG_PATH);
		STATUS_SERVER_LOG = getValue(document, "STATUS_SERVER_LOG", JBOSSHOME);
		STATUS_SERVER_lOG_FILE = getValue(document, "STATUS_SERVER_lOG_FILE", STATUS_SERVER_lOG_FILE);
		XFORM_APPL_PATH = getValue(document, "XFORM_APPL_PATH", JBOSSHOME + sep + "resource" + sep + "apps");
		XFORM_PORT = getValue(document, "XFORM_PORT", XFORM_PORT);
		TRANS_INFO_NAME = getValue(document, "TRANS_INFO_NAME", TRANS_INFO_NAME);
		API_FILE_DESTINATION = getValue(document, "API_FILE_DESTINATION", API_FILE_DESTINATION);
		WRKFLW_DB = getValue(document, "WRKFLW_DB", WRKFLW_DB);
		QUEUE_ID = getNumberValue(document, "QUEUE_ID", QUEUE_ID);
		NOTIFICATION_OPT = getValue(document, "NOTIFICATION_OPT", NOTIFICATION_OPT);
		// Stays null when the element is missing or blank.
		CONTENT_MGMT = getValue(document, "CONTENT_MGMT", CONTENT_MGMT);
		CONTENT_MGMT_HOME = getValue(document, "CONTENT_MGMT_HOME", CONTENT_MGMT_HOME);
		BACKGROUND_JOB_SERVER = getValue(document, "BACKGROUND_JOB_SERVER", BACKGROUND_JOB_SERVER);
		BACKGROUND_REPORT_OUTPUT_STORAGE_ON_APPL_OR_FTP_OR_SFTP_SERVER = getValue(document, "BACKGROUND_REPORT_OUTPUT_STORAGE_ON_APPL_OR_FTP_OR_SFTP_SERVER",
				BACKGROUND_REPORT_OUTPUT_STORAGE_ON_APPL_OR_FTP_OR_SFTP_SERVER);
		BACKGROUND_REPORT_APPL_FOLDER_NAME = getValue(document, "BACKGROUND_REPORT_APPL_FOLDER_NAME", BACKGROUND_REPORT_APPL_FOLDER_NAME);
		BACKGROUND_REPORT_FTP_OR_SFTP_HOST_URL = getValue(document, "BACKGROUND_REPORT_FTP_OR_SFTP_HOST_URL", BACKGROUND_REPORT_FTP_OR_SFTP_HOST_URL);
		BACKGROUND_REPORT_FTP_OR_SFTP_PATH = getValue(document, "BACKGROUND_REPORT_FTP_OR_SFTP_PATH", BACKGROUND_REPORT_FTP_OR_SFTP_PATH);
		BACKGROUND_REPORT_FTP_OR_SFTP_USERID = getValue(document, "BACKGROUND_REPORT_FTP_OR_SFTP_USERID", BACKGROUND_REPORT_FTP_OR_SFTP_USERID);
		BACKGROUND_REPORT_FTP_OR_SFTP_PWD = getValue(document, "BACKGROUND_REPORT_FTP_OR_SFTP_PWD", BACKGROUND_REPORT_FTP_OR_SFTP_PWD);
		appStore_id = getValue(document, "appStore_id", appStore_id);
		app_name = getValue(document, "app_name", app_name);
		// Must come before BI_REPORTS, which is derived from it.
		BIHOME = getValue(document, "BIHOME", JBOSSHOME);
		BI_REPORTS = getValue(document, "BI_REPORTS", BIHOME + sep + "BIReports");
		SPE_DOMAIN = getValue(document, "SPE_DOMAIN", SPE_DOMAIN);
		SAVE_MODE = getNumberValue(document, "SAVE_MODE", SAVE_MODE);
		DISPLAY_MAX_ROWS = getNumberValue(document, "DISPLAY_MAX_ROWS", DISPLAY_MAX_ROWS);
		APP_MAX_ROWS = getNumberValue(document, "APP_MAX_ROWS", APP_MAX_ROWS);
		USER_MAX_ROWS = getNumberValue(document, "USER_MAX_ROWS", USER_MAX_ROWS);
		SPREADSHEET_MAX_ROWS = getNumberValue(document, "SPREADSHEET_MAX_ROWS", SPREADSHEET_MAX_ROWS);
		UNITS = getValue(document, "UNITS", UNITS);
		CAL_LOOK = getValue(document, "CAL_LOOK", CAL_LOOK);
		TOT_LOOK = getValue(document, "TOT_LOOK", TOT_LOOK);
		OUTPUT_WIDTH = getValue(document, "OUTPUT_WIDTH", OUTPUT_WIDTH);
		SUPPRESS = getValue(document, "SUPPRESS", SUPPRESS);
		MOBILESCALEFACTOR = getValue(document, "MOBILESCALEFACTOR", MOBILESCALEFACTOR);
		DISPLAY_DATE_PATTERN = getValue(document, "DISPLAY_DATE_PATTERN", DISPLAY_DATE_PATTERN);
		DISPLAY_TIMESTAMP_PATTERN = getValue(document, "DISPLAY_TIMESTAMP_PATTERN", DISPLAY_TIMESTAMP_PATTERN);
		DISPLAY_NUMBER_PATTERN = getValue(document, "DISPLAY_NUMBER_PATTERN", DISPLAY_NUMBER_PATTERN);
		DISPLAY_ALPHANUM_PATTERN = getValue(document, "DISPLAY_ALPHANUM_PATTERN", DISPLAY_ALPHANUM_PATTERN);
		DB_DATE_PATTERN = getValue(document, "DB_DATE_PATTERN", DB_DATE_PATTERN);
		DB_TIMESTAMP_PATTERN = getValue(document, "DB_TIMESTAMP_PATTERN", DB_TIMESTAMP_PATTERN);
		DB_NUMBER_PATTERN = getValue(document, "DB_NUMBER_PATTERN", DB_NUMBER_PATTERN);
		DB_ALPHANUM_PATTERN = getValue(document, "DB_ALPHANUM_PATTERN", DB_ALPHANUM_PATTERN);
		MAILFROM = getValue(document, "MAILFROM", MAILFROM);
		FROM_EMAILIDS = getValue(document, "FROM_EMAILIDS", FROM_EMAILIDS);
		SMTPHOST = getValue(document, "SMTPHOST", SMTPHOST);
		SMTPPORT = getValue(document, "SMTPPORT", SMTPPORT);
		PROTOCOL_TYPE = getValue(document, "PROTOCOL_TYPE", PROTOCOL_TYPE);
		USERNAME = getValue(document, "USERNAME", USERNAME);
		PASSWORD = getValue(document, "PASSWORD", PASSWORD);
		EMAIL_ID = getValue(document, "EMAIL_ID", EMAIL_ID);
		EMAIL_PASSWORD = getValue(document, "EMAIL_PASSWORD", EMAIL_PASSWORD);
		INFINISPAN_SERVER_HOST = getValue(document, "INFINISPAN_SERVER_HOST", INFINISPAN_SERVER_HOST);
		INFINISPAN_SERVER_PORT = getIntValue(document, "INFINISPAN_SERVER_PORT", INFINISPAN_SERVER_PORT);
		AI_ENGINE = getValue(document, "AI_ENGINE", AI_ENGINE);
		// Services in the file are added or replaced; services missing from the file keep their
		// old entries.
		loadServiceMap(document, "PYTHON_SERVICES", PYTHON_SERVICES);
		loadServiceMap(document, "EXTRACTION_PYTHON_SERVICES", EXTRACTION_PYTHON_SERVICES);
		MAX_ENTITY_TRAINING_VALUES = getIntValue(document, "MAX_ENTITY_TRAINING_VALUES", MAX_ENTITY_TRAINING_VALUES);
		MIN_INTENT_PERC = getIntValue(document, "MIN_INTENT_PERC", MIN_INTENT_PERC);
		MAX_INTENT_PERC = getIntValue(document, "MAX_INTENT_PERC", MAX_INTENT_PERC);
	}

	/**
	 * Fills the map from an element of two levels, e.g.
	 * <PYTHON_SERVICES><WIT><HOST>h</HOST><PROTOCOL>http</PROTOCOL></WIT></PYTHON_SERVICES>
	 * gives WIT -> {HOST=h, PROTOCOL=http}. A missing element leaves the map as it is.
	 */
	private static void loadServiceMap(Document document, String tagName, Map<String, Map<String, String>> serviceMap)
	{
		if (document == null)
		{
			return;
		}
		Node servicesNode = document.getElementsByTagName(tagName).item(0);
		if (servicesNode == null)
		{
			return;
		}
		for (Node service = servicesNode.getFirstChild(); service != null; service = service.getNextSibling())
		{
			if (service.getNodeType() != Node.ELEMENT_NODE)
			{
				continue;
			}
			// A fresh map for each service replaces the old one whole, so end points dropped from
			// the file disappear for that service.
			Map<String, String> values = new ConcurrentHashMap<String, String>();
			for (Node value = service.getFirstChild(); value != null; value = value.getNextSibling())
			{
				if (value.getNodeType() == Node.ELEMENT_NODE)
				{
					values.put(value.getNodeName(), value.getTextContent().trim());
				}
			}
			// When a service element appears twice, the later one wins.
			serviceMap.put(service.getNodeName(), values);
		}
	}

	/**
	 * Home folder of the BI module; null until the settings are read.
	 */
	public static String getBIHOME()
	{
		return BIHOME;
	}

	/**
	 * Keeps the real path of the web application (with a trailing separator added when missing)
	 * and loads the exception codes from its setting folder. A null path is ignored.
	 */
	public static void setAPPLICATION_CONTEXT(String applicationContext)
	{
		// The previous context and exception codes stay in force.
		if (applicationContext == null)
		{
			BaseLogger.log("0", null, null, "CommonConstants.setAPPLICATION_CONTEXT : null path ignored");
			return;
		}
		// Needed because the setting path below is appended without a separator, e.g. /app becomes
		// /app/ and then /app/setting/ExceptionClassCodes.properties.
		if (!applicationContext.endsWith(File.separator))
		{
			applicationContext = applicationContext + File.separator;
		}
		APPLICATION_CONTEXT = applicationContext;
		BaseLogger.log("3", null, null, "APPLICATION_CONTEXT=" + APPLICATION_CONTEXT);

		File codesFile = new File(APPLICATION_CONTEXT + "setting" + File.separator + "ExceptionClassCodes.properties");
		if (codesFile.exists())
		{
			InputStream in = null;
			try
			{
				in = new FileInputStream(codesFile);
				Properties codes = new Properties();
				codes.load(in);
				// Replaced only after a full load, so a missing file or a failed load keeps the
				// previous codes.
				EXCEPTION_CLASS_CODES = codes;
				BaseLogger.log("3", null, null, "CommonConstants : exception class codes loaded [" + codes.size() + "]");
			}
			catch (Exception e)
			{
				BaseLogger.log("0", null, null, "Exception in CommonConstants.setAPPLICATION_CONTEXT :[" + e.getMessage() + "]");
			}
			finally
			{
				try
				{
					if (in != null)
					{
						in.close();
					}
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Sets BI_RESOURCE_PATH from the BI_RESOURCE_PATH element of ibase.xml. When the element is
	 * missing the path stays blank and callers use JBOSSHOME/resource.
	 */
	public static void setBIHOME()
	{
		try
		{
			File ibaseFile = new File(IBASEHOME_FILE);
			if (ibaseFile.exists())
			{
				Document document = parseSettingFile(ibaseFile);
				// Only this one setting is read. A missing or unreadable file leaves it unchanged.
				BI_RESOURCE_PATH = getValue(document, "BI_RESOURCE_PATH", BI_RESOURCE_PATH);
			}
		}
		catch (Throwable t)
		{
			System.out.println("Exception in CommonConstants.setBIHOME :[" + t + "]");
		}
	}

	/**
	 * Writes a default ibase.xml into the given file, with JBOSSHOME set to the folder that holds
	 * the file and DB_NAME mysql (the database is MariaDB). An existing file is left as it is.
	 */
	public static void createDefIBASEHOME(File fileObj)
	{
		// An existing file is never overwritten.
		if (fileObj == null || fileObj.exists())
		{
			return;
		}
		Writer writer = null;
		try
		{
			// Absolute, so a bare file name still has a parent; /IBASEHOME/ibase.xml gives
			// JBOSSHOME /IBASEHOME.
			File homeDir = fileObj.getAbsoluteFile().getParentFile();
			if (!homeDir.exists())
			{
				homeDir.mkdirs();
			}
			StringBuffer xml = new StringBuffer();
			xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			xml.append("<IBASE>\n");
			xml.append("\t<JBOSSHOME>").append(homeDir.getPath()).append("</JBOSSHOME>\n");
			xml.append("\t<DB_NAME>mysql</DB_NAME>\n");
			xml.append("</IBASE>\n");
			// Written as UTF-8 to match the declaration at the top of the file.
			writer = new OutputStreamWriter(new FileOutputStream(fileObj), "UTF-8");
			writer.write(xml.toString());
			writer.flush();
			System.out.println("CommonConstants.createDefIBASEHOME : default written to [" + fileObj + "]");
		}
		catch (Exception e)
		{
			System.out.println("Exception in CommonConstants.createDefIBASEHOME :[" + e + "]");
		}
		finally
		{
			try
			{
				if (writer != null)
				{
					writer.close();
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	private static Document parseSettingFile(File file) throws Exception
	{
		// The JDK's own parser, not whichever one a library on the class path registers: the
		// Oracle XML parser that comes with the Oracle jars refuses the features set below.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
		// Do not resolve external entities while reading the settings file
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder().parse(file);
	}

	/**
	 * A setting that no field holds: the system property of this name, else the element of this
	 * name in /IBASEHOME/ibase.xml, else "".
	 */
	public static String getSetting(String name)
	{
		// A system property, e.g. -Dname=value, wins over the file; a blank property counts as
		// unset. The file is read again on every call.
		String value = System.getProperty(name, "").trim();
		File ibaseFile = new File(IBASEHOME_FILE);
		if (value.length() == 0 && ibaseFile.exists())
		{
			try
			{
				value = getValue(parseSettingFile(ibaseFile), name, "");
			}
			catch (Exception e)
			{
				System.out.println("CommonConstants.getSetting cannot read " + IBASEHOME_FILE + " :" + e.getMessage());
			}
		}
		return value;
	}

	/**
	 * Trimmed text of the first element with this name, or defValue when there is no such element
	 * or it is empty.
	 */
	private static String getValue(Document document, String tagName, String defValue)
	{
		if (document == null)
		{
			return defValue;
		}
		// The first element of this name in document order, at any depth, so a same-named element
		// inside a service map can be picked up when no earlier one exists.
		Node node = document.getElementsByTagName(tagName).item(0);
		if (node == null)
		{
			return defValue;
		}
		String value = node.getTextContent();
		// A blank element counts as missing, so the file cannot set a setting to "".
		if (value == null || value.trim().length() == 0)
		{
			return defValue;
		}
		return value.trim();
	}

	private static int getIntValue(Document document, String tagName, int defValue)
	{
		// This cannot fail: the value is either a checked number or the string form of an int
		// default.
		return Integer.parseInt(getNumberValue(document, tagName, String.valueOf(defValue)));
	}

	/**
	 * Like getValue, but a value that is not a whole number also gives defValue.
	 */
	private static String getNumberValue(Document document, String tagName, String defValue)
	{
		// The default itself is not checked here.
		String value = getValue(document, tagName, defValue);
		try
		{
			// Must fit an int: "12a" and "10000000000" both fall back to defValue.
			Integer.parseInt(value);
			return value;
		}
		catch (NumberFormatException e)
		{
			System.out.println("CommonConstants : " + tagName + " [" + value + "] is not a number, using [" + defValue + "]");
			return defValue;
		}
	}
}
