/*
 * Remote view of the admin bean with the same two operations.
 */
package ibase.scheduler.ejb;

import javax.ejb.Remote;

@Remote
public interface AdminScheduleEJBRemote
{
	void stopAllSchedules();

	void checkTimers();	

}
