package ibase.webitm.utility;

import ibase.bean.ExtAuthAppAPIBean;
import ibase.bean.ExtAuthApplicationBean;
import ibase.ejb.CommonDBAccessEJB;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CryptographyUtil;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.HttpHeaders;

import org.json.JSONObject;

/**
 * Checks shared by the token based services of external applications (AUTH_APPS, AUTH_APP_API):
 * token from the headers, registered IP, token validation (which also yields the user) and the
 * API call log.
 */
public class E12ExtServiceUtility
{
	/**
	 * Set by validateToken and read through getUserInfo, so it belongs to the last validated
	 * request of this instance.
	 */
	private UserInfoBean tokenUserInfo = null;

	/**
	 * The token of the request: the Authorization header (with or without "Bearer "), else the
	 * tokenId header; "" when there is none.
	 */
	public String getTokenFromHeaders(HttpHeaders header)
	{
		String tokenId = "";
		if (header != null)
		{
			tokenId = E12GenericUtility.checkNull(header.getHeaderString(HttpHeaders.AUTHORIZATION)).trim();
			// The prefix is matched in any case; "bearer abc" gives "abc".
			if (tokenId.regionMatches(true, 0, "Bearer ", 0, 7))
			{
				tokenId = tokenId.substring(7).trim();
			}
			// A blank or missing Authorization header falls back to the tokenId header.
			if (tokenId.length() == 0)
			{
				tokenId = E12GenericUtility.checkNull(header.getHeaderString("tokenId")).trim();
			}
		}
		return tokenId;
	}

	/**
	 * "valid" when appId is a registered active application that may call endpoint, the request
	 * comes from one of its IP addresses (when checkIP) and tokenId is a valid token of it;
	 * otherwise the reason.
	 */
	public String validateRequest(HttpServletRequest request, String dataFormat, String tokenId, boolean checkIP, String appId, String endpoint) throws BaseException
	{
		ExtAuthApplicationBean applicationBean = getApplication(appId);
		// Only ACTIVE "T", in any case and with blanks trimmed, counts as active.
		if (applicationBean == null || !"T".equalsIgnoreCase(E12GenericUtility.checkNull(applicationBean.getActive()).trim()))
		{
			return "Application [" + E12GenericUtility.checkNull(appId) + "] is not registered or not active";
		}
		ExtAuthAppAPIBean authAppAPIBean = getCommonDBAcessEJB().getAuthAppAPIDetails(endpoint, appId);
		if (authAppAPIBean == null)
		{
			return "This service not available for this APPID";
		}
		// Stays true when checkIP is false, so validateToken then skips the session check.
		boolean isWhiteListIP = true;
		if (checkIP)
		{
			isWhiteListIP = isWhiteListIP(request, appId);
			if (!isWhiteListIP)
			{
				return "Requested IP not registered for AppID (" + appId + ")";
			}
		}
		if (!validateToken(request, tokenId, isWhiteListIP, appId))
		{
			return "Token ID validation failed.";
		}
		return "valid";
	}

	/**
	 * Writes the call of apiName to API_CALL_LOG (APIUtility); a failure to log is only logged.
	 */
	public void writeAPICallLog(String apiName, String status, String result, String appId, HttpServletRequest request, UserInfoBean userInfo)
	{
		try
		{
			String requestData = "";
			String apiURL = "";
			if (request != null)
			{
				// Only the query string is logged, not a request body.
				requestData = E12GenericUtility.checkNull(request.getQueryString());
				apiURL = request.getRequestURL() != null ? request.getRequestURL().toString() : "";
			}
			new APIUtility().writeApiCallLog(userInfo, E12GenericUtility.checkNull(result), status, appId, getClientIP(request),
				requestData, apiName, apiURL, "", "REST", "", "");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "E12ExtServiceUtility :: writeAPICallLog : [" + e.getMessage() + "]");
		}
	}

	/**
	 * The common database access.
	 */
	public CommonDBAccessEJB getCommonDBAcessEJB()
	{
		return new CommonDBAccessEJB();
	}

	/**
	 * True when the request comes from an IP address registered for appId (WHITELIST_IP, a list
	 * separated by commas, semicolons or blanks; NO_IP_CONF_REQUIRED: any address).
	 */
	public boolean isWhiteListIP(HttpServletRequest request, String appId) throws BaseException
	{
		ExtAuthApplicationBean applicationBean = getApplication(appId);
		if (applicationBean == null)
		{
			return false;
		}
		String whiteListIP = E12GenericUtility.checkNull(applicationBean.getWhiteListIP()).trim();
		// Matched in any case and admits every address without looking at the request.
		if ("NO_IP_CONF_REQUIRED".equalsIgnoreCase(whiteListIP))
		{
			return true;
		}
		// the connection's own address: a forwarding header is the client's to write
		String clientIP = request == null ? "" : E12GenericUtility.checkNull(request.getRemoteAddr()).trim();
		// An empty WHITELIST_IP admits no address, unlike NO_IP_CONF_REQUIRED.
		if (clientIP.length() == 0 || whiteListIP.length() == 0)
		{
			BaseLogger.log("2", null, null, "E12ExtServiceUtility :: isWhiteListIP no IP registered for [" + appId + "] client [" + clientIP + "]");
			return false;
		}
		String[] ipList = whiteListIP.split("[,;\\s]+");
		for (int i = 0; i < ipList.length; i++)
		{
			if (clientIP.equals(ipList[i].trim()))
			{
				return true;
			}
		}
		BaseLogger.log("2", null, null, "E12ExtServiceUtility :: isWhiteListIP [" + clientIP + "] not registered for [" + appId + "]");
		return false;
	}

	/**
	 * True when tokenId is signed with the shared key of appId, not expired and issued for appId;
	 * a request from an address that is not registered must also come from the session the token
	 * was issued to. The token's user is then available from getUserInfo().
	 */
	public boolean validateToken(HttpServletRequest request, String tokenId, boolean isWhiteListIP, String appId) throws BaseException
	{
		tokenUserInfo = null;
		ExtAuthApplicationBean applicationBean = getApplication(appId);
		if (applicationBean == null || E12GenericUtility.checkNull(tokenId).trim().length() == 0)
		{
			return false;
		}
		HashMap<String, String> jwtData = CryptographyUtil.parseBase64EncodedJWTToken(tokenId.trim(), applicationBean.getSharedKey());
		if (jwtData == null || !"success".equalsIgnoreCase(E12GenericUtility.checkNull(jwtData.get("status"))))
		{
			BaseLogger.log("2", null, null, "E12ExtServiceUtility :: validateToken token rejected for [" + appId + "]");
			return false;
		}
		String tokenAppId = E12GenericUtility.checkNull(jwtData.get("applicationId")).trim();
		// A token without applicationId passes this check and rests only on the signature with
		// appId's shared key.
		if (tokenAppId.length() > 0 && !tokenAppId.equals(E12GenericUtility.checkNull(appId).trim()))
		{
			BaseLogger.log("2", null, null, "E12ExtServiceUtility :: validateToken token of [" + tokenAppId + "] used by [" + appId + "]");
			return false;
		}
		if (!isWhiteListIP)
		{
			String sessionId = E12GenericUtility.checkNull(jwtData.get("sessionId")).trim();
			// getSession(false) never creates a session; a request without one is refused.
			if (request == null || request.getSession(false) == null || !sessionId.equals(request.getSession(false).getId()))
			{
				return false;
			}
		}
		try
		{
			tokenUserInfo = new RestAPIServiceUtility().createUserInfo(jwtData);
		}
		catch (BaseException be)
		{
			// A BaseException passes through unchanged; any other failure to build the user counts
			// as a refused token.
			throw be;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "E12ExtServiceUtility :: validateToken user of token : [" + e.getMessage() + "]");
			return false;
		}
		return tokenUserInfo != null;
	}

	/**
	 * The user of the token last validated by validateToken (null when none).
	 */
	public UserInfoBean getUserInfo()
	{
		return tokenUserInfo;
	}

	/**
	 * The exception as the answer of a service: in JSON {"Exception": message, "trace": stack trace},
	 * otherwise an XML Errors document.
	 */
	public String getStackTrace(Exception e, String dataFormat)
	{
		String trace = E12GenericUtility.getStackTrace(e);
		if ("JSON".equalsIgnoreCase(dataFormat))
		{
			JSONObject errorJson = new JSONObject();
			errorJson.put("Exception", E12GenericUtility.checkNull(e.getMessage()));
			errorJson.put("trace", trace);
			return errorJson.toString();
		}
		StringBuffer errorBuff = new StringBuffer();
		errorBuff.append("<Root><Errors><error type=\"E\"><message><![CDATA[Exception]]></message>");
		errorBuff.append("<description><![CDATA[").append(E12GenericUtility.checkNull(e.getMessage())).append("]]></description>");
		errorBuff.append("<trace><![CDATA[").append(trace).append("]]></trace></error></Errors></Root>");
		return errorBuff.toString();
	}

	/**
	 * Wraps every other exception in BaseException, so callers handle one type.
	 */
	private ExtAuthApplicationBean getApplication(String appId) throws BaseException
	{
		try
		{
			return getCommonDBAcessEJB().getExtAuthApplicationInfo(appId);
		}
		catch (BaseException be)
		{
			throw be;
		}
		catch (Exception e)
		{
			throw new BaseException(e);
		}
	}

	private String getClientIP(HttpServletRequest request)
	{
		if (request == null)
		{
			return "";
		}
		// Used only for the call log; the header is logged as given, which may be a list of
		// addresses.
		String clientIP = request.getHeader("X-Forwarded-For");
		if (clientIP == null)
		{
			clientIP = request.getRemoteAddr();
		}
		return E12GenericUtility.checkNull(clientIP).trim();
	}
}
