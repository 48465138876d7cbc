/*
 * Remote view declaring the same members as the local one. Arguments are serialized, and
 * getDocumentList here declares no checked exception. Its two appendDocument overloads differ only
 * by taking zero or two Strings.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Map;

import javax.ejb.Remote;

/**
 * Interface defination
 */
@Remote
public interface UnAllocatedDocEJBRemote {
	public Map<String,ArrayList<String>> addDocument() throws ITMException ;

	void isDocumentExist(String docId, String type); 
	
	public Map<String,ArrayList<String>> appendDocument();
	
	/**
	 * Unlike the local declaration, this version declares no checked exception, so an
	 * implementation cannot throw ITMException through it.
	 */
	public void getDocumentList(String Type);

	public void removeDocument(String docId,String tranId);

	public Map<String,ArrayList<String>> appendDocument(String docId,String type)throws ITMException;
	
	public String getDocumentTime(); 
	
	public String updateDocTransactionLink(String documentNo, String tranType,
			String tranFld, String forCall, String vchNo,Connection conn,
			UserInfoBean objContext) throws RemoteException, ITMException;
}
