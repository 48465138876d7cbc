/*
 * Remote EJB business interface for the e-mail bean. It adds three sendEMAIL overloads to
 * ValidatorRemote, matching the local interface method for method.
 */
package ibase.ejb;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface E12EMAILCompRemote extends ValidatorRemote{

	public String sendEMAIL(String xmlString,String formatCode,String xtraParams)throws ITMException;
	public String sendEMAIL(String xmlString,String formatCode,String xtraParams,String emailType,String linkAddr)throws ITMException;
	public String sendEMAIL()throws RemoteException, ITMException;
}
