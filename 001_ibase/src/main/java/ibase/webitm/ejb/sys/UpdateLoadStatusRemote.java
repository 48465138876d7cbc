/*
 * Remote EJB view of the same actionHandler, letting callers outside the container trigger the
 * batch load-status reset.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ActionHandlerRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface UpdateLoadStatusRemote extends ActionHandlerRemote
{
	public String actionHandler(String tranId, String xtraParams,String forcedFlag) throws RemoteException, ITMException;
}
