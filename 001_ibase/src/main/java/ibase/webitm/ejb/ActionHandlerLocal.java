/*
 * Local business view of the action handler bean, for callers in the same application. It declares
 * the action, transform, confirm and postSave overloads in two sets: one without a user argument
 * and one taking a UserInfoBean on each call. It also declares getErrorString and the user
 * accessors. It lists the same twenty signatures as ActionHandlerRemote, and neither view declares
 * getConnection or setXTRAParamUser.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Local;

/**
 * Exposes the bean through its local view, so callers pass Connection and UserInfoBean objects
 * within the same JVM.
 */
@Local
public interface ActionHandlerLocal {
	/**
	 * The nine signatures from here down to the three-argument postSave carry no UserInfoBean
	 * parameter.
	 */
	public String actionHandler() throws RemoteException, ITMException;

	public String actionHandler(String actionType, String xmlString,String objContext, String xtraParams) throws RemoteException, ITMException;

	public String actionHandler(String actionType, String xmlValueString,String xmlPrevValueString, String objContext, String xtraParams)throws RemoteException, ITMException;

	public String actionHandler(String tranID, String xtraParams,String forcedFlag) throws RemoteException, ITMException;

	public String actionHandlerTransform(String actionType,String xmlValueString, String sXMLValuesPrev, String objContext, String xtraParams, String selDataStr)throws RemoteException, ITMException;

	public String confirm(String tranID, String xtraParams, String forcedFlag)throws RemoteException, ITMException;

	/**
	 * A caller that already holds a Connection can pass it to confirm and postSave.
	 */
	public String confirm(String tranID, String xtraParams, String forcedFlag, Connection conn)throws RemoteException, ITMException;

	public String postSave(String tranID, String xtraParams)throws RemoteException, ITMException;

	public String postSave(String tranID, String xtraParams, Connection conn)throws RemoteException, ITMException;

	/**
	 * Each overload from here to the last postSave repeats an earlier one with a trailing
	 * UserInfoBean. Only actionHandler() has no such twin.
	 */
	public String actionHandler(String actionType, String xmlString,String objContext, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException;

	public String actionHandler(String actionType, String xmlValueString,String xmlPrevValueString, String objContext, String xtraParams, UserInfoBean userInfo)throws RemoteException, ITMException;

	public String actionHandler(String tranID, String xtraParams,String forcedFlag, UserInfoBean userInfo) throws RemoteException, ITMException;

	public String actionHandlerTransform(String actionType,String xmlValueString, String sXMLValuesPrev, String objContext, String xtraParams, String selDataStr, UserInfoBean userInfo)throws RemoteException, ITMException;

	public String confirm(String tranID, String xtraParams, String forcedFlag, UserInfoBean userInfo)throws RemoteException, ITMException;

	public String confirm(String tranID, String xtraParams, String forcedFlag, Connection conn, UserInfoBean userInfo)throws RemoteException, ITMException;

	public String postSave(String tranID, String xtraParams, UserInfoBean userInfo)throws RemoteException, ITMException;

	public String postSave(String tranID, String xtraParams, Connection conn, UserInfoBean userInfo)throws RemoteException, ITMException;
	
	/**
	 * Only the four-argument getErrorString is declared, the form that takes a UserInfoBean.
	 */
	public String getErrorString(String columnName, String msgNo, String userId, UserInfoBean userInfo)throws RemoteException, ITMException ;
	/**
	 * These reach the stateful bean's stored user. In ActionHandlerEJB, getUserInfo returns null
	 * after creation or activation until a user is set again.
	 */
	public void setUserInfo(UserInfoBean userInfo);
	public UserInfoBean getUserInfo();

}
