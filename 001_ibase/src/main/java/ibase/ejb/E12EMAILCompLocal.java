/*
 * Local EJB business interface for the e-mail bean. It adds three sendEMAIL overloads to
 * ValidatorLocal; in E12EMAILComp the no-argument one only returns "".
 */
package ibase.ejb;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface E12EMAILCompLocal extends ValidatorLocal{

	public String sendEMAIL(String xmlString,String formatCode,String xtraParams)throws ITMException;
	public String sendEMAIL(String xmlString,String formatCode,String xtraParams,String emailType,String linkAddr)throws ITMException;
	public String sendEMAIL()throws RemoteException, ITMException;
}
