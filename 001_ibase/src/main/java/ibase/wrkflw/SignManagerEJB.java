package ibase.wrkflw;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.Stateless;

import org.w3c.dom.Document;

/**
 * Sign (approval) manager over OBJ_SIGN_TRANS: the rows of a transaction (REF_SER, REF_ID) asked
 * of a role (ROLE_CODE__SIGN, users in WF_ROLE_USERS) or of one user (ENTITY_CODE). A row is
 * pending while SIGN_STATUS is blank or 'U'; signing writes the status ('S' signed, 'R' rejected,
 * or what the form sends), the signer (USER_ID__SIGN), SIGN_DATE and SIGN_REMARKS. Results are XML:
 * {@code <Root><Detail domID=".." refSerDesc=".."><COLUMN>value</COLUMN>...</Detail></Root>}.
 * Callers create it with new; every method opens its own ConnDriver connection and closes it
 * (evaluateSign works on the caller's connection).
 */
@Stateless
public class SignManagerEJB implements SignManagerRemote
{
	private static final long serialVersionUID = 1L;

	/** Columns of a sign row, in the order they are written in a Detail. */
	private static final String SIGN_COLUMNS = "S.REF_SER, S.REF_ID, S.LINE_NO, S.ROLE_CODE__SIGN, S.ENTITY_CODE, S.SIGN_STATUS, S.USER_ID__SIGN, S.SIGN_DATE, "
			+ "S.SIGN_REMARKS, S.CREATE_DATE, S.TITLE, S.OBJ_NAME, S.CONTEXT_1, S.CONTEXT_2, S.CONTEXT_3, S.MSG_FRM_FNAME";

	/**
	 * NULL and 'U' both count as pending.
	 */
	private static final String PENDING = "(S.SIGN_STATUS IS NULL OR S.SIGN_STATUS = 'U')";

	/** Rows addressed to a user (login code, three parameters): to him, his entity or one of his roles. */
	private static final String FOR_USER = "(S.ENTITY_CODE = ? OR S.ENTITY_CODE IN (SELECT ENTITY_CODE FROM USERS WHERE CODE = ?) OR S.ROLE_CODE__SIGN IN (SELECT ROLE_CODE FROM WF_ROLE_USERS WHERE USERID = ?))";

	/** Rows addressed to an entity (two parameters): to it or to a role of its users. */
	private static final String FOR_ENTITY = "(S.ENTITY_CODE = ? OR S.ROLE_CODE__SIGN IN (SELECT R.ROLE_CODE FROM WF_ROLE_USERS R, USERS U WHERE R.USERID = U.CODE AND U.ENTITY_CODE = ?))";

	/**
	 * The sign rows of a transaction (refSer, refId; lineNo > 0 that line only), or when refId is
	 * blank all rows of the series (or of every series) waiting for the user. Without viewAll only
	 * the user's pending rows are listed. createDate / signDate with operand (=, <, >, <=, >=)
	 * filter on the day of CREATE_DATE / SIGN_DATE (application date format or yyyy-MM-dd). Each Detail carries refSerDesc
	 * (the menu description of the series) and domID (REF_SER-REF_ID-LINE_NO) and an UPDATE_FLAG
	 * (Y while the row is pending and addressed to the user). With isDetail each Detail also holds the
	 * transaction data: {@code <TRANS_INFO>(its XML)<WRKFLW_REMARKS>(SIGN_REMARKS)</WRKFLW_REMARKS></TRANS_INFO>}.
	 */
	public String getSignXMLString(String user, String siteCode, String objName, String refSer, String refId, int lineNo, boolean isDetail, boolean viewAll, String signDate, String createDate, String operand, String userInfo, String xtraParams) throws RemoteException, ITMException
	{
		user = checkNull(user);
		// The CASE comes before the WHERE, so the three user parameters of its FOR_USER must be
		// the first three binds. Every later bind follows the order of the "?" in the text.
		StringBuffer sql = new StringBuffer("SELECT " + SIGN_COLUMNS + (isDetail ? ", S.TRANS_INFO AS TRANS_INFO_XML" : "") + ", CASE WHEN " + PENDING + " AND " + FOR_USER + " THEN 'Y' ELSE 'N' END AS UPDATE_FLAG FROM OBJ_SIGN_TRANS S WHERE 1 = 1");
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(user);
		params.add(user);
		params.add(user);
		if (checkNull(refSer).length() > 0)
		{
			sql.append(" AND S.REF_SER = ?");
			params.add(refSer.trim());
		}
		if (checkNull(refId).length() > 0)
		{
			sql.append(" AND S.REF_ID = ?");
			params.add(refId.trim());
		}
		if (lineNo > 0)
		{
			sql.append(" AND S.LINE_NO = ?");
			params.add(Integer.valueOf(lineNo));
		}
		if (!viewAll)
		{
			// The same condition repeated in the WHERE needs its own three user binds.
			sql.append(" AND " + PENDING + " AND " + FOR_USER);
			params.add(user);
			params.add(user);
			params.add(user);
		}
		String op = checkNull(operand).trim();
		// The operand is written into the SQL text, so only these five pass. Anything else, blank
		// included, becomes "=" and applies to both date filters.
		if (!("=".equals(op) || "<".equals(op) || ">".equals(op) || "<=".equals(op) || ">=".equals(op)))
		{
			op = "=";
		}
		if (checkNull(createDate).length() > 0)
		{
			// DATE() compares the day only, so the time of CREATE_DATE is ignored.
			sql.append(" AND DATE(S.CREATE_DATE) " + op + " ?");
			params.add(toSqlDate(createDate));
		}
		if (checkNull(signDate).length() > 0)
		{
			sql.append(" AND DATE(S.SIGN_DATE) " + op + " ?");
			params.add(toSqlDate(signDate));
		}
		sql.append(" ORDER BY S.REF_SER, S.REF_ID, S.LINE_NO");
		ArrayList<LinkedHashMap<String, String>> rows = select("getSignXMLString", null, sql.toString(), params);
		return toXML(rows, true, "Driver");
	}

	/** The sign row of a transaction line with the transaction data kept on it (TRANS_INFO). */
	public String getTransXMLString(String user, String siteCode, String refSer, String refId, int lineNo, String userInfo, String xtraParams) throws RemoteException, ITMException
	{
		String sql = "SELECT " + SIGN_COLUMNS + ", S.TRANS_INFO FROM OBJ_SIGN_TRANS S WHERE S.REF_SER = ? AND S.REF_ID = ? AND S.LINE_NO = ?";
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(checkNull(refSer).trim());
		params.add(checkNull(refId).trim());
		params.add(Integer.valueOf(lineNo));
		return toXML(select("getTransXMLString", null, sql, params), true, "Driver");
	}

	/** The stylesheet named by the sign row (MSG_FRM_FNAME) from the web editor's xsl folder; "" when none. */
	public String getXSLString(String refSer, String refId, int lineNo, String roleCode, String xtraParams) throws RemoteException, ITMException
	{
		return readXsl("getXSLString", refSer, refId, lineNo, "");
	}

	/** As getXSLString, the mobile variant (<name>_mobile.xsl) when it exists. */
	public String getMobileXSLString(String refSer, String refId, int lineNo, String roleCode, String xtraParams) throws RemoteException, ITMException
	{
		return readXsl("getMobileXSLString", refSer, refId, lineNo, "_mobile");
	}

	/** The workflow option of the object (TRANSETUP.WORKFLOW_OPT of window w_<objName>); "" when none. */
	public String getWorkFlowOpt(String objName, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		ArrayList<Object> params = new ArrayList<Object>();
		params.add("w_" + checkNull(objName).trim());
		ArrayList<LinkedHashMap<String, String>> rows = select("getWorkFlowOpt", userInfo, "SELECT WORKFLOW_OPT FROM TRANSETUP WHERE TRAN_WINDOW = ?", params);
		// Only the first matching TRANSETUP row is read.
		return rows.isEmpty() ? "" : checkNull(rows.get(0).get("WORKFLOW_OPT")).trim();
	}

	/** Number of pending sign rows per REF_SER addressed to the entity or the roles of its users. */
	public HashMap getUnsignedCountMap(String entityCode, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(checkNull(entityCode));
		params.add(checkNull(entityCode));
		ArrayList<LinkedHashMap<String, String>> rows = select("getUnsignedCountMap", userInfo,
				"SELECT S.REF_SER, COUNT(*) AS UNSIGNED_CNT FROM OBJ_SIGN_TRANS S WHERE " + PENDING + " AND " + FOR_ENTITY + " GROUP BY S.REF_SER ORDER BY S.REF_SER", params);
		HashMap<String, String> unsignedMap = new HashMap<String, String>();
		for (LinkedHashMap<String, String> row : rows)
		{
			// Keys are trimmed series codes; counts are kept as strings.
			unsignedMap.put(checkNull(row.get("REF_SER")).trim(), checkNull(row.get("UNSIGNED_CNT")));
		}
		return unsignedMap;
	}

	/** Who signed each line of a transaction, with status, date and remarks (domID: LINE_NO). */
	public String getSignRemarks(String refSer, String refId) throws RemoteException, ITMException
	{
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(checkNull(refSer).trim());
		params.add(checkNull(refId).trim());
		ArrayList<LinkedHashMap<String, String>> rows = select("getSignRemarks", null,
				"SELECT S.LINE_NO, S.ROLE_CODE__SIGN, S.USER_ID__SIGN, U.NAME AS USER_NAME, S.SIGN_STATUS, S.SIGN_DATE, S.SIGN_REMARKS"
						+ " FROM OBJ_SIGN_TRANS S LEFT OUTER JOIN USERS U ON U.CODE = S.USER_ID__SIGN WHERE S.REF_SER = ? AND S.REF_ID = ? ORDER BY S.LINE_NO", params);
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n");
		for (LinkedHashMap<String, String> row : rows)
		{
			xml.append("<Detail domID=\"").append(escape(checkNull(row.get("LINE_NO")))).append("\">");
			appendColumns(xml, row);
			xml.append("</Detail>\r\n");
		}
		xml.append("</Root>");
		return xml.toString();
	}

	/**
	 * Writes xmlString into the column the given "SELECT col FROM table WHERE ... [FOR UPDATE]"
	 * query selects, for the rows it selects; bind types "String", "Int", "Double", "Date".
	 * Answers true when a row was written.
	 */
	public boolean updateXMLBlob(String query, String xmlString, ArrayList bindVarValues, ArrayList bindVarTypes, String transDB) throws RemoteException, ITMException
	{
		// Case-insensitive, and the dot also matches line breaks. Group 1 is the column, group 2
		// the table, and group 3 the WHERE text. The lazy group 3 leaves a trailing FOR UPDATE
		// [NOWAIT] to the optional group, so "SELECT TRANS_INFO FROM OBJ_SIGN_TRANS WHERE REF_ID =
		// ? FOR UPDATE" becomes "UPDATE OBJ_SIGN_TRANS SET TRANS_INFO = ? WHERE REF_ID = ?".
		Matcher matcher = Pattern.compile("(?is)^\\s*SELECT\\s+(\\w+)\\s+FROM\\s+(\\w+)\\s+WHERE\\s+(.+?)(\\s+FOR\\s+UPDATE(\\s+NOWAIT)?)?\\s*$").matcher(checkNull(query));
		if (!matcher.matches())
		{
			throw new ITMException(new Exception("updateXMLBlob: query not of the form SELECT column FROM table WHERE ... [" + query + "]"));
		}
		String updateSql = "UPDATE " + matcher.group(2) + " SET " + matcher.group(1) + " = ? WHERE " + matcher.group(3);
		Connection conn = null;
		PreparedStatement pstmt = null;
		try
		{
			conn = getConnection(transDB);
			pstmt = conn.prepareStatement(updateSql);
			// Placeholder 1 is the new value, so the caller's bind values start at position 2 (i +
			// 2).
			pstmt.setBytes(1, checkNull(xmlString).getBytes(StandardCharsets.UTF_8));
			for (int i = 0; bindVarValues != null && i < bindVarValues.size(); i++)
			{
				// A missing or short type list binds the remaining values as String.
				String type = bindVarTypes != null && i < bindVarTypes.size() ? checkNull((String) bindVarTypes.get(i)) : "String";
				// A null value reaches setString as SQL NULL. For Int, Double or Date a null fails
				// the parse and is thrown as ITMException.
				String value = bindVarValues.get(i) == null ? null : bindVarValues.get(i).toString().trim();
				if ("Int".equalsIgnoreCase(type))
				{
					pstmt.setInt(i + 2, Integer.parseInt(value));
				}
				else if ("Double".equalsIgnoreCase(type))
				{
					pstmt.setDouble(i + 2, Double.parseDouble(value));
				}
				else if ("Date".equalsIgnoreCase(type))
				{
					// Timestamp.valueOf needs a time part, so a 10-character yyyy-MM-dd value is
					// taken as midnight of that day.
					pstmt.setTimestamp(i + 2, Timestamp.valueOf(value.length() == 10 ? value + " 00:00:00" : value));
				}
				else
				{
					pstmt.setString(i + 2, value);
				}
			}
			int count = pstmt.executeUpdate();
			conn.commit();
			BaseLogger.log("3", null, null, "SignManagerEJB.updateXMLBlob() rows [" + count + "]");
			return count > 0;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :SignManagerEJB :updateXMLBlob :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(null, pstmt, conn);
		}
	}

	/**
	 * Signs, rejects or reverts one pending sign line as the user: writes signStatus, the signer,
	 * now and the remarks (and the transaction data transXml when given); a line asked by a workflow
	 * activity completes it with the status (completeWorkflowActivity). Answers
	 * {@code <Status>signStatus</Status><Message>...</Message>}; a line that is not pending or not
	 * addressed to the user is left as it is and answered with status E.
	 */
	public String sign(int lineNo, String refId, String refSer, String objName, String signStatus, String userId, String siteCode, String remarks, String transXml, String userInfo) throws RemoteException, ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		StringBuffer response = new StringBuffer();
		try
		{
			String status = checkNull(signStatus).trim();
			String user = checkNull(userId).trim();
			conn = getConnection("Driver");
			// Pending and addressee are checked in the same UPDATE that writes. The row count
			// therefore tells whether the line was pending for this user; 0 leaves the row
			// untouched.
			String sql = "UPDATE OBJ_SIGN_TRANS S SET SIGN_STATUS = ?, USER_ID__SIGN = ?, SIGN_DATE = ?, SIGN_REMARKS = ?"
					+ (checkNull(transXml).trim().length() > 0 ? ", TRANS_INFO = ?" : "")
					+ " WHERE S.REF_SER = ? AND S.REF_ID = ? AND S.LINE_NO = ? AND " + PENDING + " AND " + FOR_USER;
			pstmt = conn.prepareStatement(sql);
			// A running index, because the optional TRANS_INFO placeholder shifts the key and user
			// positions.
			int i = 1;
			pstmt.setString(i++, status);
			pstmt.setString(i++, user);
			pstmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(i++, checkNull(remarks));
			if (checkNull(transXml).trim().length() > 0)
			{
				pstmt.setBytes(i++, transXml.getBytes(StandardCharsets.UTF_8));
			}
			pstmt.setString(i++, checkNull(refSer).trim());
			pstmt.setString(i++, checkNull(refId).trim());
			pstmt.setInt(i++, lineNo);
			// FOR_USER takes the user three times.
			pstmt.setString(i++, user);
			pstmt.setString(i++, user);
			pstmt.setString(i++, user);
			int count = pstmt.executeUpdate();
			// The sign is committed before the workflow activity is completed. If completing it
			// fails, the signature stays and the caller gets ITMException.
			conn.commit();
			BaseLogger.log("3", null, null, "SignManagerEJB.sign() [" + refSer + "-" + refId + "-" + lineNo + "] status [" + status + "] by [" + user + "] rows [" + count + "]");
			if (count > 0)
			{
				response.append("<Status>").append(escape(status)).append("</Status><Message>").append(escape(refSer + " " + refId + " line " + lineNo + " " + statusText(status))).append("</Message>");
				// Runs on the same, still open connection.
				completeWorkflowActivity(conn, refSer, refId, lineNo, status, user);
			}
			else
			{
				response.append("<Status>E</Status><Message>").append(escape(refSer + " " + refId + " line " + lineNo + " is not pending for " + user)).append("</Message>");
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :SignManagerEJB :sign :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(null, pstmt, conn);
		}
		return response.toString();
	}

	/**
	 * A sign line asked by a workflow activity (PRC_INST__WF, written by SignTrans) completes that
	 * activity with the sign status as its result (RESULT S, R or V), which the transitions of the
	 * process read as $APP_RESULT to route it on.
	 */
	private void completeWorkflowActivity(Connection conn, String refSer, String refId, int lineNo, String status, String user) throws Exception
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String processInstanceId = "";
		try
		{
			pstmt = conn.prepareStatement("SELECT PRC_INST__WF FROM OBJ_SIGN_TRANS WHERE REF_SER = ? AND REF_ID = ? AND LINE_NO = ?");
			pstmt.setString(1, checkNull(refSer).trim());
			pstmt.setString(2, checkNull(refId).trim());
			pstmt.setInt(3, lineNo);
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				processInstanceId = checkNull(rs.getString(1)).trim();
			}
		}
		finally
		{
			// Only the statement is closed; the connection belongs to sign().
			ConnDriver.close(rs, pstmt, null);
		}
		// A blank PRC_INST__WF means the line was not asked by a workflow activity, so there is
		// nothing to complete.
		if (processInstanceId.length() == 0)
		{
			return;
		}
		BaseLogger.log("3", null, null, "SignManagerEJB.sign() completing workflow activity [" + processInstanceId + "] with [" + status + "]");
		// The status is placed in CDATA as the activity result.
		String resultXmlStr = "<ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA[" + status + "]]></RESULT></ROOT>";
		new WorkflowProcessInstanceMonitorEJB().updateActivityStatus(processInstanceId, "2", null, null, null, user, null, resultXmlStr);
	}

	/** The roles of the user (WF_ROLE_USERS) with their pending sign count: {@code <Root><Detail><ROLE_CODE/><UNSIGNED_CNT/></Detail>}. */
	public String getRoles(String action, String loginCode, String transDB) throws RemoteException, ITMException
	{
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(checkNull(loginCode));
		ArrayList<LinkedHashMap<String, String>> rows = select("getRoles", null,
				"SELECT R.ROLE_CODE, (SELECT COUNT(*) FROM OBJ_SIGN_TRANS S WHERE S.ROLE_CODE__SIGN = R.ROLE_CODE AND " + PENDING + ") AS UNSIGNED_CNT"
						+ " FROM WF_ROLE_USERS R WHERE R.USERID = ? ORDER BY R.ROLE_CODE", params, transDB);
		return toXML(rows, false, transDB);
	}

	public String getTree(String action, String roles, String isEntity, String isRole, String entityCode, String userInfo, String transDB) throws RemoteException, ITMException
	{
		return getTree(action, roles, isEntity, isRole, entityCode, transDB);
	}

	/**
	 * The series with pending sign rows (REF_SER, REF_SER_DESC, UNSIGNED_CNT): those addressed to the
	 * user (entityCode) when isEntity is Y/true, and those of the roles (comma separated) when isRole
	 * is Y/true; with neither, both.
	 */
	public String getTree(String action, String roles, String isEntity, String isRole, String entityCode, String transDB) throws RemoteException, ITMException
	{
		ArrayList<Object> params = new ArrayList<Object>();
		String cond = addresseeCondition(roles, isEntity, isRole, entityCode, params);
		ArrayList<LinkedHashMap<String, String>> rows = select("getTree", null,
				"SELECT S.REF_SER, COUNT(*) AS UNSIGNED_CNT FROM OBJ_SIGN_TRANS S WHERE " + PENDING + " AND " + cond + " GROUP BY S.REF_SER ORDER BY S.REF_SER", params, transDB);
		for (LinkedHashMap<String, String> row : rows)
		{
			String refSer = checkNull(row.get("REF_SER")).trim();
			// Each row is rebuilt so REF_SER_DESC sits between REF_SER and UNSIGNED_CNT. The
			// LinkedHashMap keeps insertion order, and appendColumns writes columns in that order.
			LinkedHashMap<String, String> ordered = new LinkedHashMap<String, String>();
			ordered.put("REF_SER", refSer);
			// One description query per series row.
			ordered.put("REF_SER_DESC", refSerDesc(refSer, transDB));
			ordered.put("UNSIGNED_CNT", row.get("UNSIGNED_CNT"));
			row.clear();
			row.putAll(ordered);
		}
		return toXML(rows, false, transDB);
	}

	public String getBrowData(String action, String status, String roles, String ctx1, String ctx2, String ctx3, String entityCode, String userInfo, String applName, String transDB, String currentRowNum, String uptoRowNum) throws RemoteException, ITMException
	{
		return browData(status, roles, ctx1, ctx2, ctx3, entityCode, transDB, currentRowNum, uptoRowNum);
	}

	public String getBrowData(String action, String status, String roles, String ctx1, String ctx2, String ctx3, String entityCode, String transDB) throws RemoteException, ITMException
	{
		return browData(status, roles, ctx1, ctx2, ctx3, entityCode, transDB, null, null);
	}

	/**
	 * Creates the sign rows of a saved transaction: one pending row (SIGN_STATUS U) per role of
	 * OBJ_SIGN_ROLE for the object, for the series of its window (TRANSETUP) and the saved key
	 * (parentPKValues), unless the transaction has sign rows already. Works on the caller's
	 * connection (the caller commits). Answers "" (no errors).
	 */
	public String evaluateSign(Document dataDom, String objName, String parentPKValues, Connection con, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			String refId = checkNull(parentPKValues).trim();
			String refSer = "";
			pstmt = con.prepareStatement("SELECT REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = ?");
			pstmt.setString(1, "w_" + checkNull(objName).trim());
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				refSer = checkNull(rs.getString(1)).trim();
			}
			ConnDriver.close(rs, pstmt, null);
			// Without a series for the window or without a saved key, no rows are written.
			if (refSer.length() == 0 || refId.length() == 0)
			{
				BaseLogger.log("3", userInfo, null, "SignManagerEJB.evaluateSign() no series/key for [" + objName + "] [" + refId + "]");
				return "";
			}
			pstmt = con.prepareStatement("SELECT COUNT(*) FROM OBJ_SIGN_TRANS WHERE REF_SER = ? AND REF_ID = ?");
			pstmt.setString(1, refSer);
			pstmt.setString(2, refId);
			rs = pstmt.executeQuery();
			int existing = rs.next() ? rs.getInt(1) : 0;
			ConnDriver.close(rs, pstmt, null);
			// Any existing sign row of the transaction, whatever its status, stops creation, so
			// saving again adds no duplicates.
			if (existing > 0)
			{
				return "";
			}
			ArrayList<String> roleCodes = new ArrayList<String>();
			pstmt = con.prepareStatement("SELECT ROLE_CODE FROM OBJ_SIGN_ROLE WHERE OBJ_NAME = ? ORDER BY LINE_NO");
			pstmt.setString(1, checkNull(objName).trim());
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				roleCodes.add(checkNull(rs.getString(1)).trim());
			}
			ConnDriver.close(rs, pstmt, null);
			// LINE_NO runs 1, 2, ... in OBJ_SIGN_ROLE.LINE_NO order. An object with no roles gets
			// no rows.
			pstmt = con.prepareStatement("INSERT INTO OBJ_SIGN_TRANS (REF_SER, REF_ID, LINE_NO, ROLE_CODE__SIGN, CREATE_DATE, SIGN_STATUS, TITLE, OBJ_NAME) VALUES (?, ?, ?, ?, ?, 'U', ?, ?)");
			Timestamp now = new Timestamp(System.currentTimeMillis());
			for (int i = 0; i < roleCodes.size(); i++)
			{
				pstmt.setString(1, refSer);
				pstmt.setString(2, refId);
				pstmt.setInt(3, i + 1);
				pstmt.setString(4, roleCodes.get(i));
				pstmt.setTimestamp(5, now);
				pstmt.setString(6, refSer + " " + refId);
				pstmt.setString(7, checkNull(objName).trim());
				// Nothing is committed here; the caller's transaction holds the inserts.
				pstmt.executeUpdate();
			}
			BaseLogger.log("3", userInfo, null, "SignManagerEJB.evaluateSign() [" + refSer + "-" + refId + "] sign rows [" + roleCodes.size() + "]");
			return "";
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :SignManagerEJB :evaluateSign :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, null);
		}
	}

	/**
	 * Sign rows of a status (blank: pending, else SIGN_STATUS) for the user / roles, filtered by
	 * CONTEXT_1..3 when ctx1..3 are given, rows currentRowNum..uptoRowNum (1 based) when given.
	 */
	private String browData(String status, String roles, String ctx1, String ctx2, String ctx3, String entityCode, String transDB, String currentRowNum, String uptoRowNum) throws ITMException
	{
		ArrayList<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer("SELECT " + SIGN_COLUMNS + " FROM OBJ_SIGN_TRANS S WHERE ");
		// The flags are null, so both the entity and the roles are matched.
		sql.append(addresseeCondition(roles, null, null, entityCode, params));
		status = checkNull(status).trim();
		// Blank, null and U all mean pending, which also covers a NULL SIGN_STATUS.
		if (status.length() == 0 || "U".equalsIgnoreCase(status))
		{
			sql.append(" AND " + PENDING);
		}
		else
		{
			sql.append(" AND S.SIGN_STATUS = ?");
			params.add(status);
		}
		String[] contexts = { ctx1, ctx2, ctx3 };
		for (int i = 0; i < contexts.length; i++)
		{
			if (checkNull(contexts[i]).trim().length() > 0)
			{
				sql.append(" AND S.CONTEXT_" + (i + 1) + " = ?");
				params.add(contexts[i].trim());
			}
		}
		// Newest first; ties keep transaction and line order.
		sql.append(" ORDER BY S.CREATE_DATE DESC, S.REF_SER, S.REF_ID, S.LINE_NO");
		ArrayList<LinkedHashMap<String, String>> rows = select("getBrowData", null, sql.toString(), params, transDB);
		// Paging is done in memory after all rows are fetched. Bounds are 1-based and inclusive:
		// currentRowNum 11 and uptoRowNum 20 give list entries 10..19. Blank or non-numeric values
		// mean from the first row and up to the last.
		int from = toInt(currentRowNum, 1);
		int upto = toInt(uptoRowNum, rows.size());
		ArrayList<LinkedHashMap<String, String>> page = new ArrayList<LinkedHashMap<String, String>>();
		// A start below 1 is raised to 1, and an end past the last row is cut at the last row.
		for (int i = Math.max(from, 1); i <= upto && i <= rows.size(); i++)
		{
			page.add(rows.get(i - 1));
		}
		return toXML(page, true, transDB);
	}

	/** Rows addressed to the user and/or the roles named (comma separated). */
	private String addresseeCondition(String roles, String isEntity, String isRole, String entityCode, ArrayList<Object> params)
	{
		boolean entity = isTrue(isEntity);
		boolean role = isTrue(isRole);
		// Neither flag set means both entity and roles.
		if (!entity && !role)
		{
			entity = true;
			role = true;
		}
		ArrayList<String> roleList = new ArrayList<String>();
		for (String roleCode : checkNull(roles).split(","))
		{
			if (roleCode.trim().length() > 0)
			{
				roleList.add(roleCode.trim());
			}
		}
		StringBuffer cond = new StringBuffer("(");
		if (entity)
		{
			cond.append("S.ENTITY_CODE = ?");
			params.add(checkNull(entityCode).trim());
		}
		if (role)
		{
			if (entity)
			{
				cond.append(" OR ");
			}
			// With no role named, the roles of the entity's users are used instead.
			if (roleList.isEmpty())
			{
				cond.append("S.ROLE_CODE__SIGN IN (SELECT R.ROLE_CODE FROM WF_ROLE_USERS R, USERS U WHERE R.USERID = U.CODE AND U.ENTITY_CODE = ?)");
				params.add(checkNull(entityCode).trim());
			}
			else
			{
				cond.append("S.ROLE_CODE__SIGN IN (");
				for (int i = 0; i < roleList.size(); i++)
				{
					// One placeholder per role, so "A, B" gives "IN (?, ?)".
					cond.append(i > 0 ? ", ?" : "?");
					params.add(roleList.get(i));
				}
				cond.append(")");
			}
		}
		cond.append(")");
		return cond.toString();
	}

	private String readXsl(String method, String refSer, String refId, int lineNo, String suffix) throws ITMException
	{
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(checkNull(refSer).trim());
		params.add(checkNull(refId).trim());
		params.add(Integer.valueOf(lineNo));
		ArrayList<LinkedHashMap<String, String>> rows = select(method, null, "SELECT MSG_FRM_FNAME FROM OBJ_SIGN_TRANS WHERE REF_SER = ? AND REF_ID = ? AND LINE_NO = ?", params);
		String fileName = rows.isEmpty() ? "" : checkNull(rows.get(0).get("MSG_FRM_FNAME")).trim();
		if (fileName.length() == 0)
		{
			return "";
		}
		try
		{
			String dir = new E12GenericUtility().getWebEditorXslPath(new HashMap<String, String>(), "Driver");
			// A ".xsl" ending is dropped case-insensitively before the suffix is added.
			// "approve.XSL" with "_mobile" looks for "approve_mobile.xsl", then falls back to
			// "approve.xsl".
			String baseName = fileName.toLowerCase().endsWith(".xsl") ? fileName.substring(0, fileName.length() - 4) : fileName;
			File file = new File(dir, baseName + suffix + ".xsl");
			if (!file.exists())
			{
				file = new File(dir, baseName + ".xsl");
			}
			// The file must exist and its canonical path must start with the canonical xsl folder;
			// otherwise the answer is "".
			if (!file.exists() || !file.getCanonicalPath().startsWith(new File(dir).getCanonicalPath()))
			{
				BaseLogger.log("1", null, null, "SignManagerEJB." + method + "() no stylesheet [" + file + "]");
				return "";
			}
			// Read as UTF-8.
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :SignManagerEJB :" + method + " :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	private String refSerDesc(String refSer, String transDB) throws ITMException
	{
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(refSer);
		ArrayList<LinkedHashMap<String, String>> rows = select("refSerDesc", null,
				"SELECT M.DESCR FROM TRANSETUP T, ITM2MENU M WHERE M.WIN_NAME = T.TRAN_WINDOW AND T.REF_SER = ?", params, transDB);
		String descr = rows.isEmpty() ? "" : checkNull(rows.get(0).get("DESCR")).trim();
		// A series without a menu description is shown by its own code.
		return descr.length() > 0 ? descr : refSer;
	}

	/** Rows as Details; with signAttributes each carries domID and refSerDesc. */
	private String toXML(ArrayList<LinkedHashMap<String, String>> rows, boolean signAttributes, String transDB) throws ITMException
	{
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n");
		// Caches descriptions per call, so each series is looked up once.
		HashMap<String, String> descMap = new HashMap<String, String>();
		for (LinkedHashMap<String, String> row : rows)
		{
			xml.append("<Detail");
			if (signAttributes)
			{
				String refSer = checkNull(row.get("REF_SER")).trim();
				if (!descMap.containsKey(refSer))
				{
					descMap.put(refSer, refSerDesc(refSer, transDB));
				}
				// REF_SER "PO", REF_ID "123" and LINE_NO "2" give domID "PO-123-2".
				xml.append(" domID=\"").append(escape(refSer + "-" + checkNull(row.get("REF_ID")).trim() + "-" + checkNull(row.get("LINE_NO")))).append("\"");
				xml.append(" refSerDesc=\"").append(escape(descMap.get(refSer))).append("\"");
			}
			xml.append(">");
			appendColumns(xml, row);
			xml.append("</Detail>\r\n");
		}
		xml.append("</Root>");
		return xml.toString();
	}

	private void appendColumns(StringBuffer xml, LinkedHashMap<String, String> row)
	{
		for (String column : row.keySet())
		{
			String value = row.get(column);
			// This column is selected only when getSignXMLString is asked for isDetail.
			if ("TRANS_INFO_XML".equals(column))
			{
				// the transaction data as XML, closed by the line's remarks (a blank when none, so that
				// the element keeps its open tag when serialized)
				String remarks = checkNull(row.get("SIGN_REMARKS"));
				// The XML declaration of the stored data is removed so that it can nest inside
				// TRANS_INFO.
				xml.append("<TRANS_INFO>").append(value.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "")).append("<WRKFLW_REMARKS><![CDATA[");
				// A "]]>" in the remarks is split across two CDATA sections, so it cannot end the
				// section early.
				xml.append(remarks.length() > 0 ? remarks.replace("]]>", "]]]]><![CDATA[>") : " ").append("]]></WRKFLW_REMARKS></TRANS_INFO>");
				continue;
			}
			xml.append("<").append(column).append(">");
			if (value != null && value.length() > 0)
			{
				xml.append(escape(value));
			}
			xml.append("</").append(column).append(">");
		}
	}

	private ArrayList<LinkedHashMap<String, String>> select(String method, UserInfoBean userInfo, String sql, ArrayList<Object> params) throws ITMException
	{
		// Without userInfo the "Driver" database is used.
		return select(method, userInfo, sql, params, userInfo != null ? userInfo.getTransDB() : "Driver");
	}

	private ArrayList<LinkedHashMap<String, String>> select(String method, UserInfoBean userInfo, String sql, ArrayList<Object> params, String transDB) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList<LinkedHashMap<String, String>> rows = new ArrayList<LinkedHashMap<String, String>>();
		try
		{
			conn = getConnection(transDB);
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.size(); i++)
			{
				// Parameters are bound in list order, so the list must follow the placeholders in
				// the SQL text.
				pstmt.setObject(i + 1, params.get(i));
			}
			rs = pstmt.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next())
			{
				LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
				for (int c = 1; c <= meta.getColumnCount(); c++)
				{
					// Labels are upper-cased so lookups such as "UNSIGNED_CNT" match whatever case
					// the driver reports.
					String name = meta.getColumnLabel(c).toUpperCase();
					int type = meta.getColumnType(c);
					String value;
					// Binary columns are decoded as UTF-8, the encoding updateXMLBlob and sign use
					// to write them.
					if (type == java.sql.Types.BLOB || type == java.sql.Types.LONGVARBINARY || type == java.sql.Types.VARBINARY || type == java.sql.Types.BINARY)
					{
						byte[] bytes = rs.getBytes(c);
						value = bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
					}
					else if (type == java.sql.Types.TIMESTAMP || type == java.sql.Types.DATE)
					{
						Timestamp ts = rs.getTimestamp(c);
						// Dates are written in the application format with the time; NULL becomes
						// "".
						value = ts == null ? "" : new java.text.SimpleDateFormat(CommonConstants.APPL_DATE_FORMAT + " HH:mm:ss").format(ts);
					}
					else
					{
						value = rs.getString(c);
					}
					// SQL NULL becomes "", so row values are never null.
					row.put(name, value == null ? "" : value);
				}
				rows.add(row);
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :SignManagerEJB :" + method + " :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		return rows;
	}

	private Connection getConnection(String transDB) throws Exception
	{
		// A blank transDB falls back to "Driver".
		return new ConnDriver().getConnectDB(checkNull(transDB).length() > 0 ? transDB : "Driver");
	}

	private static String statusText(String status)
	{
		if ("S".equalsIgnoreCase(status))
		{
			return "signed";
		}
		if ("R".equalsIgnoreCase(status))
		{
			return "rejected";
		}
		// Any other status is echoed as its code.
		return "set to " + status;
	}

	/** A day in the application date format (CommonConstants.APPL_DATE_FORMAT) or yyyy-MM-dd. */
	private static java.sql.Date toSqlDate(String value) throws ITMException
	{
		String[] formats = { CommonConstants.APPL_DATE_FORMAT, "yyyy-MM-dd" };
		for (String format : formats)
		{
			try
			{
				java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(format);
				// Non-lenient, so an impossible day fails instead of rolling over. The application
				// format is tried first, and if neither format parses an ITMException is thrown.
				dateFormat.setLenient(false);
				return new java.sql.Date(dateFormat.parse(value.trim()).getTime());
			}
			catch (java.text.ParseException e)
			{
				// next format
			}
		}
		throw new ITMException(new Exception("Invalid date [" + value + "]"));
	}

	private static boolean isTrue(String value)
	{
		// Y or true in any case counts as true; anything else, null included, is false.
		return "Y".equalsIgnoreCase(checkNull(value).trim()) || "true".equalsIgnoreCase(checkNull(value).trim());
	}

	private static int toInt(String value, int defaultValue)
	{
		try
		{
			// Blank or non-numeric input gives the default.
			return Integer.parseInt(checkNull(value).trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	private static String escape(String value)
	{
		// "&" is replaced first so the entities added after it are not escaped again.
		return checkNull(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String checkNull(String value)
	{
		return value == null ? "" : value;
	}
}
