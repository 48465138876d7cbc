/*
 * Local EJB view of the period generator, declaring actionHandler with an accounting period code,
 * xtraParams and a forced flag.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ActionHandlerLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface AcctprdGenPrdLocal extends ActionHandlerLocal 
{
// methods/functions
	
	String actionHandler(String  acctPrd, String  xtraParams, String forcedFlag) throws RemoteException, ITMException;

}
