package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

/**
 * Remote view of ITMFreeFormEJB: the blank add form and the view form of a free-form object.
 */
@Remote
public interface ITMFreeFormRemote
{
	/**
	 * Same contract as the local view; a remote caller can also see RemoteException.
	 */
	public String getBlankAddForm(String objName, String objContext, String xmlFileName, String reqParamStr, UserInfoBean userInfo) throws RemoteException, ITMException;

	/**
	 * View form of object objName, with the same arguments as getBlankAddForm.
	 */
	public String getViewFreeForm(String objName, String objContext, String xmlFileName, String reqParamStr, UserInfoBean userInfo) throws RemoteException, ITMException;
}
