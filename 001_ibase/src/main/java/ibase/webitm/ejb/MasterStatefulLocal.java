package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;

import javax.ejb.Local;

/**
 * Local business view of the transaction editor's stateful bean (MasterStatefulEJB): the members
 * its local callers (the transaction editor servlets, the workflow's transaction save, the bank
 * integration) use. The meaning of each member is that of the same member of MasterStatefulRemote.
 */
@Local
public interface MasterStatefulLocal
{
	/**
	 * Two ways to give the user: the bean itself, or its string form together with the transaction
	 * XML.
	 */
	public void setUserInfo(UserInfoBean userInfo) throws RemoteException;
	public void setUserInfo(String userInfoStr, String transXmlString) throws RemoteException;
	public void setEditorId(String editorId);
	public void setEditFlag(String mode) throws RemoteException, ITMException;
	public void setDataUpload(boolean bool);
	public void setData(String strData) throws ITMException;
	public ArrayList getContextTitlesList(String tranId) throws RemoteException, ITMException;
	public String processRequest(UserInfoBean userInfoObj, String inputXmlString, boolean isAPI, Connection conn) throws RemoteException, ITMException;
	/**
	 * Both processRequest forms take the caller's Connection as an argument; the first takes the
	 * user bean and the whole input XML, and the second takes the request parameters and type.
	 */
	public String processRequest(String requestParams[], String requestType, boolean editReq, String inputXmlString, boolean lastReq, Connection conn) throws RemoteException, ITMException;
	public String validateAndPerformAction(String inputXML, String actionButtonPressed) throws RemoteException, ITMException;
	public String getDataXML(String objContext, String domId, String editFlag, String pageContext) throws RemoteException, ITMException;
	public String getAppendXML(String objContext, String domId, String editFlag, String pageContext) throws RemoteException, ITMException;
	public String getCalculateTax(String transXmlString, String objContext, String detailDomId) throws RemoteException, ITMException;
	public String getDetailXMLDomString(String objName, String objContext, String editFlag, String pkValues, String argFieldValues) throws RemoteException, ITMException;
	/**
	 * Ends this caller's use of the stateful bean; call it once the editor session is done.
	 */
	public void remove();
}
