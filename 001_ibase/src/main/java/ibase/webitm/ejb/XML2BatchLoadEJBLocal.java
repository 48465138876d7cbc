/*
 * Local EJB view of the batch-load save, declaring saveBatchLoadData for callers in the same
 * application.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import javax.ejb.Local;

@Local
public interface XML2BatchLoadEJBLocal
{
	public String saveBatchLoadData(String batchId,String fieldData,UserInfoBean userInfo)throws ITMException;
}
