package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.PopUpDataAccessEJB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Pop-help (lookup list) data of a field for the user of a token: the POPHELP row of the field and
 * module gives the SQL, whose SQL_INPUT keys (":KEY:KEY..." or ";"-separated) take the user's
 * values (ENTERPRISE, SITE_CODE, LOGIN_CODE, EMP_CODE, PROFILE_ID).
 */
public class PopHelpServiceUtility
{
	/**
	 * The rows as PopUpDataAccessEJB.getPopUpJSONData gives them, or the reason there are none
	 * (token not valid, no such pop-help).
	 */
	public String getPophelpData(String fieldName, String modName, String tokenId) throws Exception
	{
		// Every failure before the query is answered with a message text instead of an exception,
		// so callers get a String in either case.
		UserInfoBean userInfo = new APIUtility().createUserInfoFromJWTToken(tokenId);
		if (userInfo == null)
		{
			return "Token ID validation failed.";
		}
		PopUpProperties popUpProperties = null;
		String sqlStr = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
			pstmt = conn.prepareStatement("SELECT SQL_STR, SQL_INPUT FROM POPHELP WHERE FIELD_NAME = ? AND MOD_NAME = ?");
			pstmt.setString(1, fieldName);
			pstmt.setString(2, modName);
			rs = pstmt.executeQuery();
			// Only the first POPHELP row of the field and module is used; more rows for the same
			// pair are ignored.
			if (rs.next())
			{
				sqlStr = rs.getString("SQL_STR");
				popUpProperties = new PopUpProperties();
				popUpProperties.setFIELD_NAME(fieldName);
				popUpProperties.setMOD_NAME(modName);
				popUpProperties.setSQL_INPUT(E12GenericUtility.checkNull(rs.getString("SQL_INPUT")));
			}
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (conn != null)
			{
				conn.close();
			}
		}
		// The connection is already closed here; the pop-up SQL itself runs through
		// PopUpDataAccessEJB.
		if (popUpProperties == null)
		{
			return "No pop-help for field [" + fieldName + "] of [" + modName + "]";
		}
		HashMap<String, String> userValues = new HashMap<String, String>();
		userValues.put("ENTERPRISE", userInfo.getEnterprise());
		userValues.put("SITE_CODE", userInfo.getSiteCode());
		userValues.put("LOGIN_CODE", userInfo.getLoginCode());
		userValues.put("EMP_CODE", userInfo.getEmpCode());
		userValues.put("PROFILE_ID", userInfo.getProfileId());
		String sqlInput = E12GenericUtility.checkNull(popUpProperties.getSQL_INPUT());
		// The first character is always dropped as the leading separator, then ";" is used if
		// present, else ":". ":ENTERPRISE:SITE_CODE" gives [ENTERPRISE, SITE_CODE]; "" or a single
		// ":" gives no parameters.
		String[] keys = sqlInput.length() > 1 ? sqlInput.substring(1).split(sqlInput.indexOf(';') != -1 ? ";" : ":") : new String[0];
		String[] parameters = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
		{
			// A key other than the five user values gives a null parameter at that position.
			parameters[i] = userValues.get(keys[i].trim().toUpperCase());
		}
		BaseLogger.log("3", userInfo, null, "PopHelpServiceUtility.getPophelpData [" + fieldName + "] [" + modName + "] inputs [" + sqlInput + "]");
		return new PopUpDataAccessEJB().getPopUpJSONData(sqlStr, parameters, popUpProperties, userInfo.toString(), null);
	}
}
