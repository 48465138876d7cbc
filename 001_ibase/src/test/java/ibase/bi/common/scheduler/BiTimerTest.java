package ibase.bi.common.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.HashMap;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import ibase.IbaseServer;
import jakarta.mail.internet.MimeMessage;

/**
 * The BI timer started with the program (TimerStarter in web.xml) on the host's JMX server fires
 * a due report schedule: the one-time notification MyTimer.start adds runs the Listener, whose
 * BIControllerEJB.schedule runs the report of the schedule's map and mails it. The configured mail
 * host is this machine's SMTP port, where the test runs a mail server.
 */
public class BiTimerTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void dueScheduleMailsTheReport() throws Exception
	{
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName myTimer = new ObjectName("ibase.bi:service=MyTimer");
		// The program registers this MBean at start, so its absence means TimerStarter did not
		// run.
		assertTrue(server.isRegistered(myTimer));

		HashMap<String, String> schedule = new HashMap<String, String>();
		schedule.put("userName", "USER1");
		schedule.put("fileName", "H11_ITEMS.xml");
		schedule.put("mailTo", "user1@example.com");
		schedule.put("mailSubject", "Items by the BI timer");
		// The mail server starts before the timer is set, so the mail sent half a second later has
		// a receiver.
		GreenMail mailServer = new GreenMail(new ServerSetup(ServerSetup.PORT_SMTP, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mailServer.start();
		try
		{
			// The signature array must match the operation's parameter types exactly, or invoke
			// fails to find it.
			server.invoke(myTimer, "start", new Object[] { "H15_REPORT", schedule, new Date(System.currentTimeMillis() + 500) },
				new String[] { String.class.getName(), HashMap.class.getName(), Date.class.getName() });
			// Waits up to 20 s for one mail.
			assertTrue(mailServer.waitForIncomingEmail(20000, 1));
			MimeMessage mail = mailServer.getReceivedMessages()[0];
			assertEquals("Items by the BI timer", mail.getSubject());
			assertEquals("user1@example.com", mail.getAllRecipients()[0].toString());
			// the report's rows (items of its saved series H11S) go along as a page
			String whole = GreenMailUtil.getWholeMessage(mail);
			assertTrue(whole.contains("H11_IT1") && whole.contains("H11_IT2") && !whole.contains("H11_IT3"), whole);
		}
		finally
		{
			// The mail server is stopped in finally so the SMTP port is free for the other mail
			// tests.
			mailServer.stop();
		}
	}
}
