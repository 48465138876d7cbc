/*
 * Redirects an authenticated request to the service URL given in the SERVICE_CODE parameter, once
 * that URL is found to be relative or on a host accepted for the user's transaction database.
 * doGet passes every request to doPost, which reads the object, reference and action parameters
 * and the login code from the session's USER_INFO bean, then appends them to the service URL as
 * query parameters. Exceptions raised while doing this are logged and caught inside doPost rather
 * than passed on.
 */
package ibase.webitm.servlet;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.net.URI;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ServiceHandlerServlet1 extends ITMAuthenticateServlet
{

	/**
	 * Both fields are filled by init from the container-supplied config.
	 */
	ServletContext servletContext = null;
	ServletConfig servletConfig = null;

	@Override
	public void init(ServletConfig servletConfig) throws ServletException
	{	
		this.servletConfig = servletConfig;
		servletContext = servletConfig.getServletContext();
	}
	
	/*
	 * GET requests are handled the same way as POST requests
	 */

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException 
	{
		doPost(request, response);
	}
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException 
	{
		BaseLogger.log("3", null, null, "\n\n****** ServiceHandlerServlet1 called ******");
		ServletOutputStream outputStream = null;
		String responseStr ="";
		try
		{	
			// When authentication does not succeed, this method sends no redirect at all.
			if (Boolean.valueOf(authenticate(request)))
			{
				HttpSession sess = request.getSession();
				BaseLogger.log("3", null, null,"\n\nsess.getId()............... :" + sess.getId());	 		
				String objName = request.getParameter("OBJ_NAME");
				String serviceCode = request.getParameter("SERVICE_CODE");
				String refID = request.getParameter("REF_ID");
				String refSer = request.getParameter("REF_SER");
				String action = request.getParameter("ACTION");
				String filterQuery =  request.getParameter("FILTERQUERY") != null ? request.getParameter("FILTERQUERY") : "";
				// The session must already hold USER_INFO; if it is absent, the next line throws a
				// NullPointerException, which the general catch below handles.
				UserInfoBean userInfo = (UserInfoBean) sess.getAttribute("USER_INFO");
				String user = userInfo.getLoginCode();		
				BaseLogger.log("3", null, null,"serviceCode [" + serviceCode + "]");
				BaseLogger.log("3", null, null,"objName [" + objName + "]");
				BaseLogger.log("3", null, null,"refID [" + refID + "]");		
				if(CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length()==0)
					CommonConstants.setIBASEHOME();					
				
				// The service URL is followed only to a host that the settings name (or within this site)
				URI serviceUri = new URI(serviceCode);
				// A URL with neither host nor scheme, such as "/svc/list.jsp", passes. One with a
				// scheme but no host, such as "mailto:x", is rejected. One with a host passes only
				// if isSettingsHost accepts it for the transaction database. A malformed or null
				// service code fails earlier, in the URI constructor.
				if (serviceUri.getHost() == null ? serviceUri.getScheme() != null : !isSettingsHost(serviceUri.getHost(), userInfo.getTransDB()))
					throw new ITMException(new Exception("Service URL [" + serviceCode + "] is on no host that the settings name"));

				// A service code that already carries a query string only gets the parameters it lacks
				String url = "";
				if (serviceCode.indexOf("?") != -1)
				{
					url = serviceCode;
					// The checks look for the name anywhere in the string, so a code containing
					// "USER_ID" also counts as having USER and gets no USER parameter.
					if (serviceCode.indexOf("OBJ_NAME") == -1)
						url = url + "&OBJ_NAME=" + objName;
					if (serviceCode.indexOf("OBJ_TYPE") == -1)
						url = url + "&OBJ_TYPE=" + request.getParameter("OBJ_TYPE");
					if(serviceCode.indexOf("REF_ID") == -1)
						url =  url + "&REF_ID=" + refID;
					if(serviceCode.indexOf("USER") == -1)
						url =  url + "&USER=" + user;
					if(serviceCode.indexOf("EDIT_FLAG") == -1)
						url =  url + "&EDIT_FLAG=" + request.getParameter("EDIT_FLAG");										
					if(serviceCode.indexOf("RCP_EDITOR_ID") == -1)
						url =  url + "&RCP_EDITOR_ID=" + request.getParameter("RCP_EDITOR_ID");
				}
				else
				{
					// This branch adds ACTION, REF_SER and FILTERQUERY but not OBJ_TYPE or
					// EDIT_FLAG, the reverse of the branch above.
					url =  serviceCode + "?OBJ_NAME=" + objName + 
						"&REF_ID=" + refID + 
						"&USER=" + user +
						"&ACTION=" + action +
						"&REF_SER=" + refSer +
						"&FILTERQUERY=" + filterQuery +
						"&RCP_EDITOR_ID="+request.getParameter("RCP_EDITOR_ID");
				}
				BaseLogger.log("3", null, null,"Redirecting to URL :[" + url + "]");
				// SITE_CODE is appended after the log line, so the logged URL never shows it.
				if(userInfo.getSiteCode() != null)
					url = url + "&SITE_CODE=" + userInfo.getSiteCode();
				response.sendRedirect(url);			
			}
		}
		catch (ITMException itme) 
		{
			// Only the message is kept for an ITMException such as the host rejection; no stack
			// trace is printed.
			BaseLogger.log("0", null, null,"ITMException :ServiceHandlerServlet1 :doPost :==>");
			responseStr = itme.getMessage();
		}
		catch (Exception e) 
		{
			BaseLogger.log("0", null, null,"Exception :ServiceHandlerServlet1 :doPost :==>");
			e.printStackTrace();
			responseStr = e.getMessage();
		} 
	}
}
