/*
 * Local EJB view of a user-rights process, extending ProcessLocal with process and getData entry
 * points; process has a no-argument form, and both process and getData accept their input as XML
 * strings or as DOM Documents.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ProcessLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface UserRightsPrcLocal extends ProcessLocal
	{
		public String process() throws RemoteException, ITMException; 
		
		public String process(Document dom, Document dom1, String tran_id, String objContext) 
				throws RemoteException, ITMException; 

		public String process(String xmlStr, String xmlExtra, String tranId,	String xtraParams) throws RemoteException, ITMException; 


		public String getData(String xmlStr, String xmlExtra, String tranId, String xtraParams)
				throws RemoteException, ITMException; 


		public String getData(Document dom, Document dom2, String tranId,String xtraParams) 
				throws RemoteException, ITMException; 

	}
