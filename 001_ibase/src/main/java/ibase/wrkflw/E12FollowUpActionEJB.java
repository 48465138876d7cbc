package ibase.wrkflw;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * Runs the follow-up of a transaction saved through an editor whose object has workflow enabled.
 * The saving servlet queues the transaction in the ServletContext attribute "pendingWrkflwMap"
 * (created by WrkFlwListner) under the key userId~editorId with the value objName~tranId, then
 * calls followUpAction with that key. This class takes the entry out of the map and starts the
 * object's workflow process (TRANSETUP.WRKFLW_INIT of window 'w_' + objName) for the transaction.
 */
public class E12FollowUpActionEJB
{
	/**
	 * Takes the pending entry of pendingWrkflwMapKey (userId~editorId) out of the context's
	 * pendingWrkflwMap and, when TRANSETUP has WORKFLOW_OPT > 0 and a WRKFLW_INIT process for the
	 * object, creates a process instance for the transaction (ref series TRANSETUP.REF_SER, ref
	 * id the tranId, initiated by the user's employee code). Returns without doing anything when
	 * the map or the entry is missing.
	 */
	public void followUpAction(String pendingWrkflwMapKey, ServletContext servletContext, UserInfoBean userInfo) throws ITMException
	{
		String pendingValue = null;
		try
		{
			// Nothing to follow up; log and return without error.
			if (servletContext == null || pendingWrkflwMapKey == null)
			{
				BaseLogger.log("3", userInfo, null, "E12FollowUpActionEJB.followUpAction : no context or key [" + pendingWrkflwMapKey + "]");
				return;
			}
			Object mapObj = servletContext.getAttribute("pendingWrkflwMap");
			if (!(mapObj instanceof Map))
			{
				BaseLogger.log("3", userInfo, null, "E12FollowUpActionEJB.followUpAction : pendingWrkflwMap not found");
				return;
			}
			// Values must be Strings, or the assignment from remove throws.
			@SuppressWarnings("unchecked")
			Map<String, String> pendingWrkflwMap = (Map<String, String>) mapObj;
			// The map is a plain HashMap shared by all requests (see WrkFlwListner).
			synchronized (pendingWrkflwMap)
			{
				// Removal under the lock hands each entry to one call only; a repeated call with
				// the same key finds null.
				pendingValue = pendingWrkflwMap.remove(pendingWrkflwMapKey);
			}
			BaseLogger.log("3", userInfo, null, "E12FollowUpActionEJB.followUpAction : key [" + pendingWrkflwMapKey + "] value [" + pendingValue + "]");
			if (pendingValue == null || pendingValue.trim().length() == 0)
			{
				return;
			}
			// Splits at the first "~". For example, "obj~12~3" gives object "obj" and tranId
			// "12~3".
			int sepIndex = pendingValue.indexOf("~");
			String objName = sepIndex < 0 ? pendingValue : pendingValue.substring(0, sepIndex);
			String tranId = sepIndex < 0 ? "" : pendingValue.substring(sepIndex + 1);
			objName = objName.trim();
			tranId = tranId.trim();
			// A value without "~" has an empty tranId, so no workflow starts.
			if (objName.length() == 0 || tranId.length() == 0)
			{
				BaseLogger.log("3", userInfo, null, "E12FollowUpActionEJB.followUpAction : object or transaction missing in [" + pendingValue + "]");
				return;
			}
			String processInstanceId = startWorkflow(objName, tranId, userInfo);
			BaseLogger.log("2", userInfo, null, "E12FollowUpActionEJB.followUpAction : object [" + objName + "] tranId [" + tranId + "] process instance [" + processInstanceId + "]");
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "Exception :E12FollowUpActionEJB :followUpAction :==>\n" + itme.getMessage());
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :E12FollowUpActionEJB :followUpAction :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
	}

	/**
	 * Reads the object's workflow settings from TRANSETUP and creates the process instance.
	 * Returns the process instance id, or "" when the object has no workflow to start.
	 */
	private String startWorkflow(String objName, String tranId, UserInfoBean userInfo) throws Exception
	{
		String refSer = "";
		String workflowOpt = "";
		String wrkflwInit = "";
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String transDB = userInfo == null ? null : userInfo.getTransDB();
		if (transDB == null || transDB.trim().length() == 0)
		{
			// Fallback database name when the user has none.
			transDB = "Driver";
		}
		try
		{
			conn = new ConnDriver().getConnectDB(transDB);
			pstmt = conn.prepareStatement("SELECT REF_SER, WORKFLOW_OPT, WRKFLW_INIT FROM TRANSETUP WHERE TRAN_WINDOW = ?");
			// For example, object "obj" is set up under window "w_obj".
			pstmt.setString(1, "w_" + objName);
			rs = pstmt.executeQuery();
			// Only the first row is read. With no row, all settings stay empty and nothing starts.
			if (rs.next())
			{
				refSer = checkNull(rs.getString("REF_SER"));
				workflowOpt = checkNull(rs.getString("WORKFLOW_OPT"));
				wrkflwInit = checkNull(rs.getString("WRKFLW_INIT"));
			}
		}
		finally
		{
			// A failed close is logged, not thrown, so it cannot replace the query's result or
			// exception.
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (pstmt != null)
				{
					pstmt.close();
				}
				if (conn != null)
				{
					conn.close();
				}
			}
			catch (Exception e)
			{
				BaseLogger.log("0", userInfo, null, "Exception :E12FollowUpActionEJB :startWorkflow :finally==>\n" + e.getMessage());
			}
		}
		BaseLogger.log("3", userInfo, null, "E12FollowUpActionEJB.startWorkflow : refSer [" + refSer + "] workflowOpt [" + workflowOpt + "] wrkflwInit [" + wrkflwInit + "]");
		int workflowOp = 0;
		try
		{
			// An empty or non-numeric option counts as 0, meaning no workflow.
			workflowOp = workflowOpt.length() == 0 ? 0 : Integer.parseInt(workflowOpt);
		}
		catch (NumberFormatException nfe)
		{
			workflowOp = 0;
		}
		if (workflowOp <= 0 || wrkflwInit.length() == 0)
		{
			return "";
		}
		// Without user info the initiator is null.
		String entityCodeInit = userInfo == null ? null : userInfo.getEmpCode();
		// The parameters are always "<ProcessParam><EDIT_FLAG>E</EDIT_FLAG></ProcessParam>".
		StringBuffer inputParamXML = new StringBuffer("<ProcessParam>");
		inputParamXML.append("<EDIT_FLAG>E</EDIT_FLAG>");
		inputParamXML.append("</ProcessParam>");
		WorkflowProcessInstanceMonitorEJB workflowProcessInstanceMonitor = new WorkflowProcessInstanceMonitorEJB();
		// A null connection makes the monitor open (and close) its own.
		return checkNull(workflowProcessInstanceMonitor.createProcessInstance(wrkflwInit, objName, refSer, tranId, null, entityCodeInit, inputParamXML.toString(), null));
	}

	private String checkNull(String input)
	{
		// Also trims, so blank values count as empty where length is checked.
		return input == null ? "" : input.trim();
	}
}
