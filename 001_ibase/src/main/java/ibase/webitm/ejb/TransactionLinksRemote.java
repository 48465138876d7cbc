/*
 * Remote counterpart of the local links view with the same two overloads. Arguments and the String
 * result cross the JVM boundary by serialization.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

/**
 * Interface defination
 */
@Remote
public interface TransactionLinksRemote {

	public String getTransactionLinksData(String transId,
			 String formName,UserInfoBean objContext) throws RemoteException, ITMException;
	
	String getTransactionLinksData(String tranId, String tranSl,
			String formName) throws RemoteException, ITMException;
}
