/*
 * Serves two monitoring actions picked by the "action" request parameter. "getServerStatus" reads
 * the monitored servers from monitorServer.xml and probes each one: database entries by opening a
 * connection, JBOSS and RFID entries by an HTTP POST. It answers with one STATUS_LOG XML fragment
 * per server, taking the earlier statuses from the "statusInfo" parameter into account.
 * "insert2DB" parses posted STATUS_LOG records, stores each through DBAccessEJB.insertStatusLog,
 * and forwards to a JSP that receives the result through the session. The servlet context saved in
 * init is needed for that forward.
 */
package ibase.servlet;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import javax.naming.InitialContext;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class E12MonitorServersServlet extends HttpServlet
{
	/**
	 * The field stays null in this class; getInitialContext builds and returns its own local
	 * context instead of filling it.
	 */
	protected InitialContext ctx = null;
	/**
	 * Set in init; the insert2DB branch of doPost needs it to get the dispatcher for the result
	 * JSP.
	 */
	ServletContext servletContext = null;
    ServletConfig servletConfig = null;
    /**
     * 10*1024*1024 = 10,485,760 bytes, i.e. 10 MiB.
     */
    private static int MAX_UPLOAD_SIZE = (10*1024*1024);

    /**
     * Keeps the config and its context for later dispatching; any exception is only printed, so
     * servlet start-up goes on.
     */
    public void init(ServletConfig servletConfig) throws ServletException
    {
               	
	     try
		 {				
       		 this.servletConfig = servletConfig;
       		 this.servletContext = servletConfig.getServletContext();
       		
    	 }catch (Exception e)
		 {
        	e.printStackTrace();
         }
     } 

	/**
	 * GET is routed to doPost so both verbs share one action dispatch.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		doPost(request,response);
	} 
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
      	// The request encoding has to be set before any getParameter call, or the parameters are
      	// already decoded with the default charset.
      	request.setCharacterEncoding(CommonConstants.ENCODING);
		response.setContentType("application/x-www-form-urlencoded; charset="+CommonConstants.ENCODING);
		try
		{
      		// A missing action gives null here, and the equals call below throws; the outer catch
      		// prints it and no response body is written.
      		String action = request.getParameter("action");
      		String respString = "";
      		if(action.equals("insert2DB"))
      		{
      			String xmlFileData = request.getParameter("xmlData");
				// The insert2DB result reaches the JSP through the "responseString" session
				// attribute rather than the response body.
				respString = insert2DB(xmlFileData,response);
				request.getSession().setAttribute("responseString",respString); 
				String respPath = "/jsp/LoadMonitorServerXml.jsp?action=getResponse";
				RequestDispatcher reqDis = servletContext.getRequestDispatcher(respPath);
				reqDis.forward(request,response);
				BaseLogger.log("3",null,null,"status = "+respString);
      		} else  if(action.equals("getServerStatus"))
      		{
      		    String lastStatus = "";
				// statusInfo is used only when present and non-empty; otherwise the empty
				// lastStatus makes getServerStatus treat every server as new.
				if(request.getParameter("statusInfo") != null && request.getParameter("statusInfo").length()>0 && request.getParameter("statusInfo") != null && request.getParameter("statusInfo").length()>0)
                lastStatus = request.getParameter("statusInfo");
                respString = getServerStatus(request,lastStatus);	
				PrintWriter out = response.getWriter();
				response.setContentType("text/xml");	
				BaseLogger.log("3",null,null,"status = "+respString);
				out.println(respString);
				// Past this point respString is only a log message; the XML was already written to
				// the client above.
				if(respString != null)	
				respString = "Status log generated successfully";
				BaseLogger.log("3",null,null,"status = "+respString);	
      			
      		}
      		else
      		{
      			// An unknown action is only logged and the response is left empty.
      			BaseLogger.log("3",null,null,"inavlid action");
      		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * Probes every configured server in turn and builds one STATUS_LOG fragment per server. The
	 * return value is all fragments joined together with no root element. If anything throws, the
	 * fragments built so far are returned. Example: servers 1 and 2 are configured and lastStatus
	 * holds 1=S. If server 1 now fails, both fragments are returned, and finalXmlDataBuff collects
	 * server 1 (changed) and server 2 (new).
	 */
	private String getServerStatus(HttpServletRequest request,String lastStatus)
	{
		StringBuffer respXmlDataBuff = new StringBuffer();
		try
		{
			StringBuffer finalXmlDataBuff = new StringBuffer();
			String serverIp = "";
			String monitorIP = "";
			String logFileName = CommonConstants.STATUS_SERVER_lOG_FILE;
			String responseStatus = "";
			String serverName = "";
			String excepMessage = "";
			String userName = "NA";
			StringBuffer dataBuff = null;
			
									
			// One timestamp in yyyy-MM-dd HH:mm:ss form is taken per call, so every server in this
			// response gets the same REQUEST_TIME.
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			BaseLogger.log("3",null,null,"date = "+date);
			String requestTime = "";
			requestTime = formatter.format( date );
			BaseLogger.log("3",null,null,"requestTime = "+requestTime);
			
			HashMap lastStatusMap = new HashMap();

			
			// With no earlier status the map stays empty, so every id takes the new-server branch
			// below.
			if(lastStatus != null && lastStatus.length()>0)
			lastStatusMap = getLastStatusMap(lastStatus);
			HashMap configServerMap = getConfigServerMap();
			Iterator it = configServerMap.keySet().iterator();
			while(it.hasNext())
			{
				// The message and connection flag are reset for each server so that one server's
				// failure does not carry over to the next.
				excepMessage = "NA";
				String exceptionLogFile = "";
				boolean connectionStatus = true;
				String Id = (String)it.next();
				HashMap valueMap = (HashMap)configServerMap.get(Id);
			
				// SERVER_URL is preferred for the reported address; entries without one (database
				// entries) report their DRIVER_NAME instead.
				if((String)valueMap.get("SERVER_URL") != null)
					serverIp = (String)valueMap.get("SERVER_URL");
				else
					serverIp = (String)valueMap.get("DRIVER_NAME");
								
				monitorIP	= (String)valueMap.get("MONITOR_IP");	
				serverName = (String)valueMap.get("SERVER_NAME");	
				String type = (String)valueMap.get("TYPE");	
								
				// TYPE comes from a DOM attribute, so it is "" rather than null when absent. Any
				// type other than DB, JBOSS or RFID is only logged, connectionStatus stays true,
				// and the server is reported as S.
				if(type.equalsIgnoreCase("DB"))
				{
					Connection conn = null;
					Statement stmt = null;
					// The one-letter codes go into SERVER_TYPE; insert2DB later blanks the server
					// address for records of type D.
					type = "D";
					String driverName = (String)valueMap.get("DRIVER_NAME");	
					if(driverName == null)
					BaseLogger.log("3",null,null,"No Driver Specified");	
					try
					{
						BaseLogger.log("3",null,null,"make connection");	
						// Getting a connection and a statement is the whole probe. Any exception
						// marks the server F and keeps its text, cut to 500 characters: a
						// 620-character message becomes substring(0,500).
						conn = (new ConnDriver()).getConnectDB(driverName);							
						stmt = conn.createStatement();									
					}catch(Exception exServer)
					{
						exServer.printStackTrace();
						connectionStatus = false;
						excepMessage = exServer.toString();
						excepMessage = (excepMessage.length()<500)?excepMessage:excepMessage.substring(0,500);
					} finally 
					{
						// An exception thrown by close is not caught here; it reaches the outer
						// handler and ends the scan for the remaining servers.
						if (conn != null)
						{
							stmt = null;
							conn.close();
							conn = null;
						}
					}
				}else if(type.equalsIgnoreCase("JBOSS") || type.equalsIgnoreCase("RFID"))
				{
					// JBOSS becomes J, RFID becomes F.
					type =(type.equalsIgnoreCase("JBOSS"))?"J":"F";
					ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream(4096);
					HttpURLConnection httpConn = null;
					try
					{

						// A missing SERVER_URL makes new URL(null) throw MalformedURLException, so
						// the server is recorded as F.
						String serverUrl =  (String)valueMap.get("SERVER_URL");				
						URL url = new URL(serverUrl);
						httpConn = (HttpURLConnection)url.openConnection();
						// setDoOutput(true) switches HttpURLConnection from its default GET to
						// POST.
						httpConn.setDoOutput(true);
						httpConn.setUseCaches(false);		
						//opening the output stream connects to the server; a failure marks it as down
						String lengthString = String.valueOf(byteOutputStream.size());
						httpConn.setRequestProperty("Content-Length",lengthString);
						OutputStream httpOut = httpConn.getOutputStream();
						byteOutputStream.writeTo(httpOut);
						httpOut.close();
					}catch(Exception exServer)
					{
						connectionStatus = false;
						exServer.printStackTrace();
						connectionStatus = false;
						excepMessage = exServer.toString();
						excepMessage = (excepMessage.length()<500)?excepMessage:excepMessage.substring(0,500);
						
					} finally 
					{
						// The buffer is closed and the connection disconnected whether or not the
						// probe succeeded.
						byteOutputStream.flush();
						byteOutputStream.close();
						if (httpConn != null)
						{
							httpConn.disconnect();
						}
					}
				} 
				else
				{
					BaseLogger.log("3",null,null,"invalid type");
				}
								
				if(connectionStatus)
				responseStatus = "S";
				else
				responseStatus = "F";
												
				// exceptionLogFile is set to "" at the top of each iteration and not changed
				// afterwards, so LOG_FILE_NAME is written as NA.
				if(exceptionLogFile == null || (exceptionLogFile != null && exceptionLogFile.length() == 0))
				exceptionLogFile = "NA";
								
				// A proxy-supplied X-Forwarded-For header wins over the socket address. The value
				// is used as given, even if it holds several addresses.
				String clientIp = request.getHeader("X-Forwarded-For");
				if(clientIp == null)
					clientIp = request.getRemoteAddr();
				
				// This is the host name of the machine running this servlet, not of the probed
				// server.
				String machineName = InetAddress.getLocalHost().getHostName();
												
				// A server already known from lastStatus always goes into the returned XML. It is
				// added to finalXmlDataBuff only when its status differs, ignoring case, from the
				// earlier one: for example, earlier S and now F.
				if(lastStatusMap.containsKey(Id))
				{
					BaseLogger.log("3",null,null,"id present in lastStatusMap");					
					String lastReponseValue = (String)lastStatusMap.get(Id);
					BaseLogger.log("3",null,null,"responseStatus not matched");	
					dataBuff = new StringBuffer();
					dataBuff.append("<STATUS_LOG><MONITOR_IP>").append(monitorIP);
					dataBuff.append("</MONITOR_IP><SERVER_ID>").append(Id);
					dataBuff.append("</SERVER_ID>");
					dataBuff.append("<SERVER_IP>").append(serverIp);
					dataBuff.append("</SERVER_IP><SERVER_TYPE>").append(type);
					dataBuff.append("</SERVER_TYPE>");
					dataBuff.append("<SERVER_NAME>").append(serverName);
					dataBuff.append("</SERVER_NAME>");
					dataBuff.append("<CLIENT_IP>").append(clientIp);
					dataBuff.append("</CLIENT_IP><REQUEST_TIME>").append(requestTime);
					dataBuff.append("</REQUEST_TIME>");
					dataBuff.append("<RESPONSE_STATUS>").append(responseStatus);
					dataBuff.append("</RESPONSE_STATUS>");
					dataBuff.append("<MACHINE_NAME>").append(machineName);
					dataBuff.append("</MACHINE_NAME>");
					dataBuff.append("<LOG_FILE_NAME>").append(exceptionLogFile);
					dataBuff.append("</LOG_FILE_NAME>");
					dataBuff.append("<LOGIN_USER>").append(userName);
					dataBuff.append("</LOGIN_USER>");
					dataBuff.append("<EXCEPTION_MSG>").append(excepMessage);
					dataBuff.append("</EXCEPTION_MSG>");
					dataBuff.append("</STATUS_LOG>");
					respXmlDataBuff.append(dataBuff.toString());
					if(!lastReponseValue.equalsIgnoreCase(responseStatus))
					finalXmlDataBuff.append(dataBuff.toString());
					dataBuff = null;
				}
				else
				{
					BaseLogger.log("3",null,null,"new server id");					
					dataBuff = new StringBuffer();
					dataBuff.append("<STATUS_LOG><MONITOR_IP>").append(monitorIP);
					dataBuff.append("</MONITOR_IP><SERVER_ID>").append(Id);
					dataBuff.append("</SERVER_ID>");
					dataBuff.append("<SERVER_IP>").append(serverIp);
					dataBuff.append("</SERVER_IP><SERVER_TYPE>").append(type);
					dataBuff.append("</SERVER_TYPE>");
					dataBuff.append("<SERVER_NAME>").append(serverName);
					dataBuff.append("</SERVER_NAME>");
					dataBuff.append("<CLIENT_IP>").append(clientIp);
					dataBuff.append("</CLIENT_IP><REQUEST_TIME>").append(requestTime);
					dataBuff.append("</REQUEST_TIME>");
					dataBuff.append("<RESPONSE_STATUS>").append(responseStatus);
					dataBuff.append("</RESPONSE_STATUS>");
					dataBuff.append("<MACHINE_NAME>").append(machineName);
					dataBuff.append("</MACHINE_NAME>");
					dataBuff.append("<LOG_FILE_NAME>").append(exceptionLogFile);
					dataBuff.append("</LOG_FILE_NAME>");
					dataBuff.append("<LOGIN_USER>").append(userName);
					dataBuff.append("</LOGIN_USER>");
					dataBuff.append("<EXCEPTION_MSG>").append(excepMessage);
					dataBuff.append("</EXCEPTION_MSG>");
					dataBuff.append("</STATUS_LOG>");
					finalXmlDataBuff.append(dataBuff.toString());
					respXmlDataBuff.append(dataBuff.toString());
					dataBuff = null;
				}
				
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return respXmlDataBuff.toString();
	}
	
	/**
	 * Builds a map from each SERVER element's ID attribute to a map of that server's settings. The
	 * root's INTERVAL and MONITOR_IP attributes are copied into every server map. A missing file
	 * or a parse error yields an empty map, and then nothing is probed. A repeated ID replaces the
	 * earlier entry. Key order follows HashMap, not the file.
	 */
	private HashMap getConfigServerMap()
	{
		BaseLogger.log("2",null,null,"in getConfigServerMap");
		// The constant is joined to "setting" with no separator, so it must already end with one.
		String filePath = CommonConstants.APPLICATION_CONTEXT+"setting"+File.separator+"monitorServer.xml";
		File file = new File(filePath);															
				
		String id = "";
		String type = "";
		String monitorIp = ""; 							
		String interval = "";
		int statusNodesLen = 0;
		HashMap outerMap = new HashMap();
		NodeList statusNodes = null;
		if (file.exists())
		{
			try
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document dom = db.parse(file);
	
				Element doc = dom.getDocumentElement();
																
				interval = doc.getAttribute("INTERVAL");
				monitorIp = doc.getAttribute("MONITOR_IP");	 							
				
				statusNodes = doc.getElementsByTagName("SERVER");
				statusNodesLen = statusNodes.getLength();
				for (int i = 0; i < statusNodesLen; i++) 
				{
					Element element = (Element) statusNodes.item(i);
					type = element.getAttribute("SERVER_TYPE");
					id = element.getAttribute("ID");							
					HashMap internalMap = new HashMap();
					internalMap.put("TYPE",type);
					internalMap.put("MONITOR_IP",monitorIp);
					internalMap.put("INTERVAL",interval);														
												
					Node parentNode = statusNodes.item(i);
					NodeList childList = parentNode.getChildNodes();
					for(int ctr = 0;ctr<childList.getLength();ctr++)
					{
						// Whitespace text nodes between elements have no child and are skipped.
						// Each child element with text is stored under its tag name. Example:
						// <DRIVER_NAME>x</DRIVER_NAME> is stored as DRIVER_NAME=x.
						if(childList.item(ctr).getFirstChild() != null)
						internalMap.put(childList.item(ctr).getNodeName(),childList.item(ctr).getFirstChild().getNodeValue());							
					}
					outerMap.put(id,internalMap);
				}
				return outerMap;
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return outerMap;
	}
	  
	/**
	 * Wraps the posted records in a ROOT element, parses them, and inserts one status-log row per
	 * STATUS_LOG record. It returns the result of the last insert, or "" when nothing was inserted
	 * or parsing failed.
	 */
	private String insert2DB(String xmlFileData,HttpServletResponse response)
	{
		String monitorIp = "";
		String serverId = "";
		String serverIp = "";  
		String serverType = "";
		String serverName = "";
		String clientIp = "";
		String requestTime = "";
		String responseStatus = ""; 
		String logFileName = "";	
 		String respString = "";
		String execepMessage = "";
		String userName = "NA";
		String machineName = "";
		try
		{	
			StringBuffer xmlString = new StringBuffer();
			xmlString.insert(0,"<ROOT>");
			if(xmlFileData != null && xmlFileData.length()>0)
			{
				// The text is cut from the first "<STATUS_LOG>" up to, but not including, the last
				// "</STATUS_LOG>", and that closing tag is appended again. Example:
				// "x<STATUS_LOG>a</STATUS_LOG>y" becomes
				// "<ROOT><STATUS_LOG>a</STATUS_LOG></ROOT>". Without the tag, indexOf returns -1,
				// substring throws, and "" is returned.
				xmlFileData = xmlFileData.substring(xmlFileData.indexOf("<STATUS_LOG>"),  xmlFileData.lastIndexOf("</STATUS_LOG>"));
				xmlString.append(xmlFileData);
				xmlString.append("</STATUS_LOG></ROOT>");
			}
			
			// An empty but non-null string skips the wrapping, leaving just "<ROOT>". The parse
			// then fails and the method returns "".
			if(xmlFileData != null)
			{
				DBAccessEJB dbAccess = new DBAccessEJB();
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// This Xerces feature makes the parser throw on any DOCTYPE declaration in the
				// posted data.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder db = dbf.newDocumentBuilder();

				dbf.setIgnoringComments(true);
				
				ByteArrayInputStream baos = new ByteArrayInputStream(xmlString.toString().getBytes());
				Document doc = db.parse(baos);
				NodeList statusNodes = doc.getElementsByTagName("STATUS_LOG");
				int statusNodesLen = statusNodes.getLength();	
				Node curStatusNode = null;					
				String dataNodeName = "";
				Node dataNode = null;
				String dataNodeValue = "";
				NodeList statusDataNodList = null;
				int statusDataNodListLen = 0;
								
				for (int i = 0; i < statusNodesLen; i++)
				{
					curStatusNode = statusNodes.item(i);
					statusDataNodList = curStatusNode.getChildNodes();
					statusDataNodListLen = statusDataNodList.getLength();
					for(int ctr = 0;ctr < statusDataNodListLen; ctr++)
					{
						dataNode = statusDataNodList.item(ctr);							
						dataNodeName = dataNode.getNodeName();
				
						// Empty elements have no first child and are skipped, so the matching
						// variable keeps its previous value.
						if(dataNode.getFirstChild() != null)
						{
							dataNodeValue = dataNode.getFirstChild().getNodeValue();
						
							if("MONITOR_IP".equals(dataNodeName))
							{ 
								monitorIp = dataNodeValue;
							}
							else if("SERVER_ID".equals(dataNodeName))
							{ 
								serverId = dataNodeValue;
							}
							else if("SERVER_IP".equals(dataNodeName))
							{ 
								serverIp = dataNodeValue; 
							}
							else if("SERVER_TYPE".equals(dataNodeName))
							{
								serverType = dataNodeValue; 
							}
							else if("SERVER_NAME".equals(dataNodeName))
							{ 
								serverName = dataNodeValue;
							}
							else if("CLIENT_IP".equals(dataNodeName))
							{
								clientIp     = dataNodeValue; 
							}
							else if("REQUEST_TIME".equals(dataNodeName))
							{ 
								requestTime    = dataNodeValue; 
							}
							else if("RESPONSE_STATUS".equals(dataNodeName))
							{ 
								responseStatus = dataNodeValue; 
							}
							else if("LOG_FILE_NAME".equals(dataNodeName))
							{
								logFileName  = dataNodeValue; 
							}
							else if("EXCEPTION_MSG".equals(dataNodeName))
							{
								execepMessage  = dataNodeValue; 
							} 
							else if("USER_NAME".equals(dataNodeName))
							{ 
								userName = dataNodeValue;
							}
							else if("MACHINE_NAME".equals(dataNodeName))
							{ 
								machineName = dataNodeValue;
							}	
						}
					}
					// For database records (type D) the stored server address is replaced by NA.
					if(serverType.equalsIgnoreCase("D"))
						serverIp = "NA";
						
					// There is one insert per record, and respString is overwritten each time, so
					// only the last record's result is returned.
					respString = dbAccess.insertStatusLog(serverId,serverIp,serverType,serverName,clientIp,requestTime,responseStatus,logFileName,userName,execepMessage,machineName);
				}
				dbAccess.remove();
				dbAccess = null;
				response.setContentType("text/xml");
				return respString;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return respString;
	}
	
	/**
	 * Creates a JNDI context from the properties in AppConnectParm. An ITMException is logged and
	 * rethrown as is; any other exception is logged and wrapped in an ITMException.
	 */
	protected InitialContext getInitialContext() throws ITMException
	{
		InitialContext ctx = null;
		try
		{
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty());
		}catch (ITMException itme)
		{
			BaseLogger.log("0", null, null, "ITMException :RequestHandlerServlet :getInitialContext :==>");
			throw itme;
		}catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :RequestHandlerServlet :getInitialContext :==>");
			throw new ITMException(e);
		}				
		return ctx;
	}
	
	/**
	 * Parses the earlier status XML into a map from each SERVER element's lowercase "id" attribute
	 * to its text. Example: <S><SERVER id="1">S</SERVER></S> gives {1=S}. An empty SERVER element
	 * makes getFirstChild return null, which throws. The pairs read before that are kept, and a
	 * parse failure leaves the map empty.
	 */
	protected HashMap getLastStatusMap(String lastStatus) 
	{
		HashMap lastStausMap = new HashMap();
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();				
			ByteArrayInputStream baos = new ByteArrayInputStream(lastStatus.toString().getBytes());
			Document doc = db.parse(baos);
			Element docEle = doc.getDocumentElement();																		
			NodeList statusNodes = docEle.getElementsByTagName("SERVER");
			int statusNodesLen = statusNodes.getLength();
			for (int i = 0; i < statusNodesLen; i++) 
			{
				Element element = (Element) statusNodes.item(i);
				String id = element.getAttribute("id");
				String serverStatus = element.getFirstChild().getNodeValue();
				lastStausMap.put(id,serverStatus);																							
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return lastStausMap;
	}
		/**
		 * Writes the stack trace of the given exception to a file named with a random number from
		 * 0 to 99999 plus "log" (for example 4821 gives "4821log") in STATUS_SERVER_LOG/log. The
		 * directory is created if needed. The name is set before any file work, so it is returned
		 * even when writing fails. An existing file with the same name is overwritten by the
		 * FileWriter.
		 */
		private String updateLog(Exception exServer)
		{
			String exceptionLogFile = "";
			File logFile = null;
			FileWriter fLogStream = null;
			BufferedWriter bwl = null;
			Writer writer = null;
			PrintWriter printWriter = null;
			
			try
			{
				Random random = new Random();
				int randomInt = random.nextInt(100000);
				String filePath = CommonConstants.STATUS_SERVER_LOG +File.separator + "log";
				File logDir = new File(filePath);															
				exceptionLogFile = randomInt + "log";
				StringBuffer impFileName = new StringBuffer();	
				if(!logDir.exists()) 
				{
					logDir.mkdirs(); 
				}
										
				logFile = new File(filePath,exceptionLogFile);				
				logFile.createNewFile();
				fLogStream = new FileWriter(logFile);
				bwl = new BufferedWriter(fLogStream);
				writer = new StringWriter();
							
				printWriter = new PrintWriter( writer );
				// The trace is rendered into a StringWriter first and then written to the file in
				// one piece.
				exServer.printStackTrace(printWriter);
				bwl.write(writer.toString());
			}catch( Exception er )
			{
				er.printStackTrace();
			}finally
			{
				try
				{
					logFile = null;
					fLogStream = null;
					// Flushing and closing the buffered writer is what writes the trace to disk.
					// If setup failed before bwl was created, the call throws here and that
					// exception is printed.
					bwl.flush();
					bwl.close();
					writer = null;							
					printWriter.close();
					printWriter = null;
				}catch( Exception e )
				{
					e.printStackTrace();
				}
			}
			return exceptionLogFile;
		} 
}
