/*
 * Handles SQL editor requests for a logged-in user, both GET and POST going through doPost. The
 * request's ACTION picks the work: "get" reads the edited query held by the session's
 * QueryParamBuilder stored under "QPARAM" plus QCOUNT, and "edit" stores the posted REPORT_SQL
 * into that builder. Only a non-empty result is written back, so edits and requests without a
 * USER_INFO session entry get an empty response body.
 */
package ibase.bi.servlet;

import ibase.bi.bean.QueryParamBuilder;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BiAngSqlEditorServlet extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		doPost(req, resp);

	}// end of doGet

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		System.out.println("Inside BiAngSchedulerServlet ...");

		HttpSession session = req.getSession();

		UserInfoBean userInfo = (UserInfoBean) session.getAttribute("USER_INFO");

		String responseStr = "";

		if (userInfo != null) {

			String action = req.getParameter("ACTION");
			String sql = req.getParameter("REPORT_SQL");
			String qCount = req.getParameter("QCOUNT");

			// This lookup is used only by the edit branch; the get branch reads the builder again
			// inside getEditedRepSql.
			QueryParamBuilder qParam = (QueryParamBuilder) session.getAttribute("QPARAM" + qCount);
			switch (action) {
			case "get":
				BaseLogger.log("3", null, null, "Inside BiAngSqlEditorServlet::Get action");
				responseStr = getEditedRepSql(sql, qCount, session);
				break;

			case "edit":
				BaseLogger.log("3", null, null, "Inside BiAngSqlEditorServlet::Edit action");
				// Any exception from the update, including one caused by no builder under this
				// key, is logged and swallowed, so the client still gets no body.
				try {
					qParam.setEditedQuery(sql);
				} catch (Exception e) {
					BaseLogger.log("3", null, null,
							"Inside BiAngSqlEditorServlet::Edit action Exception:" + e);
					e.printStackTrace();
				}
				break;

			}
		} else {
			System.out.println("Unauthorised Access Denied ! ");
		}

		// An empty string means nothing to send, which covers edit, unauthorised requests and a
		// failed or empty get.
		if (!responseStr.isEmpty()) {
			resp.setContentType("text/html; charset=" + CommonConstants.ENCODING);
			OutputStream outStream = resp.getOutputStream();
			responseStr = (responseStr == null) ? "" : responseStr;
			outStream.write(responseStr.getBytes());
			outStream.flush();
			outStream.close();
		}
	}

	/**
	 * For QCOUNT "2" the builder is read from session key "QPARAM2"; the sql argument is not used
	 * here. On any exception the initial empty string is returned, which doPost treats as no
	 * response.
	 */
	String getEditedRepSql(String sql, String qCount, HttpSession session) {
		String editSql = new String();
		QueryParamBuilder qParam = (QueryParamBuilder) session.getAttribute("QPARAM" + qCount);
		BaseLogger.log("3", null, null, "Inside BiAngSqlEditorServlet::getEditedRepSql() Method:");

		try {
			editSql = qParam.getEditedQuery();
			BaseLogger.log("3", null, null, "Inside BiAngSqlEditorServlet::EDITSQL:" + editSql);
		} catch (Exception e) {
			BaseLogger.log("3", null, null, "Inside BiAngSqlEditorServlet::EDITSQL Exception:" + e);
			e.printStackTrace();
		}
		return editSql;
	}
}
