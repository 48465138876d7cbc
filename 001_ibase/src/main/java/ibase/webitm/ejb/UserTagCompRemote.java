/*
 * Remote business view of the tag bean, declaring the same two tag-query methods as
 * UserTagCompLocal, each able to throw ITMException.
 */
package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import javax.ejb.Remote;

@Remote
public abstract interface UserTagCompRemote
{
	public String getAllTagsDetail(String userId, String transDB, String angComp)
			throws ITMException;

	public String getRefSerWiseTagsDetail(String refSer, String userId, String transDB)throws ITMException;
}
