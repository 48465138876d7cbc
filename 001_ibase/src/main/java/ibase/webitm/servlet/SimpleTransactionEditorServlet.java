/*
 * Handles the simple transaction editor's HTTP requests: doGet hands over to doPost, which reads
 * the editor state from XML_STR and the posted field values from ALL_ELEMENTS, rebuilds them into
 * a DocumentRoot/group0/Header0 transaction document and branches on the ACTION parameter. An
 * empty action expands every row to its blank form layout, numbers new rows and passes the
 * document to the local MasterStatefulEJB's processRequest on a connection opened for the request.
 * Named actions add or remove rows, return tax or data XML, switch editors, copy or paste
 * clipboard rows, or run a system event through EventManagerEJB. XML replies for rows are turned
 * into HTML by an XSL built at run time around a div taken from the form's stored stylesheet. The
 * fields ctx, userEventLogEJB, genericUtility and isErrorFound live on the servlet instance, so
 * all requests share them, and the paste helpers read values that doPost sets in them.
 */
package ibase.webitm.servlet;

import ibase.bean.EventLogInfoBean;
import ibase.webitm.ejb.UserEventLogEJB;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.utility.ValidateXMLInput;
import ibase.webitm.bean.ITMTransactionCoreModel;
import ibase.webitm.bean.ITMTransactionHeaderModel;
import ibase.webitm.bean.SimpleTransactionEditorBean;
import ibase.webitm.bean.SimpleTransactionEditorModel;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.EventManagerEJB;
import ibase.webitm.ejb.MasterStatefulLocal;
import ibase.webitm.ejb.MasterStatefulRemote;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.GenerateFormLayout;
import ibase.webitm.utility.GenerateTranLayout;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.CDATASection;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This servlet is used to post data to Simple Transaction editor from J2EE
 * environment.
 */
public class SimpleTransactionEditorServlet extends HttpServlet {
	/**
	 * Assigned in the paste and copy branches of doPost before use; assignPkValue, mergeNode,
	 * validateData and isErrorNodeFound read it, so those helpers rely on that assignment having
	 * run first.
	 */
	private E12GenericUtility genericUtility = null;
	/**
	 * Set to true by validateData when pre_validate or post_validate reports a blocking error.
	 * appendToDetailDom stops on it, and the paste branch of doPost resets it to false after
	 * skipping the save, so it must be cleared before the next paste starts.
	 */
	private boolean isErrorFound = false;
	String responseStr = "";
	/**
	 * Replaced with a new instance on every doPost; validateData writes its post_validate user
	 * events through this field, not through a local bean.
	 */
	private UserEventLogEJB userEventLogEJB = null;
	/**
	 * isErrorNodeFound reads this field to decide whether a warning blocks; the local variable of
	 * the same name declared in doPost does not assign it.
	 */
	private String forcedSave = "";
	// Context used for the EJB lookups
	InitialContext ctx = null;

	/**
	 * This method invokes doPost method of this servlet
	 * 
	 * @param request
	 *            is HttpServletRequest
	 * @param response
	 *            is HttpServletResponse
	 * @throws IOException
	 *             exception
	 * @throws ServletException
	 * @return void
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// GET requests take exactly the same path as POST, so every parameter read below may also
		// arrive on the query string.
		doPost(request, response);
	}

	/**
	 * This method is for posting the request on server for execution
	 * 
	 * @param request
	 *            is HttpServletRequest
	 * @param response
	 *            is HttpServletResponse
	 * @throws IOException
	 *             exception
	 * @throws ServletException
	 * @return void
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// Working values start as empty strings so that the string comparisons below do not meet
		// null; values read straight from the request, such as pkValues and EDITOR_ID, can still
		// be null.
		String objName = "", paramValue = "", paramName = "", updateFlag = "", retString = "",
				xmlString = "", editFlag = "", eventCode = "", fieldName = "", pkValues = "", forcedSave = "",
				tranDomString = "", xtraParams = "";
		String[] authencate = { "", "" };

		/* For appending the data to dom */
		int firstDotPos = 0, lastDotPos = 0, detailPos = 0;
		// Both are overwritten from the focusedColumn value before any event path reads them.
		String currDomID = "1", currFormNo = "1";

		// Connection to the user's transaction database; it is opened per request, passed on only
		// by the full-save path, and closed in the finally block.
		Connection conn = null;

		MasterStatefulLocal masterStateful = null;

		// Collects the transaction header tags first and then, through createDBXMLString, one
		// Detail element per posted form row, each holding its attribute element and column
		// elements.
		StringBuffer selectedDataBuff = new StringBuffer("");

		SimpleTransactionEditorBean bean = null;
		SimpleTransactionEditorModel tranModel = null;
		E12GenericUtility genUtility = null;
		UserInfoBean userInfo = null;
		String inputXml = "";
		String eventContext = "", objContext = "", currDBId = "", headerEditFlag = "";
		Document paramDom = null;
		String taxXmlStr = "";
		String responseStr = "";
		String isFormDirty = "true";
		String action = "", editorId = "";
		Date tempstartTime = null;
		BaseLogger.log("2", null, null, "XXXXXXXXXXXX  SimpleTransactionEditorServlet  XXXXXXXXXXXXXXXX");
		try {
			// log the names of the session attributes
			HttpSession session = request.getSession();
			// Only the attribute names are logged, never their values.
			Enumeration keys = session.getAttributeNames();

			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				BaseLogger.log("3", null, null, key + ": ");
			}

			// The lookup context is kept on the servlet instance and built once; the
			// executeSystemEvent helpers rebuild it on each of their calls.
			if (ctx == null) {
				ctx = getInitialContext();
			}

			userEventLogEJB = new UserEventLogEJB();

			ConnDriver connDriver = new ConnDriver();

			// USER_INFO must be present in the session; a missing bean makes getTransDB fail here,
			// and the request ends in the catch block with an error reply.
			userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			String transDB = userInfo.getTransDB();

			// The connection targets the user's transaction database and runs with auto-commit
			// turned off.
			conn = connDriver.getConnectDB(transDB);
			conn.setAutoCommit(false);
			connDriver = null;

			bean = new SimpleTransactionEditorBean();
			tranModel = new SimpleTransactionEditorModel();
			genUtility = new E12GenericUtility();
			// The bean takes the user info and session from the request; getFormatedXml later
			// reaches the session, user info, editor and master-data bean through it.
			bean.setUserInfo(request);
			bean.setSession(request.getSession());

			// ALL_ELEMENTS is an XML document whose root element has one child per posted field,
			// with row fields named Detail<form>.<domID>.<column>, next to header values such as
			// OBJ_NAME, DB_ID and EDIT_FLAG; createDBXMLString ignores fields whose names hold no
			// detail.
			paramDom = genUtility.parseString(request.getParameter("ALL_ELEMENTS"));

			 objName = checkNull(genUtility.getColumnValue("OBJ_NAME", paramDom));
			 currDBId = checkNull(genUtility.getColumnValue("DB_ID", paramDom));
		 // The header EDIT_FLAG is kept apart from the editFlag read from XML_STR; abortTrans and
		 // the REMOVEDOM stylesheet choice use this one.
		 headerEditFlag =
			 checkNull(genUtility.getColumnValue("EDIT_FLAG", paramDom));
			bean.setObjName(objName);

			// An absent ACTION becomes an empty string, which selects the full-save path further
			// down.
			eventCode = request.getParameter("ACTION") != null ? request.getParameter("ACTION") : "";
		 editorId = request.getParameter("EDITOR_ID");
			 // Local stateful bean used by the full-save path and by getXSLForTax; the data
			 // helpers look up their own instances.
			 masterStateful = (MasterStatefulLocal) ctx.lookup("ibase/MasterStatefulEJB/local");
			 // Extra parameters built from the user info with the bean's separator and passed
			 // unchanged to the system events.
			 xtraParams = tranModel.getXtraParams(bean.getUserInfo(), bean.getXTRA_PARAMS_SEPARATOR());
			 pkValues = request.getParameter("pkValues");

			// XML_STR carries the editor state: the focused column, the edit flag, the forced-save
			// flag and the object context.
			inputXml = request.getParameter("XML_STR");
			 Document dom = genUtility.parseString(inputXml);
			 fieldName = genUtility.getColumnValue("focusedColumn", dom);
			 updateFlag = genUtility.getColumnValue("editFlag", dom);
			 forcedSave = genUtility.getColumnValue("forcedSave", dom);
			 objContext = genUtility.getColumnValue("objContext", dom);
			 // isFormDirty matters only to SWITCH_EDITOR, where the text true, in any case, lets
			 // validation run.
			 isFormDirty = request.getParameter("isFormDirty");
			isFormDirty = checkNull(isFormDirty);
			BaseLogger.log("3", null, null, "objName = [" + objName + "] updateFlag = ["
					+ updateFlag + "] pkValues [" + pkValues + "]");
		 // action labels the user event log entries; it stays EDIT unless the full-save path sees
		 // an edit flag other than E.
		 action = "EDIT";
		 editFlag = updateFlag;
			// Anything but the exact text true, including null, is normalised to false before it
			// goes into the header XML.
			if (!"true".equals(forcedSave)) {
				forcedSave = "false";
			}
			BaseLogger.log("3", null, null, "EDITFLAG[" + editFlag + "]");

			// ABORTTRAN only logs the abort and clears the editor activity; it returns before any
			// output is written, so the response body stays empty, while the finally block still
			// closes the connection.
			if ("ABORTTRAN".equals(eventCode)) {
				retString = abortTrans(headerEditFlag, objName, userInfo, request, editorId,
						pkValues);
				return;
			}

			// GET_TAX_HTML renders tax XML that the client already holds as HTML, without touching
			// the transaction document or the stateful beans.
			if ("GET_TAX_HTML".equals(eventCode)) {
				String xslFileName = null;
				// Returns the path of the tax stylesheet for this edit flag, generating the file
				// first when it does not exist.
				xslFileName = getXSLForTax(bean, editFlag, masterStateful);
				taxXmlStr = request.getParameter("TAX_XML_DOM") != null ? request
						.getParameter("TAX_XML_DOM") : "";
				// The posted tax rows are wrapped in the same DocumentRoot/group0/Header0 envelope
				// used for transaction documents elsewhere in this servlet.
				taxXmlStr = "<DocumentRoot>"
						+ "<description>Datawindow Root</description>"
						+ "<group0>"
						+ "<description>Group0 description</description>"
						+ "<Header0>"
						+ "<description>Header0 members</description>"
						+ taxXmlStr
						+ "</Header0>"
						+ "</group0>" + "</DocumentRoot>";
				BaseLogger.log("3", null, null, "Starting XML Transformation xslFileName["
						+ xslFileName + "]dataXML[" + taxXmlStr + "]");
				ValidateXMLInput vxi = new ValidateXMLInput();
				// validate writes the transformation result to a file under the temp folder and
				// returns the path that is opened next; the file is read back one byte at a time
				// into memory.
				String outputFileName = vxi.validate(xslFileName, taxXmlStr,
						CommonConstants.APPLICATION_CONTEXT + File.separator + "temp",
						"tax",".html");
				FileInputStream fis = new FileInputStream(outputFileName);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				for (int i = -1; (i = fis.read()) != -1;) {
					baos.write(i);
				}
				// The bytes are decoded with the application encoding, the same one declared in
				// the content type of the reply.
				retString = checkNull(baos.toString(CommonConstants.ENCODING));
				baos.close();
				fis.close();
				PrintWriter writer = response.getWriter();
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				writer.print(retString);
				BaseLogger.log("3", null, null,"SimpleTansactionEditorServlet returning xmlString["
						+ retString + "]");
				return;
			}

			// The header tags are written first; createDBXMLString later appends the detail rows
			// after them in the same buffer.
			selectedDataBuff.append("<objName><![CDATA[").append(objName).append("]]></objName>");

			// focusedColumn has the form Detail<formNo>.<domID>.<column>. For Detail2.3.item_code
			// the dots sit at 7 and 9, giving domID 3, form 2 and column item_code. A value
			// without a dot makes substring throw, and the request ends in the catch block.
			firstDotPos = fieldName.indexOf(".");
			lastDotPos = fieldName.lastIndexOf(".");
			currDomID = fieldName.substring(firstDotPos + 1, lastDotPos);
			detailPos = fieldName.toLowerCase().indexOf("detail");
			currFormNo = fieldName.substring(detailPos + 6, firstDotPos);
			fieldName = fieldName.substring(lastDotPos + 1, fieldName.length());
			

			// With no action the header describes a full save at page context 2 and object context
			// 1 with no focused column; the action tag reads EDIT for edit flag E and SAVE for any
			// other flag.
			if (eventCode.trim().length() == 0) {
				selectedDataBuff.append("<pageContext><![CDATA[").append("2")
						.append("]]></pageContext>");
				selectedDataBuff.append("<objContext><![CDATA[").append("1")
						.append("]]></objContext>");
				selectedDataBuff.append("<editFlag><![CDATA[").append(editFlag)
						.append("]]></editFlag>");
				selectedDataBuff.append("<focusedColumn><![CDATA[").append("")
						.append("]]></focusedColumn>");
				selectedDataBuff.append("<action><![CDATA[")
						.append("E".equals(editFlag) ? "EDIT" : "SAVE").append("]]></action>");
				selectedDataBuff.append("<elementName><![CDATA[").append("")
						.append("]]></elementName>");
				selectedDataBuff.append("<forcedSave><![CDATA[").append(forcedSave)
						.append("]]></forcedSave>");
				if (!"E".equalsIgnoreCase(editFlag))
				{
			 action = "SAVE";
				}
			}
			else
			{
				// For an event the header points at the focused row: its form number serves as
				// both page and object context, the focused column is named, and the event code
				// travels as the action.
				selectedDataBuff.append("<pageContext><![CDATA[").append(currFormNo)
						.append("]]></pageContext>");
				selectedDataBuff.append("<objContext><![CDATA[").append(currFormNo)
						.append("]]></objContext>");
				selectedDataBuff.append("<editFlag><![CDATA[").append(editFlag)
						.append("]]></editFlag>");
				selectedDataBuff.append("<focusedColumn><![CDATA[").append(fieldName)
						.append("]]></focusedColumn>");
				selectedDataBuff.append("<action><![CDATA[").append(eventCode)
						.append("]]></action>");
				selectedDataBuff.append("<elementName><![CDATA[").append("1")
						.append("]]></elementName>");
				selectedDataBuff.append("<forcedSave><![CDATA[").append(forcedSave)
						.append("]]></forcedSave>");
				selectedDataBuff.append("<taxInFocus><![CDATA[").append("false")
						.append("]]></taxInFocus>");
			}
			// keyValue and taxKeyValue both carry the domID parsed from focusedColumn, and
			// transKeyValue carries the DB_ID header value.
			selectedDataBuff.append("<pkValues><![CDATA[").append(pkValues).append("]]></pkValues>");
			selectedDataBuff.append("<keyValue><![CDATA[").append(currDomID)
					.append("]]></keyValue>");
			selectedDataBuff.append("<taxKeyValue><![CDATA[").append(currDomID)
					.append("]]></taxKeyValue>");
			selectedDataBuff.append("<saveLevel><![CDATA[").append("0")
					.append("]]></saveLevel>");
			selectedDataBuff.append("<transKeyValue><![CDATA[").append(currDBId)
					.append("]]></transKeyValue>");
			selectedDataBuff.append("<description>").append("Header0 members")
					.append("</description>");

			// Snapshot of the header tags alone, taken before any row is added; the event path
			// builds its own documents from it.
			tranDomString = selectedDataBuff.toString();

			int ctr = 0;

			// Each child of the root element is one posted field; its value and its visible and
			// protect attributes are merged into the buffer in document order.
			Node rootNode = paramDom.getElementsByTagName("root").item(0);
			NodeList childNodeList = rootNode.getChildNodes();
			Node paramNode = null;

			for (ctr = 0; ctr < childNodeList.getLength(); ctr++) {
				paramNode = childNodeList.item(ctr);
				paramName = paramNode.getNodeName();
				// A field without a child gives an empty value. For a .Taxes field getTextContent
				// joins the text of all its descendants instead of taking only the first child's
				// value.
				if (paramNode.getFirstChild() != null) {
					paramValue = paramNode.getFirstChild().getNodeValue();
					 if(paramName.lastIndexOf(".Taxes") != -1)
					 {
						 paramValue = paramNode.getTextContent();
					 }
				}
				else {
					paramValue = "";
				}

				paramValue = checkNull(paramValue);
				// The helper may return a new buffer object, so the result is always reassigned.
				selectedDataBuff = createDBXMLString(objName, paramName, paramValue,
						selectedDataBuff, paramDom, paramNode.getAttributes());
			}// for closing
			String xmlStringTemp = selectedDataBuff.toString();
			// On the full-save path the header and rows are wrapped in Header0 alone; the event
			// path adds the DocumentRoot envelope itself.
			xmlString = "<Header0>" + xmlStringTemp + "</Header0>";
			// Each form row is a list read by position: element 14 becomes the map key and element
			// 32, with null read as empty, the form name later passed to getBlankDomForAdd.
			ArrayList objFormsDetailList = bean.getDbAccess().getObjFormsDetailList(objName,
					userInfo);
			HashMap<String, String> formNameMap = new HashMap<String, String>();
			int noOfForms = objFormsDetailList.size();
			for (int i = 0; i < noOfForms; i++) {
				ArrayList currFormDetailList = (ArrayList) objFormsDetailList.get(i);
				String objCtx = (String) currFormDetailList.get(14);
				String formName = (String) (currFormDetailList.get(32) == null ? "" : currFormDetailList.get(32));
				BaseLogger.log("3", null, null, "objContext : [" + objCtx + "], formName : [" + formName
						+ "]");
				formNameMap.put(objCtx,formName);
			}
			BaseLogger.log("3", null, null, "formNameMap - [" + formNameMap + "]");
			// Full save: every row is expanded to its blank form layout, rows without a dbID are
			// numbered, and the document goes to processRequest together with the request's
			// connection.
			if (eventCode.trim().length() == 0 ) {
				xmlString = getFormatedXml(xmlString, bean, objName, "2",
						formNameMap);
				int nextDomId = 1;
				Document orgDom = genUtility.parseString(xmlString);
				// Form numbers are taken to run from 1 up to the number of forms read above; rows
				// of other form numbers keep their domIDs.
				for (int formNo = 1; formNo <= noOfForms; formNo++) {
					nextDomId = 1;
					NodeList childNode = orgDom.getElementsByTagName("Detail"+formNo);
					int nodeCnt = 0;
					// count the details that already have a dbID
					for (nodeCnt = 0; nodeCnt < childNode.getLength(); nodeCnt++){
						// Rows that already have a dbID keep their numbers and the rest are
						// numbered after them. With three Detail1 rows whose dbIDs are A, empty
						// and B, two are counted, so nextDomId becomes 3 and the empty row gets
						// domID 3 and dbID 3. Every row must carry a dbID attribute.
						if(!childNode.item(nodeCnt).getAttributes().getNamedItem("dbID").getNodeValue().equalsIgnoreCase("")){
							nextDomId++;
						}
					}
					// number the details without a dbID after them
					for (nodeCnt = 0; nodeCnt < childNode.getLength(); nodeCnt++){
						if(childNode.item(nodeCnt).getAttributes().getNamedItem("dbID").getNodeValue().equalsIgnoreCase("")){
							childNode.item(nodeCnt).getAttributes().getNamedItem("domID").setNodeValue(String.valueOf(nextDomId));
							childNode.item(nodeCnt).getAttributes().getNamedItem("dbID").setNodeValue(String.valueOf(nextDomId++));
						}
					}
				}
				xmlString = genUtility.serializeDom(orgDom);
				BaseLogger.log("3", null, null, "XML For Transation [" + xmlString + "]");
				// The stateful bean processes the whole transaction on the connection opened
				// above, and its reply is written back unchanged.
				retString = masterStateful.processRequest(userInfo, xmlString, false, conn);
			}
			else
			{
				 // Event path: a complete document is built from the header and every posted row,
				 // then expanded to the blank form layout like the save path.
				 xmlString = "<?xml version='1.0' encoding='UTF-8'?>"
						+ "<DocumentRoot>"
						+ "<description>Datawindow Root</description>"
						+ "<group0>"
						+ "<description>Group0 description</description>"
						+ "<Header0>" + tranDomString
						+ xmlStringTemp
						+ "</Header0>"
						+ "</group0>" + "</DocumentRoot>";
				xmlString = getFormatedXml(xmlString, bean, objName, "2",
						formNameMap);
				 // tranDomString is then narrowed to the header plus only the focused row, looked
				 // up by form number and domID in the formatted document.
				 tranDomString = "<?xml version='1.0' encoding='UTF-8'?>"
							+ "<DocumentRoot>"
							+ "<description>Datawindow Root</description>"
							+ "<group0>"
							+ "<description>Group0 description</description>"
							+ "<Header0>" + tranDomString
							+ currentTranString(fieldName, xmlString, currFormNo, currDomID)
							+ "</Header0>"
							+ "</group0>" + "</DocumentRoot>";
				BaseLogger.log("3", null, null, "XML For Transation [" + xmlString + "]");
				 // An event log entry is opened as Pending with the focused domID and column and
				 // closed as Success after dispatch; this local bean shadows the field of the same
				 // name.
				 Date startTime = new Date();
				 tempstartTime = startTime;
				 UserEventLogEJB userEventLogEJB = new UserEventLogEJB();

					if ((userEventLogEJB != null) && (userInfo ) != null) {
						userEventLogEJB.setEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), editorId, action, eventCode, startTime, null, "domId:[" + currDomID +  "], fieldName:[" + fieldName + "]", pkValues, "Pending", "SA", "");
					}

				// The event context pairs the form number with a default column in add or edit
				// mode: form 2 in add mode gives 2:itm_default, while any other edit flag keeps
				// the focused column.
				if(editFlag.equalsIgnoreCase("A"))
				{
				fieldName = "itm_default";
				}
				else if(editFlag.equalsIgnoreCase("E"))
				{
					fieldName = "itm_defaultedit";
				}
				eventContext = currFormNo + ":" + fieldName;
				// ADDNEWDOM validates the focused row, appends a new row through a stateful bean
				// and, when no <Errors> came back, renders the result as HTML.
				if (eventCode.equals("ADDNEWDOM")) {
					retString = getAppendXMLData(objName, objContext, currDomID, editFlag, "2",
							bean, xmlString, tranDomString);
					Document xslDom = null;
					String xslString = "";
					boolean isValid = retString.indexOf("<Errors>") == -1;
					String targetDir = CommonConstants.APPLICATION_CONTEXT
							+ "temp";
					if(isValid){
						 // The form's stored XSL for this edit flag supplies the detail div whose
						 // content becomes the body of the generated stylesheet.
						 xslDom = getXslDom( objName, editFlag, userInfo.getUserLanguage(), userInfo.getUserCountry(),userInfo.getProfileIdRes(),userInfo.getEnterprise(),userInfo.getTransDB(),userInfo.getLoginCode());
						 xslString = "<?xml version='1.0' encoding='UTF-8'?>";
							// The generated stylesheet has two serialize-mode templates that write
							// an element and its attributes out as escaped markup text, either
							// with its children and a closing tag or ending in /> when empty, and
							// a root template that wraps the extracted div content in an html
							// element.
							xslString  = xslString  + "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">";
							xslString  = xslString  + "<xsl:output method=\"html\"/>" ;						
							xslString  = xslString  + " <xsl:template match=\"*\" mode=\"serialize\">";
							 xslString  = xslString  + " <xsl:text>&lt;</xsl:text>";
							 xslString  = xslString  + "  <xsl:value-of select=\"name()\"/>";
							xslString  = xslString  + "  <xsl:apply-templates select=\"@*\" mode=\"serialize\" />";
							 xslString  = xslString  + " <xsl:choose>";
							 xslString  = xslString  + "  <xsl:when test=\"node()\">";
							xslString  = xslString  + " <xsl:text>&gt;</xsl:text>";
							 xslString  = xslString  + "  <xsl:apply-templates mode=\"serialize\" />";
							 xslString  = xslString  + "  <xsl:text>&lt;/</xsl:text>";
							 xslString  = xslString  + "  <xsl:value-of select=\"name()\"/>";
							 xslString  = xslString  + "  <xsl:text>&gt;</xsl:text>";
							 xslString  = xslString  + " </xsl:when>";
							 xslString  = xslString  + " <xsl:otherwise>";
							 xslString  = xslString  + "   <xsl:text> /&gt;</xsl:text>";
							 xslString  = xslString  + " </xsl:otherwise>";
							 xslString  = xslString  + " </xsl:choose>";
							 xslString  = xslString  + " </xsl:template>";
							
							 xslString  = xslString  + " <xsl:template match=\"@*\" mode=\"serialize\">";
							 xslString  = xslString  +  "  <xsl:text> </xsl:text>";
							 xslString  = xslString  + " <xsl:value-of select=\"name()\"/>";
							 xslString  = xslString  +  "  <xsl:text>=\"</xsl:text>";
							 xslString  = xslString  +  "   <xsl:value-of select=\".\"/>";
							 xslString  = xslString  +  "   <xsl:text>\"</xsl:text>";
							 xslString  = xslString  +  " </xsl:template>";
							 
							 xslString  = xslString  + "<xsl:template match=\"/\">";
							 xslString  = xslString  + "<html>";
							
							 // The div id is detailDataContainerDivId2 followed by the object
							 // context, so context 1 looks for detailDataContainerDivId21.
							 xslString  = xslString  + searchXslDiv(xslDom,"detailDataContainerDivId2"+objContext);;
							 xslString  = xslString  + "</html>";
							 xslString  = xslString  + "</xsl:template>";
							 xslString  = xslString  + "</xsl:stylesheet>";
							 // The HTML replaces the XML reply; when validation failed the
							 // <Errors> XML is returned unchanged.
							 retString	= genUtility.transformToString(xslString, retString,		targetDir,"Output", ".html");
					}
				}
				else if(eventCode.equals("REMOVEDOM")) {
					// REMOVEDOM validates the focused row and fetches the form data through
					// getDataXML with page context 1; its stylesheet is chosen by the header
					// EDIT_FLAG, not by the row editFlag.
					retString = getXMLAferRemData(objName, objContext, currDomID, editFlag, "1",
							bean, xmlString, tranDomString);
					Document xslDom = null;
					String xslString = "";
					boolean isValid = retString.indexOf("<Errors>") == -1;
					String targetDir = CommonConstants.APPLICATION_CONTEXT
							+ "temp";
					if(isValid){
						 xslDom = getXslDom( objName, headerEditFlag, userInfo.getUserLanguage(), userInfo.getUserCountry(),userInfo.getProfileIdRes(),userInfo.getEnterprise(),userInfo.getTransDB(),userInfo.getLoginCode());
						 xslString = "<?xml version='1.0' encoding='UTF-8'?>";
							xslString  = xslString  + "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">";
							xslString  = xslString  + "<xsl:output method=\"html\"/>" ;						
							xslString  = xslString  + " <xsl:template match=\"*\" mode=\"serialize\">";
							 xslString  = xslString  + " <xsl:text>&lt;</xsl:text>";
							 xslString  = xslString  + "  <xsl:value-of select=\"name()\"/>";
							xslString  = xslString  + "  <xsl:apply-templates select=\"@*\" mode=\"serialize\" />";
							 xslString  = xslString  + " <xsl:choose>";
							 xslString  = xslString  + "  <xsl:when test=\"node()\">";
							xslString  = xslString  + " <xsl:text>&gt;</xsl:text>";
							 xslString  = xslString  + "  <xsl:apply-templates mode=\"serialize\" />";
							 xslString  = xslString  + "  <xsl:text>&lt;/</xsl:text>";
							 xslString  = xslString  + "  <xsl:value-of select=\"name()\"/>";
							 xslString  = xslString  + "  <xsl:text>&gt;</xsl:text>";
							 xslString  = xslString  + " </xsl:when>";
							 xslString  = xslString  + " <xsl:otherwise>";
							 xslString  = xslString  + "   <xsl:text> /&gt;</xsl:text>";
							 xslString  = xslString  + " </xsl:otherwise>";
							 xslString  = xslString  + " </xsl:choose>";
							 xslString  = xslString  + " </xsl:template>";
							 
							 xslString  = xslString  + " <xsl:template match=\"@*\" mode=\"serialize\">";
							 xslString  = xslString  +  "  <xsl:text> </xsl:text>";
							 xslString  = xslString  + " <xsl:value-of select=\"name()\"/>";
							 xslString  = xslString  +  "  <xsl:text>=\"</xsl:text>";
							 xslString  = xslString  +  "   <xsl:value-of select=\".\"/>";
							 xslString  = xslString  +  "   <xsl:text>\"</xsl:text>";
							 xslString  = xslString  +  " </xsl:template>";
							 
							 xslString  = xslString  + "<xsl:template match=\"/\">";
							 xslString  = xslString  + "<html>";
							
							 xslString  = xslString  + searchXslDiv(xslDom,"detailDataContainerDivId2"+objContext);;
							 xslString  = xslString  + "</html>";
							 xslString  = xslString  + "</xsl:template>";
							 xslString  = xslString  + "</xsl:stylesheet>";
							 retString	= genUtility.transformToString(xslString, retString,		targetDir,"Output", ".html");
					}
					
				}
				else if (eventCode.equals("GET_UPDATED_XML")) {
					// GET_UPDATED_XML returns the validated form data as XML, with no HTML
					// transformation.
					retString = getXmlData(objName, objContext, currDomID, editFlag, "1", bean,
							xmlString, tranDomString);
				}
				else if(eventCode.equals("APPEND_CLIPBOARD_DATA"))
				{
					// Only one paste at a time runs this block on the servlet instance, which
					// matters because it reads and resets the shared isErrorFound field.
					synchronized (this) {
					// CPY_XML_STR holds the pasted rows and OBJ_CTXT the target form; CORE_MDL_ID
					// is passed down to validateData as the editor id for event logging.
					String xmlData  = request.getParameter("CPY_XML_STR");
					 objContext = request.getParameter("OBJ_CTXT");
					String coreMdlId = request.getParameter("CORE_MDL_ID");
					forcedSave = request.getParameter("FORCED_SAVE");
					BaseLogger.log("3", null, null, "xmlData in simple servlet[" + xmlData + "], formNo["
							+ objContext + "], objName[" + objName + "], coreMdlId[" + coreMdlId
							+ "], forcedSave - [" + forcedSave + "]");
					MasterStatefulRemote masterStatefulSimple = null;
					if (userInfo != null) {
						if (ctx == null) {
							ctx = getInitialContext();
						}
						// A remote stateful bean is initialised with the user and the event
						// document, and its detail DOM is read back as the base for the paste.
						masterStatefulSimple = (MasterStatefulRemote) ctx
								.lookup("ibase/MasterStatefulEJB/remote");

						masterStatefulSimple.setUserInfo(userInfo.toString(), xmlString);
						masterStatefulSimple.getContextTitlesList(objName, userInfo);
						masterStatefulSimple.setEditFlag(editFlag);
					}
					xmlString = masterStatefulSimple.getDetailDomData();
					BaseLogger.log("3", null, null, "this.detailDom in simple - [" + xmlString + "]");
					genericUtility = new  E12GenericUtility();
					Document parentDetailDom = genericUtility.parseString(xmlString);
					// Only the rows of the target form are kept and rewrapped in the standard
					// envelope, so both the merge and the later setData see that form alone.
					NodeList formDetailNodeLst = parentDetailDom.getElementsByTagName("Detail"+objContext);
					StringBuffer strBuff = new StringBuffer();
					if (formDetailNodeLst != null) {
						int detailNodeLen = formDetailNodeLst.getLength();
						for (int i =0; i<detailNodeLen; i++) {
							Node detailNode = formDetailNodeLst.item(i);
							strBuff.append(genericUtility.serializeDom(detailNode));
						}
					}
					String finalString = "<DocumentRoot>" + "<description>Datawindow Root</description>"
					+ "<group0>"
					+ "<description>Group0 description</description>"
					+ "<Header0>"
					+ "<description>Header0 members</description>"
					+ strBuff.toString() + "</Header0>"
					+ "</group0>" + "</DocumentRoot>";
					
					Document finalDom = genericUtility.parseString(finalString);
					// The pasted XML must name its rows Detail plus the same form number, since
					// appendToDetailDom looks them up by that name.
					Document childDetailDom = genericUtility.parseString(xmlData);
					responseStr = appendToDetailDom(finalDom, childDetailDom, objContext, objName, userInfo, coreMdlId, masterStatefulSimple); 
					BaseLogger.log("3", null, null, "after appendToDetailDom isErrorNode - [" + isErrorFound + "]");
					// On success the merged form replaces the bean's data and the refreshed rows,
					// fetched for domID 1 in edit mode, are rendered through the same generated
					// stylesheet; on failure the validation reply is returned and the flag is
					// reset for the next paste.
					if (!isErrorFound) {
						masterStatefulSimple.setData(genericUtility.serializeDom(finalDom));
						responseStr = masterStatefulSimple.getDataXML(objContext, "1", "E", "1");
						Document xslDom = null;
						String xslString = "";
						// OBJ_NAME is now read from the request for the stylesheet file name,
						// replacing the value taken from ALL_ELEMENTS.
						objName = request
								.getParameter("OBJ_NAME");
						String targetDir = CommonConstants.APPLICATION_CONTEXT
								+ "temp";
							 xslDom = getXslDom( objName, editFlag, userInfo.getUserLanguage(), userInfo.getUserCountry(),userInfo.getProfileIdRes(),userInfo.getEnterprise(),userInfo.getTransDB(),userInfo.getLoginCode());
							 xslString = "<?xml version='1.0' encoding='UTF-8'?>";
								xslString  = xslString  + "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">";
								xslString  = xslString  + "<xsl:output method=\"html\"/>" ;						
								xslString  = xslString  + " <xsl:template match=\"*\" mode=\"serialize\">";
								 xslString  = xslString  + " <xsl:text>&lt;</xsl:text>";
								 xslString  = xslString  + "  <xsl:value-of select=\"name()\"/>";
								xslString  = xslString  + "  <xsl:apply-templates select=\"@*\" mode=\"serialize\" />";
								 xslString  = xslString  + " <xsl:choose>";
								 xslString  = xslString  + "  <xsl:when test=\"node()\">";
								xslString  = xslString  + " <xsl:text>&gt;</xsl:text>";
								 xslString  = xslString  + "  <xsl:apply-templates mode=\"serialize\" />";
								 xslString  = xslString  + "  <xsl:text>&lt;/</xsl:text>";
								 xslString  = xslString  + "  <xsl:value-of select=\"name()\"/>";
								 xslString  = xslString  + "  <xsl:text>&gt;</xsl:text>";
								 xslString  = xslString  + " </xsl:when>";
								 xslString  = xslString  + " <xsl:otherwise>";
								 xslString  = xslString  + "   <xsl:text> /&gt;</xsl:text>";
								 xslString  = xslString  + " </xsl:otherwise>";
								 xslString  = xslString  + " </xsl:choose>";
								 xslString  = xslString  + " </xsl:template>";
								 
								 xslString  = xslString  + " <xsl:template match=\"@*\" mode=\"serialize\">";
								 xslString  = xslString  +  "  <xsl:text> </xsl:text>";
								 xslString  = xslString  + " <xsl:value-of select=\"name()\"/>";
								 xslString  = xslString  +  "  <xsl:text>=\"</xsl:text>";
								 xslString  = xslString  +  "   <xsl:value-of select=\".\"/>";
								 xslString  = xslString  +  "   <xsl:text>\"</xsl:text>";
								 xslString  = xslString  +  " </xsl:template>";
								 
								 xslString  = xslString  + "<xsl:template match=\"/\">";
								 xslString  = xslString  + "<html>";
								
								 xslString  = xslString  + searchXslDiv(xslDom,"detailDataContainerDivId2"+objContext);;
								 xslString  = xslString  + "</html>";
								 xslString  = xslString  + "</xsl:template>";
								 xslString  = xslString  + "</xsl:stylesheet>";
								 responseStr	= genUtility.transformToString(xslString, responseStr,		targetDir,"Output", ".html");
					}
					else {
						isErrorFound = false;

					}
					// The paste reply is written here; the common writer at the end then adds
					// retString, which this branch leaves empty.
					PrintWriter writer = response.getWriter();
					response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
					writer.print(responseStr);
					}

				}
				else if ("GET_TAX_DATA".equals(eventCode)) {
					// GET_TAX_DATA first validates the header-and-focused-row document; only a
					// reply without <Errors> leads to the tax being calculated and rendered.
					retString = tranModel.validateTaxData(tranDomString,  bean.getUserInfo());
					boolean isValid = retString.indexOf("<Errors>") == -1;
					if (isValid) {
						retString = getTaxData(objName, objContext, currDomID, editFlag, "1", bean,
								xmlString, tranDomString);
					}
				}
				else if ("GET_TAX_XML_DOM".equals(eventCode)) {
					// GET_TAX_XML_DOM returns the calculated tax XML without rendering it; only
					// its length is logged.
					retString = getTaxXmlDom(objName, objContext, currDomID, editFlag, "1", bean,
							xmlString, tranDomString);

					BaseLogger.log("3", null, null, "XML Tax Data[" + retString.length() + "]");
				}

				else if("SWITCH_EDITOR".equals(eventCode)){
					ITMTransactionCoreModel itmTransCoreMdl = null;
					keys = session.getAttributeNames();

					while (keys.hasMoreElements())
					{
						String key = (String) keys.nextElement();
						BaseLogger.log("3", null, null, key + ": ");
						
					}
					// The core model is kept in the session under the editor id and created on
					// first use, copying the filter model from the session's itmTransHdrMdl when
					// present.
					itmTransCoreMdl = (ITMTransactionCoreModel)session.getAttribute(editorId);
					BaseLogger.log("3", null, null, "itmTransCoreMdl:"+itmTransCoreMdl);
					if(itmTransCoreMdl == null)
					{
						itmTransCoreMdl = new ITMTransactionCoreModel()   ;
						itmTransCoreMdl.setObjName(objName);
						itmTransCoreMdl.setUserInfo(userInfo);
						ITMTransactionHeaderModel itmTransHdrMdl = (ITMTransactionHeaderModel)session.getAttribute("itmTransHdrMdl");
						if(itmTransHdrMdl != null){
							itmTransCoreMdl.setITMFilterModel(itmTransHdrMdl.getITMFilterModel());
						}
						session.setAttribute(editorId, itmTransCoreMdl)   ;
						
					}
					

					// The model's stateful bean is pointed at this editor and refreshed with the
					// user, the event document, the context titles and the edit flag before any
					// validation runs.
					itmTransCoreMdl.masterStateful.setEditorId(editorId);
					
					
					itmTransCoreMdl.masterStateful.setUserInfo(userInfo.toString(),xmlString);
					itmTransCoreMdl.masterStateful.getContextTitlesList(objName,userInfo);
					itmTransCoreMdl.masterStateful.setEditFlag(editFlag);
					BaseLogger.log("3", null, null, "isFormDirty ["+isFormDirty+"]");
					
					// Validation runs only outside view mode and when the client reports the form
					// as dirty; otherwise retString stays empty.
					if (!"V".equalsIgnoreCase(editFlag) && !"".equalsIgnoreCase(isFormDirty) && "true".equalsIgnoreCase(isFormDirty)) {
						itmTransCoreMdl.masterStateful.validateAndPerformAction(xmlString, "VAL_DATA");
						// A non-empty transaction database name that is not the literal text null
						// selects the overload that also passes the user info.
						if ((transDB != null) && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length() > 0 ) {
							retString = executeSystemEvent(objName, "pre_validate", eventContext, tranDomString, xmlString, currDomID, xtraParams, userInfo);
						}
						else{
							retString = executeSystemEvent(objName, "pre_validate", eventContext, tranDomString, xmlString, currDomID, xtraParams);
						}
					}
					Document currentDetailNode;
					String finalRespStr = "";
					currentDetailNode = new E12GenericUtility().parseString(retString);
					// When the reply holds Errors and the first error is of type P or W, only its
					// message and optional description are returned inside a Message element
					// carrying that type; any other type returns the whole Errors element.
					if (currentDetailNode != null && currentDetailNode.getElementsByTagName( "Errors" ).item(0) != null){
						Node errorNode = currentDetailNode.getElementsByTagName( "error" ).item(0) ;
						Node typeNode = errorNode.getAttributes().getNamedItem("type");
						String typeNodeValue = typeNode.getNodeValue();
						BaseLogger.log("3", null, null, "InE12EditorHandlerServlet typeNodeValue[" + typeNodeValue + "]");						
						if ("P".equalsIgnoreCase(typeNodeValue) || "W".equalsIgnoreCase(typeNodeValue)){
							finalRespStr = "<Message type=\"" + typeNodeValue + "\">";  
							finalRespStr += new E12GenericUtility().serializeDom(currentDetailNode.getElementsByTagName( "message" ).item(0));
							if( currentDetailNode.getElementsByTagName( "description" ).item(0) != null ){
								finalRespStr += new E12GenericUtility().serializeDom(currentDetailNode.getElementsByTagName( "description" ).item(0));
							}
							finalRespStr += "</Message>";
						}
						else {
							finalRespStr = new E12GenericUtility().serializeDom(currentDetailNode.getElementsByTagName( "Errors" ).item(0)) ; 
						}
						retString = finalRespStr;
					}

					
					// The event document is stored on the bean whatever validation said, so the
					// switched editor works on the current data.
					itmTransCoreMdl.masterStateful.setData(xmlString);
					PrintWriter writer = response.getWriter();
					response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
					writer.print(retString);
					// Cleared so that the common writer at the end adds nothing to the reply
					// already written.
					retString = "";
				
				}
				 else if(eventCode.equals("CPY_DATA"))
				{
					 String xmltag="";
					 String tabSepratedData = "";
					 // CPY_DATA exports the rows of form OBJ_CTXT from the bean's detail DOM as a
					 // tag line from getXmlTag, a CRLF, then the tab-separated data.
					 objContext = request.getParameter("OBJ_CTXT");
					 MasterStatefulRemote masterStatefulSimple = null;
					 if (userInfo != null) {
							if (ctx == null) {
								ctx = getInitialContext();
							}
							masterStatefulSimple = (MasterStatefulRemote) ctx
									.lookup("ibase/MasterStatefulEJB/remote");

							masterStatefulSimple.setUserInfo(userInfo.toString(), xmlString);
							masterStatefulSimple.getContextTitlesList(objName, userInfo);
							
						}
					 	xmlString = masterStatefulSimple.getDetailDomData();
						BaseLogger.log("3", null, null, "this.detailDom in simple - [" + xmlString + "]");
						genericUtility = new  E12GenericUtility();
						Document parentDetailDom = genericUtility.parseString(xmlString);
						NodeList formDetailNodeLst = parentDetailDom.getElementsByTagName("Detail"+objContext);
						StringBuffer strBuff = new StringBuffer();
						if (formDetailNodeLst != null) {
							int detailNodeLen = formDetailNodeLst.getLength();
							for (int i =0; i<detailNodeLen; i++) {
								Node detailNode = formDetailNodeLst.item(i);
								strBuff.append(genericUtility.serializeDom(detailNode));
							}
						}
						String finalString = "<DocumentRoot>" + "<description>Datawindow Root</description>"
						+ "<group0>"
						+ "<description>Group0 description</description>"
						+ "<Header0>"
						+ "<description>Header0 members</description>"
						+ strBuff.toString() + "</Header0>"
						+ "</group0>" + "</DocumentRoot>";
						xmltag = new  E12GenericUtility().getXmlTag( finalString, objContext, currDomID);
						tabSepratedData = new  E12GenericUtility().TabSeparatedDataForAllFormData(finalString,objContext,currDomID);
						responseStr = xmltag + "\r\n" + tabSepratedData;
						BaseLogger.log("3", null, null, "inside copy data final string is::;675["+ responseStr +"]");
						
						PrintWriter writer = response.getWriter();
						response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
						writer.print(responseStr);
						genericUtility.parseString(finalString);
				}
				else if (transDB != null	&& !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length() > 0 ) {
					retString = executeSystemEvent(objName, eventCode, eventContext, tranDomString, xmlString, currDomID, xtraParams, userInfo);
				}
				else{
					retString = executeSystemEvent(objName, eventCode, eventContext, tranDomString, xmlString, currDomID, xtraParams);
				}
			
				// The Pending entry opened before dispatch is closed with the start time it was
				// opened with and the current time as end.
				if ((userEventLogEJB != null) && (userInfo) != null) {
					userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), editorId, action, eventCode, startTime, new Date(), "domId:[" + currDomID +  "], fieldName:[" + fieldName + "]", pkValues, "Success", "SA", "");
				}
				else {
					BaseLogger.log("3", null, null, " ============ User info is null then never created event log in SimpleTransactionEditorServlet.java file");
				}
			}
			// Common writer for all event results; branches that wrote their own reply leave
			// retString empty, and ABORTTRAN and GET_TAX_HTML returned earlier.
			PrintWriter writer = response.getWriter();
			response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
			writer.print(retString);
			BaseLogger.log("3", null, null, "SimpleTansactionEditorServlet returning xmlString[" + retString + "]");
		} // try closing
		catch (Exception e) {
			// Any failure is reported to the client as the part of the ITMException text that
			// starts at its <Errors> element; if that write fails too, only a stack trace is
			// printed.
			BaseLogger.log("0", null, null,"Exception : SimpleTransactionEditorServlet : doPost :" + new ITMException(e));

			try {
				ITMException itmExcep = new ITMException(e);
				PrintWriter writer = response.getWriter();
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				writer.print(itmExcep.toString().substring(itmExcep.toString().indexOf("<Errors>")));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} // catch closing
		finally {
			try {
				// The connection is closed on every path, including the early returns for
				// ABORTTRAN and GET_TAX_HTML.
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception d) {
				d.printStackTrace();
				try {
					throw new ITMException(d);
				} catch (ITMException e) {
					e.printStackTrace();
				}
			}
		} // finally closing
	}

	/**
	 * Records an Abort user event, with action ADD for edit flag A, EDIT for E and VIEW for any
	 * other flag, then removes the editor activity entry for this object, session id and editor.
	 * Failures are only printed, and the transaction id is returned as given.
	 */
	private String abortTrans(String editFlag, String objName, UserInfoBean userInfo,
			HttpServletRequest request, String editorId, String tranIDVal) {
		HttpSession session = request.getSession();
		try {
			Date startTime = new Date();
			EventLogInfoBean eventInfoBean = null;

			if (userInfo != null) {
				// Without user info no bean is created, so nothing is logged or removed.
				eventInfoBean = new EventLogInfoBean(userInfo.getLoginCode());
			}

			if (eventInfoBean != null) {
				UserEventLogEJB userEventLogEJB = new UserEventLogEJB();

				if ((userEventLogEJB != null) && (userInfo ) != null) {
					String actionMode = "VIEW";

					if (editFlag.equals("A")) {
						actionMode = "ADD";
					}
					else if (editFlag.equals("E")) {
						actionMode = "EDIT";
					}
					if(userInfo != null){
						userEventLogEJB.setEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), editorId, actionMode, "Abort", startTime, new Date(), "", tranIDVal, "Success", "SA", "");
					}
				}
				
				eventInfoBean.removeEditorActivity(objName, session.getId(), editorId, userInfo.getTransDB());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tranIDVal;
	}

	/**
	 * Loads the form's stored stylesheet named <objName>_<language>_<country>_<editFlag>.xsl, for
	 * example abc_en_US_E.xsl, from the folder chosen by profile, enterprise, user and the
	 * WebSimpleEditor editor key for the transaction database.
	 */
	private Document getXslDom(String objName, String editFlag, String userLang, String userCountry,
			String profileIdRes, String enterpriseIdRes, String transDB, String userId)
					throws Exception {
		E12GenericUtility genUtil = new E12GenericUtility();
		File xslFile = null;
		String defaultPath = "";
		String fileName = objName + "_" + userLang + "_" + userCountry + "_" + editFlag + ".xsl";
		
		String editor = "WebSimpleEditor";
		HashMap<String, String> propEditorInfoMap = new HashMap<String, String>();
		
		propEditorInfoMap.put("PROFILE_ID_RES", profileIdRes);
		propEditorInfoMap.put("ENTERPRISE_ID_RES", enterpriseIdRes);
		propEditorInfoMap.put("EDITOR",editor);
		propEditorInfoMap.put("USER_ID", checkNull(userId));
		defaultPath = genUtil.getWebEditorXslPath(propEditorInfoMap,transDB);
		// getFileInFolder rejects a name that resolves outside the folder, so an objName carrying
		// path segments ends in IOException.
		xslFile = getFileInFolder(defaultPath, fileName);
		Document xslDom = genUtil.parseFile(xslFile);

		return xslDom;
	}

	/*
	 * Finds the div with the given id in the xsl dom and returns its content
	 * from the first xsl:for-each up to its closing div tag.
	 */

	private String searchXslDiv(Document dom, String divId) throws ITMException {
		Node divNode = null;
		String divNodeString = "";
		E12GenericUtility genUtil = new E12GenericUtility();

		try {
			// The id match ignores case and the first matching div wins.
			NodeList detailList = dom.getElementsByTagName("div");
			int detListLength = detailList.getLength();

			for (int ctr = 0; ctr < detListLength; ctr++) {
				Node curDetail = detailList.item(ctr);
				if ((curDetail.getAttributes() != null)
						&& (curDetail.getAttributes().getNamedItem("id") != null)
						&& curDetail.getAttributes().getNamedItem("id").getNodeValue().equalsIgnoreCase(divId)) {
					divNode = curDetail;
					break;
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null,"Exception :SimpleTransactionEditorServlet :searchXslDiv :==>" + e);
			throw new ITMException(e);
		}
		if( divNode != null){
			divNodeString = genUtil.serializeDom( divNode );   
		}
		
		// The result runs from the first <xsl:for-each up to just before the last </div>, so the
		// div's own tags and anything before the loop are dropped; the serialized div must contain
		// both markers.
		divNodeString = divNodeString.substring(divNodeString.indexOf("<xsl:for-each"),divNodeString.lastIndexOf("</div>"));
		return divNodeString;
	}

	/**
	 * Returns the serialized Detail<formNo> element whose domID equals currDomId after trimming,
	 * ignoring case, or an empty string when none matches; every such row must carry a domID
	 * attribute.
	 */
	private String currentTranString(String fieldName, String xmlString, String currFormNo,
			String currDomId) throws ITMException {
		String currDomXmlString = "";
		int ctr = 0;
		String tempDomId = "";
		Document dom = null;
		try {

			dom = new E12GenericUtility().parseString(xmlString);

			NodeList parentNodeList = dom.getElementsByTagName("Detail" + currFormNo);
			Node parentNode = null;
			for (ctr = 0; ctr < parentNodeList.getLength(); ctr++) {
				parentNode = parentNodeList.item(ctr);
				tempDomId = parentNode.getAttributes().getNamedItem("domID").getNodeValue();
				if (tempDomId.trim().equalsIgnoreCase(currDomId.trim())) {
					currDomXmlString = new E12GenericUtility().serializeDom(parentNode);
					break;
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null,"Exception : SimpleTransactionEditorServlet : currentTranString:" + e);
			throw new ITMException(e);
		}
		return currDomXmlString;
	}

	/**
	 * Merges one posted field into the buffer text. The first field of a row creates its Detail
	 * element and attribute child, taking pkNames, dbID, dbStatus, updateFlag and objName from
	 * sibling fields in paramDom; later fields become column elements inside that row. When a
	 * column is added the buffer is rebuilt as a new object.
	 */
	private StringBuffer createDBXMLString(String objName, String paramName, String paramValue,
			StringBuffer selectedDataBuff, Document paramDom, NamedNodeMap namedNodeMap)
					throws ITMException {
		String currFormNo = "", currDomID = "";
		E12GenericUtility genUtil = new E12GenericUtility();
		try {
		// The test ignores case, but the parsing below looks for the exact text Detail.
		if (paramName.toLowerCase().indexOf("detail") != -1) 
		{
			String tempParamName = "", tempStr = "", nodeValue = "";
			String paramAttrib = "";
			// parameter names look like Detail<formNo>.<domID>.<column>[.<subnode>...]
			tempParamName = paramName;
			// For Detail1.2.qty, pos is 7 and pos1 is 0, so the form number is 1; the rest, 2.qty,
			// yields domID 2 and column qty.
			int pos = tempParamName.indexOf(".");
			int pos1 = tempParamName.indexOf("Detail");
			currFormNo = tempParamName.substring(pos1 + 6, pos);

			tempParamName = tempParamName.substring(pos + 1);

			pos1 = tempParamName.indexOf(".");
			currDomID = tempParamName.substring(0, pos1);

			tempParamName = tempParamName.substring(pos1 + 1);
			nodeValue = paramValue;
			// Further dots become nested elements, built from the last segment outward:
			// Taxes.row.amt with value 5 gives column Taxes and value <row><amt>5</amt></row>.
			while (tempParamName.indexOf(".") != -1)
			{
				pos = tempParamName.lastIndexOf(".");
				tempStr = tempParamName.substring(pos + 1);
				tempParamName = tempParamName.substring(0, pos);
				nodeValue = "<" + tempStr + ">" + nodeValue + "</" + tempStr + ">";
			}
			paramName = tempParamName;
			paramValue = nodeValue;
			if ((currFormNo.length() > 0) && (currDomID.length() > 0))
			{

				String currentStr = selectedDataBuff.toString();
				// The row is found by a text search for its opening tag; the closing quote in the
				// search text keeps domID 2 apart from domID 21.
				int currentPos = currentStr.indexOf("<Detail" + currFormNo + " domID=\"" + currDomID + "\"");
				if (currentPos == -1) 
				{
					String pkNames= "";
					String dbID = "";
					String status = "";
					String updateFlag = "";

					
					pkNames = checkNull(genUtil.getColumnValue("Detail" + currFormNo + "." + currDomID
							+ ".pkNames", paramDom));
					dbID = checkNull(genUtil.getColumnValue("Detail" + currFormNo + "." + currDomID
							+ ".dbID", paramDom));
					status = checkNull(genUtil.
							getColumnValue("Detail" + currFormNo + "." + currDomID + ".dbStatus", paramDom));
					updateFlag =  checkNull(genUtil.getColumnValue("Detail" + currFormNo
							+ "." + currDomID + ".updateFlag", paramDom));
					objName =  checkNull(genUtil.getColumnValue("Detail" + currFormNo
							+ "." + currDomID + ".objName", paramDom));
					// Any update flag other than A or D is stored as E.
					if(!updateFlag.equals("A") && !updateFlag.equals("D")){
						updateFlag = "E";
					}
					BaseLogger.log("3", null, null, "Detail" + currFormNo + " domID=" + currDomID+ " objContext=" + currFormNo+" objName="+ objName + "\" dbID=" + dbID); 
					selectedDataBuff.append("<Detail" + currFormNo + " domID=\"" + currDomID
							+ "\" objContext=\"" + currFormNo + "\" objName=\""+ objName + "\" dbID=\"" + dbID + "\" selected=\"Y\" >");				
					selectedDataBuff.append( "<attribute selected=\"Y\" updateFlag=\"" + updateFlag
							+ "\" status=\"" + status + "\" pkNames=\""+ pkNames + "\"/></Detail" + currFormNo + ">");
				}

				// Control fields whose names contain dbID, objName or pkNames, or that equal
				// updateFlag, are already on the Detail element and are not added as columns.
				if (((paramName.indexOf("dbID") != -1) || (paramName.indexOf("objName") != -1)|| (paramName.indexOf("pkNames") != -1))|| "updateFlag".equals(paramName)) 
				{

				}
				else 
				{

					// Visible and protect attributes of the posted field are copied onto the
					// column tag; they become part of the tag text searched for below, so the same
					// column with other attributes is not matched as existing.
					if(namedNodeMap.getNamedItem("visible") != null && namedNodeMap.getNamedItem("visible").getNodeValue() != null){
						paramAttrib += " visible = " +  "\"" +namedNodeMap.getNamedItem("visible").getNodeValue() + "\"";
					}
					if(namedNodeMap.getNamedItem("protect") != null && namedNodeMap.getNamedItem("protect").getNodeValue() != null){
						paramAttrib += " protect = "  +   "\"" + namedNodeMap.getNamedItem("protect").getNodeValue() + "\"";
					}
					// The buffer is cut into the text before this row, the row up to its closing
					// tag, and the closing tag with everything after it.
					String appendString = selectedDataBuff.toString();

					pos = appendString
							.indexOf("<Detail" + currFormNo + " domID=\"" + currDomID + "\"");
					String appendString1 = appendString.substring(0,pos);
					String appendString2 = appendString.substring(pos,appendString.length());
					pos = appendString2.indexOf("</Detail" + currFormNo + ">");


					String appendString3 = appendString2.substring(pos, appendString2.length());
					appendString2 = appendString2.substring(0, pos);
					// the Taxes part is taken out and put back after the columns
					String tempTaxStr = "" ;
					// When the row has no Taxes block the substring throws, the exception is
					// ignored and tempTaxStr stays empty, so the replace below removes nothing.
					try{
					tempTaxStr = appendString2.substring(appendString2.indexOf("<Taxes"),appendString2.indexOf("</Taxes>")+8);
					}
					catch(Exception e)
					{

					}
					appendString2 = appendString2.replace(tempTaxStr, "");
					// Existing column: nested tags shared by the stored and the new value are
					// stripped level by level from the new value, and the remaining inner value is
					// inserted right after the matched opening tags, ahead of the old content.
					if ((appendString2.indexOf("<" + paramName + paramAttrib + ">") != -1) && (appendString2.indexOf("</" + paramName + ">") != -1))
					{
						boolean isExist = true;
						nodeValue = paramValue;
						String backDataStr = "<" + paramName + paramAttrib + ">";
						pos = appendString2.indexOf("<" + paramName + paramAttrib + ">");
						pos1 = appendString2.indexOf("</" + paramName + ">");
						appendString = appendString2.substring(pos, pos1);
						appendString = appendString.replace("<" + paramName + paramAttrib+ ">", "");
						appendString = appendString.replace("</" + paramName + ">", "");
						while ((nodeValue.indexOf("</") != -1) && (isExist == true))
						{
							pos = appendString.indexOf("<");
							pos1 = appendString.indexOf(">");
							String tempStr1 = appendString.substring(pos + 1, pos1);
							pos = nodeValue.indexOf("<");
							pos1 = nodeValue.indexOf(">");
							tempStr = nodeValue.substring(pos + 1, pos1);
							if (tempStr1.equals(tempStr))
							{
								backDataStr += "<" + tempStr + ">";
								nodeValue = nodeValue.replace("<" + tempStr + ">", "");
								nodeValue = nodeValue.replace("</" + tempStr + ">", "");
								appendString = appendString.replace("<" + tempStr + ">", "");
								appendString = appendString.replace("</" + tempStr + ">", "");
							}
							else {
								isExist = false;
							}
						}
						paramValue = nodeValue;
						// Plain values are wrapped in CDATA; a value already holding a CDATA
						// marker is kept as it is.
						if ((paramValue != null) && (paramValue.indexOf("<![CDATA") == -1)) {
							paramValue = "<![CDATA[" + paramValue + "]]>";
						}


						pos1 = backDataStr.length();
						pos = appendString2.indexOf(backDataStr);
						appendString2 = appendString2.substring(0, pos + pos1) + paramValue
								+ appendString2.substring(pos + pos1);
						
						if(tempStr.equals("Taxes"))
						{
							
							selectedDataBuff = new StringBuffer(appendString1 + paramValue +appendString3);
						}
						else
						{
							// The row is rebuilt with the Taxes block placed after its columns.
							selectedDataBuff = new StringBuffer( appendString1 + appendString2
									+ tempTaxStr+ appendString3);
						}
					}
					else
					{
						
						// New column: it goes just before the row's closing tag, after any Taxes
						// block; a Taxes value is added as it is, without a wrapping column tag.
						if( (paramValue != null) && (paramValue.indexOf("<![CDATA") == -1) ){
							paramValue = "<![CDATA[" + paramValue + "]]>";
						}
						if(paramName.equals("Taxes"))
						{
							appendString3 = paramValue+appendString3;
						}
						else
						{
						appendString3 = "<" + paramName + paramAttrib + ">" + paramValue + "</"+ paramName + ">" + appendString3;
						}
						selectedDataBuff = new StringBuffer(appendString1 + appendString2 + tempTaxStr+appendString3);
					}
				} 
			}
		}
		} catch (Exception e) {
			// Any parsing failure, such as a row field name with no dot, surfaces as ITMException.
			throw new ITMException(e);
		}
		return selectedDataBuff;
	}

	/**
	 * Runs a named system event through a new EventManagerEJB and removes the bean afterwards. The
	 * bean takes xtraParams before domId, the reverse of this method's parameter order, and the
	 * context field is rebuilt on each call.
	 */
	private String executeSystemEvent(String objName, String eventCode, String eventContext,
			String transDomString, String detailDomString, String domId, String xtraParams)
					throws ITMException {
		String retStr = "";
		EventManagerEJB eventManager = null;
		try {
			ctx = getInitialContext();

			eventManager = new EventManagerEJB();
			retStr = eventManager.executeSystemEvent(objName, eventCode, eventContext,
					transDomString, detailDomString, xtraParams, domId);
			eventManager.remove();
			eventManager = null;
			return retStr;
		} catch (ITMException itme) {
			BaseLogger.log("0", null, null,"ITMException :SimpleTransactionEditorServlet :executeSystemEvent :==>" + itme);
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", null, null,"Exception :SimpleTransactionEditorServlet :executeSystemEvent :==>" + e);
			throw new ITMException(e);
		}
	}

	/**
	 * Same steps as the overload above, with the user info also passed to the event and to the
	 * error logs.
	 */
	private String executeSystemEvent(String objName, String eventCode, String eventContext,
			String transDomString, String detailDomString, String domId, String xtraParams,
			UserInfoBean userInfoBean) throws ITMException {
		String retStr = "";
		EventManagerEJB eventManager = null;
		try {
			ctx = getInitialContext();

			eventManager = new EventManagerEJB();
			retStr = eventManager.executeSystemEvent(objName, eventCode, eventContext,
					transDomString, detailDomString, xtraParams, domId, userInfoBean);
			eventManager.remove();
			eventManager = null;
			return retStr;
		} catch (ITMException itme) {
			BaseLogger.log("0", userInfoBean, null,
					"ITMException :SimpleTransactionEditorServlet :executeSystemEvent :==>" + itme);
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", userInfoBean, null,
					"Exception :SimpleTransactionEditorServlet :executeSystemEvent :==>" + e);
			throw new ITMException(e);
		}
	}

	/*
	 * This method returns a new initialContext
	 */

	private InitialContext getInitialContext() throws ITMException {
		// Builds the context from AppConnectParm's properties and stores it in the ctx field as
		// well as returning it, so later lookups reuse it.
		try {
			BaseLogger.log("3", null, null, "getInitialContext");
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty());
		} catch (ITMException itme) {
			BaseLogger.log("0", null, null,"ITMException :SimpleTransactionEditorServlet :getInitialContext :==>" + itme);
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", null, null,"Exception :SimpleTransactionEditorServlet :getInitialContext :==>" + e);
			throw new ITMException(e);
		}
		return ctx;
	}

	/**
	 * Validates the current data and returns the xml with a new detail appended.
	 * 
	 * @param objName
	 * @param objContext
	 * @param domId
	 * @param editFlag
	 * @param pgContext
	 * @param tranEdiBean
	 * @param xmlAllString
	 * @param currXmlString
	 * @return
	 * @throws ITMException
	 */
	public String getAppendXMLData(String objName, String objContext, String domId,
			String editFlag, String pgContext, SimpleTransactionEditorBean tranEdiBean,
			String xmlAllString, String currXmlString) throws ITMException {
		String retXMLStr 				= null;
		MasterStatefulLocal masterStateful = null;
		UserInfoBean userInfo = null;

		// The data helpers below share one lifecycle: look up a fresh local stateful bean,
		// initialise it with the user info and the whole document, load the context titles for
		// objName, set the edit flag, act, and remove the bean in finally.
		try {
			if ((tranEdiBean != null) && (tranEdiBean.getUserInfo() ) != null) {
				userInfo = tranEdiBean.getUserInfo();
				if (userInfo != null) {
					masterStateful = (MasterStatefulLocal) ctx
							.lookup("ibase/MasterStatefulEJB/local");
					masterStateful.setUserInfo(userInfo.toString(), xmlAllString);
					masterStateful.getContextTitlesList(objName);
					masterStateful.setEditFlag(editFlag);
				}
				// Only the header-and-focused-row document is validated; the new row is appended
				// only when no <Errors> appears in the reply, and otherwise that reply is
				// returned.
				String valXMLStr = masterStateful.validateAndPerformAction(currXmlString,
						"VAL_DATA");
				boolean isValid = valXMLStr.indexOf("<Errors>") == -1;
				if (isValid) {
					retXMLStr = masterStateful.getAppendXML(objContext, domId, editFlag,
							pgContext);
				} else {
					retXMLStr = valXMLStr;
				}
			} else {
				// Without user info a message text looked up by key is returned instead of an
				// exception.
				retXMLStr = Messages.getString("ITMDataServlet_userInfoNotInSession");
			}
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			throw new ITMException(e);
		} finally {
			try {
				// A removal failure is rethrown as ITMException; thrown from finally, it replaces
				// any exception already on its way out.
				if (masterStateful != null) {
					masterStateful.remove();
					masterStateful = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}
		return retXMLStr;
	}

	/**
	 * Validates the focused row and, without <Errors>, returns getDataXML for the given context,
	 * domID, edit flag and page context, following the same bean lifecycle as getAppendXMLData.
	 */
	public String getXMLAferRemData(String objName, String objContext, String domId,
			String editFlag, String pgContext, SimpleTransactionEditorBean tranEdiBean,
			String xmlAllString, String currXmlString) throws ITMException {
		String retXMLStr 				= null;
		MasterStatefulLocal masterStateful = null;
		UserInfoBean userInfo = null;

		try {
			if ((tranEdiBean != null) && (tranEdiBean.getUserInfo() ) != null) {
				userInfo = tranEdiBean.getUserInfo();
				if (userInfo != null) {
					masterStateful = (MasterStatefulLocal) ctx
							.lookup("ibase/MasterStatefulEJB/local");
					masterStateful.setUserInfo(userInfo.toString(), xmlAllString);
					masterStateful.getContextTitlesList(objName);
					masterStateful.setEditFlag(editFlag);
				}
				String valXMLStr = masterStateful.validateAndPerformAction(currXmlString,
						"VAL_DATA");
				boolean isValid = valXMLStr.indexOf("<Errors>") == -1;
				if (isValid) {
					retXMLStr = masterStateful.getDataXML(objContext, domId, editFlag,
							pgContext);
					BaseLogger.log("3", null, null, "Rerutn Xml String from getDataXML():" + retXMLStr);
				} else {
					retXMLStr = valXMLStr;
				}
			} else {
				retXMLStr = Messages.getString("ITMDataServlet_userInfoNotInSession");
			}
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			throw new ITMException(e);
		} finally {
			try {
				if (masterStateful != null) {
					masterStateful.remove();
					masterStateful = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}
		return retXMLStr;
	}

	/**
	 * Same steps as getXMLAferRemData, except that getDataXML is always asked for edit flag E,
	 * whatever flag the bean was set to.
	 */
	public String getXmlData(String objName, String objContext, String domId, String editFlag,
			String pgContext, SimpleTransactionEditorBean tranEdiBean, String xmlAllString,
			String currXmlString) throws ITMException {
		String retXMLStr 				= null;
		MasterStatefulLocal masterStateful = null;
		UserInfoBean userInfo = null;

		try {
			if ((tranEdiBean != null) && (tranEdiBean.getUserInfo() ) != null) {
				userInfo = tranEdiBean.getUserInfo();
				if (userInfo != null) {
					masterStateful = (MasterStatefulLocal) ctx
							.lookup("ibase/MasterStatefulEJB/local");
					masterStateful.setUserInfo(userInfo.toString(), xmlAllString);
					masterStateful.getContextTitlesList(objName);
					masterStateful.setEditFlag(editFlag);

				}
				String valXMLStr = masterStateful.validateAndPerformAction(currXmlString,
						"VAL_DATA");
				BaseLogger.log("3", null, null, "Return XML String from updateDetailDom:"
						+ valXMLStr);
				boolean isValid = valXMLStr.indexOf("<Errors>") == -1;
				if (isValid) {
					retXMLStr = masterStateful.getDataXML(objContext, domId, "E", pgContext);
					BaseLogger.log("3", null, null, "Rerutn Xml String from getDataXML():" + retXMLStr);
				} else {
					retXMLStr = valXMLStr;
				}
			} else {
				retXMLStr = Messages.getString("ITMDataServlet_userInfoNotInSession");
			}
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			throw new ITMException(e);
		} finally {
			try {
				if (masterStateful != null) {
					masterStateful.remove();
					masterStateful = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}
		return retXMLStr;
	}

	/**
	 * Asks a fresh stateful bean to calculate tax for the focused row of objContext and returns
	 * the raw result. valXMLStr is empty, so isValid is true and the calculated result is what
	 * comes back. When the editor bean or its user info is missing, null is returned.
	 */
	private String getTaxXmlDom(String taxObjName, String objContext, String detailDomId,
			String editFlag, String pgContext, SimpleTransactionEditorBean tranEdiBean,
			String xmlAllString, String currXmlString) throws ITMException, Exception {
		BaseLogger.log("3", null, null, "taxObjName[" + taxObjName + "]objContext["
				+ objContext + "]detailDomId[" + detailDomId + "]editFlag[" + editFlag + "]");
		String retXMLStr = null;
		MasterStatefulLocal masterStateful = null;
		UserInfoBean userInfo = null;

		try {
			if ((tranEdiBean != null) && (tranEdiBean.getUserInfo() ) != null) {

				userInfo = tranEdiBean.getUserInfo();

				if (userInfo != null) {

					masterStateful = (MasterStatefulLocal) ctx
							.lookup("ibase/MasterStatefulEJB/local");
					masterStateful.setUserInfo(userInfo.toString(), xmlAllString);
					masterStateful.getContextTitlesList(taxObjName);
					masterStateful.setEditFlag(editFlag);

					String valXMLStr = "";
					boolean isValid = valXMLStr.indexOf("<Errors>") == -1;
					if (isValid) {
						// do tax calculation
						retXMLStr = masterStateful.getCalculateTax(currXmlString, objContext,
								detailDomId);
					} else {
						retXMLStr = valXMLStr;
					}

				} else {
					retXMLStr = Messages.getString("RequestHandlerServlet_notLoggedOrSessionExpired")
							+ "\n"
							+ Messages.getString("RequestHandlerServlet_pleaseReconnectToWork.");
				}
			}

		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			throw new ITMException(e);
		} finally {
			try {
				if (masterStateful != null) {
					masterStateful.remove();
					masterStateful = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}
		return retXMLStr;

	}

	/**
	 * Like getTaxXmlDom, but a calculated result is also rendered to HTML with the tax stylesheet,
	 * which is generated first if needed.
	 */
	private String getTaxData(String taxObjName, String objContext, String detailDomId,
			String editFlag, String pgContext, SimpleTransactionEditorBean tranEdiBean,
			String xmlAllString, String currXmlString) throws ITMException, Exception {
		BaseLogger.log("3", null, null, "taxObjName[" + taxObjName + "]objContext["
				+ objContext + "]detailDomId[" + detailDomId + "]editFlag[" + editFlag + "]");
		String retXMLStr = null;
		MasterStatefulLocal masterStateful = null;
		UserInfoBean userInfo = null;

		try {
			if ((tranEdiBean != null) && (tranEdiBean.getUserInfo() ) != null) {

				userInfo = tranEdiBean.getUserInfo();

				if (userInfo != null) {

					masterStateful = (MasterStatefulLocal) ctx
							.lookup("ibase/MasterStatefulEJB/local");
					masterStateful.setUserInfo(userInfo.toString(), xmlAllString);
					masterStateful.getContextTitlesList(taxObjName);
					masterStateful.setEditFlag(editFlag);
					String valXMLStr = "";
					boolean isValid = valXMLStr.indexOf("<Errors>") == -1;
					if (isValid) {
						// do tax calculation
						retXMLStr = masterStateful.getCalculateTax(currXmlString, objContext,
								detailDomId);

						// An empty or error-free result is transformed; a reply holding <Errors>
						// is returned as XML.
						if (retXMLStr == null || retXMLStr.length() <= 0 || retXMLStr.indexOf("<Errors>") == -1) {
							// transform the tax xml to html with the tax xsl
							String xslFileName = null;
							// The stateful bean is passed along while still open; it is removed
							// only in finally.
							xslFileName = getXSLForTax(tranEdiBean, editFlag, masterStateful);
							ValidateXMLInput vxi = new ValidateXMLInput();
							String outputFileName = vxi.validate(xslFileName, retXMLStr,
									CommonConstants.APPLICATION_CONTEXT + File.separator + "temp",
									"tax",".html");
							FileInputStream fis = new FileInputStream(outputFileName);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							for (int i = -1; (i = fis.read()) != -1;) {
								baos.write(i);
							}
							retXMLStr = checkNull(baos.toString(CommonConstants.ENCODING));
							baos.close();
							fis.close();
						}
					} else {
						retXMLStr = valXMLStr;
					}
				} else {
					retXMLStr = Messages.getString("RequestHandlerServlet_notLoggedOrSessionExpired")
							+ "\n"
							+ Messages.getString("RequestHandlerServlet_pleaseReconnectToWork.");
				}
			}
		} catch (ITMException itme) {
			throw itme;
		} catch (Exception e) {
			throw new ITMException(e);
		} finally {
			try {
				if (masterStateful != null) {
					masterStateful.remove();
					masterStateful = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}
		return retXMLStr;

	}

	/**
	 * Returns the path of the tax XSL file, generating the file if it does
	 * not exist yet.
	 * 
	 * @param tranEdiBean
	 *            - the editor bean holding the user info.
	 * @param editFlag
	 *            - the edit flag the xsl is generated for.
	 * @param masterStateful
	 * @return xsl File Name - the File name of the transformed XSL file
	 */
	protected String getXSLForTax(SimpleTransactionEditorBean tranEdiBean, String editFlag,
			MasterStatefulLocal masterStateful) throws ITMException {
		String taxRetFileName = null;
		UserInfoBean userInfo = null;
		String defaultPath = "";
		GenerateFormLayout formLayout = null;
		GenerateTranLayout tranLayout = null;
		
		String taxXslString = "";
		Document metaDataDoc = null;
		try {
			userInfo = tranEdiBean.getUserInfo();
			if (userInfo != null) {
				String taxFileName = "";
				userInfo.getProfileIdRes();
				String editor = "WebSimpleEditor";
				HashMap<String, String> propEditorInfoMap = new HashMap<String, String>();
				propEditorInfoMap.put("PROFILE_ID_RES", userInfo.getProfileIdRes());
				propEditorInfoMap.put("ENTERPRISE_ID_RES", userInfo.getEnterprise());
				propEditorInfoMap.put("USER_ID", checkNull(userInfo.getLoginCode()));
				propEditorInfoMap.put("EDITOR",editor);
				// The file name depends on language, country and edit flag, for example
				// Simple_taxtran_en_US_E.xsl, and sits in the same per-profile folder as the form
				// stylesheets.
				taxFileName = "Simple_taxtran_"  + userInfo.getUserLanguage() + "_" + userInfo.getUserCountry() + "_"+ editFlag + ".xsl";
				defaultPath = new E12GenericUtility().getWebEditorXslPath(propEditorInfoMap,
						userInfo.getTransDB());
				File taxXslFile = getFileInFolder(defaultPath, taxFileName);

				// An existing file is reused as it is, so a changed tax layout only shows after
				// that file is deleted.
				if (!taxXslFile.exists()) {
					// get tax metadata
					formLayout = new GenerateFormLayout();
					tranLayout = new GenerateTranLayout();
					// The layout is built from form 1 of the taxtran metadata with the user's
					// locale labels.
					metaDataDoc = formLayout.setLocaleLabels("taxtran", "1", userInfo.getUserLanguage(),
							userInfo.getUserCountry(), "1", editFlag, propEditorInfoMap, userInfo);
					
					taxXslString += "<?xml version='1.0' encoding='UTF-8'?>";
					taxXslString += " \n<xsl:stylesheet version=\"1.0\" "
						+ "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">";
						taxXslString += " \n<xsl:template match=\"/\">";
						taxXslString += " \n " + formLayout.getDetailXSL(editFlag, CommonConstants.APPLICATION_CONTEXT, null, tranLayout.getObjParamMap("taxtran", "1", userInfo), userInfo);
						taxXslString += " \n </xsl:template> \n </xsl:stylesheet>";
						BaseLogger.log("3", null, null, "SimpleTransactionEditorServlet:taxXslString:[" + taxXslString + "]");
						// getBytes without a charset encodes in the platform default encoding.
						byte[] bufferTax = taxXslString.getBytes();
						int bytesTax = bufferTax.length;
						FileOutputStream fosTax = new FileOutputStream(taxXslFile);
						fosTax.write(bufferTax, 0, bytesTax);
						fosTax.flush();
						fosTax.close();
						fosTax = null;
				}
				// Returns null when the bean has no user info; any failure is logged and rethrown
				// as ITMException.
				taxRetFileName = taxXslFile.getAbsolutePath();
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null,"Exception: SimpleTransactionEditorServlet: getXSLForTax:==>" + e);
			taxRetFileName = null;
			e.printStackTrace();
			throw new ITMException(e);
		}

		return taxRetFileName;
	}

	/**
	 * Resolves fileName inside folder and throws IOException when its canonical path does not
	 * start with the folder's canonical path plus a separator; for example ../x.xsl resolves to
	 * the parent folder and is rejected. The file need not exist.
	 */
	private File getFileInFolder(String folder, String fileName) throws IOException {
		File file = new File(folder, fileName);
		String basePath = new File(folder, "").getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file name [" + fileName + "]");
		}
		return file;
	}

	/**
	 * Maps null to an empty string and returns any other value unchanged, including the text null.
	 */
	private String checkNull(String inputString) {
		String returnString = "";
		if (inputString == null)
		{
			returnString = "";
		}
		else
		{
			returnString = inputString;
		}
		return returnString;
	}
	
	/**
	 * Rewrites each Detail element directly under the first Header0 into the shape of its form's
	 * blank row, so column set and order follow the blank template while values, visible and
	 * protect attributes, the attribute element and any Taxes block come from the posted row. The
	 * rewritten element replaces the original at the same position, so the loop over the live
	 * child list keeps its indices.
	 */
	public static String getFormatedXml(String orgXml, SimpleTransactionEditorBean tranEditBean, String objName, String pageContext, HashMap<String, String> formNameMap) throws ITMException,
	NumberFormatException, RemoteException
	{
		BaseLogger.log("0", null, null, "getFormatedXml  "+ orgXml);
		String blankXmlString = "";
		E12GenericUtility genutil = new E12GenericUtility();
		 Document orgDom = genutil.parseString(orgXml);
		Document blankDom = null;
		NodeList childNodeList = orgDom.getElementsByTagName("Header0").item(0).getChildNodes();
		int childNodeListLength = childNodeList.getLength();
		HashMap<String, String> blankDomMap = null;
		// blankDom is still null here, so a fresh map is used; blank templates are fetched once
		// per objName-DetailN key within this call and reused for later rows of the same form.
		blankDomMap = (HashMap)tranEditBean.getSession().getAttribute("BLANKDOMMAP");
		if(blankDom == null)
		{
			blankDomMap = new HashMap<String, String>();
		}
		
		for (int i = 0; i < childNodeListLength; i++) {
			Node childNode = childNodeList.item(i);
			Node tempNode = null;
			// Any child whose name contains Detail is treated as a row; the text after the first
			// six characters is the form number, so Detail2 gives 2.
			if (childNode.getNodeName().indexOf("Detail") != -1) {
					String formNo = childNode.getNodeName().substring(6);
					if(blankDomMap != null && ! (blankDomMap.containsKey(objName + "-" +childNode.getNodeName()) )){
						String formName = formNameMap.get(formNo);
				// The blank template is requested for this form number, page context and the form
				// name from formNameMap; that name is null when the map lacks the number.
				blankXmlString = tranEditBean.getMasterDataStatefulLocal().getBlankDomForAdd(objName, formNo + "", pageContext,null, tranEditBean.getUserInfo().toString(),tranEditBean.getEditor(),formName);
				blankDomMap.put(objName + "-" +childNode.getNodeName(),blankXmlString);
					}
					blankXmlString = blankDomMap.get(objName + "-" +childNode.getNodeName());

					 blankDom = genutil.parseString(blankXmlString);

					String currDomID = childNode.getAttributes().getNamedItem("domID").getNodeValue();
					String currObjCtx = childNode.getAttributes().getNamedItem("objContext").getNodeValue();

					// Only the first element of that name in the blank document serves as the
					// template.
					tempNode = blankDom.getElementsByTagName(childNode.getNodeName()).item(0);
					BaseLogger.log("0", null, null, "getFormatedXml blankXmlString "+ blankXmlString);
					NamedNodeMap attributesH = tempNode.getAttributes();
					Node searchNode = childNode;

					// Each template attribute of the row element takes its value from the posted
					// row with the same objContext and domID.
					for (int attCtr = 0; attCtr < attributesH.getLength(); attCtr++) {
						Node attr = attributesH.item(attCtr);

						String attribString = getAttributeVal(orgDom, currObjCtx, currDomID,attr.getNodeName());

						attr.setNodeValue(attribString);
					}

					NodeList nodeList = tempNode.getChildNodes();
					String valueData = "";
					for (int	nodeCtr= 0; nodeCtr < nodeList.getLength(); nodeCtr++) {
						Node currNode = nodeList.item(nodeCtr);
						 if("#text".equals(currNode.getNodeName()))
						 {
								continue;
						 }
				// The attribute element is filled from the posted row's attribute element, one
				// attribute at a time.
				if(currNode.getNodeName().equalsIgnoreCase("attribute")){
					NamedNodeMap attributes = currNode.getAttributes();
					for (int attCtr = 0; attCtr < attributes.getLength(); attCtr++) {
						Node attr = attributes.item(attCtr);
						String attribString = getAttributeVal(searchNode, attr.getNodeName());
						attr.setNodeValue(attribString);	
						}
					continue;
				}
							
			// Values are looked up by column name in the posted row, and a missing value becomes
			// an empty string.
			valueData = genutil.getColumnValueFromNode(currNode.getNodeName(), searchNode);
			
			BaseLogger.log("3", null, null, searchNode.getNodeName() + "=" + currNode.getNodeName()+ "=" + valueData);
			
			if (valueData == null)
			{
				valueData = "";
			}
			
			// Remove the text node from document
					if (currNode.getFirstChild() != null) {
						currNode.removeChild(currNode.getFirstChild());
					}
					
			    if (currNode.getFirstChild() != null) {
				currNode.setNodeValue(valueData);
					 
			    } 
			    else {
			        CDATASection cDataSection =blankDom.createCDATASection(valueData);
			        currNode.appendChild(cDataSection);
			    }
					
					// getNode returns null for a column absent from the posted row;
					// getNodeAttributeVal then yields an empty string, so no attribute is set.
					String visbAttribVal = getNodeAttributeVal("visible",getNode(currNode.getNodeName(),searchNode));
					String protectAttribVal = getNodeAttributeVal("protect",getNode(currNode.getNodeName(),searchNode));
					if(visbAttribVal != null && visbAttribVal.length()>0){
						((Element)currNode).setAttribute("visible", visbAttribVal);
					}
					if(protectAttribVal != null && protectAttribVal.length()>0){
						((Element)currNode).setAttribute("protect", protectAttribVal);
					} 
			       }
		Node taxNode = null;
		// A Taxes element of the posted row is copied into the template whole, after the columns.
		taxNode = getNode("Taxes", searchNode);
		if (taxNode != null) {
			Node importedNode = blankDom.importNode(taxNode, true);	
	        
	        tempNode.appendChild(importedNode);
		}
		                 Node headerNode  = orgDom.getElementsByTagName("Header0").item(0);
                         // The template belongs to another document, so it is imported into the
                         // original before replacing the posted row.
                         headerNode.replaceChild(headerNode.getOwnerDocument().importNode(tempNode, true),childNode);
                      
		}
		}
		
		return genutil.serializeDom(orgDom);
	}
	
	/**
	 * Returns the first element child whose name equals colName exactly, or null; only direct
	 * children are searched.
	 */
	public static Node getNode(String colName, Node detailNode)	throws ITMException {
		NodeList childList = null;
		Node colNode = null;

		try {
			// Getting List of Child Nodes of the Element Type Nodes (under
			// detail Tag)
			childList = detailNode.getChildNodes();
			int noOfChilds = childList.getLength();

			for (int colCtr = 0; colCtr < noOfChilds; colCtr++) {
				// Getting One Element node/ column node
				Node colNodeTemp = childList.item(colCtr);
				// If Node is Exists and is of type element node and its name is
				// matched with
				// column name then set the column node
				if ((colNodeTemp != null) && (colNodeTemp.getNodeType() == 1)
						&& (colNodeTemp.getNodeName().equals(colName))) {
					colNode = colNodeTemp;
					break;
				}
			}
		} catch (Exception e) {
			throw new ITMException(e);
		} 
		return colNode;
	}
	
	/**
	 * Returns the named attribute's value, or an empty string when the node has no attributes,
	 * lacks that one, or is null, since the resulting exception is swallowed.
	 */
	public static String getNodeAttributeVal(String attrName, Node node)throws ITMException {
		String attribValue = "";
		try {
			if ((node.getAttributes() != null )&& (node.getAttributes().getNamedItem(attrName) != null ))
			{
				attribValue = node.getAttributes().getNamedItem(attrName).getNodeValue();
			}

		} catch (Exception e) {
		}
		return attribValue;
	}
	
/**
 * Finds the first Detail<objContext> element whose domID equals nodeID ignoring case and returns
 * the named attribute, or null when it lacks it or no row matches; an empty context or id defaults
 * to 1.
 */
private static String getAttributeVal(Document dom, String objContext,String nodeID, String attribName) throws ITMException {
		
		String AttribValue = null;
		
		try {
			objContext = (objContext == null || objContext.length() == 0) ? "1" : objContext;
			nodeID = (nodeID == null || nodeID.length() == 0) ? "1" : nodeID;
			
			
			NodeList detailList = dom.getElementsByTagName("Detail" + objContext);
			int detListLength = detailList.getLength();

			for (int ctr = 0; ctr < detListLength; ctr++) {
				Node curDetail = detailList.item(ctr);
				if (curDetail.getAttributes().getNamedItem("domID")
						.getNodeValue().equalsIgnoreCase(nodeID))
				{
					BaseLogger.log("0", null, null, "1838 in  calling nodeID " + nodeID);
					
					BaseLogger.log("0", null, null, "1838 in  calling getAttributeVal "+ attribName );
					
					if(curDetail.getAttributes().getNamedItem(attribName)!=null)
					{
						
						BaseLogger.log("0", null, null, "inside the if attribName not null " );
						AttribValue = curDetail.getAttributes().getNamedItem(attribName).getNodeValue();
					}
					break;
			}
		   }
		}catch (Exception e) {
			BaseLogger.log("0", null, null,"Exception getAttributeVal: : searchNode :" + e);
			throw new ITMException(e);
		}
		return AttribValue;
	}

/**
 * Reads the named attribute from the first child called attribute; it returns null when there is
 * no such child, and a missing attribute ends in ITMException.
 */
private static String getAttributeVal(Node dom, String attribName) throws ITMException {
	
	String AttribValue = null;
	
	try {
		NodeList detailList = dom.getChildNodes();
		int detListLength = detailList.getLength();

		for (int ctr = 0; ctr < detListLength; ctr++) {
			Node curDetail = detailList.item(ctr);
			if (curDetail.getNodeName().equals("attribute"))
			{
				
				AttribValue = curDetail.getAttributes().getNamedItem(attribName).getNodeValue();
				break;
		}
	   }
	}catch (Exception e) {
		BaseLogger.log("0", null, null,"Exception : : searchNode :" + e);
		throw new ITMException(e);
	}
	return AttribValue;
}	

	
	/**
	 * Merges each pasted Detail<childObjCtx> row into the parent document in order: its primary
	 * key is first built into dbID, then mergeNode updates a row with the same dbID or appends a
	 * new one and validates it. The loop stops as soon as a validation sets isErrorFound, so later
	 * rows are not merged, and the reply of the last processed row is returned.
	 */
	private String appendToDetailDom(Document tempParentDom, Document tempChildDom, String childObjCtx, String objName, UserInfoBean userInfo, String coreMdlId, MasterStatefulRemote masterStatefulEJB) throws ITMException
	{
		String responseStr = "";
		try
		{
			NodeList newDetailList = tempChildDom.getElementsByTagName("Detail" + childObjCtx);
			Node newDetailNode = null;
			
			int len = newDetailList.getLength();
			for (int j = 0; j < len ; j++) {
				if (isErrorFound) {
					break;
				}
				newDetailNode = newDetailList.item(j);
				// assign the pk value to the new record
				assignPkValue(objName, childObjCtx, newDetailNode, userInfo);
				responseStr = mergeNode(newDetailNode, tempParentDom, objName, userInfo, coreMdlId, childObjCtx,masterStatefulEJB);
				
				
			}
		}
		catch (Exception e) {
			BaseLogger.log("0", null, null,
					"Exception : RequestHandlerServlet : appendToDom :" + e);
			throw new ITMException(e);
		}

		return responseStr;

	}
	
	/**
	 * @description Method used to Assign PK Value to Newely Added Node/Record .
	 * @throws NamingException
	 * @throws Exception
	 */
	private void assignPkValue(String objName, String formNo, Node lastDetailNode,
			UserInfoBean userInfo) throws NamingException, Exception {
		try {
			// The row metadata is the data window named objName, then 2, then the form number; for
			// object abc and form 3 that is abc23.
			String metaDataFileName = objName + "2"+formNo;
			String transDB = "";
			ArrayList primaryKeyLogNameList = null; // primaray Key

			ArrayList primaryKeyDataTypeList = null; // primaray Key
			HashMap colLogNameTypeMap = null;
			HashMap colLogNameSizeMap = null;
			DWFactory dws = null;
			DWObject dwObj = null;
			transDB = userInfo.getTransDB();

			try {
				// A failure creating the factory is only printed, leaving dws null.
				dws = new DWFactory(userInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}

			dwObj = dws.getDataWindow(metaDataFileName);
			primaryKeyLogNameList = dwObj.getPrimaryKeyLogNameList();
			primaryKeyDataTypeList = dwObj.getPrimaryKeyDataTypeList();
			colLogNameTypeMap = dwObj.getColLogNameTypeMap();
		
			colLogNameSizeMap = dwObj.getColLogNameSizeMap();
			
			// char line_no values are padded before the key is read, so the key holds the padded
			// value.
			formatValues(lastDetailNode, colLogNameTypeMap, colLogNameSizeMap);
			StringBuffer pkFieldNameBuff = new StringBuffer();
			StringBuffer pkValueBuff = new StringBuffer();
			StringBuffer pkFieldDataTypesBuff = new StringBuffer();
			String COLUMN_SEPARATOR = ":";
			String pkFldNames = "";
			AppConnectParm appConnect = new AppConnectParm();
			new InitialContext(appConnect.getProperty());
			
			DBAccessEJB dbAccess = new DBAccessEJB();
			Connection pkConn = new ConnDriver().getConnectDB(transDB);
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			try {
				// The key columns are first taken from tran_id_col of the obj_forms row for window
				// w_<objName> and this form, a colon-separated list; the statement, result set and
				// connection are closed in the finally block.
				pstmt = pkConn.prepareStatement("SELECT tran_id_col FROM obj_forms WHERE WIN_NAME = ? and FORM_NO = ?");
				pstmt.setString(1, "w_" + objName);
				pstmt.setString(2, formNo);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					pkFldNames = checkNull(rs.getString(1));
				}
			} finally {
				ConnDriver.close(rs, pstmt, pkConn);
			}
			
			// Each named column's type is looked up in the metadata key list; a name not in that
			// list gets the type at index 0, because getIndex returns 0 when nothing matches.
			// Without tran_id_col the metadata's own key columns are used in order.
			if(pkFldNames.length()>0){
				String[] pkFldNamesArr = pkFldNames.split(COLUMN_SEPARATOR);
				
				for (int i = 0; i < pkFldNamesArr.length; i++) {
					String pkFldName = pkFldNamesArr[i];
					pkFieldNameBuff.append(pkFldName).append(COLUMN_SEPARATOR);
					String headerPKFieldDataType = primaryKeyDataTypeList.get(getIndex(primaryKeyLogNameList, pkFldName))
							+ "";
					pkFieldDataTypesBuff.append(headerPKFieldDataType).append(COLUMN_SEPARATOR);
	                 String pkFldVal = genericUtility.getColumnValueFromNode(pkFldName,lastDetailNode);

					pkValueBuff.append(pkFldVal).append(COLUMN_SEPARATOR);

				}
			}else{
		
			for (int i = 0; i < primaryKeyLogNameList.size(); i++) {
				String pkFieldName = (String) primaryKeyLogNameList.get(i);
				pkFieldNameBuff.append(pkFieldName).append(COLUMN_SEPARATOR);
				pkFieldDataTypesBuff.append((String) primaryKeyDataTypeList.get(i)).append(COLUMN_SEPARATOR);
				String pkFieldValue = genericUtility.getColumnValueFromNode(pkFieldName,lastDetailNode);
				pkValueBuff.append(pkFieldValue).append(COLUMN_SEPARATOR);
			}
			}
			
			// The separator is one character, so only the trailing colon is removed: values A and
			// 10 give dbID A:10. The name list keeps its trailing colon when stored in pkNames.
			if (pkValueBuff.toString().endsWith(COLUMN_SEPARATOR)) {
				pkValueBuff = pkValueBuff.deleteCharAt(pkValueBuff.length()- COLUMN_SEPARATOR.length());
			}
			lastDetailNode.getAttributes().getNamedItem("dbID").setNodeValue(String.valueOf(pkValueBuff));
			// pkNames is set only when the row has an attribute element, and that element must
			// already carry a pkNames attribute.
			Node colNode=getColumnFromNode("attribute",lastDetailNode);
			if(colNode != null){
				colNode.getAttributes().getNamedItem("pkNames").setNodeValue(String.valueOf(pkFieldNameBuff));
			}
			dbAccess = null;
		} catch (DOMException e) {
			BaseLogger.log("0", userInfo, null,
					"Exception in assignPkValue " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects the pasted row's column values, skipping text nodes and the attribute element, then
	 * looks in detailDom for a row with the same element name and dbID, both compared with all
	 * whitespace removed. A match gets the values copied in and, if any changed, updateFlag E;
	 * otherwise the pasted row gets a new domID and is appended to the last Header0. The resulting
	 * row is then validated and validateData's reply returned.
	 */
	private String mergeNode( Node nodeToBeMerged, Document detailDom, String objName, UserInfoBean userInfo, String coreMdlId, String formNo, MasterStatefulRemote masterStatefulEJB ) throws ITMException {
		String responseStr = "";
		String xmlData = "";
		try
		{
			String nodeName = nodeToBeMerged.getNodeName();
			String dbId = nodeToBeMerged.getAttributes().getNamedItem("dbID").getNodeValue();
			NodeList subChildList = nodeToBeMerged.getChildNodes();
			int subChildListLen = subChildList.getLength();
			Node childNode = null;
			String childNodeName = "";
			HashMap<String, String> nodeValueMap = new HashMap<String, String>();
			for (int i=0; i<subChildListLen; i++ ) {
				childNode = subChildList.item(i);
				childNodeName = childNode.getNodeName();
				if ("#text".equals(childNodeName) || "attribute".equalsIgnoreCase(childNodeName)) {
					continue;
				}
				// Only the first child's value is kept, so a column with several child nodes
				// contributes its first one.
				String nodeValue = childNode.getFirstChild() == null ? "" : childNode.getFirstChild().getNodeValue();
				nodeValueMap.put(childNodeName, nodeValue);
			}
			BaseLogger.log("3", userInfo, null, "dbId - [" + dbId + "], nodeValueMap - [" + nodeValueMap + "]");
			boolean isRecordExist = false;
			NodeList parentNodeList = detailDom.getElementsByTagName(nodeName);
			int parentNodeListLen = parentNodeList.getLength();
			Node parentNode = null;
			String parentNodeDbId = "";
			for (int i=0; i<parentNodeListLen; i++ ) {
				parentNode = parentNodeList.item(i);
				parentNodeDbId = parentNode.getAttributes().getNamedItem("dbID").getNodeValue();
				parentNodeDbId = parentNodeDbId.replaceAll("\\s", "");
				dbId = dbId.replaceAll("\\s", "");
				BaseLogger.log("3", userInfo, null, "dbId - [" + dbId + "], parentNodeDbId - [" + parentNodeDbId + "]");
				// An empty dbID never matches, so rows without a key are always appended as new.
				if (dbId != null && parentNodeDbId != null && dbId.length() > 0 && dbId.equals(parentNodeDbId)) {
					isRecordExist = true;
					break;
				}
			}
			BaseLogger.log("3", userInfo, null, "parentNode - [" + parentNode + "], isRecordExist - [" + isRecordExist + "]");
			if (parentNode != null && isRecordExist) {
				subChildList = parentNode.getChildNodes();
				subChildListLen = subChildList.getLength();
				boolean isChgExist = false;
				for (int i=0; i<subChildListLen; i++ ) {
					childNode = subChildList.item(i);
					if (childNode != null) {
						childNodeName = childNode.getNodeName();
						if (nodeValueMap.containsKey(childNodeName)){
							String nodeValue = nodeValueMap.get(childNodeName);
							if (childNode.getFirstChild() != null) {
								// A column that had no child counts as a change and receives the
								// value as CDATA; columns absent from the pasted row are left
								// untouched.
								if (!nodeValue.equals(childNode.getFirstChild().getNodeValue())) {
									isChgExist = true;
								}
								childNode.getFirstChild().setNodeValue(nodeValue);
							}
							else {
								isChgExist = true;
								childNode.appendChild(detailDom.createCDATASection(nodeValue));
							}
						}
					}
				}
				if (isChgExist) {
					for (int i=0; i<subChildListLen; i++ ) {
						childNode = subChildList.item(i);
						if (childNode != null && "attribute".equalsIgnoreCase(childNode.getNodeName())) {
							childNode.getAttributes().getNamedItem("updateFlag").setNodeValue("E");
							break;
						}
					} 
				}
				xmlData = genericUtility.serializeDom(parentNode);
				nodeToBeMerged = parentNode;
			}
			else if (!isRecordExist) {
				// The form number is the text after Detail in the element name.
				String objCtx = nodeName.substring(6);
				BaseLogger.log("3", userInfo, null, "objCtx - [" + objCtx + "]");
				String detailNodeName = "Detail" + objCtx;
				NodeList detailList = detailDom.getElementsByTagName(detailNodeName);
				assignNewDomID(detailList, nodeToBeMerged, objName, objCtx);
				xmlData = genericUtility.serializeDom(nodeToBeMerged);
				BaseLogger.log("3", userInfo, null, "detailDom in merge node[" + genericUtility.serializeDom(detailDom) + "]"); 
				BaseLogger.log("3", userInfo, null, "xmlData in merge node[" + xmlData + "]");
				NodeList oriHeaderList = detailDom.getElementsByTagName("Header0");
				Node headerNode = oriHeaderList.item(0);
				int headerNodeLen = oriHeaderList.getLength();
				BaseLogger.log("3", userInfo, null, "oriHeaderList.getLength() : [" + headerNodeLen + "]");
				// With several Header0 elements the loop leaves headerNode on the last one.
				if (headerNodeLen > 1) {
					for (int ctr=0; ctr < headerNodeLen ; ctr ++) {
						headerNode = oriHeaderList.item(ctr);
					}
				}
				// The pasted row belongs to the child document and must be imported before it can
				// be appended.
				Node importedNode = detailDom.importNode(nodeToBeMerged, true);
				headerNode.appendChild(importedNode);
			}
			nodeValueMap.clear();
			nodeValueMap = null;
			BaseLogger.log("3", userInfo, null, "xmlData after deserialize[" + xmlData + "]"); 
			responseStr =  validateData(xmlData, nodeToBeMerged, userInfo, objName, detailDom, coreMdlId, formNo,masterStatefulEJB);
		}
		catch (Exception ex) {
			BaseLogger.log("0", userInfo, null,
					"Exception in mergeNode " + ex.getMessage() + "]");
		throw new ITMException(ex);
		}
		return responseStr;
	}
	
	
	/**
	 * @description Method used to pad char type line_no values with leading
	 *              spaces up to the column size (as in list: colLogNameSizeMap)
	 */
	private void formatValues(Node lastDetailNode, HashMap colLogNameTypeMap,HashMap colLogNameSizeMap) throws ITMException, Exception { 
		try {
			int childLength = lastDetailNode.getChildNodes().getLength();		
			for(int i=0;i<childLength;i++){			
				Node childNode = lastDetailNode.getChildNodes().item(i);
				if(childNode.getNodeType() == Node.ELEMENT_NODE){
					String childNodeName = childNode.getNodeName();
				
					String childNodeValue= "";
                    if(childNode.getFirstChild() != null)
					{
						childNodeValue = childNode.getFirstChild().getNodeValue(); 
						
						 BaseLogger.log("3", null, null,"childNodeName["+childNodeName+ "], childNodeValue[" + childNodeValue + "]");
			
						if(colLogNameTypeMap.get(childNodeName) != null)
						{
							int size=0;
							// Only a column named line_no, in any case, whose metadata type is
							// char is padded: value 5 with size 3 becomes two spaces then 5.
							// Values already at or over the size are left unchanged.
							if( "line_no".equalsIgnoreCase(childNodeName) && ((String)colLogNameTypeMap.get(childNodeName)).equalsIgnoreCase("char"))
							{
								// The size map must hold an Integer for line_no; any failure here
								// is printed and the row keeps its values.
								size=(Integer)colLogNameSizeMap.get(childNodeName);
								while(childNodeValue.length() < size)
								{
									childNodeValue=" "+childNodeValue;
								}
								childNode.getFirstChild().setNodeValue(childNodeValue);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null,"Exception in set date format[" + e.getMessage());
			e.printStackTrace();
		}
	}

	
	/**
	 * @description return index of element from list of the same
	 * @param list :
	 *            Contains all  elements
	 * @param matchValue
	 *            value of which index you want
	 * @return index of element from list, 0 when not found
	 */
	private int getIndex(ArrayList list, String matchValue) {
		int index = 0;
		if (list == null || list.size() <= 0) {
			return index;
		}

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(matchValue)) {
				return i;
			}
		}
		return index;
	}
	
	/**
	 * Same search as getNode: the first direct element child with exactly this name, or null.
	 */
	private Node getColumnFromNode(String colName, Node lastDetailNode)	throws ITMException {
		Node childNode = null;
		String colValue = null;
		NodeList childList = null;

		try {
			// Getting List of Child Nodes of the Element Type Nodes (under
			// detail Tag)
			childList = lastDetailNode.getChildNodes();
			int noOfChilds = childList.getLength();

			for (int colCtr = 0; colCtr < noOfChilds; colCtr++) {
				// Getting One Element node/ column node
				Node colNode = childList.item(colCtr);
				// If Node is Exists and is of type element node and its name is
				// matched with
				// column name then set the column node
				if ((colNode != null) && (colNode.getNodeType() == 1)
						&& (colNode.getNodeName().equals(colName))) {
					childNode = colNode;
					break;
				}
				colNode = null;
			}
		} catch (Exception e) {
			throw new ITMException(e);
		} finally {
			childList = null;
		}
		return childNode;
	}
	
	/**
	 * @description Method used to assign a new domId, one above the highest
	 *              existing one, to the given detail node
	 * @param detailList
	 *            is For example {detail0,detail1}
	 * @param detailNode
	 *            is the detail node getting the new domId
	 */
	private void assignNewDomID(NodeList detailList, Node detailNode, String objName,
			String objContext) throws Exception {
		try {
			Node currDetailNode = null;
			String currDomIDStr = "";
			int currDomID = -1;
			int detailListLength = detailList.getLength();
			int maxDomID = 0;
			// Finds the highest numeric domID among the existing rows and gives the new row the
			// next one: existing 1, 3 and 2 give 4, and an empty list gives 1. An empty domID
			// reuses the previous row's number, and a non-numeric one ends the search; that
			// failure is printed and the row keeps its domID.
			for (int detailCtr = 0; detailCtr < detailListLength; detailCtr++) {
				currDetailNode = detailList.item(detailCtr);
				currDomIDStr = currDetailNode.getAttributes().getNamedItem("domID")
						.getNodeValue();
				if ((currDomIDStr != null) && (!currDomIDStr.equals(""))) {
					currDomID = Integer.parseInt(currDomIDStr.trim());
				}
				if (currDomID > maxDomID) {
					maxDomID = currDomID;
				}
				currDetailNode = null;

			}
			maxDomID++;
			detailNode.getAttributes().getNamedItem("domID").setNodeValue(String.valueOf(maxDomID));
				
				BaseLogger.log("3", null, null,"Assigned new Dom id :[" + maxDomID + "]");
		} catch (Exception e) {
			BaseLogger.log("0", null, null,
					"Exception : RequestHandlerServlet : assignNewDomID :" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs pre_validate and then post_validate for the rows with the merged row's domID in form
	 * objContext, logging a post_validate user event around them. A blocking pre_validate reply is
	 * returned with sample row data added as trace, skipping post_validate; otherwise the two
	 * replies are combined by getErrorNodes. Blocking errors set isErrorFound. Rows flagged D skip
	 * validation and return an empty string.
	 */
	private String validateData(String xmlStrr, Node currRecordNode, UserInfoBean userInfo,
			String objName, Document detailDom, String editorId, String objContext,MasterStatefulRemote masterStatefulEJB) throws NamingException,
			Exception {

		BaseLogger.log("2", userInfo, null,
				"[RequestHandlerServlet]In validateData ......");

		// Pasted rows are always validated in edit mode, so logAction stays EDIT.
		String editFlag = "E";
		String pkNames = "";
		
		String domID = currRecordNode.getAttributes().getNamedItem("domID")
				.getNodeValue();
		BaseLogger.log("2", userInfo, null, "domID+" + domID);

		AppConnectParm appConnect = new AppConnectParm();
		new InitialContext(appConnect.getProperty());
		EventManagerEJB eventManager = new EventManagerEJB();

		String transDB = "";
		String currObjCtx = "";
		Date startTime = new Date();
		String wsReturnValue = "";
		String valDataReturnVal = "";
		String retString = "";
		String eventResult = "Success";
		String eventType = "";
		StringBuffer currentRowSampleData = new StringBuffer();

		try {
			if (userInfo != null) {
				transDB = userInfo.getTransDB();
			}
			eventManager.setUserInfo(userInfo);

			if (currRecordNode != null) {
				String updateFlag = "";

				NodeList colNodeList = currRecordNode.getChildNodes();

				Node colNode = null;
				String colName = "";

				// collect up to five column values of the row for the error trace
				int sampleMaxdata = 0;
				// Up to five non-empty columns are gathered as Name : value pairs for the error
				// trace; the loop stops once it has five and has also seen the attribute element.
				for (int colCtr = 0; colCtr < colNodeList.getLength(); colCtr++) {
					colNode = colNodeList.item(colCtr);
					colName = colNode.getNodeName();
					if (colName.equalsIgnoreCase("attribute")) {
						updateFlag = colNode.getAttributes().getNamedItem("updateFlag")
								.getNodeValue();
					}
					else if (colNode.getFirstChild() != null && sampleMaxdata < 5) {
						// Column names appear in the trace as capitalized words.
						colName = getCapitalizedString(colName);
						currentRowSampleData.append(colName).append(" : ")
								.append(colNode.getFirstChild().getNodeValue()).append(", ");
						sampleMaxdata++;
					}
					if (sampleMaxdata >= 5 && updateFlag.length() > 0) {
						break;
					}
				}// for loop
				// Drops the trailing comma and space left after the last pair.
				int pos = currentRowSampleData.lastIndexOf(", ");
				if (pos != -1 && pos == (currentRowSampleData.length() - 2)) {
					currentRowSampleData = currentRowSampleData.replace(pos, pos + 2, "");
				}
				BaseLogger.log("3", userInfo, null, "currentRowSampleData["
						+ currentRowSampleData.toString() + "]");
				String logAction = "EDIT";
				if ("A".equalsIgnoreCase(editFlag)) {
					logAction = "ADD";
				}
				if (updateFlag.equalsIgnoreCase("D") == false) {
					Node detailNode = detailDom.getElementsByTagName("Detail" + objContext).item(0);
					String currDomID = "";

						// Walks the siblings from the first Detail<objContext> element to the end;
						// every row element with the merged row's domID is validated and others
						// are passed over.
						detailLoop: while (detailNode != null) {
							if ((detailNode.getNodeType() == Node.ELEMENT_NODE)
									&& (detailNode.getNodeName().startsWith("Detail"))) {
								currDomID = detailNode.getAttributes().getNamedItem("domID")
										.getNodeValue();
								if (currDomID.equalsIgnoreCase(domID)) {
									currObjCtx = detailNode.getAttributes()
											.getNamedItem("objContext").getNodeValue();

									colNode = getColumnFromNode("attribute", detailNode);
									if(colNode != null){
										pkNames = colNode.getAttributes()
										.getNamedItem("pkNames").getNodeValue();
									}
									// This uses the userEventLogEJB field set by doPost.
									userEventLogEJB.setEventLog(userInfo.getLoginCode(), objName,
											userInfo.getSesstionId(), editorId, logAction, "post_validate",
											startTime, null, "EventContext:[" + objContext + ":"
													+ "], currDomID:[" + domID + "]", pkNames,
											"Pending", "SA", "");
									BaseLogger.log("3", userInfo, null, "currDomID [" + currDomID
											+ "] currObjCtx [" + currObjCtx + "]");

									// A minimal header for a forced save at level 1 of this row is
									// built for pre_validate.
									StringBuffer hdrStrBuff = new StringBuffer();
									hdrStrBuff.append("<Root>");
									hdrStrBuff.append("<header>");
									hdrStrBuff.append("<objName><![CDATA[").append(objName)
											.append("]]></objName>");

									hdrStrBuff.append("<pageContext><![CDATA[2]]></pageContext>");
									hdrStrBuff.append("<editFlag><![CDATA[").append(editFlag)
											.append("]]></editFlag>");
									hdrStrBuff.append("<action><![CDATA[SAVE]]></action>");
									hdrStrBuff
											.append("<elementName><![CDATA[]]></elementName>");
									hdrStrBuff
											.append("<taxKeyValue><![CDATA[]]></taxKeyValue>");
									hdrStrBuff
											.append("<taxInFocus><![CDATA[false]]></taxInFocus>");

									hdrStrBuff.append("<objContext><![CDATA[").append(
											currObjCtx).append("]]></objContext>");
									hdrStrBuff.append("<focusedColumn><![CDATA[]]></focusedColumn>");
									hdrStrBuff.append("<forcedSave><![CDATA[true]]></forcedSave>");
									hdrStrBuff.append("<keyValue><![CDATA[").append(currDomID)
											.append("]]></keyValue>");
									hdrStrBuff.append("<saveLevel><![CDATA[1]]></saveLevel>");

									hdrStrBuff.append("</header>");
									hdrStrBuff.append("</Root>");

									// The user-info overload is used only when the transaction
									// database name is non-empty and not the text null.
									if ((transDB != null)
											&& !"null".equalsIgnoreCase(transDB.trim())
											&& transDB.trim().length() > 0) {
										wsReturnValue = eventManager
												.executeSystemEvent(objName,
														"pre_validate", currObjCtx + ":",
														genericUtility.parseString(hdrStrBuff
																.toString()), detailDom,
														masterStatefulEJB.getXtraParams(), currDomID, userInfo);

									} else {
										wsReturnValue = eventManager
												.executeSystemEvent(objName,
														"pre_validate", currObjCtx + ":",
														genericUtility.parseString(hdrStrBuff
																.toString()), detailDom,
														masterStatefulEJB.getXtraParams(), currDomID);
									}
									boolean isErrorNodeExist = isErrorNodeFound(wsReturnValue);
									BaseLogger.log("3", userInfo, null,
											"pre_validate - isErrorNodeExist - ["
													+ isErrorNodeExist + "]");

									if (isErrorNodeExist) {
										// add the sample row data as trace of the error
										retString = wsReturnValue ;
										// The sample data fills an empty trace element in either
										// written form, or is added after </message> when the
										// reply has no trace element.
										if(retString.indexOf("<trace><![CDATA[]]></trace>") != -1){
											retString = retString.replace("<trace><![CDATA[]]></trace>", "<trace><![CDATA["+currentRowSampleData.toString()+"]]></trace>");
										}
										if(retString.indexOf("<trace></trace>") != -1){
											retString = retString.replace("<trace></trace>", "<trace><![CDATA["+currentRowSampleData.toString()+"]]></trace>");
										}
										if(retString.indexOf("<trace>") == -1){
											retString = retString.replace("</message>", "</message><trace><![CDATA["+currentRowSampleData.toString()+"]]></trace>");
										}
										isErrorFound = true;
										break detailLoop;
									}

									// startTime is reset, so the closing log entry records the
									// post_validate start.
									startTime = new Date();
									String genValueError = "";

									if ((transDB != null)
											&& !"null".equalsIgnoreCase(transDB.trim())
											&& transDB.trim().length() > 0) {
										genValueError = eventManager
												.executeSystemEvent(objName,
														"post_validate", currObjCtx + ":",
														genericUtility.parseString(xmlStrr),
														detailDom,
														masterStatefulEJB.getXtraParams(), domID);

									} else {
										genValueError = eventManager
												.executeSystemEvent(objName,
														"post_validate", currObjCtx + ":",
														genericUtility.parseString(xmlStrr),
														detailDom,
														masterStatefulEJB.getXtraParams(), domID);
									}

								// getErrorNodes combines the pre_validate and post_validate
								// replies, and the combined reply decides whether an error blocks.
								retString = masterStatefulEJB.getErrorNodes(wsReturnValue, genValueError);
									isErrorNodeExist = isErrorNodeFound(retString);
									BaseLogger.log("3", userInfo, null,
											"post_validate - isErrorNodeExist - ["
													+ isErrorNodeExist + "]");

									if (isErrorNodeExist) {
										isErrorFound = true;
										break detailLoop;

									}
									BaseLogger
											.log("3", userInfo, null,
													"final ret String " + retString);
							}
						}
						detailNode = detailNode.getNextSibling();
					}

					// The entry is closed as Success with the pkNames of the last matched row.
					if (userInfo != null) {
						userEventLogEJB.updateEventLog(userInfo.getLoginCode(),
								objName, userInfo.getSesstionId(), editorId, logAction,
								"post_validate", startTime, new Date(), "EventContext:[" + objContext
										+ ":" + "], currDomID:[" + domID + "]",
								pkNames, eventResult, "SA", "");
					} else {
						BaseLogger
								.log("3",
										userInfo,
										null,
										" ============ User info is null then never create event log in validateData() method and MasterStatefulEJB.java file ");
					}
				}
			}
			
			BaseLogger.log("3", userInfo, null,
					"[RequestHandlerServlet]validateData completed ......");

			return retString;
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null,
					"Exception :RequestHandlerServlet :validateData :" + e);

			throw new ITMException(e);
		}
	}
	
	/* Replaces _ with space and capitalizes the first letter of each word. */
	private String getCapitalizedString(String name) {
		name = name.replace("_", " ");
		String[] tokens = name.split("\\s");
		name = "";
		for(int i=0; i<tokens.length; i++) {
			String currToken = tokens[i];
			if(currToken != null && currToken.length() > 0) {
				char capLetter = Character.toUpperCase(currToken.charAt(0));
				// Each word is added with a space in front, so the result starts with a space:
				// item_code gives ' Item Code'.
				name = name + " " + capLetter + currToken.substring(1, currToken.length());
			}
		}
		return name;
	}
	
	/**
	 * Returns true when the reply has an <Errors> element and the first error of type E, X or W
	 * blocks: E and X always block, W blocks unless the forcedSave field is true, and other types
	 * are passed over. Every error element must carry a type attribute.
	 */
	private boolean isErrorNodeFound(String errXmlString) throws ITMException, Exception {
		boolean isErrorNodeFound = false;
		NodeList errorNodeList = null;
		String errorType = "";
		try {
			if (errXmlString.indexOf("<Errors>") != -1) {
				errorNodeList = genericUtility.parseString(errXmlString).getElementsByTagName("error");
				int errorNodeListLen = errorNodeList.getLength();
				for (int i = 0; i < errorNodeListLen; i++) {
					errorType = errorNodeList.item(i).getAttributes().getNamedItem("type").getNodeValue();
					BaseLogger.log("3", null, null, "errorType :[" + errorType + "]");
					if ("E".equals(errorType)) {
						isErrorNodeFound = true;
						errorType = null;
						break;
					} else if ("X".equals(errorType)) {
						isErrorNodeFound = true;
						errorType = null;
						break;
					}
					else if ("W".equals(errorType)) {
						// warnings only block the save when it is not forced
						if ("true".equalsIgnoreCase(forcedSave)) {
							isErrorNodeFound = false;
						}
						else {
							isErrorNodeFound = true;
						}
						errorType = null;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			errorNodeList = null;
			errorType = null;
		}
		return isErrorNodeFound;
	}
}
