/*
 * Declares the in-process EJB view for transaction links: saving link text, viewing transaction
 * details and reading link info. All four methods return String and declare RemoteException and
 * ITMException.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface LinkControllerLocal
{
	/**
	* To Save the tran details into database
	*/
	public String save2DB(String actionId,  String tranId, String linkText, String ls_edit_flg, UserInfoBean userInfo )   throws RemoteException,ITMException;

	/**
	 * The only method here without a UserInfoBean parameter.
	 */
	public String viewTransactionDetails(String actionId, String currAppName,  String tranId, String keyFldXml, String buttonId, String xtraParams) throws RemoteException, ITMException;
	
	public String getLinkInfo(String actionId,String tranId, UserInfoBean userInfo) throws RemoteException, ITMException;
	/**
	 * The getLinkInfo overload that adds info_level between tranId and the UserInfoBean.
	 */
	public String getLinkInfo(String actionId,String tranId,String info_level,UserInfoBean userInfo) throws RemoteException, ITMException;
}
