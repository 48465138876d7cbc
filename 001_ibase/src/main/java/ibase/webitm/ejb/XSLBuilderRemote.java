/*
 * Remote business view of XSLBuilderEJB, with the same three buildXSLString overloads as the local
 * view. Under remote EJB semantics, arguments such as UserInfoBean and the HashMap are passed by
 * value, so changes made by the bean are not seen by the caller.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.Remote;

@Remote
public interface XSLBuilderRemote{

	public String buildXSLString(String oName, String oContext, String user_lang, String user_country, String pContext, String editFlag, String appCtxPath, UserInfoBean userInfo) throws RemoteException, ITMException;
	public String buildXSLString(String oName, String oContext, String user_lang, String user_country, String pContext, String editFlag, String appCtxPath, String profileIdRes, UserInfoBean userInfo) throws RemoteException, ITMException;
	public String buildXSLString(String oName, String oContext, String user_lang, String user_country, String pContext, String editFlag, String appCtxPath, HashMap<String, String> propEditorInfoMap, UserInfoBean userInfo) throws RemoteException, ITMException;
}
