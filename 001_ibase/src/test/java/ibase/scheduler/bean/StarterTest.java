package ibase.scheduler.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

import ibase.scheduler.SeededSchedule;

/**
 * The scheduler started with the program (Starter in web.xml) on the host's JMX server polls the schedules: the
 * workflow schedule H22_WF a user registers, due since 2020, fires; its run is logged (SCHEDULE_LOG)
 * and its next run is moved a day on.
 */
public class StarterTest
{
	@Test
	void dueScheduleFiresAndIsLogged() throws Exception
	{
		// fire starts the server, so the scheduler's beans are registered before the JMX check
		// below.
		String log = SeededSchedule.fire("H22_WF", "H22 workflow", "WorkflowSchedule", "JB", "PRIORITY=9");
		assertTrue(ManagementFactory.getPlatformMBeanServer().isRegistered(new ObjectName("ibase:service=Starter"))
			&& ManagementFactory.getPlatformMBeanServer().isRegistered(new ObjectName("ibase:service=MyTimer")));
		assertTrue(log.startsWith("H22 workflow ") && log.endsWith(" 1"), log);
		// 23 hours rather than 24 leaves room for the time between the run and this query. A daily
		// schedule moved a day on still lies beyond it.
		assertEquals("1", SeededSchedule.value("SELECT COUNT(*) FROM SCHEDULES WHERE SCHEDULE_ID = 'H22_WF' AND NEXT_DUE_DATE > DATE_ADD(NOW(), INTERVAL 23 HOUR)"));
	}
}
