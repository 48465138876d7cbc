/*
 * Remote EJB view with the same three scheduling calls, two keyed by process instance id, one by a
 * parameter map.
 */
package ibase.wrkflw.schedule;

import java.util.HashMap;

import javax.ejb.Remote;

@Remote
public interface WorkflowSheduleRemote
{
	String schedulePriority(String processInstanceId) throws Exception;
	String schedule(String processInstanceId) throws Exception;
	String schedule(HashMap params)  throws Exception;
	
}
