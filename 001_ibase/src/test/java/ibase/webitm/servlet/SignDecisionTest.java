package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import ibase.IbaseServer;
import ibase.utility.CommonConstants;

/**
 * An approver looks at a transaction waiting for his signature (ViewSignDetailServlet) and signs,
 * rejects or saves it from its XForm (ITMXformSignServlet), whose page ITMXformEditSignServlet writes
 * from a form template of the xforms folder (XFORM_APPL_PATH/xforms). The pending lines H4LV H4-0001..3 of
 * 204_web_process_sign.sql are asked of USER1's role: H4-0001 is only looked at, H4-0002 is signed, and H4-0003
 * is saved (its data) and refused a rejection without remarks, which leaves it pending either way; H4-0004 is signed
 * from a post without the session.
 */
public class SignDecisionTest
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
	void viewTransactionToSign() throws Exception
	{
		String answer = IbaseServer.post(browser, "ViewSignDetailServlet", "REF_SER", "H4LV", "REF_ID", "H4-0001", "LINE_NO", "1", "OBJ_NAME", "h4_leave");
		assertTrue(answer.contains("<remarks>Two days off</remarks>"), answer);
	}

	@Test
	void openApprovalXForm() throws Exception
	{
		CommonConstants.setIBASEHOME();
		File xforms = new File(CommonConstants.XFORM_APPL_PATH, "xforms");
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/ITMXformEditSignServlet?USER=USER1&SITECODE=S0001"
				+ "&XSL_FILE_NAME=h4_leave_sign.xhtml&OBJ_NAME=h4_leave&REF_SER=H4LV&REF_ID=H4-0001&LINE_NO=1&USERINFO=%3CUserInfo%3E%3CloginCode%3EUSER1%3C/loginCode%3E%3C/UserInfo%3E")).build();
		HttpResponse<String> response = browser.send(request, HttpResponse.BodyHandlers.ofString());
		assertEquals(302, response.statusCode());
		String location = response.headers().firstValue("Location").orElse("");
		assertTrue(location.contains("/ops/xforms/h4_leave_sign"), location);
		File page = new File(xforms, location.substring(location.lastIndexOf('/') + 1) + ".xhtml");
		String xhtml = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
		assertTrue(xhtml.contains("<remarks>Two days off</remarks>") && xhtml.contains("<UPDATE_FLAG>Y</UPDATE_FLAG>"), xhtml);
	}

	@Test
	void signFromXForm() throws Exception
	{
		String answer = submit("SIGN", "H4-0002", "Approved");
		assertTrue(answer.startsWith("<Root><message>") && answer.contains("H4LV H4-0002 line 1 signed"), answer);
		assertEquals("S USER1 Approved", signRow("H4-0002"));
	}

	@Test
	void signFromXFormPostedWithoutSession() throws Exception
	{
		// the form's own post carries no session: the signer is the user of its header (headerObj)
		String answer = submit(IbaseServer.client(), "SIGN", "H4-0004", "Approved", "<user_id>USER1</user_id><user_info><UserInfo><loginCode>USER1</loginCode></UserInfo></user_info>");
		assertTrue(answer.startsWith("<Root><message>"), answer);
		assertEquals("S USER1 Approved", signRow("H4-0004"));
	}

	@Test
	void rejectNeedsRemarks() throws Exception
	{
		String answer = submit("REJECT", "H4-0003", "");
		assertTrue(answer.contains("Please enter remarks."), answer);
		assertEquals("U null null", signRow("H4-0003"));
	}

	@Test
	void saveFromXForm() throws Exception
	{
		String answer = submit("SAVE", "H4-0003", "");
		assertTrue(answer.contains("Success"), answer);
		try (Connection conn = connect(); PreparedStatement pstmt = conn.prepareStatement("SELECT TRANS_INFO FROM OBJ_SIGN_TRANS WHERE REF_SER = 'H4LV' AND REF_ID = 'H4-0003'"))
		{
			ResultSet rs = pstmt.executeQuery();
			rs.next();
			assertTrue(new String(rs.getBytes(1), "UTF-8").contains(">Course, two weeks</remarks>"));
		}
	}

	/** Posts the XForm of a sign line as the form sends it: the changed data, the action and the line. */
	static String submit(String action, String refId, String remarks) throws Exception
	{
		return submit(browser, action, refId, remarks, "");
	}

	static String submit(HttpClient client, String action, String refId, String remarks, String header) throws Exception
	{
		String data = "<Detail1 domID=\"1\"><tran_id>" + refId + "</tran_id><remarks>Course, two weeks</remarks></Detail1>";
		String body = "<?xml version=\"1.0\"?><DocumentRoot><Header0>" + data + "<action>h4_leave." + action + "</action><checkdetail>NONE</checkdetail>"
				+ "<WRKFLW_REMARKS>" + remarks + "</WRKFLW_REMARKS><headerObj><obj_name>h4_leave</obj_name><ref_ser>H4LV</ref_ser><ref_id>" + refId
				+ "</ref_id><line_no>1</line_no>" + header + "</headerObj><PREV_DATA>" + data.replace(", two weeks", "") + "</PREV_DATA></Header0></DocumentRoot>";
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/ITMXformSignServlet"))
				.header("Content-Type", "application/xml").POST(HttpRequest.BodyPublishers.ofString(body)).build();
		return client.send(request, HttpResponse.BodyHandlers.ofString()).body().trim();
	}

	static String signRow(String refId) throws Exception
	{
		try (Connection conn = connect(); PreparedStatement pstmt = conn.prepareStatement(
				"SELECT SIGN_STATUS, USER_ID__SIGN, SIGN_REMARKS FROM OBJ_SIGN_TRANS WHERE REF_SER = 'H4LV' AND REF_ID = ?"))
		{
			pstmt.setString(1, refId);
			ResultSet rs = pstmt.executeQuery();
			rs.next();
			return rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3);
		}
	}

	/** A connection to the database the program uses (setting/Driver.xml). */
	static Connection connect() throws Exception
	{
		Document driver = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("001_ibase/src/main/webapp/setting/Driver.xml"));
		return DriverManager.getConnection(text(driver, "DRIVERURL"), text(driver, "LOGID"), text(driver, "LOGPASSWORD"));
	}

	static String text(Document doc, String tag)
	{
		return doc.getElementsByTagName(tag).item(0).getTextContent().trim();
	}
}
