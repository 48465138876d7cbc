/*
 * Serves client requests over HTTP. Every GET or POST goes to doPost, which requires a
 * UserInfoBean in the session, picks a branch by the ACTION parameter and fills one response
 * string from the matching EJB call or file helper. After the branch runs, that string is written
 * once, gzip-compressed when the configured content encoding is gzip; any exception is turned into
 * an error body instead. Header search results are saved as paired XML and JSON files, which
 * EXPLORE_DATA reads back through resolveHdrDataFile, while ZIP_DOWNLOAD hands the same search to
 * a background thread that builds an .xlsx, zips it and records the job status.
 */
package ibase.webitm.servlet;

import ibase.ejb.CommonDBAccessEJB;
import ibase.webitm.ejb.UserEventLogEJB;
import ibase.servlet.AuthenticateServlet;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.utility.ValidateXMLInput;
import ibase.webitm.ejb.ArgumentEJB;
import ibase.webitm.ejb.BckgrndProcessEJB;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.E12ChecklistEJB;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.InfinispanLocal;
import ibase.webitm.ejb.MasterDataEJB;
import ibase.webitm.ejb.ObjTagEJB;
import ibase.webitm.ejb.SearchHistoryEJB;
import ibase.webitm.ejb.SmartFilterEJB;
import ibase.webitm.ejb.TransactionEmailTempltEJB;
import ibase.webitm.ejb.UserTagCompEJB;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.XLSWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.Writer;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * One servlet instance answers all requests. The static cache handle is shared by every instance,
 * and a cache path is taken only when CommonConstants.CACHE_OPT is non-zero and the handle is set;
 * otherwise the database or file path is used.
 */
public class RIARequestHandlerServlet extends AuthenticateServlet 
{
	/**
	 * Set only by the static block, and only when CommonConstants.CACHE_OPT is non-zero and the
	 * JNDI lookup succeeds. Both cache uses, in SIDE_PANEL_OPTIONS_RIGHTS and
	 * getTransactionMetadataFile, check it for null, so a failed lookup sends those requests down
	 * the uncached path instead of failing them.
	 */
	static InfinispanLocal infinispanLocalObj = null;
	static Hashtable jndiProperties=null;
	static InitialContext infiCtx=null;
	
    ServletContext servletContext = null;
    ServletConfig servletConfig = null;
    /**
     * Replaced with a new instance at the start of every doPost. It is a field rather than a local
     * of the try block so the catch block in doPost can reach the same object and close the event
     * record it opened with status Exception.
     */
    private UserEventLogEJB userEventLogEJB=null;
    /**
     * Runs once when the class loads. With caching enabled it builds a JNDI context using the
     * org.jboss.ejb.client.naming URL package prefix and looks up the local cache bean. Any
     * failure is logged and swallowed, leaving infinispanLocalObj null, so the servlet still loads
     * and serves requests without the cache.
     */
    static
    {
	try
	{
	    if(CommonConstants.CACHE_OPT!=0)
	    {
		jndiProperties=new Hashtable();
		jndiProperties.put("java.naming.factory.url.pkgs","org.jboss.ejb.client.naming");
		infiCtx = new InitialContext(jndiProperties);
		infinispanLocalObj = (InfinispanLocal)infiCtx.lookup("ibase/InfinispanEJB/local");
		BaseLogger.log("3", null, null, "RIARequestHandlerServlet infinispanLocalObj created.....");
	    }
	}catch(Exception e)
	{
	    BaseLogger.log("0", null, null, "Exception in RIARequestHandlerServlet static block:["+e.getMessage()+"]");
	    e.printStackTrace();
	}
    }
    
    /**
     * Calls the parent init first so AuthenticateServlet finishes its own setup, then keeps the
     * config and its context. Exceptions, including any thrown by the parent, are printed and
     * swallowed, so deployment goes on even when setup fails.
     */
    public void init(ServletConfig servletConfig)
    {
	try
	{
		super.init(servletConfig);   
	    	this.servletConfig = servletConfig;
	    	servletContext = servletConfig.getServletContext();
	} catch (Exception e)
	{
	    e.printStackTrace();
	}
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
    {
	doPost(request, response);
    }

    /**
     * Dispatches one request by its ACTION parameter. It reads the session user first; with no
     * user the session is invalidated and the thrown exception goes to the catch. Then it runs the
     * matching branch, which sets responseStr and usually the content type, and finally encodes
     * and writes responseStr. An ACTION that matches no branch writes an empty body. An exception
     * from any branch skips the normal write and lands in the catch, which closes an open event
     * record with status Exception and writes an error body.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    {
	BaseLogger.log("2", null, null, "\n\nRIARequestHandlerServlet : Starts ------------------\n\n--");
	// This must be called before any output is written, or the container throws
	// IllegalStateException. Bodies larger than this buffer are committed to the client as the
	// buffer fills.
	response.setBufferSize(1024);

	HttpSession sess = null;
	// Empty by default, so actions that produce no body, and ACTION values matching no branch,
	// write zero bytes.
	String responseStr = "";
	String action = "";
	// Keeps the branch's start time outside the try so the catch can close the event record with
	// the same start time the branch used when it opened it.
	Date tempstartTime=null;
	String user="";
	String objtype="";
	String objName = "";
	// Shared between the branches that set it and the catch block, which passes it to
	// updateEventLog. The same identifier goes to setEventLog and to the later update, tying the
	// Pending record to its Success or Exception close.
	String editorId = "";
	String metaDataFileName = "";
	String pageContext = "";
	String objContext = "";
	UserInfoBean userInfo = null;
	try
	{
		sess = request.getSession();
		userEventLogEJB=new UserEventLogEJB();
		action = request.getParameter("ACTION");
		BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : \nsess.getId() :["+ sess.getId() + "]\nAction : [" + action+ "]");
		userInfo = (UserInfoBean) sess.getAttribute("USER_INFO");
		// Without a logged-in user the session is discarded and the BaseException goes to the
		// catch below, which writes an error body; no branch runs.
		if (userInfo == null)
	    	{
	    		request.getSession().invalidate();
			throw new BaseException(new Exception("SESSION_EXPIRED"));
	    	}
		user=userInfo.getLoginCode();
		byte[] byteArray = null;
		// OBJ_NAME is read once here and used by most branches. Some branches read OBJ_NAME again
		// into their own local under another name, which yields the same value.
		objName = request.getParameter("OBJ_NAME");
		request.getParameter("FIELD_NAME");
		// OBJ_DETAILS returns the object's detail XML, or JSON when asked. The steps run in order:
		// an optional rights check, a Pending event record, the detail fetch or a denial text, a
		// Success event record, and then clearing DUMP_FILE_PATH from the session.
		if (action.equals("OBJ_DETAILS"))
		{
				Date startTime=new Date();
				tempstartTime=startTime;
				pageContext = request.getParameter("PAGE_CTX");
				metaDataFileName = request.getParameter("LINK_FORM");
				objtype=E12GenericUtility.checkNull(request.getParameter("OBJ_TYPE"));
				// Milliseconds since the epoch as a decimal string. It identifies this request's
				// event record, so setEventLog and the later updateEventLog receive the same
				// value.
				editorId =  new java.util.Date().getTime()+"";
				boolean detailsFlag =true;
				String callFrom= E12GenericUtility.checkNull(request.getParameter("CALLED_FROM"));
				DBAccessEJB dbAccess = new DBAccessEJB();
				// Only calls whose CALLED_FROM is ANG_SEARCH_MENU get the rights check. An empty
				// rights string blocks the details and produces the denial message instead. After
				// checkNull, null and the text "null" also count as empty.
				if("ANG_SEARCH_MENU".equals(callFrom))
				{
					String usrLevel = dbAccess.getUserRightsString(objName, userInfo.getProfileId(), userInfo.getUserLevel(), userInfo.getTransDB(), userInfo);
					BaseLogger.log("3",null,null, "RIARequestHandlerServlet getUserLevel : ["+usrLevel+"]");
					usrLevel=checkNull(usrLevel);
	        			if(usrLevel.length() == 0)
	        				detailsFlag =false;
				}
				if(userEventLogEJB!=null && userInfo!=null)
				{
					// An OBJ_TYPE of T, in any case, is logged as VIEW. Every other type,
					// including an empty OBJ_TYPE, is logged as EDIT. The record starts with
					// status Pending and no end time.
					if("T".equalsIgnoreCase(objtype))
					userEventLogEJB.setEventLog(userInfo.getLoginCode(), objName,userInfo.getSesstionId(), editorId,"VIEW","obj_details",startTime,null,"pageContext:["+pageContext+"] , metaDataFileName:["+metaDataFileName+"]","Not Applicable","Pending","SA","");
					else
					userEventLogEJB.setEventLog(userInfo.getLoginCode(), objName,userInfo.getSesstionId(), editorId,"EDIT","obj_details",startTime,null,"pageContext:["+pageContext+"] , metaDataFileName:["+metaDataFileName+"]","Not Applicable","Pending","SA","");
				}
				BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : OBJ_DETAILS : "+ "Request Parameters : --------\n\nOBJ_NAME : [" + objName+ "]\nPAGE_CTX : [" + pageContext + "]\nLINK_FORM : ["+ metaDataFileName + "]\n\n----------------- END ----------");
				if (userInfo != null)
				{
					if(detailsFlag)
					{
						responseStr = dbAccess.getObjDetail(objName, pageContext, metaDataFileName, userInfo,objtype);
						dbAccess = null;
						}
					else
					{
						// The denial message comes from an error-string lookup. The message and
						// description columns are taken from the returned XML and joined as
						// "ERR_MSG:" + message + newline + description. The JSON step below
						// recognises this prefix and leaves the text unparsed.
						ITMDBAccessEJB itmDbAccess = new ITMDBAccessEJB();
						E12GenericUtility generic = new E12GenericUtility();
						responseStr = itmDbAccess.getErrorString("obj_name", "INVOBJR01", userInfo.getLoginCode(), userInfo);
						Document dom = generic.parseString(responseStr);
						BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet :"+ "Error response Dom :"+ generic.serializeDom(dom));
						String message = generic.getColumnValue("message", dom);
						String description = generic.getColumnValue("description", dom);
						BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet :"+ "Error response :" + message + ","+ description);
						responseStr = "ERR_MSG:" + message + "\n" + description;
						}
				}
				else
				{
					responseStr	= "ERR_MSG :You have not logged on or your session has expired. \nPlease Re-connect to work on E12";
				}
				// Makes the same VIEW/EDIT choice as the opening record, now with an end time and
				// status Success. If the fetch threw, this is skipped and the catch writes status
				// Exception instead.
				if(userEventLogEJB!=null && userInfo!=null)
				{
					if("T".equalsIgnoreCase(objtype))
					userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName,userInfo.getSesstionId(), editorId,"VIEW","obj_details",startTime,new Date(),"pageContext:["+pageContext+"] , metaDataFileName:["+metaDataFileName+"]","Not Applicable","Success","SA","");
					else
					userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName,userInfo.getSesstionId(), editorId,"EDIT","obj_details",startTime,new Date(),"pageContext:["+pageContext+"] , metaDataFileName:["+metaDataFileName+"]","Not Applicable","Success","SA","");
				}
				else
				{
					BaseLogger.log("3", null, null, " ============ User info is null then never create event log in doPost() method of RIARequestHandlerServlet.java file, action is 'OBJ_DETAILS' ");
				}
				// Removes any dump file path stored in the session by an earlier request so it
				// does not carry over past this details call.
				if (request.getSession().getAttribute("DUMP_FILE_PATH") != null)
			    	{
			    		request.getSession().setAttribute("DUMP_FILE_PATH", null);
			    	}
				response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);

				/*..........Start .................Here Current Node Map is Convert Into JSON and Other Things Remain Same................. */
				String returnType = E12GenericUtility.checkNull(request.getParameter("RTEURN_TYPE"));
				// With RTEURN_TYPE=json, in any case, the detail XML is converted to JSON with
				// org.json's XML.toJSONObject. This happens only when the response parsed as XML
				// and holds no Errors element, so error text and error XML are still sent as XML.
				// The content type stays text/xml either way.
				E12GenericUtility genericUtility = new E12GenericUtility();
				Document currentDetailNode = responseStr.startsWith("ERR_MSG") ? null : genericUtility.parseString(responseStr);

				if ("json".equalsIgnoreCase(returnType) && currentDetailNode != null && currentDetailNode.getElementsByTagName("Errors").item(0) == null)
				{
					JSONObject jsonObject = XML.toJSONObject(responseStr);
					responseStr = jsonObject.toString();
				}
				/*...............End ....................*/

		}
		else if (action.equals("METADATA"))
		{
				// METADATA returns the transaction metadata XML from getTransactionMetadataFile,
				// wrapped in a VIEW event record named metadata that goes from Pending to Success.
				Date startTime=new Date();
				tempstartTime=startTime;
				pageContext = request.getParameter("PAGE_CTX");
				objContext = request.getParameter("OBJ_CTX");
				String editor = checkNull(request.getParameter("EDITOR"));
				String formName = request.getParameter("FORM_NAME");
				// The millisecond timestamp goes into both temEditorId and editorId, so the catch
				// block can close this record with status Exception too.
				String temEditorId =  new java.util.Date().getTime()+"";
				editorId =temEditorId;
				if(userEventLogEJB!=null && userInfo!=null)
				userEventLogEJB.setEventLog(userInfo.getLoginCode(), objName,userInfo.getSesstionId(), temEditorId,"VIEW","metadata",startTime,null,"pageContext:["+pageContext+"] , objContext:["+objContext+"]","Not Applicable","Pending","SA","");
				
				BaseLogger.log("3", null, null, "OBJ_METADATA >> formName=[" + formName + "]");
				BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : METADATA : "+ "Request Parameters : --------\n\nOBJ_NAME : [" + objName+ "]\nPAGE_CTX : [" + pageContext + "]\nOBJ_CTX : [" + objContext + "]\n\n----------------- END ----------");
				// The transaction database comes from the session user. getTransactionMetadataFile
				// also reads USER_INFO from the session on its own to build the cache key and the
				// editor map.
				responseStr = getTransactionMetadataFile(objName, objContext, pageContext, sess, editor, userInfo.getTransDB(),formName);
				if(userEventLogEJB!=null && userInfo!=null)
				userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName,userInfo.getSesstionId(), temEditorId,"VIEW","metadata",startTime,new Date(),"pageContext:["+pageContext+"] , objContext:["+objContext+"]","Not Applicable","Success","SA","");
				else
				{
					BaseLogger.log("3", null, null, " ============ User info is null then never create event log in doPost() method of RIARequestHandlerServlet.java file, action is 'METADATA' ");
				}
				response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);

		}
		else if (action.equals("XML_DATA_HDR_LIST"))
		{
				// XML_DATA_HDR_LIST runs a header search. It saves the result as an XML file plus
				// a JSON copy under CommonConstants.RIA_HDR_DATA_XMLFILE and answers
				// "Success,<url>" pointing at the XML file, or "Failure". EXPLORE_DATA later reads
				// the JSON copy by swapping the file extension.
				String argFieldValues = request.getParameter("ARG_VALUES");
				String argFieldNames = request.getParameter("ARG_NAMES");
				String argFieldTypes = request.getParameter("ARG_TYPES");
				String advQuery = request.getParameter("ADV_QRY");
				String searchParam = checkNull(request.getParameter("SEARCH_PARAM"));
				
				// Editor id in ddMMyyHHmmssSSS form, 15 digits to the millisecond.
				// getXMLDataForHeader sets it on the MasterDataEJB that runs the search.
				SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyHHmmssSSS");
				editorId  = dateFormat.format(new Date());
				BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : XML_DATA_HDR_LIST :"
						+ " Request Parameters : ---------- \n SEARCH_PARAM : ["+ searchParam + "]\nOBJ_NAME : [" + objName + "]\nARG_VALUES : ["
						+ argFieldValues + "]\nARG_NAMES : [" + argFieldNames + "]\nARG_TYPES : [" + argFieldTypes
						+ "]\nADV_QRY : [" + advQuery  + "]\n\n------------ END ---------");
				
				String currRowNum = request.getParameter("CURR_ROW_NUM");
				String uptoRowNum = request.getParameter("UPTO_ROW_NUM");
				BaseLogger.log("3", null, null, "currRowNum:" +currRowNum);
				BaseLogger.log("3", null, null, "uptoRowNum:" +uptoRowNum);
				// CURR_ROW_NUM and UPTO_ROW_NUM default to "0" when absent. The map goes to the
				// search as its incremental-search settings.
				HashMap<String,String> incrementalSearchParam = new HashMap<String,String>();
				incrementalSearchParam.put("CURR_ROW_NUM", currRowNum==null ? "0" : currRowNum);
				incrementalSearchParam.put("UPTO_ROW_NUM", uptoRowNum==null ? "0" : uptoRowNum);
				// ARG_VALUES and ARG_NAMES are both colon-separated and both required; a missing
				// one makes split throw, and the request ends in the error response.
				String[] argValList = argFieldValues.split(":");
				argFieldValues = "";
				E12GenericUtility genericUtility = new E12GenericUtility();
				String[] argFieldName = argFieldNames.split(":");
				// Rebuilds ARG_VALUES with one entry per argument name. Each present value goes
				// through getValidDateString with the application and display date formats, and
				// each name with no value gets a single space. Example: names "a:b:c" and values
				// "x:y" give x', y', then " ", each followed by a colon, where x' and y' are the
				// converted values. String.split drops trailing empty parts, so "x::" counts as
				// one value.
				for (int i = 0; i < argFieldName.length; i++)
				{
					String argVal = "";
					if (i < argValList.length)
					{
						argVal = genericUtility.getValidDateString(argValList[i],genericUtility.getApplDateFormat(), genericUtility.getDispDateFormat());
					}
					else
					{
						argVal = " ";
					}
					argFieldValues = argFieldValues + argVal + ":";
				}
				// This uses the eight-argument getXMLDataForHeader, which runs the search with
				// isMaxBrowCheck true.
				responseStr = getXMLDataForHeader(objName, argFieldValues, argFieldTypes, advQuery, sess, searchParam, editorId,incrementalSearchParam);
				
				// The DWObject name is OBJ_NAME with "11" appended; for example "abc" becomes
				// "abc11". Its column-type map drives the date conversion and type hints below.
				String metaDataFileNm = objName + "1" + "1";
				DWFactory dws = new DWFactory(userInfo);
				DWObject dwObj = dws.getDataWindow(metaDataFileNm);
				dwObj.getColDataTypeMap();
				HashMap<String,String> columnDataTypeMap = dwObj.getColDataTypeMap();

				// Turns true after the first Detail1 row, so only that row adds a type entry to
				// the JSON array.
				boolean isSetDatatype = false;
				
				// Builds a JSON copy of the detail rows; the first entry holds the column types
				String jsonResData = responseStr;
				JSONArray homePageData = new JSONArray();
				JSONObject jsonObjectforType = null;
				JSONObject jsonObject = null;
				try
				{
					// Keeps the text from the first "<Detail1" to the end of the last "</Detail1>"
					// (10 characters, hence +10) and wraps it in one Root element so it parses as
					// a single document. With no Detail1 at all, indexOf returns -1, substring
					// throws, and the catch leaves the JSON as the empty array "[]".
					jsonResData = "<Root>"+jsonResData.substring(jsonResData.indexOf("<Detail1"),jsonResData.lastIndexOf("</Detail1>")+10)+"</Root>";
					DocumentBuilderFactory factory = 
							DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(
								new InputSource(new StringReader(jsonResData)));
						Element docEle = doc.getDocumentElement();
						// Only element children whose names contain Detail1 become rows. The
						// node-type check skips whitespace text nodes between them.
						NodeList nl = docEle.getChildNodes();
						int length = nl.getLength();
						
						for (int i = 0; i < length; i++)
						{
							if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
							{
								Node el = nl.item(i);
								if(el.getNodeName().contains("Detail1"))
								{
									// Each row gets a fresh value object and a fresh type object.
									// The type object is added to the array only for the first
									// row.
									jsonObject = new JSONObject();
									jsonObjectforType = new JSONObject();
								
									for (int j = 0; j < el.getChildNodes().getLength(); j++)
									{
										if (el.getChildNodes().item(j).getNodeType() == Node.ELEMENT_NODE)
										{
											// attribute children are dropped. getChildNodes
											// returns a live list, so after removeChild the next
											// sibling moves into index j, and j-- makes the loop
											// look at it instead of skipping it.
											if (el.getChildNodes().item(j).getNodeName().equalsIgnoreCase("attribute"))
											{
												el.removeChild(el.getChildNodes().item(j));
												j--;
											}
											else if(el.getChildNodes().item(j).getNodeName().contains("_"))
											{
												// Column names with underscores become JSON keys
												// with spaces; for example item_code becomes "item
												// code". The type is still looked up with the
												// original name item_code.
												String currNodeName = el.getChildNodes().item(j).getNodeName();
												String nodeName = el.getChildNodes().item(j).getNodeName().replace("_", " ");
												String nodeValue = "";
												// An element with no child node, such as an empty
												// tag, keeps the value "".
												if (el.getChildNodes().item(j).getFirstChild() != null)
												{
													nodeValue = el.getChildNodes().item(j).getFirstChild().getNodeValue();
												}
												String type = columnDataTypeMap.get(currNodeName);
												// date values are parsed with the application date
												// format and rewritten as yyyy-MM-dd. An empty value
												// is left as "". An unparseable value throws
												// ParseException, which stops JSON building for this
												// and all later rows.
												if("date".equalsIgnoreCase(type))
												{
													nodeValue = E12GenericUtility.checkNull(nodeValue);
													if(!"".equals(nodeValue))
													{
														Date date = new SimpleDateFormat(genericUtility.getApplDateFormat()).parse(nodeValue);
										                SimpleDateFormat simpleDateFormatObj = new SimpleDateFormat("yyyy-MM-dd");
										                nodeValue = simpleDateFormatObj.format(date);
													}
												}
												else if("datetime".equalsIgnoreCase(type))
												{
													nodeValue = E12GenericUtility.checkNull(nodeValue);

													if(!"".equals(nodeValue))
													{
														Date date = new SimpleDateFormat(genericUtility.getApplDateTimeFormat()).parse(nodeValue);
										                SimpleDateFormat simpleDateFormatObj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										                nodeValue = simpleDateFormatObj.format(date);
													}
												}
												// Type hints are recorded only while isSetDatatype
												// is false, that is for the first row, and only for
												// columns present in the type map. Columns missing
												// from the map still get a value but no type entry.
												if (isSetDatatype == false && columnDataTypeMap.get(currNodeName)!=null)
												{
													// decimal, Float, Double, Integer, Long, Short and
													// Number, in any case, are all reported as "number".
													// char becomes "string", date becomes "date string"
													// and datetime stays "datetime".
													if("decimal".equalsIgnoreCase(type) || "Float".equalsIgnoreCase(type)||"Double".equalsIgnoreCase(type)||
															"Integer".equalsIgnoreCase(type)||"Long".equalsIgnoreCase(type)||"Short".equalsIgnoreCase(type)
															||"Number".equalsIgnoreCase(type))
													{
														type = "number";
														JSONObject jsonObjectType = new JSONObject();
														jsonObjectType.put("type",type);
														jsonObjectforType.put(nodeName, jsonObjectType);
													}
													else if("char".equalsIgnoreCase(type))
													
													{
														type = "string";
														JSONObject jsonObjectType = new JSONObject();
														jsonObjectType.put("type",type);
														jsonObjectforType.put(nodeName, jsonObjectType);
													}
													else if("date".equalsIgnoreCase(type))
													{
														type = "date string";
														JSONObject jsonObjectType = new JSONObject();
														jsonObjectType.put("type",type);
														jsonObjectforType.put(nodeName, jsonObjectType);
													}
													else if("datetime".equalsIgnoreCase(type))
													{
														type = "datetime";
														JSONObject jsonObjectType = new JSONObject();
														jsonObjectType.put("type",type);
														jsonObjectforType.put(nodeName, jsonObjectType);
													}
													else
													{
														// Any other mapped type still gets a key, but its
														// object is empty, with no type field.
														JSONObject jsonObjectType = new JSONObject();
														jsonObjectforType.put(nodeName, jsonObjectType);
													}
												}
												jsonObject.put(nodeName, nodeValue);
											}
											else
											{
												// Column names without an underscore are used
												// unchanged as JSON keys. The date conversion and
												// type hints below repeat the underscore branch.
												String nodeName = el.getChildNodes().item(j).getNodeName();
												String nodeValue = "";
												if (el.getChildNodes().item(j).getFirstChild() != null)
												{
													nodeValue = el.getChildNodes().item(j).getFirstChild().getNodeValue();
												}
												String type = columnDataTypeMap.get(nodeName);
												if("date".equalsIgnoreCase(type))
												{
													nodeValue = E12GenericUtility.checkNull(nodeValue);
													if(!"".equals(nodeValue))
													{
														Date date = new SimpleDateFormat(genericUtility.getApplDateFormat()).parse(nodeValue);
										                SimpleDateFormat simpleDateFormatObj = new SimpleDateFormat("yyyy-MM-dd");
										                nodeValue = simpleDateFormatObj.format(date);
													}
												}
												else if("datetime".equalsIgnoreCase(type))
												{
													nodeValue = E12GenericUtility.checkNull(nodeValue);

													if(!"".equals(nodeValue))
													{
														Date date = new SimpleDateFormat(genericUtility.getApplDateTimeFormat()).parse(nodeValue);
										                SimpleDateFormat simpleDateFormatObj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										                nodeValue = simpleDateFormatObj.format(date);
													}
												}
												if (isSetDatatype == false && columnDataTypeMap.get(nodeName)!=null)
												{
													if("decimal".equalsIgnoreCase(type) || "Float".equalsIgnoreCase(type)||"Double".equalsIgnoreCase(type)||
															"Integer".equalsIgnoreCase(type)||"Long".equalsIgnoreCase(type)||"Short".equalsIgnoreCase(type)
															||"Number".equalsIgnoreCase(type))
													{
														type = "number";
														JSONObject jsonObjectType = new JSONObject();
														jsonObjectType.put("type",type);
														jsonObjectforType.put(nodeName, jsonObjectType);
													}
													else if("char".equalsIgnoreCase(type))
													
													{
														type = "string";
														JSONObject jsonObjectType = new JSONObject();
														jsonObjectType.put("type",type);
														jsonObjectforType.put(nodeName, jsonObjectType);
													}
													else if("date".equalsIgnoreCase(type))
													{
														type = "date string";
														JSONObject jsonObjectType = new JSONObject();
														jsonObjectType.put("type",type);
														jsonObjectforType.put(nodeName, jsonObjectType);
													}
													else if("datetime".equalsIgnoreCase(type))
													{
														type = "datetime";
														JSONObject jsonObjectType = new JSONObject();
														jsonObjectType.put("type",type);
														jsonObjectforType.put(nodeName, jsonObjectType);
													}
													else
													{
														JSONObject jsonObjectType = new JSONObject();
														jsonObjectforType.put(nodeName, jsonObjectType);
													}
												}
												jsonObject.put(nodeName, nodeValue);
											}
										}
									}
									// The first row's type object goes in before its value object,
									// so the array reads types, row1, row2, and so on; two rows
									// give three entries.
									if (isSetDatatype == false)
									{   
										homePageData.put(jsonObjectforType);
									}
									isSetDatatype = true;
									homePageData.put(jsonObject);
								}
							}
						}
					}
					catch (Exception e)
					{
						// A failure part-way keeps the rows already added. The row being built
						// when the error hit is not added, and neither is its type object if it
						// was the first row.
						BaseLogger.log("3", null, null,"RIARequestHandlerSrevlet : Exception in making jsonData ["+e.getMessage()+"]");
					}
					jsonResData = homePageData.toString();			

				// Only a search result containing Detail1 is saved. Anything else, such as the
				// ERR_MSG text returned when the session has no user, answers Failure.
				if (responseStr.contains("Detail1"))
				{
					try
					{
						BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : RIA_HDR_DATA_XMLFILE\n\n[" + CommonConstants.RIA_HDR_DATA_XMLFILE+ "]");
						// A random number from 1 to 1000000000 names both files; for example 42
						// gives HDR_DATA(42).xml and HDR_DATA(42).json. The pair shares one base
						// name, so EXPLORE_DATA can map the XML name to the JSON file by
						// extension.
						int randNo = (int) ((Math.random() * 1000000000 + 1));
						String dir = CommonConstants.RIA_HDR_DATA_XMLFILE+ File.separator + "HDR_DATA(" + randNo + ").xml";
						String jsonDataDir = CommonConstants.RIA_HDR_DATA_XMLFILE+ File.separator + "HDR_DATA(" + randNo + ").json";
						// mkdir creates only the last directory level, so the parent path must
						// already exist.
						if(!new File(CommonConstants.RIA_HDR_DATA_XMLFILE).exists())
						{
							new File(CommonConstants.RIA_HDR_DATA_XMLFILE).mkdir();
						}

						File xmlFile = new File(dir);
						// Both files are written in the user's character encoding. The ternary
						// falls back to CommonConstants.ENCODING only when userInfo is null.
						Writer fileWriter = new BufferedWriter(new OutputStreamWriter(
								new FileOutputStream(xmlFile), (userInfo != null) ? userInfo.getCharEnc() : CommonConstants.ENCODING));
						fileWriter.write(responseStr);
						fileWriter.flush();
						fileWriter.close();
						
						File jsonFile = new File(jsonDataDir);
						Writer fileWrite = new BufferedWriter(new OutputStreamWriter(
								new FileOutputStream(jsonFile), (userInfo != null) ? userInfo.getCharEnc() : CommonConstants.ENCODING));
						fileWrite.write(jsonResData);
						fileWrite.flush();
						fileWrite.close();
						// The public URL is the part of the path after the ibase.war folder, with
						// "/ibase/" in front; for example .../ibase.war/temp/HDR_DATA(42).xml
						// becomes /ibase/temp/HDR_DATA(42).xml. Backslashes from Windows paths are
						// then turned into slashes.
						String url = "/ibase/";
						url = url+ dir.substring(dir.indexOf("ibase.war") + "ibase.war".length() + 1,dir.length());
						if(url.contains("\\"))
						{
							url = url.replace('\\', '/');
						}
						BaseLogger.log("3", null, null, "url====>" + url);
						// The client gets "Success," followed by the XML file's URL. The JSON copy
						// is reached by changing the extension.
						responseStr="Success,"+url;
					}
					catch (Exception ex)
					{
						 // A write failure answers Failure; any file already written before the
						 // failure stays on disk.
						 responseStr="Failure";
						BaseLogger.log("0", null, null, "\n\nException : RIARequestHandlerServlet : "+ ex.getMessage());
						ex.printStackTrace();
					}
				}
				else
				{
					 responseStr="Failure";
				}
				response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);

		}
		else if (action.equals("SAVE_FILTER"))
		{
				// FILTER_NAME, DEFAULT_OPT and FILTER_STR pass unchanged to saveFilter, whose
				// ArgumentEJB reply becomes the body. Failures come back as ITMException and end
				// in the error response.
				String filterName = request.getParameter("FILTER_NAME");
				String defaultOpt = request.getParameter("DEFAULT_OPT");
				String filterStr = request.getParameter("FILTER_STR");
				responseStr = saveFilter(user, objName, filterName,defaultOpt, filterStr, userInfo);
				response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);

		}
		else if (action.equals("DELETE_FILTER"))
		{
				// Deletes the filter described by FILTER_STR for this user and object, with the
				// same error handling as SAVE_FILTER.
				String filterStr = request.getParameter("FILTER_STR");
				responseStr = deleteFilter(user, objName, filterStr, userInfo);
				response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);

		}
		else if (action.equals("OBJ_ACTIONS_LINK"))
		{
			// OBJ_ACTIONS_LINK returns every action link for the object from
			// getAllActionLinksString, inside a VIEW event record named get_objlinks that goes
			// from Pending to Success.
			Date startTime=new Date();
			tempstartTime=startTime;
			String temEditorId =  new java.util.Date().getTime()+"";
			editorId =temEditorId;
			if(userEventLogEJB!=null && userInfo!=null)
			userEventLogEJB.setEventLog(userInfo.getLoginCode(), objName,userInfo.getSesstionId(), temEditorId,"VIEW","get_objlinks",startTime,null,"","Not Applicable","Pending","SA","");
				BaseLogger.log("3", null, null, "SuccessFully Reached to servlet");
				BaseLogger.log("3", null, null, "Servlet :objectName" + objName);
				if (userInfo != null)
				{
						BaseLogger.log("3", null, null, "Now calling to EJB");
						DBAccessEJB dbAccess = new DBAccessEJB();
						responseStr = dbAccess.getAllActionLinksString(objName,userInfo);
						BaseLogger.log("3", null, null, "Response String OBJ_ACTION_LINK["+responseStr+"]");
						dbAccess = null;
				}
				else
				{
						 responseStr= "ERR_MSG :You have not logged on or your session has expired. \nPlease Re-connect to work on E12";
				}
				if(userEventLogEJB!=null && userInfo!=null)
				userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName,userInfo.getSesstionId(), temEditorId,"VIEW","get_objlinks",startTime,new Date(),"","Not Applicable","Success","SA","");
				else
				{
					BaseLogger.log("3", null, null, " ============ User info is null then never create event log in doPost() method of RIARequestHandlerServlet.java file, action is 'XML_DATA_HDR_LIST' ");
				}
		}
		else if (action.equals("SET_USER_THEME"))
		{
				BaseLogger.log("3", null, null, "Theme Changed");	
				// Only an empty USER_ID together with a non-empty USER_THEME answers Failure;
				// every other combination, a null USER_ID included, goes to the update. The theme
				// is written to the database and copied into the session's UserInfoBean, and the
				// bean is set on the session again. No content type is set, and on success the
				// body stays empty.
				String userId=request.getParameter("USER_ID");
				BaseLogger.log("3", null, null, "Servlet:userID: "+ userId);
				String userTheme = request.getParameter("USER_THEME");
				BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : USER_ID : "+ "Request Parameters : --------\n\nUSER_ID : [" + userId+ "]\nUSER_THEME : [" + userTheme + "]\n\n----------------- END ----------");
				if("".equals(userId) && userTheme != null && userTheme.length()!=0)
				{
					responseStr = "Failure";
				}
				else
				{
				DBAccessEJB dbAccess = new DBAccessEJB();
				dbAccess.setUserTheme(userId,userTheme,userInfo.getTransDB());
				BaseLogger.log("3", null, null, "Setting User Theme in User Info");
				userInfo.setUserTheme(userTheme);
				sess.setAttribute("USER_INFO", userInfo);
				BaseLogger.log("3", null, null, "userInfo from session :["+((UserInfoBean) sess.getAttribute("USER_INFO")).toString()+"]");
				dbAccess = null;
				}

		}
		else if (action.equals("GET_APPL_MST_INFO"))
		{

				// Application master info for the user's login, level, database and profile.
				// checkNull turns a null or "null" reply into an empty body, so the length logged
				// below never meets a null.
				DBAccessEJB dbAccess = new DBAccessEJB();
				responseStr = dbAccess.getApplicationInfo(userInfo.getLoginCode(),userInfo.getUserLevel(), userInfo.getTransDB(),userInfo.getProfileId());
				response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
				responseStr=checkNull(responseStr);
				BaseLogger.log("3", null, null, "GET_APPL_MST_INFO :: responseStr["+responseStr.length()+"]");

				dbAccess = null;
		}
		else if ("GET_WF_REASONS".equals(action))
		{
				// Workflow reason codes for the object named in OBJ_NAME, fetched with the session
				// user's data.
				DBAccessEJB dbAccess = new DBAccessEJB();

				String wf_obj_name = request.getParameter("OBJ_NAME");
				responseStr = dbAccess.getReasCodeList(wf_obj_name,userInfo);
				response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
				BaseLogger.log("3", null, null, "GET_REASON_CODE :: responseStr["+responseStr+"]");
				dbAccess = null;
		}
		else if ("STORE_GPSTRACKING_RECORDS".equals(action))
		{
				BaseLogger.log("3", null, null, "STORE_GPSTRACKING_RECORDS ::");
				// RESULT, DEVICEID and UPDATE_SOURCE go to storeGpsTrackRecord as given, and its
				// reply is the body. This call gets no user data from the session.
				DBAccessEJB dbAccess = new DBAccessEJB();

				String gpsTrack_result = request.getParameter("RESULT");
				String deviceID = request.getParameter("DEVICEID");
				String updateSource = request.getParameter("UPDATE_SOURCE");
				responseStr = dbAccess.storeGpsTrackRecord(gpsTrack_result,deviceID,updateSource);
				response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
				BaseLogger.log("3", null, null, "GET_GPSTrackRecord :: responseStr["+responseStr+"]");
				dbAccess = null;
		}
		else if ("GET_TRANS_TRACKING_INFO".equals(action))
		{
				// Looks up the object's ref series first. The checklist EJB is then asked for the
				// tracking info, with TRACK_TYPE and the "~~"-separated extra parameters built by
				// getXtraParams.
				BaseLogger.log("3", null, null, "GET_TRANS_TRACKING_INFO ::For "+objName);

				String trackType = request.getParameter("TRACK_TYPE");
				DBAccessEJB dbAccess = new DBAccessEJB();
				String refSer = dbAccess.getRefSer(null,objName,userInfo);
				BaseLogger.log("3", null, null, "trackType["+trackType+"]refSer["+refSer+"]");
				E12ChecklistEJB e12ChecklistEJB = new E12ChecklistEJB();
				responseStr = e12ChecklistEJB.getChecklistInfo(objName,refSer,trackType,getXtraParams(userInfo),userInfo.getTransDB());
				response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
				BaseLogger.log("3", null, null, "GET_TRANS_TRACKING_INFO :: responseStr["+responseStr+"]");
				e12ChecklistEJB = null;

				dbAccess = null;

		}
		else if ("SAVE_TRANS_TRACK_STATUS".equals(action))
		{
				// Saves the TRACK_XML_STRING status for the object, using the same ref series
				// lookup and extra parameters as GET_TRANS_TRACKING_INFO.
				BaseLogger.log("3", null, null, "SAVE_TRANS_TRACK_STATUS ::For "+objName);
				String trackXMLString = request.getParameter("TRACK_XML_STRING");
				DBAccessEJB dbAccess = new DBAccessEJB();
				String refSer = dbAccess.getRefSer(null,objName,userInfo);
				BaseLogger.log("3", null, null, "refSer["+refSer+"]trackXMLString["+trackXMLString+"]");
				E12ChecklistEJB e12ChecklistEJB = new E12ChecklistEJB();
				responseStr = e12ChecklistEJB.saveChecklistInfo(objName,refSer,trackXMLString,getXtraParams(userInfo),userInfo);
				response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
				BaseLogger.log("3", userInfo, null, "GET_TRANS_TRACKING_INFO :: responseStr["+responseStr+"]");
				e12ChecklistEJB = null;

				dbAccess = null;
		}
		else if ("TRANSFORM_XML_DATA".equals(action))
		{
				BaseLogger.log("3", null, null, "GET_TRANS_TRACKING_INFO ::For "+objName);
				// Applies the XSL template named by XSL_TEMPLATE to XML_DATA. Both values pass
				// through checkNull, so missing ones become empty strings. The result is sent as
				// text/html rather than XML.
				String dataXML = checkNull(request.getParameter("XML_DATA"));
				String xslFileName = checkNull(request.getParameter("XSL_TEMPLATE"));
				E12ChecklistEJB e12ChecklistEJB = new E12ChecklistEJB();
				responseStr = e12ChecklistEJB.getTransformXSLData(objName,dataXML,xslFileName);
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				BaseLogger.log("3", null, null, "GET_TRANS_TRACKING_INFO :: responseStr["+responseStr+"]");
				e12ChecklistEJB = null;
		}
		else if ("GET_QUICK_FLTR_DTL".equals(action))
		{
			BaseLogger.log("3", null, null, "GET_QUICK_FLTR_DTL ::");
			// Quick-filter details for the object and for the USER_ID sent in the request, which
			// need not match the session login.
			SmartFilterEJB smartFilter = new SmartFilterEJB();
			String userId = request.getParameter("USER_ID");
			BaseLogger.log("3", null, null, "Servlet :objectName - ["+objName+"], userId - ["+userId+"]");
		    	responseStr = smartFilter.getQuickFltrDtl(objName,userId,userInfo.getTransDB());
		    	response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
		    	BaseLogger.log("3", null, null, "GET_QUICK_FLTR_DTL :: responseStr["+responseStr+"]");
		    	smartFilter = null;
		}
		else if ("ADD_QUICK_FLTR_DTL".equals(action))
		{
			BaseLogger.log("3", null, null, "*******Inside Servlet with parameters to addNewFilter*********");
			SmartFilterEJB smartFilter = new SmartFilterEJB();
			String filterName = request.getParameter("FILTER_NAME");
			String exprValue = request.getParameter("EXPR_VALUE");
			String filterType = request.getParameter("FILTER_TYPE");
			String userId = request.getParameter("USER_ID");
			String fltGui = request.getParameter("FILTER_GUI");
			String formNo = request.getParameter("FORM_NO");
			String defaultOpt = request.getParameter("DEFAULT_OPT");
			// The terminal id is the X-Forwarded-For header when present, otherwise the
			// connection's remote address. It is stored with the new filter.
			String termId = request.getHeader("X-Forwarded-For");
			if (termId == null) {
				  termId = request.getRemoteAddr();
			}
			responseStr = smartFilter.addQuickFltrDtl(objName,userId,filterName,exprValue,filterType,fltGui,termId,formNo,defaultOpt,userInfo.getTransDB());
			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			BaseLogger.log("3", null, null, "Response String from EJB["+responseStr+"]");
			smartFilter = null;
		}
		else if ("UPD_QUICK_FLTR_OPT_DTL".equals(action))
		{
			BaseLogger.log("3", null, null, "*******   Inside UPD_QUICK_FLTR_OPT_DTL  *********");
			// Stores FILTER_VALS as the option values of the named quick filter on FORM_NO.
			SmartFilterEJB smartFilter = new SmartFilterEJB();
			String userId = request.getParameter("USER_ID");
			String filterName = request.getParameter("FILTER_NAME");
			String formNo = request.getParameter("FORM_NO");
			String filterValues = request.getParameter("FILTER_VALS");
			responseStr = smartFilter.updQuickFltrOptVals(objName,userId,filterName,formNo,filterValues,userInfo.getTransDB());
			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			BaseLogger.log("3", null, null, "Response String from EJB["+responseStr+"]");
			smartFilter = null;
		}
		else if ("GET_TAG_DTL".equals(action))
		{
			BaseLogger.log("3", null, null, "GET_TAG_DTL ::");
		    	// Tagging details for the USER_ID in the request, read from the session user's
		    	// database.
		    	ObjTagEJB objTag=  new ObjTagEJB();
			String userId = request.getParameter("USER_ID");
			BaseLogger.log("3", null, null, "Servlet :userId - ["+userId+"]");
		    	responseStr = objTag.getTaggingDtl(userId,userInfo.getTransDB());
		    	response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
		    	objTag = null;
		}
		else if ("INSERT_TAG_TRANS".equals(action))
		{
			BaseLogger.log("3", null, null, "INSERT_TAG_TRANS ::");
		    	// Records tag values and feed data against REF_ID for the object. The terminal id
		    	// uses the same X-Forwarded-For or remote-address rule as ADD_QUICK_FLTR_DTL.
		    	ObjTagEJB objTag=  new ObjTagEJB();
			String refId = request.getParameter("REF_ID");
			String tagOptNValue = request.getParameter("TAG_ID_VALUE");
			String feedData = request.getParameter("FEEDDATA");
			String userId = request.getParameter("USER_ID");
			String xmlData = request.getParameter("FEED_XML_DATA");
			String termId = request.getHeader("X-Forwarded-For");
			if (termId == null)
			{
				  termId = request.getRemoteAddr();
			}
			BaseLogger.log("3", null, null, "Servlet :objectName - ["+objName+"], userId - ["+userId+"]");
		    	responseStr = objTag.updateTagTrans(objName,refId,tagOptNValue,feedData,userId,termId,userInfo,xmlData);
		    	response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			objTag = null;
			BaseLogger.log("3", null, null, "INSERT_TAG_TRANS :: responseStr["+responseStr+"]");
		}
		else if ("UPDATE_USER_TAG_SETTING".equals(action))
		{
			BaseLogger.log("3", null, null, "UPDATE_USER_TAG_SETTING ::");
		    	// Saves the TAG_DTL settings for USER_ID, stamped with the terminal id from the
		    	// same header-or-address rule.
		    	ObjTagEJB objTag=  new ObjTagEJB();
			String tagDtl = request.getParameter("TAG_DTL");
			String userId = request.getParameter("USER_ID");
			String termId = request.getHeader("X-Forwarded-For");
			if (termId == null)
			{
				  termId = request.getRemoteAddr();
			}
			BaseLogger.log("3", null, null, "Servlet :objectName - ["+objName+"], userId - ["+userId+"]");
		    	responseStr = objTag.updateUsrTagSetting(userId,tagDtl,termId,userInfo.getTransDB());
		    	response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			objTag = null;
			BaseLogger.log("3", null, null, "UPDATE_USER_TAG_SETTING :: responseStr["+responseStr+"]");
		}
		else if ("GET_ALL_TAG_DTL".equals(action))
		{
			BaseLogger.log("3", null, null, "GET_ALL_TAG_DTL ::");
			// All tag details for USER_ID. ANG_COMP is passed through unchanged to
			// getAllTagsDetail.
			String userId = request.getParameter("USER_ID");
		    	String angComp = request.getParameter("ANG_COMP");
		    	UserTagCompEJB userTagComp = new UserTagCompEJB();
			responseStr = userTagComp.getAllTagsDetail(userId,userInfo.getTransDB(),angComp);
		    	response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
		    	BaseLogger.log("3", null, null, "GET_ALL_TAG_DTL :: responseStr["+responseStr+"]");
		    	userTagComp = null;
		}
		else if ("GET_REF_SER_TAG_DTL".equals(action))
		{
			BaseLogger.log("3", null, null, "GET_REF_SER_TAG_DTL ::");
		    	// Tag details filtered by the REF_SER given in the request, rather than one looked
		    	// up from the object.
		    	String refSer = request.getParameter("REF_SER");
			String userId = request.getParameter("USER_ID");
		    	UserTagCompEJB userTagComp = new UserTagCompEJB();
			responseStr = userTagComp.getRefSerWiseTagsDetail(refSer,userId,userInfo.getTransDB());
		    	response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
		    	userTagComp = null;
		}
		else if ("REMOVE_QUICK_FLTR_DTL".equals(action))
		{
			BaseLogger.log("3", null, null, "*******   Inside REMOVE_QUICK_FLTR_DTL  *********");
			// Removes the named quick filter for the object, user and FORM_NO.
			SmartFilterEJB smartFilter = new SmartFilterEJB();
			String userId = request.getParameter("USER_ID");
			String filterName = request.getParameter("FILTER_NAME");
			String formNo = request.getParameter("FORM_NO");
			responseStr = smartFilter.removeQuickFltrDtl(objName,userId,filterName,formNo,userInfo.getTransDB());
			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			BaseLogger.log("3", null, null, "Response String from EJB["+responseStr+"]");
			smartFilter = null;
		}
		else if (action.equals("OBJ_RIGHTS"))
		{
			// OBJ_RIGHTS answers with whatever getUserRightsString returns for the object and the
			// session user's profile and level, without wrapping.
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : OBJ_RIGHTS : "+ "Request Parameters : --------"+"OBJ_NAME : [" + objName+ "] ----------------- END ----------");
			if (userInfo != null)
			{
					DBAccessEJB dbAccess = new DBAccessEJB();
					responseStr = dbAccess.getUserRightsString(objName, userInfo.getProfileId(), userInfo.getUserLevel(), userInfo.getTransDB(), userInfo);
					dbAccess = null;
			}
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : OBJ_RIGHTS : "+ "ResponseStr : " + responseStr + " ------------------ END ----------");
			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);

		}
		else if (action.equals("GET_FAV_INFO"))
		{
					// Favourites for the session user's login, read from the user's transaction
					// database.
					DBAccessEJB dbAccess = new DBAccessEJB();
					responseStr = dbAccess.getFavInfo(userInfo.getLoginCode(), userInfo.getTransDB());
					response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
					BaseLogger.log("3", userInfo, null, "GET_FAV_INFO :: responseStr["+responseStr+"]");
					dbAccess = null;
		}
		else if ("OBJ_ACTIONS".equalsIgnoreCase(action))
		{
			// OBJ_ACTIONS lists the object's actions as XML, or as JSON when FORMAT is exactly
			// "JSON" (case-sensitive). A usable transaction database selects the overloads that
			// take the whole UserInfoBean; usable means not null, not blank and not the text
			// "null". Otherwise the overloads taking the transDB string are used. Either way the
			// reply is marked no-cache.
			BaseLogger.log("3", null, null, "OBJ_DETAILS : "+ "Request Parameters : --------\n\nOBJ_NAME : [" + objName+"]\n----------------- END ----------");
			if (userInfo != null)
			{
				String format = request.getParameter("FORMAT");
				AppConnectParm appConnect = new AppConnectParm();
				new InitialContext(appConnect.getProperty());
				DBAccessEJB dbAccess = new DBAccessEJB();
				String transDB= userInfo.getTransDB();
				if(transDB!=null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length()>0)
				{
					if(format!=null && format.equals("JSON"))
					{
						responseStr = dbAccess.getAllActionsJson(objName, userInfo.getProfileId(), userInfo.getUserLevel(), userInfo) ;
						response.setContentType("application/json; charset=" + CommonConstants.ENCODING);
					}
					else
					{
						responseStr = dbAccess.getAllActionsString(objName, userInfo.getProfileId(), userInfo.getUserLevel(), userInfo) ;
						response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
					}
				}
				else
				{
					if(format!=null && format.equals("JSON"))
					{
						responseStr = dbAccess.getAllActionsJson(objName, userInfo.getProfileId(),userInfo.getUserLevel(),userInfo.getTransDB());
						response.setContentType("application/json; charset=" + CommonConstants.ENCODING);
					}
					else
					{
						responseStr = dbAccess.getAllActionsString(objName, userInfo.getProfileId(), userInfo.getUserLevel(),userInfo.getTransDB());
						response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
					}
				}
			}
			else
			{
				responseStr	= "ERR_MSG :You have not logged on or your session has expired. \nPlease Re-connect to work on E12";
			}
			response.setHeader("Cache-Control", "no-cache");
		}
		else if(action.equals("SEARCH_HISTORY"))
		{
			// Saves the search string and context to the history, always under the session login
			// code rather than a request parameter.
			String userID = userInfo.getLoginCode();
			String searchString = request.getParameter("SEARCH_STRING");
			String searchContext = request.getParameter("SEARCH_CONTEXT");
		
			SearchHistoryEJB searchHistoryEJB = new SearchHistoryEJB();
			responseStr = searchHistoryEJB.saveSearchHistory(objName, userID, searchString, searchContext, userInfo);
			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			BaseLogger.log("3", null, null, "Response String from EJB["+responseStr+"]");
			searchHistoryEJB = null;
		}
		else if(action.equals("SEARCH_TOP"))
		{
			// The top searches for the object and search context.
			String objectName = request.getParameter("OBJ_NAME");
			String searchContext = request.getParameter("SEARCH_CONTEXT");
			SearchHistoryEJB searchHistoryEJB = new SearchHistoryEJB();
			responseStr = searchHistoryEJB.getSearchTop(objectName, searchContext, userInfo);
			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			BaseLogger.log("3", null, null, "Response String from EJB["+responseStr+"]");
			searchHistoryEJB = null;
		}
		else if (action.equals("GET_MAIL_TEMPLATES"))
		{
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : GET_MAIL_TEMPLATES : "+ "Request Parameters : --------"+"OBJ_NAME : [" + objName+ "] ----------------- END ----------");
			// The email-template branches below each call one TransactionEmailTempltEJB method
			// with the request values unchanged and return its reply as XML. When userInfo is null
			// the body stays empty.
			if (userInfo != null)
			{
					TransactionEmailTempltEJB emailTemplate = new TransactionEmailTempltEJB();
					responseStr = emailTemplate.getAllTemplatesHTMLData(objName,userInfo);
					emailTemplate = null;
			}
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : ResponseStr : " + responseStr);
			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			
		}
		else if (action.equals("GET_POPHELP_DATA"))
		{
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : GET_POPHELP_DATA : "+ "Request Parameters : --------"+"OBJ_NAME : [" + objName+ "] ----------------- END ----------");

			// The field name comes from the lower-case parameter field_name, unlike most
			// parameters here. The call also passes the fixed values "2" and "1".
			String popfieldName = request.getParameter("field_name");
			String jsonTranData = request.getParameter("JSON_TARN_DATA");

			
			if (userInfo != null)
			{
					TransactionEmailTempltEJB emailTemplate = new TransactionEmailTempltEJB();
					responseStr = emailTemplate.getPopHelpData(objName,userInfo,"2","1",popfieldName,jsonTranData);
					emailTemplate = null;
			}
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : ResponseStr : " + responseStr);
			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			
		}
		else if (action.equals("SAVE_EMAIL_TEMPLATE"))
		{
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : SAVE_EMAIL_TEMPLATE : "+ "Request Parameters : --------"+"OBJ_NAME : [" + objName+ "] ----------------- END ----------");
			// saveNewEmailTemplate takes templateName before templateCode, while
			// updateEmailTemplate below takes templateCode first; keep each call's own order when
			// changing either.
			String toAddr = request.getParameter("TO_ADDR");
			String ccAddr = request.getParameter("CC_ADDR");
			String bccAddr = request.getParameter("BCC_ADDR");
			String subject = request.getParameter("SUBJECT");
			String body = request.getParameter("BODY");
			String templateName = request.getParameter("TEMPLATE_NAME");
			String templateCode = request.getParameter("TEMPLATE_CODE");
			String attachObjLinks = request.getParameter("ATTACH_OBJ_LINKS");
			
			if (userInfo != null)
			{
					TransactionEmailTempltEJB emailTemplate = new TransactionEmailTempltEJB();
					responseStr = emailTemplate.saveNewEmailTemplate(objName, userInfo, toAddr, ccAddr, bccAddr, subject, body, templateName, templateCode, attachObjLinks);
					emailTemplate = null;
			}
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : ResponseStr : " + responseStr);
			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			
		}
		else if (action.equals("GET_EMAIL_TEMPLATE"))
		{
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : GET_EMAIL_TEMPLATE : "+ "Request Parameters : --------"+"OBJ_NAME : [" + objName+ "] ----------------- END ----------");
			// FORMAT_CODE picks the template; JSON_TARN_DATA carries the transaction data it is
			// filled from.
			String formatCode = request.getParameter("FORMAT_CODE");
			String jsonTranData = request.getParameter("JSON_TARN_DATA");

			if (userInfo != null)
			{
					TransactionEmailTempltEJB emailTemplate = new TransactionEmailTempltEJB();
					responseStr = emailTemplate.getSelectedEmailXmlData(objName, userInfo, formatCode, jsonTranData);
					emailTemplate = null;
			}
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : ResponseStr : " + responseStr);
			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			
		}
		else if (action.equals("UPDATE_EMAIL_TEMPLATE"))
		{
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : UPDATE_EMAIL_TEMPLATE : "+ "Request Parameters : --------"+"OBJ_NAME : [" + objName+ "] ----------------- END ----------");
			// Updates the template named by TEMPLATE_CODE with the new addresses, subject, body
			// and attached object links.
			String toAddr = request.getParameter("TO_ADDR");
			String ccAddr = request.getParameter("CC_ADDR");
			String bccAddr = request.getParameter("BCC_ADDR");
			String subject = request.getParameter("SUBJECT");
			String body = request.getParameter("BODY");
			String templateCode = request.getParameter("TEMPLATE_CODE");
			String templateName = request.getParameter("TEMPLATE_NAME");
			String attachObjLinks = request.getParameter("ATTACH_OBJ_LINKS");
			
			if (userInfo != null)
			{
					TransactionEmailTempltEJB emailTemplate = new TransactionEmailTempltEJB();
					responseStr = emailTemplate.updateEmailTemplate(objName, userInfo, toAddr, ccAddr, bccAddr, subject, body, templateCode, templateName, attachObjLinks);
					emailTemplate = null;
			}
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : ResponseStr : " + responseStr);
			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			
		}
		else if (action.equals("DELETE_EMAIL_TEMPLATE"))
		{
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : DELETE_EMAIL_TEMPLATE : "+ "Request Parameters : --------"+"OBJ_NAME : [" + objName+ "] ----------------- END ----------");
			// Deletes the template given by TEMPLATE_CODE for the object.
			String templateCode = request.getParameter("TEMPLATE_CODE");
			
			if (userInfo != null)
			{
					TransactionEmailTempltEJB emailTemplate = new TransactionEmailTempltEJB();
					responseStr = emailTemplate.deteteSelectedTemplate(objName, userInfo, templateCode);
					emailTemplate = null;
			}
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : ResponseStr : " + responseStr);
			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			
		}
		else if (action.equals("GET_EMAIL_DATA"))
		{
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : GET_EMAIL_DATA : "+ "Request Parameters : --------"+"OBJ_NAME : [" + objName+ "] ----------------- END ----------");
			// A JSON_TARN_DATA that is non-null, non-empty and not the text "null" (any case)
			// selects the JSON variant. Otherwise the call uses TRAN_DATA with the primary key
			// names and values.
			String toAddr = request.getParameter("TO_ADDR");
			String ccAddr = request.getParameter("CC_ADDR");
			String bccAddr = request.getParameter("BCC_ADDR");
			String subject = request.getParameter("SUBJECT");
			String body = request.getParameter("BODY");
			String tranDataStr = request.getParameter("TRAN_DATA");
			String tranPKNames = request.getParameter("TRAN_PK_NAMES");
			String tranPKValues = request.getParameter("TRAN_PK_VALUES");
			String attachments = request.getParameter("ATTACH_OBJ_LINKS");
			String jsonTranData = request.getParameter("JSON_TARN_DATA");
			
			if (userInfo != null)
			{
					TransactionEmailTempltEJB emailTemplate = new TransactionEmailTempltEJB();
					if(jsonTranData != null && !(jsonTranData.equalsIgnoreCase("null")) && jsonTranData.length() >0 )
					{
						responseStr = emailTemplate.getEmailDataFromJsonData(objName, userInfo, toAddr, ccAddr, bccAddr, subject, body, tranDataStr, tranPKNames, tranPKValues, attachments,jsonTranData);						
					}
					else
					{	
						responseStr = emailTemplate.getEmailData(objName, userInfo, toAddr, ccAddr, bccAddr, subject, body, tranDataStr, tranPKNames, tranPKValues, attachments);
					}
					emailTemplate = null;
			}
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : ResponseStr : " + responseStr);
			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			
		}
		else if (action.equals("SEND_EMAIL"))
		{
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : SEND_EMAIL : "+ "Request Parameters : --------"+"OBJ_NAME : [" + objName+ "] ----------------- END ----------");
			// Sends the mail described by MAIL_DATA, with the JSON transaction data passed along.
			String mailData = request.getParameter("MAIL_DATA");
			String jsonTranData = request.getParameter("JSON_TARN_DATA");

			if (userInfo != null)
			{
					TransactionEmailTempltEJB emailTemplate = new TransactionEmailTempltEJB();
					responseStr = emailTemplate.sendMail(objName, userInfo,mailData,jsonTranData);
					emailTemplate = null;
			}
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : ResponseStr : " + responseStr);
			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			
		}
		else if (action.equals("GET_OBJ_LINK"))
		{
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : GET_OBJ_LINK : "+ "Request Parameters : --------"+"OBJ_NAME : [" + objName+ "] ----------------- END ----------");
			// Object links for the object on FORM_NO, for attaching to mails.
			String formNo = request.getParameter("FORM_NO");
			if (userInfo != null)
			{
					TransactionEmailTempltEJB emailTemplate = new TransactionEmailTempltEJB();
					responseStr = emailTemplate.getObjLinks(objName,userInfo,formNo);
					emailTemplate = null;
			}
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : ResponseStr : " + responseStr);
			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			
		}
		else if (action.equals("SEND_WITHOUT_PREVIEW"))
		{
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : SEND_WITHOUT_PREVIEW : "+ "Request Parameters : --------"+"OBJ_NAME : [" + objName+ "] ----------------- END ----------");
			// Sends without a preview step, optionally saving the mail as a template through
			// SAVE_FLAG and EDIT_FLAG. The JSON_TARN_DATA rule for choosing the JSON variant
			// matches GET_EMAIL_DATA.
			String toAddr = request.getParameter("TO_ADDR");
			String ccAddr = request.getParameter("CC_ADDR");
			String bccAddr = request.getParameter("BCC_ADDR");
			String subject = request.getParameter("SUBJECT");
			String body = request.getParameter("BODY");
			String tranDataStr = request.getParameter("TRAN_DATA");
			String tranPKNames = request.getParameter("TRAN_PK_NAMES");
			String tranPKValues = request.getParameter("TRAN_PK_VALUES");
			String attachments = request.getParameter("ATTACH_OBJ_LINKS");
			String saveFlag = request.getParameter("SAVE_FLAG");
			String templateName = request.getParameter("TEMPLATE_NAME");
			String templateCode = request.getParameter("TEMPLATE_CODE");
			String editFlag = request.getParameter("EDIT_FLAG");
			String jsonTranData = request.getParameter("JSON_TARN_DATA");

			if (userInfo != null)
			{
					TransactionEmailTempltEJB emailTemplate = new TransactionEmailTempltEJB();
					if(jsonTranData != null && !(jsonTranData.equalsIgnoreCase("null")) && jsonTranData.length() >0 )
					{
						responseStr = emailTemplate.sendMailFromJsonData(objName, userInfo, toAddr, ccAddr, bccAddr, subject, body, tranDataStr, tranPKNames, tranPKValues, attachments, saveFlag, templateName, templateCode, editFlag, jsonTranData);
					}
					else
					{
						responseStr = emailTemplate.sendMail(objName, userInfo, toAddr, ccAddr, bccAddr, subject, body, tranDataStr, tranPKNames, tranPKValues, attachments, saveFlag, templateName, templateCode, editFlag);
					}
					emailTemplate = null;
			}
			BaseLogger.log("3", null, null, "\n\nRIARequestHandlerServlet : ResponseStr : " + responseStr);
			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			
		}
		else if (action.equals("SIDE_PANEL_OPTIONS_RIGHTS"))
		{
			// Joins the object's action list and its side-panel rights into one document: <ROOT>,
			// then actions, then rights, then </ROOT>. The rights are always read fresh. No
			// content type is set in this branch.
			String obj_name = request.getParameter("OBJ_NAME");
			String objActionsDetails="";
			DBAccessEJB dbAccess = new DBAccessEJB();
			objActionsDetails = dbAccess.getSidePanelOptionsRights(obj_name, userInfo.getProfileId(), userInfo.getUserLevel(), userInfo.getTransDB(), userInfo);
			// Cache key in the form objName~~profileId~~userLevel, for example "abc~~P1~~2". On a
			// miss the action list is read from the database and stored under this key.
			String cacheActionStr = objName+"~~"+userInfo.getProfileId()+"~~"+userInfo.getUserLevel();
			if(CommonConstants.CACHE_OPT!=0 && infinispanLocalObj!=null)
				{
					if (infinispanLocalObj.contains(cacheActionStr))
					{
						responseStr = infinispanLocalObj.getFormData(cacheActionStr);
					}
					else
					{
						responseStr = dbAccess.getAllActionsString(objName, userInfo.getProfileId(), userInfo.getUserLevel(), userInfo.getTransDB());
						infinispanLocalObj.putFormData(cacheActionStr, responseStr);
					}
				}
				else
				{
				   responseStr = dbAccess.getAllActionsString(obj_name, userInfo.getProfileId(), userInfo.getUserLevel(), userInfo.getTransDB());
				}
			responseStr = "<ROOT>"+responseStr+objActionsDetails+"</ROOT>";
			BaseLogger.log("3", null, null, "RIARequestHandlerServlet : ResponseStr : ["+responseStr+"]");

			dbAccess = null;
		}			
		else if ("OBJ_ITM2MENU_DETAILS".equals(action))
		{
			String targetObjName = request.getParameter("OBJ_NAME");
			DBAccessEJB dbAccess = new DBAccessEJB();
			responseStr = dbAccess.getItm2menuDetails(targetObjName, userInfo.getTransDB());
			BaseLogger.log("3", null, null, "RIARequestHandlerServlet : ResponseStr : OBJ_ITM2MENU_DETAILS : ["+responseStr+"]");
			dbAccess = null;
		}
		else if("CREATE_EVENT_LOGGER".equals(action))
		{
			// Builds an HTML user-activity report. The user-log XML for the file name in "text"
			// and the value in "Date" is transformed through xsl/UserActivity.xsl into an .html
			// file under temp, and that file's contents become the body.
			String fileName=request.getParameter("text");
			String date=request.getParameter("Date");
			String userLogPath=CommonConstants.APPLICATION_CONTEXT;
			// When the application context is unset (the text "null" in any case, or the empty
			// literal), it is filled from the servlet context's real root path before the XSL and
			// temp paths are built from it.
			if("null".equalsIgnoreCase(userLogPath) || userLogPath=="")
			{
				CommonConstants.setAPPLICATION_CONTEXT(getServletContext().getRealPath("/"));
				userLogPath=CommonConstants.APPLICATION_CONTEXT;
				BaseLogger.log("3", userInfo, null, "userLogPath@@@@@@ ["+userLogPath+"]");
			}
			DBAccessEJB db=new DBAccessEJB();
			String xmlString=db.getUserLog(userInfo,fileName,date);
			ValidateXMLInput vxi = new ValidateXMLInput();
			String outputFileName=vxi.validate(CommonConstants.APPLICATION_CONTEXT+File.separator+"xsl"+File.separator+"UserActivity.xsl",xmlString,CommonConstants.APPLICATION_CONTEXT+File.separator+"temp","userAct",".html");
			// The output file is read one byte at a time into memory. baos.toString decodes it
			// with the platform default charset, while the final write re-encodes it with
			// CommonConstants.ENCODING.
			FileInputStream fis=new FileInputStream(outputFileName);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int i=-1;
			while((i=fis.read())!=-1)
			{
				baos.write(i);
			}
			byteArray=baos.toByteArray();
			responseStr=checkNull(baos.toString());
		}
		else if("CLEAR_LOG".equals(action))
		{
			// Clears the user log for the given file name and date. The application-context rule
			// is the same as CREATE_EVENT_LOGGER, and the body stays empty.
			String fileName=request.getParameter("text");
			String date=request.getParameter("Date");
			String userLogPath=CommonConstants.APPLICATION_CONTEXT;
			if("null".equalsIgnoreCase(userLogPath) || userLogPath=="")
			{
				CommonConstants.setAPPLICATION_CONTEXT(getServletContext().getRealPath("/"));
				userLogPath=CommonConstants.APPLICATION_CONTEXT;
				BaseLogger.log("3", userInfo, null, "userLogPath@@@@@@ ["+userLogPath+"]");
			}
			DBAccessEJB db=new DBAccessEJB();
			db.clearUserLog(userInfo,fileName,date);
		}
		else if ("ZIP_DOWNLOAD".equals(action)){
			// ZIP_DOWNLOAD starts an Excel-in-zip export of a header search and answers at once
			// with the background job id. The file is produced later by the thread below.
			BaseLogger.log("3", null, null, "In the ZIPDOWNLOAD " );
			String objectName = request.getParameter("OBJ_NAME");
			String argValues = request.getParameter("ARG_VALUE");
			String argTypes = request.getParameter("ARG_TYPE");
			BaseLogger.log("3", null, null, "In the ZIPDOWNLOAD OBJ_NAME ["+objectName+"] ARG_VALUE ["+argValues+"] ARG_TYPE ["+argTypes+"]");
			String advQuery = request.getParameter("ADV_QRY");
			String searchParam = checkNull(request.getParameter("SEARCH_PARAM"));
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyHHmmssSSS");
			editorId  = dateFormat.format(new Date());
			
			request.getParameter("CURR_ROW_NUM");
			request.getParameter("UPTO_ROW_NUM");
			String dispOnlyVisibleFlds = request.getParameter("VISIBLE_FLD_FLAG");
			boolean isMaxBrowCheck = false;
			BaseLogger.log("3", null, null, "In the ZIPDOWNLOAD advQuery ["+advQuery+"] searchParam ["+searchParam+"] editorId ["+editorId+"]" );
			// Unlike XML_DATA_HDR_LIST, only the supplied values are converted and no padding is
			// added for missing names; "x:y" becomes x' and y', each followed by a colon.
			String[] argValList = argValues.split(":");
			argValues = "";
			E12GenericUtility genericUtility = new E12GenericUtility();
			for (int i = 0; i < argValList.length; i++)
			{
					String argVal = genericUtility.getValidDateString(argValList[i], genericUtility.getApplDateFormat(), genericUtility.getDispDateFormat());
					argValues = argValues + argVal + ":";
			}
			// The job's detail XML holds only the user's site code, inside ROOT, Detail1 and
			// site_code elements.
			StringBuilder detailDom = new StringBuilder();
			detailDom.append("<ROOT>");
			detailDom.append("<Detail1>");
			detailDom.append("<site_code>").append(userInfo.getSiteCode()).append("</site_code>");
			detailDom.append("</Detail1>");
			detailDom.append("</ROOT>");
			// Copies are needed for argValues, sess, editorId, user and userInfo, which are
			// assigned more than once and so cannot be captured by the anonymous thread. Other
			// locals it reads, such as objectName, argTypes and dispOnlyVisibleFlds, are assigned
			// once and are captured directly.
			final String argData = argValues;
			final HttpSession session=sess;
			final String editorID = editorId;
			final String userCode = user;
			final HttpServletResponse response_=response;
			final UserInfoBean userInfoData = userInfo;
			BaseLogger.log("3", null, null, " argData ["+argData+"]  editorID["+editorID+"]" + "   user1["+userCode+"] dispOnlyVisibleFlds["+dispOnlyVisibleFlds+"]");
				
			BckgrndProcessEJB bckgrndProcess =  new BckgrndProcessEJB();
			// The job is saved before the thread starts, so its id exists before any status
			// update. getJobIdFromXML pulls the id out of the save reply.
			String saveBckgrndPrcData = bckgrndProcess.saveBckgrndProcessData("true", objectName, "O" , action , detailDom.toString() , "", "" , userInfo.getLoginCode(), userInfo.getSiteCode(), "E", userInfo);
			final String jobId = bckgrndProcess.getJobIdFromXML(saveBckgrndPrcData);
					
			// The export runs in the background; the job id is returned right away
			try{
            				// The search here runs with no incremental-search map and
            				// isMaxBrowCheck false, unlike the interactive header list.
            				// getXMLDataForHeader reads USER_INFO from the captured session inside
            				// the thread.
            				Thread t1 = new Thread("Thread-1") {

            					public void run() {
            						try {
            							BaseLogger.log("3", null, null, "Process Started......................");
            							String responseData = "";
            							String remark;
            							String status;
            							HashMap<String,String> updateColumnSet = new HashMap<String,String>();
            							responseData = getXMLDataForHeader(
            									objectName, argData, argTypes, advQuery,
            									session, searchParam, editorID, null, isMaxBrowCheck);
            							
            							
            							// createZip gets a null response, so it sets no headers
            							// and only writes files.
            							responseData = createZip(jobId, userCode, objectName, responseData,  dispOnlyVisibleFlds, null, userInfoData);

            							BaseLogger.log("3", null, null, "responseData ["+responseData+"]");
            							remark = "Exported To ZIP";
            							status = "C";
            							// Failure and No_Data_Found (any case) mark the job E with
            							// a readable remark. Any other reply, such as "Success
            							// Path:...", marks it C with "Exported To ZIP".
            							if(responseData.equalsIgnoreCase("Failure") || responseData.equalsIgnoreCase("No_Data_Found")) {
            								status = "E";
            								remark = responseData.equalsIgnoreCase("No_Data_Found") ? "No Data Found"  : "Something went wrong";
            							}
            							updateColumnSet.put("JOB_STAT", status);
            							updateColumnSet.put("REMARKS", remark);
            							BckgrndProcessEJB bckgrndProcess = new BckgrndProcessEJB();
            							 bckgrndProcess.updateBackgroundJob(jobId, updateColumnSet, objectName, userInfoData.getLoginCode(), userInfoData);

            						} catch (Exception e) {
            							// An exception from the search or the export also marks
            							// the job E. A failure of that status update is only
            							// logged.
            							BaseLogger.log("0", null, null, "Exeption While Creating Zip File..............["+e.getMessage()+"]");
            							e.printStackTrace();
            							try {
            								HashMap<String,String> errColumnSet = new HashMap<String,String>();
            								errColumnSet.put("JOB_STAT", "E");
            								errColumnSet.put("REMARKS", "Something went wrong");
            								new BckgrndProcessEJB().updateBackgroundJob(jobId, errColumnSet, objectName, userInfoData.getLoginCode(), userInfoData);
            							} catch (Exception ex) {
            								BaseLogger.log("0", null, null, "Exception while updating job status ["+ex.getMessage()+"]");
            							}
            						}
            					}
            				};
            				t1.start();
            			} catch (Exception e) {
            				// Only a failure to create or start the thread lands here, and it is
            				// only logged; the job id is still returned.
            				BaseLogger.log("0", null, null, "Exception in running thread....................");

            			}
					
						
					BaseLogger.log("3", null, null, "ResponseStr.........................." + responseStr);
					// The body is the job id, replacing whatever responseStr held before.
					responseStr = jobId;
		}
		else if ("EXPLORE_DATA".equalsIgnoreCase(action)) 
		{
				// EXPLORE_DATA reads back JSON files saved by XML_DATA_HDR_LIST. FILE_NAME may be
				// one name or a bracketed, comma-separated list. Each name's extension is replaced
				// by json; for example HDR_DATA(42).xml becomes HDR_DATA(42).json.
				BufferedReader reader=null;
				try
				{
					StringBuffer jsonData = new StringBuffer();
					String fileName = request.getParameter("FILE_NAME");
					System.out.println("fileName 1316!!!! ["+fileName+"]");
					// Square brackets are stripped before splitting, so "[a.xml,b.xml]" becomes
					// the list a.xml and b.xml.
					fileName=fileName.replace("[", "");
					fileName=fileName.replace("]", "");
					if(fileName.indexOf(",")!=-1){
						jsonData.append("[");
						String urlVal[] = fileName.split(",");
						
						for(int i=0;i<urlVal.length;i++)
						{
							String urlData = urlVal[i];
							// Everything after the last dot is replaced. A name with no dot
							// becomes just "json", because lastIndexOf returns -1 and the kept
							// prefix is empty.
							urlData = urlData.substring(0,urlData.lastIndexOf(".")+1)+"json";
							
							System.out.println("urlData 1329!!!! ["+urlData+"]");
							
							// resolveHdrDataFile keeps the name inside the header-data directory
							// and throws IOException for any name that resolves outside it.
							File path = resolveHdrDataFile(urlData.trim());
							reader=new BufferedReader(new FileReader(path));
							String data=null;
							while((data=reader.readLine())!=null)
							{
								// Each stored file is a JSON array. The text between the first "["
								// and the first "]" on each line is kept, dropping the brackets so
								// the arrays join into one; files holding [A] and [B] give [A,B].
								data = data.substring(data.indexOf("[")+1, data.indexOf("]"));
								jsonData.append(data) ;
							}
							if(i<urlVal.length-1)
								jsonData.append(",");
						
						}
						jsonData.append("]") ;
						System.out.println("ARRAY data 1335!!!!["+jsonData+"]");
					}else
					{
						// A single name is read whole and appended as is, with its lines joined
						// and no separators between them.
						fileName = fileName.substring(0,fileName.lastIndexOf(".")+1)+"json";
						
						System.out.println("fileName 1349!!!! ["+fileName+"]");
						
						File path = resolveHdrDataFile(fileName);
						reader=new BufferedReader(new FileReader(path));
						String data=null;
						while((data=reader.readLine())!=null)
						{
							jsonData.append(data) ;
						}
					}
					responseStr = jsonData.toString();
					response.setContentType("text/xml; charset="+ CommonConstants.ENCODING);
				}catch(Exception e)
				{
					 // Any error, including a rejected file name, answers Failure.
					 responseStr="Failure";
					BaseLogger.log("0", null, null, "\n\nException : RIARequestHandlerServlet Reading File: "+ e.getMessage());
					e.printStackTrace();
				}finally
				{
					try
					{
						if(reader!=null)
						{
							reader.close();
						}
					}catch(Exception e)
					{
						 // A failure closing the reader is rethrown as ITMException, which goes to
						 // the outer catch and the error response.
						 responseStr="Failure";
						 BaseLogger.log("0", null, null, "\n\nException : RIARequestHandlerServlet Reading File: 1630 "+ e.getMessage());
						 throw new ITMException(e);
					}
				}
			}
		else if (action.equalsIgnoreCase("GET_TAG_XML_DATA"))
		{
			// Tag XML data stored against REF_ID.
			String refID = request.getParameter("REF_ID");
			UserTagCompEJB userTagComp = new UserTagCompEJB();
			responseStr = userTagComp.getTagXMLData(refID,userInfo.getTransDB());
			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			BaseLogger.log("3", null, null, "GET_TAG_XML_DATA :: responseStr 1562!!!! ["+responseStr+"]");
			userTagComp = null;
		}
		else if (action.equalsIgnoreCase("SEARCH_FOLLOW_UP_ACTIONS"))
		{
			// Follow-up actions configured for the object, as XML.
			DBAccessEJB dbAccess = new DBAccessEJB();
			BaseLogger.log("3", null, null, "Inside SEARCH_FOLLOW_UP_ACTIONS print action = ["+action+"]");
			responseStr = "";
			responseStr = dbAccess.getFollowUpActionResp(objName,userInfo.getTransDB());
			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			BaseLogger.log("3", null, null, "SEARCH_FOLLOW_UP_ACTIONS :: responseStr 1625!!!! ["+responseStr+"]");
		}

		else if (action.equalsIgnoreCase("ADD_FOLLOW_UP_ACTION"))
		{
			// Stores one follow-up action row from the request values. The body stays empty
			// whatever the outcome, and failures surface only as exceptions.
			DBAccessEJB dbAccess = new DBAccessEJB();
			BaseLogger.log("3", null, null, "Inside ADD_FOLLOW_UP_ACTION print add action = ["+action+"]");
			String objNaame = request.getParameter("OBJ_NAME");
			String lineNo = request.getParameter("LINE_NO");
			String actionID = request.getParameter("ACTION_ID");
			String actionType = request.getParameter("ACTION_TYPE");
			String actionInfo = request.getParameter("ACTION_INFO");
			String condExpr = request.getParameter("CONDITIONAL_EXPRESSION");
			String condInpt = request.getParameter("CONDITIONAL_INPUT");
			String viewMode = request.getParameter("VIEW_MODE");
			
			responseStr ="";
			dbAccess.addFollowUpAction(objNaame,lineNo,actionID,actionType,actionInfo,condExpr,condInpt,viewMode,userInfo);
			BaseLogger.log("3", null, null, "SEARCH_FOLLOW_UP_ACTIONS :: responseStr 1625!!!! ["+responseStr+"]");
		}
		
		else if (action.equalsIgnoreCase("OBJNAME_LIST"))
		{
			// The list of object names in the user's database.
			DBAccessEJB dbAccess = new DBAccessEJB();
			
			responseStr ="";
			responseStr = dbAccess.getObjNameList(userInfo.getTransDB());
			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			BaseLogger.log("3", null, null, "OBJNAME_LIST :: responseStr 1648!!!! ["+responseStr+"]");
		}
		
		else if (action.equalsIgnoreCase("DELETE_FOLLOW_UP_ACTION"))
		{
			// Deletes the follow-up action matching object, line number and action type. The body
			// stays empty.
			DBAccessEJB dbAccess = new DBAccessEJB();
			
			responseStr ="";
			String objNaame = request.getParameter("OBJ_NAME");
			String lineNo = request.getParameter("LINE_NO");
			String actionType = request.getParameter("ACTION_TYPE");
			dbAccess.deleteFollowUpAction(objNaame,lineNo,actionType, userInfo.getTransDB());
		}
		
		else if ("SMS_FORMAT".equalsIgnoreCase(action))
		{
			// Saves JSON_DATA as the SMS format under FORMAT_CODE and returns the reply.
			DBAccessEJB dbAccess = new DBAccessEJB();
			String jsonData = request.getParameter("JSON_DATA");
			String formatCode = request.getParameter("FORMAT_CODE");
			
			responseStr ="";
			responseStr = dbAccess.addSmsFormat(jsonData,formatCode,userInfo);
		}
		
		else if ("EMAIL_FORMAT".equalsIgnoreCase(action))
		{
			// Saves JSON_DATA as the email format under FORMAT_CODE and returns the reply.
			DBAccessEJB dbAccess = new DBAccessEJB();
			String jsonData = request.getParameter("JSON_DATA");
			String formatCode = request.getParameter("FORMAT_CODE");
			
			responseStr ="";
			responseStr = dbAccess.addEmailFormat(jsonData,formatCode,userInfo);
			System.out.println("Inside emailDetails 1687");
		}
		else if("GET_USER_DTL".equalsIgnoreCase(action))
		{
			// Maps USER_ID to a user code and doubles any single quote in it before placing it in
			// the quoted WHERE clause. It then reads the PASS_WD_SHA column. The log shows only
			// whether a value came back, masked as ****, and the body is left empty.
			CommonDBAccessEJB commonDBAccessEJB=new CommonDBAccessEJB();
			String userId = request.getParameter("USER_ID");
			userId= commonDBAccessEJB.getUserCode(userId);
			String safeUserId = (userId == null) ? null : userId.replace("'", "''");
			String pwdSHA256= commonDBAccessEJB.getDBColumnValue("USERS","PASS_WD_SHA","WHERE CODE='"+safeUserId+"'");
			BaseLogger.log("3",null,null, "RIARequestHandlerServlet.doPost() response in action GE_USER_DTL:["+(pwdSHA256 == null ? "null" : "****")+"]");
			responseStr="";
		}
		else if("CURRENT_MONTH_PERIOD".equalsIgnoreCase(action))
		{
			// The body is the current period code exactly as getCurrentPeriodCode returns it, with
			// no content type set.
			BaseLogger.log("3",userInfo,null, "RequestHandlerServlet in CURRENT_MONTH_PERIOD ");

			DBAccessEJB dbAccess = new DBAccessEJB();
			String period_code = dbAccess.getCurrentPeriodCode(userInfo);
			BaseLogger.log("3",userInfo,null, "RequestHandlerServlet CURRENT_MONTH_PERIOD : period_code["+period_code+"]");
			responseStr = period_code;
		}
		// Makes sure the home setting is filled before the body is written;
		// getTransactionMetadataFile runs the same check.
		if(CommonConstants.TOMCAT_HOME==null || CommonConstants.TOMCAT_HOME.trim().length() == 0) 
		{
                  CommonConstants.setIBASEHOME();
		}
		BaseLogger.log("3", null, null,"CONTENT_ENCODING :"+CommonConstants.CONTENT_ENCODING);
		// With CONTENT_ENCODING gzip (any case) the body is compressed and labelled
		// Content-Encoding: gzip. Otherwise the header is set to an empty value and the raw bytes
		// are written. Either way the bytes use CommonConstants.ENCODING, the charset the branches
		// name in their content types.
		if(CommonConstants.CONTENT_ENCODING != null && CommonConstants.CONTENT_ENCODING.equalsIgnoreCase("gzip"))
		{
			response.setHeader("Content-Encoding", "gzip");

			GZIPOutputStream gzOutStream = new GZIPOutputStream(response.getOutputStream());
			gzOutStream.write(responseStr.getBytes(CommonConstants.ENCODING));
			gzOutStream.flush();
			// close() finishes the gzip stream and writes its trailer, so the client receives a
			// complete compressed body.
			gzOutStream.close();
		}
		else
		{
			response.setHeader("Content-Encoding", "");

			OutputStream outStream = response.getOutputStream();
			byte[] buffer = responseStr.getBytes(CommonConstants.ENCODING);
			int bytes=buffer.length;
			outStream.write(buffer, 0, bytes);
			outStream.flush();
			outStream.close();
		}
	}
	catch (Exception t)
	{
		// Wraps the failure once so its message can go into the event record. Only the three
		// actions that opened a record, OBJ_DETAILS, METADATA and OBJ_ACTIONS_LINK, close it here,
		// with status Exception, the saved start time and editorId.
		ITMException ie = new ITMException(t);
		if (action.equals("OBJ_DETAILS"))
		{
			if(userEventLogEJB!=null && userInfo!=null)
			{
				if("T".equalsIgnoreCase(objtype))
				userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName,userInfo.getSesstionId(), editorId,"VIEW","obj_details",tempstartTime,new Date(),"pageContext:["+pageContext+"] , metaDataFileName:["+metaDataFileName+"]","Not Applicable","Exception","SA",ie.getMessage());
				else
				userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName,userInfo.getSesstionId(), editorId,"EDIT","obj_details",tempstartTime,new Date(),"pageContext:["+pageContext+"] , metaDataFileName:["+metaDataFileName+"]","Not Applicable","Exception","SA",ie.getMessage());					
			}
		}
		else if (action.equals("METADATA"))
		{
			if(userEventLogEJB!=null && userInfo!=null)
			userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName,userInfo.getSesstionId(), editorId,"VIEW","metadata",tempstartTime,new Date(),"pageContext:["+pageContext+"] , objContext:["+objContext+"]","Not Applicable","Exception","SA",ie.getMessage());					
		}
		else if (action.equals("OBJ_ACTIONS_LINK"))
		{
			if(userEventLogEJB!=null && userInfo!=null)
			userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName,userInfo.getSesstionId(), editorId,"VIEW","get_objlinks",tempstartTime,new Date(),"","Not Applicable","Exception","SA",ie.getMessage());					
		}
		BaseLogger.log("0", null, null, "Throwable in doPost:==>" + t.getMessage());
		try
		{
				t.printStackTrace();
				E12GenericUtility genericUtility = new E12GenericUtility();
				PrintWriter writer = response.getWriter();
				String errMsg = "";
				// If ERR_MSG was left in the session, that text is sent as HTML with the prefix
				// "ERR_MSG :". Otherwise createErrorString builds an XML error from the exception.
				if (request.getSession().getAttribute("ERR_MSG") == null)
				{
					response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
					errMsg = genericUtility.createErrorString(t);
				}
				else
				{
					String sessMsg = (String) request.getSession().getAttribute("ERR_MSG");
					response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
					errMsg= "ERR_MSG :" + sessMsg;
				}
				response.setContentLength(errMsg.length());
				writer.println(errMsg);
				writer.flush();
				writer.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
    }


	/**
	 * createZip turns the search XML into an .xlsx and then a zip. It returns "Success Path:" plus
	 * the zip's URL, "No_Data_Found" when the XML has no Detail1, or "Failure". It writes
	 * HDR_DATA(n).xml and userCode_objName_jobId.xlsx in the header-data directory, and a .zip
	 * with the same base name under APPLICATION_CONTEXT resource/HeaderDataZIPFiles.
	 */
	@SuppressWarnings("resource")
	private String createZip(String jobId, String userCode, String objName, String responseStr, String dispOnlyVisibleFlds,
				HttpServletResponse response, UserInfoBean userInfo) throws Exception
	{

		ZipOutputStream zos = null;
		FileOutputStream fos = null;
			// Uses the same "11" suffix as doPost, so the export reads the same DWObject that the
			// header list uses.
			String metaDataFileNm = objName + "1" + "1";
			DWFactory dws = null;
			DWObject dwObj = null;
			try {
				dws = new DWFactory(userInfo);
				dwObj = dws.getDataWindow(metaDataFileNm);
				
			// The visible-field, display-name and alignment maps from that DWObject are passed to
			// exportToExcelXlsx together with VISIBLE_FLD_FLAG.
			HashMap<String,String> visibleFieldsVlaueMap = dwObj.getVisibleFieldsValueMap();
			HashMap<String,String> displayVlaueMap = dwObj.getPhysicalNameDisplayNameMap();
			BaseLogger.log("0", null, null, "In the ZIPDOWNLOAD visibleFieldsVlaueMap Size["+visibleFieldsVlaueMap.size()+"]");
			HashMap<String, Integer>columnAlignmentMap =   dwObj.getColumnAlignmentMap();
			System.out.println("In the ZIPDOWNLOAD textAlignmentMap Size["+columnAlignmentMap.size());	
		if (responseStr.contains("Detail1"))
		{
				try
				{
					int randNo = (int) ((Math.random() * 1000000000 + 1));
					
					BaseLogger.log("3", null, null, "randNo ::: ["+randNo+"] userCode["+userCode+"]");
					// Names the output after user, object and job; user U1, object abc and job 77
					// give U1_abc_77.xlsx and U1_abc_77.zip, so a job's file can be found from its
					// id.
					String fileNameToSave = userCode+"_"+objName+"_"+jobId;
					BaseLogger.log("3", null, null, "FileNameToSave...................." + fileNameToSave);
					
					String dir = CommonConstants.RIA_HDR_DATA_XMLFILE+ File.separator + "HDR_DATA("+ randNo + ").xml";
					String xslDir = CommonConstants.RIA_HDR_DATA_XMLFILE+ File.separator + fileNameToSave  + ".xlsx";
					if(!new File(CommonConstants.RIA_HDR_DATA_XMLFILE).exists())
					{
						new File(CommonConstants.RIA_HDR_DATA_XMLFILE).mkdir();
					}

					BaseLogger.log("3", null, null, "dir ::: ["+dir+"]");
					File xmlFile = new File(dir);
					BaseLogger.log("3", null, null, "xmlFile : ["+xmlFile+"]");
					// Same encoding rule as the header list: the user's encoding, or
					// CommonConstants.ENCODING when userInfo is null.
					Writer fileWriter = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(xmlFile),
					(userInfo != null) ? userInfo.getCharEnc() : CommonConstants.ENCODING));
					fileWriter.write(responseStr);
					fileWriter.flush();
					fileWriter.close();
					String url = "/ibase";
					url = url+ dir.substring(dir.indexOf("ibase.war") + "ibase.war".length() + 1,dir.length());
					BaseLogger.log("3", null, null, "url ::["+url+"]");
					if(url.contains("\\"))
					{
						url = url.replace('\\', '/');
					}
					OutputStream outS = new FileOutputStream(xslDir);
					try {
					XSSFWorkbook workBook = null;
					String fileName1 = xmlFile.getName();
					BaseLogger.log("3", null, null, "in The Above exportToEXcel ::" );
					XLSWriter export2xls = new XLSWriter();
					// Only the XML file's name, not its full path, goes to exportToExcelXlsx.
					workBook = export2xls.exportToExcelXlsx(fileName1,false, visibleFieldsVlaueMap,dispOnlyVisibleFlds,displayVlaueMap,columnAlignmentMap);
					workBook.write(outS);
					outS.flush();
					outS.close();
					BaseLogger.log("3", null, null, "in xsl try.Path>>>" + xslDir);
					}
					catch(Exception e)  
					{
						BaseLogger.log("3", null, null, "exception box in xsl" + e);
						// An export error is rethrown to the outer catch, which returns Failure.
						throw e;
					}  
					String fileName;
					String zipDir;
					// The zip directory path is built by plain string concatenation, so
					// APPLICATION_CONTEXT must end with a separator for the path to land under it.
					String zipFilePath = CommonConstants.APPLICATION_CONTEXT + "resource/";
					String directoryName = zipFilePath.concat("HeaderDataZIPFiles");
					File directory = new File(directoryName);
					if (!directory.exists()){
						BaseLogger.log("3", null, null, "Directory Created");
						directory.mkdirs();
					}
					fileName = fileNameToSave + ".xlsx";
					zipDir = CommonConstants.APPLICATION_CONTEXT + "resource/HeaderDataZIPFiles/" + fileNameToSave + ".zip";
					try{
						// In the background export response is null, so no headers are set.
						if(response != null)
						{
							response.setContentType("application/zip");
							response.setHeader("Content-disposition", "filename="+fileNameToSave+".zip");
						}
						BaseLogger.log("3", null, null, "response in the servlet" + fileNameToSave);
						fos = new FileOutputStream(zipDir);
						zos = new ZipOutputStream(fos);
						ZipEntry ze = new ZipEntry(fileName);
						zos.putNextEntry(ze);
						// Copies the .xlsx into the single zip entry, named after the .xlsx file,
						// in 2048-byte chunks.
						FileInputStream in = new FileInputStream(xslDir);
						byte[] buffer = new byte[2048];
						int len;
						while((len = in.read(buffer)) > 0) 
						{
							zos.write(buffer, 0, len);
						}
						zos.flush();
						fos.flush();
						zos.close();
						fos.close();
						in.close();
						String url1 = "/ibase";
						// The URL is the part of the zip path after the ibase.war folder, prefixed
						// with "/ibase", and backslashes are turned into slashes.
						url1 = url1+ zipDir.substring(zipDir.indexOf("ibase.war") + "ibase.war".length() + 1,zipDir.length());
						BaseLogger.log("3", null, null, "url1 :: ==> ["+url1+"]");
						if(url1.contains("\\"))
						{
							url1 = url1.replace('\\', '/');
				BaseLogger.log("3",null,null, "url1: ** :: {} :["+url1+"]");
						}
						
						responseStr ="Success Path:"+url1;
						BaseLogger.log("3",null,null, "responseStr :: ==> ["+responseStr+"]");
					}
					catch(Exception e)
					{
						BaseLogger.log("3",null,null, "exception box ["+e.getMessage()+"]");
						// A zip failure answers Failure; the .xlsx already written stays on disk.
						responseStr = "Failure";
					}
				}
				catch (Exception ex)
				{
					 responseStr="Failure";
					ex.printStackTrace();
				}
				finally
				{
					// Closes the zip stream again on every path; any error here is only logged.
					try {
							zos.flush();
							zos.close();
					} catch (Exception e) {
							BaseLogger.log("0",null,null,"In the Finallay Exception :: ["+e.getMessage()+"]");
							e.getStackTrace();
						} 
				}
			}
			else
			{
				// A search reply without Detail1, such as the ERR_MSG text for a missing session
				// user, counts as no data.
				responseStr = "No_Data_Found";
			}
       }
	catch (ITMException e) {
			e.printStackTrace();
			responseStr = "Failure";
	}
	  return responseStr;
	}

    
    /**
     * Returns a transaction's metadata XML as one string. The cache key is
     * enterprise-profileRes-user~~ followed by transName, pageContext and objContext; enterprise
     * E, profile resource P, user U, transaction abc, page context 2 and object context 1 give
     * "E-P-U~~abc21". A null context appends the text "null". A missing metadata file gives "",
     * and with caching that empty string is stored too.
     */
    protected String getTransactionMetadataFile(String transName, String objContext, String pageContext, HttpSession sess, String editor, String transDB, String formName) throws Exception
    {
	BaseLogger.log("2", null, editor, "RIARequestHandlerServlet >>  getTransactionMetadataFile is called.......");
	StringBuffer retMetadataXMLBuff = null;	    	    
	if(CommonConstants.TOMCAT_HOME==null || CommonConstants.TOMCAT_HOME.trim().length() == 0) 
	{
            CommonConstants.setIBASEHOME();
	}
	E12GenericUtility genericUtility = new E12GenericUtility();
	// The map carries the user's profile and enterprise data and the editor to
	// getMetaDataFilePath, which chooses the file. With no USER_INFO in the session only EDITOR is
	// set, and the key parts become empty strings.
	HashMap<String, String> propEditorInfoMap = new HashMap<String, String>();
	UserInfoBean userInfo = (UserInfoBean) sess.getAttribute("USER_INFO");
	retMetadataXMLBuff = new StringBuffer();

	if (userInfo != null)
	{
			propEditorInfoMap.put("PROFILE_ID_RES", userInfo.getProfileIdRes());
			propEditorInfoMap.put("ENTERPRISE_ID_RES", userInfo.getEnterprise());
			propEditorInfoMap.put("USER_ID", checkNull(userInfo.getLoginCode()));
			propEditorInfoMap.put("PROFILE_ID", checkNull(userInfo.getProfileId()));
	}
	propEditorInfoMap.put("EDITOR", editor);
	String profileIdRes = E12GenericUtility.checkNull(propEditorInfoMap.get("PROFILE_ID_RES"));
	String enterpriseIdRes = E12GenericUtility.checkNull(propEditorInfoMap.get("ENTERPRISE_ID_RES"));
	String userId = E12GenericUtility.checkNull(propEditorInfoMap.get("USER_ID"));
	String xmlString = "";
	String cacheMetadataFileName = new StringBuilder().append(enterpriseIdRes).append("-").append(profileIdRes).append("-").append(userId).append("~~").append(transName).append(pageContext).append(objContext).toString();
	if(CommonConstants.CACHE_OPT!=0 && infinispanLocalObj!=null)
		{
		    if (infinispanLocalObj.contains(cacheMetadataFileName)) 
		    {
		    	xmlString = infinispanLocalObj.getFormData(cacheMetadataFileName);
			}
			else
			{
				// On a cache miss the file is read and stored, so later requests with the same key
				// skip the file.
				String metadataFilePath =genericUtility.getMetaDataFilePath(transName, objContext, pageContext,formName, propEditorInfoMap, transDB);
				File metadataFile = new File(metadataFilePath);
				xmlString = readFile(metadataFile);
				infinispanLocalObj.putFormData(cacheMetadataFileName, xmlString);
		   }
		}
		else
		{
			String metadataFilePath =genericUtility.getMetaDataFilePath(transName, objContext, pageContext, formName, propEditorInfoMap, transDB);
			File metadataFile = new File(metadataFilePath);
			xmlString = readFile(metadataFile);
		}
			retMetadataXMLBuff.append(xmlString);
		return retMetadataXMLBuff.toString();
    }

    /**
     * Shortcut that always passes isMaxBrowCheck true; the interactive header list uses it, while
     * the ZIP export calls the longer form with false.
     */
    protected String getXMLDataForHeader(String objName, String argFieldValues, String argFieldTypes, String advQuery, HttpSession sess, String searchParam, String editorId, HashMap<String,String> incrementSearchParam) throws ITMException, RemoteException, NamingException
    {
	return getXMLDataForHeader(objName, argFieldValues, argFieldTypes, advQuery, sess, searchParam, editorId, incrementSearchParam, true);
    }
    
    /**
     * Runs the search through a new MasterDataEJB tagged with editorId, always with the two "1"
     * arguments and true for the flag after userInfo. Without USER_INFO it returns an ERR_MSG text
     * that holds no Detail1, so both callers treat it as no data.
     */
    protected String getXMLDataForHeader(String objName, String argFieldValues, String argFieldTypes, String advQuery, HttpSession sess, String searchParam, String editorId, HashMap<String,String> incrementSearchParam, boolean isMaxBrowCheck) throws ITMException, RemoteException, NamingException
    {
	String retXMLStr = null;
	UserInfoBean userInfo = (UserInfoBean) sess.getAttribute("USER_INFO");
	MasterDataEJB masterDataEJB = null;
	if (userInfo != null)
	{
		masterDataEJB = new MasterDataEJB();
		masterDataEJB.setEditorId(editorId);
		retXMLStr = masterDataEJB.getXMLFromDBForBrow(objName, "1", "1", argFieldValues, argFieldTypes, advQuery, userInfo, true, searchParam, incrementSearchParam, isMaxBrowCheck);
		masterDataEJB = null;
	}
	else
	{
		retXMLStr = "ERR_MSG : You have not logged on or your session has expired.\nPlease Re-connect to work on E12";
	}
	return retXMLStr;
    }

    /**
     * Passes an ITMException through unchanged and wraps any other exception, so callers only ever
     * see ITMException. The reply is ArgumentEJB's string.
     */
    protected String saveFilter(String userCode, String objName, String filterName, String defaultOpt, String filterStr, UserInfoBean userInfo) throws ITMException
    {
	String retXMLStr = "";
	try
	{	        
		ArgumentEJB argument = new ArgumentEJB();
		retXMLStr = argument.saveFilter(userCode, objName, filterName, defaultOpt, filterStr, userInfo);
	}
	catch(ITMException itme)
	{
		BaseLogger.log("0", userInfo, null, "\n\nITMException : RIARequestHandlerServlet : saveFilter :==>");
		throw itme;
	}
	catch (Exception e)
	{

		BaseLogger.log("0", userInfo,null, "\n\nException : RIARequestHandlerServlet : saveFilter :==>");
		throw new ITMException(e);
	}
	return retXMLStr;
    }

    /**
     * Same error handling as saveFilter; the reply is ArgumentEJB's delete result.
     */
    protected String deleteFilter(String userCode, String objName, String filterStr, UserInfoBean userInfo) throws ITMException
    {
	String retXMLStr = "";
	try
	{
		ArgumentEJB argument = new ArgumentEJB();
		retXMLStr = argument.deleteFilter(userCode, objName, filterStr, userInfo);
	}
	catch (ITMException itme)
	{
		BaseLogger.log("0", userInfo, null, "\n\nITMException : RIARequestHandlerServlet : deleteFilter :==>");
		throw itme;
	}
	catch (Exception e)
	{
		BaseLogger.log("0", userInfo,null, "\n\nException : RIARequestHandlerServlet : deleteFilter :==>");
		throw new ITMException(e);
	}
	return retXMLStr;
    }

    /**
     * Builds a JNDI context from AppConnectParm's properties. Failures become ITMException, and an
     * existing ITMException is rethrown as is.
     */
    @SuppressWarnings("rawtypes")
	protected InitialContext getInitialContext() throws ITMException
    {
	InitialContext ctx = null;
	try
	{
		AppConnectParm appConnect = new AppConnectParm();
		ctx = new InitialContext(appConnect.getProperty());
	}
	catch (ITMException itme)
	{
		BaseLogger.log("0", null, null, "\n\nITMException : RIARequestHandlerServlet : getInitialContext :==>");	
            	throw itme;
	}
	catch (Exception e)
	{
		BaseLogger.log("0", null, null, "\n\nException : RIARequestHandlerServlet : getInitialContext :==>");	
	   	throw new ITMException(e);
	}
	return ctx;
    }

    /**
     * Resolves name inside CommonConstants.RIA_HDR_DATA_XMLFILE and refuses anything whose
     * canonical path leaves that directory. Both paths are canonicalised, so "..", "." and
     * symbolic links are resolved before the prefix test; "x.json" passes, while "../x.json"
     * resolves to the parent and throws IOException. The prefix ends with a separator, so a
     * sibling directory whose name merely starts with the same text is refused too.
     */
    private File resolveHdrDataFile(String name) throws IOException
    {
	String basePath = new File(CommonConstants.RIA_HDR_DATA_XMLFILE + File.separator).getCanonicalPath();
	String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
	File file = new File(CommonConstants.RIA_HDR_DATA_XMLFILE + File.separator + name);
	if (!file.getCanonicalPath().startsWith(prefix))
	{
		throw new IOException("Invalid file name [" + name + "]");
	}
	return file;
    }

    /**
     * Treats null and the text "null" (any case) as empty and trims everything else; " abc " gives
     * "abc" and "NULL" gives "".
     */
    private String checkNull(String input)
    {
	if (input == null || "null".equalsIgnoreCase(input))
		input = "";
	return input.trim();
    }
/**
 * Separator placed between the key=value pairs built by getXtraParams.
 */
final String XTRA_PARAMS_SEPARATOR = "~~";
 /**
  * Builds a key=value string of the user's identity, site, language and terminal, joined by "~~",
  * such as "loginCode=U1~~loginEmpCode=E1~~...". Null getter values appear as the text "null", and
  * runMode is always I. Only the two checklist actions call it.
  */
 private String getXtraParams(UserInfoBean userInfoBean) throws Exception
    {
        StringBuffer xtraParamsBuff = new StringBuffer();
        xtraParamsBuff.append("loginCode=" + userInfoBean.getLoginCode());
        xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "loginEmpCode=" + userInfoBean.getEmpCode());
        xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "loginSiteCode=" + userInfoBean.getSiteCode());
        xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "entityCode=" + userInfoBean.getEntityCode());
        xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "profileId=" + userInfoBean.getProfileId());
        xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "userType=" + userInfoBean.getUserType());
        xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "runMode=" + "I" );
        xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "user_lang=" + userInfoBean.getUserLanguage());
        xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "user_country=" + userInfoBean.getUserCountry() );
        xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "charEnc=" + userInfoBean.getCharEnc() );
        xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "termId=" + userInfoBean.getRemoteHost());
	String chgTerm = userInfoBean.getRemoteHostName();
	// Host names longer than 15 characters are cut to their first 15; a 20-character name keeps
	// characters 0 to 14. A null or empty host name falls back to the remote host address.
	if(chgTerm != null && chgTerm.length() > 15)
		chgTerm = chgTerm.substring(0, 15);
	else if(chgTerm == null || chgTerm.length() == 0)
		chgTerm = userInfoBean.getRemoteHost();
	xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "chgTerm=" + chgTerm);
        xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "currentGeoPos=" + userInfoBean.getCurrentGeoPOS());

        BaseLogger.log("3", null, null,"[RIAWizardStatefulEJB]XTRA_PARAMS currentGeoPos :"+userInfoBean.getCurrentGeoPOS());
        xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "currentGeoPosName=" + userInfoBean.getCurrentGeoPOSName());
        xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "geoPosAccuracy=" + userInfoBean.getGeoPosAccuracy());
        BaseLogger.log("2", null, null,"xtraParamsBuff ["+xtraParamsBuff+"]");
        return xtraParamsBuff.toString();
    }
 /**
  * Reads the whole file in CommonConstants.ENCODING and joins its lines with no separators, so the
  * result is one line. A file that does not exist gives "" rather than an error.
  */
 private String readFile(File fileName) throws Exception
	{
		StringBuffer fileContent = new StringBuffer();
		BufferedReader bfr = null;
		try {
			if (fileName.exists()) {
				FileInputStream fMainIn = new FileInputStream(fileName);
				bfr = new BufferedReader(new InputStreamReader(fMainIn,CommonConstants.ENCODING));
				String outTempStr =null;
				while ((outTempStr = bfr.readLine()) != null)
					fileContent.append(outTempStr);
				// Closed and set to null here so the finally block does not close it twice; the
				// finally still closes it if reading threw.
				bfr.close();
				bfr=null;
			}
		}catch (Exception e) {
			throw e;
		}finally
		{
			try
			{
				if(bfr!=null)
				{
					bfr.close();
					bfr=null;
				}
			}catch(Exception e)
			{
				BaseLogger.log("0", null, null, "Exception in releasing file resource :[" + fileName+ "]");
				e.printStackTrace();
			}
		}
		return fileContent.toString();
	}

}
