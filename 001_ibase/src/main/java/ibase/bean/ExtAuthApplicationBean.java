package ibase.bean;

import java.io.Serializable;

/**
 * An application registered for external authentication: its id, the Base64-encoded key its
 * tokens are signed with, and the token time to live in days (scaled by CryptographyUtil).
 */
public class ExtAuthApplicationBean implements Serializable
{
	private String appId;
	private String sharedKey;
	private int ttl;

	public String getAppId()
	{
		return appId;
	}

	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	public String getSharedKey()
	{
		return sharedKey;
	}

	public void setSharedKey(String sharedKey)
	{
		this.sharedKey = sharedKey;
	}

	public int getTtl()
	{
		return ttl;
	}

	public void setTtl(int ttl)
	{
		this.ttl = ttl;
	}
}
