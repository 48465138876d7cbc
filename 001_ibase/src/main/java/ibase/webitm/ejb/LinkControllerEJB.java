/*
 * Reads and updates the records of a transaction object and the objects linked to it, answering
 * each request as an XML string built by hand with CDATA values. Each public method opens its own
 * connection through getConnection, with auto-commit off. It then finds the object's TRANSETUP row
 * with getTranSetup and builds SQL from the table and key names in that row, binding the request's
 * values as parameters. getColumn and getColumns check column and table names against the real
 * table before save2DB, viewTransactionDetails and getFormXML put them into SQL. getLinkInfo takes
 * its link tables and columns from TRAN_LINKS. save2DB is the only method that writes: it commits
 * once at the end and rolls back on any exception.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Links between transactions: the objects linked to an object (TRAN_LINKS, keyed by the object's
 * REF_SER from TRANSETUP) with the number of linked records of one transaction, the records of a
 * linked object, and saving changes to them.
 */
@Stateless
public class LinkControllerEJB implements LinkControllerRemote, LinkControllerLocal
{
	public LinkControllerEJB()
	{
	}

	/**
	 * Saves the changed records of object objName (the servlet's OBJ_NAME). chgStr is the change
	 * string: XML whose record elements (any element with child elements) hold column values; the
	 * record is found by the object's TRAN_ID_COL. loginCode is the user making the change.
	 */
	public String save2DB(String chgStr, String objName, String pageContext, String loginCode, UserInfoBean userInfo) throws RemoteException,
			ITMException
	{
		StringBuffer retXml = new StringBuffer();
		Connection conn = null;
		PreparedStatement pstmt = null;
		// Sum of the rows changed by all UPDATE statements; it is reported as count in the reply.
		int updCnt = 0;
		try
		{
			BaseLogger.log("3", userInfo, null, "LinkControllerEJB.save2DB objName [" + objName + "] pageContext [" + pageContext + "] chgStr [" + chgStr + "]");
			conn = getConnection(userInfo);
			HashMap<String, String> setup = getTranSetup(conn, objName);
			String tableName = setup.get("TABLE_NAME");
			String keyCol = setup.get("TRAN_ID_COL");
			ArrayList<String> tableCols = getColumns(conn, tableName);
			Document dom = E12GenericUtility.parseString(chgStr);
			// Every element in document order, including the root. getChildValues gives an empty
			// map for leaves and for elements with grandchildren, so only elements whose children
			// are all leaves act as records. For example, with
			// <Root><row><ITEM_ID>I1</ITEM_ID><DESCR>x</DESCR></row></Root>, Root and the leaves
			// are skipped and row gives {ITEM_ID=I1, DESCR=x}.
			NodeList allNodes = dom.getElementsByTagName("*");
			for (int i = 0; i < allNodes.getLength(); i++)
			{
				Element record = (Element) allNodes.item(i);
				LinkedHashMap<String, String> values = getChildValues(record);
				// A record without the key value cannot be located by the WHERE clause, so it is
				// skipped.
				if (values.isEmpty() || !values.containsKey(keyCol))
				{
					continue;
				}
				StringBuffer sql = new StringBuffer("UPDATE " + tableName + " SET ");
				ArrayList<String> params = new ArrayList<String>();
				for (String col : values.keySet())
				{
					// The key column goes only into WHERE. Names that are not columns of the table
					// are dropped, so only real column names reach the SET clause.
					if (!col.equals(keyCol) && tableCols.contains(col))
					{
						sql.append(params.isEmpty() ? "" : ", ").append(col).append(" = ?");
						params.add(values.get(col));
					}
				}
				// With no data column left the statement would read "SET  WHERE", so the record is
				// skipped.
				if (params.isEmpty())
				{
					continue;
				}
				// The leading comma is valid because at least one data column was appended above.
				if (tableCols.contains("CHG_USER"))
				{
					sql.append(", CHG_USER = ?");
					params.add(checkNull(loginCode));
				}
				if (tableCols.contains("CHG_DATE"))
				{
					sql.append(", CHG_DATE = CURRENT_TIMESTAMP");
				}
				// The key parameter is added last to match the last placeholder. For example, ITEM
				// with CHG_USER and CHG_DATE gives "UPDATE ITEM SET DESCR = ?, CHG_USER = ?,
				// CHG_DATE = CURRENT_TIMESTAMP WHERE ITEM_ID = ?" bound to x, loginCode, I1.
				sql.append(" WHERE ").append(keyCol).append(" = ?");
				params.add(values.get(keyCol));
				pstmt = conn.prepareStatement(sql.toString());
				for (int p = 0; p < params.size(); p++)
				{
					// Every value is bound as a string; the driver converts it to the column's
					// type.
					pstmt.setString(p + 1, params.get(p));
				}
				updCnt += pstmt.executeUpdate();
				pstmt.close();
				// Nulled after closing so that finally closes only a statement still open when an
				// exception is thrown.
				pstmt = null;
			}
			// A single commit for all records: either every update is kept or, through the
			// rollback below, none is.
			conn.commit();
			retXml.append("<Root><status><![CDATA[Success]]></status><count>").append(updCnt).append("</count></Root>");
		}
		catch (Exception e)
		{
			ConnDriver.rollback(conn);
			BaseLogger.log("0", userInfo, null, "Exception :LinkControllerEJB :save2DB :==>" + e.getMessage());
			// An ITMException passes through unchanged; any other exception is wrapped in one.
			throw e instanceof ITMException ? (ITMException) e : new ITMException(e);
		}
		finally
		{
			ConnDriver.close(null, pstmt, conn);
		}
		return retXml.toString();
	}

	/**
	 * Returns the records of object objName whose column qryParamType (the object's TRAN_ID_COL
	 * when empty) equals qryParam, as XML. objContext and pageContext are echoed in the reply;
	 * userInfoStr, the caller's user description, is logged only.
	 */
	public String viewTransactionDetails(String objName, String objContext, String pageContext, String qryParamType, String qryParam, String userInfoStr)
			throws RemoteException, ITMException
	{
		StringBuffer retXml = new StringBuffer();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			BaseLogger.log("3", null, null, "LinkControllerEJB.viewTransactionDetails objName [" + objName + "] column [" + qryParamType + "] value ["
					+ qryParam + "] user [" + userInfoStr + "]");
			// There is no user here, so getConnection uses the default "Driver" database.
			conn = getConnection(null);
			HashMap<String, String> setup = getTranSetup(conn, objName);
			String tableName = setup.get("TABLE_NAME");
			// The column is checked against the table before it is placed in the SQL; the value is
			// bound, not concatenated.
			String column = getColumn(conn, setup, qryParamType);
			pstmt = conn.prepareStatement("SELECT * FROM " + tableName + " WHERE " + column + " = ?");
			pstmt.setString(1, checkNull(qryParam));
			rs = pstmt.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			retXml.append("<Root><objName><![CDATA[").append(checkNull(objName)).append("]]></objName>");
			retXml.append("<objContext><![CDATA[").append(checkNull(objContext)).append("]]></objContext>");
			retXml.append("<pageContext><![CDATA[").append(checkNull(pageContext)).append("]]></pageContext>");
			retXml.append("<Detail1>");
			int rowCnt = 0;
			while (rs.next())
			{
				rowCnt++;
				retXml.append("<row>");
				for (int c = 1; c <= meta.getColumnCount(); c++)
				{
					// Lower-cased column labels become the element names of each row.
					String colName = meta.getColumnLabel(c).toLowerCase();
					retXml.append("<").append(colName).append("><![CDATA[").append(checkNull(rs.getString(c))).append("]]></").append(colName).append(">");
				}
				retXml.append("</row>");
			}
			retXml.append("</Detail1><count>").append(rowCnt).append("</count></Root>");
		}
		catch (ITMException e)
		{
			BaseLogger.log("0", null, null, "ITMException :LinkControllerEJB :viewTransactionDetails :==>" + e.getMessage());
			throw e;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :LinkControllerEJB :viewTransactionDetails :==>" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		return retXml.toString();
	}

	/**
	 * The records of viewTransactionDetails in the form's transaction XML, as the editor reads them
	 * (MasterDataStatefulEJB.readFormXML: DetailN elements with their attribute), which the form
	 * stylesheet of the servlet's HTML answer reads.
	 */
	public String getFormXML(String objName, String objContext, String pageContext, String qryParamType, String qryParam, UserInfoBean userInfo) throws Exception
	{
		// The connection is used only to read TRANSETUP and the table's columns; readFormXML reads
		// the records through DB2XMLGenerator.
		Connection conn = getConnection(userInfo);
		try
		{
			HashMap<String, String> setup = getTranSetup(conn, objName);
			// For example, "ITEM.ITEM_ID = ?". Because a filter is given, readFormXML does not
			// build its own key filter, and qryParam is the single argument; empty argument types
			// become "string".
			String filter = setup.get("TABLE_NAME") + "." + getColumn(conn, setup, qryParamType) + " = ?";
			return MasterDataStatefulEJB.readFormXML(objName, checkNull(objContext), checkNull(pageContext), checkNull(qryParam), "", filter, userInfo, null);
		}
		finally
		{
			ConnDriver.close(null, null, conn);
		}
	}

	/**
	 * The links of object objName for transaction tranId, each with the number of linked records.
	 */
	public String getLinkInfo(String objName, String tranId, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		// Level "1" asks for the join value and count of each link.
		return getLinkInfo(objName, tranId, "1", userInfo);
	}

	/**
	 * The links of object objName; with info_level "0" only the links themselves, otherwise also
	 * the value that joins them to transaction tranId and the number of linked records.
	 */
	public String getLinkInfo(String objName, String tranId, String info_level, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		StringBuffer retXml = new StringBuffer();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			BaseLogger.log("3", userInfo, null, "LinkControllerEJB.getLinkInfo objName [" + objName + "] tranId [" + tranId + "] info_level [" + info_level + "]");
			conn = getConnection(userInfo);
			HashMap<String, String> setup = getTranSetup(conn, objName);
			String refSer = setup.get("REF_SER");
			String tranIdCol = setup.get("TRAN_ID_COL");
			// Any value other than "0", including null or empty, gives counts.
			boolean withCount = !"0".equals(checkNull(info_level));
			retXml.append("<Root><obj_name><![CDATA[").append(checkNull(objName)).append("]]></obj_name>");
			retXml.append("<tran_id><![CDATA[").append(checkNull(tranId)).append("]]></tran_id>");
			// REF_SER is trimmed in the database because the value from getTranSetup is already
			// trimmed.
			pstmt = conn.prepareStatement("SELECT REF_SER__LINK, REF_TABLE, REF_COL, SRC_TABLE, SRC_COL, SEQ_NO FROM TRAN_LINKS WHERE TRIM( REF_SER ) = ? ORDER BY SEQ_NO");
			pstmt.setString(1, refSer);
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				String refTable = checkNull(rs.getString("REF_TABLE"));
				String refCol = checkNull(rs.getString("REF_COL"));
				String srcTable = checkNull(rs.getString("SRC_TABLE"));
				String srcCol = checkNull(rs.getString("SRC_COL"));
				retXml.append("<link>");
				retXml.append("<seq_no>").append(rs.getInt("SEQ_NO")).append("</seq_no>");
				retXml.append("<ref_ser><![CDATA[").append(checkNull(rs.getString("REF_SER__LINK"))).append("]]></ref_ser>");
				retXml.append("<ref_table><![CDATA[").append(refTable).append("]]></ref_table>");
				retXml.append("<ref_col><![CDATA[").append(refCol).append("]]></ref_col>");
				if (withCount)
				{
					// By default the linked records are joined on the transaction id itself.
					String joinValue = checkNull(tranId);
					if (srcCol.length() > 0 && !srcCol.equalsIgnoreCase(tranIdCol))
					{
						// When the link names another source column, that column's value is read
						// from the source row of tranId. For example, SRC_COL CUST_CODE gives
						// "SELECT CUST_CODE FROM srcTable WHERE TRAN_ID = ?". If there is no such
						// row, the value falls back to tranId.
						joinValue = selectValue(conn, "SELECT " + srcCol + " FROM " + srcTable + " WHERE " + tranIdCol + " = ?", tranId, tranId);
					}
					// COUNT returns one row, so the "0" default applies only if the query returns
					// none.
					String count = selectValue(conn, "SELECT COUNT(1) FROM " + refTable + " WHERE " + refCol + " = ?", joinValue, "0");
					retXml.append("<ref_value><![CDATA[").append(joinValue).append("]]></ref_value>");
					retXml.append("<count>").append(count).append("</count>");
				}
				retXml.append("</link>");
			}
			retXml.append("</Root>");
		}
		catch (ITMException e)
		{
			BaseLogger.log("0", userInfo, null, "ITMException :LinkControllerEJB :getLinkInfo :==>" + e.getMessage());
			throw e;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :LinkControllerEJB :getLinkInfo :==>" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		return retXml.toString();
	}

	/**
	 * REF_SER, TABLE_NAME and TRAN_ID_COL of the object (TRANSETUP row of window 'w_' + object).
	 */
	private HashMap<String, String> getTranSetup(Connection conn, String objName) throws Exception
	{
		HashMap<String, String> setup = new HashMap<String, String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = conn.prepareStatement("SELECT REF_SER, TABLE_NAME, TRAN_ID_COL FROM TRANSETUP WHERE TRAN_WINDOW = ?");
			// Windows are named 'w_' plus the object, so object item looks up w_item. Only the
			// first matching row is read.
			pstmt.setString(1, "w_" + checkNull(objName));
			rs = pstmt.executeQuery();
			if (!rs.next())
			{
				throw new ITMException(new Exception("No TRANSETUP for object [" + objName + "]"));
			}
			setup.put("REF_SER", checkNull(rs.getString("REF_SER")));
			// Upper-cased so that the names compare equal to the names from getColumns.
			setup.put("TABLE_NAME", checkNull(rs.getString("TABLE_NAME")).toUpperCase());
			setup.put("TRAN_ID_COL", checkNull(rs.getString("TRAN_ID_COL")).toUpperCase());
		}
		finally
		{
			ConnDriver.close(rs, pstmt, null);
		}
		return setup;
	}

	/**
	 * The column colName (upper case; the object's TRAN_ID_COL when empty), which must be a column
	 * of the object's table.
	 */
	private String getColumn(Connection conn, HashMap<String, String> setup, String colName) throws Exception
	{
		// Upper-casing makes the match case-insensitive; an empty or null name falls back to the
		// key column.
		String column = checkNull(colName).toUpperCase();
		if (column.length() == 0)
		{
			column = setup.get("TRAN_ID_COL");
		}
		if (!getColumns(conn, setup.get("TABLE_NAME")).contains(column))
		{
			throw new ITMException(new Exception("Column [" + column + "] is not a column of [" + setup.get("TABLE_NAME") + "]"));
		}
		return column;
	}

	/**
	 * Column names (upper case) of a table; a table that does not exist gives an error.
	 */
	private ArrayList<String> getColumns(Connection conn, String tableName) throws Exception
	{
		ArrayList<String> cols = new ArrayList<String>();
		// The name must be one or more upper-case letters, digits, _, $ or #, so an empty
		// TABLE_NAME also fails here.
		if (!tableName.matches("[A-Z0-9_$#]+"))
		{
			throw new ITMException(new Exception("Invalid table name [" + tableName + "]"));
		}
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			// The condition returns no rows, so the query yields only the metadata with the column
			// names.
			pstmt = conn.prepareStatement("SELECT * FROM " + tableName + " WHERE 1 = 0");
			rs = pstmt.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			for (int c = 1; c <= meta.getColumnCount(); c++)
			{
				cols.add(meta.getColumnName(c).toUpperCase());
			}
		}
		finally
		{
			ConnDriver.close(rs, pstmt, null);
		}
		return cols;
	}

	/**
	 * Runs a query with one bound parameter and returns the first column of the first row, trimmed
	 * ("" when that value is null), or defaultValue when there is no row.
	 */
	private String selectValue(Connection conn, String sql, String param, String defaultValue) throws Exception
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, checkNull(param));
			rs = pstmt.executeQuery();
			return rs.next() ? checkNull(rs.getString(1)) : defaultValue;
		}
		finally
		{
			ConnDriver.close(rs, pstmt, null);
		}
	}

	/**
	 * Upper-cased child element name -> text, for an element whose children are all leaves.
	 */
	private LinkedHashMap<String, String> getChildValues(Element record)
	{
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		NodeList children = record.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				// A child with its own elements means this is not a record, so the whole map is
				// dropped and save2DB skips the element.
				if (((Element) child).getElementsByTagName("*").getLength() > 0)
				{
					return new LinkedHashMap<String, String>();
				}
				// Upper-cased to match getColumns. A repeated child name overwrites the value but
				// keeps its first position.
				values.put(child.getNodeName().toUpperCase(), child.getTextContent());
			}
		}
		return values;
	}

	/**
	 * Connects to the user's transaction database, or to "Driver" when the user or their database
	 * is missing. Auto-commit is turned off, so only save2DB's commit makes changes permanent.
	 */
	private Connection getConnection(UserInfoBean userInfo) throws Exception
	{
		String transDB = userInfo != null ? checkNull(userInfo.getTransDB()) : "";
		Connection conn = new ConnDriver().getConnectDB(transDB.length() > 0 ? transDB : "Driver");
		conn.setAutoCommit(false);
		return conn;
	}

	/**
	 * Null becomes ""; any other value is trimmed.
	 */
	private String checkNull(String value)
	{
		return value == null ? "" : value.trim();
	}
}
