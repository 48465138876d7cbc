/*
 * Remote EJB view offering the same three data model operations as the local interface: preparing
 * details, reading a user's session log, and finding dirty models by object.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import javax.ejb.Remote;

@Remote
public interface E12DataModelComponentRemote
{
	public String prepareDataModeldetails(String dataSource, String dataModel, String context, boolean log, UserInfoBean userInfo, String history, String sessionId)throws ITMException;
	public String getUserDataModelLog(String userId,String sessionId)throws ITMException;
	public void  findDirtyDataModels(String objName, String context, int runCycle, UserInfoBean userInfo)throws ITMException;
}
