/*
 * Selects the daily schedules that are due and fires each one through a scheduler component. Every
 * Schedule entry point ends in execSchedule, which asks getSchID for the due ids and then calls
 * runSchedule on a freshly created SchedulerEJB for each id. getSchID reads the schedule list as
 * XML from ScheduleInfoEJB and looks up each id's row in SCHEDULES through one reused prepared
 * statement. If that scan throws, checkSchAvailability checks the size of the schedule properties
 * file and may restore it from a backup with copySchFile. Errors are printed or logged rather than
 * thrown, so the entry points return an empty string.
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
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CallDailyScheduleBean implements Schedule {

	@Override
	public String schedulePriority(String wrkflwPriority) throws Exception {
		return schedule("");
	}

	@Override
	public String schedule(String name) throws Exception {
		try {
			execSchedule();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public String schedule(HashMap arg0) throws Exception {
		return schedule("");
	}

	/**
	 * Fires each due daily schedule in turn. A failure in runSchedule is logged and the
	 * remaining schedules still run.
	 */
	private void execSchedule() {
		SchedulerRemote schComp = null;
		ArrayList allschedArr = null;
		try {
			allschedArr = getSchID();
			for (int schCtr = 0; schCtr < allschedArr.size(); schCtr++) {
				BaseLogger.log("3", null, null, "CallDailyScheduleBean:::execSchedule:::::control passing to invoke Scheduler..........["
						+ (String) allschedArr.get(schCtr)+ "]");
				try {
					// A new scheduler component is created for each id, inside the inner try, so a
					// failure to create it or to run one schedule skips only that id.
					schComp = getSchedulerComp();
					schComp.runSchedule((String) allschedArr.get(schCtr),"");
				} catch (Exception se) {
					se.printStackTrace();
					BaseLogger.log("0", null, null, "Exception :CallDailyScheduleBean :execSchedule :==>\n" + se);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("0", null, null, "Exception :CallDailyScheduleBean :execSchedule :==>\n" + e);
		}

	}

	/**
	 * Returns the ids, as Strings, of schedules whose database row marks them as daily, started
	 * and not fired in roughly the last day. Ids gathered before a failure are still returned.
	 */
	private ArrayList getSchID() throws Exception {
		Connection con = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		String sqlQuery = "SELECT LAST_FIRED_ON,REP_FREQ,START_DATE,SCHEDULE_TYPE FROM SCHEDULES WHERE SCHEDULE_ID=?";
		ArrayList allschedArr = new ArrayList();
		String schId = "";
		String schInt = "";
		String schLastFired = "";
		long schLastFiredOn = 0;
		long beforeOneDay = 0;
		long dateInDate = 0;
		String schDate = "";
		String schTime = "";
		String schStatus = "";
		Timestamp dateTime = null;
		boolean isDataFound = false;
		// The schedule list itself comes from the database; this path is used only in log messages
		// and by the recovery step after a failure.
		String filePath = CommonConstants.APPLICATION_CONTEXT + File.separator + "setting" + File.separator+ "ScheduleProperties.xml";

		try {

			ConnDriver mConnDriver = new ConnDriver();
			con = mConnDriver.getConnectDB("Driver");
			st = con.prepareStatement(sqlQuery);
			E12GenericUtility genericUtility = new E12GenericUtility();
			BaseLogger.log("3", null, null,"CallDailyScheduleBean:filePath [" + filePath + "]");

			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			InitialContext	ctx = new InitialContext(p);
			ScheduleInfoEJB sEJB = new ScheduleInfoEJB();
			String schXMLString = sEJB.getAllScheduledFromDB();
			Document allschInfo = genericUtility.parseString(schXMLString);

			if (allschInfo != null) {

				// Only the children of the first SCHEDULES element are scanned. If there is no
				// such element, item(0) returns null and the resulting exception sends control to
				// the recovery branch below.
				NodeList rootNodeList = allschInfo.getElementsByTagName("SCHEDULES").item(0).getChildNodes();
				int schNodeListLen = rootNodeList.getLength();
				Node schNode = null;
				BaseLogger.log("3", null, null,"CallDailyScheduleBean:schNodeListLen [" + schNodeListLen + "]");

				for (int i = 0; i < schNodeListLen; i++) {
					schNode = rootNodeList.item(i);
					// All per-schedule values are reset here so that values from the previous id
					// cannot leak into this id's due test.
					schId = null;
					schInt = null;
					schLastFired = null;
					schStatus = null;
					schDate = null;
					schTime = null;
					schLastFiredOn = 0;
					beforeOneDay = 0;
					dateInDate = 0;
					if (schNode.hasAttributes()) {
						schId = schNode.getAttributes().getNamedItem("id").getNodeValue();
					}
					else{
					  // The loop ends at the first child that has no attributes, so schedule nodes
					  // after it are not examined.
					  break;
					}
					
					// The single prepared statement is rebound for each id instead of being
					// prepared again.
					st.setString(1, schId);
					rs = st.executeQuery();
					BaseLogger.log("3", null, null,"CallDailyScheduleBean:sqlQuery[" + sqlQuery + "]");
					isDataFound = false;
					// If more than one row matches, the values from the last row are the ones
					// tested.
					while (rs.next()) {
						isDataFound = true;
						schInt = rs.getString("REP_FREQ");
						schLastFired = rs.getString("LAST_FIRED_ON");
						schStatus = rs.getString("SCHEDULE_TYPE");
						dateTime = rs.getTimestamp("START_DATE");
						BaseLogger.log("3", null, null,"CallDailyScheduleBean:schInt[" + schInt + "]schLastFired[" + schLastFired+ "]schStatus["+ schStatus+"]dateTime["+dateTime+"]");
					}
					if (rs != null) {
						rs.close();
						rs = null;
					}
               
					if (isDataFound) {
						try {
							BaseLogger.log("3", null, null,"CallDailyScheduleBean 2 :schInt[" + schInt + "]schLastFired[" + schLastFired+ "]schStatus["+ schStatus+"]dateTime["+dateTime+"]");
							// dateInDate is START_DATE plus three minutes (180,000 ms). A schedule
							// that starts at 10:00 therefore becomes eligible at 10:03.
							dateInDate = dateTime.getTime()
									+ (1 * 3 * 1000 * 60);
							long today = System.currentTimeMillis();
							// beforeOneDay is now minus (86,400,000 − 180,000) ms, which is 23
							// hours 57 minutes ago. The constants fit in int, so no overflow
							// occurs.
							beforeOneDay = today - ((1000 * 60 * 60 * 24) - (3 * 1000 * 60));
							// LAST_FIRED_ON must hold epoch milliseconds as text. An empty or
							// non-numeric value throws here and control moves to the catch below.
							schLastFiredOn = Long.valueOf(schLastFired)
									.longValue();
							BaseLogger.log("3", null, null,"CallDailyScheduleBean:schLastFiredOn[" + schLastFiredOn + "]beforeOneDay["+ beforeOneDay + "]dateInDate["+ dateInDate + "]schInt["
									+ schInt + "]schStatus[" + schStatus + "]");
							// A schedule is due when all four tests pass. For example, one last
							// fired 24 hours ago passes the first test, while one fired 23 hours
							// ago does not. REP_FREQ must be D, and SCHEDULE_TYPE must be anything
							// but C. A null SCHEDULE_TYPE throws here, and the catch's null check
							// then rejects the schedule.
							if (schLastFiredOn < beforeOneDay
									&& dateInDate <= new Timestamp(System
											.currentTimeMillis()).getTime()
									&& schInt.equalsIgnoreCase("D")
									&& !schStatus.equalsIgnoreCase("C")) {
								allschedArr.add(schNode.getAttributes().getNamedItem("id").getNodeValue());
							}
						} catch (Exception ee) {
							// The same test is repeated with whatever values were set before the
							// failure. If parsing failed, schLastFiredOn stays 0 for this schedule.
							BaseLogger.log("0", null, null,"CallDaily Scheduler in Cache block");
							ee.printStackTrace();
							// Because schLastFiredOn is 0, the first test passes, so a schedule
							// with an unparsable LAST_FIRED_ON is added if its other fields
							// qualify. If START_DATE was null, the failure happens before
							// beforeOneDay is set; 0 < 0 is false, so that schedule is not added.
							if (schLastFiredOn < beforeOneDay
									&& dateInDate <= new Timestamp(System
											.currentTimeMillis()).getTime()
									&& "D".equalsIgnoreCase(schInt)
									&& schStatus != null && !schStatus.equalsIgnoreCase("C")) {
								allschedArr.add(schNode.getAttributes().getNamedItem("id").getNodeValue());
							}
						}
					}
				}

			} else {
				BaseLogger.log("3", null, null,
						" Nothing found in ScheduleProperties.xml at ["
								+ filePath + "]");
			}

		} catch (Exception e) {
			// Any failure outside the per-schedule catch stops the whole scan. The file check runs
			// next, and its own errors are only printed.
			e.printStackTrace();
			BaseLogger.log("0", null, null,"Exception :CallDailyScheduleBean :getSchID :==>\n" + e);
			try {
				checkSchAvailability(filePath);
			} catch (Exception ie) {
				ie.printStackTrace();
			}
		} finally {
			// The connection and statement are closed whether or not the scan succeeded; a failure
			// while closing is only printed.
			try {
				if (con != null) {
					con.close();
					con = null;
				}
				if (st != null) {
					st.close();
					st = null;
				}
			} catch (Exception se) {
				se.printStackTrace();
			}
		}
		BaseLogger.log("2", null, null,
				"All schedule ID----------[" + allschedArr + "]----------");
		return allschedArr;

	}

	/**
	 * Builds a new SchedulerEJB directly instead of looking one up. Failures other than
	 * BaseException are wrapped in a BaseException.
	 */
	private SchedulerRemote getSchedulerComp() throws BaseException {
		SchedulerEJB ejbObj = null;
		try {
			AppConnectParm appConnect = new AppConnectParm();
			InitialContext ctx = new InitialContext(appConnect.getProperty());
			ejbObj = new SchedulerEJB();
			return ejbObj;
		} catch (BaseException be) {
			throw be;
		} catch (Exception exp) {
			throw new BaseException(exp);
		}
	}

	// Restores the schedule properties file from its backup when it looks corrupted
	private synchronized void checkSchAvailability(String path)
			throws Exception {
		
		try {
			// A missing file is left as it is; only an existing file is checked.
			File schFile = new File(path);

			if (schFile.exists()) {
				BaseLogger.log("3", null, null,
						"SchedulerProperties.xml is exist........................."
								+ schFile.length() + "..........");

				// A file shorter than 20 bytes, for example a 0-byte file, is treated as
				// corrupted.
				if (schFile.length() < 20) {
					BaseLogger.log("3", null, null,
							"\n\n\n  \n\n\n\n");
					BaseLogger
							.log(
									"3",
									null,
									null,
									"#####################################################################################################################");
					BaseLogger
							.log(
									"3",
									null,
									null,
									"........$$$$$$$$$$$$$$$$$$$$$$$$..........SCHEDULER PROPERTIES.XML FILE IS CORRUPTED........$$$$$$$$$$$$$$$$$$$$$... ");
					BaseLogger
							.log(
									"3",
									null,
									null,
									"#####################################################################################################################");
					BaseLogger.log("3", null, null,
							"\n\n\n  \n\n\n\n");
					BaseLogger
							.log(
									"3",
									null,
									null,
									"SchedulerProperties.xml length is less than ZERO....................");

					// The backup is read from the JBOSSHOME setting folder, while the file being
					// restored lives under APPLICATION_CONTEXT.
					String backupPath = CommonConstants.JBOSSHOME
							+ File.separator + "setting" + File.separator
							+ "SchedulePropertiesBackup.xml";
					File backupFile = new File(backupPath);
					// Without a backup nothing is restored and only the log lines above remain.
					if (backupFile.exists()) {
						boolean isCopy = copySchFile(backupPath, path);
						if (isCopy) {
							BaseLogger.log("3", null, null,
									"Coping the SchedulerPropertiesBackup.xml into SchedulerProperties.xml.............");
						}
					}
				} else {
					BaseLogger.log("3", null, null,
							"SchedulerProperties.xml is Present....................");
				}
			}

		} 
		catch (FileNotFoundException fnfe) {
			BaseLogger.log("0", null, null,	"CallDailyScheduleBean [checkSchAvailability] FileNotFoundException Exception::::::::")	;
			fnfe.printStackTrace();
		} 
		catch (IllegalArgumentException iae) {
			BaseLogger.log("0", null, null,"CallDailyScheduleBean [checkSchAvailability] IllegalArgumentException Exception::::::::")	;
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
	 * Copies srcFile into destFile and returns true. Any exception while opening, reading or
	 * writing makes it return false instead of throwing.
	 */
	private synchronized boolean copySchFile(String srcFile, String destFile)
			throws Exception {
		RandomAccessFile schOriginal = null;
		RandomAccessFile schBackup = null;
		try {

			schOriginal = new RandomAccessFile(srcFile, "r");
			schBackup = new RandomAccessFile(destFile, "rw");

			StringBuffer strBuff = new StringBuffer();
			// readLine strips line terminators, so the copy holds all source lines joined with no
			// separators.
			String data = schOriginal.readLine();
			while (data != null) {
				strBuff.append(data);
				data = schOriginal.readLine();
			}

			if (strBuff.toString() != null) {
				// writeBytes keeps only the low eight bits of each char. Mode rw does not truncate
				// destFile, so any old bytes past the new length remain.
				schBackup.writeBytes(strBuff.toString());
			}
			schOriginal.close();
			schBackup.close();

			return true;
		} catch (FileNotFoundException fnfe) {
			BaseLogger.log("0", null, null,
					"SchedulerEJB [takeBackup] Method Exception::::::::");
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

	@SuppressWarnings("unchecked")
	private String getDate(String strDate) throws BaseException, Exception {
		String strDateformat = "";
		StringTokenizer tokens = null;
		try {
			tokens = new StringTokenizer(strDate, "-");

			String strDay = tokens.nextToken();
			if (strDay.trim().length() == 1) {
				strDay = "0" + strDay;
			}

			String strMonth = tokens.nextToken();
			if (strMonth.trim().length() == 1) {
				// A one-digit month adds another leading zero to the day string. parseInt drops
				// that zero, so the day value is unchanged.
				strDay = "0" + strDay;
			}
			String strYear = tokens.nextToken();

			int day = Integer.parseInt(strDay.trim());
			int month = Integer.parseInt(strMonth.trim());
			int year = Integer.parseInt(strYear.trim());

			// The numeric month and day, not the padded strings, decide where a 0 is inserted. Day
			// 7 and month 3 give year-03-07.
			if (month < 10 && day < 10) {
				strDateformat = year + "-0" + month + "-0" + day;
			} else if (month < 10 && day >= 10) {
				strDateformat = year + "-0" + month + "-" + day;
			} else if (month >= 10 && day < 10) {
				strDateformat = year + "-" + month + "-0" + day;
			} else {
				strDateformat = year + "-" + month + "-" + day;
			}
			BaseLogger.log("3", null, null, "DATE FORMATE["
					+ strDateformat + "]");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return strDateformat;

	}

}
