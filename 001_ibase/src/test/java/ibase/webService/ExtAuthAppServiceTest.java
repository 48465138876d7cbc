/*
 * Drives the external-application services. signIn fetches a JWT for application EXTAPP1 from
 * extauthapi, and the tests pass it on as a Bearer Authorization header, a TOKEN_ID or JWT
 * parameter, or a multipart field. They check data reads, refusal of a forged token, refusal of a
 * user past its daily call limit, sign-out, exchange for a short-lived token, a token update on an
 * access channel, and writing, listing, downloading and uploading files. RestHttp answers are the
 * status code, a space and the body, so results are compared as "200 ..." and JSON is parsed from
 * offset 4.
 */
package ibase.webService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.scheduler.SeededSchedule;

/** An external application signs in (JWT), uses the data services with its token, and exchanges files. */
public class ExtAuthAppServiceTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	static String signIn(HttpClient app, String user, String password) throws Exception
	{
		String answer = RestHttp.get(app, "ExtAuthAppService/extauthapi", "USER_CODE", user, "PASSWORD", password, "IS_PWD_ENCRYPT", "false", "APP_ID", "EXTAPP1");
		assertTrue(answer.startsWith("200 ") && answer.contains("Authentication successful."), answer);
		// substring(4) drops the three-digit status and its space, leaving the JSON body that
		// holds jwtToken.
		return new JSONObject(answer.substring(4)).getString("jwtToken");
	}

	@Test
	void signInAndReadData() throws Exception
	{
		HttpClient app = IbaseServer.client();
		String jwt = signIn(app, "USER1", "pass1");
		String model = RestHttp.get(app, "data_model/getJSONData", "MODEL_NAME", "H5_DM", ":Authorization", "Bearer " + jwt);
		assertTrue(model.startsWith("200 [") && model.contains("\"data_model\":\"H5_DM\"") && model.contains("H5D1"), model);
		// The answer must echo the criteria's YEAR and name USER1, the user behind the token.
		String report = RestHttp.post(app, "DataService/getReportData", null, "APP_ID", "EXTAPP1", "COMPONENT_NAME", "ibase.stubs.ReportDataComponent",
			"CRITERIA", "{\"YEAR\":\"2026\"}", "TOKEN_ID", jwt);
		assertTrue(report.contains("\"YEAR\":\"2026\"") && report.contains("\"USER_ID\":\"USER1\"") && report.contains("\"status\":\"success\""), report);
	}

	@Test
	void wrongTokenOrDailyLimitRefused() throws Exception
	{
		HttpClient app = IbaseServer.client();
		// The token is Base64 around the compact JWT, so it is decoded before its parts can be
		// cut.
		String compact = new String(Base64.getDecoder().decode(signIn(app, "USER1", "pass1")), StandardCharsets.UTF_8);
		// Keeping everything up to the last dot and replacing the signature with "forged" leaves
		// header and claims intact while the signature fails. The result is wrapped in Base64
		// again, like a real token.
		String forged = Base64.getEncoder().encodeToString((compact.substring(0, compact.lastIndexOf('.') + 1) + "forged").getBytes(StandardCharsets.UTF_8));
		// The same forged token gets a different status on each route: 401 on data_model and 200
		// with the message on DataService.
		assertEquals("401 Token ID validation failed.", RestHttp.get(app, "data_model/getJSONData", "MODEL_NAME", "H5_DM", ":Authorization", "Bearer " + forged));
		assertEquals("200 Token ID validation failed.", RestHttp.get(app, "DataService/getReportData", "APP_ID", "EXTAPP1",
			"COMPONENT_NAME", "ibase.stubs.ReportDataComponent", "CRITERIA", "{}", "TOKEN_ID", forged));
		assertEquals("401 Unauthorized User!", RestHttp.get(app, "ExtAuthAppService/getfileslist", "JWT", forged, "APP_ID", "EXTAPP1"));
		assertEquals("401 Unauthorized User!", RestHttp.post(app, "ExtAuthAppService/uploadfiles?JWT=" + URLEncoder.encode(forged, StandardCharsets.UTF_8) + "&APP_ID=EXTAPP1&USERNAME=USER1&PASSWORD=x", "h23 refused",
			":Content-Type", "multipart/form-data; boundary=none", ":x-file-name", "h23refused.txt", ":x-file-type", "txt"));
		// H23API (500_rest_auth.sql), used by this test only, may make one call a day
		String jwt = signIn(app, "H23API", "pass2");
		// The first call of H23API uses up its one daily call, so the next calls are refused, on
		// getfileslist as well.
		assertTrue(RestHttp.get(app, "data_model/getJSONData", "MODEL_NAME", "H5_DM", ":Authorization", "Bearer " + jwt).startsWith("200 ["));
		assertEquals("400 Daily API call limit exceeded", RestHttp.get(app, "data_model/getJSONData", "MODEL_NAME", "H5_DM", ":Authorization", "Bearer " + jwt));
		assertEquals("200 Daily API call limit exceeded", RestHttp.get(app, "ExtAuthAppService/getfileslist", "JWT", jwt, "APP_ID", "EXTAPP1"));
	}

	@Test
	void signOut() throws Exception
	{
		HttpClient app = IbaseServer.client();
		String jwt = signIn(app, "USER1", "pass1");
		assertEquals("200 {\"results\":\"User has been logged out.\"}", RestHttp.get(app, "ExtAuthAppService/extlogout", "JWT", jwt, "APP_ID", "EXTAPP1"));
	}

	@Test
	void tokenExchangeAndUpdate() throws Exception
	{
		HttpClient app = IbaseServer.client();
		String jwt = signIn(app, "USER1", "pass1");
		// The exchange answers a status field and a results field, and results holds the
		// short-lived token used next.
		JSONObject shortLived = new JSONObject(RestHttp.post(app, "ExtAuthAppService/tokenExchange", null, "JWT", jwt, "APP_ID", "EXTAPP1").substring(4));
		assertEquals("success", shortLived.getString("status"));
		assertTrue(RestHttp.get(app, "data_model/getJSONData", "MODEL_NAME", "H5_DM", ":Authorization", "Bearer " + shortLived.getString("results")).startsWith("200 ["));
		// The path carries the new token, the application and the user, in that order.
		assertEquals("200 Sucess", RestHttp.get(app, "ExtAuthAppService/updateJWTtoken/NEWTOKEN/H23APP/USER1"));
		// only USER1's channel of H23APP takes the token; USER2's (500_rest_auth.sql) keeps its own
		assertEquals("NEWTOKEN", SeededSchedule.value("SELECT TOKEN_ID FROM USER_ACC_CHANNEL WHERE APP_ID = ? AND USER_ID = ?", "H23APP", "USER1"));
		assertEquals("USER2OLD", SeededSchedule.value("SELECT TOKEN_ID FROM USER_ACC_CHANNEL WHERE APP_ID = ? AND USER_ID = ?", "H23APP", "USER2"));
	}

	@Test
	void writeListDownloadAndUploadFiles() throws Exception
	{
		HttpClient app = IbaseServer.client();
		String jwt = signIn(app, "USER1", "pass1");
		// the folder the service lists: dump/forms beside the folder of the unpacked application (target)
		String formsDir = new File(new File(IbaseServer.WAR).getAbsoluteFile().getParentFile().getParent(), "dump" + File.separator + "forms").getPath();
		// The folder is the absolute WAR path taken up two levels plus dump/forms; for example, a
		// WAR at a/target/ibase gives a/dump/forms. fileWrite names the file from file_name with
		// file_type as its extension, which is why the list later shows h23form.txt.
		String written = RestHttp.post(app, "ExtAuthAppService/fileWrite", null, "fileData", "h23 form", "JWT", jwt, "APP_ID", "EXTAPP1",
			"fileDetails", "{\"file_name\":\"h23form\",\"file_loc\":\"" + formsDir + "\",\"file_type\":\"txt\"}");
		assertTrue(written.contains("\"status\":\"success\"") && written.contains("File written successfully"), written);
		String boundary = "h23boundary";
		String multipart = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"JWT\"\r\n\r\n" + jwt + "\r\n--" + boundary
			+ "\r\nContent-Disposition: form-data; name=\"APP_ID\"\r\n\r\nEXTAPP1\r\n--" + boundary
			+ "\r\nContent-Disposition: form-data; name=\"fileDetails\"\r\n\r\n{\"file_name\":\"h23obj\",\"file_loc\":\"" + formsDir + "\",\"file_type\":\"txt\"}\r\n--" + boundary
			+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n\r\nh23 object\r\n--" + boundary + "--\r\n";
		// writeFileObject takes the same fields as a multipart form with the content in the file
		// part. The file written is h23obj.txt from fileDetails, not the part's own a.txt.
		String object = RestHttp.post(app, "ExtAuthAppService/writeFileObject", multipart, ":Content-Type", "multipart/form-data; boundary=" + boundary);
		assertTrue(object.contains("File object written successfully"), object);
		String list = RestHttp.get(app, "ExtAuthAppService/getfileslist", "JWT", jwt, "APP_ID", "EXTAPP1");
		assertTrue(list.contains("h23form.txt") && list.contains("h23obj.txt"), list);
		assertEquals("200 h23 object", RestHttp.get(app, "ExtAuthAppService/downloadfile", "JWT", jwt, "APP_ID", "EXTAPP1", "FILENAME", "h23obj.txt"));
		// Both files are removed so later runs start without them; the result of delete is not
		// checked.
		new File(formsDir, "h23form.txt").delete();
		new File(formsDir, "h23obj.txt").delete();
		// a file handed to the document store as a user
		assertEquals("204", RestHttp.post(app, "ExtAuthAppService/uploadfiles?JWT=" + URLEncoder.encode(jwt, StandardCharsets.UTF_8) + "&APP_ID=EXTAPP1&USERNAME=USER1&PASSWORD=x", "h23 upload",
			":Content-Type", "multipart/form-data; boundary=none", ":x-file-name", "h23upload.txt", ":x-file-type", "txt"));
		// The upload answered 204 with no body, taking the raw request body as content and its
		// name and type from x-file-name and x-file-type. Its DOC_CONTENTS row records USER1 as
		// the user who added it.
		assertEquals("USER1", SeededSchedule.value("SELECT ADD_USER FROM DOC_CONTENTS WHERE DOC_NAME = ?", "h23upload.txt"));
		// the token names the user, so the user name may be left out
		assertEquals("204", RestHttp.post(app, "ExtAuthAppService/uploadfiles?JWT=" + URLEncoder.encode(jwt, StandardCharsets.UTF_8) + "&APP_ID=EXTAPP1&PASSWORD=x", "h23 token user",
			":Content-Type", "multipart/form-data; boundary=none", ":x-file-name", "h23tokenuser.txt", ":x-file-type", "txt"));
		assertEquals("USER1", SeededSchedule.value("SELECT ADD_USER FROM DOC_CONTENTS WHERE DOC_NAME = ?", "h23tokenuser.txt"));
	}
}
