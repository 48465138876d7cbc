/*
 * Holds the header of a transaction view and renders it as HTML. getHTMLData resolves an XSL file,
 * fetches browse XML from MasterDataEJB filtered through an ITMFilterModel, and transforms one
 * with the other. The XSL is cached on disk under a name built from the object, language and
 * country, and is generated through XSLBuilderEJB when that file is absent. Callers must set
 * userInfo before setObjName, since setObjName builds the filter model from both and getXMLData
 * reads that model. getDisplayMsg separately looks up a per-object message in a locale-specific
 * CustomMessage properties file.
 */
package ibase.webitm.bean;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.MasterDataEJB;
import ibase.webitm.ejb.XSLBuilderEJB;
import ibase.webitm.utility.ITMException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import javax.naming.InitialContext;

public class ITMTransactionHeaderModel extends ITMTransactionModel implements Serializable 
{
	/**
	 * Shared by setObjName, getXMLData and getXSLFileName. While it is null, setObjName throws and
	 * getXMLData returns a message string instead of XML.
	 */
	private UserInfoBean userInfo = null;
	
	private String objName = "";
	private String titleName = "";	
	private ArrayList pkNamesList = null;
	private ArrayList pkTypesList = null;
	private ArrayList pkValuesList = null;
	private int viewOpt = 0;
	private ITMFilterModel itmFilterModel = null;
	/**
	 * Language and country default to en and US and feed both the cached XSL file name and the XSL
	 * builder.
	 */
	private String userLang = "en";
	private String userCountry = "US";
	private String editor = "WebEditor";

	public String getEditor() {
		return editor;
	}
	public void setEditor(String editor) {
		this.editor = editor;
	}

	public ITMTransactionHeaderModel()
	{
		this(null, null);
	}
	public ITMTransactionHeaderModel(String objName)
	{
		this(objName, null);
	}
	/**
	 * xmlString is ignored; the other two constructors funnel here.
	 */
	public ITMTransactionHeaderModel(String objName,String xmlString)
	{
		this.objName = objName;
	}
	public void setUserInfo(UserInfoBean userInfo)
	{
		this.userInfo = userInfo;
	}
	public UserInfoBean getUserInfo()
	{
		return userInfo;
	}
	/**
	 * objName is stored before the session check, so it stays changed even when this throws. An
	 * ITMException from building the filter model passes through unchanged, while any other
	 * exception, including the missing-session one, is wrapped.
	 */
	public void setObjName(String objName) throws ITMException
	{
		try
		{	
			this.objName = objName;			
			if (this.userInfo == null)
				throw new Exception("Invalid Session");
			itmFilterModel = new ITMFilterModel(objName,userInfo);
		}
		catch(ITMException itme)
		{
			throw itme;
		}
		catch(Exception e)
		{
			throw new ITMException(e);
		}
	}
	
	public String getObjName()
	{
		return this.objName;
	}
	public void setTitleName(String titleName)
	{
		this.titleName = titleName;
	}
	public String getTitleName()
	{
		return this.titleName;
	}
	public int getViewOpt()
	{
		return this.viewOpt;
	}
	public ITMFilterModel getITMFilterModel()
	{
		return this.itmFilterModel;
	}
	public void setUserLang(String userLang)
	{
		this.userLang = userLang;
	}
	public String getUserLang()
	{
		return this.userLang;
	}
	public void setUserCountry(String userCountry)
	{
		this.userCountry = userCountry;
	}
	public String getUserCountry()
	{
		return this.userCountry;
	}
	/**
	 * The XSL is resolved before the data is fetched, so a missing XSL may be generated even when
	 * no rows come back. Empty or null XML skips the transform and returns "".
	 */
	public String getHTMLData() throws ITMException
	{
		String retHTMLStr = "";
		try
		{
			String xslFileName = getXSLFileName();
			String xmlData = getXMLData();
			if (xmlData != null && xmlData.length() > 0)
			{
				String targetDir = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";
				retHTMLStr = new E12GenericUtility().transformToString(xslFileName,xmlData,targetDir,"Output",".html");
			}
		}
		catch(ITMException itme)
		{
			throw itme;
		}
		catch(Exception e)
		{
			throw new ITMException(e);
		}
		return retHTMLStr;
	}
	/**
	 * Returns null when formal filters exist but have no values, and returns the
	 * userInfoNotInSession message text, not XML, when no user is set.
	 */
	public String getXMLData() throws ITMException
	{
		String retXMLStr = null;
		try
		{
			
			if (userInfo != null )
			{
				InitialContext ctx = new InitialContext(new AppConnectParm().getProperty());
				MasterDataEJB masterDataEJB = new MasterDataEJB();
				String formalFilterNames = itmFilterModel.getFormalFilterNamesString();
				String formalFilterValues = itmFilterModel.getFormalFilterValuesString();
				String formalFilterTypes = itmFilterModel.getFormalFilterTypesString();
				// Fetch data only when no formal filters exist or their values are supplied
				if (formalFilterNames == null || formalFilterNames.length() == 0
						|| (formalFilterValues != null && formalFilterValues.length() > 0))
				{
					retXMLStr = masterDataEJB.getXMLFromDBForBrow(objName, "1", "1", formalFilterValues, formalFilterTypes, itmFilterModel.getUserFilterValuesString(), userInfo, true); //$NON-NLS-1$ //$NON-NLS-2$
				}
				masterDataEJB = null;
			}
			else
			{
				retXMLStr = Messages.getString("ITMTransactionHeaderModel_userInfoNotInSession"); //$NON-NLS-1$
			}
		}
		catch(ITMException itme)
		{
			throw itme;
		}
		catch(Exception e)
		{
			throw new ITMException(e);
		}
		return retXMLStr;
	}
	
	/**
	 * Looks for <objName>11_<lang>_<country>_V.xsl in the web-editor XSL folder chosen from
	 * profile, enterprise, user and editor type; for objName sorder with en and US that is
	 * sorder11_en_US_V.xsl. A found file is returned directly. Otherwise the builder produces
	 * either a path or the XSL text itself.
	 */
	public String getXSLFileName() throws ITMException
	{
		String retFileName = null;
		try
		{
			String defaultPath = null;
			// String.valueOf keeps a null objName from throwing, turning it into the text null.
			StringBuffer fileName = new StringBuffer(String.valueOf(objName));
			fileName.append("11").append("_").append(this.userLang).append("_").append(this.userCountry).append("_").append("V.xsl"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			HashMap<String, String> propEditorInfoMap = new HashMap<String, String>();
			if(userInfo != null)
			{
				propEditorInfoMap.put("PROFILE_ID_RES",userInfo.getProfileIdRes()); //$NON-NLS-1$
				propEditorInfoMap.put("ENTERPRISE_ID_RES",userInfo.getEnterprise());//Enterprise Id //$NON-NLS-1$
				propEditorInfoMap.put("USER_ID",userInfo.getLoginCode());//Login Code //$NON-NLS-1$
			}
			propEditorInfoMap.put("EDITOR",this.getEditor());//Editor Type //$NON-NLS-1$

			defaultPath = new E12GenericUtility().getWebEditorXslPath(propEditorInfoMap,userInfo.getTransDB());

			File xslFile = new File(defaultPath,fileName.toString());
			if(xslFile.exists())
			{
				retFileName = xslFile.getAbsolutePath();
			}
			else
			{
				AppConnectParm appConnect = new AppConnectParm();
				Properties p = appConnect.getProperty();
				InitialContext ctx = new InitialContext(p);
				XSLBuilderEJB xslBuilderEJB = new XSLBuilderEJB();
				
				String xslString = ""; //$NON-NLS-1$

				String transDB = ""; //$NON-NLS-1$
				String profileId = ""; //$NON-NLS-1$
				String profileIdRes = ""; //$NON-NLS-1$
				

				if(userInfo != null)
				{
					transDB = userInfo.getTransDB();
					profileId = userInfo.getProfileId();
					profileIdRes = userInfo.getProfileIdRes();
				}
				// Joins profileIdRes and the editor type with ~~SEP~~, for example
				// RES1~~SEP~~WebEditor; only the transDB overload below uses it.
				String propertyEditorDtl = profileIdRes + "~~SEP~~" + getEditor(); //$NON-NLS-1$

				
				// A usable transDB selects the overload taking the joined string. An empty
				// transDB, or one equal to "null", selects the overload taking the map.
				if(transDB != null && !"null".equalsIgnoreCase(transDB) && transDB.trim().length() > 0) //$NON-NLS-1$
				{					
					xslString = xslBuilderEJB.buildXSLString(objName,"1",userLang,userCountry,"1","V",CommonConstants.APPLICATION_CONTEXT,propertyEditorDtl,userInfo);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$				
				}
				else
				{					
					xslString = xslBuilderEJB.buildXSLString(objName,"1",userLang,userCountry,"1","V",CommonConstants.APPLICATION_CONTEXT,propEditorInfoMap,userInfo);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$				
				}
				
				// A result ending in .xsl is taken as a path and returned as is. Anything else is
				// XSL text, written to the cached file name so the next call finds it on disk.
				if(!xslString.endsWith(".xsl")) //$NON-NLS-1$
				{
					//xslString is actual content of xsl then must write given xsl in file and return absolute file path of xsl.
					
					byte[] buffer = xslString.getBytes();
					// getBytes uses the platform default charset, so the written file's encoding
					// follows the JVM setting.
					int bytes = buffer.length;				
					FileOutputStream fos = new FileOutputStream(xslFile);
					fos.write(buffer, 0, bytes);
					fos.flush();
					fos.close();
					fos = null;
					retFileName = xslFile.getAbsolutePath();
				}
				else
				{
					retFileName = xslString;
				}
				xslBuilderEJB =null;
			}
		}
		catch(Exception e)
		{
			throw new ITMException(e);
		}
		return retFileName;
	}

	/**
	 * Reads CustomMessage_<locale>.properties under the setting folder, with the locale built from
	 * the language alone, so en gives CustomMessage_en.properties. Falls back to the noDataFound
	 * message when the file or the key is absent. Returns null if an exception occurs before the
	 * file check.
	 */
	public String getDisplayMsg(String language,String objName)
	{
		String message=null;
		String currentLine = null;
		try
		{
			Locale curLocale = new Locale(language);
			
			String msgFileURL	= CommonConstants.APPLICATION_CONTEXT + File.separator+"setting"+File.separator+"CustomMessage"+ "_" + curLocale + ".properties";   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$			

			File msgFile = new File(msgFileURL);
			if (msgFile.exists())
			{
			    message = Messages.getString("ITMTransactionHeaderModel_noDataFound"); //$NON-NLS-1$
				BufferedReader inputFile = new BufferedReader(new FileReader(msgFile));
				boolean isObjName = false;

				// Each line's key is the text before its first =, trimmed and compared to objName
				// ignoring case. The value after it is kept untrimmed, so the line SALES = Hello
				// matched by sales yields " Hello". The first match ends the scan.
				while ((currentLine = inputFile.readLine()) != null)
				{
					int separatorIndex = currentLine.indexOf("=");//$NON-NLS-1$
					// Lines without a key/value separator cannot hold a message
					if (separatorIndex < 0)
					{
						continue;
					}
					String vName = currentLine.substring(0, separatorIndex);
						
					if (objName.trim().equalsIgnoreCase(vName.trim()))
					{
						message = currentLine.substring(currentLine.indexOf("=") + 1,currentLine.length());	 //$NON-NLS-1$
					    isObjName = true;				  
						break;
					}
					else if(! isObjName)
					{
						
						message = Messages.getString("ITMTransactionHeaderModel_noDataFound"); //$NON-NLS-1$
					}
				}
				inputFile.close();
			}
			else
			{
				BaseLogger.log("3", userInfo, null, "Message file " + msgFileURL + " Does not exist"); //$NON-NLS-1$	
				
			    message = Messages.getString("ITMTransactionHeaderModel_noDataFound"); //$NON-NLS-1$
			}
			
		}
		catch(Exception expMsg)
		{
			BaseLogger.log("0", userInfo, null, " ITMTransactionHeaderModel :: getDisplayMsg ::=> "); //$NON-NLS-1$				
            
			expMsg.printStackTrace();
		}
		BaseLogger.log("2", userInfo, null, " ITMTransactionHeaderModel :: getDisplayMsg ::=> message ["+message+"]"); //$NON-NLS-1$				
      
			
		return message;
	}
	public String toString()
	{
		return null;
	}
}
