package ibase.webitm.ejb;

import ibase.scheduler.utility.interfaces.Schedule;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.Remote;

/**
 * Remote interface for SearchHistoryEJB
 */
@Remote
public interface SearchHistoryRemote extends Schedule {

    /**
     *
     * @param objName
     * @param userId
     * @param searchString
     * @param searchContext
     * @param userInfo
     * @return
     * @throws RemoteException
     * @throws ITMException
     */
    public String saveSearchHistory(String objName, String userId, String searchString,
            String searchContext, UserInfoBean userInfo) throws RemoteException, ITMException;
    
    /**
     *
     * @throws RemoteException
     * @throws ITMException
     */
    public void saveSearchTop() throws RemoteException, ITMException;
    
    /**
     *
     * @param objName
     * @param searchContext
     * @param userInfo
     * @return
     * @throws RemoteException
     * @throws ITMException
     */
    public String getSearchTop(String objName, String searchContext,
            UserInfoBean userInfo) throws RemoteException, ITMException;
    
    /**
     * Map-based schedule entry, exposed remotely. In SearchHistoryEJB it returns "" without doing
     * any work.
     */
    @Override
    public String schedule(HashMap params) throws RemoteException, ITMException;

    /**
     * Remote scheduler entry point. In SearchHistoryEJB it rebuilds SEARCH_TOPS and ignores the
     * XML passed in.
     */
    @Override
    public String schedule(String scheduleParamXML) throws RemoteException, ITMException;
    
    /**
     * In SearchHistoryEJB this ignores wrkflwPriority and runs the same refresh as schedule("").
     */
    @Override
    public String schedulePriority(String wrkflwPriority) throws RemoteException, ITMException;
   
}
