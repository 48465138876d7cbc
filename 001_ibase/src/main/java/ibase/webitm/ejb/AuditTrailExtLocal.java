/*
 * Local view of an audit bean with methods that record an action on a transaction, record modified
 * values against the original ones, read an audit option for a window, and update an audit
 * response for logins and a session. It has the same six signatures as AuditTrailExtRemote.
 */
package ibase.webitm.ejb;

import ibase.utility.BaseException;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

/**
 * Exposes the bean to callers in the same application.
 */
@Local
public interface AuditTrailExtLocal {
	
	/**
	 * The two saveActionPerformedInAudit overloads differ only by modDataWhereStr, which this one
	 * takes right after actionType.
	 */
	public String saveActionPerformedInAudit(String tranID, String actionType,String modDataWhereStr, String objContext, String xtraParams,String actionDesc, String remarks, UserInfoBean userInfo)  throws RemoteException, ITMException;
	public String getAuditTrailOpt(String winName, UserInfoBean userInfo) throws RemoteException, ITMException;
	public String saveActionPerformedInAudit(String tranID, String actionType,String objContext, String xtraParams, String actionDesc ,String remarks, UserInfoBean userInfo)    throws RemoteException, ITMException ;
	/**
	 * Takes the modified and the original XML values side by side plus a valueSeq, and reports a
	 * boolean.
	 */
	public boolean saveValuesInAudit(String tranID, String actionType,String xmlValuesMod, String xmlValuesOrg, String objContext,String xtraParams,String actionDesc,String remarks,String valueSeq, UserInfoBean userInfo)  throws RemoteException, ITMException;
	/**
	 * Both updateAuditResponse forms declare BaseException rather than ITMException. One takes a
	 * response string, and the other takes a UserInfoBean in its place.
	 */
	public void updateAuditResponse (String sLogins, String xtraParams,String sess_id,String sResponse)throws RemoteException, BaseException ;
    public void updateAuditResponse (String sLogins, String xtraParams,String sess_id, UserInfoBean userInfo) throws RemoteException, BaseException;
}
