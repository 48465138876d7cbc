package ibase.webService;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import ibase.IbaseServer;

/** Requests to the REST services under /ibase/rest: answers "<status> <body>". */
class RestHttp
{
	/** GET /ibase/rest/<path> with the name/value pairs as query; a name starting with ':' is a header. */
	static String get(HttpClient client, String path, String... params) throws Exception
	{
		return send(client, path, "GET", null, params);
	}

	/** POST of the body (form pairs when null) to /ibase/rest/<path>; a name starting with ':' is a header. */
	static String post(HttpClient client, String path, String body, String... params) throws Exception
	{
		return send(client, path, "POST", body, params);
	}

	/** The JDBC URL of setting/Driver.xml. */
	static String driverUrl() throws Exception
	{
		String driverXml = new String(Files.readAllBytes(Paths.get("001_ibase/src/main/webapp/setting/Driver.xml")), StandardCharsets.UTF_8);
		// The + 11 skips the 11 characters of "<DRIVERURL>". &amp; is turned back into & for the
		// JDBC URL. If a tag is missing, indexOf gives -1 and the slice is wrong or throws.
		return driverXml.substring(driverXml.indexOf("<DRIVERURL>") + 11, driverXml.indexOf("</DRIVERURL>")).replace("&amp;", "&");
	}

	private static String send(HttpClient client, String path, String method, String body, String... params) throws Exception
	{
		StringBuilder query = new StringBuilder();
		HttpRequest.Builder builder = HttpRequest.newBuilder();
		// params are read in name/value pairs, so an odd count throws on the last name.
		for (int i = 0; i < params.length; i += 2)
		{
			if (params[i].startsWith(":"))
			{
				// The header name loses its ':'. Header values are not URL-encoded.
				builder.header(params[i].substring(1), params[i + 1]);
			}
			else
			{
				// Only values are URL-encoded; names go in as given.
				query.append(query.length() > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
			}
		}
		String uri = "http://127.0.0.1:" + IbaseServer.PORT + "/ibase/rest/" + path;
		// A POST with a body of its own keeps the pairs in the query string. A POST without one
		// sends them as the form body instead. The .GET() here is replaced by the POST below.
		if ("GET".equals(method) || body != null)
		{
			builder.uri(URI.create(uri + (query.length() > 0 ? "?" + query : ""))).GET();
		}
		else
		{
			builder.uri(URI.create(uri)).header("Content-Type", "application/x-www-form-urlencoded");
		}
		if ("POST".equals(method))
		{
			builder.POST(HttpRequest.BodyPublishers.ofString(body != null ? body : query.toString()));
		}
		HttpResponse<String> response = client.send(builder.build(), HttpResponse.BodyHandlers.ofString());
		// The whole answer is trimmed, so an empty body gives "200" with no trailing space, unlike
		// Rest.call.
		return (response.statusCode() + " " + response.body()).trim();
	}
}
