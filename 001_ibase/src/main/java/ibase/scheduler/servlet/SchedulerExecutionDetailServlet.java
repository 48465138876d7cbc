/*
 * Builds the scheduler execution-detail page. Each GET or POST opens one database connection and
 * always loads the names of schedulers that have log rows started within the last month. When a
 * schedulerName parameter is present, it also loads that scheduler's schedule header, its run
 * count and its individual log rows for the same one-month window. Every result is stored as a
 * request attribute, and the request is then forwarded to SchedulerExecutionDetail.jsp. The query
 * helpers share the caller's connection and leave closing it to doPost; they wrap SQL failures in
 * ITMException, while other failures are only logged and the partial result is returned.
 */
package ibase.scheduler.servlet;

import ibase.scheduler.bean.SchedulerExecutionDetailBean;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SchedulerExecutionDetailServlet extends HttpServlet{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Both fields are set only by init; doPost does not read them.
	 */
	ServletContext servletContext = null;
	ServletConfig  servletConfig  = null;
	
	public void init( ServletConfig servletConfig ) throws ServletException {
	       this.servletConfig =servletConfig;
	       this.servletContext = servletConfig.getServletContext();
	}
	
	/**
	 * GET is handled exactly like POST, so the page behaves the same whether opened by link or by
	 * form submission.
	 */
	protected void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
		doPost( request, response );
	}

	
	protected void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
		
		// The forward at the end runs whether or not the database work succeeds, because the try
		// catches every exception; the JSP then sees only the attributes set before the failure.
		RequestDispatcher dispatcher = request.getRequestDispatcher("/scheduler/jsp/SchedulerExecutionDetail.jsp");
		Connection conn = null;
		try {
			
			// The connection is closed here on the success path; if any query throws, the
			// finally block below closes it instead.
			conn = new ConnDriver().getConnectDB("Driver");
			// schedulerNameList is set whenever the name query completes, independent of the
			// schedulerName parameter.
			List schedulerNameList = getSchedulerNames(conn);
			request.setAttribute("schedulerNameList", schedulerNameList);
			
			// Without the parameter, the schedulerlist, count and schedulerDetailsList attributes
			// are absent from the request.
			if(request.getParameter("schedulerName") != null ) 
			{
				String schedulerName=request.getParameter("schedulerName");
				List schedulerlist=getScheduler(conn,schedulerName);
				request.setAttribute("schedulerlist", schedulerlist);
				
				// count is null when the scheduler has no runs in the window, so the JSP receives
				// no number rather than "0".
				String count=getSchedulerCount(conn,schedulerName);
				request.setAttribute("count", count);
				
				List schedulerDetailsList=getSchedulerDetails(conn,schedulerName);
				request.setAttribute("schedulerDetailsList", schedulerDetailsList);
			}
			if (conn != null){
	        	conn.close();
	        	conn = null;
	        }
		} catch(SQLException e) {
	 		// Errors are logged and swallowed rather than propagated, so the page is still
	 		// forwarded.
	 		BaseLogger.log("0", null, null,new StringBuilder("SchedulerServlet : doPost() Threw sqlException@@@@@@@@@@@@").append(e).toString());
	 		e.printStackTrace();	
	 	}catch(Exception ex) {
	 		BaseLogger.log("0", null, null,new StringBuilder("SchedulerServlet :doPost() threw an Exception>>>>>>>>>>>>").append(ex).toString());
	 		ex.printStackTrace();
 		}finally {
			// This close runs only when the success-path close did not, because that path sets
			// conn to null afterwards.
			if (conn != null){
				try {
					conn.close();
				} catch(SQLException e) {
					e.printStackTrace();
				}
				conn = null;
			}
		}
		
		dispatcher.forward(request, response );
	}
	
	
	/**
	 * Returns the distinct SCH_NAME values of SCHEDULE_LOG rows started since
	 * ADD_MONTHS(SYSDATE,-1) whose SCH_ID has a matching SCHEDULES row. Order is whatever the
	 * database returns, since there is no ORDER BY, and an empty window gives an empty list.
	 */
	private List getSchedulerNames(Connection conn) throws Exception {
		
		List schedulerNames = new ArrayList();
		try {
			String schedulerNameSQL = "SELECT  DISTINCT (shedlog.SCH_NAME) FROM "+
									  "SCHEDULE_LOG shedlog INNER JOIN SCHEDULES shed "+
									  "ON shedlog.SCH_ID = shed.SCHEDULE_ID "+
									  "WHERE shedlog.START_DATE >= ADD_MONTHS(SYSDATE,-1)";
			
			PreparedStatement pstmt = conn.prepareStatement(schedulerNameSQL);	
			ResultSet rs = pstmt.executeQuery();
			while(rs.next()) {
				String result=rs.getString(1);
				schedulerNames.add(result);
			}
			/**
			 * Release ResultSet
			 */
			if(rs != null){
				rs.close();
				rs = null;
			}
			/**
			 * Release PreparedStatement
			 */
			if(pstmt!=null){
				pstmt.close();
				pstmt=null;
			}
		} catch(SQLException e) {
	 		BaseLogger.log("0", null, null,new StringBuilder("SchedulerServlet :getSchedulerNames() threw a sqlException@@@@@@@@@@@@").append(e).toString());
	 		e.printStackTrace();
			// SQL failures are rethrown as ITMException, so doPost's generic catch logs them;
			// other exceptions are only logged here and the names read so far are returned.
			throw new ITMException(e);	 		
	 	}catch(Exception ex) {
	 		BaseLogger.log("0", null, null,new StringBuilder("SchedulerServlet :getSchedulerNames() threw an Exception>>>>>>>>>>>>").append(ex).toString());
	 		ex.printStackTrace();
 		}
		return schedulerNames;
	}
	
	/**
	 * Counts SCHEDULE_LOG rows with the given name started within the last month without joining
	 * SCHEDULES, so log rows whose SCH_ID has no schedule are counted too, unlike in the other
	 * queries.
	 */
	public String getSchedulerCount(Connection conn,String schedulerName) throws SQLException,ITMException {
		String count = null;
		try {
		    String schedularcountSQL =  "SELECT COUNT(SCH_NAME) FROM SCHEDULE_LOG "+
										"WHERE SCH_NAME = ? "+
										"AND START_DATE >= ADD_MONTHS(SYSDATE,-1)";
			PreparedStatement prstmt = conn.prepareStatement(schedularcountSQL);
			prstmt.setString(1, schedulerName);
			
			ResultSet res = prstmt.executeQuery();
			
			// COUNT yields exactly one row; a zero count leaves count null rather than "0", so for
			// example 3 runs give "3" and no runs give null.
			while(res.next()) {
				int cnt=res.getInt(1);
				if(cnt>0)
					count=Integer.toString(cnt);
			}
			if(res != null){
				res.close();
				res = null;
			}
			if(prstmt != null){
				prstmt.close();
				prstmt = null;
			}
		} catch(SQLException e) {
	 		BaseLogger.log("0", null, null,new StringBuilder("SchedulerServlet :getSchedulerCount() threw a sqlException@@@@@@@@@@@@").append(e).toString());
	 		e.printStackTrace();
			throw new ITMException(e);	 		
	 	}catch(Exception ex) {
	 		BaseLogger.log("0", null, null,new StringBuilder("SchedulerServlet :getSchedulerCount() threw an Exception>>>>>").append(ex).toString());
	 		ex.printStackTrace();
 		}
		return count;
	}
	
	/**
	 * Builds at most one bean: the query joins log rows to their schedule ordered by NEXT_DUE_DATE
	 * descending, but only the first row is read. The list therefore holds the latest-due
	 * schedule, or is empty when the scheduler had no runs in the last month.
	 */
	private List getScheduler (Connection conn,String schedulerName) throws Exception {
		List schedulerlist = new ArrayList();
		SchedulerExecutionDetailBean scheduler = null;
		try {
			
			E12GenericUtility genUtility = new E12GenericUtility();
			SimpleDateFormat sdformat = new SimpleDateFormat(genUtility.getApplDateTimeFormat());
			
			String schedularcountSQL = "SELECT shed.SCHEDULE_ID,shedlog.SCH_NAME, shed.SCHEDULE_TYPE,shed.REP_FREQ, shed.NEXT_DUE_DATE "+
									   "FROM SCHEDULE_LOG shedlog INNER JOIN SCHEDULES shed  "+
									   "ON shedlog.SCH_ID = shed.SCHEDULE_ID "+
									   "WHERE shedlog.SCH_NAME = ? AND shedlog.START_DATE >= ADD_MONTHS(SYSDATE,-1) "+
									   "ORDER BY shed.NEXT_DUE_DATE DESC";
			
			
			PreparedStatement pPrstmt = conn.prepareStatement(schedularcountSQL);
			pPrstmt.setString(1, schedulerName);
			
			
			ResultSet resultset = pPrstmt.executeQuery();
			
			if(resultset.next()) {
				scheduler = new SchedulerExecutionDetailBean();
				scheduler.setScheduleID(resultset.getString(1));
				scheduler.setSchedulerName(resultset.getString(2));
				// SCHEDULE_TYPE codes are matched case-insensitively: null gives "", S gives
				// "Start", C gives "Canceled"; any other code leaves the bean's type unset.
				String type = resultset.getString(3);
				if(type != null && !type.equalsIgnoreCase("S")){
					if(type == null || type.equalsIgnoreCase("C")){
						type = type == null? "" : "Canceled";
						scheduler.setSchType(type);
					}					
				}else{
					type = type == null? "" : "Start";
					scheduler.setSchType(type);
				}
								
				// REP_FREQ is mapped case-insensitively through the nested checks: D Daily, M
				// Monthly, W Weekly, L Last Day of the Month, S First Day Of Month, F FortNight, H
				// Hourly, O On Day of the Month. Null becomes "" and any other code is stored
				// unchanged, e.g. "X" stays "X".
				String refFrec = resultset.getString(4);
				if(refFrec != null && !refFrec.equalsIgnoreCase("D")){
					if(refFrec == null || !refFrec.equalsIgnoreCase("M")){
						if(refFrec == null || !refFrec.equalsIgnoreCase("W")){
							if(refFrec == null || !refFrec.equalsIgnoreCase("L")){
								if(refFrec == null || !refFrec.equalsIgnoreCase("S")){
									if(refFrec == null || !refFrec.equalsIgnoreCase("F")){
										if(refFrec == null || !refFrec.equalsIgnoreCase("H")){
											if(refFrec == null || !refFrec.equalsIgnoreCase("O")){
												scheduler.setRepfrec(refFrec);
											}else{
												refFrec = refFrec == null? "" : "On Day of the Month";
												scheduler.setRepfrec(refFrec);
											}											
										}else{
											refFrec = refFrec == null? "" : "Hourly";
											scheduler.setRepfrec(refFrec);
										}
									}else{
										refFrec = refFrec == null? "" : "FortNight";
										scheduler.setRepfrec(refFrec);
									}
								}else{
									refFrec = refFrec == null? "" : "First Day Of Month";
									scheduler.setRepfrec(refFrec);
								}
							}else{
								refFrec = refFrec == null? "" : "Last Day Of the Month";
								scheduler.setRepfrec(refFrec);
							}
						}else{
							refFrec = refFrec == null? "" : "Weekly";
							scheduler.setRepfrec(refFrec);
						}
					}else{
						refFrec = refFrec == null? "" : "Monthly";
						scheduler.setRepfrec(refFrec);
					}
				}else{
					refFrec = refFrec == null? "" : "Daily";
					scheduler.setRepfrec(refFrec);
				}
				Timestamp nextDueDate = resultset.getTimestamp(5);
				// Uses the application's date-time pattern from E12GenericUtility; a null due date
				// becomes "" so the bean never holds null here.
				scheduler.setNextDueDate(nextDueDate == null ? "": sdformat.format(nextDueDate));	
				schedulerlist.add(scheduler);					
			}
			if(resultset != null){
				resultset.close();
				resultset = null;
			}
			if(pPrstmt != null){
				pPrstmt.close();
				pPrstmt = null;
			}
			
		} catch(SQLException e) {
	 		BaseLogger.log("0", null, null,new StringBuilder("SchedulerServlet :getScheduler() threw a sqlException@@@@@@@@@@@@").append(e).toString());
	 		e.printStackTrace();
			throw new ITMException(e);	 		
	 	}catch(Exception ex) {
	 		BaseLogger.log("0", null, null,new StringBuilder("SchedulerServlet :getScheduler() threw an Exception>>>>>>> ").append(ex).toString());
	 		ex.printStackTrace();
 		}
		return schedulerlist;
	}
	
	
	/**
	 * Produces one bean per SCHEDULE_LOG row for the scheduler in the last month, newest
	 * START_DATE first. Unlike getScheduler, it does not join SCHEDULES and stores the log's own
	 * SCH_TYPE without mapping codes to labels.
	 */
	private List getSchedulerDetails(Connection conn,String schedulerName) throws Exception {
		List schedulerDetailsList = new ArrayList();
		SchedulerExecutionDetailBean scheduler = null;
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			SimpleDateFormat sdf = new SimpleDateFormat(genericUtility.getApplDateTimeFormat());
		
			String schedulerNameSQL = "SELECT  TRAN_ID, SCH_TYPE, START_DATE, END_DATE, END_RESULT, ERR_INFO, EXEC_USER, EXEC_TERM  "+
									  " FROM SCHEDULE_LOG  "+
									  "WHERE SCH_NAME = ? AND START_DATE >= ADD_MONTHS(SYSDATE,-1) "+
									  "ORDER BY START_DATE DESC";
			PreparedStatement pstmt = conn.prepareStatement(schedulerNameSQL);	
			pstmt.setString(1, schedulerName);
			ResultSet rs = pstmt.executeQuery();
			while(rs.next()) {
				scheduler = new SchedulerExecutionDetailBean();	
				scheduler.setTranId(rs.getString(1));
				scheduler.setSchType(rs.getString(2));
				Timestamp startDate = rs.getTimestamp(3);
				// Null start and end times become "", while the remaining columns are copied as
				// returned and may be null.
				scheduler.setStartDate(startDate == null?"":sdf.format(startDate));
				Timestamp endDate = rs.getTimestamp(4);
				scheduler.setEndDate(endDate == null ? "": sdf.format(endDate));
				scheduler.setEndResult(rs.getString(5));
				scheduler.setErrInfo(rs.getString(6));
				scheduler.setExecUser(rs.getString(7));
				scheduler.setExecTerm(rs.getString(8));
				schedulerDetailsList.add(scheduler);
			}
			if(rs != null){
				rs.close();
				rs = null;
			}
			if(pstmt != null){
				pstmt.close();
				pstmt = null;
			}
		} catch(SQLException e) {
	 		BaseLogger.log("0", null, null,new StringBuilder("SchedulerServlet :getSchedulerDetails() threw a sqlException@@@@@@@@@@@@").append(e).toString());
	 		e.printStackTrace();
			throw new ITMException(e);	 		
	 	}catch(Exception ex) {
	 		BaseLogger.log("0", null, null,new StringBuilder("SchedulerServlet :getSchedulerDetails() threw an Exception  >>>>>").append(ex).toString());
	 		ex.printStackTrace();
 		}
		return schedulerDetailsList;
	}
}
