/*
 * Remote business view of the action handler bean, for clients that reach it through a remote
 * reference. It declares the same twenty signatures as ActionHandlerLocal, so the bean offers the
 * same operations through either view. Because ActionHandlerEJB is stateful, a user stored with
 * setUserInfo through one remote reference stays on that bean instance for later calls on the same
 * reference.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Remote;

/**
 * Remote view for managing all actions performed on forms
 * like add,delete,modify etc.
 **/

@Remote
public interface ActionHandlerRemote {
    /**
     * This overload and those down to the three-argument postSave carry no UserInfoBean parameter.
     */
    public String actionHandler() throws RemoteException, ITMException;
    
    public String actionHandler(String actionType, String xmlString,String objContext, String xtraParams) throws RemoteException, ITMException;
    
    public String actionHandler(String actionType, String xmlValueString,String xmlPrevValueString, String objContext, String xtraParams)throws RemoteException, ITMException;
    
    public String actionHandler(String tranID, String xtraParams,String forcedFlag) throws RemoteException, ITMException;
    
    public String actionHandlerTransform(String actionType,String xmlValueString, String sXMLValuesPrev, String objContext, String xtraParams, String selDataStr)throws RemoteException, ITMException;
    
    public String confirm(String tranID, String xtraParams, String forcedFlag)throws RemoteException, ITMException;
    
    /**
     * The Connection overloads hand a connection the caller already holds to confirm and postSave.
     */
    public String confirm(String tranID, String xtraParams, String forcedFlag, Connection conn)throws RemoteException, ITMException;
    
    public String postSave(String tranID, String xtraParams)throws RemoteException, ITMException;
    
    public String postSave(String tranID, String xtraParams, Connection conn)throws RemoteException, ITMException;

    /**
     * These repeat the earlier operations with a UserInfoBean supplied on each call as the last
     * parameter.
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
     * Only the four-argument getErrorString is exposed here. The bean's three-argument form is not
     * part of this view.
     */
    public String getErrorString(String columnName, String msgNo, String userId, UserInfoBean userInfo)throws RemoteException, ITMException ;
    /**
     * The argument has to be non-null, because ActionHandlerEJB logs its login code as soon as it
     * is stored.
     */
    public void setUserInfo(UserInfoBean userInfo);
    public UserInfoBean getUserInfo();
}//ActionHandlerRemote
