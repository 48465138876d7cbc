/*
 * Default implementation in which both schedule overloads, the map form and the string form, do
 * nothing and return an empty string.
 */
package ibase.scheduler.ejb;

import ibase.utility.BaseException;

import java.rmi.RemoteException;
import java.util.HashMap;

public class BaseRegisteredEJB implements BaseRegisteredLocal,BaseRegisteredRemote {

	@Override
	public String schedule(HashMap map) throws RemoteException, BaseException 
	{
		return "";
	}

	@Override
	public String schedule(String scheduleParamXML)	throws RemoteException, BaseException 
	{
		return "";
	}

}
