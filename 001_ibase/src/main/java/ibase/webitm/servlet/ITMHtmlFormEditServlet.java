/*
 * Loads or saves the HTML content tied to a transaction id and line number through HtmlEditorEJB.
 * doGet forwards to doPost, which first scans the request parameters for '~'-joined name and value
 * lists to pick out DATA, TranID and LineNO. If DATA was found, the text is stored with
 * updateRecord and no body is written. Otherwise htmlEditorProcessData fetches the content, which
 * is returned as text/xml and gzip-compressed when the shared content-encoding setting says so.
 * The naming context is built once and kept in a field that all requests to this servlet instance
 * share.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.HtmlEditorEJB;
import ibase.webitm.utility.ITMException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.zip.GZIPOutputStream;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet implementation class ITMHtmlFormEditServlet
 */

public class ITMHtmlFormEditServlet extends HttpServlet {

	/**
	 * Built lazily by getInitialContext on the first request that reaches the second try block,
	 * then reused by later requests on the same instance.
	 */
	protected InitialContext ctx = null;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		BaseLogger.log("2", null, null, "XXXXXXXXXXXX ITMHtmlFormEditServlet  XXXXXXXXXXXXXXXX   ");

		String tranId = "";
		String lineNo = "";
		String htmlData = "";
		String data = "";
		boolean isUpdate = false;
		HttpSession sess = null;
		try {

			// parameter names and values carry '~'-separated lists that are matched up token by token
			Enumeration enumNames = request.getParameterNames();
			while (enumNames.hasMoreElements()) {
				String paramName = (String) enumNames.nextElement();
				String paramvalue = request.getParameter(paramName);
				if (paramName != null && paramName.length() > 0) {
					if (paramName.indexOf("~") != -1) {
						// Names and values pair up by position: name "DATA~TranID~LineNO" with
						// value "<p>x</p>~T01~2" sets data, tranId and lineNo. StringTokenizer
						// drops empty fields, so an empty value between two '~' shifts the
						// pairing. A value list shorter than its name list throws; the catch below
						// only logs it, and the request goes on with whatever was read so far.
						StringTokenizer stName = new StringTokenizer(paramName, "~");
						StringTokenizer stValue = new StringTokenizer(paramvalue, "~");
						int ctr = 0;
						while (stName.hasMoreTokens()) {
							String parmName = stName.nextToken();
							String parmValue = stValue.nextToken();
							if (parmName.equalsIgnoreCase("DATA")) {
								data = parmValue;
								// The presence of a DATA token alone selects the save path below.
								isUpdate = true;
							} else if (parmName.equalsIgnoreCase("TranID")) {
								tranId = parmValue;
							} else if (parmName.equalsIgnoreCase("LineNO")) {
								lineNo = parmValue;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, " Exception :ITMHtmlFormEditServlet ::" + e);
		}

		try {

			if (ctx == null)
				ctx = getInitialContext();
			sess = request.getSession();
			UserInfoBean userInfo = (UserInfoBean) sess.getAttribute("USER_INFO");
			
			HtmlEditorEJB htmlEditor;
			htmlEditor = new HtmlEditorEJB();
			// Read path: the fetched content becomes the whole response body.
			if (isUpdate == false) {
				htmlData = htmlEditor.htmlEditorProcessData(tranId, lineNo, userInfo);
				BaseLogger.log("3", userInfo, null, "  htmlData" + " :: [ " + htmlData + " ]");

				final String responseStr = htmlData;
				response.setContentType("text/xml");

				// Compression follows a global setting, not the client's Accept-Encoding header.
				// No Content-Length is set on this branch because the compressed size is only
				// known once the stream closes.
				if (CommonConstants.CONTENT_ENCODING != null && CommonConstants.CONTENT_ENCODING.equalsIgnoreCase("gzip")) {
					response.setHeader("Content-Encoding", "gzip");

					GZIPOutputStream gzOutStream = new GZIPOutputStream(response.getOutputStream());

					// getBytes uses the platform default charset, and the content type here names
					// no charset.
					gzOutStream.write(responseStr.getBytes());
					gzOutStream.flush();
					gzOutStream.close();
				} else {

					OutputStream gzOutStream = response.getOutputStream();
					byte[] responseBytes = responseStr.getBytes();
					response.setContentLength(responseBytes.length);

					gzOutStream.write(responseBytes);
					gzOutStream.flush();
					gzOutStream.close();
				}
			} else {
				htmlData = data;
				htmlEditor.updateRecord(tranId, lineNo, htmlData, userInfo);
			}
			htmlEditor = null;

		} catch (Exception e) {
			BaseLogger.log("0", null, null, " Exception :ITMHtmlFormEditServlet : " + e);
			// sendError throws once the response is committed (for example, after part of the body
			// was written), so it is only tried before that point.
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}

	}

	/**
	 * Reads the connection properties from AppConnectParm. An ITMException is logged and rethrown
	 * unchanged, and any other failure is wrapped in one, so callers only ever see ITMException.
	 */
	private InitialContext getInitialContext() throws ITMException {
		InitialContext ctx = null;
		try {
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty());
		} catch (ITMException itme) {
			BaseLogger.log("0", null, null, "ITMException :ITMHtmlFormEditServlet :getInitialContext :==>");
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :ITMHtmlFormEditServlet :getInitialContext :==>");
			throw new ITMException(e);

		}
		return ctx;
	}

}
