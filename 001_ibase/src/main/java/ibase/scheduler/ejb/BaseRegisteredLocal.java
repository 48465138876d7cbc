/*
 * Local view with two ways to pass schedule parameters, a HashMap or a single string, each
 * returning a String.
 */
package ibase.scheduler.ejb;

import ibase.utility.BaseException;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.Local;

@Local
public interface BaseRegisteredLocal  {
	public String schedule (HashMap map) throws RemoteException, BaseException ;
	public String schedule (String scheduleParamXML) throws RemoteException, BaseException ;
}
