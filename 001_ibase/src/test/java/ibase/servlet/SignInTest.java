/*
 * Exercises sign-in through AuthenticateServlet and the site and application calls of
 * ITMAuthenticateServlet. Calls that follow a sign-in on the same client run in its session, so a
 * sign-in must come first on any client that needs one. The tests cover a normal sign-in with a
 * site switch, refused sign-ins and refused site picks, and the lock after three wrong passwords.
 * That lock either mails a new password to a local SMTP server or answers that the account is
 * locked.
 */
package ibase.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import ibase.IbaseServer;

/** Sign in, list the user's sites, pick one (with its profile); a lock after wrong passwords mails a new one. */
public class SignInTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void signInListAndSwitchSite() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		// The servlet answers the literal text true on success and a message text otherwise.
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));

		String sites = IbaseServer.post(browser, "ITMAuthenticateServlet", "ACTION", "GET_SITES", "userId", "USER1");
		assertTrue(sites.contains("<site_code><![CDATA[S0001]]>") && sites.contains("<site_code><![CDATA[S0002]]>"), sites);

		// flag Y with UserId asks for the session's applications as a comma-separated list. It
		// turns from FIN,SAL into ADM,FIN only because the switch to site S0002 with profile MGR
		// in between took effect.
		assertEquals("FIN,SAL", IbaseServer.post(browser, "ITMAuthenticateServlet", "flag", "Y", "UserId", "USER1", "Userlevel", "1"));
		assertEquals("true", IbaseServer.post(browser, "ITMAuthenticateServlet", "ACTION", "SET_SELECTED_SITE_CODE",
			"selectedSiteCode", "S0002", "selectedSiteDescr", "Branch Office", "selectedProfileId", "MGR", "userId", "USER1"));
		assertEquals("ADM,FIN", IbaseServer.post(browser, "ITMAuthenticateServlet", "flag", "Y", "UserId", "USER1", "Userlevel", "1"));
	}

	@Test
	void refusedSignIns() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		String wrongPassword = IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER2", "PASSWORD", "nope");
		assertFalse("true".equals(wrongPassword));
		assertEquals(Messages.getString("AuthenticateServlet_INVALID_PWD"), wrongPassword);
		assertEquals(Messages.getString("AuthenticateServlet_INVALID_USR"), IbaseServer.post(browser, "AuthenticateServlet", "USER", "NOBODY", "PASSWORD", "x"));
		// LOCKUSR gets the locked message, not the invalid-password one.
		assertEquals(Messages.getString("AuthenticateServlet_LOCKED"), IbaseServer.post(browser, "AuthenticateServlet", "USER", "LOCKUSR", "PASSWORD", "pass3"));
		// no session: the site list is refused
		assertTrue(IbaseServer.post(browser, "ITMAuthenticateServlet", "ACTION", "GET_SITES", "userId", "USER2").contains("Session Expired"));
		// a user without rights on a site does not see it
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER2", "PASSWORD", "pass2"));
		String sites = IbaseServer.post(browser, "ITMAuthenticateServlet", "ACTION", "GET_SITES", "userId", "USER2");
		assertTrue(sites.contains("<site_code><![CDATA[S0001]]>") && !sites.contains("S0002"), sites);
		// nor pick it: the session keeps his site's profile and its applications
		assertFalse("true".equals(IbaseServer.post(browser, "ITMAuthenticateServlet", "ACTION", "SET_SELECTED_SITE_CODE",
			"selectedSiteCode", "S0002", "selectedSiteDescr", "Branch Office", "selectedProfileId", "MGR", "userId", "USER2")));
		// The applications stay those of USER2's own site, which shows that the refused pick left
		// the session unchanged.
		assertEquals("FIN,SAL", IbaseServer.post(browser, "ITMAuthenticateServlet", "flag", "Y", "UserId", "USER2", "Userlevel", "2"));
	}

	@Test
	void lockMailsNewPassword() throws Exception
	{
		// the configured mail host is this machine's SMTP port
		GreenMail mailServer = new GreenMail(new ServerSetup(ServerSetup.PORT_SMTP, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// The mail server must be listening before the third wrong password, since that attempt is
		// the one that sends the mail.
		mailServer.start();
		try
		{
			// Each attempt uses a fresh client with no shared session, so the wrong tries are
			// counted per user and not per session.
			assertEquals(Messages.getString("AuthenticateServlet_INVALID_PWD"), IbaseServer.post(IbaseServer.client(), "AuthenticateServlet", "USER", "H20LOCK", "PASSWORD", "wrong1"));
			assertEquals(Messages.getString("AuthenticateServlet_INVALID_PWD"), IbaseServer.post(IbaseServer.client(), "AuthenticateServlet", "USER", "H20LOCK", "PASSWORD", "wrong2"));
			// The third wrong try in a row locks the account, and the expected answer is the two
			// message parts joined around the count 3.
			assertEquals(Messages.getString("AuthenticateServlet_passwordBlockedSinceWronglyEntered") + "3" + Messages.getString("AuthenticateServlet_newPasswordSentToEmailID"),
				IbaseServer.post(IbaseServer.client(), "AuthenticateServlet", "USER", "H20LOCK", "PASSWORD", "wrong3"));
			// Waits up to 5000 ms for one message to arrive.
			assertTrue(mailServer.waitForIncomingEmail(5000, 1));
			MimeMessage mail = mailServer.getReceivedMessages()[0];
			assertEquals("h20.lock@example.com", mail.getAllRecipients()[0].toString());
			// The new password is read as the digits after the fixed phrase in the mail body. The
			// test fails here if the phrase is missing.
			Matcher password = Pattern.compile("Sign in as H20LOCK with the password (\\d+)").matcher(GreenMailUtil.getBody(mail));
			assertTrue(password.find(), GreenMailUtil.getBody(mail));
			// After the lock, the old password is refused and only the mailed one signs in.
			assertEquals(Messages.getString("AuthenticateServlet_INVALID_PWD"), IbaseServer.post(IbaseServer.client(), "AuthenticateServlet", "USER", "H20LOCK", "PASSWORD", "pass20"));
			assertEquals("true", IbaseServer.post(IbaseServer.client(), "AuthenticateServlet", "USER", "H20LOCK", "PASSWORD", password.group(1)));
		}
		finally
		{
			// Stopping in finally frees the SMTP port even when an assertion fails, so a later
			// test can bind it again.
			mailServer.stop();
		}
	}

	@Test
	void lockWithoutEmailIsToldLocked() throws Exception
	{
		String answer = "";
		// Three wrong passwords, each on a fresh client. Only the last answer is checked: the
		// locked message instead of the mailed-password text that lockMailsNewPassword expects.
		for (int attempt = 1; attempt <= 3; attempt++)
		{
			answer = IbaseServer.post(IbaseServer.client(), "AuthenticateServlet", "USER", "H20NOML", "PASSWORD", "wrong" + attempt);
		}
		assertEquals(Messages.getString("AuthenticateServlet_LOCKED"), answer);
	}
}
