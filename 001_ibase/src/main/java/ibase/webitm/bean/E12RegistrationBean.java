/*
 * Carries one registration's values as plain fields, each with a getter and a setter. No method
 * checks, trims or converts a value, so a field stays as the caller set it, and a field never set
 * stays null. The String fields start as null and valid starts as false, so a bean that no step
 * has marked reads as not valid. Being Serializable lets the whole bean be stored along with the
 * session.
 */
package ibase.webitm.bean;

import java.io.Serializable;

/**
 * One self-registration as it travels between E12RegActionServlet (which fills it from the
 * request and keeps it in the session as "e12RegistrationBean") and E12LoginRegistration (which
 * checks and stores it in USER_REGISTRATION and answers through valid). The organisation details
 * (orgType ... contactEmailId) are read by E12LoginRegistration.updateBusinessDetail.
 */
public class E12RegistrationBean implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps a stored bean readable after the class is recompiled, as long
	 * as its fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String emailId = null;
	private String userName = null;
	private String lastName = null;
	private String contactNo = null;
	private String passWdSha = null;
	private String dataSourceName = null;
	private String tranID = null;
	private String otpValue = null;
	private String verificationType = null;
	private String orgType = null;
	private String countryCode = null;
	private String currCode = null;
	private String displayName = null;
	private String legalName = null;
	private String lineOfBusiness = null;
	private String addr1 = null;
	private String addr2 = null;
	private String addr3 = null;
	private String contactEmailId = null;
	/**
	 * valid is the only field that is not a String; it stays false until setValid(true) is called.
	 */
	private boolean valid = false;

	public String getEmailId()
	{
		return emailId;
	}

	public void setEmailId(String emailId)
	{
		this.emailId = emailId;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public String getContactNo()
	{
		return contactNo;
	}

	public void setContactNo(String contactNo)
	{
		this.contactNo = contactNo;
	}

	public String getPassWdSha()
	{
		return passWdSha;
	}

	public void setPassWdSha(String passWdSha)
	{
		this.passWdSha = passWdSha;
	}

	public String getDataSourceName()
	{
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName)
	{
		this.dataSourceName = dataSourceName;
	}

	public String getTranID()
	{
		return tranID;
	}

	public void setTranID(String tranID)
	{
		this.tranID = tranID;
	}

	public String getOtpValue()
	{
		return otpValue;
	}

	public void setOtpValue(String otpValue)
	{
		this.otpValue = otpValue;
	}

	public String getVerificationType()
	{
		return verificationType;
	}

	public void setVerificationType(String verificationType)
	{
		this.verificationType = verificationType;
	}

	public String getOrgType()
	{
		return orgType;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	public String getCurrCode()
	{
		return currCode;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getLegalName()
	{
		return legalName;
	}

	public String getLineOfBusiness()
	{
		return lineOfBusiness;
	}

	public String getAddr1()
	{
		return addr1;
	}

	public String getAddr2()
	{
		return addr2;
	}

	public String getAddr3()
	{
		return addr3;
	}

	public String getContactEmailId()
	{
		return contactEmailId;
	}

	/**
	 * These setters of the organisation details come after all of their getters, not paired with
	 * them as above; each stores its value unchanged.
	 */
	public void setOrgType(String orgType)
	{
		this.orgType = orgType;
	}

	public void setCountryCode(String countryCode)
	{
		this.countryCode = countryCode;
	}

	public void setCurrCode(String currCode)
	{
		this.currCode = currCode;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public void setLegalName(String legalName)
	{
		this.legalName = legalName;
	}

	public void setLineOfBusiness(String lineOfBusiness)
	{
		this.lineOfBusiness = lineOfBusiness;
	}

	public void setAddr1(String addr1)
	{
		this.addr1 = addr1;
	}

	public void setAddr2(String addr2)
	{
		this.addr2 = addr2;
	}

	public void setAddr3(String addr3)
	{
		this.addr3 = addr3;
	}

	public void setContactEmailId(String contactEmailId)
	{
		this.contactEmailId = contactEmailId;
	}

	/**
	 * The is prefix follows the JavaBeans rule for boolean getters, so tools that read properties
	 * by name see this as the property valid.
	 */
	public boolean isValid()
	{
		return valid;
	}

	public void setValid(boolean valid)
	{
		this.valid = valid;
	}
}
