package ibase.utility;

import ibase.system.config.ConnParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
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
	/** Folder of the cached header data files; each session keeps its own session_cache/<id> below it. */
	public static String RIA_HDR_DATA_XMLFILE = "";
	/** Folder of the resource profiles (properties files); blank when there is none. */
	public static String RESOURCE_PROFILE_PATH = "";
	/** Folder of the BI resources per user; blank means JBOSSHOME/resource. Set by setBIHOME. */
	public static String BI_RESOURCE_PATH = "";

	public static String INITIAL_CONTEXT_FACTORY = "";
	public static String PROVIDER_URL = "";
	public static String URL_PKG_PREFIXES = "";
	public static String PROVIDER_URL_DMS = "";

	/** Exception class name -> exception code, from setting/ExceptionClassCodes.properties. */
	public static Properties EXCEPTION_CLASS_CODES = new Properties();

	/** Driver file name without ".xml" -> its connection settings; filled by ConnDriver. */
	public static Map<String, ConnParams> connParamsMap = new ConcurrentHashMap<String, ConnParams>();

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
				return;
			}
			Document document = parseSettingFile(ibaseFile);

			JBOSSHOME = getValue(document, "JBOSSHOME", JBOSSHOME);
			ENCODING = getValue(document, "ENCODING", ENCODING);
			JAXB_ENCODING = getValue(document, "JAXB_ENCODING", JAXB_ENCODING);
			J2EE_VERSION = getValue(document, "J2EE_VERSION", J2EE_VERSION);
			UPLOAD_LOC = getValue(document, "UPLOAD_LOC", UPLOAD_LOC.length() > 0 ? UPLOAD_LOC : JBOSSHOME);
			DEBUG_LEVEL = getNumberValue(document, "DEBUG_LEVEL", DEBUG_LEVEL);
			USER_LOG = getValue(document, "USER_LOG", USER_LOG);
			DB_NAME = getValue(document, "DB_NAME", DB_NAME);
			CACHE_OPT = getIntValue(document, "CACHE_OPT", CACHE_OPT);
			SET_QUERY_TIMEOUT = getIntValue(document, "SET_QUERY_TIMEOUT", SET_QUERY_TIMEOUT);
			SQL_QUERRY_TIMEOUT_MESSAGE = getValue(document, "SQL_QUERRY_TIMEOUT_MESSAGE", SQL_QUERRY_TIMEOUT_MESSAGE);
			WRONG_LOGIN_COUNT = getIntValue(document, "WRONG_LOGIN_COUNT", WRONG_LOGIN_COUNT);
			APPL_DATETIME_FORMAT = getValue(document, "APPL_DATETIME_FORMAT", APPL_DATETIME_FORMAT);
			RIA_HDR_DATA_XMLFILE = getValue(document, "RIA_HDR_DATA_XMLFILE", RIA_HDR_DATA_XMLFILE.length() > 0 ? RIA_HDR_DATA_XMLFILE
					: JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "HDR_DATA");
			RESOURCE_PROFILE_PATH = getValue(document, "RESOURCE_PROFILE_PATH", RESOURCE_PROFILE_PATH);
			System.out.println("CommonConstants.setIBASEHOME JBOSSHOME:[" + JBOSSHOME + "] DB_NAME:[" + DB_NAME + "] DEBUG_LEVEL:[" + DEBUG_LEVEL + "]");
		}
		catch (Throwable t)
		{
			System.out.println("Exception in CommonConstants.setIBASEHOME :[" + t + "]");
		}
	}

	/**
	 * Keeps the real path of the web application (with a trailing separator added when missing)
	 * and loads the exception codes from its setting folder. A null path is ignored.
	 */
	public static void setAPPLICATION_CONTEXT(String applicationContext)
	{
		if (applicationContext == null)
		{
			BaseLogger.log("0", null, null, "CommonConstants.setAPPLICATION_CONTEXT : null path ignored");
			return;
		}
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
	 * the file. An existing file is left as it is.
	 */
	public static void createDefIBASEHOME(File fileObj)
	{
		if (fileObj == null || fileObj.exists())
		{
			return;
		}
		Writer writer = null;
		try
		{
			File homeDir = fileObj.getAbsoluteFile().getParentFile();
			if (!homeDir.exists())
			{
				homeDir.mkdirs();
			}
			StringBuffer xml = new StringBuffer();
			xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			xml.append("<IBASE>\n");
			xml.append("\t<JBOSSHOME>").append(homeDir.getPath()).append("</JBOSSHOME>\n");
			xml.append("</IBASE>\n");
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
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(file);
	}

	/**
	 * Trimmed text of the first element with this name, or defValue when there is no such element
	 * or it is empty.
	 */
	private static String getValue(Document document, String tagName, String defValue)
	{
		Node node = document.getElementsByTagName(tagName).item(0);
		if (node == null)
		{
			return defValue;
		}
		String value = node.getTextContent();
		if (value == null || value.trim().length() == 0)
		{
			return defValue;
		}
		return value.trim();
	}

	private static int getIntValue(Document document, String tagName, int defValue)
	{
		return Integer.parseInt(getNumberValue(document, tagName, String.valueOf(defValue)));
	}

	/**
	 * Like getValue, but a value that is not a whole number also gives defValue.
	 */
	private static String getNumberValue(Document document, String tagName, String defValue)
	{
		String value = getValue(document, tagName, defValue);
		try
		{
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
