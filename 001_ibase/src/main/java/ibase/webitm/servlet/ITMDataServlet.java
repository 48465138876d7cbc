/*
 * Serves form data for a web transaction screen as rendered HTML. doPost authenticates the
 * request, reads request parameters and session models, then calls one of three getHTMLData
 * overloads, chosen by the global filter flag or the COPY_DATA action, and writes the result to
 * the response. Each getHTMLData resolves an XSL file through getXSLFileName and fetches XML
 * through getXMLData. getXSLFileName reuses a file under the web-editor XSL path or builds and
 * writes a new one. getXMLData uses the header model's browse query when object and page context
 * are both "1"; otherwise it uses the core model's stateful bean, which is created on first use
 * and kept on that model.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.ITMFilterModel;
import ibase.webitm.bean.ITMTransactionCoreModel;
import ibase.webitm.bean.ITMTransactionHeaderModel;
import ibase.webitm.bean.ITMTransactionModel;
import ibase.webitm.ejb.EventManagerEJB;
import ibase.webitm.ejb.MasterDataEJB;
import ibase.webitm.ejb.MasterStatefulRemote;
import ibase.webitm.ejb.XSLBuilderEJB;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Requests only reach the data-building code when the inherited authenticate(request) accepts
 * them.
 */
public class ITMDataServlet extends ITMAuthenticateServlet {
		
		/**
		 * Set by init together with servletConfig.
		 */
		ServletContext servletContext = null;
		ServletConfig servletConfig=null;		
		public String objName = "";
		public int noOfForms = -1;
		/**
		 * Passed to BaseLogger by doPost. Also read by the getXSLFileName overloads that take no
		 * UserInfoBean parameter. The getHTMLData methods use a local taken from the session
		 * instead.
		 */
		public UserInfoBean userInfo = null;
		/**
		 * Read by both getXMLData variants and appended unchanged into the pkValues element of the
		 * post_item_change header. A null value is appended as the text null.
		 */
		public String pkValues=null;
		public String argFieldValues=null;
		public String chgStr =null;  
		public String valXMLStr = null;
		

		/**
		 * Keeps the config and its servlet context in the fields above.
		 */
		public void init(ServletConfig config) throws ServletException	{
			this.servletConfig=config;			
			servletContext=config.getServletContext();
		}



		/**
		 * GET requests follow exactly the same path as POST.
		 */
		protected void doGet(HttpServletRequest req, HttpServletResponse res)
				throws ServletException {
			doPost(req, res);
		}

		public void doPost(final HttpServletRequest request,
				final HttpServletResponse response) throws ServletException {
			
			// A rejected authentication skips the whole block below, so no body is written to the
			// response.
			String retXml = "";
			ServletOutputStream outputStream = null;
			String responseStr = "";

			try {

				if (Boolean.valueOf(authenticate(request))) {
				HttpSession session = request.getSession();
				// Header model for the browse page, stored under a fixed session key. It is
				// dereferenced below when both contexts are "1".
				ITMTransactionHeaderModel itmTransHdrMdl = (ITMTransactionHeaderModel) session
						.getAttribute("itmTransHdrMdl");				
				ITMTransactionCoreModel itmTransCoreMdl = null;	
     			
				String coreModelID = request.getParameter("CORE_MDL_ID");
				String action = request.getParameter("ACTION");
				// Putting the literal first keeps a null parameter from throwing. The text "null",
				// an empty value and a real null are all treated as missing.
				if ( "null".equalsIgnoreCase(coreModelID) || "".equals(coreModelID) || coreModelID == null ){
					responseStr = "Invalid Session Context";
				}else{
					// Core models are stored in the session under the CORE_MDL_ID value itself.
					itmTransCoreMdl = (ITMTransactionCoreModel) session.getAttribute(coreModelID);
				}	
				String objContext = request.getParameter("OBJ_CTXT");
				if ( "null".equalsIgnoreCase(objContext) || "".equals(objContext) || objContext == null ){
					responseStr = "Invalid Form No.";
				}
				String pgContext = request.getParameter("PG_CTXT");
				if ( "null".equalsIgnoreCase(pgContext) || "".equals(pgContext) || pgContext == null ){
					responseStr = "Invalid Page Context";
				}
				
				ITMTransactionModel itmTransMdl = null;
				// Object and page context "1" together select the header model. The FRML_FLT_VAL
				// values are stored on its filter model so getXMLData can read them from there.
				if ( "1".equals(objContext) && "1".equals(pgContext) ) {
					itmTransMdl = (ITMTransactionModel) itmTransHdrMdl;
					itmTransHdrMdl.getITMFilterModel().setFormalFilterValuesString(request.getParameter("FRML_FLT_VAL"));
				}
				else{						
					itmTransMdl = (ITMTransactionModel) itmTransCoreMdl;
				}

				// Tells the stateful bean which session key its editor lives under, when the bean
				// already exists.
				if ( itmTransCoreMdl != null && itmTransCoreMdl.masterStateful != null ){
					itmTransCoreMdl.masterStateful.setEditorId(coreModelID );
				}		
				
				// This local shadows the objName field. A missing value falls back to the model's
				// object name.
				String objName = request.getParameter("OBJ_NAME");
				if ( "null".equalsIgnoreCase(objName) || "".equals(objName) || objName == null ){
					objName = itmTransMdl.getObjName();
				}
				// When EDIT_FLAG is missing, the model's flag is used. For object context above 1,
				// any flag other than V becomes E. For example, objContext "2" with model flag "A"
				// gives "E", while "V" stays "V". A missing or non-numeric OBJ_CTXT makes parseInt
				// throw, which lands in the generic handler below.
				String editFlag = request.getParameter("EDIT_FLAG");
				if ( "null".equalsIgnoreCase(editFlag) || "".equals(editFlag) || editFlag == null ){
					editFlag = itmTransMdl.getEditFlag();					
					if ( Integer.parseInt(objContext) > 1 && (!("V".equalsIgnoreCase(editFlag)))){
						editFlag = "E";
					}
				}
				// Detail DOM number; defaults to the first.
				String domId = request.getParameter("DOM_ID");
				if ( "null".equalsIgnoreCase(domId) || "".equals(domId) || domId == null ){
					domId = "1";
				}
				
				BaseLogger.log("3", userInfo, null,"\n\nsess.getId()............... :" + session.getId() );   

				// Changed form data; when present, getXMLData validates it before reading data.
				String chgXMLStr = request.getParameter("XML_STR");
				String filterString = request.getParameter("FILTER");
				
				String globalFilterFlag = request.getParameter("GLOBAL_FILTER_FLAG");
				String globalFilterString = request.getParameter("GLOBAL_FILTER_STRING");
				BaseLogger.log("3", userInfo, null,"globalFilterFlag["+globalFilterFlag+"]globalFilterString["+globalFilterString+"]");
				
				// Default editor when none is given
				String editor = checkNull(request.getParameter("EDITOR"));
				if (editor.length() == 0) editor = "WebEditor";
				
				// Only the exact value "Y" takes the global-filter overload, which passes
				// GLOBAL_FILTER_STRING where the other paths pass FILTER. COPY_DATA is checked
				// case-insensitively next. Everything else gets the plain HTML overload.
				if(globalFilterFlag !=  null && globalFilterFlag.equals("Y")){
					responseStr = getHTMLData( objName, objContext, domId, editFlag, pgContext, itmTransHdrMdl, itmTransCoreMdl, chgXMLStr,globalFilterString,
								 globalFilterFlag, session,editor);
				}else if("COPY_DATA".equalsIgnoreCase(action)) {
					responseStr = getHTMLData( objName, objContext, domId, editFlag, pgContext, itmTransHdrMdl, itmTransCoreMdl, chgXMLStr,filterString,
							 session,editor,action); 
				}
				else{
				responseStr = getHTMLData( objName, objContext, domId, editFlag, pgContext, itmTransHdrMdl, itmTransCoreMdl, chgXMLStr,filterString,
										session,editor
				);
			}

				// Writes the chosen result as raw bytes, then flushes and closes the stream.
				response.setBufferSize(1024);
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				OutputStream outStream = (OutputStream) response.getOutputStream();
				outStream.write(responseStr.getBytes());
				outStream.flush();
				outStream.close();
				
			}
		}catch (ITMException itme) {				
			// An ITMException message is treated as error content and turned into a readable
			// description by getErrorMsgDescr. An empty message leaves the response body empty.
			BaseLogger.log("0", userInfo, null,"ITMDataServlet.java itme.getMessage() ["+itme.getMessage()+"]");
			String xmlStr = "";	
			xmlStr = itme.getMessage();
			
			if (!(xmlStr.equals(""))){
				try{
					E12GenericUtility errorProcess = new E12GenericUtility();
					String errMsg =  errorProcess.getErrorMsgDescr(xmlStr);
					
					PrintWriter writer = response.getWriter();
					response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					response.setContentLength(errMsg.length());
					writer.println(errMsg);
					writer.flush();
					writer.close();
					baos.close();
					baos = null;
					writer = null;
					}catch(Exception e) {
						BaseLogger.log("0", userInfo, null," ITMDataServlet.java exception"+e.getMessage());
						e.printStackTrace(); }
			}
		}catch (Exception e) {
			// Any other failure writes its full stack trace into the response body, after an
			// "ERR_MSG :" prefix and an empty message.
			e.printStackTrace();
			try{
				PrintWriter writer = response.getWriter();
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				e.printStackTrace(new PrintStream(baos));
						String errMsg ="";
						response.setContentLength(baos.toString().length());
						writer.println("ERR_MSG :" + errMsg + "\n" + baos.toString());
						writer.flush();
						writer.close();
						baos.close();				
						baos = null;
						writer = null;
				}catch(Exception ex) { ex.printStackTrace(); }
			}
		}
		

		/**
		 * Returns HTML for a form. It reads USER_INFO from the session and packs the profile
		 * resource and editor as "profile~~SEP~~editor", for example "P01~~SEP~~WebEditor". It
		 * then resolves the XSL file, fetches the XML and transforms it. The getXSLFileName
		 * overload depends on whether the user has a transaction DB. An absent USER_INFO makes the
		 * getUserCountry call throw, and the error is rethrown as an ITMException.
		 */
		public String getHTMLData( final String objName, final String objContext, String domId, String editFlag,
									String pgContext, ITMTransactionHeaderModel itmTransHdrMdl, ITMTransactionCoreModel itmTransCoreMdl, String chgXMLStr,String filterString
									,@SuppressWarnings("hiding") HttpSession session,String editor)
								 throws ITMException
		{
			String retHTMLStr = "";	
			
			try
			{
				UserInfoBean userInfo = (UserInfoBean) session.getAttribute("USER_INFO");
				String transDB = "";
				String xslFileName = "";
				String profileId = "";
				String profileIdRes = "";
				BaseLogger.log("3", userInfo, null,"userInfo - "+userInfo);
				
				if(userInfo != null) {
					transDB = userInfo.getTransDB();
					profileIdRes = userInfo.getProfileIdRes();
					profileId = userInfo.getProfileId();
				}
				String propertyEditorDtl = "";
				
				propertyEditorDtl = profileIdRes + "~~SEP~~"+ editor;
				
				BaseLogger.log("3", userInfo, null, "propertyEditorDtl - "+propertyEditorDtl);
				
				// A blank transaction DB, or the text "null", counts as absent and selects the
				// overload that takes the DB string. Otherwise the overload that reads the DB from
				// the UserInfoBean is used.
				if(transDB==null || transDB.trim().equalsIgnoreCase("null") ||  transDB.trim().length()<=0 ) {
					xslFileName = getXSLFileName( objName,  objContext,  editFlag,
							 pgContext,  userInfo.getUserCountry(), userInfo.getUserLanguage(), propertyEditorDtl,
							 transDB);
				}
				else {
					xslFileName = getXSLFileName( objName,  objContext,  editFlag,
					
					 pgContext,  userInfo.getUserCountry(), userInfo.getUserLanguage(), propertyEditorDtl,
					 userInfo);
				}
				// Working directory passed to the transformer for its output file.
				String targetDir = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
				String xmlData = getXMLData( objName,  objContext,  domId,  editFlag,
						 pgContext,  itmTransHdrMdl,  itmTransCoreMdl,  chgXMLStr,filterString);
				// When getXMLData returns null or empty XML, no transform runs and an empty string
				// is returned.
				if (xmlData != null && xmlData.length() > 0){
					retHTMLStr = new E12GenericUtility().transformToString(xslFileName,xmlData, targetDir,"Output", ".html");
				}
			}catch(ITMException itme)  {
				// ITMExceptions pass through unchanged; any other exception is wrapped so callers
				// only handle ITMException.
				throw itme;
			}catch(Exception e) {
				throw new ITMException(e);
			}
			return retHTMLStr;
		}
		/**
		 * Same flow as the overload above, but forwards globalFilterFlag to getXMLData so the
		 * browse query receives it. The transaction-DB test is written the other way round but
		 * picks the same overload in each case.
		 */
		public String getHTMLData( final String objName, final String objContext, String domId, String editFlag,
				String pgContext, ITMTransactionHeaderModel itmTransHdrMdl, ITMTransactionCoreModel itmTransCoreMdl, String chgXMLStr,String filterString,String globalFilterFlag
				,@SuppressWarnings("hiding") HttpSession session,String editor)
			 throws ITMException
		{
			String retHTMLStr = "";
			String xmlData = "";
			try{

				UserInfoBean userInfo = (UserInfoBean) session.getAttribute("USER_INFO");
				String transDB = "";
				String xslFileName = "";
				String profileId = "";
				String profileIdRes = "";
				BaseLogger.log("3", userInfo, null,"userInfo - "+userInfo);
				
				if(userInfo != null) {
					transDB = userInfo.getTransDB();
					profileIdRes = userInfo.getProfileIdRes();
					profileId = userInfo.getProfileId();
				}
				String propertyEditorDtl = "";
				
				propertyEditorDtl = profileIdRes + "~~SEP~~"+ editor;
				
				BaseLogger.log("3", userInfo, null, "propertyEditorDtl - "+propertyEditorDtl);
				
				// Holds profile resource, enterprise, login code and editor. It is filled here,
				// while the getXSLFileName calls below take the packed string instead.
				HashMap<String, String> propEditorInfoMap = new HashMap<String, String>();
				propEditorInfoMap.put("PROFILE_ID_RES", profileIdRes);
				if(userInfo != null) {
					propEditorInfoMap.put("ENTERPRISE_ID_RES", userInfo.getEnterprise());
					propEditorInfoMap.put("USER_ID", userInfo.getLoginCode());
				}
				propEditorInfoMap.put("EDITOR", editor);
								
				if(transDB != null && !transDB.trim().equalsIgnoreCase("null") && transDB.trim().length() > 0 ) {
					xslFileName = getXSLFileName( objName,  objContext,  editFlag,
							 pgContext,  userInfo.getUserCountry(), userInfo.getUserLanguage(), propertyEditorDtl, userInfo );
				}
				else {
					xslFileName = getXSLFileName( objName,  objContext,  editFlag,
							 pgContext,  userInfo.getUserCountry(), userInfo.getUserLanguage(), propertyEditorDtl, transDB );
				}
				
				
				String targetDir = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
				xmlData = getXMLData( objName,  objContext,  domId,  editFlag,
						 pgContext,  itmTransHdrMdl,  itmTransCoreMdl,  chgXMLStr,filterString,globalFilterFlag);
				if (xmlData != null && xmlData.length() > 0){
					retHTMLStr = new E12GenericUtility().transformToString(xslFileName,xmlData, targetDir,"Output", ".html");
				}
			}catch(ITMException itme)  {
				throw itme;
			}catch(Exception e) {
				throw new ITMException(e);
			}
			return retHTMLStr;
		}
		/**
		 * Produces the XML behind a form page. For object and page context both "1", it runs the
		 * browse query from the header model's filter settings. For any other page, it uses the
		 * core model's stateful bean: changed XML is validated first, then the page data is
		 * fetched. In edit mode on page 2, a post_item_change event result is merged into the
		 * data.
		 */
		public String getXMLData( String objName, String objContext, String domId, String editFlag,
				String pgContext, ITMTransactionHeaderModel itmTransHdrMdl, ITMTransactionCoreModel itmTransCoreMdl, String chgXMLStr,String filterString)
		 throws ITMException
	    {

			String retXMLStr = null;
			MasterStatefulRemote masterStatefulRem = null;
			
			try {
				
				UserInfoBean userInfo =null;
				
				// Both contexts are compared with equals on the parameter, so a null objContext or
				// pgContext throws before either branch.
				if (objContext.equals("1") && pgContext.equals("1")){
					userInfo = itmTransHdrMdl.getUserInfo();
					InitialContext ctx = new InitialContext(new AppConnectParm().getProperty());
					MasterDataEJB masterDataEJB = new MasterDataEJB();
					
					ITMFilterModel itmFltrMdl = itmTransHdrMdl.getITMFilterModel();				
					String formalFilterNames = itmFltrMdl.getFormalFilterNamesString();				
					String formalFilterValues = itmFltrMdl.getFormalFilterValuesString();
					String formalFilterTypes = itmFltrMdl.getFormalFilterTypesString();
					String userFilterValues = itmFltrMdl.getUserFilterValuesString();
					// The query runs when no formal filters are defined, or when they are defined
					// and values were supplied. For example, names "site_code" with empty values
					// skip the query. retXMLStr then stays null and the caller renders an empty
					// string.
					if ((formalFilterNames==null || formalFilterNames.length()==0) || ((formalFilterNames!=null && formalFilterNames.length()>0) && (formalFilterValues!=null && formalFilterValues.length()>0)) ){
						//If there are no formal filters directly make a call to datawindow or if Filter values are there for formal filters then go for datawindow call
						retXMLStr = masterDataEJB.getXMLFromDBForBrow( objName, "1", "1", formalFilterValues, formalFilterTypes, filterString,userInfo,true);
					}
					masterDataEJB = null;
					userInfo = null;
					itmFltrMdl = null;
				}else {
					
					// The core path requires both the core model and its userInfo field. Otherwise
					// a message text is returned in place of XML.
					if (itmTransCoreMdl != null && itmTransCoreMdl.userInfo != null){
						
						userInfo = itmTransCoreMdl.getUserInfo();
						
						// The bean is looked up only once per core model and stored on it, so
						// later requests reuse the same stateful instance. masterStatefulRem
						// records that this call created it, for the finally block.
						if  (itmTransCoreMdl.masterStateful == null ){
							InitialContext ctx = new InitialContext(new AppConnectParm().getProperty());
							
							masterStatefulRem = (MasterStatefulRemote) ctx.lookup("ibase/MasterStatefulEJB/remote");
							itmTransCoreMdl.masterStateful = masterStatefulRem;
							
							itmTransCoreMdl.masterStateful.setUserInfo(userInfo);
						}	
				
						 // Validation runs only when changed XML was sent. Any output containing
						 // an Errors element marks the data invalid.
						 String valXMLStr = (chgXMLStr!=null && chgXMLStr.length()>0) ? itmTransCoreMdl.masterStateful.validateAndPerformAction(chgXMLStr, "VAL_DATA") : "";
				boolean  isValid  =  (valXMLStr.indexOf("<Errors>") == -1);	
				if  (isValid) {
					
					retXMLStr = itmTransCoreMdl.masterStateful.getDataXML( objContext, domId, editFlag, pgContext);
					// In edit mode on page 2, merge the post_item_change result into the detail node
					if ((retXMLStr!=null && retXMLStr.length()>0)
									&& ("E".equalsIgnoreCase(editFlag)) 
	                	    && (("2".equals(pgContext))) 
	                	    && ("E".equalsIgnoreCase(itmTransCoreMdl.getEditFlag()))){
						// Builds a single Header0 transaction record for the event. The domId goes
						// into pageContext, the focused column is itm_defaultedit, and the key,
						// tax key and save level are fixed.
						StringBuffer selectedDataBuff = null;
						String tranDomString = "";
						selectedDataBuff = new StringBuffer("<Header0>");

						selectedDataBuff.append("<objName><![CDATA[").append(
								objName).append("]]></objName>");
						selectedDataBuff.append("<pageContext><![CDATA[").append(
								domId).append("]]></pageContext>");
						selectedDataBuff.append("<objContext><![CDATA[").append(
								objContext).append("]]></objContext>");
						selectedDataBuff.append("<editFlag><![CDATA[").append("").append(
								"]]></editFlag>");
						selectedDataBuff.append("<focusedColumn><![CDATA[").append(
						 "itm_defaultedit").append("]]></focusedColumn>");
						selectedDataBuff.append("<action><![CDATA[").append("").append(
						"]]></action>");

						selectedDataBuff.append("<elementName><![CDATA[").append(
								"1").append("]]></elementName>");

						selectedDataBuff.append("<forcedSave><![CDATA[").append("false").append(
						"]]></forcedSave>");
						selectedDataBuff.append("<taxInFocus><![CDATA[").append("false").append(
								"]]></taxInFocus>");
						
						selectedDataBuff.append("<pkValues><![CDATA[").append(pkValues).append(
						"]]></pkValues>");
						selectedDataBuff.append("<keyValue><![CDATA[").append("1").append(
						"]]></keyValue>");
						selectedDataBuff.append("<taxKeyValue><![CDATA[").append("1").append(
						"]]></taxKeyValue>");
						
						selectedDataBuff.append("<saveLevel><![CDATA[").append("0").append(
						"]]></saveLevel>");
						
						selectedDataBuff.append("<description>").append(
								"Header0 members").append("</description>");

						tranDomString = selectedDataBuff.toString();
						
						// Wraps the record in DocumentRoot and group0, the same envelope the event
						// call receives as its transaction DOM.
						String header = "<?xml version='1.0' encoding='UTF-8'?><DocumentRoot><description>Datawindow Root</description><group0><description>Group0 description</description>";
						String footer = "</Header0></group0></DocumentRoot>";
						tranDomString = header + tranDomString + footer;

						String retItemChangeXMLStr = "";

						EventManagerEJB eventManager = new EventManagerEJB();
						// The detail DOM and extra parameters come from the stateful bean, so the
						// event sees the current edit state of this editor.
						retItemChangeXMLStr = eventManager.executeSystemEvent(objName, "post_item_change",objContext+":", tranDomString, itmTransCoreMdl.masterStateful.getDetailDomData(),
								itmTransCoreMdl.masterStateful.getXtraParams(), domId, userInfo);
						
						org.w3c.dom.NodeList detailList = null;
						org.w3c.dom.NodeList retNodeDetailList = null;
						org.w3c.dom.Node retNode = null;
						org.w3c.dom.Document itmChngDom = null;
						org.w3c.dom.NodeList itmChngDomList = null;
						org.w3c.dom.Node itmChngDomNode = null;
						org.w3c.dom.NodeList itemChngDetailList = null;
						int i = 0;
						int j = 0;
						org.w3c.dom.Node newNode = null;
						org.w3c.dom.Document mainDom = null;
						E12GenericUtility genericUtility = new E12GenericUtility();
						
						// Only the first Detail element of each document is used, named from the
						// object context; for example, objContext "2" gives Detail2. Each child of
						// the event's detail replaces the first same-named child (ignoring case)
						// of the data's detail. Children with no match are left out.
						mainDom = genericUtility.parseString(retXMLStr);
						detailList = mainDom.getElementsByTagName("Detail" + objContext);						
						retNode = detailList.item(i);
						if (retNode != null) 
						{
							retNodeDetailList = retNode.getChildNodes();
							itmChngDom = genericUtility.parseString(retItemChangeXMLStr);
							if (itmChngDom != null) 
							{
								itmChngDomList = itmChngDom.getElementsByTagName("Detail" + objContext);
								itmChngDomNode = itmChngDomList.item(i);
								if (itmChngDomNode != null) 
								{
									itemChngDetailList = itmChngDomNode.getChildNodes();
									i = 0;
									for (i = 0; i < itemChngDetailList.getLength(); i++) 
									{
										if(itemChngDetailList.item(i).getNodeName() != null)									
												for (j = 0; j < retNodeDetailList.getLength(); j++)
													if (retNodeDetailList.item(j).getNodeName().equalsIgnoreCase(itemChngDetailList.item(i).getNodeName())) 										
													{
														newNode = itemChngDetailList.item(i).cloneNode(true);
														// The clone still belongs to the event document;
														// adopting it into mainDom is required before
														// replaceChild can insert it.
														mainDom.adoptNode(newNode);
														// Replacing keeps the live child list the same
														// length, and break stops after the first match, so
														// each event child replaces at most one node.
														retNode.replaceChild(newNode, retNodeDetailList.item(j));
														break;
													}
									}
									// The data is re-serialized only when the event result had a
									// matching detail node. Otherwise the getDataXML output is
									// returned unchanged.
									retXMLStr = genericUtility.serializeDom(mainDom);									
								}								
							}
						}
					}
					
					// When changes were validated, the validation output and the page data are
					// returned together under a Data root, with validation output first inside
					// ValData.
					if (chgXMLStr!=null && chgXMLStr.length()>0){
						retXMLStr = new StringBuilder("<?xml version='") .append(CommonConstants.ENCODING).append(
						"' ?><Data><ValData>").append(valXMLStr).append("</ValData>")
						.append(retXMLStr).append("</Data>").toString();
					}
				}else{	
					// Invalid changes return only the validation output, without fetching page
					// data.
					retXMLStr =valXMLStr;
				}
						
				if (itmTransCoreMdl.masterStateful != null && (editFlag.equals("V"))){
				}
				}else{
					// Text comes from the Messages bundle key for a session without user info.
					retXMLStr = Messages.getString("ITMDataServlet_userInfoNotInSession");
				}
				}
		
			}catch (ITMException itme)
			{
				throw itme;
			}catch(Exception e)
			{
				throw new ITMException(e);
			}
			finally{
				// Removes the bean only if this call created it and the model no longer holds it.
				// Since the lookup above stores it on the model, the bean normally stays alive for
				// later requests. A failure during removal is also rethrown as an ITMException.
				try{
					if(masterStatefulRem != null && masterStatefulRem != itmTransCoreMdl.masterStateful) {
						masterStatefulRem.remove();
						masterStatefulRem = null;
					};
				}
				catch(Exception e){
					throw new ITMException(e);
				}
			}

			return retXMLStr;
		}
		
				/**
				 * Same as the getXMLData above, except the browse query also receives
				 * globalFilterFlag.
				 */
				public String getXMLData( String objName, String objContext, String domId, String editFlag,
						String pgContext, ITMTransactionHeaderModel itmTransHdrMdl, ITMTransactionCoreModel itmTransCoreMdl, String chgXMLStr,String filterString,String globalFilterFlag)
				 throws ITMException
			    {

					String retXMLStr = null;
					MasterStatefulRemote masterStatefulRem = null;
					
					try {
						
						UserInfoBean userInfo =null;
						
						if (objContext.equals("1") && pgContext.equals("1")){
							userInfo = itmTransHdrMdl.getUserInfo();
							InitialContext ctx = new InitialContext(new AppConnectParm().getProperty());
							MasterDataEJB masterDataEJB = new MasterDataEJB();
							
							ITMFilterModel itmFltrMdl = itmTransHdrMdl.getITMFilterModel();				
							String formalFilterNames = itmFltrMdl.getFormalFilterNamesString();				
							String formalFilterValues = itmFltrMdl.getFormalFilterValuesString();
							String formalFilterTypes = itmFltrMdl.getFormalFilterTypesString();
							String userFilterValues = itmFltrMdl.getUserFilterValuesString();
							if ((formalFilterNames==null || formalFilterNames.length()==0) || ((formalFilterNames!=null && formalFilterNames.length()>0) && (formalFilterValues!=null && formalFilterValues.length()>0)) ){
								//If there are no formal filters directly make a call to datawindow or if Filter values are there for formal filters then go for datawindow call
								retXMLStr = masterDataEJB.getXMLFromDBForBrow( objName, "1", "1", formalFilterValues, formalFilterTypes, filterString,userInfo,true,globalFilterFlag);
							}
							masterDataEJB = null;
							userInfo = null;
							itmFltrMdl = null;
						}else {
							
							if (itmTransCoreMdl != null && itmTransCoreMdl.userInfo != null){
								
								userInfo = itmTransCoreMdl.getUserInfo();
								
								if  (itmTransCoreMdl.masterStateful == null ){
									InitialContext ctx = new InitialContext(new AppConnectParm().getProperty());
									
									masterStatefulRem = (MasterStatefulRemote) ctx.lookup("ibase/MasterStatefulEJB/remote");
									itmTransCoreMdl.masterStateful = masterStatefulRem;
									
									itmTransCoreMdl.masterStateful.setUserInfo(userInfo);
								}	
						
								 String valXMLStr = (chgXMLStr!=null && chgXMLStr.length()>0) ? itmTransCoreMdl.masterStateful.validateAndPerformAction(chgXMLStr, "VAL_DATA") : "";
						boolean  isValid  =  (valXMLStr.indexOf("<Errors>") == -1);	
						if  (isValid) {
							
							retXMLStr = itmTransCoreMdl.masterStateful.getDataXML( objContext, domId, editFlag, pgContext);
							// In edit mode on page 2, merge the post_item_change result into the detail node
							if ((retXMLStr!=null && retXMLStr.length()>0)
											&& ("E".equalsIgnoreCase(editFlag)) 
			                	    && (("2".equals(pgContext))) 
			                	    && ("E".equalsIgnoreCase(itmTransCoreMdl.getEditFlag()))){
								StringBuffer selectedDataBuff = null;
								String tranDomString = "";
								selectedDataBuff = new StringBuffer("<Header0>");

								selectedDataBuff.append("<objName><![CDATA[").append(
										objName).append("]]></objName>");
								selectedDataBuff.append("<pageContext><![CDATA[").append(
										domId).append("]]></pageContext>");
								selectedDataBuff.append("<objContext><![CDATA[").append(
										objContext).append("]]></objContext>");
								selectedDataBuff.append("<editFlag><![CDATA[").append("").append(
										"]]></editFlag>");
								selectedDataBuff.append("<focusedColumn><![CDATA[").append(
								 "itm_defaultedit").append("]]></focusedColumn>");
								selectedDataBuff.append("<action><![CDATA[").append("").append(
								"]]></action>");

								selectedDataBuff.append("<elementName><![CDATA[").append(
										"1").append("]]></elementName>");

								selectedDataBuff.append("<forcedSave><![CDATA[").append("false").append(
								"]]></forcedSave>");
								selectedDataBuff.append("<taxInFocus><![CDATA[").append("false").append(
										"]]></taxInFocus>");
								
								selectedDataBuff.append("<pkValues><![CDATA[").append(pkValues).append(
								"]]></pkValues>");
								selectedDataBuff.append("<keyValue><![CDATA[").append("1").append(
								"]]></keyValue>");
								selectedDataBuff.append("<taxKeyValue><![CDATA[").append("1").append(
								"]]></taxKeyValue>");
								
								selectedDataBuff.append("<saveLevel><![CDATA[").append("0").append(
								"]]></saveLevel>");
								
								selectedDataBuff.append("<description>").append(
										"Header0 members").append("</description>");

								tranDomString = selectedDataBuff.toString();
								
								String header = "<?xml version='1.0' encoding='UTF-8'?><DocumentRoot><description>Datawindow Root</description><group0><description>Group0 description</description>";
								String footer = "</Header0></group0></DocumentRoot>";
								tranDomString = header + tranDomString + footer;

								String retItemChangeXMLStr = "";

								EventManagerEJB eventManager = new EventManagerEJB();
								retItemChangeXMLStr = eventManager.executeSystemEvent(objName, "post_item_change",objContext+":", tranDomString, itmTransCoreMdl.masterStateful.getDetailDomData(),
										itmTransCoreMdl.masterStateful.getXtraParams(), domId, userInfo);
								
								org.w3c.dom.NodeList detailList = null;
								org.w3c.dom.NodeList retNodeDetailList = null;
								org.w3c.dom.Node retNode = null;
								org.w3c.dom.Document itmChngDom = null;
								org.w3c.dom.NodeList itmChngDomList = null;
								org.w3c.dom.Node itmChngDomNode = null;
								org.w3c.dom.NodeList itemChngDetailList = null;
								int i = 0;
								int j = 0;
								org.w3c.dom.Node newNode = null;
								org.w3c.dom.Document mainDom = null;
								E12GenericUtility genericUtility = new E12GenericUtility();
								
								mainDom = genericUtility.parseString(retXMLStr);
								detailList = mainDom.getElementsByTagName("Detail" + objContext);						
								retNode = detailList.item(i);
								if (retNode != null) 
								{
									retNodeDetailList = retNode.getChildNodes();
									itmChngDom = genericUtility.parseString(retItemChangeXMLStr);
									if (itmChngDom != null) 
									{
										itmChngDomList = itmChngDom.getElementsByTagName("Detail" + objContext);
										itmChngDomNode = itmChngDomList.item(i);
										if (itmChngDomNode != null) 
										{
											itemChngDetailList = itmChngDomNode.getChildNodes();
											i = 0;
											for (i = 0; i < itemChngDetailList.getLength(); i++) 
											{
												if(itemChngDetailList.item(i).getNodeName() != null)									
														for (j = 0; j < retNodeDetailList.getLength(); j++)
															if (retNodeDetailList.item(j).getNodeName().equalsIgnoreCase(itemChngDetailList.item(i).getNodeName())) 										
															{
																newNode = itemChngDetailList.item(i).cloneNode(true);
																mainDom.adoptNode(newNode);
																retNode.replaceChild(newNode, retNodeDetailList.item(j));
																break;
															}
											}
											retXMLStr = genericUtility.serializeDom(mainDom);									
										}								
									}
								}
							}
							
							if (chgXMLStr!=null && chgXMLStr.length()>0){
								retXMLStr = new StringBuilder("<?xml version='") .append(CommonConstants.ENCODING).append(
								"' ?><Data><ValData>").append(valXMLStr).append("</ValData>")
								.append(retXMLStr).append("</Data>").toString();
							}
						}else{
							retXMLStr =valXMLStr;
						}
								
						if (itmTransCoreMdl.masterStateful != null && (editFlag.equals("V"))){
						}
						}else{
							retXMLStr = Messages.getString("ITMDataServlet_userInfoNotInSession");
						}
						}
				
					}catch (ITMException itme)
					{
						throw itme;
					}catch(Exception e)
					{
						throw new ITMException(e);
					}
					finally{
						try{
							if(masterStatefulRem != null && masterStatefulRem != itmTransCoreMdl.masterStateful) {
								masterStatefulRem.remove();
								masterStatefulRem = null;
							};
						}
						catch(Exception e){
							throw new ITMException(e);
						}
					}

					return retXMLStr;
				}
		
	
		/**
		 * Splits the packed "profile~~SEP~~editor" string and builds the editor info map, then
		 * delegates to the map overload. The enterprise and login code come from the userInfo
		 * field, and only when that field is set. Without the separator, the whole string is the
		 * profile and the editor is empty.
		 */
		public String getXSLFileName( String objName, String objContext, String editFlag,
										String pgContext, String userCountry, String userLang, String profileIdRes,String transDB
		) throws ITMException
		{
		String retFileName = null;
		
		
		try
		{
			String editor = "";
			
			
			profileIdRes = checkNull(profileIdRes);
			// String.split drops trailing empty parts. For example, "P01~~SEP~~" yields only
			// "P01", so the editor stays empty; parts after the second are ignored.
			if (profileIdRes.length() > 0 && profileIdRes.indexOf("~~SEP~~") != -1) {
				final String[] profileIdResNEditor = profileIdRes.split("~~SEP~~");
				for (int i = 0; i < profileIdResNEditor.length; i++) {
					if (i == 0) {
						profileIdRes = checkNull(profileIdResNEditor[i]);
					} else if (i == 1) {
						editor = checkNull(profileIdResNEditor[i]);
					}
				}
			}
			
			HashMap<String, String> propEditorInfoMap = new HashMap<String, String>();
			propEditorInfoMap.put("PROFILE_ID_RES", profileIdRes);
			if(userInfo != null) {
				propEditorInfoMap.put("ENTERPRISE_ID_RES", userInfo.getEnterprise());
				propEditorInfoMap.put("USER_ID", userInfo.getLoginCode());
			}
			propEditorInfoMap.put("EDITOR", editor);
			
			retFileName = getXSLFileName(objName, objContext, editFlag, pgContext,  userCountry,
					 userLang, propEditorInfoMap, transDB);
			
			
		}catch(Exception e){
			throw new ITMException(e);
		}
		return retFileName;
		}
	
	/**
	 * Returns the path of the XSL file for a form page. The name is built from object, page,
	 * object context, language, country and edit flag. For example, item, "2", "1", en, US, E
	 * gives item21_en_US_E.xsl. An existing file under the editor's XSL path is reused. Otherwise
	 * XSLBuilderEJB builds one, using the userInfo field.
	 */
	public String getXSLFileName( String objName, String objContext, String editFlag,
			String pgContext, String userCountry, String userLang, HashMap<String, String> propEditorInfoMap, String transDB
) throws ITMException 	
	{
	String retFileName = null;
    try
	{
	 
		// The browse page always uses the view stylesheet, whatever flag was passed. A non-numeric
		// pgContext makes parseInt throw, and the error is rethrown as an ITMException.
		if(Integer.parseInt(pgContext) == 1) {
			editFlag = "V"; 
		}
	    
		String defaultPath = null;
		
		String fileName = objName + pgContext + objContext + "_" + userLang
					+ "_" + userCountry + "_" + editFlag + ".xsl";
		
		defaultPath = new E12GenericUtility().getWebEditorXslPath(propEditorInfoMap, transDB);
		File xslFile = resolveXslFile(defaultPath, fileName);
		// A file that already exists is returned without rebuilding, so a changed form definition
		// is not picked up while an older file remains.
		if (xslFile.exists()) {
			retFileName = xslFile.getAbsolutePath();
		} else {
			InitialContext ctx = new InitialContext(new AppConnectParm().getProperty());

			XSLBuilderEJB	xslBuilderEJB = new XSLBuilderEJB();			
			String xslString = xslBuilderEJB.buildXSLString(objName, objContext, userLang, userCountry,
					pgContext, editFlag, CommonConstants.APPLICATION_CONTEXT, propEditorInfoMap, userInfo);
			// A builder result ending in ".xsl" is taken as a ready file path and returned as it
			// is. Any other result is XSL text, written in the configured encoding to the resolved
			// file and returned as that file's path.
			if (!xslString.endsWith(".xsl")) {
				byte[] buffer = xslString.getBytes(CommonConstants.ENCODING);
				int bytes = buffer.length;
				FileOutputStream fos = new FileOutputStream(xslFile);
				fos.write(buffer, 0, bytes);
				fos.flush();
				fos.close();
				fos = null;
				retFileName = xslFile.getAbsolutePath();
			} else {
				retFileName = xslString;
			}

			xslBuilderEJB = null;
		}
	}catch(Exception e){
		throw new ITMException(e);
	}
	
	return retFileName;
	}
	

	/**
	 * Same file lookup and build as the map overload, but the map comes from splitting
	 * profileIdRes. The enterprise, login code and transaction DB come from the passed
	 * UserInfoBean. A null userInfo throws at the getTransDB call, and the error is rethrown as an
	 * ITMException.
	 */
	public String getXSLFileName( String objName, String objContext, String editFlag,
			String pgContext, String userCountry, String userLang, String profileIdRes,UserInfoBean userInfo
			) throws ITMException
			{
			String retFileName = null;
		    try
			{
			 
				if(Integer.parseInt(pgContext) == 1) {
					editFlag = "V"; 
				}
				String defaultPath = null;
				String fileName = objName + pgContext + objContext + "_" + userLang
							+ "_" + userCountry + "_" + editFlag + ".xsl";
				
				HashMap<String, String> propEditorInfoMap = new HashMap<String, String>();
				
				String editor = "";
				String profileIdResTemp = E12GenericUtility.checkNull(profileIdRes);
				if (profileIdResTemp.length() > 0 && profileIdResTemp.indexOf("~~SEP~~") != -1) {
					final String[] profileIdResNEditor = profileIdResTemp.split("~~SEP~~");
					for (int i = 0; i < profileIdResNEditor.length; i++) {
						if (i == 0) {
							profileIdResTemp = E12GenericUtility.checkNull(profileIdResNEditor[i]);
						} else if (i == 1) {
							editor = E12GenericUtility.checkNull(profileIdResNEditor[i]);
						}
					}
				}
				// The map gets the split profile. buildXSLString below still receives the original
				// packed profileIdRes string.
				propEditorInfoMap.put("PROFILE_ID_RES", profileIdResTemp);
				if(userInfo != null) {
					propEditorInfoMap.put("ENTERPRISE_ID_RES", userInfo.getEnterprise());
					propEditorInfoMap.put("USER_ID", checkNull(userInfo.getLoginCode()));
				}
				propEditorInfoMap.put("EDITOR", editor);
				
				defaultPath = new E12GenericUtility()
						.getWebEditorXslPath(propEditorInfoMap, userInfo.getTransDB());
				
				File xslFile = resolveXslFile(defaultPath, fileName);
				if (xslFile.exists()) {
					retFileName = xslFile.getAbsolutePath();
				} else {
					InitialContext ctx = new InitialContext(new AppConnectParm().getProperty());
					
					XSLBuilderEJB	xslBuilderEJB = new XSLBuilderEJB();			
					String xslString = xslBuilderEJB.buildXSLString(objName, objContext, userLang, userCountry,
						pgContext, editFlag, CommonConstants.APPLICATION_CONTEXT, profileIdRes, userInfo );
					if (!xslString.endsWith(".xsl")) {
						byte[] buffer = xslString.getBytes(CommonConstants.ENCODING);
						int bytes = buffer.length;
						FileOutputStream fos = new FileOutputStream(xslFile);
						fos.write(buffer, 0, bytes);
						fos.flush();
						fos.close();
						fos = null;
						retFileName = xslFile.getAbsolutePath();
					} else {
						retFileName = xslString;
					}
		
					xslBuilderEJB = null;
				}
			}catch(Exception e){
				throw new ITMException(e);
			}
			
			return retFileName;
			}
	
	/**
	 * Builds the file inside basePath and throws IOException when its canonical path leaves that
	 * directory. For example, a name starting with "../" resolves outside and is rejected. The
	 * separator is appended so that a sibling directory whose name merely starts with the base
	 * path does not pass the prefix check.
	 */
	private static File resolveXslFile(String basePath, String fileName) throws IOException {
		File xslFile = new File(basePath, fileName);
		String base = new File(basePath, ".").getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		if (!xslFile.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid XSL file name: " + fileName);
		}
		return xslFile;
	}

	/**
	 * Turns null, "null" and "undefined" (any case) into an empty string and trims everything
	 * else. The comparison runs before trimming, so " null " comes back as "null".
	 */
	private static String checkNull(String input) {
		if (input == null || "null".equalsIgnoreCase(input) || "undefined".equalsIgnoreCase(input)) {
			input = "";
		}
		return input.trim();
	}
		
		// For the COPY_DATA action returns the xml tag and tab separated form data instead of HTML
			public String getHTMLData( final String objName, final String objContext, String domId, String editFlag,
										String pgContext, ITMTransactionHeaderModel itmTransHdrMdl, ITMTransactionCoreModel itmTransCoreMdl, String chgXMLStr,String filterString
										,@SuppressWarnings("hiding") HttpSession session,String editor,String action)
									 throws ITMException
			{
				// Same XSL and XML steps as the plain overload. For the COPY_DATA action, the XSL
				// file is still resolved first, even though that branch returns before any
				// transform.
				String retHTMLStr = "";	
				
				try
				{
					UserInfoBean userInfo = (UserInfoBean) session.getAttribute("USER_INFO");
					String transDB = "";
					String xslFileName = "";
					String profileId = "";
					String profileIdRes = "";
					BaseLogger.log("3", userInfo, null,"userInfo - "+userInfo);
					
					if(userInfo != null) {
						transDB = userInfo.getTransDB();
						profileIdRes = userInfo.getProfileIdRes();
						profileId = userInfo.getProfileId();
					}
					String propertyEditorDtl = "";
					
					propertyEditorDtl = profileIdRes + "~~SEP~~"+ editor;
					
					BaseLogger.log("3", userInfo, null, "propertyEditorDtl - "+propertyEditorDtl);
					
					if(transDB==null || transDB.trim().equalsIgnoreCase("null") ||  transDB.trim().length()<=0 ) {
						xslFileName = getXSLFileName( objName,  objContext,  editFlag,
								 pgContext,  userInfo.getUserCountry(), userInfo.getUserLanguage(), propertyEditorDtl,
								 transDB);
					}
					else {
						xslFileName = getXSLFileName( objName,  objContext,  editFlag,
						
						 pgContext,  userInfo.getUserCountry(), userInfo.getUserLanguage(), propertyEditorDtl,
						 userInfo);
					}
					String targetDir = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
					String xmlData = getXMLData( objName,  objContext,  domId,  editFlag,
							 pgContext,  itmTransHdrMdl,  itmTransCoreMdl,  chgXMLStr,filterString);
					
					
					// Logs the complete XML at level "9".
					BaseLogger.log("9", userInfo, null, "INSIDE DATA SERVLET xmlData...3334["+xmlData+"]");

					
					if("COPY_DATA".equalsIgnoreCase(action)) {
						BaseLogger.log("3", userInfo, null, "inside copy action...1021 ");

						String xmltag = "";
						String tabSepratedData = "";
						// The result is the getXmlTag output, a CRLF, then the tab-separated rows
						// for the given object context and domId.
						xmltag = new E12GenericUtility().getXmlTag(xmlData,objContext,domId);
					
						tabSepratedData = new E12GenericUtility().TabSeparatedDataForAllFormData(xmlData,objContext, domId);
						xmlData = xmltag + "\r\n" + tabSepratedData;
						
						BaseLogger.log("3", userInfo, null, "inside copy action...1026["+xmlData+"]");

						
						retHTMLStr = xmlData;
						return retHTMLStr;
					}
				
					// Other actions fall through to the normal HTML transform, and empty XML gives
					// an empty string.
					if (xmlData != null && xmlData.length() > 0){
						retHTMLStr = new E12GenericUtility().transformToString(xslFileName,xmlData, targetDir,"Output", ".html");
					}
				}catch(ITMException itme)  {
					throw itme;
				}catch(Exception e) {
					throw new ITMException(e);
				}
				return retHTMLStr;
			}
	    
}
