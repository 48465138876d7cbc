/*
 * Validator-style contract declared without a supertype or an EJB annotation, offering
 * no-argument, String and DOM Document forms of wfValData and itemChanged. Each typed overload
 * takes three documents (header, detail and a third one) before the edit or item-change arguments
 * and the extra parameters.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface DeviceAuthenticationLocal
{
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
