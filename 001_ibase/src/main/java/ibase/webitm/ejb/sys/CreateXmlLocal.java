/*
 * Local validator contract extending ValidatorLocal, with wfValData and itemChanged each offered
 * in a no-argument form, a String form and a DOM Document form. The String and Document overloads
 * take the same arguments in the same order: header and detail data, then the edit context for
 * wfValData or the changed item, column name and new value for itemChanged, with extra parameters
 * last.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface CreateXmlLocal extends ValidatorLocal {
 public String wfValData() throws RemoteException, ITMException;
 public String wfValData(String headerdom, String itemdom,
         String objContext, String editFlag,String xtraParams)
 throws RemoteException, ITMException;

 public String wfValData(Document hdrDom,Document itemdom,
     String objContext, String editFlag,String xtraParams)
     throws RemoteException, ITMException;

 public String itemChanged() throws RemoteException,ITMException;

 public String itemChanged(String headerdom, String detDom, String item_changed, String colNam, String newValue,String xtraParams) throws RemoteException, ITMException;
 public String itemChanged(Document headerdom, Document detDom, String item_changed, String colNam, String newValue, String xtraParams) throws RemoteException, ITMException;

}
