package ibase.bean;

import java.io.Serializable;

/**
 * An application registered for external authentication (AUTH_APPS): its id, the Base64-encoded
 * key its tokens are signed with, the token time to live in days (scaled by CryptographyUtil),
 * whether the sign-in attempts are limited (enableSecurity T), whether it is active (active T)
 * and the IP addresses it may call from (whiteListIP; NO_IP_CONF_REQUIRED: any).
 */
public class ExtAuthApplicationBean implements Serializable
{
	private String appId;
	private String sharedKey;
	/**
	 * Days as stored. CryptographyUtil scales them, so this is not milliseconds.
	 */
	private int ttl;
	/**
	 * Compared with "T". Null until set, with no default here.
	 */
	private String enableSecurity;
	private String active;
	/**
	 * NO_IP_CONF_REQUIRED lets any address call, otherwise only the listed ones.
	 */
	private String whiteListIP;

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

	public String getEnableSecurity()
	{
		return enableSecurity;
	}

	public void setEnableSecurity(String enableSecurity)
	{
		this.enableSecurity = enableSecurity;
	}

	public String getActive()
	{
		return active;
	}

	public void setActive(String active)
	{
		this.active = active;
	}

	public String getWhiteListIP()
	{
		return whiteListIP;
	}

	public void setWhiteListIP(String whiteListIP)
	{
		this.whiteListIP = whiteListIP;
	}
}
