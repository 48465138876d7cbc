/*
 * Runs the h7_wiz wizard through ITMWizardHandlerServlet on clients signed in as USER1. Each
 * answer is read either as the page HTML or, through RedirectHttp.redirect, as "302 <location>".
 * Every step depends on the session built by the earlier posts: form 1 is shown before its next
 * post is made. The back and finish redirects carry an EDITOR_ID, and open then fetches that
 * address. A client that never signed in gets the two not-logged-in messages joined by a newline.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** A wizard page by page, opened straight after sign-in: start on form 1, next to form 2, back (which resets) to the wizard's first page, and finish to the page of the values entered. */
public class ITMWizardHandlerServletTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void startWizard() throws Exception
	{
		// straight after sign-in, before the user's interface is known
		String first = IbaseServer.post(signIn(), "ITMWizardHandlerServlet", "OBJ_NAME", "h7_wiz", "FORM_NO", "1");
		assertTrue(first.contains("<form name=\"h7_wiz1\""), first);
		assertTrue(first.contains("<label>sales_pers</label><input type=\"text\" name=\"Detail1.1.sales_pers\" value=\"\">"
			+ "<label>event_date</label><input type=\"text\" name=\"Detail1.1.event_date\" value=\"\">"), first);
		// once the user's interface (Galaxy) is loaded: the same page
		HttpClient galaxy = signIn();
		// GET_SITES is the only call that changes this session before the wizard is asked again,
		// and the page must then match the first one exactly.
		assertTrue(IbaseServer.post(galaxy, "ITMAuthenticateServlet", "ACTION", "GET_SITES", "userId", "USER1").contains("S0002"));
		assertEquals(first, IbaseServer.post(galaxy, "ITMWizardHandlerServlet", "OBJ_NAME", "h7_wiz", "FORM_NO", "1"));
	}

	@Test
	void navigateWizard() throws Exception
	{
		HttpClient browser = signIn();
		// The field names follow Detail<form>.<row>.<column>, the same names that form 1 renders,
		// so these values fill row 1 of form 1.
		String[] next = { "OBJ_NAME", "h7_wiz", "FORM_NO", "1", "action", "next", "Detail1.1.sales_pers", "EMP0002", "Detail1.1.event_date", "21/03/26" };
		IbaseServer.post(browser, "ITMWizardHandlerServlet", "OBJ_NAME", "h7_wiz", "FORM_NO", "1");
		String second = IbaseServer.post(browser, "ITMWizardHandlerServlet", next);
		assertTrue(second.contains("<form name=\"h7_wiz2\""), second);
		assertTrue(second.contains("<label>notes</label><input type=\"text\" name=\"Detail2.1.notes\" value=\"\">"), second);
		String back = RedirectHttp.redirect(browser, "ITMWizardHandlerServlet", "OBJ_NAME", "h7_wiz", "FORM_NO", "2", "action", "previous");
		// The editor id is 36 hex digits and hyphens, the shape of a UUID string.
		assertTrue(back.matches("302 /ibase/webitm/jsp/E12WizardPage\\.jsp\\?OBJ_NAME=h7_wiz&EDITOR_ID=[0-9a-f-]{36}"), back);
		String restarted = open(browser, back);
		assertTrue(restarted.contains("<form name=\"h7_wiz1\"") && restarted.contains("name=\"Detail1.1.event_date\" value=\"\""), restarted);

		// Back emptied form 1, so it is opened and filled again before finish.
		IbaseServer.post(browser, "ITMWizardHandlerServlet", "OBJ_NAME", "h7_wiz", "FORM_NO", "1");
		IbaseServer.post(browser, "ITMWizardHandlerServlet", next);
		String finished = RedirectHttp.redirect(browser, "ITMWizardHandlerServlet", "OBJ_NAME", "h7_wiz", "FORM_NO", "2", "action", "finish", "Detail2.1.notes", "H19-second-visit");
		// The success address carries the entered values twice, as lower-case form names and as
		// upper-case EVENT_DATE and SALES_PERS, followed by the editor id.
		assertTrue(finished.matches("302 /ibase/webitm/jsp/E12WizardSuccessPage\\.jsp\\?OBJ_NAME=h7_wiz&sales_pers=EMP0002&notes=H19-second-visit"
			+ "&EVENT_DATE=21/03/26&SALES_PERS=EMP0002&EDITOR_ID=[0-9a-f-]{36}"), finished);
		String success = open(browser, finished);
		assertTrue(success.contains("<tr><th>notes</th><td>H19-second-visit</td></tr>") && success.contains("<tr><th>EVENT_DATE</th><td>21/03/26</td></tr>"), success);
	}

	@Test
	void notSignedIn() throws Exception
	{
		assertEquals(Messages.getString("ITMWizardHandlerServlet_notLoggedIn") + "\n" + Messages.getString("ITMWizardHandlerServlet_pleaseReLogin"),
			IbaseServer.post(IbaseServer.client(), "ITMWizardHandlerServlet", "OBJ_NAME", "h7_wiz", "FORM_NO", "1"));
	}

	/** The page a redirect ("302 <path>") sends the browser to, as the browser opens it. */
	private static String open(HttpClient browser, String redirect) throws Exception
	{
		// substring(4) drops the "302 " prefix and leaves the path to append to the server's
		// address. The builder's default GET runs on the same client, so the request keeps the
		// session.
		return browser.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + redirect.substring(4))).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	private static HttpClient signIn() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		return browser;
	}
}
