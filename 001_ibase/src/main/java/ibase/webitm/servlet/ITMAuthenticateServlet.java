/*
 * Answers requests from a logged-in client with plain text in the response body. The text is the
 * user's site list, a confirmation that a chosen site was stored in the session, or an application
 * list, connection option or description. doPost first requires a USER_INFO bean in the session
 * and a "true" from authenticate. authenticate extends the parent's check by loading employee
 * details into that bean once per session, recorded by the IS_EMP_INFO_SET attribute. The ACTION
 * parameter picks one of the two site actions, and otherwise the flag parameter picks one of three
 * application queries, each building its own DBAccessEJB and reading USER_INFO from the session.
 * An ITMException is written back as its message, and any other exception as the text ERROR after
 * its stack trace is logged.
 */
package ibase.webitm.servlet;

import ibase.ejb.CommonDBAccessEJB;
import ibase.servlet.AuthenticateServlet;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;

public class ITMAuthenticateServlet extends AuthenticateServlet{

	/**
	 * Both fields are filled by init from the container's config.
	 */
	ServletContext servletContext = null;
	ServletConfig servletConfig= null;

	/**
	 * Stores the Servlet Config object and its ServletContext
	 */
	public void init(ServletConfig servletConfig) throws ServletException {
		this.servletConfig = servletConfig;
		servletContext = servletConfig.getServletContext();
	}
	
	/**
	 * GET requests are logged and then follow exactly the POST path.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException{
		BaseLogger.log("2",null,null,":::ITMAuthenticateServlet called:::");
		doPost(request, response);
	}
	
	 public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	 {
		try
		{
			HttpSession sess = request.getSession();
			UserInfoBean userInfoBean = (UserInfoBean) sess.getAttribute("USER_INFO");

			// A missing USER_INFO means nobody logged in on this session, so it is invalidated
			// before failing and the next getSession call starts a new one; the ITMException
			// handler below sends the exception's message as the body.
			if (userInfoBean == null) 
			{
				request.getSession().invalidate();
				throw new ITMException(new Exception("SESSION_EXPIRED"));
			}
			// authenticate answers with the string "true" or "false", so any other result ends the
			// request the same way as a missing bean.
			if (!"true".equals(authenticate(request)))
			{
				throw new ITMException(new Exception("SESSION_EXPIRED"));
			}
			String action = request.getParameter("ACTION");
			String flag = null; 
			String result = "";

			BaseLogger.log("2", null, null, " action["+action+"]");
			// GET_SITES takes userId and userLevel from the request rather than the session,
			// passing a missing userLevel as an empty string.
			if ("GET_SITES".equals(action)) {
				UserInfoBean userInfo = (UserInfoBean) sess.getAttribute("USER_INFO");
				String userId = request.getParameter("userId");
				String userLevel = request.getParameter("userLevel") == null ? "" : request.getParameter("userLevel");
				BaseLogger.log("3", userInfo, null, "---> userId[" + userId + "] userLevel[" + userLevel +"]");
	            DBAccessEJB dbAccess = new DBAccessEJB();
				result = dbAccess.getSiteInfo(userId, userLevel, userInfo);
				dbAccess = null;
			} else if ("SET_SELECTED_SITE_CODE".equals(action)) {
				this.setSelectedSiteInfo(request);
				result = "true";
			} else {
			// With no known ACTION, flag chooses the query, compared ignoring case: "Y" gives the
			// comma-separated application list, "C" the connection option, and any other value the
			// description.
			flag = request.getParameter("flag");
			if(flag.equalsIgnoreCase("Y"))
				result = getApplications(request);
			else if (flag.equalsIgnoreCase("C")){
				result = getAppConnOpt(request);
			} else{
				result = getAppDescrp(request);
			}
			}
			BaseLogger.log("3",null,null,"result for user connections is: "+result);
			PrintWriter writer = response.getWriter();
			response.setContentType("text/html; charset="+CommonConstants.ENCODING);
			writer.write(result);
			writer.flush();
			writer.close();
		}
		catch (ITMException itme) 
		{
			// The message of an ITMException becomes the whole body, so session and site-check
			// failures reach the client as text rather than as an HTTP error status.
			try{
				PrintWriter writer = response.getWriter();
				response.setContentType("text/html; charset="+CommonConstants.ENCODING);
				String errMsg = itme.getMessage();
				response.setContentLength(errMsg.length());
				writer.println(errMsg);
				writer.flush();
				writer.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}catch(Exception e){
			// For any other exception the full stack trace is captured in a byte buffer for the
			// level "0" log, and the client sees only ERROR.
			try{
				PrintWriter writer = response.getWriter();
				response.setContentType("text/html; charset="+CommonConstants.ENCODING);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				e.printStackTrace(new PrintStream(baos));
				BaseLogger.log("0",null,null,"Exception :ITMAuthenticateServlet :doPost() :==>\n"+baos.toString());
				String errMsg = "ERROR";
				response.setContentLength(errMsg.length());
				writer.println(errMsg);
				writer.flush();
				writer.close();
				baos.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}        
        
	}

	protected String authenticate(HttpServletRequest request) throws ITMException
	{
		BaseLogger.log("2",null,null,"Called ITMAuthenticateServlet authentication.....");
		String responseStr = "false";
		try
		{
			// The parent also returns a string, and Boolean.valueOf yields true only for "true" in
			// any letter case, so null or any other text counts as not authenticated.
			boolean isAuth = Boolean.valueOf(super.authenticate(request));
			if(isAuth)
			{
				
				HttpSession sess = request.getSession();
				UserInfoBean userInfo = (UserInfoBean) sess.getAttribute("USER_INFO");

				// Employee info is loaded at most once per session: the flag is set to "true"
				// after the first load, and setSelectedSiteInfo sets it too, so later calls skip
				// the database.
				if(userInfo != null && !"true".equals(sess.getAttribute("IS_EMP_INFO_SET"))) 
				{
					DBAccessEJB dbAccess = new DBAccessEJB();
					userInfo.setEmpInfo(dbAccess.getEmpInfo(userInfo.getLoginCode(),userInfo.getSiteCode(), userInfo.getTransDB()));
					sess.setAttribute("IS_EMP_INFO_SET", "true");
					dbAccess = null;
				}
				responseStr = "true";
			}    
		}
		catch(ITMException itme)
		{
			// ITMExceptions are rethrown unchanged, while any other exception is wrapped in one,
			// so doPost's ITMException handler receives both.
			BaseLogger.log("0",null,null,"ITMException :ITMAuthenticateServlet :authenticate() :==>\n"+itme.getMessage());
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :ITMAuthenticateServlet :authenticate() :==>\n"+e.getMessage());
			throw new ITMException(e);
		}
		return responseStr;
	}

	/**
	 * Reads UserId and Userlevel, capitalised differently from the userId and userLevel parameters
	 * of GET_SITES, and joins the returned names with commas.
	 */
	protected String getApplications(HttpServletRequest request) throws ITMException
	{
		String applLst = null;

		try
		{   
			DBAccessEJB dbAccess = new DBAccessEJB(); 
			String userId = request.getParameter("UserId");
			String userLevel = request.getParameter("Userlevel");
			HttpSession sess = request.getSession();
			UserInfoBean userInfo = (UserInfoBean)sess.getAttribute("USER_INFO");
			applLst = getCommaSeperatedValue(dbAccess.getApplications(userId,userLevel,userInfo));
			dbAccess = null;
			return applLst;
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0",null,null,"ITMException :ITMAuthenticateServlet :getApplications() :==>\n"+itme.getMessage());
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :ITMAuthenticateServlet :getApplications() :==>\n"+e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * The bean is passed as its toString() text rather than as the bean, and a null description is
	 * replaced by "No description available".
	 */
	protected String getAppDescrp(HttpServletRequest request) throws ITMException
	{
		String descrp=null;
		try
		{
			DBAccessEJB dbAccess = new DBAccessEJB();
			String appName=request.getParameter("APPNAME");
			BaseLogger.log("3",null,null,"application name:: "+appName);
			HttpSession sess = request.getSession();
			UserInfoBean userInfo = (UserInfoBean)sess.getAttribute("USER_INFO");
			descrp=dbAccess.getAppDescription(appName,userInfo.toString());
			BaseLogger.log("3",userInfo,null,"description in servlet is:: "+descrp);
			if(null!=descrp){
				return descrp;
			} else{
				descrp = "No description available";
			}
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0",null,null,"ITMException :ITMAuthenticateServlet :getdescription() :==>\n"+itme.getMessage());
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :ITMAuthenticateServlet :getdescription() :==>\n"+e.getMessage());
			throw new ITMException(e);
		}

		return descrp;
	}

	/**
	 * Adds a comma after every name and then cuts at the last comma; for example, ["A","B"] builds
	 * "A,B," and returns "A,B", and an empty list returns "".
	 */
	private String getCommaSeperatedValue(ArrayList applNames)
	{
		StringBuffer fieldNameBuff = null;
		String CSValues = "";
		fieldNameBuff = new StringBuffer();
		Iterator itr = applNames.iterator();

		while(itr.hasNext())
		{
			fieldNameBuff.append((String)itr.next()).append(",");
		}

		CSValues = fieldNameBuff.toString();
		if(!"".equalsIgnoreCase(CSValues))
			CSValues = CSValues.substring(0,CSValues.lastIndexOf(","));

		return CSValues;
	}
	
	/**
	 * Does nothing when selectedSiteCode is absent. Otherwise it checks the site against the
	 * user's site list, refreshes the enterprise, and only then changes site and profile in the
	 * bean.
	 */
	private void setSelectedSiteInfo(HttpServletRequest request) throws ITMException{

		BaseLogger.log("2", null, null, "**********SET SELECTED SITE CODE AND DESCR**************");

		String selectedSiteCode = request.getParameter("selectedSiteCode");
		String selectedSiteDescr = request.getParameter("selectedSiteDescr");
		String selectedProfileId = request.getParameter("selectedProfileId");
		String userId = request.getParameter("userId");

		BaseLogger.log("2", null, null, " selectedSiteCode ["+selectedSiteCode+"] selectedSiteDescr["+selectedSiteDescr+"] selectedProfileId["+selectedProfileId+"]");


		HttpSession sess = request.getSession();
		UserInfoBean userInfo = (UserInfoBean) sess.getAttribute("USER_INFO");
		BaseLogger.log("2", userInfo, null, "User level [" + userInfo.getUserLevel()+"]");
		BaseLogger.log("2", userInfo, null, " B4 set value in user infor bean sideCode ["+userInfo.getSiteCode()+"] sideDescr ["+userInfo.getSiteDescr()+"]");

		if(userInfo != null && selectedSiteCode != null){
			try{
				DBAccessEJB dbAccess = new DBAccessEJB();
				// only a site of the user's site list (GET_SITES), with the profile listed for it
				String siteXml = dbAccess.getSiteInfo(userInfo.getLoginCode(), userInfo.getUserLevel(), userInfo);
				// The match is on the exact CDATA element text. With a profile given, only the
				// text from that site_code to the next </Site> is searched, so for site S1 and
				// profile P2, a P2 listed under some other site still leads to rejection.
				int siteAt = siteXml.indexOf("<site_code><![CDATA[" + selectedSiteCode + "]]></site_code>");
				if (siteAt == -1 || (selectedProfileId != null && selectedProfileId.length() > 0
						&& siteXml.substring(siteAt, siteXml.indexOf("</Site>", siteAt)).indexOf("<profile_id><![CDATA[" + selectedProfileId + "]]></profile_id>") == -1))
				{
					throw new ITMException(new Exception("Site [" + selectedSiteCode + "] with profile [" + selectedProfileId + "] is not assigned to user [" + userInfo.getLoginCode() + "]"));
				}
				// The enterprise returned for the new site is kept only if it is non-null and not
				// the literal "null" or "undefined"; otherwise the bean keeps its previous
				// enterprise.
				String enterprise = dbAccess.updateEnterprise(selectedSiteCode,userInfo.getTransDB());
				BaseLogger.log("3", userInfo, null, "enterprise121[" + enterprise+"]");
				if(enterprise != null && !"null".equalsIgnoreCase(enterprise) && !"undefined".equalsIgnoreCase(enterprise))
					userInfo.setEnterprise(enterprise);
			}catch(Exception e){
				BaseLogger.log("0", userInfo, null, "Exception in setsletcted site info["+e.getMessage()+"]");
				throw new ITMException(e);
			}
			
			// Site code and description are stored as sent. The profile is replaced only when a
			// non-empty one is sent, otherwise the earlier profile stays.
			userInfo.setSiteCode(selectedSiteCode);
			userInfo.setSiteDescr(selectedSiteDescr);
			if(selectedProfileId != null && selectedProfileId.length() > 0){
				userInfo.setProfileId(selectedProfileId);
			}
			sess.setAttribute("USER_INFO", userInfo);
			// Marking employee info as set keeps authenticate from reloading it on later requests
			// after the site switch.
			sess.setAttribute("IS_EMP_INFO_SET", "true");
		}	
	}
	/**
	 * Passes the bean itself to the query and returns null when no connection option is found.
	 */
	protected String getAppConnOpt(HttpServletRequest request) throws ITMException
	{
		String connOpt=null;
		try
		{
			DBAccessEJB dbAccess = new DBAccessEJB();
			String appName=request.getParameter("APPNAME");
			BaseLogger.log("3",null,null,"application name:: "+appName);
			HttpSession sess = request.getSession();
			UserInfoBean userInfo = (UserInfoBean)sess.getAttribute("USER_INFO");
			connOpt=dbAccess.getAppConnOpt(appName,userInfo);
			BaseLogger.log("3",userInfo,null,"connection option in servlet is:: "+connOpt);
			if(null!=connOpt){
				return connOpt;
			} 
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0",null,null,"ITMException :ITMAuthenticateServlet :getdescription() :==>\n"+itme.getMessage());
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :ITMAuthenticateServlet :getdescription() :==>\n"+e.getMessage());
			throw new ITMException(e);
		}

		return connOpt;
	}

	/**
	 * Whether host is one that the program's settings name for its services: that of this server
	 * (TOMCAT_HOME), of AXIS_HOME, or of a service URI of SYSTEM_EVENT_SERVICES.
	 */
	protected boolean isSettingsHost(String host, String transDB) throws Exception
	{
		ArrayList<String> settingUrls = new ArrayList<String>();
		settingUrls.add(CommonConstants.TOMCAT_HOME);
		settingUrls.add(CommonConstants.AXIS_HOME);
		JSONArray services = new CommonDBAccessEJB().getSQLResultJSONData("SELECT SERVICE_URI FROM SYSTEM_EVENT_SERVICES", transDB);
		for (int i = 0; i < services.length(); i++)
			settingUrls.add(services.getJSONObject(i).getString("SERVICE_URI"));
		for (String settingUrl : settingUrls)
		{
			try
			{
				if (host.equalsIgnoreCase(new URL(settingUrl.trim()).getHost()))
					return true;
			}
			catch (MalformedURLException e)
			{
				// a relative service URI names no host
			}
		}
		return false;
	}

}
