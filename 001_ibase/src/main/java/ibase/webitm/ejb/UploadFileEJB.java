/*
 * Reads the per-transaction rows of an upload batch from BATCHLOAD and reports them in two ways: a
 * per-row map keyed by serial number, or a status summary with counts, progress and an XML listing
 * of the rows. It also answers whether a profile may open a window, by counting matching
 * USER_RIGHTS and ITM2MENU rows. The batch readers accept a caller's connection; when given null,
 * they open one through getConnection and close it in their finally block, so a caller's
 * connection is never closed here. Timestamps are formatted with the application date-time
 * pattern, and a null timestamp becomes an empty string.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TreeMap;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Upload status and access: reads the rows an upload left in BATCHLOAD (one per transaction,
 * LOAD_STAT 'N' pending, 'Y' uploaded, 'E' in error) and the menu rights of a profile.
 */
@Stateless
@LocalBean
public class UploadFileEJB
{
	/**
	 * Only getSortedErrorData selects with this list, so any column it reads by name through the
	 * result set must stay in it.
	 */
	private static final String BATCH_COLS = "BATCH_ID, TRAN_SL, WIN_NAME, LOAD_STAT, LOAD_DATE, LOAD_ORDER, THREAD_KEY, DEPENDENCY,"
			+ " TRAN_ID__REF, ERROR_MSG, EDI_ADDR, XFRM_TEMPLATE, ADD_DATE, ADD_USER, CHG_DATE, CHG_USER";

	/**
	 * True when the profile has a menu right (USER_RIGHTS joined to ITM2MENU by position) on the
	 * window pageName (or w_pageName). False when not, or when the look-up fails.
	 */
	public boolean getUserAccess(String profileId, String pageName, UserInfoBean userInfo)
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean isAccessible = false;
		try
		{
			// Unlike the batch readers, this method takes no connection; it always opens its own
			// and closes it in the finally block through the true flag.
			conn = getConnection(userInfo);
			String sql = "SELECT COUNT(1) FROM USER_RIGHTS R, ITM2MENU M WHERE R.PROFILE_ID = ?"
					+ " AND M.APPLICATION = R.APPLICATION AND M.LEVEL_1 = R.MENU_ROW AND M.LEVEL_2 = R.MENU_COL"
					+ " AND M.LEVEL_3 = R.MENU_SUBCOL AND M.LEVEL_4 = R.LEVEL_4 AND M.LEVEL_5 = R.LEVEL_5"
					+ " AND (M.WIN_NAME = ? OR M.WIN_NAME = ?)";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, checkNull(profileId).trim());
			pstmt.setString(2, checkNull(pageName).trim());
			// Both the bare name and the "w_" form are bound, so pageName "sales" matches a
			// WIN_NAME of either "sales" or "w_sales".
			pstmt.setString(3, "w_" + checkNull(pageName).trim());
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				// COUNT returns one row even when nothing matches, so access depends only on the
				// count being above zero.
				isAccessible = rs.getInt(1) > 0;
			}
			BaseLogger.log("3", userInfo, null, "UploadFileEJB getUserAccess [" + profileId + "][" + pageName + "] :: [" + isAccessible + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception : UploadFileEJB : getUserAccess :==>\n" + e.getMessage());
			// Any failure, including a failed connection, is logged and answered as no access
			// instead of being thrown to the caller.
			isAccessible = false;
		}
		finally
		{
			close(rs, pstmt, conn, true);
		}
		return isAccessible;
	}

	/**
	 * Status of one upload batch as JSON: { batchId : { jobId, objName, totalRec, successRec,
	 * errorRec, exceptionRec, unProcessed, processed, progress, percentage, response } }, response
	 * being the rows as &lt;ROOT&gt;&lt;DETAIL&gt;.. XML. A null conn opens (and closes) its own.
	 */
	public String getUploadStatusData(String batchId, UserInfoBean userInfo, Connection conn) throws ITMException
	{
		JSONObject statusJson = getStatusJson(batchId, userInfo, conn);
		JSONObject resultJson = new JSONObject();
		if (statusJson != null)
		{
			resultJson.put(checkNull(batchId).trim(), statusJson);
		}
		return resultJson.toString();
	}

	/**
	 * The same status as getUploadStatusData, as a JSON array of one element (empty when the
	 * batch has no rows).
	 */
	public String getUploadStatusDataArray(String batchId, UserInfoBean userInfo, Connection conn) throws ITMException
	{
		JSONObject statusJson = getStatusJson(batchId, userInfo, conn);
		JSONArray resultArr = new JSONArray();
		if (statusJson != null)
		{
			resultArr.put(statusJson);
		}
		return resultArr.toString();
	}

	/**
	 * The BATCHLOAD rows of a batch (only row rowNo when rowNo is given), keyed by TRAN_SL, each
	 * a map of loadDate, loadStat, loadOrder, threadKey, dependency, tranIdRef, errorMessage,
	 * ediAddr, xfrmTemplate, addDate, addUser, chgDate, chgUser. errorFilePath is not read: the
	 * errors are those stored on the rows.
	 */
	public TreeMap getSortedErrorData(String batchId, String errorFilePath, String rowNo, UserInfoBean userInfo, Connection conn) throws ITMException
	{
		TreeMap<Integer, HashMap<String, String>> dataMap = new TreeMap<Integer, HashMap<String, String>>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// This flag records whether the connection was opened here, so the finally block closes
		// only a connection this method owns.
		boolean isLocalConn = conn == null;
		try
		{
			if (isLocalConn)
			{
				conn = getConnection(userInfo);
			}
			String sql = "SELECT " + BATCH_COLS + " FROM BATCHLOAD WHERE BATCH_ID = ?";
			// The same rowNo test is repeated when binding, so the second placeholder exists
			// exactly when a value is bound to it.
			if (checkNull(rowNo).trim().length() > 0)
			{
				sql += " AND TRAN_SL = ?";
			}
			sql += " ORDER BY TRAN_SL";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, checkNull(batchId).trim());
			if (checkNull(rowNo).trim().length() > 0)
			{
				// A rowNo that is not an integer makes parseInt throw, and the catch block
				// rethrows that as an ITMException.
				pstmt.setInt(2, Integer.parseInt(rowNo.trim()));
			}
			rs = pstmt.executeQuery();
			SimpleDateFormat sdf = new SimpleDateFormat(new E12GenericUtility().getApplDateTimeFormat());
			while (rs.next())
			{
				HashMap<String, String> rowMap = new HashMap<String, String>();
				rowMap.put("loadDate", formatDate(rs.getTimestamp("LOAD_DATE"), sdf));
				rowMap.put("loadStat", checkNull(rs.getString("LOAD_STAT")));
				rowMap.put("loadOrder", checkNull(rs.getString("LOAD_ORDER")));
				rowMap.put("threadKey", checkNull(rs.getString("THREAD_KEY")));
				rowMap.put("dependency", checkNull(rs.getString("DEPENDENCY")));
				rowMap.put("tranIdRef", checkNull(rs.getString("TRAN_ID__REF")));
				rowMap.put("errorMessage", checkNull(rs.getString("ERROR_MSG")));
				rowMap.put("ediAddr", checkNull(rs.getString("EDI_ADDR")));
				rowMap.put("xfrmTemplate", checkNull(rs.getString("XFRM_TEMPLATE")));
				rowMap.put("addDate", formatDate(rs.getTimestamp("ADD_DATE"), sdf));
				rowMap.put("addUser", checkNull(rs.getString("ADD_USER")));
				rowMap.put("chgDate", formatDate(rs.getTimestamp("CHG_DATE"), sdf));
				rowMap.put("chgUser", checkNull(rs.getString("CHG_USER")));
				// The TreeMap keeps rows in ascending TRAN_SL order, and a repeated TRAN_SL would
				// replace the earlier row's map.
				dataMap.put(rs.getInt("TRAN_SL"), rowMap);
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception : UploadFileEJB : getSortedErrorData :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			close(rs, pstmt, conn, isLocalConn);
		}
		return dataMap;
	}

	private JSONObject getStatusJson(String batchId, UserInfoBean userInfo, Connection conn) throws ITMException
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean isLocalConn = conn == null;
		try
		{
			if (isLocalConn)
			{
				conn = getConnection(userInfo);
			}
			// batchId is trimmed once, so the bound value and the JOB_ID and jobId written to the
			// output are the same.
			batchId = checkNull(batchId).trim();
			String sql = "SELECT WIN_NAME, TRAN_SL, LOAD_DATE, CHG_DATE, LOAD_STAT, TRAN_ID__REF, ERROR_MSG FROM BATCHLOAD"
					+ " WHERE BATCH_ID = ? ORDER BY TRAN_SL";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, batchId);
			rs = pstmt.executeQuery();
			SimpleDateFormat sdf = new SimpleDateFormat(new E12GenericUtility().getApplDateTimeFormat());
			StringBuffer result = new StringBuffer("<ROOT>");
			int totalRec = 0, successRec = 0, errorRec = 0, unProcessed = 0;
			String objName = "";
			while (rs.next())
			{
				totalRec++;
				// objName is overwritten on every row, so the summary carries the window name of
				// the last row, with a leading "w_" removed.
				objName = checkNull(rs.getString("WIN_NAME"));
				if (objName.startsWith("w_"))
				{
					objName = objName.substring(2);
				}
				Timestamp loadDate = rs.getTimestamp("LOAD_DATE");
				if (loadDate == null)
				{
					// When a row has no LOAD_DATE, its CHG_DATE is shown instead.
					loadDate = rs.getTimestamp("CHG_DATE");
				}
				String loadStat = checkNull(rs.getString("LOAD_STAT"));
				String errorMsg = checkNull(rs.getString("ERROR_MSG"));
				// Only the statuses N, Y and E are tallied, ignoring case; a row with any other
				// status counts only in totalRec, and a pending row without a message gets a
				// default text.
				if ("N".equalsIgnoreCase(loadStat))
				{
					unProcessed++;
					if (errorMsg.length() == 0)
					{
						errorMsg = "Uploading not started.";
					}
				}
				else if ("Y".equalsIgnoreCase(loadStat))
				{
					successRec++;
				}
				else if ("E".equalsIgnoreCase(loadStat))
				{
					errorRec++;
				}
				result.append("<DETAIL>");
				result.append("<JOB_ID><![CDATA[").append(batchId).append("]]></JOB_ID>");
				result.append("<OBJ_NAME><![CDATA[").append(objName).append("]]></OBJ_NAME>");
				result.append("<TRAN_ID_REF><![CDATA[").append(checkNull(rs.getString("TRAN_ID__REF"))).append("]]></TRAN_ID_REF>");
				result.append("<TRAN_SL><![CDATA[").append(rs.getInt("TRAN_SL")).append("]]></TRAN_SL>");
				result.append("<LOAD_DATE><![CDATA[").append(formatDate(loadDate, sdf)).append("]]></LOAD_DATE>");
				result.append("<LOAD_STAT><![CDATA[").append(loadStat).append("]]></LOAD_STAT>");
				result.append("<ERROR_MSG><![CDATA[").append(errorMsg).append("]]></ERROR_MSG>");
				result.append("</DETAIL>");
			}
			result.append("</ROOT>");
			// An empty batch gives null, which the public callers turn into an empty JSON object
			// or array.
			if (totalRec == 0)
			{
				return null;
			}
			// Example: 10 rows with 6 Y, 2 E and 2 N give processed 8, unProcessed 2 and progress
			// "8 / 10".
			int processed = successRec + errorRec;
			JSONObject statusJson = new JSONObject();
			statusJson.put("jobId", batchId);
			statusJson.put("objName", objName);
			// Counts are stored as strings, and exceptionRec is always "0" because no status is
			// counted into it.
			statusJson.put("totalRec", "" + totalRec);
			statusJson.put("successRec", "" + successRec);
			statusJson.put("errorRec", "" + errorRec);
			statusJson.put("exceptionRec", "0");
			statusJson.put("unProcessed", "" + unProcessed);
			statusJson.put("processed", "" + processed);
			statusJson.put("progress", processed + " / " + totalRec);
			// The earlier return rules out division by zero, and integer division truncates, so 2
			// processed of 3 gives "66".
			statusJson.put("percentage", "" + (processed * 100 / totalRec));
			statusJson.put("response", result.toString());
			return statusJson;
		}
		catch (Exception e)
		{
			// This log names getUploadStatusData because that is the public entry point most
			// callers use; every failure is rethrown as an ITMException.
			BaseLogger.log("0", userInfo, null, "Exception : UploadFileEJB : getUploadStatusData :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			// This runs on every exit path, including the early null return, and closes the
			// connection only when it was opened here.
			close(rs, pstmt, conn, isLocalConn);
		}
	}

	private String formatDate(Timestamp ts, SimpleDateFormat sdf)
	{
		return ts == null ? "" : sdf.format(ts);
	}

	private Connection getConnection(UserInfoBean userInfo) throws Exception
	{
		// The user's transaction database is used when one is set; otherwise, and when userInfo is
		// null, the "Driver" connection is used.
		if (userInfo != null && checkNull(userInfo.getTransDB()).length() > 0)
		{
			return new ConnDriver().getConnectDB(userInfo.getTransDB());
		}
		return new ConnDriver().getConnectDB("Driver");
	}

	private void close(ResultSet rs, PreparedStatement pstmt, Connection conn, boolean closeConn)
	{
		try
		{
			// Closing runs from the result set to the statement to the connection.
			if (rs != null)
			{
				rs.close();
			}
			if (pstmt != null)
			{
				pstmt.close();
			}
			if (closeConn && conn != null)
			{
				conn.close();
			}
		}
		catch (Exception e)
		{
			// A close failure is only logged, so it never replaces the value or exception that the
			// calling method is returning.
			BaseLogger.log("0", null, null, "Exception : UploadFileEJB : close :==>\n" + e.getMessage());
		}
	}

	private static String checkNull(String value)
	{
		// Every null check in this class goes through this single method to E12GenericUtility.
		return E12GenericUtility.checkNull(value);
	}
}
