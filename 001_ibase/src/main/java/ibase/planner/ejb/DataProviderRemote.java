package ibase.planner.ejb;

import ibase.utility.UserInfoBean;

import java.rmi.RemoteException;

import javax.ejb.Remote;

/**
 * Remote view of DataProvider: saves one changed plan entry (dates/times of a row of tableName keyed by primaryKeyCol).
 */
@Remote
public interface DataProviderRemote {

	/**
	 * Keep this signature the same as DataProviderLocal.saveData so local and remote callers get
	 * the same save.
	 */
	public String saveData(String objName, String primaryKeyCol, String primaryKeyType, String pkFldValue,
			String tableName, String startDateCol, String updStartDate, String endDateCol, String updEndDate,
			String startTimeCol, String updStartTime, String endTimeCol, String updEndTime, String loginCode,
			String remoteHost, UserInfoBean userInfo) throws RemoteException, Exception;
}
