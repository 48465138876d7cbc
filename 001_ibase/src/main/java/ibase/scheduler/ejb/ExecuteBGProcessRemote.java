/*
 * Remote view that inherits both schedule overloads from BaseRegisteredRemote and redeclares them
 * with the same signatures, adding no operations.
 */
package ibase.scheduler.ejb;

import ibase.utility.BaseException;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.Remote;

@Remote
public interface ExecuteBGProcessRemote extends BaseRegisteredRemote {
	@Override
	public String schedule (HashMap map) throws RemoteException, BaseException ;
	@Override
	public String schedule (String scheduleParamXML) throws RemoteException, BaseException ;
}
