/*
 * Serves authenticated HTTP requests for transaction forms, choosing the work from the ACTION
 * parameter: VIEW_DETAIL returns form data as XML or as HTML rendered through an XSL sheet,
 * SAVE_DETAIL stores a change string, and GET_LINKS returns link information. Each action hands
 * its work to a LinkControllerEJB built per call, using the UserInfoBean kept in the session under
 * USER_INFO, and the resulting string is written whole to the response, gzip-compressed when
 * CONTENT_ENCODING says so. The helpers set the session attribute ERR_MSG before they rethrow, and
 * doPost prints that attribute at the head of the error text. The XSL sheet is looked up first in
 * the Custom folder, then in the theme folder, and only if both miss is it built and written into
 * the theme folder.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.LinkControllerEJB;
import ibase.webitm.ejb.XSLBuilderEJB;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LinkControllerServlet extends ITMAuthenticateServlet
{
	/**
	 * Filled lazily by the first helper that needs it, then reused by later requests because the
	 * servlet instance is shared.
	 */
	protected InitialContext ctx = null;
	private static String ERR_MSG = "UNEXPECTEDERROR";
	ServletContext servletContext = null;
	ServletConfig servletConfig = null;

	/**
	 * Only keeps the config and its context in fields.
	 */
	public void init(ServletConfig servletConfig)
	{
		try
		{
			this.servletConfig=servletConfig;
			this.servletContext = servletConfig.getServletContext();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * GET requests are handled exactly like POST.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException
	{
		doPost(request, response);
	}
	
	/**
	 * When authenticate returns false, nothing is written here.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException 
	{
		BaseLogger.log("2",null,null, "\nXXXXXX[LinkControllerServlet]Received request from user ......XXXXXX");
		ServletOutputStream outputStream = null;
		HttpSession sess = null;
		String responseStr="";
		try
		{
			if(Boolean.valueOf(authenticate(request)))
			{
				sess = request.getSession();
				BaseLogger.log("3",null,null,"\nsess.getId()............... :"+ sess.getId());
				String action = request.getParameter("ACTION");
				debug(request);
				// OBJ_NAME and OBJ_CTXT become empty strings when absent, but ACTION is read
				// unguarded and must be present.
				String objName = request.getParameter("OBJ_NAME")!=null?request.getParameter("OBJ_NAME"):"";				
				String formNo = request.getParameter("OBJ_CTXT")!=null?request.getParameter("OBJ_CTXT"):"";
				
				// An ACTION that matches no branch leaves responseStr empty, so an empty body is
				// still sent.
				if(action.equals("VIEW_DETAIL"))
				{			
					String contentType = request.getParameter("CONTENT")!=null?request.getParameter("CONTENT"):"";
					String pageContext = request.getParameter("PAGE_CTX");
					String objContext = request.getParameter("OBJ_CTX");
					String editFlag = request.getParameter("EDIT_FLAG");
					String qryParam = request.getParameter("QRY_PARAM");
					String qryParamType = request.getParameter("QRY_PARAM_TYPE");
					
					// CONTENT is compared ignoring case, so "html" and "HTML" both give the
					// transformed page, and any other value, including none, gives the raw XML.
					if(contentType.equalsIgnoreCase("HTML"))
					{
						responseStr = getHTMLData(objName,objContext,pageContext,editFlag,qryParamType,qryParam,sess);
						response.setContentType("text/html; charset="+CommonConstants.ENCODING);
					}
					else
					{
						responseStr = viewTransactionDetails(objName,objContext,pageContext,qryParamType,qryParam,sess);
						response.setContentType("text/xml; charset="+CommonConstants.ENCODING);
					}
				}
				else if(action.equals("SAVE_DETAIL"))
				{
					BaseLogger.log("3",null,null,"SAVE_DETAIL");	
					String pageContext = request.getParameter("PAGE_CTX");
					String chgStr = request.getParameter("CHG_STR");
					responseStr = save2DB(chgStr,objName,pageContext,sess);
					response.setContentType("text/xml; charset="+CommonConstants.ENCODING);
				}
				else if(action.equals("GET_LINKS"))
				{
					BaseLogger.log("3",null,null,"\n GET_LINKS formNo is ["+formNo+"] \n  GET_LINKS objName ["+objName+"]");					
					UserInfoBean userInfo = (UserInfoBean)sess.getAttribute("USER_INFO");					
					// Without a session user the reply is a message text, still sent as XML.
					if(userInfo != null)
					{
						userInfo.getTransDB();						
						responseStr = getLinkInfo(objName ,formNo,userInfo.getLoginCode(), userInfo);
					}
					else
					{
						responseStr = Messages.getString("LinkControllerServlet_userInfoNotInSession");
					}
					response.setContentType("text/xml; charset="+CommonConstants.ENCODING);
				}
				BaseLogger.log("3",null,null,"XXXXXX[LinkControllerServlet] responseStr from Server ........:XXXXXX\n"+responseStr);
				
					
				// When TOMCAT_HOME is unset or blank, setIBASEHOME is called before
				// CONTENT_ENCODING is read below.
				if(CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0)
				{
					CommonConstants.setIBASEHOME();
				}
				
				BaseLogger.log("3",null,null,"CONTENT_ENCODING :"+CommonConstants.CONTENT_ENCODING);
				response.setBufferSize(1024);	
				// Compression is chosen by the global setting alone, whatever the client's
				// Accept-Encoding says.
				if(CommonConstants.CONTENT_ENCODING != null && CommonConstants.CONTENT_ENCODING.equalsIgnoreCase("gzip"))
				{
					response.setHeader("Content-Encoding","gzip");
					GZIPOutputStream gzOutStream = new GZIPOutputStream(response.getOutputStream());
					gzOutStream.write(responseStr.getBytes());
					gzOutStream.flush();
					gzOutStream.close();
				}
				else
				{
					// The header is still set, to an empty value, on the plain path.
					response.setHeader("Content-Encoding","");
					OutputStream outStream = response.getOutputStream();
					outStream.write(responseStr.getBytes());
					outStream.flush();
					outStream.close();				 
				}
			}
		} 	
		catch(ITMException e)
		{				
			// Errors from the helpers land here, and the body begins with the ERR_MSG attribute
			// they stored in the session.
			BaseLogger.log("0",null,null,"ITMException in doPost:==>"+e.getMessage());
			try
			{
				PrintWriter writer = response.getWriter();
				response.setContentType("text/html; charset="+CommonConstants.ENCODING);
				// If no helper set ERR_MSG, the attribute reads as null and the text shows
				// "ERR_MSG :null".
				String errMsg = "ERR_MSG :"+(String)sess.getAttribute("ERR_MSG")+"\n"+e.getMessage();				
				response.setContentLength(errMsg.length());
				writer.println(errMsg);
				writer.flush();
				writer.close();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		catch(Exception e)
		{
			// Any other failure, a missing ACTION among them, sends the full stack trace to the
			// client after the ERR_MSG prefix.
			e.printStackTrace();
			try
			{
				PrintWriter writer = response.getWriter();
				response.setContentType("text/html; charset="+CommonConstants.ENCODING);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The stack trace is captured into a byte buffer so it can go into the response
				// text.
				e.printStackTrace( new PrintStream( baos ) );
				String errMsg= (String)sess.getAttribute("ERR_MSG");			
				response.setContentLength(baos.toString().length());
				writer.println("ERR_MSG :"+errMsg +"\n"+ baos.toString());
				writer.flush();
				writer.close();
				baos.close();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the form's transaction data as XML, or the user-not-in-session message when
	 * USER_INFO is absent.
	 */
	private String viewTransactionDetails(String objName,String objContext, String pageContext, String qryParamType,String qryParam,HttpSession sess) throws ITMException 
	{	
		String retXMLStr="";		
		try
		{					
			if(ctx == null)
			{
				ctx = getInitialContext();
			}
			UserInfoBean userInfo = (UserInfoBean)sess.getAttribute("USER_INFO");
			if(userInfo != null)
			{				
				LinkControllerEJB linkCtrl = new LinkControllerEJB();
				// This call passes the user bean as its string form, unlike save2DB and
				// getLinkInfo, which pass the bean itself.
				retXMLStr = linkCtrl.viewTransactionDetails(objName, objContext,pageContext,qryParamType,qryParam,userInfo.toString());
				linkCtrl = null;				
			}						
			else
			{
				retXMLStr = Messages.getString("LinkControllerServlet_userInfoNotInSession");
			}
		}	
		catch(ITMException itme)
		{
			// Marks the session so doPost's error text shows ERR_IN_ACTION_HANDLER. Exceptions
			// that are not ITMException are wrapped in one.
			sess.setAttribute("ERR_MSG","ERR_IN_ACTION_HANDLER");
			BaseLogger.log("0",null,null,"ITMException :LinkControllerServlet :viewTransactionDetails :==>");			
			throw itme;
		}
		catch(Exception e)
		{
			sess.setAttribute("ERR_MSG","ERR_IN_ACTION_HANDLER");
			BaseLogger.log("0",null,null,"Exception :LinkControllerServlet :viewTransactionDetails :==>");				
			throw new ITMException(e);
		}		
		return retXMLStr;
	}
	
	
	/**
	 * Passes the change string CHG_STR with the object name and page context to the EJB, and
	 * returns its XML reply.
	 */
	private String save2DB(String chgStr,String objName,String pageContext,HttpSession sess) throws ITMException 
	{	
		String retXMLStr="";		
		try
		{					
			if(ctx == null)
			{
				ctx = getInitialContext();
			}
			
			UserInfoBean userInfo = (UserInfoBean)sess.getAttribute("USER_INFO");
			
			if(userInfo != null)
			{
				BaseLogger.log("3",userInfo,null,"USER INFO CALL");				
				LinkControllerEJB linkController = new LinkControllerEJB();
				// The login code is passed on its own as well as inside the bean.
				retXMLStr = linkController.save2DB(chgStr,objName,pageContext,userInfo.getLoginCode(), userInfo);	
				linkController = null;			
			}
			else
			{
				retXMLStr = Messages.getString("LinkControllerServlet_userInfoNotInSession");
			}				
		}	
		catch(ITMException itme)
		{
			sess.setAttribute("ERR_MSG","ERR_IN_ACTION_HANDLER");
			BaseLogger.log("0",null,null,"ITMException :LinkControllerServlet :save2DB :==>");				
			throw itme;
		}
		catch(Exception e)
		{
			sess.setAttribute("ERR_MSG","ERR_IN_ACTION_HANDLER");
			BaseLogger.log("0",null,null,"Exception :LinkControllerServlet :save2DB :==>");							
			throw new ITMException(e);
		}		
		return retXMLStr;
	}
	
	/**
	 * Builds the naming context from the properties that AppConnectParm supplies, and wraps any
	 * non-ITM failure in an ITMException.
	 */
	private InitialContext getInitialContext() throws ITMException
	{
		InitialContext ctx = null;		
		try
		{
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty());
		} 		
		catch(ITMException itme)
		{
			BaseLogger.log("0",null,null,"ITMException :LinkControllerServlet :getInitialContext :==>");				
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :LinkControllerServlet :getInitialContext :==>");							
			throw new ITMException(e);
		}		
		return ctx;
	}
	
	/**
	 * Logs every request parameter name and value at log level 3.
	 */
	private void debug(HttpServletRequest request)
	{
		Enumeration paramNames = request.getParameterNames();
		while(paramNames.hasMoreElements())
		{
			String param = (String)paramNames.nextElement();
			BaseLogger.log("3",null,null,"Parameter Name:" +param);
			BaseLogger.log("3",null,null,"Parameter Value:" +request.getParameter(param));
		}
	}
	
	/**
	 * Renders the form as HTML in three steps: resolve the XSL file, fetch the form XML, then
	 * transform it with the output written under APPLICATION_CONTEXT/temp.
	 */
	private String getHTMLData(String objName, String objContext, String pageContext, String editFlag,String qryParamType, String qryParam,HttpSession sess) throws ITMException
	{
		String retHTMLStr = "";
		try
		{
			UserInfoBean userInfo  = (UserInfoBean)sess.getAttribute("USER_INFO");
			// USER_INFO is read without a null check here, so a missing user fails and reaches
			// doPost wrapped as an ITMException.
			String profileIdRes = userInfo.getProfileIdRes();
			String xslFileName = getXSLFileName(objName,objContext,editFlag,pageContext,"US","en",profileIdRes,userInfo);			
			String targetDir = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
			// the form's transaction XML (DetailN with its attribute), which the form stylesheet reads
			String xmlData = new LinkControllerEJB().getFormXML(objName,objContext,pageContext,qryParamType,qryParam,userInfo);
			
			// When the XML is null or empty, no transform runs and an empty page is returned.
			if(xmlData != null && xmlData.length() > 0)
			{
				retHTMLStr = new E12GenericUtility().transformToString(xslFileName,xmlData, targetDir, "Output", ".html");
			}			
		}
		catch(ITMException itme)
		{
			throw itme;
		}
		catch(Exception e)
		{
			throw new ITMException(e);
		}
		return retHTMLStr;
	}
	
	/**
	 * Returns the absolute path of the XSL sheet for a form. A sheet in the Custom folder takes
	 * priority, then one in the theme folder; otherwise XSLBuilderEJB makes one.
	 */
	private String getXSLFileName(String objName, String objContext, String editFlag,String pgContext,String userCountry,String userLang,String profileIdRes,UserInfoBean userInfo) throws ITMException
	{
		File xslFile = null;
		String retFileName=null;
		
		try
		{
			// PAGE_CTX must be numeric, because a value such as "abc" throws and is wrapped as an
			// ITMException. Page context 1 always uses the view ("V") sheet, whatever EDIT_FLAG
			// says.
			if(Integer.parseInt(pgContext) == 1)
			{
				editFlag = "V";
			}
			
			String xslString = "",defaultPath = null;
			
			if(CommonConstants.APPLICATION_CONTEXT != null)
			{
				defaultPath = CommonConstants.APPLICATION_CONTEXT+"webitm"+File.separator;
			}
			else
			{
				defaultPath = ".."+File.separator+"webapps"+File.separator+"ibase"+File.separator+"webitm"+File.separator;			
			}
			
			// For example, objName "sorder", pgContext "2", objContext "1" and editFlag "E" give
			// "sorder21_en_US_E.xsl", since language and country are always en and US here.
			String fileName = objName + pgContext + objContext +"_"+userLang+"_"+userCountry+"_"+editFlag+".xsl";	
			
			File customXSLDir = new File(defaultPath + File.separator + "xsl" + File.separator + "Custom");
			// Rejects a name whose canonical path falls outside the Custom folder, before any
			// existence test is made.
			checkInsideDir(customXSLDir, new File(customXSLDir, fileName));
			
			String customXSLFilePath = defaultPath + File.separator +"xsl"+ File.separator + "Custom" + File.separator + fileName;
			
			if((new File(customXSLFilePath)).exists())
			{				
				File xslCustomFile = new File(defaultPath + File.separator + "xsl" + File.separator + "Custom",fileName);
				
				retFileName = xslCustomFile.getAbsolutePath();
			}
			else
			{
				// Creates the theme folder if it is missing, so the generated sheet can be written
				// into it below.
				if(!(new File(defaultPath + File.separator + "xsl" + File.separator + CommonConstants.THEME)).exists())
				{
					BaseLogger.log("3",userInfo,null,"LinkControllerServlet ::creating  theme folder");
					(new File(defaultPath + File.separator + "xsl" + File.separator + CommonConstants.THEME)).mkdir();
				}
					
				xslFile = new File(defaultPath + File.separator + "xsl" + File.separator + CommonConstants.THEME,fileName);				
				checkInsideDir(new File(defaultPath + File.separator + "xsl" + File.separator + CommonConstants.THEME), xslFile);
				
				if(xslFile.exists())
				{
					retFileName = xslFile.getAbsolutePath();
				}
				else
				{					
					new InitialContext(new AppConnectParm().getProperty());					
					XSLBuilderEJB xslBuilderEJB = new XSLBuilderEJB();
					
					// The country and language come from the fixed US and en values passed in by
					// getHTMLData.
					xslString = xslBuilderEJB.buildXSLString(objName,objContext,userLang,userCountry,pgContext,editFlag,CommonConstants.APPLICATION_CONTEXT,profileIdRes,userInfo);
										
					// the builder returns either a file name or the XSL content itself
					if(xslString.endsWith(".xsl"))
					{
						retFileName = xslString;
					}
					else
					{
						// The generated content is written to the theme-folder file, so the next
						// request finds it through the existence check above and skips the
						// builder.
						byte[] buffer = xslString.getBytes();					
						int bytes = buffer.length;
						FileOutputStream fos = new FileOutputStream(xslFile);
						fos.write(buffer,0,bytes);
						fos.flush();
						fos.close();
						fos = null;
						retFileName = xslFile.getAbsolutePath();
					}
					xslBuilderEJB = null;
				}
			}
		}
		catch(Exception e)
		{
			throw new ITMException(e);
		}
		return retFileName;
	}	

	/**
	 * Compares canonical paths, so links and ".." segments are resolved before the test. It throws
	 * IOException when the file is not below dir.
	 */
	private static void checkInsideDir(File dir, File file) throws IOException
	{
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// A separator is appended before the prefix test, so for dir ".../xsl/Custom" a file in
		// ".../xsl/Custom2" fails, while ".../xsl/Custom/a.xsl" passes.
		if(!filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator))
		{
			throw new IOException("Invalid XSL file name: " + file.getName());
		}
	}

	/**
	 * Unlike the other helpers, this one does not set ERR_MSG in the session before rethrowing. It
	 * only logs with the user bean.
	 */
	private String getLinkInfo(String objName, String formNo,String loginCode,UserInfoBean userInfo) throws ITMException 
	{	
		String linkInfoStr=null;		
		try
		{					
			if(ctx == null)
			{
				ctx = getInitialContext();
			}
			LinkControllerEJB linkController = new LinkControllerEJB();
			linkInfoStr = linkController.getLinkInfo(objName,formNo,userInfo);			
			linkController = null;
		}	
		catch(ITMException itme)
		{
			BaseLogger.log("0",userInfo,null,"ITMException :LinkControllerServlet : getLinkInfo:==>");				
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception :LinkControllerServlet :getLinkInfo :==>");						
			throw new ITMException(e);
		}		
		return linkInfoStr;
	}
	
}
