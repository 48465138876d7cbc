package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** May the signed-in user add another user to the organisation? Refused from 5 users on. */
public class E12RegiMessageServletTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void userQuota() throws Exception
	{
		HttpClient single = IbaseServer.client();
		// H7ONE's organisation is under the quota, so another user may still be added.
		assertEquals("true", IbaseServer.post(single, "AuthenticateServlet", "USER", "H7ONE", "PASSWORD", "pass1"));
		assertEquals("allow", IbaseServer.post(single, "E12RegiMessageServlet"));
	}

	@Test
	void quotaReachedAndNoSession() throws Exception
	{
		HttpClient full = IbaseServer.client();
		assertEquals("true", IbaseServer.post(full, "AuthenticateServlet", "USER", "H7FULL1", "PASSWORD", "pass1"));
		// H7FULL1's organisation has reached the quota, so the same request is refused.
		assertEquals("notallow", IbaseServer.post(full, "E12RegiMessageServlet"));
		// without a signed-in user the answer is an error
		assertEquals("500", RedirectHttp.redirect(IbaseServer.client(), "E12RegiMessageServlet").trim());
	}
}
