/*
 * Declares the remote business interface through which clients read, list, register, update and
 * delete schedules, change their status and track when they fire. Schedules are passed either as
 * ScheduleModel objects or as strings, which the parameter names call XML or model strings. They
 * are identified by schedule name or by a registration id. Many operations are overloaded:
 * alongside a plain form there are forms that add a userId, a UserInfoBean, or both. A client
 * calls these methods on one bean reference and ends the session with stopSession.
 */
package ibase.scheduler.ejb;

import ibase.scheduler.utility.ScheduleModel;
import ibase.utility.BaseException;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.ejb.Remote;
import javax.ejb.Remove;

@Remote
public interface ScheduleInfoRemote
{
	public String getScheduleModelStr(String sch_name) throws RemoteException, BaseException;
	
	public String getScheduleModelDetail(String sch_name) throws RemoteException, BaseException;

	public ScheduleModel getScheduleModel(String scheduleName) throws RemoteException, BaseException;
	
	public ArrayList getAllScheduleNameList(String userId) throws RemoteException, BaseException;
	
	public ArrayList getAllScheduleNameList() throws RemoteException, BaseException;

	public String getAllSchedule() throws RemoteException, BaseException;

	public String getSchedulesNameAfterReg(String scheduleModelString) throws RemoteException, BaseException;

	public String getSchedulesNameAfterReg(String scheduleModelString, UserInfoBean userInfo) throws RemoteException,BaseException;

	public ArrayList getUserDefScheduleNameList(String userId) throws RemoteException, BaseException;

	public String registerSchedule(String scheduleName) throws RemoteException, BaseException;

	public String registerSchedule(String scheduleName, UserInfoBean userInfo) throws RemoteException, BaseException ;

	/**
	 * Both updateSchedule overloads declare plain Exception rather than BaseException, so callers
	 * must catch Exception and not just BaseException and RemoteException.
	 */
	public String updateSchedule(String scheduleName, String userId) throws RemoteException, Exception;

	public String registerSchedule(String scheduleName, String userId) throws RemoteException, BaseException;

	public String registerSchedule(String scheduleName, String userId, UserInfoBean userInfo) throws RemoteException,BaseException;

	public String updateSchedule(String scheduleName, String userId, UserInfoBean userInfo) throws RemoteException, Exception;

	public String deleteSchedule(String scheduleName) throws RemoteException, BaseException;

	public String deleteSchedule(String scheduleName, UserInfoBean userInfo) throws RemoteException, BaseException;

	public String deleteSchedule(String scheduleName, String userId) throws RemoteException, BaseException;

	public String deleteSchedule(String scheduleName, String userId, UserInfoBean userInfo) throws RemoteException, BaseException;

	/**
	 * Two overloads name the schedule and take a caller-supplied Connection, one of them also
	 * taking a UserInfoBean; the third takes a schedule string and no Connection.
	 */
	public void updateScheduleStatus(String scheduleName,String schStatus, Connection con) throws RemoteException, BaseException;

	public void updateScheduleStatus(String scheduleName,String schStatus, Connection con, UserInfoBean userInfo ) throws RemoteException, BaseException;

	public void updateScheduleStatus(String scheduleXML, String schStatus) throws RemoteException, BaseException;

	public void updateLastFiredOn(String scheduleName) throws RemoteException, BaseException;

	public ScheduleModel parseForSchedule(String schName) throws RemoteException, BaseException;

	public String getAllSchSummary() throws RemoteException, BaseException;

	public String getAllSchSummary(String userId) throws RemoteException, BaseException;

	public String getRegSchId() throws RemoteException,BaseException;

	public void updateScheduleToDB(String regSchId, String schedModelXml) throws RemoteException,BaseException;

	public void updateScheduleToDB(String regSchId, String schedModelXml, UserInfoBean userInfo) throws RemoteException,BaseException;

	//Automated utility
	public String automateSchedule(String schedulerAction, String currentSchedule) throws RemoteException, BaseException;

	public String[][] getScheduleInfo(String[] conditionValues) throws RemoteException, BaseException;

	public String getAllScheduledFromDB() throws RemoteException, BaseException;

	public String getScheduledFromDB(String regSchId) throws RemoteException, BaseException;

	@Remove
	public void stopSession();
	
	public String getSchedulersToBeFired() throws RemoteException,BaseException;
	
	/**
	 * The return type depends on the overload: the name-only and UserInfoBean forms return a
	 * String, while the form taking a userId returns a ScheduleModel.
	 */
	public String getSelectedScheduleModel(String schName) throws RemoteException,BaseException;
	public String getSelectedScheduleModel(String schName, UserInfoBean userInfo) throws RemoteException,BaseException;
	public ScheduleModel getSelectedScheduleModel(String schName, String userId) throws RemoteException,BaseException;
	
	public void updateSelectedScheduleStatus(String selScheduleXML, String schStatus) throws RemoteException, BaseException;
	public void updateSelectedScheduleStatus(String selScheduleXML, String schStatus, UserInfoBean userInfo) throws RemoteException, BaseException;
	public ScheduleModel parseSelecedSchedule(String schName) throws RemoteException,BaseException;

	public String getSelScheduledFromDB(String regSchId) throws RemoteException,BaseException;
	/**
	 * None of these last three declares RemoteException: the two map methods declare only
	 * ITMException and getAppServerIPAddr declares Exception. The maps are raw types, so callers
	 * cast their entries.
	 */
	public LinkedHashMap getSchedulesInfoList() throws  ITMException;

    public HashMap getAllScheduleDetails(String scheduleId) throws ITMException;
   
   public String getAppServerIPAddr() throws Exception;

}
