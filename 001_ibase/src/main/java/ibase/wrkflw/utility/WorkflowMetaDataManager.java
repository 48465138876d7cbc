package ibase.wrkflw.utility;

import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.wrkflw.metadata.Activity;
import ibase.wrkflw.metadata.Application;
import ibase.wrkflw.metadata.Transition;
import ibase.wrkflw.metadata.WorkflowProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Reads and caches the workflow process definitions.
 *
 * The definition of process "processId" is the file processId.xml in the folder
 * JBOSSHOME/server/default/deploy/ibase.ear/metadata/wrkflw, with the root element
 * &lt;WorkflowProcess Id="processId"&gt; (see ibase.wrkflw.metadata.WorkflowProcessType). The first
 * activity of a process has the process id as its activity id. A definition is read again when its
 * file changes.
 */
public class WorkflowMetaDataManager
{
	/**
	 * This is an eagerly created singleton, and the private constructor allows no other instance.
	 */
	private static final WorkflowMetaDataManager INSTANCE = new WorkflowMetaDataManager();

	/**
	 * The context is created once, under the class lock in getJAXBContext. Each read gets its own
	 * Unmarshaller, because a JAXBContext can be shared across threads but an Unmarshaller cannot.
	 */
	private static JAXBContext jaxbContext = null;

	// processId -> loaded definition with the modification time of its file
	private final Map<String, LoadedProcess> processMap = new ConcurrentHashMap<String, LoadedProcess>();

	/**
	 * Both fields are set before the holder is put into processMap, and it is never changed after
	 * that.
	 */
	private static class LoadedProcess
	{
		WorkflowProcess workflowProcess;
		long lastModified;
	}

	private WorkflowMetaDataManager()
	{
	}

	public static WorkflowMetaDataManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * true when a definition of the process exists and can be read.
	 */
	public boolean isProcessMetadataExists(String processId)
	{
		// Any failure, including an id that escapes the folder or malformed XML, is logged and
		// reported as false.
		try
		{
			return loadProcess(processId) != null;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "WorkflowMetaDataManager.isProcessMetadataExists [" + processId + "] :" + e.getMessage());
			return false;
		}
	}

	/**
	 * This never returns null. A missing definition and an unreadable one both end in
	 * BaseException.
	 */
	public WorkflowProcess getWorkflowProcess(String processId) throws BaseException
	{
		WorkflowProcess workflowProcess = null;
		try
		{
			workflowProcess = loadProcess(processId);
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "WorkflowMetaDataManager.getWorkflowProcess [" + processId + "] :" + e.getMessage());
			throw new BaseException(e);
		}
		if (workflowProcess == null)
		{
			throw new BaseException(new Exception("Workflow process definition not found for process id [" + processId + "]"));
		}
		return workflowProcess;
	}

	/**
	 * The activity of the process, or null when the process has no such activity.
	 */
	public Activity getActivity(String processId, String activityId) throws BaseException
	{
		// This throws BaseException when the definition is missing, and returns null only for an
		// unknown activity.
		return getActivity(getWorkflowProcess(processId), activityId);
	}

	public Activity getActivity(WorkflowProcess workflowProcess, String activityId)
	{
		// When ids are duplicated, the first activity in definition order wins.
		if (workflowProcess == null || activityId == null)
		{
			return null;
		}
		List<Activity> activityList = workflowProcess.getActivities();
		for (int activityCtr = 0; activityCtr < activityList.size(); activityCtr++)
		{
			Activity activity = activityList.get(activityCtr);
			if (activityId.equals(activity.getId()))
			{
				return activity;
			}
		}
		return null;
	}

	/**
	 * Name of the activity, its id when it has no name, or null when the activity is not defined.
	 */
	public String getActivityName(String processId, String activityId) throws BaseException
	{
		Activity activity = getActivity(processId, activityId);
		if (activity == null)
		{
			return null;
		}
		String activityName = activity.getName();
		// A blank name falls back to the id. For example, Name="  " on activity A1 gives "A1".
		if (activityName == null || activityName.trim().length() == 0)
		{
			activityName = activity.getId();
		}
		return activityName;
	}

	/**
	 * Ids of all activities of the process, in definition order.
	 */
	public ArrayList getAllActivities(WorkflowProcess workflowProcess)
	{
		// A null process gives an empty list.
		ArrayList<String> activityIdList = new ArrayList<String>();
		if (workflowProcess != null)
		{
			List<Activity> activityList = workflowProcess.getActivities();
			for (int activityCtr = 0; activityCtr < activityList.size(); activityCtr++)
			{
				activityIdList.add(activityList.get(activityCtr).getId());
			}
		}
		return activityIdList;
	}

	/**
	 * Ids of the activities of the process that no transition leads out of.
	 */
	public ArrayList getEndActivitiesList(String processId) throws BaseException
	{
		WorkflowProcess workflowProcess = getWorkflowProcess(processId);
		// An activity is an end when it is never a From. For example, transitions A->B and B->C
		// give the From set {A, B}, so the end list is [C]. An activity with only a self-loop is
		// not an end.
		HashSet<String> fromActivitySet = new HashSet<String>();
		List<Transition> transitionList = workflowProcess.getTransitions();
		for (int transitionCtr = 0; transitionCtr < transitionList.size(); transitionCtr++)
		{
			fromActivitySet.add(transitionList.get(transitionCtr).getFrom());
		}
		ArrayList<String> endActivityList = new ArrayList<String>();
		List<Activity> activityList = workflowProcess.getActivities();
		for (int activityCtr = 0; activityCtr < activityList.size(); activityCtr++)
		{
			String activityId = activityList.get(activityCtr).getId();
			if (!fromActivitySet.contains(activityId))
			{
				endActivityList.add(activityId);
			}
		}
		return endActivityList;
	}

	/**
	 * The application of the process with the id (a tool's id names its application).
	 */
	public Application getApplication(WorkflowProcess workflowProcess, String applicationId) throws BaseException
	{
		// This throws rather than returning null, unlike getActivity and getTransition.
		if (workflowProcess != null && applicationId != null)
		{
			List<Application> applicationList = workflowProcess.getApplications();
			for (int applCtr = 0; applCtr < applicationList.size(); applCtr++)
			{
				Application application = applicationList.get(applCtr);
				if (applicationId.equals(application.getId()))
				{
					return application;
				}
			}
		}
		throw new BaseException(new Exception("Application [" + applicationId + "] not defined in workflow process ["
				+ (workflowProcess == null ? null : workflowProcess.getId()) + "]"));
	}

	/**
	 * The transition of the process with the id, or null when it is not defined.
	 */
	public Transition getTransition(String processId, String transitionId) throws BaseException
	{
		// The process is loaded before the null check, so a missing definition throws even when
		// transitionId is null.
		WorkflowProcess workflowProcess = getWorkflowProcess(processId);
		if (transitionId == null)
		{
			return null;
		}
		List<Transition> transitionList = workflowProcess.getTransitions();
		for (int transitionCtr = 0; transitionCtr < transitionList.size(); transitionCtr++)
		{
			Transition transition = transitionList.get(transitionCtr);
			// Only the requested id is trimmed. The id in the definition must match without
			// surrounding blanks.
			if (transitionId.trim().equals(transition.getId()))
			{
				return transition;
			}
		}
		return null;
	}

	/**
	 * The transitions leading out of the activity, in definition order.
	 */
	public List getTransitionsFromActivity(WorkflowProcess workflowProcess, String activityId)
	{
		ArrayList<Transition> fromTransitionList = new ArrayList<Transition>();
		if (workflowProcess != null && activityId != null)
		{
			List<Transition> transitionList = workflowProcess.getTransitions();
			for (int transitionCtr = 0; transitionCtr < transitionList.size(); transitionCtr++)
			{
				Transition transition = transitionList.get(transitionCtr);
				// This is an exact match with no trimming, and an unknown activity gives an empty
				// list.
				if (activityId.equals(transition.getFrom()))
				{
					fromTransitionList.add(transition);
				}
			}
		}
		return fromTransitionList;
	}

	/**
	 * Reads the definition file of the process, or returns the cached one when the file did not
	 * change; null when there is no file.
	 */
	private WorkflowProcess loadProcess(String processId) throws IOException, JAXBException
	{
		// A blank id gives null, so isProcessMetadataExists returns false and getWorkflowProcess
		// throws "not found".
		if (processId == null || processId.trim().length() == 0)
		{
			return null;
		}
		// The trimmed id is both the cache key and the file name, so " P1 " and "P1" share one
		// entry.
		processId = processId.trim();
		File metadataDir = new File(CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default"
				+ File.separator + "deploy" + File.separator + "ibase.ear" + File.separator + "metadata" + File.separator + "wrkflw");
		// P1 maps to P1.xml. An id such as "sub/P1" or "../P1" has a different canonical parent
		// folder and is rejected below.
		File processFile = new File(metadataDir, processId + ".xml");
		// the process id must name a file directly in the folder
		if (!metadataDir.getCanonicalFile().equals(processFile.getCanonicalFile().getParentFile()))
		{
			throw new IOException("Invalid workflow process id [" + processId + "]");
		}
		// The cached entry is dropped so that a deleted definition is not served again. A
		// directory named P1.xml also counts as no file.
		if (!processFile.isFile())
		{
			processMap.remove(processId);
			return null;
		}
		long lastModified = processFile.lastModified();
		LoadedProcess loadedProcess = processMap.get(processId);
		// Equality, not "newer than", decides, so restoring an older file also reloads it. A
		// rewrite that keeps the same modification time is not seen.
		if (loadedProcess != null && loadedProcess.lastModified == lastModified)
		{
			return loadedProcess.workflowProcess;
		}
		BaseLogger.log("3", null, null, "WorkflowMetaDataManager reading process definition [" + processFile.getPath() + "]");
		// Two threads may both read the same changed file. The later put replaces the earlier one.
		Unmarshaller unmarshaller = getJAXBContext().createUnmarshaller();
		// On malformed XML, JAXBException leaves the cache as it was, so the next call reads the
		// file again.
		WorkflowProcess workflowProcess = (WorkflowProcess) unmarshaller.unmarshal(processFile);
		loadedProcess = new LoadedProcess();
		loadedProcess.workflowProcess = workflowProcess;
		loadedProcess.lastModified = lastModified;
		// The holder is complete before the put, so readers through the ConcurrentHashMap see both
		// fields set.
		processMap.put(processId, loadedProcess);
		return workflowProcess;
	}

	/**
	 * The static lock makes sure that concurrent first callers create only one context.
	 */
	private static synchronized JAXBContext getJAXBContext() throws JAXBException
	{
		if (jaxbContext == null)
		{
			jaxbContext = JAXBContext.newInstance(WorkflowProcess.class);
		}
		return jaxbContext;
	}
}
