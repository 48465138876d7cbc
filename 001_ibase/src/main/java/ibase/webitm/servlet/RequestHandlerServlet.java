/*
 * Each request first finds the logged-in user, then routes on ACTION; only VIEW_REPORT does work,
 * and any other value is answered with an error text. Report output goes out as raw bytes through
 * the response output stream, while messages and errors go out as HTML text through writeText. Any
 * Throwable from either path is logged and turned into an "ERR_MSG :" text, so the servlet methods
 * declare no exceptions.
 */
package ibase.webitm.servlet;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ViewReport;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * The WebITM request handler, mapped at /WebITMRequestHandlerServlet and, for mobile clients,
 * at /WebITMMobileRequestHandlerServlet (MobilePostRequestInterceptorServlet forwards a mobile
 * POST there with its body as the query string). The request names its job in ACTION; the user
 * is the session's USER_INFO.
 *
 * ACTION=VIEW_REPORT (the URL ViewReport builds): runs the report of OBJ_NAME with ARGUMENTXML,
 * report_save_type (document type), DEVICE_TYPE, NOTIFYBY, ISBACKGROUND,
 * IS_FROM_BACKGROUND_SERVER and IS_FROM_SQL_TIMEOUT, and writes the report bytes with the
 * content type of the report's file type.
 */
public class RequestHandlerServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	public RequestHandlerServlet()
	{
		super();
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	{
		doPost(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	{
		String action = request.getParameter("ACTION");
		UserInfoBean userInfo = null;
		try
		{
			// getSession(false) keeps a missing or expired session from being replaced by a new
			// empty one, so userInfo stays null and the reconnect message is sent instead.
			HttpSession sess = request.getSession(false);
			if (sess != null)
			{
				userInfo = (UserInfoBean) sess.getAttribute("USER_INFO");
			}
			BaseLogger.log("2", userInfo, null, "RequestHandlerServlet : ACTION [" + action + "] URI [" + request.getRequestURI() + "]");
			if (userInfo == null)
			{
				writeText(response, Messages.getString("RequestHandlerServlet_notLoggedOrSessionExpired") + "\n"
						+ Messages.getString("RequestHandlerServlet_pleaseReconnectToWork."));
				return;
			}
			// A missing ACTION makes equalsIgnoreCase false, so it falls to the unknown-action
			// answer with an empty name.
			if ("VIEW_REPORT".equalsIgnoreCase(action))
			{
				viewReport(request, response, userInfo);
			}
			else
			{
				// The action is escaped because it is echoed back into an HTML response.
				writeText(response, "ERR_MSG :Unknown ACTION [" + (action == null ? "" : StringEscapeUtils.escapeHtml(action)) + "]");
			}
		}
		catch (Throwable t)
		{
			BaseLogger.log("0", userInfo, null, "Exception :RequestHandlerServlet :doPost :ACTION [" + action + "] :==>\n" + t);
			t.printStackTrace();
			// Writing the error can itself fail, e.g. when viewReport already took the output
			// stream, since getWriter then throws IllegalStateException; that failure is only
			// printed.
			try
			{
				writeText(response, "ERR_MSG :" + t.getMessage());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	private void viewReport(HttpServletRequest request, HttpServletResponse response, UserInfoBean userInfo) throws Exception
	{
		String objName = request.getParameter("OBJ_NAME");
		String argumentXml = request.getParameter("ARGUMENTXML");
		String docType = request.getParameter("report_save_type");
		String deviceType = request.getParameter("DEVICE_TYPE");
		String notifyBy = request.getParameter("NOTIFYBY");
		String backgrndProcess = request.getParameter("ISBACKGROUND");
		String fromBackgroundServer = request.getParameter("IS_FROM_BACKGROUND_SERVER");
		String fromSqlTimeOut = request.getParameter("IS_FROM_SQL_TIMEOUT");
		String browserType = request.getHeader("User-Agent");
		BaseLogger.log("3", userInfo, null, "RequestHandlerServlet : VIEW_REPORT OBJ_NAME [" + objName + "] report_save_type [" + docType
				+ "] DEVICE_TYPE [" + deviceType + "] ISBACKGROUND [" + backgrndProcess + "] ARGUMENTXML [" + argumentXml + "]");

		ViewReport viewReport = new ViewReport();
		// The arguments are positional and must follow the order of ViewReport.getReport; the user
		// comes from the session and the client address from the request.
		byte[] reportBytes = viewReport.getReport(docType, objName, backgrndProcess, deviceType, argumentXml, fromSqlTimeOut,
				fromBackgroundServer, userInfo.getLoginCode(), "No", false, browserType, notifyBy, request.getRemoteAddr());
		if (reportBytes == null)
		{
			// Nothing to send back now: the report was handed to the background job (ISBACKGROUND).
			writeText(response, "");
			return;
		}
		String fileType = viewReport.getFileType();
		// A null or blank file type falls back to HTML with the configured encoding.
		if (fileType != null && fileType.trim().length() > 0)
		{
			viewReport.setRespContentType(fileType, response);
		}
		else
		{
			response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
		}
		String fileName = viewReport.getReportOutputFileName();
		if (fileName != null && fileName.trim().length() > 0)
		{
			// Double quotes are stripped so the name cannot end the quoted value early, e.g.
			// a"b.pdf becomes ab.pdf.
			response.setHeader("Content-Disposition", "inline; filename=\"" + fileName.trim().replace("\"", "") + "\"");
		}
		// The length is the exact byte count of the report, set before the body is written.
		response.setContentLength(reportBytes.length);
		OutputStream out = response.getOutputStream();
		out.write(reportBytes);
		out.flush();
	}

	private void writeText(HttpServletResponse response, String text) throws IOException
	{
		response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
		PrintWriter out = response.getWriter();
		out.print(text);
		out.flush();
	}
}
