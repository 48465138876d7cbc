package ibase.bi.ejb.session;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * Pop-up help data of the BI pop-ups (ibase.bi.ejb.session.PopUpEJB creates it with new):
 * the definitions of table POPHELP as POPUP elements keyed FIELD_NAME~MOD_NAME~0, and the rows of
 * one pop-up query as DETAIL elements. databaseParam names the connection settings file
 * (the default "Driver" when empty).
 */
public class PopUpDataAccessEJB
{
	/** POPHELP columns copied as POPUP attributes, as BI PopUpEJB parses them. */
	private static final String[] POPHELP_COLUMNS = { "FIELD_NAME", "MOD_NAME", "SQL_STR", "DW_OBJECT", "MSG_TITLE",
		"WIDTH", "HEIGHT", "CHG_DATE", "CHG_USER", "CHG_TERM", "DIST_OPT", "FILTER_STRING", "SQL_INPUT", "DEFAULT_COL",
		"POP_ALIGN", "QUERY_MODE", "MULTI_OPT" };

	public PopUpDataAccessEJB()
	{
	}

	/**
	 * Every pop-up definition as &lt;POPUPS&gt;&lt;POPUP ID="FIELD~MOD~0" .../&gt;...&lt;/POPUPS&gt;.
	 * DIST_OPT is always written (empty when not set), as the BI pop-up chooses its data path by it.
	 */
	public String getAllPopUpString(String databaseParam) throws Exception
	{
		StringBuffer popUpBuff = new StringBuffer("<POPUPS>");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer("SELECT ");
			for (int ctr = 0; ctr < POPHELP_COLUMNS.length; ctr++)
			{
				// The SELECT lists the columns in POPHELP_COLUMNS order, so column ctr is read
				// below at index ctr + 1.
				sql.append(ctr > 0 ? ", " : "").append(POPHELP_COLUMNS[ctr]);
			}
			sql.append(" FROM POPHELP ORDER BY MOD_NAME, FIELD_NAME");
			conn = getConnection(databaseParam);
			pstmt = conn.prepareStatement(sql.toString());
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				// FIELD_NAME is upper-cased for both the ID and its attribute, while MOD_NAME
				// keeps its case: item_code and sales give ID "ITEM_CODE~sales~0".
				String fieldName = checkNull(rs.getString("FIELD_NAME")).trim().toUpperCase();
				String modName = checkNull(rs.getString("MOD_NAME")).trim();
				// The ID is escaped like every attribute value, because both names come from table
				// data.
				popUpBuff.append("<POPUP ID=\"").append(escape(fieldName + "~" + modName + "~0")).append("\"");
				for (int ctr = 0; ctr < POPHELP_COLUMNS.length; ctr++)
				{
					String column = POPHELP_COLUMNS[ctr];
					String value = "FIELD_NAME".equals(column) ? fieldName : checkNull(rs.getString(ctr + 1)).trim();
					// A column with an empty value (null or blank after the trim) gets no
					// attribute, except DIST_OPT.
					if (value.length() > 0 || "DIST_OPT".equals(column))
					{
						popUpBuff.append(" ").append(column).append("=\"").append(escape(value)).append("\"");
					}
				}
				popUpBuff.append("/>");
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception in BI PopUpDataAccessEJB.getAllPopUpString [" + databaseParam + "] :" + e.getMessage());
			throw e;
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		popUpBuff.append("</POPUPS>");
		return popUpBuff.toString();
	}

	/**
	 * Runs the pop-up query with the arguments bound, in order, to its "?" markers and returns the
	 * rows as &lt;DETAIL&gt;&lt;column&gt;value&lt;/column&gt;...&lt;/DETAIL&gt; (lower-case column names).
	 * sqlInput names the arguments; when there are fewer arguments than markers the rest are null.
	 */
	public String getPopUpData(String query, String[] parameters, String databaseParam, String userInfoStr, String sqlInput)
		throws Exception
	{
		StringBuffer dataBuff = new StringBuffer();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			BaseLogger.log("3", null, null, "BI PopUpDataAccessEJB.getPopUpData query [" + query + "] sqlInput [" + sqlInput + "]");
			conn = getConnection(databaseParam);
			pstmt = conn.prepareStatement(query);
			// Each counted marker gets exactly one setString. Missing parameters are bound as
			// null, and parameters beyond the marker count are ignored.
			int markers = ibase.webitm.ejb.PopUpDataAccessEJB.countMarkers(query);
			for (int ctr = 0; ctr < markers; ctr++)
			{
				pstmt.setString(ctr + 1, (parameters != null && ctr < parameters.length) ? parameters[ctr] : null);
			}
			rs = pstmt.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			int colCount = rsmd.getColumnCount();
			while (rs.next())
			{
				dataBuff.append("<DETAIL>");
				for (int col = 1; col <= colCount; col++)
				{
					// The column label is used, so SQL aliases become the element names.
					String colName = rsmd.getColumnLabel(col).toLowerCase();
					// A value holding "]]>" is split over two CDATA sections: a]]>b is written as
					// a]]]]><![CDATA[>b, which reads back as a]]>b.
					dataBuff.append("<").append(colName).append("><![CDATA[")
						.append(checkNull(rs.getString(col)).replace("]]>", "]]]]><![CDATA[>"))
						.append("]]></").append(colName).append(">");
				}
				dataBuff.append("</DETAIL>");
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception in BI PopUpDataAccessEJB.getPopUpData :" + e.getMessage());
			throw e;
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		// A query with no rows answers an empty string, not an empty element.
		return dataBuff.toString();
	}

	private Connection getConnection(String databaseParam) throws Exception
	{
		// Null, blank and the literal text "null" all fall back to the "Driver" settings.
		if (databaseParam == null || databaseParam.trim().length() == 0 || "null".equalsIgnoreCase(databaseParam.trim()))
		{
			databaseParam = "Driver";
		}
		return new ConnDriver().getConnectDB(databaseParam.trim());
	}

	private String escape(String value)
	{
		// & is replaced first so that the entities added for <, > and " are not escaped a second
		// time.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String checkNull(String value)
	{
		return value == null ? "" : value;
	}
}
