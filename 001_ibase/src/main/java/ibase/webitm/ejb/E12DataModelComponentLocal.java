/*
 * Local EJB view for preparing data model details for a data source, reading a user's data-model
 * log for a session, and finding dirty data models per object and run cycle.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import javax.ejb.Local;

@Local
public interface E12DataModelComponentLocal
{
	public String prepareDataModeldetails(String dataSource, String dataModel, String context, boolean log, UserInfoBean userInfo, String historyId, String sessionId) throws ITMException;
	public String getUserDataModelLog(String userId, String sessionId) throws ITMException;
	public void  findDirtyDataModels(String objName, String context, int runCycle, UserInfoBean userInfo)throws ITMException;
}
