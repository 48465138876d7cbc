package ibase.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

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
		// A wait over a second makes the idle time at least 1, even when counted in whole seconds
		// rounded down.
		Thread.sleep(1100);
		long idle = Long.parseLong(IbaseServer.post(browser, "CheckAndExtendTimeServlet"));
		// The upper bound of 60 rejects an answer given in milliseconds.
		assertTrue(idle >= 1 && idle < 60, "idle " + idle);
		// without a session the answer is an error, not an empty success
		HttpRequest noSession = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/CheckAndExtendTimeServlet"))
			.POST(HttpRequest.BodyPublishers.noBody()).build();
		// A fresh client has no session, and the servlet answers with status 500.
		assertEquals(500, IbaseServer.client().send(noSession, HttpResponse.BodyHandlers.ofString()).statusCode());
	}
}
