/*
 * Runs a business object's system events (ACTION such as process, pre_validate or get_data) and
 * returns the resulting XML. doGet hands over to doPost, which checks USER_INFO and authenticate,
 * may reorder DETAIL_DOM against blank form templates, writes REQ_PARAM values into Detail1, then
 * calls one of two executeSystemEvent overloads and merges or reshapes the reply before writing it
 * URL-encoded or as text/xml. With ISBACKGROUND true it saves a job, and a separate thread runs
 * the event, condenses the reply with getResponseFrmXML and reports through notifyBy by email, SMS
 * or push. The static infinispanLocalObj and ctx are shared by all requests, and detail XML kept
 * under the process key is read back by getSummaryXMLString.
 */
package ibase.webitm.servlet;

import ibase.ejb.E12SMSComp;
import ibase.webitm.ejb.UserEventLogEJB;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.EMail;
import ibase.utility.RAHandler;
import ibase.utility.RAHandlerTO;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.wiz.RIAWizardBean;
import ibase.webitm.ejb.AuditTrailExtEJB;
import ibase.webitm.ejb.BckgrndProcessEJB;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.EventManagerEJB;
import ibase.webitm.ejb.InfinispanLocal;
import ibase.webitm.ejb.MasterDataStatefulEJB;
import ibase.webitm.notification.ejb.PublishPushNotificationEJB;
import ibase.webitm.utility.ITMException;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The container shares one instance across requests, so per-request data lives in doPost locals;
 * the instance fields hold only config values, and the static fields hold a lookup made once when
 * the class loads.
 */
public class ProcessServlet extends ITMAuthenticateServlet {

	// Servlet Context
	ServletContext servletContext = null;

	/**
	 * Set together with servletContext in init from the container's config.
	 */
	ServletConfig servletConfig = null;

	/**
	 * Separates the key=value pairs of the xtra_params string given to the event manager, e.g.
	 * "loginCode=U1~~loginEmpCode=E7~~runMode=I".
	 */
	final static String XTRA_PARAMS_SEPARATOR = "~~";

	/**
	 * Stays null unless CommonConstants.CACHE_OPT is non-zero and the JNDI lookup below succeeds;
	 * each use checks it for null first, so a failed lookup only skips the cache steps.
	 */
	static InfinispanLocal infinispanLocalObj = null;
	static Hashtable jndiProperties = null;
	/**
	 * Shared JNDI context. When the static block does not set it, doPost assigns it on an
	 * authenticated request, and later requests reuse that value.
	 */
	static InitialContext ctx = null;
	static {
		// Runs once when the class loads. A lookup failure is logged and printed but not rethrown,
		// so the class still loads with infinispanLocalObj left null.
		try {
			if (CommonConstants.CACHE_OPT!= 0) {
				jndiProperties = new Hashtable();
				// This URL package prefix makes InitialContext hand the lookup name below to the
				// naming provider in that package.
				jndiProperties.put("java.naming.factory.url.pkgs", "org.jboss.ejb.client.naming");
				ctx = new InitialContext(jndiProperties);
				infinispanLocalObj = (InfinispanLocal) ctx.lookup("ibase/InfinispanEJB/local");
				BaseLogger.log("3", null, null, "ProcessServlet infinispanLocalObj created.....");
			}

	  } catch (Exception e) {
		  BaseLogger.log("0", null, null,
	    "Exception in RIAWizardHandlerServlet static block:[" + e.getMessage()
	      + "]");
		  e.printStackTrace();
	  }
	}
	/**
	 * Method to initialize the servlet
	 * 
	 * @param servletConfig
	 * @throws ServletException
	 */
	@Override
	public void init(final ServletConfig servletConfig)
			throws ServletException {
		// Keeps the container config and its ServletContext on this instance.
		this.servletConfig = servletConfig;
		servletContext = servletConfig.getServletContext();
	}

	/**
	 * Method to process GET request
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 */
	@Override
	protected void doGet(final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException {
		// GET and POST share one path, so every parameter read in doPost can come from the query
		// string as well as from a form body.
		doPost(request, response);
	} // End method doGet

	/**
	 * Method to process POST request
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 */

	@Override
	public void doPost(final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException {

		// Stays null until the session check further down, so the first log calls pass a null
		// user.
		UserInfoBean userInfo = null;
		BaseLogger.log("2", userInfo, null,
				"\n\n****** ProcessServlet called ******");
		ServletOutputStream outputStream = null;
		HttpSession sess = null;

		String detailDomStr = null;
		String transDomStr = null;

		String responseStr = "";
		String transDB = null;
		String summaryXMLString = "";

		String currentSummaryXsl = "";

		RIAWizardBean riaWizardBean = null;

		new RequestHandlerServlet();
		String auditTranId = "";
		// Both are created before the try because the exception handlers at the end of doPost also
		// write to them: the event log row and, once auditTranId is set, the audit response.
		AuditTrailExtEJB auditTrailExt = new AuditTrailExtEJB();
		UserEventLogEJB userEventLogEJB = new UserEventLogEJB();
		String objName = "";
		String tempeditorId = "";
		String eventCode = "";
		// One start stamp for the event log rows of this request; the Pending row and each later
		// update receive the same value together with tempeditorId.
		Date startTime = new Date();
		// Filled only for ACTION process. It keys the detail XML kept for the summary, and the
		// Infinispan put is skipped while it is empty.
		String finalKey = "";
		// Read before the try block. A session without USER_INFO leaves enterprise null, and the
		// SESSION_EXPIRED check below handles that case.
		UserInfoBean userInfo1 = (UserInfoBean) request.getSession()
				.getAttribute("USER_INFO");
		String enterprise = userInfo1 != null ? userInfo1.getEnterprise() : null;
		try {
			// ACTION picks the branch below. Most checks ignore case, but pre_validate is matched
			// with equals, so "PRE_VALIDATE" takes the other-events path instead.
			objName = request.getParameter("OBJ_NAME");
			eventCode = request.getParameter("ACTION");

			String editorId = request.getParameter("EDITORID");
			// Defaults to "", so only an explicit "Y" (any case) turns on the error reshaping
			// below and makes the common writer send raw text/xml instead of a URL-encoded string.
			String isGWTProcess = request.getParameter("isGWTProcess") != null ? request
					.getParameter("isGWTProcess") : "";

			// FORM_NO goes to Integer.parseInt before a non-empty reply is reshaped, so a missing
			// or non-numeric value sends the request to the generic exception handler at that
			// point.
			String formNo = request.getParameter("FORM_NO");
			String forcedSave = request.getParameter("FORCESAVE");
			// Only the text "true" (any case) routes the request to the background-job branch; any
			// other value, including a missing parameter, runs the event inside this request.
			String isBckgrndProcess = request.getParameter("ISBACKGROUND");
			BaseLogger.log("3", userInfo, editorId, "67--objName[" + objName
					+ "]editorId[" + editorId + "]eventCode[" + eventCode+ "] isGWTProcess [" + isGWTProcess + "] isBckgrndProcess [" + isBckgrndProcess + "]");
			AppConnectParm appConn = new AppConnectParm();
			// Builds a context from AppConnectParm properties and drops it; a failure here reaches
			// the generic handler before any session check.
			new InitialContext(appConn.getProperty());

			E12GenericUtility genericUtility = new E12GenericUtility();

			// The summary XSL is fetched up front only for a foreground process with a session
			// user; near the end it becomes the middle "~#~" part of the reply.
			if ("process".equalsIgnoreCase(eventCode) && !"true".equalsIgnoreCase(isBckgrndProcess) && userInfo1 != null)
			{
				String callerInterface = request
						.getParameter("CALLER_INTERFACE");
				BaseLogger.log("3", userInfo, editorId,
						"callerInterface val 106!!!! [" + callerInterface + "]");

				currentSummaryXsl = new E12GenericUtility().getSummaryXSL(
						objName, callerInterface, enterprise); // summary view
				BaseLogger
						.log("3", userInfo, editorId,
								"currentSummaryXsl 108!!!!! ["
										+ currentSummaryXsl + "]");
			}

			userInfo = (UserInfoBean) request.getSession().getAttribute(
					"USER_INFO");
			// With no USER_INFO the session is invalidated and an exception carrying
			// SESSION_EXPIRED is thrown, so nothing below runs and one of the handlers at the end
			// writes the error reply.
			if (userInfo == null) {
				request.getSession().invalidate();
				BaseException bex = new BaseException(new Exception(
						"SESSION_EXPIRED"));
				throw bex;
			} // end of if (userInfo == null)

			// If authentication fails this whole block is skipped: responseStr stays "", no
			// reshaping happens, and the client gets an empty body, or for a foreground process
			// only the "~#~" summary parts.
			if (Boolean.valueOf(authenticate(request))) {
				sess = request.getSession();
				BaseLogger.log("3", userInfo, editorId,
						"\nsess.getId()............... :" + sess.getId());

				// init variables
				String strRequestParams = null;

				String strObjType = request.getParameter("OBJ_TYPE");
				detailDomStr = request.getParameter("DETAIL_DOM");
				transDomStr = request.getParameter("TRANS_DOM");
				// REQ_PARAM holds "~"-separated name=value pairs that applyReqValStr writes into
				// Detail1, e.g. "qty=5~rate=10"; when it is empty the detail XML goes to the event
				// as posted.
				strRequestParams = request.getParameter("REQ_PARAM");

				BaseLogger.log("3", userInfo, editorId,
						"reqNameValStr :[" + strRequestParams + "] objType ["
								+ strObjType + "] isBckgrndProcess ["
								+ isBckgrndProcess + "]");
				String user = null;

				// USER_INFO is read again from the authenticated session. Its transDB steers the
				// choice between the two executeSystemEvent overloads and decides whether object
				// details and the background check are fetched.
				userInfo = (UserInfoBean) sess.getAttribute("USER_INFO");
				if (userInfo != null) {
					transDB = userInfo.getTransDB();
				}
				BaseLogger.log("3", userInfo, editorId, "transDB =[" + transDB + "] detailDomString ["+ detailDomStr + "]");

				if ("process".equalsIgnoreCase(eventCode)) {
					// Example: object "po", login "U1", enterprise "E1" and site "S1" give
					// "po~U1~E1~S1". The same key stores the detail XML and reads it back in
					// getSummaryXMLString.
					finalKey = objName + "~" + userInfo.getLoginCode() + "~"
							+ userInfo.getEnterprise() + "~"
							+ userInfo.getSiteCode();
					BaseLogger.log("3", userInfo, editorId, "finalKey 189!!!! ["
							+ finalKey + "]");
				}
				// Filled only while the static field is still null; the assignment goes to that
				// shared field, so later requests reuse it.
				if (ctx == null) {
					ctx = getInitialContext(userInfo);
				}

				// check whether queryResult stored in detailDomStr has DOM_ID
				// and accordingly reorder
				if (detailDomStr != null
						&& !"".equalsIgnoreCase(detailDomStr.trim())) {
					BaseLogger.log("3", userInfo, editorId,
							"detailString before reorder [" + detailDomStr
									+ "] for event code [" + eventCode + "]");
						if ("post_item_change".equalsIgnoreCase(eventCode)
								|| "process".equalsIgnoreCase(eventCode)
								|| "get_data".equalsIgnoreCase(eventCode)) {
	
							String targetXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
									+ "<DocumentRoot><description>Datawindow Root</description>"
									+ "<group0><description>Group0 description</description>"
									+ "<Header0><description>Header0 members</description>";
							getInitialContext(userInfo);
							DBAccessEJB dbAccess = new DBAccessEJB();
							ArrayList objFormsDetailList = dbAccess
									.getObjFormsDetailList(objName, userInfo);
							MasterDataStatefulEJB masterDataStatefulEJB = new MasterDataStatefulEJB();
							for (int i = 0; i < objFormsDetailList.size(); i++) {
								ArrayList eachFormList = (ArrayList) objFormsDetailList
										.get(i);
								// Each row of the form list is positional: element 14 is used as
								// the form's object context and element 32 as its form name, with
								// a null name becoming "".
								String objContext = ((String) eachFormList.get(14));
								String formName = (eachFormList.get(32) == null ? ""
										: (String) eachFormList.get(32));
								String xml = masterDataStatefulEJB
										.getBlankDomForAdd(objName, objContext,
												"1", null,
												userInfo.toString(),
												"MobEditor", formName);
								// Keeps the text from the first "<Detail" up to 10 characters past
								// the first "</Detail"; 8 of those are "</Detail" itself and 2
								// cover a one-digit suffix and ">", e.g. "</Detail2>".
								targetXML += xml.substring(xml
										.indexOf("<Detail"), xml
										.indexOf("</Detail") + 10);
							}
							// Closing the template completes DocumentRoot, group0 and Header0
							// around the collected Detail sections, which is the target passed to
							// getReorderedXML.
							targetXML += "</Header0></group0></DocumentRoot>";
							BaseLogger.log("3", userInfo, editorId,
									"targetXML for formatting[" + targetXML+ "]");
	
							detailDomStr = genericUtility.getReorderedXML(
									targetXML, detailDomStr);
							BaseLogger.log("3", userInfo, editorId,
									"detailString after formatted["
											+ detailDomStr + "]");
							masterDataStatefulEJB = null;
							dbAccess = null;
						}
				}

				// Foreground path; the background branch is the else further down. Here requests
				// split three ways: REQ_PARAM present, pre_validate without REQ_PARAM, and every
				// other event without REQ_PARAM.
				if(isBckgrndProcess == null || !"true".equalsIgnoreCase(isBckgrndProcess))
				{
					
				// check whether forcedSaveStr is true or false 
				String forcedSaveStr = "";
				// forcedSaveStr stays "" unless ACTION is pre_validate and TRANS_DOM has a
				// forcedSave element with text. Both pre_validate paths run the event only when
				// that text is "false", so a missing element leaves responseStr empty.
				if (transDomStr != null && transDomStr.length() > 0 && "pre_validate".equals(eventCode)) {
					Document transDom= genericUtility.parseString(transDomStr) ;
					Node forcedSaveNode = transDom.getElementsByTagName("forcedSave").item(0);			
					if (forcedSaveNode != null && forcedSaveNode.getFirstChild() != null && forcedSaveNode.getFirstChild().getNodeValue() != null) {
						forcedSaveStr = forcedSaveNode.getFirstChild().getNodeValue();
					}
				}				
				// The values come from the session user; runMode, user_lang and user_country are
				// fixed here, not taken from the request, and termId is getRemoteHost().
				// processRunInBackground builds the same string in its thread.
				String xtra_params = "loginCode=" + userInfo.getLoginCode() + XTRA_PARAMS_SEPARATOR
						+ "loginEmpCode=" + userInfo.getEmpCode()
						+ XTRA_PARAMS_SEPARATOR + "loginSiteCode="
						+ userInfo.getSiteCode() + XTRA_PARAMS_SEPARATOR
						+ "entityCode=" + userInfo.getEntityCode() + XTRA_PARAMS_SEPARATOR
						+ "profileId=" + userInfo.getProfileId() + XTRA_PARAMS_SEPARATOR
						+ "userType=" + userInfo.getUserType() + XTRA_PARAMS_SEPARATOR
						+ "runMode=I" + XTRA_PARAMS_SEPARATOR + "user_lang=en"
						+ XTRA_PARAMS_SEPARATOR + "user_country=US"
						+ XTRA_PARAMS_SEPARATOR + "site_code="
						+ userInfo.getSiteCode() + XTRA_PARAMS_SEPARATOR
						+ "termId=" + userInfo.getRemoteHost() ;
				// With REQ_PARAM, each pair is written into Detail1 first (firing post_item_change
				// for item-change fields), the event then gets that updated detail XML, and its
				// returned Detail data is merged back before the reply is rebuilt.
				if (strRequestParams != null && strRequestParams.length() > 0) {

					// If Required Post the data as per Request Parameters in
					// Detail Dom
					detailDomStr = applyReqValStr(detailDomStr,
							strRequestParams, objName, userInfo, xtra_params,
							sess, editorId);

					if ("pre_validate".equals(eventCode)) {
						if("false".equalsIgnoreCase(forcedSaveStr)){
						// The transDB test picks an overload: non-blank and not the text "null"
						// uses the (userInfo, editorId) form, which also hands userInfo to
						// EventManagerEJB.executeSystemEvent; otherwise the (editorId, userInfo)
						// form passes it only through setUserInfo.
						if (transDB != null
								&& !"null".equalsIgnoreCase(transDB.trim())
								&& transDB.trim().length() > 0) {
							responseStr = this.executeSystemEvent(objName,
									eventCode, transDomStr, detailDomStr,
									xtra_params, sess, userInfo, editorId);
						} else {
							responseStr = this.executeSystemEvent(objName,
									eventCode, transDomStr, detailDomStr,
									xtra_params, sess, editorId, userInfo);
						}
						}
					} else {
						if (transDB != null
								&& !"null".equalsIgnoreCase(transDB.trim())
								&& transDB.trim().length() > 0) {
							responseStr = this.executeSystemEvent(objName,
									eventCode, transDomStr, detailDomStr,
									xtra_params, sess, userInfo, editorId);
						} else {
							responseStr = this.executeSystemEvent(objName,
									eventCode, transDomStr, detailDomStr,
									xtra_params, sess, editorId, userInfo);
						}

					
					}
					// Post the Return Data in Detail Dom
					detailDomStr = applyChgDataToDom(detailDomStr, responseStr);
					// Retrive the Detail Dom and put in Response String
					responseStr = getRespStrFromDom(detailDomStr,responseStr, userInfo);

				} else {
					// Without REQ_PARAM, pre_validate runs only when forcedSave is "false", and
					// its reply is returned without any merge into the detail XML.
					if ("pre_validate".equals(eventCode)) {
						if("false".equalsIgnoreCase(forcedSaveStr)){
							if (transDB != null
									&& !"null".equalsIgnoreCase(transDB.trim())
									&& transDB.trim().length() > 0) {
								responseStr = this.executeSystemEvent(objName,
										eventCode, transDomStr, detailDomStr,
										xtra_params, sess, userInfo, editorId);
							} else {
								responseStr = this.executeSystemEvent(objName,
										eventCode, transDomStr, detailDomStr,
										xtra_params, sess, editorId, userInfo);
							}
						}
						
						BaseLogger
								.log("3", userInfo, editorId,
										"219--@#@#@#--original-responseStr ["
												+ responseStr + "]");
						// In GWT mode an Errors reply whose first error has type W or P is
						// replaced by a Root/header holding only message, description and trace;
						// other types, and replies without Errors, pass through unchanged.
						if ("Y".equalsIgnoreCase(isGWTProcess)
								&& !"".equalsIgnoreCase(responseStr)) {
							// Put the fetched response data from server into the
							// DOM 'detailDomStr' created while fetching data
							Document currentDetailNode = new E12GenericUtility()
									.parseString(responseStr);
							String message = "", description = "", trace = "";

							if (currentDetailNode.getElementsByTagName("Errors")
									.item(0) != null) {
								NodeList errorNodeList = currentDetailNode
										.getElementsByTagName("error");

								Node errorNode = errorNodeList.item(0);

								NodeList childList = errorNode.getChildNodes();

								// The first error element must carry a type attribute; its trimmed
								// value selects the reshaping.
								Node typeNode = errorNode.getAttributes()
										.getNamedItem("type");
								String typeNodeValue = typeNode.getNodeValue();
								BaseLogger
										.log("3", userInfo, editorId,
												"------*** Error type is 389!!!!["
														+ typeNodeValue + "]");
								if ("W".equals(typeNodeValue.trim())
										|| "P".equals(typeNodeValue.trim())) {

									for (int i = 0; i < childList.getLength(); i++) {
										Node firstItemNode = childList.item(i);
										if (firstItemNode.getNodeType() == Node.ELEMENT_NODE) {
											BaseLogger.log("3", userInfo,
													editorId, "368----"
															+ firstItemNode
																	.getNodeName());

											if ("message"
													.equals(firstItemNode
															.getNodeName())) {
												message = firstItemNode
														.getFirstChild()
														.getNodeValue();
											} else if ("description"
													.equals(firstItemNode
															.getNodeName())) {
												description = firstItemNode
														.getFirstChild()
														.getNodeValue();
											} else if ("trace"
													.equals(firstItemNode
															.getNodeName())) {
												if (firstItemNode
														.getFirstChild() != null) {
													trace = firstItemNode
															.getFirstChild()
															.getNodeValue();
												}
											}
										}
									}

									// Example: a W error with message "Check qty" and description
									// "Qty 0" becomes a header with message "Check qty",
									// description "Qty 0" and an empty trace, each inside CDATA.
									String tempString = "<?xml version='1.0' encoding='UTF-8'?>"
											+ "<Root>"
											+ "<header>"
											+ "<message>"
											+ "<![CDATA["
											+ message
											+ "]]></message>"
											+ "<description>"
											+ "<![CDATA["
											+ description
											+ "]]></description>"
											+ "<trace>"
											+ "<![CDATA["
											+ trace
											+ "]]></trace>"
											+ "</header>" + "</Root>";

									responseStr = tempString;

									BaseLogger
											.log("3", userInfo, editorId,
													"@#@#=====384 -Changed--responseStr ["
															+ responseStr + "]");

								}
							}
						}
					} else {

						// Every event other than pre_validate without REQ_PARAM lands here:
						// process and get_data get a consistency check and pre_validate first,
						// other events run straight away.
						String chgTerm;
						DBAccessEJB dbAccessEjb = new DBAccessEJB();
						String execType = "";
						HashMap objDetailMap = null;
						boolean retFlag = false;
						BckgrndProcessEJB bckGrndProcessEjb = new BckgrndProcessEJB();
						// Object details and the background-queue check are fetched only when
						// transDB is non-blank; otherwise objDetailMap stays null and retFlag
						// false, so the queue rejection is not taken.
						if (transDB != null
								&& !"null".equalsIgnoreCase(transDB.trim())
								&& transDB.trim().length() > 0) {
							objDetailMap = dbAccessEjb.getObjDetailMap(objName,
									userInfo);
							retFlag = bckGrndProcessEjb.checkProcessInBG(
									objName, execType, userInfo.getSiteCode(),
									userInfo);
						}
						// objDetailMap stays null unless transDB is non-blank; execType is then "".
						execType = objDetailMap == null ? "" : (String) objDetailMap.get("EXEC_TYPE");
						execType = execType == null ? "" : execType;

						// retFlag true means checkProcessInBG reported the object for background
						// running; the event is skipped and the fixed "already in queue" error XML
						// further down becomes the reply.
						if (!retFlag) {
							// chgTerm, the terminal recorded with the audit entry, is cut to 15
							// characters, e.g. a 20-character host name keeps its first 15; a null
							// or empty name falls back to getRemoteHost().
							chgTerm = userInfo.getRemoteHostName();

							if (chgTerm != null && chgTerm.length() > 15) {
								chgTerm = chgTerm.substring(0, 15);
							} else if (chgTerm == null
									|| chgTerm.length() == 0) {
								chgTerm = userInfo.getRemoteHost();
							}

							// If editorId contains the login code, that many leading characters
							// are cut, e.g. "U1X9" with login "U1" gives "X9". An empty result
							// becomes the current time in milliseconds; a null editorId stays
							// null.
							tempeditorId = editorId;
							if (tempeditorId != null
									&& tempeditorId.contains(userInfo
											.getLoginCode())) {
								tempeditorId = tempeditorId.substring(userInfo
										.getLoginCode().length());
							}
							if ("".equalsIgnoreCase(tempeditorId)) {
								tempeditorId = (new Date().getTime()) + "";
							}
							// Record the process action in the audit trail,
							// referenced by the transaction id(s) of the detail dom
							if (eventCode != null
									&& eventCode.equalsIgnoreCase("process")) {
								// refID stays "NA" unless TRAN_ID_COL names columns found as
								// elements in the detail XML. With a blank transDB objDetailMap is
								// null, the get throws, the catch below logs it and "NA" is kept.
								String refID = "NA";
								try {
									String tranIdCOl = (String) objDetailMap
											.get("TRAN_ID_COL");
									BaseLogger
											.log("3", userInfo, editorId,
													"ProcessServlet.doPost() tranIdCOl:["
															+ tranIdCOl + "]");
									if (!E12GenericUtility
											.checkNull(tranIdCOl).equals(
													"")) {
										detailDomStr = E12GenericUtility
												.checkNull(detailDomStr);
										if (!""
												.equals(detailDomStr)) {
											E12GenericUtility e12GenericUtility = new E12GenericUtility();
											Document detailDom = e12GenericUtility
													.parseString(detailDomStr);
											if (detailDom != null) {
												// A comma list such as "TRAN_ID, LINE_NO" is
												// lower-cased and trimmed name by name; the text of
												// the first element of each found name is joined,
												// e.g. "T01,3".
												if (tranIdCOl.indexOf(",") != -1) {
													refID = "";
													String tranIdArr[] = tranIdCOl
															.split(",");
													for (int i = 0; i < tranIdArr.length; i++) {
														Node tranIdNode = detailDom
																.getElementsByTagName(
																		tranIdArr[i]
																				.toLowerCase()
																				.trim())
																.item(0);
														if (tranIdNode != null
																&& tranIdNode
																		.getNodeType() == Node.ELEMENT_NODE
																&& tranIdNode
																		.getFirstChild() != null) {
															refID = refID
																	+ tranIdNode
																			.getFirstChild()
																			.getNodeValue()
																	+ ",";
														}
													}
													// Drops the trailing comma. If no listed element had
													// text, refID is "" here, substring(-1) throws, and
													// the catch below leaves refID as "".
													if (refID
															.substring(
																	refID.length() - 1)
															.indexOf(",") != -1) {
														refID = refID
																.substring(
																		0,
																		refID.length() - 1);
													}
												} else {
													Node tranIdNode = detailDom
															.getElementsByTagName(
																	tranIdCOl
																			.toLowerCase()
																			.trim())
															.item(0);
													if (tranIdNode != null
															&& tranIdNode
																	.getNodeType() == Node.ELEMENT_NODE
															&& tranIdNode
																	.getFirstChild() != null) {
														refID = tranIdNode
																.getFirstChild()
																.getNodeValue();
													}
												}
											}
										}
									}
								} catch (Exception e) {
									BaseLogger
											.log("3",
													userInfo,
													editorId,
													"ProcessServlet.doPost() Exception in getting tranid:["
															+ E12GenericUtility
																	.getStackTrace(e)
															+ "]");
								}
								BaseLogger.log("3", userInfo, editorId,
										"ProcessServlet.doPost() refid:["
												+ refID + "]");
								// The audit entry is written before any event runs; the returned
								// id lets the later branches and the exception handlers attach
								// Error, Success or Exception together with the reply.
								auditTranId = auditTrailExt
										.saveActionPerformedInAudit(objName,
												refID, "Action", "Process",
												userInfo.getLoginCode(),
												chgTerm, userInfo,
												detailDomStr);
								BaseLogger.log("3", userInfo, editorId,
										"ProcessServlet.doPost() auditTranId:["
												+ auditTranId + "]");
							}

							// Opens a Pending log row keyed by tempeditorId and startTime;
							// updateEventLog after the event, or in the handlers, marks it Success
							// or Exception.
							if (userEventLogEJB != null && userInfo != null) {
								userEventLogEJB.setEventLog(
										userInfo.getLoginCode(), objName,
										userInfo.getSesstionId(), tempeditorId,
										"EDIT", eventCode, startTime, null, "",
										"Not Applicable", "Pending", "SA", "");
							}
							BaseLogger.log("3", userInfo, editorId,
									"ProcessServlet eventCode 344!![" + eventCode
											+ "] forcedSave [" + forcedSave
											+ "]");
							if (eventCode != null
									&& (eventCode.equalsIgnoreCase("get_data") || eventCode
											.equalsIgnoreCase("process"))) {
							// consistency check, then preValidate for data
							E12GenericUtility e12GenericUtility = new E12GenericUtility();
							// The consistency check runs on the detail XML before pre_validate; if
							// its result holds an error node, that result becomes the reply and
							// pre_validate is skipped.
							String chkConsistencyResStr = e12GenericUtility
									.checkConsistency(detailDomStr, userInfo,
											editorId, objName, formNo, "P", null);
							BaseLogger.log("3", userInfo, editorId,
									"ProcessServlet.doPost() chkConsistencyResStr::["
											+ chkConsistencyResStr + "]");
							boolean isErrorNodeExist = false;
							if (chkConsistencyResStr != null) {
								isErrorNodeExist = new E12GenericUtility()
										.isErrorNodeFound(chkConsistencyResStr);
							}
							BaseLogger.log("3", userInfo, editorId,
									"isErrorNodeExist in chkConsistencyResStr ["
											+ isErrorNodeExist + "]");
							if (isErrorNodeExist == true) {
								responseStr = chkConsistencyResStr;
							} else {

								// pre_validate is skipped when FORCESAVE is "true", leaving
								// responseStr "" so the event itself runs next.
								if (!"true".equalsIgnoreCase(forcedSave)) {
									if (transDB != null
											&& !"null".equalsIgnoreCase(transDB
													.trim())
											&& transDB.trim().length() > 0) {

										responseStr = this.executeSystemEvent(
												objName, "pre_validate",
												transDomStr, detailDomStr,
												xtra_params, sess, userInfo,
												editorId);
									} else {
										responseStr = this.executeSystemEvent(
												objName, "pre_validate",
												transDomStr, detailDomStr,
												xtra_params, sess, editorId,
												userInfo);
									}
								}
							}

							}
							BaseLogger.log("3", userInfo, editorId,
									"ProcessServlet responseStr 352!!!["
											+ responseStr + "]");
							// For process and get_data a non-blank result here is a consistency or
							// pre_validate reply: it is written at once and the request ends after
							// the log update. Other events arrive with responseStr "", so they go
							// on to run.
							boolean responseWritten = responseStr != null
									&& responseStr.trim().length() > 0;
							if (responseWritten) {

								// Update audit Response when there is error in prevalidate BS and return resonse from here
								if (!""
										.equalsIgnoreCase(auditTranId)) {
									// The audit gets the fixed pre_validate error text whenever an
									// audit entry exists, whatever the reply says.
									auditTrailExt
											.updateAuditResponse(
													auditTranId,
													"Error occurred in pre_validate on process data",
													responseStr, userInfo);
								}

								request.setCharacterEncoding(CommonConstants.ENCODING);
								response.setContentType("text/xml; charset="
										+ CommonConstants.ENCODING);
								byte[] responseStrByte = responseStr.getBytes();
								// The buffer size is set before the stream is opened, since the
								// servlet API requires that before any content is written, and it
								// matches the reply's byte count.
								response.setBufferSize(responseStrByte.length);
								OutputStream outStream = response
										.getOutputStream();
								outStream.write(responseStr.getBytes());
								outStream.flush();
								// The stream is closed here, so after the event log below the
								// method returns without reaching the common writer.
								outStream.close();
							} else {

								// The requested event runs only after consistency and pre_validate
								// gave nothing back; the same transDB test as above picks the
								// overload.
								if (transDB != null
										&& !"null".equalsIgnoreCase(transDB
												.trim())
										&& transDB.trim().length() > 0) {
									responseStr = this.executeSystemEvent(
											objName, eventCode, transDomStr,
											detailDomStr, xtra_params, sess,
											userInfo, editorId);
								} else {
									responseStr = this.executeSystemEvent(
											objName, eventCode, transDomStr,
											detailDomStr, xtra_params, sess,
											editorId, userInfo);
								}

								// Update the audit response according to
								// whether responseStr holds an error node
								E12GenericUtility e12GenericUtility = new E12GenericUtility();
								boolean isErrorExist = false;
								if (responseStr != null) {
									isErrorExist = e12GenericUtility
											.isErrorNodeFound(responseStr);
								}
								if (isErrorExist == true) {
									if (!"".equalsIgnoreCase(auditTranId)) {
										auditTrailExt.updateAuditResponse(
												auditTranId, "Error",
												responseStr, userInfo);
									}
								} else {
									if (!"".equalsIgnoreCase(auditTranId)) {
										auditTrailExt.updateAuditResponse(
												auditTranId, "Success",
												responseStr, userInfo);
									}
								}
							}
							// The log row is marked Success whenever no exception escaped, even if
							// the reply carries an error node.
							if (userEventLogEJB != null && userInfo != null) {
								userEventLogEJB.updateEventLog(userInfo
										.getLoginCode(), objName, userInfo
										.getSesstionId(), tempeditorId, "EDIT",
										eventCode, startTime, new Date(), "",
										"Not Applicable", "Success", "SA", "");
							} else {
								BaseLogger
										.log("3",
												userInfo,
												editorId,
												" ============ User info is null then never create event log in validateData() method of RequestHandlerServlet.java file, action is 'DEL_TRANS' ");
							}
							BaseLogger.log("3", userInfo, editorId,
									"responseStr[" + responseStr + "]");
							// The early-written reply stream is already closed, so the method ends
							// here before the reshaping and the common writer.
							if (responseWritten) {
								return;
							}
						} else {
							// Fixed reply when the object is already queued: a type E error with
							// redirect 1, which the GWT reshaping below leaves unchanged since it
							// handles only type P.
							responseStr = "<?xml version=\"1.0\"?><Errors><error id=\"\" type=\"E\" "
									+ "column_name=\"\"><message><![CDATA[Error : Posting Unsuccessful]]></message>"
									+ "<description><![CDATA[This job is already in queue Please run in background]]></description>"
									+ "<trace><![CDATA[]]></trace><redirect>1</redirect></error></Errors>";
						}

						BaseLogger.log("3", userInfo, editorId,
								"353--@#@#@#--original-responseStr ["
										+ responseStr + "]");
						// GWT reshaping here handles only type P: the detail XML is kept for the
						// summary and the reply becomes a header with message, description, trace
						// and msgType. W and E replies pass through as they are.
						if ("Y".equalsIgnoreCase(isGWTProcess)
								&& !"".equalsIgnoreCase(responseStr)) {
							Document currentDetailNode = new E12GenericUtility()
									.parseString(responseStr);
							String message = "", description = "", trace = "";
							if (currentDetailNode.getElementsByTagName("Errors")
									.item(0) != null) {
								Node errorNode = currentDetailNode
										.getElementsByTagName("error").item(0);

								Node typeNode = errorNode.getAttributes()
										.getNamedItem("type");
								String typeNodeValue = typeNode.getNodeValue();
								BaseLogger.log("3", userInfo, editorId,
										"------*** Error type is ["
												+ typeNodeValue + "]");
								if ("P".equals(typeNodeValue.trim())) {
									NodeList errorNodeList = currentDetailNode
											.getElementsByTagName("error");
									Node nodeaa = errorNodeList.item(0);
									NodeList childList = nodeaa.getChildNodes();
									for (int i = 0; i < childList.getLength(); i++) {
										Node firstItemNode = childList.item(i);
										if (firstItemNode.getNodeType() == Node.ELEMENT_NODE) {
											BaseLogger.log("3", userInfo,
													editorId, "368----"
															+ firstItemNode
																	.getNodeName());

											if ("message"
													.equals(firstItemNode
															.getNodeName())) {
												message = firstItemNode
														.getFirstChild()
														.getNodeValue();
											} else if ("description"
													.equals(firstItemNode
															.getNodeName())) {
												description = firstItemNode
														.getFirstChild()
														.getNodeValue();
											} else if ("trace"
													.equals(firstItemNode
															.getNodeName())) {
												if (firstItemNode
														.getFirstChild() != null) {
													trace = firstItemNode
															.getFirstChild()
															.getNodeValue();
												}
											}
										}
									}
									// With CACHE_OPT non-zero the detail XML goes to Infinispan
									// under finalKey and the login is registered there, with
									// errors printed and ignored. With it zero an RAHandlerTO for
									// the login is handed to RAHandler.updateRA.
									if (CommonConstants.CACHE_OPT!= 0) {
										try{
										  if (infinispanLocalObj != null) {
									  BaseLogger.log("3", null, editorId,
									   "Putting values inside infinispan object key 626!!!["+finalKey+"]");
									if (!"".equalsIgnoreCase(finalKey)) {
										infinispanLocalObj.putFormData(finalKey, detailDomStr);	
									}									
									infinispanLocalObj.setUsers(E12GenericUtility.checkNull(userInfo.getLoginCode()));
									  }
										} catch (Exception e) {
										e.printStackTrace();
										}
									} else {
									RAHandlerTO raHandlerTO = new RAHandlerTO(
											finalKey, userInfo.getLoginCode(),
											"A", objName, detailDomStr);
									RAHandler.updateRA(
											E12GenericUtility.checkNull(userInfo.getLoginCode()),
											raHandlerTO);
									}
									String tempString = "";
									// msgType carries the type attribute value as read, e.g. "P".
									// For a process call getSummaryXMLString reads the stored
									// detail XML back later in this same request.
									tempString = "<?xml version='1.0' encoding='UTF-8'?>"
										+ "<Root>"
										+ "<header>"
										+ "<message>"
										+ "<![CDATA["
										+ message
										+ "]]></message>"
										+ "<description>"
										+ "<![CDATA["
										+ description
										+ "]]></description>"
										+ "<trace>"
										+ "<![CDATA["
										+ trace
										+ "]]></trace>"
										+ "<msgType>"
										+ "<![CDATA["
										+ typeNodeValue
										+ "]]></msgType>"
										+ "</header>" + "</Root>";
									responseStr = tempString;
								}
							}
						}
						BaseLogger.log("3", userInfo, editorId,
								"@#@#=====395 -Changed--responseStr ["
										+ responseStr + "]");
						dbAccessEjb = null;
					}
					BaseLogger.log( "3",userInfo,editorId," ProcessServlet : DetailDomString In doPost Afer Setting Req Param :\n"+detailDomStr );
					BaseLogger.log( "3",userInfo,editorId,"responseStr from Server : Detail Dom After Apply Data:\n"+responseStr );
				}
				}
				 else
				 {
					 
					 // The background branch saves the job first. The client's reply is the save
					 // result after the same reshaping as foreground replies, and the event runs
					 // later in a separate thread started only when that result is non-empty.
					 BckgrndProcessEJB bckgrndProcess = new BckgrndProcessEJB();
					 responseStr = bckgrndProcess.saveBckgrndProcessData(isBckgrndProcess, objName, strObjType,eventCode, detailDomStr , transDomStr , strRequestParams,userInfo.getLoginCode(), userInfo.getSiteCode(), userInfo);
					 BaseLogger.log( "3",userInfo,editorId,"final responseStr::[ "+ responseStr +" ]");
					 // Fire Process base on Background Job ID.
					 if(checkNull(responseStr).length() > 0)
					 {
						 // The job id is read from the save result so the thread can set the job's
						 // JOB_STAT when it finishes; NOTIFYBY selects EMAIL, SMS or
						 // PUSH_NOTIFICATION in notifyBy.
						 final String jobId = bckgrndProcess.getJobIdFromXML(responseStr);
						 final String notifyBy = request.getParameter("NOTIFYBY");
						 BaseLogger.log("3", userInfo, editorId,"notifyBy::[ "+ notifyBy +" ]");
						 processRunInBackground(transDomStr,detailDomStr,genericUtility,strRequestParams,sess,editorId,transDB,objName,eventCode,forcedSave,isGWTProcess,userInfo,notifyBy,jobId);
					}
					 BaseLogger.log( "3",userInfo,editorId," responseStr from BckgrndProcess : Detail Dom \n: " +responseStr);
				 }
				
				// Opr Start and Opr End both carry this one timestamp, taken after the work and
				// formatted with CommonConstants.DISP_DATETIME_FORMAT.
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat formatter = new SimpleDateFormat(CommonConstants.DISP_DATETIME_FORMAT);
				String currentDateTime = formatter.format(cal.getTime());
				String msg = "UserId : " + userInfo.getLoginCode() + ", Obj Name : " + objName + ", Login site : "
						+ userInfo.getSiteCode() + ", Operation : " + eventCode + ", Opr Start : " +  currentDateTime+ ", Opr End : " +  currentDateTime+ ", Terminal : " + userInfo.getRemoteHost();
				BaseLogger.info(msg);
				
			}
			// Reshaping runs for any non-empty reply. count numbers new domID values from 1;
			// formNum is FORM_NO + 1 and prevFormNo FORM_NO - 1, e.g. FORM_NO "2" gives 3 and 1.
			if(responseStr != null && !"".equalsIgnoreCase(responseStr)) {
			int count=1; int formNum = Integer.parseInt(formNo) + count;
			int prevFormNo = Integer.parseInt(formNo) - 1;
			String frstTagName = "", lastTagName = "";
			BaseLogger.log("3", userInfo, editorId,
					"eventCode ["+eventCode+"] formNo ["+formNo+"]");
			// The expected Detail tag follows the action: get_data targets the next form, previous
			// the earlier one, any other action FORM_NO itself, e.g. FORM_NO 2 gives Detail3,
			// Detail1 or Detail2.
			if(eventCode.equalsIgnoreCase("get_data")){
				frstTagName = "<Detail"+formNum+">";
				lastTagName = "</Detail"+formNum+">";
			}else if(eventCode.equalsIgnoreCase("previous")){
				frstTagName = "<Detail"+prevFormNo+">";
				lastTagName = "</Detail"+prevFormNo+">";	
			}else if(!"".equalsIgnoreCase(formNo)){
				frstTagName = "<Detail"+formNo+">";
				lastTagName = "</Detail"+formNo+">";
			}
			BaseLogger.log("3", userInfo, editorId,
					"frstTagName ["+frstTagName+"] lastTagName ["+lastTagName+"]");
			// When the expected tag is absent, every plain <Detail> and </Detail> is renamed to
			// it, e.g. to <Detail3> for get_data on form 2; tags with attributes or numbers are
			// left alone.
			if(!responseStr.contains(frstTagName)){
				BaseLogger.log("3", userInfo, editorId, "Inside if cond 518!!!");
				responseStr = responseStr.replaceAll("<Detail>", frstTagName);
				responseStr = responseStr.replaceAll("</Detail>", lastTagName);
			}
			Document responDom = genericUtility.parseString(responseStr);
			
			// Only the first Header0 is handled. Each child whose name contains "Detail" gets
			// defaults for missing attributes: domID from count (1, 2, ... across the unnumbered
			// ones), objContext as formNum and selected as "N".
			if (responDom.getElementsByTagName("Header0").item(0) != null){
				NodeList list = responDom.getElementsByTagName("Header0").item(
						0).getChildNodes();
				BaseLogger.log("3", userInfo, editorId, "Child nodes : "+list.getLength());
							for (int i = 0; i < list.getLength(); i++) {
								Node transDomChildNode = null;
								if (list.item(i) != null) {
									transDomChildNode = list.item(i);
									if(transDomChildNode.getNodeName().indexOf("Detail") != -1){
										String currDomID = "";
									if (transDomChildNode.getAttributes().getNamedItem("domID") != null) {
									BaseLogger.log("3", userInfo, editorId,
											"if cond of response 489!!!");
									currDomID = transDomChildNode
											.getAttributes().getNamedItem(
													"domID").getNodeValue();
								} else {
									BaseLogger.log("3", userInfo, editorId,
											"else cond of response 494!!!");
									((Element) transDomChildNode)
											.setAttribute("domID", String
													.valueOf(count++));

								}

								if (transDomChildNode.getAttributes()
										.getNamedItem("objContext") == null) {
									BaseLogger.log("3" ,userInfo,editorId,
											"else cond of response 517!!!");
									((Element) transDomChildNode)
											.setAttribute("objContext",
													String.valueOf(formNum));
								}

								if (transDomChildNode.getAttributes()
										.getNamedItem("selected") == null) {
									BaseLogger.log("3", userInfo, editorId,
											"else cond of response 524!!!");
									((Element) transDomChildNode)
											.setAttribute("selected",
													String.valueOf("N"));
								}
								NodeList childlist = transDomChildNode
										.getChildNodes();
								BaseLogger.log("3", userInfo, editorId,
										"Child nodes 91!!!!: "+childlist.getLength());
								// An attribute element is inserted before the first child that is
								// not a text node, unless that child already is an attribute; the
								// scan stops at that child.
								for (int j = 0; j < childlist.getLength(); j++) {
									Node childNode = null;
									if (childlist.item(j) != null) {
										childNode = childlist.item(j);
										BaseLogger.log("3", userInfo,
																editorId,
																"before if ");
									if (!"#text".equals(childNode.getNodeName())) {
									if (childNode.getNodeName().equalsIgnoreCase("attribute")) {
										break;
									} else if (!childNode
											.getNodeName()
											.equalsIgnoreCase("attribute")) {
										BaseLogger.log("3", userInfo,
																editorId,
																"Tester !!!!INside if cond 529!!!!");
										// The inserted node is parsed from this literal and
										// imported into the reply document, carrying empty
										// pkNames, status and updateFlag and selected N.
										String attributeNode = "<attribute pkNames='' status='' updateFlag='' selected='N'/>";
										Document attributeDom = genericUtility
																.parseString(attributeNode);
										if (attributeDom
												.getElementsByTagName(
														"attribute")
												.item(0) != null) {
											Node attriNode = attributeDom
													.getElementsByTagName(
															"attribute")
													.item(0);
											BaseLogger.log("3",userInfo,editorId,"inside if 537");
											transDomChildNode.insertBefore(responDom.importNode(attriNode,true),childNode);
											break;
										}
									}
									}
								}
							}
							}
					}
				}
			}
			// The reply is serialized again from the DOM, so the attributes and nodes added above
			// are part of what is sent.
			responseStr = genericUtility.serializeDom(responDom);
			}
			// RIA Wizard
			if ("process".equalsIgnoreCase(eventCode)
					&& !"true".equalsIgnoreCase(isBckgrndProcess))
			{
				// A foreground process gets reply~#~summaryXsl~#~summaryXml, e.g.
				// "<Root/>~#~sum.xsl~#~po~<Detail1/>"; getSummaryXMLString reads the kept detail
				// XML and, for Infinispan, removes it.
				summaryXMLString = getSummaryXMLString(finalKey, objName,
						userInfo);
				BaseLogger.log("3", userInfo, editorId,
						"Inside ProcessServlet summaryXMLString 876!!!!["
								+ summaryXMLString + "]");

					responseStr = responseStr + "~#~" + currentSummaryXsl
							+ "~#~" + summaryXMLString;
					BaseLogger.log("3", userInfo, editorId,
							"responseStr 820!!!!! [" + responseStr + "]");
			}
			// Non-GWT clients get the whole string URL-encoded in CommonConstants.ENCODING under a
			// form-urlencoded type; GWT clients get the XML as text/xml.
			if (!"Y".equalsIgnoreCase(isGWTProcess)) {
				request.setCharacterEncoding(CommonConstants.ENCODING);
				BaseLogger.log("3", userInfo, editorId,
						"responseStr from Server :\n" + responseStr);
				response.setContentType("application/x-www-form-urlencoded; charset="
						+ CommonConstants.ENCODING);
				responseStr = URLEncoder.encode(responseStr, CommonConstants.ENCODING);
			} else {
				request.setCharacterEncoding(CommonConstants.ENCODING);
				response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			}

			// The buffer is sized to the reply bytes before the stream is opened, then the bytes
			// are written, flushed and the stream closed.
			byte[] responseStrByte = responseStr.getBytes();
			response.setBufferSize(responseStrByte.length);
			outputStream = response.getOutputStream();
			outputStream.write(responseStr.getBytes());
			outputStream.flush();
			outputStream.close();
		} catch (ITMException itme) {
			// An ITMException ends the Pending log row and any audit entry as Exception, then its
			// message is sent as text/html with no-cache set.
			try {
				if (userEventLogEJB != null && userInfo != null) {
					userEventLogEJB.updateEventLog(userInfo.getLoginCode(),
							objName, userInfo.getSesstionId(), tempeditorId,
							"EDIT", eventCode, startTime, new Date(), "",
							"Not Applicable", "Exception", "SA", itme
									.getMessage());
				}
				if (!"".equalsIgnoreCase(auditTranId)) {
					auditTrailExt.updateAuditResponse(auditTranId, "Exception",
							itme.getMessage(), userInfo);
				}
				String itmExpMsg = itme.getMessage();
				BaseLogger.log("0", userInfo, null,
						"ProcessServlet.doPost() : ITMException Msg["
								+ itmExpMsg + "]");
				response.setHeader("Cache-Control", "no-cache");
				response
						.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				response.getWriter().write(itmExpMsg);
				response.getWriter().flush();
				response.getWriter().close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			
			// Other exceptions are wrapped only to get a message for the log row and audit entry;
			// the reply format depends on the session's ERR_MSG.
			try {
				ITMException ie = new ITMException(e);
				if (userEventLogEJB != null && userInfo != null) {
					userEventLogEJB.updateEventLog(userInfo.getLoginCode(),
							objName, userInfo.getSesstionId(), tempeditorId,
							"EDIT", eventCode, startTime, new Date(), "",
							"Not Applicable", "Exception", "SA", ie
									.getMessage());
				}
				if (!"".equalsIgnoreCase(auditTranId)) {
					auditTrailExt.updateAuditResponse(auditTranId, "Exception",
							ie.getMessage(), userInfo);
				}
				BaseLogger.log("0", userInfo, null,
						"ProcessServlet.doPost() Exception:[" + e + "]");
				PrintWriter writer = response.getWriter();

				response
						.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				e.printStackTrace();

				E12GenericUtility genericUtility = new E12GenericUtility();
				String errMsg = "";

				// ERR_MSG is the session attribute that executeSystemEvent sets to INVALID_DATA on
				// failure. Without it the reply is the XML from createErrorString; with it, text
				// such as "ERR_MSG :INVALID_DATA".
				if (request.getSession().getAttribute("ERR_MSG") == null) {
					response
							.setContentType("text/xml; charset=" + CommonConstants.ENCODING);

					errMsg = genericUtility.createErrorString(e);
				} else {
					String sessMsg = (String) request.getSession()
							.getAttribute("ERR_MSG");
					
					response
							.setContentType("text/html; charset=" + CommonConstants.ENCODING);
					errMsg = "ERR_MSG :" + sessMsg;
				}

				response.setContentLength(errMsg.length());
				writer.println(errMsg);
				writer.flush();
				writer.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	} // End method doPost

	/**
	 * This method is used to execute the system event, and used to get the
	 * response data from the server.
	 * 
	 * @param strObjName
	 *            Object name
	 * @param strSysEvent
	 *            system event
	 * @param transDomStr
	 *            Transaction DOM
	 * @param detailDomStr
	 *            DETAIL DOM
	 * @param strxtraParams
	 *            Extra request parameters
	 * @param session
	 *            HttpSession object
	 * @return retStr Result string
	 * @throws ITMException
	 */
	private String executeSystemEvent(String strObjName, String strSysEvent,
			String transDomStr, String detailDomStr, String strxtraParams,
			HttpSession session, String editorId, UserInfoBean userInfo)
			throws ITMException {
		String retStr = "";
		UserEventLogEJB userEventLogEJB = new UserEventLogEJB();
		Date startTime = new Date();
		String tempeditorId = "";
		// Runs one event on a new EventManagerEJB, passing userInfo only through setUserInfo. A
		// Pending log row is opened first and marked Success or Exception afterwards, both with
		// this call's startTime and tempeditorId.
		try {
			EventManagerEJB eventManager = new EventManagerEJB();

			tempeditorId = editorId;
			if (tempeditorId != null && tempeditorId.contains(userInfo.getLoginCode())) {
				tempeditorId = tempeditorId.substring(userInfo.getLoginCode()
						.length());
			}
			if ("".equalsIgnoreCase(tempeditorId)) {
				tempeditorId = (new Date().getTime()) + "";
			}
			if (userEventLogEJB != null && userInfo != null) {
				userEventLogEJB.setEventLog(userInfo.getLoginCode(), strObjName, userInfo
						.getSesstionId(), tempeditorId, "EDIT", strSysEvent,
						startTime, null, "domId:[1]", "Not Applicable",
						"Pending", "SA", "");

			}
			eventManager.setUserInfo(userInfo);
			// The null third argument and the "1" last argument are fixed in this method; callers
			// choose the object, event, trans DOM, detail DOM and extra parameters.
			retStr = eventManager.executeSystemEvent(strObjName, strSysEvent,
					null, transDomStr, detailDomStr, strxtraParams, "1");
			if (userEventLogEJB != null && userInfo != null) {
				userEventLogEJB.updateEventLog(userInfo.getLoginCode(), strObjName,
						userInfo.getSesstionId(), tempeditorId, "EDIT",
						strSysEvent, startTime, new Date(), "domId:[1]",
						"Not Applicable", "Success", "SA", "");
			} else {
				BaseLogger
						.log("3",
								userInfo,
								editorId,
								" ============ User info is null then never create event log in executeSystemEvent() method of ProcessServlert.java file");
			}
			// remove() runs only when the event returned normally.
			eventManager.remove();
			eventManager = null;
		} catch (ITMException itme) {
			// On failure the session's ERR_MSG becomes INVALID_DATA before rethrowing, and
			// doPost's generic handler reads it to pick its reply format. An ITMException is
			// rethrown as it is, other exceptions wrapped.
			if (userEventLogEJB != null && userInfo != null) {
				userEventLogEJB.updateEventLog(userInfo.getLoginCode(), strObjName,
						userInfo.getSesstionId(), tempeditorId, "EDIT",
						strSysEvent, startTime, new Date(), "domId:[1]",
						"Not Applicable", "Exception", "SA", itme.getMessage());

			}
			session.setAttribute("ERR_MSG", "INVALID_DATA");
			BaseLogger.log("0", userInfo, editorId,
					"ITMException :ProcessServlet :executeSystemEvent :==>");
			throw itme;
		} catch (Exception e) {
			if (userEventLogEJB != null && userInfo != null) {
				ITMException ie = new ITMException(e);
				userEventLogEJB.updateEventLog(userInfo.getLoginCode(), strObjName,
						userInfo.getSesstionId(), tempeditorId, "EDIT",
						strSysEvent, startTime, new Date(), "domId:[1]",
						"Not Applicable", "Exception", "SA", ie.getMessage());

			}
			session.setAttribute("ERR_MSG", "INVALID_DATA");
			BaseLogger.log("0", userInfo, editorId,
					"Exception :ProcessServlet :executeSystemEvent :==>");
			throw new ITMException(e);
		}
		return retStr;
	} // End method excuteSystemEvent

	/**
	 * Applies "~"-separated name=value pairs to Detail1 one at a time and returns the serialized
	 * detail XML. For fields the object lists for item change, post_item_change runs after each
	 * write and its Detail data is merged in, so later pairs see earlier results.
	 */
	private String applyReqValStr(String detailDomStr, String argNameValStr,
			String objName, UserInfoBean userInfo, String xtra_params,
			HttpSession sess, String editorId) throws ITMException, Exception {
		DBAccessEJB dbAccess;
		try {
			dbAccess = new DBAccessEJB();

			ArrayList<String> itemChangeFieldList = dbAccess
					.getItemChangeElementList(objName, "1", userInfo);

			// StringTokenizer skips empty tokens, so "a=1~~b=2" gives two pairs; only the first
			// "=" splits, so "note=x=y" sets note to "x=y". A token without "=" makes substring(0,
			// -1) throw.
			StringTokenizer argsTokenizer = new StringTokenizer(argNameValStr,
					"~");

			while (argsTokenizer.hasMoreTokens()) {
				NodeList currDetailNodeList = null;
				Document detailDom = null;
				// The detail XML is parsed again for every pair because the previous pair's
				// item-change merge produced a new string.
				detailDom = new E12GenericUtility().parseString(detailDomStr);
				String argsToken = argsTokenizer.nextToken();
				String fieldName = argsToken.substring(0, argsToken
						.indexOf("="));
				String fieldValue = argsToken.substring(argsToken
						.indexOf("=") + 1);

				NodeList detailNodeList = detailDom
						.getElementsByTagName("Detail1");

				// A detail XML without Detail1 leaves the node list null, and the loop below then
				// throws.
				if (detailNodeList.item(0) != null)
					currDetailNodeList = detailNodeList.item(0).getChildNodes();

				for (int i = 0; i < currDetailNodeList.getLength(); i++) {
					Node childNode = currDetailNodeList.item(i);
					if (childNode != null
							&& childNode.getNodeType() == Node.ELEMENT_NODE
							&& childNode.getNodeName().equalsIgnoreCase(
									fieldName)) {

						fieldValue = (fieldValue != null && fieldValue
								.length() > 0) ? fieldValue : "";

						// Only the first same-named element (any case) is set: its first child's
						// value is replaced, or an empty element gets a CDATA child. The
						// item-change test below matches names case-sensitively and runs even when
						// no element matched.
						if (childNode.getFirstChild() != null) {
							childNode.getFirstChild().setNodeValue(fieldValue);
						} else {
							CDATASection cDataSection = detailDom
									.createCDATASection(fieldValue);
							childNode.appendChild(cDataSection);
						}
						break;

					}
				}
				if (itemChangeFieldList.contains(fieldName)) {
					// Header passed as the trans DOM for post_item_change, naming the field as
					// focusedColumn, with the XML encoding declared from the user's character set.
					String tempString = "<?xml version='1.0' encoding='"
							+ userInfo.getCharEnc() + "'?>" + "<Root>"
							+ "<header>" + "<objName><![CDATA[" + objName
							+ "]]></objName>"
							+ "<pageContext><![CDATA[1]]></pageContext>"
							+ "<objContext><![CDATA[1]]></objContext>"
							+ "<editFlag><![CDATA[A]]></editFlag>"
							+ "<focusedColumn><![CDATA[" + fieldName
							+ "]]></focusedColumn>"
							+ "<keyValue><![CDATA[1]]></keyValue>"
							+ "<saveLevel><![CDATA[0]]></saveLevel>"
							+ "<forcedSave><![CDATA[false]]></forcedSave>"
							+ "</header>" + "</Root>";

					// This version calls the (editorId, userInfo) overload, so the event manager
					// receives userInfo only through setUserInfo.
					String responseStr = executeSystemEvent(objName,
							"post_item_change", tempString,
							new E12GenericUtility().serializeDom(detailDom),
							xtra_params, sess, editorId, userInfo);

					detailDomStr = new E12GenericUtility()
							.serializeDom(detailDom);

					if (detailDomStr != null && responseStr != null)
						detailDomStr = applyChgDataToDom(detailDomStr,
								responseStr);
				} else
					detailDomStr = new E12GenericUtility()
							.serializeDom(detailDom);
			}
		} catch (ITMException itmEx) {
			itmEx.printStackTrace();
			throw itmEx;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}

		dbAccess = null;
		return detailDomStr;
	}

	/**
	 * This method is used to get the response string from the given detail dom
	 * string and response dom string
	 * 
	 * @param detailDomString
	 *            Detail DOM
	 * @param responseDomStr
	 *            Response dom string
	 * @return responseDomStr String
	 * @throws Exception
	 */

	private String getRespStrFromDom(String detailDomString,
			String responseDomStr, UserInfoBean userInfo) throws ITMException,
			Exception {
		try {
			Node currDetailDomNode = null;
			Document detailDom = null;
			Document responseDom = null;

			detailDom = new E12GenericUtility().parseString(detailDomString);
			responseDom = new E12GenericUtility().parseString(responseDomStr);

			// Only the first Detail1 of the detail XML and the first Detail of the reply are used.
			Node detailDomNode = detailDom.getElementsByTagName("Detail1")
					.item(0);
			Node responseDomNode = responseDom.getElementsByTagName("Detail")
					.item(0);

			// The reply's Detail must be a direct child of its root for removeChild to succeed;
			// otherwise a DOMException ends the request.
			if (responseDomNode != null
					&& responseDomNode.getNodeType() == Node.ELEMENT_NODE)
				responseDom.getDocumentElement().removeChild(responseDomNode);

			// Without Detail1 the reply comes back with its Detail removed and nothing added.
			// Example: Detail1 holding <attribute/><qty>5</qty> yields
			// <Detail><qty>5</qty></Detail> appended at the end of the reply root.
			if (detailDomNode != null) {
				responseDomNode = responseDom.createElement("Detail");
				responseDom.getDocumentElement().appendChild(responseDomNode);

				// The loop ends at the first null item, after the last child; importNode copies
				// deep because the nodes belong to another document.
				for (int ctr = 0; (currDetailDomNode = detailDomNode
						.getChildNodes().item(ctr)) != null; ctr++) {
					if (currDetailDomNode.getNodeType() == Node.ELEMENT_NODE
							&& !currDetailDomNode.getNodeName()
									.equalsIgnoreCase("attribute"))
						responseDomNode.appendChild(responseDomNode
								.getOwnerDocument().importNode(currDetailDomNode,
										true));
				}
			}
			responseDomStr = new E12GenericUtility()
					.serializeDom(responseDom);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		BaseLogger.log("2", userInfo, null, "Return ResponseString : getRespStrFromDom "
				+ responseDomStr);
		return responseDomStr;
	}

	/**
	 * This method is used to apply the data returned from the server into the
	 * Detail Dom
	 * 
	 * @param detailDomStr
	 *            Detail dom string
	 * @param chgDataStr
	 *            Changed data string
	 * @return String Detail dom string
	 * @throws ITMException
	 */
	private String applyChgDataToDom(String detailDomStr, String chgDataStr)
			throws ITMException, Exception {
		try {

			Document chgDataDom = null, detailDom = null;

			// An empty or null chgDataStr, or a missing Detail1 or Detail, returns detailDomStr
			// unchanged without serializing it again.
			detailDom = new E12GenericUtility().parseString(detailDomStr);

			chgDataDom = (chgDataStr != null && chgDataStr.length() > 0) ? new E12GenericUtility()
					.parseString(chgDataStr)
					: null;

			Node chgDataDomRootNode = (chgDataDom != null) ? chgDataDom
					.getElementsByTagName("Detail").item(0) : null;

			Node detailDomNode = detailDom.getElementsByTagName("Detail1")
					.item(0);

			if (detailDomNode != null && chgDataDomRootNode != null) {
				Node currChgDetailNode = null;

				NodeList detailDomNodeList = detailDomNode.getChildNodes();
				// The length is read once; replaceChild swaps a node in place, so the live list
				// keeps its length and positions during the loop.
				int detailDomNodeListLen = detailDomNodeList.getLength();

				// Loop on changed data detail dom nodes
				for (int ctr = 0; (currChgDetailNode = chgDataDomRootNode
						.getChildNodes().item(ctr)) != null; ctr++) {
					// For each element of the reply's Detail, the first same-named Detail1 element
					// (any case) is updated and the search stops; reply elements without a match
					// are ignored. Example: Detail1 <qty>5</qty><rate/> with reply
					// <qty>7</qty><rate>10</rate> ends as <qty>7</qty><rate>10</rate>.
					if (currChgDetailNode.getNodeType() == Node.ELEMENT_NODE) {
						// Loop on detail dom nodes
						for (int detCtr = 0; detCtr < detailDomNodeListLen; detCtr++) {
							Node detailDomChildNode = detailDomNodeList
									.item(detCtr);
							if (detailDomChildNode != null
									&& detailDomChildNode.getNodeType() == Node.ELEMENT_NODE
									&& currChgDetailNode.getNodeName()
											.equalsIgnoreCase(
													detailDomChildNode
															.getNodeName())) {
								// With both first children present only the value is copied, null
								// becoming "". An empty reply element replaces the filled one,
								// clearing it, and an empty Detail1 element is replaced by a copy
								// of the reply element.
								if (detailDomChildNode.getFirstChild() != null) {
									if (currChgDetailNode.getFirstChild() != null) {
										String currChgNodeVal = currChgDetailNode
												.getFirstChild().getNodeValue();
										detailDomChildNode
												.getFirstChild()
												.setNodeValue(
														(currChgNodeVal == null || currChgNodeVal
																.length() == 0) ? ""
																: currChgNodeVal);
									} else {
										// This replaces through Detail1, the parent of the old
										// node.
										detailDomNode
												.replaceChild(
														detailDom.importNode(
																currChgDetailNode,
																true),
														detailDomChildNode);
									}
								} else {
									detailDomNode
											.replaceChild(detailDomNode
													.getOwnerDocument()
													.importNode(
															currChgDetailNode,
															true),
													detailDomChildNode);
								}
								break;
							}
						}
					}
				}
				detailDomStr = new E12GenericUtility().serializeDom(detailDom);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return detailDomStr;
	}

	/**
	 * Builds a new context from AppConnectParm properties on each call; the local ctx here is
	 * separate from the static field, which doPost sets from this result.
	 */
	private InitialContext getInitialContext(UserInfoBean userInfo) throws ITMException {
		InitialContext ctx = null;

		try {
			final AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty());
		} catch (ITMException itme) {
			BaseLogger.log("0", userInfo, null, "ITMException :ProcessServlet :getInitialContext :==>");
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :ProcessServlet :getInitialContext :==>");
			throw new ITMException(e);
		}
		return ctx;
	}

	@SuppressWarnings("unchecked")
	private void debug(HttpServletRequest request, UserInfoBean userInfo) {
		// Logs every request parameter name and value at level 3.
		for (Enumeration paramNames = request.getParameterNames(); paramNames
				.hasMoreElements();) {
			String param = (String) paramNames.nextElement();
			BaseLogger.log("3", userInfo, null, "Parameter Name:" + param);
			BaseLogger.log("3", userInfo, null, "Parameter Value:" + request.getParameter(param));
		}

	}

	/**
	 * Returns "" for null or empty input and also when decoding fails, since the exception is
	 * swallowed; otherwise the URL-decoded text, e.g. "a%20b" gives "a b".
	 */
	private String getDecodedStr(String inputStr) {
		String decodedStr = "";
		try {
			if (inputStr != null && inputStr.length() > 0) {
				decodedStr = URLDecoder.decode(inputStr, CommonConstants.ENCODING);
			}
		} catch (Exception exception) {
		}
		return decodedStr;
	}

	/**
	 * This method is used to execute the system event, and used to get the
	 * response data from the server.
	 * 
	 * @param strObjName
	 *            Object name
	 * @param strSysEvent
	 *            system event
	 * @param transDomStr
	 *            Transaction DOM
	 * @param detailDomStr
	 *            DETAIL DOM
	 * @param strxtraParams
	 *            Extra request parameters
	 * @param session
	 *            HttpSession object
	 * @return retStr Result string
	 * @throws ITMException
	 */
	private String executeSystemEvent(String strObjName, String strSysEvent,
			String transDomStr, String detailDomStr, String strxtraParams,
			HttpSession session, UserInfoBean userInfo, String editorId)
			throws ITMException {
		String retStr = "";
		UserEventLogEJB userEventLogEJB = new UserEventLogEJB();
		String tempeditorId = "";
		Date startTime = new Date();
		// Differs from the other overload by passing userInfo as the last argument to
		// EventManagerEJB.executeSystemEvent and by working out tempeditorId only when userInfo is
		// non-null.
		try {
			EventManagerEJB eventManager = new EventManagerEJB();
			eventManager.setUserInfo(userInfo);
			tempeditorId = editorId;
			if (userEventLogEJB != null && userInfo != null) {
				if (tempeditorId != null && tempeditorId.contains(userInfo.getLoginCode())) {
					tempeditorId = tempeditorId.substring(userInfo
							.getLoginCode().length());
				}
				if ("".equalsIgnoreCase(tempeditorId)) {
					tempeditorId = (new Date().getTime()) + "";
				}
				userEventLogEJB.setEventLog(userInfo.getLoginCode(), strObjName,
						userInfo.getSesstionId(), tempeditorId, "EDIT",
						strSysEvent, startTime, null, "domId:[1]",
						"Not Applicable", "Pending", "SA", "");
			}
			retStr = eventManager.executeSystemEvent(strObjName, strSysEvent,
					null, transDomStr, detailDomStr, strxtraParams, "1",
					userInfo);
			if (userEventLogEJB != null && userInfo != null) {
				userEventLogEJB.updateEventLog(userInfo.getLoginCode(), strObjName,
						userInfo.getSesstionId(), tempeditorId, "EDIT",
						strSysEvent, startTime, new Date(), "domId:[1]",
						"Not Applicable", "Success", "SA", "");
			} else {
				BaseLogger
						.log("3",
								userInfo,
								editorId,
								" ============ User info is null then never create event log in executeSystemEvent() method of ProcessServlert.java file");
			}
			eventManager.remove();
			eventManager = null;
		} catch (Exception e) {
			// Any failure, ITMException included, is wrapped in a new ITMException after the log
			// row is marked Exception and the session's ERR_MSG is set to INVALID_DATA.
			if (userEventLogEJB != null && userInfo != null) {
				ITMException ie = new ITMException(e);
				userEventLogEJB.updateEventLog(userInfo.getLoginCode(), strObjName,
						userInfo.getSesstionId(), tempeditorId, "EDIT",
						strSysEvent, startTime, new Date(), "domId:[1]",
						"Not Applicable", "Exception", "SA", ie.getMessage());

			}
			session.setAttribute("ERR_MSG", "INVALID_DATA");
			BaseLogger.log("0", userInfo, editorId,
					"Exception :ProcessServlet :executeSystemEvent :==>");
			throw new ITMException(e);
		}
		return retStr;
	} // End method excuteSystemEvent

	/**
	 * Same pair handling as the seven-argument applyReqValStr, except that post_item_change runs
	 * through the (userInfo, editorId) overload with userInfos, while userInfo still supplies the
	 * item-change list and character set.
	 */
	private String applyReqValStr(String detailDomStr, String argNameValStr,
			String objName, UserInfoBean userInfo, String xtra_params,
			HttpSession sess, UserInfoBean userInfos, String editorId)
			throws ITMException, Exception {
		DBAccessEJB dbAccess;
		try {
			dbAccess = new DBAccessEJB();

			ArrayList<String> itemChangeFieldList = dbAccess
					.getItemChangeElementList(objName, "1", userInfo);

			StringTokenizer argsTokenizer = new StringTokenizer(argNameValStr,
					"~");

			while (argsTokenizer.hasMoreTokens()) {
				NodeList currDetailNodeList = null;
				Document detailDom = null;
				detailDom = new E12GenericUtility().parseString(detailDomStr);
				String argsToken = argsTokenizer.nextToken();
				String fieldName = argsToken.substring(0, argsToken
						.indexOf("="));
				String fieldValue = argsToken.substring(argsToken
						.indexOf("=") + 1);

				NodeList detailNodeList = detailDom
						.getElementsByTagName("Detail1");

				if (detailNodeList.item(0) != null)
					currDetailNodeList = detailNodeList.item(0).getChildNodes();

				for (int i = 0; i < currDetailNodeList.getLength(); i++) {
					Node childNode = currDetailNodeList.item(i);
					if (childNode != null
							&& childNode.getNodeType() == Node.ELEMENT_NODE
							&& childNode.getNodeName().equalsIgnoreCase(
									fieldName)) {

						fieldValue = (fieldValue != null && fieldValue
								.length() > 0) ? fieldValue : "";

						if (childNode.getFirstChild() != null) {
							childNode.getFirstChild().setNodeValue(fieldValue);
						} else {
							CDATASection cDataSection = detailDom
									.createCDATASection(fieldValue);
							childNode.appendChild(cDataSection);
						}
						break;

					}
				}
				if (itemChangeFieldList.contains(fieldName)) {
					String tempString = "<?xml version='1.0' encoding='"
							+ userInfo.getCharEnc() + "'?>" + "<Root>"
							+ "<header>" + "<objName><![CDATA[" + objName
							+ "]]></objName>"
							+ "<pageContext><![CDATA[1]]></pageContext>"
							+ "<objContext><![CDATA[1]]></objContext>"
							+ "<editFlag><![CDATA[A]]></editFlag>"
							+ "<focusedColumn><![CDATA[" + fieldName
							+ "]]></focusedColumn>"
							+ "<keyValue><![CDATA[1]]></keyValue>"
							+ "<saveLevel><![CDATA[0]]></saveLevel>"
							+ "<forcedSave><![CDATA[false]]></forcedSave>"
							+ "</header>" + "</Root>";

					// userInfos, not userInfo, is the user the event manager receives for this
					// item change.
					String responseStr = executeSystemEvent(objName,
							"post_item_change", tempString,
							new E12GenericUtility().serializeDom(detailDom),
							xtra_params, sess, userInfos, editorId);

					detailDomStr = new E12GenericUtility()
							.serializeDom(detailDom);

					if (detailDomStr != null && responseStr != null)
						detailDomStr = applyChgDataToDom(detailDomStr,
								responseStr);
				} else
					detailDomStr = new E12GenericUtility()
							.serializeDom(detailDom);
			}
		} catch (ITMException itmEx) {
			itmEx.printStackTrace();
			throw itmEx;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}

		dbAccess = null;
		return detailDomStr;
	}

	/**
	 * Starts a plain Thread so the job runs after the reply is sent; all inputs are final
	 * captures, and failures are only logged there, never reaching the client.
	 */
	public void processRunInBackground(final String transDomStr,final String detailDomStr,final E12GenericUtility  genericUtility,final String strRequestParams,final HttpSession sess,final String editorId,final String transDB,final String objName ,final String eventCode ,final String forcedSave ,final String isGWTProcess,final UserInfoBean userInfo,final String notifyBy,final String jobId)
	{
		 try
		 {
			 Thread t = new Thread()
			 	{
			 		 public void run()
			 	     {
			 			 String finalResponseData = "";
			 			 String responseStr = "";
			 			 HashMap objDetailMap = null;
			 			UserEventLogEJB userEventLogEJB = new UserEventLogEJB();
			 			String tempeditorId = "" ;
			 			Date startTime = new Date(); 
			 			try
			 			{
							boolean retFlag =  false;
			 				// Same extra parameters as doPost builds for a foreground run, rebuilt
			 				// from the captured user.
			 				String xtra_params = "loginCode="+ userInfo.getLoginCode() + XTRA_PARAMS_SEPARATOR + "loginEmpCode="+ userInfo.getEmpCode() + XTRA_PARAMS_SEPARATOR + "loginSiteCode="+ userInfo.getSiteCode() + XTRA_PARAMS_SEPARATOR + "entityCode="+ userInfo.getEntityCode() + XTRA_PARAMS_SEPARATOR + "profileId="+ userInfo.getProfileId() + XTRA_PARAMS_SEPARATOR + "userType="+ userInfo.getUserType()+ XTRA_PARAMS_SEPARATOR + "runMode="+ "I" + XTRA_PARAMS_SEPARATOR + "user_lang=en"+ XTRA_PARAMS_SEPARATOR + "user_country=US"+ XTRA_PARAMS_SEPARATOR + "site_code="+ userInfo.getSiteCode() + XTRA_PARAMS_SEPARATOR + "termId="+ userInfo.getRemoteHost();
			 				DBAccessEJB dbAccessEjb = new DBAccessEJB();
			 				String execType = "";
			 				BckgrndProcessEJB bckGrndProcessEjb = new BckgrndProcessEJB();
								// As in doPost, objDetailMap and the queue check need a non-blank
								// transDB; otherwise retFlag stays false and the queue rejection
								// is not taken.
								if(transDB != null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length() > 0)
								{
									objDetailMap = dbAccessEjb.getObjDetailMap(objName, userInfo);
								    retFlag = bckGrndProcessEjb.checkProcessInBG( objName, execType, userInfo.getSiteCode(), userInfo);
									
								}
								// objDetailMap is only filled when transDB is non-blank. With a
								// blank transDB execType is "".
								execType = objDetailMap == null ? "" : (String) objDetailMap.get("EXEC_TYPE");
								execType = execType == null ? "" : execType;
								if(!retFlag)
								{
								String chgTerm;
								chgTerm = userInfo.getRemoteHostName();
							
								if ( chgTerm != null && chgTerm.length() > 15 )
								{
									chgTerm = chgTerm.substring(0,15);
								}
								else if ( chgTerm == null || chgTerm.length()==0 )
								{
										chgTerm = userInfo.getRemoteHost();
								}

								// Here the log id is the current time in milliseconds, not derived
								// from editorId, and the argument where doPost passes "EDIT"
								// receives eventCode.
								tempeditorId =  ""+(new Date().getTime());
								if(userEventLogEJB!=null && userInfo!=null){
									userEventLogEJB.setEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),tempeditorId,eventCode,eventCode,startTime,null,"",
										"Not Applicable","Pending","SA","");
								}
								BaseLogger.log("3", userInfo,editorId,"ProcessServlet eventCode 344!!["+eventCode+"] forcedSave ["+forcedSave+"]");
								// Unlike the foreground path there is no consistency check:
								// process or get_data get pre_validate unless FORCESAVE is "true",
								// and any non-blank pre_validate reply takes the place of running
								// the event.
								if (eventCode != null && (eventCode.equalsIgnoreCase("get_data")
										|| eventCode.equalsIgnoreCase("process")) && !"true".equalsIgnoreCase(forcedSave))
								{// preValidate for data firstFormValidation method
									if(transDB != null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length() > 0)
									{
										
										responseStr = executeSystemEvent( objName, "pre_validate", transDomStr,detailDomStr, xtra_params, sess,userInfo, editorId );
									}
									else
									{
										responseStr = executeSystemEvent( objName, "pre_validate", transDomStr,detailDomStr, xtra_params, sess,editorId,userInfo );
									}
								}
								BaseLogger.log("3", userInfo, null,
										"ProcessServlet responseStr 352!!!["+responseStr+"]");
								// checkNull also treats a reply of "null" as empty, so the event
								// runs in that case too.
								if (checkNull(responseStr).trim().length() == 0)
								{
									if(transDB != null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length() > 0)
									{
										
										responseStr = executeSystemEvent( objName, eventCode, transDomStr,detailDomStr, xtra_params, sess,userInfo, editorId );
									}
									else
									{
										
										responseStr = executeSystemEvent( objName, eventCode, transDomStr,detailDomStr, xtra_params, sess,editorId,userInfo );
									}
								}
								if (userEventLogEJB!=null && userInfo!=null){
									userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), tempeditorId, eventCode, eventCode, startTime, new Date(),"","Not Applicable","Success",
											"SA","");
								} else {
									BaseLogger.log("3", userInfo,editorId,
											" ============ User info is null then never create event log in validateData() method of RequestHandlerServlet.java file, action is 'DEL_TRANS' ");
								}
								BaseLogger.log("3", userInfo,editorId,"responseStr["+responseStr+"]");
								}
								else
								{
									responseStr = "<?xml version=\"1.0\"?><Errors><error id=\"\" type=\"E\" "
											+ "column_name=\"\"><message><![CDATA[Error : Posting Unsuccessful]]></message>"
											+ "<description><![CDATA[This job is already in queue Please run in background]]></description>"
											+ "<trace><![CDATA[]]></trace><redirect>1</redirect></error></Errors>";
								}
								
								BaseLogger.log("3", userInfo, null,
										"353--@#@#@#--original-responseStr ["+ responseStr+ "]");
								// Both branches condense the same way, so isGWTProcess does not
								// change the outcome: getResponseFrmXML returns
								// "message~description", "success" or "".
								if ("Y"
										.equalsIgnoreCase(isGWTProcess)
										&& !""
												.equalsIgnoreCase(responseStr)) {
									
									finalResponseData = getResponseFrmXML( responseStr) ;
								}
								else
								{
									finalResponseData = getResponseFrmXML( responseStr) ;
								}
								BaseLogger.log("2", userInfo, null,
										"finalResponseData:: [" + responseStr + "]");
								dbAccessEjb = null;	
								
								// notifyBy is reached only when nothing threw; on an exception the
								// log row is marked Exception and this thread sends no
								// notification and sets no JOB_STAT.
								notifyBy(finalResponseData,userInfo,notifyBy,jobId, objName,  bckGrndProcessEjb);
							 }
			 			catch (Exception e)
						{
			 				if (userEventLogEJB!=null && userInfo!=null){
			 					ITMException ie = new ITMException(e);
								userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), tempeditorId, eventCode, eventCode, startTime, new Date(),"","Not Applicable","Exception",
										"SA",ie.getMessage());
			 				} 
							e.printStackTrace();
							BaseLogger.log("0", null, null,
									"Exception inside thread ae::[ "+ e.getMessage() +" ]");
						}}};
			t.start();
		 } 
		 catch(Exception ae)
			{
				ae.printStackTrace();
				BaseLogger.log("0", null, null,
						"Exception Outside thread ae::[ "+ ae.getMessage() +" ]");
			}
	}

	/**
	 * Sends the job result by EMAIL, SMS or PUSH_NOTIFICATION, then records the job as E when
	 * resultData is the "message~description" of a failed run, otherwise C.
	 */
	private void notifyBy(String resultData,UserInfoBean userInfo, String notifyBy, String jobId, String objName, BckgrndProcessEJB bckGrndProcessEjb)
	{
		String userId = "";
		String jobStat = "";
		String dateString = "";
		String userName = "";
		SimpleDateFormat dateFormat = null;
		HashMap<String, String> updateColmnSet = new HashMap<>();
		
		try
		{
			BaseLogger.log("3", userInfo, null,
					"resultData::[ "+resultData+" ]");
			// The date text uses day, month, two-digit year and a 12-hour clock with an AM/PM
			// marker.
			dateFormat = new SimpleDateFormat("dd/MM/yy hh.mm aa");
			dateString = dateFormat.format(new Date()).toString();
			userName = userInfo.getUserName();
			userId = userInfo.getLoginCode();
			// checkNull makes a null or "null" user name fall back to "User" in greetings.
			if(checkNull(userName).length() == 0)
			{
				userName = "User";
			}
			if ("EMAIL".equals(notifyBy))
			{
				 String messageStr = "";
				 String commonMsgStr = Messages.getString("RequestHandlerServlet_rep_pr_common_msg");
				// A "~" in resultData (getResponseFrmXML's "message~description") marks the job E. The
				// text after the first "~" is the description, and it is sent as the body.
				if (resultData.indexOf("~") != -1) {
					jobStat = "E";
					resultData = resultData.substring(resultData.indexOf("~") + 1);
					// The returned mail result is not read, so JOB_STAT follows only the "~" test
					// on resultData.
					sendMailData(resultData,"Process",userInfo);
				}
				else
				{
					jobStat = "C";
					messageStr = Messages.getString("RequestHandlerServlet_processmsg_1");
					String mailBody = getMailBody(userName,dateString,messageStr,commonMsgStr);
					sendMailData(mailBody,"Process",userInfo);
				}
			}
			else if ("SMS".equals(notifyBy))
			{
			 
				// The SMS success text is the process message, the date and "is completed.", sent
				// with format code BG_PROCESS_CMPL; error text goes with a null format code.
				if (resultData.indexOf("~") != -1) {	//Error occurred
					jobStat = "E";
					resultData = resultData.substring(resultData.indexOf("~") + 1);
					sendSMS(userInfo,resultData,null);
				}	
				else
				{
					jobStat = "C";
					String smsDataStr = Messages.getString("RequestHandlerServlet_processmsg_1") +" "+ dateString + " "+"is completed.";
					sendSMS(userInfo,smsDataStr,"BG_PROCESS_CMPL");
				} 
			}
			else if ("PUSH_NOTIFICATION".equals(notifyBy))
			{
				String postMessage = "";
				ArrayList<String> userIdlist = new ArrayList<>();
						userIdlist.add(userId);
				
				// Push goes to a one-element list holding the user's login; success sets
				// openTarget "T", errors leave it "".
				if (resultData.indexOf("~") != -1) {	//Error occurred
					jobStat = "E";
					resultData = resultData.substring(resultData.indexOf("~") + 1);
					postMessage = resultData;
					new PublishPushNotificationEJB()
					.invockPushNotification(postMessage, userName,"",
					 "",userIdlist, "",userId, " ",userId,0,userInfo);
				}
				else
				{
					String openTarget = "";
					jobStat = "C";
					postMessage = Messages.getString("RequestHandlerServlet_processmsg_1") +" "+ dateString + " "+"is completed.";
					openTarget = "T";
					new PublishPushNotificationEJB()
					.invockPushNotification(postMessage, userName,openTarget,
					 "",userIdlist, "",userId, " ",userId,0,userInfo);
				}
			}
			
			// Any other notifyBy value, null included, sends nothing and records JOB_STAT as "".
			updateColmnSet.put("JOB_STAT", jobStat);
			bckGrndProcessEjb.updateBackgroundJob(jobId, updateColmnSet, objName, userId, userInfo);
		}
		catch(Exception ae)
		{
			ae.printStackTrace();
			 BaseLogger.log("0", null, null,
				 "Exception in notifyBy::[ "+ ae.getMessage() +" ]");
		}
	}
	private String getResponseFrmXML( String responseStr)
	{
		String message = "", description = "", trace = "", typeNodeValue = "";
		String responseMsgStr = "";
		
		try
		{
			BaseLogger.log("9", null, null,
					"Xml String::[ "+ responseStr +" ]");
			// A parse or lookup failure is caught at the end and leaves the result "", which
			// notifyBy treats like success because it holds no "~".
			Document currentDetailNode = new E12GenericUtility().parseString(responseStr);
			if (currentDetailNode.getElementsByTagName("Errors").item(0) != null)
			{
				Node errorNode = currentDetailNode.getElementsByTagName("error").item(0);
				Node typeNode = errorNode.getAttributes().getNamedItem("type");
				typeNodeValue = typeNode.getNodeValue();
				BaseLogger.log("3", null, null,
						"------*** Error type is ["+ typeNodeValue + "]");
				// Types W and P, and E in the next branch, read the same fields from the first
				// error: message and description from their first child, trace only if present.
				// Other types leave all three as "".
				if ("W".equals(typeNodeValue.trim()) || "P".equals(typeNodeValue.trim()))
				{
					NodeList errorNodeList = currentDetailNode.getElementsByTagName("error");
					Node nodeaa = errorNodeList.item(0);
					NodeList childList = nodeaa.getChildNodes();

					 for (int i = 0; i < childList.getLength(); i++)
					{
						Node firstItemNode = childList.item(i);
						if (firstItemNode.getNodeType() == Node.ELEMENT_NODE)
						{
							BaseLogger.log("3", null, null,
									"368----" + firstItemNode.getNodeName());
									if ("message".equals(firstItemNode.getNodeName()))
									{
										message = firstItemNode.getFirstChild().getNodeValue();
									}
									else if ("description".equals( firstItemNode.getNodeName()))
									{
										description = firstItemNode.getFirstChild().getNodeValue();
									}
									else if ("trace".equals(firstItemNode.getNodeName()))
									{
										if (firstItemNode.getFirstChild() != null)
										{
											trace = firstItemNode.getFirstChild().getNodeValue();
										}
									}
						}
					 }
				}
				else if ("E".equals(typeNodeValue.trim()))
				{
					NodeList errorNodeList = currentDetailNode.getElementsByTagName("error");
					Node nodeaa = errorNodeList.item(0);
					NodeList childList = nodeaa.getChildNodes();

					 for (int i = 0; i < childList.getLength(); i++)
					{
						Node firstItemNode = childList.item(i);
						if (firstItemNode.getNodeType() == Node.ELEMENT_NODE)
						{
							BaseLogger.log("3", null, null,
									"Node name----" + firstItemNode.getNodeName());
									if ("message".equals(firstItemNode.getNodeName()))
									{
										message = firstItemNode.getFirstChild().getNodeValue();
									}
									else if ("description".equals( firstItemNode.getNodeName()))
									{
										description = firstItemNode.getFirstChild().getNodeValue();
									}
									else if ("trace".equals(firstItemNode.getNodeName()))
									{
										if (firstItemNode.getFirstChild() != null)
										{
											trace = firstItemNode.getFirstChild().getNodeValue();
										}
									}
						}
					 }
				}
			}
			// A warning or an error (type W or E; a pre_validate warning stops the run), or a message
			// containing "Error" or "Exception", yields "message~description". Every other outcome,
			// including P and non-XML replies, collapses to "success".
			if("W".equals(typeNodeValue.trim()) || "E".equals(typeNodeValue.trim()) || message.indexOf("Error") != -1 || message.indexOf("Exception") != -1)
			{
				// Example: type W with message "Low stock" and description "Qty 2 short" gives
				// "Low stock~Qty 2 short"; a P reply with message "Saved" gives "success". trace
				// is not used.
				responseMsgStr =  message + "~" +description;
			}
			else
			{
				responseMsgStr = "success";
			}
		}
		catch(Exception ae)
		{
			ae.printStackTrace();
			BaseLogger.log("0", null, null,
					"Exception in getResponseFrmXML::[ "+ ae.getMessage() +" ]");
		}
		BaseLogger.log("9", null, null,
				"Result responseMsgStr::[ "+ responseMsgStr +" ]");
		return responseMsgStr;
	}

	private String getMailBody(String userName,String dateString,String messageStr,String commonMsgStr)
	{
		StringBuffer mailbody = null;
		try {
			BaseLogger.log("3", null, null,
					"userName::[ "+userName+" ]\n"
					+ "dateString::[ "+dateString+" ]\n"
					+ "messageStr::[ "+messageStr+" ]\n"
					+ "commonMsgStr::[ "+commonMsgStr+" ]");
			// Builds a small HTML page: a greeting paragraph, then messageStr, the date and " is
			// completed.", then commonMsgStr as the last paragraph.
			mailbody = new StringBuffer("<html><head>");
			mailbody.append("</head>");
			mailbody.append("<body>");
			mailbody.append("<p>").append("Dear " + userName + ",")
					.append("</p>");
			mailbody.append("<p>").append(messageStr).append(" ").append(dateString);
			mailbody.append(" is completed.");
			mailbody.append("<p>").append(commonMsgStr).append("</p>");
			mailbody.append("</body>");
			mailbody.append("</html>");
		} catch (Exception e) {
			BaseLogger.log("0", null, null,
					"getReportMailBody Exception:: [ " + e.getMessage() + " ]");
		}
		BaseLogger.log("2", null, null,
				"Result Mailbody:: [ " + mailbody.toString() + " ]");
		return mailbody.toString();
	}

	public String sendMailData(String mailBody, String mailSubject, UserInfoBean userInfo)
	{ 
		String sendMailResult = "";
		StringBuffer mailInfoXml = null;
		String emailID = "";
		EMail emailObj = null;
		try {
			// The email address is looked up by login in the USERS table of the user's transDB; a
			// blank login skips the lookup and leads to the no-email error text.
			String userId = checkNull(userInfo.getLoginCode())
					.trim();
			String transDB = checkNull(userInfo.getTransDB()).trim();
			BaseLogger.log("3", null, null,
					"transDB::[ "+transDB+" ]\n"
							+ "User id::[ "+userId+" ]");
			if (userId.trim().length() > 0)
			{
				DBAccessEJB dbAccess = new DBAccessEJB();
				// quotes are doubled so the login code cannot break out of the literal
				String condition = " CODE = '" + userId.trim().replace("'", "''") + "' ";
				emailID = dbAccess.getDBColumnValue("USERS", "EMAIL_ID",
						condition, transDB);
				dbAccess = null;
			}
			BaseLogger.log("3", null, null,
					"Email Id:::[ "+emailID+" ]");
			// EMail.sendMail receives a MAILINFO XML with type page, the address, subject, body
			// and a text/html message type, each in CDATA.
			if (emailID.trim().length() > 0) {

				emailObj = new EMail();
				mailInfoXml = new StringBuffer();
				mailInfoXml.append("<MAILINFO>");
				mailInfoXml.append("<EMAIL_TYPE><![CDATA[page]]></EMAIL_TYPE>");
				mailInfoXml.append("<TO_ADD><![CDATA[" + emailID
						+ "]]></TO_ADD>");
				mailInfoXml.append("<SUBJECT><![CDATA[" + mailSubject
						+ "]]></SUBJECT>");
				mailInfoXml.append("<MESSAGE><![CDATA[" + mailBody
						+ "]]></MESSAGE>");
				mailInfoXml
						.append("<MESSAGE_TYPE><![CDATA[text/html]]></MESSAGE_TYPE>");
				mailInfoXml.append("</MAILINFO>");
				sendMailResult = emailObj.sendMail(mailInfoXml.toString(),
						null, userInfo);
			} else {
				// Failures come back as text starting "Error:" or "Exception: " instead of being
				// thrown.
				sendMailResult = ("Error")
						+ ":You do not have a registered email id in your profile.";
			}
		} catch (Exception e) {
			sendMailResult = ("Exception") + ": " + e.getMessage();
			BaseLogger.log("0", null, null,
					"[sendMail]Exception in e::[ "+ e.getMessage()+" ]");
		}
		BaseLogger.log("2", null, null,
				"sendMail Result:::[ "+ sendMailResult +" ]");
		return sendMailResult;
	}
	
	public String sendSMS(UserInfoBean userInfo, String smsData, String formatCode)
	{

		String smsResult = null;
		String mobileNo = null;
		try {
			// The mobile number comes from USERS.MOBILE_NO for the login in the user's transDB;
			// without one an "Error:" text is returned and no SMS is sent.
			String loginCode = userInfo.getLoginCode();
			String userName = userInfo.getUserName();
			BaseLogger.log("3", null, null,
					"loginCode::[ "+loginCode+" ]\n"
							+ "User Name::[ "+userName+" ]");
			DBAccessEJB dbAccess = new DBAccessEJB();
			// quotes are doubled so the login code cannot break out of the literal
			String condition = " CODE = '" + loginCode.trim().replace("'", "''") + "' ";
			mobileNo = dbAccess.getDBColumnValue("USERS", "MOBILE_NO", condition, userInfo.getTransDB());
			if (checkNull(mobileNo).length() > 0)
			{
				E12SMSComp smsComp = new E12SMSComp();
				String xtraParams = "loginCode=" + loginCode + "~~loginEmpCode"
						+ loginCode;
				// The SMS component receives a Root with empty Header and Errors and a Detail1
				// named user_authenticate holding the login code and the message text.
				StringBuffer valueXmlString = new StringBuffer(
						"<?xml version=\"1.0\" ?><Root><Header></Header><Errors></Errors>");
				valueXmlString.append("<Detail1 objName = 'user_authenticate'>");
				valueXmlString.append("<code><![CDATA[" + loginCode + "]]></code>");
				valueXmlString.append("<message><![CDATA[" + smsData + "]]></message>");
				valueXmlString.append("</Detail1>");
				valueXmlString.append("</Root>");
				// formatCode is passed through as given: null for error texts and BG_PROCESS_CMPL
				// for a completion from notifyBy.
				smsResult = smsComp.sendSMS(valueXmlString.toString(), formatCode, xtraParams, userInfo);
			} else {
				smsResult = ("Error") + ":You do not have a registered mobile number in your profile.";
			}
		} catch (Exception ae) {
			smsResult = ("Exception") + ": " + ae.getMessage();
			BaseLogger.log("0", null, null, "[getSMS]Exception in ae::[ "+ ae.getMessage()+" ]");
		}
		BaseLogger.log("2", null, null, "SMS Result:::[ "+ smsResult+" ]");
		return smsResult;
	}
	 /**
	  * Maps null or "null" in any case to ""; other input is trimmed. The "null" test runs before
	  * trimming, so " null " returns "null".
	  */
	 private String checkNull(String input) {
		  if (input == null )
		   input = "";
		  else if ("null".equalsIgnoreCase(input))
		   input = "";
		  return input.trim();
		 }
	 
	/**
	 * Returns "objectName~data" from the store that CACHE_OPT selects, or "" when nothing is
	 * found. The Infinispan entry is removed on read, so its data is served once.
	 */
	private String getSummaryXMLString(String finalKey, String objName,
			UserInfoBean userInfo) {
		String userID = userInfo.getLoginCode();
		String xmlData = "";
		// With CACHE_OPT set but no Infinispan object, the result stays "".
		if (CommonConstants.CACHE_OPT!= 0) {
			if (infinispanLocalObj != null) {
		  BaseLogger.log("3", userInfo, null,
		   "Getting values inside infinispan object 1911!!!!["+finalKey+"]");
		  xmlData = infinispanLocalObj.getFormData(finalKey);
		  infinispanLocalObj.remove(finalKey);
		  xmlData = objName + "~" + E12GenericUtility.checkNull(xmlData);
			}	 
		} else {
			// RAHandler path: finalKey is not used; the last RAHandlerTO in the login's list
			// supplies its object and data joined by "~", and a missing or empty list leaves "".
			if (RAHandler.getUserRATO().containsKey(userID)) {
		ArrayList<RAHandlerTO> raHandlerTOs = RAHandler.getUserRATO().get(
				userID);
		if (raHandlerTOs != null && !raHandlerTOs.isEmpty()) {

			RAHandlerTO raHandlerTO = new RAHandlerTO();
			raHandlerTO = raHandlerTOs.get(raHandlerTOs.size() - 1);
			String object = E12GenericUtility.checkNull(raHandlerTO
					.getObject());
			xmlData = object + "~"+ E12GenericUtility.checkNull(raHandlerTO.getData());
		}
			}
		}
		return xmlData;
	}
}
