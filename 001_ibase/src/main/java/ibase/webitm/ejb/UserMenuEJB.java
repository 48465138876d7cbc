package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

import javax.ejb.Remove;
import javax.ejb.Stateful;

/**
 * Builds a user's menu tree script (tree.js of UserMenuBean) from the menu (ITM2MENU) and the
 * rights of the user's profile (USER_RIGHTS): an entry is in the menu when the profile has a
 * rights row on its position; the folders above such an entry are shown with it. The menu is
 * written out as a WebFXTree script, and the entries below each folder as the folder's sub-menu
 * file (MENU/ITEM elements), which MakeTreeServlet hands out when the folder is expanded.
 * The bean keeps the user information of the call that made the menu until remove().
 */
@Stateful
public class UserMenuEJB implements UserMenuLocal, UserMenuRemote
{
	/**
	 * getJSstr uses the user information of the last makeXMLRetJS call. It is null before that
	 * call or after remove(), and then the default database is used.
	 */
	private UserInfoBean userInfo = null;

	/**
	 * The menu of the profile as a tree script (UserMenuBean.getMenuTree(userCode, profileID)):
	 * userCode the signed-in user, profileID his profile; the entries are read from the default
	 * database. contextPath is the web application's folder (CommonConstants.APPLICATION_CONTEXT),
	 * below which the sub-menu files are written (writeSubMenus); when empty, none are written.
	 */
	@Override
	public String makeXMLRetJS(String userCode, String profileId, String contextPath) throws RemoteException, ITMException
	{
		return makeXMLRetJS(userCode, profileId, contextPath, null);
	}

	/**
	 * Same as makeXMLRetJS(userCode, profileId, contextPath), with the connection and the logging
	 * of the given user (userInfo may be null).
	 */
	@Override
	public String makeXMLRetJS(String userCode, String profileId, String contextPath, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		this.userInfo = userInfo;
		BaseLogger.log("2", userInfo, null, "UserMenuEJB :makeXMLRetJS() :userCode [" + userCode + "] profileId [" + profileId + "]");
		ArrayList<String[]> items = getMenuItems(profileId, null, userInfo);
		if (E12GenericUtility.checkNull(contextPath).length() > 0)
		{
			writeSubMenus(userCode, profileId, contextPath, items);
		}
		return makeJS("menuTree", "Menu", items, 0);
	}

	/**
	 * The tree script of one sub-menu: menuID is the application, optionally followed by the
	 * levels of the folder ("FIN" or "FIN.1" or "FIN.1.2"); the entries are those the profile of
	 * the user userID has rights on.
	 */
	@Override
	public String getJSstr(String menuID, String userID) throws RemoteException, ITMException
	{
		BaseLogger.log("2", userInfo, null, "UserMenuEJB :getJSstr() :menuID [" + menuID + "] userID [" + userID + "]");
		// "FIN.1.2" splits into ["FIN", "1", "2"], a folder of depth 2.
		String[] parts = E12GenericUtility.checkNull(menuID).split("\\.");
		String profileId = getProfileId(userID);
		ArrayList<String[]> items = getMenuItems(profileId, parts[0], userInfo);
		ArrayList<String[]> subItems = new ArrayList<String[]>();
		int depth = parts.length - 1;
		for (String[] item : items)
		{
			boolean inMenu = true;
			// Levels are integer text (from getInt), so a part such as "01" matches no entry.
			for (int lev = 1; lev <= depth; lev++)
			{
				if (!item[lev].equals(parts[lev].trim()))
				{
					inMenu = false;
					break;
				}
			}
			// Every entry below the folder is taken, not only its direct children. makeJS nests
			// them.
			if (inMenu && getDepth(item) > depth)
			{
				subItems.add(item);
			}
		}
		String title = parts[0];
		for (String[] item : items)
		{
			// The folder's own description becomes the title. Without a row for the folder, the
			// application code is used.
			if (getDepth(item) == depth && E12GenericUtility.checkNull(menuID).equals(getKey(item, depth)))
			{
				title = item[7];
			}
		}
		// baseDepth = depth sends the entries just below the folder straight to the tree.
		return makeJS("subMenuTree", title, subItems, depth);
	}

	@Remove
	@Override
	public void remove()
	{
		BaseLogger.log("3", userInfo, null, "UserMenuEJB :remove()");
		userInfo = null;
	}

	/**
	 * The profile of a user (USERS.PROFILE_ID).
	 */
	private String getProfileId(String userId) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String profileId = "";
		try
		{
			conn = userInfo != null ? new ConnDriver().getConnectDB(userInfo) : new ConnDriver().getConnectDB("Driver");
			pstmt = conn.prepareStatement("SELECT PROFILE_ID FROM USERS WHERE CODE = ?");
			pstmt.setString(1, E12GenericUtility.checkNull(userId));
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				// An unknown user gives an empty profile id.
				profileId = E12GenericUtility.checkNull(rs.getString(1)).trim();
			}
			return profileId;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :UserMenuEJB :getProfileId() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
	}

	/**
	 * The menu entries of the profile in menu order, each as {APPLICATION, LEVEL_1 .. LEVEL_5,
	 * WIN_NAME, DESCR, OBJ_TYPE}: the entries with a rights row of the profile and the folders
	 * above them. application, when given, keeps only that application.
	 */
	private ArrayList<String[]> getMenuItems(String profileId, String application, UserInfoBean userInfo) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		LinkedHashMap<String, String[]> allItems = new LinkedHashMap<String, String[]>();
		ArrayList<String> granted = new ArrayList<String>();
		try
		{
			conn = userInfo != null ? new ConnDriver().getConnectDB(userInfo) : new ConnDriver().getConnectDB("Driver");
			// A null application passed twice makes "? IS NULL" true, so every application is
			// read.
			String sql = "SELECT M.APPLICATION, M.LEVEL_1, M.LEVEL_2, M.LEVEL_3, M.LEVEL_4, M.LEVEL_5, M.WIN_NAME, M.DESCR, M.OBJ_TYPE,"
					+ " (SELECT COUNT(*) FROM USER_RIGHTS R WHERE R.PROFILE_ID = ? AND R.APPLICATION = M.APPLICATION"
					+ " AND R.MENU_ROW = M.LEVEL_1 AND R.MENU_COL = M.LEVEL_2 AND R.MENU_SUBCOL = M.LEVEL_3"
					+ " AND R.LEVEL_4 = M.LEVEL_4 AND R.LEVEL_5 = M.LEVEL_5) AS RIGHTS_CNT"
					+ " FROM ITM2MENU M WHERE (? IS NULL OR M.APPLICATION = ?)"
					+ " ORDER BY M.APPLICATION, M.LEVEL_1, M.LEVEL_2, M.LEVEL_3, M.LEVEL_4, M.LEVEL_5";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, E12GenericUtility.checkNull(profileId).trim());
			pstmt.setString(2, application);
			pstmt.setString(3, application);
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				String[] item = new String[9];
				item[0] = E12GenericUtility.checkNull(rs.getString("APPLICATION")).trim();
				for (int lev = 1; lev <= 5; lev++)
				{
					// A NULL level reads as 0, which ends the entry's depth in getDepth.
					item[lev] = String.valueOf(rs.getInt("LEVEL_" + lev));
				}
				item[6] = E12GenericUtility.checkNull(rs.getString("WIN_NAME")).trim();
				item[7] = E12GenericUtility.checkNull(rs.getString("DESCR")).trim();
				item[8] = E12GenericUtility.checkNull(rs.getString("OBJ_TYPE")).trim();
				// Two rows at the same position keep the later row, at the first row's place in
				// the order.
				String key = getKey(item, getDepth(item));
				allItems.put(key, item);
				if (rs.getInt("RIGHTS_CNT") > 0)
				{
					granted.add(key);
				}
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :UserMenuEJB :getMenuItems() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		ArrayList<String[]> items = new ArrayList<String[]>();
		for (String key : allItems.keySet())
		{
			for (String grantedKey : granted)
			{
				// The "." stops "FIN.1" from counting as a folder of "FIN.12". A granted "FIN.1.2"
				// keeps "FIN" and "FIN.1" in the menu.
				if (grantedKey.equals(key) || grantedKey.startsWith(key + "."))
				{
					items.add(allItems.get(key));
					break;
				}
			}
		}
		return items;
	}

	/**
	 * Writes the sub-menu file of each entry with entries below it, which MakeTreeServlet.getTreeChild
	 * hands to the page when the entry is expanded: contextPath/webitm/menu/profile/submenu/ID.xml,
	 * ID the entry's position (APPLICATION.LEVEL_1. ... , "FIN.1"), holding the entries one level
	 * below it as menu XML (makeMenuXML); an entry's own ID there expands it in turn.
	 */
	private void writeSubMenus(String userCode, String profileId, String contextPath, ArrayList<String[]> items) throws ITMException
	{
		// contextPath is joined without a separator, so it must end with one.
		File subMenuDir = new File(contextPath + "webitm" + File.separator + "menu" + File.separator + E12GenericUtility.checkNull(profileId).trim() + File.separator + "submenu");
		subMenuDir.mkdirs();
		for (String[] node : items)
		{
			int depth = getDepth(node);
			String key = getKey(node, depth);
			ArrayList<String[]> children = new ArrayList<String[]>();
			for (String[] item : items)
			{
				// Only entries exactly one level below the node, under the same position, go into
				// its file.
				if (getDepth(item) == depth + 1 && getKey(item, depth).equals(key))
				{
					children.add(item);
				}
			}
			// Entries with nothing below them get no sub-menu file.
			if (children.size() == 0)
			{
				continue;
			}
			new E12GenericUtility().writeToFile(makeMenuXML(userCode, profileId, children), new File(subMenuDir, key + ".xml").getPath());
		}
		BaseLogger.log("3", userInfo, null, "UserMenuEJB :writeSubMenus() :in [" + subMenuDir.getAbsolutePath() + "]");
	}

	/**
	 * The menu as XML: {@code <MENU USER_CODE=".." PROFILE_ID=".."><ITEM ID="FIN.1.2" APPLICATION=".."
	 * LEVEL="1.2" WIN_NAME=".." OBJ_TYPE="..">descr</ITEM>...</MENU>}.
	 */
	private String makeMenuXML(String userCode, String profileId, ArrayList<String[]> items)
	{
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<MENU USER_CODE=\"").append(escape(userCode))
				.append("\" PROFILE_ID=\"").append(escape(profileId)).append("\">\r\n");
		for (String[] item : items)
		{
			String key = getKey(item, getDepth(item));
			// LEVEL is the key without "APPLICATION." ("FIN.1.2" gives "1.2"). Only entries of
			// depth 1 or more reach here from writeSubMenus.
			xml.append("<ITEM ID=\"").append(escape(key)).append("\" APPLICATION=\"").append(escape(item[0])).append("\" LEVEL=\"").append(escape(key.substring(item[0].length() + 1)))
					.append("\" WIN_NAME=\"").append(escape(item[6])).append("\" OBJ_TYPE=\"").append(escape(item[8])).append("\">")
					.append(escape(item[7])).append("</ITEM>\r\n");
		}
		xml.append("</MENU>");
		return xml.toString();
	}

	/**
	 * The entries as a WebFXTree script: one tree variable, a WebFXTreeItem per entry, added to
	 * the folder above it (or to the tree for the entries at the top, below baseDepth, and those
	 * whose folder has no menu row). An entry with a window opens its object (the window name
	 * without "w_").
	 */
	private String makeJS(String treeVar, String title, ArrayList<String[]> items, int baseDepth)
	{
		StringBuffer js = new StringBuffer();
		js.append("var ").append(treeVar).append(" = new WebFXTree('").append(escapeJS(title)).append("');\n");
		// Items come in menu order, so a folder is always made before the entries below it.
		HashSet<String> made = new HashSet<String>();
		for (String[] item : items)
		{
			int depth = getDepth(item);
			made.add(getKey(item, depth));
			// "FIN.1.2" gives m_FIN_1_2. Other characters become "_" so the name is a valid
			// JavaScript identifier.
			String var = "m_" + getKey(item, depth).replace('.', '_').replaceAll("[^A-Za-z0-9_]", "_");
			// an entry whose folder has no menu row of its own goes to the tree
			String parentVar = depth - 1 <= baseDepth || !made.contains(getKey(item, depth - 1)) ? treeVar : "m_" + getKey(item, depth - 1).replace('.', '_').replaceAll("[^A-Za-z0-9_]", "_");
			String action = "";
			if (item[6].length() > 0)
			{
				// The "w_" prefix is matched in any case here.
				String objName = item[6].toLowerCase().startsWith("w_") ? item[6].substring(2) : item[6];
				action = "javascript:openObj(\\'" + escapeJS(objName) + "\\',\\'" + escapeJS(item[0]) + "\\')";
			}
			js.append("var ").append(var).append(" = new WebFXTreeItem('").append(escapeJS(item[7])).append("','").append(action).append("');\n");
			js.append(parentVar).append(".add(").append(var).append(");\n");
		}
		js.append("document.write(").append(treeVar).append(");\n");
		return js.toString();
	}

	/**
	 * The number of levels of an entry's position: LEVEL_1 .. LEVEL_5 up to the first 0.
	 */
	private int getDepth(String[] item)
	{
		int depth = 0;
		// Levels after the first 0 are ignored: 1, 2, 0, 4, 0 gives depth 2.
		for (int lev = 1; lev <= 5 && !"0".equals(item[lev]); lev++)
		{
			depth = lev;
		}
		return depth;
	}

	/**
	 * The position of an entry down to depth: APPLICATION.LEVEL_1. ... .LEVEL_depth.
	 */
	private String getKey(String[] item, int depth)
	{
		StringBuffer key = new StringBuffer(item[0]);
		for (int lev = 1; lev <= depth; lev++)
		{
			key.append('.').append(item[lev]);
		}
		return key.toString();
	}

	private String escape(String value)
	{
		// "&" is replaced first so the entities added afterwards are not escaped again.
		return E12GenericUtility.checkNull(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String escapeJS(String value)
	{
		// The backslash is doubled first so the backslashes added before quotes are not doubled
		// again. Line breaks become spaces because each literal must stay on one line.
		return E12GenericUtility.checkNull(value).replace("\\", "\\\\").replace("'", "\\'").replace("\n", " ").replace("\r", " ");
	}
}
