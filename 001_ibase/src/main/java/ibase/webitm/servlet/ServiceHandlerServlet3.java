/*
 * Authenticated requests are passed to a stateful editor backend kept in the HTTP session, and the
 * string it returns is sent back gzip-compressed. doPost reads the action parameters, calls
 * handleAction, and compresses the string it gets back. handleAction picks a path from the
 * INTERFACE parameter. For MOBILE or BROWSER it uses an E12TransEditorCoreModel stored under the
 * core model id joined with the login code, and returns XML or JSON. Any other interface uses an
 * ITMTransactionCoreModel stored under the id alone, and the XML result is turned into HTML
 * through an XSL file. Both paths read the UserInfoBean under USER_INFO; failures come back to
 * doPost as ITMException and are written as plain text, while other exceptions are written as an
 * XML error string.
 */
package ibase.webitm.servlet;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.E12TransEditorCoreModel;
import ibase.webitm.bean.ITMTransactionCoreModel;
import ibase.webitm.ejb.MasterStatefulRemote;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ServiceHandlerServlet3 extends ITMAuthenticateServlet
{
	ServletContext servletContext = null;
	ServletConfig servletConfig = null;
	final String XTRA_PARAMS_SEPARATOR = "~~";
	
	private String user_lang="en";
    private String user_country="US";
	
	public void init(ServletConfig servletConfig) throws ServletException
	{
		this.servletConfig = servletConfig;
		servletContext = servletConfig.getServletContext();
	}
	
	/**
	 * GET is handled exactly like POST, so the same parameters may come from the query string.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		doPost(request, response);
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		BaseLogger.log("2",null,null,"\n\n****** ServiceHandlerServlet3 called ******");
		ServletOutputStream  outputStream = null;
		HttpSession sess		= null;
		String responseStr = "";
		try
		{
			// authenticate comes from ITMAuthenticateServlet; when it returns false this method
			// writes nothing to the response.
			boolean isAuthenticated = Boolean.valueOf(authenticate(request));
			if(Boolean.valueOf(isAuthenticated))
			{
				sess             = request.getSession();
				BaseLogger.log("3",null,null,"\n\nsess.getId()............... :"+sess.getId());
				String objName   = request.getParameter("OBJ_NAME");
				String methodName= request.getParameter("METHOD_NAME");
				String compType  = request.getParameter("COMP_TYPE");
				String compName  = request.getParameter("COMP_NAME");
				String refId     = request.getParameter("REF_ID");
				String forcedFlag= request.getParameter("FORCED_FLAG");
				String eventCode = request.getParameter("SERVICE_CODE");
				BaseLogger.log("3",null,null,"serviceCode(eventcode) :["+ eventCode +"]");

				String chgStr          = request.getParameter("CHG_STR");
				
				String serviceHandler  = request.getParameter("SERVICE_HANDLER");
				String clientInterface = request.getParameter("INTERFACE");
				String editorId        = request.getParameter("CORE_MDL_ID");
				// The parameter name RTEURN_TYPE is read as it stands; the value json makes
				// handleAction convert its XML result to JSON.
				String returnType   = request.getParameter("RTEURN_TYPE");
				responseStr = handleAction(editorId, objName, eventCode, serviceHandler, chgStr, sess, clientInterface, returnType);

				BaseLogger.log("3",null,null,"After Handle Action Call");
				// The header is set before the stream is opened so it is sent with the response.
				// The bytes use ENCODING, the same charset used in the error paths.
				response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
				// The gzip header must be set before the body starts, and close writes the gzip
				// trailer, so skipping close would leave the client a truncated stream.
				response.setHeader("Content-Encoding", "gzip");
				GZIPOutputStream outStream= new GZIPOutputStream(response.getOutputStream());

				outStream.write(responseStr.getBytes(CommonConstants.ENCODING));
				
				outStream.flush();
				outStream.close();
			}

		}//End Try
		catch(ITMException itme)
		{
			// handleAction wraps every exception it meets in ITMException, so its failures land
			// here and are sent uncompressed as plain text with no-cache and nosniff headers.
			itme.printStackTrace();
			try
			{
				String itmExpMsg = itme.getMessage();

				BaseLogger.log("3",null,null,"ServiceHandlerServlet3.doPost() : ITMException Msg[" + itmExpMsg +"]");
				response.setHeader("Cache-Control","no-cache"); //HTTP 1.1
				response.setContentType("text/plain; charset="+CommonConstants.ENCODING);
				response.setHeader("X-Content-Type-Options", "nosniff");

				response.getWriter().write(itmExpMsg);
				response.getWriter().flush();
				response.getWriter().close();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		catch(Exception e)
		{
			// Other exceptions, such as one from authenticate or from the gzip write, come here;
			// createErrorString turns the exception into an XML error string.
			e.printStackTrace();
			try
			{
				 E12GenericUtility genericUtility= new E12GenericUtility();
				 PrintWriter writer			     = response.getWriter();
				 String errMsg				     = "";
				response.setContentType("text/xml; charset="+CommonConstants.ENCODING);
				 errMsg					         = genericUtility.createErrorString(e);
				 BaseLogger.log("0",null,null,"ServiceHandlerServlet3 Exception in doPost:==>"+errMsg);
				 
				 response.setContentLength(errMsg.length());
				 writer.println(errMsg);
				 writer.flush();
				 writer.close();
			 }
			 catch(Exception ex)
			 {
				 // If writing the error fails too, the raw exception text is sent; when it
				 // contains Posted content the IOException prefix is swapped, so
				 // "java.io.IOException: Posted content ..." becomes "Exception: Posted content
				 // ...".
				 String msg  = ex.toString();
			     if( ex!=null && ex.toString().contains("Posted content"))
			     {
				  msg = msg.replace("java.io.IOException:", "");
				  msg = "Exception:" + msg;
			     }
				 BaseLogger.log("0",null,null,"ServiceHandlerServlet3 : Exception["+ ex.getMessage() + "]");
				 ex.printStackTrace();
				 response.getWriter().write(msg);
			 }

		}
		
	}

	/**
	 * The returned string is what doPost sends; a missing core model yields an ERR_MSG text
	 * instead of an exception, and backend error XML is passed through unchanged.
	 */
	private String handleAction(String coreModelID, String objName, String eventCode, String serviceHandler, String chgStr, HttpSession session, String clientInterface, String returnType) throws ITMException
	{
      String retStr = "";
      try 
      {  
		   if("MOBILE".equalsIgnoreCase(clientInterface) || "BROWSER".equalsIgnoreCase(clientInterface))
		   {		   
			   // A session without USER_INFO makes getLoginCode throw NullPointerException, which
			   // the last catch wraps as ITMException.
			   UserInfoBean userInfo = (UserInfoBean) session.getAttribute("USER_INFO");
			   String user=userInfo.getLoginCode();

			   E12TransEditorCoreModel transEditorCoreModel = null;
			   // The session key is the id followed by the login code, e.g. id E1 and user ADMIN
			   // give E1ADMIN; a missing attribute also fails instanceof, leaving the model null.
			   if (session.getAttribute(coreModelID+user) instanceof E12TransEditorCoreModel)
			   {
				 transEditorCoreModel=(E12TransEditorCoreModel) session.getAttribute(coreModelID+user);
			   }

			   if(transEditorCoreModel != null)
			   {
				  MasterStatefulRemote masterRem	= transEditorCoreModel.getMasterStateful();
				  // With no stateful remote on the model, retStr stays empty and an empty body is
				  // sent.
				  if(masterRem != null)
				  {
					  retStr=masterRem.handleAction(eventCode, serviceHandler, chgStr);

					  BaseLogger.log("3",null,null,"Return XML String :: ["+retStr+"]");

					  // Only results without an Errors tag are processed further; error XML is
					  // returned as is even when JSON was requested.
					  if (retStr.indexOf("<Errors>") == -1 )
					  {
							String objContext   = null;
							// objContext, pageContext and editFlag are only logged; each is parsed
							// from chgStr again, and a missing tag or an element with no text
							// leaves its value null.
							Node objContextNode = new E12GenericUtility().parseString(chgStr).getElementsByTagName("objContext").item(0);
							if ( objContextNode != null && objContextNode.getFirstChild() != null)
							{
								objContext = objContextNode.getFirstChild().getNodeValue();
							}
							String pageContext   = null;
							Node pageContextNode = new E12GenericUtility().parseString(chgStr).getElementsByTagName("pageContext").item(0);
							if (pageContextNode != null && pageContextNode.getFirstChild() != null)
							{
								pageContext = pageContextNode.getFirstChild().getNodeValue();
							}
							String editFlag   = null;
							Node editFlagNode = new E12GenericUtility().parseString(chgStr).getElementsByTagName("editFlag").item(0);
							if (editFlagNode != null && editFlagNode.getFirstChild() != null)
							{
								editFlag = editFlagNode.getFirstChild().getNodeValue();
							}
							BaseLogger.log("3",null,null,"handleAction - objContext :["+objContext+"], pageContext :["+ pageContext +"], editFlag :["+ editFlag +"]");
							BaseLogger.log("3",null,null,"handleAction - retXMLStr :["+ retStr +"]");
							BaseLogger.log("3",null,null,"handleAction - returnType :["+ returnType +"]");
							if("json".equalsIgnoreCase(returnType))
							{
								// A result that starts with an XML declaration is wrapped in a
								// Root element before XML.toJSONObject builds the JSON from its
								// elements.
								if(retStr == null || (retStr != null && retStr.startsWith("<?xml")))
								{
									retStr = "<Root>" + retStr + "</Root>";
								}

								org.json.JSONObject jsonObject = XML.toJSONObject(retStr);	
								retStr = jsonObject.toString();

								BaseLogger.log("3",null,null,"handleAction - retXMLStr in json:["+ retStr +"]");
							}
						}
				  }
			   }
			   else
			   {
				 // Returned only when the session had no E12TransEditorCoreModel under the
				 // combined key.
				 retStr="ERR_MSG :MasterStatefulRemote not in session";
			   }
		   }
		   else
		   {
			  ITMTransactionCoreModel itmTransCoreMdl = null;
  			  // A null id, an empty id and the literal text null all take the else branch.
  			  if (!("null".equalsIgnoreCase(coreModelID)) && !("".equals(coreModelID)) && coreModelID != null)
			  {
					if (session.getAttribute(coreModelID) instanceof ITMTransactionCoreModel)
					{
						itmTransCoreMdl = (ITMTransactionCoreModel) session.getAttribute(coreModelID);
					}
			  }
			  else
				retStr="Invalid Session Context";

			  // An invalid id also leaves the model null, so the Invalid Session Context text set
			  // above is replaced by the message in the else branch.
			  if(itmTransCoreMdl != null)
			  {
				  BaseLogger.log("3",null,null,"Event Code is ::- ["+eventCode +"]");
				  E12GenericUtility genericUtility= new E12GenericUtility();
				  Document dom= genericUtility.parseString(chgStr);
				  // Here pageContext and objContext must both exist and hold text; a missing one
				  // throws NullPointerException, reported as ITMException, and editFlag is always
				  // empty.
				  String pContext	= dom.getElementsByTagName("pageContext").item(0).getFirstChild().getNodeValue();
				  String objContext = dom.getElementsByTagName("objContext").item(0).getFirstChild().getNodeValue();
				  String editFlag	= "";
				  BaseLogger.log("3",null,null,"editFlag:- "+ editFlag +" & objContext :-"+objContext+" & pContext ::-"+pContext);

				  byte[] data = new byte[0];

				  UserInfoBean userInfo = (UserInfoBean) session.getAttribute("USER_INFO");

				  // The XSL file is chosen from the object context, edit flag, page context and
				  // the user's profile id.
				  String xslFileName=itmTransCoreMdl.getXSLFileName(objContext, editFlag, pContext, userInfo.getProfileIdRes());
				  BaseLogger.log("3",null,null,"xslFileName:- "+xslFileName);

				  // The editor id is set on the stateful bean before its handleAction runs.
				  itmTransCoreMdl.masterStateful.setEditorId(coreModelID);
				  String xmlData =  itmTransCoreMdl.masterStateful.handleAction(eventCode, serviceHandler, chgStr);

				  // The transform is given the temp folder under the application context, with
				  // base name Output and extension .html.
				  String targetDir = CommonConstants.APPLICATION_CONTEXT + File.separator+"temp";

				  // A null or empty backend result skips the transform and leaves retStr empty.
				  if(xmlData != null && xmlData.length() > 0)
				  {
					BaseLogger.log("3",null,null,"Length of xmlData :["+ xmlData.length() +"]");
					retStr = genericUtility.transformToString(xslFileName, xmlData, targetDir, "Output", ".html");
				  }

				  BaseLogger.log("3",null,null,"retStr ::"+retStr);

			  }//End If
			  else
			  {
				retStr = "ERR_MSG :itmTransCoreMdl not in session";
				BaseLogger.log("3",null,null,"Return XML String :: ["+retStr+"]");
			  }
		   }//End Else

      	  return retStr;
      }//End Try
      catch(ITMException itme)
      {
		// Both catches store INVALID_ACTION under ERR_MSG in the session before rethrowing, and
		// doPost's ITMException branch writes the message.
		session.setAttribute("ERR_MSG","INVALID_ACTION");
		BaseLogger.log("0",null,null,"ITMException :ServiceHandlerServlet3 :handleAction() :==>");
                throw itme;
      }//End Catch
      catch(Exception e)
      {
		session.setAttribute("ERR_MSG","INVALID_ACTION");
	    BaseLogger.log("0",null,null,"Exception :ServiceHandlerServlet3 :handleAction() :==>");
		throw new ITMException(e);
      }//End Catch
   }//End handleAction
	
	 /**
	  * Logs every request parameter name and its value at level 3.
	  */
	 private void debug(HttpServletRequest request)
	 {
	  Enumeration paramNames = request.getParameterNames();
	  String param = "";
	  while(paramNames.hasMoreElements())
	  {
		param = (String) paramNames.nextElement();
		BaseLogger.log("3",null,null,"Parameter Name:"+param);
		BaseLogger.log("3",null,null,"Parameter Value:"+request.getParameter(param));
	  }
   }//End debug(HttpServletRequest request)
}
