package ibase;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.tomee.embedded.Configuration;
import org.apache.tomee.embedded.Container;

/**
 * Starts the built web application in TomEE embedded once per test run, as the README's start
 * does: the files of 001_ibase/src/main/jbosshome copied to /IBASEHOME (JBOSSHOME), the exploded
 * WAR (target/ibase) deployed as WAR below it; then sends form requests to it, each client with
 * its own session. The JVM options are those of jvm.options (the pom's argLine).
 */
public class IbaseServer
{
	public static final int PORT = Integer.getInteger("ibase.test.port", 18080);
	/** Where the web application is deployed, as the program expects it below JBOSSHOME. */
	public static final String WAR = "/IBASEHOME/server/default/deploy/ibase.ear/ibase.war";
	private static Container container;

	public static synchronized void start() throws Exception
	{
		// Every test class calls start, and the synchronized check makes later calls return the
		// container that is already running, so all classes share one deployment.
		if (container != null)
		{
			return;
		}
		// what an earlier run left goes: the deployed WAR, and the queries the program made from the
		// data windows (sql/), which it does not make again when a window changes
		Path war = Path.of(WAR);
		for (Path earlier : new Path[] { war, Path.of("/IBASEHOME/sql") })
		{
			if (Files.exists(earlier))
			{
				try (Stream<Path> old = Files.walk(earlier))
				{
					// Reverse order deletes files before their folders, because File.delete
					// removes only empty directories. A failed delete is ignored.
					old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
				}
			}
		}
		// The WAR is copied after the JBOSSHOME files, so where both hold the same path below the
		// WAR folder, the built file wins.
		copy(Path.of("001_ibase/src/main/jbosshome"), Path.of("/IBASEHOME"));
		copy(Path.of("target/ibase"), war);
		Configuration configuration = new Configuration().http(PORT).dir(new File("target/tomee").getAbsolutePath());
		container = new Container(configuration);
		container.deploy("ibase", war.toFile(), true);
		// No test stops the container, so it is closed only when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(container::close));
	}

	/** Copies the folder's files into the target folder, as cp -r does. */
	private static void copy(Path from, Path to) throws IOException
	{
		try (Stream<Path> files = Files.walk(from))
		{
			for (Path file : (Iterable<Path>) files::iterator)
			{
				// The relative path goes in as a string, because resolving a Path of another file
				// system fails.
				Path target = to.resolve(from.relativize(file).toString());
				// Files.walk yields a folder before its contents, so the folder exists by the time
				// its files are copied.
				if (Files.isDirectory(file))
				{
					Files.createDirectories(target);
				}
				else
				{
					// Only the WAR and sql/ are cleared, so files from earlier runs elsewhere in
					// /IBASEHOME are overwritten here.
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** A browser: keeps its session cookie between requests. */
	public static HttpClient client()
	{
		// Each client gets its own CookieManager and so its own session; sharing one would mix
		// sign-ins between tests.
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	/** Posts the name/value pairs as a form to /ibase/<path> and answers the body. */
	public static String post(HttpClient client, String path, String... params) throws Exception
	{
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2)
		{
			// Params go in name/value pairs, and an odd count fails on the last name. Only values
			// are URL-encoded, so names must already be form-safe.
			form.append(form.length() > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + PORT + "/ibase/" + path))
			.header("Content-Type", "application/x-www-form-urlencoded")
			.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
		// The body is trimmed so answers compare as "true" or "" without trailing white space.
		return client.send(request, HttpResponse.BodyHandlers.ofString()).body().trim();
	}
}
