package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.XMLBuilder;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import javax.ejb.Remove;
import javax.ejb.Stateful;
import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateful wizard component. One instance serves one wizard of one user (ITMWizardBean keeps it
 * in the HTTP session): it keeps the form metadata (OBJ_FORMS of window "w_" + object name) and
 * the XML of every form the user has filled so far, runs the wizard's system events
 * (default_data_wiz, pre_navigate[_next|_previous|_finish]) through EventManagerEJB and answers
 * the list look-ups of the wizard pages (sales persons, teams, activities, products).
 *
 * Form XML is kept without its XML declaration, so callers can wrap it in another element.
 * Index 0 of every callEventManager result is the form XML; an "<error" inside it marks a failure.
 */
@Stateful
public class ITMWizardStatefulEJB implements ITMWizardStatefulLocal, ITMWizardStatefulRemote, Serializable
{
	/**
	 * Fixed, so a passivated instance still reads back after the class is rebuilt without field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private UserInfoBean userInfo = null;
	private String objName = "";
	private String editorId = "";
	private String empCode = "";
	private String profileId = "";
	// form no -> form name / datawindow of the form
	private LinkedHashMap formMetaMap = new LinkedHashMap();
	// form no -> form XML kept for the form
	private LinkedHashMap formDataMap = new LinkedHashMap();
	// form no -> default data of the form (cached data a form starts with when nothing is kept yet)
	private LinkedHashMap defaultFormDataMap = new LinkedHashMap();
	// multi-page navigation as the RIA wizard pages send it ("MP" forms move two forms forward)
	private boolean riaNavigation = false;

	public ITMWizardStatefulEJB()
	{
	}

	public void setObjName(String objName) throws RemoteException, ITMException
	{
		// Null becomes "" and blanks are trimmed, since the name is joined into "w_" + name and
		// "W_" + name keys and is upper-cased.
		this.objName = objName == null ? "" : objName.trim();
	}

	public void setUserInfo(UserInfoBean userInfo) throws ITMException
	{
		this.userInfo = userInfo;
	}

	public void setEditorId(String editorId) throws RemoteException, ITMException
	{
		this.editorId = editorId;
	}

	UserInfoBean getUserInfo()
	{
		return userInfo;
	}

	String getObjName()
	{
		return objName;
	}

	String getEditorId()
	{
		return editorId;
	}

	/**
	 * Ends the wizard: the kept forms go with the instance.
	 */
	@Remove
	public void remove()
	{
		// Logged before clearing, so the count still shows how many forms were kept.
		BaseLogger.log("3", userInfo, null, "ITMWizardStatefulEJB.remove objName [" + objName + "] forms kept [" + formDataMap.size() + "]");
		formDataMap.clear();
		defaultFormDataMap.clear();
		formMetaMap.clear();
	}

	public String loadFormsMetaData(String objName, String firstFormNo, String firstFormId, String empCode, String profileId, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		// A null userInfo keeps the user set before, so the load still runs as the wizard's user.
		if (userInfo != null)
		{
			this.userInfo = userInfo;
		}
		return loadFormsMetaData(objName, firstFormNo, firstFormId, empCode, profileId);
	}

	/**
	 * Loads the forms of the wizard window "w_" + objName from OBJ_FORMS. The first form
	 * (firstFormNo, datawindow firstFormId, e.g. "sorder21") is always known, also when the window
	 * has no OBJ_FORMS rows.
	 *
	 * @return the forms as XML: &lt;forms obj_name=".."&gt;&lt;form form_no=".." form_name=".." title=".." form_type=".."/&gt;...
	 */
	public String loadFormsMetaData(String objName, String firstFormNo, String firstFormId, String empCode, String profileId) throws RemoteException, ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer retXml = new StringBuffer();
		try
		{
			// Also sets this.objName, which event look-ups and form building use afterwards.
			setObjName(objName);
			this.empCode = E12GenericUtility.checkNull(empCode);
			this.profileId = E12GenericUtility.checkNull(profileId);
			// Only the metadata is reset; forms already kept in formDataMap stay.
			formMetaMap.clear();
			StringBuffer formsXml = new StringBuffer();
			conn = getConnection();
			pstmt = conn.prepareStatement("SELECT FORM_NO, FORM_NAME, TITLE, FORM_TYPE FROM OBJ_FORMS WHERE WIN_NAME = ? ORDER BY FORM_NO");
			pstmt.setString(1, "w_" + this.objName);
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				// Trimmed because it is the key that trimmed objContext values are matched
				// against.
				String formNo = E12GenericUtility.checkNull(rs.getString("FORM_NO")).trim();
				String formName = E12GenericUtility.checkNull(rs.getString("FORM_NAME")).trim();
				formMetaMap.put(formNo, formName);
				formsXml.append("<form form_no=\"").append(escape(formNo)).append("\" form_name=\"").append(escape(formName))
					.append("\" title=\"").append(escape(E12GenericUtility.checkNull(rs.getString("TITLE"))))
					.append("\" form_type=\"").append(escape(E12GenericUtility.checkNull(rs.getString("FORM_TYPE")))).append("\"/>");
			}
			// Added only when OBJ_FORMS has no row for it. In the map it then comes after the
			// forms read; in the XML it is put first.
			if (firstFormNo != null && firstFormNo.trim().length() > 0 && !formMetaMap.containsKey(firstFormNo.trim()))
			{
				formMetaMap.put(firstFormNo.trim(), E12GenericUtility.checkNull(firstFormId));
				formsXml.insert(0, "<form form_no=\"" + escape(firstFormNo.trim()) + "\" form_name=\"" + escape(E12GenericUtility.checkNull(firstFormId)) + "\"/>");
			}
			// Every attribute value goes through escape, so a quote or "<" in a title keeps the
			// XML well formed.
			retXml.append("<forms obj_name=\"").append(escape(this.objName)).append("\">").append(formsXml).append("</forms>");
			BaseLogger.log("3", userInfo, null, "ITMWizardStatefulEJB.loadFormsMetaData objName [" + this.objName + "] forms [" + formMetaMap + "]");
		}
		catch (ITMException itme)
		{
			// Passed on unwrapped; only other exceptions become a new ITMException.
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "ITMWizardStatefulEJB.loadFormsMetaData :" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		return retXml.toString();
	}

	/**
	 * Keeps every Detail&lt;n&gt; element of the given wizard XML as the data of form n.
	 *
	 * @return all forms now kept, one DocumentRoot each, inside &lt;Root&gt;
	 */
	public String loadXMLData(String xmlData) throws RemoteException, ITMException
	{
		try
		{
			// A form in xmlData replaces the kept one of that number and other kept forms stay. A
			// replaced form keeps its original place in the order.
			formDataMap.putAll(splitForms(xmlData));
			StringBuffer retXml = new StringBuffer("<Root>");
			Iterator iter = formDataMap.values().iterator();
			while (iter.hasNext())
			{
				// Kept XML carries no declaration, so the forms can stand side by side inside
				// Root.
				retXml.append((String) iter.next());
			}
			retXml.append("</Root>");
			return retXml.toString();
		}
		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	public String getFormData(String formNo) throws ITMException
	{
		// Trimmed like putFormData's key; an unknown form gives "", never null.
		String formData = (String) formDataMap.get(formNo == null ? "" : formNo.trim());
		return formData == null ? "" : formData;
	}

	void putFormData(String formNo, String formXml)
	{
		// Null or blank XML is ignored, so an empty post never wipes a kept form.
		if (formNo != null && formXml != null && formXml.trim().length() > 0)
		{
			formDataMap.put(formNo.trim(), stripDeclaration(formXml));
		}
	}

	LinkedHashMap getFormDataMap()
	{
		return formDataMap;
	}

	LinkedHashMap getDefaultFormDataMap()
	{
		return defaultFormDataMap;
	}

	void setRiaNavigation(boolean riaNavigation)
	{
		this.riaNavigation = riaNavigation;
	}

	/**
	 * Every Detail&lt;n&gt; element of the XML, each in its own DocumentRoot, by form no.
	 */
	static LinkedHashMap splitForms(String xmlData) throws ITMException
	{
		LinkedHashMap forms = new LinkedHashMap();
		// Null or blank input gives an empty map without parsing.
		if (xmlData != null && xmlData.trim().length() > 0)
		{
			Document dom = E12GenericUtility.parseString(xmlData);
			// "*" lists every element in document order, so a DetailN is found however deep it
			// sits.
			NodeList allNodes = dom.getElementsByTagName("*");
			for (int ctr = 0; ctr < allNodes.getLength(); ctr++)
			{
				Node node = allNodes.item(ctr);
				String formNo = getFormNo(node.getNodeName());
				if (formNo != null)
				{
					// If the same form number occurs twice, the later element replaces the earlier
					// one.
					forms.put(formNo, wrapDetail(E12GenericUtility.serializeDom(node, true)));
				}
			}
		}
		return forms;
	}

	// callEventManager overloads, as the wizard beans call them:
	// (loginCode, objName, eventCode, objContext, domId, dataList, action, formType, forceSave[, tranId][, userInfo])

	public ArrayList callEventManager(String loginCode, String objName, String eventCode, String objContext, String domId, ArrayList dataList, String action, String formType) throws RemoteException, ITMException
	{
		return runEvent(loginCode, objName, eventCode, objContext, domId, dataList, action, formType, "", "", null);
	}

	public ArrayList callEventManager(String loginCode, String objName, String eventCode, String objContext, String domId, ArrayList dataList, String action, String formType, String forceSave) throws RemoteException, ITMException
	{
		return runEvent(loginCode, objName, eventCode, objContext, domId, dataList, action, formType, forceSave, "", null);
	}

	public ArrayList callEventManager(String loginCode, String objName, String eventCode, String objContext, String domId, ArrayList dataList, String action, String formType, String forceSave, String tranId) throws RemoteException, ITMException
	{
		return runEvent(loginCode, objName, eventCode, objContext, domId, dataList, action, formType, forceSave, tranId, null);
	}

	public ArrayList callEventManager(String loginCode, String objName, String eventCode, String objContext, String domId, ArrayList dataList, String action, String formType, String forceSave, String tranId, String editFlag) throws RemoteException, ITMException
	{
		return runEvent(loginCode, objName, eventCode, objContext, domId, dataList, action, formType, forceSave, tranId, null);
	}

	public ArrayList callEventManager(String loginCode, String objName, String eventCode, String objContext, String domId, ArrayList dataList, String action, String formType, String forceSave, String tranId, String editFlag, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		return runEvent(loginCode, objName, eventCode, objContext, domId, dataList, action, formType, forceSave, tranId, userInfo);
	}

	public ArrayList callEventManager(String loginCode, String objName, String eventCode, String objContext, String domId, ArrayList dataList, String action, String formType, String forceSave, String tranId, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		return runEvent(loginCode, objName, eventCode, objContext, domId, dataList, action, formType, forceSave, tranId, userInfo);
	}

	/**
	 * Runs one wizard step. default_data_wiz gives the data of form objContext (kept data first,
	 * else the object's default_data_wiz event, else the data sent, else the blank form of its data
	 * window).
	 * pre_navigate keeps the form sent (dataList index 0), runs the object's pre_navigate_&lt;action&gt;
	 * or pre_navigate event and, when it has no error, answers the form the wizard moves to (next:
	 * objContext + 1 or the number after "MP:"; previous: objContext - 1 or the number before
	 * ":MP"; finish: the current form). Other events run the object's event of that code.
	 */
	ArrayList runEvent(String loginCode, String objName, String eventCode, String objContext, String domId, ArrayList dataList,
			String action, String formType, String forceSave, String tranId, UserInfoBean callUserInfo) throws RemoteException, ITMException
	{
		// Index 0 is the form XML. Index 1 is "true", or "false" when that XML holds "<error".
		ArrayList retList = new ArrayList();
		// The user passed for this call wins over the one kept with the wizard.
		UserInfoBean user = callUserInfo != null ? callUserInfo : this.userInfo;
		try
		{
			// A blank name keeps the object already set.
			if (objName != null && objName.trim().length() > 0)
			{
				setObjName(objName);
			}
			String formNo = E12GenericUtility.checkNull(objContext).trim();
			// A blank objContext means form 1, and a blank domId below means dom 1.
			if (formNo.length() == 0)
			{
				formNo = "1";
			}
			domId = E12GenericUtility.checkNull(domId).trim().length() == 0 ? "1" : domId.trim();
			action = E12GenericUtility.checkNull(action).trim();
			formType = E12GenericUtility.checkNull(formType).trim();
			String currXml = null;
			// Only a non-blank String at index 0 counts as form XML. Otherwise nothing from this
			// call is kept, and events get kept data instead.
			if (dataList != null && dataList.size() > 0 && dataList.get(0) instanceof String)
			{
				currXml = (String) dataList.get(0);
				if (currXml.trim().length() == 0)
				{
					currXml = null;
				}
			}
			// Built once here, so every event of this step gets the same parameters.
			String xtraParams = getXtraParams(loginCode, user, action, formType, forceSave, tranId);
			BaseLogger.log("3", user, editorId, "ITMWizardStatefulEJB.callEventManager objName [" + this.objName + "] event [" + eventCode
					+ "] form [" + formNo + "] action [" + action + "] formType [" + formType + "]");
			String retXml = "";
			// default_data_wiz is matched ignoring case; pre_navigate below is matched only as a
			// case-sensitive prefix.
			if ("default_data_wiz".equalsIgnoreCase(eventCode))
			{
				retXml = getDefaultFormData(formNo, domId, currXml, xtraParams, user);
			}
			else if (eventCode != null && eventCode.startsWith("pre_navigate"))
			{
				if (currXml != null)
				{
					// Kept before the event runs, so the event sees this form among all forms in
					// getAllFormsXml.
					putFormData(formNo, currXml);
				}
				String evtCode = null;
				// The action-specific event wins: pre_navigate with action "Next" tries
				// pre_navigate_next first, then pre_navigate. With neither, no event runs and
				// navigation goes on.
				if (action.length() > 0 && isEventExist(eventCode + "_" + action.toLowerCase(), user))
				{
					evtCode = eventCode + "_" + action.toLowerCase();
				}
				else if (isEventExist(eventCode, user))
				{
					evtCode = eventCode;
				}
				String evtResult = "";
				if (evtCode != null)
				{
					evtResult = E12GenericUtility.checkNull(executeEvent(evtCode, formNo, currXml, getAllFormsXml(), xtraParams, domId, user));
				}
				// On "<error" the wizard stays: the error answer is returned as is and no target
				// form is worked out.
				if (evtResult.indexOf("<error") != -1)
				{
					retXml = evtResult;
				}
				else
				{
					// finish and any other action keep the current form.
					String targetForm = formNo;
					if (riaNavigation && "next".equalsIgnoreCase(action))
					{
						// RIA next moves two forms on "MP" form types: form 3 goes to 5, otherwise
						// to 4. A non-numeric form no makes parseInt throw, which arrives as
						// ITMException.
						targetForm = (Integer.parseInt(formNo) + (formType.indexOf("MP") != -1 ? 2 : 1)) + "";
					}
					else if (riaNavigation && "previous".equalsIgnoreCase(action))
					{
						// RIA previous takes the text after the last "-" of an MP form type, e.g.
						// "MP-2" goes to form 2; otherwise it goes one form back.
						targetForm = formType.indexOf("MP") != -1 ? formType.substring(formType.lastIndexOf("-") + 1).trim() : (Integer.parseInt(formNo) - 1) + "";
					}
					else if ("next".equalsIgnoreCase(action))
					{
						// formType "MP:4" jumps to form 4 (the text after the last ":"); otherwise
						// the target is form no + 1.
						targetForm = formType.indexOf("MP:") != -1 ? formType.substring(formType.lastIndexOf(":") + 1).trim() : (Integer.parseInt(formNo) + 1) + "";
					}
					else if ("previous".equalsIgnoreCase(action))
					{
						// formType "2:MP" goes back to form 2 (the text before the first ":");
						// otherwise the target is form no - 1.
						targetForm = formType.indexOf(":MP") != -1 ? formType.substring(0, formType.indexOf(":")).trim() : (Integer.parseInt(formNo) - 1) + "";
					}
					// an event answering data of the next form gives that form its data
					if (evtResult.indexOf("<Detail" + targetForm) != -1 && !targetForm.equals(formNo))
					{
						// Because this is kept first, getDefaultFormData below returns the event's
						// data for the target form instead of building it.
						putFormData(targetForm, evtResult);
					}
					if (targetForm.equals(formNo))
					{
						// Staying on the form: an answer with a Detail element replaces the kept
						// data, otherwise the kept data is the answer. Either way it is stored
						// again.
						retXml = evtResult.length() > 0 && evtResult.indexOf("<Detail") != -1 ? stripDeclaration(evtResult) : getFormData(formNo);
						putFormData(formNo, retXml);
					}
					else
					{
						// Kept data of the target form wins, so going back shows what the user
						// entered there.
						retXml = getDefaultFormData(targetForm, domId, null, xtraParams, user);
					}
				}
			}
			else
			{
				if (currXml != null)
				{
					// Other events also keep the form sent first. Without such an event in
					// SYSTEM_EVENTS, the kept form data is returned.
					putFormData(formNo, currXml);
				}
				retXml = isEventExist(eventCode, user) ? E12GenericUtility.checkNull(executeEvent(eventCode, formNo, currXml, getAllFormsXml(), xtraParams, domId, user)) : getFormData(formNo);
			}
			retList.add(retXml);
			// "<error" anywhere in the answer sets the flag to "false".
			retList.add(retXml.indexOf("<error") == -1 ? "true" : "false");
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0", user, editorId, "ITMWizardStatefulEJB.callEventManager :" + itme.getMessage());
			// Logged here and passed on unwrapped.
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", user, editorId, "ITMWizardStatefulEJB.callEventManager :" + e.getMessage());
			// Any other failure, e.g. a non-numeric form no, is logged and wrapped.
			throw new ITMException(e);
		}
		return retList;
	}

	/**
	 * The data of a form: kept data, else the default_data_wiz event's answer, else the data sent,
	 * else the blank form of its data window (metadata/&lt;form name&gt;.xml, its columns), else an
	 * empty form. The answer is kept unless it is an error.
	 */
	private String getDefaultFormData(String formNo, String domId, String currXml, String xtraParams, UserInfoBean user) throws Exception
	{
		// Order: kept data, cached default, the event, the data sent, the blank form of the data
		// window, then an empty Detail.
		String formXml = getFormData(formNo);
		// defaultFormDataMap is only read here; it is filled through getDefaultFormDataMap.
		if (formXml.length() == 0 && defaultFormDataMap.get(formNo) != null)
		{
			formXml = (String) defaultFormDataMap.get(formNo);
		}
		if (formXml.length() == 0 && isEventExist("default_data_wiz", user))
		{
			formXml = E12GenericUtility.checkNull(executeEvent("default_data_wiz", formNo, currXml, getAllFormsXml(), xtraParams, domId, user));
			if (formXml.indexOf("<error") != -1)
			{
				// An error answer is returned without being kept, so the next call runs the event
				// again.
				return formXml;
			}
		}
		// A blank event answer falls through to the data sent.
		if (formXml.trim().length() == 0 && currXml != null)
		{
			formXml = currXml;
		}
		if (formXml.trim().length() == 0 && formMetaMap.get(formNo) != null)
		{
			// Only forms with metadata get a blank form from their data window.
			formXml = new XMLBuilder().getDomForAdd(objName, formNo, (String) formMetaMap.get(formNo), user);
		}
		if (formXml.trim().length() == 0)
		{
			// Last resort: form 2 with domId 1 gives an empty <Detail2 domID="1"> inside the
			// DocumentRoot envelope.
			formXml = wrapDetail("<Detail" + formNo + " domID=\"" + domId + "\"></Detail" + formNo + ">");
		}
		putFormData(formNo, formXml);
		// Read back from the map, so the answer has no declaration, the same as the kept copy.
		return getFormData(formNo);
	}

	private boolean isEventExist(String eventCode, UserInfoBean user) throws Exception
	{
		// A blank code counts as no event, without a query.
		if (eventCode == null || eventCode.trim().length() == 0)
		{
			return false;
		}
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			conn = getConnection(user);
			pstmt = conn.prepareStatement("SELECT COUNT(*) FROM SYSTEM_EVENTS WHERE OBJ_NAME = ? AND EVENT_CODE = ?");
			// Uses the wizard's object, which runEvent sets before the look-up.
			pstmt.setString(1, objName);
			pstmt.setString(2, eventCode);
			rs = pstmt.executeQuery();
			// True when SYSTEM_EVENTS has at least one row for the object and code.
			return rs.next() && rs.getInt(1) > 0;
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
	}

	private String executeEvent(String eventCode, String formNo, String currXml, String allFormsXml, String xtraParams, String domId, UserInfoBean user) throws Exception
	{
		InitialContext ctx = new InitialContext();
		EventManagerLocal eventManager = (EventManagerLocal) ctx.lookup("ibase/EventManagerEJB/local");
		if (user != null)
		{
			eventManager.setUserInfo(user);
		}
		// Null for a form without OBJ_FORMS metadata.
		String formName = (String) formMetaMap.get(formNo);
		// The event always gets a form: the data sent, else kept data, else an empty DetailN in
		// the envelope.
		String transXml = currXml != null ? currXml : (getFormData(formNo).length() > 0 ? getFormData(formNo) : wrapDetail("<Detail" + formNo + " domID=\"" + domId + "\"></Detail" + formNo + ">"));
		String retStr = eventManager.executeSystemEvent(objName, eventCode, formNo, transXml, allFormsXml, xtraParams, domId, formName, user);
		BaseLogger.log("3", user, editorId, "ITMWizardStatefulEJB event [" + eventCode + "] form [" + formNo + "] returned [" + retStr + "]");
		return retStr;
	}

	/**
	 * All kept forms in one DocumentRoot (the Detail elements of every form), given to events as
	 * the parent dom.
	 */
	private String getAllFormsXml() throws ITMException
	{
		StringBuffer details = new StringBuffer();
		// Forms come in the order first kept. Each is parsed again and only its DetailN elements
		// are taken, so the separate envelopes become one.
		Iterator iter = formDataMap.values().iterator();
		while (iter.hasNext())
		{
			String formXml = (String) iter.next();
			Document dom = E12GenericUtility.parseString(formXml);
			NodeList allNodes = dom.getElementsByTagName("*");
			for (int ctr = 0; ctr < allNodes.getLength(); ctr++)
			{
				if (getFormNo(allNodes.item(ctr).getNodeName()) != null)
				{
					details.append(E12GenericUtility.serializeDom(allNodes.item(ctr), true));
				}
			}
		}
		// With no kept forms, this gives an envelope with no Detail.
		return wrapDetail(details.toString());
	}

	private String getXtraParams(String loginCode, UserInfoBean user, String action, String formType, String forceSave, String tranId)
	{
		// "~~"-separated name=value pairs. E.g. loginCode "U01", no user, action "next", formType
		// "MP:4", forceSave "N", tranId "T1" and editorId "E1" give
		// loginCode=U01~~action=next~~formType=MP:4~~forceSave=N~~tranId=T1~~editorId=E1.
		StringBuffer xtraParams = new StringBuffer();
		xtraParams.append("loginCode=").append(E12GenericUtility.checkNull(loginCode));
		// Without a user the three login pairs are left out, not sent empty.
		if (user != null)
		{
			xtraParams.append("~~loginEmpCode=").append(E12GenericUtility.checkNull(user.getEmpCode()));
			xtraParams.append("~~loginSiteCode=").append(E12GenericUtility.checkNull(user.getSiteCode()));
			xtraParams.append("~~termId=").append(E12GenericUtility.checkNull(user.getRemoteHost()));
		}
		xtraParams.append("~~action=").append(E12GenericUtility.checkNull(action));
		xtraParams.append("~~formType=").append(E12GenericUtility.checkNull(formType));
		xtraParams.append("~~forceSave=").append(E12GenericUtility.checkNull(forceSave));
		xtraParams.append("~~tranId=").append(E12GenericUtility.checkNull(tranId));
		xtraParams.append("~~editorId=").append(E12GenericUtility.checkNull(editorId));
		return xtraParams.toString();
	}

	/**
	 * Pop-up help of a field: POPHELP row of the field for module "W_" + object name (or "X"),
	 * its query run with fldValue for every "?". Rows as &lt;Root&gt;&lt;Detail2&gt;&lt;column&gt;..
	 */
	public String getPophelp(String formId, String blockName, String itemName, String fldValue) throws RemoteException, ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			conn = getConnection();
			pstmt = conn.prepareStatement("SELECT SQL_STR, MOD_NAME FROM POPHELP WHERE UPPER(FIELD_NAME) = ? AND MOD_NAME IN (?, 'X') ORDER BY MOD_NAME");
			pstmt.setString(1, E12GenericUtility.checkNull(itemName).trim().toUpperCase());
			// objName is never null here: it starts as "" and the setter turns null into "".
			pstmt.setString(2, "W_" + objName.toUpperCase());
			rs = pstmt.executeQuery();
			String sqlStr = null;
			// Rows come sorted by MOD_NAME, so "W_.." rows come before "X". The first row is
			// taken, and only a non-"X" row replaces it.
			while (rs.next())
			{
				// the object's own definition wins over the "X" one
				if (sqlStr == null || !"X".equals(rs.getString("MOD_NAME")))
				{
					sqlStr = rs.getString("SQL_STR");
				}
			}
			// The first statement is closed and nulled before the second is prepared, so finally
			// closes only the second, along with the connection.
			ConnDriver.close(rs, pstmt, null);
			rs = null;
			pstmt = null;
			if (sqlStr == null || sqlStr.trim().length() == 0)
			{
				// No definition or a blank query gives an empty Root.
				return "<Root></Root>";
			}
			pstmt = conn.prepareStatement(sqlStr);
			// Every "?" gets the same value: a query with two markers binds fldValue twice.
			int paramCount = pstmt.getParameterMetaData().getParameterCount();
			for (int ctr = 1; ctr <= paramCount; ctr++)
			{
				pstmt.setString(ctr, E12GenericUtility.checkNull(fldValue));
			}
			rs = pstmt.executeQuery();
			// Rows come as Detail2, with no selected element since no key column is given.
			return rowsToXml(rs, "Detail2", null, null);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "ITMWizardStatefulEJB.getPophelp :" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
	}

	/**
	 * Items of the sales person's item series (SALES_PERS.ITEM_SER, ITEM.ITEM_SER); the codes in the
	 * comma list selectedItem are marked selected.
	 */
	public String getSalesPersItemList(String salesPers, String strgCode, String selectedItem, UserInfoBean userInfo) throws ITMException
	{
		// strgCode comes back as the strg_code attribute of Root. An item is selected only on an
		// exact match after trimming.
		return query(userInfo, "SELECT I.ITEM_CODE, I.DESCR FROM ITEM I, SALES_PERS S WHERE S.SALES_PERS = ? AND I.ITEM_SER = S.ITEM_SER ORDER BY I.ITEM_CODE",
				new String[] { salesPers }, "ITEM_CODE", selectedItem, "strg_code", strgCode);
	}

	/**
	 * The sales persons whose employee reports to salesPers (EMPLOYEE.REPORT_TO); the codes in the
	 * comma list selectedTeam are marked selected.
	 */
	public String getSalesPersTeamList(String salesPers, String strgCode, String selectedTeam, UserInfoBean userInfo) throws ITMException
	{
		// salesPers binds REPORT_TO, so the list holds that person's team; strgCode is echoed as
		// strg_code.
		return query(userInfo, "SELECT SP.SALES_PERS, SP.SP_NAME FROM SALES_PERS SP, EMPLOYEE E WHERE E.EMP_CODE = SP.SALES_PERS AND E.REPORT_TO = ? ORDER BY SP.SALES_PERS",
				new String[] { salesPers }, "SALES_PERS", selectedTeam, "strg_code", strgCode);
	}

	/**
	 * The field activities (FIELDACTIVITY) from the database transDB; selectedActCode is marked
	 * selected.
	 */
	public String getActivityCodeList(String salesPers, String selectedActCode, String transDB) throws ITMException
	{
		UserInfoBean user = userInfo;
		// A transDB different from the wizard's gives a new UserInfoBean holding only transDB.
		// Otherwise the wizard's user and its database are used.
		if (transDB != null && transDB.trim().length() > 0 && (user == null || !transDB.equals(user.getTransDB())))
		{
			user = new UserInfoBean();
			user.setTransDB(transDB);
		}
		// salesPers is not a query parameter; it is only echoed as the sales_pers attribute.
		return query(user, "SELECT ACTIVITY_CODE, DESCR, ACTIVITY_TYPE FROM FIELDACTIVITY ORDER BY ACTIVITY_CODE",
				new String[0], "ACTIVITY_CODE", selectedActCode, "sales_pers", salesPers);
	}

	/**
	 * Products (ITEM) of the item series code.
	 */
	public String getPPProductData(String ctrlName, String code) throws ITMException
	{
		// No key column, so rows carry no selected element; ctrlName comes back as ctrl_name.
		return query(userInfo, "SELECT ITEM_CODE, DESCR, ITEM_SER FROM ITEM WHERE ITEM_SER = ? ORDER BY ITEM_CODE",
				new String[] { code }, null, null, "ctrl_name", ctrlName);
	}

	/**
	 * The product prefixes: the item series (ITEMSER).
	 */
	public String getPPPrefixData() throws ITMException
	{
		// Plain Root, without attribute or selected elements.
		return query(userInfo, "SELECT ITEM_SER, DESCR FROM ITEMSER ORDER BY ITEM_SER", new String[0], null, null, null, null);
	}

	/**
	 * The message arguments shown after the wizard finishes: GENCODES rows FLD_NAME 'WIZ_SUCCESS_MSG'
	 * of module "W_" + object name; FLD_VALUE is a form field as "Detail&lt;n&gt;.&lt;column&gt;".
	 *
	 * @return &lt;Root&gt;&lt;prefix&gt;&lt;fld_value&gt;v1,v2,..&lt;/fld_value&gt;&lt;descr&gt;d1,d2,..&lt;/descr&gt;&lt;/prefix&gt;&lt;/Root&gt;, or "" without rows
	 */
	public String getSuccessMsgDetailList(String msgObjName, UserInfoBean userInfo) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			// The user passed wins over the wizard's.
			conn = getConnection(userInfo != null ? userInfo : this.userInfo);
			pstmt = conn.prepareStatement("SELECT FLD_VALUE, DESCR FROM GENCODES WHERE FLD_NAME = 'WIZ_SUCCESS_MSG' AND MOD_NAME = ? ORDER BY FLD_VALUE");
			// E.g. msgObjName " sorder" gives module W_SORDER.
			pstmt.setString(1, "W_" + E12GenericUtility.checkNull(msgObjName).trim().toUpperCase());
			rs = pstmt.executeQuery();
			StringBuffer fldValues = new StringBuffer();
			StringBuffer descrs = new StringBuffer();
			while (rs.next())
			{
				// The two lists move in step, so the n-th value and the n-th description belong to
				// one row. Rows (Detail1.cust_code, Customer) and (Detail1.tran_id, Order) give
				// "Detail1.cust_code,Detail1.tran_id" and "Customer,Order".
				if (fldValues.length() > 0)
				{
					fldValues.append(",");
					descrs.append(",");
				}
				fldValues.append(E12GenericUtility.checkNull(rs.getString("FLD_VALUE")).trim());
				descrs.append(E12GenericUtility.checkNull(rs.getString("DESCR")).trim());
			}
			if (fldValues.length() == 0)
			{
				// No rows gives "", not an empty Root.
				return "";
			}
			StringBuffer retXml = new StringBuffer("<Root><prefix>");
			retXml.append("<fld_value><![CDATA[").append(fldValues).append("]]></fld_value>");
			retXml.append("<descr><![CDATA[").append(descrs).append("]]></descr>");
			retXml.append("</prefix></Root>");
			return retXml.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "ITMWizardStatefulEJB.getSuccessMsgDetailList :" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
	}

	/**
	 * Runs a list query; rows as &lt;Root [attrName=".."]&gt;&lt;Detail&gt;&lt;column&gt;..&lt;/column&gt;...&lt;selected&gt;Y|N&lt;/selected&gt;&lt;/Detail&gt;...
	 */
	String query(UserInfoBean user, String sql, String[] params, String keyCol, String selected, String attrName, String attrValue) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			conn = getConnection(user);
			pstmt = conn.prepareStatement(sql);
			for (int ctr = 0; ctr < params.length; ctr++)
			{
				// Parameters are bound in order and trimmed; null stays null.
				pstmt.setString(ctr + 1, params[ctr] == null ? null : params[ctr].trim());
			}
			rs = pstmt.executeQuery();
			String retXml = rowsToXml(rs, "Detail", keyCol, selected);
			if (attrName != null)
			{
				// substring(5) drops "<Root", so the attribute lands in the opening tag:
				// "<Root><Detail>.." becomes "<Root strg_code="S1"><Detail>..". This relies on
				// rowsToXml starting with "<Root".
				retXml = "<Root " + attrName + "=\"" + escape(E12GenericUtility.checkNull(attrValue)) + "\"" + retXml.substring(5);
			}
			return retXml;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", user, null, "ITMWizardStatefulEJB.query :" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
	}

	private String rowsToXml(ResultSet rs, String rowTag, String keyCol, String selected) throws Exception
	{
		ArrayList selectedList = new ArrayList();
		if (selected != null)
		{
			// "A1, B2" selects A1 and B2; a null selected marks every row N.
			StringTokenizer tokens = new StringTokenizer(selected, ",");
			while (tokens.hasMoreTokens())
			{
				selectedList.add(tokens.nextToken().trim());
			}
		}
		StringBuffer retXml = new StringBuffer("<Root>");
		ResultSetMetaData rsmd = rs.getMetaData();
		int colCount = rsmd.getColumnCount();
		while (rs.next())
		{
			retXml.append("<").append(rowTag).append(">");
			for (int col = 1; col <= colCount; col++)
			{
				// Column labels, lower-cased, become the element names.
				String colName = rsmd.getColumnLabel(col).toLowerCase();
				String value = E12GenericUtility.checkNull(rs.getString(col)).trim();
				// "]]>" in a value is split over two CDATA sections, so the value cannot close the
				// section early: "a]]>b" becomes "a]]]]><![CDATA[>b".
				retXml.append("<").append(colName).append("><![CDATA[").append(value.replace("]]>", "]]]]><![CDATA[>")).append("]]></").append(colName).append(">");
			}
			if (keyCol != null)
			{
				String key = E12GenericUtility.checkNull(rs.getString(keyCol)).trim();
				// Compared exactly after trimming, so case must match.
				retXml.append("<selected>").append(selectedList.contains(key) ? "Y" : "N").append("</selected>");
			}
			retXml.append("</").append(rowTag).append(">");
		}
		retXml.append("</Root>");
		return retXml.toString();
	}

	private Connection getConnection() throws Exception
	{
		return getConnection(userInfo);
	}

	static Connection getConnection(UserInfoBean user) throws Exception
	{
		String transDB = user != null ? user.getTransDB() : null;
		// The user's transDB is used unless it is blank or the text "null"; otherwise the "Driver"
		// database.
		if (transDB != null && transDB.trim().length() > 0 && !"null".equalsIgnoreCase(transDB.trim()))
		{
			return new ConnDriver().getConnectDB(transDB.trim());
		}
		return new ConnDriver().getConnectDB("Driver");
	}

	/** "Detail3" -> "3"; null for any other name. */
	static String getFormNo(String nodeName)
	{
		// The name must be longer than "Detail", so a bare "Detail" gives null.
		if (nodeName != null && nodeName.startsWith("Detail") && nodeName.length() > 6)
		{
			String formNo = nodeName.substring(6);
			for (int ctr = 0; ctr < formNo.length(); ctr++)
			{
				// Digits only: "Detail1a" and "DetailX" are not forms.
				if (!Character.isDigit(formNo.charAt(ctr)))
				{
					return null;
				}
			}
			return formNo;
		}
		return null;
	}

	/** The datawindow envelope the wizard pages send, around the given Detail elements. */
	static String wrapDetail(String detailXml)
	{
		StringBuffer xml = new StringBuffer();
		xml.append("<DocumentRoot><description>Datawindow Root</description><group0><description>Group0 description</description>");
		xml.append("<Header0><Errors></Errors><description>Header0 members</description>");
		xml.append(detailXml);
		xml.append("</Header0></group0></DocumentRoot>");
		return xml.toString();
	}

	static String stripDeclaration(String xml)
	{
		String retXml = xml.trim();
		// Only a leading declaration is removed: "<?xml version="1.0"?><Root/>" becomes "<Root/>".
		// Other XML comes back trimmed.
		if (retXml.startsWith("<?xml") && retXml.indexOf("?>") != -1)
		{
			retXml = retXml.substring(retXml.indexOf("?>") + 2).trim();
		}
		return retXml;
	}

	static String escape(String value)
	{
		// "&" goes first, or the "&" of "&lt;" would be escaped again into "&amp;lt;". value must
		// not be null.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
