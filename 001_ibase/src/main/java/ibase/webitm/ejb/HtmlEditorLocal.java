/*
 * Local EJB view of an HTML editor bean: one call turns a window's data into a string, the other
 * takes an update query and reports a boolean.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface HtmlEditorLocal {
	public String htmlEditorProcessData(String windowName, String data, UserInfoBean userInfo)throws RemoteException,  ITMException ;
	public boolean updateRecord(String updateQuery, String transDB, String inputData, UserInfoBean userInfo) throws RemoteException,ITMException;
}
