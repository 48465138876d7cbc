/*
 * Posts a URL-encoded form to a path under /ibase and reports the status and the Location header,
 * so a test can check where a redirect points.
 */
package ibase.webitm.servlet;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import ibase.IbaseServer;

/** Form posts whose answer is a redirect: gives the status and the page sent to. */
class RedirectHttp
{
	static String redirect(HttpClient client, String path, String... params) throws Exception
	{
		StringBuilder form = new StringBuilder();
		// params alternate name and value; an odd count throws on the missing last value. Only
		// values are URL-encoded, and names are sent as given.
		for (int i = 0; i < params.length; i += 2)
		{
			form.append(form.length() > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/" + path))
			.header("Content-Type", "application/x-www-form-urlencoded")
			.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
		HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
		// For example "302 /ibase/page"; with no Location header the result is the status and a
		// trailing space, such as "200 ".
		return response.statusCode() + " " + response.headers().firstValue("Location").orElse("");
	}
}
