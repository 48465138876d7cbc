/*
 * Tells the client whether the current user may add or modify a plan on EVENT_DATE, as
 * "TRUE@message" or "FALSE@message". The planner code comes from a PARAM_MAP key containing
 * "_DS_UA", or from the login code when there is no PARAM_MAP. Adding is allowed only when that
 * code matches the login code and the event date is not before the allowed date from
 * TransDataProviderBean. Exceptions are logged, and nothing is written.
 */
package ibase.planner.servlet;

import ibase.planner.bean.TransDataProviderBean;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PlannerValidateServlet extends HttpServlet 
{
ServletContext servletContext = null;
	ServletConfig servletConfig = null;
	
	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
			this.servletConfig = servletConfig;
			servletContext = servletConfig.getServletContext();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		doPost(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {		
		ibase.utility.UserInfoBean userInfo = null;
		String eventDate = null;
		String retVal = null;
		// Stays TRUE unless a check below clears it.
		String isAddPlan = "TRUE";
		String sprsCode = "";
		String loginCode = "";
		String mesg = "Error";
		
		try {				
		BaseLogger.log("3",null,null,"******************PlannerValidateServlet Called**************");
		HttpSession session = request.getSession();			
		E12GenericUtility genericUtility = new E12GenericUtility();
		TransDataProviderBean transDataProviderBean = new TransDataProviderBean();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
			eventDate = request.getParameter("EVENT_DATE");
			// A missing EVENT_DATE yields "FALSE@Error" without touching the session.
			if(eventDate == null)
			{
				isAddPlan = "FALSE";
			}
			else
			{
				Date eventDate_date = genericUtility.getDateObject(eventDate.trim());
			
				userInfo = (UserInfoBean) session.getAttribute("USER_INFO");
				// A session without USER_INFO throws here; the catch logs it and nothing is
				// written.
				loginCode = userInfo.getLoginCode();
				HashMap paramMap = (HashMap) session.getAttribute("PARAM_MAP");
				if(paramMap != null)
				{
					Iterator iterate = paramMap.keySet().iterator();
					while (iterate.hasNext())
					{
						String dataPrvdrKeyName = (String) iterate.next();
						String dataPrvdrKeyCheckValue = (String) paramMap.get(dataPrvdrKeyName);					
						// indexOf > 0 requires "_DS_UA" after the first character. If several keys
						// match, the last one iterated wins, and HashMap iteration order is not
						// defined.
						if (dataPrvdrKeyName.indexOf("_DS_UA") > 0) 
						{
							sprsCode = (String) paramMap.get(dataPrvdrKeyName);
						}
					}
				}
				else
				{
					// With no PARAM_MAP the user is checking their own plan, so the code
					// comparison below always passes.
					sprsCode = userInfo.getLoginCode();
				}
			
				String planAllowDate = transDataProviderBean.getDeafultAllowDate(sprsCode, userInfo);
				// The allowed date must come back as dd/MM/yyyy; any other form throws a
				// ParseException and nothing is written.
				Date planAllowDate_date = simpleDateFormat.parse(planAllowDate);
				
				BaseLogger.log("3",null,null,"sprsCode => " + sprsCode);
				BaseLogger.log("3",null,null,"loginCode => " + loginCode);
				BaseLogger.log("3",null,null,"eventDate => " + eventDate_date);
				BaseLogger.log("3",null,null,"planAllowDate => " + planAllowDate_date);
				
				// The comparison is trimmed and case-insensitive. A PARAM_MAP without a matching
				// key leaves sprsCode as "", which never equals a login code and yields FALSE.
				if((!sprsCode.trim().equalsIgnoreCase(loginCode.trim())) || eventDate_date.before(planAllowDate_date))
				{
					isAddPlan = "FALSE";
				}
				// The message is chosen even when isAddPlan stays TRUE, so a permitted request
				// returns "TRUE@You are not allowed ..."; callers must read the flag before the
				// "@".
				if(!sprsCode.trim().equalsIgnoreCase(loginCode.trim()))
				{
					mesg = "You are only authorised to View Plan";
				}					
				else
				{
					mesg = "You are not allowed to add / modify plan except from current date, please get HO approval to do so";
				}
			}	
			retVal = isAddPlan+"@"+mesg;
			BaseLogger.log("3",null,null,"retVal => " +retVal);	
			response.setContentType("text/xml; charset="+ CommonConstants.ENCODING);
			response.setHeader("Cache-Control", "no-cache");
			response.getWriter().write(retVal);			
		}
		catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception : ==>" + e.toString());
			e.printStackTrace();
		}
	}
}
