/*
 * Builds an outgoing mail's recipients, subject, body, inline images and link page from a
 * mail-request XML and an optional stored mail format. Each setMailProp overload parses the XML
 * into the instance fields, then calls its matching setMailDetails. That method reads the format
 * for FORMAT_CODE and turns every To, CC and BCC token into addresses through getEmailAddr,
 * getRoleCodeEmailAddr, customizeDataStr or getWFRoleEmailId, appending them after the XML's own
 * addresses. These helpers read domString and entityCode and overwrite entityType, the address
 * fields, subject and message, so setMailProp must finish before the getters or the link builders
 * run. createLink and getLinkFileObj write an HTML page that links into the application.
 */
package ibase.webitm.utility;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.MailInfo;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Getters return whatever the last setMailProp or setter left. That includes null for any tag
 * missing from the mail XML, because getValueOfField returns null for absent or childless tags
 * rather than an empty string.
 */
public class ITMMailInfo extends MailInfo {

	/**
	 * Mail format key. setMailDetails queries the format only when this is non-null and non-empty;
	 * otherwise the addresses, subject and body come solely from the mail XML.
	 */
	String formatCode = "";
	String emailType = "";
	/**
	 * ENTITY_CODE from the mail XML. getEmailAddr falls back to it when the named field is missing
	 * from XML_DATA, and the role-code lookups use it directly as the key value.
	 */
	String entityCode = "";
	/**
	 * Entity letter used by the lookups (C, S, E, P or G). setMailDetails overwrites it from each
	 * '{' token and each '[(' token, so a later '[ROLE_CODE]' token without its own letter uses
	 * whatever the previous token or the ENTITY_TYPE tag left.
	 */
	String entityType = "";
	String objName = "", refID = "", refSer = "", lineNo = "";
	String xslFileName = "", transInfo = "";
	/**
	 * XML_DATA payload. Every getEmailAddr call and every placeholder lookup in customizeDataStr
	 * parses this string again, so it must hold a well-formed XML document whenever the format
	 * uses '{' or '<' tokens.
	 */
	String domString = "";
	/**
	 * Address fields are comma-separated lists; setMailDetails appends format recipients after
	 * what the XML supplied. Of these fields, only xmlDataFilePath starts as null instead of
	 * empty.
	 */
	String xmlDataFilePath,toAddr = "", ccAddr = "", bccAddr = "", subject = "", message = "",
	attachType = "", processInstanceId="", linkAddr = "";
	String messageType = null;
	/**
	 * Read only by getWFRoleEmailId, and filled only by the UserInfoBean overload of setMailProp,
	 * so role codes resolved through the other overloads see it empty.
	 */
	private String transactionXML = ""; // Used to get the transaction XML Data from setMailProp method
	/**
	 * Maps tag name to text for each child of INLINE_IMAGES. It stays null when the mail XML has
	 * no such element with content, so callers of getInlineImages must handle null.
	 */
	HashMap<String, String> inlineImages = null;
	String mailFrom="";

	@Override
	public String getMailFrom() {
		return mailFrom;
	}
	@Override
	public void setMailFrom(String mailFrom) {
		this.mailFrom = mailFrom;
	}

	/**
	 * Declared to throw ITMException but only assigns. The value matters only if it is set before
	 * setMailDetails runs, and setMailProp overwrites it from FORMAT_CODE anyway.
	 */
	public void setFormatCode(String formatCode)throws ITMException{
		this.formatCode = formatCode;
	}

	public String getFormatCode() {
		return formatCode;
	}

	@Override
	public void setEmailType(String emailType) {
		this.emailType = emailType;
	}
	@Override
	public String getEmailType() {
		return emailType;
	}
	public void setObjName(String dbkObjName) {
		this.objName = dbkObjName;
	}
	@Override
	public String getObjName() {
		return this.objName;
	}
	public void setRefID(String refID) {
		this.refID = refID;
	}
	/**
	 * This no-argument overload only returns refID and leaves the field unchanged.
	 */
	public String setRefID() {
		return this.refID;
	}
	public void setRefSer(String refSer) {
		this.refSer = refSer;
	}
	@Override
	public String getRefSer() {
		return this.refSer;
	}
	public void setLineNo(String lineNo) {
		this.lineNo = lineNo;
	}
	@Override
	public String getLineNo() {
		return this.lineNo;
	}
	public void setXslFileName(String xslFileName) {
		this.xslFileName = xslFileName;
	}
	@Override
	public String getXslFileName() {
		return this.xslFileName;
	}

	@Override
	public void setToAddr(String toAddr) {
		this.toAddr = toAddr;
	}

	@Override
	public String getToAddr() {
		return toAddr;
	}

	@Override
	public void setCcAddr(String ccAddr) {
		this.ccAddr = ccAddr;
	}

	@Override
	public String getCcAddr() {
		return ccAddr;
	}

	@Override
	public void setBccAddr(String bccAddr) {
		this.bccAddr = bccAddr;
	}
	@Override
	public String getBccAddr() {
		return bccAddr;
	}

	@Override
	public void setSubject(String subject) {
		this.subject = subject;
	}
	@Override
	public String getSubject() {
		return subject;
	}
	@Override
	public void setMessage(String message){
		this.message = message;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

	public String getLinkAddr() {
		return this.linkAddr;
	}

	public void setLinkAddr(String linkAddr) {
		this.linkAddr = linkAddr;
	}

	public void setAttachType(String attachType) {
		this.attachType = attachType;
	}

	public String getAttachType() {
		return attachType;
	}

	/**
	 * Stored in transInfo and returned as-is by getAttachContent. It is independent of attachType,
	 * which setMailDetails may take from the format.
	 */
	public void setAttachContent(String transInfo) throws ITMException{
		this.transInfo = transInfo;
	}

	public String getAttachContent()  {
		return transInfo;
	}
	/**
	 * Replaces the XML_DATA string that later lookups parse; the next setMailProp call overwrites
	 * it.
	 */
	public void setDomString(String domString) throws ITMException{
		this.domString = domString;
	}

	public String getDomString() throws ITMException {
		return domString;
	}

	@Override
	public void setXmlDataFilePath(String xmlDataFilePath) {
		this.xmlDataFilePath = xmlDataFilePath;
	}
	
	@Override
	public String getXmlDataFilePath() {
		return xmlDataFilePath;
	}
	
	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}
	
	public String getProcessInstanceId() {
		return this.processInstanceId;
	}
	
	@Override
	public String getMessageType() {
		return messageType;
	}
	@Override
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	@Override
	public HashMap<String, String> getInlineImages() {
		return inlineImages;
	}
	@Override
	public void setInlineImages(HashMap<String, String> inlineImages) {
		this.inlineImages = inlineImages;
	}
	/**
	 * Decodes the mail XML, copies each known tag into its field, collects inline images, merges
	 * the stored format through setMailDetails() and then requires a To address. Absent tags leave
	 * their fields null; the format merge relies on this to decide whether the format's subject
	 * and body apply.
	 */
	@Override
	public void setMailProp(String mailXMLStr)throws ITMException{
		try{
			E12GenericUtility genericUtility = new E12GenericUtility();

			// decode the xml string
			mailXMLStr = genericUtility.setXmlDec(mailXMLStr);

			BaseLogger.log("3", null, null, "mailXMLStr @@@ \n" + mailXMLStr);
			// Each getValueOfField call below returns null for a missing tag or an empty element
			// like <SUBJECT/>. Later code tests subject and message for null or the text 'null' to
			// decide whether the format's text replaces them.
			Document mailInfoDom = parseString(mailXMLStr);
			objName = getValueOfField(mailInfoDom,"OBJ_NAME");
			refID = getValueOfField(mailInfoDom,"REF_ID");
			refSer = getValueOfField(mailInfoDom,"REF_SER");
			lineNo = getValueOfField(mailInfoDom,"LINE_NO");
			xslFileName = getValueOfField(mailInfoDom,"XSL_FILE_NAME");
			emailType = getValueOfField(mailInfoDom,"EMAIL_TYPE");
			// When XML_DATA's first child is an element, getValueOfField serializes it. domString
			// then becomes an XML string that getEmailAddr and customizeDataStr parse again.
			domString = getValueOfField(mailInfoDom,"XML_DATA");
			formatCode =  getValueOfField(mailInfoDom, "FORMAT_CODE");
			xmlDataFilePath = getValueOfField(mailInfoDom, "XML_DATA_FILE_PATH");
			toAddr = getValueOfField(mailInfoDom, "TO_ADD");
			ccAddr = getValueOfField(mailInfoDom, ("CC_ADD"));
			bccAddr = getValueOfField(mailInfoDom, ("BCC_ADD"));
			entityCode = getValueOfField(mailInfoDom, "ENTITY_CODE");
			entityType = getValueOfField(mailInfoDom, "ENTITY_TYPE");
			message = getValueOfField(mailInfoDom, "BODY_TEXT");
			subject = getValueOfField(mailInfoDom, "SUBJECT");
			linkAddr = getValueOfField(mailInfoDom, "LINK_ADDR");
			processInstanceId = getValueOfField(mailInfoDom, "PRC_ID");
			mailFrom=getValueOfField(mailInfoDom,"MAIL_FROM");
			messageType = getValueOfField(mailInfoDom,"MESSAGE_TYPE");
			// Runs only when an INLINE_IMAGES element exists and has at least one child node;
			// otherwise inlineImages keeps its previous value.
			if(mailInfoDom.getElementsByTagName("INLINE_IMAGES") != null && mailInfoDom.getElementsByTagName("INLINE_IMAGES").item(0) != null && mailInfoDom.getElementsByTagName("INLINE_IMAGES").item(0).getFirstChild()!=null){
				
				
				NodeList imageNodeList = mailInfoDom.getElementsByTagName("INLINE_IMAGES").item(0).getChildNodes();
				inlineImages = new HashMap<String,String>();
				// The index runs up to getLength() itself. item() returns null at that index and
				// the null check below skips it; the same check skips whitespace text nodes, which
				// have no first child.
				for (int i = 0; i <= imageNodeList.getLength(); i++) {
					Node imageNode = imageNodeList.item(i);
					BaseLogger.log("9", null, null, "imageNode:"+imageNode);
					if(imageNode!=null && imageNode.getFirstChild()!=null){
					// Each image is keyed by its tag name, so two children with the same name
					// leave only the later value.
					inlineImages.put(imageNode.getNodeName(), imageNode.getFirstChild().getNodeValue());
					}
				}
				BaseLogger.log("3", null, null, "this.inlineImages:"+inlineImages.toString());
			}
			
			// Runs after every field is read because it depends on formatCode, domString,
			// entityCode and the XML addresses, subject and body.
			setMailDetails();
			
			// Checked after the format merge, so a format that supplies To recipients satisfies it
			// even when TO_ADD was absent.
			if("".equals(E12GenericUtility.checkNull(toAddr))){
				BaseLogger.log("3", null, null, "In ITMMailInfo setMailProp 1 TO_ADD is null");
				throw new ITMException("CUSTOM_MESSAGE:In Mail sending TO_ADD is null", new Exception());
			}

		}catch (Exception e) {
			// The missing-To exception thrown above is also caught here and wrapped again in a new
			// ITMException.
			BaseLogger.log("0", null, null, "Exception :ITMMailInfo :setMailProp 1:==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}
	
	/**
	 * Loads the format for formatCode and merges it into the fields. To, CC and BCC specs are
	 * tokenized on commas, and each token is resolved to an address and appended after the XML's
	 * addresses. The format's subject and body replace missing ones, and placeholders in them are
	 * filled from XML_DATA. The format's attachment type always overrides the current one.
	 */
	private void setMailDetails() throws ITMException {
		ArrayList mailDetailList = null;
		boolean emailFlag = false;
		String argType ="";
		DBAccessEJB dbAccess;
		try{
			E12GenericUtility genericUtility = new E12GenericUtility();
			AppConnectParm appConnect = new AppConnectParm();
			InitialContext ctx = new InitialContext(appConnect.getProperty());
			dbAccess = new DBAccessEJB();


			// Without a format code, mailDetailList stays null and the whole merge is skipped,
			// leaving the XML values untouched.
			if( formatCode != null && formatCode.length() > 0){
				mailDetailList =  dbAccess.getMailDetailList( formatCode);
			}

			BaseLogger.log("3", null, null, "[ITMMailInfo] mail detail found for format code :"+ formatCode + ":");
			BaseLogger.log("3", null, null, "[ITMMailInfo] mailDetailList  :"+ mailDetailList + ":");
			// Columns are read by position: 0 To spec, 1 CC spec, 2 BCC spec, 3 subject, 4 body, 5
			// attachment type. A non-empty list with fewer than six entries makes get throw, which
			// fails the call.
			if (mailDetailList != null && mailDetailList.size() > 0){


				String to = "";
				String cc = "";
				String bcc = "";
				if ((String) mailDetailList.get(0) != null){
					to = (String) mailDetailList.get(0);
				}

				if ((String) mailDetailList.get(1) != null){
					cc = (String) mailDetailList.get(1);
				}

				if ((String) mailDetailList.get(2) != null){
					bcc = (String) mailDetailList.get(2);
				}

				if (cc == null) {
					cc = "";
				}
				if (bcc == null) {
					bcc = "";
				}

				String emailId = "";
				// Each token is classified by the first marker it contains, tested in the order
				// '{', '<', '['. A token holding both '{' and '[' therefore takes the '{' branch.
				if (to.length() > 0) {
					StringBuffer toAddrBuff = new StringBuffer();

					ArrayList tokens = genericUtility.getTokenList(to, ",");
					BaseLogger.log("3", null, null, "tokens "+ tokens);
					for(int i=0; i<tokens.size(); i++){

						String currToken = (String)tokens.get(i);


						// Form '{(X)field}' or '{[X]field}': the text between the brackets is
						// argType, and the text up to the closing brace is the field name. For
						// example, in '{(C)cust_code}' charAt(1) is '(', argType is 'C', the field
						// is 'cust_code', and entityType becomes 'C'.
						if(currToken.indexOf("{")!=-1){
							BaseLogger.log("3", null, null, "To with '{' :["+ currToken+ "]");

							String startIndex = "";
							String endIndex = "";
							// If the second character is neither '(' nor '[', both markers stay
							// empty. indexOf then returns 0 and substring(1, 0) throws, failing
							// the whole merge.
							if (currToken.charAt(1) == '(') {
								startIndex = "(";
								endIndex = ")";
							} else if (currToken.charAt(1) == '[') {
								startIndex = "[";
								endIndex = "]";
							}
							argType = currToken.substring(currToken.indexOf(startIndex) + 1,
									currToken.indexOf(endIndex));
							// Only the first letter of a multi-letter argType becomes entityType.
							// getEmailAddr reads a second letter, if any, as the responsible-for
							// code.
							if(argType.length()==1){
								entityType = argType;
							}
							else{
							entityType = argType.substring(0, 1);
							}
							BaseLogger.log("3", null, null, "argType :::: [" + argType + "] ");
							if (argType != null && argType.trim().length() > 0) {
								// The name passed runs from just after the closing bracket to just
								// before the token's last character, which is the closing brace in
								// the expected form.
								emailId = getEmailAddr(argType, currToken.substring(
										currToken.indexOf(endIndex) + 1,
										currToken.length() - 1));
								emailId = E12GenericUtility.checkNull(emailId);
								if (emailId.length() > 0) {
								toAddrBuff.append(
										emailId).append(",");
								}


							}

						}
						else if(currToken.indexOf("<")!=-1){//To be taken from header detail
							BaseLogger.log("3", null, null, "To with '<' :["+ currToken+ "]");
							// customizeDataStr resolves the token against XML_DATA. For example,
							// '<Detail1.email_addr>' becomes the value of that child in the last
							// Detail1 node that has it.
							emailId = customizeDataStr(currToken, domString);
							emailId = E12GenericUtility.checkNull(emailId);
							if (emailId.length() > 0) {
							toAddrBuff.append(emailId).append(",");
							}

						}
						else if(currToken.indexOf("[")!=-1){//entityType of ROLE_CODE
							BaseLogger.log("3", null, null, "To with '[' :["+ currToken+ "]");
							// '[(E)ROLE_CODE]' sets entityType to the letter at index 2 and strips
							// the token down to 'ROLE_CODE'. '[ROLE_CODE]' keeps the current
							// entityType. Bracket contents other than ROLE_CODE produce no
							// address.
							if (currToken.charAt(1) == '(') {
								entityType = currToken.substring(2, 3);
								currToken = currToken.substring(4,
										currToken.length() - 1);
							}
							else{
								currToken = currToken.substring(1,currToken.length()-1);
							}
							if(currToken.equals("ROLE_CODE")){
								emailId = getRoleCodeEmailAddr(entityType);
                                emailId = E12GenericUtility.checkNull(emailId);
								if (emailId.length() > 0) {
									toAddrBuff.append(emailId).append(",");
								}
							}

						}else{//email id is directly there
							// A token with none of the markers is taken as a literal address;
							// empty results are dropped so that no blank entries reach the list.
							emailId = E12GenericUtility.checkNull(currToken);
							if (emailId.length() > 0) {
								toAddrBuff.append(emailId).append(",");
							}
						}
					}
					if (toAddr != null && !toAddr.equalsIgnoreCase("null") &&
							toAddr.trim().length() > 0) {
						toAddr = toAddr + "," + toAddrBuff.toString();
					} else {
						toAddr = toAddrBuff.toString();
					}
					BaseLogger.log("3", null, null, "this.toAddr " +
									toAddr.toString() );
					// Removes one trailing comma only. When every token resolved to nothing, a
					// non-empty TO_ADD plus ',' is trimmed back to TO_ADD.
					if( toAddr.endsWith(",")){
						toAddr = toAddr.substring(0,toAddr.length()-1);
					}
				}
				if (cc.length() > 0) {
					// Snapshot of the XML CC_ADD taken before ccAddr is overwritten. Because the
					// merge rebuilds ccAddr from this copy, the XML part appears once rather than
					// once per token.
					String ccAddrXml = ccAddr;
					StringBuffer ccAddrBuff = new StringBuffer();
					ArrayList tokens = genericUtility.getTokenList(cc, ",");
					BaseLogger.log("3", null, null, "tokens "+ tokens);
					for(int i=0; i<tokens.size(); i++){
						String currToken = (String)tokens.get(i);
						if(currToken.indexOf("{")!=-1){

							BaseLogger.log("3", null, null, "CC with '{' :["+ currToken+ "]");
							String startIndex = "";
							String endIndex = "";
							if (currToken.charAt(1) == '(') {
								startIndex = "(";
								endIndex = ")";
							} else if (currToken.charAt(1) == '[') {
								startIndex = "[";
								endIndex = "]";
							}
							argType = currToken.substring(currToken.indexOf(startIndex) + 1,
									currToken.indexOf(endIndex));
							BaseLogger.log("3", null, null, "argType :::: [" + argType + "] ");
							if(argType.length()==1){
								entityType = argType;
							}
							else{
							entityType = argType.substring(0, 1);
							}
							if (argType != null && argType.trim().length() > 0) {
								emailId = getEmailAddr(argType, currToken.substring(
										currToken.indexOf(endIndex) + 1,
										currToken.length() - 1));
								emailId = E12GenericUtility.checkNull(emailId);
								if (emailId.length() > 0) {
									ccAddrBuff.append(emailId).append(",");
								}

							}

						}
						else if(currToken.indexOf("<")!=-1){
							BaseLogger.log("3", null, null, "To with '<' :["+ currToken+ "]");
							emailId = customizeDataStr(currToken, domString);
							emailId = E12GenericUtility.checkNull(emailId);
							if (emailId.length() > 0) {
								ccAddrBuff.append(emailId).append(",");
							}

						}
						else if(currToken.indexOf("[")!=-1){//entityType of ROLE_CODE
							BaseLogger.log("3", null, null, "To with '[' :["+ currToken+ "]");
							if (currToken.charAt(1) == '(') {
								entityType = currToken.substring(2, 3);
								currToken = currToken.substring(4,
										currToken.length() - 1);
							}
							else{
								currToken = currToken.substring(1,currToken.length()-1);
							}
							if(currToken.equals("ROLE_CODE")){
								emailId = getRoleCodeEmailAddr(entityType);
                                emailId = E12GenericUtility.checkNull(emailId);
								if (emailId.length() > 0) {
									ccAddrBuff.append(emailId).append(",");
								}
							}

						}
						else{
							emailId = E12GenericUtility.checkNull(currToken);
							if (emailId.length() > 0) {
								ccAddrBuff.append(emailId).append(",");
							}
						}
						// This merge runs once for each token, always starting from the CC_ADD
						// given in the mail XML.
						if (ccAddrXml != null && !ccAddrXml.equalsIgnoreCase("null") &&
								ccAddrXml.trim().length() > 0) {
							ccAddr = ccAddrXml + "," + ccAddrBuff.toString();
						} else {
							ccAddr = ccAddrBuff.toString();
						}
						BaseLogger.log("3", null, null, "this.ccAddr" + ccAddr);
						if(ccAddr.endsWith(",")){
							ccAddr = ccAddr.substring(0,ccAddr.length()-1);
						}
					}
					BaseLogger.log("3", null, null, "ccAddrBuff "+ ccAddrBuff.toString());
				}
				// Unlike CC, the BCC merge happens once after all tokens, starting from the XML
				// BCC_ADD already held in bccAddr.
				if (bcc.length() > 0) {

					StringBuffer bccAddrBuff = new StringBuffer();
					ArrayList tokens = genericUtility.getTokenList(bcc, ",");
					BaseLogger.log("3", null, null, "tokens "+ tokens);
					for(int i=0; i<tokens.size(); i++){
						String currToken = (String)tokens.get(i);
						if(currToken.indexOf("{")!=-1){

							BaseLogger.log("3", null, null, "BCC with '{' :["+ currToken+ "]");
							String startIndex = "";
							String endIndex = "";
							if (currToken.charAt(1) == '(') {
								startIndex = "(";
								endIndex = ")";
							} else if (currToken.charAt(1) == '[') {
								startIndex = "[";
								endIndex = "]";
							}
							argType = currToken.substring(currToken.indexOf(startIndex) + 1,
									currToken.indexOf(endIndex));
							BaseLogger.log("3", null, null, "argType :::: [" + argType + "] ");
							if(argType.length()==1){
								entityType = argType;
							}
							else{
							entityType = argType.substring(0, 1);
							}
							if (argType != null && argType.trim().length() > 0) {
								emailId = getEmailAddr(argType, currToken.substring(
										currToken.indexOf(endIndex) + 1,
										currToken.length() - 1));
								emailId = E12GenericUtility.checkNull(emailId);
								if (emailId.length() > 0) {
								bccAddrBuff.append(emailId).append(",");
								}

							}

						}
						else if(currToken.indexOf("<")!=-1){
							BaseLogger.log("3", null, null, "To with '<' :["+ currToken+ "]");
							emailId = customizeDataStr(currToken, domString);
							emailId = E12GenericUtility.checkNull(emailId);
							if (emailId.length() > 0) {
								bccAddrBuff.append(emailId).append(",");
							}
						}
						else if(currToken.indexOf("[")!=-1){//entityType of ROLE_CODE
							BaseLogger.log("3", null, null, "To with '[' :["+ currToken+ "]");
							if (currToken.charAt(1) == '(') {
								entityType = currToken.substring(2, 3);
								currToken = currToken.substring(4,
										currToken.length() - 1);
							}
							else{
								currToken = currToken.substring(1,currToken.length()-1);
							}
							if(currToken.equals("ROLE_CODE")){
								emailId = getRoleCodeEmailAddr(entityType);
								emailId = E12GenericUtility.checkNull(emailId);
								if (emailId.length() > 0) {
									bccAddrBuff.append(emailId).append(",");
								}
							}

						}
						else{
							emailId = E12GenericUtility.checkNull(currToken);
							if (emailId.length() > 0) {
								bccAddrBuff.append(emailId).append(",");
							}
						}
					}
					BaseLogger.log("3", null, null, "bccAddrBuff" + bccAddr);
					if (bccAddr != null && !bccAddr.equalsIgnoreCase("null")
							&& bccAddr.trim().length() > 0) {
						bccAddr = bccAddr + "," + bccAddrBuff.toString();
					} else {
						bccAddr = bccAddrBuff.toString();
					}
					if(bccAddr.endsWith(",")){
						bccAddr = bccAddr.substring(0,bccAddr.length()-1);
					}
				}

				if ((String) mailDetailList.get(3) != null) {
					// The format subject is used only when the XML gave none (null) or gave the
					// literal text 'null'; an XML subject of whitespace is kept. Any '<' in the
					// format text triggers placeholder filling from XML_DATA.
					if (subject == null || (subject != null && "null".equalsIgnoreCase(subject)) ) {
						subject = (String) mailDetailList.get(3);
						if(subject.indexOf("<")!= -1){
							subject = customizeDataStr(subject, domString);
						}
					}
				}
				if ((String) mailDetailList.get(4) != null)
					if (message == null || (message != null && "null".equalsIgnoreCase(message))){
						// The body follows the same rule as the subject: the format text replaces
						// only a missing body or the text 'null'.
						message = (String) mailDetailList.get(4);
						if(message.indexOf("<")!= -1){
							message = customizeDataStr(message, domString);
						}
					}

				// Overrides any attachType set earlier through setAttachType.
				if ((String) mailDetailList.get(5) != null){
					attachType = (String) mailDetailList.get(5);
				}
			}
		}catch(Exception e){
			// A failure in any single token aborts the rest of the merge. Fields assigned before
			// the failure, such as toAddr, keep their new values.
			BaseLogger.log("0", null, null, "Exception :ITMMailInfo :email :==>\n" + e.getMessage());
			throw new ITMException(e);
		}finally{
			dbAccess = null;
			 
		}
		
	}
	
	/**
	 * Resolves one '{' token to an address. The first letter of argType picks the master table and
	 * the second letter, if present, a responsible-for code. The key value is read from XML_DATA
	 * under the lowercased field name, falling back to entityCode.
	 */
	private String getEmailAddr(String argType, String argName)
	throws ITMException {
		BaseLogger.log("2", null, null, "[ITMMailInfo] argType 2 ["+ argType + "], argName [" + argName + "]");
		String retEmailAddr = "";

		DBAccessEJB dbAccess ;
		try{
			String masterTable = null;
			String whereFieldName = null;
			String selFieldName = null;
			String responsibleFor = "";
			// This local entityType hides the field, so the method reads the letter from argType
			// and leaves the field as setMailDetails set it.
			String entityType = "";
			String whereCondition = "";
			if(argType!=null && argType.trim().length()>0){
				entityType = argType.substring(0, 1);
			}
			// A second letter switches to getEntityEmailAddr instead of the plain master-table
			// lookup. For example, argType 'CS' gives entity 'C' and responsibleFor 'S'.
			if(argType!= null && argType.trim().length()>1){
				responsibleFor  = argType.substring(1, 2);
			}
			// Each letter maps to a master table, its key column and its mail column. When no
			// field name follows the brackets, the key column name is used as the field name. A
			// letter outside C, S, E, P and G leaves the table and column names null.
			if (entityType.equalsIgnoreCase("C")) {
				masterTable = "CUSTOMER";
				argName = (argName != null && !("".equals(argName)))?argName:"CUST_CODE";
				whereFieldName = "CUST_CODE";
				selFieldName = "EMAIL_ADDR";
			} else if (entityType.equalsIgnoreCase("S")) {
				masterTable = "SUPPLIER";
				argName =   (argName != null && !("".equals(argName)))?argName:"SUPP_CODE";
				whereFieldName = "SUPP_CODE";
				selFieldName = "EMAIL_ADDR";
			} else if (entityType.equalsIgnoreCase("E")) {
				masterTable = "EMPLOYEE";
				argName =   (argName != null && !("".equals(argName)))?argName:"EMP_CODE";
				whereFieldName = "EMP_CODE";
				selFieldName = "EMAIL_ID_OFF";
			} else if (entityType.equalsIgnoreCase("P")) {
				masterTable = "SALES_PERS";
				argName =	 (argName != null && !("".equals(argName)))?argName:"SALES_PERS";
				whereFieldName = "SALES_PERS";
				selFieldName = "EMAIL_ADDR";
			} else if (entityType.equalsIgnoreCase("G")) {
				masterTable = "STRG_CUSTOMER";
				argName =	 (argName != null && !("".equals(argName)))?argName:"SC_CODE";
				whereFieldName = "SC_CODE";
				selFieldName = "EMAIL_ADDR";
			}

			// XML_DATA is parsed on every call. A null or empty domString makes parseString throw,
			// and the caller's merge fails.
			Document dom = parseString(domString);
			// The field name is lowercased before the tag lookup, so '{(C)CUST_CODE}' reads the
			// first <cust_code> element in XML_DATA.
			String whereFieldValue = getValueOfField(dom, argName
					.toLowerCase());
			// A missing or blank field falls back to the ENTITY_CODE read from the mail XML.
			if(whereFieldValue==null || (whereFieldValue !=null && whereFieldValue.trim().length()==0)){
				BaseLogger.log("3", null, null, "Setting entityCode as value ...");
				whereFieldValue = entityCode;
        }

			dbAccess = new DBAccessEJB();
					BaseLogger.log("3", null, null, "inside ITMMailinfo whereFieldValue=="+whereFieldValue+"=="+"this.entityCode=="+entityCode);
		if (responsibleFor != null && responsibleFor.trim().length() > 0) {
			// The responsible-for lookup receives the entity letter and key value, but not the
			// table and column names chosen above.
			retEmailAddr = dbAccess.getEntityEmailAddr(entityType, whereFieldValue, responsibleFor);
		} else {
			retEmailAddr = dbAccess.getEmailAddr(selFieldName, masterTable, whereFieldName, whereFieldValue);
		}
		}catch(Exception e){
			BaseLogger.log("0", null, null, "Exception :ITMMailInfo :getEmailAddr :==>\n" + e.getMessage());
			throw new ITMException(e);
			}finally{
				dbAccess = null;
				 
			}
		return retEmailAddr;
	}

	/**
	 * Looks up the mail column of the master table for the letter in argType, keyed by the
	 * entityCode field rather than by any XML_DATA value. A null argType throws and is wrapped in
	 * ITMException; this happens when no ENTITY_TYPE tag and no '(' letter has set entityType.
	 */
	private String getRoleCodeEmailAddr(String argType) throws ITMException {
		BaseLogger.log("2", null, null, "[ITMMailInfo] argType getRoleCodeEmailAddr 1 ["+ argType + "]");
		String retEmailAddr = "";
		try {

			String masterTable = null;
			String whereFieldName = null;
			String selFieldName = null;
			if (argType.equalsIgnoreCase("C")) {
				masterTable = "CUSTOMER";
				whereFieldName = "CUST_CODE";
				selFieldName = "EMAIL_ADDR";
			} else if (argType.equalsIgnoreCase("S")) {
				masterTable = "SUPPLIER";
				whereFieldName = "SUPP_CODE";
				selFieldName = "EMAIL_ADDR";
			} else if (argType.equalsIgnoreCase("E")) {
				masterTable = "EMPLOYEE";
				whereFieldName = "EMP_CODE";
				selFieldName = "EMAIL_ID_OFF";
			} else if (argType.equalsIgnoreCase("P")) {
				masterTable = "SALES_PERS";
				whereFieldName = "SALES_PERS";
				selFieldName = "EMAIL_ADDR";
			}else if (argType.equalsIgnoreCase("G")) {
				masterTable = "STRG_CUSTOMER";
				whereFieldName = "SC_CODE";
				selFieldName = "EMAIL_ADDR";
			} 
			DBAccessEJB dbAccess = new DBAccessEJB();
			retEmailAddr = dbAccess.getEmailAddr(selFieldName, masterTable, whereFieldName, entityCode);
		}catch(Exception e){
			BaseLogger.log("0", null, null, "Exception :ITMMailInfo :getEmailAddr :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return retEmailAddr;
	}

	/**
	 * Decodes a non-empty string with setXmlDec and parses it into a DOM. A null string or
	 * malformed XML is logged and rethrown as ITMException, so callers receive either a Document
	 * or an exception.
	 */
	private Document parseString(String xmlString) throws ITMException {

		Document dom = null;

		try {
			if(xmlString != null && xmlString.length() > 0){
				//for support encoded tag in xml string
				E12GenericUtility genericUtility = new E12GenericUtility();
				xmlString = genericUtility.setXmlDec(xmlString);			 	
			}
			//get the factory
			DocumentBuilderFactory dbf = DocumentBuilderFactory
			.newInstance();
			// Comments are dropped from the tree, so a comment placed before a field's text cannot
			// become the first child that getValueOfField reads.
			dbf.setNamespaceAware(true);
			dbf.setIgnoringComments(true);
			// external entities and DTDs are not resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			//Using factory get an instance of document builder
			DocumentBuilder db = dbf.newDocumentBuilder();

			OutputStreamWriter w = new OutputStreamWriter( 
					System.err, CommonConstants.ENCODING );

			// The string is read as characters, so no byte charset comes between it and the parser.
			StringReader xmlReader = new StringReader(xmlString);

			//parse using builder to get DOM representation of the XML string
			dom = db.parse(new InputSource(xmlReader));
		}catch (Exception e) {
			dom = null;
			BaseLogger.log("0", null, null, "Exception :ITMMailInfo :parseString :==>\n" + e);
			throw new ITMException(e);
		}
		return dom;
	}

	/**
	 * Reads the first element with that tag anywhere in the document. Returns null when the tag is
	 * absent or has no child, so '<SUBJECT/>' and a missing SUBJECT give the same result.
	 */
	private String getValueOfField(Document dom, String fieldName)
	throws ITMException {
		BaseLogger.log("2", null, null, "Getting value of ["+ fieldName + "]");
		String fieldValue = null;
		try {

			Node currField = dom.getElementsByTagName(fieldName).item(0);
			if (currField != null) {
				BaseLogger.log("3", null, null, "[" + fieldName + "] found ");
				if (currField.getFirstChild() != null) {
					// Type 1 is Node.ELEMENT_NODE: nested markup is serialized as XML text.
					// Otherwise the first child's value is returned, so mixed content yields only
					// its leading text.
					if( currField.getFirstChild().getNodeType() == 1 ){
						fieldValue = new E12GenericUtility().serializeDom(currField, true);
					}else{
						fieldValue = currField.getFirstChild().getNodeValue();
					}
				}
			} else {
				BaseLogger.log("3", null, null, "Node [" + fieldName + "] not found ");
			}

		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :ITMMailInfo :getValueOfField() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}

		return fieldValue;
	}

	/**
	 * Plain string search that returns the trimmed text between the first '<name>' and the first
	 * '</name>'. For example, 'x<A> 7 </A>' with 'A' gives '7'. A missing name gives an empty
	 * string. A name present without both tags feeds -1 into the index arithmetic, giving another
	 * slice of the string or an exception rethrown as ITMException.
	 */
	private String getValueOfFieldFromStr(String domStr, String fieldName)
	throws ITMException {

		String fieldValue = "";
		try {

			if (domStr.indexOf(fieldName)!=-1) {
				String startTag = "<" + fieldName + ">";
				String endTag = "</" + fieldName + ">";

				fieldValue = domStr.substring(
						domStr.indexOf(startTag)+startTag.length(),
						domStr.indexOf(endTag));
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :ITMMailInfo :getValueOfField() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}

		return fieldValue.trim();
	}
	
	/**
	 * Writes a small HTML page with one button and returns its File. The link target comes from
	 * linkAddr when set; otherwise it is built from objName, refSer, refID, lineNo and
	 * xslFileName.
	 */
	public File createLink() throws ITMException {
		BaseLogger.log("2", null, null, "Creating File Obj Link ..");
		BaseLogger.log("2", null, null, "Application id form ibase[alex]::::["+ CommonConstants.appStore_id + " ]");
		// The file goes under a relative '../xmldatafiles' directory, resolved against the working
		// directory. Math.random() in the name keeps files apart, and the directory must already
		// exist for FileWriter to open the file.
		File linkFileObj = new File( ".." + File.separator+"xmldatafiles"
				+File.separator+"link"+Math.random()+".html");
				String link = null;

				try {

					if (linkAddr != null && linkAddr.length() > 0) {
						// Placeholders in linkAddr are resolved and the result is written back to
						// the field, so a later call sees the resolved text.
						if(linkAddr.indexOf("<")!= -1){
							linkAddr = customizeDataStr(linkAddr, domString);
						}
						link = CommonConstants.TOMCAT_HOME + "/ibase/" +"webitm"+"/jsp/"+linkAddr.trim();
					} else {
						// Default target is signature.jsp with the reference fields as parameters.
						// Only REF_ID is URL-encoded, with '+' turned into '%20', so 'A B/1'
						// becomes 'A%20B%2F1'; the other values are inserted as they are.
						link =  CommonConstants.TOMCAT_HOME + "/ibase/" +"webitm"+"/jsp/"
						+ "signature.jsp?OBJ_NAME=" + objName + "&REF_SER=" + refSer + "&REF_ID="
						+ URLEncoder.encode(refID,CommonConstants.ENCODING).replaceAll("\\+", "%20") + "&LINE_NO=" + lineNo+"&XSL_FILE_NAME="+xslFileName+"&APPNAME="+CommonConstants.app_name
						+ "&APPSTORE_ID="+CommonConstants.appStore_id;
						BaseLogger.log("3", null, null, "Updated link [" + link + "]");
					}


					// FileWriter encodes with the platform default charset. The page holds only
					// the anchor and its styled label.
					FileWriter fw = new FileWriter(linkFileObj);
					fw.write("<HTML>");
					fw.write("<HEAD>");
					fw.write("</HEAD>");
					fw.write("<BODY>");

					// link rendered as a button
					fw.write("<a href=" + link + "><strong style=\"background-color: deepskyblue; border: none; color: white; padding: 3px 20px; text-align: center; text-decoration: none; display: inline-block; font-size: 18px; cursor: pointer;\""
							+"> View in Application ></strong></a><br>");

					fw.write("</BODY>");
					fw.write("</HTML>");
					fw.flush();
					fw.close();

					BaseLogger.log("3", null, null, "Link to be Mailed Created... :"+link);
				} catch (Exception e) {
					BaseLogger.log("0", null, null, "Exception :ITMMailInfo :createLink :==>\n" + e.getMessage());
					throw new ITMException(e);
					}
					return linkFileObj;
	}

	/**
	 * Same as createLink, with three differences. The file goes under a CommonConstants home
	 * directory, a custom linkAddr has its query values encoded by encodeQueryParams, and the
	 * given message is written as raw HTML in a div above the button.
	 */
	@Override
	public File getLinkFileObj(String message) throws ITMException {
		BaseLogger.log("2", null, null, "Creating File Obj Link ..");
		BaseLogger.log("2", null, null, "Application id form ibase[alex]::::["+ CommonConstants.appStore_id + " ]");
		File linkFileObj = new File(CommonConstants.JBOSSHOME + File.separator+"xmldatafiles"
				+File.separator+"link"+Math.random()+".html");
				String link = null;

				try {

					if (linkAddr != null && linkAddr.length() > 0) {
						if(linkAddr.indexOf("<")!= -1){
							linkAddr = customizeDataStr(linkAddr, domString);
						}
						// encodeQueryParams rewrites only the query values, and a link without '?'
						// gains a trailing '?'.
						link = CommonConstants.TOMCAT_HOME + "/ibase/" +"webitm"+"/jsp/"+encodeQueryParams(linkAddr.trim());
					} else {
						link =  CommonConstants.TOMCAT_HOME + "/ibase/" +"webitm"+"/jsp/"
						+ "signature.jsp?OBJ_NAME=" + objName + "&REF_SER=" + refSer + "&REF_ID="
						+ URLEncoder.encode(refID,CommonConstants.ENCODING).replaceAll("\\+", "%20") + "&LINE_NO=" + lineNo+"&XSL_FILE_NAME="+xslFileName+"&APPNAME="+CommonConstants.app_name
						+ "&APPSTORE_ID="+CommonConstants.appStore_id;
					}

					FileWriter fw = new FileWriter(linkFileObj);
					fw.write("<HTML>");
					fw.write("<HEAD>");
					fw.write("</HEAD>");
					fw.write("<BODY>");

					// message followed by the link rendered as a button
					fw.write("<div>"+message+"</div><br>");
					fw.write("<a href=" + link + "><strong style=\"background-color: deepskyblue; border: none; color: white; padding: 3px 20px; text-align: center; text-decoration: none; display: inline-block; font-size: 18px; cursor: pointer;\""
							+"> View in Application ></strong></a><br>");

					fw.write("</BODY>");
					fw.write("</HTML>");
					fw.flush();
					fw.close();

					BaseLogger.log("3", null, null, "Link to be Mailed Created... :"+link);
				} catch (Exception e) {
					BaseLogger.log("0", null, null, "Exception :ITMMailInfo :createLink :==>\n" + e.getMessage());
					throw new ITMException(e);
					}
					BaseLogger.log("2", null, null, "linkFileObj ["+linkFileObj+"]");
					return linkFileObj;

	}
					/**
					 * Replaces each '<Node.field>' placeholder in msgStr with that field's value
					 * from the given XML, keeping the other text. Text without '<' is returned
					 * unchanged.
					 */
					private String customizeDataStr(String msgStr, String domString) throws Exception {
						String fieldValue = "";
						String replacedFieldValue = "";
						String currMsgstr = "";
						int startBracket;
						StringBuffer msgBuff = new StringBuffer();
						try {
							if(msgStr.indexOf("<")!=-1){
								// Splitting on '>' gives pieces that end where a tag ended. A
								// piece containing '<' contributes its prefix plus the resolved
								// field. A piece without '<' is skipped here, and only text after
								// the last '>' is restored below. For example, 'Hi <Detail1.name>,
								// bye' gives 'Hi ' + value + ', bye'.
								StringTokenizer msgToken = new StringTokenizer(msgStr, ">");
								while (msgToken.hasMoreTokens()) {
									currMsgstr = msgToken.nextToken();
									if (currMsgstr.indexOf("<") != -1) {
										startBracket = currMsgstr.indexOf("<");
										msgBuff.append(currMsgstr.substring(0, startBracket));
										fieldValue = currMsgstr.substring(startBracket + 1, currMsgstr.length());
										BaseLogger.log("3", null, null, "fieldValue[" + fieldValue + "]");
										// Names without a dot are put back as the tag they came
										// from, so plain markup such as '<b>' survives. Only
										// 'Node.field' names are looked up.
										if ((!(fieldValue.contains(".")))) {
											replacedFieldValue = "<" + fieldValue + ">";
										} else {
											replacedFieldValue = getValueOfFieldFromDom(domString, fieldValue);
										}
										BaseLogger.log("3", null, null, "replacedFieldValue:::[" + replacedFieldValue + "]");
										msgBuff.append(replacedFieldValue);
									}
								}
								// Restores the text after the final '>'; nothing follows when the
								// string ends with '>'.
								if (!(msgStr.endsWith(">"))) {
									String tempStr = msgStr.substring(msgStr.lastIndexOf(">") + 1, msgStr.length());
									msgBuff.append(tempStr);
								}
							}	
							else{
								msgBuff.append(msgStr);
							}

							BaseLogger.log("3", null, null, " msg buff [" +msgBuff.toString());
						} catch (Exception e) {
							// Errors are printed and swallowed, and the caller gets the text built
							// so far instead of an exception.
							e.printStackTrace();

						}
						return msgBuff.toString();
					}

					/**
					 * Returns the trimmed text of a named child under the named node, or an empty
					 * string when nothing matches. REMARKS is also searched under WRKFLW_REMARKS
					 * nodes.
					 */
					private String getValueOfFieldFromDom(String domStr, String fieldRequired)
					throws Exception {

						Node parentNode = null;
						Document dom = null;
						String childNodeName=null;
						String childNodeName1=null;
						String fieldValue=null;
						String fromNode = null;
						ArrayList<String> remarksValList = new ArrayList<String>();
						try{ 
							dom = parseString(domStr);
							// Splits at the first dot, so 'Detail1.tran_id' searches every
							// <Detail1> node for a child named tran_id. Without a dot, the node
							// name defaults to Detail1.
							if(fieldRequired.indexOf(".")!=-1){
								fromNode = fieldRequired.substring(0,fieldRequired.indexOf("."));
								fieldRequired = fieldRequired.substring(fieldRequired.indexOf(".")+1,fieldRequired.length());
							}else{
								fromNode = fromNode==null?"Detail1":fromNode;
							}
							NodeList detailList = dom.getElementsByTagName(fromNode);
							int detListLength = detailList.getLength();
							// Every matching node and child is visited and the last match wins, so
							// with two Detail1 rows the second row's value is returned. Child
							// names are compared case-insensitively.
							for(int ctr = 0; ctr <detListLength; ctr++){
								Node currDetailNode = detailList.item(ctr);

								NodeList childList = currDetailNode.getChildNodes();
								int childCtr = childList.getLength();

								for(int chCnt=0;chCnt<childCtr;chCnt++){
									Node childNode = childList.item(chCnt);
									childNodeName = childNode.getNodeName();
									if(childNodeName.equalsIgnoreCase(fieldRequired) && childNode.getFirstChild()!=null){
										fieldValue = childNode.getFirstChild().getNodeValue().trim();
										BaseLogger.log("3", null, null, "fieldRequired [" + fieldRequired + "] fieldValue  [" + fieldValue + "]");
									}
								}
							}
							// remarks are read from the WRKFLW_REMARKS nodes
							if("REMARKS".equalsIgnoreCase(fieldRequired)){
								// For REMARKS, a value found in any WRKFLW_REMARKS node replaces
								// the one found under the named node, whatever node part the name
								// had.
								E12GenericUtility genericUtility = new E12GenericUtility();
								try{
									NodeList nList = dom.getElementsByTagName("WRKFLW_REMARKS");
									int nListLen = nList.getLength();
									for(int i = 0; i < nListLen; i++){
										Node currDetailNode = nList.item(i);
										genericUtility.removeWhitespaceInner(currDetailNode, null);//removes white space between tags
										NodeList childList = currDetailNode.getChildNodes();
										int childListLen = childList.getLength();
										for(int j = 0; j < childListLen; j++){
											Node childNode = childList.item(j);
											childNodeName = childNode.getNodeName();
											if(childNodeName.equalsIgnoreCase(fieldRequired) && childNode.getFirstChild()!=null){
												fieldValue = childNode.getFirstChild().getNodeValue().trim();
												BaseLogger.log("3", null, null, "fieldRequired [" + fieldRequired + "] fieldValue  [" + fieldValue + "]");
											}
										}
									}
								}catch(Exception e){
									throw e;
								}
							}
						}catch (Exception e) {
							throw e;
						}
						// No match yields an empty string instead of null.
						fieldValue = fieldValue == null?"":fieldValue;
						return fieldValue;
					}

					/**
					 * Encodes the values of the query params of the url
					 * @param url
					 * @return
					 * @throws ITMException
					 */
					public String encodeQueryParams(String url) throws ITMException {
						// For example, 'page.jsp?a=1 2&b=x/y' becomes 'page.jsp?a=1%202&b=x%2Fy'.
						// Keys are kept as written and a pair without '=' becomes 'key='. A value
						// containing '=' keeps only the part before its second '=', and anything
						// after a second '?' is dropped.
						String linkAddr="";
						try {
							String[] urlParts = url.split("\\?");
							// A '?' is appended even when the URL has no query, so 'page.jsp'
							// returns 'page.jsp?'.
							linkAddr = urlParts[0]+"?";
							if (urlParts.length > 1) {
								String query = urlParts[1];
								int cnt = 0;
								for (String param : query.split("&")) {
									cnt = cnt + 1;
									String[] pair = param.split("=");
									String key = pair[0];
									String value = "";
									if(pair.length>1){
										// URLEncoder uses form encoding, where a space becomes '+'
										// and a literal '+' becomes '%2B'. The replacement
										// therefore changes only spaces, into '%20'.
										value = URLEncoder.encode(pair[1], CommonConstants.ENCODING).replaceAll("\\+", "%20");
									}
									if(cnt==1){
										linkAddr = linkAddr + key + "=" + value;
									} else {
										linkAddr = linkAddr + "&" + key + "=" + value;
									}
									BaseLogger.log("3", null, null,"linkAddr ::" + linkAddr);
								}
								return linkAddr;
							} else {
								return linkAddr;
							} 
						} catch (Exception ex) {
							throw new ITMException(ex);
						}
					}

					/**
					 * Same parse-and-merge sequence as the one-argument form, with two
					 * differences. TRANSACTION_XML is kept for workflow role resolution, and the
					 * merge runs through setMailDetails(UserInfoBean), which passes userInfo to
					 * each lookup.
					 */
					@Override
					public void setMailProp(String mailXMLStr, UserInfoBean userInfo)throws ITMException{
						try{
							E12GenericUtility genericUtility = new E12GenericUtility();
							// decode the xml string
							mailXMLStr = genericUtility.setXmlDec(mailXMLStr);
							BaseLogger.log("3", userInfo, null, "mailXMLStr @@@ \n" + mailXMLStr);
							Document mailInfoDom = parseString(mailXMLStr);
							objName = getValueOfField(mailInfoDom,"OBJ_NAME");
							refID = getValueOfField(mailInfoDom,"REF_ID");
							refSer = getValueOfField(mailInfoDom,"REF_SER");
							lineNo = getValueOfField(mailInfoDom,"LINE_NO");
							xslFileName = getValueOfField(mailInfoDom,"XSL_FILE_NAME");
							emailType = getValueOfField(mailInfoDom,"EMAIL_TYPE");
							domString = getValueOfField(mailInfoDom,"XML_DATA");
							formatCode =  getValueOfField(mailInfoDom, "FORMAT_CODE");
							xmlDataFilePath = getValueOfField(mailInfoDom, "XML_DATA_FILE_PATH");
							toAddr = getValueOfField(mailInfoDom, "TO_ADD");
							ccAddr = getValueOfField(mailInfoDom, ("CC_ADD"));
							bccAddr = getValueOfField(mailInfoDom, ("BCC_ADD"));
							entityCode = getValueOfField(mailInfoDom, "ENTITY_CODE");
							entityType = getValueOfField(mailInfoDom, "ENTITY_TYPE");
							message = getValueOfField(mailInfoDom, "BODY_TEXT");
							subject = getValueOfField(mailInfoDom, "SUBJECT");
							linkAddr = getValueOfField(mailInfoDom, "LINK_ADDR");
							processInstanceId = getValueOfField(mailInfoDom, "PRC_ID");
							mailFrom = getValueOfField(mailInfoDom,"MAIL_FROM");
							messageType = getValueOfField(mailInfoDom,"MESSAGE_TYPE");
							// Must be read before setMailDetails runs, because getWFRoleEmailId
							// parses it while resolving role-code tokens.
							transactionXML = getValueOfField(mailInfoDom,"TRANSACTION_XML");
							if(mailInfoDom.getElementsByTagName("INLINE_IMAGES") != null && mailInfoDom.getElementsByTagName("INLINE_IMAGES").item(0) != null && mailInfoDom.getElementsByTagName("INLINE_IMAGES").item(0).getFirstChild()!=null){


								NodeList imageNodeList = mailInfoDom.getElementsByTagName("INLINE_IMAGES").item(0).getChildNodes();
								inlineImages = new HashMap<String,String>();
								// As in the first overload, the last index returns null and the
								// null check skips it.
								for (int i = 0; i <= imageNodeList.getLength(); i++) {
									Node imageNode = imageNodeList.item(i);
									BaseLogger.log("9", userInfo, null, "imageNode:"+imageNode);
									if(imageNode!=null && imageNode.getFirstChild()!=null){
										inlineImages.put(imageNode.getNodeName(), imageNode.getFirstChild().getNodeValue());
									}
								}
								BaseLogger.log("3", userInfo, null, "this.inlineImages:"+inlineImages.toString());
							}

							// Resolves format recipients with userInfo. This includes workflow
							// role codes for literal tokens that lack '@'.
							setMailDetails(userInfo);

							if("".equals(E12GenericUtility.checkNull(toAddr))){
								BaseLogger.log("3", null, null, "In ITMMailInfo setMailProp 2 TO_ADD is null");
								throw new ITMException("CUSTOM_MESSAGE:In Mail sending TO_ADD is null", new Exception());
							}

						}catch (Exception e) {
							BaseLogger.log("0", userInfo, null, "Exception :ITMMailInfo :setMailProp 2:==>\n" + e.getMessage());
							throw new ITMException(e);
						}
					}

					/**
					 * Same sequence again, with three differences: ENTITY_CODE passes through
					 * checkNull, TRANSACTION_XML is not read, and the merge runs on the caller's
					 * connection. This method does not close that connection.
					 */
					@Override
					public void setMailProp(String mailXMLStr, Connection connection)throws ITMException{
						try{
							E12GenericUtility genericUtility = new E12GenericUtility();	
							// decode the xml string
							mailXMLStr = genericUtility.setXmlDec(mailXMLStr);
							BaseLogger.log("3", null, null, "mailXMLStr @@@ Connection \n" + mailXMLStr);
							Document mailInfoDom = parseString(mailXMLStr);
							objName = getValueOfField(mailInfoDom,"OBJ_NAME");
							refID = getValueOfField(mailInfoDom,"REF_ID");
							refSer = getValueOfField(mailInfoDom,"REF_SER");
							lineNo = getValueOfField(mailInfoDom,"LINE_NO");
							xslFileName = getValueOfField(mailInfoDom,"XSL_FILE_NAME");
							emailType = getValueOfField(mailInfoDom,"EMAIL_TYPE");
							domString = getValueOfField(mailInfoDom,"XML_DATA");
							formatCode =  getValueOfField(mailInfoDom, "FORMAT_CODE");
							xmlDataFilePath = getValueOfField(mailInfoDom, "XML_DATA_FILE_PATH");
							toAddr = getValueOfField(mailInfoDom, "TO_ADD");
							ccAddr = getValueOfField(mailInfoDom, ("CC_ADD"));
							bccAddr = getValueOfField(mailInfoDom, ("BCC_ADD"));
							// Passed through checkNull because the connection-based role lookup
							// receives this value as its code list, and returns an empty string
							// when the code is null.
							entityCode = E12GenericUtility.checkNull(getValueOfField(mailInfoDom, "ENTITY_CODE"));
							entityType = getValueOfField(mailInfoDom, "ENTITY_TYPE");
							message = getValueOfField(mailInfoDom, "BODY_TEXT");
							subject = getValueOfField(mailInfoDom, "SUBJECT");
							linkAddr = getValueOfField(mailInfoDom, "LINK_ADDR");
							processInstanceId = getValueOfField(mailInfoDom, "PRC_ID");
							mailFrom = getValueOfField(mailInfoDom,"MAIL_FROM");
							messageType = getValueOfField(mailInfoDom,"MESSAGE_TYPE");
							if(mailInfoDom.getElementsByTagName("INLINE_IMAGES") != null && mailInfoDom.getElementsByTagName("INLINE_IMAGES").item(0) != null && mailInfoDom.getElementsByTagName("INLINE_IMAGES").item(0).getFirstChild()!=null){


								NodeList imageNodeList = mailInfoDom.getElementsByTagName("INLINE_IMAGES").item(0).getChildNodes();
								inlineImages = new HashMap<String,String>();
								for (int i = 0; i <= imageNodeList.getLength(); i++) {
									Node imageNode = imageNodeList.item(i);
									BaseLogger.log("9", null, null, "imageNode:"+imageNode);
									if(imageNode!=null && imageNode.getFirstChild()!=null){
										inlineImages.put(imageNode.getNodeName(), imageNode.getFirstChild().getNodeValue());
									}
								}
								BaseLogger.log("3", null, null, "this.inlineImages:"+inlineImages.toString());
							}
							// The connection is handed to the format lookup and to every address
							// lookup in the merge.
							setMailDetails(connection);
							if("".equals(E12GenericUtility.checkNull(toAddr))){
								BaseLogger.log("3", null, null, "In ITMMailInfo setMailProp 3 TO_ADD is null");
								throw new ITMException("CUSTOM_MESSAGE:In Mail sending TO_ADD is null", new Exception());
							}

						}catch (Exception e) {
							BaseLogger.log("0", null, null, "Exception :ITMMailInfo :setMailProp 3:==>\n" + e.getMessage());
							throw new ITMException(e);
						}
					}
					/**
					 * Same merge as setMailDetails(), with userInfo passed to the format and
					 * address lookups. In addition, a literal token without '@' is treated as a
					 * workflow role code and resolved through getWFRoleEmailId.
					 */
					private void setMailDetails(UserInfoBean userInfo) throws ITMException {
						ArrayList mailDetailList = null;
						boolean emailFlag = false;
						String argType ="";
						DBAccessEJB dbAccess;
						try{
							E12GenericUtility genericUtility = new E12GenericUtility();
							AppConnectParm appConnect = new AppConnectParm();
							InitialContext ctx = new InitialContext(appConnect.getProperty());
							dbAccess = new DBAccessEJB();
							if( formatCode != null && formatCode.length() > 0){
								// The format is read with the caller's user context.
								mailDetailList =  dbAccess.getMailDetailList( formatCode, userInfo);
							}
							BaseLogger.log("3", userInfo, null, "[ITMMailInfo] mail detail found for format code :"+ formatCode + ":");
							BaseLogger.log("3", userInfo, null, "[ITMMailInfo] mailDetailList  :"+ mailDetailList + ":");

							String emailId ="";
							if (mailDetailList != null && mailDetailList.size() > 0){
								String to = "";
								String cc = "";
								String bcc = "";
								if ((String) mailDetailList.get(0) != null){
									to = (String) mailDetailList.get(0);
								}

								if ((String) mailDetailList.get(1) != null){
									cc = (String) mailDetailList.get(1);
								}

								if ((String) mailDetailList.get(2) != null){
									bcc = (String) mailDetailList.get(2);
								}
								if (cc == null) {
									cc = "";
								}
								if (bcc == null) {
									bcc = "";
								}

								if (to.length() > 0) {
									StringBuffer toAddrBuff = new StringBuffer();
									ArrayList tokens = genericUtility.getTokenList(to, ",");
									BaseLogger.log("3", userInfo, null, "tokens "+ tokens);
									for(int i=0; i<tokens.size(); i++){

										String currToken = (String)tokens.get(i);
										// Uses the same '{' grammar as setMailDetails(). For
										// example, '{[E]emp_code}' gives argType 'E' and field
										// 'emp_code', and the lookup goes through getEmailAddr
										// with userInfo.
										if(currToken.indexOf("{")!=-1){
											BaseLogger.log("3", userInfo, null, "To with '{' :["+ currToken+ "]");
											String startIndex = "";
											String endIndex = "";
											if (currToken.charAt(1) == '(') {
												startIndex = "(";
												endIndex = ")";
											} else if (currToken.charAt(1) == '[') {
												startIndex = "[";
												endIndex = "]";
											}
											argType = currToken.substring(currToken.indexOf(startIndex) + 1,
													currToken.indexOf(endIndex));
											if(argType.length()==1){
												entityType = argType;
											}
											else{
												entityType = argType.substring(0, 1);
											}
											BaseLogger.log("3", userInfo, null, "argType :::: [" + argType + "] ");
											if (argType != null && argType.trim().length() > 0) {
												emailId = getEmailAddr(argType, currToken.substring(
														currToken.indexOf(endIndex) + 1,
														currToken.length() - 1), userInfo); 
												emailId = E12GenericUtility.checkNull(emailId);
												if (emailId.length() > 0) {
												toAddrBuff.append(
														emailId).append(",");
												}


											}

										}
										else if(currToken.indexOf("<")!=-1){//To be taken from header detail
											BaseLogger.log("3", userInfo, null, "To with '<' :["+ currToken+ "]");
											emailId = customizeDataStr(currToken, domString);
											emailId = E12GenericUtility.checkNull(emailId);
											if (emailId.length() > 0) {
												toAddrBuff.append(emailId).append(",");
											}

										}
										else if(currToken.indexOf("[")!=-1){//entityType of ROLE_CODE
											// '[ROLE_CODE]' tokens resolve through the userInfo
											// form of getRoleCodeEmailAddr, keyed by entityCode.
											BaseLogger.log("3", userInfo, null, "To with '[' :["+ currToken+ "]");
											if (currToken.charAt(1) == '(') {
												entityType = currToken.substring(2, 3);
												currToken = currToken.substring(4,
														currToken.length() - 1);
											}
											else{
												currToken = currToken.substring(1,currToken.length()-1);
											}
											if(currToken.equals("ROLE_CODE")){
												emailId = getRoleCodeEmailAddr(entityType, userInfo);
												emailId = E12GenericUtility.checkNull(emailId);
												if (emailId.length() > 0) {
													toAddrBuff.append(emailId).append(",");
												}
											}

										}else{//email id is directly there
											emailId = E12GenericUtility.checkNull(currToken);
											if (emailId.length() > 0) {
												// a token without '@' is taken as a workflow role code
												if(!emailId.contains("@"))
													emailId = E12GenericUtility.checkNull(getWFRoleEmailId(emailId, userInfo));
												// The role result is appended even when it is empty,
												// which leaves just a ',' in the buffer. Literal
												// addresses containing '@' pass through unchanged.
												toAddrBuff.append(emailId).append(",");
											}
										}
									}
									// Same merge as the one-argument form: the XML TO_ADD comes
									// first, then the format recipients, then one trailing comma
									// is removed.
									if (toAddr != null && !toAddr.equalsIgnoreCase("null") &&
											toAddr.trim().length() > 0) {
										toAddr = toAddr + "," + toAddrBuff.toString();
									} else {
										toAddr = toAddrBuff.toString();
									}
									BaseLogger.log("3", userInfo, null, "this.toAddr " +
											toAddr.toString() );
									if( toAddr.endsWith(",")){
										toAddr = toAddr.substring(0,toAddr.length()-1);
									}
								}
								if (cc.length() > 0) {
									// As in setMailDetails(), ccAddr is rebuilt from this snapshot
									// after each token.
									String ccAddrXml = ccAddr;
									StringBuffer ccAddrBuff = new StringBuffer();
									ArrayList tokens = genericUtility.getTokenList(cc, ",");
									BaseLogger.log("3", userInfo, null, "tokens "+ tokens);
									for(int i=0; i<tokens.size(); i++){
										String currToken = (String)tokens.get(i);
										if(currToken.indexOf("{")!=-1){
											BaseLogger.log("3", userInfo, null, "CC with '{' :["+ currToken+ "]");
											String startIndex = "";
											String endIndex = "";
											if (currToken.charAt(1) == '(') {
												startIndex = "(";
												endIndex = ")";
											} else if (currToken.charAt(1) == '[') {
												startIndex = "[";
												endIndex = "]";
											}
											argType = currToken.substring(currToken.indexOf(startIndex) + 1,
													currToken.indexOf(endIndex));
											BaseLogger.log("3", userInfo, null, "argType :::: [" + argType + "] ");
											if(argType.length()==1){
												entityType = argType;
											}
											else{
												entityType = argType.substring(0, 1);
											}
											if (argType != null && argType.trim().length() > 0) {
												emailId = getEmailAddr(argType, currToken.substring(
														currToken.indexOf(endIndex) + 1,
														currToken.length() - 1), userInfo);
												emailId = E12GenericUtility.checkNull(emailId);
												if (emailId.length() > 0) {
													ccAddrBuff.append(emailId).append(",");
												}

											}

										}
										else if(currToken.indexOf("<")!=-1){
											BaseLogger.log("3", userInfo, null, "To with '<' :["+ currToken+ "]");
											emailId = customizeDataStr(currToken, domString);
											emailId = E12GenericUtility.checkNull(emailId);
											if (emailId.length() > 0) {
												ccAddrBuff.append(emailId).append(",");
											}

										}
										else if(currToken.indexOf("[")!=-1){//entityType of ROLE_CODE
											BaseLogger.log("3", userInfo, null, "To with '[' :["+ currToken+ "]");
											if (currToken.charAt(1) == '(') {
												entityType = currToken.substring(2, 3);
												currToken = currToken.substring(4,
														currToken.length() - 1);
											}
											else{
												currToken = currToken.substring(1,currToken.length()-1);
											}
											if(currToken.equals("ROLE_CODE")){
												emailId = getRoleCodeEmailAddr(entityType, userInfo);
												emailId = E12GenericUtility.checkNull(emailId);
												if (emailId.length() > 0) {
													ccAddrBuff.append(emailId).append(",");
												}
											}

										}
										else{
											emailId = E12GenericUtility.checkNull(currToken);
											if (emailId.length() > 0) {
												// a token without '@' is taken as a workflow role code
												if(!emailId.contains("@"))
													emailId = E12GenericUtility.checkNull(getWFRoleEmailId(emailId, userInfo));
												// CC literals get the same role-code step as To
												// literals.
												ccAddrBuff.append(emailId).append(",");
											}
										}
										// The CC_ADD given in the mail XML is kept in front of the format recipients.
										if (ccAddrXml != null && !ccAddrXml.equalsIgnoreCase("null") &&
												ccAddrXml.trim().length() > 0) {
											ccAddr = ccAddrXml + "," + ccAddrBuff.toString();
										} else {
											ccAddr = ccAddrBuff.toString();
										}
										BaseLogger.log("3", userInfo, null, "this.ccAddr" + ccAddr);
										if(ccAddr.endsWith(",")){
											ccAddr = ccAddr.substring(0,ccAddr.length()-1);
										}
									}
									BaseLogger.log("3", userInfo, null, "ccAddrBuff "+ ccAddrBuff.toString());
								}
								// BCC tokens follow the same per-token rules and are merged once,
								// after the loop.
								if (bcc.length() > 0) {
									StringBuffer bccAddrBuff = new StringBuffer();
									ArrayList tokens = genericUtility.getTokenList(bcc, ",");
									BaseLogger.log("3", userInfo, null, "tokens "+ tokens);

									for(int i=0; i<tokens.size(); i++){
										String currToken = (String)tokens.get(i);
										if(currToken.indexOf("{")!=-1){
											BaseLogger.log("3", userInfo, null, "BCC with '{' :["+ currToken+ "]");
											String startIndex = "";
											String endIndex = "";
											if (currToken.charAt(1) == '(') {
												startIndex = "(";
												endIndex = ")";
											} else if (currToken.charAt(1) == '[') {
												startIndex = "[";
												endIndex = "]";
											}
											argType = currToken.substring(currToken.indexOf(startIndex) + 1,
													currToken.indexOf(endIndex));
											BaseLogger.log("3", userInfo, null, "argType :::: [" + argType + "] ");
											if(argType.length()==1){
												entityType = argType;
											}
											else{
												entityType = argType.substring(0, 1);
											}
											if (argType != null && argType.trim().length() > 0) {
												emailId = getEmailAddr(argType, currToken.substring(
														currToken.indexOf(endIndex) + 1,
														currToken.length() - 1), userInfo);
												emailId = E12GenericUtility.checkNull(emailId);
												if (emailId.length() > 0) {
													bccAddrBuff.append(emailId).append(",");
												}

											}

										}
										else if(currToken.indexOf("<")!=-1){
											BaseLogger.log("3", userInfo, null, "To with '<' :["+ currToken+ "]");
											emailId = customizeDataStr(currToken, domString);
											emailId = E12GenericUtility.checkNull(emailId);
											if (emailId.length() > 0) {
												bccAddrBuff.append(emailId).append(",");
											}
										}
										else if(currToken.indexOf("[")!=-1){//entityType of ROLE_CODE
											BaseLogger.log("3", userInfo, null, "To with '[' :["+ currToken+ "]");
											if (currToken.charAt(1) == '(') {
												entityType = currToken.substring(2, 3);
												currToken = currToken.substring(4,
														currToken.length() - 1);
											}
											else{
												currToken = currToken.substring(1,currToken.length()-1);
											}
											if(currToken.equals("ROLE_CODE")){
												emailId = getRoleCodeEmailAddr(entityType, userInfo);
												emailId = E12GenericUtility.checkNull(emailId);
												if (emailId.length() > 0) {
													bccAddrBuff.append(emailId).append(",");
												}
											}

										}
										else{
											emailId = E12GenericUtility.checkNull(currToken);
											if (emailId.length() > 0) {
												// a token without '@' is taken as a workflow role code
												if(!emailId.contains("@"))
												{												
													emailId = E12GenericUtility.checkNull(getWFRoleEmailId(emailId, userInfo));
												}	
												bccAddrBuff.append(emailId).append(",");
											}
										}
									}
									BaseLogger.log("3", userInfo, null, "bccAddrBuff" + bccAddr);
									if (bccAddr != null && !bccAddr.equalsIgnoreCase("null")
											&& bccAddr.trim().length() > 0) {
										bccAddr = bccAddr + "," + bccAddrBuff.toString();
									} else {
										bccAddr = bccAddrBuff.toString();
									}
									if(bccAddr.endsWith(",")){
										bccAddr = bccAddr.substring(0,bccAddr.length()-1);
									}
								}

								// Subject, body and attachment type follow the same rules as in
								// setMailDetails().
								if ((String) mailDetailList.get(3) != null) {
									if (subject == null || (subject != null && "null".equalsIgnoreCase(subject)) ) {
										subject = (String) mailDetailList.get(3);
										if(subject.indexOf("<")!= -1){
											subject = customizeDataStr(subject, domString);
										}
									}
								}
								if ((String) mailDetailList.get(4) != null)
									if (message == null || (message != null && "null".equalsIgnoreCase(message))){
										message = (String) mailDetailList.get(4);
										if(message.indexOf("<")!= -1){
											message = customizeDataStr(message, domString);
										}
									}

								if ((String) mailDetailList.get(5) != null){
									attachType = (String) mailDetailList.get(5);
								}
							}
						}catch(Exception e){
							BaseLogger.log("0", userInfo, null, "Exception :ITMMailInfo :email :==>\n" + e.getMessage());
							throw new ITMException(e);
						}finally{
							dbAccess = null;
						}
					}

					/**
					 * Same mapping and ENTITY_CODE fallback as getEmailAddr(argType, argName).
					 * Only the plain master-table lookup receives userInfo; the responsible-for
					 * lookup is called as before.
					 */
					private String getEmailAddr(String argType, String argName, UserInfoBean userInfo)
					throws ITMException {
						BaseLogger.log("2", userInfo, null, "[ITMMailInfo]argType 3 ["+ argType + "], argName [" + argName + "]");
						String retEmailAddr = "";

						DBAccessEJB dbAccess ;
						try{
							String masterTable = null;
							String whereFieldName = null;
							String selFieldName = null;
							String responsibleFor = "";
							String entityType = "";
							String whereCondition = "";
							if(argType!=null && argType.trim().length()>0){
								entityType = argType.substring(0, 1);
							}
							if(argType!= null && argType.trim().length()>1){
								responsibleFor  = argType.substring(1, 2);
							}
							if (entityType.equalsIgnoreCase("C")) {
								masterTable = "CUSTOMER";
								argName = (argName != null && !("".equals(argName)))?argName:"CUST_CODE";
								whereFieldName = "CUST_CODE";
								selFieldName = "EMAIL_ADDR";
							} else if (entityType.equalsIgnoreCase("S")) {
								masterTable = "SUPPLIER";
								argName =   (argName != null && !("".equals(argName)))?argName:"SUPP_CODE";
								whereFieldName = "SUPP_CODE";
								selFieldName = "EMAIL_ADDR";
							} else if (entityType.equalsIgnoreCase("E")) {
								masterTable = "EMPLOYEE";
								argName =   (argName != null && !("".equals(argName)))?argName:"EMP_CODE";
								whereFieldName = "EMP_CODE";
								selFieldName = "EMAIL_ID_OFF";
							} else if (entityType.equalsIgnoreCase("P")) {
								masterTable = "SALES_PERS";
								argName =	 (argName != null && !("".equals(argName)))?argName:"SALES_PERS";
								whereFieldName = "SALES_PERS";
								selFieldName = "EMAIL_ADDR";
							} else if (entityType.equalsIgnoreCase("G")) {
								masterTable = "STRG_CUSTOMER";
								argName =	 (argName != null && !("".equals(argName)))?argName:"SC_CODE";
								whereFieldName = "SC_CODE";
								selFieldName = "EMAIL_ADDR";
							}

							// XML_DATA is parsed on each call here too, so a format with many '{'
							// tokens parses the same string many times.
							Document dom = parseString(domString);
							String whereFieldValue = getValueOfField(dom, argName
									.toLowerCase());
							if(whereFieldValue==null || (whereFieldValue !=null && whereFieldValue.trim().length()==0)){
								BaseLogger.log("3", userInfo, null, "Setting entityCode as value ...");
								whereFieldValue = entityCode;
							}

							dbAccess = new DBAccessEJB();

							BaseLogger.log("3", userInfo, null, "inside ITMMailinfo whereFieldValue=="+whereFieldValue+"=="+"this.entityCode=="+entityCode);
							if (responsibleFor != null && responsibleFor.trim().length() > 0) {
								retEmailAddr = dbAccess.getEntityEmailAddr(entityType, whereFieldValue, responsibleFor);
							} else {
								retEmailAddr = dbAccess.getEmailAddr(selFieldName, masterTable, whereFieldName, whereFieldValue, userInfo);
							}
						}catch(Exception e){
							BaseLogger.log("0", userInfo, null, "Exception :ITMMailInfo :getEmailAddr :==>\n" + e.getMessage());
							throw new ITMException(e);
						}finally{
							dbAccess = null;
						}
						return retEmailAddr;
					}

					/**
					 * Same as the one-argument form, with userInfo passed to the lookup.
					 */
					private String getRoleCodeEmailAddr(String argType, UserInfoBean userInfo) throws ITMException {
						BaseLogger.log("2", userInfo, null, "[ITMMailInfo] argType getRoleCodeEmailAddr 2 ["+ argType + "]");
						String retEmailAddr = "";
						try {

							String masterTable = null;
							String whereFieldName = null;
							String selFieldName = null;
							// When argType matches none of the five letters, the table and column
							// names stay null and are still passed to the lookup.
							if (argType.equalsIgnoreCase("C")) {
								masterTable = "CUSTOMER";
								whereFieldName = "CUST_CODE";
								selFieldName = "EMAIL_ADDR";
							} else if (argType.equalsIgnoreCase("S")) {
								masterTable = "SUPPLIER";
								whereFieldName = "SUPP_CODE";
								selFieldName = "EMAIL_ADDR";
							} else if (argType.equalsIgnoreCase("E")) {
								masterTable = "EMPLOYEE";
								whereFieldName = "EMP_CODE";
								selFieldName = "EMAIL_ID_OFF";
							} else if (argType.equalsIgnoreCase("P")) {
								masterTable = "SALES_PERS";
								whereFieldName = "SALES_PERS";
								selFieldName = "EMAIL_ADDR";
							} else if (argType.equalsIgnoreCase("G")) {
								masterTable = "STRG_CUSTOMER";
								whereFieldName = "SC_CODE";
								selFieldName = "EMAIL_ADDR";
							}
							DBAccessEJB dbAccess = new DBAccessEJB();
							// Keyed by the entityCode field as a single value. Only the Connection
							// overload splits a comma-separated list of codes.
							retEmailAddr = dbAccess.getEmailAddr(selFieldName, masterTable, whereFieldName, entityCode, userInfo);
							dbAccess = null;
						}catch(Exception e){
							BaseLogger.log("0", userInfo, null, "Exception :ITMMailInfo :getEmailAddr :==>\n" + e.getMessage());
							throw new ITMException(e);
						}
						return retEmailAddr;
					}

					/**
					 * Connection-based variant of the merge. Lookup and placeholder results are
					 * appended without a checkNull or emptiness test, so an empty result leaves an
					 * extra comma and StringBuffer appends a null String as the text 'null'.
					 * Literal tokens are taken as they stand, with no role-code step.
					 */
					private void setMailDetails(Connection connection) throws ITMException {
						ArrayList mailDetailList = null;
						boolean emailFlag = false;
						String argType ="";
						DBAccessEJB dbAccess;
						try{
							E12GenericUtility genericUtility = new E12GenericUtility();
							AppConnectParm appConnect = new AppConnectParm();
							InitialContext ctx = new InitialContext(appConnect.getProperty());
							dbAccess = new DBAccessEJB();


							if( formatCode != null && formatCode.length() > 0){
								// The format is read on the caller's connection.
								mailDetailList =  dbAccess.getMailDetailList( formatCode, connection);
							}

							BaseLogger.log("3", null, null, "[ITMMailInfo] mail detail found for format code :"+ formatCode + ":");
							BaseLogger.log("3", null, null, "[ITMMailInfo] mailDetailList  :"+ mailDetailList + ":");
							if (mailDetailList != null && mailDetailList.size() > 0){


								String to = "";
								String cc = "";
								String bcc = "";
								if ((String) mailDetailList.get(0) != null){
									to = (String) mailDetailList.get(0);
								}

								if ((String) mailDetailList.get(1) != null){
									cc = (String) mailDetailList.get(1);
								}

								if ((String) mailDetailList.get(2) != null){
									bcc = (String) mailDetailList.get(2);
								}

								if (cc == null) {
									cc = "";
								}
								if (bcc == null) {
									bcc = "";
								}

								if (to.length() > 0) {
									StringBuffer toAddrBuff = new StringBuffer();

									ArrayList tokens = genericUtility.getTokenList(to, ",");
									BaseLogger.log("3", null, null, "tokens "+ tokens);
									for(int i=0; i<tokens.size(); i++){

										String currToken = (String)tokens.get(i);


										if(currToken.indexOf("{")!=-1){
											BaseLogger.log("3", null, null, "To with '{' :["+ currToken+ "]");

											String startIndex = "";
											String endIndex = "";
											if (currToken.charAt(1) == '(') {
												startIndex = "(";
												endIndex = ")";
											} else if (currToken.charAt(1) == '[') {
												startIndex = "[";
												endIndex = "]";
											}
											argType = currToken.substring(currToken.indexOf(startIndex) + 1,
													currToken.indexOf(endIndex));
											if(argType.length()==1){
												entityType = argType;
											}
											else{
												entityType = argType.substring(0, 1);
											}
											BaseLogger.log("3", null, null, "argType :::: [" + argType + "] ");
											if (argType != null && argType.trim().length() > 0) {
												// Appended directly, so a lookup that finds no
												// address still contributes its separator.
												toAddrBuff.append( getEmailAddr(argType, currToken.substring(
														currToken.indexOf(endIndex) + 1,
														currToken.length() - 1),connection)).
														append(",");


											}

										}
										else if(currToken.indexOf("<")!=-1){//To be taken from header detail
											BaseLogger.log("3", null, null, "To with '<' :["+ currToken+ "]");
											toAddrBuff.append(customizeDataStr(currToken, domString)).append(",");

										}
										else if(currToken.indexOf("[")!=-1){//entityType of ROLE_CODE
											BaseLogger.log("3", null, null, "To with '[' :["+ currToken+ "]");
											if (currToken.charAt(1) == '(') {
												entityType = currToken.substring(2, 3);
												currToken = currToken.substring(4,
														currToken.length() - 1);
											}
											else{
												currToken = currToken.substring(1,currToken.length()-1);
											}
											if(currToken.equals("ROLE_CODE")){
												// The Connection form of the role lookup splits a
												// comma-separated entityCode and joins one address
												// per code.
												toAddrBuff.append(getRoleCodeEmailAddr(entityType, connection)).append(",");
											}

										}else{//email id is directly there
											// Reassigning the buffer to the result of append
											// changes nothing, since append returns the same
											// StringBuffer.
											toAddrBuff = toAddrBuff.append(currToken).append(",");
										}
									}
									if (toAddr != null && !toAddr.equalsIgnoreCase("null") &&
											toAddr.trim().length() > 0) {
										toAddr = toAddr + "," + toAddrBuff.toString();
									} else {
										toAddr = toAddrBuff.toString();
									}
									BaseLogger.log("3", null, null, "this.toAddr " +
											toAddr.toString() );
									if( toAddr.endsWith(",")){
										toAddr = toAddr.substring(0,toAddr.length()-1);
									}
								}
								if (cc.length() > 0) {
									String ccAddrXml = ccAddr;
									StringBuffer ccAddrBuff = new StringBuffer();
									ArrayList tokens = genericUtility.getTokenList(cc, ",");
									BaseLogger.log("3", null, null, "tokens "+ tokens);
									for(int i=0; i<tokens.size(); i++){
										String currToken = (String)tokens.get(i);
										if(currToken.indexOf("{")!=-1){

											BaseLogger.log("3", null, null, "CC with '{' :["+ currToken+ "]");
											String startIndex = "";
											String endIndex = "";
											if (currToken.charAt(1) == '(') {
												startIndex = "(";
												endIndex = ")";
											} else if (currToken.charAt(1) == '[') {
												startIndex = "[";
												endIndex = "]";
											}
											argType = currToken.substring(currToken.indexOf(startIndex) + 1,
													currToken.indexOf(endIndex));
											BaseLogger.log("3", null, null, "argType :::: [" + argType + "] ");
											if(argType.length()==1){
												entityType = argType;
											}
											else{
												entityType = argType.substring(0, 1);
											}
											if (argType != null && argType.trim().length() > 0) {
												ccAddrBuff.append(getEmailAddr(argType, currToken.substring(
														currToken.indexOf(endIndex) + 1,
														currToken.length() - 1),connection)).append(",");


											}

										}
										else if(currToken.indexOf("<")!=-1){
											BaseLogger.log("3", null, null, "To with '<' :["+ currToken+ "]");
											ccAddrBuff.append(customizeDataStr(currToken, domString)).append(",");
										}
										else if(currToken.indexOf("[")!=-1){//entityType of ROLE_CODE
											BaseLogger.log("3", null, null, "To with '[' :["+ currToken+ "]");
											if (currToken.charAt(1) == '(') {
												entityType = currToken.substring(2, 3);
												currToken = currToken.substring(4,
														currToken.length() - 1);
											}
											else{
												currToken = currToken.substring(1,currToken.length()-1);
											}
											if(currToken.equals("ROLE_CODE")){
												ccAddrBuff.append(getRoleCodeEmailAddr(entityType, connection)).append(",");
											}

										}
										else{
											ccAddrBuff.append(currToken).append(",");
										}
										// The CC_ADD given in the mail XML is kept in front of the format recipients.
										if (ccAddrXml != null && !ccAddrXml.equalsIgnoreCase("null") &&
												ccAddrXml.trim().length() > 0) {
											ccAddr = ccAddrXml + "," + ccAddrBuff.toString();
										} else {
											ccAddr = ccAddrBuff.toString();
										}
										BaseLogger.log("3", null, null, "this.ccAddr" + ccAddr);
										if(ccAddr.endsWith(",")){
											ccAddr = ccAddr.substring(0,ccAddr.length()-1);
										}
									}
									BaseLogger.log("3", null, null, "ccAddrBuff "+ ccAddrBuff.toString());
								}
								if (bcc.length() > 0) {

									StringBuffer bccAddrBuff = new StringBuffer();
									ArrayList tokens = genericUtility.getTokenList(bcc, ",");
									BaseLogger.log("3", null, null, "tokens "+ tokens);
									for(int i=0; i<tokens.size(); i++){
										String currToken = (String)tokens.get(i);
										if(currToken.indexOf("{")!=-1){

											BaseLogger.log("3", null, null, "BCC with '{' :["+ currToken+ "]");
											String startIndex = "";
											String endIndex = "";
											if (currToken.charAt(1) == '(') {
												startIndex = "(";
												endIndex = ")";
											} else if (currToken.charAt(1) == '[') {
												startIndex = "[";
												endIndex = "]";
											}
											argType = currToken.substring(currToken.indexOf(startIndex) + 1,
													currToken.indexOf(endIndex));
											BaseLogger.log("3", null, null, "argType :::: [" + argType + "] ");
											if(argType.length()==1){
												entityType = argType;
											}
											else{
												entityType = argType.substring(0, 1);
											}
											if (argType != null && argType.trim().length() > 0) {
												bccAddrBuff.append(getEmailAddr(argType, currToken.substring(
														currToken.indexOf(endIndex) + 1,
														currToken.length() - 1),connection)).append(",");


											}

										}
										else if(currToken.indexOf("<")!=-1){
											BaseLogger.log("3", null, null, "To with '<' :["+ currToken+ "]");
											bccAddrBuff.append(customizeDataStr(currToken, domString)).append(",");
										}
										else if(currToken.indexOf("[")!=-1){//entityType of ROLE_CODE
											BaseLogger.log("3", null, null, "To with '[' :["+ currToken+ "]");
											if (currToken.charAt(1) == '(') {
												entityType = currToken.substring(2, 3);
												currToken = currToken.substring(4,
														currToken.length() - 1);
											}
											else{
												currToken = currToken.substring(1,currToken.length()-1);
											}
											if(currToken.equals("ROLE_CODE")){
												bccAddrBuff.append(getRoleCodeEmailAddr(entityType, connection)).append(",");
											}

										}
										else{
											bccAddrBuff.append(currToken).append(",");
										}
									}
									BaseLogger.log("3", null, null, "bccAddrBuff" + bccAddr);
									if (bccAddr != null && !bccAddr.equalsIgnoreCase("null")
											&& bccAddr.trim().length() > 0) {
										bccAddr = bccAddr + "," + bccAddrBuff.toString();
									} else {
										bccAddr = bccAddrBuff.toString();
									}
									if(bccAddr.endsWith(",")){
										bccAddr = bccAddr.substring(0,bccAddr.length()-1);
									}
								}

								if ((String) mailDetailList.get(3) != null) {
									if (subject == null || (subject != null && "null".equalsIgnoreCase(subject)) ) {
										subject = (String) mailDetailList.get(3);
										if(subject.indexOf("<")!= -1){
											subject = customizeDataStr(subject, domString);
										}
									}
								}
								if ((String) mailDetailList.get(4) != null)
									if (message == null || (message != null && "null".equalsIgnoreCase(message))){
										message = (String) mailDetailList.get(4);
										if(message.indexOf("<")!= -1){
											message = customizeDataStr(message, domString);
										}
									}

								if ((String) mailDetailList.get(5) != null){
									attachType = (String) mailDetailList.get(5);
								}
							}
						}catch(Exception e){
							BaseLogger.log("0", null, null, "Exception :ITMMailInfo :email :==>\n" + e.getMessage());
							throw new ITMException(e);
						}finally{
							dbAccess = null;
						}
					}

					/**
					 * Connection form of getEmailAddr: the plain lookup runs on the given
					 * connection, while the responsible-for lookup is called without it.
					 */
					private String getEmailAddr(String argType, String argName, Connection connection)
					throws ITMException {
						BaseLogger.log("2", null, null, "[ITMMailInfo] argType 4 ["+ argType + "], argName [" + argName + "]");
						String retEmailAddr = "";

						DBAccessEJB dbAccess ;
						try{
							String masterTable = null;
							String whereFieldName = null;
							String selFieldName = null;
							String responsibleFor = "";
							String entityType = "";
							String whereCondition = "";
							if(argType!=null && argType.trim().length()>0){
								entityType = argType.substring(0, 1);
							}
							if(argType!= null && argType.trim().length()>1){
								responsibleFor  = argType.substring(1, 2);
							}
							if (entityType.equalsIgnoreCase("C")) {
								masterTable = "CUSTOMER";
								argName = (argName != null && !("".equals(argName)))?argName:"CUST_CODE";
								whereFieldName = "CUST_CODE";
								selFieldName = "EMAIL_ADDR";
							} else if (entityType.equalsIgnoreCase("S")) {
								masterTable = "SUPPLIER";
								argName =   (argName != null && !("".equals(argName)))?argName:"SUPP_CODE";
								whereFieldName = "SUPP_CODE";
								selFieldName = "EMAIL_ADDR";
							} else if (entityType.equalsIgnoreCase("E")) {
								masterTable = "EMPLOYEE";
								argName =   (argName != null && !("".equals(argName)))?argName:"EMP_CODE";
								whereFieldName = "EMP_CODE";
								selFieldName = "EMAIL_ID_OFF";
							} else if (entityType.equalsIgnoreCase("P")) {
								masterTable = "SALES_PERS";
								argName =	 (argName != null && !("".equals(argName)))?argName:"SALES_PERS";
								whereFieldName = "SALES_PERS";
								selFieldName = "EMAIL_ADDR";
							} else if (entityType.equalsIgnoreCase("G")) {
								masterTable = "STRG_CUSTOMER";
								argName =	 (argName != null && !("".equals(argName)))?argName:"SC_CODE";
								whereFieldName = "SC_CODE";
								selFieldName = "EMAIL_ADDR";
							}

							// As in the other forms, the lowercased field name is read from
							// XML_DATA, with ENTITY_CODE as the fallback.
							Document dom = parseString(domString);
							String whereFieldValue = getValueOfField(dom, argName
									.toLowerCase());
							if(whereFieldValue==null || (whereFieldValue !=null && whereFieldValue.trim().length()==0)){
								BaseLogger.log("3", null, null, "Setting entityCode as value ...");
								whereFieldValue = entityCode;
							}

							dbAccess = new DBAccessEJB();

							BaseLogger.log("3", null, null, "inside ITMMailinfo whereFieldValue=="+whereFieldValue+"=="+"this.entityCode=="+entityCode);
							if (responsibleFor != null && responsibleFor.trim().length() > 0) {
								retEmailAddr = dbAccess.getEntityEmailAddr(entityType, whereFieldValue, responsibleFor);
							} else {
								retEmailAddr = dbAccess.getEmailAddr(selFieldName, masterTable, whereFieldName, whereFieldValue,connection);
							}
						}catch(Exception e){
							BaseLogger.log("0", null, null, "Exception :ITMMailInfo :getEmailAddr :==>\n" + e.getMessage());
							throw new ITMException(e);
						}finally{
							dbAccess = null;
						}
						return retEmailAddr;
					}


					/**
					 * Uses the entityCode field, which setMailProp(String, Connection) filled from
					 * ENTITY_CODE.
					 */
					private String getRoleCodeEmailAddr(String argType, Connection connection) throws ITMException {
						return getRoleCodeEmailAddr(argType, entityCode, connection);
					}

					// entityCode may hold several codes separated by ','; their e-mail ids are joined the same way
					private String getRoleCodeEmailAddr(String argType, String entityCode,  Connection connection) throws ITMException {
						BaseLogger.log("2", null, null, "[ITMMailInfo] argType getRoleCodeEmailAddr 3 ["+ argType + "]");
						String retEmailAddr = "";
						DBAccessEJB dbAccess;
						try {

							String masterTable = null;
							String whereFieldName = null;
							String selFieldName = null;
							if (argType.equalsIgnoreCase("C")) {
								masterTable = "CUSTOMER";
								whereFieldName = "CUST_CODE";
								selFieldName = "EMAIL_ADDR";
							} else if (argType.equalsIgnoreCase("S")) {
								masterTable = "SUPPLIER";
								whereFieldName = "SUPP_CODE";
								selFieldName = "EMAIL_ADDR";
							} else if (argType.equalsIgnoreCase("E")) {
								masterTable = "EMPLOYEE";
								whereFieldName = "EMP_CODE";
								selFieldName = "EMAIL_ID_OFF";
							} else if (argType.equalsIgnoreCase("P")) {
								masterTable = "SALES_PERS";
								whereFieldName = "SALES_PERS";
								selFieldName = "EMAIL_ADDR";
							}else if (argType.equalsIgnoreCase("G")) {
								masterTable = "STRG_CUSTOMER";
								whereFieldName = "SC_CODE";
								selFieldName = "EMAIL_ADDR";
							} 
							dbAccess = new DBAccessEJB();
							// A null entityCode skips the lookup and returns an empty string.
							if(entityCode!=null){
								String[] entityCodes = entityCode.split(",");
								if(entityCodes.length>1){ 
									for(int i=0; i < entityCodes.length; i++){
										String arrEntityCode = entityCodes[i];							 
										String emailAddress = dbAccess.getEmailAddr(selFieldName, masterTable, whereFieldName, arrEntityCode, connection);									 
										retEmailAddr = retEmailAddr + emailAddress+ (i==entityCodes.length-1?"":",");
									} 
								} else {
									retEmailAddr = dbAccess.getEmailAddr(selFieldName, masterTable, whereFieldName, entityCode, connection);
								}
							}
						} catch(Exception e){
							BaseLogger.log("0", null, null, "Exception :ITMMailInfo :getEmailAddr :==>\n" + e.getMessage());
							throw new ITMException(e);
						} finally{
							dbAccess = null;
						}
						return retEmailAddr;
					}

					public String getEntityCode() {
						return entityCode;
					}
					
					// Resolves the e-mail id(s) of the entities a workflow role code points to
					private String getWFRoleEmailId(String roleCode, UserInfoBean userInfo) {

						// Opens its own transaction-database connection from userInfo and closes
						// it in finally. A failure is printed and an empty string is returned, so
						// a failing role code does not fail the recipient merge.
						String emailId = "";
						Document transactionDom = null;
						Connection conn = null;
						try{
							// An empty role code returns an empty string without opening a
							// connection.
							if(roleCode.length() > 0){
								String entityCode = "";
								ConnDriver connDriver = new ConnDriver();
								conn = connDriver.getConnectDB(userInfo.getTransDB());
								connDriver = null;
								// The transaction XML from setMailProp(String, UserInfoBean) is
								// parsed when present; otherwise a null DOM is passed to
								// getRoleEntityCode.
								if(E12GenericUtility.checkNull(transactionXML).length() >0){
									transactionDom = parseString(transactionXML);
								}
								DBAccessEJB dbAccess = new DBAccessEJB();
								ArrayList<String> roleInfoList = dbAccess.getRoleInfoList(conn, roleCode); 
								BaseLogger.log("3", userInfo, null, "roleInfoList : [" + roleInfoList + "]");
								
								StringBuffer roleExprBuff = new StringBuffer();
								StringBuffer roleExprTypeBuff = new StringBuffer();
								// Index 4 of the role info holds a comma-separated list of
								// 'expression:type' items, each split at its last ':'. For
								// example, 'a:b:T1,c:T2' gives the expression buffer 'a:b:c:' and
								// the type buffer 'T1:T2:'. An item without ':' adds nothing to
								// the expressions and becomes a type by itself.
								if(roleInfoList.size()>=4){
									String roleSqlInput = E12GenericUtility.checkNull(roleInfoList.get(4));
									if(roleSqlInput.length()>0){
										String [] roleExprArr = roleSqlInput.split(",");
										BaseLogger.log("2", userInfo, null, "roleExprArr : [" + Arrays.asList(roleExprArr) + "]");
										for (int squr = 0; squr < roleExprArr.length; squr++) {
											String roleExprStr = roleExprArr[squr];
											// the type follows the last ':'
											String roleExpr = roleExprStr.substring(0, roleExprStr.lastIndexOf(":")+1);
											roleExprBuff.append(roleExpr);
											String roleExprType = roleExprStr.substring(roleExprStr.lastIndexOf(":")+1);
											roleExprTypeBuff.append(roleExprType).append(":");
										}
										BaseLogger.log("3", userInfo, null, "roleExprBuff : [" + roleExprBuff + "], roleExprTypeBuff : [" + roleExprTypeBuff + "]");
									}
								}
								// The joined expressions and types, the role info and the
								// transaction DOM yield the entity code or codes for the role. An
								// empty result yields no address.
								entityCode = dbAccess.getRoleEntityCode(roleExprBuff.toString(), roleExprTypeBuff.toString(), roleInfoList, transactionDom, userInfo);
								dbAccess=null;
								BaseLogger.log("3", userInfo, null, "entityCode : [" + entityCode + "]");
								if(E12GenericUtility.checkNull(entityCode).length() > 0){
									// Index 1 of the role info supplies the entity letter for the
									// master-table lookup, and the code string may hold several
									// comma-separated codes.
									emailId = getRoleCodeEmailAddr(roleInfoList.get(1), entityCode, conn);
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}finally {
							// Closing in finally releases the connection whether or not the lookup
							// succeeded; a failure to close is only printed.
							try {
								if (conn != null) {
									conn.close();
									conn = null;
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
						return emailId;
					}


				}
