/*
 * Drives RemoteUploadTemplateServlet with hand-built multipart posts from a signed-in USER1.
 * remoteUpload sends a three-row batch and checks each BATCHLOAD row joined to the leave row it
 * loaded. moveUploadFile sends one file and checks it under the temp folder's to_upload directory.
 * multipart returns only the HTTP status, so results are checked in the database or on disk, and
 * time-based suffixes keep reruns from meeting earlier rows or files.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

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
			// A name of the form part|file sends the value as a file part named part with that
			// filename; a name without | becomes a plain field.
			String[] name = fields[i].split("\\|");
			body.append("--H5B\r\nContent-Disposition: form-data; name=\"").append(name[0]).append('"');
			if (name.length > 1)
			{
				body.append("; filename=\"").append(name[1]).append("\"\r\nContent-Type: application/octet-stream");
			}
			body.append("\r\n\r\n").append(fields[i + 1]).append("\r\n");
		}
		// The boundary followed by -- closes the body; the boundary H5B must not appear inside any
		// value.
		body.append("--H5B--\r\n");
		// ACTION travels in the query string, while every field goes in the body.
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/RemoteUploadTemplateServlet?ACTION=" + action))
			.header("Content-Type", "multipart/form-data; boundary=H5B").POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
		return browser.send(request, HttpResponse.BodyHandlers.ofString()).statusCode();
	}

	@Test
	void remoteUpload() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		// The milliseconds modulo 100000000 keep at most eight digits, e.g. 1712345678901 gives
		// 45678901 and batch H5_R45678901.
		String stamp = "" + (System.currentTimeMillis() % 100000000);
		String batchNo = "H5_R" + stamp;
		// three rows of a leave sheet, each record as the uploading server builds it (ITMUploadFileEJB); the leave's key is entered (manual)
		StringBuilder records = new StringBuilder("{");
		for (int row = 1; row <= 3; row++)
		{
			// Builds a JSON object keyed "1", "2" and "3" whose values are XML strings; attribute
			// quotes are written as \" to stay valid JSON. Row 1 gets tran_id H16L+stamp+1,
			// EMP0001 and 2 days, because days is row + 1.
			records.append(row > 1 ? "," : "").append('"').append(row).append("\":\"<Root><header><objName><![CDATA[h14lv]]></objName></header>")
				.append("<Detail1 objName=\\\"h14lv\\\" domID=\\\"1\\\"><tran_id>H16L").append(stamp).append(row).append("</tran_id><emp_code>EMP000").append(row)
				.append("</emp_code><days>").append(row + 1).append("</days><remarks>Sheet row ").append(row).append("</remarks></Detail1></Root>\"");
		}
		records.append('}');
		assertEquals(200, multipart(browser, "REMOTE_UPLOAD", "REMOTE_OBJ_DATA", "{\"LOAD_MODE\":\"B\"}", "DETAIL_DATA_JSON", records.toString(),
			"EDITOPT", "A", "BATCH_NO", batchNo, "OBJ_NAME", "h14lv", "UPLOAD_FILE_NAME", "h16_leave.xlsx", "XTRA_PARAMS", "termId=junit"));
		// Uses the driver URL that BackgroundJobsTest reads, logging in as root with an empty
		// password.
		try (Connection conn = DriverManager.getConnection(BackgroundJobsTest.driverUrl(), "root", "");
			PreparedStatement pstmt = conn.prepareStatement("SELECT L.TRAN_ID, L.EMP_CODE, L.DAYS, L.REMARKS, B.LOAD_STAT FROM BATCHLOAD B LEFT JOIN H14_LEAVE L"
				+ " ON L.TRAN_ID = B.TRAN_ID__REF WHERE B.BATCH_ID = ? ORDER BY B.TRAN_SL"))
		{
			pstmt.setString(1, batchNo);
			ResultSet rs = pstmt.executeQuery();
			// The LEFT JOIN keeps a batch row even when no leave was loaded, so a failed load
			// shows as a wrong or null value rather than a missing row; ordering by TRAN_SL lines
			// result row i up with record i.
			for (int row = 1; row <= 3; row++)
			{
				assertTrue(rs.next());
				assertEquals("Y", rs.getString("LOAD_STAT"));
				assertEquals("H16L" + stamp + row, rs.getString("TRAN_ID"));
				assertEquals("EMP000" + row, rs.getString("EMP_CODE"));
				assertEquals(row + 1, rs.getInt("DAYS"));
				assertEquals("Sheet row " + row, rs.getString("REMARKS"));
			}
			// Exactly three batch rows must exist for the batch.
			assertFalse(rs.next());
		}
	}

	@Test
	void moveUploadFile() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		String name = "h5_move_" + System.currentTimeMillis() + ".csv";
		// The content goes as a file part named UPLOAD_FILE_DATA, with a time-based file name so
		// reruns do not overwrite earlier files.
		assertEquals(200, multipart(browser, "MOVE_UPLOAD_FILE", "UPLOAD_FILE_DATA|" + name, "code,qty\nH5_ITEM1,4\n"));
		CommonConstants.setIBASEHOME();
		File moved = new File(CommonConstants.TEMP_FOLDER + File.separator + "to_upload" + File.separator + name);
		// The moved file is read back as UTF-8 and must match exactly, including its \n line ends.
		assertEquals("code,qty\nH5_ITEM1,4\n", new String(Files.readAllBytes(moved.toPath()), "UTF-8"));
	}
}
