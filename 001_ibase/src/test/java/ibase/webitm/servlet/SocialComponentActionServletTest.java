/*
 * Drives SocialComponentActionServlet over HTTP as USER1, one action per test, and checks its XML,
 * JSON or plain-text answers, now and then reading the database directly. All the tests share one
 * client, signed in once in start before any test runs, so every call through social carries that
 * sign-in. Several tests chain calls: a key cut out of one answer (circle, group or meeting
 * session) names the record in the next request. The tests expect rows with the keys they use but
 * never create, such as group H7GRP, posts H7P1 and H7P2, and user H7ONE with a message of its
 * own.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import ibase.IbaseServer;

/**
 * The social component (SocialEntEJB): reactions and comments on a post of group H7GRP, circles,
 * groups, the people picker, the personal space, message history and deleting a post; posts,
 * shares and messages are saved as transactions of object colab_post_gwt (table COLLAB_POSTS),
 * new groups as transactions of object collab_groups, meetings as session_plan and sess_invites,
 * calendar events as soc_calendar; messages by mail go to this machine's SMTP port, where the test
 * runs a mail server.
 */
public class SocialComponentActionServletTest
{
	/**
	 * Shared by every test in the class and set once in start, so it holds USER1's sign-in;
	 * messageHistory uses a second client rather than signing this one in as someone else.
	 */
	static HttpClient browser;

	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
		browser = IbaseServer.client();
		// Sign-in answers the plain text true; if it fails, start fails and none of the tests that
		// rely on this session run.
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
	}

	/**
	 * Sends alternating parameter names and values to SocialComponentActionServlet on the shared
	 * client and returns the answer body as IbaseServer.post gives it.
	 */
	static String social(String... params) throws Exception
	{
		return IbaseServer.post(browser, "SocialComponentActionServlet", params);
	}

	@Test
	void discussionPost() throws Exception
	{
		// attachments is sent empty rather than left out; a saved post answers status Success
		// followed by the TranID of the new record, and only that prefix is checked.
		String posted = social("action", "Discussion", "postData", "H7 new price list is out", "groupIdCollab", "H7GRP", "collabGroupsGroupDescr", "H7 sales team",
			"attachments", "", "notificationMsg", "false", "postOwner", "USER1", "postOwnerName", "User One", "postDate", "2026-01-05");
		// The answer itself is passed as the failure message, so a failed check prints what the
		// servlet sent back; the other assertions do the same.
		assertTrue(posted.contains("<status>Success</status><TranID>"), posted);
	}

	@Test
	void shareToGroups() throws Exception
	{
		// groupSet is a bracketed list of description~id entries, here one group H7 sales team
		// with id H7GRP_G, and noOfAttachment 0 matches the empty attachment, document and file
		// lists.
		String shared = social("action", "Share", "groupSet", "[H7 sales team~H7GRP_G]", "postData", "H7 shared price list", "DocDescription", "price list",
			"postOwnerName", "User One", "attachments", "", "DocIds", "", "fileNameList", "", "docTypeAttach", "", "fileTypeAttach", "",
			"postOwner", "USER1", "postDate", "2026-01-05", "noOfAttachment", "0", "SHARE_SOURCE", "DOC", "Menu", "Share");
		assertTrue(shared.contains("<status>Success</status><TranID>"), shared);
	}

	@Test
	void messageNotification() throws Exception
	{
		// A message (postType M) with no group: the answer is JSON that gives the text as dec and
		// lists the receiver, with the employee code EMP0002 resolved to user User Two.
		String sent = social("action", "SEND_NOTIFICATION", "postData", "H7 call me back", "groupIdCollab", "", "collabGroupsGroupDescr", "",
			"userId", "EMP0002", "postType", "M");
		assertTrue(sent.contains("\"dec\":\"H7 call me back\"") && sent.contains("\"receivers\":[{\"userName\":\"User Two\",\"userId\":\"EMP0002\"}]"), sent);
		// The sender's own message list then holds the text under POST_DESCR.
		String messages = social("action", "GET_MESSAGES", "USER_ID", "USER1");
		assertTrue(messages.contains("\"POST_DESCR\":\"H7 call me back\""), messages);
	}

	@Test
	void reactions() throws Exception
	{
		// USER1 picks reaction 1 on post H7P1; the answer is JSON keyed by reaction id, with the
		// users who chose each one.
		String liked = social("action", "REACTION", "POST_ID", "H7P1", "REACTION_ID", "1");
		assertTrue(liked.startsWith("{\"1\":{\"usersList\":[{") && liked.contains("\"userId\":\"USER1\""), liked);
		// Reading the reactions back must give exactly the same text, so the answer to REACTION is
		// the full current reaction data of the post.
		assertEquals(liked, social("action", "GET_REACTIONS_DATA", "POST_ID", "H7P1"));
		// Moving USER1 from reaction 1 to reaction 3 leaves reaction 1 with count 0 and lists the
		// user under 3.
		String changed = social("action", "Update_ReactionData", "POST_ID", "H7P1", "PREV_REACTION_ID", "1", "NEW_REACTION_ID", "3");
		assertTrue(changed.contains("\"1\":{\"count\":0}") && changed.contains("\"3\":{\"usersList\":[{"), changed);
	}

	@Test
	void comments() throws Exception
	{
		// REF_SER and REF_ID tie the comment to post H7P1; the answer wraps the comment's JSON in
		// a CDATA Description, with the text as TX.
		String made = social("action", "MAKE_COMMENT", "OBJ_NAME", "collab_posts", "REF_SER", "H7CMT", "REF_ID", "H7P1", "COMMENT_TEXT", "Agreed, H7");
		assertTrue(made.startsWith("<Root><Description><![CDATA[{") && made.contains("\"TX\":\"Agreed, H7\""), made);
		// START and END bound the page of comments that is fetched; each listed entry carries the
		// text as TX and the commenter's name as ON.
		String listed = social("action", "GET_COMMENTS", "REF_SER", "H7CMT", "REF_ID", "H7P1", "START", "0", "END", "10", "IS_TOP_LEVEL", "true");
		assertTrue(listed.contains("\"TX\":\"Agreed, H7\"") && listed.contains("\"ON\":\"User One\""), listed);
	}

	@Test
	void circles() throws Exception
	{
		// Circle details travel as XML, and each entity is code~type, here USER2 of type U.
		String added = social("action", "ADD_CIRCLE", "OBJ_NAME", "circle", "ACCEPT_OPT", "Yes", "randomStr", "1", "CIRCLE_DETAILS",
			"<Root><circle_name>H7 Friends</circle_name><circle_descr>friends</circle_descr><doc_id></doc_id><circle_type>U</circle_type>"
			+ "<accept_opt>Yes</accept_opt><add_entities><entity>USER2~U</entity></add_entities></Root>");
		assertTrue(added.contains("<CircleName><![CDATA[H7 Friends]]></CircleName>"), added);
		// 19 is the length of <CircleId><![CDATA[, so the cut starts just after that marker and
		// stops at ]]></CircleId>; if either marker is missing, indexOf gives -1 and substring
		// throws.
		String circleId = added.substring(added.indexOf("<CircleId><![CDATA[") + 19, added.indexOf("]]></CircleId>"));
		String circle = social("action", "GET_CIRCLE", "CIRCLE_ID", circleId, "CIRCLE_TYPE", "U");
		assertTrue(circle.contains("\"CIRCLE_NAME\":\"H7 Friends\"") && circle.contains("\"MEMBER_ID\":\"USER2\""), circle);

		// One request renames the circle, adds H7ONE and removes USER2; its answer is not checked,
		// and the result is read back through GET_CIRCLE_ENTITY.
		social("action", "UPDATE_CIRCLE", "ACCEPT_OPT", "Yes", "CIRCLE_ID", circleId, "CIRCLE_NAME", "H7 Friends", "randomStr", "1", "CIRCLE_DETAILS",
			"<Root><circle_id>" + circleId + "</circle_id><circle_columns><circle_name>H7 Close friends</circle_name></circle_columns>"
			+ "<add_entities><entity>H7ONE~U</entity></add_entities><delete_entities><entity>USER2~U</entity></delete_entities></Root>");
		String members = social("action", "GET_CIRCLE_ENTITY", "CIRCLE_ID", circleId);
		// The USER2 check covers the whole answer, not only MEMBER_ID, so any trace of the removed
		// member fails the test.
		assertTrue(members.contains("\"MEMBER_ID\":\"H7ONE\"") && !members.contains("USER2"), members);
	}

	@Test
	void createGroup() throws Exception
	{
		// Group entities here have three ~ separated parts (1~USER2~U), where circles use two; the
		// settings after add_entities go as single letters.
		String created = social("action", "CREATE_GROUP", "randomStr", "1", "GROUP_DETAILS", "<Root><group_columns><group_name>H7 new group</group_name>"
			+ "<group_descr>H7 launch team</group_descr><doc_id></doc_id></group_columns><add_entities><entity>1~USER2~U</entity></add_entities>"
			+ "<moderator>USER1</moderator><approval>N</approval><allow_post>A</allow_post><attachment>N</attachment><download>N</download>"
			+ "<acceptance>Y</acceptance><group_stat>Y</group_stat><entityType>U</entityType></Root>");
		assertTrue(created.contains("<status>Success</status><TranID>"), created);
		// 8 is the length of <TranID>, so the group key is the text between <TranID> and
		// </TranID>.
		String groupId = created.substring(created.indexOf("<TranID>") + 8, created.indexOf("</TranID>"));
		String members = social("action", "GET_GROUP_ENTITY", "GROUP_ID", groupId);
		assertTrue(members.contains("\"MEMBER_ID\":\"USER2\""), members);
	}

	@Test
	void groups() throws Exception
	{
		// This updates the seeded group H7GRP itself and adds USER2; its answer is ignored and the
		// members are checked next.
		social("action", "UPDATE_GROUP", "GROUP_ID", "H7GRP", "GRP_NAME", "H7 sales team", "ACCEPT_OPT", "Yes", "randomStr", "1", "GROUP_DETAILS",
			"<Root><GROUP_ID>H7GRP</GROUP_ID><GROUP_COLUMNS><GROUP_DESCR>H7 sales and service</GROUP_DESCR></GROUP_COLUMNS>"
			+ "<add_entities><entity>USER2~U</entity></add_entities></Root>");
		String members = social("action", "GET_GROUP_ENTITY", "GROUP_ID", "H7GRP");
		// USER1 must still be listed next to USER2, so the update adds members without replacing
		// the ones already there.
		assertTrue(members.contains("\"MEMBER_ID\":\"USER1\"") && members.contains("\"MEMBER_ID\":\"USER2\""), members);
	}

	@Test
	void peoplePicker() throws Exception
	{
		// The answer is XML with each user as a UserCode element carrying the code as id and the
		// name as CDATA, and each group as a GroupId element.
		String found = social("action", "SEARCH_IN_UCG", "filter", "UCG", "Menu", "Share");
		assertTrue(found.contains("<UserCode id=\"USER2\"><![CDATA[User Two]]></UserCode>") && found.contains("<GroupId id=\"H7GRP\">"), found);
	}

	@Test
	void mySpace() throws Exception
	{
		// This first answer is ignored because it depends on whether the space was already there
		// before the call; after it the space exists.
		social("action", "MY_SPACE", "USER_ID", "H7ONE");
		// the space exists now
		assertEquals("1", social("action", "MY_SPACE", "USER_ID", "H7ONE"));
	}

	@Test
	void messageHistory() throws Exception
	{
		HttpClient sender = IbaseServer.client();
		assertEquals("true", IbaseServer.post(sender, "AuthenticateServlet", "USER", "H7ONE", "PASSWORD", "pass1"));
		// A client signed in as H7ONE sees its own message in the list.
		String messages = IbaseServer.post(sender, "SocialComponentActionServlet", "action", "GET_MESSAGES", "USER_ID", "H7ONE");
		assertTrue(messages.contains("\"POST_DESCR\":\"H7 see you at the meeting\""), messages);
		// another user's messages are not shown
		messages = social("action", "GET_MESSAGES", "USER_ID", "H7ONE");
		assertFalse(messages.contains("H7 see you at the meeting"), messages);
	}

	@Test
	void scheduleMeeting() throws Exception
	{
		// the session is saved, then its invitees (the organiser and a guest) with the session's key
		String invited = social("action", "SESS_MEETING", "randomStr", "7", "MEETING_INFO", "{\"descr\":\"H7 review\",\"sessionType\":\"V\",\"security\":\"P\","
			+ "\"sessionState\":\"S\",\"sessionTime\":\"N\",\"meetingDate\":\"1767600000000\",\"metEndTime\":\"1767603600000\",\"currentStatus\":\"A\","
			+ "\"statusDate\":\"1767600000000\",\"participant\":[{\"ptId\":\"USER1\",\"ptRole\":\"H\"},{\"ptId\":\"USER2\",\"ptRole\":\"P\"}]}");
		// The TranID must read digits followed by :2, matching the two participants sent; (?s)
		// lets .* cross the line breaks of the XML answer.
		assertTrue(invited.contains("<status>Success</status>") && invited.matches("(?s).*<TranID>\\d+:2</TranID>.*"), invited);
		// Keeps only the digits before :2, which are the key of the saved session.
		String sessId = invited.replaceAll("(?s).*<TranID>(\\d+):2</TranID>.*", "$1");
		// Reads the invitees straight from the database; GROUP_CONCAT with ORDER BY LINE_NO joins
		// them in line order, so USER1,USER2 also shows that the organiser is on the first line.
		try (Connection conn = DriverManager.getConnection(BackgroundJobsTest.driverUrl(), "root", "");
			PreparedStatement pstmt = conn.prepareStatement("SELECT GROUP_CONCAT(USER_ID ORDER BY LINE_NO) FROM SESS_INVITES WHERE SESS_ID = ?"))
		{
			pstmt.setString(1, sessId);
			ResultSet rs = pstmt.executeQuery();
			assertTrue(rs.next());
			assertEquals("USER1,USER2", rs.getString(1), invited);
		}
	}

	@Test
	void deletePost() throws Exception
	{
		// DELETE_POST answers the plain word Success, not the XML status that saves give.
		assertEquals("Success", social("action", "DELETE_POST", "POST_ID", "H7P2"));
	}

	@Test
	void mailMessage() throws Exception
	{
		GreenMail mailServer = new GreenMail(new ServerSetup(ServerSetup.PORT_SMTP, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mailServer.start();
		try
		{
			// The Message action answers S after handing the mail on; mailCC is sent empty.
			assertEquals("S", social("action", "Message", "mailTo", "user2@example.com", "mailCC", "", "mailBody", "H28 see the new price list"));
			// Waits up to 5000 ms for one message to arrive, since sending may finish after the
			// servlet has answered.
			assertTrue(mailServer.waitForIncomingEmail(5000, 1));
			// The body of the first received message must hold the text sent as mailBody.
			assertTrue(GreenMailUtil.getBody(mailServer.getReceivedMessages()[0]).contains("H28 see the new price list"));
		}
		finally
		{
			// Stopped in finally so the SMTP port is freed even when a check fails.
			mailServer.stop();
		}
	}

	@Test
	void calendarEvent() throws Exception
	{
		// the event is posted to the group, then saved as a calendar entry
		String saved = social("action", "Calender", "postData", "H28 quarterly review", "groupIdCollab", "H7GRP", "collabGroupsGroupDescr", "H7 sales team",
			"attachments", "", "userId", "USER1", "eventStartDate", "05/01/2026", "eventEndDate", "05/01/2026", "eventStartTime", "10:00",
			"eventEndTime", "11:00", "eventType", "M");
		// Only the Success status and TranID of the final answer are checked; the calendar row is
		// not read back.
		assertTrue(saved.contains("<status>Success</status><TranID>"), saved);
	}

	/**
	 * refid carries the name of the parameter, toList, that holds the employee codes; the answer
	 * lists EMP0001 before EMP0002 although they were sent the other way round, and the check
	 * compares the exact text.
	 */
	@Test
	void notifyUsers() throws Exception
	{
		// USER1 is no administrator (SFAPARM), so the names of the listed employees are answered
		assertEquals("{\"details\":[{\"spName\":\"User One\",\"spCode\":\"EMP0001\"},{\"spName\":\"User Two\",\"spCode\":\"EMP0002\"}]}",
			social("action", "GET_NOTIFY_USERS", "refid", "toList", "toList", "EMP0002,EMP0001"));
	}
}
