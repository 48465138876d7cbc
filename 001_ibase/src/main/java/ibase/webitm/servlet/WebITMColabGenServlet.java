/*
 * Serves two fixed XML feeds after calling authenticate and logging the session user's login code.
 * ACTION COLAB_FEED returns a GROUPS list of four groups, and COLABUSER_FEED returns one GroupInfo
 * with two feed posts and their attachments; the action match ignores case. The content is built
 * from literals, not from the request or any data source, and any other action writes nothing. Any
 * exception, including one raised when USER_INFO is absent, is only printed.
 */
package ibase.webitm.servlet;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the collaboration feed requests, with GET routed to POST.
 */
public class WebITMColabGenServlet extends ITMAuthenticateServlet
{
	private static final long serialVersionUID = -1175043784605943340L;

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}	

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{

		try{

			BaseLogger.log("3", null, null, "XXXXXX WebITMColabGenServlet XXXXXX Starts" );
			authenticate(request);
			UserInfoBean userInfoBean = (UserInfoBean)request.getSession().getAttribute("USER_INFO");
			// A missing USER_INFO makes this call throw, which ends the request in the catch block
			// with no body.
			BaseLogger.log("3", null, null, "userId ["+userInfoBean.getLoginCode()+"]" );

			request.getParameter("OBJ_NAME");
			String action = request.getParameter("ACTION");
			BaseLogger.log("3", null, null, "ACTION ["+action+"]" );
			// The two action checks are separate ifs; at most one matches, since the names differ.
			if( action != null && ( "COLAB_FEED".equalsIgnoreCase( action )  ) )
			{
				BaseLogger.log("3", null, null, "ACTION ["+action+"]" );
				StringBuilder sb = new StringBuilder();
				sb.append("<?xml version='1.0'?>");
				sb.append("<GROUPS>");
				
				// Each GROUP carries its id as an attribute and NAME, DESCR and IMAGE as CDATA
				// text, so those values may hold markup characters without escaping.
				sb.append("<GROUP id='0001'>");
				sb.append("<NAME><![CDATA[ ALPHA DIVISION ]]></NAME>");
				sb.append("<DESCR><![CDATA[ Knowledge Forum 1]]></DESCR>");
				sb.append("<IMAGE><![CDATA[ Image1 ]]></IMAGE>");
				sb.append("</GROUP>");
				
				sb.append("<GROUP id='0002'>");
				sb.append("<NAME><![CDATA[BETA DVISION ]]></NAME>");
				sb.append("<DESCR><![CDATA[ Knowledge Forum 2]]></DESCR>");
				sb.append("<IMAGE><![CDATA[ Image2]]></IMAGE>");
				sb.append("</GROUP>");
				
				sb.append("<GROUP id='0003'>");
				sb.append("<NAME><![CDATA[ GAMMA PRODUCT ]]></NAME>");
				sb.append("<DESCR><![CDATA[ Knowledge Forum 2]]></DESCR>");
				sb.append("<IMAGE><![CDATA[ Image3]]></IMAGE>");
				sb.append("</GROUP>");
				
				sb.append("<GROUP id='0004'>");
				sb.append("<NAME><![CDATA[ GENERAL MARKETING]]></NAME>");
				sb.append("<DESCR><![CDATA[ Knowledge Forum 2]]></DESCR>");
				sb.append("<IMAGE><![CDATA[ Image4]]></IMAGE>");
				sb.append("</GROUP>");
				sb.append("</GROUPS>");
				
				String returnStr = sb.toString();
				
				BaseLogger.log("3", null, null, returnStr );
				response.setContentType("text/xml; charset="+ CommonConstants.ENCODING);
				response.setHeader("Cache-Control", "no-cache");
				response.getWriter().write( returnStr );
			}
			
			if( action != null && ( "COLABUSER_FEED".equalsIgnoreCase( action )  ) )
			{
				BaseLogger.log("3", null, null, "ACTION ["+action+"]" );
				StringBuilder sb = new StringBuilder();
				sb.append("<?xml version='1.0'?>");
				sb.append("<Root>");
				
					// GroupInfo's cache and downloadAttachment attributes are fixed to yes.
					sb.append("<GroupInfo cache = 'yes' downloadAttachment = 'yes'>");
						sb.append("<Groupfeeds id='000345'>");
							// The & inside the description is legal only because it sits in a
							// CDATA section.
							sb.append("<Discription><![CDATA[We are again requesting to please help us keep ACME clean & tidy in its outlook at all times.]]></Discription>");
							sb.append("<post_owner>Alex Morgan</post_owner>");
							sb.append("<post_date>25/06/12, 16:02</post_date>");
							// Each attachment gives its type and url as attributes and its display
							// name as element text.
							sb.append("<attachments><attachment type='word' url = 'ibase/DownloadFolder/presentation.xsl' >presentation</attachment><attachment type='excel' url = 'ibase/DownloadFolder/Spreadsheet.xsl'>Spreadsheet</attachment><attachment type='pdf' url = 'ibase/DownloadFolder/GettingStartedWithE12RIA.doc'>Getting Started With E12RIA</attachment></attachments>");
						sb.append("</Groupfeeds>");
						
						sb.append("<Groupfeeds id='000346'>");
							// This description spans two appends: the CDATA section opens in the
							// first and closes in the second, so the two must stay together.
							sb.append("<Discription><![CDATA[We are again requesting to please help us keep ACME clean & tidy in its outlook at all times.");
							sb.append("we are not requesting/expecting something out of the world or something very difficult.]]></Discription>");
							// post_owner and post_date are plain text elements without CDATA, so
							// their values must not contain < or &.
							sb.append("<post_owner> Jordan Lee </post_owner>");
							sb.append("<post_date>25/06/12, 17:32</post_date>");
							
							sb.append("<attachments><attachment type='word' url = 'ibase/DownloadFolder/Document.xsl'>Document</attachment><attachment type='excel' url = 'ibase/DownloadFolder/DailyReport.xsl' >Daily Report</attachment><attachment type='pdf' url = 'ibase/DownloadFolder/Documents.doc' >Documents</attachment></attachments>");					
						sb.append("</Groupfeeds>");
					sb.append("</GroupInfo>");
				
				sb.append("</Root>");
					
				String returnStr = sb.toString();
				
				BaseLogger.log("3", null, null, returnStr );
				response.setContentType("text/xml; charset="+ CommonConstants.ENCODING);
				response.setHeader("Cache-Control", "no-cache");
				response.getWriter().write( returnStr );
			}

			BaseLogger.log("3", null, null, "XXXXXX WebITMColabGenServlet XXXXXX Ends" );
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
