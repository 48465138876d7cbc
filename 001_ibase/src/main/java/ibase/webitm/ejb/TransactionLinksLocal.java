/*
 * Local business view with two getTransactionLinksData overloads that both return a String. One
 * takes a UserInfoBean context, and the other takes a third String instead.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

/**
 * Interface defination
 */
@Local
public interface TransactionLinksLocal {

	public String getTransactionLinksData(String transId,
			 String formName,UserInfoBean objContext) throws RemoteException, ITMException;
	
	String getTransactionLinksData(String tranId, String tranSl,
			String formName) throws RemoteException, ITMException;
}
