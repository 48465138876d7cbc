/*
 * Tests the place-marker routes of PTEService through Rest as the signed-in USER1. save() posts
 * the fixed MARKER JSON and returns the new pteId, after checking that the reply pairs the marker
 * with a geofence under the same id. Both maintainMarkers and syncActiveMarkers call it, so each
 * works on a freshly saved marker. The remaining tests look up an entity and read the session's
 * user info.
 */
package ibase.webService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** Place markers (geofences) of the signed-in user at customers, employees, ... (PTEService). */
public class PTEServiceTest
{
	/**
	 * The marker is entity type C at location type C; H25C1 is the entity code later found in the
	 * image link of the listing.
	 */
	private static final String MARKER = "{\"entityType\":\"C\",\"entityCode\":\"H25C1\",\"entityDescr\":\"Dr Asha Rao\",\"locationType\":\"C\","
		+ "\"geoPos\":\"18.52,73.85\",\"descr\":\"H25 clinic\"}";

	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	/** Saves a marker from the app, which answers the marker and its geofence; gives the marker's id. */
	static String save(HttpClient browser) throws Exception
	{
		String saved = Rest.call(browser, "POST", "PTEService/savePTEData/true", MARKER);
		assertTrue(saved.startsWith("200 "), saved);
		// substring(4) drops the "200 " prefix that Rest.call puts before the body, leaving only
		// the JSON.
		JSONObject answer = new JSONObject(saved.substring(4));
		String pteId = answer.getJSONObject("status").getString("pteId");
		// The geofence's GEOFENCE_REQUEST_ID must equal the marker's pteId, so one id identifies
		// both.
		assertEquals(pteId, answer.getJSONArray("geofence").getJSONObject(0).getJSONObject("XMLData").getString("GEOFENCE_REQUEST_ID"));
		return pteId;
	}

	/** A saved marker is listed with its entity's name and image, and deleted. */
	@Test
	void maintainMarkers() throws Exception
	{
		HttpClient browser = Rest.signedIn();
		String pteId = save(browser);
		String list = Rest.call(browser, "GET", "PTEService/getAllPTEData", null);
		assertTrue(list.contains("\"pteId\":\"" + pteId + "\"") && list.contains("\"entityDescr\":\"Dr Asha Rao\"")
			&& list.contains("CustomMenuImageServlet?fldValue=H25C1"), list);
		String left = Rest.call(browser, "DELETE", "PTEService/deletePTEData/" + pteId, null);
		// The delete reply carries the remaining markers under status, and the deleted id must not
		// appear among them.
		assertTrue(left.startsWith("200 {\"status\":[") && !left.contains(pteId), left);
	}

	@Test
	void syncActiveMarkers() throws Exception
	{
		HttpClient browser = Rest.signedIn();
		String pteId = save(browser);
		String sync = Rest.call(browser, "POST", "PTEService/syncPTENotification", null);
		// Sync must include the marker just saved among the geofences it returns, with a success
		// status.
		assertTrue(sync.contains("\"GEOFENCE_REQUEST_ID\":\"" + pteId + "\"") && sync.contains("\"status\":\"success\""), sync);
	}

	@Test
	void findEntity() throws Exception
	{
		// Entity type E searched with "one" must find employee EMP0001 described as User One.
		String found = Rest.call(Rest.signedIn(), "GET", "PTEService/getEntityData/E/one", null);
		assertTrue(found.contains("\"CODE\":\"EMP0001\"") && found.contains("\"DESCR\":\"User One\""), found);
	}

	@Test
	void sessionUserInfo() throws Exception
	{
		String info = Rest.call(Rest.signedIn(), "GET", "PTEService/getUserInfo", null);
		assertTrue(info.startsWith("200 {\"result\":{") && info.contains("USER1"), info);
		// The user info must not contain an ERROR marker even though a result object was returned.
		assertFalse(info.contains("ERROR"), info);
	}
}
