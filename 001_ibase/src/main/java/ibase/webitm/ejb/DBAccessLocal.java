/*
 * Declares the local EJB business contract for a large set of database lookups and updates, most
 * keyed by plain strings such as object codes, site codes and user ids, and most returning a
 * String, a raw HashMap or a raw ArrayList. Many operations come in overload families that differ
 * only by an extra UserInfoBean, a caller-supplied java.sql.Connection, or extra string
 * parameters. Nearly every method declares ITMException, and most also declare RemoteException, so
 * callers must handle both even though the view is local. No call order is fixed by the contract;
 * each method stands alone.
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

import javax.ejb.Local;

import org.json.JSONException;

/**
 * A local business view means callers in the same application get the bean by injection or lookup,
 * and arguments and results are passed by reference, so a HashMap or ArrayList handed in or
 * returned is shared between caller and bean.
 */
@Local
public interface DBAccessLocal extends Serializable
{
	/**
	 * The raw HashMap return means entries come back as Object and callers must cast them. The
	 * overload further down drops objType and takes a UserInfoBean instead.
	 */
	public abstract HashMap getObjDetailMap(String objCode, String objType) throws RemoteException, ITMException;
	public abstract String getUserType(String userId) throws RemoteException, ITMException;
	public abstract String getProfileId(String userId, String siteCode) throws RemoteException, ITMException;
	public abstract String[] getEmpInfo(String empCode, String siteCode, String userId) throws RemoteException, ITMException;
	public abstract String getUserProfileXML(String userId) throws RemoteException, ITMException;
	/**
	 * This is one of four getUserXML overloads: (userId, siteCode), then adding langCode, a
	 * UserInfoBean, or both. The compiler picks one by argument count and types.
	 */
	public abstract String getUserXML(String userId, String siteCode) throws RemoteException, ITMException;
	public abstract ArrayList getObjFormsDetailList(String objCode) throws RemoteException, ITMException;
	/**
	 * This overload and the later getActionsString both take six parameters and differ only in the
	 * last one, a String here and a UserInfoBean there. A call with a bare null in that position
	 * matches both and will not compile unless the null is cast.
	 */
	public abstract String getActionsString(String objCode, String objType, String ctx, String formNo, String contg, String fromMaster) throws RemoteException, ITMException;
	public abstract String getAllActionsString(String objCode, String objType, String ctx, String contg) throws RemoteException, ITMException;
	/**
	 * Unlike the String-returning action lookups, the JSON variants also declare org.json's
	 * JSONException, so callers need a handler for it as well.
	 */
	public abstract String getAllActionsJson(String objCode, String objType, String ctx, String contg) throws RemoteException, ITMException, JSONException;
	public abstract String getAllActionLinksString(String xmlData, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract String getAllActionLinksJson(String jsonData, UserInfoBean userInfo) throws RemoteException, ITMException;
	/**
	 * This differs from the later five-argument getUserInfoString only by the extra profile_id
	 * string before the UserInfoBean.
	 */
	public abstract String getUserInfoString(String empCode, String userId, String langCode, String siteCode, String profile_id, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract String getUserName(String userId) throws RemoteException, ITMException;
	public abstract ArrayList getMailDetailList(String empCode) throws RemoteException, ITMException;
	/**
	 * This takes the caller's open Connection, so the lookup can run on a connection the caller
	 * already holds. The later getMailDetailList(String, UserInfoBean) has the same arity, so a
	 * null second argument is ambiguous and needs a cast.
	 */
	public abstract ArrayList getMailDetailList(String empCode, Connection conn) throws RemoteException, ITMException;
	public abstract String getEmailAddr(String assignUser, String assignType, String siteCode, String refCode) throws RemoteException, ITMException;
	/**
	 * The raw ArrayList return leaves the element type unstated; callers cast each element.
	 */
	public abstract ArrayList getManadatoryItemChangeElementList(String objCode, String objType, String ctx, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract String getAppConnOpt(String appCode, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract ArrayList getApplications(String empCode, String langCode, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract ArrayList getRoleInfoList(Connection conn, String userId) throws RemoteException, ITMException;
	public abstract HashMap getRowSecurityInfoMap(String objCode, String objType) throws RemoteException, ITMException;
	/**
	 * registerReport and checkMenuPath each have a second overload that adds a docNo string after
	 * the same HashMap.
	 */
	public abstract void registerReport(HashMap reportMap) throws RemoteException, ITMException;
	public abstract String checkMenuPath(HashMap gobjCodeAmax) throws RemoteException, ITMException;
	/**
	 * The boolean result reports the update outcome. Both updateColumns and whereClause are raw
	 * lists whose element types the signature does not fix.
	 */
	public abstract boolean updateBlob(Connection con, String table, String colName, ArrayList updateColumns, ArrayList whereClause) throws RemoteException, ITMException;
	/**
	 * The later overload adds a UserInfoBean as the fourth argument; otherwise the parameters
	 * match.
	 */
	public abstract String getBlob(String table, ArrayList colNames, ArrayList values) throws RemoteException, ITMException;
	public abstract String getRefSerXMLStr(String xmlData) throws RemoteException, ITMException;
	/**
	 * getRefSer and getRefSerDesc take the caller's Connection plus an XML string. A later
	 * getRefSer overload adds a UserInfoBean after these two.
	 */
	public abstract String getRefSer(Connection conn, String xmlData) throws RemoteException, ITMException;
	public abstract String getRefSerDesc(Connection conn, String xmlData) throws RemoteException, ITMException;
	public abstract String getUserXML(String userId, String siteCode, String langCode) throws RemoteException, ITMException;		
	public abstract String getMobileNumber(String empCode, String userId) throws RemoteException, ITMException;

	/**
	 * remove() declares no checked exceptions, unlike almost every other method here, so callers
	 * need no try block for it.
	 */
	public abstract void remove();
	/**
	 * This overload and the later getFavouriteData both have the shape (String, String, String,
	 * String, boolean, X), with X a UserInfoBean here and a String there. A null in the last
	 * position must be cast to pick one.
	 */
	public abstract String getFavouriteData(String objCode, String objType, String ctx, String formNo, boolean isHelp, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract String insertStatusLog(String dbValue, String statusValue, String empCode, String objCode, String docNo, String statusLevel, String formNo, String siteCode, String userId, String actionType, String remarks) throws ITMException, RemoteException;
	public abstract String getObjDetail(String objCode, String objType, String ctx, UserInfoBean userInfo, String xtraParams) throws RemoteException, ITMException;
	/**
	 * getPrintStatus has three overloads taking 8, 12 and 9 parameters. The 8- and 9-argument
	 * forms are all strings, so adding or dropping one argument silently switches which overload
	 * is called.
	 */
	public abstract String getPrintStatus(String docNo, String ctx, String objCode, String formNo, String objType, String siteCode, String field, String field1) throws ITMException;
	public abstract String getPrintStatus(String docNo, String ctx, String objCode, String formNo, String objType, String siteCode, String field, String field1, boolean field3, String field4, String field5, UserInfoBean userInfo) throws ITMException;
	public abstract String getStartForm(String objCode, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract String processAudit(String objCode, String docNo, String type, String contg, String ctx) throws RemoteException, ITMException;
	/**
	 * The later getXMLTypeStr takes an object code, the same two raw lists, and a trailing
	 * siteCode, so the four-argument form is a separate lookup path.
	 */
	public abstract String getXMLTypeStr(String table, ArrayList fields, ArrayList values) throws RemoteException, ITMException;
	public abstract String getDBColumnValue(String viewName, String viewCol, String siteCode) throws RemoteException, ITMException;
	public abstract String getActionsString(String objCode, String objType, String ctx, String formNo, String contg, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract String getAllActionsString(String objCode, String objType, String ctx, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract String getAllActionsJson(String objCode, String objType, String ctx, UserInfoBean userInfo) throws RemoteException, ITMException, JSONException;
	public abstract ArrayList getObjFormsDetailList(String objCode, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract HashMap getObjDetailMap(String objCode, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract String getUserXML(String userId, String siteCode, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract String getAllClientActionsString(String objCode, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract ArrayList getItemChangeElementList(String objCode, String ctx, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract HashMap getValidateElementMap(String actionFlg, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract HashMap getCopyColInfoMap(String objCode, String ctx, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract String getIsAttachment(String siteCode, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract String getAccFilt(String userId, String siteCode, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract String getBlob(String table, ArrayList colNames, ArrayList values, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract String getObjActionString(String ctx, UserInfoBean userInfo) throws RemoteException, ITMException;
	/**
	 * This method returns a primitive int, so there is no null result, and it declares only
	 * ITMException.
	 */
	public abstract int getRecProcessAudit(String ctx) throws ITMException;;
	public abstract String getUserXML(String userId, String siteCode, String langCode, UserInfoBean userInfo)throws RemoteException, ITMException;
	public abstract ArrayList getObjProcessDetailList(String objCode, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract HashMap getObjViewDetailMap(String objCode, String viewName, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract boolean isSignDefined(String objCode, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract String getUserInfoString(String empCode, String userId, String langCode, String siteCode, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract ArrayList getMailDetailList(String empCode, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract ArrayList getITMDefaultEditFormNoList(String objCode, UserInfoBean userInfo) throws RemoteException, ITMException;
	/**
	 * The dates are java.sql.Date, not java.util.Date, and read is a single char rather than a
	 * boolean or String.
	 */
	public abstract String saveDraftObject(String docNo, String value, int seqNo, Date validFrom, Date validTo, char read, String xmlValue, String objAttribute, String type) throws RemoteException, ITMException;
	public abstract String getAllDraftInfoString(String objCode, String type, String objName) throws RemoteException, ITMException;
	/**
	 * seqNo is an int here and in getDraftXSLFName, matching the int seqNo passed to
	 * saveDraftObject.
	 */
	public abstract String getDraftEditXml(String objCode, String objType, int seqNo, String docNo) throws RemoteException, ITMException;
	public abstract String getDraftXSLFName(String objCode, String objType, int seqNo, String xsl, String ctx) throws RemoteException, ITMException;
	/**
	 * deleteDraftObject reports its outcome as a boolean rather than a message string.
	 */
	public abstract boolean deleteDraftObject(String objCode, String docNo) throws RemoteException, ITMException;
	public abstract void registerReport(HashMap gobjCodeAmax, String docNo) throws RemoteException, ITMException;
	public abstract String checkMenuPath(HashMap gobjCodeAmax, String docNo) throws RemoteException, ITMException;
	public abstract String getXMLTypeStr(String objCode, ArrayList fields, ArrayList values, String siteCode) throws RemoteException, ITMException;
	public abstract String getRefSerXMLStr(String xmlData, String objCode) throws RemoteException, ITMException;
	public abstract String getRefSer(Connection conn, String xmlData, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract String getRefSerObjName(String xmlData, String objAttribute) throws RemoteException, ITMException;
	public abstract String getTranComplMsg(String objCode, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract String insertFavoriteObject(String objCode, String objType, String ctx, String userId) throws RemoteException, ITMException;
	public abstract String removeFavoriteObject(String objCode, String objType, String ctx) throws RemoteException, ITMException;
	public abstract String getFavouriteData(String objCode, String objType, String objAttribute, String ctx, boolean isHelp, String xtraParams) throws RemoteException, ITMException;
	/**
	 * getPrintCtr, getPrintStatus and getUserRights declare only ITMException, so callers need no
	 * RemoteException handler for them.
	 */
	public abstract String getPrintCtr(String objCode, String docNo) throws ITMException;
	public abstract String getPrintStatus(String objCode, String docNo, String ctx, String objAttribute, String objType, String griString, String siteCode, String userId, String remarks) throws ITMException;
	public abstract String getUserRights(String objCode, String objAttr, String ctx) throws ITMException;
	public abstract String getAppDescription(String empCode, String tranLine) throws RemoteException, ITMException;
	/**
	 * This overload and the next both take three strings plus one more argument, a String
	 * whereClause here and a Connection next. A null fourth argument must be cast.
	 */
	public abstract String getDBColumnValue(String viewName, String viewCol, String siteCode, String whereClause) throws RemoteException, ITMException;
	public abstract String getDBColumnValue(String viewName, String viewCol, String siteCode, Connection conn) throws RemoteException, ITMException;
	/**
	 * The later getMaxReprintCount adds a fourth string, formNo. With both being all-string
	 * signatures, the argument count alone selects the overload.
	 */
	public abstract String getMaxReprintCount(String objCode, String objAttribute, String siteCode) throws ITMException;
	public abstract String getProcessAuditDetail(String tranId, int nxtSeq, String siteCode) throws ITMException;
	public abstract String getSiteInfo(String siteCode, String tranDate, UserInfoBean userInfo) throws ITMException;
	public abstract void setUserTheme(String userId, String action, String application) throws ITMException, RemoteException;
	/**
	 * Declaring plain Exception forces callers to catch or rethrow Exception itself, which also
	 * covers ITMException and RemoteException.
	 */
	public abstract boolean isSepOfDutyApplicable(String tabName, String objAttribute, String fileName, String classNm, String transet) throws Exception;
	public abstract ArrayList getSMSDetailList(String empCode, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract String getMobileNo(String empCode, String userId, String type,	String siteCode) throws RemoteException, ITMException;
	public abstract String getEventCodeForObject(String transactionId, String vchNo, String ctx, UserInfoBean userInfo) throws Exception;
	public abstract String getApplicationInfo(String application_id, String userId, String langCode, String siteCode) throws RemoteException, ITMException;
	/**
	 * This takes nine parameters, eight strings followed by a UserInfoBean, and returns a boolean
	 * outcome.
	 */
	public abstract boolean deleteAttachmentAuth	(String profileId, String emailId, String fileName, String MailSubj, String criteria, String connsvr, String authUser, String authPwd, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract String getEntityContactDetails(String entityCode, String mrFlag, String entityType) throws ITMException;
	
	public abstract String getMaxReprintCount(String objCode, String objAttribute, String siteCode, String formNo) throws ITMException;
	public abstract String getReasCodeList(String getType, UserInfoBean userInfo) throws ITMException;
	public abstract String getEntityEmailAddr(String assignUser, String assignType,	String siteCode) throws RemoteException, ITMException;
	public abstract String getComments(String objCode, String docNo, UserInfoBean userInfo) throws ITMException;
	/**
	 * addComments is the only method here that declares java.sql.SQLException alongside
	 * ITMException.
	 */
	public abstract String addComments(String objCode, String docNo, String actionType, String userId, String empCode, UserInfoBean userInfo) throws ITMException, SQLException;
	/**
	 * updateCountOfComments returns nothing and works on the caller's Connection, so any result
	 * shows up only as database changes made through that connection.
	 */
	public abstract void updateCountOfComments(String objCode, String docNo, String siteCode, Connection conn, UserInfoBean userInfo) throws ITMException;
	public abstract String storeGpsTrackRecord(String loginEmpCode, String longitude, String latitude) throws ITMException;
	public abstract String getQuickFltrDtl(String objAttribute, String siteCode) throws ITMException;
	public abstract String getDeleteDownloadRights(String objCode, String empCode, String actionType,	String userId, String siteCode, String ctx, String objAttribute, String docNo, UserInfoBean userInfo) throws RemoteException , ITMException;
	
	public abstract String getSiteCodeDetails(String SiteCode, String mrFlag, String tableName, String whereClause, String objAttribute) throws ITMException;
	
	public abstract String getObjType(String objCode, String tabName) throws ITMException;
	
	public abstract String getDocTransactionLinkDocId(String obj2trnmap, String docNo, UserInfoBean userInfo) throws ITMException;
	public abstract boolean isAttachConfig(String objectCode, String moduleCode) throws ITMException;
	public abstract String getObjAttachConfigDtl(String elemName, String elemValue, UserInfoBean userInfo, String estr) throws ITMException;
	public abstract void updateTableColumnValue(String tableName, String columnName, String columnValue, String whereClause, String objAttribute) throws ITMException;
	public abstract String createExtServiceLog(String companyCode, String siteCode, String serviceAttr, String reqtyp, String file2asgUploadLogtyp, String dataFormat, String authFlag, UserInfoBean userInfo) throws ITMException;
	/**
	 * This has eleven parameters, including a boolean isStatus between the status and getStr
	 * strings, so argument order must follow the signature exactly.
	 */
	public abstract String getReprintStatus(String txt_ref_no, String obj_attr, String ctx, String objName, String objAttribute, String process, String remarks, String status, boolean isStatus, String getStr, UserInfoBean userInfo) throws ITMException;
	
	
	public abstract String getUserRightsString(String userId, String transactionType, String factor, String actionType, UserInfoBean userInfo) throws ITMException;
	
	/**
	 * This method declares no checked exceptions at all.
	 */
	public abstract String getSidePanelOptionsRights(String sidePanelFolder, String sidePnlOpType, String objDesc, String objName,UserInfoBean userInfo);
	public abstract String getItm2menuDetails(String menuCode, String userId) throws ITMException;
	/**
	 * createUserInfo builds a UserInfoBean from a user id. The overload further down adds a module
	 * string. Both declare BaseException and Exception, so catching Exception covers both.
	 */
	public abstract UserInfoBean createUserInfo(String userId) throws BaseException , Exception;
	/**
	 * getEmailAddr and getEntityEmailAddr each have overloads that differ only in their last
	 * argument, a UserInfoBean or a Connection. A bare null there matches both and needs a cast.
	 */
	public abstract String getEmailAddr(String assignUser, String assignType, String siteCode, String refCode, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract String getEmailAddr(String assignUser, String assignType, String siteCode, String refCode, Connection conn) throws RemoteException, ITMException;
	public abstract String getEntityEmailAddr(String assignUser, String assignType, String siteCode, UserInfoBean userInfo) throws RemoteException, ITMException;
	public abstract String getEntityEmailAddr(String assignUser, String assignType, String siteCode, Connection conn) throws RemoteException, ITMException;
	public abstract String updateEnterprise(String userId, String siteCode) throws ITMException;
	public abstract String getUserFeedbackOnAppsurvey(String applicationId,	String firstName, String mobileNumber, String scoreData, String recommend, String comments) throws BaseException, Exception;
	/**
	 * Without modifiers this method is still implicitly public and abstract, like the explicitly
	 * marked ones. It takes the caller's Connection alongside site, app and prefix strings.
	 */
	String generateTranId(String sitecode, String appcode, String prefix, Connection conn) throws ITMException;
	UserInfoBean createUserInfo(String userId , String module) throws BaseException , Exception;
	/**
	 * This is the only method returning a parameterised map, HashMap<String,String>, so no casts
	 * are needed. It declares no checked exceptions.
	 */
	public abstract HashMap<String,String> getColLogNameTypeMap(String tableName,UserInfoBean usrInfo);
}
