/*
 * Remote view declaring the same two schedule overloads, taking a HashMap or a string and
 * returning a String.
 */
package ibase.scheduler.ejb;

import ibase.utility.BaseException;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.Remote;

@Remote
public interface BaseRegisteredRemote {

	
	public String schedule (HashMap map) throws RemoteException, BaseException ;
	public String schedule (String scheduleParamXML) throws RemoteException, BaseException ;
}
