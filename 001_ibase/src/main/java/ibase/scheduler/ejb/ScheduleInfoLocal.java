/*
 * Local business view of a schedule information bean. It reads one schedule as a string or a
 * ScheduleModel, lists schedule names and summaries, and registers, updates and deletes schedules.
 * It also changes a schedule's status and last-fired time and parses schedule XML. Many operations
 * come in pairs in which one overload also takes a UserInfoBean. AdminScheduleEJB calls
 * updateScheduleStatus with an id and a status through this type to mark a schedule "C" before
 * cancelling its timer.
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

import javax.ejb.Local;
import javax.ejb.Remove;

@Local
public interface ScheduleInfoLocal {
	public String getScheduleModelStr(String scheduleId)
			throws RemoteException, BaseException;

	public String getScheduleModelDetail(String scheduleId)
			throws RemoteException, BaseException;

	/**
	 * StarterListener relies on the getStatus and getScheduleId of the model returned here,
	 * through the remote view, to decide which schedules to run.
	 */
	public ScheduleModel getScheduleModel(String scheduleId)
			throws RemoteException, BaseException;

	/**
	 * Two overloads: one filters by schedulerType, the other takes no filter; both return a raw
	 * ArrayList.
	 */
	public ArrayList getAllScheduleNameList(String schedulerType)
			throws java.rmi.RemoteException, BaseException;

	public ArrayList getAllScheduleNameList() throws java.rmi.RemoteException,
			BaseException;

	public String getAllSchedule() throws java.rmi.RemoteException,
			BaseException;

	public String getSchedulesNameAfterReg(String schedulerType)
			throws java.rmi.RemoteException, BaseException;

	public String getSchedulesNameAfterReg(String schedulerType, UserInfoBean userInfoBean)
	throws java.rmi.RemoteException, BaseException;

	
	public ArrayList getUserDefScheduleNameList(String schedulerType)
			throws java.rmi.RemoteException, BaseException;

	/**
	 * Four overloads, with or without an explicit scheduleId and with or without a UserInfoBean,
	 * each returning a String.
	 */
	public String registerSchedule(String scheduleModel)
			throws java.rmi.RemoteException, BaseException;

	public String registerSchedule(String scheduleModel,UserInfoBean userInfoBean)
			throws java.rmi.RemoteException, BaseException;

	
	
	public String registerSchedule(String scheduleId, String scheduleModel)
			throws java.rmi.RemoteException, BaseException;

	public String registerSchedule(String scheduleId, String scheduleModel , UserInfoBean userInfoBean)
	throws java.rmi.RemoteException, BaseException;

	/**
	 * Declares a plain Exception rather than BaseException, so callers of either updateSchedule
	 * form must catch Exception.
	 */
	public String updateSchedule(String scheduleId, String scheduleModel)
			throws java.rmi.RemoteException, Exception;

	public String updateSchedule(String scheduleId, String scheduleModel,UserInfoBean userInfoBean)
	throws java.rmi.RemoteException, Exception;
	
	public String deleteSchedule(String scheduleId)
			throws java.rmi.RemoteException, BaseException;
    
	public String deleteSchedule(String scheduleId , UserInfoBean userInfoBean)
	throws java.rmi.RemoteException, BaseException;

	
	/**
	 * This form takes userDefId first and scheduleId second; both are Strings, so swapped
	 * arguments still compile.
	 */
	public String deleteSchedule(String userDefId, String scheduleId)
			throws java.rmi.RemoteException, BaseException;

	public String deleteSchedule(String userDefId, String scheduleId, UserInfoBean userInfoBean)
	throws java.rmi.RemoteException, BaseException;

	/**
	 * Three status-update forms exist: with a caller-supplied Connection, with a Connection and a
	 * UserInfoBean, or with neither, which is the form AdminScheduleEJB calls.
	 */
	public void updateScheduleStatus(String scheduleId, String status,Connection con)
			throws java.rmi.RemoteException, BaseException;

	public void updateScheduleStatus(String scheduleId, String status,Connection con, UserInfoBean userInfoBean)
	throws java.rmi.RemoteException, BaseException;

	
	public void updateLastFiredOn(String schedulerId)
			throws java.rmi.RemoteException, BaseException;
	public ScheduleModel parseForSchedule(String scheduleXML)
			throws java.rmi.RemoteException, BaseException;

	public String getAllSchSummary() throws java.rmi.RemoteException,BaseException;

	public String getAllSchSummary(String type) throws java.rmi.RemoteException,BaseException;
	
	public String getRegSchId() throws java.rmi.RemoteException,BaseException;

	public void updateScheduleToDB(String scheduleId, String scheduleXML)
			throws java.rmi.RemoteException, BaseException;

	public void updateScheduleToDB(String scheduleId, String scheduleXML, UserInfoBean userInfoBean)
	throws java.rmi.RemoteException, BaseException;

	
	public String automateSchedule(String poType, String poNumber)
			throws java.rmi.RemoteException, BaseException;

	public String[][] getScheduleInfo(String[] scheduleList)
			throws java.rmi.RemoteException, BaseException;

	public String getAllScheduledFromDB() throws java.rmi.RemoteException,
			BaseException;

	public String getScheduledFromDB(String scheduleId)
			throws java.rmi.RemoteException, BaseException;

	@Remove
	public void stopSession();

	/*
	 * Returns the schedulers that can be fired.
	 */
	public String getSchedulersToBeFired() throws java.rmi.RemoteException,
			BaseException;

	public void updateScheduleStatus(String scheduleId, String status ) 
			throws java.rmi.RemoteException, BaseException;
	
	public String getSelectedScheduleModel(String scheduleId)
			throws RemoteException, BaseException; 

	public String getSelectedScheduleModel(String scheduleId, UserInfoBean userInfoBean)
	throws RemoteException, BaseException ;
	
	/**
	 * Unlike the other two overloads of this name, which return a String, this form takes a
	 * schedulerType and returns a ScheduleModel.
	 */
	public ScheduleModel getSelectedScheduleModel(String scheduleId, String schedulerType)
			throws RemoteException, BaseException ;

	public void updateSelectedScheduleStatus(String scheduleId, String status ) 
			throws java.rmi.RemoteException, BaseException;

	public void updateSelectedScheduleStatus(String scheduleId, String status , UserInfoBean userInfoBean) 
	throws java.rmi.RemoteException, BaseException;

	
	public ScheduleModel parseSelecedSchedule(String scheduleXML)
			throws java.rmi.RemoteException, BaseException ;

	public String getSelScheduledFromDB(String scheduleId)
			throws java.rmi.RemoteException, BaseException;
	
	
	/**
	 * These two use raw map types and report failures as ITMException rather than BaseException.
	 */
	@SuppressWarnings("rawtypes")
	public LinkedHashMap getSchedulesInfoList() throws ITMException;
	@SuppressWarnings("rawtypes")
	public HashMap getAllScheduleDetails(String sql) throws ITMException;

	/**
	 * Declares a plain Exception, unlike most members here.
	 */
	public String getAppServerIPAddr() throws Exception;

}
