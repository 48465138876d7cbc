/*
 * Sets up a log4j debug logger when the class loads and offers static wrappers for writing to it.
 * The static block first reads JBOSSHOME from /IBASEHOME/ibase.xml, creating a default file if
 * none exists. It then calls initializeLogger, which builds the properties and log file paths from
 * JBOSSHOME, so the XML step must run first. log() filters each call against
 * CommonConstants.DEBUG_LEVEL and prefixes the user, component, caller file and caller method,
 * joined by logSeparator, before passing the text to debug(). The other static methods forward to
 * the matching level logger.
 */
package ibase.webitm.utility;

import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.HTMLLayout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.varia.LevelRangeFilter;
import org.w3c.dom.Document;

public class InfinispanLogger
{
	/**
	 * Static loggers shared by every caller; the static block assigns debugLogger and attaches its
	 * appender.
	 */
	public static Logger debugLogger = null, warnLogger = null, infoLogger = null, fatalLogger = null;
	public static Logger errorLogger = null;
	/**
	 * The default "~" holds until initializeLogger replaces it with the logSeparator property; it
	 * joins every prefixed message field.
	 */
	public static String logSeparator = "~";
	/**
	 * Stays "" if ibase.xml cannot be read, so paths become relative to the root, e.g.
	 * "/server/default/configuration/InfinispanLogger.properties" on Unix.
	 */
	public static String JBOSSHOME="";
	
	static
	{
		System.out.println("In InfinispanLogger Static Block..................");
		try 
		{
			String filename="/IBASEHOME"+File.separator+"ibase.xml";
			File fileObj = new File (filename);
			// Parent directories are created first so createDefIBASEHOME has a directory to write
			// the default ibase.xml into.
			if(!fileObj.exists())
			{
				if(!fileObj.getParentFile().exists())
					fileObj.getParentFile().mkdirs();
		
				CommonConstants.createDefIBASEHOME(fileObj);
			}
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities and external DTD loading are turned off, so
			// parsing reads only the content of ibase.xml itself.
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(filename);

			// Takes the text of the first JBOSSHOME element; if the element is absent, item(0) is
			// null, the resulting exception is caught below and JBOSSHOME keeps "".
			JBOSSHOME = document.getElementsByTagName("JBOSSHOME").item(0).getFirstChild().getNodeValue();
			System.out.println("In InfinispanLogger Static Block JBOSSHOME : ["+JBOSSHOME+"]");
			
		}
		catch(Exception e)
		{
			System.out.println("In InfinispanLogger Static Block Exception : "+"["+E12GenericUtility.getStackTrace(e)+"]");
		}

		// A separate try lets the logger still be created and configured even when the XML step
		// failed.
		try{
			debugLogger = Logger.getLogger("InfinispanLogger");
			debugLogger.setLevel(Level.DEBUG);
			initializeLogger(debugLogger,"InfinispanLogger","InfinispanLog");
			
		}catch(Exception e)
		{
			System.out.println("Exception In InfinispanLogger Static Block : ["+E12GenericUtility.getStackTrace(e)+"]");
		}
	}
	
	/**
	 * Attaches at most one file appender to the logger, chosen by the layout and appender
	 * properties. If the properties file does not exist, nothing is attached. A missing layout or
	 * appender key makes trim() throw, which is caught and printed. A layout or appender name that
	 * matches no branch also attaches nothing.
	 */
	public static void initializeLogger(Logger logger, String loggerPropFileName,String loggerOutputFileName)
	{
		try
		{
			String propFileDir = JBOSSHOME+File.separator+"server"+File.separator+"default"+File.separator+"configuration"+File.separator+loggerPropFileName+".properties";
			System.out.println("In InfinispanLogger initializeLogger propFileDir : ["+propFileDir+"]");
			File propFile = new File(propFileDir);
			if(propFile.exists())
			{
				Properties properties = new Properties();
				properties.load(new FileInputStream(propFile));
				System.out.println("In InfinispanLogger initializeLogger "+loggerPropFileName+" properties : ["+properties.toString()+"]");

		        String layout = properties.getProperty("layout").trim();
		        String appender = properties.getProperty("appender").trim();
		        String ConversionPattern = properties.getProperty("ConversionPattern");
		        String level =  properties.getProperty("level");
		        
		        // Sets the shared separator for every later message; getProperty returns null when
		        // the key is absent.
		        logSeparator = properties.getProperty("logSeparator");
	        
			    // Min and max are the same level, so only events of exactly that level pass; with
			    // level=DEBUG, INFO events are dropped. Level.toLevel falls back to DEBUG for a
			    // null or unknown name.
			    LevelRangeFilter logFilter = new LevelRangeFilter();
				logFilter.setLevelMin(Level.toLevel(level));            
				logFilter.setLevelMax(Level.toLevel(level));
				logFilter.setAcceptOnMatch(true);
        
		        if(layout.equalsIgnoreCase("HTMLLayout"))
		        {	
		        	HTMLLayout htmlLayout = new HTMLLayout();
		        	// The log file sits beside the configuration directory, e.g.
		        	// <JBOSSHOME>/server/default/log/InfinispanLog.html.
		        	String logFilePath = JBOSSHOME+File.separator+"server"+File.separator+"default"+File.separator+"log"+File.separator+loggerOutputFileName+".html";
		        	System.out.println("In InfinispanLogger initializeLogger logFilePath : ["+logFilePath+"]");
		        	
		        	if(appender.equalsIgnoreCase("FileAppender"))
		        	{
		        		// true opens the file in append mode, so entries survive restarts.
		        		FileAppender fileApndr = new FileAppender(htmlLayout, logFilePath, true);
		        		fileApndr.addFilter(logFilter);
	        			fileApndr.getEncoding();
		        		logger.addAppender(fileApndr);
		        	}else if(appender.equalsIgnoreCase("RollingFileAppender"))
		        	{
		        		RollingFileAppender rFileApndr =  new RollingFileAppender(htmlLayout, logFilePath, true);
		        		// maxBackupIndex must be an integer string; a missing or non-numeric value
		        		// throws, the exception is caught, and no appender is added.
		        		rFileApndr.setMaxBackupIndex(Integer.parseInt(properties.getProperty("maxBackupIndex").trim()));
		        		rFileApndr.setMaxFileSize(properties.getProperty("maxFileSize").trim());
		        		rFileApndr.addFilter(logFilter);
		        		logger.addAppender(rFileApndr);
		        	}else if(appender.equalsIgnoreCase("DailyRollingFileAppender"))
		        	{
		        		// Rolls the file once a day, renaming the old file with a suffix such as
		        		// ".2024-01-31" built from the yyyy-MM-dd pattern.
		        		DailyRollingFileAppender rFileApndr =  new DailyRollingFileAppender(htmlLayout, logFilePath, "'.'yyyy-MM-dd");
		        		rFileApndr.addFilter(logFilter);
	        			rFileApndr.getEncoding();
		        		logger.addAppender(rFileApndr);
		        	}
		        	
		        }else if(layout.equalsIgnoreCase("PatternLayout"))
		        {	
		        	
		        	PatternLayout pattern = new PatternLayout(ConversionPattern);
		        	String logFilePath = JBOSSHOME+File.separator+"server"+File.separator+"default"+File.separator+"log"+File.separator+loggerOutputFileName+".log";
		        	System.out.println("In InfinispanLogger initializeLogger logFilePath : ["+logFilePath+"]");
		        	if(appender.equalsIgnoreCase("FileAppender"))
		        	{
		        		FileAppender fileApndr = new FileAppender(pattern, logFilePath, true);
		        		fileApndr.addFilter(logFilter);
	        			fileApndr.getEncoding();
		        		logger.addAppender(fileApndr);
		        	}else if(appender.equalsIgnoreCase("RollingFileAppender"))
		        	{
		        		RollingFileAppender rFileApndr =  new RollingFileAppender(pattern, logFilePath, true);
		        		rFileApndr.setMaxBackupIndex(Integer.parseInt(properties.getProperty("maxBackupIndex").trim()));
		        		rFileApndr.setMaxFileSize(properties.getProperty("maxFileSize").trim());
		        		rFileApndr.addFilter(logFilter);
		        		logger.addAppender(rFileApndr);
		        	}else if(appender.equalsIgnoreCase("DailyRollingFileAppender"))
		        	{
		        		DailyRollingFileAppender rFileApndr =  new DailyRollingFileAppender(pattern, logFilePath, "'.'yyyy-MM-dd");
		        		rFileApndr.addFilter(logFilter);
	        			rFileApndr.getEncoding();
		        		logger.addAppender(rFileApndr);
		        	}
		        	
		        }else if(layout.equalsIgnoreCase("JSONLayout"))
		        {	
		        	
		        	PatternLayout pattern = new PatternLayout(ConversionPattern);
		        	String logFilePath = JBOSSHOME+File.separator+"server"+File.separator+"default"+File.separator+"log"+File.separator+loggerOutputFileName+".json";
		        	System.out.println("In InfinispanLogger initializeLogger logFilePath : ["+logFilePath+"]");
		        	if(appender.equalsIgnoreCase("FileAppender"))
		        	{
		        		FileAppender fileApndr = new FileAppender(pattern, logFilePath, true);
		        		fileApndr.addFilter(logFilter);
	        			fileApndr.getEncoding();
		        		logger.addAppender(fileApndr);
		        	}else if(appender.equalsIgnoreCase("RollingFileAppender"))
		        	{
		        		RollingFileAppender rFileApndr =  new RollingFileAppender(pattern, logFilePath, true);
		        		rFileApndr.setMaxBackupIndex(Integer.parseInt(properties.getProperty("maxBackupIndex").trim()));
		        		rFileApndr.setMaxFileSize(properties.getProperty("maxFileSize").trim());
		        		rFileApndr.addFilter(logFilter);
		        		logger.addAppender(rFileApndr);
		        	}else if(appender.equalsIgnoreCase("DailyRollingFileAppender"))
		        	{
		        		DailyRollingFileAppender rFileApndr =  new DailyRollingFileAppender(pattern, logFilePath, "'.'yyyy-MM-dd");
		        		rFileApndr.addFilter(logFilter);
	        			rFileApndr.getEncoding();
		        		logger.addAppender(rFileApndr);
		        	}
		        	
		        }
			}			
		} catch (Exception e) {
			System.out.println("Exception In initializeLogger :["+E12GenericUtility.getStackTrace(e)+"]");
		} 	
	}
	
	/**
	 * Writes a prefixed debug line when the call's level is within the configured level. A null or
	 * empty level counts as 0. A non-numeric level, in either the argument or DEBUG_LEVEL, throws
	 * NumberFormatException to the caller.
	 */
	public static void log (String debugLevel, UserInfoBean userInfo, String componentId, Object msg)
	{
		 debugLevel =E12GenericUtility.checkNull(debugLevel);
		 debugLevel = "".equals(debugLevel) ? "0" : debugLevel;
		 int debugLev =  Integer.parseInt(debugLevel);
		 
		 String ibaseDebugLevel =E12GenericUtility.checkNull(CommonConstants.DEBUG_LEVEL);
		 ibaseDebugLevel = "".equals(ibaseDebugLevel) ? "0" : ibaseDebugLevel;
		 int ibaseDebugLev =  Integer.parseInt(ibaseDebugLevel);
		 
		 String userId = "NA";
		 if(userInfo !=null)
			 userId = userInfo.getLoginCode();
		 
		 String editorId = "NA";
		 if(!"".equals(E12GenericUtility.checkNull(componentId)))
			 editorId = componentId;
		 
		 // Example: level "3" with DEBUG_LEVEL "5" passes because 3 <= 5, while "7" is skipped;
		 // DEBUG_LEVEL "-1" passes every level.
		 if((debugLev <= ibaseDebugLev) || ibaseDebugLev == -1 )
		 {
			 String className="", methodName="";
			 // Index 0 is getStackTrace, 1 is this log method and 2 is its caller; getFileName
			 // returns the caller's source file name, such as "Foo.java", not its class name.
			 StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
			 if(stackTraceElements != null && stackTraceElements.length >=2 )
			 {
				 className = stackTraceElements[2].getFileName();
				 methodName = stackTraceElements[2].getMethodName();
			 }
			
			 // With user "admin", component "INV01", caller Foo.java, method save and the default
			 // separator, this gives "admin~INV01~Foo.java~save~msg".
			 String	msgInfo = userId + logSeparator + editorId + logSeparator +className + logSeparator + methodName + logSeparator + msg;
				 
			 // Goes through debug(), so the appender's level filter still decides whether the line
			 // reaches the file.
			 InfinispanLogger.debug(msgInfo);
			 // At DEBUG_LEVEL -1 the line is also echoed to standard output.
			 if(ibaseDebugLev == -1)		
				 System.out.println(msgInfo);
		 }
	}
	
	public static void info(Object msg)
	{
		infoLogger.info(msg);
	}
	
	/**
	 * The user id is appended after the message, e.g. "msg~user1".
	 */
	public static void info(Object msg, String userId)
	{
		String msginfo = msg + logSeparator + userId;
		infoLogger.info(msginfo);
	}
	
	public static void info(Object msg,Throwable t)
	{
		infoLogger.info(msg,t);
	}
	
	public static void debug(Object msg)
	{
		debugLogger.debug(msg);
	}
	
	public static void debug(Object msg,Throwable t)
	{
		debugLogger.debug(msg,t);
	}

	public static void debug(Object msg, String userId)
	{
		String debug = msg+logSeparator+userId;
		debugLogger.debug(debug);
	}
	
	public static void warn(Object msg)
	{
		warnLogger.warn(msg);
	}
	
	public static void warn(Object msg,Throwable t)
	{
		warnLogger.warn(msg,t);
	}
	
	public static void warn(Object msg,String userId)
	{
		String warn = msg+logSeparator+userId;
		warnLogger.warn(warn);
	}
	
	public static void error(Object msg)
	{
		errorLogger.error(msg);
	}
	
	public static void error(Object msg,Throwable t)
	{
		errorLogger.error(msg,t);
	}
	
	public static void error(Object msg,String userId)
	{
		String error = msg+logSeparator+userId;
		errorLogger.error(error);
	}
	
	public static void fatal(Object msg)
	{
		fatalLogger.fatal(msg);
	}
	
	public static void fatal(Object msg,Throwable t)
	{
		fatalLogger.fatal(msg,t);
	}
	
	public static void fatal(Object msg,String userId)
	{
		String fatal = msg+logSeparator+userId;
		fatalLogger.fatal(fatal);
	}

	/**
	 * Builds a Timestamp from the current time in epoch milliseconds.
	 */
	public static Timestamp getCurrentTimeStamp()
	 {
		Timestamp currentTimeStamp = null;
		Date date = new Date();
		long time  = date.getTime();
		currentTimeStamp = new Timestamp(time);
		return currentTimeStamp;
	 }
}
