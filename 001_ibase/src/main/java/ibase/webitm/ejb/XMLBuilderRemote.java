package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

/**
 * Remote view of getDomForAdd; its signature must match the local interface and the bean.
 */
@Remote
public interface XMLBuilderRemote{
	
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
