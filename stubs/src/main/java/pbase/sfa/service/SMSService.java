/*
 * Stand-in for the SMS service of the sales-force product that ibase.bi.ejb.session.SmsBI hands
 * its queued SMS to (that service and its gateway can't be had here). A thin client of the SMS
 * gateway stand-in ibase.stubs.SmsGateway: registerSchedule reads the SCHEDULE_ID of the schedule
 * XML, posts each unsent SMS_SEND row of that schedule (fields to and message) to the URL of the
 * setting SMS_GATEWAY_URL (system property, else that element of /IBASEHOME/ibase.xml) and marks
 * the rows the gateway took as sent (SEND_STAT 1). It sends at once, not at the START_DATE of the
 * XML. Answers the number of SMS the gateway took.
 */
package pbase.sfa.service;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SMSService
{
	private static final String SETTING_NAME = "SMS_GATEWAY_URL";
	private static final String IBASE_XML = File.separator + "IBASEHOME" + File.separator + "ibase.xml";

	public int registerSchedule(String scheduleXml) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pStmt = null;
		PreparedStatement updStmt = null;
		ResultSet rs = null;
		int sentCount = 0;
		try
		{
			Document dom = E12GenericUtility.parseString(scheduleXml);
			String scheduleId = dom.getElementsByTagName("SCHEDULE_ID").item(0).getTextContent().trim();
			String gatewayUrl = getGatewayUrl();
			if (gatewayUrl.length() == 0)
			{
				throw new Exception(SETTING_NAME + " is not set");
			}
			HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
			conn = new ConnDriver().getConnectDB();
			conn.setAutoCommit(false);
			pStmt = conn.prepareStatement("SELECT MSG_ID, MOBILE_NO, MESSAGE_TEXT FROM SMS_SEND WHERE SCHEDULE_ID = ? AND SEND_STAT = ?");
			pStmt.setInt(1, Integer.parseInt(scheduleId));
			pStmt.setString(2, "0");
			rs = pStmt.executeQuery();
			updStmt = conn.prepareStatement("UPDATE SMS_SEND SET SEND_STAT = ? WHERE MSG_ID = ?");
			while (rs.next())
			{
				String form = "to=" + URLEncoder.encode(E12GenericUtility.checkNull(rs.getString("MOBILE_NO")), StandardCharsets.UTF_8)
						+ "&message=" + URLEncoder.encode(E12GenericUtility.checkNull(rs.getString("MESSAGE_TEXT")), StandardCharsets.UTF_8);
				HttpRequest request = HttpRequest.newBuilder(URI.create(gatewayUrl))
						.timeout(Duration.ofSeconds(30))
						.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
						.POST(HttpRequest.BodyPublishers.ofString(form, StandardCharsets.UTF_8))
						.build();
				HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
				BaseLogger.log("3", null, null, "SMSService.registerSchedule MSG_ID [" + rs.getInt("MSG_ID") + "] gateway status [" + response.statusCode() + "]");
				if (response.statusCode() == 200)
				{
					updStmt.setString(1, "1");
					updStmt.setInt(2, rs.getInt("MSG_ID"));
					updStmt.executeUpdate();
					sentCount++;
				}
			}
			conn.commit();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :SMSService :registerSchedule() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (pStmt != null)
				{
					pStmt.close();
				}
				if (updStmt != null)
				{
					updStmt.close();
				}
				if (conn != null)
				{
					conn.close();
				}
			}
			catch (Exception e)
			{
			}
		}
		return sentCount;
	}

	private String getGatewayUrl()
	{
		String url = E12GenericUtility.checkNull(System.getProperty(SETTING_NAME));
		if (url.length() > 0)
		{
			return url;
		}
		try
		{
			File ibaseFile = new File(IBASE_XML);
			if (ibaseFile.exists())
			{
				Document dom = E12GenericUtility.parseString(new String(Files.readAllBytes(ibaseFile.toPath()), StandardCharsets.UTF_8));
				NodeList nodes = dom.getElementsByTagName(SETTING_NAME);
				if (nodes.getLength() > 0)
				{
					url = E12GenericUtility.checkNull(nodes.item(0).getTextContent());
				}
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "SMSService.getGatewayUrl cannot read " + IBASE_XML + " :" + e.getMessage());
		}
		return url;
	}
}
