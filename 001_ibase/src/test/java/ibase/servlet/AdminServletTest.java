/*
 * Drives AdminServlet over HTTP against the server started once for the class. It reads the stored
 * connection settings as XML and tests a candidate set of settings. It also checks that settings
 * posted as already tested, but failing to connect, are refused and left unsaved. The helper
 * builds each candidate from the driver URL kept in the webapp's Driver.xml.
 */
package ibase.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** The administrator views the database connection settings, tests new ones and saves them. */
public class AdminServletTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void viewConnectionSettings() throws Exception
	{
		String settings = IbaseServer.post(IbaseServer.client(), "AdminServlet", "loadData", "true");
		assertTrue(settings.contains("<DRIVERNAME>org.mariadb.jdbc.Driver</DRIVERNAME>"), settings);
	}

	@Test
	void testConnectionSettings() throws Exception
	{
		HttpClient admin = IbaseServer.client();
		assertEquals("success", test(admin, "TEST", "pass1"));
		// the application user's password does not match
		assertEquals("Could not connect to Database!", test(admin, "TEST", "wrong"));
	}

	@Test
	void savedSettingsAreTestedFirst() throws Exception
	{
		HttpClient admin = IbaseServer.client();
		String settings = IbaseServer.post(admin, "AdminServlet", "loadData", "true");
		// sent as already tested, with a password of the application user that does not match: not saved
		assertEquals("Could not connect to Database!", test(admin, "TESTED", "wrong"));
		// The settings read before the refused save must come back unchanged, which is how the
		// test shows nothing was written.
		assertEquals(settings, IbaseServer.post(admin, "AdminServlet", "loadData", "true"));
	}

	private static String test(HttpClient admin, String action, String itmPassword) throws Exception
	{
		// The path is relative to the working directory, so the test must run from the folder that
		// holds 001_ibase.
		String driverXml = new String(Files.readAllBytes(Paths.get("001_ibase/src/main/webapp/setting/Driver.xml")), "UTF-8");
		// 11 is the length of the opening DRIVERURL tag, so the substring starts just after it.
		// The URL is stored XML-escaped, so &amp; is turned back into & before it is posted.
		String url = driverXml.substring(driverXml.indexOf("<DRIVERURL>") + 11, driverXml.indexOf("</DRIVERURL>")).replace("&amp;", "&");
		return IbaseServer.post(admin, "AdminServlet", "action", action, "dbProvider", "Driver", "dbDriver", "org.mariadb.jdbc.Driver", "dbURL", url,
			"dbUserName", "root", "dbPassword", "", "itmUserName", "H7ONE", "itmPassword", itmPassword, "logInSite", "S0001");
	}
}
