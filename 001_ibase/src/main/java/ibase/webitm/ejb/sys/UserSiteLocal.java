/*
 * Local EJB view of a user-site validator extending ValidatorLocal, with wfValData and itemChanged
 * each offered for XML strings and for DOM Documents; itemChanged takes the changed column name in
 * currentColumn alongside objContext, editFlag and xtraParams.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface UserSiteLocal extends ValidatorLocal{

	public String wfValData(String xmlString, String xmlString1, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException; 
	
	public String wfValData(Document dom, Document dom1, String objContext, String editFlag, String xtraParams)
			throws RemoteException, ITMException; 

	public String itemChanged(String xmlString, String xmlString1, String objContext, String currentColumn, String editFlag, String xtraParams)
			throws RemoteException, ITMException; 
	
	public String itemChanged(Document dom, Document dom1, String objContext,	String currentColumn, String editFlag, String xtraParams)
			throws RemoteException, ITMException;
	
}
