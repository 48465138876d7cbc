/*
 * Stand-in for the licence server that UserActivationEJB and EnterpriseUserActivation ask for a
 * user's activation code (GET <LICENCE_AUTH_URL>/ibase/rest/E12ExtService/getHashCode) and that
 * UserActivationEJB.getLicUserLimitFromAUT asks for the number of licensed users of an enterprise
 * (GET <LICENCE_AUTH_URL>/ibase/rest/E12ExtService/LicUserCount); that server can't be had here.
 * LICENCE_AUTH_URL is the setting of that name in /IBASEHOME/ibase.xml.
 * It ALWAYS refuses. getHashCode answers the error XML its callers read as a refusal (Root/Errors
 * with an error of type E, VTINVLDLIC), naming the user, enterprise and licence type that were
 * asked for, so no activation code is given and none is saved. LicUserCount answers 0 licensed
 * users. Any other path answers 404.
 * Start: java -cp <classes folder> ibase.stubs.LicenceServer <port>, or LicenceServer.start(port)
 * from the test harness; it listens on 127.0.0.1 only, and LICENCE_AUTH_URL is then
 * http://127.0.0.1:<port>.
 */
package ibase.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LicenceServer
{
	private static final String SERVICE_PATH = "/ibase/rest/E12ExtService/";

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]));
	}

	/** Starts the licence server on 127.0.0.1 at this port. */
	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(SERVICE_PATH, LicenceServer::answer);
		server.start();
		System.out.println("LicenceServer (stand-in, refuses every request) at http://127.0.0.1:" + port);
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException
	{
		String endPoint = exchange.getRequestURI().getPath().substring(SERVICE_PATH.length());
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		int status = 200;
		String contentType = "text/plain";
		String body;
		if ("getHashCode".equals(endPoint))
		{
			contentType = "text/xml";
			body = refusal(query);
		}
		else if ("LicUserCount".equals(endPoint))
		{
			body = "0";
		}
		else
		{
			status = 404;
			body = "No end point [" + endPoint + "]";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		try
		{
			out.write(bytes);
		}
		finally
		{
			out.close();
		}
	}

	private static String refusal(Map<String, String> query)
	{
		String user = value(query, "tranId");
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\"?>\r\n<Root><Errors>\r\n");
		xml.append("<error id=\"VTINVLDLIC\" type=\"E\" column_name=\"\">\r\n");
		xml.append("<message>").append(cdata("No licence for user " + user)).append("</message>");
		xml.append("<description>").append(cdata("The licence server refuses user [" + user + "] of enterprise [" + value(query, "enterprise")
				+ "], licence type [" + value(query, "usrLicType") + "], with [" + value(query, "activeUsrCnt") + "] users activated: no activation code"))
				.append("</description>");
		xml.append("<type>").append(cdata("E")).append("</type>");
		xml.append("<source>").append(cdata("getHashCode")).append("</source>");
		xml.append("<trace>").append(cdata("")).append("</trace>");
		xml.append("</error>\r\n</Errors></Root>");
		return xml.toString();
	}

	private static Map<String, String> parseQuery(String rawQuery)
	{
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery == null)
		{
			return query;
		}
		String[] pairs = rawQuery.split("&");
		for (int i = 0; i < pairs.length; i++)
		{
			int eq = pairs[i].indexOf('=');
			if (eq > 0)
			{
				query.put(URLDecoder.decode(pairs[i].substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pairs[i].substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static String value(Map<String, String> query, String name)
	{
		return query.containsKey(name) ? query.get(name) : "";
	}

	private static String cdata(String text)
	{
		return "<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>";
	}
}
