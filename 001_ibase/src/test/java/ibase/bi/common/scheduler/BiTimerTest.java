package ibase.bi.common.scheduler;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/**
 * The BI timer started with the program (TimerStarter in web.xml) on the host's JMX server fires
 * a due report schedule: the one-time notification MyTimer.start adds is delivered and leaves the
 * timer. (What the Listener then runs is BIControllerEJB.schedule.)
 */
public class BiTimerTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void dueScheduleFires() throws Exception
	{
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName myTimer = new ObjectName("ibase.bi:service=MyTimer");
		ObjectName timer = new ObjectName("DefaultDomain", "service", "timer");
		assertTrue(server.isRegistered(myTimer));

		HashMap<String, String> mailList = new HashMap<String, String>();
		mailList.put("H12_TO", "user1@example.com");
		server.invoke(myTimer, "start", new Object[] { "H12_REPORT", mailList, new Date(System.currentTimeMillis() + 500) },
			new String[] { String.class.getName(), HashMap.class.getName(), Date.class.getName() });
		assertTrue(!((Vector<?>) server.invoke(timer, "getNotificationIDs", new Object[] { "H12_REPORT" }, new String[] { String.class.getName() })).isEmpty());

		long until = System.currentTimeMillis() + 10000;
		boolean fired = false;
		while (!fired && System.currentTimeMillis() < until)
		{
			Thread.sleep(200);
			fired = ((Vector<?>) server.invoke(timer, "getNotificationIDs", new Object[] { "H12_REPORT" }, new String[] { String.class.getName() })).isEmpty();
		}
		assertTrue(fired);
	}
}
