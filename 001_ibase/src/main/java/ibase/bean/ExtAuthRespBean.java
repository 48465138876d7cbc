/*
 * Plain serializable holder of fifteen string values about one user, each with a getter and a
 * setter; no method validates, trims or converts, so each value reads back exactly as stored.
 */
package ibase.bean;

import java.io.Serializable;

/**
 * The signed-in user's details that go into the claims of an external-authentication token.
 */
public class ExtAuthRespBean implements Serializable
{
	/**
	 * Every field starts as null and stays null until its setter runs, so a reader must expect
	 * null for any value never set.
	 */
	private String userId;
	private String region;
	private String designation;
	private String reportToCode;
	/**
	 * First and last name are kept as two separate values; no combined name is built here.
	 */
	private String firstName;
	private String lastName;
	private String division;
	private String email;
	private String hq;
	private String entityType;
	private String entityCode;
	private String enterprise;
	private String transDb;
	private String loginSite;
	private String profileId;

	/**
	 * Each setter overwrites its field outright: a second call keeps only the last value, and
	 * passing null clears it.
	 */
	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getRegion()
	{
		return region;
	}

	public void setRegion(String region)
	{
		this.region = region;
	}

	public String getDesignation()
	{
		return designation;
	}

	public void setDesignation(String designation)
	{
		this.designation = designation;
	}

	public String getReportToCode()
	{
		return reportToCode;
	}

	public void setReportToCode(String reportToCode)
	{
		this.reportToCode = reportToCode;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public String getDivision()
	{
		return division;
	}

	public void setDivision(String division)
	{
		this.division = division;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getHq()
	{
		return hq;
	}

	public void setHq(String hq)
	{
		this.hq = hq;
	}

	public String getEntityType()
	{
		return entityType;
	}

	public void setEntityType(String entityType)
	{
		this.entityType = entityType;
	}

	public String getEntityCode()
	{
		return entityCode;
	}

	public void setEntityCode(String entityCode)
	{
		this.entityCode = entityCode;
	}

	public String getEnterprise()
	{
		return enterprise;
	}

	public void setEnterprise(String enterprise)
	{
		this.enterprise = enterprise;
	}

	/**
	 * Under JavaBeans naming this getter and setter pair exposes a property called transDb,
	 * spelled with a lower-case b, which matters to any code that maps properties by name.
	 */
	public String getTransDb()
	{
		return transDb;
	}

	public void setTransDb(String transDb)
	{
		this.transDb = transDb;
	}

	public String getLoginSite()
	{
		return loginSite;
	}

	public void setLoginSite(String loginSite)
	{
		this.loginSite = loginSite;
	}

	public String getProfileId()
	{
		return profileId;
	}

	public void setProfileId(String profileId)
	{
		this.profileId = profileId;
	}
}
