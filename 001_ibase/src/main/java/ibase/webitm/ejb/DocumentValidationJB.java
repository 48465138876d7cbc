/*
 * Converts JSON form data to XML and runs the wfValData method of a GenValidate instance that is
 * loaded and called by reflection. wfValData packs seven String arguments: the XML three times, a
 * fixed "1", a window name, the extra parameter string and the marker "VAL_DOC". getXtraParams
 * builds that extra parameter string from this bean's user info. The same user info is copied onto
 * the new validator before the call. Any failure is logged and rethrown as ITMException.
 */
package ibase.webitm.ejb;

import ibase.utility.BaseException;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;

import java.lang.reflect.Method;

/**
 Performs workflow based static validation.
 The form data is a JSON string; it is converted to XML and forwarded to
 GenValidate.wfValData together with extra parameters built from the user info.
 The result of that call is returned as it is.
 **/
public class DocumentValidationJB extends ValidatorEJB
{
	/**
	 * Joins the key=value pairs of the extra parameter string, for example
	 * "loginCode=A~~loginEmpCode=B".
	 */
	final String XTRA_PARAMS_SEPARATOR = "~~";

	E12GenericUtility e12GenericUtility = new E12GenericUtility();

	public String wfValData(String objName, String formData)  throws BaseException
	{
		String retString = "";
		try{
			String xmlString = e12GenericUtility.jsonToXMLString(formData);
			Class classObj 						 = null;
			ValidatorEJB valEJB 				 = null;
			Method metObj 						 = null;
			// These seven String types must match the declared signature of GenValidate.wfValData
			// exactly, or getMethod throws NoSuchMethodException, which is rethrown below as
			// ITMException.
			Class paramSpec[] = new Class[7];
			Object params[]   = new Object[7];
			Object retVal 	  = null;
			paramSpec[0] = Class.forName("java.lang.String");
			paramSpec[1] = Class.forName("java.lang.String");
			paramSpec[2] = Class.forName("java.lang.String");
			paramSpec[3] = Class.forName("java.lang.String");
			paramSpec[4] = Class.forName("java.lang.String");
			paramSpec[5] = Class.forName("java.lang.String");
			paramSpec[6] = Class.forName("java.lang.String");
			params[0] 	 = xmlString;
			params[1] 	 = xmlString;
			params[2] 	 = xmlString;
			params[3] 	 = "1";
			// The window name is the object name with a "w_" prefix, so objName "order" gives
			// "w_order".
			params[4] 	 = "w_" +objName;
			params[5] 	 = getXtraParams(objName);
			params[6] 	 = "VAL_DOC";
			classObj = Class.forName("ibase.webitm.ejb.sys.GenValidate");
			valEJB   = (ValidatorEJB) classObj.newInstance();
			// The validator is a fresh instance with no login context, so it gets this bean's user
			// info before the call.
			valEJB.setUserInfo(getUserInfo());
			metObj = classObj.getMethod("wfValData", paramSpec);
			metObj.setAccessible(true);
			retVal = metObj.invoke(valEJB,params);
			// A null result from the call raises an exception here, which the catch below rethrows
			// as ITMException.
			retString = retVal.toString();
			valEJB   = null;
		}catch(Exception e){
			System.out.println("DocumentValidationJB.wfValData() Exception:["+E12GenericUtility.getStackTrace(e)+"]");
			throw new ITMException(e);
		}
		return retString;
	}
	/**
	 * Pairs are appended in a fixed order, and a null value from the user info is written as the
	 * text "null" by string concatenation.
	 */
	public String getXtraParams(String objName) throws ITMException
	{
		StringBuffer xtraParamsBuff = new StringBuffer();
		xtraParamsBuff.append("loginCode"+"="+getUserInfo().getLoginCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("loginEmpCode"+"="+getUserInfo().getEmpCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("loginSiteCode"+"="+getUserInfo().getSiteCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("entityCode"+"="+getUserInfo().getEntityCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("profileId"+"="+getUserInfo().getProfileId());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("userType"+"="+getUserInfo().getUserType());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("user_lang"+"="+getUserInfo().getUserLanguage());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("user_country"+"="+getUserInfo().getUserCountry());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("charEnc"+"="+getUserInfo().getCharEnc());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("objName"+"="+objName);
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("termId"+"="+getUserInfo().getRemoteHost());
		// detCnt and focusRow are always 1, treating the form as a single detail row with focus on
		// row 1.
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("detCnt"+"="+1);
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("focusRow"+"="+1);
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("currentGeoPos"+"="+getUserInfo().getCurrentGeoPOS());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("currentGeoPosName"+"="+getUserInfo().getCurrentGeoPOSName());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("geoPosAccuracy"+"="+getUserInfo().getGeoPosAccuracy());

		String chgTerm = getUserInfo().getRemoteHostName();
		// A host name longer than 15 characters keeps only its first 15, so a 20-character name
		// loses its last 5. A null or empty name is replaced by the remote host address.
		if(chgTerm != null && chgTerm.length() > 15) {
			chgTerm = chgTerm.substring(0,15);
		}else if(chgTerm == null || chgTerm.length() == 0){
			chgTerm = getUserInfo().getRemoteHost();
		}
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("chgTerm"+"="+chgTerm);
		return xtraParamsBuff.toString();
	}
}
