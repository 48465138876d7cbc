package ibase.wrkflw.utility;

import ibase.utility.BaseException;

/**
 * Builds and splits the ids of workflow process instances.
 *
 * A process instance id names one row of WF_PRC_STATUS: the process id, the instance id, the
 * activity id and the sequence id joined by ":", e.g. "W_SORDER:12:APPROVE:3" - the same layout
 * the monitor uses for a generated REF_ID ("processId:instanceId:processId"). Ids made by
 * createProcessId hold the process id only; the missing parts then read as "".
 */
public class WorkflowProcessIdGenerator
{
	/**
	 * No part may hold ":", since getPart splits on it and a colon inside a part would shift every
	 * later position.
	 */
	private static final String SEPARATOR = ":";

	private static final int PROCESS_ID = 0;
	private static final int INSTANCE_ID = 1;
	private static final int ACTIVITY_ID = 2;
	private static final int SEQ_ID = 3;

	private static final WorkflowProcessIdGenerator INSTANCE = new WorkflowProcessIdGenerator();

	private WorkflowProcessIdGenerator()
	{
	}

	public static WorkflowProcessIdGenerator getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Id of a new process of processId, before its instance is numbered.
	 */
	public String createProcessId(String processId)
	{
		return trim(processId);
	}

	/**
	 * Id of the activity instance PROCESS_ID/INSTANCE_ID/ACTIVITY_ID/SEQ_ID of WF_PRC_STATUS.
	 */
	public String createProcessInstanceId(String processId, String instanceId, String activityId, String seqId)
	{
		// Null parts go in as "", so a null seqId gives "W_SORDER:12:APPROVE:" and getSeqId
		// answers "" for it.
		StringBuffer idBuff = new StringBuffer();
		idBuff.append(trim(processId)).append(SEPARATOR);
		idBuff.append(trim(instanceId)).append(SEPARATOR);
		idBuff.append(trim(activityId)).append(SEPARATOR);
		idBuff.append(trim(seqId));
		return idBuff.toString();
	}

	public String getProcessId(String processInstanceId) throws BaseException
	{
		return getPart(processInstanceId, PROCESS_ID);
	}

	public String getInstanceId(String processInstanceId) throws BaseException
	{
		return getPart(processInstanceId, INSTANCE_ID);
	}

	public String getActivityId(String processInstanceId) throws BaseException
	{
		return getPart(processInstanceId, ACTIVITY_ID);
	}

	public String getSeqId(String processInstanceId) throws BaseException
	{
		return getPart(processInstanceId, SEQ_ID);
	}

	private String getPart(String processInstanceId, int partNo)
	{
		// A null id answers "" for every part instead of failing.
		if (processInstanceId == null)
		{
			return "";
		}
		// -1 keeps empty trailing parts, so the positions stay fixed
		String[] parts = processInstanceId.trim().split(SEPARATOR, -1);
		// An id made by createProcessId has only one part, so every index above PROCESS_ID ends up
		// here and answers "".
		if (partNo < parts.length)
		{
			// Each part is trimmed again, so "W_SORDER : 12" reads as "W_SORDER" and "12".
			return parts[partNo].trim();
		}
		return "";
	}

	private String trim(String value)
	{
		return value == null ? "" : value.trim();
	}
}
