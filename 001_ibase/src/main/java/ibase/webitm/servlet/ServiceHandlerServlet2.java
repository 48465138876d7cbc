/*
 * Runs a configured action on one or more selected records and answers with a single XML document.
 * doPost splits the comma-separated REF_ID and PK_FLD_NAMES lists pairwise. For each reference id
 * it checks separation of duty, saves an audit row and loads the record XML, then runs a chain:
 * the <title>_validate event, then either call_report or the pre_ event, the component chosen by
 * COMP_TYPE (callEJB, callJB, invokeService or callNVO) and the post_ event. A step whose reply
 * shows no success can end that chain early. Each reply is merged into Root with final_status
 * blocks, and a successful id sends two JMS messages and may start a workflow follow-up.
 * setObjFormInfoMap fills a thread-local form map that getHeaderPKFieldTypes and getDWObject then
 * read, so it must run first in the same thread.
 */
package ibase.webitm.servlet;

import SessionManager.Factory;
import SessionManager.FactoryHelper;
import SessionManager.Manager;
import SessionManager.ManagerHelper;
import SessionManager.Session;

import ibase.bean.EventLogInfoBean;
import ibase.webitm.ejb.UserEventLogEJB;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.ActionHandlerEJB;
import ibase.webitm.ejb.ActionHandlerLocal;
import ibase.webitm.ejb.AuditTrailExtEJB;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.EventManagerEJB;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.MasterDataStatefulEJB;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.JMSSender;
import ibase.wrkflw.E12FollowUpActionEJB;
import ibase.wrkflw.utility.WorkflowLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.GZIPOutputStream;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.omg.CORBA.ORB;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import webitm4.nvo_business_object_win_methods;
import webitm4.nvo_business_object_win_methodsHelper;

/**
 * One instance serves every request, so per-request data is held in locals or in the thread-local
 * form map. The instance fields hold only the servlet config and context, fixed locale values and
 * separators.
 */
public class ServiceHandlerServlet2 extends ITMAuthenticateServlet {
	/**
	 * Set in init; addFollowUpAction reads and updates the shared pendingWrkflwMap attribute
	 * through it.
	 */
	ServletContext servletContext = null;
	ServletConfig servletConfig = null;
	/**
	 * Joins the key=value pairs of the XTRA_PARAMS string passed to every event and component,
	 * e.g. "loginCode=U1~~runMode=I".
	 */
	final String XTRA_PARAMS_SEPARATOR = "~~";
	/**
	 * Fixed locale values sent in XTRA_PARAMS as user_lang and user_country; nothing in a request
	 * changes them.
	 */
	private String user_lang = "en",user_country = "US";
	/**
	 * Separates the selected reference ids in REF_ID, and the matching primary-key name groups in
	 * PK_FLD_NAMES.
	 */
	private static String REF_ID_SEPARATOR = ",";

	// the forms of the object of the request that this thread serves (one servlet instance serves all requests)
	private final ThreadLocal<HashMap<String, String>> objFromInfoMap = ThreadLocal.withInitial(HashMap::new);
	/**
	 * Separates the four parts of each objFromInfoMap value: form type, parent key column, screen
	 * type and form name, in the order getObjPropValue indexes them.
	 */
	final String OBJ_INFO_SEPARATOR = ";";

	/**
	 * Keeps the config and context for later use by addFollowUpAction.
	 */
	public void init ( ServletConfig servletConfig ) throws ServletException {
		this.servletConfig = servletConfig;
		this.servletContext = servletConfig.getServletContext();
	}

	/**
	 * GET is handled exactly like POST, so the same parameters may arrive in the query string.
	 */
	protected void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
	{
		doPost(request, response);
	}

	/**
	 * Handles one action request for every selected reference id and writes one combined reply.
	 * Errors raised anywhere in the loop end the whole request in the catch blocks below, which
	 * update the event log and audit row and write the error instead of Root.
	 */
	public void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
		BaseLogger.log("2", null, null, "\n\n****** ServiceHandlerServlet2 called ******");
		BaseLogger.log("2", null, null, "Request URL ["+ request.getQueryString() +"]" );

		HttpSession sess = null;
		String responseStr = "";
		String responseStrOrg = "";
		boolean errorInValidation = false;
		// Each request parameter read here defaults to empty text, so later string calls on it
		// never meet null.
		String objName = request.getParameter( "OBJ_NAME" ) == null ? "" : request.getParameter( "OBJ_NAME" );
		String serviceCode = request.getParameter( "SERVICE_CODE" ) == null ? "" : request.getParameter( "SERVICE_CODE" );
		String methodName = request.getParameter( "METHOD_NAME" ) == null ? "" : request.getParameter( "METHOD_NAME" );
		String compType = request.getParameter( "COMP_TYPE" ) == null ? "" : request.getParameter( "COMP_TYPE" );
		String compName = request.getParameter( "COMP_NAME" ) == null ? "" : request.getParameter( "COMP_NAME" );
		String allSelRefId = request.getParameter( "REF_ID" ) == null ? "" : request.getParameter( "REF_ID" );
		String actionTitle = request.getParameter( "TITLE" ) == null ? "" : request.getParameter( "TITLE" );
		String allPkNames = request.getParameter( "PK_FLD_NAMES" ) == null ? "" : request.getParameter( "PK_FLD_NAMES" );
		String actionCode = request.getParameter( "ACTION_CHAR" ) == null ? "" : request.getParameter( "ACTION_CHAR" );
		String actionId = request.getParameter( "ACTION_ID" ) == null ? "" : request.getParameter("ACTION_ID");
		BaseLogger.log("2", null, null, "actionCode =["+actionCode+"]");
		String userId = null , transDB = null;

		boolean sepOfDutyApplicable = false;
		// Outcome of the current reference id. It becomes a failure or warning text when its reply
		// holds error elements, and only "Success" leads to the workflow and JMS steps.
		String status = "Success";
		DBAccessEJB dbAccess = new DBAccessEJB();
		sess = request.getSession();
		UserInfoBean userInfo = (UserInfoBean) sess.getAttribute("USER_INFO");

		Document dataDom = null;


		// Writes one Pending entry per reference id before the work, then updates it with the
		// final status, or with "Exception" in the catch blocks.
		UserEventLogEJB userEventLogEJB = new UserEventLogEJB();
		// Timestamp text naming the event-log editor entry of the current reference id. The last
		// value is also used to remove the editor activity after the loop.
		String tempEditorId = "";

		String eventCode = "";
		String pkNames = "";
		String currentEventCode = "";
		// Copy of the reference id being processed, so the catch blocks can log which id failed.
		String temprefId = "";
		Date startTime=new Date();
		// audit trail sys parameters.
		String auditTranId = "";
		// auditTranId above stays empty until an audit row is saved for a reference id; replies
		// and exception texts are written to the audit trail only when it is set.
		AuditTrailExtEJB auditTrailExt = new AuditTrailExtEJB();
		try{

			// check session is valid or not.
			if( userInfo == null ) {
				// A missing USER_INFO attribute means the login session is gone: the session is
				// invalidated and a SESSION_EXPIRED error is thrown to the catch blocks below.
				BaseLogger.log("3", userInfo, null, "ServiceHandlerServlet2 :: Session has been expired." );
				request.getSession().invalidate();
				throw new BaseException(new Exception("SESSION_EXPIRED"));
			}
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			InitialContext ctx = new InitialContext(p);
			// Event code of the action, used below to choose call_report or to build the pre_ and
			// post_ event names.
			eventCode = dbAccess.getEventCodeForObject( objName, actionCode, actionTitle, userInfo );
			transDB = userInfo.getTransDB();

			userId = userInfo.getLoginCode();
			// Single quotes are doubled so a title such as Can't Post stays inside the SQL literal
			// as Can''t Post.
			String actionCondition = "OBJ_NAME ='"+objName.replace("'", "''")+"' AND TITLE= '"+ actionTitle.replace("'", "''") +"'";
			// Service code of this action row in OBJ_ACTIONS. It is passed on as actionServiceCode
			// in XTRA_PARAMS and stored with each event-log entry.
			currentEventCode = dbAccess.getDBColumnValue( "OBJ_ACTIONS", "SERVICE_CODE", actionCondition, transDB );

			BaseLogger.log("3", userInfo, null, "\n\nsess.getId()............... :" + sess.getId() );
			// A trailing comma is forced so the list always contains the separator. For example,
			// REF_ID "A01:,A02" becomes "A01:,A02,", while an empty REF_ID becomes "," and yields
			// no tokens.
			if( allSelRefId != null && !allSelRefId.endsWith( REF_ID_SEPARATOR ) )
				allSelRefId += REF_ID_SEPARATOR;

			if( allPkNames != null && !allPkNames.endsWith( REF_ID_SEPARATOR ) )
				allPkNames += REF_ID_SEPARATOR;
			String forcedFlag = request.getParameter("FORCESAVE");

			// Only the text "true", in any case, gives forced mode "Y". Forced mode skips the
			// _validate event and is passed to the component as forcedFlag.
			forcedFlag = ( forcedFlag != null && forcedFlag.length() > 0 && String.valueOf( forcedFlag ).equalsIgnoreCase( "true" ) ) ? "Y" : "N";
			BaseLogger.log("3", userInfo, null, "print forcedFlag::: 188 ["+forcedFlag+"]");
			BaseLogger.log("3", userInfo, null, "serviceCode :[" + serviceCode + "]");

			// Context string for events and components: key=value pairs joined by ~~, carrying the
			// login, site, profile, terminal, object and action details.
			String XTRA_PARAMS = "loginCode=" + userInfo.getLoginCode() + XTRA_PARAMS_SEPARATOR
								+ "loginEmpCode=" + userInfo.getEmpCode() + XTRA_PARAMS_SEPARATOR
								+ "loginSiteCode=" + userInfo.getSiteCode() + XTRA_PARAMS_SEPARATOR
								+ "entityCode=" + userInfo.getEntityCode() + XTRA_PARAMS_SEPARATOR
								+ "profileId=" + userInfo.getProfileId() + XTRA_PARAMS_SEPARATOR
								+ "userType=" + userInfo.getUserType() + XTRA_PARAMS_SEPARATOR
								+ "runMode=I" + XTRA_PARAMS_SEPARATOR
								+ "user_lang=" + user_lang + XTRA_PARAMS_SEPARATOR
								+ "user_country=" + user_country + XTRA_PARAMS_SEPARATOR
								+ "site_code=" + userInfo.getSiteCode() + XTRA_PARAMS_SEPARATOR
								+ "termId=" + userInfo.getRemoteHost() + XTRA_PARAMS_SEPARATOR
								+ "chgTerm=" + userInfo.getRemoteHost() + XTRA_PARAMS_SEPARATOR
								+ "objName=" + objName + XTRA_PARAMS_SEPARATOR
								+ "actionTitle=" + actionTitle + XTRA_PARAMS_SEPARATOR
								+ "actionServiceCode=" + currentEventCode;

			BaseLogger.log("3", userInfo, null, "EDI : XTRA_PARAMS ["+ XTRA_PARAMS +"]" );
			// Initialises the install home when TOMCAT_HOME is still unset.
			if ( CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0)
			{
				CommonConstants.setIBASEHOME();
			}

			BaseLogger.log("3", userInfo, null, "CONTENT_ENCODING :" + CommonConstants.CONTENT_ENCODING);

			// Results for all reference ids are appended inside one Root element, which is closed
			// after the loop.
			StringBuffer responseStrBuff = new StringBuffer("<?xml version=\"1.0\"?><Root>");

			// Always true after the append above. Each token is one reference id and is processed
			// independently of the others.
			if( allSelRefId.indexOf( REF_ID_SEPARATOR ) != -1 ) {
				StringTokenizer refIdTokens = new StringTokenizer( allSelRefId, REF_ID_SEPARATOR );
				// Key name groups are paired with reference ids by position.
				StringTokenizer pkNamesTokens = new StringTokenizer( allPkNames, REF_ID_SEPARATOR );

				E12GenericUtility genericUtility = new E12GenericUtility();

				while( refIdTokens.hasMoreTokens() ) {
					String refId = refIdTokens.nextToken();
					temprefId = refId;
					responseStrOrg = "";
					pkNames = "";

					// When fewer name groups than reference ids were sent, nextToken throws and
					// the id is processed with empty key names. For example, PK_FLD_NAMES
					// "tran_id:" with two ids gives the second id "".
					try {
						pkNames = pkNamesTokens.nextToken();
					}catch( Exception e){
						pkNames = "";
					}

					// if refId or pkNames ends with ':' character, remove it.
					BaseLogger.log("3", userInfo, null, "Set refId [" + refId + "] pkNames [" + pkNames + "]");

					// For example, "A01:" becomes "A01", while "A01:2" keeps its inner colon.
					if( refId != null && refId.endsWith( ":" ) )
						 refId = refId.substring( 0, refId.length() - 1 );

					if( pkNames != null && pkNames.endsWith( ":" ) )
						pkNames = pkNames.substring( 0, pkNames.length() - 1 );

					// A fresh timestamp per reference id keeps their event-log entries apart.
					tempEditorId = String.valueOf(new Date().getTime());
					// The entry is logged as Pending before any check, so a later failure can be
					// recorded against the same editor id.
					userEventLogEJB.setEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),tempEditorId,actionTitle,currentEventCode,startTime,null,pkNames,refId,"Pending","US", "");

					// verify separation of duty before proceeding further
					BaseLogger.log("3", userInfo, null, "Set new refId ["+refId+"] new pkNames ["+pkNames+"]");

					// The check answers "true" or "false" as text; when the check itself fails it
					// answers "false", and the action goes ahead.
					responseStr = isSepOfDutyApplicable( objName, userInfo.getLoginCode(), refId, actionCode, userInfo.getTransDB() );
					sepOfDutyApplicable = Boolean.valueOf(responseStr);
					BaseLogger.log("3", userInfo, null, "Return from from isSepOfDutyApplicable : SEP_DUTY ["+ sepOfDutyApplicable +"]");
					responseStr = "";
					// When separation of duty applies, the INVSEPDUTY error text replaces every
					// later step: no audit row is saved and the error goes straight into the
					// reply.
					if( sepOfDutyApplicable ) {
						ITMDBAccessEJB itmDbAccess = new ITMDBAccessEJB();
						responseStr = itmDbAccess.getErrorString( "", "INVSEPDUTY", userInfo.getLoginCode(), userInfo );
						itmDbAccess = null;
						BaseLogger.log("3", userInfo, null, "In ServiceHandlerServlet2 :: Not Authorized to perform defined Action \nCommonConstants.ENCODING ["+ CommonConstants.ENCODING +"] responseStr ["+ responseStr +"]");
					}
					else {

						// audit trail
						errorInValidation = false;
						String auditTrailOpt = "";
						// The value is only logged; the action is saved to the audit trail
						// whatever it is.
						auditTrailOpt = auditTrailExt.getAuditTrailOpt(objName,userInfo);

						BaseLogger.log("3", userInfo, null, "auditTrailOpt [" + auditTrailOpt + "]");

						String chgTerm = userInfo.getRemoteHostName();

						// The terminal name is cut to 15 characters, so a 20-character host name
						// keeps its first 15. An empty or missing name falls back to the remote
						// host address.
						if( chgTerm != null && chgTerm.length() > 15 ) {
							chgTerm = chgTerm.substring(0,15);
						}
						else if( chgTerm == null || chgTerm.length() == 0 ) {
							chgTerm = userInfo.getRemoteHost();
						}

						// The returned id links this action to the audit row that later receives
						// the final status and reply.
						auditTranId = auditTrailExt.saveActionPerformedInAudit(objName, refId, "Action", actionTitle, userInfo.getLoginCode(), chgTerm, userInfo);
						BaseLogger.log("3", userInfo, null, "Saved in Audit Trail.. with auditTranId ["+ auditTranId +"]");

						// invoke validation for the defined action
						String serviceCodeValidate = actionTitle + "_validate";

						// The validation event name is derived from the action title, e.g. title
						// "Confirm" gives "Confirm_validate".
						BaseLogger.log("3", userInfo, null, "serviceCodeValidate = " + serviceCodeValidate);

						EventManagerEJB eventManager = new EventManagerEJB();
						eventManager.setUserInfo( userInfo );

						boolean isEventFound = false;
						// Events are looked up only when a transaction database is known; the
						// literal text "null" counts as unknown.
						if(transDB!=null&&!"null".equalsIgnoreCase(transDB.trim())&&transDB.trim().length()>0)
						{
							isEventFound = eventManager.isEventExist( objName, serviceCodeValidate,userInfo );
						}

						String preValStatus = request.getParameter("PRE_VAL_STA");

						preValStatus = ( preValStatus != null && preValStatus.length() > 0 && String.valueOf( preValStatus ).equalsIgnoreCase( "true" ) ) ? "Y" : "N";
						BaseLogger.log("3", userInfo, null, "in first block ");

						ArrayList objFormsDetailList = null;
						// Form rows of the object. They fill the thread's form map and give the
						// form count used for loading and for the JMS message.
						objFormsDetailList = dbAccess.getObjFormsDetailList( objName, userInfo );
						// Must run before getHeaderPKFieldTypes below, which resolves form 1's
						// metadata name through this map.
						setObjFormInfoMap(objFormsDetailList);

						BaseLogger.log("3", userInfo, null, "ServicehanderServlet2 >> objFormsDetailList ::" + objFormsDetailList);
						BaseLogger.log("3", userInfo, null, "ServicehanderServlet2 >> this.objFromInfoMap ::" + objFromInfoMap.get());


						String refSer = "";
						HashMap objDetailMap = null;

						if(transDB!=null&&!"null".equalsIgnoreCase(transDB.trim())&&transDB.trim().length()>0)
						{
							objDetailMap = dbAccess.getObjDetailMap( objName, userInfo );
						}

						// REF_SER value from the object details, passed to the loader. It stays
						// empty when no transaction database is known and becomes null when the
						// map has no such entry.
						if( objDetailMap != null )
							refSer = objDetailMap.get("REF_SER") != null ? (String)objDetailMap.get("REF_SER") : null;

						// complete data from db
						MasterDataStatefulEJB masterdatastatefulEJB = new MasterDataStatefulEJB();
						// Loads the stored record for refId, with all forms of the object, as an
						// XML string. The same string is passed as both data arguments of every
						// event below.
						String transDomString = masterdatastatefulEJB.getXMLFromDBForEdit( objName, "2", objFormsDetailList.size(),
										 refId, getHeaderPKFieldTypes(objName,userInfo),
										 null, null, refSer, userInfo.toString(), objFormsDetailList );


						// dataDom is used again only on success, when it is serialised into both
						// JMS messages.
						dataDom = new E12GenericUtility().parseString(transDomString);


						// Validation runs only when the save is not forced and the _validate event
						// exists. Otherwise responseStr stays empty from the separation-of-duty
						// step, and the chain below is entered through the zero-length test.
						if( "N".equalsIgnoreCase(forcedFlag) && isEventFound ) {
							if(transDB!=null&&!"null".equalsIgnoreCase(transDB.trim())&&transDB.trim().length()>0)
							{
								eventManager.setAction(actionTitle);
								// The overload taking userInfo is used when a transaction database
								// is known. The action title is set only for the duration of the
								// call.
								responseStr = eventManager.executeSystemEvent( objName, serviceCodeValidate, null, transDomString, transDomString, XTRA_PARAMS, "1", userInfo );
								eventManager.setAction("");
							}
							else
							{
								eventManager.setAction(actionTitle);
								responseStr = eventManager.executeSystemEvent( objName, serviceCodeValidate, null, transDomString, transDomString, XTRA_PARAMS,"1" );
								eventManager.setAction("");
							}
						}

						masterdatastatefulEJB = null;

						BaseLogger.log("3", userInfo, null, "responseStr from genval for refId  =  "+refId+" is "+responseStr);

						boolean isSuccesNodeExist = false;

						int isRespStrLength = 0;

						// Trimming after the success test lets an all-blank reply count as empty
						// below.
						if( responseStr != null )
						{
							isSuccesNodeExist = new E12GenericUtility().isSuccessNodeFound( responseStr );

							BaseLogger.log("3", userInfo, null, "responseStr length = " + responseStr.length());

							responseStr = responseStr.trim();

							isRespStrLength = responseStr.length();
						}

						BaseLogger.log("3", userInfo, null, " isSuccesNodeExist [" + isSuccesNodeExist + "]");

						String isPromptorWarning = "";

						if (responseStr != null && isSuccesNodeExist)
						{
							isPromptorWarning = new E12GenericUtility().isPromptOrWarningMsg( responseStr );
						}

						BaseLogger.log("3", userInfo, null, " isPromptorWarning [" + isPromptorWarning + "]");


						// A reply without a success node counts as a validation error. So does a
						// success that carries a prompt (P) or warning (W).
						if (!isSuccesNodeExist || ( isSuccesNodeExist && ("P".equalsIgnoreCase(isPromptorWarning) || "W".equalsIgnoreCase(isPromptorWarning))))
						{
							// The flag decides below whether errors are rewritten into messages,
							// and which reply feeds the final_status blocks.
							errorInValidation = true;
						}


						BaseLogger.log("3", userInfo, null, " errorInValidation [" + errorInValidation + "]");

						// The chain continues on a null or empty reply, or on a plain success. A
						// prompt, a warning or any reply without a success node skips straight to
						// building the reply.
						if( responseStr == null || ( isSuccesNodeExist && !"P".equalsIgnoreCase(isPromptorWarning) && !"W".equalsIgnoreCase(isPromptorWarning))
									|| isRespStrLength == 0 )
						{

							// For the call_report event code, the call_report handler replaces the
							// pre event, the component call and the post event.
							if("call_report".equalsIgnoreCase( eventCode ))
							{
								// check whether the event is defined
								isEventFound = eventManager.isEventExist( objName, "call_report",userInfo );
								BaseLogger.log("3", userInfo, null, "isEventFound[call_report] =["+isEventFound+"]");
								if(isEventFound)
								{


									if(transDB!=null&&!"null".equalsIgnoreCase(transDB.trim())&&transDB.trim().length()>0)
									{
										eventManager.setAction(actionTitle);
										responseStr = eventManager.executeSystemEvent( objName, "call_report", null, transDomString, transDomString, XTRA_PARAMS, null, userInfo );
										eventManager.setAction("");
									}
									else
									{
										eventManager.setAction(actionTitle);
										responseStr = eventManager.executeSystemEvent( objName, "call_report", null, transDomString, transDomString, XTRA_PARAMS, null);
										eventManager.setAction("");
									}
								}
							}
							else
							{

								String preEventCode = "";
								String postEventCode = "";

								BaseLogger.log("3", userInfo, null, "responseStr ::" + responseStr+"\nisSuccesNodeExist ::"+isSuccesNodeExist);

								// A non-empty successful validation reply is kept as
								// responseStrOrg, which is restored when a later step answers
								// SEND_SUCCESS.
								if( responseStr != null && responseStr.trim().length() > 0 && isSuccesNodeExist ) {
									responseStrOrg = responseStr;
								}

								BaseLogger.log("3", userInfo, null, "responseStrOrg ::" + responseStrOrg);

								// A pre_ event runs only when the action's own event code contains
								// no pre_. For example, "confirm" runs "pre_confirm" if that event
								// is defined.
								if(eventCode.indexOf("pre_") == -1)
								{
									preEventCode = "pre_" + eventCode;
									BaseLogger.log("3", userInfo, null, "preEventCode =["+preEventCode+"]");

									// check whether the event is defined
									isEventFound = eventManager.isEventExist( objName, preEventCode,userInfo );
									if( isEventFound )
									{

										if(transDB!=null&&!"null".equalsIgnoreCase(transDB.trim())&&transDB.trim().length()>0)
										{
											eventManager.setAction(actionTitle);
											responseStr = eventManager.executeSystemEvent( objName, preEventCode, null, transDomString, transDomString, XTRA_PARAMS, null, userInfo );
											eventManager.setAction("");
										}
										else
										{
											eventManager.setAction(actionTitle);
											responseStr = eventManager.executeSystemEvent( objName, preEventCode, null, transDomString, transDomString, XTRA_PARAMS, null);
											eventManager.setAction("");
										}


										// on SEND_SUCCESS keep the earlier successful response
										if( responseStr != null && responseStr.trim().length() > 0 && responseStr.indexOf("SEND_SUCCESS") != -1) {
											responseStr = responseStrOrg;
										}

									}
									else{
										BaseLogger.log("3", userInfo, null, "No such " + preEventCode +" found, check the dabase entry");
									}
								}

								// Re-checked after the pre event, so its reply decides whether the
								// component runs.
								if( responseStr != null )
								{
									isSuccesNodeExist = new E12GenericUtility().isSuccessNodeFound( responseStr );

									BaseLogger.log("3", userInfo, null, "responseStr length = " + responseStr.length());

									responseStr = responseStr.trim();

									isRespStrLength = responseStr.length();
								}

								// The component runs only when the pre step gave a success, null
								// or empty reply; an error from the pre event ends the chain for
								// this reference id.
								if( responseStr == null || isSuccesNodeExist || isRespStrLength == 0 )
								{

									BaseLogger.log("3", userInfo, null, "responseStr ::" + responseStr+"\nisSuccesNodeExist ::"+isSuccesNodeExist);

									if( responseStr != null && responseStr.trim().length() > 0 && isSuccesNodeExist ) {
										responseStrOrg = responseStr;
									}

									BaseLogger.log("3", userInfo, null, "responseStrOrg ::" + responseStrOrg);

									// COMP_TYPE picks how COMP_NAME is reached: EJB by JNDI
									// lookup, JB by class name, WSR by a SOAP call to
									// SERVICE_CODE, NVO over CORBA. Any other value leaves
									// responseStr as it was.
									if("EJB".equalsIgnoreCase( compType ))
									{
										responseStr = callEJB( compName, refId, XTRA_PARAMS, forcedFlag, methodName, userInfo);
									}
									else if( "JB".equalsIgnoreCase( compType ) ) {
										responseStr = callJB( compName, refId, XTRA_PARAMS, forcedFlag, methodName, userInfo);
									}
									else if("WSR".equalsIgnoreCase( compType ))
									{
										responseStr = invokeService( objName, serviceCode, methodName, refId, compType, compName, XTRA_PARAMS, forcedFlag, userInfo ) ;
									}
									else if("NVO".equalsIgnoreCase( compType ))
									{
										responseStr = callNVO( compName, refId, XTRA_PARAMS, forcedFlag, methodName, userInfo);
									}
									else
									{
										BaseLogger.log("3", userInfo, null, "[ServiceHandlerServlet2]Nothing Defined for compType :" + compType + ":" );
									}

									// on SEND_SUCCESS keep the earlier successful response
									if( responseStr != null && responseStr.trim().length() > 0 && responseStr.indexOf("SEND_SUCCESS") != -1) {
										responseStr = responseStrOrg;
									}

								}

								if( responseStr != null )
								{
									// Re-checked after the component call, so only a successful,
									// null or empty component reply leads to the post event.
									isSuccesNodeExist = new E12GenericUtility().isSuccessNodeFound( responseStr );

									BaseLogger.log("3", userInfo, null, "responseStr length = " + responseStr.length());

									responseStr = responseStr.trim();

									isRespStrLength = responseStr.length();
								}

								// run the post event only on success
								if( responseStr == null || isSuccesNodeExist || isRespStrLength == 0 )
								{
									// A successful component reply becomes the reply that is
									// restored when the post event answers SEND_SUCCESS or
									// nothing.
									if( responseStr != null && responseStr.trim().length() > 0 && isSuccesNodeExist ) {
										responseStrOrg = responseStr;
									}

									// The post event name takes the text after the first pre_, so
									// "pre_confirm" and "confirm" both give "post_confirm".
									if(eventCode.indexOf("pre_") != -1)
									{
										postEventCode = "post_" + eventCode.substring(eventCode.indexOf("pre_")+4);
									}
									else{
										postEventCode = "post_" + eventCode ;
									}

									BaseLogger.log("3", userInfo, null, "postEventCode =["+postEventCode+"]");
									// check whether the event is defined
									isEventFound = eventManager.isEventExist( objName, postEventCode,userInfo );
									if( isEventFound )
									{
										Date currentDate = new Date();


										if(transDB!=null&&!"null".equalsIgnoreCase(transDB.trim())&&transDB.trim().length()>0)
										{
											eventManager.setAction(actionTitle);
											responseStr = eventManager.executeSystemEvent( objName, postEventCode, null, transDomString, transDomString, XTRA_PARAMS, null, userInfo );
											eventManager.setAction("");
										}
										else
										{
											eventManager.setAction(actionTitle);
											responseStr = eventManager.executeSystemEvent( objName, postEventCode, null, transDomString, transDomString, XTRA_PARAMS, null);
											eventManager.setAction("");
										}

										BaseLogger.log("3", userInfo, null, "post_confirm responseStr1 ::" + responseStr);
										// if return string from post having SEND_SUCCESS as message then original string should be returned,
										// otherwise the error returned from post is added to it.

										if( (E12GenericUtility.checkNull(responseStr).trim().length() == 0)
												|| ( responseStr != null && responseStr.trim().length() > 0 && responseStr.indexOf("SEND_SUCCESS") != -1) ) {
											responseStr = responseStrOrg;
										}
										else
										{
											// Otherwise the post reply's first error element is
											// cut out and inserted right after the first closing
											// error tag of the earlier reply. For example,
											// "<Root><error>A</error></Root>" plus
											// "<error>B</error>" gives
											// "<Root><error>A</error><error>B</error></Root>". If
											// either tag is missing, the whole post reply is used
											// as it is.
											if( responseStr != null && responseStr.trim().length() > 0 && responseStr.indexOf("<error") != -1 && responseStrOrg.indexOf("</error>") != -1) {
												responseStr = responseStr.substring(responseStr.indexOf("<error"), responseStr.indexOf("</error>")+8 );

												BaseLogger.log("3", userInfo, null, "responseStr2 ::" + responseStr);

												StringBuffer respBuff = new StringBuffer(responseStrOrg);

												respBuff.insert(responseStrOrg.indexOf("</error>")+8, responseStr);

												responseStr = respBuff.toString();
											}

										}

										BaseLogger.log("3", userInfo, null, "responseStr3 ::" + responseStr);

									}
									else{
										BaseLogger.log("3", userInfo, null, "No such " + postEventCode + " found, check the dabase entry");
									}
								}
							}
						}

						// Each reference id starts as Success; only error elements in its final
						// reply change that.
						status = "Success";

						// Only replies that contain an Errors wrapper are inspected and rewritten.
						if( responseStr.indexOf("<Errors>") != -1 )
						{
							boolean isErrorNodeExist = new E12GenericUtility().isErrorNodeFound( responseStr );

							BaseLogger.log("3", userInfo, null, "isErrorNodeExist    [" + isErrorNodeExist + "]" );

							if( isErrorNodeExist )
							{
								if( actionTitle != null && actionTitle.length() > 0 ) {
									status = "Failed to "+ actionTitle +"";
								}
								else {
									status = "Failed";
								}
							}

							// Every message text in the reply is replaced with the reference id
							// and status, e.g. "A01 - Failed to Confirm". This lets a reply for
							// several ids show which id each message belongs to.
							Document doc = genericUtility.getDocument(responseStr);

							NodeList errorList = doc.getElementsByTagName("error");
							int errorListLen = errorList.getLength();
							String message = "" ;

							Node msgNode = null;
							for( int errorCtr = 0; errorCtr < errorListLen; errorCtr++ ) {
								Node curStatusNode = errorList.item(errorCtr);
								String errorType = errorList.item(errorCtr).getAttributes().getNamedItem("type").getNodeValue();

								NodeList statusDataNodList = curStatusNode.getChildNodes();
								int statusDataNodListLen = statusDataNodList.getLength();

								for( int stCnt = 0; stCnt < statusDataNodListLen; stCnt++ ) {
									Node dataNode = statusDataNodList.item(stCnt);
									String  dataNodeName = dataNode.getNodeName();
									if( dataNode.getFirstChild() != null )
									{
										if( "message".equals(dataNodeName) )
										{
											msgNode = dataNode;
											message = refId+" - "+status;
											( dataNode.getFirstChild() ).setNodeValue(message);
										}
									}
								}
							}
							// The relabelled document replaces the reply before the type-based
							// rewrite below.
							responseStr = genericUtility.serializeDom(doc);

							// rewrite the error tags so that prompts and warnings go out as messages
							if (!errorInValidation)
							{
								responseStrOrg = responseStr;
								Document currentDetailNode	=	new E12GenericUtility().parseString(responseStr);
								String finalRespStr = "";
								NodeList errorNodeList = null;
								int errorNodeListLen = 0;
								E12GenericUtility genericutility=new E12GenericUtility();
								if(responseStr!=null && responseStr.length() > 0)
								{
									errorNodeList =genericutility.parseString(responseStr).getElementsByTagName("error");
								}
								if(errorNodeList!=null)
								{
									errorNodeListLen = errorNodeList.getLength();
								}
								// message, description and trace are taken at the same index as
								// the error, so they line up with it only when each error has
								// exactly one of each.
								for(int i = 0 ; i < errorNodeListLen ; i++)
								{
									if (currentDetailNode.getElementsByTagName("error").item(i) != null)
									{
										Node errorNode  	=	currentDetailNode.getElementsByTagName("error").item(i);
										Node typeNode 	=  errorNode.getAttributes().getNamedItem("type");
										String typeNodeValue = typeNode.getNodeValue();
										BaseLogger.log("3",userInfo,null,"In ServiceHandlerServlet2 typeNodeValue..1471["+typeNodeValue+"]");
										Node erroIdNode	= errorNode.getAttributes().getNamedItem("id");
										String errorIdNodeValue = erroIdNode.getNodeValue();
										BaseLogger.log("3",userInfo,null,"In ServiceHandlerServlet2 errorIdNodeValue..1471["+errorIdNodeValue+"]");
										Node columnNode	= errorNode.getAttributes().getNamedItem("column_name");
										String columnVlaue	= "";
										if(columnNode !=null)
										columnVlaue = columnNode.getNodeValue();
										BaseLogger.log("3",userInfo,null,"In ServiceHandlerServlet2 on finsih columnVlaue["+columnVlaue+"]");
										if("P".equalsIgnoreCase(typeNodeValue) || "W".equalsIgnoreCase(typeNodeValue))
										{
											finalRespStr += "<Message type=\""+typeNodeValue+"\" id=\""+errorIdNodeValue+"\" column_name=\""+columnVlaue+"\">";
											finalRespStr += new E12GenericUtility().serializeDom(currentDetailNode.getElementsByTagName("message").item(i));
											if (currentDetailNode.getElementsByTagName("description").item(i) != null)
												finalRespStr += new E12GenericUtility().serializeDom(currentDetailNode.getElementsByTagName("description").item(i));
											if (currentDetailNode.getElementsByTagName("trace").item(i) != null)
												finalRespStr += new E12GenericUtility().serializeDom(currentDetailNode.getElementsByTagName("trace").item(i));
											finalRespStr += "</Message>";
										}
										else
										{

											finalRespStr += "<Errors>" + new E12GenericUtility().serializeDom(currentDetailNode.getElementsByTagName("error").item(i)) + "</Errors>";
										}

										responseStr = finalRespStr;
									}
								}
								BaseLogger.log("3", userInfo, null, "reponsstr after remove error tag:["+responseStr+"]");

							}
						}

						// The audit row receives the final status and the reply as it now stands.
						if( !"".equalsIgnoreCase( auditTranId ) ) {
							auditTrailExt.updateAuditResponse(auditTranId, status, responseStr, userInfo);

						}
					}

					BaseLogger.log("3", userInfo, null, "responseStr "+ responseStr );

					// Each non-empty reply is added to the Root body and then summarised as
					// final_status blocks.
					if( ((responseStr != null && responseStr.length() > 0)) ) {

						// An embedded XML declaration is cut off by keeping the text after the
						// first "?>", so Root stays a single document.
						if( responseStr.indexOf("<?xml") != -1 ) {
							responseStrBuff.append( responseStr.substring( responseStr.indexOf("?>")+2 ) );
						}else {
							responseStrBuff.append( responseStr );
						}

						String trace = "";
						String message = "";
						String description = "";
						String colName = "";
						String colValue = "";
						String dbColValue = "";

						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						DocumentBuilder  db = dbf.newDocumentBuilder();
						Document doc = null;
						// The summary reads the reply the user sees when validation failed or no
						// original was kept. Otherwise it reads the original reply saved before
						// the rewrite.
						if (errorInValidation || responseStrOrg.length() == 0)
						{
							doc = db.parse(new ByteArrayInputStream( responseStr.getBytes(CommonConstants.ENCODING) ));
						}
						else
						{
							doc = db.parse(new ByteArrayInputStream( responseStrOrg.getBytes(CommonConstants.ENCODING )));
						}

						NodeList errorList = doc.getElementsByTagName("error");
						int errorListLen = errorList.getLength();

						// One final_status block and one additionInfo block are written per error
						// element; a reply without error elements adds none.
						for( int errorCtr = 0; errorCtr < errorListLen; errorCtr++ ) {
							responseStrBuff.append( "<final_status>\n<ref_id><![CDATA["+ refId +"]]></ref_id>" );
							String errorType = errorList.item(errorCtr).getAttributes().getNamedItem("type").getNodeValue();
							// Type E sets a failure text and type W sets Warning; any other type
							// leaves status unchanged. So the last E or W error of the reply
							// decides the status.
							if (errorType != null && "E".equals(errorType))
							{
								if( actionTitle != null && actionTitle.length() > 0 ) {
									status = "Failed to "+ actionTitle +"";
								}
								else {
									status = "Failed";
								}
							}
							else if (errorType != null && "W".equals(errorType))
							{
								status = "Warning";
							}
							else
							{
								BaseLogger.log("3", userInfo, null, "status = " + status );
							}
							if( status != null && status.length() > 0 ) {
								responseStrBuff.append( "\n<status><![CDATA["+ status +"]]></status>\n" );
							}

							Node curStatusNode = errorList.item(errorCtr);

							// get the column name and column value from error tag of resposnse string
							Element element= (Element) errorList.item(errorCtr);
							colName = E12GenericUtility.checkNull(element.getAttribute("column_name"));
							colValue = E12GenericUtility.checkNull(element.getAttribute("column_value"));

							//check in db whether below columm value and column name exisit or not.
							if (colName.trim().length() > 0)
							{
								// The column value is passed back only when it equals the value
								// stored in that TRANSETUP column for window w_<object>; otherwise
								// colValue is sent empty.
								dbColValue = dbAccess.getDBColumnValue("TRANSETUP", colName, "TRAN_WINDOW= 'w_" +objName.replace("'", "''")+"'", transDB);
							}
							if (colValue.trim().equals(dbColValue))
							{
								colValue = dbColValue;
							}
							else
							{
								colValue = "";
							}

							BaseLogger.log("3", userInfo, null, "colName ::: " + colName);
							BaseLogger.log("3", userInfo, null, "colValue ::: " + colValue);

							NodeList statusDataNodList = curStatusNode.getChildNodes();
							int statusDataNodListLen = statusDataNodList.getLength();

							for( int stCnt = 0; stCnt < statusDataNodListLen; stCnt++ ) {
								Node dataNode = statusDataNodList.item(stCnt);
								String  dataNodeName = dataNode.getNodeName();

								// Only children that have a first child are read, and that first
								// child's text is taken as the value.
								if( dataNode.getFirstChild() != null ) {
									String  dataNodeValue = dataNode.getFirstChild().getNodeValue();
									if( "message".equals(dataNodeName) )
										message = dataNodeValue;
									else if( "description".equals(dataNodeName) )
										description = dataNodeValue;
									else if( "trace".equals(dataNodeName) )
										trace = dataNodeValue;
								}
							}
							responseStrBuff.append("\n<message><![CDATA["+message+"]]></message>\n");
							responseStrBuff.append("\n<trace><![CDATA["+trace+"]]></trace>\n");
							responseStrBuff.append("\n<description><![CDATA["+description+"]]></description>\n");
							responseStrBuff.append("\n</final_status>");
							responseStrBuff.append("<additionInfo>");
							responseStrBuff.append("<colName><![CDATA["+colName+"]]></colName>\n");
							responseStrBuff.append("<colValue><![CDATA["+colValue+"]]></colValue>\n");
							responseStrBuff.append("</additionInfo>");
						}
					}

					BaseLogger.log("3", userInfo, null, "STATUS :: " + status);
					// Only a successful reference id triggers the workflow follow-up and the JMS
					// notifications.
					if("Success".equalsIgnoreCase(status))
					{
						int workFlowOp = 0;
						// Random id used both as the workflow editor id and as the last field of
						// the FOLLOWUP_ACTIONS message, linking the two.
						String coreModelID = generateRandomNo()+"";
						BaseLogger.log("3", userInfo, null, "coreModelID - [" + coreModelID + "]");

						String columnName = "WORKFLOW_OPT", tableName = "TRANSETUP";
						BaseLogger.log("3", userInfo, null, "ServiceHandlerServlet2.doPost() ObjName : " + objName);
						String condition = " TRAN_WINDOW ='w_" + objName.trim().replace("'", "''") + "' ";
						// WORKFLOW_OPT of the object's TRANSETUP row; the value 4 starts a
						// follow-up action. A non-numeric value raises NumberFormatException into
						// the outer catch.
						String workFlowOpt = dbAccess.getDBColumnValue(tableName, columnName, condition, userInfo.getTransDB());

						BaseLogger.log("3", userInfo, null, "workFlowOpt::" + workFlowOpt);

						if (workFlowOpt.length() > 0)
						{
							workFlowOp = Integer.parseInt(workFlowOpt);
						}

						BaseLogger.log("3", userInfo, null, "workFlowOp::" + workFlowOp);

						BaseLogger.log("3", userInfo, null, "tranID - [" + refId + "]");
						BaseLogger.log("3", userInfo, null, "userInfo - [" + userInfo + "]");
						if( ( (refId != null && refId.length() > 0)  && workFlowOp == 4) )
						{
							addFollowUpAction(userId, coreModelID, refId, objName, userInfo);
						}

						try
						{
							// JMS failures are only logged, so the action's reply is still sent.
							String dataString			= new E12GenericUtility().serializeDom( dataDom );
							BaseLogger.log("3", userInfo, null, "ServiceHandlerServlet2 UPDATE_DIRTY_DATAMODEL pkFieldNames:[" + pkNames+"]actionTitle["+actionTitle+"]");
							BaseLogger.log("3", userInfo, null, "ServiceHandlerServlet2 :: this.objFromInfoMap.size():[" + objFromInfoMap.get().size() +"]");
							// Fields joined by !~~!: object name, record XML, number of forms and
							// the user info text.
							String jmsData = objName + "!~~!" + dataString + "!~~!" + objFromInfoMap.get().size() + "!~~!" +userInfo.toString();
							JMSSender jmsSender = new JMSSender( userInfo );
							jmsSender.getMessage().setJMSType( "UPDATE_DIRTY_DATAMODEL" );
							jmsSender.send( jmsData );
							BaseLogger.log("3", userInfo, null, "ServiceHandlerServlet2.doPost() pkFieldNames:[" + pkNames+"]actionTitle["+actionTitle+"]");
							// Follow-up message fields, in order: record XML, object name, "1",
							// key names, reference id, action title, XTRA_PARAMS, user info and
							// coreModelID.
							jmsData = dataString + "!~~!" + objName + "!~~!" + "1" + "!~~!" +pkNames + "!~~!" + refId + "!~~!" + actionTitle + "!~~!" + XTRA_PARAMS + "!~~!" + userInfo.toString()+ "!~~!" + coreModelID ;
							jmsSender = new JMSSender( userInfo );
							jmsSender.getMessage().setJMSType( "FOLLOWUP_ACTIONS" );
							jmsSender.send( jmsData );
						}catch( ITMException itme ) {
							BaseLogger.log("0", userInfo, null, "ServiceHandlerServlet2.doPost() JMS ITMException :[" + itme.getMessage() + "]" );
						}catch( Exception e ) {
							BaseLogger.log("0", userInfo, null, "ServiceHandlerServlet2.doPost() JMS Exception :[" + E12GenericUtility.getStackTrace( e ) + "]" );
						}
					}

					// Closes the event-log entry opened for this id, with the end time and final
					// status.
					if(userEventLogEJB!=null&&userInfo!=null){
						userEventLogEJB.updateEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),tempEditorId,actionTitle,currentEventCode,startTime,new Date(),pkNames,refId,status,"US", "");
					}else
						BaseLogger.log("3", userInfo, null, " ============ User info is null then never create event log in ServiceHandlerServlet2.java file ");
				}
				//Remove the editor activity
				if(userInfo!=null){
					// Runs once after the loop, with the editor id of the last reference id, or an
					// empty id when REF_ID held none.
					EventLogInfoBean eventInfoBean = new EventLogInfoBean(userInfo.getLoginCode());
					eventInfoBean.removeEditorActivity(objName,userInfo.getSesstionId(),tempEditorId,userInfo.getTransDB());
				}
			}
			responseStrBuff.append("</Root>\n");

			responseStr = responseStrBuff.toString();
			response.setBufferSize(1024);


			// The logged start and end are the same moment, taken after all reference ids are
			// done.
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat formatter = null;

			formatter = new SimpleDateFormat(CommonConstants.DISP_DATETIME_FORMAT);
			String currentDateTime = formatter.format(cal.getTime());

			BaseLogger.info("UserId : " + userInfo.getLoginCode() + ", Obj Name : " + objName +
							", Login site : " + userInfo.getSiteCode() + ", Operation : Comfirm " +
							", Opr Start : " + currentDateTime + ", Opr End : " + currentDateTime +
							", Terminal : " +  userInfo.getRemoteHost() );


			if ( CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0)
			{
				CommonConstants.setIBASEHOME();
			}

			BaseLogger.log("3", userInfo, null, "CONTENT_ENCODING :" + CommonConstants.CONTENT_ENCODING);
			request.setCharacterEncoding( CommonConstants.ENCODING );

			BaseLogger.log("3", userInfo, null, "responseStr from Server :\n" + responseStr );

			// When the isDecode request attribute is set to anything but "false", the whole reply
			// is URL-encoded and sent as form-urlencoded text.
			String isEncode = (String)request.getAttribute("isDecode");
			BaseLogger.log("3", userInfo, null, "Test isEncode ["+ isEncode +"]");

			if( isEncode != null && !isEncode.equals("false") ) {
				response.setContentType("application/x-www-form-urlencoded; charset="+CommonConstants.ENCODING+"");
				responseStr = URLEncoder.encode(responseStr,CommonConstants.ENCODING);
			}

			BaseLogger.log("3", userInfo, null, " CommonConstants.ENCODING ["+ CommonConstants.ENCODING +"]");
			BaseLogger.log("3", userInfo, null, " CommonConstants.CONTENT_ENCODING ["+ CommonConstants.CONTENT_ENCODING +"]");

			// With gzip content encoding the bytes are compressed and the header tells the client;
			// otherwise they are written as they are.
			if(CommonConstants.CONTENT_ENCODING != null && CommonConstants.CONTENT_ENCODING.equalsIgnoreCase("gzip"))
			{
				response.setHeader("Content-Encoding", "gzip");
				GZIPOutputStream gzOutStream = new GZIPOutputStream(	response.getOutputStream() );
				gzOutStream.write(responseStr.getBytes( CommonConstants.ENCODING ));
				gzOutStream.flush();
				gzOutStream.close();
			}
			else
			{
				OutputStream outStream = response.getOutputStream();
				BaseLogger.log("3", userInfo, null, " CommonConstants.ENCODING ["+  CommonConstants.ENCODING +"] responseStr ["+ responseStr +"]");

				byte[] buffer1 = responseStr.getBytes( CommonConstants.ENCODING);
				int bytes ;
				bytes = buffer1.length;
				outStream.write(buffer1,0,bytes);
				outStream.flush();
				outStream.close();
			}

			dbAccess = null;

		}catch(ITMException itme)
		{
			// The event log records the exception message against the reference id being
			// processed.
			if(userEventLogEJB!=null&&userInfo!=null)
			{
				ITMException ie = new ITMException(itme);
				userEventLogEJB.updateEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),tempEditorId,actionTitle,currentEventCode,startTime,new Date(),pkNames,temprefId,"Exception","US",ie.getMessage());
			}

			itme.printStackTrace();
			try
			{
				// The audit text is cut to its first 1000 characters, so a 1500-character message
				// keeps 1000.
				String itmExpMsg = itme.getMessage();

				status = "Exception";
				if( !"".equalsIgnoreCase( auditTranId ) ) {
					String currentResp = "";
					if(itmExpMsg.length() > 1000) {
							currentResp = itmExpMsg.substring(0,1000);
					} else{
							currentResp = itmExpMsg;
					}
					auditTrailExt.updateAuditResponse(auditTranId, status, currentResp, userInfo);
				}

				BaseLogger.log("3", userInfo, null, "ServiceHandlerServlet2.doPost() : ITMException Msg[" + itmExpMsg + "]" );
				// An ITMException message goes back as text/html, not wrapped in Root.
				response.setHeader("Cache-Control", "no-cache");
				response.setContentType("text/html; charset="+CommonConstants.ENCODING+"");
				response.getWriter().write(itmExpMsg);
				response.getWriter().flush();
				response.getWriter().close();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		catch(Exception e)
		{
			// Any other failure is turned into an XML error string by createErrorString, written
			// as text/xml and trimmed to 1000 characters for the audit row.
			BaseLogger.log("3", userInfo, null, "ServiceHandlerServlet2.doPost() : Exception Msg[" + e.getMessage() + "]" );
			e.printStackTrace();

			try
			{
				E12GenericUtility genericUtility = new E12GenericUtility();
				if(userEventLogEJB!=null&&userInfo!=null)
				{
					ITMException ie = new ITMException(e);
					userEventLogEJB.updateEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),tempEditorId,actionTitle,currentEventCode,startTime,new Date(),pkNames,temprefId,"Exception","US", ie.getMessage());
				}

				PrintWriter writer = response.getWriter();
				String errMsg = "";
				response.setContentType("text/xml; charset="+CommonConstants.ENCODING+"");
				errMsg = genericUtility.createErrorString(e);

				status = "Exception";
				if( !"".equalsIgnoreCase( auditTranId ) ) {
					String currentResp = "";
					if(errMsg.length() > 1000) {
							currentResp = errMsg.substring(0,1000);
					} else{
							currentResp = errMsg;
					}
					auditTrailExt.updateAuditResponse(auditTranId, status, currentResp, userInfo);

				}
				BaseLogger.log("0", userInfo, null, "ServiceHandlerServlet2.doPost() : Exception errMsg[" + errMsg + "]" );
				BaseLogger.log("0", userInfo, null, "ServiceHandlerServlet2 Exception in doPost:==>"+e.getMessage());
				response.setContentLength(errMsg.length());
				writer.println(errMsg);
				writer.flush();
				writer.close();
			}
			catch(Exception ex)
			{
				// Last resort when writing the error fails. A message containing "Posted content"
				// loses its "java.io.IOException:" prefix and gains "Exception:".
				String msg = ex.toString();
				if(ex!=null&&ex.toString().contains("Posted content")){
					msg = msg.replace("java.io.IOException:","");
					msg = "Exception:"+msg;
				}
				BaseLogger.log("0", null, null, "ServiceHandlerServlet2 : Exception["  + ex.getMessage() + "]" );
				ex.printStackTrace();
				response.getWriter().write(msg);
			}
		}

	}

	/**
	 * Calls the SOAP operation methodName at SERVICE_CODE with five string arguments and returns
	 * its string result. A code not starting with http is appended to AXIS_HOME, which is
	 * initialised first if unset.
	 */
	private String invokeService( String objName, String serviceUri, String methodName, String tranId, String compType, String compName, String xtraParams, String forcedFlag, UserInfoBean userInfo ) throws ITMException {
		 String returnStr = "";
		 try {
			 Service service = new Service();
			 Call call = (Call) service.createCall();
			 String endpoint = serviceUri;
			 BaseLogger.log("3", userInfo, null, "[ServiceHandlerServlet2]Service url before :[" + endpoint + "]" );
			 if(!endpoint.startsWith("http"))
			 {
				 if ( CommonConstants.AXIS_HOME == null || CommonConstants.AXIS_HOME.length() == 0)
				 {
				 	CommonConstants.setIBASEHOME();
				 }

				endpoint = CommonConstants.AXIS_HOME + endpoint;
			 }
			 BaseLogger.log("3", userInfo, null, "[ServiceHandlerServlet2]Service url after :[" + endpoint + "]" );
			 URL endpointUrl = new URL(endpoint);
			 // The endpoint host must pass isSettingsHost for the user's transaction database. The
			 // ITMException thrown here is caught below and wrapped again.
			 if( !isSettingsHost( endpointUrl.getHost(), userInfo.getTransDB() ) ) {
				 throw new ITMException( new Exception( "Service url [" + endpoint + "] is on no host that the settings name" ) );
			 }
			 call.setTargetEndpointAddress( endpointUrl );
			 BaseLogger.log("3", userInfo, null, "[ServiceHandlerServlet2]Service method name :" + methodName + ":" );
			 // The operation and the SOAPAction both use the fixed namespace; the SOAPAction is
			 // that namespace followed by a slash and the method name.
			 call.setOperationName( new QName( "http://NvoServiceurl.org", methodName ) );
			 call.setUseSOAPAction( true );
			 call.setSOAPActionURI( "http://NvoServiceurl.org/" +methodName );

			 // Parameter declarations and array slots must stay in the same order: component_type,
			 // component_name, tran_id, xtra_params, forced_flag.
			 int noOfArgs = 5;
			 Object [] objArr = new Object[ noOfArgs ];

			 call.addParameter( new QName( "http://NvoServiceurl.org", "COMPONENT_TYPE".toLowerCase() ), XMLType.XSD_STRING, ParameterMode.IN );
			 objArr[ 0 ] = compType;

			 call.addParameter( new QName( "http://NvoServiceurl.org", "COMPONENT_NAME".toLowerCase() ), XMLType.XSD_STRING, ParameterMode.IN );
			 objArr[ 1 ] = compName;

	   		 call.addParameter( new QName( "http://NvoServiceurl.org", "tran_id" ), XMLType.XSD_STRING, ParameterMode.IN );
	   		 objArr[ 2 ] = tranId;

	   		 call.addParameter( new QName( "http://NvoServiceurl.org", "XTRA_PARAMS".toLowerCase() ), XMLType.XSD_STRING, ParameterMode.IN );
	   		 objArr[ 3 ] = xtraParams;

			 call.addParameter( new QName( "http://NvoServiceurl.org", "FORCED_FLAG".toLowerCase() ), XMLType.XSD_STRING, ParameterMode.IN );
	   		 objArr[ 4 ] = forcedFlag;

			 call.setReturnType(XMLType.XSD_STRING);

			 BaseLogger.log("3", userInfo, null, "[ServiceHandlerServlet2]Invoking service :" + endpoint+ ":.........." );
			 returnStr = (String) call.invoke( objArr );

		 } catch( Exception e ) {
		 	System.err.println("Exception :ServiceHandlerServlet2 :executeSystemEvent :==>\n"+ e.getMessage());
			throw new ITMException( e );
		 }
		 BaseLogger.log("3", userInfo, null, "[ServiceHandlerServlet2]Returning result string of event :[" + returnStr + "]" );
		 return returnStr;
	 }

	 /**
	  * Reaches a remote business object over CORBA. It calls that object's gbf_post by reflection
	  * with the component name, transaction id, XTRA_PARAMS and forced flag.
	  */
	 private String callNVO( String componentName, String tranId, String xtraParams, String forcedFlag, String methodName, UserInfoBean userInfo ) throws ITMException{

		BaseLogger.log("3", userInfo, null, "Calling NVO ServiceHandlerServlet2.................");
		String returnValue = null;
		nvo_business_object_win_methods comp = null;
		DocumentBuilderFactory dbf = null;
		DocumentBuilder db = null;
		Document doc = null;
		NodeList nlProURL = null;
		Node ndProURL = null;
		String PROVIDER_URL = "";
		Properties props = null;
		ORB orb = null;
		Manager manager = null;
		Factory factory = null;
		Session session = null;

		try{
			dbf = DocumentBuilderFactory.newInstance();
			db = dbf.newDocumentBuilder();
			// Connection settings come from the settings file under APPLICATION_CONTEXT/setting:
			// the first PROVIDER_URL, LOGID and LOGPASSWORD elements.
			doc = db.parse(CommonConstants.APPLICATION_CONTEXT + File.separator + "setting" + File.separator + "jagserver.xml");

			nlProURL = doc.getElementsByTagName("PROVIDER_URL");
			ndProURL = nlProURL.item( 0 );
			PROVIDER_URL = ndProURL.getFirstChild().getNodeValue();

			props = new Properties();
			// The ORB class is named in the properties, so ORB.init loads that implementation
			// instead of the JDK default.
			props.put("org.omg.CORBA.ORBClass", "com.sybase.CORBA.ORB");
			orb = ORB.init( (String[]) null, props);

			// The provider URL becomes the manager object, and a session is opened with the
			// configured login. A factory for the business object then creates the component
			// instance.
			manager = ManagerHelper.narrow(orb.string_to_object(PROVIDER_URL));
			session = manager.createSession(doc.getElementsByTagName("LOGID").item(0).getTextContent(), doc.getElementsByTagName("LOGPASSWORD").item(0).getTextContent());
			factory = FactoryHelper.narrow(session.lookup("webitm4/nvo_business_object_win_methods"));
			comp = nvo_business_object_win_methodsHelper.narrow(factory.create());

			BaseLogger.log("3", userInfo, null, "NVO found !!!!!!!!!");

			// Reflection goes through the stub class, whose gbf_post takes four String arguments.
			Class classObj = Class.forName("webitm4._st_nvo_business_object_win_methods");

			int noOfArgs = 4;
			java.lang.Class[] paramSpec = new java.lang.Class[noOfArgs];
			String [] params = new String[noOfArgs];

			Class stringClass = Class.forName("java.lang.String");
			paramSpec[0] = stringClass;
			paramSpec[1] = stringClass;
			paramSpec[2] = stringClass;
			paramSpec[3] = stringClass;

			// Only the part after the first dot is sent, e.g. "lib.d_post" becomes "d_post"; a
			// name without a dot is sent whole.
			componentName = componentName.substring( componentName.indexOf(".")+1 );
			params[0] = componentName;
			params[1] = tranId;
			params[2] = xtraParams;
			params[3] = forcedFlag;

			// The method is always gbf_post, whatever name the caller passed.
			methodName = "gbf_post";

			Method metObj = classObj.getMethod(methodName, paramSpec);
			metObj.setAccessible(true);
			returnValue = (String) metObj.invoke(comp, params );
		}catch(Exception e){
			System.err.println("Exception :ServiceHandlerServlet2 :callNVO :\n" + e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}catch(Throwable t){
			System.err.println("Throwable :ServiceHandlerServlet2 :callNVO :\n" + t.getMessage());
			t.printStackTrace();
		}finally{
			// The component and session are released and the ORB destroyed whether or not the call
			// worked. A failure here is thrown as ITMException, replacing any result.
			try {
				if(comp != null )	{
					comp._release();
					comp = null;
				}
				if(session != null )	{
					session._release();
				}
				if(orb != null )	{
					orb.destroy();
				}
			}catch( Exception e ) {
				System.err.println("Exception :ServiceHandlerServlet2 : removing NVO:\n" + e.getMessage());
				e.printStackTrace();
				throw new ITMException(e);
			}
		}
		BaseLogger.log("0", null, null, "[ServiceHandlerServlet2]Returning result string of event :[" + returnValue + "]" );
		return returnValue;
	}

	/**
	 * Logs every request parameter name and value at level 3.
	 */
	private void debug(HttpServletRequest request){

		Enumeration paramNames = request.getParameterNames();
		UserInfoBean userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");

		while(paramNames.hasMoreElements()){
			String param = (String)paramNames.nextElement();
			BaseLogger.log("3", userInfo, null, "Parameter Name:"+param);
			BaseLogger.log("3", userInfo, null, "Parameter Value:"+request.getParameter(param));

		}
	}

	/**
	 * Joins the primary-key log names of form 1 with a colon after each, so names a and b give
	 * "a:b:".
	 */
	private String getHeaderPKFieldNames(String objName,UserInfoBean userInfo) throws Exception
	{
		DWObject dwObj = getDWObject(objName,1,userInfo);
		ArrayList primaryKeyLogNameList	= dwObj.getPrimaryKeyLogNameList();
		StringBuffer headerPKFieldNamesBuff	= new StringBuffer();

		for ( int i = 0; i < primaryKeyLogNameList.size(); i++ )
			headerPKFieldNamesBuff.append( (String) primaryKeyLogNameList.get(i) ).append(":");

		return headerPKFieldNamesBuff.toString();
	}

	/**
	 * Same join for the primary-key data types of form 1. getXMLFromDBForEdit receives this list
	 * to read the record by its key.
	 */
	private String getHeaderPKFieldTypes(String objName,UserInfoBean userInfo) throws Exception
	{
		DWObject dwObj = getDWObject(objName,1,userInfo);
		ArrayList primaryKeyDataTypeList = dwObj.getPrimaryKeyDataTypeList();
		StringBuffer headerPKFieldDataTypesBuff = new StringBuffer();

		for ( int i = 0; i < primaryKeyDataTypeList.size(); i++ )
			headerPKFieldDataTypesBuff.append( (String) primaryKeyDataTypeList.get(i) ).append(":");

		return headerPKFieldDataTypesBuff.toString();
	}

	/**
	 * Loads the data-window metadata for a form under the name objName + "2" + formNo, or objName
	 * + "2" + the form's stored FORM_NAME. For example, "sorder" and form 1 give "sorder21", or
	 * "sorder2hdr" when the form name is "hdr".
	 */
	private DWObject getDWObject( String objName, int formNo	, UserInfoBean userInfo ) throws ITMException {
		DWObject dwObject = null;
		try{
			String metaDataFileName = "";
			String formName = "";

			// The field is final and set at construction, so the test always passes; a key missing
			// for this thread makes getObjPropValue return empty text.
			if( objFromInfoMap != null )
				formName = getObjPropValue("" + formNo, "FORM_NAME");

			metaDataFileName = objName + "2" + formNo;

			if ( formName != null && formName.trim().length() > 0 && !"null".equalsIgnoreCase( formName ) ) {
				metaDataFileName = objName + "2" + formName;
			}
			DWFactory dws = new DWFactory( userInfo );
			dwObject = dws.getDataWindow( metaDataFileName );
		}catch( Exception e ) {
			WorkflowLogger.info("Exception :SignManagerEJB :getDWObject :" + e );
			throw new ITMException(e);
		}
		return dwObject;
	}

	 /**
	  * Looks up a local action handler at JNDI name "ibase/<componentName>/local" and calls its
	  * three-String method by reflection with tranId, XTRA_PARAMS and forcedFlag. An empty
	  * methodName means "confirm".
	  */
	 private String callEJB( String componentName, String tranId, String xtraParams, String forcedFlag, String methodName, UserInfoBean userInfo ) throws ITMException {

		BaseLogger.log("2", userInfo, null, "ServiceHandlerServlet2 :::: " +"Calling EJB.................");

		String returnValue = null;

		try{

			int noOfArgs = 4;
			java.lang.Class[] paramSpec = new java.lang.Class[3];

			Class stringClass = Class.forName("java.lang.String");
			Object[] params = new Object[3];

			paramSpec[0] = stringClass;
			paramSpec[1] = stringClass;
			paramSpec[2] = stringClass;

			params[0] = tranId;
			params[1] = xtraParams;
			params[2] = forcedFlag;

			String tranDB = userInfo.getTransDB();

			BaseLogger.log("3", userInfo, null, "ServiceHanderServlet2 >> callEJB >> tranDB =["+ tranDB +"]");

			if( methodName == null || methodName.trim().length() <= 0 )
			{
				methodName = "confirm";
			}

			Class classObj = null;

				AppConnectParm appConnect = new AppConnectParm();
				Properties p = appConnect.getProperty();
				InitialContext ctx = new InitialContext(p);

				String lookUpName = "ibase/"+ componentName +"/"+ "local" ;

				ActionHandlerLocal actionHandlerComp = (ActionHandlerLocal) ctx.lookup( lookUpName );

				// pass the user info to the component
				actionHandlerComp.setUserInfo(userInfo);

				// The method is looked up on the runtime class of the found object, so it must be
				// public there with exactly three String parameters.
				classObj = Class.forName(actionHandlerComp.getClass().getName());

			BaseLogger.log("3", userInfo, null, "Confirm EJB found !!!!!!!!!");
			BaseLogger.log("3", userInfo, null, "methodName ["+ methodName +"]");

			Method metObj = classObj.getMethod(methodName, paramSpec);
			metObj.setAccessible( true );

			returnValue = (String) metObj.invoke( actionHandlerComp, params );

			actionHandlerComp = null;
		}catch( ITMException itme ) {
			BaseLogger.log("0", userInfo, null, "ITMException :ServiceHandlerServlet2 :callEJB :\n");
			itme.printStackTrace();
			throw itme;
		}catch( InvocationTargetException invTargetExcp ) {
			Exception causedBy = (Exception) invTargetExcp.getCause();
			BaseLogger.log("0", userInfo, null, "InvocationTargetException :ServiceHandlerServlet2 :callEJB :\n" );
			causedBy.printStackTrace();
			throw new ITMException(causedBy);
		}catch(Exception e){
			BaseLogger.log("0", userInfo, null, "Exception :ServiceHandlerServlet2 :callEJB :\n" + e.getMessage());
			throw new ITMException(e);
		}
		BaseLogger.log("2", userInfo, null, "[ServiceHandlerServlet2]Returning result string of event :[" + returnValue + "]" );
		return returnValue;
	 }

	 /**
	  * Works like callEJB, but the handler is a new instance of the class named componentName.
	  * That class must extend ActionHandlerEJB and offer a public no-argument constructor.
	  */
	 private String callJB( String componentName, String tranId, String xtraParams, String forcedFlag, String methodName, UserInfoBean userInfo ) throws ITMException {

		BaseLogger.log("2", userInfo, null, "ServiceHandlerServlet2.callJB()" );

		String returnValue = null;

		try{

			int noOfArgs = 4;
			java.lang.Class[] paramSpec = new java.lang.Class[3];

			Class stringClass = Class.forName("java.lang.String");
			Object[] params = new Object[3];

			paramSpec[0] = stringClass;
			paramSpec[1] = stringClass;
			paramSpec[2] = stringClass;

			params[0] = tranId;
			params[1] = xtraParams;
			params[2] = forcedFlag;

			String tranDB = userInfo.getTransDB();

			BaseLogger.log("3", userInfo, null, "ServiceHandlerServlet2.callJB() ["+ tranDB +"]");

			if(methodName==null||methodName.trim().length()<=0)
			{
				methodName = "confirm";
			}

			Class classObj = null;

				AppConnectParm appConnect = new AppConnectParm();
				Properties p = appConnect.getProperty();
				InitialContext ctx = new InitialContext(p);
				String lookUpName = "ibase/"+componentName+"/"+"local";

			BaseLogger.log("3", userInfo, null, "ServiceHandlerServlet2.callJB()");
			classObj = Class.forName( componentName );
			ActionHandlerEJB actionHandlerEJB = (ActionHandlerEJB) classObj.newInstance();
			actionHandlerEJB.setUserInfo(userInfo);
			BaseLogger.log("3", userInfo, null, "Confirm EJB found !!!!!!!!!");
			BaseLogger.log("3", userInfo, null, "methodName ["+ methodName +"]");

			Method metObj = classObj.getMethod(methodName, paramSpec);
			metObj.setAccessible( true );

			returnValue = (String) metObj.invoke( actionHandlerEJB, params );

			actionHandlerEJB = null;
		}catch( ITMException itme ) {
			BaseLogger.log("0", userInfo, null, "ITMException :ServiceHandlerServlet2 :callJB :\n");
			itme.printStackTrace();
			throw itme;
		}catch( InvocationTargetException invTargetExcp ) {
			Exception causedBy = (Exception) invTargetExcp.getCause();
			BaseLogger.log("0", userInfo, null, "InvocationTargetException :ServiceHandlerServlet2 :callJB :\n" );
			causedBy.printStackTrace();
			throw new ITMException(causedBy);
		}catch(Exception e){
			BaseLogger.log("0", userInfo, null, "Exception :ServiceHandlerServlet2 :callJB :\n" + e.getMessage());
			throw new ITMException(e);
		}
		BaseLogger.log("2", userInfo, null, "[ServiceHandlerServlet2]Returning result string of event :[" + returnValue + "]" );
		return returnValue;
	}

	// checks separation of duty
	private String isSepOfDutyApplicable( String objName, String loginUser, String pkValues, String actionCode, String transDB ) {
		BaseLogger.log("2", null, null, "ServiceHandlerServlet2 :: isSepOfDutyApplicable :: \n objName["+objName+"] "
												+"\n loginUser["+loginUser+"] "
												+"\n pkValues["+pkValues+"] "
												+"\n actionCode["+actionCode+"]" );

		// Starts as "false"; a failure during the check leaves it so.
		String isSepOfDutyValid = "false";
		try {
			DBAccessEJB dbAccess = new DBAccessEJB();
			isSepOfDutyValid = String.valueOf(dbAccess.isSepOfDutyApplicable( objName, loginUser, pkValues, actionCode, transDB ));
			dbAccess = null;

		} catch(Exception e){
			BaseLogger.log("0", null, null, "Exception :ServiceHandlerServlet2 :isSepOfDutyApplicable :==>");
		}

		return isSepOfDutyValid;
	}

	/**
	 * Rebuilds the calling thread's form map from the form rows. Each row is keyed by its column
	 * 14 value and stores columns 16, 18, 15 and 32 joined by ";", with nulls as empty text.
	 */
	private void setObjFormInfoMap (ArrayList dbValues) {
		try{
		objFromInfoMap.get().clear();
		for ( int i = 0; i < dbValues.size(); i++)
		{
			ArrayList currForm = (ArrayList)dbValues.get(i);
			String title = (String)currForm.get(0);
			String objContext = (String)currForm.get(14);
			String scrType = (String)(currForm.get(15) == null ? "" : currForm.get(15));
			String dbFormType = (String)(currForm.get(16) == null ? "" : currForm.get(16));

			String formName = (String) (currForm.get(32) == null ? "" : currForm.get(32));

			String parentKeyCol = (String)(currForm.get(18) == null ? "" : currForm.get(18));

			BaseLogger.log("3", null, null, "objContext =["+ objContext +"], formName =["+ formName +"]");
			// For example, form type T, no parent key, screen type S and form name F give
			// "T;;S;F". Without a form name the value "T;;S;" splits into three parts, so
			// FORM_NAME reads as empty.
			objFromInfoMap.get().put( objContext, dbFormType+OBJ_INFO_SEPARATOR+parentKeyCol+OBJ_INFO_SEPARATOR+scrType+OBJ_INFO_SEPARATOR+formName );
		}
		return ;
		}catch(Exception e)
		{
			// A failing row stops the rebuild there; rows already put stay in the map.
			e.printStackTrace();
		}
		return ;
	}

	/**
	 * Returns one of the four ;-separated parts stored for a form key. It returns empty text for
	 * an unknown property name, a missing key, or a part dropped by split.
	 */
	private String getObjPropValue(String formNo,String objPropName)
	{
		String value = "";

		try{
			if (this.objFromInfoMap == null)
			{
				BaseLogger.log("3", null, null, objPropName+"= []");
				return "";
			}
			String objFromInfo = objFromInfoMap.get().get(formNo);
			// split drops trailing empty parts, which is why each index is checked against the
			// array length.
			String[] strArr = objFromInfo.split(OBJ_INFO_SEPARATOR);
			if ("FORM_TYPE".equalsIgnoreCase(objPropName))
			{
				value = (strArr!=null &&strArr.length>0) ? strArr[0] : "";
			}
			else if ("PARENT_KEY_COL".equalsIgnoreCase(objPropName))
			{
				value = (strArr!=null &&strArr.length>1 ) ? strArr[1] : "";
			}
			else if ("SCR_FLAG".equalsIgnoreCase(objPropName))
			{
				value = (strArr!=null &&strArr.length>2 ) ? strArr[2] : "";
			}

			else if ("FORM_NAME".equalsIgnoreCase(objPropName))
			{
				value = (strArr!=null &&strArr.length>3) ? strArr[3] : "";
			}
			BaseLogger.log("3", null, null, objPropName+"= ["+value+"]");
		}catch(Exception e){
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * The result lies from 1 to 1,000,000,000, within int range.
	 */
	private int generateRandomNo() {
		int randNo = -1;
		randNo = (int)(Math.random() * 1000000000) + 1;
		return randNo;
	}

	/**
	 * Records a pending workflow in the context-wide pendingWrkflwMap, under "userId~editorId"
	 * with value "objName~tranId", then starts the follow-up for that key. Nothing happens unless
	 * that context attribute already exists.
	 */
	private void addFollowUpAction(String userId, String editorId, String tranId, String objName, UserInfoBean userInfo)
	{
		try
		 {
			Map<String, String> pendingWrkflwMap = null;
			String pendingWrkflwMapKey = userId + "~" + editorId;
			String pendingWrkflwMapValue = objName + "~" + tranId;

			BaseLogger.log("3", userInfo, null, "ServiceHandlerServlet2 pendingWrkflwMapKey::" + pendingWrkflwMapKey);
			BaseLogger.log("3", userInfo, null, "ServiceHandlerServlet2 pendingWrkflwMapValue::" + pendingWrkflwMapValue);

			pendingWrkflwMap = new HashMap<String, String>();

			//Update the pending workflow opt map
			if(servletContext.getAttribute("pendingWrkflwMap") != null)
			{
				// The map object held in the servlet context is updated in place, so other
				// requests see the new entry.
				pendingWrkflwMap = (Map<String, String>) servletContext.getAttribute("pendingWrkflwMap");
				BaseLogger.log("3", userInfo, null, "ServiceHandlerServlet2 pendingWrkflwMap::" + pendingWrkflwMap);

				if(pendingWrkflwMap != null)
					pendingWrkflwMap.put(pendingWrkflwMapKey, pendingWrkflwMapValue);

				AppConnectParm appConnect = new AppConnectParm();
				Properties p = appConnect.getProperty();
				InitialContext ctx = new InitialContext(p);
				E12FollowUpActionEJB followUpActionLocal = new E12FollowUpActionEJB();
				BaseLogger.log("3", userInfo, null, "ServiceHandlerServlet2 pendingWrkflwMapKey::" + pendingWrkflwMapKey);
				followUpActionLocal.followUpAction(pendingWrkflwMapKey, servletContext, userInfo);
			}

			BaseLogger.log("3", userInfo, null, "ServiceHandlerServlet2 pendingWrkflwMap - " + servletContext.getAttribute("pendingWrkflwMap"));
		} catch(Exception e){
			BaseLogger.log("0", null, null, "Exception - " + e.getMessage());
			e.printStackTrace();
		}
	}
}
