/*
 * Declares the local EJB view of TrackSetMaster, extending ValidatorLocal with validation
 * (wfValData) and field-change (itemChanged) entry points. Each entry point takes its form data
 * either as raw XML strings or as parsed DOM Documents, with the trailing column, tranId and
 * xtraParams arguments in the same order for both forms.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

/**
 *  LOCAL interface for Enterprise Bean: TrackSetMaster      
 */

@Local
	public interface TrackSetMasterLocal extends ValidatorLocal {

	/**
	 * Only this local view declares a no-argument wfValData; the remote view has no such method.
	 */
	public String wfValData() throws RemoteException, ITMException; 

	public String wfValData(String xmlString, String xmlString1, String xmlString2, String currentColumn, String tranId, String xtraParams)
			throws RemoteException, ITMException;

	public String wfValData(Document dom, Document dom1, Document dom2, String currentColumn, String tranId, String xtraParams)
			throws RemoteException, ITMException;

	public String itemChanged(String xmlString, String xmlString1, String xmlString2, String xmlString3, String currentColumn, String tranId, String xtraParams, String objContext)
			throws RemoteException, ITMException; 

	public String itemChanged(Document dom, Document dom1, Document dom2, Document dom3, String currentColumn,	String tranId, String xtraParams, String objContext)
			throws RemoteException, ITMException; 
}
