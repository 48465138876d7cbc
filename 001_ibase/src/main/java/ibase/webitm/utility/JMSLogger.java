package ibase.webitm.utility;

import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.InternalLogger;
import ibase.utility.UserInfoBean;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Log of the JMS side (JMSReceiver and the work it hands on), kept apart from the application's
 * log: the log4j logger "JMSLogger", set up like the internal system log from jmsLogger.properties
 * (file jms.*) of the server configuration folder. Levels work as in BaseLogger: a message is
 * written when its level is at or below CommonConstants.DEBUG_LEVEL, or always when that is -1
 * (then also echoed to the console). Line: userId~componentId~File.java~method~message.
 */
public class JMSLogger
{
	public static Logger jmsLogger = null;

	static
	{
		try
		{
			jmsLogger = Logger.getLogger("JMSLogger");
			// The logger passes every level, so filtering is done only by the DEBUG_LEVEL check in
			// log; every message is written at debug.
			jmsLogger.setLevel(Level.DEBUG);
			InternalLogger.initializeLogger(jmsLogger, "jmsLogger", "jms");
		}
		catch (Exception e)
		{
			// A failed set-up is only printed, so the class still loads.
			System.out.println("Exception in JMSLogger static block:[" + e.getMessage() + "]");
		}
	}

	public static void log(String debugLevel, UserInfoBean userInfo, String componentId, Object msg)
	{
		debugLevel = E12GenericUtility.checkNull(debugLevel);
		// A blank level counts as 0; a level that is not a number throws NumberFormatException.
		debugLevel = "".equals(debugLevel) ? "0" : debugLevel;
		int debugLev = Integer.parseInt(debugLevel);
		String ibaseDebugLevel = E12GenericUtility.checkNull(CommonConstants.DEBUG_LEVEL);
		ibaseDebugLevel = "".equals(ibaseDebugLevel) ? "0" : ibaseDebugLevel;
		int ibaseDebugLev = Integer.parseInt(ibaseDebugLevel);

		String userId = "NA";
		if (userInfo != null)
			userId = userInfo.getLoginCode();
		String editorId = "NA";
		if (!"".equals(E12GenericUtility.checkNull(componentId)))
			editorId = componentId;
		// With DEBUG_LEVEL 2, levels 0, 1 and 2 are written and 3 is not; -1 writes all.
		if (debugLev <= ibaseDebugLev || ibaseDebugLev == -1)
		{
			String className = "";
			String methodName = "";
			StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
			if (stackTraceElements != null && stackTraceElements.length > 2)
			{
				// Element 0 is getStackTrace and 1 is this method, so 2 is the caller; its file
				// name is logged, not its class name.
				className = stackTraceElements[2].getFileName();
				methodName = stackTraceElements[2].getMethodName();
			}
			String separator = InternalLogger.logSeparator;
			String msgInfo = userId + separator + editorId + separator + className + separator + methodName + separator + msg;
			jmsLogger.debug(msgInfo);
			if (ibaseDebugLev == -1)
			{
				System.out.println(msgInfo);
			}
		}
	}
}
