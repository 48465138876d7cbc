/*
 * Declares the local business view of the stateful DocumentHandlerEJB, which callers in the same
 * application use to read, add, update and remove documents, attachments and comments.
 * DocumentHandlerEJB implements each method here by passing its arguments, in the same order, to
 * the one DocumentHandlerWrapperEJB it creates, so results and exceptions come from that wrapper.
 * Under local EJB semantics, arguments such as UserInfoBean, byte arrays and HashMap are passed by
 * reference, so the wrapper works on the caller's own objects.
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
public interface DocumentHandlerLocal
{	
	/**
	 * method to get/retreive comment string of an object	 
	 */
	public String getComment(String id, String value, String callID)throws RemoteException,ITMException;
	/**
	 * method to get/retreive document list and other document related info associated with an object id and ref ser	 
	 */
	public String getDocumentInfoList(String refSer, String refId, String doctype, String callId) throws RemoteException, ITMException;
	/**
	 * method to insert/update comment for an object	 
	 */
	public String saveComment(String docId, String userId, String comment, String isInsert, String callId) throws RemoteException, ITMException;
	/**
	 * method to get/retreive a document
	 */
	public byte[] getDocument(String docId, UserInfoBean userInfo) throws RemoteException, ITMException;

	/**
	 * The bean hands all five arguments to the wrapper's five-argument getDocumentInputStream, so
	 * the fourth and fifth positions reach that method's refSerId and docPath parameters.
	 */
	public InputStream getDocumentInputStream(String docId, String docType, UserInfoBean userInfo, String refSer, String refId) throws RemoteException, ITMException;
	
	/**
	 * The byte-array overload of addDocument: the bean passes both arrays and the user info
	 * unchanged to the wrapper's matching overload, while the File overload below goes to the
	 * wrapper's File form.
	 */
	public String addDocument(String docData, byte[] docObjectArray, byte []videoFrameByteArray, UserInfoBean userInfo) throws RemoteException, ITMException;
	
	public String removeAttach(String docName, String refSer, String objName, String objnm, String biDockLvl, UserInfoBean userInfo) throws RemoteException, ITMException;
	
	public boolean isEditable(String refSer, String objName, UserInfoBean userInfo) throws ITMException;
	
	public String updateDocument(String docId, byte[] docObjectArray, UserInfoBean userInfo) throws RemoteException, ITMException;
	
	public String getDocumentName(String refSer, String docId) throws RemoteException, ITMException;
	
	public String getAttachmentsInfoList(String refSer, String refId, String docPath, UserInfoBean userInfo) throws RemoteException,ITMException;
	
	public boolean getAttachmentsInfo(String refId, String refSer, UserInfoBean userInfo) throws RemoteException,ITMException;

	/**
	 * method to update the document type
	 */
	public String updateDocumentType(HashMap dataMap,String callId)throws RemoteException, ITMException ;
	
	/**
	 * returns the document type
	 */
	public String getDocType(UserInfoBean userInfo) throws RemoteException,ITMException;
	 
	/**
	 * adds a document from a file
	 */
	public String addDocument(String docType, File file,String callId) throws RemoteException, ITMException;
	
	/**
	 * returns the document file of a doc id
	 */
	
	public String getDocumentFile(String docId, String callId) throws RemoteException, ITMException;	

	/**
	 * Declares only ITMException, unlike most methods here, as do isEditable and
	 * updateCountOfAttachments, so callers of these three need not handle RemoteException.
	 */
	public void updateAttachments(String refId, String refSer,
			boolean removeFlag, UserInfoBean userInfo) throws ITMException;

	public boolean isAuthorizedToDelete(String empCode, String profile_id,
			String user_id, String callID, String currWindowName, String transDB)
			throws RemoteException, ITMException;

	public String docAddedBy(String id, String value)
			throws RemoteException, ITMException;

	public String getMultiDocumentInfoList(String empCode, String profile_id,
			String user_id, String transDB) throws RemoteException,
			ITMException;

	/**
	 * When forwarding, the bean adds an empty string as a fifth argument for the wrapper's
	 * five-argument updateCountOfAttachments, and it passes the caller's Connection through as
	 * given.
	 */
	public void updateCountOfAttachments(String empCode, String profile_id,
			String user_id, Connection conn) throws ITMException;

	/**
	 * The bean forwards these eight values and adds null as the wrapper's ninth, UserInfoBean
	 * argument, so no user info travels with this call.
	 */
	public String removeMultiAttach(String empCode, String profile_id,
			String user_id, String buyerID, String fileUPFName, String callID,
			String currWindowName, String transDB) throws RemoteException, ITMException;
	
	public void updateRefId(String docId, String refId, UserInfoBean userInfo) throws RemoteException, ITMException;
	public void updateNoOfAttachmnets(String docId, String attachmentsCount, UserInfoBean userInfo) throws RemoteException, ITMException;
	public void updateDoc(String tablename, String empCode, String exfield4, String fieldVal, String exfield5, String docId, String imgPath, String docPath, String callID, UserInfoBean userInfo)throws RemoteException, ITMException;

	/**
	 * The value is stored in the wrapper of the client's own bean, for its later calls.
	 */
	public void setUserInfo(UserInfoBean userInfoBean);

	public UserInfoBean getUserInfo();
		
}
