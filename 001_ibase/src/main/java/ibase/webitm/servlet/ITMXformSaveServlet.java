/*
 * Handles posts from an XML form client and answers with XML text. doPost branches on the Action
 * parameter. expr_process.SAVE hands request parameters to XML2DBEJB through saveXformXMLData.
 * updateXSL writes posted XSL text into the deployed webitm/xsl/Standard folder. Any other value,
 * including none, reads the raw body as an XML document, cuts the Detail markup before </Header0>,
 * reads an action element written as object.ACTION, and sends SAVE to a remote MasterStateful bean
 * followed by updateStatusDom, ITEMCHANGE to getItemChangeStr for the post_item_change event, and
 * POPHELP to getPopHelp, which builds a pick list from PopUpEJB rows.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.EventManagerEJB;
import ibase.webitm.ejb.EventManagerRemote;
import ibase.webitm.ejb.MasterStatefulRemote;
import ibase.webitm.ejb.PopUpEJB;
import ibase.webitm.ejb.XML2DBEJB;
import ibase.webitm.utility.ITMException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ITMXformSaveServlet extends HttpServlet
{
	protected InitialContext ctx = null;
	/**
	 * Shared by all requests this servlet instance serves. The helper methods pass it to
	 * BaseLogger.log. doPost and getPopHelp declare locals named userInfo that hide it, so what
	 * those methods assign never reaches this field.
	 */
	UserInfoBean userInfo = null;	
	
	/**
	 * GET requests take the same path as POST, so the Action parameter and the other parameters
	 * may come from the query string.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		doPost(request, response);
	}
	
	/**
	 * Writes the reply itself. An ITMException from any branch is sent back as its message in a
	 * text/html body, while any other exception is only printed and logged, so the client gets no
	 * body from this servlet in that case. The finally block releases the MasterStateful bean if
	 * the SAVE branch looked one up.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		

		UserInfoBean userInfo = null;
		BaseLogger.log("2", userInfo, null, "********************In ITMXformSaveServlet********************");
		
		MasterStatefulRemote masterStateful = null;

		try
		{
			ServletOutputStream 	outputStream 		= null;			
			HttpSession 			sess 				= null;
			StringBuffer 			buffer 				= new StringBuffer();
			StringBuffer			tagVal				= new StringBuffer();
			String 					xmlData 			= null;
			String					responseStr			= null;
								
			String 					loginCode 			= null;
			String 					action 				= null;
			String 					objName 			= null;
			String					userId				= null;
			String					siteCode			= null;
			String					editType			= null;
			String 					tranId				= null;
			String					exprNo				= null;
			String					operationNo			= null;
			String					stepTemplate		= null;
			String					dataStr				= null;
			
			HashMap<String,String>  xformMap		 	= new HashMap<String,String>();		
			HashSet detKeySet		 	= new HashSet(); 
			
			String actionEle=request.getParameter("Action");
			sess = request.getSession();
			userInfo = (UserInfoBean)sess.getAttribute("USER_INFO");
			BaseLogger.log("3", userInfo, null, "\n sess.getId()............... :"+sess.getId());
			// equalsIgnoreCase returns false for a null argument, so a request without an Action
			// parameter fails both this test and the updateXSL test and is handled as a raw XML
			// body.
			if("expr_process.SAVE".equalsIgnoreCase(actionEle))
			{
				tranId			= request.getParameter("tranId");
				exprNo			= request.getParameter("exprNo");
				operationNo		= request.getParameter("operationNo");
				stepTemplate	= request.getParameter("stepTemplate");
				dataStr			= request.getParameter("xmlStr");
				responseStr				= saveXformXMLData(tranId,exprNo,operationNo,stepTemplate,dataStr,userInfo);
				// Lets a browser page from any origin read this reply.
				response.setHeader("Access-Control-Allow-Origin", "*");
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				PrintWriter out = response.getWriter();
				out.write(responseStr);
				BaseLogger.log("3", userInfo, null, "Status Message:"+responseStr);
				out.flush();
				out.close();
			}else if(!"updateXSL".equalsIgnoreCase(actionEle)){ 
				
				// getContentLength returns -1 when the length is unknown, and the sign flip turns
				// that into 1. Only a declared length of zero skips reading, which leaves the
				// buffer empty.
				int tmp = request.getContentLength();

				if (tmp != 0){
					if(tmp < 0){
						tmp = -tmp;
					}
					buffer.setLength(tmp);
					String encoding = CommonConstants.ENCODING;
					Reader r;
					// With no configured encoding the reader falls back to the platform default
					// charset.
					if (encoding == null)
						r = new InputStreamReader(request.getInputStream());
					else
						r = new InputStreamReader(request.getInputStream(), encoding);
					
					// openBrac counts the tags dropped so far. After two tags are dropped, each
					// '<' starts a fresh tagVal. Every character outside the dropped tags,
					// including text between them, goes to the buffer unchanged.
					int i, openBrac=0, closeBrac=0;
					for (i = r.read() ; i > -1 ; i = r.read())
					{
						switch (i)
						{
							// If the body opens with an XML declaration and then a root start tag,
							// those are the two tags that are dropped.
							case '<':
								if(openBrac >= 2)
								{
									tagVal	= new StringBuffer("");
									buffer.append((char)i);
									tagVal.append((char)i);
								}
								else 
								{
									// the first two tags are skipped up to their closing bracket
									while(i != '>' && i > -1)
									{
										i =	r.read();
										
									}
									// Counted after the inner loop has consumed the '>' or reached
									// end of stream. At end of stream i is -1, the next read also
									// returns -1, and the outer loop ends.
									openBrac++;
								}
								break;

							default :
									buffer.append((char)i);
									tagVal.append((char)i);
									break;

						}
					}
					
				}

				// A fixed <DocumentRoot> start tag takes the place of the dropped tags. trim()
				// removes the padding and the surrounding whitespace.
				dataStr = "<DocumentRoot>"+buffer.toString().trim(); 
				String userInfostr = null;
					int headerIndex =0;
					int userInfostartIndex=0; 
					int userInfoEndIndex=0;
					// Both indexes stay 0 when their tag is missing. dataStr always starts with
					// "<DocumentRoot>", so a real match can never be at 0, and 0 serves as "not
					// found" in the test below.
					if (dataStr.indexOf("<UserInfo>") != -1)
				    {
						userInfostartIndex = dataStr.indexOf("<UserInfo>");
						userInfoEndIndex = dataStr.indexOf("</UserInfo>");
				    }
				if (dataStr.indexOf("</Header0>") != -1)
				{
					headerIndex = dataStr.indexOf("</Header0>");
				}
				// strip the UserInfo block out of the data string
				if(headerIndex != 0 && userInfostartIndex != 0)
				{
					// detailData holds the text before <UserInfo> and headerData the text after
					// </UserInfo>, so "A<UserInfo>u</UserInfo>B" becomes "AB". The block is cut
					// only when </Header0> is present as well.
					String detailData = dataStr.substring(0, userInfostartIndex);
					String headerData = dataStr.substring(userInfoEndIndex +"</UserInfo>".length(), dataStr.length());
					userInfostr = dataStr.substring(userInfostartIndex, (userInfoEndIndex +"</UserInfo>".length()));
					dataStr = detailData+ headerData;
				}
				// This copy of the whole document, without UserInfo, is what updateStatusDom
				// parses after a SAVE.
				BaseLogger.log("3", userInfo, null, "\n dataStr :["+ dataStr+"]");
				
				int index =buffer.indexOf("</Header0>");
				// xmlData is cut from the raw buffer, not from dataStr. It runs from the first
				// "<Detail1" up to, but not including, the first "</Header0>", so it can hold
				// several sibling Detail elements and is always wrapped in <Root>...</Root> before
				// parsing. If either marker is missing, substring throws and the generic catch
				// only logs it.
				xmlData = buffer.substring(buffer.indexOf("<Detail1"), index).trim();
				if(xmlData.indexOf("\ufffd") !=-1)//issue related to Encoding
		        {
			       // Each U+FFFD character, which a decoder emits for bytes it cannot map, is
			       // swapped for the fixed text that replaceAll writes.
			       xmlData = replaceAll(xmlData,"\ufffd");
		        }
				BaseLogger.log("3", userInfo, null, "\n xmlData :["+ xmlData+"]");
						
				sess = request.getSession();
				
				BaseLogger.log("3", userInfo, null, "\n sess.getId()............... :"+sess.getId());
				
				// When the session has no user, siteCode and userId stay null, and null is what
				// the SAVE branch puts in the user array for processRequest.
				userInfo = (UserInfoBean)sess.getAttribute("USER_INFO");
				if(userInfo != null)
				{
					siteCode	= userInfo.getSiteCode();
					userId 		= userInfo.getLoginCode();
				}
				
				Document doc = new E12GenericUtility().parseString("<Root>" + xmlData + "</Root>");
			
				// If several action elements carry text, the last one wins.
				NodeList nodeList = doc.getElementsByTagName("action");
				int nodeListLen = nodeList.getLength();
				BaseLogger.log("3", userInfo, null, "actionListLength [" + nodeListLen + "] ");
				String colData = null;
				for(int ctrPrnt=0; ctrPrnt < nodeListLen; ctrPrnt++)
				{
					Node currentNode = nodeList.item(ctrPrnt);
					if(currentNode.getNodeName().equalsIgnoreCase("action") && currentNode.getFirstChild() != null)
					{
						colData = currentNode.getFirstChild().getNodeValue();
						BaseLogger.log("3", userInfo, null, "colData [" + colData + "] ");
					}
				}
				
				// An action text such as "abc.SAVE" gives objName "abc" and action "SAVE".
				// Everything after the first dot is the action, so "a.b.SAVE" yields "b.SAVE",
				// which matches no branch and leaves responseStr null; getBytes below then throws.
				// Without an action element colData is null, and without a dot substring(0, -1)
				// throws. In each case the outer catch only logs.
				objName = colData.substring(0, colData.indexOf("."));
				action = colData.substring(colData.indexOf(".") + 1, colData.length());
				BaseLogger.log("3", userInfo, null, "objName [" + objName + "] ");
				BaseLogger.log("3", userInfo, null, "action [" + action + "] ");
			
				if((action.equalsIgnoreCase("SAVE"))){
					
					String retData = null;
					String editFlag = "E";
					String prcInstId = "";
					String xformData = "<Root>" + xmlData + "</Root>";
					String refId = "";
					String pkValues = "";
					String retString = null;
					String templateFile = null;
					Document detailDom = new E12GenericUtility().parseString(xformData);
					Node templateFileNode = detailDom.getElementsByTagName("template_file").item(0);
					if((templateFileNode != null) && (templateFileNode.getFirstChild() != null))
					{
						templateFile = templateFileNode.getFirstChild().getNodeValue();
					}
					
					doc = new E12GenericUtility().parseString("<Root>" + xmlData + "</Root>");
			
					// pkValues ends as the dbID of the last Detail1 that has a child. A Detail1
					// without a dbID attribute makes getNamedItem return null, and the call
					// throws.
					nodeList = doc.getElementsByTagName("Detail1");
					int detailNodeListLen = nodeList.getLength();
					BaseLogger.log("3", userInfo, null, "detailNodeListLen [" + detailNodeListLen + "] ");
					String dbID = null;
					String id = null;
					Node currentNode = null;
					for(int ctrPrnt=0; ctrPrnt < detailNodeListLen; ctrPrnt++)
					{
						currentNode = nodeList.item(ctrPrnt);
						if((currentNode != null) && (currentNode.getFirstChild() != null))
						{
							dbID = currentNode.getAttributes().getNamedItem("dbID").getNodeValue();
							pkValues = dbID;
							BaseLogger.log("3", userInfo, null, "pkValues:: [" + pkValues + "] ");
						}
						
					}
					NodeList attrbNodeList = detailDom.getElementsByTagName("attribute");   
					nodeListLen = attrbNodeList.getLength();
					BaseLogger.log("3", userInfo, null, "attrbNodeListLen [" + nodeListLen + "] ");
					// Sets the save flag on every attribute element. Status N becomes updateFlag
					// A, an existing updateFlag D is kept, and anything else becomes E, so status
					// O with updateFlag N is sent as E. status must be present, and updateFlag too
					// unless status is N, or the lookup throws.
					for(int ctrPrnt=0; ctrPrnt < nodeListLen; ctrPrnt++)
					{
						Node currNode = attrbNodeList.item(ctrPrnt);
						if(currNode.getAttributes().getNamedItem("status").getNodeValue().equalsIgnoreCase("N"))
						{   
							((Element)currNode).setAttribute("updateFlag","A");
						}
						else if (currNode.getAttributes().getNamedItem("updateFlag").getNodeValue().equalsIgnoreCase("D"))
							((Element)currNode).setAttribute("updateFlag","D"); 
						else
							((Element)currNode).setAttribute("updateFlag","E");
					}
					String saveStr = new E12GenericUtility().serializeDom(detailDom);	
					BaseLogger.log("3", userInfo, null, "callProcessRequest for LoginCode :[" + loginCode + "] \n data.length() :[" + saveStr.length() + "]" );
					// Builds the Header0 block that processRequest receives: object and page
					// contexts of 1, save level 1, no forced save, and the primary key taken from
					// the Detail1 dbID.
					StringBuffer dataBuff = new StringBuffer("<Root>");
					dataBuff.append("<Header0>");
					dataBuff.append("<objName><![CDATA["+objName+"]]></objName>");
					dataBuff.append("<pageContext><![CDATA[1]]></pageContext>");
					dataBuff.append("<objContext><![CDATA[1]]></objContext>");
					dataBuff.append("<editFlag><![CDATA["+editFlag+"]]></editFlag>");
					dataBuff.append("<focusedColumn><![CDATA[]]></focusedColumn>");
					// editFlag holds the same interned "E" literal it is compared with, so the ==
					// test is true and the action sent is EDIT.
					dataBuff.append("<action><![CDATA["+(editFlag == "E" ? "EDIT" : "SAVE" )+"]]></action>");
					dataBuff.append("<elementName><![CDATA[]]></elementName>");
					dataBuff.append("<keyValue><![CDATA[1]]></keyValue>");
					dataBuff.append("<pkValues><![CDATA["+pkValues+"]]></pkValues>");
					dataBuff.append("<taxKeyValue><![CDATA[]]></taxKeyValue>");
					dataBuff.append("<saveLevel><![CDATA[1]]></saveLevel>");
					dataBuff.append("<forcedSave><![CDATA[false]]></forcedSave>");
					dataBuff.append("<taxInFocus><![CDATA[false]]></taxInFocus>");
					dataBuff.append("<description>Header0 members</description>");
					dataBuff.append("</Header0>");
					
					E12GenericUtility genericUtility = new E12GenericUtility();
					// The flagged document is reparsed and its Root element serialized. Only the
					// markup between the first "<Root>" and the first "</Root>" is appended, so
					// the Detail elements sit directly under the new Root, after Header0.
					Document temp = genericUtility.parseString(saveStr);
					Node detailNode = temp.getElementsByTagName("Root").item(0);
					if(detailNode != null)
					{						
						String strDetNode = genericUtility.serializeDom(detailNode);
						
						dataBuff.append((strDetNode.substring(strDetNode.indexOf("<Root>")+ (new String("<Root>")).length(), strDetNode.indexOf("</Root>"))).trim());
						
					}
					dataBuff.append("</Root>");
					
					BaseLogger.log("3", userInfo, null, "Data generated after parsing :\n[\n"+dataBuff.toString()+"\n]");
					
					AppConnectParm appConnect = new AppConnectParm();
					InitialContext ctx = new InitialContext(appConnect.getProperty());
					
					// The bean is found by JNDI using the connection properties from
					// AppConnectParm and is released in the outer finally block.
					masterStateful = (MasterStatefulRemote)ctx.lookup("ibase/MasterStatefulEJB/remote");
					
					BaseLogger.log("3", userInfo, null, "Invoking MasterStateful processRequest.......");
					
					// The login code fills the first slot of the user array and the second is
					// empty.
					retString = masterStateful.processRequest(new String[] {userId,""}, "", true, dataBuff.toString(), false, null);
					BaseLogger.log("3", userInfo, null, "Return string from MasterStateful processRequest :[" + retString + "]");
					
					int startIndex =0;
					int endIndex=0;
					if(retString.indexOf("<message>") == -1 && retString.indexOf("<Detail>") == -1)
					{					
						responseStr = "<Root><message><![CDATA[ Transaction [" + retString + "] Saved ]]></message>"+
								"</Root>";
					}
					else
					{					
						if(retString.indexOf("<TranID>") != -1)
						{
							startIndex = retString.indexOf("<TranID>") + (new String("<TranID>")).length();
							 endIndex = retString.indexOf("</TranID>");
						}
						else
						{
							startIndex = retString.indexOf("<Detail>") + (new String("<Detail>")).length();
							endIndex = retString.indexOf("</Detail>");
						}
						responseStr = "<Root><message><![CDATA[ Transaction [" + retString.substring(startIndex, endIndex) + "] Saved ]]></message>"+
							"</Root>";
						
					}
					// The reply to the client is dataStr, the document as received minus UserInfo.
					// updateStatusDom returns it with saved rows marked, deleted rows removed and
					// its message element filled.
					responseStr=updateStatusDom(dataStr, retString);
					BaseLogger.log("3", userInfo, null, "responseStr"+responseStr);
				}
				else if(action.equalsIgnoreCase("ITEMCHANGE"))
				{
					// Passes the session so the event manager can be kept there between calls.
					responseStr = getItemChangeStr(objName, xmlData,sess);
				}
				else if(action.equalsIgnoreCase("POPHELP"))
				{
					// Needs the request to reach the session user, whose transaction database
					// configures the pick list.
					responseStr = getPopHelp(objName, xmlData, request);

				}	
				
				byte[] byteArray = new byte[1];

				// getBytes without an argument encodes with the platform default charset.
				byteArray = responseStr.getBytes();
				
				response.setContentType("text/xml;charset=" + CommonConstants.ENCODING);
				// The buffer is sized before any write, so the whole reply fits in one buffer.
				response.setBufferSize(byteArray.length);
				
				outputStream = response.getOutputStream();
				outputStream.write(byteArray);
				
				outputStream.flush();
				outputStream.close();

			
			}
			else
			{
				// For handling updateXSL action inside Xq form...
				String templateName = "";
				String templateLoc = "";
				String templateXsl = "";
				// file_location is only logged; the target folder is always the fixed xsl folder
				// below.
				templateName = request.getParameter("file_name");
				templateLoc = request.getParameter("file_location");
				templateXsl = request.getParameter("xsl_data");
				BaseLogger.log("3", userInfo, null, "templateXsl String:[" + templateXsl + "]");
				try
				{
					String destFolderPath = templateLoc;
					BaseLogger.log("3", userInfo, null, "destFolderPath:" + destFolderPath);
					// only the file name is used so that the file stays inside the xsl folder
					if(templateName != null)
					{
						// For example "../x.xsl" becomes "x.xsl". A missing file_name leaves
						// templateName null, and the path then ends in the text "null".
						templateName = new File(templateName).getName();
					}
					destFolderPath = getXslFolderPath("webitm/xsl/Standard/") + templateName;
					BaseLogger.log("3", userInfo, null, "modified destFolderPath:" + destFolderPath);
					// FileWriter replaces any existing file of that name and writes in the
					// platform default charset, and a newline follows the XSL text. Failures,
					// including a missing xsl_data parameter, are only logged, and no reply body
					// is written.
					FileWriter fw = new FileWriter(new File(destFolderPath));
					BufferedWriter buffWrite = new BufferedWriter(fw);
					buffWrite.write(templateXsl);
					buffWrite.newLine();
					buffWrite.close();
				}
				catch(Exception e)
				{
					BaseLogger.log("0", userInfo, null, "Exception in writing xsl files:updateXSL: " + e.getMessage());
				}
			}
		}
		catch(ITMException item)
		{
			item.printStackTrace();
			try
			{
				// The ITMException message becomes the whole text/html body, marked not to be
				// cached.
				String itmExpMsg = item.getMessage();
				response.setHeader("Cache-Control", "no-cache");
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				response.getWriter().write(itmExpMsg);
				response.getWriter().flush();
				response.getWriter().close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			BaseLogger.log("0", userInfo, null, "Exception: ITMXformSaveServlet : " + e);
		}
		finally
		{
			try
			{
				// remove() ends the stateful bean's session, on success and on failure alike.
				if(masterStateful != null)
				{
					masterStateful.remove();
					masterStateful = null;
				}

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handles ITEMCHANGE. It finds the row whose column changed, rebuilds that row as flat XML,
	 * runs the post_item_change system event on it, and returns the event's Detail markup headed
	 * by the step template and the row domID. Any exception is logged, and the method returns
	 * whatever responseStr holds at that point, which is null if the failure came before the event
	 * call.
	 */
	private String getItemChangeStr(String objName, String xmlData, HttpSession session)
	{
		String responseStr = null;
		String domID =null;
		String objCtx = null;

		try
		{
			// hdrData runs from the start of xmlData through the first </Detail1>, so it carries
			// the first Detail1 element, which is later sent as the header row.
			String hdrData = xmlData.substring(0, xmlData.indexOf("</Detail1>") +  (new String("</Detail1>")).length()).trim();

			Document doc = new E12GenericUtility().parseString("<Root>"+xmlData.trim()+"</Root>");
			// The last colchanged element with text decides the row. Its parent's domID and
			// objContext attributes identify the row, and its text has the form step.column:
			// "s1.qty" gives step template "s1" and column "qty".
			NodeList nodeList = doc.getElementsByTagName("colchanged");
			int nodeListLen = nodeList.getLength();
			BaseLogger.log("3", userInfo, null, "colchangedListLen [" + nodeListLen + "] ");
			
			String colData = "";

			for(int ctrPrnt=0; ctrPrnt < nodeListLen; ctrPrnt++)
			{
				Node currentNode = nodeList.item(ctrPrnt);
				if(currentNode.getNodeName().equalsIgnoreCase("colchanged") && currentNode.getFirstChild() != null)
				{
					domID = currentNode.getParentNode().getAttributes().getNamedItem("domID").getNodeValue();
					objCtx = currentNode.getParentNode().getAttributes().getNamedItem("objContext").getNodeValue();
					colData = currentNode.getFirstChild().getNodeValue();
					BaseLogger.log("3", userInfo, null, "colData" + colData);
				}
			}
			String step_template = colData.substring(0, colData.indexOf("."));
			String colName = colData.substring(colData.indexOf(".")+1, colData.length());
			BaseLogger.log("3", userInfo, null, "step Template : "+step_template+"  domID"+ ":" + domID + "  objCtx"  + ":" + objCtx + "   fieldName" +":" +colName);
			 
			new E12GenericUtility();
			doc = new E12GenericUtility().parseString("<Root>"+xmlData.trim()+"</Root>");

			// Searches the Detail elements of that context for the matching domID. If none
			// matches, currentNode is left at the last one checked; if there are none it stays
			// null and getChildNodes throws.
			nodeList = doc.getElementsByTagName("Detail"+objCtx);
			nodeListLen = nodeList.getLength();
			BaseLogger.log("3", userInfo, null, "DetailListLen [" + nodeListLen + "] ");
			
			Node currentNode = null;
			
			StringBuffer xmlDetailStrBuff = new StringBuffer();

			for(int ctrPrnt=0; ctrPrnt < nodeListLen; ctrPrnt++)
			{
			
				currentNode = nodeList.item(ctrPrnt);

			String nodedomID = currentNode.getAttributes().getNamedItem("domID").getNodeValue();
				if(nodedomID.equalsIgnoreCase(domID) && currentNode.getFirstChild() != null)
				{
					break;
				}
			}
			// Flattens the row. An element child whose content is text becomes
			// <name><![CDATA[text]]></name>. An element child whose first child is an element gets
			// that element serialized inside <name>...</name>. An empty child becomes <name/>.
			// Only one leading whitespace text node is skipped.
			NodeList detailNodeList=	currentNode.getChildNodes();
			int detailNodeListLength = detailNodeList.getLength();
			for(int detailNodeListCtr=0;detailNodeListCtr < detailNodeListLength ; detailNodeListCtr++)
			{
				Node  currDetailChildNode = detailNodeList.item(detailNodeListCtr);
				String nodeNm = currDetailChildNode.getNodeName();
				if(currDetailChildNode != null &&  currDetailChildNode.getNodeType() == Node.ELEMENT_NODE)
				{
					
					Node localNode= currDetailChildNode.getFirstChild();
					if(localNode != null && localNode.getNodeType() != Node.ELEMENT_NODE && (localNode.getNodeValue() == null || localNode.getNodeValue().trim().length() == 0))
					{
						BaseLogger.log("3", userInfo, null, "Going for nextSibling.." );							
						localNode =localNode.getNextSibling();
					}
					
					
					if(localNode != null)
					{	
						if(localNode.getNodeValue() != null &&  localNode.getNodeValue().trim().length() > 0)
						{
							if(!localNode.getNodeName().equalsIgnoreCase("colchanged"))
							{
								xmlDetailStrBuff.append("<"+ nodeNm   +  "><![CDATA[" +localNode.getNodeValue()+"]]></"+   nodeNm    +  ">");
							}
					}
				else
					{
					xmlDetailStrBuff.append("<"+nodeNm+">"+(new E12GenericUtility()).serializeDom(localNode)+"</"+nodeNm+">");
				}

				}
			else
				{				 
					xmlDetailStrBuff.append("<"+nodeNm+"/>");
				}
				}
					
				
				}
			String data = xmlDetailStrBuff.toString();
			
			BaseLogger.log("3", userInfo, null, "Detail data : "+data);
			String colValue= null;
			int startIndexColValue = data.indexOf("<"+colName+">") + (colName.length()+2);
			int endIndexColValue = data.indexOf("</"+colName +">");
			// The +2 covers the angle brackets: for column "qty" the start is the match index plus
			// 5, the length of "<qty>". Because the row was flattened with CDATA, colValue keeps
			// its <![CDATA[...]]> wrapper. If the column is absent, colValue stays null and the
			// text "null" is sent.
			if(data.indexOf("<"+colName+">") !=-1 && data.indexOf("</"+colName +">") !=-1)
			{
				startIndexColValue = data.indexOf("<"+colName+">") + (colName.length()+2);
				endIndexColValue = data.indexOf("</"+colName +">");			
				colValue = data.substring(startIndexColValue,endIndexColValue);
				
			}
			BaseLogger.log("3", userInfo, null, "colValue of itemchange["+colValue+"]");
			String editFlag="E";
			String arguments=colName;
			String global_forced_save="0";
			// Header for the event: page context 2, the changed column as both focused column and
			// element name, and key value 1 for context 1 but the row domID otherwise. For
			// example, objContext "2" with domID "4" sends key "4".
			String saveString=
					"<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>" +
					"<Root>" +
					"<header>" + 
					"<objName><![CDATA[" + objName + "]]></objName>" + 
					"<pageContext><![CDATA[2]]></pageContext>" + 
					"<objContext><![CDATA[" + objCtx + "]]></objContext>" + 
					"<editFlag><![CDATA[" + editFlag + "]]></editFlag>" + 
					"<focusedColumn><![CDATA[" + colName + "]]></focusedColumn>" + 
					"<elementName><![CDATA[" + arguments + "]]></elementName>" +
					"<keyValue><![CDATA[" + ("1".equals(objCtx) ? "1" : domID) + "]]></keyValue>" +
					"<taxKeyValue><![CDATA[" + ("1".equals(objCtx) ? "1" : domID) + "]]></taxKeyValue>" + 
					"<saveLevel><![CDATA[0]]></saveLevel>" + 
					"<forcedSave><![CDATA[" + global_forced_save + "]]></forcedSave>" + 
					"<taxInFocus><![CDATA[false]]></taxInFocus>" + 
					"</header>"+
					"<Detail><"+colName +">"+ colValue  + "</"+colName +"></Detail>" +
					"</Root>";
		
			// Full form document for the event. The first Detail1 row serves as header, followed
			// by the rebuilt row as Detail{objCtx} with a fresh attribute element (status O,
			// updateFlag N). For context 1, both of these are Detail1 elements.
			String dataString = "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>"; 
			dataString += "<DocumentRoot>";
			dataString += "<description>Datawindow Root</description>";
			
			dataString += "<group0>";
			dataString += "<description>Group0 description</description>";
			
			dataString += "<Header0>";
				dataString += "<description>Header0 members</description>";
				dataString += hdrData;
				dataString += "<Detail"+objCtx +" id='2' dbID='' " + "domID='" + domID + "' objName='"+objName+"'" + " objContext='" + objCtx+"'>" ;
					dataString += "<attribute pkNames='' status='O'" +
								" updateFlag='N'" +
							  " selected='N'" + "/>";
					dataString += data;	
				dataString += "</Detail"+objCtx +">" ;
			dataString += "</Header0>";
			
			dataString += "</group0>";
			dataString += "</DocumentRoot>";
			// Throws ITMException on failure, which lands in the catch below.
			responseStr = executeSystemEvent(objName, "post_item_change", saveString, dataString,domID, "", session);
			Document resDoc = new E12GenericUtility().parseString(responseStr);
			NodeList resDocNodeList = resDoc.getElementsByTagName("Detail"+objCtx );
			int resDocNodeListLen = resDocNodeList.getLength();
			BaseLogger.log("3", userInfo, null, "resDetailListLen [" + resDocNodeListLen + "] ");
			HashMap resDocMap = new HashMap();
			for(int ctrPrnt=0; ctrPrnt < resDocNodeListLen; ctrPrnt++)
			{
				String nodeName = null;
				NodeList resDocChildList = resDocNodeList.item(0).getChildNodes();
				int resDocChildListLen = resDocChildList.getLength();
				BaseLogger.log("3", userInfo, null, "resDDetailChildListLen [" + resDocChildListLen + "] ");
				for(int childCtr = 0 ; childCtr < resDocChildListLen;childCtr++)
				{
					Node currNode = resDocChildList.item(childCtr);
					nodeName = currNode.getNodeName().trim();
					String nodeValue = "";
					if(currNode.getFirstChild() != null)
						nodeValue  = currNode.getFirstChild().getNodeValue();
					else
						nodeValue = currNode.getNodeValue();
					resDocMap.put(nodeName,nodeValue);
				}
			}
			BaseLogger.log("3", userInfo, null, "responseStr ["+responseStr +"] ");
			 // Keeps everything after the first plain "<Detail{objCtx}>" tag, including the
			 // reply's own closing tags. The tag must appear without attributes; otherwise indexOf
			 // is -1 and the cut starts at the tag length minus one.
			 xmlData = responseStr.substring(responseStr.indexOf("<Detail"+objCtx +">")+(new String("<Detail"+objCtx +">")).length(),  responseStr.length());
			BaseLogger.log("3", userInfo, null, "xmlData FirstOne ["+ xmlData +"] ");

			// Prepends the step template and domID so the client can tell which row the returned
			// values belong to.
			responseStr = "<Root><Detail"+objCtx +"><step_template>" + step_template + "</step_template><domID>" + domID + "</domID>" + xmlData;
		} 
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception: ITMXformSaveServlet : " + e);
			e.printStackTrace();
		}
		BaseLogger.log("2", userInfo, null, "xmlData ["+responseStr +"] ");
		return responseStr;
	}
	
	/**
	 * Runs a named system event through the EventManager kept in the session under
	 * "EventManagerRemote", creating and storing a local EventManagerEJB when none is there. The
	 * session user is set on the manager before the call. remove() is called on the manager in
	 * finally, whether it came from the session or was just created. Exceptions other than
	 * ITMException are wrapped in ITMException.
	 */
	private String executeSystemEvent(String objName, 
										 String eventCode, 
										 String transDomString, 
										 String detailDomString,
										 String domId,
										 String xtraParams,
										 HttpSession sess
										 )  throws ITMException
	{	
	String retStr = "";
	EventManagerRemote eventManager = null;
	
	try
	{
				
		BaseLogger.log("3", userInfo, null, "transDomString[" + transDomString + "]");
		BaseLogger.log("3", userInfo, null, "detailDomString[" + detailDomString + "]");
		BaseLogger.log("3", userInfo, null, "xtraParams[" + xtraParams + "]");
		
		BaseLogger.log("3", userInfo, null, "domId[" + domId + "]");
	
		// A failure to build the JNDI context aborts the call with an ITMException before the
		// manager is used.
		getInitialContext();
		
		// Getting the handle to the EventManagerEJB from the session
		eventManager = (EventManagerRemote) sess.getAttribute("EventManagerRemote");
		BaseLogger.log("3", userInfo, null, "eventManagerRemote:==>"+eventManager);
				
		if(eventManager == null)
		{
			eventManager = new EventManagerEJB();
			sess.setAttribute("EventManagerRemote",eventManager);
		}
		
		eventManager.setUserInfo((UserInfoBean)sess.getAttribute("USER_INFO"));
	
		// executing EJB API executeSystemEvent to execute the transaction
		retStr = eventManager.executeSystemEvent(objName, eventCode, null,  transDomString, detailDomString, xtraParams, domId);
	}
	catch(ITMException itme)
	{
		BaseLogger.log("0", userInfo, null, "ITMException :ITMXformSaveServlet :executeSystemEvent :==>");
		throw itme;
	}
	catch(Exception e)
	{
		BaseLogger.log("0", userInfo, null, "Exception :ITMXformSaveServlet :executeSystemEvent :==>");
		
		throw new ITMException(e);
	}
	finally
	{
		try
		{
			if(eventManager != null)
			{
				eventManager.remove();
				eventManager = null;
			}

		}
		catch(Exception e)
		{
			throw new ITMException(e);
		}
	}
	return retStr;	
	}

	/**
	 * Handles POPHELP. It works out the column and key parameters from the submitted row, asks
	 * PopUpEJB for the pick-list rows, and reshapes them into a Details document. ITMException is
	 * rewrapped and thrown. Other exceptions are logged, and the method returns null or the raw
	 * PopUp reply, depending on how far it got.
	 */
	private String getPopHelp(String objName, String xmlData,HttpServletRequest request)throws ITMException
	{
		String responseStr = null;
		String domID =null;
		String activityId = null;
		String recordId = null;
		try
		{

			Document doc = new E12GenericUtility().parseString("<Root>"+xmlData.trim()+"</Root>");
			NodeList nodeList = doc.getElementsByTagName("colchanged");
			int nodeListLen = nodeList.getLength();
			BaseLogger.log("3", userInfo, null, "colchangedListLen [" + nodeListLen + "] ");
			
			String colData = "";
			String step_template = "";
			String colName = "";

			// The last colchanged element gives step template, column and row domID. A later
			// xmltypecolchanged element, if present, overrides the column, the key string and the
			// domID.
			for(int ctrPrnt=0; ctrPrnt < nodeListLen; ctrPrnt++)
			{
				Node currentNode = nodeList.item(ctrPrnt);
				if(currentNode.getNodeName().equalsIgnoreCase("colchanged") && currentNode.getFirstChild() != null)
				{
					domID = currentNode.getParentNode().getAttributes().getNamedItem("domID").getNodeValue();
					colData = currentNode.getFirstChild().getNodeValue();
					BaseLogger.log("3", userInfo, null, "colData" + colData);
					step_template = colData.substring(0, colData.indexOf("."));
					colName = colData.substring(colData.indexOf(".")+1, colData.length());
				}
			}
			 // The sqlinputparm text becomes the key string; its first character is dropped below,
			 // just as the leading ':' of an xml-type key is.
			 nodeList = doc.getElementsByTagName("sqlinputparm");
			 nodeListLen = nodeList.getLength();
			BaseLogger.log("3", userInfo, null, "sqlinputparmListLen [" + nodeListLen + "] ");
			String keyStr = "";
			for(int ctrPrnt=0; ctrPrnt < nodeListLen; ctrPrnt++)
			{
				Node currentNode = nodeList.item(ctrPrnt);
				if(currentNode.getNodeName().equalsIgnoreCase("sqlinputparm") && currentNode.getFirstChild() != null)
				{
					keyStr = currentNode.getFirstChild().getNodeValue();
					BaseLogger.log("3", userInfo, null, "keyStr" + keyStr);
					
				}
			}
			nodeList = doc.getElementsByTagName("xmltypecolchanged");
			nodeListLen = nodeList.getLength();
			BaseLogger.log("3", userInfo, null, "xmltypecolchanged [" + nodeListLen + "] ");
			String xmlTypeData="";
			for(int ctrPrnt=0; ctrPrnt < nodeListLen; ctrPrnt++)
			{
				Node currentNode = nodeList.item(ctrPrnt);
				if(currentNode.getNodeName().equalsIgnoreCase("xmltypecolchanged") && currentNode.getFirstChild() != null )
				{
					xmlTypeData = currentNode.getFirstChild().getNodeValue();
					BaseLogger.log("3", userInfo, null, "XmlType Data: ["+xmlTypeData+"]");
					// The text has the form record,activity.column:params or
					// activity.column:params. "5,A1.item:X:" gives recordId "5", activityId "A1",
					// colName "item" and keyStr ":X:". Without the comma, recordId is "0". The
					// comma test looks only at the part before the first dot.
					String recordIdentifier = xmlTypeData.substring(0,xmlTypeData.indexOf("."));
					if(recordIdentifier.indexOf(",") != -1)
					{
						recordId = xmlTypeData.substring(0,xmlTypeData.indexOf(","));
						activityId = xmlTypeData.substring(xmlTypeData.indexOf(",")+1,xmlTypeData.indexOf("."));

					}
					else
					{
						recordId="0";
						activityId = xmlTypeData.substring(0,xmlTypeData.indexOf("."));
					}
					colName = xmlTypeData.substring(xmlTypeData.indexOf(".")+1,xmlTypeData.indexOf(":"));
					keyStr = xmlTypeData.substring(xmlTypeData.indexOf(":"),xmlTypeData.length());
					// Climbs from the xmltypecolchanged element until its parent has a domID
					// attribute. A document node returns null from getAttributes, so the loop
					// throws if no ancestor has one.
					while(currentNode.getParentNode().getAttributes().getNamedItem("domID") == null)
					{
						currentNode =currentNode.getParentNode();
					}
					if(currentNode.getParentNode().getAttributes().getNamedItem("domID") != null)
					{	
					 domID = currentNode.getParentNode().getAttributes().getNamedItem("domID").getNodeValue();					
					}
				}

			}
			String pgCtx = "2";

			if(keyStr != null)
			{
				StringTokenizer st = null;
				String[] parameters = null;

				// The first character is dropped and the rest split on ':', so ":X:Y" gives
				// parameters {"X","Y"}. A single value must be followed by ':': ":X:" gives {"X"},
				// while ":X" leaves no ':' and substring throws. An empty key gives {null}.
				if(keyStr != null && keyStr.trim().length() > 0)
				{
					keyStr = keyStr.substring(1).trim();
					st = new StringTokenizer(keyStr,":");
				}
				
				if(st != null && st.countTokens() > 1)
				{
					parameters = new String[st.countTokens()];
					int ctr = 0;
					while(st.hasMoreTokens())
					{
						String curToken = st.nextToken();
						BaseLogger.log("3", userInfo, null, "curToken: "+curToken);
						parameters[ctr] = curToken;
						ctr++;
					}
				}
				else
				{
					parameters = new String[1];
					if(keyStr != null && keyStr.trim().length() > 0)
					{

						keyStr = keyStr.substring(0,keyStr.indexOf(":"));
						parameters[0] = keyStr;
					}
					else
						parameters[0] = null;
				}
				
				BaseLogger.log("3", userInfo, null, "parameters[0] [" + parameters[0] + "] ");
				
				AppConnectParm appConnect = new AppConnectParm();
				new InitialContext(appConnect.getProperty());
				
				// A PopUpEJB instance created here, not looked up. It is set up with the session
				// user's transaction database, so a request without a session user throws at
				// getTransDB.
				PopUpEJB popUp = new PopUpEJB() ;
				 HttpSession sess = request.getSession();
				 UserInfoBean userInfo=	(UserInfoBean)sess.getAttribute("USER_INFO");
				  String userInfoStr=null;
				  if(userInfo != null)
					userInfoStr= userInfo.toString();
				 popUp.createPopUpList( userInfo.getTransDB());
				 // Page context "2", the object and the chosen column select the pick list; the
				 // key parameters fill its query.
				 responseStr = popUp.getPopUpValues(objName, pgCtx,colName,parameters,userInfoStr,null);
				BaseLogger.log("3", userInfo, null, "responseStr [" + responseStr + "] ");
				
				StringBuffer popupBuff = new StringBuffer("<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>"); 
				String firstFieldBuff ="",secondFieldBuff ="";
				
				doc = new E12GenericUtility().parseString(responseStr);
				
				
				nodeList = doc.getElementsByTagName("DETAIL");
				nodeListLen = nodeList.getLength();
				BaseLogger.log("3", userInfo, null, "colchangedListLen [" + nodeListLen + "] ");
				popupBuff.append("<Details>");
				// Each DETAIL row becomes a Detail element with Descr, Code and CodeVal. The index
				// test is on raw child positions, so a child counts as the code only when it is
				// the very first node, with no whitespace text before it. Descr gets the code,
				// then "--", then every later value run together, while CodeVal keeps only the
				// last value. Outside the colName case, a child element without text throws.
				for(int ctrPrnt=0; ctrPrnt < nodeListLen; ctrPrnt++)
				{
					Node currentNode = nodeList.item(ctrPrnt);
					NodeList detailList = currentNode.getChildNodes();
					int detailListLen = detailList.getLength();	
					popupBuff.append("<Detail><Descr><![CDATA[");	
					firstFieldBuff ="";
					secondFieldBuff ="";
					for(int ctrChild=0;ctrChild<detailListLen;ctrChild++)
					{
						Node childNode = detailList.item(ctrChild);
						if(!childNode.getNodeName().equalsIgnoreCase("#text"))
						{
							if(childNode.getNodeName().equalsIgnoreCase(colName))
							{
								if(childNode.getFirstChild() != null)
								{
									if(ctrChild == 0)
									{
										popupBuff.append(childNode.getFirstChild().getNodeValue().trim() + "--");
										firstFieldBuff="<Code><![CDATA["+childNode.getFirstChild().getNodeValue().trim()+"]]></Code>";
									}
									else
									{
										popupBuff.append(childNode.getFirstChild().getNodeValue().trim());
										secondFieldBuff="<CodeVal><![CDATA[" + childNode.getFirstChild().getNodeValue().trim() + "]]></CodeVal>";
									}
								}
									
							}
							else 
							{
								if(ctrChild == 0)
								{
									popupBuff.append(childNode.getFirstChild().getNodeValue().trim() + "--");
									firstFieldBuff="<Code><![CDATA["+childNode.getFirstChild().getNodeValue().trim()+"]]></Code>";
								}
								else
								{
									popupBuff.append(childNode.getFirstChild().getNodeValue().trim());
									secondFieldBuff="<CodeVal><![CDATA[" + childNode.getFirstChild().getNodeValue().trim() + "]]></CodeVal>";
								}
							}
						}
					}
					popupBuff.append("]]></Descr>"+firstFieldBuff + secondFieldBuff);
					popupBuff.append("</Detail>");
				}
				// recordId and activityId are written as the text "null" when no xmltypecolchanged
				// element was sent.
				popupBuff.append("<Value/>" +"<step_template>" + step_template + "</step_template><domID>" + domID + "</domID><recordId>" + recordId+"</recordId><activityId>"+activityId+"</activityId></Details>");
				BaseLogger.log("3", userInfo, null, "responseStr: "+popupBuff.toString());
				responseStr = popupBuff.toString();
				popUp = null;
			}
		}
		catch(ITMException e)
		{
			BaseLogger.log("0", userInfo, null, "Exception: ITMXformSaveServlet : " + e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception: ITMXformSaveServlet : " + e);
			e.printStackTrace();
		}

		return responseStr;
	}
	/**
	 * Builds a new JNDI context from the AppConnectParm properties on every call and returns it.
	 * The instance field ctx is not touched. Construction failures surface as ITMException.
	 */
	protected InitialContext getInitialContext() throws ITMException
	{
		InitialContext ctx = null;
		
		try
		{
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty());
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException :[ITMXformSaveServlet] :getInitialContext :==>");
			
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :[ITMXformSaveServlet] :getInitialContext :==>");
			
			throw new ITMException(e);

		}
		return ctx;
	}
	
	/**
	 * Splits a string into a list. With a one-character delimiter every occurrence splits, so
	 * "a,b," gives ["a","b",""]. With a bracket pair the string must start with the opening
	 * bracket: "[a][b]" gives ["a","b"]. Any other delimiter gives an empty list, and a null or
	 * empty string gives null.
	 */
	private ArrayList getTokenList(String tokenString, String delimiter) throws Exception
	{
		BaseLogger.log("2", userInfo, null, "[ITMXformSaveServlet]Getting arraylist from the string :" + tokenString + ": delimiter :" + delimiter + ":");
		
		ArrayList returnList = null;
		
		if(tokenString != null && tokenString.length() > 0 && tokenString != "")
		{
			returnList   = new ArrayList();
			if(delimiter.length() == 1)
			{
				while(tokenString.indexOf(delimiter) != -1)
				{
					int endIndex = tokenString.indexOf(delimiter);
					returnList.add(tokenString.substring(0,endIndex));
					tokenString = tokenString.substring(endIndex+1,tokenString.length());
				}
				returnList.add(tokenString.substring(0,tokenString.length()));
			}
			else if(delimiter.length() == 2 && (delimiter.equals("[]") || delimiter.equals("{}") || delimiter.equals("()")))
			{
				while(tokenString.indexOf(delimiter.substring(0,1)) != -1)
				{
					
					int endIndex = tokenString.indexOf(delimiter.substring(1));
					returnList.add(tokenString.substring(1,endIndex));
					tokenString = tokenString.substring(endIndex+1,tokenString.length());
				}
			}
		}

		return returnList;
	}
	
	/**
	 * Starting from the first Detail1, walks that node and its following siblings and handles only
	 * elements whose names start with Detail. It marks saved rows, removes deleted rows, and
	 * writes a save summary into the first empty message element. Any exception is printed, and
	 * the last serialization made is returned, or null if none was made.
	 */
	private String updateStatusDom(String DBDataStr, String retString) 
	{		
		String retStr = null;
		try
		{
			String status=null;
			String updateFlag=null;
			String dbID=null;
			String domID=null;
			String pkNames=null;
			String tranId=null;
			String lineNo=null;
			boolean flag=false;
			// A string without <DocumentRoot> is rebuilt from its first <group0> onward.
			if(DBDataStr.indexOf("<DocumentRoot>") == -1)
			{
				DBDataStr="<DocumentRoot>" + DBDataStr.substring(DBDataStr.indexOf("<group0>"),DBDataStr.length());
			}
			Document detailDom = new E12GenericUtility().parseString(DBDataStr);
			Node detailNode = detailDom.getElementsByTagName("Detail1").item(0);
			Node nextNode = null;
			do
			{
				// nextNode is read before the current node can be removed, so deleting a row does
				// not stop the walk.
				nextNode = detailNode.getNextSibling();
				if(detailNode.getNodeType() == Node.ELEMENT_NODE && detailNode.getNodeName().startsWith("Detail"))
				{
					NodeList detailChildList = detailNode.getChildNodes();
					for(int dCtr=0 ;  dCtr  <  detailChildList.getLength()    ;dCtr++)
					{
						Node currChild = detailChildList.item(dCtr);
						// tranId and lineNo carry over from row to row, so a row's tran_id must
						// come before its attribute element; otherwise the previous row's value,
						// or null, is used.
						if(currChild.getNodeName().equalsIgnoreCase("tran_id"))
						{
							if(currChild.getFirstChild()!=null){
								tranId = currChild.getFirstChild().getNodeValue();
							}
						}
						else if(currChild.getNodeName().equalsIgnoreCase("line_no"))
						{
							if(currChild.getFirstChild()!=null){
								lineNo = currChild.getFirstChild().getNodeValue();
							}
						}
						else
						{
							if(currChild.getNodeName().equalsIgnoreCase("attribute"))
							{
								status= currChild.getAttributes().getNamedItem("status").getNodeValue();
								updateFlag =  currChild.getAttributes().getNamedItem("updateFlag").getNodeValue();
								domID =   detailNode.getAttributes().getNamedItem("domID").getNodeValue();
								if(status != null && status.length() > 0 && updateFlag != null && updateFlag.length() > 0)
								{
									// Works on the document as the client sent it, not on the copy
									// whose flags doPost rewrote, so a row is marked saved only if
									// the client itself sent status N with updateFlag A. Such a
									// row becomes status O and updateFlag N with key names
									// tran_id:line_no:, and its Detail dbID becomes tranId:domID:,
									// for example "T1:3:".
									if(status.trim().equalsIgnoreCase("N") && updateFlag.trim().equalsIgnoreCase("A")) 
									{
										((Element)currChild).setAttribute("status","O");
										((Element)currChild).setAttribute("updateFlag","N");	
										((Element)currChild).setAttribute("pkNames","tran_id:line_no:");	
										((Element)detailNode).setAttribute("dbID",tranId+":"+domID+":");
										
									}
									else if("D".equalsIgnoreCase(updateFlag))
									{
										// A row whose updateFlag is D is removed from the
										// document.
										Node parentNode = detailNode.getParentNode();
										parentNode.removeChild(detailNode);
									}
								}
							}
						}
					}
				}
			}while( (detailNode = nextNode) != null);
				
			retStr = new E12GenericUtility().serializeDom(detailDom);
			int startIndex =0;
			int endIndex=0;
			String responseStr = null;
			// A reply with neither <message> nor <Detail> is taken as the transaction id itself,
			// so "T1" gives "Transaction [T1] Saved". Otherwise the text inside <TranID> is used,
			// or else the text inside <Detail>. A reply with <message> but neither of the others
			// gives substring(7, -1), which throws; retStr then stays the updated document without
			// a message.
			if(retString.indexOf("<message>") == -1 && retString.indexOf("<Detail>") == -1)
			{					
				responseStr = "Transaction [" + retString + "] Saved";
			}
			else
			{					
				if(retString.indexOf("<TranID>") != -1)
				{
					startIndex = retString.indexOf("<TranID>") + (new String("<TranID>")).length();
					 endIndex = retString.indexOf("</TranID>");
				}
				else
				{
					startIndex = retString.indexOf("<Detail>") + (new String("<Detail>")).length();
					endIndex = retString.indexOf("</Detail>");
				}
				responseStr = "Transaction [" + retString.substring(startIndex, endIndex) + "] Saved";
				
			}
			 detailDom = new E12GenericUtility().parseString(retStr);
			 
			 // Only the first message element is filled, and only when it is empty. With no
			 // message element detNode is null, and the document serialized before this step is
			 // returned.
			 Node detNode= detailDom.getElementsByTagName("message").item(0);
			 BaseLogger.log("3", userInfo, null, "detNode Name ["+detNode.getNodeName()+"]   detNode Type ["+detNode.getNodeType()+"]");
			 if(detNode.getNodeType() == Node.ELEMENT_NODE &&  detNode.getNodeName().startsWith("message"))
			 {
				 if(detNode.getFirstChild()==null)
				 {
			  // createTextNode makes a text node whose initial text is replaced at once by the
			  // summary.
			  Node messageNode= detailDom.createTextNode("message");
			  messageNode.setNodeValue(responseStr);
			  detNode.appendChild(messageNode);
				 }
			 }
			 
			 retStr = new E12GenericUtility().serializeDom(detailDom);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		BaseLogger.log("2", userInfo, null, "returning from updateStatusDom"+retStr);

		return retStr;
	}	
	
	private static String replaceAll(String xmlStr,String pattern)
	{
		int start= 0,end=0;
		StringBuffer result = new StringBuffer();
		while((end=xmlStr.indexOf(pattern,start)) >= 0)
		{
			result.append(xmlStr.substring(start,end));
			result.append("&amp;#176;");
			start=end+pattern.length();
		}    
		result.append(xmlStr.substring(start));
		return result.toString();
	}
	
	/**
	 * Forwards the parameters of the expr_process.SAVE branch to a locally created XML2DBEJB and
	 * returns its reply unchanged. Any exception, including a failure to build the JNDI context
	 * first, is wrapped in ITMException, which doPost sends back as the body.
	 */
	private String saveXformXMLData(String tranId,String exprNo,String operationNo,String stepTemplate,String xmlStr,UserInfoBean userInfo)  throws ITMException
	{	
		 MasterStatefulRemote masterStateful = null;
		 String retXMLStr ="";
		 try
		  {
			 AppConnectParm appConnect = new AppConnectParm();
			 new InitialContext(appConnect.getProperty());
			 
			 XML2DBEJB xml2dbejb = new XML2DBEJB();
			 BaseLogger.log("3", userInfo, null, "Invoking MasterStateful saveXformXMLData.......");
			 
			 retXMLStr = xml2dbejb.saveXformXMLData(tranId,exprNo,operationNo,stepTemplate,xmlStr,userInfo);
			 BaseLogger.log("3", userInfo, null, "Return string from MasterStateful saveXformXMLData :[" + retXMLStr + "]");
			 xml2dbejb =null; 
			
		} catch (Exception e) {
				e.printStackTrace();
				throw new ITMException(e);
		} 
		 return retXMLStr;
	}
	/**
	   * This method returns the folder path to store all xsl files
	   */
	public String  getXslFolderPath(String folderName){
		String path = "";
		try{

			// get the path of folder where WebITM is deployed
			path = getServletContext().getRealPath("/")+File.separator+folderName;
			 
			BaseLogger.log("3", userInfo, null, "XSL form Files path:: "+path);
			 
			// getRealPath returns null when the container cannot map the path, and the path then
			// starts with "null". mkdir creates only the last folder level, so when a parent is
			// missing no folder is made and writing the file later throws, which the caller logs.
			File folder = new File(path);
			if(!folder.exists()){
				BaseLogger.log("3", userInfo, null, path+" does not exists..\nCreating folder "+path);
				folder.mkdir();
			}
		}catch(Exception e){
			BaseLogger.log("0", userInfo, null, "Exception in creating folder: "+e.getMessage());
			e.printStackTrace();
		}
		
		return path;
	}

}
