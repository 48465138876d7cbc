package ibase.scheduler.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import ibase.scheduler.SeededSchedule;
import jakarta.mail.internet.MimeMessage;

/**
 * The jobs the scheduler runs, each on a schedule USER1 registers, fired by the running scheduler (data: 420_scheduler.sql); and
 * the interval rule that gives a schedule's next run.
 */
public class SchedulerJobsTest
{
	@Test
	void backgroundJobsOfTheQueueRun() throws Exception
	{
		assertTrue(SeededSchedule.fire("H22_BG", "H22 background jobs", "ExecuteBGProcess", "EJB", "QUEUE=7").endsWith(" 1"));
		// the pending process job of queue 7 has run through its system event
		assertEquals("C", SeededSchedule.value("SELECT JOB_STAT FROM BACKGROUND_JOB WHERE JOB_ID = '922001'"));
	}

	@Test
	void eachActivityRunsWithItsOwnParameters() throws Exception
	{
		// a pending job of queue 9 as 922001, for the second activity; the first one's queue 8 has none
		try (Connection conn = SeededSchedule.connect(); Statement stmt = conn.createStatement())
		{
			stmt.executeUpdate("INSERT INTO BACKGROUND_JOB (JOB_ID, CREATED_DATE, OBJ_NAME, OBJ_TYPE, OBJ_PARAM1, OBJ_PARAM2, JOB_STAT, USER_ID, QUEUE_ID, LOGIN_SITE, JOB_TYPE)"
				+ " SELECT '922009', NOW(), OBJ_NAME, OBJ_TYPE, OBJ_PARAM1, OBJ_PARAM2, 'P', USER_ID, '9', LOGIN_SITE, JOB_TYPE FROM BACKGROUND_JOB WHERE JOB_ID = '922001'");
		}
		assertTrue(SeededSchedule.fire("H22_TWO", "H22 two queues", "ExecuteBGProcess", "EJB", "QUEUE=8", "|", "QUEUE=9").endsWith(" 1"));
		assertEquals("C", SeededSchedule.value("SELECT JOB_STAT FROM BACKGROUND_JOB WHERE JOB_ID = '922009'"));
	}

	@Test
	void unsentInvoicesAreMailed() throws Exception
	{
		// the configured mail host is this machine's SMTP port
		GreenMail mailServer = new GreenMail(new ServerSetup(ServerSetup.PORT_SMTP, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mailServer.start();
		try
		{
			assertTrue(SeededSchedule.fire("H22_MAIL", "H22 invoice mailing", "Auto_Mail_Schedule", "JB", "Driver", "h22inv", "H22MF", "h22inv", "01/01/2020").endsWith(" 1"));
			MimeMessage[] mails = mailServer.getReceivedMessages();
			assertEquals(1, mails.length);
			assertEquals("Invoice H22INV1", mails[0].getSubject());
			assertEquals("cust1@example.com", mails[0].getAllRecipients()[0].toString());
			// the invoice's report goes along as a PDF file
			String mail = GreenMailUtil.getWholeMessage(mails[0]);
			assertTrue(mail.contains(".pdf") && mail.contains("JVBERi0"), mail);
			assertEquals("Y", SeededSchedule.value("SELECT DOC_SENT FROM H22_INVOICE WHERE TRAN_ID = 'H22INV1'"));
		}
		finally
		{
			mailServer.stop();
		}
	}

	@Test
	void theLastColumnOfTheFormFillsTheMail() throws Exception
	{
		// an invoice of a later date, mailed with a format whose subject also names the site, the last column of h22inv21.sql
		try (Connection conn = SeededSchedule.connect(); Statement stmt = conn.createStatement())
		{
			stmt.executeUpdate("INSERT INTO H22_INVOICE (TRAN_ID, SITE_CODE, TRAN_DATE, EMAIL, DOC_SENT) VALUES ('H22INV2', 'S0002', '2026-12-20 00:00:00', 'cust2@example.com', 'N')");
			stmt.executeUpdate("INSERT INTO MAIL_FORMAT (FORMAT_CODE, SEND_TO, SUBJECT, BODY_TEXT) VALUES ('H22MF2', '<Detail1.email>', 'Invoice <Detail1.tran_id> of <Detail1.site_code>', 'Attached.')");
		}
		GreenMail mailServer = new GreenMail(new ServerSetup(ServerSetup.PORT_SMTP, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mailServer.start();
		try
		{
			assertTrue(SeededSchedule.fire("H22_MAIL2", "H22 invoice mailing by site", "Auto_Mail_Schedule", "JB", "Driver", "h22inv", "H22MF2", "h22inv", "12/12/2026").endsWith(" 1"));
			MimeMessage[] mails = mailServer.getReceivedMessages();
			assertEquals(1, mails.length);
			assertEquals("Invoice H22INV2 of S0002", mails[0].getSubject());
		}
		finally
		{
			mailServer.stop();
		}
	}

	@Test
	void waitingFilesAreUploaded() throws Exception
	{
		// a file in the loader's own XML form (an .xml file would go through a template mapping)
		File waiting = new File("/IBASEHOME/upload/H22");
		waiting.mkdirs();
		Files.write(new File(waiting, "h22items.txt").toPath(), ("<Root><header><objName>item</objName></header>"
			+ "<Detail1 objName=\"item\"><item_code>H22-IT1</item_code><descr>H22 uploaded item</descr></Detail1></Root>").getBytes(StandardCharsets.UTF_8));
		assertTrue(SeededSchedule.fire("H22_UPL", "H22 item upload", "BatchUpload", "EJB", "null", "/IBASEHOME/upload/H22", "false", "item", "null").endsWith(" 1"));
		// a batch of the file is loaded into the item master (under a generated item code) and the file leaves the folder
		assertEquals("Y 1", SeededSchedule.value("SELECT CONCAT(B.LOAD_STAT, ' ', COUNT(I.ITEM_CODE)) FROM BATCHLOAD B, ITEM I "
			+ "WHERE B.DATA_FILE_NAME = 'h22items.txt' AND I.ITEM_CODE = B.TRAN_ID__REF AND I.DESCR = 'H22 uploaded item' GROUP BY B.LOAD_STAT"));
		assertEquals(0, waiting.list().length);
	}

	@Test
	void intervalGivesTheNextRun() throws Exception
	{
		SchedulerEJB scheduler = new SchedulerEJB();
		long hour = 3600 * 1000L;
		assertEquals(hour, scheduler.getInterval("H", 0L, 0L));
		assertEquals(24 * hour, scheduler.getInterval("D", 0L, 0L));
		assertEquals(7 * 24 * hour, scheduler.getInterval("W", 0L, 0L));
		assertEquals(15 * 24 * hour, scheduler.getInterval("F", 0L, 0L));
		assertEquals(hour / 2, scheduler.getInterval("0.5", 0L, 0L));
		long next = scheduler.getNextScheduleDate("2", "01-01-2020 00:00", 0L).getTime() - System.currentTimeMillis();
		assertTrue(next > 2 * hour - 60000 && next <= 2 * hour, String.valueOf(next));
	}
}
