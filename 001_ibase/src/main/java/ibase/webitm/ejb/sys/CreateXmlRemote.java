/*
 * Remote validator contract extending ValidatorRemote, with no-argument, String and DOM Document
 * forms of wfValData and itemChanged. The typed overloads take header and item or detail data
 * first. Then wfValData takes an edit flag and an edit option, while itemChanged takes the changed
 * item, column name and new value, with extra parameters always last.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface CreateXmlRemote extends ValidatorRemote{
	 public String wfValData() throws RemoteException, ITMException;

	 public String wfValData(String headerdom,String itemdom,
	       String editflag,String editOpt,String xtraParams) throws RemoteException
	       , ITMException; 
	 public String wfValData(Document headerdom,Document itemdom,
	       String editflag,String editOpt,String xtraParams) throws RemoteException, 
	       ITMException; 
	 public String itemChanged() throws RemoteException,ITMException;
	 public String itemChanged(String headerdom, String detDom, String item_changed
	     , String colNam, String newValue,String xtraParams) throws RemoteException,
	     ITMException;

	 public String itemChanged(Document headerdom, Document detDom, String item_changed
	     , String colNam, String newValue,String xtraParams) throws RemoteException, 
	     ITMException;

}
