package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

/**
 * Local view of ITMFreeFormEJB: the blank add form and the view form of a free-form object.
 */
@Local
public interface ITMFreeFormLocal
{
	/**
	 * Blank add form of object objName as a string; failures arrive as ITMException.
	 */
	public String getBlankAddForm(String objName, String objContext, String xmlFileName, String reqParamStr, UserInfoBean userInfo) throws RemoteException, ITMException;

	/**
	 * View form of object objName as a string, with the same arguments as the add form.
	 */
	public String getViewFreeForm(String objName, String objContext, String xmlFileName, String reqParamStr, UserInfoBean userInfo) throws RemoteException, ITMException;
}
