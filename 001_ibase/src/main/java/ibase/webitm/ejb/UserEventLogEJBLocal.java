/*
 * Local view of a user event log with four operations. setEventLog records an event with user,
 * site, date range and remarks. getEventDetailMap returns event details as string pairs,
 * getUserEventLogInfo returns a user's log data, and getEventDescr returns a description.
 */
package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import java.util.Date;
import java.util.HashMap;

public interface UserEventLogEJBLocal {
	
	public void setEventLog( String eventCode, String userId, String eventType,String chgUser, 
			String eventDescr, String siteCode, Date fromDate, Date toDate, String chgTerm,
			String remarks);
	
	public HashMap<String, String> getEventDetailMap(String eventCode,Date fromDate, Date toDate, 
			String userId, String siteCode) throws ITMException, Exception;
	
	public HashMap getUserEventLogInfo(String userId);
	
	public String getEventDescr(String userId) throws ITMException;
}
