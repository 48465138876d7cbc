/*
 * Remote business view with the same two calls as the local view, letting clients outside the
 * container fetch filtered actions and form counts.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface ITMActionsRemote {
	public String getFilteredActions(String objName, String objContext, String editFlag, String profileID, String userLevel, String objType, UserInfoBean userInfo) throws RemoteException,ITMException;
	public int getContextSize(String objName, UserInfoBean userInfo) throws ITMException;  
}
