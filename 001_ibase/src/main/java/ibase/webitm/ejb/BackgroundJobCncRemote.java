/*
 * Remote EJB view of the job-cancel action handler, listing the same three actionHandler overloads
 * for callers outside the local container.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface BackgroundJobCncRemote extends ActionHandlerRemote
{
	public  String actionHandler() throws RemoteException,ITMException;
	public  String actionHandler( String tranID, String xtraParams, String forcedFlag)throws RemoteException,ITMException;
	public  String actionHandler( String tranID, String xtraParams, String forcedFlag,UserInfoBean userInfo)throws RemoteException,ITMException;
}
