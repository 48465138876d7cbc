package ibase.planner.ejb;

import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;

/**
 * Starts the workflow of a planner transaction (e.g. "w_sprs_plan_aprv" / "sprs_plan_aprv") on the
 * caller's connection. Returns "success" when the workflow was started, otherwise the error XML.
 */
public class GenericWorkflowClass
{
	public String invokeWorkflow(Connection conn, String tranId, String xtraParams, String winName, String objName, UserInfoBean userInfo) throws ITMException
	{
		BaseLogger.log("2", userInfo, null, "GenericWorkflowClass : invokeWorkflow : tranId [" + tranId + "] objName [" + objName + "]");
		// Fully qualified because the class of ibase.webitm.utility has this class's simple name.
		// The caller's connection is neither committed nor closed here; the caller owns it.
		String retString = new ibase.webitm.utility.GenericWorkflowClass().invokeWorkflow(conn, tranId, xtraParams, winName, objName);
		BaseLogger.log("3", userInfo, null, "GenericWorkflowClass : invokeWorkflow : retString [" + retString + "]");
		return retString;
	}
}
