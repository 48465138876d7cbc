/*
 * Declares the remote EJB contract for the sign manager, whose calls return workflow data mostly
 * as strings, plus a count map, a boolean write result and a sign action; every method can throw
 * RemoteException or ITMException.
 */
package ibase.wrkflw;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.ejb.Remote;

/**
 * Remote view of the sign (approval) manager: the signatures asked of a user on transactions
 * (OBJ_SIGN_TRANS), their details, stylesheets and remarks, and the sign/reject/revert action.
 */
@Remote
public interface SignManagerRemote extends Serializable
{
	/**
	 * Takes user info as a plain String, like getTransXMLString and sign, while getWorkFlowOpt and
	 * getUnsignedCountMap take a UserInfoBean.
	 */
	public String getSignXMLString(String user, String siteCode, String objName, String refSer, String refId, int lineNo, boolean isDetail, boolean viewAll, String signDate, String createDate, String operand, String userInfo, String xtraParams) throws RemoteException, ITMException;

	public String getTransXMLString(String user, String siteCode, String refSer, String refId, int lineNo, String userInfo, String xtraParams) throws RemoteException, ITMException;

	public String getXSLString(String refSer, String refId, int lineNo, String roleCode, String xtraParams) throws RemoteException, ITMException;

	/**
	 * Takes the same parameters as getXSLString.
	 */
	public String getMobileXSLString(String refSer, String refId, int lineNo, String roleCode, String xtraParams) throws RemoteException, ITMException;

	public String getWorkFlowOpt(String objName, UserInfoBean userInfo) throws RemoteException, ITMException;

	/**
	 * Returns a raw HashMap, so key and value types are not fixed by this contract.
	 */
	public HashMap getUnsignedCountMap(String entityCode, UserInfoBean userInfo) throws RemoteException, ITMException;

	public String getSignRemarks(String refSer, String refId) throws RemoteException, ITMException;

	/**
	 * Bind values and their types arrive as two raw ArrayLists beside the query and target
	 * database name.
	 */
	public boolean updateXMLBlob(String query, String xmlString, ArrayList bindVarValues, ArrayList bindVarTypes, String transDB) throws RemoteException, ITMException;

	public String sign(int lineNo, String refId, String refSer, String objName, String signStatus, String userId, String siteCode, String remarks, String transXml, String userInfo) throws RemoteException, ITMException;
}
