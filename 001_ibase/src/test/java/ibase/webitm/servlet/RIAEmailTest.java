package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import ibase.IbaseServer;
import jakarta.mail.internet.MimeMessage;

/**
 * RIARequestHandlerServlet, the e-mail jobs of an object (h6dept): keep e-mail templates, and e-mail a transaction
 * (fill a mail from its data, pick recipients and links, send it). The configured mail host is this machine's
 * SMTP port, where the test runs a mail server.
 */
public class RIAEmailTest
{
	/**
	 * The client signed in once in start and used by every ria call.
	 */
	static HttpClient browser;
	/**
	 * Receives what the servlet sends, so the test can read subjects and bodies.
	 */
	static GreenMail mailServer;

	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
		// The mail server is started before any send, on the standard SMTP port of 127.0.0.1.
		mailServer = new GreenMail(new ServerSetup(ServerSetup.PORT_SMTP, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mailServer.start();
		browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
	}

	@AfterAll
	static void stop()
	{
		// Stopping after all tests frees the SMTP port for later test classes.
		mailServer.stop();
	}

	/**
	 * params are name/value pairs in turn, passed on as the posted form fields.
	 */
	static String ria(String... params) throws Exception
	{
		return IbaseServer.post(browser, "RIARequestHandlerServlet", params);
	}

	@Test
	void emailTemplates() throws Exception
	{
		// Templates are listed as HTML table rows keyed by template code, here the seeded H6MAIL.
		assertTrue(ria("ACTION", "GET_MAIL_TEMPLATES", "OBJ_NAME", "h6dept").contains("<TR id='H6MAIL'><TD>H6MAIL</TD><TD>H6 department notice</TD>"));
		assertTrue(ria("ACTION", "SAVE_EMAIL_TEMPLATE", "OBJ_NAME", "h6dept", "TEMPLATE_CODE", "H6T1", "TEMPLATE_NAME", "H6 welcome",
			"TO_ADDR", "user2@example.com", "SUBJECT", "Welcome", "BODY", "Hello").contains("Template saved."));
		assertTrue(ria("ACTION", "UPDATE_EMAIL_TEMPLATE", "OBJ_NAME", "h6dept", "TEMPLATE_CODE", "H6T1", "TEMPLATE_NAME", "H6 welcome",
			"TO_ADDR", "user2@example.com", "SUBJECT", "Welcome aboard", "BODY", "Hello").contains("Template updated."));
		String template = ria("ACTION", "GET_EMAIL_TEMPLATE", "OBJ_NAME", "h6dept", "FORMAT_CODE", "H6T1");
		assertTrue(template.contains("<SUBJECT><![CDATA[Welcome aboard]]>") && template.contains("<TO_ADDR><![CDATA[user2@example.com]]>"), template);
		// The delete, followed by the list check, leaves no H6T1 for the next run.
		assertTrue(ria("ACTION", "DELETE_EMAIL_TEMPLATE", "OBJ_NAME", "h6dept", "TEMPLATE_CODE", "H6T1").contains("Template deleted."));
		assertTrue(!ria("ACTION", "GET_MAIL_TEMPLATES", "OBJ_NAME", "h6dept").contains("H6T1"));
	}

	@Test
	void emailTransaction() throws Exception
	{
		String tranData = "<Root><Detail1><dept_code>D002</dept_code><descr>Sales</descr></Detail1></Root>";
		// Each <Detail1.x> placeholder is filled from the element of the same name in TRAN_DATA:
		// "Department <Detail1.descr>" with descr Sales gives "Department Sales".
		String mail = ria("ACTION", "GET_EMAIL_DATA", "OBJ_NAME", "h6dept", "TO_ADDR", "user2@example.com", "SUBJECT", "Department <Detail1.descr>",
			"BODY", "Code <Detail1.dept_code>", "TRAN_DATA", tranData, "TRAN_PK_NAMES", "dept_code", "TRAN_PK_VALUES", "D002");
		assertTrue(mail.contains("<SUBJECT><![CDATA[Department Sales]]>") && mail.contains("<BODY><![CDATA[Code D002]]>"), mail);
		String recipients = ria("ACTION", "GET_POPHELP_DATA", "OBJ_NAME", "h6dept", "field_name", "to_addr");
		assertTrue(recipients.contains("<VALUE><![CDATA[user2@example.com]]>"), recipients);
		String links = ria("ACTION", "GET_OBJ_LINK", "OBJ_NAME", "h6dept", "FORM_NO", "1");
		assertTrue(links.contains("H6 Budget"), links);

		// send the previewed mail, then one without preview
		assertTrue(ria("ACTION", "SEND_EMAIL", "OBJ_NAME", "h6dept", "MAIL_DATA", mail).contains("Mail sent."));
		// Fills and sends in one call, so "Budget of <Detail1.descr>" is sent as "Budget of Sales"
		// without a preview step.
		String sent = ria("ACTION", "SEND_WITHOUT_PREVIEW", "OBJ_NAME", "h6dept", "TO_ADDR", "user2@example.com", "SUBJECT", "Budget of <Detail1.descr>",
			"BODY", "Code <Detail1.dept_code>", "TRAN_DATA", tranData);
		assertTrue(sent.contains("Mail sent."), sent);
		// Waits up to 5000 ms for both mails; it answers false if fewer arrive.
		assertTrue(mailServer.waitForIncomingEmail(5000, 2));
		MimeMessage[] received = mailServer.getReceivedMessages();
		// The checks assume the mails arrive in the order they were sent: the previewed one first.
		assertEquals("Department Sales", received[0].getSubject());
		assertTrue(GreenMailUtil.getBody(received[0]).contains("Code D002"));
		assertEquals("Budget of Sales", received[1].getSubject());
	}
}
