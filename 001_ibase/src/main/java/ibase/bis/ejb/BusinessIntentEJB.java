package ibase.bis.ejb;

import ibase.bis.bean.BusinessIntent;
import ibase.bis.utility.BISUtility;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.MasterStatefulRemote;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;

import javax.naming.InitialContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The business intents of the assistant (BIS_INTENT): lists them, runs one (its SQL_STR, whose "?"
 * markers take the user's login code, answers the rows) and logs each request (BIS_SERVICE_LOG) and
 * each call of the NLP service made while training (BIS_NLP_TRAIN_LOG). No intent here asks for a
 * "did you mean" preview, so this class puts nothing in the maps below; BISService reads them and
 * keeps the NLP service's last reply in userwiseIntentRespJson.
 */
public class BusinessIntentEJB
{
	/** login code + "_LAST_INTENTBEAN" -> the intent whose "did you mean" preview waits for Yes / No. */
	public static HashMap<String, BusinessIntent> userwiseLastBusinessIntent = new HashMap<String, BusinessIntent>();
	/** login code + "_LAST_INTENT_INPUT_JSON" -> the request of that intent. */
	public static HashMap<String, JSONObject> userwiseIntentInputJson = new HashMap<String, JSONObject>();
	/** login code + "_LAST_INTENT_RESP_JSON" -> what the NLP service made of the last free text. */
	public static HashMap<String, JSONObject> userwiseIntentRespJson = new HashMap<String, JSONObject>();
	/** login code + "_LAST_UPDATED_XML" -> the transaction the previewed intent saves on Yes. */
	public static HashMap<String, String> userwiseLastIntentDetail = new HashMap<String, String>();

	/**
	 * query and update read this user's transaction database. getIntents and updateIntentStatus
	 * set no user, so setUserInfo must come first.
	 */
	private UserInfoBean userInfo = null;
	/**
	 * Any value other than "vision" (case ignored) gets the simple spoken response in
	 * generateResponse.
	 */
	private String responseTo = "vision";
	private BISUtility bisUtility = new BISUtility();

	public void setUserInfo(UserInfoBean userInfo)
	{
		this.userInfo = userInfo;
	}

	/** "vision" (the browser / app: Root/Detail/result JSON) or "google" (a simple spoken answer). */
	public void setResponseTo(String responseTo)
	{
		this.responseTo = responseTo;
	}

	/**
	 * The intents as a JSON array of {BIS_INTENT_ID, DESCR, FULLFILL_MTH, INT_STAT}: all of them, or
	 * the one of bisIntentId when given.
	 */
	public String getIntents(String bisIntentId) throws ITMException
	{
		// The id is bound twice: a null id makes "? IS NULL" true and lists every intent, any
		// other id lists only its match.
		return query("SELECT BIS_INTENT_ID, DESCR, FULLFILL_MTH, INT_STAT FROM BIS_INTENT WHERE ? IS NULL OR BIS_INTENT_ID = ? ORDER BY BIS_INTENT_ID",
				bisIntentId, bisIntentId).toString();
	}

	/**
	 * Runs the intent BIS_INTENT_ID of the request (JSON text): its SQL_STR with the user's login
	 * code for each "?" marker. Answers the rows (format "3", the intent's description as addl_info);
	 * without an intent (the text matched none), a text answer that the question was not understood.
	 */
	public String invokeIntent(String intentParam, UserInfoBean userInfo) throws ITMException
	{
		try
		{
			this.userInfo = userInfo;
			// optString answers "" for a missing key, so an absent id and a blank id both give the
			// not-understood text.
			String bisIntentId = new JSONObject(intentParam).optString("BIS_INTENT_ID");
			if (bisIntentId.trim().length() == 0)
			{
				return generateResponse("1", "Sorry, the question was not understood.", "");
			}
			// query answers lower-case keys, hence "sql_str" and "descr" below.
			JSONArray intent = query("SELECT DESCR, SQL_STR FROM BIS_INTENT WHERE BIS_INTENT_ID = ?", bisIntentId);
			if (intent.length() == 0)
			{
				throw new Exception("Intent [" + bisIntentId + "] is not defined");
			}
			String sql = intent.getJSONObject(0).getString("sql_str");
			// One bind value per "?" in SQL_STR: "WHERE EMP = ? OR SUP = ?" gives 2, and both take
			// the login code.
			String[] params = new String[sql.length() - sql.replace("?", "").length()];
			Arrays.fill(params, userInfo.getLoginCode());
			// The cast makes the array itself the varargs list, one bind value per element.
			JSONArray rows = query(sql, (Object[]) params);
			BaseLogger.log("3", userInfo, null, "BusinessIntentEJB.invokeIntent [" + bisIntentId + "] rows [" + rows.length() + "]");
			return generateResponse("3", rows, intent.getJSONObject(0).getString("descr"));
		}
		catch (ITMException e)
		{
			// An ITMException passes through as is; any other failure is wrapped once.
			throw e;
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	/** The answer of an intent that gives text. */
	public String generateSucessString(String result, BusinessIntent intentBean, String addlResponseMsg) throws ITMException
	{
		return generateResponse("1", result, addlResponseMsg);
	}

	/** Saves the transaction (XML) the previewed intent prepared; answers the save's result. */
	public String callProcessRequest(String updatedXML, UserInfoBean userInfo, BusinessIntent intentBean) throws ITMException
	{
		try
		{
			// The master bean is looked up on every call, with the application connection
			// properties.
			MasterStatefulRemote masterStateful = (MasterStatefulRemote) new InitialContext(new AppConnectParm().getProperty()).lookup("ibase/MasterStatefulEJB/remote");
			return masterStateful.processRequest(userInfo, updatedXML, true, null);
		}
		catch (ITMException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	/** Logs a request of the assistant; answers its log id (BIS_SERVICE_LOG.TRAN_ID). */
	public String createBisServiceLog(UserInfoBean userInfo, String chgTerm, String params) throws ITMException
	{
		this.userInfo = userInfo;
		// true asks for the generated key, so the answer is the new row's key, not a row count.
		// Both timestamps come from the database clock.
		return update("INSERT INTO BIS_SERVICE_LOG (LOGIN_CODE, CHG_TERM, REQ_PARAMS, REQ_DATE) VALUES (?, ?, ?, CURRENT_TIMESTAMP)", true,
				userInfo.getLoginCode(), chgTerm, params);
	}

	/** Writes the outcome of request tranId into its log row; answers the number of rows written. */
	public String updateBisServiceLog(UserInfoBean userInfo, String tranId, String intentFound, String bisIntentId, String respDataResult, String respReturned,
			String excpInfoResult, JSONObject nlpDetailsJson) throws ITMException
	{
		this.userInfo = userInfo;
		// Answers "0" when no log row has tranId.
		return update("UPDATE BIS_SERVICE_LOG SET INTENT_FOUND = ?, BIS_INTENT_ID = ?, RESP_DATA = ?, RESP_RETURNED = ?, EXCP_INFO = ?, NLP_DETAILS = ?,"
				+ " RESP_DATE = CURRENT_TIMESTAMP WHERE TRAN_ID = ?", false, intentFound, bisIntentId, respDataResult, respReturned, excpInfoResult,
				nlpDetailsJson == null ? null : nlpDetailsJson.toString(), tranId);
	}

	/** Marks the intents (ids separated by commas) as trained (INT_STAT 'D'). */
	public void updateIntentStatus(String intents) throws ITMException
	{
		// Each id is updated in its own connection and commit. A failure stops the loop, and the
		// ids before it stay marked.
		for (String bisIntentId : intents.split(","))
		{
			update("UPDATE BIS_INTENT SET INT_STAT = 'D' WHERE BIS_INTENT_ID = ?", false, bisIntentId.trim());
		}
	}

	/** Logs a call of the NLP service made while training (its details as JSON). */
	public void createNlpTraningLog(UserInfoBean userInfo, JSONObject nlpDetailJson) throws ITMException
	{
		this.userInfo = userInfo;
		update("INSERT INTO BIS_NLP_TRAIN_LOG (LOGIN_CODE, NLP_DETAILS, CHG_DATE) VALUES (?, ?, CURRENT_TIMESTAMP)", false, userInfo.getLoginCode(),
				nlpDetailJson == null ? null : nlpDetailJson.toString());
	}

	private String generateResponse(String resultType, Object result, String addlResponseMsg) throws ITMException
	{
		try
		{
			if ("vision".equalsIgnoreCase(responseTo))
			{
				return bisUtility.generateSucessString(resultType, "", null, result, addlResponseMsg);
			}
			return bisUtility.generateSimpleResponse(result, resultType, addlResponseMsg).toString();
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	/** The rows of the query as a JSON array of objects (lower-case column names). */
	private JSONArray query(String sql, Object... params) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONArray rows = new JSONArray();
		try
		{
			// Every call opens and closes its own connection.
			conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
			{
				pstmt.setObject(i + 1, params[i]);
			}
			rs = pstmt.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			while (rs.next())
			{
				JSONObject row = new JSONObject();
				for (int col = 1; col <= rsmd.getColumnCount(); col++)
				{
					// Keys are lower-cased column labels, so SQL aliases set them.
					row.put(rsmd.getColumnLabel(col).toLowerCase(), E12GenericUtility.checkNull(rs.getString(col)));
				}
				rows.put(row);
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :BusinessIntentEJB :query [" + sql + "] :==>" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		return rows;
	}

	/** Runs the statement; answers the generated key when asked for, else the number of rows. */
	private String update(String sql, boolean generatedKey, Object... params) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
			pstmt = conn.prepareStatement(sql, generatedKey ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);
			for (int i = 0; i < params.length; i++)
			{
				pstmt.setObject(i + 1, params[i]);
			}
			int count = pstmt.executeUpdate();
			// With auto-commit on, executeUpdate has already committed; otherwise the change is
			// committed here, before the connection is closed.
			if (!conn.getAutoCommit())
			{
				conn.commit();
			}
			if (generatedKey)
			{
				rs = pstmt.getGeneratedKeys();
				// An empty string when the driver returns no key.
				return rs.next() ? rs.getString(1) : "";
			}
			return String.valueOf(count);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :BusinessIntentEJB :update [" + sql + "] :==>" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
	}
}
