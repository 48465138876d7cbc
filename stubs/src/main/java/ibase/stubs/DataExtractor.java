/*
 * Stand-in for the data-extractor / vector-lookup Python service that DocumentSearchService posts
 * a document search to (CommonConstants.EXTRACTION_PYTHON_SERVICES "DATA_EXTRACTOR": PROTOCOL,
 * HOST, PORT, from the element of that name in /IBASEHOME/ibase.xml, which ships pointing at
 * http://127.0.0.1:18096; the path is the API_URL of VectorLookup in ENT_EXT_API_KEY). That
 * service (OpenAI embeddings, Pinecone / Weaviate index) can't be had here.
 * It takes a POST of "jsonData=" + {"index_name", "queryList": [text...], "lookup_type", ...} on
 * any path and looks the words of the queries up in the documents of the database it is given
 * (DOC_CONTENTS: name and content): it answers a JSON array of {"doc_id", "score"} (score = the
 * number of query words the document holds), best first; documents holding none are left out.
 * The API keys sent are not used.
 * Start: java -cp <classes folder>:<jdbc driver> ibase.stubs.DataExtractor 18096 <jdbc url>, or
 * DataExtractor.start(18096, jdbcUrl) from a test; it listens on 127.0.0.1 only.
 */
package ibase.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DataExtractor
{
	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]), args[1]);
	}

	/** Starts the service on 127.0.0.1 at this port, looking documents up in the database at jdbcUrl (user root). */
	public static HttpServer start(int port, String jdbcUrl) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> answer(exchange, jdbcUrl));
		server.start();
		System.out.println("DataExtractor (stand-in, word lookup in DOC_CONTENTS) at http://127.0.0.1:" + port);
		return server;
	}

	private static void answer(HttpExchange exchange, String jdbcUrl) throws IOException
	{
		int status = 200;
		String body;
		try
		{
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject config = new JSONObject(request.substring(request.indexOf('=') + 1));
			List<String> words = new ArrayList<String>();
			JSONArray queries = config.getJSONArray("queryList");
			for (int i = 0; i < queries.length(); i++)
			{
				for (String word : queries.getString(i).toLowerCase().split("\\W+"))
				{
					if (word.length() > 0)
					{
						words.add(word);
					}
				}
			}
			List<JSONObject> matches = new ArrayList<JSONObject>();
			try (Connection conn = DriverManager.getConnection(jdbcUrl, "root", "");
				ResultSet rs = conn.createStatement().executeQuery("SELECT DOC_ID, DOC_NAME, DOC_OBJECT FROM DOC_CONTENTS"))
			{
				while (rs.next())
				{
					byte[] content = rs.getBytes(3);
					String text = (rs.getString(2) + " " + (content != null ? new String(content, StandardCharsets.UTF_8) : "")).toLowerCase();
					int score = 0;
					for (String word : words)
					{
						score += text.contains(word) ? 1 : 0;
					}
					if (score > 0)
					{
						matches.add(new JSONObject().put("doc_id", rs.getString(1)).put("score", score));
					}
				}
			}
			matches.sort((a, b) -> b.getInt("score") - a.getInt("score"));
			body = new JSONArray(matches).toString();
		}
		catch (Exception e)
		{
			status = 400;
			body = "Bad lookup: " + e.getMessage();
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
