/*
 * Starts the server, signs USER1 in on one shared client and calls ProfileServiceServlet with
 * lower-case action and userId parameters. One test changes a dashboard title directly in the
 * database and puts it back in a finally block, so the seeded row is restored even when the check
 * fails.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** Home page profile: the user's dashboard tabs, saving screen positions, the nearest route locality. */
public class ProfileServiceServletTest
{
	static HttpClient browser;

	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
		browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
	}

	@Test
	void homeTabs() throws Exception
	{
		String tabs = IbaseServer.post(browser, "ProfileServiceServlet", "action", "GETTABS", "userId", "USER1");
		assertTrue(tabs.startsWith("<root><tab>") && tabs.contains("<screen>"), tabs);
	}

	@Test
	void tabTitleKeepsPlusAndPercent() throws Exception
	{
		// Opens a JDBC connection at BackgroundJobsTest.driverUrl() as root with an empty
		// password, to change seeded data the servlet then reads.
		try (Connection conn = DriverManager.getConnection(BackgroundJobsTest.driverUrl(), "root", ""))
		{
			// '+' and '%' are chosen because URL decoding would turn them into a space or an
			// escape, so the answer shows whether the title passes through unchanged.
			conn.createStatement().executeUpdate("UPDATE DASHBOARD_PAGES SET TITLE = 'H24 Sales + Service 100%' WHERE USER_ID = 'USER1' AND PAGE_ID = 1");
			try
			{
				String tabs = IbaseServer.post(browser, "ProfileServiceServlet", "action", "GETTABS", "userId", "USER1");
				assertTrue(tabs.contains("<title>H24 Sales + Service 100%</title>"), tabs);
			}
			finally
			{
				// Restores the seeded title 'H24 Sales' whether or not the assertion passed.
				conn.createStatement().executeUpdate("UPDATE DASHBOARD_PAGES SET TITLE = 'H24 Sales' WHERE USER_ID = 'USER1' AND PAGE_ID = 1");
			}
		}
	}

	@Test
	void saveScreenPositions() throws Exception
	{
		// Moves screen 2 to column 1, row 0.
		assertEquals("SUCCESS", IbaseServer.post(browser, "ProfileServiceServlet", "action", "UPDATEPOS", "userId", "USER1",
			"positionXML", "<root><screen><screenId>2</screenId><columnNo>1</columnNo><rowNo>0</rowNo></screen></root>"));
	}

	@Test
	void localityDashboard() throws Exception
	{
		// The parameter is spelled LATTITUDE as the servlet reads it.
		assertEquals("You are at H7L1 [H7 Andheri]", IbaseServer.post(browser, "ProfileServiceServlet", "action", "GETLOCALITY_DASHBOARD",
			"userId", "H7SP1", "LONGITUDE", "72.87", "LATTITUDE", "19.11"));
	}
}
