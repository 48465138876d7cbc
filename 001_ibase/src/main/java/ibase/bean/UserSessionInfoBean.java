package ibase.bean;

import java.io.Serializable;

/**
 * A user's session in the application-wide map of signed-in sessions (ApplicationTO /
 * servlet context attribute applLevUserInfo, keyed "loginCode:sessionId"): the device the
 * session runs on, and whether (Y) and when (milliseconds) the session was destroyed.
 */
public class UserSessionInfoBean implements Serializable
{
	private String deviceId;
	/**
	 * "N" until the session is destroyed, then "Y".
	 */
	private String sessionDestroy = "N";
	/**
	 * Milliseconds. 0 until the session is destroyed.
	 */
	private long destroyTime;

	public String getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	public String getSessionDestroy()
	{
		return sessionDestroy;
	}

	public void setSessionDestroy(String sessionDestroy)
	{
		this.sessionDestroy = sessionDestroy;
	}

	public long getDestroyTime()
	{
		return destroyTime;
	}

	public void setDestroyTime(long destroyTime)
	{
		this.destroyTime = destroyTime;
	}
}
