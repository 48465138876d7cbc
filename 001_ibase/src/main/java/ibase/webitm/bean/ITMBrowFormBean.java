/*
 * Builds the XML and XSL that a browse form needs, from settings set on the bean beforehand:
 * object name, page and object contexts, edit flag, request parameters and user. getXMLStr asks
 * ITMBrowFormEJB for the form XML. getXSLFileName derives a cache file name from those settings
 * and looks for it in a folder chosen by E12GenericUtility. It reuses that file when it exists,
 * and otherwise builds the XSL through I18NLabel and writes it there. Both overloads read the
 * bean's fields, so the setters must run before these calls.
 */
package ibase.webitm.bean;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.ITMBrowFormEJB;
import ibase.webitm.utility.I18NLabel;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import javax.naming.InitialContext;

import org.w3c.dom.Document;

public class ITMBrowFormBean implements Serializable 
{
	String objName;
	/**
	 * Default context "1"; the setters keep it when given null, the text "null" or an empty
	 * string.
	 */
	String pContext = "1";
	String objContext = "1";
	String editFlag = "V";
	String reqParamStr = "";
	String user_lang = "en";
	String user_country = "US";
	UserInfoBean userInfo = null;
	
	/**
	 * Sent as the "EDITOR" entry of the map that picks the XSL folder and the locale labels.
	 */
	private String editor = "WebEditor";

	public String getEditor() 
	{
		return editor;
	}
	
	public void setEditor(String editor) 
	{
		this.editor = editor;
	}

	public void setObjName(String Name) 
	{
		objName = Name;
	}

	public String getObjName() 
	{
		return objName;
	}

	public void setPContext(String pContext) 
	{
		// The text "null" is compared case-insensitively, so "NULL" or "Null" from a request also
		// leaves the default in place.
		if(pContext != null && !"null".equalsIgnoreCase(pContext) && pContext.length()>0) this.pContext = pContext;
	}

	public String getPContext() 
	{
		return pContext;
	}

	public void setObjContext(String objContext) 
	{
		if(objContext != null && !"null".equalsIgnoreCase(objContext) && objContext.length()>0) this.objContext = objContext;
	}

	public String getObjContext() 
	{
		return objContext;
	}

	public void setEditFlag(String editFlag) 
	{
		if(editFlag != null && !"null".equalsIgnoreCase(editFlag) && editFlag.length()>0) this.editFlag = editFlag;
	}

	public String getEditFlag() 
	{
		return editFlag;
	}

	public void setRequestParamStr(String reqParamStr) 
	{
		// Kept only for getXMLStr, which passes it to getBrowForm; rejected values leave the
		// previous value.
		if(reqParamStr != null && !"null".equalsIgnoreCase(reqParamStr) && reqParamStr.length() > 0) this.reqParamStr = reqParamStr;
	}
	
	public void setUserInfo(UserInfoBean userInfo)
	{
		this.userInfo = userInfo;
	}

	// The XSL file name must be a single name inside the XSL folder
	private static File resolveXslFile(String defaultPath, String fileName)
	{
		// File.getName keeps only the last path part, so any name with a separator fails the
		// match: "x/y.xsl" yields "y.xsl" and is rejected. A null name is rejected too, so the
		// result always lies directly in defaultPath.
		if(fileName == null || !new File(fileName).getName().equals(fileName))
		{
			throw new IllegalArgumentException("Invalid XSL file name :[" + fileName + "]");
		}
		return new File(defaultPath, fileName);
	}

	/**
	 * Gives the "webitm" folder under APPLICATION_CONTEXT when that is set, or else a relative
	 * path under "webapps/ibase".
	 */
	private String getDefaultPath()
	{
		String defaultPath = null;
		if(CommonConstants.APPLICATION_CONTEXT != null)
		{
			defaultPath = CommonConstants.APPLICATION_CONTEXT+"webitm"+File.separator;
		}
		else
		{
			defaultPath = ".."+File.separator+"webapps"+File.separator+"ibase"+File.separator+"webitm"+File.separator;
		}
		return defaultPath;
	}

	// Returns the name of the XSL file, generating and writing it first if it does not exist yet
	public String getXSLFileName(String transDB) throws ITMException
	{
		String retFileName = null;
		try
		{
			String defaultPath="";
			// Each setting is part of the cache key. For example objName "sorder" with the
			// defaults gives "sorder11_en_US_V.xsl", so a change to any field selects a different
			// file.
			String fileName = objName +pContext +objContext+"_"+user_lang+"_"+user_country+"_"+editFlag+".xsl";
			HashMap<String, String> propEditorInfoMap = new HashMap<>();
			// With no user the map holds only EDITOR, so the folder depends on the editor and
			// transDB alone.
			if(userInfo != null)
			{
				propEditorInfoMap.put("PROFILE_ID_RES", userInfo.getProfileIdRes());
				propEditorInfoMap.put("ENTERPRISE_ID_RES", userInfo.getEnterprise());
				propEditorInfoMap.put("USER_ID", userInfo.getLoginCode());
			}
			propEditorInfoMap.put("EDITOR", getEditor());
			defaultPath = (new E12GenericUtility()).getWebEditorXslPath(propEditorInfoMap, transDB);
			
			File xslFile = resolveXslFile(defaultPath,fileName);
		
			// An existing file is returned as it is, without a check that it matches current
			// labels; only a missing file causes a rebuild.
			if(xslFile.exists())
			{
				BaseLogger.log("3", userInfo, null, "XSL File Exists........");
				retFileName = xslFile.getName();				
			}
			else
			{
				BaseLogger.log("3", userInfo, null, "XSL File does not exist........");
				String xslString = getBrowFormXSLStr(transDB);
		
				// A result ending in ".xsl" is already a file name, otherwise it is XSL content to be written
				if(!xslString.endsWith(".xsl"))
				{
					// getBytes with no argument encodes in the platform default charset.
					byte[] buffer = xslString.getBytes();
					int bytes = buffer.length;
					FileOutputStream fos = new FileOutputStream(xslFile);
					fos.write(buffer,0,bytes);
					fos.flush();
					fos.close();
					fos = null; 
					retFileName = xslFile.getName();
				}
				else
				{
					// The name from the localizer is passed on unchanged and nothing is written.
					retFileName = xslString;
				}
			}
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException: ITMBrowFormBean: getXSLFileName :==>"+ itme);
			retFileName =null;
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception: ITMBrowFormBean :getXSLFileName :==>"+ e); 
			retFileName =null;
			e.printStackTrace();
			throw new ITMException(e);
		}
	    BaseLogger.log("2", userInfo, null, "Returning XSL File Name :[" + retFileName + "]"); 
		return retFileName;
	}
	
	public String getXMLStr() throws ITMException 
	{
		BaseLogger.log("2", userInfo, null, "Getting Brow Form XML String....");
		InitialContext ctx = null;
		String xmlString = null;

		try 
		{
			AppConnectParm appConnect= new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty());  
			ITMBrowFormEJB ITMBrowForm = new ITMBrowFormEJB();
			// The third argument joins objName, pContext and objContext, e.g. "sorder11", the same
			// prefix the XSL cache file name starts with.
			xmlString = ITMBrowForm.getBrowForm(objName,objContext,objName+pContext+objContext,reqParamStr, userInfo);
			ITMBrowForm = null;
		} 
		catch(ITMException itme) 
		{
			BaseLogger.log("0", userInfo, null, "ITMException :ITMBrowFormBean :getXmlStr :==>");
			throw itme;
		}
		catch(Exception e) 
		{
			BaseLogger.log("0", userInfo, null, "Exception :ITMBrowFormBean :getXmlStr :==>");
			e.printStackTrace();
			throw new ITMException(e);
		}
		BaseLogger.log("9", userInfo, null, "Returning XML String Length :[" + xmlString.length() + "]bytes");
		return xmlString;
	}

	private String getBrowFormXSLStr(String transDB) throws Exception
	{
		BaseLogger.log("2", userInfo, null, "Building XSL Str......");
		String xslString= null;
		try
		{
			// Fixed options for getXSL: tax not applicable, empty key flag, template 1 and empty
			// confirm column and value.
			HashMap paramMap = new HashMap();
			paramMap.put("IS_TAX_APPL",new Boolean(false));
			paramMap.put("KEY_FLAG",new String());
			paramMap.put("EDIT_TMPLT",new Integer(1));
			paramMap.put("CONFIRM_COL","");
			paramMap.put("CONFIRM_VAL","");

			I18NLabel localizer = new I18NLabel();
			Document metaDataDoc=null;
			HashMap<String, String> propEditorInfoMap = new HashMap<>();
			if(userInfo != null)
			{
				propEditorInfoMap.put("PROFILE_ID_RES", userInfo.getProfileIdRes());
				propEditorInfoMap.put("ENTERPRISE_ID_RES", userInfo.getEnterprise());
				// Unlike getXSLFileName, this trims the login code before it goes into the map.
				propEditorInfoMap.put("USER_ID", userInfo.getLoginCode().trim());
			}
			propEditorInfoMap.put("EDITOR", getEditor());
			// The labels for this object, context, language and edit flag are loaded first; the
			// returned document stays local, and getXSL is then called on the same localizer.
			metaDataDoc=localizer.setLocaleLabels(objName, objContext,user_lang,user_country,pContext,editFlag,propEditorInfoMap,userInfo);
			xslString = localizer.getXSL(editFlag,CommonConstants.APPLICATION_CONTEXT,paramMap,userInfo);
			StringBuffer xslStrinBuff = new StringBuffer(xslString);

			xslString = xslStrinBuff.toString();
		}
		catch(ITMException itme) 
		{
			BaseLogger.log("0", userInfo, null, "ITMException: ITMBrowFormBean :getBrowFormXSLStr:==>"+ itme);
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception: ITMBrowFormBean :getBrowFormXSLStr:==>"+ e); 
			e.printStackTrace();
			throw new ITMException(e);
		}
		BaseLogger.log("2", userInfo, null, "Returning XSL String Length :[" + xslString.length() + "]bytes");

		return xslString;
	}	

	/**
	 * Same steps as the transDB overload, but transDB comes from the parameter's getTransDB(), so
	 * the parameter must not be null. The parameter hides the field for the folder map, the
	 * logging and the build call, while getBrowFormXSLStr still fills its map from the field.
	 */
	public String getXSLFileName(UserInfoBean userInfo) throws ITMException
	{
		String retFileName = null;
		try
		{
			String defaultPath="";
			String fileName = objName +pContext +objContext+"_"+user_lang+"_"+user_country+"_"+editFlag+".xsl";
			HashMap<String, String> propEditorInfoMap = new HashMap<>();
			if(userInfo != null)
			{
				propEditorInfoMap.put("PROFILE_ID_RES", userInfo.getProfileIdRes());
				propEditorInfoMap.put("ENTERPRISE_ID_RES", userInfo.getEnterprise());
				propEditorInfoMap.put("USER_ID", userInfo.getLoginCode());
			}
			propEditorInfoMap.put("EDITOR", getEditor());
			defaultPath = (new E12GenericUtility()).getWebEditorXslPath(propEditorInfoMap, userInfo.getTransDB());

			File xslFile = resolveXslFile(defaultPath,fileName);

			if(xslFile.exists())
			{
				BaseLogger.log("3", userInfo, null, "XSL File Exists........");
				retFileName = xslFile.getName();
			}
			else
			{
				BaseLogger.log("3", userInfo, null, "XSL File does not exist........");
				// Calls the UserInfoBean overload, passing on this method's parameter rather than
				// the field.
				String xslString = getBrowFormXSLStr(userInfo);

				if(!xslString.endsWith(".xsl"))
				{
					byte[] buffer = xslString.getBytes();
					int bytes = buffer.length;
					FileOutputStream fos = new FileOutputStream(xslFile);
					fos.write(buffer,0,bytes);
					fos.flush();
					fos.close();
					fos = null;
					retFileName = xslFile.getName();
				}
				else
				{
					retFileName = xslString;
				}
			}
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException: ITMBrowFormBean: getXSLFileName :==>"+ itme);
			retFileName =null;
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception: ITMBrowFormBean :getXSLFileName :==>"+ e);
			retFileName =null;
			e.printStackTrace();
			throw new ITMException(e);
		}
		BaseLogger.log("2", userInfo, null, "Returning XSL File Name :[" + retFileName + "]");
		return retFileName;
	}
	/**
	 * Mixes two users: the editor map is filled from the field this.userInfo, while
	 * setLocaleLabels, getXSL and the logging use the parameter.
	 */
	private String getBrowFormXSLStr(UserInfoBean userInfo) throws Exception
	{
		BaseLogger.log("2", userInfo, null, "Building XSL Str......");
		String xslString= null;
		try
		{
			HashMap paramMap = new HashMap();
			paramMap.put("IS_TAX_APPL",new Boolean(false));
			paramMap.put("KEY_FLAG",new String());
			paramMap.put("EDIT_TMPLT",new Integer(1));
			paramMap.put("CONFIRM_COL","");
			paramMap.put("CONFIRM_VAL","");

			I18NLabel localizer = new I18NLabel();
			Document metaDataDoc=null;
			HashMap<String, String> propEditorInfoMap = new HashMap<>();
			if(this.userInfo != null)
			{
				propEditorInfoMap.put("PROFILE_ID_RES", this.userInfo.getProfileIdRes());
				propEditorInfoMap.put("ENTERPRISE_ID_RES", this.userInfo.getEnterprise());
				propEditorInfoMap.put("USER_ID", this.userInfo.getLoginCode().trim());
			}
			propEditorInfoMap.put("EDITOR", getEditor());
			metaDataDoc=localizer.setLocaleLabels(objName, objContext,user_lang,user_country,pContext,editFlag,propEditorInfoMap,userInfo);
			xslString = localizer.getXSL(editFlag,CommonConstants.APPLICATION_CONTEXT,paramMap,userInfo);
			StringBuffer xslStrinBuff = new StringBuffer(xslString);

			xslString = xslStrinBuff.toString();
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException: ITMBrowFormBean :getBrowFormXSLStr:==>"+ itme);
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception: ITMBrowFormBean :getBrowFormXSLStr:==>"+ e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		BaseLogger.log("2", userInfo, null, "Returning XSL String Length :[" + xslString.length() + "]bytes");

		return xslString;
	}
}
