package ibase.scheduler.ejb;

import ibase.utility.BaseException;
import ibase.utility.UserInfoBean;

import java.rmi.RemoteException;
import java.util.Date;

import javax.ejb.Local;
import javax.ejb.Remove;

/**
 * Local view of the scheduler bean. It declares the same methods as SchedulerRemote, and edits to
 * one are not carried into the other. Its methods still declare RemoteException, so local callers
 * must handle it.
 */
@Local
public interface SchedulerLocal
{
/**
 * Initiates the service with specified schedule.
 * @param scheduleXML Schedule details to be run in schedule XML format.
 */
	public String startSchedule(String scheduleXML) throws RemoteException,BaseException;
	public String startSchedule(String scheduleXML, UserInfoBean userInfo) throws RemoteException,BaseException;
	
	/**
 * Runs the specified schedule.
 * @param scheduleXML Schedule details to be run in schedule XML format.
 */
	public String runSchedule(String scheduleXML, String runMode) throws RemoteException,BaseException;
	public String runSchedule(String scheduleXML, String runMode, UserInfoBean userInfo) throws RemoteException,BaseException;
	
	/**
 * Stops the specified schedule.
 * @param scheduleXML Schedule details to be stopped in schedule XML format.
 */
	public String stopSchedule(String scheduleXML) throws RemoteException,BaseException;

	public int getMonthlyDays(int year, int month) throws RemoteException,BaseException;
	public int getNextMonthlyInterval(int year,int month) throws RemoteException,BaseException;
	public int getPreviousMonthlyDays(int year1, int month1) throws BaseException,RemoteException;

	public Date getNextMonth(Date date, String monthlyInterval)throws BaseException,RemoteException;

	public Long getInterval(String schName, Long todayDate1, Long firedDate1)	throws Exception,RemoteException ;

	/**
	 * After stopSession returns, the container removes the bean instance, and further calls on
	 * this reference fail.
	 */
	@Remove
	public void stopSession();

	/**
	 * Declares plain Exception, so callers cannot narrow the catch to BaseException.
	 */
	public String executeSchedule(String key, String condn)throws Exception;

	public String executeScheduleManually(String condn, UserInfoBean userInfo)throws Exception;
	
	//Stops the selected Schedule
	public String stopSelectedSchedule(String scheduleXML) throws RemoteException,BaseException;
	
	//Stops the selected Schedule
	public String stopSelectedSchedule(String scheduleXML, UserInfoBean userInfo) throws RemoteException,BaseException;
	
	public int getUserLevel(String userId, UserInfoBean userInfo) throws RemoteException, BaseException ;
	
	public String getSchedulerOwner(String scheduleName, UserInfoBean userInfo) throws RemoteException, BaseException;
}
