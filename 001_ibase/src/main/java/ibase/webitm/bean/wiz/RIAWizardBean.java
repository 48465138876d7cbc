/*
 * Wraps one stateful remote wizard component for a single object and user. The full constructor
 * looks the component up, hands it the user, and loads the form metadata. Most later calls then go
 * through the riaWizardRemote field: callEventManager forwards events, and when the reply carries
 * an error it merges the reply's Errors section into the caller's previous form XML. remove()
 * releases the component and clears the field, and methods that use riaWizardRemote without a null
 * check throw NullPointerException after that or on a bean built with the no-arg constructor.
 * getMessageDetailList uses a short-lived component of its own, and getReportingTo calls a
 * directly created component instance.
 */
package ibase.webitm.bean.wiz;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.RIAWizardStatefulEJB;
import ibase.webitm.ejb.RIAWizardStatefulRemote;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RIAWizardBean implements Serializable
{

 private UserInfoBean			userInfo			= null;
 /**
  * Set by the full constructor and cleared by remove(); the delegating methods at the end of the
  * class assume it is non-null.
  */
 RIAWizardStatefulRemote		riaWizardRemote		= null;
 private String					objName				= "";
 private String					editorID			= "";
 private String					editFlag			= "";
 private String					user_lang			= "en";
 private String					user_country		= "US";
 /**
  * Created empty by the full constructor and handed out as-is by getBeanMap; nothing in this class
  * puts entries into it.
  */
 private HashMap				beanXmlDataMap		= null;
 /**
  * A random value written into both the creation and the removal log lines, so the two entries for
  * one bean can be paired.
  */
 private double					classId				= 0;
 private String					hostName			= "";
 private String					hostIP				= "";

 /**
  * Leaves riaWizardRemote and beanXmlDataMap null, so only plain accessors are usable until the
  * fields are set some other way.
  */
 public RIAWizardBean() throws ITMException
 {
 }
 public RIAWizardBean(String objName, UserInfoBean userInfo) throws ITMException
 {
   this(objName,userInfo,"");
 }
 public RIAWizardBean(String objName, UserInfoBean userInfo,String formName) throws ITMException
 {
  try
  {
	   BaseLogger.log("3",userInfo,null,"XXXXXXXXXXX RIAWizardBean XXXXXXXXXXX");
	   this.objName = objName;
	   this.userInfo = userInfo;
	   hostName = this.userInfo.getHostName();
	   hostIP  = this.userInfo.getHostIP();

	   if (riaWizardRemote == null)
	   {
		 InitialContext ctx = new InitialContext(new AppConnectParm().getProperty());
		 riaWizardRemote = (RIAWizardStatefulRemote)ctx.lookup("ibase/RIAWizardStatefulEJB/remote");
		 riaWizardRemote.setUserInfo(userInfo);
		 // The metadata name defaults to objName followed by "21"; a non-blank formName other than
		 // "null" replaces the trailing "1", e.g. objName "sorder" with formName "3" gives
		 // "sorder23".
		 String metadataName= objName + "21";
		 if(formName != null && formName.trim().length() > 0 && !"null".equalsIgnoreCase(formName))
		 {
		    metadataName = objName + "2" + formName;
		 }
		 BaseLogger.log("3",userInfo,null,"RIAWizardBean >> metadataName =["+metadataName+"]");
		 riaWizardRemote.loadFormsMetaData(objName,"1",metadataName,this.userInfo.getEmpCode(),this.userInfo.getProfileId());
		 beanXmlDataMap = new HashMap();
		 classId = Math.random();
		 new E12GenericUtility().writeFile("RIAWizardComp", " \n RIAWizardBean has been created : UserId [," + userInfo.getLoginCode() + ",] objName[," + objName + ",] Time [," + new Date() + ",] ClassId [" + classId + ",] hostName[," + hostName + ",] hostIP[," + hostIP + ",]" );
	   }
  }
  catch (ITMException itmException)
  {
    // On any failure the half-built remote component is released before rethrowing; other
    // exceptions are wrapped in ITMException.
    if (riaWizardRemote != null)
      riaWizardRemote.remove();
    riaWizardRemote = null;
    throw itmException;
  }
  catch (Exception e)
  {
    if (riaWizardRemote != null)
      riaWizardRemote.remove();
    riaWizardRemote = null;
    throw new ITMException(e);
  }
 }
 public String callEventManager(final String eventCode, String objContext,String domId,ArrayList dataArrayList,
		 						String action,String formType,String forceSave) throws ITMException
 {
  String retHTMLStr = "";
  try
  {
   ArrayList xmlDataList = riaWizardRemote.callEventManager(userInfo.getLoginCode(),objName,eventCode,
	   														objContext,domId,dataArrayList,action,formType,forceSave);
   // Only the first element of the returned list is read; it holds the XML reply for this event.
   String xmlData = (String)xmlDataList.get(0);
   if(xmlData != null && xmlData.length() > 0)
   {
    String xslPath = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
    // A reply with no "<error" text counts as success; on that path objContext must parse as an
    // integer, or the NumberFormatException is wrapped in ITMException by the outer catch.
    if(xmlData.indexOf("<error") == -1) // No Error Section - Success Call
    {
       int objCtxInt = Integer.parseInt(objContext);
       if(eventCode.startsWith("pre_navigate") && "next".equalsIgnoreCase(action))
       {
          if(formType != null && formType.indexOf("MP") != -1)
          {//MP-2 ,MP-1
      	    objCtxInt = objCtxInt + 2;
          }
          else
      	    objCtxInt = objCtxInt + 1;
       }
       else if(eventCode.startsWith("pre_navigate") && "previous".equalsIgnoreCase(action))
       {
          if(formType != null && formType.indexOf("MP") != -1)
      	    objCtxInt = Integer.parseInt(formType.substring(formType.lastIndexOf("-") + 1).trim());//MP-2 ,MP-1
      	  else
      	    objCtxInt = objCtxInt - 1;
       }
       else
       {
          if(xmlData.indexOf("Detail1") != -1)
              objCtxInt = 1;
       }
       objContext = objCtxInt + "";
    }
    else
    {
		BaseLogger.log("3",userInfo,null,"Getting data from  Appending Error Node ");
		// On error, the reply's Errors section is merged into the caller's previous XML (first
		// element of dataArrayList); with no previous data, the raw error reply is returned
		// instead. A null or empty reply leaves the result as "".
		if(dataArrayList != null && dataArrayList.size() > 0)
		{
		  String prevXMLData  = (String)dataArrayList.get(0);
		  xmlData = appendErrorNode(prevXMLData,xmlData);
		}
    }
    retHTMLStr = xmlData;
   }
  }
  catch (ITMException itme)
  {
	 itme.printStackTrace();
     throw itme;
  }
  catch (Exception e)
  {
	 e.printStackTrace();
     throw new ITMException(e);
  }
  return retHTMLStr;
 }
 public void remove()
 {
   try
   {
	 // The null check makes repeated calls harmless; any Throwable from logging or removal is
	 // written to a separate log file rather than rethrown.
	 if(riaWizardRemote != null)
	 {
	   new E12GenericUtility().writeFile("RIAWizardComp", " \n RIAWizardBean has been removed : UserId [," + userInfo.getLoginCode() + ",] objName[," + objName + ",] Time[," + new Date() + ",] ClassId[,"+classId+",] hostName[," + hostName + ",] hostIP[," + hostIP + ",]" );
	   riaWizardRemote.remove();
	   riaWizardRemote = null;
	 }
   }
   catch (Throwable e)
   {
	  new E12GenericUtility().writeFile("RIAWizardCompException", " \n RIAWizardBean :: Exception has been coming while removing ejb component  :  [" + e.getMessage() + "] UserId [," + userInfo.getLoginCode() + ",] objName[," + objName + ",] Time[," + new Date() + ",] ClassId[,"+classId+",] hostName[," + hostName + ",] hostIP[," + hostIP + ",]" );
      BaseLogger.log("0",userInfo,null,"RIAWizardBean :: Exception has been coming while removing ejb component");
      e.printStackTrace();
   }
 }
 public HashMap getBeanMap() throws ITMException
 {
  try
  {
      // Returns the live map, not a copy, so callers' changes are seen by later callers.
      return beanXmlDataMap;
  }
  catch (Exception e)
  {
    throw new ITMException(e);
  }
 }

 private String appendErrorNode(String prevXMLData,String currXmlData) throws ITMException
 {
   String retUpdXMLData = "";
   try
   {
	   // Replaces an empty "<Errors></Errors>" in the previous XML with the current reply's
	   // section from "<Errors>" through "</Errors>" (the +9 is that closing tag's length). For
	   // example, "<R><Errors><e/></Errors></R>" yields "<Errors><e/></Errors>". If the reply has
	   // no "<Errors>", substring fails and the exception is wrapped; if the previous XML has no
	   // empty Errors tag, it comes back unchanged.
	   retUpdXMLData = prevXMLData.replace("<Errors></Errors>",currXmlData.substring(currXmlData.indexOf("<Errors>"),currXmlData.lastIndexOf("</Errors>")+9));
   }
   catch (Exception e)
   {
     	throw new ITMException(e);
   }
   return retUpdXMLData;
 }
 private String getXSLFileName(String xslFileName) throws ITMException
 {
  String retFileName = null;
  try
  {
    String defaultPath = null;
    // The base directory is taken from the application context when set, otherwise a relative
    // webapps path; mkdir creates only the final WIZARD directory, and a missing XSL file raises
    // ITMException.
    if(CommonConstants.APPLICATION_CONTEXT != null)
       defaultPath = CommonConstants.APPLICATION_CONTEXT + "webitm" + File.separator;
    else
       defaultPath = ".." + File.separator + "webapps" + File.separator + "ibase" + File.separator + "webitm" + File.separator;
    File xslPath = new File(defaultPath + File.separator + "xsl" + File.separator + CommonConstants.THEME + File.separator + "WIZARD");
    if(! xslPath.exists())
      xslPath.mkdir();
    BaseLogger.log("3",userInfo,null," xslPath ["+xslPath+"] xslFileName ["+ xslFileName + "]");
    File xslFile = new File(xslPath, xslFileName);
    if(! xslFile.exists())
         throw new ITMException(new Exception(retFileName + " Wizard XSL file Not Found"));
    retFileName = xslFile.getAbsolutePath();
  }
  catch (Exception e)
  {
    throw new ITMException(e);
  }
  return retFileName;
 }
 public ArrayList getMessageDetailList(String objName) throws ITMException
 {
	 ArrayList msgColdataList = null;
	 E12GenericUtility genericUtility = new E12GenericUtility();
	 String fieldValue = "";
	 String descr = "";
	 RIAWizardStatefulRemote riaWizardRemoteTemp = null;
	 try
	 {
		msgColdataList = new ArrayList();
		InitialContext ctx = new InitialContext(new AppConnectParm().getProperty());
		// A separate remote instance is used here and released as soon as the message details are
		// read; the finally block releases it only when the call failed before that.
		riaWizardRemoteTemp  = (RIAWizardStatefulRemote)ctx.lookup("ibase/RIAWizardStatefulEJB/remote");
		String messageArgStr = riaWizardRemoteTemp.getSuccessMsgDetailList(objName);
		riaWizardRemoteTemp.remove();
		riaWizardRemoteTemp = null;
		if(messageArgStr != null && messageArgStr.length() > 0 && messageArgStr.indexOf("prefix") != -1)
		{
		   Document dom = genericUtility.parseString(messageArgStr);
		   // Only the first prefix element is scanned; the text of every fld_value child is
		   // concatenated with no separator, so values "a" and "b" give "ab".
		   NodeList prfixNodList = dom.getElementsByTagName("prefix").item(0).getChildNodes();
		   int pFxNodListLen = prfixNodList.getLength();

		   for (int pCtr = 0 ; pCtr < pFxNodListLen ; pCtr++)
		   {
				Node pfxChildNode = prfixNodList.item(pCtr);
				if ((pfxChildNode != null) && (pfxChildNode.getNodeType() == Node.ELEMENT_NODE) && (pfxChildNode.getNodeName().equalsIgnoreCase("fld_value")))
				{
				  if (pfxChildNode.getFirstChild() != null)
				  {
					 fieldValue = fieldValue + pfxChildNode.getFirstChild().getNodeValue();
					 BaseLogger.log("3",userInfo,null," getting fieldValue from srv["+fieldValue+"]");
				  }
				}
				else if ((pfxChildNode != null) && (pfxChildNode.getNodeType() == Node.ELEMENT_NODE) && (pfxChildNode.getNodeName().equalsIgnoreCase("descr")))
				{
				  if (pfxChildNode.getFirstChild() != null)
				  {
					 descr = descr + pfxChildNode.getFirstChild().getNodeValue();
					 BaseLogger.log("3",userInfo,null," getting descr from srv["+descr+"]");
				  }
				}
		   }
		} //xml
		if(fieldValue != null && fieldValue.length() > 0)
		{
		 // The collected value is split on commas, e.g. "tran_id,site_code" gives two entries;
		 // StringTokenizer skips empty tokens, so "a,,b" gives two entries, not three. An empty
		 // value gives an empty list.
		 if(fieldValue.indexOf(",") != -1)
		 {
			StringTokenizer strTokenz = new StringTokenizer(fieldValue,",");
			while(strTokenz.hasMoreElements())
			{
			  String strToken = strTokenz.nextToken();
			  msgColdataList.add(strToken);
			}

		 }
		 else
		   msgColdataList.add(fieldValue);
		}
	 }
     catch (Exception e)
     {
       throw new ITMException(e);
     }
     finally
     {
       if(riaWizardRemoteTemp != null)
       {
			riaWizardRemoteTemp.remove();
			riaWizardRemoteTemp = null;
	  	}
     }
     return msgColdataList;
 }
 public String getFormXmlData(String formNo) throws ITMException
 {
   String xmlData = "";
   try
   {
     String xslPath = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
     // Delegates to the remote component; any failure, including a null riaWizardRemote, is
     // wrapped in ITMException.
     xmlData = riaWizardRemote.getFormData(formNo);
   }
   catch (Exception e)
   {
	 e.printStackTrace();
     throw new ITMException(e);
   }
   return xmlData;
 }
 public String getObjName()
 {
	return objName;
 }
 public void setEditorID(String editorID)
 {
	// The local copy is always updated, but the component only hears of it while riaWizardRemote
	// is set.
	this.editorID = editorID;
    if(riaWizardRemote != null)
  	  riaWizardRemote.setEditorId(editorID);
 }
 public String getEditorID()
 {
	return editorID;
 }
 public void setEditFlag(String editFlag)
 {
	this.editFlag = editFlag;
    if(riaWizardRemote != null)
  	   riaWizardRemote.setEditFlag(editFlag);
 }
 public String getEditFlag()
 {
 	return editFlag;
 }
 public double getClassId() {
	return classId;
  }
  public void setClassId(double classId) {
	this.classId = classId;
  }
  public String getHostName()
  {
	return hostName;
  }
  public String getHostIP()
  {
	return hostIP;
  }
 public UserInfoBean getUserInfo() {
	return userInfo;
  }

public void setUserInfo(UserInfoBean userInfo) {
  this.userInfo = userInfo;
}
public void setAllDefaultDataAfterSync(String allFormXml,int noOfForms) {
	try{
		// Re-sends object name, editor id and login code before storing the form data keyed by the
		// form count as text; it does nothing when no component is held, and failures are logged,
		// not thrown.
		if(riaWizardRemote != null) {
			riaWizardRemote.setObjName(objName);
			riaWizardRemote.setEditorId(editorID);
			riaWizardRemote.setLoginCode(userInfo.getLoginCode());
			riaWizardRemote.setDefaultFormDataMap(noOfForms+"",allFormXml);
		}
	}
	catch(Exception e){
		BaseLogger.log("0",userInfo,null,"Exception inside setAllDefaultDataAfterSync ===> ["+ e.toString()+"]");
		e.printStackTrace();
	}
}

public String getReportingTo(String usrId, String empCode, String tranDb, UserInfoBean userInfo,String geoPos) {
	String xmlData	= "";
	 try{
		 // This local shadows the field: it is a new component instance created with new rather
		 // than looked up, and any failure is logged, leaving the empty string as the result.
		 RIAWizardStatefulEJB riaWizardRemote	= new RIAWizardStatefulEJB();
		 xmlData	= riaWizardRemote.getReportingTo(usrId, empCode, tranDb, userInfo, geoPos);
	}
	catch(Exception e){
		e.printStackTrace();
		BaseLogger.log("0",userInfo,null,"Exception inside getReportingTo ===> ["+ e.toString()+"]");
	}
   return xmlData;
}


public void replaceRecordDetail(String formNo, String chgStr) {
	// These last delegates have no null check and need a live component.
	riaWizardRemote.replaceRecordDetail(formNo,chgStr);
}
public String getSelectedFormXML(String objCtx, String detailFormXML) throws ITMException {
	return riaWizardRemote.getSelectedFormXML(objCtx,detailFormXML);
}
public void addDetailDataInCache() {
	riaWizardRemote.addDetailDataInCache();
}
public void setItmDefaultFormDataMap(String formDataXmlStr) {
	riaWizardRemote.setItmDefaultFormDataMap(formDataXmlStr);
}
}
