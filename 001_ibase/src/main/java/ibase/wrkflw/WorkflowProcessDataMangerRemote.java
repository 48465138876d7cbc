/*
 * Remote view of the workflow process data manager. It reads an activity's input data as a map,
 * saves or updates an activity's input XML, and fetches XML by object name and reference id.
 */
package ibase.wrkflw;

import ibase.utility.BaseException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.HashMap;

import javax.ejb.Remote;

@Remote
public interface WorkflowProcessDataMangerRemote {
	
	/**
	 * TransSave makes a call of this signature on the data manager bean and reads $OBJ_NAME,
	 * $REF_ID and $XML_DATA_ALL from the returned map.
	 */
	public HashMap getProcessInputData(String processId, int instanceId
			, String activityId, int seqId)  throws RemoteException, BaseException ;
	
	public String saveProcessInputData(String processId, int instanceId
			, String activityId, Connection conn, String xmlData, String performerCode) throws RemoteException, BaseException;
	
    /**
     * Same lookup, run on a Connection the caller supplies.
     */
    public HashMap getProcessInputData(String processId, int instanceId
            , String activityId, int seqId, Connection conn)  throws RemoteException, BaseException ;
    
    public String updateProcessInputData(String processId, int instanceId
            , String activityId, Connection conn, String xmlData, String performerCode) throws RemoteException, BaseException;
	
	public String getXMLData(String objName, String refId)  throws RemoteException, BaseException;
	
	
	
	
}
