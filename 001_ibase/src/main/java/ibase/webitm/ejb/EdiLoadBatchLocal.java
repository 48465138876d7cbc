package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

/**
 * Local view of the batch-loading bean; only actionHandler is exposed, not action.
 */
@Local
public interface EdiLoadBatchLocal {

    /**
     * Loads the batch identified by the part of tranId before the first ':'.
     * 
     * @param tranId
     * @param xtraParams
     * @param forcedFlag
     * @return
     * @throws RemoteException
     * @throws ITMException
     */
    public String actionHandler(String tranId, String xtraParams, String forcedFlag) throws RemoteException, ITMException;
    
    /**
    * Loads the batch identified by the part of tranId before the first ':', using the transaction database of the given user.
    */
   public String actionHandler(String tranId, String xtraParams, String forcedFlag, UserInfoBean userInfo) throws RemoteException, ITMException;
}
