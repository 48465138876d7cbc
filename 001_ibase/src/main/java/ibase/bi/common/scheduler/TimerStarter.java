package ibase.bi.common.scheduler;

import ibase.utility.BaseLogger;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.timer.Timer;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the BI timer service with the application, on the host's JMX server: the timer MBean
 * DefaultDomain:service=timer that MyTimer.init looks for (registered and started here unless it
 * is already there), then MyTimer itself as ibase.bi:service=MyTimer, initialised. Report
 * schedules are then added through MyTimer.start. Both are unregistered when the application
 * stops.
 */
public class TimerStarter implements ServletContextListener
{
	public static final String MY_TIMER_NAME = "ibase.bi:service=MyTimer";

	/**
	 * True only when this listener registered the timer. Only then is it stopped and unregistered,
	 * so a timer registered elsewhere is left running.
	 */
	private boolean timerRegistered = false;

	public void contextInitialized(ServletContextEvent event)
	{
		try
		{
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName timerName = new ObjectName("DefaultDomain", "service", "timer");
			if (!server.isRegistered(timerName))
			{
				// Registered and started before MyTimer.init, which looks this timer up.
				Timer timer = new Timer();
				server.registerMBean(timer, timerName);
				timer.start();
				timerRegistered = true;
			}
			ObjectName myTimerName = new ObjectName(MY_TIMER_NAME);
			// A MyTimer already registered is left as it is and not initialised again.
			if (!server.isRegistered(myTimerName))
			{
				MyTimer myTimer = new MyTimer();
				server.registerMBean(myTimer, myTimerName);
				myTimer.init();
			}
			BaseLogger.log("2", null, null, "TimerStarter: BI timer service started as [" + MY_TIMER_NAME + "]");
		}
		catch (Exception e)
		{
			// Failure is only logged. The application still starts, without the BI timer.
			BaseLogger.log("0", null, null, "Exception :TimerStarter :contextInitialized :==>\n" + e.getMessage());
			e.printStackTrace();
		}
	}

	public void contextDestroyed(ServletContextEvent event)
	{
		try
		{
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName myTimerName = new ObjectName(MY_TIMER_NAME);
			// MyTimer is removed before the timer it uses is stopped.
			if (server.isRegistered(myTimerName))
			{
				server.unregisterMBean(myTimerName);
			}
			ObjectName timerName = new ObjectName("DefaultDomain", "service", "timer");
			if (timerRegistered && server.isRegistered(timerName))
			{
				server.invoke(timerName, "stop", null, null);
				server.unregisterMBean(timerName);
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :TimerStarter :contextDestroyed :==>\n" + e.getMessage());
		}
	}
}
