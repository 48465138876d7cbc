/*
 * Local view of a bean whose methods take extra parameters, table names, transaction and window
 * ids and filter codes, mostly together with a UserInfoBean, and return strings. getArguments and
 * getColumnsInfo each come in three forms, and the later forms add a raw HashMap of defaults. It
 * lists the same twelve signatures as ArgumentRemote.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.Local;

/**
 * Exposes the bean to callers in the same application.
 */
@Local
public interface ArgumentLocal {
	public String getArguments(String xtraParams)   throws RemoteException, ITMException;
	public String getArguments(String xtraParams,UserInfoBean userInfo)   throws RemoteException, ITMException;
	public String getColumnsInfo(String tableName)  throws RemoteException, ITMException;
	public String getWinName(String tranId,UserInfoBean userInfo)  throws RemoteException, ITMException;
	public String getPeriodInfo(UserInfoBean userInfo) throws RemoteException, ITMException;
	public String getPrdCode(UserInfoBean userInfo)throws RemoteException, ITMException;
	/**
	 * saveFilter and deleteFilter both name a filter by winModule, winName and filterCode. Only
	 * saveFilter takes filterStr and filterValue.
	 */
	public String saveFilter(String winModule,String winName,String filterCode,String filterStr,String filterValue,UserInfoBean userInfo)throws RemoteException, ITMException;
	public String deleteFilter(String winModule,String winName,String filterCode,UserInfoBean userInfo)throws RemoteException, ITMException;
	/**
	 * defValues is a raw HashMap, so the compiler checks neither key nor value types.
	 */
	public String getColumnsInfo(String tableName,HashMap defValues)  throws RemoteException, ITMException;
	public String getArguments(String xtraParams,UserInfoBean userInfo,HashMap defValues)   throws RemoteException, ITMException;
	public String getColumnsInfo(String tableName,HashMap defValues,String windowClicked)  throws RemoteException, ITMException;
	/**
	 * Returns the same raw HashMap type that the defValues parameters accept. Unlike the other
	 * methods, it declares only ITMException and not RemoteException.
	 */
	public HashMap createDefValueMap(String tranWinId,UserInfoBean userInfo) throws ITMException;
}//ArgumentLocal
