/*
 * Remote EJB view declaring confirm, which takes a callId, a confirmFlag, xtraParams and a
 * forcedFlag and returns a String.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ActionHandlerRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface CallConfirmServiceRemote extends ActionHandlerRemote 
{
  String confirm(String  callId, String  confirmFlag, String  xtraParams, String forcedFlag) throws RemoteException, ITMException;

}
