/*
 * Local business view of XSLBuilderEJB for callers in the same application. It declares the three
 * buildXSLString overloads, which differ only in what comes before userInfo: nothing extra, a
 * profile string, or a property/editor map.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.Local;

@Local
public interface XSLBuilderLocal{

	public String buildXSLString(String oName, String oContext, String user_lang, String user_country, String pContext, String editFlag, String appCtxPath, UserInfoBean userInfo) throws RemoteException, ITMException;
	/**
	 * The profile string may be "profile~~SEP~~editor".
	 */
	public String buildXSLString(String oName, String oContext, String user_lang, String user_country, String pContext, String editFlag, String appCtxPath, String profileIdRes, UserInfoBean userInfo) throws RemoteException, ITMException;
	public String buildXSLString(String oName, String oContext, String user_lang, String user_country, String pContext, String editFlag, String appCtxPath, HashMap<String, String> propEditorInfoMap, UserInfoBean userInfo) throws RemoteException, ITMException;
}
