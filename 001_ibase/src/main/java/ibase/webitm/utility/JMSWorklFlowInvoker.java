package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.sql.Connection;

/**
 * Starts the workflow of a saved transaction for the follow-up actions (action type W of
 * JMSFollowupActions). The data is objName!~~!refSer!~~!refId!~~!userInfo; the workflow is
 * started by GenericWorkflowClass on a connection of the user's database, committed when it
 * answers "success", else rolled back. Answers what GenericWorkflowClass answered.
 */
public class JMSWorklFlowInvoker
{
	private static final String XTRA_PARAMS_SEPARATOR = "~~";

	public String invokeWorkFlow(String jmsData) throws ITMException
	{
		Connection conn = null;
		String retString = "";
		try
		{
			// The -1 limit keeps empty fields. Fewer than four fields throw
			// ArrayIndexOutOfBoundsException, which is rethrown as ITMException.
			String[] inputArr = jmsData.split("!~~!", -1);
			String objName = inputArr[0];
			// refSer is only logged here; GenericWorkflowClass reads REF_SER from TRANSETUP.
			String refSer = inputArr[1];
			String refId = inputArr[2];
			UserInfoBean userInfo = new UserInfoBean(inputArr[3]);
			JMSLogger.log("2", userInfo, null, "JMSWorklFlowInvoker.invokeWorkFlow() objName [" + objName + "] refSer [" + refSer + "] refId [" + refId + "]");
			// The key=value pairs are joined by "~~"; GenericWorkflowClass reads loginEmpCode from
			// them.
			String xtraParams = "loginCode=" + userInfo.getLoginCode() + XTRA_PARAMS_SEPARATOR
					+ "loginEmpCode=" + userInfo.getEmpCode() + XTRA_PARAMS_SEPARATOR
					+ "loginSiteCode=" + userInfo.getSiteCode();
			conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
			// Auto-commit is off so the wf_status change and the process instance are committed or
			// rolled back together.
			conn.setAutoCommit(false);
			retString = new GenericWorkflowClass().invokeWorkflow(conn, refId, xtraParams, "w_" + objName, objName);
			// Any answer other than "success" is rolled back, error XML included.
			if ("success".equalsIgnoreCase(retString))
			{
				conn.commit();
			}
			else
			{
				conn.rollback();
			}
			JMSLogger.log("2", userInfo, null, "JMSWorklFlowInvoker.invokeWorkFlow() result [" + retString + "]");
		}
		catch (Exception e)
		{
			JMSLogger.log("0", null, null, "JMSWorklFlowInvoker.invokeWorkFlow() Exception :[" + E12GenericUtility.getStackTrace(e) + "]");
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (conn != null)
				{
					conn.close();
					conn = null;
				}
			}
			catch (Exception e)
			{
				JMSLogger.log("0", null, null, "JMSWorklFlowInvoker.invokeWorkFlow() close Exception :[" + e.getMessage() + "]");
			}
		}
		return retString;
	}
}
