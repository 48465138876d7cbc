/*
 * Loads and saves per-profile menu access rights held in the ITM2MENU and USER_RIGHTS tables. The
 * getData pair turns header and detail XML into DOMs, checks that the target profile exists, and
 * returns an XML document with one Detail2 element per visible menu entry. The process pair reads
 * edited Detail2 rows and checks each rights string against allowed characters. It then expands
 * each row to the menu keys chosen by getAllSubMenu and asks searchUserRight whether to insert,
 * update or delete. The changes are batched and committed together. Instance fields hold a shared
 * connection, the target profile id and three maps keyed "application:l1:l2:l3:l4:l5"; populateMap
 * fills the maps and getAllSubMenu reads and extends them.
 */
package ibase.webitm.ejb.sys;

import ibase.system.config.ConnDriver;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.ProcessEJB;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless session bean that still keeps per-call state in instance fields. Each public entry
 * point resets or reopens that state rather than relying on values left by an earlier call.
 */
@Stateless
public class UserRightsPrc extends ProcessEJB implements UserRightsPrcLocal,
		UserRightsPrcRemote {

	E12GenericUtility genericUtility = new E12GenericUtility();

	CommonConstants commonConstants = new CommonConstants();

	ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();

	/**
	 * Connection shared by getData and populateMap. Each opens it when it is null and closes and
	 * nulls it in its finally block, so it lives only for the length of one of those calls.
	 */
	Connection conn = null;

	/**
	 * Maps a menu key such as "FIN:2:1:0:0:0" to the rights string stored for the target profile.
	 * It is filled by populateMap and getAllSubMenu and read by the map-based searchUserRight.
	 */
	HashMap userRightsMap = null;

	/**
	 * Maps a menu key to an object name: the window name from "/ibase/" onward, or with its first
	 * two characters removed.
	 */
	HashMap winNameMap = null;

	/**
	 * Maps a menu key to the menu description (ITM2MENU.DESCR), which process uses as MENU_NAME
	 * when inserting.
	 */
	HashMap menuNameMap = null;

	/**
	 * Target profile taken from the header's profile_id column. getData and populateMap set it,
	 * and getAllSubMenu reads this field when it fetches rights.
	 */
	String profileId = null;

	/**
	 * Cleared at the start of process(Document, ...).
	 */
	String processStr = null;
	/**
	 * Application filter from the header's app_name column, set by getData and used to narrow the
	 * menu query.
	 */
	String appName = null;

	/**
	 * No-argument entry point; returns an empty string without touching the database.
	 */
	public String process() throws RemoteException, ITMException {
		String retString = "";
		return retString;
	}

	/**
	 * Parses each non-blank XML string into a DOM, leaves a blank or null string as a null DOM,
	 * and delegates to the Document overload. Any failure, parsing included, is rethrown wrapped
	 * in ITMException.
	 */
	public String getData(String xmlString, String xmlString2,
			String windowName, String xtraParams) throws RemoteException,
			ITMException {
		String rtrStr = "";
		Document headerDom = null;
		Document detailDom = null;
		try {
			System.out.println("xmlString   [" + xmlString + "]");
			System.out.println("xmlString2   [" + xmlString2 + "]");
			System.out.println("windowName   [" + windowName + "]");
			System.out.println("xtraParams   [" + xtraParams + "]");
			if (xmlString != null && xmlString.trim().length() != 0)
				headerDom = genericUtility.parseString(xmlString);
			if (xmlString2 != null && xmlString2.trim().length() != 0)
				detailDom = genericUtility.parseString(xmlString2);
			rtrStr = getData(headerDom, detailDom, windowName, xtraParams);
		} catch (Exception e) {
			System.out
					.println("Exception :UserRightsEJB :getData(String xmlString, String xmlString2, String windowName, String xtraParams):"
							+ e.getMessage() + ":");
			throw new ITMException(e);
		}
		return rtrStr;
	}

	/**
	 * Builds the rights grid for the profile named in the header. The outcome depends on the
	 * logged-in user's level and on whether the target profile exists.
	 */
	public String getData(Document headerDom, Document detailDom,
			String windowName, String xtraParams) throws RemoteException,
			ITMException 
	{
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// The XML skeleton is opened here, so every exit path that returns the document must
		// append the matching Header0, group0 and DocumentRoot closing tags.
		StringBuffer retTabSepStrBuff = new StringBuffer("<?xml version = \"1.0\"?>");
		retTabSepStrBuff.append("<DocumentRoot>");
		retTabSepStrBuff.append("<description>").append("Datawindow Root").append("</description>");
		retTabSepStrBuff.append("<group0>");
		retTabSepStrBuff.append("<description>").append("Group0 description").append("</description>");
		retTabSepStrBuff.append("<Header0>");

		String userId = null;
		Object date = null;
		String sql = "";
		String errCode = "";
		String errString = "";
		String resultString = "";
		String curUserId = "";
		String curProfileId = "";
		double quantity = 0.0;
		double pendingQty = 0.0;
		int count = 0;
		int usrLev = 0;

		String tApplication = null;
		String key = null;
		String tWinName = null;
		String tMenuName = null;
		String sqlStr = "";
		String accFilt = "";
		String defFilt = "";
		try 
		{
			// Opened lazily on the shared field. The finally block below closes and nulls it, so
			// every call reopens it.
			if (conn == null) {
				conn = getConnection();
			}
			// profile_id is the profile being edited, while loginCode names the current user,
			// whose own profile and usr_lev decide how far the menu list is filtered.
			userId = genericUtility.getValueFromXTRA_PARAMS(xtraParams,"userId");
			profileId = genericUtility.getColumnValue("profile_id", headerDom);
			appName = genericUtility.getColumnValue("app_name", headerDom);
			curUserId = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginCode");
			System.out.println("Current userid curUserId [" + curUserId+ "] profileId [" + profileId + "]");
			// With no login code the method returns a document whose header holds only " \t" and
			// no Detail2 rows. The finally block still runs and closes the connection.
			if (curUserId == null || curUserId.trim().length() == 0) 
			{
				retTabSepStrBuff.append(" \t");
				retTabSepStrBuff.append("</Header0>");
				retTabSepStrBuff.append("</group0>");
				retTabSepStrBuff.append("</DocumentRoot>");
				retTabSepStrBuff.append("\n");
				resultString = retTabSepStrBuff.toString();
				return resultString;
			}
			// When the user code has no row, curProfileId stays "" and usrLev stays 0, which
			// selects the application-only filter below.
			sql = " select profile_id,usr_lev from users where code = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, curUserId);
			rs = pstmt.executeQuery();
			if (rs
					.next()) {
				curProfileId = rs
						.getString("profile_id");
				usrLev = rs.getInt("usr_lev");
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			System.out
					.println("Current curProfileId [" + curProfileId
							+ "] usrLev [" + usrLev
							+ "]");

			// count(1) always returns one row, so profileCount is 0 exactly when no profile row
			// matches; a null profileId also gives 0.
			String profileSql = " select count(1)  from profile   where PROFILE_ID =?";
			int profileCount = 0;
			System.out.println("ProfileSql :: " + profileSql);
			PreparedStatement pProfileStmt = null;
			ResultSet profileRs = null;
			pProfileStmt = conn.prepareStatement(profileSql);
			pProfileStmt.setString(1, profileId);
			profileRs = pProfileStmt.executeQuery();
			if (profileRs.next()) 
			{
				profileCount = profileRs.getInt(1);
				System.out.println("Profile Count = " + profileCount);

			}
			profileRs.close();
			profileRs = null;
			pProfileStmt.close();
			pProfileStmt = null;
			// Only an existing profile produces the grid; otherwise control falls through to the
			// PNOTEXIST message below.
			if (profileCount != 0) 
			{
				userRightsMap = new HashMap();
				winNameMap = new HashMap();
				menuNameMap = new HashMap();
				// The left outer join keeps every menu row, even one with no rights for the
				// profile, and then all USER_RIGHTS columns come back null. Placeholder 1, the
				// target profile, sits inside the ON clause, so it limits which rights are joined,
				// not which menu rows appear.
				sqlStr = " SELECT ITM2MENU.APPLICATION,"
						+ "          ITM2MENU.LEVEL_1,"
						+ "          ITM2MENU.LEVEL_2,"
						+ "          ITM2MENU.LEVEL_3,"
						+ "          ITM2MENU.LEVEL_4,"
						+ "          ITM2MENU.LEVEL_5,"
						+ "          ITM2MENU.DESCR,"
						+ " USER_RIGHTS.RIGHTS, USER_RIGHTS.ACC_FILT, USER_RIGHTS.DEF_FILT, ITM2MENU.WIN_NAME,"
						+ "USER_RIGHTS.FAV_OPTION," + "USER_RIGHTS.FAV_ORDER,"
						+ "USER_RIGHTS.EXCLUDE_RIGHTS_CHAR," + "USER_RIGHTS.ATTACH_RIGHTS"
						+ "         FROM "
						+ "ITM2MENU LEFT OUTER JOIN USER_RIGHTS"
						+ " ON USER_RIGHTS.PROFILE_ID = ?"
						+ "          AND USER_RIGHTS.APPLICATION = ITM2MENU.APPLICATION"
						+ "          AND USER_RIGHTS.MENU_ROW = ITM2MENU.LEVEL_1"
						+ "\t\t\t  AND USER_RIGHTS.MENU_COL = ITM2MENU.LEVEL_2"
						+ "          AND USER_RIGHTS.MENU_SUBCOL = ITM2MENU.LEVEL_3" 
						+ "  \t\t  AND USER_RIGHTS.LEVEL_4 = ITM2MENU.LEVEL_4"
						+ "          AND USER_RIGHTS.LEVEL_5 = ITM2MENU.LEVEL_5 ";
				// For a user with a positive level, only menu entries for which either the current
				// user's profile or the target profile already has a USER_RIGHTS row are listed.
				// The list is narrowed further to one application when app_name is given.
				if (usrLev > 0) 
				{
					if (appName != null && appName.trim().length() > 0) 
					{
						System.out.println("SQLTest");
						sqlStr += " where ITM2MENU.application = ?";
						sqlStr += " and exists (select 1 from user_rights u  "
						+ " where u.profile_id in (?,?) "
						+ " and u.application = ITM2MENU.application  "
						+ " and u.menu_row = ITM2MENU.level_1 "
						+ " and u.menu_col = ITM2MENU.level_2 "
						+ " and u.menu_subcol = ITM2MENU.level_3 "
						+ " and u.level_4 = ITM2MENU.level_4 "
						+ " and u.level_5 = ITM2MENU.level_5)";
					} else {
						sqlStr += " where exists (select 1 from user_rights u  "
								+ " where u.profile_id in (?,?) "
								+ " and u.application = ITM2MENU.application  "
								+ " and u.menu_row = ITM2MENU.level_1 "
								+ " and u.menu_col = ITM2MENU.level_2 "
								+ " and u.menu_subcol = ITM2MENU.level_3 "
								+ " and u.level_4 = ITM2MENU.level_4 "
								+ " and u.level_5 = ITM2MENU.level_5)";

					}
				} else {
					// A user with level 0 or below sees every menu entry of the requested
					// application. appName is bound as given, even when null.
					sqlStr += " where ITM2MENU.application = ?";
				}

				// Ordering by application and then level 1 to 5 makes the Detail2 rows follow the
				// menu hierarchy.
				sqlStr += " \tORDER BY ITM2MENU.APPLICATION, ITM2MENU.LEVEL_1, ITM2MENU.LEVEL_2, ITM2MENU.LEVEL_3, ITM2MENU.LEVEL_4, ITM2MENU.LEVEL_5 ";

				pstmt = conn.prepareStatement(sqlStr);
				pstmt.setString(1, profileId);
				// bind the filter values in the order the where clause was built
				if (usrLev > 0) {
					// Placeholders are numbered in the order the WHERE text was appended. For
					// example, with usrLev 2 and appName "FIN", the bindings are 1 = profileId, 2
					// = "FIN", 3 = curProfileId, 4 = profileId; without appName they are 2 =
					// curProfileId, 3 = profileId.
					int paramIndex = 2;
					if (appName != null && appName.trim().length() > 0) {
						pstmt.setString(paramIndex++, appName);
					}
					pstmt.setString(paramIndex++, curProfileId);
					pstmt.setString(paramIndex, profileId);
				} else {
					pstmt.setString(2, appName);
				}
				rs = pstmt
						.executeQuery();
				while (rs.next()) {
					tApplication = rs.getString(1);
					if (tApplication != null) {
						key = tApplication + ":" + rs.getInt(2) + ":"
								+ rs.getInt(3) + ":" + rs.getInt(4) + ":"
								+ rs.getInt(5) + ":" + rs.getInt(6);
					}
					tWinName = rs.getString("WIN_NAME") == null ? ""
							: rs.getString("WIN_NAME");
					// Menu rows with no window, or with window "w_dummy", are left out of the grid
					// entirely.
					if (tWinName == null || tWinName.trim().length() == 0
							|| "w_dummy".equals(tWinName.trim())) {
						continue;
					}
					accFilt = rs.getString("ACC_FILT") == null ? "" : rs
							.getString("ACC_FILT").trim();
					defFilt = rs.getString("DEF_FILT") == null ? "" : rs
							.getString("DEF_FILT").trim();

					// Each kept row becomes one Detail2 element. Text values are wrapped in CDATA,
					// and a null string column is written as an empty value.
					retTabSepStrBuff.append("<Detail2>");
					retTabSepStrBuff.append("<application>").append("<![CDATA["+ (rs.getString("APPLICATION") == null ? "" : rs.getString("APPLICATION"))+ "]]>").append("</application>");
					// getInt returns 0 for SQL null, so a missing level is written as "0".
					retTabSepStrBuff.append("<level_1>").append("<![CDATA["+ (rs.getInt("LEVEL_1")+ "]]>")).append("</level_1>");
					retTabSepStrBuff.append("<level_2>").append("<![CDATA["+ (rs.getInt("LEVEL_2") + "]]>")) .append("</level_2>");
					retTabSepStrBuff.append("<level_3>").append("<![CDATA["+ (rs.getInt("LEVEL_3") + "]]>")).append("</level_3>");
					retTabSepStrBuff.append("<level_4>").append("<![CDATA["+ (rs.getInt("LEVEL_4") + "]]>")).append("</level_4>");
					retTabSepStrBuff.append("<level_5>").append("<![CDATA["+ (rs.getInt("LEVEL_5") + "]]>")).append("</level_5>");

					tMenuName = rs.getString("DESCR");
					retTabSepStrBuff.append("<descr>").append("<![CDATA["+ (rs.getString("DESCR") == null ? "" : rs.getString("DESCR"))+ "]]>").append("</descr>");

					// RIGHTS is null when the left join found no rights row, so such entries are
					// sent with an empty rights value.
					retTabSepStrBuff.append("<rights>").append("<![CDATA["+ (rs.getString("RIGHTS") == null ? "" : rs.getString("RIGHTS"))+ "]]>").append("</rights>");
					retTabSepStrBuff.append("<acc_filt>").append("<![CDATA["+ (rs.getString("ACC_FILT") == null ? "": rs.getString("ACC_FILT")) + "]]>").append("</acc_filt>");
					retTabSepStrBuff.append("<def_filt>").append("<![CDATA["+ (rs.getString("DEF_FILT") == null ? "": rs.getString("DEF_FILT")) + "]]>").append("</def_filt>");
					tWinName = rs.getString("WIN_NAME");
					retTabSepStrBuff.append("<win_name>").append("<![CDATA["+ (rs.getString("WIN_NAME")== null ? "" : rs.getString("WIN_NAME"))+ "]]>").append("</win_name>");
					retTabSepStrBuff.append("<fav_option>").append("<![CDATA[" + (rs.getString("FAV_OPTION") == null ? "": rs.getString("FAV_OPTION")) + "]]>").append("</fav_option>");
					// getDouble returns 0.0 for SQL null, so an entry without a rights row shows
					// fav_order "0.0".
					retTabSepStrBuff.append("<fav_order>").append("<![CDATA["+ (rs.getDouble("FAV_ORDER") + "]]>")).append("</fav_order>");
					retTabSepStrBuff.append("<exclude_rights_char>").append("<![CDATA["+ (rs.getString("EXCLUDE_RIGHTS_CHAR") == null ? "": rs.getString("EXCLUDE_RIGHTS_CHAR")) + "]]>").append("</exclude_rights_char>");
					retTabSepStrBuff.append("<attach_rights>").append("<![CDATA["+ (rs.getString("ATTACH_RIGHTS") == null ? "": rs.getString("ATTACH_RIGHTS")) + "]]>").append("</attach_rights>");	
					System.out.println("FAV_OPTION-->"+rs.getString("FAV_OPTION"));
					System.out.println("EXCLUDE_RIGHTS_CHAR-->"+rs.getString("EXCLUDE_RIGHTS_CHAR"));
					System.out.println("ATTACH_RIGHTS-->"+rs.getString("ATTACH_RIGHTS"));
					retTabSepStrBuff.append("</Detail2>");
					retTabSepStrBuff.append("\n");
				}
				rs.close();
				rs = null;
				pstmt.close();
				pstmt = null;
				// Closes the skeleton opened at the top; the string is returned from inside the
				// try block, and the finally block still releases the statement and connection.
				retTabSepStrBuff.append("</Header0>");
				retTabSepStrBuff.append("</group0>");
				retTabSepStrBuff.append("</DocumentRoot>");
				resultString = retTabSepStrBuff.toString();
				return resultString;

			}

			// Reached only when the profile count was 0. The message is looked up while the
			// connection is still open, before the finally block closes it.
			errString = itmDBAccessEJB
					.getErrorString("", "PNOTEXIST", "", "", conn);
			return errString;

		} 
		catch (SQLException e)
		{
			// The SQL text is printed alongside the driver message so the built query can be seen
			// in the log.
			System.out.println("SQLException ::" + sqlStr+ e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		}
		catch (Exception ex) 
		{
			System.out.println("Exception []::" + ex.getMessage());
			ex.printStackTrace();
			throw new ITMException(ex);
		} 
		finally
		{
			// Cleanup runs on every exit path. A failure while closing is itself rethrown as
			// ITMException.
			try 
			{
				if (rs != null) 
				{
					rs.close();
					rs = null;
				}
				if (pstmt != null) 
				{
					pstmt.close();
					pstmt = null;
				}
				if (conn != null)
				{
					conn.close();
					conn = null;
				}
			} 
			catch (Exception e)
			{
				throw new ITMException(e);
			}
		}
	}


	/**
	 * Same parsing and wrapping as getData(String, ...), but delegates to the Document overload of
	 * process and prints the stack trace before rethrowing.
	 */
	public String process(String xmlString, String xmlString2,
			String windowName, String xtraParams) throws RemoteException,
			ITMException {
		String retStr = "";
		Document detailDom = null;
		Document headerDom = null;
		System.out.println("xmlString2-->" + xmlString2);
		try {
			System.out.println("xmlString   [" + xmlString + "]");
			System.out.println("xmlString2   [" + xmlString2 + "]");
			System.out.println("windowName   [" + windowName + "]");
			System.out.println("xtraParams   [" + xtraParams + "]");
			if (xmlString != null && xmlString.trim().length() != 0)
				headerDom = genericUtility.parseString(xmlString);
			if (xmlString2 != null && xmlString2.trim().length() != 0)
				detailDom = genericUtility.parseString(xmlString2);
			retStr = process(headerDom, detailDom, windowName, xtraParams);
		} catch (Exception e) {
			System.out
					.println("Exception :UserRightsEJB :process(String xmlString, String xmlString2, String windowName, String xtraParams):"
							+ e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		}
		return retStr;
	}

	/**
	 * Saves edited rights. It reads the Detail2 rows of the detail DOM, validates the rights
	 * characters of each row, expands each row to its menu keys and batches an INSERT, UPDATE or
	 * DELETE per key, then commits once.
	 */
	public String process(Document headerDom, Document detailDom,
			String windowName, String xtraParams) throws RemoteException,
			ITMException {

		processStr = null;
		// These locals shadow the fields of the same names, so this method's connection is
		// separate from the shared field connection that populateMap opens and closes.
		E12GenericUtility genericUtility = new E12GenericUtility();
		ConnDriver connDriver = new ConnDriver();
		Connection conn = null;
		PreparedStatement pInsertStmt = null;
		PreparedStatement pUpdateStmt = null;
		PreparedStatement pDeleteStmt = null;
		PreparedStatement pSelectStmt = null;
		Statement stmt = null;
		ResultSet rs = null;
		Timestamp tempDate = new Timestamp(System.currentTimeMillis());
		Timestamp udfDate = null;
		String returnString = "";

		String profileId = null;
		String appName = null;
		String application = null;
		String level1 = null;
		String level2 = null;
		String level3 = null;
		String level4 = null;
		String level5 = null;
		String menuName = null;
		String rights = null;
		String accFilt = null;
		String defFilt = null;
		String objName = null;
		String winName = null;
		String favOption = null;
		String favOrder = null;
		String excludeRightsChar = null;
		String attachRights = null;

		NodeList parentNodeList = null;
		NodeList childNodeList = null;
		Node parentNode = null;
		Node childNode = null;
		String childNodeName = "";

		String rightChar = "";
		boolean bDetailFound = false;
		int parentNodeListLength = 0;
		int childNodeListLength = 0;
		int insertCount = 0;
		int updateCount = 0;
		int deleteCount = 0;
		String delSql = "";
		int operation = 0;

		String searchKey = null;
		String batchInesertSql = null;
		String batchUpdateSql = null;
		String batchDeleteSql = null;

		// Local profileId, bound as the last parameter of every batched statement.
		profileId = genericUtility.getColumnValue("profile_id", headerDom);
		appName = genericUtility.getColumnValue("app_name", headerDom);

		System.out.println("profileId..............."+profileId);
		// the profile id is bound as the last parameter of each statement
		batchInesertSql = "INSERT INTO USER_RIGHTS ("
				+ " APPLICATION, MENU_ROW, MENU_COL, MENU_SUBCOL, LEVEL_4, LEVEL_5,"
				+ " MENU_NAME, RIGHTS, OBJ_NAME, ACC_FILT, DEF_FILT,FAV_OPTION,FAV_ORDER,EXCLUDE_RIGHTS_CHAR,ATTACH_RIGHTS, PROFILE_ID) VALUES "
				+ "( ?, ?, ?, ?, ?, ?, ?, ?,?, ?, ?,?,?,?,?, ? )";

		System.out.println("Insert Sql :: " + batchInesertSql);
		// Parameters 1 to 8 are the new values and 9 to 15 the key columns plus profile; the
		// binding calls below follow this order.
		batchUpdateSql = "UPDATE USER_RIGHTS SET " 
				+ "\tRIGHTS = ?, \t\t\t" 
				+ "OBJ_NAME = ?,\t\t   " 
				+ "ACC_FILT = ?,           " 
				+ "DEF_FILT = ?,        \t" 
				+ "FAV_OPTION=?,\t\t\t" 
				+ "FAV_ORDER=?,\t\t\t\t" 
				+ "EXCLUDE_RIGHTS_CHAR=?, \t" 
				+ "ATTACH_RIGHTS=?\t" +

				" WHERE APPLICATION = ? "
				+ "   AND MENU_ROW = ? \t"
				+ "   AND MENU_COL = ? \t"
				+ "   AND MENU_SUBCOL = ? " 
				+ "   AND LEVEL_4 = ? \t"
				+ "   AND LEVEL_5 = ?\t \t"
				+ "   AND PROFILE_ID = ? ";
		// Seven parameters: the six key columns and then the profile.
		batchDeleteSql = " DELETE FROM USER_RIGHTS " 
				+ "   WHERE APPLICATION = ?   "
				+ "   AND MENU_ROW = ?\t  "
				+ "   AND MENU_COL = ?\t  "
				+ "   AND MENU_SUBCOL = ?   " 
				+ "   AND LEVEL_4 = ? \t  " 
				+ "   AND LEVEL_5 = ?\t \t  "
				+ "   AND PROFILE_ID = ? ";
		try 
		{
			// The local conn is always null here, so the connection is always opened and all three
			// statements are prepared before any row is read.
			if (conn == null)
			{
				conn = getConnection();
				pInsertStmt = conn.prepareStatement(batchInesertSql);
				pUpdateStmt = conn.prepareStatement(batchUpdateSql);
				pDeleteStmt = conn.prepareStatement(batchDeleteSql);
			}

			// The maps are dropped and recreated. Because menuNameMap is null right after the
			// reset, populateMap runs inside the branch and again after it, and each run replaces
			// all three maps. populateMap works on the field connection, which it closes before
			// returning.
			userRightsMap = null;
			winNameMap = null;
			menuNameMap = null;
			if (userRightsMap == null)
				userRightsMap = new HashMap();
			if (winNameMap == null)
				winNameMap = new HashMap();
			if (menuNameMap == null) 
			{
				menuNameMap = new HashMap();
				populateMap(headerDom, detailDom, xtraParams);

			} 
			populateMap(headerDom, detailDom, xtraParams);
			System.out.print("winNameMap after [" + winNameMap + "]");
			System.out.print("menuNameMap after [" + menuNameMap + "]");
			// detailDom must be non-null here; each Detail2 element is one edited menu row.
			parentNodeList = detailDom.getElementsByTagName("Detail2");
			parentNodeListLength = parentNodeList.getLength();
			System.out.println("ParentNodeListLength....::-  "+ parentNodeListLength);
			for (int selectedRow = 0; selectedRow < parentNodeListLength; selectedRow++)
			{
				// The row variables are declared outside the loop. A tag missing from a row, or an
				// empty application, level or descr element, keeps the previous row's value.
				operation = 0;
				parentNode = parentNodeList.item(selectedRow);
				childNodeList = parentNode.getChildNodes();
				childNodeListLength = childNodeList.getLength();
				System.out.println("ChildNodeListLength.........:-"+ childNodeListLength);
				for (int childRow = 0; childRow < childNodeListLength; childRow++)
				{
					childNode = childNodeList.item(childRow);
					childNodeName = childNode.getNodeName();
					if (childNodeName.equals("application")
							&& childNode.getFirstChild() != null)
					{
						application = childNode.getFirstChild().getNodeValue().trim();
						System.out.println("APPLICATION:::::["+ application + "]");
					}
					if (childNodeName.equals("level_1")
							&& childNode.getFirstChild() != null) {
						level1 = childNode.getFirstChild().getNodeValue()
								.trim();
						System.out.println("level1:::::" + level1);
					}
					if (childNodeName.equals("level_2")) 
					{
						if (childNode.getFirstChild() != null)
							level2 = childNode.getFirstChild().getNodeValue()
									.trim();
						System.out.println("level2:::::" + level2);
					}
					if (childNodeName.equals("level_3")) {
						if (childNode.getFirstChild() != null)
							level3 = childNode.getFirstChild().getNodeValue()
									.trim();
						System.out.println("level3:::::" + level3);
					}

					if (childNodeName.equals("level_4")) {
						if (childNode.getFirstChild() != null)
							level4 = childNode.getFirstChild().getNodeValue()
									.trim();
						System.out.println("level_4:::::" + level4);
					}

					if (childNodeName.equals("level_5")) {
						if (childNode.getFirstChild() != null
								&& childNode.getFirstChild() != null)
							level5 = childNode.getFirstChild().getNodeValue()
									.trim();
						System.out.println("level_5:::::" + level5);
					}
					if (childNodeName.equals("descr")
							&& childNode.getFirstChild() != null) {
						menuName = childNode.getFirstChild().getNodeValue()
								.trim();

						System.out.println("menu_name:::" + menuName);
					}
					// rights is kept untrimmed; an empty element gives "", which the validation
					// loop and searchUserRight treat as "no rights".
					if (childNodeName.equals("rights"))
					{
						if (childNode.getFirstChild() != null)
							rights = childNode.getFirstChild().getNodeValue();
						else
							rights = "";
					}
					if (childNodeName.equals("acc_filt")) {
						if (childNode.getFirstChild() != null)
							accFilt = childNode.getFirstChild().getNodeValue();
						else
							accFilt = "";
					}
					if (childNodeName.equals("def_filt")) {
						if (childNode.getFirstChild() != null)
							defFilt = childNode.getFirstChild().getNodeValue();
						else
							defFilt = "";
					}
					if (childNodeName.equals("fav_option")) {
						if (childNode.getFirstChild() != null)
							favOption = childNode.getFirstChild().getNodeValue();
						else
							favOption = "";
					}
					if (childNodeName.equals("fav_order")) {
						if (childNode.getFirstChild() != null)
							favOrder = childNode.getFirstChild().getNodeValue();
						else
							favOrder = "";
					}
					System.out.println("favOrder@@"+favOrder);
					if (childNodeName.equals("exclude_rights_char")) {
						if (childNode.getFirstChild() != null)
							excludeRightsChar = childNode.getFirstChild().getNodeValue();
						else
							excludeRightsChar = "";
					}
					System.out.println("excludeRightsChar@@"+excludeRightsChar);
					if (childNodeName.equals("attach_rights")) {
						if (childNode.getFirstChild() != null)
							attachRights = childNode.getFirstChild().getNodeValue();
						else
							attachRights = "";
					}
					System.out.println("attachRights@@"+attachRights);
				}
				// win_name is read from the same Detail2 node by position, through the utility,
				// rather than in the child loop above.
				winName = genericUtility.getColumnValueFromNode("win_name", detailDom.getElementsByTagName("Detail2").item(selectedRow));
				System.out.println("windowName ::::" + windowName);
				System.out.println("rights and winName ::::" + rights + winName);
				// Object name derivation: "w_sales" becomes "sales", and "app/ibase/x.jsp" becomes
				// "/ibase/x.jsp". Any other name longer than two characters is used as is. A name
				// of two characters or fewer leaves objName unchanged from the previous row.
				if (winName.trim().length() > 2) {
					if (winName.startsWith("w_")) {
						objName = winName.substring(2);
					} else if (winName.indexOf("/ibase/") > -1) {
						objName = winName.substring(winName.indexOf("/ibase/"));
					}

					else {
						objName = winName;
					}

				}

				System.out.println("objName ::::" + objName);

				// Collects the rights characters valid for this object: those listed for it in
				// OBJ_LINKS and OBJ_ACTIONS, plus a fixed set.
				ArrayList relArray = new ArrayList();
				String selectSql = "";
				ArrayList rsList = new ArrayList();
				selectSql = "SELECT DISTINCT (RIGHTS_CHAR) FROM OBJ_LINKS WHERE OBJ_NAME = ?";
				pSelectStmt = conn.prepareStatement(selectSql);
				pSelectStmt.setString(1, objName);
				rs = pSelectStmt.executeQuery();
				while (rs.next()) 
				{
					relArray.add(rs.getString(1));

				}
				System.out.println("relArray and rights value 1 [" + relArray	+ "]");
				rs.close();
				rs = null;
				pSelectStmt.close();
				pSelectStmt = null;
				String selectSql1 = "SELECT DISTINCT (RIGHTS_CHAR) FROM OBJ_ACTIONS WHERE OBJ_NAME = ?";
				pSelectStmt = conn.prepareStatement(selectSql1);
				pSelectStmt.setString(1, objName);

				rs = pSelectStmt.executeQuery();
				while (rs.next()) {

					relArray.add(rs.getString(1));

				}
				// These characters are accepted for every object, whatever the two tables return.
				relArray.add("V");
				relArray.add("#");
				relArray.add("$");
				relArray.add("*");
				relArray.add("A");
				relArray.add("E");
				relArray.add("C");
				relArray.add("M");
				relArray.add("T");
				relArray.add("B");
				relArray.add("J");
				relArray.add("U");
				System.out
						.println("relArray and rights value 2 [" + relArray
								+ "]");
				rs.close();
				rs = null;
				pSelectStmt.close();
				pSelectStmt = null;
				rightChar = "";
				// The loop runs over as many characters as the trimmed length but takes them from
				// the untrimmed string. For example, rights "VA" passes when V and A are allowed,
				// while "VZ" stops at Z unless Z came from the object tables.
				for (int iCtr = 0; iCtr < rights.trim().length(); iCtr++) 
				{
					rightChar = rights.substring(iCtr, iCtr + 1);
					System.out.println("iCtr [" + iCtr + "] relArray ["	+ relArray	+ " ] rightChar [" + rightChar	+ "] rights [" + rights + "]");
					if (!relArray.contains(rightChar)) 
					{
						System.out.println("r************"+ relArray + rights);
						// A rejected character ends the whole call with the VTRIGHT message.
						// Nothing batched so far is executed or committed, and the finally block
						// still closes the statements and connection.
						returnString = "VTRIGHT";
						returnString = itmDBAccessEJB.getErrorString("",
								returnString, "", "", conn);
						return returnString;
					}
				}
				// Blank levels default to "0" so the Integer.parseInt calls below do not fail on
				// empty text.
				if (level1 == null || level1.trim().length() == 0) {
					level1 = "0";
				}
				if (level2 == null || level2.trim().length() == 0) {
					level2 = "0";
				}
				if (level3 == null || level3.trim().length() == 0) {
					level3 = "0";
				}
				if (level4 == null || level4.trim().length() == 0) {
					level4 = "0";
				}
				if (level5 == null || level5.trim().length() == 0) {
					level5 = "0";
				}
				searchKey = application + ":" + level1 + ":" + level2 + ":"
						+ level3 + ":" + level4 + ":" + level5;
				ArrayList subMenuList = null;
				// Expands this row into the menu keys it covers; getAllSubMenu also adds window
				// names, descriptions and existing rights for those keys to the maps.
				subMenuList = getAllSubMenu(application, Integer
						.parseInt(level1), Integer.parseInt(level2), Integer
						.parseInt(level3), Integer.parseInt(level4), Integer
						.parseInt(level5), conn);
				System.out.println("SubMenu List :: "
						+ subMenuList.toString());

				// Every key from the expansion gets the same rights, filters and favourite
				// settings taken from this one Detail2 row.
				if (subMenuList != null && subMenuList.size() > 0) {
					for (int index = 0; index < subMenuList.size(); index++) {
						String searchStr = null;
						searchStr = (String) subMenuList.get(index);
						objName = "";
						System.out.print("searchStr [" + searchStr + "]["
								+ index + "][" + subMenuList.size() + "]");

						// The object name stored for each key comes from winNameMap, not from this
						// row's win_name.
						objName = (String) winNameMap.get(searchStr);
						System.out.print("obj name @@@@@@@@@@@@" + objName
								+ searchStr + index + subMenuList.size());
						// Keys built by getAllSubMenu always have six colon-separated parts, so
						// application and all five levels are reassigned from the key.
						StringTokenizer subMenuToken = new StringTokenizer(
								searchStr, ":");
						if (subMenuToken.hasMoreTokens()) {
							application = subMenuToken.nextToken();
						}
						if (subMenuToken.hasMoreTokens()) {
							level1 = subMenuToken.nextToken();
						}
						if (subMenuToken.hasMoreTokens()) {
							level2 = subMenuToken.nextToken();
						}
						if (subMenuToken.hasMoreTokens()) {
							level3 = subMenuToken.nextToken();
						}
						if (subMenuToken.hasMoreTokens()) {
							level4 = subMenuToken.nextToken();
						}
						if (subMenuToken.hasMoreTokens()) {
							level5 = subMenuToken.nextToken();
						}
						menuName = (String) menuNameMap.get(searchStr);

						System.out.println("SerarchStr = " + searchStr
								+ " :: " + application + " : " + level1
								+ " : " + level2 + " : " + level3 + " : "
								+ level4 + " : " + level5);
						// Asks the database which action the key needs, comparing the stored
						// rights for this profile with the new rights.
						operation = searchUserRight(profileId, application,
								Integer.parseInt(level1), Integer
										.parseInt(level2), Integer
										.parseInt(level3), Integer
										.parseInt(level4), Integer
										.parseInt(level5), rights, conn);
						System.out.println("Operation [" + operation + "]");
						// searchUserRight returns 1 only when the new rights are non-blank, so the
						// extra length test agrees with it.
						if (operation == 1 && rights.trim().length() > 0) {
							pInsertStmt.setString(1, application);
							pInsertStmt.setInt(2, Integer.parseInt(level1));
							pInsertStmt.setInt(3, Integer.parseInt(level2));
							pInsertStmt.setInt(4, Integer.parseInt(level3));
							pInsertStmt.setInt(5, Integer.parseInt(level4));
							pInsertStmt.setInt(6, Integer.parseInt(level5));
							pInsertStmt.setString(7, menuName);
							pInsertStmt.setString(8, rights.trim());
							pInsertStmt.setString(9, objName);
							pInsertStmt.setString(10, accFilt);
							pInsertStmt.setString(11, defFilt);
							pInsertStmt.setString(12, favOption);
							pInsertStmt.setString(13, favOrder);
							pInsertStmt.setString(14, excludeRightsChar);
							pInsertStmt.setString(15, attachRights);
							pInsertStmt.setString(16, profileId);
							
							insertCount++;
							pInsertStmt.addBatch();

						} else if (operation == 2) {

							pUpdateStmt.setString(1, rights.trim());
							pUpdateStmt.setString(2, objName);
							pUpdateStmt.setString(3, accFilt);
							pUpdateStmt.setString(4, defFilt);	
							pUpdateStmt.setString(5, favOption);
							pUpdateStmt.setString(6, favOrder);
							pUpdateStmt.setString(7, excludeRightsChar);
							pUpdateStmt.setString(8, attachRights);
							
							pUpdateStmt.setString(9, application);
							pUpdateStmt.setInt(10, Integer.parseInt(level1));
							pUpdateStmt.setInt(11, Integer.parseInt(level2));
							pUpdateStmt.setInt(12, Integer.parseInt(level3));
							pUpdateStmt.setInt(13, Integer.parseInt(level4));
							pUpdateStmt.setInt(14, Integer.parseInt(level5));
							pUpdateStmt.setString(15, profileId);
							updateCount++;
							pUpdateStmt.addBatch();

						} else if (operation == 3) {

							pDeleteStmt.setString(1, application);
							pDeleteStmt.setInt(2, Integer.parseInt(level1));
							pDeleteStmt.setInt(3, Integer.parseInt(level2));
							pDeleteStmt.setInt(4, Integer.parseInt(level3));
							pDeleteStmt.setInt(5, Integer.parseInt(level4));
							pDeleteStmt.setInt(6, Integer.parseInt(level5));
							pDeleteStmt.setString(7, profileId);
							deleteCount++;
							pDeleteStmt.addBatch();

						}

					}
				}

			}

			// Batches run in the order insert, update, delete, each only if something was added. A
			// single commit follows, so the changes of all rows are applied together.
			if (insertCount > 0) {
				System.out.println("Before Delete Batch");
				pInsertStmt.executeBatch();
				System.out.println("After Insert Batch");
			}
			if (updateCount > 0) {
				System.out.println("Before Update Batch");
				pUpdateStmt.executeBatch();
				System.out.println("After Update Batch = ");
			}
			if (deleteCount > 0) {
				System.out.println("Before Delete Batch");
				pDeleteStmt.executeBatch();
				System.out.println("After Delete Batch = ");

			}
			conn.commit();
			System.out.println("After Commit");

		} 
		catch (BatchUpdateException be)
		{
			be.printStackTrace();
			returnString = be.getMessage();
			System.out
					.println("BatchUpdateException :RunMRPPrcEJB: CreatePlanDemand(ADPElement)"
							+ returnString);
			System.out.println("Detail Exception : " + be.getNextException());
			try {
				conn.rollback();
			} catch (Exception e) 
			{
				throw new ITMException(e);
			}
			throw new ITMException(be);

		} 
		catch (SQLException ex) 
		{
			returnString = ex.getMessage();
			try {
				conn.rollback();
			} catch (Exception e) 
			{
				throw new ITMException(e);
			}
			ex.printStackTrace();
			throw new ITMException(ex);
		} 
		catch (Exception e) 
		{
			returnString = e.getMessage();
			try {
				conn.rollback();
			} catch (Exception ec) 
			{
				throw new ITMException(ec);
			}
			e.printStackTrace();
			throw new ITMException(e);
		} 
		finally
		{
			// Runs on every exit, including the early VTRIGHT return: the maps are dropped and all
			// statements and the connection are closed. A failure while closing is rethrown.
			try 
			{
				userRightsMap = null;
				winNameMap = null;
				menuNameMap = null;
				profileId = null;
				pInsertStmt.close();
				pInsertStmt = null;
				pUpdateStmt.close();
				pUpdateStmt = null;
				pDeleteStmt.close();
				pDeleteStmt = null;
				conn.close();
				conn = null;
				genericUtility = null;
			} 
			catch (Exception e)
			{
				throw new ITMException(e);
			}
		}
		// A non-blank returnString is turned into the VTPRCERR message; otherwise the VTCOMPL
		// message is returned. Both lookups pass the local connection, which the finally block has
		// already closed and nulled.
		if (returnString != null && returnString.trim().length() != 0) {
			System.out.println("errString is not  null ***************");
			returnString = "VTPRCERR";
			returnString = itmDBAccessEJB.getErrorString("", returnString, "",
					"", conn);
			return returnString;
		}

		System.out.println("errString is null************** ");
		returnString = "VTCOMPL";
		returnString = itmDBAccessEJB.getErrorString("", returnString, "", "",
				conn);
		return returnString;

	}

	// returns 1 to insert, 2 to update, 3 to delete the right, -1 for nothing
	int searchUserRight(String profileId, String application, int level1,
			int level2, int level3, int level4, int level5, String rights,
			Connection conn) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String alreadyExists = "N";
		String foundRights = null;
		int operation = -1;
		// Matches the single USER_RIGHTS row on profile, application and all five level columns.
		String sql = " SELECT  RIGHTS FROM USER_RIGHTS " +

		"\tWHERE PROFILE_ID = ? " +

		"\tAND APPLICATION = ? " +

		"\tAND MENU_ROW = ? " +

		"\tAND MENU_COL = ? " +

		"\tAND MENU_SUBCOL = ? " +

		"\tAND LEVEL_4 = ? " +

		"\tAND LEVEL_5 = ? ";

		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, profileId);
			pstmt.setString(2, application);
			pstmt.setInt(3, level1);
			pstmt.setInt(4, level2);
			pstmt.setInt(5, level3);
			pstmt.setInt(6, level4);
			pstmt.setInt(7, level5);
			rs = pstmt
					.executeQuery();
			if (rs.next()) {
				foundRights = rs.getString(1);
				alreadyExists = "Y";
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			System.out.println("Found rights in function before ["
					+ foundRights + "] rights [" + rights
					+ "] alreadyExists [" + alreadyExists + "]");
			// Blank stored or new rights are normalised to null, so the decision below depends
			// only on whether a value is present.
			if (foundRights != null && foundRights.trim().length() == 0)
				foundRights = null;
			if (rights != null && rights.trim().length() == 0)
				rights = null;
			System.out.println("Found rights in function after ["
					+ foundRights + "] rights [" + rights
					+ "] alreadyExists [" + alreadyExists + "]");

			// Decision table: no row and new rights gives 1. Stored rights and new rights gives 2,
			// as does a row with blank rights plus new rights. Stored rights and blank new rights
			// gives 3. Example: stored "VA", new "" gives 3. No row with blank new rights, or a
			// blank row with blank new rights, leaves -1, so nothing is written.
			if ((foundRights == null || foundRights.trim().length() == 0)
					&& rights != null && rights.trim().length() > 0
					&& "N".equals(alreadyExists)) {
				operation = 1;
			} else if ((foundRights != null && foundRights.trim().length() > 0
					&& rights != null && rights.trim().length() > 0)
					|| ("Y".equals(alreadyExists)
							&& (foundRights == null || foundRights.trim()
									.length() == 0) && rights != null && rights
							.trim().length() > 0)) {
				operation = 2;
			} else if (foundRights != null && foundRights.trim().length() > 0
					&& (rights == null || rights.trim().length() == 0)
					&& "Y".equals(alreadyExists)) {
				operation = 3;
			}

			System.out.println("Found rights in function operation ["
					+ operation + "] foundRights [" + foundRights
					+ "] rights [" + rights + "] alreadyExists ["
					+ alreadyExists + "]");

		} catch (Exception e) {
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		}

		return operation;
	}

	/**
	 * Same decision as the database version, but read from userRightsMap and tested for null only,
	 * not for blank. Example: map holds "VA" for the key and rights is "V", giving 2.
	 * userRightsMap must be non-null, or the lookup fails and is rethrown as ITMException.
	 */
	int searchUserRight(String searchKey, String rights) throws Exception {
		String foundRights = null;
		int operation = -1;
		try {

			System.out
					.println("searchKey  in function [" + searchKey + "]");
			System.out.println("rights in function [" + rights + "]");

			foundRights = (String) userRightsMap.get(searchKey);

			System.out
					.println("Found rights in function [" + foundRights + "]");

			if (foundRights == null && rights != null) {
				operation = 1;
			} else if (foundRights != null && rights != null) {
				operation = 2;
			} else if (foundRights != null && rights == null) {
				operation = 3;
			}

			return operation;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ITMException(e);
		}

	}

	/**
	 * Returns the keys of the ITM2MENU entries selected for the given position and fills the three
	 * maps for each returned key. When the main query finds nothing, it falls back to the entry at
	 * the given position.
	 */
	private ArrayList getAllSubMenu(String application, int level1, int level2,
			int level3, int level4, int level5, Connection conn)
			throws Exception {
		String tApplication = null;
		String tKey = null;
		String tWinName = null;
		ArrayList subMenuList = new ArrayList();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String parentKey = "";
		int tLevel1 = 0;
		int tLevel2 = 0;
		int tLevel3 = 0;
		int tLevel4 = 0;
		int tLevel5 = 0;
		String tMenuName = null;
		String gotUserRights = null;

		// Levels are inlined as integer literals and only the application is bound. For each of
		// levels 1 to 4, the column must be 0 or equal the given value with the next level above
		// 0. With a given value of 0 that test reduces to the column being 0. Level 5 is not
		// tested, and entries whose window is '-' are excluded.
		String getSubMenuSql = " SELECT APPLICATION, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, WIN_NAME, DESCR FROM ITM2MENU "
				+ "\twhere APPLICATION = ? "
				+ "\t\tand ( level_1 = 0 or (level_1 <> 0 and (LEVEL_1 = "
				+ level1
				+ " AND LEVEL_2 > 0))) "
				+ "\t\tand ( level_2 = 0 or (level_2 <> 0 and (LEVEL_2 = "
				+ level2
				+ " AND LEVEL_3 > 0))) "
				+ "\t\tand ( level_3 = 0 or ( level_3 <> 0 and (LEVEL_3 = "
				+ level3
				+ " AND LEVEL_4 > 0))) "
				+ "\t\tand ( level_4 = 0 or ( level_4 <> 0 and (LEVEL_4 = "
				+ level4
				+ " AND LEVEL_5 > 0))) "
				+ "\t\tand WIN_NAME <> '-' ";
		System.out.println("Get All Sub Menu SQL :: " + getSubMenuSql);

		parentKey = application + ":" + level1 + ":" + level2 + ":" + level3
				+ ":" + level4 + ":" + level5;
		try {

			// The maps are created when missing, so this method also works when populateMap
			// returned early or was never called.
			if (userRightsMap == null) {
				userRightsMap = new HashMap();
			}
			if (winNameMap == null) {
				winNameMap = new HashMap();
			}
			if (menuNameMap == null) {
				menuNameMap = new HashMap();
			}

			pstmt = conn.prepareStatement(getSubMenuSql);
			pstmt.setString(1, application);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				tApplication = rs.getString(1);
				tLevel1 = rs.getInt(2);
				tLevel2 = rs.getInt(3);
				tLevel3 = rs.getInt(4);
				tLevel4 = rs.getInt(5);
				tLevel5 = rs.getInt(6);
				tWinName = rs.getString(7);
				tKey = tApplication + ":" + tLevel1 + ":" + tLevel2 + ":"
						+ tLevel3 + ":" + tLevel4 + ":" + tLevel5;
				System.out.println("tKey [" + tKey + "] tWinName ["
						+ tWinName + "]");
				// Every returned entry is added to the list, whatever rights it has, so process
				// considers each of them.
				subMenuList.add(tKey);
				tMenuName = rs.getString(8);
				if (!menuNameMap.containsKey(tKey)) {
					menuNameMap.put(tKey, tMenuName);
				}
				// Expects a non-null WIN_NAME at least two characters long after trimming when it
				// has no "/ibase/" part. Example: "w_item" maps to "item".
				if (tWinName.indexOf("/ibase/") > -1) {
					winNameMap.put(tKey, tWinName.substring(tWinName
							.indexOf("/ibase/")));
				} else {
					winNameMap.put(tKey, tWinName.trim().substring(2,
							tWinName.trim().length()));
				}

				// Rights are fetched only when the map has no non-blank value for the key. The
				// lookup uses the profileId field, so it reflects the profile last set by getData
				// or populateMap.
				gotUserRights = (String) userRightsMap.get(tKey);
				if (gotUserRights == null || gotUserRights.trim().length() == 0) {
					gotUserRights = getUserRights(profileId, tApplication, tLevel1,
									tLevel2, tLevel3, tLevel4, tLevel5, conn);
					if (gotUserRights != null && gotUserRights.trim().length() > 0) {
						userRightsMap.put(tKey, gotUserRights);
					}
				}

			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;

			// Fallback: an exact match on levels 1 to 4 within the application, taking only the
			// first row returned, so the list holds at most that one key.
			if (subMenuList.size() == 0) {
				System.out.println("parentKey [" + parentKey
						+ "] no submenu found so adding parent key");
				getSubMenuSql = " SELECT APPLICATION, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, WIN_NAME, DESCR FROM ITM2MENU "
						+ "\twhere APPLICATION = ? "
						+ "\t\tand LEVEL_1 = "
						+ level1
						+ " "
						+ "\t\tand LEVEL_2 = "
						+ level2
						+ "  "
						+ "\t\tand LEVEL_3 = "
						+ level3
						+ "  "
						+ "\t\tand LEVEL_4 = "
						+ level4
						+ "  "
						+ "\t\tand WIN_NAME <> '-' ";
				System.out.println("Get  Menu SQL :: " + getSubMenuSql);

				pstmt = conn.prepareStatement(getSubMenuSql);
				pstmt.setString(1, application);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					tApplication = rs.getString(1);
					tLevel1 = rs.getInt(2);
					tLevel2 = rs.getInt(3);
					tLevel3 = rs.getInt(4);
					tLevel4 = rs.getInt(5);
					tLevel5 = rs.getInt(6);
					tWinName = rs.getString(7);
					tKey = tApplication + ":" + tLevel1 + ":" + tLevel2 + ":"
							+ tLevel3 + ":" + tLevel4 + ":" + tLevel5;
					System.out.println("tKey [" + tKey + "] tWinName ["
							+ tWinName + "]");
					subMenuList.add(tKey);
					tMenuName = rs.getString(8);
					if (!menuNameMap.containsKey(tKey)) {
						menuNameMap.put(tKey, tMenuName);
					}
					if (tWinName.indexOf("/ibase/") > -1) {
						winNameMap.put(tKey, tWinName.substring(tWinName
								.indexOf("/ibase/")));
					} else {

						System.out.println("tWinName-------before trim------["
								+ tWinName + "]");

						// In this branch the first two characters are stripped only when the
						// trimmed name is longer than two and contains "w_" anywhere; otherwise
						// the trimmed name is stored as is.
						if (tWinName.trim().length() > 2
								&& tWinName.indexOf("w_") != -1) {
							winNameMap.put(tKey, tWinName.trim().substring(2,
									tWinName.trim().length()));
						} else {
							winNameMap.put(tKey, tWinName.trim());
						}

						System.out.println("tWinName-------After trim------["
								+ tWinName + "]");
					}

					gotUserRights = (String) userRightsMap.get(tKey);
					if (gotUserRights == null
							|| gotUserRights.trim().length() == 0) {
						gotUserRights = getUserRights(profileId, tApplication,
								tLevel1, tLevel2, tLevel3, tLevel4, tLevel5,
								conn);

						if (gotUserRights != null
								&& gotUserRights.trim().length() > 0) {
							userRightsMap.put(tKey, gotUserRights);
						}
					}

				}
				rs.close();
				rs = null;
				pstmt.close();
				pstmt = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		}

		return subMenuList;
	}

	/**
	 * Returns the RIGHTS of the first USER_RIGHTS row matching profile, application and the five
	 * levels, or null when none matches. Profile and application are bound; the levels are inlined
	 * as integer literals.
	 */
	private String getUserRights(String profileId, String application,
			int level1, int level2, int level3, int level4, int level5,
			Connection conn) throws Exception {
		String userRightsSql = " select RIGHTS  from user_rights   where profile_id = ? "
				+ "\tand APPLICATION = ? "
				+ "\tand MENU_ROW = "
				+ level1
				+ "\tand MENU_COL = "
				+ level2
				+ "\tand MENU_SUBCOL = "
				+ level3
				+ "   and LEVEL_4 = " 
				+ level4
				+ "\tand LEVEL_5 = " 
				+ level5;

		String rights = null;
		System.out.println("userRightsSql :: " + userRightsSql);
		String key = application + ":" + level1 + ":" + level2 + ":" + level3
				+ ":" + level4 + ":" + level5;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement(userRightsSql);
			pstmt.setString(1, profileId);
			pstmt.setString(2, application);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				rights = rs.getString(1);
				System.out.println("Key = " + key + " : Rights = " + rights);
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

		}
		return rights;
	}

	/**
	 * Rebuilds userRightsMap, winNameMap and menuNameMap for the header's profile from ITM2MENU,
	 * with each entry's current rights. It sets the profileId field on the way.
	 */
	public void populateMap(Document headerDom, Document detailDom,
			String xtraParams) throws RemoteException, ITMException {
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		String userId = null;
		Object date = null;
		String sql = "";
		String errCode = "";
		String errString = "";
		String resultString = "";
		String curUserId = "";
		String curProfileId = "";
		double quantity = 0.0;
		double pendingQty = 0.0;
		int count = 0;
		int usrLev = 0;

		String tApplication = null;
		String key = null;
		String tWinName = null;
		String tMenuName = null;
		String sqlStr = "";
		try {
			// Uses the shared field connection. The finally block closes and nulls it, so after
			// this method returns the field is null again.
			if (conn == null) {
				conn = getConnection();
			}

			userId = genericUtility.getValueFromXTRA_PARAMS(xtraParams,
					"userId");
			profileId = genericUtility.getColumnValue("profile_id", headerDom);
			curUserId = genericUtility.getValueFromXTRA_PARAMS(xtraParams,
					"loginCode");
			System.out.println("Current userid curUserId [" + curUserId
					+ "] profileId [" + profileId + "]");
			// Without a login code the method returns before the maps are replaced, leaving
			// whatever maps the caller already holds.
			if (curUserId == null || curUserId.trim().length() <= 0)
				return;
			sql = " select profile_id,usr_lev from users where code = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, curUserId);
			rs = pstmt.executeQuery();
			if (rs
					.next()) {
				curProfileId = rs
						.getString("profile_id");
				usrLev = rs.getInt("usr_lev");
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			System.out
					.println("Current curProfileId [" + curProfileId
							+ "] usrLev [" + usrLev
							+ "]");

			String profileSql = " select count(1)  from profile   where PROFILE_ID =?";
			int profileCount = 0;
			System.out.println("ProfileSql :: " + profileSql);
			PreparedStatement pProfileStmt = null;
			ResultSet profileRs = null;
			pProfileStmt = conn.prepareStatement(profileSql);
			pProfileStmt.setString(1, profileId);
			profileRs = pProfileStmt.executeQuery();
			if (profileRs.next()) {
				profileCount = profileRs.getInt(1);
				System.out.println("Profile Count = " + profileCount);

			}
			profileRs.close();
			profileRs = null;
			pProfileStmt.close();
			pProfileStmt = null;
			// A missing profile only stores the PNOTEXIST message in errString; the map building
			// below still runs.
			if (profileCount == 0) {
				errString = itmDBAccessEJB.getErrorString("", "PNOTEXIST", "",
						"", conn);
			}
			// Fresh maps replace any existing ones before the query runs, so only entries from
			// this query remain.
			userRightsMap = new HashMap();
			winNameMap = new HashMap();
			menuNameMap = new HashMap();
			// The scalar subquery returns the profile's RIGHTS for each menu entry as column 9.
			// ROWNUM = 1 (an Oracle pseudo-column) limits it to one value, and the result is null
			// when no rights row exists.
			sqlStr = " SELECT ITM2MENU.APPLICATION,   \t\t\t\t\t\t\t         ITM2MENU.LEVEL_1,\t\t\t\t\t\t\t\t\t         ITM2MENU.LEVEL_2,   \t\t\t\t\t\t\t\t         ITM2MENU.LEVEL_3,   \t\t\t\t\t\t\t\t         ITM2MENU.LEVEL_4,   \t\t\t\t\t\t\t\t         ITM2MENU.LEVEL_5,   \t\t\t\t\t\t\t\t         ITM2MENU.WIN_NAME,   \t\t\t\t\t\t\t\t         ITM2MENU.DESCR,   \t\t\t\t\t\t\t\t         (SELECT USER_RIGHTS.RIGHTS FROM USER_RIGHTS \t\t\t\t\tWHERE USER_RIGHTS.PROFILE_ID = ? \t\t\tAND USER_RIGHTS.APPLICATION = ITM2MENU.APPLICATION \t\t\tAND USER_RIGHTS.MENU_ROW = ITM2MENU.LEVEL_1\t\t\t\t\t\tAND USER_RIGHTS.MENU_COL = ITM2MENU.LEVEL_2\t\t\t\t\t\tAND USER_RIGHTS.MENU_SUBCOL = ITM2MENU.LEVEL_3\t\t\t\t\tAND USER_RIGHTS.LEVEL_4 = ITM2MENU.LEVEL_4\t\t\t\t\t\tAND USER_RIGHTS.LEVEL_5 = ITM2MENU.LEVEL_5\t\t\t\t\t\tAND ROWNUM = 1 ) AS RIGHTS\t\t\t\t\t\t\t         FROM ITM2MENU ";
			if (usrLev > 0) {

				sqlStr += " where exists (select count(1) from user_rights u  "
						+ " where u.profile_id in (?,?) "
						+ " and u.application = ITM2MENU.application  "
						+ " and u.menu_row = ITM2MENU.level_1 "
						+ " and u.menu_col = ITM2MENU.level_2 "
						+ " and u.menu_subcol = ITM2MENU.level_3 "
						+ " and u.level_4 = ITM2MENU.level_4 "
						+ " and u.level_5 = ITM2MENU.level_5) ";
			}

			sqlStr += " \tORDER BY ITM2MENU.APPLICATION, ITM2MENU.LEVEL_1, ITM2MENU.LEVEL_2, ITM2MENU.LEVEL_3, ITM2MENU.LEVEL_4, ITM2MENU.LEVEL_5 ";

			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setString(1, profileId);
			// Placeholder 1 is always the target profile inside the subquery; with a positive user
			// level, 2 and 3 are the current user's profile and the target profile.
			if (usrLev > 0) {
				pstmt.setString(2, curProfileId);
				pstmt.setString(3, profileId);
			}
			rs = pstmt
					.executeQuery();
			while (rs.next()) {
				tApplication = rs.getString(1);
				// A row with a null application keeps the key of the previous row.
				if (tApplication != null) {
					key = tApplication + ":" + rs.getInt(2) + ":"
							+ rs.getInt(3) + ":" + rs.getInt(4) + ":"
							+ rs.getInt(5) + ":" + rs.getInt(6);
				}
				tMenuName = rs.getString(8);
				tWinName = rs.getString(7);
				// Entries with no window or window "w_dummy" get no map entries at all, so
				// searches for them find nothing.
				if (tWinName == null || tWinName.trim().length() == 0
						|| "w_dummy".equals(tWinName.trim())) {
					continue;
				}
				// The stored rights may be null, which the map-based searchUserRight treats as "no
				// rights yet".
				userRightsMap.put(key, rs.getString(9));
				// Window names of two characters or fewer get no winNameMap entry. Otherwise, for
				// example, "w_item" maps to "item", and "x/ibase/a.jsp" maps to "/ibase/a.jsp".
				if (tWinName != null && tWinName.trim().length() > 2) {
					if (tWinName.indexOf("/ibase/") > -1) {
						winNameMap.put(key, tWinName.substring(tWinName
								.indexOf("/ibase/")));
					} else {
						winNameMap.put(key, tWinName.trim().substring(2,
								tWinName.trim().length()));
					}

				}
				menuNameMap.put(key, tMenuName);

			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;

		} catch (SQLException e) {
			System.out.println("SQLException ::" + sqlStr + e.getMessage()
					+ ":");
			e.printStackTrace();
			throw new ITMException(e);
		} catch (Exception ex) {
			System.out.println("Exception []::" + ex.getMessage());
			ex.printStackTrace();
			throw new ITMException(ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}

	}

}
