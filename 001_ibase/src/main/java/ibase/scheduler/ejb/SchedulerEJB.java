package ibase.scheduler.ejb;

import ibase.scheduler.bean.StarterListener;
import ibase.scheduler.utility.ScheduleModel;
import ibase.scheduler.utility.ScheduleUtility;
import ibase.scheduler.utility.interfaces.Schedule;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.ApplicationParams;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.utility.XMLUtility;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.naming.InitialContext;
import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.jboss.ejb3.annotation.TransactionTimeout;
import org.w3c.dom.Document;

/**
 * Stateless session bean implementing both scheduler views; the JBoss TransactionTimeout of 60 *
 * 60 seconds gives each container transaction up to one hour, which matters because runSchedule
 * can block while it joins activity threads. Because the container pools and reuses stateless
 * instances, the non-static fields below carry over between calls on the same instance.
 */
@Stateless
@TransactionTimeout(60 * 60)
public class SchedulerEJB implements SchedulerRemote, SchedulerLocal
{
	@Resource
	SessionContext sessionContext ;
	/**
	 * Set to true by getNextMonth when it is given day 28 or 29 of month 1, and set back to false
	 * once it sees a month after 3; getNextMonth itself does not read it.
	 */
	boolean firstTimeJan = false ;

	/**
	 * Directory JBOSSHOME/bin/schhandles; static, so every instance shares it, and both the
	 * constructor and postConstruct recompute it and create the directory when it is missing.
	 */
	private static String TIMER_HANDLE_LOC		= null ;	
	/**
	 * Static start-up flag raised whenever an instance is built; isServerStarted returns it when
	 * TIMER_VERSION starts with "2", and setServerStarted changes it for all instances at once.
	 */
	static boolean IS_SERVER_START = false ;
	/**
	 * Application id of the activity most recently queued by runSchedule; it also becomes that
	 * activity's thread name, which is how runActivity later finds the activity.
	 */
	String applnId ="";
	/**
	 * Failure flag shared by runSchedule and the activity threads it starts: a failing thread sets
	 * it, sequential mode then stops starting further threads, and while it is set runSchedule
	 * leaves end_result untouched. runSchedule resets it to false before returning when a model
	 * was found; startSchedule declares a local of the same name that hides this field.
	 */
	boolean isError = false;
	/**
	 * Database kind from CommonConstants.DB_NAME, or "oracle" when that is empty; methods compare
	 * it case-insensitively with DB2, MSSQL and mysql to choose vendor-specific SQL.
	 */
	String DB_NAME = "";
	/**
	 * Vendor expression for the current date and time, padded with spaces so it can be
	 * concatenated straight into SQL text such as "end_date = " + sysdateStr.
	 */
	String sysdateStr ="";
	PreparedStatement pstmt = null;
	/**
	 * Holds the statement that writes end_result in runSchedule so the finally block there can
	 * close it if the update throws.
	 */
	Statement stmt = null;
	String sqlqueryupdate = "";
	/**
	 * Count of activities run in the current schedule run; runSchedule zeroes it when the first
	 * activity passes the business-event test, runActivity adds one after each activity, and the
	 * new value is written to SCHEDULE_LOG.current_status.
	 */
	int actCrt = 0;

	/**
	 * Resolves the installation home when TOMCAT_HOME is blank, makes sure the schedule-handle
	 * directory exists, raises IS_SERVER_START and picks sysdateStr from DB_NAME. Any exception is
	 * printed and swallowed, so the bean is still created, and DB_NAME and sysdateStr keep their
	 * empty defaults if the failure comes before they are set.
	 */
	public SchedulerEJB()
	{
		try
		{
			if ( CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0 )
			{
				CommonConstants.setIBASEHOME();
			}
			TIMER_HANDLE_LOC	= CommonConstants.JBOSSHOME + File.separator + "bin" + File.separator + "schhandles" ;
			File schHandlesFileObj 	= new File( TIMER_HANDLE_LOC ) ;
			if(!schHandlesFileObj.exists())
			{
				// mkdir creates only the last directory level, so JBOSSHOME/bin must already
				// exist; a false result is ignored.
				schHandlesFileObj.mkdir() ;
			}
			IS_SERVER_START		= true ;
			// a database ibase.xml does not name takes the default (Oracle) branches: the connection runs in sql_mode ORACLE
			DB_NAME				= CommonConstants.DB_NAME.length() > 0 ? CommonConstants.DB_NAME : "oracle" ;
			// Current-time expression per database: DB2 gets current timestamp, MSSQL getdate(),
			// mysql sysdate(), and any other name, Oracle included, gets sysdate.
			if("DB2".equalsIgnoreCase(DB_NAME))
			{
				sysdateStr = " current timestamp ";
			}
			else if("MSSQL".equalsIgnoreCase(DB_NAME))
			{
				sysdateStr = " getdate() ";
			}
			else if("mysql".equalsIgnoreCase(DB_NAME))
			{
				sysdateStr = " sysdate() ";
			}
			else
			{
				sysdateStr = " sysdate ";
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Repeats the constructor's setup after the container has finished injecting resources; both
	 * paths produce the same values, so running both just recomputes them.
	 */
	@PostConstruct
	public void postConstruct()
	{
		try{
			if ( CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0 )
			{
				CommonConstants.setIBASEHOME();
			}
			TIMER_HANDLE_LOC	= CommonConstants.JBOSSHOME + File.separator + "bin" + File.separator + "schhandles" ;
			File schHandlesFileObj 	= new File( TIMER_HANDLE_LOC ) ;
			if(!schHandlesFileObj.exists())
			{
				schHandlesFileObj.mkdir() ;
			}
			IS_SERVER_START		= true ;
			// a database ibase.xml does not name takes the default (Oracle) branches: the connection runs in sql_mode ORACLE
			DB_NAME				= CommonConstants.DB_NAME.length() > 0 ? CommonConstants.DB_NAME : "oracle" ;
			if("DB2".equalsIgnoreCase(DB_NAME))
			{
				sysdateStr = " current timestamp ";
			}
			else if("MSSQL".equalsIgnoreCase(DB_NAME))
			{
				sysdateStr = " getdate() ";
			}
			else if("mysql".equalsIgnoreCase(DB_NAME))
			{
				sysdateStr = " sysdate() ";
			}
			else
			{
				sysdateStr = " sysdate ";
			}
		}
		catch( Exception e )
		{	
			e.printStackTrace();
		}
	}
	/**
	 * Called by the container when the client removes the bean; it only writes a log entry and
	 * releases nothing.
	 */
	@Remove
	 public void stopSession()
	 { 
	     BaseLogger.log ("2", null, null,"From stopSession method with @Remove annotation") ;
	 }
	
	/**
	 * Convenience form that passes no user information.
	 */
	public String startSchedule( String schId ) throws RemoteException, BaseException
	{
		return startSchedule( schId, null ) ;
	}

	/**
	 * Arms a schedule: copies its START_DATE into NEXT_DUE_DATE, then sets its status to "S"
	 * through ScheduleInfoEJB on the same connection, and the finally block commits or rolls back
	 * that connection after both steps. When no SCHEDULES row matches, the timestamp stays null
	 * and the update touches no rows. Returns the schedule id unchanged.
	 */
	public String startSchedule( String schId, UserInfoBean userInfo ) throws RemoteException, BaseException
	{
		BaseLogger.log ( "2", null, null, "[SchedulerEJB]Starting shedule process for schedule Id :[" + schId + "]" ) ;
		Connection con = null ;
		Statement st = null ;
		PreparedStatement pStmt = null ;
		boolean	isError			= false ;
		try
		{
			Timestamp startDateTimeStamp		= null ;
			
			ConnDriver mConnDriver = new ConnDriver();
			String transDB	= "Driver";
		    con = mConnDriver.getConnectDB(transDB);

			String sqlQuery = "SELECT LAST_FIRED_ON,REP_FREQ,START_DATE,SCHEDULE_TYPE FROM SCHEDULES WHERE SCHEDULE_ID= ? ";
			pStmt = con.prepareStatement(sqlQuery);
			pStmt.setString( 1, schId );
			ResultSet rs = pStmt.executeQuery();
			
			// Only the first returned row is read; with no row startDateTimeStamp stays null.
			if(rs.next())
			{
				startDateTimeStamp		= rs.getTimestamp("START_DATE");
			}
			if( rs != null )
			{
				rs.close();
				rs = null ;
			}
			if( st != null )
			{
				st.close();
				st = null ;
			}
			
			if( pStmt != null )
			{
				pStmt.close();
				pStmt = null ;
			}
			String sql = "UPDATE SCHEDULES SET NEXT_DUE_DATE = ? WHERE SCHEDULE_ID = ? " ;
			pStmt = con.prepareStatement(sql);
			pStmt.setTimestamp(1,startDateTimeStamp);
			pStmt.setString( 2, schId );
			// rowCnt is only logged; an update of zero rows is not treated as an error.
			int rowCnt = pStmt.executeUpdate();
			BaseLogger.log ( "3", null, null, "[SchedulerEJB]startSchedule >> rowCnt["+rowCnt+"]" ) ;
			if( pStmt != null )
			{
				pStmt.close();
				pStmt = null ;
			}
			
			// The status change runs on con, so it shares the commit or rollback done in the
			// finally block below.
			getSchInfoRemoteObj().updateScheduleStatus( schId, "S", con, userInfo ) ;
		}	
		catch( BaseException be )
		{
			isError			= true ;
			BaseLogger.log ( "0", null, null, "Exception :SchedulerEJB :startSchedule :==>\n"+be.getMessage() ) ;
			be.printStackTrace();
			throw be ;
		}
		catch( Exception e )
		{
			isError			= true ;
			BaseLogger.log ( "0", null, null, "Exception :SchedulerEJB :startSchedule :==>\n"+e.getMessage() ) ;
			e.printStackTrace();
			throw new BaseException(e) ;
		}
		finally
		{
			try
			{
				if (pStmt != null)
				{
					pStmt.close();
					pStmt = null;
				}
				if (st != null)
				{
					st.close();
					st = null;
				}
				if (con != null)
				{
					// This isError is the local declared at the top of the method and set only by
					// the two catch blocks; the shared field plays no part in choosing commit or
					// rollback.
					if(isError)
					{
						con.rollback();											
					}
					else
					{
					    con.commit();
					}
					con.close();
					con = null;
				}
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				// Because this is thrown from finally, a close, commit or rollback failure
				// replaces whatever exception the try block was already throwing.
				throw new ITMException(e);
			}
		}
		
		return schId ;	
	}
	/**
	 * Convenience form that runs the schedule without user information.
	 */
	public String runSchedule( String schId, String tranId ) throws RemoteException, BaseException
	{
		return runSchedule( schId, tranId, null ) ;
	}
	
	/**
	 * Runs every activity of a schedule for one SCHEDULE_LOG transaction. The ScheduleModel comes
	 * from ScheduleInfoEJB; each activity is first gated by the schedule's business event, then
	 * either queued as a thread that calls runActivity with the activity's id, or run inline
	 * through runActivity(schId). After waiting for the last thread it marks end_result '1' when
	 * no thread failed. Returns the schedule id, or null when no model is found.
	 */
	public String runSchedule( String schId, String tranId, UserInfoBean userInfo ) throws RemoteException, BaseException
	{
		BaseLogger.log ( "2", null, null, "[SchedulerEJB]Running shedule process for schedule Id :[" + schId + "]" ) ;
		BaseLogger.log ( "2", null, null, "[SchedulerEJB]Running shedule process for tranId :[" + tranId + "]" ) ;
		String runId = null ;
		// Threads in the order they were created; sequential mode looks up the previous activity's
		// thread at index actCtr - 1.
		ArrayList threadList = new ArrayList() ;
		// Final copies of the arguments and of sysdateStr so the anonymous thread class below can
		// read them.
		final String schledId = schId;
		final String transactionId = tranId;
		String sysDate = sysdateStr;
		  PreparedStatement preparedStatement = null;
		  ResultSet resultSet =null;
		  Connection connection =null;
		  PreparedStatement psmt =null;
		  Connection conn=null;
	        try
	        {
	            // The model is fetched afresh through ScheduleInfoEJB; when it is null everything
	            // is skipped and null is returned.
	            ScheduleModel schModel = getSchInfoRemoteObj().getScheduleModel( schId ) ;
	            BaseLogger.log ( "3", null, null, "Scheduler Ejb:-SCHEDULE MODEL:"+schModel);
	            if( schModel != null )
	            {
	                ArrayList activitiList = schModel.getActivitiesList() ;
	                BaseLogger.log ( "3", null, null, ":activitiList:::["+activitiList+"]");
	                // Run mode "S" runs activities one after another and "P" starts them all at
	                // once; with any other value the threads are created but none is started.
	                String runMode = schModel.getRunMode() ;

	                for( int actCtr = 0; actCtr < activitiList.size(); actCtr++ )
	                {
	                    BaseLogger.log ( "3", null, null, ":Inside SchedulerEJB:runSchedule for loop["+activitiList+"]");
	                    String busiEvent ="";
	                    String descr ="";
	                    String shDescr="";
	                    String detailDescr ="";
	                    String eventSQL ="";
	                    String eventPassOperator ="";
	                    String eventPassValue ="";
	                	 E12GenericUtility e12GenericUtility = new E12GenericUtility();
	                	 DBAccessEJB db = new DBAccessEJB();
	                	 // The business event is looked up by schedule id inside the activity
	                	 // loop, so all activities of a schedule share one event and it is
	                	 // re-evaluated for each. escapeQuotes doubles embedded quotes before the
	                	 // id goes inside the SQL literal.
	                	 String businessEvent = db.getDBColumnValue("SCHEDULES_INFO","BUSI_EVENT"," SCHEDULE_ID= '"+escapeQuotes(schId)+"'") ;
	                			 BaseLogger.log ( "2", null, null, "[SchedulerEJB]Running shedule process businessEvent :[" + businessEvent + "]" ) ;
	                			  String count= db.getDBColumnValue("BUSINESS_EVENTS","COUNT(*)"," BUSI_EVENT= '"+escapeQuotes(businessEvent)+"'");
	                			  // COUNT(*) comes back as text and is parsed here; a non-numeric
	                			  // value throws NumberFormatException, which the outer catch
	                			  // wraps in a BaseException.
	                			  int busiEventCount = Integer.valueOf(count); 
	                			 BaseLogger.log ( "2", null, null, "[SchedulerEJB]Running shedule process businessEvent count :[" + busiEventCount + "]" ) ;
	                			
	                			 // Starts false, so when an event is configured but its query
	                			 // returns no rows, or only columns of types not handled below,
	                			 // the activity is skipped.
	                			 boolean eventExpEvalResult =false; 
	                			 ScriptEngineManager manager = new ScriptEngineManager();
	                				// The engine is created for every activity even when no
	                				// business event is configured; it is used only when one is.
	                				ScriptEngine scriptEngine = manager.getEngineByName("js");
	                			if(busiEventCount>0){
	                			ConnDriver connDriver = new ConnDriver();				
	                            // Loads the event definition; if several rows match, the values of
	                            // the last row read are kept.
	                            String sql="SELECT BUSI_EVENT,DESCR,SHORT_DESCR,DETAIL_DESCR,EVENT_SQL,EVENT_PASS_OPERATOR,EVENT_PASS_VALUE "+
	                    		  		   "FROM BUSINESS_EVENTS WHERE BUSI_EVENT = ?";
	                            // Each query in this block takes its own connection from
	                            // ConnDriver under the name Driver.
	                            connection = connDriver.getConnectDB("Driver");
	                    		preparedStatement = connection.prepareStatement(sql);
	                    		preparedStatement.setString(1, businessEvent);
	                    		resultSet = preparedStatement.executeQuery();
	                    		while(resultSet.next()){
	                    			busiEvent = resultSet.getString("BUSI_EVENT");
	                    			descr = resultSet.getString("DESCR");
	                    			shDescr = resultSet.getString("SHORT_DESCR");
	                    			detailDescr = resultSet.getString("DETAIL_DESCR");
	                    			eventSQL = resultSet.getString("EVENT_SQL");
	                    			eventPassOperator = resultSet.getString("EVENT_PASS_OPERATOR");
	                    			eventPassValue = resultSet.getString("EVENT_PASS_VALUE");
	                    			
	                    			BaseLogger.log ( "2", null, null, "[SchedulerEJB]Running shedule process businessEvent busiEvent :[" + busiEvent + "]" ) ;
	                    			BaseLogger.log ( "2", null, null, "[SchedulerEJB]Running shedule process businessEvent descr :[" + descr + "]" ) ;
	                    			BaseLogger.log ( "2", null, null, "[SchedulerEJB]Running shedule process businessEvent shDescr :[" + shDescr + "]" ) ;
	                    			BaseLogger.log ( "2", null, null, "[SchedulerEJB]Running shedule process businessEvent detailDescr :[" + detailDescr + "]" ) ;
	                    			BaseLogger.log ( "2", null, null, "[SchedulerEJB]Running shedule process businessEvent eventSQL :[" + eventSQL + "]" ) ;
	                    			BaseLogger.log ( "2", null, null, "[SchedulerEJB]Running shedule process businessEvent eventPassOperator :[" + eventPassOperator + "]" ) ;
	                    			BaseLogger.log ( "2", null, null, "[SchedulerEJB]Running shedule process businessEvent eventPassValue :[" + eventPassValue + "]" ) ;
	                    			
	                    		}
	                    		// The definition connection is closed before the event query gets
	                    		// a connection of its own.
	                    		preparedStatement.close();
								preparedStatement = null ;
								connection.close();
								connection = null ;
								
								connection = connDriver.getConnectDB("Driver");
			            		// EVENT_SQL is prepared exactly as stored, with no parameters
			            		// bound, and its result is judged column by column.
			            		preparedStatement = connection.prepareStatement(eventSQL);
			                    resultSet = preparedStatement.executeQuery();
								// Column types from the result metadata decide how each value is
								// turned into script input.
								ResultSetMetaData rsmd = resultSet.getMetaData();
								int numberOfColumns = rsmd.getColumnCount();
								System.out.println("In event SQL fetch numberOfColumns:["+numberOfColumns+"]");
								StringBuffer eventExpBuff = new StringBuffer();
								// Every column of every returned row is judged in turn and each
								// judgement overwrites eventExpEvalResult, so the value left by
								// the last column of the last row decides whether the activity
								// runs. SCHEDULE_LOG is updated after every column, each time on a
								// new connection.
								while (resultSet.next()) {
									for (int ctr = 1; ctr <= numberOfColumns; ctr++) {
								    int metaType = rsmd.getColumnType(ctr);
								    // Cleared for every column so date expressions built for an
								    // earlier column do not pile up.
								    eventExpBuff.setLength(0);
								    System.out.println("In event SQL fetch column Type value:["+metaType+"]");
								    if(metaType==Types.VARCHAR)
								    {
								    	System.out.println("In event SQL fetch column Type:[VARCHAR]");
								    	String eventSQLResult = resultSet.getString(ctr);
								    	 System.out.println("In event SQL fetch column Value IN VARCHAR:["+eventExpEvalResult+"]");
								    	 // For VARCHAR the value is bound as the script variable
								    	 // eventSQLResult and the script text is that name, the
								    	 // operator and the pass value joined together; with
								    	 // operator "==" and pass value "'Y'" the script is
								    	 // eventSQLResult=='Y', so a text pass value must carry
								    	 // its own script quotes.
								    	 Bindings valueBindings = scriptEngine.createBindings();
								    	 valueBindings.put("eventSQLResult", eventSQLResult);
								    	 eventExpEvalResult = (Boolean) scriptEngine.eval("eventSQLResult"+eventPassOperator+eventPassValue, valueBindings);
								    	  
								    }else if(metaType==Types.CHAR)
								    {
								    	System.out.println("In event SQL fetch column Type:[CHAR]");
								    	String eventSQLResult = resultSet.getString(ctr);
								    	 System.out.println("In event SQL fetch column Value IN CHAR:["+eventExpEvalResult+"]");
								    	 // CHAR values take exactly the same path as VARCHAR.
								    	 Bindings valueBindings = scriptEngine.createBindings();
								    	 valueBindings.put("eventSQLResult", eventSQLResult);
								    	 eventExpEvalResult = (Boolean) scriptEngine.eval("eventSQLResult"+eventPassOperator+eventPassValue, valueBindings);
								    	
								    }
								    else if(metaType==Types.NUMERIC)
								    {
								    	System.out.println("In event SQL fetch column Type:[NUMERIC]");
								    	// For NUMERIC the value is read as an int and pasted into
								    	// the script as a literal: a value of 5 with operator ">"
								    	// and pass value "3" gives the script 5>3, which evaluates
								    	// to true.
								    	Integer eventSQLResult = resultSet.getInt(ctr);
								    	 System.out.println("In event SQL fetch column Value IN NUMERIC:["+eventExpEvalResult+"]");
								    	 eventExpEvalResult = (Boolean) scriptEngine.eval(eventSQLResult+eventPassOperator+eventPassValue);
								    	
								    }
								    else if(metaType==Types.DECIMAL)
								    {
								    	System.out.println("In event SQL fetch column Type:[DECIMAL]");
								    	// For DECIMAL the double's text form is pasted in the same
								    	// way, so 2.5 with "<=" and "3" becomes the script 2.5<=3.
								    	Double eventSQLResult = resultSet.getDouble(ctr);
								    	System.out.println("In event SQL fetch column Value IN DECIMAL:["+eventExpEvalResult+"]");
								    	 eventExpEvalResult = (Boolean) scriptEngine.eval(eventSQLResult+eventPassOperator+eventPassValue);
								    	
								    }
								    else if(metaType==Types.TIMESTAMP)
								    {
								    	System.out.println("In event SQL fetch column Type:[TIMESTAMP]");
								    	// The timestamp is formatted with the application date
								    	// format and parsed back, so the comparison uses only the
								    	// parts of the date that format keeps.
								    	java.sql.Timestamp timeStamp = resultSet.getTimestamp(ctr);
								    	Date eventSQLResult = new Date(timeStamp.getTime());
								    	System.out.println("In event SQL fetch column Value IN TIMESTAMP before:["+eventSQLResult+"]");
								    	String validDate = e12GenericUtility.getValidDateString(eventSQLResult,e12GenericUtility.getApplDateFormat());
								    	eventSQLResult = e12GenericUtility.getDateObject(validDate); 
									    System.out.println("In event SQL fetch column Value IN TIMESTAMP after:["+eventSQLResult+"]");
									     // The pass value is read with the pattern dd-MM-yy,
									     // rewritten in the application date format and then
									     // parsed into a Date.
									     String validDate1 = e12GenericUtility.getValidDateString(eventPassValue,"dd-MM-yy",e12GenericUtility.getApplDateFormat());
									    Date valDate = e12GenericUtility.getDateObject(validDate1); 
									     System.out.println("In event SQL PASS column Value IN TIMESTAMP:["+valDate+"]");
									   
									     // Both dates are bound into the script and compared with
									     // java.util.Date methods rather than script operators;
									     // ">=" for example becomes date1.after(date2) ||
									     // date1.equals(date2).
									     Bindings bindings = scriptEngine.createBindings();
									     bindings.put("date1", eventSQLResult);
									     bindings.put("date2", valDate);
									     // Both "==" and "=" map to equality, and "!=" to its
									     // negation.
									     if("==".equals(eventPassOperator) || "=".equals(eventPassOperator))
									    	 eventExpBuff.append("date1.equals(date2)"); 
									     else if(">".equals(eventPassOperator))
									    	  eventExpBuff.append("date1.after(date2)");
									     else if("<".equals(eventPassOperator))
									    	 eventExpBuff.append("date1.before(date2)");
									     else if(">=".equals(eventPassOperator))
									    	 eventExpBuff.append("date1.after(date2) || date1.equals(date2)");
									     else if("<=".equals(eventPassOperator))
									    	 eventExpBuff.append("date1.before(date2) || date1.equals(date2)");
									     else if("!=".equals(eventPassOperator))
									    	 eventExpBuff.append("!(date1.equals(date2))"); 
								    	
									     eventExpEvalResult = (Boolean) scriptEngine.eval(eventExpBuff.toString(), bindings);
								    }else if(metaType==Types.DATE)
								    {
								    	// DATE columns follow the same steps as TIMESTAMP,
								    	// starting from getDate instead of getTimestamp.
								    	System.out.println("In event SQL fetch column Type:[DATE]");
								    	Date eventSQLResult  = resultSet.getDate(ctr);
								    	System.out.println("In event SQL fetch column Value IN DATE before:["+eventSQLResult+"]");
								    	String validDate = e12GenericUtility.getValidDateString(eventSQLResult,e12GenericUtility.getApplDateFormat());
								    	eventSQLResult = e12GenericUtility.getDateObject(validDate); 
									    System.out.println("In event SQL fetch column Value IN DATE after:["+eventSQLResult+"]");
									     String validDate1 = e12GenericUtility.getValidDateString(eventPassValue,"dd-MM-yy",e12GenericUtility.getApplDateFormat());
									    Date valDate = e12GenericUtility.getDateObject(validDate1); 
									     System.out.println("In event SQL PASS column Value IN DATE:["+valDate+"]");
									   
									     Bindings bindings = scriptEngine.createBindings();
									     bindings.put("date1", eventSQLResult);
									     bindings.put("date2", valDate);
									     if("==".equals(eventPassOperator) || "=".equals(eventPassOperator))
									    	 eventExpBuff.append("date1.equals(date2)"); 
									     else if(">".equals(eventPassOperator))
									    	  eventExpBuff.append("date1.after(date2)");
									     else if("<".equals(eventPassOperator))
									    	 eventExpBuff.append("date1.before(date2)");
									     else if(">=".equals(eventPassOperator))
									    	 eventExpBuff.append("date1.after(date2) || date1.equals(date2)");
									     else if("<=".equals(eventPassOperator))
									    	 eventExpBuff.append("date1.before(date2) || date1.equals(date2)");
									     else if("!=".equals(eventPassOperator))
									    	 eventExpBuff.append("!(date1.equals(date2))"); 
								    	
									     eventExpEvalResult = (Boolean) scriptEngine.eval(eventExpBuff.toString(), bindings);
								    }
								    System.out.println("eventExpEvalResult : ["+eventExpEvalResult+"]");
								    // Stores the judgement as the text "true" or "false" in the
								    // log row for this transaction and schedule.
								    String eventResultUpdateSQL = "UPDATE SCHEDULE_LOG SET BUSI_EVENT_RESULT = ? WHERE TRAN_ID = ? AND SCH_ID = ?";
	                    			 conn = connDriver.getConnectDB("Driver");
	                    			 psmt = conn.prepareStatement(eventResultUpdateSQL);
	                    			 psmt.setString(1, String.valueOf(eventExpEvalResult));
	                    			 psmt.setString(2, tranId);
	                    			 psmt.setString(3, schId);
	                    			 int updateCopunt= psmt.executeUpdate();
									System.out.println("SchedulerEJB.runSchedule() SCHEDULE_LOG update count :["+updateCopunt+"]");
	                    			 psmt.close();
	                    			 psmt = null ;
	                    			 conn.close();
	                    			 conn = null ;
								   }
								}
									preparedStatement.close();
									preparedStatement = null ;
									connection.close();
									connection = null ;
									
									
	                    		}
	                    	
	                    	// An activity runs when no business event is configured, or when the
	                    	// event's last judgement was true; otherwise it is skipped and the
	                    	// loop moves on to the next activity.
	                    	if((busiEventCount==0)|| ((busiEventCount>0) && (eventExpEvalResult))){
	                            if( actCtr == 0 )
	                            {
	                                // Zeroing the shared counter at the first activity restarts
	                                // current_status numbering for this run.
	                                actCrt = 0 ;
	                            }
	                            
	                            // ApplicationParams activities run on a thread named after their
	                            // application id; any other activity type makes this thread run
	                            // the whole schedule at once through runActivity(schId).
	                            if( activitiList.get(actCtr) instanceof ApplicationParams )
	                            {
	                                ApplicationParams appParams = ( ApplicationParams )activitiList.get(actCtr) ;
	                                applnId = appParams.getApplnId() ;
	                                threadList.add
	                                (
	                                        new Thread(applnId)
	                                        {
		                                        @Override
		                                        public void run()
		                                        {
		                                            try
		                                            {
		                                            	BaseLogger.log ( "3", null, null, "Inside SCHEJB.5"); 
		                                        		// getName() returns the application id given to the
		                                        		// Thread constructor, and runActivity uses it to
		                                        		// pick this activity out of the model.
		                                        		runActivity( schledId, getName(), transactionId,userInfo ) ;
		                                            }
		                                            catch( Exception e )
		                                            {
		                                                BaseLogger.log ( "0", null, null, "SchedulerEJB.runSchedule(...).new Thread() {...}.run() Exception :[ " +E12GenericUtility.getStackTrace(e)+ "]" ) ;
		                                                // Setting the shared flag stops sequential mode from
		                                                // starting later activities and keeps runSchedule
		                                                // from marking end_result '1'.
		                                                isError = true;
				                            			try
														{
				                            				BaseLogger.log ( "3", null, null, "Inside SCHEJB.6"); 
															ConnDriver mConnDriver = new ConnDriver();
				 											Connection con = null;
				 											String transDB = "Driver";
				 											con = mConnDriver.getConnectDB(transDB);
				 											// error info is kept to at most 512 characters
				 											String errMsg = String.valueOf( e.getMessage() );
				 											if( errMsg.length() > 512 )
				 											{
				 												errMsg = errMsg.substring( 0, 512 );
				 											}
				 											// end_date takes the database's current time through
				 											// the sysdateStr copy captured for the thread.
				 											String sqlqueryupdate ="update schedule_log SET err_info=? , end_date = "+sysDate+" WHERE tran_id=? and sch_id=?";
															PreparedStatement errPstmt = con.prepareStatement(sqlqueryupdate);
															errPstmt.setString( 1, errMsg );
															errPstmt.setString( 2, transactionId );
															errPstmt.setString( 3, schledId );
															errPstmt.executeUpdate();
															errPstmt.close();
															errPstmt=null;
															// The error entry is committed on its own
															// connection, apart from every other update of this
															// run.
															con.commit();
															con.close();
															con=null;
				                            			}
				                            			catch(	Exception ex)
				                            			{
				                            				ex.printStackTrace();
				                            			}
		                                            }
		                                        }
	                                        }
	                                );

	                                // In mode "S", if the previous activity's thread is still
	                                // alive the loop waits for it and then starts this thread only
	                                // when no failure was recorded; if it has already ended, this
	                                // thread starts when it is the first activity or no failure
	                                // was recorded. With three activities, when the second thread
	                                // fails the third is created but never started. In mode "P"
	                                // every thread is started as soon as it is created.
	                                if( runMode.equals( "S" ) )
	                                {
	                                    if( actCtr != 0 && ( ( Thread )threadList.get( actCtr - 1 ) ).isAlive() )
	                                    {
	                                        ( ( Thread )threadList.get( actCtr - 1 ) ).join() ;
	                                        if( !isError )
	                                        {
	                                            ( ( Thread )threadList.get( actCtr ) ).start() ;
	                                        }
	                                    }
	                                    else if( actCtr == 0 || !isError )
	                                    {
	                                        ( ( Thread )threadList.get( actCtr ) ).start() ;
	                                    }
	                                }
	                                else if( runMode.equals( "P" ) )
	                                {
	                                    ( ( Thread )threadList.get( actCtr ) ).start() ;
	                                }
	                            }
	                            else
	                            {
	                                // Runs the full schedule model synchronously on the calling
	                                // thread.
	                                runActivity( schId ) ;
	                            }
	                    	}
	                    
	                }

	                // Waits only for the most recently created thread; in mode "S" every earlier
	                // thread has either ended or been joined before its successor was started.
	                if( activitiList.size() >= 1 && activitiList.get( 0 ) instanceof ApplicationParams && threadList.size() >= 1 )
	                {
	                    ( ( Thread )threadList.get( threadList.size() - 1 ) ).join() ;
	                }

	                // With no recorded failure the log row gets end_result '1' and an end time;
	                // the update is committed on a connection of its own.
	                if( !isError )
	                {
	                	
	               	    ConnDriver mConnDriver = new ConnDriver();
	   	 				Connection con = null;
	   	 				String transDB = "Driver";
	   	 				con = mConnDriver.getConnectDB(transDB);
	   	 				
	   	                String sqlquery="update schedule_log SET end_result = '1' , end_date = "+sysdateStr+" WHERE tran_id = ? and sch_id = ?";
	   	                BaseLogger.log ( "3", null, null,"sqlquery to update schedule_log["+sqlquery+"]" ) ;
	   	                PreparedStatement endPstmt = con.prepareStatement( sqlquery );
	   	                stmt = endPstmt;
	   	                endPstmt.setString( 1, transactionId );
	   	                // The log row is matched by the model's schedule id together with the
	   	                // transaction id passed in.
	   	                endPstmt.setString( 2, schModel.getScheduleId() );
	   		            endPstmt.executeUpdate() ;
	   		            	if( stmt!= null )
	   	 		            	{
	   	 		            		stmt.close();
	   	 		            		stmt = null ;
	   	 		            	}
	   		            	con.commit();
	   		            	con.close();
	   		            	con=null;
	                   }
	                // Resetting the flag keeps a failure from this run from carrying into the next
	                // call on the same pooled instance.
	                isError = false;
	                // A normal return reports the model's schedule id.
	                runId = schModel.getScheduleId() ;

	            }
	        }
	        catch( BaseException be )
	        {
	            BaseLogger.log ( "0", null, null, "BaseException :SchedulerEJB :runSchedule :==>\n"+be.getMessage() ) ;
	            be.printStackTrace();
	            throw be ;
	        }
	        catch( Exception e )
	        {
	            BaseLogger.log ( "0", null, null, "Exception :SchedulerEJB :runSchedule :==>\n"+E12GenericUtility.getStackTrace(e) ) ;
	            e.printStackTrace();
	            throw new BaseException( e ) ;
	        }
	        finally
			{
				// Closes whatever the method left open; a close failure is rethrown as
				// ITMException and replaces any exception already in flight.
				try
				{
	            	if (stmt != null)
	                	{
	                	stmt.close();
	                	stmt = null ;
	                	}
					if (preparedStatement != null)
					{
						preparedStatement.close();
						preparedStatement = null;
					}
					if (connection != null)
					{
						connection.close();
						connection = null;
					}
					 if( psmt != null )
				        {
				        	psmt.close();
				        	psmt = null ; 
				        }

				        if( conn != null )
				        {
				            conn.close();
				            conn = null ;
				        }
					
				}
				catch (SQLException e)
				{
					e.printStackTrace();
					throw new ITMException(e);
				}
			}
	        return runId;
	    }
	
	/**
	 * Convenience form used without user information.
	 */
	private String runActivity( String schId, String actId, String transactionId ) throws RemoteException, BaseException
	{
		return runActivity( schId, actId, transactionId, null ) ;
	}
	
	/**
	 * Runs one activity of a schedule, picked by comparing each activity's application id with
	 * actId without regard to case. It builds a schedule string holding only that activity,
	 * dispatches it to an EJB or a plain class by the activity's object type, stops at the first
	 * match, then adds one to actCrt and writes that count with the current time into the log row.
	 * actCrt is incremented and written even when no activity matches. Returns actId.
	 */
	private String runActivity( String schId, String actId, String transactionId, UserInfoBean userInfo ) throws RemoteException, BaseException
	{
		BaseLogger.log ( "2", null, null, "[SchedulerEJB]Running shedule process for activity Id :88888888888888888888888888[" + actId + "]" ) ;
		String runId = null ;
		Connection con = null;
		Statement stmtLocal = null;
		try
		{
	        // The model is loaded again inside each activity thread rather than shared with
	        // runSchedule.
	        ScheduleModel schModel = getSchInfoRemoteObj().getScheduleModel( schId ) ;
	        ArrayList activitiList = schModel.getActivitiesList() ;
	        for( int actCtr = 0; actCtr < activitiList.size(); actCtr++ )
	        {
	        	
	        	// Every element of the list is cast to ApplicationParams, so any other element
	        	// raises ClassCastException, which the catch below wraps in a BaseException.
	        	ApplicationParams appParams	= ( ApplicationParams )activitiList.get( actCtr ) ;
	        	Schedule schedule	= null ;
	        	String objId		= appParams.getApplnId() ;
	        	String methodName	= appParams.getMethodName() ;
	        	// The object type is looked up per activity id, so activities of one schedule may
	        	// mix EJB and plain-class targets.
	        	String objType		= schModel.getType( objId ) ;
           	    String schStr="";
           		BaseLogger.log( "3", null, null, "objId [" + objId + "] objType [" + objType + "] methodName [" + methodName + "]" ) ;
	            if( !objId.equalsIgnoreCase( actId ) )
	            {
	             continue ;
	            }
	           
	     	    // getScheduleStrFrAct removes the other activities from the model it is given,
	     	    // which is why it receives the result of copy rather than schModel itself.
	     	    schStr = getScheduleStrFrAct( (ScheduleModel)ScheduleUtility.getInstance().copy( schModel ), actId ) ; 
                BaseLogger.log ( "3", null, null, "[SchedulerEJB]Running shedule process for activity Id :88888888888888888888888888[" + appParams.getApplnName() + "]" ) ;
               
               // For type EJB the bean is found through JNDI under ibase/<lookup name>/local, for
               // example ibase/Foo/local for lookup name Foo, and its schedule(String) method is
               // called reflectively with the one-activity schedule string.
               if ( objType.equalsIgnoreCase("EJB"))
                {
            	   BaseLogger.log( "3", null, null, "Inside if condition 2:objType:" + objType) ;
	        	   Class[] paramTypeArray=new Class[1];
	        	paramTypeArray[0] =  Class.forName("java.lang.String");
	            Object[] paramValueArray=new Object[1];
	        	paramValueArray[0] = schStr;
				BaseLogger.log( "3", null, null, "scheduleModel" + schModel) ;
				String lookUpName=schModel.getLookupName(appParams.getApplnId());
				
				BaseLogger.log( "3", null, null, "appParams" + appParams.getApplnId()) ;
				
				AppConnectParm appConnect = new AppConnectParm() ;
				Properties p = appConnect.getProperty() ;
				InitialContext ctx = new InitialContext(p) ; 
				BaseLogger.log( "3", null, null, "Looking Up for ScheduleInfoEJB ......"+lookUpName ) ;
				String ejbName="ibase/"+lookUpName+"/local";
				BaseLogger.log( "3", null, null, "Looking Up for ScheduleInfoEJB ......"+ejbName ) ;
				// The looked-up object is cast to BaseRegisteredLocal; any other type raises
				// ClassCastException, wrapped in a BaseException by the catch below.
				BaseRegisteredLocal baseRegisterLocal = (BaseRegisteredLocal) ctx.lookup(ejbName);
	        	Method metObj = baseRegisterLocal.getClass().getDeclaredMethod("schedule", paramTypeArray);
				metObj.setAccessible(true);
				Object obj = metObj.invoke(baseRegisterLocal, paramValueArray);
				BaseLogger.log( "3", null, null, "OBJECT-2019" + obj.toString()) ;
	        }
                else if ( objType.equalsIgnoreCase ("JB") )
                {
                	BaseLogger.log( "3", null, null, "Inside if condition-" + "objType:" + objType) ;
	                String className = schModel.getClassName(appParams.getApplnId());
	                BaseLogger.log( "3", null, null, "CLASS NAme in JB::" + className) ;
	                Class clName = Class.forName(className.trim());
					// newInstance needs an accessible no-argument constructor; without one the
					// exception is wrapped in a BaseException by the catch below.
					schedule=(Schedule)clName.newInstance();
					if(methodName.equalsIgnoreCase("schedulePriority"))
					{
						XMLUtility xmlUtility = new XMLUtility() ;
						Document schDom = xmlUtility.parseString( schModel.toString() ) ;

						// The priority is the text of the first ACTUALPARAMETER element in the
						// full model XML; when there is no such element only a log entry is
						// written.
						if( schDom.getElementsByTagName( "ACTUALPARAMETER" ) != null && schDom.getElementsByTagName( "ACTUALPARAMETER" ).item( 0 ) != null )
						{
							String priority = schDom.getElementsByTagName( "ACTUALPARAMETER" ).item(0).getFirstChild().getNodeValue() ;
							BaseLogger.log( "3", null, null, "priority ["+priority+"]" ) ;

							schedule.schedulePriority(priority);
						}
						else
						{
							BaseLogger.log( "3", null, null, "Something missing" ) ;
						}
					}								
					else
					{
						BaseLogger.log( "3", null, null, "Inside else2 part of JB" ) ;
						// Every method name other than schedulePriority goes to schedule with the
						// one-activity string.
						schedule.schedule(schStr);
					}
                }
                // Only the first matching activity is run per call.
                break ;
	        }
	        // Counts in the shared field; after the second activity of a sequential run finishes,
	        // for example, current_status becomes '2'.
	        actCrt = actCrt+1;
	         
	        ConnDriver mConnDriver = new ConnDriver();
			String transDB = "Driver";
			con = mConnDriver.getConnectDB(transDB);

			 // The count goes into the SQL text as a quoted literal and the time through
			 // sysdateStr; only the two ids are bound.
			 String sqlquery="update schedule_log SET current_status = '"+actCrt+"' , end_date = "+sysdateStr+" WHERE sch_id = ? and tran_id = ? ";
			 PreparedStatement statusPstmt = con.prepareStatement( sqlquery );
			 stmtLocal = statusPstmt;
			 statusPstmt.setString( 1, schModel.getScheduleId() );
			 statusPstmt.setString( 2, transactionId );
			 statusPstmt.executeUpdate() ;
			 if( stmtLocal!= null )
		            	{
		            		stmtLocal.close();
		            		stmtLocal = null ;
		            	}
	           // The status update is committed here because it sits on a connection of its own.
	           con.commit();
	           
	        runId = actId ;

		} 
		catch( BaseException be )
		{
			BaseLogger.log ( "0", null, null, "Exception :SchedulerEJB :runActivity 1:==>\n"+be.getMessage() ) ;
			be.printStackTrace();
			be.getStackTrace();
			throw be ;
		}
		catch( Exception e )
		{
			BaseLogger.log ( "0", null, null, "Exception :SchedulerEJB :runActivity 2:==>\n"+e.getMessage() ) ;
			e.printStackTrace();
			e.getStackTrace();
			throw new BaseException( e ) ;
		}
		finally
		{
			// Close failures are only printed, so they never replace the method's result or
			// exception.
			try
			{
				if (stmtLocal != null)
				{
					stmtLocal.close();
					stmtLocal = null;
				}
				if (con != null)
				{
					con.close();
					con = null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
        return runId ;
	}

	/**
	 * Runs a whole schedule in one call: the object type, lookup name and class name come from the
	 * model's schedule-level getters, and the full model XML is passed to either the EJB's
	 * schedule method or the Schedule class's schedule method. Other object types do nothing.
	 * Returns the schedule id; unlike the per-activity form it writes nothing to SCHEDULE_LOG.
	 */
	public String runActivity( String schId ) throws RemoteException, BaseException
	{
		BaseLogger.log( "3", null, null, "Inside runActivity()::-" + schId) ;
		String runId = null ;
		try
		{
	        ScheduleModel schModel = getSchInfoRemoteObj().getScheduleModel( schId ) ;
	        Schedule schedule = null ;
            String objType		= schModel.getType() ;
            BaseLogger.log( "3", null, null, "runActivity()-OBJ TYPE:::"+ objType);
            if (objType.equalsIgnoreCase("EJB"))
            {
               BaseLogger.log( "3", null, null, "Inside EJB:"+objType) ;
        	   String lookUpName=schModel.getLookupName();
				AppConnectParm appConnect = new AppConnectParm() ;
				Properties p = appConnect.getProperty() ;
				InitialContext ctx = new InitialContext(p) ; 
				BaseLogger.log( "3", null, null, "Looking Up for ScheduleInfoEJB ......") ;
				String ejbName="ibase/"+lookUpName+"/local";
				BaseRegisteredLocal baseRegisterLocal = (BaseRegisteredLocal) ctx.lookup(ejbName);
		        baseRegisterLocal.schedule( schModel.toString() );
            }
            else if (objType.equalsIgnoreCase("JB"))
            {
    			BaseLogger.log( "3", null, null, "Inside JB:"+ objType) ;
            	String className = schModel.getClassName();
		        // The class name is trimmed before loading, so spaces around its stored value do
		        // not stop Class.forName from finding it.
		        Class clName = Class.forName(className.trim());
		        BaseLogger.log( "3", null, null, "CLASS NAME::"+ clName+" MODEL:"+schModel.toString()) ;
		        schedule=(Schedule)clName.newInstance();
		        schedule.schedule( schModel.toString() );
            }
	        runId = schModel.getScheduleId() ;
	        }
        catch( BaseException be )
		{
			BaseLogger.log ( "0", null, null, "Exception :SchedulerEJB :runActivity( String schId )  :==>\n"+be.getMessage() ) ;
			be.printStackTrace();
			throw be ;
		}
		catch( Exception e )
		{
			BaseLogger.log ( "0", null, null, "Exception :SchedulerEJB :runActivity( String schId )  :==>\n"+e.getMessage() ) ;
			e.printStackTrace();
			throw new BaseException( e ) ;
		}
		return runId ;
	}

	/**
	 * Convenience form that passes no user information.
	 */
	public String stopSchedule( String schId ) throws RemoteException, BaseException
	{
		return stopSchedule( schId, null ) ;
	}

	/**
	 * Sets the schedule's status to "C" through ScheduleInfoEJB; a failure to close the connection
	 * afterwards is only printed. Returns the schedule id.
	 */
	public String stopSchedule( String schId, UserInfoBean userInfo ) throws RemoteException, BaseException
	{
		BaseLogger.log ( "2", null, null, "[SchedulerEJB]Stoping shedule process for schedule Id :[" + schId + "]" ) ;
		Connection con = null ;
		try
		{
			// the status is written on this connection and committed here, as startSchedule does
			con = new ConnDriver().getConnectDB( "Driver" ) ;
			getSchInfoRemoteObj().updateScheduleStatus( schId, "C", con, userInfo ) ;
			con.commit() ;
		}
		catch( BaseException be )
		{
			BaseLogger.log ( "0", null, null, "Exception :SchedulerEJB : stopSchedule :==>\n"+be.getMessage() ) ;
			be.printStackTrace();
			throw be ;
		}
		catch( Exception e )
		{
			BaseLogger.log ( "0", null, null, "Exception :SchedulerEJB :stopSchedule :==>\n"+e.getMessage() ) ;
			e.printStackTrace();
			throw new BaseException( e ) ;
		}
		finally
		{
			try
			{
				if (con != null)
				{
					con.close();
					con = null;
				}
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		return schId ;
	}

	/**
	 * Timer-driven run of one schedule given as XML. It picks the transaction database connection,
	 * records the previous LAST_FIRED_DATE, inserts a SCHEDULE_LOG row and commits it, then lets
	 * updateStatusToDB lock and advance the SCHEDULES row with execution mode "A". runSchedule
	 * follows unless that call reports SKIP_SCHEDULER_ACTIVITY. Errors are rethrown to the caller.
	 */
	public String executeSchedule( String schXML, String schInterval ) throws Exception, ITMException
	{
		String executionStatus="SUCCESS";
		boolean isErrorExist = false ;
		Connection con = null;
        PreparedStatement pstmtLocal = null;
        String insertQuery = "";
        PreparedStatement preparedStatement = null;
	    ResultSet resultSet =null;
		try
		{
             E12GenericUtility genericUtility = new E12GenericUtility();
		     BaseLogger.log ( "3", null, null, "ScheduleXMl::executeSchedule:"+schXML ) ;	
             // The schedule XML is parsed once into the model that supplies every value below.
             ScheduleModel schModel = new ScheduleModel( genericUtility.parseString(schXML) );
             BaseLogger.log ( "3", null, null, "ScheduleModel:::["+schModel+"]");

            if( schModel != null )
            {
            	String schId		= schModel.getScheduleId() ;
            	HashMap<String, String> actParamMap= schModel.getactParamMap();
            	BaseLogger.log ( "3", null, null, "actParamMap:: ["+actParamMap.get("TRANS_DB")+"]" ) ;
            	 String transDb		= E12GenericUtility.checkNull(actParamMap.get("TRANS_DB"));
            	BaseLogger.log ( "3", null, null, "transDb :::::["+transDb+"]" ) ;
            	ConnDriver mConnDriver = new ConnDriver();
				
				 // A blank or "0" TRANS_DB actual parameter falls back to the DriverITM
				 // connection; any other value names the connection to open.
				 if( (transDb.length() == 0 || transDb.equalsIgnoreCase( "0" ) ))
            	 {
					 BaseLogger.log( "3", null, null, "trans db is blank :::::") ;
            		 transDb = "DriverITM";
            		 con = mConnDriver.getConnectDB( transDb ) ;
            		 System.out.println( "con"+con) ;
            	 }
            	else
            	{
            		BaseLogger.log( "3", null, null, "trans db is NOT  blank :::::") ;
            		con = mConnDriver.getConnectDB( transDb ) ;
            	}

            	 String schName			= schModel.getName() ;
				 String schType			= schModel.getSchType() ;
				 // The transaction id is "sch" followed by the current time in milliseconds; it
				 // keys the log row in every later update of this run.
				 String tranId 			= "sch"+System.currentTimeMillis();
		    	 String schXml			= schModel.toString();
		    	 // The log keeps at most 640 characters of the model XML here and at most 512 once
		    	 // bound below; a 1000-character XML is stored as its first 512 characters.
		    	 String info			= schXml.substring( 0, Math.min( 640, schXml.length() ) );
				 String lastFiredOn		= schModel.getLastSchFireOn() ;		
				 // LAST_SCH_FIRE_ON must be a decimal number; otherwise Long.valueOf throws
				 // NumberFormatException before anything is written.
				 Long last_Fired_On 	= Long.valueOf(lastFiredOn);
				 
				 java.sql.Date lastExeDate = null;
				 // The previous fire date is read before updateStatusToDB overwrites it, so the
				 // log row can record when the schedule last ran.
				 String sqlQuery = "SELECT LAST_FIRED_DATE FROM SCHEDULES WHERE SCHEDULE_ID=?";
					preparedStatement = con.prepareStatement(sqlQuery);
					preparedStatement.setString(1, schId);
					// Only the first row's LAST_FIRED_DATE is used; with no row it stays null and
					// is logged as such.
					resultSet = preparedStatement.executeQuery();
					if(resultSet.next())
					{
						lastExeDate = resultSet.getDate("LAST_FIRED_DATE");
					}
					BaseLogger.log( "3", null, null, "Last Execution Date:["+lastExeDate+"]") ;
					preparedStatement.close();
		        	preparedStatement = null;
		        	resultSet.close();
		        	resultSet = null;
		        	
				 // The application server address is stored with the log row.
				 String appServerIP = getSchInfoRemoteObj().getAppServerIPAddr() ;
				
				// Only the current-time function for START_DATE differs between the four
				// statements; CURRENT_STATUS starts at '1', END_RESULT and ERR_INFO at '0', and
				// the user and terminal are SYSTEM.
				if( DB_NAME.equalsIgnoreCase("db2"))
				{
					 BaseLogger.log( "3", null, null, "Inside DB2 db"+DB_NAME) ;
					insertQuery = "INSERT INTO SCHEDULE_LOG(TRAN_ID,SCH_ID,SCH_NAME,SCH_TYPE,PARAM_INFO,CURRENT_STATUS,START_DATE," +
						"END_DATE,END_RESULT,ERR_INFO,EXEC_USER,EXEC_TERM, APP_SERVER_IP) VALUES "	+
						"(?,?,?,?,?,'1', CURRENT TIMESTAMP,"+
						"?,'0','0','SYSTEM','SYSTEM', ?)";
				}
				else if( DB_NAME.equalsIgnoreCase("mssql"))
				{
					 BaseLogger.log( "3", null, null, "Inside mysSql db"+DB_NAME) ;
					insertQuery = "INSERT INTO SCHEDULE_LOG(TRAN_ID,SCH_ID,SCH_NAME,SCH_TYPE,PARAM_INFO,CURRENT_STATUS,START_DATE," +
							"END_DATE,END_RESULT,ERR_INFO,EXEC_USER,EXEC_TERM, APP_SERVER_IP) VALUES "	+
							"(?,?,?,?,?,'1', CURRENT_TIMESTAMP,"+
							"?,'0','0','SYSTEM','SYSTEM', ?)";
					
					}
				else if( DB_NAME.equalsIgnoreCase("oracle"))
				{
					 BaseLogger.log( "3", null, null, "Inside Oracle db"+DB_NAME) ;
					insertQuery = "INSERT INTO SCHEDULE_LOG(TRAN_ID,SCH_ID,SCH_NAME,SCH_TYPE,PARAM_INFO,CURRENT_STATUS,START_DATE," +
							"END_DATE,END_RESULT,ERR_INFO,EXEC_USER,EXEC_TERM, APP_SERVER_IP) VALUES "	+
							"(?,?,?,?,?,'1', SYSDATE,"+
							"?,'0','0','SYSTEM','SYSTEM', ?)";
					BaseLogger.log( "3", null, null, "SchedulerEJB:-InsertQuery:"+insertQuery) ;
					}
				else if( DB_NAME.equalsIgnoreCase("mysql"))
				{
					 BaseLogger.log( "3", null, null, "Inside mySql db"+DB_NAME) ;
					insertQuery = "INSERT INTO SCHEDULE_LOG(TRAN_ID,SCH_ID,SCH_NAME,SCH_TYPE,PARAM_INFO,CURRENT_STATUS,START_DATE," +
							"END_DATE,END_RESULT,ERR_INFO,EXEC_USER,EXEC_TERM, APP_SERVER_IP) VALUES "	+
							"(?,?,?,?,?,'1', SYSDATE(),"+
							"?,'0','0','SYSTEM','SYSTEM', ?)";
				}
				pstmtLocal = con.prepareStatement( insertQuery );
				BaseLogger.log("3", null, null,"QUERY FOR pstmtLocal "+ pstmtLocal);
				pstmtLocal.setString(1, tranId);
				pstmtLocal.setString(2, schModel.getScheduleId());
				pstmtLocal.setString(3, schName);
				pstmtLocal.setString(4, schType);
				pstmtLocal.setString(5, info.substring( 0, Math.min( 512, info.length() ) ));
				// Parameter 6, END_DATE, gets a typed null chosen below: DATE for Oracle,
				// TIMESTAMP for DB2, MSSQL and mysql.
				pstmtLocal.setString(7, appServerIP);
				if("oracle".equalsIgnoreCase(DB_NAME))
				{
					BaseLogger.log("3", null, null,"QUERY FOR DB_NAME2 "+ pstmtLocal);
					pstmtLocal.setNull(6, java.sql.Types.DATE);
				}
				else if(("db2".equalsIgnoreCase(DB_NAME)) || ("MSSQL".equalsIgnoreCase(DB_NAME)) || ("mysql".equalsIgnoreCase(DB_NAME)))
				{
					pstmtLocal.setNull(6, java.sql.Types.TIMESTAMP);
				}
				pstmtLocal.execute();
				pstmtLocal.close();
				pstmtLocal = null;
				// Committing here makes the log row permanent before the status step, which later
				// updates the same row by transaction id.
				con.commit();

				
				String schStatus="S";
				// An interval of "once" closes the schedule with status "C", which clears
				// NEXT_DUE_DATE; every other interval keeps status "S".
				if (schInterval.equalsIgnoreCase("once"))
				{
					schStatus = "C";
				}
				String resString = updateStatusToDB( schId, schStatus, schInterval, last_Fired_On, con, tranId, "A", lastExeDate ) ;
				BaseLogger.log("3", null, null,"Print resString ["+ resString +"]");
				// updateStatusToDB returns an empty string on success, when the row is missing and
				// on errors it does not recognise, and SKIP_SCHEDULER_ACTIVITY when the row was
				// locked elsewhere or the fixed time did not match; only the latter stops the run.
				if( resString != null && resString.indexOf("SKIP_SCHEDULER_ACTIVITY" )==-1 )
				{
					// runSchedule opens its own connections; con is not passed to it.
					runSchedule( schId, tranId ) ;
				}
				con.commit();
            }
		}
		catch( ITMException itmE )
		{	
			BaseLogger.log("0", null, null,"Came indside the ITMException catch");
			itmE.printStackTrace();
			throw itmE ;
		}
		catch ( Exception e )
		{
			BaseLogger.log("0", null, null,"Came indside the exception catch "+e);
			executionStatus="FAIL";
			e.printStackTrace();
			throw e ;
		}
		finally
		{
		
			try
			{
	            if (preparedStatement != null)
	            {
	                preparedStatement.close();
	                preparedStatement = null;
	            }
	            if (resultSet != null)
	            {
	                resultSet.close();
	                resultSet = null;
	            }
	            if( pstmtLocal != null )
	            {
	                pstmtLocal.close();
	                pstmtLocal = null ;
	            }
	            if( con != null )
	            {
	                if (!isErrorExist)
	                {
	                    con.commit();
	                    con.close();
	                    con = null;
	                    BaseLogger.log("3", null, null,"Connection commit successfully");
	                }
	                else
	                {
	                    con.rollback();
	                    con.close();
	                    con = null;
	                }
	            }
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
		}
		return executionStatus;
	}
	
    /**
     * Runs a schedule on demand from its SCHEDULES_INFO row. The row is rebuilt into schedule XML
     * with LAST_SCH_FIRE_ON 0 and status S, the transaction database comes from the TRANS_DB
     * actual parameter or else from userInfo, and the rest follows executeSchedule with execution
     * mode "M". When the run goes ahead, the result is runSchedule's return value rather than
     * SUCCESS.
     */
    @Override
    public String executeScheduleManually(String scheduleId, UserInfoBean userInfo)
            throws Exception, ITMException {
        String executionStatus = "SUCCESS";
        boolean isErrorExist = false;
        Connection con = null;
        PreparedStatement pstmtLocal = null;
        ResultSet rs = null;
        String insertQuery = "";
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            System.out.println("SchedulerEJB.executeScheduleManually() scheduleId : ["+ scheduleId + "]" );
            E12GenericUtility genericUtility = new E12GenericUtility();
            String schdlXmlString = "";
            ConnDriver connDriver = new ConnDriver();
            con = connDriver.getConnectDB("Driver");
            String sql = "SELECT SCHEDULE_ID,SCHEDULE_NAME, SCHEDULE_OBJ_TYPE, OWNER, OWNER_TYPE, START_DATE, START_TIME, INTERVAL, RUNMODE, SCHEDULE_OBJ_ID, SCHEDULE_OBJ_NAME, SCHEDULE_OBJ_TYPE, USERINFO_XML, ACTUALPARAMETERS, APP_SERVER_IP, EXCLUDE_START_TIME, EXCLUDE_END_TIME, EXCLUDE_START_DAY, EXCLUDE_END_DAY, BUSI_EVENT FROM SCHEDULES_INFO "
                    + "WHERE SCHEDULE_ID = ?";

            pstmtLocal = con.prepareStatement(sql);
            pstmtLocal.setString(1, scheduleId);
            rs = pstmtLocal.executeQuery();
            // If several rows match, the XML of the last one wins; with no row the string stays
            // empty and goes to parseString as it is.
            while (rs.next()) {
                // Name and object name pass through escapeXml while the other columns are inserted
                // as stored; ACTUALPARAMETERS is inserted as an XML fragment inside SCHEDULE_OBJ,
                // which is where the model finds the activity's parameters, TRANS_DB included.
                schdlXmlString = "<SCHEDULE id='"+ scheduleId +"' schtype='OTHER'>\n";
                schdlXmlString += "\t\t<NAME>"+ E12GenericUtility.escapeXml(rs.getString("SCHEDULE_NAME"))+ "</NAME>\n";
                schdlXmlString += "\t\t<SCHEDULEINFO>"+ E12GenericUtility.escapeXml(rs.getString("SCHEDULE_OBJ_NAME"))+ "</SCHEDULEINFO>\n";
                schdlXmlString += "\t\t<START_DATE>"+ rs.getString("START_DATE")+ "</START_DATE>\n";
                schdlXmlString += "\t\t<START_TIME>"+ rs.getString("START_TIME")+ "</START_TIME>\n";
                schdlXmlString += "\t\t<EXCLUDE_START_DAY>"+ rs.getString("EXCLUDE_START_DAY")+ "</EXCLUDE_START_DAY>\n";
                schdlXmlString += "\t\t<EXCLUDE_END_DAY>"+ rs.getString("EXCLUDE_END_DAY")+ "</EXCLUDE_END_DAY>\n";
                schdlXmlString += "\t\t<EXCLUDE_START_TIME>"+ rs.getString("EXCLUDE_START_TIME")+ "</EXCLUDE_START_TIME>\n";
                schdlXmlString += "\t\t<EXCLUDE_END_TIME>"+ rs.getString("EXCLUDE_END_TIME")+ "</EXCLUDE_END_TIME>\n";
                schdlXmlString += "\t\t<OWNER TYPE='U'>"+ rs.getString("OWNER")+ "</OWNER>\n";
                schdlXmlString += "\t\t<INTERVAL>"+ rs.getString("INTERVAL")+ "</INTERVAL>\n";
                // A fire time of 0 parses to 0 below, which makes the 'O', 'M' and 'S' cases of
                // getInterval measure from the old due date that getNextScheduleDate passes them
                // as startDate.
                schdlXmlString += "\t\t<LAST_SCH_FIRE_ON>0</LAST_SCH_FIRE_ON>\n";
                schdlXmlString += "\t\t<STATUS>S</STATUS>\n";
                schdlXmlString += "\t\t<USERINFOXML>"+ rs.getString("USERINFO_XML")+ "</USERINFOXML>\n";
                schdlXmlString += "\t\t<RUNMODE>"+ rs.getString("RUNMODE")+ "</RUNMODE>\n";
                schdlXmlString += "\t\t<SCHEDULE_OBJ";
                schdlXmlString += " id='" + E12GenericUtility.escapeXml(rs.getString("SCHEDULE_OBJ_NAME"))
                            + "'";
                schdlXmlString += " name='" + E12GenericUtility.escapeXml(rs.getString("SCHEDULE_OBJ_NAME"))
                            + "'";
                schdlXmlString += " type='APPLICATION'>";
                schdlXmlString += (rs.getString("ACTUALPARAMETERS"));
                schdlXmlString += "</SCHEDULE_OBJ>";
                schdlXmlString += "\t\t<BUSI_EVENT>"+ rs.getString("BUSI_EVENT")+ "</BUSI_EVENT>\n";
                schdlXmlString += "</SCHEDULE>";
               
            }
             pstmtLocal.close();
            pstmtLocal = null;
            // This first connection serves only the lookup and is closed before the transaction
            // database connection is opened.
            con.close();
            con = null;
            System.out.println("SchedulerEJB.executeScheduleManually() : ["+schdlXmlString+"]");
            ScheduleModel schModel = new ScheduleModel(genericUtility.parseString(schdlXmlString));
            if (schModel != null) {
            
                String schId = schModel.getScheduleId();
                String schInterval = schModel.getInterval();
                HashMap<String, String> actParamMap = schModel.getactParamMap();
                BaseLogger.log("3", null, null,"actParamMap::" + actParamMap.get("TRANS_DB"));
                String transDb = E12GenericUtility.checkNull(actParamMap.get("TRANS_DB"));
                BaseLogger.log("3", null, null,"transDb :::::" + transDb);
                ConnDriver mConnDriver = new ConnDriver();
                // Fallback order: the TRANS_DB actual parameter, then the transaction database of
                // userInfo; if both are blank or "0" the method throws ITMException without
                // writing anything.
                if (transDb.length() == 0 || transDb.equalsIgnoreCase("0")){
                   if(null!=userInfo){
                       transDb = E12GenericUtility.checkNull(userInfo.getTransDB()); 
                    }
                }

                if (transDb.length() == 0 || transDb.equalsIgnoreCase("0")) {
                    BaseLogger.log("3", null, null,"trans db is blank :::::");
                    throw new ITMException(new Exception("Trans Db is Blank"));
                } else {
                    BaseLogger.log("3", null, null,"trans db is NOT  blank :::::");
                    // From here on con is the transaction database connection, used for the log
                    // insert and the status step.
                    con = mConnDriver.getConnectDB(transDb);

                    String schName = schModel.getName();
                    String schType = schModel.getSchType();
                    String tranId = "sch" + System.currentTimeMillis();
                    System.out.println("SchedulerEJB.executeSchedule() before called tranId:["+tranId+"]");
                    String info = schModel.toString().substring(0, 640);
                    String lastFiredOn = schModel.getLastSchFireOn();
                    Long last_Fired_On = Long.valueOf(lastFiredOn);
					java.sql.Date lastExeDate = null;
					String sqlQuery = "SELECT LAST_FIRED_DATE FROM SCHEDULES WHERE SCHEDULE_ID=?";
					preparedStatement = con.prepareStatement(sqlQuery);
					preparedStatement.setString(1, schId);
					resultSet = preparedStatement.executeQuery();
					if(resultSet.next())
					{
						lastExeDate = resultSet.getDate("LAST_FIRED_DATE");
					}
					BaseLogger.log("3", null, null,"Last Execution Date:["+lastExeDate+"]");
					preparedStatement.close();
		        	preparedStatement = null;
		        	resultSet.close();
		        	resultSet = null;
                    
                   String appServerIP = getSchInfoRemoteObj().getAppServerIPAddr();
                   if (DB_NAME.equalsIgnoreCase("db2")) {
                       BaseLogger.log("3", null, null,"Inside DB2 db" + DB_NAME);
                       insertQuery = "INSERT INTO SCHEDULE_LOG(TRAN_ID,SCH_ID,SCH_NAME,SCH_TYPE,PARAM_INFO,CURRENT_STATUS,START_DATE,"
                                + "END_DATE,END_RESULT,ERR_INFO,EXEC_USER,EXEC_TERM, APP_SERVER_IP) VALUES "
                                + "(?,?,?,?,?,'1', CURRENT TIMESTAMP,"
                                + "?,'0','0','SYSTEM','SYSTEM', ?)";
                    } else if (DB_NAME.equalsIgnoreCase("mssql")) {
                        BaseLogger.log("3", null, null,"Inside mysSql db" + DB_NAME);
                        insertQuery = "INSERT INTO SCHEDULE_LOG(TRAN_ID,SCH_ID,SCH_NAME,SCH_TYPE,PARAM_INFO,CURRENT_STATUS,START_DATE,"
                                + "END_DATE,END_RESULT,ERR_INFO,EXEC_USER,EXEC_TERM, APP_SERVER_IP) VALUES "
                                + "(?,?,?,?,?,'1', CURRENT_TIMESTAMP,"
                                + "?,'0','0','SYSTEM','SYSTEM', ?)";

                    } else if (DB_NAME.equalsIgnoreCase("oracle")) {
                        BaseLogger.log("3", null, null,"Inside Oracle db" + DB_NAME);
                        insertQuery = "INSERT INTO SCHEDULE_LOG(TRAN_ID,SCH_ID,SCH_NAME,SCH_TYPE,PARAM_INFO,CURRENT_STATUS,START_DATE,"
                                + "END_DATE,END_RESULT,ERR_INFO,EXEC_USER,EXEC_TERM, APP_SERVER_IP) VALUES "
                                + "(?,?,?,?,?,'1', SYSDATE,"
                                + "?,'0','0','SYSTEM','SYSTEM', ?)";
                    } else if (DB_NAME.equalsIgnoreCase("mysql")) {
                        BaseLogger.log("3", null, null,"Inside mySql db" + DB_NAME);
                        insertQuery = "INSERT INTO SCHEDULE_LOG(TRAN_ID,SCH_ID,SCH_NAME,SCH_TYPE,PARAM_INFO,CURRENT_STATUS,START_DATE,"
                                + "END_DATE,END_RESULT,ERR_INFO,EXEC_USER,EXEC_TERM, APP_SERVER_IP) VALUES "
                                + "(?,?,?,?,?,'1', SYSDATE(),"
                                + "?,'0','0','SYSTEM','SYSTEM', ?)";
                    }
                    pstmtLocal = con.prepareStatement(insertQuery);
                    BaseLogger.log("3", null, null,"QUERY FOR SCHEDULER " + insertQuery);
                    pstmtLocal.setString(1, tranId);
                    pstmtLocal.setString(2, schModel.getScheduleId());
                    pstmtLocal.setString(3, schName);
                    pstmtLocal.setString(4, schType);
                    pstmtLocal.setString(5, info.substring(0, 512));
                    pstmtLocal.setString(7, appServerIP);
                    if ("oracle".equalsIgnoreCase(DB_NAME)) {
                        pstmtLocal.setNull(6, java.sql.Types.DATE);
                    } else if (("db2".equalsIgnoreCase(DB_NAME))|| ("MSSQL".equalsIgnoreCase(DB_NAME))|| ("mysql"
                                .equalsIgnoreCase(DB_NAME))) {
                        pstmtLocal.setNull(6, java.sql.Types.TIMESTAMP);
                    }
                    pstmtLocal.execute();
                    pstmtLocal.close();
                    pstmtLocal = null;
                    con.commit();

                    String schStatus = "S";
                    if (schInterval.equalsIgnoreCase("once")) {
                        schStatus = "C";

                    }
                    // Execution mode "M" marks this run as manual in SCHEDULE_LOG.SCH_EXE_MODE.
                    String resString = updateStatusToDB(schId, schStatus,schInterval, last_Fired_On, con, tranId,"M", lastExeDate);
					if (resString != null && resString.indexOf("SKIP_SCHEDULER_ACTIVITY") == -1) 
					{
                            // executionStatus becomes the schedule id returned by runSchedule, or
                            // null when runSchedule finds no model.
                            executionStatus = runSchedule(schId, tranId, userInfo);                
                    }
                    System.out.println("SchedulerEJB.executeSchedule() before called runSchedule tranId:["+tranId+"]");
                    con.commit();
                }
            }
            
        } catch (ITMException itmE) {
            BaseLogger.log("0", null, null,"Came indside the ITMException catch:["+itmE.getMessage()+"]");
            itmE.printStackTrace();
            throw itmE;
        } catch (Exception e) {
            BaseLogger.log("0", null, null,"Came indside the exception catch:["+E12GenericUtility.getStackTrace(e)+"]");
            executionStatus = "FAIL";
            e.printStackTrace();
            throw e;
        } finally {

            try {
            	if (preparedStatement != null)
	            {
	                preparedStatement.close();
	                preparedStatement = null;
	            }
	            if (resultSet != null)
	            {
	                resultSet.close();
	                resultSet = null;
	            }
	            if( pstmtLocal != null )
	            {
	                pstmtLocal.close();
	                pstmtLocal = null ;
	            }
                // As in executeSchedule, the connection is committed before it is closed.
                if (con != null) {
                    if (!isErrorExist) {
                        con.commit();
                        con.close();
                        con = null;
                        BaseLogger.log("3", null, null,"Connection commit successfully");
                    } else {
                        con.rollback();
                        con.close();
                        con = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return executionStatus;
    }
	

	/**
	 * Locks the schedule's SCHEDULES row on conn, writes the new status, LAST_FIRED_DATE and
	 * NEXT_DUE_DATE, fills SCH_EXE_MODE, LAST_EXE_DATE and NEXT_DUE_DATE in the log row for
	 * tranId, and commits, which also releases the lock. For a fixed-time interval the call must
	 * also fall within two minutes of a configured time. Lock conflicts and a time mismatch are
	 * written into the log row and reported as SKIP_SCHEDULER_ACTIVITY; other failures are only
	 * logged and give an empty string.
	 */
	private String updateStatusToDB( String scheduleId, String status, String schInterval,Long last_Fired_On, Connection conn, String tranId, String schExeMode, java.sql.Date lastExeDate )
	{
		PreparedStatement pstmt = null ;
		String errString = "";
		PreparedStatement lockPstmt = null ;
		String lockRow = "";
		ResultSet rs = null;
		PreparedStatement preparedStatement = null;
		if( "DB2".equalsIgnoreCase( DB_NAME ) )
		{
			// Each vendor form takes a row lock held until conn commits; DB2 asks for it with
			// read-stability isolation.
			lockRow = "SELECT * FROM SCHEDULES WHERE SCHEDULE_ID=? FOR UPDATE WITH RS";
		}
		else if( "MSSQL".equalsIgnoreCase( DB_NAME ) )
		{
			// MSSQL takes the update lock through the UPDLOCK table hint.
			lockRow = "SELECT * FROM SCHEDULES (UPDLOCK) WHERE SCHEDULE_ID=?";
		}
		else if( "mysql".equalsIgnoreCase( DB_NAME ) )
		{
			lockRow = "SELECT * FROM SCHEDULES WHERE SCHEDULE_ID=? FOR UPDATE";
		}
		else
		{
			// Oracle and other databases use NOWAIT, so a row already locked fails at once with
			// ORA-00054 instead of waiting.
			lockRow = "SELECT * FROM SCHEDULES WHERE SCHEDULE_ID=? FOR UPDATE NOWAIT";
		}
		try
		{
			// A comma-separated list of HH:mm times such as "09:00, 18:30" marks a fixed-time
			// schedule; a call more than two minutes from every listed time throws here and takes
			// the skip path below.
			if( schInterval != null && schInterval.contains(":") )
			{
				boolean isExecuteSch = checkFixedHourScheduleTime( schInterval );
				BaseLogger.log( "3", null, null, "isExecuteSch : ["+isExecuteSch+"]" );
				if( !isExecuteSch )
				{
					throw new Exception("Schedule Time interval is not matched with current time interval");
				}
			}
			int result = 0 ;
			// The lock SELECT runs on the caller's connection, so the lock lasts until that
			// connection commits or ends.
			lockPstmt = conn.prepareStatement( lockRow );
			lockPstmt.setString( 1, scheduleId );
			rs = lockPstmt.executeQuery();
			// When the schedule has no SCHEDULES row nothing is updated or committed, and the
			// empty string is returned.
			if(rs.next())
			{
				BaseLogger.log("3", null, null,"Print inside line no 1292");
				java.sql.Date nextDueDate = null;
				// Status "C" closes the schedule: LAST_FIRED_DATE becomes the current time and
				// NEXT_DUE_DATE is cleared; DB2 and MSSQL use their own current-time keywords and
				// the rest use sysdateStr.
				if( status.equalsIgnoreCase( "C" ) )
				{
					if( "DB2".equalsIgnoreCase( DB_NAME ) )
					{
						pstmt = conn.prepareStatement( "UPDATE SCHEDULES SET SCHEDULE_TYPE='" + status + "', LAST_FIRED_DATE = CURRENT TIMESTAMP, NEXT_DUE_DATE = NULL WHERE SCHEDULE_ID=?" ) ;
					}
					else if( "MSSQL".equalsIgnoreCase( DB_NAME ) )
					{
						pstmt = conn.prepareStatement( "UPDATE SCHEDULES SET SCHEDULE_TYPE='" + status + "', LAST_FIRED_DATE = CURRENT_TIMESTAMP, NEXT_DUE_DATE = NULL WHERE SCHEDULE_ID=?" ) ;
					}
					else
					{
						pstmt = conn.prepareStatement( "UPDATE SCHEDULES SET SCHEDULE_TYPE='" + status + "', LAST_FIRED_DATE = " + sysdateStr + ", NEXT_DUE_DATE = NULL WHERE SCHEDULE_ID=?" ) ;
					}
					pstmt.setString( 1, scheduleId );
				}
				else
				{
					// The id is quoted into the condition after escapeQuotes doubles any single
					// quote in it.
					String condition = " SCHEDULE_ID = '"+escapeQuotes(scheduleId)+"' ";
					DBAccessEJB dbAccessEJB = new DBAccessEJB();
					// The current NEXT_DUE_DATE is read as text through DBAccessEJB, not on conn;
					// getNextScheduleDate parses it with the pattern dd-MM-yyyy HH:mm, so any
					// other text makes the next due date null.
					String nextDueDateStr = dbAccessEJB.getDBColumnValue("SCHEDULES","NEXT_DUE_DATE",condition);
					
					if( "DB2".equalsIgnoreCase( DB_NAME ) )
					{
						// The status goes into the SQL text; the two dates and the id are bound.
						pstmt = conn.prepareStatement( "UPDATE SCHEDULES SET SCHEDULE_TYPE='" + status + "', LAST_FIRED_DATE = ?, NEXT_DUE_DATE = ? WHERE SCHEDULE_ID=?" ) ;
						pstmt.setString( 3, scheduleId );
					}
					else if( "MSSQL".equalsIgnoreCase( DB_NAME ) )
					{
						pstmt = conn.prepareStatement( "UPDATE SCHEDULES SET SCHEDULE_TYPE='" + status + "', LAST_FIRED_DATE = ?, NEXT_DUE_DATE = ? WHERE SCHEDULE_ID=?" ) ;
						pstmt.setString( 3, scheduleId );
					}
					else if( "mysql".equalsIgnoreCase( DB_NAME ) )
					{
						pstmt = conn.prepareStatement( "UPDATE SCHEDULES SET SCHEDULE_TYPE='" + status + "', LAST_FIRED_DATE = ?, NEXT_DUE_DATE = ? WHERE SCHEDULE_ID=?" ) ;
						pstmt.setString( 3, scheduleId );
					}
					else
					{
						pstmt = conn.prepareStatement( "UPDATE SCHEDULES SET SCHEDULE_TYPE='" + status + "', LAST_FIRED_DATE = ?, NEXT_DUE_DATE = ? WHERE SCHEDULE_ID=?" ) ;
						pstmt.setString( 3, scheduleId );
					}
					
					// LAST_FIRED_DATE is the moment of this call, not the due time that triggered
					// it.
					pstmt.setDate( 1, getLastFiredDate() );	
					nextDueDate = getNextScheduleDate( schInterval, nextDueDateStr, last_Fired_On );
					// a timestamp: a date alone loses the time of day of the next run
					pstmt.setTimestamp( 2, nextDueDate == null ? null : new Timestamp( nextDueDate.getTime() ) );
				}
				result = pstmt.executeUpdate();
				// The log row receives the execution mode, the fire date read before this call and
				// the new next due date bound as a date; for status "C" that date is null.
				String sql = "UPDATE SCHEDULE_LOG SET SCH_EXE_MODE = ?, LAST_EXE_DATE = ?, NEXT_DUE_DATE = ? WHERE SCH_ID = ? AND TRAN_ID = ?";
				preparedStatement = conn.prepareStatement(sql);
				preparedStatement.setString( 1, schExeMode );
				preparedStatement.setDate( 2, lastExeDate );
				preparedStatement.setDate( 3, nextDueDate );
				preparedStatement.setString( 4, scheduleId );
				preparedStatement.setString( 5, tranId );

				int updateCnt = preparedStatement.executeUpdate();
				BaseLogger.log("3", null, null,"SCHEDULE_LOG Upadte Count :["+ updateCnt +"]");
				preparedStatement.close();
				preparedStatement = null ;
				// The commit makes both updates permanent and releases the lock taken by the
				// SELECT above.
				conn.commit();
			}

			if( pstmt != null )
			{
				pstmt.close();
				pstmt = null ;
			}
			if( lockPstmt != null )
			{
				lockPstmt.close();
				lockPstmt = null ;
			}
			if( rs != null )
			{
					rs.close();
			rs = null;
			}
			if ( result >= 1 )
			{
				BaseLogger.log( "3", null, null, "Schedule status Updated Successfully" ) ;
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
			String errMSg = E12GenericUtility.getStackTrace(e);
			BaseLogger.log("3", null, null,"Print inside line no 1410 ["+ E12GenericUtility.getStackTrace(e) +"]");
			// These markers are a MySQL lock-wait timeout (1205), a DB2 deadlock or timeout
			// (SQLCODE -911), Oracle's resource-busy error from NOWAIT (ORA-00054) and the
			// fixed-time mismatch thrown above; each means this run is skipped rather than failed.
			if( errMSg != null && ( errMSg.contains( "Error Code: 1205" ) || errMSg.contains( "SQLCODE: -911" ) || errMSg.contains( "ORA-00054" ) || errMSg.contains( "Schedule Time interval" ) )  )
			{
				BaseLogger.log("3", null, null,"Print inside line no 1411 ["+ errMSg.length() +"]");
				PreparedStatement schedLogUpdatePstmt = null ;
				try
				{
					// END_DATE gets the current time and ERR_INFO the stack trace, along with the
					// execution mode and the previous fire date.
					String sql = "UPDATE SCHEDULE_LOG SET END_DATE = ?, ERR_INFO=?, SCH_EXE_MODE = ?, LAST_EXE_DATE = ? WHERE TRAN_ID = ? AND SCH_ID=?";
					schedLogUpdatePstmt = conn.prepareStatement(sql);
					schedLogUpdatePstmt.setString( 5, tranId );
					schedLogUpdatePstmt.setString( 6, scheduleId );
					schedLogUpdatePstmt.setDate( 1, getLastFiredDate() );
					// A 2500-character trace is stored as its first 2000 characters.
					if( errMSg.length() > 2000 )
					{
						errMSg = errMSg.substring( 0, 2000 );
					}
					schedLogUpdatePstmt.setString( 2, errMSg );
					schedLogUpdatePstmt.setString( 3, schExeMode );
					schedLogUpdatePstmt.setDate( 4, lastExeDate );
					schedLogUpdatePstmt.executeUpdate();
					errString = "SKIP_SCHEDULER_ACTIVITY";
					if( schedLogUpdatePstmt != null )
					{
						schedLogUpdatePstmt.close();
						schedLogUpdatePstmt = null ;
					}
					// Returning from inside the catch still runs the finally block, which closes
					// the remaining statements; if this update itself fails, the method falls
					// through and returns the empty string.
					return errString;
				}
				catch( Exception ex )
				{
					BaseLogger.log("3", null, null,"Exception inside SKIP_SCHEDULER_ACTIVITY ["+ E12GenericUtility.getStackTrace(ex) +"]");
				}
			}
			// Failures outside the recognised set are only logged, so the caller receives the
			// empty string and goes on to run the schedule.
			BaseLogger.log( "3", null, null, "Exception :SchedulerEJB :updateStatusToDB :==>\n"+e.getMessage() ) ;
		}
		finally
		{
			try
			{
				if (preparedStatement != null)
				{
					preparedStatement.close();
					preparedStatement = null;
				}
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
				if (rs != null)
				{
					rs.close();
					rs = null;
				} 
				if (lockPstmt != null)
				{
					lockPstmt.close();
					lockPstmt = null;
				} 
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
	return errString;
	}

	/**
	 * Wraps the current time in a java.sql.Date; used for LAST_FIRED_DATE and for END_DATE on the
	 * skip path.
	 */
	public java.sql.Date getLastFiredDate()
	{
		java.sql.Date lastFiredDate  = null;
		try
		{
			java.util.Date sysDate = new java.util.Date();
			lastFiredDate = new java.sql.Date(sysDate.getTime());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return lastFiredDate;
	}
	
	/**
	 * Computes the next due date by adding the interval from getInterval to the current time, not
	 * to the old due date. A numeric interval under one day is added in minutes, a fixed-time list
	 * adds the gap to the next listed time in minutes, and otherwise whole days are added. Any
	 * parse or calculation error is printed and gives null.
	 */
	public java.sql.Date getNextScheduleDate( String schInterval , String nextDueDateStr, Long last_Fired_On )
	{
		java.sql.Date nextScheduleDate = null;
		try
		{
			java.util.Date sysDate = new java.util.Date();
			// nextDueDateStr must read dd-MM-yyyy HH:mm; it is also handed to getInterval, which
			// for fixed-time lists measures from this last due time.
			java.util.Date nextDueDate = new SimpleDateFormat(  "dd-MM-yyyy HH:mm" ).parse( nextDueDateStr );
			BaseLogger.log( "3", null, null, "[getNextScheduleDate] nextDueDate::[" + nextDueDate + "] last_Fired_On["+last_Fired_On+"]" ) ;
			Long nextDueDateInLong = nextDueDate.getTime();
			
			BaseLogger.log ( "3", null, null, "[getNextScheduleDate] scInterval::[" + schInterval + "]" ) ;

			long daysinMilisecondsl = getInterval(schInterval,last_Fired_On, nextDueDateInLong, nextDueDateStr );
			BaseLogger.log( "3" ,null, null, "[getNextScheduleDate] interval in long:: ["+daysinMilisecondsl+"]");

			long daysInSeconds 	=	daysinMilisecondsl/1000; //convert from milliseconds to seconds
			long totaldays=	daysInSeconds/86400;				// 86400 is no of seconds in one day
			BaseLogger.log( "3", null, null, "[getNextScheduleDate] daysInSeconds:[ "+daysInSeconds+" ]" ) ;
			BaseLogger.log( "3", null, null, "[getNextScheduleDate] totaldays:[ "+totaldays+" ]" ) ;
			// The calendar starts at the moment of the call; the old due date only shapes the
			// interval.
			Calendar c = Calendar.getInstance();
			c.setTime(sysDate);
			
			// The code "H" is rewritten to "1" so the hourly case takes the minute branch below:
			// 3,600,000 ms is zero whole days and gives 60 minutes.
			schInterval = schInterval.equals("H") ? "1":schInterval ;
			
			// Example: interval "1.5" gives 5,400,000 ms, zero whole days, so 1.5 * 60 = 90
			// minutes are added to the current time.
			if( totaldays == 0 && !schInterval.contains(":") && Character.isDigit( schInterval.charAt(0)) )
			{
				double hoursInMin= Double.parseDouble(schInterval) * 60;
				BaseLogger.log( "3" ,null, null, "Print hoursInMin [ "+hoursInMin+" ]");
				c.add(Calendar.MINUTE, (int)hoursInMin);
			}
			else if( schInterval.contains(":") )
			{
				// The millisecond gap is divided as a long before widening, so 3,690,000 ms
				// becomes 61 minutes and the odd 30 seconds are dropped.
				double diffInMin = (daysinMilisecondsl/(60 * 1000));
				c.add(Calendar.MINUTE, (int)diffInMin);
			}
			else
			{
				// Whole days only: "D" yields 86,400,000 ms and adds 1 day, "W" adds 7 and "F"
				// adds 15.
				c.add(Calendar.DATE, (int)totaldays);
			}
			java.util.Date nextDate = c.getTime();
			BaseLogger.log( "3" ,null, null, "[getNextScheduleDate] nextScheduleDate:[ "+nextDate+" ]");
			// The value is returned as java.sql.Date but keeps the full millisecond time;
			// updateStatusToDB binds it as a timestamp for SCHEDULES.
			nextScheduleDate = new java.sql.Date(nextDate.getTime()); 
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		BaseLogger.log( "3" ,null, null, "[getNextScheduleDate] nextScheduleDate:: [ "+nextScheduleDate+" ]");
		return nextScheduleDate;
	}
	/**
	 * Overload that passes no next due date string.
	 */
	public Long getInterval( String strInterval, Long lastFiredOn, Long startDate ) throws Exception
	{
		return getInterval( strInterval, lastFiredOn, startDate, null );
	}
	/**
	 * Returns a schedule interval in milliseconds. A value starting with a digit and without ':',
	 * or starting with '.', counts hours; a list containing ':' with a known last due time counts
	 * up to the next listed time; otherwise the first letter picks a fixed or calendar-based
	 * length measured from lastFiredOn, or from startDate when lastFiredOn is 0 for the 'O', 'M'
	 * and 'S' codes.
	 */
	public Long getInterval( String strInterval, Long lastFiredOn, Long startDate, String nextDueDateStr ) throws Exception
	{
		BaseLogger.log("2", null, null,"<SchedulerEJB><getInterval()>Start");
		double interval=0;
		if ( !strInterval.contains(":") && Character.isDigit( strInterval.charAt(0) ) || '.' == strInterval.charAt(0) )
		{
			// Hours to milliseconds: "2" gives 7,200,000 and ".5" gives 1,800,000.
			interval = Double.parseDouble(strInterval)*1000*60*60 ;
			return new Long( ( long)interval );
		}
		if( strInterval != null && strInterval.contains(":") && nextDueDateStr != null )
		{
			java.util.Date lastDueDate = new SimpleDateFormat(  "dd-MM-yyyy HH:mm" ).parse( nextDueDateStr );
			String lastDueTime = nextDueDateStr.substring( nextDueDateStr.lastIndexOf(" ") + 1 );
			lastDueTime = lastDueTime.substring( 0, lastDueTime.lastIndexOf(":") );
	    	// Commas may carry surrounding spaces: "09:00 , 18:30" splits into 09:00 and 18:30.
	    	ArrayList<String> strIntervalList = new ArrayList<String>( Arrays.asList(strInterval.split( "\\s*,\\s*" )));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd");
			String nextDueTime = "";
			java.util.Date sysDate = new java.util.Date();
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.setTime(sysDate);
			java.util.Date currDate = c.getTime();
			int listIndex = 0;
			int intervalSize = strIntervalList.size();
			
			// Finds the first listed time on currDate's day that is later than both the last due
			// time and now; the gap from now plus one minute is the interval. Example: at 10:15
			// with last due 09:00 today and list "09:00, 18:30", the match is 18:30 and the
			// interval is 8 h 15 min plus 60,000 ms, 29,760,000 ms.
			for( listIndex = 0; listIndex < intervalSize ; ++listIndex )
			{
				String intervalHourStr = strIntervalList.get( listIndex );
				nextDueTime = intervalHourStr + ":00.00";
				// Each entry becomes a full date-time on currDate's day by appending ":00.00"; the
				// pattern yyyy-MM-dd HH:mm:ss reads up to the seconds and leaves the rest unread.
				java.util.Date intervalTimeDate = sdf.parse( dateSdf.format( currDate ) + " " + nextDueTime );
				if( intervalTimeDate.after( lastDueDate ) && intervalTimeDate.after( currDate ) )
				{
					long nextDueTimeDateMill = intervalTimeDate.getTime();
					long currTimeDateMill = sysDate.getTime();
					
					interval = ( nextDueTimeDateMill - currTimeDateMill ) +  60000;
					break;
				}
				else if( listIndex == intervalSize - 1 )
				{
					// no time left today, start again from the next day's first time
					c.add(java.util.Calendar.DATE, 1);
					c.set( Calendar.HOUR_OF_DAY, 0 );
					c.set( Calendar.MINUTE, 0 );
					c.set( Calendar.SECOND, 0 );
					
					currDate = c.getTime();
					// Setting the index to -1 lets the loop's increment restart the scan at the
					// first listed time of the next day. Example: at 19:00 with last due 18:30,
					// tomorrow's 09:00 matches, giving 14 h plus one minute, 50,460,000 ms.
					listIndex = -1;
				}
			}
		}
		else
		{
			// H, D, W and F are fixed lengths of 3,600,000, 86,400,000, 604,800,000 and
			// 1,296,000,000 ms; O, M, L and S depend on the calendar; any other letter leaves the
			// interval at 0.
			switch (strInterval.charAt(0))
			{
				case 'H' :
					interval =3600*1000 ; //hourly
					break;
				case 'D' :
					interval =24*3600*1000 ; //daily
					break;
				case 'W' :
					interval =(long)(24*3600*7)*1000 ;//weekly
					break;
				case 'F' :
					interval =(long)(24*3600*15)*1000 ;//fortnightly
					break;
				case 'O' :
					// 'O' is followed by a day count and yields the rest of the current month plus
					// that count. Example: last run on day 20 of a 30-day month with "O5" gives
					// (30 - 20) + 5 = 15 days, reaching day 5 of the next month.
					int days = Integer.parseInt( strInterval.substring(1).trim() );
					int monthDaysO = 0 ;
					if( lastFiredOn == 0 )
					{
						lastFiredOn = startDate ;
					}
					Timestamp timestamps1 	= new Timestamp( lastFiredOn );
					java.sql.Date date 	= new java.sql.Date( timestamps1.getTime() );
					SimpleDateFormat sdfo 	= new SimpleDateFormat( "dd-MM-yyyy" );
					String startDateStrO 	= sdfo.format( date );
					// Day, month and year are cut from the dd-MM-yyyy text at fixed positions,
					// formatted in the JVM's default time zone.
					int dateOfMonthO 	= Integer.parseInt( startDateStrO.substring( 0, 2 ) );
					int monthO 			= Integer.parseInt( startDateStrO.substring( 3, 5 ) );
					int yearO 			= Integer.parseInt( startDateStrO.substring( 6, 10 ) );
					int nextMonthDaysO 	= getMonthlyDays( monthO, yearO ) ;

					monthDaysO = ( nextMonthDaysO - dateOfMonthO ) + days ;
					interval =(long)monthDaysO*24*3600*1000 ;
					break;
				// 'M' steps one calendar month from the day of the last run.
				case 'M' :
					
					if( lastFiredOn == 0 )
					{
						lastFiredOn = startDate ;
					}
					Timestamp st 	= new Timestamp( lastFiredOn );
					java.sql.Date dateM=new java.sql.Date( st.getTime() );
					SimpleDateFormat sdf= new SimpleDateFormat( "dd-MM-yyyy" );
					String startDateStr=sdf.format( dateM );
					int dateOfMonth= Integer.parseInt( startDateStr.substring( 0, 2 ) );
					int month= Integer.parseInt( startDateStr.substring( 3, 5 ) );
					int year= Integer.parseInt( startDateStr.substring( 6, 10 ) );
					//interval is the no of days in a month
					int monthDays=0 ;
					if( lastFiredOn == 0 )
					{
						monthDays = getPreviousMonthlyDays( month, year );
					}
					else
					{
						monthDays=  getMonthlyDays( month, year );
					}
					monthDays=  getMonthlyDays( month, year );
					//nextMonthDays is no of days in next month
					int nextMonthDays= getNextMonthlyInterval( month, year );
					
					// Example: day 10 of a 30-day month gives 30 days, reaching day 10 of the next
					// month; day 31 of a 31-day month followed by a 30-day month is cut to 30
					// days, reaching day 30.
					if(dateOfMonth>nextMonthDays)
					{
						monthDays=nextMonthDays;
					}
					// The long cast comes before the multiplications, since 31 days is
					// 2,678,400,000 ms, more than an int holds.
					interval =(long)monthDays*24*3600*1000 ;
					BaseLogger.log("3", null, null,"interval in getInterval for month:" +"["+interval+"]");
					break;
				case 'L':

					Timestamp ts=new Timestamp(lastFiredOn) ;
					java.sql.Date dateL=new java.sql.Date( ts.getTime() );
					SimpleDateFormat sdfL= new SimpleDateFormat( "dd-MM-yyyy" );
					String startDateStrL=sdfL.format( dateL );
					int dateOfMonthL= Integer.parseInt( startDateStrL.substring( 0, 2 ) );
					int monthL= Integer.parseInt( startDateStrL.substring( 3, 5 ) );
					int yearL= Integer.parseInt( startDateStrL.substring( 6, 10 ) );
					// nextMonthDaysL is no of days in next month
					int nextMonthDaysL= getNextMonthlyInterval( monthL, yearL );
					// 'L' adds the length of the following month: from day 30 of a 30-day month
					// followed by a 31-day month, 31 days lead to day 31, the next last day.
					interval =(long)nextMonthDaysL*24*3600*1000 ;
					BaseLogger.log("3", null, null,"interval in getInterval for last day of month:" +"["+interval+"]");
					break;
				case 'S':
					if( lastFiredOn == 0 )
					{
						lastFiredOn = startDate ;
					}
					
					Timestamp timestamps 	= new Timestamp( lastFiredOn );
					java.sql.Date dateF 	= new java.sql.Date( timestamps.getTime() );
					SimpleDateFormat sdfF 	= new SimpleDateFormat( "dd-MM-yyyy" );
					String startDateStrF 	= sdfF.format( dateF );
					int dateOfMonthF 		= Integer.parseInt( startDateStrF.substring( 0, 2 ) );
					int monthF			 	= Integer.parseInt( startDateStrF.substring( 3, 5 ) );
					int yearF 				= Integer.parseInt( startDateStrF.substring( 6, 10 ) );
					int nextMonthDaysF = 0;
					nextMonthDaysF		= getMonthlyDays( monthF, yearF ) ;
					int result 			= nextMonthDaysF - dateOfMonthF + 1 ;
					// 'S' runs to the first day of the next month, counting the current day.
					// Example: day 10 of a 30-day month gives 30 - 10 + 1 = 21 days, reaching day
					// 1 of the next month.
					interval = (long)( nextMonthDaysF - dateOfMonthF + 1 ) * 24 * 3600 * 1000 ;
					break;						
			}
		}
		BaseLogger.log("2", null, null, "<SchedulerEJB><getInterval()>End");
		return new Long( ( long )interval );		
	}
	
	
	/**
	 * Returns the same day and time one calendar month later. For interval 'M' a day beyond the
	 * next month's length is cut to that length, and for 'L' the day becomes the next month's last
	 * day. Parse or format failures are wrapped in BaseException.
	 */
	public java.util.Date getNextMonth( java.util.Date dateObj,String interval )throws BaseException
	{
	  try
	   {
		String startDateStr1;
		SimpleDateFormat sdf = new SimpleDateFormat( "dd-MM-yyyy" );
		// The same date is formatted twice: first as dd-MM-yyyy for the date parts, then, after
		// applyPattern, as HH:mm for the time kept in the result.
		String startDateStr=sdf.format( dateObj );
		BaseLogger.log("3", null, null,"startDateStr"+startDateStr);
		sdf.applyPattern( "HH:mm" );
                
		String startTimeStr=sdf.format( dateObj );
		int nextdate= Integer.parseInt( startDateStr.substring( 0, 2 ) );
		int month= Integer.parseInt( startDateStr.substring( 3, 5 ) );
		if( month == 1 && ( nextdate == 28 || nextdate == 29 ) )
		      this.firstTimeJan = true;
		else if( month > 3 )
		      this.firstTimeJan = false;
		int year= Integer.parseInt( startDateStr.substring( 6, 10 ) );
		int nextmonthdays= this.getNextMonthlyInterval( month, year );
		// Example: day 31 of month 1 with 'M' becomes day 28 of month 2, or 29 when the year is
		// divisible by 4.
		if( nextdate >nextmonthdays && interval.charAt(0)== 'M')
		nextdate=nextmonthdays;
		else if((interval.charAt(0)== 'L')){
		  // last-day-of-month schedules always move to the last day of the next month
		  nextdate=nextmonthdays;
		  }
		
		// Month 12 wraps: (12 + 1) % 12 is 1, and a resulting month of 1 moves the year forward by
		// one below; month 11 gives 0, which is mapped to 12.
		month = ((month +1) % 12);
		month = month==0 ? 12 :month;
		String datestr= nextdate +"";
		String monthStr= month +"";
		int year1 = ( month ==1 ) ? Integer.parseInt( startDateStr.substring( 6, 10 ) )+1  : Integer.parseInt( startDateStr.substring( 6, 10 ) );
		// Day and month are zero-padded to two digits, so a result of day 5 in month 3 is written
		// 05-03- before the year and time are appended.
		startDateStr=datestr.length()==1?"0":"";
		startDateStr=startDateStr+nextdate+"-";
			
		startDateStr=startDateStr+(monthStr.length()==1?"0":"")+month+"-";			
		startDateStr=startDateStr+year1;
		
		startDateStr1=startDateStr +" "+startTimeStr;
		java.util.Date startDateObj = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse( startDateStr1 );
		return startDateObj;
		}
	     catch (Exception e)
	     {  
		throw new BaseException( e );
	     }
	}
	// Returns the number of days in the month following the given month
	public int getNextMonthlyInterval( int month,int year )throws BaseException
	{
		
		int interval=0;
		try
		{
			java.util.Date date=new java.util.Date();			
			int feb= ( (year % 4)==0 ) ?29:28;					// returns me February month days 
			//returns an array containing no of days in each month
			int [] days ={31,feb,31,30,31,30,31,31,30,31,30,31};
			// Indexing with month % 12 yields the following month: month 1 reads index 1,
			// February, and month 12 reads index 0, January's 31. February counts 29 days when
			// year is divisible by 4.
			interval=days[month % 12];
			return interval;
		}
		catch (Exception e)
		{
			throw new BaseException( e );
		}
	}
	/**
	 * Days in the given month, numbered 1 to 12; month 2 gives 29 when year is divisible by 4,
	 * otherwise 28. Month 0 gives index -1, and the resulting exception is wrapped in
	 * BaseException.
	 */
	public int getMonthlyDays( int month,int year )throws BaseException
	{
		
		int interval=0;
		try
		{
			int feb= ( (year % 4)==0 ) ?29:28;					// returns me February month days 
			//returns an array containing no of days in each month
			int [] days = { 31, feb, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
			interval	= days[ (month-1) % 12 ];
			return interval;
		}
		catch (Exception e)
		{
			throw new BaseException( e );
		}
	}
	// Returns the number of days in the month preceding the given month
	public int getPreviousMonthlyDays( int month,int year )throws BaseException
	{
		
		int interval=0;
		try
		{
			int feb= ( (year % 4)==0 ) ?29:28;					// returns me February month days 
			//returns an array containing no of days in each month
			int [] days = { 31, feb, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
			// Index month - 2 gives the preceding month for months 2 to 12, so month 3 reads
			// February; month 1 gives index -1, and that ArrayIndexOutOfBoundsException is wrapped
			// in BaseException.
			interval = days[ (month-2) % 12 ];
			return interval;
		}
		catch (Exception e)
		{
			throw new BaseException( e );
		}
	}

    /**
     * Doubles single quotes for use inside a SQL string literal, so it's becomes it''s; null
     * becomes the text "null".
     */
    private static String escapeQuotes( String value )
    {
    	return String.valueOf( value ).replace( "'", "''" );
    }

    /**
     * Returns a new ScheduleInfoEJB object on each call, typed as its local interface; any
     * failure, including building the naming context, is wrapped in BaseException.
     */
    private ScheduleInfoLocal getSchInfoRemoteObj() throws BaseException, RemoteException
    {
    	ScheduleInfoEJB schedulerInfo = null ;
        try
        {
        	AppConnectParm appConnect = new AppConnectParm() ;
			Properties p = appConnect.getProperty() ;
            InitialContext ctx = new InitialContext(p) ;
        	BaseLogger.log ( "3", null, null, "Looking Up for ScheduleInfoEJB ......" ) ;
			schedulerInfo = new ScheduleInfoEJB();
			return schedulerInfo;
        }
        catch( Exception e )
        {
        	throw new BaseException( e ) ;
        }
    }
    /**
     * Strips from schMdl, in place, every activity whose application id differs from actId, then
     * returns the model's text. Example: for activities A, B, C and actId B, A is removed at index
     * 0, the counter steps back so the new index 0, B, is checked and kept, and C is then removed,
     * leaving only B.
     */
    private String getScheduleStrFrAct( ScheduleModel schMdl, String actId ) throws Exception
    {
        try
        {
            ArrayList actList = schMdl.getActivitiesList() ;
            ApplicationParams appParams = null ;
            for( int actCtr = 0; actCtr < actList.size(); actCtr++ )
            {
            	
                appParams = ( ApplicationParams )actList.get( actCtr ) ;
                // Ids are compared with equals, so case must match here, unlike the
                // case-insensitive match in runActivity.
                if( !appParams.getApplnId().equals( actId ) )
                {
                    actList.remove( actCtr ) ;
                    actCtr-- ;
                }
           }
        }
        catch( Exception e )
        {
            throw e ;
        }
        return schMdl.toString() ;
    }
  /**
   * Reads LAST_FIRED_ON, REP_FREQ and START_DATE of a schedule and returns them as three
   * consecutive list entries per row, the start as a Timestamp with seconds and fractions cleared.
   * Errors are printed and logged, and whatever was collected so far is returned.
   */
  private ArrayList getScheduleInfo(String schId) throws Exception
{
	Connection connObj = null ;
	Statement stmt = null ;
	ArrayList scheInfo = null;
	 String strlastFiredOn = null;
	try
	{
		scheInfo = new ArrayList();
		ConnDriver mConnDriver = new ConnDriver();
		connObj = mConnDriver.getConnectDB("Driver");
		
		String sqlQuery = "SELECT LAST_FIRED_ON,REP_FREQ,START_DATE FROM SCHEDULES WHERE SCHEDULE_ID=?";
		BaseLogger.log("3", null, null,"getSchedulerInfo QUERT:----["+sqlQuery+"]");
		PreparedStatement infoPstmt = connObj.prepareStatement( sqlQuery );
		stmt = infoPstmt;
		infoPstmt.setString( 1, schId );
		ResultSet rs = infoPstmt.executeQuery();
		while(rs.next())
		{
			scheInfo.add(rs.getString("LAST_FIRED_ON"));
			scheInfo.add(rs.getString("REP_FREQ"));


			Timestamp startTimeStamp	= rs.getTimestamp("START_DATE") ;
			int startDate 			= startTimeStamp.getDate() ;
			int startMonth 			= startTimeStamp.getMonth() ;
			int startYear 			= startTimeStamp.getYear() ;
			int startHours 			= startTimeStamp.getHours() ;
			int startMinutes 		= startTimeStamp.getMinutes() ;
			// The deprecated getters give year minus 1900 and a zero-based month, the form the
			// deprecated constructor expects, so the rebuilt value keeps the same date, hour and
			// minute with seconds and nanos set to zero.
			Timestamp sqlDate		= new Timestamp( startYear, startMonth, startDate, startHours, startMinutes, 0, 0 ) ;
			BaseLogger.log ( "3", null, null, "DAY:-[" + startDate + "]--MONTH:-[" + startMonth + "]--YEAR:-[" + startYear + "]---HOURS:-[" + startHours + "]--MINUTES:-[" + startMinutes + "]" ) ;
			java.util.Calendar cal = java.util.Calendar.getInstance() ;
			cal.set(startYear+1900, startMonth, startDate, startHours, startMinutes, 0) ;
			scheInfo.add(sqlDate);
		}
		if (rs != null)
            	{
                	rs.close();
                	rs = null ;
            	}
		if( stmt != null )
            	{
                	stmt.close();
                	stmt = null ;
            	}
	    // An empty list is only logged; callers receive the empty list rather than an exception.
	    if(scheInfo.size()<1)
	    	{
	    		BaseLogger.log( "3", null, null, "Exception :ScheduleEJB :Scheduler Entry Not in the Database :==>\n" ) ;
	    	}
	}
	 catch( Exception e )
	{
		e.printStackTrace();
		BaseLogger.log( "0", null, null, "Exception :ScheduleEJB :getScheduleInfo :==>\n"+e );
	}
	finally
	{
		try
		{
			if (stmt != null)
			{
				stmt.close();
				stmt = null;
			}
			if (connObj != null)
			{
				connObj.close();
				connObj = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	return scheInfo;
	}
    	/**
    	 * Adds schInterval to the schedule's LAST_FIRED_ON and commits on a connection of its own.
    	 * Failures are printed and logged, not thrown.
    	 */
    	private void updateLastFiredOnToDB( String scheduleId,long schInterval ) throws Exception
	{
		Connection connObj = null;
		PreparedStatement pstmt = null;
		String sqlQuery = null;
		try
		{
			ConnDriver mConnDriver = new ConnDriver();
			connObj = mConnDriver.getConnectDB("Driver");
			
			long temp = 0;
			long temp2 = 0;
			// For DB2 the current value is read and the sum computed in Java, so 1,000 plus
			// 3,600,000 is written as '3601000'; other databases add the quoted interval to the
			// column in SQL.
			if( "DB2".equalsIgnoreCase( DB_NAME ) )
			{
				 sqlQuery = "select LAST_FIRED_ON from SCHEDULES WHERE SCHEDULE_ID=?";
				 pstmt = connObj.prepareStatement( sqlQuery ) ;
				 pstmt.setString( 1, scheduleId );
				 ResultSet rs = pstmt.executeQuery();
				while(rs.next())
					{
						temp = rs.getLong("LAST_FIRED_ON");
						BaseLogger.log( "3", null, null, "temp======" + temp ) ;
					}
					if( rs != null )
					{
						rs.close();
						rs = null;
					}
					if( pstmt != null )
					{
						pstmt.close();
						pstmt = null;
					}
					temp2 = temp + schInterval;
					BaseLogger.log( "3", null, null, "temp2======" + temp2 ) ;
			}
			if( "DB2".equalsIgnoreCase( DB_NAME ) )
			{
				// The DB2 total goes into the SQL text as a quoted literal; only the id is bound.
				sqlQuery = "UPDATE SCHEDULES SET LAST_FIRED_ON='" + temp2 + "' WHERE SCHEDULE_ID=?";
			}
			else
			{
				sqlQuery = "UPDATE SCHEDULES SET LAST_FIRED_ON=(LAST_FIRED_ON + '"+schInterval+"') WHERE SCHEDULE_ID=?";
			}
			pstmt = connObj.prepareStatement( sqlQuery ) ;
			pstmt.setString( 1, scheduleId );
			int result = pstmt.executeUpdate();
			if ( result >= 1 )
			{
				BaseLogger.log( "3", null, null, "Schedule Last Fired On Updated Successfully" ) ;
			}
			else
			{
				BaseLogger.log("3", null, null,"Schedule last Fired On NOT Updated ");
			}
			if( pstmt != null )
			{
				pstmt.close();
				pstmt = null;
			}
			// The commit happens only on success; the finally block still closes the connection
			// after a failure.
			connObj.commit();
			connObj.close() ;
		}
		catch( Exception e )
		{
			e.printStackTrace();
			BaseLogger.log( "0", null, null, "Exception :ScheduleInfoEJB :updateLastFiredOnToDB :==>\n"+e ) ;
		}
		finally
		{
			try
			{
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
				if (connObj != null)
				{
					connObj.close();
					connObj = null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
    	 /**
    	  * Changes the static flag, so every instance sees the new value.
    	  */
    	 private void setServerStarted( boolean serverStarted )
    	    {
    	    	IS_SERVER_START		= serverStarted ;
    	    }

    	    /**
    	     * TIMER_VERSION picks the flag: a value starting with "1" reads
    	     * StarterListener.IS_SERVER_START, one starting with "2" reads this class's flag, and
    	     * any other value gives false. An exception, such as from a null TIMER_VERSION, is
    	     * logged and also gives false.
    	     */
    	    private boolean isServerStarted()
    	    {
    	    	boolean rtnValue		= false ;
    	    	try
    	        {
    	    		if( CommonConstants.TIMER_VERSION.startsWith( "1" ) )
    					{
    						rtnValue		= StarterListener.IS_SERVER_START ;
    	    			}
    	    			else if( CommonConstants.TIMER_VERSION.startsWith( "2" ) )
    	    			{
    	    				rtnValue		= IS_SERVER_START ;
    	    			}
    	    		}
    	    	 catch( Exception e )
    		         {
    	            	 BaseLogger.log ( "0", null, null, "SchedulerEJB: isServerStarted:"+e ) ;
    		         }
    	    	 return rtnValue ;
    	    		}

    	 /**
    	  * Convenience form that passes no user information.
    	  */
    	 public String stopSelectedSchedule( String schId ) throws RemoteException, BaseException
    		{
    			return stopSelectedSchedule( schId, null ) ;
    			}

    	 /**
    	  * Sets the schedule's status to "C" through updateSelectedScheduleStatus, which, unlike
    	  * the call in stopSchedule, is given no connection by this method. Returns the schedule
    	  * id.
    	  */
    	 public String stopSelectedSchedule( String schId, UserInfoBean userInfo ) throws RemoteException, BaseException
    		{
    	BaseLogger.log ( "2", null, null, "[SchedulerEJB]Stoping shedule process for schedule Id from new :[" + schId + "]::["+userInfo+"]" ) ;
    			try
    			{     
    			
    				getSchInfoRemoteObj().updateSelectedScheduleStatus( schId, "C", userInfo ) ;
    			}
    			catch( BaseException be )
    			{
    				BaseLogger.log ( "0", null, null, "Exception :SchedulerEJB : stopSchedule :==>\n"+be.getMessage() ) ;
    				be.printStackTrace();
    				throw be ;
    			}
    			catch( Exception e )
    			{
    				BaseLogger.log ( "0", null, null, "Exception :SchedulerEJB :stopSchedule :==>\n"+e.getMessage() ) ;
    				e.printStackTrace();
    				throw new BaseException( e ) ;
    			}
    		
    			return schId ;
    		}
    		
    	 
		/**
		 * Returns USR_LEV of the USERS row whose CODE is userID, or -1 when there is no such row
		 * or the lookup fails; failures are logged and printed, not thrown.
		 */
		public int getUserLevel( String userID, UserInfoBean userInfo ) throws RemoteException, BaseException 
		{

			int userLevel = -1;
			Connection conn = null;
			PreparedStatement pstmt = null;
			
			try
			{
				ConnDriver conDriver = new ConnDriver();
				String transDB	= "Driver";
				conn = conDriver.getConnectDB(transDB);

				String selectUsrLevQuery = "SELECT USR_LEV FROM USERS WHERE CODE=?";
				
				pstmt = conn.prepareStatement( selectUsrLevQuery );
				pstmt.setString( 1, userID );
				ResultSet rs=pstmt.executeQuery();
				
				if ( rs.next() )
				{
	                userLevel = rs.getInt( "USR_LEV" );
				}
				
				if( rs != null )
				{
					rs.close();
					rs = null;
				}
				if( pstmt != null )
				{
					pstmt.close();
					pstmt = null;
				}
				}

				catch ( Exception e )
				{
					BaseLogger.log ( "0", null, null, "BaseException: CommonDBAccess: getUserLevel: ==>: User level Not Returned(Generic Exception)\n" );
					e.printStackTrace();
				}
				finally
				{
					try
					{
						if (pstmt != null)
						{
							pstmt.close();
							pstmt = null;
						}
						
						if (conn != null)
						{
							conn.close();
							conn = null;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			BaseLogger.log ( "3", null, null, "getUserLevel>>>>>>>>>>>>>>>>>>>>>>>"+userLevel ) ;
			return userLevel;
		} //end of getUserLevel
	
	/**
	 * Returns the OWNER of the schedule's SCHEDULES_INFO row, the empty string when there is no
	 * row or the lookup fails, and null when the column itself is null.
	 */
	public String getSchedulerOwner(String schedulerId, UserInfoBean userInfo) throws RemoteException, BaseException 
		{

	           String owner = "";
		      	Connection conn = null;
				PreparedStatement pstmt = null;
			
		try
		  {
			ConnDriver conDriver = new ConnDriver();
			String transDB	= "Driver";
			conn = conDriver.getConnectDB(transDB);

			String selectUsrLevQuery = "SELECT Owner FROM Schedules_Info WHERE Schedule_Id=?";
		    	
		    	pstmt = conn.prepareStatement( selectUsrLevQuery );
		    	pstmt.setString( 1, schedulerId );
		    	ResultSet rs=pstmt.executeQuery();
		    	
		    	if ( rs.next() )
		    	{
	                     owner = rs.getString( "Owner" );
		    	}
		    	
		    	if( rs != null )
		    	{
		    		rs.close();  
		    		rs = null;
		    	}
		    	if( pstmt != null )
		    	{
		    		pstmt.close();
		    		pstmt = null;
		    	}
	           }

	           catch ( Exception e )
	           {
	        	BaseLogger.log ( "0", null, null, "BaseException: CommonDBAccess: owner: ==>: User level Not Returned(Generic Exception)\n" );
	        	e.printStackTrace();
	           }
	           finally
	           {
	                try
	                {
	                    if (pstmt != null)
	                    {
	                        pstmt.close();
	                        pstmt = null;
	                    }
	                	
	                    if (conn != null)
	                    {
	                        conn.close();
	                        conn = null;
	                    }
	                }
	                catch (Exception e)
	                {
					
	                    try {
	                        throw e;
	                    } catch (Exception e11) {
	                        e11.printStackTrace();
	                    }
	                }
	           }
		BaseLogger.log ( "3", null, null, "owner>>>>>>>>>>>>>>>>>>>>>>>"+owner ) ;
	           return owner;
		 } //end of owner				
		
	    /**
	     * Tells whether the current time is within two minutes of any HH:mm entry in a
	     * comma-separated list. A parse failure, such as an entry without ':', is logged and gives
	     * false.
	     */
	    private boolean checkFixedHourScheduleTime( String schInterval )
	    {
	    	boolean isExecuteSch = false;
	    	try
	    	{
	    		SimpleDateFormat formatter = new SimpleDateFormat( "dd/MM/yyyy HH:mm:ss" );
	    		java.util.Date date = new java.util.Date();
	    		String currentDate = formatter.format(date);
	    		BaseLogger.log( "3", null, null, "date : [" + currentDate + "]" );
	    		// The time is cut from the formatted date: after the last space comes HH:mm:ss,
	    		// and dropping the part after the last colon leaves HH:mm.
	    		String currentTime = currentDate.substring( currentDate.lastIndexOf(" ") + 1 );
				currentTime = currentTime.substring( 0, currentTime.lastIndexOf(":") );
				BaseLogger.log( "3", null, null, "currentTime : [" + currentTime + "]" );
				
				ArrayList<String> strIntervalList = new ArrayList<String>( Arrays.asList( schInterval.split( "\\s*,\\s*" ) ) );
				BaseLogger.log( "3", null, null, "strIntervalList : [" + strIntervalList + "]" );
				int listIndex = 0;
				int intervalSize = strIntervalList.size();
				// Every entry is checked, so a later non-matching entry cannot clear an earlier
				// match.
				for( listIndex = 0; listIndex < intervalSize ; ++listIndex )
				{
					String intervalHourStr = strIntervalList.get( listIndex );
					// Each entry is split at ':' into hour and minute, and parseInt compares them
					// as numbers, so 9:05 and 09:05 are treated alike.
					String[] intervalTime = intervalHourStr.split( ":" );
					String inHour = intervalTime[0];
					String inMin = intervalTime[1];
					
					String[] currentHour = currentTime.split( ":" );
					String cuHour = currentHour[0];
					String cuMin = currentHour[1];
					
					// a configured time matches when it lies within two minutes of the current time
					if( Integer.parseInt( inHour ) == Integer.parseInt( cuHour )  ) 
					{
						Integer currMin = Integer.parseInt( cuMin );
						Integer interMin = Integer.parseInt( inMin );
						// Example: at 09:01 the entry 09:00 matches, since 0 lies between -1 and
						// 3, while 08:59 does not, because its hour differs.
						if( interMin >= ( currMin - 2 ) && interMin <= ( currMin + 2 ) )
						{
							isExecuteSch = true;
						}
					}
				}
				return isExecuteSch;
	    	}
	    	catch( Exception e )
	    	{
	    		BaseLogger.log( "0", null, null, "Exception in checkFixedHourScheduleTime ["+e.getMessage()+"]"  );
	    		e.printStackTrace();
	    	}
	    	return isExecuteSch;
	    }
}
