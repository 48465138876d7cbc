/*
 * Picks out weekly schedules that are due to run and hands each one to the scheduler component.
 * execSchedule asks getSchID for the due ids, then calls runSchedule on a new SchedulerEJB for
 * each id. getSchID reads every schedule as XML from ScheduleInfoEJB and looks up each id's row in
 * SCHEDULES with one reused prepared statement. It keeps an id only when REP_FREQ is "W",
 * SCHEDULE_TYPE is not "C", the start time has been reached and the last firing is old enough. If
 * that scan throws, checkSchAvailability checks ScheduleProperties.xml and copies the backup over
 * it when the file looks damaged.
 */
package ibase.scheduler.bean;

import ibase.scheduler.ejb.ScheduleInfoEJB;
import ibase.scheduler.ejb.SchedulerEJB;
import ibase.scheduler.ejb.SchedulerRemote;
import ibase.scheduler.utility.interfaces.Schedule;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CallWeeklyScheduleBean implements Schedule{


	/**
	 * The priority argument is ignored; this runs the same weekly pass as schedule(String).
	 */
	@Override
	public String schedulePriority(String wrkflwPriority) throws Exception{

		return schedule("");
	}

	/**
	 * The name is ignored. execSchedule catches its own exceptions, so this always returns an
	 * empty string and callers cannot tell whether any schedule ran.
	 */
	@Override
	public String schedule(String name) throws Exception{

		try
		{
			execSchedule();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return "";

	}
	/**
	 * The map is ignored, as in the other two entry points.
	 */
	@Override
	public String schedule(HashMap name) throws Exception {

		return schedule("");
	}
	/**
	 * One try wraps the whole loop, so ids run in list order and an exception from one runSchedule
	 * skips every id after it.
	 */
	private  void execSchedule()
	{
		ArrayList allschedArr = null;
		int schCtr = -1;
		try 
		{

			allschedArr = getSchID();
			for (schCtr = 0; schCtr<allschedArr.size(); schCtr++)
			{
				BaseLogger.log("3", null,null,"CallWeeklyScheduleBean:::execSchedule:::::control passing to invoke Scheduler..........["+(String)allschedArr.get(schCtr)+"]");
				// getSchedulerComp builds a fresh SchedulerEJB on each pass, so no component state
				// carries over from one schedule to the next.
				getSchedulerComp().runSchedule((String)allschedArr.get(schCtr),"");
			}
		}catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("0",null,null,"Exception :CallWeeklyScheduleBean :execSchedule :==>\n"+e);
		}
	}
	/**
	 * Never returns null. A failure in the main block still returns whatever ids were collected up
	 * to that point, after the settings-file check has run.
	 */
	private ArrayList getSchID() throws Exception {
		ArrayList allschedArr = new ArrayList();

		Connection con = null;
		PreparedStatement st = null;
		Timestamp dateTime = null;
		long schLastFiredOn = 0;
		long beforeOneDay = 0;
		long dateInDate = 0;

		// The schedule data itself comes from the database through ScheduleInfoEJB. This path only
		// feeds the log messages and the repair step in the outer catch.
		String filePath = CommonConstants.APPLICATION_CONTEXT + File.separator 
		+ "setting" + File.separator + "ScheduleProperties.xml";
		try
		{
			ConnDriver mConnDriver = new ConnDriver();
			con = mConnDriver.getConnectDB("Driver");
			String sqlQuery = "SELECT LAST_FIRED_ON,REP_FREQ,START_DATE,SCHEDULE_TYPE FROM SCHEDULES WHERE SCHEDULE_ID=?";
			// The statement is prepared once and reused for every id; only parameter 1 changes on
			// each pass.
			st = con.prepareStatement(sqlQuery);
			E12GenericUtility genericUtility = new E12GenericUtility();

			BaseLogger.log("3", null,null,"CallWeeklyScheduleBean:filePath ["+filePath+"]");
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			InitialContext ctx = new InitialContext(p);
			ScheduleInfoEJB sEJB = new ScheduleInfoEJB();

			String schXMLString = sEJB.getAllScheduledFromDB();
			Document allschInfo=genericUtility.parseString(schXMLString);
			if (allschInfo != null)
			{
				// Only the first SCHEDULES element is read. If there is none, item(0) is null and
				// the resulting exception goes to the outer catch, which triggers the file check.
				NodeList rootNodeList = allschInfo.getElementsByTagName("SCHEDULES").item(0).getChildNodes();
				int schNodeListLen = rootNodeList.getLength();
				BaseLogger.log("3", null,null,"CallWeeklyScheduleBean:schNodeListLen ["+schNodeListLen+"]");
				for (int i=0; i<schNodeListLen; i++)
				{
					String schInt = null, schLastFired = null, schStatus = null;
					Date schDate = null, schTime = null;
					String schId = null;
					Node schNode = rootNodeList.item(i);

					// The scan stops at the first child that has no attributes, and no later child
					// is examined.
					if ( !schNode.hasAttributes())
					{
						break;
					}
					schId=schNode.getAttributes().getNamedItem("id").getNodeValue();
					BaseLogger.log("3", null,null,"CallWeeklyScheduleBean:sqlQuery["+sqlQuery+"]schId["+schId+"]");
					st.setString(1, schId);
					ResultSet rs = st.executeQuery();
					boolean isDataFound = false;
					// If the query returns several rows, the values of the last row are the ones
					// used.
					while (rs.next())
					{
						isDataFound = true;
						schInt = rs.getString("REP_FREQ");
						schLastFired = rs.getString("LAST_FIRED_ON");
						schStatus = rs.getString("SCHEDULE_TYPE");
						dateTime = rs.getTimestamp("START_DATE");
						BaseLogger.log("3", null,null,"CallWeeklyScheduleBean:schInt["+schInt+"]schLastFired["+schLastFired+"]schStatus["+schStatus+"]dateTime["+dateTime+"]");
					}
					if (rs != null) 
					{
						rs.close();
						rs = null;
					}
					// An id with no SCHEDULES row is never added.
					if (isDataFound)
					{
						try
						{
							// These are reset so that values left over from the previous schedule
							// cannot satisfy the test in the catch block below.
							schLastFiredOn = 0;
							beforeOneDay = 0;
							dateInDate = 0;
							BaseLogger.log("3", null,null,"CallWeeklyScheduleBean:dateTime["+dateTime+"]");
							// The start time is pushed 180000 ms later, so a schedule only
							// qualifies once the current time reaches START_DATE plus that amount.
							dateInDate = dateTime.getTime() + (3 * (60000));
							long today = System.currentTimeMillis();
							// For example, if now is 1,000,000,000,000 ms, beforeOneDay is
							// 999,395,320,000, and LAST_FIRED_ON must be strictly below it.
							beforeOneDay = today - 604680000;
							// LAST_FIRED_ON is read as epoch milliseconds in a string. A null or
							// non-numeric value throws here, so schLastFiredOn stays 0. The catch
							// test then passes on the time check, and such a schedule is picked if
							// it is "W" and not "C".
							schLastFiredOn = Long.valueOf(schLastFired);
							BaseLogger.log("3", null,null,"CallWeeklyScheduleBean:schLastFiredOn["+schLastFiredOn+"]"
									+ "beforeOneDay["+beforeOneDay+"]dateInDate["+dateInDate+"]schInt["+schInt+"]schStatus["+schStatus+"]");
							// All four conditions must hold, and both text comparisons ignore
							// case. A null REP_FREQ or SCHEDULE_TYPE throws here and is judged
							// again in the catch, where the null-safe forms reject it.
							if ((schLastFiredOn < beforeOneDay) && ((dateInDate) <= (new Timestamp(System.currentTimeMillis()).getTime()))
									&& (schInt.equalsIgnoreCase("W")) && (!schStatus.equalsIgnoreCase("C")))						
							{
								allschedArr.add(schNode.getAttributes().getNamedItem("id").getNodeValue());							
							}
						}
						catch(Exception ee)
						{
							BaseLogger.log("3", null,null,"Call Weekly Scheduler in Cache block");
							ee.printStackTrace();
							// The same test runs again with whatever values were set before the
							// exception; values not reached yet stay at zero for this schedule.
							if ((schLastFiredOn < beforeOneDay) && ((dateInDate) <= (new Timestamp(System.currentTimeMillis()).getTime()))
									&& ("W".equalsIgnoreCase(schInt)) && (schStatus != null && !schStatus.equalsIgnoreCase("C")))						
							{
								allschedArr.add(schNode.getAttributes().getNamedItem("id").getNodeValue());							
							}
						}
				}
				}
			}
			else {
				// Reached when parseString yields null. No ids are returned in that case.
				BaseLogger.log("3", null,null," Nothing found in ScheduleProperties.xml at [" + filePath + "]");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			BaseLogger.log("0",null,null,"Exception :CallWeeklyScheduleBean :getSchID :==>\n"+e);
			try
			{
				// The file check runs only when the main block fails. Its own errors are printed
				// and do not change the returned list.
				checkSchAvailability(filePath);
			}
			catch(Exception ie)
			{
				ie.printStackTrace();
			}
		}
		finally
		{
			try
			{
				// Close failures are printed only and do not affect the returned ids.
				if (con != null)
				{
					con.close();
					con = null;
				}
				if(st != null)
				{
					st.close();
					st = null;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		BaseLogger.log("2",null,null,"All schedule ID----------["+allschedArr+"]----------");
		return allschedArr;
	}
	private SchedulerRemote getSchedulerComp() throws BaseException 
	{
		SchedulerEJB ejbObj = null;
		try 
		{
			AppConnectParm appConnect = new AppConnectParm();
			Properties appProp = appConnect.getProperty();
			InitialContext ctx = new InitialContext(appProp);
			ejbObj = new SchedulerEJB();

		}
		catch(ibase.utility.BaseException be)
		{
			throw be;
		}
		catch (Exception exp) 
		{
			throw new BaseException(exp);
		}
		return ejbObj;
	}
	/**
	 * Does nothing when the file is missing. A file shorter than 20 bytes is treated as damaged
	 * and overwritten from SchedulePropertiesBackup.xml in the same setting folder, but only if
	 * that backup exists. It is synchronized on the instance, as copySchFile is.
	 */
	private synchronized void checkSchAvailability(String path) throws Exception
	{
		try
		{
			File schFile = new File(path);

			if (schFile.exists())
			{
				BaseLogger.log("3", null,null,"SchedulerProperties.xml is exist........................."+schFile.length()+"..........");
				if (schFile.length() < 20) {
					BaseLogger.log("3", null,null,"\n\n\n  \n\n\n\n");
					BaseLogger.log("3", null,null,"#####################################################################################################################");
					BaseLogger.log("3", null,null,"........$$$$$$$$$$$$$$$$$$$$$$$$..........SCHEDULER PROPERTIES.XML FILE IS CORRUPTED........$$$$$$$$$$$$$$$$$$$$$... ");
					BaseLogger.log("3", null,null,"#####################################################################################################################");
					BaseLogger.log("3", null,null,"\n\n\n  \n\n\n\n");
					BaseLogger.log("3", null,null,"SchedulerProperties.xml length is less than ZERO....................");
					String backupPath = CommonConstants.APPLICATION_CONTEXT + File.separator + "setting" + File.separator + "SchedulePropertiesBackup.xml";
					File backupFile = new File(backupPath);
					if (backupFile.exists()) {
						boolean isCopy = copySchFile(backupPath, path);
						if (isCopy) {
							BaseLogger.log("3", null,null,"Coping the SchedulerPropertiesBackup.xml into SchedulerProperties.xml.............");
						}
					}
				}
				else
				{
					BaseLogger.log("3", null,null,"SchedulerProperties.xml is Present....................");
				}
			}
		}catch(FileNotFoundException fnfe)
		{
			BaseLogger.log("0", null,null,"CallWeeklyScheduleBean [checkSchAvailability] FileNotFoundException Exception::::::::");
			fnfe.printStackTrace();
		}
		catch (IllegalArgumentException iae) {
			BaseLogger.log("0", null,null,"CallWeeklyScheduleBean [checkSchAvailability] IllegalArgumentException Exception::::::::");
			iae.printStackTrace();
		}
		catch (SecurityException se) {
			se.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the source line by line and joins the lines with no separators. writeBytes then writes
	 * the low byte of each char from offset 0 without truncating the target, so any longer old
	 * content stays past the written length. Returns true on success and false on any exception,
	 * which may leave a stream open.
	 */
	private synchronized boolean copySchFile(String srcFile, String destFile) throws Exception {

		try {
			RandomAccessFile schOriginal = new RandomAccessFile(srcFile, "r");
			RandomAccessFile schBackup = new RandomAccessFile(destFile, "rw");

			String data = "";
			StringBuffer strBuff = new StringBuffer();
			while ((data = schOriginal.readLine()) != null) {
				strBuff.append(data);
			}

			if (strBuff.toString() != null) {
				schBackup.writeBytes(strBuff.toString());
			}

			schOriginal.close();
			schBackup.close();
			return true;
		} catch (FileNotFoundException fnfe) {
			BaseLogger.log("0", null, null, "SchedulerEJB [takeBackup] Method Exception::::::::");
			fnfe.printStackTrace();
			return false;
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			return false;
		} catch (SecurityException se) {
			se.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Turns a day-month-year string split on "-" into year-month-day with two-digit month and day.
	 * For example, "5-11-2020" gives day 5, month 11 and year 2020, and the if chain produces
	 * "2020-11-05". Fewer than three tokens or a non-numeric part is caught, and "" is returned.
	 */
	private String getDate(String strDate) throws BaseException, Exception {
		String strDateformat = "";
		String strDay = "";
		String strMonth = "";
		String strYear = "";
		try {
			StringTokenizer tokens = new StringTokenizer(strDate, "-");
			strDay = tokens.nextToken();
			if (strDay.trim().length() == 1) {
				strDay = "0" + strDay;
			}
			strMonth = tokens.nextToken();
			if (strMonth.trim().length() == 1) {
				strDay = "0" + strDay;
			}
			strYear = tokens.nextToken();

			int day = Integer.parseInt(strDay.trim());
			int month = Integer.parseInt(strMonth.trim());
			int year = Integer.parseInt(strYear.trim());

			if (month < 10 && day < 10) {
				strDateformat = year + "-" + "0" + month + "-" + "0" + day;
			} else if (month < 10 && day >= 10) {
				strDateformat = year + "-" + "0" + month + "-" + day;
			} else if (month >= 10 && day < 10) {
				strDateformat = year + "-" + month + "-" + "0" + day;
			} else {
				strDateformat = year + "-" + month + "-" + day;
			}
			BaseLogger.log("3",null,null,"DATE FORMATE["+strDateformat+"]");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strDateformat;
	}

}
