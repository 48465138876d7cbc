package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

/**
 * Local view of the same getDomForAdd contract; keep it in step with the remote interface and the
 * bean.
 */
@Local
public interface XMLBuilderLocal{
	/**
	 * Returns domstr also for better performance during add option
	 * @param objName
	 * @param objContext
	 * @param xml
	 * @param xtraParams
	 * @param userInfo
	 * @return
	 * @throws RemoteException
	 * @throws ITMException
	 */
	public String getDomForAdd(String objName, String objContext, String xml,
			String xtraParams, UserInfoBean userInfo) throws RemoteException ,
	ITMException;
}
