/*
 * Declares the local view of the document handler wrapper, covering documents, attachments,
 * comments, document usage links, file configuration metadata and migration. DocumentHandlerEJB
 * calls methods with these signatures on the DocumentHandlerWrapperEJB it creates, and adds an
 * empty string or null for the extra arguments of updateCountOfAttachments and removeMultiAttach.
 * Several methods here, from the extra getDocument overloads to documentMigration, have no
 * counterpart on DocumentHandlerLocal or DocumentHandlerRemote. They cannot be reached through
 * DocumentHandlerEJB's views.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.HashMap;

import javax.ejb.Local;

@Local
public interface DocumentHandlerWrapperLocal 
{
	public String getComment(String docId, String UserId, String tableId) throws RemoteException, ITMException;
	public String getDocumentInfoList(String tableId, String colName, String refId, String userId) throws RemoteException, ITMException;
	public String saveComment(String colname, String tableId, String refId, String docId, String userId) throws RemoteException, ITMException;
	public byte[] getDocument(String docId, UserInfoBean userInfo) throws RemoteException, ITMException;
	/**
	 * This overload and the next differ only in the order of their UserInfoBean and String
	 * parameters, so the compiler picks one by where the UserInfoBean argument sits, and swapping
	 * arguments selects the other method instead of failing to compile.
	 */
	public byte[] getDocument(String docName, String docType, UserInfoBean userInfo) throws RemoteException, ITMException;
	public byte[] getDocument(String docName, UserInfoBean userInfo, String docType) throws RemoteException, ITMException;
	/**
	 * Adds a fourth String to the name, type and user info form; DocumentHandlerEJB uses only
	 * getDocument(String, UserInfoBean), not any of these three overloads.
	 */
	public byte[] getDocument(String docName, String docType, UserInfoBean userInfo, String refSerId) throws RemoteException, ITMException;
	
	/**
	 * DocumentHandlerEJB does not call this four-argument form; it calls the five-argument one
	 * below and passes its arguments through in order.
	 */
	public InputStream getDocumentInputStream(String contentName, String contentType, UserInfoBean userInfo, String refSerId) throws RemoteException, ITMException;
	public InputStream getDocumentInputStream(String contentName, String contentType, UserInfoBean userInfo, String refSerId, String docPath) throws RemoteException, ITMException;
	
	public String addDocument(String docData, byte[] docObjectArray, byte []videoFrameByteArray, UserInfoBean userInfo) throws RemoteException, ITMException;
	
	public String removeAttach(String docId, String refSer, String colName, String refId, String dataVal, UserInfoBean UserInfo) throws RemoteException, ITMException;
	
	public boolean isEditable(String objName, String id_ser, UserInfoBean userInfo) throws ITMException;
	
	public String updateDocument(String docId, byte[] docObjectArray, UserInfoBean userInfo) throws RemoteException, ITMException;
	
	public String getDocumentName(String refSer, String docId) throws RemoteException, ITMException;
	
	public String getAttachmentsInfoList(String refSer, String docName, String hostIP, UserInfoBean userInfo) throws RemoteException,ITMException;
	
	public boolean getAttachmentsInfo(String refId, String refSer, UserInfoBean userInfo) throws RemoteException,ITMException;
	
	public String getDocType(UserInfoBean userInfo) throws RemoteException,ITMException;
	
	public String addDocument(String docType, File file, String callId) throws RemoteException, ITMException;
	
	public String getDocumentFile(String docId, String docData) throws RemoteException, ITMException ;
	
	public void updateAttachments(String refId, String refSer,
			boolean removeFlag, UserInfoBean userInfo) throws ITMException;
	public boolean isAuthorizedToDelete(String empCode, String profile_id,
			String user_id, String callID, String currWindowName, String transDB)
			throws RemoteException, ITMException;
	public void updateDoc(String tablename, String empCode, String exfield4,
			String fieldVal, String exfield5, String docId, String imgPath,
			String docPath, String callID, UserInfoBean userInfo)
			throws RemoteException, ITMException;
	public String docAddedBy(String id, String value)
			throws RemoteException, ITMException;
	public String getMultiDocumentInfoList(String empCode, String profile_id,
			String user_id, String transDB) throws RemoteException,
			ITMException;
	public String updateDocumentType(HashMap dataMap, String callId)
			throws RemoteException, ITMException;
	/**
	 * chgTerm is the argument DocumentHandlerEJB fills with an empty string, since its own views
	 * take only the first four.
	 */
	public void updateCountOfAttachments(String empCode, String profile_id,
			String user_id, Connection conn, String chgTerm)
			throws ITMException ;
	/**
	 * DocumentHandlerEJB passes null for userInfoBean when it calls this method.
	 */
	public String removeMultiAttach(String empCode, String profile_id,
			String user_id, String buyerID, String fileUPFName, String callID,
			String currWindowName, String transDB, UserInfoBean userInfoBean) throws RemoteException, ITMException;
	public String removeFromContentLibrary(String empCode, UserInfoBean userInfo)
			throws RemoteException, ITMException ;
	public int updateAttachRefId(String docId, String docName, String refSer, String objName)
			throws ITMException ;
	public String getAttachmentsMetaData(String refSer, String docName,
			UserInfoBean userInfo, String docPath) throws RemoteException,
			ITMException;
	public void updateRefId(String docId, String refId, UserInfoBean userInfo) throws RemoteException, ITMException;

	public void updateNoOfAttachmnets(String docId, String attachmentsCount, UserInfoBean userInfo) throws RemoteException, ITMException;
	/**
	 * Unlike the methods above, this and several of the doc-usage methods that follow declare
	 * plain Exception, so a caller must catch Exception and not just ITMException.
	 */
	public String getDocUsageData(String usageID, String usageCategory) throws RemoteException, Exception;

	public int saveDocUsageData(String docUsageData, UserInfoBean userInfoBean) throws RemoteException, Exception;
	
	public boolean checkAndSaveUserDocumentContents(String userId) throws RemoteException, Exception;
	
	/**
	 * Declares no checked exception, unlike the other doc-usage methods around it.
	 */
	public String getUserDocContentsLinkByUserId(String userId, String transDb);

	public String getDocUsage(String docID, String transDB) throws RemoteException, Exception;

	public String saveToDocTransLink(String docUsageData, String docID) throws RemoteException, Exception ;

	/**
	 * DocumentHandlerEJB's setUserInfo and getUserInfo pass straight through to this pair on its
	 * wrapper instance.
	 */
	public void setUserInfo(UserInfoBean userInfoBean);

	public UserInfoBean getUserInfo();
	
	/**
	 * Every parameter except userInfo is a String, so arguments bind by position alone, and the
	 * three after columnName2 must come in the order this view lists them.
	 */
	public String documentMigration(String sourceConDb,String sourceTableName, String columnName, String targetConDb, String targetTableName, String columnName2,String whereClause1, String where1Value, String whereClause2,UserInfoBean userInfo,String sourceDB, String targetDB) throws ITMException;

	public String getFileConfigurationsMetadata(String configType, String transDB)
			throws RemoteException, ITMException ;

}
