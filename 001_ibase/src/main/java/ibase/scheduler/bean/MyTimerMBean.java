/*
 * Management interface of MyTimer. It exposes locating the timer, starting and stopping a named
 * repeating notification, and the period that the next start call uses.
 */
package ibase.scheduler.bean;

import ibase.scheduler.utility.ScheduleModel;

import java.util.Date;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ReflectionException;

public interface MyTimerMBean {
	public void init() throws MalformedObjectNameException, InstanceNotFoundException;
	public void start(String name, ScheduleModel schModel, Date startDate) throws InstanceNotFoundException, MBeanException, ReflectionException  ;
	public void stop(String name) ;
	public void setTimeout(long seconds);
	public long getTimeout();
}
