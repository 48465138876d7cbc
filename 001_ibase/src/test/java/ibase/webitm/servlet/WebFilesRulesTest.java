/*
 * Checks edge answers of several servlets. Without a sign-in, the download servlet answers empty
 * and the tagging servlet answers an error text, while the scan lookup still answers its value.
 * With a sign-in, an unknown document, reference or object name gives an error text or a zero
 * count instead of data. signedIn gives each caller a new client with USER1's session.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** The rules the download, document, tag, lookup and scale jobs rest on: who may ask, and what an unknown thing gives. */
public class WebFilesRulesTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	static HttpClient signedIn() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		return browser;
	}

	@Test
	void withoutSession() throws Exception
	{
		HttpClient stranger = IbaseServer.client();
		assertEquals("", IbaseServer.post(stranger, "ITMDownloadServlet", "ACTION", "DOWNLOAD_XLS", "OBJ_NAME", "h5_item"));
		// The tagging servlet is asked by GET, with rs and ri in the query string, so this request
		// is built here instead of going through IbaseServer.post.
		HttpRequest tags = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/HTMLTaggingStorageServlet?rs=H5SO&ri=H5_O1")).GET().build();
		assertEquals("{'ex':'User info is null !'}", stranger.send(tags, HttpResponse.BodyHandlers.ofString()).body().trim());
		// The lookup answers for a client with no session, returning the DESCR of item H5_ITEM1.
		assertEquals("<LOOKUP_DATA><DESCR>H5_ITEM1</DESCR></LOOKUP_DATA>", IbaseServer.post(stranger, "ScanLookupServlet",
			"TABLE", "ITEM", "FIELD", "ITEM_CODE", "RETFIELD", "DESCR", "VALUE", "H5_ITEM1", "RET_COL", "DESCR"));
	}

	@Test
	void unknownDocumentOrTemplate() throws Exception
	{
		HttpClient browser = signedIn();
		assertTrue(IbaseServer.post(browser, "DocumentViewerServlet", "ACTION", "GET_DOCUMENT", "DOC_ID", "H5_NONE").startsWith("ERR_MSG :INVALID_DOCUMENT"));
		String list = IbaseServer.post(browser, "DocumentViewerServlet", "ACTION", "DOCUMENT_GET_DATA", "REF_SER", "H5SO", "REF_ID", "H5_NONE");
		assertTrue(list.contains("<doc_count>0</doc_count>"), list);
		assertTrue(IbaseServer.post(browser, "ITMDownloadServlet", "ACTION", "DOWNLOAD_XLS", "OBJ_NAME", "h5_none").startsWith("<center><H3>"));
		// An object name holding ../ steps is answered Invalid object name instead of any file.
		assertTrue(IbaseServer.post(browser, "ITMDownloadServlet", "ACTION", "DOWNLOAD_XLS", "OBJ_NAME", "../../WEB-INF/web").startsWith("<center><H3>Invalid object name"));
	}

	@Test
	void unknownOrSilentScale() throws Exception
	{
		// An unknown MC_CODE answers a message starting with Either; for the code H5_SCALE only
		// the TELNET_MESSAGE prefix is checked, whatever follows.
		assertTrue(IbaseServer.post(IbaseServer.client(), "MettlerCommServlet", "MC_CODE", "H5_NONE").startsWith("TELNET_MESSAGE : Either"));
		assertTrue(IbaseServer.post(IbaseServer.client(), "MettlerCommServlet", "MC_CODE", "H5_SCALE").startsWith("TELNET_MESSAGE : "));
	}
}
