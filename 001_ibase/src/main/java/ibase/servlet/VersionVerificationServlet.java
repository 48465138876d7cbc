/*
 * Checks a deployed application at startup. init records the base home and the application's real
 * path in CommonConstants, and GET requests are passed on to doPost. checkApplicationEntries first
 * asks DBAccessEJB to validate the product version. It then lists the EJB jar names declared in
 * the sibling META-INF/application.xml and compares them with the jar files in the deployment's
 * parent folder. A version mismatch, or any jar that is not listed, raises an INT signal against
 * the process. The check reads APPLICATION_CONTEXT, so init must have set it first.
 */
package ibase.servlet;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import sun.misc.Signal;

public class VersionVerificationServlet  extends HttpServlet 
{
	private static final long serialVersionUID = 1L;
	/**
	 * ANSI escape codes that wrap error log lines so they show in red on a terminal; ANSI_RESET
	 * must follow the message or later console output stays red.
	 */
	public static final String ANSI_RESET = "\u001B[0m";
	public static final String ANSI_RED = "\u001B[31m";
	ServletConfig servletConfig = null;
	/**
	 * Scratch path that checkApplicationEntries rebuilds before each use.
	 */
	String dirName="";
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		this.servletConfig = config;
		super.init(config);
		BaseLogger.log("3", null , null ,"In VersionVerificationServlet init()");
		// Failures are logged and swallowed, so init still completes and the servlet stays in
		// service with whatever constants were set before the exception.
		try {
				CommonConstants.setIBASEHOME();
				// getRealPath("/") is the web module's root on disk; the check later takes its
				// parent as the folder that holds the jars and META-INF.
				CommonConstants.setAPPLICATION_CONTEXT(servletConfig.getServletContext().getRealPath("/"));
		}
		catch(Exception e){
			BaseLogger.log("3", null , null ,new StringBuilder()
			.append("VersionVerificationServlet : [").append(e.getMessage()).append("]").toString());
			e.printStackTrace();
		}
	}
		
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

	protected void doPost(final HttpServletRequest req ,HttpServletResponse resp) throws ServletException, IOException {
	}
	
	private void checkApplicationEntries() {
		
		try{
			DBAccessEJB dbAccess = new DBAccessEJB();
			boolean isValidate = dbAccess.validateProductInfo();
			
			BaseLogger.log("3", null , null ,new StringBuilder()
				.append("isValidate[").append(isValidate).append("]").toString());
			
			if (!isValidate) {
				BaseLogger.log("3", null , null ,"Validation Failed");
				BaseLogger.log("3", null , null ,new StringBuilder()
					.append(ANSI_RED).append("Product version is mismatch in BaseProductInfo xml and parameter tables ITM_VER column").append(ANSI_RESET).toString());
				// With the JVM's default handler, SIGINT starts a shutdown; the return skips the
				// jar comparison because the process is already going down.
				Signal.raise(new Signal("INT"));
				return;
			}
		}catch(ITMException e){
			BaseLogger.log("0", null , null ,new StringBuilder().append("ITMException in Version verification servlet[").append(e.getMessage()).append("]").toString());
			e.printStackTrace();
		}catch(NamingException e){
			BaseLogger.log("0", null , null ,new StringBuilder().append("NamingException in Version verification servlet[").append(e.getMessage()).append("]").toString());
			e.printStackTrace();
		}
		
		if(CommonConstants.J2EE_VERSION.equals("1")){
			 dirName = new File(CommonConstants.APPLICATION_CONTEXT).getParentFile()+File.separator;
		}
		else if(CommonConstants.J2EE_VERSION.equals("2")){
			dirName = new File(CommonConstants.JBOSSHOME)+File.separator+"ibase.ear";
		}
		
		try 
		{
			ArrayList<String> filesArrayList = new ArrayList<String>();
			ArrayList<String> fileInFolderArr = new ArrayList<String>();
			// For example, a context of /x/ibase.ear/web.war/ gives the parent /x/ibase.ear, so
			// the file read is /x/ibase.ear/META-INF/application.xml.
			dirName = new File(CommonConstants.APPLICATION_CONTEXT).getParentFile()+File.separator+"META-INF"+File.separator;
			File appFile = new File(new StringBuilder(dirName).append("application.xml").toString());
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setIgnoringElementContentWhitespace(true);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document document = builder.parse(appFile);
			document.getDocumentElement().normalize();
			
			// Only the first ejb child of each module is recorded, as its text, which is the jar's
			// file name.
			NodeList nodeList = document.getElementsByTagName("module");

			for (int i = 0; i < nodeList.getLength(); i++) 
			{
				Node node = nodeList.item(i);
				
				if (node.getNodeType() == Node.ELEMENT_NODE) 
				{
					Element elem = (Element) node;
					// Modules without an ejb child, such as web modules, make item(0) return null;
					// the resulting exception is ignored, so those modules add no name.
					try
					{
						filesArrayList.add(elem.getElementsByTagName("ejb").item(0).getTextContent());
					}catch(Exception e){}
				}
			}
			
			//////// end of reading application.xml ////////////////////
			
			dirName = new File(CommonConstants.APPLICATION_CONTEXT).getParentFile()+File.separator;
			
			BaseLogger.log("3", null , null ,new StringBuilder().append("dirName 1 :: ").append(dirName).toString());
			
			File folder = new File(dirName);
			
			// A plain file counts as unlisted when its name contains ".jar" anywhere and is not an
			// exact, case-sensitive match for a collected name; for example, "a.jar" in the XML
			// does not cover "A.jar" on disk.
			for(File file : folder.listFiles())
			{
				String fileName = file.getName();
				if (!(file.isDirectory())) {
					if (fileName.contains(".jar")) {
						if (!filesArrayList.contains(fileName)) {
							fileInFolderArr.add(fileName);
						}
					}
				}
			}
			
			// This logs true or false for whether any jar is unlisted, not the count.
			BaseLogger.log("3",  null ,null, new StringBuilder().append("fileInFolderArr.size()  :  ").append(fileInFolderArr.size()>0).toString());
			if(fileInFolderArr.size()>0)
			{
				BaseLogger.log("3",  null ,null,new StringBuilder().append(ANSI_RED).append("Entries are missing in application.xml for '").append(fileInFolderArr).append("' jar").append(ANSI_RESET).toString());
				Signal.raise(new Signal("INT"));
			}
		} 
		catch (DOMException e) 
		{
			BaseLogger.log("0", null , null ,new StringBuilder()
				.append("VersionVerificationServlet.init() DOMException : ").append(e).toString());
			e.printStackTrace();
		} 
		catch (ParserConfigurationException e) 
		{
			BaseLogger.log("0", null , null ,new StringBuilder()
				.append("VersionVerificationServlet.init() ParserConfigurationException : ").append(e).toString());
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			BaseLogger.log("0", null , null ,new StringBuilder()
				.append("VersionVerificationServlet.init() SAXException : ").append(e).toString());
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			BaseLogger.log("0", null , null ,new StringBuilder()
				.append("VersionVerificationServlet.init() IOException : ").append(e).toString());
			e.printStackTrace();
		}
	}
}
