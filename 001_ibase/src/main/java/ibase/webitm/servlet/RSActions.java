/*
 * Serves the list of actions available on an object's screen, as an XML string, for the request
 * parameters OBJ_NAME, OBJ_CONTEXT, EDIT_FLAG and RIGHTS_CHAR. doPost parks the request's session
 * in a ThreadLocal and calls the four-argument getActions. getActions reads that session back
 * through currentSession. The list comes from the session's MasterBean if one exists, and
 * otherwise from DBAccessEJB using the logged-in user's profile. When RIGHTS_CHAR is given,
 * searchNode cuts the list down to the one matching action element.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.MasterBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.io.OutputStream;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RSActions extends ITMAuthenticateServlet
{
   ServletContext servletContext = null;
    ServletConfig servletConfig = null;
	HttpSession session = null;
	/**
	 * Holds the session for the request being served on this thread, so the getActions methods can
	 * reach it without being passed the request; one servlet instance serves many threads at once.
	 */
	private final ThreadLocal<HttpSession> requestSession = new ThreadLocal<HttpSession>();

	/**
	 * Returns the session that doPost bound to this thread, falling back to the shared session
	 * field when nothing is bound, for example when getActions is called outside doPost.
	 */
	private HttpSession currentSession()
	{
		HttpSession current = requestSession.get();
		return current != null ? current : session;
	}
	public void init(ServletConfig servletConfig) throws ServletException
	{	
		this.servletConfig = servletConfig;
		this.servletContext = servletConfig.getServletContext();
	}
	/**
	 * GET is routed to doPost, so both verbs read the same parameters and produce the same output.
	 */
	protected void doGet (HttpServletRequest request,HttpServletResponse response) throws ServletException
	{
	    this.doPost(request,response);
	}

public void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException
	{
		String responseStr = ""; 
		// Must be set before getActions runs, since getActions finds the session only through
		// currentSession.
		requestSession.set(request.getSession());
		try{
			String objName 		 = request.getParameter("OBJ_NAME");
			String objContext 	 = request.getParameter("OBJ_CONTEXT");
			String editFlag 	 = request.getParameter("EDIT_FLAG");
			String rightsChar 	 = request.getParameter("RIGHTS_CHAR");
			// An absent parameter arrives as null; a null RIGHTS_CHAR skips the narrowing step in
			// getActions.
			responseStr = getActions(objName,objContext,editFlag,rightsChar);
			response.setBufferSize(1024);
			response.setContentType("text/html; charset="+CommonConstants.ENCODING);  		
       		OutputStream outStream = response.getOutputStream();
       		outStream.write(responseStr.getBytes());
       		outStream.flush();
       		outStream.close();
		}catch(ITMException itme){
			BaseLogger.log("0",null,null,"ITMException : doPost :getActions :==>");
			responseStr = itme.getMessage();
		} catch(Exception e){
			BaseLogger.log("0",null,null,"Exception : doPost :getActions :==>");
			e.printStackTrace();
			responseStr = e.getMessage();
		} finally {
			// Container threads are reused, so clearing here stops a later request on this thread
			// from seeing this request's session.
			requestSession.remove();
		}
	}
	/**
	 * Same lookup as the four-argument version but with no narrowing by rights character. It
	 * returns an empty string when there is no MasterBean and no USER_INFO in the session.
	 */
	public String getActions(String objName,String objContext,String editFlag) throws Exception, ITMException
	{
		HttpSession session = currentSession();
		String retVal = "";
	    String titleStr = "";
	    String serviceCodeStr = "";
	    String profileID = null;
		StringBuffer rootNode= new StringBuffer();
	    StringBuffer sBuff=new StringBuffer();
	    try{	
		 	// The bean is keyed by object name plus "Bean", so objName "order" looks up the
		 	// attribute "orderBean".
		 	MasterBean masterBean = (MasterBean)session.getAttribute(objName+"Bean");
			if( masterBean != null){
				retVal = masterBean.masterRem.getFilteredActions(editFlag,objContext);
			}else{
			
				AppConnectParm appConnect = new AppConnectParm();
				InitialContext ic = new InitialContext(appConnect.getProperty());
		
				BaseLogger.log("3",null,null,"Getting Action String from DBAccessEJB getActionsString()");
				DBAccessEJB ejbObj = new DBAccessEJB();
				UserInfoBean userInfoBean = (UserInfoBean)session.getAttribute("USER_INFO");
				if(userInfoBean != null) retVal = ejbObj.getActionsString(objName,editFlag,objContext,userInfoBean.getProfileId(),userInfoBean.getUserLevel(),userInfoBean.getTransDB());
				ejbObj = null;
			}
			
	    }catch(ITMException itme){
			BaseLogger.log("0",null,null,"ITMException :RSActions :getActions :==>");
			// Failures are not rethrown; the exception message becomes the return value, so
			// callers get it in place of the action XML.
			retVal = itme.getMessage();
		}catch(Exception e){
		    BaseLogger.log("0",null,null,"Exception :RSActions :getActions :==>");
			e.printStackTrace();
		    retVal = e.getMessage();
		}
		BaseLogger.log("2",null,null,"RSActions returning Action String :["+retVal+"]");
	    return retVal;
	}
	
// For getting XML Actions String 
	
	public String getActions(String objName,String objContext,String editFlag, String rightsChar) throws Exception,ITMException { 
		// Builds the full action list the same way as the three-argument version. When rightsChar
		// is non-empty, it replaces that list with only the matching action, wrapped in an ACTIONS
		// element.
		String actionStr = "";
		HttpSession session = currentSession();

		BaseLogger.log("2",null,null,"Getting Action String for : objName :["+objName+"] objContext :["+objContext+"] editFlag :["+editFlag+"]"+" rightsChar ["+rightsChar+"]");

		String retVal = "";
		String titleStr = "";
		String serviceCodeStr = "";
		String profileID = null;
		StringBuffer rootNode= new StringBuffer();
		StringBuffer sBuff=new StringBuffer();
		E12GenericUtility genericUtility = new E12GenericUtility();
		
		try{
	
			MasterBean masterBean = (MasterBean)session.getAttribute(objName+"Bean");
			

			BaseLogger.log("3",null,null,"RSActions masterBean :["+masterBean+"]");
			if( masterBean != null){
				retVal = masterBean.masterRem.getFilteredActions(editFlag,objContext);
			}else{
				
				AppConnectParm appConnect = new AppConnectParm();
				InitialContext ic = new InitialContext(appConnect.getProperty());
				BaseLogger.log("3",null,null,"Getting Action String from DBAccessEJB getActionsString()");
				DBAccessEJB ejbObj = new DBAccessEJB();
				UserInfoBean userInfoBean = (UserInfoBean)session.getAttribute("USER_INFO");
				if(userInfoBean != null) retVal = ejbObj.getActionsString(objName,editFlag,objContext,userInfoBean.getProfileId(),userInfoBean.getUserLevel(),userInfoBean.getTransDB());
				ejbObj = null;
			}

			// Narrow the returned actions to the one matching rightsChar, via searchNode
			
			if ( rightsChar != null && ( rightsChar.length() > 0 ) ){
				// With rightsChar "A" and a list holding action id="a", the match ignores case and
				// the result is <ACTIONS> around that one action element. If the serialized node
				// is null or empty, the full list is kept. If parsing or the search throws, the
				// catch below replaces the result with the exception message.
				String nodeStr = searchNode(genericUtility.parseString(retVal),rightsChar);
				if ( nodeStr != null && (nodeStr.length()>0) ){
					retVal = "<ACTIONS>" + nodeStr + "</ACTIONS>";
				}
			}
		}catch(ITMException itme){
			BaseLogger.log("0",null,null,"ITMException :RSActions :getActions :==>");
			retVal = itme.getMessage();
			
		}catch(Exception e){
			BaseLogger.log("0",null,null,"Exception :RSActions :getActions :==>");
			e.printStackTrace();
			retVal = e.getMessage();
		}
		
		BaseLogger.log("2",null,null,"RSActions returning Action String :["+retVal+"]");
		return retVal;
	}

	// This function will search for the right action from RIGHTS_CHAR variable from Document.

	private static String searchNode( Document dom, String rightsChar ) throws ITMException
	{
		// Scans every action element in document order and takes the first whose id attribute
		// equals rightsChar, ignoring case. It then serializes that element, or null when there is
		// no match, through E12GenericUtility.
		E12GenericUtility genericUtility = new E12GenericUtility();
		BaseLogger.log("2",null,null,"Searching node from dom :["+dom+"]"+" rightsChar :["+rightsChar+"]");
		Node detailNode = null;
		try{
			NodeList detailList = dom.getElementsByTagName("action");  
			int detListLength = detailList.getLength();
			for(int ctr = 0; ctr < detListLength ; ctr++){
				Node curDetail = detailList.item(ctr);
				// An action element with no id attribute makes getNamedItem return null, and the
				// resulting exception is rethrown below as ITMException.
				if(curDetail.getAttributes().getNamedItem("id").getNodeValue().equalsIgnoreCase(rightsChar)){
					detailNode = curDetail;
					break;
				}
			}
		}catch( Exception e ){
			BaseLogger.log("0",null,null,"Exception :searchNode :==>"+e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		return genericUtility.serializeDom(detailNode);
	}


	
}
