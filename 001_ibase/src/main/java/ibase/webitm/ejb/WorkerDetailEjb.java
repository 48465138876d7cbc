/*
 * Looks up a location code for the logged-in user. getWorkerDetails opens a connection, asks
 * getSiteCode for the user's default site over that same connection, then queries today's
 * RECEIPT_BACKFLUSH rows for that site and user and returns the first LOC_CODE. getSiteCode
 * neither opens nor closes a connection; getWorkerDetails owns it and closes it in its finally
 * block. Both methods start from an empty string and keep it when no row matches or an exception
 * is caught before a value is read.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The class carries no EJB annotation and holds no fields, so each call is independent of the
 * others.
 */
public class WorkerDetailEjb {
	public String getWorkerDetails(UserInfoBean userInfo) {
		BaseLogger.log("2", userInfo, null,"getWorkerDetails ===>>. ");
		String resultCode="";		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;		
		try {			
				ConnDriver connDriver = new ConnDriver();
				String transDB = "";
				String empSiteCode="";				
				if (userInfo != null)
				transDB = userInfo.getTransDB();
				System.out.println("get TransDB connection in expenseConfirm : " + transDB);
				// transDB decides the target database: a non-blank value from userInfo selects
				// that database, and anything else falls back to the name "Driver".
				if( transDB != null && transDB.trim().length()>0   ) {
					conn = connDriver.getConnectDB( transDB );
				}else {
					conn = connDriver.getConnectDB("Driver");
				}				
				 BaseLogger.log("2",userInfo, null, "getWorkerDetails method ==>" );
				 String userId = userInfo.getLoginCode();
			     userId = userId.trim();

				 System.out.println("tranDb ::" + transDB);
				 System.out.println("userId ::" + userId);	
				 BaseLogger.log("2",userInfo, null, "CallLogdetails() ::"+"trandsDB[" + transDB + "] ");
			

				// The site lookup runs on the already-open connection before the main query, so
				// the site filter below always comes from the user's default site.
				empSiteCode=getSiteCode(userId,userInfo, conn);
				 // Only rows dated today (TRAN_DATE equal to the current date truncated to
				 // midnight), at this site and changed by this user, qualify. The join keeps only
				 // rows whose EMP_CODE is also a LOCATION code, and ORDER BY CHG_DATE DESC puts
				 // the most recently changed row first; only that row is read.
				 String sql ="SELECT  A.EMP_CODE AS LOC_CODE, L.DESCR AS DESCR FROM RECEIPT_BACKFLUSH A, LOCATION L WHERE A.EMP_CODE = L.LOC_CODE  AND A.SITE_CODE= ? AND A.TRAN_DATE = TRUNC(SYSDATE) AND A.CHG_USER = ?  ORDER BY A.CHG_DATE DESC ";
				 pstmt=conn.prepareStatement(sql);
			     pstmt.setString(1,empSiteCode);
			     pstmt.setString(2,userId);
				 rs = pstmt.executeQuery();
				 BaseLogger.log("2",userInfo, null, "result set [" + rs + "] ");
				 if(rs.next()){
					 resultCode = E12GenericUtility.checkNull(rs.getString("LOC_CODE"));
					 BaseLogger.log("2",userInfo, null, " LOC_CODE ==>>>" + resultCode);
				 }
				 if (rs != null) {
					 rs.close();
					 rs = null;
				 }
				 if (pstmt != null) {
					 pstmt.close();
					 pstmt = null;								 
				  }
			} catch (Exception ex) {
				 // Any exception is logged and swallowed, so callers get whatever resultCode held,
				 // normally an empty string, and cannot tell a failure from no match.
				 BaseLogger.log("2", userInfo, null, " exception in getworkerdetails ==>>>" + ex);
			} finally {
				 if (conn != null) {
					 try {
						 conn.close();
					 } catch (Exception e) {
						 BaseLogger.log("2", userInfo, null, " exception closing connection ==>>>" + e);
					 }
					 conn = null;
				 }
			}
			return resultCode;
		}
		
		/**
		 * Needs an open connection from the caller and leaves it open. Returns SITE_CODE__DEF from
		 * the USERS row whose CODE equals userId, or an empty string when no row is found or the
		 * query throws.
		 */
		public String getSiteCode(String userId,UserInfoBean userInfo, Connection conn) {
			BaseLogger.log("2",userInfo, null,"getSiteCodeDetail method  ===>>. " + userId);
			String empSite="";
			PreparedStatement pstmt = null;
			ResultSet rs = null;	
			try {
				String sql = "SELECT SITE_CODE__DEF FROM USERS WHERE CODE = ? ";
				pstmt=conn.prepareStatement(sql);
			    pstmt.setString(1,userId);
			    rs = pstmt.executeQuery();
			    BaseLogger.log("2",userInfo, null, "result set [" + rs + "] ");
			    if(rs.next()){
			    	empSite = E12GenericUtility.checkNull(rs.getString("SITE_CODE__DEF"));
			    	BaseLogger.log("2",userInfo, null, " empSite ==>>>" + empSite);
			    }
			    if (rs != null) {
					 rs.close();
					 rs = null;
				 }
				 if (pstmt != null) {
					 pstmt.close();
					 pstmt = null;								 
				  }
			}catch(Exception ex) {
				BaseLogger.log("2", userInfo, null, " exception in getSiteDetailsMethod ==>>>" + ex);
			}
			return empSite;
		}
}
