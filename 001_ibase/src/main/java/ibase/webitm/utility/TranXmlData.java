/*
 * Reads rows of a single table, picked either by a key range or by a TRAN_DATE range, and turns
 * them into a DocumentRoot/group0/Header0 XML string. Each row becomes one Detail1 element, and
 * each column becomes a child element holding its value as CDATA. The caller supplies the
 * connection and keeps ownership of it: only the statement and the result set are closed here.
 */
package ibase.webitm.utility;

import ibase.utility.BaseLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * Builds the data xml of transactions read straight from their table, in the DocumentRoot
 * layout the download converters read (one Detail1 per row, one element per column, lower case).
 */
public class TranXmlData {

	public TranXmlData() {
	}

	/**
	 * Rows of table tranType (for example "invoice" reads INVOICE) whose key column
	 * &lt;TABLE&gt;_ID lies between fromId and toId. When no id is given, rows whose TRAN_DATE
	 * lies between fromDate and toDate are read instead.
	 */
	public String getTranXml(String tranType, Timestamp fromDate, Timestamp toDate, String fromId, String toId,
			Connection conn) throws ITMException {
		StringBuffer xmlBuff = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// The type is concatenated into the SQL text rather than bound, so only a name made of
			// letters, digits and underscores, starting with a letter, is accepted. Anything else
			// ends as an ITMException.
			if (tranType == null || !tranType.matches("[A-Za-z][A-Za-z0-9_]*")) {
				throw new Exception("Invalid transaction type [" + tranType + "]");
			}
			String tableName = tranType.toUpperCase();
			String keyColumn = tableName + "_ID";
			// Id mode is chosen as soon as either id is non-blank. The dates are then ignored,
			// even when they are given.
			boolean byId = (fromId != null && fromId.trim().length() > 0) || (toId != null && toId.trim().length() > 0);
			String sql = null;
			if (byId) {
				sql = "SELECT * FROM " + tableName + " WHERE " + keyColumn + " >= ? AND " + keyColumn + " <= ? ORDER BY " + keyColumn;
			} else {
				sql = "SELECT * FROM " + tableName + " WHERE TRAN_DATE >= ? AND TRAN_DATE <= ? ORDER BY " + keyColumn;
			}
			BaseLogger.log("3", null, null, "TranXmlData: getTranXml sql [" + sql + "]");
			pstmt = conn.prepareStatement(sql);
			if (byId) {
				// A missing bound takes the other bound, so a single id selects that key alone.
				// For example, fromId "10" with toId "" binds 10 to 10.
				String from = (fromId == null || fromId.trim().length() == 0) ? toId : fromId;
				String to = (toId == null || toId.trim().length() == 0) ? fromId : toId;
				pstmt.setString(1, from.trim());
				pstmt.setString(2, to.trim());
			} else {
				pstmt.setTimestamp(1, fromDate);
				pstmt.setTimestamp(2, toDate);
			}
			rs = pstmt.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			int colCount = rsmd.getColumnCount();
			// Date and timestamp columns come out as, for example, "2020-01-31 14:05:00". Any
			// other non-null value uses toString, and null becomes an empty element.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			xmlBuff.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			xmlBuff.append("<DocumentRoot><description>Datawindow Root</description>");
			xmlBuff.append("<group0><description>Group0 description</description>");
			xmlBuff.append("<Header0><description>Header0 members</description>");
			int domId = 0;
			while (rs.next()) {
				// Rows are numbered from 1 in key order. The final count is what gets logged as
				// the row total.
				domId++;
				xmlBuff.append("<Detail1 domID=\"").append(domId).append("\" objContext=\"1\" objName=\"")
						.append(tranType).append("\">");
				for (int col = 1; col <= colCount; col++) {
					String colName = rsmd.getColumnLabel(col).toLowerCase();
					Object value = rs.getObject(col);
					String text = "";
					if (value instanceof java.util.Date) {
						text = dateFormat.format((java.util.Date) value);
					} else if (value != null) {
						text = value.toString();
					}
					// A "]]>" inside a value is split across two CDATA sections. For example,
					// "a]]>b" becomes "a]]]]><![CDATA[>b", so the section never ends early.
					xmlBuff.append("<").append(colName).append("><![CDATA[").append(text.replace("]]>", "]]]]><![CDATA[>"))
							.append("]]></").append(colName).append(">");
				}
				xmlBuff.append("</Detail1>");
			}
			xmlBuff.append("</Header0></group0></DocumentRoot>");
			BaseLogger.log("3", null, null, "TranXmlData: getTranXml rows [" + domId + "]");
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :TranXmlData :getTranXml :" + e);
			throw new ITMException(e);
		} finally {
			// Failures while closing are only printed, so they never replace the exception thrown
			// from the try block.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return xmlBuff.toString();
	}
}
