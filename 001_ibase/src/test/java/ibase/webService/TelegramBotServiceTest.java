/*
 * Walks the Telegram bot's REST calls in the order a bot uses them. It looks up a user by id and
 * by e-mail within an enterprise, including a sales person found by e-mail, and finds the
 * enterprise of a bot token. It then stores a chat id for the user, stores an OTP for that chat
 * and verifies it. The OTP calls depend on the chat id stored before them, so this order must be
 * kept.
 */
package ibase.webService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** The back end of the Telegram bot: find the user and the bot's enterprise, link the chat, check its OTP. */
public class TelegramBotServiceTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void linkChatWithOtp() throws Exception
	{
		HttpClient bot = IbaseServer.client();
		// The id is sent in lower case and the answer names USER1, so the lookup does not depend
		// on case.
		String user = RestHttp.get(bot, "telegrambot/getUsersDetails", "userId", "user1");
		assertTrue(user.contains("\"userCode\":\"USER1\"") && user.contains("\"userType\":\"U\"") && user.contains("\"email\":\"user1@example.com\""), user);
		String byEmail = RestHttp.get(bot, "telegrambot/getUsersDetailsByEmail", "emailId", "user2@example.com", "enterprise", "ENT01");
		assertTrue(byEmail.contains("\"userCode\":\"USER2\"") && byEmail.contains("\"isError\":\"N\"") && byEmail.contains("\"userName\":\"User Two\""), byEmail);
		// a sales person's e-mail (SALES_PERS.EMAIL_ADDR, 500_rest_auth.sql) names the sales person
		String salesPerson = RestHttp.get(bot, "telegrambot/getUsersDetailsByEmail", "emailId", "sp.emp0002@example.com", "enterprise", "ENT01");
		assertTrue(salesPerson.contains("\"userCode\":\"EMP0002\"") && salesPerson.contains("\"entity_type\":\"P\"") && salesPerson.contains("\"isError\":\"N\""), salesPerson);
		assertEquals("200 ENT01", RestHttp.get(bot, "telegrambot/getEnterprise", "botToken", "H23BOT"));
		// The current time in ms makes the chat id new on each run, so rows stored by an earlier
		// run are not met.
		String chat = "H23CHAT" + System.currentTimeMillis();
		assertEquals("200 {\"status\":\"Chat id Stored\"}", RestHttp.post(bot, "telegrambot/addUsersChatid", null, "userEmail", "user2@example.com", "chatId", chat,
			"userId", "USER2", "userType", "E", "botToken", "H23BOT", "enterprise", "ENT01", "entityType", "U", "entityCode", "USER2", "userName", "User Two"));
		assertEquals("200 {\"status\":\"OTP Stored\"}", RestHttp.post(bot, "telegrambot/addUserOtp", null, "chatId", chat, "otp", "4711", "enterprise", "ENT01"));
		// A wrong OTP is refused before the stored one, 4711, is accepted.
		assertEquals("200 {\"status\":\"OTP Not Verified\"}", RestHttp.get(bot, "telegrambot/verifyOtp", "chatId", chat, "otp", "1234", "enterprise", "ENT01"));
		assertEquals("200 {\"status\":\"OTP Verified\"}", RestHttp.get(bot, "telegrambot/verifyOtp", "chatId", chat, "otp", "4711", "enterprise", "ENT01"));
	}
}
