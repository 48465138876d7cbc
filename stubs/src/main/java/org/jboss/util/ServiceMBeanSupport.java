/*
 * Stand-in for the base class of the old application server's JMX services (the server itself
 * is not used here). A subclass is registered as a standard MBean on the host's own JMX server
 * (javax.management) and keeps the name it is registered under. Nothing else of the old base
 * class is used by the code.
 */
package org.jboss.util;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public abstract class ServiceMBeanSupport implements MBeanRegistration
{
	public abstract String getName();

	public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception
	{
		return name;
	}

	public void postRegister(Boolean registrationDone)
	{
	}

	public void preDeregister() throws Exception
	{
	}

	public void postDeregister()
	{
	}
}
