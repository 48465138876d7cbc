/*
 * Serves the GETWORKFLOWDATA action. It parses the transaction and detail XML strings from the
 * request and builds a "~~"-separated extra-parameter string from the session's user. It runs the
 * named system event through EventManagerEJB and writes the returned XML, or "Error" when nothing
 * usable comes back. Other actions produce an empty response. Exceptions send their message text
 * as the body, while other Throwables are only logged. A JNDI InitialContext is built on the first
 * request and then kept in a field for later requests.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.EventManagerEJB;
import ibase.webitm.ejb.EventManagerRemote;
import ibase.webitm.utility.ITMException;

import java.io.IOException;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;

public class RIAWrkflwHandlerServlet extends HttpServlet {
	
	UserInfoBean userInfo = null;
	protected InitialContext ctx = null;
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doPost(request, response);
	}
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		HttpSession sess = null;
		sess = request.getSession();
		UserInfoBean userInfo = (UserInfoBean)sess.getAttribute ("USER_INFO");
		E12GenericUtility genericUtility = new E12GenericUtility();		
            BaseLogger.log("2",null,null,"\nsess.getId()............... :"+sess.getId());

            BaseLogger.log("2",null,null,"XXXXXXXXRIAWrkflwHandlerServletXXXXXXXXXXXXXX");
		try {
			// Built once from AppConnectParm properties, later requests reuse the same context.
			if (ctx == null)
			{
				AppConnectParm appConnect = new AppConnectParm();
				ctx = new InitialContext(appConnect.getProperty());
			}
			String action = request.getParameter("ACTION");
			BaseLogger.log("3",null,null,"ACTION["+action+"]");
			// The comparison ignores case, so "getworkflowdata" also matches; any other or missing
			// ACTION falls through with nothing written.
			if("GETWORKFLOWDATA".equalsIgnoreCase(action)){
				String retStr = null;
				String objName = request.getParameter("OBJ_NAME");
				String transDomString = request.getParameter("TRANS_DOM");
				String detailDomStr = request.getParameter("DETAIL_DOM");
				String domId = request.getParameter("DOM_ID");
				String divId = request.getParameter("DIV_ID");
				String eventCode = request.getParameter("EVENT_CODE");
                                
				BaseLogger.log("3", null, null, "GETWORKFLOWDATA :: objName[" + objName + "] \ntransDom[" + transDomString + "] \ndetailDom[" + detailDomStr +"] \ndomId[" +domId +"] \nDIV_ID["+divId+"] \nEVENT_CODE["+eventCode+"]");
				String xtraParams = getXtraParams(userInfo);
				Document tranDom = genericUtility.parseString(transDomString);

				Document detailDom = genericUtility.parseString(detailDomStr);

				retStr = executeSystemEvent(objName, eventCode, tranDom, detailDom, xtraParams, domId, userInfo);

				response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
				response.setHeader("Cache-Control", "no-cache");
				// A null result, the literal text "null" or a blank string all make the servlet
				// send "Error".
				if(retStr!=null&&!"null".equals(retStr)&&retStr.trim().length()>0)
				{
					response.getWriter().write(retStr);	
				}						
				else
				{
					response.getWriter().write("Error");					
				}				
			}
		} 
		catch (Exception e) {				
			String msg = e.toString();
			// For errors whose text contains "Posted content", the "java.io.IOException:" prefix
			// is removed, the error is logged at level 0 and the body gets an "Exception:" prefix.
			// Other errors are sent in their toString form.
			if(e!=null&&e.toString().contains("Posted content"))
			{
				msg = msg.replace("java.io.IOException:", "");
				BaseLogger.log("0",null,null,"RIAWrkflwHandlerServlet : Exception["+msg+"]");
				msg = "Exception:"+msg;
			}					
			BaseLogger.log("3",null,null,"RIAWrkflwHandlerServlet : Exception["+msg+"]");
			response.getWriter().write(msg);				
		}
		catch(Throwable e)
		{
			BaseLogger.log("0",null,null,"]::::::::::::::::RIAWrkflwHandlerServlet:::::::::::::::::::::::;;;;;;Stack trace:[");
			BaseLogger.log("0",null,null,e.getStackTrace()+"]");
			BaseLogger.log("0",null,null,":::::::::::::::::RIAWrkflwHandlerServlet::::::::::::::::::::::;;;;;;Cause:[");
			BaseLogger.log("0",null,null,e.getCause()+"]");
		}
	}
	
	/**
	 * Chooses which executeSystemEvent overload to call from the user's transaction database. It
	 * always calls remove on the bean in finally. If remove throws, that ITMException replaces any
	 * exception raised in the try block.
	 */
	private String executeSystemEvent(String objName, String eventCode, Document transDomString, Document detailDomString, String xtraParams, String domId, UserInfoBean userInfo) throws ITMException {
		String retStr = "";
		EventManagerRemote eventManager = null;
		String transDB = userInfo.getTransDB();
		BaseLogger.log("2", userInfo, null, "TranDB: "+transDB);
		try{
			try{
				eventManager = new EventManagerEJB();
				eventManager.setUserInfo(userInfo);
				// For example, a transDB of " null " trims to "null", so the overload without
				// userInfo is used, the same as for null or blank values.
				if(transDB != null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length()>0){
					retStr = eventManager.executeSystemEvent(objName, eventCode, null, transDomString, detailDomString, xtraParams, domId, userInfo);
				}else{
					retStr = eventManager.executeSystemEvent(objName, eventCode, null, transDomString, detailDomString, xtraParams, domId);
				}
			}catch (ITMException itme){
				BaseLogger.log("0",userInfo,null,"ITMException :RIAWrkflwHandlerServlet :executeSystemEvent :==>");
				// An ITMException is rethrown unchanged, and any other exception is wrapped so
				// callers see only ITMException.
				throw itme;
			}catch (Exception e){
				BaseLogger.log("0",userInfo,null,"Exception :RIAWrkflwHandlerServlet :executeSystemEvent :==>");			
				throw new ITMException(e);
			}
		}finally{
			try {
				if( eventManager != null ){
					eventManager.remove();
					eventManager = null;
				}
			}catch(Exception e){
				throw new ITMException(e);
			}
		}
		return retStr;
	}

	final String XTRA_PARAMS_SEPARATOR = "~~";
	/**
	 * Builds key=value pairs joined by "~~" from the user's session data, with runMode fixed to I.
	 * The spacing around "=" differs between keys and is kept exactly as built here.
	 */
	private String getXtraParams(UserInfoBean userInfoBean) throws Exception {
		StringBuffer xtraParamsBuff = new StringBuffer();

		xtraParamsBuff.append("loginCode=" + userInfoBean.getLoginCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "loginEmpCode =" + userInfoBean.getEmpCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "loginSiteCode =" + userInfoBean.getSiteCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "entityCode =" + userInfoBean.getEntityCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "profileId =" + userInfoBean.getProfileId());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "userType =" + userInfoBean.getUserType());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "runMode = I");
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "user_lang = " + userInfoBean.getUserLanguage());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "user_country = " + userInfoBean.getUserCountry());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "charEnc=" + userInfoBean.getCharEnc());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "termId = " + userInfoBean.getRemoteHost());
		// A host name longer than 15 characters is cut, so "workstation-0001-lab" becomes
		// "workstation-000". A null or empty host name falls back to the remote host address.
		String chgTerm = userInfoBean.getRemoteHostName();
		if (chgTerm != null && chgTerm.length() > 15) {
			chgTerm = chgTerm.substring(0, 15);
		} else if (chgTerm == null || chgTerm.length() == 0) {
			chgTerm = userInfoBean.getRemoteHost();
		}
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "chgTerm=" + chgTerm);
		BaseLogger.log("2",userInfoBean,null,"xtraParamsBuff ["+xtraParamsBuff+"]");
		return xtraParamsBuff.toString();
	}
	
	/**
	 * Turns null or the text "null" in any letter case into an empty string, and trims any other
	 * value.
	 */
	private String checkNull(String input) {
		if (input == null || "null".equalsIgnoreCase(input)) {
			input = "";
		}
		return input.trim();
	}
}
