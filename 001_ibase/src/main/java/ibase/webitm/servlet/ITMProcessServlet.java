/*
 * Handles browser requests for a process screen: after authentication, doPost reads the ACTION
 * parameter and does one of three things. It runs a system event through an event-manager bean,
 * renders that event's XML output into tabbed HTML per form, or lists, saves and deletes XML
 * templates under a per-object folder. Event calls go through executeSystemEvent, which records a
 * pending row in the user event log and then updates it to success or exception around each call.
 * Most XML replies then pass through insertDomID to rename the Detail element and stamp domID,
 * objContext and selected attributes. The get_data path chains getProcessData, getXSLFileName
 * (which builds and caches an XSL file) and getTabHTMLString, all reading the user bean that
 * doPost stores in the userInfo field; failures anywhere in doPost become an error XML reply built
 * by createErrorXMLString.
 */
package ibase.webitm.servlet;

import ibase.webitm.ejb.UserEventLogEJB;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.EventManagerEJB;
import ibase.webitm.ejb.EventManagerRemote;
import ibase.webitm.ejb.MasterDataStatefulEJB;
import ibase.webitm.utility.DW2XSLGenerator;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Servlet whose action branches run only when the inherited authenticate(request) returns true.
 */
public class ITMProcessServlet extends ITMAuthenticateServlet  {

	ServletContext servletContext = null;
	ServletConfig servletConfig = null;
	/**
	 * Set from the session attribute USER_INFO at the start of every doPost and read by the helper
	 * and log calls afterwards; being one field per servlet instance, it holds the user of
	 * whichever request last entered doPost.
	 */
	UserInfoBean userInfo = null;
	/**
	 * Language and country sent in xtraParams as user_lang and user_country; getXSLFileName writes
	 * its own literal en and US into file names instead.
	 */
	static final String user_lang = "en";
	static final String user_country = "US";
	/**
	 * Joins key=value pairs in xtraParams, for example loginCode=A~~loginEmpCode=B.
	 */
	static final String XTRA_PARAMS_SEPARATOR = "~~";

	/**
	 * Keeps the config and its context in fields; the EJB helpers used below are created per
	 * request rather than here.
	 */
	public void init(ServletConfig servletConfig) throws ServletException {
		this.servletConfig = servletConfig;
		this.servletContext = servletConfig.getServletContext();
	}

	/**
	 * GET requests take the same path as POST, so the same parameters are read whether they arrive
	 * in the query string or the body.
	 */
	protected void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException
	{
		doPost(request, response);		// Calling doPost
	}

	/**
	 * Dispatches on ACTION. The whole method is synchronized, so concurrent requests to this
	 * instance queue here, which also keeps the userInfo field fixed while one request runs.
	 */
	public synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException
	{
		BaseLogger.log("2", this.userInfo, null, "****** ITMProcessServlet calling ******");
		HttpSession sess = null;
		String responseStr = "";
		String editFlag = "V";
		StringBuffer sbResultString = new StringBuffer(" ");
		ArrayList formNoList =  null;
		sess = request.getSession();
		String transDB=null;
		BaseLogger.log("2", this.userInfo, null,"\nsess.getId()............... :"+sess.getId());
		
		// When this attribute is absent but authentication passes, the xtraParams build below
		// throws on the null bean and the catch block answers with error XML.
		userInfo =(UserInfoBean)sess.getAttribute("USER_INFO");
		
		String responseXMLStr = "";
		try
		{
			// When authentication fails, this method writes nothing to the response.
			if(Boolean.valueOf(authenticate(request)))
			{
				response.setContentType("application/x-www-form-urlencoded; charset="+CommonConstants.ENCODING);
				// Missing OBJ_NAME, ACTION, TRANS_DOM and DETAIL_DOM become empty strings, whereas
				// FORM_NO, DOM_ID and IS_INTERACTIVE stay null when absent.
				String objName = request.getParameter("OBJ_NAME") != null ? request.getParameter("OBJ_NAME") : "";
				String eventCode = request.getParameter("ACTION") != null ? request.getParameter("ACTION") : "";
				String transDomString = request.getParameter("TRANS_DOM") != null ? request.getParameter("TRANS_DOM") : "";
				String detailDomString = request.getParameter("DETAIL_DOM") != null ? request.getParameter("DETAIL_DOM") : "";
				String formNo = request.getParameter("FORM_NO");
				String domId = request.getParameter("DOM_ID");
				String isInteractive = request.getParameter("IS_INTERACTIVE");
				BaseLogger.log("3", this.userInfo, null," ITMProcessServlet :: isInteractive=["+isInteractive+"]" );

				String xtraParams = "";
				// Built once per request from the session user; runMode is always I, termId is
				// always BASE, and loginSiteCode and site_code carry the same site code.
				xtraParams =  "loginCode=" + userInfo.getLoginCode()
						 + XTRA_PARAMS_SEPARATOR + "loginEmpCode=" + userInfo.getEmpCode()
						 + XTRA_PARAMS_SEPARATOR + "loginSiteCode=" + userInfo.getSiteCode()
						 + XTRA_PARAMS_SEPARATOR + "entityCode=" + userInfo.getEntityCode()
						 + XTRA_PARAMS_SEPARATOR + "profileId=" + userInfo.getProfileId()
						 + XTRA_PARAMS_SEPARATOR + "userType=" + userInfo.getUserType()
						 + XTRA_PARAMS_SEPARATOR + "runMode=" + "I"
						 + XTRA_PARAMS_SEPARATOR + "user_lang=" + user_lang
						 + XTRA_PARAMS_SEPARATOR + "user_country=" + user_country
						 + XTRA_PARAMS_SEPARATOR + "site_code=" + userInfo.getSiteCode()
						 + XTRA_PARAMS_SEPARATOR + "termId=" + "BASE"
						 + XTRA_PARAMS_SEPARATOR + "chgTerm=" + userInfo.getRemoteHost();

				String user = null;
				// transDB chooses, at every event call below, which executeSystemEvent and
				// getProcessData overload runs.
				transDB=userInfo.getTransDB();
				String editorId = request.getParameter("EDITOR_ID");	//for the log purpose

				
				E12GenericUtility genericUtility		= new E12GenericUtility();
				genericUtility.getThemeFormat();
				
				//*****
				// Reorder the details against the blank form layout before process and post
				//*****
				if(detailDomString != null && !"".equalsIgnoreCase(detailDomString.trim()))
				{
					  BaseLogger.log("3", this.userInfo, editorId, "detailString before reorder [" +detailDomString +"] for event code ["+eventCode+"]");
					  // Only these three actions reorder the detail XML; every other action passes
					  // DETAIL_DOM through unchanged.
					  if("post_item_change".equalsIgnoreCase(eventCode) || "process".equalsIgnoreCase(eventCode) || "get_data".equalsIgnoreCase(eventCode))
					  {
						// Skeleton document whose Header0 receives one blank Detail element per
						// form of the object, in the order the forms are listed.
						String targetXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DocumentRoot><description>Datawindow Root</description><group0><description>Group0 description</description><Header0><description>Header0 members</description>";
						this.getInitialContext();
						DBAccessEJB dbAccess = new DBAccessEJB();
						ArrayList objFormsDetailList =dbAccess.getObjFormsDetailList(objName, this.userInfo);
						MasterDataStatefulEJB masterDataStatefulEJB = new MasterDataStatefulEJB();
						for(int i = 0; i < objFormsDetailList.size(); i++ ) 
						{
							ArrayList eachFormList = (ArrayList)objFormsDetailList.get(i);
							// Column 14 of each row is passed as objContext and column 32, with
							// null read as empty, as the form name to getBlankDomForAdd.
							String objContext = (String)eachFormList.get(14);
							String formName = (String)(eachFormList.get(32) == null ? "" : eachFormList.get(32));
							String xml = masterDataStatefulEJB.getBlankDomForAdd(objName, objContext, "1", null, this.userInfo.toString(), "WebEditor", formName);
							// The slice starts at the first <Detail in the blank XML; +10 covers
							// the eight characters of </Detail plus two more, so it ends right
							// after a closing tag such as </Detail1>.
							targetXML += xml.substring(xml.indexOf("<Detail"), xml.indexOf("</Detail") + 10);
						}
						targetXML += "</Header0></group0></DocumentRoot>";
						// The client's details are rearranged to follow the element order of the
						// blank layout just built.
						detailDomString = genericUtility.getReorderedXML(targetXML, detailDomString);
						
						BaseLogger.log("3", this.userInfo, editorId, "detailString after formatted["+detailDomString+"]");
						masterDataStatefulEJB=null;
						dbAccess=null;
					  }
				}
				
				if(eventCode != null && eventCode.equalsIgnoreCase("get_data"))
				{
				  //check process lock
					if(this.isProcessLocked(editorId, objName, this.userInfo, response, sess)) return;

					// Stays empty when the consistency check reports an error, so the else branch
					// further down sends the check result as the reply.
					Map htmlDataMap = new HashMap();

					//Perform checkConsistency
					E12GenericUtility e12GenericUtility = new E12GenericUtility();
					// The detail XML and mode P go to the shared consistency check; a reply
					// containing an error node replaces the event run entirely.
					String chkConsistencyResStr = e12GenericUtility.checkConsistency(detailDomString, this.userInfo, editorId, objName, formNo, "P", null);
					BaseLogger.log("3", this.userInfo, editorId, "ProcessServlet.doPost() chkConsistencyResStr::["+ chkConsistencyResStr +"]");
					boolean isErrorNodeExist = false;
					if(chkConsistencyResStr != null)
					{
						isErrorNodeExist = (new E12GenericUtility()).isErrorNodeFound(chkConsistencyResStr);
					}
					BaseLogger.log("3", this.userInfo, editorId, "isErrorNodeExist in chkConsistencyResStr [" +isErrorNodeExist +"]");
					if(isErrorNodeExist)
					{
						responseStr = chkConsistencyResStr;
					}
					else
					{
						BaseLogger.log("3", this.userInfo, editorId, "transDB= ["+transDB+"]");
						// A transDB that is non-blank and not the text null selects the overload
						// taking the user bean as a parameter; otherwise the overload reading the
						// userInfo field runs.
						if(transDB!=null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length()>0)
						{
							BaseLogger.log("3", this.userInfo, editorId, "getProcessData() called ===> ["+transDB+"]");
							htmlDataMap = this.getProcessData(objName, transDomString, detailDomString, xtraParams,eventCode,editFlag,domId, sess, response,this.userInfo,editorId);
						}
						else
						{
							BaseLogger.log("3", this.userInfo, editorId, "getProcessData() called ===> normal" );
							htmlDataMap = this.getProcessData(objName, transDomString, detailDomString, xtraParams,eventCode,editFlag,domId,sess,response,editorId);
							
						}
					}
					// A non-empty map means at least one form was rendered: keys are form numbers
					// from index 1 of the process form list onward, values their HTML, kept by the
					// TreeMap in ascending string order of form number.
					if(!(htmlDataMap.isEmpty()))
					{
						ArrayList keyFrmNo = new ArrayList(htmlDataMap.keySet()) ;
						ArrayList val = new ArrayList(htmlDataMap.values()) ;
						int len = keyFrmNo.size();

						
						this.getInitialContext();
						DBAccessEJB dbAccess = new DBAccessEJB();
						ArrayList objFormsDetailList = null;
						if(transDB!=null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length()>0)
						{
							BaseLogger.log("3", this.userInfo, editorId, "Befor calling  getObjProcessDetailList()");
							objFormsDetailList = dbAccess.getObjProcessDetailList(objName, this.userInfo);
							
						}
						else
						{
							objFormsDetailList = dbAccess.getObjProcessDetailList(objName, this.userInfo);
						}
						// Titles come from column 0 of every process-form row; getTabHTMLString
						// skips entry 0, which lines up title i+1 with HTML value i.
						ArrayList titleList = getTitleList(objFormsDetailList);
						String reqHeader = request.getHeader("User-Agent");
						BaseLogger.log("3", this.userInfo, editorId, "@@@@ITMProcessServlet User Agent:["+ reqHeader +"]["+ (reqHeader.indexOf("MSIE 8.0;")!=-1) +"]");
						// A User-Agent containing MSIE 8.0; switches the tab markup to inline
						// styles.
						responseStr = this.getTabHTMLString(titleList, val,(reqHeader.indexOf("MSIE 8.0;")!=-1));
						
						byte[] responseStrByte = responseStr.getBytes();
						// The buffer is sized to the reply's byte count in the platform default
						// charset before writing.
						response.setBufferSize(responseStrByte.length);
						response.getWriter().write(responseStr);
						
						dbAccess=null;
					}
					else
					{
						// Sends the consistency-check error, or an empty string when
						// getProcessData produced no HTML, for example after it wrote
						// pre-validation output to the stream itself.
						String reqHeader = request.getHeader("User-Agent");
						BaseLogger.log("3", this.userInfo, editorId, "@@@@ITMProcessServlet User Agent:["+ reqHeader +"]["+ (reqHeader.indexOf("MSIE 8.0;")!=-1) +"]");
						byte[] responseStrByte = responseStr.getBytes();
						response.setBufferSize(responseStrByte.length);
						response.getWriter().write(responseStr);
					}
				}
				else if(eventCode != null && eventCode.equalsIgnoreCase("val_data"))
				{
					//Perform checkConsistency
					E12GenericUtility e12GenericUtility = new E12GenericUtility();
					// val_data only validates: consistency check, then the pre_validate event,
					// never the action's own event.
					String chkConsistencyResStr = e12GenericUtility.checkConsistency(detailDomString, this.userInfo, editorId, objName, formNo, "P", null);
					BaseLogger.log("3", this.userInfo, editorId, "ProcessServlet.doPost() chkConsistencyResStr::["+ chkConsistencyResStr +"]");
					boolean isErrorNodeExist = false;
					if(chkConsistencyResStr != null)
					{
						isErrorNodeExist = (new E12GenericUtility()).isErrorNodeFound(chkConsistencyResStr);
					}
					BaseLogger.log("3", this.userInfo, editorId,"isErrorNodeExist in chkConsistencyResStr [" +isErrorNodeExist +"]");
					if(isErrorNodeExist)
					{
						responseStr = chkConsistencyResStr;
					}
					else
					{
						if(transDB!=null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length()>0)
						{
							responseStr = executeSystemEvent(objName, "pre_validate", transDomString, detailDomString,xtraParams,sess,domId,this.userInfo,editorId);
						}
						else
						{
							responseStr = executeSystemEvent(objName, "pre_validate", transDomString, detailDomString,xtraParams,sess,domId,editorId);
						}
					}
					
					// insertDomID runs on whichever text ended up in responseStr, including a
					// consistency error reply.
					responseStr = insertDomID(responseStr,formNo, eventCode);
					BaseLogger.log("3", this.userInfo, editorId, "responseXMLStr1"+responseStr);
					response.getWriter().write(responseStr);
				}
				else if(eventCode != null && eventCode.equalsIgnoreCase("process"))
				{
					//check lock
					if (this.isProcessLocked(editorId, objName, this.userInfo, response, sess)) return;

					// An interactive process runs three stages and stops at the first that returns
					// text: consistency check, pre_validate, then the process event.
					// Non-interactive requests go straight to the process event with no checks.
					if(isInteractive.equalsIgnoreCase("true"))
					{
                                                                            //Perform checkConsistency
                                                                                    E12GenericUtility e12GenericUtility = new E12GenericUtility();
                                                                                    String chkConsistencyResStr = e12GenericUtility.checkConsistency(detailDomString, this.userInfo, editorId, objName, formNo, "P", null);
                                                                                    BaseLogger.log("3", this.userInfo, editorId, "ProcessServlet.doPost() chkConsistencyResStr::["+ chkConsistencyResStr +"]");
                                                                                    boolean isErrorNodeExist = false;
                                                                                    if(chkConsistencyResStr != null)
                                                                                    {
                                                                                            isErrorNodeExist = (new E12GenericUtility()).isErrorNodeFound(chkConsistencyResStr);
                                                                                    }
                                                                                    BaseLogger.log("3", this.userInfo, editorId, "isErrorNodeExist in chkConsistencyResStr [" +isErrorNodeExist +"]");
                                                                                    if(isErrorNodeExist)
                                                                                    {
                                                                                            responseStr = chkConsistencyResStr;
                                                                                    }
                                                                                    else
                                                                                    {
                                                                                    if(transDB!=null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length()>0)
                                                                                            {
                                                                                            responseStr = executeSystemEvent(objName, "pre_validate", transDomString, detailDomString,xtraParams,sess,domId,this.userInfo,editorId);
                                                                                            }
                                                                                        else
                                                                                            {
                                                                                            responseStr = executeSystemEvent(objName, "pre_validate", transDomString, detailDomString,xtraParams,sess,domId,editorId);
                                                                                            }
                                                                                    }
                                                                                    
									// Any non-blank text from the first two stages, error or not,
									// is returned instead of running the process event.
									if(responseStr != null && responseStr.trim().length() > 0)
									{
										responseStr = insertDomID(responseStr,formNo, eventCode);
										response.getWriter().write(responseStr);
									}
									else
									{
										if(transDB!=null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length()>0)
										{
											responseStr = executeSystemEvent(objName, eventCode, transDomString, detailDomString,xtraParams,sess,domId,this.userInfo,editorId);
										}
										else
											{
												responseStr = executeSystemEvent(objName, eventCode, transDomString, detailDomString,xtraParams,sess,domId,editorId);
											}
										responseStr = insertDomID(responseStr,formNo, eventCode);
										response.getWriter().write(responseStr);
									}
					}
					else
					{
						// Non-interactive path: the process event runs directly and its reply goes
						// through insertDomID.
						if(transDB!=null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length()>0)
							{
								responseStr = executeSystemEvent(objName, eventCode, transDomString, detailDomString,xtraParams,sess,domId,this.userInfo,editorId);
							}
						else
						{
							responseStr = executeSystemEvent(objName, eventCode, transDomString, detailDomString,xtraParams,sess,domId,editorId);
						}
						responseStr = insertDomID(responseStr,formNo, eventCode);
						response.getWriter().write(responseStr);
					}
				}
				else if(eventCode != null && eventCode.equalsIgnoreCase("GET_TEMPLATES"))
				{
				  // Template folder per object: RESOURCE_PATH/ProcessTemplates/OBJ_NAME.
				  String templtsPath = CommonConstants.RESOURCE_PATH + File.separator + "ProcessTemplates" + File.separator +objName;
				  File folder = new File(templtsPath);
				  // Rejects an OBJ_NAME that resolves outside ProcessTemplates, such as one with
				  // .. segments; the thrown IOException ends in the error XML reply.
				  if (!isWithinFolder(new File(CommonConstants.RESOURCE_PATH + File.separator + "ProcessTemplates"), folder)) {
					throw new IOException("Invalid template path");
				  }
				  // Creating the folder on first use means listFiles returns an empty array and
				  // the reply is an empty templates list.
				  if (!folder.exists()){
					folder.mkdirs();
				  }
				  File[] listOfFiles = folder.listFiles();
				  File fXmlFile = null;
				  String templtStr = "";
				  String templtStrXml = "<Root>\n <templates>\n ";
				  String templtName = "";
				  for (int i = 0; i < listOfFiles.length; i++) 
				  {
					templtStr = "";
					if (listOfFiles[i].isFile()) 
					{
					  templtName = listOfFiles[i].getName();
					  BaseLogger.log("3",userInfo,editorId, "File: " + listOfFiles[i].getName());
					  fXmlFile = new File(templtsPath + File.separator + listOfFiles[i].getName());
					  Document document = genericUtility.parseFile(fXmlFile);
					  templtStr = genericUtility.serializeDom(document);
					  templtStrXml = templtStrXml + " <template>\n ";
					  // The template name is the file name up to .xml; a file without .xml makes
					  // indexOf return -1 and substring throw, so the whole listing is answered
					  // with error XML.
					  templtStrXml = templtStrXml + " <name> <![CDATA["+templtName.substring(0, templtName.indexOf(".xml"))+"]]> </name>\n ";
					  // Replacing each ]]> with ]]]]><![CDATA[> closes the CDATA section after ]]
					  // and reopens one holding >, so the template text cannot end xmlStr early; a
					  // parser joins the pieces back into the original text.
					  templtStrXml = templtStrXml + " <xmlStr> <![CDATA["+templtStr.replace("]]>","]]]]><![CDATA[>")+"]]> </xmlStr>\n ";
					  templtStrXml = templtStrXml + " </template>\n ";
					} 
				  }
				  templtStrXml = templtStrXml + "</templates>\n</Root> ";
				  response.getWriter().write(templtStrXml);
				}
				else if(eventCode != null && eventCode.equalsIgnoreCase("SAVE_TEMPLATE"))
				{
				  String templtsPath = CommonConstants.RESOURCE_PATH + File.separator + "ProcessTemplates" + File.separator +objName;
				  String templtName = request.getParameter("TEMPLT_NAME") != null ? request.getParameter("TEMPLT_NAME") : "";
				  String templtStr = request.getParameter("TEMPLT_STR") != null ? request.getParameter("TEMPLT_STR") : "";
				  File templtsFilePath = new File(templtsPath);
				  File templtFile = new File(templtsPath+File.separator+templtName+".xml");
				  // Both the object folder and the final TEMPLT_NAME.xml file must resolve inside
				  // their parent, so neither OBJ_NAME nor TEMPLT_NAME can step out with ..
				  // segments.
				  if (!isWithinFolder(new File(CommonConstants.RESOURCE_PATH + File.separator + "ProcessTemplates"), templtsFilePath)
						  || !isWithinFolder(templtsFilePath, templtFile)) {
					throw new IOException("Invalid template path");
				  }
				  if (!templtsFilePath.exists()) {
					templtsFilePath.mkdirs();
				  }
				  // New and existing files both end up holding exactly TEMPLT_STR in the platform
				  // default charset; the existing-file branch opens with append false, which
				  // truncates the old content first.
				  FileOutputStream fos = null;
				  //if create new then
				  if(!templtFile.exists())
				  {
					  templtFile.createNewFile();
					  fos = new FileOutputStream(templtFile);
					  byte[] convertStringToByte = templtStr.getBytes();
					  fos.write(convertStringToByte);
					  fos.close();
					  responseStr="SUCCESS";
				  }
				  else 
				  {
					//update
					fos = new FileOutputStream(templtFile,false);
					byte[] convertStringToByte = templtStr.getBytes();
					fos.write(convertStringToByte);
					fos.close();
					responseStr="SUCCESS";
				  }
				  response.getWriter().write(responseStr);
				}
				else if(eventCode != null && eventCode.equalsIgnoreCase("DELETE_TEMPLATE"))
				{
				  // Delete answers with no body and only logs the outcome; a missing file makes
				  // delete return false and takes the failure log line.
				  String templtsPath = CommonConstants.RESOURCE_PATH + File.separator + "ProcessTemplates" + File.separator +objName;
				  String templtName = request.getParameter("TEMPLT_NAME") != null ? request.getParameter("TEMPLT_NAME") : "";	
				  File templtsFile = new File(templtsPath + File.separator +templtName+".xml");	
				  File templtsFolder = new File(templtsPath);
				  if (!isWithinFolder(new File(CommonConstants.RESOURCE_PATH + File.separator + "ProcessTemplates"), templtsFolder)
						  || !isWithinFolder(templtsFolder, templtsFile)) {
					throw new IOException("Invalid template path");
				  }
				  if(templtsFile.delete()){
					BaseLogger.log("3",userInfo,editorId, templtsFile.getName() + " is deleted!");
				  }else{
					BaseLogger.log("3",userInfo,editorId, "Delete operation is failed.");
				  }
				}
				else if(eventCode != null && eventCode.equalsIgnoreCase("SELECTION_OPT"))
				{
				  this.getInitialContext();
				  DBAccessEJB dbAccess = new DBAccessEJB();
				  String objContext = request.getParameter("OBJ_CONTEXT") != null ? request.getParameter("OBJ_CONTEXT") : "";
				  HashMap objViewDetailMap = dbAccess.getObjViewDetailMap(objName, objContext, this.userInfo);
				  // Replies true only when the view detail map holds SELECTION_OPT with the value
				  // 0; a missing key or any other value gives false.
				  responseStr = (objViewDetailMap.get("SELECTION_OPT") != null && "0".equalsIgnoreCase((String)objViewDetailMap.get("SELECTION_OPT"))) ? "true" : "false";
				  BaseLogger.log("3",userInfo,editorId, "Response string for action ["+eventCode+"] is ["+responseStr+"]");
				  response.getWriter().write(responseStr);
				  dbAccess=null;
				}							  
				else
				{
					String xmlStr = request.getParameter("XML_STR");
					// Any other ACTION is passed unchanged as the event code to the event manager,
					// and its reply goes through insertDomID.
					if(transDB!=null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length()>0)
					{
						responseStr = executeSystemEvent(objName, eventCode, transDomString, detailDomString,xtraParams,sess,domId,this.userInfo,editorId);
					}
					else
					{
						responseStr = executeSystemEvent(objName, eventCode, transDomString, detailDomString,xtraParams,sess,domId,editorId);
					}
					responseStr = insertDomID(responseStr,formNo, eventCode);
					response.getWriter().write(responseStr);
				}
			}
		}
		catch (Exception e)
		{
			// Any exception from the branches above, including the template path checks and
			// insertDomID, is answered with error XML; a failure while writing that reply is only
			// printed.
			e.printStackTrace();
			try
			{
				responseXMLStr = createErrorXMLString(e);
				response.getWriter().write(responseXMLStr);
			}
		  	catch(Exception exp)
		  	{
		  		exp.printStackTrace();
		  	}

		}

		BaseLogger.log("2", this.userInfo, null, "****** ITMProcessServlet call end ******");
	}

	/**
	 * Overload used when the user has no transaction database. pre_validate runs first; any
	 * non-blank output is written raw to the response output stream and an empty map is returned,
	 * so doPost skips the tab HTML. Otherwise the event runs once and the same result XML is
	 * transformed through each form's XSL.
	 */
	private Map getProcessData(String objName, String transDom, String detDom, String xtraParams, String eventCode, String editFlag, String domId, HttpSession sess,HttpServletResponse response,String editorId)throws ServletException,ITMException{
		this.getInitialContext();
		DBAccessEJB dbAccess ;
		String responseXMLStr = "";
		String retHTMLStr = "";
		String xslFileName = "";
		TreeMap htmlMap = new TreeMap();
		try{

			dbAccess = new DBAccessEJB();
			// Column 1 of each row is the form number; the loop below starts at index 1, so the
			// first row's form gets no HTML.
			ArrayList objFormsDetailList = dbAccess.getObjProcessDetailList(objName, this.userInfo);
			ArrayList formNoList = getFormNo(objFormsDetailList);

			String responseXMLStr1 = this.executeSystemEvent(objName, "pre_validate", transDom, detDom, xtraParams,sess,domId,editorId);

			if(responseXMLStr1 != null && responseXMLStr1.trim().length() > 0 )
			{
				OutputStream outStream = response.getOutputStream();
				outStream.write(responseXMLStr1.getBytes());
				outStream.flush();
				outStream.close();
			}
			else
			{
				BaseLogger.log("3", this.userInfo, editorId, "arr"+formNoList);
				String targetDir = CommonConstants.APPLICATION_CONTEXT+File.separator+"temp";
				responseXMLStr = this.executeSystemEvent(objName, eventCode,transDom,detDom,xtraParams,sess,domId,editorId);

				// Example: with form numbers [1, 2, 3] the map receives keys 2 and 3, each mapped
				// to HTML from the same event result.
				for (int cntForm = 1; cntForm < formNoList.size();cntForm++) {
					retHTMLStr = "";
					xslFileName = getXSLFileName((String)formNoList.get(cntForm),editFlag, "1",objName);
					// A result containing the text Errors is written through the writer and the
					// loop ends, leaving only the forms already added in the map.
					if(responseXMLStr != null && responseXMLStr.length() > 0 && responseXMLStr.contains("Errors"))
					{
						response.getWriter().write(responseXMLStr);
						break;
					}
					else if(responseXMLStr != null && responseXMLStr.length() > 0)
					{
						// The form's XSL path, the result XML and the temp folder under
						// APPLICATION_CONTEXT go to transformToString, whose returned string
						// becomes that form's HTML.
						retHTMLStr = retHTMLStr + new E12GenericUtility().transformToString(xslFileName, responseXMLStr,targetDir,"Output",".html");
					}
					htmlMap.put((String)formNoList.get(cntForm), retHTMLStr);

				}
			}
		}
		catch(Exception e){
		  throw new ITMException(e);
		}
		dbAccess=null;
		return htmlMap;
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved before the check.
	 * Appending the separator to both sides counts the base folder itself as inside while a
	 * sibling sharing a prefix is not: base /r/T becomes /r/T/, /r/T/a gives /r/T/a/ and passes,
	 * /r/TX gives /r/TX/ and fails.
	 */
	private boolean isWithinFolder(File baseDir, File file) throws IOException
	{
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if(!basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}
		return (filePath + File.separator).startsWith(basePath);
	}

	/**
	 * Collects column 1 of every row in order; each row must itself be an ArrayList or the cast
	 * throws.
	 */
	private ArrayList getFormNo(ArrayList objFormsDetailList) throws ITMException{
		ArrayList tempList = new ArrayList();
		for(int cnt = 0; cnt < objFormsDetailList.size(); cnt++)
		{
			tempList.add(((ArrayList)objFormsDetailList.get(cnt)).get(1));
		}
		return tempList;
	}

	/**
	 * Collects column 0 of every row in order, parallel to getFormNo.
	 */
	private ArrayList getTitleList(ArrayList objFormsDetailList) throws ITMException{
		ArrayList tempList = new ArrayList();
		for(int cnt = 0; cnt < objFormsDetailList.size(); cnt++)
		{
			tempList.add(((ArrayList)objFormsDetailList.get(cnt)).get(0));
		}
		return tempList;
	}

	/**
	 * Wraps one event-manager call with the user event log: a Pending row first, then that row
	 * updated to Success, or to Exception with the error message, plus an end time. Reads the user
	 * from the userInfo field, not from a parameter.
	 */
	private String executeSystemEvent(String objName,String eventCode,String transDomString,String detailDomString,String xtraParams,HttpSession sess,String domId,String editorId) throws ITMException
	{
		String retStr = "";
		EventManagerRemote eventManager = null;
		UserEventLogEJB userEventLogEJB = new UserEventLogEJB();
		Date startTime = new Date();
		try
		{
			this.getInitialContext();
			 // An empty editorId is replaced by the current time in milliseconds so the log row
			 // has an id; a null editorId is kept as null.
			 if("".equals(editorId)){
				  editorId = ""+new Date().getTime();
			 }

			 if(userEventLogEJB!=null && this.userInfo!=null){
					 userEventLogEJB.setEventLog(this.userInfo.getLoginCode(), objName, this.userInfo.getSesstionId(), editorId, "EDIT", eventCode, startTime, null, "domId:["+domId+"]",
					 "Not Applicable", "Pending", "SA","");
			 }

			eventManager = new EventManagerEJB();
			eventManager.setUserInfo(this.userInfo);

			// The event manager's string result is this method's return value and is passed back
			// to doPost or getProcessData unchanged.
			retStr = eventManager.executeSystemEvent(objName, eventCode ,null,transDomString,detailDomString,xtraParams,domId);

			 if(userEventLogEJB!=null && this.userInfo!=null){
			 	userEventLogEJB.updateEventLog(this.userInfo.getLoginCode(), objName, this.userInfo.getSesstionId(),editorId,"EDIT", eventCode, startTime, new Date(), "domId:["+domId+"]", "Not Applicable","Success" , "SA","");
			 }else{
			  BaseLogger.log("3",this.userInfo,editorId," ============ User info is null then never create event log in ITMProcessServlet.java file");
			 }
		}
		catch(ITMException itme)
		{
			if(userEventLogEJB!=null && this.userInfo!=null){
					userEventLogEJB.updateEventLog(this.userInfo.getLoginCode(), objName, this.userInfo.getSesstionId(),editorId,"EDIT", eventCode, startTime, new Date(), "domId:["+domId+"]", "Not Applicable","Exception" , "SA",itme.getMessage());
		 	}


			BaseLogger.log("0",this.userInfo,editorId,"ITMException :ITMProcessServlet :executeSystemEvent :==>");
			// ITMException is rethrown as is, while any other exception is wrapped once, so
			// callers only ever see ITMException.
			throw itme;
		}
		catch(Exception e)
		{
			if(userEventLogEJB!=null && this.userInfo!=null){
					ITMException ie = new ITMException(e);
					userEventLogEJB.updateEventLog(this.userInfo.getLoginCode(), objName, this.userInfo.getSesstionId(),editorId,"EDIT", eventCode, startTime, new Date(), "domId:["+domId+"]", "Not Applicable","Exception" , "SA",ie.getMessage());
		 	}

			BaseLogger.log("0",this.userInfo,editorId,"Exception :ITMProcessServlet :executeSystemEvent :==>");
			throw new ITMException(e);
		}
		finally
		{
			// remove() releases the event manager after every call; if remove throws, its
			// ITMException replaces whatever the try or catch was returning or throwing.
			try
			{
				if(eventManager !=null)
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
	 * Returns the absolute path of a cached XSL file for one form, generating and writing the file
	 * on first use.
	 */
	private String getXSLFileName(String objContext,String editFlag, String pgContext,String objName) throws ITMException
	{
		String retFileName = null;
			try{
					String defaultPath = null;
					if(CommonConstants.APPLICATION_CONTEXT!=null){
							defaultPath = CommonConstants.APPLICATION_CONTEXT+"webitm"+File.separator;
					}
					else{
							defaultPath = ".."+File.separator+"webapps" +File.separator+"ibase" + File.separator + "webitm"+File.separator;
					}

					// Example: objName ab, pgContext 1, objContext 2 and editFlag V give
					// ab12_en_US_V.xsl; callers pass the form number as objContext.
					String fileName = objName+pgContext+objContext+"_"+"en"+"_"+"US"+"_"+editFlag+".xsl";
					// mkdir creates only the last folder level, so the theme folder is made only
					// when its xsl parent already exists.
					if(!(new File(defaultPath+File.separator+"xsl"+File.separator+CommonConstants.THEME)).exists())
					{
						BaseLogger.log("3",this.userInfo,null,"ITMProcessServlet :: creating  theme folder");
						new File(defaultPath+File.separator+"xsl"+File.separator+CommonConstants.THEME).mkdir();
					}

					File xslFile = new File(defaultPath+File.separator+"xsl"+File.separator+CommonConstants.THEME, fileName);
					BaseLogger.log("3",this.userInfo,null," ITMProcessServlet::getXSLFileName::xslFile["+xslFile+"]");
					BaseLogger.log("3",this.userInfo,null,"FileName :["+xslFile.getAbsolutePath()+"] exists :["+xslFile.exists()+"]");
					// An existing file is reused without regenerating it.
					if(xslFile.exists())
					{
						retFileName = xslFile.getAbsolutePath();
					}
					else
					{
						DW2XSLGenerator xslGen = new DW2XSLGenerator(objName,objContext,pgContext,editFlag,this.userInfo);
						String xslString = xslGen.generateXSLString(this.userInfo);
						BaseLogger.log("3",this.userInfo,null,"XSLString :["+xslString+"]");
						// The generator's result is taken as XSL text unless it ends in .xsl, in
						// which case it is returned as the file name itself and nothing is
						// written.
						if(!(xslString.endsWith(".xsl")))
						{
							byte[] buffer = xslString.getBytes();
							int bytes = buffer.length;
							BaseLogger.log("3",this.userInfo,null,"Writing XSL String to file :["+xslFile.getAbsolutePath()+"]");
							// Written in the platform default charset, after which the path of the
							// written file is returned.
							FileOutputStream fos = new FileOutputStream(xslFile);
							fos.write(buffer, 0, bytes);
							fos.flush();
							fos.close();
							fos = null;
							retFileName = xslFile.getAbsolutePath();
						}
						else
						{
							retFileName = xslString;
						}
					}

			}
			catch(Exception e)
			{
				throw new ITMException(e);
			}
		return retFileName;
	}

	/**
	 * Builds a JNDI context from AppConnectParm properties; ITMException from that step is
	 * rethrown unchanged and anything else is wrapped in ITMException.
	 */
	private InitialContext getInitialContext() throws ITMException
	{
		InitialContext ctx = null;
		try
		{
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty());
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0",this.userInfo,null,"ITMException :ITMProcessServlet :getInitialContext :==>");
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",this.userInfo,null,"Exception :ITMProcessServlet :getInitialContext :==>");
			throw new ITMException(e);
		}
		return ctx;
	}

	/**
	 * Asks E12GenericUtility for the error text of the exception. When that text contains <Errors>
	 * it is replaced by a fixed Errors document with id EXCEPTION, type E and redirect 1 carrying
	 * a generic message; otherwise the utility's text is returned unchanged.
	 */
	private String createErrorXMLString(Exception e)throws Exception
	{
		String errString = "";
		try
		{
			E12GenericUtility genericUtility = new E12GenericUtility();
			errString = genericUtility.createErrorString(e);
			String messageValue = "";
			String message ="";
			if (errString.indexOf("<Errors>")!=-1 && errString.length() > 0)
			{
				String msgString = "Data or Application Error";
				String msgDescription ="Exception occurs, unable to process the data";
				StringBuffer errStringXml = new StringBuffer();

				errStringXml.append("<?xml version=\"1.0\"?>\r\n<Root><Errors>\r\n");
				errStringXml.append("<error id=\"");
				errStringXml.append("EXCEPTION").append("\" type=\"").append("E").append("\" column_name=\"");
				errStringXml.append("").append("\">\r\n");
				errStringXml.append("<message><![CDATA[ ").append(msgString).append("]]></message>");
				errStringXml.append("<description><![CDATA[").append(msgDescription).append("]]></description>");
				errStringXml.append("<type><![CDATA[E]]></type>");
				errStringXml.append("<time><![CDATA[]]></time>");
				errStringXml.append("<alarm><![CDATA[]]></alarm>");
				errStringXml.append("<source><![CDATA[]]></source>");
				errStringXml.append("<trace><![CDATA[Error : Unable to process the data]]></trace>");
				errStringXml.append("<redirect><![CDATA[1]]></redirect>");
				errStringXml.append("</error>").append("</Errors></Root>");

				errString = errStringXml.toString();

			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			throw exp;
		}
		BaseLogger.log("2",this.userInfo,null,"errString ::"+errString);
		return errString;
	}

	/**
	 * Overload used when the user has a transaction database. Unlike the other overload,
	 * pre_validate output is written to the response only when it contains type="E", and the
	 * process-form list is loaded only when transDB is non-blank.
	 */
	private Map getProcessData(String objName, String transDom, String detDom, String xtraParams, String eventCode,String editFlag, String domId, HttpSession sess,HttpServletResponse response,UserInfoBean userInfo,String editorId)throws ServletException,ITMException{
		this.getInitialContext();
		DBAccessEJB dbAccess ;
		String responseXMLStr = "";
		String retHTMLStr = "";
		String xslFileName = "";
		TreeMap htmlMap = new TreeMap();
		try{

			dbAccess = new DBAccessEJB();
			ArrayList objFormsDetailList = null;
			String transDB=userInfo.getTransDB();
			if(transDB != null && transDB.trim().length()>0)
			{
				BaseLogger.log("3",userInfo,editorId, "inside getProcessData() getObjProcessDetailList for transDB");
				objFormsDetailList = dbAccess.getObjProcessDetailList(objName, userInfo);
			}

			ArrayList formNoList = getFormNo(objFormsDetailList);

			String responseXMLStr1 = "";
			if(transDB!= null&&!"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length()>0)
			{
				responseXMLStr1 = this.executeSystemEvent(objName, "pre_validate", transDom, detDom, xtraParams,sess,domId, userInfo,editorId);
			}
			else
			{
				responseXMLStr1 = this.executeSystemEvent(objName, "pre_validate", transDom, detDom, xtraParams,sess,domId, editorId);
			}
			// pre_validate output with no type="E" entry is dropped and the event runs as if
			// validation returned nothing.
			if(responseXMLStr1 != null && responseXMLStr1.trim().length() > 0 && responseXMLStr1.contains("type=\"E\""))
			{
				OutputStream outStream = response.getOutputStream();
				outStream.write(responseXMLStr1.getBytes());
				outStream.flush();
				outStream.close();
			}
			else
			{
				BaseLogger.log("3", userInfo, editorId,"arr"+formNoList);
				String targetDir = CommonConstants.APPLICATION_CONTEXT+File.separator+"temp";
				int cntForm = 1;
				if(transDB != null && transDB.trim().length()>0)
				{
					responseXMLStr = this.executeSystemEvent(objName, eventCode,transDom,detDom,xtraParams,sess,domId,userInfo,editorId);
				}
				else
				{
					responseXMLStr = this.executeSystemEvent(objName, eventCode,transDom,detDom,xtraParams,sess,domId,editorId);
				}
				// An event result with type="E" is written to the output stream, and the loop
				// below still transforms that same result for every form.
				if(responseXMLStr != null && responseXMLStr.trim().length() > 0 && responseXMLStr.contains("type=\"E\""))
				{
					OutputStream outStream = response.getOutputStream();
					outStream.write(responseXMLStr.getBytes());
					outStream.flush();
					outStream.close();
				}
				for (; cntForm < formNoList.size();cntForm++) {
					retHTMLStr = "";
					xslFileName = getXSLFileName((String)formNoList.get(cntForm),editFlag, "1",objName);
					if(responseXMLStr != null && responseXMLStr.length() > 0)
					{
						retHTMLStr = retHTMLStr + new E12GenericUtility().transformToString(xslFileName, responseXMLStr,targetDir,"Output",".html");
					}
					htmlMap.put((String)formNoList.get(cntForm), retHTMLStr);

				}
			}
		}
		catch(Exception e){
			throw new ITMException(e);
		}
		dbAccess=null;
		return htmlMap;
	}

	/**
	 * Same logging wrapper as the other overload, but takes the user bean as a parameter and uses
	 * it for both the event log and the event manager.
	 */
	private String executeSystemEvent(String objName,String eventCode,String transDomString,String detailDomString,String xtraParams,HttpSession sess,String domId,UserInfoBean userInfo,String editorId) throws ITMException
	{
		String retStr = "";
		EventManagerRemote eventManager = null;
		UserEventLogEJB userEventLogEJB = new UserEventLogEJB();
		Date startTime = new Date();

		try
		{
			this.getInitialContext();
			 if("".equals(editorId)){
						  editorId = ""+new Date().getTime();
			 }
			 if(userEventLogEJB!=null && userInfo!=null){
					 userEventLogEJB.setEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), editorId,"EDIT", eventCode, startTime, null, "domId:["+domId+"]", "Not Applicable","Pending" , "SA","");
			 }
			eventManager = new EventManagerEJB();
			eventManager.setUserInfo(userInfo);
			String transDB=userInfo.getTransDB();
			// For a non-blank transDB that is not the text null, the event manager's overload that
			// also receives the user bean is called.
			if(transDB!=null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length()>0)
			{
				retStr = eventManager.executeSystemEvent(objName, eventCode,null,transDomString,detailDomString,xtraParams,domId,userInfo);
			}
			else
			{
				retStr = eventManager.executeSystemEvent(objName, eventCode,null,transDomString,detailDomString,xtraParams,domId);
			}
			 if(userEventLogEJB!=null && userInfo!=null){
			 	userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(),editorId,"EDIT", eventCode, startTime, new Date(), "domId:["+domId+"]", "Not Applicable","Success" , "SA","");
			 }else{
			  BaseLogger.log("3",userInfo,editorId," ============ User info is null then never create event log in ITMProcessServlert.java file");
			 }
		}
		catch(ITMException itme)
		{
			if(userEventLogEJB!=null && userInfo!=null){
					userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(),editorId,"EDIT", eventCode, startTime, new Date(), "domId:["+domId+"]", "Not Applicable","Exception" , "SA",itme.getMessage());
		 	}
		 	BaseLogger.log("0",userInfo,editorId,"ITMException :ITMProcessServlet :executeSystemEvent :==>");
			throw itme;
		}
		catch(Exception e)
		{
			if(userEventLogEJB!=null && userInfo!=null){
					ITMException ie = new ITMException(e);
					userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(),editorId,"EDIT", eventCode, startTime, new Date(), "domId:["+domId+"]", "Not Applicable","Exception" , "SA",ie.getMessage());
		 	}
		 	BaseLogger.log("0",userInfo,editorId,"Exception :ITMProcessServlet :executeSystemEvent :==>");
			throw new ITMException(e);

		}
		finally
		{
			try
			{
				if(eventManager !=null)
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
	 * Builds a radio-button tab strip: one radio input and label per tab in tabTitleHTML, one list
	 * item holding the form's HTML in tabContentHTML, both joined inside a pcss3t div. It produces
	 * len-1 tabs because entry 0 of titleList is skipped.
	 */
	public String getTabHTMLString(List titleList, List dataList,boolean isInlineCSS) {

	int len = titleList.size();

	StringBuffer responseStrBuff = new StringBuffer();
	StringBuffer tabContentHTML = new StringBuffer();;
	StringBuffer tabTitleHTML = new StringBuffer();;

	responseStrBuff.append("<!-- tabs -->");

		responseStrBuff.append("<div class='pcss3t pcss3t-effect-scale pcss3t-theme-1'>");
		// Example with three titles: i=0 uses title 1 and data 0 as tab-content-first, checked;
		// i=1 equals len-2, becomes tab-content-last and closes the list. With two titles the
		// single tab is first and also closes the list; with fewer, only the empty wrapper div is
		// returned.
		for (int i = 0; i < len - 1; i++) {
			BaseLogger.log("3",userInfo,null,"i["+i+"]"+len);

			// A null title becomes an empty label.
			String title = ((String)titleList.get(i+1)) != null ? (String)titleList.get(i+1) : "";
			String inputClassName = "";
			String checked = "";
			String iconClassName = "";
			String inlineStyle = "style='display: none;'";
			// The first tab opens the <ul>, is the checked radio and, under inline CSS, is the
			// only item shown; the galaxy theme also gets an alert container before the list.
			if(i == 0){
			  inputClassName = "tab-content-first";
			  checked = " checked='' ";
			  inlineStyle = "style='display: block;'";
			  if(this.userInfo!=null && "galaxy".equalsIgnoreCase(userInfo.getUserTheme().trim())){
				tabContentHTML.append("<div class='tabSeparator'><div id='alertMessage'></div></div>");
			  }
			  tabContentHTML.append("<ul style='list-style: none;'>");
			  BaseLogger.log("3",userInfo,null,"Create First Tab");
			}else if(i == len -2){
			  inputClassName = "tab-content-last";
			  BaseLogger.log("3",userInfo,null,"Create Last Tab");
			} else{
			  inputClassName = "tab-content-"+(i+1);
			  BaseLogger.log("3",userInfo,null,"Create Tab "+(i+1));
			}

			// The inline branch carries its styling in style attributes, hiding each radio and
			// showing only the first content item.
			if(isInlineCSS)
			{
				tabTitleHTML.append("<input type='radio' name='pcss3t' id='tab"+(i+1)+"' "+checked+" class='"+inputClassName+"' style='display: none;' />");
				tabTitleHTML.append("<label for='tab"+(i+1)+"' style='"+
				" padding: 0px 20px 0px 20px;"+
				" margin: 0px 0px 0px 10px;"+
				" background-color: rgb(250,245,240);"+
				" color: #62412e;"+
				" font-family: Arial, Helvetica, Helvetica Neue, Verdana, sans-serif;"+
				" font-size: 16px;"+
				" height: 28px;"+
				" line-height: 28px;"+
				"' >");
				tabTitleHTML.append("<i class='"+iconClassName+"'></i>"+title+"</label>");
				tabContentHTML.append("<li id='tabContent"+(i+1)+"' "+inlineStyle+" class='tab-content "+inputClassName+" typography'>");
			  }
			  else
				{
					tabTitleHTML.append("<input type='radio' name='pcss3t' id='tab"+(i+1)+"' "+checked+" class='"+inputClassName+"' />");
					tabTitleHTML.append("<label for='tab"+(i+1)+"' ><i class='"+iconClassName+"'></i>"+title+"</label>");
					tabContentHTML.append("<li id='tabContent"+(i+1)+"' class='tab-content "+inputClassName+" typography'>");
				}
			// Each tab's HTML sits in dataDiv n, counting from 1, matching the ids tab n and
			// tabContent n.
			tabContentHTML.append("<DIV id = 'dataDiv"+(i+1)+"'>");
			tabContentHTML.append((String)dataList.get(i));
			tabContentHTML.append("</DIV>");
			tabContentHTML.append("</li>");
			if(i == len -2){
			tabContentHTML.append("</ul>");
			}
		}
		responseStrBuff.append(tabTitleHTML);
		responseStrBuff.append(tabContentHTML);
		responseStrBuff.append("</div>");
		responseStrBuff.append("<!-- tabs -->");

	return (responseStrBuff.toString());
	}

	//Process locking is not enforced; always reports the process as unlocked.
	private boolean isProcessLocked(String editorId, String objName, UserInfoBean userInfo, HttpServletResponse response,HttpSession session) throws NamingException, Exception
	{
		BaseLogger.log("2",userInfo,editorId,"Inside isProcessLocked......... ");
		boolean isLocked = false;
		BaseLogger.log("2",userInfo,editorId,"editorId["+editorId+"]");
		if(editorId!=null && editorId.trim().length()>0)
		{
		}
		return isLocked;
	}

	/**
	 * Normalises the Detail element in an event reply for the current form and stamps defaults on
	 * every Detail child of the first Header0. Null or empty replies, and a missing or blank
	 * FORM_NO, are returned unchanged.
	 */
	public String insertDomID(String responseStr,String formNo, String eventCode) throws ITMException{
		try{
			E12GenericUtility 	genericUtility	= new E12GenericUtility();
			if(responseStr==null || "".equalsIgnoreCase(responseStr)){
				return responseStr;
			}

			int count = 1;
			int formNum = 0;
			int prevFormNo = 0;
			// Example: FORM_NO 1 gives formNum 2 and prevFormNo 0; a non-numeric FORM_NO throws
			// NumberFormatException, rethrown as ITMException.
			if(formNo != null && formNo.trim().length() > 0){
				formNum = Integer.parseInt(formNo)+count;
				prevFormNo = Integer.parseInt(formNo)-1;
			}

			// Both values are 0 only when FORM_NO is absent or blank, since no integer n has both
			// n+1 and n-1 equal to 0; FORM_NO 1 proceeds because formNum is 2.
			if(formNum != 0 || prevFormNo != 0)
			{	
				String frstTagName = "";
				String lastTagName = "";

				BaseLogger.log("3",userInfo,null,"eventCode ["+eventCode+"] formNo ["+formNo+"]");
				// The tag depends on the action: get_data names the next form (FORM_NO 1 gives
				// Detail2), previous names the prior form (Detail0), and any other action names
				// FORM_NO itself (Detail1).
				if(eventCode.equalsIgnoreCase("get_data"))
				{
					frstTagName = "<Detail"+formNum+">";
					lastTagName = "</Detail"+formNum+">";
				}
				else if(eventCode.equalsIgnoreCase("previous"))
				{
					frstTagName = "<Detail"+prevFormNo+">";
					lastTagName = "</Detail"+prevFormNo+">";
				}
				else if(!("".equalsIgnoreCase(formNo)))
				{
					frstTagName = "<Detail"+formNo+">";
					lastTagName = "</Detail"+formNo+">";
				}

				BaseLogger.log("3",userInfo,null,"frstTagName ["+frstTagName+"] lastTagName ["+lastTagName+"]");

				// When the reply lacks the target tag, bare <Detail> and </Detail> tags are
				// renamed; replaceAll takes a regex, and these patterns hold no special
				// characters, so they match literally.
				if(!responseStr.contains(frstTagName))
				{
					BaseLogger.log("3",userInfo,null,"Inside if cond 518!!!");
					responseStr = responseStr.replaceAll("<Detail>", frstTagName);
					responseStr = responseStr.replaceAll("</Detail>", lastTagName);
				}

				Document responDom 	=genericUtility.parseString(responseStr);
				if(responDom.getElementsByTagName("Header0").item(0) != null)
				{
					// Only direct children of the first Header0 whose names contain Detail are
					// stamped; a reply with no Header0 is just reserialized.
					NodeList list = responDom.getElementsByTagName("Header0").item(0).getChildNodes();
					BaseLogger.log("3",userInfo,null,"Child nodes : " +list.getLength());
					for(int i = 0; i < list.getLength(); i++)
					{
						Node transDomChildNode = null;
						if(list.item(i)!= null)
						{
							transDomChildNode = list.item(i);
							if(transDomChildNode.getNodeName().indexOf("Detail") == -1) {
								continue;
							}

							String currDomID = "";
							// A missing domID gets the running counter, which is still 1 here, so
							// the first Detail without one gets 1 and the next 2; an existing
							// domID keeps its value and does not advance the counter.
							if(transDomChildNode.getAttributes().getNamedItem("domID") != null)
							{		 
								BaseLogger.log("3",userInfo,null,"if cond of response 1137!!!");       
								currDomID = (transDomChildNode.getAttributes().getNamedItem("domID")).getNodeValue();
							}
							else
							{
								BaseLogger.log("3",userInfo,null,"else cond of response 1142!!!");   
								((Element) transDomChildNode).setAttribute("domID",currDomID = (count++)+"");
							}
							// objContext defaults to formNum, so for FORM_NO 1 every Detail
							// lacking it gets 2, whatever the action.
							if(transDomChildNode.getAttributes().getNamedItem("objContext") == null)
							{
								BaseLogger.log("3",userInfo,null,"else cond of response 1148!!!");   
								((Element) transDomChildNode).setAttribute("objContext", formNum+"");
							}
							// A Detail with no selected attribute is marked N.
							if(transDomChildNode.getAttributes().getNamedItem("selected") == null)
							{
								BaseLogger.log("3",userInfo,null,"else cond of response 1154!!!"); 
								((Element) transDomChildNode).setAttribute("selected","N");
							}
							NodeList childlist = transDomChildNode.getChildNodes();
							BaseLogger.log("3",userInfo,null,"Child nodes 1159!!!!: " +childlist.getLength());

							// Insert a default <attribute> node before the first element child unless one is already there
							for(int j=0; j<childlist.getLength(); j++)
							{
								Node childNode = null;
								if(childlist.item(j)!= null)
								{
									childNode = childlist.item(j);
									BaseLogger.log("3",userInfo,null,"before if ");
									// Whitespace text nodes are skipped and the first other child
									// decides: an attribute element ends the scan, anything else
									// gets the default attribute inserted before it, so a Detail
									// holding only text gets none.
									if(!("#text".equals(childNode.getNodeName())))
									{
										if(childNode.getNodeName().equalsIgnoreCase("attribute"))break;
										if(!(childNode.getNodeName().equalsIgnoreCase("attribute")))
										{
											BaseLogger.log("3",userInfo,null,"Devlin !!!!INside if cond 1175!!!!");
											String attributeNode = "<attribute pkNames='' status='' updateFlag='' selected='Y'/>";
											Document attributeDom 	= genericUtility.parseString(attributeNode);
											Node attriNode = null;
											if(attributeDom.getElementsByTagName("attribute").item(0)!= null)
											{
												attriNode = attributeDom.getElementsByTagName("attribute").item(0);
												BaseLogger.log("3",userInfo,null,"inside if 537");
												// importNode copies the node parsed from
												// attributeNode into responDom, which insertBefore
												// requires because the node belongs to a different
												// Document.
												transDomChildNode.insertBefore(responDom.importNode(attriNode, true),childNode);
												break;
											}
										}
									}
								}
							}
						}
					}


				}
				// Serialized again even when nothing was stamped, so the reply text is the
				// utility's serialization, not the original string.
				responseStr = genericUtility.serializeDom(responDom);
				return responseStr;
			}
			return responseStr;
		}catch(Exception e){
				BaseLogger.log("0",userInfo,null,"Exception :Inside ITMProcessServlet :");
				throw new ITMException(e);
		}
	}
}
