package ibase.webService;

import com.auth0.jwt.JWT;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.interfaces.DecodedJWT;

import ibase.bis.bean.BusinessIntent;
import ibase.bis.bean.GoogleSignInIdToken;
import ibase.bis.ejb.BusinessIntentEJB;
import ibase.bis.utility.BISUtility;
import ibase.ejb.CommonDBAccessEJB;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.EventManagerEJB;
import ibase.webitm.notification.ejb.PublishPushNotificationEJB;
import ibase.webitm.utility.APIUtility;
import ibase.webitm.utility.ITMException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-request state (userInfo and the two token flags) is held in instance fields that
 * invokeIntent resets and fills on each call. intentAccessMap is static and tracks the intents
 * currently running for any user.
 */
@Path("/BISService")
public class BISService {
	private E12GenericUtility genericUtility = new E12GenericUtility();
	private BISUtility bisUtility = new BISUtility();
	private UserInfoBean userInfo = null;
	private static HashMap<String, String> intentAccessMap = new HashMap<String, String>();

	private boolean isAuthenticatedByTokenGmail = false;
	private boolean isIdTokenAvailable = true;

	public BISService() {
	}

	@POST
	@Path("/intent")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getIntentMetadata(@Context HttpServletRequest request) throws BaseException, Exception {
		String result = "";
		String params = "";
		String status = "error";
		try {
			params = request.getQueryString();
			if (checkNull(params).length() == 0) {
				StringBuffer paramString = new StringBuffer();
				params = paramString.toString();
			}
			BaseLogger.log("3", null, null, "params - " + params);
			BaseLogger.log("3", null, null, "USER_INFO : [" + request.getSession().getAttribute("USER_INFO") + "]");
			userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			BusinessIntentEJB businessIntent = new BusinessIntentEJB();
			businessIntent.setUserInfo(userInfo);
			result = businessIntent.getIntents(null);
			businessIntent = null;
			JSONArray intentJsonArr = null;
			result = checkNull(result);
			// Parsed only to check that the result is a JSON array; the raw string is what gets
			// returned.
			if(result.length() > 0){
				intentJsonArr = new JSONArray(result); 
			}
			status = "success";
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception : getIntentMetadata : " + e.getMessage());
			status = "exception";
			// Failures are returned as stack-trace text with HTTP 200.
			result = getStackTrace(e);
		}
		return Response.status(200).entity(result).build();
	}

	@POST
	@Path("/invokeIntent")
	@Produces(MediaType.APPLICATION_JSON)
	public Response invokeIntent(@QueryParam("INTENT_PARAM") String intentParam, @Context HttpServletRequest request, @HeaderParam("TOKEN_ID") String tokenIDfromHeader) throws BaseException, Exception {
		String result = "";
		String params = "";
		String status = "error";
		String identity = "";
		String bisIntentId = "";
		String excpInfo = "";
		String intentFound = "";
		String respReturned = "";
		JSONObject invokeJson = null;
		JSONObject inputArgJson = null;
		String intents = "";
		String intentStoredKey = "";
		boolean isBrowser = false;
		String userMsg = "";
		String tranId = "";
		JSONObject nlpDetailsJson = null;
		boolean inferred = false;
		boolean isAuthenticated = false;
		String intentType = "";
		String responseTo = "vision";
		BusinessIntentEJB businessIntent = new BusinessIntentEJB();
		// These flags are instance fields read later in the catch and finally blocks, so they are
		// reset at the start of every invocation.
		isAuthenticatedByTokenGmail = false;
		isIdTokenAvailable = true;
		JSONArray entitiesValArr = new JSONArray();
		String intentIdDesc = "";
		String pineconeIntentId = "";
		String userId = "";
		String uuidString="";
		
		try {
			params = request.getQueryString();
			if (checkNull(params).length() == 0) {
				StringBuffer paramString = new StringBuffer();
				params = paramString.toString();
			}
			BaseLogger.log("3", null, null, "BISService.invokeIntent() params : " + params);
			BaseLogger.log("3", null, null, "BISService.invokeIntent() intentParam : [" + intentParam + "]");
			inputArgJson = getInputArgJson(intentParam, request);
			BaseLogger.log("3", null, null, "BISService.invokeIntent() inputArgJson : [" + inputArgJson + "]");
			identity = getIdentity(inputArgJson);
			bisIntentId = getJsonStringValue(inputArgJson, "BIS_INTENT_ID");
			setUserInfo(inputArgJson, request);

			// Fallback after the session and the Google id token: the user is built from the JWT
			// sent in the TOKEN_ID header.
			if (userInfo == null) {
				APIUtility apiUtility = new APIUtility();
				userInfo = apiUtility.createUserInfoFromJWTToken(tokenIDfromHeader);
				BaseLogger.log("3", null, null, "BISService.invokeIntent() USER_INFO created from TOKEN: [" + userInfo + "]");
			
			}
			BaseLogger.log("3", null, null, "BISService.invokeIntent() USER_INFO : [" + userInfo + "]");
			
			// Without INPUT_TEXT the request is taken as a Google one, so the session error is
			// formatted for Google in finally.
			if(userInfo == null) {
				if(!inputArgJson.has("INPUT_TEXT"))
					responseTo = "google";
				throw new Exception("SESSION_EXPIRED");
			}
			
			if (inputArgJson != null && inputArgJson.has("UUID") && inputArgJson.has("USER_ID")) {
				uuidString = inputArgJson.optString("UUID");
				userId = inputArgJson.optString("USER_ID");
			}
	
			// An id is generated when the input lacks UUID or USER_ID, or when UUID is blank. In
			// that case USER_ID is replaced by the logged-in login code. The pair is returned only
			// in WELCOME responses.
			if (uuidString == null || ((uuidString != null) && checkNull(uuidString).length() == 0)) {
				//when UUID is not coming, generate a 20 character id for the logged in user
				userId = userInfo.getLoginCode();//get user id from loggedIn user
				String uuid = UUID.randomUUID().toString();
				  
				uuidString = uuid.toString().replace("-", "");
				  
				// A UUID without its dashes is 32 hex characters, so in practice it is cut to its
				// first 20. The padding branch only applies to a shorter string and fills the
				// right side with '0'.
				if (uuidString.length() > 20) {
					uuidString = uuidString.substring(0, 20);
				} else if (uuidString.length() < 20) {
					uuidString = String.format("%-20s", uuidString).replace(' ', '0'); // 20 is width
				}
			}	
			isAuthenticated = true;

			String requestedTerm = getChgTerm(request);
			isBrowser = isBrowser(inputArgJson);
			userMsg = getJsonStringValue(inputArgJson, "USER_MSG");
			BaseLogger.log("3", null, null, "BISService.invokeIntent() userMsg [" + userMsg + "]");
			tranId = businessIntent.createBisServiceLog(userInfo, requestedTerm, params);

			//Get confirmation from user input
			String inputIntentText = "";
			if (inputArgJson.has("INPUT_TEXT")) {
				inputIntentText = inputArgJson.getString("INPUT_TEXT");
				inputIntentText = inputIntentText.toLowerCase();
				BaseLogger.log("3", null, null, "BISService.invokeIntent() inputIntentText : [" + inputIntentText + "]");//INPUT_TEXT
			}
			String posRespPhrases = "", negRespPhrases = "";
			
			
			//Intent preview mechanism
			//If user got the intentName preview response (i.e. Did you mean name) then response would be Yes/No
			
			//previewVal will be Y in preview case 
			//which will not be carried out in next request if User completes any request forecefully by typing another request
			
			String lastIntentPrevValue = "";
			
			// The preview state lives in static maps of BusinessIntentEJB keyed by login code plus
			// a suffix. Both reply branches below clear all four entries, so a yes or no answers a
			// preview only once.
			BusinessIntent intentBean = BusinessIntentEJB.userwiseLastBusinessIntent.get(userInfo.getLoginCode()+"_LAST_INTENTBEAN");
			if(intentBean != null) {
				BaseLogger.log("3", null, null, "BISService.invokeIntent() intentBean : [" + intentBean.toString() + "]");
				lastIntentPrevValue = E12GenericUtility.checkNull(intentBean.getPreviewVal());//Y/''
				BaseLogger.log("3", userInfo, null, "BISService.invokeIntent() lastIntentPrevValue : [" + lastIntentPrevValue + "]");
				
				posRespPhrases = E12GenericUtility.checkNull(intentBean.getPositiveRespPhrase()).toLowerCase();//positive response phrases of the last intent
				BaseLogger.log("3", userInfo, null, "BISService.invokeIntent() posRespPhrases : [" + posRespPhrases + "]");
				
				negRespPhrases = E12GenericUtility.checkNull(intentBean.getNegativeRespPhrase()).toLowerCase();//negative response phrases of the last intent
				BaseLogger.log("3", userInfo, null, "BISService.invokeIntent() negRespPhrases : [" + negRespPhrases + "]");
			}
			
			 
			//when response would be NO-------------- 
			//Y && (intent is No || NegitivePhases contains inputIntent)
						
			if (intentBean != null && "Y".equalsIgnoreCase(lastIntentPrevValue) &&("no".equalsIgnoreCase(inputIntentText) || (negRespPhrases != null && inputIntentText.length() > 0 && negRespPhrases.contains(inputIntentText)))) {
					
					// Reached when the last intent was shown as a preview (previewVal "Y") and the
					// reply is "no", or is a non-empty text found inside the negative phrase list
					// by substring match, e.g. "nope" in "no,nope". This test runs before the yes
					// test, so a reply found in both lists counts as no.
					JSONObject intentInputJson = BusinessIntentEJB.userwiseIntentInputJson.get(userInfo.getLoginCode()+"_LAST_INTENT_INPUT_JSON");
					BaseLogger.log("3", userInfo, null, "BISService.invokeIntent() intentInputJson : [" + intentInputJson + "]");
					
					JSONObject respJson = BusinessIntentEJB.userwiseIntentRespJson.get(userInfo.getLoginCode()+"_LAST_INTENT_RESP_JSON");
					BaseLogger.log("3", null, null, "BISService.invokeIntent() respJson : [" + respJson + "]");
					
					// Both reply branches expect the stored input JSON with USER_MSG, UUID and
					// USER_ID. If it is missing, the lookup fails and the request ends in the
					// exception path.
					String lastUserInput=E12GenericUtility.checkNull(intentInputJson.getString("USER_MSG"));
					BaseLogger.log("3", userInfo, null, "BISService.invokeIntent() lastUserInput : [" + lastUserInput + "]");
					
					uuidString = E12GenericUtility.checkNull(intentInputJson.getString("UUID")); 
					BaseLogger.log("3", null, null, "BISService.invokeIntent() uuidString : [" + uuidString + "]");
					userId =  E12GenericUtility.checkNull(intentInputJson.getString("USER_ID"));
					BaseLogger.log("3", null, null, "BISService.invokeIntent() userId : [" + userId + "]");
	
					// Restores the fields of the previewed resolution so the response reports that
					// intent rather than the yes/no text.
					if (respJson != null && respJson.length() > 0) {
						 
						bisIntentId = getJsonStringValue(respJson, "bisIntentId");
						BaseLogger.log("3", null, null, "BISService.invokeIntent() bisIntentId : [" + bisIntentId + "]");
						inputArgJson = respJson.getJSONObject("inputArgJson");//creating input json to call from each Intent client as it would be being used by each Intent client.
						BaseLogger.log("3", null, null, "BISService.invokeIntent() inputArgJson : [" + inputArgJson + "]");
						inferred = respJson.getBoolean("inferred");
						BaseLogger.log("3", null, null, "BISService.invokeIntent() inferred : [" + inferred + "]");
						intents = getJsonStringValue(respJson, "intents");
						BaseLogger.log("3", null, null, "BISService.invokeIntent() intents : [" + intents + "]");
						intentParam = getJsonStringValue(respJson, "intentParam");
						BaseLogger.log("3", null, null, "BISService.invokeIntent() intentParam : [" + intentParam + "]");
						nlpDetailsJson = respJson.getJSONObject("nlp_details");
						BaseLogger.log("3", null, null, "BISService.invokeIntent() nlpDetailsJson : [" + nlpDetailsJson + "]");
						entitiesValArr = inputArgJson.getJSONArray("NER");
						BaseLogger.log("3", null, null, "BISService.invokeIntent() entitiesValArr : [" + entitiesValArr + "]");
						intentIdDesc = respJson.getString("intent_descr");
						BaseLogger.log("3", null, null, "BISService.invokeIntent() intentIdDesc : [" + intentIdDesc + "]");
						pineconeIntentId = respJson.getString("pinecone_intent_id");
						BaseLogger.log("3", null, null, "BISService.invokeIntent() pineconeIntentId : [" + pineconeIntentId + "]");
					}
					
					
					BaseLogger.log("3", null, null, "BISService.invokeIntent() processRequest result : [" + result + "]");
					businessIntent.setUserInfo(userInfo);
					businessIntent.setResponseTo(responseTo);
					// A "no" runs nothing; the user gets "Ok" for the previewed intent.
					result = businessIntent.generateSucessString("Ok", intentBean,"");
					invokeJson = new JSONObject(result);//intent execution messaage
					BaseLogger.log("3", null, null, "BISService.invokeIntent() invokeJson : [" + invokeJson + "]");
					respReturned = "1";
					status = "success";
					intentFound = "1";
					
					//Clear the current user's entries in the static maps of last intent detail
					BusinessIntentEJB.userwiseIntentInputJson.remove(userInfo.getLoginCode()+"_LAST_INTENT_INPUT_JSON");
					BusinessIntentEJB.userwiseIntentRespJson.remove(userInfo.getLoginCode()+"_LAST_INTENT_RESP_JSON");
					BusinessIntentEJB.userwiseLastBusinessIntent.remove(userInfo.getLoginCode()+"_LAST_INTENTBEAN");
					BusinessIntentEJB.userwiseLastIntentDetail.remove(userInfo.getLoginCode()+"_LAST_UPDATED_XML");
			} 
			//when response is Yes----------------
			//Y && (intent is Yes || PositivePhases contains inputIntent)
			
			else if (intentBean != null && "Y".equalsIgnoreCase(lastIntentPrevValue) &&("yes".equalsIgnoreCase(inputIntentText) || (posRespPhrases != null && inputIntentText.length() > 0 && posRespPhrases.contains(inputIntentText)))) {
					
					// Same preview test as above with the positive phrase list. A "yes" runs the
					// request that was stored as XML when the preview was made.
					String updatedXML = BusinessIntentEJB.userwiseLastIntentDetail.get(userInfo.getLoginCode()+"_LAST_UPDATED_XML");
					BaseLogger.log("3", null, null, "BISService.invokeIntent() updatedXML : [" + updatedXML + "]");
					
					JSONObject intentInputJson = BusinessIntentEJB.userwiseIntentInputJson.get(userInfo.getLoginCode()+"_LAST_INTENT_INPUT_JSON");
					BaseLogger.log("3", userInfo, null, "BISService.invokeIntent() intentInputJson : [" + intentInputJson + "]");
					
					JSONObject respJson = BusinessIntentEJB.userwiseIntentRespJson.get(userInfo.getLoginCode()+"_LAST_INTENT_RESP_JSON");
					BaseLogger.log("3", null, null, "BISService.invokeIntent() respJson : [" + respJson + "]");
					
					String lastUserInput=E12GenericUtility.checkNull(intentInputJson.getString("USER_MSG"));
					BaseLogger.log("3", userInfo, null, "BISService.invokeIntent() lastUserInput : [" + lastUserInput + "]");
					
					uuidString = E12GenericUtility.checkNull(intentInputJson.getString("UUID")); 
					BaseLogger.log("3", null, null, "BISService.invokeIntent() uuidString : [" + uuidString + "]");
					userId =  E12GenericUtility.checkNull(intentInputJson.getString("USER_ID"));
					BaseLogger.log("3", null, null, "BISService.invokeIntent() userId : [" + userId + "]");
	
					if (respJson != null && respJson.length() > 0) {
						 
						bisIntentId = getJsonStringValue(respJson, "bisIntentId");
						BaseLogger.log("3", null, null, "BISService.invokeIntent() bisIntentId : [" + bisIntentId + "]");
						inputArgJson = respJson.getJSONObject("inputArgJson");//creating input json to call from each Intent client as it would be being used by each Intent client.
						BaseLogger.log("3", null, null, "BISService.invokeIntent() inputArgJson : [" + inputArgJson + "]");
						inferred = respJson.getBoolean("inferred");
						BaseLogger.log("3", null, null, "BISService.invokeIntent() inferred : [" + inferred + "]");
						intents = getJsonStringValue(respJson, "intents");
						BaseLogger.log("3", null, null, "BISService.invokeIntent() intents : [" + intents + "]");
						intentParam = getJsonStringValue(respJson, "intentParam");
						BaseLogger.log("3", null, null, "BISService.invokeIntent() intentParam : [" + intentParam + "]");
						nlpDetailsJson = respJson.getJSONObject("nlp_details");
						BaseLogger.log("3", null, null, "BISService.invokeIntent() nlpDetailsJson : [" + nlpDetailsJson + "]");
						entitiesValArr = inputArgJson.getJSONArray("NER");
						BaseLogger.log("3", null, null, "BISService.invokeIntent() entitiesValArr : [" + entitiesValArr + "]");
						intentIdDesc = respJson.getString("intent_descr");
						BaseLogger.log("3", null, null, "BISService.invokeIntent() intentIdDesc : [" + intentIdDesc + "]");
						pineconeIntentId = respJson.getString("pinecone_intent_id");
						BaseLogger.log("3", null, null, "BISService.invokeIntent() pineconeIntentId : [" + pineconeIntentId + "]");
					}
					
					result = businessIntent.callProcessRequest(updatedXML, userInfo, intentBean);
					result = checkNull(result);
					BaseLogger.log("3", null, null, "BISService.invokeIntent() processRequest result : [" + result + "]");
	
					if (result.length() > 0) {
						businessIntent.setUserInfo(userInfo);
						businessIntent.setResponseTo(responseTo);
						result = businessIntent.generateSucessString(result, intentBean,"");
						invokeJson = new JSONObject(result);//intent execution messaage
						BaseLogger.log("3", null, null, "BISService.invokeIntent() invokeJson : [" + invokeJson + "]");
						respReturned = "1";
					} else {
						respReturned = "0";
					}
	
					status = "success";
					intentFound = "1";
					BusinessIntentEJB.userwiseIntentInputJson.remove(userInfo.getLoginCode()+"_LAST_INTENT_INPUT_JSON");
					BusinessIntentEJB.userwiseIntentRespJson.remove(userInfo.getLoginCode()+"_LAST_INTENT_RESP_JSON");
					BusinessIntentEJB.userwiseLastBusinessIntent.remove(userInfo.getLoginCode()+"_LAST_INTENTBEAN");
					BusinessIntentEJB.userwiseLastIntentDetail.remove(userInfo.getLoginCode()+"_LAST_UPDATED_XML");
			}
			else {
				// For Google assistant request
				if (bisIntentId.length() == 0) {
					intentType = getRequestInputDetails(inputArgJson, "inputs","intent");
					// The Google Assistant main invocation maps to the WELCOME intent, whose
					// response carries user_id and uuid.
					if ("actions.intent.MAIN".equalsIgnoreCase(intentType)) {
						bisIntentId = "WELCOME";
						inputArgJson.put("BIS_INTENT_ID", bisIntentId);
						intentParam = String.valueOf(inputArgJson);
						responseTo = "google";
					}
				}
				// Resolve the intent from the input text through the natural language processing service
				if (bisIntentId.length() == 0) {
					String inputText = "";
					// INPUT_TEXT comes from the vision client. Without it the query is taken from
					// the Google request, and the reply is formatted for Google.
					if (inputArgJson.has("INPUT_TEXT")) {
						inputText = inputArgJson.getString("INPUT_TEXT");
					} else {
						inputText = getRequestInputDetails(inputArgJson, "inputs","query");
						responseTo = "google";
					}
					if (inputText != null && inputText.trim().length() > 0) {
						Map<String, Map<String, String>> pythonServices = CommonConstants.PYTHON_SERVICES;
						if (pythonServices != null) {
							 JSONObject respJson  = processInputText(pythonServices, inputText,inputArgJson,intentParam);
							 BaseLogger.log("3",null, null, "BISService.invokeIntent() OPenAI respJson : [" + respJson + "]");
							 
							 //storing the response json in map for further calling
							 BusinessIntentEJB.userwiseIntentRespJson.put(userInfo.getLoginCode()+"_LAST_INTENT_RESP_JSON", respJson);
							 
							 if (respJson != null && respJson.length() > 0) {
								 if(respJson.has("system_exception")) {
									 excpInfo = respJson.toString();
								 }else {
								 bisIntentId = getJsonStringValue(respJson, "bisIntentId");
								 //Getting required parameters for preparing response
								 inputArgJson = respJson.getJSONObject("inputArgJson");//creating input json to call from each Intent client as it would be being used by each Intent client.
								 inferred = respJson.getBoolean("inferred");
								 intents = getJsonStringValue(respJson, "intents");
								 intentParam = getJsonStringValue(respJson, "intentParam");
								 nlpDetailsJson = respJson.getJSONObject("nlp_details");
								 entitiesValArr = inputArgJson.getJSONArray("NER");
								 intentIdDesc = respJson.getString("intent_descr");
								 pineconeIntentId = respJson.getString("pinecone_intent_id");
								 }
							}
						}
					}
				}
				// excpInfo holds "system_exception" only when the event service reported "Errors"
				// in the branch above.
				if(excpInfo.indexOf("system_exception")!= -1)
				{
					status = "exception";
					invokeJson = new JSONObject(excpInfo);
				}
				else 
				{
					if (bisIntentId.trim().length() > 0) {
						intentFound = "1";
					} else {
						intentFound = "0";
					}
		
					if (userInfo == null) {
						removeIntentAccess(intentStoredKey);
						throw new Exception("SESSION_EXPIRED");
					}
		
					String loginCode = getUserInfo().getLoginCode();
					String intentKey = loginCode + "~SEP~" + bisIntentId;
					intentStoredKey = intentKey + "~SEP~" + identity;
					// intentStoredKey adds the caller's identity, so concurrent callers of the
					// same intent hold distinct entries.
					if (!isIntentInProcess(intentKey, intentStoredKey, inputArgJson)) {
						businessIntent.setUserInfo(userInfo);
						businessIntent.setResponseTo(responseTo);
						result = businessIntent.invokeIntent(intentParam, userInfo);
						BaseLogger.log("3", userInfo, null, "businessIntentEJB result : [" + result + "]");
						// Removed right after the call so the same user can run the same intent
						// again.
						removeIntentAccess(intentStoredKey);
					} else {			 
						// A duplicate call gets a "being processed" message shaped for the vision
						// client or for the other clients.
						if(!"vision".equalsIgnoreCase(responseTo))
							result = bisUtility.generateSimpleResponse("This request is already being processed.","","").toString();
						else
							result = bisUtility.generateSucessString("1","", null, "This request is already being processed.","");
					}
		
					result = checkNull(result);
					if (result.length() > 0) {
						invokeJson = new JSONObject(result);//intent execution messaage
						respReturned = "1";
					} else {
						respReturned = "0";
					}
					status = "success";
				}	
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception : invokeIntent : " + e.getMessage());
			// Releases the in-process entry even when the intent failed. intentStoredKey is still
			// "" if the failure came before it was built, and removing a key never stored changes
			// nothing.
			removeIntentAccess(intentStoredKey);
			
			String excpMsg = e.getMessage();
			
			// respReturned is 2 only when the message equals "Session Expired" ignoring case;
			// every other message gives 3.
			if ("Session Expired".equalsIgnoreCase(excpMsg)) {
				respReturned = "2";
			} else {
				respReturned = "3";
			}
			status = "exception";
			excpInfo = new ITMException("JSON", e).getMessage();
			invokeJson = new JSONObject(excpInfo);
			

			// A Google request that carried an id token matching no login gets the INVINTAUTH
			// error instead of the generic exception.
			if (getAvailIdToken() && !getAuthenticatedByTokenGmail() && !"vision".equalsIgnoreCase(responseTo)) {

				invokeJson = new JSONObject(
						bisUtility.getErrorJsonString("INVINTAUTH", null, null, responseTo, null));
			}
			else
			{
				invokeJson = new JSONObject(excpInfo);
			}

		} finally {
			// Runs on every path, so success and failure alike are wrapped as {"Response": {...}},
			// and the service log row is updated when tranId exists.
			result = generateResponse(request, params, intentFound, bisIntentId, invokeJson, respReturned, excpInfo, status, identity, "JSON", inferred, intents, tranId, responseTo, nlpDetailsJson, entitiesValArr, intentIdDesc, pineconeIntentId, userId, uuidString);
			BaseLogger.log("3", null, null, "BISService.invokeIntent() in finally result : [" + result + "]");
			BaseLogger.log("3", null, null, "in finally invockPushNotification :: bisIntentId : [" + bisIntentId + "] " + "isBrowser : [" + isBrowser + "], responseTo : [" + responseTo + "]");
			try {
				// No push notification for WELCOME, for browser requests (IS_BROWSER true or
				// absent) or for Google requests.
				if("WELCOME".equalsIgnoreCase(bisIntentId) || isBrowser || "google".equals(responseTo)) { 
					
				} else {
					JSONObject resultJson = new JSONObject(result);
					String notificationMsg = getNotificationMsg(resultJson);
					callPushNotifiaction(resultJson, identity, userMsg, notificationMsg, userInfo);
				}
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception while calling push notification["+ e.getMessage() +"]");
			} 
			
			// A separate try, so a notification failure does not stop the Google formatting below.
			try {
				BaseLogger.log("3", null, null, "responseTo [" + responseTo +  "], isAuthenticated : [" + isAuthenticated + "]");
				if("google".equals(responseTo)) {
					BaseLogger.log("3", null, null, "invokeJson [" + invokeJson +  "] getAvailIdToken()[" + getAvailIdToken() + "] getAuthenticatedByTokenGmail()[" + getAuthenticatedByTokenGmail()+ "]");
					// When an id token is present, invokeJson is formatted as an Assistant reply
					// whether or not its user was found. With no id token the user gets a sign-in
					// prompt. Any other case keeps result as built above.
					if(isAuthenticated && getAvailIdToken() && getAuthenticatedByTokenGmail()) {
						result = bisUtility.generateGoogleAssistantResponse(invokeJson).toString();
					} else if (getAvailIdToken() && !getAuthenticatedByTokenGmail()){
						result = bisUtility.generateGoogleAssistantResponse(invokeJson).toString();
					} else if (!getAvailIdToken()){
						result = bisUtility.generateGActionSignInResponse().toString();
					}
					 
				}
				BaseLogger.log("3", null, null, "final result[" + result +  "]");
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception while calling push notification["+ e.getMessage() +"]");
			}
		
		}
		return Response.status(200).entity(result).build();
	}
	
	private JSONObject getInputArgJson(String intentParam, HttpServletRequest request) throws JSONException, IOException {
		JSONObject inputArgJson = null;
		// The INTENT_PARAM query parameter takes precedence over the body. An empty body makes the
		// JSONObject constructor throw.
		if (intentParam != null && intentParam.length() > 0) {
			inputArgJson = new JSONObject(intentParam);
		} else {
			String requestData = getPayloadRequestData(request);
			inputArgJson = new JSONObject(requestData);
		}
		return inputArgJson;
	}
	
	private void setUserInfo(JSONObject inputArgJson, HttpServletRequest request) throws JSONException, BaseException {
		// Sources are tried in order: the serialized USER_INFO_STR, then the USER_INFO object,
		// then a Google id token. The token is tried only when the request names no BIS_INTENT_ID.
		String userInfoStr = (String) request.getSession().getAttribute("USER_INFO_STR");
		if (userInfoStr == null || userInfoStr.trim().length() == 0) {
			userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			if (userInfo == null && inputArgJson != null) {

				String bisIntentId = getJsonStringValue(inputArgJson, "BIS_INTENT_ID");
				if (bisIntentId.length() == 0) {
					createUserInfoByGmailId(inputArgJson);
				}
			}
		} else {
			userInfo = new UserInfoBean(userInfoStr);
		}
	}
	
	/**
	 * Uses the user's remote host when a user is known, else the request's remote address.
	 */
	private String getChgTerm(HttpServletRequest request) {
		String requestedTerm = "";
		if (userInfo != null) {
			requestedTerm = checkNull(userInfo.getRemoteHost());
			if (requestedTerm.length() > 15) {
				requestedTerm = requestedTerm.substring(0, 15);
			}
		}
		else
		{
			requestedTerm = checkNull(request.getRemoteAddr());
			if (requestedTerm.length() > 15) {
				requestedTerm = requestedTerm.substring(0, 15);
			}
		}
		return requestedTerm;
	}

	private String getJsonStringValue(JSONObject inputArgJson, String key) throws JSONException {
		if (inputArgJson.has(key)) {
			return checkNull(inputArgJson.getString(key));
		}
		return "";
	}

	private String getIdentity(JSONObject inputArgJson) throws JSONException {
		String identity = getJsonStringValue(inputArgJson, "identity");
		if (identity.length() == 0) {
			// Without an identity a random int is used, which may be negative, e.g. "-1234567". A
			// value shorter than five characters makes the notification thread's substring(0, 5)
			// fail, and that failure is only logged inside the thread.
			identity = new Random().nextInt() + "";
		}
		return identity;
	}

	private boolean isBrowser(JSONObject inputArgJson) throws JSONException {
		if (inputArgJson.has("IS_BROWSER")) {
			return inputArgJson.getBoolean("IS_BROWSER");
		}
		// A request without IS_BROWSER counts as a browser request, which suppresses push
		// notifications.
		return true;
	}

	private void createUserInfoByGmailId(JSONObject inputArgJson) {
		try {
			String authIdToken = getRequestInputDetails(inputArgJson, "user", "idToken");
			BaseLogger.log("3", userInfo, null, "authIdToken length [" + authIdToken.length() +  "]");
			// No token sets isIdTokenAvailable false. A token whose e-mail maps to no login code
			// sets isAuthenticatedByTokenGmail false and leaves userInfo null.
			if (authIdToken.trim().length() > 0) {
				String authEmailId = "";
				GoogleSignInIdToken idToken = idToken(authIdToken);
			 
				authEmailId = idToken.getEmail();
				BaseLogger.log("2", userInfo, null, "authEmailId [" + authEmailId +  "]");
				userInfo = getCommonDBAccess().createUserInfo(authEmailId, "email_id", true);
				BaseLogger.log("2", userInfo, null, "userInfo [" + userInfo +  "]");
				String loginCode = checkNull(userInfo.getLoginCode());
				BaseLogger.log("3", userInfo, null, "loginCode [" + loginCode +  "]");
				if(userInfo != null && loginCode.length() != 0 ){
					setAuthenticatedByTokenGmail(true);
				} else {
					setAuthenticatedByTokenGmail(false);
					userInfo = null;
				}
			} else {
				 setAvailIdToken(false);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	private String generateResponse(HttpServletRequest request, String params, String intentFound, String bisIntentId, Object respData, String respReturned, String excpInfo, String status, String identity, String dataFormat, boolean inferred, String intents, String tranId, String responseTo, JSONObject nlpDetailsJson, JSONArray entitiesValArr, String intentIdDesc, String pineconeIntentId, String userId, String uuid) {

		String response = "";
		String logResult = "";
		 
		try {
			JSONObject responseJson = new JSONObject();
			JSONObject resultJson = new JSONObject();
			String result = "";
			String excpInfoResult = "";
		 
			BaseLogger.log("3", userInfo, null, "respData : [" + respData + "]");
			//Following is the case when you get from Result Service.
			if (respData instanceof String) {
				result = (String) respData;
				result = checkNull(result);
				// Status is inferred from the text only when the caller passed an empty status.
				if (status != null && status.length() == 0) {
					if (result.indexOf("Warning") != -1) {
						status = "warning";
					} else if (result.indexOf("Errors") != -1) {
						status = "error";
					} else if (result.indexOf("Exception") != -1) {
						status = "exception";
					}
				}
			} else if (respData instanceof JSONObject) {
				result = ((JSONObject) respData).toString();
				
				// For Google, MultiValueEntities is removed after result was taken as a string.
				// The service log keeps the key, while "results" in the response does not.
				if(responseTo.equals("google") && ((JSONObject) respData).has("MultiValueEntities")) {
					((JSONObject) respData).remove("MultiValueEntities");
				}
			} else if (respData instanceof JSONArray) {
				result = ((JSONArray) respData).toString();
			}
			BaseLogger.log("3", userInfo, null, "result : [" + respData + "]");
			if (excpInfo.length() > 0) {
				excpInfoResult = excpInfo.toString();
			}
			BaseLogger.log("3", null, null, "excpInfoResult : [" + excpInfoResult + "]");
			resultJson.put("status", status);
			resultJson.put("identity", identity);
			resultJson.put("intent_id", bisIntentId);
			
			CommonDBAccessEJB commonDBAccessEJB = new CommonDBAccessEJB();
			// Single quotes in the intent id are doubled so it stays one SQL string literal: O'X
			// is queried as 'O''X'. With no user the method is "".
			String fullFillMethod = userInfo == null ? "" : commonDBAccessEJB.getDBColumnValue("BIS_INTENT", "FULLFILL_MTH", "WHERE BIS_INTENT_ID = '"+bisIntentId.replace("'", "''")+"'", userInfo.getTransDB());
			
			resultJson.put("fullfill_method", fullFillMethod);
			resultJson.put("entities", entitiesValArr);
			resultJson.put("pinecone_intent_id", pineconeIntentId);
			resultJson.put("intent_descr", intentIdDesc);

			
			if (intents != null && intents.trim().length() > 0) {
				resultJson.put("intents", intents);
			}
			
			// WELCOME response carries userid=user's current loginId and uuid=20 character random id

			
			if (bisIntentId.equalsIgnoreCase( "WELCOME" )) {
				resultJson.put("user_id", userId);
				resultJson.put("uuid", uuid);
			} 
			
			try{
				logResult = "";
				// tranId is empty when the request failed before the service log row was created;
				// nothing is updated then.
				if (tranId.length() > 0) {
					logResult = generateBisServiceLog(tranId, intentFound, bisIntentId, result, respReturned, excpInfoResult, getUserInfo(), status, nlpDetailsJson);
				}
				BaseLogger.log("3", null, null, "logResult - [" + logResult + "]");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			resultJson.put("results", respData);
			resultJson.put("inferred", inferred);
			
			// NLP_AGENT must be present whenever nlpDetailsJson is, or getString throws and the
			// whole response becomes a stack trace.
			if(nlpDetailsJson != null){
				resultJson.put("modelName", "Proteus Sense-" + nlpDetailsJson.getString("NLP_AGENT"));
			}else {
				resultJson.put("modelName", "Proteus Sense");
			}
			
			responseJson.put("Response", resultJson);
			response = responseJson.toString();
			
			BaseLogger.log("3", null, null, "BISService Responce [" + response + "]");
		} catch (JSONException e) {
			BaseLogger.log("0", null, null, "JSONException : generateResponse : " + e.getMessage());
			response = getStackTrace(e);
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception : generateResponse : " + e.getMessage());
			response = getStackTrace(e);
		}
		return response;
	}

	private String generateBisServiceLog(String tranId, String intentFound, String bisIntentId, String respDataResult, String respReturned, String excpInfoResult, UserInfoBean userInfo, String responseType, JSONObject nlpDetailsJson) throws ITMException {
		String result = "";
		String requestedUser = "";
		BusinessIntentEJB businessIntentEJB = new BusinessIntentEJB();
		result = businessIntentEJB.updateBisServiceLog(userInfo, tranId, intentFound, bisIntentId, respDataResult, respReturned, excpInfoResult,nlpDetailsJson);
		// A file is written only for status "error". requestedUser is never set, so files are
		// named "_log_<millis>.log".
		if ("error".equals(responseType)) {
			String fileName = requestedUser + "_log_" + System.currentTimeMillis() + ".log";
			generateErrorLog(respDataResult, fileName);
		}
		return result;
	}
	
	public UserInfoBean getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}

	private String getStackTrace(Exception e) {
		String exception = "";
		if (genericUtility == null) {
			genericUtility = new E12GenericUtility();
		}
		exception = genericUtility.createErrorString(e);
		return exception;
	}

	/**
	 * Method which writes error messages to a file.
	 * 
	 * @param log
	 *            error message
	 * @param fileName
	 *            filename
	 * 
	 */
	private void generateErrorLog(String log, String fileName) {
		try {
			// mkdir creates only the last directory, so the log directory under JBOSSHOME must
			// already exist. The file is opened in append mode.
			String logDir = CommonConstants.JBOSSHOME + File.separator + "log" + File.separator + "BISService_Log" + File.separator + fileName;
			File outFile = new File(CommonConstants.JBOSSHOME + File.separator + "log" + File.separator + "BISService_Log");
			// If the log directory does not exist, then create it
			if (!outFile.exists()) {
				outFile.mkdir();
			}
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(logDir, true)));
			out.println(log);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private String checkNull(String input) {
		// The literal strings "null" and "undefined", in any case, count as empty. The result is
		// always trimmed.
		if (input == null || "null".equalsIgnoreCase(input) || "undefined".equalsIgnoreCase(input)) {
			input = "";
		}
		return input.trim();
	}

	// Keeps a value from closing the CDATA section it is placed in
	private String escapeCdata(String value) {
		if (value == null) {
			return null;
		}
		// Splits any "]]>" across two CDATA sections so the parsed text is unchanged. "a]]>b"
		// becomes "a]]]]><![CDATA[>b", which reads back as "a]]>b". null is passed through.
		return value.replace("]]>", "]]]]><![CDATA[>");
	}

	/**
	 * Posts the given data to the Proteus Sense service and returns its response as json.
	 */
	private JSONObject callProteusSenseService(String modelName, String[] modelActions, Map<String, String> queryParamters, InputStream postDataStream, String jsonStr)
			throws JSONException, UnsupportedEncodingException {
		BaseLogger.log("0", userInfo, null, "callProteusSenseService inside ");
		String pythonServerPath = getProteusSenseServicePath();

		String result = "{}";
		// jsonStr, when given, replaces postDataStream as the request body.
		if(jsonStr != null){
			postDataStream = new ByteArrayInputStream(jsonStr.getBytes());
		}
		try {
			byte[] resultBytes = E12GenericUtility.makeRequest(pythonServerPath, postDataStream);
			result = new String(resultBytes);
			BaseLogger.log("0", userInfo, null, "callProteusSenseService inside result [" + result + "]");
		} catch (Exception ex) {
			BaseLogger.log("0", userInfo, null, "Exception in BISService :: callPythonModelService() While calling python service : " + ex);
			// On failure the error is returned as JSON with status 0 rather than thrown.
			result = "{\"status\": 0, \"error\": \"" + ex + "\"}";
		}

		return new JSONObject(result);
	}

	private String getProteusSenseServicePath() {
		String pythonServerPath = null;
		Map<String, Map<String, String>> pythonServicesMap = CommonConstants.PYTHON_SERVICES;
		if (pythonServicesMap != null) {
			Map<String, String> proteusSenseServiceDetails = pythonServicesMap.get("PROTEUS_SENSE");
			String protocol = proteusSenseServiceDetails.get("PROTOCOL");
			String host = proteusSenseServiceDetails.get("HOST");
			String port = checkNull(proteusSenseServiceDetails.get("PORT"));
			String path = proteusSenseServiceDetails.get("PATH");
			pythonServerPath = String.format("%s://%s%s/%s", protocol, host, port, path);
		}
		return pythonServerPath;
	}

	/**
	 * Checks if the particular response is in process
	 */
	private void removeIntentAccess(String key) {
		synchronized (intentAccessMap) {
			intentAccessMap.remove(key);
		}
	}

	private boolean isIntentInProcess(String intentKey, String intentStoredKey, JSONObject inputArgJson) {
		boolean isInProcess = false;
		// intentAccessMap is static and shared by all requests. Every read and write is done while
		// holding its monitor.
		synchronized (intentAccessMap) {
		try {
			if ( intentAccessMap != null && !intentAccessMap.isEmpty()) {
				Iterator<Map.Entry<String, String>> entries = intentAccessMap.entrySet().iterator();
				while (entries.hasNext()) {
					int matchCount = 0;
					isInProcess = false;
					Map.Entry<String, String> entry = entries.next();
					String mapKey = entry.getKey();
					JSONObject mapArgJson = new JSONObject(entry.getValue());
					
					// Entries are keyed loginCode~SEP~intentId~SEP~identity, so this prefix test
					// finds every running call of the same user and intent, whatever its identity.
					if (mapKey.startsWith(intentKey)) {
						Iterator<String> keys = inputArgJson.keys();
						while( keys.hasNext() ) {
							String key = keys.next();
							
							if(key.equalsIgnoreCase("identity")) {
								continue;
							}
							
							// A key that the new request has but the stored entry lacks makes
							// getString throw. The catch below then ends the whole scan without
							// recording this request, and false is returned.
							String mapArgValue = checkNull(mapArgJson.getString(key));
							String inputArgValue = checkNull(inputArgJson.getString(key));
							
							if (mapArgValue.equalsIgnoreCase(inputArgValue)){
								matchCount++;
							}
						}
						// The stored JSON still holds its "identity" key, which the loop skips, so
						// a duplicate needs every other stored value to match. A stored entry of 4
						// keys needs 3 matches. Values compare case-insensitively after checkNull.
						if (matchCount == mapArgJson.length()-1) {
							isInProcess = true;
							break;
						}
					}
				}
				// Only a request found not to be in process is registered. The caller must remove
				// the same intentStoredKey once the intent has run or failed.
				if (!isInProcess) {
				 intentAccessMap.put(intentStoredKey, inputArgJson.toString());	
				}
			} else {
				intentAccessMap.put(intentStoredKey, inputArgJson.toString());
			}

			BaseLogger.log("3", null, null, "intentAccessMap :: [" + intentAccessMap + "]");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
		BaseLogger.log("3", null, null, "isInProcess [" + isInProcess + "]");
		return isInProcess;
	}
	
	private String getIntents(HashMap<String, String> intentDetailMap, String bisIntentId) {
		
		String multipleIntents = "";
		for (Map.Entry<String, String> entry : intentDetailMap.entrySet()) {
			String intentKey = entry.getKey();
			// Confidences arrive as fractions, so "0.42" becomes 42.0 before it is compared with
			// MIN_INTENT_PERC. The top intent itself is excluded.
			float intentValue = Float.parseFloat(entry.getValue())*100;
			if(intentValue > CommonConstants.MIN_INTENT_PERC && !intentKey.equalsIgnoreCase(bisIntentId)){
				multipleIntents += entry.getKey() + ",";
			}
		}
		// Drops the trailing comma: "A,B," becomes "A,B".
		if(multipleIntents != null && multipleIntents.length() > 1){
			multipleIntents = multipleIntents.substring(0, multipleIntents.length() - 1);
		}
		BaseLogger.log("3", userInfo, null, "multipleIntents :::" + multipleIntents);
		return multipleIntents;
	}
	
	private void callPushNotifiaction(final JSONObject result, final String identity, final String userMsg, final String notificationMsg, final UserInfoBean userInfo) {
		// Runs on its own thread, so the HTTP response does not wait for it. Its exceptions are
		// only logged.
		Thread thread = new Thread() {
			public void run() {
				try {
					JSONObject notificationJson = new JSONObject();
					BaseLogger.log("3", null, null, "In callPushNotifiaction!!");
					notificationJson.put("response", result);
					notificationJson.put("userMsg", userMsg);
					
					String loginUserCode = userInfo.getLoginCode();
					// refId is the first five characters of identity, see getIdentity.
					String refId = identity.substring(0, 5);
					String refSer = "";
					int signTransLineNo = 1;
					String notificationType = "I";
					ArrayList<String> userIdList = new ArrayList<String>();
					userIdList.add(loginUserCode);
					
					PublishPushNotificationEJB publishPushNotificationEJB = new PublishPushNotificationEJB();
					publishPushNotificationEJB.invockPushNotification(notificationMsg, loginUserCode, "V", refId, userIdList, notificationJson.toString(), refId, refSer, loginUserCode, signTransLineNo, notificationType, userInfo);
				} catch (Exception e) {
					BaseLogger.log("2", null, null,"Exception while calling push notifiaction::" + e.getMessage());
				}
			}
		};
		thread.start();
	}
	
	private String getNotificationMsg(JSONObject resultJson) {
		String notificationMsg = "", format = "";
		int msgLen = 0;
		try {
			if (resultJson.toString().indexOf("Errors") == -1) {
				// Expects Response.results.Root.Detail.result. The message is taken from data only
				// when format is "1".
				format = resultJson.getJSONObject("Response").getJSONObject("results").getJSONObject("Root").getJSONObject("Detail").getJSONObject("result").getString("format");
				BaseLogger.log("2", null, null, "Response format [" + format +  "]");
				//If the response format is 1 then the message is in the data tag
				if ("1".equalsIgnoreCase(format)) {
					notificationMsg = resultJson.getJSONObject("Response").getJSONObject("results").getJSONObject("Root").getJSONObject("Detail").getJSONObject("result").getString("data");
				}
			} else {
				BaseLogger.log("2", null, null, "In Error case");
				 notificationMsg = resultJson.getJSONObject("Response").getJSONObject("results").getJSONObject("Root").getJSONObject("Errors").getJSONObject("error").getString("description");
			}
			BaseLogger.log("2", null, null, "Response data [" + notificationMsg + "]");
			msgLen = notificationMsg.length();
			if( msgLen > 50){
				notificationMsg = notificationMsg.substring(0, 50).concat("...");	
			} else {
				// Messages of 50 characters or fewer lose their last two characters before "..."
				// is added: "Done." becomes "Don...", and "Hi" becomes "...". Below two characters
				// the substring throws and the catch returns "". This includes the empty message
				// left when format is not "1".
				notificationMsg = notificationMsg.substring(0, (msgLen-2)).concat("...");	
			}
			BaseLogger.log("2", null, null, "Altered notificationMsg : [" + notificationMsg +  "]");
		} catch (Exception e) {
			BaseLogger.log("2", null, null, "Exception while generate notification message" + e.getMessage());
			notificationMsg = "";
		}
		return notificationMsg;
	}
	

	@POST
	@Path("/updateDataset/{type}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateDataset(@Context HttpServletRequest request, @PathParam("type") String type) throws ITMException {
		String result = "";
		try {
			
			Map<String, String> parameters = new HashMap<String, String>();
			
			Map<String, Map<String, String>> pythonServices = CommonConstants.PYTHON_SERVICES;
			if (pythonServices != null) {
				Map<String, String> proteusSenseServiceDetails = pythonServices.get("PROTEUS_SENSE");
				if(proteusSenseServiceDetails != null){
					// ACCESS_TOKEN from the PROTEUS_SENSE settings is sent as "token".
					String accessToken = proteusSenseServiceDetails.get("ACCESS_TOKEN");
					parameters.put("token", accessToken);
				}
			}			
			// Types other than update, train or ready return an empty body.
			if (type.equalsIgnoreCase("update")) {
				UserInfoBean userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
				BusinessIntentEJB businessIntentEJB = new BusinessIntentEJB();
				businessIntentEJB.setUserInfo(userInfo);
				
				JSONObject dataSetJson = null;
				
				if(dataSetJson != null && dataSetJson.length() > 0){
					
					String intents = dataSetJson.getString("intents");
					dataSetJson.remove("intents");
					BaseLogger.log("3",null, null, "trainingIntents>>["+intents+"]");
					InputStream fis = new ByteArrayInputStream(dataSetJson.toString().getBytes());
					if (pythonServices != null) {
						JSONObject response = callProteusSenseService("dataset", new String[]{"store"},parameters,fis, null);
						BaseLogger.log("3",userInfo, null, "response"+response);
						String serviceResp = response.getString("result");
						if(intents.length() != 0){
							if("Data Stored".equalsIgnoreCase(serviceResp)){
								String intentsToUpdateIntStat = intents.substring(0, intents.length()-1);
								businessIntentEJB.updateIntentStatus(intentsToUpdateIntStat);
							}
						}
						result = response.toString();
					}
				}
				
			} else if (type.equalsIgnoreCase("train")) {
				if (pythonServices != null) {
					JSONObject trainResponse = callProteusSenseService("proteussense", new String[]{"train"},parameters, null,null);
					result = trainResponse.toString();
				}
			} else if (type.equalsIgnoreCase("ready")) {
				if (pythonServices != null) {
					JSONObject readyResp  = callProteusSenseService("proteussense", new String[]{"ready"},parameters, null,null);
					result = readyResp.toString();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Response.status(200).entity(result).build();
	}
	
	private CommonDBAccessEJB getCommonDBAccess() throws BaseException {
		CommonDBAccessEJB ejbObj = null;
		try {
			ejbObj = new CommonDBAccessEJB();
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception: getCommonDBAccess:==>\n" + e);
			throw new BaseException(e);
		}
		return ejbObj;
	}
	
 
	private String getPayloadRequestData(HttpServletRequest request) throws IOException {
		String bodyData = null;
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader bufferedReader = null;
		try {
			InputStream inputStream = request.getInputStream();
			if (inputStream != null) {
				// No charset is given, so the platform default decodes the body.
				bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				char[] charBuffer = new char[128];
				int bytesRead = -1;
				while ((bytesRead = bufferedReader.read(charBuffer)) > 0) {
					stringBuilder.append(charBuffer, 0, bytesRead);
				}
			} else {
				stringBuilder.append("");
			}
		} catch (IOException ex) {
			throw ex;
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException ex) {
					throw ex;
				}
			}
		}
		bodyData = stringBuilder.toString();
		return bodyData;

	}

	private String getRequestInputDetails(JSONObject requestJson, String mainKey, String reqKey) {
		String response = "";
		try {

			JSONObject inputReqJson = new JSONObject();
			
			if (mainKey.equals("inputs") && requestJson.has("inputs")) {
				JSONArray inputReqJsonArr = requestJson.getJSONArray("inputs");
				// Only the first element of "inputs" is read.
				inputReqJson = inputReqJsonArr.getJSONObject(0);
				if ("query".equals(reqKey)) {
					response = getQueryString(inputReqJson);
				} else if ("intent".equals(reqKey)) { 
					response = getJsonStringValue(inputReqJson, "intent");
				}
			} else if (mainKey.equals("user") && requestJson.has("user")) {
				inputReqJson = requestJson.getJSONObject("user");
				response = getJsonStringValue(inputReqJson, "idToken");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// idToken values are masked in the log.
		BaseLogger.log("2", null, null, "[" + reqKey +"] : [" + ("idToken".equals(reqKey) ? "****" : response) + "]");
		return response;
	}

	private String getQueryString(JSONObject inputReqJson) {
		String inputQuery = "";
		try {
			if (inputReqJson.has("rawInputs")) {
				JSONArray rawInputReqJsonArr = inputReqJson.getJSONArray("rawInputs");
				JSONObject rawInputReqJson = rawInputReqJsonArr.getJSONObject(0);

				inputQuery = getJsonStringValue(rawInputReqJson, "query");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BaseLogger.log("2", null, null, "inputQuery : [" + inputQuery + "]");
		return inputQuery;
	}
	 
	private GoogleSignInIdToken idToken(String id_token) {
	
		try {
			// A malformed token is rethrown as RuntimeException, which createUserInfoByGmailId
			// catches.
			DecodedJWT jwt = JWT.decode(id_token);
			return new GoogleSignInIdToken(jwt.getClaim("iss").asString(), jwt.getClaim("sub").asString(), jwt.getClaim("aud").asString(), jwt.getClaim("exp").asLong(), jwt.getClaim("iat").asLong(), jwt.getClaim("email").asString(), jwt.getClaim("name").asString());
		} catch (JWTDecodeException e) {
			BaseLogger.log("3",userInfo, null, "Exception in idToken");
			throw new RuntimeException(e);
		}
	}

	private JSONObject processInputText(Map<String, Map<String, String>> pythonServices,String inputText,JSONObject inputArgJson, String intentParam) throws Exception {
		
		JSONObject pythonRespJson = new JSONObject();
		
		try {
				boolean inferred = false;
				String intents="";
				String processResponse="";
				String userId = "";
				String uuid = "";
				
				// USER_ID and UUID are required here. When either is absent getString throws, the
				// catch below logs it, and an empty object is returned, so no intent is resolved.
				userId = inputArgJson.getString("USER_ID");
				uuid = inputArgJson.getString("UUID");
				
				EventManagerEJB eventManagerEJB = new EventManagerEJB();
				StringBuffer valueXmlString =  new StringBuffer();
				valueXmlString.append("<Root>\r\n");
				valueXmlString.append("<Detail1 domID='1' >\r\n");
				// The event receives text, user id and uuid joined by "~", e.g. "show
				// sales~u1~abc".
				valueXmlString.append("<input_string><![CDATA["+escapeCdata(inputText+"~"+userId+"~"+uuid)+"]]></input_string>\r\n");
				valueXmlString.append("</Detail1 >\r\n");
				valueXmlString.append("</Root>");
				BaseLogger.log("3",null,null,"valueXmlString : ["+valueXmlString+"]");
				
				String XTRA_PARAMS = getXtraParams();
				
				if(eventManagerEJB.isEventExist("bis_intent", "process_intent", userInfo)) {
					processResponse = eventManagerEJB.executeSystemEventByServiceCode("bis_intent", "process_intent", "1", "process_intent_default", valueXmlString.toString(), valueXmlString.toString(), XTRA_PARAMS, "1", userInfo);
				}
				
				
				processResponse = checkNull(processResponse);
				BaseLogger.log("3",userInfo, null, "processResponse : ["+processResponse+"]");
				if(processResponse.length() > 0)
				{	
					// A response containing "Errors" is passed back whole under system_exception,
					// which invokeIntent returns as the exception result.
					if(processResponse.indexOf("Errors") !=-1){
						pythonRespJson.put("system_exception",processResponse);
						BaseLogger.log("3",userInfo, null, "pythonRespJson 1297:::::: "+pythonRespJson);
					} else {
					JSONObject response = new JSONObject(processResponse);
					BaseLogger.log("3",userInfo, null, "response : ["+response+"]");
					JSONObject modelResult = response.getJSONObject("intent");
					BaseLogger.log("3",userInfo, null, "modelResult ["+modelResult+"]");
					float confidence = (float) modelResult.getDouble("confidence");
					BaseLogger.log("3",userInfo, null, "confidence1 ["+confidence+"]");
					// A confidence of 0.63 becomes 63.0. Below MAX_INTENT_PERC, the ranking is
					// scanned for alternative intents.
					confidence = confidence * 100;
					BaseLogger.log("3",userInfo, null, "confidence2 ["+confidence+"]");
					String bisIntentId = modelResult.getString("name");
					
					
					if(confidence < CommonConstants.MAX_INTENT_PERC){
						
					HashMap<String, String> intentDetailMap = new HashMap<String, String>();
					JSONArray intentPredictions = response.getJSONArray("intent_ranking");
					BaseLogger.log("3",userInfo, null, "intentPredictions ["+intentPredictions+"], length ["+intentPredictions.length()+"]");
					if( intentPredictions.length() > 0 ){
						for(int i = 0; i < intentPredictions.length(); i++)
						{			
								JSONObject objects = (JSONObject)intentPredictions.get(i);					
								intentDetailMap.put(objects.getString("name"), objects.get("confidence").toString());
						}
					
						if(intentDetailMap != null && intentDetailMap.size() > 0){
							intents = getIntents(intentDetailMap, bisIntentId);
						}
					}
					
					BaseLogger.log("3",userInfo, null, "intentDetailMap ["+intentDetailMap+"], intents ["+intents+"]");
				}
					// Mutates the caller's inputArgJson: INPUT_TEXT is dropped and NER plus the
					// upper-cased intent id are added. intentParam is then rebuilt from it, so the
					// intent runs without the raw text.
					if(inputArgJson.has("INPUT_TEXT"))
					inputArgJson.remove("INPUT_TEXT");
					inputArgJson.put("NER", response.get("entities"));
					inputArgJson.put("BIS_INTENT_ID", bisIntentId.toUpperCase());
					intentParam = String.valueOf(inputArgJson);
					BaseLogger.log("3",userInfo, null, "Model intent ["+bisIntentId+"], intentParam ["+intentParam+"]");
					inferred = true;
					
					pythonRespJson.put("inferred", inferred);
					pythonRespJson.put("intents", intents);
					pythonRespJson.put("inputArgJson", inputArgJson);
					pythonRespJson.put("bisIntentId", bisIntentId);
					pythonRespJson.put("intentParam", intentParam);
					pythonRespJson.put("nlp_details", response.get("nlp_details"));
					pythonRespJson.put("pinecone_intent_id", response.get("pinecone_intent_id"));
					pythonRespJson.put("intent_descr", response.get("intent_descr"));
				}
				}
		}catch(Exception e) {
			e.printStackTrace();
			BaseLogger.log("0",userInfo, null, "Exception in python service["+e.getMessage()+"]");
		}
		return pythonRespJson;
	}
	
	@GET
	@Path("/trainIntent")
	@Produces(MediaType.APPLICATION_JSON)
	public void trainIntent(@Context HttpServletRequest request)throws Exception {
	
		String trainResponse = "";
		String excpInfo = "";
		String respReturned = "";
		try {
			String action = request.getParameter("action");
			BaseLogger.log("3", null, null, "action : [" + action + "]");
			String params = checkNull(request.getQueryString());
			BaseLogger.log("3", null, null, "params : [" + params + "]");
			setUserInfo(null, request);
			BaseLogger.log("3", null, null, "USER_INFO : [" + userInfo + "]");
			// Needs a session user. Called with null JSON, setUserInfo never tries a Google token.
			if(userInfo == null) {
				throw new Exception("SESSION_EXPIRED");
			}
			String requestedTerm = getChgTerm(request);
			BaseLogger.log("3", null, null, "requestedTerm : [" + requestedTerm + "]");
			StringBuffer valueXmlString =  new StringBuffer();
			valueXmlString.append("<Root>\r\n");
			valueXmlString.append("<Detail1 domID='1' >\r\n");
			// action goes into CDATA only after escaping.
			valueXmlString.append("<train_option><![CDATA["+ escapeCdata(action) +"]]></train_option>\r\n");
			valueXmlString.append("</Detail1>\r\n");
			valueXmlString.append("</Root>");
			String XTRA_PARAMS = getXtraParams();
			EventManagerEJB eventManagerEJB = new EventManagerEJB();
			if(eventManagerEJB.isEventExist("bis_intent", "train_intent", userInfo)) {
				trainResponse = eventManagerEJB.executeSystemEventByServiceCode("bis_intent", "train_intent", "1", "train_intent_default", valueXmlString.toString(), valueXmlString.toString(), XTRA_PARAMS, "1", userInfo);
			}
			trainResponse = checkNull(trainResponse);
			BaseLogger.log("3",userInfo, null, "dataString  ["+trainResponse+"]");
			if(trainResponse.length() > 0) {	
				respReturned = "1";
			} else {
				respReturned = "0";
			}			
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception : trainIntent : [" + e.getMessage() + "]");
			String excpMsg = e.getMessage();
			if ("Session Expired".equalsIgnoreCase(excpMsg)) {
				respReturned = "2";
			} else {
				respReturned = "3";
			}
			excpInfo =  new ITMException("JSON", e).getMessage();
		}
	}
	
	private String getXtraParams() {
	
	String XTRA_PARAMS_SEPARATOR = "~~";
	String user_lang = "en";
	String user_country = "US";
	
	// key=value pairs are joined by "~~", e.g. "loginCode=u1~~loginEmpCode=...". Requires a
	// non-null userInfo. Language and country are fixed to en and US.
	return "loginCode=" + userInfo.getLoginCode() + XTRA_PARAMS_SEPARATOR + "loginEmpCode=" + userInfo.getEmpCode()
	+ XTRA_PARAMS_SEPARATOR + "loginSiteCode=" + userInfo.getSiteCode() + XTRA_PARAMS_SEPARATOR + "entityCode="
	+ userInfo.getEntityCode() + XTRA_PARAMS_SEPARATOR + "profileId=" + userInfo.getProfileId()
	+ XTRA_PARAMS_SEPARATOR + "userType=" + userInfo.getUserType() + XTRA_PARAMS_SEPARATOR + "runMode=I"
	+ XTRA_PARAMS_SEPARATOR + "user_lang=" + user_lang + XTRA_PARAMS_SEPARATOR + "user_country=" + user_country
	+ XTRA_PARAMS_SEPARATOR + "site_code=" + userInfo.getSiteCode() + XTRA_PARAMS_SEPARATOR + "termId="
	+ userInfo.getRemoteHost() + XTRA_PARAMS_SEPARATOR + "chgTerm=" + userInfo.getRemoteHost()
	+ XTRA_PARAMS_SEPARATOR + "objName=" + "bis_intent";
	}

	private void setAuthenticatedByTokenGmail(boolean flag) {
		 isAuthenticatedByTokenGmail = flag;
	}

	private boolean getAuthenticatedByTokenGmail() {
		return isAuthenticatedByTokenGmail;
	}

	private void setAvailIdToken(boolean flag) {
		isIdTokenAvailable = flag;	
	}

	private boolean getAvailIdToken() {
		return isIdTokenAvailable;
	}

}
