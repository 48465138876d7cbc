/*
 * Stateless session bean that reports on and stops the EJB timers held by its own timer service.
 * Each timer's info is read as schedule XML and turned into a ScheduleModel. stopAllSchedules
 * marks that schedule's stored status "C" through a ScheduleInfoEJB and then cancels the timer.
 * checkTimers only logs each timer's remaining time and next timeout, changing nothing.
 */
package ibase.scheduler.ejb;

import ibase.scheduler.utility.ScheduleModel;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.Timer;
import javax.ejb.TimerService;
import javax.naming.InitialContext;

@Stateless
public class AdminScheduleEJB implements AdminScheduleEJBLocal, AdminScheduleEJBRemote {

	/**
	 * The container injects this context, and it is the only source of the TimerService used
	 * below.
	 */
	@Resource
	SessionContext sessionContext;
	
	/**
	 * Returns a new ScheduleInfoEJB typed as ScheduleInfoLocal; any Exception raised while
	 * building it is wrapped in a BaseException.
	 */
	private ScheduleInfoLocal getSchInfoRemoteObj() throws BaseException, RemoteException 
	{
		ScheduleInfoEJB schedulerInfo = null;
		try { 
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			new InitialContext(p);
			BaseLogger.log("3", null, null,"Looking Up for ScheduleInfoEJB ......");
			schedulerInfo = new ScheduleInfoEJB();
		} catch(Exception e){
			throw new BaseException(e);
		}
		
		return schedulerInfo;
	}

	@Override
	public void stopAllSchedules() {
		BaseLogger.log("2", null, null,"Dev------stopAllSchedules() method called ");

		try {
			// getting session specific TimerService.
			TimerService ts = sessionContext.getTimerService();
			Collection timerColl = ts.getTimers();

			BaseLogger.log("3", null, null,"No. of registered Timers :[" + timerColl.size() + "]");

			// The cast to String assumes every timer carries a String info; a timer with other
			// info throws ClassCastException and ends the loop at the outer catch.
			for(Object object : timerColl)
			{
				Timer timerObj = (Timer) object;
					BaseLogger.log("3", null, null,"Found Timer from TimerService:[" + timerObj + "]");
					String scheduleInfoXML = (String) timerObj.getInfo();
					// The schedule id parsed from the timer's XML is the key used for the status
					// update.
					ScheduleModel scheduleReg = new ScheduleModel(scheduleInfoXML);
					BaseLogger.log("3", null, null,"Schedule ID to be stoped [" + scheduleReg.getScheduleId() + "]");
					// The status is set to "C" before the timer is cancelled, so a failure in the
					// status update leaves that timer running with its stored status unchanged,
					// and the remaining timers are not processed.
					getSchInfoRemoteObj().updateScheduleStatus(scheduleReg.getScheduleId(), "C");
					timerObj.cancel();
				}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void checkTimers() {
		BaseLogger.log("2", null, null,"Dev--------checkTimers() method called");
		try {
			// getting session specific TimerService.
			TimerService ts = sessionContext.getTimerService();
			Collection timerColl = ts.getTimers();
			BaseLogger.log("3", null, null,"No. of registered Timers :[" + timerColl.size() + "]");

			// Read-only pass: timers are listed and logged, and none are cancelled or changed.
			Iterator collIter = timerColl.iterator();
			while (collIter.hasNext()) {
				Timer timerObj = (Timer) collIter.next();
				BaseLogger.log("3", null, null,
						"Timer Object :[" + timerObj + "]" + "  timerObj.getTimeRemaining() :[" + timerObj.getTimeRemaining() + "]" +" timerObj.getNextTimeout() : "
								+ timerObj.getNextTimeout() + "]");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
