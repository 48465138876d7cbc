/*
 * Runs the follow-up actions configured for a saved transaction, and hands EDI input to batch
 * loading. executeFollowupactions splits a delimited message into transaction XML, object, key and
 * user details, then reads the OBJ_FOLLOWUP_ACT rows for the object and action. For each row it
 * takes a sequence id, inserts a FOLLOW_UP_ACTIONS_LOGS row, tests the row's condition, dispatches
 * on the action type to a helper, and rewrites that log row with the outcome.
 * executeFollowUpEDIService parses a JSON message, can store the input in a NoSQL collection, and
 * passes it to batch loading, keeping the batch id in batchIDShare. Most helpers open and close
 * their own connection to the user's transaction database.
 */
package ibase.webitm.utility;

import ibase.communication.Communication;
import ibase.core.genprocess.jb.GenProcessPersistJB;
import ibase.ejb.E12SMSComp;
import ibase.ejb.E12TelegramComp;
import ibase.system.config.ConnDriver;
import ibase.system.config.nosql.NoSQLConnDriver;
import ibase.system.config.resource.NoSQLConnection;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.MongoDBHandler;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.E12CreateBatchLoadEjb;
import ibase.webitm.ejb.EventManagerEJB;
import ibase.webitm.ejb.TransactionEmailTempltEJB;
import ibase.webitm.ejb.ValidatorEJB;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bson.types.ObjectId;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The class has one field, batchIDShare. A caller that wants the batch id must read it through
 * getBatchIDShare on the same instance that ran executeFollowUpEDIService.
 */
public class JMSFollowupActions {
	 /**
	  * Starts empty. It is set only by executeFollowUpEDIService once batch loading returns, and
	  * then holds the null-checked batch id, which can itself be empty.
	  */
	 String batchIDShare =""; 
	
	/**
	 * Returns the value stored by the latest executeFollowUpEDIService call on this instance. A
	 * call that failed before the batch-load step leaves the earlier value in place.
	 */
	public String getBatchIDShare() {
		return batchIDShare;
	}
	
/**
 * The message must hold at least eight fields joined by "!~~!". With fewer, reading inputArr
 * throws before any log row exists, and the catch below rethrows it as ITMException without
 * touching FOLLOW_UP_ACTIONS_LOGS. A null message returns at once and does nothing.
 */
public void executeFollowupactions(String jmsData)throws RemoteException,ITMException{
		E12GenericUtility e12GenericUtility = new E12GenericUtility();
		Connection conn = null;
		Document detailDom = null;
		PreparedStatement pstmt = null;
		ResultSet resultSet = null;
		Connection newConn = null;
		// A copy of the user's transaction database kept outside the try. The catch block needs it
		// to update the log row, because transDB is declared inside the try.
		String userTransDB = "";
		// Id of the FOLLOW_UP_ACTIONS_LOGS row for the action now running. The catch marks that
		// row with result X. While it is still empty, no row exists and the catch skips the
		// update.
		String follwUpActioTranId = "";
		// Declared outside the loop so the catch can record COND_MATCHED as 1 or 0 for the row
		// that failed. It keeps the last evaluated value across rows.
		boolean isValid = false;
		HashMap<String, String> xtraparamsValMap = new HashMap<>();
		// Separates the key=value pairs of the XTRA_PARAMS string built for system events, as in
		// "loginCode=U1~~runMode=I".
		final String XTRA_PARAMS_SEPARATOR = "~~";
		// Language and country are fixed values. They are passed to system events as user_lang and
		// user_country, whatever the user info holds.
		String user_lang = "en";
		String user_country = "US";
        try{
        	if(jmsData!=null){
        		
        	// The fields come in this order: 0 transaction XML, 1 object name, 2 form context, 3
        	// key column names, 4 transaction id, 5 action id, 6 extra parameters, 7 serialized
        	// user info, and an optional 8 core model id.
        	String inputArr [] = jmsData.split("!~~!");
        		JMSLogger.log("1",null,null,new StringBuilder("added new JMSFollowupActions.executeFollowupactions()").append(" inputArr size:[").append(inputArr.length).append("]").toString());
        	
        		String xmlString=inputArr[0];
        		String objName=inputArr[1];
        		String objContext=inputArr[2];
        		String pkNames=inputArr[3];
        		String tranId=inputArr[4];
        		String action=inputArr[5];
        		String xtraParams=inputArr[6];
        		// The eighth field is a serialized UserInfoBean. All later database work uses its
        		// transaction database.
        		UserInfoBean userInfo = new UserInfoBean(inputArr[7]);
        		String coreModelId = "";
        		// Only the workflow action type reads coreModelId. If the ninth field is absent it
        		// stays empty.
        		if(inputArr.length>8)
        		coreModelId = inputArr[8];
                String transDB = userInfo.getTransDB();
                userTransDB = transDB;
				JMSLogger.log("3", userInfo, null,
						new StringBuilder("JMSFollowupActions.executeFollowupactions() transDB :[").append(transDB).append("]").toString());
				JMSLogger.log("3", userInfo, null,
						new StringBuilder("JMSFollowupActions.executeFollowupactions() objName :[").append(objName).append("]").toString());
				JMSLogger.log("3", userInfo, null,
						new StringBuilder("JMSFollowupActions.executeFollowupactions() objContext :[").append(objContext).append("]").toString());
				JMSLogger.log("3", userInfo, null,
						new StringBuilder("JMSFollowupActions.executeFollowupactions() pkNames :[").append(pkNames).append("]").toString());
				JMSLogger.log("3", userInfo, null,
						new StringBuilder("JMSFollowupActions.executeFollowupactions() tranId :[").append(tranId).append("]").toString());
				JMSLogger.log("3", userInfo, null,
						new StringBuilder("JMSFollowupActions.executeFollowupactions() action :[").append(action).append("]").toString());
				JMSLogger.log("3", userInfo, null,
						new StringBuilder("JMSFollowupActions.executeFollowupactions() xtraParams :[").append(xtraParams).append("]").toString());
				JMSLogger.log("3", userInfo, null,
						new StringBuilder("JMSFollowupActions.executeFollowupactions() coreModelId :[").append(coreModelId).append("]").toString());
				// A failure while updating the XML with the key values is logged and swallowed.
				// The XML as received is then parsed instead.
				try{
					if(xmlString!=null){
				       xmlString=e12GenericUtility.updateXMLString(pkNames, tranId, xmlString, userInfo);
					}
				}catch (Exception e) {
					JMSLogger.log("3", userInfo, null,
							new StringBuilder("JMSFollowupActions.executeFollowupactions xmlString Exception p :[").append(e).append("]").toString());
		        }
				JMSLogger.log("3", userInfo, null,
						new StringBuilder("JMSFollowupActions.executeFollowupactions() xmlString :[").append(xmlString).append("]").toString());
				
					// detailDom is the parsed transaction. Conditions, email, callDB and the
					// user_device lookup read field values from it by form number.
					detailDom = e12GenericUtility.parseString(xmlString);
				JMSLogger.log("3", userInfo, null,
								new StringBuilder("JMSFollowupActions.executeFollowupactions() detailDom :[").append(detailDom).append("]").toString());
				
				// A user_device record that arrives without a transaction id takes its TRAN_ID
				// from USER_DEVICE, matched on user_id and device_id__push in form 1. A null
				// database name makes getDBColumnValue use the "Driver" connection. If no row
				// matches, checkNull turns the null into an empty string.
				if("user_device".equalsIgnoreCase(objName) && "".equals(e12GenericUtility.checkNull(tranId)))
				{
					String userId=e12GenericUtility.getColumnValue("user_id",detailDom,"1");
					String deviceIdPush=e12GenericUtility.getColumnValue("device_id__push",detailDom,"1");
					StringBuilder  whereCondtion = new StringBuilder();
					// the values are bound as parameters of the SQL
					whereCondtion.append(" WHERE USER_ID = ? ");
					whereCondtion.append(" AND DEVICE_ID__PUSH = ? ");
					tranId=e12GenericUtility.checkNull(getDBColumnValue("USER_DEVICE","TRAN_ID",whereCondtion.toString(), null, userId, deviceIdPush));
					JMSLogger.log("3", userInfo, null,
							new StringBuilder("JMSFollowupActions.executeFollowupactions() tranId in if :[").append(tranId).append("]").toString());
						}

				
				// getValueFromXTRA_PARAMS returns "-1" for a key that is absent. So a message
				// without loginCode records "-1" as USER_ID in the log rows.
				String userId = getValueFromXTRA_PARAMS(xtraParams, "loginCode", userInfo);
				String loginEmpCode = getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode", userInfo);
				String loginSiteCode = getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode", userInfo);
				String profileId = getValueFromXTRA_PARAMS(xtraParams, "profileId", userInfo);
				// This map is only logged here. Later code reads the local variables, not the map.
				xtraparamsValMap.put("loginCode", userId);
				xtraparamsValMap.put("loginEmpCode", loginEmpCode);
				xtraparamsValMap.put("loginSiteCode", loginSiteCode);
				xtraparamsValMap.put("profileId", profileId);

				JMSLogger.log("2", userInfo, "", new StringBuilder("xtraparamsValMap : [").append(xtraparamsValMap).append("]").toString());

				// The menu description for window "w_"+objName is passed as title to sendEmail and
				// sendSMS. It is null when ITM2MENU has no row.
				String title = getDBColumnValue("ITM2MENU", "DESCR", "WHERE WIN_NAME = ?",
						userInfo.getTransDB(), new StringBuilder("w_").append(objName).toString());
				JMSLogger.log("3", userInfo, null,
						new StringBuilder("JMSFollowupActions.executeFollowupactions() tite :[").append(title).append("]").toString());

				// This connection runs the action query and the sequence-id calls, and is closed
				// in finally. The log rows are written on separate connections.
				ConnDriver connDriver = new ConnDriver();
				conn = connDriver.getConnectDB(transDB);
				// The REF_SER of the transaction window is stored in every log row this message
				// creates. It is null when TRANSETUP has no matching row.
				String refSer = getDBColumnValue("TRANSETUP", "REF_SER", "WHERE TRAN_WINDOW = ?",
						userInfo.getTransDB(), new StringBuilder("w_").append(objName).toString());
				
				
				
				// Zero, one or many action rows can match the object and action. Each is logged
				// and run in turn, and no match means nothing is logged.
				String sql = "SELECT ACTION_TYPE, ACTION_INFO, CONDITIONAL_EXPRESSION, CONDITIONAL_INPUT FROM OBJ_FOLLOWUP_ACT WHERE OBJ_NAME = ? AND ACTION_ID = ?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, objName);
				pstmt.setString(2, action);
				resultSet = pstmt.executeQuery();
				JMSLogger.log("3", userInfo, null,"JMSFollowupActions.executeFollowupactions() sql executed");

				// The result set stays open across all helper calls in the loop. The helpers use
				// their own connections, so this connection is touched only by the sequence call,
				// which commits on it.
				while (resultSet.next()) {
					follwUpActioTranId = getFollwUpActionsNextSeqId(conn);
					insertFollwUpActionData(transDB, follwUpActioTranId, userId, objName, refSer, tranId, action);
					JMSLogger.log("3", userInfo, null,
							"JMSFollowupActions.executeFollowupactions() in while"); 
					// checkNull turns a null column into "", which the condition and dispatch
					// tests below rely on.
					String actionType = e12GenericUtility.checkNull(resultSet.getString("ACTION_TYPE"));
					String actionInfo = e12GenericUtility.checkNull(resultSet.getString("ACTION_INFO"));
					String condnalInput = e12GenericUtility.checkNull(resultSet.getString("CONDITIONAL_INPUT"));
					String condnalExprn = e12GenericUtility.checkNull(resultSet.getString("CONDITIONAL_EXPRESSION"));
					JMSLogger.log("2", userInfo, "", new StringBuilder("In FollowupActions actionType:[").append(actionType).append("]").toString());
					JMSLogger.log("2", userInfo, "", new StringBuilder("In FollowupActions actionInfo:[").append(actionInfo).append("]").toString());
					JMSLogger.log("2", userInfo, "", new StringBuilder("In FollowupActions condnalInput:[").append(condnalInput).append("]").toString());
					JMSLogger.log("2", userInfo, "", new StringBuilder("In FollowupActions condnalExprn:[").append(condnalExprn).append("]").toString());
					// Choice of test: both expression and input set runs the script evaluation,
					// and an expression of GenValidate with no input calls the validator. Any
					// other case counts as matched. For example, expression "amt > 0" with an
					// empty input is treated as true, and so is an empty expression.
					if(!"".equals(condnalExprn) && !"".equals(condnalInput)){
					isValid = evaluateExpression(detailDom, objContext, condnalExprn, condnalInput, userInfo);
					}else if (!"".equals(condnalExprn)&& condnalExprn.equalsIgnoreCase("GenValidate")) {
						
						JMSLogger.log("2", userInfo, "", "In JMSFollowupAction else if line no 158:");
						isValid=callGenvalidate(objName,objContext, xmlString, xtraParams, userInfo,follwUpActioTranId);
						
					}else{
						isValid = true;
					}
					
					JMSLogger.log("3", userInfo, null,
							new StringBuilder("JMSFollowupActions.executeFollowupactions() expression result :[").append(isValid).append("]").toString());
					// The action type picks the channel. result is a tag such as "Email~~" that
					// goes in front of the helper's response in the stored detail. Types W, G and
					// D set no tag, and an unknown type runs nothing but is still logged as S.
					if (isValid) {
						String result="";
						String responseStr="";
						
						// For E, ACTION_INFO is the MAIL_FORMAT code and the action id is passed
						// upper-cased.
						if ("E".equals(actionType)) {
							responseStr = sendEmail(detailDom, actionInfo, action.toUpperCase(), objName, tranId, title, userInfo,pkNames);
							result="Email~~";
							
						}else if ("S".equals(actionType)) {
							JMSLogger.log("3", userInfo, null,
									"-->Calling JMSFollowupActions.executeFollowupactions() for action_type = S");
							// For S, the whole raw message is passed, not the DOM. sendSMS splits
							// it again to get the transaction XML.
							responseStr = sendSMS(jmsData,actionInfo, action.toUpperCase(), objName, tranId, title, userInfo);
							result="SMS~~";
							
						}else if ("C".equals(actionType)) {
							// For C and P, the Communication class handles the send with the raw
							// XML and ACTION_INFO. responseStr stays empty, so the row is recorded
							// as S unless communicate throws.
							Communication communication = new Communication();
							communication.communicate("Telegram",xmlString,userInfo,objName,tranId,actionInfo);
							JMSLogger.log("3", userInfo, null,
									"FollowupActions sendTelegram Successfully.");
							result="Telegram~~";
						}else if ("P".equals(actionType)) {
							BaseLogger.log("3",null,null,"Inside the  P case ----> ");
							Communication communication = new Communication();
							communication.communicate("WhatsApp",xmlString,userInfo,objName,tranId,actionInfo);
							JMSLogger.log("3", userInfo, null,
									"FollowupActions sendWhatApp Successfully....");
							result="WhatsApp~~";
						}else if ("R".equals(actionType)) {
							// For R and U, only the tag is set. No call is made, and the row
							// records just "WebService~~" or "URL~~".
							result="WebService~~";
						}else if ("U".equals(actionType)) {
							result="URL~~";
							
						}else if ("T".equals(actionType)) {//actionType 'T' for system event
							JMSLogger.log("0", userInfo, "", "Inside actionType T");
							EventManagerEJB eventManager = new EventManagerEJB();
							eventManager.setUserInfo(userInfo);
							// A system event runs only when transDB is non-empty and not the text
							// "null". Otherwise responseStr stays empty and the row records
							// "SystemEvent~~" alone.
							if (transDB != null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length() > 0) {
								// The parameters come from userInfo, not from the message's own
								// xtraParams, and runMode is fixed to I. The remote host serves as
								// both termId and chgTerm.
								String XTRA_PARAMS = new StringBuilder().append("loginCode=").append(userInfo.getLoginCode()).append(XTRA_PARAMS_SEPARATOR)
								.append("loginEmpCode=").append(userInfo.getEmpCode()).append(XTRA_PARAMS_SEPARATOR).append("loginSiteCode=")
								.append(userInfo.getSiteCode()).append(XTRA_PARAMS_SEPARATOR).append("entityCode=").append(userInfo.getEntityCode())
								.append(XTRA_PARAMS_SEPARATOR).append("profileId=").append(userInfo.getProfileId()).append(XTRA_PARAMS_SEPARATOR)
								.append("userType=").append(userInfo.getUserType()).append(XTRA_PARAMS_SEPARATOR).append("runMode=I").append(XTRA_PARAMS_SEPARATOR)
								.append("user_lang=").append(user_lang).append(XTRA_PARAMS_SEPARATOR).append("user_country=").append(user_country)
								.append(XTRA_PARAMS_SEPARATOR).append("site_code=").append(userInfo.getSiteCode()).append(XTRA_PARAMS_SEPARATOR)
								.append("termId=").append(userInfo.getRemoteHost()).append(XTRA_PARAMS_SEPARATOR).append("chgTerm=")
								.append(userInfo.getRemoteHost()).append(XTRA_PARAMS_SEPARATOR).append("objName=").append(objName).toString();
								// The transaction XML is passed as both XML arguments. The
								// response may carry COMP_TRACE and re-init tags, which
								// updateFollwUpActionData pulls out later.
								responseStr = eventManager.executeSystemEvent(objName,actionInfo,null, xmlString, xmlString, XTRA_PARAMS, null, userInfo);
								
								BaseLogger.log("3",null,null,"responseStr gsb ["+responseStr+"]" );
								
							   }
							
							result="SystemEvent~~";
						}
						else if("W".equals(actionType)){
								// coreModelId travels as the editor id. The default text "In
								// Triggered workflow" comes back when no workflow starts.
								responseStr = triggerWorkflow(userId,coreModelId,tranId,objName,userInfo);
								  
									}
						else if("G".equals(actionType)){
							  // ACTION_INFO is a GPROC_DESIGN process id. The SQL model is read as
							  // JSON, so a missing row yields "" and new JSONObject throws, which
							  // the outer catch records as X.
							  String sqlModelData = getSqlModelData(actionInfo,userInfo,"GPROC_DESIGN");
							  JSONObject sqlModelObj = new JSONObject(sqlModelData);
							  String databaseDetail = checkNull(sqlModelObj.optString("DATABASE_DETAIL"));
							  String databaseType = "";
							  // DATABASE_DETAIL is optional. When present it must be JSON with an
							  // integer TYPE, which becomes the database type string, for example
							  // TYPE 2 gives "2".
							  if(!"".equals(databaseDetail)){
								  JSONObject databaseDetailJson = new JSONObject(databaseDetail);
								  int type = databaseDetailJson.getInt("TYPE");
								  databaseType = String.valueOf(type);
							  }

							  // "false" selects GPROC_DESIGN rather than DASHBOARD_DEFINITION as
							  // the source of the process SQL.
							  String sourceSql = getSourceSQL(actionInfo,userInfo,"false");
							  // The key columns of the window are paired with the comma-separated
							  // tranId to form the persist arguments.
							  JSONObject argumentListObj = getArgumentList(objName,tranId,userInfo);
							  String argumentList = argumentListObj.toString();
							  GenProcessPersistJB persistJB = new GenProcessPersistJB();
							  responseStr = persistJB.persist(actionInfo, argumentList, databaseType, databaseDetail, sourceSql, "", userInfo);
					}
				
				else if("D".equals(actionType)){
				// For D, ACTION_INFO names a database function whose parameters are filled from
				// form 1 of the transaction.
				responseStr = callDB(xtraParams, detailDom, userInfo, actionInfo);
			    }
				// A null response becomes "". For example, tag "Email~~" and response "<Root/>"
				// give "Email~~<Root/>", while the error check below reads only "<Root/>".
				String actionResponse = responseStr != null ? responseStr : "";
				responseStr=result.concat(actionResponse);
				String status="S";
				// Status becomes E only if the response contains "<Errors>" and isErrorNodeFound
				// also confirms an error node. Any other response is recorded as S. Both read the
				// action's own response, without the channel tag.
				if (responseStr != null && actionResponse.indexOf("<Errors>") != -1) {
					boolean isErrorNodeFound = new E12GenericUtility().isErrorNodeFound(actionResponse);
					if (isErrorNodeFound) {
						status="E";
					 }
				   }
				 // The row gets COND_MATCHED 1. The update strips "SystemEvent~~", pulls out trace
				 // and re-init values, and cuts the detail to 500 characters.
				 updateFollwUpActionData(follwUpActioTranId, transDB, "1",status, responseStr);
				}
				else{
					// Rows whose condition is false are still logged, with COND_MATCHED 0, status
					// S and this fixed text.
					String responseStr="Condition not matched.";
					updateFollwUpActionData(follwUpActioTranId, transDB, "0","S",responseStr);
				}
				}			
	         	}//if data not null
			
        	}catch (Exception e) {
		    // The error text is cut to 500 characters to fit the same detail column used by
		    // updateFollwUpActionData.
		    ITMException ie = new ITMException(e);
			String exception = ie.getMessage();
			if("".equals(exception)) {
			}else {
				if(exception.length()>500)exception = exception.substring(0,500);
			}
			try{
				// The log row is marked X only once a sequence id and database are known. A
				// failure of that update is printed and ignored, so the original exception is the
				// one rethrown.
				if(!"".equalsIgnoreCase(follwUpActioTranId) && !"".equalsIgnoreCase(userTransDB)){
				if(isValid){
				updateFollwUpActionData(follwUpActioTranId, userTransDB, "1","X",exception);
				}else{
				updateFollwUpActionData(follwUpActioTranId, userTransDB, "0","X",exception);	
				}
				}
			}catch(Exception edd){
				edd.printStackTrace();
			}
			// Rows not yet reached are not logged, because the loop stops at the first failure.
			throw new ITMException(e);
		}finally {
			// The closes run on success and failure. A close error is thrown as ITMException from
			// finally and takes the place of any exception already on its way out.
			try	{
				if (resultSet != null){
					resultSet.close();
					resultSet = null;
				}
				if (pstmt != null){
					pstmt.close();
					pstmt = null;
				}	
				if (conn != null){
					conn.close();
					conn = null;
				}
			} catch (SQLException e)
			{
				throw new ITMException(e);
			}
		} 
    	}//end of method

	/**
	 * Posts queryParam to CommonConstants.TOMCAT_HOME plus URI, using the given session id. The
	 * reply bytes are decoded with the platform default charset. A null queryParam sends no body
	 * stream.
	 */
	private String invokeGenProcessPersistService(String URI, String queryParam, String sessionId) throws ITMException {
		String response = "";
		E12GenericUtility genericUtility = new E12GenericUtility();
		InputStream postDataStream = null;
		try {
			BaseLogger.log("3", null, null, "invokeGenProcessPersistService URI [" + URI + "] queryParam [" + queryParam + "]");
			// URI is appended as given, so it must start where TOMCAT_HOME ends, for example with
			// a leading slash if TOMCAT_HOME has none.
			String requestURL = CommonConstants.TOMCAT_HOME + URI;
			if (queryParam != null) {
				postDataStream = new ByteArrayInputStream(queryParam.getBytes());
			}
			byte[] resultBytes = E12GenericUtility.makeRequest(requestURL, postDataStream, 0, sessionId);
			response = new String(resultBytes);
			BaseLogger.log("3", null, null, "invokeGenProcessPersistService response [" + response + "]");
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "JSMFollowupActions callEXTWebService Exception[" + e.getMessage() + "]");
			throw new ITMException(e);
		}
		return response;
	}

	/**
	 * Return value of 'XTRA_PARAMS'
	 * 
	 */
	private String getValueFromXTRA_PARAMS(String xtraParams, String searchParam,UserInfoBean userInfo
			) throws RemoteException,ITMException {

		// Stays "-1" when the key is not found. Callers store that value as is, so "-1" is their
		// sign of a missing key.
		String argument = "-1";
		int equalsPos = 0;
		int endPos = 0;
		try {
			// The search is a plain substring match, and the first occurrence wins. A key that
			// appears inside an earlier key name or value would be matched there.
			int searchParamPos = xtraParams.indexOf(searchParam);
			if (searchParamPos != -1) {
				equalsPos = xtraParams.indexOf("=", searchParamPos);
				// The value ends at the first '~' after '='. For "loginCode=U1~~loginEmpCode=E7",
				// searching loginEmpCode gives "E7". A value that contains '~' is cut short, and
				// the last pair runs to the end of the string.
				endPos = xtraParams.indexOf("~", equalsPos);
				if (endPos < 0)
					endPos = xtraParams.length();
				argument = xtraParams.substring(equalsPos + 1, endPos);

				// The text values "null" and "undefined", in any case, become "". A null
				// xtraParams makes indexOf throw, which is rethrown as ITMException.
				if (argument != null && ("null".equalsIgnoreCase(argument) || "undefined".equalsIgnoreCase(argument)))
					argument = "";
			}
			
			JMSLogger.log("3", userInfo, null,new StringBuilder("Value of ").append(searchParam).append(" : ").append(argument).toString());

		} catch (Exception e) {
			throw new ITMException(e);
		}
		return argument;
	}
	
	
	

	/**
	 * Retrieve the column value from table based on given input.
	 * 
	 */
	private String getDBColumnValue(String tableName,String columnName,String condition,String transDB)throws ITMException{
		// The empty array binds nothing, so the condition must contain no '?' placeholders.
		return getDBColumnValue(tableName, columnName, condition, transDB, new String[0]);
	}

	/**
	 * The SQL is " SELECT column FROM table condition", with only params bound, in order, to the
	 * '?' marks. Returns the first column of the first row, or null when no row matches. For
	 * example, ("ITM2MENU","DESCR","WHERE WIN_NAME = ?", db, "w_x") runs " SELECT DESCR FROM
	 * ITM2MENU WHERE WIN_NAME = ?" with "w_x".
	 */
	private String getDBColumnValue(String tableName,String columnName,String condition,String transDB,String... params)throws ITMException{

		String sql = "";
		String returnValue = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
		try {

			ConnDriver connDriver = new ConnDriver();
			 // A null, empty or "null" database name falls back to the "Driver" connection. Any
			 // other name opens that transaction database.
			 if(transDB!=null && !"null".equalsIgnoreCase(transDB.trim())&&transDB.trim().length()>0){
					conn = connDriver.getConnectDB(transDB);
					}else{
						conn = connDriver.getConnectDB("Driver");
					}
			 // Table, column and condition are joined into the SQL text. Callers must pass only
			 // fixed names and conditions and put every value in params.
			 sql = new StringBuilder(" SELECT ").append( columnName).append( " FROM ").append(tableName).append(" ").append(condition).toString(); 
			
			pstmt = conn.prepareStatement(sql);
			// The number of params must match the '?' count in the condition. A mismatch throws
			// from the driver and is rethrown as ITMException.
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					pstmt.setString(i + 1, params[i]);
				}
			}
			rs = pstmt.executeQuery();
			// Only one row is read, so when several rows match, which one wins depends on the
			// database's row order.
			if (rs.next()) {
				returnValue = rs.getString(1);
			}
			// Closing here and nulling the references lets finally skip them and close only the
			// connection.
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		} catch(Exception exp) {
			throw new ITMException(exp);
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
				if(conn!=null){
					conn.close();
					conn=null;
				}
			} catch(SQLException se){
				throw new ITMException(se);
			}
		}
		return returnValue;
	}

	/**
	 * Method for evaluate condition
	 * 
	 */
	private boolean evaluateExpression(Document detailDom, String objContext, String condnalExprn,
			String condnalInput,
			UserInfoBean userInfo) throws ITMException {

		String fieldName = "";
		String fieldValue = "";
		boolean result=false;
		E12GenericUtility e12GenericUtility = new E12GenericUtility();
		try {

			JMSLogger.log("2", userInfo, null,
					new StringBuilder("In evaluateExpression Conditional Expression : [").append(condnalExprn).append("]").toString());

			// An empty expression returns false without creating a script engine.
			if (condnalExprn != null && condnalExprn.length() > 0) {
				
				ScriptEngineManager manager = new ScriptEngineManager();
		        // The "js" engine comes from the runtime. If none is installed, getEngineByName
		        // returns null and the first put throws, which is rethrown as ITMException.
		        ScriptEngine scriptEngine = manager.getEngineByName("js");
						
				// With an empty input the expression is never evaluated and the result stays
				// false. executeFollowupactions calls this only when both are non-empty.
				if (condnalInput != null && condnalInput.length() > 0) {

					JMSLogger.log("2", userInfo, null,
							new StringBuilder("In evaluateExpression Conditional Input : [").append(condnalInput).append("]").toString());

					// Each input is "form:field" or just "field", which means form 1. For
					// "2:qty,amount", qty is read from form 2 and amount from form 1, and both
					// become script variables, so "qty > 0 && amount != ''" can refer to them.
					String[] condnalInputArr = condnalInput.split(",");

					for (int i = 0; i < condnalInputArr.length; i++) {
						String formNo="";

						String inputStr = e12GenericUtility.checkNull(condnalInputArr[i]);
						JMSLogger.log("2", userInfo, null,
								new StringBuilder("In evaluateExpression inputStr : [").append(inputStr).append("]").toString());
						// The split uses the first ':', so "2:a:b" reads field "a:b" from form 2.
						if (inputStr.indexOf(":") != -1) {
							formNo = inputStr.substring(0, inputStr.indexOf(":"));
							fieldName = inputStr.substring(inputStr.indexOf(":") + 1);
							
						} else {
							
							formNo = "1";
							fieldName = inputStr;
						}
						
						JMSLogger.log("2", userInfo, null,
								new StringBuilder("In evaluateExpression formNo : [").append(formNo).append("]").toString());
						JMSLogger.log("2", userInfo, null,
								new StringBuilder("In evaluateExpression objContext : [").append(objContext).append("]").toString());
						
						JMSLogger.log("2", userInfo, null,
								new StringBuilder("In evaluateExpression fieldName : [").append(fieldName).append("]").toString());
						
						// Both branches make the same call, so objContext does not change which
						// value is read.
						if (formNo.equals(objContext)) { 
							
							fieldValue = e12GenericUtility.getColumnValue(fieldName, detailDom, formNo);
						 } 
						else { 
							fieldValue = e12GenericUtility.getColumnValue(fieldName, detailDom, formNo);
						  }
						
						JMSLogger.log("2", userInfo, null,
								new StringBuilder("In evaluateExpression fieldValue : [").append(fieldValue).append("]").toString());
						// Values are bound as strings, so a comparison like qty > 0 uses
						// JavaScript's conversion of the text. A field missing from the DOM binds
						// whatever getColumnValue returns for it.
						scriptEngine.put(fieldName, fieldValue);

						
					} 
					// The expression is evaluated once, after all input variables are bound.
					Object eval = scriptEngine.eval(condnalExprn);
					// The script must return a boolean. Any other result type throws
					// ClassCastException, which is rethrown as ITMException and ends the action
					// run.
					result = (Boolean) eval;
				}
			}
		} catch (Exception e) {
			throw new ITMException(e);
		}
		JMSLogger.log("2", userInfo, null,
				new StringBuilder("In evaluateExpression Conditional Expression result : [").append(result).append("]").toString());

		return result;
	}

	
	/**
	 * Loads the MAIL_FORMAT template for the format code and sends it with
	 * TransactionEmailTempltEJB. The serialized transaction, key names and key values go with it
	 * so placeholders can be filled. Returns the sender's response, which the caller scans for
	 * "<Errors>".
	 */
	private String sendEmail(Document detailDom, String formatCode, String action, String objName, String tranId,
			String title, UserInfoBean userInfo,String pkNmaes)throws ITMException {
		PreparedStatement pstmt = null;
		ResultSet resultSet = null;
		Connection connection = null;
		try {
			String transDB = userInfo.getTransDB();
			String sendToAddress = "";
			String copyToAddress = "";
			String blindCopyToAddress = "";
			String subject = "";
			String bodyText = "";
			String formatCode1 = "";
			String mailDescr = "";
			String attachObject = "";
			String attachText = "";
			String attachType = "";
			// The send uses edit flag "E" and save flag "false". Both are passed as fixed strings.
			String editFlag = "E";
			String SaveFlag = "false";
			
			// The DOM is serialized back to text for the mail component, so changes made by
			// updateXMLString are included.
			String tranDataStr = new E12GenericUtility().serializeDom(detailDom);
			String tranPKNames = pkNmaes;
			String tranPKValues = tranId;
			
			// Only format-code rows are read. The address columns are passed unchanged, and
			// resolving them is left to the mail component.
			String sql = "SELECT SEND_TO, COPY_TO, BLIND_COPY, SUBJECT, BODY_TEXT, FORMAT_CODE, MAIL_DESCR, ATTACH_OBJECT, ATTACH_TEXT, ATTACH_TYPE FROM MAIL_FORMAT WHERE FORMAT_CODE=?";

			ConnDriver connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(transDB);

			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, formatCode);
			resultSet = pstmt.executeQuery();

			// If several rows share the code, the last one read wins. If none exist, every field
			// stays "" and sendMail is still called with empty values.
			while (resultSet.next()) {
				sendToAddress = E12GenericUtility.checkNull(resultSet.getString("SEND_TO"));
				copyToAddress = E12GenericUtility.checkNull(resultSet.getString("COPY_TO"));
				blindCopyToAddress = E12GenericUtility.checkNull(resultSet.getString("BLIND_COPY"));
				subject = E12GenericUtility.checkNull(resultSet.getString("SUBJECT"));
				bodyText = E12GenericUtility.checkNull(resultSet.getString("BODY_TEXT"));
				formatCode1 = E12GenericUtility.checkNull(resultSet.getString("FORMAT_CODE"));
				mailDescr = E12GenericUtility.checkNull(resultSet.getString("MAIL_DESCR"));
				attachText = E12GenericUtility.checkNull(resultSet.getString("ATTACH_TEXT"));
				attachType = E12GenericUtility.checkNull(resultSet.getString("ATTACH_TYPE"));
				attachObject = E12GenericUtility.checkNull(resultSet.getString("ATTACH_OBJECT"));
				
				JMSLogger.log("3", userInfo, null,
						new StringBuilder("FollowupActions sendEmail toAddr:[").append(sendToAddress).append("]").toString());
				JMSLogger.log("3", userInfo, null,
						new StringBuilder("FollowupActions sendEmail ccAddr:[").append(copyToAddress).append("]").toString());
				JMSLogger.log("3", userInfo, null,
						new StringBuilder("FollowupActions sendEmail bccAddr:[").append(blindCopyToAddress).append("]").toString());
				JMSLogger.log("3", userInfo, null,
						new StringBuilder("FollowupActions sendEmail subject:[").append(subject).append("]").toString());
				JMSLogger.log("3", userInfo, null,
						new StringBuilder("FollowupActions sendEmail body:[").append(bodyText).append("]").toString());
				JMSLogger.log("3", userInfo, null,
						new StringBuilder("FollowupActions sendEmail templateCode:[").append(formatCode1).append("]").toString());
				JMSLogger.log("3", userInfo, null,
						new StringBuilder("FollowupActions sendEmail templateName:[").append(mailDescr).append("]").toString());
				JMSLogger.log("3", userInfo, null,
						new StringBuilder("FollowupActions sendEmail attachmentText:[").append(attachText).append("]").toString());
				JMSLogger.log("3", userInfo, null,
						new StringBuilder("FollowupActions sendEmail attachmentType:[").append(attachType).append("]").toString());
				JMSLogger.log("3", userInfo, null,
						new StringBuilder("FollowupActions sendEmail attachmentObject:[").append(attachObject).append("]").toString());
			}
			// The database resources are released before the send, so no connection stays open
			// while the mail goes out. finally then sees only nulls.
			if (resultSet != null) {
				resultSet.close();
				resultSet = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
			if (connection != null) {
				connection.close();
				connection = null;
			}
			// sendMail's response is returned unchanged. A null response becomes "" in the caller.
			TransactionEmailTempltEJB emailTemplate = new TransactionEmailTempltEJB();
			String responseStr = emailTemplate.sendMail(objName,userInfo,sendToAddress,copyToAddress,blindCopyToAddress,subject,bodyText,tranDataStr,tranPKNames,tranPKValues,attachText,SaveFlag,mailDescr,formatCode1,editFlag);
			JMSLogger.log("3", userInfo, null,
					new StringBuilder("FollowupActions sendEmail response:[").append(responseStr).append("]").toString());
			JMSLogger.log("3", userInfo, null,
					"FollowupActions sendMail Successfully.");
			return responseStr;
		} catch (Exception e) {
			throw new ITMException(e);
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (connection != null) {
					connection.close();
					connection = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}

	}

	
	/**
	 * Builds a <Root> XML with the Telegram token, chat id, body, subject and, optionally,
	 * attachment element, then sends it through E12TelegramComp. Lookup failures are logged and
	 * the XML is still closed and sent with whatever was read.
	 */
	private String sendTelegram(String formatCode,UserInfoBean userInfo)throws ITMException{
		StringBuilder XMLString = new StringBuilder("<Root>");
		E12GenericUtility e12GenericUtility = new E12GenericUtility();
		E12TelegramComp telegramCom = new E12TelegramComp();
			
		String tblName = "USER_ACC_CHANNEL";
		String tokenId = "";  
		String chatId = "";
		String message = "";
		String subject = ""; 
		String attachText = "";
		String result = "";
		
		String transDB = userInfo.getTransDB();
		// The user's database is replaced by the fixed name "APPVIS", so all lookups below go to
		// that database, whatever the user's setting.
		transDB="APPVIS";
		
	try {
			// Token and chat id come from the USER_ACC_CHANNEL row for the logged-in user and a
			// fixed application id. Each lookup opens its own connection.
			tokenId = getDBColumnValue(tblName, "TOKEN_ID","WHERE USER_ID=? AND APP_ID='TLG_APPVIS'",transDB, userInfo.getLoginCode());
			chatId = getDBColumnValue(tblName, "CHANNEL_UUID", "WHERE USER_ID=? AND APP_ID='TLG_APPVIS'",transDB, userInfo.getLoginCode());
			message = getDBColumnValue("COMM_FORMAT", "BODY_TEXT", "WHERE COMM_FORMAT=?",transDB, formatCode);
			subject = getDBColumnValue("COMM_FORMAT", "SUBJECT", "WHERE COMM_FORMAT=?",transDB, formatCode);
			attachText = E12GenericUtility.checkNull(getDBColumnValue("COMM_FORMAT", "ATTACH_TEXT", "WHERE COMM_FORMAT=?",transDB, formatCode));
			// the token itself is a secret and is not written to the log
			BaseLogger.log("3",userInfo,null,"sendTelegramMessage tokenId=["+(tokenId != null && tokenId.length() > 0 ? "****" : tokenId)+"]");
			BaseLogger.log("3",userInfo,null,"Got Telegram Chat Id=["+chatId+"]");
			BaseLogger.log("3",userInfo,null,"Got Telegram Message =["+message+"]");
			XMLString.append("<TOKEN_ID><![CDATA["+tokenId+"]]></TOKEN_ID>");
			XMLString.append("<CHAT_ID><![CDATA["+chatId+"]]></CHAT_ID>");
			XMLString.append("<BODY_TEXT><![CDATA["+E12GenericUtility.checkNull(message)+"]]></BODY_TEXT>");
			XMLString.append("<SUBJECT><![CDATA["+E12GenericUtility.checkNull(subject)+"]]></SUBJECT>");
			// The attachment element is added only when ATTACH_TEXT is non-empty. Its content is
			// the subject value.
			if(!attachText.equals("")) {
				XMLString.append("<ATTACH_TEXT><![CDATA["+E12GenericUtility.checkNull(subject)+"]]></ATTACH_TEXT>");
			}
			

        }catch(Exception e){
        	e.printStackTrace();
        	BaseLogger.log("3",userInfo,null,"Error in generateXMLStringForTelegram "+e.getMessage() );
        }

    // This runs after any lookup failure too, so the component can receive empty or "null" CDATA
    // values.
    XMLString.append("</Root>");
    result = telegramCom.sendTelegram(XMLString.toString(), userInfo);
	return result;
	}
	/**
	 * Finds an e-mail address for a user type: P uses sales_pers, E employee, S supplier and C
	 * customer. The lookup key is the user's ENTITY_CODE from USERS on the "Driver" connection.
	 * When several rows match, the last one read wins, and with none it returns "".
	 */
	private String getEmailId(String userType,String userID ,String transDB)throws RemoteException, BaseException{
        JMSLogger.log("9",null,null, "Getting User Type for userType :" + userType + ": userID :-[" + userID + "]");

                String emailId = "";
                String tableName = "";
                String selectColName = "";
                String whereColName = "";
                ConnDriver connDriver = null;
                Connection conn = null;
                Statement stmt = null;
                ResultSet rs = null;
                String query = null;



      try
      {

                        // The type test ignores case. For any type other than P, E, S or C, the
                        // table and column names stay empty strings.
                        if (userType.equalsIgnoreCase("P"))
                        {
                            tableName = "sales_pers";
                            selectColName = "email_addr";
                            whereColName = "sales_pers";
                        }
                        else if (userType.equalsIgnoreCase("E"))
                        {
                            tableName = "employee";
                            selectColName = "email_id_off";
                            whereColName = "emp_code";
                        }
                        else if (userType.equalsIgnoreCase("S"))
                        {
                            tableName = "supplier";
                            selectColName = "email_addr";
                            whereColName = "supp_code";
                        }
                        else if (userType.equalsIgnoreCase("C"))
                        {
                            tableName = "customer";
                            selectColName = "email_addr";
                            whereColName = "cust_code";
                        }
                        else
                        {
                            tableName = "";
                            selectColName = "";
                            whereColName = "";
                        }


                            connDriver = new ConnDriver();

                           String entityCode = "", qry = "";


                                try
                                {

                                    // The USERS lookup uses its own try-with-resources connection,
                                    // which closes before the transaction database is opened.
                                    try (Connection usersConn = connDriver.getConnectDB("Driver"))
                                                {

                                                     qry = ("SELECT  ENTITY_CODE  FROM USERS WHERE CODE=?");

                                     try (PreparedStatement pstmt = usersConn.prepareStatement(qry)) {
                                        pstmt.setString(1, userID);
                                        try (ResultSet resultSet = pstmt.executeQuery() ) {

                                        if (resultSet.next())
                                        {

                                        	entityCode = resultSet.getString("ENTITY_CODE");

                                        }
                                        }
                                    }
                                }
                                }catch (Exception e)
                                {
                                    throw new ITMException(e);
                                }


                                // entityCode stays "" when USERS has no row for the code, so the
                                // second query then looks for an empty key.
                                conn = connDriver.getConnectDB(transDB);

                                    // Only entityCode is bound. The table and column names come
                                    // from the fixed choices above.
                                    query = "SELECT " + selectColName + " FROM " + tableName + " WHERE " + whereColName + " = ?";
                                    PreparedStatement emailStmt = conn.prepareStatement(query);
                                    stmt = emailStmt;
                                    emailStmt.setString(1, entityCode);
                                    rs = emailStmt.executeQuery();

                                    // The loop keeps the last address read.
                                    while (rs.next())
                                    {
                                        emailId = rs.getString(1);
                                    }
                                    rs.close();
                                    rs = null;
                                    stmt.close();
                                    stmt = null;


					       } catch (SQLException sqle)
						   {
						       throw new ITMException(sqle);
						   } catch (BaseException basee)
						   {
						    throw new ITMException(basee);
						   }catch (Exception e)
						   {
						    throw new ITMException(e);
						   }
                        finally
                        {
                                try
                                {
                                    if (rs != null)
                                    {
                                        rs.close();
                                        rs = null;
                                    }
                                    // The statement is closed only inside the connection check,
                                    // since both are opened together.
                                    if (conn != null)
                                    {
                                        if (stmt != null)
                                        {
                                            stmt.close();
                                        }
                                        conn.close();
                                        conn = null;
                                    }
                                }
                                catch (Exception e)
                                {
                                    throw new ITMException(e);
                                }
                        }



                            JMSLogger.log("2",null,null, "[FollowupActions]EmailID :" +  emailId);

                        return emailId;
	}

	/**
	 * Takes the transaction XML from the raw message and sends the SMS template formatCode through
	 * E12SMSComp. It returns the component's result unchanged, and the caller prefixes it with
	 * "SMS~~". A null message sends an empty XML string.
	 */
	private String sendSMS(String jmsData ,String formatCode, String action, String objName, String tranId, String title,
			UserInfoBean userInfo)throws ITMException {
        JMSLogger.log("3",null,null,"Inside JMSFollowupActions.sendSMS()");

        String xmlString="";
        
        try {
        	if(jmsData!=null){
        		
        	// The split matches executeFollowupactions, and only field 0, the transaction XML, is
        	// used.
        	String inputArr [] = jmsData.split("!~~!");
        		JMSLogger.log("1",null,null,new StringBuilder("added new JMSFollowupActions.executeFollowupactions()").append(" inputArr size:[").append(inputArr.length).append("]").toString());
        	
        		 xmlString=inputArr[0];
        		
        	}
            
        	BaseLogger.log("3",null,null,"Inisde JMSFollowupActions.xmlString()["+xmlString+"]" );
            // The login code is used both for the USERS lookup and for the extra parameters passed
            // to the SMS component.
            String userId = userInfo.getLoginCode();
            String userName = E12GenericUtility.checkNull(userInfo.getUserName());
            String transDB = userInfo.getTransDB();
            BaseLogger.log("3",null,null,"userId["+userId+"]" );
            BaseLogger.log("3",null,null,"userName["+userName+"]" );
            BaseLogger.log("3",null,null,"userInfo["+userInfo+"]" );
            BaseLogger.log("3",null,null,"transDB["+transDB+"]" );

            String entityCode = getDBColumnValue("USERS", "ENTITY_CODE",
                    "WHERE CODE = ?", transDB, userId);

            JMSLogger.log("3",null,null,"formatCode:[" + formatCode + "]");
            JMSLogger.log("3",null,null,"action:[" + action + "]");
            JMSLogger.log("3",null,null,"objName:["+objName+"]");
            JMSLogger.log("3",null,null,"tranId:["+tranId+"]");
            JMSLogger.log("3",null,null,"new EntityCode:[" + entityCode + "]");
            E12SMSComp smsComp = new E12SMSComp();
            // The extra parameters are built here from the login code and do not carry the
            // message's own xtraParams.
            String xtraParams = "loginCode=" + userId
                    + "~~loginEmpCode" + userId;
            JMSLogger.log("3",null,null,"xtraParams:[" + xtraParams + "]");
            JMSLogger.log("3",userInfo,null,"FollowupActions sending SMS..........");
            JMSLogger.log("3",userInfo,null,"FollowupActions detailDom.........."+xmlString);
            // Any result other than "SEND_SUCCESS" is only logged as a failure. The caller then
            // records status S unless the text holds an "<Errors>" node.
            String result = smsComp.sendSMS(xmlString.toString(), formatCode, xtraParams, userInfo);
            smsComp = null;
            JMSLogger.log("3",null,null,"Result of sendSMS:["+result+"]");
            if("SEND_SUCCESS".equals(result)){
            	JMSLogger.log("3",userInfo,null,"FollowupActions send SMS successfully..........");
            }else{
            	JMSLogger.log("3",userInfo,null,"FollowupActions send SMS failed..........");
            }
            return result;
        } catch (Exception e) {
             throw new ITMException(e);
        }

    }

	/**
	 * Method for get next sequence value, left padded with zeros to 20 characters
	 * 
	 */
	private String getFollwUpActionsNextSeqId(Connection con)throws RemoteException,ITMException{
		ResultSet rs = null;
		String tranId = "";
		E12GenericUtility genericUtility = new E12GenericUtility();
		 
		try {
		
			String query = "";
			// The product name from the connection selects the SQL. db2 and pgsql use their
			// sequence syntax, MySQL and MSSQL use the SEQUENCES table, and any other name uses
			// Oracle-style NEXTVAL.
			String dbName = genericUtility.getDbName(con);
			if ("db2".equalsIgnoreCase(dbName)) {
				query = "SELECT NEXTVAL FOR FOLLOWUP_ACTIONS_SEQ FROM DUAL";
			}else if("pgsql".equalsIgnoreCase(dbName))
			{
				query = "SELECT NEXTVAL('FOLLOWUP_ACTIONS_SEQ') FROM DUAL";
			}else if("mysql".equalsIgnoreCase(dbName) || ("MSSQL".equalsIgnoreCase(dbName)))	
			{
				// MySQL and MSSQL have no sequence object here, so the counter lives in the
				// SEQUENCES row. The row is first incremented in place, which locks it until the
				// commit, and the new MAX_VALUE is then read and returned. If no row holds a
				// non-zero MAX_VALUE, a row with 1 is inserted and 1 is returned. The change only
				// becomes permanent at the commit below, on the caller's connection.
				String maxValueStr = "UPDATE SEQUENCES SET MAX_VALUE = MAX_VALUE + 1 WHERE SEQ_NAME = 'FOLLOWUP_ACTIONS_SEQ' ";
				PreparedStatement pstm = con.prepareStatement(maxValueStr);
				int updCnt = pstm.executeUpdate();
				pstm.close();
				pstm = null;
				String getMaxValue = "SELECT MAX(MAX_VALUE) FROM SEQUENCES WHERE SEQ_NAME = 'FOLLOWUP_ACTIONS_SEQ' "; // Name should be change every time for new sequence
				PreparedStatement pstmt = con.prepareStatement(getMaxValue);
				ResultSet rst = pstmt.executeQuery();
				
				if(updCnt > 0 && rst.next() && rst.getInt(1) != 0)
				{
					tranId = String.valueOf(rst.getInt(1));
				}else
				{
					tranId = String.valueOf(1);
					maxValueStr = "INSERT INTO SEQUENCES ( MAX_VALUE ,SEQ_NAME)"+
                            " VALUES (?, ?) ";
					pstm = con.prepareStatement(maxValueStr);
					pstm.setInt(1, (1));
					pstm.setString(2, "FOLLOWUP_ACTIONS_SEQ");
					pstm.executeUpdate();
					pstm.close();
					pstm = null;
				}
				rst.close();
				rst = null;
				pstmt.close();
				pstmt = null;
			}else
			{
				// This branch also covers any database name not matched above, which must then
				// support sequence.NEXTVAL FROM DUAL.
				query = "SELECT FOLLOWUP_ACTIONS_SEQ.NEXTVAL FROM DUAL";
			}
			// The statement is created for every database, but a query runs on it only for the
			// sequence-based databases.
			Statement stmt = con.createStatement();
			//Changes for MySQL Database Driver
			if(!("mysql".equalsIgnoreCase(dbName) || ("MSSQL".equalsIgnoreCase(dbName))))	
			{
				// The loop keeps the last value returned, which is the single NEXTVAL row.
				rs = stmt.executeQuery(query);
				while (rs.next()) {
					tranId = rs.getString(1);
				}
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
			}
			// The id is left-padded to 20 characters. For "42", 24 zeros plus "42" is 26
			// characters, and the substring from 6 gives "00000000000000000042". A value over 20
			// digits would lose its leading digits.
			String tmp1 = "000000000000000000000000" + tranId;
			int tmLen = tmp1.length() - 20;
			tranId = tmp1.substring(tmLen);
			if(stmt != null)
			{
				stmt.close();
				stmt = null;
			}
			// The commit applies to the caller's connection, so any other uncommitted work on it
			// is committed too. In executeFollowupactions that connection is used only for reads
			// and this call.
			if(con != null )
				con.commit();
		} catch (Exception e) {
			JMSLogger.log("0",null,null,"Exception :getFollwUpActionsNextSeqId :==>\n" + e);
			throw new ITMException(e);
		}
		return tranId;
	}

	// Method for insert into FOLLOW_UP_ACTIONS_LOGS table before the action runs.
	private void insertFollwUpActionData(String transDB, String tranId, String userId, String objName, String refSer,
			String refId, String actionName) throws Exception {
		PreparedStatement pStmt = null;
		Connection con = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			// The insert uses its own connection and commits at once, so the pending row is
			// visible before the action runs, even if the action fails.
			con = connDriver.getConnectDB(transDB);

			String insertQuery = "INSERT INTO FOLLOW_UP_ACTIONS_LOGS  (TRAN_ID, USER_ID, OBJ_NAME, REF_SER, REF_ID, ACTION_NAME, COND_MATCHED, TIME_START, TIME_END, RESULT_TYPE, RESULT_DETAILS )"
					+ "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

			pStmt = con.prepareStatement(insertQuery);
			pStmt.setString(1, tranId);
			pStmt.setString(2, userId);
			pStmt.setString(3, objName);
			pStmt.setString(4, refSer);
			pStmt.setString(5, refId);
			pStmt.setString(6, actionName);
			// COND_MATCHED "0", no end time, RESULT_TYPE "I" and an empty detail are placeholders.
			// updateFollwUpActionData overwrites them for the same TRAN_ID.
			pStmt.setString(7, "0");
			pStmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
			pStmt.setTimestamp(9, null);
			pStmt.setString(10, "I");
			pStmt.setString(11, "");
			pStmt.executeUpdate();
			if(pStmt != null)
			{
			pStmt.close();
			pStmt = null;
			}
			if(con != null )
				con.commit();
		} catch (Exception e) {
			JMSLogger.log("0",null,null,"Exception :insertFollwUpActionData :==>\n" + e);
			// The rollback is attempted before rethrowing. If it throws, that exception leaves the
			// method in place of the wrapped one.
			if(con != null )
				con.rollback();
			throw new ITMException(e);
		} finally {
			try {
				if(pStmt != null)
				{
				pStmt.close();
				pStmt = null;
				}
				if(con != null )
				{
				con.close();
				con = null;
				}

			} catch (Exception e) {
				JMSLogger.log("0",null,null,"Exception :insertFollwUpActionData==>");
				throw new ITMException(e);
			}
		}
	}

	/**
	 * Finishes a log row. It strips "SystemEvent~~", reads COMP_TRACE, RE_INIT_CTR and
	 * RE_INIT_REMARKS from the detail when it is XML, and writes them with the end time, result
	 * type and detail cut to 500 characters. result_detail must be non-null, because replace runs
	 * before any try.
	 */
	public void updateFollwUpActionData(String tranId, String transDB, String cond_match, String result_type,
			String result_detail) throws Exception {
		BaseLogger.log("3",null,null,"Inisde updateFollwUpActionData gsb");
		BaseLogger.log("3",null,null,"Inisde updateFollwUpActionData gsb result_detail["+result_detail+"]");
		Connection con = null;
		E12GenericUtility genericUtility = new E12GenericUtility();
		PreparedStatement pStmt = null;
		// Every "SystemEvent~~" is removed, not only a leading one. Other tags such as "Email~~"
		// stay and make the text fail to parse as XML.
		String xmlString = result_detail.replace("SystemEvent~~", "");
		BaseLogger.log("3",null,null,"Inisde updateFollwUpActionData gsb xmlString["+xmlString+"]"); 
		String compTraceValueStr = "";
		try {
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no DOCTYPE, so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(xmlString)));
			E12GenericUtility e12GenericUtility = new E12GenericUtility();
			// A detail that is not XML, such as "Condition not matched.", fails to parse here. The
			// failure is logged and the trace and re-init values keep their defaults.
			NodeList compTraceNodes = doc.getElementsByTagName("COMP_TRACE"); 
			NodeList reInitiCtrNodes = doc.getElementsByTagName("RE_INIT_CTR");
			NodeList reInitRemarksNodes = doc.getElementsByTagName("RE_INIT_REMARKS");
			if (compTraceNodes != null && compTraceNodes.getLength() > 0) {
				Node compTraceNode = compTraceNodes.item(0);
				StringBuilder compTraceValue = new StringBuilder();
				NodeList children = compTraceNode.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					Node child = children.item(i);

					// Only the direct text and CDATA children of the first COMP_TRACE are joined.
					// Text inside nested elements is skipped.
					if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
						compTraceValue.append(child.getNodeValue());
					}
				}
				compTraceValueStr = compTraceValue.toString().trim();
				System.out.println("COMP_TRACE Value: [" + compTraceValueStr + "]");
				// The element is removed from the parsed document, but result_detail changes only
				// in the re-init branch below.
				e12GenericUtility.removeElement(doc, "COMP_TRACE");
				

			} else {
				System.out.println("COMP_TRACE not found in the XML.");
			}
			
			// result_detail is replaced by the reserialized document only when a re-init tag
			// exists. If only COMP_TRACE is present, the stored detail still contains it.
			if ((reInitiCtrNodes != null && reInitiCtrNodes.getLength() > 0)
					|| (reInitRemarksNodes != null && reInitRemarksNodes.getLength() > 0)) {

				e12GenericUtility.removeElement(doc, "RE_INIT_CTR");
				e12GenericUtility.removeElement(doc, "RE_INIT_REMARKS");

				e12GenericUtility.removeEmptyTextNodes(doc.getDocumentElement());
				// Empty text nodes left by the removals are dropped first, so the stored XML does
				// not keep blank lines where the tags were.
				result_detail = e12GenericUtility.xmlToString(doc);
				System.out.println("Updated XML: " + result_detail);
			} else {
				System.out.println("RE_INIT_CTR, RE_INIT_REMARKS not found in the XML.");
			}
				
			
		} catch (Exception e) {
			BaseLogger.log("3",null,null,"Exceptionin updateFolloUpActionData while removing reinit tags. ["
					+ E12GenericUtility.getStackTrace(e) + "]");
			e.printStackTrace();
		}

		// The limit keeps the first 500 characters. An 800-character detail is stored as its first
		// 500.
		if ("".equals(result_detail)) {
		} else {
			if (result_detail.length() > 500) result_detail = result_detail.substring(0, 500);
		}
		String reInitCtrValue = "0";
		String reInitRemarksValue = "";

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// This second parse reads the unmodified stripped text, so the re-init values are
			// found even though the first parse removed them from its own copy.
			Document document = builder.parse(new InputSource(new StringReader(xmlString)));
			document.getDocumentElement().normalize();
			// When several RE_INIT_CTR elements exist, only the first is read. Its text must be a
			// plain integer, because parseInt below fails on text such as " 2", and the update is
			// then rolled back and thrown.
			if (document.getElementsByTagName("RE_INIT_CTR").getLength() > 0) {

			Element reInitCtrElement = (Element) document.getElementsByTagName("RE_INIT_CTR").item(0);
				reInitCtrValue = reInitCtrElement.getTextContent();
				System.out.println("RE_INIT_CTR: " + reInitCtrValue);
			} else {
				System.out.println("RE_INIT_CTR tag not found");
			}

			if (document.getElementsByTagName("RE_INIT_REMARKS").getLength() > 0) {
			    Element reInitRemarksElement = (Element) document.getElementsByTagName("RE_INIT_REMARKS").item(0);
				reInitRemarksValue = reInitRemarksElement.getTextContent();
				System.out.println("RE_INIT_REMARKS: " + reInitRemarksValue);
			} else {
				System.out.println("RE_INIT_REMARKS tag not found");
			}
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String exceptionDetails = sw.toString();
			BaseLogger.log("0",null,null,"Exception in JMSFollowupActions......[" + e.getMessage() + "]"
					+ "\n" + exceptionDetails);
		}

		try {
			ConnDriver connDriver = new ConnDriver();
			con = connDriver.getConnectDB(transDB);
			String updateQuery = "";
			String currentDateTime = "";
			// The current time is formatted in the application format and then converted to the
			// database format. Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss form, so the
			// database date format must produce that.
			SimpleDateFormat sdf = new SimpleDateFormat(genericUtility.getApplDateTimeFormat());
			Date currentDate = new Date();
			currentDateTime = sdf.format(currentDate);
			currentDateTime = genericUtility.getValidDateTimeString(currentDateTime.toString(),
					genericUtility.getApplDateTimeFormat(), genericUtility.getDBDateFormat());

			// The row is matched by TRAN_ID alone. If no row has that id, the update changes
			// nothing and no error is raised.
			updateQuery = "UPDATE FOLLOW_UP_ACTIONS_LOGS SET COND_MATCHED = ?, TIME_END = ?, RESULT_TYPE = ? , RESULT_DETAILS = ?, COMP_TRACE = ?, RE_INIT_CTR = ?, RE_INIT_REMARKS= ?  WHERE TRAN_ID = ?";

			pStmt = con.prepareStatement(updateQuery);
			pStmt.setString(1, cond_match);
			pStmt.setTimestamp(2, Timestamp.valueOf(currentDateTime));
			pStmt.setString(3, result_type);
			pStmt.setString(4, result_detail);
			pStmt.setString(5, compTraceValueStr );
			// RE_INIT_CTR defaults to 0 when the tag is missing or the detail is not XML.
			pStmt.setInt(6, Integer.parseInt(reInitCtrValue));
			pStmt.setString(7, reInitRemarksValue);
			pStmt.setString(8, tranId);

			pStmt.executeUpdate();
			if(pStmt != null)
			{
				pStmt.close();
				pStmt = null;
			}
			// The update commits on its own connection. On failure it rolls back and throws
			// ITMException, so the caller's catch sees it.
			if(con != null)
			con.commit();

		} catch (Exception e) {
			JMSLogger.log("0",null,null,"Exception :updateFollwUpActionData :==>\n" + e);
			if(con != null )
			con.rollback();
			throw new ITMException(e);
		} finally {
			try {
				if(pStmt != null)
				{
					pStmt.close();
					pStmt = null;
				}
				if(con != null)
				{
					con.close();
					con = null;
				}

			} catch (Exception e) {
				JMSLogger.log("0",null,null,"Exception :updateFollwUpActionData==>");
				throw new ITMException(e);
			}
		}

	}
	/**
	 * The message is a JSON object with ENDPOINT, ENTERPRISE, USER_ID, INPUT_DATA, RECEIVE_DATE,
	 * COLLECTION, EDI_FILE_NAME, REQUEST_IP and USER_INFO. Exceptions inside are caught and
	 * recorded as status "exception", not rethrown. In every case one line is appended to the
	 * daily EDI log file.
	 */
	public void executeFollowUpEDIService(String jmsData) throws ITMException, Exception
	{
		BaseLogger.log("2", null, null, "jmsData : [" + jmsData + "]");
		NoSQLConnection connection = null;
		String result = "";
		String status = "";
		E12GenericUtility genericUtility = new E12GenericUtility();
		SimpleDateFormat formatter = new SimpleDateFormat(genericUtility.getApplDateTimeFormat());
		StringBuffer preProcessDataLogBuff =  new StringBuffer();
		try
		{
			// The log line starts as "(endpoint) ip time " and ends, in finally, with the end
			// time, status and result.
			JSONObject dataJson = new JSONObject(jmsData);
			String endpoint = E12GenericUtility.getJSONValue(dataJson, "ENDPOINT");
			String enterprise = E12GenericUtility.getJSONValue(dataJson, "ENTERPRISE");
			String userId = E12GenericUtility.getJSONValue(dataJson, "USER_ID");
			String inputData = E12GenericUtility.getJSONValue(dataJson, "INPUT_DATA");
			String receiveDate = E12GenericUtility.getJSONValue(dataJson, "RECEIVE_DATE");
			String collection = E12GenericUtility.getJSONValue(dataJson, "COLLECTION");
			String ediDataFile = E12GenericUtility.getJSONValue(dataJson, "EDI_FILE_NAME");
			String requestIP = E12GenericUtility.getJSONValue(dataJson, "REQUEST_IP");
			String userInfoStr = E12GenericUtility.getJSONValue(dataJson, "USER_INFO");
			preProcessDataLogBuff.append("(").append(endpoint).append(")").append(" ")
			.append(requestIP).append(" ").append(formatter.format(new Date())).append(" ");
			UserInfoBean userInfo = new UserInfoBean(userInfoStr);
			BaseLogger.log("3", userInfo, null, "userInfo : [" + userInfo + "]");
			BaseLogger.log("3", userInfo, null, "API_FILE_DESTINATION : [" + CommonConstants.API_FILE_DESTINATION + "]");
			// With no API_FILE_DESTINATION configured, the NoSQL step is skipped and status stays
			// "". The "error" test below then lets the data go straight to batch loading.
			if(CommonConstants.API_FILE_DESTINATION != null && CommonConstants.API_FILE_DESTINATION.length() > 0)
			{
				NoSQLConnDriver connDriver = new NoSQLConnDriver();
				// The NoSQL database name is the enterprise from USER_INFO plus "_NOSQL".
				connection = connDriver.getConnectNoSQLDB(userInfo.getEnterprise() + "_NOSQL", CommonConstants.API_FILE_DESTINATION);
				connDriver = null;
				Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("ENDPOINT", endpoint);
				dataMap.put("ENTERPRISE", enterprise);
				dataMap.put("USER_ID", userId);
				dataMap.put("INPUT_DATA", inputData);
				dataMap.put("RECEIVE_DATE", receiveDate);
				dataMap.put("RECEIVE_STATUS", "N");
				dataMap.put("EDI_FILE_NAME", ediDataFile);
				dataMap.put("REQUEST_IP", requestIP);
				// The record starts with RECEIVE_STATUS "N". It is read back by its new id to
				// confirm it was stored before being marked "Y".
				MongoDBHandler dbHandler = new MongoDBHandler(connection, collection);
				ObjectId mongoDBRefId = dbHandler.insert(dataMap);
				BaseLogger.log("3", userInfo, null, "mongoDBRefId : [" + mongoDBRefId + "]");
				JSONObject mongoDBDataJson = dbHandler.retrieve(mongoDBRefId);
				BaseLogger.log("3", userInfo, null, "mongoDBDataJson : [" + mongoDBDataJson + "]");
				if(mongoDBDataJson != null)
				{
					// The text after the last '.' is taken as the type. A name without a dot gives
					// the whole name, and a null name throws and is recorded as an exception.
					String fileType = ediDataFile.substring(ediDataFile.lastIndexOf(".") + 1);
					BaseLogger.log("3", userInfo, null, "fileType : [" + fileType + "]");
					inputData = E12GenericUtility.getJSONValue(mongoDBDataJson, "INPUT_DATA");
					BaseLogger.log("3", userInfo, null, "inputData : [" + inputData + "]");
					// Only a stored non-empty INPUT_DATA counts as success. Its id is then added
					// to dataJson as REF_ID for batch loading.
					if((inputData != null) && (inputData.length() > 0))
					{
						result = mongoDBRefId.toString();
						dbHandler.update("_id", result, "RECEIVE_STATUS", "Y");
						dataJson.put("REF_ID", result);
						status = "success";
						preProcessDataLogBuff.append(CommonConstants.API_FILE_DESTINATION).append(" Ref_Id : (").append(result).append(") ");
					}
					else
					{
						status = "error";
						result = "Invalid input data";
					}
				}
				else
				{
					status = "error";
					result = "Something went wrong. Data not stored in " + CommonConstants.API_FILE_DESTINATION;
				}
				if(connection != null)
				{
					connection.close();
					connection = null;
				}
			}
			BaseLogger.log("3", userInfo, null, "status : [" + status + "], result : [" + result + "]");
			// Batch loading runs unless the NoSQL step set "error". Its result replaces status and
			// result, so a success here overrides the earlier "success" text.
			if(!("error".equalsIgnoreCase(status)))
			{
				// A null or empty batch id from processFileData is treated as a failure, but
				// batchIDShare is still set to "".
				String batchId = new E12CreateBatchLoadEjb().processFileData(dataJson, userInfo);
				batchId = E12GenericUtility.checkNull(batchId);
				BaseLogger.log("3", userInfo, null, "batchId : [" + batchId + "]");
				batchIDShare=batchId;
				BaseLogger.log("3", userInfo, null, "batchIDShare : [" + batchIDShare+ "]");
				if(batchId.length() > 0)
				{
					status = "success";
					result = "Data inserted into Batchload with (" + batchId + ") batch id.";
				}
				else
				{
					status = "error";
					result = "Something went wrong. Not inserted in Batchload";
				}
			}
		}catch (Exception e) {
			// The exception is logged and turned into status and result text. The method returns
			// normally, so callers see failures only in the log.
			e.printStackTrace();
			BaseLogger.log("0", null, null, "Exception in executeFollowUpEDIService :: preProcessData : ["
					+ e.getMessage() + "]");
			status = "exception";
			result="Getting exception (" + e.getMessage() + ") while inserting into Batchload.";
		}
		finally
		{
			// The line ends with the end time, status and result, for example "... success Data
			// inserted into Batchload with (B1) batch id.".
			preProcessDataLogBuff.append(formatter.format(new Date())).append(" ")
			.append(status).append(" ").append(result);
			BaseLogger.log("3", null, null, "preProcessDataLogBuff : [" + preProcessDataLogBuff.toString() + "]");
			// There is one file per calendar day, named with the yyyyMMdd pattern. writeFile is
			// called with true, and each message adds a line to that day's file.
			String fileName = new StringBuilder("edi_preProcessData_log_").append(new SimpleDateFormat("yyyyMMdd").format(new Date())).append(".txt").toString();
			try
			{
				genericUtility.writeFile(CommonConstants.EDI_LOG, fileName, preProcessDataLogBuff.toString(), true);
				// This closes the NoSQL connection when an exception skipped the close above. A
				// write failure is printed and ignored.
				if(connection != null)
				{
					connection.close();
					connection = null;
				}
			}catch(ITMException ie)
			{
				ie.printStackTrace();
			}
		}
	}  
	
	
	/**
	 * Calls GenValidate.wfValData through reflection with the transaction XML three times, "1",
	 * window "w_"+objName, xtraParams and "followup". It returns true when the reply contains
	 * "error". The follow-up action therefore runs when validation reports an error, and the error
	 * id is then stored as ERROR_CD on the log row.
	 */
	private boolean callGenvalidate(String objName, String objContext, String xmlString, String xtraParams,
			UserInfoBean userInfo, String follwUpActioTranId) throws ITMException {
		JMSLogger.log("2", userInfo, "", "In JMSFollowupAction callGenvalidate");
			
		boolean isValid = false;
		String retString = "";
		String errorId = "";
		Connection connection = null;
		PreparedStatement pstmt = null;
		

		try {

			
			// The seven String parameter types must match wfValData's signature exactly, or
			// getMethod throws NoSuchMethodException.
			Class paramSpec[] = new Class[7];
			Object params[] = new Object[7];
			paramSpec[0] = Class.forName("java.lang.String");
			paramSpec[1] = Class.forName("java.lang.String");
			paramSpec[2] = Class.forName("java.lang.String");
			paramSpec[3] = Class.forName("java.lang.String");
			paramSpec[4] = Class.forName("java.lang.String");
			paramSpec[5] = Class.forName("java.lang.String");
			paramSpec[6] = Class.forName("java.lang.String");
			params[0] = xmlString;
			params[1] = xmlString;
			params[2] = xmlString;
			params[3] = "1";
			params[4] = new StringBuilder("w_").append(objName).toString();
			params[5] = xtraParams;
			params[6] = "followup";

			Class classObj = null;
			// The class is loaded by name, so it must be on the classpath, extend ValidatorEJB and
			// have a public no-argument constructor.
			classObj = Class.forName("ibase.webitm.ejb.sys.GenValidate");

			ValidatorEJB  valEJB = (ValidatorEJB)classObj.newInstance();
			valEJB.setUserInfo(userInfo);
			Method metObj = classObj.getMethod("wfValData",paramSpec);
			metObj.setAccessible(true);
			Object retVal =	metObj.invoke(valEJB,params);
			retString =(String) retVal.toString();
			valEJB = null;
			JMSLogger.log("2", userInfo, "", new StringBuilder("In JMSFollowupAction callGenvalidate retString :[").append(retString).append("]").toString());
			// The test is a case-sensitive substring match on the whole reply, so "error"
			// anywhere, even in other text, makes the condition true. A null reply makes toString
			// above throw, which is rethrown as ITMException.
			if (retString != null && retString.indexOf("error") != -1) {
				isValid = true;
				String updateQuery = "";
				Document currentDetailNode = new E12GenericUtility().parseString(retString);				
				// Only the id attribute of the first <error> element is recorded. If it is
				// missing, ERROR_CD is set to "".
				if (currentDetailNode.getElementsByTagName("error").item(0) != null) {
					Node errorNode = (Node) currentDetailNode.getElementsByTagName("error").item(0);
					if (errorNode.hasAttributes()) {
						if (errorNode.getAttributes().getNamedItem("id") != null) {
							errorId = errorNode.getAttributes().getNamedItem("id").getNodeValue();
							
						}
					}
				}
				// The error code is written on a new connection and committed at once, separate
				// from the final status update.
				String transDB = userInfo.getTransDB();
				ConnDriver connDriver = new ConnDriver();
				connection = connDriver.getConnectDB(transDB);
				updateQuery = "UPDATE FOLLOW_UP_ACTIONS_LOGS SET ERROR_CD = ?  WHERE TRAN_ID = ?";
				pstmt = connection.prepareStatement(updateQuery);
				pstmt.setString(1, errorId);
				pstmt.setString(2, follwUpActioTranId);
				int updateCount = pstmt.executeUpdate();
				JMSLogger.log("2", userInfo, "",
						new StringBuilder("In JMSFollowupAction callGenvalidate FOLLOW_UP_ACTIONS_LOGS updateCount :[").append(updateCount).append("]").toString());
				connection.commit();
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (connection != null) {
					connection.close();
					connection = null;
				}
			}
	} catch (Exception e) {
		JMSLogger.log("0", userInfo, "", new StringBuilder("Exception:[").append(E12GenericUtility.getStackTrace(e)).append("]").toString());
		throw new ITMException(e);
	} finally {
		try {
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
			if (connection != null) {
				connection.close();
				connection = null;
			}

		} catch (Exception e) {
			JMSLogger.log("0", userInfo, "", new StringBuilder("Exception:[").append(E12GenericUtility.getStackTrace(e)).append("]").toString());
			throw new ITMException(e);
		}
	}
		return isValid;
	}

	/**
	 * Starts the workflow for a transaction when its TRANSETUP row has a WORKFLOW_OPT. It returns
	 * "Workflow Triggered Successfully" after the invoke call, or else "In Triggered workflow".
	 * Exceptions are logged and swallowed, so the caller always gets one of these two texts.
	 */
	private String triggerWorkflow(String userId, String editorId, String refID, String objName, UserInfoBean userInfo) throws ITMException {
		
		String responseStr = "In Triggered workflow";
		BaseLogger.log("2",userInfo,null,"JMSFollowupActions.triggerWorkflow()");
		try{
			String transDB = userInfo.getTransDB();
			
			BaseLogger.log("2",userInfo,null,"JMSFollowupActions.triggerWorkflow() userInfo  : ["+userInfo  +"]");
			BaseLogger.log("2",userInfo,null,"JMSFollowupActions.triggerWorkflow() transDB  : ["+transDB  +"]");
			BaseLogger.log("2",userInfo,null,"JMSFollowupActions.triggerWorkflow() userId   : ["+userId   +"]");
			BaseLogger.log("2",userInfo,null,"JMSFollowupActions.triggerWorkflow() editorId : ["+editorId +"]");
			BaseLogger.log("2",userInfo,null,"JMSFollowupActions.triggerWorkflow() refID    : ["+refID    +"]");
			BaseLogger.log("2",userInfo,null,"JMSFollowupActions.triggerWorkflow() objName  : ["+objName  +"]");
		
		// An empty objName or refID skips the workflow. A null one throws here and is caught,
		// which also returns the default text.
		if(objName.length() > 0 && refID.length()> 0)
		{
			
			String refSer = getDBColumnValue("TRANSETUP", "REF_SER","WHERE TRAN_WINDOW = ? ",transDB, "w_"+objName);
			BaseLogger.log("2",userInfo,null,"JMSFollowupActions.triggerWorkflow() refSer   : ["+refSer   +"]");
			
			// Any non-empty WORKFLOW_OPT enables the workflow. A null or "null" value does not.
			String wrkflwOpt = getDBColumnValue("TRANSETUP", "WORKFLOW_OPT","WHERE TRAN_WINDOW = ? ",transDB, "w_"+objName);
			BaseLogger.log("2",userInfo,null,"JMSFollowupActions.triggerWorkflow() wrkflwOpt : ["+wrkflwOpt +"]");
			if(checkNull(wrkflwOpt).length()>0)
			{
				
					String wfObjName = objName;
					String wfRefSer = refSer;
					String wfRefID  = refID;
					// The workflow message joins object, reference series, reference id and user
					// info with "!~~!", the same separator used by the messages this class reads.
					String  jmsData	= wfObjName+"!~~!"+wfRefSer+"!~~!"+wfRefID+"!~~!"+userInfo.toString();
							
							JMSWorklFlowInvoker jmsWorklFlowInvoker = new JMSWorklFlowInvoker();
							jmsWorklFlowInvoker.invokeWorkFlow(jmsData);
						responseStr = "Workflow Triggered Successfully";
			
			}
		}
		
	
	}catch(Exception e)
	{
		BaseLogger.log("0", userInfo, null, "JMSFollowupActions.triggerWorkflow() Exception : ["+E12GenericUtility.getStackTrace(e) +"]");
		e.printStackTrace();
	}
	BaseLogger.log("2", userInfo, null, "JMSFollowupActions.triggerWorkflow() responseStr : ["+responseStr +"]");
	return responseStr;
	}
	
		
	/**
	   * Returns the source SQL of the given process to the calling process.
	   * @param processId
	   * @param userInfo
	   * @param isDashboardLayout
	   * @return
	   * @throws Exception
	   */
	     public String getSourceSQL(String processId,UserInfoBean userInfo,String isDashboardLayout) throws Exception{
	          BaseLogger.log("3", userInfo, null, " inside getSourceSQL id....["
	                    + processId + "]");
	          BaseLogger.log("3", userInfo, null, " inside userInfo....["
	                    + userInfo + "]");
	          BaseLogger.log("3", userInfo, null, " inside isDashboardLayout....["
		                    + isDashboardLayout + "]");
               Connection con = null;
               PreparedStatement stmt = null;
               ResultSet mResultSet = null;
               String sourceSQL = "";
               try{
                    // A null userInfo skips the query and returns "".
                    if(userInfo != null){
                         ConnDriver mConnDriver  = new ConnDriver();
                         con = mConnDriver.getConnectDB(userInfo.getTransDB());
                         String empCode = userInfo.getEmpCode();
                         
                         String sql = "";
                         // "true", in any case, reads DASHBOARD_DEFINITION. Any other value,
                         // including null, reads GPROC_DESIGN.
                         if("true".equalsIgnoreCase(isDashboardLayout)){
                        	 BaseLogger.log("3", userInfo, null, " inside if line no 80....");
                        	 sql = "select SOURCE_SQL from DASHBOARD_DEFINITION where PROC_DESIGN_ID = ?";
                         }else{
                        	 BaseLogger.log("3", userInfo, null, " inside if line no 85....");
                        	 sql = "select SOURCE_SQL from GPROC_DESIGN where PROC_DESIGN_ID = ?";
                         }
                         stmt = con.prepareStatement(sql);
                         stmt.setString(1,processId);
                         
                         mResultSet = stmt.executeQuery();
             		       
            		  // If several rows match, the last one read wins. With none, "" is returned.
            		  while(mResultSet.next()){
              
				  	       String database = mConnDriver.getDBName();
					 
			 // MSSQL, DB2 and MySQL read SOURCE_SQL as a string, and other databases read it as a
			 // CLOB copied in full. A null CLOB leaves the previous value.
			 if ("mssql".equalsIgnoreCase(database)
					    ||"db2".equalsIgnoreCase(database)
					    ||"mysql".equalsIgnoreCase(database))
				    {
				sourceSQL = mResultSet.getString("SOURCE_SQL");
			    }
			    else
			    {
					    Clob clob = mResultSet.getClob("SOURCE_SQL");
					    if(clob != null){
						    sourceSQL = clob.getSubString(1, (int)clob.length());
					        }
				    }          
			    BaseLogger.log("3", userInfo, null, " inside getSourceSQL ....sorceSQL["
			                    		+ sourceSQL + "]");
			    	    }
                         mResultSet.close();
                         mResultSet = null;
                         stmt.close();
                         stmt = null;
                         con.close();
                         con = null;
                    }
               }catch(Exception e) {
                    // Before rethrowing, the connection is rolled back and closed. If that cleanup
                    // fails, the original exception is printed and the cleanup error is logged.
                    try{
                         if(con != null){  
                               con.rollback();                        
                               con.close();
                               con = null;
                         }
                    }catch(Exception catche){  
                         e.printStackTrace();
                         BaseLogger.log("0", userInfo, null, "Exception inside getSourceSQL ["+ catche.getMessage() + "]");
                    }
                   throw new ITMException(e);
               }finally{
                    if(con != null){
                         if(mResultSet != null){
                              mResultSet.close();
                              mResultSet = null;
                         }
                         if(con != null){
                              con.close();
                              con = null;
                         }
                      }
               }
               return sourceSQL;
          }
	 
	 /**
	  * Returns the SQLMODEL text for a PROC_DESIGN_ID from the named table, or "" when no row
	  * matches. tableName is joined into the SQL, so only fixed table names should be passed.
	  */
	 public String getSqlModelData (String tranId,UserInfoBean userInfo ,String tableName) throws Exception,ITMException{
        	  BaseLogger.log("3",userInfo,null,"Inside getSqlModelData.............897"); 	
        	  Connection con = null;
        	  PreparedStatement pstmt = null;
        	  ResultSet mResultSet = null;
        	  ConnDriver conDriver = new ConnDriver();
        	  String clobData = "";
      		try{  
      			con = conDriver.getConnectDB(userInfo.getTransDB());
      			  String sql = "SELECT SQLMODEL FROM "+tableName+" WHERE PROC_DESIGN_ID=?";
      			  pstmt = con.prepareStatement(sql);
      			  pstmt.setString(1, tranId);
      			  mResultSet = pstmt.executeQuery();
                 // When several rows match, the last one read wins. The string-or-CLOB choice
                 // follows the same database list as getSourceSQL.
                 while(mResultSet.next()){
				  	String database = conDriver.getDBName();
					 
			 if ("mssql".equalsIgnoreCase(database)
					    ||"db2".equalsIgnoreCase(database)
					    ||"mysql".equalsIgnoreCase(database))
				    {
				clobData = mResultSet.getString("SQLMODEL");
			    }
			    else
			    {
					 Clob clob = mResultSet.getClob("SQLMODEL");
					 if(clob != null)
						 {
						 BaseLogger.log("0",userInfo,null,"print clob line 915:::::["+clob+"]");
						clobData = clob.getSubString(1, (int)clob.length());
						BaseLogger.log("0",userInfo,null,"print clobData line 917:::::["+clobData+"]");
						 }
				}
			    }
                 return clobData;
               }catch(Exception e){
        	   try{
        		   // On failure the connection is rolled back and closed before ITMException is
        		   // thrown. finally then finds it null and skips the close.
        		   if(con != null){  
        				con.rollback();
        				con.close();
        			    con=null;
        		   }
        	   }catch(Exception catche){  
        		e.printStackTrace();
        		BaseLogger.log("0",userInfo,null,"Exception inside getSqlModelData["+ catche.getMessage() + "]");
              }
        	 throw new ITMException(e);
        	 }finally{
        		  if(con != null){
        			         if(mResultSet != null){
        				mResultSet.close();
        				mResultSet = null;
                           		   }
        			if(con != null){
                            		  con.close();
                      		       con = null;
                       		      }
                  		}
      		}
	 }
	 /**
	  * Builds a JSON object that maps each TRAN_ID_COL name of the window to the matching part of
	  * the comma-separated key value. For columns "SITE_CODE,TRAN_ID" and value "S1,T9" it gives
	  * {"SITE_CODE":"S1","TRAN_ID":"T9"}.
	  */
	 private JSONObject getArgumentList(String objName,String tranIdColValue,UserInfoBean userInfo)throws ITMException
		{
			String tranIdCol = "";
			Connection connObj = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			String transDB = null;
			ConnDriver connDriver = new ConnDriver();
			JSONObject argumentListObj = new JSONObject();
				try
				{
					transDB = userInfo.getTransDB();
					BaseLogger.log("3", userInfo, null, "transDB in getArgumentList():[" + transDB + "]");
					connObj = connDriver.getConnectDB(transDB);
					
						// Only the first TRANSETUP row is read. If none exists, tranIdCol stays
						// "".
						String sqlQuery = "SELECT TRAN_ID_COL FROM TRANSETUP WHERE TRAN_WINDOW = ?";
						pstmt = connObj.prepareStatement(sqlQuery);
						pstmt.setString(1,new StringBuilder("w_").append(objName).toString());
						rs = pstmt.executeQuery();
						if (rs.next())
						{
							tranIdCol = checkNull(rs.getString(1));
				    	 	BaseLogger.log("3", userInfo, null, new StringBuilder("getArgumentList tranIdCol::[").append(tranIdCol).append("]").toString());
						}
						if(pstmt != null){
							pstmt.close();
							pstmt = null;
						}
						if (rs != null)
						{
							rs.close();
							rs = null;
						}
					
					// "".split(",") gives one empty element, so with no TRANSETUP row the result
					// is {"": first part of the key value}.
					String[] tranIdColArr = tranIdCol.split(",");
					String[] tranIdColValueArr = tranIdColValue.split(",");
					String key = "";
					String value = "";
					for(int i = 0; i < tranIdColArr.length; i++)
					{
						key = tranIdColArr[i];
						// Missing values become "", and values beyond the number of columns are
						// dropped.
						value = tranIdColValueArr.length > i ? tranIdColValueArr[i] : "";
						argumentListObj.put(key, value);
					}
					BaseLogger.log("3", userInfo, null, new StringBuilder("getArgumentList argumentListObj::[").append(argumentListObj).append("]").toString());
					
				}catch (Exception e) {
		    		e.printStackTrace();
		    		BaseLogger.log("0", userInfo, null, new StringBuilder("Exception in getArgumentList:[").append(e.getMessage()).append("]").toString());
					throw new ITMException(e); 
				}finally {
					if(connObj != null)
					{
						BaseLogger.log("3", userInfo, null, new StringBuilder("Finally of getArgumentList").toString());
						try
						{
							if(pstmt != null){
								pstmt.close();
								pstmt = null;
							}
							if(rs != null){
								rs.close();
								rs = null;
							}
							connObj.close();
							connObj = null;
							
						}catch (SQLException e) {
							e.printStackTrace();
							throw new ITMException(e);
						}
					}
				
				}	
			return argumentListObj;
		}
	 /**
	  * Null or "null", in any case, becomes "". Other input is trimmed, so " NULL " is not matched
	  * and comes back as "NULL".
	  */
	 private String checkNull(String input)
		{            
		    if (input == null || "null".equalsIgnoreCase(input))
		        input = "";
		    return input.trim();
		}
	 /**
	  * Calls database function functionName with one bound argument per parameter reported by the
	  * JDBC metadata. Each argument is the form-1 value of the field named like the parameter, in
	  * lower case. For parameters P_SITE and P_TRAN it runs "SELECT functionName(?,?) FROM dual"
	  * with the values of p_site and p_tran. Returns the first column of the first row, or null.
	  */
	 private String callDB(String xtraParams, Document transDom, UserInfoBean userInfo,String functionName) throws ITMException
		{
			BaseLogger.log("2", userInfo, null, new StringBuilder("JMSFollowupActions.callDB() functionName : [").append(functionName).append("]").toString());
			String responseStr = null;
			Connection mConnection = null;
			PreparedStatement pstmt = null;
			ResultSet resultSet = null;
		
		   ConnDriver connDriver = new ConnDriver();
		        StringBuffer argValues = new StringBuffer();
		        List<String> argList = new ArrayList<>();
		        String argValuesStr = "";
		        E12GenericUtility e12GenericUtility = new E12GenericUtility();
		        
		    try {
		            // The metadata connection closes at the end of this try block. The function is
		            // called on a second connection, mConnection.
		            try ( Connection conn = connDriver.getConnectDB(userInfo.getTransDB())) {

		            DatabaseMetaData metaData = conn.getMetaData();
		            String columnName = null;
		            // Whether functionName must match the case of the catalog depends on the
		            // driver. If no parameters are found, the call becomes "functionName()".
		            try (ResultSet rs = metaData.getFunctionColumns(null, null, functionName, null)) {
		                System.out.println("JMSFollowupActions.callDB() try ");

		                int columnType = 0;
		                String dataType = "";
		                String columnValue = null;
		                while (rs.next()) {
		                    // each row describes one parameter of the function
		                    columnName = rs.getString("COLUMN_NAME");
		                    columnType = rs.getInt("COLUMN_TYPE");
		                    dataType = rs.getString("TYPE_NAME");
		                    BaseLogger.log("2", userInfo, null,
		                            new StringBuilder("JMSFollowupActions.callDB() columnType : [").append(columnType).append("]").toString());
		                    BaseLogger.log("2", userInfo, null,
		                            new StringBuilder("JMSFollowupActions.callDB() dataType   : [").append(dataType).append("]").toString());
		                    BaseLogger.log("2", userInfo, null,
		                            new StringBuilder("JMSFollowupActions.callDB() columnName : [").append(columnName).append("]").toString());

							// A field missing from the DOM gives "" through checkNull, so the
							// argument is bound as an empty string.
							if (columnName != null) {
								columnValue = checkNull(e12GenericUtility.getColumnValue(columnName.toLowerCase(), transDom, "1"));
								BaseLogger.log("2", userInfo, null,
										new StringBuilder("JMSFollowupActions.callDB() columnValue: [").append(columnValue).append("]").toString());

								// the value is bound as a parameter instead of being quoted into the SQL
								argValues.append("?");
								argValues.append(",");
								argList.add(columnValue);

							}

						}
						argValuesStr = argValues.toString();
						// The trailing comma is removed, so "?,?," becomes "?,?".
						if ((argValuesStr != null) && (argValuesStr.contains(",")))

						{
							if (",".equals(argValuesStr.substring(argValuesStr.length() - 1))) {
								argValuesStr = argValuesStr.substring(0, argValuesStr.length() - 1);

							}
						}

						BaseLogger.log("2", userInfo, null, new StringBuilder("JMSFollowupActions.callDB() argValuesStr : [").append(argValuesStr).append("]").toString());

						if (functionName != null) {

							ConnDriver mConnDriver = new ConnDriver();
							mConnection = mConnDriver.getConnectDB(userInfo.getTransDB());
							// Only the function name is joined into the SQL text, and the values
							// are bound below in parameter order.
							String selectQuery = "SELECT " + functionName + "(" + argValuesStr + ") FROM dual";
							BaseLogger.log("2", userInfo, null, new StringBuilder("JMSFollowupActions.callDB() funstion selectQuery : [").append(selectQuery).append("]").toString());

							pstmt = mConnection.prepareStatement(selectQuery);
							for (int i = 0; i < argList.size(); i++) {
								pstmt.setString(i + 1, argList.get(i));
							}
							resultSet = pstmt.executeQuery();

							// Only the first row's first column is returned. With no row,
							// responseStr stays null and the caller records "".
							if (resultSet.next()) {
								responseStr = resultSet.getString(1);
								BaseLogger.log("2", userInfo, null,
										new StringBuilder("JMSFollowupActions.callDB() function responseStr : [").append(responseStr).append("]").toString());
							}

						}

						resultSet.close();
						resultSet = null;
						pstmt.close();
						pstmt = null;
						mConnection.close();
						mConnection = null;
					}

				} catch (SQLException e) {
					BaseLogger.log("2", userInfo, null, new StringBuilder("JMSFollowupActions.callDB() Exception : [").append(E12GenericUtility.getStackTrace(e)).append("]").toString());
					throw new ITMException(e);
				}
			}

			catch (ITMException itme) {
	            // An ITMException from the inner SQL handler is logged again and rethrown
	            // unchanged, and any other exception is wrapped.
	            itme.printStackTrace();
	            BaseLogger.log("0", userInfo, null, new StringBuilder("JMSFollowupActions.callDB() ITMException : [").append(itme.getMessage()).append("]").toString());
	            throw itme;
	        } catch (Exception e) {
		            e.printStackTrace();
		            BaseLogger.log("0", userInfo, null, new StringBuilder("JMSFollowupActions.callDB() Exception : [").append(E12GenericUtility.getStackTrace(e)).append("]").toString());
		    throw new ITMException(e);
		        } finally {
		            try {
		            	if(mConnection != null){
			            	if(pstmt != null){
								pstmt.close();
								pstmt = null;
							}
							if (resultSet != null) {
								resultSet.close();
								resultSet = null;
							}
							mConnection.close();
			                mConnection = null;
			            }
		                
		            } catch (Exception e) {
		                BaseLogger.log("0", userInfo, null, new StringBuilder("JMSFollowupActions.callDB() finally Exception : [").append(E12GenericUtility.getStackTrace(e)).append("]").toString());
		                throw new ITMException(e);
		            }
		        }
			BaseLogger.log("0", userInfo, null, new StringBuilder("JMSFollowupActions.callDB() responseStr : [").append(responseStr).append("]").toString());
			// The returned value becomes the action response in executeFollowupactions, where
			// "<Errors>" in it can turn the status to E.
			return responseStr;
		}
}
