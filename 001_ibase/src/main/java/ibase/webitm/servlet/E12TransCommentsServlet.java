/*
 * Reads or adds comments on a transaction for the user held in the session under USER_INFO. The
 * ACTION parameter chooses the path: ADD and MULTIPLE both call DBAccessEJB.addComments with the
 * object name, reference series, transaction id, comment text and the session user's login code,
 * while any other action calls getComments. The string DBAccessEJB returns is written to the
 * response unchanged. On an exception, an error message wrapped in ROOT and RESULT tags is written
 * instead.
 */
package ibase.webitm.servlet;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adds comments to a transaction or returns its existing comments.
 */
public class E12TransCommentsServlet extends HttpServlet {
	
	/**
	 * GET is handled exactly like POST.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doPost(request, response);
	}

	/**
	 * Without a USER_INFO session attribute, no database call is made and an empty body is
	 * returned.
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		String action  = "";
		String refSer = "";
		String tranId = "";
		String userCode = "";
		String comment = "";
		String returnString = "";
		PrintWriter writer = null;
		// object name or component name the comments belong to
		String objName = "";
		try {
			UserInfoBean userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			// The request encoding must be set before the first getParameter call; otherwise
			// parameters would already be decoded with the container default.
			request.setCharacterEncoding(CommonConstants.ENCODING);
			response.setContentType("text/html; charset="+ CommonConstants.ENCODING);
			writer = response.getWriter();
			if ( userInfo != null ) {
				action = request.getParameter("ACTION");
				tranId = request.getParameter("TRAN_ID");
				refSer = request.getParameter("REF_SER");
		                objName = request.getParameter("OBJ_NAME");
				BaseLogger.log("3", userInfo, null, "REF_SER["+refSer+"], ACTION["+action+"], TRAN_ID["+tranId+"], OBJ_NAME[" + objName +"]");

				DBAccessEJB dbAccess = new DBAccessEJB();
                                
				if ("ADD".equalsIgnoreCase(action)) {
					userCode = getUser(request);
					comment = request.getParameter("COMMENT");

					BaseLogger.log("3", userInfo, null, "COMMENT["+comment+"]");

					returnString = dbAccess.addComments(objName, refSer, tranId, comment, userCode, userInfo );  
				} else if ("MULTIPLE".equalsIgnoreCase(action)) {					

					tranId = request.getParameter("TRAN_ID");
					refSer = request.getParameter("REF_SER");
					userCode = getUser(request);
					// MULTIPLE reads the lower-case comment parameter and falls back to
					// COMMENT_DATA when it is absent, blank or the literal text null. For example,
					// comment="  " uses COMMENT_DATA.
					comment = request.getParameter("comment");
					if ( comment == null ||
							(comment != null && ("null".equalsIgnoreCase(comment) || comment.trim().length() == 0)) ) {
						comment = request.getParameter("COMMENT_DATA");
					}

					BaseLogger.log("3", userInfo, null, "COMMENT["+comment+"]");
					returnString = dbAccess.addComments(objName, refSer, tranId, comment, userCode,userInfo);
				} else {
					// Any action other than ADD or MULTIPLE, including a missing ACTION, reads the
					// existing comments.
					returnString = dbAccess.getComments(refSer, tranId,userInfo);
				}
				dbAccess = null;
			}
			writer.print(returnString);
			BaseLogger.log("3", userInfo, null, "Return xmlString["+returnString+"]");
		} catch (Exception e) {
			returnString = "<ROOT><RESULT>Error in E12TransCommentsServlet:\n"+e+"</RESULT></ROOT>" ;
			writer.print(returnString);
			BaseLogger.log("0", null, null, "Exception : E12TransCommentsServlet : "+e);
			try {
			   throw new ITMException(e);
			} catch(ITMException e1){
			e1.printStackTrace();
			}

		} finally {
			// The writer is closed in finally so that both the normal and the error paths end the
			// response. A failure while closing is only printed.
			try {
				if ( writer != null ) {
					writer.close();
				}
			} catch(Exception d) {
				d.printStackTrace();
			try {
			   throw new ITMException(d);
			} catch(ITMException e1){
			e1.printStackTrace();
			}

			}
		}
	}

	/**
	 * Returns the login code of the session user. A missing USER_INFO makes the call throw, and
	 * the exception is passed unchanged to the caller.
	 */
	private String getUser(HttpServletRequest request) throws Exception {
		String userCode = null;
		try {
			UserInfoBean userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			userCode = userInfo.getLoginCode();
		} catch(Exception e) {
			throw e;
		}
		return userCode;
	}

}
