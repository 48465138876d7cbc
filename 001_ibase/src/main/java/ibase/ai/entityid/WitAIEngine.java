/*
 * Sends item-text and training requests to a prediction service variant, which is selected by a
 * fixed path suffix, and returns the raw response text. Both methods read protocol, host, port and
 * endpoint from the shared EXTRACTION_PYTHON_SERVICES settings and post a UTF-8 JSON body through
 * E12GenericUtility.makeRequest. Unlike the other engine in this package, neither call queries the
 * database, and the enterprise query value is a fixed literal rather than the user's.
 * getItemCodeList records its request and response in procTrailObj; trainEngin does not.
 */
package ibase.ai.entityid;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

public class WitAIEngine implements AIEngine{

	/**
	 * Keys are overwritten by each getItemCodeList call, so an earlier RESPONSE_DATA can sit next
	 * to a later ERROR_INFO.
	 */
	JSONObject procTrailObj = new JSONObject();

	public JSONObject getProcTrailObj() {
		return procTrailObj;
	}

	public void setProcTrailObj(JSONObject procTrailObj) {
		this.procTrailObj = procTrailObj;
	}


	@Override
	public  String getItemCodeList(String dataJsonStr, UserInfoBean userInfo) {

		BaseLogger.log("3", userInfo, null, " getItemCodeList_wit.");

		Map<String,Map<String, String>> pythonServicesMap = CommonConstants.EXTRACTION_PYTHON_SERVICES ;
		BaseLogger.log("3", userInfo, null,"getItemCodeList_wit::pythonServicesMap:["+pythonServicesMap);

		String incoiceDetailsServiceURL ="";
		String result ="";
		// If the INVOICE_DETAILS_LIST entry is missing, an empty string is returned without any
		// request.
		if(pythonServicesMap.containsKey("INVOICE_DETAILS_LIST")){
			BaseLogger.log("3", userInfo, null, "getItemCodeList_wit: have INVOICE_DETAILS_LIST ::");
			Map<String, String> proteusSenseServiceDetails = pythonServicesMap.get("INVOICE_DETAILS_LIST");
			BaseLogger.log("3", userInfo, null, "getItemCodeList_wit: proteusSenseServiceDetails" + proteusSenseServiceDetails);
			String protocol = proteusSenseServiceDetails.get("PROTOCOL");
			String host = proteusSenseServiceDetails.get("HOST");
			String port = E12GenericUtility.checkNull(proteusSenseServiceDetails.get("PORT"));
			String path = proteusSenseServiceDetails.get("ENDPOINT");
			// The query string is glued onto the path, so the format below leaves it at the very
			// end of the URL, after host, port and endpoint.
			path = path+"_wit?enterprise=Base1";
			BaseLogger.log("3", userInfo, null, "getItemCodeList_wit: dataJsonStr:"+dataJsonStr);
			BaseLogger.log("3", userInfo, null, "getItemCodeList_wit: path:"+path);
			try{
				BaseLogger.log("3", userInfo, null, "getItemCodeList_wit pythonServicesMap aftar :: dataJsonStr[" + dataJsonStr+"]");
				// There is no default body here: a null dataJsonStr throws inside the try, is
				// caught, and the method returns an empty string.
				InputStream stream = new ByteArrayInputStream(dataJsonStr.getBytes(StandardCharsets.UTF_8));
				BaseLogger.log("3", userInfo, null, "getItemCodeList_wit pythonServicesMap: stream[" + stream+"]");
				BaseLogger.log("3", userInfo, null, "pythonServicesMap: after path:"+path);
				incoiceDetailsServiceURL = String.format("%s://%s%s/%s", protocol, host, port, path);
				BaseLogger.log("3", userInfo, null, "_  GET_ITEM_CODE_LIST: incoiceDetailsServiceURL[" + incoiceDetailsServiceURL+"]");
				byte[] responseData = E12GenericUtility.makeRequest(incoiceDetailsServiceURL,stream);
				// Returned as-is, so callers get the service's raw reply, not the
				// descr-to-item_code mapping that the other engine builds from the database.
				result = new String(responseData);
				procTrailObj.put("RESPONSE_DATA", result);
				procTrailObj.put("REQUEST_PARAM", incoiceDetailsServiceURL);

				BaseLogger.log("3", userInfo, null, "GET_ALL_ITEM_CODE_LIST byteArray[" + result+"]");

			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception in WitAIEngine sgetItemCodeList[" + e.getMessage() + "]");
				try {
					procTrailObj.put("ERROR_INFO",e.getMessage());
				} catch (Exception e2) {
				}
				e.printStackTrace();
			}
			BaseLogger.log("3", userInfo, null, "GET_ITEM_CODE_LIST result[" + result+"]");
		}
		return result;
	}

	@Override
	public String trainEngin(String dataJsonStr, UserInfoBean userInfo){

		BaseLogger.log("3", userInfo, null, "Train wit API pythonServicesMap: dataJsonStr:"+dataJsonStr);
		BaseLogger.log("3", userInfo, null, "Train wit API pythonServicesMap: have TRAIN_AI_FOR_ITEM_CODES ::");
		Map<String,Map<String, String>> pythonServicesMap = CommonConstants.EXTRACTION_PYTHON_SERVICES ;
		BaseLogger.log("3", userInfo, null,"Train wit API pythonServicesMap:["+pythonServicesMap);

		// There is no presence check: if TRAIN_AI_FOR_ITEM_CODES is missing, the next line throws
		// outside any catch and the exception reaches the caller.
		Map<String, String> proteusSenseServiceDetails = pythonServicesMap.get("TRAIN_AI_FOR_ITEM_CODES");
		BaseLogger.log("3", userInfo, null, "Train wit API pythonServicesMap: proteusSenseServiceDetails" + proteusSenseServiceDetails);
		String protocol = proteusSenseServiceDetails.get("PROTOCOL");
		String host = proteusSenseServiceDetails.get("HOST");
		String port = E12GenericUtility.checkNull(proteusSenseServiceDetails.get("PORT"));
		String path = proteusSenseServiceDetails.get("ENDPOINT");
		path = path+"_wit?enterprise=Base1";
		BaseLogger.log("3", userInfo, null, "Train wit API pythonServicesMap: dataJsonStr["+dataJsonStr+"]");

		BaseLogger.log("3", userInfo, null, "Train wit  API pythonServicesMap aftar :: dataJsonStr[" + dataJsonStr+"]");
		// This line is also outside the try, so dataJsonStr must be non-null; there is no sample
		// fallback.
		InputStream stream = new ByteArrayInputStream(dataJsonStr.getBytes(StandardCharsets.UTF_8));
		BaseLogger.log("3", userInfo, null, "Train wit API pythonServicesMap: stream[" + stream+"]");
		String incoiceDetailsServiceURL = String.format("%s://%s%s/%s", protocol, host, port, path);
		BaseLogger.log("3", userInfo, null, "Train wit API GET_ITEM_CODE_LIST: incoiceDetailsServiceURL[" + incoiceDetailsServiceURL+"]");
		String result ="";
		try{
			// Only the request is guarded; on failure the empty result is returned, and
			// procTrailObj is left untouched.
			byte[] responseData = E12GenericUtility.makeRequest(incoiceDetailsServiceURL,stream);
			result = new String(responseData);
			BaseLogger.log("3", userInfo, null, "Train wit API GET_ITEM_CODE_LIST: result[" + result+"]");

		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in WitAIEngine sgetItemCodeList[" + e.getMessage() + "]");
			e.printStackTrace();
		}
		BaseLogger.log("3", userInfo, null, "Train wit API GET_ITEM_CODE_LIST: return[" + result+"]");
		return result;
	}


}
