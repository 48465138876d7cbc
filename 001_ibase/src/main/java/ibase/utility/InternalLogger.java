/*
 * Sets up one shared log4j logger and writes caller-tagged debug lines through it. When the class
 * loads, its static block reads JBOSSHOME from /IBASEHOME/ibase.xml and only then calls
 * initializeLogger, because the properties and log file paths are built from that value.
 * initializeLogger reads a properties file under the server configuration folder and attaches one
 * filtered file appender to the logger. log compares a message level with
 * CommonConstants.DEBUG_LEVEL and, if it passes, writes user, component, caller file and method
 * joined by logSeparator.
 */
package ibase.utility;

import java.io.File;
import java.io.FileInputStream;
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

public class InternalLogger {
	/**
	 * Holds no logger until the static block sets it, so log relies on class loading having run
	 * that block first.
	 */
	public static Logger internalSysLogger		= null;
	/**
	 * Joins the fields of each message; initializeLogger replaces it with the logSeparator
	 * property when a properties file is found.
	 */
	public static String logSeparator			= "~";
	/**
	 * Stays empty if reading ibase.xml fails, and the paths are then built from the bare
	 * separator, such as /server/default/log/internalSys.log.
	 */
	public static String JBOSSHOME				= "";
	static {
		System.out.println("In InternalLogger Static Block..................");
		try{
			String filename = "/IBASEHOME"+File.separator+"ibase.xml";
			File fileObj = new File(filename);
			// Creates the parent folder and hands the missing file to
			// CommonConstants.createDefIBASEHOME, so the parse below can open it on a first run.
			if(!fileObj.exists()){
				if(!fileObj.getParentFile().exists())
					fileObj.getParentFile().mkdirs();
				CommonConstants.createDefIBASEHOME(fileObj);
			}
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities while reading the configuration file
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder documentBuilder =  documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(filename);
			// Takes the text of the first JBOSSHOME element; if the element is absent the
			// resulting exception is caught below and JBOSSHOME keeps its old value.
			JBOSSHOME = document.getElementsByTagName("JBOSSHOME").item(0).getFirstChild().getNodeValue(); 	
			System.out.println("In InternalLogger Static Block JBOSSHOME:["+JBOSSHOME+"]");
		}catch(Exception e){
			System.out.println("Exception:["+e+"]");
		}
		// Runs as its own try so a failed configuration read still leaves a logger in place.
		try {
			internalSysLogger = Logger.getLogger("InternalLogger");
			internalSysLogger.setLevel(Level.DEBUG);
			initializeLogger(internalSysLogger,"internalSysLogger","internalSys");
		}catch(Exception e){
			System.out.println("Exception in InternalLogger static block:["+e.getMessage()+"]");
		}
	}

	public static void initializeLogger(Logger logger,String loggerPropFileName,String loggerOutputFileName){
		
		try {
			// Builds JBOSSHOME/server/default/configuration/<name>.properties; if no such file
			// exists the method returns without adding any appender.
			String propFileDir = JBOSSHOME+File.separator+"server"+File.separator+"default"+File.separator+"configuration"+File.separator+loggerPropFileName+".properties";
			System.out.println("propFileDir:["+propFileDir+"]");
			File propFile	= new File(propFileDir);
			if(propFile.exists()){
				Properties properties	= new Properties();
				properties.load(new FileInputStream(propFile));
				System.out.println(loggerPropFileName+" properties:["+properties.toString()+"]");
				// A missing layout or appender key throws on trim, which the outer catch prints,
				// so no appender is attached.
				String layout = properties.getProperty("layout").trim();
				String appender = properties.getProperty("appender").trim();
				String ConversionPattern = properties.getProperty("ConversionPattern");
				String level = properties.getProperty("level");
				logSeparator = properties.getProperty("logSeparator");
				// Min and max are the same level, so only events of exactly that level pass; for
				// level=DEBUG the debug calls made by log are written, but for level=INFO they are
				// all dropped. A null level maps to DEBUG through Level.toLevel.
				LevelRangeFilter logFilter = new LevelRangeFilter();
				logFilter.setLevelMin(Level.toLevel(level));
				logFilter.setLevelMax(Level.toLevel(level));
				logFilter.setAcceptOnMatch(true);
				
				// Each layout picks its own file extension (.html, .log or .json); an unknown
				// layout or appender name attaches nothing and raises no error.
				if(layout.equalsIgnoreCase("HTMLLayout")){
					HTMLLayout htmlLayout = new HTMLLayout();
					String logFilePath = JBOSSHOME+File.separator+"server"+File.separator+"default"+File.separator+"log"+File.separator+loggerOutputFileName+".html";
					System.out.println("logFilePath:["+logFilePath+"]");
					if(appender.equalsIgnoreCase("FileAppender")){
						FileAppender fileApndr = new FileAppender(htmlLayout,logFilePath,true);
						fileApndr.addFilter(logFilter);
						fileApndr.getEncoding();
						logger.addAppender(fileApndr);
					}else if(appender.equalsIgnoreCase("RollingFileAppender")){
						RollingFileAppender rFileApndr = new RollingFileAppender(htmlLayout,logFilePath,true);
						// maxBackupIndex must parse as an integer and maxFileSize must be present,
						// or the exception skips this appender.
						rFileApndr.setMaxBackupIndex(Integer.parseInt(properties.getProperty("maxBackupIndex").trim()));
						rFileApndr.setMaxFileSize(properties.getProperty("maxFileSize").trim());
						rFileApndr.addFilter(logFilter);
						logger.addAppender(rFileApndr);
					}else if(appender.equalsIgnoreCase("DailyRollingFileAppender")){
						// Rolls the file over once a day and names the old file by appending a dot
						// and the date.
						DailyRollingFileAppender rFileApndr = new DailyRollingFileAppender(htmlLayout,logFilePath,"'.'yyyy-MM-dd");
						rFileApndr.addFilter(logFilter);
						rFileApndr.getEncoding();
						logger.addAppender(rFileApndr);
					}
				}else if(layout.equalsIgnoreCase("PatternLayout")){
					PatternLayout pattern = new PatternLayout(ConversionPattern);
					String logFilePath = JBOSSHOME+File.separator+"server"+File.separator+"default"+File.separator+"log"+File.separator+loggerOutputFileName+".log";
					System.out.println("logFilePath:["+logFilePath+"]");
					if(appender.equalsIgnoreCase("FileAppender")){
						FileAppender fileApndr = new FileAppender(pattern,logFilePath,true);
						fileApndr.addFilter(logFilter);
						fileApndr.getEncoding();
						logger.addAppender(fileApndr);
					}else if(appender.equalsIgnoreCase("RollingFileAppender")){
						RollingFileAppender rFileApndr = new RollingFileAppender(pattern,logFilePath,true);
						rFileApndr.setMaxBackupIndex(Integer.parseInt(properties.getProperty("maxBackupIndex").trim()));
						rFileApndr.setMaxFileSize(properties.getProperty("maxFileSize").trim());
						rFileApndr.addFilter(logFilter);
						logger.addAppender(rFileApndr);
					}else if(appender.equalsIgnoreCase("DailyRollingFileAppender")){
						DailyRollingFileAppender rFileApndr = new DailyRollingFileAppender(pattern,logFilePath,"'.'yyyy-MM-dd");
						rFileApndr.addFilter(logFilter);
						rFileApndr.getEncoding();
						logger.addAppender(rFileApndr);
					}
				}else if(layout.equalsIgnoreCase("JSONLayout")){
					// Uses a PatternLayout too, so the JSON shape depends entirely on
					// ConversionPattern.
					PatternLayout pattern = new PatternLayout(ConversionPattern);
					String logFilePath = JBOSSHOME+File.separator+"server"+File.separator+"default"+File.separator+"log"+File.separator+loggerOutputFileName+".json";
					System.out.println("logFilePath:["+logFilePath+"]");
					if(appender.equalsIgnoreCase("FileAppender")){
						FileAppender fileApndr = new FileAppender(pattern,logFilePath,true);
						fileApndr.addFilter(logFilter);
						fileApndr.getEncoding();
						logger.addAppender(fileApndr);
					}else if(appender.equalsIgnoreCase("RollingFileAppender")){
						RollingFileAppender rFileApndr = new RollingFileAppender(pattern,logFilePath,true);
						rFileApndr.setMaxBackupIndex(Integer.parseInt(properties.getProperty("maxBackupIndex").trim()));
						rFileApndr.setMaxFileSize(properties.getProperty("maxFileSize").trim());
						rFileApndr.addFilter(logFilter);
						logger.addAppender(rFileApndr);
					}else if(appender.equalsIgnoreCase("DailyRollingFileAppender")){
						DailyRollingFileAppender rFileApndr = new DailyRollingFileAppender(pattern,logFilePath,"'.'yyyy-MM-dd");
						rFileApndr.addFilter(logFilter);
						rFileApndr.getEncoding();
						logger.addAppender(rFileApndr);
					}
				}
			}
		}catch(Exception e){
			System.out.println("Exception in initializeLogger :["+e.getMessage()+"]");
		}
	}
	public static void log(String debugLevel,UserInfoBean userInfo,String componentId, Object msg){
		debugLevel = E12GenericUtility.checkNull(debugLevel);
		// Treats a null or empty level as 0; a non-numeric value throws NumberFormatException to
		// the caller.
		debugLevel = "".equals(debugLevel)?"0":debugLevel;
		int debugLev = Integer.parseInt(debugLevel);
		String ibaseDebugLevel = E12GenericUtility.checkNull(CommonConstants.DEBUG_LEVEL);
		ibaseDebugLevel = "".equals(ibaseDebugLevel)?"0":ibaseDebugLevel;
		int ibaseDebugLev = Integer.parseInt(ibaseDebugLevel);

		String userId = "NA";
		if(userInfo != null)
			userId = userInfo.getLoginCode();
		String editorId = "NA";
		if(!"".equals(E12GenericUtility.checkNull(componentId)))
			editorId = componentId;
		// a level of -1 logs everything and also echoes it to the console
		if(debugLev <= ibaseDebugLev || ibaseDebugLev == -1){
			String className = "";
			String methodName = "";
			StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
			if(stackTraceElements != null && stackTraceElements.length >= 2){
				// Element 2 is taken as the frame that called log, as elements 0 and 1 are
				// getStackTrace and log itself; note that this records the file name, not the
				// class name.
				className = stackTraceElements[2].getFileName();
				methodName = stackTraceElements[2].getMethodName();
			}
			// Produces lines such as u1~ED01~Foo.java~save~text with the default separator.
			String msgInfo =  userId+logSeparator+editorId+logSeparator+className+logSeparator+methodName+logSeparator+msg;
			internalSysLogger.debug(msgInfo);
			if(ibaseDebugLev == -1){
				System.out.println(msgInfo);
			}
		}
	}
}
