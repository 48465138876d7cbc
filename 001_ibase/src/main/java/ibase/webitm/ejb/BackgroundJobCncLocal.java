/*
 * Local EJB view of the job-cancel action handler, listing the three actionHandler overloads that
 * in-process callers can invoke on the bean.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface BackgroundJobCncLocal extends ActionHandlerLocal
{
	public  String actionHandler() throws RemoteException,ITMException;
	public  String actionHandler( String tranID, String xtraParams, String forcedFlag)throws RemoteException,ITMException;
	public  String actionHandler( String tranID, String xtraParams, String forcedFlag,UserInfoBean userInfo)throws RemoteException,ITMException;
}
