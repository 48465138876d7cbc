/*
 * Declares the in-process (@Local) EJB view of the wizard bean. Callers pass context through the
 * void setters setObjName, setUserInfo and setEditorId. They then request form metadata, XML data,
 * pop-help, lists and event handling, mostly returned as String, with event results returned as a
 * raw ArrayList. setObjName, setEditorId, loadFormsMetaData, loadXMLData, callEventManager and
 * getPophelp declare RemoteException and ITMException; the remaining lookups declare only
 * ITMException, and remove declares none. ITMWizardStatefulRemote declares the same methods, so a
 * signature changed in one file leaves the two views out of step unless the other is changed too.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.Local;

@Local
public interface ITMWizardStatefulLocal
{
	public void setObjName(String objName) throws RemoteException,ITMException;
	public String loadFormsMetaData(String formName , String formType , String formId , String locale , String currAppName) throws RemoteException,ITMException;
	public String loadXMLData( String xmlName) throws RemoteException,ITMException;
	/**
	 * callEventManager is overloaded by trailing arguments on a shared eight-argument prefix
	 * ending in currAppName. The nine-argument form adds operation, the ten-argument form adds
	 * custCode, and the eleven-argument form adds code, noTran and edit_flg; two further forms
	 * below end in a UserInfoBean.
	 */
	public ArrayList callEventManager(String eventName, String formId, String blockName, String itemName, String itemValue, ArrayList arrListArgs, String eventType, String currAppName) throws RemoteException,ITMException;
	public ArrayList callEventManager(String eventName, String formId, String blockName, String itemName, String itemValue, ArrayList arrListArgs, String eventType, String currAppName, String operation) throws RemoteException,ITMException;
	public ArrayList callEventManager(String eventName, String formId, String blockName, String itemName, String itemValue, ArrayList arrListArgs, String eventType, String currAppName, String operation, String custCode) throws RemoteException,ITMException;
	/**
	 * This form and the eleven-argument one taking (code, noTran, UserInfoBean) differ only in the
	 * type of the last parameter. A call passing a bare null there is ambiguous and will not
	 * compile until the null is cast to String or UserInfoBean.
	 */
	public ArrayList callEventManager(String eventName, String formId, String blockName, String itemName, String itemValue, ArrayList arrListArgs, String eventType, String currAppName, String code, String noTran, String edit_flg) throws RemoteException,ITMException;
	public String getPophelp(String formId, String blockName, String itemName , String fldValue) throws RemoteException,ITMException;
	/**
	 * Callers of these lookups need only catch ITMException, since none of them declares
	 * RemoteException.
	 */
	public String getSalesPersItemList(String formName, String code ,String mode, UserInfoBean userInfo ) throws ITMException;
	public String getSalesPersTeamList(String ctrlName, String code ,String child_nod, UserInfoBean userInfo ) throws ITMException;	
	public String getActivityCodeList(String formId, String tblName, String colValues) throws ITMException;
	public String getPPProductData(String ctrlName, String code ) throws ITMException;	
	public String getPPPrefixData() throws ITMException;	
	public void remove();
	public String getSuccessMsgDetailList(String msgKey, UserInfoBean userInfo) throws ITMException;
    public String getFormData(String formName) throws ITMException;
	public void setUserInfo(UserInfoBean userInfo)throws ITMException;
	/**
	 * Same first five parameters as the loadFormsMetaData above, with a UserInfoBean added last.
	 */
	public String loadFormsMetaData(String formName , String formType , String formId , String locale , String currAppName, UserInfoBean userInfo ) throws RemoteException,ITMException;
	public ArrayList callEventManager(String eventName, String formId, String blockName, String itemName, String itemValue, ArrayList arrListArgs, String eventType, String currAppName, String operation, String custCode, String noTran, UserInfoBean userInfo ) throws RemoteException,ITMException;
	public ArrayList callEventManager(String eventName, String formId, String blockName, String itemName, String itemValue, ArrayList arrListArgs, String eventType, String currAppName, String code, String noTran, UserInfoBean userInfo ) throws RemoteException,ITMException;
	public void setEditorId(String editorId)throws RemoteException,ITMException;
}
