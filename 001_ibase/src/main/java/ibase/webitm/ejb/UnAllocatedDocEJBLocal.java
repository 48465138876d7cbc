/*
 * Local business view for document handling, returning maps keyed by String to lists of Strings.
 * Local calls pass arguments by reference, so updateDocTransactionLink works on the caller's own
 * Connection object.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Map;

import javax.ejb.Local;

/**
 * Interface defination
 */
@Local
public interface UnAllocatedDocEJBLocal {
	
	public Map<String,ArrayList<String>> addDocument() throws ITMException ;

	/**
	 * Returns void, so whatever it finds reaches the caller only through bean state or side
	 * effects, not a return value.
	 */
	void isDocumentExist(String docId, String type); 
	
	public Map<String,ArrayList<String>> appendDocument();

	/**
	 * Declares ITMException here, while the remote view's getDocumentList declares no checked
	 * exception.
	 */
	public void getDocumentList(String Type)throws ITMException;

	public void removeDocument(String docId,String tranId);

	public Map<String,ArrayList<String>> appendDocument(String docId,String type)throws ITMException;

	public String getDocumentTime();

	public String updateDocTransactionLink(String documentNo, String tranType,
			String tranFld, String forCall, String vchNo,Connection conn,
			UserInfoBean objContext) throws RemoteException, ITMException;
}
