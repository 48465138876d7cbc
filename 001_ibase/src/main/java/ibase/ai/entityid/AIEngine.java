package ibase.ai.entityid;

import ibase.utility.UserInfoBean;

/** An engine that finds item codes in extracted document data and learns from confirmed data. */
public interface AIEngine
{
	/**
	 * The document data arrives as a JSON string, alongside the signed-in user.
	 */
	public String getItemCodeList(String dataJsonStr, UserInfoBean userInfo);

	public String trainEngin(String dataJsonStr, UserInfoBean userInfo);
}
