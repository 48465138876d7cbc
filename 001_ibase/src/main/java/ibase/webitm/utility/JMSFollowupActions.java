/*
 * Runs follow-up work for saved transactions and for EDI uploads received as JMS messages.
 * executeFollowupactions splits a "!~~!"-delimited message and reads the OBJ_FOLLOWUP_ACT rows set
 * up for the object and action. For each row it writes a FOLLOW_UP_ACTIONS_LOGS entry, checks the
 * row's condition (a JavaScript expression, GenValidate, or none) and runs the action: email, SMS,
 * Telegram, system event, workflow or generic process. Each log row is inserted with result type
 * "I" before the action and updated afterwards to "S", "E" or "X". executeFollowUpEDIService
 * stores EDI input in a NoSQL collection, hands it to batch load and keeps the batch id in
 * batchIDShare. Apart from the sequence lookup, which works on the caller's connection, the
 * helpers that run SQL here open and close their own connections.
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
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import lombok.SneakyThrows;

import org.bson.types.ObjectId;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The only instance state is batchIDShare, which executeFollowUpEDIService writes; the follow-up
 * action path keeps everything in locals.
 */
public class JMSFollowupActions {

	/**
	 * Holds the batch id from the last executeFollowUpEDIService call that reached batch load. It
	 * stays "" until then, and it keeps its old value if a later call fails before that step.
	 */
	String batchIDShare = "";
	public String getBatchIDShare(){
		return batchIDShare;
	}

	/**
	 * Expects jmsData as at least eight "!~~!"-separated parts: XML data, object name, object
	 * context (form number), primary key names, transaction id, action id, extra parameters and
	 * serialized user info. An optional ninth part holds a core model id for workflow actions. A
	 * null message does nothing. Every failure, including a message with too few parts, is
	 * rethrown as ITMException after the current log row, if one was created, is marked "X".
	 */
	public void executeFollowupactions(String jmsData) throws RemoteException, ITMException {
		E12GenericUtility e12GenericUtility = new E12GenericUtility();
		Connection conn = null;
		Document detailDom = null;
		PreparedStatement pstmt = null;
		ResultSet resultSet = null;
		Connection newConn = null;
		String userTransDB = "";
		String follwUpActioTranId = "";
		boolean isValid = false;
		HashMap<String, String> xtraparamsValMap = new HashMap<String, String>();
		final String XTRA_PARAMS_SEPARATOR = "~~";
		String user_lang = "en"; 
		String user_country = "US";
		try {
			if (jmsData != null) {
				// gets input data
				String[] inputArr = jmsData.split("!~~!");
				JMSLogger.log("1", null, null, "JMSFollowupActions.executeFollowupactions() inputArr size:[" + inputArr.length + "]");
				String xmlString = inputArr[0];
				String objName = inputArr[1];
				String objContext = inputArr[2];
				String pkNames = inputArr[3];
				String tranId = inputArr[4];
				String action = inputArr[5];
				String xtraParams = inputArr[6];
				// The user info is rebuilt from its string form in the eighth part; every later
				// lookup takes transDB from it.
				UserInfoBean userInfo = new UserInfoBean(inputArr[7]);
				String coreModelId = "";
				// The ninth part is optional; without it coreModelId stays "" and is passed to
				// triggerWorkflow as it is.
				if(inputArr.length > 8) {
					coreModelId = inputArr[8];
				}

				String transDB = userInfo.getTransDB();
				userTransDB = transDB;
				JMSLogger.log("3", userInfo, null, "JMSFollowupActions.executeFollowupactions() transDB :[" + transDB + "]");
				JMSLogger.log("3", userInfo, null, "JMSFollowupActions.executeFollowupactions() objName :[" + objName + "]");
				JMSLogger.log("3", userInfo, null, "JMSFollowupActions.executeFollowupactions() objContext :[" + objContext + "]");
				JMSLogger.log("3", userInfo, null, "JMSFollowupActions.executeFollowupactions() pkNames :[" + pkNames + "]");
				JMSLogger.log("3", userInfo, null, "JMSFollowupActions.executeFollowupactions() tranId :[" + tranId + "]");
				JMSLogger.log("3", userInfo, null, "JMSFollowupActions.executeFollowupactions() action :[" + action + "]");
				JMSLogger.log("3", userInfo, null, "JMSFollowupActions.executeFollowupactions() xtraParams :[" + xtraParams + "]");
				JMSLogger.log("3", userInfo, null, "JMSFollowupActions.executeFollowupactions() coreModelId :[" + coreModelId + "]");
				// If updateXMLString fails, the error is only logged, and the unchanged XML is
				// parsed and used for the conditions and actions.
				try {
					if(xmlString != null)
						xmlString = e12GenericUtility.updateXMLString(pkNames, tranId, xmlString, userInfo);
				} catch(Exception e) {
					JMSLogger.log("3", userInfo, null, "JMSFollowupActions.executeFollowupactions xmlString Exception p :[" + e + "]");
				}
				JMSLogger.log("3", userInfo, null, "JMSFollowupActions.executeFollowupactions() xmlString :[" + xmlString + "]");
				// The JavaScript conditions, the email data and the user_device lookup all read
				// detailDom. Parse errors are not caught here, so bad XML goes to the outer catch
				// before any log row exists.
				detailDom = e12GenericUtility.parseString(xmlString);
				
				// When no tranId is given for user_device, look it up by user and push device id.
				if ("user_device".equalsIgnoreCase(objName) && "".equals(E12GenericUtility.checkNull(tranId))) {
					String userId           = e12GenericUtility.getColumnValue("user_id", detailDom, "1");
					String deviceIdPush     = e12GenericUtility.getColumnValue("device_id__push", detailDom, "1");
					
					StringBuilder whereCondtion = new StringBuilder();
					whereCondtion.append(" WHERE USER_ID = ? ");
					whereCondtion.append(" AND DEVICE_ID__PUSH = ? ");
					
					// Passing null as the database sends this lookup through the "Driver"
					// connection instead of transDB.
					tranId          = E12GenericUtility.checkNull(getDBColumnValue("USER_DEVICE", "TRAN_ID", whereCondtion.toString(), null, String.valueOf(userId), String.valueOf(deviceIdPush)));
					
					JMSLogger.log("3", userInfo, null, "JMSFollowupActions.executeFollowupactions() tranId in if :[" + tranId + "]");
				}

				// Each value is "-1" when the key is missing from xtraParams and "" when it reads
				// "null" or "undefined". userId here is the login code, and it is written into
				// every log row.
				String userId = getValueFromXTRA_PARAMS(xtraParams, "loginCode", userInfo);
				String loginEmpCode = getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode", userInfo);
				String loginSiteCode = getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode", userInfo);
				String profileId = getValueFromXTRA_PARAMS(xtraParams, "profileId", userInfo);

				xtraparamsValMap.put("loginCode",  userId);
				xtraparamsValMap.put("loginEmpCode", loginEmpCode);
				xtraparamsValMap.put("loginSiteCode", loginSiteCode);
				xtraparamsValMap.put("profileId", profileId);

				JMSLogger.log("2", userInfo, "","xtraparamsValMap : [" + xtraparamsValMap + "]");

				// Window names are "w_" plus the object name, so objName "item" looks up WIN_NAME
				// "w_item". title is null when no menu row matches, and it is only passed on to
				// sendEmail and sendSMS.
				String title = getDBColumnValue("ITM2MENU", "DESCR", "WHERE WIN_NAME = ?", userInfo.getTransDB(), "w_" + objName);
				JMSLogger.log("3", userInfo, null, "JMSFollowupActions.executeFollowupactions() tite :[" + title + "]");

				ConnDriver connDriver = new ConnDriver();
				// conn stays open for the whole loop. It runs the OBJ_FOLLOWUP_ACT query and is
				// the connection the log ids are drawn and committed on, while the log rows
				// themselves are written through separate connections.
				conn = connDriver.getConnectDB(transDB);
				
				

				// REF_SER is stored in each log row and is written as null when no TRANSETUP row
				// exists for the window.
				String ref_ser = getDBColumnValue("TRANSETUP", "REF_SER", "WHERE TRAN_WINDOW = ?", userInfo.getTransDB(), "w_" + objName);

				// Each row for this object and action is a separate follow-up; when there are no
				// rows, nothing is logged or done.
				String sql = "SELECT ACTION_TYPE, ACTION_INFO, CONDITIONAL_EXPRESSION, CONDITIONAL_INPUT FROM OBJ_FOLLOWUP_ACT WHERE OBJ_NAME = ? AND ACTION_ID = ?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, objName);
				pstmt.setString(2, action);
				resultSet = pstmt.executeQuery();

				JMSLogger.log("3", userInfo, null, "JMSFollowupActions.executeFollowupactions() sql executed");

				// Each configured row is handled in turn: first a fresh log id and log row, so
				// even a row whose condition fails leaves an entry, then the condition, then the
				// action, then the update of that log row.
				while (resultSet.next()) {
					// The id is drawn on conn and committed there, before insertFollwUpActionData
					// writes the log row on its own connection.
					follwUpActioTranId = getFollwUpActionsNextSeqId(conn);
					insertFollwUpActionData(transDB, follwUpActioTranId, userId, objName, ref_ser, tranId, action);
					JMSLogger.log("3", userInfo, null, "JMSFollowupActions.executeFollowupactions() in while");
					String actionType = E12GenericUtility.checkNull(resultSet.getString("ACTION_TYPE"));
					String actionInfo = E12GenericUtility.checkNull(resultSet.getString("ACTION_INFO"));
					String condnalInput = E12GenericUtility.checkNull(resultSet.getString("CONDITIONAL_INPUT"));
					String condnalExprn = E12GenericUtility.checkNull(resultSet.getString("CONDITIONAL_EXPRESSION"));
					JMSLogger.log("2", userInfo, "","In FollowupActions actionType:[" + actionType + "]");
					JMSLogger.log("2", userInfo, "","In FollowupActions actionInfo:[" + actionInfo + "]");
					JMSLogger.log("2", userInfo, "","In FollowupActions condnalInput:[" + condnalInput + "]");
					JMSLogger.log("2", userInfo, "","In FollowupActions condnalExprn:[" + condnalExprn + "]");
					// How the condition is chosen: expression "status == 'A'" with input
					// "1:status" runs the JavaScript check; expression "GenValidate" with no input
					// runs callGenvalidate; any other expression without input, or no expression
					// at all, counts as matched. An expression given together with an input always
					// goes to JavaScript, even when it reads "GenValidate".
					if (!"".equals(condnalExprn) && !"".equals(condnalInput)) {
						isValid = evaluateExpression(detailDom, objContext, condnalExprn, condnalInput, userInfo);
					} else if (!"".equals(condnalExprn) && condnalExprn.equalsIgnoreCase("GenValidate")) {
						JMSLogger.log("2", userInfo, "","In JMSFollowupAction else if line no 158:");
						isValid = callGenvalidate(objName, objContext, xmlString, xtraParams, userInfo, follwUpActioTranId);

					} else {
						isValid = true;
					}
					JMSLogger.log("3", userInfo, null, "JMSFollowupActions.executeFollowupactions() expression result :[" + isValid + "]");
					if (isValid) {
						String result = "";
						String responseStr = "";

						// actionInfo means something different for each type: a MAIL_FORMAT code
						// for "E", the format code handed to E12SMSComp for "S", the communication
						// argument for "C", the event passed to executeSystemEvent for "T" and a
						// PROC_DESIGN_ID for "G". "W" ignores it.
						if ("E".equals(actionType)) {
							responseStr = sendEmail(detailDom, actionInfo, action.toUpperCase(), objName, tranId, title, userInfo,pkNames);
							result = "Email~~";

						} else if ("S".equals(actionType)) {
							responseStr = sendSMS(detailDom, actionInfo, action.toUpperCase(), objName, tranId, title, userInfo);
							result = "SMS~~";

						} else if ("C".equals(actionType)) {
							
							// The Telegram send goes through Communication with the raw XML and
							// actionInfo. Its return value is not kept, so the log detail is just
							// "Telegram~~".
							Communication communication = new Communication();
							communication.communicate("Telegram", xmlString, userInfo, objName, tranId,actionInfo);
							
							JMSLogger.log("3", userInfo, null, "FollowupActions sendTelegram Successfully.");
							result = "Telegram~~";

						} else if ("R".equals(actionType)) {
							result = "WebService~~";

						} else if ("U".equals(actionType)) {
							result = "URL~~";

						} else if ("T".equals(actionType)) {
							JMSLogger.log("0", userInfo,"","Inside actionType T");
							EventManagerEJB eventManager = new EventManagerEJB();
							eventManager.setUserInfo(userInfo);
							// The system event runs only when transDB is usable; otherwise
							// responseStr stays "" and the log detail is just "SystemEvent~~".
							if(transDB != null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length() > 0){
								// The extra parameters are rebuilt from userInfo as key=value
								// pairs joined by "~~", e.g. "loginCode=U1~~...~~objName=item".
								// runMode is fixed to "I", and language and country are fixed to
								// en and US; the incoming xtraParams are not reused here.
								String XTRA_PARAMS = new StringBuilder().
										append("loginCode=").append(userInfo.getLoginCode()).append(XTRA_PARAMS_SEPARATOR).
										append("loginEmpCode=").append(userInfo.getEmpCode()).append(XTRA_PARAMS_SEPARATOR).
										append("loginSiteCode=").append(userInfo.getSiteCode()).append(XTRA_PARAMS_SEPARATOR).
										append("entityCode=").append(userInfo.getEntityCode()).append(XTRA_PARAMS_SEPARATOR).
										append("profileId=").append(userInfo.getProfileId()).append(XTRA_PARAMS_SEPARATOR).
										append("userType=").append(userInfo.getUserType()).append(XTRA_PARAMS_SEPARATOR).
										append("runMode=").append("I").append(XTRA_PARAMS_SEPARATOR).
										append("user_lang=").append(user_lang).append(XTRA_PARAMS_SEPARATOR).
										append("user_country=").append(user_country).append(XTRA_PARAMS_SEPARATOR).
										append("site_code=").append(userInfo.getSiteCode()).append(XTRA_PARAMS_SEPARATOR).
										append("termId=").append(userInfo.getRemoteHost()).append(XTRA_PARAMS_SEPARATOR).
										append("chgTerm=").append(userInfo.getRemoteHost()).append(XTRA_PARAMS_SEPARATOR).
										append("objName=").append(objName).
										toString();								
								// The same XML is passed as both XML arguments, and the returned
								// string becomes the log detail after the label.
								responseStr = eventManager.executeSystemEvent(objName, actionInfo, null, xmlString ,xmlString,XTRA_PARAMS, null ,userInfo) ;
							}
							result = "SystemEvent~~";
							
						} else if ("W".equals(actionType)) {
							// result stays "" for workflows, so the log detail is only the message
							// from triggerWorkflow, which never throws.
							responseStr = triggerWorkflow(userId, coreModelId, tranId, objName,userInfo); 
						}else if ("G".equals(actionType)) {
							/**
							 * Runs the generic process persist for the process design given in the action
							 * info, passing its source SQL and the database details from its SQL model.
							 */
								String sqlModelData = getSqlModelData(actionInfo, userInfo,"GPROC_DESIGN");
								// An empty or missing SQLMODEL makes this JSON parse throw, and
								// the outer catch then marks the log row "X".
								JSONObject sqlModelObj = new JSONObject(sqlModelData);
								String databaseDetail = checkNull(sqlModelObj.optString("DATABASE_DETAIL"));
								String databaseType = "";
								// A database detail is optional. When present, its TYPE must be an
								// integer (getInt throws otherwise) and is passed on as a string
								// such as "2", and the detail JSON itself is passed on unchanged.
								if (!"".equals(databaseDetail)) {
									JSONObject databaseDetailJson = new JSONObject(databaseDetail);
									int type = databaseDetailJson.getInt("TYPE");
									databaseType = String.valueOf(type);
								} 
								// "false" selects GPROC_DESIGN rather than DASHBOARD_DEFINITION as
								// the source of the SQL.
								String sourceSql = getSourceSQL(actionInfo,userInfo,"false");
								// The transaction id is spread over the window's TRAN_ID_COL
								// names; see getArgumentList.
								JSONObject argumentListObj = getArgumentList(objName, tranId,userInfo);
								String argumentList = argumentListObj.toString();
								GenProcessPersistJB persistJB = new GenProcessPersistJB();
								responseStr = persistJB.persist(actionInfo, argumentList, databaseType, databaseDetail,sourceSql, "", userInfo);
						}

						// The log detail is the type label followed by the action's response, e.g.
						// "SMS~~SEND_SUCCESS", cut to its first 500 characters. A null response
						// counts as "".
						String actionResponse = responseStr != null ? responseStr : "";
						responseStr = result.concat(actionResponse);
						if(!"".equals(responseStr) && responseStr.length() > 500)
							responseStr = responseStr.substring(0, 500);

						// Status becomes "E" only when the response contains "<Errors>" and
						// isErrorNodeFound confirms a real error node. Both read the action's own
						// response, whole and without the type label.
						String status = "S";
						if(responseStr!=null){						
							if(actionResponse.indexOf("<Errors>")!=-1){	
							boolean isErrorNodeFound = new E12GenericUtility().isErrorNodeFound(actionResponse);
								if(isErrorNodeFound){
									status="E";
								}
							}
						}
						// "1" records that the condition matched.
						updateFollwUpActionData(follwUpActioTranId, transDB, "1", status, responseStr);
					} else {
						// An unmatched condition still counts as a successful run ("S"), with
						// COND_MATCHED "0".
						String responseStr = "Condition not matched.";
						updateFollwUpActionData(follwUpActioTranId, transDB, "0", "S", responseStr);
					}
				}
				// Closed here on success; the finally block repeats the checks for failure paths,
				// which is why each handle is set to null after closing.
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

			}
		} catch (Exception e) {
			// The message is cut to 500 characters, the same as the normal result detail.
			ITMException ie = new ITMException(e);
			String exception = ie.getMessage();
			if(!"".equals(exception) && exception.length() > 500)
				exception = exception.substring(0, 500);
			
			try {
				// A log row can be marked only when one was created and transDB was read; a
				// failure while splitting or parsing the message leaves both empty and nothing is
				// written. COND_MATCHED reuses isValid from the last condition evaluated.
				if((!"".equalsIgnoreCase(follwUpActioTranId)) && (!"".equalsIgnoreCase(userTransDB))) {
					if(isValid)
						updateFollwUpActionData(follwUpActioTranId, userTransDB, "1", "X", exception);
					else
						updateFollwUpActionData(follwUpActioTranId, userTransDB, "0", "X", exception);
				}
			} catch (Exception e1) {
				// A failure to mark the row is only printed, so the exception rethrown below is
				// still the original one.
				e1.printStackTrace();
			}	

			throw new ITMException(e);
		} finally {
			// Closes the statement and conn in every case; each helper closes its own per-row log
			// connection.
			try {
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (SQLException e) {
				throw new ITMException(e);
			}
		}
	}

	
	/**
	 * Posts queryParam as the request body to CommonConstants.TOMCAT_HOME followed by URI, through
	 * makeRequest with the given session id. It returns the reply bytes decoded with the platform
	 * default charset. A null queryParam passes a null stream, and any failure is logged and
	 * rethrown as ITMException.
	 */
	private String invokeGenProcessPersistService(String URI,String queryParam ,String sessionId) throws ITMException {
		String response = "";
		E12GenericUtility E12GenericUtility = new E12GenericUtility();
		InputStream postDataStream = null;
		try {
			BaseLogger.log("3" ,null,null,"invokeGenProcessPersistService URI ["+URI+"] queryParam ["+queryParam+"]");
			String requestURL =  CommonConstants.TOMCAT_HOME + URI;
			if (queryParam != null){
				postDataStream = new ByteArrayInputStream(queryParam.getBytes());
			}
			byte[] resultBytes = E12GenericUtility.makeRequest(requestURL,postDataStream, 0,sessionId);
			response =  new String(resultBytes);
			BaseLogger.log("3" ,null,null,"invokeGenProcessPersistService response ["+response+"]");
			return response;
		}catch (Exception e) {
			BaseLogger.log("0" ,null,null,"JSMFollowupActions callEXTWebService Exception["+e.getMessage()+"]");
			throw new ITMException(e);
		}
	}

	/*********************************************
	 * Returns the value of a parameter from the "~"-separated extra parameters,
	 * or "-1" if the parameter is not present.
	 * 
	 * @param xtraParams
	 * @param searchParam
	 * @param userInfo
	 * @return
	 * @throws ITMException
	 */
	private String getValueFromXTRA_PARAMS(String xtraParams, String searchParam, UserInfoBean userInfo) throws RemoteException, ITMException {
		// With "loginCode=U1~~loginSiteCode=S1", "loginCode" ends at the first "~" and gives "U1".
		// "loginSiteCode" has no "~" after it, so its value runs to the end of the string and
		// gives "S1". The key is found by plain substring search, so its first occurrence anywhere
		// in the string is used. A null xtraParams throws, and the error is wrapped.
		String argument = "-1";
		try {
			int searchParamPos = xtraParams.indexOf(searchParam);
			if (searchParamPos != -1) {
				int equalsPos = xtraParams.indexOf("=", searchParamPos);
				int endPos = xtraParams.indexOf("~", equalsPos);

				if (endPos < 0) {
					endPos = xtraParams.length();
				}
				argument = xtraParams.substring(equalsPos + 1, endPos);
				// "null" and "undefined", in any case, become empty values; a missing key keeps
				// "-1" instead.
				if(argument != null && ("null".equalsIgnoreCase(argument) || "undefined".equalsIgnoreCase(argument))) {
					argument = "";
				}
			}
			JMSLogger.log("3", userInfo, null, "Value of " + searchParam + " : " + argument);
			return argument;
		} catch (Exception e) {
			throw new ITMException(e);
		}
	}

	/**
	 * returns value of a column in database based on table, column and where condition
	 * 
	 * @param tableName
	 * @param columnName
	 * @param condition
	 * @param transDB
	 * @return
	 * @throws ITMException
	 */

	@SuppressWarnings("unused")
	private String getDBColumnValue(String tableName, String columnName, String condition, String transDB) throws ITMException {
		// For conditions with no "?" placeholders; it binds nothing.
		return getDBColumnValue(tableName, columnName, condition, transDB, new String[0]);
	}

	/**
	 * Builds "SELECT column FROM table condition" by concatenation, so condition must carry its
	 * own WHERE. params are bound in order to its "?" marks, e.g. "WHERE USER_ID = ? AND
	 * DEVICE_ID__PUSH = ?" takes two values. It returns the first column of the first row, or null
	 * when no row matches. A null, blank or "null" transDB uses the "Driver" connection.
	 */
	private String getDBColumnValue(String tableName, String columnName, String condition, String transDB, String... params) throws ITMException {

		String sql = "";
		String returnValue = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			
			if(transDB == null || "null".equalsIgnoreCase(transDB.trim())|| transDB.trim().length() <= 0){
				conn = connDriver.getConnectDB("Driver");
			}
			else{
				conn = connDriver.getConnectDB(transDB);
			}
			
			sql = " SELECT " + columnName + " FROM " + tableName + " " + condition;
			
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				pstmt.setString(i + 1, params[i]);
			}
			rs = pstmt.executeQuery();
			// Only the first row is read; further matches are ignored.
			if (rs.next()) {
				returnValue = rs.getString(1);
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

		} catch (Exception exp) {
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
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (SQLException se) {
				throw new ITMException(se);
			}
		}
		return returnValue;
	}

	/**
	 * Each comma-separated input names a field as "form:field", or as just "field" for form 1. The
	 * value read from that form of detailDom is bound as a JavaScript variable of the same name,
	 * and condnalExprn is then evaluated. For example, input "1:status,2:qty" binds status and
	 * qty, and "status == 'A'" is true when the first form's status is A. It returns false when
	 * the expression or the input is empty. The script must produce a boolean; any other result or
	 * script error is rethrown as ITMException.
	 */
	private boolean evaluateExpression(Document detailDom, String objContext, String condnalExprn, String condnalInput, UserInfoBean userInfo) throws ITMException {
		boolean result = false;
		E12GenericUtility e12GenericUtility = new E12GenericUtility();
		try {
			JMSLogger.log("2", userInfo, null, "In evaluateExpression Conditional Expression : [" + condnalExprn + "]");
			if (condnalExprn != null && condnalExprn.length() > 0) {
				ScriptEngineManager manager = new ScriptEngineManager();
				ScriptEngine scriptEngine = manager.getEngineByName("js");
				if (condnalInput != null && condnalInput.length() > 0) {
					JMSLogger.log("2", userInfo, null, "In evaluateExpression Conditional Input : [" + condnalInput + "]");
					String[] condnalInputArr = condnalInput.split(",");
					for (int i = 0; i < condnalInputArr.length; i++) {
						String formNo = "";
						String fieldName = "";
						String inputStr = E12GenericUtility.checkNull(condnalInputArr[i]);
						if (inputStr.indexOf(":") != -1) {
							formNo = inputStr.substring(0, inputStr.indexOf(":"));
							fieldName = inputStr.substring(inputStr.indexOf(":") + 1);
						} else {
							formNo = "1";
							fieldName = inputStr;
						}
						String fieldValue = "";
						if (formNo.equals(objContext)) {
							fieldValue = e12GenericUtility.getColumnValue(fieldName, detailDom, formNo);
						} else {
							fieldValue = e12GenericUtility.getColumnValue(fieldName, detailDom, formNo);
						}
						// Values are bound as strings, so numeric comparisons in the expression
						// depend on JavaScript's type coercion.
						scriptEngine.put(fieldName, fieldValue);
					}
					result = (Boolean) scriptEngine.eval(condnalExprn);
				}
			}
		} catch (Exception e) {
			throw new ITMException(e);
		}
		JMSLogger.log("2", userInfo, null, "In evaluateExpression Conditional Expression result : [" + result + "]");
		return result;

	}

	/**
	 * Loads the MAIL_FORMAT row for formatCode (recipients, subject, body, attachment text). It
	 * hands these, together with the serialized detail XML and the primary key names and values,
	 * to TransactionEmailTempltEJB.sendMail and returns its response string. The database
	 * resources are closed before mailing, so no connection is held during the send; the finally
	 * block only matters when an earlier step fails.
	 */
	private String sendEmail(Document detailDom, String formatCode, String action, String objName, String tranId, String title, UserInfoBean userInfo, String pkNmaes) throws ITMException {
		PreparedStatement pstmt = null;
		ResultSet resultSet = null;
		Connection connection = null;

		try {

			String transDB = userInfo.getTransDB();

			String toAddr = "";
			String ccAddr = "";
			String bccAddr = "";
			String subject = "";
			String body = "";
			String templateCode = "";
			String templateName = "";
			String attachmentText = "";
			String attachmentType = "";
			String attachmentObject = "";
			String editFlag = "E";
			String saveFlag = "false";
			String tranDataStr = new E12GenericUtility().serializeDom(detailDom);
			String tranPKNames = pkNmaes;
			String tranPKValues = tranId;

			String sql = "SELECT SEND_TO, COPY_TO, BLIND_COPY, SUBJECT, BODY_TEXT, FORMAT_CODE, MAIL_DESCR, ATTACH_OBJECT, ATTACH_TEXT, ATTACH_TYPE FROM MAIL_FORMAT WHERE FORMAT_CODE=?";
			ConnDriver connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(transDB);
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, formatCode);
			resultSet = pstmt.executeQuery();

			// If several rows share the code, the last one wins; with none, every field stays ""
			// and sendMail is still called.
			while (resultSet.next()) {
				toAddr = E12GenericUtility.checkNull(resultSet.getString("SEND_TO"));
				ccAddr = E12GenericUtility.checkNull(resultSet.getString("COPY_TO"));
				bccAddr = E12GenericUtility.checkNull(resultSet.getString("BLIND_COPY"));
				subject = E12GenericUtility.checkNull(resultSet.getString("SUBJECT"));
				body = E12GenericUtility.checkNull(resultSet.getString("BODY_TEXT"));
				templateCode = E12GenericUtility.checkNull(resultSet.getString("FORMAT_CODE"));
				templateName = E12GenericUtility.checkNull(resultSet.getString("MAIL_DESCR"));
				attachmentText = E12GenericUtility.checkNull(resultSet.getString("ATTACH_TEXT"));
				attachmentType = E12GenericUtility.checkNull(resultSet.getString("ATTACH_TYPE"));
				attachmentObject = E12GenericUtility.checkNull(resultSet.getString("ATTACH_OBJECT"));

				JMSLogger.log("3", userInfo, null, "FollowupActions sendEmail toAddr:[" + toAddr + "]");
				JMSLogger.log("3", userInfo, null, "FollowupActions sendEmail ccAddr:[" + ccAddr + "]");
				JMSLogger.log("3", userInfo, null, "FollowupActions sendEmail bccAddr:[" + bccAddr + "]");
				JMSLogger.log("3", userInfo, null, "FollowupActions sendEmail subject:[" + subject + "]");
				JMSLogger.log("3", userInfo, null, "FollowupActions sendEmail body:[" + body + "]");
				JMSLogger.log("3", userInfo, null, "FollowupActions sendEmail templateCode:[" + templateCode + "]");
				JMSLogger.log("3", userInfo, null, "FollowupActions sendEmail templateName:[" + templateName + "]");
				JMSLogger.log("3", userInfo, null, "FollowupActions sendEmail attachmentText:[" + attachmentText + "]");
				JMSLogger.log("3", userInfo, null, "FollowupActions sendEmail attachmentType:[" + attachmentType + "]");
				JMSLogger.log("3", userInfo, null, "FollowupActions sendEmail attachmentObject:[" + attachmentObject + "]");
			}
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

			TransactionEmailTempltEJB emailTemplate = new TransactionEmailTempltEJB();
			// saveFlag "false" and editFlag "E" are passed as fixed values, and the transaction id
			// serves as the primary key value list.
			String responseStr = emailTemplate.sendMail(objName, userInfo, toAddr, ccAddr, bccAddr, subject, body, tranDataStr, tranPKNames, tranPKValues, attachmentText, saveFlag, templateName, templateCode, editFlag);

			JMSLogger.log("3", userInfo, null, "FollowupActions sendEmail response:[" + responseStr + "]");
			JMSLogger.log("3", userInfo, null, "FollowupActions sendMail Successfully.");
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
			} catch (Exception e2) {
				throw new ITMException(e2);
			}
		}
	}

	/**
	 * Builds a <Root> XML with TOKEN_ID and CHAT_ID from USER_ACC_CHANNEL for the login user, and
	 * BODY_TEXT, SUBJECT and, when present, ATTACH_TEXT from COMM_FORMAT for formatCode. It passes
	 * the XML to E12TelegramComp.sendTelegram and returns the result. A failure during the lookups
	 * is only logged; the XML is then closed and sent with whatever elements were already
	 * appended.
	 */
	private String sendTelegram(String formatCode, UserInfoBean userInfo) throws ITMException {
		StringBuilder XMLString = new StringBuilder("<Root>");
		E12GenericUtility e12GenericUtility = new E12GenericUtility();
		E12TelegramComp telegramCom = new E12TelegramComp();
		String tblName = "USER_ACC_CHANNEL";
		String tokenId = "";
		String chatId = "";
		String message = "";
		String subject = "";
		String attachText ="";
		String result = "";
		String transDB = userInfo.getTransDB();
		transDB = "APPVIS";
		try {
			DBAccessEJB dbAccess = new DBAccessEJB();
			// Single quotes are doubled because the values go inside quoted SQL literals in the
			// condition strings, e.g. AB'C becomes AB''C.
			String loginCodeVal = String.valueOf(userInfo.getLoginCode()).replace("'", "''");
			String formatCodeVal = String.valueOf(formatCode).replace("'", "''");
			tokenId = dbAccess.getDBColumnValue(tblName, "TOKEN_ID", "USER_ID='" + loginCodeVal + "' AND APP_ID='TLG_APPVIS'", transDB);
			chatId = dbAccess.getDBColumnValue(tblName, "CHANNEL_UUID", "USER_ID='" + loginCodeVal + "' AND APP_ID='TLG_APPVIS'", transDB);
			message = dbAccess.getDBColumnValue("COMM_FORMAT", "BODY_TEXT", "COMM_FORMAT='" + formatCodeVal + "'", transDB);
			subject = dbAccess.getDBColumnValue("COMM_FORMAT", "SUBJECT", "COMM_FORMAT='" + formatCodeVal + "'", transDB);
			attachText = E12GenericUtility.checkNull(dbAccess.getDBColumnValue("COMM_FORMAT", "ATTACH_TEXT", "COMM_FORMAT='" + formatCodeVal + "'", transDB));

			BaseLogger.log("3", userInfo, null, "sendTelegramMessage tokenId=[" + tokenId + "]");
			BaseLogger.log("3", userInfo, null, "Got Telegram Chat Id=[" + chatId + "]");
			BaseLogger.log("3", userInfo, null, "Got Telegram Message =[" + message + "]");

			// Values are wrapped in CDATA, so message text containing < or & does not break the
			// XML.
			XMLString.append("<TOKEN_ID><![CDATA[" + tokenId + "]]></TOKEN_ID>");
			XMLString.append("<CHAT_ID><![CDATA[" + chatId + "]]></CHAT_ID>");
			XMLString.append("<BODY_TEXT><![CDATA[" + E12GenericUtility.checkNull(message) + "]]></BODY_TEXT>");
			XMLString.append("<SUBJECT><![CDATA[" + E12GenericUtility.checkNull(subject) + "]]></SUBJECT>");
			
			if(!attachText.equals("")) {
				XMLString.append("<ATTACH_TEXT><![CDATA[" + E12GenericUtility.checkNull(attachText) + "]]></ATTACH_TEXT>");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("3", userInfo, null, "Error in generateXMLStringForTelegram " + e.getMessage());
		}
		XMLString.append("</Root>");
		result = telegramCom.sendTelegram(XMLString.toString(), userInfo);
		return result;
	}

	/**
	 * Chooses the table and columns from userType: "P" sales_pers, "E" employee (email_id_off by
	 * emp_code), "S" supplier, "C" customer. It then reads the user's ENTITY_CODE from USERS
	 * through the "Driver" connection. Finally it reads the email column in transDB where the key
	 * column equals that entity code, and returns it or "" if nothing matches. Every failure is
	 * wrapped in ITMException.
	 */
	@SneakyThrows
	private String getEmailId(String userType, String userID, String transDB) throws RemoteException, BaseException {
		JMSLogger.log("9", null, null,"Getting User Type for userType :" + userType + ": userID :-[" + userID + "]");
		String emailId = "";
		String tableName = "";
		String selectColName = "";
		String whereColName = "";
		ConnDriver connDriver = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String query = null;
		try {
			if (userType.equalsIgnoreCase("P")) {
				tableName = "sales_pers";
				selectColName = "email_addr";
				whereColName = "sales_pers";
			} else if (userType.equalsIgnoreCase("E")) {
				tableName = "employee";
				selectColName = "email_id_off";
				whereColName = "emp_code";

			} else if (userType.equalsIgnoreCase("S")) {
				tableName = "supplier";
				selectColName = "email_addr";
				whereColName = "supp_code";

			} else if (userType.equalsIgnoreCase("C")) {
				tableName = "customer";
				selectColName = "email_addr";
				whereColName = "cust_code";
			} else {
				tableName = "";
				selectColName = "";
				whereColName = "";
			}
			connDriver = new ConnDriver();
			String entityCode = "";
			// try-with-resources closes the USERS connection, statement and result set before the
			// transDB connection is opened. An unknown user leaves entityCode "", so the email
			// query binds "".
			try (Connection usersConn = connDriver.getConnectDB("Driver")) {

				String qry = "SELECT  ENTITY_CODE  FROM USERS WHERE CODE=?";
				try (PreparedStatement pstmt = usersConn.prepareStatement(qry)) {
					pstmt.setString(1, userID);
					try (ResultSet resultSet = pstmt.executeQuery()) {

						if (resultSet.next()) {
							entityCode = resultSet.getString("ENTITY_CODE");
						}
					}

				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
			conn = connDriver.getConnectDB(transDB);
			query = "SELECT " + selectColName + " FROM " + tableName + " WHERE " + whereColName + " = ?";
			PreparedStatement emailPstmt = conn.prepareStatement(query);
			// stmt keeps a handle on the prepared statement so the finally block can close it.
			stmt = emailPstmt;
			emailPstmt.setString(1, entityCode);
			rs = emailPstmt.executeQuery();
			// If several rows match, the last value read is returned.
			while (rs.next()) {
				emailId = rs.getString(1);
			}

			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
		} catch (SQLException sqle) {
			throw new ITMException(sqle);
		} catch (BaseException basee) {
			throw new ITMException(basee);
		} catch (Exception e) {
			throw new ITMException(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (conn != null) {
					if (stmt != null) {
						stmt.close();
					}
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}
		JMSLogger.log("2", null, null,"[FollowupActions]EmailID :" + emailId);
		return emailId;
	}

	/**
	 * Sends an SMS for the login user. It reads the user's ENTITY_CODE from USERS in transDB,
	 * builds a Root/Detail1 XML with code, user name, action, object title and transaction id, and
	 * passes it with formatCode to E12SMSComp.sendSMS. The returned string, e.g. "SEND_SUCCESS",
	 * is returned unchanged whether or not it means success, and becomes the log detail after
	 * "SMS~~".
	 */
	private String sendSMS(Document detailDom, String formatCode, String action, String objName, String tranId, String title, UserInfoBean userInfo) throws ITMException {
		try {
			String userId = userInfo.getLoginCode();
			String userName = E12GenericUtility.checkNull(userInfo.getUserName());
			String transDB = userInfo.getTransDB();
			String entityCode = getDBColumnValue("USERS", "ENTITY_CODE", "WHERE CODE = ?", transDB, userId);
			JMSLogger.log("3", null, null,"EntityCode:[" + entityCode + "]");
			E12SMSComp smsComp = new E12SMSComp();
			String xtraParams = "loginCode=" + userId + "~~loginEmpCode" + userId;
			StringBuffer valueXmlString = new StringBuffer("<?xml version=\"1.0\" ?><Root><Header></Header><Errors></Errors>");
			valueXmlString.append("<Detail1 objName = ''>");
			valueXmlString.append("<code><![CDATA[" + entityCode + "]]></code>");
			valueXmlString.append("<name><![CDATA[" + userName + "]]></name>");
			valueXmlString.append("<action><![CDATA[" + action + "]]></action>");
			valueXmlString.append("<object><![CDATA[" + title + "]]></object>");
			valueXmlString.append("<tran_id><![CDATA[" + tranId + "]]></tran_id>");
			valueXmlString.append("</Detail1>");
			valueXmlString.append("</Root>");
			JMSLogger.log("3", userInfo, null, "FollowupActions sending SMS..........");
			String result = smsComp.sendSMS(valueXmlString.toString(), formatCode, xtraParams, userInfo);
			smsComp = null;
			JMSLogger.log("3", null, null,"Result of sendSMS:[" + result + "]");
			if ("SEND_SUCCESS".equals(result)) {
				JMSLogger.log("3", userInfo, null, "FollowupActions send SMS successfully..........");
			} else {
				JMSLogger.log("3", userInfo, null, "FollowupActions send SMS failed..........");
			}
			return result;
		} catch (Exception e) {
			throw new ITMException(e);
		}
	}
	
	/**
	 * Returns the next log id as a 20-character zero-padded string, e.g. 42 becomes eighteen zeros
	 * followed by 42. CommonConstants.DB_NAME chooses the source: DB2's NEXTVAL FOR, a SEQUENCES
	 * table row for MySQL and MSSQL, and FOLLOWUP_ACTIONS_SEQ.NEXTVAL FROM DUAL for any other
	 * name. It commits con before returning, and con is the caller's connection.
	 */
	private String getFollwUpActionsNextSeqId(Connection con) throws java.rmi.RemoteException, ITMException {
		ResultSet rs = null;
		String tranId = "";
		try {
			String query = "";
			if("db2".equalsIgnoreCase(CommonConstants.DB_NAME)){
				query = "SELECT NEXTVAL FOR FOLLOWUP_ACTIONS_SEQ FROM DUAL";
			} else if ("mysql".equalsIgnoreCase(CommonConstants.DB_NAME)|| "MSSQL".equalsIgnoreCase(CommonConstants.DB_NAME)) {
				// No sequence support: keep the counter in the SEQUENCES table
				// The row is first incremented in place, which locks it until the commit below, and
				// the new MAX_VALUE is then read and used. A first run with no row inserts 1 and
				// uses it.
				String maxValueStr = "UPDATE SEQUENCES SET MAX_VALUE = MAX_VALUE + 1 WHERE SEQ_NAME = 'FOLLOWUP_ACTIONS_SEQ' ";
				PreparedStatement pstm = con.prepareStatement(maxValueStr);
				int updCnt = pstm.executeUpdate();
				pstm.close();
				pstm = null;
				String getMaxValue = "SELECT MAX(MAX_VALUE) FROM SEQUENCES WHERE SEQ_NAME = 'FOLLOWUP_ACTIONS_SEQ' ";
				PreparedStatement pstmt = con.prepareStatement(getMaxValue);
				ResultSet rst = pstmt.executeQuery();
				// Besides the no-row case, a MAX_VALUE that reads 0 after the increment also falls
				// through to the insert branch.
				if (updCnt > 0 && rst.next() && rst.getInt(1) != 0) {
					tranId = String.valueOf(rst.getInt(1));
				} else {
					tranId = String.valueOf(1);
					maxValueStr = "INSERT INTO SEQUENCES ( MAX_VALUE ,SEQ_NAME) VALUES (?, ?) ";
					pstm = con.prepareStatement(maxValueStr);
					pstm.setInt(1 , 1);
					pstm.setString(2, "FOLLOWUP_ACTIONS_SEQ");
					pstm.executeUpdate();
					pstm.close();
					pstm = null;
				}
				rst.close();
				rst = null;
				pstmt.close();
				pstmt = null;
			} else {
				query = "SELECT FOLLOWUP_ACTIONS_SEQ.NEXTVAL FROM DUAL";
			}

			Statement stmt = con.createStatement();

			// The table-based databases already set tranId above, so this query runs only for DB2
			// and the sequence syntax.
			if (!"mysql".equalsIgnoreCase(CommonConstants.DB_NAME) && !"MSSQL".equalsIgnoreCase(CommonConstants.DB_NAME) ) {
				rs = stmt.executeQuery(query);
				while (rs.next())
					tranId = rs.getString(1);
				if (rs != null) {
					rs.close();
					rs = null;
				}
			}
			// left-pad the id with zeros to 20 characters
			String tmp1 = "000000000000000000000000" + tranId;
			// tm_len is the prefixed length minus 20, so the substring keeps the last 20
			// characters; an id longer than 20 digits would lose its leading digits.
			int tm_len = tmp1.length() - 20;
			tranId = tmp1.substring(tm_len);
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
			// The commit ends the work done on the caller's connection, so the new id stays used
			// even if the action later fails.
			if (con != null)
				con.commit();
		} catch (Exception e) {
			JMSLogger.log("0", null, null,"Exception :getFollwUpActionsNextSeqId :==>\n" + e);
			throw new ITMException(e);
		}

		return tranId;
	}

	/**
	 * Writes the opening log row for one action on its own connection and commits it at once, so
	 * the row exists even if the action later fails. COND_MATCHED starts at "0", TIME_END at null,
	 * RESULT_TYPE at "I" and RESULT_DETAILS at "". updateFollwUpActionData later fills them in by
	 * TRAN_ID. A failure is rolled back and rethrown.
	 */
	private void insertFollwUpActionData(String transDB, String tranId, String userId, String objName, String refSer, String refId, String actionName) throws Exception {
		PreparedStatement pStmt = null;
		Connection con = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			con = connDriver.getConnectDB(transDB);
			String insertQuery = "INSERT INTO FOLLOW_UP_ACTIONS_LOGS " + " (TRAN_ID, USER_ID, OBJ_NAME, REF_SER, REF_ID, ACTION_NAME, COND_MATCHED, TIME_START, TIME_END, RESULT_TYPE, RESULT_DETAILS )VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
			pStmt = con.prepareStatement(insertQuery);
			pStmt.setString(1, tranId);
			pStmt.setString(2, userId);
			pStmt.setString(3, objName);
			pStmt.setString(4, refSer);
			pStmt.setString(5, refId);
			pStmt.setString(6, actionName);
			pStmt.setString(7, "0");
			pStmt.setTimestamp(8, new java.sql.Timestamp(System.currentTimeMillis()));
			pStmt.setTimestamp(9, null);
			pStmt.setString(10, "I");
			pStmt.setString(11, "");
			pStmt.executeUpdate();
			if (pStmt != null) {
				pStmt.close();
				pStmt = null;
			}
			if (con != null)
				con.commit();

		} catch (Exception e) {
			JMSLogger.log("0", null, null,"Exception :insertFollwUpActionData :==>\n" + e);
			if (con != null)
				con.rollback();
			throw new ITMException(e);
		} finally {
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (Exception e) {
				JMSLogger.log("0", null, null,"Exception :insertFollwUpActionData==>");
				throw new ITMException(e);
			}
		}

	}

	/**
	 * Finishes a log row by TRAN_ID, setting the match flag ("1" or "0"), the end time, the result
	 * type ("S", "E" or "X" from the caller) and the detail, and commits on its own connection. A
	 * failure is rolled back and rethrown. An unknown TRAN_ID updates nothing and does not fail.
	 */
	private void updateFollwUpActionData(String tranId, String transDB, String cond_match, String result_type, String result_detail) throws Exception {
		Connection con = null;
		E12GenericUtility genericUtility = new E12GenericUtility();
		PreparedStatement pStmt = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			con = connDriver.getConnectDB(transDB);
			String updateQuery = "";
			String currentDateTime = "";
			SimpleDateFormat sdf = new SimpleDateFormat(genericUtility.getApplDateTimeFormat());
			Date currentDate = new Date();
			currentDateTime = sdf.format(currentDate);
			// The time is formatted in the application format and then converted to the database
			// format. That format must be the yyyy-mm-dd hh:mm:ss layout that Timestamp.valueOf
			// parses; otherwise valueOf throws and the update is rolled back.
			currentDateTime = genericUtility.getValidDateTimeString(currentDateTime.toString(), genericUtility.getApplDateTimeFormat(), genericUtility.getDBDateFormat());

			updateQuery = "UPDATE FOLLOW_UP_ACTIONS_LOGS SET COND_MATCHED = ?, TIME_END = ?, RESULT_TYPE = ? , RESULT_DETAILS = ? WHERE TRAN_ID = ?";

			pStmt = con.prepareStatement(updateQuery);
			pStmt.setString(1, cond_match);
			pStmt.setTimestamp(2, Timestamp.valueOf(currentDateTime));
			pStmt.setString(3, result_type);
			pStmt.setString(4, result_detail);
			pStmt.setString(5, tranId);
			pStmt.executeUpdate();
			if (pStmt != null) {
				pStmt.close();
				pStmt = null;
			}
			if (con != null)
				con.commit();

		} catch (Exception e) {
			JMSLogger.log("0", null, null,"Exception :updateFollwUpActionData :==>\n" + e);
			if (con != null)
				con.rollback();
			throw new ITMException(e);
		} finally {
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (Exception e) {
				JMSLogger.log("0", null, null,"Exception :updateFollwUpActionData==>");
				throw new ITMException(e);
			}

		}
	}
	/**
	 * Handles an EDI upload message given as JSON with ENDPOINT, ENTERPRISE, USER_ID, INPUT_DATA,
	 * RECEIVE_DATE, COLLECTION, EDI_FILE_NAME, REQUEST_IP and USER_INFO. When an API file
	 * destination is set, the data is first stored in that NoSQL collection and its id is added as
	 * REF_ID. Unless that step set status to "error", the JSON then goes to batch load and the
	 * returned batch id is saved in batchIDShare. Exceptions are caught and not rethrown; the
	 * outcome reaches only the daily EDI log line and batchIDShare.
	 */
	public void executeFollowUpEDIService(String jmsData) throws ITMException,Exception{
		BaseLogger.log("2", null, null, "jmsData : [" + jmsData + "]");
		NoSQLConnection connection = null;
		String result = "";
		String status = "";
		E12GenericUtility genericUtility = new E12GenericUtility();
		SimpleDateFormat formatter = new SimpleDateFormat(genericUtility.getApplDateTimeFormat());
		StringBuffer preProcessDataLogBuff = new StringBuffer();
		try {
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
			
			// The log line starts as "(endpoint) ip start-time ". It gets the destination and
			// Ref_Id on success, and the finally block adds the end time, status and result.
			preProcessDataLogBuff.append("(").append(endpoint).append(")").append(" ").append(requestIP).append(" ").append(formatter.format(new Date())).append(" ");
			UserInfoBean userInfo = new UserInfoBean(userInfoStr);
			BaseLogger.log("3", userInfo, null, "userInfo : [" + userInfo + "]");

			BaseLogger.log("3", userInfo, null, "API_FILE_DESTINATION : [" + CommonConstants.API_FILE_DESTINATION + "]");
			if (CommonConstants.API_FILE_DESTINATION != null && CommonConstants.API_FILE_DESTINATION.length() > 0) {				
				NoSQLConnDriver connDriver = new NoSQLConnDriver();
				// The NoSQL connection is looked up by the user's enterprise followed by "_NOSQL".
				connection = connDriver.getConnectNoSQLDB(userInfo.getEnterprise() + "_NOSQL", CommonConstants.API_FILE_DESTINATION);
				connDriver = null;
				
				Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("ENDPOINT", endpoint);
				dataMap.put("ENTERPRISE", enterprise);
				dataMap.put("USER_ID", userId);
				dataMap.put("INPUT_DATA", inputData);
				dataMap.put("RECEIVE_DATE", receiveDate);
				// RECEIVE_STATUS starts as "N" and is set to "Y" only after the stored document
				// has been read back with non-empty INPUT_DATA.
				dataMap.put("RECEIVE_STATUS", "N");
				dataMap.put("EDI_FILE_NAME", ediDataFile);
				dataMap.put("REQUEST_IP", requestIP);

				MongoDBHandler dbHandler = new MongoDBHandler(connection, collection);
				ObjectId mongoDBRefId = dbHandler.insert(dataMap);
				BaseLogger.log("3", userInfo, null, "mongoDBRefId : [" + mongoDBRefId + "]");

				// Reading the document back by its id confirms the insert; a null read gives
				// status "error" and skips batch load.
				JSONObject mongoDBDataJson = dbHandler.retrieve(mongoDBRefId);;
				BaseLogger.log("3", userInfo, null, "mongoDBDataJson : [" + mongoDBDataJson + "]");
				if (mongoDBDataJson != null) {
					// fileType is the text after the last dot, e.g. "order.csv" gives "csv"; with
					// no dot it is the whole name.
					String fileType = ediDataFile.substring(ediDataFile.lastIndexOf(".") + 1);
					BaseLogger.log("3", userInfo, null, "fileType : [" + fileType + "]");
					inputData = E12GenericUtility.getJSONValue(mongoDBDataJson, "INPUT_DATA");
					BaseLogger.log("3", userInfo, null, "inputData : [" + inputData + "]");
					if (inputData != null && inputData.length() > 0) {
						result = mongoDBRefId.toString();
						dbHandler.update("_id", result, "RECEIVE_STATUS", "Y");
						// REF_ID carries the NoSQL document id into the batch-load call.
						dataJson.put("REF_ID", result);
						status = "success";
						preProcessDataLogBuff.append(CommonConstants.API_FILE_DESTINATION).append(" Ref_Id : (").append(result).append(") ");
						
					} else {
						status = "error";
						result = "Invalid input data";
					}

				} else {
					status = "error";
					result = "Something went wrong. Data not stored in " + CommonConstants.API_FILE_DESTINATION;
				}

				if (connection != null) {
					connection.close();
					connection = null;
				}
			}

			BaseLogger.log("3", userInfo, null, "status : ["+status+"], result : ["+result+"]");
			// With no destination set, status is still "", so batch load runs on the original JSON
			// without a REF_ID.
			if(!"error".equalsIgnoreCase(status)){
				String batchId  = new E12CreateBatchLoadEjb().processFileData(dataJson, userInfo);
				batchId = E12GenericUtility.checkNull(batchId);
				BaseLogger.log("3", userInfo, null, "batchId : [" + batchId + "]");
				// Stored on the instance for getBatchIDShare, even when the id is empty.
				batchIDShare  = batchId;
				BaseLogger.log("3", userInfo, null, "batchIDShare : [" + batchIDShare + "]");
				// An empty batch id is treated as failure.
				if(batchId.length() > 0){
					status = "success";
					result = "Data inserted into Batchload with ("+batchId+") batch id.";
				}
				else{
					status = "error";
					result = "Something went wrong. Not inserted in Batchload";
				}	
			}
		} catch (Exception e) {
			// The exception message goes into the log line with status "exception", and
			// batchIDShare keeps its old value.
			e.printStackTrace();
			BaseLogger.log("0", null, null, "Exception in executeFollowUpEDIService :: preProcessData : [" + e.getMessage() + "]");
			status = "exception";
			result = "Getting exception ("+e.getMessage()+") while inserting into Batchload.";
		} finally {
			preProcessDataLogBuff.append(formatter.format(new Date())).append(" ").append(status).append(" ").append(result);
			BaseLogger.log("3", null, null, "preProcessDataLogBuff : [" + preProcessDataLogBuff.toString() + "]");
			// One log file per day, named with the current date in yyyyMMdd form, written under
			// CommonConstants.EDI_LOG. A write failure is only printed.
			String fileName = "edi_preProcessData_log_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt";
			try {
				genericUtility.writeFile(CommonConstants.EDI_LOG, fileName, preProcessDataLogBuff.toString(), true);
				if (connection != null) {
					connection.close();
					connection = null;
				}
			} catch (ITMException e) {
				e.printStackTrace();
			}
		}
	}
		
	/********************************************************
	 * Runs GenValidate's wfValData on the transaction and stores the returned
	 * error id against the follow-up action log entry.
	 * 
	 * @param objName
	 * @param objContext
	 * @param xmlString
	 * @param xtraParams
	 * @param userInfo
	 * @param follwUpActioTranId 
	 * @return true if the validation result contains an error
	 */
	private boolean callGenvalidate(String objName, String objContext, String xmlString, String xtraParams, UserInfoBean userInfo, String follwUpActioTranId) throws ITMException {

		JMSLogger.log("2", userInfo, "","In JMSFollowupAction callGenvalidate");
		boolean isValid = false;
		String retString = "";
		String errorId ="";
		Connection connection = null;
		PreparedStatement pstmt = null;
		
		
		try {
			
			// wfValData is looked up by an exact signature of seven String parameters. Its
			// arguments are the XML three times, "1", the window name "w_" plus objName, the
			// caller's extra parameters and "followup".
			Class[] paramSpec = new Class[7];
			Object[] params = new Object[7];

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
			params[4] = "w_" + objName;
			params[5] = xtraParams;
			params[6] = "followup";

			Class classObj = null;

			// GenValidate is loaded by name. It must be a ValidatorEJB with a public no-argument
			// constructor, because newInstance and the cast rely on both.
			classObj = Class.forName("ibase.webitm.ejb.sys.GenValidate");

			ValidatorEJB valEJB = (ValidatorEJB) classObj.newInstance();
			valEJB.setUserInfo(userInfo);

			Method metObj = classObj.getMethod("wfValData", paramSpec);
			metObj.setAccessible(true);

			Object retVal = metObj.invoke(valEJB, params);
			// A null return from wfValData throws here; the error is rethrown as ITMException and
			// the caller marks the log row "X".
			retString = retVal.toString();
			valEJB = null;
			JMSLogger.log("2", userInfo, "","In JMSFollowupAction callGenvalidate retString :[" + retString + "]");
			
			// Any occurrence of "error" in the returned text makes the result true, and the caller
			// treats that as the condition being met. A false result leads to "Condition not
			// matched." The error id is taken from the id attribute of the first <error> element
			// and is "" when that element or attribute is absent.
			if(retString != null && retString.indexOf("error") != -1 )
				{
				isValid = true;
				String updateQuery = "" ;
				Document currentDetailNode = new E12GenericUtility().parseString(retString);
					if (currentDetailNode.getElementsByTagName("error").item(0) != null) {
						Node errorNode = currentDetailNode.getElementsByTagName("error").item(0);
						if (errorNode.hasAttributes() && errorNode.getAttributes().getNamedItem("id") != null) {
							errorId = errorNode.getAttributes().getNamedItem("id").getNodeValue();
							}
						}	

					String transDB = userInfo.getTransDB();				
					ConnDriver connDriver = new ConnDriver();
					 connection = connDriver.getConnectDB(transDB);	
					 // ERROR_CD is set on the log row the caller created just before the condition
					 // check, and is committed at once.
					 updateQuery = "UPDATE FOLLOW_UP_ACTIONS_LOGS SET ERROR_CD = ? WHERE TRAN_ID = ?";
					 pstmt = connection.prepareStatement(updateQuery);
					 pstmt.setString(1, errorId);
					 pstmt.setString(2, follwUpActioTranId);
					int updateCount = pstmt.executeUpdate();
					JMSLogger.log("2", userInfo, "","In JMSFollowupAction callGenvalidate FOLLOW_UP_ACTIONS_LOGS updateCount :[" + updateCount + "]");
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
				}		
			catch (Exception e) {
				JMSLogger.log("0", userInfo, "","Exception:[" + E12GenericUtility.getStackTrace(e) + "]");
				throw new ITMException(e);
			}
			finally {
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
				JMSLogger.log("0", userInfo, "","Exception:[" + E12GenericUtility.getStackTrace(e) + "]");
				throw new ITMException(e);
			}
		}
		return isValid;
	}
	
	/** Triggers the workflow for the transaction when the object has a workflow option set.
	 */
	private String triggerWorkflow(String userId,String editorId, String refID, String objName, UserInfoBean userInfo) throws ITMException {
		// Returns "In Triggered workflow" unless a workflow was started. Any exception is logged
		// and swallowed, so the caller always gets a string back.
		String responseStr = "In Triggered workflow";
		BaseLogger.log("2", userInfo, null, "JMSFollowupActions.triggerWorkflow()");
		try {

			String transDB = userInfo.getTransDB();
			
			BaseLogger.log("2", userInfo, null, "JMSFollowupActions.triggerWorkflow() userInfo  : ["+userInfo+"]");
			BaseLogger.log("2", userInfo, null, "JMSFollowupActions.triggerWorkflow() transDB  : ["+transDB+"]");
			BaseLogger.log("2", userInfo, null, "JMSFollowupActions.triggerWorkflow() userId   : ["+userId+"]");
			BaseLogger.log("2", userInfo, null, "JMSFollowupActions.triggerWorkflow() editorId : ["+editorId+"]");
			BaseLogger.log("2", userInfo, null, "JMSFollowupActions.triggerWorkflow() refID    : ["+refID+"]");
			BaseLogger.log("2", userInfo, null, "JMSFollowupActions.triggerWorkflow() objName  : ["+objName+"]");
	
			
			// objName and refID must both be non-empty. TRANSETUP is then read by the window name
			// "w_" plus objName, with quotes doubled because the name goes into a quoted literal.
			if (objName.length() > 0 && refID.length() > 0) {
				DBAccessEJB dbAccessEJB = new DBAccessEJB();
				String objNameVal = objName.replace("'", "''");
				String refSer = dbAccessEJB.getDBColumnValue("TRANSETUP", "REF_SER", " TRAN_WINDOW = 'w_" + objNameVal + "' ", transDB);
				BaseLogger.log("2", userInfo, null, "JMSFollowupActions.triggerWorkflow() refSer   : ["+refSer+"]");
				String wrkflwOpt = dbAccessEJB.getDBColumnValue("TRANSETUP", "WORKFLOW_OPT", " TRAN_WINDOW = 'w_" + objNameVal + "' ", transDB);
				BaseLogger.log("2", userInfo, null, "JMSFollowupActions.triggerWorkflow() wrkflwOpt : ["+wrkflwOpt+"]");
				dbAccessEJB = null;
				
				// Any non-blank WORKFLOW_OPT starts the workflow; null or "null" counts as not
				// set.
				if (checkNull(wrkflwOpt).length() > 0) {
					String wfObjName = objName;
					String wfRefSer = refSer;
					String wfRefID = refID;
					// The message format is objName!~~!refSer!~~!refID!~~! followed by the
					// serialized user info, e.g. "item!~~!ITM!~~!T001!~~!..."; REF_SER comes from
					// the TRANSETUP lookup above.
					String jmsData = wfObjName + "!~~!" + wfRefSer + "!~~!" + wfRefID + "!~~!"+userInfo.toString();
					JMSWorklFlowInvoker jmsWorklFlowInvoker = new JMSWorklFlowInvoker();
					jmsWorklFlowInvoker.invokeWorkFlow(jmsData);
					responseStr = "Workflow Triggered Successfully";
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "JMSFollowupActions.triggerWorkflow() Exception : ["+E12GenericUtility.getStackTrace(e)+"]");
			e.printStackTrace();
		}
		BaseLogger.log("2", userInfo, null, "JMSFollowupActions.triggerWorkflow() responseStr : ["+responseStr+"]");
		return responseStr;
	}

	
	 /**
	  * Returns SOURCE_SQL for a process design id. It reads DASHBOARD_DEFINITION when
	  * isDashboardLayout is "true" in any case, and GPROC_DESIGN otherwise. It returns "" for a
	  * null userInfo or when no row matches; with several rows, the last one wins. Failures roll
	  * back, close the connection and are rethrown as ITMException.
	  */
	 public String getSourceSQL(String processId, UserInfoBean userInfo,String isDashboardLayout) throws Exception {
			BaseLogger.log("3", userInfo, null, " inside getSourceSQL id...." + "[" + processId + "]");
			BaseLogger.log("3", userInfo, null, " inside userInfo...." + "[" + userInfo + "]");
			BaseLogger.log("3", userInfo, null, " inside isDashboardLayout...." + "[" + isDashboardLayout + "]");
			Connection con = null;
			PreparedStatement stmt = null;
			ResultSet mResultSet = null;
			String sourceSQL = "";
			try {
				if (userInfo != null) {
					ConnDriver mConnDriver = new ConnDriver();
					con = mConnDriver.getConnectDB(userInfo.getTransDB());
					String empCode = userInfo.getEmpCode();
					String sql ="";
					if("true".equalsIgnoreCase(isDashboardLayout)){
						BaseLogger.log("3", userInfo, null, " inside if line no 80...." );
						sql  = "select SOURCE_SQL from DASHBOARD_DEFINITION where PROC_DESIGN_ID = ?";
					}else{
						BaseLogger.log("3", userInfo, null, " inside if line no 85...." );
						sql  = "select SOURCE_SQL from GPROC_DESIGN where PROC_DESIGN_ID = ?";
					}
					stmt = con.prepareStatement(sql);
					stmt.setString(1, processId);
					mResultSet = stmt.executeQuery();
					while (mResultSet.next()) {
						String database = mConnDriver.getDBName();
						// MSSQL, DB2 and MySQL return the column as a plain string. Other
						// databases return a Clob, which is read whole from position 1; a null
						// Clob leaves "".
						if ("mssql".equalsIgnoreCase(database) || "db2".equalsIgnoreCase(database) || "mysql".equalsIgnoreCase(database)) {
							sourceSQL = mResultSet.getString("SOURCE_SQL");
						} else {
							Clob clob = mResultSet.getClob("SOURCE_SQL");
							if (clob != null) {
								sourceSQL = clob.getSubString(1, (int) clob.length());
							}
						}
						BaseLogger.log("3", userInfo, null, " inside getSourceSQL ....sorceSQL[" + sourceSQL + "]");
					}
					
						mResultSet.close();
						mResultSet = null;
					stmt.close();
					stmt = null;
					con.close();
					con = null;
					return sourceSQL;
				}
				
			}
			catch (Exception e) {
				try {
					if (con != null) {
						con.rollback();
						con.close();
						con = null;
					}
				} catch (Exception catche) {

					e.printStackTrace();
					BaseLogger.log("0", userInfo, null, "Exception inside getSourceSQL [" + catche.getMessage() + "]");
				}
				throw new ITMException(e);
			} finally {
				if (con != null) {
					if (mResultSet != null) {
						mResultSet.close();
						mResultSet = null;
					}
	
					if (con != null) {
						con.close();
						con = null;
					}
				}
			}
			return sourceSQL;

		}
	 
	 /**
	  * Returns SQLMODEL for a process design id from tableName. The name is concatenated into the
	  * SQL, so it must be a plain table name with a PROC_DESIGN_ID column. It returns "" when no
	  * row matches, and the last row wins when several do. It uses the same string-or-Clob split
	  * as getSourceSQL.
	  */
	 public String getSqlModelData(String tranId,UserInfoBean userInfo,String tableName) throws Exception, ITMException {

			/**
			 * Returns the SQLMODEL data of the given proc design id.
			 */

			BaseLogger.log("3", userInfo, null, "Inside getSqlModelData.............897");
			
			Connection con = null;
			PreparedStatement pstmt = null;
			ResultSet mResultSet = null;
			ConnDriver conDriver = new ConnDriver();
			String clobData = "";
			try {
				con = conDriver.getConnectDB(userInfo.getTransDB());
				String sql = "SELECT SQLMODEL FROM "+tableName+" WHERE PROC_DESIGN_ID=?";
				pstmt = con.prepareStatement(sql);
				pstmt.setString(1, tranId);
				mResultSet = pstmt.executeQuery();
				while (mResultSet.next()) {
					String database = conDriver.getDBName();
					if ("mssql".equalsIgnoreCase(database) || "db2".equalsIgnoreCase(database) || "mysql".equalsIgnoreCase(database)) {
						clobData = mResultSet.getString("SQLMODEL");
					} else {
						Clob clob = mResultSet.getClob("SQLMODEL");
						if (clob != null) {
							BaseLogger.log("0", userInfo, null, "print clob line 915:::::[" + clob + "]");
							clobData = clob.getSubString(1, (int) clob.length());
							BaseLogger.log("0", userInfo, null, "print clobData line 917:::::[" + clobData + "]");
						}
					}
				}
			
			// Returning inside the try still runs the finally block, which closes the result set
			// and the connection.
			return clobData;
			} catch (Exception e) {
				try {
					if (con != null) {
						con.rollback();
						con.close();
						con = null;
					}
				} catch (Exception catche) {
					e.printStackTrace();
					BaseLogger.log("0", userInfo, null, "Exception inside getSqlModelData[" + catche.getMessage() + "]");
				}
				throw new ITMException(e);
			} finally {
				if (con != null) {
					if (mResultSet != null) {
						mResultSet.close();
						mResultSet = null;
					}
	
					if (con != null) {
						con.close();
						con = null;
					}
				}
			}
		}
	 
	 
		/**
		 * Maps the window's TRAN_ID_COL names to the comma-separated parts of the transaction id
		 * by position. For example, TRAN_ID_COL "site_code,tran_id" with value "S01,T001" gives
		 * {"site_code":"S01","tran_id":"T001"}. A missing value becomes "" and extra values are
		 * dropped. With no TRANSETUP row, the single key is "" and it holds the first value.
		 */
		private JSONObject getArgumentList(String objName, String tranIdColValue, UserInfoBean userInfo) throws ITMException {
			String tranIdCol = "";
			Connection connObj = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			String transDB = null;
			ConnDriver connDriver = new ConnDriver();
			JSONObject argumentListObj = new JSONObject();
			try {
				transDB = userInfo.getTransDB();
				BaseLogger.log("3", userInfo, null, "transDB in getArgumentList():[" + transDB + "]");
				connObj = connDriver.getConnectDB(transDB);
				String sqlQuery = "SELECT TRAN_ID_COL FROM TRANSETUP WHERE TRAN_WINDOW = ?";
				pstmt = connObj.prepareStatement(sqlQuery);
				pstmt.setString(1, "w_"+objName);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					tranIdCol = checkNull(rs.getString(1));
					BaseLogger.log("3", userInfo, null, "getArgumentList tranIdCol::[" + tranIdCol + "]");
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				String[] tranIdColArr = tranIdCol.split(",");
				String[] tranIdColValueArr = tranIdColValue.split(",");
				for(int i=0; i<tranIdColArr.length; i++) {
					String key = tranIdColArr[i];
					String value = tranIdColValueArr.length>i ? tranIdColValueArr[i] : "";
					argumentListObj.put(key, value);
				}
				BaseLogger.log("3", userInfo, null, "getArgumentList argumentListObj::[" + argumentListObj + "]");				
				return argumentListObj;
			} catch (Exception e) {
				e.printStackTrace();
				BaseLogger.log("0", userInfo, null, "Exception in getArgumentList:[" + e.getMessage() + "]");
				throw new ITMException(e);
			} finally {
				if (connObj != null) {
					BaseLogger.log("3", userInfo, null, "Finally of getArgumentList");
					try {
						if (pstmt != null) {
							pstmt.close();
							pstmt = null;
						}
						if (rs != null) {
							rs.close();
							rs = null;
						}
						connObj.close();
						connObj = null;
					} catch (SQLException e) {
						e.printStackTrace();
						throw new ITMException(e);
					}
				}
			}
		}
		/**
		 * Unlike a plain null check, this also blanks the text "null" in any case and trims the
		 * result, e.g. " A1 " becomes "A1".
		 */
		private String checkNull(String inputVal) {
			if (inputVal == null || "null".equalsIgnoreCase(inputVal)) {
				inputVal = "";
			}
			return inputVal.trim();
		}
}
