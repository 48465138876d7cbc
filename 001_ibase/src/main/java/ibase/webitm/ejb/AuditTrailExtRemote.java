/*
 * Remote view of the audit bean with the same six signatures as AuditTrailExtLocal, listed in a
 * different order. The two saveActionPerformedInAudit forms differ only by modDataWhereStr, and
 * the two updateAuditResponse forms take either a response string or a UserInfoBean.
 */
package ibase.webitm.ejb;

import ibase.utility.BaseException;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

/**
 * Exposes the bean through a remote reference.
 */
@Remote
public interface AuditTrailExtRemote {
	/**
	 * This form places modDataWhereStr after actionType, and otherwise matches the overload below.
	 */
	public String saveActionPerformedInAudit(String tranID, String actionType,String modDataWhereStr, String objContext, String xtraParams,String actionDesc, String remarks, UserInfoBean userInfo)  throws RemoteException, ITMException;
	public String saveActionPerformedInAudit(String tranID, String actionType,String objContext, String xtraParams, String actionDesc ,String remarks, UserInfoBean userInfo)    throws RemoteException, ITMException ;
	/**
	 * Unlike the other methods here, the updateAuditResponse forms declare BaseException instead
	 * of ITMException.
	 */
	public void updateAuditResponse (String sLogins, String xtraParams,String sess_id,String sResponse)throws RemoteException, BaseException ;
	public void updateAuditResponse (String sLogins, String xtraParams,String sess_id, UserInfoBean userInfo) throws RemoteException, BaseException;
	public String getAuditTrailOpt(String winName, UserInfoBean userInfo) throws RemoteException, ITMException;
	/**
	 * Returns a boolean after taking the modified and original XML values, the action description,
	 * remarks and a valueSeq.
	 */
	public boolean saveValuesInAudit(String tranID, String actionType,String xmlValuesMod, String xmlValuesOrg, String objContext,	String xtraParams, String actionDesc,String remarks, String valueSeq, UserInfoBean userInfo)  throws RemoteException, ITMException;
}//AuditTrailExtRemote
