package ibase.bi.common.scheduler;

import ibase.bi.utility.BIException;
import ibase.utility.BaseLogger;

import java.util.Date;
import java.util.HashMap;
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

/**
 * JMX service that registers a repeating notification on the server's timer MBean and runs a
 * Listener each time it fires.
 */
public class MyTimer extends ServiceMBeanSupport implements MyTimerMBean
{
	private MBeanServer server;

	private ObjectName timer;

	private long timeout;

	private Object timeoutTimer;

	private Listener listener;

	public MyTimer()
	{

	}
 	
	/**
	 * Must run after preRegister has stored the server; if no timer MBean is found, timer stays
	 * null and start/stop will fail.
	 */
	public void init() throws MalformedObjectNameException,
			InstanceNotFoundException
	{
		/*
		 * Get Timer MBean
		 */
		Set mbeans = server.queryMBeans(new ObjectName("DefaultDomain",
				"service", "timer"), null);
		if (!mbeans.isEmpty())
		{
			timer = ((ObjectInstance) mbeans.iterator().next())
					.getObjectName();
		} else
		{
			BaseLogger.log("3",null,null,"No TimerMBean found.");
		}
	}

	/**
	 * Registers a listener on the timer and adds a timer notification
	 * @param name
	 * @param mailList
	 * @param startDate
	 * @throws InstanceNotFoundException
	 * @throws MBeanException
	 * @throws ReflectionException
	 */

	public void start(String name, HashMap mailList, Date startDate)
			throws InstanceNotFoundException, MBeanException,
			ReflectionException
	{
		try
		{
			this.listener = new Listener();
			// The mail list travels as the handback object and arrives unchanged in
			// Listener.handleNotification.
			this.server
					.addNotificationListener(this.timer, this.listener, new Filter(), mailList);
			
			
										
			// timeout is the repeat period handed to the timer; it must be set before start, as
			// later changes do not affect an already added notification.
			BaseLogger.log("3",null,null,"interval is :" + this.timeout);
			/*
			 * Register timer
			 */
			
			this.timeoutTimer = this.server.invoke(this.timer,
					"addNotification", new Object[]
					{name, "", null, startDate, new Long(this.timeout), new Long(0)},
																				//  0,							1 2         	 3			 4						5
					new String[]
					{ String.class.getName(),								//data type of 1st argument
							String.class.getName(),							//data type of 2nd argument
							"java.lang.Object", 							//data type of 3rd argument
							"java.util.Date",								//data type of 4th argument
							long.class.getName(), 							//data type of 5th argument
							long.class.getName() });						//data type of 6th argument
							
							
		} catch (Exception e)
		{
			BIException.setErrorCode(0);	
			e.printStackTrace();
			if (e instanceof RuntimeException) throw (RuntimeException) e;
			if (e instanceof InstanceNotFoundException) throw (InstanceNotFoundException) e;
			if (e instanceof MBeanException) throw (MBeanException) e;
			if (e instanceof ReflectionException) throw (ReflectionException) e;
			throw new MBeanException(e);
		}
	}

	/**
	 * Stop the service
	 * @param name
	 * @throws Exception
	 */

	public void stop(String name) throws Exception
	{
		try
		{
			// Listener is removed before the notifications so no fire slips through in between;
			// any failure is rethrown to the caller.
			this.server.removeNotificationListener(this.timer, this.listener);
			this.server.invoke(this.timer, "removeNotifications",
					new Object[]
					{ name }, new String[]
					{ "java.lang.String" });
		} catch (Exception e)
		{
			BIException.setErrorCode(0);	
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Set the timeout value
	 * @param timeout
	 * @throws Exception
	 */

	public void setTimeout(long timeout) throws Exception
	{
		try
		{
			this.timeout = timeout;
		} catch (Exception e)
		{
			BIException.setErrorCode(0);	
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * return the timeout value
	 * @return long
	 * @throws Exception
	 */
	public long getTimeout() throws Exception
	{
		try
		{
			return this.timeout;
		} catch (Exception e)
		{
			BIException.setErrorCode(0);	
			e.printStackTrace();
			throw e;
		}
	}

	 

	public String getName()
	{
		return ("MyTimer");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.jboss.util.ServiceMBeanSupport#preRegister(javax.management.MBeanServer,
	 *      javax.management.ObjectName)
	 */
	public ObjectName preRegister(MBeanServer server, ObjectName name)
			throws Exception
	{
		try
		{
			// The server handed in at registration is the one every later call uses.
			this.server = server;
			BaseLogger.log("3",null,null,"objectName in preregister: " + name);
			return super.preRegister(server, name);
		} catch (Exception e)
		{
			BIException.setErrorCode(0);	
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Lets through only timer notifications whose id is the one
	 * added in start
	 * @see javax.management.NotificationFilter#isNotificationEnabled(javax.management.Notification)
	 */
	class Filter implements NotificationFilter
	{
		
		public boolean isNotificationEnabled(Notification pNotification)
		{
			try
			{
				boolean lIsNotificationEnabled;
				// Other notification types and other timer ids are rejected; exceptions also yield
				// false.
				if (pNotification instanceof TimerNotification)
				{
					TimerNotification lTimerNotification = (TimerNotification) pNotification;
					lIsNotificationEnabled = lTimerNotification.getNotificationID()
							.equals(MyTimer.this.timeoutTimer);
				} else
				{
					lIsNotificationEnabled = false;
				}
				return lIsNotificationEnabled;
			} catch (Exception e)
			{
				BIException.setErrorCode(0);	
				e.printStackTrace();
			}
			return false;
		}
	}
}
