package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.HashMap;

import javax.annotation.PostConstruct;
import javax.ejb.Stateful;

/**
 * Stateful session bean that forwards every call to one DocumentHandlerWrapperEJB instance,
 * exposed through both the remote and the local view; each client's bean keeps the user info it set.
 */
@Stateful
public class DocumentHandlerEJB implements DocumentHandlerRemote, DocumentHandlerLocal 
{
	/**
	 * Created directly with new, not injected, so container services such as injection do not
	 * reach the wrapper through this field.
	 */
	private DocumentHandlerWrapperEJB documentHandlerWrapper = null;

	/**
	 * The field is set here so the bean works even when no PostConstruct callback runs.
	 */
	public DocumentHandlerEJB() 
	{
		documentHandlerWrapper = new DocumentHandlerWrapperEJB();
	}

	/**
	 * Runs after construction and replaces the wrapper made in the constructor, so each bean
	 * instance ends up holding a fresh wrapper.
	 */
	@PostConstruct
	public void ejbCreate() 
	{
		documentHandlerWrapper = new DocumentHandlerWrapperEJB();
	}

	/**
	 * Empty lifecycle hooks; nothing needs to happen here.
	 */
	public void ejbRemove() 
	{
	}

	public void ejbActivate() 
	{
	}

	public void ejbPassivate() 
	{
	}

	// Releases the wrapped document handler.
	public void remove() 
	{
		// The null check keeps remove safe to call even if construction never set the wrapper.
		if (documentHandlerWrapper != null) 
		{
			documentHandlerWrapper.remove();
		}
	}

	/**
	 * method to get/retreive comment string of an object
	 */
	public String getComment(String refSer, String tranID, String transDB)
			throws RemoteException, ITMException {
		return documentHandlerWrapper.getComment(refSer, tranID, transDB);
	}

	/**
	 * method to get/retreive document list and other document related info associated with an object id and ref ser
	 */	
	public String getDocumentInfoList(String refSer, String tranID,
			String refCol, String transDB) throws RemoteException, ITMException {
		return documentHandlerWrapper.getDocumentInfoList(refSer, tranID, refCol, transDB);
	}

	/**
	 * method to insert/update comment for an object
	 */
	public String saveComment(String refSer, String tranID,
			String commentText, String userCode, String transDB)
			throws RemoteException, ITMException {
		return documentHandlerWrapper.saveComment(refSer, tranID, commentText, userCode, transDB);
	}

	/**
	 * method to get/retreive a document
	 */
	public byte[] getDocument(String docId, UserInfoBean userInfo)
			throws RemoteException, ITMException {
		return documentHandlerWrapper.getDocument(docId, userInfo);
	}
	
	/**
	 * Document is retreived and returned in form of InputStream, which the caller closes once the document 
	 * has been read.
	 */
	@Override
	public InputStream getDocumentInputStream(String docId, String content,
			UserInfoBean userInfo, String docFrom, String docHandlerLink)
			throws RemoteException, ITMException {
		return documentHandlerWrapper.getDocumentInputStream(docId, content, userInfo, docFrom, docHandlerLink);
	}

	/**
	 * method to remove/delete an attched document of an object
	 */
	public String removeAttach(String docId, String refSer, String refId,
			String objName, String refCol, UserInfoBean userInfo)
			throws RemoteException, ITMException {
		return documentHandlerWrapper.removeAttach(docId, refSer, refId, objName, refCol, userInfo);
	}
	
	/**
	 * Forwards the field input details of a document, with the tran code given in docUpdTran, to
	 * the wrapper.
	 */
	public String updateFieldInputDetails(String docId, String docData, String docUpdTran, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		return documentHandlerWrapper.updateFieldInputDetails(docId, docData, docUpdTran, userInfo);
	}

	/**
	 * method to get/retreive name of a document 
	 */
	public String getDocumentName(String docId, String transDB)
			throws RemoteException, ITMException {
		return documentHandlerWrapper.getDocumentName(docId, transDB);
	}

	/**
	 * method to get/retreive list of attached document of an object
	 */
	public String getAttachmentsInfoList(String refSer, String refID,
			String objName, UserInfoBean userInfo) throws RemoteException,
			ITMException {
		return documentHandlerWrapper.getAttachmentsInfoList(refSer, refID, objName, userInfo);
	}

	/**
	 * 
	 * to get/retreive list of attached document count of an object
	 */
	public boolean getAttachmentsInfo(String refId, String refSer, UserInfoBean userInfo) throws RemoteException, ITMException 
	{
		return documentHandlerWrapper.getAttachmentsInfo(refId, refSer, userInfo);
	}
	
	/**
	 * Tells whether the object named by id and value may be edited for the given user; the answer
	 * comes from the wrapper.
	 */
	@Override
	public boolean isEditable(String id, String value, UserInfoBean userInfo) 
			throws ITMException 
	{
		return documentHandlerWrapper.isEditable(id, value, userInfo);
	}

	
	/**
	 * method to update the document type
	 */
	@Override
	public String updateDocumentType(HashMap dataMap, String transDB)
			throws RemoteException, ITMException {
		return documentHandlerWrapper.updateDocumentType(dataMap,transDB);
	}

	/**
	 * returns the document type
	 */
	@Override
	public String getDocType(UserInfoBean userInfo) throws RemoteException,ITMException {
		return documentHandlerWrapper.getDocType(userInfo);
	}
	/**
	 * adds a document from a file
	 */
	@Override
	public String addDocument(String docType, File fileName,String transDB) throws RemoteException,ITMException {
		return documentHandlerWrapper.addDocument(docType,fileName,transDB);
	}
	/**
	 * returns the document file of a doc id
	 */
	@Override
	public String getDocumentFile(String docId, String transDB) throws RemoteException,ITMException {
		return documentHandlerWrapper.getDocumentFile(docId,transDB);
	}

	/**
	 * update attachment details of an object
	 */
	@Override
	public void updateAttachments(String refId, String refSer, boolean removeFlag, UserInfoBean userInfo) throws ITMException 
	{
		documentHandlerWrapper.updateAttachments(refId, refSer, removeFlag, userInfo);
	}

	/**
	 * Checks whether the given employee, profile and user may delete in the current window of the
	 * given call.
	 */
	@Override
	public boolean isAuthorizedToDelete(String empCode, String profile_id, String user_id, String callID, String currWindowName, String transDB) throws RemoteException, ITMException 
	{
		return documentHandlerWrapper.isAuthorizedToDelete(empCode, profile_id, user_id, callID, currWindowName, transDB);
	}

	/**
	 * Returns who added the document named by id and value.
	 */
	@Override
	public String docAddedBy(String id, String value) throws RemoteException, ITMException 
	{
		return documentHandlerWrapper.docAddedBy(id, value);
	}

	/**
	 * Returns the document list shared by an employee, profile and user in the given database.
	 */
	@Override
	public String getMultiDocumentInfoList(String empCode, String profile_id, String user_id, String transDB) throws RemoteException, ITMException 
	{
		return documentHandlerWrapper.getMultiDocumentInfoList(empCode, profile_id, user_id, transDB);
	}

	/**
	 * The wrapper takes an extra chgTerm argument; an empty string is always passed for it from
	 * here.
	 */
	@Override
	public void updateCountOfAttachments(String empCode, String profile_id, String user_id, Connection conn) throws ITMException 
	{
		documentHandlerWrapper.updateCountOfAttachments(empCode, profile_id, user_id, conn, "");
	}

	/**
	 * The wrapper takes a UserInfoBean as its last argument; null is always passed for it from
	 * here.
	 */
	@Override
	public String removeMultiAttach(String empCode, String profile_id,
			String user_id, String buyerID, String fileUPFName, String callID,
			String currWindowName, String transDB) throws RemoteException, ITMException 
	{
		return documentHandlerWrapper.removeMultiAttach(empCode, profile_id, user_id, buyerID, fileUPFName, callID, currWindowName, transDB,null);
	}	

	/**
	 * Removes the employee's entries from the content library; this method is not declared in
	 * either interface, so it is only reachable on the bean class itself.
	 */
	public String removeFromContentLibrary(String empCode, UserInfoBean userInfo) 
			throws RemoteException, ITMException
	{
		return documentHandlerWrapper.removeFromContentLibrary(empCode, userInfo);
	}	
	
	/**
	 * 
	 * updates attachments of an object
	 */
	@Override
	public void updateRefId(String docId, String refId, UserInfoBean userInfo) throws RemoteException, ITMException 
	{
		documentHandlerWrapper.updateRefId(docId, refId, userInfo);
	}

	/**
	 * attachmentsCount is passed on as a String exactly as given, without being parsed here.
	 */
	@Override
	public void updateNoOfAttachmnets(String docId, String attachmentsCount, UserInfoBean userInfo) throws RemoteException, ITMException {
		documentHandlerWrapper.updateNoOfAttachmnets(docId, attachmentsCount, userInfo);
	}

	/**
	 * Every argument is passed on in the same order, so callers must keep the order of the
	 * interface declaration.
	 */
	@Override
	public void updateDoc(String tablename, String empCode, String exfield4,
			String fieldVal, String exfield5, String docId, String imgPath,
			String docPath, String callID, UserInfoBean userInfo)
			throws RemoteException, ITMException {
		
		documentHandlerWrapper.updateDoc(tablename, empCode, exfield4, fieldVal,
				exfield5, docId, imgPath,
				docPath, callID, userInfo);
		
	}

	/**
	 * The user info is held by this bean's wrapper, for the later calls of the same client.
	 */
	@Override
	public void setUserInfo(UserInfoBean userInfoBean) 
	{
		documentHandlerWrapper.setUserInfo(userInfoBean);
	}

	@Override
	public UserInfoBean getUserInfo() 
	{
		return documentHandlerWrapper.getUserInfo();
	}

	/**
	 * Adds a document from raw bytes, with optional video frame bytes, and returns the wrapper's
	 * result.
	 */
	@Override
	public String addDocument(String docType, byte[] fileName, byte[] videoFrameByteArray, UserInfoBean userInfo)
			throws RemoteException, ITMException 
	{
		return documentHandlerWrapper.addDocument(docType,fileName,videoFrameByteArray, userInfo);
	}

	/**
	 * Replaces the stored content of the document docId with docData.
	 */
	@Override
	public String updateDocument(String docId, byte[] docData, UserInfoBean userInfo)
			throws RemoteException, ITMException {
		return documentHandlerWrapper.updateDocument(docId, docData, userInfo);
	}
}
