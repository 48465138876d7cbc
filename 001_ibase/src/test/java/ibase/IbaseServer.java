package ibase;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.apache.tomee.embedded.Configuration;
import org.apache.tomee.embedded.Container;

/**
 * Starts the built WAR (target/ibase.war) in TomEE embedded once per test run, as the README's
 * start command does, and sends form requests to it, each client with its own session.
 */
public class IbaseServer
{
	public static final int PORT = Integer.getInteger("ibase.test.port", 18080);
	private static Container container;

	public static synchronized void start() throws Exception
	{
		if (container != null)
		{
			return;
		}
		System.setProperty("openejb.jndiname.format", "ibase/{ejbName}/{interfaceType.annotationNameLC}");
		Configuration configuration = new Configuration().http(PORT).dir(new File("target/tomee").getAbsolutePath());
		container = new Container(configuration);
		container.deploy("ibase", new File("target/ibase.war").getAbsoluteFile(), true);
		Runtime.getRuntime().addShutdownHook(new Thread(container::close));
	}

	/** A browser: keeps its session cookie between requests. */
	public static HttpClient client()
	{
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	/** Posts the name/value pairs as a form to /ibase/<path> and answers the body. */
	public static String post(HttpClient client, String path, String... params) throws Exception
	{
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2)
		{
			form.append(form.length() > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + PORT + "/ibase/" + path))
			.header("Content-Type", "application/x-www-form-urlencoded")
			.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
		return client.send(request, HttpResponse.BodyHandlers.ofString()).body().trim();
	}
}
