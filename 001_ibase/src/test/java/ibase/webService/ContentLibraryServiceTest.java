/*
 * Exercises the content-library REST routes as signed-in users. Each user test signs in through
 * signIn, so its HttpClient carries its own session, while the refusal test uses a bare client.
 * rest() sends any method to /ibase/rest and parses the reply body as a JSON object, so a reply
 * that is not a JSON object makes the test fail. The fixture documents are split by concern:
 * H26_D2 takes status and date updates, H26_D3 is deactivated, and H26_D1 is read, linked to
 * transactions and shared.
 */
package ibase.webService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** USER1's content library (seeded in 530_rest_content_library.sql) through /ibase/rest. */
public class ContentLibraryServiceTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	/** Sends the request (a JSON body for POST) to /ibase/rest/<path> and answers the body as JSON. */
	private static JSONObject rest(HttpClient client, String method, String path, String body) throws Exception
	{
		// The JSON content type is sent on every request, including GET and DELETE requests that
		// carry no body.
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/rest/" + path))
			.header("Content-Type", "application/json")
			.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)).build();
		// The HTTP status code is not looked at; failures are detected only through the parsed
		// body.
		return new JSONObject(client.send(request, HttpResponse.BodyHandlers.ofString()).body());
	}

	private static HttpClient signIn(String user, String password) throws Exception
	{
		HttpClient client = IbaseServer.client();
		// Asserting the "true" answer here makes a failed sign-in show up at this point rather
		// than as a later result check.
		assertEquals("true", IbaseServer.post(client, "AuthenticateServlet", "USER", user, "PASSWORD", password));
		return client;
	}

	@Test
	void listRefusedWithoutSessionUser() throws Exception
	{
		// A fresh client has no session, so the route must answer a Failure status and no document
		// list.
		JSONObject list = rest(IbaseServer.client(), "GET", "UserDocContents", null);
		assertEquals("Failure", list.getJSONObject("result").getString("status"), list.toString());
		assertFalse(list.has("userDocContents"), list.toString());
	}

	@Test
	void browseLibrary() throws Exception
	{
		HttpClient client = signIn("USER1", "pass1");
		JSONObject list = rest(client, "GET", "UserDocContents", null);
		assertEquals("Success", list.getJSONObject("result").getString("status"), list.toString());
		assertTrue(list.getJSONArray("userDocContents").toString().contains("\"docName\":\"h26_contract.pdf\""), list.toString());
		assertTrue(list.getJSONArray("refSerList").toString().contains("\"refSer\":\"H26SO\""), list.toString());
		// Posting to the same rest path through IbaseServer.post, with the same session, must also
		// list h26_memo.txt.
		String form = IbaseServer.post(client, "rest/UserDocContents");
		assertTrue(form.contains("h26_memo.txt"), form);
		JSONObject doc = rest(client, "GET", "DocContent/H26_D1", null);
		assertEquals("H26 steel contract", doc.getString("descr"), doc.toString());
		assertEquals(2, doc.getInt("docPages"), doc.toString());
	}

	@Test
	void updateStatusAndDates() throws Exception
	{
		HttpClient client = signIn("USER1", "pass1");
		// Neither update reply is checked; the GET that follows is what verifies both the pinned
		// flag and the two access dates.
		rest(client, "POST", "UserDocContents/updateStatus/H26_D2", "{\"pinned\":\"Y\"}");
		rest(client, "POST", "UserDocContents/updateDates/H26_D2", "{}");
		JSONObject doc = rest(client, "GET", "DocContent/H26_D2", null);
		assertEquals("Y", doc.getString("pinned"), doc.toString());
		assertTrue(doc.has("lastUserAccDate") && doc.has("lastGenAccDate"), doc.toString());
	}

	@Test
	void deactivateDocument() throws Exception
	{
		HttpClient client = signIn("USER1", "pass1");
		JSONObject deactivated = rest(client, "DELETE", "UserDocContents/H26_D3", null);
		assertEquals("I", deactivated.getJSONObject("docContent").getString("docStatus"), deactivated.toString());
		// Once deactivated with status I, the document must no longer appear in the user's list at
		// all.
		assertFalse(rest(client, "GET", "UserDocContents", null).toString().contains("H26_D3"));
	}

	@Test
	void linkDocumentToTransactions() throws Exception
	{
		HttpClient client = signIn("USER1", "pass1");
		JSONObject objects = rest(client, "GET", "AssocObjDetails/H26DOC/H26_D1", null);
		JSONObject object = objects.getJSONArray("assocObjList").getJSONObject(0);
		assertEquals("h26ord", object.getString("obj_name"), objects.toString());
		assertEquals("1", object.getString("ref_ser_count"), objects.toString());
		JSONObject link = rest(client, "GET", "objLinksDetails/content_library/h26ord", null);
		assertEquals("H26_ORDER", link.getJSONObject("link").getString("table_name"), link.toString());
		// The path repeats the document, type, series, object, table and key column found above
		// and adds H26; exactly one candidate transaction is expected back.
		JSONObject candidates = rest(client, "GET", "GetNewTransctionList/H26_D1/H26DOC/H26SO/h26ord/H26_ORDER/tran_id/H26", null);
		assertEquals("<tran_id> - <descr>", candidates.getString("chipMetadata"), candidates.toString());
		assertEquals(1, candidates.getJSONArray("details").length(), candidates.toString());
		JSONObject detail = rest(client, "GET", "getTransctionDetails/H26_D1/H26DOC/H26SO/h26ord/H26_ORDER/tran_id/H26O2", null);
		assertEquals("Copper order", detail.getJSONObject("detail").getString("descr"), detail.toString());

		// update_data_arr sets the pages of the existing link H26O1, and insert_data_arr adds
		// H26O2 on page 2. The checks below expect H26O1 still listed, an entry with page_info
		// [2], and an attachCount of 2.
		JSONObject update = rest(client, "POST", "UpdateDocTransPageInfo", "{\"doc_id\":\"H26_D1\",\"ref_ser\":\"H26SO\",\"doc_type_attach\":\"H26DOC\","
			+ "\"update_data_arr\":[{\"ref_id\":\"H26O1\",\"@page_info\":[1]}],\"insert_data_arr\":[{\"ref_id\":\"H26O2\",\"@page_info\":[2]}]}");
		assertEquals("success", update.getString("status"), update.toString());
		JSONObject linked = rest(client, "GET", "AssocTransList/H26DOC/H26_D1/H26SO/h26ord/H26_ORDER/tran_id", null);
		String details = linked.getJSONObject("assocTransList").getJSONArray("details").toString();
		assertTrue(details.contains("\"tran_id\":\"H26O1\"") && details.contains("\"page_info\":\"[2]\""), details);
		assertTrue(rest(client, "GET", "DocContent/H26_D1", null).toString().contains("\"attachCount\":2"));
	}

	@Test
	void shareDocument() throws Exception
	{
		HttpClient client = signIn("USER1", "pass1");
		JSONObject shared = rest(client, "POST", "UpdateSharedAccessUserDetails", "{\"DOC_ID\":\"H26_D1\",\"LIST_OF_USERS\":\"USER2\",\"REMARKS\":\"please review\"}");
		// The count in the message follows LIST_OF_USERS, which names a single user here.
		assertEquals("Document shared with 1 user(s)", shared.getString("message"), shared.toString());
		String users = rest(client, "POST", "GetSharedAccessUserDetails", "{\"DOC_ID\":\"H26_D1\"}").getString("message");
		assertTrue(users.contains("\"user_id\":\"USER2\"") && users.contains("please review"), users);
		// USER2 signs in on a separate client, so the shared document must appear in USER2's own
		// list.
		assertTrue(rest(signIn("USER2", "pass2"), "GET", "UserDocContents", null).toString().contains("h26_contract.pdf"));
	}
}
