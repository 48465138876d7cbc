/*
 * Remote-client EJB view of the same three operations as ITMXformLocal. getPopHelpFields declares
 * plain Exception, and setUserInfo declares only RemoteException.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface ITMXformRemote
{
public String getPopHelpFields(String colname, UserInfoBean userInfo)throws RemoteException,Exception;
public void setUserInfo(String userId, String editorId)throws RemoteException;
public String getDetailXMLDomString( String tblName , String colName , String dataString , String tabName , String appCode, UserInfoBean userInfo ) throws RemoteException,ITMException;
}
