/*
 * Runs once when a JMX notification arrives. It takes every schedule id the SchedulerBean reports
 * and loads each schedule's model. For each model whose status is "S" in any letter case, it runs
 * the schedule once and then starts it. The public static flag IS_SERVER_START is true only while
 * this pass runs, and the finally block clears it on both success and failure. A failure on one
 * schedule is logged and the loop moves on, while a failure before the loop ends the whole pass.
 */
package ibase.scheduler.bean;

import ibase.scheduler.ejb.ScheduleInfoEJB;
import ibase.scheduler.ejb.ScheduleInfoRemote;
import ibase.scheduler.ejb.SchedulerEJB;
import ibase.scheduler.ejb.SchedulerRemote;
import ibase.scheduler.utility.ScheduleModel;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;

import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.naming.InitialContext;

/** Notification listener that runs and starts every registered schedule whose status is "S". */
public class StarterListener implements NotificationListener {
	public static boolean IS_SERVER_START = false;

	@Override
	public void handleNotification(Notification pNotification, Object handback) {
		BaseLogger.log("2",null,null,"-------------- handleNotification ");
		try {
			IS_SERVER_START = true;
			
			SchedulerBean schBean  = new SchedulerBean();
			// The id list is read only after getAllScheduleId has been called on this same bean
			// instance.
			schBean.getAllScheduleId();
			ArrayList schIdList = schBean.getScheduleIdList();
			
			ArrayList mbList = MBeanServerFactory.findMBeanServer(null);
			MBeanServer mb = (MBeanServer)mbList.get(0);
			
			for(int i=0;i<schIdList.size();i++) {
				// Each id gets its own try, so an id whose model cannot be loaded, or whose run or
				// start throws, is logged as not started and the remaining ids are still tried.
				try {
				ScheduleModel schModel = this.getSchedulerInfo().getScheduleModel((String)schIdList.get(i));
				if("S".equalsIgnoreCase(schModel.getStatus()))
				{
					// runSchedule is called with an empty second argument before startSchedule; if
					// runSchedule throws, startSchedule is skipped for that id.
					getSchedulerComp().runSchedule( schModel.getScheduleId(), "");
					getSchedulerComp().startSchedule( schModel.getScheduleId());
					BaseLogger.log("3",null,null,"Scheduler "+  schIdList.get(i)+ " started");
				}
				} catch(Exception e) {
					BaseLogger.log("3",null,null,"Scheduler "+  schIdList.get(i)+ " not started");
					e.printStackTrace();
				}
			}
	    }
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				// Reset in finally, so the flag cannot stay true after an exception in the lookup
				// or the loop.
				IS_SERVER_START = false;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Returns a new ScheduleInfoEJB typed as ScheduleInfoRemote; a BaseException passes through
	 * unchanged and any other exception is wrapped in a BaseException.
	 */
	private ScheduleInfoRemote getSchedulerInfo() throws Exception {
		ScheduleInfoEJB scheduleInfo = null;
		try {
			AppConnectParm appConnect = new AppConnectParm();
			new InitialContext(appConnect.getProperty());
			BaseLogger.log("3", null, null, "Looking Up for ScheduleInfoEJB ......");
			scheduleInfo = new ScheduleInfoEJB();
		} catch (BaseException be) {
			throw be;
		} catch(Exception e) {
			throw new BaseException(e);
		} 

		return scheduleInfo;
	}
	
	/**
	 * Same pattern as getSchedulerInfo, but returns a new SchedulerEJB as SchedulerRemote; each
	 * call makes a fresh instance.
	 */
	private SchedulerRemote getSchedulerComp() throws BaseException
	{
		SchedulerEJB ejbObj = null;
        try
        {
			AppConnectParm appConnect = new AppConnectParm();
			new javax.naming.InitialContext(appConnect.getProperty());
			ejbObj = new SchedulerEJB();
        }catch(BaseException be){
			throw be;
        }catch(Exception exp){
            throw new BaseException(exp);
		}
        return ejbObj;
	}

}
