package ibase.webitm.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/**
 * The program's JMS messages, sent by JMSSender on the host's broker and taken off the queue by
 * JMSReceiver (started at start-up by JMSInitializeServlet): a record synchronised from the mobile
 * app (RIADataSyncServlet SYNC_DATA) runs the follow-up actions of its object (OBJ_FOLLOWUP_ACT,
 * 202_web_jms.sql), each logged in FOLLOW_UP_ACTIONS_LOGS with its result; a data-model update request
 * (UPDATE_DIRTY_DATAMODEL) marks the data models fed by the object dirty for their users (seeded not dirty).
 */
public class JMSReceiverTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
		// past the broker's thread keep-alive (1 s in the tests, pom): the messages are taken on a listener thread
		// the broker starts, as in a running program after a pause
		Thread.sleep(2000);
	}

	@Test
	void savedRecordRunsItsFollowUpActions() throws Exception
	{
		long lastLog = lastLogId();
		String deptCode = "H2" + (System.currentTimeMillis() % 100000000);
		assertEquals(deptCode, syncDepartment("department", deptCode, "urgent"));
		assertEquals(List.of("save/1/S/WebService~~", "save/1/S/URL~~"), waitForLogs("department", lastLog, 2));
	}

	@Test
	void followUpWhoseConditionFailsIsLoggedAsNotMatched() throws Exception
	{
		long lastLog = lastLogId();
		String deptCode = "H2" + (System.currentTimeMillis() % 100000000);
		assertEquals(deptCode, syncDepartment("department", deptCode, "routine"));
		assertEquals(List.of("save/1/S/WebService~~", "save/0/S/Condition not matched."), waitForLogs("department", lastLog, 2));
	}

	@Test
	void followUpMailThatFailsIsLoggedAsError() throws Exception
	{
		// the mail of a synchronised department goes to the record's e-mail, which it has none of
		long lastLog = lastLogId();
		String deptCode = "H6" + (System.currentTimeMillis() % 100000000);
		assertEquals(deptCode, syncDepartment("h5_sdept", deptCode, "mailed"));
		List<String> logs = waitForLogs("h5_sdept", lastLog, 1);
		assertTrue(logs.get(0).startsWith("save/1/E/Email~~<Root><Errors><error "), logs.toString());
	}

	@Test
	void dataModelUpdateMarksTheModelDirtyForItsUsers() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		IbaseServer.post(browser, "RIADataSyncServlet", "ACTION", "UPDATE_DIRTY_DATAMODEL", "OBJ_NAME", "h2_visit", "NO_OF_FORMS", "1");
		String dirty = "";
		for (int i = 0; i < 100 && !"TT".equals(dirty); i++)
		{
			Thread.sleep(200);
			dirty = "";
			try (Connection conn = DriverManager.getConnection(driverUrl(), "root", "");
				ResultSet rs = conn.createStatement().executeQuery("SELECT IS_DIRTY FROM DATA_MODEL_USER WHERE DATA_MODEL = 'H2_VISITS' ORDER BY USER_CODE"))
			{
				while (rs.next())
				{
					dirty += rs.getString(1);
				}
			}
		}
		assertEquals("TT", dirty);
	}

	/** Saves a record of a department object as the mobile app synchronises it; answers the saved key. */
	private String syncDepartment(String objName, String deptCode, String descr) throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		String transaction = "<Root><Detail1 objContext=\"1\" objName=\"" + objName + "\" domID=\"1\" dbID=\"\"><attribute selected=\"N\" updateFlag=\"A\" status=\"N\" pkNames=\"\" />"
			+ "<dept_code><![CDATA[" + deptCode + "]]></dept_code><descr><![CDATA[" + descr + "]]></descr></Detail1></Root>";
		return IbaseServer.post(browser, "RIADataSyncServlet", "ACTION", "SYNC_DATA", "OBJ_NAME", objName, "OFFLINE_ID", deptCode, "TRANSACTION_XML", transaction);
	}

	private long lastLogId() throws Exception
	{
		try (Connection conn = DriverManager.getConnection(driverUrl(), "root", "");
			ResultSet rs = conn.createStatement().executeQuery("SELECT MAX(TRAN_ID) FROM FOLLOW_UP_ACTIONS_LOGS"))
		{
			rs.next();
			return rs.getString(1) == null ? 0 : Long.parseLong(rs.getString(1));
		}
	}

	/**
	 * The finished follow-up log rows of saves of objName after lastLog, as
	 * ACTION_NAME/COND_MATCHED/RESULT_TYPE/RESULT_DETAILS, waiting up to 30 s for count of them.
	 */
	private List<String> waitForLogs(String objName, long lastLog, int count) throws Exception
	{
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 150 && rows.size() < count; i++)
		{
			Thread.sleep(200);
			rows.clear();
			try (Connection conn = DriverManager.getConnection(driverUrl(), "root", "");
				PreparedStatement pstmt = conn.prepareStatement("SELECT ACTION_NAME, COND_MATCHED, RESULT_TYPE, RESULT_DETAILS FROM FOLLOW_UP_ACTIONS_LOGS"
					+ " WHERE OBJ_NAME = ? AND RESULT_TYPE <> 'I' AND CAST(TRAN_ID AS UNSIGNED) > ? ORDER BY TRAN_ID"))
			{
				pstmt.setString(1, objName);
				pstmt.setLong(2, lastLog);
				ResultSet rs = pstmt.executeQuery();
				while (rs.next())
				{
					rows.add(rs.getString(1) + "/" + rs.getString(2) + "/" + rs.getString(3) + "/" + rs.getString(4));
				}
			}
		}
		return rows;
	}

	private static String driverUrl() throws Exception
	{
		String driverXml = new String(Files.readAllBytes(Paths.get("001_ibase/src/main/webapp/setting/Driver.xml")), "UTF-8");
		return driverXml.substring(driverXml.indexOf("<DRIVERURL>") + 11, driverXml.indexOf("</DRIVERURL>")).replace("&amp;", "&");
	}
}
