/*
 * Declares scheduling operations that take a job map or message string and return a string.
 */
package ibase.scheduler.utility.interfaces;

import java.util.HashMap;

public interface Schedule {
	
	public String schedule(HashMap jobDetails)
	throws Exception;

public String schedule(String message)
	throws Exception;

public String schedulePriority(String messageDetails)
	throws Exception;
}
