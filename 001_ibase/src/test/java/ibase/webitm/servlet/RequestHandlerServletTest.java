/*
 * Runs VIEW_REPORT on h6dept at RequestHandlerServlet's browser and mobile URLs, and each test
 * signs in a fresh client of its own. Each report is checked by its content: the HTML text, the
 * PDF header, or an ODS file fetched from the answered path and opened as a zip. The last test
 * checks that both URLs refuse a client with no session. Once that client is signed in, both must
 * answer an unknown ACTION with an error that names it.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/**
 * RequestHandlerServlet at its two URLs (browser and mobile): view a report (h6dept, the departments, whose argument
 * definition and design ship in webitm/reports), the session it needs and the actions it knows.
 */
public class RequestHandlerServletTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void viewReport() throws Exception
	{
		// Each test signs in its own client, so a session from another test never satisfies these
		// calls.
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		String html = IbaseServer.post(browser, "WebITMRequestHandlerServlet", "ACTION", "VIEW_REPORT", "OBJ_NAME", "h6dept", "report_save_type", "HTML", "ARGUMENTXML", "<Arguments></Arguments>");
		assertTrue(html.contains("<html>") && html.contains("Administration") && html.contains("Sales"), html);
		// The session made by signing in is accepted at the mobile URL too; an empty Arguments
		// element runs the report without arguments.
		String pdf = IbaseServer.post(browser, "WebITMMobileRequestHandlerServlet", "ACTION", "VIEW_REPORT", "OBJ_NAME", "h6dept", "report_save_type", "PDF", "ARGUMENTXML", "<Arguments></Arguments>");
		// A PDF document begins with %PDF, so this prefix shows the report body itself came back.
		assertTrue(pdf.startsWith("%PDF"));
	}

	@Test
	void viewReportNotInBackground() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		// ISBACKGROUND=false: the report itself, not the path of its file
		String pdf = IbaseServer.post(browser, "WebITMRequestHandlerServlet", "ACTION", "VIEW_REPORT", "OBJ_NAME", "h6dept", "report_save_type", "PDF",
			"ARGUMENTXML", "<Arguments></Arguments>", "ISBACKGROUND", "false");
		assertTrue(pdf.startsWith("%PDF"), pdf);
	}

	@Test
	void viewReportAsOpenDocumentSpreadsheet() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		// a mobile device is answered the path of the report's file, which it then fetches
		String path = IbaseServer.post(browser, "WebITMRequestHandlerServlet", "ACTION", "VIEW_REPORT", "OBJ_NAME", "h6dept", "report_save_type", "ODS",
			"ARGUMENTXML", "<Arguments></Arguments>", "DEVICE_TYPE", "MOBILE");
		assertTrue(path.endsWith(".ods"), path);
		byte[] ods = browser.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + path)).build(),
			HttpResponse.BodyHandlers.ofByteArray()).body();
		// An ODS file is a zip archive whose mimetype entry holds the document's media type in
		// ASCII.
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(ods)))
		{
			// Skips entries until the one named mimetype; if the archive had none, getNextEntry
			// would return null and the test would fail on getName.
			while (!"mimetype".equals(zip.getNextEntry().getName()))
			{
			}
			assertEquals("application/vnd.oasis.opendocument.spreadsheet", new String(zip.readAllBytes(), StandardCharsets.US_ASCII));
		}
	}

	@Test
	void signedInSessionAndKnownActionRequired() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		for (String path : new String[] { "WebITMRequestHandlerServlet", "WebITMMobileRequestHandlerServlet" })
		{
			// Without a sign-in, both URLs answer the not-logged-in text instead of running the
			// report.
			assertTrue(IbaseServer.post(browser, path, "ACTION", "VIEW_REPORT", "OBJ_NAME", "h6dept").startsWith("You are not logged in or your session has expired."));
		}
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		for (String path : new String[] { "WebITMRequestHandlerServlet", "WebITMMobileRequestHandlerServlet" })
		{
			// The unknown action comes back between brackets after ERR_MSG, the same at both URLs.
			assertEquals("ERR_MSG :Unknown ACTION [H6_NONE]", IbaseServer.post(browser, path, "ACTION", "H6_NONE"));
		}
	}
}
