/*
 * Stand-in for the push-notification gateways of the mobile apps (the Android push gateway and
 * Apple's APNs provider API, which can't be had here). The program reaches them at PUSH_URL of
 * setting/<app>-push-notification.json (<app>: the device's USER_DEVICE.APP_ID after its last "."):
 * ibase.webitm.notification.bean.AndroidNotification posts {"to": token, "notification":
 * {"title", "body"}, "data": {...}} to PUSH_URL, IOSNotification posts {"aps": {"alert": {"title",
 * "body"}}, ...} to PUSH_URL/3/device/<token>.
 * This stand-in takes a POST at any path, keeps the push as {token, message} (readable through
 * received()) and answers 200 {"success":1,"failure":0}. Nothing reaches any device.
 * Start: java -cp <classes folder>:<org.json jar> ibase.stubs.PushGateway <port>, or
 * PushGateway.start(port) from a test (0: any free port, as its address tells); it listens on
 * 127.0.0.1 only, and PUSH_URL is then http://127.0.0.1:<port>/ for both.
 */
package ibase.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PushGateway
{
	private static final List<String[]> RECEIVED = new ArrayList<String[]>();

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]));
	}

	/** Starts the gateway on 127.0.0.1 at this port (0: any free port). */
	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", PushGateway::answer);
		server.start();
		System.out.println("PushGateway (stand-in, delivers nothing) at http://127.0.0.1:" + server.getAddress().getPort() + "/");
		return server;
	}

	/** The pushes taken so far, each as {device token, message}. */
	public static synchronized List<String[]> received()
	{
		return new ArrayList<String[]>(RECEIVED);
	}

	private static void answer(HttpExchange exchange) throws IOException
	{
		JSONObject push = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String path = exchange.getRequestURI().getRawPath();
		String token;
		String message;
		if (push.has("aps"))
		{
			token = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
			message = push.getJSONObject("aps").getJSONObject("alert").optString("body");
		}
		else
		{
			token = push.optString("to");
			message = push.getJSONObject("notification").optString("body");
		}
		synchronized (PushGateway.class)
		{
			RECEIVED.add(new String[] { token, message });
		}
		// Both kinds of push get this JSON; Apple's APNs answers success with status 200, an empty
		// body and an apns-id header.
		byte[] bytes = "{\"success\":1,\"failure\":0}".getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
