/*
 * Handles XML form requests posted over HTTP. doPost drops the first two tags of the body, cuts
 * out the Detail1 section that ends at the closing Header0 tag, and reads an action element of the
 * form object.action. A SAVE action gives the detail rows update flags and puts them under a
 * generated Header0. It passes them, with the object's settings from DBAccessEJB, to
 * XML2DBEJB.saveXML2DB, then returns the request document with its added rows marked as saved and
 * a status message set. ITEMCHANGE builds a one-column header document and a data window for the
 * changed row, then runs the post_item_change system event through an event manager kept in the
 * session. POPHELP collects the help column and key values and reshapes PopUpEJB's rows into
 * Details/Detail entries; the reply goes out as text/xml, or as an ITMException message in
 * text/html.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.EventManagerEJB;
import ibase.webitm.ejb.EventManagerRemote;
import ibase.webitm.ejb.PopUpEJB;
import ibase.webitm.ejb.XML2DBEJB;
import ibase.webitm.utility.ITMException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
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

/**
 * Per-request data travels in local variables and method arguments. The two fields below belong to
 * the servlet instance, which the container normally shares across requests.
 */
public class ITMXML2DBServlet extends HttpServlet
{
	/**
	 * Local variables named userInfo in doPost and getPopHelp shadow this field, so log calls in
	 * the other methods pass this field rather than the session's bean.
	 */
	UserInfoBean userInfo = null;
	/**
	 * Filled lazily by getPopHelp from getInitialContext on its first call, then reused by later
	 * requests.
	 */
	protected InitialContext ctx = null;
	/**
	 * GET requests go through exactly the same handling as POST.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
	{
		doPost(request,response);
	}
	/**
	 * Reads the body, extracts the detail section and the requested action, and dispatches to the
	 * save, item-change or pop-help path. The resulting string is written as the response body.
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)throws IOException, ServletException
	{
		BaseLogger.log("2",userInfo,null,"********************In ITMXML2DBServlet********************");

		try
		{
			ServletOutputStream outputStream = null;
			HttpSession sess = null;
			int ipLen = 0;
			int i = 0;
			final String ENCODING = CommonConstants.ENCODING;
			Reader rd = null;
			StringBuffer valueBuffer = new StringBuffer();
			
			String xmlData = null;
			String responseStr = null;
			String loginCode = null;
			String action = null;
			String objName = null;
			String userId = null;
			String siteCode = null;
			String retStr = null;
			E12GenericUtility genericUtility = null;
			DBAccessEJB dbAccess = null;
			
			StringBuffer buffer = new StringBuffer();
			// getContentLength returns -1 when the length is unknown; it is negated to 1 below so
			// reading still happens. A length of 0 skips reading, leaving buffer empty, so the
			// substring further down throws into the general catch.
			ipLen = request.getContentLength();
			if (ipLen != 0)
			{
				if (ipLen < 0)
				{
					ipLen = (-ipLen);
				}

				// setLength pads the buffer with ipLen NUL characters that sit ahead of every
				// appended body character. dataStr's trim() strips them because NUL is below the
				// space character. indexOf and substring below both work on this same padded
				// buffer, so their offsets agree.
				buffer.setLength(ipLen);
				// With no configured encoding, the platform default charset decodes the body.
				rd = ENCODING == null ? new InputStreamReader(request.getInputStream()) : new InputStreamReader(request.getInputStream(),ENCODING);

				i = rd.read();
				// rightBrac counts the tags swallowed so far; the switch keeps '<' only once it
				// reaches 2.
				int rightBrac=0,leftBrac=0;
				// the first two tags of the request body are dropped, the rest is copied
				while (i > -1)
				{
					switch (i)
					{
					// Once two tags are gone, each '<' is kept in buffer and also restarts
					// valueBuffer, which then holds the text from the latest '<' onward.
					case 60: //'<'
						if (rightBrac >= 2)
						{
							valueBuffer = new StringBuffer("");
							buffer.append((char) i);
							valueBuffer.append((char) i);
						}else
						{
							// Consumes characters up to and including '>' (or end of stream), so
							// nothing of a dropped tag reaches buffer; the read after the switch
							// moves past the '>'.
							while (i != 62 && i > -1){ //'>'
								i = rd.read();
							}
							rightBrac++;
						}
						break;
						default:
							buffer.append((char) i);
							valueBuffer.append((char) i);
							break;
					}
					i = rd.read();
				}
			}
			
			// A fresh DocumentRoot opening tag stands in front of the kept text; this full
			// document is what a SAVE reply is built from.
			String dataStr = "<DocumentRoot>"+buffer.toString().trim();
			int index = buffer.indexOf("</Header0>" );
			int ix=buffer.indexOf("<Detail1") ;
			// xmlData runs from the first '<Detail1' up to, not including, the first '</Header0>'.
			// For example, '<Header0><Detail1 domID="1">..</Detail1></Header0>' yields the Detail1
			// element alone. If either marker is missing, indexOf gives -1, substring throws, and
			// the general catch only logs.
			xmlData = buffer.substring(ix ,index).trim();

			// Each U+FFFD replacement character is swapped for the marker text '&amp;#176;' before
			// the text is parsed.
			if (xmlData.indexOf('\uFFFD')!=-1)
			{
				xmlData = replaceAll(xmlData, "\uFFFD");							
			}
						
			sess = request.getSession();
			// This local shadows the field, so from here doPost logs with the session's bean,
			// which is null when the session holds none.
			UserInfoBean userInfo = (UserInfoBean) sess.getAttribute("USER_INFO");

			if (userInfo != null)
			{
				siteCode = userInfo.getSiteCode();
				userId = userInfo.getLoginCode();
			}

			Document doc = new E12GenericUtility().parseString("<Root>" + xmlData + "</Root>");
			NodeList nodeList = doc.getElementsByTagName("action");
			int nodeListLen = nodeList.getLength();
			Node currentNode = null;
			String colData = null;
			int ctrPrnt = 0;

			// When several action elements carry text, the last one wins; if none does, colData
			// stays null and the split below throws.
			for (ctrPrnt = 0; ctrPrnt < nodeListLen; ctrPrnt++)
			{
				currentNode = nodeList.item(ctrPrnt);

				if (currentNode.getNodeName().equalsIgnoreCase("action") && currentNode.getFirstChild() != null)
				{
					colData = currentNode.getFirstChild().getNodeValue();
				}
			}

			// The text splits at its first dot: 'obj.SAVE' gives objName 'obj' and action 'SAVE'.
			// A value with no dot makes indexOf return -1 and substring throw.
			objName = colData.substring(0, colData.indexOf("."));
			action = colData.substring(colData.indexOf(".") + 1, colData.length());

			BaseLogger.log("3",userInfo,null,"objName [" + objName + "] ");
			BaseLogger.log("3",userInfo,null,"action [" + action + "] ");

			if (action.equalsIgnoreCase("SAVE"))
			{
				String retData = null;
				String editFlag = "E";
				String prcInstId = "";
				String xformData = "<Root>" + xmlData + "</Root>";
				String refId = "";
				String pkValues = "";
				String retString = null;
				String templateFile = null;
				String hdrEditFlag = "E";
				Node detailNode = null;

				Node templateFileNode = new E12GenericUtility().parseString(xformData).getElementsByTagName("template_file").item(0);

				if (templateFileNode != null && templateFileNode.getFirstChild() != null)
				{
					templateFile = templateFileNode.getFirstChild().getNodeValue();
				}

				doc = new E12GenericUtility().parseString("<Root>" + xmlData + "</Root>");
				nodeList = doc.getElementsByTagName("Detail1");
				int detailNodeListLen = nodeList.getLength();

				BaseLogger.log("3",userInfo,null,"detailNodeListLen [" + detailNodeListLen + "] ");
				
				String id = null;

				// pkValues ends up as the dbID attribute of the last Detail1 that has child nodes.
				// Such a Detail1 without a dbID attribute throws at
				// getNamedItem(...).getNodeValue().
				for (ctrPrnt = 0; ctrPrnt < detailNodeListLen; ctrPrnt++)
				{
					currentNode = nodeList.item(ctrPrnt);

					if (currentNode != null && currentNode.getFirstChild() != null)
					{
						
						pkValues = currentNode.getAttributes().getNamedItem("dbID").getNodeValue();
						BaseLogger.log("3",userInfo,null,"pkValues:: [" + pkValues + "] ");
					}
				}
				
				Document detailDom = new E12GenericUtility().parseString(xformData);
				NodeList attrbNodeList = detailDom.getElementsByTagName("attribute");

				nodeListLen = attrbNodeList.getLength();
				BaseLogger.log("3",userInfo,null,"attrbNodeListLen [" + nodeListLen + "] ");
				
				// Each attribute element's updateFlag is rewritten for the save: D stays D,
				// otherwise status N becomes A, and anything else becomes E. For example,
				// status='N' updateFlag='N' ends as updateFlag='A'. Both attributes must be
				// present, or getNamedItem returns null and the loop throws.
				for ( ctrPrnt = 0; ctrPrnt < nodeListLen; ctrPrnt++)
				{					
		
					currentNode = attrbNodeList.item(ctrPrnt);
					
					if (currentNode.getAttributes().getNamedItem("updateFlag").getNodeValue().equalsIgnoreCase("D") )
					{
						((Element) currentNode).setAttribute("updateFlag", "D");
					}
					else if(currentNode.getAttributes().getNamedItem("status").getNodeValue().equalsIgnoreCase("N"))
					{
						((Element) currentNode).setAttribute("updateFlag", "A");
					}
					else
					{
						((Element) currentNode).setAttribute("updateFlag", "E");
					}
					
				}
				
				// detailDom now carries the rewritten flags; its serialized form supplies the
				// detail part of the save document.
				String saveStr = new E12GenericUtility().serializeDom(detailDom);
				
				// The save document is a Root holding a synthetic Header0, with fixed values
				// pageContext 2, objContext 1, saveLevel 1 and forcedSave true, followed by the
				// detail elements.
				StringBuffer dataBuff = new StringBuffer("<Root>");

				// header data
				dataBuff.append("<Header0>");
				dataBuff.append("<objName><![CDATA[" + objName + "]]></objName>");
				dataBuff.append("<pageContext><![CDATA[" + 2 + "]]></pageContext>");
				dataBuff.append("<editFlag><![CDATA[" + hdrEditFlag + "]]></editFlag>");
				dataBuff.append("<focusedColumn><![CDATA[]]></focusedColumn>");
				// hdrEditFlag holds the literal "E", and identical string literals are the same
				// object in Java, so this writes EDIT.
				dataBuff.append("<action><![CDATA[" + ((hdrEditFlag == "E") ? "EDIT" : "SAVE") + "]]></action>");
				dataBuff.append("<elementName><![CDATA[]]></elementName>");
				dataBuff.append("<taxKeyValue><![CDATA[]]></taxKeyValue>");
				dataBuff.append("<taxInFocus><![CDATA[false]]></taxInFocus>");
				dataBuff.append("<objContext><![CDATA[" + "1" + "]]></objContext>");
				dataBuff.append("<forcedSave><![CDATA[true]]></forcedSave>");
				dataBuff.append("<keyValue><![CDATA[1]]></keyValue>");
				dataBuff.append("<pkValues><![CDATA[" + pkValues + "]]></pkValues>");
				dataBuff.append("<saveLevel><![CDATA[1]]></saveLevel>");
				dataBuff.append("<wrkflwProcInstId><![CDATA[" + prcInstId + "]]></wrkflwProcInstId>");
				dataBuff.append("<description>Header0 members</description>");
				dataBuff.append("</Header0>");

				genericUtility = new E12GenericUtility();

				// The Root element is serialized again, and only the text between its <Root> and
				// </Root> tags is kept. This drops any XML declaration and the wrapper, so the
				// Detail1 elements sit directly after Header0.
				detailNode = genericUtility.parseString(saveStr).getElementsByTagName("Root").item(0);

				if (detailNode != null)
				{
					String strDetNode = genericUtility.serializeDom(detailNode);
					dataBuff.append(strDetNode.substring(strDetNode.indexOf("<Root>") + "<Root>".length(), strDetNode.indexOf("</Root>")).trim());
				}										

				dataBuff.append("</Root>");
				BaseLogger.log("3",userInfo,null,"Data generated after parsing :\n" + "[\n" + dataBuff.toString() + "\n]");
		
				AppConnectParm appConnect = new AppConnectParm();
				new InitialContext(appConnect.getProperty());
				String refser = "";
				boolean genKey = false;
				boolean isAutoConfirm = false;
				String xtraParams = "";
				ArrayList taxList = null;
				String wrkflwInit = "";
				boolean isWrkflwToBeInitiated = false;
				String wrkflwOpt = "0";
				String auditDataXmlBefore = "";
				String auditXMLString = "";
				String headerPKFieldValues = null;
				boolean isWrkflwInitiated = false;
				
				dbAccess = new DBAccessEJB();
				// objDetailMap supplies the object's save settings; the block below reads them
				// only when it is non-null, otherwise the initial values stay.
				HashMap objDetailMap = dbAccess.getObjDetailMap(objName, userInfo);
				// each form of the object (OBJ_FORMS) is saved from its data window <obj>2<form>
				int noOfForms = dbAccess.getObjFormsDetailList(objName, userInfo).size();

				if (objDetailMap != null)
				{
					refser = (objDetailMap.get("REF_SER") != null) ? (String) objDetailMap.get("REF_SER") :null ;
					isAutoConfirm = (objDetailMap.get("AUTO_CONFIRM") != null) && "Y".equalsIgnoreCase((String) objDetailMap.get("AUTO_CONFIRM"));
					// TAX_FORMS is a comma list split by getTokenList, e.g. 'a,b' gives [a, b]; a
					// missing value gives null.
					taxList = getTokenList((String) objDetailMap.get("TAX_FORMS"), ",");
					wrkflwInit = (String) objDetailMap.get("WRKFLW_INIT");
					wrkflwOpt = (objDetailMap.get("WORKFLOW_OPT") != null) ? (String) objDetailMap.get("WORKFLOW_OPT") : wrkflwOpt;
					// a key generated by the object's series (KEY_FLAG A); a key sent with the record is kept
					genKey = "A".equalsIgnoreCase((String) objDetailMap.get("KEY_FLAG"));
					
					// WORKFLOW_OPT must parse as an integer and defaults to "0". For example, "2"
					// marks the workflow for initiation while "1" does not. A non-numeric value
					// throws NumberFormatException into the general catch.
					if (Integer.parseInt(wrkflwOpt) > 1)
					{
						isWrkflwToBeInitiated = true;
					}
				}
			
				XML2DBEJB xml2dbejb =new XML2DBEJB();
				String saveDBStr = dataBuff.toString();
				// Marker texts in the save string are turned back into U+FFFD.
				if (saveDBStr.indexOf("&amp;#176;")!= -1)
				{
					saveDBStr = replaceAll(saveDBStr);								
				}
				BaseLogger.log("3",userInfo,null,"Invoking XML2DB saveXML2DB.......");
				
				// AUDIT_TRAIL_OPT falls back to "1" when the object has no value for it.
				String auditTrailOpt = (objDetailMap.get("AUDIT_TRAIL_OPT") != null) ? (String) objDetailMap.get("AUDIT_TRAIL_OPT") : "1";
				boolean isAuditTrailOn = true;
				// retString is the save's reply; updateStatusDom takes a TranID or Detail value
				// from it for the status message.
				retString = xml2dbejb.saveXML2DB( refser, dataBuff.toString(), objName, hdrEditFlag, noOfForms,  genKey, loginCode,pkValues, isAutoConfirm,xtraParams, taxList, wrkflwInit , isWrkflwToBeInitiated, wrkflwOpt, auditDataXmlBefore, auditXMLString,headerPKFieldValues, isWrkflwInitiated, isAuditTrailOn, userInfo);
				BaseLogger.log("3",userInfo,null,"Return string from XML2DB saveXML2DB :[" + retString + "]");

				xml2dbejb = null;			
				// The reply sent back is the request document (dataStr) itself, with rows added by
				// the save marked as stored and its message element set.
				responseStr = updateStatusDom(dataStr, retString);
				dbAccess = null;
			}else if (action.equalsIgnoreCase("ITEMCHANGE"))
			{
				responseStr = getItemChangeStr(objName,xmlData,sess);
			}else if (action.equalsIgnoreCase("POPHELP"))
			{
				responseStr = getPopHelp(objName,xmlData,request);
			}

			// For an action other than SAVE, ITEMCHANGE or POPHELP, responseStr is still null here
			// and getBytes throws into the general catch. Otherwise the buffer is sized to the
			// whole reply before it is written.
			byte[] byteArray = new byte[1];
			byteArray = responseStr.getBytes();
			response.setContentType("text/xml;charset=" + CommonConstants.ENCODING);
			response.setBufferSize(byteArray.length);
			outputStream = response.getOutputStream();
			outputStream.write(byteArray);
			outputStream.flush();
			outputStream.close();
			
		}catch (ITMException item)
		{
			item.printStackTrace();
			try
			{
				// An ITMException's message goes back to the client as the HTML body, with caching
				// disabled.
				String itmExpMsg = item.getMessage();
				response.setHeader("Cache-Control", "no-cache");
				response
				.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				
				response.getWriter().write(itmExpMsg);
				response.getWriter().flush();
				response.getWriter().close();
			}catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}catch (Exception e)
		{
			// Other failures are only printed and logged; no body is written here.
			e.printStackTrace();
			BaseLogger.log("0",userInfo,null,"Exception: ITMXformSaveServlet : "+e);
		}
	}

	/** This function generates itemchange string to be returned.
	 */
	private String getItemChangeStr(String objName,String xmlData,HttpSession session)
	{
		// Builds the item-change request for the changed column, runs post_item_change, and
		// returns the event's Detail text behind a new Root/Detail opening with the step template
		// and domID. On failure it logs and returns null, or the raw event reply if the failure
		// came after the event ran.
		String responseStr = null;
		String data = null;
		Node currentNode = null;
		Node currDetailChildNode = null;
		NodeList detailNodeList = null;
		NodeList nodeList = null;
		Document doc = null;
		Document resDoc = null;
		String step_template = null;
		String domID = null;
		String objCtx = null;
		String colName = null;
		String colData = null;
		String colValue = null;
		String editFlag = null;
		String arguments = null;
		int detailNodeListLength = 0;
		int ctrPrnt = 0;
		String saveString = null;
		String hdrData = null;
		String dataString = null;
		int startIndexColValue = 0;
		int endIndexColValue = 0;
		StringBuffer xmlDetailStrBuff = null;
		int detailNodeListCtr = 0;
		NodeList resDocNodeList = null;
		int resDocNodeListLen = 0;
		NodeList resDocChildList = null;
		String nodeName = null;
		int resDocChildListLen = 0;
		int childCtr = 0;
		Node currNode = null;
		String nodeValue = null;
		HashMap resDocMap = null;
		String updateXmlData = null;
		
		try
		{
			// hdrData is xmlData up to and including the first '</Detail1>', i.e. the first
			// Detail1 element; it is reused as the head of the data window below.
			hdrData = xmlData.substring(0,xmlData.indexOf("</Detail1>")+"</Detail1>".length()).trim();

			doc = new E12GenericUtility().parseString("<Root>" + xmlData.trim() + "</Root>");
			nodeList = doc.getElementsByTagName("colchanged");
			int nodeListLen = nodeList.getLength();
			
			BaseLogger.log("3",userInfo,null,"colchangedListLen [" + nodeListLen + "] ");
			colData = "";
			// The last colchanged element with text decides, and its parent supplies domID and
			// objContext. Its text has the form 'template.column', e.g. 'st1.qty' gives
			// step_template 'st1' and colName 'qty'.
			for (ctrPrnt = 0; ctrPrnt < nodeListLen; ctrPrnt++)
			{
				currentNode = nodeList.item(ctrPrnt);

				if (currentNode.getNodeName().equalsIgnoreCase("colchanged")&& currentNode.getFirstChild() != null)
				{
					domID = currentNode.getParentNode().getAttributes().getNamedItem("domID").getNodeValue();
					objCtx = currentNode.getParentNode().getAttributes().getNamedItem("objContext").getNodeValue();
					colData = currentNode.getFirstChild().getNodeValue();
					BaseLogger.log("3",userInfo,null,"colData" +colData);
				}
			}
			
			step_template = colData.substring(0, colData.indexOf("."));
			colName = colData.substring(colData.indexOf(".") + 1, colData.length());

			BaseLogger.log("3",userInfo,null,"step Template : " + step_template + "  domID :" + domID + "  objCtx :" + objCtx + "   fieldName :" + colName);
			
			xmlDetailStrBuff = new StringBuffer();
			E12GenericUtility xmlUtil = new E12GenericUtility();
			doc = new E12GenericUtility().parseString("<Root>" + xmlData.trim() + "</Root>");
			nodeList = doc.getElementsByTagName("Detail" + objCtx);
			nodeListLen = nodeList.getLength();
			BaseLogger.log("3",userInfo,null,"DetailListLen [" + nodeListLen + "] ");
			currentNode = null;
			
			xmlDetailStrBuff = new StringBuffer();
			
			// Stops at the first Detail<objCtx> whose domID equals the changed row's, ignoring
			// case, and that has children. With no match, currentNode is left at the last element
			// of the list; with an empty list it is null and getChildNodes throws.
			for (ctrPrnt = 0; ctrPrnt < nodeListLen; ctrPrnt++)
			{
				currentNode = nodeList.item(ctrPrnt);
				String nodedomID = currentNode.getAttributes().getNamedItem("domID").getNodeValue();
				if (nodedomID.equalsIgnoreCase(domID) && currentNode.getFirstChild() != null)
					break;
			}

			detailNodeList = currentNode.getChildNodes();
			detailNodeListLength = detailNodeList.getLength();
			// Flattens the row's element children. A text value is rewrapped as CDATA, leaving out
			// the colchanged marker itself; an element child is serialized inside its tag; an
			// empty child becomes a self-closing tag.
			for(detailNodeListCtr = 0; detailNodeListCtr < detailNodeListLength; detailNodeListCtr++)
			{

				currDetailChildNode = detailNodeList.item(detailNodeListCtr);
				String nodeNm = currDetailChildNode.getNodeName();
				if (currDetailChildNode != null  && currDetailChildNode.getNodeType() == (short) 1)
				{

					if (currDetailChildNode.getFirstChild() != null)
					{
						if(currDetailChildNode.getFirstChild().getNodeValue() != null)
						{
							if(!currDetailChildNode.getNodeName().equalsIgnoreCase("colchanged"))
								xmlDetailStrBuff.append("<" + nodeNm + "><![CDATA[" + currDetailChildNode.getFirstChild().getNodeValue() + "]]></" + nodeNm + ">");
						}
						else
						{
							xmlDetailStrBuff.append("<" + nodeNm + ">"+   xmlUtil.serializeDom(currDetailChildNode.getFirstChild())+ "</" + nodeNm + ">");
						}
					}
					else
					{
						xmlDetailStrBuff.append("<" + nodeNm + "/>");
					}
				}
			}

			data = xmlDetailStrBuff.toString();
			
			updateXmlData = new StringBuilder().append("<Detail").append(objCtx).append(" domID=\"").append(domID).append("\">").toString();
			BaseLogger.log("3",userInfo,null,"Detail data : " + data);

			// The changed value is the raw text between '<col>' and '</col>', so it keeps its
			// CDATA wrapper. For data '<qty><![CDATA[5]]></qty>', start is 0 + 3 + 2 = 5 and
			// colValue is '<![CDATA[5]]>'. An empty field, written as '<qty/>', is not found, the
			// substring throws, and the method returns null.
			startIndexColValue = data.indexOf("<" + colName + ">") + (colName.length() + 2);
			endIndexColValue = data.indexOf("</" + colName + ">");
			colValue = data.substring(startIndexColValue, endIndexColValue);

			BaseLogger.log("3",userInfo,null,"colValue of itemchange[" + colValue + "]");
			editFlag = "E";
			arguments = colName;
			String global_forced_save ="0";

			// saveString is the event's header document: a header with fixed context values and
			// the changed column as focus, then a Detail holding only that column's value.
			StringBuilder docBuffer = new StringBuilder();
			docBuffer.append("<?xml version='1.0' encoding='"+CommonConstants.ENCODING+"'?>");
			docBuffer.append("<Root><header>")
			.append("<objName><![CDATA[" + objName + "]]></objName>")
			.append("<pageContext><![CDATA[" + 2 + "]]></pageContext>")
			.append("<objContext><![CDATA[" + objCtx + "]]></objContext>")
			.append("<editFlag><![CDATA[" + editFlag + "]]></editFlag>")
			.append("<focusedColumn><![CDATA[" + colName + "]]></focusedColumn>")
			.append("<elementName><![CDATA[" + arguments + "]]></elementName>")
			.append("<keyValue><![CDATA[" + ((objCtx == "1") ? "1" : domID) + "]]></keyValue>")
			.append("<taxKeyValue><![CDATA[" + ((objCtx == "1") ? "1" : domID) + "]]></taxKeyValue>")
			.append("<saveLevel><![CDATA[0]]></saveLevel>")
			.append("<forcedSave><![CDATA[" + global_forced_save + "]]></forcedSave>")
			.append("<taxInFocus><![CDATA[false]]></taxInFocus>")
			.append("</header><Detail><" + colName + ">" + colValue + "</" + colName + "></Detail></Root>");

			saveString = docBuffer.toString();

			docBuffer.setLength(0);
			// dataString is the event's data window: the DocumentRoot/group0/Header0 nesting, with
			// the first Detail1 (hdrData) followed by a rebuilt Detail<objCtx> for the changed row
			// marked status O and updateFlag N.
			docBuffer.append("<?xml version='1.0' encoding='"+CommonConstants.ENCODING+"'?>")
			.append("<DocumentRoot>");
			docBuffer.append("<description>Datawindow Root</description>")
			.append("<group0>")
			.append("<description>Group0 description</description>")
			.append("<Header0>")
			.append("<description>Header0 members</description>")
			.append(hdrData)
			.append("<Detail"+objCtx+" id='2' dbID='' domID='" + domID + "' objName='" + objName + "' objContext='"+objCtx+"'>")
			.append("<attribute pkNames='' status='O' updateFlag='N' selected='N'/>")		
			.append(data)
			.append("</Detail"+objCtx+">")
			.append("</Header0>")
			.append("</group0>")
			.append("</DocumentRoot>");
			
			dataString = docBuffer.toString();

			// The event reply is parsed as XML below and expected to contain Detail<objCtx>
			// elements.
			responseStr = executeSystemEvent(objName, "post_item_change", saveString, dataString, domID, "",session);
			
			resDoc = new E12GenericUtility().parseString(responseStr);
			resDocNodeList = resDoc.getElementsByTagName("Detail"+objCtx);
			resDocNodeListLen = resDocNodeList.getLength();
			
			BaseLogger.log("3",userInfo,null,"resDetailListLen [" + resDocNodeListLen + "] ");
			resDocMap = new HashMap();
			
			// Each pass reads item(0), so resDocMap holds the first matching element's children by
			// name. A repeated child name keeps its last value, and a child without children maps
			// to its own node value, which is null for an element.
			for (ctrPrnt = 0; ctrPrnt < resDocNodeListLen; ctrPrnt++)
			{
				nodeName = null;
				resDocChildList = resDocNodeList.item(0).getChildNodes();
				resDocChildListLen = resDocChildList.getLength();
				
				BaseLogger.log("3",userInfo,null,"resDDetailChildListLen [" + resDocChildListLen + "] ");
				
				for(childCtr = 0; childCtr < resDocChildListLen; childCtr++)
				{
					currNode = resDocChildList.item(childCtr);
					nodeName = currNode.getNodeName().trim();
					nodeValue = "";
					if(currNode.getFirstChild() != null)
						nodeValue = currNode.getFirstChild().getNodeValue();
					else
						nodeValue = currNode.getNodeValue();
					resDocMap.put(nodeName,nodeValue);
				}
			}

			BaseLogger.log("3",userInfo,null,"responseStr [" + responseStr + "] ");
			// Keeps everything after the first bare '<Detail<objCtx>>' tag, so the closing tags
			// come from the event reply. A new Root and Detail opening, with step_template and
			// domID, is put in front of it.
			xmlData = responseStr.substring(responseStr.indexOf("<Detail" + objCtx + ">") + ("<Detail" + objCtx + ">").length(), responseStr.length());
			responseStr = ("<Root>" + ("<Detail" + objCtx + ">") + "<step_template>" + step_template + "</step_template>"+ "<domID>"+ domID + "</domID>" + xmlData);

		}catch (Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception: ITMXformSaveServlet : "+e);
			e.printStackTrace();
		}
		
		BaseLogger.log("2",userInfo,null,"xmlData [" + responseStr + "] ");
		return responseStr;
		
	}
	
	/**
	 * Marks rows added by the save as stored in the request document and writes a status message
	 * built from the save reply into it. Returns the serialized document, or null if any step
	 * throws.
	 */
	private String updateStatusDom(String DBDataStr, String retString)
	{
		String retStr = null;
		try
		{
			String status = null;
			String updateFlag = null;
			String dbID = null;
			String pkNames = null;
			String tranId = null;
			String lineNo = null;
			boolean flag = false;
			
			// Replacement characters first become the marker text, then every marker text becomes
			// U+FFFD again, so the parser sees U+FFFD in both cases.
			if (DBDataStr.indexOf('\uFFFD')!=-1)
			{
				DBDataStr = replaceAll(DBDataStr, "\uFFFD");
			}

			if (DBDataStr.indexOf("&amp;#176;")!= -1)
			{
				DBDataStr = replaceAll(DBDataStr);								
			}
			Document detailDom = new E12GenericUtility().parseString(DBDataStr);

			// Walks from the first Detail1 across its following siblings, handling only element
			// siblings whose name starts with Detail. Without a Detail1, the first getNodeType
			// call throws and the method returns null.
			Node detailNode = detailDom.getElementsByTagName("Detail1").item(0);
			NodeList detailChildList = null;
			Node currChild = null;
			do
			{
				if(detailNode.getNodeType() == (short) 1 && detailNode.getNodeName().startsWith("Detail"))
				{

					detailChildList = detailNode.getChildNodes();
					// tranId and lineNo keep the latest values seen, across Detail elements too.
					// An attribute element therefore uses whatever tran_id and line_no came before
					// it in document order.
					for(int dCtr = 0; dCtr < detailChildList.getLength(); dCtr++)
					{
						currChild = detailChildList.item(dCtr);
						if(currChild.getNodeName().equalsIgnoreCase("tran_id"))
							{
								if (currChild.getFirstChild() != null)
								tranId = currChild.getFirstChild().getNodeValue();
							}
						else if(currChild.getNodeName().equalsIgnoreCase("line_no"))
							{
							if (currChild.getFirstChild() != null)
								lineNo = currChild.getFirstChild().getNodeValue();
							}
						else if(currChild.getNodeName().equalsIgnoreCase("attribute"))
						{
							status = currChild.getAttributes().getNamedItem("status").getNodeValue();
							updateFlag = currChild.getAttributes().getNamedItem("updateFlag").getNodeValue();

							if(status != null && status.length() > 0 && updateFlag != null && updateFlag.length() > 0)
							{
								// Only rows with status N and updateFlag A change: they become
								// status O and updateFlag N, with pkNames 'tran_id:line_no:' and a
								// dbID built from the values. For example, tran_id T1 and line_no
								// 2 give dbID 'T1:2:'.
								if(status.trim().equalsIgnoreCase("N") && updateFlag.trim().equalsIgnoreCase("A"))
								{
									((Element)currChild).setAttribute("status", "O");
									((Element)currChild).setAttribute("updateFlag", "N");
									((Element)currChild).setAttribute("pkNames", "tran_id:line_no:");
									((Element)currChild).setAttribute("dbID",  tranId +":"+lineNo+":");
								}
							}
						}
					}
				}
			}
			while((detailNode = detailNode.getNextSibling()) != null);


			String responseStr = null;

			int startIndex = 0;
			int endIndex = 0;

			// When the reply contains message or Detail tags, the status text takes the TranID
			// value, else the Detail value; otherwise it takes the whole reply. For example, a
			// reply holding '<message>' and '<TranID>T1</TranID>' gives 'Transaction [T1] Saved'.
			if(retString.indexOf("<message>") !=  - 1 || retString.indexOf("<Detail>") != - 1)
			{
				if(retString.indexOf("<TranID>") != - 1)
				{
					startIndex = retString.indexOf("<TranID>") + "<TranID>".length();
					endIndex = retString.indexOf("</TranID>");
				}
				else
				{
					startIndex = retString.indexOf("<Detail>") + "<Detail>".length();
					endIndex = retString.indexOf("</Detail>");
				}
				
				responseStr = "Transaction [" + retString.substring(startIndex, endIndex) + "] Saved";
			}
			else
			{
				responseStr = "Transaction [" + retString + "] Saved";
			}
			// The first message element in the document receives the status text. A document
			// without one leaves detNode null, so the log call throws and the method returns null.
			Node detNode = detailDom.getElementsByTagName("message").item(0);
			BaseLogger.log("3",userInfo,null,"detNode Name [" +  detNode.getNodeName() + "]   detNode Type [" + detNode.getNodeType() + "]");

			if(detNode.getNodeType() == (short) 1 && detNode.getNodeName().startsWith("message"))
			{
				detNode.setTextContent(responseStr);
			}

			retStr = new E12GenericUtility().serializeDom(detailDom);
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		BaseLogger.log("2",userInfo,null,"returning from updateStatusDom" + retStr);
		return retStr;
	}
	
	/** Executes the given system event through the event manager kept in the session.
	 */

	private String executeSystemEvent(String objName, String eventCode, String  transDomString, String detailDomString, String domId, String xtraParams, HttpSession sess)  throws ITMException
	{
		// One event manager is kept per session under EventManagerRemote and created on first use.
		// The session's user info is set on it before each call, and remove() is called once the
		// event returns.
		String retStr = "";
		try
		{
			BaseLogger.log("3",userInfo,null,"transDomString[" + transDomString + "]");
			BaseLogger.log("3",userInfo,null,"detailDomString[" + detailDomString + "]");

			BaseLogger.log("3",userInfo,null,"xtraParams[" + xtraParams + "]");
			BaseLogger.log("3",userInfo,null,"domId[" + domId + "]");                        
			this.getInitialContext();
			EventManagerRemote eventManager = (EventManagerRemote)sess.getAttribute("EventManagerRemote");        			
			BaseLogger.log("3",userInfo,null,"eventManager:==>" +eventManager);
			if(eventManager == null)
			{
				eventManager = new EventManagerEJB();
				sess.setAttribute("EventManagerRemote",eventManager);
			}  
			eventManager.setUserInfo((UserInfoBean)sess.getAttribute("USER_INFO"));
			retStr = eventManager.executeSystemEvent(objName, eventCode, null, transDomString, detailDomString, xtraParams, domId);
			eventManager.remove();
			eventManager = null;
		}  
		catch(ITMException itme)
		{
			BaseLogger.log("0",userInfo,null,"ITMException :ITMXformSaveServlet :executeSystemEvent :==>");
			// An ITMException passes through unchanged; any other exception is wrapped, so callers
			// only see ITMException.
			throw itme;
		}                
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception :ITMXformSaveServlet :executeSystemEvent :==>");
			throw new ITMException(e);
		}
		return retStr;
	}
	
	/**
	 * Works out the help column, row and key parameters from the request and asks PopUpEJB for
	 * matching values. Its DETAIL rows are reshaped into a Details document with Descr, Code and
	 * CodeVal entries, plus the step template, domID, recordId and activityId.
	 */
	private String getPopHelp(String objName,String xmlData, HttpServletRequest request) throws ITMException
	{
		String responseStr = null, domID = null,activityId=null,recordId=null;
		try
		{
			if(ctx == null)
			{
				ctx = this.getInitialContext();
			}
			Node currentNode = null;
			Node childNode = null;
			Document doc = new E12GenericUtility().parseString("<Root>" + xmlData.trim() + "</Root>");
			NodeList nodeList = doc.getElementsByTagName("colchanged");
			int nodeListLen = nodeList.getLength();
			BaseLogger.log("3",userInfo,null,"colchangedListLen [" + nodeListLen + "] ");
			String colData = "";
			String step_template = "";
			String colName = "";			
			// The last colchanged element with text sets domID from its parent and splits
			// 'template.column' into step_template and colName.
			for (int ctrPrnt = 0; ctrPrnt < nodeListLen; ctrPrnt++)
			{
				currentNode = nodeList.item(ctrPrnt);
				if (currentNode.getNodeName().equalsIgnoreCase("colchanged")&& currentNode.getFirstChild() != null)
				{
					domID = currentNode.getParentNode().getAttributes().getNamedItem("domID").getNodeValue();
					colData = currentNode.getFirstChild().getNodeValue();
					BaseLogger.log("3",userInfo,null,"colData" +colData);
					step_template = colData.substring(0, colData.indexOf("."));
					colName = colData.substring(colData.indexOf(".") + 1, colData.length());

				}
			}
			
			nodeList = doc.getElementsByTagName("sqlinputparm");
			nodeListLen = nodeList.getLength();
			BaseLogger.log("3",userInfo,null,"sqlinputparmListLen [" + nodeListLen + "] ");
			String keyStr = "";
			// keyStr starts as the last sqlinputparm text; an xmltypecolchanged element below
			// replaces it along with colName.
			for (int ctrPrnt = 0; ctrPrnt < nodeListLen; ctrPrnt++)
			{
				currentNode = nodeList.item(ctrPrnt);
				if (currentNode.getNodeName().equalsIgnoreCase("sqlinputparm")&& currentNode.getFirstChild() != null)
				{
					keyStr = currentNode.getFirstChild().getNodeValue();
					BaseLogger.log("3",userInfo,null,"keyStr" +keyStr);
				}
			}
			
			nodeList = doc.getElementsByTagName("xmltypecolchanged");
			nodeListLen = nodeList.getLength();
			BaseLogger.log("3",userInfo,null,"xmltypecolchanged [" + nodeListLen + "] ");
			String xmlTypeData = "";
			// xmltypecolchanged text has the form 'recordId,activityId.column:keys', or
			// 'activityId.column:keys' with recordId then "0". For example, '3,A1.item:X:Y' gives
			// recordId '3', activityId 'A1', colName 'item' and keyStr ':X:Y'.
			for (int ctrPrnt = 0; ctrPrnt < nodeListLen; ctrPrnt++)
			{
				currentNode = nodeList.item(ctrPrnt);
				if (currentNode.getNodeName().equalsIgnoreCase("xmltypecolchanged")&& currentNode.getFirstChild() != null)
				{
					xmlTypeData = currentNode.getFirstChild().getNodeValue();
					BaseLogger.log("3",userInfo,null,"XmlType Data: ["+xmlTypeData+"]");
					String recordIdentifier = xmlTypeData.substring(0, xmlTypeData.indexOf("."));
					if(recordIdentifier.indexOf(",")!=-1)
					{
						recordId = xmlTypeData.substring(0, xmlTypeData.indexOf(","));
						activityId = xmlTypeData.substring(xmlTypeData.indexOf(",") + 1, xmlTypeData.indexOf("."));
					}
					else
					{
						recordId = "0";
						activityId = xmlTypeData.substring(0, xmlTypeData.indexOf("."));
					}
					colName = xmlTypeData.substring(xmlTypeData.indexOf(".") + 1, xmlTypeData.indexOf(":"));
					keyStr = xmlTypeData.substring(xmlTypeData.indexOf(":"), xmlTypeData.length());
					// Climbs until the parent carries a domID attribute, then takes domID from
					// that ancestor.
					while(currentNode.getParentNode().getAttributes().getNamedItem("domID")==null)
					{
						currentNode = currentNode.getParentNode();
					}
					if(currentNode.getParentNode().getAttributes().getNamedItem("domID")!=null)
					{
						domID = currentNode.getParentNode().getAttributes().getNamedItem("domID").getNodeValue();
					}
				}
			}
			String pgCtx =  "2";
			if(keyStr != null)
			{
				StringTokenizer st = null;

				String parameters[] = null;
				// keyStr is expected to start with a separator, which is dropped. ':X:Y' becomes
				// 'X:Y' and yields parameters X and Y. ':X:' becomes 'X:', a single token, so the
				// else branch keeps the text before its colon, 'X'. An empty keyStr gives one null
				// parameter.
				if(keyStr!=null&&keyStr.trim().length()>0)
				{
					keyStr = keyStr.substring(1).trim();                
					st = new StringTokenizer(keyStr, ":");
				}

				if(st!=null && st.countTokens() > 1)
				{
					parameters = new String[st.countTokens()];
					int ctr = 0;

					while(st.hasMoreTokens())
					{
						String curToken = st.nextToken();
						BaseLogger.log("3",userInfo,null,"curToken: "+curToken);

						parameters[ctr] = curToken ;
						ctr++;
					}
				}
				else
				{
					parameters = new String[1];
					if(keyStr!=null&&keyStr.trim().length()>0)
					{
						keyStr = keyStr.substring(0, keyStr.indexOf(":"));
						parameters[0] = keyStr;
					}
					else
					{
						parameters[0] = null;
					}
				}
				BaseLogger.log("3",userInfo,null,"parameters[0] [" + parameters[0] + "] ");
				PopUpEJB popUp = new PopUpEJB();
				HttpSession sess = request.getSession();  
				UserInfoBean userInfo = (UserInfoBean) sess.getAttribute("USER_INFO");
				String userInfoStr = null;			
				if(userInfo!=null)
				{
					userInfoStr = userInfo.toString();
				}
				// userInfo is read from the session and must be non-null here. createPopUpList
				// receives the bean's trans DB before values are fetched with the page context
				// fixed at 2.
				popUp.createPopUpList(userInfo.getTransDB());
				responseStr = popUp.getPopUpValues(objName,pgCtx,colName,parameters,userInfoStr,null);			
				BaseLogger.log("3",userInfo,null,"responseStr [" + responseStr + "] ");
				StringBuffer popupBuff =new StringBuffer("<?xml version='1.0' encoding='"+CommonConstants.ENCODING+"'?>");
				String firstFieldBuff ="";
				String secondFieldBuff ="";
				doc = new E12GenericUtility().parseString(responseStr);
				nodeList = doc.getElementsByTagName("DETAIL");
				nodeListLen = nodeList.getLength();
				BaseLogger.log("3",userInfo,null,"colchangedListLen [" + nodeListLen + "] ");
				popupBuff.append("<Details>");
				// Each DETAIL row becomes one Detail. Descr joins the child values; the child at
				// raw index 0 also becomes Code and is followed by '--', and any later child
				// becomes CodeVal, with the last one winning. Because the index counts skipped
				// text nodes, a row whose first child is whitespace text gets no Code and no
				// separator.
				for (int ctrPrnt = 0; ctrPrnt < nodeListLen; ctrPrnt++)
				{
					currentNode = nodeList.item(ctrPrnt);
					NodeList detailList = currentNode.getChildNodes();
					int detailListLen = detailList.getLength();
					popupBuff.append("<Detail><Descr><![CDATA[");
					firstFieldBuff="";
					secondFieldBuff="";
					for(int ctrChild = 0; ctrChild < detailListLen; ctrChild++)
					{
						childNode = detailList.item(ctrChild);
						if(childNode.getNodeName().equalsIgnoreCase("#text"))
							continue;
						// Only a child named after the help column is checked for empty content;
						// apart from that, both branches write the same output.
						if(childNode.getNodeName().equalsIgnoreCase(colName))
						{
							if(childNode.getFirstChild()!=null)
							{
								if(ctrChild == 0)
								{
									popupBuff.append(childNode.getFirstChild().getNodeValue().trim()+"--");
									firstFieldBuff = "<Code><![CDATA["+childNode.getFirstChild().getNodeValue().trim()+"]]></Code>";
								}
								else
								{
									popupBuff.append(childNode.getFirstChild().getNodeValue().trim());
									secondFieldBuff = "<CodeVal><![CDATA["+childNode.getFirstChild().getNodeValue().trim()+"]]></CodeVal>";
								}
							}
						}
						else
						{
							if(ctrChild == 0)
							{
								popupBuff.append(childNode.getFirstChild().getNodeValue().trim()+"--");
								firstFieldBuff = "<Code><![CDATA["+childNode.getFirstChild().getNodeValue().trim()+"]]></Code>";
							}
							else	
							{
								popupBuff.append(childNode.getFirstChild().getNodeValue().trim());
								secondFieldBuff = "<CodeVal><![CDATA["+childNode.getFirstChild().getNodeValue().trim()+"]]></CodeVal>";
							}
						}
					}
					popupBuff.append("]]></Descr>"+firstFieldBuff+secondFieldBuff);
					popupBuff.append("</Detail>");
				}
				// Values never set from the request are written as the text null by string
				// concatenation, e.g. recordId and activityId when no xmltypecolchanged element
				// was sent.
				popupBuff.append("<Value/><step_template>" + step_template + "</step_template>"+ "<domID>"+ domID + "</domID>"+ "<recordId>"+ recordId + "</recordId>"+ "<activityId>"+ activityId + "</activityId>"+"</Details>");
				BaseLogger.log("3",userInfo,null,"responseStr: " +popupBuff.toString());
				responseStr = popupBuff.toString();
				

				popUp = null;
			}

		}catch(ITMException e)
		{
			// An ITMException is wrapped again and rethrown; other exceptions are only logged,
			// leaving responseStr as it was, possibly null.
			BaseLogger.log("0",userInfo,null,"Exception: ITMXformSaveServlet : "+e);
			e.printStackTrace();
			throw new ITMException(e);
		}catch (Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception: ITMXformSaveServlet : "+e);
			e.printStackTrace();
		}

		return responseStr;

	}
	/**
	 * Builds a new naming context from AppConnectParm's properties on every call; getPopHelp keeps
	 * its result in ctx for reuse.
	 */
	protected InitialContext getInitialContext()throws ITMException
	{
		InitialContext ctx = null;
		try
		{
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty());
		} catch (ITMException itme)
		{
			BaseLogger.log("0",userInfo,null,"ITMException :[ITMXformSaveServlet] :getInitialContext :==>");
			throw itme;	    	
		}                
		catch (Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception :[ITMXformSaveServlet] :getInitialContext :==>");
			throw new ITMException(e);
		}
		return ctx;
	}
	/**
	 * Splits tokenString into a list. A one-character delimiter splits at each occurrence and
	 * keeps empty pieces: 'a,,b' gives [a, '', b]. A bracket pair such as "[]" takes the text
	 * inside each group: '[a][b]' gives [a, b]. Null or empty input returns null, and any other
	 * delimiter returns an empty list.
	 */
	private ArrayList getTokenList(String tokenString, String delimiter) throws Exception
	{
		int endIndex;
		ArrayList returnList = null;

		if(!(tokenString == null || tokenString.length() <= 0 || tokenString == null || tokenString == ""))
		{
			returnList = new ArrayList();
			if(delimiter.length() == 1)
			{
				while(tokenString.indexOf(delimiter) != -1)
				{
					endIndex = tokenString.indexOf(delimiter);
					returnList.add(tokenString.substring(0, endIndex));
					tokenString = tokenString.substring(endIndex + 1, tokenString.length());
				}
				returnList.add(tokenString.substring(0, tokenString.length()));

			}
			else
			{
				if(delimiter.length() == 2  &&(delimiter.equals("[]") || delimiter.equals("{}") || delimiter.equals("()")))
				{
					// Each pass assumes the remaining text starts with the opening bracket.
					// substring(1, endIndex) takes what lies before the next closing bracket, and
					// the text after that bracket is kept. '[a][b]' yields 'a' with '[b]' left,
					// then 'b' with '' left.
					while(tokenString.indexOf(delimiter.substring(0, 1)) != -1)
					{
						endIndex = tokenString.indexOf(delimiter.substring(1));
						returnList.add(tokenString.substring(1, endIndex));
						tokenString = tokenString.substring(endIndex + 1, tokenString.length());
					}
				}
			}
		}

		return returnList;
	}
	
	/**
	 * Replaces each occurrence of pattern with the marker text '&amp;#176;', resuming the search
	 * after the last match. For example, x, U+FFFD, y gives 'x&amp;#176;y'.
	 */
	private static String replaceAll(String xmlStr, String pattern)
	{
		int start = 0;
		int end = 0;
		StringBuffer result = new StringBuffer();
		while((end = xmlStr.indexOf(pattern, start)) >= 0)
		{
					
			result.append(xmlStr.substring(start, end));
			result.append("&amp;#176;");			
			start = end + pattern.length();
		}
		result.append(xmlStr.substring(start));
		return result.toString();
	}
	/**
	 * Reverses the method above for the fixed marker: each '&amp;#176;' becomes U+FFFD, so
	 * 'x&amp;#176;y' gives x, U+FFFD, y.
	 */
	private static String replaceAll(String xmlStr)
	{
		int start = 0;
		int end = 0;
		StringBuffer result = new StringBuffer();
		while((end = xmlStr.indexOf("&amp;#176;", start)) >= 0)
		{
					
			result.append(xmlStr.substring(start, end));
			result.append("\uFFFD");			
			start = end + "&amp;#176;".length();
		}
		
		result.append(xmlStr.substring(start));
		return result.toString();
	}
	
}
