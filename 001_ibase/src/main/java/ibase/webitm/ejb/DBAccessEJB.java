package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.ejb.Stateless;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Data access bean of the web application: the signed-in user's sites, employee details,
 * applications, and single column values or object settings read from the database.
 * Callers use it through its EJB views or create it with new; every method opens its own
 * ConnDriver connection and closes it before returning.
 */
@Stateless
public class DBAccessEJB implements DBAccessLocal, DBAccessRemote
{
	private static final long serialVersionUID = 1L;

	/**
	 * Number of entries in the array of getEmpInfo; UserInfoBean.setEmpInfo reads positions
	 * 0 to 26.
	 */
	private static final int EMP_INFO_SIZE = 27;

	/**
	 * Returns the value of one column of the first row of tableName that meets condition,
	 * read on the default connection (Driver). condition is used as given, with or without a
	 * leading WHERE; no row gives "".
	 */
	public String getDBColumnValue(String tableName, String columnName, String condition) throws RemoteException, ITMException
	{
		return getDBColumnValue(tableName, columnName, condition, "Driver");
	}

	/**
	 * Returns the value of one column of the first row of tableName that meets condition,
	 * read on the connection named transDB (Driver when blank). condition is used as given,
	 * with or without a leading WHERE; no row gives "".
	 */
	public String getDBColumnValue(String tableName, String columnName, String condition, String transDB) throws RemoteException, ITMException
	{
		String columnValue = "";
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer();
			// "expression ~AS~ name" gives the select expression, then the name its value is read by
			String selectColumn = columnName.indexOf("~AS~") != -1 ? columnName.substring(0, columnName.indexOf("~AS~")) : columnName;
			sql.append("SELECT ").append(selectColumn).append(" FROM ").append(tableName);
			String whereClause = checkNull(condition);
			if (whereClause.length() > 0)
			{
				// Only "WHERE" followed by a space, in any case, counts as a leading WHERE. "where
				// CODE = 'A'" is kept as it is; "CODE = 'A'" gets " WHERE" put before it.
				if (!whereClause.toUpperCase().startsWith("WHERE "))
				{
					sql.append(" WHERE");
				}
				sql.append(" ").append(whereClause);
			}
			BaseLogger.log("3", null, null, "DBAccessEJB :getDBColumnValue() sql [" + sql + "] transDB [" + transDB + "]");
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(transDB);
			connDriver = null;
			pstmt = conn.prepareStatement(sql.toString());
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				// No row leaves "", but a row whose value is SQL NULL gives null here, because the
				// value is returned as getString reads it.
				columnValue = rs.getString(1);
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getDBColumnValue() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			close(rs, pstmt, conn);
		}
		return columnValue;
	}

	/**
	 * Returns the settings of an object: the TRANSETUP row of its window (TRAN_WINDOW
	 * 'w_' + objName) as column name (upper case) to value, on the user's database. No row
	 * gives an empty map.
	 */
	public HashMap getObjDetailMap(String objName, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		return getObjDetailMap(objName, userInfo == null ? null : userInfo.getTransDB());
	}

	/**
	 * Returns the settings of an object: the TRANSETUP row of its window (TRAN_WINDOW
	 * 'w_' + objName) as column name (upper case) to value, on the connection named transDB.
	 * No row gives an empty map; a null column value is given as null, for which the callers
	 * take their defaults (KEY_FLAG "M", EDIT_TMPLT 0, HEADER_FORM_NO "1", ...).
	 */
	public HashMap getObjDetailMap(String objName, String transDB) throws RemoteException, ITMException
	{
		HashMap<String, String> objDetailMap = new HashMap<String, String>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(transDB);
			connDriver = null;
			String sql = "SELECT * FROM TRANSETUP WHERE TRAN_WINDOW = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, "w_" + checkNull(objName));
			rs = pstmt.executeQuery();
			// Only the first TRANSETUP row the query returns is read. Values are kept as read,
			// untrimmed, with SQL NULL as null.
			if (rs.next())
			{
				ResultSetMetaData metaData = rs.getMetaData();
				int columnCount = metaData.getColumnCount();
				for (int colCtr = 1; colCtr <= columnCount; colCtr++)
				{
					// Labels are upper-cased so the keys do not depend on the case the database
					// reports.
					String columnName = metaData.getColumnLabel(colCtr).toUpperCase();
					String value = rs.getString(colCtr);
					objDetailMap.put(columnName, value);
				}
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			BaseLogger.log("3", null, null, "DBAccessEJB :getObjDetailMap() objName [" + objName + "] details [" + objDetailMap + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getObjDetailMap() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			close(rs, pstmt, conn);
		}
		return objDetailMap;
	}

	/**
	 * Returns the details of a user and of the employee behind it, by position, as
	 * UserInfoBean.setEmpInfo reads them: 0 employee code ("" when the user has no employee),
	 * 1 name, 2 reports to, 3 department code, 4 department, 5 site code, 6 site, 7 user level,
	 * 8 user type, 9 entity code, 10 profile, 11 item series, 12 office e-mail, 13 logger type,
	 * 14 station, 15 designation, 16 joining date, 17 division, 18 language, 19 country,
	 * 20 transaction database, 21 theme, 22 interface, 23 (not used), 24 financial entity,
	 * 25 city, 26 facility. The site is siteCode, else the user's default site, else the
	 * employee's site; the profile is the one of the user for that site (USER_SITE), else the
	 * user's. Values with no source are "".
	 */
	public String[] getEmpInfo(String loginCode, String siteCode, String transDB) throws RemoteException, ITMException
	{
		String[] emp = new String[EMP_INFO_SIZE];
		// Every position starts as "", so a missing user, employee or site leaves "" and never
		// null.
		for (int ctr = 0; ctr < EMP_INFO_SIZE; ctr++)
		{
			emp[ctr] = "";
		}
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(transDB);
			connDriver = null;

			StringBuffer sql = new StringBuffer();
			sql.append("SELECT U.NAME, U.USR_LEV, U.USER_TYPE, U.ENTITY_CODE, U.PROFILE_ID, U.SITE_CODE__DEF,");
			sql.append(" U.USER_LANG, U.USER_COUNTRY, U.TRANS_DB, U.USER_THEME,");
			sql.append(" E.EMP_CODE, E.EMP_FNAME, E.EMP_LNAME, E.REPORT_TO, E.DEPT_CODE, E.EMAIL_ID_OFF,");
			sql.append(" E.DESIGNATION, E.DATE_JOIN, E.EMP_SITE, E.CUR_CITY, D.DESCR AS DEPT_DESCR");
			// The outer joins keep the user row when he has no employee, or his employee no
			// department; their columns then read as "".
			sql.append(" FROM USERS U LEFT OUTER JOIN EMPLOYEE E ON E.EMP_CODE = U.EMP_CODE");
			sql.append(" LEFT OUTER JOIN DEPARTMENT D ON D.DEPT_CODE = E.DEPT_CODE");
			sql.append(" WHERE U.CODE = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, checkNull(loginCode));
			rs = pstmt.executeQuery();
			String userProfileId = "", defSiteCode = "", empSiteCode = "";
			boolean isUserFound = false;
			if (rs.next())
			{
				isUserFound = true;
				String empCode = checkNull(rs.getString("EMP_CODE"));
				emp[0] = empCode;
				if (empCode.length() > 0)
				{
					// First and last name are joined and trimmed, so a blank last name gives the
					// first name alone, with no trailing blank. When both are blank, or there is
					// no employee, the user's NAME is used.
					emp[1] = (checkNull(rs.getString("EMP_FNAME")) + " " + checkNull(rs.getString("EMP_LNAME"))).trim();
				}
				if (emp[1].length() == 0)
				{
					emp[1] = checkNull(rs.getString("NAME"));
				}
				emp[2] = checkNull(rs.getString("REPORT_TO"));
				emp[3] = checkNull(rs.getString("DEPT_CODE"));
				emp[4] = checkNull(rs.getString("DEPT_DESCR"));
				emp[7] = checkNull(rs.getString("USR_LEV"));
				emp[8] = checkNull(rs.getString("USER_TYPE"));
				emp[9] = checkNull(rs.getString("ENTITY_CODE"));
				emp[12] = checkNull(rs.getString("EMAIL_ID_OFF"));
				emp[15] = checkNull(rs.getString("DESIGNATION"));
				// DATE_JOIN is read with getString, so its text is as the driver renders the date.
				emp[16] = checkNull(rs.getString("DATE_JOIN"));
				emp[18] = checkNull(rs.getString("USER_LANG"));
				emp[19] = checkNull(rs.getString("USER_COUNTRY"));
				emp[20] = checkNull(rs.getString("TRANS_DB"));
				emp[21] = checkNull(rs.getString("USER_THEME"));
				emp[25] = checkNull(rs.getString("CUR_CITY"));
				userProfileId = checkNull(rs.getString("PROFILE_ID"));
				defSiteCode = checkNull(rs.getString("SITE_CODE__DEF"));
				empSiteCode = checkNull(rs.getString("EMP_SITE"));
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;

			// Nothing below runs for an unknown login, so the site and profile stay "".
			if (isUserFound)
			{
				String site = checkNull(siteCode);
				if (site.length() == 0)
				{
					// The site is chosen in this order: the siteCode argument, then the user's
					// default site, then the employee's site.
					site = defSiteCode.length() > 0 ? defSiteCode : empSiteCode;
				}
				emp[5] = site;
				emp[10] = userProfileId;
				// The SITE and USER_SITE lookups run only when some site is known. Without one,
				// positions 6, 14 and 24 stay "" and the profile is the user's own.
				if (site.length() > 0)
				{
					pstmt = conn.prepareStatement("SELECT DESCR, STAN_CODE, FIN_ENTITY FROM SITE WHERE SITE_CODE = ?");
					pstmt.setString(1, site);
					rs = pstmt.executeQuery();
					if (rs.next())
					{
						emp[6] = checkNull(rs.getString("DESCR"));
						emp[14] = checkNull(rs.getString("STAN_CODE"));
						emp[24] = checkNull(rs.getString("FIN_ENTITY"));
					}
					// Each statement is closed and its variable set to null before the next one is
					// made on the same connection, so the finally block closes only what is still
					// open.
					rs.close();
					rs = null;
					pstmt.close();
					pstmt = null;

					pstmt = conn.prepareStatement("SELECT PROFILE_ID FROM USER_SITE WHERE USER_ID = ? AND SITE_CODE = ?");
					pstmt.setString(1, checkNull(loginCode));
					pstmt.setString(2, site);
					rs = pstmt.executeQuery();
					if (rs.next())
					{
						String siteProfileId = checkNull(rs.getString("PROFILE_ID"));
						// A USER_SITE row with a blank profile keeps the user's own profile.
						if (siteProfileId.length() > 0)
						{
							emp[10] = siteProfileId;
						}
					}
					rs.close();
					rs = null;
					pstmt.close();
					pstmt = null;
				}
			}
			// Positions 11, 13, 17, 22, 23 and 26 are never filled in this method and stay "".
			BaseLogger.log("3", null, null, "DBAccessEJB :getEmpInfo() loginCode [" + loginCode + "] empCode [" + emp[0] + "] site [" + emp[5] + "] profile [" + emp[10] + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getEmpInfo() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			close(rs, pstmt, conn);
		}
		return emp;
	}

	/**
	 * Returns the sites the user may work in as XML:
	 * {@code <Root><Sites><Site><site_code/><descr/><enterprise/><profile_id/><default_site/></Site>...</Sites></Root>},
	 * ordered by site code. A user of level 0 or 1 (USERS.USR_LEV, else userLevel; an unknown
	 * user has none) may use every site; any other user the sites given to him in USER_SITE and his default site.
	 * profile_id is the user's profile for the site (USER_SITE), else his own; default_site is
	 * Y for the user's default site. userId blank means the signed-in user.
	 */
	public String getSiteInfo(String userId, String userLevel, UserInfoBean userInfo) throws ITMException
	{
		StringBuffer siteXml = new StringBuffer();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			String userCode = checkNull(userId);
			if (userCode.length() == 0 && userInfo != null)
			{
				userCode = checkNull(userInfo.getLoginCode());
			}
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(userInfo != null ? userInfo.getTransDB() : "Driver");
			connDriver = null;

			String level = "";
			String userProfileId = "", defSiteCode = "";
			pstmt = conn.prepareStatement("SELECT USR_LEV, PROFILE_ID, SITE_CODE__DEF FROM USERS WHERE CODE = ?");
			pstmt.setString(1, userCode);
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				level = checkNull(rs.getString("USR_LEV"));
				if (level.length() == 0)
				{
					level = checkNull(userLevel);
				}
				userProfileId = checkNull(rs.getString("PROFILE_ID"));
				defSiteCode = checkNull(rs.getString("SITE_CODE__DEF"));
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;

			boolean isAllSites = false;
			try
			{
				// Levels are compared as numbers: "0", "1" and negative levels allow every site.
				// Text that is not a number counts as no level.
				isAllSites = level.length() > 0 && Integer.parseInt(level) <= 1;
			}
			catch (NumberFormatException ne)
			{
				isAllSites = false;
			}
			BaseLogger.log("3", userInfo, null, "DBAccessEJB :getSiteInfo() user [" + userCode + "] level [" + level + "] all sites [" + isAllSites + "]");

			String sql = "SELECT S.SITE_CODE, S.DESCR, S.ENTERPRISE, US.USER_ID, US.PROFILE_ID"
					+ " FROM SITE S LEFT OUTER JOIN USER_SITE US ON US.SITE_CODE = S.SITE_CODE AND US.USER_ID = ?"
					+ " ORDER BY S.SITE_CODE";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, userCode);
			rs = pstmt.executeQuery();
			siteXml.append("<?xml version=\"1.0\"?>\r\n");
			siteXml.append("<Root><Sites>\r\n");
			String lastSiteCode = null;
			while (rs.next())
			{
				String siteCode = checkNull(rs.getString("SITE_CODE"));
				// Rows of one site are adjacent because of ORDER BY S.SITE_CODE, and only the
				// first row of a site is written.
				if (siteCode.equals(lastSiteCode))
				{
					continue;
				}
				// USER_ID is part of the join condition, so it is non-null only when the user has
				// a USER_SITE row for this site.
				boolean isGranted = rs.getString("USER_ID") != null;
				boolean isDefault = siteCode.equals(defSiteCode);
				if (!(isAllSites || isGranted || isDefault))
				{
					continue;
				}
				// lastSiteCode moves only for a site that is written. A site that is left out has
				// no granted row, so there are no further rows of it to skip.
				lastSiteCode = siteCode;
				String profileId = checkNull(rs.getString("PROFILE_ID"));
				if (profileId.length() == 0)
				{
					profileId = userProfileId;
				}
				siteXml.append("<Site>");
				siteXml.append("<site_code><![CDATA[").append(siteCode).append("]]></site_code>");
				siteXml.append("<descr><![CDATA[").append(checkNull(rs.getString("DESCR"))).append("]]></descr>");
				siteXml.append("<enterprise><![CDATA[").append(checkNull(rs.getString("ENTERPRISE"))).append("]]></enterprise>");
				siteXml.append("<profile_id><![CDATA[").append(profileId).append("]]></profile_id>");
				siteXml.append("<default_site><![CDATA[").append(isDefault ? "Y" : "N").append("]]></default_site>");
				siteXml.append("</Site>\r\n");
			}
			siteXml.append("</Sites></Root>");
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getSiteInfo() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			close(rs, pstmt, conn);
		}
		return siteXml.toString();
	}

	/**
	 * Returns the codes of the applications the user may open, in code order: every
	 * application for a user of level 0 (USERS.USR_LEV, else userLevel; an unknown user has
	 * none), else the applications
	 * on which the user's profile has rights (USER_RIGHTS). The profile is the one of the
	 * session (userInfo), else the user's own. userId blank means the signed-in user.
	 */
	public ArrayList getApplications(String userId, String userLevel, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		ArrayList<String> applications = new ArrayList<String>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			String userCode = checkNull(userId);
			if (userCode.length() == 0 && userInfo != null)
			{
				userCode = checkNull(userInfo.getLoginCode());
			}
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(userInfo != null ? userInfo.getTransDB() : "Driver");
			connDriver = null;

			String level = "";
			String profileId = userInfo != null ? checkNull(userInfo.getProfileId()) : "";
			pstmt = conn.prepareStatement("SELECT USR_LEV, PROFILE_ID FROM USERS WHERE CODE = ?");
			pstmt.setString(1, userCode);
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				level = checkNull(rs.getString("USR_LEV"));
				if (level.length() == 0)
				{
					level = checkNull(userLevel);
				}
				// The session's profile wins; USERS.PROFILE_ID is used only when the session gives
				// none.
				if (profileId.length() == 0)
				{
					profileId = checkNull(rs.getString("PROFILE_ID"));
				}
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;

			// The level is compared as text: only exactly "0" sees every application, and "00" or
			// "1" do not. getSiteInfo, by contrast, compares levels up to 1 as numbers.
			boolean isAllAppl = "0".equals(level);
			BaseLogger.log("3", userInfo, null, "DBAccessEJB :getApplications() user [" + userCode + "] level [" + level + "] profile [" + profileId + "]");
			if (isAllAppl)
			{
				pstmt = conn.prepareStatement("SELECT APPLICATION FROM APPLICATION ORDER BY APPLICATION");
			}
			else
			{
				pstmt = conn.prepareStatement("SELECT A.APPLICATION FROM APPLICATION A WHERE EXISTS"
						+ " (SELECT 1 FROM USER_RIGHTS R WHERE R.APPLICATION = A.APPLICATION AND R.PROFILE_ID = ?)"
						+ " ORDER BY A.APPLICATION");
				pstmt.setString(1, profileId);
			}
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				applications.add(checkNull(rs.getString("APPLICATION")));
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getApplications() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			close(rs, pstmt, conn);
		}
		return applications;
	}

	/**
	 * Returns the description of an application, or null when it has none. userInfoStr is the
	 * user info as UserInfoBean.toString() writes it; its transaction database is used.
	 */
	public String getAppDescription(String appName, String userInfoStr) throws RemoteException, ITMException
	{
		UserInfoBean userInfo = null;
		try
		{
			if (checkNull(userInfoStr).length() > 0)
			{
				userInfo = new UserInfoBean(userInfoStr);
			}
		}
		catch (Exception e)
		{
			// An unreadable user info string is not an error here; the default connection (Driver)
			// is used instead.
			BaseLogger.log("0", null, null, "DBAccessEJB :getAppDescription() user info not read, default connection used :==>\n" + e.getMessage());
			userInfo = null;
		}
		return getApplicationColumn(appName, "DESCR", userInfo);
	}

	/**
	 * Returns the connection option of an application, or null when it has none.
	 */
	public String getAppConnOpt(String appName, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		return getApplicationColumn(appName, "CONN_OPT", userInfo);
	}

	/**
	 * Returns the enterprise of a site (SITE.ENTERPRISE), read on the connection named transDB;
	 * "" when the site is not found.
	 */
	public String updateEnterprise(String siteCode, String transDB) throws ITMException
	{
		String enterprise = "";
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(transDB);
			connDriver = null;
			pstmt = conn.prepareStatement("SELECT ENTERPRISE FROM SITE WHERE SITE_CODE = ?");
			pstmt.setString(1, checkNull(siteCode));
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				enterprise = checkNull(rs.getString("ENTERPRISE"));
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			BaseLogger.log("3", null, null, "DBAccessEJB :updateEnterprise() site [" + siteCode + "] enterprise [" + enterprise + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :updateEnterprise() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			close(rs, pstmt, conn);
		}
		return enterprise;
	}

	/**
	 * Checks that the product version of the installation, the ITM_VER element of
	 * setting/BaseProductInfo.xml, equals the ITM_VER system parameter (SYSPARM row with
	 * VAR_NAME 'ITM_VER'). Either of them missing counts as a mismatch.
	 */
	public boolean validateProductInfo() throws ITMException, NamingException
	{
		boolean isValid = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			String fileVersion = "";
			File productInfoFile = new File(CommonConstants.APPLICATION_CONTEXT + File.separator + "setting" + File.separator + "BaseProductInfo.xml");
			// A missing file leaves the file version "" and so gives false, but the SYSPARM query
			// still runs. A file that cannot be parsed throws, and the call fails rather than
			// returning false.
			if (productInfoFile.exists())
			{
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = builderFactory.newDocumentBuilder();
				Document document = builder.parse(productInfoFile);
				NodeList versionList = document.getElementsByTagName("ITM_VER");
				if (versionList.getLength() > 0)
				{
					// Only the first ITM_VER element is read, and its text is trimmed.
					fileVersion = checkNull(versionList.item(0).getTextContent());
				}
			}

			String dbVersion = "";
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB("Driver");
			connDriver = null;
			pstmt = conn.prepareStatement("SELECT VAR_VALUE FROM SYSPARM WHERE VAR_NAME = ?");
			pstmt.setString(1, "ITM_VER");
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				dbVersion = checkNull(rs.getString("VAR_VALUE"));
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;

			// The comparison is exact and case-sensitive after trimming: "5.1" and "5.1 " match,
			// but "5.1" and "5.10" do not.
			isValid = fileVersion.length() > 0 && fileVersion.equals(dbVersion);
			BaseLogger.log("3", null, null, "DBAccessEJB :validateProductInfo() file version [" + fileVersion + "] database version [" + dbVersion + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :validateProductInfo() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			close(rs, pstmt, conn);
		}
		return isValid;
	}

	/**
	 * A stateless bean keeps no state of its own, so there is nothing to release: callers that
	 * create the bean with new call this when they are done with it.
	 */
	public void remove()
	{
		BaseLogger.log("3", null, null, "DBAccessEJB :remove()");
	}

	/**
	 * Returns the value of one column of the first row of tableName that meets condition, read
	 * on the caller's connection (left open); with no connection the default one (Driver) is
	 * opened and closed. condition is used as given, with or without a leading WHERE.
	 */
	public String getDBColumnValue(String tableName, String columnName, String condition, Connection conn) throws RemoteException, ITMException
	{
		try
		{
			StringBuffer sql = new StringBuffer();
			// columnName goes into the SQL unchanged here; the ~AS~ split of the transDB form is
			// not done.
			sql.append("SELECT ").append(columnName).append(" FROM ").append(tableName);
			String whereClause = checkNull(condition);
			if (whereClause.length() > 0)
			{
				if (!whereClause.toUpperCase().startsWith("WHERE "))
				{
					sql.append(" WHERE");
				}
				sql.append(" ").append(whereClause);
			}
			// With no conn, selectValue opens the default connection and closes it; a given conn
			// stays open. No row and SQL NULL both give "".
			return selectValue(conn, "Driver", sql.toString());
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getDBColumnValue(conn) :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Sets the value of one column of tableName for the rows whereClause (used as given) selects,
	 * on the connection named transDB.
	 */
	public void updateTableColumnValue(String tableName, String columnName, String columnValue, String whereClause, String transDB) throws ITMException
	{
		try
		{
			StringBuffer sql = new StringBuffer();
			sql.append("UPDATE ").append(tableName).append(" SET ").append(columnName).append(" = ?");
			String condition = checkNull(whereClause);
			// A blank whereClause adds no WHERE, so the value is set on every row of tableName.
			if (condition.length() > 0)
			{
				if (!condition.toUpperCase().startsWith("WHERE "))
				{
					sql.append(" WHERE");
				}
				sql.append(" ").append(condition);
			}
			// Only the value is bound as a parameter, a null one as SQL NULL. The table, column
			// and clause become part of the SQL text as given.
			int updCnt = executeUpdate(null, transDB, sql.toString(), columnValue);
			BaseLogger.log("3", null, null, "DBAccessEJB :updateTableColumnValue() sql [" + sql + "] rows [" + updCnt + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :updateTableColumnValue() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	// ---------------------------------------------------------------- users and profiles

	/**
	 * Returns the user type of a user (USERS.USER_TYPE), "" for an unknown user.
	 */
	public String getUserType(String userId) throws RemoteException, ITMException
	{
		return getValue("getUserType", null, "SELECT USER_TYPE FROM USERS WHERE CODE = ?", checkNull(userId));
	}

	/**
	 * Returns the name of a user (USERS.NAME), "" for an unknown user.
	 */
	public String getUserName(String userId) throws RemoteException, ITMException
	{
		return getValue("getUserName", null, "SELECT NAME FROM USERS WHERE CODE = ?", checkNull(userId));
	}

	/**
	 * Returns the profile a user works with at a site: the one given to him for the site
	 * (USER_SITE), else his own (USERS.PROFILE_ID).
	 */
	public String getProfileId(String userId, String siteCode) throws RemoteException, ITMException
	{
		// A USER_SITE row with a blank profile counts as none, and the user's own profile from
		// USERS is used.
		String profileId = getValue("getProfileId", null, "SELECT PROFILE_ID FROM USER_SITE WHERE USER_ID = ? AND SITE_CODE = ?", checkNull(userId), checkNull(siteCode));
		if (profileId.length() == 0)
		{
			profileId = getValue("getProfileId", null, "SELECT PROFILE_ID FROM USERS WHERE CODE = ?", checkNull(userId));
		}
		return profileId;
	}

	/**
	 * Returns the rights of a profile as XML: one Detail per USER_RIGHTS row, with the menu
	 * position (application, menu_row ... level_5), the object (win_name, descr of ITM2MENU)
	 * and the rights: {@code <Root><Profile id=".."><Detail>...</Detail></Profile></Root>}.
	 */
	public String getUserProfileXML(String profileId) throws RemoteException, ITMException
	{
		try
		{
			String sql = "SELECT R.APPLICATION, R.MENU_ROW, R.MENU_COL, R.MENU_SUBCOL, R.LEVEL_4, R.LEVEL_5, M.WIN_NAME, M.DESCR, R.RIGHTS,"
					+ " R.ACC_FILT, R.DEF_FILT, R.FAV_OPTION, R.FAV_ORDER, R.EXCLUDE_RIGHTS_CHAR, R.ATTACH_RIGHTS"
					+ " FROM USER_RIGHTS R LEFT OUTER JOIN ITM2MENU M ON " + MENU_JOIN
					+ " WHERE R.PROFILE_ID = ? ORDER BY R.APPLICATION, R.MENU_ROW, R.MENU_COL, R.MENU_SUBCOL, R.LEVEL_4, R.LEVEL_5";
			// The rights are read on the default connection (Driver) whatever the user's database.
			ArrayList<HashMap<String, String>> rows = selectRows(null, "Driver", sql, checkNull(profileId));
			// The profile id is escaped for the attribute; row values go into CDATA through
			// appendRows.
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root><Profile id=\"").append(escapeAttr(checkNull(profileId))).append("\">\r\n");
			appendRows(xml, "Detail", rows);
			xml.append("</Profile></Root>");
			return xml.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getUserProfileXML() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	public String getUserXML(String userId, String siteCode) throws RemoteException, ITMException
	{
		// Without user info, getTransDB gives the default connection (Driver).
		return getUserXML(userId, siteCode, "", (UserInfoBean) null);
	}

	public String getUserXML(String userId, String siteCode, String langCode) throws RemoteException, ITMException
	{
		// A blank langCode keeps the user's own language.
		return getUserXML(userId, siteCode, langCode, (UserInfoBean) null);
	}

	public String getUserXML(String userId, String siteCode, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		return getUserXML(userId, siteCode, "", userInfo);
	}

	/**
	 * Returns a user's details as XML: {@code <Root><User>} with the USERS columns (code, name,
	 * e-mail ...), the employee (emp_code, emp_name, dept_code ...) and the site (site_code,
	 * site_descr, profile_id for that site). siteCode blank means the user's default site;
	 * langCode, when given, replaces the user's language. An unknown user gives an empty User.
	 */
	public String getUserXML(String userId, String siteCode, String langCode, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		try
		{
			String transDB = getTransDB(userInfo);
			HashMap<String, String> user = selectRow(null, transDB, "SELECT CODE, NAME, EMAIL_ID, MOBILE_NO, USR_LEV, USER_TYPE, ENTITY_CODE, ENTERPRISE, TRANS_DB, USER_LANG, USER_COUNTRY, USER_THEME FROM USERS WHERE CODE = ?", checkNull(userId));
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root><User>");
			// An unknown user gives an empty User element, and getEmpInfo is not called.
			if (user.size() > 0)
			{
				if (checkNull(langCode).length() > 0)
				{
					// USER_LANG is already a key, so the LinkedHashMap keeps its place in the
					// output. The keys put below are new and follow the USERS columns in the order
					// they are put.
					user.put("USER_LANG", langCode);
				}
				// getEmpInfo opens its own connection on the same transDB.
				String[] emp = getEmpInfo(userId, siteCode, transDB);
				user.put("EMP_CODE", emp[0]);
				user.put("EMP_NAME", emp[1]);
				user.put("REPORT_TO", emp[2]);
				user.put("DEPT_CODE", emp[3]);
				user.put("DEPT_DESCR", emp[4]);
				user.put("SITE_CODE", emp[5]);
				user.put("SITE_DESCR", emp[6]);
				user.put("PROFILE_ID", emp[10]);
				user.put("EMAIL_ID_OFF", emp[12]);
				user.put("DESIGNATION", emp[15]);
				appendColumns(xml, user);
			}
			xml.append("</User></Root>");
			return xml.toString();
		}
		catch (ITMException itme)
		{
			// An ITMException from getEmpInfo is already logged and wrapped, so it is passed on as
			// it is rather than wrapped again.
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getUserXML() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns the mobile number of an employee (EMPLOYEE.MOBILE_NO), else of the user
	 * (USERS.MOBILE_NO); "" when neither has one.
	 */
	public String getMobileNumber(String empCode, String userId) throws RemoteException, ITMException
	{
		String mobileNo = "";
		if (checkNull(empCode).length() > 0)
		{
			mobileNo = getValue("getMobileNumber", null, "SELECT MOBILE_NO FROM EMPLOYEE WHERE EMP_CODE = ?", checkNull(empCode));
		}
		// The user's number is tried only when no employee code is given or the employee has no
		// number.
		if (mobileNo.length() == 0 && checkNull(userId).length() > 0)
		{
			mobileNo = getValue("getMobileNumber", null, "SELECT MOBILE_NO FROM USERS WHERE CODE = ?", checkNull(userId));
		}
		return mobileNo;
	}

	/**
	 * Returns a mobile number by type: U the user's (USERS), E the employee's (EMPLOYEE), any
	 * other type the contact number of an entity of that type (ENTITY_CONTACT, ENTITY_CODE
	 * empCode); blank type as getMobileNumber. siteCode is not used for the lookup.
	 */
	public String getMobileNo(String empCode, String userId, String type, String siteCode) throws RemoteException, ITMException
	{
		String entityType = checkNull(type);
		// The type is compared without regard to case. Any other non-blank type is taken as an
		// ENTITY_CONTACT entity type, with empCode as the entity code.
		if ("U".equalsIgnoreCase(entityType))
		{
			return getValue("getMobileNo", null, "SELECT MOBILE_NO FROM USERS WHERE CODE = ?", checkNull(userId));
		}
		if ("E".equalsIgnoreCase(entityType))
		{
			return getValue("getMobileNo", null, "SELECT MOBILE_NO FROM EMPLOYEE WHERE EMP_CODE = ?", checkNull(empCode));
		}
		if (entityType.length() > 0)
		{
			return getValue("getMobileNo", null, "SELECT MOBILE_NO FROM ENTITY_CONTACT WHERE ENTITY_TYPE = ? AND ENTITY_CODE = ?", entityType, checkNull(empCode));
		}
		return getMobileNumber(empCode, userId);
	}

	/**
	 * Sets a user's theme (USERS.USER_THEME) on the connection named transDB.
	 */
	public void setUserTheme(String userId, String userTheme, String transDB) throws ITMException, RemoteException
	{
		try
		{
			int updCnt = executeUpdate(null, transDB, "UPDATE USERS SET USER_THEME = ? WHERE CODE = ?", checkNull(userTheme), checkNull(userId));
			BaseLogger.log("3", null, null, "DBAccessEJB :setUserTheme() user [" + userId + "] theme [" + userTheme + "] rows [" + updCnt + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :setUserTheme() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Builds the UserInfoBean of a user from USERS (as at sign-in): login code, name, e-mail,
	 * employee, level, type, entity, profile, default site and its description, enterprise,
	 * transaction database, language, country and theme. Null when the user has no USERS row.
	 */
	public UserInfoBean createUserInfo(String userId) throws BaseException, Exception
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		UserInfoBean userInfo = null;
		try
		{
			conn = getConnection("Driver");
			pstmt = conn.prepareStatement("SELECT CODE, NAME, EMAIL_ID, MOBILE_NO, EMP_CODE, USR_LEV, USER_TYPE, ENTITY_CODE, PROFILE_ID, SITE_CODE__DEF, ENTERPRISE, TRANS_DB, USER_LANG, USER_COUNTRY, USER_THEME FROM USERS WHERE CODE = ?");
			pstmt.setString(1, checkNull(userId));
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				userInfo = new UserInfoBean();
				userInfo.setLoginCode(checkNull(rs.getString("CODE")));
				userInfo.setUserName(checkNull(rs.getString("NAME")));
				userInfo.setLoginEmailId(checkNull(rs.getString("EMAIL_ID")));
				userInfo.setEmpCode(checkNull(rs.getString("EMP_CODE")));
				userInfo.setUserLevel(checkNull(rs.getString("USR_LEV")));
				userInfo.setUserType(checkNull(rs.getString("USER_TYPE")));
				userInfo.setEntityCode(checkNull(rs.getString("ENTITY_CODE")));
				userInfo.setProfileId(checkNull(rs.getString("PROFILE_ID")));
				userInfo.setSiteCode(checkNull(rs.getString("SITE_CODE__DEF")));
				userInfo.setEnterprise(checkNull(rs.getString("ENTERPRISE")));
				String transDB = checkNull(rs.getString("TRANS_DB"));
				// An empty TRANS_DB falls back to the default connection name, so a bean built
				// here always carries a connection name.
				userInfo.setTransDB(transDB.length() > 0 ? transDB : "Driver");
				userInfo.setUserLanguage(checkNull(rs.getString("USER_LANG")));
				userInfo.setUserCountry(checkNull(rs.getString("USER_COUNTRY")));
				userInfo.setUserTheme(checkNull(rs.getString("USER_THEME")));
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			// The site description is read only for a user with a default site; otherwise it is
			// left unset on the bean.
			if (userInfo != null && checkNull(userInfo.getSiteCode()).length() > 0)
			{
				pstmt = conn.prepareStatement("SELECT DESCR FROM SITE WHERE SITE_CODE = ?");
				pstmt.setString(1, userInfo.getSiteCode());
				rs = pstmt.executeQuery();
				if (rs.next())
				{
					userInfo.setSiteDescr(checkNull(rs.getString("DESCR")));
				}
			}
			BaseLogger.log("3", null, null, "DBAccessEJB :createUserInfo() user [" + userId + "] found [" + (userInfo != null) + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :createUserInfo() :==>\n" + e.getMessage());
			// Errors come out of this method as BaseException, not ITMException.
			throw new BaseException(e);
		}
		finally
		{
			close(rs, pstmt, conn);
		}
		return userInfo;
	}

	/**
	 * As createUserInfo(userId); the second argument (a module in one view, a password in the
	 * other) takes no part in building the user info.
	 */
	public UserInfoBean createUserInfo(String userId, String module) throws BaseException, Exception
	{
		return createUserInfo(userId);
	}

	// ---------------------------------------------------------------- object forms and fields

	public ArrayList getObjFormsDetailList(String objName) throws RemoteException, ITMException
	{
		// Without user info, the forms are read on the default connection (Driver).
		return getObjFormsDetailList(objName, (UserInfoBean) null);
	}

	/**
	 * Returns the forms of an object (OBJ_FORMS rows of window 'w_' + objName, in form number
	 * order), each as a list whose positions the callers read: 0 title, 1 form number, 2 window,
	 * 3 rate column, 4 quantity column, 5 key flag, 6 scan metadata, 7 confirm column, 8 confirm
	 * value, 9 edit option, 10 selection option, 14 form number (object context), 15 screen
	 * flag, 16 form type, 17 display metadata, 18 parent key column, 19 assisted mode,
	 * 20 storage key metadata, 21 selection mode, 22 default view, 24 frozen columns,
	 * 25 default row count, 26 mandatory, 27 transaction id column, 28 key info, 29 thumbnail
	 * object, 30 thumbnail image column, 31 thumbnail alternate column, 32 form name, 33 form
	 * icon, 34 form view options. Positions 11 to 13 and 23 have no column and are null.
	 */
	public ArrayList getObjFormsDetailList(String objName, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		ArrayList<ArrayList<String>> formList = new ArrayList<ArrayList<String>>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			conn = getConnection(getTransDB(userInfo));
			// FORM_NO is text, so sorting by its length first puts plain numbers in numeric order:
			// "1", "2", "10" rather than "1", "10", "2".
			pstmt = conn.prepareStatement("SELECT " + OBJ_FORMS_COLS + " FROM OBJ_FORMS WHERE WIN_NAME = ? ORDER BY LENGTH(FORM_NO), FORM_NO");
			pstmt.setString(1, "w_" + checkNull(objName));
			rs = pstmt.executeQuery();
			// The list positions are the select positions of OBJ_FORMS_COLS, the NULL placeholders
			// included. Values are kept as read, and SQL NULL stays null.
			int columnCount = rs.getMetaData().getColumnCount();
			while (rs.next())
			{
				ArrayList<String> form = new ArrayList<String>();
				for (int colCtr = 1; colCtr <= columnCount; colCtr++)
				{
					form.add(rs.getString(colCtr));
				}
				formList.add(form);
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			BaseLogger.log("3", userInfo, null, "DBAccessEJB :getObjFormsDetailList() objName [" + objName + "] forms [" + formList.size() + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getObjFormsDetailList() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			close(rs, pstmt, conn);
		}
		return formList;
	}

	/**
	 * Returns the forms (tabs) of a process object in the same shape as getObjFormsDetailList:
	 * position 0 the title, 1 the form number.
	 */
	public ArrayList getObjProcessDetailList(String objName, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		return getObjFormsDetailList(objName, userInfo);
	}

	/**
	 * Returns the form numbers of an object's forms (OBJ_FORMS) in order: the forms the editor
	 * opens for edit.
	 */
	public ArrayList getITMDefaultEditFormNoList(String objName, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		try
		{
			// Same order as getObjFormsDetailList; a null FORM_NO stays null in the list.
			return selectColumn(null, getTransDB(userInfo), "SELECT FORM_NO FROM OBJ_FORMS WHERE WIN_NAME = ? ORDER BY LENGTH(FORM_NO), FORM_NO", "w_" + checkNull(objName));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getITMDefaultEditFormNoList() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns the settings of one form of an object (the OBJ_FORMS row of window 'w_' + objName
	 * and form formNo) as column name (upper case) to value; columns without a value are left
	 * out, so callers fall back to their defaults.
	 */
	public HashMap getObjViewDetailMap(String objName, String formNo, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		try
		{
			HashMap<String, String> row = selectRow(null, getTransDB(userInfo), "SELECT * FROM OBJ_FORMS WHERE WIN_NAME = ? AND FORM_NO = ?", "w_" + checkNull(objName), checkNull(formNo));
			HashMap<String, String> viewMap = new HashMap<String, String>();
			for (String key : row.keySet())
			{
				// Only SQL NULL is left out; a stored text "null" or a blank value is kept as
				// read.
				if (row.get(key) != null)
				{
					viewMap.put(key, row.get(key));
				}
			}
			return viewMap;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getObjViewDetailMap() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns the fields of a form of an object on whose change the item-change event runs
	 * (OBJ_ITEMCHANGE rows of the object and form), in field order.
	 */
	public ArrayList getItemChangeElementList(String objName, String formNo, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		try
		{
			return selectColumn(null, getTransDB(userInfo), "SELECT FIELD_NAME FROM OBJ_ITEMCHANGE WHERE OBJ_NAME = ? AND FORM_NO = ? ORDER BY FIELD_NAME", checkNull(objName), checkNull(formNo));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getItemChangeElementList() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns the item-change fields of a form of an object marked mandatory (OBJ_ITEMCHANGE
	 * MANDATORY 'Y'): the fields whose item change must run before a save. objType is not used.
	 */
	public ArrayList getManadatoryItemChangeElementList(String objName, String objType, String formNo, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		try
		{
			return selectColumn(null, getTransDB(userInfo), "SELECT FIELD_NAME FROM OBJ_ITEMCHANGE WHERE OBJ_NAME = ? AND FORM_NO = ? AND MANDATORY = 'Y' ORDER BY FIELD_NAME", checkNull(objName), checkNull(formNo));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getManadatoryItemChangeElementList() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns the fields of an object to validate, by form: form number to the list of fields
	 * (OBJ_ITEMCHANGE VALIDATE 'Y').
	 */
	public HashMap getValidateElementMap(String objName, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		HashMap<String, ArrayList<String>> validateMap = new HashMap<String, ArrayList<String>>();
		try
		{
			ArrayList<HashMap<String, String>> rows = selectRows(null, getTransDB(userInfo), "SELECT FORM_NO, FIELD_NAME FROM OBJ_ITEMCHANGE WHERE OBJ_NAME = ? AND VALIDATE = 'Y' ORDER BY FORM_NO, FIELD_NAME", checkNull(objName));
			for (HashMap<String, String> row : rows)
			{
				String formNo = checkNull(row.get("FORM_NO"));
				// Form numbers are trimmed for the key, while field names are kept as read. The
				// map does not keep form order; each list is in field name order.
				if (!validateMap.containsKey(formNo))
				{
					validateMap.put(formNo, new ArrayList<String>());
				}
				validateMap.get(formNo).add(row.get("FIELD_NAME"));
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getValidateElementMap() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return validateMap;
	}

	/**
	 * Returns the fields of a form of an object that a copy takes over, as field to copy option
	 * (OBJ_ITEMCHANGE COPY_COL, fields with none left out).
	 */
	public HashMap getCopyColInfoMap(String objName, String formNo, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		HashMap<String, String> copyMap = new HashMap<String, String>();
		try
		{
			ArrayList<HashMap<String, String>> rows = selectRows(null, getTransDB(userInfo), "SELECT FIELD_NAME, COPY_COL FROM OBJ_ITEMCHANGE WHERE OBJ_NAME = ? AND FORM_NO = ? AND COPY_COL IS NOT NULL", checkNull(objName), checkNull(formNo));
			for (HashMap<String, String> row : rows)
			{
				// A field listed more than once keeps the value of the last row read. With no
				// ORDER BY, which row that is can vary.
				copyMap.put(row.get("FIELD_NAME"), row.get("COPY_COL"));
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getCopyColInfoMap() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return copyMap;
	}

	/**
	 * Returns column (lower case) to SQL type name (lower case: char, varchar, number, date ...)
	 * of a table, read from the metadata of an empty query. Errors give an empty map.
	 */
	public HashMap<String, String> getColLogNameTypeMap(String tableName, UserInfoBean userInfo)
	{
		HashMap<String, String> typeMap = new HashMap<String, String>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			conn = getConnection(getTransDB(userInfo));
			// The condition 1 = 2 returns no rows, but the result set still carries the column
			// metadata the map is built from.
			pstmt = conn.prepareStatement("SELECT * FROM " + tableName + " WHERE 1 = 2");
			rs = pstmt.executeQuery();
			ResultSetMetaData metaData = rs.getMetaData();
			for (int colCtr = 1; colCtr <= metaData.getColumnCount(); colCtr++)
			{
				typeMap.put(metaData.getColumnLabel(colCtr).toLowerCase(), metaData.getColumnTypeName(colCtr).toLowerCase());
			}
		}
		catch (Exception e)
		{
			// Errors are only logged, and the caller gets the map as filled up to the error.
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getColLogNameTypeMap() :==>\n" + e.getMessage());
		}
		finally
		{
			try
			{
				close(rs, pstmt, conn);
			}
			catch (ITMException itme)
			{
				BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getColLogNameTypeMap() close :==>\n" + itme.getMessage());
			}
		}
		return typeMap;
	}

	// ---------------------------------------------------------------- object settings (TRANSETUP)

	/**
	 * Returns the reference series of an object (TRANSETUP.REF_SER of window 'w_' + objName),
	 * on the caller's connection when given.
	 */
	public String getRefSer(Connection conn, String objName) throws RemoteException, ITMException
	{
		return getRefSer(conn, objName, (UserInfoBean) null);
	}

	public String getRefSer(Connection conn, String objName, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		try
		{
			return selectValue(conn, getTransDB(userInfo), "SELECT REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = ?", "w_" + checkNull(objName));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getRefSer() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns the description of an object's reference series: the menu description
	 * (ITM2MENU.DESCR) of the object's window.
	 */
	public String getRefSerDesc(Connection conn, String objName) throws RemoteException, ITMException
	{
		try
		{
			return selectValue(conn, "Driver", "SELECT DESCR FROM ITM2MENU WHERE WIN_NAME = ?", "w_" + checkNull(objName));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getRefSerDesc() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns the object of a reference series: TRAN_WINDOW of TRANSETUP with that REF_SER,
	 * without its 'w_' prefix. transDB names the connection.
	 */
	public String getRefSerObjName(String refSer, String transDB) throws RemoteException, ITMException
	{
		String objName = getValue("getRefSerObjName", transDB, "SELECT TRAN_WINDOW FROM TRANSETUP WHERE REF_SER = ?", checkNull(refSer));
		// The prefix test ignores case, so "W_abc" and "w_abc" both lose their first two
		// characters.
		return objName.toLowerCase().startsWith("w_") ? objName.substring(2) : objName;
	}

	public String getRefSerXMLStr(String userId) throws RemoteException, ITMException
	{
		return getRefSerXMLStr(userId, "Driver");
	}

	/**
	 * Returns the reference series waiting for a user's signature as XML:
	 * {@code <Root><Detail><REF_SER/><REF_SER_DESC/><OBJ_NAME/></Detail>...</Root>}: the series
	 * of the OBJ_SIGN_TRANS rows addressed to the user (ENTITY_CODE) or to one of his roles
	 * (WF_ROLE_USERS) not yet signed (SIGN_STATUS blank or 'U'); the description is the menu
	 * description of the series' object, else the series itself.
	 */
	public String getRefSerXMLStr(String userId, String transDB) throws RemoteException, ITMException
	{
		try
		{
			String sql = "SELECT DISTINCT S.REF_SER, T.TRAN_WINDOW, M.DESCR FROM OBJ_SIGN_TRANS S"
					+ " LEFT OUTER JOIN TRANSETUP T ON T.REF_SER = S.REF_SER"
					+ " LEFT OUTER JOIN ITM2MENU M ON M.WIN_NAME = T.TRAN_WINDOW"
					+ " WHERE (S.ENTITY_CODE = ? OR S.ROLE_CODE__SIGN IN (SELECT ROLE_CODE FROM WF_ROLE_USERS WHERE USERID = ?))"
					+ " AND (S.SIGN_STATUS IS NULL OR S.SIGN_STATUS = 'U') ORDER BY S.REF_SER";
			// The user id is bound twice: once as the entity code and once for the role subquery.
			ArrayList<HashMap<String, String>> rows = selectRows(null, transDB, sql, checkNull(userId), checkNull(userId));
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n");
			String lastRefSer = null;
			for (HashMap<String, String> row : rows)
			{
				String refSer = checkNull(row.get("REF_SER"));
				// DISTINCT still gives one row per series and window or description, so a series
				// may appear several times, adjacent because of the ORDER BY. Only its first row
				// is written, and rows without a series are skipped.
				if (refSer.length() == 0 || refSer.equals(lastRefSer))
				{
					continue;
				}
				lastRefSer = refSer;
				String objName = checkNull(row.get("TRAN_WINDOW"));
				// OBJ_NAME drops the 'w_' prefix here and falls back to the series itself when no
				// window is found.
				objName = objName.toLowerCase().startsWith("w_") ? objName.substring(2) : objName;
				String descr = checkNull(row.get("DESCR"));
				xml.append("<Detail><REF_SER><![CDATA[").append(refSer).append("]]></REF_SER>");
				xml.append("<REF_SER_DESC><![CDATA[").append(descr.length() > 0 ? descr : refSer).append("]]></REF_SER_DESC>");
				xml.append("<OBJ_NAME><![CDATA[").append(objName.length() > 0 ? objName : refSer).append("]]></OBJ_NAME></Detail>\r\n");
			}
			xml.append("</Root>");
			return xml.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getRefSerXMLStr() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns Y when an object allows attachments (TRANSETUP.ISATTACHMENT), else N.
	 */
	public String getIsAttachment(String objName, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		String isAttachment = getValue("getIsAttachment", getTransDB(userInfo), "SELECT ISATTACHMENT FROM TRANSETUP WHERE TRAN_WINDOW = ?", "w_" + checkNull(objName));
		// No row, a blank value, or any value other than Y (in any case) gives N.
		return "Y".equalsIgnoreCase(isAttachment) ? "Y" : "N";
	}

	/**
	 * Returns the form an object's editor opens first (TRANSETUP.START_FORM), "1" when none is set.
	 */
	public String getStartForm(String objName, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		String startForm = getValue("getStartForm", getTransDB(userInfo), "SELECT START_FORM FROM TRANSETUP WHERE TRAN_WINDOW = ?", "w_" + checkNull(objName));
		// A blank or missing START_FORM gives "1".
		return startForm.length() > 0 ? startForm : "1";
	}

	/**
	 * Returns the message shown when a transaction of the window is complete
	 * (TRANSETUP.TRAN_COMPL_MSG); winName is an object name or its window ('w_' + name).
	 */
	public String getTranComplMsg(String winName, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		String window = checkNull(winName);
		// The prefix test ignores case, so "W_ABC" is not prefixed again.
		if (!window.toLowerCase().startsWith("w_"))
		{
			window = "w_" + window;
		}
		return getValue("getTranComplMsg", getTransDB(userInfo), "SELECT TRAN_COMPL_MSG FROM TRANSETUP WHERE TRAN_WINDOW = ?", window);
	}

	/**
	 * Returns the print control of an object (TRANSETUP.PRINT_CTRL), on the connection named transDB.
	 */
	public String getPrintCtr(String objName, String transDB) throws ITMException
	{
		return getValue("getPrintCtr", transDB, "SELECT PRINT_CTRL FROM TRANSETUP WHERE TRAN_WINDOW = ?", "w_" + checkNull(objName));
	}

	/**
	 * Returns the type of an object: the EXEC_TYPE of its TRANSETUP row (window 'w_' + objName),
	 * on the connection named transDB; "" when the object has none.
	 */
	public String getObjType(String objName, String transDB) throws ITMException
	{
		return getValue("getObjType", transDB, "SELECT EXEC_TYPE FROM TRANSETUP WHERE TRAN_WINDOW = ?", "w_" + checkNull(objName));
	}

	/**
	 * Returns the row security of an object for the signed-in user (userInfoStr as
	 * UserInfoBean.toString() writes it), as DB2XMLGenerator reads it: the object's table
	 * (TRANSETUP.TABLE_NAME) to the condition its access columns put on it (SITE_ACC_COL = the
	 * user's site, EMP_ACC_COL = his employee, CUST_ACC_COL / SUPP_ACC_COL / SALES_PERS_ACC_COL
	 * = his entity when he is a customer (C), supplier (S) or sales person (P) user,
	 * ITEM_SER_ACC_COL = his item series), and ACC_FILT to the access filter of his profile
	 * on the object (USER_RIGHTS.ACC_FILT). No condition at all gives null.
	 */
	public HashMap getRowSecurityInfoMap(String objName, String userInfoStr) throws RemoteException, ITMException
	{
		try
		{
			UserInfoBean userInfo = toUserInfo(userInfoStr);
			String transDB = getTransDB(userInfo);
			HashMap<String, String> securityMap = new HashMap<String, String>();
			HashMap<String, String> row = selectRow(null, transDB, "SELECT TABLE_NAME, SITE_ACC_COL, SALES_PERS_ACC_COL, CUST_ACC_COL, SUPP_ACC_COL, ITEM_SER_ACC_COL, EMP_ACC_COL FROM TRANSETUP WHERE TRAN_WINDOW = ?", "w_" + checkNull(objName));
			String tableName = checkNull(row.get("TABLE_NAME"));
			// Without user info, or without a table name in TRANSETUP, no column condition is
			// built.
			if (userInfo != null && tableName.length() > 0)
			{
				String userType = checkNull(userInfo.getUserType());
				StringBuffer condition = new StringBuffer();
				appendAccessCondition(condition, tableName, row.get("SITE_ACC_COL"), userInfo.getSiteCode());
				appendAccessCondition(condition, tableName, row.get("EMP_ACC_COL"), userInfo.getEmpCode());
				appendAccessCondition(condition, tableName, row.get("ITEM_SER_ACC_COL"), userInfo.getItemSer());
				// Only one entity column applies, chosen by user type in any case: C customer, S
				// supplier, P sales person. Any other type adds none.
				if ("C".equalsIgnoreCase(userType))
				{
					appendAccessCondition(condition, tableName, row.get("CUST_ACC_COL"), userInfo.getEntityCode());
				}
				else if ("S".equalsIgnoreCase(userType))
				{
					appendAccessCondition(condition, tableName, row.get("SUPP_ACC_COL"), userInfo.getEntityCode());
				}
				else if ("P".equalsIgnoreCase(userType))
				{
					appendAccessCondition(condition, tableName, row.get("SALES_PERS_ACC_COL"), userInfo.getEntityCode());
				}
				if (condition.length() > 0)
				{
					securityMap.put(tableName, condition.toString());
				}
			}
			// Level 0 gets no access filter. Every other level gets the ACC_FILT values of its
			// profiles, joined with AND.
			if (userInfo != null && !"0".equals(checkNull(userInfo.getUserLevel())))
			{
				// profileId may list several profiles; their filters are joined with AND.
				String accFilt = getRightsColumn("ACC_FILT", objName, userInfo.getProfileId(), transDB);
				if (accFilt.length() > 0)
				{
					securityMap.put("ACC_FILT", accFilt);
				}
			}
			BaseLogger.log("3", userInfo, null, "DBAccessEJB :getRowSecurityInfoMap() objName [" + objName + "] security [" + securityMap + "]");
			// Returns null rather than an empty map when there is no condition at all, so callers
			// must check for null.
			return securityMap.size() > 0 ? securityMap : null;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getRowSecurityInfoMap() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns the access filter of a profile on an object (USER_RIGHTS.ACC_FILT of the menu
	 * entry of window 'w_' + objName); profileId blank means the signed-in user's profile.
	 */
	public String getAccFilt(String objName, String profileId, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		try
		{
			String profile = checkNull(profileId);
			if (profile.length() == 0 && userInfo != null)
			{
				// An explicit profileId wins over the session's profile.
				profile = checkNull(userInfo.getProfileId());
			}
			return getRightsColumn("ACC_FILT", objName, profile, getTransDB(userInfo));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getAccFilt() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	// ---------------------------------------------------------------- rights and actions

	/**
	 * Returns the rights (the characters of the actions allowed) a profile has on an object:
	 * "*" (every right) for user level 0, else the RIGHTS of the profiles' USER_RIGHTS rows on
	 * the menu entry of window 'w_' + objName, joined. profileId may list several profiles,
	 * comma separated.
	 */
	public String getUserRightsString(String objName, String profileId, String userLevel, String transDB, UserInfoBean userInfo) throws ITMException
	{
		try
		{
			String rights = getRights(objName, profileId, userLevel, transDB);
			BaseLogger.log("3", userInfo, null, "DBAccessEJB :getUserRightsString() objName [" + objName + "] profile [" + profileId + "] rights [" + rights + "]");
			return rights;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getUserRightsString() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * As getUserRightsString, on the default connection.
	 */
	public String getUserRights(String objName, String profileId, String userLevel) throws ITMException
	{
		return getUserRightsString(objName, profileId, userLevel, "Driver", null);
	}

	/**
	 * Tells whether the signed-in user may do editFlag (an action character: A add, E edit ...)
	 * on an object: level 0 always; otherwise when his rights on it hold "*" or that character
	 * (add or edit rights also allow save, S). A blank editFlag asks for any right.
	 */
	public boolean objRightsCheck(String objName, UserInfoBean userInfo, String editFlag) throws ITMException
	{
		if (userInfo == null)
		{
			// No user info means no rights, and no query is made.
			return false;
		}
		String rights = getUserRightsString(objName, userInfo.getProfileId(), userInfo.getUserLevel(), getTransDB(userInfo), userInfo);
		String flag = checkNull(editFlag);
		// "*" is tested before the flag, so it grants any action, including ones not in the
		// rights.
		if (rights.indexOf("*") != -1)
		{
			return true;
		}
		if (flag.length() == 0)
		{
			return rights.length() > 0;
		}
		// The flag is looked up as a case-sensitive substring: "E" matches "AEV". A flag of more
		// than one character matches only when it appears in that order in the rights.
		return addSaveRight(rights).indexOf(flag) != -1;
	}

	public String getAllActionsString(String objName, String profileId, String userLevel, String transDB) throws RemoteException, ITMException
	{
		return getActionsXml("getAllActionsString", objName, profileId, userLevel, transDB, null, null);
	}

	/**
	 * Returns the actions of an object the profile has rights on (OBJ_ACTIONS rows whose
	 * RIGHTS_CHAR is in the rights, see getUserRightsString; every action for "*"), in action
	 * type and line order, as XML: {@code <ACTIONS><action id=rights char enabled='1' title
	 * interactive image action_type obj_context service_handler placement is_confirmation_req
	 * sep_duty_opt re_auth_opt show_in_panel swipe_position action_id multi_row_opt>
	 * <service_code><![CDATA[..]]></service_code></action>...</ACTIONS>}.
	 */
	public String getAllActionsString(String objName, String profileId, String userLevel, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		return getActionsXml("getAllActionsString", objName, profileId, userLevel, getTransDB(userInfo), null, null);
	}

	public String getAllActionsJson(String objName, String profileId, String userLevel, String transDB) throws RemoteException, ITMException, JSONException
	{
		return getActionsJson(objName, profileId, userLevel, transDB);
	}

	/**
	 * The actions of getAllActionsString as a JSON array of objects with the same keys
	 * (id, title, interactive, image, action_type, obj_context, service_code ...).
	 */
	public String getAllActionsJson(String objName, String profileId, String userLevel, UserInfoBean userInfo) throws RemoteException, ITMException, JSONException
	{
		return getActionsJson(objName, profileId, userLevel, getTransDB(userInfo));
	}

	/**
	 * Returns the actions of one form (formNo, the object context) of an object the profile has
	 * rights on, as getAllActionsString writes them. editFlag (the editor mode) does not narrow
	 * the actions.
	 */
	public String getActionsString(String objName, String editFlag, String formNo, String profileId, String userLevel, String transDB) throws RemoteException, ITMException
	{
		// editFlag is not used; formNo narrows the actions by their FORM_NO.
		return getActionsXml("getActionsString", objName, profileId, userLevel, transDB, " AND FORM_NO = ?", checkNull(formNo));
	}

	public String getActionsString(String objName, String editFlag, String formNo, String profileId, String userLevel, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		return getActionsXml("getActionsString", objName, profileId, userLevel, getTransDB(userInfo), " AND FORM_NO = ?", checkNull(formNo));
	}

	/**
	 * Returns the client-side actions (ACTION_TYPE 'C') of an object the signed-in user has
	 * rights on, as getAllActionsString writes them.
	 */
	public String getAllClientActionsString(String objName, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		return getActionsXml("getAllClientActionsString", objName, userInfo == null ? "" : userInfo.getProfileId(), userInfo == null ? "" : userInfo.getUserLevel(), getTransDB(userInfo), " AND ACTION_TYPE = ?", "C");
	}

	/**
	 * Returns the actions of an object the signed-in user has rights on, as getAllActionsString.
	 */
	public String getObjActionString(String objName, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		return getActionsXml("getObjActionString", objName, userInfo == null ? "" : userInfo.getProfileId(), userInfo == null ? "" : userInfo.getUserLevel(), getTransDB(userInfo), null, null);
	}

	/**
	 * Returns the actions of an object shown in the side panel (SHOW_IN_PANEL 'Y') that the
	 * profile has rights on, as getAllActionsString writes them; an error gives the empty
	 * ACTIONS element (it is logged).
	 */
	public String getSidePanelOptionsRights(String objName, String profileId, String userLevel, String transDB, UserInfoBean userInfo)
	{
		try
		{
			return getActionsXml("getSidePanelOptionsRights", objName, profileId, userLevel, transDB, " AND SHOW_IN_PANEL = ?", "Y");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getSidePanelOptionsRights() :==>\n" + e.getMessage());
			// This is exactly the text getActionsXml gives when no action is allowed, so a failed
			// lookup shows as an empty action list.
			return "<ACTIONS>\n</ACTIONS>";
		}
	}

	/**
	 * Returns the event code of an action of an object: OBJ_ACTIONS.SERVICE_CODE of the action
	 * with that rights character, else of the action with that title.
	 */
	public String getEventCodeForObject(String objName, String actionCode, String actionTitle, UserInfoBean userInfo) throws Exception
	{
		String transDB = getTransDB(userInfo);
		String eventCode = getValue("getEventCodeForObject", transDB, "SELECT SERVICE_CODE FROM OBJ_ACTIONS WHERE OBJ_NAME = ? AND RIGHTS_CHAR = ?", checkNull(objName), checkNull(actionCode));
		// The title is tried only when nothing was found by rights character and a title is given.
		if (eventCode.length() == 0 && checkNull(actionTitle).length() > 0)
		{
			eventCode = getValue("getEventCodeForObject", transDB, "SELECT SERVICE_CODE FROM OBJ_ACTIONS WHERE OBJ_NAME = ? AND TITLE = ?", checkNull(objName), checkNull(actionTitle));
		}
		return eventCode;
	}

	/**
	 * Tells whether separation of duty stops a user from an action on a transaction: true when
	 * the action (OBJ_ACTIONS row with RIGHTS_CHAR actionCode) has SEP_DUTY_OPT 'Y' and the
	 * transaction (the row of the object's table, TRANSETUP.TABLE_NAME, whose TRAN_ID_COL is the
	 * first of the ':' separated key values) was last changed by that user (CHG_USER).
	 */
	public boolean isSepOfDutyApplicable(String objName, String userId, String keyValues, String actionCode, String transDB) throws Exception
	{
		String sepDutyOpt = getValue("isSepOfDutyApplicable", transDB, "SELECT SEP_DUTY_OPT FROM OBJ_ACTIONS WHERE OBJ_NAME = ? AND RIGHTS_CHAR = ?", checkNull(objName), checkNull(actionCode));
		if (!"Y".equalsIgnoreCase(sepDutyOpt))
		{
			return false;
		}
		HashMap<String, String> setup = selectRow(null, transDB, "SELECT TABLE_NAME, TRAN_ID_COL FROM TRANSETUP WHERE TRAN_WINDOW = ?", "w_" + checkNull(objName));
		String tableName = checkNull(setup.get("TABLE_NAME"));
		String tranIdCol = checkNull(setup.get("TRAN_ID_COL"));
		if (tableName.length() == 0 || tranIdCol.length() == 0)
		{
			return false;
		}
		String tranId = checkNull(keyValues);
		if (tranId.indexOf(":") != -1)
		{
			// Only the part before the first ':' is the transaction id: "T001:2" gives "T001".
			// Without a ':', the whole value is used.
			tranId = tranId.substring(0, tranId.indexOf(":"));
		}
		String chgUser = getValue("isSepOfDutyApplicable", transDB, "SELECT CHG_USER FROM " + tableName + " WHERE " + tranIdCol + " = ?", tranId);
		// A blank CHG_USER never matches, and user ids are compared without regard to case.
		boolean isApplicable = chgUser.length() > 0 && chgUser.equalsIgnoreCase(checkNull(userId));
		BaseLogger.log("3", null, null, "DBAccessEJB :isSepOfDutyApplicable() objName [" + objName + "] tranId [" + tranId + "] chgUser [" + chgUser + "] applicable [" + isApplicable + "]");
		return isApplicable;
	}

	/**
	 * Returns the transactions linked to an object's (TRANSETUP.REF_SER) as XML:
	 * {@code <Root><link><ref_ser__link/><obj_name/><descr/><ref_table/><ref_col/><src_table/><src_col/><filt_condn/></link>...</Root>}
	 * from TRAN_LINKS in sequence order.
	 */
	public String getAllActionLinksString(String objName, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		try
		{
			ArrayList<HashMap<String, String>> rows = getActionLinks(objName, userInfo);
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n");
			appendRows(xml, "link", rows);
			xml.append("</Root>");
			return xml.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getAllActionLinksString() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * The links of getAllActionLinksString as a JSON array of objects with the same keys.
	 */
	public String getAllActionLinksJson(String objName, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		try
		{
			ArrayList<HashMap<String, String>> rows = getActionLinks(objName, userInfo);
			return toJsonArray(rows).toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getAllActionLinksJson() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	// ---------------------------------------------------------------- mail, SMS, roles and contacts

	public ArrayList getMailDetailList(String formatCode) throws RemoteException, ITMException
	{
		// Without a connection, the format is read on the default one (Driver), which is opened
		// and closed here.
		return getMailDetailList(formatCode, (Connection) null);
	}

	public ArrayList getMailDetailList(String formatCode, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		return getFormatList("getMailDetailList", null, getTransDB(userInfo), MAIL_FORMAT_SQL, formatCode);
	}

	/**
	 * Returns the mail format formatCode (MAIL_FORMAT) by position: 0 to, 1 cc, 2 bcc,
	 * 3 subject, 4 body, 5 attachment type, 6 attachment object, 7 attachment text, 8 format
	 * code, 9 description; an unknown format gives an empty list. Runs on the caller's
	 * connection when given.
	 */
	public ArrayList getMailDetailList(String formatCode, Connection conn) throws RemoteException, ITMException
	{
		return getFormatList("getMailDetailList", conn, "Driver", MAIL_FORMAT_SQL, formatCode);
	}

	/**
	 * Returns the SMS format formatCode (SMS_FORMAT) by position: 0 send to, 1 message text,
	 * 2 format code, 3 description; an unknown format gives an empty list.
	 */
	public ArrayList getSMSDetailList(String formatCode, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		return getFormatList("getSMSDetailList", null, getTransDB(userInfo), "SELECT SEND_TO, MSG_TEXT, FORMAT_CODE, FORMAT_DESCR FROM SMS_FORMAT WHERE FORMAT_CODE = ?", formatCode);
	}

	public String getEmailAddr(String selFieldName, String tableName, String whereFieldName, String whereFieldValue) throws RemoteException, ITMException
	{
		return getEmailAddr(selFieldName, tableName, whereFieldName, whereFieldValue, (Connection) null);
	}

	public String getEmailAddr(String selFieldName, String tableName, String whereFieldName, String whereFieldValue, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		try
		{
			// Only whereFieldValue is bound; the table and column names become part of the SQL
			// text as given.
			return selectValue(null, getTransDB(userInfo), "SELECT " + selFieldName + " FROM " + tableName + " WHERE " + whereFieldName + " = ?", checkNull(whereFieldValue));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getEmailAddr() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns the e-mail address column selFieldName of the row of tableName whose
	 * whereFieldName is whereFieldValue (the names as the caller gives them), "" when there is
	 * none; on the caller's connection when given.
	 */
	public String getEmailAddr(String selFieldName, String tableName, String whereFieldName, String whereFieldValue, Connection conn) throws RemoteException, ITMException
	{
		try
		{
			return selectValue(conn, "Driver", "SELECT " + selFieldName + " FROM " + tableName + " WHERE " + whereFieldName + " = ?", checkNull(whereFieldValue));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getEmailAddr() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	public String getEntityEmailAddr(String entityType, String entityCode, String responsibleFor) throws RemoteException, ITMException
	{
		return getEntityEmailAddr(entityType, entityCode, responsibleFor, (Connection) null);
	}

	public String getEntityEmailAddr(String entityType, String entityCode, String responsibleFor, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		try
		{
			// Contacts without an e-mail are left out by the query and blank ones by joinColumn;
			// the result is "" when none remain.
			return joinColumn(selectColumn(null, getTransDB(userInfo), ENTITY_EMAIL_SQL, checkNull(entityType), checkNull(entityCode), checkNull(responsibleFor)));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getEntityEmailAddr() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns the e-mail addresses (comma separated) of an entity's contacts responsible for
	 * responsibleFor (ENTITY_CONTACT rows of the entity type and code), on the caller's
	 * connection when given.
	 */
	public String getEntityEmailAddr(String entityType, String entityCode, String responsibleFor, Connection conn) throws RemoteException, ITMException
	{
		try
		{
			return joinColumn(selectColumn(conn, "Driver", ENTITY_EMAIL_SQL, checkNull(entityType), checkNull(entityCode), checkNull(responsibleFor)));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getEntityEmailAddr() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns the contacts of an entity (ENTITY_CONTACT rows of entityType and entityCode) as
	 * XML: {@code <Root><Contact><entity_type/><entity_code/><contact_pers/><mobile_no/><email_addr/><resp_for/></Contact>...</Root>}.
	 * mrFlag is not used for the lookup.
	 */
	public String getEntityContactDetails(String entityCode, String mrFlag, String entityType) throws ITMException
	{
		try
		{
			ArrayList<HashMap<String, String>> rows = selectRows(null, "Driver", "SELECT ENTITY_TYPE, ENTITY_CODE, CONTACT_PERS, MOBILE_NO, EMAIL_ADDR, RESP_FOR FROM ENTITY_CONTACT WHERE ENTITY_TYPE = ? AND ENTITY_CODE = ? ORDER BY CONTACT_PERS", checkNull(entityType), checkNull(entityCode));
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n");
			appendRows(xml, "Contact", rows);
			xml.append("</Root>");
			return xml.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getEntityContactDetails() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns a workflow role (WF_ROLE row of roleCode) by position: 0 role type, 1 role entity
	 * (the entity type letter), 2 entity SQL, 3 user id, 4 role expressions (comma separated,
	 * each ending in ':' and its type); an unknown role gives an empty list. On the caller's
	 * connection when given, else on the default one.
	 */
	public ArrayList getRoleInfoList(Connection conn, String roleCode) throws RemoteException, ITMException
	{
		ArrayList<String> roleInfo = new ArrayList<String>();
		try
		{
			HashMap<String, String> row = selectRow(conn, "Driver", "SELECT ROLE_TYPE, ROLE_ENTITY, ENTITY_SQL, USERID, ROLE_EXPR FROM WF_ROLE WHERE ROLE_CODE = ?", checkNull(roleCode));
			// An unknown role gives an empty list, so callers must check the size before reading
			// positions.
			if (row.size() > 0)
			{
				roleInfo.add(checkNull(row.get("ROLE_TYPE")));
				roleInfo.add(checkNull(row.get("ROLE_ENTITY")));
				roleInfo.add(checkNull(row.get("ENTITY_SQL")));
				roleInfo.add(checkNull(row.get("USERID")));
				roleInfo.add(checkNull(row.get("ROLE_EXPR")));
			}
			BaseLogger.log("3", null, null, "DBAccessEJB :getRoleInfoList() role [" + roleCode + "] info [" + roleInfo + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getRoleInfoList() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return roleInfo;
	}

	/**
	 * Returns the entity codes (comma separated) a role stands for in a transaction: the
	 * role's entity SQL (position 2 of roleInfoList) run with, as its parameters in order, the
	 * values in transactionDom of the fields roleExprs names (':' separated); a role without
	 * an entity SQL gives its user id (position 3).
	 */
	public String getRoleEntityCode(String roleExprs, String roleExprTypes, ArrayList<String> roleInfoList, Document transactionDom, UserInfoBean userInfo) throws ITMException
	{
		try
		{
			// Fewer than four positions is read as no role, and "" is returned without a query.
			if (roleInfoList == null || roleInfoList.size() < 4)
			{
				return "";
			}
			String entitySql = checkNull(roleInfoList.get(2));
			if (entitySql.length() == 0)
			{
				// With no entity SQL, the role's user id stands for the role.
				return checkNull(roleInfoList.get(3));
			}
			ArrayList<String> params = new ArrayList<String>();
			// Example: "site_code:cust_code" binds the text of the first <site_code> element, then
			// of the first <cust_code>, as parameters 1 and 2. Blank names are skipped, so "a::b"
			// gives two parameters.
			String[] fieldNames = checkNull(roleExprs).split(":");
			for (int ctr = 0; ctr < fieldNames.length; ctr++)
			{
				String fieldName = checkNull(fieldNames[ctr]);
				if (fieldName.length() == 0)
				{
					continue;
				}
				String value = "";
				if (transactionDom != null)
				{
					// Element names are looked up in lower case. A missing element, or a missing
					// document, binds "" and keeps its place among the parameters.
					NodeList nodes = transactionDom.getElementsByTagName(fieldName.toLowerCase());
					if (nodes.getLength() > 0)
					{
						value = checkNull(nodes.item(0).getTextContent());
					}
				}
				params.add(value);
			}
			// The role's entity SQL is run as stored, and params.toArray() becomes the varargs
			// array itself, one element per placeholder. The results are trimmed and joined with
			// commas, blanks left out.
			String entityCode = joinColumn(selectColumn(null, getTransDB(userInfo), entitySql, params.toArray()));
			BaseLogger.log("3", userInfo, null, "DBAccessEJB :getRoleEntityCode() params " + params + " entity [" + entityCode + "]");
			return entityCode;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getRoleEntityCode() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Stores an SMS format from its JSON (keys send_to, msg_text, format_descr, any case): the
	 * SMS_FORMAT row formatCode is replaced. Returns "Success".
	 */
	public String addSmsFormat(String jsonData, String formatCode, UserInfoBean userInfo) throws ITMException
	{
		try
		{
			// Blank JSON is read as {}, so every column is stored as "".
			JSONObject json = new JSONObject(checkNull(jsonData).length() > 0 ? jsonData : "{}");
			String transDB = getTransDB(userInfo);
			executeUpdate(null, transDB, "DELETE FROM SMS_FORMAT WHERE FORMAT_CODE = ?", checkNull(formatCode));
			// Keys are found without regard to case, and a missing key or JSON null stores "".
			// CHG_TERM is the user's terminal, or "BASE" without one.
			executeUpdate(null, transDB, "INSERT INTO SMS_FORMAT (FORMAT_CODE, FORMAT_DESCR, SEND_TO, MSG_TEXT, CHG_DATE, CHG_USER, CHG_TERM) VALUES (?, ?, ?, ?, ?, ?, ?)",
					checkNull(formatCode), jsonValue(json, "format_descr"), jsonValue(json, "send_to"), jsonValue(json, "msg_text"), new Timestamp(System.currentTimeMillis()), loginCode(userInfo), termId(userInfo));
			return "Success";
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :addSmsFormat() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Stores a mail format from its JSON (keys send_to, copy_to, blind_copy, subject,
	 * body_text, mail_descr, attach_type, attach_object, attach_text, any case): the MAIL_FORMAT
	 * row formatCode is replaced. Returns "Success".
	 */
	public String addEmailFormat(String jsonData, String formatCode, UserInfoBean userInfo) throws ITMException
	{
		try
		{
			JSONObject json = new JSONObject(checkNull(jsonData).length() > 0 ? jsonData : "{}");
			String transDB = getTransDB(userInfo);
			executeUpdate(null, transDB, "DELETE FROM MAIL_FORMAT WHERE FORMAT_CODE = ?", checkNull(formatCode));
			executeUpdate(null, transDB, "INSERT INTO MAIL_FORMAT (FORMAT_CODE, MAIL_DESCR, SEND_TO, COPY_TO, BLIND_COPY, SUBJECT, BODY_TEXT, ATTACH_TYPE, ATTACH_OBJECT, ATTACH_TEXT, CHG_DATE, CHG_USER, CHG_TERM) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					checkNull(formatCode), jsonValue(json, "mail_descr"), jsonValue(json, "send_to"), jsonValue(json, "copy_to"), jsonValue(json, "blind_copy"),
					jsonValue(json, "subject"), jsonValue(json, "body_text"), jsonValue(json, "attach_type"), jsonValue(json, "attach_object"), jsonValue(json, "attach_text"),
					new Timestamp(System.currentTimeMillis()), loginCode(userInfo), termId(userInfo));
			return "Success";
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :addEmailFormat() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	// ---------------------------------------------------------------- large values (BLOB)

	public String getBlob(String query, ArrayList bindVarValues, ArrayList bindVarTypes) throws RemoteException, ITMException
	{
		return getBlob(query, bindVarValues, bindVarTypes, (UserInfoBean) null);
	}

	/**
	 * Runs the caller's query (as given) with its bind values, typed by bindVarTypes ("String",
	 * "int"/"Integer", "double"/"Double", "Date"/"Timestamp"; a value of another type is bound as
	 * a string), and returns the first column of the first row as text (a BLOB read as UTF-8);
	 * "" when there is no row or no value.
	 */
	public String getBlob(String query, ArrayList bindVarValues, ArrayList bindVarTypes, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		String value = "";
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			conn = getConnection(getTransDB(userInfo));
			pstmt = conn.prepareStatement(query);
			bindTyped(pstmt, 1, bindVarValues, bindVarTypes);
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				Object data = rs.getObject(1);
				if (data instanceof Blob)
				{
					Blob blob = (Blob) data;
					// JDBC Blob positions count from 1. The whole Blob is read into memory, with
					// its length cast to int.
					value = new String(blob.getBytes(1, (int) blob.length()), "UTF-8");
				}
				else if (data instanceof byte[])
				{
					value = new String((byte[]) data, "UTF-8");
				}
				else if (data != null)
				{
					// Any other non-null value is read through getString; SQL NULL leaves "".
					value = rs.getString(1);
				}
			}
			BaseLogger.log("3", userInfo, null, "DBAccessEJB :getBlob() query [" + query + "] length [" + value.length() + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getBlob() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			close(rs, pstmt, conn);
		}
		return value;
	}

	/**
	 * Writes a large value on the caller's connection (left open, not committed): query is the
	 * caller's UPDATE (as given) whose first parameter is the value, dataStr (stored as UTF-8
	 * bytes), and whose further parameters are bindVarValues typed as in getBlob. True when a
	 * row was updated.
	 */
	public boolean updateBlob(Connection conn, String query, String dataStr, ArrayList bindVarValues, ArrayList bindVarTypes) throws RemoteException, ITMException
	{
		PreparedStatement pstmt = null;
		try
		{
			pstmt = conn.prepareStatement(query);
			// The data is always parameter 1, so bindVarValues start at position 2: values [a, b]
			// bind at 2 and 3. A null dataStr stores zero bytes, not SQL NULL.
			pstmt.setBytes(1, checkNull(dataStr).getBytes("UTF-8"));
			bindTyped(pstmt, 2, bindVarValues, bindVarTypes);
			int updCnt = pstmt.executeUpdate();
			BaseLogger.log("3", null, null, "DBAccessEJB :updateBlob() query [" + query + "] rows [" + updCnt + "]");
			return updCnt > 0;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :updateBlob() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			// Only the statement is closed here; the caller's connection stays open and
			// uncommitted.
			close(null, pstmt, null);
		}
	}

	public String getXMLTypeStr(String tableName, ArrayList fields, ArrayList values) throws RemoteException, ITMException
	{
		return getXMLTypeStr(tableName, fields, values, "Driver");
	}

	/**
	 * Returns the rows of tableName whose columns fields equal values (parallel lists; no
	 * fields means every row) as XML: {@code <Root><Detail><column>value</column>...</Detail>...</Root>},
	 * column names in lower case. transDB names the connection.
	 */
	public String getXMLTypeStr(String tableName, ArrayList fields, ArrayList values, String transDB) throws RemoteException, ITMException
	{
		try
		{
			StringBuffer sql = new StringBuffer("SELECT * FROM ").append(tableName);
			ArrayList<Object> params = new ArrayList<Object>();
			for (int ctr = 0; fields != null && ctr < fields.size(); ctr++)
			{
				// The first field opens the WHERE and the others are joined by AND; with no
				// fields, every row is returned.
				sql.append(ctr == 0 ? " WHERE " : " AND ").append(fields.get(ctr)).append(" = ?");
				// A field with no value is bound as SQL NULL, and "col = NULL" is never true in
				// SQL. So fields [A, B] with values [1] select no rows.
				params.add(values != null && ctr < values.size() ? values.get(ctr) : null);
			}
			ArrayList<HashMap<String, String>> rows = selectRows(null, transDB, sql.toString(), params.toArray());
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n");
			appendRows(xml, "Detail", rows);
			xml.append("</Root>");
			return xml.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getXMLTypeStr() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns the rows of tableName that whereClause (used as given) selects as XML:
	 * {@code <Root><Detail>...</Detail></Root>}; siteCode, when given and the clause is blank,
	 * selects the rows of that site (SITE_CODE). mrFlag is not used; transDB names the connection.
	 */
	public String getSiteCodeDetails(String siteCode, String mrFlag, String tableName, String whereClause, String transDB) throws ITMException
	{
		try
		{
			StringBuffer sql = new StringBuffer("SELECT * FROM ").append(tableName);
			String condition = checkNull(whereClause);
			ArrayList<HashMap<String, String>> rows = null;
			// whereClause wins over siteCode. With neither, every row of the table is returned.
			if (condition.length() > 0)
			{
				if (!condition.toUpperCase().startsWith("WHERE "))
				{
					sql.append(" WHERE");
				}
				sql.append(" ").append(condition);
				rows = selectRows(null, transDB, sql.toString());
			}
			else if (checkNull(siteCode).length() > 0)
			{
				sql.append(" WHERE SITE_CODE = ?");
				rows = selectRows(null, transDB, sql.toString(), checkNull(siteCode));
			}
			else
			{
				rows = selectRows(null, transDB, sql.toString());
			}
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n");
			appendRows(xml, "Detail", rows);
			xml.append("</Root>");
			return xml.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getSiteCodeDetails() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	// ---------------------------------------------------------------- menu

	/**
	 * Returns the menu entries (ITM2MENU) of an object's window as XML:
	 * {@code <Root><Detail><application/><level_1/>...<level_5/><win_name/><descr/></Detail>...</Root>};
	 * transDB names the connection.
	 */
	public String getItm2menuDetails(String objName, String transDB) throws ITMException
	{
		try
		{
			ArrayList<HashMap<String, String>> rows = selectRows(null, transDB, "SELECT APPLICATION, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, WIN_NAME, DESCR FROM ITM2MENU WHERE WIN_NAME = ? ORDER BY APPLICATION, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5", "w_" + checkNull(objName));
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n");
			appendRows(xml, "Detail", rows);
			xml.append("</Root>");
			return xml.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getItm2menuDetails() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns every object of the menu as XML: {@code <Root><Detail><obj_name/><descr/></Detail>...</Root>}
	 * (distinct ITM2MENU windows without their 'w_' prefix, in name order).
	 */
	public String getObjNameList(String transDB) throws ITMException
	{
		try
		{
			ArrayList<HashMap<String, String>> rows = selectRows(null, transDB, "SELECT WIN_NAME, MAX(DESCR) AS DESCR FROM ITM2MENU WHERE WIN_NAME IS NOT NULL GROUP BY WIN_NAME ORDER BY WIN_NAME");
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n");
			for (HashMap<String, String> row : rows)
			{
				String winName = checkNull(row.get("WIN_NAME"));
				// The prefix test ignores case. MAX(DESCR) in the query keeps one description per
				// window when it sits at several menu positions.
				xml.append("<Detail><obj_name><![CDATA[").append(winName.toLowerCase().startsWith("w_") ? winName.substring(2) : winName).append("]]></obj_name>");
				xml.append("<descr><![CDATA[").append(checkNull(row.get("DESCR"))).append("]]></descr></Detail>\r\n");
			}
			xml.append("</Root>");
			return xml.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getObjNameList() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	public String checkMenuPath(HashMap menuMap) throws RemoteException, ITMException
	{
		return checkMenuPath(menuMap, "Driver");
	}

	/**
	 * Returns the window at the menu position menuMap names (keys APPLICATION, LEVEL_1 ...
	 * LEVEL_5; a missing level is 0), "" when the position is free. transDB names the connection.
	 */
	public String checkMenuPath(HashMap menuMap, String transDB) throws RemoteException, ITMException
	{
		try
		{
			return selectValue(null, transDB, "SELECT WIN_NAME FROM ITM2MENU WHERE APPLICATION = ? AND LEVEL_1 = ? AND LEVEL_2 = ? AND LEVEL_3 = ? AND LEVEL_4 = ? AND LEVEL_5 = ?",
					mapValue(menuMap, "APPLICATION"), menuLevel(menuMap, "LEVEL_1"), menuLevel(menuMap, "LEVEL_2"), menuLevel(menuMap, "LEVEL_3"), menuLevel(menuMap, "LEVEL_4"), menuLevel(menuMap, "LEVEL_5"));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :checkMenuPath() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	public void registerReport(HashMap reportMap) throws RemoteException, ITMException
	{
		registerReport(reportMap, "Driver");
	}

	/**
	 * Registers a report in the menu: the ITM2MENU entry at the position reportMap names (keys
	 * APPLICATION, LEVEL_1 ... LEVEL_5, WIN_NAME, DESCR) is replaced by one for the report's
	 * window. transDB names the connection.
	 */
	public void registerReport(HashMap reportMap, String transDB) throws RemoteException, ITMException
	{
		try
		{
			// The same six position values address both the row deleted and the row inserted, so
			// the new entry takes the old one's place. Missing levels are 0, and a non-numeric
			// level throws before anything is deleted.
			Object[] position = new Object[] { mapValue(reportMap, "APPLICATION"), menuLevel(reportMap, "LEVEL_1"), menuLevel(reportMap, "LEVEL_2"), menuLevel(reportMap, "LEVEL_3"), menuLevel(reportMap, "LEVEL_4"), menuLevel(reportMap, "LEVEL_5") };
			executeUpdate(null, transDB, "DELETE FROM ITM2MENU WHERE APPLICATION = ? AND LEVEL_1 = ? AND LEVEL_2 = ? AND LEVEL_3 = ? AND LEVEL_4 = ? AND LEVEL_5 = ?", position);
			executeUpdate(null, transDB, "INSERT INTO ITM2MENU (APPLICATION, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, WIN_NAME, DESCR) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
					position[0], position[1], position[2], position[3], position[4], position[5], mapValue(reportMap, "WIN_NAME"), mapValue(reportMap, "DESCR"));
			BaseLogger.log("3", null, null, "DBAccessEJB :registerReport() " + reportMap);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :registerReport() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns the applications the user may open (see getApplications) as XML:
	 * {@code <Root><Application><application/><descr/><conn_opt/></Application>...</Root>}.
	 */
	public String getApplicationInfo(String userId, String userLevel, String transDB, String profileId) throws RemoteException, ITMException
	{
		try
		{
			UserInfoBean userInfo = new UserInfoBean();
			userInfo.setLoginCode(checkNull(userId));
			// A UserInfoBean is built so that getApplications uses this transDB and this profile;
			// a given profileId wins over USERS.PROFILE_ID.
			userInfo.setTransDB(checkNull(transDB).length() > 0 ? transDB : "Driver");
			userInfo.setProfileId(checkNull(profileId));
			ArrayList applications = getApplications(userId, userLevel, userInfo);
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n");
			for (int ctr = 0; ctr < applications.size(); ctr++)
			{
				// One query is made per application, each on its own connection. An application
				// without a row gives an empty Application element.
				HashMap<String, String> row = selectRow(null, transDB, "SELECT APPLICATION, DESCR, CONN_OPT FROM APPLICATION WHERE APPLICATION = ?", applications.get(ctr));
				ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				rows.add(row);
				appendRows(xml, "Application", rows);
			}
			xml.append("</Root>");
			return xml.toString();
		}
		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getApplicationInfo() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns the current accounting period (PERIOD.CODE of the period today falls in), "" when
	 * none does.
	 */
	public String getCurrentPeriodCode(UserInfoBean userInfo) throws ITMException
	{
		// BETWEEN includes both ends, so a period ending today still counts. When periods overlap,
		// the first row returned is used.
		return getValue("getCurrentPeriodCode", getTransDB(userInfo), "SELECT CODE FROM PERIOD WHERE ? BETWEEN FR_DATE AND TO_DATE", new java.sql.Date(System.currentTimeMillis()));
	}

	/**
	 * Makes a transaction id for a window (TRANSETUP.TRAN_WINDOW, else taken as the reference
	 * series itself) at a site: the next number of the series for the site's document prefix
	 * (REFSEQ row of REF_SER and REF_PREFIX, created at 1 when missing), as prefix followed by
	 * the number padded to 6 digits. Runs on the caller's connection (left open, not committed).
	 * userId is recorded as CHG_USER.
	 */
	public String generateTranId(String tranWindow, String siteCode, String userId, Connection conn) throws ITMException
	{
		try
		{
			// The window is matched without regard to case. With no TRANSETUP row, the argument
			// itself is taken as the reference series.
			String refSer = selectValue(conn, "Driver", "SELECT REF_SER FROM TRANSETUP WHERE UPPER(TRAN_WINDOW) = UPPER(?)", checkNull(tranWindow));
			if (refSer.length() == 0)
			{
				refSer = checkNull(tranWindow);
			}
			String prefix = selectValue(conn, "Driver", "SELECT DOC_PREFIX FROM SITE WHERE SITE_CODE = ?", checkNull(siteCode));
			// A site with no document prefix uses its site code as the prefix.
			if (prefix.length() == 0)
			{
				prefix = checkNull(siteCode);
			}
			// FOR UPDATE holds the series row until the caller's transaction ends. Another
			// transaction reading it the same way waits, then gets the raised number.
			String seqNo = selectValue(conn, "Driver", "SELECT SEQ_NO FROM REFSEQ WHERE REF_SER = ? AND REF_PREFIX = ? FOR UPDATE", refSer, prefix);
			long nextSeq = 1;
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// With no REFSEQ row yet, the series starts at 1 and the row is created with that
			// number.
			if (seqNo.length() == 0)
			{
				executeUpdate(conn, "Driver", "INSERT INTO REFSEQ (REF_SER, REF_PREFIX, SEQ_NO, CHG_DATE, CHG_USER, CHG_TERM) VALUES (?, ?, ?, ?, ?, ?)", refSer, prefix, String.valueOf(nextSeq), now, checkNull(userId), "BASE");
			}
			else
			{
				// SEQ_NO is kept as text and read back as a number: "41" becomes 42.
				nextSeq = Long.parseLong(seqNo.trim()) + 1;
				executeUpdate(conn, "Driver", "UPDATE REFSEQ SET SEQ_NO = ?, CHG_DATE = ?, CHG_USER = ? WHERE REF_SER = ? AND REF_PREFIX = ?", String.valueOf(nextSeq), now, checkNull(userId), refSer, prefix);
			}
			String number = String.valueOf(nextSeq);
			// The number is left-padded to 6 digits: 42 gives "000042", and with prefix "S01" the
			// id is "S01000042". A number of 7 or more digits is used unpadded, so the id grows
			// longer.
			while (number.length() < 6)
			{
				number = "0" + number;
			}
			String tranId = prefix + number;
			BaseLogger.log("3", null, null, "DBAccessEJB :generateTranId() window [" + tranWindow + "] refSer [" + refSer + "] tranId [" + tranId + "]");
			return tranId;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :generateTranId() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	// ---------------------------------------------------------------- favourites, filters, object detail

	public String getFavouriteData(String userId, String application, String profileId, String userLevel, boolean isMobile, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		// isMobile does not change the result.
		return getFavouriteXml(userId, application, profileId, userLevel, getTransDB(userInfo));
	}

	/**
	 * As the other getFavouriteData, with the user's own profile and level (USERS) and the
	 * default connection; the last argument is the user id.
	 */
	public String getFavouriteData(String objName, String application, String objAttribute, String ctx, boolean isHelp, String userId) throws RemoteException, ITMException
	{
		try
		{
			// The user's USR_LEV and PROFILE_ID are passed on as read; an unknown user passes
			// nulls, which read as blank. objName, objAttribute, ctx and isHelp take no part.
			HashMap<String, String> user = selectRow(null, "Driver", "SELECT USR_LEV, PROFILE_ID FROM USERS WHERE CODE = ?", checkNull(userId));
			return getFavouriteXml(userId, application, user.get("PROFILE_ID"), user.get("USR_LEV"), "Driver");
		}
		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getFavouriteData() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns the objects a user marked favourite (USER_OBJ_FAV) as XML:
	 * {@code <Root><Detail><obj_name/><descr/></Detail>...</Root>}.
	 */
	public String getFavInfo(String userId, String transDB) throws ITMException
	{
		try
		{
			// CONCAT('w_', OBJ_NAME) finds the menu entry of the stored object name. MAX picks one
			// description when the window has several entries.
			ArrayList<HashMap<String, String>> rows = selectRows(null, transDB, "SELECT F.OBJ_NAME, (SELECT MAX(M.DESCR) FROM ITM2MENU M WHERE M.WIN_NAME = CONCAT('w_', F.OBJ_NAME)) AS DESCR FROM USER_OBJ_FAV F WHERE F.USER_ID = ? ORDER BY F.OBJ_NAME", checkNull(userId));
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n");
			appendRows(xml, "Detail", rows);
			xml.append("</Root>");
			return xml.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getFavInfo() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Marks an object favourite for a user (USER_OBJ_FAV); objType and ctx do not take part.
	 * Returns "Success", or "Exists" when it already was.
	 */
	public String insertFavoriteObject(String objName, String objType, String ctx, String userId) throws RemoteException, ITMException
	{
		try
		{
			String exists = selectValue(null, "Driver", "SELECT COUNT(1) FROM USER_OBJ_FAV WHERE OBJ_NAME = ? AND USER_ID = ?", checkNull(objName), checkNull(userId));
			// COUNT comes back as text; anything but "0" means the favourite already exists.
			if (!"0".equals(exists))
			{
				return "Exists";
			}
			// CHG_USER is the user himself and CHG_TERM the constant BASE.
			executeUpdate(null, "Driver", "INSERT INTO USER_OBJ_FAV (OBJ_NAME, USER_ID, CHG_DATE, CHG_USER, CHG_TERM) VALUES (?, ?, ?, ?, 'BASE')", checkNull(objName), checkNull(userId), new Timestamp(System.currentTimeMillis()), checkNull(userId));
			return "Success";
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :insertFavoriteObject() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Removes an object from a user's favourites (USER_OBJ_FAV); the second argument is the
	 * user id, the third does not take part. Returns "Success".
	 */
	public String removeFavoriteObject(String objName, String userId, String ctx) throws RemoteException, ITMException
	{
		try
		{
			executeUpdate(null, "Driver", "DELETE FROM USER_OBJ_FAV WHERE OBJ_NAME = ? AND USER_ID = ?", checkNull(objName), checkNull(userId));
			return "Success";
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :removeFavoriteObject() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	public String getUserInfoString(String objName, String userId, String profileId, String userLevel, String langCode, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		// langCode takes no part.
		return getUserInfoString(objName, userId, profileId, userLevel, userInfo);
	}

	/**
	 * Returns a user's saved filters of an object (USER_FILTER_SETTING rows of the user and
	 * window 'w_' + objName, in FILTER_POS order) as ITMFilterModel reads them:
	 * {@code <Root><filter default_opt=".."><name>..</name><expr><![CDATA[..]]></expr></filter>...</Root>}.
	 */
	public String getUserInfoString(String objName, String userId, String profileId, String userLevel, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		try
		{
			ArrayList<HashMap<String, String>> rows = selectRows(null, getTransDB(userInfo), "SELECT FILTER_NAME, DEFAULT_OPT, FILTER_STR FROM USER_FILTER_SETTING WHERE USER_ID = ? AND WIN_NAME = ? ORDER BY FILTER_POS", checkNull(userId), "w_" + checkNull(objName));
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n");
			for (HashMap<String, String> row : rows)
			{
				// default_opt is escaped for the attribute; the name and expression go into CDATA.
				xml.append("<filter default_opt=\"").append(escapeAttr(checkNull(row.get("DEFAULT_OPT")))).append("\">");
				xml.append("<name><![CDATA[").append(checkNull(row.get("FILTER_NAME"))).append("]]></name>");
				xml.append("<expr><![CDATA[").append(checkNull(row.get("FILTER_STR"))).append("]]></expr></filter>\r\n");
			}
			xml.append("</Root>");
			return xml.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getUserInfoString() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns a user's quick filters of an object (OBJ_SMART_FILTER rows of the object and user)
	 * as XML: {@code <Root><Detail><filter_name/><filter_values/></Detail>...</Root>}.
	 */
	public String getQuickFltrDtl(String objName, String userId) throws ITMException
	{
		try
		{
			ArrayList<HashMap<String, String>> rows = selectRows(null, "Driver", "SELECT FILTER_NAME, FILTER_VALUES FROM OBJ_SMART_FILTER WHERE OBJ_NAME = ? AND USER_ID = ? ORDER BY FILTER_NAME", checkNull(objName), checkNull(userId));
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n");
			appendRows(xml, "Detail", rows);
			xml.append("</Root>");
			return xml.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getQuickFltrDtl() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns what the editor needs to know of an object as XML: {@code <Root><OBJ_DETAIL>}
	 * the object's settings (its TRANSETUP row), {@code </OBJ_DETAIL><FORMS><FORM>}title,
	 * form_no, form_name, form_type and scr_flag of each form{@code </FORM></FORMS><RIGHTS>}the
	 * signed-in user's rights{@code </RIGHTS><PAGE_CONTEXT/><META_DATA/><OBJ_TYPE/></Root>}.
	 */
	public String getObjDetail(String objName, String pageContext, String metaDataFileName, UserInfoBean userInfo, String objType) throws RemoteException, ITMException
	{
		try
		{
			String transDB = getTransDB(userInfo);
			// getObjDetailMap opens its own connection, and its null values come out as empty
			// elements.
			HashMap objDetailMap = getObjDetailMap(objName, transDB);
			ArrayList<HashMap<String, String>> forms = selectRows(null, transDB, "SELECT TITLE, FORM_NO, FORM_NAME, FORM_TYPE, SCR_FLAG FROM OBJ_FORMS WHERE WIN_NAME = ? ORDER BY LENGTH(FORM_NO), FORM_NO", "w_" + checkNull(objName));
			// Without user info RIGHTS is empty; with level 0 it is "*".
			String rights = userInfo == null ? "" : getRights(objName, userInfo.getProfileId(), userInfo.getUserLevel(), transDB);
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root><OBJ_DETAIL>");
			appendColumns(xml, objDetailMap);
			xml.append("</OBJ_DETAIL>\r\n<FORMS>\r\n");
			appendRows(xml, "FORM", forms);
			xml.append("</FORMS>\r\n<RIGHTS><![CDATA[").append(rights).append("]]></RIGHTS>");
			xml.append("<PAGE_CONTEXT><![CDATA[").append(checkNull(pageContext)).append("]]></PAGE_CONTEXT>");
			xml.append("<META_DATA><![CDATA[").append(checkNull(metaDataFileName)).append("]]></META_DATA>");
			xml.append("<OBJ_TYPE><![CDATA[").append(checkNull(objType)).append("]]></OBJ_TYPE></Root>");
			return xml.toString();
		}
		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getObjDetail() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Saves the column order of a table (grid) for the signed-in user: the JSON's obj_name,
	 * form_no and columns (an array of column names, or a comma separated string) replace the
	 * user's OBJ_COLUMN_ORDER row of that object and form. Returns {"status":"success"}.
	 */
	public String applyReorderTableColumnProperties(JSONObject jsonObject, UserInfoBean userInfo) throws ITMException
	{
		try
		{
			String objName = jsonValue(jsonObject, "obj_name");
			String formNo = jsonValue(jsonObject, "form_no");
			String columns = "";
			// columns may be an array of names, an array of objects whose name key is taken, or a
			// single value used as its text. Example: ["A", {"name": "B"}] gives "A,B".
			Object columnData = jsonObject.opt(findKey(jsonObject, "columns"));
			if (columnData instanceof JSONArray)
			{
				JSONArray columnArray = (JSONArray) columnData;
				StringBuffer columnBuff = new StringBuffer();
				for (int ctr = 0; ctr < columnArray.length(); ctr++)
				{
					Object column = columnArray.get(ctr);
					if (column instanceof JSONObject)
					{
						column = jsonValue((JSONObject) column, "name");
					}
					columnBuff.append(ctr > 0 ? "," : "").append(column);
				}
				columns = columnBuff.toString();
			}
			else if (columnData != null)
			{
				columns = columnData.toString();
			}
			String userId = loginCode(userInfo);
			String transDB = getTransDB(userInfo);
			// The user's previous order for the object and form is deleted before the new one is
			// inserted.
			executeUpdate(null, transDB, "DELETE FROM OBJ_COLUMN_ORDER WHERE USER_ID = ? AND OBJ_NAME = ? AND FORM_NO = ?", userId, objName, formNo);
			executeUpdate(null, transDB, "INSERT INTO OBJ_COLUMN_ORDER (USER_ID, OBJ_NAME, FORM_NO, COLUMN_ORDER, CHG_DATE, CHG_USER, CHG_TERM) VALUES (?, ?, ?, ?, ?, ?, ?)",
					userId, objName, formNo, columns, new Timestamp(System.currentTimeMillis()), userId, termId(userInfo));
			JSONObject result = new JSONObject();
			result.put("status", "success");
			return result.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :applyReorderTableColumnProperties() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	// ---------------------------------------------------------------- comments, reasons

	/**
	 * Returns the comments on a transaction (COMMENTS rows of the reference series and id,
	 * newest first) as XML: {@code <Root><Comment><comment_id/><comm_text/><chg_date/><chg_user/><name/></Comment>...</Root>};
	 * name is the commenting employee's, else the user's.
	 */
	public String getComments(String refSer, String tranId, UserInfoBean userInfo) throws ITMException
	{
		try
		{
			ArrayList<HashMap<String, String>> rows = selectRows(null, getTransDB(userInfo),
					"SELECT C.COMMENT_ID, C.COMM_TEXT, C.CHG_DATE, C.CHG_USER, COALESCE(CONCAT(E.EMP_FNAME, ' ', E.EMP_LNAME), U.NAME) AS NAME"
					+ " FROM COMMENTS C LEFT OUTER JOIN EMPLOYEE E ON E.EMP_CODE = C.CHG_USER LEFT OUTER JOIN USERS U ON U.CODE = C.CHG_USER"
					+ " WHERE C.REF_SER = ? AND C.REF_ID = ? ORDER BY C.CHG_DATE DESC", checkNull(refSer), checkNull(tranId));
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n");
			appendRows(xml, "Comment", rows);
			xml.append("</Root>");
			return xml.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getComments() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Adds a comment on a transaction (COMMENTS row of refSer and tranId by userCode) and returns
	 * the transaction's comments as getComments writes them. objName does not take part.
	 */
	public String addComments(String objName, String refSer, String tranId, String comment, String userCode, UserInfoBean userInfo) throws ITMException, SQLException
	{
		try
		{
			String transDB = getTransDB(userInfo);
			// The comment id is the current time in milliseconds, as text.
			String commentId = String.valueOf(System.currentTimeMillis());
			// Line numbers run per series and transaction, starting at 1.
			String lineNo = selectValue(null, transDB, "SELECT COALESCE(MAX(LINE_NO), 0) + 1 FROM COMMENTS WHERE REF_SER = ? AND REF_ID = ?", checkNull(refSer), checkNull(tranId));
			executeUpdate(null, transDB, "INSERT INTO COMMENTS (COMMENT_ID, REF_SER, REF_ID, COMM_TEXT, CHG_DATE, CHG_USER, CHG_TERM, LINE_NO) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
					commentId, checkNull(refSer), checkNull(tranId), checkNull(comment), new Timestamp(System.currentTimeMillis()), checkNull(userCode), termId(userInfo), Integer.valueOf(lineNo));
			// The list is read after the insert, so it includes the new comment.
			return getComments(refSer, tranId, userInfo);
		}
		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :addComments() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Writes the number of comments on a transaction into its row: COMMENTS_CNT of the object's
	 * table (TRANSETUP.TABLE_NAME) where TRAN_ID_COL is tranId, on the caller's connection.
	 * siteCode does not take part.
	 */
	public void updateCountOfComments(String objName, String tranId, String siteCode, Connection conn, UserInfoBean userInfo) throws ITMException
	{
		try
		{
			// When conn is given, both queries and the update run on it, and it is left open and
			// not committed. transDB is used only without one.
			HashMap<String, String> setup = selectRow(conn, getTransDB(userInfo), "SELECT REF_SER, TABLE_NAME, TRAN_ID_COL FROM TRANSETUP WHERE TRAN_WINDOW = ?", "w_" + checkNull(objName));
			String tableName = checkNull(setup.get("TABLE_NAME"));
			String tranIdCol = checkNull(setup.get("TRAN_ID_COL"));
			if (tableName.length() == 0 || tranIdCol.length() == 0)
			{
				// An object without a table or id column in TRANSETUP is left alone, with no
				// error.
				return;
			}
			// Comments are counted by the object's REF_SER, which is read from TRANSETUP rather
			// than passed in.
			String count = selectValue(conn, getTransDB(userInfo), "SELECT COUNT(1) FROM COMMENTS WHERE REF_SER = ? AND REF_ID = ?", checkNull(setup.get("REF_SER")), checkNull(tranId));
			executeUpdate(conn, getTransDB(userInfo), "UPDATE " + tableName + " SET COMMENTS_CNT = ? WHERE " + tranIdCol + " = ?", Integer.valueOf(count), checkNull(tranId));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :updateCountOfComments() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns the reasons a workflow of an object may give (GENCODES rows of FLD_NAME
	 * 'REAS_CODE' and MOD_NAME 'W_' + the object name in upper case) as XML:
	 * {@code <Root><Detail><fld_value/><descr/></Detail>...</Root>}.
	 */
	public String getReasCodeList(String objName, UserInfoBean userInfo) throws ITMException
	{
		try
		{
			// MOD_NAME is 'W_' plus the object name, all in upper case: "sorder" looks up
			// "W_SORDER".
			ArrayList<HashMap<String, String>> rows = selectRows(null, getTransDB(userInfo), "SELECT FLD_VALUE, DESCR FROM GENCODES WHERE FLD_NAME = 'REAS_CODE' AND MOD_NAME = ? ORDER BY FLD_VALUE", ("W_" + checkNull(objName)).toUpperCase());
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n");
			appendRows(xml, "Detail", rows);
			xml.append("</Root>");
			return xml.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getReasCodeList() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	// ---------------------------------------------------------------- printing

	public String getMaxReprintCount(String objName, String argXML, String userInfoStr) throws ITMException
	{
		return getMaxReprintCount(objName, argXML, userInfoStr, "");
	}

	/**
	 * Returns how many times a report of an object was printed for a document (the
	 * REPORT_PRINT_LOG rows of objName and argXML, the report's arguments), as a number string.
	 * A reprint control SQL given by the caller is run instead (as given) and its first column
	 * returned ("0" when it gives nothing).
	 */
	public String getMaxReprintCount(String objName, String argXML, String userInfoStr, String reprintCntrlSQL) throws ITMException
	{
		try
		{
			String transDB = getTransDB(toUserInfo(userInfoStr));
			String count = "";
			if (checkNull(reprintCntrlSQL).length() > 0)
			{
				// The caller's SQL runs with no parameters, and the first column of its first row
				// is the count.
				count = selectValue(null, transDB, reprintCntrlSQL);
			}
			else
			{
				count = selectValue(null, transDB, "SELECT COUNT(1) FROM REPORT_PRINT_LOG WHERE OBJ_NAME = ? AND ARG_XML = ?", checkNull(objName), checkNull(argXML));
			}
			// A blank result reads as "0".
			return count.length() > 0 ? count : "0";
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getMaxReprintCount() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Records a print of a report of an object (REPORT_PRINT_LOG: argXML the document's report
	 * arguments, P a first print, R when rePrint is Y) and returns the status as XML:
	 * {@code <Root><print_status>P|R</print_status><print_count>n</print_count></Root>}.
	 * isConfirmReprint, the reprint control SQL and the user level do not change the record.
	 */
	public String getPrintStatus(String docNo, String objName, String argXML, String userId, String termId, String rePrint, String profileId, String reprintCntrlSQL, boolean isConfirmReprint, String userLevel, String transDB, UserInfoBean userInfo) throws ITMException
	{
		// docNo is stored as the remarks, and prints are counted by objName and argXML. rePrint Y,
		// in any case, records R; anything else records P.
		return logPrint(objName, argXML, userId, termId, profileId, "Y".equalsIgnoreCase(checkNull(rePrint)) ? "R" : "P", docNo, transDB);
	}

	/**
	 * Records a print of a report of objName for document docNo (see the 12 argument form);
	 * the other arguments do not take part.
	 */
	public String getPrintStatus(String docNo, String ctx, String objName, String formNo, String objType, String siteCode, String field, String field1) throws ITMException
	{
		// docNo is stored as ARG_XML and ctx as the remarks, so the count is by objName and docNo.
		return logPrint(objName, docNo, "", "", "", "P", ctx, "Driver");
	}

	/**
	 * Records a print of a report of objName for document docNo by userId, with remarks.
	 */
	public String getPrintStatus(String objName, String docNo, String ctx, String objAttribute, String objType, String griString, String siteCode, String userId, String remarks) throws ITMException
	{
		// docNo is stored as ARG_XML and remarks as the remarks, with no terminal or profile.
		return logPrint(objName, docNo, userId, "", "", "P", remarks, "Driver");
	}

	/**
	 * Returns whether printing a report of an object for a document is a reprint, as XML:
	 * {@code <Root><reprint_status>P|R</reprint_status><print_count>n</print_count></Root>}:
	 * R when the document was printed before (see getMaxReprintCount, with the caller's reprint
	 * control SQL), else P.
	 */
	public String getReprintStatus(String docNo, String objName, String argXML, String userId, String termId, String rePrint, String profileId, String reprintCntrlSQL, boolean isConfirmReprint, String userLevel, UserInfoBean userInfo) throws ITMException
	{
		// userInfo goes through its string form because getMaxReprintCount takes the user info as
		// a string. Without user info, the default connection is used.
		String count = getMaxReprintCount(objName, argXML, userInfo == null ? "" : userInfo.toString(), reprintCntrlSQL);
		boolean isPrinted = false;
		try
		{
			// The count is parsed as a number, so "3" and "3.0" both count as printed; text that
			// is not a number gives P.
			isPrinted = Double.parseDouble(count) > 0;
		}
		catch (NumberFormatException ne)
		{
			isPrinted = false;
		}
		return "<?xml version=\"1.0\"?>\r\n<Root><reprint_status>" + (isPrinted ? "R" : "P") + "</reprint_status><print_count>" + count + "</print_count></Root>";
	}

	// ---------------------------------------------------------------- drafts

	/**
	 * Saves a draft of a transaction for a user (OBJ_DRAFT row userId, objName, seqNo; seqNo 0
	 * or less adds a new line numbered after the user's last): validity, read flag, the draft
	 * XML, a description and a type. Returns the line number.
	 */
	public String saveDraftObject(String userId, String objName, int seqNo, Date validFrom, Date validTo, char read, String xmlValue, String descr, String type) throws RemoteException, ITMException
	{
		try
		{
			int lineNo = seqNo;
			// A seqNo of 0 or less asks for a new line: the user's highest line for the object
			// plus 1, or 1 for the first.
			if (lineNo <= 0)
			{
				lineNo = Integer.parseInt(selectValue(null, "Driver", "SELECT COALESCE(MAX(LINE_NO), 0) + 1 FROM OBJ_DRAFT WHERE USER_ID = ? AND OBJ_NAME = ?", checkNull(userId), checkNull(objName)));
			}
			// Deleting first lets a given seqNo overwrite its line; for a new line there is
			// nothing to delete.
			executeUpdate(null, "Driver", "DELETE FROM OBJ_DRAFT WHERE USER_ID = ? AND OBJ_NAME = ? AND LINE_NO = ?", checkNull(userId), checkNull(objName), Integer.valueOf(lineNo));
			// read is stored as one-character text, and null dates store SQL NULL.
			executeUpdate(null, "Driver", "INSERT INTO OBJ_DRAFT (USER_ID, OBJ_NAME, LINE_NO, DRAFT_DESCR, VALID_FROM, VALID_TO, READ_FLAG, DRAFT_XML, DRAFT_TYPE, CHG_DATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					checkNull(userId), checkNull(objName), Integer.valueOf(lineNo), checkNull(descr), validFrom, validTo, String.valueOf(read), checkNull(xmlValue), checkNull(type), new Timestamp(System.currentTimeMillis()));
			return String.valueOf(lineNo);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :saveDraftObject() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns a user's drafts (OBJ_DRAFT; of type type and object objName when given) as XML:
	 * {@code <Root><Draft><obj_name/><line_no/><draft_descr/><valid_from/><valid_to/><read_flag/><draft_type/><chg_date/></Draft>...</Root>}.
	 */
	public String getAllDraftInfoString(String userId, String type, String objName) throws RemoteException, ITMException
	{
		try
		{
			// Each optional filter is bound twice. When blank it is bound as null, which makes "?
			// IS NULL" true and drops the filter out; otherwise it is bound as the value to match.
			ArrayList<HashMap<String, String>> rows = selectRows(null, "Driver", "SELECT OBJ_NAME, LINE_NO, DRAFT_DESCR, VALID_FROM, VALID_TO, READ_FLAG, DRAFT_TYPE, CHG_DATE FROM OBJ_DRAFT"
					+ " WHERE USER_ID = ? AND (? IS NULL OR DRAFT_TYPE = ?) AND (? IS NULL OR OBJ_NAME = ?) ORDER BY OBJ_NAME, LINE_NO",
					checkNull(userId), blankToNull(type), blankToNull(type), blankToNull(objName), blankToNull(objName));
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n");
			appendRows(xml, "Draft", rows);
			xml.append("</Root>");
			return xml.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getAllDraftInfoString() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns the XML of a user's draft (OBJ_DRAFT.DRAFT_XML of userId, objName, lineNo), ""
	 * when there is none; the user info string's transaction database is used.
	 */
	public String getDraftEditXml(String userId, String objName, int lineNo, String userInfoStr) throws RemoteException, ITMException
	{
		return getValue("getDraftEditXml", getTransDB(toUserInfo(userInfoStr)), "SELECT DRAFT_XML FROM OBJ_DRAFT WHERE USER_ID = ? AND OBJ_NAME = ? AND LINE_NO = ?", checkNull(userId), checkNull(objName), Integer.valueOf(lineNo));
	}

	/**
	 * Returns the XSL file that shows a user's draft: xsl when given, else the object's, for
	 * form ctx: objName + ctx + ".xsl" (the draft must exist; "" when it does not).
	 */
	public String getDraftXSLFName(String userId, String objName, int lineNo, String xsl, String ctx) throws RemoteException, ITMException
	{
		String exists = getValue("getDraftXSLFName", null, "SELECT COUNT(1) FROM OBJ_DRAFT WHERE USER_ID = ? AND OBJ_NAME = ? AND LINE_NO = ?", checkNull(userId), checkNull(objName), Integer.valueOf(lineNo));
		// COUNT text "0" means there is no such draft; the XSL name is given only for an existing
		// draft.
		if ("0".equals(exists))
		{
			return "";
		}
		if (checkNull(xsl).length() > 0)
		{
			return checkNull(xsl);
		}
		// Example: objName "abc" and ctx "2" give "abc2.xsl".
		return checkNull(objName) + checkNull(ctx) + ".xsl";
	}

	/**
	 * Deletes a user's drafts of an object (OBJ_DRAFT); true when any was deleted.
	 */
	public boolean deleteDraftObject(String userId, String objName) throws RemoteException, ITMException
	{
		try
		{
			return executeUpdate(null, "Driver", "DELETE FROM OBJ_DRAFT WHERE USER_ID = ? AND OBJ_NAME = ?", checkNull(userId), checkNull(objName)) > 0;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :deleteDraftObject() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	// ---------------------------------------------------------------- process audit

	/**
	 * Records a step of a process (PROCESS_AUDIT row of objName and tranId with the next
	 * sequence number: audit type, continuation, object context). Returns the sequence number.
	 */
	public String processAudit(String objName, String tranId, String type, String contg, String ctx) throws RemoteException, ITMException
	{
		try
		{
			// The first record of an object and transaction gets 1.
			String seqNo = selectValue(null, "Driver", "SELECT COALESCE(MAX(SEQ_NO), 0) + 1 FROM PROCESS_AUDIT WHERE OBJ_NAME = ? AND TRAN_ID = ?", checkNull(objName), checkNull(tranId));
			executeUpdate(null, "Driver", "INSERT INTO PROCESS_AUDIT (OBJ_NAME, TRAN_ID, SEQ_NO, AUDIT_TYPE, CONTG, OBJ_CONTEXT, CHG_DATE) VALUES (?, ?, ?, ?, ?, ?, ?)",
					checkNull(objName), checkNull(tranId), Integer.valueOf(seqNo), checkNull(type), checkNull(contg), checkNull(ctx), new Timestamp(System.currentTimeMillis()));
			return seqNo;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :processAudit() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns how many process audit records a page shows: the system parameter
	 * AUDIT_PROC_DISP_REC (SYSPARM), 10 when it is not set.
	 */
	public int getRecProcessAudit(String userInfoStr) throws ITMException
	{
		String value = getValue("getRecProcessAudit", getTransDB(toUserInfo(userInfoStr)), "SELECT VAR_VALUE FROM SYSPARM WHERE VAR_NAME = ?", "AUDIT_PROC_DISP_REC");
		try
		{
			// The value is trimmed first. Unset, blank, or not a whole number gives 10.
			return value.length() > 0 ? Integer.parseInt(value.trim()) : 10;
		}
		catch (NumberFormatException ne)
		{
			return 10;
		}
	}

	/**
	 * Returns the latest dispRec process audit records of an object (PROCESS_AUDIT, newest
	 * first) as XML: {@code <Root><Detail><tran_id/><seq_no/><audit_type/><contg/><obj_context/><chg_date/></Detail>...</Root>};
	 * "" when there are none.
	 */
	public String getProcessAuditDetail(String objName, int dispRec, String userInfoStr) throws ITMException
	{
		try
		{
			ArrayList<HashMap<String, String>> rows = selectRows(null, getTransDB(toUserInfo(userInfoStr)), "SELECT TRAN_ID, SEQ_NO, AUDIT_TYPE, CONTG, OBJ_CONTEXT, CHG_DATE FROM PROCESS_AUDIT WHERE OBJ_NAME = ? ORDER BY CHG_DATE DESC, SEQ_NO DESC", checkNull(objName));
			// No record gives "" rather than an empty Root.
			if (rows.size() == 0)
			{
				return "";
			}
			// All rows are read and the oldest are cut off here: 25 records with dispRec 10 keep
			// the 10 newest. A dispRec of 0 or less keeps all.
			while (dispRec > 0 && rows.size() > dispRec)
			{
				rows.remove(rows.size() - 1);
			}
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n");
			appendRows(xml, "Detail", rows);
			xml.append("</Root>");
			return xml.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getProcessAuditDetail() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	// ---------------------------------------------------------------- logs

	/**
	 * Returns a user's activity log (the file EventLogInfoBean writes,
	 * JBOSSHOME/server/default/UserActivity/fileName, else <user>_<date>.txt) wrapped as XML:
	 * {@code <?xml?><ROOT>activity entries</ROOT>}; a missing file gives an empty ROOT.
	 */
	public String getUserLog(UserInfoBean userInfo, String fileName, String date) throws ITMException
	{
		try
		{
			File logFile = getUserLogFile(userInfo, fileName, date);
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<ROOT>");
			if (logFile.exists())
			{
				// The file's bytes are read as UTF-8 and put in as they are, not in CDATA, so its
				// entries become child markup of ROOT.
				xml.append(new String(Files.readAllBytes(logFile.toPath()), "UTF-8"));
			}
			xml.append("</ROOT>");
			return xml.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getUserLog() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Deletes a user's activity log file (see getUserLog).
	 */
	public void clearUserLog(UserInfoBean userInfo, String fileName, String date) throws ITMException
	{
		File logFile = getUserLogFile(userInfo, fileName, date);
		// A missing file is not an error; it is logged with deleted false.
		boolean isDeleted = logFile.exists() && logFile.delete();
		BaseLogger.log("3", userInfo, null, "DBAccessEJB :clearUserLog() file [" + logFile + "] deleted [" + isDeleted + "]");
	}

	/**
	 * Records the status of a monitored server (SERVER_STATUS_LOG) and returns "Success".
	 */
	public String insertStatusLog(String serverId, String serverIp, String serverType, String serverName, String clientIp, String requestTime, String responseStatus, String logFileName, String userName, String exceptionMessage, String machineName) throws ITMException, RemoteException
	{
		try
		{
			// The exception message is cut to its first 4000 characters, so a message of 5000
			// keeps 4000.
			executeUpdate(null, "Driver", "INSERT INTO SERVER_STATUS_LOG (SERVER_ID, SERVER_IP, SERVER_TYPE, SERVER_NAME, CLIENT_IP, REQUEST_TIME, RESPONSE_STATUS, LOG_FILE_NAME, USER_NAME, EXCEPTION_MSG, MACHINE_NAME, CHG_DATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					checkNull(serverId), checkNull(serverIp), checkNull(serverType), checkNull(serverName), checkNull(clientIp), checkNull(requestTime), checkNull(responseStatus),
					checkNull(logFileName), checkNull(userName), truncate(checkNull(exceptionMessage), 4000), checkNull(machineName), new Timestamp(System.currentTimeMillis()));
			return "Success";
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :insertStatusLog() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Stores the GPS track a device sends (GPS_TRACK row: device, the track data as sent, its
	 * source) and returns "Success".
	 */
	public String storeGpsTrackRecord(String trackData, String deviceId, String updateSource) throws ITMException
	{
		try
		{
			executeUpdate(null, "Driver", "INSERT INTO GPS_TRACK (DEVICE_ID, TRACK_DATA, UPDATE_SOURCE, CHG_DATE) VALUES (?, ?, ?, ?)",
					checkNull(deviceId), checkNull(trackData), checkNull(updateSource), new Timestamp(System.currentTimeMillis()));
			return "Success";
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :storeGpsTrackRecord() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Records a survey answer about an application (APP_SURVEY_FEEDBACK) and returns "Success".
	 */
	public String getUserFeedbackOnAppsurvey(String applicationId, String firstName, String mobileNumber, String scoreData, String recommend, String comments) throws BaseException, Exception
	{
		try
		{
			executeUpdate(null, "Driver", "INSERT INTO APP_SURVEY_FEEDBACK (APPLICATION, FIRST_NAME, MOBILE_NO, SCORE_DATA, RECOMMEND, COMMENTS, CHG_DATE) VALUES (?, ?, ?, ?, ?, ?, ?)",
					checkNull(applicationId), checkNull(firstName), checkNull(mobileNumber), checkNull(scoreData), checkNull(recommend), checkNull(comments), new Timestamp(System.currentTimeMillis()));
			return "Success";
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getUserFeedbackOnAppsurvey() :==>\n" + e.getMessage());
			throw new BaseException(e);
		}
	}

	/**
	 * Queues a request for background processing (ITM_EXSERVICE_LOG row with a new id, status
	 * processStatus) and returns the id.
	 */
	public String createExtServiceLog(String objName, String objCode, String applId, String userId, String locale, String action, String processStatus, UserInfoBean userInfo) throws ITMException
	{
		try
		{
			// The id is the time in milliseconds followed by a random number from 0 to 999, as
			// text, so its length varies. A random part of 7 adds one digit; 700 adds three.
			String logId = String.valueOf(System.currentTimeMillis()) + (int) (Math.random() * 1000);
			executeUpdate(null, getTransDB(userInfo), "INSERT INTO ITM_EXSERVICE_LOG (LOG_ID, OBJ_NAME, OBJ_CODE, APPLICATION, USER_ID, USER_LOCALE, ACTION, PROCESS_STATUS, CHG_DATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
					logId, checkNull(objName), checkNull(objCode), checkNull(applId), checkNull(userId), checkNull(locale), checkNull(action), checkNull(processStatus), new Timestamp(System.currentTimeMillis()));
			return logId;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :createExtServiceLog() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	// ---------------------------------------------------------------- follow-up actions

	/**
	 * Returns the follow-up actions of an object (OBJ_FOLLOWUP_ACT, in line order) as XML:
	 * {@code <Root><Detail><obj_name/><line_no/><action_id/><action_type/><action_info/><conditional_expression/><conditional_input/><view_mode/></Detail>...</Root>}.
	 */
	public String getFollowUpActionResp(String objName, String transDB) throws ITMException
	{
		try
		{
			ArrayList<HashMap<String, String>> rows = selectRows(null, transDB, "SELECT OBJ_NAME, LINE_NO, ACTION_ID, ACTION_TYPE, ACTION_INFO, CONDITIONAL_EXPRESSION, CONDITIONAL_INPUT, VIEW_MODE FROM OBJ_FOLLOWUP_ACT WHERE OBJ_NAME = ? ORDER BY LINE_NO", checkNull(objName));
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n");
			appendRows(xml, "Detail", rows);
			xml.append("</Root>");
			return xml.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getFollowUpActionResp() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Adds or replaces a follow-up action of an object (OBJ_FOLLOWUP_ACT row objName, lineNo;
	 * a blank lineNo adds after the last line).
	 */
	public void addFollowUpAction(String objName, String lineNo, String actionId, String actionType, String actionInfo, String condExpr, String condInput, String viewMode, UserInfoBean userInfo) throws ITMException
	{
		try
		{
			String transDB = getTransDB(userInfo);
			String line = checkNull(lineNo);
			// A blank lineNo takes the object's next line, or 1 for the first.
			if (line.length() == 0)
			{
				line = selectValue(null, transDB, "SELECT COALESCE(MAX(LINE_NO), 0) + 1 FROM OBJ_FOLLOWUP_ACT WHERE OBJ_NAME = ?", checkNull(objName));
			}
			// A line number that is not a whole number throws before anything is deleted. The
			// delete lets a given line replace the old one.
			executeUpdate(null, transDB, "DELETE FROM OBJ_FOLLOWUP_ACT WHERE OBJ_NAME = ? AND LINE_NO = ?", checkNull(objName), Integer.valueOf(line.trim()));
			executeUpdate(null, transDB, "INSERT INTO OBJ_FOLLOWUP_ACT (OBJ_NAME, LINE_NO, ACTION_ID, ACTION_TYPE, ACTION_INFO, CONDITIONAL_EXPRESSION, CONDITIONAL_INPUT, VIEW_MODE, CHG_DATE, CHG_USER, CHG_TERM) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					checkNull(objName), Integer.valueOf(line.trim()), checkNull(actionId), checkNull(actionType), checkNull(actionInfo), checkNull(condExpr), checkNull(condInput), checkNull(viewMode),
					new Timestamp(System.currentTimeMillis()), loginCode(userInfo), termId(userInfo));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :addFollowUpAction() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Deletes a follow-up action of an object (OBJ_FOLLOWUP_ACT row objName, lineNo, of
	 * actionType when given).
	 */
	public void deleteFollowUpAction(String objName, String lineNo, String actionType, String transDB) throws ITMException
	{
		try
		{
			// A blank lineNo throws NumberFormatException. A blank actionType is bound as null, so
			// the line is deleted whatever its type.
			executeUpdate(null, transDB, "DELETE FROM OBJ_FOLLOWUP_ACT WHERE OBJ_NAME = ? AND LINE_NO = ? AND (? IS NULL OR ACTION_TYPE = ?)",
					checkNull(objName), Integer.valueOf(checkNull(lineNo)), blankToNull(actionType), blankToNull(actionType));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :deleteFollowUpAction() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	// ---------------------------------------------------------------- attachments and signatures

	/**
	 * Returns the document attached to a transaction: DOC_TRANSACTION_LINK.DOC_ID of the
	 * object's reference series (TRANSETUP.REF_SER) and the transaction id; "" when none.
	 */
	public String getDocTransactionLinkDocId(String objName, String tranId, UserInfoBean userInfo) throws ITMException
	{
		try
		{
			String transDB = getTransDB(userInfo);
			String refSer = selectValue(null, transDB, "SELECT REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = ?", "w_" + checkNull(objName));
			// Only the first linked document is returned; the result is "" when the object has no
			// series or nothing is linked.
			return selectValue(null, transDB, "SELECT DOC_ID FROM DOC_TRANSACTION_LINK WHERE REF_SER = ? AND REF_ID = ?", refSer, checkNull(tranId));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getDocTransactionLinkDocId() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Tells whether attachment settings are defined for an object (OBJ_ATTACH_CONFIG rows);
	 * transDB names the connection.
	 */
	public boolean isAttachConfig(String objName, String transDB) throws ITMException
	{
		// COUNT comes back as text; any value but "0" means settings exist.
		return !"0".equals(getValue("isAttachConfig", transDB, "SELECT COUNT(1) FROM OBJ_ATTACH_CONFIG WHERE OBJ_NAME = ?", checkNull(objName)));
	}

	/**
	 * Returns the attachment settings of an object with the documents attached to the
	 * transaction, as XML for E12Attachments.xsl:
	 * {@code <Root><obj_name/><tran_id/><edit_flag/><Config><doc_type/><descr/><mandatory/><max_size/><file_types/></Config>...
	 * <Attachment><doc_id/><ref_descr/></Attachment>...</Root>}.
	 */
	public String getObjAttachConfigDtl(String objName, String tranId, UserInfoBean userInfo, String editFlag) throws ITMException
	{
		try
		{
			String transDB = getTransDB(userInfo);
			ArrayList<HashMap<String, String>> configs = selectRows(null, transDB, "SELECT DOC_TYPE, DESCR, MANDATORY, MAX_SIZE, FILE_TYPES FROM OBJ_ATTACH_CONFIG WHERE OBJ_NAME = ? ORDER BY LINE_NO", checkNull(objName));
			String refSer = selectValue(null, transDB, "SELECT REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = ?", "w_" + checkNull(objName));
			ArrayList<HashMap<String, String>> attachments = selectRows(null, transDB, "SELECT DOC_ID, REF_DESCR FROM DOC_TRANSACTION_LINK WHERE REF_SER = ? AND REF_ID = ?", refSer, checkNull(tranId));
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>");
			xml.append("<obj_name><![CDATA[").append(checkNull(objName)).append("]]></obj_name>");
			xml.append("<tran_id><![CDATA[").append(checkNull(tranId)).append("]]></tran_id>");
			xml.append("<edit_flag><![CDATA[").append(checkNull(editFlag)).append("]]></edit_flag>\r\n");
			// Config rows come before Attachment rows, and both use the lower-case column names as
			// tags.
			appendRows(xml, "Config", configs);
			appendRows(xml, "Attachment", attachments);
			xml.append("</Root>");
			return xml.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getObjAttachConfigDtl() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Returns the attachment rights of the signed-in user on an object (USER_RIGHTS.ATTACH_RIGHTS
	 * of his profile's menu entry; "*" for level 0). The other arguments do not take part.
	 */
	public String getDeleteDownloadRights(String objName, String objCode, String formNo, String attachedFor, String tranListString, String remarks, String saveDataString, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		try
		{
			if (userInfo == null)
			{
				// No user info means no attachment rights, and no query is made.
				return "";
			}
			if ("0".equals(checkNull(userInfo.getUserLevel())))
			{
				return "*";
			}
			return getRightsColumn("ATTACH_RIGHTS", objName, userInfo.getProfileId(), getTransDB(userInfo));
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getDeleteDownloadRights() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Tells whether the signed-in user may delete attachments of an object: his attachment
	 * rights (getDeleteDownloadRights) hold "*" or D.
	 */
	public boolean deleteAttachmentAuth(String objName, String objCode, String formNo, String attachedFor, String tranListString, String remarks, String saveDataString, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		String rights = getDeleteDownloadRights(objName, objCode, formNo, attachedFor, tranListString, remarks, saveDataString, xtraParams, userInfo);
		// D is matched without regard to case here, unlike the flag in objRightsCheck.
		return rights.indexOf("*") != -1 || rights.toUpperCase().indexOf("D") != -1;
	}

	/**
	 * Tells whether signatures are defined for an object: OBJ_SIGN_ROLE rows of the object.
	 */
	public boolean isSignDefined(String objName, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		return !"0".equals(getValue("isSignDefined", getTransDB(userInfo), "SELECT COUNT(1) FROM OBJ_SIGN_ROLE WHERE OBJ_NAME = ?", checkNull(objName)));
	}

	// ---------------------------------------------------------------- private helpers

	/**
	 * Joins a USER_RIGHTS row (R) to its menu entry (ITM2MENU M) by application and menu
	 * position, as UserRightsPrc does.
	 */
	private static final String MENU_JOIN = "M.APPLICATION = R.APPLICATION AND M.LEVEL_1 = R.MENU_ROW AND M.LEVEL_2 = R.MENU_COL"
			+ " AND M.LEVEL_3 = R.MENU_SUBCOL AND M.LEVEL_4 = R.LEVEL_4 AND M.LEVEL_5 = R.LEVEL_5";

	/**
	 * The OBJ_FORMS columns in the positions getObjFormsDetailList gives them.
	 */
	private static final String OBJ_FORMS_COLS = "TITLE, FORM_NO, WIN_NAME, RATE_COL, QTY_COL, KEY_FLAG, SCAN_METADATA, CONFIRM_COL, CONFIRM_VAL,"
			+ " EDIT_OPT, SELECTION_OPT, NULL AS POS_11, NULL AS POS_12, NULL AS POS_13, FORM_NO AS OBJ_CONTEXT, SCR_FLAG, FORM_TYPE,"
			+ " DISP_METADATA, PARENT_KEY_COL, ASSISTED_MODE, STORAGE_KEY_METADATA, SELECTION_MODE, DEFAULT_VIEW, NULL AS POS_23,"
			+ " FREEZE_COL_NUM, DEF_ROW_CNT, IS_MANDATORY, TRAN_ID_COL, KEY_INFO, THUMB_OBJ, THUMB_IMAGE_COL, THUMB_ALT_COL, FORM_NAME,"
			+ " FORM_ICON, FORM_VIEW_OPTS";

	/**
	 * The column order here is the position order getMailDetailList gives, 0 SEND_TO to 9
	 * MAIL_DESCR. Labels must stay distinct: two equal labels would fall into one map key and
	 * shift the later positions.
	 */
	private static final String MAIL_FORMAT_SQL = "SELECT SEND_TO, COPY_TO, BLIND_COPY, SUBJECT, BODY_TEXT, ATTACH_TYPE, ATTACH_OBJECT, ATTACH_TEXT, FORMAT_CODE, MAIL_DESCR FROM MAIL_FORMAT WHERE FORMAT_CODE = ?";

	private static final String ENTITY_EMAIL_SQL = "SELECT EMAIL_ADDR FROM ENTITY_CONTACT WHERE ENTITY_TYPE = ? AND ENTITY_CODE = ? AND RESP_FOR = ? AND EMAIL_ADDR IS NOT NULL ORDER BY CONTACT_PERS";

	private Connection getConnection(String transDB) throws Exception
	{
		ConnDriver connDriver = new ConnDriver();
		// A blank or "null" name falls back to the default connection, Driver.
		Connection conn = connDriver.getConnectDB(checkNull(transDB).length() > 0 ? transDB : "Driver");
		connDriver = null;
		return conn;
	}

	private String getTransDB(UserInfoBean userInfo)
	{
		// A user info with no transaction database counts as none.
		if (userInfo != null && checkNull(userInfo.getTransDB()).length() > 0)
		{
			return userInfo.getTransDB();
		}
		return "Driver";
	}

	/**
	 * The UserInfoBean of a user info string (UserInfoBean.toString()); null when blank or
	 * unreadable (the default connection is then used).
	 */
	private UserInfoBean toUserInfo(String userInfoStr)
	{
		try
		{
			if (checkNull(userInfoStr).length() > 0)
			{
				return new UserInfoBean(userInfoStr);
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "DBAccessEJB :toUserInfo() user info not read :==>\n" + e.getMessage());
		}
		return null;
	}

	private String loginCode(UserInfoBean userInfo)
	{
		return userInfo == null ? "" : checkNull(userInfo.getLoginCode());
	}

	private String termId(UserInfoBean userInfo)
	{
		String termId = userInfo == null ? "" : checkNull(userInfo.getTermId());
		// Without user info or a terminal id, "BASE" is recorded as the terminal.
		return termId.length() > 0 ? termId : "BASE";
	}

	/**
	 * selectValue on its own connection with the error wrapped and logged under the method name.
	 */
	private String getValue(String methodName, String transDB, String sql, Object... params) throws ITMException
	{
		try
		{
			String value = selectValue(null, transDB, sql, params);
			BaseLogger.log("3", null, null, "DBAccessEJB :" + methodName + "() value [" + value + "]");
			return value;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :" + methodName + "() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * The first column of the first row of sql (values as parameters), "" when there is no row
	 * or no value. On conn when given (left open), else on its own connection named transDB.
	 */
	private String selectValue(Connection conn, String transDB, String sql, Object... params) throws Exception
	{
		ArrayList<String> values = selectColumn(conn, transDB, sql, params);
		// Only the first value is used, trimmed; SQL NULL and no row both give "".
		return values.size() > 0 ? checkNull(values.get(0)) : "";
	}

	/**
	 * The first column of every row of sql, nulls kept.
	 */
	private ArrayList<String> selectColumn(Connection conn, String transDB, String sql, Object... params) throws Exception
	{
		ArrayList<String> values = new ArrayList<String>();
		Connection connection = conn;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			if (connection == null)
			{
				connection = getConnection(transDB);
			}
			pstmt = connection.prepareStatement(sql);
			setParams(pstmt, params);
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				values.add(rs.getString(1));
			}
		}
		finally
		{
			// The connection is closed only when this method opened it (conn was null). A caller's
			// connection is left open for the caller to use further and to close.
			close(rs, pstmt, conn == null ? connection : null);
		}
		return values;
	}

	/**
	 * The first row of sql as column label (upper case) to value (null kept); empty when none.
	 */
	private HashMap<String, String> selectRow(Connection conn, String transDB, String sql, Object... params) throws Exception
	{
		ArrayList<HashMap<String, String>> rows = selectRows(conn, transDB, sql, params);
		// When there is no row this is a new empty map, never null; callers test its size, and a
		// get on it gives null.
		return rows.size() > 0 ? rows.get(0) : new LinkedHashMap<String, String>();
	}

	/**
	 * Every row of sql as column label (upper case) to value, columns in select order.
	 */
	private ArrayList<HashMap<String, String>> selectRows(Connection conn, String transDB, String sql, Object... params) throws Exception
	{
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		Connection connection = conn;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			if (connection == null)
			{
				connection = getConnection(transDB);
			}
			pstmt = connection.prepareStatement(sql);
			setParams(pstmt, params);
			rs = pstmt.executeQuery();
			ResultSetMetaData metaData = rs.getMetaData();
			int columnCount = metaData.getColumnCount();
			while (rs.next())
			{
				HashMap<String, String> row = new LinkedHashMap<String, String>();
				for (int colCtr = 1; colCtr <= columnCount; colCtr++)
				{
					// Labels (aliases when given) are upper-cased, so callers can look up by
					// upper-case names whatever case the database reports. Two columns with the
					// same label keep only the later value.
					row.put(metaData.getColumnLabel(colCtr).toUpperCase(), rs.getString(colCtr));
				}
				rows.add(row);
			}
		}
		finally
		{
			// Same rule as selectColumn: a connection passed in is never closed here, and one
			// opened here is always closed, also when the query fails.
			close(rs, pstmt, conn == null ? connection : null);
		}
		return rows;
	}

	/**
	 * Runs an insert, update or delete (values as parameters); on conn when given (left open,
	 * not committed), else on its own connection named transDB, committed when not auto-commit.
	 */
	private int executeUpdate(Connection conn, String transDB, String sql, Object... params) throws Exception
	{
		Connection connection = conn;
		PreparedStatement pstmt = null;
		int updCnt = 0;
		try
		{
			if (connection == null)
			{
				connection = getConnection(transDB);
			}
			pstmt = connection.prepareStatement(sql);
			setParams(pstmt, params);
			updCnt = pstmt.executeUpdate();
			// A connection opened here is committed before it is closed unless it is in
			// auto-commit mode. A caller's connection is never committed here, so the caller
			// decides whether its whole transaction is committed or rolled back.
			if (conn == null && !connection.getAutoCommit())
			{
				connection.commit();
			}
		}
		finally
		{
			// The statement is always closed here, the connection only when it was opened here.
			close(null, pstmt, conn == null ? connection : null);
		}
		return updCnt;
	}

	private void setParams(PreparedStatement pstmt, Object[] params) throws SQLException
	{
		// JDBC parameters count from 1, hence ctr + 1. A null params array binds nothing.
		for (int ctr = 0; params != null && ctr < params.length; ctr++)
		{
			Object param = params[ctr];
			if (param == null)
			{
				pstmt.setNull(ctr + 1, Types.VARCHAR);
			}
			else if (param instanceof Timestamp)
			{
				pstmt.setTimestamp(ctr + 1, (Timestamp) param);
			}
			else if (param instanceof java.sql.Date)
			{
				pstmt.setDate(ctr + 1, (java.sql.Date) param);
			}
			else if (param instanceof Integer)
			{
				pstmt.setInt(ctr + 1, ((Integer) param).intValue());
			}
			else
			{
				// Any other type (Long, Double, BigDecimal ...) is bound as its toString text.
				pstmt.setString(ctr + 1, param.toString());
			}
		}
	}

	/**
	 * Binds values from position start on, typed by the parallel list of type names.
	 */
	private void bindTyped(PreparedStatement pstmt, int start, ArrayList values, ArrayList types) throws Exception
	{
		for (int ctr = 0; values != null && ctr < values.size(); ctr++)
		{
			Object value = values.get(ctr);
			// A missing or null type means "string". Types match by part of the lower-cased name:
			// "int" and "Integer" bind as int, "double" and "number" as double, "Date" and
			// "Timestamp" as a timestamp. When values is longer than types, the remaining values
			// bind as strings.
			String type = types != null && ctr < types.size() && types.get(ctr) != null ? types.get(ctr).toString().toLowerCase() : "string";
			int pos = start + ctr;
			if (value == null)
			{
				// A null value is bound as SQL NULL whatever its type.
				pstmt.setNull(pos, Types.VARCHAR);
			}
			else if (type.indexOf("int") != -1)
			{
				// A value that is not a whole number throws NumberFormatException, which the
				// callers wrap in ITMException.
				pstmt.setInt(pos, Integer.parseInt(value.toString().trim()));
			}
			else if (type.indexOf("double") != -1 || type.indexOf("number") != -1)
			{
				pstmt.setDouble(pos, Double.parseDouble(value.toString().trim()));
			}
			else if (type.indexOf("timestamp") != -1 || type.indexOf("date") != -1)
			{
				if (value instanceof java.util.Date)
				{
					pstmt.setTimestamp(pos, new Timestamp(((java.util.Date) value).getTime()));
				}
				else
				{
					// Text for a date or timestamp must be in the form Timestamp.valueOf reads,
					// "yyyy-mm-dd hh:mm:ss[.f...]"; a date-only string throws.
					pstmt.setTimestamp(pos, Timestamp.valueOf(value.toString().trim()));
				}
			}
			else
			{
				pstmt.setString(pos, value.toString());
			}
		}
	}

	/**
	 * Appends each row as {@code <rowTag><column>value</column>...</rowTag>}, column names in
	 * lower case, values in CDATA.
	 */
	private void appendRows(StringBuffer xml, String rowTag, ArrayList<HashMap<String, String>> rows)
	{
		for (HashMap<String, String> row : rows)
		{
			xml.append("<").append(rowTag).append(">");
			appendColumns(xml, row);
			xml.append("</").append(rowTag).append(">\r\n");
		}
	}

	private void appendColumns(StringBuffer xml, HashMap row)
	{
		for (Object key : row.keySet())
		{
			// Tags are the map keys in lower case, so a column selected as SITE_CODE is written as
			// <site_code>.
			String tag = key.toString().toLowerCase();
			Object value = row.get(key);
			// A "]]>" inside a value would end the CDATA section early, so it is split across two
			// sections. "a]]>b" is written as "<![CDATA[a]]]]><![CDATA[>b]]>", which an XML parser
			// reads back as "a]]>b". A null value gives an empty element.
			xml.append("<").append(tag).append("><![CDATA[").append(value == null ? "" : value.toString().replace("]]>", "]]]]><![CDATA[>")).append("]]></").append(tag).append(">");
		}
	}

	private String escapeAttr(String value)
	{
		// The ampersand is replaced first. Done later, it would turn the entities made by the
		// other replacements into "&amp;lt;" and the like. Both kinds of quote are escaped, so the
		// result fits an attribute in single or double quotes. Null and "null" give "".
		return checkNull(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	private JSONArray toJsonArray(ArrayList<HashMap<String, String>> rows) throws JSONException
	{
		JSONArray array = new JSONArray();
		for (HashMap<String, String> row : rows)
		{
			JSONObject json = new JSONObject();
			for (String key : row.keySet())
			{
				// org.json drops a key that is put with a null value, so nulls are written as ""
				// to keep every column as a key.
				json.put(key.toLowerCase(), row.get(key) == null ? "" : row.get(key));
			}
			array.put(json);
		}
		return array;
	}

	private String joinColumn(ArrayList<String> values)
	{
		StringBuffer joined = new StringBuffer();
		for (String value : values)
		{
			if (checkNull(value).length() > 0)
			{
				// Values are trimmed and blank ones left out: ["a", null, " b "] gives "a,b".
				joined.append(joined.length() > 0 ? "," : "").append(checkNull(value));
			}
		}
		return joined.toString();
	}

	/**
	 * The columns of the first row of a format query by position (nulls kept); empty when none.
	 */
	private ArrayList getFormatList(String methodName, Connection conn, String transDB, String sql, String formatCode) throws ITMException
	{
		ArrayList<String> formatList = new ArrayList<String>();
		try
		{
			HashMap<String, String> row = selectRow(conn, transDB, sql, checkNull(formatCode));
			// row.values() follows the select order because selectRow always returns a
			// LinkedHashMap, and the positions callers read come from that order. A format that is
			// not found gives an empty map and so an empty list.
			formatList.addAll(row.values());
			BaseLogger.log("3", null, null, "DBAccessEJB :" + methodName + "() format [" + formatCode + "] " + formatList);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :" + methodName + "() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return formatList;
	}

	private String findKey(JSONObject json, String name)
	{
		for (String key : json.keySet())
		{
			// The first key that is equal ignoring case wins. With none, name is returned as
			// given, so has() on it is false.
			if (key.equalsIgnoreCase(name))
			{
				return key;
			}
		}
		return name;
	}

	private String jsonValue(JSONObject json, String name)
	{
		String key = findKey(json, name);
		// JSON null gives "", and numbers and booleans give their text: 5 gives "5".
		return json.has(key) && !json.isNull(key) ? json.opt(key).toString() : "";
	}

	private String blankToNull(String value)
	{
		// Used with "(? IS NULL OR col = ?)": a blank filter is bound as null, so its condition
		// drops out.
		return checkNull(value).length() > 0 ? checkNull(value) : null;
	}

	private String truncate(String value, int length)
	{
		// Cuts by characters, not bytes.
		return value.length() > length ? value.substring(0, length) : value;
	}

	private String mapValue(HashMap map, String key)
	{
		if (map == null)
		{
			return "";
		}
		// Keys are tried as given, then in lower case: "LEVEL_1", then "level_1". A mixed-case key
		// such as "Level_1" is not found.
		Object value = map.get(key);
		if (value == null)
		{
			value = map.get(key.toLowerCase());
		}
		return value == null ? "" : checkNull(value.toString());
	}

	private Integer menuLevel(HashMap map, String key)
	{
		String level = mapValue(map, key);
		// A missing or blank level counts as 0: "" gives 0 and "3" gives 3. Text that is not a
		// whole number throws NumberFormatException.
		return Integer.valueOf(level.length() > 0 ? level : "0");
	}

	/**
	 * Appends "table.column = 'value'" (value quoted, quotes doubled) when both are set.
	 */
	private void appendAccessCondition(StringBuffer condition, String tableName, String column, String value)
	{
		if (checkNull(column).length() > 0 && checkNull(value).length() > 0)
		{
			// Example: table SORDER, column site_code and site S01 give "SORDER.site_code =
			// 'S01'". Single quotes in the value are doubled, so O'Neil is written 'O''Neil'.
			// Further conditions are joined with AND.
			condition.append(condition.length() > 0 ? " AND " : "").append(qualify(tableName, column)).append(" = '").append(checkNull(value).replace("'", "''")).append("'");
		}
	}

	/**
	 * The column qualified with its table unless it already names one.
	 */
	private String qualify(String tableName, String column)
	{
		String col = checkNull(column);
		// A column that holds a dot is taken as already qualified: "S.SITE_CODE" stays as it is.
		return col.indexOf(".") != -1 ? col : tableName + "." + col;
	}

	/**
	 * The profiles of a comma separated profile list as an IN list of parameters.
	 */
	private String profileInList(String profileId, ArrayList<Object> params)
	{
		StringBuffer inList = new StringBuffer("(");
		// "".split(",") gives one empty element, so a blank profile list still yields "(?)" bound
		// to "". The IN list is therefore never empty, which SQL would not accept. Example: "P1,
		// 'P2'" gives "(?, ?)" bound to P1 and P2, with quotes removed and blanks trimmed.
		String[] profiles = checkNull(profileId).split(",");
		for (int ctr = 0; ctr < profiles.length; ctr++)
		{
			inList.append(ctr > 0 ? ", ?" : "?");
			params.add(checkNull(profiles[ctr].replace("'", "")));
		}
		return inList.append(")").toString();
	}

	/**
	 * One column (RIGHTS, ACC_FILT, ATTACH_RIGHTS ...) of the profiles' USER_RIGHTS rows on the
	 * menu entry of window 'w_' + objName, the non-blank values joined.
	 */
	private String getRightsColumn(String columnName, String objName, String profileId, String transDB) throws Exception
	{
		ArrayList<Object> params = new ArrayList<Object>();
		// The window is added before the profiles because its placeholder comes before the IN list
		// in the SQL below. The parameters must stay in placeholder order.
		params.add("w_" + checkNull(objName));
		String inList = profileInList(profileId, params);
		ArrayList<String> values = selectColumn(null, transDB, "SELECT R." + columnName + " FROM USER_RIGHTS R, ITM2MENU M WHERE " + MENU_JOIN
				+ " AND M.WIN_NAME = ? AND R.PROFILE_ID IN " + inList, params.toArray());
		StringBuffer joined = new StringBuffer();
		for (String value : values)
		{
			if (checkNull(value).length() > 0)
			{
				// Rights are sets of action characters, so they are concatenated: "AE" and "EV"
				// give "AEEV". Filters (ACC_FILT) are conditions and are joined with AND, so each
				// further profile narrows the rows: "A = 1" and "B = 2" give "A = 1 AND B = 2".
				// Blank values are skipped.
				if ("RIGHTS".equals(columnName) || "ATTACH_RIGHTS".equals(columnName))
				{
					joined.append(checkNull(value));
				}
				else
				{
					joined.append(joined.length() > 0 ? " AND " : "").append(checkNull(value));
				}
			}
		}
		return joined.toString();
	}

	private String getRights(String objName, String profileId, String userLevel, String transDB) throws Exception
	{
		// Level "0" gets every right without reading USER_RIGHTS.
		if ("0".equals(checkNull(userLevel)))
		{
			return "*";
		}
		return getRightsColumn("RIGHTS", objName, profileId, transDB);
	}

	/**
	 * Add or edit rights also allow save (S).
	 */
	private String addSaveRight(String rights)
	{
		// Example: "AE" gives "AES", "AS" stays "AS", and "V" stays "V". Only upper case counts:
		// "a" does not.
		if ((rights.indexOf("A") != -1 || rights.indexOf("E") != -1) && rights.indexOf("S") == -1)
		{
			return rights + "S";
		}
		return rights;
	}

	/**
	 * The OBJ_ACTIONS rows of an object (with one extra condition and its value when given)
	 * that the rights allow.
	 */
	private ArrayList<HashMap<String, String>> getActionRows(String objName, String profileId, String userLevel, String transDB, String extraCondition, String extraValue) throws Exception
	{
		ArrayList<HashMap<String, String>> allowed = new ArrayList<HashMap<String, String>>();
		String rights = addSaveRight(getRights(objName, profileId, userLevel, transDB));
		// With no rights at all, OBJ_ACTIONS is not read.
		if (rights.length() == 0)
		{
			return allowed;
		}
		String sql = "SELECT FORM_NO, RIGHTS_CHAR, TITLE, INTERACTIVE, SERVICE_CODE, IMAGE, SERVICE_HANDLER, PLACEMENT, ACTION_TYPE, IS_CONFIRMATION_REQ,"
				+ " SEP_DUTY_OPT, RE_AUTH_OPT, SHOW_IN_PANEL, SWIPE_POSITION, ACTION_ID, MULTI_ROW_OPT FROM OBJ_ACTIONS WHERE OBJ_NAME = ?"
				+ (extraCondition == null ? "" : extraCondition) + " ORDER BY ACTION_TYPE, LINE_NO";
		ArrayList<HashMap<String, String>> rows = extraCondition == null ? selectRows(null, transDB, sql, checkNull(objName)) : selectRows(null, transDB, sql, checkNull(objName), extraValue);
		for (HashMap<String, String> row : rows)
		{
			String rightsChar = checkNull(row.get("RIGHTS_CHAR"));
			// "*" allows every action, including those with a blank RIGHTS_CHAR. Otherwise the
			// action's character must appear in the rights, which include the save right added
			// above.
			if (rights.indexOf("*") != -1 || (rightsChar.length() > 0 && rights.indexOf(rightsChar) != -1))
			{
				allowed.add(row);
			}
		}
		return allowed;
	}

	private String getActionsXml(String methodName, String objName, String profileId, String userLevel, String transDB, String extraCondition, String extraValue) throws ITMException
	{
		try
		{
			ArrayList<HashMap<String, String>> rows = getActionRows(objName, profileId, userLevel, transDB, extraCondition, extraValue);
			StringBuffer xml = new StringBuffer("<ACTIONS>");
			for (HashMap<String, String> row : rows)
			{
				String actionType = checkNull(row.get("ACTION_TYPE"));
				String serviceHandler = checkNull(row.get("SERVICE_HANDLER"));
				String placement = checkNull(row.get("PLACEMENT"));
				// Attribute values are in single quotes; escapeAttr escapes single quotes too, so
				// a title with an apostrophe stays well-formed.
				xml.append("\n<action id='").append(escapeAttr(row.get("RIGHTS_CHAR"))).append("' enabled='1'");
				xml.append(" title='").append(escapeAttr(row.get("TITLE"))).append("'");
				xml.append(" interactive='").append(escapeAttr(row.get("INTERACTIVE"))).append("'");
				xml.append(" image='").append(escapeAttr(row.get("IMAGE"))).append("'");
				xml.append(" action_type='").append(escapeAttr(actionType)).append("'");
				// Actions of type S always get object context 1; the others get their form number.
				xml.append(" obj_context='").append("S".equalsIgnoreCase(actionType) ? "1" : escapeAttr(row.get("FORM_NO"))).append("'");
				xml.append(" service_handler='").append(serviceHandler.length() > 0 && !"NULL".equalsIgnoreCase(serviceHandler) ? escapeAttr(serviceHandler) : "0").append("'");
				xml.append(" placement='").append(placement.length() > 0 && !"NULL".equalsIgnoreCase(placement) ? escapeAttr(placement) : "0").append("'");
				xml.append(" is_confirmation_req='").append(escapeAttr(row.get("IS_CONFIRMATION_REQ"))).append("'");
				xml.append(" sep_duty_opt='").append(escapeAttr(row.get("SEP_DUTY_OPT"))).append("'");
				xml.append(" re_auth_opt='").append(escapeAttr(row.get("RE_AUTH_OPT"))).append("'");
				xml.append(" show_in_panel='").append(escapeAttr(row.get("SHOW_IN_PANEL"))).append("'");
				xml.append(" swipe_position='").append(escapeAttr(row.get("SWIPE_POSITION"))).append("'");
				xml.append(" action_id='").append(escapeAttr(row.get("ACTION_ID"))).append("'");
				xml.append(" multi_row_opt='").append(escapeAttr(row.get("MULTI_ROW_OPT"))).append("'>");
				xml.append("<service_code><![CDATA[").append(checkNull(row.get("SERVICE_CODE"))).append("]]></service_code>");
				xml.append("</action>");
			}
			xml.append("\n</ACTIONS>");
			BaseLogger.log("3", null, null, "DBAccessEJB :" + methodName + "() objName [" + objName + "] actions [" + rows.size() + "]");
			return xml.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :" + methodName + "() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	private String getActionsJson(String objName, String profileId, String userLevel, String transDB) throws ITMException, JSONException
	{
		try
		{
			ArrayList<HashMap<String, String>> rows = getActionRows(objName, profileId, userLevel, transDB, null, null);
			JSONArray actions = new JSONArray();
			for (HashMap<String, String> row : rows)
			{
				JSONObject action = new JSONObject();
				String actionType = checkNull(row.get("ACTION_TYPE"));
				action.put("id", checkNull(row.get("RIGHTS_CHAR")));
				action.put("enabled", "1");
				action.put("title", checkNull(row.get("TITLE")));
				action.put("interactive", checkNull(row.get("INTERACTIVE")));
				action.put("image", checkNull(row.get("IMAGE")));
				action.put("action_type", actionType);
				action.put("obj_context", "S".equalsIgnoreCase(actionType) ? "1" : checkNull(row.get("FORM_NO")));
				action.put("service_handler", checkNull(row.get("SERVICE_HANDLER")).length() > 0 ? checkNull(row.get("SERVICE_HANDLER")) : "0");
				action.put("placement", checkNull(row.get("PLACEMENT")).length() > 0 ? checkNull(row.get("PLACEMENT")) : "0");
				action.put("is_confirmation_req", checkNull(row.get("IS_CONFIRMATION_REQ")));
				action.put("sep_duty_opt", checkNull(row.get("SEP_DUTY_OPT")));
				action.put("re_auth_opt", checkNull(row.get("RE_AUTH_OPT")));
				action.put("show_in_panel", checkNull(row.get("SHOW_IN_PANEL")));
				action.put("swipe_position", checkNull(row.get("SWIPE_POSITION")));
				action.put("action_id", checkNull(row.get("ACTION_ID")));
				action.put("multi_row_opt", checkNull(row.get("MULTI_ROW_OPT")));
				action.put("service_code", checkNull(row.get("SERVICE_CODE")));
				actions.put(action);
			}
			return actions.toString();
		}
		catch (JSONException je)
		{
			// JSONException is declared by the public methods and passes up unwrapped; other
			// errors are wrapped in ITMException.
			throw je;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getAllActionsJson() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	private ArrayList<HashMap<String, String>> getActionLinks(String objName, UserInfoBean userInfo) throws Exception
	{
		String transDB = getTransDB(userInfo);
		String refSer = selectValue(null, transDB, "SELECT REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = ?", "w_" + checkNull(objName));
		// TRIM on the stored REF_SER lets rows padded with blanks match the trimmed series.
		// OBJ_NAME here is TRAN_WINDOW as stored, with its 'w_' prefix; MAX picks one window when
		// several share the series.
		return selectRows(null, transDB, "SELECT L.REF_SER__LINK, (SELECT MAX(T.TRAN_WINDOW) FROM TRANSETUP T WHERE T.REF_SER = L.REF_SER__LINK) AS OBJ_NAME,"
				+ " (SELECT MAX(M.DESCR) FROM ITM2MENU M, TRANSETUP T WHERE T.REF_SER = L.REF_SER__LINK AND M.WIN_NAME = T.TRAN_WINDOW) AS DESCR,"
				+ " L.REF_TABLE, L.REF_COL, L.SRC_TABLE, L.SRC_COL, L.FILT_CONDN FROM TRAN_LINKS L WHERE TRIM(L.REF_SER) = ? ORDER BY L.SEQ_NO", refSer);
	}

	/**
	 * The favourite menu of a user in an application as XML:
	 * {@code <Root><Detail><application/><win_name/><descr/><fav_order/></Detail>...</Root>}: the
	 * menu entries his profile marks favourite (USER_RIGHTS FAV_OPTION 'Y', in FAV_ORDER), then
	 * the objects he marked himself (USER_OBJ_FAV) that the profile does not list, both of the application. A blank application
	 * means every application.
	 */
	private String getFavouriteXml(String userId, String application, String profileId, String userLevel, String transDB) throws ITMException
	{
		try
		{
			ArrayList<Object> params = new ArrayList<Object>();
			// The application is bound twice, for "(? IS NULL OR M.APPLICATION = ?)", and before
			// the profiles, matching the placeholder order of the SQL. userLevel takes no part in
			// the result.
			params.add(blankToNull(application));
			params.add(blankToNull(application));
			String inList = profileInList(profileId, params);
			ArrayList<HashMap<String, String>> rows = selectRows(null, transDB, "SELECT M.APPLICATION, M.WIN_NAME, M.DESCR, R.FAV_ORDER FROM USER_RIGHTS R, ITM2MENU M WHERE " + MENU_JOIN
					+ " AND R.FAV_OPTION = 'Y' AND (? IS NULL OR M.APPLICATION = ?) AND R.PROFILE_ID IN " + inList + " ORDER BY R.FAV_ORDER, M.DESCR", params.toArray());
			ArrayList<HashMap<String, String>> ownRows = selectRows(null, transDB, "SELECT (SELECT MAX(M.APPLICATION) FROM ITM2MENU M WHERE M.WIN_NAME = CONCAT('w_', F.OBJ_NAME)) AS APPLICATION,"
					+ " CONCAT('w_', F.OBJ_NAME) AS WIN_NAME, (SELECT MAX(M.DESCR) FROM ITM2MENU M WHERE M.WIN_NAME = CONCAT('w_', F.OBJ_NAME)) AS DESCR, NULL AS FAV_ORDER"
					+ " FROM USER_OBJ_FAV F WHERE F.USER_ID = ? AND (? IS NULL OR (SELECT MAX(M.APPLICATION) FROM ITM2MENU M WHERE M.WIN_NAME = CONCAT('w_', F.OBJ_NAME)) = ?)"
					+ " ORDER BY F.OBJ_NAME", checkNull(userId), blankToNull(application), blankToNull(application));
			// The user's own favourites that his profile already lists are dropped; window names
			// are compared exactly, case included.
			ownRows.removeIf(own -> rows.stream().anyMatch(row -> own.get("WIN_NAME").equals(row.get("WIN_NAME"))));
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n");
			// Profile favourites come first, in FAV_ORDER, then the user's own in name order with
			// an empty fav_order.
			appendRows(xml, "Detail", rows);
			appendRows(xml, "Detail", ownRows);
			xml.append("</Root>");
			return xml.toString();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getFavouriteData() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Records one print in REPORT_PRINT_LOG and gives the print status XML.
	 */
	private String logPrint(String objName, String argXML, String userId, String termId, String profileId, String printType, String remarks, String transDB) throws ITMException
	{
		try
		{
			executeUpdate(null, transDB, "INSERT INTO REPORT_PRINT_LOG (OBJ_NAME, ARG_XML, PRINT_TYPE, USER_ID, TERM_ID, PROFILE_ID, REMARKS, PRINT_DATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
					checkNull(objName), checkNull(argXML), printType, checkNull(userId), checkNull(termId), checkNull(profileId), checkNull(remarks), new Timestamp(System.currentTimeMillis()));
			// The count is read after the insert, so it includes this print: the first print of a
			// document gives print_count 1.
			String count = selectValue(null, transDB, "SELECT COUNT(1) FROM REPORT_PRINT_LOG WHERE OBJ_NAME = ? AND ARG_XML = ?", checkNull(objName), checkNull(argXML));
			return "<?xml version=\"1.0\"?>\r\n<Root><print_status>" + printType + "</print_status><print_count>" + count + "</print_count></Root>";
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :getPrintStatus() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	private File getUserLogFile(UserInfoBean userInfo, String fileName, String date)
	{
		// The log directory is fixed under JBOSSHOME. Only the last name element of fileName is
		// kept, so any directory part is dropped: "x/y.txt" gives "y.txt".
		String logPath = CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "UserActivity";
		String name = new File(checkNull(fileName)).getName();
		if (name.length() == 0)
		{
			// Dashes and slashes are removed from the date, so yyyy-MM-dd becomes yyyyMMdd. No
			// date means today, in that form.
			String day = checkNull(date).replace("-", "").replace("/", "");
			if (day.length() == 0)
			{
				day = new SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
			}
			// The default name is "<login code>_<yyyyMMdd>.txt"; without user info, the login part
			// is empty.
			name = loginCode(userInfo) + "_" + day + ".txt";
		}
		return new File(logPath, name);
	}

	/**
	 * Returns one column of the APPLICATION row of appName, or null when there is no row or
	 * the value is blank.
	 */
	private String getApplicationColumn(String appName, String columnName, UserInfoBean userInfo) throws ITMException
	{
		String columnValue = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(userInfo != null ? userInfo.getTransDB() : "Driver");
			connDriver = null;
			// This is called only with DESCR and CONN_OPT in this class; the column name becomes
			// part of the SQL text.
			pstmt = conn.prepareStatement("SELECT " + columnName + " FROM APPLICATION WHERE APPLICATION = ?");
			pstmt.setString(1, checkNull(appName));
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				columnValue = checkNull(rs.getString(1));
				if (columnValue.length() == 0)
				{
					// Blank, "null" and SQL NULL all give null, as does no row.
					columnValue = null;
				}
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			BaseLogger.log("3", userInfo, null, "DBAccessEJB : application [" + appName + "] " + columnName + " [" + columnValue + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :DBAccessEJB :getApplicationColumn() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			close(rs, pstmt, conn);
		}
		return columnValue;
	}

	private void close(ResultSet rs, PreparedStatement pstmt, Connection conn) throws ITMException
	{
		try
		{
			// Resources are closed in reverse of their opening: result set, statement, then
			// connection. An already closed connection is not closed again.
			if (rs != null)
			{
				rs.close();
			}
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (conn != null && !conn.isClosed())
			{
				conn.close();
			}
		}
		catch (SQLException se)
		{
			BaseLogger.log("0", null, null, "Exception :DBAccessEJB :close() :==>\n" + se.getMessage());
			throw new ITMException(se);
		}
	}

	/**
	 * Every value read or passed in goes through here. Null, and the text "null" in any case with
	 * blanks around it, become "", and anything else is trimmed. So a column holding "NULL" or
	 * only spaces reads the same as an empty one, and "  S01 " is looked up as "S01".
	 */
	private String checkNull(String input)
	{
		if (input == null || "null".equalsIgnoreCase(input.trim()))
		{
			return "";
		}
		return input.trim();
	}
}
