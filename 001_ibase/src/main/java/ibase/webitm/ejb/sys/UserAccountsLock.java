/*
 * Toggles a user's account lock. actionHandler treats tranId as users.code and reads acct_lock. If
 * acct_lock is 'N', it locks the account (acct_lock 'Y', status 'C'); otherwise it unlocks it
 * (acct_lock 'N', status 'A'). The message for VTURLOCK or VTUNLOCK is returned only when the
 * update touched a row, and the commit happens in finally after either path.
 */
package ibase.webitm.ejb.sys;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.ActionHandlerEJB;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UserAccountsLock extends ActionHandlerEJB{

	E12GenericUtility genericUtility = new E12GenericUtility();
	
	public String actionHandler(String tranId, String xtraParams,String forcedFlag) throws RemoteException, ITMException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		String retString="";
		String sql="" , acctLock="";
		int updCnt = 0 ,unUpdateCnt = 0;
		ResultSet rs = null;
		try{
		
			ConnDriver connDriver = null;
			connDriver = new ConnDriver();
			// The connection comes from ConnDriver under the name "Driver" rather than from
			// getConnection, so this method commits and closes it itself.
			conn =connDriver.getConnectDB("Driver");
			connDriver = null;
			ITMDBAccessEJB itmDBAccessLocal = new ITMDBAccessEJB();
			BaseLogger.log("3", getUserInfo(), null, "tranId["+ tranId +"]connection["+conn+"]");
			
			sql="select acct_lock from users where code = ? ";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tranId);
			rs = pstmt.executeQuery();
			if(rs.next())
			{
				acctLock = rs.getString("acct_lock");
			}
			rs.close();
			rs=null;
			pstmt.close();
			pstmt=null;
	    	
			BaseLogger.log("3", getUserInfo(), null, "acctLock..."+"["+acctLock+"]");
	    	
			// Any value other than 'N' takes the unlock branch, including 'Y', null or no user row
			// at all; with no row the update counts 0 and the result stays empty.
			if("N".equalsIgnoreCase(acctLock))
			{
				sql="update users set status = 'C' , acct_lock = 'Y' where code = ? ";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, tranId);
				updCnt=pstmt.executeUpdate();		
				
				BaseLogger.log("3", getUserInfo(), null, "updCnt is["+updCnt+"]");
				
				if(updCnt>0)
				{
					retString = itmDBAccessLocal.getErrorString("","VTURLOCK","","",conn);
				}
				pstmt.close();
				pstmt = null;
			}else{
				sql="update users set status = 'A' , acct_lock = 'N' where code = ? ";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, tranId);
				unUpdateCnt=pstmt.executeUpdate();
				
				BaseLogger.log("3", getUserInfo(), null, "unlock update count is["+unUpdateCnt+"]");
				
				if(unUpdateCnt>0)
				{
					retString = itmDBAccessLocal.getErrorString("","VTUNLOCK","","",conn);
				}
				pstmt.close();
				pstmt = null;
			}		
		}catch(Exception e){
			// On failure the work is rolled back before the exception is wrapped; the commit in
			// finally still runs afterwards.
			try{
				conn.rollback();
			}catch (Exception e1){}
			e.printStackTrace();
			BaseLogger.log("3", getUserInfo(), null, "Exception ::"+e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			try{
				conn.commit();  
				BaseLogger.log("3", getUserInfo(), null, "---COMMITTED==");
				if (pstmt != null){  pstmt.close(); pstmt = null; 	}
				if (conn != null && ! conn.isClosed())   {   conn.close();  conn = null; }
			}catch(Exception e){
				BaseLogger.log("3", getUserInfo(), null, e.getMessage());
				throw new ITMException(e);
			}
		}
		BaseLogger.log("3", getUserInfo(), null, "Returning Result ::"+retString);
		return retString;
	}
}
