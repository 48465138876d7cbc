/*
 * Serves an external data request. handleRequest checks, in order, the app's DataService endpoint
 * registration, the caller's IP and the token, and only then loads the user and runs the report.
 * getReportData turns the JSON criteria into an argument map. callReportEJB then loads the named
 * report class by reflection, calls its getReportData(HashMap) and wraps the output in a JSON
 * response with a status. The userInfo field set by handleRequest is what callReportEJB hands to
 * the report component, so a direct call to callReportEJB passes no user unless the field was set
 * earlier.
 */
package ibase.webitm.utility;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ibase.analyticsDataAccess.ReportDataEJB.ReportDataServiceEJB;
import ibase.bean.ExtAuthAppAPIBean;
import ibase.ejb.CommonDBAccessEJB;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataServiceUtility extends E12ExtServiceUtility {

	/**
	 * Set by handleRequest after token validation and read by callReportEJB; it stays on the
	 * instance between calls.
	 */
	protected UserInfoBean userInfo = null;

	/**
	 * Returns either the report response or a plain text failure message; on a BaseException the
	 * trace is printed and an empty string is returned.
	 */
	public String handleRequest(String tokenID, String appID,
			String componentName, String criteria, HttpServletRequest request) {
		String result = "";
		
		// The token itself is a credential and is not written to the log
		BaseLogger.log("3", null, null, "tokenID handleRequest: ["+ (tokenID == null ? "null" : "****") + "]");
		BaseLogger.log("3", null, null, "appID handleRequest: ["+ appID + "]");
		BaseLogger.log("3", null, null, "componentName handleRequest: ["+ componentName +"]");
		BaseLogger.log("3", null, null, "criteria handleRequest: ["+ criteria + "]");

		String endpoint = "DataService";
		try {
			CommonDBAccessEJB commonDBAcessEJB = getCommonDBAcessEJB();
			// If the app has no registration on the DataService endpoint, the request ends before
			// the IP or token checks.
			ExtAuthAppAPIBean authAppAPIBean = commonDBAcessEJB.getAuthAppAPIDetails(endpoint, appID);
			BaseLogger.log("3", null, null, "DataServiceUtility handleRequest: ["+ authAppAPIBean + "]");
			if (authAppAPIBean == null) {
				result = "Endpoint Validation Failed";
			} else {
				/**
				 * Check for IP registered before proceeding further
				 */
				boolean isWhiteListIP = isWhiteListIP(request, appID);

				// An unregistered IP stops the request here; the same whitelist result is also
				// handed to validateToken.
				if (!isWhiteListIP) {
					result = "Requested IP not registered for AppID (" + appID
							+ ")";
				} else {
					/**
					 * Validate the token
					 */
					if (validateToken(request, tokenID, isWhiteListIP, appID)) {
						/**
						 * Proceed with processing
						 */
						userInfo = getUserInfo();
						BaseLogger.log("3", null, null, "userInfo handleRequest: ["+ userInfo + "]");
						// userInfo is stored in the field first because callReportEJB reads the
						// user from the field, not from this argument.
						result = getReportData(componentName, criteria,userInfo);
						BaseLogger.log("3", null, null, "result handleRequest: ["+ result + "]");
					} else {
						/**
						 * Return error message as token ID validation failed.
						 */
						result = "Token ID validation failed.";
					}
				}
			}
		} catch (BaseException be) {
			be.printStackTrace();
		}
		return result;
	}

	// Builds the report arguments from the JSON criteria and calls the report component
	public String getReportData(String componentName, String criteria, UserInfoBean userInfo) {
		String result = "";
		ObjectMapper objectMapper = null;
		JsonNode jsonNode = null;

		try {

			objectMapper = new ObjectMapper();
			// Only top-level fields are copied, each as text through asText:
			// {"SITE":"S1","LIMIT":10} gives SITE=S1 and LIMIT="10". Invalid JSON or a null
			// userInfo is caught below, printed, and leaves an empty result.
			jsonNode = objectMapper.readTree(criteria);
			HashMap reportArgMap = new HashMap();
			Iterator<String> fieldNames = jsonNode.fieldNames();

			while (fieldNames.hasNext()) {
				String fieldName = fieldNames.next();
				String fieldValue = jsonNode.get(fieldName).asText();
				reportArgMap.put(fieldName, fieldValue);
			}

			// Pass the user's transaction database to the report
			reportArgMap.put("TRANS_DB", userInfo.getTransDB());
			BaseLogger.log("3", null, null, "reportArgMap::" + reportArgMap);
			// callReportEJB does not read its request parameter, so null is passed.
			HttpServletRequest request = null;

			result = callReportEJB(reportArgMap, componentName, request);
			BaseLogger.log("3", null, null, "result from DataServiceUtility:: ["+result + "]");
		} catch (BaseException be) {
			be.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds the response {"Response":{"results":[...],"status":...}}. The status starts as error,
	 * becomes success after a normal call and exception if anything throws; the finally block may
	 * then override it from words in the result text.
	 */
	public String callReportEJB(HashMap reportArgMap, String componentName,
			HttpServletRequest request) throws BaseException, Exception {

		BaseLogger.log("2", null, null,
				"FinanceReportDataService.callReportEJB() reportArgMap::[" + reportArgMap + "] componentName::["+ 
						componentName + "]");
		String result = "";
		String status = "error";
		String dataFormat = "JSON";
		String response = "";
		Class classObj = null;
		String methodName = "getReportData";
		Class[] paramSpec = new Class[1];
		Object[] params = new Object[1];
		JSONArray jsonArray = null;
		JSONObject responseJson = new JSONObject();
		JSONObject resultJson = new JSONObject();

		try {

			BaseLogger.log("3", null, null,"ReportDataServiceEJB.callJB() creating FixedAsset() ");
			// componentName must be a fully qualified class with a public no-argument constructor
			// that implements ReportDataServiceEJB; the method is looked up by name with a single
			// HashMap parameter.
			classObj = Class.forName(componentName);
			paramSpec[0] = Class.forName("java.util.HashMap");
			params[0] = reportArgMap;

			ReportDataServiceEJB reportDataService = (ReportDataServiceEJB) classObj.newInstance();
			BaseLogger.log("3", null, null, "FinanceReportDataService reportDataService object created..."+ reportDataService);

			// Pass the current user to the component
			if (userInfo != null) {
				reportDataService.setUserInfo(userInfo);
			}
			BaseLogger.log("3", null, null, "methodName ["+ methodName+"] compName::["+componentName+"] comp::["+reportDataService+"]");
			Method metObj = classObj.getMethod(methodName, paramSpec);
			metObj.setAccessible(true);
			Object retVal = metObj.invoke(reportDataService, params);
			result = retVal.toString();
			BaseLogger.log("2", null, null,
					"FinanceReportDataService callReportEJB result11111::[" + result + "]");

			reportDataService = null;

			// dataFormat is fixed to JSON, so only an <Errors> marker in the output decides the
			// branch; that error XML is turned into a JSON string and jsonArray stays null.
			if ((result != null && result.indexOf("<Errors>") != -1)
					&& ("JSON".equalsIgnoreCase(dataFormat))) {
				BaseLogger.log("2", null, null, "before calling::[" + result + "]");
				E12GenericUtility e12GenericUtility = new E12GenericUtility();
				result = e12GenericUtility.xmlToJSONString(result);
				BaseLogger.log("2", null, null,"xmlToJSONString result::[" + result + "]");
			} else {
				// Otherwise the output must parse as a JSON array once backslashes are removed;
				// result is cleared afterwards so the keyword checks below find nothing in it.
				result = result.replaceAll("\\\\", "");
				jsonArray = new JSONArray(result);
				result = "";
				BaseLogger.log("2", null, null,"inside else....");
			}

			status = "success";
			// org.json drops a key whose value is null, so in the <Errors> case the response has
			// no results entry.
			resultJson.put("results", jsonArray);
			BaseLogger.log("2", null, null, "resultJson result::[" + resultJson + "]");
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in FinanceReportDataService.callReportEJB():["+ E12GenericUtility.getStackTrace(e) + "]");
			// The stack trace text becomes the result so the finally block can classify it.
			result = getStackTrace(e, dataFormat);
			status = "exception";
		} finally {
			BaseLogger.log("2", null, null,"FinanceReportDataService.callReportEJB() result::::["+ result+ "] jsonArray::::" + jsonArray);
			// Derive the status from the result text
			if (result.indexOf("Warning") != -1) {
				status = "warning";
			} else if (result.indexOf("Errors") != -1) {
				status = "error";
			} else if (result.indexOf("Exception") != -1) {
				status = "exception";
			}

			resultJson.put("status", status);
			responseJson.put("Response", resultJson);
			response = responseJson.toString();
		}
		BaseLogger.log("2", null, null,"responseDataObj result after replace response:::[" + response + "]");
		return response;

	}

}
