/*
 * Checks whether every activity feeding a workflow join has finished and, if so, updates the
 * join's activity status. The activity ids arrive as one '~'-separated string, and each is looked
 * up through WorkflowProcessInstanceMonitorEJB. Lookups use the caller's connection when one is
 * given, and the first activity not in status 3 ends the check. When all listed activities are in
 * status 3, the monitor's updateActivityStatus is called with '2' and a success XML.
 */
package ibase.wrkflw.utility;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseException;
import ibase.wrkflw.WorkflowProcessInstanceMonitorEJB;

import java.sql.Connection;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.InitialContext;

public class JoinActivity 
{
	/**
	 * Passes a null connection so each monitor call uses its connectionless overload; returns an
	 * empty string, and any exception comes back wrapped in BaseException.
	 */
	public String join(String processInstanceId,String joinedActivityStr)throws BaseException
	{
		Connection conn = null;
		try
		{
			join(processInstanceId, joinedActivityStr, conn);
			return "";
		}catch(Exception e)
		{
			throw new BaseException(e);
		}
	}

	public String join(String processInstanceId,String joinedActivityStr,Connection conn)throws BaseException
	{
		
		try
		{   
		    boolean isActivityDone = false;
		    String processId  = WorkflowProcessIdGenerator.getInstance().getProcessId(processInstanceId);	
			String instanceId = WorkflowProcessIdGenerator.getInstance().getInstanceId(processInstanceId);
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			InitialContext ctx = new InitialContext(p);
		    
		    WorkflowProcessInstanceMonitorEJB workflowProcessInstanceMonitor = new WorkflowProcessInstanceMonitorEJB();
			
		    WorkflowLogger.info("Performing Join Activity....");
		    
	    	// For example "A1~A2~A3" yields three ids; an empty string yields none, so the count
	    	// check below passes and the join update still runs.
	    	StringTokenizer activityTokens = new StringTokenizer(joinedActivityStr,"~");
	    	
	    	int noOfActivityTokens = activityTokens.countTokens();
	    	int noOfCompletedActivities = 0;
	    	String currActivityId = "";

	    	// the join is done only when every joined activity has status 3
	    	while(activityTokens.hasMoreTokens())
	    	{
	    		currActivityId = activityTokens.nextToken();
	    		int activityStatus =0;
	    		WorkflowLogger.info("Calling workflowProcessInstanceMonitor :["+workflowProcessInstanceMonitor+"] to chck activity status for ["+processId+"~"+instanceId+"~"+currActivityId+"]"+"currActivityId :["+currActivityId+"] ");
	    		if(conn != null)
	    		{
	    			activityStatus = workflowProcessInstanceMonitor.getActivityStatus(processId,Integer.parseInt(instanceId),currActivityId,conn);
	    		}
	    		else
	    		{
	    			activityStatus = workflowProcessInstanceMonitor.getActivityStatus(processId,Integer.parseInt(instanceId),currActivityId);
	    		}
	    		if(activityStatus == 3)
				{
	    			noOfCompletedActivities++;
				}
				else
				{
					// With A1 in status 3 and A2 not, the count stops at 1, so 1 != 3 and no
					// update is made.
					break;
				}
	    	
	    	}
	    	if(noOfCompletedActivities == noOfActivityTokens)
	    	{
	    		isActivityDone = true;
	    	}
			
			//calling updateActivityStatus : To change the join activity status to DONE
			if(isActivityDone)
	    	{
    		String resultXmlStr = "<ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA[S]]></RESULT></ROOT>";
	    	WorkflowLogger.info("Calling workflowProcessInstanceMonitor.updateActivityStatus with '2' from join");
	    	// Reuses the caller's connection when one was passed in.
	    	if(conn != null)
	    	{
	    		workflowProcessInstanceMonitor.updateActivityStatus(processInstanceId,"2",null,null,null,null,null,resultXmlStr,conn);
	    	}
	    	else
	    	{
	    		workflowProcessInstanceMonitor.updateActivityStatus(processInstanceId,"2",null,null,null,null,null,resultXmlStr);
	    	}
	    	}
	    	return "";
		}catch(Exception e)
		{
			throw new BaseException(e);
		}	
	}
	
}
