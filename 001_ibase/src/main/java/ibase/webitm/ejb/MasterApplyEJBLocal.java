package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

/**
 * Local view of MasterApplyEJB: applies the pending transactions of a loaded batch (BATCHLOAD /
 * BATCHLOADDET) to the master table of their window.
 */
@Local
public interface MasterApplyEJBLocal
{
	/**
	 * Applies every pending (LOAD_STAT 'N') transaction of the batch; "" when all were applied,
	 * otherwise the error XML of the last one that failed.
	 */
	public String applyMasterTable(String batchId, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException;
}
