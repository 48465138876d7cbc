/*
 * Holds one screen's state (object name, page and object contexts, edit flag, argument fields,
 * queries) and forwards it to a stateful remote EJB looked up through JNDI, which then supplies
 * XML data and XSL stylesheets. The constructor builds the InitialContext and looks up the remote,
 * but it only logs failures, so masterRem can remain null; later calls then fail and surface as
 * ITMException. The argument-field and advanced-query setters cache their value and call the
 * remote only when it changes. getXSL stores the contexts and then resolves a cached XSL file,
 * asking the remote to generate and write it when absent. getXML reads the stored pageContext to
 * choose browse or detail data.
 */
package ibase.webitm.bean;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.MasterStatefulRemote;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.FileOutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.naming.InitialContext;

public class MasterBean 
{
	/**
	 * Remote stateful reference assigned by setMasterBean; most methods below call through it, so
	 * it must be non-null before they run.
	 */
	public MasterStatefulRemote masterRem;
	protected InitialContext initialContext = null;
	protected UserInfoBean userInfo = null;
	protected String advQuery = null;
	protected String argId = null;
	/**
	 * These defaults feed the XSL file name, and pageContext "1" makes getXML fetch browse data
	 * until another page context is set.
	 */
	protected String objName = "NA";
	protected String objContext = "0";
	protected String editFlag = "V";
	protected String pageContext = "1";
	protected String argFieldNames = null;
	protected String argFieldTypes = null;
	protected String argFieldValues = null;
	protected String actionXmlStr = null;
	protected ArrayList contextTitlesList = null;
	protected ArrayList actionTitlesList = null;
	protected ArrayList actionServiceCodeList = null;
	/**
	 * Only read in this class; they put the locale into generated file names, giving "_en_US_"
	 * with these defaults.
	 */
	protected String user_lang = "en";
	protected String user_country = "US";
	/**
	 * Sent under the EDITOR key when resolving the XSL directory, and passed to the remote before
	 * it generates XSL.
	 */
	private String editor = "WebEditor";

	/**
	 * @return the editor
	 */
	public String getEditor() {
		return editor;
	}
	/**
	 * @param editor the editor to set
	 */
	public void setEditor(String editor) {
		this.editor = editor;
	}
	/**
	 * userInfo is still null here, so these log calls carry no user. The context must exist before
	 * the lookup, hence the order. Both exceptions are swallowed, leaving a half-built bean rather
	 * than a failed construction.
	 */
	public MasterBean()
	{
		try
		{
			BaseLogger.log("3",userInfo,null,"Calling set MasterBean");
			setInitialContext();
			setMasterBean();
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0",userInfo,null,"ITMException: MasterBean: setMasterBean: ==>\n"+itme);
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception: MasterBean: setMasterBean: ==>\n"+e);
		}
	}
	/**
	 * Connection properties come from AppConnectParm; any non-ITMException failure is wrapped so
	 * callers see a single exception type.
	 */
	private void setInitialContext() throws ITMException
	{
		try
		{
			AppConnectParm appConnect = new AppConnectParm();
			initialContext = new InitialContext(appConnect.getProperty());
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0",userInfo,null,"ITMException :MasterBean :setInitialContext :");
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception :MasterBean :setInitialContext :");
			throw new ITMException(e);
		}
	}
	
	/**
	 * Public, so a caller can repeat the lookup after the constructor failed. A null
	 * initialContext or a wrong remote type raises an exception here, which is rethrown as
	 * ITMException.
	 */
	public void setMasterBean() throws ITMException
	{
		try
		{
			masterRem = (MasterStatefulRemote)initialContext.lookup("ibase/MasterStatefulEJB/remote");
			BaseLogger.log("3",userInfo,null,"MasterStatefulEJB Reference :"+masterRem);
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception: MasterBean: setMasterBean: In getting the Initial Context ==>\n"+e);
			throw new ITMException(e);
		}
	}
	/**
	 * The field is assigned before the remote call, so if the remote call fails the local userInfo
	 * has still changed.
	 */
	public void setUserInfo(UserInfoBean userInfo) throws ITMException
	{
		try
		{
			this.userInfo = userInfo;
			masterRem.setUserInfo(this.userInfo);
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception: MasterBean: setUserInfo: In setting userInfo ==>\n"+e);
			throw new ITMException(e);
		}
	}
	
	/**
	 * objName changes before the remote call. If fetching the titles fails, the bean keeps the new
	 * name together with the old titles list.
	 */
	public void setObjName(String objName) throws ITMException
	{
		try
		{
			BaseLogger.log("3",userInfo,null,"Setting Object Name in MasterBean");
			this.objName = objName;
			setContextTitlesList(masterRem.getContextTitlesList(objName));
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0",userInfo,null,"ITMException: MasterBean: setObjName: In getting the Initial Context ==>\n"+itme);
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception: MasterBean: setObjName: In getting the Initial Context ==>\n"+e);
			throw new ITMException(e);
		}
	}
	public String getObjName()
	{
		return this.objName;
	}
	public void setPageContext(String pageContext)
	{
		this.pageContext = pageContext;
	}
	public String getPageContext()
	{
		return pageContext;
	}
	public void setObjContext(String objContext)
	{
		this.objContext = objContext;
	}
	public String getObjContext()
	{
		return this.objContext;
	}
	/**
	 * Null or empty input keeps the current flag, "V" by default, so the flag can never be
	 * cleared.
	 */
	public void setEditFlag(String editFlag)
	{
		if(editFlag != null && editFlag.length() > 0)
			this.editFlag = editFlag;
	}
	public String getEditFlag()
	{
		return this.editFlag;
	}
	public void setArgFieldNames(String argFieldNames)throws ITMException
	{
		try
		{
			// Case-insensitive check: after "A,B", sending "a,b" makes no remote call. Null or
			// empty input is ignored, so names cannot be cleared once set.
			if(argFieldNames != null && argFieldNames.length() > 0 && ! argFieldNames.equalsIgnoreCase(getArgFieldNames()))
			{
				BaseLogger.log("3",userInfo,null,"Setting ArgField Names");
				this.argFieldNames = argFieldNames;
				masterRem.setArgFieldNames(argFieldNames);
			}
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0",userInfo,null,"ITMException: MasterBean: setArgFieldNames: In getting the Initial Context ==>\n"+itme);
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception: MasterBean: setArgFieldNames: In getting the Initial Context ==>\n"+e);
			throw new ITMException(e);
		}
	}
	private String getArgFieldNames()
	{
		return this.argFieldNames;
	}
	public void setArgFieldTypes(String argFieldTypes)throws ITMException
	{
		BaseLogger.log("2",userInfo,null,"In setArgFieldTypes()..");
		try
		{
			// Same rule as argument names: case-insensitive, and null or empty input is skipped.
			if(argFieldTypes != null && argFieldTypes.length() > 0 && ! argFieldTypes.equalsIgnoreCase(getArgFieldTypes()))
			{
				BaseLogger.log("3",userInfo,null,"Setting ArgField Types");
				this.argFieldTypes = argFieldTypes;
				masterRem.setArgFieldTypes(argFieldTypes);
			}
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0",userInfo,null,"ITMException: MasterBean: setArgFieldTypes: In getting the Initial Context ==>\n"+itme);
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception: MasterBean: setArgFieldTypes: In getting the Initial Context ==>\n"+e);
			throw new ITMException(e);
		}
	}
	private String getArgFieldTypes()
	{
		return this.argFieldTypes;
	}
	public void setArgFieldValues(String argFieldValues)throws ITMException
	{
		try
		{
			// Unlike names and types, values compare case-sensitively, so a change only in letter
			// case is still sent to the remote.
			if(argFieldValues != null && argFieldValues.length() > 0 && ! argFieldValues.equals(getArgFieldValues()))
			{
				BaseLogger.log("3",userInfo,null,"setting ArgFieldValues . . . ");
				this.argFieldValues = argFieldValues;
				masterRem.setArgFieldValues(argFieldValues);
			}
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0",userInfo,null,"ITMException: MasterBean: setArgFieldValues: In getting the Initial Context ==>\n");
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception: MasterBean: setArgFieldValues: In getting the Initial Context ==>\n"+e);
			throw new ITMException(e);
		}
	}
	public String getArgFieldValues()
	{
		return this.argFieldValues;
	}
	public void setAdvQuery(String advQuery) throws ITMException 
	{
		try
		{
			// An empty string is accepted here, unlike the argument setters; only null is ignored.
			// The comparison is case-insensitive.
			if(advQuery != null && ! advQuery.equalsIgnoreCase(getAdvQuery()))
			{
				this.advQuery = advQuery;
				masterRem.setAdvQuery(advQuery);
			}
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0",userInfo,null,"ITMException: MasterBean: setAdvQuery: In getting the Initial Context ==>\n"+itme);
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception: MasterBean: setAdvQuery: In getting the Initial Context ==>\n"+e);
			throw new ITMException(e);
		}
	}
	public String getAdvQuery() 
	{
		return advQuery;
	}
	public void setAccFilterQuery(String accFilterQuery)throws ITMException
	{
		try
		{
			BaseLogger.log("3",userInfo,null,"In MasterBean's setAccFilterQuery() with accFilter:"+accFilterQuery+":");
			// Not cached locally; every non-null value goes to the remote, even a repeat of the
			// last one.
			if(accFilterQuery != null)
			{
 				masterRem.setAccFilterQuery(accFilterQuery);
			}

		}
		catch(ITMException itme)
		{
			BaseLogger.log("3",userInfo,null,"ITMException: MasterBean: setAccFilterQuery: ==>\n"+itme);
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("3",userInfo,null,"Exception: MasterBean: setAccFilterQuery: ==>\n"+e);
			throw new ITMException(e);
		}
	}
	/**
	 * Copies the remote's list so later changes to either list do not affect the other. A null
	 * list makes the copy throw, which is rethrown as ITMException.
	 */
	private void setContextTitlesList(ArrayList contextTitlesList)throws ITMException
	{
		BaseLogger.log("3",userInfo,null,"Setting Context List");
		try
		{
			this.contextTitlesList = new ArrayList(contextTitlesList);
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception :MasterBean :setContextList :"+e);
			throw new ITMException(e);
		}
	}
	/**
	 * Null until setObjName has succeeded at least once.
	 */
	public ArrayList getContextTitlesList()throws ITMException 
	{
		return(contextTitlesList);
	}
	/**
	 * No separator is inserted between APPLICATION_CONTEXT and "webitm", so the result depends on
	 * how that constant ends.
	 */
	private String getDefaultPath()
	{
		String dPath = null;
		BaseLogger.log("2",userInfo,null,"CommonConstants.APPLICATION_CONTEXT :"+CommonConstants.APPLICATION_CONTEXT+":");
		if(CommonConstants.APPLICATION_CONTEXT != null)
		{
			BaseLogger.log("3",userInfo,null,"In If");
			dPath = CommonConstants.APPLICATION_CONTEXT + "webitm" + File.separator;
		}
		else
		{
			BaseLogger.log("3",userInfo,null,"In ELse");
			dPath = ".." + File.separator + "webapps" + File.separator + "ibase" + File.separator + "webitm" +File.separator;
		}
		return dPath;
	}
	/**
	 * new File(name).getName() equals name only when the name has no directory part. For example,
	 * "../a.xsl" yields "a.xsl", which does not match, so the name is rejected. The callers'
	 * catch(Exception) turns this into ITMException.
	 */
	private static void checkXslFileName(String fileName)
	{
		if(fileName == null || !new File(fileName).getName().equals(fileName))
		{
			throw new IllegalArgumentException("Invalid XSL file name :" + fileName);
		}
	}
	/**
	 * A null argument leaves that part of the state unchanged. Values that are set persist, so
	 * later getXML calls use them too.
	 */
	public String getXSL(String pageContext, String objContext, String editFlag) throws ITMException
	{
		String retFileName = null;
		try
		{
			if(objContext != null)
				setObjContext(objContext);
			if(editFlag != null)
				setEditFlag(editFlag);
			if(pageContext != null)
				setPageContext(pageContext);
			retFileName = getXSLFileName();
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0",userInfo,null,"ITMException :MasterBean :getXSL==>");
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception :MasterBean :getXSL==>");
			throw new ITMException(e);
		}
		return retFileName;
	}
	private String getXSLFileName()throws ITMException
	{
		String retFileName = null;
		try
		{
			String xslString = null;
			String defaultPath = "";
			// Example: objName "item", pageContext "2", objContext "1", editFlag "E" gives
			// "item21_en_US_E.xsl".
			String fileName =getObjName()+getPageContext()+getObjContext()+"_"+user_lang+"_"+user_country+"_"+getEditFlag()+".xsl";
			
			 // With a null userInfo the three user keys are omitted, but the path lookup and toXSL
			 // both dereference userInfo, so it must be set beforehand.
			 HashMap<String, String>  propEditorInfoMap  =  new  HashMap(); 
	            if ( userInfo  !=  null) 
	            {
	                propEditorInfoMap.put("PROFILE_ID_RES" ,userInfo .getProfileIdRes()); 
	                propEditorInfoMap.put("ENTERPRISE_ID_RES" ,userInfo .getEnterprise());
	                propEditorInfoMap.put("USER_ID" ,userInfo .getLoginCode());
	            } 
	            propEditorInfoMap.put("EDITOR" ,getEditor());
	            
	            defaultPath = new E12GenericUtility().getWebEditorXslPath( propEditorInfoMap ,userInfo .getTransDB());
	            
	            checkXslFileName(fileName);
	            // The two-argument File constructor joins directory and name, so defaultPath may
	            // or may not end in a separator.
	            File xslFile = new File(defaultPath,fileName);
			
			String profileIdRes = "";
			if(userInfo != null)
				profileIdRes = userInfo.getProfileIdRes();
			// An existing file is reused as is, so a stylesheet generated earlier stays in use
			// until the file is removed.
			if(xslFile.exists())
			{
				BaseLogger.log("3",userInfo,null,"XSL File Exists At :"+xslFile.getAbsolutePath());
				retFileName = xslFile.getName();
			}
			else
			{
            BaseLogger.log("3",userInfo,null,"XSL File doesn't Exist At :"+defaultPath+"xsl");
                
                // The editor must reach the remote before toXSL so the generated stylesheet
                // matches it.
                masterRem.setEditor(getEditor());
                
                xslString = masterRem.toXSL(getObjName(),getPageContext(),getObjContext(),getEditFlag(),CommonConstants.APPLICATION_CONTEXT,profileIdRes, userInfo.getTransDB());
				
				// a result ending in ".xsl" is already a file name, anything else is the XSL content to be written
				if(!xslString.endsWith(".xsl"))
				{
				// getBytes() uses the platform default charset to encode the stylesheet.
				byte[] buffer =xslString.getBytes();
				int bytes = buffer.length;
				FileOutputStream fos = new FileOutputStream(xslFile);
				fos.write(buffer,0,bytes);
				fos.flush();
				fos.close();
				fos=null;
				// Only the bare file name is returned, not its directory.
				retFileName = xslFile.getName();
				}
				else
				retFileName =xslString;
			}
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0",userInfo,null,"ITMException: MasterBean: getXSLFileName:==>"+itme);
			retFileName = null;
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception: MasterBean: getXSLFileName:==>"+e);
			retFileName = null;
			e.printStackTrace();
			throw new ITMException(e);
		}
        BaseLogger.log("2",userInfo,null,"Returning XSL File Name :"+retFileName);
		return retFileName;
	}
	
/**
 * The object name is fixed as "Taxtran", and the file name leaves out the page and object
 * contexts: editFlag "V" gives "Taxtran_en_US_V.xsl". Unlike getXSL, the arguments are passed
 * straight to the remote without being stored in the bean. Whatever toXSL returns is always
 * written as file content.
 */
public String getXSLForTax(String pageContext, String objContext, String editFlag) throws ITMException
{
	String taxRetFileName = null;
	try
	{	
			String taxXslString=null;
			String defaultPath = "";
			String taxFileName ="Taxtran"+"_"+user_lang+"_"+user_country+"_"+editFlag+".xsl";
			String profileIdRes = "";
			 HashMap<String, String>  propEditorInfoMap  =  new  HashMap(); 
	            if ( userInfo  !=  null) 
	            {
	                propEditorInfoMap.put("PROFILE_ID_RES" ,userInfo .getProfileIdRes()); 
	                propEditorInfoMap.put("ENTERPRISE_ID_RES" ,userInfo .getEnterprise());
	                propEditorInfoMap.put("USER_ID" ,userInfo .getLoginCode());
	            } 
	            propEditorInfoMap.put("EDITOR" ,getEditor());
	            
	            defaultPath = new E12GenericUtility().getWebEditorXslPath( propEditorInfoMap ,userInfo .getTransDB());
	            
	            checkXslFileName(taxFileName);
	            File taxXslFile = new File(defaultPath,taxFileName);
			
			if(userInfo != null)
				profileIdRes = userInfo.getProfileIdRes();
			if(taxXslFile.exists())
			{
				BaseLogger.log("3",userInfo,null,"TaxTRAN XSL File Exists At :"+taxXslFile.getAbsolutePath());
			}
			else
			{
				BaseLogger.log("3",userInfo,null," Taxtran XSL File Doesn't Exist At :"+defaultPath+"xsl");
				masterRem.setEditor(getEditor());
				taxXslString = masterRem.toXSL("Taxtran",pageContext,objContext,editFlag,CommonConstants.APPLICATION_CONTEXT,profileIdRes, userInfo.getTransDB());
				
				byte[] bufferTax =taxXslString.getBytes();
				int bytesTax = bufferTax.length;
				FileOutputStream fosTax = new FileOutputStream(taxXslFile);
				fosTax.write(bufferTax,0,bytesTax);
				fosTax.flush();
				fosTax.close();
				fosTax=null;
			}
			// Runs on both branches, so the name is returned whether the file already existed or
			// was just written.
			taxRetFileName = taxXslFile.getName();
		}
	
		catch(ITMException itme)
		{
			BaseLogger.log("0",userInfo,null,"ITMException: MasterBean: getXSLFileName:==>"+itme);
			taxRetFileName = null;
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception: MasterBean: getXSLFileName:==>"+e);
			taxRetFileName = null;
			e.printStackTrace();
			throw new ITMException(e);
		}
	           return taxRetFileName;
	}

	/**
	 * pageContext "1" requests browse data sorted by col_name, order and datatype, honouring
	 * refreshMode. "2" requests detail data for domID under the current edit flag. Any other page
	 * context returns null.
	 */
	public String getXML(String col_name, String order, String datatype, String domID, boolean refreshMode, boolean isAbort) throws RemoteException, ITMException
	{
		String retString = null;
		try
		{
			if(getPageContext().equalsIgnoreCase("1") )
			{
				retString = masterRem.getXMLDataForBrow(getObjContext(),refreshMode,col_name,order,datatype);
			}
			else if(getPageContext().equalsIgnoreCase("2") )
			{
				retString = masterRem.getXMLDataForDetail(getObjContext(),getEditFlag(),domID);
			}
		}//try
		catch(ITMException itme)
		{
			BaseLogger.log("0",userInfo,null,"ITMException: MasterBean: getXML: ==>");
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception: MasterBean: getXML: ==>");
			throw new ITMException(e);
		}
		BaseLogger.log("2",userInfo,null,"XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
		return retString;
	}

	public String getTaxXML(String objContext, String domID) throws RemoteException, ITMException
	{
		String taxString = null;
		try
		{
			// Uses the objContext argument, not the bean's stored objContext.
			taxString = masterRem.getTaxXMLString(objContext,domID);
		}//try
		catch(ITMException itme)
		{
			BaseLogger.log("0",userInfo,null,"ITMException: MasterBean: getXML: ==>");
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception: MasterBean: getXML: ==>");
			throw new ITMException(e);
		}
		return taxString;
	}
	public ArrayList getServiceCodeList()
	{
		return actionServiceCodeList;
	}

	/**
	 * Method created for getting the xml string for Drafts
	 * @param userID
	 * @param objName
	 * @param draftLineNo
	 * @return the draft edit xml
	 * @throws ITMException
	 */
	public String getDraftEditXml(String userID, String objName, String draftLineNo) throws ITMException
	{
		// A fresh DBAccessEJB and UserInfoBean are built for userID on each call, and the user's
		// string form is passed along. A non-numeric draftLineNo throws NumberFormatException,
		// which is rethrown as ITMException.
		String retDraftEditXML = "";
		try
		{
			DBAccessEJB dbAccess = new DBAccessEJB();
			// This local userInfo shadows the field; the catch blocks below log with the field,
			// not this one.
			UserInfoBean userInfo = dbAccess.createUserInfo(userID);
			retDraftEditXML = dbAccess.getDraftEditXml(userID,objName,Integer.parseInt(draftLineNo),userInfo.toString());
			dbAccess = null;
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0",userInfo,null,"ITMException :MasterBean :getDraftEditXml :==>"+itme.getMessage());
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception :MasterBean :getDraftEditXml :==>"+e.getMessage());
			throw new ITMException(e);
		}
		return retDraftEditXML;
	}
}
