package ibase.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDate;

import javax.ejb.Stateless;
import javax.servlet.http.HttpServletRequest;

/**
 * Database work of the sign-in: checks a user's password against USERS, builds the signed-in
 * user's UserInfoBean and records each sign-in attempt in LOGIN_TRACE.
 */
@Stateless
public class CommonDBAccessEJB
{
	/**
	 * The six-argument check with no deviceId, so the password is taken as typed.
	 */
	public String authenticate(String loginId, String password, String appType, String serverId, HttpServletRequest httpServReq) throws RemoteException, BaseException
	{
		return authenticate(loginId, password, appType, serverId, null, httpServReq);
	}

	/**
	 * Checks the user and password against USERS and answers
	 * &lt;ROOT&gt;&lt;STATUS_CODE&gt;status&lt;/STATUS_CODE&gt;&lt;SITE_CODE&gt;site&lt;/SITE_CODE&gt;&lt;/ROOT&gt;.
	 * Callers pass the site to sign in to in appType (blank: the user's default site), the
	 * authentication mode in serverId, and in deviceId "true" when the password is already the
	 * SHA-256 digest (isSHA256Appld); otherwise the password is the typed text.
	 * The status is, in order of the checks: INVALID_USR (no USERS row), LOCKED (ACCT_LOCK is Y),
	 * INVALID_PWD, or WRONG_LOGIN_COUNT_EXCEED when this refusal reaches the allowed number of
	 * wrong passwords (the account is then locked), FIRST_LOGIN (LOGIN_FIRST is Y or 1),
	 * PASS_EXP_GRACE / PASS_EXP_NOGRACE (CHG_DATE older than PASSWD_FREQ days, with or without
	 * grace logins left), else VALID. SITE_CODE comes only with VALID: the site, INVALID_SITE or
	 * INACCESSIBLE_SITE.
	 */
	public String authenticate(String loginId, String password, String appType, String serverId, String deviceId, HttpServletRequest httpServReq) throws RemoteException, BaseException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String statusCode = "";
		String siteCode = "";
		try
		{
			loginId = E12GenericUtility.checkNull(loginId).trim();
			BaseLogger.log("2", null, null, "CommonDBAccessEJB :: authenticate user [" + loginId + "] authMode [" + serverId + "] site [" + appType + "]");
			conn = new ConnDriver().getConnectDB("Driver");
			pstmt = conn.prepareStatement("SELECT PASS_WD_SHA, ACCT_LOCK, WRONG_LOGIN_CNT, LOGIN_FIRST, PASSWD_FREQ, GRACE_LOGIN_CNT, CHG_DATE, SITE_CODE__DEF FROM USERS WHERE CODE = ?");
			pstmt.setString(1, loginId);
			rs = pstmt.executeQuery();
			if (!rs.next())
			{
				statusCode = "INVALID_USR";
			}
			else
			{
				String passWdSha = E12GenericUtility.checkNull(rs.getString("PASS_WD_SHA")).trim();
				String acctLock = E12GenericUtility.checkNull(rs.getString("ACCT_LOCK")).trim();
				int allowedWrongLogins = rs.getInt("WRONG_LOGIN_CNT");
				String loginFirst = E12GenericUtility.checkNull(rs.getString("LOGIN_FIRST")).trim();
				int passwdFreq = rs.getInt("PASSWD_FREQ");
				int graceLoginCnt = rs.getInt("GRACE_LOGIN_CNT");
				java.sql.Date chgDate = rs.getDate("CHG_DATE");
				String defSiteCode = E12GenericUtility.checkNull(rs.getString("SITE_CODE__DEF")).trim();
				rs.close();
				rs = null;
				pstmt.close();
				pstmt = null;

				String givenPassWdSha = "true".equalsIgnoreCase(E12GenericUtility.checkNull(deviceId).trim()) ? E12GenericUtility.checkNull(password).trim() : getSHA256Hex(E12GenericUtility.checkNull(password));
				if ("Y".equalsIgnoreCase(acctLock))
				{
					statusCode = "LOCKED";
				}
				else if (passWdSha.length() == 0 || !passWdSha.equalsIgnoreCase(givenPassWdSha))
				{
					// WRONG_LOGIN_CNT is the user's allowed number of wrong passwords; the wrong
					// ones are the refused LOGIN_TRACE rows since the last signed-in one.
					if (allowedWrongLogins <= 0)
					{
						allowedWrongLogins = CommonConstants.WRONG_LOGIN_COUNT;
					}
					int wrongLogins = getWrongLoginCount(conn, loginId) + 1;
					BaseLogger.log("3", null, null, "CommonDBAccessEJB :: authenticate wrong password [" + wrongLogins + "] of allowed [" + allowedWrongLogins + "]");
					if (wrongLogins >= allowedWrongLogins)
					{
						pstmt = conn.prepareStatement("UPDATE USERS SET ACCT_LOCK = 'Y' WHERE CODE = ?");
						pstmt.setString(1, loginId);
						pstmt.executeUpdate();
						pstmt.close();
						pstmt = null;
						if (!conn.getAutoCommit())
						{
							conn.commit();
						}
						statusCode = "WRONG_LOGIN_COUNT_EXCEED";
					}
					else
					{
						statusCode = "INVALID_PWD";
					}
				}
				else if ("Y".equalsIgnoreCase(loginFirst) || "1".equals(loginFirst))
				{
					statusCode = "FIRST_LOGIN";
				}
				else if (passwdFreq > 0 && chgDate != null && chgDate.toLocalDate().plusDays(passwdFreq).isBefore(LocalDate.now()))
				{
					statusCode = graceLoginCnt > 0 ? "PASS_EXP_GRACE" : "PASS_EXP_NOGRACE";
				}
				else
				{
					statusCode = "VALID";
					siteCode = getLoginSiteCode(conn, loginId, E12GenericUtility.checkNull(appType).trim(), defSiteCode);
				}
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :authenticate() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
		finally
		{
			close(rs, pstmt, conn);
		}
		BaseLogger.log("2", null, null, "CommonDBAccessEJB :: authenticate user [" + loginId + "] status [" + statusCode + "] site [" + siteCode + "]");
		StringBuffer xmlBuff = new StringBuffer("<?xml version=\"1.0\" encoding=\"" + CommonConstants.ENCODING + "\"?>");
		xmlBuff.append("<ROOT>");
		xmlBuff.append("<STATUS_CODE>").append(statusCode).append("</STATUS_CODE>");
		if (siteCode.length() > 0)
		{
			xmlBuff.append("<SITE_CODE><![CDATA[").append(siteCode).append("]]></SITE_CODE>");
		}
		xmlBuff.append("</ROOT>");
		return xmlBuff.toString();
	}

	/**
	 * Builds the user's UserInfoBean from USERS and the description of the default site; null
	 * when the user has no USERS row.
	 */
	public UserInfoBean createUserInfo(String loginId) throws BaseException, Exception
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		UserInfoBean userInfo = null;
		try
		{
			conn = new ConnDriver().getConnectDB("Driver");
			pstmt = conn.prepareStatement("SELECT CODE, NAME, EMAIL_ID, MOBILE_NO, EMP_CODE, USR_LEV, USER_TYPE, ENTITY_CODE, PROFILE_ID, SITE_CODE__DEF, ENTERPRISE, TRANS_DB, USER_LANG, USER_COUNTRY, USER_THEME FROM USERS WHERE CODE = ?");
			pstmt.setString(1, E12GenericUtility.checkNull(loginId).trim());
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				userInfo = new UserInfoBean();
				userInfo.setLoginCode(E12GenericUtility.checkNull(rs.getString("CODE")).trim());
				userInfo.setUserName(E12GenericUtility.checkNull(rs.getString("NAME")).trim());
				userInfo.setLoginEmailId(E12GenericUtility.checkNull(rs.getString("EMAIL_ID")).trim());
				userInfo.setLoginMobileNo(E12GenericUtility.checkNull(rs.getString("MOBILE_NO")).trim());
				userInfo.setEmpCode(E12GenericUtility.checkNull(rs.getString("EMP_CODE")).trim());
				userInfo.setUserLevel(E12GenericUtility.checkNull(rs.getString("USR_LEV")).trim());
				userInfo.setUserType(E12GenericUtility.checkNull(rs.getString("USER_TYPE")).trim());
				userInfo.setEntityCode(E12GenericUtility.checkNull(rs.getString("ENTITY_CODE")).trim());
				userInfo.setProfileId(E12GenericUtility.checkNull(rs.getString("PROFILE_ID")).trim());
				userInfo.setSiteCode(E12GenericUtility.checkNull(rs.getString("SITE_CODE__DEF")).trim());
				userInfo.setEnterprise(E12GenericUtility.checkNull(rs.getString("ENTERPRISE")).trim());
				userInfo.setTransDB(E12GenericUtility.checkNull(rs.getString("TRANS_DB")).trim());
				userInfo.setUserLanguage(E12GenericUtility.checkNull(rs.getString("USER_LANG")).trim());
				userInfo.setUserCountry(E12GenericUtility.checkNull(rs.getString("USER_COUNTRY")).trim());
				userInfo.setUserTheme(E12GenericUtility.checkNull(rs.getString("USER_THEME")).trim());
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			if (userInfo == null)
			{
				BaseLogger.log("0", null, null, "CommonDBAccessEJB :: createUserInfo no user [" + loginId + "]");
				return null;
			}
			if (userInfo.getSiteCode().length() > 0)
			{
				pstmt = conn.prepareStatement("SELECT DESCR FROM SITE WHERE SITE_CODE = ?");
				pstmt.setString(1, userInfo.getSiteCode());
				rs = pstmt.executeQuery();
				if (rs.next())
				{
					userInfo.setSiteDescr(E12GenericUtility.checkNull(rs.getString("DESCR")).trim());
				}
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :createUserInfo() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
		finally
		{
			close(rs, pstmt, conn);
		}
		return userInfo;
	}

	/**
	 * Records a sign-in attempt in LOGIN_TRACE: isActive true for a user signed in, false for a
	 * refused attempt (the refused ones since the last sign-in count as wrong passwords).
	 */
	public void insertSessionTrace(String loginId, String sessionId, boolean isActive, String deviceId, String clientIP, String serverIP) throws RemoteException, BaseException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		try
		{
			conn = new ConnDriver().getConnectDB("Driver");
			pstmt = conn.prepareStatement("INSERT INTO LOGIN_TRACE (USER_ID, SESSION_ID, ACTIVE, DEVICE_ID, CLIENT_IP, SERVER_IP, LOGIN_DATE) VALUES (?, ?, ?, ?, ?, ?, ?)");
			pstmt.setString(1, E12GenericUtility.checkNull(loginId).trim());
			pstmt.setString(2, sessionId);
			pstmt.setString(3, isActive ? "Y" : "N");
			pstmt.setString(4, deviceId);
			pstmt.setString(5, clientIP);
			pstmt.setString(6, serverIP);
			pstmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
			pstmt.executeUpdate();
			pstmt.close();
			pstmt = null;
			if (!conn.getAutoCommit())
			{
				conn.commit();
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :insertSessionTrace() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
		finally
		{
			close(null, pstmt, conn);
		}
	}

	/**
	 * Returns the value of one column of the first row of tableName that meets whereClause,
	 * read on the connection named transDB. whereClause is used as the caller built it, with or
	 * without a leading WHERE; no row gives "".
	 */
	public String getDBColumnValue(String tableName, String columnName, String whereClause, String transDB) throws ITMException
	{
		String columnValue = "";
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ").append(columnName).append(" FROM ").append(tableName);
			String condition = E12GenericUtility.checkNull(whereClause);
			if (condition.length() > 0)
			{
				if (!condition.toUpperCase().startsWith("WHERE "))
				{
					sql.append(" WHERE");
				}
				sql.append(" ").append(condition);
			}
			BaseLogger.log("3", null, null, "CommonDBAccessEJB :getDBColumnValue() sql [" + sql + "] transDB [" + transDB + "]");
			conn = new ConnDriver().getConnectDB(transDB);
			pstmt = conn.prepareStatement(sql.toString());
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				columnValue = rs.getString(1);
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :getDBColumnValue() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			close(rs, pstmt, conn);
		}
		return columnValue;
	}

	/**
	 * Number of refused sign-ins of the user recorded after the user's last signed-in one.
	 */
	private int getWrongLoginCount(Connection conn, String loginId) throws Exception
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int count = 0;
		try
		{
			pstmt = conn.prepareStatement("SELECT COUNT(*) FROM LOGIN_TRACE T WHERE T.USER_ID = ? AND T.ACTIVE = 'N' AND NOT EXISTS (SELECT 1 FROM LOGIN_TRACE S WHERE S.USER_ID = T.USER_ID AND S.ACTIVE = 'Y' AND S.LOGIN_DATE >= T.LOGIN_DATE)");
			pstmt.setString(1, loginId);
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				count = rs.getInt(1);
			}
		}
		finally
		{
			close(rs, pstmt, null);
		}
		return count;
	}

	/**
	 * The site the user signs in to: the default site when none is asked for, else the asked
	 * site when SITE has it and it is the user's default site or a USER_SITE site of the user;
	 * INVALID_SITE or INACCESSIBLE_SITE otherwise.
	 */
	private String getLoginSiteCode(Connection conn, String loginId, String siteCode, String defSiteCode) throws Exception
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		if (siteCode.length() == 0)
		{
			return defSiteCode;
		}
		try
		{
			pstmt = conn.prepareStatement("SELECT SITE_CODE FROM SITE WHERE SITE_CODE = ?");
			pstmt.setString(1, siteCode);
			rs = pstmt.executeQuery();
			if (!rs.next())
			{
				return "INVALID_SITE";
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			if (siteCode.equalsIgnoreCase(defSiteCode))
			{
				return siteCode;
			}
			pstmt = conn.prepareStatement("SELECT COUNT(*) FROM USER_SITE WHERE USER_ID = ? AND SITE_CODE = ?");
			pstmt.setString(1, loginId);
			pstmt.setString(2, siteCode);
			rs = pstmt.executeQuery();
			if (rs.next() && rs.getInt(1) > 0)
			{
				return siteCode;
			}
			return "INACCESSIBLE_SITE";
		}
		finally
		{
			close(rs, pstmt, null);
		}
	}

	/**
	 * Lower-case hex SHA-256 digest of the UTF-8 text, the form USERS.PASS_WD_SHA holds.
	 */
	private static String getSHA256Hex(String text) throws Exception
	{
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuffer hexBuff = new StringBuffer();
		for (byte b : digest)
		{
			hexBuff.append(String.format("%02x", b & 0xff));
		}
		return hexBuff.toString();
	}

	private void close(ResultSet rs, PreparedStatement pstmt, Connection conn)
	{
		try
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :close() resultset :==>\n" + e.getMessage());
		}
		try
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :close() statement :==>\n" + e.getMessage());
		}
		try
		{
			if (conn != null)
			{
				conn.close();
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :close() connection :==>\n" + e.getMessage());
		}
	}
}
