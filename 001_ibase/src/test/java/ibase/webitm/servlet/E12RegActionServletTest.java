package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import ibase.IbaseServer;

/**
 * Self-registration (E12RegActionServlet REGISTER_USER, E12LoginRegistration): a new e-mail and
 * mobile number are registered in USER_REGISTRATION and sent on to the success page; an e-mail
 * registered before is refused; a sign-up by e-mail is mailed the link that verifies it. The sign-up is then verified (CREATE_USER, which mails it the organisation form's
 * link; the configured mail host is this machine's SMTP port), and an invited user
 * signs in (AUTHENTICATE_INVITE_USER) and is made a user (CREATE_INVITED_USER).
 */
public class E12RegActionServletTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void registerUser() throws Exception
	{
		String emailId = "h24.new" + System.currentTimeMillis() + "@example.com";
		String answer = register(emailId, "NEWREG", "9000002499");
		assertEquals("302 /ibase/E12Registration/jsp/Success.jsp?verificationType=ALL", answer);
		try (Connection conn = DriverManager.getConnection(BackgroundJobsTest.driverUrl(), "root", "");
			PreparedStatement pstmt = conn.prepareStatement("SELECT USER_NAME, LAST_NAME, STATUS, CONTACT_NO, OTP, TRAN_ID FROM USER_REGISTRATION WHERE EMAIL_ID = ?"))
		{
			pstmt.setString(1, emailId);
			ResultSet rs = pstmt.executeQuery();
			assertTrue(rs.next(), "no registration row for " + emailId);
			assertEquals("NEWREG", rs.getString("USER_NAME"));
			assertEquals("Person", rs.getString("LAST_NAME"));
			assertEquals("1", rs.getString("STATUS"));
			assertEquals("9000002499", rs.getString("CONTACT_NO"));
			assertTrue(rs.getString("OTP") != null && rs.getString("OTP").length() > 0);
			assertTrue(rs.getString("TRAN_ID").matches("\\d{10}"), rs.getString("TRAN_ID"));
		}

		// the e-mail of the seeded registration is taken
		assertEquals("302 /ibase/E12Registration/jsp/Registration.jsp?message=failed", register("h24.registered@example.com", "AGAIN", "9000002498"));
	}

	@Test
	void registerUserMailsVerificationLink() throws Exception
	{
		// the configured mail host is this machine's SMTP port
		GreenMail mailServer = new GreenMail(new ServerSetup(ServerSetup.PORT_SMTP, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mailServer.start();
		try
		{
			String emailId = "h3.anne+" + System.currentTimeMillis() + "@example.com";
			assertEquals("302 /ibase/E12Registration/jsp/Success.jsp?verificationType=EMAIL",
				RedirectHttp.redirect(IbaseServer.client(), "E12RegActionServlet", "actionName", "REGISTER_USER", "emailId", emailId, "firstName", "Anne Marie", "lastName", "Person"));
			assertTrue(mailServer.waitForIncomingEmail(5000, 1));
			String body = GreenMailUtil.getBody(mailServer.getReceivedMessages()[0]);
			assertTrue(body.contains("<p>Welcome Anne Marie,</p>"), body);
			// the link's values are the sign-up's own
			Matcher link = Pattern.compile("<a href=(\\S+) ").matcher(body);
			assertTrue(link.find(), body);
			Map<String, String> query = new HashMap<String, String>();
			for (String pair : link.group(1).substring(link.group(1).indexOf('?') + 1).split("&"))
			{
				query.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
			}
			assertEquals(emailId, query.get("mailid"), body);
			assertEquals("Anne Marie", query.get("fName"), body);
			assertEquals("Person", query.get("lName"), body);
			assertEquals(registration(emailId, "PASS_WD_SHA"), query.get("token"), body);
		}
		finally
		{
			mailServer.stop();
		}
	}

	@Test
	void verifySignUp() throws Exception
	{
		// the configured mail host is this machine's SMTP port
		GreenMail mailServer = new GreenMail(new ServerSetup(ServerSetup.PORT_SMTP, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mailServer.start();
		try
		{
			assertEquals("302 /ibase/webitm/jsp/E12RegiWizardPage.jsp?OBJ_NAME=registration&amp;FORM_NO=1&emailId=h7.verify@example.com&token=H7NEWSHA&tranID=H7_0000001",
				RedirectHttp.redirect(IbaseServer.client(), "E12RegActionServlet", "actionName", "CREATE_USER", "emailId", "h7.verify@example.com", "firstName", "H7VER", "newPwdSHA256", "H7NEWSHA"));
			// the organisation form's link is mailed to the sign-up's address
			assertTrue(mailServer.waitForIncomingEmail(5000, 1));
			MimeMessage mail = mailServer.getReceivedMessages()[0];
			assertEquals("h7.verify@example.com", mail.getAllRecipients()[0].toString());
			assertTrue(GreenMailUtil.getBody(mail).contains("<a href=\"http://127.0.0.1:8080/ibase/webitm/jsp/E12RegiWizardPage.jsp?OBJ_NAME=registration&amp;FORM_NO=1&amp;emailId=h7.verify@example.com&amp;token=H7NEWSHA&amp;tranID=H7_0000001\">"),
				GreenMailUtil.getBody(mail));
		}
		finally
		{
			mailServer.stop();
		}
		assertEquals("H7NEWSHA", registration("h7.verify@example.com", "PASS_WD_SHA"));
		String userId = registration("h7.verify@example.com", "USER_ID");
		assertTrue(userId != null && userId.matches("U\\d{7}"), userId);

		// a sign-up verified by its mobile number (OTP) gets the next user id
		String emailId = "h24.otp" + System.currentTimeMillis() + "@example.com";
		register(emailId, "OTPREG", "9000002488");
		IbaseServer.post(IbaseServer.client(), "E12RegActionServlet", "actionName", "CREATE_USER", "mobileNo", "9000002488", "firstName", "OTPREG", "newPwdSHA256", "H24OTPSHA");
		assertEquals("H24OTPSHA", registration(emailId, "PASS_WD_SHA"));
		String otpUserId = registration(emailId, "USER_ID");
		assertTrue(otpUserId != null && otpUserId.matches("U\\d{7}") && !otpUserId.equals(userId), otpUserId);
	}

	@Test
	void verifySignUpByEmailAndMobile() throws Exception
	{
		// a sign-up with both its e-mail and its mobile number is verified and sent on to the organisation form
		String emailId = "h24.all" + System.currentTimeMillis() + "@example.com";
		register(emailId, "ALLREG", "9000002477");
		String answer = RedirectHttp.redirect(IbaseServer.client(), "E12RegActionServlet", "actionName", "CREATE_USER", "emailId", emailId, "mobileNo", "9000002477", "firstName", "ALLREG", "newPwdSHA256", "H24ALLSHA");
		assertTrue(answer.startsWith("302 /ibase/webitm/jsp/E12RegiWizardPage.jsp?OBJ_NAME=registration&amp;FORM_NO=1&mobileNo=9000002477&emailId=" + emailId + "&token=H24ALLSHA&tranID="), answer);
		assertEquals("H24ALLSHA", registration(emailId, "PASS_WD_SHA"));
	}

	@Test
	void createInvitedUser() throws Exception
	{
		assertEquals("302 /ibase/E12Registration/jsp/E12LiteSuccess.jsp?moduleName=organisation",
			RedirectHttp.redirect(IbaseServer.client(), "E12RegActionServlet", "actionName", "CREATE_INVITED_USER", "emailId", "h7.invite@example.com", "newPwdSHA256", "H7INVNEW"));
		try (Connection conn = DriverManager.getConnection(BackgroundJobsTest.driverUrl(), "root", "");
			PreparedStatement pstmt = conn.prepareStatement("SELECT U.PASS_WD_SHA, U.EMP_CODE, I.REGST_STAT FROM USERS U, USER_INVITE I WHERE U.CODE = I.CODE AND U.CODE = ?"))
		{
			pstmt.setString(1, "H7INV");
			ResultSet rs = pstmt.executeQuery();
			assertTrue(rs.next());
			assertEquals("H7INVNEW", rs.getString(1));
			assertEquals("EMP0002", rs.getString(2));
			assertEquals("R", rs.getString(3));
		}
	}

	@Test
	void authenticateInvitedUser() throws Exception
	{
		// the password hash stays in the session, out of the address
		assertEquals("302 /ibase/webitm/jsp/E12RegiWizardPage.jsp?OBJ_NAME=invited_regist&amp;FORM_NO=1&emailId=h7.auth@example.com",
			RedirectHttp.redirect(IbaseServer.client(), "E12RegActionServlet", "actionName", "AUTHENTICATE_INVITE_USER", "emailId", "h7.auth@example.com", "password", "x", "newPwdSHA256", "H7AUTHSHA"));
		// a wrong password is sent back to the sign-in page
		String refused = IbaseServer.post(IbaseServer.client(), "E12RegActionServlet", "actionName", "AUTHENTICATE_INVITE_USER", "emailId", "h7.auth@example.com", "password", "x", "newPwdSHA256", "WRONG");
		assertTrue(refused.contains("alert('Please enter the valid User Name and Password')"), refused);
	}

	private static String registration(String emailId, String column) throws Exception
	{
		try (Connection conn = DriverManager.getConnection(BackgroundJobsTest.driverUrl(), "root", "");
			PreparedStatement pstmt = conn.prepareStatement("SELECT " + column + " FROM USER_REGISTRATION WHERE EMAIL_ID = ?"))
		{
			pstmt.setString(1, emailId);
			ResultSet rs = pstmt.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Posts REGISTER_USER and answers the status and the page it is sent to. */
	private static String register(String emailId, String firstName, String mobileNo) throws Exception
	{
		String form = "actionName=REGISTER_USER&emailId=" + URLEncoder.encode(emailId, StandardCharsets.UTF_8)
				+ "&firstName=" + firstName + "&lastName=Person&mobileNo=" + mobileNo;
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/E12RegActionServlet"))
			.header("Content-Type", "application/x-www-form-urlencoded")
			.POST(HttpRequest.BodyPublishers.ofString(form)).build();
		HttpResponse<String> response = IbaseServer.client().send(request, HttpResponse.BodyHandlers.ofString());
		return response.statusCode() + " " + response.headers().firstValue("Location").orElse("");
	}
}
