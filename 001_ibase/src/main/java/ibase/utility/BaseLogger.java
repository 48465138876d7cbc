/*
 * Sets up file logging for the application. A static initializer reads JBOSSHOME from
 * /IBASEHOME/ibase.xml, then calls initializeLogger once per level to attach a log4j appender
 * described by that level's properties file under that home. The static wrappers info, debug,
 * warn, error and fatal send messages to those appenders. log builds a separator-joined line with
 * user, component, caller file and method, then passes it to debug. Class loading runs the
 * initializer, so JBOSSHOME and the appenders are set before any wrapper runs; if JBOSSHOME cannot
 * be read it stays empty and every path starts at the separator.
 */
package ibase.utility;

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

public class BaseLogger
{
  /**
   * All five logger fields end up pointing at the same log4j Logger named BaseLogger, because
   * getLogger returns one instance per name; what separates the levels is the filter on each
   * appender.
   */
  public static Logger infoLogger = null;
  
  public static Logger debugLogger = null;
  
  public static Logger warnLogger = null;
  
  public static Logger fatalLogger = null;
  
  public static Logger errorLogger = null;
  
  /**
   * Separator placed between the parts of composed messages; it is replaced by the logSeparator
   * value of each properties file loaded, so the last file read in the static loop decides it.
   */
  public static String logSeparator = "~";
  
  /**
   * Server home read from ibase.xml; it stays empty when reading fails, and every property and log
   * path is built from it.
   */
  public static String JBOSSHOME = "";
  
  static
  {
    System.out.println("In Base Logger Static Block..................");
    try
    {
      // Fixed location of the settings file; when it is missing, its directory is created first so
      // createDefIBASEHOME can write a default file there before it is parsed.
      String filename = "/IBASEHOME" + File.separator + "ibase.xml";
      
      File fileObj = new File(filename);
      if (!fileObj.exists())
      {
        if (!fileObj.getParentFile().exists()) {
          fileObj.getParentFile().mkdirs();
        }
        CommonConstants.createDefIBASEHOME(fileObj);
      }
      DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      // Turning off external general and parameter entities keeps the parser from loading outside
      // resources named in the XML.
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
      
      Document document = documentBuilder.parse(filename);
      
      // Takes the text of the first JBOSSHOME element; a missing or empty element throws, which
      // the catch reports, leaving JBOSSHOME empty.
      JBOSSHOME = document.getElementsByTagName("JBOSSHOME").item(0).getFirstChild().getNodeValue();
      System.out.println("In BaseLogger Static Block JBOSSHOME:[" + JBOSSHOME + "]");
    }
    catch (Exception e)
    {
      System.out.println("Exception:[" + e + "]");
    }
    try
    {
      // Each setLevel(DEBUG) in this block applies to the one shared logger, so every event from
      // DEBUG upward reaches its appenders.
      infoLogger = Logger.getLogger("BaseLogger");
      infoLogger.setLevel(Level.DEBUG);
      
      debugLogger = Logger.getLogger("BaseLogger");
      debugLogger.setLevel(Level.DEBUG);
      
      warnLogger = Logger.getLogger("BaseLogger");
      warnLogger.setLevel(Level.DEBUG);
      
      fatalLogger = Logger.getLogger("BaseLogger");
      fatalLogger.setLevel(Level.DEBUG);
      
      errorLogger = Logger.getLogger("BaseLogger");
      errorLogger.setLevel(Level.DEBUG);
      
      // Each code is matched once, so initializeLogger runs five times in the order info, error,
      // debug, warn, fatal; the order matters for logSeparator, which the last loaded file sets.
      String[] loggerArray = { "I", "E", "D", "W", "F" };
      for (int i = 0; i < loggerArray.length; i++) {
        if (loggerArray[i].equalsIgnoreCase("I")) {
          initializeLogger(infoLogger, "infoLogger", "info");
        } else if (loggerArray[i].equalsIgnoreCase("E")) {
          initializeLogger(errorLogger, "errorLogger", "error");
        } else if (loggerArray[i].equalsIgnoreCase("W")) {
          initializeLogger(warnLogger, "warnLogger", "warn");
        } else if (loggerArray[i].equalsIgnoreCase("F")) {
          initializeLogger(fatalLogger, "fatalLogger", "fatal");
        } else if (loggerArray[i].equalsIgnoreCase("D")) {
          initializeLogger(debugLogger, "debugLogger", "debug");
        }
      }
    }
    catch (Exception e)
    {
      System.out.println("Exception in BaseLogger static block:[" + e.getMessage() + "]");
    }
  }
  
  public static void initializeLogger(Logger logger, String loggerPropFileName, String loggerOutputFileName)
  {
    try
    {
      // Example: on a system using / with JBOSSHOME /opt/jb and loggerPropFileName infoLogger,
      // this gives /opt/jb/server/default/configuration/infoLogger.properties; when that file is
      // absent nothing is attached for this level.
      String propFileDir = BaseLogger.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "configuration" + File.separator + loggerPropFileName + ".properties";
      
      System.out.println("propFileDir:[" + propFileDir + "]");
      
      File propFile = new File(propFileDir);
      if (propFile.exists())
      {
        Properties properties = new Properties();
        properties.load(new FileInputStream(propFile));
        System.out.println(loggerPropFileName + " properties:[" + properties.toString() + "]");
        
        // A missing layout or appender key makes trim throw, which the catch reports, and no
        // appender is added from this file.
        String layout = properties.getProperty("layout").trim();
        
        String appender = properties.getProperty("appender").trim();
        
        String ConversionPattern = properties.getProperty("ConversionPattern");
        
        String level = properties.getProperty("level");
        
        logSeparator = properties.getProperty("logSeparator");
        
        // Min and max are the same level, so each appender accepts only events of exactly that
        // level and denies all others; a level name log4j does not recognize is read as DEBUG.
        LevelRangeFilter logFilter = new LevelRangeFilter();
        logFilter.setLevelMin(Level.toLevel(level));
        
        logFilter.setLevelMax(Level.toLevel(level));
        logFilter.setAcceptOnMatch(true);
        // The layout picks the formatter and file extension, the appender picks how the file
        // grows; an unmatched layout or appender name adds nothing.
        if (layout.equalsIgnoreCase("HTMLLayout"))
        {
          HTMLLayout htmlLayout = new HTMLLayout();
          String logFilePath = JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "log" + File.separator + loggerOutputFileName + ".html";
          
          System.out.println("logFilePath:[" + logFilePath + "]");
          if (appender.equalsIgnoreCase("FileAppender"))
          {
            FileAppender fileApndr = new FileAppender(htmlLayout, logFilePath, true);
            
            fileApndr.addFilter(logFilter);
            fileApndr.getEncoding();
            
            logger.addAppender(fileApndr);
          }
          else if (appender.equalsIgnoreCase("RollingFileAppender"))
          {
            RollingFileAppender rFileApndr = new RollingFileAppender(htmlLayout, logFilePath, true);
            
            // maxBackupIndex must parse as an int, for instance 3 keeps up to three backups
            // suffixed .1 to .3; maxFileSize is a size string such as 10MB read by log4j.
            rFileApndr.setMaxBackupIndex(Integer.parseInt(properties.getProperty("maxBackupIndex").trim()));
            
            rFileApndr.setMaxFileSize(properties.getProperty("maxFileSize").trim());
            
            rFileApndr.addFilter(logFilter);
            logger.addAppender(rFileApndr);
          }
          else if (appender.equalsIgnoreCase("DailyRollingFileAppender"))
          {
            // The date pattern rolls the file once a day, renaming the old one with a dot and its
            // year, month and day appended.
            DailyRollingFileAppender rFileApndr = new DailyRollingFileAppender(htmlLayout, logFilePath, "'.'yyyy-MM-dd");
            
            rFileApndr.addFilter(logFilter);
            rFileApndr.getEncoding();
            
            logger.addAppender(rFileApndr);
          }
        }
        else if (layout.equalsIgnoreCase("PatternLayout"))
        {
          PatternLayout pattern = new PatternLayout(ConversionPattern);
          String logFilePath = JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "log" + File.separator + loggerOutputFileName + ".log";
          
          System.out.println("logFilePath:[" + logFilePath + "]");
          if (appender.equalsIgnoreCase("FileAppender"))
          {
            FileAppender fileApndr = new FileAppender(pattern, logFilePath, true);
            
            fileApndr.addFilter(logFilter);
            fileApndr.getEncoding();
            
            logger.addAppender(fileApndr);
          }
          else if (appender.equalsIgnoreCase("RollingFileAppender"))
          {
            RollingFileAppender rFileApndr = new RollingFileAppender(pattern, logFilePath, true);
            
            rFileApndr.setMaxBackupIndex(Integer.parseInt(properties.getProperty("maxBackupIndex").trim()));
            
            rFileApndr.setMaxFileSize(properties.getProperty("maxFileSize").trim());
            
            rFileApndr.addFilter(logFilter);
            logger.addAppender(rFileApndr);
          }
          else if (appender.equalsIgnoreCase("DailyRollingFileAppender"))
          {
            DailyRollingFileAppender rFileApndr = new DailyRollingFileAppender(pattern, logFilePath, "'.'yyyy-MM-dd");
            
            rFileApndr.addFilter(logFilter);
            rFileApndr.getEncoding();
            
            logger.addAppender(rFileApndr);
          }
        }
        else if (layout.equalsIgnoreCase("JSONLayout"))
        {
          // Uses the same PatternLayout as the branch above with a .json file name, so the JSON
          // shape comes entirely from ConversionPattern.
          PatternLayout pattern = new PatternLayout(ConversionPattern);
          String logFilePath = JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "log" + File.separator + loggerOutputFileName + ".json";
          
          System.out.println("logFilePath:[" + logFilePath + "]");
          if (appender.equalsIgnoreCase("FileAppender"))
          {
            FileAppender fileApndr = new FileAppender(pattern, logFilePath, true);
            
            fileApndr.addFilter(logFilter);
            fileApndr.getEncoding();
            
            logger.addAppender(fileApndr);
          }
          else if (appender.equalsIgnoreCase("RollingFileAppender"))
          {
            RollingFileAppender rFileApndr = new RollingFileAppender(pattern, logFilePath, true);
            
            rFileApndr.setMaxBackupIndex(Integer.parseInt(properties.getProperty("maxBackupIndex").trim()));
            
            rFileApndr.setMaxFileSize(properties.getProperty("maxFileSize").trim());
            
            rFileApndr.addFilter(logFilter);
            logger.addAppender(rFileApndr);
          }
          else if (appender.equalsIgnoreCase("DailyRollingFileAppender"))
          {
            DailyRollingFileAppender rFileApndr = new DailyRollingFileAppender(pattern, logFilePath, "'.'yyyy-MM-dd");
            
            rFileApndr.addFilter(logFilter);
            rFileApndr.getEncoding();
            
            logger.addAppender(rFileApndr);
          }
        }
      }
    }
    catch (Exception e)
    {
      System.out.println("Exception in initializeLogger :[" + e.getMessage() + "]");
    }
  }
  
  /**
   * Writes msg at DEBUG only when its numeric level does not exceed the configured
   * CommonConstants.DEBUG_LEVEL, or always when that level is -1, which also echoes the line to
   * standard output.
   */
  public static void log(String debugLevel, UserInfoBean userInfo, String componentId, Object msg)
  {
    debugLevel = E12GenericUtility.checkNull(debugLevel);
    
    // An empty level counts as 0; a non-numeric value makes parseInt throw out of this method.
    debugLevel = "".equals(debugLevel) ? "0" : debugLevel;
    int debugLev = Integer.parseInt(debugLevel);
    
    String ibaseDebugLevel = E12GenericUtility.checkNull(CommonConstants.DEBUG_LEVEL);
    
    ibaseDebugLevel = "".equals(ibaseDebugLevel) ? "0" : ibaseDebugLevel;
    int ibaseDebugLev = Integer.parseInt(ibaseDebugLevel);
    
    String userId = "NA";
    if (userInfo != null) {
      userId = userInfo.getLoginCode();
    }
    String editorId = "NA";
    if (!"".equals(E12GenericUtility.checkNull(componentId))) {
      editorId = componentId;
    }
    // Example: with DEBUG_LEVEL 3, a message at level 2 is written and one at level 4 is dropped;
    // with -1 both are written.
    if ((debugLev <= ibaseDebugLev) || (ibaseDebugLev == -1))
    {
      String className = "";
      String methodName = "";
      
      StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
      if ((stackTraceElements != null) && (stackTraceElements.length >= 2))
      {
        // Element 0 is getStackTrace and element 1 is this method, so element 2 is the caller;
        // getFileName gives its source file name, not a class name.
        className = stackTraceElements[2].getFileName();
        methodName = stackTraceElements[2].getMethodName();
      }
      // With the default separator and no user or component this reads like
      // NA~NA~Caller.java~run~message.
      String msgInfo = userId + logSeparator + editorId + logSeparator + className + logSeparator + methodName + logSeparator + msg;
      
      // Goes through debug, so only an appender whose filter accepts DEBUG writes it.
      debug(msgInfo);
      if (ibaseDebugLev == -1) {
        System.out.println(msgInfo);
      }
    }
  }
  
  public static void info(Object msg)
  {
    infoLogger.info(msg);
  }
  
  /**
   * Appends the separator and userId after the message, giving msg~user1 with the default
   * separator.
   */
  public static void info(Object msg, String userId)
  {
    String msginfo = msg + logSeparator + userId;
    infoLogger.info(msginfo);
  }
  
  public static void info(Object msg, Throwable t)
  {
    infoLogger.info(msg, t);
  }
  
  public static void debug(Object msg)
  {
    debugLogger.debug(msg);
  }
  
  public static void debug(Object msg, Throwable t)
  {
    debugLogger.debug(msg, t);
  }
  
  public static void debug(Object msg, String userId)
  {
    String debug = msg + logSeparator + userId;
    debugLogger.debug(debug);
  }
  
  public static void warn(Object msg)
  {
    warnLogger.warn(msg);
  }
  
  public static void warn(Object msg, Throwable t)
  {
    warnLogger.warn(msg, t);
  }
  
  public static void warn(Object msg, String userId)
  {
    String warn = msg + logSeparator + userId;
    warnLogger.warn(warn);
  }
  
  public static void error(Object msg)
  {
    errorLogger.error(msg);
  }
  
  public static void error(Object msg, Throwable t)
  {
    errorLogger.error(msg, t);
  }
  
  public static void error(Object msg, String userId)
  {
    String error = msg + logSeparator + userId;
    errorLogger.error(error);
  }
  
  public static void fatal(Object msg)
  {
    fatalLogger.fatal(msg);
  }
  
  public static void fatal(Object msg, Throwable t)
  {
    fatalLogger.fatal(msg, t);
  }
  
  public static void fatal(Object msg, String userId)
  {
    String fatal = msg + logSeparator + userId;
    fatalLogger.fatal(fatal);
  }
  
  /**
   * Returns the current time as a Timestamp and prints it to standard output.
   */
  public static Timestamp getCurrentTimeStamp()
  {
    Timestamp currentTimeStamp = null;
    Date date = new Date();
    long time = date.getTime();
    
    currentTimeStamp = new Timestamp(time);
    System.out.println("Current Time Stamp:[" + currentTimeStamp + "]");
    return currentTimeStamp;
  }
}
