/*
 * Holds a login to an external HTTP API and makes later calls through it. The constructor looks up
 * the API's URL and login body in ENT_EXT_API_KEY, preferring a row scoped to the user's
 * enterprise over a global one. It posts that body and keeps either the returned SessionId or a
 * token named in the login body in instance fields. apiCallToPostData then sends those fields as a
 * cookie or bearer header, so it only works on an instance whose login returned one of them. Both
 * paths record each outcome through APIUtility with status S, E or F and rethrow failures as
 * ITMException.
 */
package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * An instance is tied to one login, because the credential fields are set only from the
 * constructor; build a new instance to log in again or to use another API name or enterprise.
 */
public class E12ExternalAPICall {
	/**
	 * Session id taken from the login response's SessionId key; it is sent as the B1SESSION cookie
	 * value on every later request, even when empty.
	 */
	private String sessionID = "";
	/**
	 * Name of the response key that holds a token, read from the apiAuthKeyName entry of the
	 * stored login body; it stays empty when the login body has no such entry.
	 */
	private String apiAuthKeyName = "";
	/**
	 * Token read from the login response under apiAuthKeyName, only when SessionId is absent; when
	 * non-blank, later requests carry it as a Bearer Authorization header.
	 */
	private String apiAuthKeyValue = "";

	/**
	 * Logs in at once, so a failed lookup or HTTP call makes construction fail. The login step
	 * already throws ITMException, and this catch wraps it once more. The login response body is
	 * discarded here; only the fields set as a side effect are used afterwards.
	 */
	public E12ExternalAPICall(String apiName, UserInfoBean userInfo) throws Exception {
		try {
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.E12ExternalAPICall() apiName = [" + apiName + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.E12ExternalAPICall() logincode = [" + userInfo.getLoginCode() + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.E12ExternalAPICall() transdb = [" + userInfo.getTransDB() + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.E12ExternalAPICall() enterprise = [" + userInfo.getEnterprise() + "]");

			callLoginApiAndSetSession(apiName, userInfo);

			// The session id is a credential, so only its presence is logged
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.E12ExternalAPICall() sessionID = ["
							+ (sessionID != null && sessionID.length() > 0 ? "****" : "") + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.E12ExternalAPICall() apiAuthKeyName = [" + apiAuthKeyName + "]");

		} catch (Exception ex) {
			BaseLogger.log("0", userInfo, null,
					"E12ExternalAPICall.E12ExternalAPICall() Exception = ["
							+ E12GenericUtility.getStackTrace(ex) + "]");
			throw new ITMException(ex);
		}
	}

	/**
	 * Returns the JVM's default SSL context rather than a custom one; if no default can be
	 * created, null is returned and passed on to the client builder.
	 */
	static SSLContext insecureContext() {
		try {
			return SSLContext.getDefault();
		} catch (NoSuchAlgorithmException exc) {
			return null;
		}
	}

	/**
	 * Resolves the API configuration and performs the login POST, returning the raw response body.
	 * An enterprise-scoped row (API_SCOPE E) for the user's enterprise is tried first, then a
	 * global row (API_SCOPE G) that ignores the enterprise column; each scope is checked with a
	 * COUNT query before its SELECT. If neither scope has an active row, it throws an error
	 * message coded INVALIDKEY. When several rows match, only the first row returned is used.
	 */
	private String callLoginApiAndSetSession(String apiName, UserInfoBean userInfo) throws Exception {
		String resposeStr = "";
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		PreparedStatement countpstmt = null;
		ResultSet countrs = null;
		APIUtility apiUtility = new APIUtility();
		String apiKey = "";
		String apiUrl = "";
		String apiProvider = "";
		String apiPurpose = "";
		String apiAuthType = "";
		String apiLoginParameter = "";
		String apiRespType = "";
		String apiType = "";
		String apiScope = "";

		try {
			ConnDriver connDriver = new ConnDriver();
			connection = connDriver.getConnectDB("Driver");
			// The pattern gives day, three-letter month and two-digit year. This text is bound for
			// both EFF_FROM and VALID_UPTO, so a row counts as active when it starts on or before
			// today and has no end, or ends today or later.
			DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd-MMM-yy");
			LocalDateTime now = LocalDateTime.now();
			String sysDate = dtf.format(now);

			String sql = "SELECT COUNT(*) AS COUNT FROM ENT_EXT_API_KEY WHERE ENTERPRISE = ? AND API_NAME = ? AND API_SCOPE = ? AND EFF_FROM <= ? AND (VALID_UPTO IS NULL OR VALID_UPTO = '' OR VALID_UPTO >= ?)";
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, userInfo.getEnterprise());
			pstmt.setString(2, apiName);
			pstmt.setString(3, "E");
			pstmt.setString(4, sysDate);
			pstmt.setString(5, sysDate);

			rs = pstmt.executeQuery();
			if (rs.next()) {
				int count = rs.getInt("COUNT");
				BaseLogger.log("3", userInfo, null,
						"E12ExternalAPICall.callLoginApiAndSetSession() api count against enterprise = [" + count + "]");
				// Enterprise rows take precedence: the global lookup in the else branch runs only
				// when this count is zero.
				if (count > 0) {
					sql = "SELECT * FROM ENT_EXT_API_KEY WHERE ENTERPRISE = ? AND API_NAME = ? AND API_SCOPE = ? AND EFF_FROM <= ? AND (VALID_UPTO IS NULL OR VALID_UPTO = '' OR VALID_UPTO >= ?)";
					preparedStatement = connection.prepareStatement(sql);
					preparedStatement.setString(1, userInfo.getEnterprise());
					preparedStatement.setString(2, apiName);
					preparedStatement.setString(3, "E");
					preparedStatement.setString(4, sysDate);
					preparedStatement.setString(5, sysDate);
					resultSet = preparedStatement.executeQuery();
					// If the count was positive but this query returns no row, every API_* value
					// keeps its empty initial string and the URL and JSON steps below receive
					// those empty values.
					if (resultSet.next()) {
						apiKey = resultSet.getString("API_KEY");
						apiUrl = resultSet.getString("API_URL");
						apiProvider = resultSet.getString("API_PROVIDER");
						apiPurpose = resultSet.getString("API_PURPOSE");
						apiAuthType = resultSet.getString("API_AUTH_TYPE");
						apiLoginParameter = resultSet.getString("API_LOGIN_PARAMETER");
						apiRespType = resultSet.getString("API_RESP_TYPE");
						apiType = resultSet.getString("API_TYPE");
						apiScope = resultSet.getString("API_SCOPE");
					}
					resultSet.close();
					resultSet = null;
					preparedStatement.close();
					preparedStatement = null;
				} else {
					sql = "SELECT COUNT(*) AS COUNT FROM ENT_EXT_API_KEY WHERE API_NAME = ? AND API_SCOPE = ? AND EFF_FROM <= ? AND (VALID_UPTO IS NULL OR VALID_UPTO = '' OR VALID_UPTO >= ?)";
					countpstmt = connection.prepareStatement(sql);
					countpstmt.setString(1, apiName);
					countpstmt.setString(2, "G");
					countpstmt.setString(3, sysDate);
					countpstmt.setString(4, sysDate);

					countrs = countpstmt.executeQuery();
					if (countrs.next()) {
						count = countrs.getInt("COUNT");
						BaseLogger.log("3", userInfo, null,
								"E12ExternalAPICall.callLoginApiAndSetSession() api count against global = [" + count
										+ "]");
						if (count > 0){
							sql = "SELECT * FROM ENT_EXT_API_KEY WHERE API_NAME = ? AND API_SCOPE = ? AND EFF_FROM <= ? AND (VALID_UPTO IS NULL OR VALID_UPTO = '' OR VALID_UPTO >= ?)";
							preparedStatement = connection.prepareStatement(sql);
							preparedStatement.setString(1, apiName);
							preparedStatement.setString(2, "G");
							preparedStatement.setString(3, sysDate);
							preparedStatement.setString(4, sysDate);
							resultSet = preparedStatement.executeQuery();
							if (resultSet.next()) {
								apiKey = resultSet.getString("API_KEY");
								apiUrl = resultSet.getString("API_URL");
								apiProvider = resultSet.getString("API_PROVIDER");
								apiPurpose = resultSet.getString("API_PURPOSE");
								apiAuthType = resultSet.getString("API_AUTH_TYPE");
								apiLoginParameter = resultSet.getString("API_LOGIN_PARAMETER");
								apiRespType = resultSet.getString("API_RESP_TYPE");
								apiType = resultSet.getString("API_TYPE");
								apiScope = resultSet.getString("API_SCOPE");
							}
							resultSet.close();
							resultSet = null;
							preparedStatement.close();
							preparedStatement = null;
						}
						else{
							// Neither scope has an active row. The error text is built as an
							// INVALIDKEY error string whose description is replaced with the
							// message below, and it is thrown so the catch block logs it with
							// status F.
							E12GenericUtility e12GenericUtility = new E12GenericUtility();
							String resultStr = e12GenericUtility.getErrorString("", "INVALIDKEY", userInfo.getLoginCode());
							String msg = "Valid OpenAI api key is not found against your enterprise " + userInfo.getEnterprise() + ".";
							resultStr = e12GenericUtility.updateXMLString("description", msg, resultStr, userInfo);
							BaseLogger.log("3", userInfo, null, "E12ExternalAPICall.callLoginApiAndSetSession() resultStr = [" + resultStr + "]");
							throw new Exception(resultStr);
						}
					}
					countrs.close();
					countrs = null;
					countpstmt.close();
					countpstmt = null;
				}
			}
			// Database resources are closed and nulled here, before the HTTP call, so after a
			// normal lookup the finally block finds connection null and skips cleanup.
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			connection.close();
			connection = null;

			// The login parameter column must hold JSON object text; anything else makes this
			// constructor throw, and the catch block records the failure as F.
			JSONObject jsonObjectAPILoginParemeter = new JSONObject(apiLoginParameter);

			if (jsonObjectAPILoginParemeter.has("apiAuthKeyName")) {
				apiAuthKeyName = jsonObjectAPILoginParemeter.getString("apiAuthKeyName");
				BaseLogger.log("3", userInfo, null, "E12ExternalAPICall.callLoginApiAndSetSession() apiAuthKeyName : ["
						+ apiAuthKeyName + "]");
				jsonObjectAPILoginParemeter.remove("apiAuthKeyName");
			}

			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.callLoginApiAndSetSession() apiName : [" + apiName + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.callLoginApiAndSetSession() apiKey : ["
							+ (apiKey != null && apiKey.length() > 0 ? "****" : "") + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.callLoginApiAndSetSession() apiUrl : [" + apiUrl + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.callLoginApiAndSetSession() apiProvider : [" + apiProvider + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.callLoginApiAndSetSession() apiPurpose : [" + apiPurpose + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.callLoginApiAndSetSession() apiAuthType : [" + apiAuthType + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.callLoginApiAndSetSession() apiLoginParameter : ["
							+ (apiLoginParameter != null && apiLoginParameter.length() > 0 ? "****" : "") + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.callLoginApiAndSetSession() apiRespType : [" + apiRespType + "]");

			// The stored login parameter string is posted unchanged as the JSON body to the stored
			// URL.
			HttpRequest request = HttpRequest.newBuilder().uri(URI.create(apiUrl))
					.header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString(apiLoginParameter)).build();

			// A fresh client is built for each call; none is kept on the instance.
			HttpClient client = HttpClient.newBuilder().sslContext(insecureContext()).build(); 

			HttpResponse response = client.send(request, HttpResponse.BodyHandlers.ofString());

			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.callLoginApiAndSetSession() Response Status = [" + response.statusCode() + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.callLoginApiAndSetSession() Response Body = ["
							+ (response.body() != null && response.body().toString().length() > 0 ? "****" : "") + "]");

			resposeStr = (String) response.body();

			// An empty body leaves both credentials unset and writes no call-log row. The
			// constructor still succeeds, but apiCallToPostData will then reject every call.
			if (resposeStr != null && resposeStr.trim().length() > 0) {
				JSONObject loginObject = new JSONObject(resposeStr);
				// SessionId takes priority, and the configured token key is checked only when it
				// is absent, so one login sets at most one of the two credential fields.
				if (loginObject.has("SessionId")) {
					sessionID = loginObject.getString("SessionId");
				} else if (loginObject.has(apiAuthKeyName)) {
					apiAuthKeyValue = loginObject.getString(apiAuthKeyName);
					BaseLogger.log("3", userInfo, null,
							"E12ExternalAPICall.callLoginApiAndSetSession() apiAuthKeyValue= ["
									+ (apiAuthKeyValue != null && apiAuthKeyValue.length() > 0 ? "****" : "")
									+ "]");
				}
				
				// The log status is E when the response has an error key and S otherwise, whether
				// or not a credential was found.
				if (loginObject.has("error")) {
					System.out.print("inside if condition - callLoginApiAndSetSession method");
					apiUtility.writeApiCallLog(userInfo, resposeStr, "E", "", "", "", apiName, apiUrl, apiScope,
							apiType, "", "");
				} else {
					System.out.print("inside else condition - callLoginApiAndSetSession method");
					apiUtility.writeApiCallLog(userInfo, resposeStr, "S", "", "", "", apiName, apiUrl, apiScope,
							apiType, "", "");
				}
			}
		} catch (Exception e) {

			// Any failure from the lookup, JSON parsing or the HTTP call ends here. It is logged
			// with status F, using the stack trace as the response text, and then wrapped in
			// ITMException.
			BaseLogger.log("0", userInfo, null, "E12ExternalAPICall.callLoginApiAndSetSession() Exception = ["
					+ E12GenericUtility.getStackTrace(e) + "]");
			apiUtility.writeApiCallLog(userInfo, E12GenericUtility.getStackTrace(e), "F", "", "", "", apiName, apiUrl,
					apiScope, apiType, "", "");
			throw new ITMException(e);
		} finally {
			// Cleanup runs only while the connection is still open, which is the case only when an
			// exception struck before the explicit closes above.
			if (connection != null) {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (preparedStatement != null) {
					preparedStatement.close();
					preparedStatement = null;
				}
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
				if (countpstmt != null) {
					countpstmt.close();
					countpstmt = null;
				}
				if (countrs != null) {
					countrs.close();
					countrs = null;
				}
				if (connection != null) {
					connection.close();
					connection = null;
				}
			}
		}
		return resposeStr;
	}

	/**
	 * Sends one request to the given URL with the credentials from login and returns the raw
	 * response body. An empty apiLogTranId writes a new call-log row; a non-empty one updates that
	 * row. jsonData is logged on every path but sent as the body only for POST, PUT and PATCH.
	 */
	public String apiCallToPostData(String apiName, String apiUrl, String apiType, String apiScope, String refID,
			String refSer, String requestMethod, JSONObject jsonData, UserInfoBean userInfo, String apiLogTranId)
			throws Exception {
		String resposeStr = "";
		APIUtility apiUtility = new APIUtility();
		try {
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.apiCallToPostData() apiName = [" + apiName + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.apiCallToPostData() apiUrl = [" + apiUrl + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.apiCallToPostData() apiType = [" + apiType + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.apiCallToPostData() apiScope = [" + apiScope + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.apiCallToPostData() refID = [" + refID + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.apiCallToPostData() refSer = [" + refSer + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.apiCallToPostD[ata() requestMethod = [" + requestMethod + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.apiCallToPostData() apiLogTranId = [" + apiLogTranId + "]");

			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.apiCallToPostData() logincode = [" + userInfo.getLoginCode() + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.apiCallToPostData() transdb = [" + userInfo.getTransDB() + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.apiCallToPostData() enterprise = [" + userInfo.getEnterprise() + "]");

			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.apiCallToPostData() jsonData = [" + jsonData + "]");

			// Both credentials being blank means the login produced nothing usable; the exception
			// is caught below and logged with status F.
			if ((sessionID == null || sessionID.trim().length() == 0)
					&& (apiAuthKeyValue == null || apiAuthKeyValue.trim().length() == 0)) {
				throw new Exception("Invalid Session OR API authentication parameter not found!");
			}

			// When requestMethod is empty after checkNull, POST is used; any other value must
			// match one of the branches below exactly.
			if ("".equalsIgnoreCase(E12GenericUtility.checkNull(requestMethod))) {
				requestMethod = "POST";
			}

			// The cookie is added to every request, carrying an empty session id when login only
			// yielded a token.
			String sesStr = "B1SESSION=" + sessionID + "; ROUTEID";
			HttpRequest.Builder requestBuilder = HttpRequest.newBuilder().uri(URI.create(apiUrl))
					.header("Content-Type", "application/json").header("Cookie", sesStr);

			if (apiAuthKeyValue != null && apiAuthKeyValue.trim().length() != 0) {
				BaseLogger.log("3", null, null,
						"Inside apiCallToPostDataa authorizationKey [****]");
				requestBuilder.header("Authorization", "Bearer " + apiAuthKeyValue);
			}

			HttpRequest request;
			// Choose HTTP method based on the provided method parameter
			if (requestMethod.equals("POST")) {
				request = requestBuilder.POST(HttpRequest.BodyPublishers.ofString(jsonData.toString())).build();
			} else if (requestMethod.equals("GET")) {
				request = requestBuilder.GET().build();
			} else if (requestMethod.equals("PUT")) {
				request = requestBuilder.PUT(HttpRequest.BodyPublishers.ofString(jsonData.toString())).build();
			} else if (requestMethod.equals("DELETE")) {
				request = requestBuilder.DELETE().build();
			} else if (requestMethod.equals("PATCH")) {
				request = requestBuilder.method("PATCH", HttpRequest.BodyPublishers.ofString(jsonData.toString()))
						.build();
			} else {
				// Matching is case-sensitive, so for example "get" ends up here; the exception is
				// caught below, logged as F and rethrown wrapped.
				throw new IllegalArgumentException("Unsupported HTTP method: " + requestMethod);
			}

			HttpClient client = HttpClient.newBuilder().sslContext(insecureContext()).build();

			HttpResponse response = client.send(request, HttpResponse.BodyHandlers.ofString());

			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.apiCallToPostData() Response Status = [" + response.statusCode() + "]");
			BaseLogger.log("3", userInfo, null,
					"E12ExternalAPICall.apiCallToPostData() Response Body = [" + response.body() + "]");

			resposeStr = (String) response.body();
			// The status starts as S, so an empty body, or JSON with neither errorCode nor error,
			// is logged as success. A body that is not JSON makes the parse throw and is logged as
			// F instead.
			String callStatus = "S";
			// Derive the call status from the response body
			if (resposeStr != null && resposeStr.trim().length() > 0) {
				JSONObject responseObject = new JSONObject(resposeStr);

				// errorCode is checked before error, so {"errorCode":"000","error":"x"} is logged
				// as S while {"errorCode":"012"} is logged as E.
				if (responseObject.has("errorCode")) {
					// Error code "000" means success, any other code is an error
					System.out.print("Inside errorcode condition");
					String errorCode = responseObject.optString("errorCode", "");
					if (errorCode.equals("000")) {
						System.out.print("Inside if condition- errorcode=000");
						callStatus = "S";
					} else {
						System.out.print("Inside Else condition - errorcode other than 000");
						callStatus = "E";
					}

				} else if (responseObject.has("error")) {
					// If error is present and error code is not present, treat it as an error
					System.out.print("Inside else if - if object is error");
					callStatus = "E";
				}

			}

			// apiLogTranId chooses between inserting a new log row and updating the existing row
			// with this response and status.
			if ("".equalsIgnoreCase(E12GenericUtility.checkNull(apiLogTranId))) {
				apiUtility.writeApiCallLog(userInfo, resposeStr, callStatus, "", "", jsonData.toString(), apiName,
						apiUrl, apiScope, apiType, refID, refSer);
			} else {
				apiUtility.updateApiCallLog(userInfo, resposeStr, callStatus, "", "", jsonData.toString(), apiName,
						apiUrl, apiScope, apiType, refID, refSer, apiLogTranId);
			}
		} catch (Exception e) {
			// Failures reuse the same insert-or-update choice, logging status F with the stack
			// trace as the response, then rethrow as ITMException.
			BaseLogger.log("0", userInfo, null, "E12ExternalAPICall.apiCallToPostData() Exception = ["
					+ E12GenericUtility.getStackTrace(e) + "]");
			if ("".equalsIgnoreCase(E12GenericUtility.checkNull(apiLogTranId))) {
				apiUtility.writeApiCallLog(userInfo, E12GenericUtility.getStackTrace(e), "F", "", "",
						jsonData.toString(), apiName, apiUrl, apiScope, apiType, refID, refSer);
			} else {
				apiUtility.updateApiCallLog(userInfo, E12GenericUtility.getStackTrace(e), "F", "", "",
						jsonData.toString(), apiName, apiUrl, apiScope, apiType, refID, refSer, apiLogTranId);
			}
			throw new ITMException(e);
		}
		return resposeStr;
	}
}
