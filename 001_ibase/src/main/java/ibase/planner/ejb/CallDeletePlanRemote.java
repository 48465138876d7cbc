/*
 * Remote view of CallDeletePlan's calldeleteData, declared the same way as the local interface.
 */
package ibase.planner.ejb;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface CallDeletePlanRemote {
	public String calldeleteData(String compName,String objName,String primaryKeyCol,String primaryKeyType,String pkFldValue,String tableName)throws RemoteException,Exception;
}
