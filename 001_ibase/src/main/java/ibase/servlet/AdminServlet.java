/*
 * Reads or saves database connection parameters through AdminEJB and writes the EJB's string reply
 * back to the client. The reply is gzip-compressed when CommonConstants.CONTENT_ENCODING is gzip.
 * When the loadData parameter equals true in any case, the stored parameters are fetched.
 * Otherwise the request parameters are escaped and wrapped in a CONNTECTIONPARAMS XML document
 * that is passed on for saving. Before either EJB call, an InitialContext is built from
 * AppConnectParm and stored in the shared ctx field.
 */
package ibase.servlet;

import ibase.ejb.AdminEJB;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminServlet extends HttpServlet {
	/**
	 * Reassigned by setDBConnection and getDBConnection before each AdminEJB call.
	 */
	protected InitialContext ctx = null;

	/**
	 * Delegates GET requests to doPost
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

	/**
	 * Receives request from client and passes it to AdminEJB
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) {

		BaseLogger.log("2", null, null, "\n======[AdminServlet]Received request from user ......======");
    String responseStr = null;
	
		try {
			debug(request);
			
		// Call that fetchs database connection parameters 
			if ((request.getParameter("loadData")) != null && (request.getParameter("loadData")).equalsIgnoreCase("true")) {
				responseStr = getDBConnection();
			} 
			// Otherwise the submitted connection parameters are saved
			else {
				// Each value goes through escapeXml, so ampersands, angle brackets and quotes
				// cannot break the element structure, and a missing parameter is written as the
				// literal text null; for example, dbUserName a&b becomes <LOGID>a&amp;b</LOGID>.
				StringBuffer dbParams = new StringBuffer("<?xml version=\"1.0\" encoding=\"" + CommonConstants.ENCODING + "\" ?>");
				dbParams.append("\n<CONNTECTIONPARAMS>");
				dbParams.append("\n\t\t<ACTION>" +  escapeXml(request.getParameter("action")) + "</ACTION>");
				dbParams.append("\n\t\t<DATASOURCENAME>" +  escapeXml(request.getParameter("dbProvider")) + "</DATASOURCENAME>");
				dbParams.append("\n\t\t<DRIVERNAME>" +  escapeXml(request.getParameter("dbDriver")) + "</DRIVERNAME>");
				dbParams.append("\n\t\t<DRIVERURL>" +  escapeXml(request.getParameter("dbURL")) + "</DRIVERURL>");
				dbParams.append("\n\t\t<LOGID>" +  escapeXml(request.getParameter("dbUserName")) + "</LOGID>");
				dbParams.append("\n\t\t<LOGPASSWORD>" +  escapeXml(request.getParameter("dbPassword")) + "</LOGPASSWORD>");
				dbParams.append("\n\t\t<ITMUSERNAME>" +  escapeXml(request.getParameter("itmUserName")) + "</ITMUSERNAME>");
				dbParams.append("\n\t\t<ITMPASSWORD>" +  escapeXml(request.getParameter("itmPassword")) + "</ITMPASSWORD>");
				dbParams.append("\n\t\t<LOGINSITE>" +  escapeXml(request.getParameter("logInSite")) + "</LOGINSITE>");
				dbParams.append("\n\t</CONNTECTIONPARAMS>");

				responseStr = setDBConnection(dbParams.toString());				
			} 
			
			// Mandatory settings for set config parameters : 
			if ((CommonConstants.TOMCAT_HOME == null )||(CommonConstants.TOMCAT_HOME.trim().length() == 0)) {
				CommonConstants.setIBASEHOME();
			}

			// The servlet API only allows the buffer size to be set before any body content is
			// written, which is why this comes before getOutputStream.
			response.setBufferSize(1024);
			if (CommonConstants.CONTENT_ENCODING != null && CommonConstants.CONTENT_ENCODING.equalsIgnoreCase("gzip")) {
				response.setHeader("Content-Encoding", "gzip");
				// Closing the GZIP stream is what writes the gzip trailer; without the close the
				// client would receive an incomplete compressed body.
				GZIPOutputStream gzOutStream = new GZIPOutputStream(response.getOutputStream());
				gzOutStream.write(responseStr.getBytes());
				gzOutStream.flush();
				gzOutStream.close();

			} else {
				// An empty Content-Encoding header leaves the body marked as uncompressed.
				response.setHeader("Content-Encoding", "");
				OutputStream outStream = response.getOutputStream();
				outStream.write(responseStr.getBytes());
				outStream.flush();
				outStream.close();
			}
		} catch (Exception e) { e.printStackTrace();
		}
	}

	 // Escapes XML special characters; null is written as "null"
	 private String escapeXml(String value) {
		 if (value == null) {
			 return "null";
		 }
		 // The buffer starts at the input length and grows as entities lengthen the text; for
		 // example, "<a>" (3 chars) becomes "&lt;a&gt;" (9 chars).
		 StringBuffer escaped = new StringBuffer(value.length());
		 for (int i = 0; i < value.length(); i++) {
			 char c = value.charAt(i);
			 switch (c) {
			 case '&': escaped.append("&amp;"); break;
			 case '<': escaped.append("&lt;"); break;
			 case '>': escaped.append("&gt;"); break;
			 case '"': escaped.append("&quot;"); break;
			 case '\'': escaped.append("&apos;"); break;
			 default: escaped.append(c);
			 }
		 }
		 return escaped.toString();
	 }
 
	 /**
	  * Passes the XML built in doPost to AdminEJB.setDBConnection and returns its status string.
	  * Any exception, including one from creating the InitialContext, is logged at level 0 and
	  * null is returned.
	  */
	 private String setDBConnection(String dbParams) {

		 String status = null;
		 try {
			 AppConnectParm appConnect = new AppConnectParm();
			 ctx = new InitialContext(appConnect.getProperty());

			 AdminEJB admin = new AdminEJB();
			 status = admin.setDBConnection(dbParams);

		 } catch (Exception e) {
			 BaseLogger.log("0", null, null,"Exception: AdminServlet: setDBConnection: " + e);
		 }
		 return status;
	 }

	 /**
	  * Fetches the stored connection data from AdminEJB as a string. On any exception it logs at
	  * level 0 and returns null.
	  */
	 private String getDBConnection() {
		 String data = null;

		 try {
			 AppConnectParm appConnect = new AppConnectParm();
			 ctx = new InitialContext(appConnect.getProperty());

			 AdminEJB admin = new AdminEJB();
			 data = admin.getDBConnection();

		 } catch (Exception e) {
			 BaseLogger.log("0", null, null, "Exception: AdminServlet: getDBConnection: " + e);
		 }
		 return data;
	 }

	 /**
	  * Logs a fixed marker line at level 2, then walks the parameter names without logging them.
	  */
	 private void debug(HttpServletRequest request) {
		 Enumeration parameterNames = request.getParameterNames();
		 BaseLogger.log("2", null, null,"----DEBUG----");
		 while (parameterNames.hasMoreElements()) {
			 String name = (String) parameterNames.nextElement();
		 }
	 }

}
