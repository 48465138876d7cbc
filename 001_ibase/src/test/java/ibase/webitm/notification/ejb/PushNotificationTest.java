package ibase.webitm.notification.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.stubs.PushGateway;
import ibase.utility.UserInfoBean;

/**
 * A data-model change notice as E12DataModelComponent sends it (open target D), through the
 * PublishPushNotificationEJB remote view: the message is saved (NOTIFICATION_MSG) and logged once
 * for each active device the users registered (NOTIFICATION_LOG, via NotificationEJB and
 * E12NotificationLog), with the push id cut at "SEPARATOR" and a uuid per device; inactive devices
 * get nothing. The devices' app (com.h29.gateway) has its push gateway set to the stand-in
 * ibase.stubs.PushGateway (setting/gateway-push-notification.json, PUSH_URL), which gets the push
 * of each active device, with its token and the message. The devices of H22U1 and H22U2 are seeded
 * (USER_DEVICE, 150_notification.sql): no request of the program registers a device.
 */
public class PushNotificationTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
		PushGateway.start(18095);
	}

	/** The database URL the program itself uses (setting/Driver.xml). */
	private static String driverUrl() throws Exception
	{
		String driverXml = new String(Files.readAllBytes(Paths.get("001_ibase/src/main/webapp/setting/Driver.xml")), "UTF-8");
		return driverXml.substring(driverXml.indexOf("<DRIVERURL>") + 11, driverXml.indexOf("</DRIVERURL>")).replace("&amp;", "&");
	}

	@Test
	void dataModelNoticeIsLoggedPerActiveDevice() throws Exception
	{
		Properties props = new Properties();
		props.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
		PublishPushNotificationRemote push = (PublishPushNotificationRemote) new InitialContext(props).lookup("ibase/PublishPushNotificationEJB/remote");
		UserInfoBean user = new UserInfoBean();
		user.setLoginCode("USER1");
		user.setTransDB("Driver");
		String message = "Data for data model H22_DM is changed " + System.nanoTime();
		push.invockPushNotification(message, "", "D", "", new ArrayList<String>(Arrays.asList("H22U1", "H22U2")), "H22_DM", "", "", "USER1", 0, "S", "2", user);

		try (Connection conn = DriverManager.getConnection(driverUrl(), "root", ""))
		{
			PreparedStatement msg = conn.prepareStatement("SELECT MSGID, FROMCODE, MSG_ORIGIN FROM NOTIFICATION_MSG WHERE MESSAGE = ?");
			msg.setString(1, message);
			ResultSet rs = msg.executeQuery();
			assertTrue(rs.next(), "message saved");
			long msgId = rs.getLong(1);
			assertEquals("USER1", rs.getString(2));
			assertEquals("D", rs.getString(3));
			assertFalse(rs.next());

			PreparedStatement log = conn.prepareStatement("SELECT TOCODE, DEVICE_ID__PUSH, NOTIFIC_TYPE, MSG_TEXT, STATUS, UUID FROM NOTIFICATION_LOG WHERE MSGID = ? AND DEVICE_ID__PUSH LIKE 'H22TOK%' ORDER BY DEVICE_ID__PUSH");
			log.setLong(1, msgId);
			ResultSet lrs = log.executeQuery();
			Set<String> logged = new HashSet<String>();
			Set<String> uuids = new HashSet<String>();
			while (lrs.next())
			{
				logged.add(lrs.getString(1) + ":" + lrs.getString(2));
				assertEquals("S", lrs.getString(3));
				assertEquals("H22_DM", lrs.getString(4));
				assertEquals(0, lrs.getInt(5));
				uuids.add(lrs.getString(6));
			}
			assertEquals(new HashSet<String>(Arrays.asList("H22U1:H22TOKA1", "H22U2:H22TOKA2", "H22U2:H22TOKI2")), logged);
			assertEquals(3, uuids.size(), "one uuid per device");

			Set<String> pushed = new HashSet<String>();
			for (String[] sent : PushGateway.received())
			{
				if (message.equals(sent[1]))
				{
					pushed.add(sent[0]);
				}
			}
			assertEquals(new HashSet<String>(Arrays.asList("H22TOKA1", "H22TOKA2", "H22TOKI2")), pushed);
		}
	}
}
