/*
 * Stand-in for the NLP service (the natural language service of the business
 * assistant, which can't be had here). The program reaches it at the URL of the PROTEUS_SENSE entry
 * of the setting PYTHON_SERVICES (PROTOCOL://HOST PORT/PATH, from /IBASEHOME/ibase.xml, which ships
 * pointing at http://127.0.0.1:18097/proteussense): ibase.bis.ejb.NlpIntentAPI posts it
 * {"text":..,"intents":[{"name":..,"descr":..,"phrases":[..]}]} and BISService.updateDataset posts
 * it nothing (train / ready).
 * It classifies the text by plain keyword match: an intent scores the largest share of the words of
 * one of its phrases found in the text. It answers {"intent":{"name","confidence"},"intent_ranking",
 * "entities":[],"nlp_details":{"NLP_AGENT":"KEYWORD"},"pinecone_intent_id":"","intent_descr"}, and
 * {"status":1,"result":"ready"} to an empty request. Nothing is learnt or kept.
 * Start: java -cp <classes folder>:<org.json jar> ibase.stubs.NlpService 18097, or
 * NlpService.start(18097) from a test; it listens on 127.0.0.1 only, at any path.
 */
package ibase.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class NlpService
{
	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]));
	}

	/** Starts the service on 127.0.0.1 at this port (0: any free port, as its address tells). */
	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", NlpService::answer);
		server.start();
		System.out.println("NlpService (stand-in, keyword match) at http://127.0.0.1:" + server.getAddress().getPort() + "/");
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException
	{
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		JSONObject reply = new JSONObject();
		if (body.isEmpty())
		{
			reply.put("status", 1).put("result", "ready");
		}
		else
		{
			JSONObject request = new JSONObject(body);
			Set<String> words = words(request.optString("text"));
			JSONArray ranking = new JSONArray();
			JSONObject best = new JSONObject().put("name", "").put("confidence", 0.0);
			String bestDescr = "";
			JSONArray intents = request.optJSONArray("intents");
			for (int i = 0; intents != null && i < intents.length(); i++)
			{
				JSONObject intent = intents.getJSONObject(i);
				double score = 0;
				JSONArray phrases = intent.getJSONArray("phrases");
				for (int p = 0; p < phrases.length(); p++)
				{
					Set<String> phraseWords = words(phrases.getString(p));
					int found = 0;
					for (String word : phraseWords)
					{
						found += words.contains(word) ? 1 : 0;
					}
					score = Math.max(score, phraseWords.isEmpty() ? 0 : (double) found / phraseWords.size());
				}
				JSONObject ranked = new JSONObject().put("name", intent.getString("name")).put("confidence", score);
				ranking.put(ranked);
				if (score > best.getDouble("confidence"))
				{
					best = ranked;
					bestDescr = intent.optString("descr");
				}
			}
			reply.put("intent", best).put("intent_ranking", ranking).put("entities", new JSONArray())
				.put("nlp_details", new JSONObject().put("NLP_AGENT", "KEYWORD")).put("pinecone_intent_id", "").put("intent_descr", bestDescr);
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private static Set<String> words(String text)
	{
		Set<String> words = new HashSet<String>(Arrays.asList(text.toLowerCase().split("[^\\p{L}\\p{N}]+")));
		words.remove("");
		return words;
	}
}
