/*
 * Declares the local business view of the collaboration validator bean. It has three overloads
 * each of wfValData and itemChanged: a no-argument form, a form that takes raw XML strings and a
 * form that takes parsed DOM documents.
 */
package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface CollaborateGWTLocal extends ValidatorLocal{

	public String wfValData() throws RemoteException,ITMException;

	public String wfValData(Document dom, Document dom1, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException;

	public String wfValData(String xmlString, String xmlString1,String objContext, String editFlag, String xtraParams) throws RemoteException,ITMException;

	public String itemChanged() throws RemoteException,ITMException;
	
	public String itemChanged(String xmlString, String xmlString1, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException,ITMException;

	public String itemChanged(Document dom, Document dom1, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;

}
