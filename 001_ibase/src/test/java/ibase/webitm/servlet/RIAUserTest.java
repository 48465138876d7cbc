/*
 * Exercises RIARequestHandlerServlet as the signed-in USER1. start signs one shared client in
 * before any test, each test posts ACTION name/value pairs through ria, and the check is either
 * the reply text or a value read back with dbValue. dbValue opens its own JDBC connection on every
 * call, using the URL in setting/Driver.xml, so it sees what the server stored. The tests rely on
 * seeded rows such as favourites, applications, periods and the checklist activity.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.http.HttpClient;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.utility.CommonConstants;

/**
 * RIARequestHandlerServlet, the user's own jobs: favourites, applications, theme, GPS tracking, the activity log,
 * notification formats, the current period and checklists. Jobs that only store show their row in the database.
 */
public class RIAUserTest
{
	/**
	 * Signed in once in start and reused by every test, so all ria calls share that sign-in.
	 */
	static HttpClient browser;

	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
		browser = IbaseServer.client();
		// The sign-in answers the plain text "true"; asserting it here stops the class at once if
		// sign-in fails, rather than letting later tests fail on unclear answers.
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
	}

	/**
	 * params alternate name and value, e.g. ria("ACTION", "GET_FAV_INFO"); the result is the reply
	 * as IbaseServer.post returns it.
	 */
	static String ria(String... params) throws Exception
	{
		return IbaseServer.post(browser, "RIARequestHandlerServlet", params);
	}

	/** The first column of the first row of a query on the program's database (setting/Driver.xml), "" for none. */
	static String dbValue(String sql, String... args) throws Exception
	{
		String driverXml = Files.readString(new File("001_ibase/src/main/webapp/setting/Driver.xml").toPath());
		// With (?s) the outer .* also crosses line breaks, so the whole file is replaced by the
		// text of a DRIVERURL element; because the leading .* is greedy, the last such element
		// wins. The XML escapes & as &amp;, so "x=1&amp;y=2" becomes "x=1&y=2" before use.
		String url = driverXml.replaceAll("(?s).*<DRIVERURL>(.*?)</DRIVERURL>.*", "$1").replace("&amp;", "&");
		// Connects as root with an empty password rather than the log-in in Driver.xml;
		// try-with-resources closes the statement and connection after each call.
		try (Connection conn = DriverManager.getConnection(url, "root", ""); PreparedStatement pstmt = conn.prepareStatement(sql))
		{
			for (int i = 0; i < args.length; i++)
			{
				// JDBC parameters are 1-based, so args[0] binds the first ?.
				pstmt.setString(i + 1, args[i]);
			}
			ResultSet rs = pstmt.executeQuery();
			// Only the first column of the first row is read; a query with no rows gives "", which
			// a test then sees as a mismatch against the expected value.
			return rs.next() ? rs.getString(1) : "";
		}
	}

	@Test
	void favouritesAndApplications() throws Exception
	{
		String favourites = ria("ACTION", "GET_FAV_INFO");
		assertTrue(favourites.contains("<obj_name><![CDATA[h6dept]]></obj_name><descr><![CDATA[H6 Department list]]>"), favourites);
		String applications = ria("ACTION", "GET_APPL_MST_INFO");
		assertTrue(applications.contains("<application><![CDATA[SAL]]>") && applications.contains("<application><![CDATA[FIN]]>"), applications);
	}

	@Test
	void theme() throws Exception
	{
		// The reply is not checked; the stored USER_THEME is the proof.
		ria("ACTION", "SET_USER_THEME", "USER_ID", "USER1", "USER_THEME", "H6blue");
		assertEquals("H6blue", dbValue("SELECT USER_THEME FROM USERS WHERE CODE = ?", "USER1"));
	}

	@Test
	void gpsTracking() throws Exception
	{
		assertEquals("Success", ria("ACTION", "STORE_GPSTRACKING_RECORDS", "RESULT", "19.07,72.87", "DEVICEID", "H6DEV", "UPDATE_SOURCE", "M"));
		// The RESULT text is expected back verbatim as TRACK_DATA for the device.
		assertEquals("19.07,72.87", dbValue("SELECT TRACK_DATA FROM GPS_TRACK WHERE DEVICE_ID = ?", "H6DEV"));
	}

	@Test
	void userActivityLog() throws Exception
	{
		// Sets the home paths before JBOSSHOME is read to build the log folder.
		CommonConstants.setIBASEHOME();
		File log = new File(CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "UserActivity", "H6_activity.txt");
		// Creates the UserActivity folder if it is missing, so the write below succeeds on a fresh
		// install.
		log.getParentFile().mkdirs();
		Files.writeString(log.toPath(), "<ACTIVITY_ACTION USER_ID=\"USER1\" NAME=\"SAVE\"><OBJ_NAME>h6dept</OBJ_NAME></ACTIVITY_ACTION>\n");
		// text names the log file inside UserActivity; each ACTIVITY_ACTION line is expected back
		// as a table row of user, action and its child element.
		String html = ria("ACTION", "CREATE_EVENT_LOGGER", "text", "H6_activity.txt", "Date", "");
		assertTrue(html.contains("<td>USER1</td><td>SAVE</td><td>OBJ_NAME: h6dept</td>"), html);
		ria("ACTION", "CLEAR_LOG", "text", "H6_activity.txt", "Date", "");
		// CLEAR_LOG deletes the named file, so the file no longer exists afterwards.
		assertFalse(log.exists());
	}

	@Test
	void notificationFormats() throws Exception
	{
		assertEquals("Success", ria("ACTION", "SMS_FORMAT", "FORMAT_CODE", "H6SMS", "JSON_DATA", "{\"send_to\":\"9999999999\",\"msg_text\":\"H6 department changed\"}"));
		assertEquals("H6 department changed", dbValue("SELECT MSG_TEXT FROM SMS_FORMAT WHERE FORMAT_CODE = ?", "H6SMS"));
		assertEquals("Success", ria("ACTION", "EMAIL_FORMAT", "FORMAT_CODE", "H6EMF", "JSON_DATA", "{\"subject\":\"H6 notice\",\"send_to\":\"user1@example.com\"}"));
		String format = ria("ACTION", "GET_EMAIL_TEMPLATE", "OBJ_NAME", "h6dept", "FORMAT_CODE", "H6EMF");
		assertTrue(format.contains("<SUBJECT><![CDATA[H6 notice]]>"), format);
	}

	@Test
	void currentPeriod() throws Exception
	{
		String today = LocalDate.now().toString();
		// The expected code comes from the same PERIOD table for today's date, so no period code
		// is fixed in the test; if no period covers today, the expected value is "".
		assertEquals(dbValue("SELECT CODE FROM PERIOD WHERE ? BETWEEN FR_DATE AND TO_DATE", today), ria("ACTION", "CURRENT_MONTH_PERIOD"));
	}

	@Test
	void checklist() throws Exception
	{
		String checklist = ria("ACTION", "GET_TRANS_TRACKING_INFO", "OBJ_NAME", "h6dept", "TRACK_TYPE", "C");
		assertTrue(checklist.contains("<ACT_CODE><![CDATA[H6ACT1]]>") && checklist.contains("<TEMPLATE_NAME><![CDATA[checklist]]>"), checklist);
		// The checklist XML answered just above is fed back unchanged as XML_DATA, so this
		// transform depends on that call.
		String html = ria("ACTION", "TRANSFORM_XML_DATA", "OBJ_NAME", "h6dept", "XML_DATA", checklist, "XSL_TEMPLATE", "checklist");
		assertTrue(html.contains("<td>H6ACT1</td><td>H6 budget checked</td><td>MGR</td>"), html);
		assertEquals("Success", ria("ACTION", "SAVE_TRANS_TRACK_STATUS", "OBJ_NAME", "h6dept", "TRACK_XML_STRING",
			"<Root><Detail1><tran_id>H6-D002</tran_id><act_code>H6ACT1</act_code><role_code>MGR</role_code><track_level>1</track_level>"
			+ "<track_response>T</track_response><action_response>true</action_response></Detail1></Root>"));
		// The saved track line is looked up under the fixed track set; STATUS_FLAG Y marks it as
		// stored.
		assertEquals("Y", dbValue("SELECT STATUS_FLAG FROM TRAN_TRACK_STATUS WHERE TRAN_ID = ? AND TRACK_SET = 'H6SET'", "H6-D002"));
	}
}
