/*
 * Remote-client EJB view with the same four String-returning link methods as LinkControllerLocal,
 * each declaring RemoteException and ITMException.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface LinkControllerRemote
{
	public String save2DB(String actionId,  String tranId, String linkText,String ls_edit_flg, UserInfoBean userInfo)   throws RemoteException,ITMException;

	/**
	 * The only method here that takes no UserInfoBean.
	 */
	public String viewTransactionDetails(String actionId, String currAppName, String tranId, String keyFldXml , String buttonId, String xtraParams) throws RemoteException, ITMException;
	
	public String getLinkInfo(String actionId,String tranId, UserInfoBean userInfo) throws RemoteException, ITMException;
	/**
	 * Extends the three-argument getLinkInfo with info_level before the UserInfoBean.
	 */
	public String getLinkInfo(String actionId,String tranId,String info_level,UserInfoBean userInfo) throws RemoteException, ITMException;
	
}
