/*
 * Drives HTMLTaggingStorageServlet with raw HTTP methods after AuthenticateServlet signs the same
 * client in. POST adds a tag and answers its id as JSON, PUT changes the tag named by that id,
 * DELETE removes it, and GET finds tags by the rs, ri and ei query values. The id from POST ties
 * together every later call in a test.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** Tags on the HTML elements of a document: added, changed, found and removed by a signed-in user. */
public class HTMLTaggingStorageServletTest
{
	/**
	 * Built once from IbaseServer.PORT; the query that send appends must start with '?' when it is
	 * not empty.
	 */
	static final String URL = "http://127.0.0.1:" + IbaseServer.PORT + "/ibase/HTMLTaggingStorageServlet";

	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	/**
	 * Sends any method with the body as text, or with no body for null, and answers the trimmed
	 * response body; the status code is not looked at.
	 */
	static String send(HttpClient browser, String method, String query, String body) throws Exception
	{
		HttpRequest request = HttpRequest.newBuilder(URI.create(URL + query))
			.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)).build();
		return browser.send(request, HttpResponse.BodyHandlers.ofString()).body().trim();
	}

	@Test
	void maintainTags() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		String id = new JSONObject(send(browser, "POST", "", "{\"REF_SER\":\"H5SO\",\"REF_ID\":\"H5_O1\",\"ELEMENT_ID\":\"h5_el\",\"note\":\"check weight\"}")).getString("id");
		String changed = send(browser, "PUT", "", "{\"id\":\"" + id + "\",\"REF_SER\":\"H5SO\",\"REF_ID\":\"H5_O1\",\"ELEMENT_ID\":\"h5_el\",\"note\":\"weighed\"}");
		assertTrue(changed.contains("weighed"), changed);
		// Deleting the same id a second time gets the servlet's not-deleted message, which shows
		// the first removal took the tag away.
		assertEquals("{}", send(browser, "DELETE", "?rs=H5SO&ri=H5_O1&ei=h5_el", "{\"id\":\"" + id + "\"}"));
		assertEquals("{'ex': 'Tag data not deleted !'}", send(browser, "DELETE", "?rs=H5SO&ri=H5_O1&ei=h5_el", "{\"id\":\"" + id + "\"}"));
	}

	@Test
	void searchTags() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		String id = new JSONObject(send(browser, "POST", "", "{\"REF_SER\":\"H5SO\",\"REF_ID\":\"H5_O2\",\"ELEMENT_ID\":\"h5_qty\",\"note\":\"count\"}")).getString("id");
		String found = send(browser, "GET", "?rs=H5SO&ri=H5_O2&ei=h5_qty", null);
		assertTrue(found.contains(id) && found.contains("count"), found);
	}
}
