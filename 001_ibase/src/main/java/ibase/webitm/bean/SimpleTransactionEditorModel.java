package ibase.webitm.bean;

import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import org.w3c.dom.Document;

/**
 * Request helpers of the simple transaction editor that need only the user info and the
 * transaction dom.
 */
public class SimpleTransactionEditorModel {

	/**
	 * Builds the key=value string of login details sent with system events, pairs joined by
	 * separator; runMode is always I and chgTerm is cut to 15 characters (remote host when empty).
	 */
	public String getXtraParams(UserInfoBean userInfo, String separator) throws ITMException {
		StringBuffer xtraParamsBuff = new StringBuffer();
		try {
			// Thrown inside the try so a missing user info is logged and wrapped as ITMException
			// like other failures.
			if (userInfo == null) {
				throw new Exception("User info not found in session");
			}
			// Values are appended as they are: a null getter result becomes "null", and a value
			// holding the separator cannot be told from a pair boundary. With "~~" the result
			// reads loginCode=ABC~~loginEmpCode=E01~~...
			xtraParamsBuff.append("loginCode=").append(userInfo.getLoginCode());
			xtraParamsBuff.append(separator).append("loginEmpCode=").append(userInfo.getEmpCode());
			xtraParamsBuff.append(separator).append("loginSiteCode=").append(userInfo.getSiteCode());
			xtraParamsBuff.append(separator).append("entityCode=").append(userInfo.getEntityCode());
			xtraParamsBuff.append(separator).append("profileId=").append(userInfo.getProfileId());
			xtraParamsBuff.append(separator).append("userType=").append(userInfo.getUserType());
			xtraParamsBuff.append(separator).append("runMode=").append("I");
			xtraParamsBuff.append(separator).append("charEnc=").append(userInfo.getCharEnc());
			xtraParamsBuff.append(separator).append("termId=").append(userInfo.getRemoteHost());
			String chgTerm = userInfo.getRemoteHostName();
			// A 20-character host name keeps its first 15 characters.
			if (chgTerm != null && chgTerm.length() > 15) {
				chgTerm = chgTerm.substring(0, 15);
			} else if (chgTerm == null || chgTerm.length() == 0) {
				// The remote host used in its place is not cut to 15 characters.
				chgTerm = userInfo.getRemoteHost();
			}
			xtraParamsBuff.append(separator).append("chgTerm=").append(chgTerm);
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :SimpleTransactionEditorModel :getXtraParams :" + e);
			throw new ITMException(e);
		}
		return xtraParamsBuff.toString();
	}

	/**
	 * Checks that the transaction dom names the object and the detail (taxKeyValue) whose tax is
	 * asked for. Returns "" when valid, otherwise an Errors xml with one error of type E.
	 */
	public String validateTaxData(String tranDomString, UserInfoBean userInfo) throws ITMException {
		String retString = "";
		try {
			Document tranDom = E12GenericUtility.parseString(tranDomString);
			E12GenericUtility genericUtility = new E12GenericUtility();
			String objName = genericUtility.getColumnValue("objName", tranDom);
			String taxKeyValue = genericUtility.getColumnValue("taxKeyValue", tranDom);
			String message = null;
			// The object name is checked first, so when both values are missing only its message
			// is returned.
			if (objName == null || objName.trim().length() == 0) {
				message = "Object name not found in transaction data";
			} else if (taxKeyValue == null || taxKeyValue.trim().length() == 0) {
				message = "No detail selected for tax";
			}
			if (message != null) {
				StringBuffer errBuff = new StringBuffer();
				errBuff.append("<?xml version='1.0' encoding='UTF-8'?><Root><Errors>");
				// column_name is empty, so the error is not tied to any field.
				errBuff.append("<error id=\"VTTAXDATA\" type=\"E\" column_name=\"\">");
				// The messages are fixed texts, so none of them can end the CDATA section early.
				errBuff.append("<message><![CDATA[").append(message).append("]]></message>");
				errBuff.append("<description><![CDATA[").append(message).append("]]></description>");
				errBuff.append("<trace><![CDATA[]]></trace>");
				errBuff.append("</error></Errors></Root>");
				retString = errBuff.toString();
			}
			BaseLogger.log("3", userInfo, null, "SimpleTransactionEditorModel :validateTaxData :[" + retString + "]");
		} catch (ITMException itme) {
			// An ITMException from parsing is passed on as is, not wrapped again.
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :SimpleTransactionEditorModel :validateTaxData :" + e);
			throw new ITMException(e);
		}
		return retString;
	}
}
