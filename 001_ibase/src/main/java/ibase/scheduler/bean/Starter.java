package ibase.scheduler.bean;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.lang.management.ManagementFactory;
import java.util.Date;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationFilterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.timer.Timer;
import javax.management.timer.TimerMBean;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the general scheduler with the application, on the host's JMX server, as TimerStarter
 * does the BI timer: the timer MBean DefaultDomain:service=timer (registered and started here
 * unless it is already there), MyTimer as ibase:service=MyTimer (initialised; a single schedule is
 * timed through its start and run by Listener) and this starter as ibase:service=Starter. Its
 * start sends StarterListener one notification now (the schedules of status S run and start),
 * and itself one every timeout milliseconds, repetitions times (0: for ever), on which
 * CallIBaseSchedules.execSchedule fires the schedules that are due.
 */
public class Starter implements StarterMBean, ServletContextListener, NotificationListener
{
	public static final String NAME = "ibase:service=Starter";
	public static final String MY_TIMER_NAME = "ibase:service=MyTimer";
	private static final String START_TYPE = "ibase.scheduler.start";
	private static final String POLL_TYPE = "ibase.scheduler.poll";

	private MBeanServer server;
	private ObjectName timerName;
	private TimerMBean timer;
	private StarterListener starterListener = new StarterListener();
	private int timeout = 10000;
	private int repetitions = 0;

	public void contextInitialized(ServletContextEvent event)
	{
		try
		{
			CommonConstants.setAPPLICATION_CONTEXT(event.getServletContext().getRealPath("/"));
			server = ManagementFactory.getPlatformMBeanServer();
			timerName = new ObjectName("DefaultDomain", "service", "timer");
			// The timer may already be registered, for example by TimerStarter. It is then reused
			// and not started again.
			if (!server.isRegistered(timerName))
			{
				server.registerMBean(new Timer(), timerName);
				server.invoke(timerName, "start", null, null);
			}
			MyTimer myTimer = new MyTimer();
			// registerMBean throws if the name already exists, for example after a redeploy
			// without stop. The catch logs it and no schedule starts.
			server.registerMBean(myTimer, new ObjectName(MY_TIMER_NAME));
			myTimer.init();
			server.registerMBean(this, new ObjectName(NAME));
			// init must come before start, which calls the timer proxy.
			init();
			start();
			BaseLogger.log("2", null, null, "Starter: scheduler started as [" + NAME + "], polling every [" + timeout + "] ms");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :Starter :contextInitialized :==>\n" + e.getMessage());
			e.printStackTrace();
		}
	}

	public void contextDestroyed(ServletContextEvent event)
	{
		stop();
	}

	public void init() throws MalformedObjectNameException, InstanceNotFoundException
	{
		timer = MBeanServerInvocationHandler.newProxyInstance(server, timerName, TimerMBean.class, false);
	}

	public void start() throws InstanceNotFoundException, MBeanException, ReflectionException
	{
		NotificationFilterSupport startFilter = new NotificationFilterSupport();
		startFilter.enableType(START_TYPE);
		// Both listeners are added before the notifications, so the immediate start notification
		// is not missed. The type filters keep other users of the shared timer from reaching them.
		server.addNotificationListener(timerName, starterListener, startFilter, null);
		NotificationFilterSupport pollFilter = new NotificationFilterSupport();
		pollFilter.enableType(POLL_TYPE);
		server.addNotificationListener(timerName, this, pollFilter, null);
		timer.addNotification(START_TYPE, "", null, new Date());
		// The first poll comes timeout ms from now (10000 by default), then one every timeout; 0
		// repetitions means for ever. Changes through setTimeout or setRepetitions take effect
		// only at the next start.
		timer.addNotification(POLL_TYPE, "", null, new Date(System.currentTimeMillis() + timeout), timeout, repetitions);
	}

	public void stop()
	{
		try
		{
			// Only this starter's notification types and MBeans are removed; the shared timer
			// stays registered and running. The first failure skips the remaining steps.
			timer.removeNotifications(START_TYPE);
			timer.removeNotifications(POLL_TYPE);
			server.removeNotificationListener(timerName, starterListener);
			server.removeNotificationListener(timerName, this);
			for (String name : new String[] { NAME, MY_TIMER_NAME })
			{
				server.unregisterMBean(new ObjectName(name));
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :Starter :stop :==>\n" + e.getMessage());
		}
	}

	/** A poll: the schedules that are due fire. */
	public void handleNotification(Notification notification, Object handback)
	{
		try
		{
			// Runs on the timer's notification thread. Exceptions are logged so they do not reach
			// the timer.
			new CallIBaseSchedules().execSchedule();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :Starter :handleNotification :==>\n" + e.getMessage());
		}
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setRepetitions(int repetitions)
	{
		this.repetitions = repetitions;
	}

	public int getRepetitions()
	{
		return repetitions;
	}
}
