/*
 * Local view declaring validatePlan, which takes plan keys, a HashMap of values, change user,
 * status, area type, tranId and user info, plus calldeleteData with CallDeletePlan's signature.
 */
package ibase.planner.ejb;

import ibase.utility.UserInfoBean;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.Local;

@Local 
public interface PlannerLocal {

	public String validatePlan(String sprsCode, String periodCode,String planId,HashMap valueMap,String chgUser,String sts,String areaType,String tranId,UserInfoBean userInfo)throws RemoteException,Exception;
public String calldeleteData(String compName,String objName,String primaryKeyCol,String primaryKeyType,String pkFldValue,String tableName)throws RemoteException,Exception ;
}
