package ibase.webitm.servlet;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Base of the servlets whose public static String methods the pages call through the
 * remote-scripting client (jsrsClient.js). The client names the method in F, its arguments in
 * P0, P1, ... (each wrapped in [ ]) and its call context in C; the answer is a small HTML page
 * that hands the method's return value (or the error) back to that context.
 * The methods read the caller's session from the static field session, so calls run one at a
 * time.
 */
public class RemoteScriptingServlet extends HttpServlet
{
	/** Session of the request being dispatched. */
	protected static HttpSession session = null;

	/** The BI query builder the session keeps under "QPARAM" + query count. */
	@SuppressWarnings("unchecked")
	protected static <T> T getQueryParam(String qCount)
	{
		// Only valid while a call is being dispatched; at any other time session is null. A
		// missing attribute gives null. A value of another type fails at the caller's assignment,
		// not here.
		return (T) session.getAttribute("QPARAM" + qCount);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		request.setCharacterEncoding(CommonConstants.ENCODING);
		String context = request.getParameter("C") != null ? request.getParameter("C") : "";
		String func = request.getParameter("F") != null ? request.getParameter("F") : "";
		ArrayList<String> params = new ArrayList<String>();
		String param = null;
		// Arguments are read from P0 upward until the first one is missing, so P0 and P2 without
		// P1 give a single argument.
		while ((param = request.getParameter("P" + params.size())) != null)
		{
			// each argument comes as [value]
			params.add(param.startsWith("[") && param.endsWith("]") ? param.substring(1, param.length() - 1) : param);
		}
		BaseLogger.log("3", null, null, "RemoteScriptingServlet :" + getClass().getName() + "." + func + " params :" + params.size());
		response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
		PrintWriter out = response.getWriter();
		HttpSession reqSession = request.getSession(false);
		// getSession(false) never creates a session, so nothing is dispatched without a logged-in
		// user.
		if (reqSession == null || reqSession.getAttribute("USER_INFO") == null)
		{
			out.print(errorPage(context, "SESSION_EXPIRED"));
			return;
		}
		Method method = null;
		for (Method m : getClass().getMethods())
		{
			// Only public methods are found. The arguments are all Strings, so a match with other
			// parameter types fails at invoke. If several overloads fit, the last one found wins.
			if (m.getName().equals(func) && Modifier.isStatic(m.getModifiers()) && m.getReturnType() == String.class
				&& m.getParameterCount() == params.size())
			{
				method = m;
			}
		}
		if (method == null)
		{
			out.print(errorPage(context, "Invalid function call to server"));
			return;
		}
		try
		{
			String retVal = null;
			// One lock for all subclasses, because session is a single static field that every
			// call reads.
			synchronized (RemoteScriptingServlet.class)
			{
				session = reqSession;
				try
				{
					retVal = (String) method.invoke(null, params.toArray());
				}
				finally
				{
					// Cleared even when the call throws, so no other caller runs against this
					// session.
					session = null;
				}
			}
			out.print(returnPage(context, retVal != null ? retVal : ""));
		}
		catch (InvocationTargetException ite)
		{
			BaseLogger.log("0", null, null, "Exception :RemoteScriptingServlet :" + func + " :==>\n" + ite.getCause());
			// The message of the method's own exception is reported. A null message shows as
			// "null".
			out.print(errorPage(context, String.valueOf(ite.getCause().getMessage())));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :RemoteScriptingServlet :" + func + " :==>\n" + e.getMessage());
			out.print(errorPage(context, String.valueOf(e.getMessage())));
		}
	}

	/** The page that hands the return value to the client context; the payload sits in a textarea. */
	private String returnPage(String context, String payload)
	{
		StringBuffer page = new StringBuffer();
		// Backslashes are doubled before quotes are escaped, for the JavaScript string. HTML
		// escaping comes last, for the attribute.
		page.append("<html><head></head><body onload=\"p=document.layers?parentLayer:window.parent;p.jsrsLoaded('").append(escapeHtml(context.replace("\\", "\\\\").replace("'", "\\'"))).append("');\">");
		page.append("jsrsPayload:<br><form name=\"jsrs_Form\"><textarea name=\"jsrs_Payload\" id=\"jsrs_Payload\">");
		page.append(escapeHtml(payload));
		page.append("</textarea></form></body></html>");
		return page.toString();
	}

	/** The page that reports an error to the client context. */
	private String errorPage(String context, String message)
	{
		StringBuffer page = new StringBuffer();
		page.append("<html><head></head><body onload=\"p=document.layers?parentLayer:window.parent;p.jsrsError('").append(escapeHtml(context.replace("\\", "\\\\").replace("'", "\\'"))).append("','");
		page.append(escapeHtml(message.replace("\\", "\\\\").replace("'", "\\'"))).append("');\">").append(escapeHtml(message)).append("</body></html>");
		return page.toString();
	}

	private String escapeHtml(String str)
	{
		// & is replaced first, so the entities added after it are not escaped again.
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
