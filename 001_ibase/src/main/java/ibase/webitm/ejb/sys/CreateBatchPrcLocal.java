/*
 * Local EJB contract extending ProcessLocal. Its process overloads take header and detail data,
 * either as strings or as DOM documents, plus a window name and extra parameters, and its getData
 * overloads add a transaction id.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ProcessLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface CreateBatchPrcLocal extends ProcessLocal {
   public String process() throws RemoteException,ITMException;
	public String process(Document headerDom,Document detailDom, String windowName,String xtraParams) throws RemoteException,ITMException;
public String process(String headerPart,String detailPart, String windowName,String xtraParams) throws RemoteException,ITMException;
     /**
      * Unlike process, getData takes no window name, and the transaction id comes last in both
      * overloads.
      */
     public String getData(String headerPart,String detailPart,String xtraParams,String tranId) throws RemoteException ,ITMException;
     public String getData(Document headerDom,Document detailDom,String xtraParams,String tranId) throws RemoteException ,ITMException;
}
