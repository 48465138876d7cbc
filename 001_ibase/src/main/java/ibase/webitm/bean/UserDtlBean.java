/*
 * A plain holder for one user's id, password hash field, status, level, profile id and first name.
 * Every field starts as an empty string rather than null.
 */
package ibase.webitm.bean;

public class UserDtlBean{
	private String userId="";
	private String passWdSha="";
	private String status="";
	private String userLevel="";
	private String profileId="";
	private String userFName="";

	public UserDtlBean(){}

	public String getUserId()
	{
		return this.userId;
	}

	public void setUserId(String userId)
	{
		this.userId=userId;
	}

	public String getPassWdSha()
	{
		return this.passWdSha;
	}

	public void setPassWdSha(String passWdSha)
	{
		this.passWdSha=passWdSha;
	}


	public String getStatus()
	{
		return this.status;
	}

	public void setStatus(String status)
	{
		this.status=status;
	}
	/**
	 * The level accessors are named getUsrLevel and setUsrLevel but read and write userLevel, so
	 * bean-property lookup sees a property called usrLevel.
	 */
	public String getUsrLevel()
	{
		return this.userLevel;
	}

	public void setUsrLevel(String usrLevel)
	{
		this.userLevel=usrLevel;
	}


	public String getProfileId()
	{
		return this.profileId;
	}

	public void setProfileId(String profileId)
	{
		this.profileId=profileId;
	}

	public String getUserFName()
	{
		return this.userFName;
	}

	public void setUserFName(String userFName)
	{
		this.userFName=userFName;
	}
}
