/*
 * Serves offline and mobile clients over HTTP POST. It downloads object metadata, scope data, form
 * data, pophelp data and data models, and it accepts offline transactions for saving. doPost first
 * resolves the session user and may record the caller's geo position. It then branches on the
 * ACTION parameter. For SYNC_DATA it checks a sync log table by OFFLINE_ID so a repeated upload
 * can receive its stored answer, rewrites the transaction XML, and runs the object's events and
 * save through callProcessRequest. It then queues a follow-up JMS message and, in the finally
 * block, writes a text log file and the final status and response into the sync log row. The
 * static cache bean reference is shared by every request and instance.
 */
package ibase.webitm.servlet;

import ibase.ejb.CommonDBAccessEJB;
import ibase.ejb.CommonDBAccessRemote;
import ibase.webitm.ejb.UserEventLogEJB;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.E12DataModelComponent;
import ibase.webitm.ejb.E12OfflineDataComp;
import ibase.webitm.ejb.EventManagerEJB;
import ibase.webitm.ejb.InfinispanLocal;
import ibase.webitm.ejb.LocalizationEJB;
import ibase.webitm.ejb.PopUpEJB;
import ibase.webitm.ejb.XML2DBEJB;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.JMSSender;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.TreeMap;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Subclasses ITMAuthenticateServlet, whose authenticate(request) is called by doPost when the
 * session has no USER_INFO bean. Only POST is overridden. Apart from the static cache handle and
 * the constant separator, all working state lives in local variables of doPost and its helpers.
 */
public class RIADataSyncServlet extends ITMAuthenticateServlet  {
	
	private static final long serialVersionUID = 5619224832097536400L;
		/**
		 * Cache bean used by getObjDetails to keep each object's actions string per profile and
		 * user level. It stays null when CommonConstants.CACHE_OPT is 0 or when the lookup fails,
		 * and getObjDetails then always reads the actions from the database.
		 */
		static InfinispanLocal infinispanLocalObj = null;
		static Hashtable jndiProperties = null;
		static InitialContext infiCtx = null;
		
		static {

			// Runs once when the class loads. Any lookup error is logged and swallowed, so loading
			// the servlet never fails because of the cache; the cache handle simply stays null.
			try {
				if(CommonConstants.CACHE_OPT != 0) {
				jndiProperties = new Hashtable();
				// Only this URL package prefix is given to the naming context before the cache
				// bean is looked up by name.
				jndiProperties.put("java.naming.factory.url.pkgs","org.jboss.ejb.client.naming");
				infiCtx = new InitialContext(jndiProperties);
				infinispanLocalObj = (InfinispanLocal) infiCtx.lookup("ibase/InfinispanEJB/local");
				BaseLogger.log("3", null, null,"E12EditorHandlerServlet infinispanLocalObj created.....");
				}
			} catch (Exception e) {
				BaseLogger.log("0", null, null,
						"Exception in E12EditorHandlerServlet static block:["+e.getMessage()+"]");
				e.printStackTrace();
			}
		}

		/**
		 * 
		 * @param request
		 * @param response
		 * @throws ServletException
		 * @throws IOException
		 */
		@Override
		public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
			BaseLogger.log("2", null, null, "XXXXXXXXXXX [RIADataSyncServlet] XXXXXXXXXXXXXXX Start");
			// Resolves the user before anything else. If the session lacks USER_INFO,
			// authenticate(request) is given one chance to put it there. If it is still missing,
			// the ITMException's message is written as text/html and the method returns without
			// creating an event log.
			UserInfoBean userInfo = null;
			try {
				userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
				if (userInfo == null)
				{
					authenticate(request);
					userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
				}
				if (userInfo == null)
				{
					throw new ITMException(new Exception("SESSION_EXPIRED"));
				}
			} catch (ITMException e1) {
				e1.printStackTrace();
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				response.getWriter().write(e1.getMessage());
				return;
			}

			// These four values are shared by the branches, the catch blocks and the finally
			// block. logBuff collects the SYNC_DATA text log, retString is the response body (left
			// as "false" when no branch sets it), and tranId is the sync log row id. syncStatus
			// starts as P, becomes S when the result has no <Errors>, E when it has, or X when an
			// exception occurs before S was set.
			StringBuffer logBuff = new StringBuffer();
			String retString = "false";
			String tranId = "";
			String syncStatus = "P";

			// The buffer size can only be changed before anything is written, so it is set before
			// any branch runs.
			response.setBufferSize(1024);			
			String action = request.getParameter("ACTION");
			BaseLogger.log("2", null, null, " action["+action+"]");

			String checkSum = request.getParameter("checkSum");
			String objName = request.getParameter("OBJ_NAME");
			String formNo = request.getParameter("FORM_NO");
			String fieldName = checkNull(request.getParameter("FIELD_NAME"));

			String editor= checkNull(request.getParameter("EDITOR"));
			String forceSave = checkNull(request.getParameter("FORCESAVE"));
			
			// Event logging details
			UserEventLogEJB userEventLogEJB =  new UserEventLogEJB();
			String loginCode = userInfo.getLoginCode();
			String sesstionId = userInfo.getSesstionId();
			// editorId is the current time in milliseconds as a decimal string. It keys the event
			// log entry, and for SYNC_DATA it is also the last field of the follow-up JMS message
			// and the tracking id passed to BaseLogger.
			String editorId = "" + new Date().getTime();					
			Date startTime = new Date();
			// When the client names no editor, MobWizard is used. The editor only reaches
			// getObjDetails, which passes it on to the localized metadata builder.
			if(editor.length() == 0) {
				editor = "MobWizard";
			}
			
			try { 
				userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
				
				// DOWNLOAD_DATAMODELS requests may send no OBJ_NAME. The event log then records
				// the data model name in the object slot and the scope parameters in the field
				// slot.
				if (objName == null && "DOWNLOAD_DATAMODELS".equalsIgnoreCase(action)){
					objName = request.getParameter("DATA_MODEL_NAME");
					fieldName = checkNull(request.getParameter("SCOPE_PARAMS"));
				}	
				// Opens the event log entry as Pending. The normal path changes it to Success
				// after the response is written, and the BaseException and generic Exception
				// handlers change it to Exception with the wrapped message.
				userEventLogEJB.setEventLog(loginCode,objName,sesstionId,editorId,"Data Retrive","Data Retrive",startTime,null,fieldName,"","Pending","Dashboard", "");			
			  if(userInfo != null)
			     {
					// Geo tracking is skipped only when the user's option is exactly "0". A
					// position is stored only when CURRENT_GEO_POS is non-blank. It is set on the
					// session bean, updated as the session's current position and inserted as a
					// history row. The device id falls back to the request's remote host when the
					// bean has none.
					if (!"0".equalsIgnoreCase(userInfo.getGeoPosOption())) {
						// START : Reading CURRENT_GEO_POS from request and storing it in db
						String userId = userInfo.getLoginCode();
						String currentGeoPos = request.getParameter("CURRENT_GEO_POS");
						String dataMode = request.getParameter("DATA_MODE");
						String currentGeoPosName = E12GenericUtility.checkNull(request.getParameter("CURRENT_GEO_POS_NAME") );
						String geoPosAccuracy = E12GenericUtility.checkNull(request.getParameter("GEOPOS_ACCURACY") );
						BaseLogger.log("3", null, null, "@RIADataSyncServlet 126 CURRENT_GEO_POS[" + currentGeoPos + "] DATA_MODE["
							+ dataMode + "] CURRENT_GEO_POS_NAME[" + currentGeoPosName+"] GEOPOS_ACCURACY["+geoPosAccuracy+"]");
						if (currentGeoPos != null && currentGeoPos.trim().length() > 0) {
							String deviceUuId = userInfo.getDeviceID();		
							userInfo.setCurrentGeoPOS(currentGeoPos);
							userInfo.setDataMode(dataMode);
							userInfo.setCurrentGeoPOSName(currentGeoPosName);
							userInfo.setGeoPosAccuracy(geoPosAccuracy);
							
							// The bean is put back into the session after its geo fields change.
							// getXtraParams later reads these same fields, so they also reach the
							// extra parameters of a SYNC_DATA save and of its JMS message.
							request.getSession().setAttribute("USER_INFO", userInfo);
	
							this.getCommonDBAccess().updateCurrentGeoPos(userId,
									request.getSession().getId(), currentGeoPos, dataMode,"");
							BaseLogger.log("3", null, null, "@RIADataSyncServlet 135 After updateCurrentGeoPos.....!!!");
							if (E12GenericUtility.checkNull(deviceUuId).length() == 0) {
								deviceUuId = request.getRemoteHost();
							}
							this.getCommonDBAccess().insertGeoPosition(userId, deviceUuId, "", currentGeoPos,
									"1", dataMode, currentGeoPosName,geoPosAccuracy);
						}
					}
					// END : Reading CURRENT_GEO_POS from request and storing it in db

				if ("GET_CACHE_OBJECTS_DETAILS".equals(action)) {					
					// GET_CACHE_OBJECTS_DETAILS: getCacheObjects returns a comma-separated list of
					// object names. For each non-blank name a JSON file of its details is written,
					// and the response becomes "name,url;" pairs. For example, "a,b" gives
					// "a,/ibase/...;b,/ibase/...;". An empty list leaves the response as an empty
					// string.
					String applName = request.getParameter("APPL_NAME");
					boolean isMobile = Boolean.valueOf(request.getParameter("IS_MOBILE"));
					BaseLogger.log("3", null, null, "\n\n RIADataSyncServlet : EXPLORER : Request Parameters : " +								
							"--------\napplName : ["+ applName +"]"+
							"isMobile : ["+ isMobile + "]");
					AppConnectParm appConnect = new AppConnectParm();					
					Properties props = appConnect.getProperty();
					InitialContext ctx = new InitialContext(props);
					CommonDBAccessEJB commonDBAccess = new CommonDBAccessEJB();

					retString = commonDBAccess.getCacheObjects(userInfo.getLoginCode(),userInfo.getProfileId(),applName,isMobile,userInfo);
					
					BaseLogger.log("3", null, null, "RIADataSyncServlet objNames[" + retString+ "]");
					retString = checkNull(retString);
					if (retString.length() > 0) {
						StringBuffer objDetailBuff = new StringBuffer();
						
					    String[] objNames = retString.split(",");
					    for (int i=0; i < objNames.length;i++) {
					    	objName = checkNull(objNames[i]);
					    	if (objName.length() > 0) {
					    		// getObjDetails supplies the per-form metadata entries and the
					    		// forms and buttons entry. The two puts below add the pophelp XML
					    		// and the item-change field list under keys written like request
					    		// query strings.
					    		HashMap<String,String> wizObjDetails = getObjDetails(objName, userInfo,editor);
					    		
					    		String pophelpInfo = getPopHelpFieldInfo(objName, userInfo);
					    		wizObjDetails.put("OBJ_NAME=" + objName + "&ACTION=OBJ_POPHELPINFO_ALL&OBJ_TYPE=W", pophelpInfo);
					    		
					    		String itemChangeInfo = getItemChangeInfo(objName, userInfo);
					    		wizObjDetails.put("OBJ_NAME=" + objName + "&ACTION=OBJ_ITEMCHANGE_DET", itemChangeInfo);
					    		
								// Each map entry becomes a string property of one JSON object. The
								// map is a HashMap, so the property order is not fixed.
								JSONObject jsonObj = new JSONObject();
								Iterator<String> keyItr = wizObjDetails.keySet().iterator();
								while (keyItr.hasNext()) {
									String key = keyItr.next();
									String value = wizObjDetails.get(key);
									BaseLogger.log("3", null, null, "RIADataSyncServlet key["+ key + "]value[" + value + "]");
									jsonObj.put(key, value);
								}						
								JSONObject respJSONObj = new JSONObject();
								// The details are wrapped under the single key
								// OBJ_DETAILS_<objName>, the same name used for the file, without
								// its .json suffix.
								respJSONObj.put("OBJ_DETAILS_" + objName, jsonObj);
								BaseLogger.log("3", null, null,
										"RIADataSyncServlet OBJ_DETAILS[" + respJSONObj.toString() + "]");
								
								String fileName = "OBJ_DETAILS_" + objName +".json";
								
								// Write response in file and return its URL
								String objDetailFileURL = writeDataToFile(userInfo.getLoginCode(), fileName, respJSONObj.toString());
								objDetailBuff.append(objName + "," + objDetailFileURL + ";");
					    	}
					    }
					    retString = objDetailBuff.toString();
					}
					BaseLogger.log("3", null, null,	"RIADataSyncServlet objDetailBuff[" + retString + "]");
				}
				//Download Scope data
				else if ("DOWNLOAD_SCOPE_DATA".equals(action)) {
					// DOWNLOAD_SCOPE_DATA returns the offline component's scope data for the
					// user's profile and application unchanged. The user bean is passed as its
					// string form together with the transaction database name.
					String applName = request.getParameter("APPL_NAME");
					boolean isMobile = Boolean.valueOf(request.getParameter("IS_MOBILE"));
					BaseLogger.log("3", null, null, "\n\n RIADataSyncServlet : EXPLORER : Request Parameters : " +								
							"--------\napplName : ["+ applName +"]"+
							"isMobile : ["+ isMobile + "]");
					AppConnectParm appConnect = new AppConnectParm();					
					Properties props = appConnect.getProperty();
					InitialContext ctx = new InitialContext(props);
					String xmlData;

					E12OfflineDataComp e12OfflineDataComp = new E12OfflineDataComp();
					xmlData = e12OfflineDataComp.getScopeObjectsData(userInfo.getLoginCode(),
																	userInfo.getProfileId(), 
																	applName, 
																	isMobile,
																	userInfo.toString(),
																	userInfo.getTransDB());
					retString = xmlData;
					e12OfflineDataComp = null;				
				}				
				// Download Objects/Form Data 
				else if ("DOWNLOAD_FORM_DATA".equals(action)) {
					// DOWNLOAD_FORM_DATA: the JSON output format is returned as produced. Any
					// other format gets the client's checkSum placed inside the document's last
					// closing tag by addCheckSumTag, so the client can compare it with the value
					// it sent.
					String outputFormat = request.getParameter("OUTPUT_FORMAT");
					AppConnectParm appConnect = new AppConnectParm();					
					Properties props = appConnect.getProperty();
					InitialContext ctx = new InitialContext(props);
					String xmlData;					
					E12OfflineDataComp e12OfflineDataComp = new E12OfflineDataComp();
					xmlData = e12OfflineDataComp.getFormData(objName, userInfo.getLoginCode(), formNo,userInfo.toString());
					if ("JSON".equalsIgnoreCase(outputFormat)) {
						retString = xmlData;
					} else {
						retString = addCheckSumTag(xmlData, checkSum);
					}
					e12OfflineDataComp = null;
				} 
				// Download Pophelp Data
				else if ("DOWNLOAD_POPHELP_DATA".equals(action)) {
					// DOWNLOAD_POPHELP_DATA works like the form-data branch, but it also passes
					// FIELD_NAME and the output format to the offline component.
					String outputFormat = request.getParameter("OUTPUT_FORMAT");
					AppConnectParm appConnect = new AppConnectParm();					
					Properties props = appConnect.getProperty();
					InitialContext ctx = new InitialContext(props);
					String xmlData;					
					E12OfflineDataComp e12OfflineDataComp = new E12OfflineDataComp();
					
					xmlData = e12OfflineDataComp.getPophelpData(objName,userInfo.getLoginCode(), formNo,fieldName,outputFormat,userInfo.toString());
					if ("JSON".equalsIgnoreCase(outputFormat)) {
						retString = xmlData;
					} else {
						retString = addCheckSumTag(xmlData, checkSum);
					}
					e12OfflineDataComp = null;				
				
				} else if ("SYNC_DATA".equals(action)) {
					// SYNC_DATA: the raw transaction XML from the client is logged, rewritten,
					// checked against earlier uploads with the same OFFLINE_ID, logged as a new
					// row, and then either answered from the earlier row or processed and saved.
					String transactionXml = request.getParameter("TRANSACTION_XML");
					BaseLogger.log("3", null, null,	"[RIADataSyncServlet] TransactionXML before: ["+transactionXml+"]");
					logBuff.append("Request Time : ").append(new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(new Date())).append("\n\n");
					logBuff.append("Object : ").append(objName).append("\n\n");
					
					// The attribute elements are added first, and line numbers are renumbered on
					// that result. If updateLineNo fails to parse the XML it returns an empty
					// string, and the rest of the branch works on that empty string.
					transactionXml = addAttributeElement(transactionXml);
					transactionXml = updateLineNo(transactionXml);
					BaseLogger.log("3", null, null,	"[RIADataSyncServlet] TransactionXML after: ["+transactionXml+"]");
					logBuff.append("Transaction XML : ").append(transactionXml).append("\n\n");
					
					String refId="";
					String pkFieldValues = "";
					String pkFieldsNames = "";
					
					// Only this object gets a reference id before the duplicate check. It is made
					// from event_date, strg_code and sales_pers of every Detail1 node, joined by
					// colons; for example, values D, C and S give "D:C:S". For all other objects
					// refId is empty here.
					if ("strg_meet_dcr_realtime_wiz".equalsIgnoreCase(objName)){
						refId=getPKFieldValue(transactionXml,"event_date:strg_code:sales_pers",":");
						pkFieldsNames = "event_date:strg_code:sales_pers";
						pkFieldValues = refId;
					}
					refId = checkNull(refId);
					
					BaseLogger.log("3", null, null, "[RIADataSyncServlet] TransactionXML refId : ["+refId+"]");
					logBuff.append("Ref Id : ").append(refId).append("\n\n");
					
					String offlineId = checkNull(request.getParameter("OFFLINE_ID"));
					logBuff.append("Offline Id : ").append(offlineId).append("\n\n");
					
					// Looks up an earlier log row for this OFFLINE_ID whose status is P or S. The
					// returned map always has the four keys, with empty values when no row exists,
					// so the statuses compared below are then empty.
					HashMap<String, String> syncTranDetMap = getSyncTranDetails(offlineId, userInfo);
					BaseLogger.log("3", null, null, "syncTranDetMap : ["+syncTranDetMap+"]");
					String syncRecStatus = "";
					String syncRecLogResponse = "";
					String syncRecTransXML = "";
					String syncRecRefId = "";
					if (syncTranDetMap != null) {
						syncRecStatus = checkNull(syncTranDetMap.get("STATUS"));
						syncRecLogResponse = checkNull(syncTranDetMap.get("RESPONSE"));
						syncRecTransXML = checkNull(syncTranDetMap.get("TRANS_XML"));
						syncRecRefId = checkNull(syncTranDetMap.get("REF_ID"));
					}

					BaseLogger.log("3", null, null, "syncRecStatus : ["+syncRecStatus+"]");
					BaseLogger.log("3", null, null, "syncRecLogResponse : ["+syncRecLogResponse+"]");
					BaseLogger.log("3", null, null, "syncRecTransXML : ["+syncRecTransXML+"]");
					BaseLogger.log("3", null, null, "syncRecRefId : ["+syncRecRefId+"]");
					
					boolean isValidRefId = true;
					// A successful earlier upload is treated as a different transaction only when
					// both reference ids are present and differ, ignoring case. In that case the
					// upload is processed again instead of being answered from the stored
					// response.
					if ("S".equalsIgnoreCase(syncRecStatus) && syncRecRefId.length() > 0 && refId.length() >0) {
						if (!syncRecRefId.equalsIgnoreCase(refId)) {
							isValidRefId = false;
							logBuff.append("RefId mismatched : ").append("true").append("\n\n");
						}
					}
						
					// A new log row with status P is inserted before processing. A retry with the
					// same OFFLINE_ID that arrives while this one is running then finds P and is
					// answered SYNC_IN_PROCESS. An empty id, returned when the sequence read
					// fails, means no row is written and the finally block skips the status
					// update.
					tranId = generateSyncTransLogId(userInfo);
					if(tranId.length() > 0) {
						generateSyncTransLog(request, transactionXml, tranId, userInfo, refId);
					}
					logBuff.append("Sync TranId : ").append(tranId).append("\n\n");
						
					// An earlier success with a matching or absent reference id is answered with
					// the stored response, and no new save is run. An earlier row still in P
					// returns SYNC_IN_PROCESS. Everything else, including no earlier row, goes to
					// processing.
					if ("S".equalsIgnoreCase(syncRecStatus) && isValidRefId){
						retString = syncRecLogResponse;
					} else if ("P".equalsIgnoreCase(syncRecStatus)){
						retString =  "SYNC_IN_PROCESS";
					} else {
						BaseLogger.log("3", null, null,	"[RIADataSyncServlet] Request parameters: OBJ_NAME="+objName);
	
						// Saves start as add (A). refId is reset to null, so callProcessRequest
						// receives a null key for every object except dcdet_wiz, which computes
						// its own below.
						String editFlag = "A";
						logBuff.append("Edit Flag : ").append(editFlag).append("\n\n");
						refId = null;
						// For dcdet_wiz the work_date and sales_pers of the wrapped XML decide the
						// mode. If a DR_MAIN row already exists, the returned key switches the
						// edit flag to E; otherwise refId stays null and the flag stays A.
						if(objName != null && "dcdet_wiz".equals(objName.trim())) {
							refId = buildRefIdForDoctorDetailing("<Root>" + transactionXml + "</Root>", userInfo.getTransDB());
							if(refId != null) {
								editFlag = "E";
							}
							
							pkFieldsNames = "work_date:sales_pers";
							pkFieldValues = refId;
							retString = callProcessRequest(userInfo, "", objName, editFlag, null, transactionXml, refId, forceSave);
						} else if(objName != null && "emp_survey".equals(objName.trim())){
							// emp_survey is not saved here. The client is redirected to the survey
							// servlet with the object name and the transaction XML URL-encoded in
							// the query string.
							response.sendRedirect("/ibase/E12SurveyServlet?ACTION=SUBMIT&OBJ_NAME="+URLEncoder.encode(objName, CommonConstants.ENCODING)+"&XML_STR=" + URLEncoder.encode(transactionXml, CommonConstants.ENCODING));
						} else {
							retString = callProcessRequest(userInfo, "", objName, editFlag, null, transactionXml, refId, forceSave);
						}
					}
										
					// Success is decided textually: any result without the substring <Errors>
					// marks S and queues a FOLLOWUP_ACTIONS JMS message. Its fields are joined by
					// "!~~!": XML, object, 1, key names, key values, save, extra parameters, user
					// info, editorId. JMS failures are only logged and do not change syncStatus.
					if(retString.indexOf("<Errors>")== -1) {
						syncStatus = "S";
						try {
							BaseLogger.log("3", userInfo, editorId,	"RIADataSynchServlet finish  pkFieldsNames:[" + pkFieldsNames + "]");
					    	BaseLogger.log("3", userInfo, editorId,	"RIADataSynchServlet finish  pkFieldValues:[" + pkFieldValues + "]");
							String jmsData = transactionXml + "!~~!" + objName + "!~~!1!~~!" + pkFieldsNames + "!~~!" + pkFieldValues + "!~~!save!~~!" + getXtraParams(userInfo) + "!~~!" + userInfo.toString() + "!~~!" + editorId ;
					    	JMSSender jmsSender = new JMSSender(userInfo); 
				   			jmsSender.getMessage().setJMSType("FOLLOWUP_ACTIONS");
				   			BaseLogger.log("3", userInfo, editorId, "RIADataSynchServlet.......start" );
				   			jmsSender.send(jmsData);  			  		
				   			BaseLogger.log("3", userInfo, editorId, "RIADataSynchServlet.........end" );
			   			} catch(ITMException itme) {
			   				BaseLogger.log("0", userInfo, editorId,	"RIADataSynchServlet finish JMS ITMException :["+itme.getMessage()+"]");
			   			} catch(Exception e) {
			   				BaseLogger.log("0", userInfo, editorId,	"RIADataSynchServlet finish JMS Exception :["+E12GenericUtility.getStackTrace(e)+"]");
			   			}
					} else {
						syncStatus = "E";
					}	
				}
				else if ("DOWNLOAD_SCOPE_DATA_REFRESH".equals(action)) {
					
					// DOWNLOAD_SCOPE_DATA_REFRESH takes the same inputs as DOWNLOAD_SCOPE_DATA but
					// calls the component's refresh variant.
					String applName = request.getParameter("APPL_NAME");
					boolean isMobile = Boolean.valueOf(request.getParameter("IS_MOBILE"));
					BaseLogger.log("3", null, null, "\n\n RIADataSyncServlet : EXPLORER : Request Parameters : " +								
							"--------\napplName : ["+ applName +"]"+
							"isMobile : ["+ isMobile + "]");
					AppConnectParm appConnect = new AppConnectParm();					
					Properties props = appConnect.getProperty();
					InitialContext ctx = new InitialContext(props);
					String xmlData;

					E12OfflineDataComp e12OfflineDataComp = new E12OfflineDataComp();
					xmlData = e12OfflineDataComp.getScopeObjectsDataRefresh(userInfo.getLoginCode(),
																	userInfo.getProfileId(), 
																	applName, 
																	isMobile,
																	userInfo.toString(),
																	userInfo.getTransDB());
					retString = xmlData;
					e12OfflineDataComp = null;
					
				}
				// Download DataModel
				else if ("DOWNLOAD_DATAMODELS".equalsIgnoreCase(action)) {
					// DOWNLOAD_DATAMODELS passes the model name, scope parameters, response format
					// and the DOWNLOAD_DM selector to the data model component. Blank or "null"
					// values arrive as empty strings because they pass through checkNull.
					String applName = request.getParameter("APPL_NAME");
					String dataModelName = request.getParameter("DATA_MODEL_NAME");
					String scopeParameters = checkNull(request.getParameter("SCOPE_PARAMS"));
					String dataModelToDownload = checkNull(request.getParameter("DOWNLOAD_DM"));
					String responseFormat = checkNull(request.getParameter("RESPONSE_FORMAT"));
					dataModelName = checkNull(dataModelName);
					boolean isMobile = Boolean.valueOf(request.getParameter("IS_MOBILE"));
					BaseLogger.log("3", null, null, "\n\n RIADataSyncServlet : Offline Data Model--------" +								
							"applName : ["+ applName +"]"+
							"isMobile : ["+ isMobile + "] scopeParameters ["+scopeParameters +
							"], reponseFormat : ["+ responseFormat+"] dataModelToDownload ["+dataModelToDownload+"]");
					
					E12DataModelComponent e12DataModelComponent = new E12DataModelComponent();
					String xmlData = "";
					xmlData = e12DataModelComponent.prepareDataModeldetails(userInfo.getLoginCode(),
																	userInfo.getProfileId(), 
																	applName, 
																	isMobile,userInfo,
																	dataModelName,
																	scopeParameters,
																	responseFormat,
																	dataModelToDownload);
					retString = xmlData;
					e12DataModelComponent = null;
				}
				// Datamodellog
				else if ("DATAMODEL_LOG".equalsIgnoreCase(action)) {
					// DATAMODEL_LOG returns the user's current data model log, read from the
					// transaction database.
					String applName = request.getParameter("APPL_NAME");
					boolean isMobile = Boolean.valueOf(request.getParameter("IS_MOBILE"));
					BaseLogger.log("3", null, null, "\n\n RIADataSyncServlet : Offline Data Model--------" +								
							"\napplName : ["+ applName +"]"+
							"isMobile : ["+ isMobile + "]");
					AppConnectParm appConnect = new AppConnectParm();					
					Properties props = appConnect.getProperty();
					InitialContext ctx = new InitialContext(props);

					E12DataModelComponent e12DataModelComponent = new E12DataModelComponent();
					retString = e12DataModelComponent.getUserDataModelLog(userInfo.getLoginCode(), 
																	userInfo.getTransDB());
					BaseLogger.log("3", null, null, "Current data model log is ["+retString+"] for user [" + userInfo.getLoginCode() + "]");
					e12DataModelComponent = null;
				}
				// update data model status
				else if ("UPDATE_DIRTY_DATAMODEL".equalsIgnoreCase(action)) {
					// A missing NO_OF_FORMS becomes "" after checkNull, and Integer.parseInt then
					// throws NumberFormatException into the generic handler. For a positive count
					// the message is object, empty field, count and user info joined by "!~~!";
					// for example, "obj!~~!!~~!3!~~!<userinfo>".
					int noOfForms = Integer.parseInt(checkNull(request.getParameter("NO_OF_FORMS")));
					if( noOfForms > 0) {
						try {
							String jmsData = objName + "!~~!" +  "!~~!" + noOfForms + "!~~!"+  userInfo.toString();
							JMSSender jmsSender = new JMSSender(userInfo); 
							jmsSender.getMessage().setJMSType("UPDATE_DIRTY_DATAMODEL");
							jmsSender.send(jmsData);  
						} catch(Exception e) {
				   			BaseLogger.log("0", userInfo, null,	"RIADataSyncServlet.doPost() JMS Exception :["+E12GenericUtility.getStackTrace(e)+"]");
				   		}
					}	
				}
			}	
			// Every branch that completes without an exception reaches this point. Its result is
			// written as text/xml with caching disabled, and the writer is closed before the event
			// log is marked Success.
			BaseLogger.log("3", null, null,	"RIADataSyncServlet : ["+retString+"]");

			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			response.setHeader("Cache-Control", "no-cache");
			response.getWriter().write(retString);
			response.getWriter().flush();
			response.getWriter().close();
			userEventLogEJB.updateEventLog(loginCode,objName,sesstionId,editorId,"Data Retrive","Data Retrive",startTime,new Date(),fieldName,"","Success","Dashboard", "");
		} catch (ITMException item){
			// When an ITMException escapes, a sync that was not yet marked S has its stack trace
			// kept as retString and status X. The finally block stores both in the sync log. The
			// client receives only the exception message, as text/html.
			item.printStackTrace();
			if(!"S".equalsIgnoreCase(syncStatus)) {
				retString = E12GenericUtility.getStackTrace(item);
				syncStatus = "X";
			} 
			try {
				String itmExpMsg = item.getMessage();
				BaseLogger.log("0", null, null,"ITMException :RIADataSyncServlet : ==>"+ itmExpMsg);
				response.setHeader("Cache-Control", "no-cache");
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				response.getWriter().write(itmExpMsg);
				response.getWriter().flush();
				response.getWriter().close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}catch(BaseException e){
			
			// A BaseException is wrapped only to get the message for the event log. The same
			// S-preserving rule decides retString and syncStatus, and the raw message is written
			// to the response.
			ITMException ie = new ITMException(e);
			userEventLogEJB.updateEventLog(loginCode,objName,sesstionId,editorId,"Data Retrive","Data Retrive",startTime,new Date(),fieldName,"","Exception","Dashboard", ie.getMessage());
			e.printStackTrace();
			if(!"S".equalsIgnoreCase(syncStatus)) {
				retString = E12GenericUtility.getStackTrace(e);
				syncStatus = "X";
			} 
			response.getWriter().write(e.getMessage());
		} catch (Exception e) {
			
			// Any other exception is logged to the event log. It is then rethrown and caught at
			// once as a BaseException, so the message written to the client is BaseException's
			// rendering of it.
			ITMException ie = new ITMException(e);
			userEventLogEJB.updateEventLog(loginCode,objName,sesstionId,editorId,"Data Retrive","Data Retrive",startTime,new Date(),fieldName,"","Exception","Dashboard", ie.getMessage());
			if(!"S".equalsIgnoreCase(syncStatus)) {
				retString = E12GenericUtility.getStackTrace(e);
				syncStatus = "X";
			} 
			try {
				throw new BaseException(e);
			} catch (BaseException ex) {
				e.printStackTrace();
				response.getWriter().write(ex.getMessage());
			}
		} finally {
			// Runs for every SYNC_DATA outcome, including exceptions and the emp_survey redirect.
			// The text log goes to SYNC_LOG_PATH, or CommonConstants.JBOSSHOME/Sync when that is
			// blank, then <login>/<yyyyMMdd>/sync_log_<millis>.txt. A failure here is logged and
			// does not stop the status update.
			if("SYNC_DATA".equalsIgnoreCase(action)) {
				try {
					logBuff.append("Response Time : ").append(new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(new Date())).append("\n\n");
					logBuff.append("Sync status : ").append(syncStatus).append("\n\n");
					logBuff.append("Response : ").append(retString);
					
					BaseLogger.log("0", null, null,	"logBuff : ["+logBuff.toString()+"]");

					String filePath = CommonConstants.SYNC_LOG_PATH;
					if( filePath == null || 
							checkNull(filePath).length() == 0){
						filePath = CommonConstants.JBOSSHOME + 
								File.separator + "Sync";
					}
					filePath = filePath+ 
							File.separator + checkNull(userInfo.getLoginCode()) + 
							File.separator + new SimpleDateFormat("yyyyMMdd").format(new Date());	
					String fileName = "sync_log"+ "_"+System.currentTimeMillis() + ".txt";

					new E12GenericUtility().writeFile(filePath, fileName, logBuff.toString());
				}catch (Exception e1) {
					BaseLogger.log("0", null, null,	"Exception in writing syncLog file : ["+e1.getMessage()+"]");
					e1.printStackTrace();			
				}
				
				// The row inserted as P is given its final status and the response text. If
				// processing never decided a status, for example when the request fails before the
				// save, syncStatus is still P here.
				if(checkNull(tranId).length() > 0) {
					try {
						updateSyncTransLog(syncStatus,retString, tranId, userInfo);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		BaseLogger.log("2", null, null, "XXXXXXXXXXX [RIADataSyncServlet] XXXXXXXXXXXXXXX End");
	}
		
	protected String buildRefIdForDoctorDetailing(String transactionXml, String transDB) throws Exception {
		 // Decides whether a doctor-detailing transaction edits an existing DR_MAIN row. It parses
		 // the wrapped XML and reads work_date and sales_pers. The date is converted from display
		 // format to database format, and matching rows are counted. When the count is above zero
		 // it returns "<date>:<sales_pers>:" with a trailing colon; otherwise it returns null.
		 // Parse and SQL errors propagate, and the finally block closes the result set, statement
		 // and connection in that order.
		 PreparedStatement pStmt = null;
       ResultSet rs = null;
       Connection con = null;
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			Document document = genericUtility.parseString(transactionXml);
			String workDate = genericUtility.getColumnValue("work_date", document);
			String salesPers = genericUtility.getColumnValue("sales_pers", document);
			
			E12GenericUtility e12GenericUtility = new E12GenericUtility();
			workDate = e12GenericUtility.getValidDateString(workDate, e12GenericUtility.getDispDateFormat(),e12GenericUtility.getDBDateFormat());
			
			ConnDriver connDriver = new ConnDriver();
			con= connDriver.getConnectDB(transDB);
			String query = "SELECT COUNT(1) FROM DR_MAIN WHERE SALES_PERS = ? AND WORK_DATE = ?" ;
			pStmt = con.prepareStatement(query);
			pStmt.setString(1, salesPers);
			pStmt.setString(2, workDate);
			rs = pStmt.executeQuery();
			if(rs.next() && rs.getInt(1) > 0) {
				return workDate + ":" + salesPers + ":";
			} 
			return null;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (pStmt != null && !pStmt.isClosed()) {
				pStmt.close();
			}
			if (con != null && !con.isClosed()) {
				con.close();
			}
		}
	}

	protected String callProcessRequest(UserInfoBean userInfoBean, String siteCode, String objName, String editFlag, String prcInstId, String data, String refId, String forceSave) throws BaseException {
		// Runs an offline transaction through the object's events and saves it. The XML is
		// unwrapped, the object's form list and flags are read, events run per form and at finish,
		// and saveXML2DB is called. When an event result holds a blocking error (see
		// isErrorNodeFound), that event XML is returned at once and nothing is saved. ITMException
		// is rethrown as is; other exceptions are wrapped in ITMException.
		BaseLogger.log("3", null, null, "callProcessRequest for userId :[" + userInfoBean.getLoginCode() + "] siteCode :[" + siteCode + "] objName :[" + objName + "] editFlag :[" + editFlag + "] prcInstId :[" + prcInstId + "] refId :[" + refId + "] \n data.length() :[" + data.length() + "]");
		String retString = "";
		ArrayList taxList = null;
		String wrkflwInit = "";
		String wrkflwOpt = "0";
		String hdrEditFlag = "E";
		String pkValues = "";
		String xtraParams = "";
		String auditDataXmlBefore = "";
		String auditXMLString = "";
		String headerPKFieldValues = null;

		boolean isAuditTrailOn = true;
		boolean isAutoConfirm = false;
		boolean isWrkflwInitiated = false;
		boolean isWrkflwToBeInitiated = false;
		boolean genKey = true;
		
		try {
			xtraParams = getXtraParams(userInfoBean);
			
			// The outer Root element is removed only when the data starts and ends with the same
			// spelling: Root, root or ROOT. replaceFirst removes the leading tag and replace
			// removes every matching closing tag. For example, "<Root><Detail1>x</Detail1></Root>"
			// becomes "<Detail1>x</Detail1>".
			if(data != null) {
				if(data.startsWith("<Root>") && data.endsWith("</Root>")) {
					data = data.replaceFirst("<Root>", "");
					data = data.replace("</Root>", "");
				} else if(data.startsWith("<root>") && data.endsWith("</root>")) {
					data = data.replaceFirst("<root>", "");
					data = data.replace("</root>", "");
				} else if(data.startsWith("<ROOT>") && data.endsWith("</ROOT>")) {
					data = data.replaceFirst("<ROOT>", "");
					data = data.replace("</ROOT>", "");
				}
			}

			AppConnectParm appConnect = new AppConnectParm();
			Properties props = appConnect.getProperty();
			InitialContext ctx = new InitialContext(props);

			DBAccessEJB dbAccess = new DBAccessEJB();			
			// The reference series is fetched once and passed to saveXML2DB as the first argument.
			String refSer = dbAccess.getRefSer(null, objName, userInfoBean);			
			
			ArrayList objFormsDetailList = dbAccess.getObjFormsDetailList(objName, userInfoBean);
			int noOfForms = objFormsDetailList.size();
			String scrFlag = null;
			String hdrFormNo = "1";
			
			ArrayList<String> subFormList = new ArrayList<String>();
			HashMap<String,String> objFromInfoMap = new HashMap<String,String>();
		
			// Builds a map from each form's context, taken from list position 14, to
			// "type;parentKey;scrFlag;formName", using OBJ_INFO_SEPARATOR. For example, a form
			// with an empty type and parent key tran_id maps to ";tran_id;<scrFlag>;<formName>".
			// saveXML2DB receives this map. Contexts with type blank or SP and a parent key are
			// also gathered once each into subFormList.
			for(int i = 0; i < objFormsDetailList.size(); i++) {
				ArrayList currForm = (ArrayList) objFormsDetailList.get(i);
				String title = (String) currForm.get(0);
				String objContext = (String) currForm.get(14);
				scrFlag = (String) (currForm.get(15) == null ? "" : currForm.get(15));
				
				String dbFormType = (String) (currForm.get(16) == null ? "" : currForm.get(16));
				String formName = (String) (currForm.get(32) == null ? "" : currForm.get(32));
				
				String parentKeyCol = (String) (currForm.get(18) == null ? "" : currForm.get(18));
				if (("".equalsIgnoreCase(dbFormType) || "SP".equalsIgnoreCase(dbFormType))
						&& !"".equalsIgnoreCase(parentKeyCol) && !subFormList.contains(objContext)) {
					subFormList.add(objContext);
				}
				objFromInfoMap.put(objContext, dbFormType+OBJ_INFO_SEPARATOR+parentKeyCol+OBJ_INFO_SEPARATOR+scrFlag+OBJ_INFO_SEPARATOR+formName);
			}
			
			HashMap objDetailMap = dbAccess.getObjDetailMap(objName, userInfoBean);
			
			if (objDetailMap != null) {
				// The object flags come from the object detail map. AUTO_CONFIRM Y enables
				// auto-confirm, and a WORKFLOW_OPT above 1 requests a workflow; a non-numeric
				// value throws and is wrapped. When the map exists, genKey is true only for
				// KEY_FLAG A. When the map is null, the defaults stay in force, including genKey
				// true.
				isAutoConfirm = (objDetailMap.get("AUTO_CONFIRM") != null && "Y".equalsIgnoreCase((String) objDetailMap.get("AUTO_CONFIRM")));
				
				wrkflwInit = (String) objDetailMap.get("WRKFLW_INIT");
				
				wrkflwOpt = (objDetailMap.get("WORKFLOW_OPT") != null ? (String) objDetailMap.get("WORKFLOW_OPT") : wrkflwOpt);
				if (Integer.parseInt(wrkflwOpt) > 1) {
					isWrkflwToBeInitiated = true;
				}
				String auditTrailOpt = objDetailMap.get("AUDIT_TRAIL_OPT") != null ? (String) objDetailMap.get("AUDIT_TRAIL_OPT") : "1";

				genKey = objDetailMap.get("KEY_FLAG") != null && "A".equalsIgnoreCase((String) objDetailMap.get("KEY_FLAG"));

				hdrFormNo = objDetailMap.get("HEADER_FORM_NO") != null ? (String) objDetailMap.get("HEADER_FORM_NO") : "1";
			}
			
			BaseLogger.log("3", userInfoBean, null,"finalXmlString["+ data + "]");		
			EventManagerEJB eventManager = new EventManagerEJB();
			eventManager.setUserInfo(userInfoBean);
			
			// Event existence is checked once per object, not once per form, so every form in the
			// loop below follows the same path.
			boolean isPreValidateEventExist = eventManager.isEventExist(objName,"pre_validate",userInfoBean);
			boolean isPreNavigateNextEventExist = eventManager.isEventExist(objName,"pre_navigate_next",userInfoBean);
			boolean isPreNavigateFinishEventExist = eventManager.isEventExist(objName,"pre_navigate_finish",userInfoBean);
			String syncDataStr = "";
			String firstFormName = "", formName = "";
			String objContext = "", transXmlString = "", detailXmlString = "";
			int formCnt = objFormsDetailList.size();
			ArrayList currForm = null;
			// For each form, two request XMLs are built. The TRANS_DOM one carries only that
			// form's Detail nodes, and the other carries all the data. pre_navigate_next runs only
			// when pre_validate exists and passed. Both events receive "1" and the form's name.
			for(int i = 0; i < formCnt; i++) {
				currForm = (ArrayList) objFormsDetailList.get(i);
				objContext = (String)currForm.get(14);
				formName = (String) (currForm.get(32) == null? "": currForm.get(32));
				if(i==0){
					firstFormName = formName;
				}
				transXmlString = getFormXMLString(objName, editFlag, objContext, refId, prcInstId,data,"TRANS_DOM");
				detailXmlString = getFormXMLString(objName, editFlag, objContext, refId, prcInstId,data,"");
				if(isPreValidateEventExist){
					syncDataStr = eventManager.executeSystemEvent(objName,"pre_validate",null,transXmlString,detailXmlString,xtraParams,"1",formName,userInfoBean);
					BaseLogger.log("3", userInfoBean, null,"Return from pre_validate - syncDataStr["+ syncDataStr + "]");
					if(isErrorNodeFound(syncDataStr, forceSave)){
						return syncDataStr;
					} else if(isPreNavigateNextEventExist) {
						syncDataStr = eventManager.executeSystemEvent(objName,"pre_navigate_next",null,transXmlString,detailXmlString,xtraParams,"1",formName,userInfoBean);
						BaseLogger.log("3", userInfoBean, null,"Return from pre_navigate_next - syncDataStr["+ syncDataStr + "]");
						if(isErrorNodeFound(syncDataStr, forceSave)){
							return syncDataStr;
						}
					}
				}
			} // end of for	
			// The finish block runs only when pre_navigate_finish exists. It first runs
			// post_validate with the event manager's action set to add, and then
			// pre_navigate_finish. Both use context 1 and the first form's name. Without this
			// block, detailXmlString keeps the last loop value, or stays empty when the object has
			// no forms.
			if(isPreNavigateFinishEventExist){
				transXmlString = getFormXMLString(objName, editFlag, "1", refId, prcInstId,data,"TRANS_DOM");
				detailXmlString = getFormXMLString(objName, editFlag, "1", refId, prcInstId,data,"");
				eventManager.setAction("add");
				syncDataStr = eventManager.executeSystemEvent(objName,"post_validate",null,transXmlString,detailXmlString,xtraParams,"1",firstFormName,userInfoBean);
				if(isErrorNodeFound(syncDataStr, forceSave)){
					BaseLogger.log("3", userInfoBean, null,"Before Return [" + syncDataStr + "]");
					return syncDataStr;
				}
				syncDataStr = eventManager.executeSystemEvent(objName,"pre_navigate_finish",null,transXmlString,detailXmlString,xtraParams,"1",firstFormName,userInfoBean);
				BaseLogger.log("3", userInfoBean, null,"Return from pre_navigate_finish - syncDataStr[" + syncDataStr + "]");
				if(isErrorNodeFound(syncDataStr, forceSave)){
					return syncDataStr;
				}
			}
			// The save always uses header edit flag E, empty pkValues and audit strings, a null
			// tax list and null header key values, with the audit trail on. The editFlag argument
			// reaches only the request XML tags. The full-data request XML is what gets saved.
			XML2DBEJB xml2dbejb = new XML2DBEJB();
			retString = xml2dbejb.saveXML2DB(refSer,
					detailXmlString, 
					objName, 
					hdrEditFlag, 
					noOfForms, 
					genKey, 
					userInfoBean.getLoginCode(), 
					pkValues, 
					isAutoConfirm, 
					xtraParams, 
					taxList, 
					wrkflwInit, 
					isWrkflwToBeInitiated, 
					wrkflwOpt, 
					auditDataXmlBefore, 
					auditXMLString,
					headerPKFieldValues,
					isWrkflwInitiated, 
					isAuditTrailOn, 
					userInfoBean, objFromInfoMap);
			xml2dbejb = null;
			dbAccess = null;
		} catch (ITMException itme){
			itme.printStackTrace();
			throw itme;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new ITMException(e);
		}
		return retString;
	}
		/**
		 * Builds the request XML for the given form context.
		 * 
		 * @param objName
		 * @param editFlag
		 * @param objCtx
		 * @param refId
		 * @param prcInstId
		 * @param formData
		 * @param dataFor "TRANS_DOM" to include only the detail nodes of objCtx, otherwise the whole form data
		 * @return String
		 */
		private String getFormXMLString(String objName, String editFlag, String objCtx, String refId, String prcInstId, String formData, String dataFor) {
			// Builds the event and save request envelope. Most tags are fixed, such as pageContext
			// 2, forcedSave true, keyValue 1 and saveLevel 1. A null refId or prcInstId is
			// appended by StringBuffer as the text "null". If parsing the form data fails, the
			// error is printed and the envelope is still closed and returned, without detail
			// nodes.
			StringBuffer dataBuff = new StringBuffer("<Root>");
			E12GenericUtility genericUtility = new E12GenericUtility();
			try {
				dataBuff.append("<objName><![CDATA[").append(objName).append("]]></objName>");
				dataBuff.append("<pageContext><![CDATA[2]]></pageContext>");
				dataBuff.append("<editFlag><![CDATA[").append(editFlag).append("]]></editFlag>");
				dataBuff.append("<focusedColumn><![CDATA[]]></focusedColumn>");
				dataBuff.append("<action><![CDATA[").append( editFlag == "E" ? "EDIT" : "SAVE" ).append("]]></action>");
				dataBuff.append("<elementName><![CDATA[]]></elementName>");
				dataBuff.append("<taxKeyValue><![CDATA[]]></taxKeyValue>");
				dataBuff.append("<taxInFocus><![CDATA[false]]></taxInFocus>");
				dataBuff.append("<objContext><![CDATA[").append(objCtx).append("]]></objContext>");
				dataBuff.append("<forcedSave><![CDATA[true]]></forcedSave>");
				dataBuff.append("<keyValue><![CDATA[1]]></keyValue>");
				dataBuff.append("<pkValues><![CDATA[").append( refId ).append("]]></pkValues>");
				dataBuff.append("<saveLevel><![CDATA[1]]></saveLevel>");
				dataBuff.append("<wrkflwProcInstId><![CDATA[").append(prcInstId).append("]]></wrkflwProcInstId>");
				if("TRANS_DOM".equalsIgnoreCase(dataFor)){
					Document xmlDom = genericUtility.parseString(formData);
					// getElementsByTagName searches the whole document, so every Detail<objCtx>
					// element at any depth is copied in document order. For example, objCtx "2"
					// copies every Detail2 node.
					NodeList detailNodeList = xmlDom.getElementsByTagName( new StringBuilder("Detail").append(objCtx).toString() );
					int detailNodeListLen = detailNodeList.getLength();
					for(int ctr = 0; ctr < detailNodeListLen; ctr++) {
						if(detailNodeList.item(ctr) != null) {
							dataBuff.append( genericUtility.serializeDom(detailNodeList.item(ctr)));
						}
					}
				} else {
					dataBuff.append(formData);
				}
			} catch (ITMException e) {
				e.printStackTrace();
			}	
			dataBuff.append("</Root>");
			return dataBuff.toString();
		}
		
		/**
		* Returns the header primary key field names, values and data types separated by '~'.
		* 
		*/
		private String getHeaderPKFieldDetail(String objName, String xmlString, String hdrFormNo, UserInfoBean userInfo) throws Exception {
			// Builds the header's key names, values and data types, each joined by colons, and
			// returns the three lists joined by "~". The trailing colon is removed from the names
			// and values but not from the types. For example, keys tran_id and line_no give
			// "tran_id:line_no~T1:3~C:N:". On any exception the lists built so far are returned,
			// which is "~~" if nothing was built.
			E12GenericUtility e12GenericUtility = new E12GenericUtility();
			String headerPKFieldNames = "";
			String headerPKFieldDataTypes = "";
			String headerPKFieldValues = "";

			try {
				BaseLogger.log("3", null, null, "[RIADataSyncServlet]Setting header primary key field names ..........objName["+objName+"]hdrFormNo["+hdrFormNo+"]");
				Document dom = e12GenericUtility.parseString("<Root>" + xmlString + "</Root>");

				DWObject dwObj = getDWObject(objName, Integer.parseInt(hdrFormNo), userInfo);
				ArrayList primaryKeyLogNameList = dwObj.getPrimaryKeyLogNameList();
				ArrayList primaryKeyDataTypeList = dwObj.getPrimaryKeyDataTypeList();
				StringBuffer headerPKFieldValuesBuff = new StringBuffer();

				StringBuffer headerPKFieldNamesBuff = new StringBuffer();
				StringBuffer headerPKFieldDataTypesBuff = new StringBuffer();
				for (int i = 0; i < primaryKeyLogNameList.size(); i++) {
					String colName = (String) primaryKeyLogNameList.get(i);
					headerPKFieldNamesBuff.append(colName).append(":");
					
					String colType = (String) primaryKeyDataTypeList.get(i);
					headerPKFieldDataTypesBuff.append(colType).append(":");
					
					// Each key's value is read from the first Detail<hdrFormNo> element only, so a
					// header form is assumed to occur once in the XML.
					String colValue = e12GenericUtility.getColumnValueFromNode(colName, dom.getElementsByTagName( new StringBuilder("Detail").append(hdrFormNo).toString() ).item(0));
					BaseLogger.log("3", null, null, "colValue :" + colValue);
					headerPKFieldValuesBuff.append(colValue).append(":");
				}

				if (headerPKFieldNamesBuff.length() > 0) {
					headerPKFieldNamesBuff.deleteCharAt(headerPKFieldNamesBuff.length() - 1);
				}
				if (headerPKFieldValuesBuff.length() > 0) {
					headerPKFieldValuesBuff.deleteCharAt(headerPKFieldValuesBuff.length() - 1);
				}
				headerPKFieldNames = headerPKFieldNamesBuff.toString();
				headerPKFieldDataTypes = headerPKFieldDataTypesBuff.toString();
				headerPKFieldValues = headerPKFieldValuesBuff.toString();

				BaseLogger.log("3", null, null, "[RIADataSyncServlet]Header primary key field names :" + headerPKFieldNames + ": !!!!!!");
				BaseLogger.log("3", null, null, "[RIADataSyncServlet]Header primary key field values qryParam:" + headerPKFieldValues + ": !!!!!!");
				BaseLogger.log("3", null, null, "[RIADataSyncServlet]Header primary key field data types qryParamType:" + headerPKFieldDataTypes + ": !!!!!!");
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception in getHeaderPKFieldDetail >>");
				e.printStackTrace();
			}
			return  headerPKFieldNames + "~" + headerPKFieldValues + "~" + headerPKFieldDataTypes;
		}

		private DWObject getDWObject(String objName, int formNo,	UserInfoBean userInfo)	throws ITMException {	
			// The data window metadata name is the object name, the digit 2 and the form number;
			// for example, object abc with form 1 gives "abc21". Any failure is logged and
			// rethrown as ITMException.
			DWObject dwObject = null;
			
			try {
				String metaDataFileName = objName + "2" + formNo;
				DWFactory dws = new DWFactory(userInfo);
				dwObject = dws.getDataWindow(metaDataFileName);
				return dwObject;
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception : MasterStatefulEJB : getDWObject :" + e);
				throw new ITMException(e);
			}
		}
		
		/**
		 * 
		 * @param userInfoBean
		 * @return String
		 */
		private String getXtraParams(UserInfoBean userInfoBean) throws Exception {
			// Builds the extra-parameters string passed to events, saves and the JMS message:
			// key=value pairs joined by "~~". runMode is always I. A getter that returns null
			// appears as the text "null".
			StringBuffer xtraParamsBuff = new StringBuffer();
			xtraParamsBuff.append("loginCode=" + userInfoBean.getLoginCode());
			xtraParamsBuff.append("~~" + "loginEmpCode=" + userInfoBean.getEmpCode());
			xtraParamsBuff.append("~~" + "loginSiteCode=" + userInfoBean.getSiteCode());
			xtraParamsBuff.append("~~" + "entityCode=" + userInfoBean.getEntityCode());
			xtraParamsBuff.append("~~" + "profileId=" + userInfoBean.getProfileId());
			xtraParamsBuff.append("~~" + "userType=" + userInfoBean.getUserType());
			xtraParamsBuff.append("~~" + "runMode=I");
			xtraParamsBuff.append("~~" + "user_lang=" + userInfoBean.getUserLanguage());
			xtraParamsBuff.append("~~" + "user_country=" + userInfoBean.getUserCountry());
			xtraParamsBuff.append("~~" + "charEnc=" + userInfoBean.getCharEnc());
			xtraParamsBuff.append("~~" + "termId=" + userInfoBean.getRemoteHost());
			String chgTerm = userInfoBean.getRemoteHostName();
			// chgTerm is cut to the first 15 characters of the remote host name. When the name is
			// null or empty, the remote host is used instead, without any length limit.
			if(chgTerm != null && chgTerm.length() > 15) {
				chgTerm = chgTerm.substring(0, 15);
			}else if(chgTerm == null || chgTerm.length() == 0) {
				chgTerm = userInfoBean.getRemoteHost();
			}
			xtraParamsBuff.append("~~" + "chgTerm=" + chgTerm);
			
			xtraParamsBuff.append("~~" + "currentGeoPos=" + userInfoBean.getCurrentGeoPOS());
			xtraParamsBuff.append("~~" + "currentGeoPosName=" + userInfoBean.getCurrentGeoPOSName());
			
			xtraParamsBuff.append("~~" + "geoPosAccuracy=" + userInfoBean.getGeoPosAccuracy());
			BaseLogger.log("2", null, null, "xtraParamsBuff 878 [" + xtraParamsBuff+ "]");
			return xtraParamsBuff.toString();
		}
		
		
		/**
		 * Separator between the four parts of each objFromInfoMap value built in
		 * callProcessRequest.
		 */
		private final String OBJ_INFO_SEPARATOR = ";";
		/**
		 * 
		 * @param objName
		 * @param noOfForms
		 * @param dbXmlString
		 * @param offlineXmlString
		 * @param userInfo
		 * @return String
		 */
		private String copyDBToOFFLINE(String objName, int noOfForms, String dbXmlString, String offlineXmlString, UserInfoBean userInfo) {
			
			// Parses both XML strings and delegates to the Document overload. Any exception,
			// including a parse failure, yields an empty string and is not logged.
			String finalXml = "";
			try {
				E12GenericUtility genUtility = new E12GenericUtility();
				
				Document dbXmlDom = genUtility.parseString(dbXmlString);
				Document offlineXmlDom = genUtility.parseString(offlineXmlString);
				
				finalXml = copyDBToOFFLINE(objName, noOfForms, dbXmlDom, offlineXmlDom, userInfo);
				
				BaseLogger.log("3", null, null, "copyDBToOFFLINE finalXml["+finalXml+"]");
			} catch (Exception e) {
			}
			return finalXml;
		}
		/**
		 * 
		 * @param objName
		 * @param noOfForms
		 * @param dbXmlDom
		 * @param offlineXmlDom
		 * @param userInfo
		 * @return String
		 */
		private String copyDBToOFFLINE(String objName, int noOfForms, Document dbXmlDom, Document offlineXmlDom, UserInfoBean userInfo) {
			
			// Merges database rows into offline data. Each Detail node under the first Header0 of
			// each document is keyed by its tag and key values. Offline entries keep their
			// document order and take the database attribute element when the same key exists.
			// Database-only entries are appended after them, and the result is wrapped in Root by
			// makeXML. On an exception the result is an empty string.
			String finalXml = "";
			try {
				dbXmlDom.normalizeDocument();
				offlineXmlDom.normalizeDocument();
				
				LinkedHashMap<String,String> pkNamesMap =new LinkedHashMap<String,String>(); 
				LinkedHashMap<String,String> offlineDomMap = new LinkedHashMap<String,String>();
				LinkedHashMap<String,String> dbDomMap = new LinkedHashMap<String,String>();
				
				Node dbHdrNode = dbXmlDom.getElementsByTagName("Header0").item(0);			
				pkNamesMap = getPKNames(objName, noOfForms, userInfo);	
				
				dbDomMap = createDetailDomMap(dbHdrNode, pkNamesMap, null);
				BaseLogger.log("3", null, null, "FOR DATABASE DATA - XML PROCESSING :" +dbDomMap);
				Node offlineHdrNode = offlineXmlDom.getElementsByTagName("Header0").item(0);	
				offlineDomMap = createDetailDomMap(offlineHdrNode, pkNamesMap, dbDomMap);
				BaseLogger.log("3", null, null, "FOR OFFLINE DATA - XML PROCESSING :" +offlineDomMap);
				finalXml = makeXML(offlineDomMap);
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "copyDBToOFFLINE Exception :" +e.getMessage());
				e.printStackTrace();
			}
			return finalXml;
		}//copyDBToOFFLINE(String objName, int noOfForms, Document dbXmlDom, Document offlineXmlDom, UserInfoBean userInfo)
		
		private LinkedHashMap<String,String> getPKNames (String objName, int noOfForms, UserInfoBean userInfo) {
			// Maps "Detail<n>" to that form's key column names, each followed by a colon, for
			// forms 1 to noOfForms; for example, "Detail2" maps to "tran_id:line_no:". An
			// exception stops the loop, and the forms already read are kept.
			LinkedHashMap<String,String> pkNames = new LinkedHashMap<String,String>();
			try {
			    for (int formNo = 1; formNo <= noOfForms; formNo++) {
					
					StringBuffer headerPKFieldNamesBuff = new StringBuffer();
					DWObject dwObj = getDWObject(objName, formNo, userInfo);
					ArrayList primaryKeyLogNameList = dwObj.getPrimaryKeyLogNameList();

					for (int i = 0; i < primaryKeyLogNameList.size(); i++) {
						String colName = (String) primaryKeyLogNameList.get(i);
						headerPKFieldNamesBuff.append(colName).append(":");
					}
					
					pkNames.put("Detail"+formNo, headerPKFieldNamesBuff.toString());
				} //for (int formNo = 1; formNo <= noOfForms; formNo++)
			  } catch (Exception e) {
					BaseLogger.log("0", null, null, "getPKNames Exception :" +e.getMessage());
					e.printStackTrace();
			  }//try - catch		
			BaseLogger.log("2", null, null, "getPKNames :[ "+ pkNames+ " ]");
		 return pkNames;
		}//getPKNames(String objName, int noOfForms, UserInfoBean userInfo)
		
	private LinkedHashMap<String,String> createDetailDomMap (Node headerNode, LinkedHashMap<String,String> pkNamesMap, LinkedHashMap<String,String> dataDomMap) throws ITMException {
		// Turns a Header node's Detail children into an insertion-ordered map. Each key is the tag
		// name, a colon and the key values, for example "Detail2:1001:3:". Each value is the
		// rewritten form detail. A null header or one without children gives an empty map.
		// Non-element children and elements whose names do not start with Detail are skipped.
		LinkedHashMap<String,String> resultDOM = new LinkedHashMap<String,String>();
		if (headerNode == null || !headerNode.hasChildNodes()) {
			return resultDOM;
		}
		// Node nodeName: Detail1 (changes for every iteration.)
		NodeList headerNodeChildList = headerNode.getChildNodes();
		int headerChildCnt = headerNodeChildList.getLength();

		for (int cnt = 0; cnt < headerChildCnt; cnt++) {
			
			Node detailNode = headerNodeChildList.item(cnt);
			if ( detailNode != null && detailNode.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (!detailNode.getNodeName().startsWith("Detail")) {
				continue;
			}
			String pkNames = pkNamesMap.get(detailNode.getNodeName());
			// When pkNamesMap has no entry for this tag, getPKValues returns "" and the key
			// becomes just "DetailN:". All such nodes with the same tag then share one key, and
			// only the last one is kept.
			String dbID = getPKValues(detailNode, pkNames);
			
			String objContext = detailNode.getNodeName().substring("Detail".length());
			String mapKey = detailNode.getNodeName() + ":" + dbID ;
			String mapValue = getTransFormDetail( objContext, detailNode );
			resultDOM.put(mapKey, mapValue);
		}// for (int cnt = 0; cnt < headerChildCnt; cnt++)
		
		// When a second map is given, each of its keys found in the result has its attribute
		// element copied in by copyXML. Keys not found are appended with the second map's XML.
		// Existing keys keep their position, so new entries land at the end.
		if(dataDomMap != null && resultDOM != null){
			for(String mapKey: dataDomMap.keySet()){
				String tagName =  mapKey.substring(0, mapKey.indexOf(":"));
				String dataDetailXML = dataDomMap.get(mapKey);
				if (resultDOM.containsKey(mapKey)) {
					String mapValue = resultDOM.get(mapKey);
					mapValue = copyXML(mapValue, dataDetailXML, tagName);
					resultDOM.put(mapKey, mapValue);
				} else {
					resultDOM.put(mapKey, dataDetailXML);
				}
			}	
		}
		return resultDOM;
	}// createDetailDomMap(Node headerNode, LinkedHashMap<String,String> pkNamesMap, LinkedHashMap<String,String> dataDomMap)
	
		private String copyXML( String offlineDetailXML, String dbDetailXML, String tagName) throws ITMException{
			// Copies the attribute child of the database detail into the offline detail, replacing
			// the offline one or appending when it has none. A database attribute with status O
			// and updateFlag N is first changed to updateFlag E. When the database detail has no
			// attribute child, the offline XML is returned unchanged.
			E12GenericUtility genUtility = new E12GenericUtility();
			Document offlineDoc = genUtility.parseString(offlineDetailXML);
			Document dbDoc = genUtility.parseString(dbDetailXML);
			Node offlineDetNode = offlineDoc.getElementsByTagName(tagName).item(0);
			Node dbDetNode = dbDoc.getElementsByTagName(tagName).item(0);
			// Reading attribute from Offline and DB XML.
			Node offlineAttribute = getNamedNode(offlineDetNode, "attribute");
			Node dbAttribute = getNamedNode(dbDetNode, "attribute");
			
			if ( dbAttribute != null ) {
				String status = getAttributeValue(dbAttribute, "status");
				String updFlag = getAttributeValue(dbAttribute, "updateFlag");
				if("O".equalsIgnoreCase(status) &&  "N".equalsIgnoreCase(updFlag)) {
					dbAttribute = setAttribValue(dbAttribute, "updateFlag", "E");
				}
				// The node must be imported into the offline document before it is inserted,
				// because DOM nodes cannot be added to a document that does not own them.
				Node newOfflineAttribute = offlineDoc.importNode(dbAttribute, true);
				BaseLogger.log("3", null, null, "newOfflineAttribute :" + genUtility.serializeDom(newOfflineAttribute));
				if(offlineAttribute == null) {				
					offlineDetNode.appendChild(newOfflineAttribute);
				} else {
					offlineDetNode.replaceChild(newOfflineAttribute, offlineAttribute);
				}
				offlineDetailXML = genUtility.serializeDom(offlineDoc);			
				BaseLogger.log("3", null, null, "offlineDetailXML :" + offlineDetailXML );
			}
	
			return offlineDetailXML;	
		} // copyXML(String offlineDetailXML, String dbDetailXML, String tagName) 
	
	private String getTransFormDetail( String objContext, Node node ) {
		// Replaces the node's opening tag with one carrying objContext, objName (from
		// TRANS_INFO_NAME), the node's domID, an empty dbID and selected N. Everything up to the
		// first ">" of the serialized node is cut off. When the text contains ATTRIBUTE_NODE, that
		// child's text is used as the attribute markup, falling back to a default element when it
		// is empty. Otherwise a default element is added only if there is no existing attribute.
		String formDetail = "";
		try {
			formDetail = new E12GenericUtility().serializeDom(node);
			
			String domID = getAttributeValue(node, "domID");
			String returnStr1 = "<Detail"+objContext +" objContext=\"" + objContext + "\"" 
				        +" objName=\""+CommonConstants.TRANS_INFO_NAME+"\""		
						+" domID=\""+ domID + "\" dbID=\"\" selected=\"N\" >";
			String newNodeStr = "";
			if (formDetail.indexOf("ATTRIBUTE_NODE") != -1){
				newNodeStr = getNodeValue(node, "ATTRIBUTE_NODE");
				newNodeStr = "".equalsIgnoreCase(newNodeStr) ? "<attribute selected=\"Y\" updateFlag=\"A\" status=\"N\" pkNames=\"\"/>" : newNodeStr; 
			} else if(formDetail.indexOf("<attribute") == -1) {
				newNodeStr = "<attribute selected=\"Y\" updateFlag=\"A\" status=\"N\" pkNames=\"\"/>"; 
			}
			String returnStr2 = formDetail.substring( formDetail.indexOf(">") + 1 );
			StringBuffer tempBuff = new StringBuffer();
			tempBuff.append(returnStr1).append( newNodeStr ).append( returnStr2 );
			
		 formDetail = tempBuff.toString();
		} catch ( Exception e ) {
			BaseLogger.log("0", null, null, "Exception : getTransFormDetail :" + e.getMessage() );
		}
	 return formDetail;
	}// getTransFormDetail(String objContext, Node node)
	
	// This method will make final xml using detailMap
	private String makeXML ( LinkedHashMap<String,String> FINALDOM) {
		StringBuilder sb = new StringBuilder();
		sb.append("<Root>");
		try {
			if (FINALDOM != null && !FINALDOM.isEmpty()) {
				for (String key : FINALDOM.keySet()) {
					sb.append(FINALDOM.get(key));
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "makeXML : Exception "+e.getMessage());
		}
		sb.append("</Root>");
		return sb.toString();
	}// makeXML(LinkedHashMap<String,String> FINALDOM) 
	
	private String getPKValues(Node node, String pkNames) throws ITMException {
		// Joins the text of each named key child with a trailing colon after each value. split
		// drops the trailing empty piece, so "a:b:" reads a and b. A missing child adds "null";
		// for example, a=1001 with b absent gives "1001:null:". A null name list gives "".
		String dbID = "";
		if (pkNames == null) {
			return dbID;
		}
		String pkName[] = pkNames.split(":");
		for (String tempString : pkName) {
			dbID = dbID + getNodeValue(node, tempString) + ":";
		}	
		return dbID;
	}	// getPKValues( Node node, String pKNames) 
	
	private String getNodeValue( Node node, String nodeName) throws ITMException {
		// Returns the trimmed text of the first direct child element with the given name, ignoring
		// case. It returns null when there is no such child or that child has no text node.
		if (node != null && node.hasChildNodes()) {
			Node tmpNode = getNamedNode(node, nodeName);
			if (tmpNode != null && tmpNode.hasChildNodes() && 
					tmpNode.getFirstChild() != null && 
					tmpNode.getFirstChild().getNodeValue()!= null) {
				return tmpNode.getFirstChild().getNodeValue().trim();
			}
		}
		return null;
	}//getNodeValue(Node node, StringnodeName)
	
	private Node getNamedNode( Node node, String nodeName) throws ITMException {
		// Searches only direct children, not deeper descendants. It returns the first element
		// whose name matches, ignoring case, and null when none matches or the node is null or
		// empty.
		if( node != null && node.hasChildNodes()  ){
			NodeList nodeList = node.getChildNodes();
			int nodeCnt = nodeList.getLength();
			for ( int cnt = 0; cnt < nodeCnt; cnt++ ){
				Node tmpNode = nodeList.item(cnt);
				if ((tmpNode != null) && (tmpNode.getNodeType() == Node.ELEMENT_NODE) && (tmpNode.getNodeName().equalsIgnoreCase(nodeName))) {
					return tmpNode;
				}
			}
			return null;
		}else {
			return null;
		}//if( node != null && node.hasChildNodes()  )
	}	// public Node getNamedNode(Node node,String nodeName)	
	
	private String getAttributeValue(Node node, String attrib) {
		// Returns null only when the node is null or has no attributes at all. A node that has
		// attributes but not the named one makes getNamedItem return null.
		if (node != null && node.hasAttributes()) {
			return node.getAttributes().getNamedItem(attrib).getNodeValue();
		}
		return null;
	}	//pulic String getAttributeValue(Node node, String attrib)
	
	private Node setAttribValue(Node attributeNode, String attribStr, String attribValue) {
		
		try {
			if(attributeNode != null && attributeNode.getAttributes() != null ) { 
				Node attribNode = attributeNode.getAttributes().getNamedItem(attribStr);
				if(attribNode != null) {
					attribNode.setNodeValue(attribValue);
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception : setAttribValue :" + e.getMessage());
		}
		return attributeNode;
	}//setAttribValue(Node detailNode, String attribStr, String attribValue)
	
	private String addCheckSumTag(String xmlData, String checkSum) {
		
		// Inserts a CHECKSUM element before the last "</" in the data. For example, "<A><B/></A>"
		// with checkSum x becomes "<A><B/><CHECKSUM><![CDATA[x]]></CHECKSUM> \n</A>". Data without
		// "</" makes lastIndexOf return -1, and subSequence then throws
		// StringIndexOutOfBoundsException into doPost's generic handler.
		StringBuffer xmlDataStrBfr = new StringBuffer(xmlData);
		
		int startIndex = xmlDataStrBfr.lastIndexOf("</");
		int endIndex = xmlDataStrBfr.length();
		
		String lastTagName = (String) xmlDataStrBfr.subSequence(startIndex, endIndex);
		
		String appendCheckSumTag = "<CHECKSUM><![CDATA[" + checkSum + "]]></CHECKSUM> \n" + lastTagName;
		xmlDataStrBfr.replace(startIndex, endIndex, appendCheckSumTag);
		
		return xmlDataStrBfr.toString();
	}//addCheckSumTag(String xmlData, String checkSum)
	
	

	/**
	 * The getEditFlag method is used for getting edit flag of object context
	 * after saving data
	 * 
	 * @param headerFormNo
	 * @param xmlStr
	 * @return
	 * @throws ITMException
	 */
	private String getEditFlag(int headerFormNo, String xmlStr) throws ITMException {

		// Reads the updateFlag of the first attribute element anywhere inside the first
		// Detail<headerFormNo>. The detail is reparsed inside its own Root so the search cannot
		// reach other forms. An empty flag, or null or empty XML, gives A.
		String editFlag = "A";
		if (xmlStr != null && xmlStr.length() > 0) {
			E12GenericUtility util = new E12GenericUtility();
			Document allDom = util.parseString(xmlStr);
			Node detailNode = allDom.getElementsByTagName("Detail"+headerFormNo).item(0);
			String detailXmlStr = "<Root>" + util.serializeDom(detailNode) + "</Root>";
			BaseLogger.log("3", null, null, "getEditFlag detailXmlStr["+ detailXmlStr + "]");			
			Document dom = util.parseString(detailXmlStr);
			Node attribNode = dom.getElementsByTagName("attribute").item(0);
			
			editFlag = getAttribValue(attribNode, "updateFlag");
			editFlag = "".equalsIgnoreCase(editFlag) ? "A" : editFlag;
			BaseLogger.log("3", null, null, "editFlag ["+ editFlag + "] xmlStr [" + xmlStr + "]");			
			
		}
		return editFlag;
	}//getEditFlag(int headerFormNo, String xmlStr)
	
	/**
	 * 
	 * @param detailNode
	 * @param attribStr
	 * @return String
	 */
	private String getAttribValue(Node detailNode, String attribStr) {

		// Returns "" when the node, its attribute map or the named attribute is missing. A value
		// of "null" is also turned into "" by checkNull. Exceptions are logged, and "" is
		// returned.
		String attribValue = "";

		try {
			if (detailNode != null && detailNode.getAttributes() != null) {
				Node attribNode = detailNode.getAttributes().getNamedItem(attribStr);

				if (attribNode != null) {
					attribValue = E12GenericUtility.checkNull(attribNode.getNodeValue());
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception : getAttribValue :" + e.getMessage());
		}
		return attribValue;
	}//getAttribValue(Node detailNode, String attribStr)
	
	/**
	 * 
	 * @param xmlString
	 * @param forceSave
	 * @return boolean
	 * @throws ITMException 
	 */
	private boolean isErrorNodeFound(String xmlString, String forceSave) throws ITMException {
		
		// Parses only when the text contains <Errors>. The first error of type E, P, F or X makes
		// it true. Type W counts only when forceSave is not "true" (any case). For example, with
		// forceSave "true" and only W errors, it returns false and processing continues. Parse
		// errors are rethrown as ITMException.
		boolean isErrorNodeFound = false;
		try {
			if(xmlString.indexOf("<Errors>")!= -1) {
				// Parse String
				E12GenericUtility util = new E12GenericUtility();
				Document doc = util.parseString(xmlString);
				NodeList errorNodeList = doc.getElementsByTagName("error");

				int errorNodeListLen = errorNodeList.getLength();
				BaseLogger.log("3", null, null, "RIADataSyncServlet :: errorNodeListLen :[" + errorNodeListLen+ "]");
				for (int i = 0; i < errorNodeListLen; i++) {
					String errorType = errorNodeList.item(i).getAttributes().getNamedItem("type").getNodeValue();
					BaseLogger.log("3", null, null, "errorType :[" + errorType + "]");
					if ( "E".equals(errorType) || ("W".equals(errorType) && !"true".equalsIgnoreCase(forceSave)) || "P".equals(errorType) || "F".equals(errorType) || "X".equals(errorType) ) {
						isErrorNodeFound = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ITMException(e);
		}
		return isErrorNodeFound;
	}//isErrorNodeFound(String xmlString, String forceSave)
	
	private HashMap<String, String> getObjDetails(String objName, UserInfoBean userInfo, String editor) throws Exception {
		// Collects an object's offline details into a map. There is one metadata entry per form,
		// keyed <obj>_<context>_<F|T>, and one forms-and-buttons XML keyed
		// <obj>_OBJ_FORMS_DET_N_BUTTON_INFO. Form properties are read from fixed positions in each
		// row of the form detail list.
		HashMap<String, String> objDetailsMap = new HashMap<String, String>();
		
		StringBuilder objnTitle = new StringBuilder();
    	AppConnectParm appConnect = new AppConnectParm();					
		Properties props = appConnect.getProperty();
		InitialContext ctx = new InitialContext(props);
		DBAccessEJB dbAccess = new DBAccessEJB();
				
		String transDB = "";
		if (userInfo != null) {    		
			transDB = userInfo.getTransDB();
		}
		
		//Get the objForms details
		ArrayList dbValues = null;
		dbValues = dbAccess.getObjFormsDetailList(objName, userInfo);
		
		
		for (int i = 0; i < dbValues.size(); i++) {
			ArrayList currForm = (ArrayList) dbValues.get(i);
			
			String title = (String) currForm.get(0);
			String scanMetaData = (String) currForm.get(6);
			String objContext = (String) currForm.get(14);
			String scrFlag = (String) currForm.get(15);
			
			String dbFormType = (String) (currForm.get(16) == null ? "" : currForm.get(16));
			String dispMetaData = (String) (currForm.get(17) == null ? "" : currForm.get(17));
			String parentKeyCol = (String) (currForm.get(18) == null ? "" : currForm.get(18));
			
			String assistedMode = (String) (currForm.get(19) == null ? "" : currForm.get(19)); 
			
			String storageKeyMetadata = (String) currForm.get(20);
			String selectionMode = (String) currForm.get(21);
			String defaultView = (String) currForm.get(22);
			
			String freezeColNum = (String) currForm.get(24);
		
			String defRowCnt = (String) currForm.get(25);
			String isMandatory = (String) currForm.get(26);
			
			String tranIdCol = (String) currForm.get(27);
			String keyInfo = (String) currForm.get(28);
			
			String thumbObj = (String) currForm.get(29);
			String thumbImageCol = (String) currForm.get(30);
			String thumbAltCol = (String) currForm.get(31);
			String formName = (String) currForm.get(32);
			
			String formIcon = (String) currForm.get(33);
			String formViewOpts = (String) currForm.get(34);
				
			BaseLogger.log("3", null, null, "RIADataSync " +
					"title["+title+"] " +
					"\nobjContext["+objContext+"] " +
					"\nscrFlag["+scrFlag+"] " +
					"\ndbFormType["+dbFormType+"] " +
					"\ndispMetaData["+dispMetaData+"]" +
					"\nparentKeyCol["+parentKeyCol+"]" +
					"\nscanMetaData["+scanMetaData+"]" +
					"\nassistedMode["+assistedMode+"]" +
					"\nStorageKeyMetadata["+storageKeyMetadata+"]" +
					"\nselectionMode["+selectionMode+"]" +
					"\ndefaultView["+defaultView+"]" +
					"\nfreezColNum["+freezeColNum+"]" +							
					"\ndefRowCnt[ "+defRowCnt+"]" +
					"\nisMandatory["+isMandatory+"]" +	                                               
					"\nthumbObj["+thumbObj+"]" +							
					"\nthumbImageCol["+thumbImageCol+"]" +
					"\nthumbAltCol["+thumbAltCol+"]" +
					"\nformName["+formName+"]" +							
					"\nformIcon["+formIcon+"]" +
					"\nkeyInfo["+keyInfo+"]" +							
					"\ntranIdCol["+tranIdCol+"]" +					
					"\nformViewOpts["+formViewOpts+"]");						
		
			// Each form adds 21 values joined by "#" and ending with "~" to FORMS_DET, in the
			// order shown. A null value appears as the text "null". The client splits on these
			// separators, so the order must not change.
			objnTitle.append(title + "#" + scrFlag + 
		 					 "#" + dbFormType + "#" + dispMetaData + 
		 					 "#" + parentKeyCol + "#" + scanMetaData +
							 "#" + assistedMode + "#" + storageKeyMetadata +
							 "#" + selectionMode + "#" + defaultView +    						  
							 "#" + freezeColNum + "#" + defRowCnt +
							 "#" + isMandatory + "#" + thumbObj +
							 "#" + thumbImageCol + "#" + thumbAltCol +
							 "#" + formName + "#" + formIcon +
							 "#" + keyInfo + "#" + tranIdCol +
							 "#" + formViewOpts + "~");
			
			//Get the metadata
			String tabType = "F";  // "F" for Form and "T" for table...
			// A form is sent as a table (T) when its database type is blank or SP and it has a
			// parent key column; otherwise it is sent as a form (F). The type becomes part of the
			// map key and sets the metadata page context.
			if(("".equalsIgnoreCase(dbFormType) || "SP".equalsIgnoreCase(dbFormType)) && !"".equalsIgnoreCase(parentKeyCol)){
				tabType = "T";
			} 
			String metadata = getObjMetadata(objName, objContext, tabType, userInfo,editor,formName);		
			
			objDetailsMap.put(objName + "_" + objContext + "_" + tabType, metadata);		
		}
		
		//getActions for the object
		String actionsStr = "";
		// The actions string is cached under "obj~~profile~~level" when caching is on and the
		// cache bean exists. On a miss it is read from the database and stored. With a transaction
		// database set, the lookup uses the overload that takes userInfo; otherwise it uses the
		// overload that takes the database name.
		if (transDB != null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length() > 0) {
			
			String cacheActionStr = objName+"~~"+userInfo.getProfileId()+"~~"+userInfo.getUserLevel();
			if(CommonConstants.CACHE_OPT != 0 && infinispanLocalObj != null ) {
				if (infinispanLocalObj.contains(cacheActionStr)) {
					actionsStr = infinispanLocalObj.getFormData(cacheActionStr);
				}else {
					actionsStr = dbAccess.getAllActionsString(objName, userInfo.getProfileId(), userInfo.getUserLevel() , userInfo);
					infinispanLocalObj.putFormData(cacheActionStr, actionsStr);
				}
			}else{
				actionsStr = dbAccess.getAllActionsString(objName, userInfo.getProfileId(), userInfo.getUserLevel() , userInfo);
			}
		} else {
			
			String cacheActionStr = objName+"~~"+userInfo.getProfileId()+"~~"+userInfo.getUserLevel();
			if(CommonConstants.CACHE_OPT != 0 && infinispanLocalObj != null) {
				if(infinispanLocalObj.contains(cacheActionStr)) {
					actionsStr = infinispanLocalObj.getFormData(cacheActionStr);
				}else {
					actionsStr = dbAccess.getAllActionsString(objName, userInfo.getProfileId(), userInfo.getUserLevel(), userInfo.getTransDB());
					infinispanLocalObj.putFormData(cacheActionStr, actionsStr);
				}
			}else{
				actionsStr = dbAccess.getAllActionsString(objName, userInfo.getProfileId(), userInfo.getUserLevel(), userInfo.getTransDB());
			}
			
		}
		
		String isAttachment = null;
		String startForm = null;
		String repeateAdd = null;
		String saveFlag = null;
		String msgOnSave = "";
		String userRights = "";
			
		//Get the MISC info
		if(transDB != null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length() > 0) {			
				// Attachment, start form, repeat add, save flag and message-on-save are read only
				// when a transaction database is set. Otherwise the first four stay null and are
				// written into the CDATA as the text "null".
				isAttachment = dbAccess.getIsAttachment(objName, userInfo);
				startForm = dbAccess.getStartForm(objName, userInfo);
				
				repeateAdd = getValueFromDBAccess(objName, "REPEATE_ADD", userInfo);
				saveFlag = getValueFromDBAccess(objName, "SAVE_FLAG", userInfo);
				msgOnSave = getValueFromDBAccess(objName, "MSG_ONSAVE", userInfo);
		}
		
		//Get the RESTART_FORM (MISC INFO)
		
		String columnName = "RESTART_FORM";
		String tableName = "TRANSETUP";
		// Single quotes in the object name are doubled so the name fits inside the SQL literal;
		// for example, o'x gives 'w_o''x'.
		String condition = " WHERE TRAN_WINDOW ='w_" + objName.trim().replace("'", "''") + "' ";
		String reStartForm =  getCommonDBAccess().getDBColumnValue(tableName, columnName, condition, userInfo.getTransDB());
		
		//Get the   NO_OFFLINE_ALLWD (MISC INFO)
		columnName = "NO_OFFLINE_ALLWD";
		tableName = "USER_RIGHTS";
		condition = " WHERE OBJ_NAME = '" + objName.trim().replace("'", "''") + "' AND PROFILE_ID IN " + 
					E12GenericUtility.getFormattedProfileId(userInfo.getProfileId());
		
		String noOfflineAllowd;
		// A user level of "0" always gets 0 without a lookup. A blank lookup result becomes -1.
		if ("0".equalsIgnoreCase(userInfo.getUserLevel())) {
			noOfflineAllowd = "0";
		} else {
			noOfflineAllowd = checkNull(getCommonDBAccess().getDBColumnValue(tableName,columnName, condition, userInfo.getTransDB()));
		}
		
		if ("".equalsIgnoreCase(noOfflineAllowd)) {
			noOfflineAllowd = "-1";
		}
		
		userRights = checkNull(dbAccess.getUserRightsString(objName, userInfo.getProfileId(), userInfo.getUserLevel(),  userInfo.getTransDB() , userInfo));
		BaseLogger.log("3", null, null,"In WIzardHandlerServlet userRights[" + userRights + "]");
		
		String responseStr = "<Root>" +
							 "<ACTIONS_DATA>" + actionsStr + "</ACTIONS_DATA>" + 
							 "<FORMS_DET><![CDATA[" + objnTitle.toString() + "]]></FORMS_DET>" +
							 "<ISATTACHMENT><![CDATA[" + isAttachment + "]]></ISATTACHMENT>" +
							 "<START_FORM><![CDATA[" + startForm + "]]></START_FORM>" +
							 "<REPEATE_ADD><![CDATA[" + repeateAdd + "]]></REPEATE_ADD>" +
							 "<SAVE_FLAG><![CDATA[" + saveFlag + "]]></SAVE_FLAG>" +
							 "<RESTART_FORM><![CDATA[" + checkNull(reStartForm) + "]]></RESTART_FORM>" +
							 "<NO_OFFLINE_ALLWD><![CDATA[" + noOfflineAllowd + "]]></NO_OFFLINE_ALLWD>" +
							 "<MSG_ONSAVE><![CDATA[" +checkNull(msgOnSave)+ "]]></MSG_ONSAVE>" +
							 "<RIGHTS><![CDATA[" + checkNull(userRights) + "]]></RIGHTS>" +
							 "</Root>";
				
		objDetailsMap.put(objName+"_OBJ_FORMS_DET_N_BUTTON_INFO",responseStr);
		
		dbAccess = null;
				
		return objDetailsMap;
	}
	/**
	 * 
	 * @param objName
	 * @param userInfo
	 * @return
	*/
	private String getPophelpInfo(String objName, UserInfoBean userInfo) {
		// Joins the object's pophelp names, each followed by a comma; for example, a and b give
		// "a,b,". A null list from getPopHelpInfo makes the for-each throw NullPointerException.
		String transDB = "";
		if (userInfo != null) {    		
			transDB = userInfo.getTransDB();
		}
		
		String objType = "W";
		ArrayList<String> popHelpLst = null;
		
		popHelpLst = getPopHelpInfo(objName, objType, userInfo);
		StringBuffer popHelpLstStr = new StringBuffer();
		
		for (String popHelpName : popHelpLst) {
			popHelpLstStr.append(popHelpName).append(",");			
		}

		return popHelpLstStr.toString();
	}
	
	
	
	/**
	 * 
	 * @param objName
	 * @param userInfo
	 * @return
	 * @throws Exception		 
	 */
	private String getItemChangeInfo(String objName, UserInfoBean userInfo) throws Exception {
		
		// Builds one ITEMCHANGE_FIELD element per form, with the context as a single-quoted
		// attribute and its item-change fields as a comma list in CDATA. For example:
		// <ITEMCHANGE_FIELD objContext = '1' ><![CDATA[a,b]]></ITEMCHANGE_FIELD>.
		String transDB = "";
		if (userInfo != null) {    		
			transDB = userInfo.getTransDB();
		}
		
		StringBuilder objItemChangeBuff = new StringBuilder("<ITEMCHANGE_FIELDS>");		

    	AppConnectParm appConnect = new AppConnectParm();					
		Properties props = appConnect.getProperty();
		InitialContext ctx = new InitialContext(props);
		DBAccessEJB dbAccess = new DBAccessEJB();
		
		//Get the objForms details
		ArrayList dbValues = null;
		dbValues = dbAccess.getObjFormsDetailList(objName, userInfo);
		
		for (int i = 0; i < dbValues.size(); i++) {
			ArrayList currForm = (ArrayList) dbValues.get(i); 
			String objContext = (String) currForm.get(14);
			
			ArrayList objICElmList = dbAccess.getItemChangeElementList(objName, objContext, userInfo);
			
			objItemChangeBuff.append("<ITEMCHANGE_FIELD objContext = '"+objContext+"' >")
							 .append("<![CDATA["+getCommaSeperatedValue(objICElmList)+"]]>")
							 .append("</ITEMCHANGE_FIELD>");			
		}
		objItemChangeBuff.append("</ITEMCHANGE_FIELDS>");
		
		dbAccess = null;
		return objItemChangeBuff.toString();
	}//getItemChangeInfo(String objName, UserInfoBean uesrInfo)
	/**
	 * 
	 * @return CommonDBAccessRemote
	 * @throws BaseException
	 */
	private CommonDBAccessRemote getCommonDBAccess() throws BaseException
	{
		// Returns a new CommonDBAccessEJB on each call, after building a naming context from the
		// connection properties. Failures are logged and always surface as BaseException.
		CommonDBAccessEJB ejbObj = null;
		
		try
		{
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();			
			InitialContext ctx = new InitialContext(p);
			
			BaseLogger.log("3", null, null, "Looking Up for CommonDBAccess EJB with Properties==>\n" + p );
			
			ejbObj = new CommonDBAccessEJB();

			return ejbObj;
		} catch (BaseException be) {
			BaseLogger.log("0", null, null, "Exception: getCommonDBAccess:==>\n" + be);
			throw be;
		} catch (Exception e) {			
			BaseLogger.log("0", null, null, "Exception: getCommonDBAccess:==>\n" + e);
			throw new BaseException(e);
		}
	}//getCommonDBAccess()
	/**
	 * 
	 * @param objName
	 * @param columnName
	 * @return String
	 * @throws Exception
	 */
	private String getValueFromDBAccess(String objName, String columnName, UserInfoBean userInfo) throws Exception {
	
		// Reads one object setting. REFSER, ISATTACHMENT and STARTFORM use their own accessors;
		// any other name is looked up in the object detail map and may be null. A null, "null" or
		// empty object name gives "". Exceptions are logged and rethrown.
		String retValue = "";
		try {
			
			if(objName != null && !"null".equals(objName) && objName.length() > 0) {
				AppConnectParm appConnect = new AppConnectParm();
				Properties props = appConnect.getProperty();
				InitialContext ctx = new InitialContext(props);
				DBAccessEJB dbAccess = new DBAccessEJB();
				if("REFSER".equalsIgnoreCase(columnName)) {
					retValue = dbAccess.getRefSer(null, objName, userInfo);
				} else if("ISATTACHMENT".equalsIgnoreCase(columnName)) {
					retValue = dbAccess.getIsAttachment(objName, userInfo);
				} else if("STARTFORM".equalsIgnoreCase(columnName)) {
					retValue = dbAccess.getStartForm(objName, userInfo);
				} else {
					HashMap objDetailMap = dbAccess.getObjDetailMap(objName, userInfo);			
					if (objDetailMap != null) {
						retValue = (String) objDetailMap.get(columnName);	
					} 	
				}
				dbAccess = null;
			}
			return retValue;
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "getValueFromDBAccess : Exception ["+e.getMessage()+"]");
			throw e;
		}
	}//getValueFromDBAccess(String objName, String columnName)
	/**
	 * 
	 * @param _objName
	 * @param _objType
	 * @return
	 */
	private ArrayList<String> getPopHelpInfo(String _objName, String _objType, UserInfoBean userInfo) {
		// Returns the pophelp names for the object and type. Failures are logged and give null, so
		// callers must handle a null list.
		try {
			AppConnectParm appConnect = new AppConnectParm();
			Properties props = appConnect.getProperty();
			InitialContext ctx = new InitialContext(props);
			PopUpEJB popUp = new PopUpEJB();
			ArrayList<String> popHelpLst = popUp.getPopUpLst(_objName,_objType, userInfo);					
			popUp = null;
			return popHelpLst;
		} catch (Exception ex) {
			BaseLogger.log("0", userInfo, null, "Exception :: RiaWizardHandlerServlet.getPopHelpInfo [" + ex.getMessage() + "]");
			ex.printStackTrace();
			return null;
		}
	}//getPopHelpInfo(String _objName, String _objType, UserInfoBean userInfo)
	/**
	 * 
	 * @param _objName
	 * @param userInfoBean
	 * @return popXMlData
	 */
	private String getPopHelpFieldInfo(String _objName,UserInfoBean userInfoBean) {
		// Wraps the object's pophelp XML in a ROOT element. On any failure the error is printed
		// and an empty string is returned instead of a wrapped one.
		String pophelpXmlData = "";
		try {			
			AppConnectParm appConnect = new AppConnectParm();
			Properties props = appConnect.getProperty();
			InitialContext ctx = new InitialContext(props);
			PopUpEJB popUp = new PopUpEJB();
			pophelpXmlData = popUp.getPopxmlData(_objName, userInfoBean.getTransDB());
			pophelpXmlData = "<ROOT>"+ pophelpXmlData +"</ROOT>";
			popUp = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pophelpXmlData;
		
	}//getPopHelpFieldInfo
	
	/**
	 * 
	 * @param objName
	 * @return String
	 * @throws Exception
	 */
	private String getObjMetadata(String objName, String formNo, String tabType, UserInfoBean userInfo, String editor,String formName) throws Exception {
				
		// Builds the localized metadata XML, turns it into text with the ME12XML2TEXT.xsl
		// stylesheet, and removes a leading XML declaration. For example, '<?xml
		// version="1.0"?><x/>' becomes "<x/>". Transform errors propagate to the caller.
		String profileId = userInfo.getProfileId();
		String xmlString = "";
		String targetDir = "";
		
		//Generate the xmlString
		xmlString = getXmlDataString(objName, formNo, profileId, tabType, userInfo, editor,formName);
		
		//Convert the XML2TEXT.
		targetDir = 	CommonConstants.APPLICATION_CONTEXT +File.separator + "temp";
		
		xmlString =  new E12GenericUtility().transformToString(getXSLFileName("ME12XML2TEXT.xsl"), xmlString, targetDir, "Output", ".html");
		if (xmlString.startsWith("<?xml version=")) {
			xmlString = xmlString.substring(xmlString.indexOf("?>") + 2);
		}

		return xmlString;
	}
	/**
	 * 
	 * @param objName
	 * @param tabType 
	 * @param profileId
	 * @return xmlStringBuf
	 */
	private String getXmlDataString(String objName,String objContext, String profileId, String tabType, UserInfoBean userInfo, String editor,String formName) {
		StringBuffer xmlStringBuf = null;
		try{
			xmlStringBuf = new StringBuffer();
			
			// Form (F) metadata uses page context 2 and table (T) metadata uses page context 1.
			// Failures are logged and give null, which getObjMetadata then passes to the
			// transform.
			String pageContext = "F".equalsIgnoreCase(tabType) ? "2" : "1";
			
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();			
			InitialContext ctx = new InitialContext(p);	
			LocalizationEJB localize = new LocalizationEJB();
			xmlStringBuf.append(localize.getLocalizedXmlString(userInfo, objName, pageContext, objContext, profileId,editor,formName));
		
			localize = null;
			return xmlStringBuf.toString();
		}catch (Exception ex) {
			BaseLogger.log("0", userInfo, null, "RIAWizardHandlerServlet::Exception["+ex.getMessage()+"]");
			ex.printStackTrace();
			return null;
		}
		
	}//getXmlDataString(String objName,String objContext, String profileId, String tabType)
	/**
	 * 
	 * @param fileName
	 * @return String reFileName
	 * @throws ITMException 
	 */
	private String getXSLFileName(String fileName) throws ITMException {
	
		// Looks for the stylesheet in the current theme folder, under APPLICATION_CONTEXT/webitm,
		// or under a relative webapps/ibase/webitm path when the context is null. mkdir creates
		// only the last directory of the theme path if it is missing. A missing file is logged and
		// gives null.
		String retFileName = null;
		try {
			String defaultPath = null;
	
			if (CommonConstants.APPLICATION_CONTEXT != null) {
				defaultPath = CommonConstants.APPLICATION_CONTEXT + "webitm" + File.separator;
			} else {
				defaultPath = ".." + File.separator + "webapps" + File.separator + "ibase" + File.separator + "webitm" + File.separator;
			}
	
			File dir = new File(defaultPath + File.separator + "xsl" + File.separator + CommonConstants.THEME);
	
			if (!dir.exists()) {
				dir.mkdir();
			}
	
			File xslFile = new File(defaultPath + File.separator + "xsl" + File.separator + CommonConstants.THEME, fileName);
	
			if (xslFile.exists()) {
				retFileName = xslFile.getAbsolutePath();
			} else {
				BaseLogger.log("3", null, null, "Default file not found @ " + xslFile.getAbsolutePath());
			}
		} catch (Exception e) {
			throw new ITMException(e);
		}
		return retFileName;
	}//getXSLFileName(String fileName)
	
	/**
	 * 
	 * @param objItemChangeFldList
	 * @return String CSValues
	 */
	private String getCommaSeperatedValue(ArrayList objItemChangeFldList) {
		// Joins the values with commas and drops the final comma; for example, [a, b] gives "a,b"
		// and an empty list gives "". Each item is cast to String.
		StringBuffer fieldNameBuff = new StringBuffer();		
		for ( Object fieldName : objItemChangeFldList ) {
			fieldNameBuff.append((String)fieldName).append(",");
		} 
		String CSValues = fieldNameBuff.toString();
		if(!"".equalsIgnoreCase(CSValues)) {
			CSValues = CSValues.substring(0,CSValues.lastIndexOf(","));
		}
		
		BaseLogger.log("2", null, null, "getCommaSeperatedValue : CSValues [" + CSValues + "]");
		return CSValues;
	}
	/**
	 * 
	 * @param input
	 * @return checked String
	 */
	private String checkNull(String input) {
		// Maps null or the word null in any case to "" and trims everything else. The check runs
		// before the trim, so " NULL " comes back as "NULL".
		if (input == null || "null".equalsIgnoreCase(input)) {
			input = "";
		}
		return (input.trim());
	}
	
	// Writes the data into the user's SCOPE_DATA folder and returns its URL
	private String writeDataToFile(String loginCode, String fileName, String dataString) {
		// Writes the data to RIA_HDR_DATA_XMLFILE/SCOPE_DATA/<login>/<fileName>, creating the
		// login folder with mkdir (one level only). The URL is "/ibase/" plus the path after
		// "ibase.war" and its separator, with backslashes turned into slashes. For example,
		// .../ibase.war/d/SCOPE_DATA/u/f.json gives /ibase/d/SCOPE_DATA/u/f.json.
		String fileURL = "/ibase/";
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			String filePath = CommonConstants.RIA_HDR_DATA_XMLFILE+ 
							File.separator + "SCOPE_DATA" + 
							File.separator + loginCode + 
							File.separator + fileName;
					
			if(!new File(CommonConstants.RIA_HDR_DATA_XMLFILE +
							  File.separator + "SCOPE_DATA" + 
							  File.separator + loginCode).exists()){
				new File( CommonConstants.RIA_HDR_DATA_XMLFILE +
								  File.separator + "SCOPE_DATA" + 
								  File.separator + loginCode).mkdir();
			}
			genericUtility.writeToFile(dataString, filePath);
			fileURL = fileURL + filePath.substring(filePath.indexOf("ibase.war") + "ibase.war".length() + 1, filePath.length());
		    if(fileURL.contains("\\"))
		    	fileURL = fileURL.replace('\\', '/');
			BaseLogger.log("3", null, null, "RIADataSyncServlet 1502  fileURL====>" + fileURL);
		} catch (BaseException e) {
			BaseLogger.log("0", null, null, 
					"Exception: E12OfflineDataComp: writeDataToFile ==>\n" + e);
			e.printStackTrace();
		}
		return fileURL;
	}
	
	private String addAttributeElement(String transactionXml) throws ITMException  {
		// For each direct Detail child of the first Root that has no direct child named attribute,
		// inserts one before its first child. It gets IS_CHANGE Y, selected N, updateFlag A,
		// status N and an empty pkNames. When nothing changes, the input string is returned
		// untouched rather than reserialized. Errors are rethrown as ITMException.
		boolean domChange = false;
		String retString = "";
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			Document transactionXmlDom = genericUtility.parseString(transactionXml);
			Node parentNode = transactionXmlDom.getElementsByTagName("Root").item(0);
			NodeList detailNodeList = parentNode.getChildNodes();
			int noOfDetails = detailNodeList.getLength();
			
			for (int i = 0; i < noOfDetails; i++) {
				Node detailNode = detailNodeList.item(i);
				if (detailNode.getNodeType() == Node.ELEMENT_NODE) {
					String nodeName = detailNode.getNodeName();
					if (nodeName.startsWith("Detail")) {
						String currObjContext = nodeName.substring("Detail".length());
						NodeList innerNodeList = detailNodeList.item(i).getChildNodes();
						int innerNodeListLen = innerNodeList.getLength();
						String columnValue = "";                          
						boolean attribute = false;
						Node firstSibling = null;
						for (int j = 0; j < innerNodeListLen; j++) {
							Node currNode = innerNodeList.item(j);
							firstSibling = innerNodeList.item(0);
							if("attribute".equals(currNode.getNodeName())) {
								attribute = true;
							}
						}// for (int j = 0; j < innerNodeListLen; j++)
						if(!attribute) {
							BaseLogger.log("3", null, null, "attribute =["+attribute+"] for Detail"+currObjContext+" before tag : ["+firstSibling+"]");
							domChange = true;
							Element tagElement = transactionXmlDom.createElement("attribute");
							// insertBefore with a null reference node appends, so an empty Detail
							// still receives the attribute element.
							detailNodeList.item(i).insertBefore(tagElement, firstSibling);
							tagElement.setAttribute("IS_CHANGE","Y");
							tagElement.setAttribute("selected","N");
							tagElement.setAttribute("updateFlag","A");
							tagElement.setAttribute("status", "N" );
							tagElement.setAttribute("pkNames", "");		
						}
					}
				}
			}
			if(domChange) {
				retString = genericUtility.serializeDom(transactionXmlDom);
			} else {
				retString = transactionXml;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ITMException(e);
		}
		return retString;
	}//addAttributeElement(String transactionXml)
	
	private String updateLineNo(String transactionXml) {
		// Renumbers each line_no child from 1 upward per context, counting across all Detail nodes
		// of the same context. For example, the first Detail2 gets 1 and the second Detail2 gets
		// 2. The counts are kept in lineNoMap. An empty line_no gets a CDATA text node. On any
		// error it returns an empty string.
		String updateXml = "";
		int currLineNo = 1;
		String objContext = "1";
		String childNodeName = "";
		int lineNo = 0;
		TreeMap<String,Integer> lineNoMap = new TreeMap<String,Integer>();		
			
		try{
			E12GenericUtility genericUtility = new E12GenericUtility();
			Document xmlDom = genericUtility.parseString(transactionXml);
			Node parentNodeDetails = xmlDom.getElementsByTagName("Root").item(0);
			NodeList parentNodeListDetails = parentNodeDetails.getChildNodes();
			for(int i=0; i< parentNodeListDetails.getLength(); i++){
				objContext = "1";
				Node detailNode = parentNodeListDetails.item(i);
				String currXml = genericUtility.serializeDom(detailNode);
				if(currXml != null && currXml.indexOf("<Detail") != -1) {
					// The context key is the two characters after "<Detail", trimmed; for example,
					// "<Detail2>" gives "2>" and "<Detail12>" gives "12". It is only used as a
					// lineNoMap key, so each context keeps its own counter.
					objContext = currXml.substring(currXml.indexOf("<Detail")+7, currXml.indexOf("<Detail")+9);
					objContext = objContext.trim();
					if(objContext == "1"){
						continue;
					}	
					currLineNo = 1;
					NodeList detChildNodeList= detailNode.getChildNodes();
					for(int ctr = 0; ctr < detChildNodeList.getLength(); ctr++) {
						childNodeName = "";
						Node childNode = detChildNodeList.item(ctr);
						if(childNode.getNodeType() == Node.ELEMENT_NODE) {
							childNodeName = childNode.getNodeName();
							if(childNodeName.equalsIgnoreCase("line_no")) {
								if(lineNoMap.containsKey(objContext) ) {
									currLineNo = (lineNoMap.get(objContext)) + 1;
									lineNoMap.put(objContext, currLineNo);
								} else {
									currLineNo = 1;
									lineNoMap.put(objContext, currLineNo);
								}
								
								if(childNode.getFirstChild() != null ) {
									childNode.getFirstChild().setNodeValue( "" + currLineNo );
								} else {
									childNode.appendChild(xmlDom.createCDATASection("" + currLineNo));
								}
							} 
						}
					}
				} 
			} // end of for
			updateXml = genericUtility.serializeDom(xmlDom);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updateXml;
	}//updateLineNo(String transactionXml)
	
	private String generateSyncTransLogId(UserInfoBean userInfo) throws Exception {
		// Takes the next value of the sync log sequence as the new row id. Any failure is logged
		// and gives "", which tells doPost to skip creating and updating the log row.
		String tranId = ""; 
		 
		 Connection conn = null;
	     PreparedStatement mPstmt = null;
	     ResultSet rs = null;
	     try{
			 ConnDriver conDriver = new ConnDriver();
			 String transDB = userInfo.getTransDB();
  		     conn = conDriver.getConnectDB(transDB);
  		     conDriver = null;
  		     
  		     String seqQuery = "SELECT SYNC_TRANS_LOG_SEQ.NEXTVAL FROM DUAL" ; 
  		     
  		     mPstmt = conn.prepareStatement(seqQuery);
  		     rs = mPstmt.executeQuery(); 
  		     
		     if (rs.next()) {
			    tranId = rs.getString(1);
			 }
		     
		     mPstmt.close();
		     mPstmt = null;
		     rs.close();
		     rs = null;
			 conn.close();
			 conn = null;
	     } catch(Exception e) {
			e.printStackTrace();
	    	BaseLogger.log("0", userInfo, null, "Exception in generateSyncTransLogId ["+ e.getMessage()+"]");
		 } finally {
			 try{
				 if(mPstmt != null) {
					 mPstmt.close();
					 mPstmt = null; 
				 }
				 if(rs != null) {
					 rs.close();
					 rs = null; 
				 }
				 if(conn != null) {
					conn.close();
					conn = null;
				 }
			 } catch(SQLException e) {
				 e.printStackTrace(); 
			 }
		 }
	     return tranId;
	}//generateSyncTransLogId()
	
	private void generateSyncTransLog(HttpServletRequest request, String transactionXml, String tranId, UserInfoBean userInfo, String refId) throws Exception {
		// Inserts the sync log row with status P, the server date and empty BLOBs. It then locks
		// the row and streams the transaction XML into TRANS_XML using the platform default
		// charset. Auto-commit is off, and commit is called only after the BLOB was written. USER
		// is read from the request parameter, not from the session. Errors are logged and not
		// rethrown.
		Connection conn = null;
	    PreparedStatement mPstmt = null;
	    ResultSet rs = null;
	    boolean updateFlag = false;
	    try{
			ConnDriver conDriver = new ConnDriver();
			String transDB = userInfo.getTransDB();
 		    conn = conDriver.getConnectDB(transDB);
 		    conDriver = null;
 		    conn.setAutoCommit(false);
		    updateFlag = false;
 		    
 		   
 		    String userId = request.getParameter("USER");
			String objName = request.getParameter("OBJ_NAME");
			
			String sessionId = request.getSession().getId();
			String deviceType = request.getParameter("DEVICETYPE");
			String deviceOs = request.getParameter("DEVICEOS");
			String deviceId = request.getParameter("DEVICEID");
			String deviceUuid = request.getParameter("DEVICEUUID");
			String offlineId = request.getParameter("OFFLINE_ID");

			String inQry = " INSERT INTO SYNC_TRANS_LOG " +
					       "(TRAN_ID,SYNC_DATE,USER_ID,OBJ_NAME,REF_ID,STATUS,TRANS_XML,RESPONSE,SESSIONID," +
					       "DEVICE_TYPE,DEVICE_OS,DEVICE_ID,DEVICE_UUID,CHG_DATE,OFFLINE_ID) " +
 		                   "VALUES(?, SYSDATE, ?, ?, ?, ?, EMPTY_BLOB(), EMPTY_BLOB(), ?, " +
 		                   "?, ?, ?, ?, SYSDATE,?)" ;			
			
			   mPstmt = conn.prepareStatement(inQry);
			
			  int parm = 1;
		      mPstmt.setString(parm++,tranId); 
			  mPstmt.setString(parm++,userId);
			  mPstmt.setString(parm++,objName); 
			  mPstmt.setString(parm++,refId); 
			  mPstmt.setString(parm++,"P");
			  mPstmt.setString(parm++,sessionId);
			  mPstmt.setString(parm++,deviceType); 
			  mPstmt.setString(parm++,deviceOs);
			  mPstmt.setString(parm++,deviceId); 
			  mPstmt.setString(parm++,deviceUuid); 
			  mPstmt.setString(parm++,offlineId); 
			  
			  int insertCnt = mPstmt.executeUpdate();
			  mPstmt.close();
			  mPstmt = null;
			  
			  if(insertCnt == 1) {
				// The row is selected with FOR UPDATE so the BLOB it returns can be written
				// through its output stream within the same transaction.
				mPstmt = conn.prepareStatement("SELECT TRANS_XML FROM SYNC_TRANS_LOG WHERE TRAN_ID = ? FOR UPDATE");
				mPstmt.setString(1,tranId);
				rs = mPstmt.executeQuery();
				if(rs.next()) {
					updateFlag = true;
					Blob mapBlob = rs.getBlob(1);
					OutputStream blobOutputStream = mapBlob.setBinaryStream(1);
					transactionXml = checkNull(transactionXml);
					blobOutputStream.write(transactionXml.getBytes());
					blobOutputStream.close();
					blobOutputStream = null;
					mapBlob = null;
				}				
				mPstmt.close();
				mPstmt = null;
				rs.close();
				rs = null;	  
				
			 }
			 if(updateFlag) {
				  conn.commit(); 
			 }
			 conn.close();
			 conn = null;
 		   
	     } catch(Exception e) {
			e.printStackTrace();
 		    BaseLogger.log("0", userInfo, null, "Exception in generateSyncTransLog ["+ e.getMessage()+"]");
		 } finally {
			 try {
				 if(mPstmt != null) {
					 mPstmt.close();
					 mPstmt = null; 
				 }
				 if(rs != null) {
					 rs.close();
					 rs = null; 
				 }
				 if(conn != null) {
					conn.close();
					conn = null;
				 }
			 } catch(SQLException e) {
				 e.printStackTrace(); 
			 }
		 }
	}//generateSyncTransLog(HttpServletRequest request, transactionXml, tranId)
	
	
	private void updateSyncTransLog(String syncStatus, String reString, String tranId, UserInfoBean userInfo ) throws Exception {
		// Sets the row's status and change date, then locks the row and writes the response text
		// into the RESPONSE BLOB. A null response is stored as "". Commit runs only when the row
		// was found. Errors are logged and not rethrown, so doPost's response has already been
		// sent either way.
		Connection conn = null;
		PreparedStatement mPstmt = null;
		ResultSet rs = null;
		PreparedStatement blobPstmt = null;
		boolean updateFlag = false;
		try{
			String transDB = userInfo.getTransDB();
			ConnDriver conDriver = new ConnDriver();
  		    conn = conDriver.getConnectDB(transDB);
  		    conDriver = null;

			// update status of the sync transaction log
			String sql = "UPDATE SYNC_TRANS_LOG SET CHG_DATE = SYSDATE, STATUS= ? WHERE TRAN_ID= ?";

			mPstmt = conn.prepareStatement(sql);
 			mPstmt.setString(1, syncStatus);
 			mPstmt.setString(2, tranId);
 		    
			int insertCnt = mPstmt.executeUpdate();
			mPstmt.close();
			mPstmt = null;
		    updateFlag = false;
			
			if(insertCnt == 1) {
				mPstmt = conn.prepareStatement("SELECT RESPONSE FROM SYNC_TRANS_LOG WHERE TRAN_ID = ? FOR UPDATE");
				mPstmt.setString(1,tranId);
				rs = mPstmt.executeQuery();
				if(rs.next()) {
					updateFlag = true;
					Blob mapBlob = rs.getBlob(1);
					OutputStream blobOutputStream = mapBlob.setBinaryStream(1);
					reString = checkNull(reString);
					blobOutputStream.write(reString.getBytes());
					blobOutputStream.close();
					blobOutputStream = null;
					// the driver's Blob may be a copy of the column (not a locator), so the written value is stored back
					blobPstmt = conn.prepareStatement("UPDATE SYNC_TRANS_LOG SET RESPONSE = ? WHERE TRAN_ID = ?");
					blobPstmt.setBlob(1, mapBlob);
					blobPstmt.setString(2, tranId);
					blobPstmt.executeUpdate();
					mapBlob = null;
				}				
				mPstmt.close();
				mPstmt = null;
				rs.close();
				rs = null;	  
				
			 }
			 if(updateFlag) {
				  conn.commit(); 
			 }
			 conn.close();
			 conn = null;	
		} catch(Exception e) {
			e.printStackTrace();
			BaseLogger.log("0", userInfo, null, "Exception in updateSyncTransLog ["+ e.getMessage()+"]");
		} finally {
			try {
				 if(mPstmt != null) {
					 mPstmt.close();
					 mPstmt = null; 
				 }
				 if(blobPstmt != null) {
					 blobPstmt.close();
					 blobPstmt = null; 
				 }
				 if(rs != null) {
					 rs.close();
					 rs = null; 
				 }
				 if(conn != null) {
					conn.close();
					conn = null;
				 }
			 } catch(SQLException e) {
				 e.printStackTrace(); 
			 }
		}
	}//updateSyncTransLog(String syncStatus, String reString, String tranId, UserInfoBean userInfo )
	
	
	private HashMap<String, String> getSyncTranDetails(String offlineId, UserInfoBean userInfo ) throws ITMException {

	    HashMap<String, String> syncTranDetMap = new HashMap<String,String>();    

	    PreparedStatement pStmt = null;
	    ResultSet rs = null;
	    Connection con = null;

	    try {
	    	String transDB = userInfo.getTransDB();
	    	ConnDriver connDriver = new ConnDriver();
	    	con= connDriver.getConnectDB(transDB);
	    	connDriver = null;

	        String status = "";
	        String logResponse = "";
	        String transXML = "";
	        String refId = "";
	        
	        String query = "SELECT LOG.STATUS, LOG.RESPONSE, LOG.TRANS_XML, LOG.REF_ID "
					 + " FROM SYNC_TRANS_LOG LOG "
					 + " WHERE LOG.OFFLINE_ID = ?"
					 + " AND LOG.STATUS IN ( 'P', 'S' )";
	        
	        pStmt = con.prepareStatement(query);
	        pStmt.setString(1,offlineId);
	        rs = pStmt.executeQuery();
	        if(rs.next()) {
	        	
	            status = rs.getString("STATUS");
	            
	            InputStream responseIS = rs.getBinaryStream("RESPONSE");
				logResponse = getBinaryStreamResponse(responseIS);
				
				InputStream transXMLIS = rs.getBinaryStream("TRANS_XML");
				transXML = getBinaryStreamResponse(transXMLIS);
				
				refId = rs.getString("REF_ID");
	        }
	        
	        syncTranDetMap.put("STATUS", status);
	        syncTranDetMap.put("RESPONSE", logResponse);
	        syncTranDetMap.put("TRANS_XML", transXML);
	        syncTranDetMap.put("REF_ID", refId);

	        rs.close();
	        rs = null;
	        pStmt.close();
	        pStmt = null;

	    } catch (Exception e) {
			throw new ITMException(e);
		} finally {
	        try {
	            if (pStmt != null) {
	                pStmt.close();
	                pStmt = null;
	            }
	            if (rs != null) {
	                rs.close();
	                rs = null;
	            }
	            if (con != null) {
	                con.close();
	                con = null;
	            }
	        } catch (Exception e) {
	            BaseLogger.log("0", null, null, "Exception : checkOfflineIdStatus :==>finally\n" + e.getMessage());
	        }
		}

		return syncTranDetMap;
	}//getSyncTranDetails
	
	private String getBinaryStreamResponse(InputStream  is) {
		// Reads the stream one character at a time using the platform default charset. A body that
		// is just "<Root></Root>" once trimmed and stripped of newlines becomes "". Otherwise the
		// raw text is kept and cut after the first "</DocumentRoot>" (15 characters) or, failing
		// that, after "</Root>" (7 characters), so trailing bytes are dropped.
		String dataStr = "";
		try {
			if(is!= null) {
				InputStreamReader isr = new InputStreamReader(is);
				StringBuffer xmlStringBuff = new StringBuffer();

				int ch = -1;
				while ((ch = isr.read()) != -1) {
					xmlStringBuff.append((char) ch);
				}
				isr.close();
		
				dataStr = checkNull(xmlStringBuff.toString());
				dataStr = dataStr.replace("\n","");
				if(dataStr.equalsIgnoreCase("<Root></Root>")){
					dataStr = "";
				} else {
					dataStr = xmlStringBuff.toString();
				}
				if (dataStr.indexOf("</DocumentRoot>") != -1) {
					dataStr = dataStr.substring(0, dataStr.indexOf("</DocumentRoot>") + 15);
				} else if(dataStr.indexOf("</Root>") != -1) {
					dataStr = dataStr.substring(0, dataStr.indexOf("</Root>") + 7);
				} 
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dataStr;
		
	}
	/*
	 *  REF_ID string is generated from pkFields string separated by colon. 
	 *  Based on pkFields string, pk field values like city_code, iss_date etc will be read from transactionXML and returned concatenated.
	*/
	private String getRefId(String transactionXml,String pkFieldName){
		// Joins, with no separator, the text of each named field found among the direct children
		// of the first Detail1. The colon-separated names are split with spaces trimmed. For
		// example, names "a:b" with a=1 and b=2 give "12". Fields without a text child are
		// skipped, and parse errors give the part built so far.
		StringBuilder refIdBuilder = new StringBuilder();
	    E12GenericUtility genericUtility = new E12GenericUtility();
		try{
			if(pkFieldName != null) {
				pkFieldName =pkFieldName.replaceAll(":",",");
				BaseLogger.log("3", null, null,	"pkFieldName [ " + pkFieldName+ " ] ");
				Document dom =  genericUtility.parseString( transactionXml );
				NodeList detailNodeList = dom.getElementsByTagName("Detail1");
				if(detailNodeList.getLength()>0) {
						Node detailListNode = detailNodeList.item(0);
						NodeList childNodeList = detailListNode.getChildNodes();
						int childNodeLen = childNodeList.getLength();
						if( childNodeLen > 0) {
						    ArrayList <String> pkFieldNameList = new ArrayList <String>(Arrays.asList(pkFieldName.split("\\s*,\\s*")));
						    for(String pkName:pkFieldNameList){
				            for(int detailIndex=0;detailIndex < childNodeLen; detailIndex++){
					         Node childNode = childNodeList.item(detailIndex);
					         if(childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getFirstChild()!= null){
						     if(pkName.equalsIgnoreCase(childNode.getNodeName())) {
						         refIdBuilder.append(childNode.getFirstChild().getNodeValue());
							  break;
						       }
					          }
				            }//for ends
						}//for ends
					  }
			        }
			   }
		  } catch (ITMException e) {
			  e.printStackTrace();
		  }
		  BaseLogger.log("3", null, null,	"refIdBuilder [ " + refIdBuilder+ " ] ");
		  return refIdBuilder.toString();
	 }
	
	
	private String getPKFieldValue(String transactionXml,String pkFields,String fieldSeparator) {
		// Reads every named field from every Detail1 element, in document order, joined by colons.
		// The last colon is removed. For example, fields x:y over two Detail1 nodes give
		// "x1:y1:x2:y2". fieldSeparator is used as a regular expression by split. Any exception is
		// logged and returns "".
		String refId = "";
		try{
			StringBuffer pkValueBuffer = new StringBuffer();
			E12GenericUtility genericUtility = new E12GenericUtility();
			Document detailDom = genericUtility.parseString(transactionXml);
			NodeList detailNodeList = detailDom.getElementsByTagName("Detail1");
			if(detailNodeList.getLength()>0) {
				String[] pkFieldsArr = pkFields.split(fieldSeparator);
				Node pNode = null;
				int parentNodeListLength = detailNodeList.getLength();
				for(int nodeCtr=0;nodeCtr<parentNodeListLength;nodeCtr++){
					pNode = detailNodeList.item(nodeCtr);
					for(int pkCtr=0;pkCtr<pkFieldsArr.length;pkCtr++){
						pkValueBuffer.append(genericUtility.getColumnValueFromNode(pkFieldsArr[pkCtr],pNode)).append(":");
					}
				}
			 }
			 BaseLogger.log("2", null, null, "pkValueBuffer : [" + pkValueBuffer + "]");	
			 refId = pkValueBuffer.toString();
			 if (refId != null && refId.endsWith(":")) {
				 refId = refId.substring(0, refId.length()-1);
			 }
			BaseLogger.log("2", null, null, "refId : [" + refId + "]");				
		} catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("0", null, null,"Exception :: getPKFieldValue : [" + e.getMessage() + "]");				
		}
		return refId;
	}//getPKFieldValue
}
