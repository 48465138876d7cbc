/*
 * Serves data from SignManagerEJB as role lists, a tree, or a table of rows, chosen by the ACTION
 * parameter. doPost requires USER_INFO in the session and a passing authenticate check. It then
 * passes the request parameters and user details to the matching SignManagerEJB method and writes
 * the returned string as text/html. Every failure, including an expired session, goes to one
 * catch. That catch writes either an XML error built by E12GenericUtility or an ERR_MSG held in
 * the session.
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
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ITMSignDataServlet extends ITMAuthenticateServlet {
	/**
	 * Filled lazily and shared by later requests on this servlet instance.
	 */
	protected InitialContext ctx = null;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		HttpSession sess = null;
		sess = request.getSession();
		BaseLogger.log("2", null, null, "\nsess.getId()............... :" + sess.getId());
		BaseLogger.log("2", null, null, "\nXXXXXX SignDataServlet XXXXXXXXXXXXXX");
		try {
			String SignXmlData = null;
			UserInfoBean userInfo = (UserInfoBean) sess.getAttribute("USER_INFO");
			// With no user in the session, the session is invalidated and an exception is thrown
			// so the catch writes the error. request.getSession() there creates a fresh, empty
			// session, so ERR_MSG is absent and the XML error form is used.
			if (userInfo == null) {
				request.getSession().invalidate();
				throw new BaseException(new Exception("SESSION_EXPIRED"));
			}
			boolean authenticate = Boolean.valueOf(this.authenticate(request));
			// A failed authentication writes nothing.
			if (authenticate) {
				if (ctx == null) {
					// getInitialContext returns null on failure, so the next request tries again.
					ctx = this.getInitialContext();
				}
				String LoginCode = "";
				String EntityCode = "";
				if (userInfo != null) {
					EntityCode = userInfo.getEntityCode();
					LoginCode = userInfo.getLoginCode();
				}
				SignManagerEJB signManager;
				signManager = new SignManagerEJB();

				String action = request.getParameter("ACTION");
				String status = request.getParameter("SIGNSTATUS");
				String roles = request.getParameter("ROLES");
				String ctx1 = request.getParameter("CONTEXT1");
				String ctx2 = request.getParameter("CONTEXT2");
				String ctx3 = request.getParameter("CONTEXT3");
				String isEntity = request.getParameter("ENTITYCOND");
				String isRole = request.getParameter("ROLECOND");
				String applName = request.getParameter("APPL_NAME");
				String currentRowNum = null;
				String uptoRowNum = null;
				// A null SIGNSTATUS is treated as empty. Status U skips the row window, leaving
				// currentRowNum and uptoRowNum null for getBrowData.
				status = (status == null) ? "" : status;
				if (!(status.equalsIgnoreCase("U"))) {
					currentRowNum = request.getParameter("CURR_ROW_NUM");
					uptoRowNum = request.getParameter("UPTO_ROW_NUM");

				}
				BaseLogger.log("3", userInfo, null, "\nAction: [" + action + "]");
				// ACTION must be ROLE, TREE or TABLE. A missing ACTION, or any other value, leaves
				// SignXmlData null, and the dereference below sends the request to the error
				// branch.
				if (action.equalsIgnoreCase("ROLE")) {
					SignXmlData = signManager.getRoles(action, LoginCode, userInfo.getTransDB());
				} else if (action.equalsIgnoreCase("TREE")) {
					SignXmlData = signManager.getTree(action, roles, isEntity, isRole, EntityCode, userInfo.toString(), userInfo.getTransDB());
				} else if (action.equalsIgnoreCase("TABLE")) {
					SignXmlData = signManager.getBrowData(action, status, roles, ctx1, ctx2, ctx3, EntityCode, userInfo.toString(), applName, userInfo.getTransDB(), currentRowNum, uptoRowNum);
				}
				SignXmlData.toString();
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				response.setHeader("Cache-Control", "no-cache");
				response.getWriter().write(SignXmlData.toString());
				signManager = null;
			}
		} catch (Exception t) {
			BaseLogger.log("0", null, null, "Throwable in doPost:==>" + t.getMessage());
			try {
				t.printStackTrace();
				E12GenericUtility genericUtility = new E12GenericUtility();
				PrintWriter writer = response.getWriter();
				String errMsg = "";
				// An ERR_MSG attribute already set in the session takes priority and is sent as
				// text/html. Otherwise the exception is turned into an XML error string.
				if (request.getSession().getAttribute("ERR_MSG") == null) {
					response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
					errMsg = genericUtility.createErrorString(t);
				} else {

					String sessMsg = (String) request.getSession().getAttribute("ERR_MSG");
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
	 * Builds a naming context from AppConnectParm properties. Unlike the form-edit servlet, a
	 * failure here is only logged and null is returned instead of an exception.
	 */
	public InitialContext getInitialContext() throws Exception {
		InitialContext ctx = null;
		try {
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty());
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception : SignAjaxDataServlet :getInitialContext :==>" + e.getMessage());
		}

		return ctx;
	}

}
