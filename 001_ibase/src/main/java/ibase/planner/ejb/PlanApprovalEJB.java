/*
 * Builds an XML plan calendar for one sprsCode, period and date range. getPlan selects matching
 * SPRS_PLAN rows joined to their activity, station and locality, writes each row as a Detail
 * element under DocumentRoot, then appends holiday Details from getHolidayData before closing the
 * root. The caller owns the Connection, which is never closed here, while each method closes its
 * own statement and result set. getPlan turns any failure into ITMException, but getHolidayData
 * logs its failures and returns an empty string, so a failed holiday query still yields the plan
 * rows. checkNull normalises every bound key and every column read.
 */
package ibase.planner.ejb;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import javax.ejb.Stateless;

@Stateless
public class PlanApprovalEJB implements PlanApprovalEJBLocal, PlanApprovalEJBRemote {

	/**
	 * frDate and toDate are parsed by E12GenericUtility.getDateObject and bound as Timestamps, so
	 * both ends of the BETWEEN range are inclusive; the caller gets either the complete document
	 * or an exception, never partial XML.
	 */
	public String getPlan(String sprsCode, String periodCode , String frDate,
			String toDate ,UserInfoBean userInfo ,Connection conn ) throws ITMException, Exception { 

		BaseLogger.log("2", userInfo, null, "PlanApprovalEJB :" + "sprsCode[" + sprsCode + "]" + "periodCode:" + periodCode 
				+ "frDate[" + frDate + "]"+ "toDate:" + toDate);

		boolean isError = false;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String plan_date = "";
		String plan_time_start = "";
		String plan_time_end = "";
		String locality_descr = "";
		String activity_descr = "";
		String activityType = ""; 
		String sql = "";
		StringBuffer mrsPlanBuffer = null;
		E12GenericUtility genericUtility = null;
		String transDB = "";

		try {
			genericUtility = new E12GenericUtility();
			mrsPlanBuffer = new StringBuffer();

			mrsPlanBuffer.append("<DocumentRoot>");
			Date frDate1 = genericUtility.getDateObject(frDate);
			 Timestamp fromDate = new Timestamp(frDate1.getTime());
			 Date toDate1 = genericUtility.getDateObject(toDate);
			 Timestamp uptoDate = new Timestamp(toDate1.getTime());

			String dbName = CommonConstants.DB_NAME;
			// Only the PLAN_DATE column differs: other databases format it with TO_CHAR as
			// YYYY-MM-DD text, while DB2 returns the raw column and its string form comes from the
			// JDBC driver's getString.
			if("DB2".equalsIgnoreCase(dbName)){
				sql = "SELECT SP.PLAN_DATE AS PLAN_DATE, SP.SPRS_CODE__PLAN, SP.SPRS_CODE__FOR, SP.STRG_CODE, SP.PLAN_STATUS, SP.PLAN_DESCR, "
						+ "SP.PLAN_ACTIVITY, SP.CHG_DATE, SP.CHG_USER, SP.CHG_TERM, SP.PLAN_TIME_START, SP.PLAN_TIME_END,"
						+ " SP.PLAN_ID, SP.WORK_STAN_CODE, SP.CONFIRM, SP.EMP_CODE__APRV, SP.CONF_DATE, SP.LOCALITY_CODE,"
						+ " SP.LINE__PLANBIFR, SP.PLAN_ID__PLANBIFR, SP.TYPE__PLANBIFR, SP.OTH_PARTICIPANT, SP.SALES_TEAM,"
						+ " SP.SPRS_CODE__WW, SP.LAST_PROD_BRF, SP.LAST_MEET_SUMM, SP.LAST_MEET_DATE, SP.TEMPLATE_FILE, "
						+ "SP.DATE_SUBMIT, ST.descr AS station_descr, LC.DESCR AS locality_descr, FD.DESCR AS activity_descr ,FD.Activity_Type AS Activity_Type "
						+ "FROM SPRS_PLAN SP inner join fieldactivity FD on sp.plan_activity = FD.activity_code "
						+ "inner join station ST on sp.work_stan_code = st.stan_code LEFT OUTER JOIN locality LC on sp.locality_code = lc.locality_code "
						+ "WHERE SP.SPRS_CODE__FOR = ? AND SP.PERIOD_CODE = ? AND SP.PLAN_DATE BETWEEN ? AND ? " +"";
			}else{
				sql = "SELECT TO_CHAR(SP.PLAN_DATE, 'YYYY-MM-DD') AS PLAN_DATE, SP.SPRS_CODE__PLAN, SP.SPRS_CODE__FOR, SP.STRG_CODE, SP.PLAN_STATUS, SP.PLAN_DESCR, "
						+ "SP.PLAN_ACTIVITY, SP.CHG_DATE, SP.CHG_USER, SP.CHG_TERM, SP.PLAN_TIME_START, SP.PLAN_TIME_END,"
						+ " SP.PLAN_ID, SP.WORK_STAN_CODE, SP.CONFIRM, SP.EMP_CODE__APRV, SP.CONF_DATE, SP.LOCALITY_CODE,"
						+ " SP.LINE__PLANBIFR, SP.PLAN_ID__PLANBIFR, SP.TYPE__PLANBIFR, SP.OTH_PARTICIPANT, SP.SALES_TEAM,"
						+ " SP.SPRS_CODE__WW, SP.LAST_PROD_BRF, SP.LAST_MEET_SUMM, SP.LAST_MEET_DATE, SP.TEMPLATE_FILE, "
						+ "SP.DATE_SUBMIT, ST.descr AS station_descr, LC.DESCR AS locality_descr, FD.DESCR AS activity_descr ,FD.Activity_Type AS Activity_Type "
						+ "FROM SPRS_PLAN SP inner join fieldactivity FD on sp.plan_activity = FD.activity_code "
						+ "inner join station ST on sp.work_stan_code = st.stan_code LEFT OUTER JOIN locality LC on sp.locality_code = lc.locality_code "
						+ "WHERE SP.SPRS_CODE__FOR = ? AND SP.PERIOD_CODE = ? AND SP.PLAN_DATE BETWEEN ? AND ? " +"";

			}
			pstmt = conn.prepareStatement(sql);
			// checkNull binds a null code as an empty string and trims surrounding spaces, so '
			// S01 ' is matched as 'S01'.
			pstmt.setString(1, checkNull(sprsCode));
			pstmt.setString(2, checkNull(periodCode));
			pstmt.setTimestamp(3, fromDate);
			pstmt.setTimestamp(4, uptoDate);
			rs = pstmt.executeQuery();
			while (rs.next()) {

				plan_date = checkNull(rs.getString("PLAN_DATE"));
				plan_time_start = checkNull(rs.getString("PLAN_TIME_START"));
				plan_time_end = checkNull(rs.getString("PLAN_TIME_END"));
				locality_descr = checkNull(rs.getString("LOCALITY_DESCR"));
				activity_descr = checkNull(rs.getString("ACTIVITY_DESCR"));
				activityType = checkNull(rs.getString("ACTIVITY_TYPE")); 
				
				// Each row becomes one Detail; from_date and to_date repeat the requested range in
				// every Detail, formatted from the frDate string and the uptoDate Timestamp
				// respectively.
				mrsPlanBuffer.append("<Detail>\r\n");
				mrsPlanBuffer.append("<from_date><![CDATA[").append(genericUtility.getValidDateString(frDate, "yyyy-MM-dd")).append("]]></from_date>\r\n");
				mrsPlanBuffer.append("<to_date><![CDATA[").append(genericUtility.getValidDateString(uptoDate, "yyyy-MM-dd")).append("]]></to_date>\r\n");
				mrsPlanBuffer.append("<activity_descr><![CDATA[").append(activity_descr).append("]]></activity_descr>\r\n");
				mrsPlanBuffer.append("<activity_type><![CDATA[").append(activityType).append("]]></activity_type>\r\n");
				mrsPlanBuffer.append("<plan_date><![CDATA[").append(plan_date).append("]]></plan_date>\r\n");
				mrsPlanBuffer.append("<plan_time_start><![CDATA[").append(plan_time_start).append("]]></plan_time_start>\r\n");
				mrsPlanBuffer.append("<plan_time_end><![CDATA[").append(plan_time_end).append("]]></plan_time_end>\r\n");
				mrsPlanBuffer.append("<locality_descr><![CDATA[").append(locality_descr).append("]]></locality_descr>\r\n");
				mrsPlanBuffer.append("</Detail>\r\n");
			}
			// sprsCode is used as the employee code for the holiday lookup over the same
			// Timestamps; an empty result, whether from no holidays or from an error, adds
			// nothing.
			String mrsPlan = getHolidayData(sprsCode, fromDate, frDate, uptoDate, conn);
			if(mrsPlan.length() > 0)
			mrsPlanBuffer.append(mrsPlan);
			mrsPlanBuffer.append("</DocumentRoot>\r\n");
			// Resources are closed and set to null here, so the null checks in the finally block
			// skip a second close.
			if (rs != null)
			{
				rs.close();
				rs = null;
			}
			if (pstmt != null)
			{
				pstmt.close();
				pstmt = null;
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception: getPlan method ..> "+e.getMessage());
			isError = true;
			// The cause is wrapped in ITMException, and the partly built buffer is dropped because
			// nothing is returned.
			throw new ITMException(e);
		} finally {
			try {
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
			}catch (SQLException sqlEx){
				BaseLogger.log("0", userInfo, null,"Exception in Finally 135 "+sqlEx.getMessage());
				sqlEx.printStackTrace();
				throw new ITMException(sqlEx);
			}
		}
		return mrsPlanBuffer.toString();
	}

	/**
	 * Returns an empty string for null and the trimmed value otherwise, so ' H ' becomes 'H' and
	 * later comparisons and XML text never see null.
	 */
	private String checkNull(String input) {
		if(input ==null)
			input = "";
		else
			input =input.trim();
		return input;
	}
	
	/**
	 * Returns Detail elements for holidays whose HOL_DATE lies between fromDate and uptoDate
	 * inclusive, taken from the holiday table linked to the employee whose code equals sprsCode;
	 * frDate is used only for the from_date text.
	 */
	public String getHolidayData(String sprsCode, Timestamp fromDate , String frDate, Timestamp uptoDate, Connection conn){
		 StringBuffer mrsPlanBuffer = new StringBuffer();
		 PreparedStatement pstmt = null;
		 ResultSet rs = null;
		 String holType = "";
		 java.sql.Date plan_date = null;
		 String plan_time_end = "";
		 String locality_descr = "";
		 String activity_descr = "";
		 String sql = "";
		 E12GenericUtility genericUtility = new E12GenericUtility();
		 try {
			 
			 String holidayData = ""
					 +"SELECT HOLIDAY.HOL_TBLNO,"
					 +"HOLIDAY.HOL_DATE,"
					 +"DAY_NAME(HOL_DATE) AS DAYS,"
					 +"HOLIDAY.HOL_TYPE,"
					 +"HOLIDAY.DESCR,"
					 +"HOLIDAY.CHG_DATE,"
					 +"HOLIDAY.CHG_USER,"
					 +"HOLIDAY.CHG_TERM,"
					 +"DDF_GET_CHANGE_HOLIDAY(HOLIDAY.HOL_TBLNO,HOLIDAY.HOL_DATE,EMPLOYEE.EMP_CODE) AS CHNG_HOLIDAY "
					 +"FROM "
					 +" HOLIDAY  HOLIDAY,"
					 +"EMPLOYEE  EMPLOYEE  "
					 +"WHERE  ( HOLIDAY.HOL_TBLNO      = EMPLOYEE.HOL_TBLNO   ) "
					 +"AND   HOLIDAY  .  HOL_DATE      >=     ?   AND   HOLIDAY  .  HOL_DATE      <=      ?" +"  "
					 +"AND EMPLOYEE.EMP_CODE = ? " +"";
							
			pstmt = conn.prepareStatement(holidayData);
			pstmt.setTimestamp(1, fromDate);
			pstmt.setTimestamp(2, uptoDate);
			pstmt.setString(3, checkNull(sprsCode));
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// The date shown comes from DDF_GET_CHANGE_HOLIDAY, not from HOL_DATE. If it is
				// null, the row has no date to show and is skipped.
				plan_date = rs.getDate("CHNG_HOLIDAY");
				if (plan_date == null) {
					continue;
				}
				activity_descr = checkNull(rs.getString("DESCR"));
				holType = checkNull(rs.getString("HOL_TYPE"));
				mrsPlanBuffer.append("<Detail>\r\n");
				mrsPlanBuffer.append("<from_date><![CDATA[").append(genericUtility.getValidDateString(frDate, "yyyy-MM-dd")).append("]]></from_date>\r\n");
				mrsPlanBuffer.append("<to_date><![CDATA[").append(genericUtility.getValidDateString(uptoDate, "yyyy-MM-dd")).append("]]></to_date>\r\n");
				// After trimming, the type is compared ignoring case: 'H' shows HOLIDAY, 'W' or
				// 'w' shows WEEKLY OFF, and any other type shows the holiday DESCR.
				if(holType.equalsIgnoreCase("H")){
					mrsPlanBuffer.append("<activity_descr><![CDATA[").append("HOLIDAY").append("]]></activity_descr>\r\n");
				}else if(holType.equalsIgnoreCase("W")){
					mrsPlanBuffer.append("<activity_descr><![CDATA[").append("WEEKLY OFF").append("]]></activity_descr>\r\n");
				}else{
					mrsPlanBuffer.append("<activity_descr><![CDATA[").append(activity_descr).append("]]></activity_descr>\r\n");
				}
				// java.sql.Date.toString gives yyyy-mm-dd, the same shape as the TO_CHAR plan
				// dates.
				mrsPlanBuffer.append("<plan_date><![CDATA[").append(plan_date.toString()).append("]]></plan_date>\r\n");
				// Holiday Details carry empty start and end times and repeat DESCR in
				// locality_descr, so they keep the same element set as plan Details.
				mrsPlanBuffer.append("<plan_time_start><![CDATA[").append("").append("]]></plan_time_start>\r\n");
				mrsPlanBuffer.append("<plan_time_end><![CDATA[").append("").append("]]></plan_time_end>\r\n");
				mrsPlanBuffer.append("<locality_descr><![CDATA[").append(activity_descr).append("]]></locality_descr>\r\n");
				mrsPlanBuffer.append("</Detail>\r\n");
			}
			if (rs != null)
			{
				rs.close();
				rs = null;
			}
			if (pstmt != null)
			{
				pstmt.close();
				pstmt = null;
			}
		} catch (Exception e) {
			System.out.println("Exception: getPlan method ..> "+e.getMessage());
			e.printStackTrace();
			// Clearing the buffer means any failure, even after some rows were appended, returns
			// an empty string, and getPlan then adds no holiday rows.
			mrsPlanBuffer.setLength(0);
		} finally {
			try {
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
			}catch (SQLException sqlEx){
				// A close failure is only logged, so the method still returns the string it built.
				BaseLogger.log("3", null, null,"sqlEx.getMessage() ["+sqlEx.getMessage()+"]"+ "getMessage() ["+sqlEx.getMessage()+"]");
				sqlEx.printStackTrace();
			}
		}
		 return mrsPlanBuffer.toString();
	 }
}
