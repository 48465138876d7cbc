/*
 * Carries one invited user's names, contact details, profile, site, licence, grade, department and
 * enterprise values as a plain bean with no mapping annotations, so whatever reads or writes the
 * tables must copy each value itself. Values go in and out through the accessors, except that
 * profileId, siteCode and selected are public fields that code may also touch directly.
 */
package ibase.hibernate.bean;

/**
 * A user invited to the enterprise, as UserInvitationDAO reads and writes it by JDBC (USERS and
 * the registration tables); it is not mapped by Hibernate.
 */
public class InviteUser {
	private String code;
	private String userFirstName;
	private String userLastName;
	private String emailId;
	private String mobileNo;
	/**
	 * This field is public, unlike the fields around it, so a direct assignment and setProfileId
	 * change the same value; siteCode below works the same way.
	 */
	public String profileId;
	public String siteCode;
	private String userLevel;
	private String uuid;
	private String entityCode;
	private String userType;
	private String licType;
	private String itemSer;
	private String grade;
	private String deptCode;
	private String transDB;
	private String enterprise;
	private String chgUser;
	/**
	 * profileName and status are written through setters alone; this class offers no getter for
	 * either.
	 */
	private String profileName;
	private String status;
	/**
	 * Public and primitive, so a new instance starts as false until setSelected or a direct
	 * assignment changes it.
	 */
	public boolean selected;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUserFirstName() {
		return userFirstName;
	}

	public void setUserFirstName(String userFirstName) {
		this.userFirstName = userFirstName;
	}

	public String getUserLastName() {
		return userLastName;
	}

	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	/**
	 * Returns the public field itself, so a value assigned to profileId directly is what this
	 * gives back.
	 */
	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public String getSiteCode() {
		return siteCode;
	}

	/**
	 * Replaces siteCode with no check, so null or empty values are kept as given.
	 */
	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getEntityCode() {
		return entityCode;
	}

	public void setEntityCode(String entityCode) {
		this.entityCode = entityCode;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getLicType() {
		return licType;
	}

	public void setLicType(String licType) {
		this.licType = licType;
	}

	public String getItemSer() {
		return itemSer;
	}

	public void setItemSer(String itemSer) {
		this.itemSer = itemSer;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public String getTransDB() {
		return transDB;
	}

	public void setTransDB(String transDB) {
		this.transDB = transDB;
	}

	public String getEnterprise() {
		return enterprise;
	}

	public String getChgUser() {
		return chgUser;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
