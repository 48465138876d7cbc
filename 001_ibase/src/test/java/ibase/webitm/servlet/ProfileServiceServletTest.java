package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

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
	void saveScreenPositions() throws Exception
	{
		assertEquals("SUCCESS", IbaseServer.post(browser, "ProfileServiceServlet", "action", "UPDATEPOS", "userId", "USER1",
			"positionXML", "<root><screen><screenId>2</screenId><columnNo>1</columnNo><rowNo>0</rowNo></screen></root>"));
	}

	@Test
	void localityDashboard() throws Exception
	{
		assertEquals("You are at H7L1 [H7 Andheri]", IbaseServer.post(browser, "ProfileServiceServlet", "action", "GETLOCALITY_DASHBOARD",
			"userId", "H7SP1", "LONGITUDE", "72.87", "LATTITUDE", "19.11"));
	}
}
