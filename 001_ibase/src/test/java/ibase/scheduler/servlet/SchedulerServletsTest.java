package ibase.scheduler.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.scheduler.SeededSchedule;

/**
 * Schedules kept as an XML file (the ScheduleProperties.xml form) brought into the running scheduler: imported
 * (AutomateSchedulerServlet) or cancelled (XmlChangeServlet), each an upload; or registered by a signed-in user
 * (ScheduleInfoServlet); or migrated into SCHEDULES_INFO (ScheduleXML2DBServlet).
 */
public class SchedulerServletsTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void importSchedules() throws Exception
	{
		// a new id each run: the imported schedules are also kept in the program's setting/ScheduleProperties.xml
		String id = "H22_IMPORT" + System.currentTimeMillis();
		// a stop of a schedule that does not exist first: it leaves nothing behind for the import
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		assertEquals(id + "_NONE", IbaseServer.post(browser, "ScheduleInfoServlet", "ACTION", "STOP", "SCHEDULE_ID", id + "_NONE"));
		// a file of two schedules
		String file = schedule(id, "S").replace("</SCHEDULES></ROOT>", schedule(id + "B", "S").substring("<ROOT><SCHEDULES>".length()));
		String answer = upload("AutomateSchedulerServlet", "h22_import.xml", file);
		assertTrue(answer.startsWith("Registered Successfully") && answer.contains("<td>" + id + "</td><td>H22 import</td>")
			&& answer.contains("<td>" + id + "B</td><td>H22 import</td>"), answer);
		assertEquals("S D", SeededSchedule.value("SELECT CONCAT(SCHEDULE_TYPE, ' ', REP_FREQ) FROM SCHEDULES WHERE SCHEDULE_ID = ?", id));
		assertEquals("S D", SeededSchedule.value("SELECT CONCAT(SCHEDULE_TYPE, ' ', REP_FREQ) FROM SCHEDULES WHERE SCHEDULE_ID = ?", id + "B"));
	}

	@Test
	void cancelSchedules() throws Exception
	{
		// a schedule imported first, then cancelled by the file that names it
		String id = "H22_CANCEL" + System.currentTimeMillis();
		upload("AutomateSchedulerServlet", "h22_cancel.xml", schedule(id, "S"));
		assertEquals("S", SeededSchedule.value("SELECT SCHEDULE_TYPE FROM SCHEDULES WHERE SCHEDULE_ID = ?", id));
		upload("XmlChangeServlet", "ScheduleProperties.xml", schedule(id, "S"));
		assertEquals("C", SeededSchedule.value("SELECT SCHEDULE_TYPE FROM SCHEDULES WHERE SCHEDULE_ID = ?", id));
	}

	@Test
	void failedMigrationIsShown() throws Exception
	{
		// the insert into SCHEDULES_INFO names INTERVAL unquoted, which MariaDB refuses (README): the page says so
		String answer = upload("ScheduleXML2DBServlet", "h22_migrate.xml", schedule("H22_MIGRATE", "S"));
		assertTrue(answer.contains("Schedulers Not Migrated Successfully") && answer.contains("INTERVAL"), answer);
	}

	@Test
	void registerSchedule() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		IbaseServer.post(browser, "ScheduleInfoServlet", "ACTION", "REGISTER", "OWNER", "USER1", "SCHXMLSTRING", schedule("H22_REGISTER", "S"));
		assertEquals("H22 import D ExecuteBGProcess", SeededSchedule.value("SELECT CONCAT(SCHEDULE_NAME, ' ', `INTERVAL`, ' ', SCHEDULE_OBJ_NAME)"
			+ " FROM SCHEDULES_INFO WHERE SCHEDULE_ID = 'H22_REGISTER'"));
	}

	@Test
	void executionDetailShowsTheRuns() throws Exception
	{
		// a daily schedule USER1 registers, due since 2020, and its run by the running scheduler
		assertTrue(SeededSchedule.fire("H22_DETAIL", "H22 detail", "ExecuteBGProcess", "EJB", "QUEUE=8").endsWith(" 1"));
		String names = IbaseServer.post(IbaseServer.client(), "SchedulerExecutionDetailServlet");
		assertTrue(names.contains("<tr><td>H22 detail</td></tr>"), names);
		String detail = IbaseServer.post(IbaseServer.client(), "SchedulerExecutionDetailServlet", "schedulerName", "H22 detail");
		assertTrue(detail.matches("(?s).*<tr><td>H22_DETAIL</td><td>H22 detail</td><td>Start</td><td>Daily</td><td>[^<]+</td><td>1</td></tr>.*"
			+ "<tr><td>sch\\d+</td><td>S</td><td>[^<]+</td><td>[^<]+</td><td>1</td><td>0</td><td>SYSTEM</td><td>SYSTEM</td></tr>.*"), detail);
	}

	/** A daily schedule of USER1 in the file form, with the status. */
	static String schedule(String id, String status)
	{
		return "<ROOT><SCHEDULES><SCHEDULE id=\"" + id + "\" schtype=\"S\"><NAME><![CDATA[H22 import]]></NAME><OWNER TYPE=\"U\"><![CDATA[USER1]]></OWNER>"
			+ "<START_DATE><![CDATA[01-01-2030]]></START_DATE><START_TIME><![CDATA[09:00]]></START_TIME><LAST_SCH_FIRE_ON><![CDATA[0]]></LAST_SCH_FIRE_ON>"
			+ "<NEXT_DUE_DATE><![CDATA[0]]></NEXT_DUE_DATE><STATUS><![CDATA[" + status + "]]></STATUS><INTERVAL><![CDATA[D]]></INTERVAL>"
			+ "<SCHEDULE_OBJ id=\"ACT1\" name=\"ExecuteBGProcess\" type=\"EJB\"><ACTUALPARAMETERS><ACTUALPARAMETER name=\"queueId\">6</ACTUALPARAMETER></ACTUALPARAMETERS></SCHEDULE_OBJ>"
			+ "</SCHEDULE></SCHEDULES></ROOT>";
	}

	/** Posts the file as a multipart form; answers the body. */
	static String upload(String path, String fileName, String content) throws Exception
	{
		String boundary = "h22boundary";
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\nContent-Type: text/xml\r\n\r\n"
			+ content + "\r\n--" + boundary + "--\r\n";
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/" + path))
			.header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofString(body)).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
	}
}
