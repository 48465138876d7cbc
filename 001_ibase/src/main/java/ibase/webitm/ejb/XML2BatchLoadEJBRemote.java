/*
 * Remote EJB view declaring the same saveBatchLoadData method, for callers outside the
 * application's JVM.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import javax.ejb.Remote;

@Remote
public interface XML2BatchLoadEJBRemote
{
	public String saveBatchLoadData(String batchId,String fieldData,UserInfoBean userInfo)throws ITMException;
	
}
