package ibase.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Records in the session attribute LAST_SRV_CALL the time (ms) of the user's last server call,
 * which CheckAndExtendTimeServlet reads to tell how long the session has been idle. Its own probe
 * is not counted as a call.
 */
public class SessionTimeoutFilter implements Filter
{
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		chain.doFilter(request, response);
		// after the call, so that the call that signs in (and makes the session) counts too
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		// getSession(false) so a call without a session does not create one just to hold the time.
		HttpSession session = httpRequest.getSession(false);
		// The probe is matched on the URI's end, so any context path works. Counting it would
		// reset the idle time, and the session would never look idle.
		if (session != null && !httpRequest.getRequestURI().endsWith("/CheckAndExtendTimeServlet"))
		{
			try
			{
				session.setAttribute("LAST_SRV_CALL", String.valueOf(System.currentTimeMillis()));
			}
			catch (IllegalStateException e)
			{
				// the call ended the session (sign-out)
			}
		}
	}
}
