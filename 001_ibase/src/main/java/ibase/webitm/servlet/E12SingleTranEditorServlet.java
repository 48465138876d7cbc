/*
 * Handles posts from the single-transaction editor by turning the request parameters into a
 * Header0 XML string, with one Detail node per form and domID pair. A request without an ACTION or
 * Dummy_Action is sent to MasterStatefulLocal.processRequest with a transaction connection. Any
 * other request runs a system event through EventManagerEJB and records the call in the user event
 * log. A dummy item change also validates and stores the data on the core model kept in the
 * session. The result then goes to the client, and if TRANSETUP gives the window a positive
 * WORKFLOW_OPT and the result carries a TranID, a follow-up action is registered.
 */
package ibase.webitm.servlet;

import ibase.ejb.CommonDBAccessEJB;
import ibase.webitm.ejb.UserEventLogEJB;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.E12SingleTranEditorBean;
import ibase.webitm.bean.ITMTransactionCoreModel;
import ibase.webitm.ejb.EventManagerEJB;
import ibase.webitm.ejb.MasterStatefulLocal;
import ibase.webitm.utility.ITMException;
import ibase.wrkflw.E12FollowUpActionEJB;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;

public class E12SingleTranEditorServlet extends HttpServlet
{
	/**
	 * ctx is filled lazily by doPost and is replaced on every getInitialContext call. This
	 * userInfo field is separate from the local userInfo in doPost; the private helpers log with
	 * it, and the six-argument executeSystemEvent passes it on.
	 */
	InitialContext ctx = null;
	UserInfoBean userInfo = null;
	ServletContext servletContext = null;
	ServletConfig servletConfig = null;

	/**
	 * Keeps the ServletContext so that addFollowUpAction can later read the shared
	 * pendingWrkflwMap attribute from it.
	 */
	public void init(ServletConfig servletConfig) throws ServletException
	{
		this.servletConfig = servletConfig;
		servletContext = servletConfig.getServletContext();
	}

	/**
	 * GET requests take exactly the same path as POST.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
	{
		doPost(request, response);
	}

	/**
	 * Builds the XML from the parameters, chooses between the event path and the processRequest
	 * path, writes one response body, and then checks for a workflow follow-up. Failures are
	 * logged and answered with a 500 status instead of being thrown to the container.
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
	{
		String objName = "", paramValue = "", paramName = "", retString, xmlString = "", updateFlag = "",editFlag="",eventCode="",fieldName = "",pkValues="", forcedSave="", domId = "", tranDomString = "", xtraParams = "";
		String[] authencate = new String[2];
		authencate[0] = "";
		authencate[1] = "";
		int pos = 0, pos1 = 0;
		Connection conn = null;
		MasterStatefulLocal masterStateful = null;
		// The buffer opens with <Header0> here and is closed at the end of the parameter loop.
		// Header fields are appended first and the Detail nodes after them.
		StringBuffer selectedDataBuff = new StringBuffer("<Header0>");
		E12SingleTranEditorBean bean = null;
		// Set once the pre_validate result has been written, so the final print is skipped and the
		// body is not written twice.
		boolean preValPrinted = false;
		UserInfoBean userInfo = null;
		
		UserEventLogEJB userEventLogEJB = new UserEventLogEJB();
		String editorId = "";
		String action = "";
		Date startTime = new Date();
		BaseLogger.log( "2", userInfo, null, "XXXXXXXXXXXX ENTER - E12SingleTranEditorServlet  XXXXXXXXXXXXXXXX" );
		
		
		try {
			HttpSession session = request.getSession();
			if (ctx == null)
			{
				ctx = this.getInitialContext();
			}
			ConnDriver connDriver = new ConnDriver();
			// USER_INFO must already be in the session; if it is not, getTransDB fails and the
			// request ends in the catch block with a 500.
			userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			String transDB = userInfo.getTransDB();
			conn = connDriver.getConnectDB(transDB);
			// Auto-commit is switched off on the connection that is later handed to
			// processRequest; the finally block closes it.
			conn.setAutoCommit(false);
			connDriver = null;
			
			bean = new E12SingleTranEditorBean();
			bean.setUserInfo(request);
			objName = request.getParameter("OBJ_NAME");
			bean.setObjName(objName);
			eventCode = request.getParameter("ACTION") != null ? request.getParameter("ACTION"):"";
			editorId = request.getParameter("EDITOR_ID");
			masterStateful = (MasterStatefulLocal)ctx.lookup("ibase/MasterStatefulEJB/local");
			
			String dummyAction = "";
			xtraParams = bean.getXtraParams();
			objName = request.getParameter("OBJ_NAME");
			pkValues = request.getParameter("pkValues");
			forcedSave = request.getParameter("forcedSave");
			updateFlag = request.getParameter("updateFlag");
			eventCode = request.getParameter("ACTION") != null ? request.getParameter("ACTION"):"";
			fieldName = request.getParameter("FOCUSED_COL");
			dummyAction = request.getParameter("Dummy_Action");
			// With no ACTION and no FOCUSED_COL, fieldName becomes empty rather than null, so the
			// empty-string checks further down treat it as having no focused column.
			if(eventCode.trim().length() == 0 && (dummyAction != null || !"".equalsIgnoreCase(dummyAction)) && fieldName == null)
			{
				fieldName = "";
			}
			BaseLogger.log( "3", userInfo, editorId, "objName = [" + objName + "] updateFlag = [" + updateFlag + "] pkValues [" + pkValues + "]" );
			action = "EDIT";
			// Only an updateFlag of exactly "A" gives an add (editFlag A, logged action ADD). Any
			// other value, null included, is normalised to "E" and logged as EDIT.
			if("A".equals(updateFlag))
			{
				editFlag = "A";
				action = "ADD";
			}
				else
			{
				updateFlag = "E";
				editFlag = "E";
			}
			// Only the literal "true" is kept; a null or any other value becomes "false".
			if(!"true".equals(forcedSave))
			{
				forcedSave = "false";
			}
			
			BaseLogger.log( "3", userInfo, editorId, "eDITFLAG[" + editFlag + "]" );
			selectedDataBuff.append("<objName><![CDATA[").append(objName).append("]]></objName>");
			// Without an event the header uses fixed contexts 2 and 1 and an empty focused column.
			// The action tag is EDIT for edit mode and SAVE otherwise, and the logged action
			// follows the same rule.
			if(eventCode.trim().length() == 0)
			{
				selectedDataBuff.append("<pageContext><![CDATA[").append("2").append("]]></pageContext>");
				selectedDataBuff.append("<objContext><![CDATA[").append("1").append("]]></objContext>");
				selectedDataBuff.append("<editFlag><![CDATA[").append(editFlag).append("]]></editFlag>");
				selectedDataBuff.append("<focusedColumn><![CDATA[").append("").append("]]></focusedColumn>");
				selectedDataBuff.append("<action><![CDATA[").append("E".equals(editFlag) ? "EDIT":"SAVE").append("]]></action>");
				selectedDataBuff.append("<elementName><![CDATA[").append("").append("]]></elementName>");
				selectedDataBuff.append("<forcedSave><![CDATA[").append(forcedSave).append("]]></forcedSave>");
				selectedDataBuff.append("<taxInFocus><![CDATA[").append("false").append("]]></taxInFocus>");
				if(!"E".equalsIgnoreCase(editFlag))
				{
					action = "SAVE";
				}
			}
			else
			{
				// For FOCUSED_COL "Detail2.3.item_code", "Detail" is at 0 and the first dot at 7,
				// so domId = substring(6,7) = "2", the form number. Here it fills both context
				// tags.
				pos = fieldName.indexOf("Detail");
				pos1 = fieldName.indexOf(".");
				domId = fieldName.substring(pos + 6,pos1);
				selectedDataBuff.append("<pageContext><![CDATA[").append(domId).append("]]></pageContext>");
				selectedDataBuff.append("<objContext><![CDATA[").append(domId).append("]]></objContext>");				
				selectedDataBuff.append("<editFlag><![CDATA[").append("").append("]]></editFlag>");				
				// The text after the last dot is the column name, "item_code" in the example
				// above.
				pos1 = fieldName.lastIndexOf(".");
				selectedDataBuff.append("<focusedColumn><![CDATA[").append(fieldName.substring(pos1 + 1,fieldName.length())).append("]]></focusedColumn>");
				selectedDataBuff.append("<action><![CDATA[").append("").append("]]></action>");
				selectedDataBuff.append("<elementName><![CDATA[").append("1").append("]]></elementName>");
				selectedDataBuff.append("<forcedSave><![CDATA[").append("false").append("]]></forcedSave>");
				selectedDataBuff.append("<taxInFocus><![CDATA[").append("false").append("]]></taxInFocus>");
			}
			selectedDataBuff.append("<pkValues><![CDATA[").append(pkValues).append("]]></pkValues>");
			selectedDataBuff.append("<keyValue><![CDATA[").append("1").append("]]></keyValue>");
			selectedDataBuff.append("<taxKeyValue><![CDATA[").append("1").append("]]></taxKeyValue>");
			selectedDataBuff.append("<saveLevel><![CDATA[").append("0").append("]]></saveLevel>");
			selectedDataBuff.append("<description>").append("Header0 members").append("</description>");

			// Snapshot of the header fields only, taken before any Detail node is added. The event
			// path reuses it as the prefix of both DOM strings.
			tranDomString = selectedDataBuff.toString();

			TreeMap<String, String> dataMap = new TreeMap<String, String>();

			// Only the first value of a multi-valued parameter is used.
			Enumeration paramNames = request.getParameterNames();
			while(paramNames.hasMoreElements()) 
			{
				paramName = (String)paramNames.nextElement();
				paramValue = request.getParameterValues(paramName)[0];
				BaseLogger.log( "3", userInfo, editorId, "Enumeration >> paramName -> [" + paramName + "], paramValue -> [" + paramValue + "]" );
				// Names containing ".0." are left out of the save XML. The TreeMap sorts the
				// remaining names, so Detail nodes and their fields are built in key order and not
				// in request order.
				if(paramName.indexOf(".0.") == -1)			//CONDITION: MEANS THE FIELD NAME IS NOT A PART OF HEADER
				{
					BaseLogger.log( "3", userInfo, editorId, "After checking .0." + paramName );
					dataMap.put(paramName,paramValue);
				}	
			}

			if(dataMap != null)
			{
				paramName = "";
				paramValue = "";
				Iterator<String> dataMapIterator = dataMap.keySet().iterator();
				while(dataMapIterator.hasNext())
				{
					paramName = dataMapIterator.next();
					paramValue = dataMap.get(paramName);
					BaseLogger.log( "3", userInfo, editorId, "dataMap >> paramName -> [" + paramName + "], paramValue -> [" + paramValue + "]" );
					// createDBXMLString may return a new StringBuffer instead of appending to the
					// one given, so the returned reference has to be kept.
					selectedDataBuff = createDBXMLString(objName, paramName, paramValue, selectedDataBuff, request );
				}
			}
			// Closes the Header0 opened when the buffer was created; xmlString is now the header
			// plus every Detail node.
			selectedDataBuff.append("</Header0>");
			xmlString = selectedDataBuff.toString();
			
					
			// The event path is taken when an ACTION is present, or when a non-empty Dummy_Action
			// is present even with an empty ACTION.
			if((eventCode.trim().length() != 0) || (dummyAction != null && !"".equalsIgnoreCase(dummyAction)))
			{
				if(userEventLogEJB != null && userInfo != null)
				{
					// An empty EDITOR_ID is replaced by the current time in milliseconds. The same
					// editorId, action, eventCode and startTime are passed again to
					// updateEventLog, so the Pending entry written here is the one later marked
					// Success or Exception.
					if( "".equals(editorId))
					{
						editorId = new Date().getTime()+""; //passing it with UpdatEventLog method
					}
					userEventLogEJB.setEventLog( userInfo.getLoginCode() , objName , userInfo.getSesstionId() , editorId , action , eventCode , startTime , null , "domId:[" + domId+ "], fieldName:["+fieldName+"]" , pkValues,"Pending" , "SA" , "");
				}
				
				String objContext = "";
				// For "Detail2.3.item_code" the first dot is at 7 and the last at 9, so domId
				// becomes "3" (the domID) and objContext becomes substring(6,7) = "2". This
				// overwrites the form number that domId held earlier.
				if(!"".equalsIgnoreCase( fieldName))					//derive domId and objContext from the focused column
				{
					pos = fieldName.indexOf(".");
					pos1 = fieldName.lastIndexOf(".");
					domId  = fieldName.substring( pos + 1, pos1);
					objContext = fieldName.substring( pos - 1, pos );
				}
				if("".equalsIgnoreCase( objContext) )
					objContext = "1";
				// Wraps the header prefix and the full Header0 string in DocumentRoot and group0
				// to give the complete transaction DOM sent to the event.
				xmlString = "<?xml version='1.0' encoding='UTF-8'?><DocumentRoot><description>Datawindow Root</description><group0><description>Group0 description</description>" +  tranDomString + xmlString + "</Header0></group0></DocumentRoot>";
				BaseLogger.log( "9", userInfo, editorId, "XMLsTRING AT 173[" + xmlString + "] fieldName[" + fieldName + "]" );

				// Holds only the Detail node of the focused domID, which currentTranString takes
				// from the full DOM. It is empty when fieldName contains no "detail".
				tranDomString ="<?xml version='1.0' encoding='UTF-8'?><DocumentRoot><description>Datawindow Root</description><group0><description>Group0 description</description>"+ tranDomString + currentTranString( fieldName, xmlString ) + "</Header0></group0></DocumentRoot>";
				BaseLogger.log( "3", userInfo, editorId, "tranDomString AT 173[" + tranDomString + "]" );			
				BaseLogger.log( "3", userInfo, editorId, "TRanDomString for Item Changed[" + tranDomString + "]" );				
				BaseLogger.log( "9", userInfo, editorId, "TRanDomString for Item Changed[" + xmlString + "]" );

				
				StringBuffer itemChangeBuffer = new StringBuffer();
				// create XML for item change - Start
				paramNames = request.getParameterNames();
				while(paramNames.hasMoreElements()) 
				{
					paramName = (String)paramNames.nextElement();
					paramValue = request.getParameterValues(paramName)[0];					
					itemChangeBuffer = createDBXMLString(objName, paramName, paramValue, itemChangeBuffer, request );					
				}
				// Without a focused column domId stays empty and defaults to "1", which
				// itemchangeString writes as keyValue.
				if("".equalsIgnoreCase( domId) )
					domId = "1";
				String itemChangeXml = itemChangeBuffer.toString();
				itemChangeXml = itemchangeString(itemChangeXml,objName,objContext,pkValues, domId);
				BaseLogger.log( "3", userInfo, editorId, "E12SingleTranEditorServlet itemChangeXml[" + itemChangeXml + "]" );
				BaseLogger.log( "3", userInfo, editorId, "xtraParam in E12SingleTranEditor[" + xtraParams + "]" );
				// A usable transDB (not null, not blank, not the text "null") goes through the
				// overload that also sets the event action for pre_validate and post_validate.
				// Otherwise executeEventFor runs the event directly.
				if(transDB !=null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length() > 0)
				{
					retString = executeSystemEvent(objName, eventCode, tranDomString,xmlString,domId,xtraParams, userInfo);
				}
				else
				{
					retString = executeEventFor(objName, eventCode, tranDomString,xmlString,domId,xtraParams, userInfo);
				}
				//create XML for item change - End

				if(dummyAction != null && "dummy_itemchnage".equalsIgnoreCase(dummyAction))
				{
					String retVal = "";
					// call core model and return data
					ITMTransactionCoreModel itmTransCoreMdl = null;
					// The core model must already be in the session under this editorId; the call
					// on its masterStateful fails if it is absent.
					itmTransCoreMdl = (ITMTransactionCoreModel)session.getAttribute(editorId);
					itmTransCoreMdl.masterStateful.setEditorId(editorId);					

					// now peform validation/ savedate etc here
					if(!"".equalsIgnoreCase(itemChangeBuffer.toString()))
					{
						// The data is first validated with VAL_DATA and then stored on the core
						// model. The value returned by validation is kept in retVal but is not
						// used further in this method.
						retVal = itmTransCoreMdl.masterStateful.validateAndPerformAction(itemChangeXml,"VAL_DATA");
						
						// set the updated data here
						itmTransCoreMdl.masterStateful.setData(itemChangeXml);
					
						// pre_validate runs on the item-change XML, and its result is written
						// straight to the response, taking the place of the event result.
						if(!"V".equalsIgnoreCase(updateFlag))
						{
							//Fire pre_validate
							String preValString = executeSystemEvent(objName, "pre_validate", tranDomString,itemChangeXml,domId,xtraParams, userInfo);
							PrintWriter writer = response.getWriter();
							response.setContentType("text/html; charset=" + CommonConstants.ENCODING);						
							writer.print(preValString);
							preValPrinted = true;
						}
					}
				}//end of dummy action comparision
				// Marks the Pending log entry from above as Success. It runs only when userInfo is
				// present, the same condition under which the entry was created.
				if(userEventLogEJB != null && userInfo != null)
				{
					userEventLogEJB.updateEventLog( userInfo.getLoginCode() , objName , userInfo.getSesstionId() , editorId , action , eventCode , startTime , new Date() , "domId:[" + domId+ "], fieldName:["+fieldName+"]" , pkValues,"Success" , "SA" , "");
				}
				else
				{
					BaseLogger.log( "3", userInfo, editorId, " ============ User info is null then never created event log in E12SingleTranEditorServlet.java file");
				}
			} // if event code = "" or null
			else
			{
				BaseLogger.log( "3", userInfo, editorId, "xml string [" + xmlString + "]" );
				// The path with no event hands the save XML and the transaction connection to the
				// stateful bean, and its string becomes the response.
				retString = masterStateful.processRequest(userInfo, xmlString, false, conn );
			}

			PrintWriter writer = response.getWriter();
			response.setContentType("text/html; charset=" + CommonConstants.ENCODING);

			int workFlowOp = 0;
			CommonDBAccessEJB commonDBAccesss = new CommonDBAccessEJB();
			E12GenericUtility genericUtility = new E12GenericUtility();
			String coreModelID = request.getParameter("EDITOR_ID");
			BaseLogger.log("3", null, null, "coreModelID - [" + coreModelID
					+ "]");
			String columnName = "WORKFLOW_OPT";
			String tableName = "TRANSETUP";
			// Single quotes in objName are doubled before it is embedded in the SQL condition on
			// TRAN_WINDOW, for example o'x becomes w_o''x.
			String condition = " WHERE TRAN_WINDOW ='w_" + objName.trim().replace("'", "''")
					+ "' ";
			String workFlowOpt = genericUtility.checkNull(commonDBAccesss
					.getDBColumnValue(tableName, columnName, condition,
							userInfo.getTransDB()));
			BaseLogger.log("3", null, null, "workFlowOpt::" + workFlowOpt);
			// An empty WORKFLOW_OPT leaves workFlowOp at 0, so no follow-up is added. A
			// non-numeric value makes parseInt throw, and the request then ends in the catch
			// block.
			if (workFlowOpt.length() > 0) {
				workFlowOp = Integer.parseInt(workFlowOpt);
			}
			BaseLogger.log("3", null, null, "workFlowOp::" + workFlowOp);

			// The result is parsed as XML only to read the first TranID element. A result that
			// fails to parse sends the request to the catch block.
			org.w3c.dom.Node tranIdNode = genericUtility
					.parseString(retString).getElementsByTagName("TranID")
					.item(0);
			String tranID = "";

			if (tranIdNode != null && tranIdNode.getFirstChild() != null) {
				tranID = tranIdNode.getFirstChild().getNodeValue();
			}

			BaseLogger.log("3", null, null, "tranID - [" + tranID + "]");
			BaseLogger.log("3", null, null, "userInfo - [" + userInfo + "]");

			// A follow-up is registered only for a non-empty TranID text on a window whose
			// workflow option is positive. It uses EDITOR_ID exactly as received, not the
			// timestamp that may have replaced an empty one.
			if (tranID != null && tranID.length() > 0 && workFlowOp > 0) {
				BaseLogger.log("3", null, null, "inside the userId - ["
						+ userInfo.getLoginCode() + "]");
				BaseLogger.log("3", null, null,
						"inside the coreModelID - [" + coreModelID + "]");
				BaseLogger.log("3", null, null, "inside the objName - ["
						+ objName + "]");
				BaseLogger.log("3", null, null, "inside the tranID - ["
						+ tranID + "]");
				addFollowUpAction(userInfo.getLoginCode(), coreModelID, tranID, objName, userInfo);
			}
			// When pre_validate output has already been written, the event or processRequest
			// result is not written to the body.
			if(!preValPrinted)
			{
				writer.print(retString);
			}
			BaseLogger.log("3", userInfo, editorId, "process complete xmlString[" + retString + "]");
		} 
		
		catch (Exception e) 
		{
			// Closes the pending log entry as Exception with the wrapped message when there is a
			// user to log against.
			if(userEventLogEJB != null && userInfo != null)
			{
				ITMException ie = new ITMException(e);
				userEventLogEJB.updateEventLog( userInfo.getLoginCode() , objName , userInfo.getSesstionId() , editorId , action , eventCode , startTime , new Date() , "domId:[" + domId+ "], fieldName:["+fieldName+"]" , pkValues,"Exception" , "SA" , ie.getMessage());
			}
			BaseLogger.log("0", userInfo, null, "Exception : E12SingleTranEditorServlet : getSuccessMessageArguments(String,wizardBean) :"+e);
			// sendError is attempted only while the response is uncommitted; once the body has
			// been flushed, the error is only logged.
			if(!response.isCommitted())
			{
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			try
			{
				throw new ITMException(e);
			}
			catch (ITMException e1)
			{
				e1.printStackTrace();
			}
		} 
		finally 
		{
			try
			{
				// Runs on success and on failure alike. The connection is closed and the stateful
				// bean is removed, so neither is held past this request.
				if(conn != null)
				{
					conn.close();
					conn = null;
				}
				if(masterStateful != null)
				{
					masterStateful.remove();
					masterStateful = null;
				}
			} 
			catch (Exception d)
			{
				d.printStackTrace();
				try
				{
					throw new ITMException(d);
				}
				catch (ITMException e1)
				{
					e1.printStackTrace();
				}
			}
		}
    }

	/**
	 * Returns the serialized Detail node for the form and domID named by fieldName. For
	 * "Detail2.3.item_code" it searches the Detail2 elements of xmlString for domID "3". The
	 * result is an empty string when fieldName has no "detail" or no node matches. A matched
	 * element missing the domID attribute, or a parse failure, is rethrown as ITMException.
	 */
	private String currentTranString(String fieldName,String xmlString) throws ITMException
	{
		String currDomXmlString = "";
		int pos = 0,pos1 = 0,ctr = 0;
		String currDomID = "", currFormNo = "", tempDomId = "";
		Document dom = null;

		try
		{
			if(fieldName.toLowerCase().indexOf("detail") != -1)
			{
				pos = fieldName.indexOf(".");
				pos1 = fieldName.lastIndexOf(".");
				currDomID = fieldName.substring(pos + 1,pos1);

				pos1 = fieldName.indexOf("Detail");
				currFormNo = fieldName.substring(pos1 + 6,pos);
				
				dom = new E12GenericUtility().parseString(xmlString);
				// Only elements whose tag is exactly Detail plus the form number are compared; the
				// first one with an equal trimmed domID is serialized.
				org.w3c.dom.NodeList parentNodeList = dom.getElementsByTagName("Detail" + currFormNo);
				
				for( ctr=0; ctr<parentNodeList.getLength(); ctr++ )
				{
					org.w3c.dom.Node parentNode = parentNodeList.item(ctr);
					tempDomId = parentNode.getAttributes().getNamedItem("domID").getNodeValue();

					if( tempDomId.trim().equalsIgnoreCase( currDomID.trim() ) )
					{
						currDomXmlString = new E12GenericUtility().serializeDom(parentNode);
						break;
					}
				}
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception : E12SingleTranEditorServlet : getSuccessMessageArguments(String,wizardBean) :"+e);
			throw new ITMException(e);
		}
		BaseLogger.log("2", userInfo, null, "Return XMLString for current transaction["+currDomXmlString+"]");
		return currDomXmlString;
	}

	/**
	 * Merges one request parameter into the XML buffer. A name like "Detail<form>.<domID>.<path>"
	 * becomes a child of the matching Detail node, which is created on first use with attributes
	 * taken from the sibling pkNames, dbID, status, updateFlag and objName parameters. Names
	 * without "detail" leave the buffer unchanged. The method can return a newly built buffer, so
	 * callers must use the returned value.
	 */
	private StringBuffer createDBXMLString(String objName, String paramName, String paramValue, StringBuffer selectedDataBuff, HttpServletRequest request ) throws ITMException
	{
		String nodeValue = "", currFormNo = "", appendString = "", status = "", pkNames = "", dbID = "", updateFlag = "";
		int pos = 0,pos1 = 0;
		String currDomID = "",tempParamName = "", tempStr = "",searchStr = "";
		try
		{
			if(paramName.toLowerCase().indexOf("detail") != -1)
			{
				tempParamName = paramName;

				// For "Detail2.3.item_code" the form number is "2" (between "Detail" and the first
				// dot), the domID is "3", and the rest, "item_code", is the element path.
				pos = tempParamName.indexOf(".");
				pos1 = tempParamName.indexOf("Detail");
				currFormNo = tempParamName.substring(pos1 + 6,pos);
				
				tempParamName = tempParamName.substring(pos + 1);
				pos1 = tempParamName.indexOf(".");
				currDomID = tempParamName.substring(0,pos1);

				tempParamName = tempParamName.substring(pos1 + 1);
				nodeValue = paramValue;
				// Extra dots become nested elements built from the inside out. For "sales.person"
				// with value Y, paramName becomes "sales" and paramValue becomes
				// "<person>Y</person>".
				while(tempParamName.indexOf(".") != -1)
				{
					pos = tempParamName.lastIndexOf(".");
					tempStr = tempParamName.substring(pos + 1);
					tempParamName = tempParamName.substring(0,pos);
					nodeValue = "<" + tempStr + ">" + nodeValue + "</" + tempStr + ">";
				}
				paramName = tempParamName;
				paramValue = nodeValue;

				if(currFormNo.length() > 0 && currDomID.length() > 0)
				{
					String currentStr = selectedDataBuff.toString();
					BaseLogger.log( "3", userInfo, null, "createDBXMLString >> currFormNo =[" + currFormNo + "],currDomID =["+currDomID+"],currentStr ::"+currentStr );

					// the Detail node for a form/domID pair is added only once
					searchStr = "<Detail" + currFormNo + " domID=\"" + currDomID + "\"";
					// A form and domID pair gets one Detail node. Later parameters for the same
					// pair find it here and only add children.
					int currentPos = currentStr.indexOf(searchStr);

					if(currentPos == -1)
					{
						pkNames = request.getParameter("Detail" + currFormNo + "." + currDomID + ".pkNames");
						dbID = request.getParameter("Detail" + currFormNo + "." + currDomID + ".dbID");						
						status = request.getParameter("Detail" + currFormNo + "." + currDomID + ".status");												
						updateFlag = request.getParameter("Detail" + currFormNo + "." + currDomID + ".updateFlag");						
						objName = request.getParameter("Detail" + currFormNo + "." + currDomID + ".objName");						

						// A null updateFlag stays null. "A" and "D" are kept, and any other value
						// becomes "E".
						if(updateFlag != null && !updateFlag.equals("A") && !updateFlag.equals("D"))
						{
							updateFlag = "E";
						}
						
						selectedDataBuff.append("<Detail" + currFormNo + " domID=\"" + currDomID + "\" objContext=\"" + currFormNo + "\" objName=\"" + objName + "\" dbID=\"" + dbID + "\" selected=\"Y\" >");
						
						selectedDataBuff.append("<attribute selected=\"Y\" updateFlag=\"" + updateFlag + "\" status=\"" + status + "\" pkNames=\"" + pkNames + "\"/></Detail" + currFormNo + ">");
					}
					// Metadata parameters whose values were already written as Detail attributes
					// are not added as child elements. These are names containing dbID, objName or
					// pkNames, and names exactly equal to status or updateFlag.
					if( paramName.indexOf("dbID") == -1 &&  paramName.indexOf("objName") == -1 && paramName.indexOf("pkNames") == -1 && !"status".equals(paramName) && !"updateFlag".equals(paramName))
					{
						appendString = selectedDataBuff.toString();
						BaseLogger.log( "3", userInfo, null, "createDBXMLString >> appendString ::"+appendString );
						searchStr = 				"<Detail" + currFormNo + " domID=\"" + currDomID + "\"" ;
						pos = appendString.indexOf( searchStr );
						// Cuts the buffer into three parts: the text before this Detail node, the
						// node up to its closing tag, and the closing tag with everything after
						// it. New content is placed between the second and third parts.
						String appendString1 = appendString.substring(0,pos);
						String appendString2 = appendString.substring(pos,appendString.length());
						String appendString3 = "";
						pos = appendString2.indexOf( "</Detail" + currFormNo );
						appendString3 = appendString2.substring(pos,appendString2.length());
						appendString2 = appendString2.substring(0,pos);

						//<Hearder><Detail>  <SalesPerson1> <SalesMan>   </SalesMan> </SalesPerson1> </Detail></Header>
						if(appendString2.indexOf("<" + paramName + ">") != -1 && appendString2.indexOf("</" + paramName + ">") != -1)
						{
							// When the element already exists, the opening tags it shares with the
							// new nested value are matched one level at a time. The value is then
							// placed directly after the deepest matched opening tag.
							boolean isExist = true;
							nodeValue = paramValue;
							String backDataStr = "<" + paramName + ">";
							pos = appendString2.indexOf("<" + paramName + ">");
							pos1 = appendString2.indexOf("</" + paramName + ">");
							appendString = appendString2.substring(pos,pos1);
							appendString = appendString.replace("<" + paramName + ">","");
							appendString = appendString.replace("</" + paramName + ">","");
							// Each pass compares the first tag name of the existing content with
							// the first tag name of the new value. It stops at the first mismatch
							// or once the value holds no closing tag.
							while(nodeValue.indexOf("</") != -1 && isExist)
							{
								pos = appendString.indexOf("<");
								pos1 = appendString.indexOf(">");
								String tempStr1 = appendString.substring(pos+1,pos1);

								pos =  nodeValue.indexOf("<");
								pos1 = nodeValue.indexOf(">");
								tempStr = nodeValue.substring(pos+1,pos1);

								if(tempStr1.equals(tempStr))
								{
									backDataStr += "<" + tempStr + ">";
									nodeValue = nodeValue.replace( "<" + tempStr + ">","");
									nodeValue = nodeValue.replace( "</" + tempStr + ">","");
									appendString = appendString.replace( "<" + tempStr + ">","");
									appendString = appendString.replace( "</" + tempStr + ">","");
								}
								else
								{
									isExist = false;
								}
							}
							paramValue = nodeValue;

							// Values are wrapped in CDATA unless they already contain a CDATA
							// marker, so markup characters in them reach the XML as text.
							if(paramValue != null && paramValue.indexOf("<![CDATA") == -1)
							{
								paramValue = "<![CDATA["+paramValue+"]]>";
							}
							
							pos1 = backDataStr.length();
							pos = appendString2.indexOf(backDataStr);

							// Inserts the value right after the matched opening tags. For
							// "<sales><person>" the text becomes <sales><person><![CDATA[Y]]>,
							// followed by what was already there.
							appendString2 = appendString2.substring(0,pos+pos1) + paramValue + appendString2.substring(pos+pos1);

							appendString = appendString1 + appendString2 + appendString3;
							selectedDataBuff = new StringBuffer(appendString);	
						}
						else
						{
							if(paramValue != null && paramValue.indexOf("<![CDATA") == -1)
							{
								paramValue = "<![CDATA["+paramValue+"]]>";
							}
							// A new element is added just before the closing Detail tag, so fields
							// appear in the order the caller supplies them.
							appendString3 =  "<" + paramName + ">" + paramValue + "</" + paramName + ">" + appendString3;

							appendString = appendString1 + appendString2 + appendString3;
							selectedDataBuff = new StringBuffer(appendString);
						}
					}
				} 
			} 
		}
		catch(Exception e)
		{
			throw new ITMException(e);
		}
		return selectedDataBuff;
	}

	/**
	 * Same as executeEventFor, but runs with the userInfo field of the servlet instead of one
	 * passed in.
	 */
	private String executeSystemEvent(String objName, String eventCode, String transDomString, String detailDomString, String domId, String xtraParams) throws ITMException
	{
		return executeEventFor(objName, eventCode, transDomString, detailDomString, domId, xtraParams, userInfo);
	}

	/**
	 * Refreshes the shared JNDI context and runs the event on a new EventManagerEJB, which is
	 * removed after a successful call. An ITMException is passed on unchanged and any other
	 * exception is wrapped in one.
	 */
	private String executeEventFor(String objName, String eventCode, String transDomString, String detailDomString, String domId, String xtraParams, UserInfoBean userInfoBean) throws ITMException
	{
		String retStr = "";

		try
		{
			getInitialContext();
			
			EventManagerEJB eventManager = new EventManagerEJB();
			eventManager.setUserInfo(userInfoBean);
		
			retStr = eventManager.executeSystemEvent(objName, eventCode, null, transDomString, detailDomString, xtraParams, domId);
		
			eventManager.remove();
			eventManager = null;
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", userInfoBean, null, "ITMException :StatelessItemChangeServlet :executeSystemEvent :==>");
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfoBean, null, "Exception :StatelessItemChangeServlet :executeSystemEvent :==>");
			throw new ITMException(e);
		}
		return retStr;
	}

	/**
	 * Runs the event on a new EventManagerEJB and also passes the UserInfoBean to
	 * executeSystemEvent. Exceptions are handled the same way as in executeEventFor.
	 */
	private String executeSystemEvent(String objName, String eventCode, String transDomString, String detailDomString, String domId, String xtraParams, UserInfoBean userInfoBean) throws ITMException
	{
		String retStr = "";

		try
		{
			getInitialContext();
			
			EventManagerEJB eventManager = new EventManagerEJB();
			eventManager.setUserInfo(userInfoBean);
			// For pre_validate and post_validate, the manager's action is set to "edit" for the
			// call and cleared again afterwards.
			if("pre_validate".equalsIgnoreCase(eventCode) || "post_validate".equalsIgnoreCase(eventCode))
			{
				eventManager.setAction("edit");
			}
			retStr = eventManager.executeSystemEvent(objName, eventCode, null, transDomString, detailDomString, xtraParams, domId, userInfoBean);
			if("pre_validate".equalsIgnoreCase(eventCode) || "post_validate".equalsIgnoreCase(eventCode))
			{
				eventManager.setAction("");
			}
			eventManager.remove();
			eventManager = null;
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException :StatelessItemChangeServlet :executeSystemEvent :==>");
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :StatelessItemChangeServlet :executeSystemEvent :==>");
			throw new ITMException(e);
		}
		return retStr;
	}

	/**
	 * Builds a new InitialContext from the AppConnectParm properties on every call and stores it
	 * in ctx, replacing any earlier one.
	 */
	private InitialContext getInitialContext() throws ITMException
	{
		try 
		{
			BaseLogger.log( "3", userInfo, null, "getInitialContext" );
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty());
			
		} 
		catch(ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException :StatelessItemChangeServlet :getInitialContext :==>");
			throw itme;
		}
		catch (Exception lcException) 
		{
			BaseLogger.log("0", userInfo, null, "Exception :StatelessItemChangeServlet :getInitialContext :==>");
			throw new ITMException(lcException);
		}
		return ctx;
	
	}

	private void removeEditorId(String editorId,HttpServletRequest request)
	{
		ArrayList<String> editorIds = (ArrayList<String>)request.getSession().getServletContext().getAttribute("E12SINGLETRAN_EDITOR_ID_LIST");
		if(editorIds != null)
		{
			editorIds.remove(editorId);
			request.getSession().getServletContext().setAttribute("E12SINGLETRAN_EDITOR_ID_LIST",editorIds);
		}
	}

	/**
	 * Wraps the item-change fragment in Root and Header0 under a header with editFlag E,
	 * forcedSave true, the given objContext, and domId as keyValue.
	 */
	private String itemchangeString(String transDomXml,String objName,String objContext,String pkValues, String domId)
	{
		
		String returnXml = "";
		StringBuilder xml = new StringBuilder();
		
		xml.append("<?xml version='1.0' encoding='UTF-8'?><Root><Header0><header>");
		xml.append("<objName><![CDATA[").append(objName).append("]]></objName>");
		xml.append("<pageContext><![CDATA[").append("1").append("]]></pageContext>");
		xml.append("<objContext><![CDATA[").append(objContext).append("]]></objContext>");
		xml.append("<editFlag><![CDATA[E]]></editFlag>");
		xml.append("<focusedColumn><![CDATA[").append("]]></focusedColumn>");
		xml.append("<action><![CDATA[]]></action>");		
		xml.append("<elementName><![CDATA[").append("false").append("]]></elementName>");
		xml.append("<forcedSave><![CDATA[").append("true").append("]]></forcedSave>");
		xml.append("<taxInFocus><![CDATA[").append("false").append("]]></taxInFocus>");
		xml.append("<pkValues><![CDATA[").append(pkValues).append("]]></pkValues>");
		xml.append("<keyValue><![CDATA[").append(domId).append("]]></keyValue>");
		xml.append("<taxKeyValue><![CDATA[").append("1").append("]]></taxKeyValue>");
		xml.append("<saveLevel><![CDATA[").append("0").append("]]></saveLevel>");	
		xml.append("</header>");
		xml.append(transDomXml).append("</Header0></Root>");
		
		returnXml = xml.toString();
		
		return returnXml;
	}
	
	/**
	 * Registers the pending workflow under the key "userId~editorId" with the value
	 * "objName~tranId". Nothing is registered unless the servlet context already holds
	 * pendingWrkflwMap. Exceptions are only logged, so a failure here does not change the response
	 * already prepared.
	 */
	private void addFollowUpAction(String userId, String editorId, String tranId, String objName, UserInfoBean userInfo) {
		try {
			String pendingWrkflwMapKey = userId + "~" + editorId;
			String pendingWrkflwMapValue = objName + "~" + tranId;
			BaseLogger.log("3", userInfo, editorId, "pendingWrkflwMapKey::" + pendingWrkflwMapKey);
			BaseLogger.log("3", userInfo, editorId, "pendingWrkflwMapValue::" + pendingWrkflwMapValue);

			Map<String, String> pendingWrkflwMap = new HashMap<>();

			// The map is updated in place in the context attribute; E12FollowUpActionEJB is then
			// given the key and the context so it can find the entry.
			if (servletContext.getAttribute("pendingWrkflwMap") != null) {
				pendingWrkflwMap = (Map<String, String>) servletContext.getAttribute("pendingWrkflwMap");
				BaseLogger.log("3", userInfo, editorId, "pendingWrkflwMap::" + pendingWrkflwMap);

				if (pendingWrkflwMap != null) {
					pendingWrkflwMap.put(pendingWrkflwMapKey, pendingWrkflwMapValue);
				}

				AppConnectParm appConnect = new AppConnectParm();
				new InitialContext(appConnect.getProperty());
				
				E12FollowUpActionEJB followUpActionLocal = new E12FollowUpActionEJB();
				BaseLogger.log("3", userInfo, editorId, "pendingWrkflwMapKey::" + pendingWrkflwMapKey);
				followUpActionLocal.followUpAction(pendingWrkflwMapKey, servletContext, userInfo);
			}
			BaseLogger.log("3", userInfo, editorId, "pendingWrkflwMap - "
					+ servletContext.getAttribute("pendingWrkflwMap"));
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, editorId, "Exception - " + e.getMessage());
			e.printStackTrace();
		}

	}
}
