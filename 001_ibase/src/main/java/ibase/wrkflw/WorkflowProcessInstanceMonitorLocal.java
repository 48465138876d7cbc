/*
 * Local business view of the workflow process instance monitor. It creates and updates process and
 * activity instances, reads activity and process status, finds a previous activity, records error
 * status, and sends error mail. Many operations come in pairs: one takes the caller's JDBC
 * Connection as an extra last parameter, and the other does not.
 */
package ibase.wrkflw;

import ibase.utility.BaseException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.ejb.Local;

@Local
public interface WorkflowProcessInstanceMonitorLocal {
	
	
	public String createProcessInstance(String processId, String instanceId, String activityId , String performerCode
			, String processStatus, String xmlData, String remarks, Connection conn)  throws RemoteException, BaseException ;
	
	
	public String createActivityInstance(String prcInstId
			, String activityId, boolean chkStartFlag) throws RemoteException, BaseException ;
	
	
	/**
	 * TransSave calls a method of this signature on the monitor bean. It passes processStatus "2";
	 * null error code, error string and remarks; editFlag "E"; and a ROOT/STATUS/RESULT XML string
	 * as opStr.
	 */
	public void updateActivityStatus(String prcInstId
			, String processStatus,String errorCode,String errorString, String remarks, String performerCode,String editFlag, String opStr) throws RemoteException, BaseException;
	
  
   /**
    * instanceId is an int here and in the other status and previous-activity lookups, but a String
    * in createProcessInstance, getProcessStatus and updateProcessInstance.
    */
   public int getActivityStatus(String processId, int instanceId, String activityId) throws RemoteException, BaseException;
  
  
   public HashMap getActivitiesStatusMap(String processId, int instanceId, ArrayList activitiesList) throws RemoteException, BaseException;
   
   public String getPreviousActivity(String processId, int instanceId
   		, String activityId, int seqId)  throws RemoteException, BaseException ;
   public String getProcessStatus(String processId, String instanceId , String activityId , String actStatus) throws RemoteException, BaseException ;
   /**
    * The Connection form returns a boolean, whereas the form without a Connection returns nothing.
    */
   public boolean updateActivityStatus(String prcInstId
			, String processStatus,String errorCode,String errorString, String remarks, String performerCode, String editFlag, String opStr, Connection conn) throws RemoteException, BaseException ;
   	public HashMap getActivitiesStatusMap(String processId, int instanceId, ArrayList activitiesList, Connection conn) throws RemoteException, BaseException;
   	public String getPreviousActivity(String processId, int instanceId , String activityId, int seqId, Connection conn)  throws RemoteException, BaseException ;
    public String createActivityInstance(String prcInstId
                                         , String activityId, boolean chkStartFlag, Connection conn) throws RemoteException, BaseException ;
	/**
	 * Takes the same parameters as the Connection form of updateActivityStatus.
	 */
	public boolean updateActivityErrorStatus(String prcInstId
			, String processStatus,String errorCode,String errorString, String remarks, String performerCode, String editFlag, String opStr, Connection conn) throws RemoteException, BaseException ;
	/**
	 * Unlike the other operations, the mail and error-directory methods declare no checked
	 * exceptions.
	 */
	public String sendErrorMail(String procName, String instanceId);
	public String sendErrorMail(String procName, String instanceId, Connection conndb);
	public String getWrkflwErrorDir(String errorDirName);
	public String updateProcessInstance(String processId, String instanceId , String activityId
				, String performerCode, String processStatus, String xmlData, String remarks, Connection conn ) throws RemoteException, BaseException ;
	public int getActivityStatus(String processId, int instanceId, String activityId, Connection conn) throws RemoteException, BaseException;
	public String getProcessStatus(String processId, String instanceId , String activityId , String actStatus, Connection conn) throws RemoteException, BaseException ;

	}
