package ibase.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SMS sender, the counterpart of E12EMAILComp. An SMS format (SMS_FORMAT) gives the recipient
 * (SEND_TO) and the text (MSG_TEXT); #:name:# in either is replaced by the value of the field
 * name of the Detail1 of the given XML. A blank SEND_TO sends to the mobile number (USERS.MOBILE_NO)
 * of the login code of the extra parameters (or of the user). The SMS goes to the SMS gateway as
 * an HTTP POST (form fields to and message) to the URL of the setting SMS_GATEWAY_URL (system
 * property, else the element of that name in /IBASEHOME/ibase.xml). Answers "SEND_SUCCESS" when
 * the gateway took the SMS, otherwise "SEND_FAILED:" and the reason.
 */
public class E12SMSComp
{
	private static final String SETTING_NAME = "SMS_GATEWAY_URL";

	public String sendSMS(String xmlString, String formatCode, String xtraParams, UserInfoBean userInfo) throws ITMException
	{
		String result = "";
		try
		{
			BaseLogger.log("3", userInfo, null, "E12SMSComp.sendSMS formatCode:[" + formatCode + "]");
			DBAccessEJB dbAccess = new DBAccessEJB();
			ArrayList<?> smsDetail = dbAccess.getSMSDetailList(formatCode, userInfo);
			// The list must hold SEND_TO at index 0 and MSG_TEXT at index 1; anything shorter is
			// answered as a failure, not thrown.
			if (smsDetail == null || smsDetail.size() < 2)
			{
				return "SEND_FAILED:SMS format [" + formatCode + "] not found";
			}
			HashMap<String, String> fieldMap = getDetailFields(xmlString);
			String sendTo = replaceFields(E12GenericUtility.checkNull((String) smsDetail.get(0)), fieldMap);
			String message = replaceFields(E12GenericUtility.checkNull((String) smsDetail.get(1)), fieldMap);
			// This is checked after replacement, so a SEND_TO made only of unknown fields also
			// falls back to the mobile number.
			if (sendTo.length() == 0)
			{
				// A loginCode in the extra parameters takes precedence over the user's own login
				// code.
				String loginCode = getXtraParam(xtraParams, "loginCode");
				if (loginCode.length() == 0 && userInfo != null)
				{
					loginCode = E12GenericUtility.checkNull(userInfo.getLoginCode());
				}
				sendTo = getMobileNo(loginCode, userInfo);
			}
			if (sendTo.length() == 0)
			{
				return "SEND_FAILED:no mobile number to send to";
			}
			String gatewayUrl = getGatewayUrl();
			if (gatewayUrl.length() == 0)
			{
				return "SEND_FAILED:" + SETTING_NAME + " is not set";
			}
			// Both values are URL-encoded as UTF-8, so an & or = in the message cannot split it
			// into extra form fields.
			String form = "to=" + URLEncoder.encode(sendTo, StandardCharsets.UTF_8)
					+ "&message=" + URLEncoder.encode(message, StandardCharsets.UTF_8);
			HttpRequest request = HttpRequest.newBuilder(URI.create(gatewayUrl))
					.timeout(Duration.ofSeconds(30))
					.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
					.POST(HttpRequest.BodyPublishers.ofString(form, StandardCharsets.UTF_8))
					.build();
			// Connect waits up to 10 s and the whole request up to 30 s; a timeout throws and
			// surfaces as ITMException, not SEND_FAILED.
			HttpResponse<String> response = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build()
					.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
			BaseLogger.log("3", userInfo, null, "E12SMSComp.sendSMS to:[" + sendTo + "] gateway status:[" + response.statusCode() + "]");
			// Only exactly 200 counts as success; any other status, even 202, is reported as
			// failed.
			if (response.statusCode() == 200)
			{
				result = "SEND_SUCCESS";
			}
			else
			{
				result = "SEND_FAILED:gateway answered " + response.statusCode() + " " + E12GenericUtility.checkNull(response.body());
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :E12SMSComp :sendSMS() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return result;
	}

	/**
	 * Name (lower case) -> text of each element below the first Detail1 of the XML.
	 */
	private HashMap<String, String> getDetailFields(String xmlString) throws ITMException
	{
		HashMap<String, String> fieldMap = new HashMap<String, String>();
		if (E12GenericUtility.checkNull(xmlString).length() == 0)
		{
			return fieldMap;
		}
		Document dom = E12GenericUtility.parseString(xmlString);
		NodeList detailList = dom.getElementsByTagName("Detail1");
		if (detailList.getLength() == 0)
		{
			return fieldMap;
		}
		// Only direct child elements of the first Detail1 are read; for a repeated name the later
		// element wins.
		NodeList children = detailList.item(0).getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				fieldMap.put(child.getNodeName().toLowerCase(), E12GenericUtility.checkNull(child.getTextContent()));
			}
		}
		return fieldMap;
	}

	/**
	 * Replaces each #:name:# by the field of that name (any case); an unknown field gives "".
	 */
	private String replaceFields(String text, HashMap<String, String> fieldMap)
	{
		StringBuffer result = new StringBuffer();
		int from = 0;
		while (true)
		{
			int start = text.indexOf("#:", from);
			// The end marker is searched after the "#:", so an unclosed "#:" is kept as written.
			// Example: "Code #:Item:# ok" with item=A1 gives "Code A1 ok".
			int end = start < 0 ? -1 : text.indexOf(":#", start + 2);
			if (start < 0 || end < 0)
			{
				result.append(text.substring(from));
				break;
			}
			result.append(text, from, start);
			String value = fieldMap.get(text.substring(start + 2, end).trim().toLowerCase());
			result.append(value == null ? "" : value);
			from = end + 2;
		}
		return result.toString().trim();
	}

	/**
	 * The value of name in extra parameters of the form name=value~~name=value.
	 */
	private String getXtraParam(String xtraParams, String name)
	{
		for (String param : E12GenericUtility.checkNull(xtraParams).split("~~"))
		{
			int pos = param.indexOf('=');
			// pos > 0 skips entries with no name; names match in any case and the first match
			// wins.
			if (pos > 0 && param.substring(0, pos).trim().equalsIgnoreCase(name))
			{
				return param.substring(pos + 1).trim();
			}
		}
		return "";
	}

	private String getMobileNo(String loginCode, UserInfoBean userInfo) throws Exception
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String mobileNo = "";
		try
		{
			String transDB = userInfo == null ? "" : E12GenericUtility.checkNull(userInfo.getTransDB());
			// Uses the user's transaction database when set, else the "Driver" connection.
			conn = new ConnDriver().getConnectDB(transDB.length() > 0 ? transDB : "Driver");
			pstmt = conn.prepareStatement("SELECT MOBILE_NO FROM USERS WHERE CODE = ?");
			pstmt.setString(1, loginCode);
			rs = pstmt.executeQuery();
			// An unknown login code leaves "", which sendSMS answers as no mobile number.
			if (rs.next())
			{
				mobileNo = E12GenericUtility.checkNull(rs.getString(1));
			}
		}
		finally
		{
			if (rs != null) rs.close();
			if (pstmt != null) pstmt.close();
			if (conn != null) conn.close();
		}
		return mobileNo;
	}

	private String getGatewayUrl()
	{
		return CommonConstants.getSetting(SETTING_NAME);
	}
}
