package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.Local;

/**
 * RIAWizardStatefulLocal.java
 * This interface provide service to get the property and resource list for forms.
 * 
 *
 */
@Local
public interface RIAWizardStatefulLocal {
	/**
	 * Stores the object name on this stateful instance for later calls.
	 */
	public void setObjName(String objName)throws RemoteException,ITMException ;
	/**
	 * Returns metadata and data if transaction type is "load" else only metadata required for the input form to form neutral formBean.
	 * 
	 * @param objName 		- required i.e. window name.
	 * @param themeName - required i.e. theme name.
	 * @param formNames 	- form names.
	 * @param transType		- required, values are "load"-load the data, "mdt"- Only metadata.
	 * @param parmName 		- Optional param which is getting from requesting URL.
	 * @return metadata and data if transaction type is "load" else only metadata.
	 */
	public String loadFormsMetaData(String objName, String themeName, String formNames, String transType, String parmName) throws RemoteException, ITMException;

	/**
	 * Returns processed xml data after processing for each form
	 * 
	 * @param inputXML input xml data 
	 * @return processed xml data after processing for each form
	 */
	public String loadXMLData(String inputXML) throws RemoteException, ITMException;

	/**
	 * Returns ArrayList where index 0 - "true" for success, "false" for failure and Index 1- process methods return string
	 * 
	 * @param windowName 	- required i.e. window name.
	 * @param eventName  	- required  values like "preSave", "postSave", "postSave"
	 * @param objName  		- required i.e. objName
	 * @param objContext  	- required
	 * @param formName  	- reququired i.e.form name on which event is occured.
	 * @param dataList  	- required
	 * @param rowId  		- required
	 * @param xtraParams  	- required  
	 * @return ArrayList where index 0 - "true" for success, "false" for failure and Index 1- process methods return string
	 */	
	public ArrayList callEventManager(String windowName, String eventName, String objName, String objContext, String formName, ArrayList dataList, String rowId, String xtraParams) throws RemoteException, ITMException;
	/*-
	 * This method added to call events like preValidate
	 * which has extraParam1 , as "" parameter  after added here 
		Other than preValidate preOpen, lstchng this fucntion s work
	 */
	public ArrayList callEventManager(String windowName, String eventName, String objName, String objContext, String formName, ArrayList dataList,	String rowId, String xtraParams, String extraParam1) throws RemoteException, ITMException ;
	/*-
	 * call wfValData with extraParam2
	 */
	public ArrayList callEventManager(String windowName, String eventName, String objName, String objContext, String formName, ArrayList dataList, String rowId, String xtraParams, String extraParam1, String extraParam2) throws RemoteException, ITMException;
	/*-
	 * call wfValData with extraParam3
	 */
	public ArrayList callEventManager(String windowName, String eventName, String objName, String objContext, String formName, ArrayList dataList, String rowId, String xtraParams, String extraParam1, String extraParam2, String extraParam3) throws RemoteException, ITMException;
	
	/**
	 * Returns popHelp data in xml format.
	 * 
	 * @param objName - i.e. name.
	 * @param tagId - tag id for which data reuirred.
	 * @param dbName - database name.
	 * @param params - any other required parameter.
	 * @return popHelp data in xml format.
	 */
	public String getPophelp(String objName, String tagId, String dbName, String params) throws RemoteException, ITMException;
	/**
	 * These list methods return strings and declare only ITMException, not RemoteException.
	 */
	public String getSalesPersItemList(String salesPersCode, String transType, String xtraParams) throws ITMException;
	public String getSalesPersTeamList(String siteCode, String accessZone, String xtraParams) throws ITMException;
	public String getActivityCodeList(String finEntity, String xtraParams) throws ITMException;
	public String getPPProductData(String finEntity, String xtraParams) throws ITMException;
	public String getPPPrefixData() throws ITMException;
	/**
	 * Ends this stateful session, so no further calls should be made on the same reference
	 * afterwards.
	 */
	public void remove();
	
	public String getSuccessMsgDetailList(String s)throws  ITMException;
	public String getFormData(String formName) throws ITMException;
	/**
	 * Declares ITMException, unlike ProcessLocal.setUserInfo.
	 */
	public void setUserInfo(UserInfoBean userInfo) throws ITMException;
	/**
	 * Overload that takes user details per call instead of relying on the stored state.
	 */
	public ArrayList callEventManager(String windowName, String eventName, String objName, String objContext, String formName, ArrayList dataList, String rowId, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException;
	/**
	 * This setter, like the setEditFlag, setDefaultFormDataMap and setLoginCode setters below,
	 * stores state on the stateful instance for later calls.
	 */
	public void setEditorId(String editorId);
	
	public void setDefaultFormDataMap(String objectName, String defaultFormData);
	public void setLoginCode(String loginCode);	
	
	public void setEditFlag(String editFlag);
	/**
	 * The boolean result reports whether a record detail was replaced.
	 */
	public abstract boolean replaceRecordDetail(String s, String s1);
	public abstract void addDetailDataInCache();
	
	/**
	 * Takes only the form data, with no object name, unlike setDefaultFormDataMap.
	 */
	public abstract void setItmDefaultFormDataMap(String pItmDefaultFormData);
}
