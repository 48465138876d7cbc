package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.ejb.Remove;
import javax.ejb.Stateful;

/**
 * Stateful wizard component of the RIA pages (RIAWizardBean keeps it per wizard). It keeps the
 * wizard's forms between calls like ITMWizardStatefulEJB, whose wizard logic it uses for the form
 * metadata, the kept forms and the wizard events, and adds the RIA members: the cached default
 * form data (setDefaultFormDataMap, setItmDefaultFormDataMap, addDetailDataInCache), the editing
 * of kept forms (replaceRecordDetail, getSelectedFormXML) and the reporting line of an employee
 * (getReportingTo, also used on an instance made with new).
 */
@Stateful
public class RIAWizardStatefulEJB implements RIAWizardStatefulLocal, RIAWizardStatefulRemote, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each bean instance owns its own wizard. All form and event state lives there, and remove()
	 * releases it.
	 */
	private ITMWizardStatefulEJB wizard = new ITMWizardStatefulEJB();
	private UserInfoBean userInfo = null;
	private String loginCode = "";
	private String editFlag = "";

	public RIAWizardStatefulEJB()
	{
		// Set in the constructor so the wizard is in RIA navigation mode before any other call
		// reaches it.
		wizard.setRiaNavigation(true);
	}

	public void setObjName(String objName) throws RemoteException, ITMException
	{
		wizard.setObjName(objName);
	}

	public void setUserInfo(UserInfoBean userInfo) throws ITMException
	{
		this.userInfo = userInfo;
		wizard.setUserInfo(userInfo);
		// The user's login code is taken only while loginCode is still blank, so a code given
		// earlier through setLoginCode is kept.
		if (userInfo != null && loginCode.length() == 0)
		{
			loginCode = E12GenericUtility.checkNull(userInfo.getLoginCode());
		}
	}

	public void setEditorId(String editorId)
	{
		try
		{
			// A failure here is only logged; the caller gets no exception and the editor id may
			// stay unset.
			wizard.setEditorId(editorId);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "RIAWizardStatefulEJB.setEditorId :" + e.getMessage());
		}
	}

	public void setLoginCode(String loginCode)
	{
		this.loginCode = E12GenericUtility.checkNull(loginCode);
	}

	public void setEditFlag(String editFlag)
	{
		this.editFlag = E12GenericUtility.checkNull(editFlag);
	}

	@Remove
	public void remove()
	{
		wizard.remove();
	}

	/**
	 * Called as (objName, first form no, datawindow of the first form, emp code, profile id).
	 */
	public String loadFormsMetaData(String objName, String firstFormNo, String firstFormId, String empCode, String profileId) throws RemoteException, ITMException
	{
		return wizard.loadFormsMetaData(objName, firstFormNo, firstFormId, empCode, profileId);
	}

	public String loadXMLData(String inputXML) throws RemoteException, ITMException
	{
		return wizard.loadXMLData(inputXML);
	}

	// callEventManager, called as (loginCode, objName, eventCode, objContext, domId, dataList, action, formType, forceSave[, tranId ..])

	public ArrayList callEventManager(String loginCode, String objName, String eventCode, String objContext, String domId, ArrayList dataList, String action, String formType) throws RemoteException, ITMException
	{
		return wizard.runEvent(getLoginCode(loginCode), objName, eventCode, objContext, domId, dataList, action, formType, "", "", null);
	}

	public ArrayList callEventManager(String loginCode, String objName, String eventCode, String objContext, String domId, ArrayList dataList, String action, String formType, String forceSave) throws RemoteException, ITMException
	{
		return wizard.runEvent(getLoginCode(loginCode), objName, eventCode, objContext, domId, dataList, action, formType, forceSave, "", null);
	}

	public ArrayList callEventManager(String loginCode, String objName, String eventCode, String objContext, String domId, ArrayList dataList, String action, String formType, String forceSave, String tranId) throws RemoteException, ITMException
	{
		return wizard.runEvent(getLoginCode(loginCode), objName, eventCode, objContext, domId, dataList, action, formType, forceSave, tranId, null);
	}

	public ArrayList callEventManager(String loginCode, String objName, String eventCode, String objContext, String domId, ArrayList dataList, String action, String formType, String forceSave, String tranId, String editFlag) throws RemoteException, ITMException
	{
		// The flag is stored only in this bean; runEvent gets the same arguments as the overload
		// without editFlag.
		setEditFlag(editFlag);
		return wizard.runEvent(getLoginCode(loginCode), objName, eventCode, objContext, domId, dataList, action, formType, forceSave, tranId, null);
	}

	public ArrayList callEventManager(String loginCode, String objName, String eventCode, String objContext, String domId, ArrayList dataList, String action, String formType, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		// Only this overload passes a UserInfoBean to runEvent; the others pass null.
		return wizard.runEvent(getLoginCode(loginCode), objName, eventCode, objContext, domId, dataList, action, formType, "", "", userInfo);
	}

	private String getLoginCode(String callLoginCode)
	{
		// A null or blank code from the call falls back to the bean's own, e.g. "  " gives the
		// code set by setUserInfo or setLoginCode.
		return callLoginCode != null && callLoginCode.trim().length() > 0 ? callLoginCode : loginCode;
	}

	/**
	 * Pop-up help of field tagId of object objName (see ITMWizardStatefulEJB.getPophelp); params is
	 * the value for the query's "?" markers.
	 */
	public String getPophelp(String objName, String tagId, String dbName, String params) throws RemoteException, ITMException
	{
		// A blank objName leaves the wizard's current object as it is, but the blank name is still
		// handed to getPophelp.
		if (objName != null && objName.trim().length() > 0)
		{
			wizard.setObjName(objName);
		}
		return wizard.getPophelp(objName, "", tagId, params);
	}

	public String getSalesPersItemList(String salesPersCode, String transType, String xtraParams) throws ITMException
	{
		return wizard.getSalesPersItemList(salesPersCode, transType, null, userInfo);
	}

	/**
	 * The sales persons whose employee works at siteCode (EMPLOYEE.EMP_SITE).
	 */
	public String getSalesPersTeamList(String siteCode, String accessZone, String xtraParams) throws ITMException
	{
		// siteCode is bound to the query's single "?" marker.
		return wizard.query(userInfo, "SELECT SP.SALES_PERS, SP.SP_NAME FROM SALES_PERS SP, EMPLOYEE E WHERE E.EMP_CODE = SP.SALES_PERS AND E.EMP_SITE = ? ORDER BY SP.SALES_PERS",
				new String[] { siteCode }, null, null, "access_zone", accessZone);
	}

	public String getActivityCodeList(String finEntity, String xtraParams) throws ITMException
	{
		return wizard.query(userInfo, "SELECT ACTIVITY_CODE, DESCR, ACTIVITY_TYPE FROM FIELDACTIVITY ORDER BY ACTIVITY_CODE",
				new String[0], null, null, "fin_entity", finEntity);
	}

	public String getPPProductData(String finEntity, String xtraParams) throws ITMException
	{
		return wizard.query(userInfo, "SELECT ITEM_CODE, DESCR, ITEM_SER FROM ITEM ORDER BY ITEM_CODE",
				new String[0], null, null, "fin_entity", finEntity);
	}

	public String getPPPrefixData() throws ITMException
	{
		return wizard.getPPPrefixData();
	}

	public String getSuccessMsgDetailList(String objName) throws ITMException
	{
		return wizard.getSuccessMsgDetailList(objName, userInfo);
	}

	public String getFormData(String formName) throws ITMException
	{
		return wizard.getFormData(formName);
	}

	/**
	 * Keeps every form of the wizard XML (all forms after a data sync) as the forms' default data.
	 * Called as (number of forms, all forms XML).
	 */
	public void setDefaultFormDataMap(String noOfForms, String defaultFormData)
	{
		try
		{
			// If splitting fails, nothing is added and the exception is only logged, so the cached
			// defaults stay as they were.
			LinkedHashMap forms = ITMWizardStatefulEJB.splitForms(defaultFormData);
			// putAll overwrites the defaults of forms that are present in the XML and keeps the
			// defaults of all other forms.
			wizard.getDefaultFormDataMap().putAll(forms);
			// noOfForms is used only in this log line.
			BaseLogger.log("3", userInfo, null, "RIAWizardStatefulEJB.setDefaultFormDataMap forms [" + forms.keySet() + "] of [" + noOfForms + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "RIAWizardStatefulEJB.setDefaultFormDataMap :" + e.getMessage());
		}
	}

	/**
	 * Same as setDefaultFormDataMap, for the form data XML of the ITM pages.
	 */
	public void setItmDefaultFormDataMap(String itmDefaultFormData)
	{
		setDefaultFormDataMap("", itmDefaultFormData);
	}

	/**
	 * Caches the forms kept so far as the forms' default data.
	 */
	public void addDetailDataInCache()
	{
		// Kept forms overwrite the default entry of the same form; forms that exist only in the
		// default map stay.
		Iterator iter = wizard.getFormDataMap().entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();
			wizard.getDefaultFormDataMap().put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Replaces the kept data of form formNo by chgStr (form XML).
	 *
	 * @return true when the form had kept data that was replaced
	 */
	public boolean replaceRecordDetail(String formNo, String chgStr)
	{
		try
		{
			// Only forms that already have kept data can be replaced; a form with empty kept data,
			// a null formNo or a blank chgStr gives false and nothing is stored.
			if (formNo == null || chgStr == null || chgStr.trim().length() == 0 || wizard.getFormData(formNo).length() == 0)
			{
				return false;
			}
			// The XML is parsed only to check it before storing it. A parse error jumps to the
			// catch, so the old form data stays and the method returns false.
			E12GenericUtility.parseString(chgStr);
			wizard.putFormData(formNo, chgStr);
			return true;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "RIAWizardStatefulEJB.replaceRecordDetail :" + e.getMessage());
			return false;
		}
	}

	/**
	 * The XML of one form taken from the wizard data. Called as (form no, wizard XML); without
	 * wizard XML the kept forms are used.
	 */
	public String getSelectedFormXML(String formNo, String wizardFormData) throws ITMException
	{
		// A null formNo becomes "" and the key is trimmed, so " 2 " finds form "2".
		String formKey = E12GenericUtility.checkNull(formNo).trim();
		if (wizardFormData == null || wizardFormData.trim().length() == 0)
		{
			return wizard.getFormData(formKey);
		}
		// A form that is missing from the given XML gives "", the same as a form with no kept
		// data.
		String formXml = (String) ITMWizardStatefulEJB.splitForms(wizardFormData).get(formKey);
		return formXml == null ? "" : formXml;
	}

	/**
	 * The employee's reporting line: the employee (empCode, or the employee of user usrId) and
	 * the one he reports to (EMPLOYEE.REPORT_TO), from database tranDb.
	 *
	 * @return &lt;Root&gt;&lt;Detail&gt;&lt;emp_code/&gt;&lt;emp_name/&gt;&lt;report_to/&gt;&lt;report_to_name/&gt;&lt;geo_pos/&gt;&lt;/Detail&gt;&lt;/Root&gt;
	 */
	public String getReportingTo(String usrId, String empCode, String tranDb, UserInfoBean userInfo, String geoPos) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer retXml = new StringBuffer("<Root>");
		try
		{
			UserInfoBean user = userInfo;
			// A user with only tranDb set is made when tranDb differs from the caller's database,
			// so the connection goes to tranDb. A blank tranDb uses the caller's userInfo as
			// given.
			if (tranDb != null && tranDb.trim().length() > 0 && (user == null || !tranDb.equals(user.getTransDB())))
			{
				user = new UserInfoBean();
				user.setTransDB(tranDb);
			}
			conn = ITMWizardStatefulEJB.getConnection(user);
			String emp = E12GenericUtility.checkNull(empCode).trim();
			// The USERS lookup runs only when no empCode is given. If no user row is found, emp
			// stays blank.
			if (emp.length() == 0 && usrId != null && usrId.trim().length() > 0)
			{
				pstmt = conn.prepareStatement("SELECT EMP_CODE FROM USERS WHERE CODE = ?");
				pstmt.setString(1, usrId.trim());
				rs = pstmt.executeQuery();
				if (rs.next())
				{
					emp = E12GenericUtility.checkNull(rs.getString(1)).trim();
				}
				// The first statement is closed and its fields nulled before the second query
				// reuses them, so finally closes only the second one.
				ConnDriver.close(rs, pstmt, null);
				rs = null;
				pstmt = null;
			}
			// The outer join keeps an employee who has no REPORT_TO, or whose manager row is
			// missing; report_to_name is then blank.
			pstmt = conn.prepareStatement("SELECT E.EMP_CODE, E.EMP_FNAME, E.EMP_LNAME, E.REPORT_TO, R.EMP_FNAME AS R_FNAME, R.EMP_LNAME AS R_LNAME"
					+ " FROM EMPLOYEE E LEFT OUTER JOIN EMPLOYEE R ON R.EMP_CODE = E.REPORT_TO WHERE E.EMP_CODE = ?");
			pstmt.setString(1, emp);
			rs = pstmt.executeQuery();
			// When no employee matches, the answer is "<Root></Root>" with no Detail.
			if (rs.next())
			{
				retXml.append("<Detail>");
				retXml.append("<emp_code><![CDATA[").append(E12GenericUtility.checkNull(rs.getString("EMP_CODE")).trim()).append("]]></emp_code>");
				retXml.append("<emp_name><![CDATA[").append(name(rs.getString("EMP_FNAME"), rs.getString("EMP_LNAME"))).append("]]></emp_name>");
				retXml.append("<report_to><![CDATA[").append(E12GenericUtility.checkNull(rs.getString("REPORT_TO")).trim()).append("]]></report_to>");
				retXml.append("<report_to_name><![CDATA[").append(name(rs.getString("R_FNAME"), rs.getString("R_LNAME"))).append("]]></report_to_name>");
				// geoPos is echoed back unchanged.
				retXml.append("<geo_pos><![CDATA[").append(E12GenericUtility.checkNull(geoPos)).append("]]></geo_pos>");
				retXml.append("</Detail>");
			}
			retXml.append("</Root>");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "RIAWizardStatefulEJB.getReportingTo :" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		return retXml.toString();
	}

	private static String name(String firstName, String lastName)
	{
		// The outer trim removes the separator when one part is blank, e.g. ("Ann", null) gives
		// "Ann" and (null, null) gives "".
		return (E12GenericUtility.checkNull(firstName).trim() + " " + E12GenericUtility.checkNull(lastName).trim()).trim();
	}
}
