/*
 * Drives the BI schedule servlet through a signed-in HTTP client and then checks what it wrote by
 * reading the SCHEDULES and SCHEDULES_INFO tables directly. The HTTP answers alone are not checked
 * for stored values. Every test depends on IbaseServer.start having run first. The mail test also
 * depends on the running scheduler polling within its wait.
 */
package ibase.bi.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import ibase.IbaseServer;
import ibase.scheduler.SeededSchedule;
import jakarta.mail.internet.MimeMessage;

/**
 * Scheduling a BI report and a user's schedules of a report, through BiAngSchedulerServlet (seed: 320_bi_schedule.sql);
 * a report schedule changed to start now is run by the general scheduler and mailed (the configured mail host is this
 * machine's SMTP port, where the test runs a mail server).
 */
public class BiAngSchedulerServletTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void scheduleReport() throws Exception
	{
		String driverXml = new String(Files.readAllBytes(Paths.get("001_ibase/src/main/webapp/setting/Driver.xml")), "UTF-8");
		// The regex keeps only the DRIVERURL element's text, and the "&amp;" entity is turned back
		// into "&" so the JDBC URL's query parameters come out as the driver expects.
		String url = driverXml.replaceAll("(?s).*<DRIVERURL>(.*?)</DRIVERURL>.*", "$1").replace("&amp;", "&");
		// The millisecond suffix gives each run a new schedule name, and so a new SCHEDULE_ID, so
		// rows left from earlier runs cannot satisfy or clash with this one.
		String name = "H12DAILY" + System.currentTimeMillis();
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		String scheduleData = new JSONObject().put("schedulerName", name).put("interval", "1D").put("startDate", "01/02/2030")
			.put("startTime", "08:30").put("mailTo", "user1@example.com").put("mailSubject", "Orders").toString();
		IbaseServer.post(browser, "BiAngSchedulerServlet", "action", "REGISTER", "QCOUNT", "1",
			"FILE_NAME", "H12ORDERS.xml", "SCHEDULE_DATA", scheduleData);

		try (Connection conn = DriverManager.getConnection(url, "root", ""))
		{
			PreparedStatement pstmt = conn.prepareStatement("SELECT DESCR, REP_FREQ, SCHEDULE_TYPE, START_DATE FROM SCHEDULES WHERE SCHEDULE_ID = ?");
			// The id is built as owner, report file name without ".xml" and schedule name, joined
			// by "@"; the query finds nothing if the servlet composes it differently.
			pstmt.setString(1, "USER1@H12ORDERS@" + name);
			ResultSet rs = pstmt.executeQuery();
			assertTrue(rs.next(), "schedule row");
			assertEquals(name, rs.getString(1));
			assertEquals("1D", rs.getString(2));
			assertEquals("S", rs.getString(3));
			// startDate is read day first, and startTime is joined to it, so this timestamp must
			// match the two JSON fields exactly.
			assertEquals(Timestamp.valueOf("2030-02-01 08:30:00"), rs.getTimestamp(4));
		}
	}

	@Test
	void changedScheduleMailsTheReportAtItsNewStartUntilStopped() throws Exception
	{
		GreenMail mailServer = new GreenMail(new ServerSetup(ServerSetup.PORT_SMTP, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mailServer.start();
		try
		{
			HttpClient browser = IbaseServer.client();
			assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
			// Unique per run, as in scheduleReport, because REGISTERANDSART both stores the
			// schedule and starts it.
			String name = "H15DUE" + System.currentTimeMillis();
			Date now = new Date();
			JSONObject scheduleData = new JSONObject().put("schedulerName", name).put("interval", "1D").put("startDate", "01/02/2030").put("startTime", "08:30")
				.put("mailTo", "buyer@example.org").put("fromMailIds", "reports@example.org").put("mailSubject", "Items of H11S");
			String id = "USER1@H11_ITEMS@" + name;
			assertEquals(id, IbaseServer.post(browser, "BiAngSchedulerServlet", "action", "REGISTERANDSART", "QCOUNT", "1",
				"FILE_NAME", "H11_ITEMS.xml", "SCHEDULE_DATA", scheduleData.toString()));
			// changed to start now, weekly, and started again: it is due at its new start
			scheduleData.put("interval", "W").put("startDate", new SimpleDateFormat("dd/MM/yyyy").format(now)).put("startTime", new SimpleDateFormat("HH:mm").format(now));
			// MODIFY only rewrites the stored schedule; the START that follows is what puts the
			// changed start and interval into effect.
			IbaseServer.post(browser, "BiAngSchedulerServlet", "action", "MODIFY", "SCHEDULE_ID", id, "QCOUNT", "1", "SCHEDULE_DATA", scheduleData.toString());
			assertEquals(id, IbaseServer.post(browser, "BiAngSchedulerServlet", "action", "START", "SCHEDULE_ID", id));
			// Both formatters use the same captured instant, and the stored start keeps minutes
			// only, so the seconds are fixed at 00.
			assertEquals("W " + new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(now),
				SeededSchedule.value("SELECT CONCAT(REP_FREQ, ' ', START_DATE) FROM SCHEDULES WHERE SCHEDULE_ID = ?", id));
			// The job row must name Schedule_Reports and carry the recipient among its parameters,
			// since the mail address reaches the report run from here.
			assertTrue(SeededSchedule.value("SELECT CONCAT(SCHEDULE_OBJ_NAME, ' ', ACTUALPARAMETERS) FROM SCHEDULES_INFO WHERE SCHEDULE_ID = ?", id)
				.matches("(?s)Schedule_Reports .*buyer@example.org.*"));

			// the scheduler's next poll runs the report and mails it, its rows (items of the saved series H11S) as a page
			assertTrue(mailServer.waitForIncomingEmail(40000, 1));
			MimeMessage mail = mailServer.getReceivedMessages()[0];
			assertEquals("Items of H11S", mail.getSubject());
			assertEquals("reports@example.org", mail.getFrom()[0].toString());
			assertEquals("buyer@example.org", mail.getAllRecipients()[0].toString());
			String whole = GreenMailUtil.getWholeMessage(mail);
			assertTrue(whole.contains("H11_IT1") && whole.contains("H11_IT2") && !whole.contains("H11_IT3"), whole);

			// After STOP, SCHEDULE_TYPE reads C, so the weekly schedule does not stay due for
			// later test runs.
			assertEquals(id, IbaseServer.post(browser, "BiAngSchedulerServlet", "action", "STOP", "SCHEDULE_ID", id));
			assertEquals("C", SeededSchedule.value("SELECT SCHEDULE_TYPE FROM SCHEDULES WHERE SCHEDULE_ID = ?", id));
		}
		finally
		{
			mailServer.stop();
		}
	}

	@Test
	void viewReportSchedules() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		// The list is filtered to the signed-in user's schedules of the named report, so the one
		// seeded row is expected.
		JSONArray schedules = new JSONArray(IbaseServer.post(browser, "BiAngSchedulerServlet",
			"action", "SELREPORTSCHEDULE", "REPORT_NAME", "H12SALES.xml", "QCOUNT", "1"));
		assertEquals(1, schedules.length());
		JSONObject schedule = schedules.getJSONObject(0);
		assertEquals("USER1@H12SALES@H12WEEKLY", schedule.getString("SCHEDULE_ID"));
		assertEquals("7D", schedule.getString("INTERVAL"));
		assertTrue(schedule.getString("ACTUALPARAMETERS").contains("H12SALES.xml"));
	}

	@Test
	void otherUserSeesNoneOfThem() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER2", "PASSWORD", "pass2"));
		// The same report queried by another user answers an empty JSON array, not an error.
		assertEquals("[]", IbaseServer.post(browser, "BiAngSchedulerServlet",
			"action", "SELREPORTSCHEDULE", "REPORT_NAME", "H12SALES.xml", "QCOUNT", "1"));
	}

	@Test
	void withoutSessionAnswersNothing() throws Exception
	{
		// A fresh client has no session cookie, and the servlet answers an empty body.
		assertEquals("", IbaseServer.post(IbaseServer.client(), "BiAngSchedulerServlet",
			"action", "SELREPORTSCHEDULE", "REPORT_NAME", "H12SALES.xml", "QCOUNT", "1"));
	}
}
