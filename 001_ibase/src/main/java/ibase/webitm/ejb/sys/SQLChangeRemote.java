/*
 * Declares the remote business interface of the SQLChange component, extending ValidatorRemote.
 * Its signatures match those of SQLChangeLocal one for one. wfValData validates and itemChanged
 * reacts to a field change. Each accepts its three documents either as XML strings or as DOM
 * Documents, together with objContext, editFlag and xtraParams.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

/**
 * Remote view of the SQLChange validator component.
 */
@Remote
public interface SQLChangeRemote extends ValidatorRemote
{
	public String wfValData() throws RemoteException, ITMException;

	public String itemChanged() throws RemoteException, ITMException;

	/**
	 * The String and Document overloads carry the same arguments; only the form of the documents
	 * differs.
	 */
	public String itemChanged(String xmlString, String xmlString1, String xmlString2, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;

	public String itemChanged(Document dom, Document dom1, Document dom2, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;

	public String wfValData(String xmlString, String xmlString1, String xmlString2, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException;

	public String wfValData(Document dom, Document dom1, Document dom2, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException;
}
