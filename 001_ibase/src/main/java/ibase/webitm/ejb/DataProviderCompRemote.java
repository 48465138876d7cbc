/*
 * Remote view implemented by DataProviderComp, with the same getData and valData signatures as the
 * local view; both methods also declare RemoteException.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface DataProviderCompRemote {	
	String getData(String objName, String eventCode, String tranObject, String xtraparams ,UserInfoBean userInfo) throws RemoteException,ITMException;
	String valData(String objName, String eventCode, String tranObject, String xtraparams ,UserInfoBean userInfo) throws RemoteException,ITMException;
}
