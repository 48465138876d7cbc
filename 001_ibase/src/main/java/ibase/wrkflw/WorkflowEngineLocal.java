package ibase.wrkflw;

import ibase.utility.BaseException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Local;

/**
 * Local view of the workflow engine. Overloads taking a Connection let a caller run the call on an
 * existing connection.
 */
@Local
public interface WorkflowEngineLocal {

	/**
	 * Creates an activity instance for the given process instance.
	 * @param  prcInstId
	 * @param  activityId
	 * @param  chkActivityFlag
	 * @return     message/status
	 * @exception  RemoteException
	 * @exception  BaseException
	 */
	public String createActivity( String prcInstId, String activityId, boolean chkActivityFlag) throws RemoteException, BaseException;

	/**
	 * Swich method for workflow engine. Performs the activity of the given process instance.
	 * @param  prcInstId
	 * @param  conn, existing connection or null
	 * @param  performerCode
	 * @return     message
	 * @exception  RemoteException
	 * @exception  BaseException
	 */
	public String performActivity( String prcInstId, Connection conn, String performerCode) throws RemoteException, BaseException;
	/**
	 * Completes the activity identified by prcInstId for the given performer; returns a message.
	 */
	public String completeActivity( String prcInstId, String performerCode) throws RemoteException, BaseException;
	/**
	 * Checks the process instance for escalation, using conn when one is given.
	 */
	public String checkForEscalation( String prcInstId, Connection conn) throws RemoteException, BaseException;
    public String completeActivity( String prcInstId, String performerCode, Connection conn) throws RemoteException, BaseException ;
	/**
	 * Same as the three-argument createActivity but runs on the supplied connection.
	 */
	public String createActivity( String prcInstId, String activityId
									, boolean chkActivityFlag, Connection conn) throws RemoteException, BaseException;

}
