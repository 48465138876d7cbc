/*
 * JBoss service MBean that drives Listener through the JMX timer service. preRegister keeps the
 * MBeanServer and init finds the timer MBean named DefaultDomain:service=timer; start and stop
 * depend on both. start registers a fresh Listener with the ScheduleModel as handback, then adds a
 * timer notification of type name at startDate. Its period is timeout and its occurrence count is
 * 0, which the JMX timer treats as repeating without limit. The Filter passes only the
 * notification id returned by that last addNotification.
 */
package ibase.scheduler.bean;

import ibase.scheduler.utility.ScheduleModel;
import ibase.utility.BaseLogger;

import java.util.Date;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.timer.TimerNotification;

import org.jboss.util.ServiceMBeanSupport;

public class MyTimer extends ServiceMBeanSupport implements MyTimerMBean {
	private MBeanServer server;
	private ObjectName timer;
	private long timeout;
	private Object timeoutTimer;
	private Listener listener;

	public void init() throws MalformedObjectNameException, InstanceNotFoundException {

		try {

			Set mbeans = server.queryMBeans(new ObjectName("DefaultDomain",
					"service", "timer"), null);
			// If no timer MBean matches, timer stays null, and later start or stop calls fail
			// inside their own catch blocks.
			if (!mbeans.isEmpty()) {
				timer = ((ObjectInstance) mbeans.iterator().next())
						.getObjectName();
			}
			
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :MyTimer :init :==>\n"+e);
			e.printStackTrace();
		}

	}

	public void start(String name, ScheduleModel schModel, Date startDate) throws InstanceNotFoundException, MBeanException, ReflectionException {

		try {
			BaseLogger.log("3", null,null,"Creating Listener...");
			// Only one listener is held, so calling start for another schedule removes the earlier
			// listener. The new notification id also replaces the old one that the filter matches.
			if (listener != null) {
				server.removeNotificationListener(timer, listener);
			}
			listener = new Listener();
			BaseLogger.log("3", null,null,"Registering Listener to MBeanServer..");
			server.addNotificationListener(timer, listener, new Filter(),schModel);
			BaseLogger.log("3", null,null,"Invoking addNotification with :[" + name + "][][null]["
						+ startDate + "][" + new Long(timeout)
						+ "][" + new Long(0) + "] for type :["
						+ String.class.getName() + "][" + String.class.getName()
						+ "][java.lang.Object][java.util.Date]["
						+ long.class.getName() + "][" + long.class.getName()
						+ "]");
			// The returned notification id is kept in timeoutTimer so the Filter can match it.
			timeoutTimer = server
					.invoke(
							timer,
							"addNotification",
							new Object[] { name, "", null, startDate,
									new Long(timeout), new Long(0) },
							new String[] { String.class.getName(),
									String.class.getName(),
									"java.lang.Object",
									"java.util.Date",
									long.class.getName(),
									long.class.getName(), });

		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :MyTimer :start :==>\n"+e);
			e.printStackTrace();
		}
	}

	public void stop(String name) {

		try {
			// The name given to start became the notification type, so removeNotifications with it
			// drops the timer entries added under that name.
			server.removeNotificationListener(timer, listener);
			listener = null;
			server.invoke(timer, "removeNotifications",
					new Object[] { name },
					new String[] { "java.lang.String" });
		} catch (Exception e) {
			System.err.println("Exception :MyTimer :stop :==>\n"+e);
			e.printStackTrace();

		}
	}

	/**
	 * The value is only stored. It is used unchanged as the timer period, in milliseconds, on the
	 * next start.
	 */
	public void setTimeout(long seconds) {
		this.timeout = seconds;
	}

	public long getTimeout() {
		return this.timeout;
	}

	public String getName() {
		return "MyTimer";
	}

	/**
	 * The server passed in here is the one that init, start and stop use later.
	 */
	public ObjectName preRegister(MBeanServer server, ObjectName name)
	throws Exception {
		this.server = server;
		BaseLogger.log("2", null,null,"objectName in preregister: " + name);
		return super.preRegister(this.server, name);
	}

	/**
	 * Reads timeoutTimer when each notification arrives, so it always compares against the id from
	 * the most recent start.
	 */
	class Filter implements NotificationFilter {

		public boolean isNotificationEnabled(Notification pNotification) {

			if (pNotification instanceof TimerNotification) {
				TimerNotification lTimerNotification = (TimerNotification) pNotification;
				return lTimerNotification.getNotificationID().equals(
						timeoutTimer);
			}
			return false;
		}
	}
}
