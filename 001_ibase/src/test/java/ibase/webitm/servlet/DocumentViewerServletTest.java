/*
 * Tests of DocumentViewerServlet that post an ACTION with ENTERPRISE Driver through
 * IbaseServer.post and check the answer as text. They cover a reference's document list as data
 * and as a web page, a document's content, the unpacked pages of a zipped document, and a preview
 * image. Only the preview test signs in, on the same client it then posts with.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** The documents of order H5_O1 (series H5SO, seeded in 205_web_files_devices.sql): listed, opened, previewed. */
public class DocumentViewerServletTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void listAttachments() throws Exception
	{
		String list = IbaseServer.post(IbaseServer.client(), "DocumentViewerServlet", "ACTION", "DOCUMENT_GET_DATA", "REF_SER", "H5SO", "REF_ID", "H5_O1", "ENTERPRISE", "Driver");
		assertTrue(list.contains("<doc_count>1</doc_count>") && list.contains("h5_delivery.txt"), list);
		// Adding CLIENT WEB turns the same listing into one HTML link per document, and the
		// ampersand in the link's query is escaped as &amp;.
		String page = IbaseServer.post(IbaseServer.client(), "DocumentViewerServlet", "ACTION", "DOCUMENT_GET_DATA", "REF_SER", "H5SO", "REF_ID", "H5_O1", "ENTERPRISE", "Driver", "CLIENT", "WEB");
		assertTrue(page.contains("<a href=\"/ibase/DocumentViewerServlet?ACTION=GET_DOCUMENT&amp;DOC_ID=H5_D1\">h5_delivery.txt</a>"), page);
	}

	@Test
	void getDocument() throws Exception
	{
		assertEquals("H5 delivery note", IbaseServer.post(IbaseServer.client(), "DocumentViewerServlet", "ACTION", "GET_DOCUMENT", "DOC_ID", "H5_D1", "ENTERPRISE", "Driver"));
	}

	@Test
	void zippedSiteListsItsPages() throws Exception
	{
		// the zip H5_Z1 is unpacked below extractedFiles/H5_Z1; its index page's link is listed with the number of links of the page it opens
		IbaseServer.post(IbaseServer.client(), "DocumentViewerServlet", "ACTION", "GET_DOCUMENT", "DOC_ID", "H5_Z1", "ENTERPRISE", "Driver");
		// The answer to the unpack step is ignored; the test needs only the JSON index that step
		// leaves at this path, fetched from the same server.
		String pages = IbaseServer.post(IbaseServer.client(), "extractedFiles/H5_Z1/H5_Z1.json");
		assertTrue(pages.contains("\"fileName\":\"page1.html\"") && pages.contains("\"totalLinks\":2"), pages);
	}

	@Test
	void getPreviewImage() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		// The preview is requested on this client, so the request carries the session that the
		// sign-in just made.
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		assertEquals("H5PNG", IbaseServer.post(browser, "DocumentViewerServlet", "ACTION", "GET_PREVIEW_IMAGE", "DOC_ID", "H5_D1", "ENTERPRISE", "Driver"));
	}
}
