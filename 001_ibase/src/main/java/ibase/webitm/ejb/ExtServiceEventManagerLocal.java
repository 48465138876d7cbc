/*
 * Local business interface of the system event manager bean, exposing executeSystemEvent to
 * callers in the same application.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

 @Local
 public interface ExtServiceEventManagerLocal 
{
	public String executeSystemEvent (String objName, String eventCode, String serviceParam1, String serviceParam2, String serviceParam3, String serviceParam4, String xtraParams, String userInfo, UserInfoBean userInfobean ) throws RemoteException, ITMException;
}
