/*
 * Holds one outgoing mail's fields (recipients, subject, body, sender, type, inline images) and a
 * set of static server settings shared by every instance. setIBASEHOME fills the static SMTP,
 * home-path and range settings from an XML file, and setAPPLICATION_CONTEXT stores a directory
 * path ending in a separator. Each setMailProp overload turns a mail XML string into a DOM through
 * parseString, rejects it when TO_ADD is missing or empty, then copies the first text of each tag
 * it finds into the instance fields. The three overloads run identical steps, and none of them
 * reads its second argument.
 */
package ibase.utility;

import ibase.webitm.utility.ITMException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.sql.Connection;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MailInfo
{
  /**
   * Stays null until setAPPLICATION_CONTEXT runs, which always stores the value with a trailing
   * file separator.
   */
  public static String APPLICATION_CONTEXT = null;
  /**
   * Default that setIBASEHOME replaces with the JBOSSHOME tag's text; it is kept if the file
   * cannot be read.
   */
  public static String JBOSSHOME = "/JBoss-2.4.4";
  /**
   * setIBASEHOME resets this to 100 whenever the optimalrange tag is absent, so an earlier value
   * never survives a reload without that tag.
   */
  public static long OPTIMAL_RANGE = 100;
  /**
   * These static settings are null until setIBASEHOME assigns them and are shared by all
   * instances; MAILFROM is separate from the per-mail mailFrom field.
   */
  public static String SMTPHOST;
  public static String USERNAME;
  public static String PASSWORD;
  public static String TOMCAT_HOME;
  public static String MAILFROM;

	/**
	 * Instance fields start null and change only through setters or setMailProp; setMailProp
	 * writes only fields whose tag is present, so a reused instance keeps older values for tags
	 * the new XML lacks.
	 */
	String emailType = null;
	String xmlDataFilePath = null;
	
	String toAddr = null;
	String ccAddr = null;
	String bccAddr = null;
	String subject = null;
	String message = null;
	String messageType = null;
	/**
	 * Maps each child tag name of INLINE_IMAGES to its text; null until a setMailProp call finds
	 * that element with content.
	 */
	HashMap<String, String> inlineImages = null;
	String mailFrom = null;
  
  /**
   * @return Returns the mailFrom.
   */
  public String getMailFrom()
  {
    return mailFrom;
  }
  /**
   * @param mailFrom The mailFrom to set.
   */
  public void setMailFrom(String mailFrom)
  {
    this.mailFrom = mailFrom;
  }

  public MailInfo(){}
  
  /**
   * @param APPLICATION_CONTEXT The APPLICATION_CONTEXT to set.
   */
  public static void setAPPLICATION_CONTEXT(String APPLICATION_CONTEXT)
  {
    // A path without the separator gains one, e.g. "/app" becomes "/app/" where the separator is
    // "/"; "/app/" is stored unchanged. A null argument fails here with NullPointerException.
    if (! APPLICATION_CONTEXT.endsWith(File.separator))
      APPLICATION_CONTEXT = APPLICATION_CONTEXT + File.separator;
    MailInfo.APPLICATION_CONTEXT = APPLICATION_CONTEXT;
    BaseLogger.log("3", null, null, "APPLICATION_CONTEXT=" + APPLICATION_CONTEXT);
 }

  /**
   * Reads the mail and server settings from /IBASEHOME/ibase.xml.
   */
  public static void setIBASEHOME() throws Exception{
    try{
        // The name is built from File.separator, so on a system whose separator is "\" the path
        // becomes "/IBASEHOME\ibase.xml".
        String jbosshome_xml = "/IBASEHOME" + File.separator + "ibase.xml";
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(jbosshome_xml);

        // JBOSSHOME, SMTPHOST, TOMCATHOME and MAILFROM are read without a presence check, so a
        // missing tag makes item(0) null and the next call throws, ending the method in the catch
        // below.
        Node node1 = document.getElementsByTagName("JBOSSHOME").item(0);
        MailInfo.JBOSSHOME = node1.getFirstChild().getNodeValue();

        node1 = document.getElementsByTagName("SMTPHOST").item(0);
        MailInfo.SMTPHOST = node1.getFirstChild().getNodeValue();

        // SMTPUSERNAME and SMTPPASSWORD are optional; when absent, USERNAME and PASSWORD keep
        // whatever values they already held.
        if (document.getElementsByTagName("SMTPUSERNAME").item(0) != null) {
          node1 = document.getElementsByTagName("SMTPUSERNAME").item(0);
          MailInfo.USERNAME = node1.getFirstChild().getNodeValue();
        }

        if (document.getElementsByTagName("SMTPPASSWORD").item(0) != null) {
          node1 = document.getElementsByTagName("SMTPPASSWORD").item(0);
          MailInfo.PASSWORD = node1.getFirstChild().getNodeValue();
        }

        node1 = document.getElementsByTagName("TOMCATHOME").item(0);
        MailInfo.TOMCAT_HOME = node1.getFirstChild().getNodeValue();

        node1 = document.getElementsByTagName("MAILFROM").item(0);
        MailInfo.MAILFROM = node1.getFirstChild().getNodeValue();

      // A text such as "250" sets OPTIMAL_RANGE to 250; non-numeric text makes Long.parseLong
      // throw NumberFormatException, which reaches the catch.
      if(document.getElementsByTagName("optimalrange").item(0) != null){
         node1 = document.getElementsByTagName("optimalrange").item(0);
         MailInfo.OPTIMAL_RANGE = Long.parseLong(node1.getFirstChild().getNodeValue());
      }else{
         MailInfo.OPTIMAL_RANGE = 100;
      }
      BaseLogger.log("3", null, null, "OPTIMAL_RANGE="+OPTIMAL_RANGE);
    }
    catch(Exception e){
        // Statics assigned before the failing step keep their new values, so a failure can leave
        // the settings partly updated before the exception is rethrown unchanged.
        BaseLogger.log("0", null, null, "Exception :MailInfo :setIBASEHOME :==>\n"+e.getMessage());
        throw e;
    }
  }

	public void setMailProp(String mailXMLStr)throws ibase.utility.BaseException
	{
		try
		{
	        
            BaseLogger.log("3",null,null,"In MailInfo setMailProp 1 mailXMLStr : [" + mailXMLStr + "]" );	

		    // Malformed XML makes parseString throw BaseException, which the catch at the end of
		    // this method wraps in a second BaseException.
		    Document dom = parseString(mailXMLStr);

			// a mail without a recipient is rejected
			if(dom.getElementsByTagName("TO_ADD")==null  
			    || (dom.getElementsByTagName("TO_ADD")!=null && dom.getElementsByTagName("TO_ADD").item(0)==null)
			    || (dom.getElementsByTagName("TO_ADD")!=null && dom.getElementsByTagName("TO_ADD").item(0)!=null
			        && dom.getElementsByTagName("TO_ADD").item(0).getFirstChild()==null))
			{
				// An empty element such as <TO_ADD/> has no first child, so it is rejected here
				// the same as a missing one.
				BaseLogger.log("3",null,null,"In MailInfo setMailProp 1 TO_ADD is null" );	

				// This ITMException is caught by this method's own catch, so callers receive it
				// only as the cause of a BaseException.
				throw new ITMException("CUSTOM_MESSAGE:In Mail sending TO_ADD is null", new Exception() );
			}


			
		    // getElementsByTagName searches the whole document, so the first EMAIL_TYPE at any
		    // depth is used and later ones are ignored. Only the first child node's value is kept:
		    // for <MESSAGE>a<b/>c</MESSAGE> the result is "a".
		    if(dom.getElementsByTagName("EMAIL_TYPE")!= null && dom.getElementsByTagName("EMAIL_TYPE").item(0) != null){
				this.emailType = dom.getElementsByTagName("EMAIL_TYPE").item(0).getFirstChild().getNodeValue();	
			}
			if(dom.getElementsByTagName("TO_ADD")!= null && dom.getElementsByTagName("TO_ADD").item(0) != null){
				this.toAddr = dom.getElementsByTagName("TO_ADD").item(0).getFirstChild().getNodeValue();	
			}

		
			if(dom.getElementsByTagName("CC_ADD")!= null && dom.getElementsByTagName("CC_ADD").item(0) != null){
				this.ccAddr = dom.getElementsByTagName("CC_ADD").item(0).getFirstChild().getNodeValue();
			}
		
			if(dom.getElementsByTagName("BCC_ADD")!= null && dom.getElementsByTagName("BCC_ADD").item(0) != null){
				this.bccAddr = dom.getElementsByTagName("BCC_ADD").item(0).getFirstChild().getNodeValue();
			}
			
			if(dom.getElementsByTagName("SUBJECT")!= null && dom.getElementsByTagName("SUBJECT").item(0) != null){
				this.subject = dom.getElementsByTagName("SUBJECT").item(0).getFirstChild().getNodeValue();
			}
			
			if(dom.getElementsByTagName("MESSAGE")!= null && dom.getElementsByTagName("MESSAGE").item(0) != null){
				this.message = dom.getElementsByTagName("MESSAGE").item(0).getFirstChild().getNodeValue();
			}
		
			if(dom.getElementsByTagName("XML_DATA_FILE")!= null && dom.getElementsByTagName("XML_DATA_FILE").item(0) != null){
				this.xmlDataFilePath = dom.getElementsByTagName("XML_DATA_FILE").item(0).getFirstChild().getNodeValue();
			}
           
           if(dom.getElementsByTagName("MAIL_FROM")!= null && dom.getElementsByTagName("MAIL_FROM").item(0) != null){
                this.mailFrom = dom.getElementsByTagName("MAIL_FROM").item(0).getFirstChild().getNodeValue();
           }

           // Unlike the tags above, MESSAGE_TYPE is also checked for a first child, so an empty
           // <MESSAGE_TYPE/> leaves messageType unchanged.
           if(dom.getElementsByTagName("MESSAGE_TYPE")!= null && dom.getElementsByTagName("MESSAGE_TYPE").item(0) != null
             && dom.getElementsByTagName("MESSAGE_TYPE").item(0).getFirstChild()!=null ){
			this.messageType = dom.getElementsByTagName("MESSAGE_TYPE").item(0).getFirstChild().getNodeValue();

           }
           
           
           
           // each child of INLINE_IMAGES maps its tag name to its text
           if(dom.getElementsByTagName("INLINE_IMAGES")!= null && dom.getElementsByTagName("INLINE_IMAGES").item(0) != null
             && dom.getElementsByTagName("INLINE_IMAGES").item(0).getFirstChild()!=null)
           {
	           // The child list includes whitespace text nodes between elements; those have no
	           // first child, so the check inside the loop skips them. For
	           // <INLINE_IMAGES><logo>a.png</logo></INLINE_IMAGES> the map becomes {logo=a.png};
	           // repeated child names keep the last value, because put replaces.
	           NodeList imageNodeList =  dom.getElementsByTagName("INLINE_IMAGES").item(0).getChildNodes();
	           // A new map replaces any earlier one only when this block runs; otherwise the
	           // previous map stays.
	           this.inlineImages = new HashMap<String, String>();
	           
	           for(int i=0; i<=imageNodeList.getLength(); i++){
		           Node imageNode = imageNodeList.item(i);
		           BaseLogger.log("3",null,null,"imageNode:"+imageNode);
		           if(imageNode != null && imageNode.getFirstChild()!= null){
			           this.inlineImages.put(imageNode.getNodeName(),imageNode.getFirstChild().getNodeValue());
		           }
	           }
	           BaseLogger.log("3",null,null,"this.inlineImages:"+this.inlineImages.toString());

           }
			
		}catch(Exception e){
			// Every exception, including the recipient check's ITMException, is logged with its
			// stack trace and rethrown as BaseException, so BaseException is the only checked
			// exception callers handle.
			BaseLogger.log("0",null,null,"Exception :MailInfo :setMailProp 1:==>\n"+E12GenericUtility.getStackTrace(e));
			throw new ibase.utility.BaseException(e);
		}
		
	}

	public void setToAddr(String pToAddr)
	{
		this.toAddr = pToAddr;
	}

	public String getToAddr()
	{
		return this.toAddr;
	}

	public void setCcAddr(String pCcAddr)
	{
		this.ccAddr = pCcAddr;
	}
	public String getCcAddr()
	{
		return this.ccAddr;
	}
	public void setBccAddr(String pBccAddr)
	{
		this.bccAddr = pBccAddr;
	}
	public String getBccAddr()
	{
		return this.bccAddr;
	}

	public void setSubject(String pSubject)
	{
		this.subject = pSubject;
	}
	public String getSubject()
	{
		return this.subject;
	}

	public void setMessage(String pMessage)
	{
		this.message = pMessage;
	}
	public String getMessage()
	{
		return this.message;
	}

	public void setEmailType(String pEmailType)
	{
		this.emailType = pEmailType;
	}
	public String getEmailType()
	{
		return this.emailType;
	}

	public void setXmlDataFilePath(String pXmlDataFilePath)
	{
		this.xmlDataFilePath = pXmlDataFilePath;
	}
	public String getXmlDataFilePath()
	{
		return this.xmlDataFilePath;
	}
   public String getMessageType() {
        return messageType;
    }
    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
    public HashMap<String, String> getInlineImages() {
	    return inlineImages;
    }
    public void setInlineImages(HashMap<String, String> inlineImages) {
	    this.inlineImages = inlineImages;
    }

	/**
	 * These accessors return null in this class regardless of state, so callers holding a MailInfo
	 * must handle null from each of them.
	 */
	public String getObjName(){return null;}
	public String getRefSer(){return null;}
	public String getRefID(){return null;}
	public String getLineNo(){return null;}
	public String getXslFileName(){return null;}
	public java.io.File getLinkFileObj()throws BaseException{return null;}
	public java.io.File getLinkFileObj(String xslFileName)throws BaseException{return null;}

	/**
	 * Returns a parsed Document or throws BaseException; it never returns null, because the
	 * failure path throws after clearing dom.
	 */
	private Document parseString(String xmlString)throws ibase.utility.BaseException{
		Document dom=null;
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Comments in the mail XML are dropped from the tree, so they never become first
			// children and never become field values.
			dbf.setNamespaceAware(true);
			dbf.setIgnoringComments(true);
			// These settings stop the parser from resolving external entities and loading an
			// external DTD, so parsing reads only the given string. A parser that does not support
			// one of the feature names throws ParserConfigurationException here, which ends in the
			// catch below.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);

			DocumentBuilder db = dbf.newDocumentBuilder();

			OutputStreamWriter errorWriter = new OutputStreamWriter(System.err, CommonConstants.ENCODING);


			// The string is read as characters, so no byte charset comes between it and the parser.
			dom = db.parse(new InputSource(new StringReader(xmlString)));
		}
		catch(Exception e){
			dom = null;
			BaseLogger.log("0",null,null,"Exception :MailInfo :parseString :==>\n"+e);
			throw new ibase.utility.BaseException(e);
		}

		return dom;
	}

	/**
	 * Runs the same parse, check and copy steps as the one-argument overload; userInfo is not
	 * read.
	 */
	public void setMailProp(String mailXMLStr, UserInfoBean userInfo)throws ibase.utility.BaseException
	{
		try
		{
	        
            BaseLogger.log("3",null,null,"In MailInfo setMailProp 2 mailXMLStr : [" + mailXMLStr + "]" );	

		    // Same parse as the first overload; a malformed string ends in the catch at the
		    // bottom.
		    Document dom = parseString(mailXMLStr);

			// a mail without a recipient is rejected
			if(dom.getElementsByTagName("TO_ADD")==null  
			    || (dom.getElementsByTagName("TO_ADD")!=null && dom.getElementsByTagName("TO_ADD").item(0)==null)
			    || (dom.getElementsByTagName("TO_ADD")!=null && dom.getElementsByTagName("TO_ADD").item(0)!=null
			        && dom.getElementsByTagName("TO_ADD").item(0).getFirstChild()==null))
			{
				BaseLogger.log("3",null,null,"In MailInfo setMailProp 2 TO_ADD is null" );	

				throw new ITMException("CUSTOM_MESSAGE:In Mail sending TO_ADD is null", new Exception() );
			}


			
		    if(dom.getElementsByTagName("EMAIL_TYPE")!= null && dom.getElementsByTagName("EMAIL_TYPE").item(0) != null){
				this.emailType = dom.getElementsByTagName("EMAIL_TYPE").item(0).getFirstChild().getNodeValue();	
			}
			if(dom.getElementsByTagName("TO_ADD")!= null && dom.getElementsByTagName("TO_ADD").item(0) != null){
				this.toAddr = dom.getElementsByTagName("TO_ADD").item(0).getFirstChild().getNodeValue();	
			}

		
			if(dom.getElementsByTagName("CC_ADD")!= null && dom.getElementsByTagName("CC_ADD").item(0) != null){
				this.ccAddr = dom.getElementsByTagName("CC_ADD").item(0).getFirstChild().getNodeValue();
			}
		
			if(dom.getElementsByTagName("BCC_ADD")!= null && dom.getElementsByTagName("BCC_ADD").item(0) != null){
				this.bccAddr = dom.getElementsByTagName("BCC_ADD").item(0).getFirstChild().getNodeValue();
			}
			
			if(dom.getElementsByTagName("SUBJECT")!= null && dom.getElementsByTagName("SUBJECT").item(0) != null){
				this.subject = dom.getElementsByTagName("SUBJECT").item(0).getFirstChild().getNodeValue();
			}
			
			if(dom.getElementsByTagName("MESSAGE")!= null && dom.getElementsByTagName("MESSAGE").item(0) != null){
				this.message = dom.getElementsByTagName("MESSAGE").item(0).getFirstChild().getNodeValue();
			}
		
			if(dom.getElementsByTagName("XML_DATA_FILE")!= null && dom.getElementsByTagName("XML_DATA_FILE").item(0) != null){
				this.xmlDataFilePath = dom.getElementsByTagName("XML_DATA_FILE").item(0).getFirstChild().getNodeValue();
			}
           
           if(dom.getElementsByTagName("MAIL_FROM")!= null && dom.getElementsByTagName("MAIL_FROM").item(0) != null){
                this.mailFrom = dom.getElementsByTagName("MAIL_FROM").item(0).getFirstChild().getNodeValue();
           }

           if(dom.getElementsByTagName("MESSAGE_TYPE")!= null && dom.getElementsByTagName("MESSAGE_TYPE").item(0) != null
             && dom.getElementsByTagName("MESSAGE_TYPE").item(0).getFirstChild()!=null ){
			this.messageType = dom.getElementsByTagName("MESSAGE_TYPE").item(0).getFirstChild().getNodeValue();

           }
           
           
           
           // each child of INLINE_IMAGES maps its tag name to its text
           if(dom.getElementsByTagName("INLINE_IMAGES")!= null && dom.getElementsByTagName("INLINE_IMAGES").item(0) != null
             && dom.getElementsByTagName("INLINE_IMAGES").item(0).getFirstChild()!=null)
           {
	           NodeList imageNodeList =  dom.getElementsByTagName("INLINE_IMAGES").item(0).getChildNodes();
	           this.inlineImages = new HashMap<String, String>();
	           
	           for(int i=0; i<=imageNodeList.getLength(); i++){
		           Node imageNode = imageNodeList.item(i);
		           BaseLogger.log("3",null,null,"imageNode:"+imageNode);
		           if(imageNode != null && imageNode.getFirstChild()!= null){
			           this.inlineImages.put(imageNode.getNodeName(),imageNode.getFirstChild().getNodeValue());
		           }
	           }
	           BaseLogger.log("3",null,null,"this.inlineImages:"+this.inlineImages.toString());

           }
			
		}catch(Exception e){
			// The log text names overload 2, which separates its failures from the other overloads
			// in the log.
			BaseLogger.log("0",null,null,"Exception :MailInfo :setMailProp 2 :==>\n"+E12GenericUtility.getStackTrace(e));
			throw new ibase.utility.BaseException(e);
		}
		
	}

	/**
	 * Runs the same steps again; conn is not read and no database work happens here.
	 */
	public void setMailProp(String mailXMLStr, Connection conn)throws ibase.utility.BaseException
	{
		try
		{
		    BaseLogger.log("3",null,null,"In MailInfo setMailProp 3 mailXMLStr : [" + mailXMLStr + "]" );	
		    // The mail string is logged in full before parsing, so addresses and body text appear
		    // in the log for every call.
		    Document dom = parseString(mailXMLStr);

			// a mail without a recipient is rejected
			if(dom.getElementsByTagName("TO_ADD")==null  
			    || (dom.getElementsByTagName("TO_ADD")!=null && dom.getElementsByTagName("TO_ADD").item(0)==null)
			    || (dom.getElementsByTagName("TO_ADD")!=null && dom.getElementsByTagName("TO_ADD").item(0)!=null
			        && dom.getElementsByTagName("TO_ADD").item(0).getFirstChild()==null))
			{
				BaseLogger.log("3",null,null,"In MailInfo setMailProp 3 TO_ADD is null" );	

				throw new ITMException("CUSTOM_MESSAGE:In Mail sending TO_ADD is null", new Exception() );
			}
			
		    if(dom.getElementsByTagName("EMAIL_TYPE")!= null && dom.getElementsByTagName("EMAIL_TYPE").item(0) != null){
				this.emailType = dom.getElementsByTagName("EMAIL_TYPE").item(0).getFirstChild().getNodeValue();	
			}
			if(dom.getElementsByTagName("TO_ADD")!= null && dom.getElementsByTagName("TO_ADD").item(0) != null){
				this.toAddr = dom.getElementsByTagName("TO_ADD").item(0).getFirstChild().getNodeValue();	
			}

			if(dom.getElementsByTagName("CC_ADD")!= null && dom.getElementsByTagName("CC_ADD").item(0) != null){
				this.ccAddr = dom.getElementsByTagName("CC_ADD").item(0).getFirstChild().getNodeValue();
			}
			if(dom.getElementsByTagName("BCC_ADD")!= null && dom.getElementsByTagName("BCC_ADD").item(0) != null){
				this.bccAddr = dom.getElementsByTagName("BCC_ADD").item(0).getFirstChild().getNodeValue();
			}
			if(dom.getElementsByTagName("SUBJECT")!= null && dom.getElementsByTagName("SUBJECT").item(0) != null){
				this.subject = dom.getElementsByTagName("SUBJECT").item(0).getFirstChild().getNodeValue();
			}
			if(dom.getElementsByTagName("MESSAGE")!= null && dom.getElementsByTagName("MESSAGE").item(0) != null){
				this.message = dom.getElementsByTagName("MESSAGE").item(0).getFirstChild().getNodeValue();
			}
			if(dom.getElementsByTagName("XML_DATA_FILE")!= null && dom.getElementsByTagName("XML_DATA_FILE").item(0) != null){
				this.xmlDataFilePath = dom.getElementsByTagName("XML_DATA_FILE").item(0).getFirstChild().getNodeValue();
			}
           if(dom.getElementsByTagName("MAIL_FROM")!= null && dom.getElementsByTagName("MAIL_FROM").item(0) != null){
                this.mailFrom = dom.getElementsByTagName("MAIL_FROM").item(0).getFirstChild().getNodeValue();
           }

           if(dom.getElementsByTagName("MESSAGE_TYPE")!= null && dom.getElementsByTagName("MESSAGE_TYPE").item(0) != null
             && dom.getElementsByTagName("MESSAGE_TYPE").item(0).getFirstChild()!=null ){
			this.messageType = dom.getElementsByTagName("MESSAGE_TYPE").item(0).getFirstChild().getNodeValue();

           }
           
           
           
           // each child of INLINE_IMAGES maps its tag name to its text
           if(dom.getElementsByTagName("INLINE_IMAGES")!= null && dom.getElementsByTagName("INLINE_IMAGES").item(0) != null
             && dom.getElementsByTagName("INLINE_IMAGES").item(0).getFirstChild()!=null)
           {
	           NodeList imageNodeList =  dom.getElementsByTagName("INLINE_IMAGES").item(0).getChildNodes();
	           this.inlineImages = new HashMap<String, String>();
	           
	           for(int i=0; i<=imageNodeList.getLength(); i++){
		           Node imageNode = imageNodeList.item(i);
		           BaseLogger.log("3",null,null,"imageNode:"+imageNode);
		           if(imageNode != null && imageNode.getFirstChild()!= null){
			           this.inlineImages.put(imageNode.getNodeName(),imageNode.getFirstChild().getNodeValue());
		           }
	           }
	           BaseLogger.log("3",null,null,"this.inlineImages:"+this.inlineImages.toString());

           }
		}catch(Exception e){
			// Wraps the failure as BaseException, as the other two overloads do.
			BaseLogger.log("0",null,null,"Exception :MailInfo :setMailProp 3:==>\n"+E12GenericUtility.getStackTrace(e));
			throw new ibase.utility.BaseException(e);
		}
		
	}

}
