/*
 * JMX notification listener that runs one schedule each time a timer notification reaches it.
 * handleNotification reads the schedule id from the handback object given at registration;
 * MyTimer.start passes a ScheduleModel there. It then calls runSchedule on a new SchedulerEJB. The
 * constructor builds an InitialContext from AppConnectParm properties and rethrows any failure, so
 * no listener exists if that fails.
 */
package ibase.scheduler.bean;

import ibase.scheduler.ejb.ScheduleInfoEJB;
import ibase.scheduler.ejb.ScheduleInfoRemote;
import ibase.scheduler.ejb.SchedulerEJB;
import ibase.scheduler.ejb.SchedulerRemote;
import ibase.scheduler.utility.ScheduleModel;
import ibase.scheduler.utility.interfaces.Schedule;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;

import java.util.Properties;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.naming.InitialContext;

public class Listener implements NotificationListener
{
	InitialContext ctx=null;
	Schedule schedule=null;

	public Listener() throws Exception {
		try {
			BaseLogger.log("3", null,null,"Listener Const.. called");
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			ctx = new InitialContext(p);
			BaseLogger.log("3", null,null,"Listener Constructed");

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}
	/**
	 * Exceptions are logged and not rethrown, so a failing schedule does not propagate back into
	 * the MBean server's notification delivery.
	 */
	public void handleNotification(Notification pNotification, Object handback){

		String schId = "";
		try {

			// The handback must be a ScheduleModel. Anything else throws ClassCastException, which
			// is logged, and no schedule runs.
			ScheduleModel schModel = (ScheduleModel) handback;
			schId = schModel.getScheduleId();
			getSchedulerComp().runSchedule(schId,"");
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception : Listener: handleNotification: ==>\n"+e.getMessage());
			e.printStackTrace();
		}

	}
	/**
	 * A new SchedulerEJB is created on every call. A BaseException passes through unchanged, and
	 * any other exception is wrapped in one.
	 */
	private SchedulerRemote getSchedulerComp() throws BaseException 
	{
		SchedulerEJB ejbObj = null;
		try 
		{
			AppConnectParm appConnect = new AppConnectParm();
			Properties appProp = appConnect.getProperty();
			InitialContext ctx = new InitialContext(appProp);
			ejbObj = new SchedulerEJB();

		}
		catch(ibase.utility.BaseException be)
		{
			throw be;
		}
		catch (Exception exp) 
		{
			throw new BaseException(exp);
		}
		return ejbObj;
	}

	private ScheduleInfoRemote getSchInfoRemoteObj() throws BaseException , Exception{

		ScheduleInfoEJB ejbObj = null;

		try{
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			InitialContext ctx = new InitialContext(p);
			BaseLogger.log("3",null,null,"Looking Up for ScheduleInfoEJB ......");
			ejbObj= new ScheduleInfoEJB();
		}
		catch(Exception e)
		{
			throw new BaseException(e);
		}
		return ejbObj;
	}

}
