package ibase.ejb;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Telegram sender, the counterpart of E12SMSComp. The XML (Root with TOKEN_ID, CHAT_ID, SUBJECT,
 * BODY_TEXT and an optional ATTACH_TEXT) gives the bot token, the chat and the text; the subject
 * and the body (and the attachment text, when given) are sent as one text message: an HTTP POST of
 * the form fields chat_id and text to &lt;TELEGRAM_API_URL&gt;bot&lt;token&gt;/sendMessage, the
 * bot API address being the setting TELEGRAM_API_URL (system property, else the element of that
 * name in /IBASEHOME/ibase.xml). Answers "SEND_SUCCESS" when the API took the message, otherwise
 * "SEND_FAILED:" and the reason.
 */
public class E12TelegramComp
{
	/**
	 * The value must end with a slash, because "bot" is appended directly to it to build the
	 * method path.
	 */
	private static final String SETTING_NAME = "TELEGRAM_API_URL";

	public String sendTelegram(String xmlString, UserInfoBean userInfo) throws ITMException
	{
		String result = "";
		try
		{
			Document dom = E12GenericUtility.parseString(xmlString);
			String tokenId = getValue(dom, "TOKEN_ID");
			String chatId = getValue(dom, "CHAT_ID");
			String subject = getValue(dom, "SUBJECT");
			String bodyText = getValue(dom, "BODY_TEXT");
			String attachText = getValue(dom, "ATTACH_TEXT");
			// getValue gives "" for an absent element, never null, so one length test covers both
			// missing and blank. Both fields are checked before the setting is read, and no
			// request is made without them.
			if (tokenId.length() == 0 || chatId.length() == 0)
			{
				return "SEND_FAILED:no Telegram token or chat id";
			}
			String apiUrl = getApiUrl();
			if (apiUrl.length() == 0)
			{
				return "SEND_FAILED:" + SETTING_NAME + " is not set";
			}
			// With subject "A", body "B" and attachment "C", the text is "A\n\nB\n\nC". Without a
			// subject, the text starts with the body.
			StringBuffer text = new StringBuffer();
			if (subject.length() > 0)
			{
				text.append(subject).append("\n\n");
			}
			text.append(bodyText);
			if (attachText.length() > 0)
			{
				text.append("\n\n").append(attachText);
			}
			// Both fields are URL-encoded in UTF-8, so an '&' or '=' in the text cannot split the
			// form.
			String form = "chat_id=" + URLEncoder.encode(chatId, StandardCharsets.UTF_8)
					+ "&text=" + URLEncoder.encode(text.toString(), StandardCharsets.UTF_8);
			HttpRequest request = HttpRequest.newBuilder(URI.create(apiUrl + "bot" + tokenId + "/sendMessage"))
					.timeout(Duration.ofSeconds(30))
					.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
					.POST(HttpRequest.BodyPublishers.ofString(form, StandardCharsets.UTF_8))
					.build();
			HttpResponse<String> response = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build()
					.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
			BaseLogger.log("3", userInfo, null, "E12TelegramComp.sendTelegram chat:[" + chatId + "] status:[" + response.statusCode() + "]");
			// Only status 200 counts as taken. Any other status comes back as SEND_FAILED with the
			// code instead of throwing.
			if (response.statusCode() == 200)
			{
				result = "SEND_SUCCESS";
			}
			else
			{
				result = "SEND_FAILED:Telegram answered " + response.statusCode();
			}
		}
		catch (Exception e)
		{
			// Parse, network and timeout errors are rethrown rather than turned into SEND_FAILED
			// text.
			BaseLogger.log("0", userInfo, null, "Exception :E12TelegramComp :sendTelegram() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return result;
	}

	private String getValue(Document dom, String tagName)
	{
		NodeList nodes = dom.getElementsByTagName(tagName);
		return nodes.getLength() > 0 ? E12GenericUtility.checkNull(nodes.item(0).getTextContent()) : "";
	}

	private String getApiUrl()
	{
		return CommonConstants.getSetting(SETTING_NAME);
	}
}
