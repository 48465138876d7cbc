package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.utility.CommonConstants;

/** Uploads sent from another server: a batch of transactions to load, and a file to keep for loading. */
public class RemoteUploadTemplateServletTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	/** Posts the fields (name, value; a name ending in ".file" is sent as a file of that name) as multipart/form-data. */
	static int multipart(HttpClient browser, String action, String... fields) throws Exception
	{
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
		{
			String[] name = fields[i].split("\\|");
			body.append("--H5B\r\nContent-Disposition: form-data; name=\"").append(name[0]).append('"');
			if (name.length > 1)
			{
				body.append("; filename=\"").append(name[1]).append("\"\r\nContent-Type: application/octet-stream");
			}
			body.append("\r\n\r\n").append(fields[i + 1]).append("\r\n");
		}
		body.append("--H5B--\r\n");
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/RemoteUploadTemplateServlet?ACTION=" + action))
			.header("Content-Type", "multipart/form-data; boundary=H5B").POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
		return browser.send(request, HttpResponse.BodyHandlers.ofString()).statusCode();
	}

	@Test
	void remoteUpload() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		String batchNo = "H5_R" + (System.currentTimeMillis() % 100000000);
		assertEquals(200, multipart(browser, "REMOTE_UPLOAD", "REMOTE_OBJ_DATA", "{\"TABLE_NAME\":\"H5_NONE\",\"LOAD_MODE\":\"B\"}",
			"DETAIL_DATA_JSON", "{\"1\":\"<Root><Detail1 objName=\\\"sorder_upl\\\"><sale_order>H5SO1</sale_order></Detail1></Root>\"}",
			"EDITOPT", "A", "BATCH_NO", batchNo, "OBJ_NAME", "sorder_upl", "UPLOAD_FILE_NAME", "h5_orders.xlsx", "XTRA_PARAMS", "termId=junit"));
		String status = IbaseServer.post(browser, "UploadStatusServlet", "action", "GET_BACKGROUNDJOB_STATUS", "BATCH_ID", batchNo);
		assertTrue(status.contains("\"jobId\":\"" + batchNo + "\"") && status.contains("sorder_upl"), status);
	}

	@Test
	void moveUploadFile() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		String name = "h5_move_" + System.currentTimeMillis() + ".csv";
		assertEquals(200, multipart(browser, "MOVE_UPLOAD_FILE", "UPLOAD_FILE_DATA|" + name, "code,qty\nH5_ITEM1,4\n"));
		CommonConstants.setIBASEHOME();
		File moved = new File(CommonConstants.TEMP_FOLDER + File.separator + "to_upload" + File.separator + name);
		assertEquals("code,qty\nH5_ITEM1,4\n", new String(Files.readAllBytes(moved.toPath()), "UTF-8"));
	}
}
