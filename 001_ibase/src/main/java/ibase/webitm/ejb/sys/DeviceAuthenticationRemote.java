/*
 * Declares the same six signatures as DeviceAuthenticationLocal, but extends ValidatorLocal.
 * wfValData and itemChanged each come in no-argument, String and DOM Document forms. The typed
 * forms take three documents (header, detail and a third) ahead of the edit flag and option, or
 * ahead of the changed item, column name and value, with extra parameters last.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface DeviceAuthenticationRemote extends ValidatorLocal {

		public String wfValData() throws RemoteException, ITMException;

		public String wfValData(String headerdom, String itemdom, String headerdom2,
				String editflag, String editOpt, String xtraParams)
						throws RemoteException, ITMException;

		public String wfValData(Document hdrDom, Document itemdom, Document hdrDom2,
				String editflag, String editOpt, String xtraParams)
		throws RemoteException, ITMException;

		public String itemChanged() throws RemoteException, ITMException;

		public String itemChanged(String headerdom, String detDom, String headerdom2,
				String item_changed, String itemColName, String itemValue,
				String xtraParams)
						throws RemoteException, ITMException;
		public String itemChanged(Document headerdom, Document detDom,Document sysText, String item_changed, String itemColName, String itemValue, String xtraParams)throws RemoteException, ITMException;


}
