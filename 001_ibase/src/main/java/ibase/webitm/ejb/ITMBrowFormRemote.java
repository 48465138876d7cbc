package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

/**
 * Remote view of ITMBrowFormEJB: the browse form of an object as XML.
 */
@Remote
public interface ITMBrowFormRemote
{
	/**
	 * Same signature as ITMBrowFormLocal.getBrowForm, so one bean can serve both views.
	 */
	public String getBrowForm(String objName, String objContext, String xmlFileName, String reqParamStr, UserInfoBean userInfo) throws RemoteException, ITMException;
}
