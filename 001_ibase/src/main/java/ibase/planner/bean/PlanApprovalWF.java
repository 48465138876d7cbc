/*
 * Runs the approval workflow for a period plan identified by sprsCode and a period code.
 * initiateWorkflow creates or refreshes the SPRS_PLAN__APRV row, stamps the SPRS_PLAN rows in the
 * date range with CONFIRM 'F' and starts the workflow through GenericWorkflowClass. The workflow
 * key is "sprsCode:period" with reference series PLNAPR. escalate, confirm and reject take that
 * key or the same sprsCode/period pair: escalate closes the pending manager signature, confirm
 * marks the plan approved and runs BaseLinePlanProcess, and reject sets WF_STATUS 'P' so that the
 * next initiateWorkflow restarts the workflow. Each public method opens its own connection to the
 * user's transaction database and commits or rolls back in its finally block according to isError.
 */
package ibase.planner.bean;

import ibase.planner.ejb.GenericWorkflowClass;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.wsfa.transactions.BaseLinePlanProcess;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.naming.InitialContext;

/**
 * Stateless: every method keeps its state in locals and opens and closes its own connection, so
 * one instance can serve several calls.
 */
public class PlanApprovalWF 
{
	/**
	 * Returns an XML SUCCESS fragment or a message code such as VFWFINTERR, VFDS000RS or
	 * VFWFALINIT. frDate and toDate go straight into Timestamp.valueOf, so they must already use
	 * the JDBC yyyy-mm-dd hh:mm:ss form. Otherwise the exception is caught, the work is rolled
	 * back and the return value is "".
	 */
	public String initiateWorkflow(String frDate, String toDate
			, String period, String sprsCode, String selectedDate
			, String planFrequency, String xtraParams, UserInfoBean userInfo)
	{
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		String sql="";
		String retString="";
		String errString="";
		String status="";
		String tranId="";
		String sysDate="";
		String empFname="";
		String empLname="";
		boolean isError = false;
		String refId="";
		String refSer="";
		String mrStanType="";
		String mrWorkDays="";
		SimpleDateFormat sdf = null;
		Calendar dateCreated = null;
		ConnDriver connDriver = null;		
		Connection conn = null;
		int mrplnCount=0;
		String transDB= "";
		try
		{
			BaseLogger.log("3", null, null, "PlanApprovalWF initiateWorkflow()>>>>>>>>>");
			E12GenericUtility eGenericUtil = new E12GenericUtility();
			connDriver = new ConnDriver();
			transDB = userInfo.getTransDB();
				// Autocommit is left as ConnDriver returns it; the finally block then chooses
				// commit or rollback from isError.
				conn = connDriver.getConnectDB(transDB);
			connDriver= null;

			dateCreated = Calendar.getInstance();
			// sysDate is later parsed by Timestamp.valueOf for SUBMIT_DATE, so the DB date-time
			// format must match the JDBC timestamp form.
			sdf = new SimpleDateFormat(eGenericUtil.getDBDateTimeFormat());
			sysDate = sdf.format(dateCreated.getTime());

			planFrequency = checkNull(planFrequency);
			// Workflow key, e.g. sprsCode " E001 " and period "P01" give "E001:P01"; the query
			// below binds the untrimmed sprsCode instead.
			tranId = E12GenericUtility.checkNull(sprsCode)+":"+period;

			BaseLogger.log("3", null, null, "XTRAPARAMS [" + xtraParams+ "]" + "sprsCode [" + sprsCode+ "]" + "period [" + period + "]"
					+ "frDate [" + frDate + "]"	+	"toDate [" + toDate + "]" + "tranId" + tranId + "planFrequency " + planFrequency);

			sql = null;
			// The LEFT OUTER JOIN returns the approval status even when no workflow row exists.
			// The join does not tie W to SPA, so it matches every WF_PRC_STATUS row with this key
			// and the PLNAPR series. If no approval row exists, no row comes back and all three
			// values stay "".
			sql = " SELECT SPA.WF_STATUS, W.REF_ID, W.REF_SER FROM SPRS_PLAN__APRV SPA "
					+" LEFT OUTER JOIN WF_PRC_STATUS W ON "
					+" LTRIM(RTRIM(W.REF_ID))   = ? "
					+" AND LTRIM(RTRIM(W.REF_SER)) = ? "
					+" WHERE SPA.SPRS_CODE = ? "
					+" AND SPA.PERIOD_CODE = ? ";
			pStmt = conn.prepareStatement(sql);
			pStmt.setString(1,sprsCode+":"+period);
			pStmt.setString(2,"PLNAPR");
			pStmt.setString(3,sprsCode);
			pStmt.setString(4,period);
			rs = pStmt.executeQuery();
			// Only the first row is read; any further rows from several matching workflow rows are
			// ignored.
			if (rs.next())
			{
				status		= checkNull(rs.getString("WF_STATUS"));
				refId		= checkNull(rs.getString("REF_ID"));
				refSer		= checkNull(rs.getString("REF_SER"));

			}
			closePstmtRs(pStmt, rs);
			BaseLogger.log("3", null, null, "status = " + status+" refId = "+refId+" refSer = "+refSer);

			// No approval record and no workflow yet: create the approval entry and start the workflow
			if("".equalsIgnoreCase(refId) && "".equalsIgnoreCase(refSer) && "".equalsIgnoreCase(status))
			{
				sql = null;
				// Query1 counts SPRS_ROUTE station types over this sprsCode's plan rows in the
				// range, grouped by STAN_CLASS. Query2 lists the station types configured for the
				// parameter table named in PROPERTIES, with the period bound as PRD_CODE. The
				// RIGHT JOIN keeps every configured type and shows '0' where no plan rows exist.
				// ADM_WORK_DAYS is selected but never read.
				sql = "SELECT "
						+ " CASE WHEN TO_CHAR(Query1.WORK_DAYS) IS NULL THEN '0' ELSE TO_CHAR(Query1.WORK_DAYS) "
						+ " END AS WORK_DAYS,"
						+ " Query2.STAN_TYPE AS STAN_CLASS "
						+ " ,Query2.WORK_DAYS AS ADM_WORK_DAYS "
						+ " FROM"
						+ "("
						+ "("
						+ "SELECT COUNT(SR.STATION_TYPE) AS WORK_DAYS,ST.STAN_CLASS "
						+ " FROM SPRS_PLAN SP "
						+ " INNER JOIN LOCALITY L ON SP.LOCALITY_CODE = L.LOCALITY_CODE "
						+ " INNER JOIN SPRS_ROUTE SR ON SR.LOCALITY_CODE = L.LOCALITY_CODE AND SR.SPRS_CODE    = SP.SPRS_CODE__FOR "
						+ " INNER JOIN STANTYPE ST ON ST.STAN_TYPE      =SR.STATION_TYPE "
						+ " WHERE SPRS_CODE__FOR = ? "
						+ " AND SP.PLAN_DATE BETWEEN ? AND ? "
						+ " GROUP BY ST.STAN_CLASS "
						+ " ORDER BY ST.STAN_CLASS "
						+ ") Query1"
						+ " RIGHT JOIN"
						+ " (SELECT "
						+ " SPPS.STAN_TYPE,"
						+ " SPPS.WORK_DAYS "
						+ " FROM SF_PLAN_PARAM_STAN SPPS "
						+ " JOIN SF_PLAN_PARAM SPP ON SPPS.PRD_CODE       = SPP.PRD_CODE "
						+ " WHERE SPPS.PARAM_TABLE = SPP.PARAM_TABLE "
						+ " AND SPP.PARAM_TABLE    =(SELECT PROP_VALUE "
						+ " FROM PROPERTIES "
						+ " WHERE PROP_NAME = 'PARAM_TABLE' "
						+ " ) "
						+ " AND SPP.PRD_CODE = ? "
						+ " ORDER BY SPPS.stan_type"
						+ " ) Query2 ON Query1.STAN_CLASS = Query2.STAN_TYPE" 
						+ " ) "
						+ " ORDER BY Query2.STAN_TYPE ";
				pStmt = conn.prepareStatement(sql);
				pStmt.setString(1,sprsCode);
				pStmt.setTimestamp(2,Timestamp.valueOf(checkNull(frDate)));
				pStmt.setTimestamp(3,Timestamp.valueOf(checkNull(toDate)));
				pStmt.setString(4, period);
				rs = pStmt.executeQuery();

				// Builds two parallel colon-separated lists in STAN_TYPE order. For example, rows
				// (A,3) and (B,0) give mrStanType "A:B" and mrWorkDays "3:0", stored later as
				// PLAN_SUM "A:B~3:0". With no rows, PLAN_SUM becomes "~". mrplnCount starts at 0
				// here because only one branch's loop runs per call.
				while(rs.next())
				{
					if(mrplnCount == 0)
					{
						mrStanType = checkNull(rs.getString("STAN_CLASS"));
						mrWorkDays = checkNull(rs.getString("WORK_DAYS"));
					}
					else
					{
						mrStanType = mrStanType + ":" + checkNull(rs.getString("STAN_CLASS"));
						mrWorkDays = mrWorkDays + ":" + checkNull(rs.getString("WORK_DAYS"));
					}
					mrplnCount++;

				}

				closePstmtRs(pStmt, rs);
				BaseLogger.log("3", null, null, "updateCnt [" + mrStanType+ "]" + "insertCnt ["+ mrWorkDays+ "]");
				// The employee is looked up with sprsCode as EMP_CODE; if no row exists, both
				// names stay "" and are stored as such.
				sql = "SELECT EMP_FNAME,EMP_LNAME FROM EMPLOYEE WHERE EMP_CODE = ?";
				pStmt = conn.prepareStatement(sql);
				pStmt.setString(1,sprsCode);
				rs = pStmt.executeQuery();
				if(rs.next())
				{
					empFname = checkNull(rs.getString("EMP_FNAME"));
					empLname = checkNull(rs.getString("EMP_LNAME"));
				}
				closePstmtRs(pStmt, rs);
				sql = null;
				// The new approval row starts unconfirmed ('N') with WF_STATUS 'S' and the current
				// time as SUBMIT_DATE.
				sql = " INSERT INTO SPRS_PLAN__APRV(PERIOD_CODE,PLAN_FREQ,SPRS_CODE,CONFIRMED,WF_STATUS"
						+ ",SUBMIT_DATE,PLAN_SUM ,EMP_FNAME ,EMP_LNAME ,FROM_DATE ,TO_DATE)"
						+ " values(?,?,?,?,?,?,?,?,?,?,?) ";
				pStmt = conn.prepareStatement(sql);
				pStmt.setString(1,checkNull(period));
				// Plan frequency is stored as the code from getPlanFrequency, not as the text
				// passed in.
				pStmt.setString(2,getPlanFrequency(planFrequency));
				pStmt.setString(3,checkNull(sprsCode));
				pStmt.setString(4,"N");
				pStmt.setString(5,"S");
				pStmt.setTimestamp(6,Timestamp.valueOf(sysDate));
				pStmt.setString(7,mrStanType+"~"+mrWorkDays);
				pStmt.setString(8,empFname);
				pStmt.setString(9,empLname);
				pStmt.setTimestamp(10,Timestamp.valueOf(checkNull(frDate)));
				pStmt.setTimestamp(11,Timestamp.valueOf(checkNull(toDate)));
				int insertCnt = pStmt.executeUpdate();
				closePstmtRs(pStmt, rs);

				sql = null;
				// Assigns the plan rows of this sprsCode in the inclusive date range to the period
				// and marks them CONFIRM 'F'.
				sql = " UPDATE SPRS_PLAN"
						+" SET SPRS_CODE =  ? ,"
						+" PERIOD_CODE = ? ,"
						+" CONFIRM= ?  "
						+" where SPRS_CODE__FOR = ?  "
						+" AND PLAN_DATE BETWEEN ? AND ? ";

				pStmt = conn.prepareStatement(sql);
				pStmt.setString(1,sprsCode);
				pStmt.setString(2, period);
				pStmt.setString(3,"F");
				pStmt.setString(4,sprsCode);
				pStmt.setTimestamp(5,Timestamp.valueOf(frDate));
				pStmt.setTimestamp(6,Timestamp.valueOf(toDate));

				int updateCnt = pStmt.executeUpdate();
				closePstmtRs(pStmt, rs);
				BaseLogger.log("3", null, null, "updateCnt [" + updateCnt+ "]" + "insertCnt ["+ insertCnt+ "]");
				// A successful insert alone makes this true, so the workflow starts even when no
				// plan rows fall in the range.
				if((insertCnt+updateCnt) > 0)
				{
					GenericWorkflowClass wfGenericClass =  new GenericWorkflowClass();
					// invokeWorkflow runs on the same connection; any result other than "success"
					// (case-insensitive) sets isError, so the finally block rolls back the insert
					// and update.
					retString =wfGenericClass.invokeWorkflow(conn,tranId,xtraParams,"w_sprs_plan_aprv","sprs_plan_aprv", userInfo);
					if("success".equalsIgnoreCase(retString))
					{
						retString = "<Root><status>SUCCESS</status><TranID>"+tranId+"</TranID><workflow>Y</workflow><messageid>VFMWRKFLWS</messageid></Root>";
					}
					else
					{
						isError = true;
						retString = "VFWFINTERR";//Workflow not initiated internally.
					}
				}
				else
				{
					isError = true;
					retString = "VFDS000RS";//TranID not generated.
				}
			}
			else
			{
				// Approval record exists: refresh the plan summary and restart the workflow only if it was rejected
				sql = null;
				// The same summary query as the first branch, recomputed so that PLAN_SUM reflects
				// the current plan rows.
				sql = "SELECT "
						+ " CASE WHEN TO_CHAR(Query1.WORK_DAYS) IS NULL THEN '0' ELSE TO_CHAR(Query1.WORK_DAYS) "
						+ " END AS WORK_DAYS,"
						+ " Query2.STAN_TYPE AS STAN_CLASS "
						+ " ,Query2.WORK_DAYS AS ADM_WORK_DAYS "
						+ " FROM"
						+ "("
						+ "("
						+ "SELECT COUNT(SR.STATION_TYPE) AS WORK_DAYS,ST.STAN_CLASS "
						+ " FROM SPRS_PLAN SP "
						+ " INNER JOIN LOCALITY L ON SP.LOCALITY_CODE = L.LOCALITY_CODE "
						+ " INNER JOIN SPRS_ROUTE SR ON SR.LOCALITY_CODE = L.LOCALITY_CODE AND SR.SPRS_CODE    = SP.SPRS_CODE__FOR "
						+ " INNER JOIN STANTYPE ST ON ST.STAN_TYPE      =SR.STATION_TYPE "
						+ " WHERE SPRS_CODE__FOR = ? "
						+ " AND SP.PLAN_DATE BETWEEN ? AND ? "
						+ " GROUP BY ST.STAN_CLASS "
						+ " ORDER BY ST.STAN_CLASS "
						+ ") Query1"
						+ " RIGHT JOIN"
						+ " (SELECT "
						+ " SPPS.STAN_TYPE,"
						+ " SPPS.WORK_DAYS "
						+ " FROM SF_PLAN_PARAM_STAN SPPS "
						+ " JOIN SF_PLAN_PARAM SPP ON SPPS.PRD_CODE       = SPP.PRD_CODE "
						+ " WHERE SPPS.PARAM_TABLE = SPP.PARAM_TABLE "
						+ " AND SPP.PARAM_TABLE    =(SELECT PROP_VALUE "
						+ " FROM PROPERTIES "
						+ " WHERE PROP_NAME = 'PARAM_TABLE' "
						+ " ) "
						+ " AND SPP.PRD_CODE = ? "
						+ " ORDER BY SPPS.stan_type"
						+ " ) Query2 ON Query1.STAN_CLASS = Query2.STAN_TYPE" 
						+ " ) "
						+ " ORDER BY Query2.STAN_TYPE ";
				pStmt = conn.prepareStatement(sql);
				pStmt.setString(1,sprsCode);
				pStmt.setTimestamp(2,Timestamp.valueOf(checkNull(frDate)));
				pStmt.setTimestamp(3,Timestamp.valueOf(checkNull(toDate)));
				pStmt.setString(4, period);
				rs = pStmt.executeQuery();

				while(rs.next())
				{
					if(mrplnCount == 0)
					{
						mrStanType = checkNull(rs.getString("STAN_CLASS"));
						mrWorkDays = checkNull(rs.getString("WORK_DAYS"));
					}
					else
					{
						mrStanType = mrStanType + ":" + checkNull(rs.getString("STAN_CLASS"));
						mrWorkDays = mrWorkDays + ":" + checkNull(rs.getString("WORK_DAYS"));
					}
					mrplnCount++;

				}
				closePstmtRs(pStmt, rs);

				// Resets WF_STATUS to 'S' before the decision below; that decision still uses the
				// status read before this update.
				sql = "UPDATE SPRS_PLAN__APRV SET WF_STATUS = 'S', PLAN_SUM = ?  WHERE SPRS_CODE = ? AND PERIOD_CODE = ? ";
				pStmt = conn.prepareStatement(sql);
				pStmt.setString(1, mrStanType+"~"+mrWorkDays);
				pStmt.setString(2, sprsCode);
				pStmt.setString(3, period);
				int count = pStmt.executeUpdate();
				BaseLogger.log("3", null, null, "No of rows updated>>>>" + count);
				pStmt.close();
				pStmt = null;

				sql = null;
				sql = " UPDATE SPRS_PLAN"
						+" SET SPRS_CODE = ? ,"
						+" PERIOD_CODE = ? ,"
						+" CONFIRM= ? "
						+" where SPRS_CODE__FOR = ?  "
						+" AND PLAN_DATE BETWEEN ? AND ? ";

				pStmt = conn.prepareStatement(sql);
				pStmt.setString(1,sprsCode);
				pStmt.setString(2, period);
				pStmt.setString(3,"F");
				pStmt.setString(4,sprsCode);
				pStmt.setTimestamp(5,Timestamp.valueOf(frDate));
				pStmt.setTimestamp(6,Timestamp.valueOf(toDate));

				int updateCnt = pStmt.executeUpdate();
				closePstmtRs(pStmt, rs);
				BaseLogger.log("3", null, null, "updateCntREJUECT [" + updateCnt+ "]" + "insertCnt ");
				// Decision table: if the approval row was updated and the earlier status was 'P'
				// (set by reject), the workflow restarts. If the earlier status was anything else,
				// the call returns VFWFALINIT and the rollback undoes both updates. If the
				// approval row is missing while a workflow row exists, count is 0 and the call
				// returns VFDS000RS.
				if(count>0)
				{
					if("P".equalsIgnoreCase(status))
					{
						GenericWorkflowClass wfGenericClass =  new GenericWorkflowClass();
						retString =wfGenericClass.invokeWorkflow(conn,tranId,xtraParams,"w_sprs_plan_aprv","sprs_plan_aprv", userInfo);
						if("success".equalsIgnoreCase(retString))
						{
							retString = "<Root><status>SUCCESS</status><TranID>"+tranId+"</TranID><workflow>Y</workflow><messageid>VFMWRKFLWS</messageid></Root>";
						}
						else
						{
							isError = true;
							retString = "VFWFINTERR";//Workflow not initiated internally.
						}
					}
					else
					{
						isError = true;
						retString = "VFWFALINIT";//Workflow already initiated.
					}
				}
				else
				{
					isError = true;
					retString = "VFDS000RS";//TranID not generated.
				}
			}


		} 
		catch (Exception e)
		{
			// retString keeps whatever was set before the failure, usually "", and the finally
			// block rolls back.
			BaseLogger.log("0", null, null, ">>>>>>>>>>>>>In catch:");
			e.printStackTrace();
			isError = true;
		}

		finally
		{
			// Errors during commit, rollback or close are only printed, so the caller still
			// receives retString.
			if(conn != null) 
			{
				try
				{
					if(isError)
					{
						conn.rollback();
						BaseLogger.log("3", null, null, "initiateWorkflow Connection Rollback");
					}
					else
					{
						conn.commit();
						BaseLogger.log("3", null, null, "initiateWorkflow Connection Commit");
					}
					conn.close();
					conn = null;
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return retString;
	}
	/**
	 * Case-insensitive mapping: MONTHLY→"0", WEEKLY→"1", DAILY→"2", and any other value, including
	 * "", falls back to "0".
	 */
	private String getPlanFrequency(String planFrequency)
	{
		String planFreq = "";
		if("MONTHLY".equalsIgnoreCase(planFrequency))
		{
			planFreq = "0";
		}
		else if("WEEKLY".equalsIgnoreCase(planFrequency))
		{
			planFreq = "1";
		}
		else if("DAILY".equalsIgnoreCase(planFrequency))
		{
			planFreq = "2";
		}
		else
		{
			planFreq = "0";
		}
		return planFreq;
	}
	
	/**
	 * Closes the statement first, then the result set, and wraps any SQLException in ITMException.
	 * Setting the parameters to null changes only the local copies, not the caller's variables.
	 */
	private void closePstmtRs(PreparedStatement pStmt, ResultSet rs) throws ITMException
	{
		if(pStmt != null)
		{
			try
			{
				pStmt.close();
				pStmt = null;
			} 
			catch (SQLException sqlEx)
			{
				sqlEx.printStackTrace();
				throw new ITMException(sqlEx);
			}
		}
		if(rs != null)
		{
			try
			{
				rs.close();
				rs = null;
			} catch (SQLException e)
			{
				e.printStackTrace();
				throw new ITMException(e);
			}
		}
	}

	/**
	 * UserInfo is the serialized user info that UserInfoBean parses. Returns "Y" when the pending
	 * manager signature and the workflow activity were both updated and committed, and "N" when
	 * nothing was pending or the updates touched too few rows.
	 */
	public String escalate(String tranId, String empCodeAprv, String xmlDataAll, String processId,String keyFlag,String UserInfo) throws ITMException,Exception
	{		
		BaseLogger.log("2", null, null, "Parameters ::: tranId["+tranId+"],empCodeAprv["+empCodeAprv+"],xmlDataAll["+xmlDataAll+"],processId["+processId+"]");
		String retString="";
		Boolean isError = false;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql="";
		E12GenericUtility genericUtility = null;
	  	SimpleDateFormat simpleDateFormat= null;
	  	String currDate="";
		String activityId = "";
		String roleCode = "";
		String signStatus = "";
		String userCode = "";
		String[] processInfo = null;
		int resultCnt = 0;
		ConnDriver connDriver = null;
		Connection conn= null;
	  	try
		{			
	  		connDriver = new ConnDriver();
	  		genericUtility = new E12GenericUtility();
			UserInfoBean userInfoBean = new UserInfoBean(UserInfo);
			String transDB= userInfoBean.getTransDB();
			conn = connDriver.getConnectDB(transDB);
				conn.setAutoCommit(false);
				connDriver = null;
			// The current time is formatted in the application format and then converted to the DB
			// format so that Timestamp.valueOf can parse it.
			simpleDateFormat = new SimpleDateFormat(genericUtility.getApplDateTimeFormat());
			currDate = simpleDateFormat.format(Calendar.getInstance().getTime());
			currDate = genericUtility.getValidDateTimeString(currDate, genericUtility.getApplDateTimeFormat(), genericUtility.getDBDateTimeFormat());
			BaseLogger.log("3", null, null," escalate :: currDate :: ["+currDate+"]");

			// Only PLNAPRVMGR is recognised; any other keyFlag leaves activityId and roleCode as
			// "".
			if ("PLNAPRVMGR".equalsIgnoreCase(keyFlag))
			{
				activityId = "PLANAPRMGR_SIGN";
				roleCode = "PLNAPRVMGR";
			}

			// Looks for an unsigned ('U') signature row for this key and role in the PLNAPR
			// series.
			sql ="select SIGN_STATUS from OBJ_SIGN_TRANS WHERE ltrim(rtrim(REF_SER)) = 'PLNAPR' AND ltrim(rtrim(REF_ID)) = ? AND ltrim(rtrim(ROLE_CODE__SIGN)) = ? AND SIGN_STATUS = 'U'";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tranId);
			pstmt.setString(2, roleCode);
			rs = pstmt.executeQuery();

			if(rs.next())
			{
				signStatus = rs.getString("SIGN_STATUS");
			}
			BaseLogger.log("3", null, null,"signStatus = "+signStatus);
			rs.close();
			rs = null;
			pstmt.close();
			pstmt=null;

			// Only an unsigned approval step can be escalated
			if("U".equalsIgnoreCase(signStatus))
			{
				sql = "select code from users where emp_code = ? ";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, empCodeAprv);
				rs = pstmt.executeQuery();

				if(rs.next())
				{
					userCode = rs.getString("code");
				}
				// If no user is mapped to the employee, USER_ID__SIGN is written as "".
				userCode = userCode == null? "" : userCode.trim();
				rs.close();
				rs = null;
				pstmt.close();
				pstmt=null;

				// Marks the pending signature 'V' and records the escalation time, remark and
				// approver; the SIGN_STATUS = 'U' filter limits the update to rows not yet signed.
				sql = "UPDATE OBJ_SIGN_TRANS SET SIGN_DATE = ?, USER_ID__SIGN = ?, SIGN_REMARKS = 'HR_SPAN is over', SIGN_STATUS = 'V', EMP_CODE = ? WHERE ltrim(rtrim(REF_SER)) = 'PLNAPR' AND ltrim(rtrim(REF_ID)) = ? AND ltrim(rtrim(ROLE_CODE__SIGN)) = ? AND SIGN_STATUS = 'U'";
				pstmt = conn.prepareStatement(sql);
				pstmt.setTimestamp(1, Timestamp.valueOf(currDate));
				pstmt.setString(2, userCode);
				pstmt.setString(3, empCodeAprv);
				pstmt.setString(4, tranId);
				pstmt.setString(5, roleCode);
				resultCnt += pstmt.executeUpdate();
				pstmt.close();
				pstmt=null;

				BaseLogger.log("3", null, null,"Update Successfully:"+ resultCnt);

				// processId is expected as "<processId>:<instanceId>"
				processInfo = processId.split(":");
				// Sets the matching activity to PROCESS_STATUS 4 unless it is already 3.
				sql = "UPDATE WF_PRC_STATUS SET "
						+"STATUS_DATE = ?, "
						+"PROCESS_STATUS = 4, "
						+"ERR_STATUS = '0', "
						+"STATUS_REMARKS= ? "
						+"WHERE ltrim(rtrim(REF_SER)) = 'PLNAPR' "
						+"AND REF_ID = ? "
						+"AND PROCESS_ID = ? "
						+"AND INSTANCE_ID = ? "
						+"AND ACTIVITY_ID = ? "
						+"AND PROCESS_STATUS != 3";
				pstmt = conn.prepareStatement(sql);
				pstmt.setTimestamp(1, Timestamp.valueOf(currDate));
				pstmt.setString(2, "Escalated -> Completing :"+ processId +" Invoked :"+ processId);
				pstmt.setString(3, tranId);
				pstmt.setString(4, processInfo[0]);
				pstmt.setString(5, processInfo[1]);
				pstmt.setString(6, activityId);

				resultCnt += pstmt.executeUpdate();
				pstmt.close();
				pstmt=null;

				BaseLogger.log("3", null, null,"Update Successfully:"+ resultCnt);
				// Both updates together must change at least two rows. For example, 1 signature
				// row plus 1 activity row gives 2 and commits, while 1 plus 0 rolls back.
				if( resultCnt > 1)
				{
					conn.commit();
					retString = "Y";
				}
				else
				{
					conn.rollback();
					isError = true;
				}
			}
			else
			{
				retString = "N";
				isError = true;
			}

		}
	  	catch (Exception e)
		{
	  		// The exception is rethrown, so the caller receives it rather than the "N" set in
	  		// finally.
	  		BaseLogger.log("0", null, null, "Exception: escalate method ..> "+e.getMessage());
	  		isError = true;
	  		throw new ITMException(e);
		}
	  	finally
	  	{
	  		if(conn != null) 
	  		 {
	  			 try
	  			 {
	  				// Overrides retString: "Y" on the commit path, "N" on any error, including the
	  				// escalation being rejected above.
	  				if(isError)
	  				{
	  					conn.rollback();
	  					retString = "N";
	  					BaseLogger.log("3", null, null, "escalate: Connection Rollback");
	  				}
	  				else
	  				{
	  					conn.commit();
	  					retString = "Y";
	  					BaseLogger.log("3", null, null, "escalate: Connection Commit");
	  				}
	  				conn.close();
	  				conn = null;
	  			 } 
	  			 catch (Exception e) 
	  			 {
	  				 e.printStackTrace();
	  			 }
	  		 }
		}
	  	return retString;
	}

	/**
	 * Marks the approval row confirmed with the current time and approver. It then builds the
	 * baseline plan detail for sprsCode and the range and processes it on the same connection, so
	 * both steps commit or roll back together. Returns "Y" or "N" from finally; the string from
	 * process is only logged.
	 */
	public String confirm(String tranId, String empCodeAprv, String xmlDataAll
			, String processId, String sprsCode, String periodCode, String frDate, String toDate, String userInfo) throws ITMException,Exception
	{		
		BaseLogger.log("2", null, null, "Parameters ::: tranId["+tranId+"],empCodeAprv["+empCodeAprv+"],xmlDataAll["+xmlDataAll+"],processId["+processId
				+"],sprsCode["+sprsCode+"]"+"periodCode:"+periodCode);
		String retString="";
		Boolean isError = false;
		PreparedStatement pStmt = null;
		String sql="";
		E12GenericUtility genericUtility = null;
		SimpleDateFormat simpleDateFormat= null;
		String currDate="";
		String xtraParams = "";
		ConnDriver connDriver = null;
		Connection conn= null;
		try
		{
			tranId = checkNull(tranId);
			sprsCode = checkNull(sprsCode);
			periodCode = checkNull(periodCode);
			// Extra parameters use the key=value~~ form, with the approver's code as login,
			// employee and entity.
			xtraParams = "loginCode="+empCodeAprv+"~~loginEmpCode="+empCodeAprv+"~~entityCode="+empCodeAprv+"~~chgTerm=localhost";

			connDriver = new ConnDriver();
			genericUtility = new E12GenericUtility();
			UserInfoBean userInfoBean = new UserInfoBean(userInfo);
			String transDB= userInfoBean.getTransDB();
			conn = connDriver.getConnectDB(transDB);
			conn.setAutoCommit(false);
			connDriver = null;
			simpleDateFormat = new SimpleDateFormat(genericUtility.getApplDateTimeFormat());
			currDate = simpleDateFormat.format(Calendar.getInstance().getTime());
			currDate = genericUtility.getValidDateTimeString(currDate, genericUtility.getApplDateTimeFormat(), genericUtility.getDBDateTimeFormat());

			// Unlike initiateWorkflow, these dates arrive in the application date-time format and
			// are converted to the DB format here.
			frDate = genericUtility.getValidDateTimeString(frDate, genericUtility.getApplDateTimeFormat(), genericUtility.getDBDateTimeFormat());
			toDate = genericUtility.getValidDateTimeString(toDate, genericUtility.getApplDateTimeFormat(), genericUtility.getDBDateTimeFormat());

			BaseLogger.log("2", null, null," confirm :: currDate :: ["+currDate+"]");

			sql = "UPDATE SPRS_PLAN__APRV SET "
					+" CONFIRMED = 'Y', "
					+" CONFIRM_DATE = ?, "
					+" EMP_CODE__APRV = ? "
					+" WHERE SPRS_CODE = ? "
					+" AND PERIOD_CODE = ? ";
			pStmt = conn.prepareStatement(sql);
			pStmt.setTimestamp(1, Timestamp.valueOf(currDate));
			pStmt.setString(2, empCodeAprv);
			pStmt.setString(3, sprsCode);
			pStmt.setString(4, periodCode);
			int count = pStmt.executeUpdate();
			BaseLogger.log("3", null, null, "No of rows updated>>>>" + count);
			pStmt.close();
			pStmt = null;
			AppConnectParm appConnect = new AppConnectParm();

			new InitialContext(appConnect.getProperty());

			BaseLinePlanProcess baseLinePlanProcess = new BaseLinePlanProcess();
			BaseLogger.log("3", null, null, "XmlString =>111111111222222222 ");
			// getDetailData reads the plan detail for the range as an XML string, which process
			// then handles as the w_baselineplanprocess object.
			String XmlString = baseLinePlanProcess.getDetailData(sprsCode, frDate, toDate, conn);
			BaseLogger.log("3", null, null, "XmlString => " +XmlString);
			retString = baseLinePlanProcess.process("", XmlString, "w_baselineplanprocess", xtraParams, conn);
			BaseLogger.log("3", null, null, "baseLinePlanProcess.process retString => " +retString);

		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception: confirm method ..> "+e.getMessage());
			isError = true;
			throw new ITMException(e);
		}
		catch (Throwable t)
		{
			BaseLogger.log("0", null, null, "Exception: confirm method in Throwable..> "+t.getMessage());
			t.printStackTrace();
			isError = true;
		}
		finally
		{
			if(conn != null) 
			{
				try
				{
					if(isError)
					{
						conn.rollback();
						retString = "N";
						BaseLogger.log("3", null, null, "confirm: Connection Rollback");
					}
					else
					{
						conn.commit();
						retString = "Y";
						BaseLogger.log("3", null, null, "confirm: Connection Commit");
					}
					conn.close();
					conn = null;
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return retString;
	}

	/**
	 * Sets WF_STATUS 'P', which makes the next initiateWorkflow call restart the workflow. It also
	 * clears CONFIRM on the plan rows of this sprsCode in the range.
	 */
	public String reject(String tranId, String empCodeAprv, String xmlDataAll
			, String processId, String sprsCode, String periodCode, String frDate, String toDate, String userInfo) throws ITMException,Exception
	{		
		BaseLogger.log("2", null, null, "Parameters reject::: tranId["+tranId+"],empCodeAprv["+empCodeAprv+"],xmlDataAll["+xmlDataAll+"],processId["+processId
				+"],sprsCode["+sprsCode+"]"+"periodCode:"+periodCode);
		String retString="";
		Boolean isError = false;
		PreparedStatement pStmt = null;
		String sql="";
		ConnDriver connDriver = null;
		Connection conn= null;
		int count = 0;
		E12GenericUtility genericUtility = null;

		try
		{
			sprsCode = checkNull(sprsCode);
			periodCode = checkNull(periodCode);
			genericUtility = new E12GenericUtility();
			connDriver = new ConnDriver();
			UserInfoBean userInfoBean = new UserInfoBean(userInfo);
			String transDB= userInfoBean.getTransDB();
			conn = connDriver.getConnectDB(transDB);
			conn.setAutoCommit(false);
			connDriver = null;

			// Dates arrive in the application date-time format and are converted for
			// Timestamp.valueOf.
			frDate = genericUtility.getValidDateTimeString(frDate, genericUtility.getApplDateTimeFormat(), genericUtility.getDBDateTimeFormat());
			toDate = genericUtility.getValidDateTimeString(toDate, genericUtility.getApplDateTimeFormat(), genericUtility.getDBDateTimeFormat());

			sql = "UPDATE SPRS_PLAN__APRV SET "
					+" WF_STATUS = 'P' "
					+" WHERE SPRS_CODE = ? "
					+" AND PERIOD_CODE = ? ";
			pStmt = conn.prepareStatement(sql);
			pStmt.setString(1, sprsCode);
			pStmt.setString(2, periodCode);
			count = pStmt.executeUpdate();
			BaseLogger.log("3", null, null, "No of rows updated>>>>" + count);
			pStmt.close();
			pStmt = null;

			sql = " UPDATE SPRS_PLAN"
					+" SET CONFIRM=''  "
					+" where SPRS_CODE__FOR = ?  "
					+" AND PLAN_DATE BETWEEN ? AND ? ";

			pStmt = conn.prepareStatement(sql);
			pStmt.setString(1,sprsCode);
			pStmt.setTimestamp(2,Timestamp.valueOf(frDate));
			pStmt.setTimestamp(3,Timestamp.valueOf(toDate));

			int updateCnt = pStmt.executeUpdate();
			// Both updates are committed here, before the finally block runs.
			conn.commit();
			if(pStmt != null)
			{
				pStmt.close();
				pStmt = null;
			}
			BaseLogger.log("3", null, null, "updateCnt re3ject::" + updateCnt);

		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception: reject method ..> "+e.getMessage());
			isError = true;
			throw new ITMException(e);
		}
		finally
		{
			if(pStmt != null)
			{
				pStmt.close();
				pStmt = null;
			}
			if(conn != null) 
			{
				try
				{
					// Rollback only happens when an exception occurred before the approval row was
					// updated. In that case the ITMException still propagates, so a normal return
					// always yields "Y".
					if(isError && count == 0)
					{
						conn.rollback();
						retString = "N";
						BaseLogger.log("3", null, null, "reject: Connection Rollback");
					}
					else
					{
						conn.commit();
						retString = "Y";
						BaseLogger.log("3", null, null, "reject: Connection Commit");
					}
					conn.close();
					conn = null;
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return retString;
	}

	/**
	 * Maps null to "" and trims everything else, so blank keys compare equal to "" in the checks
	 * above.
	 */
	private String checkNull(String input)
	{
		if(input == null)
		{
			input  = "";
		}
		else
		{
			input = input.trim();
		} 
		return input;
	}

}
