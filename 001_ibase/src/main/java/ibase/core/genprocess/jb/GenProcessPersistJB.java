package ibase.core.genprocess.jb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Generic process persist (follow-up action type G): runs the source SQL of a process design
 * (GPROC_DESIGN.SOURCE_SQL) on the user's database, each :name in the SQL bound to the value of
 * name in the argument list (a JSON object; a name it lacks is bound as null). A query answers its
 * rows as XML (Root/Detail1 with one element per column); any other statement is committed and
 * answers the number of rows it changed. Failures answer an Errors XML.
 */
public class GenProcessPersistJB
{
	/**
	 * Quoted literals (with '' as an escaped quote) and "::" are matched as whole alternatives, so
	 * a colon inside a string or in a cast is never taken as an argument. Only group 1 holds a
	 * name. For example, "WHERE a = :emp AND b = 'x:y'" gives the single name emp.
	 */
	private static final Pattern ARGUMENT = Pattern.compile("'(?:[^']|'')*'|::|:([A-Za-z_][A-Za-z0-9_]*)");

	public String persist(String procDesignId, String argumentList, String databaseType, String databaseDetail, String sourceSql, String processParams, UserInfoBean userInfo) throws ITMException
	{
		BaseLogger.log("3", userInfo, null, "GenProcessPersistJB.persist procDesignId [" + procDesignId + "] databaseType [" + databaseType + "] argumentList [" + argumentList + "]");
		if (E12GenericUtility.checkNull(sourceSql).length() == 0)
		{
			return getErrorXml("No source SQL for process [" + procDesignId + "]");
		}
		// A null or empty argument list is read as {}, so every name in the SQL is bound as null.
		JSONObject arguments = new JSONObject(E12GenericUtility.checkNull(argumentList).length() > 0 ? argumentList : "{}");
		ArrayList<String> names = new ArrayList<String>();
		Matcher matcher = ARGUMENT.matcher(sourceSql);
		StringBuffer sql = new StringBuffer();
		while (matcher.find())
		{
			String name = matcher.group(1);
			if (name != null)
			{
				// A name used twice is added twice. Each occurrence takes its own "?" and both are
				// bound to the same value.
				names.add(name);
			}
			// Literals and "::" are written back unchanged. quoteReplacement keeps a "$" or "\" in
			// them from being read as a group reference.
			matcher.appendReplacement(sql, name != null ? "?" : Matcher.quoteReplacement(matcher.group()));
		}
		matcher.appendTail(sql);

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer retBuff = new StringBuffer("<Root>");
		try
		{
			conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
			// Autocommit is off, so the commit below or the rollback in the catch decides the
			// whole statement.
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql.toString());
			for (int i = 0; i < names.size(); i++)
			{
				// JDBC parameters start at 1. optString gives numbers and booleans as their text.
				pstmt.setString(i + 1, arguments.has(names.get(i)) ? arguments.optString(names.get(i)) : null);
			}
			// execute answers true when the first result is a result set. Only that first result
			// is read.
			if (pstmt.execute())
			{
				rs = pstmt.getResultSet();
				ResultSetMetaData metaData = rs.getMetaData();
				while (rs.next())
				{
					retBuff.append("<Detail1>");
					for (int col = 1; col <= metaData.getColumnCount(); col++)
					{
						// Column labels are lower-cased, so element names do not depend on how the
						// database cases them.
						String colName = metaData.getColumnLabel(col).toLowerCase();
						retBuff.append("<").append(colName).append("><![CDATA[").append(E12GenericUtility.checkNull(rs.getString(col))).append("]]></").append(colName).append(">");
					}
					retBuff.append("</Detail1>");
				}
			}
			else
			{
				retBuff.append("<ROWS_UPDATED>").append(pstmt.getUpdateCount()).append("</ROWS_UPDATED>");
			}
			// The commit also runs after a query.
			conn.commit();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "GenProcessPersistJB.persist Exception :[" + e.getMessage() + "]");
			try
			{
				if (conn != null)
				{
					conn.rollback();
				}
			}
			catch (Exception re)
			{
				BaseLogger.log("0", userInfo, null, "GenProcessPersistJB.persist rollback Exception :[" + re.getMessage() + "]");
			}
			// Failures answer an Errors XML instead of throwing; the finally still closes the
			// connection.
			return getErrorXml(e.getMessage());
		}
		finally
		{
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
				BaseLogger.log("0", userInfo, null, "GenProcessPersistJB.persist close Exception :[" + e.getMessage() + "]");
			}
		}
		retBuff.append("</Root>");
		return retBuff.toString();
	}

	private String getErrorXml(String message)
	{
		return "<Root><Errors><error><message><![CDATA[" + E12GenericUtility.checkNull(message) + "]]></message></error></Errors></Root>";
	}
}
