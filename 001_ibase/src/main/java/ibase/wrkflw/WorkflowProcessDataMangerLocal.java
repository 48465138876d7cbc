package ibase.wrkflw;

import ibase.utility.BaseException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.HashMap;

import javax.ejb.Local;

/**
 * Local view of the process data manager, which reads and writes the input data of process
 * activities.
 */
@Local
public interface WorkflowProcessDataMangerLocal {
	/**
	 * Returns the input data of the given process activity.
	 * @param  processId
	 * @param  instanceId
	 * @param  activityId
	 * @param  seqId
	 * @return     map of the input data
	 * @exception  RemoteException
	 * @exception  BaseException
	 */
	public HashMap getProcessInputData(String processId, int instanceId
		, String activityId, int seqId)  throws RemoteException, BaseException ;
	/**
	 * Stores xmlData as the input data of the activity on the given connection, recording
	 * performerCode.
	 */
	public String saveProcessInputData(String processId, int instanceId
			, String activityId, Connection conn, String xmlData, String performerCode) throws RemoteException, BaseException;
    /**
     * Same as the four-argument getProcessInputData but reads on the supplied connection.
     */
    public HashMap getProcessInputData(String processId, int instanceId
            , String activityId, int seqId, Connection conn)  throws RemoteException, BaseException ;
    public String updateProcessInputData(String processId, int instanceId
            , String activityId, Connection conn, String xmlData, String performerCode) throws RemoteException, BaseException;
	
	/**
	 * Returns the XML data for the object named objName and record refId.
	 */
	public String getXMLData(String objName, String refId)  throws RemoteException, BaseException;
  
	
}
