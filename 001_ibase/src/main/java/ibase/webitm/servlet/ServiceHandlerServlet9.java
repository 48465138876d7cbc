/*
 * Runs a named system event for the logged-in user, records it in a user event log and returns the
 * event's result. doPost reads request parameters, defaulting each to an empty string, and
 * requires a UserInfoBean in the session. It looks up the event code, writes a Pending log entry
 * keyed by a timestamp id, and builds a ~~ separated parameter string from the user's details. It
 * then runs the event through EventManagerEJB when the event exists, updates the log with Success
 * or Failure, and writes the result, gzip-compressed when CONTENT_ENCODING is gzip. Any exception
 * closes the log entry with status Exception and sends the error message.
 */
package ibase.webitm.servlet;

import ibase.webitm.ejb.UserEventLogEJB;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.EventManagerEJB;
import ibase.webitm.utility.ITMException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ServiceHandlerServlet9 extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	
	private String user_lang="en";
    private String user_country="US";
    
    /**
     * Separates the key=value pairs of XTRA_PARAMS, e.g. loginCode=A~~loginEmpCode=B.
     */
    private final String XTRA_PARAMS_SEPARATOR = "~~";
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		HttpSession sess                    = null;
		String responseStr                  = "";
		// Missing parameters become empty strings, so these values are never null later on.
		String objName            = request.getParameter("OBJ_NAME") == null ? "" : request.getParameter("OBJ_NAME");
		String serviceCode        = request.getParameter("SERVICE_CODE") == null ? "" : request.getParameter("SERVICE_CODE");
		String transDomStr        = request.getParameter("XML_STR") == null ? "" : request.getParameter("XML_STR");
		String allSelRefId        = request.getParameter("REF_ID") == null ? "" : request.getParameter("REF_ID");
		String actionTitle        = request.getParameter("TITLE") == null ? "" :  request.getParameter("TITLE") ;
		String allPkNames		 =  request.getParameter("PK_FLD_NAMES") == null ? "" : request.getParameter("PK_FLD_NAMES");
		String actionCode        = request.getParameter("ACTION_CHAR") == null ? "" : request.getParameter("ACTION_CHAR");
		String status             = "Success";
	    
		UserEventLogEJB userEventLogEJB = new UserEventLogEJB();
		Date startTime              = new Date();		
		UserInfoBean userInfo       = null;
	    String temEditorId          = "";
	    String eventCode						= "";
		try
		{
			sess               			= request.getSession();
			userInfo           			= (UserInfoBean) sess.getAttribute("USER_INFO");
			// Without USER_INFO the session is invalidated and SESSION_EXPIRED is thrown; userInfo
			// stays null, so the catch block skips the log update and only sends the error text.
			if(userInfo == null)
			{
				BaseLogger.log("3", null, null, "ServiceHandlerServlet9 :: Session has been expired.");
				request.getSession().invalidate();
				throw new BaseException(new Exception("SESSION_EXPIRED"));			
			}

			AppConnectParm appConnect = new AppConnectParm();
			InitialContext ic = new InitialContext(appConnect.getProperty());
			DBAccessEJB dbAccess = new DBAccessEJB();
			eventCode = dbAccess.getEventCodeForObject(objName, actionCode, actionTitle, userInfo);
			// The millisecond timestamp is the id that links the Pending entry to its later
			// update, so both calls must get the same value.
			temEditorId = new Date().getTime()+"";
			if(userEventLogEJB != null && userInfo != null) 
		    {    	 
		    	userEventLogEJB.setEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), temEditorId, actionTitle, eventCode, startTime, null, allPkNames, allSelRefId, "Pending", "US", "");  
		    }		    

			// Language and country are fixed at en and US here, and runMode is always I.
			String XTRA_PARAMS =    "loginCode="+userInfo.getLoginCode()      +XTRA_PARAMS_SEPARATOR +
			"loginEmpCode="+userInfo.getEmpCode() +XTRA_PARAMS_SEPARATOR +
			"loginSiteCode="+userInfo.getSiteCode()+XTRA_PARAMS_SEPARATOR +
			"entityCode="+userInfo.getEntityCode() +XTRA_PARAMS_SEPARATOR +
			"profileId="+userInfo.getProfileId()   +XTRA_PARAMS_SEPARATOR +
			"userType="+userInfo.getUserType()   +XTRA_PARAMS_SEPARATOR +
			"runMode=I"   +XTRA_PARAMS_SEPARATOR +
			"user_lang="+user_lang   +XTRA_PARAMS_SEPARATOR +
			"user_country="+user_country   +XTRA_PARAMS_SEPARATOR +
			"site_code="+userInfo.getSiteCode()    +XTRA_PARAMS_SEPARATOR +
			"termId="+userInfo.getRemoteHost()   +XTRA_PARAMS_SEPARATOR +
			"chgTerm="+userInfo.getRemoteHost()   +XTRA_PARAMS_SEPARATOR +
			"objName="+objName;
						
			BaseLogger.log("3", null, null, "EDI : XTRA_PARAMS ["+XTRA_PARAMS+"]");

			EventManagerEJB eventManager = new EventManagerEJB();
			eventManager.setUserInfo(userInfo);
			// When no such event exists, responseStr stays empty, so an empty body is sent and the
			// log records Success.
			boolean isEventFound = eventManager.isEventExist(objName,serviceCode,userInfo);
						
			if(isEventFound)
			{
				eventManager.setAction(actionTitle);
				responseStr = eventManager.executeSystemEvent(objName,serviceCode,null,transDomStr,transDomStr,XTRA_PARAMS,"1",userInfo);	 
				eventManager.setAction("");
			}
			
			// The quick text check runs first; status becomes Failure only when isErrorNodeFound
			// confirms a real error node.
			if(responseStr.indexOf("<Errors>") != -1)
			{
				boolean isErrorNodeExist = new E12GenericUtility().isErrorNodeFound(responseStr);
				BaseLogger.log("3", null, null, "isErrorNodeExist ["+isErrorNodeExist+"]");
				if(isErrorNodeExist)
				{
					status = "Failure";  
				}
			}
			
			if(userEventLogEJB != null && userInfo != null) 
		    {    	    	 
		    	userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), temEditorId, actionTitle, eventCode, startTime, new Date(), allPkNames, allSelRefId, status, "US", "");  
		    }
			
			// setIBASEHOME runs only while TOMCAT_HOME is unset or blank.
			if(CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0)
			{
				CommonConstants.setIBASEHOME();
			}

			BaseLogger.log("3", null, null, "CONTENT_ENCODING :" + CommonConstants.CONTENT_ENCODING);
			request.setCharacterEncoding(CommonConstants.ENCODING);
			if((CommonConstants.CONTENT_ENCODING != null) && (CommonConstants.CONTENT_ENCODING.equalsIgnoreCase("gzip")))
			{				
				response.setHeader("Content-Encoding", "gzip");
				GZIPOutputStream gzOutStream = new GZIPOutputStream(response.getOutputStream());
				gzOutStream.write(responseStr.getBytes(CommonConstants.ENCODING));
				gzOutStream.flush();
				gzOutStream.close();
			}
			else
			{
				OutputStream outStream = response.getOutputStream();
				BaseLogger.log("3", null, null, " CommonConstants.ENCODING ["+ CommonConstants.ENCODING+"] responseStr [" + responseStr +"]");
				// Without gzip the whole body is encoded with ENCODING and written in one call.
				byte[] buffer = responseStr.getBytes(CommonConstants.ENCODING);
		        int bytes = buffer.length;
		        outStream.write(buffer, 0, bytes);
				outStream.flush();
				outStream.close();
			}
			dbAccess = null;
		}
		catch(Exception e)
		{
			// On failure the log entry is closed with status Exception and the error message. The
			// error is sent to the client, and nothing is logged when the session had no user.
			ITMException ie = new ITMException(e);
			if(userEventLogEJB != null && userInfo != null) 
		    {    	 
		    	userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), temEditorId, actionTitle, eventCode, startTime, new Date(), allPkNames, allSelRefId, "Exception", "US", ie.getMessage());  
		    }
			e.printStackTrace();
			// Error text is written only while the response is uncommitted; once body bytes have
			// gone out, the client gets no error message.
			if(!response.isCommitted())
			{
				response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
				response.getWriter().write(ie.getMessage());
			}
		}
	} 
		
}
