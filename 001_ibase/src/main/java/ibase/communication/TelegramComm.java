/*
 * Sends a Telegram Bot API message to one or more chats and reports the outcome as XML.
 * sendTelegramMessage first calls buildTelegramCommXML. That method resolves SEND_TO, COPY_TO and
 * BLIND_COPY into a de-duplicated comma list of chat ids, reads the bot token from the ENTERPRISE
 * table, fills <Detail1.x> placeholders in subject and body, and returns an intermediate <Root>
 * XML. sendTelegramMessage parses that XML and posts to sendDocument or sendMessage once per chat
 * id. It then returns a <ROOT> result whose status is "E" if any step failed and "S" otherwise.
 * The token is masked with maskToken before logging, and values placed into SQL text pass through
 * escapeSql.
 */
package ibase.communication;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Matcher;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Instances keep no per-send state; every value for a send lives in method locals, so separate
 * calls do not affect each other.
 */
public class TelegramComm {

	/**
	 * Shared parser used by buildTelegramCommXML, getChatId and getAddressValue.
	 * getFormatedMessageBody and sendTelegramMessage create their own local instances instead.
	 */
	E12GenericUtility genericUtility = new E12GenericUtility();

	/**
	 * Runs in two stages: build the intermediate XML, then send. buildTelegramCommXML is called
	 * before the try block, so its ITMException reaches the caller instead of producing an "E"
	 * result. Errors inside the loop are caught per recipient: they set isError and commErrorMsg,
	 * and the loop continues to the next chat id.
	 */
	public String sendTelegramMessage(UserInfoBean userInfo, String transDomStr, String commDomStr, String formatCode) throws IOException, InterruptedException, ITMException {

		String commXMLStr = buildTelegramCommXML(userInfo, transDomStr, commDomStr);
		BaseLogger.log("3", null, null, "commXMLStr: " + commDomStr);

		StringBuffer retString = new StringBuffer();
		boolean isError = false;

		retString.append("<ROOT>");
		retString.append("<COMMUNICATION_TYPE><![CDATA[Telegram]]></COMMUNICATION_TYPE>");

		// Reassigned for each recipient to the method URL that includes the token. The last value
		// is the one logged after each pass.
		String POST_URL = "https://api.telegram.org/";

		String chatId = "";
		String message = "";
		String document = "";
		String messageType = "";
		String telegramToken = "";
		ArrayList<String> chatID = new ArrayList<>();

		String commType = "Telegram";
		String commStatus = null;
		String commErrorMsg = null;
		// Incremented once per recipient in document mode, after that recipient's response body
		// has been read.
		int attachmentCount = 0;

		try {

			E12GenericUtility utility = new E12GenericUtility();
			Document dom = utility.parseString(commXMLStr);

			// getNodeValue returns "" for a missing element. ATTACH_TEXT is present only when
			// buildTelegramCommXML wrote an attachment path, so its absence later selects text
			// mode.
			telegramToken = getNodeValue(dom, "TOKEN_ID");
			message = getNodeValue(dom, "SUBJECT");
			chatId = getNodeValue(dom, "CHAT_ID");
			document = getNodeValue(dom, "ATTACH_TEXT");

			String bodyText = getNodeValue(dom, "BODY_TEXT");
			// textParam goes straight into the form body, so it must already be percent-encoded.
			String textParam = URLEncoder.encode(bodyText, "UTF-8");

			// Example: SUBJECT "Hi" and BODY_TEXT "a b" give textParam "Hi%0A%0Aa+b". The encoded
			// line feeds leave a blank line between subject and body. message keeps the same
			// "%0A%0A" as literal characters, and that literal text is what goes into the result
			// XML.
			if (message != null) {
				textParam = URLEncoder.encode(message, "UTF-8") + "%0A%0A" + textParam;
				message = message + "%0A%0A" + bodyText;
			} else {
				message = bodyText;
			}

			retString.append("<BODY_TEXT><![CDATA[" + message + "]]></BODY_TEXT>");

			// A value such as "111,222" becomes two recipients. A value without a comma, including
			// an empty one, becomes a list of one entry, so the loop still runs once.
			if (chatId.indexOf(",") == -1) {
				chatID.add(chatId);
			} else {
				String[] chatIDs = chatId.split(",");
				chatID = new ArrayList<>(Arrays.asList(chatIDs));
			}

			retString.append("<ATTACHMENT><![CDATA[" + document + "]]></ATTACHMENT>");

			messageType = "".equals(document) ? "text" : "document";

			for (String tChatId : chatID) {
				if (messageType.equalsIgnoreCase("document") && document != null) {
					POST_URL = "https://api.telegram.org/" + "bot" + telegramToken + "/" + "sendDocument";

					try {
						BaseLogger.log("3", null, null, "POST_URL= for sending Document [" + maskToken(POST_URL, telegramToken) + "]");
						BaseLogger.log("3", null, null,
								"POST_URL= for sending Document file path [" + document + "]");
						// Existence is only logged. A missing file fails at FileInputStream, and
						// the catch below records it as an error for this recipient.
						File file = new File(document); // Specify the file path

						if (file.exists()) {
							BaseLogger.log("3", null, null, "File exist to send");
						} else {
							BaseLogger.log("3", null, null, "File not exist to send");
						}

						BaseLogger.log("3", null, null, "Sending new code with boundary-------------");

						URL url = new URL(POST_URL);
						HttpURLConnection con = (HttpURLConnection) url.openConnection();
						con.setRequestMethod("POST");
						con.setRequestProperty("Content-Type",
								"multipart/form-data; boundary=--------------------------");

						// This string must match the boundary in the Content-Type header. Each
						// part starts with "--" plus the boundary, and the closing delimiter adds
						// a trailing "--".
						String boundary = "--------------------------";

						// Two parts are sent: chat_id as a plain field, then the file under the
						// field name "document", labelled application/pdf whatever its contents.
						String formData = "--" + boundary + "\r\n"
								+ "Content-Disposition: form-data; name=\"chat_id\"\r\n" + "\r\n" + tChatId + "\r\n"
								+ "--" + boundary + "\r\n"
								+ "Content-Disposition: form-data; name=\"document\"; filename=\"" + file.getName()
								+ "\"\r\n" + "Content-Type: application/pdf\r\n" + "\r\n";

						byte[] formDataBytes = formData.getBytes("UTF-8");

						// The array is sized from file.length() and filled by a single read call,
						// so the whole file is held in memory.
						byte[] fileBytes = new byte[(int) file.length()];
						FileInputStream fileInputStream = new FileInputStream(file);
						fileInputStream.read(fileBytes);
						fileInputStream.close();

						byte[] endBytes = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");

						// The body is laid out as header, then file bytes, then closing delimiter.
						// Example: a 150-byte header and a 1000-byte file put the file at offset
						// 150 and the end delimiter at offset 1150.
						byte[] requestBytes = new byte[formDataBytes.length + fileBytes.length + endBytes.length];
						System.arraycopy(formDataBytes, 0, requestBytes, 0, formDataBytes.length);
						System.arraycopy(fileBytes, 0, requestBytes, formDataBytes.length, fileBytes.length);
						System.arraycopy(endBytes, 0, requestBytes, formDataBytes.length + fileBytes.length,
								endBytes.length);

						con.setDoOutput(true);
						OutputStream outputStream = con.getOutputStream();
						outputStream.write(requestBytes);
						outputStream.flush();
						outputStream.close();

						// HttpURLConnection.getInputStream throws IOException for 4xx and 5xx
						// statuses. Those therefore land in the catch below with e.toString() as
						// the error message. The check against 200 only catches other statuses
						// that still return a body.
						int responseCode = con.getResponseCode();
						BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
						String inputLine;
						StringBuffer response = new StringBuffer();

						while ((inputLine = in.readLine()) != null) {
							response.append(inputLine);
						}
						in.close();
						attachmentCount++;
						BaseLogger.log("3", null, null,
								"file Send response=" + response.toString());

						if (responseCode != 200) {
							BaseLogger.log("3", null, null, "SendTelegram :: POST request not worked");
							isError = true;
							commErrorMsg = "Post Request Failed";
						}

					} catch (Exception e) {
						// Exception text can include the request URL, so the token is masked
						// before logging.
						BaseLogger.log("3", null, null, maskToken("SendTelegram :: POST request not worked" + e, telegramToken));
						isError = true;
						commErrorMsg = e.toString();
						e.printStackTrace();
						BaseLogger.log("3", null, null,
								maskToken("error in sending telegram==>" + e.getMessage(), telegramToken));
					}
				} else {

					// The token is embedded in the path as "bot" plus the token, followed by the
					// method name.
					POST_URL = "https://api.telegram.org/bot" + telegramToken + "/" + "sendMessage";
					// tChatId is inserted as is, while the text was percent-encoded earlier.
					String params = "chat_id=" + tChatId + "&text=" + textParam;

					BaseLogger.log("3", null, null, "POST_URL= for sending Text" + maskToken(POST_URL, telegramToken));
					try {
						URL url = new URL(POST_URL);
						HttpURLConnection con = (HttpURLConnection) url.openConnection();
						con.setRequestMethod("POST");
						con.setDoOutput(true);
						OutputStream os = con.getOutputStream();
						// getBytes uses the platform default charset. The encoded text part is
						// plain ASCII, so the charset matters only for the chat id.
						os.write(params.getBytes());
						os.flush();
						os.close();
						int responseCode = con.getResponseCode();

						BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
						String inputLine = "";
						StringBuffer response = new StringBuffer();

						while ((inputLine = in.readLine()) != null) {
							response.append(inputLine);
						}
						in.close();

						BaseLogger.log("3", null, null, "response from telegram" + response.toString());

						if (responseCode != 200) {
							BaseLogger.log("3", null, null, "SendTelegram :: POST request not worked");
							isError = true;
							commErrorMsg = "Post Request Failed";
						}

					} catch (Exception e) {
						isError = true;
						commErrorMsg = e.toString();
						e.printStackTrace();
						BaseLogger.log("3", null, null,
								maskToken("error in sending telegram==>" + e.getMessage(), telegramToken));
					}
				}
				BaseLogger.log("3", null, null, "SendTelegram :: POST URL :: " + maskToken(POST_URL, telegramToken));
			}

		} catch (Exception ex) {
			isError = true;
			commErrorMsg = ex.toString();

			BaseLogger.log("3", null, null, maskToken("SendTelegram Error::" + ex, telegramToken));
		}

		// One failing recipient is enough to mark the whole send "E", even if other recipients
		// succeeded.
		commStatus = isError ? "E" : "S";

		retString.append("<COMM_TYPE><![CDATA[" + commType + "]]></COMM_TYPE>");
		retString.append("<COMM_STATUS><![CDATA[" + commStatus + "]]></COMM_STATUS>");
		retString.append("<COMM_ERROR_MESSAGE><![CDATA[" + commErrorMsg + "]]></COMM_ERROR_MESSAGE>");
		// String.join with a single string returns it unchanged, so this is the comma-separated id
		// list from CHAT_ID.
		retString.append("<COMM_TO><![CDATA[" + String.join(",", chatId) + "]]></COMM_TO>");
		// Concatenating null writes the text "null" into this element and into the second
		// ATTACHMENT element below. The earlier ATTACHMENT element carries the file path.
		retString.append("<COMM_SUBJECT><![CDATA[" + null + "]]></COMM_SUBJECT>");
		retString.append("<COMM_BODY><![CDATA[" + message + "]]></COMM_BODY>");
		retString.append("<ATTACHMENT><![CDATA[" + null + "]]></ATTACHMENT>");
		retString.append("<ATTACHMENT_COUNT><![CDATA[" + attachmentCount + "]]></ATTACHMENT_COUNT>");

		retString.append("</ROOT>");

		BaseLogger.log("3", null, null, "SendTelegram: response String: " + maskToken(retString.toString(), telegramToken));

		return retString.toString();
	}

	/**
	 * Each recipient field is handled in one of two ways. A field containing "<" is treated as a
	 * placeholder list and resolved by getChatId. Otherwise it is a literal comma list with its
	 * spaces removed. Only an empty SEND_TO falls back to the login user's own chat id. Checked
	 * ITMExceptions are rethrown as they are, and any other exception is wrapped in one.
	 */
	private String buildTelegramCommXML(UserInfoBean userInfo, String tranDataStr, String commDataStr) throws ITMException {

		BaseLogger.log("3", userInfo, null, "Inside buildXMLString ---- ");
		BaseLogger.log("3", userInfo, null, "Inside buildXMLString ---- " + tranDataStr);
		BaseLogger.log("3", userInfo, null, "Inside buildXMLString ---- " + commDataStr);
		StringBuilder XMLString = new StringBuilder("<Root>");
		Document detailDom = null, commDataDom = null;

		try {
			BaseLogger.log("3", userInfo, null, "in E12TelegramCom buildXMLString");
			DBAccessEJB dbAccess = new DBAccessEJB();
			String chatId = "";

			detailDom = genericUtility.parseString(tranDataStr);
			commDataDom = genericUtility.parseString(commDataStr);

			String sendTo = getNodeValue(commDataDom, "SEND_TO");
			String copyTo = getNodeValue(commDataDom, "COPY_TO");
			String blindCopy = getNodeValue(commDataDom, "BLIND_COPY");
			String message = getNodeValue(commDataDom, "BODY_TEXT");
			String subject =getNodeValue(commDataDom, "SUBJECT");
			String attachText =getNodeValue(commDataDom, "ATTACH_TEXT");

			// Sendto and from Chat Id
			if (sendTo.contains("<")) {
				String sendToChatId = getChatId(sendTo, detailDom, userInfo, dbAccess);
				BaseLogger.log("3", userInfo, null, "from chatId  sendTo="+sendToChatId);
				chatId = sendToChatId;

			} else {
				// Split, list toString and the strip steps together remove every space. Example:
				// "a, b" splits to "a" and " b", prints as "[a,  b]" and ends as "a,b".
				sendTo = (Arrays.asList(sendTo.split(","))).toString().replace("[", "").replace("]", "").replace(" ", "");
				chatId = sendTo.length() > 0 ? sendTo : getChatIdFromUserCode(userInfo, dbAccess);
			}
			
			// Copy to chat Id
	       	if (copyTo.contains("<")) {
				String copyToChatId = getChatId(copyTo, detailDom, userInfo, dbAccess);
				BaseLogger.log("3", userInfo, null, "from chatId  copyTo="+copyToChatId);
				chatId = chatId + ","+ copyToChatId;

			} else {
				copyTo = (Arrays.asList(copyTo.split(","))).toString().replace("[", "").replace("]", "").replace(" ", "");
				// An empty COPY_TO leaves a trailing comma, such as "111,". The de-duplication
				// loop below drops the empty piece.
				chatId = chatId +","+ copyTo;
			}
	       	
			// blindCopy chat Id
	       	if (blindCopy.contains("<")) {
				String blindCopyChatId = getChatId(blindCopy, detailDom, userInfo, dbAccess);
				BaseLogger.log("3", userInfo, null, "from chatId  blindCopy="+blindCopyChatId);
				chatId = chatId +","+ blindCopyChatId;

			} else {
				blindCopy = (Arrays.asList(blindCopy.split(","))).toString().replace("[", "").replace("]", "").replace(" ", "");
				chatId = chatId +","+ blindCopy;
			}
	       	
			String chatIdArry[] = chatId.split(",");
			StringBuilder allChatId = new StringBuilder();

			// Keeps the first occurrence of each id in its original order and skips empty pieces.
			// Example: "111,,222,111" becomes "111,222".
			HashSet<String> set = new HashSet<>();

			//Setting Unique Chat_ID 
			for (String chId : chatIdArry) {

				if (chId.equals("")) {
					continue;
				} else {
					if (allChatId.length() == 0) {
						set.add(chId);
						allChatId.append(chId);
					} else {
						if (set.add(chId)) {
							allChatId.append("," + chId);

						}
					}
				}

			}
			chatId = allChatId.toString();
			BaseLogger.log("3", userInfo, null, "All Chat Id="+ chatId);

            E12GenericUtility genericUtility = new E12GenericUtility();
			String tblName = "ENTERPRISE";
			String botTokenID = "";
			String transDB = userInfo.getTransDB();
			String enterprise = userInfo.getEnterprise();


			// Reads BOT_ID from the user's enterprise row in the transaction database. The
			// enterprise code is quote-escaped because it is inlined into the WHERE text.
			botTokenID = dbAccess.getDBColumnValue(tblName, "BOT_ID",
					" ENTERPRISE = '" + escapeSql(enterprise) + "'", transDB);

			// Both body and subject may contain <Detail1.col> placeholders, which are filled from
			// the transaction XML.
			message = getFormatedMessageBody(message, detailDom);
			subject = getFormatedMessageBody(subject, detailDom);
			BaseLogger.log("3", userInfo, null,
					"sendTelegramMessage tokenId=[" + maskToken(botTokenID, botTokenID) + "]");
			BaseLogger.log("3", userInfo, null, "Got Telegram Chat Id=[" + chatId + "]");
			BaseLogger.log("3", userInfo, null, "Got Telegram Message =[" + message + "]");
			
			XMLString.append("<TOKEN_ID><![CDATA[" + botTokenID + "]]></TOKEN_ID>");
			XMLString.append("<CHAT_ID><![CDATA[" + chatId + "]]></CHAT_ID>");
			XMLString.append("<BODY_TEXT><![CDATA[" + E12GenericUtility.checkNull(message) + "]]></BODY_TEXT>");
			XMLString.append("<SUBJECT><![CDATA[" + E12GenericUtility.checkNull(subject) + "]]></SUBJECT>");

			// An ATTACH_TEXT value of "x", in any letter case, is left out. sendTelegramMessage
			// then reads "" and sends plain text.
			if (attachText != "" && !attachText.equalsIgnoreCase("x")) {
				XMLString.append("<ATTACH_TEXT><![CDATA[" + attachText + "]]></ATTACH_TEXT>");
			}
			XMLString.append("</Root>");

		} catch (ITMException itme) {
			BaseLogger.log("0", userInfo, null, "Exception :TransactionEmailTempltEJB :sendMail :==>");
			throw itme;

		} catch (Exception e) {
			
			BaseLogger.log("0", userInfo, null, "Exception :TransactionEmailTempltEJB :sendMail :==>" );
			throw new ITMException(e);
			
		}

		// The non-greedy pattern stops at the first closing tag, so only the token's content is
		// replaced in the log.
		BaseLogger.log("3", userInfo, null, "BuildXMLString() XMLString=["
				+ XMLString.toString().replaceAll("<TOKEN_ID>.*?</TOKEN_ID>", "<TOKEN_ID>****</TOKEN_ID>") + "]");
		return XMLString.toString();

	}

	/**
	 * getChatId(String sendToFlds, Document tranDom, UserInfoBean userInfo,
	 * DBAccessEJB dbAccess) throws ITMException
	 * 
	 * <p>
	 * Perform list of operations:
	 * <ul type="disc">
	 * <li>Fetching pk Flds from sendToFlds</li>
	 * <li>Fetching pk Flds Values</li>
	 * <li>Fetching Respective Chat Id From UserId</li>
	 * 
	 * </ul>
	 */
	private String getChatId(String sendToFlds, Document tranDom, UserInfoBean userInfo
			, DBAccessEJB dbAccess) throws ITMException {
		String userCodes = "";
		String chatId = "";
		NodeList detailNodeList = null;
		Node detailNode = null;
		Document detailDom = null;
		// Tokens are split on commas before parsing, so a single placeholder cannot itself contain
		// a comma.
		String[] userCodeFldArr = sendToFlds.split(",");
		String currentAddrFld = "", currentAddrVal = "", currentAddrFldFull = "";
		// findStr is 9 characters long. For "<Detail1.emp_code>", substring(9, index of the last
		// ">") yields "emp_code".
		String findStr = "<Detail1.", entityType="";
		try {

			// Only the first Detail1 element is used. It is serialized and re-parsed into its own
			// document so that getNodeValue searches within that detail alone.
			detailNodeList = tranDom.getElementsByTagName("Detail1");
			detailNode = detailNodeList.item(0);
			detailDom = genericUtility.parseString(genericUtility.serializeDom(detailNode));

			for (int pkCntr = 0; pkCntr < userCodeFldArr.length; pkCntr++) {
				currentAddrVal = "";
				currentAddrFldFull = userCodeFldArr[pkCntr];
				if (currentAddrFldFull.startsWith(findStr)) {
					currentAddrFld = currentAddrFldFull.substring(findStr.length(),
							currentAddrFldFull.lastIndexOf(">"));
					BaseLogger.log("3", userInfo, null, currentAddrFld);
					currentAddrVal = getNodeValue(detailDom, currentAddrFld);

				} else if (currentAddrFldFull.startsWith("{"))

				{
					entityType = "";
					// Braced and bracketed tokens need "(" as their second character. Example:
					// "{(E)emp_code}" gives entityType "E" and field "emp_code". Any other shape
					// leaves currentAddrVal as "", so the token is dropped.
					if (currentAddrFldFull.charAt(1) == '(') {
						entityType = currentAddrFldFull.substring((currentAddrFldFull.indexOf("(") + 1),
								currentAddrFldFull.indexOf(")"));
						currentAddrFld = currentAddrFldFull.substring(currentAddrFldFull.indexOf(")") + 1,
								currentAddrFldFull.indexOf("}"));
						BaseLogger.log("3", userInfo, null, "entityType=" + entityType);
						BaseLogger.log("3", userInfo, null, "currentAddrFld=" + currentAddrFld);
						currentAddrVal = getAddressValue(entityType, currentAddrFld, tranDom, userInfo);
						BaseLogger.log("3", userInfo, null, "currentAddrVal=" + currentAddrVal);
					}				
				}
				else if (currentAddrFldFull.startsWith("["))

				{
					entityType = "";
					if (currentAddrFldFull.charAt(1) == '(') {
						entityType = currentAddrFldFull.substring((currentAddrFldFull.indexOf("(") + 1),
								currentAddrFldFull.indexOf(")"));
						currentAddrFld = currentAddrFldFull.substring(currentAddrFldFull.indexOf(")") + 1,
								currentAddrFldFull.indexOf("]"));
						BaseLogger.log("3", userInfo, null, "entityType=" + entityType);
						BaseLogger.log("3", userInfo, null, "currentAddrFld=" + currentAddrFld);
						currentAddrVal = getAddressValue(entityType, currentAddrFld, tranDom, userInfo);
						BaseLogger.log("3", userInfo, null, "currentAddrVal=" + currentAddrVal);
					}				
				}
				
				else {
					// Tokens without a placeholder form are taken as literal user codes.
					currentAddrVal = currentAddrFldFull;
				}
				// Empty values are skipped. Each kept value ends with a comma, and split discards
				// the trailing empty piece.
				if (currentAddrVal != null && currentAddrVal.length() > 0) {
					userCodes = userCodes + currentAddrVal + ",";
				}
			}

			// getting respective Chat ID from UserCode
			String[] users = userCodes.split(",");
			for(int u=0;u<users.length;u++)
			{
				// Entries containing "@" are skipped. Every other entry is looked up as a USER_ID,
				// including chat ids already returned by getAddressValue. A user with no row adds
				// an empty entry, such as "111,", which the caller's de-duplication removes.
				if(!users[u].contains("@"))
				{
					String chid = E12GenericUtility.checkNull(dbAccess.getDBColumnValue("USER_ACC_CHANNEL", 
							"CHANNEL_UUID",
							"USER_ID='" + escapeSql(users[u]) + "' AND APP_ID='TLG_APPVIS'", userInfo.getTransDB()
						));
					
					if (chatId.equals("")) {
						chatId = chid;
					} else {
						chatId = chatId + "," + chid;

					}

				}
			}



			return chatId;

		} catch (Exception e) {
			throw new ITMException(e);
		}

	}

	/**
	 * Replaces each <Detail1.col> placeholder with the trimmed text of that element from the first
	 * Detail1 node. A missing element gives "", so the placeholder disappears. A null input is
	 * returned as null. Example: "Hi <Detail1.name>!" with name "Ann" becomes "Hi Ann!", and the
	 * search resumes at index 6.
	 */
	private String getFormatedMessageBody(String bodyTextData, Document tranDom)  throws ITMException
	{
		NodeList 				detailNodeList = null;
		Node 					detailNode = null;
		Document 				detailDom = null;
		String 					findStr = "<Detail1.",colFullName="",colName="",currColVal="";
		int 					currentIndex=0,nextSearchIndex=0;
		E12GenericUtility genericUtility = new E12GenericUtility();
		try {
			
			BaseLogger.log("3", null, null, "Telegram Message tranDome:"+ genericUtility.parseString (genericUtility.serializeDom(tranDom)));
			BaseLogger.log("3", null, null, "Telegram Message bodyTextData:"+ bodyTextData);
			BaseLogger.log("3", null, null, "Telegram Message findStr string:"+ findStr);
			
			detailNodeList = tranDom.getElementsByTagName("Detail1");
			
			if (bodyTextData != null)
			{
				detailNode = detailNodeList.item(0);
				detailDom = genericUtility.parseString(genericUtility.serializeDom(detailNode));
				BaseLogger.log("3", null, null, "detaildom: " + detailDom);
				while (bodyTextData.indexOf(findStr, nextSearchIndex) != -1) {
					BaseLogger.log("3", null, null, nextSearchIndex);
					currColVal = "";
					currentIndex = bodyTextData.indexOf(findStr, nextSearchIndex);
					
					String firstPart  = bodyTextData.substring(0,currentIndex);
					String lastPart = bodyTextData.substring(currentIndex,bodyTextData.length()); 
					// The placeholder ends at the first ">" after it starts, so its name must not
					// contain ">".
					colFullName = lastPart.substring(0,lastPart.indexOf(">")+1);
					
					BaseLogger.log("3", null, null, "Telegram Message colFullName:"+ colFullName);
					colName = colFullName.substring(findStr.length(),colFullName.lastIndexOf(">"));
					BaseLogger.log("3", null, null, "telegram Message colName:"+ colName);
					
					currColVal = getNodeValue(detailDom, colName);
					// Matcher.quoteReplacement keeps "$" and "\" in field values literal. Only the
					// first match in lastPart is replaced, which is the placeholder found at
					// currentIndex.
					bodyTextData = firstPart + lastPart.replaceFirst(colFullName, Matcher.quoteReplacement(currColVal.trim()));

					// Moves the search past the inserted value so that text taken from the data is
					// not scanned again for placeholders.
					nextSearchIndex = currentIndex+currColVal.length();
					BaseLogger.log("3", null, null, "bodyTextData for Telegram message=" + bodyTextData);
				}
			}
		} catch (Exception e) {
			BaseLogger.log("3", null, null, "Error in getFormatedMessageBody()="+e.getMessage());
			throw new ITMException(e);
		}
		BaseLogger.log("3", null, null, "getFormatedMessageBody bodyTextData:"+ bodyTextData);
		return bodyTextData;
	}

	/**
	 * Reads argName from the first Detail1 node and uses its text as the USER_ID in a chat-id
	 * lookup in USER_ACC_CHANNEL for the same app id used elsewhere in this class.
	 */
	private String getAddressValue(String entityType,String argName, Document tranDom, UserInfoBean userInfo)  throws ITMException
	{
		String chatId = "";
		NodeList detailNodeList = null;
		Node detailNode = null;
		Document detailDom = null;
									
		String whereFieldValue = "";
			
		DBAccessEJB dbAccess = new DBAccessEJB();
		try
		{
			detailNodeList = tranDom.getElementsByTagName("Detail1");
			detailNode = detailNodeList.item(0);
			detailDom = genericUtility.parseString(genericUtility.serializeDom(detailNode));
						
			BaseLogger.log("3", userInfo, null, "AgrName:"+argName);
			whereFieldValue = getNodeValue(detailDom, argName);
			BaseLogger.log("3", userInfo, null, "getAddressValue()whereFieldValue =["+ whereFieldValue);
			
			chatId = dbAccess.getDBColumnValue("USER_ACC_CHANNEL",
					"CHANNEL_UUID",
					"USER_ID='" + escapeSql(whereFieldValue) + "' AND APP_ID='TLG_APPVIS'",
					userInfo.getTransDB());
			
			BaseLogger.log("3", userInfo, null, "getAddressValue()chatId =["+ chatId);
			dbAccess= null;
			return chatId;
			
		}catch(Exception e)
		{
			BaseLogger.log("3", userInfo, null, "Error in getAddressValue()" + e.getMessage());
			throw new ITMException(e);
		}
		
	}

	/**
	 * Looks up the chat id of the logged-in user. Any error is logged and turned into "", so a
	 * missing chat id does not stop the build.
	 */
	private String getChatIdFromUserCode(UserInfoBean userInfo, DBAccessEJB dbAccess)  {
		String chatId = "";
		try {
			BaseLogger.log("3", null, null, "Inside TelegramComm getChatIdFromUserCode transDB ["+ userInfo.getTransDB() + "]");

			chatId = E12GenericUtility.checkNull(dbAccess.getDBColumnValue("USER_ACC_CHANNEL", 
						"CHANNEL_UUID",
						"USER_ID='" + escapeSql(userInfo.getLoginCode()) + "' AND APP_ID='TLG_APPVIS'", userInfo.getTransDB()
					));

		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "getChatIdFromUserCode() Error=[" + e.getMessage() + "]");
			return "";
			
		}
		
		return chatId;
		
	}

	/**
	 * Serializes a DOM without the XML declaration. Returns "" if the transform fails.
	 */
	private String domToString(Document dom) {
		String xmlStr = "";
		try {
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			StringWriter stringWriter = new StringWriter();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(dom), new StreamResult(stringWriter));
			xmlStr = stringWriter.toString();
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "domToString() Error=[" + e.getMessage() + "]");

		}
		BaseLogger.log("3", null, null, "domToString() xmlStr:" + xmlStr);

		return xmlStr;
	}

	/**
	 * Opens a JDBC connection to the user's transaction database through ConnDriver. Failures are
	 * wrapped in ITMException.
	 */
	private Connection getConnection(UserInfoBean userInfo) throws ITMException {
		ConnDriver connDriver = null;
		Connection conn = null;
		String transDB = userInfo.getTransDB();

		try {

			connDriver = new ConnDriver();
			if (userInfo != null) {
				transDB = userInfo.getTransDB();
			}
			conn = connDriver.getConnectDB(transDB);

			return conn;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ITMException(e);
		}

	}


	/**
	 * Returns the value of the first child of the first element with this tag name. A CDATA child
	 * yields its content, and an element child yields null under DOM rules. A missing element, a
	 * missing child or any exception gives "".
	 */
	private String getNodeValue(Document dom, String colName) {
		String retValue = "";
		try {
			if (dom.getElementsByTagName(colName).item(0) != null) {
				if (dom.getElementsByTagName(colName).item(0).getFirstChild() != null) {
					retValue = dom.getElementsByTagName(colName).item(0).getFirstChild().getNodeValue();
				}
			}
		} catch (Exception e) {
		}
		return retValue;

	}

	// Hides the bot token in text that goes to the log
	private String maskToken(String text, String token) {
		// A null or empty token returns the text unchanged. Replacing "" would insert "****"
		// between every character.
		if (text == null || token == null || token.isEmpty()) {
			return text;
		}
		return text.replace(token, "****");
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private String escapeSql(String value) {
		// Example: O'Neil becomes O''Neil. Null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

}
