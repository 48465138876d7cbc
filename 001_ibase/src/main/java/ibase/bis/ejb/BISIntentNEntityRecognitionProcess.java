package ibase.bis.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

/**
 * Base of the intent and entity recognition engines (such as WitAiAPI) that EventManagerEJB runs
 * for an event service whose method name holds "Intent": it hands them the signed-in user.
 */
public abstract class BISIntentNEntityRecognitionProcess
{
	/**
	 * Null until setUserInfo is called. NlpIntentAPI reads its transaction database, so it must be
	 * set before processIntent.
	 */
	private UserInfoBean userInfo = null;

	public void setUserInfo(UserInfoBean userInfo)
	{
		this.userInfo = userInfo;
	}

	public UserInfoBean getUserInfo()
	{
		return userInfo;
	}

	public abstract String processIntent(String inputString) throws ITMException;
}
