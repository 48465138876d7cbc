/*
 * Tests the background-job paths by driving the running server over HTTP as one signed-in client,
 * with the sign-in made once in start. The export tests post a zip job and then call jobListed,
 * which polls the user's job listing until the job shows the expected status; the happy path then
 * fetches the zip. The process tests start a local SMTP catcher before posting, so the notice mail
 * can be caught, and read the stored job row over JDBC with the URL from driverUrl. The sync test
 * sends one offline id twice and checks that only the first transaction is kept.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import ibase.IbaseServer;
import jakarta.mail.internet.MimeMessage;

/**
 * Jobs a signed-in user leaves to run in the background (BACKGROUND_JOB, queue 1): export an object's records to a
 * zip, followed in the background-job listing of UploadStatusServlet (RIARequestHandlerServlet ZIP_DOWNLOAD); run a
 * process, kept with its input and the user told by mail when it is done (ProcessServlet ISBACKGROUND=true); and a mobile client sending the same
 * offline transaction twice (RIADataSyncServlet SYNC_DATA, kept in SYNC_TRANS_LOG).
 */
public class BackgroundJobsTest
{
	/**
	 * Shared by every test in the class; start signs in on it as USER1, so later posts rely on
	 * that sign-in having been made first.
	 */
	static HttpClient browser;

	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
		browser = IbaseServer.client();
		// A sign-in that succeeds answers the text "true"; anything else stops all tests in the
		// class here.
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
	}

	/** The database URL the program itself uses (setting/Driver.xml). */
	static String driverUrl() throws Exception
	{
		String driverXml = new String(Files.readAllBytes(Paths.get("001_ibase/src/main/webapp/setting/Driver.xml")), StandardCharsets.UTF_8);
		// Offset 11 is the length of "<DRIVERURL>", so the substring is the text between the tags,
		// and "&amp;" is unescaped because XML escapes the URL's ampersands; for example
		// "a?x=1&amp;y=2" becomes "a?x=1&y=2". Both tags must be present, or the bounds are wrong.
		return driverXml.substring(driverXml.indexOf("<DRIVERURL>") + 11, driverXml.indexOf("</DRIVERURL>")).replace("&amp;", "&");
	}

	/** Waits until the job shows the status in the user's background-job listing, and answers that entry. */
	static String jobListed(String action, String objName, String jobId, String status) throws Exception
	{
		String jobs = "";
		// Up to 100 polls 200 ms apart, about 20 seconds, before giving up.
		for (int i = 0; i < 100; i++)
		{
			jobs = IbaseServer.post(browser, "UploadStatusServlet", "action", action, "obj_name", objName);
			int at = jobs.indexOf("\"jobId\":\"" + jobId + "\"");
			// The entry runs from the nearest '{' before the jobId key to the first '}' after it,
			// which holds only for flat JSON objects; while the job is not yet listed the entry is
			// empty, so the status check fails and polling goes on.
			String entry = at < 0 ? "" : jobs.substring(jobs.lastIndexOf('{', at), jobs.indexOf('}', at) + 1);
			if (entry.contains("\"jobStat\":\"" + status + "\""))
			{
				return entry;
			}
			Thread.sleep(200);
		}
		// The last listing fetched goes into the failure message to show what the job's state was.
		throw new AssertionError("job " + jobId + " not " + status + ": " + jobs);
	}

	@Test
	void exportRecordsToZip() throws Exception
	{
		String jobId = IbaseServer.post(browser, "RIARequestHandlerServlet", "ACTION", "ZIP_DOWNLOAD", "OBJ_NAME", "h6dept", "ARG_VALUE", "", "ARG_TYPE", "");
		// The ZIP_DOWNLOAD answer is the bare job id, digits only.
		assertTrue(jobId.matches("\\d+"), jobId);
		assertTrue(jobListed("fromExcel", "h6dept", jobId, "C").contains("\"jobTitle\":\"Export Zip\""));
		// The file name joins user, object and job id; job 57 gives USER1_h6dept_57.zip holding
		// USER1_h6dept_57.xlsx.
		String name = "USER1_h6dept_" + jobId;
		HttpResponse<byte[]> zip = browser.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/resource/HeaderDataZIPFiles/" + name + ".zip")).build(),
			HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, zip.statusCode());
		// Only the first zip entry is checked: its name and that it is not empty.
		try (ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip.body())))
		{
			ZipEntry entry = entries.getNextEntry();
			assertEquals(name + ".xlsx", entry.getName());
			assertTrue(entries.readAllBytes().length > 0);
		}
	}

	@Test
	void exportWithoutRecords() throws Exception
	{
		// ADV_QRY "1 = 0" matches no row, so the job must end at status E with one error record
		// instead of producing a file.
		String jobId = IbaseServer.post(browser, "RIARequestHandlerServlet", "ACTION", "ZIP_DOWNLOAD", "OBJ_NAME", "h6dept", "ARG_VALUE", "", "ARG_TYPE", "", "ADV_QRY", "1 = 0");
		assertTrue(jobListed("fromExcel", "h6dept", jobId, "E").contains("\"errorRec\":1"));
	}

	@Test
	void runProcessInBackground() throws Exception
	{
		// The SMTP catcher must be started before the post, since the mail is sent when the job
		// runs and would otherwise be lost.
		GreenMail mailServer = new GreenMail(new ServerSetup(ServerSetup.PORT_SMTP, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mailServer.start();
		try
		{
			String answer = IbaseServer.post(browser, "ProcessServlet", "OBJ_NAME", "h4_proc", "OBJ_TYPE", "P", "ACTION", "process", "ISBACKGROUND", "true", "NOTIFYBY", "EMAIL",
				"FORCESAVE", "true", "FORM_NO", "1", "DETAIL_DOM", ProcessTest.PARAMS, "TRANS_DOM", ProcessTest.PARAMS, "EDITORID", "USER1BG");
			// The answer comes URL-encoded and is decoded before the job id is matched.
			answer = URLDecoder.decode(answer, StandardCharsets.UTF_8);
			Matcher registered = Pattern.compile("\\[(\\d+)\\] Successfully Registered").matcher(answer);
			assertTrue(registered.find(), answer);
			String jobId = registered.group(1);
			// the job keeps its input (the process's parameters) for the background run
			try (Connection conn = DriverManager.getConnection(driverUrl(), "root", "");
				PreparedStatement pstmt = conn.prepareStatement("SELECT OBJ_TYPE, OBJ_PARAM1, OBJ_PARAM2 FROM BACKGROUND_JOB WHERE JOB_ID = ? AND OBJ_NAME = 'h4_proc' AND QUEUE_ID = '1'"))
			{
				pstmt.setString(1, jobId);
				ResultSet rs = pstmt.executeQuery();
				assertTrue(rs.next());
				assertEquals("P", rs.getString(1));
				// OBJ_PARAM1 and OBJ_PARAM2 are read as bytes and decoded as UTF-8; the first must
				// contain the transaction id, the second must equal the posted parameters exactly.
				assertTrue(new String(rs.getBytes(2), StandardCharsets.UTF_8).contains("<tran_id>H4P-0042</tran_id>"));
				assertEquals(ProcessTest.PARAMS, new String(rs.getBytes(3), StandardCharsets.UTF_8));
			}
			// when it has run, the user is told by mail
			assertTrue(mailServer.waitForIncomingEmail(20000, 1));
			MimeMessage notice = mailServer.getReceivedMessages()[0];
			assertEquals("user1@example.com", notice.getAllRecipients()[0].toString());
			assertEquals("Process", notice.getSubject());
			assertTrue(GreenMailUtil.getBody(notice).contains("is completed"), GreenMailUtil.getBody(notice));
		}
		finally
		{
			mailServer.stop();
		}
	}

	@Test
	void processWarnedInBackgroundIsNotCompleted() throws Exception
	{
		// the validation of h4_pwarn answers a warning, so the process does not run
		GreenMail mailServer = new GreenMail(new ServerSetup(ServerSetup.PORT_SMTP, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mailServer.start();
		try
		{
			String answer = URLDecoder.decode(IbaseServer.post(browser, "ProcessServlet", "OBJ_NAME", "h4_pwarn", "OBJ_TYPE", "P", "ACTION", "process", "ISBACKGROUND", "true",
				"NOTIFYBY", "EMAIL", "FORCESAVE", "false", "FORM_NO", "1", "DETAIL_DOM", ProcessTest.PARAMS, "TRANS_DOM", ProcessTest.PARAMS, "EDITORID", "USER1BG"), StandardCharsets.UTF_8);
			Matcher registered = Pattern.compile("\\[(\\d+)\\] Successfully Registered").matcher(answer);
			assertTrue(registered.find(), answer);
			// the user is told the warning by mail, and the job is left in error
			assertTrue(mailServer.waitForIncomingEmail(20000, 1));
			String body = GreenMailUtil.getBody(mailServer.getReceivedMessages()[0]);
			assertTrue(body.contains("The posting period closes today.") && !body.contains("is completed"), body);
			try (Connection conn = DriverManager.getConnection(driverUrl(), "root", "");
				PreparedStatement pstmt = conn.prepareStatement("SELECT JOB_STAT FROM BACKGROUND_JOB WHERE JOB_ID = ? AND OBJ_NAME = 'h4_pwarn'"))
			{
				pstmt.setString(1, registered.group(1));
				String jobStat = "";
				// The sleep sits in the update clause, so it runs after each query; this gives at
				// most 50 checks about 100 ms apart, stopping as soon as the status is E.
				for (int i = 0; i < 50 && !"E".equals(jobStat); i++, Thread.sleep(100))
				{
					ResultSet rs = pstmt.executeQuery();
					// A missing row counts as an empty status, so the loop goes on polling.
					jobStat = rs.next() ? rs.getString(1) : "";
				}
				assertEquals("E", jobStat);
			}
		}
		finally
		{
			mailServer.stop();
		}
	}

	@Test
	void sameOfflineTransactionSentTwice() throws Exception
	{
		// The code is made distinct per run from the clock; at 1700000012345 ms it is H10S12345.
		String deptCode = "H10S" + (System.currentTimeMillis() % 100000);
		String transaction = "<Root><Detail1 objContext=\"1\" objName=\"h5_sdept\" domID=\"1\" dbID=\"\"><dept_code>%s</dept_code><descr>H10 synced</descr></Detail1></Root>";
		// Index 5 holds the TRANSACTION_XML value, which the second send replaces while keeping
		// the same OFFLINE_ID.
		String[] sync = { "ACTION", "SYNC_DATA", "OBJ_NAME", "h5_sdept", "TRANSACTION_XML", String.format(transaction, deptCode), "OFFLINE_ID", "H10OFF" + deptCode,
			"FORCESAVE", "true", "USER", "USER1", "DEVICETYPE", "PHONE", "DEVICEOS", "android", "DEVICEID", "H10DEV", "DEVICEUUID", "H10UUID" };
		assertEquals(deptCode, IbaseServer.post(browser, "RIADataSyncServlet", sync));
		// the same offline id again, now with another code: not saved a second time, the first answer comes back
		sync[5] = String.format(transaction, deptCode + "X");
		assertEquals(deptCode, IbaseServer.post(browser, "RIADataSyncServlet", sync));
		// Looking up the altered code must not find the synced description, which shows the second
		// transaction was not saved.
		String second = IbaseServer.post(browser, "ScanLookupServlet", "TABLE", "DEPARTMENT", "FIELD", "DEPT_CODE", "RETFIELD", "DESCR", "VALUE", deptCode + "X", "RET_COL", "DESCR");
		assertTrue(!second.contains("H10 synced"), second);
	}
}
