package ibase.wrkflw;

import ibase.utility.BaseException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Remote;

/**
 * Remote view of the workflow engine; the third String of performActivity and completeActivity is
 * named strServerInfo here but performerCode in the local view.
 */
@Remote
public interface WorkflowEngineRemote{
	
	/**
	 * Creates an activity instance for the given process instance.
	 * @param  prcInstId, Process instance id
	 * @param  activityId, Name of the Activity
	 * @param  chkInOutFlag, Check Flag
	 * @return     message/status
	 * @exception  RemoteException
	 * @exception  BaseException
	 */
	public String createActivity(String prcInstId, String activityId, boolean chkInOutFlag ) throws RemoteException, BaseException;
	
	/**
	 * Swich method for workflow engine. Performs the activity of the given process instance.
	 * @param  prcInstId, Process instance id
	 * @param  conn, existing connection or null
	 * @param  strServerInfo
	 * @return     message
	 * @exception  RemoteException
	 * @exception  BaseException
	 */
	public String performActivity(String prcInstId, Connection conn, String strServerInfo) throws RemoteException, BaseException ;
	/**
	 * Completes the activity identified by prcInstId; returns a message.
	 */
	public String completeActivity(String prcInstId, String strServerInfo) throws RemoteException, BaseException;
	/**
	 * Checks the process instance for escalation, using conn when one is given.
	 */
	public String checkForEscalation(String prcInstId, Connection conn) throws RemoteException, BaseException;
    public String completeActivity( String prcInstId, String strServerInfo, Connection conn) throws RemoteException, BaseException ;
	/**
	 * Same as the three-argument createActivity but runs on the supplied connection.
	 */
	public String createActivity(String prcInstId, String activityId, boolean chkFlag, Connection conn) throws RemoteException, BaseException;
}
