/*
 * Management interface of the timer service. init finds the timer MBean, start adds a listener and
 * a notification that repeats at the stored timeout, and stop removes them by name, so setTimeout
 * should come before start.
 */
package ibase.bi.common.scheduler;

import java.util.Date;
import java.util.HashMap;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ReflectionException;

public interface MyTimerMBean
{

	public void init() throws MalformedObjectNameException, InstanceNotFoundException;
	
	public void start(String name, HashMap mailList, Date startdate) throws InstanceNotFoundException, MBeanException,ReflectionException;
	
	public void stop(String name) throws Exception;
	
	public void setTimeout(long timeout) throws Exception;
		
	public long getTimeout() throws Exception;
}
