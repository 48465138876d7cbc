package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.PopUpProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the pop-up help definitions (table POPHELP) and runs the query of one pop-up.
 * PopUpEJB creates it with new: getAllPopUpString gives every definition as POPUP elements whose
 * attributes PopUpEJB copies into PopUpProperties (ID is FIELD_NAME~MOD_NAME~0, the key PopUpEJB
 * searches); getPopUpData / getPopUpJSONData run the pop-up SQL with its arguments bound to the
 * "?" markers in order and give the rows, one DETAIL element (or JSON object) per row.
 */
public class PopUpDataAccessEJB
{
	/** POPHELP columns copied as POPUP attributes; the names are the ones PopUpEJB parses. */
	private static final String[] POPHELP_COLUMNS = { "FIELD_NAME", "MOD_NAME", "SQL_STR", "DW_OBJECT", "MSG_TITLE",
		"WIDTH", "HEIGHT", "CHG_DATE", "CHG_USER", "CHG_TERM", "DIST_OPT", "FILTER_STRING", "SQL_INPUT", "DEFAULT_COL",
		"POP_ALIGN", "QUERY_MODE", "POPHELP_SOURCE", "POPHELP_COLS", "MULTI_OPT", "HELP_OPTION", "AUTO_FILL_LEN",
		"THUMB_OBJ", "THUMB_IMAGE_COL", "THUMB_ALT_COL", "OBJ_NAME__DS", "DATA_MODEL_NAME", "FILTER_EXPR", "ITEM_CHANGE",
		"VALIDATE_DATA", "LAYOUT" };

	public PopUpDataAccessEJB()
	{
	}

	/**
	 * Every pop-up definition of the transaction database as
	 * &lt;POPUPS&gt;&lt;POPUP ID="FIELD~MOD~0" FIELD_NAME=".." .../&gt;...&lt;/POPUPS&gt;.
	 * Empty columns are left out, so numeric attributes are always parseable.
	 */
	public String getAllPopUpString(String transDB) throws ITMException
	{
		return getAllPopUpString(transDB, null);
	}

	/**
	 * Same as getAllPopUpString(String) for the transaction database of the user.
	 */
	public String getAllPopUpString(UserInfoBean userInfo) throws ITMException
	{
		return getAllPopUpString(userInfo != null ? userInfo.getTransDB() : null, userInfo);
	}

	private String getAllPopUpString(String transDB, UserInfoBean userInfo) throws ITMException
	{
		StringBuffer popUpBuff = new StringBuffer("<POPUPS>");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer("SELECT ");
			// Columns are selected in POPHELP_COLUMNS order; the loop below reads them by position
			// (ctr + 1), so the two must stay aligned.
			for (int ctr = 0; ctr < POPHELP_COLUMNS.length; ctr++)
			{
				sql.append(ctr > 0 ? ", " : "").append(POPHELP_COLUMNS[ctr]);
			}
			// Sorted by module, then field, so the output order is the same on every call.
			sql.append(" FROM POPHELP ORDER BY MOD_NAME, FIELD_NAME");
			conn = getConnection(transDB);
			pstmt = conn.prepareStatement(sql.toString());
			rs = pstmt.executeQuery();
			int count = 0;
			while (rs.next())
			{
				// Trimmed and upper-cased to build the ID, e.g. " item_code " in module "ABC"
				// gives ID "ITEM_CODE~ABC~0".
				String fieldName = checkNull(rs.getString("FIELD_NAME")).trim().toUpperCase();
				String modName = checkNull(rs.getString("MOD_NAME")).trim();
				// Escaped because the ID becomes an XML attribute value.
				popUpBuff.append("<POPUP ID=\"").append(escape(fieldName + "~" + modName + "~0")).append("\"");
				for (int ctr = 0; ctr < POPHELP_COLUMNS.length; ctr++)
				{
					String value = rs.getString(ctr + 1);
					if ("FIELD_NAME".equals(POPHELP_COLUMNS[ctr]))
					{
						// The normalized field name replaces the raw column value, so the
						// FIELD_NAME attribute always matches the ID.
						value = fieldName;
					}
					// Null or blank columns are left out, so attributes that must be numbers are
					// either absent or parseable.
					if (value != null && value.trim().length() > 0)
					{
						popUpBuff.append(" ").append(POPHELP_COLUMNS[ctr]).append("=\"").append(escape(value.trim())).append("\"");
					}
				}
				popUpBuff.append("/>");
				count++;
			}
			BaseLogger.log("3", userInfo, null, "PopUpDataAccessEJB.getAllPopUpString transDB [" + transDB + "] popups [" + count + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception in PopUpDataAccessEJB.getAllPopUpString :" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		popUpBuff.append("</POPUPS>");
		return popUpBuff.toString();
	}

	/**
	 * Runs the pop-up SQL and returns its rows as &lt;DETAIL&gt;&lt;column&gt;value&lt;/column&gt;...&lt;/DETAIL&gt;
	 * (lower-case column names, values in CDATA), the content PopUpEJB puts in HEADER0.
	 * The connection is the transaction database of the user in userinfoStr (the default one without it).
	 */
	public String getPopUpData(String query, String[] parameters, PopUpProperties popUpProperties, String userinfoStr,
		String allDetailXml) throws ITMException
	{
		StringBuffer dataBuff = new StringBuffer();
		UserInfoBean userInfo = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			userInfo = getUserInfo(userinfoStr);
			conn = getConnection(userInfo != null ? userInfo.getTransDB() : null);
			pstmt = prepare(conn, query, parameters, userInfo);
			rs = pstmt.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			int colCount = rsmd.getColumnCount();
			while (rs.next())
			{
				dataBuff.append("<DETAIL>");
				for (int col = 1; col <= colCount; col++)
				{
					// The column label is used, so SQL aliases become the element names, always
					// lower-cased.
					String colName = rsmd.getColumnLabel(col).toLowerCase();
					dataBuff.append("<").append(colName).append(">");
					dataBuff.append(cdata(rs.getString(col)));
					dataBuff.append("</").append(colName).append(">");
				}
				dataBuff.append("</DETAIL>");
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception in PopUpDataAccessEJB.getPopUpData query [" + query + "] :" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		return dataBuff.toString();
	}

	/**
	 * JSON form of getPopUpData: {"FIELD_NAME":..,"MOD_NAME":..,"SQL_INPUT":..,"DETAIL":[{column:value,..},..]}
	 * with lower-case column names and "" for null values.
	 */
	public String getPopUpJSONData(String query, String[] parameters, PopUpProperties popUpProperties, String userinfoStr,
		String isBiPophelp) throws ITMException
	{
		UserInfoBean userInfo = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONObject popUpJson = new JSONObject();
		try
		{
			userInfo = getUserInfo(userinfoStr);
			BaseLogger.log("3", userInfo, null, "PopUpDataAccessEJB.getPopUpJSONData isBiPophelp [" + isBiPophelp + "]");
			// Without properties, the JSON carries only DETAIL.
			if (popUpProperties != null)
			{
				popUpJson.put("FIELD_NAME", checkNull(popUpProperties.getFIELD_NAME()));
				popUpJson.put("MOD_NAME", checkNull(popUpProperties.getMOD_NAME()));
				popUpJson.put("SQL_INPUT", checkNull(popUpProperties.getSQL_INPUT()));
			}
			conn = getConnection(userInfo != null ? userInfo.getTransDB() : null);
			pstmt = prepare(conn, query, parameters, userInfo);
			rs = pstmt.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			int colCount = rsmd.getColumnCount();
			JSONArray rows = new JSONArray();
			while (rs.next())
			{
				JSONObject row = new JSONObject();
				for (int col = 1; col <= colCount; col++)
				{
					// Null becomes "" because org.json's put with a null value drops the key, and
					// every row should carry every column.
					row.put(rsmd.getColumnLabel(col).toLowerCase(), checkNull(rs.getString(col)));
				}
				rows.put(row);
			}
			popUpJson.put("DETAIL", rows);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception in PopUpDataAccessEJB.getPopUpJSONData query [" + query + "] :" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		return popUpJson.toString();
	}

	/**
	 * Prepares the pop-up SQL and binds the arguments, in order, to the "?" markers outside quotes;
	 * markers without an argument get null.
	 */
	private PreparedStatement prepare(Connection conn, String query, String[] parameters, UserInfoBean userInfo) throws Exception
	{
		// Empty SQL is rejected before it reaches the driver.
		if (query == null || query.trim().length() == 0)
		{
			throw new Exception("No SQL defined for the pop-up");
		}
		// Only markers outside quotes are bound, so a literal '?' inside a string constant takes
		// no argument.
		int markers = countMarkers(query);
		BaseLogger.log("3", userInfo, null, "PopUpDataAccessEJB query [" + query + "] markers [" + markers + "]");
		PreparedStatement pstmt = conn.prepareStatement(query);
		for (int ctr = 0; ctr < markers; ctr++)
		{
			// Missing arguments are bound as null and extra arguments are ignored, e.g. 3 markers
			// and 2 arguments bind the third marker to null.
			String value = (parameters != null && ctr < parameters.length) ? parameters[ctr] : null;
			pstmt.setString(ctr + 1, value);
		}
		return pstmt;
	}

	/**
	 * The number of ? markers of the query outside quoted text: the arguments it binds.
	 */
	public static int countMarkers(String query)
	{
		int count = 0;
		boolean inQuote = false;
		// Each quote toggles the state, so a doubled '' inside a literal toggles twice and leaves
		// it unchanged; "A = 'x?y' AND B = ?" counts 1.
		for (int ctr = 0; ctr < query.length(); ctr++)
		{
			char ch = query.charAt(ctr);
			if (ch == '\'')
			{
				inQuote = !inQuote;
			}
			else if (ch == '?' && !inQuote)
			{
				count++;
			}
		}
		return count;
	}

	private UserInfoBean getUserInfo(String userinfoStr) throws Exception
	{
		// A blank string or the text "null" counts as no user, which means the default connection
		// is used.
		if (userinfoStr != null && userinfoStr.trim().length() > 0 && !"null".equalsIgnoreCase(userinfoStr.trim()))
		{
			return new UserInfoBean(userinfoStr);
		}
		return null;
	}

	private Connection getConnection(String transDB) throws Exception
	{
		// Null, blank, "null" or "DEFAULT" all map to the connection name "Driver".
		if (transDB == null || transDB.trim().length() == 0 || "null".equalsIgnoreCase(transDB.trim())
			|| "DEFAULT".equalsIgnoreCase(transDB.trim()))
		{
			transDB = "Driver";
		}
		return new ConnDriver().getConnectDB(transDB.trim());
	}

	private String cdata(String value)
	{
		// An embedded "]]>" is split across two CDATA sections, e.g. "a]]>b" becomes
		// "<![CDATA[a]]]]><![CDATA[>b]]>".
		return "<![CDATA[" + checkNull(value).replace("]]>", "]]]]><![CDATA[>") + "]]>";
	}

	private String escape(String value)
	{
		// "&" is replaced first, so the "&" of the entities added after it is not escaped again.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String checkNull(String value)
	{
		return value == null ? "" : value;
	}
}
