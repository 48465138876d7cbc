package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.scheduler.SeededSchedule;

/**
 * A signed-in user downloads a transaction, a blank upload template and the last log kept in the session
 * (the only log the program keeps there is the answer to a server status report to E12MonitorServersServlet),
 * a transaction as CSV through a download template, and the list of an object as a spreadsheet (its rows through the list's stylesheet), opened by the shipped page
 * webitm/jsp/openList.jsp, which keeps the list's model in the session.
 */
public class ITMDownloadServletTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	static HttpResponse<byte[]> download(HttpClient browser, String query) throws Exception
	{
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/ITMDownloadServlet?" + query)).GET().build();
		return browser.send(request, HttpResponse.BodyHandlers.ofByteArray());
	}

	static HttpClient signedIn() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		return browser;
	}

	@Test
	void downloadUploadTemplate() throws Exception
	{
		HttpResponse<byte[]> xls = download(signedIn(), "ACTION=DOWNLOAD_XLS&OBJ_NAME=h5_item");
		assertTrue(xls.headers().firstValue("Content-disposition").orElse("").contains("h5_item_Template.xls"));
		assertEquals((byte) 0xD0, xls.body()[0]);
		assertEquals((byte) 0xCF, xls.body()[1]);
	}

	@Test
	void missingUploadTemplateIsReported() throws Exception
	{
		// no upload template ships for the object: the error page is sent whole
		String page = new String(download(signedIn(), "ACTION=DOWNLOAD_XLS&OBJ_NAME=h5_none").body(), StandardCharsets.UTF_8);
		assertTrue(page.contains("h5_none.xls") && page.endsWith("</A></b><center>"), page);
	}

	@Test
	void downloadLog() throws Exception
	{
		HttpClient browser = signedIn();
		String log = "<ROOT><STATUS_LOG><MONITOR_IP>127.0.0.1</MONITOR_IP><SERVER_ID>H5_SRV</SERVER_ID><SERVER_IP>127.0.0.1</SERVER_IP>"
			+ "<SERVER_TYPE>APP</SERVER_TYPE><SERVER_NAME>h5</SERVER_NAME><RESPONSE_STATUS>UP</RESPONSE_STATUS></STATUS_LOG></ROOT>";
		IbaseServer.post(browser, "E12MonitorServersServlet", "action", "insert2DB", "xmlData", log);
		HttpResponse<byte[]> html = download(browser, "ACTION=DOWNLOAD_HTML");
		assertTrue(html.headers().firstValue("Content-disposition").orElse("").contains("UploadLog.HTML"));
		assertEquals("Success", new String(html.body(), StandardCharsets.UTF_8));
	}

	@Test
	void downloadTransactionXml() throws Exception
	{
		HttpResponse<byte[]> xml = download(signedIn(), "ACTION=DOWNLOAD_XML&OBJ_NAME=h5_sdept&REF_ID=" + URLEncoder.encode("H5D1:", StandardCharsets.UTF_8));
		String body = new String(xml.body(), StandardCharsets.UTF_8);
		assertTrue(body.contains("H5D1") && body.contains("H5 weighing"), body);
	}

	@Test
	void downloadTransactionAsCsvKeepsCommaInItsField() throws Exception
	{
		// a CSV download template of the departments' editor: code and description of the record
		Path template = Path.of("/IBASEHOME/DOWNLOAD/template/H38_DEPT.xml");
		Files.createDirectories(template.getParent());
		Files.writeString(template, "<file><details><detail><obj_ctx>1</obj_ctx><mapping><fld_src>dept_code</fld_src></mapping>"
			+ "<mapping><fld_src>descr</fld_src></mapping></detail></details></file>");
		try (Connection conn = SeededSchedule.connect())
		{
			conn.createStatement().executeUpdate("INSERT INTO OBJECT_EXIM_FMT (OBJ_NAME, OBJ_CONTEXT, TEMPL_DNLD, TEMPL_TYPE_DNLD) VALUES ('department', 'X', 'H38_DEPT', 'C')");
			conn.createStatement().executeUpdate("UPDATE DEPARTMENT SET DESCR = 'H5 weighing, north' WHERE DEPT_CODE = 'H5D1'");
			try
			{
				String csv = new String(download(signedIn(), "ACTION=DOWNLOAD_CSV&OBJ_NAME=department&REF_ID=H5D1").body(), StandardCharsets.UTF_8);
				assertEquals("H5D1,\"H5 weighing, north\"\n", csv);
			}
			finally
			{
				conn.createStatement().executeUpdate("UPDATE DEPARTMENT SET DESCR = 'H5 weighing' WHERE DEPT_CODE = 'H5D1'");
				conn.createStatement().executeUpdate("DELETE FROM OBJECT_EXIM_FMT WHERE OBJ_NAME = 'department'");
			}
		}
	}

	@Test
	void downloadListAsExcel() throws Exception
	{
		HttpClient browser = signedIn();
		// the leaves' list after its page showed them, then the departments' list not shown first
		assertEquals("opened", IbaseServer.post(browser, "webitm/jsp/openList.jsp", "OBJ_NAME", "h14lv"));
		IbaseServer.post(browser, "ITMDataServlet", "OBJ_NAME", "h14lv", "OBJ_CTXT", "1", "PG_CTXT", "1");
		HttpResponse<byte[]> leaves = download(browser, "ACTION=BROWDATA_XLS&OBJ_NAME=h14lv");
		assertTrue(leaves.headers().firstValue("Content-disposition").orElse("").contains("h14lv.xls"));
		String body = new String(leaves.body(), StandardCharsets.UTF_8);
		assertEquals(List.of("H14L0001", "Dentist visit"), TransactionEditorsTest.rows(body).get("H14L0001"), body);
		assertEquals("opened", IbaseServer.post(browser, "webitm/jsp/openList.jsp", "OBJ_NAME", "h1dept"));
		body = new String(download(browser, "ACTION=BROWDATA_XLS&OBJ_NAME=h1dept").body(), StandardCharsets.UTF_8);
		Map<String, List<String>> departments = TransactionEditorsTest.rows(body);
		assertEquals(List.of("D001", "Administration"), departments.get("D001"), body);
		assertEquals(List.of("D002", "Sales"), departments.get("D002"), body);
	}
}
