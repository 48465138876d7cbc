package ibase.webitm.utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;

/**
 * Builds the data XML of a saved transaction from the database: the row of the transaction's table
 * (TRANSETUP.TABLE_NAME of the window) whose key column (TRANSETUP.TRAN_ID_COL) is the transaction id,
 * as the header form Detail1 of a DocumentRoot, the layout the workflow and XML2DB code read.
 */
public class GenerateXmlFromDB
{
	/**
	 * @param winName window of the transaction ("w_" + object name; the prefix is added when missing)
	 * @param tranId value of the transaction's key column
	 * @param conn connection to the transaction database (left open)
	 * @param isCdataRequired true: column values as CDATA sections, false: as escaped text
	 * @param isLowerCaseTags true: column tags in lower case (as the forms name them), false: as the database names them
	 * @return &lt;Root&gt;&lt;DocumentRoot&gt;...&lt;Detail1 objName=".."&gt;columns&lt;/Detail1&gt;...&lt;/DocumentRoot&gt;&lt;/Root&gt;,
	 *         or "" when the window has no transaction setup or no row has the id
	 */
	public String getXMLData(String winName, String tranId, Connection conn, boolean isCdataRequired, boolean isLowerCaseTags) throws ITMException
	{
		StringBuffer xmlBuff = new StringBuffer();
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		String window = E12GenericUtility.checkNull(winName).trim();
		// The prefix check ignores case, so "W_x" is kept as it is; objName is always the window
		// minus its first two characters.
		if (!window.toLowerCase().startsWith("w_"))
		{
			window = "w_" + window;
		}
		String objName = window.substring(2);
		try
		{
			String tableName = "";
			String tranIdCol = "";
			pStmt = conn.prepareStatement("SELECT TABLE_NAME, TRAN_ID_COL FROM TRANSETUP WHERE TRAN_WINDOW = ?");
			pStmt.setString(1, window);
			rs = pStmt.executeQuery();
			// Only the first TRANSETUP row is used. With no row the names stay empty, fail
			// isIdentifier and give "".
			if (rs.next())
			{
				tableName = E12GenericUtility.checkNull(rs.getString("TABLE_NAME")).trim();
				tranIdCol = E12GenericUtility.checkNull(rs.getString("TRAN_ID_COL")).trim();
			}
			// The statement is closed and nulled here so the second query can reuse the variables
			// and finally does not close it twice.
			rs.close();
			rs = null;
			pStmt.close();
			pStmt = null;

			// Table and column names are taken into the SQL text, so only plain identifiers are used.
			if (!isIdentifier(tableName) || !isIdentifier(tranIdCol))
			{
				BaseLogger.log("2", null, null, "GenerateXmlFromDB.getXMLData() no table/key column for window [" + window + "] table [" + tableName + "] key [" + tranIdCol + "]");
				return "";
			}

			// Only names that passed isIdentifier reach the SQL text; the id itself is bound as a
			// parameter.
			pStmt = conn.prepareStatement("SELECT * FROM " + tableName + " WHERE " + tranIdCol + " = ?");
			pStmt.setString(1, tranId);
			rs = pStmt.executeQuery();
			// Only the first matching row is written.
			if (!rs.next())
			{
				BaseLogger.log("2", null, null, "GenerateXmlFromDB.getXMLData() no row in [" + tableName + "] for [" + tranIdCol + "] = [" + tranId + "]");
				return "";
			}
			ResultSetMetaData rsmd = rs.getMetaData();
			int colCount = rsmd.getColumnCount();

			xmlBuff.append("<Root>");
			xmlBuff.append("<DocumentRoot><description>Datawindow Root</description>");
			xmlBuff.append("<group0><description>Group0 description</description>");
			xmlBuff.append("<Header0><description>Header0 members</description>");
			xmlBuff.append("<Detail1 dbID=\"1\" domID=\"1\" objContext=\"1\" objName=\"").append(escape(objName)).append("\">");
			xmlBuff.append("<attribute pkNames=\"").append(escape(isLowerCaseTags ? tranIdCol.toLowerCase() : tranIdCol)).append("\" status=\"O\" updateFlag=\"N\" selected=\"N\"/>");
			for (int col = 1; col <= colCount; col++)
			{
				// The column label is used, so an alias in the query would name the tag.
				String colName = rsmd.getColumnLabel(col);
				if (isLowerCaseTags)
				{
					colName = colName.toLowerCase();
				}
				String value = rs.getString(col);
				xmlBuff.append("<").append(colName).append(">");
				// A null column gives an empty element, the same as an empty string.
				if (value != null)
				{
					if (isCdataRequired)
					{
						// "]]>" in a value is split across two CDATA sections, e.g. "a]]>b"
						// becomes "<![CDATA[a]]]]><![CDATA[>b]]>".
						xmlBuff.append("<![CDATA[").append(value.replace("]]>", "]]]]><![CDATA[>")).append("]]>");
					}
					else
					{
						xmlBuff.append(escape(value));
					}
				}
				xmlBuff.append("</").append(colName).append(">");
			}
			xmlBuff.append("</Detail1>");
			xmlBuff.append("</Header0></group0></DocumentRoot>");
			xmlBuff.append("</Root>");
		}
		catch (SQLException e)
		{
			BaseLogger.log("0", null, null, "GenerateXmlFromDB.getXMLData() window [" + window + "] tranId [" + tranId + "] :" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (pStmt != null)
				{
					pStmt.close();
				}
			}
			catch (SQLException e)
			{
				BaseLogger.log("0", null, null, "GenerateXmlFromDB.getXMLData() closing :" + e.getMessage());
			}
		}
		return xmlBuff.toString();
	}

	private static boolean isIdentifier(String name)
	{
		// Dots are allowed for schema.table names, along with '$' and '#'; a leading digit or any
		// space is refused.
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_$#.]*");
	}

	private static String escape(String value)
	{
		// Quotes are escaped as well because this is also used for attribute values; '&' goes
		// first.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
