/*
 * Checks the sign inbox servlets for the signed-in USER1 against seeded data: role H4_APPR, series
 * H4LV and the pending line H4-0001. A shared client is signed in once before the tests. The
 * refusal test instead uses fresh clients that never signed in, and those must get "Session
 * Expired" and no role data.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/**
 * The approval (sign) inbox of a signed-in user: his roles, the series waiting for him and the
 * lines of a series (ITMSignDataServlet, SignAjaxDataServlet, and the mobile app's POST through
 * MobilePostSignRequestInterceptorServlet to /WebITMMobileWorkFlowServlet).
 */
public class SignInboxTest
{
	static HttpClient browser;

	@BeforeAll
	static void signIn() throws Exception
	{
		IbaseServer.start();
		browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
	}

	@Test
	void inboxRolesTreeAndLines() throws Exception
	{
		// Each call passes fixed parameters instead of values taken from earlier answers, so the
		// three steps can fail independently.
		String roles = IbaseServer.post(browser, "ITMSignDataServlet", "ACTION", "ROLE");
		assertTrue(roles.contains("H4_APPR"), roles);
		String tree = IbaseServer.post(browser, "ITMSignDataServlet", "ACTION", "TREE", "ROLES", "H4_APPR", "ROLECOND", "Y", "ENTITYCOND", "N");
		assertTrue(tree.contains("H4LV"), tree);
		// SIGNSTATUS U asks for the lines still waiting for a signature, filtered to the role and
		// to CONTEXT1 H4.
		String lines = IbaseServer.post(browser, "ITMSignDataServlet", "ACTION", "TABLE", "SIGNSTATUS", "U", "ROLES", "H4_APPR", "CONTEXT1", "H4");
		assertTrue(lines.contains("H4-0001"), lines);
	}

	@Test
	void ajaxInbox() throws Exception
	{
		String lines = IbaseServer.post(browser, "SignAjaxDataServlet", "ACTION", "TABLE", "SIGNSTATUS", "U", "ROLES", "H4_APPR", "CONTEXT1", "H4");
		assertTrue(lines.contains("H4-0001"), lines);
	}

	@Test
	void mobilePostIsForwardedToTheWorkflowInbox() throws Exception
	{
		// The interceptor passes the post to the workflow inbox, which answers ROLE with the same
		// role list.
		String roles = IbaseServer.post(browser, "MobilePostSignRequestInterceptorServlet", "ACTION", "ROLE");
		assertTrue(roles.contains("H4_APPR"), roles);
	}

	@Test
	void inboxWithoutSessionIsRefused() throws Exception
	{
		String answer = IbaseServer.post(IbaseServer.client(), "ITMSignDataServlet", "ACTION", "ROLE");
		// Both the message and the absence of role data are checked, so a reply that shows the
		// data next to an error message still fails.
		assertTrue(answer.contains("Session Expired") && !answer.contains("H4_APPR"), answer);
		answer = IbaseServer.post(IbaseServer.client(), "SignAjaxDataServlet", "ACTION", "ROLE");
		assertTrue(answer.contains("Session Expired") && !answer.contains("H4_APPR"), answer);
	}
}
