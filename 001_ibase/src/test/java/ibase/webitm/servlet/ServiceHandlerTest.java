package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.scheduler.SeededSchedule;

/**
 * Toolbar actions and system events a signed-in user runs on records: open a service URL
 * (ServiceHandlerServlet1), run an action through its business component (ServiceHandlerServlet2,
 * NVO: the business-object stand-in of stubs/, on a leave record of H4_LEAVE read through the data
 * window of its form; JB GenericSubmit and EJB UpdateLoadStatus, answering their messages of
 * MESSAGES), run an action's event (ServiceHandlerServlet9) and
 * a form's workflow event (RIAWrkflwHandlerServlet) and an action of an open editor (ServiceHandlerServlet3:
 * the browser editor opened by the shipped page webitm/jsp/fwd.jsp, which keeps its core model in the session;
 * on a web editor the answer is the form filled in with the action's values). The event h4_post/post_tran of
 * 204_web_process_sign.sql posts the transaction of tran_id through the stand-in.
 */
public class ServiceHandlerTest
{
	/**
	 * One client for all tests, so each runs in the session USER1 opened in signIn.
	 */
	static HttpClient browser;
	/**
	 * The same record is sent as XML_STR to the action event and as both doms to the workflow
	 * event.
	 */
	static final String TRAN = "<Root><Detail1 domID=\"1\" objContext=\"1\"><tran_id>H4T-0007</tran_id></Detail1></Root>";

	@BeforeAll
	static void signIn() throws Exception
	{
		IbaseServer.start();
		browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
	}

	@Test
	void serviceUrlRedirect() throws Exception
	{
		// SERVICE_CODE is the target URL. The handler appends the record's keys and the session's
		// user and site.
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT
				+ "/ibase/ServiceHandlerServlet1?SERVICE_CODE=http://127.0.0.1/track&OBJ_NAME=department&REF_ID=D001&ACTION=V")).build();
		HttpResponse<String> response = browser.send(request, HttpResponse.BodyHandlers.ofString());
		// The answer must be the redirect itself, which only holds while the client does not
		// follow redirects.
		assertEquals(302, response.statusCode());
		String location = response.headers().firstValue("Location").orElse("");
		// Only the start of the query is fixed. SITE_CODE is just required somewhere after it.
		assertTrue(location.startsWith("http://127.0.0.1/track?OBJ_NAME=department&REF_ID=D001&USER=USER1") && location.contains("SITE_CODE=S0001"), location);
	}

	@Test
	void actionThroughBusinessObject() throws Exception
	{
		String answer = IbaseServer.post(browser, "ServiceHandlerServlet2", "OBJ_NAME", "h4_leave", "TITLE", "Post", "ACTION_CHAR", "P",
				"REF_ID", "H4-0001", "PK_FLD_NAMES", "tran_id", "COMP_TYPE", "NVO", "COMP_NAME", "webitm4.nvo_leave", "METHOD_NAME", "gbf_post");
		assertTrue(answer.contains("H4-0001") && answer.contains("Success"), answer);
	}

	@Test
	void submitStartsTheWorkflow() throws Exception
	{
		// the action component GenericSubmit starts the workflow H14LEAVE of the leave (410_workflow_run.sql)
		String[] submit = { "OBJ_NAME", "h14lv", "TITLE", "Submit", "REF_ID", "H20S-L1", "PK_FLD_NAMES", "tran_id", "COMP_TYPE", "JB", "COMP_NAME", "ibase.webitm.utility.GenericSubmit" };
		String answer = IbaseServer.post(browser, "ServiceHandlerServlet2", submit);
		assertTrue(answer.contains("<status><![CDATA[Success]]></status>") && answer.contains("The transaction is submitted for approval."), answer);
		// One entry per process in INSTANCE_ID order, as ACTIVITY:STATUS:ABORT, with "-" for a
		// null WF_ABORT.
		String processes = "SELECT GROUP_CONCAT(CONCAT(ACTIVITY_ID, ':', PROCESS_STATUS, ':', IFNULL(WF_ABORT, '-')) ORDER BY INSTANCE_ID SEPARATOR ' ') FROM WF_PRC_STATUS WHERE REF_ID = ?";
		assertEquals("H14LEAVE:0:-", SeededSchedule.value(processes, "H20S-L1"));
		// submitted again before the workflow has run: the first process is aborted and a new one started
		answer = IbaseServer.post(browser, "ServiceHandlerServlet2", submit);
		assertTrue(answer.contains("<status><![CDATA[Success]]></status>") && answer.contains("The transaction is submitted for approval."), answer);
		// The first process is now marked aborted (Y) and the second is open. This depends on both
		// submits running in this order.
		assertEquals("H14LEAVE:0:Y H14LEAVE:0:-", SeededSchedule.value(processes, "H20S-L1"));
	}

	@Test
	void resetBatchInError() throws Exception
	{
		// the action component UpdateLoadStatus sets the leaves of the upload H20S_B1 in error to be loaded again
		String answer = IbaseServer.post(browser, "ServiceHandlerServlet2", "OBJ_NAME", "h14lv", "TITLE", "Reset", "REF_ID", "H20S_B1", "PK_FLD_NAMES", "batch_id",
				"COMP_TYPE", "EJB", "COMP_NAME", "UpdateLoadStatus", "METHOD_NAME", "actionHandler");
		assertTrue(answer.contains("<status><![CDATA[Success]]></status>") && answer.contains("The records of the batch in error will be loaded again."), answer);
		// Each row gives LOAD_STAT and whether CHG_DATE is today (1 in MySQL). "N 1 N 1" means
		// both rows were reset today.
		assertEquals("N 1 N 1", SeededSchedule.value("SELECT GROUP_CONCAT(CONCAT(LOAD_STAT, ' ', CHG_DATE = CURRENT_DATE) ORDER BY TRAN_SL SEPARATOR ' ') FROM BATCHLOAD WHERE BATCH_ID = ?", "H20S_B1"));
	}

	@Test
	void actionEvent() throws Exception
	{
		String answer = IbaseServer.post(browser, "ServiceHandlerServlet9", "OBJ_NAME", "h4_post", "SERVICE_CODE", "post_tran", "XML_STR", TRAN, "REF_ID", "H4T-0007", "TITLE", "Post");
		assertTrue(answer.contains("<message>Success</message>"), answer);
	}

	@Test
	void workflowEvent() throws Exception
	{
		String answer = IbaseServer.post(browser, "RIAWrkflwHandlerServlet", "ACTION", "GETWORKFLOWDATA", "OBJ_NAME", "h4_post", "EVENT_CODE", "post_tran",
				"TRANS_DOM", TRAN, "DETAIL_DOM", TRAN, "DOM_ID", "1");
		assertTrue(answer.contains("Success"), answer);
	}

	@Test
	void actionsWithoutSessionAreRefused() throws Exception
	{
		// A fresh client has no session, so each servlet must refuse it.
		String answer = IbaseServer.post(IbaseServer.client(), "ServiceHandlerServlet9", "OBJ_NAME", "h4_post", "SERVICE_CODE", "post_tran", "XML_STR", TRAN);
		assertTrue(answer.contains("Session Expired"), answer);
		answer = IbaseServer.post(IbaseServer.client(), "ServiceHandlerServlet2", "OBJ_NAME", "h4_leave", "REF_ID", "H4-0001", "COMP_TYPE", "NVO");
		assertTrue(answer.contains("Session Expired"), answer);
	}

	@Test
	void mobilePostIsForwardedToTheMobileRequestHandler() throws Exception
	{
		String answer = IbaseServer.post(browser, "MobilePostRequestInterceptorServlet", "ACTION", "H4_NONE");
		assertEquals("ERR_MSG :Unknown ACTION [H4_NONE]", answer);
	}

	@Test
	void actionOnOpenEditor() throws Exception
	{
		String form = DeptEditor.form("h1edi", "tran_id", "<tran_id><![CDATA[SO]]></tran_id><file_path/><window_name/>");
		// Before fwd.jsp opens the editor, the session holds no core model. This call must come
		// first.
		assertEquals("ERR_MSG :MasterStatefulRemote not in session", editorAction("H28ED", "BROWSER", form));
		assertEquals("opened", IbaseServer.post(browser, "webitm/jsp/fwd.jsp", "OBJ_NAME", "h1edi", "INTERFACE", "BROWSER", "CORE_MDL_ID", "H28ED"));
		// the action item_change (service handler 3) of the EDI settings form fills in the file settings of type SO
		String answer = editorAction("H28ED", "BROWSER", form);
		// BROWSER answers JSON with the values the action filled in.
		assertTrue(answer.contains("\"file_path\":\"/IBASEHOME/edi/sorder.csv\""), answer);
		// on the web editor's form (metadata h1edi21.xml) the page shows the form filled in
		DeptEditor.prepare();
		DeptEditor.open(browser, "H28WE", "h1edi");
		String filled = editorAction("H28WE", "WEB", form);
		assertTrue(filled.contains("value=\"/IBASEHOME/edi/sorder.csv\"") && filled.contains("value=\"w_sorder_edi\""), filled);
	}

	/** Runs the action item_change on the editor coreModelId of the client (BROWSER: JSON) with the form's data; answers the unzipped answer. */
	static String editorAction(String coreModelId, String clientInterface, String form) throws Exception
	{
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/ServiceHandlerServlet3"))
			.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString("OBJ_NAME=h1edi&SERVICE_CODE=item_change"
				+ "&SERVICE_HANDLER=3&RTEURN_TYPE=json&CORE_MDL_ID=" + coreModelId + "&INTERFACE=" + clientInterface + "&CHG_STR=" + URLEncoder.encode(form, StandardCharsets.UTF_8))).build();
		// The answer is gzip-compressed, so it is read as bytes and unzipped, not decoded as a
		// string.
		byte[] body = browser.send(request, HttpResponse.BodyHandlers.ofByteArray()).body();
		return new String(new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes(), StandardCharsets.UTF_8);
	}
}
