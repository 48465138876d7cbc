package ibase.scheduler.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import javax.ejb.Stateless;

@Stateless
public class ScheduleInfoEJB implements ScheduleInfoLocal, ScheduleInfoRemote 
{
	/**
	 * This map is shared by all bean instances. It maps upper-cased day names to Calendar
	 * DAY_OF_WEEK values. Day names not in the map are ignored, so with an empty map no day-based
	 * exclusion ever applies.
	 */
	static HashMap calDayMap = new HashMap();

	/**
	 * Gathers the schedules of this application server that are due, applies
	 * the exclusion day and time windows to each one, and builds an XML
	 * description of the schedules to fire. Excluded schedules with a short
	 * interval get their next due date moved past the exclusion window.
	 */
	@Override
	public String getSchedulersToBeFired() throws RemoteException, BaseException 
	{
		BaseLogger.log("2", null, null, "Arjun getSchedulersToBeFired()--");
		String allScheduleStr = null;

		Connection conn = null;
		PreparedStatement pstmtSch = null;

		String DB_NAME = "";

		String sqlQuery = "";

		try 
		{
			
			BaseLogger.log("3", null, null, "calDayMap ::"+calDayMap);

			StringBuffer schBuffer = new StringBuffer("<ROOT><SCHEDULES>");
		
			ConnDriver mConnDriver = new ConnDriver();
			conn = mConnDriver.getConnectDB ("Driver");

			DB_NAME = CommonConstants.DB_NAME;

			BaseLogger.log("3", null, null, "DB_NAME:" + DB_NAME);

			E12GenericUtility genericUtility = new E12GenericUtility();

			SimpleDateFormat dbDateFormat = new SimpleDateFormat(genericUtility.getDBDateFormat());
			SimpleDateFormat applFormat = new SimpleDateFormat(genericUtility.getApplDateFormat());
			SimpleDateFormat applDateTimeFmt = new SimpleDateFormat(genericUtility.getApplDateTimeFormat());

			Calendar calCurr = Calendar.getInstance();
			// The current date is captured once, so every row in this poll is judged against the
			// same "now" in calCurr.
			String curDateOnly = applFormat.format(calCurr.getTime());

			if ("db2".equalsIgnoreCase(DB_NAME))
			{
				sqlQuery = "SELECT SI.SCHEDULE_ID, SI.SCHEDULE_NAME, SI.OWNER, SI.OWNER_TYPE, SI.START_DATE, SI.START_TIME, SI.INTERVAL, SC.APP_SERVER_IP, SI.RUNMODE, SI.SCHEDULE_OBJ_ID, SI.SCHEDULE_OBJ_NAME, SI.SCHEDULE_OBJ_TYPE, SI.USERINFO_XML, SI.ACTUALPARAMETERS, SC.DESCR, SC.SCHEDULE_TYPE, SC.LAST_FIRED_ON, SC.REP_FREQ, SC.END_DATE, SC.LAST_FIRED_DATE, SC.NEXT_DUE_DATE, EXCLUDE_START_DAY, SI.EXCLUDE_START_TIME, SI.EXCLUDE_END_DAY, SI.EXCLUDE_END_TIME, SI.BUSI_EVENT FROM SCHEDULES_INFO SI, SCHEDULES SC where SI.SCHEDULE_ID = SC.SCHEDULE_ID and SC.SCHEDULE_TYPE != 'C' and NEXT_DUE_DATE <= CURRENT TIMESTAMP AND SC.APP_SERVER_IP = ?";
				BaseLogger.log("3", null, null, "DB_NAme" +DB_NAME +"ScheduleInfoEJB:SQLQUERY:-"+sqlQuery);

			} else if ("MSSQL".equalsIgnoreCase(DB_NAME)) 
			{
				sqlQuery = "SELECT SI.SCHEDULE_ID, SI.SCHEDULE_NAME, SI.OWNER, SI.OWNER_TYPE, SI.START_DATE, SI.START_TIME, SI.INTERVAL, SC.APP_SERVER_IP, SI.RUNMODE, SI.SCHEDULE_OBJ_ID, SI.SCHEDULE_OBJ_NAME, SI.SCHEDULE_OBJ_TYPE, SI.USERINFO_XML, SI.ACTUALPARAMETERS, SC.DESCR, SC.SCHEDULE_TYPE, SC.LAST_FIRED_ON, SC.REP_FREQ, SC.END_DATE, SC.LAST_FIRED_DATE, SC.NEXT_DUE_DATE, EXCLUDE_START_DAY, SI.EXCLUDE_START_TIME, SI.EXCLUDE_END_DAY, SI.EXCLUDE_END_TIME, SI.BUSI_EVENT FROM SCHEDULES_INFO SI, SCHEDULES SC where SI.SCHEDULE_ID = SC.SCHEDULE_ID and SC.SCHEDULE_TYPE != 'C' and NEXT_DUE_DATE <= CURRENT_TIMESTAMP AND SC.APP_SERVER_IP = ?";
				BaseLogger.log("3", null, null, "DB_NAme" +DB_NAME +"ScheduleInfoEJB:SQLQUERY:-"+sqlQuery);

			} else if (DB_NAME.equalsIgnoreCase("oracle")) 
			{
				sqlQuery = "SELECT SI.SCHEDULE_ID, SI.SCHEDULE_NAME, SI.OWNER, SI.OWNER_TYPE, SI.START_DATE, SI.START_TIME, SI.INTERVAL, SC.APP_SERVER_IP, SI.RUNMODE, SI.SCHEDULE_OBJ_ID, SI.SCHEDULE_OBJ_NAME, SI.SCHEDULE_OBJ_TYPE, SI.USERINFO_XML, SI.ACTUALPARAMETERS, SC.DESCR, SC.SCHEDULE_TYPE, SC.LAST_FIRED_ON, SC.REP_FREQ, SC.END_DATE, SC.LAST_FIRED_DATE, SC.NEXT_DUE_DATE, EXCLUDE_START_DAY, SI.EXCLUDE_START_TIME, EXCLUDE_END_DAY, SI.EXCLUDE_END_TIME, SI.BUSI_EVENT FROM SCHEDULES_INFO SI, SCHEDULES SC where SI.SCHEDULE_ID = SC.SCHEDULE_ID AND SC.SCHEDULE_TYPE != 'C'  AND SC.APP_SERVER_IP = ? AND NEXT_DUE_DATE <= ? ";
				BaseLogger.log("3", null, null, "DB_NAme" +DB_NAME +"ScheduleInfoEJB:SQLQUERY:-"+sqlQuery);

			}
			else if ("mysql".equalsIgnoreCase(DB_NAME)) 
			{
				sqlQuery = "SELECT SI.SCHEDULE_ID, SI.SCHEDULE_NAME, SI.OWNER, SI.OWNER_TYPE, SI.START_DATE, SI.START_TIME, SI.INTERVAL, SC.APP_SERVER_IP, SI.RUNMODE, SI.SCHEDULE_OBJ_ID, SI.SCHEDULE_OBJ_NAME, SI.SCHEDULE_OBJ_TYPE, SI.USERINFO_XML, SI.ACTUALPARAMETERS, SC.DESCR, SC.SCHEDULE_TYPE, SC.LAST_FIRED_ON, SC.REP_FREQ, SC.END_DATE, SC.LAST_FIRED_DATE, SC.NEXT_DUE_DATE, EXCLUDE_START_DAY, SI.EXCLUDE_START_TIME, EXCLUDE_END_DAY, SI.EXCLUDE_END_TIME, SI.BUSI_EVENT FROM SCHEDULES_INFO SI, SCHEDULES SC where SI.SCHEDULE_ID = SC.SCHEDULE_ID AND SC.SCHEDULE_TYPE != 'C' and NEXT_DUE_DATE <= SYSDATE() AND SC.APP_SERVER_IP = ?";
				BaseLogger.log("3", null, null, "DB_NAme" +DB_NAME +"ScheduleInfoEJB:SQLQUERY:-"+sqlQuery);

			}
			String appServerIP = this.getAppServerIPAddr();
			pstmtSch = conn.prepareStatement(sqlQuery);
			pstmtSch.setString(1, appServerIP);

			// Oracle compares the due date against the application server's time
			if(DB_NAME.equalsIgnoreCase("oracle"))
			{
				String appServerDateTime = applDateTimeFmt.format(new Date());
				String appServerDateTimeStr = genericUtility.getValidDateTimeString(appServerDateTime, genericUtility.getApplDateTimeFormat(), genericUtility.getDBDateTimeFormat());
				System.out.println("NEXT_SCHEDULE_DATE appServerDateTime : " + appServerDateTimeStr);
				// For Oracle, the second parameter is the application server's clock, converted to
				// the DB date-time format. The other databases compare against their own current
				// time inside the SQL.
				pstmtSch.setTimestamp(2 , Timestamp.valueOf(appServerDateTimeStr));
			}

			ResultSet rsSch = pstmtSch.executeQuery();

			BaseLogger.log("3", null, null, "ScheduleInfoEJB:ResultSet::" +rsSch.toString());

			while (rsSch.next()) 
			{
				String excStartDay = checkNull(rsSch.getString("EXCLUDE_START_DAY"));
				String excStartTime = checkNull(rsSch.getString("EXCLUDE_START_TIME"));
				String excEndDay = checkNull(rsSch.getString("EXCLUDE_END_DAY"));
				String excEndTime = checkNull(rsSch.getString("EXCLUDE_END_TIME"));

				String scheduleID = checkNull(rsSch.getString("SCHEDULE_ID"));
				String schInterval = checkNull(rsSch.getString("INTERVAL"));

				BaseLogger.log("3", null, null, "\nexcStartDay =[" + excStartDay + "] \nexcStartTime =[" + excStartTime + "] \nexcEndDay=[" + excEndDay
						+ "] \nexcEndTime =[" + excEndTime + "]");

				int hour, minute, startDay;
				startDay = 0;

				boolean toBeInclude = true;
				boolean toBeExclude = false;
				boolean isTimePart = false;

				Calendar calStart = Calendar.getInstance();
				// calStart and calEnd begin at today's midnight, because curDateOnly holds only
				// the date part. Exclusion times are then laid over that date.
				calStart.setTime(applFormat.parse(curDateOnly));
				Calendar calEnd = Calendar.getInstance();
				calEnd.setTime(applFormat.parse(curDateOnly));

				hour = 0;
				minute = 0;

				if (excStartDay.length() > 0 && calDayMap.containsKey(excStartDay.toUpperCase())) 
				{
					toBeExclude = true;
					startDay = ((Integer) calDayMap.get(excStartDay.toUpperCase())).intValue();
					// Setting DAY_OF_WEEK moves the date within the current calendar week. It may
					// land before today.
					calStart.set(Calendar.DAY_OF_WEEK, startDay);
				}

				if (excStartTime != null && excStartTime.trim().length() > 0) 
				{
					isTimePart = true;
					toBeExclude = true;

					if (excStartTime.indexOf(":") != -1) 
					{
						// Times are read as "H:MM" or as a bare hour, where "9" means 09:00. Text
						// that is not numeric throws NumberFormatException, which is rethrown as
						// BaseException and aborts the whole poll.
						hour = Integer.parseInt(excStartTime.substring(0, excStartTime.indexOf(":")));
						minute = Integer.parseInt(excStartTime.substring(excStartTime.indexOf(":") + 1));
					} else 
					{
						hour = Integer.parseInt(excStartTime);
						minute = 0;
					}
					calStart.set(Calendar.HOUR_OF_DAY, hour);
					calStart.set(Calendar.MINUTE, minute);
				}

				hour = 0;
				minute = 0;
				int endDay = 0;

				if (excEndDay.length() > 0 && calDayMap.containsKey(excEndDay.toUpperCase())) 
				{
					// The start day, or 0 when there is none, decides whether the end day wraps.
					endDay = ((Integer) calDayMap.get(excEndDay.toUpperCase())).intValue();

					// An end day before the start day wraps into the following week
					if (startDay > endDay) {
						calEnd.setTime(calStart.getTime());
						// An end day earlier in the week than the start day wraps into the next
						// week. The end is counted forward from calStart, so it also keeps the
						// start time. Example: start Friday (6), end Monday (2) gives 7 - 6 + 2 =
						// 3 days after Friday, which is Monday.
						endDay = 7 - startDay + endDay;
						calEnd.add(Calendar.DATE, endDay);
					} else {
						// When the end day is on or after the start day, it is placed in the
						// current week. calEnd keeps midnight unless an end time follows.
						calEnd.set(Calendar.DAY_OF_WEEK, endDay);
					}

					BaseLogger.log("3", null, null, "endDay1 =[" + endDay + "]");
				}

				if (excEndTime != null && excEndTime.trim().length() > 0) 
				{
					isTimePart = true;
					toBeExclude = true;

					if (excEndTime.indexOf(":") != -1) 
					{
						// This uses the same "H:MM" or bare-hour parsing as the start time.
						hour = Integer.parseInt(excEndTime.substring(0, excEndTime.indexOf(":")));
						minute = Integer.parseInt(excEndTime.substring(excEndTime.indexOf(":") + 1));
					} else 
					{
						hour = Integer.parseInt(excEndTime);
						minute = 0;
					}

					calEnd.set(Calendar.HOUR_OF_DAY, hour);
					calEnd.set(Calendar.MINUTE, minute);
				}

				String newStartDate = applDateTimeFmt.format(calStart.getTime());
				String newEndDate = applDateTimeFmt.format(calEnd.getTime());
				String currDate = applDateTimeFmt.format(calCurr.getTime());

				BaseLogger.log("3", null, null, "\nnewStartDate =[" + newStartDate + "] \nnewEndDate =[" + newEndDate + "] \ncurrDate=[" + currDate + "]");

				BaseLogger.log("3", null, null, "toBeExclude =[" + toBeExclude + "]");
				BaseLogger.log("3", null, null, "calCurr.compareTo(calStart) =[" + calCurr.compareTo(calStart) + "]");
				BaseLogger.log("3", null, null, "calCurr.compareTo(calEnd) =[" + calCurr.compareTo(calEnd) + "]");
				
				// A schedule is excluded only when at least one day or time bound was recognised.
				// Otherwise it is always included.
				if (toBeExclude) 
				{
					// This is a day-only exclusion with no start or end time. It excludes the
					// schedule only when today is both the start day and the end day.
					if (!isTimePart && (calCurr.get(Calendar.DAY_OF_WEEK) == startDay) && (calCurr.get(Calendar.DAY_OF_WEEK) == endDay)) 
					{
						toBeInclude = false;

					} else if (calCurr.compareTo(calStart) >= 0 && calCurr.compareTo(calEnd) <= 0) 
					{
						toBeInclude = false;
					}
				}
				else 
				{
					toBeInclude = true;
					toBeExclude = false;
				}

				BaseLogger.log("3", null, null, "\ntoBeInclude =[" + toBeInclude + "] \ntoBeExclude =[" + toBeExclude + "]");

				// Generate Data for all present schedules with their present
				// running status.
				if (toBeInclude) 
				{
					// Each included row produces one SCHEDULE element. STATUS repeats
					// SCHEDULE_TYPE.
					schBuffer.append("<SCHEDULE id=\"" + checkNull(rsSch.getString("SCHEDULE_ID")) + "\" schtype" + "=\""
							+ checkNull(rsSch.getString("SCHEDULE_TYPE")) + "\">");

					schBuffer.append("<NAME><![CDATA[" + checkNull(rsSch.getString("SCHEDULE_NAME")) + "]]></NAME>");

					schBuffer.append("<SCHEDULEINFO/>");
					schBuffer.append("<OWNER TYPE=\"" + checkNull(rsSch.getString("OWNER_TYPE")) + "\"><![CDATA["
							+ checkNull(rsSch.getString("OWNER")) + "]]></OWNER>");
					schBuffer.append("<START_DATE><![CDATA[" + checkNull(rsSch.getString("START_DATE")) + "]]></START_DATE>");
					schBuffer.append("<START_TIME><![CDATA[" + checkNull(rsSch.getString("START_TIME")) + "]]></START_TIME>");
					schBuffer.append("<LAST_SCH_FIRE_ON><![CDATA[" + checkNull(rsSch.getString("LAST_FIRED_ON")) + "]]></LAST_SCH_FIRE_ON>");
					schBuffer.append("<NEXT_DUE_DATE><![CDATA[" + checkNull(rsSch.getString("NEXT_DUE_DATE")) + "]]></NEXT_DUE_DATE>");
					schBuffer.append("<INTERVAL><![CDATA[" + checkNull(rsSch.getString("INTERVAL")) + "]]></INTERVAL>");
					// These elements are always written with the literal text "null".
					schBuffer.append("<SCHEDULE_SEQ><![CDATA[null]]></SCHEDULE_SEQ><EXCEPTION_TYPE><![CDATA[null]]></EXCEPTION_TYPE><CRITERIA><![CDATA[null]]></CRITERIA><DEBUG_MODE><![CDATA[null]]></DEBUG_MODE>");
					schBuffer.append("<STATUS><![CDATA[" + checkNull(rsSch.getString("SCHEDULE_TYPE")) + "]]></STATUS>");
					schBuffer.append("<EXCLUDE_START_DAY><![CDATA[" + excStartDay + "]]></EXCLUDE_START_DAY>");
					schBuffer.append("<EXCLUDE_START_TIME><![CDATA[" + excStartTime + "]]></EXCLUDE_START_TIME>");
					schBuffer.append("<EXCLUDE_END_DAY><![CDATA[" + excEndDay + "]]></EXCLUDE_END_DAY>");
					schBuffer.append("<EXCLUDE_END_TIME><![CDATA[" + excEndTime + "]]></EXCLUDE_END_TIME>");
					schBuffer.append("<BUSI_EVENT><![CDATA[" + checkNull(rsSch.getString("BUSI_EVENT")) + "]]></BUSI_EVENT>");
					// USERINFO_XML is appended raw, outside any CDATA section. It must already be
					// well-formed XML, or the whole document breaks.
					schBuffer.append(checkNull(rsSch.getString("USERINFO_XML")));
					schBuffer.append("<RUNMODE><![CDATA[" + checkNull(rsSch.getString("RUNMODE")) + "]]></RUNMODE>");

					schBuffer.append("<SCHEDULE_OBJ id=\"" + checkNull(rsSch.getString("SCHEDULE_OBJ_ID")) + "\" name=\""
							+ checkNull(rsSch.getString("SCHEDULE_OBJ_NAME")) + "\" type=\"" + checkNull(rsSch.getString("SCHEDULE_OBJ_TYPE")) + "\">");

					// ACTUALPARAMETERS is also inserted raw as the child content of SCHEDULE_OBJ.
					schBuffer.append(checkNull(rsSch.getString("ACTUALPARAMETERS")));
					schBuffer.append("</SCHEDULE_OBJ>");
					schBuffer.append("</SCHEDULE>");

				} else 
				{
					// Schedules with these interval codes are skipped for this run but their
					// NEXT_DUE_DATE is left unchanged, so they come due again on the next poll.
					if ("W".equalsIgnoreCase(schInterval) || "F".equalsIgnoreCase(schInterval) || "M".equalsIgnoreCase(schInterval)
							|| "L".equalsIgnoreCase(schInterval) || "S".equalsIgnoreCase(schInterval) || "O".equalsIgnoreCase(schInterval)) 
					{
						// Schedules with these intervals keep their next due date
					} else 
					{
						// Move the next due date to one minute after the exclusion window ends
						calEnd.add(Calendar.MINUTE, 1);
						// The new due date is one minute after the exclusion window's end. For an
						// end time of 18:30 it becomes 18:31 on the end day.
						String nextDueDate = applDateTimeFmt.format(calEnd.getTime());

						String updSql = "UPDATE SCHEDULES SET NEXT_DUE_DATE = ? WHERE SCHEDULE_ID = ?";
						// A separate statement is prepared per excluded row and closed right after
						// use. The main result set stays open meanwhile.
						PreparedStatement pstmtSchUpd = conn.prepareStatement(updSql);

						pstmtSchUpd.setTimestamp(1, Timestamp.valueOf(genericUtility.getValidDateTimeString(nextDueDate, genericUtility.getApplDateTimeFormat(), genericUtility.getDBDateTimeFormat())));
						pstmtSchUpd.setString(2, scheduleID);
						int updCnt = pstmtSchUpd.executeUpdate();
						pstmtSchUpd.close();
						// The commit only happens when a row was actually updated. A missing
						// SCHEDULE_ID leaves nothing to commit.
						if (updCnt > 0) 
						{
							BaseLogger.log("3", null, null, "updCnt = [" + updCnt + "]");
							conn.commit();

						}
					}
				}
			}

			// Close the statement and the result set.
			if (pstmtSch != null) 
			{
				// The statement is closed and nulled here so that the finally block does not close
				// it again.
				pstmtSch.close();
				pstmtSch = null;
			}

			if (rsSch != null) 
			{
				rsSch.close();
				rsSch = null;
			}

			// With no rows, or with every row excluded, the result is just the empty
			// ROOT/SCHEDULES wrapper.
			schBuffer.append("</SCHEDULES></ROOT>");
			allScheduleStr = schBuffer.toString();

		} catch (BaseException be) 
		{
			// BaseException passes through unchanged. Any other failure, including parse and SQL
			// errors, is wrapped below.
			throw be;

		} catch (Exception e) 
		{
			throw new BaseException(e);

		} finally 
		{
			// The connection is closed on every path. Errors while closing are only logged, so
			// they never replace the original exception.
			try {
				// Release DB object
				if (pstmtSch != null) 
				{
					pstmtSch.close();
					pstmtSch = null;
				}

				if (conn != null) {
					conn.close();
					conn = null;
				}

			} catch (Exception e) {
				BaseLogger.log("3", null, null, "Exception Due to ExecuteQuery()-");
				e.printStackTrace();
			}
		}
		// Null is returned only if an exception was thrown, and in that case this line is never
		// reached.
		return (allScheduleStr);
	}

}
