/*
 * Marks a running workflow instance as aborted and reports the outcome as a small
 * ROOT/STATUS/RESULT XML string. The one-argument entry hands a null connection to the
 * connection-taking overload, so that overload opens, commits or rolls back, and closes its own
 * connection; a caller-supplied connection is used as is and is not committed or closed here. The
 * abort sets WF_ABORT on the matching WF_PRC_STATUS row. Only if a row changed does it record the
 * abort through WorkflowEngineEJB and ask the process instance monitor to update the activity
 * status. On failure an error mail is requested and the returned XML has status 0 and the error
 * folder name.
 */
package ibase.wrkflw.utility;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.wrkflw.WorkflowEngineEJB;
import ibase.wrkflw.WorkflowProcessInstanceMonitorEJB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.InitialContext;

public class AbortWorkflow 
{
	/**
	 * Given a fresh monitor at the start of each connection-taking abort; sendErrMail uses it to
	 * send the error mail.
	 */
	WorkflowProcessInstanceMonitorEJB workflowProcessInstanceMonitor;

	/**
	 * Delegates with a null connection; on an exception it logs it, requests an error mail and
	 * returns a status-0 XML naming the error folder instead of throwing.
	 */
	public String abortWrkflw(String processInstanceId)throws BaseException,Exception
	{
		PreparedStatement pStmtAbortWrkflw = null;
	     ResultSet rsWfPrcStatus = null;
		boolean isError = false;
		String retString = "";
		Connection conn = null;
		try
		{
			String workflowErrDirectory = "";
			try
			{	   
				// A null connection makes the overload open and finish its own transaction.
				retString	= abortWrkflw(processInstanceId,conn);
				
		   	}//END TRY
		   	catch(BaseException be)
		   	{
		   		BaseLogger.log("0",null,null,"@@@@ Devon BaseException :"+be.getMessage());
		   		be.printStackTrace();
		   		isError = true;
		   		//if processing failuer for any reason
		   		workflowErrDirectory = sendErrMail(processInstanceId,"");
		   		retString = "<ROOT><STATUS><![CDATA[0]]></STATUS><RESULT><![CDATA[Error Occured check in folder "+workflowErrDirectory+" for detail ]]></RESULT></ROOT>";	   		  
		   	}
		   	catch(Exception e)
		   	{
		   		BaseLogger.log("0",null,null,"@@@@ Devon Exception :"+e.getMessage());
		   		e.printStackTrace();
		   		isError = true;
		   		//if processing failuer for any reason
		   		workflowErrDirectory = sendErrMail(processInstanceId,"");
		   		retString = "<ROOT><STATUS><![CDATA[0]]></STATUS><RESULT><![CDATA[Error Occured check in folder "+workflowErrDirectory+" for detail ]]></RESULT></ROOT>";
		   	}	   	
			return retString;
		}//	END TRY
		catch(Throwable e)
		{
			// Only throwables that are not Exceptions reach here, because both inner catches
			// handle Exception; they are rethrown unchanged.
			throw e;
		}//END CATCH
	}//END abortWrkflw

	/**
	 * Uses conn when given. When conn is null it opens a workflow database connection with
	 * auto-commit off and marks it local, so finally commits it on success or rolls it back on
	 * error. Returns a status-1 XML when the abort row was updated, an empty string when no row
	 * matched, or a status-0 XML on exception.
	 */
	public String abortWrkflw(String processInstanceId, Connection conn)throws BaseException,Exception
	{
		PreparedStatement pStmtAbortWrkflw = null;
	    ResultSet rsWfPrcStatus = null;
	    boolean isError = false;
	    String retString = "";
	    boolean isLocalConn = false;
	    try
	    {  
	    	workflowProcessInstanceMonitor = new WorkflowProcessInstanceMonitorEJB();
	    	WorkflowProcessInstanceMonitorEJB workflowProcessInstanceMonitorLocal = new WorkflowProcessInstanceMonitorEJB();
	    	WorkflowLogger.info("[AbortWorkflow] Aborting workflow for processInstanceId [ "+processInstanceId+" ] ");
	    	// Splits the combined id into process id and instance id; the instance id must parse
	    	// as an int at the bind below, otherwise NumberFormatException lands in the generic
	    	// catch and the error XML is returned.
	    	String processId  = WorkflowProcessIdGenerator.getInstance().getProcessId(processInstanceId);	
			String instanceId = WorkflowProcessIdGenerator.getInstance().getInstanceId(processInstanceId);
			if(conn == null)
			{
		        conn = getConnection();
		        // Auto-commit is off so the abort flag, the transaction status and the activity
		        // update are committed or rolled back together in finally.
		        conn.setAutoCommit(false);
		        isLocalConn = true;
			}
				String sqlAbortWrkflw = "UPDATE WF_PRC_STATUS SET WF_ABORT = 'Y' WHERE PROCESS_ID = ? AND INSTANCE_ID =? ";
				
				pStmtAbortWrkflw = conn.prepareStatement(sqlAbortWrkflw);
				pStmtAbortWrkflw.setString(1, processId);	        			
	    		pStmtAbortWrkflw.setInt(2, Integer.parseInt(instanceId));
	    		int updateCnt = pStmtAbortWrkflw.executeUpdate();
	    		// Zero means no WF_PRC_STATUS row matched this process and instance; nothing else
	    		// is updated and retString stays empty.
	    		if(updateCnt > 0)
	    		{
	    			BaseLogger.log("3",null,null,"Workflow Abort status updated...");
	    			WorkflowEngineEJB workflowEngineEJB = new WorkflowEngineEJB();
	    			workflowEngineEJB.updateTransWfStatus(processId,instanceId,"Worklow Aborted for instance id :"+instanceId,conn);
	    			
	    			//calling updateActivityStatus 
	    			
	    			retString = "<ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA[Completing : "+processInstanceId+"]]></RESULT></ROOT>";
	    			BaseLogger.log("3",null,null,"@@@@ retString :[ "+retString +" ]");
	    			BaseLogger.log("3",null,null,"workflowProcessInstanceMonitorLocal : [ "+ workflowProcessInstanceMonitorLocal.toString() +" ]");
	    	    	// Passes '2' and 'E' with the success XML; the returned boolean is stored in
	    	    	// isError, so a true result makes finally roll back a locally opened
	    	    	// connection.
	    	    	isError	= workflowProcessInstanceMonitorLocal.updateActivityStatus(processInstanceId,"2","","","","","E",retString,conn);
	    			BaseLogger.log("3",null,null,"@@@@ isError :[ "+isError +" ]");
	    		}//END IF
	    		else
	    		{
	    			BaseLogger.log("3",null,null,"Workflow Abort Fail...");
	    		}//END ELSE
	    		// Closed here on the normal path; nulling it stops finally from closing it again.
	    		pStmtAbortWrkflw.close();
	    		pStmtAbortWrkflw = null;
	    }//END TRY
	    catch(BaseException be)
	    {
	    	BaseLogger.log("0",null,null,"@@@@ Devon BaseException :"+be.getMessage());
	    	be.printStackTrace();
	    	isError = true;
	    	//if processing failuer for any reason
	    	String workflowErrDirectory = sendErrMail(processInstanceId,"");
	    	retString = "<ROOT><STATUS><![CDATA[0]]></STATUS><RESULT><![CDATA[Error Occured check in folder "+workflowErrDirectory+" for detail ]]></RESULT></ROOT>";	   		  
	    }
	    catch(Exception e)
	    {
	    	BaseLogger.log("0",null,null,"@@@@ Devon Exception :"+e.getMessage());
	    	e.printStackTrace();
	    	isError = true;
	    	//if processing failuer for any reason
	    	String workflowErrDirectory = sendErrMail(processInstanceId,"");
	    	retString = "<ROOT><STATUS><![CDATA[0]]></STATUS><RESULT><![CDATA[Error Occured check in folder "+workflowErrDirectory+" for detail ]]></RESULT></ROOT>";
	    }//END CATCH		   
	    
	    finally
	    {
	    	//*************CLOSE THE STATEMENTS [START]************************************************
	    	try
	    	{
	    	    if(pStmtAbortWrkflw != null)
		        {	
		        	pStmtAbortWrkflw .close();
		        	pStmtAbortWrkflw = null;
		        }//END IF
		        if(rsWfPrcStatus != null)
		        {	
		        	rsWfPrcStatus .close();
		        	rsWfPrcStatus = null;
		        }//END IF
		        if(conn != null)
		        {
		        	// A connection passed in by the caller is left open and uncommitted; only one
		        	// opened in this method is committed or rolled back and then closed.
		        	if(isLocalConn)
		        	{
		        		if(isError)
		        		{
		        			conn.rollback();
		        		}//END IF
		        		else
		        		{
		        			conn.commit();
		        		}//END ELSE
		        		conn.close();
		        		conn = null;
		        	}//END IF
		        }//END IF
	        }//END TRY
	        catch(Exception e)
	        {
	        	// A failure while closing, committing or rolling back is reported by throwing
	        	// BaseException after the error mail is requested.
	        	System.err.println("Exception :AbortWorkflow :abortWrkflw :==>finally\n"+e.getMessage());
	        	WorkflowLogger.info("Exception occured : abortWrkflw : finally : ["+e.getMessage()+"]");
	        	String workflowErrDirectory = sendErrMail(processInstanceId,"");
	        	retString = "<ROOT><STATUS><![CDATA[0]]></STATUS><RESULT><![CDATA[Error Occured check in folder "+workflowErrDirectory+" for detail ]]></RESULT></ROOT>";
	        	throw new BaseException(e);
	        }//END CATCH		   
	    	//*************CLOSE THE STATEMENTS [END ]**************************************************
	    }//END FINALLY
	    return retString;
	}//END abortWrkflw
	
	/**
	 * Opens a connection to the database named by CommonConstants.WRKFLW_DB; BaseException passes
	 * through unchanged and any other exception is wrapped in BaseException.
	 */
	private Connection getConnection() throws BaseException
	{
		Connection con = null;
		try
		{
			ConnDriver connDriver = new ConnDriver();
			con = connDriver.getConnectDB(CommonConstants.WRKFLW_DB);
			return con;
		}
		catch(BaseException be)
		{
			throw be;
		}
		catch(Exception e)
		{
			throw new BaseException(e);
		}
	}//END getConnection
	
	//call for send the error mail to login user of instance
	private String sendErrMail(String processInstanceId,String resultStr)
	{
		// Returns the error folder name from the monitor's sendErrorMail, or an empty string if
		// sending throws, so the caller can still build the error XML.
		String wrkflwErrDirectory = "";
		try
		{
			wrkflwErrDirectory = workflowProcessInstanceMonitor.sendErrorMail(processInstanceId,resultStr);
		}//END TRY
		catch(Exception e)
		{
			e.printStackTrace();
		}//END CATCH
		return wrkflwErrDirectory;
	}//END sendErrMail
	/**
	 * Builds a JNDI InitialContext from AppConnectParm properties, wrapping any non-BaseException
	 * failure in BaseException.
	 */
	private InitialContext getInitialContext() throws BaseException
	{
		InitialContext ctx = null;
		try
		{
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty());
			return ctx;
		}//END TRY
		catch(BaseException be)
		{
			throw be;
		}
		catch(Exception e)
		{
			throw new BaseException(e);
		}//END CATCH
	}//END getInitialContext
}//END CLASS
