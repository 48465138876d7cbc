/*
 * Checks for users and stores a user's dashboard tab through ConnDriver's "Driver" connection.
 * Each check runs in exists on a connection of its own; the insert method checks the title first,
 * then writes the tab row, one detail row per screen and a publish row on a second connection,
 * committing once.
 */
package ibase.bean;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * The dashboard tabs of a user (BI_PROFILE, its screens BI_PROFILE_DET, published to the user's
 * profile in PUBLISH_PORTAL_ADV), in the default database.
 */
public class TabManagerBean
{
	/** True when the user has business areas (BI_USERS). */
	public boolean isBiUserExists(String userCode) throws Exception
	{
		return exists("SELECT 1 FROM BI_USERS WHERE CODE = ?", userCode);
	}

	/** True when the user is defined (USERS). */
	public boolean isUserExists(String userCode) throws Exception
	{
		return exists("SELECT 1 FROM USERS WHERE CODE = ?", userCode);
	}

	/**
	 * Adds the tab (its id, title, styles, URI and screens) for the user and publishes it to the
	 * user's profile, unless the user has a tab of that title already.
	 */
	public void insertPortalAndPortalDetailsAndPublisPortalforExistTabs(DashboardBean dashboard, String owner) throws Exception
	{
		// Duplicates are judged by owner and UI_TITLE only; a different title with an existing
		// UI_ID passes this check.
		if (exists("SELECT 1 FROM BI_PROFILE WHERE OWNER = ? AND UI_TITLE = ?", owner, dashboard.getTabTitle()))
		{
			return;
		}
		Connection conn = null;
		PreparedStatement pstmt = null;
		try
		{
			conn = new ConnDriver().getConnectDB("Driver");
			// With auto-commit off, the commit at the end or the rollback in the catch settles all
			// inserts together.
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement("INSERT INTO BI_PROFILE (OWNER, UI_ID, UI_TITLE, P_STYLE, TYPE, STYLE, TAB_URI, IS_NEW_WINDOW) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
			Object[] values = { owner, dashboard.getTabId(), dashboard.getTabTitle(), dashboard.getPresentationStyle(), dashboard.getType(),
					dashboard.getStyle(), dashboard.getTabURI(), dashboard.getIsNewWindow() };
			execute(pstmt, values);
			pstmt.close();
			pstmt = conn.prepareStatement("INSERT INTO BI_PROFILE_DET (OWNER, UI_ID, SCREEN_ID, SCREEN_TITLE, SCREEN_URI, WIDTH, HEIGHT, POSITION_X, POSITION_Y, COL_ID)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			// A null screen list counts as empty, so a tab with no screens still gets its tab row
			// and publish row.
			ArrayList<?> screenList = dashboard.getScreenList() == null ? new ArrayList<Screen>() : dashboard.getScreenList();
			for (Object item : screenList)
			{
				Screen screen = (Screen) item;
				execute(pstmt, new Object[] { owner, dashboard.getTabId(), screen.getScreenID(), screen.getTitle(), screen.getUri(), screen.getWidth(),
						screen.getHeight(), screen.getPositionX(), screen.getPositionY(), screen.getSrnColId() });
			}
			pstmt.close();
			// The owner's PROFILE_ID is copied from USERS in the same statement; with no USERS row
			// for the owner the SELECT yields nothing and zero rows go in, without an error.
			pstmt = conn.prepareStatement("INSERT INTO PUBLISH_PORTAL_ADV (OWNER, UI_ID, PUBLISH_TO) SELECT CODE, ?, PROFILE_ID FROM USERS WHERE CODE = ?");
			execute(pstmt, new Object[] { dashboard.getTabId(), owner });
			conn.commit();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :TabManagerBean :insertPortalAndPortalDetailsAndPublisPortalforExistTabs :==>" + e.getMessage());
			if (conn != null)
			{
				conn.rollback();
			}
			throw e;
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (conn != null)
			{
				conn.close();
			}
		}
	}

	/**
	 * Binds values in array order to parameters 1 to n, so the array must follow the SQL's column
	 * list; the update count is ignored.
	 */
	private void execute(PreparedStatement pstmt, Object[] values) throws Exception
	{
		for (int i = 0; i < values.length; i++)
		{
			pstmt.setObject(i + 1, values[i]);
		}
		pstmt.executeUpdate();
	}

	/**
	 * True when the query yields at least one row; values bind as strings in order.
	 */
	private boolean exists(String sql, String... values) throws Exception
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			conn = new ConnDriver().getConnectDB("Driver");
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < values.length; i++)
			{
				pstmt.setString(i + 1, values[i]);
			}
			rs = pstmt.executeQuery();
			return rs.next();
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
	}
}
