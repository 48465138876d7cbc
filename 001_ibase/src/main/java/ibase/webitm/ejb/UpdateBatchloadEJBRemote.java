/*
 * Remote view of the batch-load scheduler, declaring the same three methods as the local view. It
 * extends BaseRegisteredRemote, so remote callers get serialized arguments.
 */
package ibase.webitm.ejb;

import ibase.scheduler.ejb.BaseRegisteredRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * Interface defination
 */
public interface UpdateBatchloadEJBRemote  extends  BaseRegisteredRemote {

	String schedule(HashMap param) throws RemoteException,ITMException;
	
	String schedule(String scheduleParamXML) throws RemoteException,ITMException;

	String schedulePriority(String paramString) throws RemoteException,ITMException;
}
