/*
 * Handles a planner save request by passing request and session data to PlannerEJB.validatePlan
 * and writing the returned string back. When the reply contains the SUCCESS status, it reads
 * TranID, workflow and messageid from it and replaces the reply with the MESSAGES description for
 * messageid. When workflow is Y, it also records a pending workflow entry in a servlet-context map
 * and starts the follow-up action. init must run before requests because addFollowUpAction reads
 * the stored servletContext. Requests without USER_INFO in the session get no response body.
 */
package ibase.planner.servlet;

import ibase.planner.ejb.PlannerEJB;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.wrkflw.E12FollowUpActionEJB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Node;

public class PlannerProcessServlet extends HttpServlet {
	/**
	 * Set in init and used by addFollowUpAction to reach the shared pendingWrkflwMap.
	 */
	ServletContext servletContext = null;
	ServletConfig servletConfig = null;
	private String mesg = "Error";
	
	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
			this.servletConfig = servletConfig;
			servletContext = servletConfig.getServletContext();
		}

	public void doGet(HttpServletRequest request, HttpServletResponse response)	throws ServletException {
		doPost(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {		
		String retVal = null;
		ibase.utility.UserInfoBean userInfo = null;
		BaseLogger.log("2",null,null,"******************PlannerProcessServlet Called**************");
		try {				
			HttpSession session = request.getSession();			
			userInfo = (UserInfoBean) session.getAttribute("USER_INFO");
			
			if(userInfo != null)
			{
				String loginCode = userInfo.getLoginCode();
				String period = request.getParameter("Period");
				String planFrequency = request.getParameter("TARGET_VIEW");
				String SelectedDate = request.getParameter("SELECTED_DATE");
				// Only ACTION is defaulted to ""; the other parameters are passed on as null when
				// missing.
				String action = checkNull(request.getParameter("ACTION"));
				
				BaseLogger.log("3",null,null,"-----Dev--Planner Process Servlet ----["+planFrequency+"]");

				String forceSave = request.getParameter("FORCESAVE");
				BaseLogger.log("3",null,null,"-----Dev--Planner Process Servlet ----["+planFrequency+"]"+"---["+SelectedDate+"]"+"---action---["+action+"]"+"--forceSave--["+forceSave+"]");				
				String xtraParams = getXtraParameter(userInfo);

				PlannerEJB plannerRemote = new PlannerEJB();
				// May be null when the session holds no PARAM_MAP.
				HashMap paramMap = getParamMap(request);
				retVal = plannerRemote.validatePlan(loginCode, period, xtraParams, paramMap, SelectedDate, planFrequency, action, forceSave, userInfo);
				String planRetVal = retVal;
				String tranID ="";
				String workflow ="";
				String userId = userInfo.getLoginCode();
				String messageId = "";
				
				// Success is detected by a plain substring match on the raw reply before any
				// parsing.
				if (planRetVal.indexOf("<status>SUCCESS</status>") != -1) 
				{
					// The same reply is parsed once for each of the three tags; missing tags or
					// empty elements leave the values as "".
					Node tranIdNode = new E12GenericUtility().parseString(planRetVal).getElementsByTagName("TranID").item(0);
					Node workflowNode = new E12GenericUtility().parseString(planRetVal).getElementsByTagName("workflow").item(0);
					Node  messageIdNode = new E12GenericUtility().parseString(planRetVal).getElementsByTagName("messageid").item(0);
					
					if (tranIdNode != null && tranIdNode.getFirstChild() != null) 
					{
						tranID = checkNull(tranIdNode.getFirstChild().getNodeValue());
					}
					if (workflowNode != null && workflowNode.getFirstChild() != null) 
					{
						workflow = checkNull(workflowNode.getFirstChild().getNodeValue());
					}
					if (messageIdNode != null && messageIdNode.getFirstChild() != null) 
					{
						messageId = checkNull(messageIdNode.getFirstChild().getNodeValue());
					}
					// On success the client receives the looked-up message text instead of the
					// EJB's XML, or "" when no message row matches.
					retVal = getErrorMessage(messageId, userInfo);
					BaseLogger.log("3",null,null,"tranID - ["+tranID+"]");
					// Follow-up runs only for a workflow value of Y in either case and a non-blank
					// TranID; the TranID serves as both editor id and transaction id.
					if (("Y".equalsIgnoreCase(workflow)) && (tranID.trim().length() > 0)) 
					{
						addFollowUpAction(userId, tranID, tranID, "sprs_plan_aprv", userInfo);
					}						
				}				
				BaseLogger.log("3",null,null,"retVal => " +retVal);	
				// The content type is text/xml even when retVal holds only the message text.
				response.setContentType("text/xml; charset="+ CommonConstants.ENCODING);
					response.setHeader("Cache-Control", "no-cache");
				response.getWriter().write(retVal);
			}
		}
		catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception : ==>" + e.toString());
			e.printStackTrace();
		}
	}
	/**
	 * Returns the session's PARAM_MAP or null; the map is passed on without copying.
	 */
	private HashMap getParamMap(HttpServletRequest request)
	{
		HashMap paramMap = null;
		HttpSession session = request.getSession();
		if(session.getAttribute("PARAM_MAP") != null)
			paramMap = (HashMap) session.getAttribute("PARAM_MAP");
		return paramMap;
	}
	/**
	 * Joins user fields as key=value pairs with "~~", e.g. "loginCode=u1~~loginEmpCode=E1~~...";
	 * termId and chgTerm both carry the remote host, and null fields appear as "null".
	 */
	public String getXtraParameter(UserInfoBean userInfo)
	{
		final String XTRA_PARAMS_SEPARATOR = "~~";
		StringBuffer xtraParamsBuff = new StringBuffer();
		xtraParamsBuff.append("loginCode="+userInfo.getLoginCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("loginEmpCode="+userInfo.getEmpCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("loginSiteCode="+userInfo.getSiteCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("entityCode="+userInfo.getEntityCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("profileId="+userInfo.getProfileId());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("userType="+userInfo.getUserType());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("termId="+userInfo.getRemoteHost());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("chgTerm="+userInfo.getRemoteHost());
		return xtraParamsBuff.toString();
	}
	
	private String checkNull(String input) {
		if (input == null) {
			input = "";
		}
		return input;
	}

	/**
	 * Key and value join their parts with "~", e.g. "u1~T5" mapped to "sprs_plan_aprv~T5". Nothing
	 * happens unless the context already holds pendingWrkflwMap, because this method never creates
	 * one. Exceptions are only logged, so doPost still writes its response.
	 */
	private void addFollowUpAction(String userId, String editorId,String tranId, String objName, ibase.utility.UserInfoBean userInfo) 
	{					
		try 
		{
			String pendingWrkflwMapKey = userId + "~" + editorId;
			String pendingWrkflwMapValue = objName + "~" + tranId;					
			Map<String, String> pendingWrkflwMap = new HashMap<String, String>();
			
			if (servletContext.getAttribute("pendingWrkflwMap") != null) {					
				pendingWrkflwMap = (Map<String, String>) servletContext .getAttribute("pendingWrkflwMap");
				 
				if (pendingWrkflwMap != null) {
					pendingWrkflwMap.put(pendingWrkflwMapKey, pendingWrkflwMapValue);					
				}
				
				   AppConnectParm appConnect = new AppConnectParm();
					InitialContext ctx = new InitialContext(appConnect.getProperty());

					E12FollowUpActionEJB followUpActionEJB = new E12FollowUpActionEJB();
				followUpActionEJB.followUpAction(pendingWrkflwMapKey, servletContext, userInfo);				 
			}
			BaseLogger.log("3",null,null,"pendingWrkflwMap - " + servletContext.getAttribute("pendingWrkflwMap"));
		} 
		catch (Exception e) 
		{
			BaseLogger.log("0",null,null,"Exception - "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up MSG_DESCR for the given MSG_NO in the user's transaction database and returns ""
	 * when no row matches or any step fails. Without a transDB, conn stays null, prepareStatement
	 * throws, and the result is "".
	 */
	private String getErrorMessage(String mesgID, ibase.utility.UserInfoBean userInfo) 
	{
		PreparedStatement stmt = null;	
		ResultSet rs = null;		
		String message = "";
		String sql = "";
		Connection conn = null;
		try
		{			
			if ((userInfo != null) && (userInfo.getTransDB() != null))
			{
				String transDB=E12GenericUtility.checkNull(userInfo.getTransDB());
			ConnDriver connDriver = new ConnDriver();
				conn = connDriver.getConnectDB(transDB);
			}						
			sql = "SELECT MSG_DESCR FROM MESSAGES WHERE MSG_NO = ?";
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, mesgID);
			BaseLogger.log("3",userInfo,null,"Sql : "+sql);
			rs = stmt.executeQuery();
			if(rs.next()){
				message = rs.getString("MSG_DESCR");
			}	
			rs.close();
			stmt.close();
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			try {					
			if (conn != null) {
				// The connection is committed and closed in finally, so it is released on both the
				// success and the failure path.
				conn.commit();
				conn.close();
				conn = null;
				
			}
			}catch (Exception e){
				e.printStackTrace();
			}
			}
		return message;
	}	

}
