/*
 * Handles an editor's save request: it checks authentication, finds the transaction core model
 * stored in the HTTP session under CORE_MDL_ID, and sends the posted change XML to that model's
 * stateful master for validation with "VAL_DATA". If a level-1 save succeeds, it removes the
 * editor's session state, may register a workflow follow-up in a servlet-context map, and starts a
 * thread that pushes a notification to the user. The reply body is the validation result, reshaped
 * for LAYOUT_VALIDATION requests, followed by "~#~" and the summary XSL. A static block looks up
 * the Infinispan bean once per class load when CACHE_OPT is nonzero, and init must run before the
 * helpers that read servletContext.
 */
package ibase.webitm.servlet;

import ibase.bean.EventLogInfoBean;
import ibase.ejb.CommonDBAccessEJB;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.RAHandler;
import ibase.utility.RAHandlerTO;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.ITMTransactionCoreModel;
import ibase.webitm.ejb.InfinispanLocal;
import ibase.webitm.notification.ejb.PublishPushNotificationEJB;
import ibase.webitm.utility.ITMException;
import ibase.wrkflw.E12FollowUpActionEJB;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ITMValidatorServlet extends ITMAuthenticateServlet
{
	/**
	 * Set in init and used by the helper methods to read and write application-wide attributes
	 * such as pendingWrkflwMap, inProcessUnAllocDocMap and inProcessDocIds.
	 */
	ServletContext servletContext = null;
	ServletConfig servletConfig = null;
	/**
	 * Stays null when CACHE_OPT is 0 or when the lookup in the static block fails, so the
	 * notification thread checks it before use.
	 */
	static InfinispanLocal infinispanLocalObj = null;
	static Hashtable jndiProperties = null;
	static InitialContext ctx = null;
	/**
	 * Runs once when the class loads; any failure is only logged, so the class still loads with
	 * the static fields left null.
	 */
	static 
	{
		try
		{
			if (CommonConstants.CACHE_OPT != 0)
			{
				
				jndiProperties = new Hashtable();
                // Sets the JBoss EJB client naming package prefix so that the lookup string below
                // is resolved through that client's JNDI provider.
                jndiProperties.put(Context.URL_PKG_PREFIXES, "org.jboss.ejb.client.naming");
                ctx = new InitialContext(jndiProperties);
				infinispanLocalObj = (InfinispanLocal) ctx.lookup("ibase/InfinispanEJB/local");
				BaseLogger.log("1",null,null,"ITMValidatorServlet infinispanLocalObj created.....");
			}
		}
		catch(Exception e)
		{
				BaseLogger.log("0",null,null,"Exception in ITMValidatorServlet static block:["+e.getMessage()+"]");
				e.printStackTrace();
		}
	}


	/**
	 * Keeps the config and its ServletContext so later requests can share data through context
	 * attributes.
	 */
	public void init(ServletConfig servletConfig) throws ServletException {
		this.servletConfig = servletConfig; 
		this.servletContext = servletConfig.getServletContext();
	}

	/**
	 * *************************************************** doGet @ doPost
	 * 
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		// GET requests are served exactly like POST requests.
		doPost(request, response);
	}

	
	/**
	 * *************************************************** doPost
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException 
	{
		BaseLogger.log("2",null, null, " **************************** [In ITMValidatorServlet] ******************************* ");
		ServletOutputStream outputStream = null;
		String responseStr = "";
		try 
		{
			// authenticate comes from ITMAuthenticateServlet; when it returns false, this method
			// writes nothing to the response.
			Boolean isAuthenticate = Boolean.valueOf(authenticate(request));
			if (isAuthenticate) 
			{
				HttpSession session = request.getSession();
				ITMTransactionCoreModel itmTransCoreMdl = null;
				//Get Core Model Id
				String coreModelID = request.getParameter("CORE_MDL_ID");
					// An absent parameter, an empty one and the literal text "null" are all
					// treated as a missing id.
					if(!"null".equalsIgnoreCase(coreModelID) && !"".equals(coreModelID) && coreModelID != null)
					{
						itmTransCoreMdl = (ITMTransactionCoreModel) session.getAttribute(coreModelID);
					}
					else
					{
						responseStr = "Invalid Session Context";
					}
					if(itmTransCoreMdl  != null && itmTransCoreMdl.masterStateful != null)
					{
						// Tells the stateful master which editor id it is serving before the save
						// runs.
						itmTransCoreMdl.masterStateful.setEditorId(coreModelID);
					}
					String objName = request.getParameter("OBJ_NAME");
					// The same missing-value rule as for the id: the object name then comes from
					// the core model.
					if("null".equalsIgnoreCase(objName) || "".equals(objName) || objName == null)
					{
						objName = itmTransCoreMdl.getObjName();
					}
					UserInfoBean userInfo = (UserInfoBean) session.getAttribute("USER_INFO");
					String enterprise = userInfo.getEnterprise();
					String callerInterface = request.getParameter("CALLER_INTERFACE");
					// The summary XSL is fetched before the save because it is appended to every
					// non-empty reply.
					String currentSummaryXsl = new E12GenericUtility().getSummaryXSL(objName, callerInterface, enterprise);
					String chgXMLStr = request.getParameter("XML_STR");
					String action = request.getParameter("ACTION");
					// saveChanges turns exceptions into their messages, so validation errors reach
					// the client as the reply text instead of reaching the catch blocks below.
					responseStr = saveChanges(objName, chgXMLStr, itmTransCoreMdl);
					String tranID = "";
					Node saveLevelNode = null;
					String saveLevel = null;
					Document chgXMLDocument = new E12GenericUtility().parseString(chgXMLStr);
					// saveLevel is the text of the first saveLevel element in the change XML; it
					// stays null if that element or its text is absent.
					saveLevelNode = chgXMLDocument.getElementsByTagName("saveLevel").item(0);
					if(saveLevelNode != null && saveLevelNode.getFirstChild() != null)
					{
						saveLevel = saveLevelNode.getFirstChild().getNodeValue();
					}
					
					// Teardown happens only when saveLevel is "1" and the reply contains "Success"
					// anywhere. For example, saveLevel "1" with a reply containing "<Success>"
					// qualifies, while saveLevel "2" with the same reply does not.
					if(saveLevel != null && responseStr != null && saveLevel.equals("1") && responseStr.indexOf("Success") != -1)
					{
						if(itmTransCoreMdl.getUserInfo() != null)
						{
							EventLogInfoBean eventLogInfoBean = new EventLogInfoBean(itmTransCoreMdl.getUserInfo().getLoginCode());
							// Removes the event-log record that marks this object as being edited
							// in this session and editor.
							eventLogInfoBean.removeEditorActivity(objName,session.getId(),coreModelID,userInfo.getTransDB());
						}
						else
						{
							BaseLogger.log("3", userInfo, null, " ============ User info is null then never created event log in ITMValidatorServlet.java file");
						}
						// The stateful master is removed before the session attribute, so a later
						// request with the same CORE_MDL_ID finds no core model.
						itmTransCoreMdl.masterStateful.remove();
						session.removeAttribute(coreModelID);
						String userId = userInfo.getLoginCode();
						String sessionId = session.getId();
						
						BaseLogger.log("3",userInfo, null, "**************************userId:["+userId+"]");
						BaseLogger.log("3",userInfo, null, "***********************sessionId:["+sessionId+"]");
						BaseLogger.log("3",userInfo, null, "*************************objName:["+objName+"]");
						
						try
						{
							AppConnectParm appConnect = new AppConnectParm();			
							Properties p = appConnect.getProperty();
							InitialContext ctx = new InitialContext(p);
							BaseLogger.log("3",userInfo, null, "Looking Up for CommonDBAccess EJB with Properties==>\n"+p);
							CommonDBAccessEJB commomDbAccess  =  new CommonDBAccessEJB();
							Document responseDoc  = new E12GenericUtility().parseString(responseStr);
								Node tranIdNode = null;
								// tranID is the text of the first TranID element in the save
								// reply; it stays "" when that element is absent.
								tranIdNode = responseDoc.getElementsByTagName("TranID").item(0);
								
								if(tranIdNode != null && tranIdNode.getFirstChild() != null)
								{
									tranID = tranIdNode.getFirstChild().getNodeValue();
								}
								BaseLogger.log("3",userInfo, null, "tranID - ["+tranID+"]");
								String columnName = "WORKFLOW_OPT";
								String tableName = "TRANSETUP";
								// Single quotes are doubled so the name fits inside the SQL string
								// literal: "a'b" gives WHERE TRAN_WINDOW ='w_a''b'.
								String condition = " WHERE TRAN_WINDOW ='w_"+objName.trim().replace("'", "''")+"' ";
								
								String workFlowOpt = E12GenericUtility.checkNull(commomDbAccess.getDBColumnValue(tableName, columnName, condition, userInfo.getTransDB()));
								// A value that is not an integer makes parseInt throw; the catch
								// below then logs it and no follow-up is added.
								int workFlowOp = Integer.parseInt(workFlowOpt);
								BaseLogger.log("3",userInfo, null, "workFlowOp::"+workFlowOp);
								// A follow-up is registered only for a non-empty transaction id
								// when the transaction's WORKFLOW_OPT is positive.
								if (tranID != null && tranID.length() > 0 && workFlowOp > 0)
								{
									addFollowUpAction(userId,coreModelID,tranID,objName,userInfo);
								}
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						// This cache key pairs the object with the saved transaction: "sorder" and
						// "S001" give "sorder_S001", and an empty tranID gives "sorder_".
						final String finalKey = objName+"_"+tranID;
						//ST notification stuff
						final String tranIDNew = tranID;
						final String objNameWS = objName;
						 // The push runs on its own thread, so the HTTP reply does not wait for
						 // it; nothing joins the thread, and its exceptions are only logged.
						 new Thread() 
						 {
							 public void run()
							    {
							    	try
									{
							    		BaseLogger.log("3", userInfo, null, "Recent Activity: In run method");
										ArrayList<String> user  = new ArrayList<String>();
										String message = "New Notification";
										String scheduleType = "T";
										String userid = userId;
										String data = "";
										String objectName = "";
										
										String instance = "1";
										String appGroup = "C";
										CommonConstants.WebSocketMessageType accessType = CommonConstants.WebSocketMessageType.SUMMARY;
										
										// The notification data comes from the Infinispan cache
										// when caching is on, and otherwise from the RAHandler
										// entries kept for this user.
										if (CommonConstants.CACHE_OPT != 0)
										{	
											BaseLogger.log("3", userInfo, null, "959 ----!!*** Recent Activity: In run method");
											
											if(infinispanLocalObj != null)
											{
												BaseLogger.log("3", userInfo, null, "ITMValidator : Getting values inside infinispan object ["+finalKey+"]");
												data = infinispanLocalObj.getFormData(finalKey);
												// The entry is removed right after it is read, so a
												// second read of the same key through this path
												// finds no stored data.
												infinispanLocalObj.remove(finalKey);
												// The user list from the cache decides the check
												// below; if it lacks this login id, no push is sent.
												user = infinispanLocalObj.getUsers();
												BaseLogger.log("3", userInfo, null, "1068-----Data frm infi is ["+data+"]");
												String webSocketXMLData = new E12GenericUtility().editWebSocketXml(data);
												data = objNameWS + "~" + E12GenericUtility.checkNull(webSocketXMLData);
											}
										} 
										else 
										{
											RAHandler rahandlerObj = new RAHandler();
											if (rahandlerObj.getUserRATO().containsKey(userid)) 
											{
												ArrayList<RAHandlerTO> RAHandlerTOObj = rahandlerObj.getUserRATO().get(userid);
												if (RAHandlerTOObj != null && !RAHandlerTOObj.isEmpty()) 
												{
													RAHandlerTO raHandlerTO = new RAHandlerTO();
													// Uses the most recent entry, the last one in the
													// user's list.
													raHandlerTO = RAHandlerTOObj.get(RAHandlerTOObj.size() - 1);
													E12GenericUtility.checkNull(raHandlerTO.getTranId());
													objectName = E12GenericUtility.checkNull(raHandlerTO.getObject());												
													data = new E12GenericUtility().editWebSocketXml(E12GenericUtility.checkNull(raHandlerTO.getData()));
													data = objectName + "~" + E12GenericUtility.checkNull(data);
													// Adding the user here lets the membership check
													// below pass on the RAHandler path.
													user.add(userid);							
													message = "New Notification";
												}
											}
										}
										// Even though the user list is checked, the push goes only
										// to the saving user's trimmed login id.
										if (user !=null && user.contains(userid)) {
											message = "New Notification";
										ArrayList<String> currentUserList = new ArrayList<String>();
										currentUserList.add(userid.trim());
										PublishPushNotificationEJB notificationRemote = new PublishPushNotificationEJB();
										notificationRemote.invockPushNotification(message,userid, scheduleType,tranIDNew, currentUserList, data, "", "", userId, 0, appGroup, userInfo, instance, accessType);
										
										}
									}
									
									catch (Exception e) 
									{
										BaseLogger.log("0", userInfo, null, "ITMValidator : Exception in new thread::"+e.getMessage());
										
									}
									
							    }
						    }.start();
					}

					// An empty or null reply writes no body at all.
					if (responseStr != null && responseStr.trim().length() > 0) 
					{
						response.setBufferSize(1024);
						response.setContentType("text/html; charset="+CommonConstants.ENCODING);
						if ((action != null && action.length() > 0 ) && "LAYOUT_VALIDATION".equalsIgnoreCase(action)) 
						{
							Document currentDetailNode = new E12GenericUtility().parseString(responseStr);
							String finalRespStr = "";
							// The reply is reshaped only when it contains an Errors element;
							// otherwise it goes out as it is.
							if (currentDetailNode != null && currentDetailNode.getElementsByTagName("Errors").item(0) != null) 
							{
								Node errorNode = currentDetailNode.getElementsByTagName("error").item(0);
								NamedNodeMap attributes = errorNode.getAttributes();
								Node typeNode = attributes.getNamedItem("type");
								String typeNodeValue = typeNode.getNodeValue();
								BaseLogger.log("3", userInfo, null, "InE12EditorHandlerServlet typeNodeValue[" + typeNodeValue + "]");
								// For error type P or W the client gets <Message type="W">
								// wrapping the message element and, if present, the description
								// element; for any other type it gets the serialized Errors
								// element.
								if ("P".equalsIgnoreCase(typeNodeValue) || "W".equalsIgnoreCase(typeNodeValue)) 
								{
									finalRespStr = "<Message type=\"" + typeNodeValue + "\">";
									finalRespStr += new E12GenericUtility().serializeDom(currentDetailNode.getElementsByTagName("message").item(0));
									if (currentDetailNode.getElementsByTagName("description").item(0) != null) 
									{
										finalRespStr += new E12GenericUtility().serializeDom(currentDetailNode.getElementsByTagName("description").item(0));
									}
									finalRespStr = finalRespStr + "</Message>";
								}
								else
								{
									finalRespStr = new E12GenericUtility().serializeDom(currentDetailNode.getElementsByTagName("Errors").item(0));
								}
								responseStr = finalRespStr;
							}
						}
						//Append In Base Server Response
						responseStr += "~#~" + currentSummaryXsl;
						OutputStream outStream = response.getOutputStream();
						outStream.write(responseStr.getBytes());
						outStream.flush();
						outStream.close();
					}
			}
		} 
		catch (ITMException itme) 
		{
			itme.printStackTrace();
			try 
			{
				// For ITMException the body is the full stack trace text.
				PrintWriter writer = response.getWriter();
				response.setContentType("text/html; charset="+CommonConstants.ENCODING);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				itme.printStackTrace(new PrintStream(baos));
				response.setContentLength(baos.toString().length());
				writer.println(baos.toString());
				writer.flush();
				writer.close();
				baos.close();
			} catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			try 
			{
				// For other exceptions the stack trace goes only to standard error; the body is
				// just "ERR_MSG :" followed by the empty message.
				PrintWriter writer = response.getWriter();
				response.setContentType("text/html; charset="+CommonConstants.ENCODING);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				e.printStackTrace(new PrintStream(baos));
				String errMsg = "";
				response.setContentLength(("ERR_MSG :" + errMsg).length());
				writer.println("ERR_MSG :" + errMsg);
				writer.flush();
				writer.close();
				baos.close();
			} catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		}
	}

	private String saveChanges(String objName, String xmlStr, ITMTransactionCoreModel itmTransCoreMdl) throws Exception, ITMException
	{
		String retVal = "";
		try
		{
			// Any exception, including one raised because the core model or its master is null,
			// becomes the returned message; that message can be null, and the caller's null checks
			// on responseStr cover that case.
			retVal = itmTransCoreMdl.masterStateful.validateAndPerformAction(xmlStr, "VAL_DATA");
		}
		catch (ITMException itme) 
		{
			retVal = itme.getMessage();
		}
		catch (Exception e) 
		{
			retVal = e.getMessage();
		}
		return retVal;
	}
	

	//This Method removes the DocId from 'inProcessDocIds' as well as 'inProcessUnAllocDocMap'
	private void removeDocIdFromInprocessMap(String userId, String sessionId, String objName) throws Exception
	{
		// Context entries are grouped by "userId:sessionId" and each entry looks like
		// "objName:docId"; an entry whose first part equals objName is removed from the list.
		String inProcessDocMapKey = userId + ":" + sessionId;
		String docId = "";
		String inProcessDocIds = "";
		Map<String,ArrayList<String>> mapList = new HashMap<String,ArrayList<String>>();
		try
		{
			if(servletContext.getAttribute("inProcessUnAllocDocMap") != null)
			{
				mapList = (Map<String,ArrayList<String>>) servletContext.getAttribute("inProcessUnAllocDocMap");
			}
			if(mapList != null && !mapList.isEmpty())
			{
				BaseLogger.info("--------------- In ITMValidatorServlet ---------------");
				ArrayList<String> value = mapList.get(inProcessDocMapKey);
				if(value != null && !value.isEmpty())
				{
					for(int i = 0; i < value.size(); i++)
					{
						BaseLogger.log("3",null, null, "********************** "+value.get(i));
						if(value.get(i) != null)
						{
							String[] inProcessDocMapValue = value.get(i).split(":");
							if(inProcessDocMapValue[0] != null && inProcessDocMapValue[0].trim().equals(objName))
							{
								// If several entries match, docId ends up holding the last one
								// matched.
								docId = value.get(i);
								if(value.remove(docId.trim()))
								{
									BaseLogger.log("3",null, null, "From DocMapKey = ["+inProcessDocMapKey+"] DocId = ["+docId+"] Removed.");
									BaseLogger.info("["+userId+"] - ["+docId+"] : Document Processed");
								}
								else
								{
									BaseLogger.info("["+userId+"] - ["+docId+"] : Not Removed from inProcessMap");
								}
							}
						}
					}
				}
					//Remove DocId From inProcessDocIds
					if(servletContext.getAttribute("inProcessDocIds") != null)
					{
						inProcessDocIds = (String)servletContext.getAttribute("inProcessDocIds");
					}
					BaseLogger.log("3",null, null, "inProcessDocIds = ["+inProcessDocIds+"]");
					if(docId != null && !docId.trim().equals(""))
					{
						String[] inProcessDataValue = docId.split("\\:");
						// The document id is the part after the first colon, quoted and followed
						// by a comma. For example, "sorder:D12" removes "'D12'," from
						// "'D10','D12',", which leaves "'D10',".
						String removeString = "'"+inProcessDataValue[1]+"',";
						BaseLogger.log("3",null, null, "removeString = ["+removeString+"]");
						inProcessDocIds = inProcessDocIds.replace(removeString, "");
						BaseLogger.log("3",null, null, "After remooving inProcessDocIds = ["+inProcessDocIds+"]");
					}
					// The string is written back to the context even when nothing was removed.
					servletContext.setAttribute("inProcessDocIds", inProcessDocIds);
					
					// Logging Remaining Maps Data.
					Map<String,ArrayList<String>> mapListUnAlloc = new HashMap<String, ArrayList<String>>();
					if(servletContext.getAttribute("unAllocDocMap") != null)
					{
						mapListUnAlloc = (Map<String, ArrayList<String>>) servletContext.getAttribute("unAllocDocMap");
					}
					// These loops only log what remains in the unallocated and in-process maps;
					// they change nothing.
					for (Map.Entry<String, ArrayList<String>> entry : mapListUnAlloc.entrySet()) 
					{
						BaseLogger.info("[Unalloc Map] ObjName = ["+entry.getKey()+"] DocumentIds = ["+entry.getValue()+"]" + "\n");
					}
					
					if(servletContext.getAttribute("inProcessUnAllocDocMap") != null)
					{
						mapList = (Map<String, ArrayList<String>>) servletContext.getAttribute("inProcessUnAllocDocMap");
					}
					for (Map.Entry<String, ArrayList<String>> entry : mapList.entrySet()) 
					{
						BaseLogger.info("[Inprocess Map] ObjName = ["+entry.getKey()+"] DocumentIds = ["+entry.getValue()+"]" + "\n");
					}
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null, null, "Exception: removeDocIdFromInprocessMap: "+e.getMessage());
			BaseLogger.info("Exception: ["+e.getMessage()+"]");
			e.printStackTrace();
			// Every failure is logged and rethrown wrapped in a plain Exception.
			throw new Exception(e);
		}
	}
	
	private void addFollowUpAction(String userId,String editorId,String tranId,String objName,UserInfoBean userInfo)
	{
		try
		{
			// Example: user "U1", editor "E5", object "sorder" and transaction "S001" store the
			// key "U1~E5" with the value "sorder~S001".
			String pendingWrkflwMapKey  = userId + "~" + editorId;
			String pendingWrkflwMapValue = objName + "~" + tranId;
			Map<String,String> pendingWrkflwMap = new HashMap<String,String>();
			// Nothing is registered unless some other code has already put pendingWrkflwMap into
			// the context; in that case the method only logs.
			if(servletContext.getAttribute("pendingWrkflwMap") != null)
			{
				pendingWrkflwMap = (Map<String,String>) servletContext.getAttribute("pendingWrkflwMap");
				if(pendingWrkflwMap != null)
				{
					pendingWrkflwMap.put(pendingWrkflwMapKey, pendingWrkflwMapValue);
				}
				AppConnectParm appConnect = new AppConnectParm();			
				Properties p = appConnect.getProperty();
				InitialContext ctx = new InitialContext(p);
				E12FollowUpActionEJB followUpActionLocal = new E12FollowUpActionEJB();
				// The follow-up EJB gets the same key and the servlet context, where the map entry
				// it refers to was just stored.
				followUpActionLocal.followUpAction(pendingWrkflwMapKey, servletContext, userInfo);
			}
			BaseLogger.log("3",userInfo, editorId, "pendingWrkflwMap - "+servletContext.getAttribute("pendingWrkflwMap"));
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo, editorId, "Exception - "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a JNDI context from the AppConnectParm properties; an ITMException is rethrown as it
	 * is, and any other exception is wrapped in an ITMException.
	 */
	private InitialContext getInitialContext() throws ITMException
	{
		InitialContext ctx = null;
		try
		{
			BaseLogger.log("3",null,null,"In try block of NotificationScheduleJB:getInitialContext Method.");
			AppConnectParm appConnect = new AppConnectParm();
			Properties properties = null;
			properties = appConnect.getProperty();
			ctx = new InitialContext(properties);
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0",null,null,"ITMException : getInitialContext : "+itme.getMessage());
			throw itme;
		}		
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception : getInitialContext : "+e.getMessage());
			throw new ITMException(e);
		}
		return ctx;
	}
}
