/*
 * Runs one schedule execution as a Runnable. The constructor keeps the schedule XML and interval,
 * and run passes them to executeSchedule on a new SchedulerEJB. Failures are only printed, so the
 * thread or executor running it never sees them.
 */
package ibase.scheduler.bean;

import ibase.scheduler.ejb.SchedulerEJB;
import ibase.system.config.AppConnectParm;

import java.util.Properties;

import javax.naming.InitialContext;

public class InvokeIBaseSchedules implements Runnable
{
	String xmlSch = "";
	String schInterval="";
	public InvokeIBaseSchedules(String xmlSch, String schInterval)
	{
		 this.xmlSch = xmlSch;
		this.schInterval=schInterval;
	}
	public void run()
	{
		execSchedule(xmlSch, schInterval);
	}

	public void  execSchedule(String xmlSch,String schInterval){
		SchedulerEJB ejbObj=null;
		try {
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			InitialContext ctx = new InitialContext(p);
			ejbObj = new SchedulerEJB();
			ejbObj.executeSchedule(xmlSch, schInterval);
			ejbObj = null;
			ctx=null;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
