/*
 * Sends an email over SMTP through JavaMail, optionally with the current report, a link to it or a
 * rebuilt HTML page attached. Callers first fill the instance state through the setters (report
 * path, email type, output type, CSS name, shared mode, group file) and then call emailBI, which
 * reads that state to choose the MIME parts. For page and message types, recreateHtml returns
 * either the report file itself or a new temp file that wraps the report with inline or linked
 * CSS, the message text and a row of group selections from getHtmlForGroups. For link, createLink
 * writes a small HTML file holding a URL to the report. SMTP host, port, protocol and credentials
 * come from CommonConstants, and the attached file is deleted once the message is sent.
 */
package ibase.bi.ejb.session;

import ibase.bi.utility.BIException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This Class is called if you want to send the current page (.jsp) You can set
 * the recipients along with email presentation content (plain text or HTML)
 * through the jsp pages.
 */
public class EmailBI {

	/**
	 * Chooses the message layout in emailBI and recreateHtml, which both call equals on it, so it
	 * must be set before emailBI. The values the code checks are page, link, message and notify.
	 */
	String emailType = null;

	/**
	 * Path of the report file that recreateHtml reads, and the value of the EMAIL_FILE parameter
	 * in the link that createLink builds.
	 */
	String reportName = null;
	/**
	 * Holds a file name only: recreateHtml joins it under bi/resource/common/css, below
	 * APPLICATION_CONTEXT for reading and below TOMCAT_HOME for the linked URL.
	 */
	String cssName = null;
	/**
	 * Compared case-insensitively in recreateHtml: Acrobat PDF, HTML, Excel and ExcelFitWidth
	 * reuse the report file, Word gives a .doc temp file, and any other value gives an .html temp
	 * file.
	 */
	String outputType = null;
	/**
	 * Zero means the link from createLink has no COMMON parameter; any other value adds
	 * COMMON=true.
	 */
	int saveAccessMode;
	/**
	 * XML file of group selections; when it is set and non-empty, recreateHtml puts the row from
	 * getHtmlForGroups before the report body.
	 */
	String filteredGroupFileName = null;	


	/**
	 * set the reportname for eMail.
	 */
	public void setReportName(String reportName) throws Exception {
		// Each setter only stores its value on this instance, and emailBI and its helpers read
		// these fields later, so every setter they need must run before emailBI.
		try {
			this.reportName = reportName;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * set the emailType for eMail Possible values are link, page, message, notify.
	 */
	public void setEmailType(String emailType) throws Exception {
		try {
			this.emailType = emailType;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Check if the page is common / user
	 * 0 -> user
	 * otherwise -> common
	 */
	public void setSharedMode(int saveAccessMode) throws Exception {
		try {
			this.saveAccessMode = saveAccessMode;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Set the name of the Cascading style sheet File used for the report
	 */
	public void setCssName(String cssName) throws Exception {
		try {
			this.cssName = cssName;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Set the value of the output type of the report, e.g. HTML,
	 * Acrobat PDF, Excel, Word
	 */
	public void setOutputType(String outputType) throws Exception {
		try {
			this.outputType = outputType;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Set the file holding the filtered group selections
	 */
	public void setfilteredGroupFileName(String filteredGroupFileName)
			throws Exception {
		try {
			this.filteredGroupFileName = filteredGroupFileName;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * With the help of this method user can send an email
	 */
	public boolean emailBI(String fromId, String to, String cc, String bcc,
			String subject, String message) throws RemoteException, Exception {
		// Returns true only after Transport.send succeeds. Any failure sets error code 0, is
		// logged and is rethrown, so callers never see false.
		BaseLogger.log("3", null, null, "Inside emailBI ");
		String fromAddress = "";
		// A fromId that is null or the text null (in any case) falls back to the configured sender
		// CommonConstants.MAILFROM.
		if ((fromId != null) && (!"null".equalsIgnoreCase(fromId))) {
			fromAddress = fromId;
			BaseLogger.log("3", null, null,
					"Inside emailBI else part::" + fromAddress);
		} else {
			fromAddress = CommonConstants.MAILFROM;
			BaseLogger.log("3", null, null, "Inside emailBI::" + fromAddress);
		}
		boolean debug = false;
		boolean success = false;
		File createdFileObj = null;
		String host = CommonConstants.SMTPHOST;
		BaseLogger.log("3", null, null, "emailBI::Host:--" + host);
		try {


			StringTokenizer st_to = null,
			st_cc = null, st_bcc = null;
			BaseLogger.log("3", null, null, "from  :" + fromAddress);
			BaseLogger.log("3", null, null, "To :" + to);
			BaseLogger.log("3", null, null, "CC :" + cc);
			BaseLogger.log("3", null, null, "BCC :" + bcc);
			BaseLogger.log("3", null, null, "EmailTypes :" + emailType);
			BaseLogger.log("3", null, null, "Report Name :" + reportName);

			if (to != null && (!to.equals(""))) {
				st_to = new StringTokenizer(to, ",");
			}
			if (cc != null && (!cc.equals("")) && (!cc.equals("null"))) {
				st_cc = new StringTokenizer(cc, ",");
			}
			if (bcc != null && (!bcc.equals("")) && (!bcc.equals("null"))) {
				st_bcc = new StringTokenizer(bcc, ",");
			}

			// Set properties for mail session
			Properties props = new Properties();
 			props.put("mail.smtp.host", host);

			// The port is set only when it is configured and not blank; otherwise JavaMail uses
			// its default SMTP port.
			if (CommonConstants.SMTPPORT != null && CommonConstants.SMTPPORT.trim().length() > 0) {
				props.put("mail.smtp.port", CommonConstants.SMTPPORT );
			}

			// SSL connects through an SSL socket factory from the start, while TLS upgrades a
			// plain connection with STARTTLS; any other protocol value adds neither.
			if (CommonConstants.PROTOCOL_TYPE != null
						&& "SSL".equalsIgnoreCase(CommonConstants.PROTOCOL_TYPE)) {
				props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			}
			else if (CommonConstants.PROTOCOL_TYPE != null
						&& "TLS".equalsIgnoreCase(CommonConstants.PROTOCOL_TYPE)) {
				props.put("mail.smtp.starttls.enable", "true");
			}

			Authenticator auth = null;

			// Authentication is switched on only when both username and password are configured;
			// the authenticator then supplies them when the server asks.
			if (CommonConstants.USERNAME != null
					&& CommonConstants.PASSWORD != null) {
				props.put("mail.smtp.auth", "true");
				auth = new SMTPAuthenticator();
			}

			// Create a session
			Session session = Session.getDefaultInstance(props, auth);

			// The session comes from JavaMail's process-wide default instance, so the properties
			// and authenticator from the first call in the JVM stay in effect for later calls.
			session.setDebug(debug);
			// Create a message
			MimeMessage msg = new MimeMessage(session);
			// Set the from address
			InternetAddress from = new InternetAddress(fromAddress);
			msg.setFrom(from);
			// Set the to address
			InternetAddress[] toaddress = new InternetAddress[st_to
					.countTokens()];

			InternetAddress[] ccaddress = null;
			InternetAddress[] bccaddress = null;
			int i = 0, j = 0, k = 0;
			// Fills toaddress in token order. The array was sized from countTokens before any
			// token was read, so the counts match.
			while (st_to.hasMoreTokens()) {
				InternetAddress address3 = new InternetAddress(st_to
						.nextToken());
				toaddress[i] = address3;
				i++;
			}
			// Set the cc and bcc address
			if (st_cc != null) {
				ccaddress = new InternetAddress[st_cc.countTokens()];

				while (st_cc.hasMoreTokens()) {
					InternetAddress address1 = new InternetAddress(st_cc
							.nextToken());
					ccaddress[k] = address1;
					k++;
				}
				msg.setRecipients(Message.RecipientType.CC, ccaddress);
			}

			if (st_bcc != null) {
				bccaddress = new InternetAddress[st_bcc.countTokens()];
				while (st_bcc.hasMoreTokens()) {
					InternetAddress address2 = new InternetAddress(st_bcc
							.nextToken());
					bccaddress[j] = address2;
					j++;
				}
				msg.setRecipients(Message.RecipientType.BCC, bccaddress);
			}
			msg.setRecipients(Message.RecipientType.TO, toaddress);

			// Set the subject
			if (subject != null && (!subject.equals("null"))) {
				msg.setSubject(subject);
			}
			// Set the message content
			msg.setSentDate(new java.util.Date());

			BodyPart messageBody = new MimeBodyPart();
			Multipart multipart = new MimeMultipart();

			// A body that is null, the text null or empty is sent as empty plain text; otherwise
			// the message is sent as HTML.
			if (message != null && (!(message.equals("null"))) && (message.length() != 0)) {
				messageBody.setContent(message, "text/html");
			} else {
				messageBody.setText("");
			}
			// Resulting parts: page gives the text body then the report attachment, and link gives
			// the text body then the link file. notify gives only the text body, added at the end.
			// message gives only the rebuilt HTML file from recreateHtml(message).
			if (!(emailType.equals("message")) && !(emailType.equals("notify"))) {
				multipart.addBodyPart(messageBody);
			}
			DataSource source;
			if (emailType.equals("page")) {
				// Passing null means no message text is placed above the report when the page is
				// rebuilt.
				createdFileObj = recreateHtml(null);
				messageBody = new MimeBodyPart();
				source = new FileDataSource(createdFileObj);
				messageBody.setDataHandler(new DataHandler(source));
				messageBody.setFileName(createdFileObj
						.toString()
						.substring(
								createdFileObj.toString().lastIndexOf(
										File.separator),
								createdFileObj.toString().length()));
			} else if (emailType.equals("link")) {
				// The link file gets no file name set, unlike the page attachment.
				createdFileObj = createLink();
				messageBody = new MimeBodyPart();
				source = new FileDataSource(createdFileObj);
				messageBody.setDataHandler(new DataHandler(source));
				BaseLogger.log("3", null, null, createdFileObj);
			}
			if (emailType.equals("message")) {
				// For message, the text goes into recreateHtml and so becomes part of the attached
				// file, instead of being a separate body part.
				createdFileObj = recreateHtml(message);
				messageBody = new MimeBodyPart();
				source = new FileDataSource(createdFileObj);
				messageBody.setDataHandler(new DataHandler(source));
			}
			multipart.addBodyPart(messageBody);

			msg.setContent(multipart);
			BaseLogger.log("3", null, null,"[EMail BI]Sending Mail..............................");
			Transport.send(msg);
			BaseLogger.log("3", null, null, "Message Sent ...");
			// Deletes whichever file was attached. For Acrobat PDF, HTML and Excel outputs,
			// recreateHtml returns the report file named by reportName itself, so that file is
			// removed. The deletion is skipped when sending throws.
			if (createdFileObj != null) {
				createdFileObj.delete();
			}
		} catch (Exception e) {
			BIException.setErrorCode(0);
			BaseLogger.log("0", null, null,"Exception :EMail BI :sendMail :==>\n"+ e.getMessage());
			e.printStackTrace();
			throw e;
		}
		success = true;
		return success;
	}

	private File recreateHtml(String message) throws Exception {
		String emailFile = reportName;
		// cssFileName is a URL-style path under TOMCAT_HOME used in a link tag, while
		// appCssFileName is the file-system path read when the style sheet is inlined.
		String cssFileName = CommonConstants.TOMCAT_HOME + "/ibase/bi/"+"resource"+ "/"+"common"+"/"+"css"+"/" + cssName;

		String appCssFileName = CommonConstants.APPLICATION_CONTEXT + "bi" + File.separator + "resource" + File.separator 
							+ "common" + File.separator+ "css" + File.separator + cssName ;
		File createdFileObj = null;
		int read = 0;
		try {
			FileWriter fw;
			File dir = new File(CommonConstants.BIHOME + File.separator + "xmldatafiles");
			File emailFileobj = new File(emailFile);
			// Acrobat PDF, Excel and ExcelFitWidth are attached as they are. HTML is too, except
			// that for page the style sheet is first inlined into the report file in place.
			if (outputType.equalsIgnoreCase("Acrobat PDF")) {
				createdFileObj = emailFileobj;
			} else if (outputType.equalsIgnoreCase("HTML")) {
				createdFileObj = emailFileobj;
				if (emailType.equals("page")) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					InputStream inputStream = new FileInputStream(appCssFileName);
					BufferedInputStream bufCssFile = new BufferedInputStream(
							inputStream);
					StringBuffer strCss = new StringBuffer();
					strCss.append("<style>");
					int i = -1;
					while ((i = bufCssFile.read()) != -1) {
						baos.write(i);
					}
					strCss.append(baos.toString());
					strCss.append("</style>");
					inputStream.close();
					bufCssFile.close();
					baos = null;
					baos = new ByteArrayOutputStream();
					InputStreamReader isr = new InputStreamReader(new FileInputStream(emailFileobj));
					StringBuffer htmlString = new StringBuffer();
					i = -1;
					while ((i = isr.read()) != -1) {
						baos.write(i);
					}
					htmlString.append(baos.toString());
					baos.close();
					isr.close();
					// The style block goes immediately before the first </head, matched
					// case-insensitively. Example: in <html><HEAD></HEAD> the block is inserted at
					// index 12.
					int index = htmlString.toString().toLowerCase().indexOf("</head");
					htmlString.insert(index, strCss.toString());
					// Writes back into the report file itself, so the original content is replaced
					// by the styled version.
					FileOutputStream fos = new FileOutputStream(createdFileObj);
					fos.write(htmlString.toString().getBytes());
					fos.flush();
					fos.close();
				}
			} else if (outputType.equalsIgnoreCase("Excel")) {
				createdFileObj = emailFileobj;
			} else if (outputType.equalsIgnoreCase("ExcelFitWidth")) {
				createdFileObj = emailFileobj;
			} else {
				// Other output types build a new temp file in xmldatafiles: a head with linked CSS
				// for link or inline CSS for page, then optional message text, then the report
				// body.
				FileInputStream finEmailFile = new FileInputStream(emailFileobj);
				new BufferedInputStream(finEmailFile);
				InputStream inputStream = new FileInputStream(appCssFileName);
				BufferedInputStream bufCssFile = new BufferedInputStream(inputStream);
				if (CommonConstants.getBIHOME() == null) {
					CommonConstants.setBIHOME();
				}

				if (outputType.equalsIgnoreCase("Word")) {
					// createTempFile adds a unique part to the name. Word output changes only the
					// extension to .doc; the content written is still HTML.
					createdFileObj = File.createTempFile("emailFile", ".doc", dir);
				} else {
					createdFileObj = File.createTempFile("emailFile", ".html", dir);
				}
				fw = new FileWriter(createdFileObj);
				fw.write("<html>");
				fw.write("<head>");

				if (emailType.equals("link")) {
					fw.write("<link href='" + cssFileName + "' rel='stylesheet' type='text/css'>");
				} else if (emailType.equals("page")) {
					fw.write("<style>");
					while ((read = bufCssFile.read()) != -1) {
						fw.write(read);
					}
					fw.write("</style>");
				}
				String fStr = "";
				// Reads the report into one array sized by available(), then decodes it with the
				// platform charset.
				byte fByte[] = new byte[finEmailFile.available()];
				finEmailFile.read(fByte);
				String tempStr = new String(fByte);
				// For ITM BI, the report text is appended unchanged, with no message text,
				// trimming or group row.
				if (!outputType.equalsIgnoreCase("ITM BI")) {
					String HTML_START_TAG = "<html>";
					String HTML_END_TAG = "</html>";
					// Only the part between an <html> and the first </html> of the message is
					// kept. Example: <html><b>Hi</b></html> becomes <b>Hi</b>. Text without
					// </html> is written whole.
					if (message != null) {
						int htmlTag = message.indexOf((HTML_END_TAG));
						if (htmlTag != -1) {
							message = message.substring(0, htmlTag);
							htmlTag = message.indexOf(HTML_START_TAG);
							if (htmlTag != -1) {	
								message = message.substring(htmlTag + HTML_START_TAG.length());	
							}
							fw.write(message);
						} else
							fw.write(message);
						// A horizontal rule separates the message from the report, except for
						// CustomXsl.
						if(!outputType.equalsIgnoreCase("CustomXsl")){
							fw.write("<hr>");	
						}
					}
					// The report text is cut after its first </html> and then after the next
					// <html>. Example: <html>A</html><html>B</html> leaves B</html>. Without any
					// </html>, the whole text is kept.
					int groupIndex = tempStr.indexOf((HTML_END_TAG));
					if (groupIndex != -1) {
						tempStr = tempStr.substring(groupIndex + HTML_END_TAG.length());
						int tableIndex = tempStr.indexOf(HTML_START_TAG);
						if (tableIndex != -1) {
							tempStr = tempStr.substring(tableIndex + HTML_START_TAG.length());
						}
						// With a message above the report, the first absolutely
						// positioned element is made relative so it follows the message
						int topIndex = tempStr.indexOf("position:absolute");
						if (topIndex != -1 && message != null) {
							tempStr = tempStr.substring(0, topIndex)
									+ "position:relative"
									+ tempStr.substring(topIndex
											+ "position:absolute".length());
						}
					}
					// The group row is placed first in fStr, so it comes before the report body in
					// the written file.
					if (filteredGroupFileName != null
							&& (!filteredGroupFileName.equals(""))&& (!outputType.equalsIgnoreCase("CustomXsl"))) {
						fStr = getHtmlForGroups(filteredGroupFileName);
					}
				}
				fStr += tempStr;
				fw.write(fStr);
				fw.flush();
				fw.close();
				finEmailFile.close();
				inputStream.close();
				bufCssFile.close();
			}
			BaseLogger.log("3", null, null, "File Created...");
			return createdFileObj;
		} catch (Exception e) {
			throw e;
		}
	}

	private String getHtmlForGroups(String fileName) throws Exception {
		// Builds one HTML table row with a cell for each group element. Each cell holds the
		// disName attribute in bold, then the text of the first child value whose selected
		// attribute is 1, or All when none is selected. Example: <group disName="Region"><value
		// selected="0">East</value><value selected="1">West</value></group> gives
		// <tr><td><b>Region : </b>West </td></tr>.
		String htmlStr = "";
		try {
			File fName = new File(fileName);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(fName);
			// getElementsByTagName matches group elements at any depth, in document order.
			NodeList groupsList = dom.getElementsByTagName("group");
			htmlStr = "<tr>";
			for (int i = 0; i < groupsList.getLength(); i++) {
				Node groupNode = groupsList.item(i);
				NamedNodeMap groupAtrib = groupNode.getAttributes();
				for (int j = 0; j < groupAtrib.getLength(); j++) {
					Node groupAtribNode = groupAtrib.item(j);
					if (groupAtribNode.getNodeName().equalsIgnoreCase("disName")) {
						htmlStr += "<td><b>" + groupAtribNode.getNodeValue()
								+ " : </b>";
						break;
					}
				}
				boolean valueFound = false;
				NodeList groupList = groupNode.getChildNodes();
				for (int j = 0; j < groupList.getLength(); j++) {
					Node valueNode = groupList.item(j);
					// Only direct children named value are checked. The inner break stops at the
					// selected attribute, and the outer one stops at the first selected value.
					if (valueNode.getNodeName().equalsIgnoreCase("value")) {
						NamedNodeMap valueAtrib = valueNode.getAttributes();
						for (int k = 0; k < valueAtrib.getLength(); k++) {
							Node valueAtribNode = valueAtrib.item(k);
							if (valueAtribNode.getNodeName().equalsIgnoreCase("selected") && valueAtribNode.getNodeValue().equalsIgnoreCase("1")) {
								htmlStr += valueNode.getFirstChild()
										.getNodeValue()
										+ " </td>";
								valueFound = true;
								break;
							}
						}
						if (valueFound) {
							break;
						}
					}
				}
				if (!valueFound) {
					htmlStr += "All </td>";
				}
			}
			htmlStr += "</tr>";
			return htmlStr;
		} catch (Exception e) {
			throw e;
		}
	}

	private File createLink() throws Exception {
		// Writes an HTML file holding one anchor to userbimenu.jsp, with EMAIL_FILE set to
		// reportName. The file name includes Math.random(), so separate calls normally write
		// different files.
		File linkFileObj = new File(CommonConstants.BIHOME + File.separator
				+ "xmldatafiles" + File.separator + "link" + Math.random()
				+ ".html");

		String link = null;

		// Example: saveAccessMode 0 gives userbimenu.jsp?EMAIL_FILE=<reportName>, while 1 appends
		// &COMMON=true.
		if (saveAccessMode == 0)
			link = CommonConstants.TOMCAT_HOME + "/ibase/bi/jsp/userbimenu.jsp?EMAIL_FILE=" + reportName;
		else
			link = CommonConstants.TOMCAT_HOME + "/ibase/bi/jsp/userbimenu.jsp?EMAIL_FILE=" + reportName
					+ "&COMMON=true";
		try {
			FileWriter fw = new FileWriter(linkFileObj);
			fw.write("<HTML>");
			fw.write("<HEAD>");
			fw.write("</HEAD>");
			fw.write("<BODY>");
			// The href value is written without quotes, and the same URL is used as the visible
			// link text.
			fw.write("<a href=" + link + ">" + link + "</a><br>");
			fw.write("</BODY>");
			fw.write("</HTML>");
			fw.flush();
			fw.close();
			BaseLogger.log("3", null, null, " Link to be Mailed Created... :" + link);
			return linkFileObj;
		} catch (Exception e) {
			BaseLogger.log("3", null, null, " Exception in File CreateLink()Method... :");
			throw e;

		}

	}

	/**
	 * SMTPAuthenticator is used to do simple authentication when the SMTP
	 * server requires it.
	 */

	private class SMTPAuthenticator extends javax.mail.Authenticator {

		/**
		 * Called by JavaMail when the server requests authentication. Returns the configured
		 * credentials, or null after logging if building them fails.
		 */
		public PasswordAuthentication getPasswordAuthentication() {
			try {
				String username = CommonConstants.USERNAME;
				String password = CommonConstants.PASSWORD;
				return new PasswordAuthentication(username, password);
			}

			catch (Exception e) {
				BIException.setErrorCode(0);
				e.printStackTrace();
				return null;
			}
		}
	}

}
