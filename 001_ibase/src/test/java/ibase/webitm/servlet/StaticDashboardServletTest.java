package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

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
}
