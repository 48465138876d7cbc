/*
 * Builds the HTML for a single-transaction editor screen and returns it as a string. It first
 * assembles XML for all of the object's forms. In edit mode that is existing row data, in add mode
 * it is blank forms filled from request parameters, and in the overload it comes from a
 * transaction model. It then merges values from a post_item_change system event run on form 1,
 * flags fields configured for server calls on change, and wraps everything in a DocumentRoot
 * carrying the description and an editor id. Finally it applies the object's XSL. Callers set
 * userInfo, objName, pkValue and params before getHtmlString, which also fills noOfForms, refSer
 * and editorId on the instance.
 */
package ibase.webitm.bean;

import ibase.webitm.ejb.UserEventLogEJB;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.EventManagerEJB;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.MasterDataStatefulEJB;
import ibase.webitm.ejb.MasterStatefulRemote;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance holds the state of one editor request: object, key, parameters and user, plus the
 * form count and editor id worked out while rendering.
 */
public class E12SingleTranEditorBean {

	/**
	 * objName drives both the window name ("w_" + objName) and the XSL file (objName + ".xsl"). A
	 * non-blank pkValue selects edit mode in getHtmlString(). paramString holds
	 * "name=value&name=value" pairs read by addNodeToDom.
	 */
	private String objName = "", editFlag = "E", pkValue = "", paramString = "", argFieldValues = "";

	private String objContext = "";

	private HttpSession session = null;

	private UserInfoBean userInfo = null;

	/**
	 * Placed between the key=value pairs built by getXtraParams().
	 */
	final String XTRA_PARAMS_SEPARATOR = "~~";

	private ITMDBAccessEJB itmDBAccessEJB = null;

	private MasterDataStatefulEJB masterDataStatefulEJB = null;
	
	private DBAccessEJB dbAccess = null;
	
	/**
	 * Overwritten by each getHtmlString call, from the form detail list in one overload and from
	 * an OBJ_FORMS row count in the other.
	 */
	private int noOfForms = 0;
	
	/**
	 * Filled from TRANSETUP.REF_SER for the window and passed on when loading edit data.
	 */
	private String refSer = "";
	
	/**
	 * Empty until rendering. The no-argument getHtmlString always regenerates it, the overload
	 * keeps an existing value, and itemChanged falls back to epoch milliseconds if it is still
	 * empty.
	 */
	private String editorId = "";

	public String getEditor() {
		return editor;
	}

	public String getEditorId() {
		return editorId;
	}

	public void setEditorId(String editorId) {
		this.editorId = editorId;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

	/**
	 * JNDI context built from AppConnectParm properties, created here or lazily at the start of
	 * getHtmlString.
	 */
	InitialContext ctx = null;

	public MasterStatefulRemote masterStateful = null;

	public ITMFilterModel itmFilterModel = null;
	
	/**
	 * Passed to getBlankDomForAdd when blank add-mode forms are built.
	 */
	private String editor = "WebSimpleEditor";

	/**
	 * The EJB helpers are created directly with new. userInfo is still null here, so the failure
	 * log carries no user, and any failure surfaces as ITMException.
	 */
	public E12SingleTranEditorBean() throws ITMException {
		try {
			if (ctx == null) {
				ctx = getInitialContext();
			}
			itmDBAccessEJB = new ITMDBAccessEJB();
			masterDataStatefulEJB = new MasterDataStatefulEJB();
			dbAccess = new DBAccessEJB();
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Passing a null key leaves the bean in add mode unless setPkValue is called later.
	 */
	public E12SingleTranEditorBean(String objName) throws ITMException {
		this(objName, null);
	}

	/**
	 * Chains to the no-argument constructor first, so the context and EJB helpers exist before the
	 * names are stored.
	 */
	public E12SingleTranEditorBean(String objName, String pkValue) throws ITMException {
		this();
		this.objName = objName;
		this.pkValue = pkValue;
	}

	// To set the userInfo class based on the HttpServletRequest class instance
	// i.e request
	public void setUserInfo(HttpServletRequest request) throws ITMException {
		this.session = request.getSession();
		try {
			if (this.session == null) {
				throw new Exception("Invalid Session");
			}

			// If the session holds no USER_INFO, userInfo becomes null, and getHtmlString later
			// fails when it dereferences it.
			this.userInfo = (UserInfoBean) this.session.getAttribute("USER_INFO");
			if (this.userInfo != null) {
				BaseLogger.log("3", this.userInfo, null, "USERiNFOR["+this.userInfo.getEmpFName()+"]");
			}

		} catch (Exception e) {
			throw new ITMException(e);
		}
	}

	public UserInfoBean getUserInfo() {
		return this.userInfo;
	}

	// Object name
	public void setObjName(String objName) throws ITMException {
		this.objName = objName;
	}

	// Object Name
	public String getObjName() {
		return this.objName;
	}

	// Edit Flag
	public void setEditFlag(String editFlag) {
		this.editFlag = editFlag;
	}

	// Edit Flag
	public String getEditFlag() {
		return this.editFlag;
	}

	// PK Value
	public void setPkValue(String pkValue) {
		this.pkValue = pkValue;
	}

	// PK Value
	public String getPkValue() {
		return this.pkValue;
	}

	// Parameters
	public void setParams(String paramString) {
		this.paramString = paramString;
	}

	// Parameters
	public String getParams() {
		return this.paramString;
	}

	// Field Values i.e. Table1.Field1,Table1.Description
	public void setArgFieldValues(String argFieldValues) {
		this.argFieldValues = argFieldValues;
	}

	// Field Values i.e. Table1.Field1,Table1.Description
	public String getArgFieldValues() {
		return this.argFieldValues;
	}

	// Context details comma separeted i.e. 1,2,3,4
	public void setObjContext(String objContext) {
		this.objContext = objContext;
	}

	// Context details comma separeted i.e. 1,2,3,4
	public String getObjContext() {
		return this.objContext;
	}

	// This method will invoke the util an XSL transformation and returns the
	// output static HTML String
	public String getHtmlString() throws ITMException,RemoteException {

		// Loads edit data when pkValue is non-blank and otherwise builds blank forms per form
		// number. Either way it then wraps the XML, adds change flags, checks confirmation, and
		// transforms the result or returns the VTEDIT message.
		String retHTMLStr = "";
		String fileName = "";
		String xslFile = "";
		String xmlString = "";
		String targetDir = "";
		String winName = "";
		String sql = "";
		String pageContext = "2", pkValueType = "S";
		String tranDescr = "";

		int cnt = 0,pos = 0,lastPos = 0;

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ConnDriver connDriver = new ConnDriver();
		boolean isTranConf = false;
		try {
			if (ctx == null)
			{
				ctx = getInitialContext();
			}
			String transDB = "";
			if (this.userInfo != null)
				transDB = userInfo.getTransDB();
			// The connection uses the user's transaction database, or an empty name when there is
			// no userInfo. It is closed in the finally block.
			conn = connDriver.getConnectDB(transDB);
			connDriver = null;
			// For example, objName "sorder" gives "w_sorder", the key for the TRANSETUP, ITM2MENU
			// and confirmation lookups.
			winName =  "w_" + this.objName;
			// Each entry is a per-form list. Index 14 holds the form's object context as a string
			// and index 32 its form name, with null mapped to "". The map is keyed by context so
			// the add loop can look up form names by cnt + "".
			ArrayList objFormsDetailList = dbAccess.getObjFormsDetailList(objName, userInfo);
			noOfForms = objFormsDetailList.size();
			BaseLogger.log("3", this.userInfo, null, "No OF FORMS["+noOfForms+"]");
			HashMap formNameMap = new HashMap();
			for(int i = 0; i < noOfForms; i++){
				ArrayList currFormDetailList = (ArrayList) objFormsDetailList.get(i);
				String objCtx = (String) currFormDetailList.get(14);
				String formName = (String) (currFormDetailList.get(32) == null ? "":currFormDetailList.get(32));

				BaseLogger.log("3", this.userInfo, null, "objContext : ["+objCtx+"], formName : ["+formName+"]");
				formNameMap.put(objCtx,formName);
			}
			BaseLogger.log("3", this.userInfo, null, "formNameMap - ["+formNameMap+"]");
			// Single quotes are doubled so the window name can sit inside the quoted WHERE
			// literal.
			refSer = dbAccess.getDBColumnValue("TRANSETUP", "REF_SER", " TRAN_WINDOW = '"+winName.replace("'", "''")+"' ", transDB);
			tranDescr = dbAccess.getDBColumnValue("ITM2MENU", "DESCR", " WIN_NAME = '"+ winName.replace("'", "''") + "' ", transDB);
			BaseLogger.log("3", this.userInfo, null, "REF SER["+refSer+"]");
			BaseLogger.log("3", this.userInfo, null, "UserInfor[" + this.userInfo.toString()+"]");

			fileName = this.objName + ".xsl";
			// Throws ITMException when the name resolves outside the xsl directory. It does not
			// check that the file exists.
			xslFile = getXslFilePath(fileName);
			BaseLogger.log("9", this.userInfo, null, "XSL file [" + xslFile + "] ");

			if (this.pkValue != null && this.pkValue.trim().length() > 0) {
			    BaseLogger.log("3", this.userInfo, null, "Pkvalue is ["+this.pkValue+"] if part calling..........");
				// Loads all forms for the key in one XML, then runs the item-change event with
				// focused column itm_defaultedit.
				xmlString = masterDataStatefulEJB.getXMLFromDBForEdit(objName,pageContext, noOfForms,this.pkValue, pkValueType, null, null,refSer, this.userInfo.toString(),objFormsDetailList);
				
				xmlString   = itemChanged(xmlString,"itm_defaultedit",noOfForms);
			} else {
				BaseLogger.log("3", this.userInfo, null, "Pkvalue is ["+this.pkValue+"] else part calling..........");
				StringBuffer xmlStringBuff = new StringBuffer();
				// Forms are numbered from 1. Each gets a blank DOM, and request parameters are
				// copied in only when a params string was set.
				for(cnt = 1; cnt <= noOfForms; cnt++){
					String formName = "";
					if(formNameMap != null && formNameMap.get(cnt+"") != null){
						formName = (String) formNameMap.get(cnt+"");
					}
					xmlString = masterDataStatefulEJB.getBlankDomForAdd(objName, cnt+"", pageContext, null, this.userInfo.toString(),this.getEditor(), formName);
					if(this.getParams() != null && (this.getParams().length()> 0)){
						xmlString = addNodeToDom(cnt+"",xmlString);
					}
					if(cnt == 1){
						xmlStringBuff = xmlStringBuff.append(xmlString);
					} else{
						// Later forms contribute only the text from their first "<Detail" up to
						// their last "</Header0>". That slice is inserted before the buffer's last
						// "</Header0>", so every Detail element ends up inside the first form's
						// single Header0.
						pos = xmlString.indexOf("<Detail");
						lastPos = xmlString.lastIndexOf("</Header0>");
						xmlString = xmlString.substring(pos, lastPos);
						lastPos = xmlStringBuff.lastIndexOf("</Header0>");
						xmlStringBuff.insert(lastPos, xmlString);
					}
					// fill the first empty domID attribute with "1"
					pos = xmlStringBuff.indexOf("domID=\"\"");
					// domID=" is 7 characters, so inserting at pos + 7 lands between the quotes
					// and gives domID="1". Each pass fills only the first empty attribute still
					// left.
					xmlStringBuff.insert(pos + 7, "1");
				}
				xmlString = xmlStringBuff.toString();
				// The itm_default column marks the event log entry as ADD rather than EDIT.
				xmlString   = itemChanged(xmlString,"itm_default",noOfForms);
			}
			SimpleDateFormat fm = new SimpleDateFormat("ddMMyyyyHHmmss");

			// A 14-digit ddMMyyyyHHmmss stamp followed by a random 0 to 999. That number is not
			// zero-padded, so ids are 15 to 17 characters long.
			editorId = fm.format(new Date())+(int)(Math.random()*1000);

			// The menu description is escaped because it becomes element text. The editor id is
			// only digits.
			xmlString = "<DocumentRoot><description>" + E12GenericUtility.escapeXml(tranDescr) + "</description><tranEditorId>" + editorId + "</tranEditorId>"
			+ "<group0><description></description>" + xmlString + "</group0></DocumentRoot>";

			xmlString = addItemChangeAttribute(objName,xmlString,conn);

			BaseLogger.log("9", this.userInfo, null,"XML Return String [" + xmlString + "]");

			targetDir = CommonConstants.APPLICATION_CONTEXT + "temp";
			BaseLogger.log("3", this.userInfo, null,"Target-Dir Path String [" + targetDir + "]");

			// Exactly one confirmed row for this key means the editor HTML is not produced, and
			// the VTEDIT error text is returned in its place.
			isTranConf = isTranConfirmed(winName,conn,this.pkValue);

			if (!isTranConf){
				retHTMLStr = new E12GenericUtility().transformToString(xslFile, xmlString, targetDir, "Output", ".html");
			} else {
				retHTMLStr = itmDBAccessEJB.getErrorString("","VTEDIT","","",conn);
			}

		} catch (Exception e) {
			BaseLogger.log("0", this.userInfo, null, e);
			throw new ITMException(e);
		} finally {
			// Because this runs in finally, a failure while closing is rethrown as ITMException
			// and replaces any exception thrown by the try block.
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
			} catch (Exception d) {
				d.printStackTrace();
				throw new ITMException(d);
			}
		}
		return retHTMLStr;
	}

	/**
	 * Builds the path under APPLICATION_CONTEXT/webitm/xsl. It returns the plain joined path, not
	 * the canonical one.
	 */
	private String getXslFilePath(String fileName) throws ITMException {
		String xslDir = CommonConstants.APPLICATION_CONTEXT + "webitm" + File.separator + "xsl";
		try {
			File baseDir = new File(xslDir).getCanonicalFile();
			File xsl = new File(baseDir, fileName).getCanonicalFile();
			// Canonical paths resolve ".." and links. A name such as "../x.xsl" resolves outside
			// baseDir, so it fails this prefix test and is rejected.
			if (!xsl.getPath().startsWith(baseDir.getPath() + File.separator)) {
				throw new ITMException(new Exception("Invalid XSL file name [" + fileName + "]"));
			}
		} catch (IOException e) {
			throw new ITMException(e);
		}
		return xslDir + File.separator + fileName;
	}

	/**
	 * Returns false without querying when winName is empty, when TRANSETUP has no row for the
	 * window, or when the count is not exactly 1.
	 */
	private boolean isTranConfirmed(String winName, Connection conn, String pkValue) throws ITMException {
		boolean confirmed = false;
		String sql = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		String tableName = "";
		String tranIdColName = "";
		String confColName = "";
		String confColValue = "";
		BaseLogger.log("2", this.userInfo, null, "In Is isTranConfirmed method");

		if (!winName.equals("")) {
			try {
				sql = "SELECT CONFIRM_VAL ,CONFIRM_COL ,TRAN_ID_COL,TABLE_NAME FROM TRANSETUP WHERE TRAN_WINDOW=?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, winName);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					tableName = rs.getString("TABLE_NAME");
					tranIdColName = rs.getString("TRAN_ID_COL");
					confColName = rs.getString("CONFIRM_COL");
					confColValue = rs.getString("CONFIRM_VAL");
					if (rs != null) {
						rs.close();
					}
					if (pstmt != null) {
						pstmt.close();
					}

					// Table and column names come from the TRANSETUP row. Only the transaction id
					// is bound as a parameter.
					sql = " select count(1) from " + tableName + " where " + confColName + "= '" + confColValue + "' and "
					+ tranIdColName + "= ?";

					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, pkValue);
					rs = pstmt.executeQuery();
					if (rs.next()) {
						int count = rs.getInt(1);
						if (count == 1) {
							confirmed = true;
						}
					}
					if (rs != null) {
						rs.close();
					}
					if (pstmt != null) {
						pstmt.close();
					}
				}

				// Covers the no-row case, where the first statement is still open. On the found
				// path both objects are already closed, and a repeat close() is a no-op in JDBC.
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

			} catch (SQLException e) {
				e.printStackTrace();
				throw new ITMException(e);
			}

		}
		BaseLogger.log("2", this.userInfo, null, "is transaction  confirmed " + confirmed);
		return confirmed;
	}

	/**
	 * Takes the Header0 fragment, sends Detail1 to the post_item_change event with the given
	 * focused column, and writes returned values back into the fragment. The result is the
	 * serialized Header0 alone, so any surrounding markup from the input is dropped.
	 */
	private String itemChanged(String xmlString, String columnName, int NoOfForm) throws ITMException {
		Document dom = null;
		StringBuffer selectedDataBuff = null;
		String pkValues = "";

		String tranDomString = "";
		String domString = "";
		String retString = "";
		String xtraParams = "";

		NodeList parentNodeList = null;
		Node parentNode = null;
		Date startTime = null;
        UserEventLogEJB userEventLogEJB = null;
        String domID = "";
        String action = "";
		int cnt = 0;

		try {
			xtraParams = getXtraParams();

			// The form count is reset to 1, so only Detail1 is sent to the event whatever the
			// caller passed.
			NoOfForm =  1;

			// "</Header0>" is 10 characters, so adding 10 keeps the closing tag inside the
			// substring.
			xmlString = xmlString.substring(xmlString.indexOf("<Header0"), xmlString.indexOf("</Header0>") + 10);

			dom = new E12GenericUtility().parseString(xmlString);

			for (cnt = 1; cnt <= NoOfForm; cnt++) {
				parentNodeList = dom.getElementsByTagName("Detail" + cnt);
				parentNode = parentNodeList.item(0);
				// Detail1 must exist and carry domID and dbID attributes. Otherwise a
				// NullPointerException is raised and wrapped as ITMException below.
				domID =  parentNode.getAttributes().getNamedItem("domID").getNodeValue();
				pkValues = parentNode.getAttributes().getNamedItem("dbID").getNodeValue();
				BaseLogger.log("3", this.userInfo,null, "domID = ["+domID+"] and pkValues ["+pkValues+"]");
				startTime = new Date();
                userEventLogEJB = new UserEventLogEJB();
                action = "EDIT";
                // A millisecond timestamp stands in when no editor id has been generated yet, so
                // the log entries share one id.
                if ("".equals(editorId)) {
                    editorId = new Date().getTime()+"";
                }
                // The action is ADD only for itm_default. Any other column, including
                // itm_defaultedit, logs as EDIT.
                if ("itm_default".equalsIgnoreCase(columnName)) {
                	action = "ADD";
                }
    			// The entry starts as Pending. It is updated to Success after the event returns,
    			// or to Exception with the message in the catch block.
    			userEventLogEJB.setEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), editorId, action, "post_item_change", startTime, new Date(), "currDomId:["+domID+"], column Name:["+columnName+"]", pkValues, "Pending", "SA", "");
				
				// The Header0 element opened here is closed in the wrapper below, after the
				// serialized Detail node. pageContext carries the form's domID and objContext the
				// form number.
				selectedDataBuff = new StringBuffer("<Header0>");
				selectedDataBuff.append("<objName><![CDATA[" + objName + "]]></objName>");
				selectedDataBuff.append("<pageContext><![CDATA[" + domID + "]]></pageContext>");
				selectedDataBuff.append("<objContext><![CDATA[" + cnt + "]]></objContext>");
				selectedDataBuff.append("<editFlag><![CDATA[" + "" + "]]></editFlag>");
				selectedDataBuff.append("<focusedColumn><![CDATA[" + columnName + "]]></focusedColumn>");
				selectedDataBuff.append("<action><![CDATA[" + "" + "]]></action>");
				selectedDataBuff.append("<elementName><![CDATA[" + "1" + "]]></elementName>");
				selectedDataBuff.append("<forcedSave><![CDATA[" + "false" + "]]></forcedSave>");
				selectedDataBuff.append("<taxInFocus><![CDATA[" + "false" + "]]></taxInFocus>");
				selectedDataBuff.append("<pkValues><![CDATA[" + pkValues + "]]></pkValues>");
				selectedDataBuff.append("<keyValue><![CDATA[" + "1" + "]]></keyValue>");
				selectedDataBuff.append("<taxKeyValue><![CDATA[" + "1" + "]]></taxKeyValue>");
				selectedDataBuff.append("<saveLevel><![CDATA[" + "0" + "]]></saveLevel>");
				selectedDataBuff.append("<description>" + "Header0 members" + "</description>");

				tranDomString = selectedDataBuff.toString();
				domString = new E12GenericUtility().serializeDom(parentNode);

				// The first document sent holds the header plus only the current Detail node.
				tranDomString = "<?xml version='1.0' encoding='UTF-8'?><DocumentRoot><description>Datawindow Root</description>"
					+ "<group0><description>Group0 description</description>"
					+ tranDomString
					+ domString
					+ "</Header0></group0></DocumentRoot>";

				// The second document holds the header followed by the whole original Header0
				// fragment.
				xmlString = "<?xml version='1.0' encoding='UTF-8'?><DocumentRoot><description>Datawindow Root</description>"
					+ "<group0><description>Group0 description</description>"
					+ tranDomString
					+ xmlString
					+ "</group0></DocumentRoot>";

				BaseLogger.log("9", this.userInfo, null,"TRanDomString for Item Changed[" + tranDomString + "]");
				BaseLogger.log("9", this.userInfo, null,"TRanDomString for Item Changed[" + xmlString + "]");
				// A non-blank reply is expected to be XML with a Root element whose children are
				// named like the Detail elements.
				retString = executeSystemEvent(objName, "post_item_change", tranDomString, xmlString, domID, xtraParams);

                if (userEventLogEJB != null) {
        			if (userInfo != null) {
        				userEventLogEJB.updateEventLog(userInfo.getLoginCode(),objName, userInfo.getSesstionId(), editorId, action, "post_item_change", startTime, new Date(), "currDomId:["+domID+"], column Name:["+columnName+"]", pkValues, "Success", "SA", "");
    				} else {
    					BaseLogger.log("3", this.userInfo, null, " ============ User info is null then never create event log in E12SingleTranEditorBean.java file");
    				}
    			}

				BaseLogger.log("3", this.userInfo, null,"Return >>>>>>>String [" + retString + "]");
				if (retString != null && retString.trim().length() > 0) {
					dom = applyToDom(dom, retString);
				}

			}

		} catch (Exception e) {
			if (userEventLogEJB != null && userInfo != null) {
				ITMException ie = new ITMException(e);
				userEventLogEJB.updateEventLog(userInfo.getLoginCode(),objName, userInfo.getSesstionId(), editorId, action, "post_item_change", startTime, new Date(), "currDomId:["+domID+"], column Name:["+columnName+"]", pkValues,"Exception", "SA", ie.getMessage());
			}
			BaseLogger.log("0", this.userInfo, null, "Exception in item default change dom parsing" + e.getMessage());
			throw new ITMException(e);
		}

		// Runs only after the loop finishes without error, so the event log already holds the
		// Success status.
		xmlString = new E12GenericUtility().serializeDom(dom);

		BaseLogger.log("9", this.userInfo, null, "After apply default item change xml String>>[" + xmlString + "]");

		return xmlString;
	}

	/**
	 * Copies event results into dom in place and returns that same document. The reply document
	 * dom1 is only read.
	 */
	private Document applyToDom(Document dom, String retString) throws ITMException
	{
		Document dom1 = null;
		Node parentNode = null;
		NodeList parentNodeList = null;
		Node childNode = null;
		NodeList childNodeList = null;

		Node domNode = null;
		NodeList domNodeList = null;
		NodeList domNodeList1 = null;

		int cnt = 0, cnt1 = 0, cnt2 = 0, cnt3 = 0;
		try
		{

			dom1 = new E12GenericUtility().parseString(retString);

			// A reply without a Root element causes a NullPointerException, which is wrapped as
			// ITMException.
			parentNodeList = dom1.getElementsByTagName("Root").item(0).getChildNodes();
			for(cnt = 0; cnt < parentNodeList.getLength(); cnt++)
			{
				parentNode = parentNodeList.item(cnt);
				childNodeList = parentNode.getChildNodes();
				for(cnt1 = 0; cnt1 < childNodeList.getLength(); cnt1++)
				{

					childNode = childNodeList.item(cnt1);
					// Every element in dom with the reply child's tag name is visited. A
					// Root/Detail1 child therefore updates all Detail1 elements.
					domNodeList = dom.getElementsByTagName(parentNode.getNodeName());
					for(cnt2 = 0; cnt2 < domNodeList.getLength(); cnt2++)
					{
						domNodeList1 = domNodeList.item(cnt2).getChildNodes();
						for(cnt3 = 0; cnt3 < domNodeList1.getLength(); cnt3++)
						{
							domNode = domNodeList1.item(cnt3);
							// Names are compared trimmed and case-insensitively. For example,
							// reply Detail1/ITEM_CODE "X" sets the text of Detail1/item_code to
							// "X", replacing its previous content.
							if(domNode.getNodeName().trim().equalsIgnoreCase(childNode.getNodeName().trim()))
							{
								BaseLogger.log("3", this.userInfo, null,"Node Name [" + domNode.getNodeName() + "] and Value [" + childNode.getTextContent() + "]");
								domNode.setTextContent(childNode.getTextContent());

							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			throw new ITMException(e);
		}

		return dom;
	}
	/**
	 * Adds isServerCallOnChange attributes to the child elements of the forms listed for this
	 * object. Forms with no OBJ_ITEMCHANGE row get no attribute at all.
	 */
	private String addItemChangeAttribute(String objName, String xmlString, Connection conn) throws ITMException{
		BaseLogger.log("2", this.userInfo, null, "calling addItemChangeAttribute()....xmlString["+xmlString+"]");
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "";
		String formNo = "";
		String fieldName = "";
		String childNodeName = "";
		int 	parentNodeListLength = 0;
		int 	childNodeListLength = 0;
		int 	count = 0;
		int 	ctr = 0;
		NodeList parentNodeList = null;
		Node parentNode = null;
		NodeList childNodeList = null;
		Element childNode = null;
		try{	
			Document dom = new E12GenericUtility().parseString(xmlString);			
			sql = "SELECT FORM_NO, FIELD_NAME FROM OBJ_ITEMCHANGE WHERE OBJ_NAME = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1,objName);
			rs = pstmt.executeQuery();
			while(rs.next()){
				// Values are trimmed, so a padded form number such as "1 " still matches the
				// element Detail1.
				formNo = rs.getString("FORM_NO") == null ? "" : rs.getString("FORM_NO").trim();
				fieldName = rs.getString("FIELD_NAME") == null ? "" : rs.getString("FIELD_NAME").trim();

					// An object with several OBJ_ITEMCHANGE rows for one form visits that form's
					// flags per row; a field already marked true by an earlier row stays true.
					parentNodeList = dom.getElementsByTagName("Detail"+formNo);
					parentNodeListLength = parentNodeList.getLength();
					for(count = 0; count < parentNodeListLength ; count++){
							parentNode = parentNodeList.item(count);
							childNodeList = parentNode.getChildNodes();
							childNodeListLength = childNodeList.getLength();
							for(ctr = 0; ctr < childNodeListLength ; ctr++){

								Node childNode1 = childNodeList.item(ctr);
								// Only element children are flagged. Whitespace text nodes between
								// them are skipped.
								if (childNode1.getNodeType() == Node.ELEMENT_NODE) {
									childNode = (Element) childNodeList.item(ctr);
									childNodeName = childNode.getNodeName();
								// only the configured item-change field triggers a server call
								if(childNodeName.equalsIgnoreCase(fieldName)){
									childNode.setAttribute("isServerCallOnChange","true");
								} else if (!"true".equals(childNode.getAttribute("isServerCallOnChange"))) {		childNode.setAttribute("isServerCallOnChange","false"); }}
								}
							}
				}

			// The statement is closed here, before serializing. The DOM edits do not depend on it.
			if (rs != null) {rs.close(); rs = null;}
			if (pstmt != null) {pstmt.close(); pstmt = null;}
			BaseLogger.log("9", this.userInfo, null, "XML String before the dom apply[" + xmlString + "]");
			xmlString = new E12GenericUtility().serializeDom(dom);
			BaseLogger.log("9", this.userInfo, null, "XML String after the dom apply[" + xmlString + "]");
			
			return xmlString;
		} catch (Exception e) {
			BaseLogger.log("0", this.userInfo, null, e);
			throw new ITMException(e);
		}
	}
	

	
	/**
	 * Runs one system event through a fresh EventManagerEJB and returns the event's reply string.
	 */
	private String executeSystemEvent(String objName, String eventCode, String transDomString, String detailDomString, String domId,
			String xtraParams) throws ITMException {
		String retStr = "";
		try {
			EventManagerEJB eventManager = new EventManagerEJB();
			eventManager.setUserInfo(this.userInfo);
			String transDB = "";
			if(this.userInfo !=null )
				transDB = this.userInfo.getTransDB() ;
			// The overload that takes userInfo is used only when transDB is non-blank and not the
			// literal "null", in any case.
			if(transDB!=null && !"null".equalsIgnoreCase(transDB.trim())&&transDB.trim().length()>0)
			{
				retStr = eventManager.executeSystemEvent(objName, eventCode, null, transDomString, detailDomString,xtraParams, domId, userInfo);
			}else
			{
				retStr = eventManager.executeSystemEvent(objName, eventCode, null, transDomString, detailDomString,xtraParams, domId);
			}
			// remove() is reached only after a successful call. On failure the exception leaves
			// first.
			eventManager.remove();
			eventManager = null;
		} catch (ITMException itme) {
			BaseLogger.log("0", this.userInfo, null,"ITMException :StatelessItemChangeServlet :executeSystemEvent :==>");
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", this.userInfo,null,"Exception :StatelessItemChangeServlet :executeSystemEvent :==>");
			throw new ITMException(e);
		}
		return retStr;
	}

	/**
	 * The local ctx shadows the field; callers assign the returned context themselves.
	 * ITMException is rethrown unchanged, and any other exception is wrapped.
	 */
	private InitialContext getInitialContext()throws ITMException	{

		InitialContext ctx = null;

		try {
			BaseLogger.log("3", this.userInfo,null, "getInitialContext");
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty());

		} catch (ITMException itme) {
			BaseLogger.log("0", this.userInfo, null,"ITMException :StatelessItemChangeServlet :getInitialContext :==>");
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", this.userInfo, null,"Exception :StatelessItemChangeServlet :getInitialContext :==>");
			throw new ITMException(e);
		}
		return ctx;
	}

	/**
	 * Produces "loginCode=...~~loginEmpCode=...~~..." with nine pairs in all, ending with chgTerm.
	 * userInfo must be set, or the first line throws.
	 */
	public String getXtraParams() throws Exception {
		StringBuffer xtraParamsBuff = new StringBuffer();
		xtraParamsBuff.append("loginCode=" + this.userInfo.getLoginCode());
		xtraParamsBuff.append(this.XTRA_PARAMS_SEPARATOR + "loginEmpCode=" + this.userInfo.getEmpCode());
		xtraParamsBuff.append(this.XTRA_PARAMS_SEPARATOR + "loginSiteCode=" + this.userInfo.getSiteCode());
		xtraParamsBuff.append(this.XTRA_PARAMS_SEPARATOR + "entityCode=" + this.userInfo.getEntityCode());
		xtraParamsBuff.append(this.XTRA_PARAMS_SEPARATOR + "profileId=" + this.userInfo.getProfileId());
		xtraParamsBuff.append(this.XTRA_PARAMS_SEPARATOR + "userType=" + this.userInfo.getUserType());
		// runMode is always the fixed value "I" here.
		xtraParamsBuff.append(this.XTRA_PARAMS_SEPARATOR + "runMode=" + "I");
		xtraParamsBuff.append(this.XTRA_PARAMS_SEPARATOR + "charEnc=" + this.userInfo.getCharEnc());
		xtraParamsBuff.append(this.XTRA_PARAMS_SEPARATOR + "termId=" + this.userInfo.getRemoteHost());

		// A remote host name longer than 15 characters is cut to its first 15; a 20-character name
		// keeps characters 0 to 14. A null or empty name falls back to getRemoteHost().
		String chgTerm = this.userInfo.getRemoteHostName();
		if (chgTerm != null && chgTerm.length() > 15) {
			chgTerm = chgTerm.substring(0, 15);
		} else if (chgTerm == null || chgTerm.length() == 0) {
			chgTerm = this.userInfo.getRemoteHost();
		}
		xtraParamsBuff.append(this.XTRA_PARAMS_SEPARATOR + "chgTerm=" + chgTerm);
		return xtraParamsBuff.toString();
	}

	/**
	 * Variant fed by an ITMTransactionCoreModel. It counts forms from OBJ_FORMS, takes XML per
	 * form from the model, skips the item-change event, falls back to not_found.xsl when the
	 * object's XSL is missing, and keeps an existing editorId.
	 */
	public String getHtmlString(ITMTransactionCoreModel itmTransactionCoreModel,String editFlag,String reqParam) throws ITMException,RemoteException {

		String retHTMLStr = "";
		String fileName = "";
		String xslFile = "";
		String xmlString = "";
		String targetDir = "";
		String winName = "";
		String sql = "";
		String pageContext = "2", pkValueType = "S";
		String tranDescr = "";

		int cnt = 0,pos = 0,lastPos = 0;

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ConnDriver connDriver = new ConnDriver();
		boolean isTranConf = false;
		try {
			if (ctx == null)
			{
				ctx = getInitialContext();
			}
			String transDB = "";
			if (this.userInfo != null)
				transDB = userInfo.getTransDB();
			conn = connDriver.getConnectDB(transDB);
			connDriver = null;
			winName =  "w_" + this.objName;
			// One OBJ_FORMS row per form of the window. With no rows, noOfForms keeps its previous
			// value.
			sql = "SELECT COUNT(1) AS COUNT FROM OBJ_FORMS WHERE WIN_NAME = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, winName);
			rs = pstmt.executeQuery();
			if(rs.next()){
				noOfForms 	= rs.getInt("COUNT");
			}
			if (rs != null) {rs.close();rs = null;}
			if (pstmt != null) {pstmt.close();pstmt = null;}
			BaseLogger.log("3", this.userInfo, null, "No OF FORMS["+noOfForms+"]");
			refSer = dbAccess.getDBColumnValue("TRANSETUP", "REF_SER", " TRAN_WINDOW = '"+winName.replace("'", "''")+"' ", transDB);
			tranDescr = dbAccess.getDBColumnValue("ITM2MENU", "DESCR", " WIN_NAME = '"+ winName.replace("'", "''") + "' ", transDB);
			BaseLogger.log("3", this.userInfo, null, "REF SER["+refSer+"]");
			BaseLogger.log("3", this.userInfo, null, "UserInfor[" + this.userInfo.toString()+"]");

			fileName = this.objName + ".xsl";
			xslFile = getXslFilePath(fileName);
			
			// mainXslFile keeps pointing at the object's own XSL even after xslFile switches to
			// not_found.xsl, and the message substitution further down relies on that.
			File mainXslFile = new File(xslFile);
			if(!mainXslFile.exists()){
				xslFile = CommonConstants.APPLICATION_CONTEXT + "webitm" + File.separator + "xsl" + File.separator + "not_found.xsl";				
			}
			BaseLogger.log("9", this.userInfo, null, "XSL file [" + xslFile + "] ");
			BaseLogger.log("3", this.userInfo, editorId, "Inside E12SingleTranEditorBean editorId ["+editorId+"]");
			
			{
				BaseLogger.log("3", this.userInfo, null, "Pkvalue is ["+this.pkValue+"] else part calling..........");
				StringBuffer xmlStringBuff = new StringBuffer();
				for(cnt = 1; cnt <= noOfForms; cnt++){
					// Any flag other than "V" requests data with "E". Only "V" is passed through
					// unchanged.
					if(!"V".equalsIgnoreCase(editFlag)) {
						xmlString = checkNull(itmTransactionCoreModel.getXMLData(cnt+"", "E", "1", reqParam));
					}else {
						xmlString = checkNull(itmTransactionCoreModel.getXMLData(cnt+"", editFlag, "1", reqParam));
					}

					// fall back to add mode when no edit data exists for this form
					if(!"V".equalsIgnoreCase(editFlag) && xmlString.indexOf("<Detail"+cnt)==-1) {
						xmlString = checkNull(itmTransactionCoreModel.getXMLData(cnt+"", "A", "1", reqParam));
					}

					// Form 1's XML is kept whole as the skeleton. For later forms, empty results
					// and results without "<Detail" add nothing.
					if(cnt == 1){
						xmlStringBuff = xmlStringBuff.append(xmlString);
					} else if(!"".equalsIgnoreCase(xmlString)){
						pos = xmlString.indexOf("<Detail");
						if(pos != -1){
							lastPos = xmlString.lastIndexOf("</Header0>");
							xmlString = xmlString.substring(pos, lastPos);
							lastPos = xmlStringBuff.lastIndexOf("</Header0>");
							xmlStringBuff.insert(lastPos, xmlString);
						}
					}
					// Same fill as in the other overload: the 7-character domID=" prefix puts "1"
					// between the quotes. It is guarded here, so a buffer with no empty domID is
					// left unchanged.
					if(xmlStringBuff.indexOf("domID=\"\"")!= -1){
						
						pos = xmlStringBuff.indexOf("domID=\"\"");
						xmlStringBuff.insert(pos + 7, "1");
					}
				}
				xmlString = xmlStringBuff.toString();
				BaseLogger.log("9", null, null, "Inside E12SingleTranEditorBean xmlString ["+xmlString+"]");
			}
			// An id passed in through setEditorId survives. A new timestamp-plus-random id is made
			// only when none is set.
			if("".equalsIgnoreCase(editorId)) {
				SimpleDateFormat fm = new SimpleDateFormat("ddMMyyyyHHmmss");
				editorId = fm.format(new Date())+(int)(Math.random()*1000);
			}

			xmlString = "<DocumentRoot><description>" + E12GenericUtility.escapeXml(tranDescr) + "</description><tranEditorId>" + editorId + "</tranEditorId>"
			+ "<group0><description></description>" + xmlString + "</group0></DocumentRoot>";

			xmlString = addItemChangeAttribute(objName,xmlString,conn);
			// When the object's XSL is missing, the built XML is replaced by a fixed message
			// document for not_found.xsl. The confirmation check still runs after this.
			if (!mainXslFile.exists()) {
				BaseLogger.log("9", null,null, "XSL file not found hence new xml");
				xmlString = "<Root><Detail><message><![CDATA[Simple layout not available for this object]]></message></Detail></Root>";
			}

			BaseLogger.log("9", null,null,"XML Return String [" + xmlString + "]");

			targetDir = CommonConstants.APPLICATION_CONTEXT + "temp";
			BaseLogger.log("9", null,null,"Target-Dir Path String [" + targetDir + "]");

			isTranConf = isTranConfirmed(winName,conn,this.pkValue);

			// Exactly one confirmed row again swaps the HTML for the VTEDIT message text.
			if (!isTranConf){
				retHTMLStr = new E12GenericUtility().transformToString(xslFile, xmlString, targetDir, "Output", ".html");
			} else {
				retHTMLStr = itmDBAccessEJB.getErrorString("","VTEDIT","","",conn);
			}

		} catch (Exception e) {
			BaseLogger.log("9", null, null, e);
			throw new ITMException(e);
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
			} catch (Exception d) {
				d.printStackTrace();
				throw new ITMException(d);
			}
		}
		return retHTMLStr;
	}
	

    // function returns the String after checking for NULL values
    public static String checkNull(String value) {

        // Maps null, "undefined" and "null" to "". "null" matches in any case but "undefined" only
        // in lowercase, so "NULL" becomes "" while "Undefined" is returned unchanged.
        if("undefined".equals(value) || value == null ||"null".equalsIgnoreCase(value))
        {
            value="";
        }
        return value;
    }
    
	// Copies the request parameters (name=value&...) into the matching child elements of the given detail form
	private String addNodeToDom(String formNo, String xmlStr) {
		try {
			String params = this.getParams();
			BaseLogger.log("3", this.userInfo, editorId, "Trace222 params [" + params + "]"+" xmlStr ["+xmlStr+"]");
			// Pairs are split on "&" and then on "=" with no URL decoding. Only the text between
			// the first and second "=" is kept, so "a=b=c" gives "b", and a name with no "=" maps
			// to "". A later duplicate name overwrites an earlier one.
			String[] paramsArr = params.split("&");
			HashMap<String, String> argMap = new HashMap<String, String>();
			if (paramsArr != null && paramsArr.length > 0) {
				for (String param : paramsArr) {
					BaseLogger.log("3", this.userInfo, editorId, "142000000 - param ["+param+"]");
					String[] fieldArr = param.split("=");
					// Keys are lowercased while element names are compared as written, so only
					// lowercase element names can match a parameter.
					String fieldName = fieldArr[0].toLowerCase();
					String fieldValue = "";
					if(fieldArr.length > 1){
						fieldValue = fieldArr[1];
					}
					BaseLogger.log("3", this.userInfo, editorId, "142000000 - fieldName ["+fieldName+"]"+" fieldValue ["+fieldValue+"]");
					argMap.put(fieldName, fieldValue);
				}
			}
			BaseLogger.log("3", this.userInfo, editorId, "$$ argMap ["+argMap+"]");
			Document document = new E12GenericUtility().parseString(xmlStr);
			NodeList detailNodeList = document.getElementsByTagName("Detail"+formNo);
			for (int ptr = 0; ptr < detailNodeList.getLength(); ptr++) {
				Node detailNode = detailNodeList.item(ptr);
				BaseLogger.log("3", this.userInfo, editorId, "$$ ptr detailNode ["+detailNode+"]");
				NodeList detailChildList = detailNode.getChildNodes();
				for (int i = 0; i < detailChildList.getLength(); i++) {
					Node childNoe = detailChildList.item(i);
					// Child elements named "attribute", in any case, are never overwritten by
					// parameters.
					if(childNoe.getNodeType() == Node.ELEMENT_NODE && !("attribute".equalsIgnoreCase(childNoe.getNodeName()))){ 
						BaseLogger.log("3", this.userInfo, editorId, "NodeName-"+childNoe.getNodeName());
						if(argMap.containsKey(childNoe.getNodeName().trim())){
							String nodeVal = argMap.get(childNoe.getNodeName().trim());
							BaseLogger.log("3", this.userInfo, editorId, "$$ getNodeName ["+childNoe.getNodeName()+"]"+" nodeVal ["+nodeVal+"]");
							// An existing first child, usually the text or CDATA node, has its
							// value replaced in place. An empty element gets text content instead.
							if(childNoe.getFirstChild() != null){
								childNoe.getFirstChild().setNodeValue(checkNull(nodeVal));
								BaseLogger.log("3", this.userInfo, editorId, "$$ getFirstChild getNodeValue ["+childNoe.getFirstChild().getNodeValue()+"]");
							}
							else
								{
								childNoe.setTextContent(checkNull(nodeVal));
								BaseLogger.log("3", this.userInfo, editorId, "$$ getTextContent ["+childNoe.getTextContent()+"]");
							}
							BaseLogger.log("3", this.userInfo, editorId, "$$ childNoe ["+childNoe.toString()+"]");
						}
					}
				}
			}
			xmlStr = new E12GenericUtility().serializeDom(document);
			BaseLogger.log("9", this.userInfo, editorId, "$$$--changed xml String ["+xmlStr+"]");
		} catch (ITMException e) {
			BaseLogger.log("0", this.userInfo, editorId,"Exception on add date : "+e);
		}
		return xmlStr;
	}
}
