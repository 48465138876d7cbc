/*
 * Starts the server once, signs USER1 in on one shared client, and posts form parameters to
 * LinkControllerServlet through that client, checking the answers as text. The save test saves
 * first and then reads the same record back, so the read sees the change.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/**
 * Linked details of a transaction (LinkControllerServlet): the links of the leave object h4_leave
 * to its sign lines with their count, the leave record itself, and a change saved to it
 * (204_web_process_sign.sql: H4_LEAVE, TRAN_LINKS); a department (h1dept) as its form page.
 */
public class LinkControllerTest
{
	static HttpClient browser;

	/**
	 * Runs once before all tests; if sign-in does not answer "true" the assertion fails and no
	 * test can run.
	 */
	@BeforeAll
	static void signIn() throws Exception
	{
		IbaseServer.start();
		browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
	}

	@Test
	void listLinks() throws Exception
	{
		String links = IbaseServer.post(browser, "LinkControllerServlet", "ACTION", "GET_LINKS", "OBJ_NAME", "h4_leave", "OBJ_CTXT", "H4-0001");
		// The second assertion argument prints the whole answer when the check fails.
		assertTrue(links.contains("<ref_table><![CDATA[OBJ_SIGN_TRANS]]></ref_table>") && links.contains("<count>1</count>"), links);
	}

	@Test
	void viewAndSaveLinkedDetail() throws Exception
	{
		String saved = IbaseServer.post(browser, "LinkControllerServlet", "ACTION", "SAVE_DETAIL", "OBJ_NAME", "h4_leave", "PAGE_CTX", "2",
				"CHG_STR", "<Root><Detail1><TRAN_ID>H4-0002</TRAN_ID><REMARKS>Family visit, by train</REMARKS></Detail1></Root>");
		// The test takes a count of 1 as proof that the change to H4-0002 was saved.
		assertTrue(saved.contains("<count>1</count>"), saved);
		String detail = IbaseServer.post(browser, "LinkControllerServlet", "ACTION", "VIEW_DETAIL", "OBJ_NAME", "h4_leave", "OBJ_CTX", "1", "PAGE_CTX", "2",
				"QRY_PARAM_TYPE", "tran_id", "QRY_PARAM", "H4-0002");
		// The chg_user check ties the record read back to the signed-in user, not only to the new
		// remarks.
		assertTrue(detail.contains("Family visit, by train") && detail.contains("<chg_user><![CDATA[USER1]]></chg_user>"), detail);
	}

	@Test
	void viewLinkedDetailAsHtml() throws Exception
	{
		// CONTENT=HTML with EDIT_FLAG=V asks for the form page, so the check looks for input
		// values instead of XML elements.
		String form = IbaseServer.post(browser, "LinkControllerServlet", "ACTION", "VIEW_DETAIL", "CONTENT", "HTML", "OBJ_NAME", "h1dept", "OBJ_CTX", "1", "PAGE_CTX", "2",
				"EDIT_FLAG", "V", "QRY_PARAM_TYPE", "dept_code", "QRY_PARAM", "D002");
		assertTrue(form.contains("value=\"D002\"") && form.contains("value=\"Sales\""), form);
	}
}
