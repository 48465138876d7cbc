package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** A wizard page by page: start on form 1, next to form 2, back (which resets), and finish. */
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
		HttpClient browser = signIn();
		String first = IbaseServer.post(browser, "ITMWizardHandlerServlet", "OBJ_NAME", "h7_wiz", "FORM_NO", "1");
		assertTrue(first.contains("<form name=\"h7_wiz1\""), first);
	}

	@Test
	void navigateWizard() throws Exception
	{
		HttpClient browser = signIn();
		IbaseServer.post(browser, "ITMWizardHandlerServlet", "OBJ_NAME", "h7_wiz", "FORM_NO", "1");
		String second = IbaseServer.post(browser, "ITMWizardHandlerServlet", "OBJ_NAME", "h7_wiz", "FORM_NO", "1", "action", "next", "Detail1.sales_pers", "EMP0001");
		assertTrue(second.contains("<form name=\"h7_wiz2\""), second);
		assertEquals("302 /ibase/webitm/jsp/E12WizardPage.jsp?OBJ_NAME=h7_wiz&EDITOR_ID=null",
			H7Http.redirect(browser, "ITMWizardHandlerServlet", "OBJ_NAME", "h7_wiz", "FORM_NO", "2", "action", "previous"));

		IbaseServer.post(browser, "ITMWizardHandlerServlet", "OBJ_NAME", "h7_wiz", "FORM_NO", "1");
		IbaseServer.post(browser, "ITMWizardHandlerServlet", "OBJ_NAME", "h7_wiz", "FORM_NO", "1", "action", "next", "Detail1.sales_pers", "EMP0001");
		String finished = H7Http.redirect(browser, "ITMWizardHandlerServlet", "OBJ_NAME", "h7_wiz", "FORM_NO", "2", "action", "finish", "Detail2.notes", "done");
		assertTrue(finished.startsWith("302 /ibase/webitm/jsp/E12WizardSuccessPage.jsp?OBJ_NAME=h7_wiz"), finished);
	}

	@Test
	void notSignedIn() throws Exception
	{
		assertEquals(Messages.getString("ITMWizardHandlerServlet_notLoggedIn") + "\n" + Messages.getString("ITMWizardHandlerServlet_pleaseReLogin"),
			IbaseServer.post(IbaseServer.client(), "ITMWizardHandlerServlet", "OBJ_NAME", "h7_wiz", "FORM_NO", "1"));
	}

	private static HttpClient signIn() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		// other work first: the user's interface (Galaxy) is loaded, whose wizard pages are then shown
		assertTrue(IbaseServer.post(browser, "ITMAuthenticateServlet", "ACTION", "GET_SITES", "userId", "USER1").contains("S0002"));
		return browser;
	}
}
