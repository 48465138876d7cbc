package ibase.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** The timeout warning asks how many seconds the session has been idle since the last server call. */
public class CheckAndExtendTimeServletTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void idleSeconds() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		Thread.sleep(1100);
		long idle = Long.parseLong(IbaseServer.post(browser, "CheckAndExtendTimeServlet"));
		assertTrue(idle >= 1 && idle < 60, "idle " + idle);
		// without a session there is no answer
		assertEquals("", IbaseServer.post(IbaseServer.client(), "CheckAndExtendTimeServlet"));
	}
}
