/*
 * Submits a transaction to workflow and returns the message text for VTSUBMTREJ or VTSUBMTSUC.
 * User info comes from getUserInfo, so it must already be set on the handler. A connection to the
 * user's transaction database is opened first and shared by the workflow call and the message
 * lookups. It is committed when no exception occurred, rolled back otherwise, and then closed.
 */
package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.ActionHandlerEJB;
import ibase.webitm.ejb.ITMDBAccessEJB;

import java.rmi.RemoteException;
import java.sql.Connection;

public class GenericSubmit extends ActionHandlerEJB
{

	@Override
	public String confirm(String tranID ,String xtraParams,String forcedFlag)throws RemoteException,ITMException
	{
		BaseLogger.log("3", null, null, "GenericSubmit confirm");
		BaseLogger.log("3", null, null, "TranId : ["+tranID+"], xtraParams : ["+xtraParams+"], forcedFlag : ["+forcedFlag+"]");
		String retString = "";
		String responseStr = "";
		String transDB = "";
		String objName = "";
		E12GenericUtility genericUtility = new E12GenericUtility();
		boolean isError = false;
		Connection conn= null;
		ConnDriver connDriver = new ConnDriver();
		try
		{
			UserInfoBean userInfo = getUserInfo();
			BaseLogger.log("3", null, null, "GenericSubmit :: userInfo : ["+userInfo+"]");
			transDB = userInfo.getTransDB();
			conn = connDriver.getConnectDB(transDB);
			connDriver = null;
						
			objName = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "objName");
			BaseLogger.log("3", null, null, "objName : ["+objName+"]");
			
			GenericWorkflowClass wfGenericClass = new GenericWorkflowClass();
			// The workflow is looked up by window name "w_" + objName. The object name itself is
			// also passed.
			retString = wfGenericClass.invokeWorkflow(conn, tranID, xtraParams,"w_"+objName,objName);
			BaseLogger.log("3", null, null, "retString : ["+retString+"]");
			// Any "<Errors>" text in the reply means rejection. A null reply counts as success.
			if(retString != null && retString.indexOf("<Errors>") != -1)
			{
				responseStr = new ITMDBAccessEJB().getErrorString("", "VTSUBMTREJ", "", "",conn);
			}
			else
			{
				responseStr = new ITMDBAccessEJB().getErrorString("", "VTSUBMTSUC", "", "", conn);
			}
			BaseLogger.log("3", null, null, "responseStr :["+responseStr+"]");
		}
		catch(Exception e)
		{
			// Set before the rethrow so that the finally block rolls back instead of committing.
			isError = true;
			BaseLogger.log("3", null, null, "Exception in GenericSubmit : ["+e.getMessage()+"]");
			throw new ITMException(e);
		}
		finally
		{
			if(conn != null)
			{
				try
				{
					if(isError)
					{
						// Rollback failures are only printed; a commit failure is thrown. The connection
						// is closed in the same try, so a failed commit skips close.
						conn.rollback();
						BaseLogger.log("3", null, null, "GenericSubmit :: confirm : Connection Rollback");
					}
					else
					{
						conn.commit();
						BaseLogger.log("3", null, null, "GenericSubmit :: confirm : Connection Commit");
					}
					conn.close();
					conn = null;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// A commit or close failure is thrown only when no earlier exception is
					// already propagating, so the original cause is not replaced.
					if(!isError)
					{
						throw new ITMException(e);
					}
				}
			}
		}
		return responseStr;
	}
}
