package ibase.webitm.notification.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.stubs.PushGateway;

/**
 * Each post of USER1 to the discussion group H22GRP (SocialComponentActionServlet, action Discussion)
 * is a push notice to the group's other members, H22U1 and H22U2: the message is saved
 * (NOTIFICATION_MSG, origin S, about the post) and logged once for each active device they
 * registered (NOTIFICATION_LOG, via NotificationEJB and E12NotificationLog), with the push id cut
 * at "SEPARATOR" and a uuid per device; inactive devices get nothing. The devices' app
 * (com.h29.gateway) has its push gateway set to the stand-in ibase.stubs.PushGateway
 * (setting/gateway-push-notification.json, PUSH_URL), which gets the push of each active device,
 * with its token and the message. The devices are seeded (USER_DEVICE, 150_notification.sql): no
 * request of the program registers a device. The servlet sends the notice in a thread of its own,
 * which may run after the request is over.
 */
public class PushNotificationTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
		// This port must be the one in PUSH_URL of setting/gateway-push-notification.json, or no
		// push is received.
		PushGateway.start(18095);
	}

	/** The database URL the program itself uses (setting/Driver.xml). */
	private static String driverUrl() throws Exception
	{
		// The + 11 skips "<DRIVERURL>", and &amp; becomes & again.
		String driverXml = new String(Files.readAllBytes(Paths.get("001_ibase/src/main/webapp/setting/Driver.xml")), "UTF-8");
		return driverXml.substring(driverXml.indexOf("<DRIVERURL>") + 11, driverXml.indexOf("</DRIVERURL>")).replace("&amp;", "&");
	}

	@Test
	void groupPostsArePushedToEachActiveDevice() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		// fifty posts in a row, each a notice of its own: the notice thread of a post may run after its request is over
		Map<String, String> posts = new LinkedHashMap<String, String>();
		for (int i = 1; i <= 50; i++)
		{
			// nanoTime makes each text unique, so pushes and NOTIFICATION_MSG rows of this post
			// are told apart from other posts and earlier runs by the text alone.
			String message = "H22 van " + i + " leaves at six " + System.nanoTime();
			String posted = IbaseServer.post(browser, "SocialComponentActionServlet", "action", "Discussion", "postData", message, "groupIdCollab", "H22GRP",
				"collabGroupsGroupDescr", "H22 field team", "attachments", "", "notificationMsg", "false", "postOwner", "USER1", "postOwnerName", "User One",
				"postDate", "2026-01-05");
			assertTrue(posted.contains("<status>Success</status><TranID>"), posted);
			// The TranID is the post's id, expected later as REF_ID of its saved message.
			posts.put(message, posted.substring(posted.indexOf("<TranID>") + 8, posted.indexOf("</TranID>")));
		}

		for (Map.Entry<String, String> post : posts.entrySet())
		{
			String message = post.getKey();
			Set<String> pushed = new HashSet<String>();
			// Polls every 100 ms, at most 100 times (about 10 s per post), until three devices
			// have the message. Each round rebuilds the set from all pushes received so far.
			for (int wait = 0; wait < 100 && pushed.size() < 3; wait++)
			{
				Thread.sleep(100);
				pushed.clear();
				for (String[] sent : PushGateway.received())
				{
					if (message.equals(sent[1]))
					{
						// sent[0] is the device token and sent[1] the message text.
						pushed.add(sent[0]);
					}
				}
			}
			// Exactly these three tokens must get the message: no more and no fewer.
			assertEquals(new HashSet<String>(Arrays.asList("H22TOKA1", "H22TOKA2", "H22TOKI2")), pushed, message);

			try (Connection conn = DriverManager.getConnection(driverUrl(), "root", ""))
			{
				PreparedStatement msg = conn.prepareStatement("SELECT MSGID, FROMCODE, MSG_ORIGIN, REF_ID FROM NOTIFICATION_MSG WHERE MESSAGE = ?");
				msg.setString(1, message);
				ResultSet rs = msg.executeQuery();
				assertTrue(rs.next(), "message saved");
				long msgId = rs.getLong(1);
				assertEquals("USER1", rs.getString(2));
				assertEquals("S", rs.getString(3));
				assertEquals(post.getValue(), rs.getString(4));
				// The unique text must have been saved once only.
				assertFalse(rs.next());

				PreparedStatement log = conn.prepareStatement("SELECT TOCODE, DEVICE_ID__PUSH, NOTIFIC_TYPE, MSG_TEXT, STATUS, UUID FROM NOTIFICATION_LOG WHERE MSGID = ?");
				log.setLong(1, msgId);
				ResultSet lrs = log.executeQuery();
				Set<String> logged = new HashSet<String>();
				Set<String> uuids = new HashSet<String>();
				while (lrs.next())
				{
					logged.add(lrs.getString(1) + ":" + lrs.getString(2));
					// Every log row has type N, the full message text and STATUS 0.
					assertEquals("N", lrs.getString(3));
					assertEquals(message, lrs.getString(4));
					assertEquals(0, lrs.getInt(5));
					uuids.add(lrs.getString(6));
				}
				// One row per device, keyed by member and push id.
				assertEquals(new HashSet<String>(Arrays.asList("H22U1:H22TOKA1", "H22U2:H22TOKA2", "H22U2:H22TOKI2")), logged);
				// Three distinct uuids show that no two devices share one.
				assertEquals(3, uuids.size(), "one uuid per device");
			}
		}
	}
}
