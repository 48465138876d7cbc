/*
 * Remote EJB view of the same Schedule contract, taking a parameter map, an XML string or an XML
 * string for the priority entry point.
 */
package ibase.webitm.ejb;

import ibase.scheduler.utility.interfaces.Schedule;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.Remote;

@Remote
public interface BatchUploadFileRemote extends Schedule
{
	public String schedule(HashMap schParams) throws RemoteException,ITMException;
	public String schedule(String remoteXML) throws RemoteException,ITMException;
	public String schedulePriority(String remoteXML) throws RemoteException,ITMException;
}
