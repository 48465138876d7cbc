/*
 * Remote view with the same twelve signatures as ArgumentLocal, for clients that reach the bean
 * through a remote reference. Its three getArguments and three getColumnsInfo forms differ by
 * adding a UserInfoBean, a raw HashMap of defaults and, for getColumnsInfo, a windowClicked
 * string.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.Remote;

/**
 * Exposes the bean through a remote reference.
 */
@Remote
public interface ArgumentRemote {
	
	public String getArguments(String xtraParams)   throws RemoteException, ITMException;
	public String getArguments(String xtraParams,UserInfoBean userInfo)   throws RemoteException, ITMException;
	public String getColumnsInfo(String tableName)  throws RemoteException, ITMException;
	public String getWinName(String tranId,UserInfoBean userInfo)  throws RemoteException, ITMException;
	public String getPeriodInfo(UserInfoBean userInfo) throws RemoteException, ITMException;
	public String getPrdCode(UserInfoBean userInfo)throws RemoteException, ITMException;
	public String saveFilter(String winModule,String winName,String filterCode,String filterStr,String filterValue,UserInfoBean userInfo)throws RemoteException, ITMException;
	public String deleteFilter(String winModule,String winName,String filterCode,UserInfoBean userInfo)throws RemoteException, ITMException;
	/**
	 * Default values travel as a raw HashMap, whose key and value types the compiler does not
	 * check.
	 */
	public String getColumnsInfo(String tableName,HashMap defValues)  throws RemoteException, ITMException;
	public String getArguments(String xtraParams,UserInfoBean userInfo,HashMap defValues)   throws RemoteException, ITMException;
	public String getColumnsInfo(String tableName,HashMap defValues,String windowClicked)  throws RemoteException, ITMException;
	/**
	 * Declares only ITMException. Callers see no RemoteException declared on this method.
	 */
	public HashMap createDefValueMap(String tranWinId,UserInfoBean userInfo) throws ITMException;
}//ArgumentRemote
