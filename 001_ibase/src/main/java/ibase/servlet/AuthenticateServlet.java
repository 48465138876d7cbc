/*
 * Answers a sign-in request with "true" or with a message for the failed status, creating the
 * session user through CommonDBAccessEJB. authenticate is the shared check: a session that already
 * holds USER_INFO passes at once; otherwise the request's USER and PASSWORD are checked. Each
 * attempt that ends in VALID, INVALID_USR or INVALID_PWD is written to a session trace, and the
 * status is left in AUTH_STATUS for getStatusMessage.
 */
package ibase.servlet;

import ibase.ejb.CommonDBAccessEJB;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;

/**
 * Signs a user in from user code (USER) and password (PASSWORD) and keeps the signed-in user as
 * USER_INFO in the session. The servlets that extend it call authenticate(request) to check
 * that their request comes from a signed-in user.
 */
public class AuthenticateServlet extends HttpServlet
{
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		String result = "false";
		try
		{
			result = authenticate(request);
			// Any answer but "true" is turned into text from the status that authenticate left on
			// the request.
			if (!"true".equals(result))
			{
				result = getStatusMessage((String) request.getAttribute("AUTH_STATUS"));
			}
		}
		catch (BaseException be)
		{
			BaseLogger.log("0", null, null, "Exception :AuthenticateServlet :doPost() :==>\n" + be.getMessage());
			// The exception message itself becomes the answer.
			result = be.getMessage();
		}
		response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
		PrintWriter writer = response.getWriter();
		writer.write(result);
		writer.flush();
		writer.close();
	}

	/**
	 * Answers "true" when the session holds a signed-in user, or when the request's USER and
	 * PASSWORD sign one in; else "false", with the status of the check in the request attribute
	 * AUTH_STATUS.
	 */
	protected String authenticate(HttpServletRequest request) throws BaseException
	{
		HttpSession sess = request.getSession();
		// Once the session is signed in, the USER and PASSWORD parameters are not read at all.
		if (sess.getAttribute("USER_INFO") != null)
		{
			return "true";
		}
		String userCode = E12GenericUtility.checkNull(request.getParameter("USER"));
		String password = E12GenericUtility.checkNull(request.getParameter("PASSWORD"));
		// No user code counts as an expired session rather than a failed sign-in, and no trace is
		// written.
		if (userCode.length() == 0)
		{
			request.setAttribute("AUTH_STATUS", "SESSION_EXPIRED");
			return "false";
		}
		// When the forwarded header is present it is taken as sent, which may be a comma-separated
		// list of addresses; otherwise the socket peer address is used.
		String clientIP = request.getHeader("X-Forwarded-For");
		if (clientIP == null)
		{
			clientIP = request.getRemoteAddr();
		}
		try
		{
			CommonDBAccessEJB commonDBAccess = new CommonDBAccessEJB();
			String xmlInfo = commonDBAccess.authenticate(userCode, password, "", "I", request.getParameter("isSHA256Appld"), request);
			Document document = new E12GenericUtility().parseString(xmlInfo);
			// Only the first STATUS_CODE element is read; a reply without one throws, and the
			// catch below turns that into a BaseException.
			String authStatus = document.getElementsByTagName("STATUS_CODE").item(0).getFirstChild().getNodeValue();
			BaseLogger.log("2", null, null, "AuthenticateServlet :: user [" + userCode + "] status [" + authStatus + "]");
			request.setAttribute("AUTH_STATUS", authStatus);
			if ("VALID".equalsIgnoreCase(authStatus))
			{
				UserInfoBean userInfo = commonDBAccess.createUserInfo(userCode);
				// The old session is dropped and a new one made, so the signed-in user gets a new
				// session id, and the success trace records that new id.
				sess.invalidate();
				sess = request.getSession(true);
				sess.setAttribute("USER_INFO", userInfo);
				commonDBAccess.insertSessionTrace(userCode, sess.getId(), true, clientIP, request.getRemoteHost(), request.getLocalAddr());
				return "true";
			}
			// Only a wrong user or a wrong password is traced as a failed attempt; other statuses,
			// such as ACCOUNT_LOCKED, are not traced here.
			if ("INVALID_USR".equalsIgnoreCase(authStatus) || "INVALID_PWD".equalsIgnoreCase(authStatus))
			{
				commonDBAccess.insertSessionTrace(userCode, sess.getId(), false, clientIP, request.getRemoteHost(), request.getLocalAddr());
			}
		}
		catch (BaseException be)
		{
			throw be;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :AuthenticateServlet :authenticate() :==>\n" + e.getMessage());
			// Other failures are logged and wrapped, so callers handle BaseException alone.
			throw new BaseException(e);
		}
		return "false";
	}

	private String getStatusMessage(String authStatus)
	{
		if ("ACCOUNT_LOCKED".equalsIgnoreCase(authStatus))
		{
			return Messages.getString("AuthenticateServlet_accountIsLocked") + " " + CommonConstants.WRONG_LOGIN_COUNT + " times. " + Messages.getString("AuthenticateServlet_newPasswordIsSentToYourEmaiID") + " " + Messages.getString("AuthenticateServlet_accountUnlocked");
		}
		if ("WRONG_LOGIN_COUNT_EXCEED".equalsIgnoreCase(authStatus))
		{
			return Messages.getString("AuthenticateServlet_passwordBlockedSinceWronglyEntered") + CommonConstants.WRONG_LOGIN_COUNT + Messages.getString("AuthenticateServlet_newPasswordSentToEmailID");
		}
		// Any other status looks up the key "AuthenticateServlet_" plus the status, so
		// SESSION_EXPIRED gives AuthenticateServlet_SESSION_EXPIRED.
		return Messages.getString("AuthenticateServlet_" + authStatus);
	}
}
