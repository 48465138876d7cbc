/*
 * Builds MIME mail from an XML description and sends it over JavaMail SMTP, and separately
 * downloads attachments from unread POP3 inbox mail. Each send method loads a MailInfo (an
 * ITMMailInfo loaded by reflection when infoType is "ITM") and copies its values into this
 * object's fields. It then gets or creates a Session cached in CommonConstants.smtpSessions and
 * assembles inline images, file attachments and body into one multipart. The message is sent when
 * any recipient is set, and the attached files are deleted afterwards. The UserInfoBean entry
 * point routes to the enterprise SMTP server or the iBase server, and the workflow entry point
 * adds a push notification and an activity status update after success.
 */
package ibase.utility;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.notification.ejb.PublishPushNotificationEJB;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.ITMMailInfo;
import ibase.wrkflw.WorkflowProcessInstanceMonitorEJB;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.FlagTerm;
import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class to send mail
 * 
 */

public class EMail
{

	/**
	 * Selects how attachments are handled. "page" attaches the file or files in xmlDataFilePath
	 * plus the body, and "link" attaches only the file built by MailInfo.getLinkFileObj. A blank
	 * or null value, or the text "null", sends the body alone. Every send method overwrites this
	 * field from MailInfo, so a value set through setEmailType does not survive a send.
	 */
	String emailType = null;

	/**
	 * Holds one path, or several joined by ";", of files to attach in "page" mode;
	 * "/tmp/a.pdf;/tmp/b.pdf" yields two attachments. Attached files are deleted from disk once a
	 * send reaches the end of its try block.
	 */
	String xmlDataFilePath = null;
	/**
	 * To, CC and BCC hold comma-separated address lists. A list that is null, blank or the text
	 * "null" is skipped. Each token must parse as an InternetAddress; otherwise the constructor
	 * throws and nothing is sent.
	 */
	String toAddr = null;
	String ccAddr = null;
	String bccAddr = null;
	/**
	 * Becomes the Subject header unless it is null or, after trimming, the text "null" in any
	 * case. An empty string still becomes an empty subject.
	 */
	String subject = null;
	/**
	 * Holds the body text. In "link" mode it is not added as a part; instead it is handed to
	 * getLinkFileObj, which produces the attached file.
	 */
	String message = null;
	/**
	 * Holds the MIME content type for the body, such as "text/html; charset=utf-8". When it is
	 * unset the body is plain text, except in the branch without an emailType, where a message
	 * containing "<html>" is sent as UTF-8 HTML.
	 */
	String messageType = null;
	/**
	 * Maps a Content-ID to an image file path. Each entry becomes its own part whose Content-ID
	 * header is the key wrapped in angle brackets, so key "logo" gives "<logo>". These parts are
	 * added before any attachment or body part.
	 */
	HashMap<String,String> inlineImages=null;
	//entity codes read from ITMMailInfo, used as notification recipients
	private String entityCodes;

	/**
	 * Sender address; when non-blank it replaces CommonConstants.MAILFROM as the From address. It
	 * is overwritten from MailInfo on every send, so setMailFrom only affects getMailFrom until
	 * the next send.
	 */
	String mailFrom = null;

	/**
	 * @return the mailFrom
	 */
	public String getMailFrom()
	{
		return mailFrom;
	}

	/**
	 * @param mailFrom the mailFrom to set
	 */
	public void setMailFrom(String mailFrom)
	{
		this.mailFrom = mailFrom;
	}

	/**
	 * Stores emailType, but the value is replaced by MailInfo's value as soon as any send method
	 * runs.
	 */
	public void setEmailType(String emailType)
	{
		this.emailType = emailType;
	}

	/**
	 * Like setEmailType, the stored path is replaced by MailInfo's value on the next send.
	 */
	public void setXMLDataFilePath(String xmlDataFilePath)
	{
		this.xmlDataFilePath = xmlDataFilePath;
	}

	/**
	 * Holds no state until a send method fills the fields from MailInfo; one instance then carries
	 * the last mail's values between calls.
	 */
	public EMail() 
	{
	}

	/**
	 * Holds the last SMTP user name picked by any instance's session lookup. It is static, so
	 * every send overwrites it for all instances, and in this class it is only written and logged.
	 */
	private static String username = "";
	/**
	 * Assigned alongside username on each session lookup; the log lines print a mask in its place.
	 */
	private static String password = "";

	/**
	 * This method sends Email. Communication is opened and closed locally.
	 * 
	 * @param <code>String mailXMLStr</code>
	 * @param <code>String infoType</code>
	 * @param <code>String processInstanceId</code>
	 * @return <code>String</code> : Success or failure message.
	 * @exception Exception
	 */
	public String sendMail(String mailXMLStr, String infoType, String processInstanceId) throws Exception 
	{
		// Passes a null connection into the workflow overload, so MailInfo is read without a
		// caller connection and the activity update uses the overload without one. The empty
		// string is returned even on success, so failures surface only as exceptions.
		String returnVal = "";
		Connection conn = null;

		try 
		{
			sendMail(mailXMLStr, infoType,processInstanceId,conn);
		} 
		catch (Exception e) 
		{
			throw e;
		} 

		return returnVal;
	}

	/**
	 * Workflow send with push notification disabled ("false") and no user info. When the mail
	 * succeeds and processInstanceId is non-null, the activity status is still updated.
	 */
	public String sendMail(String mailXMLStr, String infoType, String processInstanceId, Connection conn) throws Exception
	{
		return sendMail( mailXMLStr,  infoType,processInstanceId,"false",null,conn);
	}

	/**
	 * Sends through sendMail(String, String, Connection), which also fills entityCodes. Only a
	 * result of "S" together with a non-null processInstanceId triggers the follow-up: an optional
	 * push notification, then the activity status update. With processInstanceId null the method
	 * is a plain send that returns "S".
	 */
	public String sendMail(String mailXMLStr, String infoType, String processInstanceId, String sendNotification, String userInfo, Connection conn) throws Exception
	{
		String returnVal = "";

		try 
		{
			returnVal = sendMail(mailXMLStr, infoType, conn);
			BaseLogger.log("3", null, null, "returnVal [sendMail] =[" + returnVal + "]");
			// sendMail(String, String, Connection) returns "S" or throws, so this branch is
			// skipped only when processInstanceId is null.
			if ("S".equals(returnVal) && processInstanceId != null) 
			{
				BaseLogger.log("3", null, null, "EMail :: sendMail() : Sending Notification : Send Notification [" + sendNotification + "]");
				// A notification needs sendNotification equal to "true" in any case and
				// entityCodes with at least one non-blank character. Without either, the workflow
				// update below still runs.
				if ("true".equalsIgnoreCase(sendNotification) && entityCodes != null && !"".equals(entityCodes.trim())) 
				{
					BaseLogger.log("3", null, null, "EMail :: sendMail() : Sending Notification : Entity Codes [" + entityCodes + "]");
					// Failures while building the bean or publishing are logged and swallowed
					// here, so they never stop the activity from being marked done.
					try 
					{
						UserInfoBean userInfoBean=new UserInfoBean(userInfo);
						// Entity codes are split on commas without trimming, so "E1,E2" gives [E1,
						// E2] but "E1, E2" gives [E1, " E2"]. Arrays.asList is fixed-size, hence
						// the copy into the ArrayList that sendNotification takes.
						String entityCodeArray[] = entityCodes.split(",");
						List<String> list=Arrays.asList(entityCodeArray);
						ArrayList<String> entityCodesList = new ArrayList<String>(list);
						sendNotification(mailXMLStr, entityCodesList, userInfoBean);
					}
					catch (Exception ex) 
					{
						BaseLogger.log("0", null, null, "Exception in EMail :: sendMail() : Sending Notification " + ex);
					}
				}
				BaseLogger.log("3", null, null, "Marking Activity Done.");
				AppConnectParm appConnect = new AppConnectParm();
				Properties p = appConnect.getProperty();
				// An InitialContext is created from the AppConnectParm properties before the
				// workflow EJB class is instantiated directly; the context object itself is not
				// kept.
				new InitialContext(p);
				WorkflowProcessInstanceMonitorEJB workflowProcessInstanceMonitor = new WorkflowProcessInstanceMonitorEJB();
				BaseLogger.log("3", null, null, "Calling workflowProcessInstanceMonitor.updateActivityStatus with '2' from sendMail");
				// This fixed result document is handed to the workflow monitor together with
				// status "2" and carries the same values for every mail.
				String resultXmlStr="<ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA[S]]></RESULT></ROOT>";
				// The caller's connection is reused when supplied, keeping the status update on
				// that connection; otherwise the overload without a connection is called.
				if(conn!=null)
				{
					workflowProcessInstanceMonitor.updateActivityStatus(processInstanceId, "2", "", "", "", "", "", resultXmlStr, conn); 
				}
				else
				{
					workflowProcessInstanceMonitor.updateActivityStatus(processInstanceId, "2", "", "", "", "", "", resultXmlStr); 
				}	
				workflowProcessInstanceMonitor = null;
			}		
		} 
		catch (Exception e) 
		{
			throw e;
		}

		return returnVal;
	}

	/**
	 * Builds the push-notification payload from the mail XML and publishes it to userIdList, which
	 * holds the split entity codes. Every exception, from parsing through publishing, is logged
	 * and not rethrown, so a notification problem never fails the mail.
	 */
	private void sendNotification(String mailXMLString,ArrayList<String> userIdList, UserInfoBean userInfoBean)   
	{
		try 
		{
			E12GenericUtility e12GenericUtility=new E12GenericUtility();
			Document mailXMLDocument =e12GenericUtility.parseString(mailXMLString); 
			
			// createMap returns an empty map when the XML has no "Root" element. The gets below
			// then yield null, and createXMLTag writes the text "null" into each CDATA section.
			Map<String, String> infoMap =createMap(mailXMLDocument);
			String notificationLabel="Notification";
			// Only the first NOTIFICATION_LABEL element is read, and its text is trimmed. Without
			// one, the label stays "Notification".
			Node notificationLabelNode=mailXMLDocument.getElementsByTagName("NOTIFICATION_LABEL").item(0);
			if(notificationLabelNode!=null)
			{
				notificationLabel=notificationLabelNode.getTextContent(); 
				if(notificationLabel!=null)
				{
					notificationLabel=notificationLabel.trim();	
				}
			}	
			String objName=infoMap.get("OBJ_NAME");
			String refSer=infoMap.get("REF_SER");
			String refId=infoMap.get("REF_ID");
			String lineNo=infoMap.get("LINE_NO");
			// The user's login code serves as USER_ID in the payload and is also passed as the
			// sender code to invockPushNotification.
			String userCode=userInfoBean.getLoginCode();
			
			// With OBJ_NAME "po" and REF_ID "P1", for example, the payload reads
			// <ROOT><OBJ_NAME><![CDATA[po]]></OBJ_NAME>…<REF_ID><![CDATA[P1]]></REF_ID>…, followed
			// by the server path from CommonConstants.TOMCAT_HOME and the user's site code.
			StringBuilder xmlDataBuilder=new StringBuilder("<ROOT>");
			xmlDataBuilder.append(createXMLTag("OBJ_NAME", objName));
			xmlDataBuilder.append(createXMLTag("REF_SER", refSer));
			xmlDataBuilder.append(createXMLTag("REF_ID", refId));			
			xmlDataBuilder.append(createXMLTag("LINE_NO", lineNo));
			xmlDataBuilder.append(createXMLTag("USER_ID", userCode));
			xmlDataBuilder.append(createXMLTag("SERVER_URL", CommonConstants.TOMCAT_HOME));
			xmlDataBuilder.append(createXMLTag("SITE_CODE", userInfoBean.getSiteCode()));
			xmlDataBuilder.append("</ROOT>");			
			// LINE_NO arrives as text. "3" parses to 3, while a missing (null) or non-numeric
			// value makes parseInt throw, and the line number then defaults to 1.
			int lineNumber =0;
			try	
			{
				lineNumber	=Integer.parseInt(lineNo);
			}
			catch (Exception ex) 
			{
				lineNumber	=1;
			}	
			// refId is passed both as the reference and again next to refSer, and userCode both as
			// the sender and as the user; lineNumber is the parsed value from above.
			publishPushNotificationEJB().invockPushNotification(notificationLabel, userCode, "S", refId, userIdList, xmlDataBuilder.toString(), refId, refSer, userCode, lineNumber, "S", userInfoBean);			
		}
		catch (Exception ex) 
		{
			BaseLogger.log("0", null, null, "Exception in EMail :: sendNotification() : " + ex);
		}
	}

	/**
	 * Reads OBJ_NAME, REF_SER, REF_ID and LINE_NO through getColumnValueFromNode from the first
	 * element named exactly "Root", since tag lookup is case-sensitive. A null document, or one
	 * with no such element, gives an empty map.
	 */
	private Map<String, String> createMap(Document mailXMLDocument) throws ITMException
	{
		Map<String, String> resultMap=new HashMap<String, String>();
		E12GenericUtility genericUtility=new E12GenericUtility();
		if(mailXMLDocument!=null)
		{
			NodeList detail1List=mailXMLDocument.getElementsByTagName("Root");
			if(detail1List!=null && detail1List.getLength()>0)
			{
				Node detail1Node=detail1List.item(0);
				String objName=genericUtility.getColumnValueFromNode("OBJ_NAME", detail1Node);
				String refSer=genericUtility.getColumnValueFromNode("REF_SER", detail1Node);
				String refId=genericUtility.getColumnValueFromNode("REF_ID", detail1Node);	
				String lineNo=genericUtility.getColumnValueFromNode("LINE_NO", detail1Node);
				resultMap.put("OBJ_NAME", objName);
				resultMap.put("REF_SER", refSer);
				resultMap.put("REF_ID", refId);		
				resultMap.put("LINE_NO", lineNo);
			}
		}
		return resultMap;
	}

	/**
	 * Wraps the value in a CDATA section inside the named tag, so ("REF_SER", "PO") gives
	 * "<REF_SER><![CDATA[PO]]></REF_SER>". A null value is concatenated as the text "null", and
	 * the value is inserted without escaping.
	 */
	String createXMLTag(String tagName,String value)
	{
		return "<"+tagName+"><![CDATA["+value+"]]></"+tagName+">";
	}

	/**
	 * This method creates a PublishPushNotificationEJB
	 * 
	 * @return <code>PublishPushNotificationEJB</code>
	 * 
	 */
	private PublishPushNotificationEJB publishPushNotificationEJB() throws BaseException
	{
		// Creates a fresh PublishPushNotificationEJB on each call after building an InitialContext
		// from the AppConnectParm properties. A BaseException is rethrown unchanged; any other
		// exception is logged and wrapped in a BaseException.
		PublishPushNotificationEJB publishPushNotificationEJB = null;
		try 
		{
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			new InitialContext(p);
			publishPushNotificationEJB = new PublishPushNotificationEJB();
		} 
		catch (BaseException be) 
		{
			BaseLogger.log("0", null, null, "Exception: publishPushNotificationEJB:==>\n" + be);
			throw be;
		} 
		catch (Exception e) 
		{
			BaseLogger.log("0", null, null, "Exception: publishPushNotificationEJB:==>\n" + e);
			throw new BaseException(e);
		} 
		return publishPushNotificationEJB;
	}
	
	
	/**
	 * This method sends Email. Communication is opened and closed locally.
	 * 
	 * @param <code>String mailXMLStr</code>
	 * @param <code>String infoType</code>
	 * @return <code>String</code> : Success or failure message.
	 * @exception Exception
	 */
	public String sendMail(String mailXMLStr, String infoType)
	throws Exception {
		// Standalone send with no connection and no UserInfoBean. MailInfo reads the XML alone,
		// the iBase server settings in CommonConstants are used, and nothing is written to the
		// communication log. Returns "S" after the send path completes, or throws.
		boolean debug = false;
		boolean success = false;

		ArrayList<File> attachmentList = new ArrayList<File>();
		File createdFileObj = null;

		try {

			MailInfo mailInfo = null;

			// For "ITM" in any case, the ITMMailInfo class is loaded by name and instantiated with
			// its no-argument constructor, and the cast requires it to be a MailInfo. Any other
			// infoType, including null, uses the base MailInfo.
			if ("ITM".equalsIgnoreCase(infoType))
			{
				Class mailInfoClass = Class.forName("ibase.webitm.utility.ITMMailInfo");
				mailInfo = (MailInfo)mailInfoClass.newInstance();
			}
			else
				mailInfo = new MailInfo();

			// setMailProp parses the XML, and every getter below reads what it produced, so it
			// must run first.
			mailInfo.setMailProp(mailXMLStr);

			StringTokenizer st_to = null;
			StringTokenizer st_cc = null;
			StringTokenizer st_bcc = null;

			// The parsed values are copied into the instance fields, replacing whatever the
			// previous send or the setters left there.
			toAddr = mailInfo.getToAddr();

			ccAddr = mailInfo.getCcAddr();

			bccAddr = mailInfo.getBccAddr();

			subject = mailInfo.getSubject();

			message = mailInfo.getMessage();

			emailType = mailInfo.getEmailType();
			messageType = mailInfo.getMessageType();
			
			inlineImages = mailInfo.getInlineImages();
			mailFrom = mailInfo.getMailFrom();

			xmlDataFilePath = mailInfo.getXmlDataFilePath();

			InternetAddress[] toaddress = null;
			InternetAddress[] ccaddress = null;
			InternetAddress[] bccaddress = null;
			InternetAddress from = null;

			// When TOMCAT_HOME is empty, setIBASEHOME is called before the CommonConstants mail
			// settings are used for the session and sender.
			if (CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0)
				CommonConstants.setIBASEHOME();

			Session session = null;


			// Sessions are cached per user name in the static CommonConstants.smtpSessions map, so
			// the first send builds one and later sends reuse it. Changes to host, port or
			// protocol in CommonConstants are not picked up while an entry exists for that name. A
			// null USERNAME is an accepted HashMap key here.
			if (CommonConstants.smtpSessions != null && CommonConstants.smtpSessions.get(CommonConstants.USERNAME) != null) {
				BaseLogger.log("3",null,null,"set session from existing smtpSessions");
				username = CommonConstants.USERNAME;
				password = CommonConstants.PASSWORD;

				session = CommonConstants.smtpSessions.get(CommonConstants.USERNAME);

				BaseLogger.log("3",null,null,"username : [" +username + "], password : [****]");

			} 
			else {
				// For a new session, the server properties come from CommonConstants.
				// Authentication is switched on only when both USERNAME and PASSWORD are non-null;
				// otherwise the session has no Authenticator.
				Properties props = createIbaseMailServerProperties();

				Authenticator auth = null;

				if (CommonConstants.USERNAME != null && CommonConstants.PASSWORD != null)
				{
					props.put("mail.smtp.auth", "true");
					auth = new SMTPAuthenticator(CommonConstants.USERNAME, CommonConstants.PASSWORD);
					username = CommonConstants.USERNAME;
					password = CommonConstants.PASSWORD;

					BaseLogger.log("3",null,null,"username : [" +username + "], password : [****]");
				}

				BaseLogger.log("3",null,null,"props : [" +props +"]");
				session = Session.getInstance(props, auth);

				if(CommonConstants.smtpSessions == null)
					CommonConstants.smtpSessions = new HashMap<String, Session>();

				// Caching under USERNAME makes the next call take the reuse branch above.
				CommonConstants.smtpSessions.put(CommonConstants.USERNAME, session);
			}

			session.setDebug(debug);

			MimeMessage msg = new MimeMessage(session);

			// Setting To Address ,To set the from address
			if (mailFrom != null && mailFrom.trim().length() > 0)
				 from = new InternetAddress(mailFrom);
			else
				from = new InternetAddress(CommonConstants.MAILFROM);


			// From is mailFrom when non-blank, else CommonConstants.MAILFROM. An unparsable
			// address makes InternetAddress throw before anything is sent.
			msg.setFrom(from);
			int ctr=0;
			// setting the recipients (to) address and CC address
			if ((toAddr !=null)&& !toAddr.trim().equals("")&& !toAddr.equalsIgnoreCase("null"))
			{
				st_to = new StringTokenizer(toAddr,",");
				toaddress = new InternetAddress[st_to.countTokens()];

				ctr=0;
				while (st_to.hasMoreTokens())
				{
					InternetAddress address = new InternetAddress(st_to.nextToken());
					toaddress[ctr] = address;
					ctr++;
				}
				BaseLogger.log("0", null, null , "[EMail]Setting to Recipients .........");

				msg.setRecipients(Message.RecipientType.TO,toaddress);
			}

			ctr = 0;

			if ((ccAddr !=null)&& !ccAddr.trim().equals("")&& !ccAddr.equalsIgnoreCase("null"))
			{
				st_cc = new StringTokenizer(ccAddr,",");
				ctr = 0;

				ccaddress = new InternetAddress[st_cc.countTokens()];
				while (st_cc.hasMoreTokens())
				{
					InternetAddress address = new InternetAddress(st_cc.nextToken());
					ccaddress[ctr] = address;
					ctr++;
				}
				BaseLogger.log("3",null, null, "[EMail]Setting cc Recipients .........");

				msg.setRecipients(Message.RecipientType.CC,ccaddress);
			}

			// BCC follows the same rules as To and CC; only this list logs a warning when absent.
			if ((bccAddr !=null)&& !bccAddr.trim().equals("")&& !bccAddr.equalsIgnoreCase("null"))
			{
				st_bcc = new StringTokenizer(bccAddr,",");
				ctr = 0;

				bccaddress = new InternetAddress[st_bcc.countTokens()];
				while (st_bcc.hasMoreTokens())
				{
					InternetAddress address = new InternetAddress(st_bcc.nextToken());
					bccaddress[ctr] = address;
					ctr++;
				}
				BaseLogger.log("3",null,null,"[EMail]Setting bcc Recipients .........");

				msg.setRecipients(Message.RecipientType.BCC,bccaddress);
			} 
			else
			{
				BaseLogger.log("3",null,null,"Warning: bccAddress :" + bccAddr);
			}

			if ( (subject !=null) && !subject.trim().equalsIgnoreCase("null") )
			{
				msg.setSubject(subject);

			} 
			else 
			{
				BaseLogger.log("3",null,null,"Warning: Subject Not Defined !!!");
			}

			// set the Date: header
			msg.setSentDate(new Date());

			// create the message part
			BodyPart messageBody = new MimeBodyPart() ;
			BodyPart msgBodyForPage = null;
			BodyPart msgBodyForLink = null;

			// Parts go into this multipart in order: inline images, then page attachments, then
			// the body. A "link" mail holds the images and the link file only, with no text part.
			Multipart multipart = new MimeMultipart();

			// Set mail body with inline images
			if(inlineImages!=null)
			{
				// Inline images are added whatever the emailType, and each map value is a file
				// path read through FileDataSource.
				MimeBodyPart messageBodyPart1 = null;
				for(String key:inlineImages.keySet())
				{
					messageBodyPart1 = new MimeBodyPart();
					DataSource fds = new FileDataSource(inlineImages.get(key));
				    messageBodyPart1.setDataHandler(new DataHandler(fds));
					messageBodyPart1.setHeader("Content-ID","<"+key+">");
					multipart.addBodyPart(messageBodyPart1);
					BaseLogger.log("3",null,null,"inline path:"+inlineImages.get(key));
				}   
			}

			// Setting attachments (emailType=page/link)
			if (emailType != null && emailType.trim().length()>0 && !emailType.trim().equalsIgnoreCase("null"))
			{
				// emailType is compared case-sensitively, so "page" and "link" are the only values
				// with an effect. "PAGE" or any other non-blank value adds neither attachments nor
				// the body.
				if (emailType.equals("page"))
				{
					if (xmlDataFilePath != null) {
						// A ";" switches to multi-file mode. split drops trailing empty strings,
						// so "a.pdf;" yields one file, while "a.pdf;;b.pdf" yields an empty middle
						// path.
						if(xmlDataFilePath.indexOf(";")!=-1){
							BaseLogger.log("3",null,null,"xmlDataFilePath"+xmlDataFilePath);
							String dataFilePathArry[] = xmlDataFilePath.split(";");
							BaseLogger.log("3",null,null,"dataFilePathArry length [ "+dataFilePathArry.length+" ]");
							for(int i=0;i<dataFilePathArry.length;i++){
								///Attach and send it through Mail
								createdFileObj = new File(dataFilePathArry[i]);
								msgBodyForPage = new MimeBodyPart();
								DataSource source = new FileDataSource(createdFileObj);
								msgBodyForPage.setDataHandler(new DataHandler(source));
								BaseLogger.log("3",null,null,createdFileObj);
								// The attachment name is the text after the last platform
								// separator, or failing that after the last backslash. With
								// neither, the whole path is used, because lastIndexOf gives -1
								// and adding 1 makes 0. For example, "/tmp/out/r.pdf" becomes
								// "r.pdf".
								if(createdFileObj.toString().lastIndexOf(File.separator)!=-1){
									msgBodyForPage.setFileName(createdFileObj.toString().substring(createdFileObj.toString().lastIndexOf(File.separator)+1, createdFileObj.toString().length()));
								}else{
									msgBodyForPage.setFileName(createdFileObj.toString().substring(createdFileObj.toString().lastIndexOf("\\")+1, createdFileObj.toString().length()));
								}
								BaseLogger.log("3",null,null,"File name " + ":" + msgBodyForPage.getFileName() + ":");
								multipart.addBodyPart(msgBodyForPage);
								attachmentList.add(createdFileObj);
							}	
						}else{
							///Attach and send it through Mail
							createdFileObj = new File(xmlDataFilePath);
							// The single-path case follows the same naming rule and deletion queue
							// as the loop above.
							msgBodyForPage = new MimeBodyPart();
							DataSource source = new FileDataSource(createdFileObj);
							msgBodyForPage.setDataHandler(new DataHandler(source));
							BaseLogger.log("3",null,null,createdFileObj);
							if(createdFileObj.toString().lastIndexOf(File.separator)!=-1){
								msgBodyForPage.setFileName(createdFileObj.toString().substring(createdFileObj.toString().lastIndexOf(File.separator)+1, createdFileObj.toString().length()));
							}else{
								msgBodyForPage.setFileName(createdFileObj.toString().substring(createdFileObj.toString().lastIndexOf("\\")+1, createdFileObj.toString().length()));
							}
							BaseLogger.log("3",null,null,"File name " + ":" + msgBodyForPage.getFileName() + ":");
							multipart.addBodyPart(msgBodyForPage);
							attachmentList.add(createdFileObj);
						}
					} 
					else 
					{
						BaseLogger.log("3",null,null,"Warning: xmlDataFilePath :" + xmlDataFilePath);
					}

					// In "page" mode the body uses messageType if it is set and plain text
					// otherwise, with no "<html>" check as in the branch without a type. A missing
					// message becomes an empty text part.
					if ( (message !=null) && !message.trim().equalsIgnoreCase("null") )
					{
						BaseLogger.log("3",null,null,"line no:441...this.messageType:"+messageType);
						if(messageType!=null && messageType.trim().length()>0 && !messageType.trim().equalsIgnoreCase("null"))
						{
							messageBody.setContent(message,messageType);
						}
						else
						{
							messageBody.setText(message);
						}
					} 
					else 
					{
						BaseLogger.log("3",null,null,"Warning: Message Not Defined !!!");
						messageBody.setText("");
					}

					// The body part is appended after the attachments, so it is the last part of
					// the multipart.
					multipart.addBodyPart(messageBody);
				}

				if(emailType.equals("link")) {

					// getLinkFileObj builds the file from the message text. No file name is set on
					// this part, and the file is queued for deletion like the page attachments.
					createdFileObj   =  mailInfo.getLinkFileObj(message);

					///Attach and send it through Mail
					msgBodyForLink = new MimeBodyPart();

					DataSource source = new FileDataSource(createdFileObj);
					msgBodyForLink.setDataHandler(new DataHandler(source));

					BaseLogger.log("3",null,null,"FileObjCreated ..."+createdFileObj);

					multipart.addBodyPart(msgBodyForLink);

					attachmentList.add(createdFileObj);
				}
			} 
			else 
			{  /// emailType not specified
				// Without a usable emailType, only the inline images and the body are sent.
				BaseLogger.log("3",null,null,"Warning: emailType not found !!!");

				if ( (message !=null) && !message.trim().equalsIgnoreCase("null") )
				{
					BaseLogger.log("3",null,null,"this.messageType:"+messageType);
					// The content type is chosen in order: an explicit messageType, then HTML
					// detection by a case-insensitive "<html>" substring, then plain text.
					// "<HTML><body>Hi</body></HTML>", for example, goes out as UTF-8 HTML.
					if(messageType!=null && messageType.trim().length()>0 && !messageType.trim().equalsIgnoreCase("null"))
					{
						messageBody.setContent(message,messageType);
					}
					else if(message.toLowerCase().indexOf("<html>")!=-1)
					{
						messageBody.setContent(message,"text/html; charset=utf-8");
					}
					else
					{
						messageBody.setText(message);
					}
				} 
				else 
				{
					BaseLogger.log("3",null,null,"Warning: Message Not Defined !!!");
					messageBody.setText("");
				}

				multipart.addBodyPart(messageBody);
			}

			// Put parts in message
			msg.setContent(multipart);

			// send the thing off
			BaseLogger.log("3",null,null,"[EMail]Sending Mail..............................");
			// Transport.send opens and closes its own connection for the message. If no TO, CC or
			// BCC was set, nothing is sent, yet the method still deletes the attachments and
			// returns "S".
			if ( (msg.getRecipients(Message.RecipientType.TO) != null)	|| 
					( msg.getRecipients(Message.RecipientType.CC) != null )	|| 
					( msg.getRecipients(Message.RecipientType.BCC) != null ) 
			)
				Transport.send(msg);

			BaseLogger.log("3",null,null,"[EMail]Message Sent ...");

			// Files are deleted only after the send path completes. File.delete's boolean result
			// is ignored, so a file that cannot be removed simply stays, and both exits return
			// "S".
			if (attachmentList.size()>0) {
			    
                for(int i=0; i<attachmentList.size();i++) {
                	File attachmentFileObj = attachmentList.get(i);
                    attachmentFileObj.delete();
                }
                return "S";
			}
			return "S";

		} 
		catch (Exception e) 
		{
			// On any failure the files are left on disk, the message is logged and printed, and
			// the original exception propagates to the caller.
			BaseLogger.log("0",null,null,
					"Exception :EMail :sendMail :==>\n" + e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}//End of sendMail

	/**
	 * Inner class to perform user defined authentication
	 */
	private class  SMTPAuthenticator extends javax.mail.Authenticator 
	{
		/**
		 * Holds the credentials captured when the session was built. The cached session keeps this
		 * authenticator, so later credential changes in CommonConstants reach the server only
		 * through a new session.
		 */
		private final String authUser;
		private final String authPassword;

		SMTPAuthenticator(String authUser, String authPassword)
		{
			this.authUser = authUser;
			this.authPassword = authPassword;
		}

		/**
		 * JavaMail calls this when the server requires authentication. It returns the captured
		 * pair, or null if building it throws.
		 */
		public PasswordAuthentication getPasswordAuthentication() 
		{
			try 
			{
				BaseLogger.log("2", null, null, "In SMTPAuthenticator getPasswordAuthentication :: username : [" + authUser + "], password : [****]");
				return new PasswordAuthentication(authUser, authPassword);
			} 
			catch (Exception e) 
			{
				BaseLogger.log("0",null,null,"Exception :EMail :SMTPAuthenticator :==>\n" + e.getMessage());
				return null;
			}
		}
	}//End of SMTPAuthenticator Class

	/**
	 * This method sends Email. Communication is opened and closed locally.
	 * Uses the enterprise SMTP server when it is configured and valid, otherwise
	 * falls back to the iBase mail server if SMTP_FALLBACK is Y.
	 * 
	 * @param <code>String mailXMLStr</code>
	 * @param <code>String infoType</code>
	 * @param <code>UserInfoBean</code>
	 * @return <code>String</code> : Success or failure message.
	 * @exception Exception
	 */ 
	public String sendMail(String mailXMLStr, String infoType, UserInfoBean userInfo)
	throws Exception {
		// Routing entry point for callers with a UserInfoBean: the ENTERPRISE row of the user's
		// enterprise decides between the enterprise SMTP server and the iBase server. Unlike the
		// other overloads, it can return text other than "S" without throwing.
		E12GenericUtility e12GenericUtility		=	new E12GenericUtility();
		try {
			String smtpServerStatus 	= "";
			String smtpFallback 		= "";
			// Without userInfo both settings stay empty. That fails the SMTP test below and also
			// makes smtpFallback differ from "Y", which leads to the fallback message.
			if(userInfo != null){
				DBAccessEJB dbAccessEJB = new DBAccessEJB();
				// Both flags are read from the ENTERPRISE table in the user's transaction
				// database, for the row matching the user's enterprise.
				smtpServerStatus 		= dbAccessEJB.getDBColumnValue("ENTERPRISE", " SMTP_SERVER_STATUS", "ENTERPRISE  = '"+userInfo.getEnterprise()+"'", userInfo.getTransDB());
				smtpFallback 			= dbAccessEJB.getDBColumnValue("ENTERPRISE", " SMTP_FALLBACK", "ENTERPRISE  = '"+userInfo.getEnterprise()+"'", userInfo.getTransDB());
			}
			BaseLogger.log("3", userInfo,null, "EMail.sendMail() smtpServerStatus:["+smtpServerStatus+"]");
			// The SMTP path needs a non-blank enterprise SMTP host and a status other than
			// INVALID_STATE in any case; any other status counts as usable. For example, a set
			// host with status "INVALID_STATE" and fallback "Y" goes to sendMailUsingIBASE.
			if(userInfo != null && E12GenericUtility.checkNull(userInfo.getSmtpHost()).length() > 0 
					&& !"INVALID_STATE".equalsIgnoreCase(E12GenericUtility.checkNull(smtpServerStatus))){
				return sendMailUsingSMTP(mailXMLStr,infoType,userInfo);
			}else{
				// Unless fallback is "Y", a failure entry is written to the communication log and
				// the explanatory text is returned instead of "S". No mail is sent and no
				// exception is thrown.
				if(!smtpFallback.equalsIgnoreCase("Y")){
					e12GenericUtility.writeCommunicationLog(userInfo, false, "E", "F", "Your SMTP configuration seems to be in invalid state and you have not configured SMTP Fallback with us!", toAddr, ccAddr, bccAddr, subject, message,0,null);
					return "Value of SMTP_FALLBACK is not Y.";
				}else{
					return sendMailUsingIBASE(mailXMLStr,infoType,userInfo);
				}
			}
		} 
		catch (Exception e) 
		{
			throw e;			
		}
	}

	/** 
	 * This method sends Email using the iBase SMTP configuration held in CommonConstants. 
	 * Communication is opened and closed locally.
	 * 
	 * @param mailXMLStr
	 * @param infoType
	 * @param userInfo
	 * @return
	 * @throws Exception
	 */
	public String sendMailUsingIBASE(String mailXMLStr, String infoType, UserInfoBean userInfo)
	throws Exception {
		// Sends through the iBase server configured in CommonConstants, like sendMail(String,
		// String), but MailInfo also receives userInfo and every outcome goes to the communication
		// log. It is also the failover target of sendMailUsingSMTP, so it may run right after a
		// failed enterprise attempt on the same instance.
		BaseLogger.log("3",userInfo,null,"UserInfo in Email sendMail :[" + userInfo + "]");
		E12GenericUtility e12GenericUtility		=	new E12GenericUtility();
		boolean debug = false;
		boolean success = false;
		ArrayList<File> attachmentList = new ArrayList<File>();
		File createdFileObj = null;
		try {
			MailInfo mailInfo = null;
			if ("ITM".equalsIgnoreCase(infoType))
			{
				Class mailInfoClass = Class.forName("ibase.webitm.utility.ITMMailInfo");
				mailInfo = (MailInfo)mailInfoClass.newInstance();
			}
			else
				mailInfo = new MailInfo();
			// This setMailProp overload receives the user info, and the fields copied below are
			// also what the communication log records.
			mailInfo.setMailProp(mailXMLStr,userInfo);
			StringTokenizer st_to = null;
			StringTokenizer st_cc = null;
			StringTokenizer st_bcc = null;
			toAddr = mailInfo.getToAddr();
			ccAddr = mailInfo.getCcAddr();
			bccAddr = mailInfo.getBccAddr();
			subject = mailInfo.getSubject();
			message = mailInfo.getMessage();
			emailType = mailInfo.getEmailType();
			messageType = mailInfo.getMessageType();			
			inlineImages = mailInfo.getInlineImages();
			mailFrom = mailInfo.getMailFrom();
			xmlDataFilePath = mailInfo.getXmlDataFilePath();
			InternetAddress[] toaddress = null;
			InternetAddress[] ccaddress = null;
			InternetAddress[] bccaddress = null;
			InternetAddress from = null;
			if (CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0)
				CommonConstants.setIBASEHOME();
			Session session = null;
			// Uses the same cache and key as the other iBase paths, so it shares the session built
			// by sendMail(String, String) under CommonConstants.USERNAME.
			if (CommonConstants.smtpSessions != null && CommonConstants.smtpSessions.get(CommonConstants.USERNAME) != null) {
				BaseLogger.log("3",null,null,"set session from existing smtpSessions");
				username = CommonConstants.USERNAME;
				password = CommonConstants.PASSWORD;
				session = CommonConstants.smtpSessions.get(CommonConstants.USERNAME);
				BaseLogger.log("3",null,null,"username : [" +username + "], password : [****]");
			} 
			else {
				Properties props = createIbaseMailServerProperties();
				Authenticator auth = null;
				if (CommonConstants.USERNAME != null && CommonConstants.PASSWORD != null)
				{
					props.put("mail.smtp.auth", "true");
					auth = new SMTPAuthenticator(CommonConstants.USERNAME, CommonConstants.PASSWORD);
					username = CommonConstants.USERNAME;
					password = CommonConstants.PASSWORD;
					BaseLogger.log("3",null,null,"username : [" +username + "], password : [****]");
				}
				BaseLogger.log("3",null,null,"props : [" +props +"]");
				session = Session.getInstance(props, auth);
				if(CommonConstants.smtpSessions == null)
					CommonConstants.smtpSessions = new HashMap<String, Session>();
				CommonConstants.smtpSessions.put(CommonConstants.USERNAME, session);
			}
			session.setDebug(debug);
			MimeMessage msg = new MimeMessage(session);
			// Setting To Address ,To set the from address
			if (mailFrom != null && mailFrom.trim().length() > 0)
				 from = new InternetAddress(mailFrom);
			else
				from = new InternetAddress(CommonConstants.MAILFROM);
			msg.setFrom(from);
			int ctr=0;
			// setting the recipients (to) address and CC address
			if ((toAddr !=null)&& !toAddr.trim().equals("")&& !toAddr.equalsIgnoreCase("null"))
			{
				// Recipient parsing matches sendMail(String, String): empty tokens are skipped and
				// each token is parsed by InternetAddress.
				st_to = new StringTokenizer(toAddr,",");
				toaddress = new InternetAddress[st_to.countTokens()];
				ctr=0;
				while (st_to.hasMoreTokens())
				{
					InternetAddress address = new InternetAddress(st_to.nextToken());
					toaddress[ctr] = address;
					ctr++;
				}
				BaseLogger.log("3",null, null, "[EMail]Setting to Recipients .........");
				msg.setRecipients(Message.RecipientType.TO,toaddress);
			}
			ctr = 0; 
			if ((ccAddr !=null)&& !ccAddr.trim().equals("")&& !ccAddr.equalsIgnoreCase("null"))
			{
				st_cc = new StringTokenizer(ccAddr,",");
				ctr = 0;
				ccaddress = new InternetAddress[st_cc.countTokens()];
				while (st_cc.hasMoreTokens())
				{
					InternetAddress address = new InternetAddress(st_cc.nextToken());
					ccaddress[ctr] = address;
					ctr++;
				}
				BaseLogger.log("3",null,null,"[EMail]Setting cc Recipients .........");
				msg.setRecipients(Message.RecipientType.CC,ccaddress);
			}
			if ((bccAddr !=null)&& !bccAddr.trim().equals("")&& !bccAddr.equalsIgnoreCase("null"))
			{
				st_bcc = new StringTokenizer(bccAddr,",");
				ctr = 0;
				bccaddress = new InternetAddress[st_bcc.countTokens()];
				while (st_bcc.hasMoreTokens())
				{
					InternetAddress address = new InternetAddress(st_bcc.nextToken());
					bccaddress[ctr] = address;
					ctr++;
				}
				BaseLogger.log("3",null,null,"[EMail]Setting bcc Recipients .........");
				msg.setRecipients(Message.RecipientType.BCC,bccaddress);
			} 
			else
			{
				BaseLogger.log("3",null,null,"Warning: bccAddress :" + bccAddr);
			}
			if ( (subject !=null) && !subject.trim().equalsIgnoreCase("null") )
			{
				msg.setSubject(subject);
			} 
			else 
			{
				BaseLogger.log("3",null,null,"Warning: Subject Not Defined !!!");
			}
			// set the Date: header
			msg.setSentDate(new Date());
			// create the message part
			BodyPart messageBody = new MimeBodyPart() ;
			BodyPart msgBodyForPage = null;
			BodyPart msgBodyForLink = null;
			Multipart multipart = new MimeMultipart();
			// Set mail body with inline images
			if(inlineImages!=null)
			{
				MimeBodyPart messageBodyPart1 = null;
				for(String key:inlineImages.keySet())
				{
					messageBodyPart1 = new MimeBodyPart();
					DataSource fds = new FileDataSource(inlineImages.get(key));
				    messageBodyPart1.setDataHandler(new DataHandler(fds));
					messageBodyPart1.setHeader("Content-ID","<"+key+">");
					multipart.addBodyPart(messageBodyPart1);
					BaseLogger.log("3",null,null,"inline path:"+inlineImages.get(key));
				}   
			}
			// Attachment and body assembly below repeats sendMail(String, String) step for step,
			// including the case-sensitive "page" and "link" checks.
			if (emailType != null && emailType.trim().length()>0 && !emailType.trim().equalsIgnoreCase("null"))
			{
				if (emailType.equals("page"))
				{
					if (xmlDataFilePath != null) {
						if(xmlDataFilePath.indexOf(";")!=-1){
							BaseLogger.log("3",null,null,"xmlDataFilePath"+xmlDataFilePath);
							String dataFilePathArry[] = xmlDataFilePath.split(";");
							BaseLogger.log("3",null,null,"dataFilePathArry length [ "+dataFilePathArry.length+" ]");
							for(int i=0;i<dataFilePathArry.length;i++){
								//Attach and send it through Mail
								createdFileObj = new File(dataFilePathArry[i]);
								msgBodyForPage = new MimeBodyPart();
								DataSource source = new FileDataSource(createdFileObj);
								msgBodyForPage.setDataHandler(new DataHandler(source));
								BaseLogger.log("3",null,null,createdFileObj);
								if(createdFileObj.toString().lastIndexOf(File.separator)!=-1){
									msgBodyForPage.setFileName(createdFileObj.toString().substring(createdFileObj.toString().lastIndexOf(File.separator)+1, createdFileObj.toString().length()));
								}else{
									msgBodyForPage.setFileName(createdFileObj.toString().substring(createdFileObj.toString().lastIndexOf("\\")+1, createdFileObj.toString().length()));
								}
								BaseLogger.log("3",null,null,"File name " + ":" + msgBodyForPage.getFileName() + ":");
								multipart.addBodyPart(msgBodyForPage);
								attachmentList.add(createdFileObj);
							}	
						}else{
							//Attach and send it through Mail
							createdFileObj = new File(xmlDataFilePath);
							msgBodyForPage = new MimeBodyPart();
							DataSource source = new FileDataSource(createdFileObj);
							msgBodyForPage.setDataHandler(new DataHandler(source));
							BaseLogger.log("3",null,null,createdFileObj);
							if(createdFileObj.toString().lastIndexOf(File.separator)!=-1){
								msgBodyForPage.setFileName(createdFileObj.toString().substring(createdFileObj.toString().lastIndexOf(File.separator)+1, createdFileObj.toString().length()));
							}else{
								msgBodyForPage.setFileName(createdFileObj.toString().substring(createdFileObj.toString().lastIndexOf("\\")+1, createdFileObj.toString().length()));
							}
							BaseLogger.log("3",null,null,"File name " + ":" + msgBodyForPage.getFileName() + ":");
							multipart.addBodyPart(msgBodyForPage);
							attachmentList.add(createdFileObj);
						}
					} 
					else 
					{
						BaseLogger.log("3",null,null,"Warning: xmlDataFilePath :" + xmlDataFilePath);
					}	
					if ( (message !=null) && !message.trim().equalsIgnoreCase("null") )
					{
						BaseLogger.log("3",null,null,"line no:441...this.messageType:"+messageType);
						if(messageType!=null && messageType.trim().length()>0 && !messageType.trim().equalsIgnoreCase("null"))
						{
							messageBody.setContent(message,messageType);
						}
						else
						{
							messageBody.setText(message);
						}
					} 
					else 
					{
						BaseLogger.log("3",null,null,"Warning: Message Not Defined !!!");
						messageBody.setText("");
					}
					multipart.addBodyPart(messageBody);
				}// end of if (emailType.equals("page"))
				if(emailType.equals("link")) {
					createdFileObj   =  mailInfo.getLinkFileObj(message);
					msgBodyForLink = new MimeBodyPart();
					DataSource source = new FileDataSource(createdFileObj);
					msgBodyForLink.setDataHandler(new DataHandler(source));
					BaseLogger.log("3",null,null,"FileObjCreated ..."+createdFileObj);
					multipart.addBodyPart(msgBodyForLink);
					attachmentList.add(createdFileObj);
				}
			} 
			else 
			{  
				/// emailType not specified
				BaseLogger.log("3",null,null,"Warning: emailType not found !!!");
				if ( (message !=null) && !message.trim().equalsIgnoreCase("null") )
				{
					BaseLogger.log("3",null,null,"this.messageType:"+messageType);
					if(messageType!=null && messageType.trim().length()>0 && !messageType.trim().equalsIgnoreCase("null"))
					{
						messageBody.setContent(message,messageType);
					}
					else if(message.toLowerCase().indexOf("<html>")!=-1)
					{
						messageBody.setContent(message,"text/html; charset=utf-8");
					}
					else
					{
						messageBody.setText(message);
					}
				} 
				else 
				{
					BaseLogger.log("3",null,null,"Warning: Message Not Defined !!!");
					messageBody.setText("");
				}
				multipart.addBodyPart(messageBody);
			}
			// Put parts in message
			msg.setContent(multipart);
			// send the thing off
			BaseLogger.log("3",null,null,"[EMail]Sending Mail..............................");
			// The success entry is logged only when a recipient exists and Transport.send
			// returned. It records the attachment count and list before the files are deleted.
			if ( (msg.getRecipients(Message.RecipientType.TO) != null)	|| 
					( msg.getRecipients(Message.RecipientType.CC) != null )	|| 
					( msg.getRecipients(Message.RecipientType.BCC) != null ) 
			){
				Transport.send(msg);
				e12GenericUtility.writeCommunicationLog(userInfo, false, "E", "S", "Mail send successfully", toAddr, ccAddr, bccAddr, subject, message,attachmentList.size(),attachmentList);			
			}
			BaseLogger.log("3",null,null,"[EMail]Message Sent ...");
			if (attachmentList.size()>0) {
                for(int i=0; i<attachmentList.size();i++) {
                	File attachmentFileObj = attachmentList.get(i);
                    attachmentFileObj.delete();
                }
                return "S";
			}
			return "S";
		} 
		catch (Exception e) 
		{
			BaseLogger.log("0",null,null,
					"Exception :EMail :sendMail :==>\n" + e.getMessage());
			e.printStackTrace();
			// The log text is the full stack trace. It is replaced by "To Address is not
			// specified" when the trace contains "In Mail sending TO_ADD is null", and otherwise
			// cut to its first 4000 characters, so a 5200-character trace keeps characters 0 to
			// 3999.
			String errStr =	E12GenericUtility.getStackTrace(e);
			int errStrLen =	errStr.length();
			if(errStr.contains("In Mail sending TO_ADD is null"))
				errStr = "To Address is not specified";
			else if(errStrLen > 4000)
				errStr = errStr.substring(0,4000);
			// The failure is logged with the first flag true, where the success entry uses false.
			// The exception is then rethrown, leaving the attachments on disk.
			e12GenericUtility.writeCommunicationLog(userInfo, true, "E", "F", errStr, toAddr, ccAddr, bccAddr, subject, message,attachmentList.size(),attachmentList);
			throw e;			
		}
	}

	/**
	 * This method sends Email using the SMTP server configured against the enterprise.
	 * On failure the SMTP status is marked invalid, the admin is informed and,
	 * if SMTP_FAILOVER is Y, the mail is resent using the iBase mail server.
	 */
	public String sendMailUsingSMTP(String mailXMLStr, String infoType, UserInfoBean userInfo)
	throws Exception {	
		// Sends through the enterprise SMTP server described by userInfo. On failure, the catch
		// block logs the error, marks the enterprise SMTP status invalid and mails the
		// administrators through the iBase server. It then either resends through
		// sendMailUsingIBASE when SMTP_FAILOVER is "Y" or rethrows.
		BaseLogger.log("3",userInfo,null,"UserInfo in sendMailUsingSMTP :: Email sendMail : [" + userInfo + "]");
		E12GenericUtility e12GenericUtility		=	new E12GenericUtility();
		boolean debug = false;
		boolean success = false;
		ArrayList<File> attachmentList = new ArrayList<File>();
		File createdFileObj = null;
		try {
			MailInfo mailInfo = null;
			if ("ITM".equalsIgnoreCase(infoType))
			{
				Class mailInfoClass = Class.forName("ibase.webitm.utility.ITMMailInfo");
				mailInfo = (MailInfo)mailInfoClass.newInstance();
			}
			else
				mailInfo = new MailInfo();
			mailInfo.setMailProp(mailXMLStr,userInfo);
			StringTokenizer st_to = null;
			StringTokenizer st_cc = null;
			StringTokenizer st_bcc = null;
			toAddr = mailInfo.getToAddr();
			ccAddr = mailInfo.getCcAddr();
			bccAddr = mailInfo.getBccAddr();
			subject = mailInfo.getSubject();
			message = mailInfo.getMessage();
			emailType = mailInfo.getEmailType();
			messageType = mailInfo.getMessageType();			
			inlineImages = mailInfo.getInlineImages();
			mailFrom = mailInfo.getMailFrom();
			xmlDataFilePath = mailInfo.getXmlDataFilePath();
			InternetAddress[] toaddress = null;
			InternetAddress[] ccaddress = null;
			InternetAddress[] bccaddress = null;
			InternetAddress from = null;
			if (CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0)
				CommonConstants.setIBASEHOME();
			Session session = null;
			// Enterprise sessions live in the same static map as iBase sessions, keyed by the
			// enterprise SMTP user, and are reused for that user name while the entry exists.
			// userInfo must be non-null here, since getSmtpUser is called on it directly.
			if (CommonConstants.smtpSessions != null && CommonConstants.smtpSessions.get(userInfo.getSmtpUser()) != null) {
				BaseLogger.log("3",null,null,"set session from existing smtpSessions");
				username = userInfo.getSmtpUser();
				password = userInfo.getSmtpPassWD();
				session = CommonConstants.smtpSessions.get(userInfo.getSmtpUser());
				BaseLogger.log("3",null,null,"username : [" +username + "], password : [****]");
			} 
			else {
				// The enterprise server properties come from userInfo, and authentication is
				// switched on only when both the SMTP user and password are non-null.
				Properties props = createSMTPServerProperties(userInfo);
				Authenticator auth = null;
				if (userInfo.getSmtpUser() != null && userInfo.getSmtpPassWD() != null)
				{
					props.put("mail.smtp.auth", "true");
					auth = new SMTPAuthenticator(userInfo.getSmtpUser(), userInfo.getSmtpPassWD());
					username = userInfo.getSmtpUser();
					password = userInfo.getSmtpPassWD();
					BaseLogger.log("3",null,null,"username : [" +username + "], password : [****]");
				}
				BaseLogger.log("3",null,null,"props : [" +props +"]");
				session = Session.getInstance(props, auth);
				if(CommonConstants.smtpSessions == null)
					CommonConstants.smtpSessions = new HashMap<String, Session>();
				CommonConstants.smtpSessions.put(userInfo.getSmtpUser(), session);
			}
			session.setDebug(debug);
			MimeMessage msg = new MimeMessage(session);
			// Setting To Address ,To set the from address
			if (userInfo != null && E12GenericUtility.checkNull(userInfo.getSmtpHost()).length()>0 
					&& E12GenericUtility.checkNull(userInfo.getSmtpMailFrom()).length()>0)
				 from = new InternetAddress(userInfo.getSmtpMailFrom());
			else if (mailFrom != null && mailFrom.trim().length() > 0)
				 from = new InternetAddress(mailFrom);
			else
				from = new InternetAddress(CommonConstants.MAILFROM);
			// From is the enterprise SMTP sender when both the SMTP host and that sender are
			// non-blank, then mailFrom, then CommonConstants.MAILFROM.
			msg.setFrom(from);
			int ctr=0;
			// setting the recipients (to) address and CC address
			if ((toAddr !=null)&& !toAddr.trim().equals("")&& !toAddr.equalsIgnoreCase("null"))
			{
				// Message assembly from here on matches the iBase variants; only the session and
				// the sender differ.
				st_to = new StringTokenizer(toAddr,",");
				toaddress = new InternetAddress[st_to.countTokens()];
				ctr=0;
				while (st_to.hasMoreTokens())
				{
					InternetAddress address = new InternetAddress(st_to.nextToken());
					toaddress[ctr] = address;
					ctr++;
				}
				BaseLogger.log("3",null, null, "[EMail]Setting to Recipients .........");
				msg.setRecipients(Message.RecipientType.TO,toaddress);
			}
			ctr = 0; 
			if ((ccAddr !=null)&& !ccAddr.trim().equals("")&& !ccAddr.equalsIgnoreCase("null"))
			{
				st_cc = new StringTokenizer(ccAddr,",");
				ctr = 0;
				ccaddress = new InternetAddress[st_cc.countTokens()];
				while (st_cc.hasMoreTokens())
				{
					InternetAddress address = new InternetAddress(st_cc.nextToken());
					ccaddress[ctr] = address;
					ctr++;
				}
				BaseLogger.log("3",null,null,"[EMail]Setting cc Recipients .........");
				msg.setRecipients(Message.RecipientType.CC,ccaddress);
			}
			if ((bccAddr !=null)&& !bccAddr.trim().equals("")&& !bccAddr.equalsIgnoreCase("null"))
			{
				st_bcc = new StringTokenizer(bccAddr,",");
				ctr = 0;
				bccaddress = new InternetAddress[st_bcc.countTokens()];
				while (st_bcc.hasMoreTokens())
				{
					InternetAddress address = new InternetAddress(st_bcc.nextToken());
					bccaddress[ctr] = address;
					ctr++;
				}
				BaseLogger.log("3",null,null,"[EMail]Setting bcc Recipients .........");
				msg.setRecipients(Message.RecipientType.BCC,bccaddress);
			} 
			else
			{
				BaseLogger.log("3",null,null,"Warning: bccAddress :" + bccAddr);
			}
			if ( (subject !=null) && !subject.trim().equalsIgnoreCase("null") )
			{
				msg.setSubject(subject);
			} 
			else 
			{
				BaseLogger.log("3",null,null,"Warning: Subject Not Defined !!!");
			}
			// set the Date: header
			msg.setSentDate(new Date());
			// create the message part
			BodyPart messageBody = new MimeBodyPart() ;
			BodyPart msgBodyForPage = null;
			BodyPart msgBodyForLink = null;
			Multipart multipart = new MimeMultipart();
			// Set mail body with inline images
			if(inlineImages!=null)
			{
				MimeBodyPart messageBodyPart1 = null;
				for(String key:inlineImages.keySet())
				{
					messageBodyPart1 = new MimeBodyPart();
					DataSource fds = new FileDataSource(inlineImages.get(key));
				    messageBodyPart1.setDataHandler(new DataHandler(fds));
					messageBodyPart1.setHeader("Content-ID","<"+key+">");
					multipart.addBodyPart(messageBodyPart1);
					BaseLogger.log("3",null,null,"inline path:"+inlineImages.get(key));
				}   
			}
			if (emailType != null && emailType.trim().length()>0 && !emailType.trim().equalsIgnoreCase("null"))
			{
				if (emailType.equals("page"))
				{
					if (xmlDataFilePath != null) {
						if(xmlDataFilePath.indexOf(";")!=-1){
							BaseLogger.log("3",null,null,"xmlDataFilePath"+xmlDataFilePath);
							String dataFilePathArry[] = xmlDataFilePath.split(";");
							BaseLogger.log("3",null,null,"dataFilePathArry length [ "+dataFilePathArry.length+" ]");
							for(int i=0;i<dataFilePathArry.length;i++){
								//Attach and send it through Mail
								createdFileObj = new File(dataFilePathArry[i]);
								msgBodyForPage = new MimeBodyPart();
								DataSource source = new FileDataSource(createdFileObj);
								msgBodyForPage.setDataHandler(new DataHandler(source));
								BaseLogger.log("3",null,null,createdFileObj);
								if(createdFileObj.toString().lastIndexOf(File.separator)!=-1){
									msgBodyForPage.setFileName(createdFileObj.toString().substring(createdFileObj.toString().lastIndexOf(File.separator)+1, createdFileObj.toString().length()));
								}else{
									msgBodyForPage.setFileName(createdFileObj.toString().substring(createdFileObj.toString().lastIndexOf("\\")+1, createdFileObj.toString().length()));
								}
								BaseLogger.log("3",null,null,"File name " + ":" + msgBodyForPage.getFileName() + ":");
								multipart.addBodyPart(msgBodyForPage);
								attachmentList.add(createdFileObj);
							}	
						}else{
							//Attach and send it through Mail
							createdFileObj = new File(xmlDataFilePath);
							msgBodyForPage = new MimeBodyPart();
							DataSource source = new FileDataSource(createdFileObj);
							msgBodyForPage.setDataHandler(new DataHandler(source));
							BaseLogger.log("3",null,null,createdFileObj);
							if(createdFileObj.toString().lastIndexOf(File.separator)!=-1){
								msgBodyForPage.setFileName(createdFileObj.toString().substring(createdFileObj.toString().lastIndexOf(File.separator)+1, createdFileObj.toString().length()));
							}else{
								msgBodyForPage.setFileName(createdFileObj.toString().substring(createdFileObj.toString().lastIndexOf("\\")+1, createdFileObj.toString().length()));
							}
							BaseLogger.log("3",null,null,"File name " + ":" + msgBodyForPage.getFileName() + ":");
							multipart.addBodyPart(msgBodyForPage);
							attachmentList.add(createdFileObj);
						}
					} 
					else 
					{
						BaseLogger.log("3",null,null,"Warning: xmlDataFilePath :" + xmlDataFilePath);
					}	
					if ( (message !=null) && !message.trim().equalsIgnoreCase("null") )
					{
						BaseLogger.log("3",null,null,"line no:441...this.messageType:"+messageType);
						if(messageType!=null && messageType.trim().length()>0 && !messageType.trim().equalsIgnoreCase("null"))
						{
							messageBody.setContent(message,messageType);
						}
						else
						{
							messageBody.setText(message);
						}
					} 
					else 
					{
						BaseLogger.log("3",null,null,"Warning: Message Not Defined !!!");
						messageBody.setText("");
					}
					multipart.addBodyPart(messageBody);
				}// end of if (emailType.equals("page"))
				if(emailType.equals("link")) {
					createdFileObj   =  mailInfo.getLinkFileObj(message);
					msgBodyForLink = new MimeBodyPart();
					DataSource source = new FileDataSource(createdFileObj);
					msgBodyForLink.setDataHandler(new DataHandler(source));
					BaseLogger.log("3",null,null,"FileObjCreated ..."+createdFileObj);
					multipart.addBodyPart(msgBodyForLink);
					attachmentList.add(createdFileObj);
				}
			} 
			else 
			{  
				/// emailType not specified
				BaseLogger.log("3",null,null,"Warning: emailType not found !!!");
				if ( (message !=null) && !message.trim().equalsIgnoreCase("null") )
				{
					BaseLogger.log("3",null,null,"this.messageType:"+messageType);
					if(messageType!=null && messageType.trim().length()>0 && !messageType.trim().equalsIgnoreCase("null"))
					{
						messageBody.setContent(message,messageType);
					}
					else if(message.toLowerCase().indexOf("<html>")!=-1)
					{
						messageBody.setContent(message,"text/html; charset=utf-8");
					}
					else
					{
						messageBody.setText(message);
					}
				} 
				else 
				{
					BaseLogger.log("3",null,null,"Warning: Message Not Defined !!!");
					messageBody.setText("");
				}
				multipart.addBodyPart(messageBody);
			}
			// Put parts in message
			msg.setContent(multipart);
			// send the thing off
			BaseLogger.log("3",null,null,"[EMail]Sending Mail..............................");
			// Uses the same send condition as the other paths, and a success is written to the
			// communication log.
			if ( (msg.getRecipients(Message.RecipientType.TO) != null)	|| 
					( msg.getRecipients(Message.RecipientType.CC) != null )	|| 
					( msg.getRecipients(Message.RecipientType.BCC) != null ) 
			){
				Transport.send(msg);
				e12GenericUtility.writeCommunicationLog(userInfo, false, "E", "S", "Mail send successfully", toAddr, ccAddr, bccAddr, subject, message,attachmentList.size(),attachmentList);
			}
			BaseLogger.log("3",null,null,"[EMail]Message Sent ...");
			// Unlike the other send methods, a run without attachments falls through past the
			// catch block to the final return of "S".
			if (attachmentList.size()>0) {
                for(int i=0; i<attachmentList.size();i++) {
                	File attachmentFileObj = attachmentList.get(i);
                    attachmentFileObj.delete();
                }
                return "S";
			}
		} 
		catch (Exception e) 
		{
			// Any exception in the enterprise attempt leads to the recovery below, including
			// parsing or address errors as well as connection failures.
			BaseLogger.log("0",userInfo,null,"Exception in EMail sendMail if block:[" + E12GenericUtility.getStackTrace(e) + "]");
			PreparedStatement 	psmt 		= null;
			Connection      	conn    	= null;
			try {
				String errStr 	=	E12GenericUtility.getStackTrace(e);
				int errStrLen 	=	errStr.length();
				if(errStr.contains("In Mail sending TO_ADD is null"))
					errStr = "To Address is not specified";
				else if(errStrLen > 4000)
					errStr = errStr.substring(0,4000);
				// The original failure is logged with the same 4000-character cap and TO_ADD
				// substitution as in sendMailUsingIBASE.
				e12GenericUtility.writeCommunicationLog(userInfo, true, "E", "F", errStr, toAddr, ccAddr, bccAddr, subject, message,attachmentList.size(),attachmentList);
				// Opens its own connection to the user's transaction database. The update marks
				// the enterprise status INVALID_STATE, so later sendMail(String, String,
				// UserInfoBean) calls skip the enterprise server until that column is changed.
				ConnDriver  connDriver  = new ConnDriver();
				conn = connDriver.getConnectDB(userInfo.getTransDB());
				String sql = "UPDATE ENTERPRISE SET SMTP_SERVER_STATUS = 'INVALID_STATE' WHERE ENTERPRISE = ?";
				psmt = conn.prepareStatement(sql);
				psmt.setString(1, userInfo.getEnterprise());
				int updateCount = psmt.executeUpdate();
				BaseLogger.log("2",userInfo,null,"Update Count :["+updateCount+"]");
				psmt.close();psmt=null;
				// The administrator notice goes through the iBase session and
				// CommonConstants.MAILFROM rather than the enterprise server that just failed.
				Session session = null;
				if (CommonConstants.smtpSessions != null && CommonConstants.smtpSessions.get(CommonConstants.USERNAME) != null) {
					BaseLogger.log("3",null,null,"set session from existing smtpSessions");
					username = CommonConstants.USERNAME;
					password = CommonConstants.PASSWORD;
					session = CommonConstants.smtpSessions.get(CommonConstants.USERNAME);
					BaseLogger.log("3",null,null,"username : [" +username + "], password : [****]");
				} 
				else {
					Properties props = createIbaseMailServerProperties();
					Authenticator auth = null;
					if (CommonConstants.USERNAME != null && CommonConstants.PASSWORD != null)
					{
						props.put("mail.smtp.auth", "true");
						auth = new SMTPAuthenticator(CommonConstants.USERNAME, CommonConstants.PASSWORD);
						username = CommonConstants.USERNAME;
						password = CommonConstants.PASSWORD;
						BaseLogger.log("3",null,null,"username : [" +username + "], password : [****]");
					}
					BaseLogger.log("3",null,null,"props : [" +props +"]");
					session = Session.getInstance(props, auth);
					if(CommonConstants.smtpSessions == null)
						CommonConstants.smtpSessions = new HashMap<String, Session>();
					CommonConstants.smtpSessions.put(CommonConstants.USERNAME, session);
				}
				session.setDebug(debug);
				MimeMessage msg = new MimeMessage(session);
				InternetAddress from = new InternetAddress(CommonConstants.MAILFROM);
				msg.setFrom(from);
				InternetAddress[] adminAddress = null;
				// Administrators come from the comma-separated admin e-mail id in userInfo. If it
				// is null, blank or "null", no TO is set and the notice is not sent, but the flow
				// continues to the failover check.
				if(userInfo != null && userInfo.getAdminEmailId() != null
						&& !(userInfo.getAdminEmailId().trim().equals("")) && !(userInfo.getAdminEmailId().equalsIgnoreCase("null")) )
				{
					BaseLogger.log("3",userInfo,null,"EMail.sendMailUsingSMTP() admin emisl id:[" + userInfo.getAdminEmailId() +"]");
					StringTokenizer st_to = null;
					st_to = new StringTokenizer(userInfo.getAdminEmailId(),",");
					adminAddress = new InternetAddress[st_to.countTokens()];
					int ctr=0;
					while (st_to.hasMoreTokens())
					{
						InternetAddress address = new InternetAddress(st_to.nextToken());
						adminAddress[ctr] = address;
						ctr++;
					}
					msg.setRecipients(Message.RecipientType.TO,adminAddress);
				}
				// The administrator notice has a fixed subject and body and is sent as a single
				// plain-text part.
				String mailSubject 	= "Failed to connect SMTP mail server configured against ENTERPRISE";
				String mailBody		= "Dear Sir/Madam, \n\n"
						+"\t Failed to connect SMTP mail server configured against ENTERPRISE. So please rectify your SMTP mail server issue and update the status in \"SMTP SERVER STATUS\" column against ENTERPRISE in ENTERPRISE table after SMTP mail server started properly. \n\n\n"
						+ " Regards \n\n Northwind Support";
				String toADDR= adminAddress != null ? adminAddress.toString() : "";
				msg.setSubject(mailSubject);
				msg.setSentDate(new Date());
				BodyPart messageBody = new MimeBodyPart() ;
				Multipart multipart = new MimeMultipart();
				messageBody.setText(mailBody);
				multipart.addBodyPart(messageBody);
				msg.setContent(multipart);
				BaseLogger.log("3",null,null,"[EMail]Sending Mail To Admin..............................");
				if ( (msg.getRecipients(Message.RecipientType.TO) != null)	|| 
						( msg.getRecipients(Message.RecipientType.CC) != null )	|| 
						( msg.getRecipients(Message.RecipientType.BCC) != null ) 
				){
					Transport.send(msg);
					e12GenericUtility.writeCommunicationLog(userInfo, true, "E", "S", "Mail send successfully", toADDR, "", "", mailSubject, mailBody,0,null);
				}
				BaseLogger.log("3",null,null,"[EMail]Message Sent To Admin..............................");
				// SMTP_FAILOVER is read fresh from the ENTERPRISE row. "Y" in any case resends the
				// original XML through sendMailUsingIBASE, which re-parses it and attaches the
				// same files, still on disk because the failed attempt did not delete them.
				String smtpFailover = "";
				if(userInfo != null){
					DBAccessEJB dbAccessEJB = new DBAccessEJB();
					smtpFailover = dbAccessEJB.getDBColumnValue("ENTERPRISE", "SMTP_FAILOVER", "ENTERPRISE  = '"+userInfo.getEnterprise()+"'", userInfo.getTransDB());
				}
				if(smtpFailover != null && "Y".equalsIgnoreCase(smtpFailover)){
					sendMailUsingIBASE(mailXMLStr,infoType,userInfo);
					BaseLogger.log("3",null,null,"[EMail]Message Sent using IBASE.....................");
				}
				else {
					// Without failover the original exception is thrown. The catch just below
					// receives it too, logs it and rethrows it.
					throw e;
				}
			}catch(Exception e2){
				BaseLogger.log("0",userInfo,null,"Exception in catch block of sending admin mail:[" + E12GenericUtility.getStackTrace(e2) + "]");
				throw e2;
			}finally{
				// Commits the INVALID_STATE update before closing. Errors while committing or
				// closing are only logged, so an exception from the catch still propagates.
				try {
					conn.commit();
					if(psmt != null)
					{
						psmt.close();
						psmt = null;
					}
					if(conn != null)
					{
						conn.close();
						conn = null;
					}
				} catch (Exception e3) {
					BaseLogger.log("3", userInfo, null,"EMail.sendMailUsingSMTP() Exception in finally :["+E12GenericUtility.getStackTrace(e3)+"]");
				}
			}
		}
		// Reached after a send without attachments, or after a successful failover resend.
		return "S";		
	}

	/**
	 * This method sends Email. The given connection is passed on to read the mail properties.
	 * 
	 * @param <code>String mailXMLStr</code>
	 * @param <code>String infoType</code>
	 * @param <code>Connection connection</code>
	 * @return <code>String</code> : Success or failure message.
	 * @exception Exception
	 */
	public String sendMail(String mailXMLStr, String infoType, Connection connection)
	throws Exception {
		// Does the sending for the workflow overloads and works like sendMail(String, String)
		// through the iBase server. The differences are that MailInfo receives the caller's
		// connection and entityCodes is captured for the later push notification.
		boolean debug = false;
		boolean success = false;

		ArrayList<File> attachmentList = new ArrayList<File>();
		File createdFileObj = null;

		try {

			MailInfo mailInfo = null;

			if ("ITM".equalsIgnoreCase(infoType))
			{
				Class mailInfoClass = Class.forName("ibase.webitm.utility.ITMMailInfo");
				mailInfo = (MailInfo)mailInfoClass.newInstance();
			}
			else
				mailInfo = new MailInfo();

			// The caller's connection, which is null when reached from sendMail(String, String,
			// String), is only handed to setMailProp; this method neither commits nor closes it.
			mailInfo.setMailProp(mailXMLStr, connection);

			// entityCodes is assigned only for an ITMMailInfo. With any other MailInfo the field
			// keeps its earlier value, which is null on a fresh instance.
			if(mailInfo instanceof ITMMailInfo )
				entityCodes = ((ITMMailInfo)(mailInfo)).getEntityCode();

			StringTokenizer st_to = null;
			StringTokenizer st_cc = null;
			StringTokenizer st_bcc = null;
			toAddr = mailInfo.getToAddr();
			ccAddr = mailInfo.getCcAddr();
			bccAddr = mailInfo.getBccAddr();
			subject = mailInfo.getSubject();
			message = mailInfo.getMessage();
			emailType = mailInfo.getEmailType();
			messageType = mailInfo.getMessageType();
			
			inlineImages = mailInfo.getInlineImages();
			mailFrom = mailInfo.getMailFrom();
			xmlDataFilePath = mailInfo.getXmlDataFilePath();
			InternetAddress[] toaddress = null;
			InternetAddress[] ccaddress = null;
			InternetAddress[] bccaddress = null;
			InternetAddress from = null;

			if (CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0)
				CommonConstants.setIBASEHOME();

			Session session = null;


			// The session lookup is identical to sendMail(String, String) and uses the same
			// USERNAME key.
			if (CommonConstants.smtpSessions != null && CommonConstants.smtpSessions.get(CommonConstants.USERNAME) != null) {
				BaseLogger.log("3",null,null,"set session from existing smtpSessions");
				username = CommonConstants.USERNAME;
				password = CommonConstants.PASSWORD;

				session = CommonConstants.smtpSessions.get(CommonConstants.USERNAME);

				BaseLogger.log("3",null,null,"username : [" +username + "], password : [****]");

			} 
			else {

				Properties props = createIbaseMailServerProperties();

				Authenticator auth = null;

				if (CommonConstants.USERNAME != null && CommonConstants.PASSWORD != null)
				{
					props.put("mail.smtp.auth", "true");
					auth = new SMTPAuthenticator(CommonConstants.USERNAME, CommonConstants.PASSWORD);
					username = CommonConstants.USERNAME;
					password = CommonConstants.PASSWORD;

					BaseLogger.log("3",null,null,"username : [" +username + "], password : [****]");
				}

				BaseLogger.log("3",null,null,"props : [" +props +"]");
				session = Session.getInstance(props, auth);

				if(CommonConstants.smtpSessions == null)
					CommonConstants.smtpSessions = new HashMap<String, Session>();

				CommonConstants.smtpSessions.put(CommonConstants.USERNAME, session);
			}

			session.setDebug(debug);

			MimeMessage msg = new MimeMessage(session);

			// Setting To Address ,To set the from address
			if (mailFrom != null && mailFrom.trim().length() > 0)
				 from = new InternetAddress(mailFrom);
			else
				from = new InternetAddress(CommonConstants.MAILFROM);

			msg.setFrom(from);
			int ctr=0;
			// setting the recipients (to) address and CC address
			if ((toAddr !=null)&& !toAddr.trim().equals("")&& !toAddr.equalsIgnoreCase("null"))
			{
				st_to = new StringTokenizer(toAddr,",");
				toaddress = new InternetAddress[st_to.countTokens()];

				ctr=0;
				while (st_to.hasMoreTokens())
				{
					InternetAddress address = new InternetAddress(st_to.nextToken());
					toaddress[ctr] = address;
					ctr++;
				}
				BaseLogger.log("3",null,null,"[EMail]Setting to Recipients .........");

				msg.setRecipients(Message.RecipientType.TO,toaddress);
			}

			ctr = 0;

			if ((ccAddr !=null)&& !ccAddr.trim().equals("")&& !ccAddr.equalsIgnoreCase("null"))
			{
				st_cc = new StringTokenizer(ccAddr,",");
				ctr = 0;

				ccaddress = new InternetAddress[st_cc.countTokens()];
				while (st_cc.hasMoreTokens())
				{
					InternetAddress address = new InternetAddress(st_cc.nextToken());
					ccaddress[ctr] = address;
					ctr++;
				}
				BaseLogger.log("3",null,null,"[EMail]Setting cc Recipients .........");

				msg.setRecipients(Message.RecipientType.CC,ccaddress);
			}

			if ((bccAddr !=null)&& !bccAddr.trim().equals("")&& !bccAddr.equalsIgnoreCase("null"))
			{
				st_bcc = new StringTokenizer(bccAddr,",");
				ctr = 0;

				bccaddress = new InternetAddress[st_bcc.countTokens()];
				while (st_bcc.hasMoreTokens())
				{
					InternetAddress address = new InternetAddress(st_bcc.nextToken());
					bccaddress[ctr] = address;
					ctr++;
				}
				BaseLogger.log("3",null,null,"[EMail]Setting bcc Recipients .........");

				msg.setRecipients(Message.RecipientType.BCC,bccaddress);
			} 
			else
			{
				BaseLogger.log("3",null,null,"Warning: bccAddress :" + bccAddr);
			}

			if ( (subject !=null) && !subject.trim().equalsIgnoreCase("null") )
			{
				msg.setSubject(subject);

			} 
			else 
			{
				BaseLogger.log("3",null,null,"Warning: Subject Not Defined !!!");
			}

			// set the Date: header
			msg.setSentDate(new Date());

			// create the message part
			BodyPart messageBody = new MimeBodyPart() ;
			BodyPart msgBodyForPage = null;
			BodyPart msgBodyForLink = null;

			Multipart multipart = new MimeMultipart();

			// Set mail body with inline images
			if(inlineImages!=null)
			{
				MimeBodyPart messageBodyPart1 = null;
				for(String key:inlineImages.keySet())
				{
					messageBodyPart1 = new MimeBodyPart();
					DataSource fds = new FileDataSource(inlineImages.get(key));
				    messageBodyPart1.setDataHandler(new DataHandler(fds));
					messageBodyPart1.setHeader("Content-ID","<"+key+">");
					multipart.addBodyPart(messageBodyPart1);
					BaseLogger.log("3",null,null,"inline path:"+inlineImages.get(key));
				}   
			}

			// Setting attachments (emailType=page/link)
			if (emailType != null && emailType.trim().length()>0 && !emailType.trim().equalsIgnoreCase("null"))
			{
				if (emailType.equals("page"))
				{
					if (xmlDataFilePath != null) {
						if(xmlDataFilePath.indexOf(";")!=-1){
							BaseLogger.log("3",null,null,"xmlDataFilePath"+xmlDataFilePath);
							String dataFilePathArry[] = xmlDataFilePath.split(";");
							BaseLogger.log("3",null,null,"dataFilePathArry length [ "+dataFilePathArry.length+" ]");
							for(int i=0;i<dataFilePathArry.length;i++){
								///Attach and send it through Mail
								createdFileObj = new File(dataFilePathArry[i]);
								msgBodyForPage = new MimeBodyPart();
								DataSource source = new FileDataSource(createdFileObj);
								msgBodyForPage.setDataHandler(new DataHandler(source));
								BaseLogger.log("3",null,null,createdFileObj);
								if(createdFileObj.toString().lastIndexOf(File.separator)!=-1){
									msgBodyForPage.setFileName(createdFileObj.toString().substring(createdFileObj.toString().lastIndexOf(File.separator)+1, createdFileObj.toString().length()));
								}else{
									msgBodyForPage.setFileName(createdFileObj.toString().substring(createdFileObj.toString().lastIndexOf("\\")+1, createdFileObj.toString().length()));
								}
								BaseLogger.log("3",null,null,"File name " + ":" + msgBodyForPage.getFileName() + ":");
								multipart.addBodyPart(msgBodyForPage);
								attachmentList.add(createdFileObj);
							}	
						}else{
							///Attach and send it through Mail
							createdFileObj = new File(xmlDataFilePath);
							msgBodyForPage = new MimeBodyPart();
							DataSource source = new FileDataSource(createdFileObj);
							msgBodyForPage.setDataHandler(new DataHandler(source));
							BaseLogger.log("3",null,null,createdFileObj);
							if(createdFileObj.toString().lastIndexOf(File.separator)!=-1){
								msgBodyForPage.setFileName(createdFileObj.toString().substring(createdFileObj.toString().lastIndexOf(File.separator)+1, createdFileObj.toString().length()));
							}else{
								msgBodyForPage.setFileName(createdFileObj.toString().substring(createdFileObj.toString().lastIndexOf("\\")+1, createdFileObj.toString().length()));
							}
							BaseLogger.log("3",null,null,"File name " + ":" + msgBodyForPage.getFileName() + ":");
							multipart.addBodyPart(msgBodyForPage);
							attachmentList.add(createdFileObj);
						}
					} 
					else 
					{
						BaseLogger.log("3",null,null,"Warning: xmlDataFilePath :" + xmlDataFilePath);
					}

					if ( (message !=null) && !message.trim().equalsIgnoreCase("null") )
					{
						BaseLogger.log("3",null,null,"line no:441...this.messageType:"+messageType);
						if(messageType!=null && messageType.trim().length()>0 && !messageType.trim().equalsIgnoreCase("null"))
						{
							messageBody.setContent(message,messageType);
						}
						else
						{
							messageBody.setText(message);
						}
					} 
					else 
					{
						BaseLogger.log("3",null,null,"Warning: Message Not Defined !!!");
						messageBody.setText("");
					}

					multipart.addBodyPart(messageBody);
				}// end of if (emailType.equals("page"))

				if(emailType.equals("link")) {

					createdFileObj   =  mailInfo.getLinkFileObj(message);

					///Attach and send it through Mail
					msgBodyForLink = new MimeBodyPart();

					DataSource source = new FileDataSource(createdFileObj);
					msgBodyForLink.setDataHandler(new DataHandler(source));

					BaseLogger.log("3",null,null,"FileObjCreated ..."+createdFileObj);

					multipart.addBodyPart(msgBodyForLink);

					attachmentList.add(createdFileObj);
				}
			} 
			else 
			{  /// emailType not specified
				BaseLogger.log("3",null,null,"Warning: emailType not found !!!");

				if ( (message !=null) && !message.trim().equalsIgnoreCase("null") )
				{
					BaseLogger.log("3",null,null,"this.messageType:"+messageType);
					if(messageType!=null && messageType.trim().length()>0 && !messageType.trim().equalsIgnoreCase("null"))
					{
						messageBody.setContent(message,messageType);
					}
					else if(message.toLowerCase().indexOf("<html>")!=-1)
					{
						messageBody.setContent(message,"text/html; charset=utf-8");
					}
					else
					{
						messageBody.setText(message);
					}
				} 
				else 
				{
					BaseLogger.log("3",null,null,"Warning: Message Not Defined !!!");
					messageBody.setText("");
				}

				multipart.addBodyPart(messageBody);
			}

			// Put parts in message
			msg.setContent(multipart);

			// send the thing off
			BaseLogger.log("3",null,null,"[EMail]Sending Mail..............................");
			// As in the other variants, a mail without recipients is not sent yet still returns
			// "S".
			if ( (msg.getRecipients(Message.RecipientType.TO) != null)	|| 
					( msg.getRecipients(Message.RecipientType.CC) != null )	|| 
					( msg.getRecipients(Message.RecipientType.BCC) != null ) 
			)
				Transport.send(msg);

			BaseLogger.log("3",null,null,"[EMail]Message Sent ...");

			if (attachmentList.size()>0) {
			    
                for(int i=0; i<attachmentList.size();i++) {
                	File attachmentFileObj = attachmentList.get(i);
                    attachmentFileObj.delete();
                }
                return "S";
			}
			return "S";

		} 
		catch (Exception e) 
		{
			BaseLogger.log("0",null,null,
					"Exception :EMail :sendMail :==>\n" + e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * This method reads unread emails from the inbox and saves their attachments
	 * into customer wise folders.
	 * @param UserInfoBean
	 * 
	 * @return : Success or failure message.
	 * @exception ITMException
	 */
	public static String readEmailcontents(UserInfoBean userInfo) throws ITMException {
		// Downloads the attachments of unread inbox mail over POP3S into one folder per sender
		// domain and returns a summary text. Message bodies are read and logged but not returned,
		// and every failure is wrapped in an ITMException.
		String responseStr = "";
		try {
			BaseLogger.log("3",null,null,"EMail.readEmailcontents() SMTPHOST:[" + CommonConstants.SMTPHOST +"]");
			BaseLogger.log("3",null,null,"EMail.readEmailcontents() SMTPPORT:[" + CommonConstants.SMTPPORT +"]");
			BaseLogger.log("3",null,null,"EMail.readEmailcontents() EMAIL_ID:[" + CommonConstants.EMAIL_ID +"]");
			BaseLogger.log("3",null,null,"EMail.readEmailcontents() EMAIL_PASSWORD:[****]");

			Properties properties = new Properties();

			// The SMTP host and port and the e-mail id and password from CommonConstants double as
			// the POP3 server settings.
			properties.put("mail.pop3.host", CommonConstants.SMTPHOST);
			properties.put("mail.pop3.port", CommonConstants.SMTPPORT);
			properties.put("mail.pop3.starttls.enable", "true");
			BaseLogger.log("3",null,null,"props : [" +properties +"]");
			// getDefaultInstance returns the JVM-wide default session. Once it exists, later calls
			// get it back and the properties given here are not applied again.
			Session emailSession = Session.getDefaultInstance(properties);
			Store store = emailSession.getStore("pop3s");

			store.connect(CommonConstants.SMTPHOST, CommonConstants.EMAIL_ID, CommonConstants.EMAIL_PASSWORD);

			Folder emailFolder = store.getFolder("Inbox");

			// Opening READ_ONLY and closing with close(false) leave the mailbox contents
			// unchanged.
			emailFolder.open(Folder.READ_ONLY);

			// The search returns only messages without the SEEN flag.
			Message messages[] = emailFolder.search(new FlagTerm(new Flags(Flags.Flag.SEEN), false));
			// Sort messages from recent to oldest
			Arrays.sort(messages, (m1, m2) -> {
			      // Messages are sorted newest first by sent date. A MessagingException inside the
			      // comparator is wrapped in a RuntimeException, which the general catch turns
			      // into an ITMException.
			      try {
			        return m2.getSentDate().compareTo(m1.getSentDate());
			      } catch (MessagingException e) {
			        throw new RuntimeException(e);
			      }
			    });
			BaseLogger.log("3",null,null,"EMail.readEmailcontents() messages.length :["+messages.length+"]");
			// Becomes true once any attachment of any message is saved, and decides the summary
			// text.
			boolean isAttachment = false;
			for(int i = 0; i < messages.length; i++) {
				Message message = messages[i];
				BaseLogger.log("3",null,null,"---------------------------------");
				BaseLogger.log("3",null,null,"Email Number :["+(i + 1) +"]");
			    BaseLogger.log("3",null,null,"Subject :["+message.getSubject()+"]");
			    BaseLogger.log("3",null,null,"From :["+message.getFrom()[0]+"]");
			    BaseLogger.log("3",null,null,"To :["+message.getAllRecipients().toString()+"]");
			    BaseLogger.log("3",null,null,"Received Date :["+message.getReceivedDate()+"]");
			    String customerName =""; 
			    customerName =""+message.getFrom()[0];
			    customerName =customerName.substring(customerName.indexOf("@")+1);
			    customerName =customerName.substring(0,customerName.indexOf("."));
			    // baseFileName strips any path separators, so the name forms a single folder
			    // level.
			    customerName =baseFileName(customerName);
			    BaseLogger.log("3",null,null,"Customer Name:["+customerName+"]");
			    BaseLogger.log("3",null,null,"---------------------------------");
			    String contentType = message.getContentType();
			    BaseLogger.log("3",null,null,"EMail.readEmailcontents() contentType:["+contentType+"]");
			    String messageContent = "";
			    String attachFiles = "";

			    // store attachment file name, separated by comma
			    if (contentType.contains("multipart")) {
			        // content may contain attachments
			        Multipart multiPart = (Multipart) message.getContent();
			        // Only top-level parts are examined, and each one is cast to MimeBodyPart.
			        int numberOfParts = multiPart.getCount();
			        BaseLogger.log("3",null,null,"EMail.readEmailcontents() numberOfParts:["+numberOfParts+"]");
			        for (int partCount = 0; partCount < numberOfParts; partCount++) {
			            MimeBodyPart part = (MimeBodyPart) multiPart.getBodyPart(partCount);
			            // Only parts whose disposition is "attachment" in any case are saved;
			            // inline parts and text go to the else branch.
			            if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
			                // this part is attachment
			                String fileName = baseFileName(part.getFileName());
			                BaseLogger.log("3",null,null,"EMail.readEmailcontents() fileName:["+fileName+"]");
			                attachFiles += fileName + ", ";
			                //File location to download attachments
			                String folderPath = CommonConstants.JBOSSHOME+File.separator+"email_attachments"+File.separator+customerName;
			                File file = new File(folderPath);
			                if(!file.exists()) {
			                	file.mkdirs();
			                }
			                // The file is first saved under its plain name and then renamed with a
			                // "dd-MM-yyyy_HH-mm-ss_" prefix, so repeated downloads of the same
			                // name get separate files as long as the seconds differ. renameTo's
			                // result is ignored.
			                part.saveFile(folderPath+ File.separator + fileName);  //attach to download
			                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
			                Date date = new Date();
			                String currentDate=formatter.format(date);
			                BaseLogger.log("3",null,null,"EMail.readEmailcontents() CurrentDate:["+currentDate+"]");
			                String newFileName = currentDate +"_"+fileName;
			                BaseLogger.log("3",null,null,"EMail.readEmailcontents() newFileName :["+newFileName+"]");
			                File oldFile = new File(folderPath + File.separator + fileName);
			                oldFile.renameTo(new File(folderPath + File.separator + newFileName));
			                isAttachment = true;
			            } else {
			                // this part may be the message content
			                messageContent = part.getContent().toString();
			                BaseLogger.log("3",null,null,"EMail.readEmailcontents() messageContent:["+messageContent+"]");
			            }
			        }

			        // Removes the trailing ", " from the joined names, so "a.pdf, b.pdf, " becomes
			        // "a.pdf, b.pdf".
			        if (attachFiles.length() > 1) {
			            attachFiles = attachFiles.substring(0, attachFiles.length() - 2);
			            BaseLogger.log("3",null,null,"EMail.readEmailcontents() Attachments:["+attachFiles+"]");
			        }
			    } else if (contentType.contains("text/plain")
			            || contentType.contains("text/html")) {
			        Object content = message.getContent();
			        if (content != null) {
			            messageContent = content.toString();
			        }
			    }
			}

			// The summary reports one of three cases: no unread messages, at least one attachment
			// saved, or unread mail without attachments.
			if(messages.length == 0)
				responseStr = "There is no unread emails.";
			else if(isAttachment) {
				responseStr = "Email attcahments downloaded successfully on location " +CommonConstants.JBOSSHOME+File.separator+"email_attachments with customer wise.";
			} else {
				responseStr = "There is no such attcahments in email.";
			}
			
			// close folder and store, do not expunge to keep mail untouched
			emailFolder.close(false);
			store.close();

		} catch (NoSuchProviderException e) {
			BaseLogger.log("0",null,null,"EMail.readEmailcontents() NoSuchProviderException[" + E12GenericUtility.getStackTrace(e)+"]");
			throw new ITMException(e);
		} catch (MessagingException e) {
			BaseLogger.log("0",null,null,"EMail.readEmailcontents() MessagingException[" + E12GenericUtility.getStackTrace(e)+"]");
			throw new ITMException(e);
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"EMail.readEmailcontents() Exception[" + E12GenericUtility.getStackTrace(e)+"]");
			throw new ITMException(e);
		}
		return responseStr;
	}//End of readEmailcontents


	/**
	 * Keeps only the text after whichever of the last "/" or "\" comes later. If neither occurs,
	 * max(-1, -1) + 1 = 0 keeps the whole name. A bare "." or ".." has its dots replaced, giving
	 * "_" or "__", and null returns null.
	 */
	private static String baseFileName(String name) {
		if (name == null)
			return null;
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if (".".equals(base) || "..".equals(base))
			base = base.replace('.', '_');
		return base;
	}

	/**
	 * Builds the enterprise SMTP properties. The host is always set, and the port only when
	 * non-blank, otherwise JavaMail's default applies. "SSL" selects the SSL socket factory and
	 * "TLS" enables STARTTLS, both case-insensitive; other values give a plain connection. A null
	 * host makes Properties.put throw NullPointerException.
	 */
	private Properties createSMTPServerProperties(UserInfoBean userInfo ){
		Properties props = new Properties();
		props.put("mail.smtp.host", userInfo.getSmtpHost());
		if(userInfo.getSmtpPort() != null && userInfo.getSmtpPort().trim().length()>0 )
			props.put("mail.smtp.port", userInfo.getSmtpPort());
		if(userInfo.getSmtpProtocolType() != null && "SSL".equalsIgnoreCase(userInfo.getSmtpProtocolType())){
			props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		}else if(userInfo.getSmtpProtocolType() != null && "TLS".equalsIgnoreCase(userInfo.getSmtpProtocolType())){
			props.put("mail.smtp.starttls.enable", "true" );
		}
		return props;
	}

	/**
	 * Applies the same mapping as createSMTPServerProperties for the iBase server, fed from
	 * CommonConstants SMTPHOST, SMTPPORT and PROTOCOL_TYPE.
	 */
	private Properties createIbaseMailServerProperties(){
		Properties props = new Properties();
		props.put("mail.smtp.host", CommonConstants.SMTPHOST);
		if(CommonConstants.SMTPPORT != null && CommonConstants.SMTPPORT.trim().length()>0 )
			props.put("mail.smtp.port", CommonConstants.SMTPPORT);
		if(CommonConstants.PROTOCOL_TYPE!= null && "SSL".equalsIgnoreCase(CommonConstants.PROTOCOL_TYPE)){
			props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		}else if(CommonConstants.PROTOCOL_TYPE != null && "TLS".equalsIgnoreCase(CommonConstants.PROTOCOL_TYPE)){
			props.put("mail.smtp.starttls.enable", "true" );
		}
		return props;
	}
}
