/*
 * Drives the server-monitor servlet over HTTP through IbaseServer, which is started once before
 * either test. One test asks for the status of the configured servers and expects server 1 to be
 * reported with status S. The other posts one STATUS_LOG XML record with the insert2DB action,
 * then bypasses the server and queries SERVER_STATUS_LOG over JDBC to confirm the row was stored.
 * The JDBC URL is read from the webapp's Driver.xml, so the check reads the same database the
 * server writes to.
 */
package ibase.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** The server monitor checks the configured servers (setting/monitorServer.xml) and records their status. */
public class E12MonitorServersServletTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void serverStatus() throws Exception
	{
		String status = IbaseServer.post(IbaseServer.client(), "E12MonitorServersServlet", "action", "getServerStatus", "statusInfo", "");
		assertTrue(status.contains("<SERVER_ID>1</SERVER_ID>") && status.contains("<RESPONSE_STATUS>S</RESPONSE_STATUS>"), status);
	}

	@Test
	void recordStatusLog() throws Exception
	{
		// The millisecond suffix makes the server name unique per run, so the SELECT by
		// SERVER_NAME below matches only the row this run inserted.
		String serverName = "H7 server " + System.currentTimeMillis();
		String answer = IbaseServer.post(IbaseServer.client(), "E12MonitorServersServlet", "action", "insert2DB", "xmlData",
			"<STATUS_LOG><MONITOR_IP>127.0.0.1</MONITOR_IP><SERVER_ID>H7</SERVER_ID><SERVER_IP>127.0.0.1</SERVER_IP><SERVER_TYPE>J</SERVER_TYPE>"
			+ "<SERVER_NAME>" + serverName + "</SERVER_NAME><CLIENT_IP>127.0.0.1</CLIENT_IP><REQUEST_TIME>2026-01-05 10:00:00</REQUEST_TIME>"
			+ "<RESPONSE_STATUS>F</RESPONSE_STATUS><MACHINE_NAME>h7</MACHINE_NAME><LOG_FILE_NAME>NA</LOG_FILE_NAME><EXCEPTION_MSG>refused</EXCEPTION_MSG></STATUS_LOG>");
		// the answer page (jsp/LoadMonitorServerXml.jsp) shows the servlet's answer
		assertEquals("Success", answer);
		String driverXml = new String(Files.readAllBytes(Paths.get("001_ibase/src/main/webapp/setting/Driver.xml")), "UTF-8");
		// The + 11 skips the 11 characters of the opening DRIVERURL tag itself, and the XML escape
		// &amp; is turned back into a plain ampersand so the JDBC URL's query parameters parse.
		String url = driverXml.substring(driverXml.indexOf("<DRIVERURL>") + 11, driverXml.indexOf("</DRIVERURL>")).replace("&amp;", "&");
		try (Connection conn = DriverManager.getConnection(url, "root", "");
			PreparedStatement pstmt = conn.prepareStatement("SELECT RESPONSE_STATUS FROM SERVER_STATUS_LOG WHERE SERVER_NAME = ?"))
		{
			pstmt.setString(1, serverName);
			ResultSet rs = pstmt.executeQuery();
			// rs.next() is false when no row was written, which fails the assertion before the
			// status is compared; F is the RESPONSE_STATUS sent in the posted XML.
			assertTrue(rs.next() && "F".equals(rs.getString(1)));
		}
	}
}
