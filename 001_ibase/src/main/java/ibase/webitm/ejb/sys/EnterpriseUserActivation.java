/*
 * Activates an enterprise's inactive users by giving each one an activation code, after checking
 * the enterprise's active user counts against its licence limits. activateUser passes the trimmed
 * tranId to getActiveReqInfo, which uses it as the enterprise code. getActiveReqInfo walks each
 * licence type, and for each active user without a code it calls callEXTWebService and then
 * saveToDataBase. callEXTWebService either builds the code in-process through getHashCode,
 * getLicUserLimit, createHashCode and encrypt, or asks the remote licence service; the choice
 * depends on whether CommonConstants.TOMCAT_HOME equals LICENCE_AUTH_URL. getLicUserLimitFromAUT
 * makes the same local-or-remote choice for the licence limit alone, and each database step opens
 * its own connection through ConnDriver.
 */
package ibase.webitm.ejb.sys;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.mashape.unirest.request.HttpRequest;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.ActionHandlerEJB;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;

/**
 * Answers the action event EnterpriseUserActivation. For each inactive user an
 * encoded hash code is obtained, either locally or from
 * '${LICENCE_AUTH_URL}/ibase/rest/E12ExtService/getHashCode' passing userInfo
 * variables, and saved as the user's activation code.
 */

public class EnterpriseUserActivation extends ActionHandlerEJB {
	/**
	 * Entry point for the action. A null tranId skips all work and returns an empty string without
	 * checking the user info; otherwise a missing UserInfoBean raises an ITMException. XTRAParams
	 * and forcedFlag are only logged.
	 */
	public String activateUser(String tranId, String XTRAParams, String forcedFlag) throws ITMException {

		BaseLogger.log("2", null, null, "EnterpriseUserActivation.Activate user called...");
		BaseLogger.log("2", null, null, "" + "tranId[" + tranId + "]conn[" + XTRAParams + "]" + "forcedFlag["
				+ forcedFlag);
		String responseMessage = "";
		try {
			UserInfoBean userInfo = getUserInfo();
			if (tranId != null) {
				if (userInfo == null) {
					throw new ITMException(new Exception("USER_INFO is null"));
				}
				// The trimmed tranId is bound as ENTERPRISE in every query of getActiveReqInfo;
				// the enterprise held in userInfo is used only for logging.
				responseMessage = getActiveReqInfo(tranId.trim(), userInfo);
			}
		} catch (ITMException e) {
			throw e;
		}
		return responseMessage;
	}

	/**
	 * Returns message text: LICUNAVAIL, NULLLICTYP or ACTIVSUCC from the message table, or an
	 * error body passed back by the code service. Users are activated one at a time with separate
	 * commits, so an early return or exception leaves the users already processed activated.
	 */
	private String getActiveReqInfo(String tranId, UserInfoBean userInfo) throws ITMException {
		PreparedStatement pstmt = null, pstmt1 = null;
		Connection autConn = null;
		ResultSet rs = null, rs1 = null;
		String responseMessage = "";
		String sql = null, sql1 = null, userCode = "";
		// licUsrsLimit, activeUsers and userCode carry over from one licence type to the next.
		// licTypeCnt counts the non-blank types seen, so the no-licence-type case can be told
		// apart after the loop.
		int activeUsrCnt = 0, licUsrsLimit = 0, licTypeCnt = 0, activeUsers = 0, activatedUserCnt = 0;
		ConnDriver conDriver = null;

		try {
			String enterprise = checkNull(userInfo.getEnterprise());

			conDriver = new ConnDriver();
			String transDB = userInfo.getTransDB();
			autConn = conDriver.getConnectDB("Driver");

			// Different licence types may be available, so each one is checked individually
			sql = " SELECT USER_LIC_TYPE, COUNT(CODE) " + " FROM USERS " + "WHERE ENTERPRISE = ? "
					+ // For this Enterprise
					"AND (CASE WHEN STATUS IS NULL THEN 'A' ELSE STATUS END) = 'A' " + // Total count of Active Users
					" GROUP BY USER_LIC_TYPE ";
			pstmt = autConn.prepareStatement(sql);
			pstmt.setString(1, tranId);
			// Yields one row per licence type with its count of active users; a null STATUS counts
			// as active.
			rs = pstmt.executeQuery();

			while (rs.next()) {
				String usrLicType = checkNull(rs.getString(1)); // License
																// Type
				activeUsrCnt = rs.getInt(2); // Count of Active Users
				BaseLogger.log("3", userInfo, null,
						"usrLicType[" + usrLicType + "] Total activeUsrCnt::[" + activeUsrCnt + "]");
				// Rows with a blank or null licence type are skipped and do not add to licTypeCnt.
				if (usrLicType.length() > 0) {
					licTypeCnt++;

					sql1 = "SELECT LIC_USERS FROM ENTP_USERS_LICENCE WHERE ENTERPRISE = ? AND USER_LIC_TYPE = ? ";
					System.out.println("sql1 in getActiveReqInfo " + sql1);
					pstmt1 = autConn.prepareStatement(sql1);
					pstmt1.setString(1, tranId);
					pstmt1.setString(2, usrLicType);
					rs1 = pstmt1.executeQuery();
					// If the enterprise has no licence row for this type, licUsrsLimit keeps the
					// value from the previous type, or 0 for the first type, so any active users
					// then lead to LICUNAVAIL.
					if (rs1.next()) {
						licUsrsLimit = rs1.getInt(1);
					}
					BaseLogger.log("3", userInfo, null,
							"licUsrsLimit[" + licUsrsLimit + "] enterprise[" + tranId + "]");

					rs1.close();
					rs1 = null;
					pstmt1.close();
					pstmt1 = null;

					// A limit of -1 means unlimited users
					if (licUsrsLimit != -1) {
						// Only strictly more active users than licences fails. With a limit of 10,
						// 10 active users pass and 11 return LICUNAVAIL at once, leaving later
						// licence types unprocessed.
						if (licUsrsLimit < activeUsrCnt) {
							ITMDBAccessEJB itmDbAccess = new ITMDBAccessEJB();
							String msgNo = "LICUNAVAIL";
							responseMessage = itmDbAccess.getErrorString("", msgNo, tranId);
							return responseMessage;
						}
					}

					sql1 = "SELECT COUNT(*) FROM USERS WHERE ENTERPRISE = ? AND USER_LIC_TYPE = ? "
							+ // For This Enterprise
							"AND (CASE WHEN STATUS IS NULL THEN 'A' ELSE STATUS END) = 'A' " + // Active Users
							"AND ACTIVATION_CODE IS NOT NULL "; // Successfully
																// activated
																// Users

					System.out.println("sql1 in getActiveReqInfo FOR activated users... " + sql1);
					pstmt1 = autConn.prepareStatement(sql1);
					pstmt1.setString(1, tranId);
					pstmt1.setString(2, usrLicType);
					// COUNT(*) always gives one row, so activeUsers is reset here to the number of
					// users of this type that already have a code.
					rs1 = pstmt1.executeQuery();
					if (rs1.next()) {
						activeUsers = rs1.getInt(1);
					}
					System.out.println("inactivated activeUsers... " + activeUsers);
					rs1.close();
					rs1 = null;
					pstmt1.close();
					pstmt1 = null;

					sql1 = "SELECT CODE FROM USERS WHERE ENTERPRISE = ? AND USER_LIC_TYPE = ? " + // For
																									// This
																									// Enterprise
							"AND (CASE WHEN STATUS IS NULL THEN 'A' ELSE STATUS END) = 'A' " + // Active
																								// Users
							"AND ACTIVATION_CODE IS NULL  "; // Not
															// Successfully
															// activated
															// Users--activation_code
															// null

					System.out.println("sql1 in getActiveReqInfo FOR inactivated USERS... " + sql1);
					pstmt1 = autConn.prepareStatement(sql1);
					pstmt1.setString(1, tranId);
					pstmt1.setString(2, usrLicType);
					rs1 = pstmt1.executeQuery();
					// Each user without a code is sent with the current activated count, and a
					// successful save raises that count by one. With 3 already activated, the next
					// users are sent 3, 4, 5 and so on.
					while (rs1.next()) {
						userCode = rs1.getString(1);

						// Sending userCode to get a hash code for each user
						System.out.println("userCode is:::" + userCode + " activeUsers::::[" + activeUsers + "]");
						String encodedData = callEXTWebService(userCode, activeUsers, usrLicType, userInfo);

						// An empty reply aborts with an ITMException. Any reply containing the
						// word Errors is handed back to the caller as the result and stops the
						// run.
						if (encodedData.length() <= 0) {
							throw new ITMException(new Exception("data not Saved successfully"));
						} else if (!encodedData.contains("Errors")) {
							// Each user's code is saved and committed through its own connection
							// before the next user is processed.
							saveToDataBase(encodedData, userInfo.getTransDB(), userCode);
							activeUsers++;
						} else {
							System.out.println("encodedData is:::" + encodedData);
							responseMessage = encodedData;
							return responseMessage;
						}

						// ---------- END of Hash Code Generation---------------
					}
					BaseLogger.log("3", userInfo, null,
							"userCode[" + userCode + "] enterprise...[" + enterprise + "]");
					rs1.close();
					rs1 = null;
					pstmt1.close();
					pstmt1 = null;

				} else {
					System.out.println("INSIDE ELSE INVLICTYP... ");
				}
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			autConn.close();
			autConn = null;

			// If no active user has a non-blank licence type, nothing was checked, so NULLLICTYP
			// is returned instead of success.
			if (licTypeCnt == 0) {
				ITMDBAccessEJB itmDbAccess = new ITMDBAccessEJB();
				String msgNo = "NULLLICTYP";
				System.out.println("INSIDE ELSE NULLLICTYP... ");
				responseMessage = itmDbAccess.getErrorString("", msgNo, tranId);
				return responseMessage;
			}
			// Reached only when every type passed. The success message is filled with the last
			// user code processed in any type, or an empty string when no user needed activation.
			if (responseMessage.length() == 0) {
				ITMDBAccessEJB itmDbAccess = new ITMDBAccessEJB();
				String msgNo = "ACTIVSUCC";
				responseMessage = itmDbAccess.getErrorString("", msgNo, userCode);
			}
		} catch (ITMException itme) {
			BaseLogger.log("0", userInfo, null, "ITMException :" + "UserActivationEJB :getActiveReqInfo :==>");
			throw itme;
		} catch (SQLException ie) {
			BaseLogger.log("0", userInfo, null, "SQLException :" + "UserActivationEJB :getActiveReqInfo :==>" + ie);
			throw new ITMException(ie);
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :" + "UserActivationEJB :getActiveReqInfo :==>" + e);
			throw new ITMException(e);
		} finally {
			// Only the outer statement and result set are closed here; the inner ones are closed
			// inline after each query.
			try {
				if (autConn != null) {
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					if (rs != null) {
						rs.close();
						rs = null;
					}

					autConn.close();
					autConn = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}
		return responseMessage;
	}

	/**
	 * Gets the activation code for one user; tranId here carries the user code. It returns the
	 * local hash or the remote response body unchanged whatever the HTTP status, so spotting
	 * errors is left to the caller's empty and Errors checks.
	 */
	private String callEXTWebService(String tranId, int activeUsrCnt, String usrLicType, UserInfoBean userInfoBean)
			throws ITMException {
		BaseLogger.log("2", null, null, "Calling EXTWebService.................");
		try {
			ArrayList<String> paramList = new ArrayList<String>();
			String activeCnt = String.valueOf(activeUsrCnt);
			String enterprise = checkNull(userInfoBean.getEnterprise());
			String transDb = checkNull(userInfoBean.getTransDB());
			paramList.add(activeCnt);
			paramList.add(usrLicType);
			String returnValue = "";
			System.out.println(
					"CommonConstants.TOMCAT_HOME[" + CommonConstants.TOMCAT_HOME + "] CommonConstants.LICENCE_AUTH_URL["
							+ CommonConstants.LICENCE_AUTH_URL + "]");
			// Initialise the home settings if they are not set yet
			if (CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.length() == 0) {
				CommonConstants.setIBASEHOME();
			}
			// Equal values mean the licence authority is this server, so the code is built
			// in-process through getHashCode. Otherwise a GET carries enterprise, activeUsrCnt,
			// usrLicType, tranId and transDb as query parameters.
			if (CommonConstants.TOMCAT_HOME.equals(CommonConstants.LICENCE_AUTH_URL)) {
				returnValue = getHashCode(tranId, enterprise, activeCnt, usrLicType, transDb);
			} else {
				String extWebServiceURI = "/ibase/rest/E12ExtService/getHashCode";
				extWebServiceURI = CommonConstants.LICENCE_AUTH_URL + extWebServiceURI;
				BaseLogger.log("3", null, null, "[USerActivationEJB]Service url :[" + extWebServiceURI + "]");

				String APPLICATION_JSON = "application/json";
				final HttpRequest extServiceReq = Unirest.get(extWebServiceURI).header("Content-Type", APPLICATION_JSON)
						.queryString("enterprise", enterprise).queryString("activeUsrCnt", activeUsrCnt)
						.queryString("usrLicType", usrLicType).queryString("tranId", tranId)
						.queryString("transDb", transDb).getHttpRequest();
				final HttpResponse<String> extServiceResp = extServiceReq.asString();
				BaseLogger.log("3", null, null, "extServiceResp.getStatus()[" + extServiceResp.getStatus() + "]");
				BaseLogger.log("3", null, null, "extServiceResp.getBody()[" + extServiceResp.getBody() + "]");
				final String extServiceObj = extServiceResp.getBody().toString();

				BaseLogger.log("3", null, null, "extServiceObj[" + extServiceObj + "]");
				returnValue = extServiceObj.toString();
			}
			return returnValue;
		} catch (UnirestException urex) {
			// Unirest failures and any other exception are wrapped in ITMException; an
			// ITMException passes through as it is.
			System.err.println("Exception :UserActiviationEJB :callEXTWebService :\n" + urex.getMessage());
			throw new ITMException(urex);
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			System.err.println("Exception :UserActiviationEJB :callEXTWebService :\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Sets the user's activation code and then marks the status active, in two updates each
	 * committed on its own, so a failure on the second leaves the code saved. The updates match on
	 * CODE only, not on the enterprise.
	 */
	private void saveToDataBase(String encoded, String transDB, String userId) throws ITMException {
		PreparedStatement pstmt = null, pstmt1 = null;
		Connection autConn = null;
		ConnDriver conDriver = null;
		try {
			conDriver = new ConnDriver();
			autConn = conDriver.getConnectDB("Driver");

			String sql = "UPDATE USERS SET ACTIVATION_CODE=? WHERE CODE=?";
			pstmt = autConn.prepareStatement(sql);
			pstmt.setString(1, encoded);
			pstmt.setString(2, userId);
			pstmt.executeUpdate();
			autConn.commit();
			pstmt.close();
			pstmt = null;

			String sql1 = "UPDATE USERS SET STATUS='A' WHERE CODE=?";
			pstmt1 = autConn.prepareStatement(sql1);
			pstmt1.setString(1, userId);
			pstmt1.executeUpdate();
			autConn.commit();
			pstmt1.close();
			pstmt1 = null;

			autConn.close();
			autConn = null;

		} catch (ITMException itme) {
			BaseLogger.log("0", null, null, "ITMException :" + "E12ExtService :saveToDataBase :==>");
			throw itme;
		} catch (SQLException ie) {
			BaseLogger.log("0", null, null, "SQLException ::" + "E12ExtService :saveToDataBase :==>" + ie);
			throw new ITMException(ie);
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception ::" + "E12ExtService :saveToDataBase :==>" + e);
			throw new ITMException(e);
		} finally {
			try {
				if (autConn != null) {
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					if (pstmt1 != null) {
						pstmt1.close();
						pstmt1 = null;
					}

					autConn.close();
					autConn = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}
	}

	/**
	 * Normalises optional text: null, and the words null or undefined in any letter case, become
	 * empty, and anything else is trimmed. NULL gives an empty string and ' ab ' gives 'ab', but a
	 * padded ' null ' is not matched before trimming and comes back as null.
	 */
	private static String checkNull(String input) {

		if (input == null || "null".equalsIgnoreCase(input) || "undefined".equalsIgnoreCase(input)) {

			input = "";

		}

		return input.trim();

	}

	/**
	 * Builds the code locally. It looks up the licence limit for the type, and a count at or above
	 * the limit yields the VTINVLDLIC message instead of a code. The count arrives as a string,
	 * and a non-numeric value throws NumberFormatException before the try block can wrap it.
	 */
	public String getHashCode(String tranId, String enterprise, String activeUsrCnt, String usrLicType, String transDB)
			throws JSONException, ITMException {
		BaseLogger.log("2", null, null,
				"tranId[" + tranId + "]" + "activeUsrCnt[" + activeUsrCnt + "]" + "usrLicType[" + usrLicType + "]"
						+ "enterprise[" + enterprise + "]");
		String responseString = "";
		int activeUsrsCnt = Integer.valueOf(activeUsrCnt);
		try {
			int licUsrsLimit = getLicUserLimit(usrLicType, enterprise);

			// Transaction ids starting with "TEST" are not limited by the licence
			if (licUsrsLimit != -1 && licUsrsLimit <= activeUsrsCnt && !tranId.startsWith("TEST")) {
				// Reached when the count has reached the limit: with a limit of 5, counts 0 to 4
				// get a code and a count of 5 gets VTINVLDLIC.
				ITMDBAccessEJB itmDbAccess = new ITMDBAccessEJB();
				String msgNo = "VTINVLDLIC";
				responseString = itmDbAccess.getErrorString("", msgNo, tranId);
			} else {
				BaseLogger.log("3", null, null, "valid Request");
				// The hashed text is the id, type and count run together, so user U01, type P and
				// count 4 give U01P4.
				String data = new StringBuilder(String.valueOf(tranId)).append(usrLicType).append(activeUsrCnt).toString();
				String hashCode = createHashCode(data);
				responseString = hashCode;
			}
		} catch (Exception e) {
			throw new ITMException(e);
		}
		BaseLogger.log("2", null, null, "respMessage[" + responseString + "]");
		return responseString;
	}

	/**
	 * Reads the licence limit for an enterprise and type. No matching row gives 0, and -1 is kept
	 * as the unlimited marker. Stored enterprise values are trimmed before the comparison, so
	 * padded codes in the table still match.
	 */
	public int getLicUserLimit(String usrLicType, String enterprise) throws ITMException {
		int licUsrsCnt = 0;
		PreparedStatement pstmt = null;
		String sql = "";
		Connection conn = null;
		ConnDriver conDriver = null;
		ResultSet rs = null;
		try {
			conDriver = new ConnDriver();
			conn = conDriver.getConnectDB("Driver");
			sql = "SELECT LIC_USERS FROM ENTP_USERS_LICENCE WHERE TRIM(ENTERPRISE)=? AND USER_LIC_TYPE=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, enterprise);
			pstmt.setString(2, usrLicType);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				licUsrsCnt = rs.getInt(1);
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			conn.close();
			conn = null;
		} catch (ITMException itme) {
			BaseLogger.log("0", null, null,
					"ITMException ::" + "E12ExtService :validateRequest :==>[" + itme.getMessage() + "]");
			throw itme;
		} catch (SQLException ie) {
			BaseLogger.log("0", null, null,
					"SQLException ::" + "E12ExtService :validateRequest:==>[" + ie.getMessage() + "]");
			throw new ITMException(ie);
		} catch (Exception e) {
			BaseLogger.log("0", null, null,
					"Exception ::" + "E12ExtService :validateRequest:==>[" + e.getMessage() + "]");
			throw new ITMException(e);
		} finally {
			try {
				if (conn != null) {
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}
		return licUsrsCnt;
	}

	/**
	 * Wraps encrypt and logs the result. The output differs from call to call for the same input,
	 * because encrypt draws random offsets.
	 */
	public String createHashCode(String data) throws UnsupportedEncodingException, ITMException {
		String encData = null;
		encData = encrypt(data);

		BaseLogger.log("2", null, null, "encoded[" + encData + "]");
		return encData;
	}

	// Each character is shifted by a random seed plus its position, followed by that offset as a character
	private String encrypt(String as_passwd) {
		BaseLogger.log("2", null, null, "E12ExtService..................encrypt...............");
		String ls_return = "";
		try {
			BaseLogger.log("3", null, null, "Encrypting Password.....");

			int li_count = 0;
			int li_Seed = 0;
			int li_passAsc = 0;
			int li_len = as_passwd.length();

			// Worked case for AB with offsets 3 and 5: A (65) + 3 + 0 gives D followed by char 3,
			// and B (66) + 5 + 1 gives H followed by char 6. The result is twice the input length,
			// and each offset char lies between the position and the position plus 9.
			for (li_count = 0; li_count < li_len; li_count++) {
				// A new Random is made for each character, each giving a seed from 0 to 9.
				Random li_Seed_r = new Random();
				li_Seed = li_Seed_r.nextInt(10);
				li_passAsc = as_passwd.charAt(li_count);
				li_passAsc = li_passAsc + li_Seed + li_count;

				ls_return = ls_return + (char) li_passAsc + (char) (li_Seed + li_count);
			}

		} catch (Exception e) {
			// Any exception is only logged, and the characters built so far are returned.
			BaseLogger.log("0", null, null, "Exception: E12ExtService: encrypt:==>\n" + e.getMessage());
		}

		BaseLogger.log("2", null, null, "E12ExtService..................encrypt.......[" + ls_return + "]....");
		return ls_return;
	}

	/**
	 * Gets the licence limit as text: locally through getLicUserLimit when the licence server is
	 * this server, otherwise from the remote LicUserCount endpoint. The remote body goes through
	 * checkNull, so a null-like body becomes empty rather than 0, and callers must parse the
	 * string themselves.
	 */
	public String getLicUserLimitFromAUT(String usrLicType, String enterprise) throws ITMException {
		BaseLogger.log("2", null, null, "Calling EXTWebService.................LicUserCount");
		String returnValue = "0";
		try {
			// Initialise the home settings if they are not set yet
			if (CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.length() == 0) {
				CommonConstants.setIBASEHOME();
			}
			if (CommonConstants.TOMCAT_HOME.equals(CommonConstants.LICENCE_AUTH_URL)) {
				returnValue = "" + getLicUserLimit(usrLicType, enterprise);
			} else {
				String extWebServiceURI = "/ibase/rest/E12ExtService/LicUserCount";
				extWebServiceURI = CommonConstants.LICENCE_AUTH_URL + extWebServiceURI;
				BaseLogger.log("3", null, null, "[UserActivationEJB]Service url :[" + extWebServiceURI + "]");

				String APPLICATION_JSON = "application/json";
				final HttpRequest extServiceReq = Unirest.get(extWebServiceURI).header("Content-Type", APPLICATION_JSON)
						.queryString("enterprise", enterprise).queryString("usrLicType", usrLicType).getHttpRequest();
				final HttpResponse<String> extServiceResp = extServiceReq.asString();
				BaseLogger.log("3", null, null, "extServiceResp.getStatus()[" + extServiceResp.getStatus() + "]");
				BaseLogger.log("3", null, null, "extServiceResp.getBody()[" + extServiceResp.getBody() + "]");
				returnValue = extServiceResp.getBody().toString();
				BaseLogger.log("3", null, null, "returnValue[" + returnValue + "]");
			}
		} catch (UnirestException urex) {
			System.err.println("Exception :UserActiviationEJB :getLicUserCountResult :\n" + urex.getMessage());
			throw new ITMException(urex);
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			System.err.println("Exception :UserActiviationEJB :getLicUserCountResult :\n" + e.getMessage());
			throw new ITMException(e);
		}
		return checkNull(returnValue);
	}
}
