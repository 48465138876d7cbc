/*
 * Signs in USER1 and checks that the COLAB_FEED action of WebITMColabGenServlet answers the
 * forum's groups.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** The collaboration feed: the groups of the forum. */
public class WebITMColabGenServletTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void colabFeed() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		String feed = IbaseServer.post(browser, "WebITMColabGenServlet", "ACTION", "COLAB_FEED");
		// GROUPS must open straight away with group 0001, so that group is listed first.
		assertTrue(feed.contains("<GROUPS><GROUP id='0001'>"), feed);
	}
}
