/*
 * Answers AJAX requests for signature data with an XML string built by SignManagerEJB. doPost
 * requires a "USER_INFO" session bean and picks the SignManagerEJB method by the ACTION parameter.
 * It passes along the login or entity code and the transaction database from that bean. Any
 * exception, including an expired session, is turned into an error body by the catch block, which
 * writes XML or, when the session holds ERR_MSG, HTML text.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.wrkflw.SignManagerEJB;

import java.io.IOException;
import java.io.PrintWriter;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SignAjaxDataServlet extends HttpServlet {

	/**
	 * Cached across requests and threads. Because getInitialContext returns null on failure, a
	 * failed lookup is tried again on the next request.
	 */
	protected InitialContext ctx = null;

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		
			// GET requests take exactly the same path as POST.
			doPost(request,response);
		
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException {

		HttpSession sess = null;

		try {

			BaseLogger.log("3", null, null, "\nXXXXXX SignAjaxDataServlet XXXXXXXXXXXXXX");

			if (ctx == null) {
				ctx = this.getInitialContext();
			}

			sess = request.getSession();

			BaseLogger.log("3", null, null, "\nsess.getId()............... :" + sess.getId());
			UserInfoBean userInfo = (UserInfoBean) sess.getAttribute("USER_INFO");

			String LoginCode = "";
			String EntityCode = "";			
			
			// A missing bean invalidates the session and throws, so the catch sends the error. The
			// catch's getSession call then creates a fresh session with no ERR_MSG, which gives
			// the XML error form.
			if (userInfo == null) {

				request.getSession().invalidate();
				throw new BaseException(new Exception("SESSION_EXPIRED"));
			}

			EntityCode = userInfo.getEntityCode();
			LoginCode = userInfo.getLoginCode();			
			
			SignManagerEJB signManager = new SignManagerEJB();

			String action = request.getParameter("ACTION");
			String status = request.getParameter("SIGNSTATUS");
			String roles = request.getParameter("ROLES");			
			String ctx1 = request.getParameter("CONTEXT1");
			String ctx2 = request.getParameter("CONTEXT2");
			String ctx3 = request.getParameter("CONTEXT3");
			
			String isEntity = request.getParameter("ENTITYCOND");
			String isRole = request.getParameter("ROLECOND");			

			BaseLogger.log("3", null, null, "\nAction: [" + action + "]");			
			
			String SignXmlData = null;

			// Null or blank roles become "", so getTree and getBrowData always receive a non-null
			// role string.
			if (roles == null || (roles != null && roles.trim().length() == 0)) {
				BaseLogger.log("3", null, null, "roles resetting as blank");
				roles = "";
			}

			// ACTION is matched case-insensitively against ROLE, TREE and TABLE. A missing ACTION
			// throws NullPointerException here, and any other value leaves SignXmlData null so the
			// toString call below throws; both cases end in the catch.
			if (action.equalsIgnoreCase("ROLE")) {
				SignXmlData = signManager.getRoles(action, LoginCode, userInfo.getTransDB());
			} 
			else if (action.equalsIgnoreCase("TREE")) {				
				SignXmlData = signManager.getTree(action, roles, isEntity, isRole, EntityCode, userInfo.getTransDB());
			}
			else if (action.equalsIgnoreCase("TABLE")) {				
				SignXmlData = signManager.getBrowData(action, status, roles, ctx1, ctx2, ctx3, EntityCode, userInfo.getTransDB());
			} 			

			String resultStr = SignXmlData.toString();

			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			// no-cache keeps the browser from reusing an earlier AJAX answer for the same request.
			response.setHeader("Cache-Control", "no-cache");
			response.getWriter().write(resultStr.toString());

		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception: " + e.getMessage());
			try {
				e.printStackTrace();

				E12GenericUtility genericUtility = new E12GenericUtility();

				PrintWriter writer = response.getWriter();
				String errMsg = "";

				// An ERR_MSG placed in the session takes precedence and is sent as HTML text
				// prefixed with "ERR_MSG :". Otherwise createErrorString builds an XML error from
				// the exception.
				if (request.getSession().getAttribute("ERR_MSG") == null) {
					response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
					errMsg = genericUtility.createErrorString(e);
				} else {
					String sessMsg = (String) request.getSession().getAttribute(
							"ERR_MSG");
					response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
					errMsg = "ERR_MSG :" + sessMsg;
				}

				response.setContentLength(errMsg.length());
				writer.println(errMsg);
				writer.flush();
				writer.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Logs and returns null instead of throwing, leaving doPost to retry on a later request.
	 */
	private InitialContext getInitialContext() throws Exception {
		InitialContext ctx = null;
		try {
			AppConnectParm parm = new AppConnectParm();
			ctx = new InitialContext(parm.getProperty());

		} catch (Exception e) {
			BaseLogger.log("0", null, null,
					"Exception : SignAjaxDataServlet :getInitialContext :==>"
							+ e.getMessage());
		}
		return ctx;
	}
}
