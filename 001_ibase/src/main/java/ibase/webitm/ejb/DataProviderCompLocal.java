/*
 * Local view implemented by DataProviderComp: getData and valData take an object name, event code,
 * transaction object string, extra parameters and user context, and return a String.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface DataProviderCompLocal {	
	String getData(String objName, String eventCode, String tranObject, String xtraParams ,UserInfoBean userInfo) throws RemoteException,ITMException;
	String valData(String objName, String eventCode, String tranObject, String xtraParams ,UserInfoBean userInfo) throws RemoteException,ITMException;	

}
