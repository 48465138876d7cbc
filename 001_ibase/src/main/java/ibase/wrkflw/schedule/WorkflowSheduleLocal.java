/*
 * Local EJB view with three scheduling calls, two keyed by process instance id, one by a parameter
 * map.
 */
package ibase.wrkflw.schedule;

import java.util.HashMap;

import javax.ejb.Local;

@Local
public interface WorkflowSheduleLocal
{
	String schedulePriority(String processInstanceId) throws Exception;
	String schedule(String processInstanceId) throws Exception;
	String schedule(HashMap params)  throws Exception;
}
