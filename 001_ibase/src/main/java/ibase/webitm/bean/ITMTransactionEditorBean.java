/*
 * Looks up transaction-editor metadata for an object through DBAccessEJB: its object type, the
 * document id linked to a transaction, whether attachments are configured, the attachment detail
 * rendered as HTML, and whether the user holds rights on it. The user is read once from the
 * session's USER_INFO attribute and reused for logging and for the attachment query. Each lookup
 * creates a fresh DBAccessEJB. All but the rights check log and swallow exceptions, returning ""
 * or false instead.
 */
package ibase.webitm.bean;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.io.File;

import javax.servlet.http.HttpSession;

public class ITMTransactionEditorBean 
{
	private UserInfoBean userInfo = null;

	private HttpSession session = null;
	

	public ITMTransactionEditorBean()
	{
	}
	/**
	 * A null session makes getAttribute throw; the exception is printed and the bean is left with
	 * a null userInfo.
	 */
	public ITMTransactionEditorBean(HttpSession session)
	{
		try
		{
			this.session = session;
			userInfo = (UserInfoBean)this.session.getAttribute("USER_INFO");
			setUserInfo(userInfo);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public UserInfoBean getUserInfo()
	{
		return userInfo;
	}
	public void setUserInfo(UserInfoBean userInfo)
	{
		this.userInfo = userInfo;
	}
	public String getObjType(String objName,String transDB) 
	{
		String objType="";
		try
		{
			DBAccessEJB dbAccess = new DBAccessEJB();
			objType = dbAccess.getObjType(objName,transDB);
			BaseLogger.log("3", userInfo, null, "OBJ_TYPE : ["+ objType + "]"); 
			dbAccess = null;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception - getObjType : [" + e.getMessage() + "]"); 
			
			e.printStackTrace();
		}	
		return objType;
	}
	/**
	 * Uses the passed userInfo, not the field, for both the lookup and the log.
	 */
	public String getDocTransactionLinkDocId(String objName,String tranId,UserInfoBean userInfo) 
	{
		String docId="";
		try
		{
			DBAccessEJB dbAccess = new DBAccessEJB();
			docId = dbAccess.getDocTransactionLinkDocId(objName,tranId,userInfo);
			BaseLogger.log("3", userInfo, null, "DOC_CONTENTS_DTL : ["+ docId + "]"); 
			dbAccess = null;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception - getDocTransactionLinkDocId : [" + e.getMessage() + "]"); 
			
			e.printStackTrace();
		}	
		return docId;
	}
	/**
	 * Returns false both when the object has no attachment configuration and when the lookup
	 * throws.
	 */
	public boolean isAttachConfig(String objName,String transDB) 
	{
		boolean isAttachConfig=false;
		try
		{
			DBAccessEJB dbAccess = new DBAccessEJB();
			isAttachConfig = dbAccess.isAttachConfig(objName,transDB);
			dbAccess = null;
			BaseLogger.log("3", userInfo, null, "isAttachConfig : ["+ isAttachConfig + "]"); 
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception - isAttachConfig : [" + e.getMessage() + "]"); 
			
			e.printStackTrace();
		}	
		return isAttachConfig;
	}
	/**
	 * Fetches the attachment XML, then renders it with E12Attachments.xsl, writing into the temp
	 * directory under the application context. If the XSL lookup or the transform throws, the XML
	 * already fetched is returned unrendered; if the fetch itself throws, "" is returned.
	 */
	public String getObjAttachConfigDtl(String objName,String tranId,String editFlag) 
	{
		String xmlString="";
		try
		{
			DBAccessEJB dbAccess = new DBAccessEJB();
			xmlString = dbAccess.getObjAttachConfigDtl(objName,tranId,getUserInfo(),editFlag);
			String xslFileName = getXSLFileName("E12Attachments.xsl");
			E12GenericUtility genericUtility = new E12GenericUtility();
			xmlString = genericUtility.transformToString(xslFileName,xmlString,CommonConstants.APPLICATION_CONTEXT+File.separator+"temp","Output",".html");
			BaseLogger.log("9", userInfo, null, "xmlString : ["+ xmlString + "]"); 
			dbAccess = null;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception - getObjAttachConfigDtl : [" + e.getMessage() + "]"); 
			
			e.printStackTrace();
		}	
		return xmlString;
	}
	/**
	 * Resolves xslFileName inside the webitm/xsl folder, rooted at APPLICATION_CONTEXT or, when
	 * that is null, at the relative ../webapps/ibase path. The xsl folder is created when absent,
	 * but a missing file raises ITMException. Every exception is logged and rewrapped, so that one
	 * reaches the caller wrapped twice.
	 */
	private String getXSLFileName(String xslFileName ) throws ITMException
	{
		String retFileName = null;
		try
		{
			String defaultPath = null;
			if(CommonConstants.APPLICATION_CONTEXT != null)
				defaultPath = CommonConstants.APPLICATION_CONTEXT +"webitm"+File.separator;
			else
				defaultPath = ".."+File.separator+"webapps"+File.separator+"ibase"+File.separator +"webitm"+File.separator;

			File xslPath = new File( defaultPath + File.separator + "xsl");
			if(!xslPath.exists())
			{
				xslPath.mkdir();
			}
            BaseLogger.log("3", userInfo, null, " xslPath [" + xslPath + "] xslFileName [" + xslFileName + "]"); 
			File xslFile = new File(xslPath, xslFileName);
			if( ! xslFile.exists() )
			{
				throw new ITMException(new Exception(xslFileName + " Wizard XSL file Not Found"));
			}

			retFileName = xslFile.getAbsolutePath();
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception - getXSLFileName : [" + e.getMessage() + "]"); 
			
			throw new ITMException(e);
		}
		return retFileName;
	}
	/**
	 * A user level of "0" grants rights without a database call, a null userInfo yields false, and
	 * any other case defers to objRightsCheck. Unlike the other lookups, its exceptions propagate
	 * to the caller.
	 */
	public boolean getRightsInfo(String objName,UserInfoBean userInfo, String editFlag) throws ITMException 
	{
		boolean hasRights=false;
		if(userInfo !=null)
		{
			String userLevel = userInfo.getUserLevel();
			if("0".equalsIgnoreCase(userLevel)) return true;
			DBAccessEJB dbAccess = new DBAccessEJB();
			hasRights= dbAccess.objRightsCheck(objName,userInfo,editFlag);
		}
		return hasRights;
	}
	
}
