/*
 * Serves offline data to clients by building XML request documents and passing them to system
 * events, either returning the event response directly or writing it to a file and returning that
 * file's URL. getFormData and getPophelpData wrap their arguments in a Root/Detail1 document,
 * append the caller's user-info XML, and run the matching event only when one is registered for
 * the object. getScopeObjectsData and getScopeObjectsDataRefresh read the user's menu windows from
 * the database and turn them into object names. For known objects they call popuplateScopeDetails
 * once per data set and join the returned URLs with the ~~SEP~~ marker. popuplateScopeDetails
 * resolves a service code and event context, runs the get_scope_data event and stores its output
 * through writeDataToFile; the private helpers read the shared userInfo field, which each public
 * method rebuilds from its user-info string.
 */
package ibase.webitm.ejb;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.ejb.Stateless;
import javax.naming.InitialContext;

/**
 * Session Bean implementation class E12OfflineDataComp
 */
@Stateless
public class E12OfflineDataComp implements E12OfflineDataCompRemote, E12OfflineDataCompLocal {

	/**
	 * Shared by all calls on this bean instance, and overwritten from the user-info string by each
	 * public method and by popuplateScopeDetails. A log call made before that assignment sees
	 * whatever an earlier call left, or null on the first call. Examples are the entry log in
	 * getScopeObjectsData, and getXtraParams when it is called from getFormData.
	 */
	protected UserInfoBean userInfo = null;

	/**
	 * Asks the object's get_form_data event for one form's data. The request carries sales person,
	 * object name and form number in CDATA sections, followed by userInfoStr appended verbatim, so
	 * the whole Root document is well-formed only if that string is. When no such event is
	 * registered for objName, the method returns the empty string instead of failing.
	 */
	@Override
	public String getFormData(String objName, 
			  				  String salesPers, 
			  				  String formNo, 
			  				  String userInfoStr) throws ITMException
	{
		String responseStr = "";
		// This header differs from the one in getPophelpData by an editFlag element that holds the
		// literal text null.
		StringBuffer valueXmlString = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n<Header>"
				+ "<editFlag>null</editFlag></Header>\r\n<Errors></Errors>\r\n");
		EventManagerEJB eventManager = null;
		try {
			// Derived from the same user-info text that is parsed into userInfo below, so the
			// extra parameters and the event's user describe the same login.
			String xtraParams = this.getXtraParams(userInfoStr);
			AppConnectParm appConnect = new AppConnectParm();
			new InitialContext(appConnect.getProperty());
			eventManager = new EventManagerEJB();

			//Preparing input parameters
			valueXmlString.append("<Detail1 objContext='1' domID='1'>\r\n");
			// CDATA keeps characters such as < and & in the values from breaking the XML. A null
			// argument is appended as the text null.
			valueXmlString.append("<sales_pers><![CDATA[").append(salesPers).append("]]></sales_pers>\r\n");
			valueXmlString.append("<obj_name><![CDATA[").append(objName).append("]]></obj_name>\r\n");
			valueXmlString.append("<form_no><![CDATA[").append(formNo).append("]]></form_no>\r\n");
			valueXmlString.append("</Detail1>\r\n");
			// The user-info XML becomes a sibling of Detail1 inside Root, after the request
			// fields.
			valueXmlString.append(userInfoStr);
			valueXmlString.append("</Root>\r\n");

			String xmlStr = valueXmlString.toString();

			this.userInfo = new UserInfoBean(userInfoStr);
			// Checking for the event first means an object without get_form_data yields "" rather
			// than an exception.
			boolean isEventFound = eventManager.isEventExist(objName, "get_form_data", this.userInfo);
			BaseLogger.log("3", this.userInfo, null
					, " E12OfflineDataComp :: getFormData"
					+ " : isEventFound[" + isEventFound + "]"
					+ " \n xmlStr[" + xmlStr + "]");
			// The user is set on the event manager before executeSystemEvent is called.
			eventManager.setUserInfo(this.userInfo);

			if (isEventFound) {
	            responseStr = eventManager.executeSystemEvent(objName, "get_form_data", null, xmlStr, xmlStr, xtraParams, "");
	        }
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, from building the request or from the event, is printed and rethrown as
			// ITMException, so the response log below runs only on success.
			throw new ITMException(e);
		}
		// Memory Garbage ~:
		eventManager = null;

		BaseLogger.log("2", this.userInfo, null, "\n**** getFormData responseStr :" + responseStr);

		return responseStr;
	}

	/**
	 * Follows the same flow as getFormData, but for the get_pophelp_data event, and adds the field
	 * name and output format to Detail1. An outputFormat that is null, blank or any casing of
	 * "null" becomes JSON before it goes into the request. Any other value is passed as given,
	 * untrimmed.
	 */
	@Override
	public String getPophelpData(String objName,
								 String salesPers,
								 String formNo,
								 String fieldName,
								 String outputFormat,
								 String userInfoStr) throws ITMException
	{
		// Unlike the getFormData header, this one has no editFlag element.
		StringBuffer valueXmlString = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n<Header></Header>"
				+ "\r\n<Errors></Errors>\r\n");
		EventManagerEJB eventManager = null;
		String responseStr = "";
		try {
			String xtraParams = this.getXtraParams(userInfoStr);
			AppConnectParm appConnect = new AppConnectParm();
			new InitialContext(appConnect.getProperty());
			 eventManager = new EventManagerEJB();
			this.userInfo = new UserInfoBean(userInfoStr);
			eventManager.setUserInfo(this.userInfo);

			//Default output format is JSON
			outputFormat = (this.checkNull(outputFormat).length() == 0) ? "JSON" : outputFormat;

			//Preparing input parameters
			valueXmlString.append("<Detail1 objContext='1' domID='1'>\r\n");
			valueXmlString.append("<sales_pers><![CDATA[").append(salesPers).append("]]></sales_pers>\r\n");
			valueXmlString.append("<obj_name><![CDATA[").append(objName).append("]]></obj_name>\r\n");
			valueXmlString.append("<form_no><![CDATA[").append(formNo).append("]]></form_no>\r\n");
			// field_name and output_format are the two elements that only the pop-help request
			// carries.
			valueXmlString.append("<field_name><![CDATA[").append(fieldName).append("]]></field_name>\r\n");
			valueXmlString.append("<output_format><![CDATA[").append(outputFormat).append("]]></output_format>\r\n");
			valueXmlString.append("</Detail1>\r\n");
			valueXmlString.append(userInfoStr);
			valueXmlString.append("</Root>\r\n");

			String xmlStr = valueXmlString.toString();

			// Uses the same existence guard as getFormData, so a missing event leaves responseStr
			// as "".
			boolean isEventFound = eventManager.isEventExist(objName, "get_pophelp_data", this.userInfo);
			BaseLogger.log("3", this.userInfo, null
					, " E12OfflineDataComp :: getPophelpData"
					+ " : isEventFound[" + isEventFound + "]"
					+ " \n xmlStr[" + xmlStr + "]");

			if (isEventFound) {
				responseStr = eventManager.executeSystemEvent(objName, "get_pophelp_data", null, xmlStr, xmlStr, xtraParams, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ITMException(e);
		}
		// Memory Garbage ~:
		eventManager = null;

		BaseLogger.log("2", this.userInfo, null, "\n**** getPophelpData responseStr :" + responseStr);

		return responseStr;
	}

	/**
	 * Flattens the user-info fields into key=value pairs joined by ~~, for example
	 * loginCode=U1~~loginEmpCode=E1~~loginSiteCode=S1 and so on, ending with geoPosAccuracy.
	 * popuplateScopeDetails later reads loginCode back out of this string through
	 * getValueFromXTRA_PARAMS. termId carries the remote host and chgTerm a shortened host name.
	 */
	private String getXtraParams(String userInfoStr) throws Exception {

		final String XTRA_PARAMS_SEPARATOR = "~~";
		StringBuffer xtraParamsBuff = new StringBuffer();
		UserInfoBean userInfoBean = new UserInfoBean(userInfoStr);
		if (userInfoBean != null) {
			xtraParamsBuff.append("loginCode=").append(userInfoBean.getLoginCode());
			xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("loginEmpCode=").append(userInfoBean.getEmpCode());
			xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("loginSiteCode=").append(userInfoBean.getSiteCode());
			xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("entityCode=").append(userInfoBean.getEntityCode());
			xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("profileId=").append(userInfoBean.getProfileId());
			xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("userType=").append(userInfoBean.getUserType());
			xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("runMode=").append("I");
			xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("user_lang=").append(userInfoBean.getUserLanguage());
			xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("user_country=").append(userInfoBean.getUserCountry());
			xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("charEnc=").append(userInfoBean.getCharEnc());
			xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("termId=").append(userInfoBean.getRemoteHost());
			// A 20-character host name keeps only its first 15 characters. A null or empty host
			// name is replaced by the remote host value, which is not shortened.
			String chgTerm = userInfoBean.getRemoteHostName();
			if (chgTerm != null && chgTerm.length() > 15) {
				chgTerm = chgTerm.substring(0, 15);
			} else if(chgTerm == null || chgTerm.length() == 0) {
				chgTerm = userInfoBean.getRemoteHost();
			}
			xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("chgTerm=").append(chgTerm);
			xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("currentGeoPos=").append(userInfoBean
					.getCurrentGeoPOS());
			BaseLogger.log("3", this.userInfo, null, "[E12OfflineDataComp]XTRA_PARAMS currentGeoPos :"
					+ userInfoBean.getCurrentGeoPOS());
			xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("currentGeoPosName=").append(userInfoBean
					.getCurrentGeoPOSName());
			xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("geoPosAccuracy=").append(userInfoBean
					.getGeoPosAccuracy());
		}

		BaseLogger.log("2", this.userInfo, null, "xtraParamsBuff [" + xtraParamsBuff + "]");

		return xtraParamsBuff.toString();
	}

	/**
	 * Treats null and any casing of the text "null" as empty and trims everything else. The
	 * comparison runs before trimming, so " null " comes back as "null", not "".
	 */
	private String checkNull(String input) {
        if ((input == null) || "null".equalsIgnoreCase(input)) {
            input = "";
        }
        return input.trim();
    }

	// Escapes single quotes so the value can be used safely inside a quoted SQL literal
	private String escapeSqlLiteral(String value) {
		// Because String.valueOf is used, a null argument becomes the text null. For example
		// O'Brien becomes O''Brien.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Builds the offline bundle for the menu windows of appName. The user's USR_LEV decides the
	 * query: level 1 or above lists only windows granted to the user's profiles through
	 * USER_RIGHTS. Level 0, or no USERS row, lists every ITM2MENU entry of the application that
	 * has a TRANSETUP row. The result is a list of file URLs and script paths, each followed by
	 * ~~SEP~~, or "" when no known object is found.
	 */
	@Override
	public String getScopeObjectsData(String userCode, String profileID, String appName, boolean isMobile,
			String userInfoStr, String transDB) throws RemoteException, BaseException {

		BaseLogger.log("2", this.userInfo, null, "Inside getScopeObjectsData:: appName is: "+ appName);
		StringBuffer scopeDetails = new StringBuffer("");
		String menuQry = null;
		Connection conn = null;
		PreparedStatement statOption = null;
		ResultSet rsOption = null;
		try{

			this.userInfo = new UserInfoBean(userInfoStr);

			ConnDriver connDriver = new ConnDriver();
			// The menu is read from the database named by transDB. Each popuplateScopeDetails call
			// below opens its own connection to userInfo's transaction database.
			conn = connDriver.getConnectDB(transDB);

			String usrLevQry = "SELECT USR_LEV FROM USERS WHERE CODE = ?";
			statOption = conn.prepareStatement(usrLevQry);
			statOption.setString(1, userCode);
			rsOption = statOption.executeQuery();
			// Stays 0 when the user code has no row, which selects the unrestricted menu query.
			int level=0;
			if(rsOption.next()){
				level=rsOption.getInt("USR_LEV");
			}
			// Under JDBC, closing a statement also closes its ResultSet, so the first result set
			// needs no separate close. Nulling the statement keeps the finally block from closing
			// it a second time.
			statOption.close();
			statOption = null;
			if(level>=1){
				// The profile list from getFormattedProfileId is written into the SQL text, and
				// the application is the only bound parameter. isMobile keeps rows with MOB_DEPLOY
				// Y or B, or else rows whose MOB_DEPLOY is not Y or is null, so rows marked B
				// appear in both cases.
				menuQry = "SELECT B.APPLICATION APP, B.WIN_NAME WIN_NAME, B.MENU_PATH MPATH, B.DESCR, B.ICON_PATH, B.OBJ_TYPE " +
						"FROM USER_RIGHTS A, ITM2MENU B INNER JOIN  TRANSETUP C ON RTRIM(B.WIN_NAME) = RTRIM(C.TRAN_WINDOW) WHERE " +
						"A.PROFILE_ID IN "+ E12GenericUtility.getFormattedProfileId(profileID) +" " +
						"AND A.APPLICATION = ? " +
						"AND A.APPLICATION=B.APPLICATION AND A.MENU_ROW=B.LEVEL_1 " +
						"AND A.MENU_COL=B.LEVEL_2 AND A.MENU_SUBCOL=B.LEVEL_3 " +
						"AND A.LEVEL_4=B.LEVEL_4 AND A.LEVEL_5=B.LEVEL_5 " +
						(isMobile?" AND ( B.MOB_DEPLOY = 'Y' OR B.MOB_DEPLOY = 'B' ) ":"  AND ( B.MOB_DEPLOY != 'Y' OR B.MOB_DEPLOY is null ) ") +
						" ORDER BY A.APPLICATION,A.MENU_ROW,A.MENU_COL,A.MENU_SUBCOL,A.LEVEL_4,A.LEVEL_5 ";
			}else{
				// Window names and transaction windows are compared after RTRIM on both sides
				// here, as in the rights-based query, and rows whose window name is '-' are
				// excluded.
				menuQry = "SELECT A.APPLICATION APP, A.WIN_NAME WIN_NAME, A.MENU_PATH MPATH, A.DESCR, A.ICON_PATH, A.OBJ_TYPE " + 
						"FROM ITM2MENU A INNER JOIN TRANSETUP B ON RTRIM(A.WIN_NAME)=RTRIM(B.TRAN_WINDOW) " + 
						"WHERE A.WIN_NAME NOT IN ('-') AND A.APPLICATION = ? " + 
						(isMobile?" AND ( A.MOB_DEPLOY = 'Y' OR A.MOB_DEPLOY = 'B' )":"  AND ( A.MOB_DEPLOY != 'Y' OR A.MOB_DEPLOY is null ) ") 
						+" ORDER BY A.APPLICATION,A.LEVEL_1,A.LEVEL_2,A.LEVEL_3,A.LEVEL_4,A.LEVEL_5 ";
			}


			BaseLogger.log("3", this.userInfo, null, "menuQry :: [" + menuQry + "]");
			// Both query texts have exactly one placeholder, so binding appName at index 1 fits
			// either branch.
			statOption = conn.prepareStatement(menuQry);
			statOption.setString(1, appName);
			rsOption = statOption.executeQuery();

			// Duplicates are kept, so a window listed twice in the menu is processed twice and its
			// parts appear twice in the result.
			ArrayList<String> objNames = new ArrayList<String>();
			String winName;
			while (rsOption.next()) {
				winName = rsOption.getString("WIN_NAME");
				BaseLogger.log("3", this.userInfo, null, "---  winName ---:" + winName);
				// Only window names starting with w_ become object names. String.replace removes
				// every w_ in the name, not just the prefix: w_emp_survey gives emp_survey, while
				// w_a_w_b gives a_b.
				if (winName != null && winName.startsWith("w_")) {
					winName = winName.replace("w_", "");
					objNames.add(winName);
				}
			}
			statOption.close();
			statOption = null;

			BaseLogger.log("3", this.userInfo, null, "(E12OfflineDataComp: getScopeObjectsData)" 
										+ "scopeObjects: objNames[" + objNames + "]");
			// An object without a branch below adds nothing. Within a branch, the order of the
			// appends is the order of the parts in the returned string.
			for(String objName: objNames){
				BaseLogger.log("3", this.userInfo, null, "E12OfflineDataComp: getScopeObjectsData: for " + objName);
				// The chemist object produces 16 parts: last four calls and price-list rates as
				// JSON, holidays, forms 1 to 8, four pop-help fields, then the script path.
				if ("strg_meet_otcchem_gwt_wiz".equalsIgnoreCase(objName)) {
					// Passes userInfo's transaction database, not the transDB argument, so the
					// scope data and the menu can come from different databases.
					scopeDetails.append(this.popuplateScopeDetails(objName, "last_four_calls_chemist", "", "", "json", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "item_pl_rate", "", "", "json", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					// XML with no form number or field name, so the file is named from the scope
					// object, giving the login code plus _OBJECT_holiday_date.xml.
					scopeDetails.append(this.popuplateScopeDetails(objName, "holiday_date", "", "", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					// With format xml and form number 1, the file name is the login code plus
					// _strg_meet_otcchem_gwt_wiz_1.xml. Forms 2 to 8 follow the same pattern.
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_form_data_chemist", "1", "", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_form_data_chemist", "2", "", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_form_data_chemist", "3", "", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_form_data_chemist", "4", "", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_form_data_chemist", "5", "", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_form_data_chemist", "6", "", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_form_data_chemist", "7", "", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_form_data_chemist", "8", "", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					// A field name without a form number gives the login code plus
					// _strg_meet_otcchem_gwt_wiz_ACTIVITY_DESCR.xml.
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_pophelp_data_chemist", "", "ACTIVITY_DESCR", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_pophelp_data_chemist", "", "STOCKIST_CODE", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_pophelp_data_chemist", "", "VISITED_WITH", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_pophelp_data_chemist", "", "WORK_WITH_SUB", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					// The last part is a fixed script path, not a generated file.
					scopeDetails.append(this.getJSFilePath(objName));
					scopeDetails.append("~~SEP~~");
				} else if ("strg_meet_otcstkist_gwt_wiz".equalsIgnoreCase(objName)) {
					scopeDetails.append(this.popuplateScopeDetails(objName, "last_four_calls_stockiest", "", "", "json", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "item_pl_rate", "", "", "json", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "holiday_date", "", "", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_form_data_stockiest", "1", "", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_form_data_stockiest", "2", "", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_form_data_stockiest", "3", "", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_form_data_stockiest", "4", "", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_form_data_stockiest", "5", "", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_pophelp_data_stockiest", "", "ACTIVITY_DESCR", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_pophelp_data_stockiest", "", "STOCKIST_CODE", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_pophelp_data_stockiest", "", "VISITED_WITH", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_pophelp_data_stockiest", "", "WORK_WITH_SUB", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.getJSFilePath(objName));
					scopeDetails.append("~~SEP~~");
				} else if ("emp_survey".equalsIgnoreCase(objName)) {
					// Both survey parts are JSON, so their file names come from the scope object
					// names alone, and the form numbers 1 and 2 do not change them.
					scopeDetails.append(this.popuplateScopeDetails(objName, "OBJECT_offline_form_data_survey", "1", "", "json", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					scopeDetails.append(this.popuplateScopeDetails(objName, "OBJECT_offline_pophelp_data_survey", "2", "", "json", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					BaseLogger.log("3", this.userInfo, null, "emp_survey"+scopeDetails);
				}else if("strg_meet_dcr_wiz".equalsIgnoreCase(objName) || "strg_meet_dcr_mob_wiz".equalsIgnoreCase(objName) ||
						"strg_meet_mgr_dcr_wiz".equalsIgnoreCase(objName) || "strg_meet_chk_dcr_wiz".equalsIgnoreCase(objName) ||
						"strg_meet_pr_wiz".equalsIgnoreCase(objName) || "wsfa_zuv_dr_dsr_mob_wiz".equalsIgnoreCase(objName) ||
						"wsfa_zuv_chem_dsr_mob_wiz".equalsIgnoreCase(objName) || "wsfa_zuv_stoc_dsr_mob_wiz".equalsIgnoreCase(objName) ||
						"wsfa_zuv_mgr_dr_mob_wiz".equalsIgnoreCase(objName) || "wsfa_zuv_mgr_chem_mob_wiz".equalsIgnoreCase(objName) ||
						"wsfa_zuv_mgr_stoc_mob_wiz".equalsIgnoreCase(objName) || "wsfa_dsr_mob_wiz".equalsIgnoreCase(objName) ||
						"wsfa_mgr_dsr_mob_wiz".equalsIgnoreCase(objName) || "strg_meet_dcr_realtime_wiz".equalsIgnoreCase(objName) ||
						"strg_meet_mgrdcr_realtime_wiz".equalsIgnoreCase(objName) || "strg_meet_chkdcr_realtime_wiz".equalsIgnoreCase(objName) ||
						"strg_meet_mgr_dcr_mob_wiz".equalsIgnoreCase(objName) || "strg_meet_chk_dcr_mob_wiz".equalsIgnoreCase(objName)){
					// Every listed DCR object uses the JSON scope object callnotetypes. Each of
					// them writes to the same name, the login code plus _callnotetypes.json, and
					// returns the URL of that one file.
					scopeDetails.append(this.popuplateScopeDetails(objName, "callnotetypes", "1", "MEET_SUMM", "json", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
				}
			}
			BaseLogger.log("3", this.userInfo, null, "(E12OfflineDataComp: getScopeObjectsData)"
					+ "scopeObjects: Built" + scopeDetails.toString()); 

		} catch (BaseException basee) {
			// A BaseException passes through unwrapped, while SQL and other failures are wrapped
			// below, so every Exception leaves this method as a BaseException.
			System.err.println("BaseException: E12OfflineDataComp: getScopeObjectsData: ==>scopeObjects: Not Built(Generic Exception)\n");
			throw basee;
		} catch(SQLException sqle) {
			System.err.println("SQLException: E12OfflineDataComp: getScopeObjectsData: ==>scopeObjects: Not Built(SQLException)\n" + sqle);
			sqle.printStackTrace();
			throw new BaseException(sqle);
		} catch (Exception e) {
			System.err.println("Exception: E12OfflineDataComp: getScopeObjectsData: ==>scopeObjects: Not Built(Generic Exception)\n" + e);
			throw new BaseException(e);
		} finally {
			// Resources are closed only when a connection was obtained. A failure while closing
			// throws a new BaseException, which replaces any exception already leaving the try
			// block.
			try {
				if (conn != null) {
					if (rsOption != null) rsOption.close();
					if (statOption != null) statOption.close();

					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				System.err.println("Exception: E12OfflineDataComp: getScopeObjectsData ==>scopeObjects: Not Built F\n" + e);
				throw new BaseException(e);
			}
		}
		
		// Each part is followed by ~~SEP~~, so a non-empty result ends with the separator.
		return scopeDetails.toString();
	}

	/**
	 * Runs the same menu lookup as getScopeObjectsData but rebuilds a smaller set. Chemist and
	 * stockist objects get only last four calls and form 1, the survey gets both parts, and the
	 * DCR objects get call-note types. No holiday, price-list or pop-help files and no script
	 * paths are produced. The file names match those of the full build.
	 */
	@Override
	public String getScopeObjectsDataRefresh(String userCode, String profileID, String appName, boolean isMobile,
			 String userInfoStr, String transDB) throws RemoteException, BaseException {

		BaseLogger.log("2", this.userInfo, null, "Inside getScopeObjectsDataRefresh:: appName is: "+ appName);
		StringBuffer scopeDetails = new StringBuffer("");
		Connection conn = null;
		PreparedStatement statOption = null;
		ResultSet rsOption = null;
		String menuQry = null;
		try{

			this.userInfo = new UserInfoBean(userInfoStr);

			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(transDB);

			String usrLevQry = "SELECT USR_LEV FROM USERS WHERE CODE = ?";
			statOption = conn.prepareStatement(usrLevQry);
			statOption.setString(1, userCode);
			rsOption = statOption.executeQuery();
			int level=0;
			if(rsOption.next()){
				level=rsOption.getInt("USR_LEV");
			}
			statOption.close();
			statOption = null;
			if(level>=1){
				// These queries, like the one below, match WIN_NAME to TRAN_WINDOW without RTRIM.
				// Unlike getScopeObjectsData, values that differ only in trailing spaces do not
				// join here.
				menuQry = "SELECT B.APPLICATION APP, B.WIN_NAME WIN_NAME, B.MENU_PATH MPATH, B.DESCR, B.ICON_PATH, B.OBJ_TYPE " +
						"FROM USER_RIGHTS A, ITM2MENU B INNER JOIN  TRANSETUP C ON B.WIN_NAME = C.TRAN_WINDOW WHERE " +
						"A.PROFILE_ID IN "+ E12GenericUtility.getFormattedProfileId(profileID) +" " +
						"AND A.APPLICATION = ? " +
						"AND A.APPLICATION=B.APPLICATION AND A.MENU_ROW=B.LEVEL_1 " +
						"AND A.MENU_COL=B.LEVEL_2 AND A.MENU_SUBCOL=B.LEVEL_3 " +
						"AND A.LEVEL_4=B.LEVEL_4 AND A.LEVEL_5=B.LEVEL_5 " +
						(isMobile?" AND ( B.MOB_DEPLOY = 'Y' OR B.MOB_DEPLOY = 'B' ) ":"  AND ( B.MOB_DEPLOY != 'Y' OR B.MOB_DEPLOY is null ) ") +
						" ORDER BY A.APPLICATION,A.MENU_ROW,A.MENU_COL,A.MENU_SUBCOL,A.LEVEL_4,A.LEVEL_5 ";
			}else{
				menuQry = "SELECT A.APPLICATION APP, A.WIN_NAME WIN_NAME, A.MENU_PATH MPATH, A.DESCR, A.ICON_PATH, A.OBJ_TYPE " + 
						"FROM ITM2MENU A INNER JOIN TRANSETUP B ON A.WIN_NAME=B.TRAN_WINDOW " +
						"WHERE A.WIN_NAME NOT IN ('-') AND A.APPLICATION = ? " + 
						(isMobile?" AND ( A.MOB_DEPLOY = 'Y' OR A.MOB_DEPLOY = 'B' )":"  AND ( A.MOB_DEPLOY != 'Y' OR A.MOB_DEPLOY is null ) ")
						+" ORDER BY A.APPLICATION,A.LEVEL_1,A.LEVEL_2,A.LEVEL_3,A.LEVEL_4,A.LEVEL_5 ";
			}
			statOption = conn.prepareStatement(menuQry);
			statOption.setString(1, appName);
			rsOption = statOption.executeQuery();
			ArrayList<String> objNames = new ArrayList<String>();
			String winName;
			while (rsOption.next()) {
				winName = rsOption.getString("WIN_NAME");
				BaseLogger.log("3", this.userInfo, null, "---  winName ---:"+winName);
				if (winName != null && winName.startsWith("w_")) {
					winName = winName.replace("w_","");
					objNames.add(winName);
				}
			}
			statOption.close();
			statOption = null;

			BaseLogger.log("3", this.userInfo, null, "(E12OfflineDataComp: getScopeObjectsDataRefresh: objNames[" + objNames + "]"); 
			for(String objName : objNames){
				BaseLogger.log("3", this.userInfo, null, "E12OfflineDataComp: getScopeObjectsData: for " + objName); 
				// Both refreshed chemist parts use the same file names as in getScopeObjectsData,
				// so they target the files that method writes.
				if ("strg_meet_otcchem_gwt_wiz".equalsIgnoreCase(objName)) {
					scopeDetails.append(this.popuplateScopeDetails(objName, "last_four_calls_chemist", "", "", "json", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					// Refreshing only the form data for last four calls and form numer is 1
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_form_data_chemist", "1", "", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
				} else if ("strg_meet_otcstkist_gwt_wiz".equalsIgnoreCase(objName)) {
					scopeDetails.append(this.popuplateScopeDetails(objName, "last_four_calls_stockiest", "", "", "json", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					// Refreshing only the form data for last four calls and form numer is 1
					scopeDetails.append(this.popuplateScopeDetails(objName, "offline_form_data_stockiest", "1", "", "xml", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
				} else if ("emp_survey".equalsIgnoreCase(objName)) {
					// Refreshing all the data for Survey form
					scopeDetails.append(this.popuplateScopeDetails(objName, "OBJECT_offline_form_data_survey", "1", "", "json", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
					// The pop-help survey part is refreshed along with the form part, the same
					// pair that the full build produces.
					scopeDetails.append(this.popuplateScopeDetails(objName, "OBJECT_offline_pophelp_data_survey", "2", "", "json", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
				}else if("strg_meet_dcr_wiz".equalsIgnoreCase(objName) || "strg_meet_dcr_mob_wiz".equalsIgnoreCase(objName) ||
						"strg_meet_mgr_dcr_wiz".equalsIgnoreCase(objName) || "strg_meet_chk_dcr_wiz".equalsIgnoreCase(objName) ||
						"strg_meet_pr_wiz".equalsIgnoreCase(objName) || "wsfa_zuv_dr_dsr_mob_wiz".equalsIgnoreCase(objName) ||
						"wsfa_zuv_chem_dsr_mob_wiz".equalsIgnoreCase(objName) || "wsfa_zuv_stoc_dsr_mob_wiz".equalsIgnoreCase(objName) ||
						"wsfa_zuv_mgr_dr_mob_wiz".equalsIgnoreCase(objName) || "wsfa_zuv_mgr_chem_mob_wiz".equalsIgnoreCase(objName) ||
						"wsfa_zuv_mgr_stoc_mob_wiz".equalsIgnoreCase(objName) || "wsfa_dsr_mob_wiz".equalsIgnoreCase(objName) ||
						"wsfa_mgr_dsr_mob_wiz".equalsIgnoreCase(objName) || "strg_meet_dcr_realtime_wiz".equalsIgnoreCase(objName) ||
						"strg_meet_mgrdcr_realtime_wiz".equalsIgnoreCase(objName) || "strg_meet_chkdcr_realtime_wiz".equalsIgnoreCase(objName) ||
						"strg_meet_mgr_dcr_mob_wiz".equalsIgnoreCase(objName) || "strg_meet_chk_dcr_mob_wiz".equalsIgnoreCase(objName)){
					// The call-note part is the same as in the full build.
					scopeDetails.append(this.popuplateScopeDetails(objName, "callnotetypes", "1", "MEET_SUMM", "json", userInfoStr, this.userInfo.getTransDB()));
					scopeDetails.append("~~SEP~~");
				}	
			}
			BaseLogger.log("3", this.userInfo, null, "(E12OfflineDataComp: getScopeObjectsDataRefresh: "
					+ "Built" + scopeDetails.toString()); 

		} catch (BaseException basee) {
			System.err.println("BaseException: E12OfflineDataComp: getScopeObjectsDataRefresh: ==>scopeObjects: Not Built(Generic Exception)\n");
			throw basee;
		} catch(SQLException sqle) {
			System.err.println("SQLException: E12OfflineDataComp: getScopeObjectsDataRefresh: ==>scopeObjects: Not Built(SQLException)\n" + sqle);
			sqle.printStackTrace();
			throw new BaseException(sqle);
		} catch (Exception e) {
			System.err.println("Exception: E12OfflineDataComp: getScopeObjectsDataRefresh: ==>scopeObjects: Not Built(Generic Exception)\n" + e);
			throw new BaseException(e);
		} finally {
			try {
				if (conn != null) {
					if (rsOption != null) rsOption.close();
					if (statOption != null) statOption.close();

					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				System.err.println("Exception: E12OfflineDataComp: getScopeObjectsDataRefresh ==>scopeObjects: Not Built F\n" + e);
				throw new BaseException(e);
			}
		}
		
		return scopeDetails.toString();
	}

	/**
	 * Produces one scope data file and returns its URL. It reads the service code of the type B
	 * SCOPE_TYPE row for scopeObjName, then the EVENT_CONTEXT of the object's get_scope_data event
	 * for that code. The request it builds is like getPophelpData's plus a scope_object element. A
	 * JDBC SQLException escapes as ITMException; other failures are printed, and "" is returned,
	 * which the caller appends as an empty part.
	 */
	private String popuplateScopeDetails(String objName, String scopeObjName, String formNo, String fieldName, 
			String outputFormat, String userInfoStr, String transDB) throws ITMException {
		BaseLogger.log("2", this.userInfo, null, "Inside popuplateScopeDetails:: objName is: =[" + objName + "],"
		+ " scopeObjName is: =["+ scopeObjName + "], fieldName is: =[" + fieldName + "]");
		StringBuffer valueXmlString = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n<Header></Header>\r\n<Errors></Errors>\r\n");
		String scopeDetailLoc = "";
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rsOption = null;
		try {
			this.userInfo = new UserInfoBean(userInfoStr);

			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(transDB);
			// Only scope rows of type B match. The service code found here selects which
			// get_scope_data event row is used below.
			String usrLevQry = "SELECT SERVICE_CODE FROM SCOPE_TYPE WHERE SCOPE_TYPE = 'B' AND OBJ_NAME = ? ";

			pstmt = conn.prepareStatement(usrLevQry);
			pstmt.setString(1, scopeObjName);
			rsOption = pstmt.executeQuery();
			
			String serviceCode = null;
			// With several matching rows the last one read wins. With none, serviceCode stays
			// null.
			while(rsOption.next()){
				serviceCode = rsOption.getString("SERVICE_CODE");
			}
			// Closed early because the connection stays open until finally. Nulling both keeps
			// finally from closing them again.
			if (rsOption != null) {
				rsOption.close();
				rsOption = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
			String xtraParams = this.getXtraParams(userInfoStr);
			E12GenericUtility genericUtility = new E12GenericUtility();
			// The login code read back from the extra parameters is used both as sales_pers and as
			// the file-name prefix.
			String salesPers = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginCode");

			//Preparing input parameters
			valueXmlString.append("<Detail1 objContext='1' domID='1'>\r\n");
			valueXmlString.append("<sales_pers><![CDATA[").append(salesPers).append("]]></sales_pers>\r\n");
			valueXmlString.append("<obj_name><![CDATA[").append(objName).append("]]></obj_name>\r\n");
			valueXmlString.append("<scope_object><![CDATA[").append(scopeObjName).append("]]></scope_object>\r\n");
			valueXmlString.append("<form_no><![CDATA[").append(formNo).append("]]></form_no>\r\n");
			valueXmlString.append("<field_name><![CDATA[").append(fieldName).append("]]></field_name>\r\n");
			valueXmlString.append("<output_format><![CDATA[").append(outputFormat).append("]]></output_format>\r\n");
			valueXmlString.append("</Detail1>\r\n");
			valueXmlString.append(userInfoStr);
			valueXmlString.append("</Root>\r\n");

			AppConnectParm appConnect = new AppConnectParm();
            InitialContext ctx = new InitialContext(appConnect.getProperty());
			DBAccessEJB dbAccess = new DBAccessEJB();

			// Object name and service code are quoted into the WHERE text through
			// escapeSqlLiteral. A null service code therefore compares SERVICE_CODE with the text
			// null.
			String eventContext = dbAccess.getDBColumnValue("SYSTEM_EVENTS","EVENT_CONTEXT", 
						" OBJ_NAME = '" + escapeSqlLiteral(objName) + "' AND EVENT_CODE = 'get_scope_data' AND SERVICE_CODE = '" + escapeSqlLiteral(serviceCode) + "'"
						, transDB);
			eventContext = E12GenericUtility.checkNull(eventContext);
			BaseLogger.log("3", this.userInfo, null, "E12OfflineDataComp: eventContext:[" + eventContext + "]"
					+ "for objName: " + objName + " serviceCode :" + serviceCode);
			// An empty or missing event context falls back to "1".
			if(eventContext.trim().length()==0){
				eventContext = "1";
				BaseLogger.log("3", this.userInfo, null, "E12OfflineDataComp: eventContext:[" + eventContext + "]");
			}
			// Uses the local EventManager interface from JNDI, not a directly created
			// EventManagerEJB, and passes userInfo with the call instead of setting it on the
			// manager.
			EventManagerLocal eventManager = (EventManagerLocal) ctx.lookup("ibase/EventManagerEJB/local");
            String dataString = "";

            // Without the event, dataString stays "" and is still passed to writeDataToFile, so a
            // URL is returned even when there is no data.
            if (eventManager.isEventExist(objName, "get_scope_data", this.userInfo)) {
            	dataString = eventManager.executeSystemEventByServiceCode(objName,"get_scope_data", eventContext, serviceCode, valueXmlString.toString(),valueXmlString.toString(), xtraParams, "1",this.userInfo);
            }
			BaseLogger.log("3", this.userInfo, null, "E12OfflineDataComp: popuplateScopeDetails: for " + objName 
													+ "dataString[" + dataString + "]" ); 

			String fileName = "";
			// JSON output is named after the scope object alone: item_pl_rate gives
			// item_pl_rate.json.
			if ("json".equalsIgnoreCase(outputFormat)) {
				fileName = scopeObjName + ".json";
			} else {
				// For XML, non-blank form and field values get an underscore prefix. Form 3 with
				// no field on strg_meet_otcstkist_gwt_wiz gives strg_meet_otcstkist_gwt_wiz_3.xml.
				formNo = (E12GenericUtility.checkNull(formNo).length() > 0)?("_" + formNo):"";
				fieldName = (E12GenericUtility.checkNull(fieldName).length() > 0)?("_" + fieldName):"";
				if (formNo.length() > 0 || fieldName.length() > 0) {
					fileName = objName + formNo + fieldName + ".xml";
				} else {
					// With neither a form number nor a field name, the name comes from the scope
					// object: holiday_date gives OBJECT_holiday_date.xml.
					fileName = "OBJECT_" + scopeObjName + ".xml";
				}
			}
			BaseLogger.log("3", this.userInfo, null, "E12OfflineDataComp: scopeDetailLoc: for " + scopeObjName 
					+ " fileName[" + fileName + "]" ); 
			// The login code is prefixed, so login U1 and item_pl_rate.json give
			// U1_item_pl_rate.json.
			scopeDetailLoc = this.writeDataToFile(salesPers + "_" + fileName, dataString);
			BaseLogger.log("3", this.userInfo, null, "E12OfflineDataComp: scopeDetailLoc: for " + scopeObjName 
					+ "[" + scopeDetailLoc + "]" ); 
			// Memory Garbage :
			dbAccess = null;

		} catch (BaseException basee) {
			// Printed and swallowed, so scopeDetailLoc stays "".
			System.err.println("BaseException: E12OfflineDataComp: popuplateScopeDetails: ==>scopeFieldDetails: Not Built(Generic Exception)\n");
			basee.printStackTrace();
		} catch(SQLException sqle) {
			// JDBC errors raised here abort the caller's whole build, while any other exception
			// only empties this one part.
			sqle.printStackTrace();
			throw new ITMException(sqle);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Close failures are printed and do not propagate, unlike in the public methods.
			try {
				if (conn != null) {
					if (rsOption != null) rsOption.close();
					if (pstmt != null) pstmt.close();
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				System.err.println("Exception: E12OfflineDataComp: popuplateScopeDetails ==>scopeDetails: Not Built F\n" + e);
				e.printStackTrace();
			}
		}

		return scopeDetailLoc;
	}

    /**
     * This function used for writing data and returns the file URL which will be used by the client
     * for downloading the data
     * @param fileName
     * @param dataString
     */
    private String writeDataToFile(String fileName, String dataString) {
		// The result starts as /ibase/, so when the write fails the bare /ibase/ is returned.
		String fileURL = "/ibase/";
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			// Files go into a SCOPE_DATA folder under CommonConstants.RIA_HDR_DATA_XMLFILE.
			String filePath = CommonConstants.RIA_HDR_DATA_XMLFILE + File.separator + "SCOPE_DATA"+ File.separator + fileName;
			if (!new File(CommonConstants.RIA_HDR_DATA_XMLFILE + File.separator + "SCOPE_DATA").exists()){
				// mkdir creates only the last folder, so the parent directory must already exist;
				// its boolean result is not checked.
				new File(CommonConstants.RIA_HDR_DATA_XMLFILE + File.separator + "SCOPE_DATA").mkdir();
			}
			genericUtility.writeToFile(dataString, filePath);
			// Keeps the part of the path after ibase.war and its separator:
			// /srv/ibase.war/hdr/SCOPE_DATA/U1_a.json gives /ibase/hdr/SCOPE_DATA/U1_a.json. If
			// ibase.war is absent, indexOf returns -1 and the substring starts at index 9 of the
			// path.
			fileURL += filePath.substring(filePath.indexOf("ibase.war") + "ibase.war".length() + 1, filePath.length());
			// Backslash separators become slashes, so the caller gets a URL-style path.
			if (fileURL.contains("\\")) {
				fileURL = fileURL.replace('\\', '/');
			}
			BaseLogger.log("3", this.userInfo, null, "fileURL====>" + fileURL);
		} catch (BaseException e) {
			BaseLogger.log("0", this.userInfo, null, "Exception: E12OfflineDataComp: writeDataToFile ==>\n" + e);
			e.printStackTrace();
		}
		return fileURL;
	}

	/**
	 * Builds the script URL from the object name alone, for example
	 * /ibase/webitm/js/strg_meet_otcchem_gwt_wiz.js, without checking that the file exists.
	 */
	private String getJSFilePath(String objName) {
		return "/ibase/webitm/js/" + objName +".js";
	}

}
