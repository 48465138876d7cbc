/*
 * Builds the XML list of toolbar actions a user may run on a window object for one form context.
 * getFilteredActions asks getAllActionsString for every OBJ_ACTIONS entry the user's profile
 * rights allow, each with its service endpoint resolved. It parses that string into a DOM and
 * copies into a new ACTIONS document the entries that suit the context, adding generated View,
 * Process and Delete actions. getAllActionsString and getViewActionForProcess each open their own
 * connection to the user's transaction database and close it in a finally block. getContextSize
 * counts forms through a DBAccessEJB. Failures reach callers as ITMException.
 */
package ibase.webitm.ejb;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves both the local and the remote view; the only field written by its methods is ejbObj,
 * which is replaced with a new DBAccessEJB on each lookup rather than kept between calls.
 */
@Stateless
public class ITMActionsEJB implements ITMActionsRemote,ITMActionsLocal 
{
	SessionContext cSessionContext;
	String actionStr = "";
	/**
	 * Set to a new DBAccessEJB by getAllActionsString and by getContextSize; only getContextSize
	 * calls through it.
	 */
	public DBAccessLocal ejbObj = null;
	
	@Resource
	private SessionContext sessionContext;
	public void ejbCreate(){	}
	public void ejbRemove(){	}
	public void ejbActivate(){	}
	public void ejbPassivate(){	}

	
	/**
	 * The profileId and userLevel arguments are overwritten with the values held in userInfo, so
	 * what callers pass for them has no effect.
	 */
	public String getFilteredActions(String objName, String objContext, String editFlag, String profileId, String userLevel, String objType, UserInfoBean userInfo) throws RemoteException,ITMException
	{
		// Stays empty when objContext is 0, because the whole filtering branch is then skipped.
		String filteredActionStr = "";
		try
		{
			//Getting Profile from UserInfoBean
			profileId = userInfo.getProfileId();
			//Getting User Level from UserInfoBean
			userLevel = userInfo.getUserLevel();
			//Fetching the records here for the particular context and also fetching the records for the other actions(A,E,D)
			// for which the Rights are defined by User
			
			getContextSize(objName,userInfo);
			// Every action the user's rights allow for the object, across all forms, before any
			// filtering by context.
			String actionXmlStr = getAllActionsString(objName,profileId,userLevel,userInfo);
			String transDB = null;
			
			E12GenericUtility genericUtility = new E12GenericUtility();
			Document allActionDom = genericUtility.parseString(actionXmlStr);
			// Output document; if nothing is appended below, only this empty root is serialized.
			Document filteredDom = genericUtility.parseString("<ACTIONS></ACTIONS>");
			//Filtering here for the A,E,D pertaining to the Current Context
				if(Integer.parseInt(objContext) != 0)
				{
				NodeList actnNodeChildList = allActionDom.getElementsByTagName("action");
				int noOfActions = actnNodeChildList.getLength();
				
				BaseLogger.log("3", userInfo, null,"No. of Actions in All Action Dom :[" + noOfActions + "]");
				ArrayList selectedNodesList = new ArrayList();
				// Position in selectedNodesList of the last A, E, D and (for processes) S action
				// seen; -1 means none, and a later duplicate overwrites the earlier index.
				int addIndex = -1;
				int editIndex = -1;
				int delIndex = -1;
				int saveIndex = -1;
				//Iterating through the nodes to fetch the records for the current context and building an ArrayList
				//having the Selected Nodes as per Context i.e. records required for current window
				for(int actCtr  = 0; actCtr < noOfActions; actCtr++)
				{
					Node currActionNode = actnNodeChildList.item(actCtr);
					if(currActionNode != null)
					{
						// Both attributes are read without a null check; getAllActionsString
						// writes them on every action, so any other source of this XML must supply
						// them too.
						String valActionObjContext = currActionNode.getAttributes().getNamedItem("obj_context").getNodeValue();
						String valActionId = currActionNode.getAttributes().getNamedItem("id").getNodeValue();
						// A, E and D are kept whatever their obj_context, so the tab branch can
						// find them by index; S is kept this way only for process objects (objType
						// P).
						if(valActionId.equalsIgnoreCase("A"))
						{
							selectedNodesList.add(currActionNode);
							addIndex = selectedNodesList.size() - 1;
						}
						else if(valActionId.equalsIgnoreCase("E"))
						{
							selectedNodesList.add(currActionNode);
							editIndex = selectedNodesList.size() - 1;
						}
						else if(valActionId.equalsIgnoreCase("D"))
						{
							selectedNodesList.add(currActionNode);
							delIndex = selectedNodesList.size() - 1;
						}
						else if(valActionId.equalsIgnoreCase("S") && objType.equalsIgnoreCase("P"))
						{
							selectedNodesList.add(currActionNode);
							saveIndex = selectedNodesList.size() - 1;
						}
						 else if("V".equalsIgnoreCase(editFlag))
						{
							continue;
						}
					 else if(objContext.equals(valActionObjContext))
						{
							selectedNodesList.add(currActionNode);
						} 
					}
				}
				
				BaseLogger.log("3", userInfo, null,"addIndex :[" + addIndex + "] editIndex :[" + editIndex + "]");
				BaseLogger.log("3", userInfo, null,"selectedNodesList :" + selectedNodesList);
				
				// Reused for each generated action, so a fresh element must be created after one
				// is appended, before attributes are set for the next.
				Element viewElement = null;
				Element serviceCodeElement = null;
				//Adding the actions required in master window. This is on basis of the parse int of the obj_context 
				//provided by user
				if(Integer.parseInt(objContext) == 1)
				{
					//For Process Maintenance Window
					if(objType.equalsIgnoreCase("P"))
					{
						// Created up front; when no View action is added they are used directly
						// for the Process action below.
						viewElement = filteredDom.createElement("action");
						serviceCodeElement = filteredDom.createElement("service_code");
						// Separate check of OBJ_ACTIONS: a V row for the object, whatever the
						// user's rights, adds a G action titled View ahead of Process.
						boolean isViewAction = getViewActionForProcess(objName, userInfo);
						
						//If View Rights defined for the Process then Adding view Action to the Process
						if(isViewAction)
						{
							viewElement.setAttribute("id", "G");
							viewElement.setAttribute("enabled", "1");
							viewElement.setAttribute("title", "View");
							viewElement.setAttribute("interactive", "a");
							viewElement.setAttribute("image", "vdata~normal.gif");
							viewElement.setAttribute("action_type", "S");
							viewElement.setAttribute("obj_context", "1");
							viewElement.setAttribute("service_handler", "0");
							viewElement.setAttribute("placement", "0");

							serviceCodeElement.setAttribute("cmpType","");
							serviceCodeElement.setAttribute("cmpName","");
							serviceCodeElement.setAttribute("metName","");
							serviceCodeElement.setAttribute("cmpType","");
							serviceCodeElement.setAttribute("argVal","");

							// For generated actions the CDATA holds a short code instead of a URL:
							// V for view here, P for process below.
							serviceCodeElement.appendChild(filteredDom.createCDATASection("V"));
							viewElement.appendChild(serviceCodeElement);
							filteredDom.getDocumentElement().appendChild(viewElement);
							
							// New elements so the Process settings do not overwrite the View
							// element already attached to the document.
							viewElement = filteredDom.createElement("action");
							serviceCodeElement = filteredDom.createElement("service_code");
						}
						// Every process master window gets this Process action (id P), whether or
						// not View was added.
						viewElement.setAttribute("id", "P");
						viewElement.setAttribute("enabled", "1");
						viewElement.setAttribute("title", "process");
						viewElement.setAttribute("interactive", "a");  
						viewElement.setAttribute("image", "process~normal.gif");
						viewElement.setAttribute("action_type", "S");
						viewElement.setAttribute("obj_context", "1");
						viewElement.setAttribute("service_handler", "0");
						viewElement.setAttribute("placement", "0");
						
						serviceCodeElement.setAttribute("cmpType","");
						serviceCodeElement.setAttribute("cmpName","");
						serviceCodeElement.setAttribute("metName","");
						serviceCodeElement.setAttribute("cmpType","");
						serviceCodeElement.setAttribute("argVal","");
						
						serviceCodeElement.appendChild(filteredDom.createCDATASection("P"));
						viewElement.appendChild(serviceCodeElement);
						filteredDom.getDocumentElement().appendChild(viewElement);
					}
					//For all windows except for Process Maintenance Windows. Adding view Action
					else
					{
						// Non-process master windows get one generated View action (id V); the
						// selected nodes follow it in the final loop.
						viewElement = filteredDom.createElement("action");
						viewElement.setAttribute("id", "V");
						viewElement.setAttribute("enabled", "1");
						viewElement.setAttribute("title", "View");
						viewElement.setAttribute("interactive", "a");
						viewElement.setAttribute("image", "vdata~normal.gif");
						viewElement.setAttribute("action_type", "S");
						viewElement.setAttribute("obj_context", "1");
						viewElement.setAttribute("service_handler", "0");
						viewElement.setAttribute("placement", "0");

						serviceCodeElement = filteredDom.createElement("service_code");
						serviceCodeElement.setAttribute("cmpType","");
						serviceCodeElement.setAttribute("cmpName","");
						serviceCodeElement.setAttribute("metName","");
						serviceCodeElement.setAttribute("cmpType","");
						serviceCodeElement.setAttribute("argVal","");

						serviceCodeElement.appendChild(filteredDom.createCDATASection("V"));
						viewElement.appendChild(serviceCodeElement);
						filteredDom.getDocumentElement().appendChild(viewElement);
					}
				}
				else if(!"V".equalsIgnoreCase(editFlag))
				{
					//For Tab Windows Adding the Add(A) action and the Delete(D) action
					if(addIndex != -1 || editIndex != -1 || delIndex != -1)
					{
						//Adding Node for Add(A) if index not equals -1 initialised earlier
						if(addIndex != -1)
						{
							// The Add node is reused with its obj_context overwritten in
							// allActionDom to the current context before it is imported.
							Node toAppendNode = (Node)selectedNodesList.get(addIndex);
							((Element)toAppendNode).setAttribute("obj_context", objContext);
							Node importedNode = filteredDom.importNode(toAppendNode, true);
							filteredDom.getDocumentElement().appendChild(importedNode);
						}
						//Adding Node for Delete(D)
						viewElement = filteredDom.createElement("action");
						// A Delete action is generated whenever any of A, E or D is present, even
						// if D is not among the user's rights, so an E alone yields just this D.
						// Its service_code carries no CDATA text.
						serviceCodeElement = filteredDom.createElement("service_code");
						viewElement.setAttribute("id", "D");
						viewElement.setAttribute("enabled", "1");
						viewElement.setAttribute("title", "delete");  
						viewElement.setAttribute("interactive", "a");
						viewElement.setAttribute("image", "delete~normal.gif");
						viewElement.setAttribute("action_type", "S");
						viewElement.setAttribute("obj_context", objContext);
						viewElement.setAttribute("service_handler", "0");
						viewElement.setAttribute("placement", "0");
					
						serviceCodeElement.setAttribute("cmpType","");
						serviceCodeElement.setAttribute("cmpName","");
						serviceCodeElement.setAttribute("metName","");
						serviceCodeElement.setAttribute("cmpType","");
						serviceCodeElement.setAttribute("argVal","");
					
						viewElement.appendChild(serviceCodeElement);
						filteredDom.getDocumentElement().appendChild(viewElement);
					}
				}
				// Copies in list order. On context 1 every selected node is copied, so A, E and D
				// follow the generated actions. Elsewhere the indexed A, E and D are skipped, Add
				// having been copied above. Example: context 2, edit mode, actions A(form 1),
				// E(form 1), X(form 2): selected is [A, E, X], addIndex 0, editIndex 1, output is
				// A (context 2), D, X.
				int noOfSelNodes = selectedNodesList.size();
				//Adding the Records present in selectedNodesList to the final dom
				for(int selActCtr = 0; selActCtr < noOfSelNodes; selActCtr++)
				{
					// In view mode on a context other than 1, nothing was added above, and the
					// indexed A, E and D entries are still skipped here.
					if(Integer.parseInt(objContext) == 1 || (selActCtr != addIndex && selActCtr != editIndex && selActCtr != delIndex))
					{
						Node toAppendNode = (Node)selectedNodesList.get(selActCtr);
						Node importedNode = filteredDom.importNode(toAppendNode, true);
							filteredDom.getDocumentElement().appendChild(importedNode);
					}
				}
				
				filteredActionStr = genericUtility.serializeDom(filteredDom);
			}
		}
		catch(ITMException itme)
		{
			// An ITMException from a helper passes through unchanged; any other exception, such as
			// NumberFormatException from a non-numeric objContext, is printed and wrapped.
			throw itme;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new ITMException(e);
		}
		BaseLogger.log("2", userInfo, null,"Returning Filtered Action String :[" + filteredActionStr + "]");
		return filteredActionStr;
	}
	
	/**
	 * This function is called to generate the Action String.
	 * @param objName
	 * @return actionStr
	 */
	private String getAllActionsString(String objName, String profileID, String userLevel, UserInfoBean userInfo) throws ITMException
	{
		Connection mConnection = null;
		PreparedStatement mStmt = null;
		ResultSet mRs = null;
		// Each path that returns closes this root, including the one with no rights, which returns
		// just an empty ACTIONS element.
		StringBuffer allActStrBuff = new StringBuffer("<ACTIONS>");
		String mQuery = null;
		String mQuery1= null;
		String strRights = "";
		String compName= "";	
		String compType = "";	
		String methodName = "";
		String transDB = "";
		boolean isSysTypeOverwritten = false;
		
		try
		{
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			new InitialContext(p);
			ejbObj = new DBAccessEJB();

			transDB = userInfo.getTransDB();
			ConnDriver mConnDriver=new ConnDriver();
			// Connection to the user's transaction database; the finally block closes it together
			// with mStmt.
			mConnection=mConnDriver.getConnectDB(transDB);

			// OBJ_FORMS is looked up by window name, which is the object name prefixed with w_,
			// e.g. sorder becomes w_sorder.
			String winName = "w_" + objName.trim();
			String noOfForms = "";
			// Highest form number of the window; no row or a NULL maximum leaves noOfForms empty
			// and totForms 0.
			mStmt = mConnection.prepareStatement("SELECT max(CAST(form_no AS INT)) FROM OBJ_FORMS WHERE win_name = ?");
			mStmt.setString(1, winName);
			mRs = mStmt.executeQuery();
			if(mRs.next())
			{
				noOfForms = mRs.getString(1);
				if(noOfForms == null)
				{
					noOfForms = "";
				}
				noOfForms = noOfForms.trim();
			}
			mRs.close();
			mStmt.close();
			mStmt = null;
			int totForms = 0;
			if(!"".equalsIgnoreCase(noOfForms))
			{
				totForms = Integer.parseInt(noOfForms);
			}
			BaseLogger.log("3", userInfo, null,"noOfForms [" + noOfForms + "] totForms [" + totForms + "]");

			// Any level other than 0 concatenates the RIGHTS of every matching row, e.g. rows AE
			// and D give AED; level 0 gets * instead.
			if("0".equals(userLevel) == false)
			{
			   mQuery1 = "SELECT RIGHTS FROM USER_RIGHTS WHERE PROFILE_ID IN "+ E12GenericUtility.getFormattedProfileId(profileID) +" AND OBJ_NAME = ?";
			   mStmt = mConnection.prepareStatement(mQuery1);
			   mStmt.setString(1, objName);
			   mRs = mStmt.executeQuery();
			   while( mRs.next() )
			   	strRights = strRights + mRs.getString("RIGHTS");
			   mRs.close();
			   mStmt.close();
			   mStmt = null;
			}
			else //User level 0 gets all rights
				strRights = "*";
				
			// With no rights at all the action query is skipped.
			if(strRights != null && strRights.length() > 0)
			{
				// Add or Edit implies Save: AE becomes AES. A string that already holds S, or that
				// is just *, stays as it is.
				if((strRights.indexOf("A") != -1 || strRights.indexOf("E") != -1) && strRights.indexOf("S") == -1)
					strRights = strRights + "S";
				
				// The ACTION_TYPE then LINE_NO order fixes the order of actions in the XML, and so
				// in the filtered output.
				mQuery = "SELECT FORM_NO, RIGHTS_CHAR, TITLE, INTERACTIVE, SERVICE_CODE, IMAGE, SERVICE_HANDLER, PLACEMENT, ACTION_TYPE FROM OBJ_ACTIONS WHERE OBJ_NAME=? ORDER BY ACTION_TYPE, LINE_NO ";
				
				mStmt = mConnection.prepareStatement(mQuery);
				mStmt.setString(1, objName);
				mRs = mStmt.executeQuery();
				while(mRs.next())
				{
					String formNo = mRs.getString("FORM_NO");
					String rightsChar = mRs.getString("RIGHTS_CHAR");
					String title = mRs.getString("TITLE");
					String interactive = mRs.getString("INTERACTIVE");
					String serviceCode = mRs.getString("SERVICE_CODE");
					String image = mRs.getString("IMAGE");
					String serviceHandler = mRs.getString("SERVICE_HANDLER");
					String placement = mRs.getString("PLACEMENT");
					String actionType = mRs.getString("ACTION_TYPE");
					
					// A null value or the literal text NULL becomes 0 for both fields.
					serviceHandler = (serviceHandler == null || "NULL".equalsIgnoreCase(serviceHandler))?"0":serviceHandler;
					placement = (placement == null || "NULL".equalsIgnoreCase(placement))?"0":placement;
					
					PreparedStatement stmt = null;
					ResultSet rs = null;
					String query = "";
					String argValue = ""; 
					//To check The no. of forms defined in OBJ_FORMS.
					//If proper no. of forms actions are defined then display them
					//Otherwise dont display them as they may stray
					int currentForm = Integer.parseInt(formNo);
					// Actions on forms past the highest form in OBJ_FORMS are dropped; with
					// totForms 0 only form_no 0 or below remains. A null or non-numeric FORM_NO
					// fails parseInt just above and aborts the whole call.
					if(currentForm <= totForms)
					{	
							// Handlers 1 and 2 resolve the action's event code through
							// SYSTEM_EVENTS to a component, a method and a service URI.
							if(serviceHandler != null && (serviceHandler.equals("1") || serviceHandler.equals("2")))
							{
							    if(serviceCode != null && serviceCode.length() > 0)
								query = "SELECT A.COMP_TYPE, A.COMP_NAME, B.SERVICE_URI, B.METHOD_NAME FROM SYSTEM_EVENTS A, SYSTEM_EVENT_SERVICES B WHERE A.SERVICE_CODE=B.SERVICE_CODE AND A.OBJ_NAME=? AND A.EVENT_CODE=?";									
								else
									throw new Exception("Invalid Service Code :[" + serviceCode + "] in OBJ_ACTIONS Cannot be empty");
								
								stmt = mConnection.prepareStatement(query);
								stmt.setString(1, objName);
								// The event code is bound here, before serviceCode is overwritten
								// by the URI read below.
								stmt.setString(2, serviceCode);
								rs = stmt.executeQuery();
								// When several rows match, the last row's values win; with no row,
								// serviceCode stays the event code from OBJ_ACTIONS.
								while(rs.next())
								{	 
									compType = rs.getString("COMP_TYPE"); 
									compName = rs.getString("COMP_NAME"); 
									serviceCode = rs.getString("SERVICE_URI");
									methodName = rs.getString("METHOD_NAME");
									
								}
								//Releasing resources here
								if(rs != null)
								{
									rs.close();
									rs = null;
								}
								if(stmt != null)
								{
									stmt.close();
									stmt = null;
								}
								if(serviceCode != null && serviceCode.length() > 0)
								{
									//Getting TOMCAT_HOME Path and appending to the jsp name
									//If style is http then we need not add the tomcat_home path else we need as it is local
									if(!serviceCode.startsWith("http"))
									{//If service code is local, then append TOMCAT_HOME
										// A URI not starting with http is taken as a local path
										// under TOMCAT_HOME, which setIBASEHOME fills in when it
										// is still empty.
										if(CommonConstants.TOMCAT_HOME ==null || CommonConstants.TOMCAT_HOME.length() == 0)
										{
											CommonConstants.setIBASEHOME();
										}
										//If it has a jsp transfer it from webitm jsp
										if(serviceCode.indexOf(".jsp") > 0)
										{
											// order.jsp becomes
											// TOMCAT_HOME/ibase/webitm/jsp/order.jsp, a jsp name
											// that also contains .asmx is left unchanged, and any
											// other path is appended straight to TOMCAT_HOME. The
											// test indexOf > 0 means a name beginning with .jsp
											// takes the non-jsp path.
											if(!serviceCode.contains(".asmx"))
												serviceCode = CommonConstants.TOMCAT_HOME + "/ibase/" + "webitm" + "/jsp/" + serviceCode;
										}
										else
										{
											serviceCode = CommonConstants.TOMCAT_HOME + serviceCode;
										}
									}
								}
								else
									throw new Exception("Invalid Service Code :[" + serviceCode + "] in SYSTEM_EVENT_SERVICES Cannot be empty");
							}
							//Service Handler 5: fetching the fixed argument value of the service
							else if(serviceHandler != null && serviceHandler.equals("5"))	
							{
								// Handler 5 puts the first fixed-mode (F) argument value of the
								// event's service into argValue; serviceCode stays the event code.
								if(serviceCode != null && serviceCode.length() > 0)
									query = "SELECT B.ARG_VALUE FROM SYSTEM_EVENTS A, SYSTEM_SERVICE_ARGS B WHERE A.SERVICE_CODE=B.SERVICE_CODE AND A.OBJ_NAME=? AND A.EVENT_CODE=? AND B.ARG_MODE='F'";
								else
									throw new Exception("Invalid Service Code :[" + serviceCode + "] in OBJ_ACTIONS Cannot be empty");
								
								stmt = mConnection.prepareStatement(query);
								stmt.setString(1, objName);
								stmt.setString(2, serviceCode);
								rs = stmt.executeQuery();
								if(rs.next())
								{
									argValue = rs.getString("ARG_VALUE");
								}
								rs.close();
								stmt.close();
							}
						// Emitted only if RIGHTS_CHAR occurs in the rights string or the rights
						// include *, so with AES an X action is skipped. Type S actions are tagged
						// context 1, all others their form number.
						if((strRights.indexOf(rightsChar) != -1 || strRights.indexOf("*") != -1)) 
						{	//Rights defined by user. Only these have to be displayed 
							// Title and image are escaped before being concatenated into the XML, so
							// they parse cleanly in getFilteredActions.
							allActStrBuff.append("\n<action id='"+rightsChar+"'" 
												 + " enabled='1'" 
												 + " title ='"+E12GenericUtility.escapeXml(title)+"'"
												 + " interactive='"+interactive+"'"
												 + " image='"+E12GenericUtility.escapeXml(image)+"'"
												 + " action_type='"+actionType+"'"
												 + " obj_context='"+(actionType.equalsIgnoreCase("S")? "1" : formNo)+"'"
												 + " service_handler='" + serviceHandler + "'"
												 + " placement='" + placement + "'>");
							// cmpType, cmpName and metName hold the values of the latest handler 1
							// or 2 lookup and argVal the handler 5 value; the CDATA holds the
							// resolved URI or the raw event code.
							allActStrBuff.append("<service_code cmpType='" + compType + "' cmpName='" + compName + "' metName='" + methodName + "' argVal='" + argValue + "'><![CDATA["+serviceCode+"]]></service_code>");
							allActStrBuff.append("</action>");	
						}
					}
				}
				mRs.close();
				mStmt.close();
				mStmt = null;
				allActStrBuff.append("\n</ACTIONS>");
			}
			else
			{
				allActStrBuff.append("\n</ACTIONS>");
				BaseLogger.log("3", userInfo, null,"No rights defined for profileID [" + profileID +"] for OBJ_NAME ["+ objName +"]");
			}
		}
		catch(ITMException itme)
		{
			System.err.println("ITMException: ITMActionsEJB: getAllActionsString:");
			throw itme;
		}
		catch(Exception e)
		{
			System.err.println("Exception: ITMActionsEJB: getAllActionsString:"+e);
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				// A failure while closing is wrapped as well, and then no result is returned.
				if( mConnection!=null )
				{
					if( mStmt!=null )
					{
						mStmt.close();
						mStmt = null;
					}
					mConnection.close();
					mConnection = null;
				}
			}
			catch(Exception e)
			{
				System.err.println("Exception: DBAccess: getAllActionsString \n" + e);
				throw new ITMException(e);
			}
		}
		return allActStrBuff.toString();
	}//End of getAllActionsString 
	
	//Checks whether a View (V) action is defined in OBJ_ACTIONS for the object
	 private boolean getViewActionForProcess(String objName, UserInfoBean userInfo)throws ITMException
	{
		Connection mConnection = null;
		PreparedStatement mStmt = null;
		ResultSet mRs = null;
		String mQuery = null;
		boolean isViewAction = false;
		String transDB = null;
		
		try
		{
			// Opens its own connection, separate from the one used by getAllActionsString.
			transDB = userInfo.getTransDB();
			ConnDriver mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB(transDB);
			mQuery = "SELECT RIGHTS_CHAR FROM OBJ_ACTIONS WHERE OBJ_NAME=? ORDER BY LINE_NO ";
			mStmt = mConnection.prepareStatement(mQuery);
			mStmt.setString(1, objName);
			mRs = mStmt.executeQuery();
			// Reads every row instead of stopping at the first V; the user's rights are not
			// consulted, and a row with a null RIGHTS_CHAR fails the call.
			while(mRs.next())
			{
				if(mRs.getString("RIGHTS_CHAR").equalsIgnoreCase("V"))
					isViewAction = true;
			}
			mRs.close();
			mRs = null;
			mStmt.close();
			mStmt = null;
		}
		catch(ITMException itme)
		{
			System.err.println("ITMException: ITMActionsEJB: getViewActionForProcess:");
			throw itme;
		}
		catch(Exception e)
		{
			System.err.println("Exception: ITMActionsEJB: getViewActionForProcess:"+e);
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if( mConnection!=null )
				{
					if( mStmt!=null )
					{
						mStmt.close();
						mStmt = null;
					}
					mConnection.close();
					mConnection = null;
				}
			}
			catch(Exception e)
			{
				System.err.println("Exception: DBAccess: getViewActionForProcess \n" + e);
				throw new ITMException(e);
			}
		}
		System.err.println("getViewActionForProcess:: isViewAction::[" + isViewAction+ "]");
		return isViewAction;
	}
	
	 /**
		* Returns the number of forms defined for the object.
		* @param objName
		* @return noOfForms
		*/
	public int getContextSize(String objName, UserInfoBean userInfo) throws ITMException
	{
		BaseLogger.log("2", userInfo, null,"Getting Context size for objName :[" + objName + "]");
	
		int noOfForms = 0;
		try
		{
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			new InitialContext(p);
			ejbObj = new DBAccessEJB();
			// The count is the number of entries getObjFormsDetailList returns; getFilteredActions
			// calls this first, so a failed lookup here aborts the filtering.
			ArrayList objFormsDetailList = ejbObj.getObjFormsDetailList(objName, userInfo); 
			noOfForms = objFormsDetailList.size();
		}
		catch(ITMException itme)
		{
			throw itme;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new ITMException(e);
		}
		BaseLogger.log("2", userInfo, null,"Returning Context size for objName :[" + objName + "] noOfForms :[" + noOfForms + "]");
		return noOfForms;
	}
}
