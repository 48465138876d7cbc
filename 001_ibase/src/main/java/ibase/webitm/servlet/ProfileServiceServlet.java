/*
 * Answers profile requests chosen by the "action" parameter and writes the result as bytes in
 * CommonConstants.ENCODING. GETTABS builds tab XML from a per-user Profile.xml under the
 * application's resource folder, or from the default path when no userId is given. It records a
 * "Pending" event-log entry before the work and updates it to "Success" afterwards. UPDATEPOS
 * stores screen positions, and GETLOCALITY_DASHBOARD passes coordinates to the profile service.
 * Exceptions are caught and printed, so no body is written; for GETTABS the same event-log entry
 * is also updated to "Exception".
 */
package ibase.webitm.servlet;

import ibase.webitm.ejb.UserEventLogEJB;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.ProfileServiceEJB;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A Servlet class to provide web access to the ProfileServiceEJB methods.
 */
public class ProfileServiceServlet extends HttpServlet {

	 private ProfileServiceEJB profileService = null;
	 /**
	  * Profile file used for GETTABS when the request carries no non-blank userId.
	  */
	 private String defaultProfilePath = "/tmp/Profile.xml";
	 /**
	  * Passed to getXMLForTabs alongside the requested userId.
	  */
	 private static final String defaultUserId = "99999";
	 private UserEventLogEJB	 userEventLogEJB = null;

	 protected void doGet(HttpServletRequest req,HttpServletResponse resp) throws ServletException, IOException {
		 doPost(req,resp);
     }

	 protected void doPost(HttpServletRequest req,HttpServletResponse resp) throws ServletException, IOException {
		 String userId = "", action = "", tempEditorId = "";
		 String loginCode = "", sessionId = "";
		 UserInfoBean userInfo = null;
		 Date startTime = null;
		 try {
			 userEventLogEJB = new UserEventLogEJB();
			 String output = "";
			 action = req.getParameter("action");
			 userId = req.getParameter("userId");
			 // The millisecond timestamp keys the event-log entry, so setEventLog and every later
			 // updateEventLog for this request pass the same value.
			 tempEditorId = new Date().getTime() + "";
			 startTime = new Date();
			 userInfo = (UserInfoBean)req.getSession().getAttribute("USER_INFO");
			 loginCode = userInfo.getLoginCode();
			 sessionId = userInfo.getSesstionId();
			 // With no action parameter, output stays empty and an empty body is written.
			 if (action != null ) {
				 profileService = new ProfileServiceEJB();
				 if (action.equals("GETTABS")) {
					 if (userEventLogEJB != null && userInfo != null) {
						 userEventLogEJB.setEventLog(loginCode, userId, sessionId, tempEditorId,"Get Tabs", action, startTime, null, "userId:["+userId+"]","Not Applicable", "Pending", "SA", "");
					 }
					 String tabsProfilePath = defaultProfilePath;
					 if(userId!=null&&userId.trim().length()>0)
					 {
						 // The userId becomes a folder name. A value such as "../x" canonicalises
						 // outside the resource folder, so isWithinFolder returns false and the
						 // request fails before any file is read.
						 String resourceFolder = CommonConstants.APPLICATION_CONTEXT+"resource";
						 String profilePath = resourceFolder+File.separator+userId+File.separator+"Profile.xml";
						 if (!isWithinFolder(resourceFolder, profilePath)) {
							 throw new ServletException("Invalid userId [" + userId + "]");
						 }
						 tabsProfilePath= profilePath;
					 }
					 output = profileService.getXMLForTabs(userId, tabsProfilePath, defaultUserId, userInfo.getTransDB(), userInfo);
					 if (userEventLogEJB != null && userInfo != null) {
						 userEventLogEJB.updateEventLog(userInfo.getLoginCode(), userId, sessionId, tempEditorId,"Get Tabs", action, startTime, new Date(), "userId:["+userId+"]","Not Applicable", "Success", "SA", "");
					 }
				 } else if (action.equals("UPDATEPOS")) {
					 String posXmlStr = req.getParameter("positionXML");
					 // A save failure is reported in the body as the localized error prefix plus
					 // the exception message, instead of reaching the outer catch.
					 try {
						 profileService.saveScreenPositions(userId, posXmlStr, userInfo);
						 output = "SUCCESS";
					 } catch (Exception e) {
						 output = Messages.getString("ProfileServiceServlet_err")+e.getMessage();
					 }
				 } else if (action.equals("GETLOCALITY_DASHBOARD")) {
					 // A missing or non-numeric LONGITUDE or LATTITUDE throws
					 // NumberFormatException, which the outer catch handles without writing a
					 // response.
					 double longitude = Double.parseDouble(req.getParameter("LONGITUDE"));
					 double lattitude = Double.parseDouble(req.getParameter("LATTITUDE"));
					 BaseLogger.log("3",userInfo,null,"action is GETLOCALITY_DASHBOARD : "+longitude+":"+lattitude);
					output = profileService.getDashboardLocacity(longitude, lattitude, userId, userInfo);
					BaseLogger.log("3",userInfo,null,"Response String GETLOCALITY_DASHBOARD ["+output+"]");
				 } else {
					output = "ERR: INVALID ACTION REQUEST";
				 }
			 }
			 OutputStream os = resp.getOutputStream();
			 os.write(output.getBytes(CommonConstants.ENCODING));
			 os.close();
		 } catch (Exception e) {
			 e.printStackTrace();
			 ITMException ie = new ITMException(e);
			 if ("GETTABS".equals(action)) {
				 if (userEventLogEJB != null && userInfo != null) {
					 userEventLogEJB.updateEventLog(loginCode, userId, sessionId, tempEditorId,"Get Tabs", "GETTABS", startTime, new Date(), "userId:["+userId+"]","Not Applicable", "Exception", "SA", ie.getMessage());
				 }
			 }
		 }
	 }

	 /**
	  * Canonical paths resolve "." and ".." segments. Appending the separator stops a sibling such
	  * as "/app/resourceX" matching the base "/app/resource", and it makes a target equal to the
	  * base itself return false.
	  */
	 private static boolean isWithinFolder(String baseFolder, String path) throws IOException {
		 String base = new File(baseFolder).getCanonicalPath();
		 String target = new File(path).getCanonicalPath();
		 return target.startsWith(base + File.separator);
	 }
}
