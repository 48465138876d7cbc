/*
 * Local business view of the tag bean, declaring the same two tag-query methods as
 * UserTagCompRemote.
 */
package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import javax.ejb.Local;

@Local
public abstract interface UserTagCompLocal
{
	public String getAllTagsDetail(String userId, String transDB, String angComp)
			throws ITMException;

	public String getRefSerWiseTagsDetail(String refSer, String userId, String transDB)throws ITMException;
}
