/*
 * Builds the XML for a blank add form from a metadata file, pre-fills it from request parameters,
 * and also returns a read-only view of one record. getBlankAddForm parses the generated form into
 * the shared detailDom field and writes each request parameter into it. After each parameter it
 * fires a post_item_change event through EventManagerEJB and merges the returned Detail blocks
 * back via applyEventRetString and the node-copying setValueOnDom; one more event with focused
 * column itm_default follows the last parameter. An event reply containing <Errors> becomes the
 * return value in place of the form. getViewFreeForm has DB2XMLGenerator write the record to a
 * file, reads it back, and keeps it only if it holds exactly one Detail1 element; the DOM helpers
 * need detailDom, which only getBlankAddForm sets.
 */
package ibase.webitm.ejb;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.DB2XMLGenerator;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.XMLBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.StringTokenizer;

import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.naming.InitialContext;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// Component of ITM to create a Free Form Add page and to view a Free Form.

@Stateless
public class ITMFreeFormEJB implements ITMFreeFormRemote, ITMFreeFormLocal 
{
	/**
	 * Form DOM built by getBlankAddForm; applyEventRetString and both setValueOnDom overloads edit
	 * it in place, so it carries state from one step of a request to the next.
	 */
	Document detailDom = null;
	UserInfoBean userInfo = null;
	EventManagerEJB eventManager = null;
	/**
	 * Goes between the key=value pairs that getXtraParams joins into one string.
	 */
	final String XTRA_PARAMS_SEPARATOR = "~~";

	/**
	 * Sent to events as user_lang and user_country; no code in this class changes them from en and
	 * US.
	 */
	private String user_lang = "en";
	private String user_country = "US";
	
	/**
	 * The lifecycle methods from here down to ejbRemove have empty bodies.
	 */
	public void setSessionContext(SessionContext sessionContext) 
	{
	}
	public void ejbCreate()
	{
	}
	public void ejbActivate()
	{
	}
	public void ejbPassivate()
	{
	}
	public void ejbRemove()
	{
	}

	/**
	 * Returns the filled form XML, or the raw event reply if any post_item_change reports errors.
	 * reqParamStr must not be null, since equals is called on it; an empty string sets no columns
	 * and fires only the itm_default event. Example: "item_code=A1~qty=5" makes two passes, each
	 * setting one column under Detail{objContext} and firing one event.
	 */
	public String getBlankAddForm(String objName, String objContext, String xmlFileName, String reqParamStr, UserInfoBean userInfo)
		throws RemoteException, ITMException
	{
		String blankAddFormStr = null;
		StringTokenizer st_reqParamStr = null;
		String paramName = null;
		String paramValue = null;
		String xtraParams = null;
		String eventRetString = null;
		try
		{
			E12GenericUtility genericUtility = new E12GenericUtility();
			// Chooses the executeSystemEvent overload below: the one taking userInfo is used only
			// when transDB is non-blank and not the text "null".
			String transDB = userInfo.getTransDB();
			if(CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0)
				CommonConstants.setIBASEHOME();
			
			BaseLogger.log("3", userInfo, null, "Creating Blank Add Form for Obj Name :[" + objName + "] objContext :[" + objContext + "] metada file name :[" + xmlFileName + "] req params :[" + reqParamStr + "]");

			// An empty context falls back to "1", so the element searched below becomes "Detail1".
			if(objContext == null || objContext.length() == 0) 
				objContext = "1";

			// -- Complete the metadata file with absolute path
			xmlFileName = getMetadataFilePath(xmlFileName);
			
 			XMLBuilder xmlBuilder = new XMLBuilder();
			BaseLogger.log("3", userInfo, null, "Requesting blank form for :["+xmlFileName+"]");
			// getDomForAdd gets the absolute path and returns the blank form as an XML string,
			// which is parsed into detailDom just below.
			blankAddFormStr = xmlBuilder.getDomForAdd(objName, objContext, xmlFileName, userInfo);
			BaseLogger.log("3", userInfo, null, "Blank Add Form created of string :["+blankAddFormStr+"]");
			
			//get extra params
			xtraParams = getXtraParams(userInfo);

			//prepare the representative Dom object
			detailDom = genericUtility.parseString(blankAddFormStr);

			//Set the value of domID attribute as 1
		
			NodeList detailList = detailDom.getElementsByTagName("Detail" + objContext);
			// Only the first DetailN element gets domID 1. If that element has no domID attribute,
			// getNamedItem returns null and the call throws, which ends up as an ITMException.
			if (detailList.getLength() > 0)
			{
				detailList.item(0).getAttributes().getNamedItem("domID").setNodeValue("1");
			}

			//Create new instance based on InitialContext
			AppConnectParm appConnect = new AppConnectParm();
			new InitialContext(appConnect.getProperty());

			//Create EventManagerEJB object (used for calling post_item_change)
			EventManagerEJB eventManager = new EventManagerEJB();
			// The same event manager handles every event in this request and is removed once all
			// events are done.
			eventManager.setUserInfo(userInfo);

			String changeString = "";
			boolean isError = false;
			if(!reqParamStr.equals(""))
			{
				// StringTokenizer treats runs of "~" as one separator, so "a=1~~b=2" still yields
				// just two pairs.
				st_reqParamStr = new StringTokenizer(reqParamStr, "~");
				while(st_reqParamStr.hasMoreTokens())
				{
					String currentPair = st_reqParamStr.nextToken();
					// A pair with no "=" makes indexOf return -1 and substring throw. The value is
					// everything after the first "=", so "note=a=b" gives name "note" and value
					// "a=b".
					paramName = currentPair.substring(0, currentPair.indexOf("="));
					// Names are lower-cased, but DOM tag names are compared exactly, so only
					// lower-case column tags in the form can match.
					paramName = paramName.toLowerCase();
					paramValue = currentPair.substring(currentPair.indexOf("=")+1);
					// Any character other than a word character, dot or hyphen becomes an
					// underscore, so "qty ordered" becomes the tag "qty_ordered". The
					// focusedColumn keeps the unchanged name inside CDATA.
					String paramTag = paramName.replaceAll("[^\\w.\\-]", "_");
					setValueOnDom(objContext, paramName, paramValue);
					// Serialized after each update so the event sees the form with this value and
					// all earlier merges applied.
					blankAddFormStr = genericUtility.serializeDom(detailDom);

					//call post_item_change event
					changeString =          "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>"
									+		"<Root>"
									+		"<header>"
									+			"<objContext>"+objContext+"</objContext>"
									+			"<focusedColumn><![CDATA["+escapeCData(paramName)+"]]></focusedColumn>"
									+			"<keyValue><![CDATA[1]]></keyValue>"
									+			"<saveLevel><![CDATA[1]]></saveLevel>"
									+			"<forcedSave><![CDATA[false]]></forcedSave>"
									+		"</header>"
									+		"<Detail>"
									+			"<"+paramTag+"><![CDATA["+escapeCData(paramValue)+"]]></"+paramTag+">"
									+		"</Detail>"
									+		"</Root>";

					if(transDB == null || "null".equalsIgnoreCase(transDB.trim()) || transDB.trim().length() <= 0)
					{
						eventRetString = eventManager.executeSystemEvent(objName, "post_item_change", "1", changeString, blankAddFormStr, xtraParams, "1");
					}
					else
					{
						eventRetString = eventManager.executeSystemEvent(objName, "post_item_change", "1", changeString, blankAddFormStr, xtraParams, "1", userInfo);
					}

					// The first error stops the loop. Remaining pairs are not applied, the error
					// reply becomes the result, and the itm_default event is skipped.
					if(eventRetString.indexOf("<Errors>") != -1)
					{
						isError = true;
						blankAddFormStr = eventRetString;
						break;
					}
					else
					{
						// Merging now means the next pair's event sees any values this event
						// derived.
						applyEventRetString(eventRetString);
					}
				}
			}
			if(!isError)
			{
				// This call is made additionally to fire post_item_change event without any trigger column
				// by calling with changed column as ITM_DEFAULT
				changeString =          "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>"
								+		"<Root>"
								+		"<header>"
								+			"<objContext>"+objContext+"</objContext>"
								+			"<focusedColumn><![CDATA[itm_default]]></focusedColumn>"
								+			"<keyValue><![CDATA[1]]></keyValue>"
								+			"<saveLevel><![CDATA[1]]></saveLevel>"
								+			"<forcedSave><![CDATA[false]]></forcedSave>"
								+		"</header>"
								+		"</Root>";
				// Serialized again so the last merge from the loop is included.
				blankAddFormStr = genericUtility.serializeDom(detailDom);
				if(transDB != null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length() > 0)
				{
					eventRetString = eventManager.executeSystemEvent(objName, "post_item_change", "1", changeString, blankAddFormStr, xtraParams, "1", userInfo);
				}
				else
				{
					eventRetString = eventManager.executeSystemEvent(objName, "post_item_change", "1", changeString, blankAddFormStr, xtraParams, "1");
				}
				// On success the reply is merged and the form serialized once more; otherwise the
				// error reply is returned as is.
				if(eventRetString.indexOf("<Errors>") == -1)
				{
					applyEventRetString(eventRetString);
					blankAddFormStr = genericUtility.serializeDom(detailDom);
				}
				else
				{
					blankAddFormStr = eventRetString;
				}
			}

			//clean up the resources
			eventManager.remove();
			eventManager = null;
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException :ITMFreeFormEJB :getBlankAddForm");
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :ITMFreeFormEJB :getBlankAddForm");
			e.printStackTrace();
			throw new ITMException(e);
		}
		return blankAddFormStr;
	}

	/**
	 * The record key is the text after the first "REF_ID" and its next "=", running to the end of
	 * the string. For example, "A=1~REF_ID=42~B=2" gives "42~B=2". Without REF_ID, the key passed
	 * to createXML is null.
	 */
	public String getViewFreeForm(String objName, String objContext, String xmlFileName, String reqParamStr, UserInfoBean userInfo)
		throws RemoteException, ITMException
	{
		String viewFormStr = null;
		DB2XMLGenerator db2xmlgen = null;
		String parmStr=null;

		try
		{
			if(reqParamStr.indexOf("REF_ID")!=-1)
				{
				int i=reqParamStr.indexOf("REF_ID");
				parmStr=reqParamStr.substring(i, reqParamStr.length());
				if(parmStr.indexOf("=")!=-1)
					{
					int j=parmStr.indexOf("=");
					parmStr=parmStr.substring(j+1, parmStr.length());
					}
				}
			
			// -- Complete the metadata file with absolute path
			xmlFileName = CommonConstants.JBOSSHOME + File.separator + "server" +
						File.separator + "default" + File.separator + "deploy" + 
						File.separator + "ibase.ear" + File.separator + "metadata" + File.separator + xmlFileName + ".xml";
			
			db2xmlgen = new DB2XMLGenerator(objName);
			// createXML returns a file name; readFile opens that name under ../xmldatafiles,
			// relative to the working directory.
			String fileName = db2xmlgen.createXML(objName, objContext, "2", parmStr, "String:", "", userInfo != null?userInfo.toString():null);
			viewFormStr = readFile(fileName);
			Document mainDom = (new E12GenericUtility()).parseString(viewFormStr);
			// Zero or several Detail1 elements both count as not found and give the fixed message.
			NodeList detailList1 = mainDom.getElementsByTagName("Detail1");
			int noOfHeaderRecords = detailList1.getLength();
			detailList1 = null;
			if(noOfHeaderRecords != 1)
				viewFormStr = "<DocumentRoot><Message>No records found.</Message></DocumentRoot>";
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException :ITMFreeFormEJB :getBlankAddForm");
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :ITMFreeFormEJB :getBlankAddForm");
			e.printStackTrace();
			throw new ITMException(e);
		}
		db2xmlgen = null;
		return viewFormStr;
	}

	/**
	 * Reads the reply's Root element, or DocumentRoot if there is no Root; if there is no such
	 * element or more than one, nothing is applied. An empty string is skipped without parsing.
	 * Example: a child <Detail2><qty>5</qty></Detail2> takes context "2" and copies qty, with its
	 * attributes, onto every qty column under Detail2 in detailDom.
	 */
	private void applyEventRetString(String toApplyString)
		throws ITMException
	{
		Document dom = null;
		try
		{
			BaseLogger.log("3", userInfo, null, "applyinng Event Ret String :[" + toApplyString + "]");
			if(toApplyString.length() > 0)
			{
				dom = (new E12GenericUtility()).parseString(toApplyString);
				NodeList rootNodeList = dom.getElementsByTagName("Root");
				if(rootNodeList.getLength() == 0)
					rootNodeList = dom.getElementsByTagName("DocumentRoot");
				if(rootNodeList.getLength() == 1)
				{
					NodeList domChildList = rootNodeList.item(0).getChildNodes();
					int noOfDomChild = domChildList.getLength();
					Node domChildNode = null;
					Node colNameNode = null;
					String nodeName = "";
					String nodeValue = "";
					String ctxNo = "";
					int detailLength = "Detail".length();
					for(int domChildCtr=0; domChildCtr<noOfDomChild; domChildCtr++)
					{
						domChildNode = domChildList.item(domChildCtr);
						if(domChildNode.getNodeType() == Node.ELEMENT_NODE)
						{
							nodeName = domChildNode.getNodeName();
							if(nodeName.startsWith("Detail"))
							{
								// startsWith guarantees the match is at index 0, so the suffix is
								// the context number. A bare "Detail" gives "", which
								// setValueOnDom treats as "1".
								ctxNo = nodeName.substring(nodeName.indexOf("Detail")+detailLength);
								NodeList detailChildList = domChildNode.getChildNodes();
								int noOfDetailChild = detailChildList.getLength();
								for(int detChildCtr=0; detChildCtr<noOfDetailChild; detChildCtr++)
								{
									colNameNode = detailChildList.item(detChildCtr);
									if(colNameNode.getNodeType() == Node.ELEMENT_NODE)
									{
										nodeName = colNameNode.getNodeName();
										// Elements named attribute are skipped; every other
										// element child is treated as a column.
										if(nodeName != null && !nodeName.equals("attribute"))
										{
											setValueOnDom(ctxNo, colNameNode);
										}
									}
								}
							}
						}
					}
				}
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
	}

	/**
	 * Matches columns by tag name under every Detail{objContext} element, not just the first, and
	 * copies the source's first child value and all its attributes. A missing value, or the text
	 * "null" in any case, is written as an empty string.
	 */
	private void setValueOnDom(String objContext, Node fromNode)
		throws ITMException
	{
		NamedNodeMap fromColAttrMap = null;
		NamedNodeMap toColAttrMap = null;
		try
		{
			BaseLogger.log("3", userInfo, null, "Setting value for obj context :[" + objContext + "]");
			if(objContext == null || (objContext != null && objContext.length() == 0))
				objContext = "1";
			
			//replace this details with the same from domNode
			NodeList detailList = detailDom.getElementsByTagName("Detail" + objContext);
			int noOfDetails = detailList.getLength();
			Node detailNode = null;
			NodeList detailChildList = null;
			int noOfDetailChild = 0;
			Node toColNameNode = null;
			Node toColValueNode = null;
			Node fromColValueNode = null;
			Node cDataSection = null;
			String nodeValue = "";
			int fromColAttrMapLength = 0;
			int toColAttrMapLength = 0;
			for(int detCtr=0; detCtr<noOfDetails; detCtr++)
			{
				detailNode = detailList.item(detCtr);
				detailChildList = detailNode.getChildNodes();
				noOfDetailChild = detailChildList.getLength();
				for(int detChildCtr=0; detChildCtr<noOfDetailChild; detChildCtr++)
				{
					toColNameNode = detailChildList.item(detChildCtr);
					if(toColNameNode.getNodeType() == Node.ELEMENT_NODE)
					{
						if(fromNode.getNodeName().equals(toColNameNode.getNodeName()))
						{
							//got the required element
							toColValueNode = toColNameNode.getFirstChild();
							fromColValueNode = fromNode.getFirstChild();
							nodeValue = "";
							if(fromColValueNode != null)
							{
								nodeValue = fromColValueNode.getNodeValue();
								if(nodeValue == null || "null".equalsIgnoreCase(nodeValue))
									nodeValue = "";
							}
							// An existing text or CDATA child is overwritten. If there is no
							// child, or the first child is an element whose value is null, a new
							// CDATA section is appended after whatever is already there.
							if(toColValueNode != null && toColValueNode.getNodeValue() != null)
							{
								//replace the value
								toColValueNode.setNodeValue(nodeValue);
							}
							else
							{
								//create a new CData section
								cDataSection = detailDom.createCDATASection(nodeValue);
								toColNameNode.appendChild(cDataSection);
							}

							//Copy the attributes part

							fromColAttrMap = fromNode.getAttributes();
							toColAttrMap = toColNameNode.getAttributes();
							fromColAttrMapLength = fromColAttrMap.getLength();
							toColAttrMapLength = toColAttrMap.getLength();
							for(int fromAttrCnt=0; fromAttrCnt<fromColAttrMapLength; fromAttrCnt++)
							{
								Node eachAttribute = fromColAttrMap.item(fromAttrCnt);
							
								String attributeName = eachAttribute.getNodeName().trim();
								String attributeValue = eachAttribute.getNodeValue().trim();
							
								boolean isAttrFound = false;
								for(int toAttrCnt=0; toAttrCnt<toColAttrMapLength; toAttrCnt++)
								{
									Node currDetAttr = toColAttrMap.item(toAttrCnt);
								
									String currAttrName = currDetAttr.getNodeName().trim();
								
									if(attributeName.equals(currAttrName)) 
									{
										isAttrFound = true;
										((currDetAttr)).setNodeValue(attributeValue);
									}
							
								}
								if(!isAttrFound) 
									((Element)toColNameNode).setAttribute(attributeName, attributeValue);
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			throw new ITMException(e);
		}
	}

	/**
	 * Sets only the text of columns whose tag equals elementName exactly, under every
	 * Detail{objContext} element. Unlike the Node overload, it copies no attributes and does not
	 * turn "null" into an empty string.
	 */
	private void setValueOnDom(String objContext, String elementName, String elementValue)
		throws ITMException
	{
		try
		{
			BaseLogger.log("3", userInfo, null, "Setting value for obj context :[" + objContext + "] element name :[" + elementName + "] value :[" + elementValue + "]");
			if(objContext == null || (objContext != null && objContext.length() == 0))
				objContext = "1";
			//replace this details with the same from domNode
			NodeList detailList = detailDom.getElementsByTagName("Detail" + objContext);
			int noOfDetails = detailList.getLength();
			Node detailNode = null;
			NodeList detailChildList = null;
			int noOfDetailChild = 0;
			Node colNameNode = null;
			Node colValueNode = null;
			Node cDataSection = null;
			String nodeName = "";
			for(int detCtr=0; detCtr<noOfDetails; detCtr++)
			{
				detailNode = detailList.item(detCtr);
				detailChildList = detailNode.getChildNodes();
				noOfDetailChild = detailChildList.getLength();
				for(int detChildCtr=0; detChildCtr<noOfDetailChild; detChildCtr++)
				{
					colNameNode = detailChildList.item(detChildCtr);
					nodeName = colNameNode.getNodeName();
					if(colNameNode.getNodeType() == Node.ELEMENT_NODE && nodeName != null && nodeName.equals(elementName))
					{
						//got the required element
						colValueNode = colNameNode.getFirstChild();
						// Same rule as the other overload: overwrite an existing text child, or
						// else append a new CDATA section.
						if(colValueNode != null && colValueNode.getNodeValue() != null)
						{
							//replace the value
							colValueNode.setNodeValue(elementValue);
						}
						else
						{
							//create a new CData section
							cDataSection = detailDom.createCDATASection(elementValue);
							colNameNode.appendChild(cDataSection);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			throw new ITMException(e);
		}
	}

	/**
	 * Splits each "]]>" across two CDATA sections. For example, "a]]>b" becomes
	 * "a]]]]><![CDATA[>b", which reads back as "a]]>b" inside <![CDATA[...]]>. A null value
	 * becomes "".
	 */
	private String escapeCData(String value)
	{
		return value == null ? "" : value.replace("]]>", "]]]]><![CDATA[>");
	}

	/**
	 * Joins the session fields as "loginCode=...~~loginEmpCode=...~~...". The site code appears
	 * twice, as loginSiteCode and site_code, and runMode is always I. A getter that returns null
	 * shows up as the text "null" through string concatenation.
	 */
	private String getXtraParams(UserInfoBean userInfo)
		throws Exception
	{
		String XTRA_PARAMS = "loginCode="+userInfo.getLoginCode() + XTRA_PARAMS_SEPARATOR +
								"loginEmpCode="+userInfo.getEmpCode() + XTRA_PARAMS_SEPARATOR +
								"loginSiteCode="+userInfo.getSiteCode() + XTRA_PARAMS_SEPARATOR +
								"entityCode="+userInfo.getEntityCode() + XTRA_PARAMS_SEPARATOR +
								"profileId="+userInfo.getProfileId() + XTRA_PARAMS_SEPARATOR +
								"userType="+userInfo.getUserType() + XTRA_PARAMS_SEPARATOR + 
								"runMode=I" + XTRA_PARAMS_SEPARATOR + 
								"user_lang="+user_lang+XTRA_PARAMS_SEPARATOR+
								"user_country="+user_country+XTRA_PARAMS_SEPARATOR+
                 "site_code="+userInfo.getSiteCode();
		return XTRA_PARAMS;
	}

	/**
	 * Appends ".xml" and compares canonical paths, which resolves ".." segments, so a name like
	 * "../x" throws. The trailing separator in the check also rejects a sibling such as
	 * "metadata2/x". The returned path is the non-canonical one.
	 */
	private String getMetadataFilePath(String xmlFileName) throws IOException
	{
		String metadataDir = CommonConstants.JBOSSHOME + File.separator + "server" +
					File.separator + "default" + File.separator + "deploy" + 
					File.separator + "ibase.ear" + File.separator + "metadata";
		String filePath = metadataDir + File.separator + xmlFileName + ".xml";
		String basePath = new File(metadataDir).getCanonicalPath();
		String canonicalPath = new File(filePath).getCanonicalPath();
		if(!canonicalPath.startsWith(basePath + File.separator))
			throw new IllegalArgumentException("Invalid metadata file name :[" + xmlFileName + "]");
		return filePath;
	}

	/**
	 * Joins lines with no separator, so line breaks are lost, and decodes with the platform
	 * default charset. Closing the reader also closes the file stream; a failure while closing is
	 * logged, not thrown.
	 */
	private String readFile(String fileName) throws Exception
	{
		StringBuffer fileContent = new StringBuffer();
		FileInputStream fMainIn = null;
		BufferedReader bfr = null;
		try
		{
			fMainIn = new FileInputStream (".." + File.separator + "xmldatafiles" + File.separator + fileName);
			bfr= new BufferedReader(new InputStreamReader(fMainIn));
			String outTempStr = null;
			while((outTempStr = bfr.readLine())!= null)
			{
				fileContent.append(outTempStr);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			try
			{
				if (bfr != null) 
				{
					bfr.close();
					bfr = null;
				}
			}
			catch(Exception e)
			{
				BaseLogger.log("0", userInfo, null, "Exception in releasing file resource :[" + fileName + "]");
				e.printStackTrace();
			}
		}
		return fileContent.toString();
	}
}
