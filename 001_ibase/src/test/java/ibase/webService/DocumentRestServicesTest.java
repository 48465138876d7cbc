/*
 * Calls the REST document services of the running server in two ways. The handler and viewer
 * services take a signed token in the TOKEN_ID header; the search and stream services use the
 * session opened by signing in as USER1. The token helper signs an HS256 JWT for USER1 and
 * application H24APP, valid for one hour, and Base64-encodes its compact form as the header value.
 * Search needs a local data extractor running for the length of that test, and streaming is
 * checked for partial ranges and not-found answers.
 */
package ibase.webService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import ibase.IbaseServer;
import ibase.stubs.DataExtractor;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

/**
 * The REST document services (/ibase/rest/...) on the documents seeded in 510_rest_docs.sql: the
 * token services with a token of application H24APP for USER1, search and streaming in USER1's session.
 */
public class DocumentRestServicesTest
{
	/**
	 * Base address of the REST services on the port of the started server.
	 */
	private static final String REST = "http://127.0.0.1:" + IbaseServer.PORT + "/ibase/rest/";
	/**
	 * Built once when the class loads, so its one-hour expiry counts from then. The key is given
	 * as Base64 text and decoded by token before signing.
	 */
	private static final String TOKEN = token("aDI0YXBwLXNpZ25pbmcta2V5LWZvci10ZXN0cy1vbmx5LTAwMDAwMDAwMDAw");

	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	private static String token(String sharedKey)
	{
		// setId carries the user code and the applicationId claim carries the application. The
		// expiry is now plus 3600000 ms, one hour.
		String jwt = Jwts.builder().setId("USER1").claim("applicationId", "H24APP").setExpiration(new Date(System.currentTimeMillis() + 3600000))
			.signWith(SignatureAlgorithm.HS256, Base64.getDecoder().decode(sharedKey)).compact();
		// The compact JWT is wrapped in Base64 once more, and that wrapped form is what the
		// services receive.
		return Base64.getEncoder().encodeToString(jwt.getBytes(StandardCharsets.UTF_8));
	}

	private static HttpResponse<String> send(HttpClient client, HttpRequest.Builder request) throws Exception
	{
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	private static String get(String path, String token) throws Exception
	{
		// Every token call is a GET on a fresh client, so it carries no session and is accepted on
		// the token alone.
		return send(IbaseServer.client(), HttpRequest.newBuilder(URI.create(REST + path)).header("TOKEN_ID", token)).body();
	}

	private static HttpClient signedIn() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		// Signing in on this client gives it the session that the search and stream services use.
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		return browser;
	}

	@Test
	void attachAndFileConfig() throws Exception
	{
		String config = get("DocumentHandlerService/getAttachConfigData?OBJ_NAME=h24order&REF_SER=H24SO&REF_ID=H24_O1", TOKEN);
		assertTrue(config.contains("\"descr\":\"Signed order\"") && config.contains("\"doc_id\":\"H24_D1\""), config);
		String files = get("DocumentHandlerService/getFileConfigurationData?OBJ_NAME=h24order", TOKEN);
		assertTrue(files.contains("\"file_types\":\"pdf\""), files);
	}

	@Test
	void uploadAndListDocuments() throws Exception
	{
		String boundary = "h24boundary";
		// A multipart body built by hand: three form fields and one file part. Each part opens
		// with --boundary, the body closes with --boundary--, and every line ends in CRLF.
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"REF_SER\"\r\n\r\nH24UP\r\n"
			+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"REF_ID\"\r\n\r\nH24_O2\r\n"
			+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"DOCUMENT_TYPE\"\r\n\r\nTXT\r\n"
			+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"h24_upload.txt\"\r\nContent-Type: text/plain\r\n\r\nH24 uploaded\r\n"
			+ "--" + boundary + "--\r\n";
		// The boundary named in the Content-Type header must match the one written in the body, or
		// the parts cannot be split.
		String answer = send(IbaseServer.client(), HttpRequest.newBuilder(URI.create(REST + "DocumentHandlerService/uploadDocument")).header("TOKEN_ID", TOKEN)
			.header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofString(body))).body();
		assertTrue(answer.contains("\"status\":\"Success\""), answer);
		// The upload is checked by listing the documents under the same REF_SER and REF_ID.
		String list = get("DocumentHandlerService/getDocumentData?OBJ_NAME=h24order&REF_SER=H24UP&REF_ID=H24_O2", TOKEN);
		assertTrue(list.contains("\"doc_name\":\"h24_upload.txt\""), list);
	}

	@Test
	void previewImage() throws Exception
	{
		String preview = get("DocumentViewerService/getPreviewImage?OBJ_NAME=h24order&REF_SER=H24SO&REF_ID=H24_O1", TOKEN);
		// The preview comes back as the Base64 of the stored image bytes, compared here against
		// the encoding of the seeded content.
		assertTrue(preview.contains("\"PREVIEW_IMAGE\":\"" + Base64.getEncoder().encodeToString("H24PNG".getBytes()) + "\""), preview);
	}

	@Test
	void wrongTokenRefused() throws Exception
	{
		// A token signed with a different key and a value that is no token at all are both
		// answered with Invalid Token.
		String otherKey = token(Base64.getEncoder().encodeToString("another-key-another-key-another-key-0000".getBytes()));
		assertTrue(get("DocumentHandlerService/getDocumentData?REF_SER=H24SO&REF_ID=H24_O1", otherKey).contains("Invalid Token"));
		assertTrue(get("DocumentViewerService/getPreviewImage?REF_SER=H24SO&REF_ID=H24_O1", "not-a-token").contains("Invalid Token"));
	}

	@Test
	void documentSearch() throws Exception
	{
		// where the shipped ibase.xml points the search (EXTRACTION_PYTHON_SERVICES DATA_EXTRACTOR), as the README's start runs it
		HttpServer extractor = DataExtractor.start(18096, RestHttp.driverUrl());
		try
		{
			String found = send(signedIn(), HttpRequest.newBuilder(URI.create(REST + "DocumentSearchService/documentSearch"))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString("searchInput=spare+gearboxes&searchType=semantic"))).body();
			assertTrue(found.contains("\"doc_type\":\"TXT\"") && found.contains("\"doc_id\":\"H24_D1\""), found);
		}
		finally
		{
			// Stopping in finally frees port 18096 for later runs even when the search assertion
			// fails.
			extractor.stop(0);
		}
	}

	@Test
	void streamRange() throws Exception
	{
		// The range bytes=2-5 is inclusive, so four bytes come back. The Content-Range total shows
		// H24_V1 holds 10 bytes, and its bytes 2 to 5 read 2345.
		HttpResponse<String> part = send(signedIn(), HttpRequest.newBuilder(URI.create(REST + "stream/H24_V1")).header("Range", "bytes=2-5"));
		assertEquals(206, part.statusCode());
		assertEquals("bytes 2-5/10", part.headers().firstValue("Content-Range").orElse(""));
		assertEquals("2345", part.body());
	}

	@Test
	void streamOfUnknownDocumentNotFound() throws Exception
	{
		HttpClient browser = signedIn();
		assertEquals(404, send(browser, HttpRequest.newBuilder(URI.create(REST + "stream/H24_NONE"))).statusCode());
		// HEAD on an unknown document answers 404, as GET does.
		assertEquals(404, send(browser, HttpRequest.newBuilder(URI.create(REST + "stream/H24_NONE")).method("HEAD", HttpRequest.BodyPublishers.noBody())).statusCode());
	}
}
