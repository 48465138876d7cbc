package ibase.webitm.ejb;

import ibase.scheduler.utility.interfaces.Schedule;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.Local;

/**
 * Local interface for SearchHistoryEJB
 */
@Local
public interface SearchHistoryLocal extends Schedule {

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
     * Map-based schedule entry. In SearchHistoryEJB it returns "" without doing any work.
     */
    @Override
    public String schedule(HashMap map) throws RemoteException, ITMException;

    /**
     * Scheduler entry point. In SearchHistoryEJB it rebuilds the top-search table and ignores its
     * argument.
     */
    @Override
    public String schedule(String scheduleParamXML) throws RemoteException, ITMException;
    
    /**
     * In SearchHistoryEJB the priority value is ignored and the call delegates to schedule("").
     */
    @Override
    public String schedulePriority(String wrkflwPriority) throws RemoteException, ITMException;
}
