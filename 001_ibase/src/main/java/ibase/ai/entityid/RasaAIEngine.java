/*
 * Resolves item codes for product text by posting JSON to a configured prediction service and then
 * matching the predicted attributes against the item table. getPythonUrl builds each service URL
 * from the shared EXTRACTION_PYTHON_SERVICES settings. getItemCodeList posts the text, records the
 * request and response in procTrailObj, and passes the reply to getItemCodeFromDB, which opens its
 * own connection through getConnection and runs one parameterized query per predicted line.
 * trainEngin posts training data to a second configured endpoint and returns the raw reply.
 * Request and database failures are logged and swallowed, leaving an empty string.
 */
package ibase.ai.entityid;

import ibase.bis.utility.BISDictionary;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.APIUtility;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RasaAIEngine implements AIEngine {

	/**
	 * Trail of getItemCodeList calls: RESPONSE_DATA and REQUEST_PARAM on success, ERROR_INFO on
	 * failure. Keys are overwritten rather than cleared, so after a success followed by a failure,
	 * the earlier RESPONSE_DATA sits next to the later ERROR_INFO.
	 */
	JSONObject procTrailObj = new JSONObject();

	public JSONObject getProcTrailObj() {
		return procTrailObj;
	}

	/**
	 * Lets a caller supply its own object, so the trail entries land in a structure it already
	 * holds.
	 */
	public void setProcTrailObj(JSONObject procTrailObj) {
		this.procTrailObj = procTrailObj;
	}

	@Override
	public String getItemCodeList(String dataJsonStr, UserInfoBean userInfo) {
		BaseLogger.log("3", userInfo, null,
				"Inside getItemCodeList rasa :: userInfo[" + userInfo + "]");
		// Empty when the INVOICE_DETAILS_LIST entry is absent; the method then skips both the
		// request and the database step and returns an empty string.
		String incoiceDetailsServiceURL =getPythonUrl("INVOICE_DETAILS_LIST");
		String result = "";
		BaseLogger.log("3", userInfo, null, "Inside getItemCodeList rasa:: incoiceDetailsServiceURL["+incoiceDetailsServiceURL+"]");
		if (incoiceDetailsServiceURL.length() > 0) {

			BaseLogger.log("3", userInfo, null, "getItemCodeList: dataJsonStr:"+dataJsonStr);
			try {
				// Null or empty input is replaced by a built-in one-item sample of the shape
				// {"text":[...]}, so the request still carries a body.
				if(dataJsonStr==null || dataJsonStr.length() ==0){
					BaseLogger.log("3", userInfo, null, "getItemCodeList pythonServicesMap Default dataJsonStr ");
					dataJsonStr = "{\"text\":[\"Augmentin 300mg Intravenous\"]}" ;
				}
				BaseLogger.log("3", userInfo, null,
						"getItemCodeList pythonServicesMap aftar :: dataJsonStr[" + dataJsonStr + "]");
				InputStream stream = new ByteArrayInputStream(dataJsonStr.getBytes(StandardCharsets.UTF_8));
				BaseLogger.log("3", userInfo, null,
						"getItemCodeList pythonServicesMap: stream[" + stream + "]");

				// The caller's enterprise is appended as a query parameter, and this full URL is
				// what REQUEST_PARAM records.
				incoiceDetailsServiceURL = incoiceDetailsServiceURL+"?enterprise="+userInfo.getEnterprise();
				String apiUrl = incoiceDetailsServiceURL;

				byte[] responseData = E12GenericUtility.makeRequest(incoiceDetailsServiceURL,stream);
				// Decoded with the platform default charset, while the request body was encoded as
				// UTF-8.
				result = new String(responseData);
				procTrailObj.put("RESPONSE_DATA", result);
				procTrailObj.put("REQUEST_PARAM", incoiceDetailsServiceURL);

				BaseLogger.log("3", userInfo, null,
						"getItemCodeList byteArray[" + result + "]");

				new APIUtility();

			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception in RasaWitAIEngine sgetItemCodeList[" + e.getMessage() + "]");
				try {
					procTrailObj.put("ERROR_INFO",e.getMessage());
				} catch (Exception e2) {
				}
				e.printStackTrace();

			}
			// Also runs after a failed request: result is then empty, JSON parsing inside
			// getItemCodeFromDB fails, and an empty string comes back. On success, the raw reply
			// is replaced by a JSON object that maps each predicted descr to its item_code.
			result = getItemCodeFromDB(result,userInfo);
			BaseLogger.log("3", userInfo, null,
					"getItemCodeList rasa result[" + result + "]");

		}

		return result;
	}

	@Override
	public String trainEngin(String dataJsonStr, UserInfoBean userInfo) {

		BaseLogger.log("3", userInfo, null, "Train rasa API :: dataJsonStr:"+dataJsonStr);

		// The enterprise is appended without checking for an empty URL, and userInfo is
		// dereferenced outside the try, so it must not be null.
		String incoiceDetailsServiceURL =getPythonUrl("TRAIN_AI_FOR_ITEM_CODES");
		String apiUrl= incoiceDetailsServiceURL+"?enterprise="+userInfo.getEnterprise();
		BaseLogger.log("3", userInfo, null, "Train rasa API :: incoiceDetailsServiceURL["+apiUrl+"]");
		// Empty input falls back to a built-in single-product sample with id, descr, attr1 to
		// attr3 and no_of_attr fields.
		if(dataJsonStr==null || dataJsonStr.length() ==0){
			dataJsonStr = "{ 'product_data':[{'id':'I1','descr':'Calpol 300mg Susp', 'attr1':'Calpol', 'attr2':'300mg', 'attr3':'Susp','no_of_attr':'3'}] }" ;
		}
		BaseLogger.log("3", userInfo, null,
				"Train API pythonServicesMap: dataJsonStr[" + dataJsonStr + "]");
		InputStream stream = new ByteArrayInputStream(dataJsonStr.getBytes(StandardCharsets.UTF_8));
		BaseLogger.log("3", userInfo, null,
				"Train API pythonServicesMap: stream[" + stream + "]");
		String result ="";
		try{
			// Returns the raw reply, or the empty string initialized above if any exception
			// occurs. Unlike getItemCodeList, nothing is written to procTrailObj.
			byte[] responseData = E12GenericUtility.makeRequest(apiUrl,stream);
			result = new String(responseData);
			BaseLogger.log("3", userInfo, null,
					"Train API GET_ITEM_CODE_LIST: result[" + result + "]");

		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in RasaAIEngine sgetItemCodeList[" + e.getMessage() + "]");
			e.printStackTrace();
		}
		BaseLogger.log("3", userInfo, null,
				"Train API GET_ITEM_CODE_LIST: return[" + result + "]");
		return result;
	}

	/**
	 * Returns an empty string when endPointName is not a key of EXTRACTION_PYTHON_SERVICES.
	 */
	public String getPythonUrl( String endPointName) {
		BaseLogger.log("3", null, null,
				"inside getPythonUrl endPointName:[" + endPointName);
		Map<String, Map<String, String>> pythonServicesMap = CommonConstants.EXTRACTION_PYTHON_SERVICES;
		BaseLogger.log("3", null, null,
				"getPythonUrl pythonServicesMap:[" + pythonServicesMap);
		String incoiceDetailsServiceURL = "";
		if (pythonServicesMap.containsKey(endPointName)) {
			BaseLogger.log("3", null, null, "getPythonUrl: have INVOICE_DETAILS_LIST ::");
			Map<String, String> proteusSenseServiceDetails = pythonServicesMap.get(endPointName);
			BaseLogger.log("3", null, null,
					"getPythonUrl: proteusSenseServiceDetails" + proteusSenseServiceDetails);
			String protocol = proteusSenseServiceDetails.get("PROTOCOL");
			String host = proteusSenseServiceDetails.get("HOST");
			String port = E12GenericUtility.checkNull(proteusSenseServiceDetails.get("PORT"));
			String path = proteusSenseServiceDetails.get("ENDPOINT");
			// Each engine appends its own suffix to the shared ENDPOINT, so one configuration
			// entry serves both implementations in this package.
			path = path+"_rasa";
			BaseLogger.log("3", null, null,
					"getPythonUrl: path:"+path);
			incoiceDetailsServiceURL = String.format("%s://%s%s/%s", protocol, host, port, path);
			BaseLogger.log("3", null, null,
					"result getPythonUrl: incoiceDetailsServiceURL["+incoiceDetailsServiceURL+"]");
		}
		return incoiceDetailsServiceURL;
	}

	/**
	 * Expects {"prediction":[...]}, whose elements hold attrN keys plus descr; after alias
	 * substitution, each attrN value must equal column phy_attrib_N of an item row. A parse
	 * failure, connection failure or missing prediction array lands in the outer catch and returns
	 * an empty string, discarding lines already matched.
	 */
	String getItemCodeFromDB(String data, UserInfoBean userInfo){
		String transDB = userInfo.getTransDB();
		BaseLogger.log("3", null, null,
				"1 ::getItemCodeFromDB ::userInfo["+userInfo+"]transDB["+transDB+"], data["+data+"]");
		String retDocumentName = "";
		Connection conn = null;
		PreparedStatement mPstmt = null;
		String result ="";
		ResultSet rs = null;
		JSONObject jsonItem = new JSONObject();
		try {
			conn = getConnection(transDB);
			if(conn!=null)
				BaseLogger.log("3", null, null,
						"getItemCodeFromDB  connection is null");
			JSONObject prodidentificationobject = new JSONObject();
			BISDictionary bis = new BISDictionary();
			// Loaded once per call and reused for every line and attribute.
			prodidentificationobject = bis.getProductIdentificationAlias(userInfo);
			BaseLogger.log("3", null, null,
					"1 getItemCodeFromDB :: prodidentificationobject[" + prodidentificationobject + "]");
			JSONObject dataObj = new JSONObject(data);
			BaseLogger.log("3", null, null,
					"1 getItemCodeFromDB :: dataObj[" + dataObj + "]");
			JSONArray lines = dataObj.getJSONArray("prediction");
			BaseLogger.log("3", null, null,
					"1 getItemCodeFromDB :: lines[" + lines + "]");
			for(int i =0; i<lines.length(); i++){
				JSONObject obj = lines.getJSONObject(i);
				BaseLogger.log("3", null, null,
						"getItemCodeFromDB[" + obj.keys() + "],obj[" + obj.keys().getClass().getName() + "]");
				String attr ="";
				// values bound to the placeholders of attr, in order
				List<String> attrVals = new ArrayList<String>();
				// Keys come in the JSONObject's iteration order; placeholders and attrVals are
				// built in the same pass, so their positions stay aligned whatever that order is.
				Iterator<?> json_keys = obj.keys();

				while(json_keys.hasNext()) {

					String json_key = (String) json_keys.next();
					BaseLogger.log("3", null, null,
							"getItemCodeFromDB::json_key[" + json_key + "]");
					if(json_key.startsWith("attr")){
						String attrVal;
						// Only the digits of the key pick the column: attr1 maps to phy_attrib_1,
						// and attr12 to phy_attrib_12.
						char[] chars = json_key.toCharArray();
						StringBuilder sb = new StringBuilder();
						//take only integers into another string
						for (char c : chars) {
							if (Character.isDigit(c)) {
								sb.append(c);
							}
						}
						attrVal = obj.getString(json_key);
						if(prodidentificationobject.has(attrVal)){//if AttrVal found in product_Identification alias then
							attrVal = prodidentificationobject.getString(attrVal);
						}
						BaseLogger.log("3", null, null,
								"getItemCodeFromDB::json_key["+json_key+"],attrVal["+attrVal+"]cn["+sb+"]");
						// For attr1 and attr3, attr becomes " phy_attrib_1=? and  phy_attrib_3=?
						// and ", with a trailing "and " that is cut below.
						attr += " phy_attrib_"+sb+"=? and ";
						attrVals.add(attrVal);
					}
				}
				BaseLogger.log("3", null, null,
						"getItemCodeFromDB[" + i + "],obj[" + obj + "]");

				BaseLogger.log("3", null, null,
						"[" + i + "],attr[" + attr + "]");

				// A line without any attr key produces no query and no entry in the result.
				if(E12GenericUtility.checkNull(attr).length()>1){
					// Drops the last four characters, the trailing "and ", so the example gives:
					// select item_code from item where phy_attrib_1=? and  phy_attrib_3=?
					attr = attr.substring(0, attr.length()-4);
					String selQry = "select item_code from item where"+attr;
					BaseLogger.log("3", null, null,
							"[" + i + "],selQry[" + selQry + "]");
					String item_code ="";
					try {
						mPstmt= conn.prepareStatement(selQry);
						for (int p = 0; p < attrVals.size(); p++) {
							mPstmt.setString(p + 1, attrVals.get(p));
						}
						BaseLogger.log("3", null, null,
								"selQry executed");

						rs = mPstmt.executeQuery();
						// Only the first row is used; if several items share these attributes, the
						// database's row order decides which one wins.
						if (rs.next()) {
							item_code = rs.getString(1) == null ? "" : rs.getString(1);
							BaseLogger.log("3", null, null,
									"getItemCodeFromDB:: item_code[" + item_code + "]");
							JSONObject itm_cod = new JSONObject();
							// Reads "id" as stored, so a missing id jumps to the inner catch and
							// skips this line; the object built here is not added to the result.
							itm_cod.put("doc_id", obj.get("id"));
							itm_cod.put("item_code", item_code);
							// Keyed by descr, so two lines with the same descr keep only the later
							// item_code; a missing descr throws into the inner catch and the line
							// is skipped.
							jsonItem.put(obj.getString("descr"), item_code);
							BaseLogger.log("3", null, null,
									"getItemCodeFromDB:: jsonItem[" + jsonItem + "]");
						}
						// Closed per line because mPstmt and rs are reused by the next line's
						// query.
						if (mPstmt != null) {
							mPstmt.close();
							mPstmt = null;
						}
						if (rs != null) {
							rs.close();
							rs = null;
						}
					}catch(Exception e){
						BaseLogger.log("0", null, null,
								"Exception ::getItemCodeFromDB get item_code:==>" + e);
						e.printStackTrace();
						if (mPstmt != null) {
							mPstmt.close();
							mPstmt = null;
						}
						if (rs != null) {
							rs.close();
							rs = null;
						}
					}
					BaseLogger.log("3", null, null,
							"getItemCodeFromDB::[" + i + "]item_code[" + item_code + "]");
				}
			}

			// Serialized only after every line has been processed.
			result = jsonItem.toString();

			BaseLogger.log("3", null, null,
					"getItemCodeFromDB:: result[" + result + "]");

		} catch (Exception e) {
			BaseLogger.log("0", null, null,
					"Exception ::getItemCodeFromDB :==>" + e);
			e.printStackTrace();
		}finally {
			try {
				// The statement and result set are closed only when a connection was obtained, and
				// before that connection is closed.
				if(conn!=null){
					if (mPstmt != null) {
						mPstmt.close();
						mPstmt = null;
					}
					if (rs != null) {
						rs.close();
						rs = null;
					}

					conn.close();
					conn = null;
				}
			} catch(Exception e) {
				BaseLogger.log("0", null, null,
						"Exception ::getItemCodeFromDB while closing streams :==>" + e);
				e.printStackTrace();
			}
		}
		BaseLogger.log("3", null, null,
				"end getItemCodeFromDB:: result[" + result + "]");
		return result;
	}

		/**
		 * Opens the given transaction database with auto-commit off; any failure, including a null
		 * from getConnectDB, is logged and rethrown as ITMException.
		 */
		public Connection getConnection(String transDB)
			throws RemoteException, ITMException {
		Connection conn = null;
		try {
			BaseLogger.log("3", null, null,
					"IN getConnection METHOD:: transDB["+transDB+"]");
			ConnDriver connDriver= null;
			connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(transDB);
			conn.setAutoCommit(false);
		} catch (Exception e) {
			BaseLogger.log("0", null, null,
					"Exception : [DocumentHandlerEJB][getConnection] :==>\n" + e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}
		return conn;
	}
}
