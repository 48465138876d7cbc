/*
 * Declares the remote-client (@Remote) EJB view of the wizard bean, with the same method set as
 * ITMWizardStatefulLocal. Context goes in through the void setters setObjName, setUserInfo and
 * setEditorId. Form metadata, XML, pop-help and list data come back as Strings, and event handling
 * returns a raw ArrayList. Event, metadata, XML and pop-help calls, along with setObjName and
 * setEditorId, declare both RemoteException and ITMException; the list and data lookups declare
 * ITMException only. Keep the signatures identical to the local view so that both stay usable for
 * the same bean.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.Remote;

@Remote
public interface ITMWizardStatefulRemote
{
	public void setObjName(String objName) throws RemoteException,ITMException;
	public String loadFormsMetaData(String formName , String formType , String formId , String locale , String currAppName) throws RemoteException,ITMException;
	public String loadXMLData( String xmlName) throws RemoteException,ITMException;
	/**
	 * Six callEventManager overloads share these eight leading arguments. They then take nothing
	 * more, operation, operation plus custCode, (code, noTran, edit_flg), (operation, custCode,
	 * noTran, UserInfoBean) or (code, noTran, UserInfoBean).
	 */
	public ArrayList callEventManager(String eventName, String formId, String blockName, String itemName, String itemValue, ArrayList arrListArgs, String eventType, String currAppName) throws RemoteException,ITMException;
	public ArrayList callEventManager(String eventName, String formId, String blockName, String itemName, String itemValue, ArrayList arrListArgs, String eventType, String currAppName, String operation) throws RemoteException,ITMException;
	public ArrayList callEventManager(String eventName, String formId, String blockName, String itemName, String itemValue, ArrayList arrListArgs, String eventType, String currAppName, String operation, String custCode) throws RemoteException,ITMException;
	/**
	 * This form has the same arity as the (code, noTran, UserInfoBean) form below and differs only
	 * in its last parameter type. A literal null in that position must be cast, or the call is
	 * ambiguous.
	 */
	public ArrayList callEventManager(String eventName, String formId, String blockName, String itemName, String itemValue, ArrayList arrListArgs, String eventType, String currAppName, String code, String noTran, String edit_flg) throws RemoteException,ITMException;
	public String getPophelp(String formId, String blockName, String itemName , String fldValue) throws RemoteException,ITMException;

	public String getSalesPersItemList(String formName, String code ,String mode, UserInfoBean userInfo ) throws ITMException;
	public String getSalesPersTeamList(String ctrlName, String code ,String child_nod, UserInfoBean userInfo ) throws ITMException;	
	public String getPPProductData(String ctrlName, String code ) throws ITMException;	
	public String getPPPrefixData() throws ITMException;	
	/**
	 * remove declares no checked exception, unlike every other method here.
	 */
	public void remove();
	public String getSuccessMsgDetailList(String msgKey, UserInfoBean userInfo ) throws ITMException;
    public String getFormData(String formName) throws ITMException;
	public void setUserInfo(UserInfoBean userInfo)throws ITMException;
	/**
	 * The loadFormsMetaData overload that also receives the caller's UserInfoBean.
	 */
	public String loadFormsMetaData(String formName , String formType , String formId , String locale , String currAppName, UserInfoBean userInfo ) throws RemoteException,ITMException;
	public ArrayList callEventManager(String eventName, String formId, String blockName, String itemName, String itemValue, ArrayList arrListArgs, String eventType, String currAppName, String operation, String custCode, String noTran,UserInfoBean userInfo ) throws RemoteException,ITMException;
	public ArrayList callEventManager(String eventName, String formId, String blockName, String itemName, String itemValue, ArrayList arrListArgs, String eventType, String currAppName, String code, String noTran,UserInfoBean userInfo) throws RemoteException,ITMException;
   
	public String getActivityCodeList(String formId, String tblName, String colValues) throws ITMException;
	public void setEditorId(String editorId)throws RemoteException,ITMException;
}
