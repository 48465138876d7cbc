/*
 * Opens an XForms edit page for a workflow-signed transaction. doPost asks the sign manager for
 * the sign details and cuts the transaction XML out of them. It removes isChg from the Detail
 * columns and keeps that state as previous data. It then marks each Detail as changed, adds
 * control elements under Header0 and puts the result into the DBDATA instance of a template. Last,
 * it writes a new .xhtml file and redirects the browser to it. The sign manager and naming context
 * are created on first use and kept in fields shared by every request this servlet instance
 * serves.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import ibase.wrkflw.SignManagerEJB;
import ibase.wrkflw.SignManagerRemote;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("rawtypes")
public class ITMXformEditSignServlet extends HttpServlet 
{
	/**
	 * Filled once by getSignManager and reused afterwards; it is not passed to the sign manager it
	 * precedes.
	 */
	protected InitialContext ctx = null;
	/**
	 * Cached sign manager, created on the first call to getSignManager and reused for later
	 * requests.
	 */
	SignManagerEJB signManager =  null;
	public void doGet( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException 
	{
	    // GET requests are handled exactly like POST.
	    doPost( request, response );
	}

	/**
	 * doPost
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws IOException
	 * @throws ServletException
	 */
	@Override
	public void doPost( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException 
	{
		BaseLogger.log("2", null, null, "XXXXXXXXXXXX ITMXformEditSignServlet XXXXXXXXXXXXXXXX");
		HttpSession sess = null;
		String xformFilePath = null;
		try
		{
			String xformPort = "";
			// The port parameter is used only when it is all digits after trimming; anything else,
			// including a missing value, falls back to the configured default.
			if(request.getParameter("XFORMPORT") != null && request.getParameter("XFORMPORT").trim().matches("\\d+"))
			{
				xformPort = request.getParameter("XFORMPORT").trim();
			}
			else
			{
				xformPort =  CommonConstants.XFORM_PORT;
			}
			// Keeps TOMCAT_HOME up to and including its last ':' and appends the port, so a value
			// ending in ':8080' with port 9090 becomes the same prefix ending in ':9090'.
			String xformIP = CommonConstants.TOMCAT_HOME.substring(0, CommonConstants.TOMCAT_HOME.lastIndexOf(":") + 1 ) + xformPort;
			BaseLogger.log("3", null, null, "CommonConstants.TOMCAT_HOME:xformIP:["+xformIP+"]");
			
			if(CommonConstants.XFORM_APPL_PATH != null)
			{
				xformFilePath = CommonConstants.XFORM_APPL_PATH + File.separator + "xforms" + File.separator;
			}
			else
			{
			    // With no configured application path, the folder is resolved relative to the
			    // process working directory.
			    xformFilePath = ".." + File.separator + "webapps" + File.separator + "ops" + File.separator + "temp"+ File.separator + "resources"+ File.separator + "apps"+ File.separator + "xforms" + File.separator;
			}
			
			sess = request.getSession();
			BaseLogger.log("3", null, null, "\nsess.getId() :["+sess.getId()+"]");
			String user = request.getParameter("USER");
			String siteCode = request.getParameter("SITECODE");
			String xslFileName = request.getParameter("XSL_FILE_NAME");
			String objName = request.getParameter("OBJ_NAME");
			String refSer = request.getParameter("REF_SER");
			String refId = request.getParameter("REF_ID");
			String lineNo = request.getParameter("LINE_NO");
			String signDate = request.getParameter("SIGNDATE");
			String createDate = request.getParameter("CREATEDATE");
			String operand = request.getParameter("OPERAND");
			String userinfo = request.getParameter("USERINFO");
			
			UserInfoBean userInfoBean = new UserInfoBean(userinfo);

			// objName, refSer, refId and lineNo are trimmed here, so a missing one, or a lineNo
			// that is not an integer, throws and ends in the catch at the bottom.
			HashMap signDetailMap = getSignDetailMap( user, siteCode, objName.trim(), refSer.trim(), refId.trim(), Integer.parseInt( lineNo.trim() ), signDate, createDate, operand, userinfo );
			
			String xmlData = (String) signDetailMap.get("TRANS_INFO");
			String data = "";
			// TRANS_INFO has element content, so getSignDetailMap stores it serialized with its
			// own tags; the part between the opening tag and <WRKFLW_REMARKS> is the transaction
			// document. If the opening tag is absent, data stays empty.
			if( xmlData.indexOf("<TRANS_INFO>") != -1 )
			{
				int startIndex = xmlData.indexOf("<TRANS_INFO>") + "<TRANS_INFO>".length();
				int endIndex = xmlData.indexOf("<WRKFLW_REMARKS>");
				data = xmlData.substring(startIndex, endIndex).trim();
				// The cut can end before the document's closing root tag, so that tag is appended
				// when missing to let the fragment parse.
				if( data.indexOf("</DocumentRoot>") == -1 )
				{
					data += "</DocumentRoot>\n";
				}	
			}

			Document docChangeDom =  new E12GenericUtility().parseString( data );

			// Walking starts at Detail1 and follows its siblings, so the data must contain a
			// Detail1 element.
			Node changeDataNode = docChangeDom.getElementsByTagName("Detail1").item(0);
			NodeList changeChildList = null;
			do
			{
				// In effect every element child of each Detail leaves this loop without an isChg
				// attribute, whichever branch it takes; removing an absent attribute has no effect
				// in DOM.
				if( changeDataNode.getNodeType() == Node.ELEMENT_NODE && changeDataNode.getNodeName().startsWith("Detail"))
				{
					changeChildList =  changeDataNode.getChildNodes();
					int noOfChangeChilds = changeChildList.getLength();
					if(noOfChangeChilds != 0)
					{
						//delete is chg attribute previous of Detail
						for (int colCtr = 0 ; colCtr < noOfChangeChilds ; colCtr++)
						{
							Node colChangeNode = changeChildList.item(colCtr);
							if(colChangeNode.getNodeType() == Node.ELEMENT_NODE)
							{
								if(colChangeNode != null)
								{
									if(colChangeNode.getNodeValue() != null)
									{
										if(colChangeNode.hasAttributes())
										{
											if(colChangeNode.getAttributes().getNamedItem("isChg") != null)
											{	        									
												( (Element) colChangeNode ).removeAttribute("isChg");
											}
											else
											{
												( (Element) colChangeNode ).removeAttribute("isChg");
											}
										}
									}
									else
									{
										NodeList xmlTypeList = colChangeNode.getChildNodes();
										Node colXmlNode = xmlTypeList.item(0);
										if(colXmlNode != null && colXmlNode.getNodeType() == Node.ELEMENT_NODE)
										{
											//when xml in detail column
											if(colChangeNode.hasAttributes())
											{
												if(colChangeNode.getAttributes().getNamedItem("isChg") != null)
												{	        									
													( (Element) colChangeNode ).removeAttribute("isChg");
												}
											}
											else
											{
												( (Element) colChangeNode ).removeAttribute("isChg");
											}
										}
										else
										{
											if(colChangeNode.getNodeValue() != null)
											{
												if(colChangeNode.hasAttributes())
												{
													if(colChangeNode.getAttributes().getNamedItem("isChg") != null)
													{	        									
														( (Element) colChangeNode ).removeAttribute("isChg");
													}
												}
												else
												{
													( (Element) colChangeNode ).removeAttribute("isChg");
												}
											}
											else
											{
												if(colChangeNode.hasAttributes())
												{
													if(colChangeNode.getAttributes().getNamedItem("isChg") != null)
													{	        									
														( (Element) colChangeNode ).removeAttribute("isChg");
													}
												}
												else
												{
													( (Element) colChangeNode ).removeAttribute("isChg");
												}
											}

										}
									}// end node value else checking
								}// end if(colChangeNode != null)
							}// end of colChangeNode.getNodeType() == Node.ELEMENT_NODE
						}// end for
					}// end if(noOfChangeChilds != 0)
				}// end if( changeDataNode.getNodeType() == Node.ELEMENT_NODE )
			}while ( ( changeDataNode = changeDataNode.getNextSibling() ) != null );
			data = new E12GenericUtility().serializeDom(docChangeDom);
			String templateFilepath = xformFilePath + xslFileName;
			// Takes the text from the first Detail element up to the closing Header0 tag: the
			// Detail rows with isChg removed, kept as the previous data before the changes below.
			String xmlSaveData = data.substring(data.indexOf("<Detail"),data.indexOf("</Header0>")).trim();
			File file = new File (templateFilepath);
			// The canonical-path check keeps XSL_FILE_NAME from naming a template outside the
			// xforms folder, for example through '..' segments.
			if (file.exists() && isInsideFolder(new File(xformFilePath), file))
			{
				String domID = null;
				String remarks = (String) signDetailMap.get("SIGN_REMARKS");
				String currSignStatus = (String) signDetailMap.get("SIGN_STATUS");
				String currUpdFlag = (String) signDetailMap.get("UPDATE_FLAG");
				String wrkFlwOpt = getSignManager().getWorkFlowOpt(objName,userInfoBean);
				BaseLogger.log("3", null, null, "remarks:  " + remarks );
				String headerData = getHeaderData( objName, refSer, refId, lineNo, user, siteCode, userinfo );
				// Reparses the serialized text so the marking below works on a fresh copy that
				// does not affect xmlSaveData.
				Document detDom =  new E12GenericUtility().parseString( data );

				Node detNode = detDom.getElementsByTagName("Detail1").item(0);
				boolean isColchangedExist = false;
				NodeList detailChildList=null;

				do
				{
					// Each Detail gets isChg="1". When it has no colchanged child it also gets
					// empty colchanged and sqlinputparm elements. domID ends as the domID of the
					// last Detail visited and must be present on every Detail.
					if( detNode.getNodeType() == Node.ELEMENT_NODE && detNode.getNodeName().startsWith("Detail"))
					{
						( (Element) detNode ).setAttribute("isChg", "1");
						domID = detNode.getAttributes().getNamedItem("domID").getNodeValue();
						isColchangedExist = false;
						detailChildList=detNode.getChildNodes();
						int detailChildListLen = detailChildList.getLength();
						for(int ctrChild=0; ctrChild < detailChildListLen; ctrChild++)
						{
							Node currentNode = detailChildList.item(ctrChild);
							if( currentNode.getNodeName().equals("colchanged") )
							{
								isColchangedExist = true;
							}
						}
						if(isColchangedExist == false ) 
						{
							detNode.appendChild(  detNode.getOwnerDocument().importNode(new E12GenericUtility().parseString("<colchanged/>").getFirstChild(), true ) );
							detNode.appendChild(  detNode.getOwnerDocument().importNode(new E12GenericUtility().parseString("<sqlinputparm/>").getFirstChild(), true ) );
						}
					}// end if( detNode.getNodeType() == Node.ELEMENT_NODE )
				}while ( ( detNode = detNode.getNextSibling() ) != null );
				data = new E12GenericUtility().serializeDom(detDom);

				// The saved Detail rows are siblings with no common root, so they are wrapped in
				// <Root> to parse as one document before the same marking is applied.
				detDom = new E12GenericUtility().parseString("<Root>" + xmlSaveData + "</Root>");
				detNode = detDom.getElementsByTagName("Detail1").item(0);
				do
				{
					if( detNode.getNodeType() == Node.ELEMENT_NODE && detNode.getNodeName().startsWith("Detail"))
					{
						( (Element) detNode ).setAttribute("isChg", "1");
						domID = detNode.getAttributes().getNamedItem("domID").getNodeValue();
						boolean isColChanged = false;
						NodeList childList = detNode.getChildNodes();
						int detailChildListLen = childList.getLength();
						for(int childCtr=0; childCtr < detailChildListLen; childCtr++)
						{
							Node currentNode = childList.item(childCtr);
							if( currentNode.getNodeName().equals("colchanged") )
							{
								isColChanged = true;
							}
						}
						if(isColChanged == false ) 
						{
							detNode.appendChild(  detNode.getOwnerDocument().importNode(new E12GenericUtility().parseString("<colchanged/>").getFirstChild(), true ) );
							detNode.appendChild(  detNode.getOwnerDocument().importNode(new E12GenericUtility().parseString("<sqlinputparm/>").getFirstChild(), true ) );
						}
					}
				}while ( ( detNode = detNode.getNextSibling() ) != null );
				xmlSaveData = new E12GenericUtility().serializeDom(detDom);

				// Header0 gets, in this order: action, maxdomid (the last Detail's domID),
				// checkdetail, WRKFLW_REMARKS, SIGN_STATUS, UPDATE_FLAG, WRKFLW_OPT, the headerObj
				// block and PREV_DATA.
				Document detailDom = new E12GenericUtility().parseString( data );
				Node detailNode =  detailDom.getElementsByTagName("Header0").item(0);
				if( detailNode.getNodeType() == Node.ELEMENT_NODE && detailNode.getNodeName().startsWith("Header0"))
				{
					detailNode.appendChild(  detailNode.getOwnerDocument().importNode(new E12GenericUtility().parseString("<action/>\n").getFirstChild(), true ) );
					detailNode.appendChild(  detailNode.getOwnerDocument().importNode(new E12GenericUtility().parseString("<maxdomid>"+domID+"</maxdomid>\n").getFirstChild(), true ) );
					detailNode.appendChild(  detailNode.getOwnerDocument().importNode(new E12GenericUtility().parseString("<checkdetail/>\n").getFirstChild(), true ) );
					// Null, empty or the literal text "null" give an empty WRKFLW_REMARKS.
					// Otherwise the text is set through the DOM, so the serializer escapes
					// characters such as '<' and '&' instead of parsing them as markup.
					if(remarks != null && remarks.length() > 0 && !remarks.equalsIgnoreCase("null") )
					{
						Element remarksElem = detailNode.getOwnerDocument().createElement("WRKFLW_REMARKS");
						remarksElem.setTextContent(remarks);
						detailNode.appendChild( remarksElem );
					}
					else
					{
						detailNode.appendChild(  detailNode.getOwnerDocument().importNode(new E12GenericUtility().parseString("<WRKFLW_REMARKS/>\n").getFirstChild(), true ) );
					}
					// These values are joined into markup and parsed, so a null value becomes the
					// text "null".
					detailNode.appendChild(  detailNode.getOwnerDocument().importNode(new E12GenericUtility().parseString("<SIGN_STATUS>"+currSignStatus+"</SIGN_STATUS>\n").getFirstChild(), true ) );
					detailNode.appendChild(  detailNode.getOwnerDocument().importNode(new E12GenericUtility().parseString("<UPDATE_FLAG>"+currUpdFlag+"</UPDATE_FLAG>\n").getFirstChild(), true ) );
					detailNode.appendChild(  detailNode.getOwnerDocument().importNode(new E12GenericUtility().parseString("<WRKFLW_OPT>"+wrkFlwOpt+"</WRKFLW_OPT>\n").getFirstChild(), true ) );
					detailNode.appendChild(  detailNode.getOwnerDocument().importNode( new E12GenericUtility().parseString(headerData).getFirstChild(), true ) );
					detailNode.appendChild(  detailNode.getOwnerDocument().importNode(new E12GenericUtility().parseString("<PREV_DATA>"+xmlSaveData+"</PREV_DATA>\n").getFirstChild(), true ) );
				}
				data = new E12GenericUtility().serializeDom(detailDom);
				// The template is read fresh from disk on each request and is not changed on disk;
				// the filled copy is written to a new file.
				String templateXhtmlStr = new E12GenericUtility().readFile(templateFilepath);
				Document templateDataDom = new E12GenericUtility().parseString(templateXhtmlStr);
				// Matches by the literal tag name "xf:instance". Each such element must carry an
				// id attribute, and the data goes only into those whose id equals DBDATA, ignoring
				// case.
				NodeList xfInstanceNodeList = templateDataDom.getElementsByTagName("xf:instance");
				int xfInstanceNodeListLen = xfInstanceNodeList.getLength();
				for(int ctr=0; ctr < xfInstanceNodeListLen; ctr++)
				{
					Node xfInstanceNode = xfInstanceNodeList.item(ctr);
					String id = xfInstanceNode.getAttributes().getNamedItem("id").getNodeValue();
					if("DBDATA".equalsIgnoreCase(id))
					{
						BaseLogger.log("3", null, null, "Setting node value");
						xfInstanceNode.appendChild(  xfInstanceNode.getOwnerDocument().importNode( new E12GenericUtility().parseString(data).getFirstChild(), true ) );
						BaseLogger.log("3", null, null, "Data \n "+new E12GenericUtility().serializeDom(xfInstanceNode));
					}
				}
				// Name is the template name up to its first '.' plus a random int, which may be
				// negative, so the name must contain a dot. For example "edit.xsl" with -42 gives
				// "edit-42".
				String xhtmlFile = xslFileName.substring(0,xslFileName.indexOf("."))+ new Random().nextInt();
				String str = new E12GenericUtility().serializeDom(templateDataDom);
				String filepath =xformFilePath + xhtmlFile+".xhtml";			
				// The redirect URL uses the generated name without the .xhtml extension, for
				// example ".../ops/xforms/edit-42".
				xformIP  += "/ops/xforms/" + xhtmlFile;
				new E12GenericUtility().writeToFile(str, filepath);
				response.setContentType( "text/xml; charset=" + CommonConstants.ENCODING );
				response.sendRedirect(xformIP);
			}
			else
			{
				// When the template is missing or outside the folder, nothing is written to the
				// response.
				BaseLogger.log("3", null, null, "Tomcat/webapps/ops/temp/resources/apps/xforms/"+xslFileName+"Does Not Exist");
			}
		}
		catch(Exception e)
		{
		   // Any failure above is only logged; no error status or redirect is sent to the client.
		   e.printStackTrace();
			BaseLogger.log("0",null,null,"Exception: [ITMXformEditSignServlet]: "+e);

		}
	}
	protected InitialContext getInitialContext() throws ITMException
	{
		// Builds the context from the connection properties given by AppConnectParm. An
		// ITMException passes through unchanged, and any other exception is wrapped in one.
		InitialContext ctx = null;
		try
		{
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext( appConnect.getProperty() );
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0",null,null,"ITMException :[ITMXformEditSignServlet] :getInitialContext :==>");
			throw itme;
		}
		catch ( Exception e )
		{
			BaseLogger.log("0",null,null,"Exception :[ITMXformEditSignServlet] :getInitialContext :==>");
			throw new ITMException( e );
		}

		return ctx;
	}
	/**
	 * getSignDetailMap thismethod will create the hashmap for the sign
	 * operation
	 * 
	 * @param user
	 *            : user name
	 * @param siteCode
	 *            : site code - if workflow site based
	 * @param objName
	 * @param refSer
	 * @param refId
	 * @param lineNo
	 * @return hashMap of item to be displayed
	 */

	public HashMap getSignDetailMap( String user, String siteCode, String objName, String refSer, String refId, int lineNo, String signDate, String createDate, String operand, String userinfo )throws ITMException
	{
		String signDetailXML = null;
		BaseLogger.log("2", null, null, "[ITMXformEditSignServlet]Creating signDetailList ................");
		HashMap signDetailMap = null;
		E12GenericUtility genericUtility = null;
		try
		{
		   // Returns the sign XML for this object, reference and line; the flags and trailing null
		   // are passed to the sign manager as they are.
		   signDetailXML = getSignManager().getSignXMLString( user, siteCode, objName, refSer, refId, lineNo, true, false, signDate, createDate, operand, userinfo, null );
		  
			BaseLogger.log("3", null, null, "ITMXformEditSignServlet ==> signDetailXML received....");
			// A null or empty reply skips parsing and the method returns null.
			if ( signDetailXML != null && signDetailXML.length() > 0 && signDetailXML != "")
			{
				genericUtility = new E12GenericUtility();
				Document doc = genericUtility.parseString( signDetailXML );

				//I need only the first detail.

				NodeList detailNodeList = doc.getElementsByTagName("Detail");
				// Only the first Detail element is read; if there is none, the null node throws
				// and is wrapped as an ITMException.
				Node detailNode = detailNodeList.item(0);
				NodeList detailChildList = detailNode.getChildNodes();
				int detailChildListLength = detailChildList.getLength();

				Node currChild = null;
				// The map exists only when the Detail has children, so a childless Detail also
				// yields null.
				if( detailChildListLength > 0 )
				{
					signDetailMap = new HashMap();
				}
				
				for(int dCtr = 0; dCtr < detailChildListLength; dCtr++)
				{
					currChild = detailChildList.item(dCtr);

					// Children named "attribute", ignoring case, are skipped. A child whose first
					// child is an element is stored serialized with its own tags, a text child as
					// its text, and an empty child as "". Whitespace text nodes land under the key
					// "#text", and a repeated name keeps the last value.
					if( currChild.getNodeName().equalsIgnoreCase("attribute") == false )
					{
						if (currChild.getFirstChild() != null)
						{
							if( currChild.getFirstChild().getNodeType() == Node.ELEMENT_NODE )
							{
								signDetailMap.put(currChild.getNodeName(), genericUtility.serializeDom(currChild));
							}
							else
							{
								signDetailMap.put(currChild.getNodeName(), currChild.getFirstChild().getNodeValue());
							}
						}
						else
						{
							signDetailMap.put(currChild.getNodeName(), "");
						}
					}
				}
			}
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0",null,null,"ITMException :ITMXformEditSignServlet :getSignDetailMap :==>\n" + itme.getMessage());
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :ITMXformEditSignServlet :getSignDetailMap :==>\n" + e.getMessage());
			throw new ITMException( e );
		}
		BaseLogger.log("2", null, null, "[ITMXformEditSignServlet]Sign detail Map created !!!!!");
		return signDetailMap;
	}
	
	/**
	 * Getting Instance of Signmanager, created on first use
	 * 
	 * @throws ITMException
	 */
	private SignManagerRemote getSignManager() throws ITMException 
	{
		// Creates the context once if needed, then constructs SignManagerEJB directly. The result
		// is cached so later calls return the same instance.
		try 
		{
			if (signManager == null) 
			{
				if (ctx == null) 
				{
					ctx = getInitialContext();
				}
				signManager = new SignManagerEJB();
			}
		} 
		catch (ITMException itme) 
		{
			throw itme;
		} 
		catch (Exception e) 
		{
			BaseLogger.log("0",null,null,"Exception :ITMXformEditSignServlet :getDBAccessRemote :==>\n" + e.getMessage());
			throw new ITMException( e );
		}
		return signManager;
	}
	
	/**
	 * Both paths are made canonical before comparing. A separator is added to the base so a
	 * sibling such as "xformsX" is not taken as inside "xforms".
	 */
	private boolean isInsideFolder(File baseFolder, File file) throws IOException
	{
		String basePath = baseFolder.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
		{
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Values are wrapped in CDATA so they stay text, except userinfo, which is inserted as raw
	 * markup. A null argument appears as the text "null".
	 */
	private String getHeaderData(String objName, String refSer, String refId, String lineNo,String user, String siteCode,String userinfo)
	{
			StringBuffer headerBuff = new StringBuffer();	
			try
			{
				headerBuff.append("<headerObj>");
				headerBuff.append("<obj_name><![CDATA[")
				.append(objName)
				.append("]]></obj_name>");
				headerBuff.append("<ref_ser><![CDATA[")
				.append(refSer)
				.append("]]></ref_ser>");
				headerBuff.append("<ref_id><![CDATA[")
				.append(refId)
				.append("]]></ref_id>");
				headerBuff.append("<line_no><![CDATA[")
				.append(lineNo)
				.append("]]></line_no>");
				headerBuff.append("<user_id><![CDATA[")
				.append(user)
				.append("]]></user_id>");
				headerBuff.append("<site_code><![CDATA[")
				.append(siteCode)
				.append("]]></site_code>");
				headerBuff.append("<user_info>")
				.append(userinfo)
				.append("</user_info>");
				headerBuff.append("</headerObj>");
					
			}catch(Exception e)
			{
				// A failure here is only logged, and whatever was appended so far is still
				// returned.
				BaseLogger.log("0",null,null,"Exception: XformEditServlet : "+e);
				e.printStackTrace();
			}
		
			return headerBuff.toString();
	}
}
