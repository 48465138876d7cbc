package ibase.webService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import ibase.IbaseServer;

/** Requests to the REST services (/ibase/rest/...): a signed-in browser and "status body" answers. */
class Rest
{
	/** A browser signed in as USER1. */
	static HttpClient signedIn() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		// Signing in gives this client the session that the REST services read the user from.
		IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1");
		return browser;
	}

	/** Sends the method with the JSON body (or none) to /ibase/rest/<path>; answers the status, a space and the body. */
	static String call(HttpClient client, String method, String path, String json) throws Exception
	{
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/rest/" + path))
			.header("Content-Type", "application/json")
			.method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)).build();
		HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
		// Only the body is trimmed, so an empty answer reads "200 ": the status and one space.
		return response.statusCode() + " " + response.body().trim();
	}
}
