/*
 * Local view of the plan delete operations. deleteData takes objName, primaryKeyCol,
 * primaryKeyType, pkFldValue and tableName, the same five Strings that CallDeletePlan looks up by
 * reflection, and deleteTranData repeats that list, optionally with a UserInfoBean.
 * deleteTranPlanData and deleteTranActivityData take sprsCode, periodCode, planDate, planId,
 * activityCodeTransient, tranId and user info.
 */
package ibase.planner.ejb;

import ibase.utility.UserInfoBean;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local 
public interface DeletePlanLocal {

	public  String deleteData(String objName,String primaryKeyCol,String primaryKeyType,String pkFldValue, String tableName)throws RemoteException,Exception;

	public String deleteTranData(String objName,String primaryKeyCol,String primaryKeyType,String pkFldValue, String tableName)throws RemoteException,Exception;
	
	public String deleteTranData(String objName,String primaryKeyCol,String primaryKeyType,String pkFldValue, String tableName,UserInfoBean userInfoBN)throws RemoteException,Exception;
	public String deleteTranPlanData(String sprsCode, String periodCode,String planDate,String planId,String activityCodeTransient,String tranId, UserInfoBean userInfoBean)throws RemoteException, Exception;
	public String deleteTranActivityData(String sprsCode, String periodCode,String planDate,String planId,String activityCodeTransient,String tranId, UserInfoBean userInfoBean)throws RemoteException, Exception ;
}
