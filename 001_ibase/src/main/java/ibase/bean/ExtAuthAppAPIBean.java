package ibase.bean;

import java.io.Serializable;

/**
 * An endpoint (API) an external application may call (AUTH_APP_API): the application's id and
 * the endpoint's name.
 */
public class ExtAuthAppAPIBean implements Serializable
{
	private String appId;
	private String apiName;

	public String getAppId()
	{
		return appId;
	}

	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	public String getApiName()
	{
		return apiName;
	}

	public void setApiName(String apiName)
	{
		this.apiName = apiName;
	}

	/**
	 * Used in log lines. An unset field prints as "null".
	 */
	public String toString()
	{
		return "ExtAuthAppAPIBean[appId=" + appId + ", apiName=" + apiName + "]";
	}
}
