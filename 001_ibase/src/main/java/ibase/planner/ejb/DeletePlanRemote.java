/*
 * Remote view of the same delete operations as the local interface. deleteData and both
 * deleteTranData overloads take objName, primaryKeyCol, primaryKeyType, pkFldValue and tableName,
 * and one overload adds a UserInfoBean. deleteTranPlanData and deleteTranActivityData take
 * sprsCode, periodCode, planDate, planId, activityCodeTransient, tranId and a UserInfoBean.
 */
package ibase.planner.ejb;

import ibase.utility.UserInfoBean;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface DeletePlanRemote {
	public String deleteData(String objName,String primaryKeyCol,String primaryKeyType,String pkFldValue, String tableName)throws RemoteException,Exception;

	public String deleteTranData(String objName,String primaryKeyCol,String primaryKeyType,String pkFldValue, String tableName)throws RemoteException,Exception;

	public String deleteTranData(String objName,String primaryKeyCol,String primaryKeyType,String pkFldValue, String tableName,UserInfoBean userInfoBN)throws RemoteException,Exception;
	public String deleteTranPlanData(String sprsCode, String periodCode,String planDate,String planId,String activityCodeTransient,String tranId, UserInfoBean userInfoBean)throws RemoteException, Exception;
	public String deleteTranActivityData(String sprsCode, String periodCode,String planDate,String planId,String activityCodeTransient,String tranId, UserInfoBean userInfoBean)throws RemoteException, Exception;
}
