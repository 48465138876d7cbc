package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.ejb.Remove;
import javax.ejb.Stateful;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The transaction editor's core, one instance per editor (per client): the setters keep the user,
 * the object (tranId) and the open transaction (the XML of its forms, kept as a DOM) between calls,
 * and the later calls work on them. processRequest saves a transaction sent by the editor (Header0
 * with the object and the edit mode, DetailN elements with the records of form N) to the object's
 * tables through XML2DBEJB and answers the saved transaction's key (TranID); getDataXML and the
 * other readers give the forms of the transaction back from the tables (MasterDataStatefulEJB,
 * DB2XMLGenerator). A caller ends its use of the instance with remove().
 */
@Stateful
public class MasterStatefulEJB implements MasterStatefulRemote, MasterStatefulLocal
{
	private static final String SEPARATOR = ":";

	private UserInfoBean userInfo = null;
	private String editorId = "";
	private String editor = "WebEditor";
	/**
	 * The mode until setEditFlag or a save (processRequest) sets it.
	 */
	private String editFlag = "V";
	private String localEditFlag = "";
	private int coreModelId = -1;

	/** The object being edited and its forms (OBJ_FORMS rows, by position as DBAccessEJB gives them). */
	private String tranId = null;
	private ArrayList objFormsDetailList = null;
	/**
	 * The object's settings map (REF_SER, AUTO_CONFIRM, TAX_FORMS, KEY_FLAG, ...), read by
	 * setObject together with objFormsDetailList.
	 */
	private HashMap objDetailMap = null;

	/** Header key values of the open transaction (':' separated) and the browse filter values. */
	private String pkValues = null;
	private String tranFilterValues = null;
	private String headerPKFieldValues = null;

	/** The open transaction: DocumentRoot/group0/Header0 with the DetailN records. */
	private Document transDom = null;
	private String detailDomData = "";
	private String detailDomId = "";
	private String objContext = "1";
	/**
	 * Per form number, the domID getAppendXML last gave out.
	 */
	private HashMap maxDomIdMap = new HashMap();

	private String argFieldNames = "";
	private String argFieldTypes = "";
	private String argFieldValues = "";
	private String advQuery = "";
	private String accFilterQuery = "";
	private String requestParamStr = "";

	private String msgNo = "";
	private String msgString = "";
	private String planDate = "";
	private String calComp = "";
	private String runMode = "";
	private String isFormChange = "";
	private String uploadBatchId = "";

	private boolean isTransactionEditForWF = false;
	private boolean isDataUpload = false;
	private boolean isDataUploadAutoConfirm = false;
	private boolean isFileUpload = false;
	private boolean isTransCopy = false;
	private boolean isRetainPkValue = false;
	private boolean isCurrentDetailValidated = false;

	public MasterStatefulEJB()
	{
	}

	////////////////////	user, editor and mode	//////////////////////

	@Override
	public void setUserInfo(UserInfoBean userInfo)
	{
		this.userInfo = userInfo;
	}

	/**
	 * The user as its text form (UserInfoBean.toString) and, when the second argument is a
	 * transaction XML (the editor's whole data), that transaction as the open one.
	 */
	@Override
	public void setUserInfo(String userInfoStr, String transXmlString) throws RemoteException
	{
		try
		{
			// Text starting with '<' is a whole user; any other non-blank text is taken as the
			// login code only. Null or blank leaves the current user as it is.
			if (userInfoStr != null && userInfoStr.trim().startsWith("<"))
			{
				this.userInfo = new UserInfoBean(userInfoStr);
			}
			else if (userInfoStr != null && userInfoStr.trim().length() > 0)
			{
				UserInfoBean user = new UserInfoBean();
				user.setLoginCode(userInfoStr.trim());
				this.userInfo = user;
			}
			// Only text starting with '<' replaces the open transaction; anything else leaves it
			// untouched.
			if (transXmlString != null && transXmlString.trim().startsWith("<"))
			{
				this.transDom = E12GenericUtility.parseString(transXmlString);
			}
		}
		catch (Exception e)
		{
			throw new RemoteException("MasterStatefulEJB.setUserInfo", e);
		}
	}

	@Override
	public void setEditorId(String editorId)
	{
		this.editorId = editorId;
	}

	@Override
	public String getEditorId()
	{
		return editorId;
	}

	@Override
	public void setEditor(String editor)
	{
		this.editor = editor;
	}

	@Override
	public String getEditor()
	{
		return editor;
	}

	@Override
	public void setEditFlag(String mode)
	{
		this.editFlag = mode;
	}

	@Override
	public String getEditFlag()
	{
		return editFlag;
	}

	@Override
	public void setLocalEditFlag(String localEditFlag)
	{
		this.localEditFlag = localEditFlag;
	}

	@Override
	public String getLocalEditFlag()
	{
		return localEditFlag;
	}

	@Override
	public void setCoreModelId(int coreModelId)
	{
		this.coreModelId = coreModelId;
	}

	@Override
	public void setTransactionEditforWF(boolean isTransactionEditForWF)
	{
		this.isTransactionEditForWF = isTransactionEditForWF;
	}

	@Override
	public void setDataUpload(boolean isDataUpload)
	{
		this.isDataUpload = isDataUpload;
	}

	@Override
	public void setDataUploadAutoConfirm(boolean isDataUploadAutoConfirm)
	{
		this.isDataUploadAutoConfirm = isDataUploadAutoConfirm;
	}

	@Override
	public void setFileUpload(boolean isFileUpload)
	{
		this.isFileUpload = isFileUpload;
	}

	@Override
	public void setTransCopy(boolean transCopy)
	{
		this.isTransCopy = transCopy;
	}

	@Override
	public void setRetainPkValue(boolean retainPkValue)
	{
		this.isRetainPkValue = retainPkValue;
	}

	@Override
	public void setCurrentDetailValidated(boolean currentDetailValidated)
	{
		this.isCurrentDetailValidated = currentDetailValidated;
	}

	@Override
	public void setUploadBatchId(String batchId)
	{
		this.uploadBatchId = batchId;
	}

	@Override
	public void setPlanDate(String planDate)
	{
		this.planDate = planDate;
	}

	@Override
	public String getPlanDate()
	{
		return planDate;
	}

	@Override
	public void setCalComp(String calComp)
	{
		this.calComp = calComp;
	}

	@Override
	public String getCalComp()
	{
		return calComp;
	}

	@Override
	public String getRunMode()
	{
		return runMode;
	}

	@Override
	public void setRunMode(String runMode)
	{
		this.runMode = runMode;
	}

	@Override
	public void setIsFormChange(String isFormChange)
	{
		this.isFormChange = isFormChange;
	}

	@Override
	public String getIsFormChange()
	{
		return isFormChange;
	}

	@Override
	public String getMsgNo()
	{
		return msgNo;
	}

	@Override
	public String getMsgString()
	{
		return msgString;
	}

	@Override
	public String getDetailDomId()
	{
		return detailDomId;
	}

	@Override
	public void setDetailDomId(String detailDomId)
	{
		this.detailDomId = detailDomId;
	}

	@Override
	public String getObjContext()
	{
		return objContext;
	}

	@Override
	public void setObjContext(String objContext)
	{
		this.objContext = objContext;
	}

	@Override
	public HashMap getMaxDomIdMap()
	{
		return maxDomIdMap;
	}

	@Override
	public void setMaxDomIdMap(HashMap map)
	{
		this.maxDomIdMap = map;
	}

	@Override
	public String getHeaderPKFieldValues()
	{
		return headerPKFieldValues;
	}

	@Override
	public void setHeaderPKFieldValues(String headerPKFieldValues)
	{
		this.headerPKFieldValues = headerPKFieldValues;
	}

	/** The data of the open transaction (its records of every form), as the editors copy and paste from it. */
	@Override
	public String getDetailDomData()
	{
		try
		{
			// Serializes the open transaction, creating an empty one when none is open.
			// detailDomData is answered only when serializing fails.
			return E12GenericUtility.serializeDom(getTransDom());
		}
		catch (ITMException itme)
		{
			return detailDomData;
		}
	}

	@Override
	public String getTranId()
	{
		return tranId;
	}

	////////////////////	browse arguments	//////////////////////

	@Override
	public void setArgFieldNames(String fieldNames)
	{
		this.argFieldNames = fieldNames;
	}

	@Override
	public void setArgFieldTypes(String fieldTypes)
	{
		this.argFieldTypes = fieldTypes;
	}

	@Override
	public void setArgFieldValues(String fieldValues)
	{
		this.argFieldValues = fieldValues;
	}

	@Override
	public void setAdvQuery(String sql)
	{
		this.advQuery = sql;
	}

	@Override
	public void setAccFilterQuery(String accFilterQuery)
	{
		this.accFilterQuery = accFilterQuery;
	}

	@Override
	public void setRequestParamStr(String requestParamString)
	{
		this.requestParamStr = requestParamString;
	}

	/**
	 * The value of a request parameter from the request parameter string (name=value pairs
	 * separated by '&'), "" when absent.
	 */
	@Override
	public String getParameterValue(String name)
	{
		if (requestParamStr == null || name == null)
		{
			return "";
		}
		StringTokenizer pairs = new StringTokenizer(requestParamStr, "&");
		while (pairs.hasMoreTokens())
		{
			String pair = pairs.nextToken();
			int eqPos = pair.indexOf('=');
			// Pairs without a name (eqPos 0) or without '=' are skipped, and the first matching
			// pair wins. The value is not decoded and keeps any later '=': "a=1&b=2=3" gives "2=3"
			// for b.
			if (eqPos > 0 && pair.substring(0, eqPos).trim().equals(name))
			{
				return pair.substring(eqPos + 1);
			}
		}
		return "";
	}

	/**
	 * The extra parameters the save and the events get: the user, site, employee and terminal of
	 * the user, "~" separated name=value pairs.
	 */
	@Override
	public String getXtraParams()
	{
		StringBuffer xtraBuff = new StringBuffer();
		if (userInfo != null)
		{
			// E.g. "loginCode=U1~loginSiteCode=S1~...". With no user set, the result is "".
			xtraBuff.append("loginCode=").append(E12GenericUtility.checkNull(userInfo.getLoginCode()));
			xtraBuff.append("~loginSiteCode=").append(E12GenericUtility.checkNull(userInfo.getSiteCode()));
			xtraBuff.append("~loginEmpCode=").append(E12GenericUtility.checkNull(userInfo.getEmpCode()));
			xtraBuff.append("~chgTerm=").append(E12GenericUtility.checkNull(userInfo.getRemoteHost()));
			xtraBuff.append("~chgUser=").append(E12GenericUtility.checkNull(userInfo.getLoginCode()));
		}
		return xtraBuff.toString();
	}

	////////////////////	object and its forms	//////////////////////

	/**
	 * Opens the object tranId: reads its forms (OBJ_FORMS) and settings (TRANSETUP) and answers the
	 * forms' titles in form order.
	 */
	@Override
	public ArrayList getContextTitlesList(String tranId) throws RemoteException, ITMException
	{
		ArrayList titles = new ArrayList();
		try
		{
			// Reads the object only when it differs from the open one, so repeated calls cost
			// nothing.
			setObject(tranId);
			for (int ctr = 0; ctr < objFormsDetailList.size(); ctr++)
			{
				// The title is the first entry of each OBJ_FORMS row list.
				titles.add(E12GenericUtility.checkNull((String) ((ArrayList) objFormsDetailList.get(ctr)).get(0)));
			}
		}
		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
		return titles;
	}

	@Override
	public ArrayList getContextTitlesList(String tranId, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		if (userInfo != null)
		{
			this.userInfo = userInfo;
		}
		return getContextTitlesList(tranId);
	}

	/** Per form "Y" when the form has scan metadata (OBJ_FORMS.SCAN_METADATA), else "N". */
	@Override
	public ArrayList getScanFlagList(String tranId) throws RemoteException, ITMException
	{
		ArrayList flags = new ArrayList();
		ArrayList metadata = getScanMetadataList(tranId);
		for (int ctr = 0; ctr < metadata.size(); ctr++)
		{
			// An empty metadata string counts as no scan metadata.
			flags.add(((String) metadata.get(ctr)).length() > 0 ? "Y" : "N");
		}
		return flags;
	}

	/** Per form its scan metadata (OBJ_FORMS.SCAN_METADATA), "" when none. */
	@Override
	public ArrayList getScanMetadataList(String tranId) throws RemoteException, ITMException
	{
		// Index into each OBJ_FORMS row list; it must match the column order DBAccessEJB gives, or
		// get throws IndexOutOfBoundsException.
		return getFormColumnList(tranId, 6);
	}

	/** Per form its assisted mode (OBJ_FORMS.ASSISTED_MODE): whether scanned data is taken as it is. */
	@Override
	public ArrayList getAutoAcceptScanList(String tranId) throws RemoteException, ITMException
	{
		return getFormColumnList(tranId, 19);
	}

	/** Whether the object has detail forms (more than one form), whose records repeat. */
	@Override
	public boolean getIsDetailRepeat(String detDwName) throws RemoteException, ITMException
	{
		setObject(detDwName);
		// setObject throws for a null or empty name, so this never answers for no object.
		return objFormsDetailList.size() > 1;
	}

	/** A property of a form of the open object: OBJ_FORMS column propName of form root. */
	@Override
	public String getObjPropValue(String root, String propName)
	{
		try
		{
			HashMap formMap = new DBAccessEJB().getObjViewDetailMap(tranId, root, userInfo);
			// The property name is upper-cased to match the map's keys. A missing form or property
			// gives "".
			Object value = formMap == null ? null : formMap.get(propName.toUpperCase());
			return value == null ? "" : value.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, editorId, "MasterStatefulEJB.getObjPropValue :" + e);
			return "";
		}
	}

	/** The key field names of the header form of the open object, ':' separated. */
	@Override
	public String getPKFieldName() throws Exception
	{
		// Page context "2", form "1": the header form's data window.
		DWObject dw = new DWFactory(userInfo).getDataWindow(tranId, "2", "1");
		ArrayList pkNames = dw.getPrimaryKeyLogNameList();
		StringBuffer pkBuff = new StringBuffer();
		for (int ctr = 0; ctr < pkNames.size(); ctr++)
		{
			// Each name is followed by ':', so two keys give "A:B:".
			pkBuff.append((String) pkNames.get(ctr)).append(SEPARATOR);
		}
		return pkBuff.toString();
	}

	/**
	 * The transaction to open: its header key values (':' separated) and the browse filter values
	 * it was chosen with.
	 */
	@Override
	public void setTransInfo(String tranKey, String sTranDesc)
	{
		this.pkValues = tranKey;
		this.tranFilterValues = sTranDesc;
		// Clearing the open transaction makes the next read come from the tables with the new key.
		this.transDom = null;
	}

	////////////////////	saving	//////////////////////

	@Override
	public String processRequest(UserInfoBean userInfoObj, String inputXmlString, boolean isAPI, Connection conn) throws RemoteException, ITMException
	{
		if (userInfoObj != null)
		{
			this.userInfo = userInfoObj;
		}
		return processTransaction(inputXmlString, conn);
	}

	/**
	 * As above with the user as its text form.
	 */
	@Override
	public String processRequest(String userInfoStr, String inputXmlString, boolean lastReq, Connection conn) throws RemoteException, ITMException
	{
		setUserInfo(userInfoStr, null);
		return processTransaction(inputXmlString, conn);
	}

	/**
	 * As above; requestParams[0] is the user id, used when no user was set before.
	 */
	@Override
	public String processRequest(String requestParams[], String requestType, boolean editReq, String inputXmlString, boolean lastReq, Connection conn) throws RemoteException, ITMException
	{
		if (userInfo == null && requestParams != null && requestParams.length > 0)
		{
			// requestParams[0] is used only when no user has been set before.
			setUserInfo(requestParams[0], null);
		}
		return processTransaction(inputXmlString, conn);
	}

	/**
	 * Saves the transaction: Header0 names the object (objName), the edit mode (editFlag A/E) and the
	 * action (SAVE, or EDIT for a save of an edited record); the DetailN elements are the records of
	 * form N. The records go to the forms' tables through XML2DBEJB with the object's settings
	 * (TRANSETUP). On the caller's connection the save is committed here when it succeeds and rolled
	 * back when it fails. Answers the error XML of the save, or Root with status Success, the key of
	 * the saved transaction as TranID and a message; the saved transaction becomes the open one.
	 */
	private String processTransaction(String inputXmlString, Connection conn) throws ITMException
	{
		String retString = "";
		try
		{
			Document inputDom = E12GenericUtility.parseString(inputXmlString);
			Node headerNode = inputDom.getElementsByTagName("Header0").item(0);
			String objName = getChildValue(headerNode, "objName");
			String hdrEditFlag = getChildValue(headerNode, "editFlag");
			String action = getChildValue(headerNode, "action");
			if (objName.length() == 0)
			{
				// Without objName in Header0, the first record's objName attribute names the
				// object.
				objName = getAttribute(inputDom.getElementsByTagName("Detail1").item(0), "objName");
			}
			if (hdrEditFlag.length() == 0)
			{
				hdrEditFlag = "A";
			}
			BaseLogger.log("2", userInfo, editorId, "MasterStatefulEJB.processRequest objName[" + objName + "] editFlag[" + hdrEditFlag + "] action[" + action + "]");
			// Any action other than SAVE or EDIT (case ignored) is run instead of saving; an empty
			// action is a save.
			if (action.length() > 0 && !"SAVE".equalsIgnoreCase(action) && !"EDIT".equalsIgnoreCase(action))
			{
				setObject(objName);
				return validateAndPerformAction(inputXmlString, action);
			}
			setObject(objName);
			this.editFlag = hdrEditFlag;

			String refSer = E12GenericUtility.checkNull((String) objDetailMap.get("REF_SER"));
			// Upload auto-confirm forces confirmation even when the object's AUTO_CONFIRM is not
			// Y.
			boolean isAutoConfirm = "Y".equalsIgnoreCase((String) objDetailMap.get("AUTO_CONFIRM")) || isDataUploadAutoConfirm;
			ArrayList taxList = getTokenList((String) objDetailMap.get("TAX_FORMS"));
			String wrkflwInit = E12GenericUtility.checkNull((String) objDetailMap.get("WRKFLW_INIT"));
			String wrkflwOpt = E12GenericUtility.checkNull((String) objDetailMap.get("WORKFLOW_OPT")).trim();
			if (wrkflwOpt.length() == 0)
			{
				wrkflwOpt = "0";
			}
			// A non-numeric WORKFLOW_OPT throws here and the save is rolled back. Only values
			// above 1 start a workflow.
			boolean isWrkflwToBeInitiated = Integer.parseInt(wrkflwOpt) > 1;
			// An empty KEY_FLAG, like M, leaves key generation off; only mode A can generate.
			String keyFlag = E12GenericUtility.checkNull((String) objDetailMap.get("KEY_FLAG"));
			// a new transaction gets its key generated unless the object's key is entered (M)
			boolean genKey = "A".equalsIgnoreCase(hdrEditFlag) && !"M".equalsIgnoreCase(keyFlag) && keyFlag.length() > 0;
			// The audit trail is on only for AUDIT_TRAIL_OPT "1".
			boolean isAuditTrailOn = "1".equals(E12GenericUtility.checkNull((String) objDetailMap.get("AUDIT_TRAIL_OPT")).trim());
			// An object without OBJ_FORMS rows is saved as one form.
			int noOfForms = objFormsDetailList.size() > 0 ? objFormsDetailList.size() : 1;
			// Key names come from the first attribute element of the document, i.e. the first
			// record's.
			String pkNames = getAttribute(inputDom.getElementsByTagName("attribute").item(0), "pkNames");
			// Header key values are passed only in edit mode, and an empty value is passed as
			// null.
			String hdrPkValues = "E".equalsIgnoreCase(hdrEditFlag) ? getChildValue(headerNode, "pkValues") : null;
			if (hdrPkValues != null && hdrPkValues.length() == 0)
			{
				hdrPkValues = null;
			}

			HashMap objFormInfoMap = new HashMap();
			XML2DBEJB xml2db = new XML2DBEJB();
			xml2db.setEditorId(editorId);
			xml2db.setRetainPkValue(isRetainPkValue);
			retString = xml2db.saveXML2DB(refSer, inputXmlString, objName, hdrEditFlag, noOfForms, genKey, userInfo == null ? "" : userInfo.getLoginCode(), pkNames,
					isAutoConfirm, getXtraParams(), taxList, wrkflwInit, isWrkflwToBeInitiated, wrkflwOpt, "", "", hdrPkValues, false, conn, isAuditTrailOn, userInfo, objFormInfoMap);
			retString = E12GenericUtility.checkNull(retString);
			BaseLogger.log("3", userInfo, editorId, "MasterStatefulEJB.processRequest saveXML2DB answered [" + retString + "]");
			// An answer that holds both Errors and a success node counts as success.
			boolean isError = retString.indexOf("<Errors>") != -1 && !new E12GenericUtility().isSuccessNodeFound(retString);
			// Without a connection, nothing is committed or rolled back here; the validate path
			// saves this way.
			if (conn != null)
			{
				if (isError)
				{
					conn.rollback();
				}
				else
				{
					conn.commit();
				}
			}
			if (!isError)
			{
				String savedKey = retString.trim();
				// An XML answer without errors carries no key, so the header's key is used. In add
				// mode this leaves "".
				if (savedKey.startsWith("<"))
				{
					// a workflow or confirmation answer: the key is the one the transaction was opened with
					savedKey = E12GenericUtility.checkNull(hdrPkValues);
				}
				// Trailing separators are dropped: "A1:B2:" gives "A1:B2".
				while (savedKey.endsWith(SEPARATOR))
				{
					savedKey = savedKey.substring(0, savedKey.length() - 1);
				}
				this.pkValues = savedKey;
				this.headerPKFieldValues = savedKey;
				// The saved transaction is read again from the tables on the next getDataXML.
				this.transDom = null;
				this.msgNo = "";
				this.msgString = "Transaction [" + savedKey + "] saved";
				StringBuffer retBuff = new StringBuffer("<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>");
				retBuff.append("<Root><status>Success</status>");
				// Key and message are escaped because they go into element text.
				retBuff.append("<TranID>").append(escape(savedKey)).append("</TranID>");
				retBuff.append("<message>").append(escape(msgString)).append("</message>");
				retBuff.append("</Root>");
				retString = retBuff.toString();
			}
		}
		catch (ITMException itme)
		{
			// Failures, including one in commit itself, roll the caller's connection back before
			// rethrowing.
			ConnDriver.rollback(conn);
			throw itme;
		}
		catch (Exception e)
		{
			ConnDriver.rollback(conn);
			BaseLogger.log("0", userInfo, editorId, "Exception :MasterStatefulEJB :processRequest :==>\n" + e);
			throw new ITMException(e);
		}
		return retString;
	}

	/**
	 * Runs an action of the editor on the data sent (the form XML). VAL_DATA validates the data:
	 * the object's post_validate event is run on it and, when it answers no errors, the data
	 * becomes part of the open transaction; it answers the event's answer ("" or the error XML).
	 * When the data's Header0 has saveLevel 1 (the last record of the transaction), the validated
	 * transaction is then saved as processRequest saves it, and the save's answer is answered
	 * (status Success and TranID, or its errors).
	 * Any other action is run as the object's event of that name.
	 */
	@Override
	public String validateAndPerformAction(String inputXML, String actionButtonPressed) throws RemoteException, ITMException
	{
		String retString = "";
		try
		{
			if (!"VAL_DATA".equalsIgnoreCase(actionButtonPressed))
			{
				// Only ITEM_CHANGE takes the data into the open transaction first; other actions
				// run on it as held.
				if ("ITEM_CHANGE".equalsIgnoreCase(actionButtonPressed))
				{
					// the item change works on the transaction with the changed data
					setData(inputXML);
				}
				return runAction(tranId, inputXML, actionButtonPressed);
			}
			Document dataDom = E12GenericUtility.parseString(inputXML);
			Node headerNode = dataDom.getElementsByTagName("Header0").item(0);
			String formNo = getChildValue(headerNode, "objContext");
			String domId = getChildValue(headerNode, "keyValue");
			// the event sees the transaction with the data sent; on errors the transaction is put back
			Document before = transDom == null ? null : (Document) transDom.cloneNode(true);
			setData(inputXML);
			// With no object open no event runs, the answer stays "", and the data counts as
			// valid.
			if (tranId != null && tranId.length() > 0)
			{
				EventManagerEJB eventManager = new EventManagerEJB();
				// A missing form or domID defaults to "1".
				retString = E12GenericUtility.checkNull(eventManager.executeSystemEvent(tranId, "post_validate", formNo.length() > 0 ? formNo : "1", inputXML,
						E12GenericUtility.serializeDom(getTransDom()), getXtraParams(), domId.length() > 0 ? domId : "1", userInfo));
			}
			// Any "<Errors>" in the answer fails the validation.
			if (retString.indexOf("<Errors>") == -1)
			{
				isCurrentDetailValidated = true;
				// Only saveLevel exactly "1" saves.
				if ("1".equals(getChildValue(headerNode, "saveLevel")))
				{
					// getSaveXML leaves out the action, so processTransaction saves instead of
					// calling back here. The null connection means processTransaction neither
					// commits nor rolls back.
					retString = processTransaction(getSaveXML(headerNode), null);
				}
			}
			else
			{
				transDom = before;
			}
		}
		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
		return retString;
	}

	/**
	 * The open transaction as processRequest saves it: the members of the Header0 sent (object,
	 * edit mode, keys; not its action) and the records of the open transaction.
	 */
	private String getSaveXML(Node headerNode) throws ITMException
	{
		StringBuffer saveBuff = new StringBuffer("<Root><Header0>");
		NodeList members = headerNode.getChildNodes();
		for (int ctr = 0; ctr < members.getLength(); ctr++)
		{
			Node member = members.item(ctr);
			// The action is left out so the save is not run as an action again. Header Detail
			// children are left out because the records come from the open transaction.
			if (member.getNodeType() == Node.ELEMENT_NODE && !"action".equals(member.getNodeName()) && !member.getNodeName().startsWith("Detail"))
			{
				saveBuff.append(E12GenericUtility.serializeDom(member, true));
			}
		}
		saveBuff.append("</Header0>");
		ArrayList details = getDetailNodes(getTransDom());
		for (int ctr = 0; ctr < details.size(); ctr++)
		{
			saveBuff.append(E12GenericUtility.serializeDom((Node) details.get(ctr), true));
		}
		return saveBuff.append("</Root>").toString();
	}

	/**
	 * Takes the records (DetailN elements) of the XML into the open transaction: a record replaces
	 * the one of the same form and domID, others are added.
	 */
	@Override
	public void setData(String strData) throws ITMException
	{
		try
		{
			// Null or blank data changes nothing.
			if (strData == null || strData.trim().length() == 0)
			{
				return;
			}
			Document dataDom = E12GenericUtility.parseString(strData);
			Document dom = getTransDom();
			Node headerNode = dom.getElementsByTagName("Header0").item(0);
			ArrayList details = getDetailNodes(dataDom);
			for (int ctr = 0; ctr < details.size(); ctr++)
			{
				Node newDetail = (Node) details.get(ctr);
				// A record is matched by form tag and domID; a record without domID matches one
				// without domID.
				Node oldDetail = findDetail(dom, newDetail.getNodeName(), getAttribute(newDetail, "domID"));
				// Nodes of another Document must be imported before they can be inserted.
				Node imported = dom.importNode(newDetail, true);
				if (oldDetail != null)
				{
					oldDetail.getParentNode().replaceChild(imported, oldDetail);
				}
				else
				{
					headerNode.appendChild(imported);
				}
				// When several records are sent, the last one becomes the current record.
				detailDomData = E12GenericUtility.serializeDom(newDetail, true);
				detailDomId = getAttribute(newDetail, "domID");
			}
		}
		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	@Override
	public String updateDetailDom(String message) throws RemoteException, ITMException
	{
		setData(message);
		return detailDomData;
	}

	/**
	 * A cancelled edit of a record: the record (domID given, or the current one) goes back to its
	 * saved state, read from the tables; a record not saved yet is dropped. Answers the transaction.
	 */
	@Override
	public String updateDetailDomOnCancel(String editEvent) throws RemoteException, ITMException
	{
		try
		{
			Document dom = getTransDom();
			// A blank argument means the current record (detailDomId).
			String domId = (editEvent != null && editEvent.trim().length() > 0) ? editEvent.trim() : detailDomId;
			ArrayList details = getDetailNodes(dom);
			// details is a snapshot list, so removing or replacing records in this loop skips
			// none.
			for (int ctr = 0; ctr < details.size(); ctr++)
			{
				Node detail = (Node) details.get(ctr);
				// Only records of the current form (objContext) are touched.
				if (!domId.equals(getAttribute(detail, "domID")) || !detail.getNodeName().equals("Detail" + objContext))
				{
					continue;
				}
				// No dbID means the record was never saved, so it is dropped.
				if (getAttribute(detail, "dbID").length() == 0)
				{
					detail.getParentNode().removeChild(detail);
				}
				else if (pkValues != null && pkValues.length() > 0)
				{
					// Without a transaction key a saved record is left as edited. The whole form
					// is re-read and the record picked by dbID; if it is not found, the record
					// stays as it is.
					Document savedDom = E12GenericUtility.parseString(MasterDataStatefulEJB.readFormXML(tranId, objContext, "2", pkValues, "", null, userInfo, objFormsDetailList));
					Node saved = findDetailByKey(savedDom, detail.getNodeName(), getAttribute(detail, "dbID"));
					if (saved != null)
					{
						Element restored = (Element) dom.importNode(saved, true);
						// The restored record keeps its place in the editor through the same
						// domID.
						restored.setAttribute("domID", domId);
						detail.getParentNode().replaceChild(restored, detail);
					}
				}
			}
			return E12GenericUtility.serializeDom(dom);
		}
		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	/** Keeps the current record (detailDomData) in the open transaction. */
	@Override
	public void addDetailDataInCache()
	{
		try
		{
			if (detailDomData != null && detailDomData.trim().length() > 0)
			{
				setData(detailDomData);
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, editorId, "MasterStatefulEJB.addDetailDataInCache :" + e);
		}
	}

	/** Drops the open transaction (the edit is abandoned); answers "". */
	@Override
	public String abort() throws Exception
	{
		// The next getTransDom starts an empty transaction.
		transDom = null;
		detailDomData = "";
		detailDomId = "";
		isCurrentDetailValidated = false;
		return "";
	}

	/**
	 * Keeps the draft of the transaction (OBJ_DRAFT) through XML2DBEJB; answers its key values.
	 */
	@Override
	public String saveDraftObject(String xmlData) throws RemoteException, ITMException
	{
		Document draftDom = E12GenericUtility.parseString(xmlData);
		return new XML2DBEJB().saveDraftObject(draftDom, tranId, editFlag, "", userInfo == null ? "" : userInfo.getLoginCode(), "", "");
	}

	////////////////////	reading	//////////////////////

	/**
	 * The records of form objContext of the open transaction: read from the tables with the
	 * transaction's key (setTransInfo or the last save) in edit and view mode, the records kept in
	 * the open transaction for a transaction not saved yet, the blank form of the data window in add
	 * mode when the form has no record yet. Answers the transaction XML of the form.
	 */
	@Override
	public String getDataXML(String formNo, String domId, String editFlag, String pageContext) throws RemoteException, ITMException
	{
		String xmlString = null;
		try
		{
			// A blank page context reads with page context "2".
			String pgContext = (pageContext == null || pageContext.trim().length() == 0) ? "2" : pageContext.trim();
			if (pkValues != null && pkValues.length() > 0)
			{
				// With a key, the form is read from the tables and merged by domID, so records of
				// the same domID lose their unsaved changes.
				xmlString = MasterDataStatefulEJB.readFormXML(tranId, formNo, pgContext, pkValues, "", null, userInfo, objFormsDetailList);
				setData(xmlString);
			}
			else if ("A".equalsIgnoreCase(editFlag) && getDetailNodes(getTransDom(), "Detail" + formNo).size() == 0)
			{
				xmlString = getAppendXML(formNo, domId, editFlag, pgContext);
			}
			else
			{
				StringBuffer detailBuff = new StringBuffer();
				NodeList detList = getTransDom().getElementsByTagName("Detail" + formNo);
				for (int ctr = 0; ctr < detList.getLength(); ctr++)
				{
					detailBuff.append(E12GenericUtility.serializeDom(detList.item(ctr), true));
				}
				xmlString = MasterDataStatefulEJB.wrapDetails(detailBuff.toString());
			}
			// The current form changes only after a successful read.
			objContext = formNo;
		}
		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, editorId, "Exception :MasterStatefulEJB :getDataXML :==>\n" + e);
			throw new ITMException(e);
		}
		return xmlString;
	}

	/**
	 * As getDataXML with a row range "from:to" (1-based, inclusive) of the records.
	 */
	@Override
	public String getDataXML(String formNo, String domId, String editFlag, String pageContext, String rowRange) throws RemoteException, ITMException
	{
		String xmlString = getDataXML(formNo, domId, editFlag, pageContext);
		if (rowRange == null || rowRange.indexOf(SEPARATOR) == -1)
		{
			return xmlString;
		}
		try
		{
			// The range is 1-based and inclusive: "3:5" gives records 3 to 5 (indices 2..4). A
			// start of 0 or less is clipped. Non-numeric bounds answer the whole form.
			int from = Integer.parseInt(rowRange.substring(0, rowRange.indexOf(SEPARATOR)).trim());
			int to = Integer.parseInt(rowRange.substring(rowRange.indexOf(SEPARATOR) + 1).trim());
			Document dom = E12GenericUtility.parseString(xmlString);
			ArrayList details = getDetailNodes(dom);
			StringBuffer detailBuff = new StringBuffer();
			for (int ctr = from - 1; ctr < to && ctr < details.size(); ctr++)
			{
				if (ctr >= 0)
				{
					detailBuff.append(E12GenericUtility.serializeDom((Node) details.get(ctr), true));
				}
			}
			return MasterDataStatefulEJB.wrapDetails(detailBuff.toString());
		}
		catch (NumberFormatException nfe)
		{
			return xmlString;
		}
	}

	/**
	 * A new, empty record for form objContext (MasterDataStatefulEJB.getBlankDomForAdd), numbered
	 * after the form's records in the open transaction; it is added to the open transaction.
	 */
	@Override
	public String getAppendXML(String formNo, String domId, String editFlag, String pageContext) throws RemoteException, ITMException
	{
		try
		{
			// One past the highest numeric domID of the form: domIDs 1, 2 and 5 give 6. None gives
			// 1.
			int nextDomId = getNextDomId(getTransDom(), "Detail" + formNo);
			String pgContext = (pageContext == null || pageContext.trim().length() == 0) ? "2" : pageContext.trim();
			String xmlString = new MasterDataStatefulEJB().getBlankDomForAdd(tranId, formNo, pgContext, String.valueOf(nextDomId), userInfo == null ? "" : userInfo.toString(), editor, getObjPropValue(formNo, "FORM_NAME"));
			setData(xmlString);
			// Records the last domID handed out for the form.
			maxDomIdMap.put(formNo, String.valueOf(nextDomId));
			return xmlString;
		}
		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	/**
	 * The records of form objContext of object objName read from the tables with the key values
	 * (pkValues, or argFieldValues when no key is given) as the form's arguments.
	 */
	@Override
	public String getDetailXMLDomString(String objName, String formNo, String editFlag, String pkValues, String argFieldValues) throws RemoteException, ITMException
	{
		try
		{
			if (objName != null && objName.length() > 0)
			{
				setObject(objName);
			}
			// Key values take precedence; argFieldValues are used only when no key is given.
			String args = (pkValues != null && pkValues.length() > 0) ? pkValues : argFieldValues;
			return MasterDataStatefulEJB.readFormXML(tranId, formNo, "2", args, "", null, userInfo, objFormsDetailList);
		}
		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	/**
	 * The records of form formId of object tranId with argStr as the arguments and whereClause
	 * added to the condition; retainModifiedValues keeps the records changed in the open
	 * transaction instead of their saved state.
	 */
	@Override
	public String getDetailXMLDomString(String detailId, String whereClause, String argStr, String tranId, String formId, boolean retainModifiedValues) throws RemoteException, ITMException
	{
		try
		{
			setObject(tranId);
			String xmlString = MasterDataStatefulEJB.readFormXML(tranId, formId, "2", argStr, "", whereClause, userInfo, objFormsDetailList);
			if (retainModifiedValues && transDom != null)
			{
				Document dom = E12GenericUtility.parseString(xmlString);
				ArrayList details = getDetailNodes(dom);
				StringBuffer detailBuff = new StringBuffer();
				for (int ctr = 0; ctr < details.size(); ctr++)
				{
					Node detail = (Node) details.get(ctr);
					// Held records are matched by dbID only. Unsaved records (no dbID) of the open
					// transaction are never included.
					Node kept = findDetailByKey(transDom, detail.getNodeName(), getAttribute(detail, "dbID"));
					detailBuff.append(E12GenericUtility.serializeDom(kept != null ? kept : detail, true));
				}
				xmlString = MasterDataStatefulEJB.wrapDetails(detailBuff.toString());
			}
			return xmlString;
		}
		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	/**
	 * The record key (given with its form as "Detail<N>.<domID>" or just the domID) of the open
	 * transaction, "" when there is none.
	 */
	@Override
	public String getCurrentFormDetail(String key) throws RemoteException, ITMException
	{
		Node detail = null;
		ArrayList details = getDetailNodes(getTransDom());
		for (int ctr = 0; ctr < details.size() && detail == null; ctr++)
		{
			Node candidate = (Node) details.get(ctr);
			String candidateKey = candidate.getNodeName() + "." + getAttribute(candidate, "domID");
			// Either "Detail2.3" or "3" matches. A bare domID takes the first record with it in
			// document order, whatever its form.
			if (candidateKey.equals(key) || getAttribute(candidate, "domID").equals(key))
			{
				detail = candidate;
			}
		}
		return detail == null ? "" : E12GenericUtility.serializeDom(detail, true);
	}

	/**
	 * The open object's browse records with the arguments and queries set before (setArgField...,
	 * setAdvQuery, setAccFilterQuery), as MasterDataEJB reads them.
	 */
	@Override
	public String getXMLDataForBrow(String formId, boolean addEmptyRow, String dwName, String editorId, String title) throws RemoteException, ITMException
	{
		String objName = (dwName != null && dwName.length() > 0) ? dwName : tranId;
		// The advanced query and the access filter are joined with AND; either may be empty.
		StringBuffer filter = new StringBuffer(E12GenericUtility.checkNull(advQuery));
		if (E12GenericUtility.checkNull(accFilterQuery).length() > 0)
		{
			filter.append(filter.length() > 0 ? " AND " : "").append(accFilterQuery);
		}
		MasterDataEJB masterData = new MasterDataEJB();
		masterData.setEditorId(editorId);
		// Browse page context "1", form "1" when none given, rows limited to MAX_BROW_ROW.
		String xmlString = masterData.getXMLFromDBForBrow(objName, formId == null || formId.length() == 0 ? "1" : formId, "1", argFieldValues, argFieldTypes, filter.toString(), userInfo, true);
		if (addEmptyRow)
		{
			// The empty row has domID 0 and no dbID, so it is never taken for a saved record.
			xmlString = xmlString.replace("</Header0>", "<Detail" + formId + " domID='0' dbID='' objName='" + objName + "' objContext='" + formId + "'><attribute status='N' updateFlag='N' selected='N' pkNames='' /></Detail" + formId + "></Header0>");
		}
		return xmlString;
	}

	/** The records of form formId of the open transaction (getDataXML in edit mode). */
	@Override
	public String getXMLDataForDetail(String formId, String dwName, String editorId) throws RemoteException, ITMException
	{
		// The object is reopened only when a different one is named.
		if (dwName != null && dwName.length() > 0 && !dwName.equals(tranId))
		{
			setObject(dwName);
		}
		return getDataXML(formId, "1", "E", "2");
	}

	/**
	 * A copy of the transaction tranId with the key key1 (key2: the browse filter values) as a new
	 * transaction: all forms read from the tables, each record marked as added (no dbID, updateFlag
	 * A); with isDetail only the detail forms are copied.
	 */
	@Override
	public String getTransCopyXMLString(String tranId, String key1, String key2, String editorId, Boolean isDetail) throws RemoteException, ITMException, Exception
	{
		setObject(tranId);
		// key2 is used when it is given and key1 is empty or all digits: key1 "12", key2 "A:B"
		// give "A:B".
		String copyKey = (key2 != null && key2.length() > 0 && (key1 == null || key1.length() == 0 || key1.matches("[0-9]+"))) ? key2 : key1;
		String xmlString = new MasterDataStatefulEJB().getXMLFromDBForEdit(tranId, "2", objFormsDetailList.size(), copyKey, "", null, null, null, userInfo == null ? "" : userInfo.toString(), objFormsDetailList);
		Document dom = E12GenericUtility.parseString(xmlString);
		ArrayList details = getDetailNodes(dom);
		for (int ctr = 0; ctr < details.size(); ctr++)
		{
			Element detail = (Element) details.get(ctr);
			// With isDetail, the records of form 1 are dropped and only detail forms are copied.
			if (Boolean.TRUE.equals(isDetail) && "Detail1".equals(detail.getNodeName()))
			{
				detail.getParentNode().removeChild(detail);
				continue;
			}
			// No dbID with updateFlag A makes every record save as new.
			detail.setAttribute("dbID", "");
			NodeList attrList = detail.getElementsByTagName("attribute");
			if (attrList.getLength() > 0)
			{
				((Element) attrList.item(0)).setAttribute("updateFlag", "A");
				((Element) attrList.item(0)).setAttribute("status", "N");
			}
		}
		this.transDom = dom;
		// With no key, getDataXML serves the copy from the open transaction instead of the tables.
		this.pkValues = null;
		return E12GenericUtility.serializeDom(dom);
	}

	@Override
	public String getTransCopyXMLString(String tranId, String key1, String key2, String editorId) throws RemoteException, ITMException, Exception
	{
		return getTransCopyXMLString(tranId, key1, key2, editorId, Boolean.FALSE);
	}

	/** A copy of the record detId of the open transaction as a new record of its form. */
	@Override
	public String getDetailCopyXMLString(String tranId, String detId) throws RemoteException, ITMException
	{
		String detailXML = getCurrentFormDetail(detId);
		if (detailXML.length() == 0)
		{
			return "";
		}
		Document detailDom = E12GenericUtility.parseString(detailXML);
		Element detail = detailDom.getDocumentElement();
		// The copy is numbered after the records of its own form.
		int nextDomId = getNextDomId(getTransDom(), detail.getNodeName());
		detail.setAttribute("dbID", "");
		detail.setAttribute("domID", String.valueOf(nextDomId));
		NodeList attrList = detail.getElementsByTagName("attribute");
		if (attrList.getLength() > 0)
		{
			((Element) attrList.item(0)).setAttribute("updateFlag", "A");
			((Element) attrList.item(0)).setAttribute("status", "N");
		}
		String copyXML = MasterDataStatefulEJB.wrapDetails(E12GenericUtility.serializeDom(detail, true));
		setData(copyXML);
		return copyXML;
	}

	/**
	 * The first record of the document whose field fieldName (or fieldName2) has the value
	 * fieldValue; null when none.
	 */
	@Override
	public Node searchNode(Document detailedDoc, String fieldName, String fieldName2, String fieldValue) throws ITMException
	{
		ArrayList details = getDetailNodes(detailedDoc);
		for (int ctr = 0; ctr < details.size(); ctr++)
		{
			Node detail = (Node) details.get(ctr);
			// A null or empty fieldValue matches the first record whose field is empty or missing.
			if (E12GenericUtility.checkNull(fieldValue).equals(getChildValue(detail, fieldName))
					|| (fieldName2 != null && fieldName2.length() > 0 && E12GenericUtility.checkNull(fieldValue).equals(getChildValue(detail, fieldName2))))
			{
				return detail;
			}
		}
		return null;
	}

	/**
	 * The error elements of errNodes (an error XML) whose field is in the document docString,
	 * as an Errors XML; "" when there are none.
	 */
	@Override
	public String getErrorNodes(String errNodes, String docString)
	{
		try
		{
			Document errDom = E12GenericUtility.parseString(errNodes);
			NodeList errList = errDom.getElementsByTagName("error");
			StringBuffer errBuff = new StringBuffer();
			for (int ctr = 0; ctr < errList.getLength(); ctr++)
			{
				Node err = errList.item(ctr);
				String field = getChildValue(err, "fieldName");
				// Errors without a field are always kept, and so are all errors when docString is
				// null. A field counts only where it appears written as "<field>".
				if (field.length() == 0 || docString == null || docString.indexOf("<" + field + ">") != -1)
				{
					errBuff.append(E12GenericUtility.serializeDom(err, true));
				}
			}
			// A parse failure also answers "".
			return errBuff.length() == 0 ? "" : "<Root><Errors>" + errBuff + "</Errors></Root>";
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, editorId, "MasterStatefulEJB.getErrorNodes :" + e);
			return "";
		}
	}

	/**
	 * The attachments of the open transaction's record attId for the grid gridId: the records of
	 * that form read with the record's key.
	 */
	@Override
	public String populateAttachmentData(String attId, String gridId) throws RemoteException, ITMException
	{
		// The record key attId is passed as the key values of form gridId.
		return getDetailXMLDomString(tranId, gridId, editFlag, attId, "");
	}

	////////////////////	actions, XSL and tax	//////////////////////

	/**
	 * The XSL of a form of the object (XSLBuilderEJB) in the user's language for the edit mode
	 * dataLevel; xslId names the page context.
	 */
	@Override
	public String toXSL(String xslId, String xmlString, String tranId, String dataLevel, String formId, String domId, String editorId) throws RemoteException, ITMException
	{
		UserInfoBean user = userInfo == null ? new UserInfoBean() : userInfo;
		return new XSLBuilderEJB().buildXSLString(tranId, formId, user.getUserLanguage(), user.getUserCountry(), xslId, dataLevel, CommonConstants.APPLICATION_CONTEXT, user);
	}

	/** The actions of the open object's form objContext the user may run in mode editFlag (ITMActionsEJB), as RSActions asks. */
	@Override
	public String getFilteredActions(String editFlag, String objContext) throws RemoteException, ITMException
	{
		UserInfoBean user = userInfo == null ? new UserInfoBean() : userInfo;
		return new ITMActionsEJB().getFilteredActions(tranId, objContext, editFlag, user.getProfileId(), user.getUserLevel(), "T", user);
	}

	/**
	 * An item change (a field's value changed): the object's event for the field, as in
	 * itemChangeRequest's Header0 (objContext, focusedColumn), is run on the data; answers the
	 * event's answer (values to set, or errors).
	 */
	@Override
	public String applyItemChange(String itemChangeRequest) throws RemoteException, ITMException
	{
		Document dom = E12GenericUtility.parseString(itemChangeRequest);
		Node headerNode = dom.getElementsByTagName("Header0").item(0);
		String formNo = getChildValue(headerNode, "objContext");
		String column = getChildValue(headerNode, "focusedColumn");
		String domId = getChildValue(headerNode, "keyValue");
		EventManagerEJB eventManager = new EventManagerEJB();
		// The event context is form and column, e.g. "2:qty". The data is not taken into the open
		// transaction first.
		String retString = eventManager.executeSystemEvent(tranId, "itm_itemchanged", (formNo.length() > 0 ? formNo : "1") + ":" + column, itemChangeRequest,
				E12GenericUtility.serializeDom(getTransDom()), getXtraParams(), domId.length() > 0 ? domId : "1", userInfo);
		return E12GenericUtility.checkNull(retString);
	}

	/**
	 * Runs the action eventCode of the open object (an action's SERVICE_CODE in OBJ_ACTIONS, offered through
	 * its SERVICE_HANDLER, ServiceHandlerServlet3) on the form data chgStr, which first becomes part of the open
	 * transaction (as for an item change): the object's event of that name. The values the event answers are
	 * taken into the open transaction (setActionData), which is answered; the event's errors are answered as
	 * they are.
	 */
	@Override
	public String handleAction(String eventCode, String serviceHandler, String chgStr) throws RemoteException, ITMException
	{
		setData(chgStr);
		String retString = runAction(this.tranId, chgStr, eventCode);
		// On errors the open transaction keeps the data taken above, but the answer's values are
		// not applied.
		if (retString.indexOf("<Errors>") != -1)
		{
			return retString;
		}
		return setActionData(this.tranId, retString);
	}

	/**
	 * Runs the action eventCode of the object tranId on the data: the object's event of that name.
	 */
	private String runAction(String tranId, String itemChangeRequest, String eventCode) throws RemoteException, ITMException
	{
		String objName = (tranId != null && tranId.length() > 0) ? tranId : this.tranId;
		EventManagerEJB eventManager = new EventManagerEJB();
		// Event names are lower case. Form and domID are always "1".
		String retString = eventManager.executeSystemEvent(objName, E12GenericUtility.checkNull(eventCode).toLowerCase(), "1", itemChangeRequest,
				E12GenericUtility.serializeDom(getTransDom()), getXtraParams(), "1", userInfo);
		return E12GenericUtility.checkNull(retString);
	}

	/**
	 * Takes the data of an action's answer into the open transaction: its records (DetailN) as setData
	 * takes them, and the values of its Detail element (an item change's answer) into the record last
	 * taken. Answers the transaction.
	 */
	@Override
	public String setActionData(String tranId, String itemChangeRequest) throws RemoteException, ITMException
	{
		setData(itemChangeRequest);
		// The values go into the record setData took last, possibly in an earlier call when this
		// answer has no DetailN records.
		if (itemChangeRequest != null && itemChangeRequest.trim().length() > 0 && detailDomData.length() > 0)
		{
			// Only an element named exactly Detail, with no form number; getDetailNodes never
			// picks it up.
			Node values = E12GenericUtility.parseString(itemChangeRequest).getElementsByTagName("Detail").item(0);
			Node record = findDetail(getTransDom(), E12GenericUtility.parseString(detailDomData).getDocumentElement().getNodeName(), detailDomId);
			NodeList fields = values == null || record == null ? null : values.getChildNodes();
			for (int ctr = 0; fields != null && ctr < fields.getLength(); ctr++)
			{
				Node field = fields.item(ctr);
				if (field.getNodeType() == Node.ELEMENT_NODE)
				{
					Node oldField = ((Element) record).getElementsByTagName(field.getNodeName()).item(0);
					// Imported because the answer's nodes belong to another Document.
					Node newField = getTransDom().importNode(field, true);
					if (oldField != null)
					{
						record.replaceChild(newField, oldField);
					}
					else
					{
						record.appendChild(newField);
					}
				}
			}
		}
		return E12GenericUtility.serializeDom(getTransDom());
	}

	/** Confirms the open transaction: the object's confirm event on it. */
	@Override
	public String executeConfirm(String tranId) throws RemoteException, ITMException
	{
		// With no open transaction, null is passed as the data; no empty transaction is created.
		return runAction(tranId, transDom == null ? null : E12GenericUtility.serializeDom(transDom), "confirm");
	}

	/**
	 * The tax lines (object Taxtran) of the open transaction's tax forms, read with the object's
	 * reference series and the transaction's key (the key it was opened or saved with, else the
	 * pkValues of its Header0, as processRequest reads them).
	 */
	@Override
	public String getTaxXMLString(String tranId, String taxClass) throws RemoteException, ITMException
	{
		try
		{
			setObject(tranId);
			String refSer = E12GenericUtility.checkNull((String) objDetailMap.get("REF_SER"));
			// Without a key, the pkValues of the open Header0 are used, creating an empty
			// transaction if none is open. Series R with key "K1:K2" gives "R:K1:K2".
			String keys = pkValues != null ? pkValues : getChildValue(getTransDom().getElementsByTagName("Header0").item(0), "pkValues");
			return MasterDataStatefulEJB.readFormXML("Taxtran", "", "", refSer + SEPARATOR + keys, "", null, userInfo, null);
		}
		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	@Override
	public String calculateTax(String tranId, String taxCls) throws RemoteException, ITMException
	{
		return getTaxXMLString(tranId, taxCls);
	}

	@Override
	public String calculateTax() throws ITMException
	{
		try
		{
			return getTaxXMLString(tranId, "");
		}
		catch (RemoteException re)
		{
			// The remote exception is wrapped so this overload throws only ITMException.
			throw new ITMException(re);
		}
	}

	/**
	 * The tax of the record detailDomId of form objContext: the data sent becomes part of the
	 * open transaction and the tax lines of the transaction are answered.
	 */
	@Override
	public String getCalculateTax(String transXmlString, String formNo, String detailDomId) throws RemoteException, ITMException
	{
		if (transXmlString != null && transXmlString.trim().startsWith("<"))
		{
			setData(transXmlString);
		}
		return getTaxXMLString(tranId, "");
	}

	@Override
	public String getReplaceTaxDom(String tranId, String taxClass, String title, String status) throws RemoteException, ITMException
	{
		return getTaxXMLString(tranId, taxClass);
	}

	/**
	 * Ends the client's use of this instance.
	 */
	@Override
	@Remove
	public void remove()
	{
		transDom = null;
		BaseLogger.log("3", userInfo, editorId, "MasterStatefulEJB removed");
	}

	////////////////////	helpers	//////////////////////

	private void setObject(String objName) throws ITMException
	{
		try
		{
			if (objName == null || objName.length() == 0)
			{
				// Every reader depends on a named object; an empty name fails here.
				throw new ITMException(new Exception("No object given"));
			}
			// Forms and settings are reloaded only when the object changes or has never been
			// loaded.
			if (!objName.equals(this.tranId) || objFormsDetailList == null)
			{
				DBAccessEJB dbAccess = new DBAccessEJB();
				this.objFormsDetailList = dbAccess.getObjFormsDetailList(objName, userInfo);
				this.objDetailMap = dbAccess.getObjDetailMap(objName, userInfo);
				// the data given before any object was named (setUserInfo) is the named object's
				if (this.tranId != null && !objName.equals(this.tranId))
				{
					this.transDom = null;
				}
				this.tranId = objName;
			}
		}
		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	private ArrayList getFormColumnList(String objName, int position) throws ITMException
	{
		setObject(objName);
		ArrayList values = new ArrayList();
		for (int ctr = 0; ctr < objFormsDetailList.size(); ctr++)
		{
			// The position must exist in every row list, or get throws.
			Object value = ((ArrayList) objFormsDetailList.get(ctr)).get(position);
			values.add(value == null ? "" : value.toString());
		}
		return values;
	}

	private Document getTransDom() throws ITMException
	{
		// Never answers null: an empty DocumentRoot/group0/Header0 is created on first use.
		if (transDom == null)
		{
			transDom = E12GenericUtility.parseString(MasterDataStatefulEJB.wrapDetails(""));
		}
		return transDom;
	}

	private static ArrayList getDetailNodes(Document dom)
	{
		return getDetailNodes(dom, null);
	}

	private static ArrayList getDetailNodes(Document dom, String tagName)
	{
		ArrayList details = new ArrayList();
		NodeList all = dom.getElementsByTagName("*");
		for (int ctr = 0; ctr < all.getLength(); ctr++)
		{
			Node node = all.item(ctr);
			String name = node.getNodeName();
			// Without a tag name, only "Detail" followed by a digit counts (Detail1, Detail12),
			// never "Detail" alone. Nested records are included, in document order.
			if (tagName == null ? (name.startsWith("Detail") && name.length() > 6 && Character.isDigit(name.charAt(6))) : name.equals(tagName))
			{
				details.add(node);
			}
		}
		return details;
	}

	private static int getNextDomId(Document dom, String tagName)
	{
		int maxDomId = 0;
		ArrayList details = getDetailNodes(dom, tagName);
		for (int ctr = 0; ctr < details.size(); ctr++)
		{
			try
			{
				// Non-numeric domIDs are skipped rather than failing.
				maxDomId = Math.max(maxDomId, Integer.parseInt(getAttribute((Node) details.get(ctr), "domID").trim()));
			}
			catch (NumberFormatException nfe)
			{
			}
		}
		return maxDomId + 1;
	}

	private static Node findDetail(Document dom, String tagName, String domId)
	{
		NodeList list = dom.getElementsByTagName(tagName);
		for (int ctr = 0; ctr < list.getLength(); ctr++)
		{
			if (domId.equals(getAttribute(list.item(ctr), "domID")))
			{
				return list.item(ctr);
			}
		}
		return null;
	}

	private static Node findDetailByKey(Document dom, String tagName, String dbId)
	{
		NodeList list = dom.getElementsByTagName(tagName);
		for (int ctr = 0; ctr < list.getLength(); ctr++)
		{
			// An empty dbID never matches, so unsaved records are never found by key.
			if (dbId.length() > 0 && dbId.equals(getAttribute(list.item(ctr), "dbID")))
			{
				return list.item(ctr);
			}
		}
		return null;
	}

	private static String getAttribute(Node node, String name)
	{
		if (node == null)
		{
			return "";
		}
		NamedNodeMap attrs = node.getAttributes();
		Node attr = attrs == null ? null : attrs.getNamedItem(name);
		return attr == null ? "" : E12GenericUtility.checkNull(attr.getNodeValue());
	}

	private static String getChildValue(Node parent, String childName)
	{
		if (parent == null || childName == null)
		{
			return "";
		}
		NodeList children = parent.getChildNodes();
		for (int ctr = 0; ctr < children.getLength(); ctr++)
		{
			Node child = children.item(ctr);
			// Only a direct child counts; the first one wins and its text is trimmed.
			if (child.getNodeType() == Node.ELEMENT_NODE && childName.equals(child.getNodeName()))
			{
				return E12GenericUtility.checkNull(child.getTextContent()).trim();
			}
		}
		return "";
	}

	private static ArrayList getTokenList(String value)
	{
		ArrayList tokens = new ArrayList();
		if (value != null && value.trim().length() > 0)
		{
			StringTokenizer st = new StringTokenizer(value, ",");
			while (st.hasMoreTokens())
			{
				tokens.add(st.nextToken().trim());
			}
		}
		// No tokens gives null, not an empty list, and callers test for null.
		return tokens.isEmpty() ? null : tokens;
	}

	private static String escape(String value)
	{
		// Quotes are left unescaped; the result goes only into element text.
		return E12GenericUtility.checkNull(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
