/*
 * Toggles a user's account lock. actionHandler reads the current acct_lock flag for the user code
 * passed as tranId, and callEXTWebService then either flips it in the database through
 * setToggleUserLock or asks a REST service to do so. The response text travels back unchanged to
 * the caller of actionHandler. setToggleUserLock picks the direction from the flag read
 * beforehand, so that read must happen before the toggle runs. Connections come from ConnDriver
 * for a named transaction database.
 */
package ibase.webitm.ejb;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.mashape.unirest.request.HttpRequest;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.json.JSONException;

public class UserAccountsLock extends ActionHandlerEJB
{
	E12GenericUtility genericUtility = new E12GenericUtility();

	/**
	 * tranId is treated as the user code, and xtraParams and forcedFlag are not read. The method
	 * returns the toggle response when it is non-empty, and otherwise the empty retString.
	 */
	public String actionHandler(String tranId, String xtraParams,String forcedFlag) throws RemoteException, ITMException {
		Connection conn			= null;
		PreparedStatement pstmt = null;
		String retString		= "";
		String sql				= "";
		String acctLock			= "";
		ResultSet rs 			= null;
		try 
		{
			String transDB = getUserInfo().getTransDB();
			ConnDriver connDriver	= null;
			connDriver				= new ConnDriver();
			Connection autConn		= null;
			Connection userConn		= null;
			conn					= connDriver.getConnectDB(transDB);
			connDriver				= null;
			String loginEmpCode = (getUserInfo().getEnterprise());
			loginEmpCode = checkNull(loginEmpCode);
			ITMDBAccessEJB accessEJB = new ITMDBAccessEJB();
			BaseLogger.log("3", getUserInfo(), null,"tranId["+tranId+"]"+"connection["+conn+"]");
			sql = "select acct_lock from users where code = ? ";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tranId);
			rs = pstmt.executeQuery();
			// If no user row matches, acctLock stays empty, which setToggleUserLock treats as an
			// unlock.
			if(rs.next()) {
				acctLock = rs.getString("acct_lock");
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			
			BaseLogger.log("3", getUserInfo(), null,"acctLock..."+"["+acctLock+"]");
			UserInfoBean userInfo = getUserInfo();
			
			if (tranId != null && userInfo != null)
			{
				String responseStr = callEXTWebService(tranId, acctLock, userInfo);
				 if (responseStr.length() > 0)
				{
					return responseStr;
				}
			}
		} 
		catch (Exception e)
		{
			try
			{
				// Rolls back before rethrowing as ITMException; a rollback failure is swallowed,
				// so the original exception is the one reported.
				conn.rollback();
			}
			catch (Exception e1)
			{

			}
			e.printStackTrace();
			BaseLogger.log("3", getUserInfo(), null,"Exception ::"+ e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				// Commits before closing the statement and connection; any failure here is
				// rethrown as ITMException.
				conn.commit();
				BaseLogger.log("3", getUserInfo(), null,"---COMMITTED==");
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}

				if ((conn != null) && (!conn.isClosed()))
				{
					conn.close();
					conn = null;
				}
			}
			catch (Exception e)
			{
				BaseLogger.log("3", getUserInfo(), null,e.getMessage());
				throw new ITMException(e);
			}
		}

		BaseLogger.log("3", getUserInfo(), null,"Returning Result ::"+ retString);
		return retString;
	}
	
	/**
	 * Chooses between updating locally and calling the REST endpoint, and returns whichever
	 * response text results. UnirestException and other exceptions are wrapped in ITMException,
	 * while an ITMException passes through unchanged.
	 */
	private String callEXTWebService(String tranId, String acctLock, UserInfoBean userInfoBean)throws ITMException
	{

		BaseLogger.log("2", null, null, "Calling EXTWebService.................");
		String returnValue = "";
		String extWebServiceURI = "";
		final String LICENCE_AUTH_URL = "https://pilot.vendor.example";
		try
		{
			
			String enterprise = checkNull(userInfoBean.getEnterprise());
			String transDb=checkNull(userInfoBean.getTransDB());
			
			// TOMCAT_HOME is initialised through setIBASEHOME when it is null or empty, before the
			// comparison below uses it.
			if(CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.length() == 0)
			{
				CommonConstants.setIBASEHOME();
			}
			// On the licence host the lock is toggled locally, elsewhere through its REST service
			if((CommonConstants.TOMCAT_HOME).equals(LICENCE_AUTH_URL))
			{
				returnValue = setToggleUserLock(tranId, enterprise, acctLock, transDb);
			}else
			{	
				extWebServiceURI = "/ibase/rest/E12ExtService/setToggleUserLock";
				extWebServiceURI = LICENCE_AUTH_URL + extWebServiceURI;
				BaseLogger.log("3", null, null, "[USerActivationEJB]Service url :[" + extWebServiceURI + "]");
				String APPLICATION_JSON = "application/json";

				// Sends a GET with enterprise, acctLock, tranId and transDb as query parameters;
				// the Content-Type header is set although no body is sent.
				HttpRequest extServiceReq = Unirest.get(extWebServiceURI).header("Content-Type", APPLICATION_JSON).queryString("enterprise",enterprise).queryString("acctLock",acctLock).queryString("tranId",tranId).queryString("transDb", "Driver").getHttpRequest();

				HttpResponse<String> extServiceResp = extServiceReq.asString();
				BaseLogger.log("3", null, null, "extServiceResp.getStatus()[" + extServiceResp.getStatus()+ "]");
				BaseLogger.log("3", null, null, "extServiceResp.getBody()[" + extServiceResp.getBody() + "]");
				// The response body becomes the result whatever the HTTP status, which is only
				// logged.
				String extServiceObj = extServiceResp.getBody().toString();
				BaseLogger.log("3", null, null, "extServiceObj[" + extServiceObj + "]");
				returnValue = extServiceObj.toString();
			}
		}catch(UnirestException urex)
		{
			System.err.println("Exception :UserActiviationEJB :callEXTWebService :\n" + urex.getMessage());
			throw new ITMException(urex);
		}catch(ITMException itme)
		{
			throw itme;
		}catch (Exception e) 
		{
			System.err.println("Exception :UserActiviationEJB :callEXTWebService :\n" + e.getMessage());
			throw new ITMException(e);
		}
		return returnValue;
	}
	
	/**
	 * Opens its own connection and closes it without committing, so any commit depends on that
	 * connection's auto-commit setting.
	 */
	public String setToggleUserLock(String tranId, String enterprise, String acctLock, String transDB) throws JSONException, ITMException
	{
		BaseLogger.log("2", null, null, "tranId[" + tranId + "]" + "acctLock[" + acctLock + "]" + "enterprise[" + enterprise + "]");
		PreparedStatement pstmt = null;
		String retString = "";
		String emailId = "";
		String mobileNo = "";
		String sql = "";
		int updCnt = 0;
		ResultSet rs = null;
		String responseString = "";
		Connection conn = null;
		ConnDriver conDriver = null;
		
		try
		{
			conDriver = new ConnDriver();
			conn = conDriver.getConnectDB(transDB);
		
			Timestamp currDate = new Timestamp(System.currentTimeMillis());
			BaseLogger.log("2", null, null, "CurrDate--X.Y["+currDate+"]");
		
			// An acctLock of N, in any case, locks the account: status C, acct_lock Y, email and
			// mobile cleared, and deactivate_date set to now. Any other value, including an empty
			// flag, unlocks with status A and acct_lock N; for example, acctLock Y takes the else
			// branch.
			if ("N".equalsIgnoreCase(acctLock)) {
				sql = "update users set status = 'C', acct_lock = 'Y', email_id = null, mobile_no = null, deactivate_date = ? where code = ? ";
				pstmt = conn.prepareStatement(sql);
				pstmt.setTimestamp(1, currDate);
				pstmt.setString(2, tranId);
				updCnt = pstmt.executeUpdate();
				BaseLogger.log("3", getUserInfo(), null, "updCnt is[" + updCnt + "]");
				pstmt.close();
				pstmt = null;
			} else {
				sql = "select email_id, mobile_no from users where code = ? ";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, tranId);
				rs = pstmt.executeQuery();

				if (rs.next()) 
				{
					emailId = rs.getString("email_id");
					mobileNo = rs.getString("mobile_no");
				}

				rs.close();
				rs = null;
				pstmt.close();
				pstmt = null;

				// Any responseString set in these two checks is always replaced by the outcome
				// message after the update, so only that outcome message is returned.
				if (emailId == null || emailId.trim().length() > 0) 
				{
					ITMDBAccessEJB itmDbAccess = new ITMDBAccessEJB();
					String msgNo = "VTADDCHG12";
					responseString = itmDbAccess.getErrorString("", msgNo, tranId);
				}
				if (mobileNo == null || mobileNo.trim().length() > 0) 
				{
					ITMDBAccessEJB itmDbAccess = new ITMDBAccessEJB();
					String msgNo = "VTOBINI005";
					responseString = itmDbAccess.getErrorString("", msgNo, tranId);
				}
				sql = "update users set status = 'A' , acct_lock = 'N' where code = ? ";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, tranId);
				updCnt = pstmt.executeUpdate();

				BaseLogger.log("3", getUserInfo(), null, "unlock update count is[" + updCnt + "]");
				pstmt.close();
				pstmt = null;
			}
			// updCnt counts the rows matched by code: 0 means no such user and gives the failure
			// text, while 1 gives the success text. Either text is passed to getErrorString in the
			// message-number position.
			if (updCnt > 0) 
			{
				ITMDBAccessEJB itmDbAccess = new ITMDBAccessEJB();
				String msgNo = "Status for user updated successfully!!";
				responseString = itmDbAccess.getErrorString("", msgNo, tranId);
			} else {
				ITMDBAccessEJB itmDbAccess = new ITMDBAccessEJB();
				String msgNo = "Update status for user failed!!";
				responseString = itmDbAccess.getErrorString("", msgNo, tranId);
			}
		} 
		catch (Exception e)
		{
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		BaseLogger.log("2", null, null, "respMessage[" + responseString + "]");
		return responseString;
	}
	
	/**
	 * Maps null and the strings null or undefined, in any case, to empty, and trims everything
	 * else; for example, " ABC " becomes ABC.
	 */
	private static String checkNull(String input)
	{
		if (input == null || "null".equalsIgnoreCase(input)|| "undefined".equalsIgnoreCase(input))
		{
			input = "";    
		}
		return input.trim();
	}
	
}
