package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.ejb.Stateless;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Data access bean of the web application: the signed-in user's sites, employee details,
 * applications, and single column values or object settings read from the database.
 * Callers use it through its EJB views or create it with new; every method opens its own
 * ConnDriver connection and closes it before returning.
 */
@Stateless
public class DBAccessEJB
{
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
			BaseLogger.log("3", null, null, "DBAccessEJB :getDBColumnValue() sql [" + sql + "] transDB [" + transDB + "]");
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(transDB);
			connDriver = null;
			pstmt = conn.prepareStatement(sql.toString());
			rs = pstmt.executeQuery();
			if (rs.next())
			{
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
	 * No row gives an empty map; a null column value is given as "".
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
			if (rs.next())
			{
				ResultSetMetaData metaData = rs.getMetaData();
				int columnCount = metaData.getColumnCount();
				for (int colCtr = 1; colCtr <= columnCount; colCtr++)
				{
					String columnName = metaData.getColumnLabel(colCtr).toUpperCase();
					String value = rs.getString(colCtr);
					objDetailMap.put(columnName, value == null ? "" : value);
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

			if (isUserFound)
			{
				String site = checkNull(siteCode);
				if (site.length() == 0)
				{
					site = defSiteCode.length() > 0 ? defSiteCode : empSiteCode;
				}
				emp[5] = site;
				emp[10] = userProfileId;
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
						if (emp[23].length() == 0)
						{
									}
					}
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
				if (siteCode.equals(lastSiteCode))
				{
					continue;
				}
				boolean isGranted = rs.getString("USER_ID") != null;
				boolean isDefault = siteCode.equals(defSiteCode);
				if (!(isAllSites || isGranted || isDefault))
				{
					continue;
				}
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
				if (profileId.length() == 0)
				{
					profileId = checkNull(rs.getString("PROFILE_ID"));
				}
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;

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
			if (productInfoFile.exists())
			{
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = builderFactory.newDocumentBuilder();
				Document document = builder.parse(productInfoFile);
				NodeList versionList = document.getElementsByTagName("ITM_VER");
				if (versionList.getLength() > 0)
				{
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
			pstmt = conn.prepareStatement("SELECT " + columnName + " FROM APPLICATION WHERE APPLICATION = ?");
			pstmt.setString(1, checkNull(appName));
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				columnValue = checkNull(rs.getString(1));
				if (columnValue.length() == 0)
				{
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

	private String checkNull(String input)
	{
		if (input == null || "null".equalsIgnoreCase(input.trim()))
		{
			return "";
		}
		return input.trim();
	}
}
