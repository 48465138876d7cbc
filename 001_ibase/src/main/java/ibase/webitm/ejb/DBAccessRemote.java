/*
 * Declares the remote business contract of an EJB whose methods take object names, site codes,
 * user ids or a UserInfoBean and return strings, raw HashMap or ArrayList results, flags or
 * counts. Many operations come as overloads that differ only in how context arrives: a bare site
 * code, a UserInfoBean, or a java.sql.Connection the caller already holds. Many methods declare
 * both ITMException and RemoteException. Some declare only ITMException, some add SQLException,
 * JSONException or BaseException, some throw plain Exception, and a few declare nothing checked,
 * so each call needs its own handling.
 */
package ibase.webitm.ejb;

import ibase.utility.BaseException;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.ejb.Remote;

import org.json.JSONException;

@Remote
public interface DBAccessRemote extends Serializable {
	/**
	 * Returns a raw HashMap, so key and value types are fixed only by the implementation and
	 * callers must cast; another overload takes a site code with a UserInfoBean and no object
	 * name.
	 */
	public HashMap getObjDetailMap(String objName, String siteCode) throws RemoteException, ITMException;

	/**
	 * Differs from getObjDetailMap in taking a view name and the whole UserInfoBean in place of a
	 * site code.
	 */
	public HashMap getObjViewDetailMap(String objName, String viewName, UserInfoBean userInfo) throws RemoteException,
			ITMException;

	// mandatory change item list
	public ArrayList getManadatoryItemChangeElementList(String objName, String itemCode, String siteCode,
			UserInfoBean userInfo) throws RemoteException, ITMException;

	/**
	 * The application ids arrive as one String, not a collection, and the result is a raw
	 * ArrayList whose elements the caller must cast.
	 */
	public ArrayList getApplications(String appIds, String appGroup, UserInfoBean userInfo) throws RemoteException, ITMException;

	public String getUserType(String userId) throws RemoteException, ITMException;

	/**
	 * Like getApplications, it takes the application ids as a single String, here paired with a
	 * site code.
	 */
	public String getProfileId(String applicationIds,String siteCode) throws RemoteException, ITMException;

	/**
	 * Get detail of employee
	 */
	public String[] getEmpInfo(String userId, String groupCode, String siteCode) throws RemoteException, ITMException;

	public String getUserProfileXML(String objName) throws RemoteException, ITMException;

	/**
	 * getUserXML has four overloads: this one uses object name and profile id, two others take
	 * siteCode before appId and one takes appId before siteCode, so argument order has to match
	 * the chosen signature.
	 */
	public String getUserXML(String objName,String profileId) throws RemoteException, ITMException;

	/**
	 * A second overload takes a transaction id plus UserInfoBean instead of the object name.
	 */
	public ArrayList getObjFormsDetailList(String objName) throws RemoteException, ITMException;

	/**
	 * The UserInfoBean overload shares the first five parameters and differs only in the sixth, so
	 * a literal null there is ambiguous at compile time and must be cast to String or
	 * UserInfoBean.
	 */
	public String getActionsString(String objName, String formNo, String profileId, String isDrillDownForm,
			String objId, String siteCode) throws RemoteException, ITMException;

	public String getAllActionsString(String objName, String formNo, String profileId, String isDrillDownForm)
			throws RemoteException, ITMException;

	/**
	 * JSON counterpart of getAllActionsString with identical parameters that also declares
	 * org.json's JSONException; its UserInfoBean overload, like getAllActionsString's, has no
	 * isDrillDownForm parameter.
	 */
	public String getAllActionsJson(String objName, String formNo, String profileId, String isDrillDownForm)
			throws RemoteException, ITMException, JSONException;

	public String getAllActionLinksString(String objName, UserInfoBean userInfo) throws RemoteException, ITMException;

	public String getAllActionLinksJson(String objName, UserInfoBean userInfo) throws RemoteException, ITMException;

	/**
	 * The UserInfoBean overload has no requestXML parameter, leaving five arguments.
	 */
	public String getUserInfoString(String xySql, String userId, String profileId, String aplEventDate,
			String requestXML, UserInfoBean userInfo) throws RemoteException, ITMException;

	public String getUserName(String userId) throws RemoteException, ITMException;

	public ArrayList getMailDetailList(String objName) throws RemoteException, ITMException;

	/**
	 * Get email address of user
	 */
	public String getEmailAddr(String applicationIds, String userId, String aplDate, String userName)
			throws RemoteException, ITMException;

	/**
	 * Get role list
	 */
	public ArrayList getRoleInfoList(Connection conn, String sessionID) throws RemoteException, ITMException;

	public HashMap getRowSecurityInfoMap(String sessionID, String userName) throws RemoteException, ITMException;

	/**
	 * The report details travel as one raw HashMap, so required keys are set by the
	 * implementation, not by this signature; an overload appends a site code.
	 */
	public void registerReport(HashMap reportInfoMap) throws RemoteException, ITMException;

	public String checkMenuPath(HashMap menuInfo) throws RemoteException, ITMException;

	/**
	 * Works on a Connection supplied by the caller, with column names and values as two separate
	 * raw ArrayLists, the same list shape that getBlob and getXMLTypeStr accept.
	 */
	public boolean updateBlob(Connection conn, String jasperParam, String bufXmlPb, ArrayList colList, ArrayList valList)
			throws RemoteException, ITMException;

	public String getBlob(String tbCol, ArrayList colList, ArrayList valList) throws RemoteException, ITMException;

	public String getRefSerXMLStr(String referenceId) throws RemoteException, ITMException;

	/**
	 * getRefSer and getRefSerDesc both take the caller's Connection rather than a site code;
	 * getRefSer also has an overload that adds a UserInfoBean.
	 */
	public String getRefSer(Connection conn, String groupCode) throws RemoteException, ITMException;

	public String getRefSerDesc(Connection conn, String groupCode) throws RemoteException, ITMException;

	public String getUserXML(String siteCode, String appId, String emailId) throws RemoteException, ITMException;

	public String getMobileNumber(String currLocale, String applicationID) throws RemoteException, ITMException;

	/**
	 * Declares no checked exceptions, so a client can call it without a try block.
	 */
	public void remove();

	// get favourite data
	public String getFavouriteData(String menuId, String applicationIds, String mnuSwitchId, String siteCode,
			boolean isMenuId, UserInfoBean userInfo) throws RemoteException, ITMException;

	/**
	 * All eleven parameters are Strings, including total_item, so a count travels as text and
	 * swapped arguments still compile.
	 */
	public String insertStatusLog(String removeDims, String objxml, String serialName, String applicationID,
			String ibaseSiteCode, String insertSql, String menuCode, String chgTerm, String total_item, String scrnCode,
			String isMenuSwitchId) throws ITMException, RemoteException;

	public String getObjDetail(String addDeduct, String saveData, String mnuSwitchId, UserInfoBean userInfo,
			String profileId) throws RemoteException, ITMException;

	/**
	 * getPrintStatus has three overloads of eight, twelve and nine parameters; each declares only
	 * ITMException, not RemoteException, and only the twelve-parameter one takes a boolean copySw
	 * and a UserInfoBean.
	 */
	public String getPrintStatus(String dbData, String siteCode, String mnuSwitchId, String sqLog, String tranId,
			String dataXML, String remarks, String chgTerm) throws ITMException;

	public String getPrintStatus(String dbData, String siteCode, String mnuSwitchId, String sqWhere, String sLogLocPrfId, String sCurrLbl,
			String chgTerm, String printerName, boolean copySw, String retCode, String altTerm, UserInfoBean userInfo) throws ITMException;

	/** 
	 *   method added to get Process data First Tab 
	 *   @param  appPropid  application id of Selected Object
	 *   @return xmlStr XMl String of Process First Tab
	 */
	public String getStartForm(String appPropid, UserInfoBean userInfo) throws RemoteException, ITMException;

	public String processAudit(String dbData, String netyPrfEmm, String ntryName, String netyDist, String chgTerm)
			throws RemoteException, ITMException;

	public String getXMLTypeStr(String objName,ArrayList colList,ArrayList valList) throws RemoteException, ITMException;

	/**
	 * Column, table and condition are separate Strings; the other overloads add either a siteCode
	 * String or a Connection as a fourth argument, so a null fourth argument needs a cast.
	 */
	public String getDBColumnValue(String colName, String tableName, String condStr) throws RemoteException,
			ITMException;

	public String getActionsString(String objName, String formNo, String profileId, String isDrillDownForm,
			String objId, UserInfoBean userInfo) throws RemoteException, ITMException;

	public String getAllActionsString(String objName, String formNo, String profileId, UserInfoBean userInfo)
			throws RemoteException, ITMException;

	public String getAllActionsJson(String objName, String formNo, String profileId, UserInfoBean userInfo)
			throws RemoteException, ITMException, JSONException;

	public ArrayList getObjFormsDetailList(String tranId, UserInfoBean userInfo) throws RemoteException, ITMException;

	public HashMap getObjDetailMap(String siteCode, UserInfoBean userInfo) throws RemoteException, ITMException;

	public String getAllClientActionsString(String tranId, UserInfoBean userInfo) throws RemoteException, ITMException;

	public String getRefSer(Connection conn, String groupCode, UserInfoBean userInfo) throws RemoteException, ITMException;

	public String getUserInfoString(String xySql, String userId, String profileId, String aplEventDate, UserInfoBean userInfo)
			throws RemoteException, ITMException;

	public String getTranComplMsg(String tranId,UserInfoBean userInfo) throws RemoteException, ITMException;

	public ArrayList getObjProcessDetailList(String tranId, UserInfoBean userInfo) throws RemoteException, ITMException;

	/**
	 * Counterpart of getManadatoryItemChangeElementList that takes a transaction id in place of
	 * the item and site codes.
	 */
	public ArrayList getItemChangeElementList(String objName,String tranId, UserInfoBean userInfo) throws RemoteException, ITMException;

	public String getBlob(String tbCol, ArrayList colList, ArrayList valList, UserInfoBean userInfo)
			throws RemoteException, ITMException;

	public HashMap getCopyColInfoMap(String objName, String formNo, UserInfoBean userInfo) throws RemoteException, ITMException;

	/** get Attachment Flag **/
	public String getIsAttachment(String dbData, UserInfoBean userInfo) throws RemoteException, ITMException;

	/** Method to get pull list ,Accessibility ,filters **/
	public String getAccFilt(String tableName, String colName, UserInfoBean userInfo) throws RemoteException, ITMException;

	public ArrayList getITMDefaultEditFormNoList(String serialName, UserInfoBean userInfo) throws RemoteException,
			ITMException;

	public String getObjActionString(String siteCode, UserInfoBean userInfo) throws RemoteException, ITMException;

	/**
	 * Returns a primitive int and declares only ITMException, so callers catch that but not
	 * RemoteException.
	 */
	public int getRecProcessAudit(String pkName) throws ITMException;

	public String getUserXML(String siteCode, String appId, UserInfoBean userInfo)
  		   throws RemoteException, ITMException;

	public String getUserXML(String appId,String siteCode,String empCode,UserInfoBean userInfo) 
		   throws RemoteException,ITMException;

	public boolean isSignDefined(String tranId,UserInfoBean userInfo) throws RemoteException, ITMException;
	
	/**
	 * getMailDetailList has three overloads: by object name alone, by transaction id with a
	 * UserInfoBean, or by transaction id with a Connection the caller already holds.
	 */
	public ArrayList getMailDetailList(String tranId,UserInfoBean userInfo) throws RemoteException, ITMException;
	
	public ArrayList getMailDetailList(String tranId,Connection conn) throws RemoteException, ITMException;
	
	/**
	 * oldStasDte and itmVer are java.sql.Date, as the import shows, so a java.util.Date must be
	 * converted first; chkDte is a single char and lsAudCtr an int.
	 */
	public String saveDraftObject(String fldNod, String objName, int lsAudCtr, Date oldStasDte,
			                      Date itmVer, char chkDte, String lsTxnLid, String sLogNode, String docXML) 
	                    		  throws RemoteException, ITMException ;
	
	public String getAllDraftInfoString(String lbLocation,String lsTxnLid,String sTxnLbl) 
			                    throws RemoteException, ITMException ;
	
	public String getDraftEditXml(String lbDesc, String sTxnLbl, int lsAudCtr,String lsNotDi)  
			                    throws RemoteException, ITMException;
	
	public String getDraftXSLFName(String lsColAdd,String lsLocCur,int lsAudCtr,String sTxnLbl,String lsNotDi)
			                    throws RemoteException, ITMException;
	
	/**
	 * Takes the same fldNod and objName pair that saveDraftObject starts with and answers with a
	 * boolean.
	 */
	public boolean deleteDraftObject(String fldNod, String objName)
			                   throws RemoteException, ITMException;
	
	/**
	 * Site-scoped overloads of registerReport, checkMenuPath, getXMLTypeStr and getRefSerXMLStr
	 * follow; each appends a siteCode to the original parameter list.
	 */
	public void registerReport(HashMap reportInfoMap,String siteCode) throws RemoteException, ITMException;
	
	public String checkMenuPath(HashMap menuInfo, String siteCode) throws RemoteException, ITMException;
	
	public String getXMLTypeStr(String objName,ArrayList colList,ArrayList valList,String siteCode) throws RemoteException, ITMException;
	
	public String getRefSerXMLStr(String referenceId,String siteCode) throws RemoteException, ITMException;
	
	public String getRefSerObjName(String referenceId,String siteCode) throws RemoteException, ITMException ;
	
	public HashMap getValidateElementMap(String siteCode, UserInfoBean userInfo)throws RemoteException, ITMException;
	
	public String insertFavoriteObject(String menuId,String applicationId,String profileId,String objName) throws RemoteException, ITMException;
	
	/**
	 * Unlike insertFavoriteObject, it takes no object name, only the menu, application and profile
	 * ids.
	 */
	public String removeFavoriteObject(String menuId,String applicationId,String profileId) throws RemoteException, ITMException;
	
	/**
	 * Differs from the other getFavouriteData overload only in its last parameter, a plain user id
	 * String instead of a UserInfoBean.
	 */
	public String getFavouriteData(String menuId, String applicationIds, String mnuSwitchId, String siteCode,
			boolean isMenuId, String userId) throws RemoteException, ITMException;
	
	public String getPrintCtr(String tran_id,String column_name) throws  ITMException;
	
	public String getPrintStatus(String dbData,String ssSiteCode,String mnuSwitchId,String sqWhere,String sLogLocPrfId,String sCurrLbl,
			String chgTerm,String sqLog,String status_no) throws ITMException;
	
	public String getUserRights(String lsUserGroup, String sAppId, String sDbTblName) throws  ITMException;
	
	public String getAppDescription(String appId, String siteCode) throws RemoteException, ITMException;

	public String getDBColumnValue(String colName, String tableName, String condStr, String siteCode) throws RemoteException, ITMException;

	public String getDBColumnValue(String colName, String tableName, String condStr, Connection conn) throws RemoteException, ITMException;

	/**
	 * Declared without public, yet interface methods are implicitly public; an overload inserts
	 * aplPrf before siteCode.
	 */
	String getMaxReprintCount(String tran_id, String column, String siteCode) throws ITMException;

	public String getProcessAuditDetail(String tranId, int auditNo, String siteCode) throws ITMException;

	public String getSiteInfo(String siteCode,String infoType,UserInfoBean userInfo) throws ITMException;

	public void setUserTheme(String userId, String itmTheme, String changeTerminal) throws ITMException, RemoteException;
	
	/**
	 * Function to check whether user have access to approve the transaction
	 */
	public boolean isSepOfDutyApplicable(String objName,String userId, String formNo,
			String profileId, String siteCode)throws Exception;

	public ArrayList getSMSDetailList(String objName, UserInfoBean userInfo) throws RemoteException, ITMException;

	public String getMobileNo(String xySql, String currentObj, String siteCode, String objName) throws RemoteException, ITMException;

	/**
	 * Declares plain Exception rather than ITMException, as isSepOfDutyApplicable does, so callers
	 * must catch the general type.
	 */
	public String getEventCodeForObject(String objName, String siteCode, String formNo, UserInfoBean userInfo) 
			throws Exception;

	public String getApplicationInfo(String applCod, String chgUser, String applGrp, String siteCode) throws RemoteException, ITMException;

	/**
	 * Check attachment delete checks like ex.item,vat applicability,itm_appl_check etc
	 * @param objName deleteObjName
	 * @param objCode deleteObjCode
	 * @param formNo deleteFormNo
	 * @param attachedFor attachedFor
	 * @param tranListString tranListString
	 * @param remarks remarks
	 * @param saveDataString saveDataString
	 * @param xtraParams xtraParams
	 * @throws RemoteException
	 * @throws ITMException
	 */
	public boolean deleteAttachmentAuth(String objName, String objCode, String formNo, String attachedFor, String tranListString, String remarks,
			String saveDataString, String xtraParams, UserInfoBean userInfo) 
			throws RemoteException, ITMException;

	// Entity/Contact Address
	public String getEntityContactDetails(String emailIdlen, String emailuserId, String siteCode)
			throws ITMException;

	public String getMaxReprintCount(String tranId, String column, String aplPrf, String siteCode) throws ITMException;

	public String getReasCodeList(String tranId, UserInfoBean userInfo) throws ITMException;

	/**
	 * getEntityEmailAddr, like getEmailAddr, has three overloads: bare, with a UserInfoBean, or
	 * with the caller's Connection as the last argument.
	 */
	public String getEntityEmailAddr(String entityCode, String currLocale, String objName)
			throws RemoteException, ITMException;
	
	/**
	 * Method to fetch comments
	 * @param obj
	 * @param tran
	 */
	public String getComments(String obj,String tran,UserInfoBean userInfo) throws ITMException ;

	/**
	 * Method to save remarks / comments 
	 * @param obj
	 * @param tran
	 * @param currentColumn
	 * @param value
	 */
	public String addComments(String obj,String tran,String currentColumn,String value,String xtraParams,UserInfoBean userInfo) throws ITMException,
			SQLException ;
	
	/**
	 * Takes the caller's Connection alongside the UserInfoBean and returns nothing.
	 */
	public void updateCountOfComments(String obj,String tran,String value,Connection conn,UserInfoBean userInfo) throws ITMException;
	
	public String storeGpsTrackRecord(String locationDetail, String isAtSelfSite, String xtraParams) throws ITMException;
	
	/**
	 * Method to get the Quick Filter Details  
	 * @param objName
	 * @param lsTOC
	 * @throws ITMException
	 */

	public String getQuickFltrDtl(String objName, String lsTOC) throws ITMException;
	
	public String getDeleteDownloadRights(String objName, String objCode,String formNo, String attachedFor, String tranListString, String remarks,
			String saveDataString, String xtraParams, UserInfoBean userInfo) 
			throws RemoteException, ITMException;
	
	public String getSiteCodeDetails(String ctrlNo, String propOrFchmView, String moType, String cChildren, String cGrid) throws ITMException ;
	
	public String getObjType(String objName, String session_id) throws ITMException;

	// transaction id of the document linked with the current document
	String getDocTransactionLinkDocId(String tranId, String linkDocType, UserInfoBean userInfo) throws ITMException;

	/**
	 * check attachment settings defined for the object 
	 * @param objName
	 * @param mnuItmLineNo
	 * @throws ITMException
	 */
	public boolean isAttachConfig(String objName,String mnuItmLineNo)throws ITMException;
	
	/**
	 * fetch attachment settings defined for the object 
	 * @param objName
	 * @param mnuItmLineNo
	 * @throws ITMException
	 */
	public String getObjAttachConfigDtl(String objName,String mnuItmLineNo,UserInfoBean userInfo, String actionName)throws ITMException;
	
	/**
	 * method added to insert database table column value for given where clause
	 */
	public void updateTableColumnValue(String strTableNm,String strColNm,String strColVal,String whereClause,String strApplId) throws ITMException;
	
	/**
	 * method to make the entry in itm_exservice_log table for background processing  
	 */
	public String createExtServiceLog(String strObjName,String strObjCode,String strApplID,String strUser,String strCurrentLocal,String strAction,String strProcessStatus,UserInfoBean userInfo)throws ITMException;
	
	/**
	 * Takes eleven parameters, including a boolean named only b and a key String, so positional
	 * mix-ups among the many String arguments still compile.
	 */
	public String getReprintStatus(String obj,String tran,String currentColumn,String value,String sitecode, String profileId, String currentDate,String xmlData,boolean b,String key, UserInfoBean userInfo) throws ITMException;
	
	/**
	 *  Function returns the user rights as per the profile selected
	 * @param userId
	 * @param objName
	 * @param formNo
	 * @param profileId
	 * @throws ITMException
	 */
	public String getUserRightsString(String userId, String objName, String formNo,String profileId, UserInfoBean userInfoBean) throws ITMException;
	
	public String getAppConnOpt(String applicationId, UserInfoBean userInfoBean)throws RemoteException, ITMException ;
	
	/**
	 * Has the same parameters as getUserRightsString but declares no checked exceptions.
	 */
	public String getSidePanelOptionsRights(String userId, String objName, String formNo, String profileId, UserInfoBean userInfoBean);
	
	public String getItm2menuDetails(String objName, String formNo) throws ITMException;
	
	/**
	 * Two overloads, by user id alone or with a password, build a UserInfoBean and declare
	 * BaseException and plain Exception, so catching Exception covers both.
	 */
	public UserInfoBean createUserInfo(String userId) throws BaseException, Exception ;
	
	public String getEmailAddr(String applicationIds,String userId,String aplDate,String userName, UserInfoBean userInfo)throws RemoteException,
	ITMException;
	
	public String getEmailAddr(String applicationIds,String userId,String aplDate,String userName, Connection conn)throws RemoteException,
	ITMException;
public String getEntityEmailAddr(String entityCode,String currLocale,String obj_name, UserInfoBean userInfo) throws RemoteException,
	ITMException;
public String getEntityEmailAddr(String entityCode,String currLocale,String obj_name, Connection conn) throws RemoteException,
	ITMException;
	
	public String updateEnterprise(String enterpriseCode,String locationCode) throws ITMException;

	public String getUserFeedbackOnAppsurvey(String surveyId, String role, String rstr, String ustr, String siteCode, String userId) 
			throws BaseException, Exception;
	
	/**
	 * Declared without public but implicitly public; it takes the caller's Connection together
	 * with object, site and menu codes.
	 */
	String generateTranId(String objName, String siteCode,String menuCode,Connection conn)throws ITMException;
	
	public UserInfoBean createUserInfo(String userId,String password) throws BaseException, Exception;

	/**
	 * The only member returning a parameterized HashMap<String, String>, and it declares no
	 * checked exceptions.
	 */
	public HashMap<String, String> getColLogNameTypeMap(String tableName,UserInfoBean userInfo);

}
