/*
 * Reports to the client, as plain text, how many whole seconds have passed since the last server
 * call stamped in the session attribute LAST_SRV_CALL. The attribute must hold epoch milliseconds
 * in a form Long.parseLong accepts. Any failure, such as a missing session or attribute, is logged
 * and answered with HTTP 500 if the response is not yet committed.
 */
package ibase.servlet;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet implementation class CheckAndExtendTimeServlet
 */
public class CheckAndExtendTimeServlet extends HttpServlet {
	ServletContext servletContext = null;
	ServletConfig servletConfig = null;

	/**
	 * Initialize config and context object
	 */
	public void init(ServletConfig servletConfig) throws ServletException {
		this.servletConfig = servletConfig;
		this.servletContext = servletConfig.getServletContext();
	}

	/**
	 * Delegates GET requests to doPost
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doPost(request, response);
	}

	/**
	 * Writes the seconds elapsed since the last server call recorded in the session
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		try {
			BaseLogger.log("3", null, null, "Inside CheckAndExtendTimeServlet doPost()");
			String responseText = "";
			// getSession(false) returns null when no session exists; the resulting
			// NullPointerException on the next call lands in the catch and produces a 500.
			HttpSession sessionObj = request.getSession(false);

			long sessionStartTime = sessionObj.getCreationTime();
			BaseLogger.log("3", null, null, "SessionTimeoutFilter sessionStartTime: [" + sessionStartTime + "]");

			String lastAccessTime = String.valueOf(sessionObj.getAttribute("LAST_SRV_CALL"));
			long sessionLastAccessTime = Long.parseLong(lastAccessTime);
			// The last-call time and the current time are both made relative to session creation,
			// and that offset cancels when sessionTime is computed, so the result equals now minus
			// LAST_SRV_CALL.
			sessionLastAccessTime = sessionLastAccessTime - sessionStartTime;
			BaseLogger.log("3", null, null, "SessionTimeoutFilter sessionLastAccessTime: [" + sessionLastAccessTime + "]");

			long currentTime = new Date().getTime() - sessionStartTime;
			BaseLogger.log("3", null, null, "SessionTimeoutFilter currentTime: [" + currentTime + "]");

			long sessionTime = currentTime - sessionLastAccessTime;
			BaseLogger.log("3", null, null, "SessionTimeoutFilter sessionTime milliseconds: [" + sessionTime + "]");

			// Integer division truncates, so 4999 ms gives 4. Example: created 1000, LAST_SRV_CALL
			// 6000, now 16500 gives 5000 and 15500, a difference of 10500 ms, and a response of
			// 10.
			sessionTime = sessionTime / 1000;
			responseText = "" + sessionTime;
			BaseLogger.log("3", null, null, "SessionTimeoutFilter sessionTime seconds: [" + sessionTime + "] responseText [" + responseText + "]");

			PrintWriter writer = response.getWriter();
			response.setContentType("text/plain; charset=" + CommonConstants.ENCODING);

			writer.write(responseText);
			writer.flush();
			writer.close();

		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in CheckAndExtendTimeServlet [" + e.getMessage() + "]");
			// sendError throws IllegalStateException once the response is committed, hence the
			// check.
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}
}
