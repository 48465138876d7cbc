/*
 * Builds a request for the NLP service from the stored intents and returns the service's reply
 * text unparsed. One joined query gives every intent that has at least one invocation phrase, and
 * the rows are grouped into one JSON object per intent. The request {text, intents} is then posted
 * as JSON. The base class's userInfo must be set first, as its TransDB picks the connection.
 */
package ibase.bis.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Intent recognition by the NLP service, at the URL of the "PROTEUS_SENSE" entry of
 * CommonConstants.PYTHON_SERVICES (PROTOCOL://HOST PORT/PATH). The system event
 * bis_intent/process_intent runs processIntent; the service is given the text and the intents to
 * choose from with their invocation phrases (BIS_INTENT, BIS_INTENT_INVOC).
 */
public class NlpIntentAPI extends BISIntentNEntityRecognitionProcess
{
	/**
	 * inputString is "text~userId~uuid". Answers the service's JSON: intent {name, confidence},
	 * intent_ranking, entities, nlp_details, pinecone_intent_id, intent_descr.
	 */
	@Override
	public String processIntent(String inputString) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			// The text is everything before the first '~', or the whole input when there is none:
			// "sales today~u1~x" gives "sales today". The user id and uuid are not used.
			String text = inputString.substring(0, inputString.indexOf('~') == -1 ? inputString.length() : inputString.indexOf('~'));
			Map<String, JSONObject> intents = new LinkedHashMap<String, JSONObject>();
			conn = new ConnDriver().getConnectDB(getUserInfo().getTransDB());
			// The inner join leaves out intents with no BIS_INTENT_INVOC row, and the ordering
			// puts each intent's phrases in INVOC_ORDER.
			pstmt = conn.prepareStatement("SELECT BIS_INTENT.BIS_INTENT_ID, BIS_INTENT.DESCR, BIS_INTENT_INVOC.INVOC_STRING FROM BIS_INTENT"
					+ " JOIN BIS_INTENT_INVOC ON BIS_INTENT_INVOC.BIS_INTENT_ID = BIS_INTENT.BIS_INTENT_ID ORDER BY BIS_INTENT.BIS_INTENT_ID, BIS_INTENT_INVOC.INVOC_ORDER");
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				String bisIntentId = rs.getString("BIS_INTENT_ID");
				// The first row of an intent creates its object, and the LinkedHashMap keeps the
				// query's id order in the request.
				if (!intents.containsKey(bisIntentId))
				{
					intents.put(bisIntentId, new JSONObject().put("name", bisIntentId).put("descr", E12GenericUtility.checkNull(rs.getString("DESCR"))).put("phrases", new JSONArray()));
				}
				intents.get(bisIntentId).getJSONArray("phrases").put(E12GenericUtility.checkNull(rs.getString("INVOC_STRING")));
			}
			JSONObject request = new JSONObject().put("text", text).put("intents", new JSONArray(intents.values()));
			Map<String, String> service = CommonConstants.PYTHON_SERVICES.get("PROTEUS_SENSE");
			String url = String.format("%s://%s%s/%s", service.get("PROTOCOL"), service.get("HOST"), E12GenericUtility.checkNull(service.get("PORT")), service.get("PATH"));
			byte[] response = E12GenericUtility.makeRequest(url, new ByteArrayInputStream(request.toString().getBytes(StandardCharsets.UTF_8)), 0, null, "application/json");
			String responseStr = new String(response, StandardCharsets.UTF_8);
			BaseLogger.log("3", getUserInfo(), null, "NlpIntentAPI.processIntent [" + text + "] : [" + responseStr + "]");
			return responseStr;
		}
		catch (ITMException e)
		{
			throw e;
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
}
