package ibase.wrkflw.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.FileAppender;
import org.apache.log4j.HTMLLayout;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

/**
 * Static holder for the "WorkflowLogger" log4j logger, which the static block configures from
 * workflowlogger.properties when the class is first loaded.
 */
public class WorkflowLogger 
{

	public static Logger logger = null;

	// Code to initialize the log4j classes 
	static
	{
		try
		{
			logger = Logger.getLogger ("WorkflowLogger");

			// Initialize the properties files for the log4j logger classes 
			// methods
			String propFileDir = CommonConstants.JBOSSHOME +  File.separator +
								 "server" + File.separator + "default" + File.separator + 
								 "configuration" + File.separator + "workflowlogger.properties";
			
			
			BaseLogger.log("3", null , null , "\n\n<<<<<<<<<<<<<< Properties File Directory : [" + propFileDir + "] >>>>>>>>>>>>>>>" );
			
			// Read the properties file from the path defined above
			File propFile = new File(propFileDir);
			
			// If the properties file is missing, no appender is added here, so output depends only
			// on whatever log4j configuration already applies to this logger.
			if (propFile.exists())
			{
				Properties properties = new Properties();

				FileInputStream fin = new FileInputStream(propFile);

				properties.load(fin);

				// getProperty returns null for a missing key, so trim() throws here; the catch
				// below logs it and the logger is left with no appender added.
				String layout = properties.getProperty("layout").trim();

				String appender = properties.getProperty("appender").trim();
				
				BaseLogger.log("3", null , null , "\n\n  PropertiesFile.layout : [" + layout + "], " +
						"PropertiesFile.appender : [" + appender + "]\n\n");

				// Check the type of layout defined for the logger from the properties file. Based on the layout type
				// defined for the logging mechanism , set the logger accordingly
				if (layout.equalsIgnoreCase("HTMLLayout"))
				{
					HTMLLayout htmlLayout = new HTMLLayout();
					
					String logFilePath = CommonConstants.JBOSSHOME +  File.separator + "server" + 
					 File.separator + "default" + File.separator + "log" + File.separator + "workflowlog.html";
					
					
					BaseLogger.log("3", null , null , "\n\n logFilePath ==> [" + logFilePath + "]");
					
					// An appender value that matches neither name adds no appender, and a layout
					// other than HTMLLayout skips this whole branch.
					if (appender.equalsIgnoreCase("FileAppender"))
					{
						FileAppender fileApndr = new FileAppender(htmlLayout, logFilePath);

						fileApndr.getEncoding();

						logger.addAppender(fileApndr);
					}
					else if (appender.equalsIgnoreCase("RollingFileAppender"))
					{
						RollingFileAppender rFileApndr = new RollingFileAppender(htmlLayout, logFilePath);

						// maxBackupIndex must be an integer string or parseInt throws and the
						// rolling appender is never added.
						rFileApndr.setMaxBackupIndex(Integer.parseInt(properties.getProperty("maxBackupIndex").trim()));

						rFileApndr.setMaxFileSize(properties.getProperty("maxFileSize").trim());

						logger.addAppender(rFileApndr);
					}

				} // end layout defined as HTML page

				// Close the file stream to the properties file
				fin.close();

			} // end properties file exists check

		} // end try
		catch(Exception e)
		{ 
			// Any failure during setup is only logged, so class loading still succeeds and logger
			// remains set from the first line of the try.
			BaseLogger.log("0", null , null , "Exception :ScheduleLogger :==>Unable to get RootLogger" + e.getMessage());
		}

	} // end static code 


	// Overloaded methods to log  messages to the logger with different levels
	public static void debug(Object msg)
	{
		// Every message is prefixed with a newline and a space, so each entry starts on its own
		// line in the output.
		logger.debug("\n " + msg);
	}


	public static void debug(Object msg,Throwable t)
	{
		logger.debug("\n " + msg,t);
	}


	public static void info(Object msg)
	{
		logger.info("\n " + msg);
	}

	public static void info(Object msg,Throwable t)
	{
		logger.info("\n " + msg, t);
	}


	public static void warn(Object msg)
	{
		logger.warn("\n " + msg);
	}

	public static void warn(Object msg,Throwable t)
	{
		logger.warn("\n " + msg,t);
	}


	public static void error(Object msg)
	{
		logger.error("\n " + msg);
	}

	public static void error(Object msg,Throwable t)
	{
		logger.error("\n " + msg,t);
	}


	public static void fatal(Object msg)
	{
		logger.fatal("\n " + msg);
	}


	public static void fatal(Object msg,Throwable t)
	{
		logger.fatal("\n " + msg,t);
	}

	// Free usable configurable variables for log4j logger
	// Variable one
	public static int EXCEPTION_HANDLE_TYPE = 0;
	// Variable two
	public static int checkFileChangeRate = 1;

	// Method to write the stack trace to a dump file
	public static void writeStackTraceToFile(Exception e, String processInstanceId) throws Exception
	{

		FileWriter fstream = null;

		BufferedWriter out = null;

		PrintWriter pWriter = null;

		Connection con = null;

		PreparedStatement stmt = null;

		try {

			// The file name is the instance id followed by Date.toString(), for example "P1" plus
			// "Mon Jan 01 10:00:00 UTC 2024", so it contains spaces and colons.
			String fileName = processInstanceId + new Date().toString();

			String filePath = CommonConstants.JBOSSHOME +  File.separator + "server" + 
			 File.separator + "default" + File.separator + "log" + File.separator + fileName;

			// Opened in append mode, so two failures with the same name in the same second go into
			// one file.
			fstream = new FileWriter(filePath,true );

			out = new BufferedWriter(fstream);

			// With autoflush on, println calls flush the buffered writer, so the trace reaches the
			// file as it is printed.
			pWriter = new PrintWriter(out, true);

			e.printStackTrace(pWriter);

			// Code to update the Error Status in WF_PRC_STATUS

			// Overall process  ID
			String processId = WorkflowProcessIdGenerator.getInstance().getProcessId(processInstanceId);

			// Instance ID 
			String instanceId = WorkflowProcessIdGenerator.getInstance().getInstanceId(processInstanceId);

			// Activity ID
			String activityId = WorkflowProcessIdGenerator.getInstance().getActivityId(processInstanceId);

			String seqId = WorkflowProcessIdGenerator.getInstance().getSeqId(processInstanceId);

			String sysdateStr = "";

			// The current-timestamp SQL expression is chosen by database type, and any name other
			// than DB2 or mssql falls back to sysdate.
			if ("DB2".equalsIgnoreCase(CommonConstants.DB_NAME))
				sysdateStr = "fn_sysdate()";
			else if("mssql".equalsIgnoreCase(CommonConstants.DB_NAME) )
				sysdateStr = " getdate() ";
			else
				sysdateStr = " sysdate ";

			StringBuffer updQueryBuff = new StringBuffer("UPDATE WF_PRC_STATUS SET STATUS_DATE =");

			updQueryBuff.append(sysdateStr);

			updQueryBuff.append(", ERR_STATUS = '1', STATUS_REMARKS=? ");

			// instanceId must be numeric; if not, parseInt throws before any database work and the
			// caller gets a RuntimeException.
			int instanceNo = Integer.parseInt(instanceId);

			updQueryBuff.append(" WHERE PROCESS_ID=? AND INSTANCE_ID=? AND " + "ACTIVITY_ID=? AND SEQ_ID=? ");

			info(updQueryBuff);

			ConnDriver connDriver = new ConnDriver();

			con = connDriver.getConnectDB(CommonConstants.WRKFLW_DB);

			// Values are bound as parameters rather than concatenated into the SQL
			stmt = con.prepareStatement(updQueryBuff.toString());

			stmt.setString(1, " Error Stack at " + fileName);

			stmt.setString(2, processId);

			stmt.setInt(3, instanceNo);

			stmt.setString(4, activityId);

			stmt.setString(5, seqId);

			stmt.executeUpdate();

			// The update is committed explicitly, so the connection is expected not to be in
			// auto-commit mode.
			con.commit();

		} // End try
		catch(Exception ie)
		{
			// Any failure, including the database update, is rethrown unchecked with the original
			// cause attached.
			throw new RuntimeException("Could not write Exception to file", ie);
		}
		finally
		{
			try
			{
				// The file writers are closed, then the statement and connection.
				if (pWriter!=null)
					pWriter.close();

				if (out!=null)
					out.close();

				if (fstream!=null)
					fstream.close();

				if (stmt!=null) {
					stmt.close();

					stmt=null;
				}

				if (con!=null) {
					con.close();

					con=null;
				}
			}
			catch (Exception finalEx)
			{
				throw finalEx;
			}
		}



	} // End Method writeStackTraceToFile --
}
