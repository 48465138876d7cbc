/*
 * Serves audit-trail screens: it finds or builds the XSL stylesheet that renders an object,
 * fetches browse-list XML with recent change dates relabelled, and reads one stored change
 * record's XML from AUDIT_TRAIL. Callers fill the bean through its setters first, and the other
 * methods read those fields. XSL lookup tries a record-specific file, then a generic one. Only
 * when both are missing does it ask I18NLabel for the stylesheet and write it to the generic file,
 * so later calls find it on disk. getXSLFileName and getXMLStrDetail each have a form using the
 * stored UserInfoBean and a form taking one as an argument.
 */
package ibase.webitm.bean;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.ITMBrowFormEJB;
import ibase.webitm.utility.I18NLabel;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ITMAuditBean implements Serializable
{
	/**
	 * All four start as null; chgID, recObjName and refID become the bind values of the
	 * AUDIT_TRAIL query, and a non-blank recObjName also enables the record-specific XSL lookup.
	 */
	String objName, refID, chgID, recObjName;
	/**
	 * pContext "1" makes XSL generation use the browse-form builder and "2" the free-form one;
	 * pContext, objContext, editFlag, user_lang and user_country all become part of every XSL file
	 * name.
	 */
	String pContext = "1";
	String objContext = "1";
	String editFlag = "V";
	String reqParamStr = "";
	String user_lang = "en";
	String user_country = "US";
	UserInfoBean userInfo = null;

	public void setObjName(String objName)
	{
		// Unlike the other setters this one does no filtering, so null or "null" is stored as
		// given and then appears inside XSL file names.
		this.objName = objName;
	}

	public String getObjName()
	{
		return this.objName;
	}

	public void setPContext(String pContext)
	{
		// Shared setter rule: null, an empty string or the text "null" in any case is ignored, so
		// the earlier value, here the default "1", stays in place; an absent request parameter
		// that arrives as "null" leaves the default intact.
		if (pContext == null || "null".equalsIgnoreCase(pContext) || pContext.length() <= 0)
			return;
		this.pContext = pContext;
	}

	public String getPContext()
	{
		return this.pContext;
	}

	public void setObjContext(String objContext)
	{
		if (objContext == null || "null".equalsIgnoreCase(objContext) || objContext.length() <= 0)
			return;
		this.objContext = objContext;
	}

	public String getObjContext()
	{
		return this.objContext;
	}

	public void setEditFlag(String editFlag)
	{
		if (editFlag == null || "null".equalsIgnoreCase(editFlag) || editFlag.length() <= 0)
			return;
		this.editFlag = editFlag;
	}

	public String getEditFlag()
	{
		return this.editFlag;
	}

	public void setRequestParamStr(String reqParamStr)
	{
		if (reqParamStr == null || "null".equalsIgnoreCase(reqParamStr) || reqParamStr.length() <= 0)
			return;
		this.reqParamStr = reqParamStr;
	}

	public void setChgID(String chgID)
	{
		if (chgID == null || "null".equalsIgnoreCase(chgID) || chgID.length() <= 0)
			return;
		// Only a non-blank value replaces chgID, so a blank argument keeps whatever an earlier
		// call stored, possibly null.
		this.chgID = chgID;
	}

	public void setRecObjName(String recOBJName)
	{
		if (recOBJName == null || "null".equalsIgnoreCase(recOBJName)
				|| recOBJName.length() <= 0)
			return;
		this.recObjName = recOBJName;
	}

	public void setRefID(String refID)
	{
		if (refID == null || "null".equalsIgnoreCase(refID) || refID.length() <= 0)
			return;
		// refID stays null until a non-blank value arrives here, and getXMLStrDetail calls trim on
		// it, so this setter must run before that query.
		this.refID = refID;
	}

	/**
	 * Sets the user info object as a member variable.
	 * 
	 * @param userInfo
	 *            -User information available in UserInfoBean
	 */
	public void setUserInfo(UserInfoBean userInfo)
	{
		this.userInfo = userInfo;
	}

	/**
	 * Returns the webitm folder with a trailing separator, so callers can append "xsl" or a file
	 * name directly.
	 */
	public String getDefaultPath()
	{
		String defaultPath = null;

		if (CommonConstants.APPLICATION_CONTEXT != null)
			defaultPath = CommonConstants.APPLICATION_CONTEXT + "webitm"
					+ File.separator;
		else
		{
			// Without an application context the path is relative to the process working
			// directory, so the result depends on where the server was started.
			defaultPath = ".." + File.separator + "webapps" + File.separator + "ibase"
					+ File.separator + "webitm" + File.separator;
		}
		return defaultPath;
	}

	/**
	 * Resolves fileName inside the xsl folder and refuses any name whose canonical path leaves it.
	 * For example "../x.xsl" resolves to webitm/x.xsl and throws IOException. The separator
	 * appended to dirPath stops a sibling folder such as "xslold" from passing the prefix test.
	 */
	private File getXslFile(String defaultPath, String fileName) throws IOException
	{
		File xslDir = new File(defaultPath + "xsl");
		File xslFile = new File(xslDir, fileName);
		String dirPath = xslDir.getCanonicalPath() + File.separator;
		if (!xslFile.getCanonicalPath().startsWith(dirPath))
		{
			throw new IOException("Invalid XSL file name :[" + fileName + "]");
		}
		return xslFile;
	}

	/**
	 * Returns only the bare file name, never a path, and logs with the stored userInfo. A
	 * record-specific stylesheet wins if present. Otherwise the generic one is used, and it is
	 * generated and saved first if absent.
	 */
	public String getXSLFileName() throws ITMException
	{
		String retFileName = null;
		try
		{

			String defaultPath = this.getDefaultPath();
			BaseLogger.log("3", this.userInfo, null,
					"ITMAuditBean.getXSLFileName() recObjName : [" + recObjName + "]");
			// The record-specific lookup runs only when checkNull of recObjName is non-empty;
			// otherwise control goes straight to the generic name.
			if (!"".equals(E12GenericUtility.checkNull(recObjName)))
			{

				// With objName "emp", recObjName "rec", both contexts "1" and the defaults, this
				// gives "emp_rec11_en_US_V.xsl".
				String xslFileName = objName+"_"+recObjName+ pContext+ objContext +'_'+ this.user_lang +'_'+ this.user_country +'_'+ this.editFlag+ ".xsl";
				File tranxslFile = getXslFile(defaultPath, xslFileName);
				BaseLogger.log("3", this.userInfo, null,
				"Searching for transaction XSL File Abs Name :[" + defaultPath	+ "xsl/" + xslFileName + "]");
		
				
				if (tranxslFile.exists())
				{
					BaseLogger.log("3", this.userInfo, null, "XSL File Exists........");
					retFileName = tranxslFile.getName();
					// Returning here skips generation entirely; a missing record-specific file is
					// never created, and control falls through to the generic name.
					return retFileName; 
				}
		
			}
			// Same inputs without recObjName give "emp11_en_US_V.xsl"; this is also the file
			// written below when nothing exists.
			String fileName = objName + pContext + objContext + '_'
					+ this.user_lang + '_' + this.user_country + '_' + this.editFlag
					+ ".xsl";
			File xslFile = getXslFile(defaultPath, fileName);
			BaseLogger.log("3", this.userInfo, null,
					"Searching for XSL File Abs Name :[" + defaultPath + "xsl/"
							+ fileName + "]");
			if (xslFile.exists())
			{
				BaseLogger.log("3", this.userInfo, null, "XSL File Exists........");
				retFileName = xslFile.getName();
			}
			else
			{
				BaseLogger.log("3", this.userInfo, null,
						"XSL File does not exist........");
				String xslString = "";
				// The choice of builder rests on pContext alone; any value other than "1" or "2"
				// leaves xslString as the empty string.
				if (pContext.equals("1"))
				{
					xslString = getBrowFormXSLStr(this.userInfo);
					BaseLogger.log("3", this.userInfo, null,
							"XSL File for Brow........");
				}
				else if (pContext.equals("2"))
				{
					xslString = this.getFreeFormXSLStr(this.userInfo);
					BaseLogger.log("3", this.userInfo, null,
							"XSL File for Detail........");

				}
				// A result ending in ".xsl" is treated as the name of a ready stylesheet and
				// returned unchanged; anything else is stylesheet content to be saved.
				if (!xslString.endsWith(".xsl"))
				{
					byte[] buffer = xslString.getBytes();
					int bytes = buffer.length;
					// Creates or overwrites the generic file, so the next call finds it at the
					// exists check and skips I18NLabel; regenerated content appears only after the
					// file is deleted.
					FileOutputStream fos = new FileOutputStream(xslFile);
					fos.write(buffer, 0, bytes);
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
		catch (ITMException itme)
		{
			// ITMException is rethrown as is, while any other failure, including the IOException
			// from getXslFile, is logged and wrapped in a new ITMException.
			BaseLogger.log("0", this.userInfo, null,
					"ITMException: ITMAuditBean: getXSLFileName :==>" + itme);
			retFileName = null;
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", this.userInfo, null,
					"Exception: ITMAuditBean :getXSLFileName :==>" + e);
			retFileName = null;
			e.printStackTrace();
			throw new ITMException(e);
		}
		BaseLogger.log("2", this.userInfo, null,
				"Returning XSL File Name :[" + retFileName + "]");
		return retFileName;
	}

	/**
	 * Gets browse-form XML from ITMBrowFormEJB and, in each Detail1 row, rewrites a chg_date
	 * falling on today or yesterday as "TODAY" or "YESTERDAY".
	 */
	public String getXMLStrBrow() throws ITMException
	{
		BaseLogger.log("2", this.userInfo, null, "Getting Brow Form XML String....");

		InitialContext ctx = null;
		String xmlString = null;
		ITMBrowFormEJB ITMBrowForm;

		try
		{

			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty());
			ITMBrowForm = new ITMBrowFormEJB();

			// The third argument joins the name and both contexts with no separator, for example
			// "emp11" for objName "emp" with contexts "1" and "1".
			xmlString = ITMBrowForm.getBrowForm(this.objName, this.objContext,  this.objName
					+ pContext + objContext, this.reqParamStr, userInfo);
			
			E12GenericUtility genericUtility;
			genericUtility = new E12GenericUtility();
			Document dom = genericUtility.parseString(xmlString);
			// Both reference dates use the display date format so they can be compared as text
			// with the date part of chg_date.
			SimpleDateFormat formatter = new SimpleDateFormat(genericUtility.getDispDateFormat());
			java.util.Date date = new Date();
			String todaysDate = formatter.format(date);
			// 1000 * 60 * 60 * 24 is 86,400,000 ms, so this is exactly 24 hours before now and
			// fits easily in an int.
			java.util.Date oneDayBeforeDate = new Date(System.currentTimeMillis()- 1000 * 60 * 60 * 24);
			String yesterdayDate = formatter.format(oneDayBeforeDate);
			
			// When the XML has no Detail1 elements, the loop never runs and the EJB's string is
			// returned without parsing changes or reserialisation.
			NodeList parentNodeList = dom.getElementsByTagName("Detail1");
			if (parentNodeList != null && parentNodeList.getLength() > 0)
			{
				for (int i = 0; i < parentNodeList.getLength(); i++)
				{
					Node currDetailNode = parentNodeList.item(i);
					Node appendNode = null;
					if (currDetailNode != null
							&& currDetailNode.getNodeType() == Node.ELEMENT_NODE)
					{
						NodeList subChildList = currDetailNode.getChildNodes();
						int totalDetailNodes = subChildList.getLength();
						if (totalDetailNodes > 0)
						{
							
							for(int j = 0;j<totalDetailNodes;j++)
							{
								appendNode = subChildList.item(j);
								if (appendNode != null
										&& appendNode.getNodeType() == Node.ELEMENT_NODE)
								{
									 
									String currNodeName = appendNode.getNodeName();
									if(currNodeName.equalsIgnoreCase("chg_date"))
									{
										// Only the first child's value is read, which means
										// chg_date's text must be its first child for a match.
										if(appendNode.getFirstChild()!=null && appendNode.getFirstChild().getNodeValue() != null)	
										{
											String currentDateValue = appendNode.getFirstChild().getNodeValue();
											// Only the text before the first space is compared, so
											// a value of the form "<date> <time>" matches on the
											// date. On a match the whole value, time included, is
											// replaced by the label.
											String[] dateString= currentDateValue.split(" ");			
											if(dateString[0].equalsIgnoreCase(todaysDate))
											{							
												appendNode.getFirstChild().setNodeValue("TODAY");	
												// Scanning of this Detail1 stops after the first
												// chg_date that has a value, whether it matched
												// today, matched yesterday or matched neither.
												break;
											}
											else if(dateString[0].equals(yesterdayDate))
											{
												appendNode.getFirstChild().setNodeValue("YESTERDAY");								
											}
											break;
										}
									}
									
								 }
					
							}
						
						}
					}
					// The DOM is serialised again after every Detail1 element, and the last pass
					// produces the returned string containing all rewrites.
					xmlString = genericUtility.serializeDom(dom); // conversion of dom to xml string
					BaseLogger
						.log("2",
								this.userInfo,
								null,
								"inside getXMLStrBrow...........269[[[[[[\n\n\n"
										+ genericUtility.serializeDom(dom)
										+ "]]]]]\n\n\n\n");
				}
					
			}
		}
			
		catch (ITMException itme)
		{
			BaseLogger.log("0", this.userInfo, null, "ITMException :ITMAuditBean :getXmlStr :==>");
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", this.userInfo, null, "Exception :ITMAuditBean :getXmlStr :==>");
			e.printStackTrace();
			throw new ITMException(e);

		}
		ITMBrowForm = null;
		BaseLogger.log("2", this.userInfo, null,
				"Returning XML String Length :[" + xmlString.length() + "]bytes");
		return xmlString;
	}

	/**
	 * Reads CHG_XML for one change using chgID, recObjName and the trimmed refID as strings.
	 * OBJ_NAME is bound to recObjName, not objName. A null refID makes trim throw, and the generic
	 * catch wraps that in ITMException.
	 */
	public String getXMLStrDetail() throws ITMException
	{
		BaseLogger.log("2", this.userInfo, null, "Getting Free Form XML String....");

		InitialContext ctx = null;
		String xmlString = null;

		try
		{
			DBAccessEJB dbAccess = new DBAccessEJB();
			String query = "SELECT CHG_XML FROM AUDIT_TRAIL WHERE CHG_ID = ? AND OBJ_NAME=? AND REF_ID=?";
			ArrayList bindVarValues = new ArrayList();
			ArrayList bindVarTypes = new ArrayList();
			bindVarValues.add(this.chgID);
			bindVarValues.add(this.recObjName);
			bindVarValues.add(this.refID.trim());
			BaseLogger.log("3", this.userInfo, null, "query " + query);
			BaseLogger.log("3", this.userInfo, null, "this.chgID [" + this.chgID + "]");
			BaseLogger.log("3", this.userInfo, null, "this.recObjName ["
					+ this.recObjName + "]");
			BaseLogger.log("3", this.userInfo, null, "this.refID [" + this.refID + "]");
			bindVarTypes.add("String");
			bindVarTypes.add("String");
			bindVarTypes.add("String");
			// The three bind values and the three "String" types pair up by position, so the two
			// lists must stay the same length and in the order of the placeholders.
			xmlString = dbAccess.getBlob(query, bindVarValues, bindVarTypes,
					this.userInfo);

			dbAccess = null;
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0", this.userInfo, null, "ITMException :ITMAuditBean :getXmlStr :==>");
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", this.userInfo, null, "Exception :ITMAuditBean :getXmlStr :==>");
			e.printStackTrace();
			throw new ITMException(e);

		}
		BaseLogger.log("2", this.userInfo, null,
				"Returning XML String Length :[" + xmlString.length() + "]bytes");
		return xmlString;
	}

	/**
	 * Builds free-form stylesheet text from the bean's fields, logging and resolving the profile
	 * through the stored userInfo; a null userInfo fails at getProfileIdRes and is wrapped in
	 * ITMException.
	 */
	private String getFreeFormXSLStr() throws Exception
	{
		BaseLogger.log("2", this.userInfo, null, "Building XSL Str......");
		String xslString = null;

		try
		{
			HashMap paramMap = new HashMap();
			// The same fixed parameter map is passed to getXSL by every builder in this class;
			// changing it changes all generated stylesheets.
			paramMap.put("IS_TAX_APPL", new Boolean(false));
			paramMap.put("KEY_FLAG", new String());
			paramMap.put("EDIT_TMPLT", new Integer(1));
			paramMap.put("CONFIRM_COL", "");
			paramMap.put("CONFIRM_VAL", "");

			I18NLabel localizer = new I18NLabel();
			// getXSL below is given no object name or context, so the object it renders comes from
			// this setLocaleLabels call on the same localizer; the two calls must stay on one
			// instance and in this order.
			localizer.setLocaleLabels(this.objName, this.objContext,
					this.user_lang, this.user_country, this.pContext, this.editFlag,
					this.userInfo.getProfileIdRes());
			xslString = localizer.getXSL(this.editFlag,
					CommonConstants.APPLICATION_CONTEXT, paramMap, this.userInfo);
			// Copying through a StringBuffer and back yields an equal string, so xslString is what
			// getXSL returned.
			StringBuffer xslStrinBuff = new StringBuffer(xslString);
			xslString = xslStrinBuff.toString();
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0", this.userInfo, null, "ITMException: ITMAuditBean: getFreeFormXSLStr:==>"
					+ itme);
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", this.userInfo, null, "Exception: ITMAuditBean: getFreeFormXSLStr:==>" + e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		BaseLogger.log("2", this.userInfo, null,
				"Returning XSL String Length :[" + xslString.length() + "]bytes");
		return xslString;
	}

	/**
	 * Passes the same arguments as the free-form builder; the browse or free-form choice reaches
	 * I18NLabel only through this.pContext, while the caller picks between the two builders.
	 */
	private String getBrowFormXSLStr() throws Exception
	{
		BaseLogger.log("2", this.userInfo, null, "Building XSL Str......");
		String xslString = null;
		try
		{
			HashMap paramMap = new HashMap();
			paramMap.put("IS_TAX_APPL", new Boolean(false));
			paramMap.put("KEY_FLAG", new String());
			paramMap.put("EDIT_TMPLT", new Integer(1));
			paramMap.put("CONFIRM_COL", "");
			paramMap.put("CONFIRM_VAL", "");
			I18NLabel localizer = new I18NLabel();
			Document metaDataDoc = null;

			metaDataDoc = localizer.setLocaleLabels(this.objName, this.objContext,
					this.user_lang, this.user_country, this.pContext, this.editFlag,
					this.userInfo.getProfileIdRes());
			xslString = localizer.getXSL(this.editFlag,
					CommonConstants.APPLICATION_CONTEXT, paramMap, this.userInfo);
			StringBuffer xslStrinBuff = new StringBuffer(xslString);
			xslString = xslStrinBuff.toString();
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0", this.userInfo, null, "ITMException: ITMAuditBean :getBrowFormXSLStr:==>"
					+ itme);
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("", this.userInfo, null, "Exception: ITMAuditBean :getBrowFormXSLStr:==>" + e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		BaseLogger.log("2", this.userInfo, null,
				"Returning XSL String Length :[" + xslString.length() + "]bytes");
		return xslString;
	}

	/**
	 * Gets the xsl file name.
	 * 
	 * @param userInfo
	 *            - UserInfoBean object to retrieve the user information
	 * @return The XSL file name into String
	 */
	public String getXSLFileName(UserInfoBean userInfo) throws ITMException
	{
		// Same lookup, naming and generation steps as the no-argument form, but logging and XSL
		// generation use the userInfo argument; the stored userInfo field is neither read nor
		// changed.
		String retFileName = null;
		try
		{

			String defaultPath = this.getDefaultPath();
			BaseLogger.log("3", userInfo, null,
					"ITMAuditBean.getXSLFileName() recObjName : [" + recObjName + "]");
			if (!"".equals(E12GenericUtility.checkNull(recObjName)))
			{
				String xslFileName = objName+"_"+recObjName + pContext
				+ objContext  +'_'+ this.user_lang +'_'+ this.user_country +'_'+  this.editFlag + ".xsl";
				File tranxslFile = getXslFile(defaultPath, xslFileName);
				BaseLogger.log("3", userInfo, null,
						"Searching for transaction XSL File Abs Name :[" + defaultPath	+ "xsl/" + xslFileName + "]");
				
				
				if (tranxslFile.exists())
				{
					BaseLogger.log("3", userInfo, null, "XSL File Exists........");
					retFileName = tranxslFile.getName();
					return retFileName;
				}
			}
			
			
			String fileName = objName + pContext + objContext + '_'
					+ this.user_lang + '_' + this.user_country + '_' + this.editFlag
					+ ".xsl";
			File xslFile = getXslFile(defaultPath, fileName);
			BaseLogger.log("3", userInfo, null,
					"Searching for XSL File Abs Name :[" + defaultPath + "xsl/"
							+ fileName + "]");
			if (xslFile.exists())
			{
				BaseLogger.log("3", userInfo, null, "XSL File Exists........");
				retFileName = xslFile.getName();
			}
			else
			{
				BaseLogger.log("3", userInfo, null,
						"XSL File does not exist........");
				String xslString = "";
				if (pContext.equals("1"))
				{
					// The argument userInfo is passed on, so the generated stylesheet resolves the
					// profile of the caller's user rather than the bean's stored one.
					xslString = getBrowFormXSLStr(userInfo);
					BaseLogger.log("3", userInfo, null,
							"XSL File for Brow........");
				}
				else if (pContext.equals("2"))
				{
					xslString = this.getFreeFormXSLStr(userInfo);
					BaseLogger.log("3", userInfo, null,
							"XSL File for Detail........");

				}
				if (!xslString.endsWith(".xsl"))
				{
					byte[] buffer = xslString.getBytes();
					int bytes = buffer.length;
					FileOutputStream fos = new FileOutputStream(xslFile);
					fos.write(buffer, 0, bytes);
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
		catch (ITMException itme)
		{
			BaseLogger.log("0", userInfo, null,
					"ITMException: ITMAuditBean: getXSLFileName :==>" + itme);
			retFileName = null;
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null,
					"Exception: ITMAuditBean :getXSLFileName :==>" + e);
			retFileName = null;
			e.printStackTrace();
			throw new ITMException(e);
		}
		BaseLogger.log("2", userInfo, null,
				"Returning XSL File Name :[" + retFileName + "]");
		return retFileName;
	}

	

	/**
	 * Gets the XML string.
	 * 
	 * @param userInfo
	 *            - UserInfoBean object to retrieve the user information
	 * @return XML String
	 * @throws ITMException
	 *             - Exception
	 */
	public String getXMLStrDetail(UserInfoBean userInfo) throws ITMException
	{
		BaseLogger.log("2", userInfo, null, "Getting Free Form XML String....");

		InitialContext ctx = null;
		String xmlString = null;

		try
		{
			// Same query and bind order as the no-argument form, with the argument userInfo used
			// for logging and passed to getBlob for the database call.
			DBAccessEJB dbAccess = new DBAccessEJB();
			String query = "SELECT CHG_XML FROM AUDIT_TRAIL WHERE CHG_ID = ? AND OBJ_NAME=? AND REF_ID=?";
			ArrayList bindVarValues = new ArrayList();
			ArrayList bindVarTypes = new ArrayList();
			bindVarValues.add(this.chgID);
			bindVarValues.add(this.recObjName);
			bindVarValues.add(this.refID.trim());
			BaseLogger.log("3", userInfo, null, "query " + query);
			BaseLogger.log("3", userInfo, null, "this.chgID [" + this.chgID + "]");
			BaseLogger.log("3", userInfo, null, "this.recObjName ["+ this.recObjName + "]");
			BaseLogger.log("3", userInfo, null, "this.refID [" + this.refID + "]");
			bindVarTypes.add("String");
			bindVarTypes.add("String");
			bindVarTypes.add("String");
			xmlString = dbAccess.getBlob(query, bindVarValues, bindVarTypes, userInfo);

			dbAccess = null;
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException :ITMAuditBean :getXmlStr :==>");
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :ITMAuditBean :getXmlStr :==>");
			e.printStackTrace();
			throw new ITMException(e);
		}
		BaseLogger.log("2", userInfo, null,"Returning XML String Length :[" + xmlString.length() + "]bytes");
		return xmlString;
	}

	/**
	 * Gets the Free form XSL file in string format. 
	 * 
	 * @param userInfo
	 *            - UserInfoBean object to retrieve the user information
	 *            available in UserInfoBean
	 * @return Free form XSL string file
	 * @throws ITMException
	 *             - Exception
	 */
	private String getFreeFormXSLStr(UserInfoBean userInfo) throws Exception
	{
		BaseLogger.log("2", userInfo, null, "Building XSL Str......");
		String xslString = null;

		try
		{
			HashMap paramMap = new HashMap();
			paramMap.put("IS_TAX_APPL", new Boolean(false));
			paramMap.put("KEY_FLAG", new String());
			paramMap.put("EDIT_TMPLT", new Integer(1));
			paramMap.put("CONFIRM_COL", "");
			paramMap.put("CONFIRM_VAL", "");

			I18NLabel localizer = new I18NLabel();
			// The profile given to the localizer comes from the argument, so a null argument fails
			// here and is wrapped in ITMException.
			localizer.setLocaleLabels(this.objName, this.objContext,
					this.user_lang, this.user_country, this.pContext, this.editFlag,
					userInfo.getProfileIdRes());
			xslString = localizer.getXSL(this.editFlag,CommonConstants.APPLICATION_CONTEXT, paramMap, userInfo);
			
			StringBuffer xslStrinBuff = new StringBuffer(xslString);
			
			xslString = xslStrinBuff.toString();
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException: ITMAuditBean: getFreeFormXSLStr:==>" + itme);
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception: ITMAuditBean: getFreeFormXSLStr:==>" + e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		BaseLogger.log("2", userInfo, null,	"Returning XSL String Length :[" + xslString.length() + "]bytes");
		return xslString;
	}
	/**
	 * Gets the brow form xsl file in string format.
	 * 
	 * @param userInfo
	 *            - UserInfoBean object to retrieve the user information
	 *            available in UserInfoBean
	 * @return the brow form xsl string file
	 * @throws ITMException
	 *             - Exception
	 */
	private String getBrowFormXSLStr(UserInfoBean userInfo) throws Exception
	{
		BaseLogger.log("2", userInfo, null, "Building XSL Str......");
		String xslString = null;
		try
		{
			HashMap paramMap = new HashMap();
			paramMap.put("IS_TAX_APPL", new Boolean(false));
			paramMap.put("KEY_FLAG", new String());
			paramMap.put("EDIT_TMPLT", new Integer(1));
			paramMap.put("CONFIRM_COL", "");
			paramMap.put("CONFIRM_VAL", "");
			I18NLabel localizer = new I18NLabel();
			Document metaDataDoc = null;

			// Mirrors the stored-userInfo browse builder, but the profile and the user passed to
			// getXSL both come from the argument, keeping generation consistent with the caller of
			// getXSLFileName(UserInfoBean).
			metaDataDoc = localizer.setLocaleLabels(this.objName, this.objContext,
					this.user_lang, this.user_country, this.pContext, this.editFlag,
					userInfo.getProfileIdRes());
			xslString = localizer.getXSL(this.editFlag,CommonConstants.APPLICATION_CONTEXT, paramMap, userInfo);
			
			StringBuffer xslStrinBuff = new StringBuffer(xslString);
			
			xslString = xslStrinBuff.toString();
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException: ITMAuditBean :getBrowFormXSLStr:==>" + itme);
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception: ITMAuditBean :getBrowFormXSLStr:==>" + e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		BaseLogger.log("2", userInfo, null, "Returning XSL String Length :[" + xslString.length() + "]bytes");
		return xslString;
	}
}
