/*
 * Declares the local business interface of the SQLChange component, on top of what ValidatorLocal
 * already declares. There are no-argument forms of wfValData and itemChanged. Each also has
 * overloads that take the three documents either as XML strings or as parsed DOM Documents, with
 * the form number (objContext), edit flag and extra parameters.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

/**
 * Local view of the SQLChange validator component.
 */
@Local
public interface SQLChangeLocal extends ValidatorLocal
{
	public String wfValData() throws RemoteException, ITMException;

	public String itemChanged() throws RemoteException, ITMException;

	/**
	 * Only the itemChanged overloads take currentColumn, the field whose change is being handled.
	 */
	public String itemChanged(String xmlString, String xmlString1, String xmlString2, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;

	public String itemChanged(Document dom, Document dom1, Document dom2, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;

	public String wfValData(String xmlString, String xmlString1, String xmlString2, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException;

	public String wfValData(Document dom, Document dom1, Document dom2, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException;
}
