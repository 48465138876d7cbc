/*
 * Local view that inherits both schedule overloads from BaseRegisteredLocal and redeclares them
 * with the same signatures, adding no operations.
 */
package ibase.scheduler.ejb;

import ibase.utility.BaseException;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.Local;

@Local
public interface ExecuteBGProcessLocal extends BaseRegisteredLocal {
	@Override
	public String schedule (HashMap map) throws RemoteException, BaseException ;
	@Override
	public String schedule (String scheduleParamXML) throws RemoteException, BaseException ;
}
