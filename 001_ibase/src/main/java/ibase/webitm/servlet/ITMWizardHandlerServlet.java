/*
 * Runs a multi-step wizard whose state lives in the HTTP session, and returns each step's HTML.
 * The first request for an OBJ_NAME creates an ITMWizardBean, stores it under a random editor id
 * and asks it for default data. Each later request is turned by createDataArrayList into two XML
 * documents, one with every posted row and one with only the selected rows, and these go to the
 * bean's "pre_navigate" event. A reset, a "previous" from form 2, or a finish that returns no
 * error drops the two session entries and redirects. The session keys WIZARD_BEAN_ID_<objName> →
 * editorId and WIZARD_BEAN_<editorId> → bean are always set and removed as a pair.
 */
package ibase.webitm.servlet;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.wiz.ITMWizardBean;
import ibase.webitm.utility.ITMException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no fields of its own: every piece of wizard state is read from and written to the session,
 * so one servlet instance serves all users.
 */
public class ITMWizardHandlerServlet extends HttpServlet
{
	/**
	 * GET requests go through the same path as POST, so wizard steps can arrive by either method.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		doPost(request, response);
	}

	/**
	 * Handles one wizard step. If anything throws, the normal HTML response is replaced by the
	 * exception message as plain text.
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		BaseLogger.log("2", null, null, "XXXXXXXXXXXX ENTER - ITMWizardHandlerServlet  XXXXXXXXXXXXXXXX");
		ITMWizardBean itmWizardBean=null;
		try
		{			
			BaseLogger.log("3",null,null," ITMWizardHandlerServlet :: CommonConstants.ENCODING ["+ CommonConstants.ENCODING + "]");
			// Must run before the first getParameter call, because the container decodes
			// parameters only once and would otherwise use its default charset.
			request.setCharacterEncoding(CommonConstants.ENCODING);
			String htmlData = "", tranID = "";
			//Check user session info...
			UserInfoBean	userInfo		= (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			// With no USER_INFO in the session no wizard work is done, and the response body
			// becomes the localized not-logged-in message.
			if(userInfo != null)
			{
			String	userLangauge	= userInfo.getUserLanguage();
			response.setHeader("Content-Language", userLangauge);
			// Both branches declare UTF-8, because the else branch only runs when ENCODING equals
			// "UTF-8" ignoring case.
			if(!"UTF-8".equalsIgnoreCase(CommonConstants.ENCODING))
			{
				response.setContentType("text/html; charset=UTF-8");
			}
			else
			{
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);	
			}
			String editFlag = E12GenericUtility.checkNull(request.getParameter("EDIT_FLAG"));
			BaseLogger.log("3", userInfo, null, " 02112022-65 editFlag ["+ editFlag + "]");
			String objName= request.getParameter("OBJ_NAME");
			String formNo = request.getParameter("FORM_NO");
			String action = request.getParameter("action");
			String formType = request.getParameter("formType");
			String forceSave = request.getParameter("forceSave");
			BaseLogger.log("3", userInfo, null, " objName ["+ objName+"] formNo ["+ formNo+"] action ["+ action + "] formType ["+ formType+"] forceSave ["+ forceSave+"]");
			// Null when no wizard is open for this object name. The lookup below then misses and
			// the create branch runs.
			String editorId = (String) request.getSession().getAttribute("WIZARD_BEAN_ID_" + objName);
			BaseLogger.log("3", userInfo, editorId, " ITMWizardHandlerServlet :: editorId["	+ editorId + "], action=[" + action + "]");
			if (request.getSession().getAttribute("WIZARD_BEAN_" + editorId) != null)
			{
				BaseLogger.log("3", userInfo, editorId," wizard object found....");
				itmWizardBean = (ITMWizardBean) request.getSession().getAttribute("WIZARD_BEAN_" + editorId);
				itmWizardBean.setUserInfo(userInfo);
				// Condition added for resetting wizard by removing session object for that particular wizard.
				if(("previous".equalsIgnoreCase(action) && "2".equalsIgnoreCase(formNo)) || ("reset".equalsIgnoreCase(action)))
				{
					BaseLogger.log("3", userInfo, editorId,"Removing the bean.......");
					itmWizardBean.remove();
					itmWizardBean=null;
					request.getSession().removeAttribute("WIZARD_BEAN_" + editorId);
					request.getSession().removeAttribute("WIZARD_BEAN_ID_"+objName);
					response.sendRedirect("/ibase/webitm/jsp/E12WizardPage.jsp?OBJ_NAME=" + objName+"&EDITOR_ID="+ editorId);
				}
				long startTime = System.currentTimeMillis();
				// Holds either two XML strings (all rows first, selected rows second) or nothing
				// when no usable DetailN parameters were posted.
				ArrayList dataArrayList = createDataArrayList(request, formNo, objName);
				BaseLogger.log("3", userInfo, editorId,"Time Taken [" + (System.currentTimeMillis() - startTime) + "]");
				String transDB = userInfo.getTransDB();
				if(itmWizardBean != null)
				{
					// A transaction database counts as set only when it is non-null and, once
					// trimmed, is neither empty nor the literal text "null". Only then is the
					// overload that also takes userInfo used.
					if (transDB != null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length() > 0)
					{	
						BaseLogger.log("3", userInfo, editorId,"pre navigate for transDB");
						htmlData = itmWizardBean.callEventManager("pre_navigate", formNo,"", dataArrayList, action, formType, forceSave,tranID, userInfo, editFlag);
					}else{
						htmlData = itmWizardBean.callEventManager("pre_navigate", formNo,"", dataArrayList, action, formType, forceSave,tranID, editFlag);
					}
				}
				// Finish is accepted only when the returned HTML contains neither "Error Found"
				// nor "Message". Otherwise that HTML is sent back and the wizard stays on its
				// current step.
				if ("finish".equalsIgnoreCase(action) && (htmlData.indexOf("Error Found") == -1 && htmlData.indexOf("Message") == -1))
				{
					BaseLogger.log("3", userInfo, editorId," Calling Finish From Server ");
					// Form 1's XML and the message arguments must be read before remove(), because
					// the bean is discarded right after.
					String formXMLData=itmWizardBean.getFormXmlData("1");
					// event_date and sales_pers are passed on to E12WizardSuccessPage
					String event_date = "";
					String sales_pers = "";
					Document dom=null;
					if(formXMLData != null &&  formXMLData.trim().length() > 0)
					{
						E12GenericUtility genericUtility = new E12GenericUtility();
						dom = genericUtility.parseString(formXMLData);
						// Only the first Detail1 element is read. If there is none, both values
						// stay empty strings.
						NodeList parentNodeList = dom.getElementsByTagName("Detail1");
						if(parentNodeList.getLength() > 0) {
							Node parentNode = parentNodeList.item(0);
							event_date = genericUtility.getColumnValueFromNode("event_date", parentNode);
							sales_pers = genericUtility.getColumnValueFromNode("sales_pers", parentNode);
						}
					}
					// Returns "&field=value" pairs that are appended straight after OBJ_NAME. If
					// it throws, the bean is not removed and the exception is sent as the response
					// text.
					String queryStr=getMessageArgumentsVals(objName,itmWizardBean);
					itmWizardBean.remove();
					itmWizardBean=null;
					request.getSession().removeAttribute("WIZARD_BEAN_" + editorId);
					request.getSession().removeAttribute("WIZARD_BEAN_ID_" + objName);
					BaseLogger.log("3", userInfo, editorId,"queryStr["+queryStr+"]");
					// EDITOR_ID carries the id whose session entries were just removed.
					response.sendRedirect("/ibase/webitm/jsp/E12WizardSuccessPage.jsp?OBJ_NAME=" + objName+queryStr + "&EVENT_DATE="+event_date+"&SALES_PERS="+sales_pers + "&EDITOR_ID="+editorId);
				}
			}
			else
			{
				BaseLogger.log("3", userInfo, editorId," Creating new wizard bean ");
				// Only the bean and the session are passed here. The id generated below links the
				// bean to this object name.
				itmWizardBean = new ITMWizardBean(objName,request.getSession());
				// A new editor id is generated on this path, so each wizard's bean is stored under
				// its own key.
				editorId = UUID.randomUUID().toString();
				request.getSession().setAttribute("WIZARD_BEAN_ID_" + objName, editorId);
				request.getSession().setAttribute("WIZARD_BEAN_" + editorId, itmWizardBean);
				String transDB = userInfo.getTransDB();
				if (transDB!= null && !"null".equalsIgnoreCase(transDB.trim()) && transDB.trim().length() > 0)
				{	
					BaseLogger.log("3", userInfo, editorId,"default_data_wiz for transDB");
					// The first call of a wizard passes no form data and no action, and asks for
					// the default data.
					htmlData = itmWizardBean.callEventManager("default_data_wiz", formNo, "",null, null, formType,forceSave,tranID, userInfo, editFlag);
				}else{
					htmlData = itmWizardBean.callEventManager("default_data_wiz", formNo, "",null, null, formType,forceSave,tranID, editFlag);
				}
			}
			}else{
				htmlData = Messages.getString("ITMWizardHandlerServlet_notLoggedIn") + "\n" + Messages.getString("ITMWizardHandlerServlet_pleaseReLogin");
			}
			// Repeated here so the not-logged-in path, which skipped the first setting, also gets
			// a content type.
			if(!"UTF-8".equalsIgnoreCase(CommonConstants.ENCODING))
			{
				response.setContentType("text/html; charset=UTF-8");
			}
			else
			{
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);	
			}
			BaseLogger.log("3", userInfo, null, "request.getCharacterEncoding() [" + request.getCharacterEncoding() + "]");
			BaseLogger.log("3", userInfo, null, "response.getCharacterEncoding() [" + response.getCharacterEncoding() + "]");
			OutputStream outStream = response.getOutputStream();
			// The HTML is encoded in ENCODING, the same charset used to decode the request.
			outStream.write(htmlData.getBytes(CommonConstants.ENCODING));
			outStream.flush();
			outStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				// Uses the platform default charset. If the message is null, getBytes throws, the
				// inner catch only prints the trace, and nothing is written.
				byte[] returnData = e.getMessage().getBytes();
				response.setBufferSize(returnData.length);
				response.setContentType("text/plain; charset=" + CommonConstants.ENCODING);
				OutputStream outStream = response.getOutputStream();	
				outStream.write(returnData);
				outStream.flush();
				outStream.close();
			} catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
	} // end doPost	

	/**
	 * Extracts the text inside <description>: it cuts from "<description>" to "</description>",
	 * then from just after "CDATA[" to the last ">". A message without <description> is returned
	 * whole. A null message makes indexOf throw, and null is returned.
	 */
	private String returnErrorMessage(Exception e)
	{
		String errMsg = "";
		try
		{
			errMsg = e.getMessage();
			if (errMsg.indexOf("<description>") != -1)
			{
				errMsg = errMsg.substring(errMsg.indexOf("<description>"), errMsg.indexOf("</description>"));
				errMsg = errMsg.substring(errMsg.indexOf("CDATA[")+6, errMsg.lastIndexOf(">"));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return errMsg;
	}
	/**
	 * Builds the XML passed to pre_navigate from parameters named DetailN.row.field. The first
	 * loop decides for each row whether it is selected and collects every value in a sorted map.
	 * The second loop writes that map as Detail elements into two documents. isSelectedDetail set
	 * to false means the row is selected without looking at its selectbox; true means the row's
	 * selectbox decides.
	 */
	public ArrayList createDataArrayList(HttpServletRequest request,String objContext,String objName)
	{
		ArrayList currentDomArrayReq = new ArrayList();
		try
		{
			boolean isSelectedDetail = true,
			isSelectedDetail2 = true;
			// The header and footer wrap both output documents, so they share one
			// DocumentRoot/group0/Header0 frame.
			StringBuffer xmlStringBufHeader = new StringBuffer("<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>");
			xmlStringBufHeader.append("<DocumentRoot><description>Datawindow Root</description>"+
					"<group0><description>Group0 description</description>"+
					"<Header0><Errors></Errors>"+
					"<description>Header0 members</description>");

			StringBuffer xmlStringBufFooter = new StringBuffer("</Header0>"+
					"</group0>"+
			"</DocumentRoot>");
			ArrayList isDataSelectedList = new ArrayList();
			ArrayList isDataNotSelectedList = new ArrayList();
			TreeMap dataMap = new TreeMap();
			Enumeration paramNames = request.getParameterNames();
			while (paramNames.hasMoreElements())
			{
				Object paramObj = paramNames.nextElement();
				String paramName = (String) paramObj;
				if (paramName.indexOf(".") == -1)
				{
					continue;
				}
				// The part before the first dot and the part after the last dot later become XML
				// element names. Parameters whose parts are not valid names are dropped, so posted
				// names cannot inject markup.
				if (!isXmlName(paramName.substring(0, paramName.indexOf("."))) || !isXmlName(paramName.substring(paramName.lastIndexOf(".") + 1)))
				{
					continue;
				}
					// Reset for every parameter, because the per-object rules below only set the
					// cases they name.
					isSelectedDetail = true;
					isSelectedDetail2 = true;
					String paramValue = request.getParameter(paramName);
					String currRow = paramName.substring(0, paramName.lastIndexOf("."));
					// The rules run in order and a later match overrides an earlier one. Note that
					// startsWith("Detail1") also matches Detail10 to Detail19. For wsfa_fortune,
					// "Detail10.1.x" is first set false by the Detail1 test at 347 and then set
					// back to true at 356.
					if(objName.equalsIgnoreCase("savex_wiz") || objName.equalsIgnoreCase("savex_wiz_rus") || objName.equalsIgnoreCase("sprs_survey_otc_wiz") || objName.equalsIgnoreCase("sprs_npl"))
					{
						if (paramName.startsWith("Detail2"))
						{
							isSelectedDetail = false;
						}	
					}else if (paramName.startsWith("Detail4") && !objName.equalsIgnoreCase("savex_plan_wiz"))
					{
						isSelectedDetail = false;	
					}
					if (objName.equalsIgnoreCase("strg_meet_admin_wiz"))
					{
						if (paramName.startsWith("Detail2") || paramName.startsWith("Detail5") || paramName.startsWith("Detail6"))
						{
							isSelectedDetail = false;				
						}
						else
						{
							isSelectedDetail = true;	
						}
					}
					if (objName.equalsIgnoreCase("flm_idp_strg_meet_wiz"))
					{
						if (paramName.startsWith("Detail5") || paramName.startsWith("Detail6"))
						{
							isSelectedDetail = false;				
						}
						else
						{
							isSelectedDetail = true;	
						}
					}
					if (objName.equalsIgnoreCase("wsfa_zuvius_mgr_dsr_wiz"))
					{
						if (paramName.startsWith("Detail5") || paramName.startsWith("Detail6"))
						{
							isSelectedDetail = false;				
						}
						else
						{
							isSelectedDetail = true;	
						}
					}
					if (objName.equalsIgnoreCase("sales_pers_cme_wiz") || objName.equalsIgnoreCase("sprs_retail_study"))
					{
						if (paramName.startsWith("Detail5"))
						{
							isSelectedDetail = false;				
						}
						else
						{
							isSelectedDetail = true;	
						}
					}
					if(objName.equalsIgnoreCase("flm_cme_wiz"))
					{
						isSelectedDetail = true;	
					}
					// Set true only for strg_meet_otc_wiz Detail12 and Detail13. It forces the
					// selectbox path even after the Detail1 test below turns isSelectedDetail
					// false for those names.
					boolean isParamNameSeqRep = false;
								if ("strg_meet_otc_wiz".equalsIgnoreCase(objName)) 
				   			{
									isSelectedDetail = true;
									isParamNameSeqRep = false;
									if (paramName.startsWith("Detail2"))
			   					{ 
			   						isSelectedDetail =false;
			   						isParamNameSeqRep = false;
			   					}
									else if(paramName.startsWith("Detail12"))
			   					{
			   						isSelectedDetail = true;
			   						isParamNameSeqRep = true;
			   					}
									else if(paramName.startsWith("Detail13"))
			   					{
			   						isSelectedDetail = true;
			   						isParamNameSeqRep = true;
			   					}
									else if(paramName.startsWith("Detail14"))
			   					{
			   						isSelectedDetail = false;
			   					}
									else if(paramName.startsWith("Detail8"))
			   					{
			   						isSelectedDetail = true;
			   						isParamNameSeqRep = false;
			   					}
			   				}
				   		if("sprs_survey_otc_wiz".equalsIgnoreCase(objName)){
				   			if(paramName.startsWith("Detail7") || paramName.startsWith("Detail8") || paramName.startsWith("Detail9"))
				   			{
				   				isSelectedDetail=false;
				   			}
				   		}
						// This applies to every object, so Detail1 rows (and Detail10-19, by
						// prefix) are always selected unless a later object-specific block sets
						// them back to true.
						if(paramName.startsWith("Detail1"))
						{				
							isSelectedDetail = false;
						}
						if(paramName.startsWith("Detail2"))
						{
							isSelectedDetail2 = true;
						}
						if (objName.equalsIgnoreCase("sprs_tour_planwiz") && paramName.startsWith("Detail2"))
						{
							isSelectedDetail = false;				
						}
						if (objName.equalsIgnoreCase("dd_productWizEdit") && paramName.startsWith("Detail2"))
						{
							isSelectedDetail = false;				
						}
						if(objName.equalsIgnoreCase("wsfa_fortune"))
						{
							if(paramName.startsWith("Detail1") || paramName.startsWith("Detail5") || paramName.startsWith("Detail6") || paramName.startsWith("Detail8") || 
									paramName.startsWith("Detail9") ||paramName.startsWith("Detail11") || paramName.startsWith("Detail12") || paramName.startsWith("Detail14") || paramName.startsWith("Detail15"))
							{
								isSelectedDetail = false;	
							}
							else
							{
								isSelectedDetail = true;
							}
							if(paramName.startsWith("Detail10") || paramName.startsWith("Detail13"))
							{
								isSelectedDetail = true;
							}
						}
						if(objName.equalsIgnoreCase("wsfa_destimoney"))
						{
							if(paramName.startsWith("Detail1") || paramName.startsWith("Detail5") || paramName.startsWith("Detail6") || paramName.startsWith("Detail7") || 
									paramName.startsWith("Detail9") ||paramName.startsWith("Detail10") || paramName.startsWith("Detail11"))
							{
								isSelectedDetail = false;	
							}
							else
							{
								isSelectedDetail = true;
							}
							if(paramName.startsWith("Detail12"))
							{
								isSelectedDetail = true;
							}
						}
						if(objName.equalsIgnoreCase("mrp_run_wiz")) 
				   		{
							if(paramName.startsWith("Detail1"))	
							{
								isSelectedDetail = false;
							}else{
								isSelectedDetail = true;
							}
				   			if(paramName.startsWith("Detail2"))
				   			{
								isSelectedDetail = true;
				   			}
				   		}
						/*Condition Added for Wizard wsfa_jnj_dsr_wiz*/
						
						if(objName.equalsIgnoreCase("wsfa_jnj_dsr_wiz"))
						{
							if(paramName.startsWith("Detail1") || paramName.startsWith("Detail4") || paramName.startsWith("Detail6") || paramName.startsWith("Detail8"))
							{
								isSelectedDetail = false;	
							}
							else
							{
								isSelectedDetail = true;
							}
						}
						/*End of Wizard Condition wsfa_jnj_dsr_wiz*/
						
						//Condition Added for :- wsfa_jnj_mgr_dsr_wiz
						if(objName.equalsIgnoreCase("wsfa_jnj_mgr_dsr_wiz"))
						{
							if(paramName.startsWith("Detail1") || paramName.startsWith("Detail5") || paramName.startsWith("Detail7"))
							{
								isSelectedDetail = false;	
							}
							else
							{
								isSelectedDetail = true;
							}
						}
						/*COndition added for wizard : wsfa_jnj_pr_wiz*/
						
						if(objName.equalsIgnoreCase("wsfa_jnj_pr_wiz"))
						{
							if(paramName.startsWith("Detail1") || paramName.startsWith("Detail3"))
							{
								isSelectedDetail = false;	
							}
							else
							{
								isSelectedDetail = true;
							}
						}
						/*End of Wizard Condition : wsfa_jnj_pr_wiz*/
						
						//Condition Added for wsfa_dsr_mgr_wiz
						if(objName.equalsIgnoreCase("wsfa_dsr_mgr_wiz"))
						{
							if(paramName.startsWith("Detail1") || paramName.startsWith("Detail7") || paramName.startsWith("Detail8"))
							{
								isSelectedDetail = false;	
							}
							else
							{
								isSelectedDetail = true;
							}
						}
						
						//Conditions Added for wsfa_dsr_tso
						if(objName.equalsIgnoreCase("wsfa_dsr_tso"))
						{
							if(paramName.startsWith("Detail1") || paramName.startsWith("Detail2") || paramName.startsWith("Detail8"))
							{
								isSelectedDetail = false;	
							}
							else
							{
								isSelectedDetail = true;
							}
						}
						
						//Conditions Added for wsfa_mitoch_dsr_wiz
						if(objName.equalsIgnoreCase("wsfa_mitoch_dsr_wiz"))
						{
							if(paramName.startsWith("Detail1") || paramName.startsWith("Detail5") || paramName.startsWith("Detail6"))
							{
								isSelectedDetail = false;	
							}
							else
							{
								isSelectedDetail = true;
							}
						}
						
						//Conditions Added for wsfa_zuvius_dsr_wiz
						if(objName.equalsIgnoreCase("wsfa_zuvius_dsr_wiz"))
						{
							if(paramName.startsWith("Detail1") || paramName.startsWith("Detail5") || paramName.startsWith("Detail6") || paramName.startsWith("Detail9") || paramName.startsWith("Detail15")|| paramName.startsWith("Detail16"))
							{
								isSelectedDetail = false;	
							}
							else
							{
								isSelectedDetail = true;
							}
							if( paramName.startsWith("Detail10") || paramName.startsWith("Detail11") || paramName.startsWith("Detail13")|| paramName.startsWith("Detail14") )
							{
								isSelectedDetail = true;
							}
						}
						if(objName.equalsIgnoreCase("savex_wiz"))
						{
							if(paramName.startsWith("Detail1") || paramName.startsWith("Detail2") || paramName.startsWith("Detail5"))
							{
								isSelectedDetail = false;	
							}
							else
							{
								isSelectedDetail = true;
							}
						}
						if(objName.equalsIgnoreCase("savex_wiz_rus"))
						{
							if(paramName.startsWith("Detail1") || paramName.startsWith("Detail2") || paramName.startsWith("Detail5") || paramName.startsWith("Detail6") || paramName.startsWith("Detail9"))
							{
								isSelectedDetail = false;	
							}
							else
							{
								isSelectedDetail = true;
							}
						}
						//Conditions Added for wsfa_mitoch_mgr_dsr_wiz
						if(objName.equalsIgnoreCase("wsfa_mitoch_mgr_dsr_wiz"))
						{
							if(paramName.startsWith("Detail1") || paramName.startsWith("Detail6") || paramName.startsWith("Detail7") || paramName.startsWith("Detail11"))
							{
								isSelectedDetail = false;	
							}
							else
							{
								isSelectedDetail = true;
							}
							if(paramName.startsWith("Detail10"))
							{
								isSelectedDetail = true;
							}
						}
				
						if(objName.equalsIgnoreCase("strg_meet_otcdcr_wiz"))
						{
							if(paramName.startsWith("Detail1") || paramName.startsWith("Detail5") || paramName.startsWith("Detail6") || paramName.startsWith("Detail7") )
							{
								isSelectedDetail = false;	
							}
							else
							{
								isSelectedDetail = true;
							}
						}
						if(objName.equalsIgnoreCase("fast_event_comp_wiz"))
						{
							if(paramName.startsWith("Detail1"))
							{
								isSelectedDetail = false;	
							}
							else
							{
								isSelectedDetail = true;
							}
						}
						// Rows of these details are always selected; other rows are selected only when their selectbox is checked
						if (((paramName.startsWith("Detail5") 
								  && !objName.equalsIgnoreCase("fast_event_comp_wiz")
                                  && !objName.equalsIgnoreCase("flm_cme_wiz")
                                  && !objName.equalsIgnoreCase("savex_plan_wiz")
                                  && !objName.equalsIgnoreCase("sprs_survey_otc_wiz")
                                  && !objName.equalsIgnoreCase("wsfa_dsr_tso")
                                  && !objName.equalsIgnoreCase("wsfa_jnj_dsr_wiz")
                                  && !objName.equalsIgnoreCase("wsfa_jnj_mgr_dsr_wiz")
                                  && !objName.equalsIgnoreCase("wsfa_dsr_mgr_wiz")) 
                                  || ((objName.equalsIgnoreCase("strg_meet_itm_wiz") 
                                	|| objName.equalsIgnoreCase("wsfa_dsr_wiz") 
                                	  ||  objName.equalsIgnoreCase("wsfa_jnj_dsr_wiz"))
                                    &&  paramName.startsWith("Detail6")
                                      && !objName.equalsIgnoreCase("wsfa_jnj_dsr_wiz"))
                                  || !isSelectedDetail)
								&& !isParamNameSeqRep)
				{
					// A row is recorded once, even though each of its fields passes through here.
					if (!isDataSelectedList.contains(currRow))
					{
						isDataSelectedList.add(currRow);
					}
				}				
				else
				{
					// The first parameter seen for a row decides it. After that the row is in one
					// of the two lists and is not checked again. Its selectbox counts as checked
					// only when the value is "true", ignoring case.
					if (!isDataNotSelectedList.contains(currRow) && !isDataSelectedList.contains(currRow))
					{
						if("true".equalsIgnoreCase(request.getParameter(currRow + ".selectbox")))
						{
							isDataSelectedList.add(currRow);
						}
						else
						{
							isDataNotSelectedList.add(currRow);
						}
					}
				}
				// TreeMap keeps the keys in string order, so every field of a row, and every row
				// of a form, is adjacent for the second loop. Examples of that order: "Detail10"
				// before "Detail2", and "Detail2.10" before "Detail2.2".
				dataMap.put(paramName, paramValue);
			} // while loop ends
			if (dataMap != null)
			{
				Iterator dataMapIterator = dataMap.keySet().iterator();
				String prevFormNo = "";
				String prevDomID = "";
				String currRow = "";
				String prevRow = "";
				boolean isRowSelected = false;
				String lastSelectedForm = "";
				StringBuffer completeDataBuff=new StringBuffer();
				StringBuffer selectedDataBuff=new StringBuffer();
				// Sample Element Names :  Detail2.1.delete_flag, Detail2.1.addl_data, Detail1.1.invoice_id
				while(dataMapIterator.hasNext())
				{
					String id = (String)dataMapIterator.next();
					// For "Detail2.1.delete_flag": currFormNo is "2", currRow is "Detail2.1",
					// currDomID is "1" and fieldName is "delete_flag".
					String currFormNo = id.substring("Detail".length(), id.indexOf("."));					
					currRow = id.substring(0, id.lastIndexOf("."));
					// Selection is looked up only when the row changes; fields of the same row
					// reuse the result.
					if(!prevRow.equals(currRow))
					{
						if (isDataSelectedList.contains(currRow))
						{
							isRowSelected = true;
						}
						else
						{
							isRowSelected = false;
						}
					}
					// Clears the last domID when the form changes. Without this, "Detail1.1.a"
					// followed by "Detail2.1.b" (both domID "1") would put b inside the Detail1
					// element.
					if(prevFormNo != "" && !prevFormNo.equals(currFormNo))
					{
						prevDomID = "";
					}
					String currDomID = id.substring(id.indexOf(".") + 1, id.lastIndexOf("."));
					// Every Detail1 field is forced to domID "1", so all Detail1 rows merge into
					// one element.
					if("Detail1".equals(id.substring(0, id.indexOf("."))) || "Detail2".equals(id.substring(0, id.indexOf(".")))&& !isSelectedDetail2){
						currDomID = "1";
					}
					String fieldName=id.substring(id.lastIndexOf(".") + 1);
					String fieldValue=(String)dataMap.get(id);
					// A new domID closes the open element and opens a new one. The complete
					// document closes with prevFormNo. The selected document closes with
					// lastSelectedForm, because its last open element may belong to an earlier row
					// or form.
					if(!prevDomID.equals(currDomID))
					{
						if(completeDataBuff.toString().length() > 0)
						{
							completeDataBuff.append("</Detail"+prevFormNo+">");
						}
						if (isRowSelected)
						{
							if (selectedDataBuff.toString().length() > 0)
							{
								selectedDataBuff.append("</Detail"+lastSelectedForm+">");
							}
							selectedDataBuff.append("<Detail"+currFormNo+" objContext=\""+escapeXmlAttr(currFormNo)+"\" objName=\""+escapeXmlAttr(objName)+"\" domID=\""+escapeXmlAttr(currDomID)+"\" dbID=\"\" selected=\"Y\" >");
							selectedDataBuff.append("<attribute selected=\"Y\" updateFlag=\"A\" status=\"N\" pkNames=\"\"/>");
							completeDataBuff.append("<Detail"+currFormNo+" objContext=\""+escapeXmlAttr(currFormNo)+"\" objName=\""+escapeXmlAttr(objName)+"\" domID=\""+escapeXmlAttr(currDomID)+"\" dbID=\"\" selected=\"Y\" >");
							completeDataBuff.append("<attribute selected=\"Y\" updateFlag=\"A\" status=\"N\" pkNames=\"\"/>");
						}
						else
						{
							completeDataBuff.append("<Detail"+currFormNo+" objContext=\""+escapeXmlAttr(currFormNo)+"\" objName=\""+escapeXmlAttr(objName)+"\" domID=\""+escapeXmlAttr(currDomID)+"\" dbID=\"\" selected=\"N\" >");
							completeDataBuff.append("<attribute selected=\"N\" updateFlag=\"A\" status=\"N\" pkNames=\"\"/>");
						}
					}
					// "]]>" is split across two CDATA sections so a value cannot end the section
					// early. "a]]>b" becomes <![CDATA[a]]]]><![CDATA[>b]]>, which reads back as
					// "a]]>b". A null value is written as the text "null".
					String currElement = "<"+fieldName+"><![CDATA["+(fieldValue == null ? null : fieldValue.replace("]]>", "]]]]><![CDATA[>"))+"]]></"+fieldName+">";
					completeDataBuff.append(currElement);
					if (isRowSelected)
					{
						selectedDataBuff.append(currElement);
						lastSelectedForm = currFormNo;
					}
					prevDomID = currDomID;
					prevFormNo = currFormNo;
					prevRow = currRow;
				} // while loop ends
				// Both documents are added only when some field was written. The selected one may
				// still have no Detail element if no row was selected.
				if(completeDataBuff != null && completeDataBuff.toString().trim().length() > 0)
				{
					completeDataBuff.append("</Detail"+prevFormNo+">");
					if (selectedDataBuff.toString().length() > 0)
					{
						selectedDataBuff.append("</Detail"+lastSelectedForm+">");
					}
					String completeDataStr =xmlStringBufHeader.toString()+completeDataBuff.toString()+xmlStringBufFooter.toString();
					String selectedDataStr =xmlStringBufHeader.toString()+selectedDataBuff.toString()+xmlStringBufFooter.toString(); 
					currentDomArrayReq.add(completeDataStr);
					currentDomArrayReq.add(selectedDataStr);
				}
			}
		}catch(Exception e){
			// Errors are logged and swallowed. Since both adds happen last, a failure leaves the
			// caller with an empty list.
			e.printStackTrace();
			BaseLogger.log("0", null, null,"Exception::ITMException-->:"+e.getMessage());
		}
		return currentDomArrayReq;
	}
	/**
	 * The first character must be a letter or '_'. Later characters may also be digits, '-' or
	 * '.'. So "Detail2" passes, while "2x" and "a b" fail. Character.isLetter also accepts
	 * non-ASCII letters.
	 */
	private static boolean isXmlName(String name)
	{
		if (name == null || name.length() == 0)
		{
			return false;
		}
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			boolean valid = Character.isLetter(c) || c == '_' || (i > 0 && (Character.isDigit(c) || c == '-' || c == '.'));
			if (!valid)
			{
				return false;
			}
		}
		return true;
	}
	private static String escapeXmlAttr(String value)
	{
		if (value == null)
		{
			return null;
		}
		// '&' is replaced first. Doing it later would turn the "&lt;" just produced for "a<b" into
		// "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	/**
	 * Turns each message argument of the form "DetailN.field" into "&field=value", reading the
	 * value from form N's stored XML. Entries lacking "Detail" or "." are skipped. Any failure is
	 * wrapped in ITMException.
	 */
	private String getMessageArgumentsVals(String objName,ITMWizardBean wizardBean) throws ITMException
	{
		ArrayList msgArgList=null;
		String msgArgStr="";
		E12GenericUtility genericUtility = new E12GenericUtility();
		try
		{
			msgArgList=wizardBean.getMessageDetailList(objName);
			int msgArgListLen=msgArgList.size();
			for(int i=0;i<msgArgListLen;i++){
				String argumentStr=(String)msgArgList.get(i);
				if(argumentStr.indexOf("Detail")!=-1 && argumentStr.indexOf(".")!=-1)
				{
					// For "Detail3.cust_code", objCtx is "3" (between the first "Detail" and the
					// first dot) and fieldName is "cust_code".
					String objCtx=argumentStr.substring(argumentStr.indexOf("Detail")+6, argumentStr.indexOf("."));
					String fieldName=argumentStr.substring(argumentStr.indexOf(".")+1);
					String fieldVal="";
					BaseLogger.log("3", null, null,"objContext[" +objCtx+"]field Name["+fieldName+"]");
					String detailStr = wizardBean.getFormXmlData(objCtx);
					BaseLogger.log("3", null, null,"detailStr from bean map[" + detailStr+ "]");
					if(detailStr != null &&  detailStr.length() > 0)
					{
						// The stored form data is wrapped in <Root> so that several sibling Detail
						// elements still form one document.
						Document dom = genericUtility.parseString("<Root>"+detailStr+"</Root>");
						fieldVal=genericUtility.getColumnValue(fieldName,dom);
						BaseLogger.log("3",null,null,"Field Value ["+fieldVal+"]");
					}
					// When the form has no stored data the pair is still added, with an empty
					// value, as "&cust_code=".
					msgArgStr=msgArgStr+"&"+fieldName+"="+fieldVal;
				}
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception : ITMWizardHandlerServlet : getSuccessMessageArguments(String,wizardBean) :" +e);
			
			throw new ITMException(e);
		}
		BaseLogger.log("2",null,null,"Final Message Argument Str["+msgArgStr+"]");
		return msgArgStr;
	}
}
