/*
 * Returns a transaction's sign detail data as XML for an authenticated request. Request parameters
 * such as REF_SER, OBJ_NAME, REF_ID and LINE_NO are copied into a SignBean together with the
 * session user. When the bean's transaction detail map is non-empty, its getMobileData text
 * becomes the body; otherwise the body is empty. An ITMException is answered with INVALID ACCESS,
 * and other exceptions are only logged.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.SignBean;
import ibase.webitm.utility.ITMException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Returns the sign detail data of a transaction as XML
 */
public class ViewSignDetailServlet extends ITMAuthenticateServlet
{
	/**
	 * Cached per servlet instance and created on the first authenticated request; it stays null,
	 * and is retried on the next request, if creation fails.
	 */
	protected InitialContext ctx=null;
	

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
			doPost(request, response);
	}
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		
		  String responseString	=	"";
		  OutputStream outStream = null;
		  HttpSession sess	= null ;
     sess = request.getSession();

      BaseLogger.log("2", null, null,"\nsess.getId()............... :" + sess.getId());

     try 
    {
    BaseLogger.log("2", null, null,"\nXXXXXX ViewSignDetailServlet XXXXXXXXXXXXXX");
			
			// When authentication does not pass, nothing is written to the response.
			if (Boolean.valueOf(authenticate(request)))
			{
				if (ctx==null) 
				{
					ctx = getInitialContext();
				}	

			String LoginCode		= "";
			String EntityCode		= "";
			UserInfoBean userInfo	= null;

			userInfo = (UserInfoBean) sess.getAttribute("USER_INFO");
			if(userInfo!= null)
			{
				EntityCode		= userInfo.getEntityCode();
			  LoginCode			= userInfo.getLoginCode();
			}
			
		SignBean signBean = new SignBean();
		signBean.setUserInfo(userInfo);
		signBean.setSITE_CODE( userInfo.getSiteCode());
		signBean.setUSER(userInfo.getLoginCode());
		signBean.setREF_SER(request.getParameter("REF_SER"));
		signBean.setOBJ_NAME(request.getParameter("OBJ_NAME"));
		signBean.setREF_ID(request.getParameter("REF_ID"));
		signBean.setLINE_NO(request.getParameter("LINE_NO"));
		signBean.setXSL_FILE_NAME(request.getParameter("XSL_FILE_NAME"));
		signBean.setCREATE_DATE(request.getParameter("CREATE_DATE"));
		signBean.setSIGN_DATE(request.getParameter("SIGN_DATE"));
		signBean.setOPERAND(request.getParameter("OPERAND"));
		signBean.getSIGN_DATE();
		signBean.getCREATE_DATE();
		signBean.getOPERAND();
		signBean.getOBJ_NAME();
		String objContext ="1";
		String pageContext ="2";



		
		HashMap signTransMap = signBean.getTransDetailMap();
		
		// Only a non-empty detail map produces a body; otherwise the empty responseString is
		// written with the XML content type.
		if (signTransMap.size() > 0)
			responseString = signBean.getMobileData();
	
	
				response.setContentType("text/xml; charset="+CommonConstants.ENCODING);
				response.setHeader("Cache-Control", "no-cache");
				outStream = response.getOutputStream();
				byte[] returnData = responseString.getBytes();
				outStream.write(returnData);
				outStream.flush();
				outStream.close();

			}
		 }
		  catch(ITMException t)
		{
			BaseLogger.log("0", null, null,"ITMException"+ t.getMessage() );
			try
			{ 
			outStream = response.getOutputStream();
			  byte[] returnData = "INVALID ACCESS".getBytes();
			  outStream.write(returnData);
			  outStream.flush();
			  outStream.close();
			}
			catch(Exception e)
			{
				BaseLogger.log("0", null, null,"Exception::ITMException-->:"+ e.getMessage() );
			}
		}
		catch( Exception se )
		{
		BaseLogger.log("0", null, null,"Exception: "+ se.getMessage() );
		se.printStackTrace(System.out);
		}
	}
	
	
	/**
	 * Builds a context from AppConnectParm properties; on failure it logs the error and returns
	 * null.
	 */
	private InitialContext getInitialContext() throws Exception 
	{
			InitialContext ctx	 	= null;
		try
		{
			AppConnectParm appConnect = new AppConnectParm();
		     ctx = new InitialContext(appConnect.getProperty());
			 
		}
		catch (Exception e) 
		{
			BaseLogger.log("0", null, null,"Exception : SignAjaxDataServlet :getInitialContext :==>" + e.getMessage() );
		}
		return ctx;
	}
}
