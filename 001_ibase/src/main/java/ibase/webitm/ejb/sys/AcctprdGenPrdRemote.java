/*
 * Remote EJB view of the period generator, with the same actionHandler signature as the local
 * view.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ActionHandlerRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface AcctprdGenPrdRemote extends ActionHandlerRemote 
{
// methods/functions
	
	String actionHandler(String  acctPrd, String  xtraParams, String forcedFlag) throws RemoteException, ITMException;

}
