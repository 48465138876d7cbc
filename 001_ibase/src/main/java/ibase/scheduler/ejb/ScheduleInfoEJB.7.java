package ibase.scheduler.ejb;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import javax.ejb.Stateless;

@Stateless
public class ScheduleInfoEJB implements ScheduleInfoLocal, ScheduleInfoRemote
{
	/**
	 * Maps upper-case day names to Calendar.DAY_OF_WEEK values; shared by all bean instances.
	 * Lookups of names not present skip the day adjustment.
	 */
	static HashMap <String, Integer> calDayMap = new HashMap <String, Integer> ();
	
	/*
	 * Reads the schedule with the given ID, checks whether the current time falls
	 * inside its exclusion window (start/end day and time) and, if not, returns the
	 * schedule described as XML.
	 */
	@Override
	public String getScheduledFromDB(String schID) throws RemoteException,BaseException
	{
		Connection conn = null;
		PreparedStatement pstmtSch 	= null;
		
		
		String scheduleStr = null;
		try
		{
			BaseLogger.log("3", null, null,"ScheduleInfoEJB >> getScheduledFromDB is called.........");
			
			StringBuffer schBuffer = new StringBuffer();
			schBuffer.append("<ROOT>");
			schBuffer.append("<SCHEDULES>");
			
			ConnDriver mConnDriver = new ConnDriver();
			conn = mConnDriver.getConnectDB("Driver");
			E12GenericUtility genericUtility =new E12GenericUtility();			
			SimpleDateFormat dbFormat = new SimpleDateFormat(genericUtility.getDBDateFormat());
			SimpleDateFormat applFormat = new SimpleDateFormat(genericUtility.getApplDateFormat());
			SimpleDateFormat applDateTimeFmt = new SimpleDateFormat(genericUtility.getApplDateTimeFormat());			
			Calendar calCurr = Calendar.getInstance();

			String curDateOnly = applFormat.format(calCurr.getTime()); 
			
			String appServerIP = this.getAppServerIPAddr();
			BaseLogger.log("3", null, null,"appServerIP getScheduledFromDB 1  =[ "+appServerIP+"]");
			String sqlQuery = "SELECT SI.SCHEDULE_ID, SI.SCHEDULE_NAME, SI.OWNER, SI.OWNER_TYPE, SI.START_DATE, SI.START_TIME, "+
							  "SI.INTERVAL, SI.RUNMODE, SI.SCHEDULE_OBJ_ID, SI.SCHEDULE_OBJ_NAME, SI.SCHEDULE_OBJ_TYPE, SI.USERINFO_XML, SI.ACTUALPARAMETERS, "+
					          "SC.DESCR, SC.SCHEDULE_TYPE, SC.LAST_FIRED_ON, SC.REP_FREQ, SC.END_DATE, SC.LAST_FIRED_DATE, SC.NEXT_DUE_DATE, "+
					          "SI.EXCLUDE_START_DAY, SI.EXCLUDE_START_TIME, SI.EXCLUDE_END_DAY, SI.EXCLUDE_END_TIME, SI.BUSI_EVENT "+						  
					          "FROM SCHEDULES_INFO SI, SCHEDULES SC" +
							  " where SI.SCHEDULE_ID = SC.SCHEDULE_ID AND SC.SCHEDULE_ID = ? ";
				
			pstmtSch = conn.prepareStatement(sqlQuery);
			pstmtSch.setString(1, schID);
			ResultSet rsSch = pstmtSch.executeQuery();
			// Only the first matching row is used; if none match, the empty wrapper is returned.
			if(rsSch.next())
			{
				String excStartDay = checkNull(rsSch.getString("EXCLUDE_START_DAY"));
				String excStartTime = checkNull(rsSch.getString("EXCLUDE_START_TIME"));
				String excEndDay = checkNull(rsSch.getString("EXCLUDE_END_DAY"));
				String excEndTime = checkNull(rsSch.getString("EXCLUDE_END_TIME"));
				
				BaseLogger.log("3", null, null,"\nexcStartDay =["+excStartDay+"] \nexcStartTime =["+excStartTime+"] \nexcEndDay=["+excEndDay+"] \nexcEndTime =["+excEndTime+"]");
				
				int hour = 0;
				int min = 0;
				int startDay = 0;
				int endDay = 0;
				boolean toBeInclude = true;
				boolean toBeExclude = false;
				boolean isTimePart = false;

				Calendar calStart = Calendar.getInstance();
				// Parsing the formatted date drops the time of day, so calStart begins at midnight
				// today before day or time fields are applied.
				calStart.setTime(applFormat.parse(curDateOnly));
				Calendar calEnd = Calendar.getInstance();
				calEnd.setTime(applFormat.parse(curDateOnly));
				// Day names are matched case-insensitively against calDayMap; an unknown or blank
				// name leaves calStart on today and startDay at 0.
				if(excStartDay.length() > 0 && calDayMap.containsKey(excStartDay.toUpperCase()))
				{
					toBeExclude = true;
					startDay = ((Integer)calDayMap.get(excStartDay.toUpperCase())).intValue();
					calStart.set(Calendar.DAY_OF_WEEK, startDay);
					
				}
				if( excStartTime!=null && excStartTime.trim().length() > 0)
				{
					isTimePart = true;
					// A start time alone also activates exclusion; with no start day, calStart
					// stays on today's date at that time.
					toBeExclude = true;
					// "HH:MM" sets both fields; a bare number is taken as the hour with minute 0.
					// Any non-numeric part throws NumberFormatException, which surfaces as
					// BaseException.
					if( excStartTime.indexOf(":") !=  -1)
					{
						hour = Integer.parseInt(excStartTime.substring(0,excStartTime.indexOf(":")));
						min = Integer.parseInt(excStartTime.substring(excStartTime.indexOf(":")+1));
					}
					else
					{
						hour = Integer.parseInt(excStartTime);
						min = 0;
					}
					calStart.set(Calendar.HOUR_OF_DAY,hour);
					calStart.set(Calendar.MINUTE,min);
					
				}

				// Reset so end-time parsing does not inherit the start hour and minute. endDay is
				// reset because the day lookup below may not run.
				hour = 0;
				min = 0;
				endDay = 0;
				// toBeExclude is not set here: an end day alone, with no start day or times, never
				// activates exclusion.
				if(excEndDay.length() > 0 && calDayMap.containsKey(excEndDay.toUpperCase()))
				{
					endDay = ((Integer)calDayMap.get(excEndDay.toUpperCase())).intValue();
					
					// Exclusion window wraps past the end of the week
					if(startDay > endDay)
					{
						// Wrap case: count forward from the start day instead of setting
						// DAY_OF_WEEK, which would land earlier in the same week. Example: start
						// 6, end 2 gives (7-6)+2 = 3 days added to calStart.
						calEnd.setTime(calStart.getTime());						
						endDay = (7 - startDay) + endDay;
						calEnd.add(Calendar.DATE,endDay);
						
					}						
					else
						calEnd.set(Calendar.DAY_OF_WEEK, endDay);
					BaseLogger.log("3", null, null,"endDay1 =["+endDay+"]");
				}

				if( excEndTime!=null && excEndTime.trim().length() > 0)
				{
					isTimePart = true;
					toBeExclude = true;
					if( excEndTime.indexOf(":") !=  -1)
					{
						hour = Integer.parseInt(excEndTime.substring(0,excEndTime.indexOf(":")));
						min = Integer.parseInt(excEndTime.substring(excEndTime.indexOf(":")+1));
					}
					else
					{
						hour = Integer.parseInt(excEndTime);
						min = 0;
					}
					calEnd.set(Calendar.HOUR_OF_DAY,hour);
					calEnd.set(Calendar.MINUTE,min);
					
				}
				
				String newStartDate = applDateTimeFmt.format(calStart.getTime());
				String newEndDate = applDateTimeFmt.format(calEnd.getTime());
				String currDate = applDateTimeFmt.format(calCurr.getTime());
				BaseLogger.log("3", null, null,"\nnewStartDate =["+newStartDate+"] \nnewEndDate =["+newEndDate+"] \ncurrDate=["+currDate+"]");				
				BaseLogger.log("3", null, null,"toBeExclude =["+toBeExclude+"]");
				BaseLogger.log("3", null, null,"calCurr.compareTo(calStart) =["+calCurr.compareTo(calStart)+"]");
				BaseLogger.log("3", null, null,"calCurr.compareTo(calEnd) =["+calCurr.compareTo(calEnd)+"]");
				
				if(toBeExclude)
				{
					// Day-only window covering a single weekday: the whole day is excluded by
					// weekday match, since calStart and calEnd both sit at midnight and the range
					// test would only match that instant.
					if(isTimePart == false && calCurr.get(Calendar.DAY_OF_WEEK) == startDay && calCurr.get(Calendar.DAY_OF_WEEK) == endDay)
					{
						toBeInclude = false;
					}
					else if( calCurr.compareTo(calStart) >= 0 && calCurr.compareTo(calEnd) <= 0)
					{
						toBeInclude = false;
					}
				}
				else
				{
					toBeExclude = false;
					toBeInclude = true;
				}
				BaseLogger.log("3", null, null,"\ntoBeInclude =["+toBeInclude+"] \ntoBeExclude =["+toBeExclude+"]");
				if( toBeInclude)
				{
					// Written only when the schedule is outside its exclusion window; otherwise
					// the result still holds the empty ROOT/SCHEDULES wrapper.
					schBuffer.append("<SCHEDULE id=\"" + checkNull(rsSch.getString("SCHEDULE_ID"))+ "\" schtype=\"" + checkNull(rsSch.getString("SCHEDULE_TYPE")) + "\">");
					schBuffer.append("<NAME><![CDATA[" + checkNull(rsSch.getString("SCHEDULE_NAME")) + "]]></NAME>");

					schBuffer.append("<SCHEDULEINFO/>");
					schBuffer.append("<OWNER TYPE=\"" + checkNull(rsSch.getString("OWNER_TYPE")) + "\"><![CDATA[" + checkNull(rsSch.getString("OWNER") ) + "]]></OWNER>");
					schBuffer.append("<START_DATE><![CDATA[" + checkNull(rsSch.getString("START_DATE")) + "]]></START_DATE>");
					schBuffer.append("<START_TIME><![CDATA[" + checkNull(rsSch.getString("START_TIME")) + "]]></START_TIME>");
					schBuffer.append("<LAST_SCH_FIRE_ON><![CDATA[" + checkNull(rsSch.getString("LAST_FIRED_ON")) + "]]></LAST_SCH_FIRE_ON>");
					schBuffer.append("<NEXT_DUE_DATE><![CDATA[" + checkNull(rsSch.getString("NEXT_DUE_DATE")) + "]]></NEXT_DUE_DATE>");
					schBuffer.append("<INTERVAL><![CDATA[" + checkNull(rsSch.getString("INTERVAL")) + "]]></INTERVAL>");
					// Concatenating null writes the literal text "null" into these four elements.
					schBuffer.append("<SCHEDULE_SEQ><![CDATA[" + null + "]]></SCHEDULE_SEQ><EXCEPTION_TYPE><![CDATA[" + null + "]]></EXCEPTION_TYPE><CRITERIA><![CDATA[" + null + "]]></CRITERIA><DEBUG_MODE><![CDATA[" + null + "]]></DEBUG_MODE>");
					schBuffer.append("<STATUS><![CDATA[" + checkNull(rsSch.getString("SCHEDULE_TYPE")) + "]]></STATUS>");
					schBuffer.append("<EXCLUDE_START_DAY><![CDATA[" + excStartDay + "]]></EXCLUDE_START_DAY>");
					schBuffer.append("<EXCLUDE_START_TIME><![CDATA[" + excStartTime + "]]></EXCLUDE_START_TIME>");
					schBuffer.append("<EXCLUDE_END_DAY><![CDATA[" + excEndDay + "]]></EXCLUDE_END_DAY>");
					schBuffer.append("<EXCLUDE_END_TIME><![CDATA[" + excEndTime + "]]></EXCLUDE_END_TIME>");
					schBuffer.append("<BUSI_EVENT><![CDATA[" + checkNull(rsSch.getString("BUSI_EVENT")) + "]]></BUSI_EVENT>"); 
					
					// USERINFO_XML and ACTUALPARAMETERS are inserted as raw markup, not CDATA, so
					// they must already be well-formed XML fragments.
					schBuffer.append(checkNull(rsSch.getString("USERINFO_XML")));
					schBuffer.append("<RUNMODE><![CDATA[" + checkNull(rsSch.getString("RUNMODE")) + "]]></RUNMODE>");
					schBuffer.append("<SCHEDULE_OBJ id=\"" + checkNull(rsSch.getString("SCHEDULE_OBJ_ID")) + "\" name=\""+checkNull(rsSch.getString("SCHEDULE_OBJ_NAME"))+"\" type=\""+checkNull(rsSch.getString("SCHEDULE_OBJ_TYPE"))+"\">");
					schBuffer.append(checkNull(rsSch.getString("ACTUALPARAMETERS")));
					
					schBuffer.append("</SCHEDULE_OBJ>");
					schBuffer.append("</SCHEDULE>");
				}
			}
			// Closed here on success; the finally block repeats the statement close for the
			// failure path and always closes the connection.
			if (pstmtSch != null) 
			{ 
				pstmtSch.close(); 
				pstmtSch = null; 
			}
			if (rsSch != null) 
			{ 
				rsSch.close(); 
				rsSch = null; 
			}
			
			schBuffer.append("</SCHEDULES>");
			schBuffer.append("</ROOT>");
			scheduleStr = schBuffer.toString(); 
		}
		catch (BaseException be)
		{
			throw be;
		}
		catch(Exception e)
		{						
			// Every other failure, including date parsing and SQL errors, is wrapped so callers
			// only see BaseException.
			throw new BaseException(e);
		}
		finally
		{
			try
			{ 
				if (pstmtSch != null) 
				{ 
					pstmtSch.close(); 
					pstmtSch = null; 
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
		return scheduleStr;			
	}
	/**
	 * @param 	schXMLString 	XML representing a single schedule
	 * @param	action			String represent Add, Modify, Delete
	 *
	 */
	
	public void modifyInfo(String schXMLString, String action) throws RemoteException,BaseException
	{
		// Delegates with a null third argument.
		modifyInfo(schXMLString, action, null);
	}
}
