/*
 * Declares the remote EJB view of TrackSetMaster on top of ValidatorRemote, repeating the
 * XML-string and DOM overloads of wfValData and itemChanged so callers outside the container reach
 * the same validation and field-change logic; every call may raise RemoteException or
 * ITMException.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

/**
 *  Remote interface for Enterprise Bean: TrackSetMaster      
 */

@Remote
public interface TrackSetMasterRemote extends ValidatorRemote {

	public String wfValData(String xmlString, String xmlString1, String xmlString2, String currentColumn, String tranId, String xtraParams) 
			throws RemoteException, ITMException; 
	
	public String wfValData(Document dom, Document dom1, Document dom2, String currentColumn, String tranId, String xtraParams)
			throws RemoteException, ITMException;

	/**
	 * itemChanged takes four documents plus an objContext, one document more than wfValData.
	 */
	public String itemChanged(String xmlString, String xmlString1, String xmlString2, String xmlString3, String currentColumn, String tranId, String xtraParams, String objContext)
			throws RemoteException, ITMException; 
	
	public String itemChanged(Document dom, Document dom1, Document dom2,	Document dom3, String currentColumn, String tranId,	String xtraParams, String objContext)
			throws RemoteException, ITMException;
	
	
}
