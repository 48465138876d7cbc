/*
 * Keeps one user's session state for a single transaction object, drives a remote stateful bean to
 * fetch that object's data as XML, and renders it to HTML through a per-form XSL stylesheet. The
 * expected order is: construct with the object name, then set the core model id, editor and
 * workflow flag, then call setUserInfo to look up the bean and create DBAccessEJB, then
 * setITMFilterModel to load form titles, scan lists and tax forms. getHTMLData then resolves a
 * stylesheet with getXSLFileName, either reusing a file on disk or building and writing one, and
 * fetches XML through getXMLData before transforming it. remove releases both beans and clears the
 * fields.
 */
package ibase.webitm.bean;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.MasterStatefulRemote;
import ibase.webitm.ejb.XSLBuilderEJB;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ITMTransactionCoreModel extends ITMTransactionModel implements Serializable {


	/**
	 * Must be set before setITMFilterModel or getXSLFileName, which dereference it; while it is
	 * null, getXMLData returns a message string instead of data.
	 */
	public UserInfoBean userInfo					= null;
	public String objName							= "";
	/**
	 * Stays -1 until setCoreModelId; it is pushed to the remote bean in setUserInfo and again on
	 * every getXMLData call.
	 */
	public int coreModelId   = -1; 
	/**
	 * Stays -1 until setITMFilterModel sets it to the number of context titles loaded for the
	 * object.
	 */
	public int noOfForms							= -1;

	private ArrayList contextTitlesList;
	/**
	 * getXMLData compares this with "A" to decide whether to copy an existing transaction instead
	 * of fetching data.
	 */
	public String 	editFlag 						= "V"; //For view
	private ArrayList scanFlagList;
	private ArrayList scanMetadataList;
	private ArrayList autoAcceptScanList;
	private boolean isDetailRepeat		= false;
	/**
	 * Starts true and is only ever set to false, by getHTMLData when no data comes back; nothing
	 * in this class sets it back to true.
	 */
	private boolean isDataFound				= true;

	/**
	 * Written only through setPKValues, which ignores null, empty and "null" input, so an earlier
	 * value survives such calls.
	 */
	public String pkValues								= null; 
	public String argFieldValues					= null; 
	/**
	 * When non-empty, getXMLData sends it to the bean for validation before any data is fetched.
	 */
	public String chgStr									= null; 
	public String valXMLStr							= null;


	public ITMFilterModel itmFilterModel = null; 

	public String user_lang					= "en";
	public String user_country				= "US";
	/**
	 * Looked up lazily by JNDI name in setUserInfo or getXMLData and shared by every data call
	 * afterwards.
	 */
	public MasterStatefulRemote masterStateful = null;

	private boolean isEditFromWF = false ;

	private DBAccessEJB dbAccess								= null;
	/**
	 * Form identifiers parsed from the comma-separated TAX_FORMS entry; isTaxApplicable checks
	 * membership in it.
	 */
	private ArrayList taxList										= null;
	private String editor 						 									=	"WebEditor";
	/**
	 * Lets the copy of an existing transaction in add mode happen only once per model.
	 */
	private boolean isTransCopied = false;


	/**
	 * Defaults to "WebEditor"; the value is passed to the remote bean and also chooses the XSL
	 * directory and stylesheet builder input.
	 */
	public String getEditor()	{
		return editor;
	}

	public void setEditor(String editor)	{
		this.editor	=	editor;
	}




	/**
	 * Set whether the transaction is edited from workflow
	 * @param isEditFromWF
	 */
	public void setIsEditFromWF(boolean isEditFromWF) 	{
		// Takes effect only if called before the bean is first configured or before getXMLData,
		// which re-sends the flag when true; setting it back to false is never forwarded to the
		// bean.
		BaseLogger.log("2", userInfo, null, "Dev....setIsEditFromWF --"+isEditFromWF);
		this.isEditFromWF = isEditFromWF;
	}

	/**
	 * Get whether the transaction is edited from workflow
	 */
	public boolean getIsEditFromWF() 	{	
		return isEditFromWF ;
	}


	/**
	 * Constructor
	 */
	public ITMTransactionCoreModel(){
		this(null,null);
	}

	/**
	 * Constructor
	 */
	public ITMTransactionCoreModel(String objectName){
		this(objectName,null);
	}

	/**
	 * Constructor
	 */
	public ITMTransactionCoreModel(String objectName, String pkNames){
		this.objName 	= objectName;
	}

	/**
	 * Set the core model id
	 * @param tranCoreModelId
	 */
	public void setCoreModelId(int tranCoreModelId) {
		try {
			coreModelId = tranCoreModelId;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Set the Object Name
	 * @param objectName
	 * @throws ITMException
	 */
	public void setObjName(String objectName) throws ITMException {
		try {
			this.objName = objectName;
		}
		catch (Exception e) {
			throw new ITMException(e);
		}
	}

	
	
	/**
	 * Get the Object Name
	 */
	public String getObjName() {
		return objName;
	}


	/**
	 * Set the UserInfoBean for the specific User
	 * @param userInfo
	 * @throws ITMException
	 */
	public void setUserInfo(UserInfoBean userInfo) throws ITMException {
		try {

			// A null bean is rejected before any lookup, so the remote bean is never configured
			// without a user.
			if(userInfo == null){
				throw new Exception("Invalid UserInfo");
			}
			this.userInfo = userInfo;

			// Only a newly looked-up bean receives the core model id, editor and workflow flag
			// here, so these setters must be called before this method for the first
			// configuration.
			if( masterStateful == null ){
				InitialContext ctx = new InitialContext(new AppConnectParm().getProperty());
				masterStateful = (MasterStatefulRemote) ctx.lookup("ibase/MasterStatefulEJB/remote");
				masterStateful.setUserInfo(userInfo);
				masterStateful.setCoreModelId(coreModelId);
				masterStateful.setEditor(getEditor()); 
				
				if(isEditFromWF){
					masterStateful.setTransactionEditforWF(true);
				}
			}

			// A fresh DBAccessEJB is created on every call, replacing any previous one.
			dbAccess = new DBAccessEJB();

		}
		catch(ITMException itme)	{
			throw itme;
		}
		catch (Exception e) {
			throw new ITMException(e);
		}
	}

	/**
	 * Get the UserInfoBean for the specific User
	 */
	public UserInfoBean getUserInfo() {
		return userInfo;
	}

	/**
	 * Set the ITMFilterModel
	 * @param itmFilterModel
	 * @throws ITMException
	 */
	public void setITMFilterModel(ITMFilterModel itmFilterModel) throws ITMException {
		try {
			this.itmFilterModel = itmFilterModel;

			HashMap objDetailMap 	= null;

			// Requires setUserInfo to have run first; otherwise userInfo or masterStateful is null
			// and the resulting exception is wrapped in ITMException.
			String transDBProperty   =  userInfo.getTransDB();
			BaseLogger.log("3", userInfo, null, "transDB =["+transDBProperty+"]");
			// A transDB value that is non-blank and not the literal text "null" makes the filter
			// model and context titles load with the user's details; the rest of both branches is
			// the same.
			if(transDBProperty != null && !"null".equalsIgnoreCase(transDBProperty) && transDBProperty.trim().length() > 0){

				if ( this.itmFilterModel == null)	{
					this.itmFilterModel = new ITMFilterModel(objName,userInfo);
				}				
				contextTitlesList = masterStateful.getContextTitlesList(objName,userInfo);
				// The number of forms equals the number of context titles, so getContextTitle
				// accepts 1 through noOfForms.
				noOfForms = contextTitlesList.size();

				scanFlagList = masterStateful.getScanFlagList(objName);
				scanMetadataList = masterStateful.getScanMetadataList(objName);
				autoAcceptScanList = masterStateful.getAutoAcceptScanList(objName);
				isDetailRepeat = masterStateful.getIsDetailRepeat(objName);
				objDetailMap = dbAccess.getObjDetailMap(objName,userInfo);
				
				if(objDetailMap != null)	{
					// For example a TAX_FORMS value of "2,3" gives the list ["2","3"]; a missing
					// entry leaves taxList null.
					taxList = getTokenList((String)objDetailMap.get("TAX_FORMS"),",");
				}

			}else{

				if ( this.itmFilterModel == null)	{
					this.itmFilterModel = new ITMFilterModel(objName);
				}				
				contextTitlesList = masterStateful.getContextTitlesList(objName);
				noOfForms = contextTitlesList.size();

				scanFlagList = masterStateful.getScanFlagList(objName);
				scanMetadataList = masterStateful.getScanMetadataList(objName);
				autoAcceptScanList = masterStateful.getAutoAcceptScanList(objName);
				isDetailRepeat = masterStateful.getIsDetailRepeat(objName);
				objDetailMap = dbAccess.getObjDetailMap(objName,userInfo);
				if(objDetailMap != null)	{
					taxList = getTokenList((String)objDetailMap.get("TAX_FORMS"),",");
				}

			}
			

			BaseLogger.log("3", userInfo, null, "this.scanFlagList ["+scanFlagList+"]");
			BaseLogger.log("3", userInfo, null, "this.scanMetadataList ["+scanMetadataList+"]");
			BaseLogger.log("3", userInfo, null, "this.autoAcceptScanList ["+autoAcceptScanList+"]");
		}
		catch (ITMException e) {
			throw e;
		}
		catch (Exception e) {
			throw new ITMException(e);
		}
	}

	/**
	 * Get the ITMFilterModel
	 */
	public ITMFilterModel getITMFilterModel() {
		return itmFilterModel;
	}

	public void setEditFlag(String editFlag){
		this.editFlag = editFlag; 
	}

	public String getEditFlag(){
		return this.editFlag; 
	}

	public int getNoOfForms(){
		return this.noOfForms; 
	}

	public boolean isDataFound(){
		return this.isDataFound; 
	}



	/**
	 * Get the context title of the given form (form numbers start at 1)
	 * @param formNo
	 */
	public String getContextTitle(int formNo) {
		// Form numbers are one-based: form 1 reads index 0. A number outside 1..noOfForms throws
		// IndexOutOfBoundsException, and a call before setITMFilterModel fails on the null list.
		return (String)contextTitlesList.get(formNo-1);
	}

	public ArrayList getScanFlagList() {
		return this.scanFlagList;
	}
	public ArrayList getScanMetadataList() {
		return this.scanMetadataList;
	}
	public ArrayList getAutoAcceptScanList() {
		return this.autoAcceptScanList;
	}
	public boolean getIsDetailRepeat() {
		return this.isDetailRepeat;
	}

	// this is common pkValue for all form.
	public void setPKValues( String pkValues){

		// The null check comes last but is still safe, because the two equals calls return false
		// for null instead of throwing; any of the three cases keeps the current value.
		if( "null".equalsIgnoreCase(pkValues) || "".equals(pkValues) || pkValues == null){
		}else{
			this.pkValues 		= pkValues;
		}

	}

	public MasterStatefulRemote getMasterStateful(){
		return masterStateful;
	}

	public String getXMLData( String objContext, String editFlag, String pgContext, String requestParamStr ) throws ITMException {

		// Variable Declaration...
		String xmlString = null;

		try
		{
			if( userInfo != null){

				boolean isValid = true;

				// A bean looked up here gets only the user; the core model id and editor are sent
				// a few lines below on every call.
				if( masterStateful == null ){
					InitialContext ctx = new InitialContext(new AppConnectParm().getProperty());
					masterStateful = (MasterStatefulRemote) ctx.lookup("ibase/MasterStatefulEJB/remote");
					masterStateful.setUserInfo(userInfo);
					
				}
				if(isEditFromWF){
					masterStateful.setTransactionEditforWF(true);
				}
				
				BaseLogger.log("3", userInfo, null, "ITMTransactionCoreModel.getXMLData() Setting TransInfo to MasterStateful pkValues :["+pkValues+"]");
				// Transaction keys and filter values reach the bean only when a filter model has
				// been set.
				if(itmFilterModel != null){
					BaseLogger.log("3", userInfo, null, "ITMTransactionCoreModel.getXMLData() this.itmFilterModel is not null this.itmFilterModel.getFormalFilterValuesString():["+itmFilterModel.getFormalFilterValuesString()+"]");
					masterStateful.setTransInfo(pkValues, itmFilterModel.getFormalFilterValuesString());
				}
				
				masterStateful.setCoreModelId(coreModelId);
				masterStateful.setEditor(getEditor()); 
				BaseLogger.log("3", userInfo, null, "1234567890 from model");
				// With no pending changes the result starts empty, which counts as valid below.
				if ( this.chgStr != null && this.chgStr.length() > 0) {
					xmlString = masterStateful.validateAndPerformAction(this.chgStr,"VAL_DATA");
				}else{
					xmlString = ""; 
				}
				
				// Any "<Errors>" element in the validation result skips the fetch, and that error
				// XML is returned to the caller in place of data.
				isValid = !(xmlString.indexOf("<Errors>") != -1) ;				

				if ( isValid ){
					masterStateful.setRequestParamStr(requestParamStr);
					BaseLogger.log("3", userInfo, null, "In ITMTransactionCoreModel this.editFlag["+this.editFlag+"] pkValues["+pkValues+"] requestParamStr["+requestParamStr+"]");
					// The copy flag on the bean is raised only around the fetch and lowered
					// straight after it.
					masterStateful.setTransCopy(true);
					BaseLogger.log("3", userInfo, null, "In ITMTransactionCoreModel isTransCopied["+this.isTransCopied+"]");
					// In add mode with keys present, the first call copies the keyed transaction
					// as new data and marks it copied; every later call falls through to a normal
					// fetch.
					if("A".equalsIgnoreCase(this.editFlag) && pkValues != null && !this.isTransCopied()){
						
						xmlString = masterStateful.getTransCopyXMLString( objName, objContext, pkValues, null, false );
						setTransCopied(true);
					}else{
						xmlString = masterStateful.getDataXML( objContext, "1", editFlag, pgContext ) ;
					}
					masterStateful.setTransCopy(false);
				}
			}
			else
			{
				// Without a user, a localized message is returned as the result instead of
				// throwing.
				xmlString = Messages.getString("ITMTransactionCoreModel_userInfoNotInSession");
			}
		} catch(ITMException itme)	{
			throw itme;
		}catch(Exception e) {
			throw new ITMException(e);
		}
		return xmlString;
	}

	public String getHTMLData(String formNo, String pkValSeparator, String editFlag, String pgContext) throws ITMException, IOException {
		String htmlString= "";
		try
		{
			// The stylesheet is resolved, and built and written if needed, before any XML is
			// fetched.
			String xslStylesheetName = this.getXSLFileName( formNo, pkValSeparator, editFlag );
			String targetDir = CommonConstants.APPLICATION_CONTEXT + File.separator + "temp";

			String xmlString = this.getXMLData( formNo, pkValSeparator , editFlag, pgContext);
			if(xmlString!=null && xmlString.length()>0) {
				E12GenericUtility egut = new E12GenericUtility();
				Document doc = egut.parseString(xmlString);
				// A Detail1 element marks that data was returned; its absence, or an empty result,
				// clears isDataFound and leaves the returned HTML empty.
				NodeList dataNodeList = doc.getElementsByTagName("Detail1");
				if( dataNodeList.item(0) != null ){
					// The transform uses the temp directory under the application context as its
					// working location.
					htmlString = egut.transformToString(xslStylesheetName, xmlString, targetDir, "Output", ".html" );
				}else{
					isDataFound = false;
				}
			}else{
				isDataFound = false;
			}
		} catch(ITMException itme)	{
			throw itme;
		}catch(Exception e) {
			throw new ITMException(e);
		}
		BaseLogger.log("2", userInfo, null, "this.isDataFound " + isDataFound );
		return htmlString;
	}
	
	public String getHTMLData( String formNo, String pkValSeparator, String editFlag, String pgContext, String profileIdRes ) throws ITMException, IOException, UnsupportedEncodingException {
		String htmlString= "";
		try
		{
			// This variant passes the caller's profile id to stylesheet resolution instead of the
			// one from userInfo.
			String xslStylesheetName = this.getXSLFileName( formNo, pkValSeparator, editFlag, profileIdRes);
			String targetDir = CommonConstants.APPLICATION_CONTEXT + "temp";

			String xmlString = this.getXMLData( formNo, pkValSeparator, editFlag, pgContext);
			if(xmlString!=null && xmlString.length()>0) {
				E12GenericUtility egut = new E12GenericUtility();
				Document doc = egut.parseString(xmlString);
				NodeList dataNodeList = doc.getElementsByTagName("Detail1");
				if( dataNodeList.item(0) != null ){
					htmlString = egut.transformToString(xslStylesheetName, xmlString, targetDir, "Output", ".html" );
				}else{
					isDataFound = false;
				}
			}else{
				isDataFound = false;
			}
		} catch(ITMException itme)	{
			throw itme;
		}catch(Exception e) {
			throw new ITMException(e);
		}
		BaseLogger.log("2", userInfo, null, "this.isDataFound " + isDataFound );
		return htmlString;
	}

	public String getXSLFileName( String formNo, String pkValSeparator, String pgContext ) throws ITMException {

		// Variable Declaration...
		String retFileName = null;

		String transDBProperty = "";
		try
		{
			String defaultPath 	= null;
			// For example objName "sorder", pgContext "E", formNo "1", language "en", country "US"
			// and pkValSeparator "~" give "sorderE1_en_US_~.xsl".
			String fileName = objName+ pgContext+formNo + "_" + userInfo.getUserLanguage() + "_" + userInfo.getUserCountry() + "_" + pkValSeparator + ".xsl";

			// These entries select the directory that getWebEditorXslPath returns, so users with a
			// different profile, enterprise or editor can get a different stylesheet location.
			HashMap<String, String> propEditorInfoMap = new HashMap<String, String>();
			if( userInfo != null){
				propEditorInfoMap.put("PROFILE_ID_RES",	userInfo.getProfileIdRes());
				propEditorInfoMap.put("ENTERPRISE_ID_RES",userInfo.getEnterprise());
				propEditorInfoMap.put("USER_ID",userInfo.getLoginCode());
			}
			propEditorInfoMap.put("EDITOR",getEditor());
			
			
			
			defaultPath = new E12GenericUtility().getWebEditorXslPath(propEditorInfoMap, userInfo.getTransDB());

			File xslFile = new File( defaultPath, fileName );

			// An existing file is reused as is; a stylesheet is built only when no file with this
			// name exists in that directory.
			if ( xslFile.exists() == true ) {
				retFileName = xslFile.getAbsolutePath();
			}
			else {
				new InitialContext(new AppConnectParm().getProperty());

				XSLBuilderEJB xslBuilderEJB = new XSLBuilderEJB() ;

				transDBProperty   =  userInfo.getTransDB();
				BaseLogger.log("3", userInfo, null, "getXSLFileName1 .transDB...." + transDBProperty);

				String xslString = "";
				if(transDBProperty != null && !"null".equalsIgnoreCase(transDBProperty) && transDBProperty.trim().length() > 0){ 
					xslString = xslBuilderEJB.buildXSLString( objName, formNo, userInfo.getUserLanguage(), userInfo.getUserCountry(), pgContext, pkValSeparator, CommonConstants.APPLICATION_CONTEXT,userInfo ) ; 
				}else{
					xslString = xslBuilderEJB.buildXSLString( objName,formNo, userInfo.getUserLanguage(), userInfo.getUserCountry(), pgContext, pkValSeparator, CommonConstants.APPLICATION_CONTEXT,userInfo ) ; 
				}
				
				// a result ending in ".xsl" is already a file name; otherwise it is the stylesheet content to be written out
				if ( xslString.endsWith(".xsl") == false ) {
					// The content is encoded with the platform default charset here, while the
					// profile-aware variant uses CommonConstants.ENCODING.
					byte[] buffer = xslString.getBytes();
					int bytes = buffer.length;
					FileOutputStream fos = new FileOutputStream( xslFile);
					fos.write(buffer, 0, bytes);
					fos.flush();
					fos.close();
					fos = null ;
					retFileName = xslFile.getAbsolutePath();
				} else {
					retFileName = xslString ;
				}
				xslBuilderEJB = null ;
			} //end else
		} //end try
		catch(Exception e) {
			throw new ITMException(e);
		}
		return retFileName;
	}
	
	public String getXSLFileName( String formNo, String pkValSeparator, String pgContext, String profileIdRes ) throws ITMException {

		// Variable Declaration...
		String retFileName = null;

		try
		{
			String defaultPath 	= null;
			String fileName = objName+ pgContext+formNo + "_" + userInfo.getUserLanguage() + "_" + userInfo.getUserCountry() + "_" + pkValSeparator + ".xsl";

			HashMap<String, String> propEditorInfoMap = new HashMap<String, String>();
			// The profile entry comes from the argument, so it is present even when userInfo is
			// null.
			propEditorInfoMap.put("PROFILE_ID_RES",	profileIdRes);
			if( userInfo != null){
				propEditorInfoMap.put("ENTERPRISE_ID_RES",userInfo.getEnterprise());
				propEditorInfoMap.put("USER_ID",userInfo.getLoginCode());
			}
			propEditorInfoMap.put("EDITOR",getEditor());
			
			defaultPath = new E12GenericUtility().getWebEditorXslPath(propEditorInfoMap, userInfo.getTransDB()); 

			File xslFile = new File( defaultPath, fileName );

			if ( xslFile.exists() == true ) {
				retFileName = xslFile.getAbsolutePath();
			}
			else {
				new InitialContext(new AppConnectParm().getProperty());

				XSLBuilderEJB xslBuilderEJB = new XSLBuilderEJB() ;
				
				String transDBProperty = "";
				String profileId = "";
				if( userInfo != null){
					transDBProperty   =  userInfo.getTransDB();
					profileId = userInfo.getProfileId();
				}
				// For example a profile "ADMIN" with the default editor becomes
				// "ADMIN~~SEP~~WebEditor"; this combined value is only passed in the transDB
				// branch, while the other branch passes the map.
				profileIdRes = profileIdRes+"~~SEP~~"+getEditor();
				String xslString = "";
				BaseLogger.log("3", userInfo, null, "getXSLFileName2 .transDB...." + transDBProperty);
				if(transDBProperty != null && !"null".equalsIgnoreCase(transDBProperty) && transDBProperty.trim().length() > 0){ 
					xslString = xslBuilderEJB.buildXSLString( objName, formNo, userInfo.getUserLanguage(), userInfo.getUserCountry(), pgContext, pkValSeparator, CommonConstants.APPLICATION_CONTEXT,profileIdRes, userInfo ) ; 
				}else{
					xslString = xslBuilderEJB.buildXSLString( objName,formNo, userInfo.getUserLanguage(), userInfo.getUserCountry(), pgContext, pkValSeparator, CommonConstants.APPLICATION_CONTEXT, propEditorInfoMap, userInfo ) ; 
				}
				
				
				
				// a result ending in ".xsl" is already a file name; otherwise it is the stylesheet content to be written out
				if ( xslString.endsWith(".xsl") == false ) {
					// Encoding with CommonConstants.ENCODING keeps the written stylesheet's bytes
					// consistent with that setting rather than with the platform default.
					byte[] buffer = xslString.getBytes(CommonConstants.ENCODING);
					int bytes = buffer.length;
					FileOutputStream fos = new FileOutputStream( xslFile);
					fos.write(buffer, 0, bytes);
					fos.flush();
					fos.close();
					fos = null ;
					retFileName = xslFile.getAbsolutePath();
				} else {
					retFileName = xslString ;
				}
				xslBuilderEJB = null ;
			} //end else
		} //end try
		catch(Exception e) {
			throw new ITMException(e);
		}
		return retFileName;
	}

	public String toString(){
		return null;
	}

	/**
	 * Clears the state, removes both remote beans and drops their references; exceptions are
	 * printed rather than thrown, so a failed bean removal does not reach the caller.
	 */
	public void remove() {
    try {
	    userInfo = null; 
	    objName = null; contextTitlesList = null; editFlag = null; scanFlagList = null; scanMetadataList = null; autoAcceptScanList = null; pkValues = null; 
	    argFieldValues = null; chgStr = null; valXMLStr = null; itmFilterModel = null; user_lang = null; user_country = null;
	    if( masterStateful != null ){
	      masterStateful.remove(); masterStateful = null;
	    }
	    if( dbAccess != null ){
	      dbAccess.remove(); dbAccess = null;
	    }
    } catch (Exception e) {
    	e.printStackTrace();
    }
	}

	public boolean isTaxApplicable(String currForm)	{
		boolean isTaxApplicable = false;
	
		// A null taxList, meaning no TAX_FORMS entry was found, makes every form report false.
		if( taxList != null && true == taxList.contains(currForm) )	{
			isTaxApplicable = new Boolean(true);
		}		
		return isTaxApplicable;
	}

	/**
	 * Returns null for null or empty input. A one-character delimiter splits the string, so "2,,3"
	 * gives ["2","","3"] and a trailing delimiter adds an empty last token. A bracket pair takes
	 * the text inside each group, so "[a][b]" gives "a", then the rest "[b]" gives "b". Any other
	 * two-character delimiter gives an empty list.
	 */
	private ArrayList getTokenList(String tokenString, String delimiter) throws Exception	{
		BaseLogger.log("2", userInfo, null,  "[MasterStatefulEJB]"+"Getting arraylist from the string :"+tokenString+": delimiter :"+delimiter+":");
		ArrayList returnList = null;
		if((tokenString != null) && (tokenString.length() > 0 && tokenString != ""))	{
			returnList = new ArrayList();
			if(delimiter.length() == 1)	{
				int endIndex = -1;
				while(tokenString.indexOf(delimiter) != -1)	{
					endIndex = tokenString.indexOf(delimiter);
					returnList.add(tokenString.substring(0,endIndex ));
					tokenString = tokenString.substring(endIndex + 1,tokenString.length());
				}
				returnList.add(tokenString.substring(0,tokenString.length()));
			}
			else if(delimiter.length() == 2)	{
				if( delimiter.equals("[]") || delimiter.equals("{}") || delimiter.equals("()") )	{
					int endIndex;
					while(tokenString.indexOf(delimiter.substring(0,1)) != -1)	{
						endIndex = tokenString.indexOf(delimiter.substring(1));
						// Tokens are read from index 1, so each bracket group is expected to start
						// at the current beginning of the string.
						returnList.add(tokenString.substring(1,endIndex));
						tokenString = tokenString.substring(endIndex + 1, tokenString.length());
					}
				}
			}
		}
		return returnList;		
	}
	

	public boolean isTransCopied() {
		return isTransCopied;
	}

	public void setTransCopied(boolean isTransCopied) {
		this.isTransCopied = isTransCopied;
	}
  
  	/**
  	 * Does nothing until the remote bean has been looked up.
  	 */
  	public void addDetailDataInCache() {
  		if (masterStateful != null) {
  			masterStateful.addDetailDataInCache();
  		}
  	}
}
