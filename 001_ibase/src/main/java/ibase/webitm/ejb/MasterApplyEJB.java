/*
 * Inserts transaction XML documents into a master table, whether they are handed in one at a time
 * or rebuilt from the BATCHLOADDET rows of a batch, and then writes each outcome onto BATCHLOAD.
 * setObjFormDetail loads the table, id column, confirmation column, confirmation value and key
 * flag into instance fields that saveData reads. It therefore runs before an insert, either
 * directly or through saveData's own check of the XML's objName. uploadBatchData and uploadData
 * may then replace the table and id column with client values, and they clear objName and
 * tableName when they finish. applyBatch works through the pending serials on one connection,
 * committing each one after recording its status through updateBatchLoad, which, like the other
 * status writers, goes through executeUpdate.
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
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Applies uploaded transactions to the master table of their window: the table, transaction id
 * column and confirmation column come from TRANSETUP (TRAN_WINDOW = 'w_' + object name). One
 * transaction is an XML document whose Detail1 holds the header columns; saveData inserts it as a
 * row of the table and answers &lt;Root&gt;&lt;TranID&gt;..&lt;/TranID&gt;&lt;/Root&gt; or the error XML. The
 * batch methods read pending transactions from BATCHLOAD / BATCHLOADDET and record the outcome
 * (LOAD_STAT 'Y' with TRAN_ID__REF, or 'E' with ERROR_MSG) in BATCHLOAD.
 */
@Stateless
public class MasterApplyEJB implements MasterApplyEJBLocal
{
	/**
	 * Object whose TRANSETUP definition is loaded. saveData and uploadData compare the XML's
	 * objName with it, ignoring case, to decide whether to reload. The upload entry points reset
	 * it to empty so that the next XML carrying an objName always reloads.
	 */
	private String objName = "";
	/**
	 * Empty means no definition was found, and saveData then answers an error instead of
	 * inserting. A client table name that isMasterTable accepts can replace it.
	 */
	private String tableName = "";
	/**
	 * Lowercased, like confirmCol, so it matches the lowercased keys of the column map that
	 * saveData builds from the table metadata.
	 */
	private String tranIdCol = "";
	private String confirmCol = "";
	/**
	 * Kept untrimmed and written as is into the confirmation column.
	 */
	private String confirmVal = "";
	/**
	 * When this is 'M', saveData keeps a non-empty id from the XML even when isRetainPkValue is
	 * false.
	 */
	private String keyFlag = "";
	/**
	 * Any value other than "B" (ignoring case) leaves the confirmation step to the two
	 * auto-confirm switches.
	 */
	private String runMode = "";
	/**
	 * Passed as isAutoConfirm by uploadData and applyBatch, and saveData also ORs it in directly.
	 */
	private boolean isDataUploadAutoConfirm = false;

	/**
	 * Reads the master table definition of the object from TRANSETUP. Errors are logged; the table
	 * then stays unknown and saveData answers an error.
	 */
	public void setObjFormDetail(String objName, UserInfoBean userInfo)
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		this.objName = E12GenericUtility.checkNull(objName);
		// The fields are cleared first so that a missing TRANSETUP row or a failed query leaves
		// tableName empty instead of keeping the previous object's table.
		this.tableName = "";
		this.tranIdCol = "";
		this.confirmCol = "";
		this.confirmVal = "";
		this.keyFlag = "";
		try
		{
			conn = new ConnDriver().getConnectDB(getTransDB(userInfo));
			pstmt = conn.prepareStatement("SELECT TABLE_NAME, TRAN_ID_COL, CONFIRM_COL, CONFIRM_VAL, KEY_FLAG FROM TRANSETUP WHERE TRAN_WINDOW = ?");
			// TRAN_WINDOW holds the window name, which is "w_" plus the object name; object item
			// is looked up as w_item.
			pstmt.setString(1, "w_" + this.objName);
			rs = pstmt.executeQuery();
			// Only the first matching row is read.
			if (rs.next())
			{
				this.tableName = E12GenericUtility.checkNull(rs.getString("TABLE_NAME")).trim();
				this.tranIdCol = E12GenericUtility.checkNull(rs.getString("TRAN_ID_COL")).trim().toLowerCase();
				this.confirmCol = E12GenericUtility.checkNull(rs.getString("CONFIRM_COL")).trim().toLowerCase();
				this.confirmVal = E12GenericUtility.checkNull(rs.getString("CONFIRM_VAL"));
				this.keyFlag = E12GenericUtility.checkNull(rs.getString("KEY_FLAG")).trim();
			}
			BaseLogger.log("3", userInfo, null, "MasterApplyEJB objName [" + this.objName + "] tableName [" + tableName + "] tranIdCol [" + tranIdCol + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :MasterApplyEJB :setObjFormDetail :==>" + e.getMessage());
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
	}

	/**
	 * "B" (batch) applies the confirmation value as well, as the setDataAndConfirm upload service does.
	 */
	public void setRunMode(String runMode)
	{
		this.runMode = E12GenericUtility.checkNull(runMode);
	}

	public void setDataUploadAutoConfirm(boolean isDataUploadAutoConfirm)
	{
		this.isDataUploadAutoConfirm = isDataUploadAutoConfirm;
	}

	/**
	 * Inserts the header (Detail1) of the transaction XML into the master table on the given
	 * connection (not committed; with a null connection an own one is used and committed). The
	 * transaction id is kept from the XML when a value is there and isRetainPkValue is set or the
	 * window's key is manual (KEY_FLAG 'M'), else generated for the window. batchRef ("batchId:rowNo") is only used in messages.
	 */
	public String saveData(String xmlString, UserInfoBean userInfo, boolean isRetainPkValue, boolean isAutoConfirm, String batchRef, Connection conn) throws ITMException
	{
		E12GenericUtility genericUtility = new E12GenericUtility();
		boolean isOwnConn = false;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String retString = "";
		try
		{
			Document dom = E12GenericUtility.parseString(xmlString);
			String xmlObjName = genericUtility.getColumnValue("objName", dom).trim();
			// The definition is reloaded only when the XML names another object. An XML without
			// objName uses whatever definition is currently loaded.
			if (xmlObjName.length() > 0 && !xmlObjName.equalsIgnoreCase(this.objName))
			{
				setObjFormDetail(xmlObjName, userInfo);
			}
			if (this.tableName.length() == 0)
			{
				return genericUtility.getErrorString("", "No master table defined for [" + this.objName + "]", "Check TRANSETUP of w_" + this.objName + " for record [" + batchRef + "]", "");
			}
			// Only the first Detail1 element is read, so any other Detail elements of the XML are
			// not inserted.
			Node headerNode = dom.getElementsByTagName("Detail1").item(0);
			if (headerNode == null)
			{
				return genericUtility.getErrorString("", "No header data found", "Detail1 missing in record [" + batchRef + "]", "");
			}
			// A caller's connection is neither committed nor closed here, so applyBatch can roll
			// back or commit the insert together with its BATCHLOAD update.
			if (conn == null)
			{
				conn = new ConnDriver().getConnectDB(getTransDB(userInfo));
				conn.setAutoCommit(false);
				isOwnConn = true;
			}
			// the columns of the table (names taken from the table, so the XML only chooses among them)
			LinkedHashMap<String, String> tableCols = new LinkedHashMap<String, String>();
			// WHERE 1 = 0 yields no rows, only metadata. Keys are lowercased for matching XML
			// tags, while the values keep the database spelling for the INSERT column list.
			pstmt = conn.prepareStatement("SELECT * FROM " + this.tableName + " WHERE 1 = 0");
			rs = pstmt.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			for (int ctr = 1; ctr <= rsmd.getColumnCount(); ctr++)
			{
				tableCols.put(rsmd.getColumnName(ctr).toLowerCase(), rsmd.getColumnName(ctr));
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;

			LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
			NodeList childList = headerNode.getChildNodes();
			// Each element child whose lowercased name is a column becomes a value, and text nodes
			// and unknown tags are dropped. A repeated tag overwrites the earlier value but keeps
			// its first position in the map.
			for (int ctr = 0; ctr < childList.getLength(); ctr++)
			{
				Node child = childList.item(ctr);
				String colName = child.getNodeName().toLowerCase();
				if (child.getNodeType() == Node.ELEMENT_NODE && tableCols.containsKey(colName))
				{
					// An empty element gives an empty string, which the binding loop below sends
					// as SQL NULL.
					values.put(colName, child.getFirstChild() == null ? "" : child.getTextContent().trim());
				}
			}
			String tranId = "";
			// Say the XML id is T001: with isRetainPkValue false and KEY_FLAG other than M, a new
			// id replaces it; with KEY_FLAG M or isRetainPkValue true, T001 is kept. An empty id
			// is always generated.
			if (this.tranIdCol.length() > 0 && tableCols.containsKey(this.tranIdCol))
			{
				tranId = E12GenericUtility.checkNull(values.get(this.tranIdCol)).trim();
				if (tranId.length() == 0 || (!isRetainPkValue && !"M".equalsIgnoreCase(this.keyFlag)))
				{
					tranId = new DBAccessEJB().generateTranId("w_" + this.objName, userInfo.getSiteCode(), userInfo.getLoginCode(), conn);
				}
				// The id is written back so that the inserted row and the answered TranID agree.
				// When the table has no id column, tranId stays empty and the answer carries an
				// empty TranID.
				values.put(this.tranIdCol, tranId);
			}
			// Any of the three switches forces confirmVal into the confirmation column, overriding
			// a value from the XML.
			if ((isAutoConfirm || this.isDataUploadAutoConfirm || "B".equalsIgnoreCase(this.runMode))
					&& this.confirmCol.length() > 0 && tableCols.containsKey(this.confirmCol))
			{
				values.put(this.confirmCol, this.confirmVal);
			}
			// A chg_user from the XML wins; otherwise the login code is filled in.
			if (tableCols.containsKey("chg_user") && !values.containsKey("chg_user"))
			{
				values.put("chg_user", userInfo.getLoginCode());
			}
			// Reached only when no tag matched a column and none of the id, confirmation or
			// chg_user columns applied.
			if (values.isEmpty())
			{
				return genericUtility.getErrorString("", "No column of " + this.tableName + " in the data", "Nothing to insert for record [" + batchRef + "]", "");
			}
			// Columns and placeholders follow the map's iteration order, the same order
			// values.values() binds in below, so parameter n belongs to column n.
			StringBuffer colBuff = new StringBuffer();
			StringBuffer valBuff = new StringBuffer();
			for (String colName : values.keySet())
			{
				colBuff.append(colBuff.length() > 0 ? ", " : "").append(tableCols.get(colName));
				valBuff.append(valBuff.length() > 0 ? ", " : "").append("?");
			}
			// chg_date is appended after all map columns, so its timestamp is bound at the final
			// index, paramNo after the loop.
			boolean isChgDate = tableCols.containsKey("chg_date") && !values.containsKey("chg_date");
			if (isChgDate)
			{
				colBuff.append(", ").append(tableCols.get("chg_date"));
				valBuff.append(", ?");
			}
			pstmt = conn.prepareStatement("INSERT INTO " + this.tableName + " (" + colBuff + ") VALUES (" + valBuff + ")");
			int paramNo = 1;
			for (String value : values.values())
			{
				// Every value is bound as a string and converted to the column type by the driver
				// or database; empty strings become NULL.
				pstmt.setString(paramNo++, value == null || value.length() == 0 ? null : value);
			}
			if (isChgDate)
			{
				pstmt.setTimestamp(paramNo, new Timestamp(System.currentTimeMillis()));
			}
			pstmt.executeUpdate();
			pstmt.close();
			pstmt = null;
			// Only a connection opened here is committed.
			if (isOwnConn)
			{
				conn.commit();
			}
			StringBuffer retBuff = new StringBuffer("<Root>");
			retBuff.append("<TranID><![CDATA[").append(tranId).append("]]></TranID>");
			retBuff.append("</Root>");
			retString = retBuff.toString();
		}
		catch (java.sql.SQLException se)
		{
			BaseLogger.log("0", userInfo, null, "SQLException :MasterApplyEJB :saveData :==>" + se.getMessage());
			try
			{
				// Rollback applies only to the own connection; a caller's connection is rolled
				// back by the caller.
				if (isOwnConn && conn != null)
				{
					conn.rollback();
				}
			}
			catch (Exception e)
			{
				BaseLogger.log("0", userInfo, null, "Exception :MasterApplyEJB :saveData :rollback :==>" + e.getMessage());
			}
			retString = genericUtility.getErrorString("", se.getMessage(), "Error occurred on insertion of record no. :[" + batchRef + "]", "");
		}
		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :MasterApplyEJB :saveData :==>" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			// A caller's connection is passed as null here so it stays open.
			ConnDriver.close(rs, pstmt, isOwnConn ? conn : null);
		}
		return retString;
	}

	/**
	 * Records the outcome of one transaction of a batch: status, message and the id of the
	 * transaction made from it.
	 */
	public void updateBatchLoad(String batchId, int tranSl, String message, String loadStat, String tranIdRef, Connection conn, UserInfoBean userInfo) throws ITMException
	{
		String sql = "UPDATE BATCHLOAD SET LOAD_STAT = ?, ERROR_MSG = ?, TRAN_ID__REF = ?, LOAD_DATE = ?, CHG_DATE = ?, CHG_USER = ? WHERE BATCH_ID = ? AND TRAN_SL = ?";
		Timestamp now = new Timestamp(System.currentTimeMillis());
		String errorMsg = E12GenericUtility.checkNull(message);
		// An error list longer than 4000 characters keeps only its first 4000.
		if (errorMsg.length() > 4000)
		{
			errorMsg = errorMsg.substring(0, 4000);
		}
		// LOAD_DATE and CHG_DATE get the same timestamp, and a null userInfo leaves CHG_USER null.
		// An UPDATE matching no row is not treated as an error.
		executeUpdate(sql, new Object[] { loadStat, errorMsg, tranIdRef, now, now, userInfo == null ? null : userInfo.getLoginCode(), batchId, Integer.valueOf(tranSl) }, conn, userInfo);
	}

	/**
	 * Marks a transaction that has to wait for another one of the same thread (dependency
	 * "batchId:tranSl") and keeps its status.
	 */
	public void updateBatchLoad(String batchId, int tranSl, String loadStat, String dependency, Connection conn, UserInfoBean userInfo) throws ITMException
	{
		String sql = "UPDATE BATCHLOAD SET LOAD_STAT = ?, DEPENDENCY = ?, CHG_DATE = ?, CHG_USER = ? WHERE BATCH_ID = ? AND TRAN_SL = ?";
		// Only status, dependency and change data are touched; ERROR_MSG and TRAN_ID__REF keep
		// their values.
		executeUpdate(sql, new Object[] { loadStat, dependency, new Timestamp(System.currentTimeMillis()), userInfo == null ? null : userInfo.getLoginCode(), batchId, Integer.valueOf(tranSl) }, conn, userInfo);
	}

	/**
	 * Sets the status of the transactions of the map (entries with BATCH_ID and TRAN_SL).
	 */
	public void updateBatchLoad(HashMap<Integer, HashMap<String, String>> dataMap, String loadStat, Connection conn, UserInfoBean userInfo) throws ITMException
	{
		if (dataMap == null)
		{
			return;
		}
		String sql = "UPDATE BATCHLOAD SET LOAD_STAT = ?, CHG_DATE = ? WHERE BATCH_ID = ? AND TRAN_SL = ?";
		// One UPDATE is run per entry. The map keys are not used; BATCH_ID and TRAN_SL come from
		// each row. An empty TRAN_SL becomes 0, and a non-numeric one makes Integer.valueOf throw
		// NumberFormatException.
		for (Map.Entry<Integer, HashMap<String, String>> entry : dataMap.entrySet())
		{
			HashMap<String, String> row = entry.getValue();
			String tranSl = E12GenericUtility.checkNull(row.get("TRAN_SL")).trim();
			executeUpdate(sql, new Object[] { loadStat, new Timestamp(System.currentTimeMillis()), E12GenericUtility.checkNull(row.get("BATCH_ID")),
					Integer.valueOf(tranSl.length() == 0 ? "0" : tranSl) }, conn, userInfo);
		}
	}

	@Override
	public String applyMasterTable(String batchId, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		// Retains id values from the batch data. Object names come from each row's WIN_NAME, with
		// an empty fallback, so a row without WIN_NAME gets no object name.
		return applyBatch(batchId, "", true, userInfo);
	}

	/**
	 * Applies a batch just loaded for the object (see E12CreateBatchLoadEjb.insertBatchData). A table
	 * name / transaction id column given by the client replaces the TRANSETUP definition; the table
	 * only when it is the master table of a window (isMasterTable).
	 */
	public String uploadBatchData(String objName, String tableName, String tranIdCol, String excelFilePath, String fileType, String templateKey,
			String batchNo, boolean isBatchIdColExist, String xtraParams, UserInfoBean userInfo, String tempName, String sessionId, String loadMode,
			String remoteData) throws ITMException
	{
		BaseLogger.log("2", userInfo, null, "MasterApplyEJB uploadBatchData objName [" + objName + "] batchNo [" + batchNo + "] file [" + excelFilePath + "] loadMode [" + loadMode + "]");
		// The definition is loaded first so that the client's table and id column, applied next,
		// override it.
		setObjFormDetail(objName, userInfo);
		// isMasterTable throws ITMException when its query fails, which aborts the upload before
		// any record is applied.
		if (E12GenericUtility.checkNull(tableName).trim().length() > 0 && isMasterTable(tableName.trim(), userInfo))
		{
			this.tableName = tableName.trim();
		}
		if (E12GenericUtility.checkNull(tranIdCol).trim().length() > 0)
		{
			this.tranIdCol = tranIdCol.trim().toLowerCase();
		}
		try
		{
			// Generated ids are used for every record here, and objName serves as the fallback for
			// rows without WIN_NAME.
			return applyBatch(batchNo, objName, false, userInfo);
		}
		finally
		{
			// Cleared even on failure so that a client table cannot carry over into the next call;
			// the next saveData then reloads from TRANSETUP.
			this.objName = "";
			this.tableName = "";
		}
	}

	/**
	 * Saves one uploaded record (transaction XML) of a batch and records the outcome on its BATCHLOAD
	 * row; answers the error messages keyed by the record's serial (empty when it was saved).
	 */
	public HashMap<Integer, ArrayList<String>> uploadData(String uploadData, String tableName, String tranIdCol, String pkValue, String filePath,
			String fileType, String uploadFilePath, String batchId, int tranSl, String templateKey, boolean isBatchIdColExist, UserInfoBean userInfo,
			String tempName, String sessionId, String remoteData) throws ITMException
	{
		HashMap<Integer, ArrayList<String>> errorDataMap = new HashMap<Integer, ArrayList<String>>();
		E12GenericUtility genericUtility = new E12GenericUtility();
		// The XML is parsed here only for objName, and saveData parses it again.
		String objName = genericUtility.getColumnValue("objName", E12GenericUtility.parseString(uploadData)).trim();
		if (objName.length() > 0 && !objName.equalsIgnoreCase(this.objName))
		{
			setObjFormDetail(objName, userInfo);
		}
		if (E12GenericUtility.checkNull(tableName).trim().length() > 0 && isMasterTable(tableName.trim(), userInfo))
		{
			this.tableName = tableName.trim();
		}
		if (E12GenericUtility.checkNull(tranIdCol).trim().length() > 0)
		{
			this.tranIdCol = tranIdCol.trim().toLowerCase();
		}
		String retString;
		try
		{
			// A non-empty pkValue keeps the XML id. The null connection makes saveData commit the
			// insert on its own connection, so the BATCHLOAD update below is a separate step.
			retString = saveData(uploadData, userInfo, E12GenericUtility.checkNull(pkValue).trim().length() > 0, this.isDataUploadAutoConfirm,
					batchId + ":" + tranSl, null);
		}
		finally
		{
			this.objName = "";
			this.tableName = "";
		}
		// An empty list means success, because saveData's success answer has no Errors element.
		ArrayList<String> errorList = getErrorMessages(retString);
		if (errorList.size() > 0)
		{
			errorDataMap.put(Integer.valueOf(tranSl), errorList);
		}
		// Without a batchId no BATCHLOAD row is written and the errors are only returned.
		// Otherwise several errors are stored one per line.
		if (E12GenericUtility.checkNull(batchId).length() > 0)
		{
			if (errorList.size() > 0)
			{
				updateBatchLoad(batchId, tranSl, String.join("\n", errorList), "E", null, null, userInfo);
			}
			else
			{
				// The TranID is read back from saveData's answer and stored as TRAN_ID__REF.
				updateBatchLoad(batchId, tranSl, "Uploaded successfully", "Y", genericUtility.getColumnValue("TranID", E12GenericUtility.parseString(retString)), null, userInfo);
			}
		}
		return errorDataMap;
	}

	/**
	 * Applies the pending transactions (LOAD_STAT 'N') of the batch, each in its own database
	 * transaction, building the transaction XML from BATCHLOADDET (Detail&lt;OBJ_SL&gt; per OBJ_SSL,
	 * one element per COL_NAME).
	 */
	private String applyBatch(String batchId, String objName, boolean isRetainPkValue, UserInfoBean userInfo) throws ITMException
	{
		String errString = "";
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			conn = new ConnDriver().getConnectDB(getTransDB(userInfo));
			conn.setAutoCommit(false);
			LinkedHashMap<Integer, String> pendingMap = new LinkedHashMap<Integer, String>();
			// Serials are read before any insert, ordered by TRAN_SL, so records are applied in
			// serial order and status changes inside the loop don't affect the selection.
			pstmt = conn.prepareStatement("SELECT TRAN_SL, WIN_NAME FROM BATCHLOAD WHERE BATCH_ID = ? AND LOAD_STAT = ? ORDER BY TRAN_SL");
			pstmt.setString(1, batchId);
			pstmt.setString(2, "N");
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				pendingMap.put(Integer.valueOf(rs.getInt("TRAN_SL")), E12GenericUtility.checkNull(rs.getString("WIN_NAME")));
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			BaseLogger.log("3", userInfo, null, "MasterApplyEJB batch [" + batchId + "] pending transactions :[" + pendingMap.keySet() + "]");

			for (Map.Entry<Integer, String> entry : pendingMap.entrySet())
			{
				int tranSl = entry.getKey().intValue();
				String winName = entry.getValue();
				// WIN_NAME w_item gives object item, a name without the prefix is used as it
				// stands, and an empty one falls back to objName.
				String currObjName = winName.startsWith("w_") ? winName.substring(2) : (winName.length() > 0 ? winName : objName);
				String xmlString = getTransactionXML(batchId, tranSl, currObjName, conn);
				// The shared connection keeps the insert uncommitted until this loop decides.
				String retString = saveData(xmlString, userInfo, isRetainPkValue, this.isDataUploadAutoConfirm, batchId + ":" + tranSl, conn);
				ArrayList<String> errorList = getErrorMessages(retString);
				if (errorList.size() > 0)
				{
					// Rollback discards this record's insert. The E status is then written on the
					// same connection and committed below, so the error record persists.
					conn.rollback();
					updateBatchLoad(batchId, tranSl, String.join("\n", errorList), "E", null, conn, userInfo);
					// Only the last failing record's error XML is answered; earlier failures
					// remain visible only in BATCHLOAD.
					errString = retString;
				}
				else
				{
					updateBatchLoad(batchId, tranSl, "Uploaded successfully", "Y", new E12GenericUtility().getColumnValue("TranID", E12GenericUtility.parseString(retString)), conn, userInfo);
				}
				// One commit per serial, so records applied before a later failure stay applied.
				conn.commit();
			}
		}
		catch (ITMException itme)
		{
			throw itme;
		}
		catch (Exception e)
		{
			// Any non-SQL failure ends the loop. Serials committed earlier stay applied, and the
			// current one is never committed by this method.
			BaseLogger.log("0", userInfo, null, "Exception :MasterApplyEJB :applyBatch :==>" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		return errString;
	}

	/**
	 * Each new OBJ_SL~OBJ_SSL pair opens a Detail element. Rows with pairs (1,1), (1,1), (1,2),
	 * (2,1) give Detail1 domID 1, Detail1 domID 2 and Detail2 domID 1, each closed before the next
	 * opens.
	 */
	private String getTransactionXML(String batchId, int tranSl, String objName, Connection conn) throws Exception
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer xmlBuff = new StringBuffer("<Root>");
		xmlBuff.append("<header><objName><![CDATA[").append(objName).append("]]></objName></header>");
		try
		{
			pstmt = conn.prepareStatement("SELECT OBJ_SL, OBJ_SSL, COL_NAME, FLD_DATA FROM BATCHLOADDET WHERE BATCH_ID = ? AND TRAN_SL = ? ORDER BY OBJ_SL, OBJ_SSL, FLD_NO");
			pstmt.setString(1, batchId);
			pstmt.setInt(2, tranSl);
			rs = pstmt.executeQuery();
			String currDetail = "";
			while (rs.next())
			{
				String objSl = rs.getString("OBJ_SL");
				String detail = objSl + "~" + rs.getString("OBJ_SSL");
				if (!detail.equals(currDetail))
				{
					if (currDetail.length() > 0)
					{
						// The closing tag uses the OBJ_SL part, before '~', of the previous pair.
						xmlBuff.append("</Detail").append(currDetail.substring(0, currDetail.indexOf("~"))).append(">");
					}
					xmlBuff.append("<Detail").append(objSl).append(" domID=\"").append(rs.getString("OBJ_SSL")).append("\" objContext=\"").append(objSl).append("\">");
					currDetail = detail;
				}
				String colName = E12GenericUtility.checkNull(rs.getString("COL_NAME")).trim().toLowerCase();
				// Only names made of lowercase letters, digits and underscores, not starting with
				// a digit, become element names, which keeps the document parseable. Other columns
				// are skipped.
				if (colName.matches("[a-z_][a-z0-9_]*"))
				{
					xmlBuff.append("<").append(colName).append("><![CDATA[").append(E12GenericUtility.checkNull(rs.getString("FLD_DATA"))).append("]]></").append(colName).append(">");
				}
			}
			if (currDetail.length() > 0)
			{
				xmlBuff.append("</Detail").append(currDetail.substring(0, currDetail.indexOf("~"))).append(">");
			}
		}
		finally
		{
			// Only the statement and result set are closed; the caller's connection stays open.
			ConnDriver.close(rs, pstmt, null);
		}
		xmlBuff.append("</Root>");
		return xmlBuff.toString();
	}

	/**
	 * Gives one message per error element, joining its non-empty message and description with " :
	 * ". For example, message "Duplicate key" with description "Error occurred" gives "Duplicate
	 * key : Error occurred".
	 */
	private ArrayList<String> getErrorMessages(String retString) throws ITMException
	{
		ArrayList<String> errorList = new ArrayList<String>();
		// An answer without the text "<Errors>" counts as success and gives an empty list.
		if (retString == null || retString.indexOf("<Errors>") == -1)
		{
			return errorList;
		}
		NodeList errorNodes = E12GenericUtility.parseString(retString).getElementsByTagName("error");
		for (int ctr = 0; ctr < errorNodes.getLength(); ctr++)
		{
			NodeList childList = errorNodes.item(ctr).getChildNodes();
			StringBuffer msgBuff = new StringBuffer();
			for (int childCtr = 0; childCtr < childList.getLength(); childCtr++)
			{
				Node child = childList.item(childCtr);
				if (("message".equals(child.getNodeName()) || "description".equals(child.getNodeName())) && child.getTextContent().trim().length() > 0)
				{
					msgBuff.append(msgBuff.length() > 0 ? " : " : "").append(child.getTextContent().trim());
				}
			}
			// An error with neither child still adds an empty string, so it still counts as a
			// failure.
			errorList.add(msgBuff.toString());
		}
		return errorList;
	}

	/**
	 * Binds params positionally with setObject. With a null connection it opens its own, commits
	 * it when auto-commit is off, and closes it; a given connection is neither committed nor
	 * closed.
	 */
	private void executeUpdate(String sql, Object[] params, Connection conn, UserInfoBean userInfo) throws ITMException
	{
		boolean isOwnConn = conn == null;
		PreparedStatement pstmt = null;
		try
		{
			if (isOwnConn)
			{
				conn = new ConnDriver().getConnectDB(getTransDB(userInfo));
			}
			pstmt = conn.prepareStatement(sql);
			for (int ctr = 0; ctr < params.length; ctr++)
			{
				pstmt.setObject(ctr + 1, params[ctr]);
			}
			int updCnt = pstmt.executeUpdate();
			if (isOwnConn && !conn.getAutoCommit())
			{
				conn.commit();
			}
			BaseLogger.log("3", userInfo, null, "MasterApplyEJB BATCHLOAD rows updated :[" + updCnt + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :MasterApplyEJB :updateBatchLoad :==>" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(null, pstmt, isOwnConn ? conn : null);
		}
	}

	/**
	 * True when the table is the master table of a window (a TABLE_NAME of TRANSETUP).
	 */
	private boolean isMasterTable(String tableName, UserInfoBean userInfo) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			conn = new ConnDriver().getConnectDB(getTransDB(userInfo));
			pstmt = conn.prepareStatement("SELECT COUNT(*) FROM TRANSETUP WHERE TABLE_NAME = ?");
			pstmt.setString(1, tableName);
			rs = pstmt.executeQuery();
			// TABLE_NAME must match exactly, as stored in TRANSETUP.
			return rs.next() && rs.getInt(1) > 0;
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
	}

	/**
	 * Data source of the user, or "Driver" when there is no user or the name is blank.
	 */
	private String getTransDB(UserInfoBean userInfo)
	{
		String transDB = userInfo == null ? null : userInfo.getTransDB();
		return transDB == null || transDB.trim().length() == 0 ? "Driver" : transDB;
	}
}
