/*
 * Declares the remote business contract of a server-side form and transaction editor. Clients push
 * context through setters (argument fields, queries, user info, flags), ask for browse and detail
 * screens as XML or XSL output, send item-change and action requests, and run confirm, copy,
 * draft-save and tax operations, nearly all exchanged as strings. Several values come as set/get
 * pairs, and processRequest is the general entry point in three forms. The interface does not
 * extend java.rmi.Remote, so the RemoteException listed on many methods is only a declared checked
 * exception that callers must catch; methods without it need no such handling.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.ejb.Remote;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Marks this as the remote business view, so a client outside the application calls the bean
 * through a container proxy rather than holding the bean itself.
 */
@Remote
public interface MasterStatefulRemote
{
	/**
	 * Each of the three argument setters takes one string, so the names, types and values of the
	 * same arguments are passed in three separate calls.
	 */
	public void setArgFieldNames(String fieldNames) throws RemoteException,ITMException;
	public void setArgFieldTypes(String fieldTypes) throws RemoteException,ITMException;
	public void setArgFieldValues(String fieldValues) throws RemoteException,ITMException;
	public void setAdvQuery(String sql) throws RemoteException,ITMException;
	public void setAccFilterQuery(String accFilterQuery) throws RemoteException,ITMException;
	public void setUserInfo(UserInfoBean userInfo) throws RemoteException;
	public void setRequestParamStr(String requestParamString) throws RemoteException,ITMException;
	public ArrayList getContextTitlesList(String tranId) throws RemoteException,ITMException;
	/**
	 * Seven string parameters in a row mean the compiler cannot catch a swapped pair, so keep the
	 * declared order xslId, xmlString, tranId, dataLevel, formId, domId, editorId.
	 */
	public String toXSL(String xslId, String xmlString, String tranId, String dataLevel, String formId, String domId, String editorId) throws RemoteException,ITMException;
	public String getXMLDataForBrow(String formId, boolean addEmptyRow,String dwName, String editorId, String title) throws RemoteException,ITMException;
	public String getXMLDataForDetail(String formId, String dwName, String editorId) throws RemoteException,ITMException;
	public String applyItemChange(String itemChangeRequest) throws RemoteException,ITMException;
	public String handleAction(String tranId, String itemChangeRequest, String title) throws RemoteException,ITMException;
	public String setActionData(String tranId, String itemChangeRequest) throws RemoteException,ITMException;
	public String updateDetailDom(String message) throws RemoteException,ITMException;
	/**
	 * abort declares plain Exception, so a caller must catch or rethrow Exception itself, not only
	 * ITMException.
	 */
	public String abort() throws RemoteException,Exception;
	public String saveDraftObject(String xmlData) throws RemoteException,ITMException;
	public String getTaxXMLString(String tranId, String taxClass) throws RemoteException,ITMException;
	public void  setEditorId(String editorId) ;
	public String getEditorId() ;
	public String getMsgNo() ;
	public String getMsgString() ;
	/**
	 * The three processRequest overloads differ by parameter list: an array of request parameters
	 * with a request type and edit flag, a JSON string with an editor id, or a UserInfoBean with a
	 * JSON string and an API flag; every form also takes a JDBC Connection from the caller.
	 */
	public String processRequest(String requestParams[],String requestType,boolean editReq,String editorId,boolean lastReq,Connection conn) throws RemoteException,ITMException;
	public String processRequest(String inputJsonObject,String editorId,boolean lastReq,Connection conn) throws RemoteException,ITMException;
	public String processRequest(UserInfoBean userInfoObj,String inputJsonObject,boolean isAPI, Connection conn) throws RemoteException,ITMException;
	public String executeConfirm(String tranId) throws RemoteException,ITMException;
	public void setTransactionEditforWF(boolean bool) throws RemoteException;
	public void setDataUpload(boolean bool);
	/**
	 * This overload leads with tranId, while the six-argument overload further down leads with
	 * detailId and ends with a boolean, so check the argument order when switching between them.
	 */
	public String getDetailXMLDomString(String tranId,String detailId,String rowId,String action,String editorId) throws RemoteException,ITMException;
	public String getFilteredActions(String tranId,String domId)throws RemoteException,ITMException;
	/**
	 * The five-argument overload adds a rowRange string; both forms return the data as a string.
	 */
	public String getDataXML(String dwName,String title, String filterStr, String argStr)throws RemoteException,ITMException;
	public String getDataXML(String dwName,String title, String filterStr, String argStr,String rowRange)throws RemoteException,ITMException;
	public void setTransInfo(String tranId,String sTranDesc)throws RemoteException,ITMException;
	public String getDetailCopyXMLString(String tranId,String detId)throws RemoteException,ITMException;
	public String getTransCopyXMLString(String tranId,String key1,String key2,String editorId)throws RemoteException,ITMException,Exception;
	/**
	 * The overload taking a boxed Boolean can be given null, which the four-argument form has no
	 * flag for; both may throw plain Exception.
	 */
	public String getTransCopyXMLString(String tranId,String key1,String key2,String editorId,Boolean isDetail)throws RemoteException,ITMException,Exception; 
	public ArrayList getScanFlagList(String tranId)throws RemoteException,ITMException;
	public ArrayList getScanMetadataList(String tranId)throws RemoteException,ITMException;
	public ArrayList getAutoAcceptScanList(String tranId)throws RemoteException,ITMException;
	public String calculateTax(String tranId,String taxCls) throws RemoteException,ITMException;
	public void setEditor(String editor);
	public void setData(String strData) throws ITMException;
	public String getAppendXML(String tranId, String formID,String row,String detailId) throws RemoteException,ITMException;
	public String getCalculateTax(String tranId, String title,String invStat) throws RemoteException,ITMException;
	public String getReplaceTaxDom(String tranId,String taxClass,String title,String Status) throws RemoteException,ITMException;
	public void setEditFlag(String mode) throws RemoteException,ITMException;
	public String getEditFlag();
	public void setLocalEditFlag(String localEditFlag) throws RemoteException,ITMException;
	public String getLocalEditFlag();
	public void setPlanDate(String planDate);
	public String getPlanDate();
	public void setCalComp(String calComp);
	public String getCalComp();
	public void setFileUpload(boolean bool) ;
	public String getRunMode();
	public void setRunMode(String runMode);
	public void setTransCopy(boolean transCopy);
	public String getDetailDomData();
	public void setRetainPkValue(boolean retainPkValue);
	public String getErrorNodes(String errNodes, String docString);
	public String getXtraParams() throws ITMException;
	public void setCurrentDetailValidated(boolean currentDetailValidated);
	public String getCurrentFormDetail(String key ) throws RemoteException,
	ITMException;
	public String getObjPropValue(String root, String propName);
	public String getEditor();
	public void setIsFormChange(String isAheadValidation);
	public String getIsFormChange();
	/**
	 * Unlike most methods here, searchNode works on W3C DOM objects directly, taking a Document
	 * and returning a Node rather than exchanging XML as a string.
	 */
	public Node searchNode(Document detailedDoc, String fieldName, String fieldName2, String fieldValue) throws ITMException;
	public String validateAndPerformAction(String inputXML,String actionButtonPressed) throws RemoteException, ITMException;
	public String updateDetailDomOnCancel(String editEvent) throws RemoteException,ITMException;
	/**
	 * This no-argument calculateTax declares only ITMException, unlike the two-argument
	 * calculateTax above, which also lists RemoteException.
	 */
	public String calculateTax() throws ITMException;
	public String getDetailDomId();
	public void setDetailDomId(String detailDomId);
	public String getObjContext();
	public void setObjContext(String objContext);
	public String getPKFieldName() throws Exception;
	/**
	 * The max DOM id map is a raw HashMap, so its key and value types are not checked at compile
	 * time.
	 */
	public HashMap getMaxDomIdMap();
	public void setMaxDomIdMap(HashMap map);
	public void setCoreModelId(int coreModelId) throws RemoteException;
	public boolean getIsDetailRepeat(String detDwName) throws RemoteException,ITMException;
	public String getTranId() throws RemoteException,ITMException;
	public ArrayList getContextTitlesList(String tranId, UserInfoBean userInfo) throws RemoteException,ITMException;
	public String populateAttachmentData(String attId,String gridId) throws RemoteException, ITMException;
	public void setDataUploadAutoConfirm(boolean b);
	public String getHeaderPKFieldValues();
	public void setHeaderPKFieldValues(String hdfieldnames);
	public void setUploadBatchId(String batchId);
	public void addDetailDataInCache();
	/**
	 * Overload of setUserInfo that takes a user id and a chain id as strings instead of a
	 * UserInfoBean.
	 */
	public void setUserInfo(String userId,String chainId) throws RemoteException;
	public String getParameterValue(String name) throws RemoteException,ITMException;
	public String getDetailXMLDomString(String detailId, String whereClause, String argStr, String tranId, String formId, boolean retainModifiedValues) throws RemoteException, ITMException;
	public void remove();
}
