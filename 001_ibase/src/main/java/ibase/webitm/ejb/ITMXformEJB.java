/*
 * Keeps one transaction's records as an XML detail DOM across calls and changes it as the client
 * edits. getDetailXMLDomString builds or extends the DOM: it takes a blank record from metadata
 * through getBlankDomForAdd, then updateNewDom gives it a domID, a line number, parent key values,
 * argument values and defaults, each applied as an item change. applyItemChange merges client XML
 * into the DOM. updateHeaderInfoMap moves objContext and detailDomId to the record in focus,
 * handleItemChange and applyDataToXML write the values and record them in changedDataMap, then a
 * post_item_change event runs and its result is folded back. setUserInfo must run first, because
 * parsing and serializing use the user's character encoding.
 */
package ibase.webitm.ejb;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.ReCalculateTax;
import ibase.webitm.utility.XMLBuilder;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.PostActivate;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.Stateful;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateful session bean, so every field below belongs to one client's conversation and carries the
 * editing state from call to call; the transient DOM and node fields are not serialized with it.
 */
@Stateful
public class ITMXformEJB implements ITMXformRemote, ITMXformLocal {
	/**
	 * Replaced by setUserInfo, updateNewDom and getBlankDomForAdd; supplies the character encoding
	 * for every parse and serialize, the transaction database, and the codes written into defaults
	 * and extra parameters.
	 */
	protected UserInfoBean userInfo = null;

	// Object Context 1:header,2:detail1,3:detail2
	protected String objContext = "1";

	/**
	 * Set to "2" by getDetailXMLDomString; it is part of the metadata file name built in
	 * getBlankDomForAdd and is sent in every item change header.
	 */
	protected String pageContext;

	/**
	 * Edit mode of the header form; getDetailXMLDomString sets it only for context 1, and
	 * updateHeaderInfoMap copies localEditFlag into it only when the request's context is 1. "A"
	 * builds a blank DOM and "V" skips updateNewDom.
	 */
	protected String editFlag;
	
	/**
	 * Edit mode of whichever form is in focus; overwritten by the editFlag of every item change
	 * header, and "D" makes handleItemChange and applyDataToXML treat the request as a row delete.
	 */
	protected String localEditFlag;

	/**
	 * Taken from a wrkflwProcInstId tag when an item change header carries one.
	 */
	protected String wrkflwProcInstId = null;

	/**
	 * Passed to ReCalculateTax.reCalculate together with rateCol as the names of the quantity and
	 * rate columns.
	 */
	protected String qtyCol = null;

	/**
	 * Number of forms of the object; getChangedXMLString sizes its per-form list with it, so forms
	 * must be numbered 1 to noOfForms.
	 */
	protected int noOfForms = -1;

	/**
	 * Colon-separated argument values, lined up by position with argFieldNames and argFieldTypes;
	 * setArgFieldValues stores them after converting dates.
	 */
	protected String argFieldValues;

	/**
	 * Colon-separated column names matching argFieldValues by position.
	 */
	protected String argFieldNames = "";

	/**
	 * Colon-separated data types matching argFieldValues by position; setArgFieldValues reads them
	 * to find the date arguments.
	 */
	protected String argFieldTypes = "";

	/**
	 * Colon-separated key column names that assignPKFieldValues fills in each new detail record.
	 */
	protected String headerPKFieldNames = null;

	/**
	 * Colon-separated key values of the header; filled from a transKeyValue tag and cleared when a
	 * new header is added.
	 */
	protected String headerPKFieldValues = null;

	/**
	 * Object name; used in SQL filters, metadata and datawindow file names and event calls.
	 * updateHeaderInfoMap fills it only when it is still null.
	 */
	protected String objName;

	// view context row id
	protected String viewDomId = "-1";

	// header context row id
	protected String headerDomId = "1";

	// detail context row id
	protected String detailDomId = "-1";

	// tax context row id
	protected String taxDomId = "-1";

	/**
	 * Last saveLevel received in an item change header; forwarded to events as the saveLevel extra
	 * parameter.
	 */
	protected String saveLevel = "";

	/**
	 * Column name handed to the tax recalculation as the rate column.
	 */
	protected String rateCol = null;

	/**
	 * Set by recalculateTax; getChangedXMLString appends the current record's taxes once and then
	 * clears it.
	 */
	protected boolean isTaxChanged = false;

	/**
	 * Passed through to getBlankDomForAdd whenever a blank record is requested.
	 */
	protected ArrayList taxList = null;

	/**
	 * Set to false each time addChildAddDom appends a new detail record.
	 */
	boolean isCurrentDetailValidated = true;

	/**
	 * Cached Taxes element of the record in focus; cleared whenever the focused form or record
	 * changes, so it is looked up again.
	 */
	transient Node currTaxNode = null;

	/**
	 * Created fresh by each applyItemChange; maps "objContext_domID_column" to the changed DOM
	 * element, and getChangedXMLString turns it into the reply.
	 */
	protected TreeMap changedDataMap = null;

	/**
	 * Rebuilt by every updateHeaderInfoMap call; handleItemChange and applyDataToXML read
	 * focusedColumn, saveLevel, objContext, keyValue and the Boolean taxInFocus from it.
	 */
	transient HashMap headerInfoMap;

	/**
	 * Reset to "0" after the client's own values are applied in applyItemChange.
	 */
	protected String overWriteDefault = "";

	// Client Transaction
	protected transient Document detailDom = null;

	/**
	 * Cached record node that item changes target; cleared when the form or domID in focus changes
	 * or a new DOM or record is built.
	 */
	private transient Node currRecordNode = null;

	/**
	 * Set to false after every item change that is not on a tax row.
	 */
	boolean isRecordValidated = true;

	/**
	 * Request defaults as "name=value" pairs separated by "~"; assignITMDefaultValues applies them
	 * on every updateNewDom call while the field is non-null.
	 */
	protected String requestParamStr = null;

	/**
	 * Column named in the focusedColumn tag of the last item change; with objContext it makes up
	 * currentEventContext.
	 */
	protected String focussedColumn = "";

	/**
	 * "objContext:column" label of the event being run, for example "2:item_code", passed to the
	 * event manager.
	 */
	protected String currentEventContext = "";

	/**
	 * List DOM that setFocus uses for context 1 in place of detailDom.
	 */
	protected transient Document headerListDom = null;

	/**
	 * Separator of every colon-separated list here, and of the pop-help field names that
	 * getPopHelpFields returns.
	 */
	final String COLUMN_SEPARATOR = ":";

	/**
	 * Separator between the key=value pairs built by getXtraParams.
	 */
	final String XTRA_PARAMS_SEPARATOR = "~~";

	/**
	 * Sent to events as the REC_CTR extra parameter.
	 */
	protected int recCtr = -1;

	/**
	 * When true, applyDataToXML and updateAuditDataMap write into auditDataMap, which must then be
	 * non-null.
	 */
	protected boolean isAuditTrailOn = false;

	// Audit values per form: objContext -> (domID + "_" + column name -> value)
	protected HashMap auditDataMap = null;
	
	// USER_COUNTRY & USER_LANG initialization
	private String user_country = "US";
	/**
	 * Sent to events as user_lang, next to user_country, in getXtraParams.
	 */
	private String user_lang = "en";
	/**
	 * Transient, so it is not carried through passivation; ejbActivate rebuilds it.
	 */
	transient InitialContext initialContext = null;

	/**
	 * Session context injected by the container.
	 */
	@Resource
	private SessionContext cSessionContext;

	public ITMXformEJB() {
		BaseLogger.log("1", userInfo, null, "XfromEJB Created...");
		try {
			setInitialContext();
			BaseLogger.log("3", userInfo, null, "XfromEJB Created...");

			// CommonConstants is static and shared by every bean, so the home directory is set
			// only while it is still blank.
			if (CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0) {
				CommonConstants.setIBASEHOME();
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :XfromEJB :ejbCreate :==>" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Method ejbCreate.
	 */
	@PostConstruct
	public void ejbCreate() {
		// Runs after the constructor; it repeats the same context and home-directory setup and
		// logs failures instead of throwing them.
		BaseLogger.log("2", userInfo, null, "XfromEJB Created...");
		try {
			setInitialContext();
			BaseLogger.log("3", userInfo, null, "XfromEJB Created...");

			if (CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0) {
				CommonConstants.setIBASEHOME();
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :XfromEJB :ejbCreate :==>" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Method ejbRemove.
	 */
	@Remove
	public void ejbRemove() {

	}

	/**
	 * Method ejbActivate.
	 */
	@PostActivate
	public void ejbActivate() {
		// Only initialContext is rebuilt after activation; the other transient fields, such as
		// detailDom and the cached nodes, are not restored here.
		try {
			setInitialContext();
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :XfromEJB :ejbActivate :==>\n" + e);
		}
	}

	/**
	 * Method ejbPassivate.
	 */
	public void ejbPassivate() {

	}

	/**
	 * Method setInitialContext.
	 * 
	 * @throws ITMException
	 */
	private void setInitialContext() throws ITMException {
		// Builds the naming context from the connection properties that AppConnectParm supplies.
		try {
			AppConnectParm appConnect = new AppConnectParm();

			initialContext = new InitialContext(appConnect.getProperty());
		} catch (ITMException itme) {
			BaseLogger.log("0", userInfo, null, "ITMException :XfromEJB :setInitialContext :");

			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :XfromEJB :setInitialContext :");

			throw new ITMException(e);
		}
	}
	
	@Override
	public void setUserInfo(String userInfoStr,  String tempDetailXMLStr) throws RemoteException {
		try {
			userInfo = new UserInfoBean(userInfoStr);
			if(tempDetailXMLStr != null && tempDetailXMLStr.length() > 0) {
				detailDom = parseString(tempDetailXMLStr);
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :XfromEJB :setUserInfo :==>" + e);
			e.printStackTrace();
		}
	}

	/**
	 * This method is used for getting pophelp fields for the
	 * corresponding Module and it returns the Field names which reside in the
	 * pophelp for the corresponding module.
	 * 
	 * @param objName
	 * @param userInfo
	 * @return String (Pophelp Field Names)
	 * @throws ITMException
	 */
	@Override
	public String getPopHelpFields(String objName, UserInfoBean userInfo) throws RemoteException, Exception {
		// Collects the FIELD_NAME values of POPHELP for module "W_" plus the upper-cased object
		// name, so "sorder" is looked up as "W_SORDER". Values are trimmed and joined with ":",
		// for example rows "cust_code" and "item_code" give "cust_code:item_code". With no rows
		// the result is the empty string, not null.
		BaseLogger.log("2", userInfo, null, "[XfromEJB]Getting the PopHelp Field for objName:[" + objName + "]");
		Connection mConnection = null;
		PreparedStatement stmt = null;
		String responseStr = null;
		try {
			StringBuffer tempStringBuff = new StringBuffer();
			String query = "SELECT FIELD_NAME FROM POPHELP WHERE MOD_NAME = ?";
			BaseLogger.log("3", userInfo, null, "Query:: [ " + query + " ]");
			ConnDriver mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB(userInfo.getTransDB());
			stmt = mConnection.prepareStatement(query);
			stmt.setString(1, "W_" + objName.toUpperCase());
			ResultSet rset = stmt.executeQuery();
			ResultSetMetaData rsmd = rset.getMetaData();
			while (rset.next()) {
				int noOfColumns = rsmd.getColumnCount();
				// Loops over every column of the result set, which here is only FIELD_NAME; null,
				// empty and the literal text "null" in any case are skipped.
				for (int ctr = 1; ctr <= noOfColumns; ctr++) {
					String colName = rsmd.getColumnName(ctr);
					if (rset.getString(colName) != null && !rset.getString(colName).equalsIgnoreCase("null")
							&& rset.getString(colName).length() > 0) {
						tempStringBuff.append(rset.getString(colName).trim() + COLUMN_SEPARATOR);
					}
				}
			}
			responseStr = tempStringBuff.toString();
			if (responseStr != null && responseStr.length() > 0) {
				// Cuts off the separator left after the last name.
				responseStr = responseStr.substring(0, responseStr.lastIndexOf(COLUMN_SEPARATOR));
			} else {
				BaseLogger.log("3", userInfo, null, "No entry for objName [" + objName + "] in Pophelp ");
			}
			// The statement is closed here; finally closes it again only if this line was not
			// reached, and always closes the connection.
			stmt.close();stmt = null;
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :ITMXformEJB :GETPOPHELPFIELD :==>" + e.getMessage());
			throw new ITMException(e);
		} finally {
			try {
				if (mConnection != null) {
					if (stmt != null) {
						stmt.close();stmt = null;
					}
					mConnection.close();
					mConnection = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :ITMXformEJB :GETPOPHELPFIELD :\n" + e.getMessage());
				throw new ITMException(e);
			}
		}
		BaseLogger.log("2", userInfo, null, "[XfromEJB]Returning the POPHELPFIELD :" + responseStr);
		return responseStr;
	}

	/**
	 * getDetailXMLDomString - returns String for the Detail as per the
	 * objContext
	 * 
	 * @param objName -
	 *            name of the Object
	 * @param objContext-context
	 *            header is 1 detail is 2,3..
	 * @param editFlag -
	 *            edit mode
	 * @param pkValues -
	 *            value of primary keys of the objec
	 * @param argFieldValues -
	 *            argument values : separated values
	 * @param userInfo -
	 *            userInfo object
	 * @return String
	 * @throws RemoteException
	 * @throws ITMException
	 */
	@Override
	public String getDetailXMLDomString(String objName, String objContext, String editFlag, String pkValues, String argFieldValues,
			UserInfoBean userInfo) throws RemoteException, ITMException {
		// Prepares the DOM for one form and returns it as XML. The whole DOM is returned for the
		// header, and only the focused record is returned for a detail form. noOfForms is
		// refreshed from the object's form list on every call.
		String detailXMLStr = null;
		this.objName = objName;

		boolean isHeaderFocusChanged = true;
		DBAccessEJB dbAccess = null;
		try {
			dbAccess = new DBAccessEJB();

			ArrayList objFormsDetailList = dbAccess.getObjFormsDetailList(objName, userInfo);

			noOfForms = objFormsDetailList.size();

			pageContext = "2";

			// Any mode other than add forces context 1, so the detail branch below runs only in
			// add mode. For example editFlag "E" with objContext "3" still returns the header DOM.
			if (editFlag.equalsIgnoreCase("A")) {
				this.objContext = objContext;
			} else
				this.objContext = "1";

			// The header edit mode is stored in both flags, a detail's only in localEditFlag, so
			// the header's editFlag survives while detail records are added.
			if (Integer.parseInt(this.objContext.trim()) == 1) {
				if (editFlag != null && editFlag.length() > 0) {
					this.editFlag = editFlag;
					this.localEditFlag = editFlag;
				}
			}else {
				if (editFlag != null && editFlag.length() > 0) {
					this.localEditFlag = editFlag;
				}
			}

			if (Integer.parseInt(this.objContext.trim()) == 1) {
				// A new header takes fresh argument values and drops the old header key values, so
				// assignPKFieldValues does not copy keys of an earlier transaction.
				if (this.editFlag.equalsIgnoreCase("A")) {
					setArgFieldValues(argFieldValues);
					this.headerPKFieldValues = null;
				}
				createDetailDom(userInfo);

				detailXMLStr = serializeDom(detailDom);
				BaseLogger.log("3", userInfo, null, "Creation of detail dom detailXMLStr [ " + detailXMLStr + " ]");

			} else {
				// Always true here, since this branch runs only in add mode: a blank record is
				// appended and assignNewDomID sets detailDomId to its domID, which the next line
				// searches for.
				if (localEditFlag.equalsIgnoreCase("A")) {
					addChildAddDom(userInfo);
				}

				currRecordNode = searchNode(detailDom, this.objContext, this.detailDomId);
				// The single record is wrapped in the same root, group and Header0 elements as the
				// full DOM.
				detailXMLStr = getNormalizedString(serializeDom(currRecordNode));
			}

		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :XfromEJB :getXMLDataForDetail :==>\n" + e);
			e.printStackTrace();
			throw new ITMException(e);
		} finally {

			// The DB access bean is removed on success and on failure alike.
			if (dbAccess != null) {
				dbAccess.remove();
				dbAccess = null;
			}
		}

		BaseLogger.log("2", userInfo, null, "\t\tXXXXXXXEdit XML StartXXXXXXXXX");
		return detailXMLStr;
	}

	/**
	 * creates the Detail(1) Dom
	 */
	private void createDetailDom(UserInfoBean userInfo) throws Exception {
		// In add mode detailDom is replaced by a blank header parsed from metadata; in other modes
		// it stays as setUserInfo left it. Cached nodes are cleared before updateNewDom so that
		// item changes look up records in the current DOM. View mode makes no changes.
		BaseLogger.log("2", userInfo, null, "[ITMXFORMEJB]In createDetailDom  . . . . . . ");
		String tempDetailXMLStr = null;
		if (editFlag.equalsIgnoreCase("A")) {
			tempDetailXMLStr = getBlankDomForAdd(objName, "1", pageContext, taxList, this.userInfo.toString());
		}

		this.currRecordNode = null;
		this.currTaxNode = null;
		if (tempDetailXMLStr != null) {
			this.detailDom = null;
			detailDom = parseString(tempDetailXMLStr);
		}
		if (!editFlag.equalsIgnoreCase("V")) {
			updateNewDom(null, userInfo);
		}
		BaseLogger.log("2", userInfo, null, "[ITMXFORMEJB]createDetailDom  completed. . . . . . . . . " + tempDetailXMLStr);
	}

	/**
	 * Adds a blank child record for the current object context to the detail DOM.
	 * 
	 */
	private void addChildAddDom(UserInfoBean userInfo) throws Exception {
		// Builds a blank record for the current context, appends it under Header0 and initialises
		// it as an added record. The cached nodes are cleared first so that item changes run
		// during initialisation find the new record instead of the previous one.
		BaseLogger.log("2", userInfo, null, "[ITMXFORMEJB]In addChildAddDom  . . . . . . ");
		Document childAddDom = null;
		String childDomStr = getBlankDomForAdd(objName, this.objContext, this.pageContext, this.taxList, this.userInfo.toString());
		this.currRecordNode = null;
		this.currTaxNode = null;
		appendToDom(detailDom, parseString(childDomStr), objContext);
		updateNewDom("A", userInfo);
		this.isCurrentDetailValidated = false;
		BaseLogger.log("2", userInfo, null, "[ITMXFORMEJB]addChildAddDom  completed . . . . . . ");
	}

	/**
	 * This method is used for merging a child dom (which is created before) into a(n) another DOM.
	 * 
	 * @param tempParentDom
	 *            parsed XML string for Detail
	 * @param tempChildDom
	 *            parsed XML string for Detail
	 * @throws ITMException
	 */
	private void appendToDom(Document tempParentDom, Document tempChildDom, String childObjContext) throws ITMException {
		// Copies every DetailN element of the child document under the first Header0 of the
		// parent. importNode is required because a node cannot be appended to a document it does
		// not belong to. The copies go last in document order, which updateNewDom relies on when
		// it takes the last DetailN as the new record.
		try {
			NodeList oriHeaderList = tempParentDom.getElementsByTagName("Header0");
			Node nHeaderori = oriHeaderList.item(0);
			NodeList newDetailList = tempChildDom.getElementsByTagName("Detail" + childObjContext);
			
			int len = newDetailList.getLength();
			for (int j = 0; j < len; j++) {
				Node nDetail = newDetailList.item(j);
				Node importedNode = tempParentDom.importNode(nDetail, true);
				oriHeaderList.item(0).appendChild(importedNode);
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception : ITMXFORMEJB : appendToDom :" + e);
			throw (new ITMException(e));
		}
	}

	/**
	 * Initialises the record in focus and runs its defaulting item changes. A null editFlag falls
	 * back to localEditFlag. itemChangeList holds the columns of this form that have item changes,
	 * which decides which arguments and defaults fire events.
	 */
	private void updateNewDom(String editFlag, UserInfoBean userInfoBean) throws Exception {
		DBAccessEJB dbAccess = null;
		editFlag = editFlag == null ? this.localEditFlag : editFlag;

		NodeList detailList = null;
		int detailListLength = -1;

		try {
			this.userInfo = userInfoBean;
			dbAccess = new DBAccessEJB();
			ArrayList itemChangeList = dbAccess.getItemChangeElementList(objName, objContext, this.userInfo);

			if (editFlag.equalsIgnoreCase("A")) {
				/* Search all detail or header DOMS */
				detailList = searchNodes(detailDom, this.objContext);
				detailListLength = detailList.getLength();
				Node lastDetailNode = detailList.item(detailListLength - 1);
				BaseLogger.log("3", userInfo, null, "detailListLength :" + detailListLength);
				// Assign the new domID as maxDomID + 1
				assignNewDomID(detailList, lastDetailNode, detailListLength);
				// Assign the PK field values from parent header or detail
				if (Integer.parseInt(objContext) > 1) {
					assignPKFieldValues(lastDetailNode);
				}
				assignArgValues(lastDetailNode, itemChangeList);

				// Assign the new lineNo/rowsPos for the record
				assignNewLineNo(detailList, detailListLength);
			}

			// Assign default values for the record
			assignITMDefaultValues(editFlag, itemChangeList);
			// Access-column defaults are assigned only when a header is added.
			if (Integer.parseInt(this.objContext) == 1) {
				if (editFlag.equalsIgnoreCase("A")) {
					assignDefaultValues(this.userInfo.getUserType(), this.userInfo.getEntityCode(), itemChangeList, userInfoBean);
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :ITMXformEJB :updateNewDom :==>\n" + e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {

			if (dbAccess != null) {
				dbAccess.remove();
				dbAccess = null;
			}
		}
	}

	/**
	 * Assign the new domID as maxDomID + 1
	 * 
	 * @param detailList
	 * @param detailListLength
	 * @throws Exception
	 */
	private void assignNewDomID(NodeList detailList, Node detailNode, int detailListLength) throws Exception {
		// Gives the new record a domID one above the highest domID in the form. The scan includes
		// the new record itself, so existing domIDs 1, 2 and 5 give 6 as long as the blank
		// record's own domID is not higher. An empty domID leaves currDomID at the previous
		// record's value.
		int maxDomID = 0;
		int currDomID = -1;
		String currDomIDStr = null;
		Node currDetailNode = null;
		NodeList currDetailChildNodeList = null;
		for (int detailCtr = 0; detailCtr < detailListLength; detailCtr++) {
			currDetailNode = detailList.item(detailCtr);
			currDomIDStr = currDetailNode.getAttributes().getNamedItem("domID").getNodeValue();
			BaseLogger.log("3", userInfo, null, "currDomIDStr :" + currDomIDStr);
			if (currDomIDStr != null && !currDomIDStr.equals("")) {
				currDomID = Integer.parseInt(currDomIDStr.trim());
			}
			if (currDomID > maxDomID) {
				maxDomID = currDomID;
			}
		}
		
		// Only a detail form moves detailDomId to the new record; the header's id stays in
		// headerDomId.
		if (Integer.parseInt(objContext) > 1) {
			this.detailDomId = String.valueOf(maxDomID + 1);
		}
		detailNode.getAttributes().getNamedItem("domID").setNodeValue(String.valueOf(maxDomID + 1));
		BaseLogger.log("2", userInfo, null, "Assigned new Dom id :[" + String.valueOf(maxDomID + 1) + "]");
	}

	/**
	 * Assign the PK field values from parent header or detail
	 * 
	 * @param detailNode
	 * @throws Exception
	 */
	private void assignPKFieldValues(Node detailNode) throws Exception {
		// Writes each header key value into the child of the new record whose name matches the key
		// name, ignoring case. Names and values are paired by position, so headerPKFieldValues
		// must hold at least as many tokens as headerPKFieldNames, and StringTokenizer skips empty
		// tokens. Each value replaces the child's first node as a CDATA section, and only the
		// first matching child is set.
		BaseLogger.log("2", userInfo, null, "[ITMXFORMEJB]this.headerPKFieldValues :" + this.headerPKFieldValues);
		if (this.headerPKFieldValues != null && this.headerPKFieldValues.length() > 0) {
			NodeList currDetailChildNodeList = detailNode.getChildNodes();
			int noOfDetailChildren = currDetailChildNodeList.getLength();
			StringTokenizer pkNameTokens = new StringTokenizer(this.headerPKFieldNames, COLUMN_SEPARATOR);
			StringTokenizer pkValueTokens = new StringTokenizer(this.headerPKFieldValues, COLUMN_SEPARATOR);
			String currPKName = null;
			String currPKValue = null;
			Node detailChildNode = null;
			while (pkNameTokens.hasMoreTokens()) {
				currPKName = pkNameTokens.nextToken();
				currPKValue = pkValueTokens.nextToken();
				for (int detailChildCtr = 0; detailChildCtr < noOfDetailChildren; detailChildCtr++) {
					detailChildNode = currDetailChildNodeList.item(detailChildCtr);
					if (detailChildNode.getNodeName().equalsIgnoreCase(currPKName)) {
						CDATASection cDataSection = detailChildNode.getOwnerDocument().createCDATASection(currPKValue);
						if (detailChildNode.getFirstChild() != null) {
							detailChildNode.replaceChild(cDataSection, detailChildNode.getFirstChild());
						} else {
							detailChildNode.appendChild(cDataSection);
						}
						break;
					}
				}
			}
		}
		BaseLogger.log("2", userInfo, null, "[ITMXFORMEJB]Assigned header pk field values....");
	}

	/**
	 * Assign the args to the DOM. These args are passed to this method as this.argFieldValues
	 * 
	 * @param detailNode
	 * @param itemChangeList
	 * @throws Exception
	 */
	private void assignArgValues(Node detailNode, ArrayList itemChangeList) throws Exception {
		// Writes each argument value into the matching column of the new record and, for columns
		// in itemChangeList, runs that column's item change so that values depending on the
		// argument are defaulted too. The names, values and types tokenizers advance together so
		// that positions stay aligned, even though the type is not used here.
		if (this.argFieldValues != null && this.argFieldValues.length() > 0) {
			NodeList currDetailChildNodeList = detailNode.getChildNodes();
			int noOfDetailChildren = currDetailChildNodeList.getLength();
			StringTokenizer argNameTokens = new StringTokenizer(this.argFieldNames, COLUMN_SEPARATOR);
			StringTokenizer argValueTokens = new StringTokenizer(this.argFieldValues, COLUMN_SEPARATOR);
			StringTokenizer argTypeTokens = new StringTokenizer(this.argFieldTypes, COLUMN_SEPARATOR);
			String currArgName = null;
			String currArgValue = null;
			Node detailChildNode = null;
			String tempString = "";
			while (argNameTokens.hasMoreTokens()) {
				currArgName = argNameTokens.nextToken();
				currArgValue = argValueTokens.nextToken();
				argTypeTokens.nextToken();
				if (currArgName != null && currArgName.length() > 0) {
					for (int detailChildCtr = 0; detailChildCtr < noOfDetailChildren; detailChildCtr++) {
						detailChildNode = currDetailChildNodeList.item(detailChildCtr);
						if (detailChildNode.getNodeName().equalsIgnoreCase(currArgName)) {
							CDATASection cDataSection = detailChildNode.getOwnerDocument().createCDATASection(currArgValue);
							if (detailChildNode.getFirstChild() != null) {
								detailChildNode.replaceChild(cDataSection, detailChildNode.getFirstChild());
							} else {
								detailChildNode.appendChild(cDataSection);
							}

							if (itemChangeList.contains(currArgName)) {
								// For args item_change event is executed as this will define the defaulting of the ids in this
								// detail

								tempString = "";
								// A minimal request with a single column; keyValue is headerDomId
								// for the header and detailDomId for a detail form, so the item
								// change targets the new record. The value is inserted as element
								// text without CDATA.
								tempString = "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>" + "<Root>" + "<header>"
										+ "<objName><![CDATA[" + objName + "]]></objName>" + "<pageContext><![CDATA[" + pageContext + "]]></pageContext>"
										+ "<objContext><![CDATA[" + objContext + "]]></objContext>" + "<editFlag><![CDATA["
										+ this.localEditFlag + "]]></editFlag>"
										+ "<focusedColumn><![CDATA[" + currArgName + "]]></focusedColumn>"
										+ "<keyValue><![CDATA["
										+ (Integer.parseInt(objContext.trim()) == 1 ? this.headerDomId : this.detailDomId) + "]]></keyValue>"
										+ "<saveLevel><![CDATA[0]]></saveLevel>" + "<forcedSave><![CDATA[false]]></forcedSave>" + "</header>"
										+ "<Detail>" + "<" + currArgName + ">" + currArgValue + "</" + currArgName + ">" + "</Detail>" + "</Root>";

								currentEventContext = this.objContext + ":" + currArgName;
								tempString = this.applyItemChange(tempString);
							}
							break;
						}
					}
				}
			}
		}
		BaseLogger.log("2", userInfo, null, "[ITMXFORMEJB]Assigned arg field values....");
	}

	/**
	 * This method gets the string representation of the XML bean which includes changes done for item change of object demand and item change of
	 * arguments for Detail 1 demand.Returns the XML string containing the elements changed due to the item_change.
	 * 
	 * @param xmlStr
	 * @throws RemoteException
	 * @throws ITMException
	 * @return returnValue String
	 */
	public String applyItemChange(String xmlStr) throws RemoteException, ITMException {
		// Applies a client item change to the DOM and returns the XML to send back. Client values
		// are applied first and changedDataMap is then emptied, so the reply lists only changes
		// made afterwards. With taxInFocus the edited tax row is applied and the tax string from
		// recalculateTax is returned. Otherwise post_item_change runs for the focused column, and
		// its reply is applied and rebuilt as the changed columns.
		BaseLogger.log("2", userInfo, null, "[ITMXFORMEJB]In applyItemChange. . . . . . . with xmlStr :[" + xmlStr + "]");
		String returnValue = "";
		EventManagerLocal eventManager = null;

		try {
			// debug
			String[] inputArr = { "INPUT_STR", xmlStr };

			debug("ItemChange", inputArr, "1");

			// Update the header info map with header attributes of xmlStr
			updateHeaderInfoMap(xmlStr);

			// Search the corresponding data to which changes to be appied
			if (this.currRecordNode == null) {
				// The target record is looked up only when it is not cached; updateHeaderInfoMap
				// has just cleared the cache if the focus moved.
				this.currRecordNode = searchNode(detailDom, this.objContext, Integer.parseInt(this.objContext.trim()) == 1 ? this.headerDomId
						: this.detailDomId);
			}
			changedDataMap = new TreeMap();

			Document changedStrDom = parseString(xmlStr);
			// The cast assumes taxInFocus is in the map; updateHeaderInfoMap stores false when the
			// tag is absent.
			if (((Boolean) headerInfoMap.get("taxInFocus")).booleanValue()) {
				this.handleItemChange(xmlStr);
				changedDataMap.clear();
				BaseLogger.log("3", userInfo, null, "[ITMXFORMEJB] reCalculating tax  ...........");
				returnValue = recalculateTax();
			} else {
				this.handleItemChange(xmlStr);
				changedDataMap.clear();
				this.overWriteDefault = "0";
				focussedColumn = (String) headerInfoMap.get("focusedColumn");
				currentEventContext = this.objContext + ":" + this.focussedColumn;

				// The event is run only when the request names a focused column; without one
				// returnValue stays empty and nothing more is merged.
				if (focussedColumn != null && focussedColumn.length() > 0) {
					eventManager = new EventManagerEJB();
					eventManager.setUserInfo(userInfo);
					returnValue = eventManager.executeSystemEvent(objName, "post_item_change", currentEventContext, parseString(xmlStr),
							 this.detailDom, this.getXtraParams(),
									Integer.parseInt(this.objContext.trim()) == 1 ? this.headerDomId : this.detailDomId);
				}

				if (returnValue != null && returnValue.length() > 0) {
				
					// To not allow change in element from pop up window of the
					// client side
					if (returnValue.indexOf("<Errors>") == -1) {
						this.handleItemChange(returnValue);
						returnValue = getChangedXMLString();
					}
					// Falls back to the client's own XML when the reply has nothing.
					returnValue = returnValue != null && returnValue.length() > 0 ? returnValue : xmlStr;
					Document returnDom = parseString(returnValue);
					// The reply may spell its header element in lower or upper case; the
					// lower-case tag is tried first.
					NodeList wsReturnHeaderList = returnDom.getElementsByTagName("header").item(0) == null ? returnDom
							.getElementsByTagName("Header") : returnDom.getElementsByTagName("header");
					int wsReturnHeaderListLen = wsReturnHeaderList.getLength();
					// Each header of the reply is replaced by the request's header, or the request
					// header is appended when the reply has none, so the client gets its own
					// header back.
					if (wsReturnHeaderListLen > 0) {
						for (int ctr = 0; ctr < wsReturnHeaderListLen; ctr++) {
							NodeList headerNodeList = changedStrDom.getElementsByTagName("header");
							int headerNodeListLen = headerNodeList.getLength();
							for (int i = 0; i < headerNodeListLen; i++) {
								Node currHeader = headerNodeList.item(i);
								Node updatedNode = returnDom.importNode(currHeader, true);
								returnDom.getDocumentElement().replaceChild(updatedNode, wsReturnHeaderList.item(ctr));

							}
						}
					} else {
						NodeList headerNodeList = changedStrDom.getElementsByTagName("header");
						int headerNodeListLen = headerNodeList.getLength();
						for (int j = 0; j < headerNodeListLen; j++) {
							Node currHeader = headerNodeList.item(j);
							Node importedNode = returnDom.importNode(currHeader, true);
							returnDom.getDocumentElement().appendChild(importedNode);
						}
					}
					returnValue = serializeDom(returnDom);
				}
				// Any item change outside the tax rows marks the record as needing validation
				// again.
				if (!((Boolean) headerInfoMap.get("taxInFocus")).booleanValue()) {
					isRecordValidated = false;
				}
			}
			changedDataMap.clear();
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :MasterStatefulException :applyItemChange :==>\n" + e.getMessage());
			e.printStackTrace();
			debug("ItemChange :Exception", null, e.getMessage());
			throw new ITMException(e);
		} finally {
			// Logs the response in debug mode whatever the outcome, and removes the event manager.
			debug("ItemChange", null, returnValue);
			if (eventManager != null) {
				eventManager.remove();
				eventManager = null;
			}
		}
		BaseLogger.log("2", userInfo, null, "[ITMXFORMEJB]applyItemChange  completed . . . . . . ");
		return returnValue;
	}

	/**
	 * Assign the new lineNo/rowsPos for this detail
	 * 
	 * @param detailList
	 * @param detailListLength
	 * @throws Exception
	 */
	private void assignNewLineNo(NodeList detailList, int detailListLength) throws Exception {
		// Gives the new record a LINE_NO one above the highest found among the other records of
		// the form; the last record, the new one, is left out of the scan. For example existing
		// lines "1", "2" and "3" give "4". The column type and size come from the form's
		// datawindow metadata under the lower-case key "line_no".
		String lineNoStr = "";
		int maxLineNo = 0;
		int currLineNo = -1;
		String currLineNoStr = null;
		Node currDetailNode = null;
		NodeList currDetailChildNodeList = null;
		for (int detailCtr = 0; detailCtr < detailListLength - 1; detailCtr++) {
			currDetailNode = detailList.item(detailCtr);
			currDetailChildNodeList = currDetailNode.getChildNodes();
			int noOfDetailChildren = currDetailChildNodeList.getLength();
			Node detailChildNode = null;
			for (int detailChildCtr = 0; detailChildCtr < noOfDetailChildren; detailChildCtr++) {
				detailChildNode = currDetailChildNodeList.item(detailChildCtr);
				if (detailChildNode.getNodeName().equalsIgnoreCase("LINE_NO")) {
					if (detailChildNode.getFirstChild() != null) {
						currLineNoStr = detailChildNode.getFirstChild().getNodeValue();
						if (currLineNoStr != null) {
							currLineNo = Integer.parseInt(currLineNoStr.trim());
						}
						if (currLineNo > maxLineNo) {
							maxLineNo = currLineNo;
							break;
						}
					}
				}
			}
		}

		// Now set the maxLineNo + 1 to the newly added record
		currDetailNode = detailList.item(detailListLength - 1);
		currDetailChildNodeList = currDetailNode.getChildNodes();
		int noOfDetailChildren = currDetailChildNodeList.getLength();
		Node detailChildNode = null;
		for (int detailChildCtr = 0; detailChildCtr < noOfDetailChildren; detailChildCtr++) {
			detailChildNode = currDetailChildNodeList.item(detailChildCtr);
			if (!detailChildNode.getNodeName().equalsIgnoreCase("LINE_NO")) {
				continue;
			}

			lineNoStr = String.valueOf(maxLineNo + 1);
			// If LINE_NO is a char column, left-pad it with spaces up to the
			// column size
			DWObject dwObj = getDWObject(this.objName, Integer.parseInt(this.objContext));
			HashMap colLogNameTypeMap = dwObj.getColLogNameTypeMap();
			HashMap colLogNameSizeMap = dwObj.getColLogNameSizeMap();
			if (((String) colLogNameTypeMap.get("line_no")).equalsIgnoreCase("char")) {
				int size = ((Integer) colLogNameSizeMap.get("line_no")).intValue();
				// For a char LINE_NO the number is left-padded with spaces to the column size; for
				// example, line 5 in a size-3 column becomes "  5". A number longer than the
				// column size is left as it is.
				while (lineNoStr.length() < size) {
					lineNoStr = (" ") + lineNoStr;
				}
			}

			CDATASection cDataSection = currDetailNode.getOwnerDocument().createCDATASection(lineNoStr);
			if (detailChildNode.getFirstChild() != null) {
				detailChildNode.replaceChild(cDataSection, detailChildNode.getFirstChild());
			} else {
				detailChildNode.appendChild(cDataSection);
			}
			break;
		}
		BaseLogger.log("2", userInfo, null, "Assigned new line no :[" + lineNoStr + "]");
	}

	/**
	 * Assign the default values for the access columns configured in TRANSETUP.
	 * 
	 * @param userType
	 * @param entityCode
	 * @param itemChangeList
	 * @param userInfo
	 * @throws Exception
	 */
	private void assignDefaultValues(String userType, String entityCode, ArrayList itemChangeList, UserInfoBean userInfo) throws Exception {
		// Defaults the header's access columns set up in TRANSETUP for window "w_" plus the object
		// name. Only the first row is read. The site column is always set to the user's site when
		// configured. Then at most one of the sales person, customer, supplier or employee columns
		// takes the entity code, chosen by user type P, C, S or E. Each value goes through
		// applyItemChange.
		Connection con = null;
		PreparedStatement stmt = null;
		String transDB = "";
		String applString = "";
		try {
			ConnDriver conDriver = null;
			conDriver = new ConnDriver();
			transDB = userInfo.getTransDB();
			con = conDriver.getConnectDB(transDB);
			String sql = "SELECT SITE_ACC_COL,SALES_PERS_ACC_COL,CUST_ACC_COL,SUPP_ACC_COL,ITEM_SER_ACC_COL,EMP_ACC_COL FROM TRANSETUP WHERE TRAN_WINDOW=?";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, "w_" + objName);
			ResultSet rs = stmt.executeQuery();
			String site_acc_col = null;
			String sales_pers_acc_col = null;
			String cust_acc_col = null;
			String supp_acc_col = null;
			String item_ser_acc_col = null;
			String emp_acc_col = null;
			if (rs.next()) {
				site_acc_col = rs.getString("SITE_ACC_COL");
				sales_pers_acc_col = rs.getString("SALES_PERS_ACC_COL");
				cust_acc_col = rs.getString("CUST_ACC_COL");
				supp_acc_col = rs.getString("SUPP_ACC_COL");
				item_ser_acc_col = rs.getString("ITEM_SER_ACC_COL");
				emp_acc_col = rs.getString("EMP_ACC_COL");
			}
			stmt.close();stmt = null;
			boolean isColAssigned = false;
			// A user level above 1, for example "2", adds protect='1' to each defaulted column,
			// and applyDataToXML copies that attribute onto the DOM element. A non-numeric level
			// makes parseInt throw.
			if(this.userInfo.getUserLevel() != null && Integer.parseInt(this.userInfo.getUserLevel())>1) {
				
				isColAssigned = true;
			}
			// Header shared by every default request; each branch below closes it after adding its
			// own focusedColumn and Detail element.
			String tempString = "<?xml version='1.0' encoding='" + this.userInfo.getCharEnc() + "'?>" + "<Root>" + "<header>"
			+ "<objName><![CDATA[" + objName + "]]></objName>" + "<pageContext><![CDATA[" + pageContext + "]]></pageContext>"
			+ "<objContext><![CDATA[" + objContext + "]]></objContext>" + "<editFlag><![CDATA["
			+ this.localEditFlag + "]]></editFlag>" + "<keyValue><![CDATA["
			+ (Integer.parseInt(objContext.trim()) == 1 ? this.headerDomId : this.detailDomId) + "]]></keyValue>"
			+ "<saveLevel><![CDATA[0]]></saveLevel>" + "<forcedSave><![CDATA[false]]></forcedSave>";
			if (site_acc_col != null && site_acc_col.length() > 0) {
				applString = tempString
				+ "<focusedColumn><![CDATA["
				+ site_acc_col.toLowerCase()
				+ "]]></focusedColumn>" + "</header>" + "<Detail>" + "<" + site_acc_col.toLowerCase()
				+(isColAssigned ? " protect='1'>" :">")+ this.userInfo.getSiteCode() + "</" + site_acc_col.toLowerCase() + ">" + "</Detail>" + "</Root>";
			
				currentEventContext = this.objContext + ":" + site_acc_col.toLowerCase();
				applString = this.applyItemChange(applString);
				}
			if (this.userInfo.getUserType() != null) {
				if (this.userInfo.getUserType().trim().equalsIgnoreCase("P") && sales_pers_acc_col != null
						&& sales_pers_acc_col.length() > 0) {
					applString = tempString + "<focusedColumn><![CDATA["
					+ sales_pers_acc_col.toLowerCase() + "]]></focusedColumn>" + "</header>" + "<Detail>" + "<"
					+ sales_pers_acc_col.toLowerCase() + (isColAssigned ? " protect='1'>" :">")+ this.userInfo.getEntityCode() + "</"
					+ sales_pers_acc_col.toLowerCase() + ">" + "</Detail>" + "</Root>";
					currentEventContext = this.objContext + ":" + sales_pers_acc_col.toLowerCase();
					applString = this.applyItemChange(applString);
				} else if (this.userInfo.getUserType().trim().equalsIgnoreCase("C") && cust_acc_col != null && cust_acc_col.length() > 0) {
					applString = tempString + "<focusedColumn><![CDATA["
					+ cust_acc_col.toLowerCase() + "]]></focusedColumn>" + "</header>" + "<Detail>" + "<" + cust_acc_col.toLowerCase()
					+(isColAssigned ? " protect='1'>" :">")+ this.userInfo.getEntityCode() + "</" + cust_acc_col.toLowerCase() + ">" + "</Detail>"
					+ "</Root>";
					currentEventContext = this.objContext + ":" + cust_acc_col.toLowerCase();
					applString = this.applyItemChange(applString);
				} else if (this.userInfo.getUserType().trim().equalsIgnoreCase("S") && supp_acc_col != null && supp_acc_col.length() > 0) {
					applString = tempString + "<focusedColumn><![CDATA["
					+ supp_acc_col.toLowerCase() + "]]></focusedColumn>" + "</header>" + "<Detail>" + "<" + supp_acc_col.toLowerCase()
					+(isColAssigned ? " protect='1'>" :">")+ this.userInfo.getEntityCode() + "</" + supp_acc_col.toLowerCase() + ">" + "</Detail>"
					+ "</Root>";
					currentEventContext = this.objContext + ":" + supp_acc_col.toLowerCase();
					applString = this.applyItemChange(applString);
				} else if (this.userInfo.getUserType().trim().equalsIgnoreCase("E") && emp_acc_col != null && emp_acc_col.length() > 0) {
					applString = tempString + "<focusedColumn><![CDATA["
					+ emp_acc_col.toLowerCase() + "]]></focusedColumn>" + "</header>" + "<Detail>" + "<" + emp_acc_col.toLowerCase()
					+(isColAssigned ? " protect='1'>" :">")+ this.userInfo.getEntityCode() + "</" + emp_acc_col.toLowerCase() + ">" + "</Detail>"
					+ "</Root>";
					currentEventContext = this.objContext + ":" + emp_acc_col.toLowerCase();
					applString = this.applyItemChange(applString);
				}
				else if (item_ser_acc_col != null && item_ser_acc_col.length() > 0) {
					applString = tempString + "<focusedColumn><![CDATA["
					+ item_ser_acc_col.toLowerCase() + "]]></focusedColumn>" + "</header>" + "<Detail>" + "<" + item_ser_acc_col.toLowerCase()
					+(isColAssigned ? " protect='1'>" :">")+ this.userInfo.getItemSer() + "</" + item_ser_acc_col.toLowerCase() + ">"+ "</Detail>" + "</Root>";
					currentEventContext = this.objContext + ":" + item_ser_acc_col.toLowerCase();
					applString = this.applyItemChange(applString);
				}
			}
			BaseLogger.log("3", userInfo, null, "[ITMXFORMEJB]Assigned default values....");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally {
			try {
				if (con != null) {
					if (stmt != null) {
						stmt.close();stmt = null;
					}
					con.close();
					con = null;
				}
			} catch (Exception e) {
				System.err.println("Exception: ITMXFORMEJB: assignDefaultValues :finally" + e);
				throw e;
			}
		}
	}

	/**
	 * Assign the default values from the request parameters and run the itm_default / itm_defaultedit item change.
	 * 
	 * @param editFlag
	 * @param itemChangeList
	 * @throws Exception
	 */
	private void assignITMDefaultValues(String editFlag, ArrayList itemChangeList) throws Exception {
		// First applies defaults passed in requestParamStr, then runs the form's itm_default item
		// change in add mode or itm_defaultedit in edit mode when the form has one. For any other
		// mode the name stays empty and nothing runs unless itemChangeList holds an empty name.
		try {
			if(requestParamStr != null) {//Defaulting from url
				StringTokenizer requestParamST =null;
				String currentPair = "";
				String elementName = "";
				String elementValue = "";
				String tempString = "";
				if (!requestParamStr.equals("")) {
					// "CUST_CODE=C01~site_code=S1" sets cust_code to "C01" and site_code to "S1";
					// names are lower-cased and the value is everything after the first "=". A
					// pair without "=" makes substring throw.
					requestParamST = new StringTokenizer(requestParamStr, "~");
					while (requestParamST.hasMoreTokens()) {
						currentPair = requestParamST.nextToken();
						elementName = currentPair.substring(0, currentPair.indexOf("="));
						elementName = elementName.toLowerCase();
						elementValue = currentPair.substring(currentPair.indexOf("=") + 1);
						// setValueOnDom writes the value into every record of the form, and the
						// item change that follows carries no Detail element, so only the column's
						// event logic runs.
						this.setValueOnDom(objContext, elementName, elementValue);
						tempString = "";
						tempString = "<?xml version='1.0' encoding='" + userInfo.getCharEnc() + "'?>" + "<Root>" + "<header>"
								+ "<objName><![CDATA[" + objName + "]]></objName>" + "<pageContext><![CDATA[" + pageContext + "]]></pageContext>"
								+ "<objContext><![CDATA[" + objContext + "]]></objContext>" + "<editFlag><![CDATA["
								+ this.localEditFlag + "]]></editFlag>"
								+ "<focusedColumn><![CDATA[" + elementName + "]]></focusedColumn>" + "<keyValue><![CDATA["
								+ (Integer.parseInt(objContext.trim()) == 1 ? this.headerDomId : this.detailDomId) + "]]></keyValue>"
								+ "<saveLevel><![CDATA[0]]></saveLevel>" + "<forcedSave><![CDATA[false]]></forcedSave>" + "</header>" + "</Root>";

						currentEventContext = this.objContext + ":" + elementName;
						tempString = this.applyItemChange(tempString);
					}
				}
			}
			String tempString = "";
			String fieldName = "";
			if (editFlag.equalsIgnoreCase("A")) {
				fieldName = "itm_default";
			} else if (editFlag.equalsIgnoreCase("E")) {
				fieldName = "itm_defaultedit";
			}

			if (itemChangeList.contains(fieldName)) {
				tempString = "";
				tempString = "<?xml version='1.0' encoding='" + userInfo.getCharEnc() + "'?>" + "<Root>" + "<header>"
						+ "<objName><![CDATA[" + objName + "]]></objName>" + "<pageContext><![CDATA[" + pageContext + "]]></pageContext>"
						+ "<objContext><![CDATA[" + objContext + "]]></objContext>" + "<editFlag><![CDATA["
						+ this.localEditFlag + "]]></editFlag>"
						+ "<focusedColumn><![CDATA[" + fieldName + "]]></focusedColumn>" + "<keyValue><![CDATA["
						+ (Integer.parseInt(objContext.trim()) == 1 ? this.headerDomId : this.detailDomId) + "]]></keyValue>"
						+ "<saveLevel><![CDATA[0]]></saveLevel>" + "<forcedSave><![CDATA[false]]></forcedSave>" + "</header>" + "</Root>";

				currentEventContext = this.objContext + ":" + fieldName;

				tempString = this.applyItemChange(tempString);
			}

			BaseLogger.log("3", userInfo, null, "[ITMXFORMEJB]Assigned itm default values....");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Parses the string containing the xml to XML dom and returns a dom
	 * 
	 * @param xmlString
	 *            String containing the XML (in tagged fashion)
	 * @return xmlDom when parsed the xmlString.
	 * @throws ITMException
	 */
	private Document parseString(String xmlString) throws ITMException {
		// Parses with namespace awareness and drops comments. The string is turned into bytes with
		// the user's character encoding, so the encoding named in its XML declaration must match.
		// userInfo must be set before this is called.
		Document dom = null;
		try {
			// get the factory
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// get the builder instance
			dbf.setNamespaceAware(true);
			dbf.setIgnoringComments(true);
			// external entities and DTDs are not resolved
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException pce) {
				BaseLogger.log("3", userInfo, null, "External entity features not supported :" + pce);
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			OutputStreamWriter errorWriter = new OutputStreamWriter(System.err, userInfo.getCharEnc());
			BaseLogger.log("3", userInfo, null, "userInfo.getCharEnc() [" + userInfo.getCharEnc() + "]");
			ByteArrayInputStream baos = new ByteArrayInputStream(xmlString.getBytes(userInfo.getCharEnc()));
			dom = db.parse(baos);

			return dom;
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception : ITMXFORMEJB : parseString :" + e);
			throw (new ITMException(e));
		}

	}

	/**
	 * This method searches into the dom passed with the nodeID for a specific object
	 * 
	 * @param Document
	 *            dom The Document to be searched into for a specific object defined by the nodeID
	 * @param String
	 *            objContext The object context for which the dom search is to be performed, example: the object dom for context 1 or 2 ..
	 * @param String
	 *            nodeID The node ID of the object to be searched for in the dom. example: the nodeid = 1 represents node with node id "1"
	 * @return null or Node
	 */
	private Node searchNode(Document dom, String objContext, String nodeID) throws ITMException {
		// Returns the DetailN record of the given context whose domID attribute matches nodeID,
		// ignoring case, or null when there is none. An empty or null context or id falls back to
		// "1". Every DetailN scanned must carry a domID attribute.
		Node detailNode = null;
		Node currDetail = null;
		try {
			objContext = (objContext == null || objContext.length() == 0) ? "1" : objContext;
			nodeID = (nodeID == null || nodeID.length() == 0) ? "1" : nodeID;
			BaseLogger.log("3", userInfo, null, "searchNode : objContext :" + objContext + "nodeID :" + nodeID + ": dom :" + dom);

			NodeList detailList = dom.getElementsByTagName("Detail" + objContext);
			int detListLength = detailList.getLength();
			String curDetailNodeValue = null;
			for (int ctr = 0; ctr < detListLength; ctr++) {
				currDetail = detailList.item(ctr);
				curDetailNodeValue = currDetail.getAttributes().getNamedItem("domID").getNodeValue();
				if (curDetailNodeValue.equalsIgnoreCase(nodeID)) {
					detailNode = currDetail;
					break;
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception : ITMXFORMEJB : searchNode :" + e);
			throw (new ITMException(e));
		}
		return detailNode;
	}

	/**
	 * This method serializes the node passed to an XML string
	 * 
	 * @param Node
	 *            dom to be serialized to the XML DOM string
	 * @return String representing XML DOM
	 */
	private String serializeDom(Node dom) throws ITMException {
		// An element is written without an XML declaration so that the fragment can be joined into
		// larger strings, as getChangedXMLString and getNormalizedString do; a whole Document
		// keeps its declaration.
		String retString = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Transformer serializer = TransformerFactory.newInstance().newTransformer();
			if (dom.getNodeType() == Node.ELEMENT_NODE) {
				serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			}
			serializer.setOutputProperty(OutputKeys.ENCODING, userInfo.getCharEnc());
			serializer.transform(new DOMSource(dom), new StreamResult(out));
			// The bytes are decoded with the same charset as the output encoding set above.
			retString = out.toString(userInfo.getCharEnc());
			out.flush();
			out.close();
			out = null;
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception : ITMXFORMEJB : serializeDom :" + e);
			throw (new ITMException(e));
		}
		return retString;
	}

	/**
	 * This method is used for normalizing the node in the XML string
	 * 
	 * @param nodeString
	 *            String XML to be serialized
	 * @return nodeString string representation of xml
	 */
	private String getNormalizedString(String nodeString) throws ITMException {
		// Wraps one record in DocumentRoot, group0 and Header0 with their description elements, so
		// the client receives a single record in the same nesting as the full DOM.
		StringBuffer tempStringBuff = new StringBuffer();
		try {
			tempStringBuff.append("<DocumentRoot>");
			tempStringBuff.append("<description>Datawindow Root</description>");
			tempStringBuff.append("<group0>");
			tempStringBuff.append("<description>Group0 description</description>");
			tempStringBuff.append("<Header0>");
			tempStringBuff.append("<description>Header0 members</description>");
			tempStringBuff.append(nodeString);
			tempStringBuff.append("</Header0>");
			tempStringBuff.append("</group0>");
			tempStringBuff.append("</DocumentRoot>");
		} catch (Exception e) {
			throw new ITMException(e);
		}
		return tempStringBuff.toString();
	}

	/**
	 * This method searches into the dom passed for a specific object
	 * 
	 * @param dom
	 *            Document to be searched into for a specific object defined by the nodeID
	 * @param objContext
	 *            String representing the object context
	 * @return returns the Node which is found
	 */
	private NodeList searchNodes(Document dom, String objContext) throws ITMException {
		// getElementsByTagName returns a live list in document order, so records appended or
		// removed later show up in it. Only a null context is defaulted to "1", unlike searchNode,
		// which also defaults an empty one.
		NodeList detailList = null;
		try {
			objContext = objContext == null ? "1" : objContext;

			detailList = dom.getElementsByTagName("Detail" + objContext);
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception : ITMXFORMEJB : searchNodes :" + e);
			throw (new ITMException(e));
		}
		return detailList;
	}

	/**
	 * Updates the header information map by getting the header attributes into the hashmap.
	 * 
	 * @param xmlStr
	 *            String XML to be processed
	 */
	private void updateHeaderInfoMap(String xmlStr) throws Exception {
		// Reads the first occurrence of each known header tag anywhere in the request into a new
		// map. Fields are set on the way: saveLevel, localEditFlag, taxDomId, headerPKFieldValues,
		// wrkflwProcInstId, and objName when it is still null. It then moves objContext and
		// detailDomId to the request's values. The request must carry an objContext tag, since an
		// empty context makes parseInt throw below.
		BaseLogger.log("2", userInfo, null, "updateHeaderInfoMap : xmlStr :" + xmlStr);
		HashMap lHeaderInfoMap = null;
		Document xmlStrDoc = null;
		String saveLevel = "", focussedColumn = "", objName = "", editFlag = "", objContext = "", keyValue = "", pkValues = "", action = "", forcedSave = "";
		String clientSideElemName = "";
		String taxInFocus = "false";

		lHeaderInfoMap = new HashMap();
		if (xmlStr != null && !xmlStr.equalsIgnoreCase("-1")) {
			xmlStrDoc = parseString(xmlStr);
			if (xmlStrDoc.getElementsByTagName("saveLevel").item(0) != null
					&& xmlStrDoc.getElementsByTagName("saveLevel").item(0).getFirstChild() != null) {
				saveLevel = xmlStrDoc.getElementsByTagName("saveLevel").item(0).getFirstChild().getNodeValue().trim();
				this.saveLevel = saveLevel;
				lHeaderInfoMap.put("saveLevel", saveLevel);
			}
			if (xmlStrDoc.getElementsByTagName("forcedSave").item(0) != null
					&& xmlStrDoc.getElementsByTagName("forcedSave").item(0).getFirstChild() != null) {
				forcedSave = xmlStrDoc.getElementsByTagName("forcedSave").item(0).getFirstChild().getNodeValue().trim();
				lHeaderInfoMap.put("forcedSave", forcedSave);
			}
			if (xmlStrDoc.getElementsByTagName("focusedColumn").item(0) != null
					&& xmlStrDoc.getElementsByTagName("focusedColumn").item(0).getFirstChild() != null) {
				focussedColumn = xmlStrDoc.getElementsByTagName("focusedColumn").item(0).getFirstChild().getNodeValue().trim();
				lHeaderInfoMap.put("focusedColumn", focussedColumn);
			}
			if (xmlStrDoc.getElementsByTagName("objName").item(0) != null
					&& xmlStrDoc.getElementsByTagName("objName").item(0).getFirstChild() != null) {
				objName = xmlStrDoc.getElementsByTagName("objName").item(0).getFirstChild().getNodeValue().trim();
				lHeaderInfoMap.put("objName", objName);
				if (this.objName == null) {
					this.objName = objName;
				}
			}
			if (xmlStrDoc.getElementsByTagName("editFlag").item(0) != null
					&& xmlStrDoc.getElementsByTagName("editFlag").item(0).getFirstChild() != null) {
				editFlag = xmlStrDoc.getElementsByTagName("editFlag").item(0).getFirstChild().getNodeValue().trim();
				lHeaderInfoMap.put("editFlag", editFlag);
				this.localEditFlag = editFlag;
			}
			if (xmlStrDoc.getElementsByTagName("objContext").item(0) != null
					&& xmlStrDoc.getElementsByTagName("objContext").item(0).getFirstChild() != null) {
				objContext = xmlStrDoc.getElementsByTagName("objContext").item(0).getFirstChild().getNodeValue().trim();
				lHeaderInfoMap.put("objContext", objContext);
			}
			if (xmlStrDoc.getElementsByTagName("keyValue").item(0) != null
					&& xmlStrDoc.getElementsByTagName("keyValue").item(0).getFirstChild() != null) {
				keyValue = xmlStrDoc.getElementsByTagName("keyValue").item(0).getFirstChild().getNodeValue().trim();
				// For the header the map's keyValue is always headerDomId, whatever the client
				// sent; detailDomId below still takes the raw value.
				lHeaderInfoMap.put("keyValue", Integer.parseInt(objContext.trim()) == 1 ? this.headerDomId : keyValue);
			}
			if (xmlStrDoc.getElementsByTagName("pkValues").item(0) != null
					&& xmlStrDoc.getElementsByTagName("pkValues").item(0).getFirstChild() != null) {
				pkValues = xmlStrDoc.getElementsByTagName("pkValues").item(0).getFirstChild().getNodeValue().trim();
				lHeaderInfoMap.put("pkValues", pkValues);
			}
			if (xmlStrDoc.getElementsByTagName("action").item(0) != null
					&& xmlStrDoc.getElementsByTagName("action").item(0).getFirstChild() != null) {
				action = xmlStrDoc.getElementsByTagName("action").item(0).getFirstChild().getNodeValue().trim();
				lHeaderInfoMap.put("action", action);
			}
			// When the tag is absent elementName is stored as an empty string; a tag without
			// content leaves it out of the map.
			if (xmlStrDoc.getElementsByTagName("elementName").item(0) != null) {
				if (xmlStrDoc.getElementsByTagName("elementName").item(0).getFirstChild() != null) {
					clientSideElemName = xmlStrDoc.getElementsByTagName("elementName").item(0).getFirstChild().getNodeValue().trim();
					lHeaderInfoMap.put("elementName", clientSideElemName);
				}
			} else {
				lHeaderInfoMap.put("elementName", clientSideElemName);
			}

			if (xmlStrDoc.getElementsByTagName("taxInFocus").item(0) != null) {
				if (xmlStrDoc.getElementsByTagName("taxInFocus").item(0).getFirstChild() != null) {
					taxInFocus = xmlStrDoc.getElementsByTagName("taxInFocus").item(0).getFirstChild().getNodeValue().trim();
					lHeaderInfoMap.put("taxInFocus", Boolean.valueOf(taxInFocus));
				}
			} else {
				lHeaderInfoMap.put("taxInFocus", Boolean.valueOf(taxInFocus));
			}

			if (xmlStrDoc.getElementsByTagName("taxKeyValue").item(0) != null
					&& xmlStrDoc.getElementsByTagName("taxKeyValue").item(0).getFirstChild() != null) {
				taxDomId = xmlStrDoc.getElementsByTagName("taxKeyValue").item(0).getFirstChild().getNodeValue().trim();
				lHeaderInfoMap.put("taxKeyValue", taxDomId);
			}
			if (xmlStrDoc.getElementsByTagName("transKeyValue").item(0) != null
					&& xmlStrDoc.getElementsByTagName("transKeyValue").item(0).getFirstChild() != null) {
				this.headerPKFieldValues = xmlStrDoc.getElementsByTagName("transKeyValue").item(0).getFirstChild().getNodeValue().trim();
			}
			if (xmlStrDoc.getElementsByTagName("wrkflwProcInstId").item(0) != null
					&& xmlStrDoc.getElementsByTagName("wrkflwProcInstId").item(0).getFirstChild() != null) {
				this.wrkflwProcInstId = xmlStrDoc.getElementsByTagName("wrkflwProcInstId").item(0).getFirstChild().getNodeValue().trim();
				BaseLogger.log("3", userInfo, null, "this.wrkflwProcInstId [" + this.wrkflwProcInstId + "]");
			}

			if (xmlStrDoc.getElementsByTagName("isModeInteractive").item(0) != null
					&& xmlStrDoc.getElementsByTagName("isModeInteractive").item(0).getFirstChild() != null) {
				String isModeInteractive = xmlStrDoc.getElementsByTagName("isModeInteractive").item(0).getFirstChild().getNodeValue().trim();
				lHeaderInfoMap.put("isModeInteractive", Boolean.valueOf(isModeInteractive));
			}

		}

		// A header request also copies its edit mode into the header flag.
		if (Integer.parseInt(objContext.trim()) == 1)
			this.editFlag = this.localEditFlag;

		// Moving to another record or form drops the cached record and tax nodes. For example
		// going from record 2 of form 2 to record 3 makes applyItemChange search for record 3.
		if (!this.detailDomId.equals(keyValue) || !this.objContext.equals(objContext)) {
			this.currRecordNode = null;
			this.currTaxNode = null;
		}
		this.detailDomId = keyValue;
		this.objContext = objContext;
		headerInfoMap = lHeaderInfoMap;
	}

	/**
	 * Applies the values of each Detail element of the xml string to the matching record of the detail DOM,
	 * or to the matching tax record when tax is in focus.
	 * 
	 * @param xmlStr
	 *            String XML to be processed
	 */
	private String handleItemChange(String xmlStr) throws ITMException {
		// Applies each Detail element under Root to its record in detailDom, or to a row of the
		// current record's Taxes when tax is in focus. The string is returned as it came. Null or
		// "-1" is returned at once. Column types come from the datawindow of the request's form,
		// and are reloaded when an element names another form.
		BaseLogger.log("9", userInfo, null, "handleItemChange called for xmlStr :\n :" + xmlStr);
		try {
			Document xmlStrDoc = null;
			if (xmlStr == null || xmlStr.equals("-1")) {
				return xmlStr;
			} else {
				xmlStrDoc = parseString(xmlStr);
				Node domDetailNode = null;
				
				focussedColumn = (String) headerInfoMap.get("focusedColumn");
				saveLevel = (String) headerInfoMap.get("saveLevel");
				String xmlStrObjContext = (String) headerInfoMap.get("objContext");
				DWObject dwObject = getDWObject(this.objName, Integer.parseInt(xmlStrObjContext.trim()));
				Hashtable dbTypes = dwObject.getUpdateableLogNameColType();
				BaseLogger.log("3", userInfo, null, "Creating domDetailDom for objContext :[" + this.objContext + "] this.headerDomId :["
						+ this.headerDomId + "] this.detailDomId :[" + this.detailDomId + "]");
				if (xmlStrDoc.getElementsByTagName("Root").item(0) != null) {
					Node rootNode = xmlStrDoc.getElementsByTagName("Root").item(0);
					NodeList xmlStrDetailList = rootNode.getChildNodes();
					int xmlStrDetailListLength = xmlStrDetailList.getLength();
					for (int i = 0; i < xmlStrDetailListLength; i++) {
						Node currXMLStrDetail = xmlStrDetailList.item(i);
						String tagName = currXMLStrDetail.getNodeName();
						String formNo = null;
						String domIdStr = null;
						BaseLogger.log("3", userInfo, null, "tagName [" + tagName + "]");
						if (tagName.startsWith("Detail")) {
							// "Detail3" targets form 3, while a bare "Detail" targets the form now
							// in focus.
							formNo = tagName.length() > "Detail".length() ? tagName.substring("Detail".length()) : objContext;
							
							if(!xmlStrObjContext.trim().equals(formNo)) {
								dwObject = getDWObject(this.objName, Integer.parseInt(formNo));
								dbTypes = dwObject.getUpdateableLogNameColType();
							}
							// Form 1 defaults to domID "1"; a domID attribute on the element
							// overrides it, and otherwise keyValue from the header is used.
							domIdStr = (formNo != null && formNo.equalsIgnoreCase("1") ? "1" : null);
							if(currXMLStrDetail.getAttributes().getNamedItem("domID") != null) {
								domIdStr = currXMLStrDetail.getAttributes().getNamedItem("domID").getNodeValue();
							}
							BaseLogger.log("3", userInfo, null, "Searching corresponding data to which changes to be appied domIdStr :[" + domIdStr + "]");
							BaseLogger.log("3", userInfo, null, "is tax in focus :[" + ((Boolean) headerInfoMap.get("taxInFocus")).booleanValue() + "]");
							if (((Boolean) headerInfoMap.get("taxInFocus")).booleanValue()) {
								domIdStr = (domIdStr != null && domIdStr.length() > 0) ? domIdStr : (String) headerInfoMap.get("taxKeyValue");
								if (this.currTaxNode == null) {
									this.currTaxNode = getCurrTaxNode();
								}
								NodeList taxNodeList = this.currTaxNode.getChildNodes();
								int taxDomIdCtr = 0;
								for (int j = 0; j < taxNodeList.getLength(); j++) {
									Node currTaxNode = taxNodeList.item(j);
									// Tax rows are chosen by position: domID "2" picks the second
									// element child of Taxes, counting from 1 and skipping text
									// nodes.
									if (currTaxNode.getNodeType() == Node.ELEMENT_NODE && domIdStr.equalsIgnoreCase(String.valueOf(++taxDomIdCtr))) {
										domDetailNode = currTaxNode;
										break;
									}
								}
							} else {
								domIdStr = (domIdStr != null && domIdStr.length() > 0) ? domIdStr : (String) headerInfoMap.get("keyValue");
								domDetailNode = this.searchNode(this.detailDom, formNo, domIdStr);
							}

							applyDataToXML(currXMLStrDetail, domDetailNode, dbTypes);
						}
					}
					// For a delete the record in focus is passed again with the whole request,
					// which lets applyDataToXML's update-flag pass mark the record deleted or
					// remove it.
					if (this.localEditFlag.equalsIgnoreCase("D")) {
						domDetailNode = this.searchNode(this.detailDom, this.objContext, (String) headerInfoMap.get("keyValue"));
						applyDataToXML(xmlStrDoc, domDetailNode, dbTypes);
					}
					
				}
				return xmlStr;
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception : ITMXFORMEJB : handleItemChange :" + e);
			throw new ITMException(e);
		}
	}

	/**
	 * Recalculates the tax frozen field in the tax dom and sets the flag indicating tax is changed.
	 * 
	 * @return String with the recalculated tax string changes.
	 */
	private String recalculateTax() throws ITMException {
		// Hands the record in focus and its Taxes node to ReCalculateTax. The reference series and
		// transaction date column come from the object's settings. The tax date and currency code
		// come from header record 1. Setting isTaxChanged makes the next changed-XML reply include
		// the taxes. Without object settings refSer and the date column stay empty strings; a
		// missing REF_SER gives null.
		String taxChangeStr = "";
		try {
			ReCalculateTax reCalTax = new ReCalculateTax();
			if (this.currTaxNode == null) {
				this.currTaxNode = getCurrTaxNode(this.objContext, this.detailDomId);
			}
			reCalTax.setTaxTranDom(this.currRecordNode, this.currTaxNode, this.objContext, this.detailDomId);
			E12GenericUtility e12GenericUtility = new E12GenericUtility();
			
			DBAccessEJB dbAccess = new DBAccessEJB();
			HashMap objDetailMap = dbAccess.getObjDetailMap(objName, userInfo);
			String refSer = "";
			String tranDateCol = "";
			if (objDetailMap != null) {
				refSer = (objDetailMap.get("REF_SER") != null) ? (String) objDetailMap.get("REF_SER") : null;
				tranDateCol = (objDetailMap.get("TRAN_DATE_COL") != null) ? (String) objDetailMap.get("TRAN_DATE_COL") : "";
			}
			Node currNode = e12GenericUtility.searchNode(this.detailDom, "1", "1");
			String taxDate = getValueOfField(currNode, tranDateCol);

			taxChangeStr = reCalTax.reCalculate(rateCol, qtyCol, userInfo, getValueOfField(e12GenericUtility.searchNode(this.detailDom, "1", "1"),
					"curr_code"), refSer, taxDate);
			isTaxChanged = true;
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception : ITMXFORMEJB : recalculateTax :" + e);
			throw new ITMException(e);
		}
		return taxChangeStr;
	}

	/**
	 * This method retrieves the tax nodes for the current record being edited 
	 * 
	 * @return taxNode The tax corresponding to the current transaction record
	 */
	private Node getCurrTaxNode() throws Exception {
		// Returns the last Taxes child of currRecordNode, or null when it has none; currRecordNode
		// must already be set.
		Node taxNode = null;
		try {
			NodeList currRecordChildList = this.currRecordNode.getChildNodes();
			int childListLength = currRecordChildList.getLength();
			for (int i = 0; i < childListLength; i++) {
				if (currRecordChildList.item(i).getNodeName().equalsIgnoreCase("Taxes")) {
					taxNode = currRecordChildList.item(i);
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception:ITMXFORMEJB: getCurrTaxNode:" + e);
			throw new ITMException(e);
		}
		return taxNode;
	}

	/**
	 * Returns the taxes xml string for the objContext.
	 * 
	 * @param objContext
	 *            String of the object context of the current focused record.
	 * @return taxesXmlString XML String of the Taxes.
	 */
	private String getAllTaxesXMLString(String objContext, String domID) throws ITMException {
		// Serializes the Taxes children of the record with this context and domID, each followed
		// by a newline, without XML declarations; the result is empty when there are none.
		BaseLogger.log("2", userInfo, null, "[ITMXFORMEJB]Getting all taxes string for objContext :" + objContext + ":");
		StringBuffer taxXmlBuff = new StringBuffer();
		String taxesXmlString = "";
		try {
			NodeList detailList = this.detailDom.getElementsByTagName("Detail" + objContext);
			for (int i = 0; i < detailList.getLength(); i++) {
				Node currDetail = detailList.item(i);
				if (currDetail.getAttributes().getNamedItem("domID").getNodeValue().equalsIgnoreCase(domID)) {
					NodeList currDetailList = currDetail.getChildNodes();
					for (int j = 0; j < currDetailList.getLength(); j++) {
						Node currChild = currDetailList.item(j);
						if (currChild.getNodeName().equalsIgnoreCase("Taxes")) {
							taxXmlBuff.append(serializeDom(currChild) + "\n");
						}
					}
				}
			}
			taxesXmlString = taxXmlBuff.toString();
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :ITMXFORMEJB :getAllTaxesString :==>" + e);
			throw new ITMException(e);
		}
		
		BaseLogger.log("2", userInfo, null, "changed all taxesXmlString.length() :[" + taxesXmlString.length() + "]");
		return taxesXmlString;
	}

	/**
	 * This method retrieves the tax nodes corresponding to the objContext and the domID passed to it
	 * 
	 * @param objContext
	 *            of the object form to which the Tax related "DetailXXX" is required
	 * @param domID
	 *            of the record of the form to which the Tax related "DetailXXX" is required
	 * @return taxNode The tax corresponding to the object Context and domID passed
	 */
	private Node getCurrTaxNode(String objContext, String domID) throws Exception {
		// Same as the other getCurrTaxNode but finds the record by context and domID first; a
		// missing record gives null.
		Node taxNode = null;
		try {
			BaseLogger.log("3", userInfo, null, "ITMXFORMEJB : getCurrTaxNode : objContext :" + objContext + ": domID :" + domID + ":");
			Node currNode = this.searchNode(this.detailDom, objContext, domID);
			if (currNode != null) {
				NodeList currRecordChildList = currNode.getChildNodes();
				int childListLength = currRecordChildList.getLength();
				for (int i = 0; i < childListLength; i++) {
					if (currRecordChildList.item(i).getNodeName().equalsIgnoreCase("Taxes")) {
						taxNode = currRecordChildList.item(i);
					}
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception:ITMXFORMEJB: getCurrTaxNode(String objContext, String domID):" + e);
			throw new ITMException(e);
		}
		return taxNode;
	}

	/**
	 * This method builds the changed XML string from the changedDataMap
	 * 
	 * @return changedXMLStr String that represents the changed elements
	 */
	private String getChangedXMLString() throws ITMException {
		// Turns changedDataMap into XML grouped by form and record. A key such as "2_3_item_code"
		// splits at its first two underscores into form "2", domID "3" and column "item_code", so
		// column names may contain underscores. The result is Root, then one DetailF element with
		// attribute domID for each changed record, holding the changed column elements. With no
		// changes and no taxes it is an empty Root.
		BaseLogger.log("2", userInfo, null, "Building Changed XML String for ChaNge Data Map size :[" + changedDataMap.size() + "]");
		String retString = "";
		try {
			StringBuffer changedXMLStrBuff = new StringBuffer("<?xml version='1.0' encoding='" + userInfo.getCharEnc() + "'?><Root>\n");
			if (changedDataMap.size() > 0) {
				Set keySet = changedDataMap.keySet();
				Iterator iterator = keySet.iterator();
				String objContext = null, domID = null;
				int i = 1;
				ArrayList currFormList = null;
				// One slot per form, filled lazily; each holds a list indexed by domID minus 1,
				// padded with nulls up to the highest domID seen. This restores numeric order,
				// since the TreeMap sorts keys as strings and puts "2_10_x" before "2_2_x".
				ArrayList allList = new ArrayList(noOfForms);
				for (int ctr = 0; ctr < noOfForms; ctr++) {
					allList.add(null);
				}
				while (iterator.hasNext()) {
					String id = (String) iterator.next();
					String currObjContext = id.substring(0, id.indexOf("_"));
					int domIdLen = id.indexOf("_", id.indexOf("_") + 1);
					String currDomID = id.substring(id.indexOf("_") + 1, domIdLen);
					String columnName = id.substring(domIdLen + 1);
					Node curDetChild = (Node) changedDataMap.get(id);
					currFormList = (ArrayList) allList.get(Integer.parseInt(currObjContext) - 1);
					if (currFormList == null) {
						currFormList = new ArrayList();
						allList.set(Integer.parseInt(currObjContext) - 1, currFormList);
					}
					int currFormListSize = currFormList.size();
					if (Integer.parseInt(currDomID) > currFormListSize) {
						for (; currFormListSize < Integer.parseInt(currDomID); currFormListSize++) {
							currFormList.add(null);
						}
					}
					StringBuffer currRecordColBuffer = (StringBuffer) currFormList.get(Integer.parseInt(currDomID) - 1);
					if (currRecordColBuffer == null) {
						currRecordColBuffer = new StringBuffer();
					}
					currFormList.set(Integer.parseInt(currDomID) - 1, currRecordColBuffer.append(serializeDom(curDetChild)));
				}
				for (int formCtr = 0; formCtr < noOfForms; formCtr++) {
					currFormList = (ArrayList) allList.get(formCtr);
					if (currFormList != null) {
						int noOfRecs = currFormList.size();
						for (int recCtr = 0; recCtr < noOfRecs; recCtr++) {
							if (currFormList.get(recCtr) != null) {
								changedXMLStrBuff.append("<Detail" + (formCtr + 1) + "  domID='" + (recCtr + 1) + "'>");
								changedXMLStrBuff.append(currFormList.get(recCtr).toString());
								// Taxes go inside the record they belong to when that record has
								// column changes; isTaxChanged is then cleared so they are not
								// added twice below.
								if (this.isTaxChanged && formCtr + 1 == Integer.parseInt(this.objContext)
										&& recCtr + 1 == Integer.parseInt(this.detailDomId)) {
									changedXMLStrBuff.append(getAllTaxesXMLString(this.objContext, this.detailDomId));
									isTaxChanged = false;
								}
								changedXMLStrBuff.append("</Detail" + (formCtr + 1) + ">");
							}
						}
					}
				}
			}
			// With no column changes for the current record, its taxes are still sent in their own
			// Detail element.
			if (this.isTaxChanged) {
				changedXMLStrBuff.append("<Detail" + this.objContext + "  domID='" + this.detailDomId + "'>");
				changedXMLStrBuff.append(getAllTaxesXMLString(this.objContext, this.detailDomId));
				changedXMLStrBuff.append("</Detail" + this.objContext + ">");
			}
			changedXMLStrBuff.append("</Root>\n");
			retString = changedXMLStrBuff.toString();
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :ITMXFORMEJB : getChangedXMLString :" + e);
			throw new ITMException(e);
		}
		return retString;
	}

	/**
	 * Creates a DataWindowObject given the objName and frm number
	 * 
	 * @param objName
	 *            of the object for which the dataWindow object is required
	 * @param formNo
	 *            form number of the objectWindow passed whose DataWindowObject is returned
	 * @return dwObject DataWindowObject for the form passed
	 */
	private DWObject getDWObject(String objName, int formNo) throws ITMException {
		DWObject dwObject = null;
		try {
			// The datawindow name is the object name, "2" and the form number, for example
			// "sorder" form 3 gives "sorder23".
			String metaDataFileName = objName + "2" + formNo;
			DWFactory dws = new DWFactory();
			dwObject = dws.getDataWindow(metaDataFileName);
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception : ITMXFORMEJB : getDWObject :" + e);
			throw (new ITMException(e));
		}
		return dwObject;
	}

	/**
	 * This method set the value into corresponding element on given DOM.
	 * 
	 * @param objContext
	 * @param elementName
	 * @param elementValue
	 * @throws ITMException
	 */
	private void setValueOnDom(String objContext, String elementName, String elementValue) throws ITMException {
		// Sets the named column, matched with exact case, in every record of the form, not only
		// the one in focus. A text or CDATA first child has its value replaced; an empty element
		// gets a new CDATA section.
		try {
			BaseLogger.log("3", userInfo, null, "Setting value for obj context :[" + objContext + "] element name :[" + elementName
					+ "] value :[" + elementValue + "]");
			objContext = objContext == null || objContext.length() == 0 ? "1" : objContext;
			NodeList detailList = detailDom.getElementsByTagName("Detail" + objContext);
			int noOfDetails = detailList.getLength();
			String nodeName = null;
			for (int detCtr = 0; detCtr < noOfDetails; detCtr++) {
				Node detailNode = detailList.item(detCtr);
				NodeList detailChildList = detailNode.getChildNodes();
				int noOfDetailChild = detailChildList.getLength();
				for (int detChildCtr = 0; detChildCtr < noOfDetailChild; detChildCtr++) {
					Node colNameNode = detailChildList.item(detChildCtr);
					nodeName = colNameNode.getNodeName();
					if (colNameNode.getNodeType() == Node.ELEMENT_NODE && nodeName != null && nodeName.equals(elementName)) {
						Node colValueNode = colNameNode.getFirstChild();
						if (colValueNode != null && colValueNode.getNodeValue() != null) {
							colValueNode.setNodeValue(elementValue);
						} else {
							CDATASection cDataSection = detailDom.createCDATASection(elementValue);
							colNameNode.appendChild(cDataSection);
						}
					}
				}
			}
		} catch (Exception e) {
			throw new ITMException(e);
		}

	}

	/**
	 * Sets the focus on one of the records
	 * 
	 * @throws Exception
	 */
	private void setFocus() throws Exception {
		// Marks the focused record as selected: for context 1 it works on headerListDom with
		// viewDomId, otherwise on detailDom with detailDomId. In each record only the first
		// attribute element that has a selected attribute is changed, to "Y" for the focused
		// record and "N" for the others.
		Document dom = null;
		String localDomId = "1";

		if (this.objContext.equalsIgnoreCase("1")) {
			dom = this.headerListDom;
			localDomId = this.viewDomId;
		} else {
			dom = this.detailDom;
			localDomId = this.detailDomId;
		}

		/* Search all detail or header DOMS */
		NodeList detailList = searchNodes(dom, this.objContext);
		int detListLength = detailList.getLength();
		for (int oCtr = 0; oCtr < detListLength; oCtr++) {
			Node curDetail = detailList.item(oCtr);
			if (curDetail.getAttributes().getNamedItem("domID").getNodeValue().equalsIgnoreCase(localDomId)) {
				NodeList detailChildList = curDetail.getChildNodes();
				int detChildListLength = detailChildList.getLength();
				for (int iCtr = 0; iCtr < detChildListLength; iCtr++) {
					Node curChild = detailChildList.item(iCtr);
					if (curChild.getNodeName().equalsIgnoreCase("attribute")
							&& curChild.getAttributes().getNamedItem("selected") != null) {
						curChild.getAttributes().getNamedItem("selected").setNodeValue("Y");
						break;
					}
				}
			} else {
				NodeList detailChildList = curDetail.getChildNodes();
				int detChildListLength = detailChildList.getLength();
				for (int iCtr = 0; iCtr < detChildListLength; iCtr++) {
					Node curChild = detailChildList.item(iCtr);
					if (curChild.getNodeName().equalsIgnoreCase("attribute")
							&& curChild.getAttributes().getNamedItem("selected") != null) {
						curChild.getAttributes().getNamedItem("selected").setNodeValue("N");
						break;
					}
				}
			}
		}
	}

	/**
	 * Writes the action, its arguments or response and the detail DOM to the user's log file when user logging is at level 9.
	 * 
	 * @param action
	 * @param inputStrArr
	 * @param responseStr
	 */
	private void debug(String action, String[] inputStrArr, String responseStr) {

		// Writes only when CommonConstants.USER_LOG is "9", appending to a file named after the
		// login code in the server's log directory. A responseStr of "1" starts an entry and
		// writes the DOM before the action and the argument pairs. Any other value ends the entry
		// with the response and the DOM after the action. Errors are printed and never thrown, so
		// logging cannot break an item change.
		BufferedWriter logFileWriter = null;
		try {
			if ("9".equals(CommonConstants.USER_LOG)) {
				String logFileName = CommonConstants.JBOSSHOME + File.separator + "log" + File.separator + userInfo.getLoginCode();
				logFileWriter = new BufferedWriter(new FileWriter(logFileName, true));
				if ("1".equals(responseStr)) {
					logFileWriter.newLine();
					logFileWriter.write("===================[Start--" + action + "---Start]===================");
					logFileWriter.newLine();
					if (this.detailDom != null) {
						logFileWriter.write("[" + new Date() + "]Detail dom before action :\n[\n" + serializeDom(this.detailDom) + "\n]\n");
					}

					logFileWriter.newLine();
					int argCtr = 0;
					// inputStrArr holds name and value pairs, so in start mode its length must be
					// even.
					while (argCtr < inputStrArr.length) {
						logFileWriter.write("[" + new Date() + "]" + action + "[arg name] :[arg value] :[" + inputStrArr[argCtr]
								+ "] :[" + inputStrArr[argCtr + 1] + "]");
						logFileWriter.newLine();
						argCtr += 2;
					}
				} else {
					logFileWriter.write("[" + new Date() + "]Response to action :[" + action + "] :[" + responseStr + "]");
					logFileWriter.newLine();
					if (this.detailDom != null) {
						logFileWriter
								.write("[" + new Date() + "]Detail dom after action :\n[\n" + serializeDom(this.detailDom) + "\n]\n");
					}

					logFileWriter.newLine();

					logFileWriter.write("===================[End--" + action + "--End]===================");
					logFileWriter.newLine();
				}
			}
		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			try {

				if (logFileWriter != null) {
					logFileWriter.flush();
					logFileWriter.close();
					logFileWriter = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				logFileWriter = null;
			}
		}
	}

	/*
	 * This method return the String containing extra parameter which are useful for validation*/
	private String getXtraParams() throws Exception {
		// Builds the "~~"-separated key=value string of login, site, entity, terminal,
		// record-count and argument values passed to events for validation. The terminal name is
		// cut to 15 characters, and an empty one is replaced by the remote host.
		StringBuffer xtraParamsBuff = new StringBuffer();
		xtraParamsBuff.append("loginCode=" + userInfo.getLoginCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("loginEmpCode=" + userInfo.getEmpCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("loginSiteCode=" + userInfo.getSiteCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("entityCode=" + userInfo.getEntityCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("profileId=" + userInfo.getProfileId());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("userType=" + userInfo.getUserType());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("runMode=" + "I");
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("user_lang=" + user_lang);
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("user_country=" + user_country);
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("charEnc=" + userInfo.getCharEnc());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("termId=" + userInfo.getRemoteHost());

		String chgTerm = userInfo.getRemoteHostName();
		if (chgTerm != null && chgTerm.length() > 15) {
			chgTerm = chgTerm.substring(0, 15);
		} else if (chgTerm == null || chgTerm.length() == 0) {
			chgTerm = userInfo.getRemoteHost();
		}
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("chgTerm=" + chgTerm);
		NodeList detailList = searchNodes(this.detailDom, this.objContext);
		
		String currDomId = "";		
		int detailListLength = detailList != null ? detailList.getLength() : 0;
		currDomId = this.objContext.equals("1")?this.headerDomId: this.detailDomId;				
		int focussedRow = -1;
		Node detailNode =null,colNode = null;
		String updateFlag = "", domId = "";
		int detailCnt=0;
		// Counts records of the current form whose attribute element is not flagged "D"; focusRow
		// is the current record's 1-based position among them, or -1. For example domIDs 1 (E), 2
		// (D) and 3 (A) with record 3 in focus give detCnt=2 and focusRow=2. A record without an
		// attribute element counts as not deleted.
		for(int i=0;i<detailListLength;i++) {
			detailNode = detailList.item(i);
			updateFlag="";
			NodeList colNodeList = detailNode.getChildNodes();
			int colCnt = colNodeList.getLength();
			for(int colCtr=0;colCtr <colCnt;colCtr++) {
				colNode = colNodeList.item(colCtr);				
				if(colNode.getNodeName().equalsIgnoreCase("attribute")) {
					updateFlag = colNode.getAttributes().getNamedItem("updateFlag").getNodeValue();
					break;
				}
			}
			if(!updateFlag.equalsIgnoreCase("D")) {
				detailCnt++;//Calculating the Count of Detail excluding deleted lines
				domId = detailNode.getAttributes().getNamedItem("domID").getNodeValue();
				if(domId.equals(currDomId)) {
					focussedRow = detailCnt;
				}
			}
		}		
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("detCnt=" + detailCnt);
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("focusRow=" + focussedRow);
		if (this.argFieldValues != null && this.argFieldValues.length() > 0) {
			StringTokenizer argNameTokens = new StringTokenizer(this.argFieldNames, COLUMN_SEPARATOR);
			StringTokenizer argValueTokens = new StringTokenizer(this.argFieldValues, COLUMN_SEPARATOR);
			String currArgName = null;
			String currArgValue = null;
			while (argNameTokens.hasMoreTokens()) {
				currArgName = argNameTokens.nextToken();
				currArgValue = argValueTokens.nextToken();
				// An argument whose name is already present as a key is not added again, so a key
				// like loginCode keeps its value from above.
				if(xtraParamsBuff.toString().indexOf(XTRA_PARAMS_SEPARATOR+currArgName+"=")==-1)
				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append(currArgName + "=" + currArgValue);
			}
		}
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("REC_CTR="+this.recCtr);
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("saveLevel="+this.saveLevel);

		BaseLogger.log("2", userInfo, null, "[ITMXFORMEJB]XTRA_PARAMS :" +xtraParamsBuff.toString());
		return xtraParamsBuff.toString();
	}

	/**
	 * Applies the values and attributes of the client detail node's children to the matching children of the
	 * DOM detail node and records the changed columns in changedDataMap.
	 */
	private String applyDataToXML(Node clientDetailNode, Node domDetailNode, Hashtable dbTypes) throws ITMException {
		// Copies each element child of the client node into the DOM record: its value, converted
		// by database type, and all its attributes. Each column changed is noted in changedDataMap
		// and, with audit on, in auditDataMap. The record's attribute element then gets its update
		// flag. When tax is in focus the record's domID and context are taken from the focused
		// detail record, so tax row changes are keyed to that record.
		BaseLogger.log("2", userInfo, null, "[ITMXFORMEJB]Applying Data To Xml ...........");
		String retXMLString = "";
		try {
			String xmlStrEditFlag = this.localEditFlag;
			boolean isExists = false;
			NodeList domDetailChildList = domDetailNode.getChildNodes();
			int domDetailChildListLength = domDetailChildList.getLength();
			String currDomIDStr = ((Boolean) headerInfoMap.get("taxInFocus")).booleanValue() ? this.detailDomId : domDetailNode.getAttributes()
					.getNamedItem("domID").getNodeValue();
			String currObjCtxStr = ((Boolean) headerInfoMap.get("taxInFocus")).booleanValue() ? this.objContext : domDetailNode.getAttributes()
			.getNamedItem("objContext").getNodeValue();

			NodeList clientDetailChildList = clientDetailNode.getChildNodes();
			int clientDetailChildListLength = clientDetailChildList.getLength();
			for (int iCtr = 0; iCtr < clientDetailChildListLength; iCtr++) {
				if (clientDetailChildList.item(iCtr).getNodeType() == Element.ELEMENT_NODE) {
					String clientDetailUnitTagName = clientDetailChildList.item(iCtr).getNodeName();
					String clientDetailUnitTagValue = "";
					Node newNode = clientDetailChildList.item(iCtr).getFirstChild();
					// The type is looked up by the client's tag name; a column without a type is
					// copied as raw text.
					String dataType = (String) dbTypes.get(clientDetailUnitTagName);
					BaseLogger.log("3", userInfo, null, "dataType"+dataType);
					if (newNode != null) {
						if (dataType != null && dataType.length() > 0) {
							if (dataType.toUpperCase().indexOf("XMLTYPE") != -1) {
								clientDetailUnitTagValue = serializeDom(newNode);
							} else {
								clientDetailUnitTagValue = newNode.getNodeValue();
							}
						} else {
							clientDetailUnitTagValue = newNode.getNodeValue();
						}
					}
					//Here we need to apply the changes of the attributes into dom
					NamedNodeMap attributeMap = clientDetailChildList.item(iCtr).getAttributes();
					String attributeName = null, attributeValue = null;
										
					Node curDomDetChild = null;
					NamedNodeMap currDomAttrMap = null;
					String domUnitTagName = null;					
					Node currDetAttr = null;
					String currAttrName = null;
					for (int oCtr = 0; oCtr < domDetailChildListLength; oCtr++) {
						curDomDetChild = domDetailChildList.item(oCtr);
						currDomAttrMap = curDomDetChild.getAttributes();
						domUnitTagName = curDomDetChild.getNodeName();
						
						// Only the first DOM child with exactly the same name receives the value.
						if (clientDetailUnitTagName.equals(domUnitTagName)) {
							int attrCnt = 0;
							
							CDATASection cDataSection = null;
							if (dataType != null) {
								E12GenericUtility e12GenericUtility = new E12GenericUtility();
								String displayDateVal = null;
								String displayDataFormat = null;
								String validApplDateVal = null;

								// DATETIME and TIMESTAMP are tested before DATE and TIME because
								// "DATETIME" contains both "DATE" and "TIME", and TIMESTAMP
								// contains "TIME"; reordering would convert those values with the
								// wrong format.
								if (dataType.toUpperCase().indexOf("DATETIME") != -1
										|| dataType.toUpperCase().indexOf("TIMESTAMP") != -1) {
									displayDateVal = clientDetailUnitTagValue;
					
									displayDataFormat = getDispDateFormat();
									
									e12GenericUtility.getDispDateTimeFormat();
									validApplDateVal = (displayDateVal != null && displayDateVal.length() > 0) ? e12GenericUtility
											.getValidDateTimeString(displayDateVal, e12GenericUtility.getApplDateTimeFormat()) : "";
									cDataSection = detailDom.createCDATASection(validApplDateVal);
								} else if (dataType.toUpperCase().indexOf("DATE") != -1) {
									
									displayDateVal = clientDetailUnitTagValue;
									
									displayDataFormat = getDispDateFormat();
									
									validApplDateVal = (displayDateVal != null && displayDateVal.length() > 0) ? e12GenericUtility
											.getValidDateString(displayDateVal, e12GenericUtility.getApplDateFormat()) : "";
									cDataSection = detailDom.createCDATASection(validApplDateVal);
								} else if (dataType.toUpperCase().indexOf("TIME") != -1) {
									displayDateVal = clientDetailUnitTagValue;
								
									displayDataFormat = e12GenericUtility.getDisplayTimeFormat();
									
									validApplDateVal = (displayDateVal != null && displayDateVal.length() > 0) ? e12GenericUtility
											.getValidDateString(displayDateVal, displayDataFormat, "hh:mm:ss") : "";
									cDataSection = detailDom.createCDATASection(validApplDateVal);
								} 
								else if (dataType.toUpperCase().indexOf("XMLTYPE") == -1) {
									cDataSection = detailDom.createCDATASection(clientDetailUnitTagValue);
								}
							} else {
								cDataSection = detailDom.createCDATASection(clientDetailUnitTagValue);
							}
							
							int currDomAttrMapLength = currDomAttrMap.getLength();
							// Existing attributes with the same name are overwritten and the rest
							// are added, so flags such as protect='1' from assignDefaultValues
							// reach the DOM.
							while (attrCnt < attributeMap.getLength()) {
								Node eachAttribute = attributeMap.item(attrCnt);
								attributeName = eachAttribute.getNodeName().trim();
								attributeValue = eachAttribute.getNodeValue().trim();
								boolean isAttrFound = false;
								for (int currAttrCnt = 0; currAttrCnt < currDomAttrMapLength; currAttrCnt++) {
									currDetAttr = currDomAttrMap.item(currAttrCnt);
									currAttrName = currDetAttr.getNodeName().trim();
									if (attributeName.equals(currAttrName)) {
										isAttrFound = true;
										currDetAttr.setNodeValue(attributeValue);
									}
								}
								if (!isAttrFound) {
									((Element) curDomDetChild).setAttribute(attributeName, attributeValue);
								}
								attrCnt++;
							}
							
							if((domDetailChildList.item(oCtr).getFirstChild() != null))
							{if((domDetailChildList.item(oCtr).getFirstChild().getNodeValue()) != null)
								BaseLogger.log("3", userInfo, null, "Values \t:" + (domDetailChildList.item(oCtr).getFirstChild().getNodeValue())+ ": BY :"+clientDetailUnitTagValue );
							else
								BaseLogger.log("3", userInfo, null, "Values \t:" + serializeDom(domDetailChildList.item(oCtr).getFirstChild())+ ": BY :"+clientDetailUnitTagValue );
								}
							else
							BaseLogger.log("3", userInfo, null, "Values \t:"+ ": BY :"+clientDetailUnitTagValue );


							// A text or CDATA value is replaced in place; an XMLTYPE column whose
							// first child is an element gets the client's subtree imported in its
							// place; an empty column gets the new CDATA section appended.
							Node colValueNode = curDomDetChild.getFirstChild();
							if (colValueNode != null) {
								if (colValueNode.getNodeValue() != null) {
									colValueNode.setNodeValue(cDataSection != null ? cDataSection.getNodeValue() : clientDetailUnitTagValue);
								} else {
									if (dataType != null && dataType.length() > 0 && dataType.toUpperCase().indexOf("XMLTYPE") != -1) {
										curDomDetChild.replaceChild(curDomDetChild.getOwnerDocument().importNode(newNode, true), curDomDetChild
												.getFirstChild());
									}
								}
							} else {
								curDomDetChild.appendChild(cDataSection);
							}
							BaseLogger.log("3", userInfo, null, "REPLACED.........");
							String key = currObjCtxStr + "_" + currDomIDStr + "_" + clientDetailUnitTagName;
							// Only the first change of a column in one request is kept; the node
							// is the same either way.
							if (!changedDataMap.containsKey(key)) {
								BaseLogger.log("3", userInfo, null, "key :" + key);
								changedDataMap.put(key, curDomDetChild);
							}
							if (isAuditTrailOn) {
								TreeMap currFormMap = (TreeMap) (auditDataMap.get(currObjCtxStr) != null ? auditDataMap.get(currObjCtxStr)
										: new TreeMap());
								String tempKey = currDomIDStr + "_" + clientDetailUnitTagName;
								// Find if key is already available.if so update
								// the old value
								currFormMap.put(tempKey, clientDetailUnitTagValue);
								auditDataMap.put(currObjCtxStr, currFormMap);
								BaseLogger.log("3", userInfo, null, "auditDataMap [" + auditDataMap + "]");
							}
							break;
						}
					}
				}
			}
			// Only the record's first attribute element is handled. A status of "O" means the
			// record came from the database. Records already flagged "D" are left alone.
			String statusInDom = null;
			for (int oCtr = 0; oCtr < domDetailChildListLength; oCtr++) {
				Node curDomDetChild = domDetailChildList.item(oCtr);
				String domUnitTagName = curDomDetChild.getNodeName();
				if (domUnitTagName.equalsIgnoreCase("attribute")) {
					if (curDomDetChild.getAttributes().getNamedItem("status") != null) {
						statusInDom = curDomDetChild.getAttributes().getNamedItem("status").getNodeValue();
						if (statusInDom.equalsIgnoreCase("O")) {
							isExists = true;
						}
					}
					if (curDomDetChild.getAttributes().getNamedItem("updateFlag") != null
							&& !curDomDetChild.getAttributes().getNamedItem("updateFlag").getNodeValue().equals("D")) {

						// For a database record, a delete request on the focused record sets the
						// flag to "D" and records the whole row for audit; any other change sets
						// "E".
						if (isExists) {
							if (xmlStrEditFlag.equalsIgnoreCase("D")) {
								if (objContext.equals(currObjCtxStr) && headerInfoMap.get("keyValue").equals(currDomIDStr)) {
									curDomDetChild.getAttributes().getNamedItem("updateFlag").setNodeValue(xmlStrEditFlag);
									if (this.isAuditTrailOn) {
										updateAuditDataMap(currObjCtxStr, currDomIDStr, domDetailNode);
									}
								} else {
									curDomDetChild.getAttributes().getNamedItem("updateFlag").setNodeValue("E");
								}
							} else {
								curDomDetChild.getAttributes().getNamedItem("updateFlag").setNodeValue("E");
							}
						} else {
							// Delete the current row
							if (xmlStrEditFlag.equalsIgnoreCase("D")) {
								if (objContext.equals(currObjCtxStr) && headerInfoMap.get("keyValue").equals(currDomIDStr)) {
									BaseLogger.log("3", userInfo, null, "Deleting newly added record from DOM........");
									Element headerNode = (Element) detailDom.getElementsByTagName("Header0").item(0);
									headerNode.removeChild(domDetailNode);
								}
							}
						}
					}
					break;
				}

			}

			BaseLogger.log("3", userInfo, null, "Is Tax in Focus :[" + ((Boolean) headerInfoMap.get("taxInFocus")).booleanValue() + "]");
			BaseLogger.log("3", userInfo, null, "[currentRecordId==focussedRowId][" + currDomIDStr + "==" + headerInfoMap.get("keyValue") + "]");
			// Editing a tax row sets its chg_stat column to "F" so that the tax recalculation
			// keeps the entered value.
			if (((Boolean) headerInfoMap.get("taxInFocus")).booleanValue()) {
				for (int oCtr = 0; oCtr < domDetailChildListLength; oCtr++) {
					if (objContext.equals(currObjCtxStr) && headerInfoMap.get("keyValue").equals(currDomIDStr)) {
						Node curDomDetChild = domDetailChildList.item(oCtr);
						String domUnitTagName = curDomDetChild.getNodeName();
						if (domUnitTagName.equalsIgnoreCase("chg_stat")) {
							BaseLogger.log("3", userInfo, null, "Updating chg_stat as FROZEN for the edited Tax Record....");
							if (curDomDetChild.getFirstChild() != null) {
								curDomDetChild.getFirstChild().setNodeValue("F");
							} else {
								CDATASection cDataSection = detailDom.createCDATASection("F");
								curDomDetChild.appendChild(cDataSection);
							}
							BaseLogger.log("3", userInfo, null, "Updated chg_stat as FROZEN....");
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception : ITMXFORMEJB : applyDataToXML :" + e);
			throw new ITMException(e);
		}

		return retXMLString;
	}

	/**
	 * Gets the display date format.
	 * 
	 * @return dateFormatStr String date format
	 */
	private String getDispDateFormat() throws ITMException, Exception {
		// Reads the first DISP_DATE_FORMAT element from setting/DateFormat.xml under the
		// application context; the file is parsed again on every call.
		String dateFormatStr = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(CommonConstants.APPLICATION_CONTEXT + File.separator + "setting" + File.separator + "DateFormat.xml");
			NodeList nlDateFormat = doc.getElementsByTagName("DISP_DATE_FORMAT");
			Node ndDateFormat = nlDateFormat.item(0);
			dateFormatStr = ndDateFormat.getFirstChild().getNodeValue();
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :ITMXFORMEJB :getDispDateFormat :==>\n" + e);
			throw new ITMException(e);
		}
		return dateFormatStr;
	}

	/**
	 * This method is used for constructing auditDataMap from detailDom. This is called only when a whole record is deleted.
	 * 
	 * @param currObjCtxStr
	 * @param currDomIDStr
	 * @param domDetailNode
	 */
	private void updateAuditDataMap(String currObjCtxStr, String currDomIDStr, Node domDetailNode) {
		// Called only when a database record is deleted. For every child except "attribute" it
		// puts an entry keyed "domID_column" into the form's map in auditDataMap, creating that
		// map when missing. Errors are printed and not thrown.
		try {
			NodeList domDetailNodeList = domDetailNode.getChildNodes();
			int detailNodesLen = domDetailNodeList.getLength();
			for (int i = 0; i < detailNodesLen; i++) {
				Node currNode = domDetailNodeList.item(i);
				String nodeName = currNode.getNodeName();
				String nodeValue = currNode.getNodeValue();
				if (!"attribute".equals(nodeName)) {
					String tempKey = currDomIDStr + "_" + nodeName;
					if (auditDataMap.get(currObjCtxStr) != null) {
						BaseLogger.log("3", userInfo, null, "auditDataMap old objContext [" + currObjCtxStr + "] for key [" + tempKey
								+ "] Value [" + nodeValue + "]");
						((TreeMap) auditDataMap.get(currObjCtxStr)).put(tempKey, nodeValue);
					} else {
						BaseLogger.log("3", userInfo, null, "auditDataMap new objContext [" + currObjCtxStr + "] for key [" + tempKey
								+ "] Value [" + nodeValue + "]");
						TreeMap tempMap = new TreeMap();
						tempMap.put(tempKey, nodeValue);
						auditDataMap.put(currObjCtxStr, tempMap);
					}
				}
			}
			BaseLogger.log("3", userInfo, null, "After updateAuditDataMap auditDataMap [" + auditDataMap + "]");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stores the argument values with DATE and DATETIME values converted from the display format
	 * to the application format. Values are paired with argFieldTypes by position and stop at the
	 * shorter list, so with no types set argFieldValues becomes empty. Each value is followed by
	 * ":", for example types "char:char" and values "A:B" give "A:B:". The trailing separator is
	 * ignored by the later tokenizers.
	 */
	public void setArgFieldValues(String argFieldValues) throws RemoteException, ITMException {
		try {
			
			String argFieldValuesNew = "";
			if (argFieldValues != null && argFieldValues.length() > 0) {
				BaseLogger.log("3", userInfo, null, "[XfromEJB]this.argFieldTypes :" + this.argFieldTypes);
					StringTokenizer argValueTokens = new StringTokenizer(argFieldValues, COLUMN_SEPARATOR);
					StringTokenizer argTypeTokens = new StringTokenizer(this.argFieldTypes, COLUMN_SEPARATOR);
					String currArgType = null;	
					String currArgValue = null;
				while (argTypeTokens.hasMoreTokens() && argValueTokens.hasMoreTokens()) {
					currArgType = argTypeTokens.nextToken();
					currArgValue = argValueTokens.nextToken();					
					if (currArgType.equalsIgnoreCase("DATETIME")
               				|| currArgType.equalsIgnoreCase("DATE")) {
                		argFieldValuesNew += currArgValue != null && currArgValue.length() > 0 ? getValidDateString(currArgValue,
                				getDispDateFormat(),getApplDateFormat()) : currArgValue;
                		
                	} else {
                		argFieldValuesNew += currArgValue;
                	}
					argFieldValuesNew += COLUMN_SEPARATOR;
				}
				
				BaseLogger.log("3", userInfo, null, "[XfromEJB]argFieldValuesNew :" + argFieldValuesNew);
				this.argFieldValues = argFieldValuesNew;
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :XfromEJB :argFieldValues :==>");
			e.printStackTrace();
			throw new ITMException(e);
		}
	}
	/**
	 * Returns the string unchanged when both formats are the same, ignoring case; otherwise it
	 * parses with the source pattern and formats with the target pattern. A string that does not
	 * parse causes an ITMException.
	 */
	private String getValidDateString(String dateStr, String sourceDateFormat, String targetDateFormat) throws ITMException {
		BaseLogger.log("2", userInfo, null, "[XfromEJB]Converting dateStr :[" + dateStr + "] From format :[" + sourceDateFormat
				+ "] To Format :[" + targetDateFormat + "]");

		Date date = null;
		String retDateStr = "";
		try {
			if (!sourceDateFormat.equalsIgnoreCase(targetDateFormat)) {
				if (sourceDateFormat.indexOf("/") != -1) {
					dateStr.replace('/', '-');
				} else if (sourceDateFormat.indexOf(".") != -1) {
					dateStr.replace('.', '-');
				}

				date = new SimpleDateFormat(sourceDateFormat).parse(dateStr);

				SimpleDateFormat sdfOutput = new SimpleDateFormat(targetDateFormat);
				retDateStr = sdfOutput.format(date);
			} else {
				retDateStr = dateStr;
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :XfromEJB :getValidDateString :==>" + e.getMessage());
			throw new ITMException(e);
		}
		BaseLogger.log("2", userInfo, null, "[XfromEJB]Converted Datestr :[" + retDateStr + "]");
		return retDateStr;
	}
	/**
	 * Gets the application date format
	 * @return String dateFormatStr
	 * @throws ITMException
	 */
	private String getApplDateFormat() throws ITMException, Exception {
		// Reads the first APPL_DATE_FORMAT element from the same DateFormat.xml as
		// getDispDateFormat, parsing the file on every call.
		String dateFormatStr = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(CommonConstants.APPLICATION_CONTEXT + File.separator + "setting" + File.separator + "DateFormat.xml");
			NodeList nlDateFormat = doc.getElementsByTagName("APPL_DATE_FORMAT");
			Node ndDateFormat = nlDateFormat.item(0);
			dateFormatStr = ndDateFormat.getFirstChild().getNodeValue();
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :DB2XMLGenerator :getApplDateFormat :==>\n" + e);
			throw (new ITMException(e));
		}
		return dateFormatStr;
	}
	/**
	 * Builds a blank record from the metadata file named object name, page context and form
	 * number, for example "sorder" "2" "1" gives sorder21.xml, in the deployed metadata folder. A
	 * non-empty user string also replaces userInfo. XMLBuilder returns the blank record XML.
	 */
	public String getBlankDomForAdd(String objName, String objContext, String pageContext, ArrayList taxList, String userInfoStr)
			throws RemoteException, ITMException {
		String blankDomStr = "";
		Document blankDom = null;
		try {
			XMLBuilder xmlBuilder = new XMLBuilder();
			if (userInfoStr != null && userInfoStr.length() > 0) {
				userInfo = new UserInfoBean(userInfoStr);
			}
			
			String defaultPathForMetadataXML = "";// complete path for metadata folder
			BaseLogger.log("3", userInfo, null, "Creating xml from bin metadata");
			defaultPathForMetadataXML = CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator
					+ "deploy" + File.separator + "ibase.ear" + File.separator + "metadata" + File.separator;
			String standardNameForXML = objName + pageContext + objContext + ".xml"; // standard name of xml
			File metadataDir = new File(defaultPathForMetadataXML).getCanonicalFile();
			File metadataFile = new File(defaultPathForMetadataXML + standardNameForXML).getCanonicalFile();
			// Both paths are made canonical, so a name that resolves outside the metadata folder,
			// such as one containing "../", is refused before any file is read.
			if (!metadataFile.toPath().startsWith(metadataDir.toPath())) {
				throw new ITMException(new IllegalArgumentException("Invalid metadata name [" + standardNameForXML + "]"));
			}
			blankDomStr = xmlBuilder.getDomForAdd(objName, objContext, defaultPathForMetadataXML + standardNameForXML, userInfo);
		} catch (ITMException itme) {
			BaseLogger.log("0", userInfo, null, "ITMException: ITMXFORMEJB: getBlankDomForAdd: ==>\n");
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception: ITMXFORMEJB: getBlankDomForAdd: ==>\n" + e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		return blankDomStr;
	}
	/**
	 * Method getValueOfField.
	 * 
	 * @param node
	 * @param currFieldName
	 * @return String
	 * @throws Exception
	 */
	private String getValueOfField(Node node, String currFieldName) throws Exception {
		// Returns the text of the first direct child whose name matches, ignoring case, and that
		// has content; null when no such child exists.
		String currFieldValue = null;
		NodeList childNodeList = node.getChildNodes();
		int noOfChilds = childNodeList.getLength();
		Node currChild = null;
		for (int ctr = 0; ctr < noOfChilds; ctr++) {
			currChild = childNodeList.item(ctr);
			if (currChild.getNodeName().equalsIgnoreCase(currFieldName) && currChild.getFirstChild() != null) {
				currFieldValue = currChild.getFirstChild().getNodeValue();
				break;
			}
		}
		return currFieldValue;
	}
}
