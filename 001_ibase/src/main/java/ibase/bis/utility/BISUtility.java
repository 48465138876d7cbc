/*
 * Builds the JSON responses returned to callers: error replies, success replies, plain text or
 * table-card replies, and Google Assistant conversation and sign-in payloads. Error replies start
 * from message text looked up through ITMDBAccessEJB, then have their placeholders replaced using
 * the invalid-argument values held on the instance, so those setters must be called before
 * getErrorJsonString. It also resolves spoken words to stored ids by reading per-user data model
 * files under the application's SCOPE_DATA folder. Other helpers turn relative date phrases into
 * formatted values, parse XML error replies, and post a request to a URL.
 */
package ibase.bis.utility;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Not thread-safe: the three invalid-argument fields and the cached DB access object are
 * per-instance state, so one instance should serve one request at a time.
 */
public class BISUtility{
	
	/**
	 * Shared by the XML parsing, date format lookup and error conversion helpers below.
	 */
	private E12GenericUtility genericUtility = new E12GenericUtility();
	private ITMDBAccessEJB itmDbAccessRemote = null;
	/**
	 * These three values replace :ARG_NAME, :ARG_VALUE and :DEFAULT_VALUE in error descriptions;
	 * they stay empty strings until a setter is called.
	 */
	private String invalidArgStr = "";
	private String invalidArgVal = "";
    private String invArgDefaultValue = "";

	
	/**
	 * Creates the DB access object on first use and reuses it for the life of this instance; any
	 * constructor failure is rethrown wrapped in ITMException.
	 */
	private ITMDBAccessEJB getItmDbAccessRemote() throws ITMException {
		try {
			if (itmDbAccessRemote == null) {
				itmDbAccessRemote = new ITMDBAccessEJB();
			}
		} catch (Exception e) {
			throw new ITMException(e);
		}
		return itmDbAccessRemote;
	}
	
	//getErrorJsonString
	public String getErrorJsonString( String msgNo, String loginCode) throws Exception{
		// Passes a null trace, which the full overload treats as empty.
		return getErrorJsonString( msgNo, loginCode, null);
	}
	
	//getErrorJsonString
	public String getErrorJsonString( String msgNo, String loginCode, String trace) throws Exception{
		// Defaults the reply to the "vision" shape and adds no extra message.
		return getErrorJsonString( msgNo, loginCode  , trace, "vision","");
	}
	
	//getErrorJsonString
	public String getErrorJsonString( String msgNo, String loginCode, String trace , String responseTo, String addlResponseMsg) throws Exception{
		
		JSONObject detailJSON = null;
		JSONObject errorJSON = null;
		JSONObject responseJSON;

		// Fetches the message text for msgNo in JSON form; the code below expects it to hold
		// Root.Errors.error.description.
		String errorStr = getItmDbAccessRemote().getErrorString("", msgNo, loginCode, "JSON");
		
		// Placeholders are replaced before any other step, so the added text and the trace are
		// never scanned for placeholders.
		errorStr = updateValueInErrorJson(errorStr, this.getInvalidArgStr(), this.getInvalidArgVal(), this.getInvArgDefaultValue());
		
		responseJSON = new JSONObject(errorStr);
		
		addlResponseMsg = E12GenericUtility.checkNull(addlResponseMsg);
		if( addlResponseMsg.length()>0) {
			// addl_info goes directly under Root, next to Errors, and errorStr is rebuilt so the
			// "vision" reply carries it.
			responseJSON.getJSONObject("Root").put("addl_info", addlResponseMsg).toString();
			errorStr = responseJSON.toString();
		}
		
		trace = E12GenericUtility.checkNull(trace);
		if( trace.length() >0 ) {
			// The trace is written as a "trace" key on the Root:Errors:error object; an empty or
			// null trace leaves the JSON unchanged.
			new E12GenericUtility().updateValueInJson(responseJSON, "Root:Errors:error", "trace", trace);
			errorStr = responseJSON.toString();
		}
		
		// Any responseTo other than "vision" (in any case) throws away the error structure and
		// returns only a flat text reply.
		if( !"vision".equalsIgnoreCase(responseTo) ) {
			detailJSON = responseJSON.getJSONObject("Root");
			errorJSON = detailJSON.getJSONObject("Errors").getJSONObject("error");
			String errorDescr = errorJSON.getString("description");
			// The trace is joined to the description with no separator between them.
			if( trace.length() >0)
				errorDescr = errorDescr + trace;
			
			// The empty result type sends this through the text branch, so a non-blank
			// addlResponseMsg comes first, followed by two newlines: "Note" and "Missing" give
			// "Note\n\nMissing".
			JSONObject responseJSONObject = generateSimpleResponse(errorDescr ,"",addlResponseMsg);
			errorStr = responseJSONObject.toString();
		}
		
		BaseLogger.log("3", null, null, "errorStr [" + errorStr +"]");
		
		return errorStr;
	}
	
	/*
	 * {     Root : {
	 *            Detail : {
	 *               "result": {
	 *                    "format": "text",
	 *                    "data": "Order/Contract No. is missing. Order/Contract No. is missing. ",
	 *                    "template" : "",
	 *                    "addl_info"  : ""
	 *                     }
	 *                }
	 *           }
	 *      }
	 * */
	public String generateSucessString( String resultType, String resultTemplate, String objName, Object result, String addlResponseMsg) throws Exception{
		// addl_info is added only when the message is not blank, so callers never see an empty
		// key.
		JSONObject resultDataJson = new JSONObject();
		resultDataJson.put("format", resultType);
		resultDataJson.put("data",result);
		resultDataJson.put("template", resultTemplate);
		if( addlResponseMsg != null && addlResponseMsg.trim().length() >0 )
			resultDataJson.put("addl_info", addlResponseMsg);
		
		objName = E12GenericUtility.checkNull(objName);
		// Object names are lower-cased and a leading "w_" is removed, so "W_SALES_ORDER" becomes
		// "sales_order"; a blank name leaves out the objName key.
		if( objName !=null && objName.length() > 0  ) {
			objName = objName.toLowerCase();
			if( objName.startsWith("w_") )
				objName = objName.substring(2, objName.length());
			
			resultDataJson.put("objName", objName);
		}
		
		JSONObject resultJson = new JSONObject();
		resultJson.put("result"  , resultDataJson);
		
		JSONObject detailJson = new JSONObject();
		detailJson.put("Detail"   , resultJson);
		
		JSONObject responseJson = new JSONObject();
		responseJson.put("Root", detailJson);
		

		return responseJson.toString() ;
	}
	
	/*
	 * Result format "3" or "6":
	 * {
            "textToSpeech":"Here is your result..",
            "tableCardResponse":{ },
            "resultFormat": "6"
        }
	 * 
	 * Any other format:
	 * {
	 * 			"textToSpeech": "",
	 * 			"displayText": ""
	 * 			}
	 *      */
	//------------------------------------------------------------------------------------------
	public JSONObject generateSimpleResponse(Object result, String resultType, String addlResponseMsg){
		JSONObject simpleResponseJson = new JSONObject();
		try {
			// resultType must not be null, because equals is called on it directly.
			if( resultType.equals("3") || resultType.equals("6")){
			
				// Table-card replies always need spoken text, so a blank message falls back to a
				// default phrase.
				if( addlResponseMsg == null || addlResponseMsg.trim().length() == 0) {
					addlResponseMsg="Here is your result..";
				}
			
				simpleResponseJson.put("textToSpeech", addlResponseMsg);
				simpleResponseJson.put("tableCardResponse", result);
				simpleResponseJson.put("resultFormat", resultType);
			
			}else {
				
				if( addlResponseMsg != null && addlResponseMsg.trim().length() > 0) {
					addlResponseMsg = addlResponseMsg + "\n\n";
				}
				
				// In the text branch the message and its two newlines come before the result, and
				// the same string is used for both speech and display.
				result = addlResponseMsg + result;
				simpleResponseJson.put("textToSpeech", result);
				simpleResponseJson.put("displayText" , result);
			}
		} catch (JSONException e) {
			// On a JSON error the partly filled object is still returned rather than an exception
			// being thrown.
			BaseLogger.log("0", null, null, "JSONException :: generateSimpleResponse : ["+ e.getMessage() +"]");
			e.printStackTrace();
		}
		return simpleResponseJson;
	}
	
	//{
    //"expectUserResponse": true,
    //"expectedInputs": [
    //    {
    //        "inputPrompt": {
    //            "richInitialPrompt": {
    //                "items": []
    //            }
    //        },
    //        "possibleIntents": [
    //            {
    //                "intent": "actions.intent.TEXT"
    //            }
    //        ]
    //    }
    //]
    //}
	//  ---------------------------------------------------------------------------------------
	public JSONObject generateGoogleAssistantResponse( JSONObject resultJson){
		JSONObject responseJson = new JSONObject();
		try {
			responseJson.put("expectUserResponse", true);
			
			JSONArray expectedInputsJsonArr = new JSONArray();
			JSONObject expectedInputsJson = new JSONObject();
			
			JSONObject inputPromptJson = new JSONObject();
			JSONObject richInitialPromptJson = new JSONObject();
			JSONArray itemsJsonArr = new JSONArray();
			
			JSONObject itemsJson = new JSONObject();
			String resultFormat = "";
			
			// resultFormat is read only when the object has more than two keys; a plain text reply
			// has just textToSpeech and displayText, so it takes the plain branch. If there are
			// more than two keys and resultFormat is missing, get throws, and the catch below
			// returns an object holding only expectUserResponse.
			if(resultJson.length() > 2 ) {
				resultFormat = E12GenericUtility.checkNull((String) resultJson.get("resultFormat"));}
			if(resultFormat.equals("3")|| resultFormat.equals("6")){
				// The table card is taken out of the caller's object, and resultFormat is removed
				// from it as well, so the object passed in is changed. What is left becomes the
				// simpleResponse item, and the card becomes the second item.
				Object tableCardData = resultJson.get("tableCardResponse");
				resultJson.remove("tableCardResponse");
				resultJson.remove("resultFormat");
				
				itemsJson.put("simpleResponse", resultJson);
				itemsJsonArr.put(itemsJson);
				itemsJsonArr.put(tableCardData) ;
			}else{
			
				itemsJson.put("simpleResponse", resultJson);
				itemsJsonArr.put(itemsJson);
			}
			richInitialPromptJson.put("items", itemsJsonArr);
			
			inputPromptJson.put("richInitialPrompt", richInitialPromptJson);
			expectedInputsJson.put("inputPrompt", inputPromptJson);
			
			JSONArray possibleIntentsJsonArr = new JSONArray();
			JSONObject possibleIntentsJson = new JSONObject();
			// The TEXT intent keeps the conversation open for free-form input; expectUserResponse
			// true asks for a further user turn.
			possibleIntentsJson.put("intent", "actions.intent.TEXT");
			possibleIntentsJsonArr.put(possibleIntentsJson);
			expectedInputsJson.put("possibleIntents", possibleIntentsJsonArr);
			
			expectedInputsJsonArr.put(expectedInputsJson);
			responseJson.put("expectedInputs", expectedInputsJsonArr);
			
		} catch (JSONException e) {
			BaseLogger.log("0", null, null, "JSONException :: generateResponse : ["+ e.getMessage() +"]");
			e.printStackTrace();
		}
		return responseJson;
	}

	/* response back to google assistant to display sign in card
		format is
        {
           "expectUserResponse": true,
           "expectedInputs": [{
             "possibleIntents": [{
                 "intent": "actions.intent.SIGN_IN",
                 "inputValueData": {
                   "@type": "type.googleapis.com/google.actions.v2.SignInValueSpec"
                 }
              }]
           }]
        }
	*/
	//  ---------------------------------------------------------------------------------------------------
	public JSONObject generateGActionSignInResponse(){
		// The sign-in payload has a fixed shape with a single SIGN_IN intent and no prompt items.
		JSONObject responseJson = new JSONObject();
		try {
			responseJson.put("expectUserResponse", true);
			
			JSONArray expectedInputsJsonArr = new JSONArray();
			JSONObject expectedInputsJson = new JSONObject();
			
			JSONObject inputValueData = new JSONObject();
			inputValueData.put("@type", "type.googleapis.com/google.actions.v2.SignInValueSpec");
			
			JSONArray possibleIntentsJsonArr = new JSONArray();
			JSONObject possibleIntentsJson = new JSONObject();
			possibleIntentsJson.put("intent", "actions.intent.SIGN_IN");
			possibleIntentsJson.put("inputValueData", inputValueData);
			possibleIntentsJsonArr.put(possibleIntentsJson);
			expectedInputsJson.put("possibleIntents", possibleIntentsJsonArr);
			
			expectedInputsJsonArr.put(expectedInputsJson);
			responseJson.put("expectedInputs", expectedInputsJsonArr);
			
			
		} catch (JSONException e) {
			BaseLogger.log("0", null, null, "JSONException :: generateResponse : ["+ e.getMessage() +"]");
			e.printStackTrace();
		}
		return responseJson;
	}
	
	public String getErrorMsg(String retString) {
		NodeList parentNodeList = null;
		NodeList childNodeList  = null;
		
		Node parentNode;
		Node childNode ;
		String errMsg = "";
		String errMessage = "";
		String errCode = "";
		
		int cnt = 0;
		int childNodeListLength = 0;
		int childRow = 0;
		String errType ="";
		String errorDescr ="";
		String errorTrace ="";
		String errorColumnName = "";
		String messageType ="";
		Document Dom;
		
			try {
				// Returns an empty string when the reply cannot be parsed into a DOM; a parse
				// ITMException is printed and also gives an empty result.
				Dom = genericUtility.parseString(retString);
				if( Dom == null) {
					return "";
				}
				
				String childNodeName = "";
				
				// Lower-case "error" elements are tried first, and "Error" only when none exist.
				parentNodeList = Dom.getElementsByTagName("error");
				BaseLogger.log("3", null, null,"parentNodeList.getlength = " + parentNodeList.getLength());
				cnt = parentNodeList.getLength();
				if(cnt == 0 )
				{
					parentNodeList = Dom.getElementsByTagName("Error");
					cnt = parentNodeList.getLength();
				}
				// The fields below are overwritten on each pass, so when there are several errors
				// only the last one's code, message, description, trace and type reach the final
				// conversion.
				for(int errorCnt = 0;errorCnt < cnt ;errorCnt++)
				{
					parentNode = parentNodeList.item(errorCnt);
					if( parentNode !=null) {
						childNodeList = parentNode.getChildNodes();
						childNodeListLength = childNodeList.getLength();
					
						// The code comes from the id attribute; when a column_name attribute is
						// present it is put in front, for example "item_code : VTX01".
						errCode = (parentNode.getAttributes().getNamedItem("id") ==null) ? "" : parentNode.getAttributes().getNamedItem("id").getNodeValue();
						
						BaseLogger.log("3", null, null,"errCode : ["+ errCode +"]");
						
						errType = (parentNode.getAttributes().getNamedItem("type") ==null) ? "" : parentNode.getAttributes().getNamedItem("type").getNodeValue();
						
						BaseLogger.log("3", null, null,"errType : ["+ errType +"]");
						
						errorColumnName =(parentNode.getAttributes().getNamedItem("column_name") ==null) ? "" : parentNode.getAttributes().getNamedItem("column_name").getNodeValue();
						if( errorColumnName !=null && errorColumnName.length() >0)
							errCode = errorColumnName+" : "+errCode;
						
						for(childRow = 0 ;childRow < childNodeListLength ;childRow++)
						{
							childNode =childNodeList.item(childRow);
							childNodeName = childNode.getNodeName();
							BaseLogger.log("3", null, null,"childNodeName ["+ childNodeName +"]");
							// Messages are numbered from one by their error position: the second
							// error (errorCnt 1) with code "VTX01" and message "Invalid" gives "2.
							// VTX01 : Invalid".
							int sequence = errorCnt;
							if(childNodeName.equals("message"))
							{
								if(childNode !=null && childNode.getFirstChild() !=null && childNode.getFirstChild().getNodeValue() !=null &&
										childNode.getFirstChild().getNodeValue().trim().length()>0)
								{
									
									errMsg =++sequence +". "+errCode+" : "+childNode.getFirstChild().getNodeValue().trim();
								}
							}
							else
								if(childNodeName.equals("description"))
								{
									if(childNode !=null && childNode.getFirstChild() !=null && childNode.getFirstChild().getNodeValue() !=null &&
											childNode.getFirstChild().getNodeValue().trim().length()>0)
									{
										errorDescr =childNode.getFirstChild().getNodeValue().trim();
									}
								}
								else
									if(childNodeName.equals("trace"))
									{
										if(childNode !=null && childNode.getFirstChild() !=null && childNode.getFirstChild().getNodeValue() !=null &&
												childNode.getFirstChild().getNodeValue().trim().length()>0)
										{
											// The trace is wrapped in spaced brackets so it can be
											// appended straight after other text.
											errorTrace = " [ "+childNode.getFirstChild().getNodeValue().trim()+" ] ";
										}
									}else if(childNodeName.equalsIgnoreCase("type")){
										// Unlike the other children, the type element's text is
										// read without checking for an empty or blank child.
										messageType = childNode.getFirstChild().getNodeValue();
									}
						}//for(childRow = 0 ;childRow < childNodeListLength ;childRow++)
					}
				}//for(int errorCnt = 0;errorCnt < cnt ;errorCnt++)
				
				// Turns the collected XML fields into the JSON error form used elsewhere.
				errMessage = genericUtility.getErrorXmlToJsonString(errCode , messageType, errMsg, errorDescr, errorTrace);
				
				
			} catch (ITMException e1) {
				
				e1.printStackTrace();
			}
			
		
		return errMessage;
	}
	
	public String makeRequest(String urlStr, String xmlString,String sessionId) {
		String response = "";
		URL url = null;
		HttpURLConnection conn = null;
		StringBuffer responseBuff = new StringBuffer();
		
		try {
			url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type" , "application/x-www-form-urlencoded");
			// The session id is URL-encoded into a JSESSIONID cookie so the target sees the
			// caller's existing session.
			conn.setRequestProperty("Cookie", "JSESSIONID=" + URLEncoder.encode(sessionId, CommonConstants.ENCODING));
			BaseLogger.log("3",null, null , "URL: ["+ url +"]");
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			// writeBytes keeps only the low byte of each char, so the body must already be ASCII
			// or form-encoded.
			wr.writeBytes(xmlString);
			wr.flush();
			BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
			// Lines are joined with no separator, so line breaks in the response are lost.
			while ((response = br.readLine()) != null) {
				responseBuff.append(response); 
			}
			response = responseBuff.toString(); 
		} catch (Exception e) {
			// Failures are only logged; the caller gets the response text as it stands, which is
			// empty if the connection failed before anything was read.
			BaseLogger.log("0", null, null , "RequestHandlerServlet makeRequest Exception 1710- ["+ e.getMessage() +"]");
		}finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		BaseLogger.log("2", null, null , "Final response retString: "+ response);
		return response;
	}
	
	public ArrayList<String> getDefaultValueList(){
		// A new list is built on each call, with the exact phrases that getDefaultValues
		// recognises, including their spelling.
		ArrayList<String> defaultValueList =new ArrayList<String>();
		defaultValueList.add("today");
		defaultValueList.add("yesterday");
		defaultValueList.add("tomorrow");
		defaultValueList.add("last month");
		defaultValueList.add("previous month");
		defaultValueList.add("this month");
		defaultValueList.add("next month");
		defaultValueList.add("this year");
		defaultValueList.add("last year");
		defaultValueList.add("two days ago");
		defaultValueList.add("this finacial year");
		defaultValueList.add("days of month");
		
		return defaultValueList;
	}
	
	public String getDefaultValues( String fieldName) {
 		// The original, unlowered input is kept as the result, so text that is not one of the
 		// phrases comes back unchanged.
 		String fieldValue = fieldName;
 		
		try {
			fieldName= E12GenericUtility.checkNull(fieldName).toLowerCase();
			BaseLogger.log("3", null, null , "fieldName : ["+ fieldName +"]");
			
			LocalDate currDate = LocalDate.now();
			BaseLogger.log("3", null, null , "currDate : ["+ currDate +"]");
			
			// Day-level phrases use the application's date format, month phrases switch to yyyyMM,
			// and year phrases give bare numbers.
			DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern( genericUtility.getApplDateFormat());
			
			if( "today".equalsIgnoreCase(fieldName)) {
				fieldValue = currDate.format(dateFormatter);
			}else if( "yesterday".equalsIgnoreCase(fieldName)) {
				LocalDate yesterday = currDate.minusDays(1);
				fieldValue = yesterday.format(dateFormatter);
			}else if( "tomorrow".equalsIgnoreCase(fieldName)) {
				LocalDate tomorrow = currDate.plusDays(1);
				fieldValue = tomorrow.format(dateFormatter);
			}else if( "last month".equalsIgnoreCase(fieldName) ||
					  "previous month".equalsIgnoreCase(fieldName)) {
				dateFormatter = DateTimeFormatter.ofPattern( "yyyyMM");
				// minusMonths crosses year boundaries, so in January this gives December of the
				// previous year in yyyyMM form.
				LocalDate prevMonth = currDate.minusMonths(1);
				fieldValue = prevMonth.format(dateFormatter);
			}else if( "this month".equalsIgnoreCase(fieldName)) {
				dateFormatter = DateTimeFormatter.ofPattern( "yyyyMM");
				fieldValue = currDate.format(dateFormatter);
			}else if( "next month".equalsIgnoreCase(fieldName)) {
				dateFormatter = DateTimeFormatter.ofPattern( "yyyyMM");
				LocalDate prevMonth = currDate.plusMonths(1);
				fieldValue = prevMonth.format(dateFormatter);
			}else if( "this year".equalsIgnoreCase(fieldName)) {
				fieldValue = "" + currDate.getYear();
			}else if( "last year".equalsIgnoreCase(fieldName)) {
				fieldValue = "" + (currDate.getYear()-1 );
			}else if( "two days ago".equalsIgnoreCase(fieldName)) {
				LocalDate twoDaysAgo = currDate.minusDays(2);
				fieldValue = twoDaysAgo.format(dateFormatter);
			}else if( "this finacial year".equalsIgnoreCase(fieldName)) {
				// For current year N this gives "N-1" followed by "-N", based only on the calendar
				// year and not on the month.
				fieldValue = ""+ (currDate.getYear()-1) + "-" + currDate.getYear();
			}else if( "days of month".equalsIgnoreCase(fieldName)) {
				fieldValue = "" + currDate.getDayOfMonth();
			}
			
		} catch (ITMException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		BaseLogger.log("3", null, null , "fieldValue : ["+ fieldValue +"]");
		return fieldValue;
	}
	
	public String getMapKeyFromValue( HashMap<String, String> map, String value) {
		// Returns the first matching key in the map's iteration order, which for a HashMap is
		// unspecified when several keys share the value. It throws NoSuchElementException when
		// nothing matches, and a null value throws NullPointerException.
		return map.entrySet().stream().filter(entry -> value.equals(entry.getValue())).map(Map.Entry::getKey).findFirst().get();
	}

	private String getDataModelData( String dataModelName, String loginCode) {
		
		String dataModelData = "";
		try {
			String scopeDataPath = CommonConstants.APPLICATION_CONTEXT + File.separator + "resource" + File.separator + "HeaderDataFiles" 
							+ File.separator + "SCOPE_DATA";
			// The file is expected at SCOPE_DATA/<loginCode>/<dataModelName> under the application
			// context.
			String userDataModelPath = scopeDataPath + File.separator + loginCode;
			String downloadedDataModelPath = userDataModelPath + File.separator + dataModelName;
			
			File userDataModelDir = new File(userDataModelPath);
			File dataModelFile = new File(downloadedDataModelPath);
			// Both checks compare canonical paths, so a login code or model name that uses ".." or
			// links to resolve outside its parent folder gives an empty result instead of a read.
			if( isWithinFolder(new File(scopeDataPath), userDataModelDir) && isWithinFolder(userDataModelDir, dataModelFile)
					&& dataModelFile.exists()) {
				try (InputStream is = new FileInputStream(dataModelFile)) {
					dataModelData = IOUtils.toString(is, "UTF-8"); 
				}
			}
		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns an empty string when the file is missing, lies outside the allowed folders, or
		// cannot be read.
		return dataModelData;
	}

	private boolean isWithinFolder(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Appending the separator stops a sibling such as ".../SCOPE_DATA2" from passing as being
		// inside ".../SCOPE_DATA"; the folder itself counts as inside.
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(basePrefix);
	}

	//getJsonDataModelArgValue
	public JSONArray getJsonDataModelArgValue(String dataModelName, String loginCode, String argName, String invokeArgValue) throws ITMException {
		JSONObject fileJsonData = null;
		JSONArray fileJsonArray = null;
		JSONObject fileJsonDetail = null;
		String argValue = "";
		JSONArray dataModelValueArr = new JSONArray();
		
		try {
			
			// The model file must be a JSON object with a DETAILS array of entries that have id
			// and value; anything else gives an empty array.
			String dataModelData = E12GenericUtility.checkNull( getDataModelData(dataModelName, loginCode.trim()));
			if( dataModelData.length() >0 ) {
				
				invokeArgValue = E12GenericUtility.checkNull(invokeArgValue);
				fileJsonData = new JSONObject(dataModelData);
				
				BaseLogger.log("3", null, null, "fileJsonData : [" + fileJsonData +"]");
				
				if( fileJsonData.has( "DETAILS") ) {
					fileJsonArray = fileJsonData.getJSONArray("DETAILS");
					
					for( int detCtr = 0; detCtr< fileJsonArray.length();detCtr++) {
						JSONObject dataModelArgValue = new JSONObject();
						fileJsonDetail = (JSONObject) fileJsonArray.get( detCtr) ;
						BaseLogger.log("3", null, null, "fileJsonDetail : [" + fileJsonDetail +"]");
						// First pass: the first entry whose value equals the input, ignoring case,
						// gives one exact result, and the search stops.
						if( fileJsonDetail.has("value") && fileJsonDetail.getString("value").equalsIgnoreCase(invokeArgValue) ) {
							argValue = fileJsonDetail.getString("id");
							dataModelArgValue.put("ARG_VALUE", argValue);
							dataModelArgValue.put("IS_EXACT_MATCH", true);
							dataModelValueArr.put(dataModelArgValue);
							break;
						}
					}
					
					// The fallback runs whenever argValue is still empty, which also happens when
					// an exact match had an empty id. In that case the array holds the exact entry
					// together with the partial ones.
					if( argValue.trim().length() == 0) {
						BaseLogger.log("3", null, null, "in getJsonDataModelArgValue no argValue matched!!");
						for( int detCtr = 0; detCtr< fileJsonArray.length();detCtr++) {
							JSONObject dataModelArgValue = new JSONObject();
							dataModelArgValue.put("ARG_VALUE", "");
							dataModelArgValue.put("IS_EXACT_MATCH", true);
							fileJsonDetail = (JSONObject) fileJsonArray.get( detCtr) ;
							// The startsWith test is covered by contains, so any entry whose
							// lower-cased value holds the trimmed input matches. An empty input
							// therefore matches every entry that has a value.
							if( fileJsonDetail.has("value") && (fileJsonDetail.getString("value").toLowerCase().startsWith(invokeArgValue.trim().toLowerCase()) || fileJsonDetail.getString("value").toLowerCase().contains(invokeArgValue.trim().toLowerCase()))) {
								BaseLogger.log("3", null, null, "I");
								argValue = fileJsonDetail.getString("id");
								dataModelArgValue.put("ARG_VALUE", argValue);
								dataModelArgValue.put("IS_EXACT_MATCH", false);
								// Partial matches also report the stored value they matched, so
								// the caller can confirm it with the user.
								dataModelArgValue.put("INVOK_ARG_VALUE", fileJsonDetail.getString("value"));
								dataModelValueArr.put(dataModelArgValue);
							}
						}
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ITMException(e);
		}
		
		BaseLogger.log("3", null, null, "dataModelValueArr [" + dataModelValueArr +"]");
		return dataModelValueArr;
	}
		
	public String getXmlDataModelArgValue(String dataModelName, String loginCode, String argName, String invokeArgValue) throws ITMException {
		Document xmlData = null;
		NodeList parentNodeList = null;
		NodeList childNodeList  = null;
		
		String argValue = "";
		try {
			
			BaseLogger.log("3", null, null , "argumentValue : ["+ invokeArgValue +"] argName ["+ argName +"]");
			
			String dataModelData = E12GenericUtility.checkNull( getDataModelData(dataModelName, loginCode));
			if( dataModelData.length() >0 ) {
				// The file is read as XML here: DETAIL elements with id and value child elements.
				xmlData = genericUtility.parseString( dataModelData);
			
				parentNodeList = xmlData.getElementsByTagName("DETAIL");
				BaseLogger.log("3", null, null, "getXmlDataModelArgValue parentNodeList : [" + parentNodeList.getLength() +"] " );
				
				Node parentNode = null; 
				Node childNode = null;
				
				for( int detailCnt=0; detailCnt<parentNodeList.getLength();detailCnt++) {
						parentNode = parentNodeList.item(detailCnt);
						
						if( parentNode !=null) {
							childNodeList = parentNode.getChildNodes();
							int childNodeListLength = childNodeList.getLength();
						
							String id = "";
							String value = "";
							
							for( int childNodeCtr=0; childNodeCtr<childNodeListLength; childNodeCtr++) {
								childNode = childNodeList.item(childNodeCtr);
								// Only element children count, which skips the whitespace text
								// nodes between tags.
								if( childNode.getNodeType() == Node.ELEMENT_NODE){
									String childNodeName = childNode.getNodeName();
									BaseLogger.log("3", null, null, "childNodeName [" + childNodeName +"]" );
									
									if( "id".equals(childNodeName) && childNode.getFirstChild() != null) {
										id = childNode.getFirstChild().getNodeValue();
									}else if( "value".equals(childNodeName) && childNode.getFirstChild() != null) {
										value = childNode.getFirstChild().getNodeValue();
									}
								}
								
							}// end of for( int childNodeCtr=0; childNodeCtr<childNodeListLength; childNodeCtr++)
							// The first DETAIL whose value equals the input, ignoring case, wins;
							// a null input never matches and gives an empty string.
							if( value.equalsIgnoreCase(invokeArgValue) ) {
								argValue = id;
								break;
							}
							
						}// end of if( parentNode !=null)
				}// end of for( int detailCnt=0; detailCnt<parentNodeList.getLength();detailCnt++)
			}
		} catch (ITMException e) {
			e.printStackTrace();
			throw e;
		}catch (DOMException e) {
			e.printStackTrace();
			throw new ITMException(e);
		}
		BaseLogger.log("3", null, null, "getXmlDataModelArgValue : [" + argValue +"] " );
		return argValue;
	}

	//getDataModelDataList
	public ArrayList<String> getDataModelDataList(String dataModelName, String loginCode) throws ITMException {
		JSONObject fileJsonData = null;
		JSONArray fileJsonArray = null;
		JSONObject fileJsonDetail = null;
		
		ArrayList<String> datModelListValues = new ArrayList<String>();
		
		try {
				String dataModelData = E12GenericUtility.checkNull( getDataModelData(dataModelName, loginCode));
				if( dataModelData.length() >0 ) {
					fileJsonData = new JSONObject(dataModelData);
					if( fileJsonData.has( "DETAILS") ) {
						fileJsonArray = fileJsonData.getJSONArray("DETAILS");
						
						for( int detCtr = 0; detCtr< fileJsonArray.length();detCtr++) {
							fileJsonDetail = (JSONObject) fileJsonArray.get( detCtr) ;
							if( fileJsonDetail.has("value") ) {
								datModelListValues.add(fileJsonDetail.getString("value"));
								// detCtr counts every entry, including those without a value, and
								// is checked only after a value is added. With a limit of N, up to
								// N+1 values are collected, and the loop only stops early if the
								// entry at index N has a value.
								if( detCtr == CommonConstants.MAX_ENTITY_TRAINING_VALUES ) {
									break;
								}
							}
						}
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
				throw new ITMException(e);
			}
		BaseLogger.log("3", null, null, "datModelListValues [" + datModelListValues +"]");
		return datModelListValues;
	}
	
	public ArrayList<Integer> getStartEndPosition(String sentence,String word){
		ArrayList<Integer> starEndArr = new ArrayList<Integer>();
		// Both positions come from the first, case-sensitive occurrence and the end is exclusive:
		// "show sales today" with "sales" gives [5, 10]. A missing word gives -1 and word length
		// minus one.
		int startingPosition =  sentence.indexOf( word);
		int endingPosition = startingPosition + word.length();
		starEndArr.add(startingPosition);
		starEndArr.add(endingPosition);
		return starEndArr;
	}
	
	public int charaterOccurance(String inputStr) {
		// Counts literal colons: "a:b:c" gives 2.
		Pattern pattern = Pattern.compile(":");
		Matcher matcher = pattern.matcher(inputStr);   
		int count=0;  
		while (matcher.find())  
		count++;
		return count;
		
	}
	
	
	/*
	 *  Replaces the :ARG_NAME, :DEFAULT_VALUE and :ARG_VALUE placeholders in the
	 *  description of the error JSON with the given values.
	 **/ 
	public String updateValueInErrorJson(String errorJsonStr, String invArgName, String invArgValue, String invArgDefaultValue) throws Exception{
		try {
			// The JSON is parsed only when at least one placeholder appears somewhere in the
			// string; otherwise the input is returned as it is.
			if( errorJsonStr != null && (errorJsonStr.contains(":ARG_NAME") || errorJsonStr.contains(":DEFAULT_VALUE") 
					|| errorJsonStr.contains(":ARG_VALUE"))) {
				JSONObject errorRespJson = new JSONObject(errorJsonStr);
				JSONObject errorJson = errorRespJson.getJSONObject("Root").getJSONObject("Errors").getJSONObject("error");
				String errorDescr = errorJson.getString("description");
				errorDescr = E12GenericUtility.checkNull(errorDescr);
				if(errorDescr.contains(":ARG_NAME")) {
					// String.replace changes every occurrence. The replacements run in the order
					// name, default, value, so a substituted name that itself holds ":ARG_VALUE"
					// is replaced again. For example, "Value :ARG_VALUE for :ARG_NAME" with "site"
					// and "X9" gives "Value X9 for site".
					errorDescr = errorDescr.replace(":ARG_NAME", invArgName);
				}
				if(errorDescr.contains(":DEFAULT_VALUE")) {
					errorDescr = errorDescr.replace(":DEFAULT_VALUE", invArgDefaultValue);
				}
				if(errorDescr.contains(":ARG_VALUE")) {
					errorDescr = errorDescr.replace(":ARG_VALUE", invArgValue);
				}
				errorJson.put("description", errorDescr);
				errorJsonStr = errorRespJson.toString();
			}
			BaseLogger.log("3", null, null, "errorJsonStr ["+ errorJsonStr +"]");
		}catch (Exception e) {
			BaseLogger.log("3", null, null, "Exception :: updateValueInErrorJson ["+ e.getMessage() +"]");
            e.printStackTrace();
        }
		return errorJsonStr;
	}
	
	public String getInvalidArgStr() {
		return invalidArgStr;
	}


	/**
	 * Becomes the :ARG_NAME text in the next error built by getErrorJsonString.
	 */
	public void setInvalidArgStr(String invalidArgStr) {
		this.invalidArgStr = invalidArgStr;
	}

	public String getInvalidArgVal() {
		return invalidArgVal;
	}

	/**
	 * Becomes the :ARG_VALUE text in the next error built by getErrorJsonString.
	 */
	public void setInvalidArgVal(String invalidArgVal) {
		this.invalidArgVal =invalidArgVal;
	}

	public String getInvArgDefaultValue() {
		return invArgDefaultValue;
	}

	/**
	 * Becomes the :DEFAULT_VALUE text in the next error built by getErrorJsonString.
	 */
	public void setInvArgDefaultValue(String invArgDefaultValue) {
		this.invArgDefaultValue = invArgDefaultValue;
	}

}//end of class
