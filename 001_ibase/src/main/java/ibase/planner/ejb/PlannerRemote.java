/*
 * Remote view declaring the same two operations as the local view: calldeleteData, matching
 * CallDeletePlan's six-String signature, and validatePlan, which takes keys, a value HashMap and
 * user info.
 */
package ibase.planner.ejb;

import ibase.utility.UserInfoBean;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.Remote;

@Remote
public interface PlannerRemote {
	public String  calldeleteData(String compName,String objName,String primaryKeyCol,String primaryKeyType,String pkFldValue,String tableName)throws RemoteException, Exception; 

	public String validatePlan(String sprsCode, String periodCode,String planId,HashMap valueMap,String chgUser,String sts,String areaType,String tranId,UserInfoBean userInfo)throws RemoteException,Exception;
}
