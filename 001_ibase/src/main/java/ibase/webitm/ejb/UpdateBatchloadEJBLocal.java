/*
 * Local view of the batch-load scheduler with three schedule-style methods. It extends
 * BaseRegisteredLocal and adds RemoteException and ITMException to each declaration.
 */
package ibase.webitm.ejb;

import ibase.scheduler.ejb.BaseRegisteredLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * Interface defination
 */
public interface UpdateBatchloadEJBLocal  extends BaseRegisteredLocal  {

	String schedule(HashMap param) throws RemoteException,ITMException;
	
	String schedule(String scheduleParamXML) throws RemoteException,ITMException;

	String schedulePriority(String paramString) throws RemoteException,ITMException;
}
