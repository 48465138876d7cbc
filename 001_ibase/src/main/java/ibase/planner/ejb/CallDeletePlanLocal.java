/*
 * Local view of CallDeletePlan's single calldeleteData operation, with the same signature as the
 * remote view.
 */
package ibase.planner.ejb;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local 
public interface CallDeletePlanLocal {

	public String calldeleteData(String compName,String objName,String primaryKeyCol,String primaryKeyType,String pkFldValue,String tableName)throws RemoteException,Exception;
}
