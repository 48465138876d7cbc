/*
 * Declares three in-process EJB operations returning pop-help fields and detail XML as Strings.
 * getPopHelpFields declares plain Exception, so callers must catch or propagate Exception itself.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface ITMXformLocal
{
public String getPopHelpFields(String colname, UserInfoBean userInfo)throws RemoteException,Exception;
public void setUserInfo(String userId, String editorId)throws RemoteException;
public String getDetailXMLDomString( String tblName , String colName , String dataString , String tabName , String appCode, UserInfoBean userInfo ) throws RemoteException,ITMException;
}
