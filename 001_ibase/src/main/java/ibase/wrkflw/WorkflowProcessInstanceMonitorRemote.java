/*
 * Remote business view of the workflow process instance monitor, matching the local view's
 * operations. It manages process and activity instances, status reads, previous-activity lookup,
 * error status, error mail and the error directory. Many operations are paired, with one overload
 * taking the caller's JDBC Connection as its last parameter.
 */
package ibase.wrkflw;

import ibase.utility.BaseException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.ejb.Remote;

@Remote
public interface WorkflowProcessInstanceMonitorRemote {
	
	public String createProcessInstance(String processId, String instanceId
				, String activityId, String startPerformerCode, String processStatus, String xmlData, String remarks, Connection conn)
				throws RemoteException, BaseException ;
	public String createActivityInstance(String prcInstId, String activityId, boolean chkStartFlag) throws RemoteException, BaseException ;
	/**
	 * This connectionless status update returns nothing, while the Connection overload below
	 * returns a boolean.
	 */
	public void updateActivityStatus(String prcInstId
			, String processStatus, String errorCode,String errorString, String remarks, String performerCode , String editFlag, String opStr ) throws RemoteException, BaseException;
    /**
     * The status and previous-activity lookups take instanceId as an int, while
     * createProcessInstance, getProcessStatus and updateProcessInstance take it as a String.
     */
    public int getActivityStatus(String processId, int instanceId, String activityId) throws RemoteException, BaseException;
    public HashMap getActivitiesStatusMap(String processId, int instanceId, ArrayList activitiesList) throws RemoteException, BaseException;
    public String getPreviousActivity(String processId, int instanceId , String activityId, int seqId)  throws RemoteException, BaseException ;
    public String getProcessStatus(String processId, String instanceId , String activityId , String actStatus) throws RemoteException, BaseException ;
    /**
     * Same status update, run on the caller's Connection. Here the performer is named
     * startPerformerCode.
     */
    public boolean updateActivityStatus(String prcInstId
			, String prcocessStatus, String errorCode,String errorString, String remarks, String startPerformerCode , String editFlag, String opStr,Connection conn ) throws RemoteException, BaseException;
	
    public HashMap getActivitiesStatusMap(String processId, int instanceId, ArrayList activitiesList,Connection conn) throws RemoteException, BaseException;
    public String getPreviousActivity(String processId, int instanceId , String activityId, int seqId,Connection conn)  throws RemoteException, BaseException ;
	public String createActivityInstance(String prcInstId, String activityId, boolean chkStartFlag
                                         ,Connection conn) throws RemoteException, BaseException ;
	/**
	 * Has the same parameter list as the Connection form of updateActivityStatus.
	 */
	public boolean updateActivityErrorStatus(String prcInstId
			, String processStatus, String errorCode,String errorString, String remarks, String performerCode , String editFlag, String opStr,Connection conn ) throws RemoteException, BaseException;
	/**
	 * The error-mail and error-directory methods declare neither RemoteException nor
	 * BaseException.
	 */
	public String sendErrorMail(String procName, String instanceId);
	public String sendErrorMail(String procName, String instanceId, Connection conndb);
	public String getWrkflwErrorDir(String errorDirName);
	public String updateProcessInstance(String processId, String instanceId , String activityId
				, String startPerformerCode, String processStatus, String xmlData, String remarks, Connection conn ) throws RemoteException, BaseException ;
	public int getActivityStatus(String processId, int instanceId, String activityId, Connection conn) throws RemoteException, BaseException;
	public String getProcessStatus(String processId, String instanceId , String activityId , String actStatus, Connection conn) throws RemoteException, BaseException ;

}
