/*
 * Local EJB view of a Schedule bean whose jobs start either from a parameter map or from an XML
 * string, with a separate priority entry point.
 */
package ibase.webitm.ejb;

import ibase.scheduler.utility.interfaces.Schedule;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.Local;

@Local
public interface BatchUploadFileLocal extends Schedule
{
	public String schedule(HashMap schParams) throws RemoteException,ITMException;
	public String schedule(String remoteXML) throws RemoteException,ITMException;
	public String schedulePriority(String remoteXML) throws RemoteException,ITMException;
}
