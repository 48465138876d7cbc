/*
 * Local view of the admin bean: stop all schedule timers, or log timer state.
 */
package ibase.scheduler.ejb;

import javax.ejb.Local;

@Local
public interface AdminScheduleEJBLocal
{
	void stopAllSchedules();

	void checkTimers();

	

}
