/*
 * Stand-in for the SMS gateway that ibase.ejb.E12SMSComp sends its SMS to (that gateway can't be
 * had here). E12SMSComp posts the form fields to (mobile number) and message to the URL of the
 * setting SMS_GATEWAY_URL (system property, else that element of /IBASEHOME/ibase.xml).
 * This stand-in takes a POST to /sms with both fields non-blank (answers 200 "OK" and keeps the
 * SMS, readable through sent()), answers 400 when a field is missing, 405 for other methods.
 * Nothing is delivered to any phone.
 * Start: java -cp <classes folder> ibase.stubs.SmsGateway <port>, or SmsGateway.start(port) from a
 * test; it listens on 127.0.0.1 only, and SMS_GATEWAY_URL is then http://127.0.0.1:<port>/sms.
 */
package ibase.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SmsGateway
{
	private static final List<String[]> SENT = new ArrayList<String[]>();

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]));
	}

	/** Starts the gateway on 127.0.0.1 at this port. */
	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/sms", SmsGateway::answer);
		server.start();
		System.out.println("SmsGateway (stand-in, delivers nothing) at http://127.0.0.1:" + port + "/sms");
		return server;
	}

	/** The SMS taken so far, each as {to, message}. */
	public static synchronized List<String[]> sent()
	{
		return new ArrayList<String[]>(SENT);
	}

	private static void answer(HttpExchange exchange) throws IOException
	{
		int status;
		String body;
		if (!"POST".equalsIgnoreCase(exchange.getRequestMethod()))
		{
			status = 405;
			body = "POST only";
		}
		else
		{
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> fields = parseForm(form);
			String to = fields.getOrDefault("to", "").trim();
			String message = fields.getOrDefault("message", "").trim();
			if (to.isEmpty() || message.isEmpty())
			{
				status = 400;
				body = "to and message are required";
			}
			else
			{
				synchronized (SmsGateway.class)
				{
					SENT.add(new String[] { to, message });
				}
				status = 200;
				body = "OK";
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private static Map<String, String> parseForm(String form)
	{
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : form.split("&"))
		{
			int pos = pair.indexOf('=');
			if (pos > 0)
			{
				fields.put(URLDecoder.decode(pair.substring(0, pos), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(pos + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}
}
