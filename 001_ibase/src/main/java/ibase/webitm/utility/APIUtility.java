/*
 * Records calls in API_CALL_LOG and answers lookups that depend on those rows. writeApiCallLog
 * inserts a row under a new comm_log_seq number, and it picks one of two column lists by whether
 * the table has an APP_ID column. updateApiCallLog rewrites the row of a known TRAN_ID, or falls
 * back to writeApiCallLog when no such row exists. checkDailyAPILimit counts the same rows by
 * USER_ID since midnight. getAPIKey and getAPIUrl read ENT_EXT_API_KEY by enterprise and scope.
 * The two token methods find the application named in a token before checking the token with that
 * application's key, and no state is kept between calls.
 */
package ibase.webitm.utility;

import ibase.bean.ExtAuthApplicationBean;
import ibase.ejb.CommonDBAccessEJB;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CryptographyUtil;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Writes rows to and reads keys from the API_CALL_LOG and ENT_EXT_API_KEY tables, reads the tokens
 * of external applications and checks their users' daily API call limit. Each call opens its own
 * connection and always closes it before returning.
 */
public class APIUtility {

	/**
	 * Logs only the status fields: request data, API name, URL, scope, type and references are all
	 * passed on as empty strings. responseInfo must not be null because toString is called on it.
	 */
	public void writeApiCallLog(UserInfoBean userInfo, StringBuffer responseInfo, String callStatus, String appId,String ipAddress)throws ITMException {
		writeApiCallLog(userInfo, responseInfo.toString(), callStatus, appId,ipAddress,"","","","","","","");
	}
	
	/**
	 * Inserts one log row and commits it. Without userInfo, the row goes to the "Driver" database
	 * and site, user and enterprise stay "NA". With userInfo, the user's connection and trans
	 * database are used. CALL_TYPE is always "E", and any failure is logged and rethrown as
	 * ITMException.
	 */
	public void writeApiCallLog(UserInfoBean userInfo, String responseInfo, String callStatus, String appId,String ipAddress,
			String requestData, String apiName, String apiURL, String apiScope, String apiType, String refId, String refSer )throws ITMException {
	
		BaseLogger.log("3",null,null,"userInfo:: APIUtility["+userInfo+"]");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String tranID = "";
		CommonDBAccessEJB commonDBAccessEJB = new CommonDBAccessEJB();
		ConnDriver connDriver = new ConnDriver();
		String siteCode ="NA";
		String userCode ="NA";
		String chgTerm = ipAddress;		
		String enterprise ="NA";
		try {
			if(userInfo != null){
			conn = connDriver.getConnectDB(userInfo);
			// TRAN_ID is drawn from comm_log_seq in the same database the row is written to.
			tranID = commonDBAccessEJB.generateSeq("comm_log_seq", 15, userInfo.getTransDB());
			siteCode = userInfo.getSiteCode();
			userCode = userInfo.getLoginCode();
			enterprise = userInfo.getEnterprise();
			}else{
			conn = connDriver.getConnectDB("Driver");
			tranID = commonDBAccessEJB.generateSeq("comm_log_seq", 15, "Driver");
			}
		
			// On a String this yields the same text. A null responseInfo throws here, which
			// reaches the caller as ITMException.
			String responseInfoString = responseInfo.toString();
			BaseLogger.log("3",null,null,"APIUtility.writeApiCallLog() siteCode : ["+siteCode+"]");
			BaseLogger.log("3",null,null,"APIUtility.writeApiCallLog() userCode : ["+userCode+"]");
			BaseLogger.log("3",null,null,"APIUtility.writeApiCallLog() chgTerm  : ["+chgTerm +"]");
			
			
		  // Older schemas have no APP_ID column in API_CALL_LOG
		  DatabaseMetaData md = conn.getMetaData(); 
		  // getColumns returns one row per matching column, so rs.next() is true only when APP_ID
		  // exists; the table and column names are matched exactly as written, in upper case.
		  rs = md.getColumns(null, null, "API_CALL_LOG", "APP_ID"); 
		  String sqlQuery="";
		  
			// Both branches bind the same values, except that this one adds APP_ID as parameter
			// 14. That moves ENTERPRISE and every later value up by one, giving 22 placeholders
			// against 21.
			if(rs.next()) { 
				 sqlQuery = "INSERT INTO API_CALL_LOG "
						+ "(TRAN_ID,CALL_DATE,SITE_CODE,USER_ID,CALL_TYPE,REC_TYPE,NO_OF_RECORDS,"
						+ "CALL_STATUS,RESPONSE_ID,RESPONSE_INFO,CHG_USER,CHG_DATE,CHG_TERM,APP_ID, "
						+ "ENTERPRISE, REQUEST_DATA, API_NAME, API_TYPE, API_URL, API_SCOPE, REF_ID, REF_SER"
				  		+ " ) \nVALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					
					pstmt = conn.prepareStatement(sqlQuery);
					
					pstmt.setString(1, tranID);
					pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(3, siteCode);
					pstmt.setString(4, userCode);
					pstmt.setString(5, "E");
					pstmt.setString(6,"");
					pstmt.setString(7,"");
					pstmt.setString(8, callStatus);
					pstmt.setString(9, getResponseID());

					// CLOBs of the connection hold the text, so values of any length fit.
					Clob responseInfoClob = conn.createClob();
					responseInfoClob.setString(1, responseInfoString);	
					
					pstmt.setClob(10, responseInfoClob);
					pstmt.setString(11, userCode);
					pstmt.setTimestamp(12,new Timestamp(System.currentTimeMillis()));
					pstmt.setString(13, chgTerm);
					pstmt.setString(14,appId);	
					pstmt.setString(15,enterprise);
			
					Clob requestDataClob = conn.createClob();
					requestDataClob.setString(1, requestData);	
				
					pstmt.setClob(16, requestDataClob);
					pstmt.setString(17, apiName);
					pstmt.setString(18, apiType);
					pstmt.setString(19, apiURL);
					pstmt.setString(20, apiScope);
					pstmt.setString(21, refId);
					pstmt.setString(22, refSer);
					
					int insCnt = pstmt.executeUpdate();
					// The commit runs only when the insert reports a row; the connection is closed
					// in finally either way.
					if (insCnt > 0) {
						conn.commit();
					}
					BaseLogger.log("3",null,null,"APIUtility.writeApiCallLog() APP_ID EXISTS");
			}else {
				
				sqlQuery = "INSERT INTO API_CALL_LOG "
						+ "(TRAN_ID,CALL_DATE,SITE_CODE,USER_ID,CALL_TYPE,REC_TYPE,NO_OF_RECORDS,"
						+ "CALL_STATUS,RESPONSE_ID,RESPONSE_INFO,CHG_USER,CHG_DATE,CHG_TERM, ENTERPRISE, REQUEST_DATA, API_NAME, API_TYPE, API_URL, API_SCOPE, REF_ID, REF_SER) \nVALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					pstmt = conn.prepareStatement(sqlQuery);
					
					pstmt.setString(1, tranID);
					pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(3, siteCode);
					pstmt.setString(4, userCode);
					pstmt.setString(5, "E");
					pstmt.setString(6,"");
					pstmt.setString(7,"");
					pstmt.setString(8, callStatus);
					pstmt.setString(9, getResponseID());

					Clob responseInfoClob = conn.createClob();
					responseInfoClob.setString(1, responseInfoString);	
					
					pstmt.setClob(10, responseInfoClob);
					pstmt.setString(11, userCode);
					pstmt.setTimestamp(12,new Timestamp(System.currentTimeMillis()));
					pstmt.setString(13, chgTerm);
					// Without the APP_ID column, appId is not stored, and ENTERPRISE takes
					// parameter 14.
					pstmt.setString(14,enterprise);
					
					Clob requestDataClob = conn.createClob();
					requestDataClob.setString(1, requestData);	
					
					pstmt.setClob(15, requestDataClob);
					pstmt.setString(16, apiName);
					pstmt.setString(17, apiType);
					pstmt.setString(18, apiURL);
					pstmt.setString(19, apiScope);
					pstmt.setString(20, refId);
					pstmt.setString(21, refSer);
					
					
					int insCnt = pstmt.executeUpdate();
					if (insCnt > 0) {
						conn.commit();
					}
					BaseLogger.log("3",null,null,"APIUtility.writeApiCallLog() APP_ID DOESN'T EXISTS");
			
			}
			
			// Nulling the references after closing keeps the finally block from closing them a
			// second time.
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null,
					"APIUtility.writeApiCallLog() Exception message.........:" + E12GenericUtility.getStackTrace(e));
			throw new ITMException(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {

				BaseLogger.log("0", null, null,
						"APIUtility.writeApiCallLog() finally Exception message.........:" + E12GenericUtility.getStackTrace(e));
			}
		}
	}

	
	/**
	 * Brings the row with TRAN_ID tranId up to date with the new status, response and request.
	 * When no such row exists, it inserts through writeApiCallLog, and the new row gets its own
	 * sequence number rather than tranId. siteCode, appId and the API name, URL, scope, type and
	 * reference arguments are used only on that insert path.
	 */
	public void updateApiCallLog(UserInfoBean userInfo, String responseInfo, String callStatus, String appId,String ipAddress,
			String requestData, String apiName, String apiURL, String apiScope, String apiType, String refId, String refSer,String tranId)throws ITMException {

		Connection conn = null;
		PreparedStatement pstmt = null, preparedStatement = null;
		ResultSet rs = null;
		ConnDriver connDriver = new ConnDriver();
		String siteCode ="NA";
		String userCode ="NA";
		String chgTerm = ipAddress;				
		try {
			if(userInfo != null){
				
			conn = connDriver.getConnectDB(userInfo);
			siteCode = userInfo.getSiteCode();
			userCode = userInfo.getLoginCode();
			
			}else{
				
			// Without userInfo, the no-argument getConnectDB is used here, not the "Driver" one
			// that writeApiCallLog uses, and the user code stays "NA".
			conn = connDriver.getConnectDB();
			
			}
		
			String responseInfoString = responseInfo.toString();
			BaseLogger.log("3",null,null,"APIUtility.updateApiCallLog() tranId : ["+tranId+"]");
			BaseLogger.log("3",null,null,"APIUtility.updateApiCallLog() siteCode : ["+siteCode+"]");
			BaseLogger.log("3",null,null,"APIUtility.updateApiCallLog() userCode : ["+userCode+"]");
			BaseLogger.log("3",null,null,"APIUtility.updateApiCallLog() chgTerm  : ["+chgTerm +"]");
		
			// COUNT(*) always yields exactly one row, so logCount alone decides between update and
			// insert.
			String sqlQuery="SELECT COUNT(*) AS COUNT FROM API_CALL_LOG WHERE TRAN_ID = ?";
			preparedStatement = conn.prepareStatement(sqlQuery);
			preparedStatement.setString(1, tranId);
			rs = preparedStatement.executeQuery();
			if (rs.next()) {
	
				int logCount = rs.getInt("COUNT");
				BaseLogger.log("3",null,null,"APIUtility.updateApiCallLog() logCount = ["+logCount+"]");
				if(logCount > 0)
				{
					 sqlQuery = "UPDATE API_CALL_LOG SET "			
							+ "CALL_DATE = ?, "
							+ "CALL_STATUS = ?, "
							+ "RESPONSE_INFO = ?, "
							+ "REQUEST_DATA = ?, "
							+ "CHG_USER = ?, "
							+ "CHG_DATE = ?, "
							+ "CHG_TERM = ? "
							+ "WHERE TRAN_ID = ?"; 
							
							
					pstmt = conn.prepareStatement(sqlQuery);
					
					
					// CALL_DATE is reset to now on every update, so an updated row counts toward
					// today's total in checkDailyAPILimit.
					pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(2, callStatus);
					
	
					Clob responseInfoClob = conn.createClob();
					responseInfoClob.setString(1, responseInfoString);	
					
					pstmt.setClob(3, responseInfoClob);
					
					Clob requestDataClob = conn.createClob();
					requestDataClob.setString(1, requestData);	
					
					pstmt.setClob(4, requestDataClob);
					pstmt.setString(5, userCode);
					pstmt.setTimestamp(6,new Timestamp(System.currentTimeMillis()));
					pstmt.setString(7, chgTerm);
					pstmt.setString(8,tranId);
					
								
					int updateCount = pstmt.executeUpdate();
					BaseLogger.log("3",null,null,"APIUtility.updateApiCallLog() updateCount = ["+updateCount+"]");
					if (updateCount > 0) {
						conn.commit();
					}
				
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
				}else{
					
					// The fallback opens and closes its own connection inside writeApiCallLog,
					// while this method's connection stays open until finally. Its ITMException is
					// caught below and wrapped again.
					writeApiCallLog(userInfo, responseInfoString, callStatus, appId,ipAddress,requestData,apiName,apiURL,apiScope,apiType, refId, refSer);
				
				}
				
					
			}
			
			
			
			if (preparedStatement != null) {
				preparedStatement.close();
				preparedStatement = null;
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null,
					"APIUtility.updateApiCallLog() Exception message.........:" + E12GenericUtility.getStackTrace(e));
			throw new ITMException(e);
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
					preparedStatement = null;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {

				BaseLogger.log("0", null, null,
						"APIUtility.updateApiCallLog() finally Exception message.........:" + E12GenericUtility.getStackTrace(e));
			}
		}
	}
	
	
	/**
	 * Returns an empty string in every case; both insert statements of writeApiCallLog store it as
	 * RESPONSE_ID.
	 */
	public String getResponseID() {
		String result = "";
		return result;

	}
	
	
	/**
	 * Returns a flat list of pairs, each key followed by its scope. If the user's enterprise has
	 * any valid "E" key for apiName, the list is only those, as [key1, "E", key2, "E"]; otherwise
	 * it is every valid "G" key. Errors, including a null userInfo, are logged and not thrown, and
	 * the list keeps whatever was added before the error.
	 */
	public ArrayList<String> getAPIKey(UserInfoBean userInfo,String apiName) {
		String resultStr = "";
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet mResultSet = null;
		PreparedStatement entStmt = null;
		ResultSet entResultSet = null;
		ArrayList<String> apiKeyParams = new ArrayList<>();
		String sql = "",licenseKey="",apiScope="";
		ConnDriver mConnDriver = new ConnDriver();
		try {
			
			// Today's date is sent as day-month-year text with a three-letter month and compared
			// with EFF_FROM and VALID_UPTO by the database. The month name follows the JVM's
			// default locale.
			DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd-MMM-yy");
			LocalDateTime now = LocalDateTime.now();
			String sysDate = dtf.format(now);
			
			// Keys are read from the "Driver" database, not from the user's own connection.
			con = mConnDriver.getConnectDB("Driver");
			sql = "select COUNT(*) AS count from ENT_EXT_API_KEY where ENTERPRISE = ? AND API_NAME = ? AND API_SCOPE = ? AND EFF_FROM <= ? AND (VALID_UPTO is null OR VALID_UPTO = '' OR VALID_UPTO >= ?)";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, userInfo.getEnterprise());
			stmt.setString(2, apiName);
			stmt.setString(3, "E");
			stmt.setString(4, sysDate);
			stmt.setString(5, sysDate);
			mResultSet = stmt.executeQuery();

			// The COUNT query returns a single row, so this loop body runs once.
			while (mResultSet.next()) {
				int cnt = mResultSet.getInt("count");
				if (cnt > 0) {
					// Enterprise-scoped keys take precedence
					sql = "select API_KEY from ENT_EXT_API_KEY where ENTERPRISE = ? AND API_NAME = ? AND API_SCOPE = ? AND EFF_FROM <= ? AND (VALID_UPTO is null OR VALID_UPTO = '' OR VALID_UPTO >= ?)";
					entStmt = con.prepareStatement(sql);
					entStmt.setString(1, userInfo.getEnterprise());
					entStmt.setString(2, apiName);
					entStmt.setString(3, "E");
					entStmt.setString(4, sysDate);
					entStmt.setString(5, sysDate);
					entResultSet = entStmt.executeQuery();
					while (entResultSet.next()) {
						apiKeyParams.add(entResultSet.getString("API_KEY"));
						apiKeyParams.add("E");
					}
					BaseLogger.log("3",null,null,"InvoiceReader readInvoice() apiKeyParams 490:::" + apiKeyParams);
					entResultSet.close();
					entResultSet = null;
					entStmt.close();
					entStmt = null;
				} else {
					// Fall back to global keys
					sql = "select * from ENT_EXT_API_KEY where API_NAME = ? AND API_SCOPE = ?  AND EFF_FROM <= ? AND (VALID_UPTO is null OR VALID_UPTO = '' OR VALID_UPTO >= ?)";
					// The global query has no enterprise condition, so every valid "G" key for
					// apiName is returned, whatever the user's enterprise.
					entStmt = con.prepareStatement(sql);
					entStmt.setString(1, apiName);
					entStmt.setString(2, "G");
					entStmt.setString(3, sysDate);
					entStmt.setString(4, sysDate);
					entResultSet = entStmt.executeQuery();
					while (entResultSet.next()) {
						apiKeyParams.add(entResultSet.getString("API_KEY"));
						apiKeyParams.add("G");
					}
					BaseLogger.log("3",null,null,"InvoiceReader readInvoice() apiKeyParams 511:::" + apiKeyParams);
					entResultSet.close();
					entResultSet = null;
					entStmt.close();
					entStmt = null;
				}
			}
			

			if (mResultSet != null) {
				mResultSet.close();
				mResultSet = null;
			}
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}
		} catch (Exception e) {

			// Failures are only logged, and the caller gets the list as built so far.
			BaseLogger.log("0", null, "APIUTILITY.getAPIKey()", "Exception in getAPIKey : " + e);
		} finally {
			try {
				if (mResultSet != null) {
					mResultSet.close();
					mResultSet = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (con != null) { 
					con.close();
					con = null;
				}
				// Connection
				if (con != null)
					con.close();
				// PreparedStatement
				if (entStmt != null)
					entStmt.close();
				// ResultSet
				if (entResultSet != null)
					entResultSet.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return apiKeyParams;
	}

	/**
	 * The URL (API_URL) of apiName in ENT_EXT_API_KEY, valid today as getAPIKey reads it: the
	 * enterprise-scoped ("E") one when there is one, else the global ("G") one; "" when none.
	 */
	public String getAPIUrl(UserInfoBean userInfo, String apiName) {
		String apiUrl = "";
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sysDate = DateTimeFormatter.ofPattern("dd-MMM-yy").format(LocalDateTime.now());
			con = new ConnDriver().getConnectDB("Driver");
			// ORDER BY API_SCOPE sorts "E" before "G", so the first row is the enterprise URL
			// whenever one is valid, and only that row is read.
			stmt = con.prepareStatement("select API_URL from ENT_EXT_API_KEY where API_NAME = ? AND ((ENTERPRISE = ? AND API_SCOPE = 'E') OR API_SCOPE = 'G')"
					+ " AND EFF_FROM <= ? AND (VALID_UPTO is null OR VALID_UPTO = '' OR VALID_UPTO >= ?) ORDER BY API_SCOPE");
			stmt.setString(1, apiName);
			stmt.setString(2, userInfo.getEnterprise());
			stmt.setString(3, sysDate);
			stmt.setString(4, sysDate);
			rs = stmt.executeQuery();
			if (rs.next()) {
				apiUrl = E12GenericUtility.checkNull(rs.getString("API_URL"));
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, "APIUTILITY.getAPIUrl()", "Exception in getAPIUrl : " + e);
		} finally {
			ConnDriver.close(rs, stmt, con);
		}
		return apiUrl;
	}

	/**
	 * The application id (claim applicationId) of a token, read without checking the signature:
	 * the caller checks the token with that application's key. "" when the token cannot be read.
	 */
	public String getAppIdFromJWTToken(String tokenId)
	{
		try
		{
			// the compact JWT is wrapped in Base64 (CryptographyUtil); its second part holds the claims
			String jwt = new String(Base64.getMimeDecoder().decode(E12GenericUtility.checkNull(tokenId).trim()), "UTF-8");
			// The middle part of the dot-split token holds the claims. The URL decoder accepts the
			// unpadded base64url text of a JWT part, and a token with no dot fails here and
			// returns "" below.
			String claims = new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]), "UTF-8");
			// A token without an applicationId claim yields "" from optString.
			return E12GenericUtility.checkNull(new JSONObject(claims).optString("applicationId"));
		}
		catch (Exception e)
		{
			BaseLogger.log("2", null, null, "APIUtility.getAppIdFromJWTToken() token not readable : " + e.getMessage());
			return "";
		}
	}

	/**
	 * The user of a token signed with the key of the application it names (AUTH_APPS) and not
	 * expired; null when the token is not such a token.
	 */
	public UserInfoBean createUserInfoFromJWTToken(String tokenId) throws ITMException
	{
		try
		{
			// An unreadable token passes "" as the application id, and a null bean from the lookup
			// means no user.
			ExtAuthApplicationBean applicationBean = new CommonDBAccessEJB().getExtAuthApplicationInfo(getAppIdFromJWTToken(tokenId));
			if (applicationBean == null)
			{
				return null;
			}
			HashMap<String, String> jwtData = CryptographyUtil.parseBase64EncodedJWTToken(tokenId, applicationBean.getSharedKey());
			// Anything other than status "success" from the parse, including a null map, means no
			// user.
			if (jwtData == null || !"success".equalsIgnoreCase(jwtData.get("status")))
			{
				return null;
			}
			return new RestAPIServiceUtility().createUserInfo(jwtData);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "APIUtility.createUserInfoFromJWTToken() : " + e.getMessage());
			// Lookup or parse failures, unlike a rejected token, surface as ITMException.
			throw new ITMException(e);
		}
	}

	/**
	 * True when the user has used up the day's API calls: the calls logged today for the user in
	 * API_CALL_LOG have reached USERS.API_CALL_LIMIT. A user without a limit is never refused.
	 */
	public boolean checkDailyAPILimit(UserInfoBean userInfo) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			conn = new ConnDriver().getConnectDB(userInfo);
			// One query returns both the user's limit and, through the subquery, the number of
			// today's rows whose USER_ID matches the user's CODE. writeApiCallLog stores the login
			// code in USER_ID, so its rows are what is counted. No USERS row means not exceeded.
			pstmt = conn.prepareStatement("SELECT U.API_CALL_LIMIT, (SELECT COUNT(*) FROM API_CALL_LOG L WHERE L.USER_ID = U.CODE AND L.CALL_DATE >= ?) CALL_COUNT FROM USERS U WHERE U.CODE = ?");
			// Midnight of the server's local date; rows with CALL_DATE from then on count toward
			// the total.
			pstmt.setTimestamp(1, Timestamp.valueOf(LocalDate.now().atStartOfDay()));
			pstmt.setString(2, userInfo.getLoginCode());
			rs = pstmt.executeQuery();
			boolean isExceeded = false;
			if (rs.next())
			{
				int limit = rs.getInt("API_CALL_LIMIT");
				// wasNull must follow getInt of API_CALL_LIMIT directly, to tell a NULL limit from
				// zero. A NULL limit gives false, while a limit of 0 makes any user exceeded,
				// since 0 >= 0. With a limit of 100, 100 calls today give true and 99 give false.
				isExceeded = !rs.wasNull() && rs.getInt("CALL_COUNT") >= limit;
				BaseLogger.log("3", userInfo, null, "APIUtility.checkDailyAPILimit() limit [" + limit + "] calls today [" + rs.getInt("CALL_COUNT") + "]");
			}
			return isExceeded;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "APIUtility.checkDailyAPILimit() : " + E12GenericUtility.getStackTrace(e));
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
	}

}
