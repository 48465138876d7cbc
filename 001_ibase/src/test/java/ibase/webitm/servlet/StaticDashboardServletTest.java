/*
 * Checks that StaticDashboardServlet answers USER1's dashboard as XML pages holding components,
 * and that a component title with an apostrophe comes back as written. Each test signs in a client
 * of its own. The second test changes a DASHBOARD_COMP row in the database and puts the original
 * title back in finally.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.net.http.HttpClient;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import ibase.IbaseServer;

/** The signed-in user's dashboard layout: pages with their components. */
public class StaticDashboardServletTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void dashboardLayout() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		String pages = IbaseServer.post(browser, "StaticDashboardServlet");
		assertTrue(pages.startsWith("<DASHBOARD_PAGES><DASHBOARD_PAGE") && pages.contains("<DASHBOARD_COMP "), pages);
	}

	@Test
	void componentTitleWithApostrophe() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		try (Connection conn = DriverManager.getConnection(BackgroundJobsTest.driverUrl(), "root", ""))
		{
			// The doubled quote is SQL's escape for one apostrophe; the row changed is component 1
			// on page 1 of USER1, and the test then reads the first DASHBOARD_COMP element,
			// expecting it to be this one.
			conn.createStatement().executeUpdate("UPDATE DASHBOARD_COMP SET TITLE = 'H24 Today''s orders' WHERE ENTITY_CODE = 'USER1' AND PAGE_ID = 1 AND COMP_ID = 1");
			try
			{
				String pages = IbaseServer.post(browser, "StaticDashboardServlet");
				// Parsing the answer shows that the apostrophe left the XML well formed, and
				// getAttribute returns the decoded value whether the servlet wrote the apostrophe
				// as is or as an entity.
				Element comp = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(pages)))
					.getElementsByTagName("DASHBOARD_COMP").item(0);
				assertEquals("H24 Today's orders", comp.getAttribute("title"));
			}
			finally
			{
				// Puts the title back even when the check above fails, so later runs find the same
				// row.
				conn.createStatement().executeUpdate("UPDATE DASHBOARD_COMP SET TITLE = 'H24 Orders by site' WHERE ENTITY_CODE = 'USER1' AND PAGE_ID = 1 AND COMP_ID = 1");
			}
		}
	}
}
