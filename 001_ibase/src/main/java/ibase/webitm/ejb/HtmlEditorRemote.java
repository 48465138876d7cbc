/*
 * Remote EJB view with the same two calls as the local view, for clients outside the container,
 * each able to raise RemoteException or ITMException.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface HtmlEditorRemote {
	public String htmlEditorProcessData(String windowName, String data, UserInfoBean userInfo)throws RemoteException,  ITMException ;
	public boolean updateRecord(String updateQuery, String transDB, String inputData, UserInfoBean userInfo) throws RemoteException,ITMException;
}
