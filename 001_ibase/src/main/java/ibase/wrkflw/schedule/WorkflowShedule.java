/*
 * Sweeps the workflow status table and hands each pending activity to the workflow engine. The
 * public entry points first claim a JVM-wide run flag through tryStartRun, then open a connection.
 * They run one escalation pass over rows with status 1, then repeat a pass over status-0 rows
 * until a pass finds none. processRecords sends each row by PROCESS_STATUS to the engine, stamps
 * its start and end dates, and commits or rolls back that row alone. A failure in one row is
 * written to a file for that instance in the log folder, and the sweep goes on to the next row.
 */
package ibase.wrkflw.schedule;

import ibase.scheduler.utility.interfaces.Schedule;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;
import ibase.wrkflw.WorkflowEngineEJB;
import ibase.wrkflw.utility.WorkflowLogger;
import ibase.wrkflw.utility.WorkflowProcessIdGenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Properties;

import javax.ejb.Stateless;
import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class WorkflowShedule implements Schedule, WorkflowSheduleLocal, WorkflowSheduleRemote
{

	/**
	 * Shared by every bean instance in this JVM and set only by the run owner; volatile so a new
	 * call sees a finished run at once. Instances in other JVMs or cluster nodes do not see it.
	 */
	static volatile boolean IS_SCHEDLUER_ON = false;
	/**
	 * Run number shown in the log lines. It goes up once per run that claims the flag, so the
	 * lines of one sweep can be grouped together.
	 */
	public static int SCHEDULER_INVOCATION_CTR = 0;

	/**
	 * The check and the set happen under one class-level lock, so when two calls race, only one
	 * gets true. A caller that gets true owns the run and must clear the flag when it is done.
	 */
	private static synchronized boolean tryStartRun()
	{
		if( IS_SCHEDLUER_ON )
		{
			return false;
		}
		IS_SCHEDLUER_ON = true;
		return true;
	}

	/**
	 * <p>Title: schedulePriority</p>
	 * <p>Description: runs the pending workflow activities of the given priority.</p>
	 * @param <b>String</b> wrkflwPriority : it contains the priority to be scheduled.
	 */
	@Override
	public String  schedulePriority( String wrkflwPriority ) throws Exception
	{
		Connection conn = null;
		boolean isRecordsAvailable = false;
		boolean isRunOwner = false;
		// The priority is matched against WRKFLW_PRIORITY. Rows with a null priority count as '9',
		// so calling with "9" also picks them up.
		WorkflowLogger.info("schedulePriority: wrkflwPriority ["+wrkflwPriority+"]" );

		// quotes doubled so the priority stays a literal inside the query
		String safePriority = wrkflwPriority == null ? null : wrkflwPriority.replace("'", "''");

		try
		{
			WorkflowLogger.info("Invoked Scheduler curr status IS_SCHEDLUER_ON :["+ SCHEDULER_INVOCATION_CTR +"] :[" + IS_SCHEDLUER_ON + "]");
			WorkflowLogger.info("IS_SCHEDLUER_ON ["+ SCHEDULER_INVOCATION_CTR +"] :[" + IS_SCHEDLUER_ON + "]");

			// isRunOwner is recorded so the finally block clears the flag only for the call that
			// set it. A call that was turned away must not end another caller's run.
			if( isRunOwner = tryStartRun() )
			{
				// The flag is claimed under a class-level lock, so a second call that
				// arrives while a run is active returns at once and does nothing; the flag is only
				// a guard within one JVM.
				SCHEDULER_INVOCATION_CTR++;
				IS_SCHEDLUER_ON = true;

				WorkflowLogger.info("Successful Invocation curr status IS_SCHEDLUER_ON :["+ SCHEDULER_INVOCATION_CTR +"] :[" + IS_SCHEDLUER_ON + "]");

				// Uses the fixed workflow database here, unlike schedule(String), which takes its
				// database from the schedule parameters.
				ConnDriver connDriver = new ConnDriver();
				conn = connDriver.getConnectDB(CommonConstants.WRKFLW_DB);
				// Escalation pass, run once. A row is kept only when TRANSETUP has a window named
				// 'W_' plus its OBJ_NAME, compared ignoring case and outer spaces: OBJ_NAME
				// "order" matches TRAN_WINDOW " w_order ". The result of this pass is ignored.
				String sql = "SELECT PROCESS_ID, INSTANCE_ID, ACTIVITY_ID, PROCESS_STATUS, SEQ_ID FROM WF_PRC_STATUS,  TRANSETUP "+
				             "WHERE PROCESS_STATUS=1 AND CASE WHEN WRKFLW_PRIORITY IS NULL THEN '9' ELSE WRKFLW_PRIORITY END = '" + safePriority + "'"+
							 " AND UPPER( TRIM( TRANSETUP.TRAN_WINDOW ) ) = UPPER( TRIM( 'W_' || WF_PRC_STATUS.OBJ_NAME ) ) "+
							 "ORDER BY STATUS_DATE ";

							WorkflowLogger.info("sql ["+sql+"] ");

				WorkflowLogger.info("Checking for activity status=1 for Escalation :["+ SCHEDULER_INVOCATION_CTR +"]");
				processRecords(conn, sql) ;

				WorkflowLogger.info("Completed processing for Escalation :["+ SCHEDULER_INVOCATION_CTR +"]");

				// Repeats while the last pass read at least one row, so activities created while
				// processing are picked up in the same run. The loop ends only when the query
				// returns no rows.
				do
				{
					// A null ERR_STATUS counts as '0', so only rows marked '1' are left out. The
					// priority match and the window join are the same as in the escalation query.
					sql = "SELECT PROCESS_ID, INSTANCE_ID, ACTIVITY_ID, PROCESS_STATUS, SEQ_ID "+
					      "FROM WF_PRC_STATUS, "+
						  " TRANSETUP "+
					      "WHERE PROCESS_STATUS=0 "+
						  " AND CASE "+
						  "WHEN ERR_STATUS IS NULL "+
						  "THEN '0' "+
						  "ELSE ERR_STATUS "+
						  "END "+
						  "!= '1' "+
						  "AND CASE "+
						  "WHEN WRKFLW_PRIORITY IS NULL "+
						  "THEN '9' "+
						  "ELSE WRKFLW_PRIORITY "+
						  "END "+
						  "=  '" + safePriority + "' "+
						  " AND UPPER( TRIM( TRANSETUP.TRAN_WINDOW ) ) = UPPER( TRIM( 'W_' || WF_PRC_STATUS.OBJ_NAME ) ) "+
					      "ORDER BY STATUS_DATE ";


					WorkflowLogger.info("Checking for activity status=0 for starting workflow :["+ SCHEDULER_INVOCATION_CTR +"]");
					WorkflowLogger.info("sql ["+sql+"] ");
					isRecordsAvailable = processRecords(conn, sql);
					WorkflowLogger.info("Completed processing of starting activities :["+ SCHEDULER_INVOCATION_CTR +"]");
					WorkflowLogger.info("Current iteration isRecordsAvailable status ["+ SCHEDULER_INVOCATION_CTR +"] :["+isRecordsAvailable+"]");

				} while (isRecordsAvailable);

				WorkflowLogger.info("--------------Exiting current schedule as no more activities to be processed ["+ SCHEDULER_INVOCATION_CTR +"]------------------------");
				IS_SCHEDLUER_ON = false;

			}
			else
			{
				WorkflowLogger.info("Unable to Invoke scheduler curr status IS_SCHEDLUER_ON :["+ SCHEDULER_INVOCATION_CTR +"] :[" + IS_SCHEDLUER_ON + "]");
			}
		}
		catch(Exception e)
		{
			// Any failure stops the whole sweep. Rows already committed by processRecords stay
			// committed, and the caller still gets the empty string.
			if( conn != null )
			{
				conn.rollback();
			}
			WorkflowLogger.info("Exception :WorkflowShedule :schedule :<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
			e.printStackTrace();
			WorkflowLogger.info("Exception :WorkflowShedule :schedule :>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		}
		finally
		{
			try
			{
				if( isRunOwner )
				{
					IS_SCHEDLUER_ON = false;
				}

				if( conn != null )
				{
					conn.close();
					conn = null;
				}
			}
			catch(Exception e)
			{
				WorkflowLogger.info("Exception :WorkflowShedule :schedule from finally :<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				e.printStackTrace();
				WorkflowLogger.info("Exception :WorkflowShedule :schedule from finally :>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			}
		}

		return "";
	}


	/**
	 * windowName is really the schedule's XML. Its ACTUALPARAMETER elements give the parameter
	 * map, and its UserInfo element, if present, is passed on to new activities.
	 */
	@Override
	public String  schedule( String windowName )throws Exception
	{
		E12GenericUtility genericUtility = new E12GenericUtility();
		BaseLogger.log("2", null,null,"schedule name::"+windowName);
		// Parsing happens before the run flag is claimed, so a parse failure inside
		// getScheduleParamlMap escapes to the caller without touching the flag.
		HashMap<String,String> getParamMap =getScheduleParamlMap(windowName); // schedule parameters
		String transDb=	E12GenericUtility.checkNull(getParamMap.get("TRANS_DB"));	
		BaseLogger.log("2", null,null,"transDb :::::"+transDb);
		String userInfoXML = "";
		try
		{
			// The UserInfo element is serialized back to text and given only to performActivity,
			// not to escalation or completion. If parsing fails it is logged, and userInfoXML
			// stays "".
			org.w3c.dom.Document document= genericUtility.parseString(windowName);
			org.w3c.dom.Node userInfoNode=document.getElementsByTagName("UserInfo").item(0);
			if(userInfoNode != null)
			{
				userInfoXML=genericUtility.serializeDom(userInfoNode);
				userInfoXML= E12GenericUtility.checkNull(userInfoXML);
			}
		}
		catch(Exception ex)
		{
			BaseLogger.log("0", null,null, "Exception in WorkflowShedule :: schedule()"+" : " + ex);
		}
		System.out.printf("WorkflowShedule :: schedule() : userInfoXML [%s]\n", userInfoXML);
		
		
		Connection conn = null;
		boolean isRecordsAvailable = false;
		boolean isRunOwner = false;

		try
		{
			WorkflowLogger.info("Invoked Scheduler curr status IS_SCHEDLUER_ON :["+ SCHEDULER_INVOCATION_CTR +"] :[" + IS_SCHEDLUER_ON + "]");
			WorkflowLogger.info("IS_SCHEDLUER_ON ["+ SCHEDULER_INVOCATION_CTR +"] :[" + IS_SCHEDLUER_ON + "]");

			if( isRunOwner = tryStartRun() )
			{
				SCHEDULER_INVOCATION_CTR++;
				IS_SCHEDLUER_ON = true;

				WorkflowLogger.info("Successful Invocation curr status IS_SCHEDLUER_ON :["+ SCHEDULER_INVOCATION_CTR +"] :[" + IS_SCHEDLUER_ON + "]");

				// the connection is opened on the transaction db given in the schedule parameters
				if(transDb.length() == 0 || transDb.equalsIgnoreCase("0" ))
				{
					BaseLogger.log("3", null,null,"trans db is blank :::::");
					throw new ITMException(new Exception("TransDB is NULL "));
				}
				else
				{
					BaseLogger.log("3", null,null,"trans db is NOT  blank :::::");
					ConnDriver connDriver = new ConnDriver();
					conn = connDriver.getConnectDB(transDb);
				}
				// Unlike schedulePriority, these queries have no priority filter and no TRANSETUP
				// join. They also skip rows whose WF_ABORT is set and rows with ERR_STATUS '1'.
				String sql = "SELECT PROCESS_ID, INSTANCE_ID, ACTIVITY_ID, PROCESS_STATUS, SEQ_ID FROM WF_PRC_STATUS "+
				             "WHERE PROCESS_STATUS=1 AND (CASE WHEN ERR_STATUS IS NULL THEN '0' ELSE ERR_STATUS END) != '1' AND WF_ABORT IS NULL ORDER BY STATUS_DATE ";
				
				WorkflowLogger.info("Checking for activity status=1 for Escalation :["+ SCHEDULER_INVOCATION_CTR +"]");
				processRecords(conn, sql,userInfoXML) ;
				WorkflowLogger.info("Completed processing for Escalation :["+ SCHEDULER_INVOCATION_CTR +"]");

				do
				{
					sql = "SELECT PROCESS_ID, INSTANCE_ID, ACTIVITY_ID, PROCESS_STATUS, SEQ_ID "+
					      "FROM WF_PRC_STATUS "+
					      "WHERE PROCESS_STATUS=0  AND (CASE WHEN ERR_STATUS IS NULL THEN '0' ELSE ERR_STATUS END) != '1' "+
							"AND WF_ABORT IS NULL "+
							"ORDER BY STATUS_DATE ";

					WorkflowLogger.info("Checking for activity status=0 for starting workflow :["+ SCHEDULER_INVOCATION_CTR +"]");
					isRecordsAvailable = processRecords(conn, sql,userInfoXML);
					WorkflowLogger.info("Completed processing of starting activities :["+ SCHEDULER_INVOCATION_CTR +"]");
					WorkflowLogger.info("Current iteration isRecordsAvailable status ["+ SCHEDULER_INVOCATION_CTR +"] :["+isRecordsAvailable+"]");

				} while (isRecordsAvailable);

				WorkflowLogger.info("--------------Exiting current schedule as no more activities to be processed ["+ SCHEDULER_INVOCATION_CTR +"]------------------------");
				IS_SCHEDLUER_ON = false;

			}
			else
			{
				WorkflowLogger.info("Unable to Invoke scheduler curr status IS_SCHEDLUER_ON :["+ SCHEDULER_INVOCATION_CTR +"] :[" + IS_SCHEDLUER_ON + "]");
			}
		}
		catch(Exception e)
		{
			if( conn != null )
			{
				conn.rollback();
			}
			WorkflowLogger.info("Exception :WorkflowShedule :schedule :<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
			e.printStackTrace();
			WorkflowLogger.info("Exception :WorkflowShedule :schedule :>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		}
		finally
		{
			try
			{
				if( isRunOwner )
				{
					IS_SCHEDLUER_ON = false;
				}

				if( conn != null )
				{
					conn.close();
					conn = null;
				}
			}
			catch(Exception e)
			{
				WorkflowLogger.info("Exception :WorkflowShedule :schedule from finally :<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				e.printStackTrace();
				WorkflowLogger.info("Exception :WorkflowShedule :schedule from finally :>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			}
		}

		return "";
	}

	/**
	 * Takes the XML from the PROCESS_NAME entry and runs the normal schedule with it.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public String schedule( HashMap hashMap ) throws Exception
	{
		String windowName = "";
		windowName = (String) hashMap.get("PROCESS_NAME");

		return schedule( windowName );
	}

	/**
	 * Used by schedulePriority, which has no user info, so new activities get "" as their user
	 * info.
	 */
	private boolean processRecords( Connection conn, String sql )  throws BaseException
	{
		return processRecords(conn, sql, "");
	}
	
	/**
	 * Returns true when the query gave at least one row, whether or not those rows succeeded. The
	 * caller uses this to decide whether to run another pass. Errors in a row are caught per row;
	 * only a failing query, statement or result set gets out as BaseException.
	 */
	private boolean processRecords( Connection conn, String sql,String userInfoXML )  throws BaseException
	{
		WorkflowLogger.info("Querying db for processing any schedulable activities [" + SCHEDULER_INVOCATION_CTR + "]");

		ResultSet rs = null;
		Statement stmt = null;

		boolean isRecordsAvailable = false;
		boolean isException = false;

		try
		{
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			// The engine is created once per pass and reused for every row.
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			new InitialContext(p);
			WorkflowEngineEJB workflowEngine = new WorkflowEngineEJB();
			String processInstanceId = "";
			int procStatus = 0;
			while( rs.next() )
			{ 

				BaseLogger.log("3",null,null,"@@@@ Row :["+rs.getRow( ) +"]");
				WorkflowLogger.info("Found records in WF_PRC_STATUS :["+ SCHEDULER_INVOCATION_CTR +"]");

				isRecordsAvailable = true;

				isException = false;

				// Combines the four key columns into one id. The engine calls and the date updates
				// take that id, and updateWFActivityStartEndDate splits it back into its parts.
				processInstanceId = WorkflowProcessIdGenerator.getInstance().createProcessInstanceId( rs.getString("PROCESS_ID") , rs.getString("INSTANCE_ID"), rs.getString("ACTIVITY_ID") , rs.getString("SEQ_ID") );

				// update start date of the activity
				try
				{
					// The start-date update commits on its own, so it stays even if the activity
					// later rolls back. Its failure is only printed, and the row is still
					// processed.
					updateWFActivityStartEndDate(processInstanceId,"ACT_START_DATE",conn);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				//get the prcStatus = 0/1/2
				procStatus = rs.getInt("PROCESS_STATUS");

				// The three status branches work the same way: call the engine, log any failure to
				// the instance's file, then roll back on failure or commit on success. Each row is
				// its own transaction. A status other than 0, 1 or 2 gets only the date stamps.
				if( procStatus == 0 )	//0- new activity
				{
					WorkflowLogger.info("Performing new activity with status=0 processInstanceId ["+ SCHEDULER_INVOCATION_CTR +"] :["+processInstanceId+"]");

					try
					{
						workflowEngine.performActivity( processInstanceId,conn,userInfoXML );

					}
					catch(BaseException be)
					{
						isException = true;
						be.printStackTrace();
						// If writing the error file itself throws, that BaseException escapes from
						// the catch block. The finally still rolls back, then the exception ends
						// the whole pass.
						writeWrkflwScheduleException("\n\n Exception occured at WorkflowSchedule : processRecords : procStatus == 0 for processInstanceId ["+processInstanceId+"] Exception [" + be.getMessage()+ "]",processInstanceId );
					}
					catch(Exception e)
					{
						isException = true;
						e.printStackTrace();
						writeWrkflwScheduleException("\n\n Exception occured at WorkflowSchedule : processRecords : procStatus == 0 for processInstanceId ["+processInstanceId+"] Exception [" + e.getMessage()+ "]",processInstanceId );
					}
					finally
					{
						if(conn != null)
						{
							if(isException)
							{
								BaseLogger.log("3", null, null, "Connection Rollback for the processInstanceId : [ "+processInstanceId+" ]");

								conn.rollback();
							}
							else
							{
								BaseLogger.log("3", null, null, "Connection Commit for the processInstanceId : [ "+processInstanceId+" ]");
								conn.commit();
							}
						}
					}
				}
				else if( procStatus == 1 )	//1- Escalation
				{
					WorkflowLogger.info("Escalation checking for activity with status=1 processInstanceId ["+ SCHEDULER_INVOCATION_CTR +"] :["+processInstanceId+"]");
					try
					{
						workflowEngine.checkForEscalation( processInstanceId, conn );
					}
					catch(BaseException be)
					{
						isException = true;
						be.printStackTrace();
						writeWrkflwScheduleException("\n\n Exception occured at WorkflowSchedule : processRecords : procStatus == 1 for processInstanceId ["+processInstanceId+"] Exception  [" + be.getMessage()+ "]",processInstanceId );
					}
					catch(Exception e)
					{
						isException = true;
						e.printStackTrace();
						writeWrkflwScheduleException("\n\n Exception occured at WorkflowSchedule : processRecords : procStatus == 1 for processInstanceId ["+processInstanceId+"] Exception  [" + e.getMessage()+ "]",processInstanceId );
					}
					finally
					{
						if(conn != null)
						{
							if(isException)
							{
								BaseLogger.log("3", null, null, "Connection Rollback for the processInstanceId : [ "+processInstanceId+" ]");

								conn.rollback();
							}
							else
							{
								BaseLogger.log("3", null, null, "Connection Commit for the processInstanceId : [ "+processInstanceId+" ]");
								conn.commit();
							}
						}
					}
				}
				else if( procStatus == 2 )	//2- COmplete activity
				{
					WorkflowLogger.info("Calling activity to be completed if found at status '2' " );
					try
					{
						workflowEngine.completeActivity(processInstanceId,"",conn);
					}
					catch(BaseException be)
					{
						isException = true;
						be.printStackTrace();
						writeWrkflwScheduleException("\n\n Exception occured at WorkflowSchedule : processRecords : procStatus == 2 for processInstanceId ["+processInstanceId+"] Exception [" + be.getMessage()+ "]",processInstanceId );
					}
					catch(Exception e)
					{
						isException = true;
						e.printStackTrace();
						writeWrkflwScheduleException("\n\n Exception occured at WorkflowSchedule : processRecords : procStatus == 2 for processInstanceId ["+processInstanceId+"] Exception [" + e.getMessage()+ "]",processInstanceId );
					}
					finally
					{
						if(conn != null)
						{
							if(isException)
							{
								BaseLogger.log("3", null, null, "Connection Rollback for the processInstanceId : [ "+processInstanceId+" ]");

								conn.rollback();
							}
							else
							{
								BaseLogger.log("3", null, null, "Connection Commit for the processInstanceId : [ "+processInstanceId+" ]");
								conn.commit();
							}
						}
					}
				}

				// update end date of the activity
				try
				{
					// Stamped after the commit or rollback, even when the activity failed, and
					// committed separately.
					updateWFActivityStartEndDate(processInstanceId,"ACT_END_DATE",conn);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			// On success the result set and statement are closed here. The finally only closes the
			// statement, for paths where an exception skipped this block.
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
		}
		catch(BaseException be)
		{
			throw be;
		}
		catch(Exception e)
		{
			throw new BaseException(e);
		}
		finally
		{
			try
			{
				if(stmt!=null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch(Exception e)
			{
				throw new BaseException(e);
			}
		}

		WorkflowLogger.info("Finished curr session processing any schedulable activities [" + SCHEDULER_INVOCATION_CTR+"]");

		return isRecordsAvailable;
	}

	// writes the exception into a file in the log folder
		private boolean writeWrkflwScheduleException(String errorMsg,String processInstanceId) throws BaseException
		{
			BufferedWriter excpFileWriter = null;
			try
			{
				// The file name is the process instance id followed by
				// workflwScheduleException.txt, inside the log folder under
				// CommonConstants.JBOSSHOME. The folder must already exist, or createNewFile
				// throws.
				if (!(new File(CommonConstants.JBOSSHOME + File.separator + "log" + File.separator+processInstanceId+"workflwScheduleException.txt").exists()))
				{
					new File(CommonConstants.JBOSSHOME + File.separator + "log"+ File.separator+processInstanceId+"workflwScheduleException.txt").createNewFile();
				}
				String exceptionFileName = CommonConstants.JBOSSHOME + File.separator + "log"+File.separator+processInstanceId+"workflwScheduleException.txt";

				// FileWriter without the append flag truncates the file, so each call replaces the
				// last message recorded for that instance.
				excpFileWriter = new BufferedWriter(new FileWriter(exceptionFileName));
				excpFileWriter.newLine();
				excpFileWriter.append("\n" + errorMsg);
				excpFileWriter.flush();
				excpFileWriter.close();
				excpFileWriter = null;
			}
			catch(Exception e)
			{
				throw new BaseException(e);
			}
			finally
			{
				try
				{
					if(excpFileWriter!=null)
					{
						excpFileWriter.flush();
						excpFileWriter.close();
						excpFileWriter = null;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					excpFileWriter = null;
				}
			}
			return true;
		}


    /**
     * columnName is joined into the SQL text rather than bound as a parameter. Within this class
     * it is only ever ACT_START_DATE or ACT_END_DATE. The method commits on success and rolls back
     * on failure, which affects all pending work on the shared connection, not just this update.
     */
    private void updateWFActivityStartEndDate(String processInstanceId,String columnName, Connection connection) throws BaseException
	{
		WorkflowLogger.info("WorkflowSchedule.updateActivityStartDate ::::::::::::: columnName ::: [" + columnName+"]");
		PreparedStatement pstmtUpd = null;
		int updateCnt = 0;
		String updateSql = "";
		String DB_NAME = CommonConstants.DB_NAME;
		boolean isError = false;

		try
		{
			// Splits the combined id made in processRecords back into the four key columns used in
			// the WHERE clause.
			String processId = WorkflowProcessIdGenerator.getInstance().getProcessId(processInstanceId);
			String instanceId = WorkflowProcessIdGenerator.getInstance().getInstanceId(processInstanceId);
			String activityId = WorkflowProcessIdGenerator.getInstance().getActivityId(processInstanceId);
			String seqId = WorkflowProcessIdGenerator.getInstance().getSeqId(processInstanceId);

			BaseLogger.log("3", null, null, "processId :: [" + processId + "] instanceId :: [" + instanceId + "] activityId :: [" + activityId + "] seqId :: [" + seqId + "]");


			BaseLogger.log("3", null, null, " updateWFActivityStartEndDate :: DB_NAME :: [" + DB_NAME + "]");

			E12GenericUtility genericUtility = new E12GenericUtility();
			DateFormat dtFormat = new SimpleDateFormat(genericUtility.getApplDateFormat());
			// The current time is formatted in the application's date format, then converted to
			// the database format. Timestamp.valueOf needs yyyy-[m]m-[d]d hh:mm:ss[.f...], so a
			// database format in any other shape makes it throw. That error leads to the rollback
			// below.
			String currDate = dtFormat.format(Calendar.getInstance().getTime());
			currDate = genericUtility.getValidDateTimeString(currDate, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());

			BaseLogger.log("3", null, null, " updateWFActivityStartEndDate :: currDate :: [" + currDate + "]");

			updateSql = " UPDATE WF_PRC_STATUS SET " + columnName + " = ? " +
						" WHERE PROCESS_ID = ? AND INSTANCE_ID = ? AND ACTIVITY_ID = ? AND SEQ_ID = ? " ;

			pstmtUpd = connection.prepareStatement(updateSql);
			pstmtUpd.setTimestamp( 1, Timestamp.valueOf( currDate ) );
			pstmtUpd.setString(	2, processId );
			pstmtUpd.setString(	3, instanceId );
			pstmtUpd.setString(	4, activityId );
			pstmtUpd.setString(	5, seqId );

			// An update count of 0, meaning no matching row, is only logged and is not treated as
			// an error.
			updateCnt = pstmtUpd.executeUpdate();
			BaseLogger.log("3", null, null, "updateActivityStartEndDate >> WF_PRC_STATUS >> updateCnt =[" + updateCnt + "]");
		}
		catch(Exception e)
		{
			isError = true;
			try
			{
				// Rollback errors are swallowed so that the original exception is the one
				// rethrown.
				connection.rollback();
			}
			catch(Exception e1){}


			throw new BaseException(e);
		}
		finally
		{
			try
			{
				if( pstmtUpd != null )
				{
					pstmtUpd.close();
					pstmtUpd = null;
				}

				// Commits only when the update succeeded. In the error path the catch has already
				// rolled back.
				if( connection != null  && !isError)
				{
					connection.commit();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw new BaseException(e);
			}
		}

    }


	/** 
	 * @method : getScheduleParamlMap
	 * @description: this method is to get the parameters of the scheduler exe
	 * @param String
	 * @throws ITMException
	 * @return HashMap<String,String>
	 */
	private HashMap<String,String> getScheduleParamlMap(String scheduleParamXML) throws ITMException
	{
		Document dom=null; 
		NodeList nodeList=null;
		// Declared outside the loop, so an element whose serialized text does not contain "name"
		// is stored under the name found for the previous element.
		String nodeName="";
		String nodeValue= "";
		HashMap<String,String> getParamMap=new HashMap<String,String>();
		
		E12GenericUtility genericUtility = new E12GenericUtility();
		BaseLogger.log("2", null, null, "scheduleParamXML ::" + scheduleParamXML);
		
		dom= genericUtility.parseString(scheduleParamXML);
		nodeList= dom.getElementsByTagName("ACTUALPARAMETER");
		for (int i = 0; i < nodeList.getLength(); i++) 
		{
			Node childNode=nodeList.item(i);
			BaseLogger.log("3", null, null, "test123::"+genericUtility.serializeDom(childNode).contains("name"));
			if ((childNode.getNodeType()== Node.ELEMENT_NODE) && (childNode != null))
			{
				// A plain substring test on the serialized element. Text that contains "name"
				// anywhere, not only as an attribute, also leads to the attribute lookup.
				if(genericUtility.serializeDom(childNode).contains("name"))
				{
					nodeName=getAttributeVal(childNode);
				}
				BaseLogger.log("3", null, null, "nodeName"+nodeName);
				// Takes the value of the first child only. An empty element has none and is
				// skipped; for a text child this is its text.
				if(childNode.getFirstChild() != null && nodeName != null )
				{	
				nodeValue=childNode.getFirstChild().getNodeValue();
				BaseLogger.log("3", null, null, "nodeValue"+nodeValue);
				getParamMap.put(nodeName, nodeValue);
				}
			}
		}
		BaseLogger.log("2", null, null, "getParamMap ::" + getParamMap);
		return getParamMap;
	}

	/**
	 * @method : getAttributeVal
	 * @description: this method is to get the attribute of the scheduler exe
	 * @param Node
	 * @throws ITMException
	 * @return value of the name attribute
	 */
	private String  getAttributeVal(Node childNode) throws ITMException {
		String attribFound="";
		try
		{
			// A missing name attribute makes getNamedItem return null, so the chained call throws.
			// That is rethrown as ITMException and stops the whole parameter parse.
			if(childNode != null && childNode.getAttributes()!= null && childNode.getAttributes().getNamedItem("name").getNodeValue() != null)
			{
				attribFound=childNode.getAttributes().getNamedItem("name").getNodeValue();
			}
		}	
		catch(Exception e)
		{
			throw new ITMException(e);	
		}
		BaseLogger.log("2", null, null, "attribFound = ["+ attribFound +"]");
		return attribFound;
	}
}
