/*
 * Builds an edit or print form for one record. doPost fetches the record's detail XML through
 * getXMLDataForDetail, which uses a MasterStatefulRemote bean looked up over JNDI, and then adds
 * extra nodes to that XML. For edit type E it either copies an XForms template with the data
 * inside and redirects to that copy on the XFORM port, or transforms the data with a themed XSL
 * into an HTML page and redirects there. For type P it either streams the HTML made by
 * ValidateXMLInput or takes the same themed-XSL redirect. The ctx field is shared by every request
 * this servlet instance handles.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.utility.ValidateXMLInput;
import ibase.webitm.ejb.MasterStatefulRemote;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Random;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ITMXformEditServlet extends HttpServlet
{
	/**
	 * Set on the first getXMLDataForDetail call and reused for every later request to this servlet
	 * instance.
	 */
	protected InitialContext ctx = null;
	/**
	 * Delegates to doPost, so GET and POST requests behave the same.
	 */
	public void doGet (HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		doPost(request, response);
	}

	/**
	 * Any exception is printed and logged, not rethrown, so the client gets whatever the response
	 * holds at that point.
	 */
	public void doPost (HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		BaseLogger.log ("2", null, null, "XXXXXXXXXXXX ITMXformEditServlet  XXXXXXXXXXXXXXXX");
		HttpSession sess = null;
		String xformFilePath=null;
		String xformXslFilePath=null;
		boolean isError=false;
		try
		{
			String xformPort ="";
			// XFORMPORT is used only when, after trimming, it is one to five digits, e.g. ' 8081 '
			// becomes 8081; otherwise the configured XFORM_PORT is used.
			if(request.getParameter("XFORMPORT")!=null && request.getParameter("XFORMPORT").trim().matches("\\d{1,5}"))
			{
				xformPort =  request.getParameter("XFORMPORT").trim();
			}
			else
			{
				xformPort = CommonConstants.XFORM_PORT;
			}
			// Keeps TOMCAT_HOME up to and including its last colon and appends the port, e.g. a
			// value ending in ':8080' with port 9090 ends in ':9090' instead.
			String xformIP = CommonConstants.TOMCAT_HOME.substring(0,CommonConstants.TOMCAT_HOME.lastIndexOf(":") + 1)+xformPort;
			
			int serverPort = request.getServerPort();

			// Same prefix, but with the port this request came in on; it feeds the action_url node
			// and the redirects to generated HTML.
			String xslFormIp = CommonConstants.TOMCAT_HOME.substring(0,CommonConstants.TOMCAT_HOME.lastIndexOf(":") + 1)+serverPort;
			
			// xforms holds the .xhtml templates and the generated copies; xformXSL holds the
			// stylesheets the print path uses when no themed XSL is found.
			if(CommonConstants.XFORM_APPL_PATH!=null)
			{
				xformFilePath = CommonConstants.XFORM_APPL_PATH+File.separator+"xforms"+File.separator;
				xformXslFilePath = CommonConstants.XFORM_APPL_PATH+File.separator+"xformXSL"+File.separator;
			}else
			{
				xformFilePath=".."+File.separator+"webapps"+File.separator+"ops"+File.separator+"temp"+File.separator+"resources"+File.separator+"apps"+File.separator+"xforms"+File.separator ;
				xformXslFilePath=".."+File.separator+"webapps"+File.separator+"ops"+File.separator+"temp"+File.separator+"resources"+File.separator+"apps"+File.separator+"xformXSL"+File.separator;
			}
			sess = request.getSession();
			BaseLogger.log ("3", null, null, "\nsess.getId() :[" + sess.getId () + "]");

			String action = request.getParameter ("ACTION");
			String objName = request.getParameter ("OBJ_NAME");
			String pkValues = request.getParameter ("PK_VALUES");
			String domID=null;
			String userInfoStr=null;

			// Without a USER_INFO bean in the session, an empty UserInfo element is added to
			// Header0 instead.
			UserInfoBean userInfo = ((UserInfoBean)sess.getAttribute("USER_INFO"));
			if(userInfo!=null)
				userInfoStr =  userInfo.toString();
			else
				userInfoStr = "<UserInfo></UserInfo>";
			// Only XML_DATA_DETAIL is handled; any other action leaves the response untouched.
			if (action.equalsIgnoreCase("XML_DATA_DETAIL"))
			{
				String DBDataStr = "";
				String editType= request.getParameter("EDIT_TYPE");
				// A missing or blank EDIT_TYPE defaults to E; P fetches the data in view mode V,
				// and any other value fetches it in edit mode E.
				if(editType==null || editType.trim().length()==0)
				{
					editType = "E";
				}
				if (editType.equalsIgnoreCase("P"))
				{
					DBDataStr = getXMLDataForDetail (objName, "1", "V", pkValues, "", "", sess,"","");
				}
				else
				{
					DBDataStr = getXMLDataForDetail (objName, "1", "E", pkValues, "", "", sess,"","");
				}
				if (DBDataStr.indexOf ("\ufffd") != -1)
				{
					DBDataStr = replaceAll(DBDataStr, "\ufffd");
				}
				if (DBDataStr.indexOf ("&amp;#176;") != -1)
				{
					DBDataStr = replaceAll (DBDataStr);
				}

				StringBuffer DBDataStrBuff = new StringBuffer(); 
				
				// Adds an XML declaration naming CommonConstants.ENCODING in front of the fetched
				// text before it is parsed.
				DBDataStrBuff.append("<?xml version='1.0' encoding='" + CommonConstants.ENCODING+ "'"+" ?>");
				
				DBDataStrBuff.append(DBDataStr);
				DBDataStr = DBDataStrBuff.toString();
				Document detailDom = new E12GenericUtility().parseString(DBDataStr);
				// Walks Detail1 and every sibling after it. Each Detail element gets edit_type,
				// action_url, colchanged and sqlinputparm children, and domID ends up holding the
				// domID attribute of the last Detail element visited.
				Node detailNode = detailDom.getElementsByTagName("Detail1").item(0);
				do
				{
					if (detailNode.getNodeType() == Node.ELEMENT_NODE && detailNode.getNodeName().startsWith("Detail"))
					{
						domID = detailNode.getAttributes().getNamedItem("domID").getNodeValue();
						// Each fragment is parsed as its own document and imported first, because
						// DOM does not allow a node from another document to be appended directly.
						detailNode.appendChild(detailNode.getOwnerDocument().importNode(new E12GenericUtility().parseString("<edit_type>" + editType + "</edit_type>").getFirstChild(), true));
						// The CDATA section keeps the URL's characters from being read as markup.
						detailNode.appendChild(detailNode.getOwnerDocument().importNode(new E12GenericUtility().parseString("<action_url><![CDATA[" + xslFormIp + "]]></action_url>").getFirstChild(), true));
						detailNode.appendChild(detailNode.getOwnerDocument().importNode(new E12GenericUtility().parseString("<colchanged/>").getFirstChild(), true));
						detailNode.appendChild(detailNode.getOwnerDocument().importNode(new E12GenericUtility().parseString("<sqlinputparm/>").getFirstChild(), true));
					}
				}while ((detailNode = detailNode.getNextSibling()) != null);
				// The user info XML becomes the last child of the first Header0 element.
				Node userInfoNode = detailDom.getElementsByTagName("Header0").item(0);
				if (userInfoNode.getNodeType() == Node.ELEMENT_NODE && userInfoNode.getNodeName().startsWith("Header0"))
				{
					userInfoNode.appendChild(userInfoNode.getOwnerDocument().importNode(new E12GenericUtility().parseString(userInfoStr).getFirstChild(), true));
				}
				// isError becomes true only when the template element has text. Only then is a
				// form produced; otherwise the request ends without writing anything. Print mode
				// reads template_prn_file and edit mode reads template_file, both from the data as
				// fetched, before the extra nodes were added.
				String templateFile="";
				if(editType.equalsIgnoreCase("P"))
				{
					Node templateFileNode = new E12GenericUtility().parseString(DBDataStr).getElementsByTagName("template_prn_file").item(0);
					if(templateFileNode!=null && templateFileNode.getFirstChild()!=null)
					{
						templateFile=templateFileNode.getFirstChild().getNodeValue();
						isError=true;
					}
				}else
				{
					Node templateFileNode = new E12GenericUtility().parseString(DBDataStr).getElementsByTagName("template_file").item(0);
					if(templateFileNode!=null && templateFileNode.getFirstChild()!=null)
					{
						templateFile=templateFileNode.getFirstChild().getNodeValue();
						isError=true;
					}
				}

				// Adds an empty action node, an empty message node and maxdomid holding the last
				// domID found above; if no Detail element matched, maxdomid reads null.
				Node popupNode = detailDom.getElementsByTagName("Header0").item(0);
				if (popupNode.getNodeType() == Node.ELEMENT_NODE && popupNode.getNodeName().startsWith("Header0"))
				{
					popupNode.appendChild(popupNode.getOwnerDocument().importNode(new E12GenericUtility().parseString("<action/>\n").getFirstChild(), true));
					popupNode.appendChild(popupNode.getOwnerDocument().importNode(new E12GenericUtility().parseString("<maxdomid>" + domID + "</maxdomid>\n").getFirstChild(), true));
					popupNode.appendChild(popupNode.getOwnerDocument().importNode(new E12GenericUtility().parseString("<message/>\n").getFirstChild(), true));
				}
				// A Document node keeps its XML declaration here, because serializeDom leaves it
				// out only for element nodes.
				DBDataStr = serializeDom (detailDom);
				if (DBDataStr.indexOf ("&amp;#176;") != -1)
				{
					DBDataStr = replaceAll (DBDataStr);
				}
				
				BaseLogger.log ("3", userInfo, null, "\nxmlData :[" + DBDataStr + "]");
				BaseLogger.log ("3", userInfo, null, "\neditType :[" + editType + "]");
				
				if (isError)
				{
					if(editType.equalsIgnoreCase("E"))
					{
					String tempXMLData = "";
					String xmlString = "";
					String targetHtmlForm="";
					String responseUrl="";
					// The themed stylesheet is looked up as <template>.xsl; when it is absent, the
					// XForms template route below is taken.
					String modifiedTemplateFile = templateFile + ".xsl";
					
					BaseLogger.log("3", userInfo, null, "xslFileName[" + modifiedTemplateFile + "]");
					String targetDir = CommonConstants.APPLICATION_CONTEXT + File.separator+"temp";
					String xslFilePath = getXSLFileName (modifiedTemplateFile);
					
					BaseLogger.log("3", userInfo, null, "xslFilePath:" + xslFilePath);
					if (xslFilePath == null)
					{
							// Loads <xforms dir><template>.xhtml and inserts the data into every
							// xf:instance whose id is DBDATA, compared without regard to case.
							String templateFilepath = xformFilePath+templateFile+".xhtml";
							
							BaseLogger.log("3", userInfo, null, "xformFilePath:" + xformFilePath);
							BaseLogger.log("3", userInfo, null, "templateFilepath:" + templateFilepath);
							
							String templateXhtmlStr = new E12GenericUtility().readFile (templateFilepath);
							Document templateDataDom = new E12GenericUtility().parseString (templateXhtmlStr);
							NodeList xfInstanceNodeList = templateDataDom.getElementsByTagName("xf:instance");
							int xfInstanceNodeListLen = xfInstanceNodeList.getLength();
							
							BaseLogger.log("3", userInfo, null, "xfInstanceNodeListLen [" + xfInstanceNodeListLen + "]");
							for(int ctr=0;ctr<xfInstanceNodeListLen;ctr++)
							{
								Node xfInstanceNode = xfInstanceNodeList.item(ctr);
								String id = xfInstanceNode.getAttributes().getNamedItem("id").getNodeValue();
								if("DBDATA".equalsIgnoreCase (id))
								{
									BaseLogger.log("3", userInfo, null, "Setting node value");
										// The first child of the parsed data document, together
										// with its whole subtree, is imported into the template's
										// DOM and appended to the instance.
										xfInstanceNode.appendChild(xfInstanceNode.getOwnerDocument().importNode(new E12GenericUtility().parseString(DBDataStr).getFirstChild(), true));
									BaseLogger.log("3", userInfo, null,"Data \n "+ new E12GenericUtility().serializeDom(xfInstanceNode));
								}
							}
							// A random int is appended so each request writes its own copy; since
							// nextInt can be negative, template 'emp' may become 'emp-12345'.
							String xhtmlFile = templateFile+new Random().nextInt ();
							
							String templateDataStr = new E12GenericUtility().serializeDom(templateDataDom);
							String filepath = xformFilePath+xhtmlFile+".xhtml";
							
							// The redirect points to /ops/xforms/<name> on the XFORM-port host,
							// without the .xhtml suffix that the file on disk has.
							xformIP = xformIP+"/ops/xforms/"+xhtmlFile;
							new E12GenericUtility().writeToFile (templateDataStr, filepath);
							
							responseUrl=xformIP;
							response.setContentType("text/xml");
					}
					else
					{
					// Transforms the data with the themed XSL, writes the result to
					// APPLICATION_CONTEXT/jsp/<template>.html and redirects to it on the request's
					// own port; every request for the same template reuses that one file name.
					xmlString = new E12GenericUtility().transformToString (xslFilePath, DBDataStr,targetDir,"Output",".html");
					
					BaseLogger.log("3", userInfo, null, "After Transform to String xmlString:" + xmlString);
					
					targetHtmlForm=CommonConstants.APPLICATION_CONTEXT+ File.separator+"jsp"+File.separator+templateFile+".html";
					responseUrl=xslFormIp +"/ibase/jsp/"+templateFile+".html";
				
					new E12GenericUtility().writeToFile (xmlString, targetHtmlForm);
					response.setContentType ("text/xml; charset=" + CommonConstants.ENCODING);
					response.setHeader ("Cache-Control", "no-cache");
					request.setAttribute ("xslOutput", xmlString.toString ());
					}
					BaseLogger.log("3", userInfo, null, "html page responseUrl " +responseUrl);
					// Reached from both edit sub-branches, with responseUrl set by whichever one
					// ran.
					response.sendRedirect(responseUrl);
			}
				else if(editType.equalsIgnoreCase("P"))
						{
					String xmlString = "";
					String targetHtmlForm="";
					String responseUrl="";
					String targetDir=CommonConstants.APPLICATION_CONTEXT + File.separator+"temp";
					ServletOutputStream outputStream = null;
					byte byteArray[]=null;
					
					ValidateXMLInput vxi = new ValidateXMLInput();
					BaseLogger.log("3", userInfo, null, "tester xformXslFilePath:" + xformXslFilePath+",templateFile"+templateFile+",Application context:"+CommonConstants.APPLICATION_CONTEXT);
					
                     // The print path looks up the same themed-XSL location as the edit path,
                     // keyed by the print template name.
                     String xslFilePath = getXSLFileName (templateFile+ ".xsl");
					
					BaseLogger.log("3", userInfo, null, "tester xslFilePath:" + xslFilePath);
					// With no themed XSL, ValidateXMLInput.validate gets the xformXSL stylesheet
					// and the data. The file name it returns is read byte by byte into memory and
					// written straight to the response.
					if (xslFilePath == null)
					{
						String outputFileName=vxi.validate(xformXslFilePath+templateFile+".xsl", DBDataStr,CommonConstants.APPLICATION_CONTEXT + File.separator+"temp", "xform", ".html");
						BaseLogger.log("3", userInfo, null, "outputFileName:" + outputFileName);
						FileInputStream fis=new FileInputStream(outputFileName);
						ByteArrayOutputStream baos=new ByteArrayOutputStream();
						int i=-1;
						// The finally block closes the input stream even when a read fails.
						try{
						while((i=fis.read())!=-1){
							baos.write(i);
						}
						}finally{
							fis.close();
						}
						byteArray=baos.toByteArray();
						
						// The buffer is sized before getOutputStream and before any write, as the
						// servlet API requires, so the whole page fits in one buffer.
						response.setBufferSize(byteArray.length);
						response.setHeader ("Cache-Control", "no-cache");
						outputStream = response.getOutputStream();
						outputStream.write(byteArray);
						outputStream.flush();
						outputStream.close();
						// Returning here skips the themed-XSL handling below.
						return;
					}
					// Same transform, write and redirect as the edit path, sharing the
					// jsp/<template>.html target name.
					xmlString = new E12GenericUtility().transformToString (xslFilePath, DBDataStr,targetDir,"Output",".html");
					
					BaseLogger.log("3", userInfo, null, "After Transform to String xmlString:" + xmlString);
				
					targetHtmlForm=CommonConstants.APPLICATION_CONTEXT+File.separator+"jsp"+File.separator+templateFile+".html";
					responseUrl=xslFormIp +"/ibase/jsp/"+templateFile+".html";
					new E12GenericUtility().writeToFile (xmlString, targetHtmlForm);
					response.setContentType ("text/xml; charset=" + CommonConstants.ENCODING);
					response.setHeader ("Cache-Control", "no-cache");
					request.setAttribute ("xslOutput", xmlString.toString ());
					response.sendRedirect(responseUrl);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			BaseLogger.log("0", null, null, "Exception: [ITMXformEditServlet]: " + e);
		}
	}

	/**
	 * Builds a JNDI context from the properties AppConnectParm supplies; an ITMException is
	 * rethrown as it is, and any other failure is wrapped in one.
	 */
	protected InitialContext getInitialContext () throws ITMException
	{
		InitialContext ctx = null;
		try
		{
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty ());
		}
		catch (ITMException itme)
		{
			BaseLogger.log ("0", null, null, "ITMException :[ITMXformEditServlet] :getInitialContext :==>");
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log ("0", null, null, "Exception :[ITMXformEditServlet] :getInitialContext :==>");
			throw new ITMException(e);
		}
		return ctx;
	}

	/**
	 * Looks up a new MasterStatefulRemote, gives it the session user, validates chgStr with
	 * VAL_DATA when one is given, and fetches the detail XML for objName and pkValues in editFlag
	 * mode. doPost passes an empty chgStr, so for it the result is the bare detail XML.
	 */
	protected String getXMLDataForDetail (String objName, String objContext, String editFlag, String pkValues, String chgStr, String argFieldValues, HttpSession sess, String editorId,String reqParamStr) throws ITMException
	{

		String retXMLStr = null;
		MasterStatefulRemote masterRem = null;
		try
		{
			// The JNDI context is looked up once and then reused from the ctx field.
			if( ctx == null)
				ctx = getInitialContext();
			UserInfoBean userInfo = (UserInfoBean)sess.getAttribute("USER_INFO");
			if (masterRem == null)
			{	
				masterRem = (MasterStatefulRemote)ctx.lookup("ibase/MasterStatefulEJB/remote");
				// In every mode except V the bean is stored in the session under editorId; doPost
				// passes an empty editorId.
				if(!editFlag.equals("V"))
				{
					sess.setAttribute(editorId, masterRem);
				}
				if (userInfo != null)
				{
					masterRem.setUserInfo(userInfo);
				}
				else
				{
					retXMLStr = Messages.getString("ITMXformEditServlet_userInfoNotInSession");
				}
			}
			if (userInfo != null)
			{
				String valXMLStr = "";
				if (chgStr != null && chgStr.length () > 0)
				{
					valXMLStr = masterRem.validateAndPerformAction(chgStr, "VAL_DATA");
				}
				BaseLogger.log("3", userInfo, editorId, "getXMLDataForDetail()==>valXMLStr:" + valXMLStr);
				// With no chgStr, valXMLStr stays empty and counts as valid; any <Errors> text
				// makes the validation XML the returned result.
				boolean isValid = valXMLStr.indexOf ("<Errors>") == -1;
				if (isValid)
				{
					// Cuts as many leading characters as the exact declaration built from the
					// user's encoding has, e.g. 38 characters for UTF-8, whenever '<?xml version='
					// appears anywhere in the text.
					valXMLStr = valXMLStr.indexOf("<?xml version=") != -1 ? valXMLStr.substring(("<?xml version='1.0' encoding='" + userInfo.getCharEnc() + "'?>").length()) : valXMLStr;
					if (reqParamStr != null && reqParamStr.trim().length() > 0)
					{
						masterRem.setRequestParamStr(reqParamStr.trim());
					}
					retXMLStr = masterRem.getDetailXMLDomString(objName, objContext, editFlag, pkValues, argFieldValues);
					retXMLStr = retXMLStr.indexOf("<?xml version=") != -1 ? retXMLStr.substring(("<?xml version='1.0' encoding='" + userInfo.getCharEnc() + "'?>").length()) : retXMLStr;
					if (chgStr != null && chgStr.length () > 0)
					{
						// With changes, the validation result and the detail XML are wrapped
						// together under Data, behind a new declaration.
						retXMLStr = "<?xml version='1.0' encoding='" + userInfo.getCharEnc() + "' ?><Data><ValData>"+valXMLStr+"</ValData>"+retXMLStr+"</Data>";
					}
					// Clears the request parameter string on the bean after the fetch.
					masterRem.setRequestParamStr(null);
				}
				else
				{
					retXMLStr = valXMLStr ;
				}
			}
			else
			{
		retXMLStr = Messages.getString("ITMXformEditServlet_userInfoNotInSession");
			}
			if (masterRem != null)
			{
				if (editFlag.equals("V"))
				{
					masterRem.remove() ;
					masterRem = null;
				}
			}
		}
		catch (ITMException itme)
		{
			// Records INVALID_DETAIL_DATA as ERR_MSG in the session before the failure is passed
			// up.
			sess.setAttribute("ERR_MSG", "INVALID_DETAIL_DATA");
			BaseLogger.log("0", null, editorId, "ITMException :ITMXformEditServlet :getXMLDataForDetail :==>");
			throw itme;
		}
		catch (Exception e)
		{
			sess.setAttribute("ERR_MSG", "INVALID_DETAIL_DATA");
			BaseLogger.log("0", null, editorId, "Exception :ITMXformEditServlet :getXMLDataForDetail :==>");
			throw new ITMException(e);
		}
		finally
		{

			// On every path, a bean still referenced here is removed before the method returns; a
			// failure to remove it is wrapped in ITMException.
			try
			{
					if (masterRem != null)
					{
						 masterRem.remove() ;
						 masterRem = null;
					}
			}
			catch(Exception e)
			{
					throw new ITMException(e);
			}
		}
		BaseLogger.log("2", null, editorId, "[ITMXformEditServlet] Returning Data from getXMLDataForDetail :[" + retXMLStr + "]");
		return retXMLStr;
	}

	/**
	 * Replaces each &amp;#176; with &#176;, resuming the search just past each match, e.g.
	 * 'a&amp;#176;b' becomes 'a&#176;b'; text without the pattern comes back unchanged.
	 */
	private static String replaceAll (String xmlStr)
	{
		
		String pattern = "&amp;#176;";
		String patternReplace="&#176;";
		int start = 0;
		int end = 0;
		StringBuffer result = new StringBuffer ();
		while ((end = xmlStr.indexOf (pattern, start)) >= 0)
		{
			result.append (xmlStr.substring (start, end));
			result.append (patternReplace);
			start = end + pattern.length ();
		}
		result.append (xmlStr.substring (start));
		return result.toString ();
	}
	
	
	/**
	 * Replaces every occurrence of pattern with &amp;#176;; doPost passes U+FFFD. pattern must not
	 * be empty, because indexOf would then keep matching at the same start.
	 */
	private static String replaceAll (String xmlStr, String pattern)
	{
		int start = 0;
		int end = 0;
		StringBuffer result = new StringBuffer ();
		while ((end = xmlStr.indexOf (pattern, start)) >= 0)
		{
			result.append (xmlStr.substring (start, end));
			result.append ("&amp;#176;");
			start = end + pattern.length ();
		}

		result.append (xmlStr.substring (start));

		return result.toString ();
	}
	
	/**
	 * Uses a default identity Transformer that writes CommonConstants.ENCODING and decodes the
	 * bytes with that same encoding; only element nodes are written without an XML declaration.
	 */
	private String serializeDom (Node dom) throws ITMException
	{
		String retString=null;
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream ();
			Transformer serializer = TransformerFactory.newInstance ().newTransformer ();
			if (dom.getNodeType () == Document.ELEMENT_NODE)
				serializer.setOutputProperty (OutputKeys.OMIT_XML_DECLARATION, "yes");
			serializer.setOutputProperty(OutputKeys.ENCODING,CommonConstants.ENCODING);
			
			serializer.transform (new DOMSource (dom), new StreamResult (out));
			  retString = out.toString (CommonConstants.ENCODING);

			out.flush();
			out.close();
			out=null;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :ITMXformEditServlet : : serializeDom :" + e);
			throw new ITMException(e);
		}
		return retString;
	}

	
	/**
	 * Returns the absolute path of fileName inside <defaultPath>/xsl/<THEME>, or null when no such
	 * file exists, and callers take null as the signal to fall back. The theme directory is
	 * created when missing, but mkdir makes only that last level.
	 */
	private String getXSLFileName(String fileName) throws ITMException
	{ 		
		BaseLogger.log("2", null, null, "getXSLFileName:fileName: " + fileName);
		
		String retFileName = null;
		try
		{ 
			String defaultPath = null;
			if(CommonConstants.APPLICATION_CONTEXT!=null)
			{
				// APPLICATION_CONTEXT is joined to webitm with no separator, so it must already
				// end in one for the path to resolve.
				defaultPath = CommonConstants.APPLICATION_CONTEXT+"webitm";
				BaseLogger.log("3", null, null, "default Application context path:" +defaultPath);
	
			}else
			{
				defaultPath = ".." + File.separator + "webapps" + File.separator + "ibase"+ File.separator+ "webitm"+File.separator;
			}
			if (!(new File(defaultPath+ File.separator + "xsl" + File.separator+CommonConstants.THEME)).exists())
			{
				(new File(defaultPath+ File.separator + "xsl" + File.separator+CommonConstants.THEME)).mkdir();
			}
			File xslFile = new File(defaultPath+ File.separator + "xsl" + File.separator+CommonConstants.THEME, fileName);
			BaseLogger.log("3", null, null, "xslFile exists :"+xslFile.exists());
			if (xslFile.exists())
			{
				retFileName = xslFile.getAbsolutePath();
			}
			else
			{
				BaseLogger.log("3", null, null, "Default file not found @ " + xslFile.getAbsolutePath());
			}
		}
		catch (Exception e)
		{
			throw new ITMException (e);
		}
		return retFileName;
	}
	
}
