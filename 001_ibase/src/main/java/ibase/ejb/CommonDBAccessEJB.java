package ibase.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.EMail;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.utility.ITMException;

import ibase.bean.ExtAuthAppAPIBean;
import ibase.bean.ExtAuthApplicationBean;
import ibase.bean.ExtAuthRespBean;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.ejb.Stateful;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Database work of the sign-in: checks a user's password against USERS, builds the signed-in
 * user's UserInfoBean and records each sign-in attempt in LOGIN_TRACE (ACTIVE Y signed in, N
 * refused; LOGOUT_DATE set when the session ends or the user signs out). Also the user's
 * passwords, devices and positions, external applications (AUTH_APPS) and small lookups.
 */
@Stateful
public class CommonDBAccessEJB implements CommonDBAccessLocal, CommonDBAccessRemote
{
	/** The transaction database set by setTransDB / getTransDB(loginCode). */
	private String transDB = null;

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
	 * wrong passwords (the account is then locked, and a new password is set and mailed:
	 * sendVarificationCode; LOCKED when the user has no e-mail address), FIRST_LOGIN (LOGIN_FIRST is Y or 1),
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
				// The user's row is read in full and its statement closed before the same
				// connection runs the count, the lock and the site queries.
				rs.close();
				rs = null;
				pstmt.close();
				pstmt = null;

				// With deviceId "true", the caller's text is compared with the stored digest
				// directly, trimmed and in any letter case. Otherwise the typed password is hashed
				// without trimming, so leading or trailing blanks are part of it.
				String givenPassWdSha = "true".equalsIgnoreCase(E12GenericUtility.checkNull(deviceId).trim()) ? E12GenericUtility.checkNull(password).trim() : getSHA256Hex(E12GenericUtility.checkNull(password));
				// The lock is tested before the password. A locked account answers LOCKED even for
				// the right password, and a wrong one then takes no lock or mail step.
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
						// Zero or a negative WRONG_LOGIN_CNT falls back to the common limit. A
						// NULL also falls back, since getInt reads it as 0.
						allowedWrongLogins = CommonConstants.WRONG_LOGIN_COUNT;
					}
					// The refusal being answered is added to the LOGIN_TRACE rows, because this
					// method writes no row itself. With WRONG_LOGIN_CNT 3 and two refused rows
					// since the last sign-in or unlock, this attempt makes 3 and locks the
					// account.
					int wrongLogins = getWrongLoginCount(conn, loginId) + 1;
					BaseLogger.log("3", null, null, "CommonDBAccessEJB :: authenticate wrong password [" + wrongLogins + "] of allowed [" + allowedWrongLogins + "]");
					// The attempt that reaches the allowed number is the one that locks.
					// INVALID_PWD is answered only below that number.
					if (wrongLogins >= allowedWrongLogins)
					{
						pstmt = conn.prepareStatement("UPDATE USERS SET ACCT_LOCK = 'Y' WHERE CODE = ?");
						pstmt.setString(1, loginId);
						pstmt.executeUpdate();
						pstmt.close();
						pstmt = null;
						// This is committed first because sendVarificationCode updates the same
						// USERS row on a connection of its own.
						if (!conn.getAutoCommit())
						{
							conn.commit();
						}
						// sendVarificationCode(loginId) sets a new password and puts ACCT_LOCK
						// back to N. The lock set above therefore stays only when the user has no
						// e-mail address, and that case is answered LOCKED. Its UNLOCK_DATE also
						// stops the earlier refusals from counting.
						statusCode = "NO_EMAIL_ID".equals(sendVarificationCode(loginId)) ? "LOCKED" : "WRONG_LOGIN_COUNT_EXCEED";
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
					// This only reports whether grace logins remain. The count is lowered by
					// updateGraceCount, not here.
					statusCode = graceLoginCnt > 0 ? "PASS_EXP_GRACE" : "PASS_EXP_NOGRACE";
				}
				else
				{
					statusCode = "VALID";
					// Only a VALID answer looks up the site. A blank appType gives the default
					// site, which may itself be blank, and then no SITE_CODE tag is written.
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
			// When present, the value may be the word INVALID_SITE or INACCESSIBLE_SITE instead of
			// a site code.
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
			// The site description is read only when a default site is set.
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
			// Each N row recorded after the user's latest Y row counts as a wrong password in
			// getWrongLoginCount.
			pstmt = conn.prepareStatement("INSERT INTO LOGIN_TRACE (USER_ID, SESSION_ID, ACTIVE, DEVICE_ID, CLIENT_IP, SERVER_IP, LOGIN_DATE) VALUES (?, ?, ?, ?, ?, ?, ?)");
			pstmt.setString(1, E12GenericUtility.checkNull(loginId).trim());
			pstmt.setString(2, sessionId);
			pstmt.setString(3, isActive ? "Y" : "N");
			pstmt.setString(4, deviceId);
			pstmt.setString(5, clientIP);
			pstmt.setString(6, serverIP);
			// This is the application server's clock. getWrongLoginCount compares these times with
			// later sign-ins and with UNLOCK_DATE, which also come from this clock.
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
		try
		{
			// Exceptions other than RemoteException pass through unchanged.
			return new DBAccessEJB().getDBColumnValue(tableName, columnName, whereClause, transDB);
		}
		catch (RemoteException re)
		{
			throw new ITMException(re);
		}
	}

	/**
	 * The eight-argument check: the six-argument check (deviceId "true" when the password is the
	 * SHA-256 digest), with its status and site also written into loginProperties[0] and [1] when
	 * the caller passes room for them; ipAddress is logged with the attempt.
	 */
	public String authenticate(String loginId, String password, String appType, String serverId, String deviceId, String[] loginProperties, String ipAddress, HttpServletRequest httpServReq) throws RemoteException, BaseException
	{
		BaseLogger.log("3", null, null, "CommonDBAccessEJB :: authenticate user [" + loginId + "] from [" + ipAddress + "]");
		String xmlInfo = authenticate(loginId, password, appType, serverId, deviceId, httpServReq);
		// The array may be null or short; only the slots that exist are filled. Slot 1 gets ""
		// when no site was answered.
		if (loginProperties != null)
		{
			if (loginProperties.length > 0)
			{
				loginProperties[0] = getTagValue(xmlInfo, "STATUS_CODE");
			}
			if (loginProperties.length > 1)
			{
				loginProperties[1] = getTagValue(xmlInfo, "SITE_CODE");
			}
		}
		return xmlInfo;
	}

	/**
	 * Uses one grace login of the user: GRACE_LOGIN_CNT goes down by one, not below zero.
	 */
	public void updateGraceCount(String userId) throws RemoteException, BaseException
	{
		try
		{
			executeUpdate("Driver", "UPDATE USERS SET GRACE_LOGIN_CNT = GRACE_LOGIN_CNT - 1 WHERE CODE = ? AND GRACE_LOGIN_CNT > 0", E12GenericUtility.checkNull(userId).trim());
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :updateGraceCount() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	/**
	 * Sets the user's password to currentPass. When oldPass is given it must be the user's present
	 * password. The change is recorded by updatePasswordChgLog (CHG_DATE today, so the password
	 * expiry starts again) with the terminal termId; the user no longer has to change it at the
	 * next sign-in (LOGIN_FIRST 0) and the account is unlocked.
	 */
	public void updatePassword(String loginCode, String currentPass, UserInfoBean userInfo, String oldPass, String termId) throws RemoteException, BaseException
	{
		try
		{
			loginCode = E12GenericUtility.checkNull(loginCode).trim();
			if (E12GenericUtility.checkNull(currentPass).length() == 0)
			{
				throw new Exception("The new password is blank");
			}
			// A blank oldPass skips the check. The form overload relies on this after it has made
			// its own checks.
			if (E12GenericUtility.checkNull(oldPass).length() > 0 && !checkOldPassword(loginCode, oldPass, userInfo))
			{
				throw new Exception("The old password of user [" + loginCode + "] does not match");
			}
			// The change is booked to the signed-in user of userInfo, else to the user whose
			// password changes.
			String chgUser = userInfo != null && E12GenericUtility.checkNull(userInfo.getLoginCode()).length() > 0 ? userInfo.getLoginCode() : loginCode;
			// UNLOCK_DATE now means refusals before it stop counting towards the lock.
			int count = executeUpdate("Driver", "UPDATE USERS SET PASS_WD_SHA = ?, LOGIN_FIRST = '0', ACCT_LOCK = 'N', UNLOCK_DATE = ?, CHG_USER = ? WHERE CODE = ?",
				getSHA256Hex(currentPass), new Timestamp(System.currentTimeMillis()), chgUser, loginCode);
			if (count == 0)
			{
				// Nothing matched the code, so no change log is written.
				throw new Exception("No user [" + loginCode + "]");
			}
			// This runs on its own connection after the new digest is committed.
			updatePasswordChgLog(loginCode, termId, "");
		}
		catch (BaseException be)
		{
			throw be;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :CommonDBAccessEJB :updatePassword() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	/**
	 * The change-password form: oldPass must be the present password, currentPass and confrmPass
	 * the same, at least getMinPwdLength long and not the present password (checkPassHistory).
	 * isDetail and msgType name the form the request came from and are logged.
	 */
	public void updatePassword(String loginCode, String oldPass, String currentPass, String confrmPass, String termId, UserInfoBean userInfo, String isDetail, String msgType) throws RemoteException, BaseException
	{
		BaseLogger.log("3", userInfo, null, "CommonDBAccessEJB :: updatePassword user [" + loginCode + "] form [" + isDetail + "] [" + msgType + "]");
		try
		{
			loginCode = E12GenericUtility.checkNull(loginCode).trim();
			// Checks run in this order: the old password, the confirmation, the length, then the
			// history. The first one that fails is reported.
			if (!checkOldPassword(loginCode, E12GenericUtility.checkNull(oldPass), userInfo))
			{
				throw new Exception("The old password of user [" + loginCode + "] does not match");
			}
			if (!E12GenericUtility.checkNull(currentPass).equals(E12GenericUtility.checkNull(confrmPass)))
			{
				throw new Exception("The new password and its confirmation differ");
			}
			int minLength = getMinPwdLength(loginCode);
			if (E12GenericUtility.checkNull(currentPass).length() < minLength)
			{
				throw new Exception("The new password is shorter than " + minLength + " characters");
			}
			// checkPassHistory compares with the present password only. oldPass has just matched
			// it, so this refuses a new password equal to the old one.
			if (checkPassHistory(loginCode, currentPass, userInfo))
			{
				throw new Exception("The new password is the present password");
			}
		}
		catch (BaseException be)
		{
			throw be;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :CommonDBAccessEJB :updatePassword() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
		// This passes "" as oldPass so the old password is not checked a second time. The call
		// sits outside the try, so its failures are logged by that method.
		updatePassword(loginCode, currentPass, userInfo, "", termId);
	}

	/**
	 * Secures (locks) the account of loginCode: ACCT_LOCK Y, changed by the user of userInfo.
	 * isLocal, isDetail and msgType name where the request came from and are logged.
	 */
	public void secureAccount(String loginCode, String isLocal, UserInfoBean userInfo, String isDetail, String msgType) throws RemoteException, BaseException
	{
		BaseLogger.log("2", userInfo, null, "CommonDBAccessEJB :: secureAccount user [" + loginCode + "] local [" + isLocal + "] [" + isDetail + "] [" + msgType + "]");
		try
		{
			String chgUser = userInfo != null && E12GenericUtility.checkNull(userInfo.getLoginCode()).length() > 0 ? userInfo.getLoginCode() : E12GenericUtility.checkNull(loginCode).trim();
			// This only locks; unlike the lock in authenticate, no code is mailed.
			int count = executeUpdate("Driver", "UPDATE USERS SET ACCT_LOCK = 'Y', CHG_USER = ? WHERE CODE = ?", chgUser, E12GenericUtility.checkNull(loginCode).trim());
			if (count == 0)
			{
				throw new Exception("No user [" + loginCode + "]");
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :CommonDBAccessEJB :secureAccount() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	/**
	 * True when passwd was used by the user already: USERS keeps the present password
	 * (PASS_WD_SHA), the one the history holds.
	 */
	public boolean checkPassHistory(String loginCode, String passwd, UserInfoBean userInfo) throws RemoteException, BaseException
	{
		// This is the same test as checkOldPassword.
		return checkOldPassword(loginCode, passwd, userInfo);
	}

	/**
	 * The profiles (PROFILE.PROFILE_ID) in order.
	 */
	public ArrayList getAllProfiles() throws RemoteException, BaseException
	{
		try
		{
			ArrayList<String> profiles = new ArrayList<String>();
			for (String[] row : queryRows("Driver", "SELECT PROFILE_ID FROM PROFILE ORDER BY PROFILE_ID"))
			{
				profiles.add(E12GenericUtility.checkNull(row[0]).trim());
			}
			return profiles;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :getAllProfiles() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	/**
	 * Only deviceId, deviceType, clientIP and serverName reach the row. SERVER_IP and OS_TYPE are
	 * stored blank, and the other arguments are dropped.
	 */
	public void insertSessionTrace(String loginId, String sessionId, boolean isActive, String appletName, String appletserver, String appletPort, String serverName, String serverPort, String sessionContext, String deviceId, String deviceType, String screenWidth, String screenHeight, String secureAccId, String clientIP) throws RemoteException, BaseException
	{
		insertSessionTrace(loginId, sessionId, isActive, deviceId, deviceType, "", "", clientIP, "", serverName);
	}

	/**
	 * osType goes to OS_TYPE and serverName to SERVER_NAME. serverPort is dropped, and no device
	 * id or type is stored.
	 */
	public void insertSessionTrace(String loginId, String sessionId, boolean isActive, String osType, String serverName, String serverPort, String clientIP, String serverIP) throws RemoteException, BaseException
	{
		insertSessionTrace(loginId, sessionId, isActive, "", "", osType, "", clientIP, serverIP, serverName);
	}

	public void insertSessionTrace(String loginId, String sessionId, boolean isActive, String appletName, String appletserver, String appletPort, String serverName, String serverPort, String sessionContext, String deviceId, String deviceType, char os, String servletPart, String authorization, String userAgent, String secureAccId, String clientIP, String serverIP) throws RemoteException, BaseException
	{
		// The os char becomes one-letter OS_TYPE text, and a blank char gives "".
		insertSessionTrace(loginId, sessionId, isActive, deviceId, deviceType, String.valueOf(os).trim(), userAgent, clientIP, serverIP, serverName);
	}

	public void insertSessionTrace(String loginId, String sessionId, boolean isActive, String appletName, String appletserver, String appletPort, String serverName, String serverPort, String sessionContext, String deviceId, String deviceType, String clientIP) throws RemoteException, BaseException
	{
		insertSessionTrace(loginId, sessionId, isActive, deviceId, deviceType, "", "", clientIP, "", serverName);
	}

	public void insertSessionTrace(String loginId, String sessionId, boolean isActive, String appletName, String appletserver, String appletPort, String serverName, String serverPort, String sessionContext, String deviceId, String deviceType, String screenWidth, String screenHeight, String clientIP) throws RemoteException, BaseException
	{
		insertSessionTrace(loginId, sessionId, isActive, deviceId, deviceType, "", "", clientIP, "", serverName);
	}

	public void insertSessionTrace(String loginId, String sessionId, boolean isActive, String appletName, String appletserver, String appletPort, String serverName, String serverPort, String sessionContext, String deviceId, String deviceType, String secureAccId, String clientIP) throws RemoteException, BaseException
	{
		insertSessionTrace(loginId, sessionId, isActive, deviceId, deviceType, "", "", clientIP, "", serverName);
	}

	public void insertSessionTrace(String loginId, String sessionId, boolean isActive, String appletName, String appletserver, String appletPort, String serverName, String serverPort, String sessionContext, String deviceId, String deviceType, String osType, String servletPart, String authorization, String userAgent, String screenWidth, String screenHeight, String secureAccId, String clientIP, String serverIP, String appVersion, String browserName) throws RemoteException, BaseException
	{
		// User agent "UA" with browser "Name" and version "2.1" gives "UA (Name 2.1)". Without a
		// browser name the agent is stored unchanged.
		insertSessionTrace(loginId, sessionId, isActive, deviceId, deviceType, osType, E12GenericUtility.checkNull(userAgent) + (E12GenericUtility.checkNull(browserName).length() > 0 ? " (" + browserName + " " + E12GenericUtility.checkNull(appVersion) + ")" : ""), clientIP, serverIP, serverName);
	}

	/**
	 * The sign-in attempt with the device details the longer overloads carry: the row of the six
	 * argument insertSessionTrace, then DEVICE_TYPE, OS_TYPE, USER_AGENT and SERVER_NAME on it.
	 */
	private void insertSessionTrace(String loginId, String sessionId, boolean isActive, String deviceId, String deviceType, String osType, String userAgent, String clientIP, String serverIP, String serverName) throws RemoteException, BaseException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		try
		{
			conn = new ConnDriver().getConnectDB("Driver");
			pstmt = conn.prepareStatement("INSERT INTO LOGIN_TRACE (USER_ID, SESSION_ID, ACTIVE, DEVICE_ID, CLIENT_IP, SERVER_IP, LOGIN_DATE, DEVICE_TYPE, OS_TYPE, USER_AGENT, SERVER_NAME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			pstmt.setString(1, E12GenericUtility.checkNull(loginId).trim());
			pstmt.setString(2, sessionId);
			pstmt.setString(3, isActive ? "Y" : "N");
			pstmt.setString(4, deviceId);
			pstmt.setString(5, clientIP);
			pstmt.setString(6, serverIP);
			pstmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
			// Values are cut to the column widths this code assumes, so long client text still
			// inserts.
			pstmt.setString(8, truncate(deviceType, 30));
			pstmt.setString(9, truncate(osType, 30));
			pstmt.setString(10, truncate(userAgent, 500));
			pstmt.setString(11, truncate(serverName, 100));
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
	 * Signs the user out of the session: LOGOUT_DATE of the session's signed-in LOGIN_TRACE row.
	 */
	public void updateSessionTrace(String userId, String sessionId) throws RemoteException, BaseException
	{
		setLogoutDate(userId, sessionId);
	}

	/**
	 * The session of the user ended (SessionListener): LOGOUT_DATE of its signed-in LOGIN_TRACE
	 * row, when not set yet. A session without a user has no row.
	 */
	public void updateLoginTrace(String userId, String sessionId) throws BaseException
	{
		setLogoutDate(userId, sessionId);
	}

	private void setLogoutDate(String userId, String sessionId) throws BaseException
	{
		userId = E12GenericUtility.checkNull(userId).trim();
		// A blank user or session, such as a session never signed in, does nothing.
		if (userId.length() == 0 || E12GenericUtility.checkNull(sessionId).length() == 0)
		{
			return;
		}
		try
		{
			// LOGOUT_DATE IS NULL keeps the first sign-out time, so a second call updates no row.
			// ACTIVE Y leaves the refused attempts of the session without a logout.
			int count = executeUpdate("Driver", "UPDATE LOGIN_TRACE SET LOGOUT_DATE = ? WHERE USER_ID = ? AND SESSION_ID = ? AND ACTIVE = 'Y' AND LOGOUT_DATE IS NULL",
				new Timestamp(System.currentTimeMillis()), userId, sessionId);
			BaseLogger.log("3", null, null, "CommonDBAccessEJB :: logout user [" + userId + "] rows [" + count + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :setLogoutDate() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	/**
	 * "" while the user is signed in in the session; else why not: the time the session was
	 * signed out (dd/MM/yyyy HH:mm:ss), or NOT_SIGNED_IN when the session has no sign-in of the
	 * user.
	 */
	public String getLoginStatus(String loginId, String sessionID) throws BaseException, Exception
	{
		// The latest sign-in of the session decides, because the rows are in descending LOGIN_DATE
		// order and queryRow takes the first.
		String[] row = queryRow("Driver", "SELECT LOGIN_DATE, LOGOUT_DATE FROM LOGIN_TRACE WHERE USER_ID = ? AND SESSION_ID = ? AND ACTIVE = 'Y' ORDER BY LOGIN_DATE DESC",
			E12GenericUtility.checkNull(loginId).trim(), E12GenericUtility.checkNull(sessionID));
		if (row == null)
		{
			return "NOT_SIGNED_IN";
		}
		if (row[1] == null)
		{
			return "";
		}
		// Timestamp.valueOf needs the driver's text in the form yyyy-mm-dd hh:mm:ss[.f...]. Other
		// text throws IllegalArgumentException.
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Timestamp.valueOf(row[1]));
	}

	/**
	 * True when the user is signed in in the session (a LOGIN_TRACE sign-in without logout).
	 */
	public boolean checkLogInTraceEntry(String userId, String sessionId) throws BaseException
	{
		try
		{
			String count = queryValue("Driver", "SELECT COUNT(*) FROM LOGIN_TRACE WHERE USER_ID = ? AND SESSION_ID = ? AND ACTIVE = 'Y' AND LOGOUT_DATE IS NULL",
				E12GenericUtility.checkNull(userId).trim(), E12GenericUtility.checkNull(sessionId));
			// COUNT always gives one row, so the value is never null.
			return Integer.parseInt(count) > 0;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :checkLogInTraceEntry() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	/**
	 * Activates and unlocks the user loginID (STATUS A, ACCT_LOCK N), done by loggedUser; the
	 * wrong passwords before the unlock no longer count (UNLOCK_DATE). Answers ACTIVATED, or
	 * INVALID_USR when there is no such user.
	 */
	public String updateActiveStatus(String loginID, String loggedUser) throws BaseException
	{
		try
		{
			// UNLOCK_DATE now means refusals before the unlock stop counting. The password is not
			// changed.
			int count = executeUpdate("Driver", "UPDATE USERS SET STATUS = 'A', ACCT_LOCK = 'N', UNLOCK_DATE = ?, CHG_USER = ? WHERE CODE = ?",
				new Timestamp(System.currentTimeMillis()), E12GenericUtility.checkNull(loggedUser).trim(), E12GenericUtility.checkNull(loginID).trim());
			BaseLogger.log("2", null, null, "CommonDBAccessEJB :: updateActiveStatus user [" + loginID + "] by [" + loggedUser + "] rows [" + count + "]");
			return count > 0 ? "ACTIVATED" : "INVALID_USR";
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :updateActiveStatus() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	/**
	 * True when the user may sign in to the site: SITE has it and it is the user's default site
	 * or one of the user's USER_SITE sites.
	 */
	public boolean isValidSite(String userId, String siteCode) throws RemoteException, BaseException
	{
		Connection conn = null;
		try
		{
			userId = E12GenericUtility.checkNull(userId).trim();
			siteCode = E12GenericUtility.checkNull(siteCode).trim();
			// A blank site answers false. getLoginSiteCode would instead answer the default site
			// for it.
			if (siteCode.length() == 0)
			{
				return false;
			}
			conn = new ConnDriver().getConnectDB("Driver");
			String defSiteCode = E12GenericUtility.checkNull(queryValue(conn, "SELECT SITE_CODE__DEF FROM USERS WHERE CODE = ?", userId)).trim();
			// The answer equals the asked site only when the user may sign in there. An unknown
			// user has a blank default, so only USER_SITE rows can allow a site.
			return siteCode.equalsIgnoreCase(getLoginSiteCode(conn, userId, siteCode, defSiteCode));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :isValidSite() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
		finally
		{
			close(null, null, conn);
		}
	}

	/**
	 * The shortest password the user may choose: PROPERTIES MIN_PWD_LENGTH when set, else by
	 * the PASSWORD_COMPLEXITY of the user's enterprise: 1 (a four digit password) gives 4, any
	 * other 8.
	 */
	public int getMinPwdLength(String loginCode) throws RemoteException, BaseException
	{
		try
		{
			String minLength = E12GenericUtility.checkNull(queryValue("Driver", "SELECT PROP_VALUE FROM PROPERTIES WHERE PROP_NAME = ?", "MIN_PWD_LENGTH")).trim();
			if (minLength.length() > 0)
			{
				// A PROPERTIES value that is not a whole number fails the call; it does not fall
				// back.
				return Integer.parseInt(minLength);
			}
			String complexity = E12GenericUtility.checkNull(queryValue("Driver", "SELECT E.PASSWORD_COMPLEXITY FROM USERS U, ENTERPRISE E WHERE U.CODE = ? AND E.ENTERPRISE = U.ENTERPRISE",
				E12GenericUtility.checkNull(loginCode).trim())).trim();
			// With no enterprise or no complexity the minimum is 8.
			return "1".equals(complexity) ? 4 : 8;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :getMinPwdLength() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	/**
	 * The user's employee details in the positions UserInfoBean.setEmpInfo reads: 0 EMP_CODE,
	 * 1 name, 2 REPORT_TO, 3 DEPT_CODE, 4 department, 5 site, 6 site description, 7 USR_LEV,
	 * 8 USER_TYPE, 9 ENTITY_CODE, 10 PROFILE_ID, 11 item series, 12 office e-mail, 13 logger
	 * type, 14 STAN_CODE of the site, 15 DESIGNATION, 16 DATE_JOIN, 17 division, 18 USER_LANG,
	 * 19 USER_COUNTRY, 20 TRANS_DB, 21 USER_THEME, 22 interface, 23 ENTERPRISE, 24 FIN_ENTITY of
	 * the site, 25 CUR_CITY, 26 facility. The site is siteCode, or the user's default site;
	 * employee data is read on transDB (blank: the user's TRANS_DB). Values the data has not are "".
	 */
	public String[] getEmpInfo(String loginCode, String siteCode, String transDB) throws RemoteException, BaseException
	{
		// All 27 slots start as "", so positions this method never fills (11, 13, 17, 22, 26) come
		// back as "" and not null.
		String[] emp = new String[27];
		java.util.Arrays.fill(emp, "");
		try
		{
			String[] user = queryRow("Driver", "SELECT EMP_CODE, USR_LEV, USER_TYPE, ENTITY_CODE, PROFILE_ID, USER_LANG, USER_COUNTRY, TRANS_DB, USER_THEME, ENTERPRISE, SITE_CODE__DEF, EMAIL_ID FROM USERS WHERE CODE = ?",
				E12GenericUtility.checkNull(loginCode).trim());
			if (user == null)
			{
				throw new Exception("No user [" + loginCode + "]");
			}
			for (int i = 0; i < user.length; i++)
			{
				user[i] = E12GenericUtility.checkNull(user[i]).trim();
			}
			emp[0] = user[0];
			emp[7] = user[1];
			emp[8] = user[2];
			emp[9] = user[3];
			emp[10] = user[4];
			emp[18] = user[5];
			emp[19] = user[6];
			emp[20] = user[7];
			emp[21] = user[8];
			emp[23] = user[9];
			emp[12] = user[11];
			String db = E12GenericUtility.checkNull(transDB).trim();
			if (db.length() == 0)
			{
				// The database is the transDB argument, then the user's TRANS_DB, then Driver.
				db = user[7].length() > 0 ? user[7] : "Driver";
			}
			// A given siteCode wins. With neither siteCode nor a default site, SITE is searched
			// for "" and the site details stay blank.
			emp[5] = E12GenericUtility.checkNull(siteCode).trim().length() > 0 ? siteCode.trim() : user[10];
			String[] site = queryRow(db, "SELECT DESCR, STAN_CODE, FIN_ENTITY FROM SITE WHERE SITE_CODE = ?", emp[5]);
			if (site != null)
			{
				emp[6] = E12GenericUtility.checkNull(site[0]).trim();
				emp[14] = E12GenericUtility.checkNull(site[1]).trim();
				emp[24] = E12GenericUtility.checkNull(site[2]).trim();
			}
			if (emp[0].length() > 0)
			{
				String[] empRow = queryRow(db, "SELECT E.EMP_FNAME, E.EMP_LNAME, E.REPORT_TO, E.DEPT_CODE, D.DESCR, E.EMAIL_ID_OFF, E.DESIGNATION, E.DATE_JOIN, E.CUR_CITY FROM EMPLOYEE E LEFT OUTER JOIN DEPARTMENT D ON D.DEPT_CODE = E.DEPT_CODE WHERE E.EMP_CODE = ?", emp[0]);
				if (empRow != null)
				{
					// The outer trim leaves no stray blank when one half of the name is missing.
					emp[1] = (E12GenericUtility.checkNull(empRow[0]).trim() + " " + E12GenericUtility.checkNull(empRow[1]).trim()).trim();
					emp[2] = E12GenericUtility.checkNull(empRow[2]).trim();
					emp[3] = E12GenericUtility.checkNull(empRow[3]).trim();
					emp[4] = E12GenericUtility.checkNull(empRow[4]).trim();
					if (E12GenericUtility.checkNull(empRow[5]).trim().length() > 0)
					{
						// The office e-mail replaces the USERS EMAIL_ID only when it is set.
						emp[12] = empRow[5].trim();
					}
					emp[15] = E12GenericUtility.checkNull(empRow[6]).trim();
					// This keeps the first ten characters of the column's text; a shorter value is
					// kept whole.
					emp[16] = empRow[7] == null ? "" : empRow[7].length() >= 10 ? empRow[7].substring(0, 10) : empRow[7];
					emp[25] = E12GenericUtility.checkNull(empRow[8]).trim();
				}
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :getEmpInfo() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
		return emp;
	}

	/**
	 * The user as XML: &lt;Root&gt;&lt;USER&gt; with code, name, default site, profile and
	 * enterprise, the &lt;SITES&gt; the user may sign in to and the &lt;APPLICATIONS&gt; the
	 * user's profile (at siteCode: the USER_SITE profile of that site) has rights on.
	 */
	public String getUserXMLTree(String loginCode, String siteCode) throws RemoteException, BaseException
	{
		return getUserXMLTree(loginCode, siteCode, "", false, null);
	}

	/**
	 * getUserXMLTree read on the user's database; lastSynch and onStt (the caller's last
	 * synchronisation and on-start flag) are logged.
	 */
	public String getUserXMLTree(String loginCode, String siteCode, String lastSynch, boolean onStt, UserInfoBean userInfo) throws RemoteException, BaseException
	{
		BaseLogger.log("3", userInfo, null, "CommonDBAccessEJB :: getUserXMLTree user [" + loginCode + "] site [" + siteCode + "] lastSynch [" + lastSynch + "] onStart [" + onStt + "]");
		StringBuffer xmlBuff = new StringBuffer("<?xml version=\"1.0\" encoding=\"" + CommonConstants.ENCODING + "\"?><Root>");
		try
		{
			loginCode = E12GenericUtility.checkNull(loginCode).trim();
			String[] user = queryRow("Driver", "SELECT CODE, NAME, SITE_CODE__DEF, PROFILE_ID, ENTERPRISE, TRANS_DB FROM USERS WHERE CODE = ?", loginCode);
			if (user == null)
			{
				throw new Exception("No user [" + loginCode + "]");
			}
			// The database is the one in userInfo, then the user's TRANS_DB, then Driver. USERS
			// itself is always read on Driver.
			String db = userInfo != null && E12GenericUtility.checkNull(userInfo.getTransDB()).length() > 0 ? userInfo.getTransDB() : (E12GenericUtility.checkNull(user[5]).trim().length() > 0 ? user[5].trim() : "Driver");
			String profileId = E12GenericUtility.checkNull(user[3]).trim();
			siteCode = E12GenericUtility.checkNull(siteCode).trim();
			if (siteCode.length() > 0)
			{
				// A site profile replaces the user's profile both in PROFILE_ID and for the
				// application list below.
				String siteProfile = E12GenericUtility.checkNull(queryValue(db, "SELECT PROFILE_ID FROM USER_SITE WHERE USER_ID = ? AND SITE_CODE = ?", loginCode, siteCode)).trim();
				if (siteProfile.length() > 0)
				{
					profileId = siteProfile;
				}
			}
			xmlBuff.append("<USER>");
			appendTag(xmlBuff, "CODE", user[0]);
			appendTag(xmlBuff, "NAME", user[1]);
			appendTag(xmlBuff, "SITE_CODE__DEF", user[2]);
			appendTag(xmlBuff, "PROFILE_ID", profileId);
			appendTag(xmlBuff, "ENTERPRISE", user[4]);
			xmlBuff.append("</USER><SITES>");
			// The default site comes with the USER_SITE sites. The IN subquery lists each site
			// once, even when the default is also a USER_SITE row.
			for (String[] site : queryRows(db, "SELECT S.SITE_CODE, S.DESCR FROM SITE S WHERE S.SITE_CODE = ? OR S.SITE_CODE IN (SELECT US.SITE_CODE FROM USER_SITE US WHERE US.USER_ID = ?) ORDER BY S.SITE_CODE", E12GenericUtility.checkNull(user[2]).trim(), loginCode))
			{
				xmlBuff.append("<SITE>");
				appendTag(xmlBuff, "SITE_CODE", site[0]);
				appendTag(xmlBuff, "DESCR", site[1]);
				xmlBuff.append("</SITE>");
			}
			xmlBuff.append("</SITES><APPLICATIONS>");
			for (String[] appl : queryRows(db, "SELECT A.APPLICATION, A.DESCR FROM APPLICATION A WHERE A.APPLICATION IN (SELECT R.APPLICATION FROM USER_RIGHTS R WHERE R.PROFILE_ID = ?) ORDER BY A.APPLICATION", profileId))
			{
				xmlBuff.append("<APPLICATION>");
				appendTag(xmlBuff, "CODE", appl[0]);
				appendTag(xmlBuff, "DESCR", appl[1]);
				xmlBuff.append("</APPLICATION>");
			}
			xmlBuff.append("</APPLICATIONS></Root>");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :CommonDBAccessEJB :getUserXMLTree() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
		return xmlBuff.toString();
	}

	/**
	 * Records a password change of the user: CHG_DATE today (the password's expiry counts from
	 * it), CHG_TERM the terminal; region, where given, is logged.
	 */
	public void updatePasswordChgLog(String loginCode, String termId, String region) throws BaseException, RemoteException
	{
		BaseLogger.log("3", null, null, "CommonDBAccessEJB :: updatePasswordChgLog user [" + loginCode + "] term [" + termId + "] region [" + region + "]");
		try
		{
			// java.sql.Date stores only the day, which is all the expiry check in authenticate
			// compares.
			executeUpdate("Driver", "UPDATE USERS SET CHG_DATE = ?, CHG_TERM = ? WHERE CODE = ?",
				new java.sql.Date(System.currentTimeMillis()), truncate(termId, 60), E12GenericUtility.checkNull(loginCode).trim());
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :updatePasswordChgLog() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	/**
	 * The employee's status from his users: INVALID_EMP without EMPLOYEE row, RESIGNED when a
	 * user of the employee is closed (STATUS C) or deactivated (DEACTIVATE_DATE today or before),
	 * else ACTIVE.
	 */
	public String checkEmpStatus(String empCode) throws RemoteException, BaseException
	{
		try
		{
			empCode = E12GenericUtility.checkNull(empCode).trim();
			if (Integer.parseInt(queryValue("Driver", "SELECT COUNT(*) FROM EMPLOYEE WHERE EMP_CODE = ?", empCode)) == 0)
			{
				return "INVALID_EMP";
			}
			// One closed or deactivated user marks the employee RESIGNED even when another user of
			// the employee is active. A deactivation dated today counts.
			String resigned = queryValue("Driver", "SELECT COUNT(*) FROM USERS WHERE EMP_CODE = ? AND (STATUS = 'C' OR (DEACTIVATE_DATE IS NOT NULL AND DEACTIVATE_DATE <= ?))",
				empCode, new java.sql.Date(System.currentTimeMillis()));
			return Integer.parseInt(resigned) > 0 ? "RESIGNED" : "ACTIVE";
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :checkEmpStatus() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	/**
	 * Resets the user's password to a new verification code and mails it: the one-argument form
	 * of sendVarificationCode(code, loginCode, true).
	 */
	public String sendVarificationCode(String loginCode) throws RemoteException, BaseException
	{
		return sendVarificationCode(generateOTP(loginCode), loginCode, true);
	}

	/**
	 * Mails the verification code numberStr to the user.
	 */
	public String sendVarificationCode(String numberStr, String loginCode) throws RemoteException, BaseException
	{
		return sendVarificationCode(numberStr, loginCode, false);
	}

	/**
	 * Mails the verification code numberStr to the user's EMAIL_ID. With updateReq the code
	 * becomes the user's password, and the account is unlocked. Answers SENT, INVALID_USR (no
	 * such user) or NO_EMAIL_ID; a failed mail is a BaseException. The mail goes through
	 * ibase.utility.EMail (SMTP server from the settings).
	 */
	public String sendVarificationCode(String numberStr, String loginCode, boolean updateReq) throws RemoteException, BaseException
	{
		try
		{
			loginCode = E12GenericUtility.checkNull(loginCode).trim();
			numberStr = E12GenericUtility.checkNull(numberStr).trim();
			// A blank code is refused before the user is looked up.
			if (numberStr.length() == 0)
			{
				throw new Exception("No verification code to send");
			}
			String[] user = queryRow("Driver", "SELECT NAME, EMAIL_ID FROM USERS WHERE CODE = ?", loginCode);
			if (user == null)
			{
				return "INVALID_USR";
			}
			String emailId = E12GenericUtility.checkNull(user[1]).trim();
			if (emailId.length() == 0)
			{
				return "NO_EMAIL_ID";
			}
			// The digest of the code replaces the password before the mail goes out. UNLOCK_DATE
			// clears the earlier refusals.
			if (updateReq)
			{
				executeUpdate("Driver", "UPDATE USERS SET PASS_WD_SHA = ?, ACCT_LOCK = 'N', UNLOCK_DATE = ? WHERE CODE = ?",
					getSHA256Hex(numberStr), new Timestamp(System.currentTimeMillis()), loginCode);
			}
			StringBuffer message = new StringBuffer();
			message.append("Dear ").append(E12GenericUtility.checkNull(user[0]).trim()).append(",\r\n\r\n");
			if (updateReq)
			{
				message.append("Your password has been reset. Sign in as ").append(loginCode).append(" with the password ").append(numberStr).append(" and choose a new password.");
			}
			else
			{
				message.append("Your verification code is ").append(numberStr).append(".");
			}
			StringBuffer mailXml = new StringBuffer("<ROOT><MAILINFO>");
			mailXml.append("<TO_ADD><![CDATA[").append(emailId).append("]]></TO_ADD>");
			mailXml.append("<SUBJECT><![CDATA[").append(updateReq ? "Password reset" : "Verification code").append("]]></SUBJECT>");
			mailXml.append("<MESSAGE><![CDATA[").append(message).append("]]></MESSAGE>");
			mailXml.append("<MESSAGE_TYPE><![CDATA[text/plain]]></MESSAGE_TYPE>");
			mailXml.append("</MAILINFO></ROOT>");
			// The result of sendMail is only logged. SENT is answered whenever sendMail returns
			// without an exception.
			String result = new EMail().sendMail(mailXml.toString(), "");
			BaseLogger.log("2", null, null, "CommonDBAccessEJB :: sendVarificationCode user [" + loginCode + "] mail [" + result + "]");
			return "SENT";
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :sendVarificationCode() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	/**
	 * USERS.DEACTIVATE_DATE of the user, null when none.
	 */
	public Date checkEmpDeactDate(String loginCode) throws RemoteException, BaseException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			conn = new ConnDriver().getConnectDB("Driver");
			pstmt = conn.prepareStatement("SELECT DEACTIVATE_DATE FROM USERS WHERE CODE = ?");
			pstmt.setString(1, E12GenericUtility.checkNull(loginCode).trim());
			rs = pstmt.executeQuery();
			if (rs.next() && rs.getDate(1) != null)
			{
				// The time part is whatever the driver's date carries.
				return new Date(rs.getDate(1).getTime());
			}
			return null;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :checkEmpDeactDate() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
		finally
		{
			close(rs, pstmt, conn);
		}
	}

	/**
	 * The MIDP (mobile client) version the server expects: PROPERTIES MIDP_VERSION.
	 */
	public String getMIDPVersion() throws RemoteException, BaseException
	{
		return getProperties("MIDP_VERSION");
	}

	/**
	 * PROPERTIES.PROP_VALUE of the property, "" when not set.
	 */
	public String getProperties(String key) throws RemoteException, BaseException
	{
		try
		{
			return E12GenericUtility.checkNull(queryValue("Driver", "SELECT PROP_VALUE FROM PROPERTIES WHERE PROP_NAME = ?", E12GenericUtility.checkNull(key).trim()));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :getProperties() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	/**
	 * getDBColumnValue on the default database (Driver).
	 */
	public String getDBColumnValue(String tableName, String columnName, String whereClause) throws ITMException
	{
		return getDBColumnValue(tableName, columnName, whereClause, "Driver");
	}

	/**
	 * Registers the user's device (USER_DEVICE, active): a new row, or the user's row of the same
	 * device (serial) brought up to date. userCode the user, platform the device OS, model the
	 * device type, serial the device id, osVersion, siteCode, mobileNo, type the application,
	 * pushId the push-notification id, IMEI_NO; changed by the user of userInfo. The other
	 * arguments (manufacturer, version, requestType, challanged, refreshToken, remarks,
	 * lastactDt, isWapVersion, response) are logged. Answers the device's TRAN_ID.
	 */
	public String insertUserDevice(String userCode, String platform, String manufacturer, String model, String serial, String version, String siteCode, String requestType, String mobileNo, boolean challanged, String refreshToken, String osVersion, String remarks, String lastactDt, String isWapVersion, UserInfoBean userInfo, String type, String pushId, String IMEI_NO, String response) throws RemoteException, BaseException
	{
		BaseLogger.log("3", userInfo, null, "CommonDBAccessEJB :: insertUserDevice user [" + userCode + "] make [" + manufacturer + "] version [" + version + "] request [" + requestType + "] challenged [" + challanged + "] remarks [" + remarks + "] last [" + lastactDt + "] wap [" + isWapVersion + "] response [" + response + "] token [" + (E12GenericUtility.checkNull(refreshToken).length() > 0 ? "****" : "") + "]");
		try
		{
			userCode = E12GenericUtility.checkNull(userCode).trim();
			// The device table is read on the transaction database of userInfo, else on Driver.
			// The user's own TRANS_DB is not used.
			String db = userInfo != null && E12GenericUtility.checkNull(userInfo.getTransDB()).length() > 0 ? userInfo.getTransDB() : "Driver";
			String chgUser = userInfo != null && E12GenericUtility.checkNull(userInfo.getLoginCode()).length() > 0 ? userInfo.getLoginCode() : userCode;
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// The user and the device id name one registration. Registering again reactivates the
			// same TRAN_ID and overwrites its push id and details.
			String tranId = E12GenericUtility.checkNull(queryValue(db, "SELECT TRAN_ID FROM USER_DEVICE WHERE USER_ID = ? AND DEVICE_ID = ?", userCode, E12GenericUtility.checkNull(serial)));
			if (tranId.length() > 0)
			{
				executeUpdate(db, "UPDATE USER_DEVICE SET DEVICE_ID__PUSH = ?, DEVICE_OS = ?, DEVICE_TYPE = ?, OS_VERSION = ?, APP_ID = ?, IMEI_NO = ?, MOBILE_NO = ?, SITE_CODE = ?, ACTIVE = 'Y', CHG_DATE = ?, CHG_USER = ? WHERE TRAN_ID = ?",
					pushId, platform, model, osVersion, type, IMEI_NO, mobileNo, siteCode, now, chgUser, tranId);
			}
			else
			{
				// The new TRAN_ID is ten digits; sequence value 42 gives "0000000042".
				tranId = generateSeq("USER_DEVICE_SEQ", 10, db);
				executeUpdate(db, "INSERT INTO USER_DEVICE (TRAN_ID, USER_ID, DEVICE_ID, DEVICE_ID__PUSH, DEVICE_OS, DEVICE_TYPE, OS_VERSION, APP_ID, IMEI_NO, MOBILE_NO, SITE_CODE, ACTIVE, CHG_DATE, CHG_USER) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'Y', ?, ?)",
					tranId, userCode, E12GenericUtility.checkNull(serial), pushId, platform, model, osVersion, type, IMEI_NO, mobileNo, siteCode, now, chgUser);
			}
			return tranId;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :CommonDBAccessEJB :insertUserDevice() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	/**
	 * The push ids of the active devices other than iOS ones; filterClause, as the caller built
	 * it, narrows the USER_DEVICE rows further.
	 */
	public ArrayList<String> getRegisteredIdList(String filterClause) throws RemoteException, BaseException
	{
		try
		{
			ArrayList<String> idList = new ArrayList<String>();
			// COALESCE makes a device with no OS count as non-iOS. A plain NULL <> 'IOS' is not
			// true and would drop it.
			for (String[] row : queryRows("Driver", "SELECT DEVICE_ID__PUSH FROM USER_DEVICE WHERE ACTIVE = 'Y' AND DEVICE_ID__PUSH IS NOT NULL AND UPPER(COALESCE(DEVICE_OS, ' ')) <> 'IOS'" + andClause(filterClause)))
			{
				idList.add(row[0]);
			}
			return idList;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :getRegisteredIdList() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	/**
	 * The active iOS devices: push id to user; filter narrows the USER_DEVICE rows further.
	 */
	public Map<String, String> getRegisteredIdListForiOS(String filter) throws RemoteException, BaseException
	{
		try
		{
			Map<String, String> idMap = new HashMap<String, String>();
			// A device with a NULL DEVICE_OS never matches here.
			for (String[] row : queryRows("Driver", "SELECT DEVICE_ID__PUSH, USER_ID FROM USER_DEVICE WHERE ACTIVE = 'Y' AND DEVICE_ID__PUSH IS NOT NULL AND UPPER(DEVICE_OS) = 'IOS'" + andClause(filter)))
			{
				// A push id found twice keeps the user of the later row.
				idMap.put(row[0], row[1]);
			}
			return idMap;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :getRegisteredIdListForiOS() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	/**
	 * The user's current position in the session: GEO_POS and DATA_MODE of the session's
	 * signed-in LOGIN_TRACE row. A blank position changes nothing; posTime is logged.
	 */
	public void updateCurrentGeoPos(String userId, String sessionId, String geoPos, String dataMode, String posTime) throws RemoteException, BaseException
	{
		if (E12GenericUtility.checkNull(userId).trim().length() == 0 || E12GenericUtility.checkNull(geoPos).trim().length() == 0)
		{
			return;
		}
		try
		{
			// All signed-in rows of the session are updated, signed out or not, because
			// LOGOUT_DATE is not tested.
			int count = executeUpdate("Driver", "UPDATE LOGIN_TRACE SET GEO_POS = ?, DATA_MODE = ? WHERE USER_ID = ? AND SESSION_ID = ? AND ACTIVE = 'Y'",
				truncate(geoPos.trim(), 100), truncate(dataMode, 10), userId.trim(), E12GenericUtility.checkNull(sessionId));
			BaseLogger.log("3", null, null, "CommonDBAccessEJB :: updateCurrentGeoPos user [" + userId + "] at [" + posTime + "] rows [" + count + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :updateCurrentGeoPos() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	/**
	 * Records a position of the user (USER_GEOPOS_LOG): device, its description, the position,
	 * its type (1 current, 2 visit), data mode, place name and accuracy, now.
	 */
	public void insertGeoPosition(String userId, String deviceId, String deviceDescr, String geoPos, String posType, String dataMode, String geoPosName, String accuracy) throws RemoteException, BaseException
	{
		try
		{
			executeUpdate("Driver", "INSERT INTO USER_GEOPOS_LOG (USER_ID, DEVICE_ID, DEVICE_DESCR, GEOPOS, POS_TYPE, DATA_MODE, GEOPOS_NAME, ACCURACY, POS_DATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				E12GenericUtility.checkNull(userId).trim(), truncate(deviceId, 255), truncate(deviceDescr, 200), truncate(geoPos, 100), truncate(posType, 5), truncate(dataMode, 10), truncate(geoPosName, 200), truncate(accuracy, 30), new Timestamp(System.currentTimeMillis()));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :insertGeoPosition() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	/**
	 * The user's latest position of the type (USER_GEOPOS_LOG), "" when none.
	 */
	public String getGeoPosition(String userId, String posType) throws RemoteException, BaseException
	{
		try
		{
			// The latest position comes first in descending POS_DATE order, and queryValue takes
			// the first row.
			return E12GenericUtility.checkNull(queryValue("Driver", "SELECT GEOPOS FROM USER_GEOPOS_LOG WHERE USER_ID = ? AND POS_TYPE = ? ORDER BY POS_DATE DESC",
				E12GenericUtility.checkNull(userId).trim(), E12GenericUtility.checkNull(posType).trim()));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :getGeoPosition() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	/**
	 * Deletes the documents the session downloaded: the folder temp/&lt;user&gt;&lt;session&gt; of the
	 * application (DocumentViewerServlet writes them there).
	 */
	public void deleteDownloadedAttachment(String loginCode, String sessionId)
	{
		try
		{
			String base = E12GenericUtility.checkNull(CommonConstants.APPLICATION_CONTEXT);
			// With no context or no session nothing is deleted, so a folder named by the login
			// code alone is never touched.
			if (base.length() == 0 || E12GenericUtility.checkNull(sessionId).length() == 0)
			{
				return;
			}
			File tempDir = new File(base, "temp");
			File sessionDir = new File(tempDir, E12GenericUtility.checkNull(loginCode) + sessionId);
			// The folder must lie strictly inside temp. The separator is appended so that temp
			// itself or a sibling such as temp2 does not pass, and a name whose .. parts lead out
			// is left alone.
			if (!sessionDir.getCanonicalPath().startsWith(tempDir.getCanonicalPath() + File.separator) || !sessionDir.isDirectory())
			{
				return;
			}
			deleteTree(sessionDir);
			BaseLogger.log("3", null, null, "CommonDBAccessEJB :: deleteDownloadedAttachment deleted [" + sessionDir + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :deleteDownloadedAttachment() :==>\n" + e.getMessage());
			// The error is thrown unchecked because the method declares no exception.
			throw new IllegalStateException(e);
		}
	}

	private void deleteTree(File file) throws Exception
	{
		// Children are deleted first because a folder must be empty before it can be deleted.
		// listFiles gives null for a plain file.
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteTree(child);
			}
		}
		// A file that is already gone is passed over quietly.
		Files.deleteIfExists(file.toPath());
	}

	/**
	 * The objects (comma separated, without the w_ of the window) whose data the client caches:
	 * the menu objects (ITM2MENU) of application applName (blank: all) the profile has rights on
	 * (USER_RIGHTS), for mobile or for the browser, whose TRANSETUP CACHE_OPT is Y.
	 */
	public String getCacheObjects(String loginCode, String profileId, String applName, boolean isMobile, UserInfoBean userInfo) throws RemoteException, BaseException
	{
		StringBuffer objNames = new StringBuffer();
		try
		{
			String db = userInfo != null && E12GenericUtility.checkNull(userInfo.getTransDB()).length() > 0 ? userInfo.getTransDB() : "Driver";
			applName = E12GenericUtility.checkNull(applName).trim();
			String sql = "SELECT DISTINCT B.WIN_NAME FROM USER_RIGHTS A, ITM2MENU B, TRANSETUP T WHERE A.PROFILE_ID = ?"
				+ " AND A.APPLICATION = B.APPLICATION AND A.MENU_ROW = B.LEVEL_1 AND A.MENU_COL = B.LEVEL_2 AND A.MENU_SUBCOL = B.LEVEL_3"
				+ " AND A.LEVEL_4 = B.LEVEL_4 AND A.LEVEL_5 = B.LEVEL_5 AND T.TRAN_WINDOW = B.WIN_NAME AND T.CACHE_OPT = 'Y'"
				+ (isMobile ? " AND (B.MOB_DEPLOY = 'Y' OR B.MOB_DEPLOY = 'B')" : " AND (B.MOB_DEPLOY <> 'Y' OR B.MOB_DEPLOY IS NULL)")
				+ (applName.length() > 0 ? " AND B.APPLICATION = ?" : "") + " ORDER BY B.WIN_NAME";
			// The number of bound values must follow the optional APPLICATION placeholder.
			ArrayList<String[]> rows = applName.length() > 0 ? queryRows(db, sql, E12GenericUtility.checkNull(profileId).trim(), applName) : queryRows(db, sql, E12GenericUtility.checkNull(profileId).trim());
			for (String[] row : rows)
			{
				String objName = E12GenericUtility.checkNull(row[0]).trim();
				// The prefix is matched in any letter case: "W_SALES" gives "SALES". A bare "w_"
				// leaves "", which the next test skips.
				if (objName.toLowerCase().startsWith("w_"))
				{
					objName = objName.substring(2);
				}
				if (objName.length() > 0)
				{
					objNames.append(objNames.length() > 0 ? "," : "").append(objName);
				}
			}
			BaseLogger.log("3", userInfo, null, "CommonDBAccessEJB :: getCacheObjects user [" + loginCode + "] objects [" + objNames + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :CommonDBAccessEJB :getCacheObjects() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
		return objNames.toString();
	}

	/**
	 * The user's UserInfoBean from USERS (createUserInfo); null when no such user.
	 */
	public UserInfoBean getBasicUserInfo(String loginCode) throws BaseException, Exception
	{
		return createUserInfo(loginCode);
	}

	/**
	 * True when password is the user's present password (USERS.PASS_WD_SHA).
	 */
	public boolean checkOldPassword(String loginCode, String password, UserInfoBean userInfo) throws RemoteException, BaseException
	{
		try
		{
			String passWdSha = E12GenericUtility.checkNull(queryValue("Driver", "SELECT PASS_WD_SHA FROM USERS WHERE CODE = ?", E12GenericUtility.checkNull(loginCode).trim())).trim();
			// A blank stored digest never matches. The letter case is ignored, so an upper-case
			// stored digest matches the lower-case hex.
			return passWdSha.length() > 0 && passWdSha.equalsIgnoreCase(getSHA256Hex(E12GenericUtility.checkNull(password)));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :CommonDBAccessEJB :checkOldPassword() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	/**
	 * The user's wrong passwords since the last sign-in (and unlock); -1 when it cannot be read.
	 * appType is logged.
	 */
	public int getWrongLoginCount(String loginCode, String appType)
	{
		Connection conn = null;
		try
		{
			conn = new ConnDriver().getConnectDB("Driver");
			int count = getWrongLoginCount(conn, E12GenericUtility.checkNull(loginCode).trim());
			BaseLogger.log("3", null, null, "CommonDBAccessEJB :: getWrongLoginCount user [" + loginCode + "] [" + appType + "] count [" + count + "]");
			return count;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :getWrongLoginCount() :==>\n" + e.getMessage());
			// -1 stands for "could not be read" and must not be taken as a count.
			return -1;
		}
		finally
		{
			close(null, null, conn);
		}
	}

	/**
	 * The UserInfoBean of the user whose USERS column (CODE, EMAIL_ID, MOBILE_NO or EMP_CODE)
	 * is value, the letter case aside. No such user: an empty UserInfoBean when emptyIfNone,
	 * else null.
	 */
	public UserInfoBean createUserInfo(String value, String columnName, boolean emptyIfNone) throws BaseException, Exception
	{
		String column = E12GenericUtility.checkNull(columnName).trim().toUpperCase();
		// Only these four names reach the SQL text, since the column is joined into it and not
		// bound.
		if (!("CODE".equals(column) || "EMAIL_ID".equals(column) || "MOBILE_NO".equals(column) || "EMP_CODE".equals(column)))
		{
			throw new BaseException(new Exception("Users are not looked up by [" + columnName + "]"));
		}
		// Letter case is ignored on both sides. When several users match, the lowest code wins.
		String loginCode = queryValue("Driver", "SELECT CODE FROM USERS WHERE UPPER(" + column + ") = UPPER(?) ORDER BY CODE", E12GenericUtility.checkNull(value).trim());
		UserInfoBean userInfo = loginCode == null ? null : createUserInfo(loginCode);
		if (userInfo == null && emptyIfNone)
		{
			userInfo = new UserInfoBean();
		}
		return userInfo;
	}

	/**
	 * True when the user may try to sign in again: the account is not locked and the wrong
	 * passwords since the last sign-in are fewer than the user's allowed number (WRONG_LOGIN_CNT,
	 * else CommonConstants.WRONG_LOGIN_COUNT). An unknown user is not limited here.
	 */
	public boolean checkLoginAttempts(String loginID) throws BaseException, Exception
	{
		Connection conn = null;
		try
		{
			loginID = E12GenericUtility.checkNull(loginID).trim();
			conn = new ConnDriver().getConnectDB("Driver");
			String[] user = queryRow(conn, "SELECT ACCT_LOCK, WRONG_LOGIN_CNT FROM USERS WHERE CODE = ?", loginID);
			if (user == null)
			{
				// An unknown user is not limited here; authenticate answers INVALID_USR for it.
				return true;
			}
			if ("Y".equalsIgnoreCase(E12GenericUtility.checkNull(user[0]).trim()))
			{
				return false;
			}
			// A value that is not a whole number fails the call.
			int allowed = E12GenericUtility.checkNull(user[1]).trim().length() > 0 ? Integer.parseInt(user[1].trim()) : 0;
			if (allowed <= 0)
			{
				allowed = CommonConstants.WRONG_LOGIN_COUNT;
			}
			// There is no + 1 here, unlike authenticate. With allowed 3 and two refusals on record
			// this answers true, and that next wrong try locks the account.
			return getWrongLoginCount(conn, loginID) < allowed;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :checkLoginAttempts() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
		finally
		{
			close(null, null, conn);
		}
	}

	/**
	 * The external application appId (AUTH_APPS); null when it is not registered.
	 */
	public ExtAuthApplicationBean getExtAuthApplicationInfo(String appId) throws BaseException, Exception
	{
		String[] row = queryRow("Driver", "SELECT APP_ID, SHARED_KEY, TTL, ENABLE_SECURITY, ACTIVE, WHITELIST_IP FROM AUTH_APPS WHERE APP_ID = ?", E12GenericUtility.checkNull(appId).trim());
		if (row == null)
		{
			BaseLogger.log("2", null, null, "CommonDBAccessEJB :: getExtAuthApplicationInfo no application [" + appId + "]");
			return null;
		}
		ExtAuthApplicationBean applicationBean = new ExtAuthApplicationBean();
		applicationBean.setAppId(E12GenericUtility.checkNull(row[0]).trim());
		applicationBean.setSharedKey(E12GenericUtility.checkNull(row[1]).trim());
		// A blank TTL is 0; a value that is not a whole number fails the call.
		applicationBean.setTtl(E12GenericUtility.checkNull(row[2]).trim().length() > 0 ? Integer.parseInt(row[2].trim()) : 0);
		applicationBean.setEnableSecurity(E12GenericUtility.checkNull(row[3]).trim());
		applicationBean.setActive(E12GenericUtility.checkNull(row[4]).trim());
		applicationBean.setWhiteListIP(E12GenericUtility.checkNull(row[5]).trim());
		return applicationBean;
	}

	/**
	 * True when the external application appId may call the endpoint: AUTH_APPS has it active
	 * (ACTIVE T) and AUTH_APP_API registers the endpoint for it.
	 */
	public boolean isExtAppEndpointAllowed(String endpoint, String appId) throws BaseException, Exception
	{
		return getAuthAppAPIDetails(endpoint, appId) != null;
	}

	/**
	 * The registration of endpoint for the active external application appId (AUTH_APP_API,
	 * AUTH_APPS ACTIVE T); null when there is none.
	 */
	public ExtAuthAppAPIBean getAuthAppAPIDetails(String endpoint, String appId) throws BaseException
	{
		String[] row = null;
		try
		{
			// AUTH_APPS marks active with T, not Y. An application that is registered but inactive
			// answers null, like an unknown one.
			row = queryRow("Driver", "SELECT P.APP_ID, P.API_NAME FROM AUTH_APP_API P, AUTH_APPS A WHERE P.APP_ID = ? AND P.API_NAME = ? AND A.APP_ID = P.APP_ID AND A.ACTIVE = 'T'",
				E12GenericUtility.checkNull(appId).trim(), E12GenericUtility.checkNull(endpoint).trim());
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :getAuthAppAPIDetails() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
		if (row == null)
		{
			return null;
		}
		ExtAuthAppAPIBean authAppAPIBean = new ExtAuthAppAPIBean();
		authAppAPIBean.setAppId(E12GenericUtility.checkNull(row[0]).trim());
		authAppAPIBean.setApiName(E12GenericUtility.checkNull(row[1]).trim());
		return authAppAPIBean;
	}

	/**
	 * The user's details for an external-authentication token: USERS with the user's EMPLOYEE
	 * row (names, designation, report-to, e-mail) and default site.
	 */
	public ExtAuthRespBean getExtAuthRespBean(String userCode) throws BaseException, Exception
	{
		userCode = E12GenericUtility.checkNull(userCode).trim();
		String[] user = queryRow("Driver", "SELECT U.CODE, U.NAME, U.EMAIL_ID, U.USER_TYPE, U.ENTITY_CODE, U.ENTERPRISE, U.TRANS_DB, U.SITE_CODE__DEF, U.PROFILE_ID, U.EMP_CODE FROM USERS U WHERE U.CODE = ?", userCode);
		if (user == null)
		{
			throw new BaseException(new Exception("No user [" + userCode + "]"));
		}
		for (int i = 0; i < user.length; i++)
		{
			user[i] = E12GenericUtility.checkNull(user[i]).trim();
		}
		ExtAuthRespBean userBean = new ExtAuthRespBean();
		userBean.setUserId(user[0]);
		// NAME from USERS is the first name unless an EMPLOYEE row replaces it below.
		userBean.setFirstName(user[1]);
		userBean.setEmail(user[2]);
		userBean.setEntityType(user[3]);
		userBean.setEntityCode(user[4]);
		userBean.setEnterprise(user[5]);
		userBean.setTransDb(user[6]);
		userBean.setLoginSite(user[7]);
		userBean.setProfileId(user[8]);
		if (user[9].length() > 0)
		{
			// The EMPLOYEE row is read on the user's TRANS_DB, else on Driver.
			String[] emp = queryRow(user[6].length() > 0 ? user[6] : "Driver", "SELECT EMP_FNAME, EMP_LNAME, DESIGNATION, REPORT_TO, EMAIL_ID_OFF FROM EMPLOYEE WHERE EMP_CODE = ?", user[9]);
			if (emp != null)
			{
				userBean.setFirstName(E12GenericUtility.checkNull(emp[0]).trim());
				userBean.setLastName(E12GenericUtility.checkNull(emp[1]).trim());
				userBean.setDesignation(E12GenericUtility.checkNull(emp[2]).trim());
				userBean.setReportToCode(E12GenericUtility.checkNull(emp[3]).trim());
				// The office e-mail is used only when USERS has no e-mail.
				if (user[2].length() == 0)
				{
					userBean.setEmail(E12GenericUtility.checkNull(emp[4]).trim());
				}
			}
		}
		return userBean;
	}

	/**
	 * The text (MESSAGES.MSG_STR) of the message msgNo, read on the user's database; "" when
	 * there is no such message.
	 */
	public String getExceptionMsg(String msgNo, UserInfoBean userInfo) throws BaseException, Exception
	{
		String db = userInfo != null && E12GenericUtility.checkNull(userInfo.getTransDB()).length() > 0 ? userInfo.getTransDB() : "Driver";
		return E12GenericUtility.checkNull(queryValue(db, "SELECT MSG_STR FROM MESSAGES WHERE MSG_NO = ?", E12GenericUtility.checkNull(msgNo).trim()));
	}

	/**
	 * The user leaves the device: its active USER_DEVICE registrations (by device id or push id)
	 * end (ACTIVE N). Answers DEREGISTERED, or NOT_REGISTERED when there was none.
	 */
	public String getRegisterLeave(String loginId, String deviceId) throws BaseException, Exception
	{
		// deviceId may be either the device id or the push id. Every active registration matching
		// it ends together.
		int count = executeUpdate("Driver", "UPDATE USER_DEVICE SET ACTIVE = 'N', CHG_DATE = ? WHERE USER_ID = ? AND (DEVICE_ID = ? OR DEVICE_ID__PUSH = ?) AND ACTIVE = 'Y'",
			new Timestamp(System.currentTimeMillis()), E12GenericUtility.checkNull(loginId).trim(), E12GenericUtility.checkNull(deviceId), E12GenericUtility.checkNull(deviceId));
		return count > 0 ? "DEREGISTERED" : "NOT_REGISTERED";
	}

	/**
	 * How security codes reach the user: EMAIL when USERS has an e-mail id, else SMS when a
	 * mobile number, else "".
	 */
	public String getSecurityCommMode(String loginId) throws ITMException
	{
		try
		{
			String[] user = queryRow("Driver", "SELECT EMAIL_ID, MOBILE_NO FROM USERS WHERE CODE = ?", E12GenericUtility.checkNull(loginId).trim());
			if (user == null)
			{
				return "";
			}
			// E-mail is preferred whenever both are set.
			if (E12GenericUtility.checkNull(user[0]).trim().length() > 0)
			{
				return "EMAIL";
			}
			return E12GenericUtility.checkNull(user[1]).trim().length() > 0 ? "SMS" : "";
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :getSecurityCommMode() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	public void setTransDB(String transDB)
	{
		this.transDB = transDB;
	}

	public String getTransDB()
	{
		return transDB;
	}

	/**
	 * Sets the bean's transaction database to the user's USERS.TRANS_DB ("Driver" when none).
	 */
	public void getTransDB(String loginCode) throws ITMException
	{
		try
		{
			String userTransDB = E12GenericUtility.checkNull(queryValue("Driver", "SELECT TRANS_DB FROM USERS WHERE CODE = ?", E12GenericUtility.checkNull(loginCode).trim())).trim();
			// If the read fails, the field keeps its earlier value.
			this.transDB = userTransDB.length() > 0 ? userTransDB : "Driver";
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :getTransDB() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * True only when the user holds a licence: an active (STATUS A or none), activated
	 * (ACTIVATION_CODE) user with a USER_LIC_TYPE for which the user's enterprise has an
	 * ENTP_USERS_LICENCE row, and the enterprise's active activated users of that type are within
	 * LIC_USERS (-1: no limit). Anything else is not licensed.
	 */
	public boolean checkUserLicence(String loginId) throws ITMException, UnsupportedEncodingException
	{
		try
		{
			loginId = E12GenericUtility.checkNull(loginId).trim();
			String[] user = queryRow("Driver", "SELECT ENTERPRISE, USER_LIC_TYPE, STATUS, ACTIVATION_CODE FROM USERS WHERE CODE = ?", loginId);
			if (user == null)
			{
				BaseLogger.log("2", null, null, "CommonDBAccessEJB :: checkUserLicence no user [" + loginId + "]");
				return false;
			}
			String enterprise = E12GenericUtility.checkNull(user[0]).trim();
			String licType = E12GenericUtility.checkNull(user[1]).trim();
			String status = E12GenericUtility.checkNull(user[2]).trim();
			// A blank STATUS counts as active, and an ACTIVATION_CODE is required.
			if (enterprise.length() == 0 || licType.length() == 0 || !(status.length() == 0 || "A".equalsIgnoreCase(status)) || E12GenericUtility.checkNull(user[3]).trim().length() == 0)
			{
				BaseLogger.log("2", null, null, "CommonDBAccessEJB :: checkUserLicence user [" + loginId + "] not licensed (enterprise [" + enterprise + "] type [" + licType + "] status [" + status + "])");
				return false;
			}
			// Only the stored ENTERPRISE is trimmed here; the enterprise from USERS was trimmed
			// above.
			String licUsers = queryValue("Driver", "SELECT LIC_USERS FROM ENTP_USERS_LICENCE WHERE TRIM(ENTERPRISE) = ? AND USER_LIC_TYPE = ?", enterprise, licType);
			if (licUsers == null)
			{
				BaseLogger.log("2", null, null, "CommonDBAccessEJB :: checkUserLicence no licence [" + licType + "] for enterprise [" + enterprise + "]");
				return false;
			}
			int limit = Integer.parseInt(licUsers.trim());
			// Only -1 lifts the limit. Any other negative limit is below every count and refuses
			// the licence.
			if (limit == -1)
			{
				return true;
			}
			// The CASE treats a NULL STATUS as A, the same rule as the check on the user above.
			int activeUsers = Integer.parseInt(queryValue("Driver", "SELECT COUNT(*) FROM USERS WHERE ENTERPRISE = ? AND USER_LIC_TYPE = ? AND (CASE WHEN STATUS IS NULL THEN 'A' ELSE STATUS END) = 'A' AND ACTIVATION_CODE IS NOT NULL", enterprise, licType));
			BaseLogger.log("3", null, null, "CommonDBAccessEJB :: checkUserLicence user [" + loginId + "] users [" + activeUsers + "] of [" + limit + "]");
			// The user being checked meets the same conditions and is among activeUsers. With
			// LIC_USERS 10, ten such users are all licensed; with eleven, none of them is.
			return activeUsers <= limit;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :checkUserLicence() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Records the user's access channel (USER_ACC_CHANNEL) with its token: the row of the channel
	 * (channelId, channelUuid) of userId is brought up to date, else added.
	 */
	public void updateUserAccChannel(String channelId, String channelUuid, String enterprise, String emailId, String userName, String tokenId, String active, String userId, String chgTerm, String chgUser) throws BaseException
	{
		try
		{
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// COALESCE on both sides and emptyToNull make "" and null one key. Either of them
			// matches a row stored with a NULL CHANNEL_UUID.
			int count = executeUpdate("Driver", "UPDATE USER_ACC_CHANNEL SET ENTERPRISE = ?, ENTERPRISE_ID = ?, CHANNEL_EMAIL_ID = ?, USERNAME = ?, TOKEN_ID = ?, ACTIVE = ?, CHG_DATE = ?, CHG_USER = ?, CHG_TERM = ? WHERE CHANNEL_ID = ? AND COALESCE(CHANNEL_UUID, ' ') = COALESCE(?, ' ') AND USER_ID = ?",
				enterprise, enterprise, emailId, userName, tokenId, active, now, chgUser, truncate(chgTerm, 60), channelId, emptyToNull(channelUuid), userId);
			// When no row was updated, the channel is added.
			if (count == 0)
			{
				executeUpdate("Driver", "INSERT INTO USER_ACC_CHANNEL (CHANNEL_ID, CHANNEL_UUID, USER_ID, ENTERPRISE, ENTERPRISE_ID, CHANNEL_EMAIL_ID, USERNAME, TOKEN_ID, ACTIVE, CHG_DATE, CHG_USER, CHG_TERM) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					channelId, emptyToNull(channelUuid), userId, enterprise, enterprise, emailId, userName, tokenId, active, now, chgUser, truncate(chgTerm, 60));
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :updateUserAccChannel() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	/**
	 * The next number of the sequence seqName (SEQUENCES.MAX_VALUE + 1, the row added at 1),
	 * zero-padded to length digits, on the database transDB.
	 */
	public String generateSeq(String seqName, int length, String transDB) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			conn = new ConnDriver().getConnectDB(E12GenericUtility.checkNull(transDB).length() > 0 ? transDB : "Driver");
			boolean autoCommit = conn.getAutoCommit();
			// Auto-commit is off so the locked read and the write end in one commit. The caller's
			// setting is restored afterwards.
			conn.setAutoCommit(false);
			long next = 1;
			boolean exists = false;
			// FOR UPDATE holds an existing sequence row until the commit, so two callers of that
			// sequence get different numbers.
			pstmt = conn.prepareStatement("SELECT MAX_VALUE FROM SEQUENCES WHERE SEQ_NAME = ? FOR UPDATE");
			pstmt.setString(1, seqName);
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				exists = true;
				// With no row, the sequence starts at 1 and its row is inserted.
				next = rs.getLong(1) + 1;
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			pstmt = conn.prepareStatement(exists ? "UPDATE SEQUENCES SET MAX_VALUE = ? WHERE SEQ_NAME = ?" : "INSERT INTO SEQUENCES (MAX_VALUE, SEQ_NAME) VALUES (?, ?)");
			pstmt.setLong(1, next);
			pstmt.setString(2, seqName);
			pstmt.executeUpdate();
			conn.commit();
			conn.setAutoCommit(autoCommit);
			// MAX_VALUE 41 with length 10 gives "0000000042". A number longer than length is kept
			// whole, not cut.
			StringBuffer seq = new StringBuffer(String.valueOf(next));
			while (seq.length() < length)
			{
				seq.insert(0, '0');
			}
			return seq.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :generateSeq() :==>\n" + e.getMessage());
			try
			{
				if (conn != null)
				{
					conn.rollback();
				}
			}
			catch (Exception re)
			{
				BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :generateSeq() rollback :==>\n" + re.getMessage());
			}
			throw new ITMException(e);
		}
		finally
		{
			close(rs, pstmt, conn);
		}
	}

	/**
	 * The reference id of a record for the audit trail: each part of the colon-separated key
	 * trimmed, trailing empty parts dropped ("A :B  :" gives "A:B").
	 */
	public String refIDWithTrimForAuditTrail(String refId)
	{
		if (refId == null)
		{
			return "";
		}
		// The -1 keeps trailing empty parts so the loop below can drop them. Inner empty parts
		// stay: "A: :B" gives "A::B", and a key of blanks and colons gives "".
		String[] parts = refId.split(":", -1);
		int last = parts.length - 1;
		while (last >= 0 && parts[last].trim().length() == 0)
		{
			last--;
		}
		StringBuffer refIdBuff = new StringBuffer();
		for (int i = 0; i <= last; i++)
		{
			refIdBuff.append(i > 0 ? ":" : "").append(parts[i].trim());
		}
		return refIdBuff.toString();
	}

	/**
	 * The size (precision, else display size) of the first column the caller's SQL selects, on
	 * the database transDB.
	 */
	public int getSQLColumnSize(String sql, String transDB) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			conn = new ConnDriver().getConnectDB(E12GenericUtility.checkNull(transDB).length() > 0 ? transDB : "Driver");
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			int size = meta.getPrecision(1);
			// Types without a precision report 0, and then the display size is used. The metadata
			// is read without fetching a row.
			return size > 0 ? size : meta.getColumnDisplaySize(1);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :getSQLColumnSize() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			close(rs, pstmt, conn);
		}
	}

	/**
	 * The rows of the caller's SQL as a JSON array of objects keyed by column label (null values
	 * as ""), on the database transDB.
	 */
	public JSONArray getSQLResultJSONData(String sql, String transDB) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONArray rows = new JSONArray();
		try
		{
			conn = new ConnDriver().getConnectDB(E12GenericUtility.checkNull(transDB).length() > 0 ? transDB : "Driver");
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next())
			{
				JSONObject row = new JSONObject();
				for (int i = 1; i <= meta.getColumnCount(); i++)
				{
					// Two columns with the same label keep the later value.
					row.put(meta.getColumnLabel(i), E12GenericUtility.checkNull(rs.getString(i)));
				}
				rows.put(row);
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :getSQLResultJSONData() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			close(rs, pstmt, conn);
		}
		return rows;
	}

	/**
	 * The user code (USERS.CODE) of the user the caller names by code, e-mail id or mobile
	 * number; the given id when no user matches.
	 */
	public String getUserCode(String userId) throws ITMException
	{
		try
		{
			String id = E12GenericUtility.checkNull(userId).trim();
			// An exact CODE match sorts first, then the lowest code among the e-mail and mobile
			// matches.
			String code = queryValue("Driver", "SELECT CODE FROM USERS WHERE CODE = ? OR UPPER(EMAIL_ID) = UPPER(?) OR MOBILE_NO = ? ORDER BY CASE WHEN CODE = ? THEN 0 ELSE 1 END, CODE", id, id, id, id);
			// When no user matches, the caller's id is returned untrimmed.
			return code != null ? code.trim() : userId;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :getUserCode() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * The text encrypted (AES-GCM) with the application's key, URL-safe Base64 with the random
	 * nonce in front. The key is the file setting/licenses/encryption.key of the server home
	 * (CommonConstants.JBOSSHOME, else the application), made at first use.
	 */
	public String encrypt(String text)
	{
		try
		{
			// A fresh 12-byte nonce is made on each call, so the same text encrypts differently
			// every time. GCM must not see a nonce twice under one key.
			byte[] nonce = new byte[12];
			new SecureRandom().nextBytes(nonce);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getEncryptionKey(), "AES"), new GCMParameterSpec(128, nonce));
			byte[] cipherText = cipher.doFinal(E12GenericUtility.checkNull(text).getBytes(StandardCharsets.UTF_8));
			// The layout is the 12-byte nonce, then the ciphertext with its 16-byte tag. "abc"
			// gives 12 + 3 + 16 = 31 bytes, which is 42 Base64 characters without padding.
			byte[] out = new byte[nonce.length + cipherText.length];
			System.arraycopy(nonce, 0, out, 0, nonce.length);
			System.arraycopy(cipherText, 0, out, nonce.length, cipherText.length);
			return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :encrypt() :==>\n" + e.getMessage());
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The text encrypt made; a text not encrypted with the application's key fails.
	 */
	public String decrypt(String text)
	{
		try
		{
			byte[] in = Base64.getUrlDecoder().decode(E12GenericUtility.checkNull(text).trim());
			// Twelve bytes or fewer leave no room for anything after the nonce.
			if (in.length <= 12)
			{
				throw new Exception("Not an encrypted text");
			}
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getEncryptionKey(), "AES"), new GCMParameterSpec(128, in, 0, 12));
			// GCM checks the tag, so altered text or a different key throws here, and the caller
			// sees an IllegalStateException.
			return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :decrypt() :==>\n" + e.getMessage());
			throw new IllegalStateException(e);
		}
	}

	/**
	 * This is synchronized so that two first uses in this JVM do not both create a key. Every
	 * encrypted text depends on this file: a new or replaced key makes earlier texts fail in
	 * decrypt.
	 */
	private static synchronized byte[] getEncryptionKey() throws Exception
	{
		String home = E12GenericUtility.checkNull(CommonConstants.JBOSSHOME).trim();
		if (home.length() == 0)
		{
			home = E12GenericUtility.checkNull(CommonConstants.APPLICATION_CONTEXT).trim();
		}
		if (home.length() == 0)
		{
			throw new Exception("No server home for the encryption key");
		}
		File keyFile = new File(home + File.separator + "setting" + File.separator + "licenses", "encryption.key");
		if (!keyFile.exists())
		{
			keyFile.getParentFile().mkdirs();
			byte[] key = new byte[32];
			new SecureRandom().nextBytes(key);
			Files.write(keyFile.toPath(), Base64.getEncoder().encode(key));
		}
		// The key is stored as Base64 text and read back trimmed, so a trailing line break in the
		// file is accepted.
		byte[] key = Base64.getDecoder().decode(new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.US_ASCII).trim());
		// 16, 24 or 32 bytes are the AES-128, AES-192 and AES-256 key sizes.
		if (key.length != 16 && key.length != 24 && key.length != 32)
		{
			throw new Exception("The encryption key [" + keyFile + "] is not an AES key");
		}
		return key;
	}

	/**
	 * A new six-digit one-time password for the user.
	 */
	public String generateOTP(String userName)
	{
		// The result is always 100000 to 999999, so it is six digits with no leading zero.
		String otp = String.valueOf(100000 + new SecureRandom().nextInt(900000));
		BaseLogger.log("3", null, null, "CommonDBAccessEJB :: generateOTP for [" + userName + "]");
		return otp;
	}

	/**
	 * Marks the client (RIA) cache of the user's data of tableName (column) as changed: the
	 * RIA_CACHE_STATUS row of table, column and user gets the time of the change.
	 */
	public void updadateRIACacheStatus(String tableName, String column, String cacheUserId) throws RemoteException, BaseException
	{
		try
		{
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// Names are upper-cased for both the update and the insert, so callers differing only
			// in case reach the same row.
			int count = executeUpdate("Driver", "UPDATE RIA_CACHE_STATUS SET CHG_DATE = ? WHERE TABLE_NAME = ? AND COLUMN_NAME = ? AND USER_ID = ?",
				now, E12GenericUtility.checkNull(tableName).trim().toUpperCase(), E12GenericUtility.checkNull(column).trim().toUpperCase(), E12GenericUtility.checkNull(cacheUserId).trim());
			if (count == 0)
			{
				executeUpdate("Driver", "INSERT INTO RIA_CACHE_STATUS (TABLE_NAME, COLUMN_NAME, USER_ID, CHG_DATE) VALUES (?, ?, ?, ?)",
					E12GenericUtility.checkNull(tableName).trim().toUpperCase(), E12GenericUtility.checkNull(column).trim().toUpperCase(), E12GenericUtility.checkNull(cacheUserId).trim(), now);
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :CommonDBAccessEJB :updadateRIACacheStatus() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	// ---- small JDBC helpers: parameters bound in order, everything closed in finally ----

	private int executeUpdate(String transDB, String sql, Object... params) throws Exception
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		try
		{
			conn = new ConnDriver().getConnectDB(transDB);
			pstmt = conn.prepareStatement(sql);
			bind(pstmt, params);
			int count = pstmt.executeUpdate();
			// Each call commits on its own, so two calls in one method do not succeed or fail
			// together.
			if (!conn.getAutoCommit())
			{
				conn.commit();
			}
			return count;
		}
		finally
		{
			close(null, pstmt, conn);
		}
	}

	private String queryValue(String transDB, String sql, Object... params) throws Exception
	{
		String[] row = queryRow(transDB, sql, params);
		return row == null ? null : row[0];
	}

	private String queryValue(Connection conn, String sql, Object... params) throws Exception
	{
		String[] row = queryRow(conn, sql, params);
		return row == null ? null : row[0];
	}

	private String[] queryRow(String transDB, String sql, Object... params) throws Exception
	{
		Connection conn = null;
		try
		{
			conn = new ConnDriver().getConnectDB(transDB);
			return queryRow(conn, sql, params);
		}
		finally
		{
			close(null, null, conn);
		}
	}

	private String[] queryRow(Connection conn, String sql, Object... params) throws Exception
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = conn.prepareStatement(sql);
			bind(pstmt, params);
			rs = pstmt.executeQuery();
			if (!rs.next())
			{
				// null means no row. A NULL column gives a null entry, which callers pass through
				// checkNull.
				return null;
			}
			String[] row = new String[rs.getMetaData().getColumnCount()];
			for (int i = 0; i < row.length; i++)
			{
				row[i] = rs.getString(i + 1);
			}
			return row;
		}
		finally
		{
			// The connection belongs to the caller and is not closed here.
			close(rs, pstmt, null);
		}
	}

	private ArrayList<String[]> queryRows(String transDB, String sql, Object... params) throws Exception
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList<String[]> rows = new ArrayList<String[]>();
		try
		{
			conn = new ConnDriver().getConnectDB(transDB);
			pstmt = conn.prepareStatement(sql);
			bind(pstmt, params);
			rs = pstmt.executeQuery();
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next())
			{
				String[] row = new String[columns];
				for (int i = 0; i < columns; i++)
				{
					row[i] = rs.getString(i + 1);
				}
				rows.add(row);
			}
		}
		finally
		{
			close(rs, pstmt, conn);
		}
		return rows;
	}

	private void bind(PreparedStatement pstmt, Object... params) throws Exception
	{
		for (int i = 0; params != null && i < params.length; i++)
		{
			if (params[i] instanceof Timestamp)
			{
				pstmt.setTimestamp(i + 1, (Timestamp) params[i]);
			}
			else if (params[i] instanceof java.sql.Date)
			{
				pstmt.setDate(i + 1, (java.sql.Date) params[i]);
			}
			else if (params[i] == null)
			{
				// A null is bound as a VARCHAR NULL. Other values go through toString, so numbers
				// are sent as text.
				pstmt.setNull(i + 1, java.sql.Types.VARCHAR);
			}
			else
			{
				pstmt.setString(i + 1, params[i].toString());
			}
		}
	}

	/** " AND (filter)" for a caller-given filter, with or without its leading WHERE / AND. */
	private String andClause(String filter)
	{
		String condition = E12GenericUtility.checkNull(filter).trim();
		String upper = condition.toUpperCase();
		// A leading WHERE or AND is stripped in any letter case, but only when a blank follows it.
		// The parentheses keep an OR in the filter from reaching past the ACTIVE conditions:
		// "WHERE USER_ID = 'U1' OR USER_ID = 'U2'" becomes " AND (USER_ID = 'U1' OR USER_ID =
		// 'U2')".
		if (upper.startsWith("WHERE "))
		{
			condition = condition.substring(6);
		}
		else if (upper.startsWith("AND "))
		{
			condition = condition.substring(4);
		}
		return condition.trim().length() > 0 ? " AND (" + condition + ")" : "";
	}

	private String getTagValue(String xml, String tag)
	{
		int start = xml == null ? -1 : xml.indexOf("<" + tag + ">");
		int end = start < 0 ? -1 : xml.indexOf("</" + tag + ">", start);
		// A missing tag or null xml gives "".
		if (end < 0)
		{
			return "";
		}
		// Adding tag.length() + 2 skips "<TAG>"; for STATUS_CODE that is 13 characters.
		String value = xml.substring(start + tag.length() + 2, end);
		if (value.startsWith("<![CDATA[") && value.endsWith("]]>"))
		{
			// The 9 and 3 are the lengths of "<![CDATA[" and "]]>".
			// "<SITE_CODE><![CDATA[S01]]></SITE_CODE>" gives "S01".
			value = value.substring(9, value.length() - 3);
		}
		return value;
	}

	private void appendTag(StringBuffer xmlBuff, String tag, String value)
	{
		xmlBuff.append("<").append(tag).append("><![CDATA[").append(E12GenericUtility.checkNull(value).trim()).append("]]></").append(tag).append(">");
	}

	private String truncate(String value, int length)
	{
		// A null value stays null.
		return value != null && value.length() > length ? value.substring(0, length) : value;
	}

	private String emptyToNull(String value)
	{
		return E12GenericUtility.checkNull(value).length() == 0 ? null : value;
	}

	/**
	 * Number of refused sign-ins of the user recorded after the user's last signed-in one and
	 * after the user's last unlock (USERS.UNLOCK_DATE, set by updateActiveStatus and a password
	 * reset).
	 */
	private int getWrongLoginCount(Connection conn, String loginId) throws Exception
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int count = 0;
		try
		{
			// A refusal counts when no signed-in row has the same time or later and UNLOCK_DATE is
			// not at or after it. For example, N, Y, N, N counts 2, and an unlock after the last N
			// makes it 0. A Y with the very same time cancels the N.
			pstmt = conn.prepareStatement("SELECT COUNT(*) FROM LOGIN_TRACE T WHERE T.USER_ID = ? AND T.ACTIVE = 'N' AND NOT EXISTS (SELECT 1 FROM LOGIN_TRACE S WHERE S.USER_ID = T.USER_ID AND S.ACTIVE = 'Y' AND S.LOGIN_DATE >= T.LOGIN_DATE)"
				+ " AND NOT EXISTS (SELECT 1 FROM USERS U WHERE U.CODE = T.USER_ID AND U.UNLOCK_DATE IS NOT NULL AND U.UNLOCK_DATE >= T.LOGIN_DATE)");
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
			// A blank asked site gives the default site without checking it in SITE.
			return defSiteCode;
		}
		try
		{
			pstmt = conn.prepareStatement("SELECT SITE_CODE FROM SITE WHERE SITE_CODE = ?");
			pstmt.setString(1, siteCode);
			rs = pstmt.executeQuery();
			// The site's existence is checked first, so an unknown site is INVALID_SITE whoever
			// asks.
			if (!rs.next())
			{
				return "INVALID_SITE";
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			// The default site matches in any letter case, and USER_SITE only exactly. The asked
			// code is returned as given.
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
			// The mask gives two digits for every byte, so the digest is always 64 characters.
			hexBuff.append(String.format("%02x", b & 0xff));
		}
		return hexBuff.toString();
	}

	private void close(ResultSet rs, PreparedStatement pstmt, Connection conn)
	{
		// Each close has its own try, so a failing close does not skip the rest; failures are only
		// logged.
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
