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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** Scheduling a BI report and a user's schedules of a report, through BiAngSchedulerServlet (seed: 320_bi_schedule.sql). */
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
		String url = driverXml.replaceAll("(?s).*<DRIVERURL>(.*?)</DRIVERURL>.*", "$1").replace("&amp;", "&");
		try (Connection conn = DriverManager.getConnection(url, "root", ""))
		{
			for (String table : new String[] { "SCHEDULES", "SCHEDULES_INFO" })
			{
				PreparedStatement pstmt = conn.prepareStatement("DELETE FROM " + table + " WHERE SCHEDULE_ID = ?");
				pstmt.setString(1, "USER1@H12ORDERS@H12DAILY");
				pstmt.executeUpdate();
			}
		}
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		String scheduleData = new JSONObject().put("schedulerName", "H12DAILY").put("interval", "1D").put("startDate", "01/02/2030")
			.put("startTime", "08:30").put("mailTo", "user1@example.com").put("mailSubject", "Orders").toString();
		IbaseServer.post(browser, "BiAngSchedulerServlet", "action", "REGISTER", "QCOUNT", "1",
			"FILE_NAME", "H12ORDERS.xml", "SCHEDULE_DATA", scheduleData);

		try (Connection conn = DriverManager.getConnection(url, "root", ""))
		{
			PreparedStatement pstmt = conn.prepareStatement("SELECT DESCR, REP_FREQ, SCHEDULE_TYPE, START_DATE FROM SCHEDULES WHERE SCHEDULE_ID = ?");
			pstmt.setString(1, "USER1@H12ORDERS@H12DAILY");
			ResultSet rs = pstmt.executeQuery();
			assertTrue(rs.next(), "schedule row");
			assertEquals("H12DAILY", rs.getString(1));
			assertEquals("1D", rs.getString(2));
			assertEquals("S", rs.getString(3));
			assertEquals(Timestamp.valueOf("2030-02-01 08:30:00"), rs.getTimestamp(4));
		}
	}

	@Test
	void viewReportSchedules() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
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
		assertEquals("[]", IbaseServer.post(browser, "BiAngSchedulerServlet",
			"action", "SELREPORTSCHEDULE", "REPORT_NAME", "H12SALES.xml", "QCOUNT", "1"));
	}

	@Test
	void withoutSessionAnswersNothing() throws Exception
	{
		assertEquals("", IbaseServer.post(IbaseServer.client(), "BiAngSchedulerServlet",
			"action", "SELREPORTSCHEDULE", "REPORT_NAME", "H12SALES.xml", "QCOUNT", "1"));
	}
}
