/*
 * Checks that the report servlets refuse a caller without a session, either by redirecting to the
 * login page or by sending an empty body.
 */
package ibase.bi.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** The BI report servlets answer only a signed-in user. */
public class BiReportSignInTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void openOrRunReportWithoutSessionGoesToLogin() throws Exception
	{
		for (String servlet : new String[] { "BiAngReportsServlet", "BiAngGenReportsServlet" })
		{
			// The request is built by hand rather than through IbaseServer.post so that the status
			// and the Location header can be read.
			HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/" + servlet))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("bi=H8_ITEMS.xml&qCount=1&fromPage=buildArguments")).build();
			HttpResponse<String> response = IbaseServer.client().send(request, HttpResponse.BodyHandlers.ofString());
			// A 302 with the login path shows that the report arguments in the body were not acted
			// on.
			assertEquals(302, response.statusCode(), servlet);
			assertEquals("/ibase/jsp/Login.html", response.headers().firstValue("Location").orElse(""), servlet);
		}
	}

	@Test
	void reportSqlWithoutSessionIsRefused() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("", IbaseServer.post(browser, "BiAngSqlEditorServlet", "ACTION", "get", "QCOUNT", "1"));
	}
}
