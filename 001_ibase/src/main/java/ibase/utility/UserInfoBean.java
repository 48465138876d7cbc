/*
 * Holds one signed-in user's session details as string properties. They are filled one at a time
 * through setters, from a positional employee array in setEmpInfo, or from an XML string in the
 * String constructor. setEmpInfo also keeps a User_Constants.xml file under a folder named by
 * loginCode in step with the bean. It writes the whole file when the file is missing, empty or
 * unparsable; otherwise it rewrites only the constants whose stored value differs. toString emits
 * almost every declared field as a UserInfo XML element through reflection, and getPropValue and
 * getPopupValue look up a subset of properties by name. Several setters replace null or empty
 * input with defaults, so a value read back can differ from the value passed in.
 */
package ibase.utility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every instance field is a String, which keeps the Serializable contract simple and lets toString
 * print each field through reflection without any per-type handling.
 */
public class UserInfoBean implements Serializable {

	/**
	 * Besides identifying the user, this value names the per-user folder holding
	 * User_Constants.xml. setEmpInfo does not set it, so it has to be assigned before setEmpInfo
	 * runs, or the path will contain the folder name null.
	 */
	private String loginCode;
	/**
	 * Kept out of toString output by an explicit name check there, and not read by the String
	 * constructor, so it survives only through setLoginPwd and direct use of the same instance.
	 */
	private String loginPwd;
	private String loginUserId;
	private String loginMobileNo;
	private String loginEmailId;
	private String profileId;
	private String siteCode;
	private String siteDescr;
	private String empCode;
	private String empName;
	private String empFName;
	private String empLName;
	private String empMName;
	private String reportTo;
	private String deptCode;
	private String deptDescr;
	private String emailIdOff;
	private String entityCode;
	private String userLevel;
	private String userType;
	private String itemSer;
	private String isBiUser;
	private String deviceID;
	private String deviceType;
	private String enterprise;
	private String socialOpt;
	private String enterpriseDescr;
	private String inMemUserName;
	private String inMemPassword;
	private String inMemUrl;
	private String sessTimeoutInSecs;
	private String docServerID;
	private String smtpFallback;
	private String city;
	private String fin_entity;
	private String facility_code;
	private String entryType;
	private String entryId;
	private String smtpHost;
	private String smtpPort;
	private String smtpUser;
	/**
	 * Unlike loginPwd, this field is not in the toString exclusion check, so its value appears in
	 * the XML that toString produces.
	 */
	private String smtpPassWD;
	private String smtpProtocolType;
	private String smtpMailFrom;
	private String adminEmailId;
	private String userName;
	private String isPasswordStore;
	private String defaultMenu;
	/**
	 * Filled from the features element in the String constructor; no other method here reads it
	 * apart from its getter and toString.
	 */
	private String features;

	public String getDocServerID() {
		return docServerID;
	}

	public void setDocServerID(String docServerID) {
		this.docServerID = docServerID;
	}

	public String getSmtpFallback() {
		return smtpFallback;
	}

	public void setSmtpFallback(String smtpFallback) {
		this.smtpFallback = smtpFallback;
	}

	public String getEnterpriseDescr() {
		return enterpriseDescr;
	}

	public void setEnterpriseDescr(String enterpriseDescr) {
		this.enterpriseDescr = enterpriseDescr;
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public String getSmtpPort() {
		return smtpPort;
	}

	public void setSmtpPort(String smtpPort) {
		this.smtpPort = smtpPort;
	}

	public String getSmtpUser() {
		return smtpUser;
	}

	public void setSmtpUser(String smtpUser) {
		this.smtpUser = smtpUser;
	}

	public String getSmtpPassWD() {
		return smtpPassWD;
	}

	public void setSmtpPassWD(String smtpPassWD) {
		this.smtpPassWD = smtpPassWD;
	}

	public String getSmtpProtocolType() {
		return smtpProtocolType;
	}

	public void setSmtpProtocolType(String smtpProtocolType) {
		this.smtpProtocolType = smtpProtocolType;
	}

	public String getSmtpMailFrom() {
		return smtpMailFrom;
	}

	public void setSmtpMailFrom(String smtpMailFrom) {
		this.smtpMailFrom = smtpMailFrom;
	}

	public String getAdminEmailId() {
		return adminEmailId;
	}

	public void setAdminEmailId(String adminEmailId) {
		this.adminEmailId = adminEmailId;
	}

	/**
	 * Starts with CommonConstants.ENCODING, and setCharEnc refuses null or empty input, so this
	 * field stays non-null unless the constant itself is null. createUserConstantXml and
	 * setEmpInfo also write it into the XML declaration and the charEnc constant.
	 */
	private String charEnc = CommonConstants.ENCODING;
	/**
	 * Defaults to SYSTEM until a caller or the String constructor supplies a remoteHost element,
	 * so getPropValue("REMOTEHOST") returns SYSTEM for a bean built with the default constructor.
	 */
	private String remoteHost = "SYSTEM";
	/**
	 * Starts empty rather than null, so the remoteHostName comparison in setEmpInfo passes its
	 * null guard. An empty bean value compared with a non-empty stored value therefore rewrites
	 * the file constant to empty.
	 */
	private String remoteHostName = "";
	private String profileIdRes;
	private String stanCode;
	private String designation;
	private String dateJoin;
	private String division;
	private String userLanguage;
	private String userCountry;
	/**
	 * The fields from here on that start as an empty string or a fixed code keep those values when
	 * the String constructor meets an empty element, because that constructor skips elements that
	 * have no child node.
	 */
	private String loggerType = "";
	private String transDB = "";
	private String userTheme;
	private String uxInterface;
	private String timeZone;
	private String hostName = "";
	private String hostIP = "";
	private String profileDescr;
	private String userGeoFence = "";
	private String currentGeoPOS = "";
	private String dataMode = "";
	/**
	 * Defaults to 0 and is stored without any check, so any string given through setGeoPosOption
	 * or the geoPosOption element replaces it as-is.
	 */
	private String geoPosOption = "0";
	private String currentGeoPOSName = "";
	private String geoPosAccuracy = "";

	public String getGeoPosAccuracy() {
		return geoPosAccuracy;
	}

	public void setGeoPosAccuracy(String geoPosAccuracy) {
		this.geoPosAccuracy = geoPosAccuracy;
	}

	private String logInInterface = "";
	private String termId;
	private String macAddress;
	private String remoteAddress;

	public String getLogInInterface() {
		return logInInterface;
	}

	public void setLogInInterface(String logInInterface) {
		this.logInInterface = logInInterface;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * Defaults to 1; the setter stores whatever it is given, including null.
	 */
	private String userNetworkOption = "1";

	public String getUserNetworkOption() {
		return userNetworkOption;
	}

	public void setUserNetworkOption(String userNetworkOption) {
		this.userNetworkOption = userNetworkOption;
	}

	/**
	 * Excluded from toString by name, and the String constructor has no branch for it, so it is
	 * set only through setUserPrefList.
	 */
	private String userPrefList = "";

	/**
	 * Property to work with a set of User Preferences.
	 * 
	 * Property is NOT SHOWN WHILE CONVERTING BEAN TO STRING
	 */
	public String getUserPrefList() {
		return userPrefList;
	}

	/**
	 * Property to work with a set of User Preferences.
	 */
	public void setUserPrefList(String userPrefList) {
		this.userPrefList = userPrefList;
	}

	
	/**
	 * The String constructor has no branch for this element, so it keeps its empty default unless
	 * setAuthenticatedUsing is called.
	 */
	private String authenticatedUsing="";

	public String getAuthenticatedUsing() {
		return authenticatedUsing;
	}

	public void setAuthenticatedUsing(String authenticatedUsing) {
		this.authenticatedUsing = authenticatedUsing;
	}

	public String getInMemUserName() {
		return inMemUserName;
	}

	public void setInMemUserName(String inMemUserName) {
		this.inMemUserName = inMemUserName;
	}

	public String getInMemPassword() {
		return inMemPassword;
	}

	public void setInMemPassword(String inMemPassword) {
		this.inMemPassword = inMemPassword;
	}

	public String getInMemUrl() {
		return inMemUrl;
	}

	public void setInMemUrl(String inMemUrl) {
		this.inMemUrl = inMemUrl;
	}

	/**
	 * default constructor
	 */
	public UserInfoBean() {

	}

	@SuppressWarnings("unused")
	public UserInfoBean(String[] user, boolean isAuthentic) throws BaseException {
		String profileId = null;
	}

	public UserInfoBean(String[] user, String siteCode, boolean isAuthentic) throws BaseException {
	}

	/**
	 * Sets the basic employee info and creates or updates the user constants file
	 */
	public void setEmpInfo(String[] emp) throws BaseException {
		// emp is read by fixed position and needs at least 27 entries, because index 26 is the
		// highest one read. A shorter array throws ArrayIndexOutOfBoundsException, which the catch
		// at the end wraps in BaseException. Indices 5 and 23 are never read.
		try {
			// These are plain assignments, but the later setters for language, country, transDB,
			// theme and uxInterface substitute defaults. The values that reach the file comparison
			// below are therefore the defaulted ones.
			setCity(emp[25]);
			setSiteDescr(emp[6]);
			setFin_entity(emp[24]);
			setFacility_code(emp[26]);
			setUserLevel(emp[7]);
			setUserType(emp[8]);
			setEntityCode(emp[9]);
			setProfileId(emp[10]);
			setEmpCode(emp[0]);
			setEmpName(emp[1]);
			setItemSer(emp[11]);
			setReportTo(emp[2]);
			setDeptCode(emp[3]);
			setDeptDescr(emp[4]);
			setEmailIdOff(emp[12]);
			setLoggerType(emp[13]);
			setStanCode(emp[14]);
			setDesignation(emp[15]);
			setDateJoin(emp[16]);
			setDivision(emp[17]);
			// An empty or null emp[18] becomes en here, and setUserCountry turns an empty emp[19]
			// into US, so the file constants userLanguage and userCountry are never written empty
			// from this path.
			setUserLanguage(emp[18]);

			setUserCountry(emp[19]);
			// A null, blank or literal null emp[20] is stored as Driver before it is compared with
			// the transDB constant in the file.
			setTransDB(emp[20]);

			setUserTheme(emp[21]);

			// emp[22] equal to 1 becomes Standard and anything else becomes Galaxy. The file
			// therefore holds the label, not the code passed in.
			setUxInterface(emp[22]);
			E12GenericUtility genericUtility = new E12GenericUtility();
			// setBIHOME runs before BI_RESOURCE_PATH is read, so the path below reflects whatever
			// that call sets. A null path still reaches the concatenation on the next lines and is
			// replaced in the fallback branch.
			CommonConstants.setBIHOME();
			String baseDir = CommonConstants.BI_RESOURCE_PATH;
			// Example: with BI_RESOURCE_PATH /opt/bi and loginCode ABC this gives
			// /opt/bi/ABC/User_Constants.xml, with the platform separator between parts. baseDir
			// is kept separately for the containment check below.
			String filePath = CommonConstants.BI_RESOURCE_PATH + File.separator + loginCode + File.separator
					+ "User_Constants.xml";
			// When the BI resource path is null or only whitespace, both the base folder and the
			// file path move to JBOSSHOME/resource. Example: JBOSSHOME /srv/app gives
			// /srv/app/resource/ABC/User_Constants.xml.
			if ((CommonConstants.BI_RESOURCE_PATH == null) || (CommonConstants.BI_RESOURCE_PATH.trim().length() == 0)) {
				baseDir = CommonConstants.JBOSSHOME + File.separator + "resource";
				filePath = CommonConstants.JBOSSHOME + File.separator + "resource" + File.separator + loginCode
						+ File.separator + "User_Constants.xml";
			}
			// A loginCode such as ../other resolves outside baseDir. The IOException thrown here
			// is caught at the end of the method and rethrown as BaseException, so no file is read
			// or written for such a code.
			if (!isInsideFolder(new File(baseDir), new File(filePath))) {
				throw new IOException("Invalid login code for user constants path [" + loginCode + "]");
			}
			BaseLogger.log("3", null, null, "Createing Or Updating this File:- FILE PATH:------" + filePath);
			File fileObj = new File(filePath);
			BaseLogger.log("3", null, null, "User_Constants.xml fileExist :[" + fileObj.exists() + "]");
			BaseLogger.log("3", null, null, "User_Constants.xml fileSize :[" + fileObj.length() + " bytes]");
			// A missing file or one of zero bytes is written from scratch from the current bean
			// values. In that case no comparison happens and nothing else in this method touches
			// the file.
			if ((!fileObj.exists()) || (fileObj.length() == 0L)) {
				createUserConstantXml(filePath);
			} else {
				Document allUserConstDom = null;

				// If parsing fails, the file is rewritten from the bean and allUserConstDom stays
				// null. That skips the update block below, so a corrupt file is replaced rather
				// than merged.
				try {
					allUserConstDom = genericUtility.parseFile(fileObj);
				} catch (Exception e) {
					BaseLogger.log("0", null, null, "Exception :: UserInfoBean : parseFile : [" + e.getMessage() + "]");
					e.printStackTrace();
					createUserConstantXml(filePath);
				}
				if (allUserConstDom != null) {
					// Only USER_CONSTANT elements are examined; the USER_CONSTANTS root and its
					// TABLE_NAME and DISPLAY_NAME attributes are left as they are.
					NodeList usrCosntNodeList = allUserConstDom.getElementsByTagName("USER_CONSTANT");
					boolean isUpdate = false;
					for (int usrCosntCtr = 0; usrCosntCtr < usrCosntNodeList.getLength(); usrCosntCtr++) {
						Node currUsrConstNode = usrCosntNodeList.item(usrCosntCtr);

						// Nodes without a NAME attribute are skipped. For named nodes the chain
						// below decides which bean property to compare, matching the name
						// case-insensitively. Names with no branch, such as siteDescr and city,
						// are never refreshed here and keep whatever the file already holds.
						if ((currUsrConstNode != null)
								&& (currUsrConstNode.getAttributes().getNamedItem("NAME") != null)) {
							String usrCostName = currUsrConstNode.getAttributes().getNamedItem("NAME").getNodeValue();
							String usrCostValue = currUsrConstNode.getAttributes().getNamedItem("VALUE").getNodeValue();

							// Every branch follows the same rule. The stored VALUE and the bean
							// value are compared after trimming and ignoring case, and only on a
							// difference are both VALUE and DEFAULT overwritten and isUpdate
							// raised. Example: stored " abc " against bean ABC counts as equal and
							// nothing is written.
							if ("loginCode".equalsIgnoreCase(usrCostName)) {
								BaseLogger.log("3", null, null, usrCostValue);
								BaseLogger.log("3", null, null, getLoginCode());

								// When either side is null the constant is left untouched, so a
								// null bean property never erases a stored value.
								if ((getLoginCode() != null) && (usrCostValue != null)) {
									if (!usrCostValue.trim().equalsIgnoreCase(getLoginCode().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getLoginCode());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getLoginCode());
									} else {
										BaseLogger.log("3", null, null, "loginCode is Match.............");
									}
								}
							} else if ("profileId".equalsIgnoreCase(usrCostName)) {
								// Example: the file holds profileId ADMIN and the bean holds USER.
								// The strings differ, so VALUE and DEFAULT both become USER and
								// the file is rewritten after the loop.
								if ((getProfileId() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getProfileId().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getProfileId());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getProfileId());
									}
							} else if ("siteCode".equalsIgnoreCase(usrCostName)) {
								if ((getSiteCode() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getSiteCode().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getSiteCode());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getSiteCode());
									}
							} else if ("empCode".equalsIgnoreCase(usrCostName)) {
								if ((getEmpCode() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getEmpCode().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getEmpCode());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getEmpCode());
									}
							} else if ("reportTo".equalsIgnoreCase(usrCostName)) {
								if ((getReportTo() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getReportTo().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getReportTo());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getReportTo());
									}
							} else if ("deptCode".equalsIgnoreCase(usrCostName)) {
								if ((getDeptCode() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getDeptCode().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getDeptCode());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getDeptCode());
									}
							} else if ("deptDescr".equalsIgnoreCase(usrCostName)) {
								if ((getDeptDescr() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getDeptDescr().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getDeptDescr());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getDeptDescr());
									}
							} else if ("entityCode".equalsIgnoreCase(usrCostName)) {
								if ((getEntityCode() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getEntityCode().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getEntityCode());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getEntityCode());
									}
							} else if ("userLevel".equalsIgnoreCase(usrCostName)) {
								if ((getUserLevel() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getUserLevel().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getUserLevel());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getUserLevel());
									}
							} else if ("userType".equalsIgnoreCase(usrCostName)) {
								// userType adds a non-empty check on the bean value. An empty
								// userType therefore leaves the stored constant alone, while the
								// other branches would overwrite it with an empty string.
								if ((getUserType() != null) && (usrCostValue != null) && (getUserType() != null)
										&& (getUserType().length() != 0))
									if (!usrCostValue.trim().equalsIgnoreCase(getUserType().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getUserType());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getUserType());
									}
							} else if ("itemSer".equalsIgnoreCase(usrCostName)) {
								if ((getItemSer() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getItemSer().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getItemSer());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getItemSer());
									}
							} else if ("emailIdOff".equalsIgnoreCase(usrCostName)) {
								if ((getEmailIdOff() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getEmailIdOff().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getEmailIdOff());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getEmailIdOff());
									}
							} else if ("profileIdRes".equalsIgnoreCase(usrCostName)) {
								if ((getProfileIdRes() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getProfileIdRes().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getProfileIdRes());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getProfileIdRes());
									}
							} else if ("charEnc".equalsIgnoreCase(usrCostName)) {
								// charEnc always has a value from the field initialiser, so this
								// constant is compared on every run. A file written under a
								// different encoding setting is brought in line here.
								if ((getCharEnc() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getCharEnc().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getCharEnc());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getCharEnc());
									}
							} else if ("stanCode".equalsIgnoreCase(usrCostName)) {
								if ((getStanCode() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getStanCode().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getStanCode());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getStanCode());
									}
							} else if ("designation".equalsIgnoreCase(usrCostName)) {
								if ((getDesignation() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getDesignation().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getDesignation());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getDesignation());
									}
							} else if ("dateJoin".equalsIgnoreCase(usrCostName)) {
								if ((getDateJoin() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getDateJoin().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getDateJoin());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getDateJoin());
									}
							} else if ("division".equalsIgnoreCase(usrCostName)) {
								if ((getDivision() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getDivision().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getDivision());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getDivision());
									}
							} else if ("remoteHostName".equalsIgnoreCase(usrCostName)) {
								// remoteHostName defaults to an empty string, so this branch can
								// rewrite a stored host name to empty when the bean was never
								// given one.
								if ((getRemoteHostName() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getRemoteHostName().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getRemoteHostName());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getRemoteHostName());
									}
							} else if ("userLanguage".equalsIgnoreCase(usrCostName)) {
								if ((getUserLanguage() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getUserLanguage().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getUserLanguage());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getUserLanguage());
									}
							} else if ("userCountry".equalsIgnoreCase(usrCostName)) {
								if ((getUserCountry() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getUserCountry().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getUserCountry());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getUserCountry());
									}
							} else if ("transDB".equalsIgnoreCase(usrCostName)) {
								if ((getTransDB() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getTransDB().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getTransDB());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getTransDB());
									}
							} else if ("userTheme".equalsIgnoreCase(usrCostName)) {
								if ((getUserTheme() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getUserTheme().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getUserTheme());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getUserTheme());
									}
							} else if ("uxInterface".equalsIgnoreCase(usrCostName)) {
								// The bean holds Standard or Galaxy after setUxInterface, so a
								// file written with either label compares cleanly. A stored raw
								// code such as 1 would be replaced with the label.
								if ((getUxInterface() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getUxInterface().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getUxInterface());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getUxInterface());
									}
							} else if ("enterprise".equalsIgnoreCase(usrCostName)) {
								if ((getEnterprise() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getEnterprise().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getEnterprise());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getEnterprise());
									}
							} else if ("fin_entity".equalsIgnoreCase(usrCostName)) {
								if ((getFin_entity() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getFin_entity().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getFin_entity());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getFin_entity());
									}
							} else if ("facility_code".equalsIgnoreCase(usrCostName)) {
								if ((getFacility_code() != null) && (usrCostValue != null))
									if (!usrCostValue.trim().equalsIgnoreCase(getFacility_code().trim())) {
										isUpdate = true;

										currUsrConstNode.getAttributes().getNamedItem("VALUE")
												.setNodeValue(getFacility_code());
										currUsrConstNode.getAttributes().getNamedItem("DEFAULT")
												.setNodeValue(getFacility_code());
									}
							}
						}
					}
					// The file is written only when at least one constant changed. Repeated logins
					// with the same details therefore leave the file and its modification time
					// untouched.
					if (isUpdate) {
						String finalStr = genericUtility.serializeDom(allUserConstDom);

						StringBuffer finalStrBuff = new StringBuffer();

						finalStrBuff.append("<?xml version='1.0' encoding='" + getCharEnc() + "'?>");
						finalStrBuff.append(finalStr);

						finalStr = finalStrBuff.toString();

						finalStr = genericUtility.serializeDom(allUserConstDom);

						// The serialized document replaces the file content at filePath in one
						// call to writeToFile.
						genericUtility.writeToFile(finalStr, filePath);

						BaseLogger.log("3", null, null, "User Constant Updated Successfully");
					} else {
						BaseLogger.log("3", null, null, "User Constant Value Not Changed......... ");
					}
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception: UserInfoBean: setEmpInfo \n" + e);
			e.printStackTrace();
			throw new BaseException(e);
		}
	}

	/**
	 * Checks that the given file resolves to a location below the base folder
	 */
	private static boolean isInsideFolder(File baseDir, File file) throws IOException {
		// Canonical paths resolve dot segments and symbolic links, so the comparison is made
		// between the locations actually used on disk.
		String basePath = baseDir.getCanonicalPath();
		// The trailing separator stops a sibling folder from passing as a child. Example: base
		// /opt/bi with file /opt/bi2/x would match a bare prefix test, but /opt/bi/ does not
		// prefix /opt/bi2/x.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Write the User Constants File
	 */
	private void createUserConstantXml(String filePath) {
		try {
			File fileObj = new File(filePath);
			// The parent folder is named after loginCode and may not exist on a user's first run,
			// so it is created along with any missing ancestors.
			if (!fileObj.getParentFile().exists()) {
				BaseLogger.log("3", null, null, "Creating the Parant Directory..........");
				fileObj.getParentFile().mkdirs();
			}
			// createNewFile does nothing when the file already exists; the FileWriter that follows
			// opens it for overwrite, so an empty or unparsable file is replaced, not appended to.
			fileObj.createNewFile();
			BaseLogger.log("3", null, null, "Creating the NEw File");
			FileWriter fWriter = new FileWriter(fileObj);
			// The declaration names the bean's charEnc, so the encoding named in the file follows
			// setCharEnc and not any per-file setting.
			fWriter.write("<?xml version='1.0' encoding='" + getCharEnc() + "'?>");
			fWriter.write("<USER_CONSTANTS TABLE_NAME=\"User Constants\" DISPLAY_NAME =\"User Constants\">");

			// Each constant stores the same bean value in VALUE and DEFAULT and uses its own name
			// as element text. Values are inserted as they are, so a null property is written as
			// the text null. A value must not contain quote or ampersand characters if the file is
			// to parse on the next run.
			fWriter.write("<USER_CONSTANT NAME=\"loginCode\" VALUE=\"" + getLoginCode() + "\" DEFAULT=\""
					+ getLoginCode() + "\" JAVATYPE=\"java.lang.String\">" + "loginCode" + "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"profileId\" VALUE=\"" + getProfileId() + "\" DEFAULT=\""
					+ getProfileId() + "\" JAVATYPE=\"java.lang.String\">" + "profileId" + "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"siteCode\" VALUE=\"" + getSiteCode() + "\" DEFAULT=\"" + getSiteCode()
					+ "\" JAVATYPE=\"java.lang.String\">" + "siteCode" + "</USER_CONSTANT>");
			// siteDescr and city are written with empty VALUE and DEFAULT, and setEmpInfo has no
			// branch for them, so they stay empty in files created here.
			fWriter.write("<USER_CONSTANT NAME=\"siteDescr\" VALUE=\"\" DEFAULT=\"\" JAVATYPE=\"java.lang.String\">"
					+ "siteDescr" + "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"empCode\" VALUE=\"" + getEmpCode() + "\" DEFAULT=\"" + getEmpCode()
					+ "\" JAVATYPE=\"java.lang.String\">" + "empCode" + "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"reportTo\" VALUE=\"" + getReportTo() + "\" DEFAULT=\"" + getReportTo()
					+ "\" JAVATYPE=\"java.lang.String\">" + "reportTo" + "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"deptCode\" VALUE=\"" + getDeptCode() + "\" DEFAULT=\"" + getDeptCode()
					+ "\" JAVATYPE=\"java.lang.String\">" + "deptCode" + "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"entityCode\" VALUE=\"" + getEntityCode() + "\" DEFAULT=\""
					+ getEntityCode() + "\" JAVATYPE=\"java.lang.String\">" + "entityCode" + "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"userLevel\" VALUE=\"" + getUserLevel() + "\" DEFAULT=\""
					+ getUserLevel() + "\" JAVATYPE=\"java.lang.String\">" + "userLevel" + "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"userType\" VALUE=\"" + getUserType() + "\" DEFAULT=\"" + getUserType()
					+ "\" JAVATYPE=\"java.lang.String\">" + "userType" + "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"itemSer\" VALUE=\"" + getItemSer() + "\" DEFAULT=\"" + getItemSer()
					+ "\" JAVATYPE=\"java.lang.String\">" + "itemSer" + "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"emailIdOff\" VALUE=\"" + getEmailIdOff() + "\" DEFAULT=\""
					+ getEmailIdOff() + "\" JAVATYPE=\"java.lang.String\">" + "emailIdOff" + "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"profileIdRes\" VALUE=\"" + getProfileIdRes() + "\" DEFAULT=\""
					+ getProfileIdRes() + "\" JAVATYPE=\"java.lang.String\">" + "profileIdRes" + "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"charEnc\" VALUE=\"" + getCharEnc() + "\" DEFAULT=\"" + getCharEnc()
					+ "\" JAVATYPE=\"java.lang.String\">" + "charEnc" + "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"remoteHostName\" VALUE=\"" + getRemoteHostName() + "\" DEFAULT=\""
					+ getRemoteHostName() + "\" JAVATYPE=\"java.lang.String\">" + "remoteHostName" + "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"userLanguage\" VALUE=\"" + getUserLanguage() + "\" DEFAULT=\""
					+ getUserLanguage() + "\" JAVATYPE=\"java.lang.String\">" + "userLanguage" + "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"userCountry\" VALUE=\"" + getUserCountry() + "\" DEFAULT=\""
					+ getUserCountry() + "\" JAVATYPE=\"java.lang.String\">" + "userCountry" + "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"transDB\" VALUE=\"" + getTransDB() + "\" DEFAULT=\"" + getTransDB()
					+ "\" JAVATYPE=\"java.lang.String\">" + "transDB" + "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"city\" VALUE=\"\" DEFAULT=\"\" JAVATYPE=\"java.lang.String\">" + "city"
					+ "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"fin_entity\" VALUE=\"" + getFin_entity() + "\" DEFAULT=\""
					+ getFin_entity() + "\" JAVATYPE=\"java.lang.String\">" + "fin_entity" + "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"facility_code\" VALUE=\"" + getFacility_code() + "\" DEFAULT=\""
					+ getFacility_code() + "\" JAVATYPE=\"java.lang.String\">" + "facility_code" + "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"userTheme\" VALUE=\"" + getUserTheme() + "\" DEFAULT=\""
					+ getUserTheme() + "\" JAVATYPE=\"java.lang.String\">" + "userTheme" + "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"uxInterface\" VALUE=\"" + getUxInterface() + "\" DEFAULT=\""
					+ getUxInterface() + "\" JAVATYPE=\"java.lang.String\">" + "uxInterface" + "</USER_CONSTANT>");
			fWriter.write("<USER_CONSTANT NAME=\"enterprise\" VALUE=\"" + getEnterprise() + "\" DEFAULT=\""
					+ getEnterprise() + "\" JAVATYPE=\"java.lang.String\">" + "enterprise" + "</USER_CONSTANT>");
			// The root element is closed only after all constants are written; if an IOException
			// interrupts the writes, the catch below prints the trace and the partial file is left
			// on disk.
			fWriter.write("</USER_CONSTANTS>");
			fWriter.flush();
			fWriter.close();
			BaseLogger.log("3", null, null, "Completed .......");
		} catch (IOException e) {

			// The exception is printed and not rethrown, so setEmpInfo carries on normally even
			// when the constants file could not be written.
			e.printStackTrace();
		}
	}

	/**
	 * It creates a UserBean using XML String
	 * 
	 */
	public UserInfoBean(String inputUserInfoStringBuf) throws BaseException {
		E12GenericUtility genericUtility = new E12GenericUtility();
		// The constructor expects the output of toString or a similar document. If parseString
		// returns null, every field keeps its initialiser value.
		Document userInfoDom = genericUtility.parseString(inputUserInfoStringBuf);

		if (userInfoDom != null) {
			NodeList tempNodeList = userInfoDom.getElementsByTagName("UserInfo");
			// The root may be spelled UserInfo, as toString writes it, or USERINFO. Input
			// containing neither element leaves rootNode null, and getChildNodes then fails, so
			// callers must pass one of the two.
			if (tempNodeList.item(0) == null)
				tempNodeList = userInfoDom.getElementsByTagName("USERINFO");

			Node rootNode = tempNodeList.item(0);
			NodeList propNodeList = rootNode.getChildNodes();
			int noOfProps = propNodeList.getLength();

			// Only direct children of the root are read, and each is matched to a setter by its
			// element name, ignoring case. A child without any inner node is skipped, so an empty
			// element keeps the field default rather than setting null.
			for (int propCtr = 0; propCtr < noOfProps; propCtr++) {
				Node propNode = propNodeList.item(propCtr);
				if ((propNode != null) && (propNode.getFirstChild() != null)) {
					String propName = propNode.getNodeName();

					// The value is taken from the element's first child, whether that is a text
					// node or the CDATA section toString writes. Setters with defaults still
					// apply, so an element holding an empty CDATA value for userLanguage yields
					// en.
					if ("loginCode".equalsIgnoreCase(propName))
						setLoginCode(propNode.getFirstChild().getNodeValue());
					else if ("profileId".equalsIgnoreCase(propName))
						setProfileId(propNode.getFirstChild().getNodeValue());
					else if ("siteCode".equalsIgnoreCase(propName))
						setSiteCode(propNode.getFirstChild().getNodeValue());
					else if ("siteDescr".equalsIgnoreCase(propName))
						setSiteDescr(propNode.getFirstChild().getNodeValue());
					else if ("empCode".equalsIgnoreCase(propName))
						setEmpCode(propNode.getFirstChild().getNodeValue());
					else if ("empName".equalsIgnoreCase(propName))
						setEmpName(propNode.getFirstChild().getNodeValue());
					else if ("empFName".equalsIgnoreCase(propName))
						setEmpFName(propNode.getFirstChild().getNodeValue());
					else if ("empMName".equalsIgnoreCase(propName))
						setEmpMName(propNode.getFirstChild().getNodeValue());
					else if ("empLName".equalsIgnoreCase(propName))
						setEmpLName(propNode.getFirstChild().getNodeValue());
					else if ("reportTo".equalsIgnoreCase(propName))
						setReportTo(propNode.getFirstChild().getNodeValue());
					else if ("deptCode".equalsIgnoreCase(propName))
						setDeptCode(propNode.getFirstChild().getNodeValue());
					else if ("deptDescr".equalsIgnoreCase(propName))
						setDeptDescr(propNode.getFirstChild().getNodeValue());
					else if ("emailIdOff".equalsIgnoreCase(propName))
						setEmailIdOff(propNode.getFirstChild().getNodeValue());
					else if ("entityCode".equalsIgnoreCase(propName))
						setEntityCode(propNode.getFirstChild().getNodeValue());
					else if ("userLevel".equalsIgnoreCase(propName))
						setUserLevel(propNode.getFirstChild().getNodeValue());
					else if ("userType".equalsIgnoreCase(propName))
						setUserType(propNode.getFirstChild().getNodeValue());
					else if ("itemSer".equalsIgnoreCase(propName))
						setItemSer(propNode.getFirstChild().getNodeValue());
					else if ("isBiUser".equalsIgnoreCase(propName))
						setIsBIUser(propNode.getFirstChild().getNodeValue());
					else if ("deviceID".equalsIgnoreCase(propName))
						setDeviceID(propNode.getFirstChild().getNodeValue());
					else if ("enterprise".equalsIgnoreCase(propName))
						setEnterprise(propNode.getFirstChild().getNodeValue());
					else if ("enterpriseDescr".equalsIgnoreCase(propName))
						setEnterpriseDescr(propNode.getFirstChild().getNodeValue());
					else if ("smtpHost".equalsIgnoreCase(propName))
						setSmtpHost(propNode.getFirstChild().getNodeValue());
					else if ("smtpPort".equalsIgnoreCase(propName))
						setSmtpPort(propNode.getFirstChild().getNodeValue());
					else if ("smtpUser".equalsIgnoreCase(propName))
						setSmtpUser(propNode.getFirstChild().getNodeValue());
					else if ("smtpPassWD".equalsIgnoreCase(propName))
						setSmtpPassWD(propNode.getFirstChild().getNodeValue());
					else if ("smtpProtocolType".equalsIgnoreCase(propName))
						setSmtpProtocolType(propNode.getFirstChild().getNodeValue());
					else if ("smtpMailFrom".equalsIgnoreCase(propName))
						setSmtpMailFrom(propNode.getFirstChild().getNodeValue());
					else if ("adminEmailId".equalsIgnoreCase(propName))
						setAdminEmailId(propNode.getFirstChild().getNodeValue());
					else if ("city".equalsIgnoreCase(propName))
						setCity(propNode.getFirstChild().getNodeValue());
					else if ("fin_entity".equalsIgnoreCase(propName))
						setFin_entity(propNode.getFirstChild().getNodeValue());
					else if ("facility_code".equalsIgnoreCase(propName))
						setFacility_code(propNode.getFirstChild().getNodeValue());
					else if ("entryType".equalsIgnoreCase(propName))
						setEntryType(propNode.getFirstChild().getNodeValue());
					else if ("entryId".equalsIgnoreCase(propName))
						setEntryId(propNode.getFirstChild().getNodeValue());
					else if ("userName".equalsIgnoreCase(propName))
						setUserName(propNode.getFirstChild().getNodeValue());
					else if ("isPasswordStore".equalsIgnoreCase(propName))
						setIsPasswordStore(propNode.getFirstChild().getNodeValue());
					else if ("defaultMenu".equalsIgnoreCase(propName))
						setDefaultMenu(propNode.getFirstChild().getNodeValue());
					else if ("features".equalsIgnoreCase(propName))
						setFeatures(propNode.getFirstChild().getNodeValue());
					else if ("charEnc".equalsIgnoreCase(propName))
						setCharEnc(propNode.getFirstChild().getNodeValue());
					else if ("remoteHost".equalsIgnoreCase(propName))
						setRemoteHost(propNode.getFirstChild().getNodeValue());
					else if ("remoteHostName".equalsIgnoreCase(propName))
						setRemoteHostName(propNode.getFirstChild().getNodeValue());
					else if ("profileIdRes".equalsIgnoreCase(propName))
						setProfileIdRes(propNode.getFirstChild().getNodeValue());
					else if ("stanCode".equalsIgnoreCase(propName))
						setStanCode(propNode.getFirstChild().getNodeValue());
					else if ("designation".equalsIgnoreCase(propName))
						setDesignation(propNode.getFirstChild().getNodeValue());
					else if ("dateJoin".equalsIgnoreCase(propName))
						setDateJoin(propNode.getFirstChild().getNodeValue());
					else if ("division".equalsIgnoreCase(propName))
						setDivision(propNode.getFirstChild().getNodeValue());
					else if ("userLanguage".equalsIgnoreCase(propName))
						setUserLanguage(propNode.getFirstChild().getNodeValue());
					else if ("userCountry".equalsIgnoreCase(propName))
						setUserCountry(propNode.getFirstChild().getNodeValue());
					else if ("loggerType".equalsIgnoreCase(propName))
						setLoggerType(propNode.getFirstChild().getNodeValue());
					else if ("transDB".equalsIgnoreCase(propName))
						setTransDB(propNode.getFirstChild().getNodeValue());
					else if ("userTheme".equalsIgnoreCase(propName))
						setUserTheme(propNode.getFirstChild().getNodeValue());
					else if ("uxInterface".equalsIgnoreCase(propName))
						setUxInterface(propNode.getFirstChild().getNodeValue());
					else if ("timeZone".equalsIgnoreCase(propName))
						setTimeZone(propNode.getFirstChild().getNodeValue());
					else if ("hostName".equalsIgnoreCase(propName))
						setHostName(propNode.getFirstChild().getNodeValue());
					else if ("hostIP".equalsIgnoreCase(propName))
						setHostIP(propNode.getFirstChild().getNodeValue());
					else if ("profileDescr".equalsIgnoreCase(propName))
						setProfileDescr(propNode.getFirstChild().getNodeValue());
					else if ("userGeoFence".equalsIgnoreCase(propName))
						setUserGeoFence(propNode.getFirstChild().getNodeValue());
					else if ("currentGeoPOS".equalsIgnoreCase(propName))
						setCurrentGeoPOS(propNode.getFirstChild().getNodeValue());
					else if ("dataMode".equalsIgnoreCase(propName))
						setDataMode(propNode.getFirstChild().getNodeValue());
					else if ("geoPosOption".equalsIgnoreCase(propName))
						setGeoPosOption(propNode.getFirstChild().getNodeValue());
					else if ("currentGeoPOSName".equalsIgnoreCase(propName))
						setCurrentGeoPOSName(propNode.getFirstChild().getNodeValue());
					else if ("geoPosAccuracy".equalsIgnoreCase(propName))
						setGeoPosAccuracy(propNode.getFirstChild().getNodeValue());
					else if ("logInInterface".equalsIgnoreCase(propName))
						setLogInInterface(propNode.getFirstChild().getNodeValue());
					else if ("macAddress".equalsIgnoreCase(propName))
						setMacAddress(propNode.getFirstChild().getNodeValue());
					else if ("termId".equalsIgnoreCase(propName))
						setTermId(propNode.getFirstChild().getNodeValue());
					else if ("remoteAddress".equalsIgnoreCase(propName))
						setRemoteAddress(propNode.getFirstChild().getNodeValue());
					else if ("userNetworkOption".equalsIgnoreCase(propName))
						setUserNetworkOption(propNode.getFirstChild().getNodeValue());
					else if ("sessionId".equalsIgnoreCase(propName))
						setSessionId(propNode.getFirstChild().getNodeValue());
					else if ("isAllowOfflineEdit".equalsIgnoreCase(propName))
						setIsAllowOfflineEdit(propNode.getFirstChild().getNodeValue());
					else if ("isAllowOfflineDelete".equalsIgnoreCase(propName))
						setIsAllowOfflineDelete(propNode.getFirstChild().getNodeValue());
					else if ("loginUserId".equalsIgnoreCase(propName))
						setLoginUserId(propNode.getFirstChild().getNodeValue());
					else if ("loginMobileNo".equalsIgnoreCase(propName))
						setLoginMobileNo(propNode.getFirstChild().getNodeValue());
					else if ("loginEmailId".equalsIgnoreCase(propName))
						setLoginEmailId(propNode.getFirstChild().getNodeValue());

				}
			}

		}
	}

	/**
	 * Plain setter; change loginCode before setEmpInfo if the constants file is to land in the
	 * correct user folder.
	 */
	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	/**
	 * Null or empty input is ignored and the previous encoding stays. Example: after
	 * setCharEnc("") getCharEnc still returns CommonConstants.ENCODING.
	 */
	public void setCharEnc(String charEnc) {
		if ((charEnc != null) && (charEnc.length() > 0))
			this.charEnc = charEnc;
	}

	public String getCharEnc() {
		return charEnc;
	}

	public void setEmpCode(String empCode) {
		this.empCode = empCode;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public void setEmpFName(String empFName) {
		this.empFName = empFName;
	}

	public void setEmpMName(String empMName) {
		this.empMName = empMName;
	}

	public void setEmpLName(String empLName) {
		this.empLName = empLName;
	}

	public void setReportTo(String reportTo) {
		this.reportTo = reportTo;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public void setDeptDescr(String deptDescr) {
		this.deptDescr = deptDescr;
	}

	public void setEmailIdOff(String emailIdOff) {
		this.emailIdOff = emailIdOff;
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	public void setSiteDescr(String siteDescr) {
		this.siteDescr = siteDescr;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;

	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setEntityCode(String entityCode) {
		this.entityCode = entityCode;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public void setItemSer(String itemSer) {
		this.itemSer = itemSer;
	}

	/**
	 * The setter name differs in case from the field and from the isBIUser getter; the String
	 * constructor calls it for an isBiUser element.
	 */
	public void setIsBIUser(String isBiUser) {
		this.isBiUser = isBiUser;
	}

	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}

	public void setProfileIdRes(String profileIdRes) {
		this.profileIdRes = profileIdRes;
	}

	public void setLoggerType(String loggerType) {
		this.loggerType = loggerType;
	}

	public void setStanCode(String stanCode) {
		this.stanCode = stanCode;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public void setDateJoin(String dateJoin) {
		this.dateJoin = dateJoin;
	}

	public void setDivision(String division) {
		this.division = division;
	}

	public void setRemoteHostName(String remoteHostName) {
		this.remoteHostName = remoteHostName;
	}

	public String getLoginCode() {
		return loginCode;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public String getEmpCode() {
		return empCode;
	}

	public String getEmpName() {
		return empName;
	}

	public String getEmpFName() {
		return empFName;
	}

	public String getEmpMName() {
		return empMName;
	}

	public String getEmpLName() {
		return empLName;
	}

	public String getReportTo() {
		return reportTo;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public String getDeptDescr() {
		return deptDescr;
	}

	public String getEmailIdOff() {
		return emailIdOff;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public String getSiteDescr() {
		return siteDescr;
	}

	public String getEntityCode() {
		return entityCode;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public String getUserType() {
		return userType;
	}

	public String getProfileId() {
		return profileId;
	}

	public String getItemSer() {
		return itemSer;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public String getProfileIdRes() {
		return profileIdRes;
	}

	/**
	 * Despite the boolean-style name this returns the stored string as-is, or null when it was
	 * never set.
	 */
	public String isBIUser() {
		return isBiUser;
	}

	public String getLoggerType() {
		return loggerType;
	}

	public String getStanCode() {
		return stanCode;
	}

	public String getDesignation() {
		return designation;
	}

	public String getDateJoin() {
		return dateJoin;
	}

	public String getDivision() {
		return division;
	}

	/**
	 * set the user language from property with default value
	 */
	public void setUserLanguage(String userLanguage) {
		// Example: setUserLanguage(null) or setUserLanguage("") both store en, while fr is stored
		// unchanged; whitespace-only input is kept because only the length is checked.
		if ((userLanguage != null) && (userLanguage.length() > 0))
			this.userLanguage = userLanguage;
		else
			this.userLanguage = "en";
	}

	public String getUserLanguage() {
		return userLanguage;
	}

	/**
	 * Set the user Country from property with default value
	 */
	public void setUserCountry(String userCountry) {
		// Example: null or empty gives US, while IN is stored as given. The test uses length, not
		// trim, so a single space is kept.
		if ((userCountry != null) && (userCountry.length() > 0))
			this.userCountry = userCountry;
		else
			this.userCountry = "US";
	}

	public String getUserCountry() {
		return userCountry;
	}

	public String getRemoteHostName() {
		return remoteHostName;
	}

	public String getPropValue(String propName) {
		// Lookups accept either the property name or a column-style alias, both ignoring case; an
		// unmatched name returns an empty string. A matched property that was never set returns
		// null. propName must be non-null, because equalsIgnoreCase is called on it.
		String propValue = "";
		if ((propName.equalsIgnoreCase("loginCode")) || (propName.equalsIgnoreCase("LOGIN_CODE"))) {
			propValue = loginCode;
		} else if ((propName.equalsIgnoreCase("loginPwd")) || (propName.equalsIgnoreCase("PASS_WD"))) {
			propValue = loginPwd;
		} else if ((propName.equalsIgnoreCase("profileId")) || (propName.equalsIgnoreCase("PROFILE_ID"))) {
			propValue = profileId;
		} else if ((propName.equalsIgnoreCase("siteCode")) || (propName.equalsIgnoreCase("SITE_CODE"))
				|| (propName.equalsIgnoreCase("LOGIN_SITE"))) {
			propValue = siteCode;
		}

		else if ((propName.equalsIgnoreCase("empCode")) || (propName.equalsIgnoreCase("EMP_CODE"))) {
			propValue = empCode;
		} else if ((propName.equalsIgnoreCase("deptCode")) || (propName.equalsIgnoreCase("DEPT_CODE"))) {
			propValue = deptCode;
		} else if ((propName.equalsIgnoreCase("entityCode")) || (propName.equalsIgnoreCase("ENTITY_CODE"))) {
			propValue = entityCode;
		} else if ((propName.equalsIgnoreCase("userLevel")) || (propName.equalsIgnoreCase("USER_LEVEL"))) {
			propValue = userLevel;
		} else if ((propName.equalsIgnoreCase("userType")) || (propName.equalsIgnoreCase("USER_TYPE"))) {
			propValue = userType;
		} else if ((propName.equalsIgnoreCase("itemSer")) || (propName.equalsIgnoreCase("ITEM_SER"))) {
			propValue = itemSer;
		} else if ((propName.equalsIgnoreCase("isBiUser")) || (propName.equalsIgnoreCase("IS_BI_USER"))) {
			propValue = isBiUser;
		} else if ((propName.equalsIgnoreCase("charEnc")) || (propName.equalsIgnoreCase("CHAR_ENC"))) {
			propValue = charEnc;
		} else if ((propName.equalsIgnoreCase("remoteHost")) || (propName.equalsIgnoreCase("REMOTEHOST"))) {
			propValue = remoteHost;
		} else if ((propName.equalsIgnoreCase("profileIdRes")) || (propName.equalsIgnoreCase("PROFILE_ID__RES"))) {
			propValue = profileIdRes;
		} else if ((propName.equalsIgnoreCase("loggerType")) || (propName.equalsIgnoreCase("LOGGER_TYPE"))) {
			propValue = loggerType;
		} else if ((propName.equalsIgnoreCase("stanCode")) || (propName.equalsIgnoreCase("STAN_CD__HQ_DESCR"))) {
			propValue = stanCode;
		} else if ((propName.equalsIgnoreCase("designation")) || (propName.equalsIgnoreCase("DESIGNATION"))) {
			propValue = designation;
		} else if ((propName.equalsIgnoreCase("dateJoin")) || (propName.equalsIgnoreCase("DATE_JOIN"))) {
			propValue = dateJoin;
		} else if ((propName.equalsIgnoreCase("division")) || (propName.equalsIgnoreCase("DIVISION"))) {
			propValue = division;
		} else if ((propName.equalsIgnoreCase("trans_db")) || (propName.equalsIgnoreCase("TRANS_DB"))) {
			propValue = transDB;
		} else if ((propName.equalsIgnoreCase("userTheme")) || (propName.equalsIgnoreCase("USER_THEME"))) {
			propValue = userTheme;
		} else if ((propName.equalsIgnoreCase("enterprise")) || (propName.equalsIgnoreCase("ENTERPRISE"))) {
			propValue = enterprise;
		} else if ((propName.equalsIgnoreCase("smtpHost")) || (propName.equalsIgnoreCase("SMTP_HOST"))) {
			propValue = smtpHost;
		} else if ((propName.equalsIgnoreCase("smtpPort")) || (propName.equalsIgnoreCase("SMTP_PORT"))) {
			propValue = smtpPort;
		} else if ((propName.equalsIgnoreCase("smtpUser")) || (propName.equalsIgnoreCase("SMTP_USER"))) {
			propValue = smtpUser;
		} else if ((propName.equalsIgnoreCase("smtpPassWD")) || (propName.equalsIgnoreCase("SMTP_PASS_WD"))) {
			propValue = smtpPassWD;
		} else if ((propName.equalsIgnoreCase("smtpProtocolType")) || (propName.equalsIgnoreCase("SMTP_PROTOCOL_TYPE"))) {
			propValue = smtpProtocolType;
		} else if ((propName.equalsIgnoreCase("smtpMailFrom")) || (propName.equalsIgnoreCase("SMTP_MAILFROM"))) {
			propValue = smtpMailFrom;
		} else if ((propName.equalsIgnoreCase("adminEmialId")) || (propName.equalsIgnoreCase("ADMIN_EMAIL_ID"))) {
			propValue = smtpMailFrom;
		}
		return propValue;
	}

	/**
	 * Method to convert this object into Xml String
	 */
	@Override
	public String toString() {
		StringBuffer userInfoStringBuf = new StringBuffer();

		userInfoStringBuf.append("<UserInfo>");

		// Fields are taken from the runtime class through reflection, so adding a field to this
		// class adds it to the output automatically. Any new field that must not appear has to be
		// added to the name check below. The reflection API does not promise any particular field
		// order.
		Field[] fields = getClass().getDeclaredFields();

		for (Field field : fields) {
			try {
				String fieldName = field.getName();
				// Only loginPwd and userPrefList are left out; every other field, including the
				// SMTP and in-memory passwords, is emitted.
				if ((!"loginPwd".equalsIgnoreCase(fieldName)) && (!"userPrefList".equalsIgnoreCase(fieldName))) {

					userInfoStringBuf.append("<").append(fieldName).append(">");
					// Values are wrapped in CDATA so that characters such as angle brackets do not
					// break the element. A null field is appended as the text null, because
					// StringBuffer renders a null object that way.
					userInfoStringBuf.append("<![CDATA[").append(field.get(this)).append("]]>");
					userInfoStringBuf.append("</").append(fieldName).append(">");
				}
			} catch (IllegalAccessException ex) {
				BaseLogger.log("9", null, null,
						new StringBuilder().append("Exception :: userInfo.toString [").append(ex).append("]")
								.toString());
			}
		}

		userInfoStringBuf.append("</UserInfo>");
		return userInfoStringBuf.toString();
	}

	public String getPopupValue(String propName) {
		// Matches only the property names, ignoring case, with no column-style aliases; unmatched
		// names return an empty string. Unlike getPropValue it uses transDB rather than trans_db
		// and has no enterprise branch. propName must be non-null.
		String propValue = "";
		if (propName.equalsIgnoreCase("loginCode")) {
			propValue = loginCode;
		} else if (propName.equalsIgnoreCase("loginPwd")) {
			propValue = loginPwd;
		} else if (propName.equalsIgnoreCase("profileId")) {
			propValue = profileId;
		} else if (propName.equalsIgnoreCase("siteCode")) {
			propValue = siteCode;
		}

		else if (propName.equalsIgnoreCase("empCode")) {
			propValue = empCode;
		} else if (propName.equalsIgnoreCase("deptCode")) {
			propValue = deptCode;
		} else if (propName.equalsIgnoreCase("entityCode")) {
			propValue = entityCode;
		} else if (propName.equalsIgnoreCase("userLevel")) {
			propValue = userLevel;
		} else if (propName.equalsIgnoreCase("userType")) {
			propValue = userType;
		} else if (propName.equalsIgnoreCase("itemSer")) {
			propValue = itemSer;
		} else if (propName.equalsIgnoreCase("isBiUser")) {
			propValue = isBiUser;
		} else if (propName.equalsIgnoreCase("charEnc")) {
			propValue = charEnc;
		} else if (propName.equalsIgnoreCase("remoteHost")) {
			propValue = remoteHost;
		} else if (propName.equalsIgnoreCase("profileIdRes")) {
			propValue = profileIdRes;
		} else if (propName.equalsIgnoreCase("loggerType")) {
			propValue = loggerType;
		} else if (propName.equalsIgnoreCase("stanCode")) {
			propValue = stanCode;
		} else if (propName.equalsIgnoreCase("designation")) {
			propValue = designation;
		} else if (propName.equalsIgnoreCase("dateJoin")) {
			propValue = dateJoin;
		} else if (propName.equalsIgnoreCase("division")) {
			propValue = division;
		} else if (propName.equalsIgnoreCase("transDB")) {
			propValue = transDB;
		} else if (propName.equalsIgnoreCase("userTheme")) {
			propValue = userTheme;
		} else if (propName.equalsIgnoreCase("smtpHost")) {
			propValue = smtpHost;
		} else if (propName.equalsIgnoreCase("smtpPort")) {
			propValue = smtpPort;
		} else if (propName.equalsIgnoreCase("smtpUser")) {
			propValue = smtpUser;
		} else if (propName.equalsIgnoreCase("smtpPassWD")) {
			propValue = smtpPassWD;
		} else if (propName.equalsIgnoreCase("smtpProtocolType")) {
			propValue = smtpProtocolType;
		} else if (propName.equalsIgnoreCase("smtpMailFrom")) {
			propValue = smtpMailFrom;
		} else if (propName.equalsIgnoreCase("adminEmailId")) {
			propValue = smtpMailFrom;
		}
		return propValue;
	}

	public void setTransDB(String transDB) {
		// Null, blank, or the word null in any case after trimming all become Driver. Example: "
		// NULL " stores Driver, while Oracle is stored unchanged.
		if ((transDB == null) || ("null".equalsIgnoreCase(transDB.trim()))|| transDB.trim().length() <= 0)
			this.transDB = "Driver";
		else
			this.transDB = transDB;
	}

	public String getTransDB() {
		return transDB;
	}

	/**
	 * Method to set the user theme value
	 * 
	 * @param userTheme
	 * 
	 */
	public void setUserTheme(String userTheme) {
		// Null or empty input stores default; any other value, including whitespace, is kept as
		// given.
		if ((userTheme != null) && (userTheme.length() > 0))
			this.userTheme = userTheme;
		else
			this.userTheme = "default";
	}

	/*
	 * Method to set the user ui interface
	 * 
	 * @param uxInterface "1" gives the "Standard" interface, anything else
	 * (or empty) gives "Galaxy"
	 * 
	 */
	public void setUxInterface(String uxInterface) {
		if ((uxInterface != null) && (uxInterface.length() > 0)) {
			if (uxInterface.equalsIgnoreCase("1"))
				this.uxInterface = "Standard";
			else
				this.uxInterface = "Galaxy";
		} else {
			this.uxInterface = "Galaxy";
		}
	}

	public String getUserTheme() {
		return userTheme;
	}

	public String getUxInterface() {
		return uxInterface;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * Starts empty; toString emits it under the element name sessionId, which the String
	 * constructor maps back through setSessionId.
	 */
	private String sessionId = "";

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;

	}

	/*
	 * Method for get session id from usr info property
	 */
	public String getSesstionId() {
		// The getter name is spelled getSesstionId and returns the same field that setSessionId
		// writes.
		return sessionId;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getHostIP() {
		return hostIP;
	}

	public void setHostIP(String hostIP) {
		this.hostIP = hostIP;
	}

	public String getProfileDescr() {
		return profileDescr;
	}

	public void setProfileDescr(String profileDescr) {
		this.profileDescr = profileDescr;
	}

	public String getUserGeoFence() {
		return userGeoFence;
	}

	public void setUserGeoFence(String userGeoFence) {
		this.userGeoFence = userGeoFence;
	}

	public String getCurrentGeoPOS() {
		// Both this getter and the setter pass the value through E12GenericUtility.checkNull, so
		// reads and writes go through the same conversion.
		return E12GenericUtility.checkNull(currentGeoPOS);
	}

	public void setCurrentGeoPOS(String currentGeoPOS) {
		// Each call logs before storing, so frequent position updates produce one log line per
		// update.
		BaseLogger.log("2", null, null, "Setting Current Geo Position...");
		this.currentGeoPOS = E12GenericUtility.checkNull(currentGeoPOS);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		// Unlike most setters here, the name is passed through E12GenericUtility.checkNull before
		// being stored.
		this.userName = E12GenericUtility.checkNull(userName);
	}

	public String getIsPasswordStore() {
		return isPasswordStore;
	}

	public void setIsPasswordStore(String isPasswordStore) {
		this.isPasswordStore = isPasswordStore;
	}

	public String getEntryType() {
		return entryType;
	}

	public void setEntryType(String entryType) {
		this.entryType = entryType;
	}

	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public String getDefaultMenu() {
		return defaultMenu;
	}

	public void setDefaultMenu(String defaultMenu) {
		this.defaultMenu = defaultMenu;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getFeatures() {
		return features;
	}

	public void setFeatures(String features) {
		this.features = features;
	}

	public String getDataMode() {
		return E12GenericUtility.checkNull(dataMode);
	}

	public void setDataMode(String dataMode) {
		// Stored through checkNull and read back through it again, in the same way as
		// currentGeoPOS.
		this.dataMode = E12GenericUtility.checkNull(dataMode);
	}

	public String getEnterprise() {
		return enterprise;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public String getSocialOpt() {
		return socialOpt;
	}

	public void setSocialOpt(String socialOpt) {
		this.socialOpt = socialOpt;
	}

	public String getGeoPosOption() {
		return geoPosOption;
	}

	public void setGeoPosOption(String geoPosOption) {
		this.geoPosOption = geoPosOption;
	}

	public String getFin_entity() {
		return fin_entity;
	}

	public void setFin_entity(String fin_entity) {
		this.fin_entity = fin_entity;
	}

	public String getCurrentGeoPOSName() {
		return currentGeoPOSName;
	}

	public void setCurrentGeoPOSName(String currentGeoPOSName) {
		this.currentGeoPOSName = currentGeoPOSName;
	}

	public String getFacility_code() {
		return facility_code;
	}

	public void setFacility_code(String facility_code) {
		this.facility_code = facility_code;
	}

	/**
	 * Defaults to Y; the String constructor overrides it only when an isAllowOfflineEdit element
	 * holds a value.
	 */
	private String isAllowOfflineEdit = "Y";

	/**
	 * Y - Default, User is allow to edit records offline
	 * 
	 */
	public String getIsAllowOfflineEdit() {
		return isAllowOfflineEdit;
	}

	public void setIsAllowOfflineEdit(String isAllowOfflineEdit) {
		this.isAllowOfflineEdit = isAllowOfflineEdit;
	}

	/**
	 * Defaults to Y and is replaced only by setIsAllowOfflineDelete or a non-empty
	 * isAllowOfflineDelete element.
	 */
	private String isAllowOfflineDelete = "Y";

	/**
	 * Y - Default, User is allow to delete records offline
	 */
	public String getIsAllowOfflineDelete() {
		return isAllowOfflineDelete;
	}

	public void setIsAllowOfflineDelete(String isAllowOfflineDelete) {
		this.isAllowOfflineDelete = isAllowOfflineDelete;
	}

	public String getLoginUserId() {
		return loginUserId;
	}

	/**
	 * The String constructor fills this from a loginUserId element, separate from loginCode.
	 */
	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	public String getLoginMobileNo() {
		return loginMobileNo;
	}

	public void setLoginMobileNo(String loginMobileNo) {
		this.loginMobileNo = loginMobileNo;
	}

	public String getLoginEmailId() {
		return loginEmailId;
	}

	public void setLoginEmailId(String loginEmailId) {
		this.loginEmailId = loginEmailId;
	}
	
	/**
	 * The accessor names end in Sec while the field is sessTimeoutInSecs. toString emits the field
	 * under the longer name, and the String constructor has no branch for it, so the value is set
	 * only through setSessTimeoutInSec.
	 */
	public String getSessTimeoutInSec(){
		return sessTimeoutInSecs;
	}
	public void setSessTimeoutInSec(String sessTimeoutInSecs){
		this.sessTimeoutInSecs=sessTimeoutInSecs;
	}
}
