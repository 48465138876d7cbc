/*
 * Declares the remote business view of the collaboration validator bean. It exposes the same
 * no-argument, XML-string and DOM-document overloads of wfValData and itemChanged as the local
 * view, so remote callers get the same validation and pre-fill behaviour.
 */
package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface CollaborateGWTRemote extends ValidatorRemote{

	public String wfValData() throws RemoteException,ITMException;

	public String wfValData(Document dom, Document dom1, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException;

	public String wfValData(String xmlString, String xmlString1,String objContext, String editFlag, String xtraParams) throws RemoteException,ITMException;

	public String itemChanged() throws RemoteException,ITMException;

	public String itemChanged(String xmlString, String xmlString1, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException,ITMException;

	public String itemChanged(Document dom, Document dom1, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;
}
