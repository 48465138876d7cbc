/*
 * Management interface with a lifecycle of init, start and stop, plus readable and writable
 * timeout and repetitions properties. The property accessors may throw Exception, and init and
 * start declare JMX lookup and invocation exceptions.
 */
package ibase.scheduler.bean;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ReflectionException;

public interface StarterMBean
{
  public abstract void init()
    throws MalformedObjectNameException, InstanceNotFoundException;

  public abstract void start()
    throws InstanceNotFoundException, MBeanException, ReflectionException;

  public abstract void stop();

  public abstract void setTimeout(int timeout)
	  throws Exception;

  public abstract int getTimeout()
    throws Exception;

  public abstract void setRepetitions(int repetitions)
	  throws Exception;

  public abstract int getRepetitions()
    throws Exception;
}
