/*
 * Starts NlpService on port 18097 and then the server, and drives three REST areas: BISService to
 * list, invoke and train intents, IntentService to attach a file to a conversation reference, and
 * PopHelpService for look-ups. The user is identified in one of two ways: a session from
 * AuthenticateServlet (signedIn), or a TOKEN_ID built by token(), which signs an HS256 JWT and
 * Base64-encodes the compact string once more. send() is the shared request helper. It takes extra
 * headers as name/value pairs and trims the reply, so exact string comparisons are not upset by
 * surrounding whitespace.
 */
package ibase.webService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.stubs.NlpService;
import ibase.utility.CommonConstants;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

/**
 * The business assistant (BISService) with the NLP stand-in NlpService where the shipped ibase.xml
 * points it (PYTHON_SERVICES PROTEUS_SENSE, port 18097, as the README's start runs it), the
 * document of a conversation (IntentService) and pop-help lookups (PopHelpService); intents of
 * 540_rest_intents.sql, token of the application EXTAPP1 (040_itm_common.sql).
 */
public class IntentServicesTest
{
	@BeforeAll
	static void start() throws Exception
	{
		// The NLP service is started before the server, so it is already listening when any test
		// invokes an intent.
		NlpService.start(18097);
		IbaseServer.start();
	}

	private static String token(String userId)
	{
		// The signing key is passed as Base64 and decoded to raw bytes before signing.
		byte[] key = Base64.getDecoder().decode("ZXh0YXBwMS1zaWduaW5nLWtleS1mb3ItdGVzdHMtb25seS0wMDAwMDAwMDAwMDA=");
		// The JWT id carries the user id and the applicationId claim names EXTAPP1. The expiry is
		// 600000 ms, ten minutes ahead, so a token stays valid through a test run.
		String jwt = Jwts.builder().setId(userId).claim("applicationId", "EXTAPP1").setExpiration(new Date(System.currentTimeMillis() + 600000))
			.signWith(SignatureAlgorithm.HS256, key).compact();
		// The token sent is the Base64 of the compact JWT text, not the JWT itself.
		return Base64.getEncoder().encodeToString(jwt.getBytes(StandardCharsets.UTF_8));
	}

	private static String send(HttpClient client, String method, String path, String body, String... headers) throws Exception
	{
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/rest/" + path))
			.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		// Headers are read two at a time, name then value. An odd count would index past the end
		// and throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < headers.length; i += 2)
		{
			request.header(headers[i], headers[i + 1]);
		}
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString()).body().trim();
	}

	private static HttpClient signedIn() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		return browser;
	}

	@Test
	void listIntents() throws Exception
	{
		// The list order is asserted: MY_SITES comes first and WELCOME second.
		JSONArray intents = new JSONArray(send(signedIn(), "POST", "BISService/intent", ""));
		assertEquals("MY_SITES", intents.getJSONObject(0).getString("bis_intent_id"));
		assertEquals("WELCOME", intents.getJSONObject(1).getString("bis_intent_id"));
	}

	@Test
	void freeTextIsResolvedAndRun() throws Exception
	{
		String answer = send(signedIn(), "POST", "BISService/invokeIntent", "{\"INPUT_TEXT\":\"Please show my sites\",\"USER_ID\":\"USER1\",\"UUID\":\"H27\"}",
			"Content-Type", "application/json");
		JSONObject response = new JSONObject(answer).getJSONObject("Response");
		assertEquals("success", response.getString("status"), answer);
		assertEquals("MY_SITES", response.getString("intent_id"));
		// The model name is checked only by its -KEYWORD suffix, since the part before it is not
		// fixed by this test.
		assertTrue(response.getString("modelName").endsWith("-KEYWORD"));
		JSONArray rows = response.getJSONObject("results").getJSONObject("Root").getJSONObject("Detail").getJSONObject("result").getJSONArray("data");
		// similar() compares JSON content, so the key order inside each row does not matter, but
		// the row order does.
		assertTrue(rows.similar(new JSONArray("[{\"site_code\":\"S0001\",\"descr\":\"Head Office\"},{\"site_code\":\"S0002\",\"descr\":\"Branch Office\"}]")), answer);
	}

	@Test
	void unknownQuestionGetsTextAnswer() throws Exception
	{
		String answer = send(signedIn(), "POST", "BISService/invokeIntent", "{\"INPUT_TEXT\":\"what was the payroll total in march\",\"USER_ID\":\"USER1\",\"UUID\":\"H27\"}",
			"Content-Type", "application/json");
		assertTrue(answer.contains("not understood"), answer);
	}

	@Test
	void modelReady() throws Exception
	{
		// Sent without a session or token, the train route must answer exactly the ready status.
		assertEquals("{\"result\":\"ready\",\"status\":1}", send(IbaseServer.client(), "POST", "BISService/updateDataset/train", ""));
	}

	@Test
	void documentOfConversationIsAttached() throws Exception
	{
		// Called before DUMP_DIR is read, so the source file is written where CommonConstants
		// points after setup.
		CommonConstants.setIBASEHOME();
		File file = new File(CommonConstants.DUMP_DIR, "h27_chat.txt");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), "H27 chat document");
		// The token is URL-encoded inside the inner query string. The whole string is then
		// URL-encoded again as the single form field named parameters.
		String parameters = "DOC_FILE_NAME=h27_chat.txt&TOKEN_ID=" + URLEncoder.encode(token("USER1"), StandardCharsets.UTF_8) + "&REF_ID=H27_1&OBJ_NAME=h27chat&DOC_TYPE=TXT";
		String answer = send(IbaseServer.client(), "POST", "IntentService/uploadDocument", "parameters=" + URLEncoder.encode(parameters, StandardCharsets.UTF_8),
			"Content-Type", "application/x-www-form-urlencoded");
		assertTrue(answer.startsWith("<root><trace><![CDATA[") && answer.contains("Success") && answer.contains("<doc_name><![CDATA[h27_chat.txt]]>"), answer);
	}

	@Test
	void popHelpOfTheTokenUser() throws Exception
	{
		// Only the TOKEN_ID header identifies the user here; the client has no session.
		String answer = send(IbaseServer.client(), "GET", "PopHelpService/getPophelpData?FIELD_NAME=H27_SITE&MOD_NAME=X", null, "TOKEN_ID", token("USER1"));
		assertTrue(new JSONObject(answer).getJSONArray("DETAIL").similar(new JSONArray("[{\"site_code\":\"S0001\",\"descr\":\"Head Office\"}]")), answer);
		// a pop-help whose SQL takes no inputs
		String departments = send(IbaseServer.client(), "GET", "PopHelpService/getPophelpData?FIELD_NAME=DEPT_CODE&MOD_NAME=W_H3ORD", null, "TOKEN_ID", token("USER1"));
		assertTrue(new JSONObject(departments).getJSONArray("DETAIL").toString().contains("\"dept_code\":\"D001\""), departments);
	}

	/** Without a session user the assistant takes the user of a valid token; the token services refuse a bad token. */
	@Test
	void sessionOrTokenIsNeeded() throws Exception
	{
		HttpClient client = IbaseServer.client();
		String intent = "{\"INPUT_TEXT\":\"hello\",\"USER_ID\":\"USER1\",\"UUID\":\"H27\"}";
		String noUser = send(client, "POST", "BISService/invokeIntent", intent, "Content-Type", "application/json");
		// With neither a session nor a token, the assistant answers Session Expired; a malformed
		// token gets the same answer.
		assertTrue(noUser.contains("\"message\":\"Session Expired\""), noUser);
		String badToken = send(client, "POST", "BISService/invokeIntent", intent, "Content-Type", "application/json", "TOKEN_ID", "bad");
		assertTrue(badToken.contains("\"message\":\"Session Expired\""), badToken);
		String byToken = send(client, "POST", "BISService/invokeIntent", intent, "Content-Type", "application/json", "TOKEN_ID", token("USER1"));
		// A valid token for USER1 is enough to run the intent, which answers with that user's
		// name.
		assertTrue(byToken.contains("\"data\":[{\"name\":\"User One\"}]"), byToken);

		// The token services answer a bad token as plain text for pop-help and as a trace element
		// inside the XML root for uploads.
		assertEquals("Token ID validation failed.", send(client, "GET", "PopHelpService/getPophelpData?FIELD_NAME=H27_SITE&MOD_NAME=X", null, "TOKEN_ID", "bad"));
		assertEquals("<root><trace><![CDATA[Token ID validation failed.]]></trace></root>", send(client, "POST", "IntentService/uploadDocument",
			"parameters=" + URLEncoder.encode("DOC_FILE_NAME=h27_chat.txt&TOKEN_ID=bad", StandardCharsets.UTF_8), "Content-Type", "application/x-www-form-urlencoded"));
	}
}
