package ibase.scheduler.ejb;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.StringTokenizer;
import javax.ejb.Stateless;
import javax.naming.InitialContext;

@Stateless
public class ScheduleInfoEJB implements ScheduleInfoLocal, ScheduleInfoRemote {
	/**
	 * Turns a "d-m-y" string into "y-mm-dd", e.g. day 5 and month 3 give "Y-03-05". Any parse
	 * failure is printed and an empty string is returned.
	 */
	private String getDate(String strDate) throws BaseException, Exception {
		String strDateformat = "";
		try {
			StringTokenizer tokens = new StringTokenizer(strDate, "-");
			String strDay = tokens.nextToken();

			if (strDay.trim().length() == 1) {
				strDay = "0" + strDay;
			}

			String strMonth = tokens.nextToken();

			if (strMonth.trim().length() == 1) {
				strDay = "0" + strDay;
			}

			String strYear = tokens.nextToken();

			// Zero padding is rebuilt from the parsed numbers below, so the padded strings only
			// matter as parse input.
			int day = Integer.parseInt(strDay.trim());
			int month = Integer.parseInt(strMonth.trim());
			int year = Integer.parseInt(strYear.trim());

			if (month < 10 && day < 10) {
				strDateformat = year + "-0" + month + "-0" + day;
			} else if (month < 10 && day >= 10) {
				strDateformat = year + "-0" + month + "-" + day;
			} else if (month >= 10 && day < 10) {
				strDateformat = year + "-" + month + "-0" + day;
			} else {
				strDateformat = year + "-" + month + "-" + day;
			}

			BaseLogger.log("3", null, null, "DATE FORMATE" + "[" + strDateformat + "]");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strDateformat;
	}

	public int getUserLevel(String userID) throws Exception {
		return this.getUserLevel(userID, null);
	}

	/**
	 * Returns -1 when no USERS row matches. Errors are logged and rethrown, not swallowed.
	 */
	public int getUserLevel(String userID, UserInfoBean userInfo) throws Exception {
		int userLevel = -1;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			ConnDriver conDriver = new ConnDriver();
			String transDB = "Driver";
			conn = conDriver.getConnectDB(transDB);
			String selectUsrLevQuery = "SELECT USR_LEV FROM USERS WHERE CODE=?";
			pstmt = conn.prepareStatement(selectUsrLevQuery);
			pstmt.setString(1, userID);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				userLevel = rs.getInt("USR_LEV");
			}
			rs.close();
			rs = null;
			// Closing here and setting the field to null keeps the finally block from closing the
			// statement twice.
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null,
					"BaseException: CommonDBAccess: " + "getUserLevel: ==>: User level Not Returned(Generic Exception)" + "\n");
			throw e;
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				throw e;
			}
		}
		BaseLogger.log("3", null, null, "getUserLevel>>>>>>>>>>>>>>>>>>>>>>>" + userLevel);
		return userLevel;
	}

	// Interval in milliseconds; a numeric value is read as hours, a leading letter selects a calendar rule
	private Long getInterval(String strInterval, Long lastFiredOn, Long startDate) throws Exception {

		double interval = 0;

		// A leading digit or '.' means a plain number of hours, e.g. "1.5" gives 1.5 * 3,600,000 =
		// 5,400,000 ms. An empty string throws here, and an unknown letter falls through the
		// switch and returns 0.
		if (Character.isDigit(strInterval.charAt(0)) || '.' == strInterval.charAt(0)) {
			BaseLogger.log("3", null, null, "-------SchedulerInfoEJB : - getInterval---" + strInterval);

			interval = Double.parseDouble(strInterval) * 1000.0 * 3600.0;
			return new Long((long) interval);
		}

		switch (strInterval.charAt(0)) {

		case 'H':
			interval = 1000 * 3600;
			break;

		case 'D':
			interval = 1000 * 3600 * 24;
			break;

		case 'S':
			// The comparison unboxes lastFiredOn, so a null value throws here. A value of 0 means
			// the schedule has never fired, so the start date is used instead.
			if (lastFiredOn == 0) {
				lastFiredOn = startDate;
			}

			Timestamp ts = new Timestamp(lastFiredOn);
			java.sql.Date date = new java.sql.Date(ts.getTime());
			// The fixed dd-MM-yyyy pattern is what makes the substring offsets 0-2, 3-5 and 6-10
			// valid. Formatting uses the JVM default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			String startDateStr = sdf.format(date);
			int dateOfMonth = Integer.parseInt(startDateStr.substring(0, 2));
			int month = Integer.parseInt(startDateStr.substring(3, 5));
			int year = Integer.parseInt(startDateStr.substring(6, 10));

			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			InitialContext ic = new InitialContext(p);
			SchedulerEJB sEJB = new SchedulerEJB();
			int curr_Date, lastDate, data;
			curr_Date = dateOfMonth;

			lastDate = sEJB.getMonthlyDays(month, year);
			data = (lastDate - curr_Date) + 1;
			// Counts the days left in the month, including the current one. With 31 days in the
			// month and day 10, that is 22 days.
			interval = 1000L * 3600 * 24 * ((lastDate - curr_Date) + 1);
			break;

		case 'O':
			// The text after the 'O' is a day count, e.g. "O5". A non-numeric remainder throws
			// NumberFormatException.
			int days = Integer.parseInt(strInterval.substring(1).trim());

			if (lastFiredOn == 0) {
				lastFiredOn = startDate;
			}

			Timestamp timestamp1 = new Timestamp(lastFiredOn);
			java.sql.Date date1 = new java.sql.Date(timestamp1.getTime());
			SimpleDateFormat sdf5 = new SimpleDateFormat("dd-MM-yyyy");
			String startDateStr5 = sdf5.format(date1);
			int curr_Date5 = Integer.parseInt(startDateStr5.substring(0, 2));
			int month5 = Integer.parseInt(startDateStr5.substring(3, 5));
			int year5 = Integer.parseInt(startDateStr5.substring(6, 10));

			AppConnectParm appConnect5 = new AppConnectParm();
			Properties p5 = appConnect5.getProperty();
			InitialContext ic5 = new InitialContext(p5);
			SchedulerEJB sEJB5 = new SchedulerEJB();
			int lastDate5 = sEJB5.getMonthlyDays(month5, year5);

			// Counts the days to the end of the month plus the given offset. With day 28 of a
			// 30-day month and "O5", that is 2 + 5 = 7 days.
			int data5 = lastDate5 - curr_Date5;
			data5 = data5 + days;

			interval = 1000L * 3600 * 24 * data5;

			break;
		case 'L':
			// Unlike 'S', 'O' and 'M', this case does not fall back to the start date when
			// lastFiredOn is 0.
			Timestamp tsL = new Timestamp(lastFiredOn);
			java.sql.Date dateL = new java.sql.Date(tsL.getTime());
			SimpleDateFormat sdfL = new SimpleDateFormat("dd-MM-yyyy");
			String startDateStrL = sdfL.format(dateL);
			int dateOfMonthL = Integer.parseInt(startDateStrL.substring(0, 2));
			int monthL = Integer.parseInt(startDateStrL.substring(3, 5));
			int yearL = Integer.parseInt(startDateStrL.substring(6, 10));

			AppConnectParm appConnectL = new AppConnectParm();
			Properties pL = appConnectL.getProperty();
			InitialContext icL = new InitialContext(pL);
			SchedulerEJB sEJBL = new SchedulerEJB();
			int nextMonthDaysL = sEJBL.getNextMonthlyInterval(monthL, yearL);
			interval = 1000L * 3600 * 24 * nextMonthDaysL;
			break;
		case 'W':

			// These fixed cases use int arithmetic. 15 days is 1,296,000,000 ms, which still fits
			// in an int; longer spans need the 1000L form used by the calendar cases.
			interval = 1000 * 3600 * 24 * 7;
			break;

		case 'F':
			interval = 1000 * 3600 * 24 * 15;
			break;
		case 'M':
			if (lastFiredOn == 0) {
				lastFiredOn = startDate;
			}
			Timestamp st = new Timestamp(lastFiredOn);
			java.sql.Date dateM = new java.sql.Date(st.getTime());
			SimpleDateFormat sdfm = new SimpleDateFormat("dd-MM-yyyy");
			String startDateStrM = sdfm.format(dateM);
			int dateOfMonthM = Integer.parseInt(startDateStrM.substring(0, 2));
			int monthM = Integer.parseInt(startDateStrM.substring(3, 5));
			int yearM = Integer.parseInt(startDateStrM.substring(6, 10));

			AppConnectParm appConnectM = new AppConnectParm();
			Properties pM = appConnectM.getProperty();
			InitialContext icM = new InitialContext(pM);
			SchedulerEJB sEJBM = new SchedulerEJB();

			int nextMonthDaysM = sEJBM.getNextMonthlyInterval(monthM, yearM);

			int monthDaysM = 0;
			if (lastFiredOn == 0) {
				monthDaysM = sEJBM.getPreviousMonthlyDays(monthM, yearM);
			} else {
				monthDaysM = sEJBM.getMonthlyDays(monthM, yearM);
			}
			monthDaysM = sEJBM.getMonthlyDays(monthM, yearM);

			// Caps the interval at the next month's day count when the current day number is past
			// it.
			if (dateOfMonthM > nextMonthDaysM) {
				monthDaysM = nextMonthDaysM;
			}
			interval = 1000L * 3600 * 24 * monthDaysM;
			break;
		}
		BaseLogger.log("2", null, null, "<SchedulerEJB><getInterval()>" + "End");
		return new Long((long) interval);
	}

	private String getLastFiredOn(String schedulerId) {
		return getLastFiredOn(schedulerId, null);
	}

	/**
	 * Returns "0" when no row matches or any error occurs. Callers see the same value whether the
	 * schedule never fired or the query failed.
	 */
	private String getLastFiredOn(String schedulerId, UserInfoBean userInfo) {
		PreparedStatement pstmt = null;
		Connection conn = null;
		String lastFiredOn = "0";
		String query = "";
		try {

			ConnDriver conDriver = new ConnDriver();
			String transDB = "Driver";
			conn = conDriver.getConnectDB(transDB);
			E12GenericUtility genericUtility = new E12GenericUtility();

			if ("DB2".equalsIgnoreCase(CommonConstants.DB_NAME)) {
				String lastFiredDate = "";
				String lastFiredHour = "";
				String lastFiredMin = "";
				// DB2 returns the date, hour and minute separately and they are joined here. HOUR
				// and MINUTE are not zero-padded, so 9:05 comes back as "9:5".
				query = "SELECT DATE(LAST_FIRED_DATE) LAST_FIRED_DATE, HOUR(LAST_FIRED_DATE) LAST_FIRED_HOUR, MINUTE(LAST_FIRED_DATE) LAST_FIRED_MINUTE" + " FROM SCHEDULES WHERE SCHEDULE_ID=?";
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1, schedulerId.trim());
				ResultSet rs = pstmt.executeQuery();
				if (rs.next()) {
					lastFiredDate = this.checkNull(rs.getString("LAST_FIRED_DATE"));
					lastFiredHour = this.checkNull(rs.getString("LAST_FIRED_HOUR"));
					lastFiredMin = this.checkNull(rs.getString("LAST_FIRED_MINUTE"));
					// Converts the DB2 date from the database format to the application format
					// before the time is appended.
					lastFiredDate = genericUtility.getValidDateString(lastFiredDate, genericUtility.getDBDateFormat(), genericUtility.getApplDateFormat());
					lastFiredOn = lastFiredDate + " " + lastFiredHour + ":" + lastFiredMin;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}

			} else if ("mysql".equalsIgnoreCase(CommonConstants.DB_NAME)) {
				query = "SELECT DATE_FORMAT(LAST_FIRED_DATE,'%d/%m/%y %H:%i') AS LAST_FIRED_DATE FROM SCHEDULES WHERE SCHEDULE_ID=?";
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1, schedulerId.trim());
				ResultSet rs = pstmt.executeQuery();
				// If several rows match, the last one read wins.
				while (rs.next()) {
					lastFiredOn = rs.getString("LAST_FIRED_DATE");
					BaseLogger.log("3", null, null, "getLastFiredOn   [" + lastFiredOn + "]");
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}

			} else {
				// Every database other than DB2 and mysql takes this Oracle-style TO_CHAR branch.
				query = "SELECT TO_CHAR(LAST_FIRED_DATE,'DD/MM/YY hh24:mi') AS LAST_FIRED_DATE FROM SCHEDULES WHERE SCHEDULE_ID=?";
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1, schedulerId.trim());
				ResultSet rs = pstmt.executeQuery();
				while (rs.next()) {
					lastFiredOn = rs.getString("LAST_FIRED_DATE");
					BaseLogger.log("3", null, null, "getLastFiredOn   [" + lastFiredOn + "]");
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

		} catch (Exception trye) {
			BaseLogger.log("0", null, null, "BaseException: ScheduleInfoEJB: Try getLastFiredOn: ==>: n" + trye.getMessage());
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception finallye) {
				BaseLogger.log("0", null, null, "BaseException: ScheduleInfoEJB: Finally getLastFiredOn: ==>: n" + finallye.getMessage());
				finallye.printStackTrace();
			}
		}
		BaseLogger.log("2", null, null, "lastFiredOn =[" + lastFiredOn + "]");
		return lastFiredOn;
	}

	private String getNextDueDate(String schedulerId) {
		return getNextDueDate(schedulerId, null);
	}

	/**
	 * Returns "Not Scheduled" when no row matches, the column is null, the database is not ORACLE,
	 * DB2 or mysql, or an error occurs.
	 */
	private String getNextDueDate(String schedulerId, UserInfoBean userInfo) {
		PreparedStatement pstmt = null;
		Connection conn = null;
		String nextDueDate = "Not Scheduled";
		String query = "";
		try {

			ConnDriver conDriver = new ConnDriver();
			String transDB = "Driver";
			conn = conDriver.getConnectDB(transDB);
			E12GenericUtility genericUtility = new E12GenericUtility();

			// There is no default branch here, unlike getLastFiredOn, so an unlisted database
			// keeps the default text.
			if ("ORACLE".equalsIgnoreCase(CommonConstants.DB_NAME)) {
				query = "SELECT TO_CHAR(NEXT_DUE_DATE,'DD/MM/YY hh24:mi') AS NEXT_DUE_DATE FROM SCHEDULES WHERE SCHEDULE_ID=?";
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1, schedulerId.trim());
				ResultSet rs = pstmt.executeQuery();
				if (rs.next()) {
					nextDueDate = rs.getString("NEXT_DUE_DATE");
					BaseLogger.log("3", null, null, "getNextDueDate  [" + nextDueDate + "]");
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} else if ("DB2".equalsIgnoreCase(CommonConstants.DB_NAME)) {
				String dueDate = "";
				String dueHour = "";
				String dueMin = "";
				query = "SELECT DATE(NEXT_DUE_DATE) NEXT_DUE_DATE, HOUR(NEXT_DUE_DATE) NEXT_DUE_HOUR, MINUTE(NEXT_DUE_DATE) NEXT_DUE_MINUTE" + " FROM SCHEDULES WHERE SCHEDULE_ID=?";
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1, schedulerId.trim());
				ResultSet rs = pstmt.executeQuery();
				if (rs.next()) {
					dueDate = this.checkNull(rs.getString("NEXT_DUE_DATE"));
					dueHour = this.checkNull(rs.getString("NEXT_DUE_HOUR"));
					dueMin = this.checkNull(rs.getString("NEXT_DUE_MINUTE"));
					dueDate = genericUtility.getValidDateString(dueDate, genericUtility.getDBDateFormat(), genericUtility.getApplDateFormat());
					nextDueDate = dueDate + " " + dueHour + ":" + dueMin;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} else if ("mysql".equalsIgnoreCase(CommonConstants.DB_NAME)) {
				query = "SELECT DATE_FORMAT(NEXT_DUE_DATE,'%d/%m/%y %H:%i') AS NEXT_DUE_DATE FROM SCHEDULES WHERE SCHEDULE_ID=?";
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1, schedulerId.trim());
				ResultSet rs = pstmt.executeQuery();
				if (rs.next()) {
					nextDueDate = rs.getString("NEXT_DUE_DATE");
					BaseLogger.log("3", null, null, "getNextDueDate  [" + nextDueDate + "]");
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
			}
			// A null NEXT_DUE_DATE from the Oracle or mysql branch is mapped back to the default
			// text.
			if (nextDueDate == null) {
				nextDueDate = "Not Scheduled";
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		} catch (Exception trye) {
			BaseLogger.log("0", null, null, "BaseException: ScheduleInfoEJB: Try getLastFiredOn: ==>: n" + trye.getMessage());
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception finallye) {
				BaseLogger.log("0", null, null, "BaseException: ScheduleInfoEJB: Finally getLastFiredOn: ==>: n" + finallye.getMessage());
				finallye.printStackTrace();
			}
		}
		BaseLogger.log("2", null, null, "nextDueDate =[" + nextDueDate + "]");
		return nextDueDate;
	}
}
