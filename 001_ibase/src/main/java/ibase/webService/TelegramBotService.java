/*
 * Serves a Telegram bot's HTTP endpoints under /telegrambot: finding a person by id, phone or
 * email across several master tables, mapping a bot token to an enterprise, storing a chat id with
 * the person's details, and storing and checking a one-time code per chat. The lookup endpoints
 * call the private query helpers, which build SQL from table and column names, bind the one search
 * value to every placeholder and pad their result lists so callers can index them without size
 * checks. The write endpoints first call isRecordExists on their own connection, then update or
 * insert. verifyOtp succeeds only for a chat id and code pair that addUserOtp stored earlier in
 * the same enterprise database.
 */
package ibase.webService;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * Holds no fields, so every request works only on its own parameters and the connections it opens.
 * Each endpoint builds a status 200 response and reports failures through the body or the log, not
 * the status code.
 */
@Path("/telegrambot")
public class TelegramBotService {

	/*
	 * This method returns the email id, user code and user type for a user found
	 * by the passed user id or mobile number.
	 * 
	 */
	@GET
	@Path("/getUsersDetails")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getUsersDetails(@QueryParam("userId") String userId) {
		BaseLogger.log("3", null, null, "[TelegarmBotService] : getUserEmail :userId: " + userId);
		String email = null;
		String userCode = null;
		String userType = null;

		// Holds the helper's flat result: email at index 0 and code at index 1, or two empty
		// strings when no row matched, so the get(0) and get(1) calls below stay in range.
		ArrayList<String> usersDeatils = new ArrayList<String>();
		JSONObject resultJson = new JSONObject();
		try {
			userId = userId.trim();
			if (userId == null || userId.length() == 0) {
				email = null;
			} else {
				// Tables are tried in a fixed order: users, supplier, customer, sales person,
				// transporter, employee. Each later block runs only while the email is still null
				// or empty, so the first table whose match yields an email wins. The id is
				// compared with CODE or MOBILE_NO here, and with the code column or the three
				// phone columns in the other tables.
				usersDeatils = getUsersDetails("Users", "email_id", "CODE", "MOBILE_NO", userId);
				email = usersDeatils.get(0);
				userCode = usersDeatils.get(1);
				// The type letter is set before it is known whether a row matched; after a miss it
				// is overwritten by the next table or cleared at the end.
				userType = "U";
				BaseLogger.log("3", null, null, "[TelegarmBotService] : getUserEmail :-- called from users table");

				if (email == null || email.equals("") || email.length() == 0) { // supplier
					usersDeatils = getUsersDetails("SUPPLIER", "EMAIL_ADDR", "SUPP_CODE", "TELE1,TELE2,TELE3", userId);
					email = usersDeatils.get(0);
					userCode = usersDeatils.get(1);
					userType = "S";
					BaseLogger.log("3", null, null, "[TelegarmBotService] : getUserEmail :-- alled from SUPPLIER table");
				}

				if (email == null || email.equals("") || email.length() == 0) { // customer
					usersDeatils = getUsersDetails("CUSTOMER", "EMAIL_ADDR", "CUST_CODE", "TELE1,TELE2,TELE3", userId);
					email = usersDeatils.get(0);
					userCode = usersDeatils.get(1);
					userType = "C";
					BaseLogger.log("3", null, null,
							"[TelegarmBotService] : getUserEmail :-- called from CUSTOMER table");
				}

				if (email == null || email.equals("") || email.length() == 0) { // sales person
					usersDeatils = getUsersDetails("SALES_PERS", "EMAIL_ADDR", "SALES_PERS", "TELE1,TELE2,TELE3",
							userId);
					email = usersDeatils.get(0);
					userCode = usersDeatils.get(1);
					userType = "P";
					BaseLogger.log("3", null, null,
							"[TelegarmBotService] : getUserEmail :-- called from SALES_PERS table");
				}

				if (email == null || email.equals("") || email.length() == 0) { // Transporter
					usersDeatils = getUsersDetails("TRANSPORTER", "EMAIL_ADDR", "TRAN_CODE", "TELE1,TELE2,TELE3",
							userId);
					email = usersDeatils.get(0);
					userCode = usersDeatils.get(1);
					userType = "T";
					BaseLogger.log("3", null, null,
							"[TelegarmBotService] : getUserEmail :-- called from TRANSPORTER table");
				}

				if (email == null || email.equals("") || email.length() == 0) { // employee
					usersDeatils = getUsersDetails("EMPLOYEE", "EMAIL_ID_OFF", "EMP_CODE",
							"CUR_TELE1,CUR_TELE2,CUR_TELE3", userId);
					email = usersDeatils.get(0);
					userCode = usersDeatils.get(1);
					userType = "E";
					BaseLogger.log("3", null, null,
							"[TelegarmBotService] : getUserEmail :-- called from EMPLOYEE table");
				}

				BaseLogger.log("3", null, null, "[TelegarmBotService] : getUserEmail :-email- " + email);
				BaseLogger.log("3", null, null, "[TelegarmBotService] : getUserEmail :-userType- " + userCode);
				BaseLogger.log("3", null, null, "[TelegarmBotService] : getUserEmail :-userType- " + userType);
			}
			// Email is "" here only when the last table tried returned no row, so the code and
			// type from that attempt are dropped too. Example: no match anywhere gives email "",
			// userCode "" and userType "E", and all three become null.
			if (email != null && email.length() == 0) {
				email = null;
				userCode = null;
				userType = null;
			}
			// A null email becomes the text "not found". org.json drops a key put with a null
			// value, so such a reply may carry only the email key.
			email = (email != null) ? email : "not found";
			resultJson.put("email", email);
			resultJson.put("userCode", userCode);
			resultJson.put("userType", userType);
		} catch (Exception ex) {
			BaseLogger.log("3", null, null, "[TelegarmBotService] : getUserEmail :Exception:" + ex);
		}
		return Response.status(200).entity(resultJson.toString()).build();
	}

	@GET
	@Path("/getUsersDetailsByEmail")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getUsersDetailsByEmail(@QueryParam("emailId") String email,
			@QueryParam("enterprise") String enterprise) {
		BaseLogger.log("3", null, null, "[TelegarmBotService] : getUsersDetailsByEmail :email: " + email);

		String userType = "";
		String userName = "";
		String message = "";
		String emailId = "";
		String userCode = "";
		String entity_type = "";
		String entity_code = "";
		String isError = "";

		// Helper result: code, type and name at indexes 0 to 2 for the first matching row, or
		// three empty strings when nothing matched.
		List<String> userDetail = new ArrayList<String>();
		JSONObject resultJson = new JSONObject();
		try {
			email = email.trim();
			if (email == null || email.length() == 0) {

			} else {

				BaseLogger.log("3", null, null, "[TelegarmBotService] : Find email in USERS");
				// The search order here is USERS, CUSTOMER, SUPPLIER, then SALES_PERS, which
				// differs from the id lookup. The email value is compared with the table's email
				// column and also with its phone columns.
				userDetail = getUserDetailsByMail("USERS", "CODE", "USER_TYPE", "NAME", "EMAIL_ID", "MOBILE_NO", email,
						enterprise);
				// An empty code means no row matched. The next table is tried only while
				// entity_code stays empty.
				entity_code = userDetail.get(0);
				if (!(entity_code.equals(""))) {
					userType = userDetail.get(1);
					userName = userDetail.get(2);
					message = "";
					emailId = email;
					userCode = userDetail.get(0);
					entity_type = "U";
					entity_code = userDetail.get(0);
					isError = "N";
				}

				if ((entity_code.equals(""))) {
					BaseLogger.log("3", null, null, "[TelegarmBotService] : Find email in CUSTOMER");
					userDetail = getUserDetailsByMail("CUSTOMER", "CUST_CODE", "CUST_TYPE", "CUST_NAME", "EMAIL_ADDR",
							"TELE1,TELE2,TELE3", email, enterprise);
					entity_code = userDetail.get(0);
					if (!(entity_code.equals(""))) {
						userType = userDetail.get(1);
						userName = userDetail.get(2);
						message = "";
						emailId = email;
						userCode = userDetail.get(0);
						entity_type = "C";
						entity_code = userDetail.get(0);
						isError = "N";
					}
				}

				if ((entity_code.equals(""))) {
					BaseLogger.log("3", null, null, "[TelegarmBotService] : Find email in SUPPLIER");
					userDetail = getUserDetailsByMail("SUPPLIER", "SUPP_CODE", "SUPP_TYPE", "SUPP_NAME", "EMAIL_ADDR",
							"TELE1,TELE2,TELE3", email, enterprise);
					entity_code = userDetail.get(0);
					if (!(entity_code.equals(""))) {
						userType = userDetail.get(1);
						userName = userDetail.get(2);
						message = "";
						emailId = email;
						userCode = userDetail.get(0);
						entity_type = "S";
						entity_code = userDetail.get(0);
						isError = "N";
					}
				}
				if ((entity_code.equals(""))) {
					BaseLogger.log("3", null, null, "[TelegarmBotService] : Find email in SALES_PERS");
					userDetail = getUserDetailsByMail("SALES_PERS", "SALES_PERS", "SP_TYPE", "SP_NAME", "EMAIL_ADDR",
							"TELE1,TELE2,TELE3", email, enterprise);
					entity_code = userDetail.get(0);
					if (!(entity_code.equals(""))) {
						userType = userDetail.get(1);
						userName = userDetail.get(2);
						message = "";
						emailId = email;
						userCode = userDetail.get(0);
						entity_type = "P";
						entity_code = userDetail.get(0);
						isError = "N";
					}
				}
				// After all four tables miss, every field is reset and isError becomes Y. A blank
				// email skips the whole search, so isError and message then stay empty strings
				// rather than Y and Not Found.
				if ((entity_code.equals(""))) {
					userType = "";
					userName = "";
					message = "Not Found";
					emailId = "";
					userCode = "";
					entity_type = "";
					entity_code = "";
					isError = "Y";
				}

			}
			BaseLogger.log("3", null, null,
					"[TelegarmBotService] : getUserEmail :-entity_code- " + entity_code);
			BaseLogger.log("3", null, null, "[TelegarmBotService] : getUserEmail :-userType- "
					+ userType);
			
			BaseLogger.log("3", null, null, "[TelegarmBotService] : getUserEmail :-emailId- "
					+ emailId);
			
			BaseLogger.log("3", null, null, "[TelegarmBotService] : getUserEmail :-isError- "
					+ isError);
			
			BaseLogger.log("3", null, null, "[TelegarmBotService] : getUserEmail :-message- "
					+ message);
			
			BaseLogger.log("3", null, null, "[TelegarmBotService] : getUserEmail :-userName- "
					+ userName);
			
			BaseLogger.log("3", null, null, "[TelegarmBotService] : getUserEmail :-userCode- "
					+ userCode);

			BaseLogger.log("3", null, null, "[TelegarmBotService] : getUserEmail :-userCode- "
					+ userCode);

			resultJson.put("userType", userType);
			resultJson.put("message", message);
			// The reply echoes the trimmed request email rather than emailId, so the email key is
			// filled even when no table matched.
			resultJson.put("email", email);
			resultJson.put("userCode", userCode);
			resultJson.put("entity_type", entity_type);
			resultJson.put("entity_code", entity_code);
			resultJson.put("isError", isError);
			resultJson.put("userName", userName);
			

		} catch (Exception e) {
			BaseLogger.log("3", null, null,
					"[TelegarmBotService] : getUsersDetailsByEmail :Exception:" + e);
		}

		return Response.status(200).entity(resultJson.toString()).build();
	}

	@GET
	@Path("/getEnterprise")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getEnterprise(@QueryParam("botToken") String botToken) {
		// The enterprise text is sent as the body as it is, not wrapped in a JSON object.
		return Response.status(200).entity(getEnterpriseByBot(botToken)).build();
	}

	/**
	 * Looks up the enterprise whose BOT_ID equals the token, using the connection keyed COMVIS. If
	 * several rows match, the loop keeps the last one read. No row, or any exception, yields the
	 * empty string.
	 */
	public String getEnterpriseByBot(String botToken) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String enterprise = "";
		try {
			String sql = null;
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB("COMVIS");
			sql = "SELECT ENTERPRISE FROM ENTERPRISE WHERE BOT_ID=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, botToken);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				enterprise = rs.getString("ENTERPRISE");
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
			if (conn != null) {
				conn.close();
				conn = null;
			}
			connDriver = null;
		} catch (Exception ex) {
			return enterprise;
		}
		return enterprise;
	}

	/*
	 * This method stores the chat id together with the user details, updating the
	 * existing record for the chat id if there is one.
	 * 
	 */
	@POST
	@Path("/addUsersChatid")
	@Produces(MediaType.APPLICATION_JSON)
	public Response addUsersChatid(@FormParam("userEmail") String userEmail, @FormParam("chatId") String chatId,
			@FormParam("userId") String userId, @FormParam("userType") String userType,
			@FormParam("botToken") String botToken, @FormParam("enterprise") String enterprise,
			@FormParam("entityType") String entityType, @FormParam("entityCode") String entityCode,
			@FormParam("userName") String userName) {
		// Fixed app id written by every insert and required by the WHERE clause of the update.
		String appId = "TLG_APPVIS";
		String sql = "";
		String[] params = null;
		boolean recordExist = false;
		int rSet = 0;
		JSONObject resultJson = new JSONObject();

		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			BaseLogger.log("3", null, null, "[TelegarmBotService] :addUsersChatid: userEmail" + userEmail);
			BaseLogger.log("3", null, null, "[TelegarmBotService] :addUsersChatid: chatId" + chatId);
			BaseLogger.log("3", null, null, "[TelegarmBotService] :addUsersChatid: userId" + userId);
			BaseLogger.log("3", null, null, "[TelegarmBotService] :addUsersChatid: userType" + userType);
			BaseLogger.log("3", null, null, "[TelegarmBotService] :addUsersChatid: botToken received");
			String tableName = "USER_ACC_CHANNEL";
			ConnDriver connDriver = new ConnDriver();
			// The connection is chosen by the enterprise form value, so the chat record is written
			// to that enterprise's database.
			conn = connDriver.getConnectDB(enterprise);
			// Existence is tested on CHANNEL_UUID alone, while the update below also filters on
			// APP_ID. A chat id stored under another app id therefore updates no row, and the
			// reply says Chat id not Stored.
			recordExist = isRecordExists(tableName, "CHANNEL_UUID", chatId, conn);
			BaseLogger.log("3", null, null, "[TelegarmBotService] recordExist: " + recordExist);
			if (recordExist) {
				// The params array must follow the placeholder order: nine SET values, then chat
				// id and app id for the WHERE clause. The enterprise value fills both ENTERPRISE
				// and ENTERPRISE_ID.
				sql = "UPDATE USER_ACC_CHANNEL SET user_id=?, " + "ENTERPRISE=?, "
						+ "CHANNEL_EMAIL_ID=?, " + "TOKEN_ID=?, " + "USER_TYPE=?, "
						+ "ENTERPRISE_ID=?, " + "USERNAME=?, "
						+ "ENTITY_TYPE=?, " + "ENTITY_CODE=? "
						+ "WHERE CHANNEL_UUID=? " + "AND APP_ID=?";
				params = new String[] { userId, enterprise, userEmail, botToken, userType, enterprise, userName,
						entityType, entityCode, chatId, appId };

				BaseLogger.log("3", null, null, "[TelegarmBotService] :addUsersChatid: sql" + sql);
			} else {

				// CHANNEL_ID is the literal 'T', so the eleven placeholders map one to one onto
				// the eleven params below, in column order from CHANNEL_UUID to ENTITY_CODE.
				sql = "INSERT INTO USER_ACC_CHANNEL(CHANNEL_ID,CHANNEL_UUID,USER_ID,ENTERPRISE,CHANNEL_EMAIL_ID,TOKEN_ID,USER_TYPE,APP_ID,ENTERPRISE_ID,USERNAME,ENTITY_TYPE,ENTITY_CODE) VALUES('T',"
						+ "?,?,?,?,?,?,?,?,?,?,?)";
				params = new String[] { chatId, userId, enterprise, userEmail, botToken, userType, appId, enterprise,
						userName, entityType, entityCode };
				BaseLogger.log("3", null, null, "[TelegarmBotService] :addUsersChatid: sql" + sql);
			}
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				pstmt.setString(i + 1, params[i]);
			}
			// Commits only when a row changed. On an exception the status key is never set, and
			// the reply is an empty JSON object.
			rSet = pstmt.executeUpdate();
			if (rSet > 0) {
				resultJson.put("status", "Chat id Stored");
				BaseLogger.log("3", null, null, "[TelegarmBotService] :addUsersChatid: Chat id Stored");
				conn.commit();
			} else {
				resultJson.put("status", "Chat id not Stored");
				BaseLogger.log("3", null, null, "[TelegarmBotService] :addUsersChatid: Chat id not Stored");
			}
		} catch (Exception ex) {
			BaseLogger.log("3", null, null, "[TelegarmBotService] :addUsersChatid: Exception: " + ex);
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception ex) {
				BaseLogger.log("3", null, null, "[TelegarmBotService] :addUsersChatid:-- Finaly Block --: Exception: "
						+ ex);
			}
		}
		return Response.status(200).entity(resultJson.toString()).build();
	}

	@POST
	@Path("/addUserOtp")
	@Produces(MediaType.APPLICATION_JSON)
	public Response addUserOtp(@FormParam("chatId") String chatId, @FormParam("otp") String otp,
			@FormParam("enterprise") String enterprise) {
		String sql = null;
		String[] params = null;
		boolean recordExist = false;
		int count = 0;
		JSONObject resultJson = new JSONObject();
		BaseLogger.log("3", null, null, "[TelegarmBotService] :addUsersChatid: chatId" + chatId);
		BaseLogger.log("3", null, null, "[TelegarmBotService] :addUsersChatid: OTP received");
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			String tableName = "TELEGRAM_BOT_LOG";
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(enterprise);
			// Keeps one OTP row per chat id: an existing row has its OTP replaced, otherwise a new
			// row is inserted, so a resent code overwrites the earlier one.
			recordExist = isRecordExists(tableName, "CHAT_ID", chatId, conn);
			BaseLogger.log("3", null, null, "[TelegarmBotService] recordExist addUserOtp(): " + recordExist);
			if (recordExist) {
				sql = "UPDATE TELEGRAM_BOT_LOG SET OTP=? WHERE CHAT_ID=?";
				// Update and insert put chat id and OTP in opposite placeholder positions, so each
				// params array is ordered to match its own statement.
				params = new String[] { otp, chatId };

			} else {
				sql = "INSERT INTO TELEGRAM_BOT_LOG(CHAT_ID,OTP)VALUES(?,?)";
				params = new String[] { chatId, otp };
			}
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				pstmt.setString(i + 1, params[i]);
			}
			count = pstmt.executeUpdate();
			if (count > 0) {
				resultJson.put("status", "OTP Stored");
				conn.commit();
			} else {
				resultJson.put("status", "OTP Not Stored");
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
			if (conn != null) {
				conn.close();
				conn = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response.status(200).entity(resultJson.toString()).build();
	}

	@GET
	@Path("/verifyOtp")
	@Produces(MediaType.APPLICATION_JSON)
	public Response varifyOTP(@QueryParam("chatId") String chatId, @QueryParam("otp") String otp,
			@QueryParam("enterprise") String enterprise) {
		String sql = null;
		ResultSet rs = null;
		int count = 0;
		JSONObject resultJson = new JSONObject();
		PreparedStatement pstmt = null;
		ConnDriver connDriver = new ConnDriver();
		Connection conn = null;
		try {
			conn = connDriver.getConnectDB(enterprise);
			// Verification matches both chat id and OTP against the row stored by addUserOtp, and
			// any number of matching rows counts as verified. Example: chat 42 with stored OTP
			// 1234 and request OTP 1234 gives count 1 and OTP Verified.
			sql = "select * from telegram_bot_log where chat_id=? AND OTP=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, chatId);
			pstmt.setString(2, otp);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				count++;
			}
			if (count > 0) {
				resultJson.put("status", "OTP Verified");
			} else {
				resultJson.put("status", "OTP Not Verified");
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
			if (conn != null) {
				conn.close();
				conn = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Response.status(200).entity(resultJson.toString()).build();
	}

	/*
	 * This method returns a email id and UserCode for a specified user id or
	 * mobile number from given table as a list.
	 * 
	 */
	private ArrayList<String> getUsersDetails(String tableName, String emailFieldName, String userIdField,
			String mobileNoFeildName, String fieldValue) {
		// Flat list with two entries per matching row, email then code. Callers read only the
		// first pair.
		ArrayList<String> userEmailCode = new ArrayList<String>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		String sql = null;
		// The search value is upper-cased before binding, so it matches a code stored in upper
		// case even when the request used lower case. Digits in phone numbers are unaffected.
		fieldValue = fieldValue.toUpperCase();
		try {
			// Turns a comma list of phone columns into chained conditions. Example:
			// TELE1,TELE2,TELE3 becomes TELE1=? or TELE2=? or TELE3, and the =? appended below
			// completes the last one, giving where SUPP_CODE=? or TELE1=? or TELE2=? or TELE3=?.
			if (!"".equals(mobileNoFeildName) && mobileNoFeildName != null && mobileNoFeildName.contains(",")) {
				mobileNoFeildName = mobileNoFeildName.replace(",", "=? or ");
			}
			sql = "select " + emailFieldName + ", " + userIdField + " from " + tableName + " where " + userIdField
					+ "=? or " + mobileNoFeildName + "=?";
			BaseLogger.log("3", null, null, "[TelegarmBotService] :getEmailIdFromTable:: sql: " + sql);
			ConnDriver connDriver = new ConnDriver();
			// Uses the connection keyed Driver for every table, not one chosen per enterprise.
			conn = connDriver.getConnectDB("Driver");
			pstmt = conn.prepareStatement(sql);
			// every placeholder takes the same search value
			int paramCount = sql.length() - sql.replace("?", "").length();
			for (int i = 1; i <= paramCount; i++) {
				pstmt.setString(i, fieldValue);
			}
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				userEmailCode.add(rSet.getString(emailFieldName));
				userEmailCode.add(rSet.getString(userIdField));
			}
		} catch (Exception ex) {
			BaseLogger.log("3", null, null, "[TelegarmBotService] :getEmailIdFromTable:: Exception: " + ex);
		} finally {
			try {
				if (rSet != null) {
					rSet.close();
					rSet = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception ex) {
				BaseLogger.log("3", null, null, "[TelegarmBotService] :getEmailIdFromTable:: Finally block: " + ex);
			}
		}

		// Padding to two empty strings lets the caller read indexes 0 and 1 without a size check,
		// and it also covers a query that threw.
		if (userEmailCode.size() == 0) {
			userEmailCode.add("");
			userEmailCode.add("");
		}
		return userEmailCode;
	}

	/*
	 * This method returns a UserCode, UserType and UserName for a specified user Email
	 * from given table as a list.
	 * 
	 */
	private List<String> getUserDetailsByMail(String tableName, String codeFieldName, String typeField,
			String nameField, String emailIdField, String mobileNoFeildName, String emailFieldValue, String enterprise) {
		// Three entries per matching row, code then type then name. Callers read only the first
		// three.
		List<String> userDetails = new ArrayList<String>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		String sql = null;
		try {
			if (!"".equals(mobileNoFeildName) && mobileNoFeildName != null && mobileNoFeildName.contains(",")) {
				mobileNoFeildName = mobileNoFeildName.replace(",", "=? or ");
			}
			sql = "select " + codeFieldName + ", " + typeField + ", " + nameField + " from " + tableName + " where "
					+ emailIdField + "=? or " + mobileNoFeildName + "=?";
			BaseLogger.log("3", null, null, "[TelegarmBotService] :getUsersDetailsByMail:: sql: " + sql);
			ConnDriver connDriver = new ConnDriver();
			// Unlike the id lookup, the connection here follows the enterprise passed in by the
			// caller.
			conn = connDriver.getConnectDB(enterprise);
			pstmt = conn.prepareStatement(sql);
			// every placeholder takes the same search value
			int paramCount = sql.length() - sql.replace("?", "").length();
			for (int i = 1; i <= paramCount; i++) {
				pstmt.setString(i, emailFieldValue);
			}
			rSet = pstmt.executeQuery();
			while (rSet.next()) {
				userDetails.add(rSet.getString(codeFieldName));
				userDetails.add(rSet.getString(typeField));
				userDetails.add(rSet.getString(nameField));
			}
		} catch (Exception ex) {
			BaseLogger.log("3", null, null, "[TelegarmBotService] :getUsersDetailsByMail:: Exception: " + ex);
		} finally {
			try {
				if (rSet != null) {
					rSet.close();
					rSet = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception ex) {
				BaseLogger.log("3", null, null, "[TelegarmBotService] :getUsersDetailsByMail:: Finally block: " + ex);
			}
		}

		// Padding with three empty strings keeps get(0) to get(2) in range for callers and makes
		// an empty code the not-found signal.
		if (userDetails.size() == 0) {
			userDetails.add(0, "");
			userDetails.add(1, "");
			userDetails.add(2, "");
		}
		BaseLogger.log("3", null, null,
				"[TelegarmBotService] :getUsersDetailsByMail:: userDetails: " + userDetails);
		return userDetails;
	}

	/*
	 * This method returns a boolean value depending on the existence of a record
	 * with the given column value in the perticular table.
	 * 
	 */
	private boolean isRecordExists(String tablename, String coulumnName, String coulumnValue, Connection conn) {
		boolean isExist = false;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		String sql = null;
		try {
			// The quotes make count's argument a string literal, so it counts every row whose
			// column equals the value, whatever the column holds.
			sql = "select count('" + coulumnName + "') as count " + "from " + tablename + " where " + coulumnName
					+ "=?";
			BaseLogger.log("3", null, null, " [TelegarmBotService] : isRecordExists : SQL " + sql);
			// Runs on the caller's connection and closes only its own statement and result set.
			// The caller still owns the connection and must close it.
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, coulumnValue);
			rSet = pstmt.executeQuery();
			if (rSet.next()) {
				// Any nonzero count means true. An exception before this point leaves the result
				// false, so callers then take the insert path.
				int count = rSet.getInt("count");
				BaseLogger.log("3", null, null, " [TelegarmBotService] : isRecordExists : count " + count);
				if(count!=0){
					isExist= true;
				}
			}
			if (rSet != null) {
				rSet.close();
				rSet = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		} catch (Exception ex) {
			BaseLogger.log("3", null, null, "[TelegarmBotService] : isRecordExists : Exception: " + ex);
		} finally {
			try {
				if (rSet != null) {
					rSet.close();
					rSet = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception ex) {
				BaseLogger.log("3", null, null,
						"[TelegarmBotService] : isRecordExists : finally block: exception: " + ex);
			}
		}
		BaseLogger.log("3", null, null, "[TelegarmBotService] : isRecordExists : isExist : " + isExist);
		return isExist;
	}
}
