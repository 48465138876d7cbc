/*
 * Local EJB view of UpdateLoadStatus's actionHandler, which takes the batch id in tranId plus
 * xtraParams and forcedFlag.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ActionHandlerLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface UpdateLoadStatusLocal extends ActionHandlerLocal
{
	public String actionHandler(String tranId, String xtraParams,String forcedFlag) throws RemoteException, ITMException;
}
