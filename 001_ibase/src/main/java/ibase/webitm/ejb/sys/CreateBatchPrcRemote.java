/*
 * Remote counterpart of CreateBatchPrcLocal, extending ProcessRemote with the same five
 * signatures: a no-argument process, process over header and detail strings or DOM documents with
 * window name and extra parameters, and getData keyed by a transaction id.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ProcessRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface CreateBatchPrcRemote extends ProcessRemote {
	    
	    public String process() throws RemoteException,ITMException;
	    public String process(Document headerDom,Document detailDom, String windowName,String xtraParams) throws RemoteException,ITMException;
	public String process(String headerPart,String detailPart, String windowName,String xtraParams) throws RemoteException,ITMException;
	     public String getData(String headerPart,String detailPart,String xtraParams,String tranId) throws RemoteException ,ITMException;
	     public String getData(Document headerPart,Document detailDom,String xtraParams,String tranId) throws RemoteException ,ITMException;
}
