/*
 * Remote-side counterpart of the user-rights process interface, declaring on ProcessRemote the
 * same no-argument, Document and XML-string process overloads and the two getData overloads as the
 * local view.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ProcessRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface UserRightsPrcRemote extends ProcessRemote{
	public String process() throws RemoteException, ITMException; 
	
	public String process(Document dom, Document dom1, String tran_id, String objContext) 
			throws RemoteException, ITMException; 
	public String process(String xmlStr, String xmlExtra, String tranId,
			String xtraParams) throws RemoteException, ITMException; 


	public String getData(String xmlStr, String xmlExtra, String tranId, String xtraParams)
			throws RemoteException, ITMException; 


	public String getData(Document dom, Document dom2, String tranId,
			String xtraParams) throws RemoteException, ITMException; 

}
