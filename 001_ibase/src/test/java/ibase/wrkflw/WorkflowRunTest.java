package ibase.wrkflw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import ibase.IbaseServer;
import ibase.scheduler.SeededSchedule;
import jakarta.mail.internet.MimeMessage;

/**
 * A leave (object h14lv of 410_workflow_run.sql) saved through the single-form editor starts the
 * workflow process H14LEAVE (its definition and the leave form ship in 001_ibase/src/main/jbosshome/).
 * The running scheduler fires the workflow schedule USER1 registers; the approver gets a notice mail,
 * finds the leave in his inbox (ITMSignDataServlet), looks at it (ViewSignDetailServlet) and signs or
 * rejects it from its XForm (ITMXformSignServlet), and the process moves on; sent back to its start (REVERT),
 * the next run asks him once more.
 */
public class WorkflowRunTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void savedLeaveStartsTheWorkflowAndTheApproverSignsIt() throws Exception
	{
		HttpClient browser = signedIn();
		String tranId = saveLeave(browser, 5);
		// Before any schedule run the saved leave has only its process entry, at status 0.
		assertEquals("H14LEAVE:0", activities(tranId));

		// The mail sink on the SMTP port of the loopback address is started before the run so the
		// notice is not lost, and stopped in finally so the port is free for the next test.
		GreenMail mailServer = new GreenMail(new ServerSetup(ServerSetup.PORT_SMTP, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mailServer.start();
		try
		{
			runSchedule();
			// the approver's notice (mail format H14_LEAVE_APPR) goes to his e-mail (USER1's employee EMP0001)
			MimeMessage notice = notices(mailServer, tranId).get(0);
			assertEquals("user1@example.com", notice.getAllRecipients()[0].toString());
			assertTrue(GreenMailUtil.getBody(notice).contains("Leave " + tranId + " of 5 days (Leave) waits for your approval."), GreenMailUtil.getBody(notice));
		}
		finally
		{
			mailServer.stop();
		}
		// After the run the approval step waits at 1 while the process entry is at 3.
		assertEquals("APPROVE:1 H14LEAVE:3", activities(tranId));
		Document leave = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
			IbaseServer.post(browser, "ViewSignDetailServlet", "REF_SER", "H14LV", "REF_ID", tranId, "LINE_NO", "1", "OBJ_NAME", "h14lv"))));
		assertEquals(tranId + " 5 Leave", text(leave, "tran_id") + " " + text(leave, "days") + " " + text(leave, "remarks"));
		String inbox = IbaseServer.post(browser, "ITMSignDataServlet", "ACTION", "TABLE", "SIGNSTATUS", "U", "ROLES", "H14_APPR");
		// A sign line's domID is reference series, reference id and line number joined by dashes.
		assertTrue(inbox.contains("domID=\"H14LV-" + tranId + "-1\""), inbox);

		assertTrue(sign(browser, "SIGN", tranId, "Approved").startsWith("<Root><message>"));
		// Signing closes APPROVE and opens APPROVED at 0; only the next schedule run completes it.
		assertEquals("APPROVE:3 APPROVED:0 H14LEAVE:3", activities(tranId));
		runSchedule();
		assertEquals("APPROVE:3 APPROVED:3 H14LEAVE:3", activities(tranId));
		inbox = IbaseServer.post(browser, "ITMSignDataServlet", "ACTION", "TABLE", "SIGNSTATUS", "U", "ROLES", "H14_APPR");
		// A signed leave leaves the approver's inbox of unsigned lines.
		assertTrue(!inbox.contains(tranId), inbox);
		// the engine writes the progress into the leave (TRANSETUP.WF_STATUS)
		try (Connection conn = connect(); PreparedStatement pstmt = conn.prepareStatement("SELECT WF_STATUS FROM H14_LEAVE WHERE TRAN_ID = ?"))
		{
			pstmt.setString(1, tranId);
			ResultSet rs = pstmt.executeQuery();
			assertTrue(rs.next());
			assertEquals("Completed Activity:[ APPROVED ]", rs.getString(1));
		}
	}

	@Test
	void conditionsRouteTheProcess() throws Exception
	{
		HttpClient browser = signedIn();
		// two days or less (days <= 2): no approval asked
		String shortLeave = saveLeave(browser, 2);
		// a rejection ($APP_RESULT == "R") goes to REJECTED, not APPROVED
		String rejected = saveLeave(browser, 3);
		// One run moves both leaves on.
		runSchedule();
		assertEquals("H14LEAVE:3 NO_APPROVAL:3", activities(shortLeave));
		assertEquals("APPROVE:1 H14LEAVE:3", activities(rejected));
		assertTrue(sign(browser, "REJECT", rejected, "Not now").startsWith("<Root><message>"));
		runSchedule();
		assertEquals("APPROVE:3 H14LEAVE:3 REJECTED:3", activities(rejected));
	}

	@Test
	void revertedLeaveIsAskedOnceMore() throws Exception
	{
		HttpClient browser = signedIn();
		String tranId = saveLeave(browser, 4);
		runSchedule();
		// the approver sends it back to its start (REVERT), and the next run asks him again, once
		assertTrue(sign(browser, "REVERT", tranId, "Fewer days").startsWith("<Root><message>"));
		GreenMail mailServer = new GreenMail(new ServerSetup(ServerSetup.PORT_SMTP, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mailServer.start();
		try
		{
			runSchedule();
			String inbox = IbaseServer.post(browser, "ITMSignDataServlet", "ACTION", "TABLE", "SIGNSTATUS", "U", "ROLES", "H14_APPR");
			// Pieces minus one is the number of sign lines of the leave: exactly one after the
			// revert, not a second one beside the first.
			assertEquals(1, inbox.split("domID=\"H14LV-" + tranId + "-").length - 1, inbox);
			// A second that lets a duplicate notice arrive before counting.
			Thread.sleep(1000);
			assertEquals(1, notices(mailServer, tranId).size());
		}
		finally
		{
			mailServer.stop();
		}
	}

	/** The notices of the leave the sink received, once the first came (a run may notify of other leaves waiting too). */
	static List<MimeMessage> notices(GreenMail mailServer, String tranId) throws Exception
	{
		List<MimeMessage> notices = new ArrayList<>();
		// Up to 200 × 100 ms = 20 s for the first notice; once one arrives, later ones are not
		// waited for.
		for (int wait = 0; wait < 200 && notices.isEmpty(); wait++)
		{
			Thread.sleep(100);
			for (MimeMessage mail : mailServer.getReceivedMessages())
			{
				// Notices are matched on the exact subject with the leave id.
				if (("Leave " + tranId + " waits for your approval").equals(mail.getSubject()))
				{
					notices.add(mail);
				}
			}
		}
		assertFalse(notices.isEmpty(), "the notice of " + tranId);
		return notices;
	}

	static HttpClient signedIn() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		return browser;
	}

	/** Saves a new leave of the days through the single-form editor; answers its id. */
	static String saveLeave(HttpClient browser, int days) throws Exception
	{
		// The remainder of nanoTime keeps ids apart across tests and runs; a remainder of 12345678
		// gives "H14-12345678".
		String tranId = "H14-" + (System.nanoTime() % 100000000);
		// Detail1.1 fields are row 1 of form 1, posted as the editor form sends them.
		String answer = IbaseServer.post(browser, "E12SingleTranEditorServlet", "OBJ_NAME", "h14lv", "updateFlag", "A", "forcedSave", "true", "pkValues", "",
				"Detail1.1.tran_id", tranId, "Detail1.1.days", String.valueOf(days), "Detail1.1.remarks", "Leave", "Detail1.1.updateFlag", "A",
				"Detail1.1.objName", "h14lv", "Detail1.1.dbID", "", "Detail1.1.status", "N", "Detail1.1.pkNames", "");
		assertTrue(answer.contains("<TranID>" + tranId + "</TranID>"), answer);
		return tranId;
	}

	/** Has the running scheduler fire a workflow schedule (WorkflowShedule, priority 9: objects without a priority) USER1 registers. */
	static void runSchedule() throws Exception
	{
		// The schedule code takes nanoTime so each call registers a new schedule rather than one
		// already fired.
		assertTrue(SeededSchedule.fire("H14_WF" + System.nanoTime(), "H14 workflow", "WorkflowSchedule", "JB", "PRIORITY=9").endsWith(" 1"));
	}

	/** Signs or rejects the leave's sign line from its XForm, as the form posts it. */
	static String sign(HttpClient browser, String action, String tranId, String remarks) throws Exception
	{
		String data = "<Detail1 domID=\"1\"><tran_id>" + tranId + "</tran_id><remarks>Leave</remarks></Detail1>";
		// The action is the object name, a dot and SIGN, REJECT or REVERT; the row data is sent
		// twice, as is and as PREV_DATA.
		String body = "<?xml version=\"1.0\"?><DocumentRoot><Header0>" + data + "<action>h14lv." + action + "</action><checkdetail>NONE</checkdetail>"
				+ "<WRKFLW_REMARKS>" + remarks + "</WRKFLW_REMARKS><headerObj><obj_name>h14lv</obj_name><ref_ser>H14LV</ref_ser><ref_id>" + tranId
				+ "</ref_id><line_no>1</line_no></headerObj><PREV_DATA>" + data + "</PREV_DATA></Header0></DocumentRoot>";
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/ITMXformSignServlet"))
				.header("Content-Type", "application/xml").POST(HttpRequest.BodyPublishers.ofString(body)).build();
		return browser.send(request, HttpResponse.BodyHandlers.ofString()).body().trim();
	}

	/** The activities of the leave's process instance with their status, by activity id. */
	static String activities(String tranId) throws Exception
	{
		StringBuilder activities = new StringBuilder();
		try (Connection conn = connect(); PreparedStatement pstmt = conn.prepareStatement(
				"SELECT ACTIVITY_ID, PROCESS_STATUS FROM WF_PRC_STATUS WHERE PROCESS_ID = 'H14LEAVE' AND REF_SER = 'H14LV' AND REF_ID = ? ORDER BY ACTIVITY_ID, SEQ_ID"))
		{
			pstmt.setString(1, tranId);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next())
			{
				// Each entry is activity:status, space separated; SEQ_ID ordering keeps several
				// entries of one activity in order.
				activities.append(activities.length() > 0 ? " " : "").append(rs.getString(1)).append(':').append(rs.getInt(2));
			}
		}
		return activities.toString();
	}

	/** A connection to the database the program uses (setting/Driver.xml). */
	static Connection connect() throws Exception
	{
		Document driver = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("001_ibase/src/main/webapp/setting/Driver.xml"));
		// The test connects with the URL and credentials the program itself reads.
		return DriverManager.getConnection(text(driver, "DRIVERURL"), text(driver, "LOGID"), text(driver, "LOGPASSWORD"));
	}

	static String text(Document doc, String tag)
	{
		// Only the first element of the tag is read, trimmed; a missing tag throws, since item(0)
		// is null.
		return doc.getElementsByTagName(tag).item(0).getTextContent().trim();
	}
}
