package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * E-mail templates of a transaction object and the mails sent from them (RIARequestHandlerServlet
 * GET_MAIL_TEMPLATES, GET_POPHELP_DATA, SAVE/GET/UPDATE/DELETE_EMAIL_TEMPLATE, GET_EMAIL_DATA,
 * SEND_EMAIL, GET_OBJ_LINK, SEND_WITHOUT_PREVIEW; JMSFollowupActions' follow-up mails).
 * <p>
 * A template is a MAIL_FORMAT row (FORMAT_CODE, MAIL_DESCR, SEND_TO, COPY_TO, BLIND_COPY, SUBJECT,
 * BODY_TEXT, ATTACH_OBJECT); the templates of one object carry its name in MAIL_FORMAT.OBJ_NAME.
 * Addresses, subject and body may hold placeholders &lt;Form.field&gt; (as ITMMailInfo reads them,
 * e.g. &lt;Detail1.tran_id&gt;), filled from the transaction: its XML (Detail1, Detail2... elements
 * holding field elements) or its JSON (an object whose Detail1... members are objects or arrays of
 * objects, or a flat object of fields). Other &lt;...&gt; text (HTML tags) stays as it is. The
 * attached object links (OBJ_LINKS of the object, chosen by the user) are listed at the end of
 * the body. Mails go out through the SMTP server of the settings (CommonConstants SMTPHOST,
 * SMTPPORT, PROTOCOL_TYPE, USERNAME/PASSWORD, MAILFROM), like EMail.
 */
public class TransactionEmailTempltEJB
{
	/**
	 * Both parts must be identifiers joined by one dot, so "<Detail1.tran_id>" matches (group 1
	 * "Detail1", group 2 "tran_id") while HTML such as "<br/>" or "<td class='x'>" does not.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("<([A-Za-z_][A-Za-z0-9_]*)\\.([A-Za-z_][A-Za-z0-9_]*)>");

	/**
	 * The templates of objName as an HTML table: one row per template with its code (row id),
	 * name and subject.
	 */
	public String getAllTemplatesHTMLData(String objName, UserInfoBean userInfo) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer htmlBuff = new StringBuffer();
		try
		{
			// A null userInfo throws NullPointerException here; the catch logs it and wraps it as
			// ITMException.
			conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
			pstmt = conn.prepareStatement("SELECT FORMAT_CODE, MAIL_DESCR, SUBJECT FROM MAIL_FORMAT WHERE OBJ_NAME = ? ORDER BY FORMAT_CODE");
			pstmt.setString(1, objName);
			rs = pstmt.executeQuery();
			htmlBuff.append("<TABLE class='emailTemplates'>\n");
			while (rs.next())
			{
				String code = E12GenericUtility.checkNull(rs.getString("FORMAT_CODE"));
				// The code goes into a single-quoted attribute, and escapeHtml also escapes "'".
				htmlBuff.append("<TR id='").append(escapeHtml(code)).append("'>");
				htmlBuff.append("<TD>").append(escapeHtml(code)).append("</TD>");
				htmlBuff.append("<TD>").append(escapeHtml(E12GenericUtility.checkNull(rs.getString("MAIL_DESCR")))).append("</TD>");
				htmlBuff.append("<TD>").append(escapeHtml(E12GenericUtility.checkNull(rs.getString("SUBJECT")))).append("</TD>");
				htmlBuff.append("</TR>\n");
			}
			htmlBuff.append("</TABLE>");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :TransactionEmailTempltEJB :getAllTemplatesHTMLData :==>" + e);
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		return htmlBuff.toString();
	}

	/**
	 * Choices for one field of the mail form (page context pageContext, form objContext). For an
	 * address field (name holding ADDR, TO, CC or BCC) the users with an e-mail address and the
	 * e-mail addresses found in the transaction; for any other field (subject, body) the fields of
	 * the transaction as placeholders &lt;Form.field&gt; with their current values.
	 * Returns &lt;Root&gt;&lt;Detail&gt;&lt;CODE/&gt;&lt;DESCR/&gt;&lt;VALUE/&gt;&lt;/Detail&gt;...&lt;/Root&gt;.
	 */
	public String getPopHelpData(String objName, UserInfoBean userInfo, String pageContext, String objContext, String fieldName, String jsonTranData) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer xmlBuff = new StringBuffer("<Root>\n");
		try
		{
			String field = E12GenericUtility.checkNull(fieldName).toUpperCase();
			// The name is upper-cased first, so "to_addr", "cc_list" and "mail_addr" all count as
			// address fields.
			boolean isAddrField = field.indexOf("ADDR") != -1 || field.startsWith("TO") || field.startsWith("CC") || field.startsWith("BCC");
			BaseLogger.log("3", userInfo, null, "TransactionEmailTempltEJB :getPopHelpData :objName [" + objName + "] field [" + fieldName + "] page [" + pageContext + "] form [" + objContext + "]");
			// The JSON is parsed before any connection is opened. Malformed JSON throws here and
			// is wrapped as ITMException by the catch.
			JSONObject tranJson = parseJson(jsonTranData);
			if (isAddrField)
			{
				conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
				pstmt = conn.prepareStatement("SELECT CODE, NAME, EMAIL_ID FROM USERS WHERE EMAIL_ID IS NOT NULL ORDER BY CODE");
				rs = pstmt.executeQuery();
				while (rs.next())
				{
					String email = E12GenericUtility.checkNull(rs.getString("EMAIL_ID"));
					// IS NOT NULL still lets empty addresses through, so they are skipped here.
					if (email.length() > 0)
					{
						appendDetail(xmlBuff, E12GenericUtility.checkNull(rs.getString("CODE")), E12GenericUtility.checkNull(rs.getString("NAME")), email);
					}
				}
				if (tranJson != null)
				{
					// Transaction addresses come after the users. Their CODE is the address
					// itself, not a placeholder.
					appendJsonFields(xmlBuff, tranJson, "", true);
				}
			}
			else if (tranJson != null)
			{
				// Non-address fields need no database connection, so conn stays null.
				appendJsonFields(xmlBuff, tranJson, "", false);
			}
			xmlBuff.append("</Root>");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :TransactionEmailTempltEJB :getPopHelpData :==>" + e);
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		return xmlBuff.toString();
	}

	/**
	 * Saves a new template of objName. A blank templateCode gets a new code. An existing code is
	 * refused with an error XML. Returns the status XML with the template's code.
	 */
	public String saveNewEmailTemplate(String objName, UserInfoBean userInfo, String toAddr, String ccAddr, String bccAddr, String subject, String body, String templateName, String templateCode, String attachObjLinks) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String code = E12GenericUtility.checkNull(templateCode);
		try
		{
			if (code.length() == 0)
			{
				// The generated code is "ET" followed by the current milliseconds. Two saves in
				// the same millisecond get the same code, and the check below turns the second one
				// into a duplicate error.
				code = "ET" + System.currentTimeMillis();
			}
			conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
			// The check covers every object, not just objName, so a code already used by another
			// object's template is refused.
			pstmt = conn.prepareStatement("SELECT COUNT(*) FROM MAIL_FORMAT WHERE FORMAT_CODE = ?");
			pstmt.setString(1, code);
			rs = pstmt.executeQuery();
			int count = rs.next() ? rs.getInt(1) : 0;
			// The count statement is closed and nulled before pstmt is reused for the insert, so
			// finally closes only the insert.
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			if (count > 0)
			{
				// Returns before any insert or commit; finally still closes the connection.
				return new E12GenericUtility().getErrorString("TEMPLATE_CODE", "Template code " + code + " already exists.", "Duplicate template", "");
			}
			pstmt = conn.prepareStatement("INSERT INTO MAIL_FORMAT (FORMAT_CODE, OBJ_NAME, MAIL_DESCR, SEND_TO, COPY_TO, BLIND_COPY, SUBJECT, BODY_TEXT, ATTACH_OBJECT, CHG_DATE, CHG_USER, CHG_TERM) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			pstmt.setString(1, code);
			pstmt.setString(2, objName);
			pstmt.setString(3, templateName);
			pstmt.setString(4, toAddr);
			pstmt.setString(5, ccAddr);
			pstmt.setString(6, bccAddr);
			pstmt.setString(7, subject);
			pstmt.setString(8, body);
			pstmt.setString(9, attachObjLinks);
			pstmt.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(11, userInfo.getLoginCode());
			pstmt.setString(12, userInfo.getRemoteHost());
			pstmt.executeUpdate();
			conn.commit();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :TransactionEmailTempltEJB :saveNewEmailTemplate :==>" + e);
			// Undoes a partial insert before the exception is passed on.
			ConnDriver.rollback(conn);
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		return statusXml("S", "Template saved.", code);
	}

	/**
	 * The template formatCode with its placeholders filled from the transaction jsonTranData:
	 * &lt;Root&gt;&lt;TEMPLATE_CODE/&gt;&lt;TEMPLATE_NAME/&gt;&lt;TO_ADDR/&gt;&lt;CC_ADDR/&gt;&lt;BCC_ADDR/&gt;&lt;SUBJECT/&gt;
	 * &lt;BODY/&gt;&lt;ATTACH_OBJ_LINKS/&gt;&lt;/Root&gt;; an error XML when there is no such template.
	 */
	public String getSelectedEmailXmlData(String objName, UserInfoBean userInfo, String formatCode, String jsonTranData) throws ITMException
	{
		String[] template = readTemplate(formatCode, userInfo);
		if (template == null)
		{
			return new E12GenericUtility().getErrorString("TEMPLATE_CODE", "Template " + formatCode + " not found.", "No template", "");
		}
		JSONObject tranJson = parseJson(jsonTranData);
		StringBuffer xmlBuff = new StringBuffer("<Root>\n");
		appendElement(xmlBuff, "TEMPLATE_CODE", template[0]);
		appendElement(xmlBuff, "TEMPLATE_NAME", template[1]);
		// Addresses, subject and body are filled; the template name and the attached links are
		// returned as stored.
		appendElement(xmlBuff, "TO_ADDR", fillFromJson(template[2], tranJson));
		appendElement(xmlBuff, "CC_ADDR", fillFromJson(template[3], tranJson));
		appendElement(xmlBuff, "BCC_ADDR", fillFromJson(template[4], tranJson));
		appendElement(xmlBuff, "SUBJECT", fillFromJson(template[5], tranJson));
		appendElement(xmlBuff, "BODY", fillFromJson(template[6], tranJson));
		appendElement(xmlBuff, "ATTACH_OBJ_LINKS", template[7]);
		xmlBuff.append("</Root>");
		return xmlBuff.toString();
	}

	/**
	 * Changes the template templateCode. Returns the status XML, or an error XML when there is no
	 * such template.
	 */
	public String updateEmailTemplate(String objName, UserInfoBean userInfo, String toAddr, String ccAddr, String bccAddr, String subject, String body, String templateCode, String templateName, String attachObjLinks) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		int updCount = 0;
		try
		{
			conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
			// OBJ_NAME is rewritten and the row is found by FORMAT_CODE alone, so updating can
			// move a template to objName.
			pstmt = conn.prepareStatement("UPDATE MAIL_FORMAT SET OBJ_NAME = ?, MAIL_DESCR = ?, SEND_TO = ?, COPY_TO = ?, BLIND_COPY = ?, SUBJECT = ?, BODY_TEXT = ?, ATTACH_OBJECT = ?, "
					+ "CHG_DATE = ?, CHG_USER = ?, CHG_TERM = ? WHERE FORMAT_CODE = ?");
			pstmt.setString(1, objName);
			pstmt.setString(2, templateName);
			pstmt.setString(3, toAddr);
			pstmt.setString(4, ccAddr);
			pstmt.setString(5, bccAddr);
			pstmt.setString(6, subject);
			pstmt.setString(7, body);
			pstmt.setString(8, attachObjLinks);
			pstmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(10, userInfo.getLoginCode());
			pstmt.setString(11, userInfo.getRemoteHost());
			pstmt.setString(12, templateCode);
			updCount = pstmt.executeUpdate();
			conn.commit();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :TransactionEmailTempltEJB :updateEmailTemplate :==>" + e);
			ConnDriver.rollback(conn);
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(null, pstmt, conn);
		}
		// Zero rows means no such code. The commit has already run but changed nothing.
		if (updCount == 0)
		{
			return new E12GenericUtility().getErrorString("TEMPLATE_CODE", "Template " + templateCode + " not found.", "No template", "");
		}
		return statusXml("S", "Template updated.", templateCode);
	}

	/**
	 * Deletes the template templateCode of objName. Returns the status XML, or an error XML when
	 * there is no such template.
	 */
	public String deteteSelectedTemplate(String objName, UserInfoBean userInfo, String templateCode) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		int delCount = 0;
		try
		{
			conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
			// Both code and object must match, so a code that belongs to another object is
			// reported as not found.
			pstmt = conn.prepareStatement("DELETE FROM MAIL_FORMAT WHERE FORMAT_CODE = ? AND OBJ_NAME = ?");
			pstmt.setString(1, templateCode);
			pstmt.setString(2, objName);
			delCount = pstmt.executeUpdate();
			conn.commit();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :TransactionEmailTempltEJB :deteteSelectedTemplate :==>" + e);
			ConnDriver.rollback(conn);
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(null, pstmt, conn);
		}
		if (delCount == 0)
		{
			return new E12GenericUtility().getErrorString("TEMPLATE_CODE", "Template " + templateCode + " not found.", "No template", "");
		}
		return statusXml("S", "Template deleted.", templateCode);
	}

	/**
	 * The mail as it will be sent (preview), placeholders filled from the transaction XML
	 * tranDataStr. The answer is the mail XML that sendMail(objName, userInfo, mailData, ...) takes.
	 */
	public String getEmailData(String objName, UserInfoBean userInfo, String toAddr, String ccAddr, String bccAddr, String subject, String body, String tranDataStr, String tranPKNames, String tranPKValues, String attachments) throws ITMException
	{
		// With no transaction XML (null, blank or "null"), fillFromXml returns the texts unchanged
		// and their placeholders stay. With XML, unmatched placeholders become "".
		Document tranDom = parseXml(tranDataStr);
		return mailXml(fillFromXml(toAddr, tranDom), fillFromXml(ccAddr, tranDom), fillFromXml(bccAddr, tranDom), fillFromXml(subject, tranDom), fillFromXml(body, tranDom),
				tranPKNames, tranPKValues, attachments);
	}

	/**
	 * As getEmailData, with the placeholders filled from the transaction JSON jsonTranData.
	 */
	public String getEmailDataFromJsonData(String objName, UserInfoBean userInfo, String toAddr, String ccAddr, String bccAddr, String subject, String body, String tranDataStr, String tranPKNames, String tranPKValues, String attachments, String jsonTranData) throws ITMException
	{
		JSONObject tranJson = parseJson(jsonTranData);
		return mailXml(fillFromJson(toAddr, tranJson), fillFromJson(ccAddr, tranJson), fillFromJson(bccAddr, tranJson), fillFromJson(subject, tranJson), fillFromJson(body, tranJson),
				tranPKNames, tranPKValues, attachments);
	}

	/**
	 * Sends the mail mailData (the mail XML of getEmailData / getEmailDataFromJsonData, possibly
	 * edited by the user); placeholders still in it are filled from jsonTranData.
	 */
	public String sendMail(String objName, UserInfoBean userInfo, String mailData, String jsonTranData) throws ITMException
	{
		Document mailDom = parseXml(mailData);
		if (mailDom == null)
		{
			return new E12GenericUtility().getErrorString("MAIL_DATA", "No mail data.", "Mail not sent", "");
		}
		JSONObject tranJson = parseJson(jsonTranData);
		// Filling again resolves placeholders the preview left in or the user typed. With no JSON
		// they go out as written. The mail's TRAN_PK_* elements are not used here.
		return send(objName, userInfo,
				fillFromJson(elementText(mailDom, "TO_ADDR"), tranJson),
				fillFromJson(elementText(mailDom, "CC_ADDR"), tranJson),
				fillFromJson(elementText(mailDom, "BCC_ADDR"), tranJson),
				fillFromJson(elementText(mailDom, "SUBJECT"), tranJson),
				fillFromJson(elementText(mailDom, "BODY"), tranJson),
				elementText(mailDom, "ATTACH_OBJ_LINKS"));
	}

	/**
	 * The links of objName's form formNo (all forms when formNo is blank) that a mail can carry:
	 * &lt;Root&gt;&lt;LINK&gt;&lt;LINE_NO/&gt;&lt;FORM_NO/&gt;&lt;TITLE/&gt;&lt;DESCR/&gt;&lt;RIGHTS_CHAR/&gt;&lt;/LINK&gt;...&lt;/Root&gt;.
	 */
	public String getObjLinks(String objName, UserInfoBean userInfo, String formNo) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer xmlBuff = new StringBuffer("<Root>\n");
		try
		{
			String form = E12GenericUtility.checkNull(formNo);
			conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
			// A blank formNo lists the links of all forms of the object.
			if (form.length() > 0)
			{
				pstmt = conn.prepareStatement("SELECT LINE_NO, FORM_NO, TITLE, DESCR, RIGHTS_CHAR FROM OBJ_LINKS WHERE OBJ_NAME = ? AND FORM_NO = ? ORDER BY LINE_NO");
				pstmt.setString(1, objName);
				pstmt.setString(2, form);
			}
			else
			{
				pstmt = conn.prepareStatement("SELECT LINE_NO, FORM_NO, TITLE, DESCR, RIGHTS_CHAR FROM OBJ_LINKS WHERE OBJ_NAME = ? ORDER BY LINE_NO");
				pstmt.setString(1, objName);
			}
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				xmlBuff.append("<LINK>");
				appendElement(xmlBuff, "LINE_NO", E12GenericUtility.checkNull(rs.getString("LINE_NO")));
				appendElement(xmlBuff, "FORM_NO", E12GenericUtility.checkNull(rs.getString("FORM_NO")));
				appendElement(xmlBuff, "TITLE", E12GenericUtility.checkNull(rs.getString("TITLE")));
				appendElement(xmlBuff, "DESCR", E12GenericUtility.checkNull(rs.getString("DESCR")));
				appendElement(xmlBuff, "RIGHTS_CHAR", E12GenericUtility.checkNull(rs.getString("RIGHTS_CHAR")));
				xmlBuff.append("</LINK>\n");
			}
			xmlBuff.append("</Root>");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :TransactionEmailTempltEJB :getObjLinks :==>" + e);
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		return xmlBuff.toString();
	}

	/**
	 * Sends the mail without preview, placeholders filled from the transaction JSON; with saveFlag
	 * "true" the mail is also kept as template (editFlag "E": the template templateCode is changed,
	 * else a new one is saved).
	 */
	public String sendMailFromJsonData(String objName, UserInfoBean userInfo, String toAddr, String ccAddr, String bccAddr, String subject, String body, String tranDataStr, String tranPKNames, String tranPKValues, String attachments, String saveFlag, String templateName, String templateCode, String editFlag, String jsonTranData) throws ITMException
	{
		// The template is saved before sending, with the placeholders still unfilled. A save error
		// throws before any mail goes out, while a duplicate-code error XML from
		// saveNewEmailTemplate is discarded and the mail is still sent.
		saveIfAsked(objName, userInfo, toAddr, ccAddr, bccAddr, subject, body, attachments, saveFlag, templateName, templateCode, editFlag);
		JSONObject tranJson = parseJson(jsonTranData);
		return send(objName, userInfo, fillFromJson(toAddr, tranJson), fillFromJson(ccAddr, tranJson), fillFromJson(bccAddr, tranJson), fillFromJson(subject, tranJson), fillFromJson(body, tranJson), attachments);
	}

	/**
	 * Sends the mail without preview, placeholders filled from the transaction XML tranDataStr;
	 * saveFlag, templateName, templateCode and editFlag as in sendMailFromJsonData.
	 */
	public String sendMail(String objName, UserInfoBean userInfo, String toAddr, String ccAddr, String bccAddr, String subject, String body, String tranDataStr, String tranPKNames, String tranPKValues, String attachments, String saveFlag, String templateName, String templateCode, String editFlag) throws ITMException
	{
		saveIfAsked(objName, userInfo, toAddr, ccAddr, bccAddr, subject, body, attachments, saveFlag, templateName, templateCode, editFlag);
		Document tranDom = parseXml(tranDataStr);
		return send(objName, userInfo, fillFromXml(toAddr, tranDom), fillFromXml(ccAddr, tranDom), fillFromXml(bccAddr, tranDom), fillFromXml(subject, tranDom), fillFromXml(body, tranDom), attachments);
	}

	private void saveIfAsked(String objName, UserInfoBean userInfo, String toAddr, String ccAddr, String bccAddr, String subject, String body, String attachments, String saveFlag, String templateName, String templateCode, String editFlag) throws ITMException
	{
		if ("true".equalsIgnoreCase(E12GenericUtility.checkNull(saveFlag)))
		{
			// Only editFlag "E" together with a non-blank code updates. Otherwise a new template
			// is saved, and a blank code gets a generated one.
			if ("E".equalsIgnoreCase(E12GenericUtility.checkNull(editFlag)) && E12GenericUtility.checkNull(templateCode).length() > 0)
			{
				updateEmailTemplate(objName, userInfo, toAddr, ccAddr, bccAddr, subject, body, templateCode, templateName, attachments);
			}
			else
			{
				saveNewEmailTemplate(objName, userInfo, toAddr, ccAddr, bccAddr, subject, body, templateName, templateCode, attachments);
			}
		}
	}

	/**
	 * Sends one HTML mail through the SMTP server of the settings. Returns the status XML, or an
	 * error XML when there is no recipient.
	 */
	private String send(String objName, UserInfoBean userInfo, String toAddr, String ccAddr, String bccAddr, String subject, String body, String attachments) throws ITMException
	{
		try
		{
			// Only TO is required; CC and BCC are optional.
			if (E12GenericUtility.checkNull(toAddr).length() == 0)
			{
				return new E12GenericUtility().getErrorString("TO_ADDR", "Please enter the recipient's e-mail address.", "Mail not sent", "");
			}
			Properties props = new Properties();
			props.put("mail.smtp.host", CommonConstants.SMTPHOST);
			// Without a configured port, JavaMail uses its default SMTP port.
			if (CommonConstants.SMTPPORT != null && CommonConstants.SMTPPORT.trim().length() > 0)
			{
				props.put("mail.smtp.port", CommonConstants.SMTPPORT.trim());
			}
			// SSL opens the connection over an SSL socket, TLS upgrades it with STARTTLS, and any
			// other value sends in plain text.
			if ("SSL".equalsIgnoreCase(CommonConstants.PROTOCOL_TYPE))
			{
				props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			}
			else if ("TLS".equalsIgnoreCase(CommonConstants.PROTOCOL_TYPE))
			{
				props.put("mail.smtp.starttls.enable", "true");
			}
			Authenticator auth = null;
			// Authentication is switched on whenever both settings are non-null, even if they are
			// empty strings.
			if (CommonConstants.USERNAME != null && CommonConstants.PASSWORD != null)
			{
				props.put("mail.smtp.auth", "true");
				final String user = CommonConstants.USERNAME;
				final String password = CommonConstants.PASSWORD;
				auth = new Authenticator()
				{
					@Override
					protected PasswordAuthentication getPasswordAuthentication()
					{
						return new PasswordAuthentication(user, password);
					}
				};
			}
			Session session = Session.getInstance(props, auth);
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(CommonConstants.MAILFROM));
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toAddr.replace(';', ',')));
			if (E12GenericUtility.checkNull(ccAddr).length() > 0)
			{
				msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(ccAddr.replace(';', ',')));
			}
			if (E12GenericUtility.checkNull(bccAddr).length() > 0)
			{
				msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bccAddr.replace(';', ',')));
			}
			msg.setSubject(E12GenericUtility.checkNull(subject), CommonConstants.ENCODING);
			// The body is sent as HTML exactly as given; only the link names added below are
			// escaped.
			StringBuffer bodyBuff = new StringBuffer(E12GenericUtility.checkNull(body));
			String links = E12GenericUtility.checkNull(attachments);
			if (links.length() > 0)
			{
				bodyBuff.append("<br/><br/>Attached links:<ul>");
				// Links are comma-separated and blanks are skipped, e.g. "L1,,L2" gives two list
				// items.
				String[] linkArr = links.split(",");
				for (int ctr = 0; ctr < linkArr.length; ctr++)
				{
					if (linkArr[ctr].trim().length() > 0)
					{
						bodyBuff.append("<li>").append(escapeHtml(linkArr[ctr].trim())).append("</li>");
					}
				}
				bodyBuff.append("</ul>");
			}
			msg.setContent(bodyBuff.toString(), "text/html; charset=" + CommonConstants.ENCODING);
			msg.setSentDate(new Date());
			Transport.send(msg);
			BaseLogger.log("3", userInfo, null, "TransactionEmailTempltEJB :send :objName [" + objName + "] mail sent to [" + toAddr + "] subject [" + subject + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :TransactionEmailTempltEJB :send :==>" + e);
			throw new ITMException(e);
		}
		return statusXml("S", "Mail sent.", "");
	}

	/**
	 * FORMAT_CODE, MAIL_DESCR, SEND_TO, COPY_TO, BLIND_COPY, SUBJECT, BODY_TEXT, ATTACH_OBJECT of
	 * the template (nulls as ""), or null when there is none.
	 */
	private String[] readTemplate(String formatCode, UserInfoBean userInfo) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String[] template = null;
		try
		{
			conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
			pstmt = conn.prepareStatement("SELECT FORMAT_CODE, MAIL_DESCR, SEND_TO, COPY_TO, BLIND_COPY, SUBJECT, BODY_TEXT, ATTACH_OBJECT FROM MAIL_FORMAT WHERE FORMAT_CODE = ?");
			pstmt.setString(1, formatCode);
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				// The eight columns come in SELECT order, and getSelectedEmailXmlData relies on
				// these indexes 0 to 7.
				template = new String[8];
				for (int ctr = 0; ctr < 8; ctr++)
				{
					template[ctr] = E12GenericUtility.checkNull(rs.getString(ctr + 1));
				}
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :TransactionEmailTempltEJB :readTemplate :==>" + e);
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		return template;
	}

	private String mailXml(String toAddr, String ccAddr, String bccAddr, String subject, String body, String tranPKNames, String tranPKValues, String attachments)
	{
		StringBuffer xmlBuff = new StringBuffer("<Root>\n");
		appendElement(xmlBuff, "TO_ADDR", toAddr);
		appendElement(xmlBuff, "CC_ADDR", ccAddr);
		appendElement(xmlBuff, "BCC_ADDR", bccAddr);
		appendElement(xmlBuff, "SUBJECT", subject);
		appendElement(xmlBuff, "BODY", body);
		appendElement(xmlBuff, "TRAN_PK_NAMES", tranPKNames);
		appendElement(xmlBuff, "TRAN_PK_VALUES", tranPKValues);
		appendElement(xmlBuff, "ATTACH_OBJ_LINKS", attachments);
		xmlBuff.append("</Root>");
		return xmlBuff.toString();
	}

	private String statusXml(String status, String message, String templateCode)
	{
		StringBuffer xmlBuff = new StringBuffer("<Root>\n");
		appendElement(xmlBuff, "STATUS", status);
		appendElement(xmlBuff, "MESSAGE", message);
		if (templateCode != null && templateCode.length() > 0)
		{
			appendElement(xmlBuff, "TEMPLATE_CODE", templateCode);
		}
		xmlBuff.append("</Root>");
		return xmlBuff.toString();
	}

	/**
	 * Fills &lt;Form.field&gt; placeholders from the transaction XML: the text of the first element
	 * field under the first element Form. A placeholder with no such field becomes "".
	 */
	private String fillFromXml(String text, Document tranDom)
	{
		if (text == null || tranDom == null)
		{
			return text == null ? "" : text;
		}
		Matcher matcher = PLACEHOLDER.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find())
		{
			String value = "";
			NodeList formList = tranDom.getElementsByTagName(matcher.group(1));
			// Form elements are tried in document order until one has a non-empty field. The form
			// name must match the tag case exactly, while the field name is compared ignoring
			// case.
			for (int ctr = 0; ctr < formList.getLength() && value.length() == 0; ctr++)
			{
				NodeList childList = formList.item(ctr).getChildNodes();
				for (int cCtr = 0; cCtr < childList.getLength(); cCtr++)
				{
					Node child = childList.item(cCtr);
					if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase(matcher.group(2)))
					{
						value = E12GenericUtility.checkNull(child.getTextContent());
						break;
					}
				}
			}
			// quoteReplacement keeps "$" and "\" in values literal instead of reading them as
			// group references.
			matcher.appendReplacement(result, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/**
	 * Fills &lt;Form.field&gt; placeholders from the transaction JSON: member field of member Form
	 * (of its first element when Form is an array), else the top-level member field. A
	 * placeholder with no such field becomes "".
	 */
	private String fillFromJson(String text, JSONObject tranJson)
	{
		if (text == null || tranJson == null)
		{
			return text == null ? "" : text;
		}
		Matcher matcher = PLACEHOLDER.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find())
		{
			String value = "";
			Object form = tranJson.opt(matcher.group(1));
			// An empty array is left as it is; it is not a JSONObject, so only the top-level
			// lookup below applies.
			if (form instanceof JSONArray && ((JSONArray) form).length() > 0)
			{
				form = ((JSONArray) form).opt(0);
			}
			if (form instanceof JSONObject)
			{
				value = ((JSONObject) form).optString(matcher.group(2), "");
			}
			// The top-level fallback makes flat JSON work: {"tran_id":"T1"} fills
			// "<Detail1.tran_id>" with "T1". It is also used when the form's own value is blank.
			if (value.length() == 0)
			{
				value = tranJson.optString(matcher.group(2), "");
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/**
	 * Adds one Detail per field of the transaction JSON (members of form objects, first element
	 * of form arrays); with addrOnly only the values that look like e-mail addresses.
	 */
	private void appendJsonFields(StringBuffer xmlBuff, JSONObject json, String formName, boolean addrOnly)
	{
		Iterator<String> keys = json.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			Object value = json.opt(key);
			if (value instanceof JSONArray && ((JSONArray) value).length() > 0)
			{
				value = ((JSONArray) value).opt(0);
			}
			if (value instanceof JSONObject)
			{
				// Only one level of nesting is listed; objects inside a form object are skipped.
				if (formName.length() == 0)
				{
					appendJsonFields(xmlBuff, (JSONObject) value, key, addrOnly);
				}
			}
			else if (value != null && value != JSONObject.NULL)
			{
				String strValue = value.toString();
				// Top-level fields are offered as "<Detail1.key>", which fillFromJson resolves
				// through its top-level fallback.
				String code = "<" + (formName.length() > 0 ? formName : "Detail1") + "." + key + ">";
				if (!addrOnly)
				{
					appendDetail(xmlBuff, code, key, strValue);
				}
				else if (strValue.matches("[^@\\s,;]+@[^@\\s,;]+\\.[^@\\s,;]+"))
				{
					appendDetail(xmlBuff, strValue, key, strValue);
				}
			}
		}
	}

	private void appendDetail(StringBuffer xmlBuff, String code, String descr, String value)
	{
		xmlBuff.append("<Detail>");
		appendElement(xmlBuff, "CODE", code);
		appendElement(xmlBuff, "DESCR", descr);
		appendElement(xmlBuff, "VALUE", value);
		xmlBuff.append("</Detail>\n");
	}

	private void appendElement(StringBuffer xmlBuff, String name, String value)
	{
		// A "]]>" in the value would end the CDATA early, so it is split across two sections:
		// "a]]>b" is read back as "a]]>b".
		String text = value == null ? "" : value.replace("]]>", "]]]]><![CDATA[>");
		xmlBuff.append("<").append(name).append("><![CDATA[").append(text).append("]]></").append(name).append(">");
	}

	private String elementText(Document dom, String name)
	{
		NodeList nodeList = dom.getElementsByTagName(name);
		if (nodeList.getLength() > 0)
		{
			// Takes the first element of that name anywhere in the document.
			return E12GenericUtility.checkNull(nodeList.item(0).getTextContent());
		}
		return "";
	}

	private Document parseXml(String xmlStr) throws ITMException
	{
		// The literal text "null", in any case, counts as no data.
		if (xmlStr == null || xmlStr.trim().length() == 0 || "null".equalsIgnoreCase(xmlStr.trim()))
		{
			return null;
		}
		return E12GenericUtility.parseString(xmlStr);
	}

	private JSONObject parseJson(String jsonStr)
	{
		if (jsonStr == null || jsonStr.trim().length() == 0 || "null".equalsIgnoreCase(jsonStr.trim()))
		{
			return null;
		}
		// A malformed string throws the unchecked org.json JSONException. Callers without a catch,
		// such as getSelectedEmailXmlData and sendMail, pass it on unwrapped.
		return new JSONObject(jsonStr);
	}

	private String escapeHtml(String value)
	{
		// "&" is replaced first, so the entities added afterwards are not escaped again.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}
}
