/*
 * EJB @Local view of user menu operations: two makeXMLRetJS overloads (menu id with language and
 * context path, or with application name, language and UserInfoBean), getJSstr by menu and user,
 * and remove.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface UserMenuLocal {

	public String makeXMLRetJS(String menuID, String lang,
			String contextPath) throws RemoteException, ITMException;

	public String getJSstr(String menuID, String userID) throws RemoteException,
			ITMException;

	public void remove();

	public String makeXMLRetJS(String menuId, String appName, String lang, UserInfoBean userInfo)
			throws RemoteException, ITMException;

}
