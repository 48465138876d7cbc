/*
 * Manages user invitations across two databases. The connection named "Driver" holds USER_INVITE,
 * USER_REGISTRATION, USERS and the licence table, and the connection named by transDB holds
 * PROFILE, SITE, USER_SITE and MAIL_FORMAT. Creating an invitation validates the request, inserts
 * the invite and registration rows, and inserts the USERS and USER_SITE rows. It then asks
 * UserActivationEJB to activate the user, removes the USERS and USER_SITE rows again when the
 * reply is null or carries an error of type "E", and otherwise mails the invitation built from a
 * MAIL_FORMAT template. Other methods read, update, re-send and delete invitations, and keep a
 * JSON licence file under CommonConstants.JBOSSHOME whose server entries each hold a user limit
 * and a list of encrypted user codes. All methods share the transDB, userInfoBean and hostName
 * fields, so the UserInfoBean constructor and setHostName should run before an invitation is
 * created.
 */
package ibase.hibernate.dao;

import ibase.ejb.CommonDBAccessEJB;
import ibase.hibernate.bean.InviteUser;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.EMail;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.UserActivationEJB;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserInvitationDAO {

	/**
	 * Name handed to ConnDriver.getConnectDB for the transaction-side connection. It keeps the
	 * value "DEFAULT" when the no-argument constructor is used. sendInvitation also copies it onto
	 * every invite it mails, so the template can refer to it.
	 */
	private String transDB = "DEFAULT";
	/**
	 * Stays null with the no-argument constructor. In that case getXtraParams returns an empty
	 * string, and sendMail and UserActivationEJB.activateUser receive null for the user info.
	 */
	private UserInfoBean userInfoBean = null;
	/**
	 * Set only through setHostName and read only by activateUser, which passes it on to
	 * UserActivationEJB.activateUser; it is null until setHostName has run.
	 */
	private String hostName;

	/**
	 * Takes the transaction database name from the bean at construction, so later changes to the
	 * bean's transDB are not seen. A null bean throws NullPointerException at getTransDB.
	 */
	public UserInvitationDAO(UserInfoBean userInfo) {
		userInfoBean = userInfo;
		transDB = userInfoBean.getTransDB();
		BaseLogger.log("1", userInfo, null, "transDB in userInvitation dao == >" + transDB);
	}

	public UserInvitationDAO() {

	}

	/**
	 * Returns the invitations whose CHG_USER is chgUser, each joined by e-mail to its registration
	 * row, keeping only rows whose PROFILE_ID exists in the transaction database's PROFILE table.
	 * Profiles are read first, giving both the IN list and an id-to-description map used to fill
	 * the profile name. The returned list is empty when nothing matches; any failure is rethrown
	 * wrapped in a plain Exception.
	 */
	public ArrayList<InviteUser> getInvitedUsers(String chgUser) throws Exception {
		ArrayList<InviteUser> invitedUsers = new ArrayList<InviteUser>();
		BaseLogger.log("2", null, null, "InviteUser dao  in getInvitedUsers method == >220219 ==>" + transDB);
		Connection autConn = null;
		Connection userConn = null;
		PreparedStatement pstmt = null;
		JSONArray invitedUserJsonArr = null;
		ResultSet rs = null;
		try {
			JSONObject invitedUsrJson = null;
			ConnDriver connDriver = new ConnDriver();
			autConn = connDriver.getConnectDB("Driver");
			userConn = connDriver.getConnectDB(transDB);
			String prefix = "";
			BaseLogger.log("3", null, null, "conn  in getInvitedUsers method == >");
			String profileIdSql = "SELECT PROFILE_ID,DESCR FROM PROFILE";
			pstmt = userConn.prepareStatement(profileIdSql);
			rs = pstmt.executeQuery();
			StringBuffer profileIdString = new StringBuffer();
			HashMap<String, String> profileMap = new HashMap<String, String>();
			// Builds a quoted, comma-separated list. The prefix is empty before the first row and
			// a comma afterwards, so profiles P1 and P2 give 'P1','P2' with no leading or trailing
			// comma.
			while (rs.next()) {
				profileIdString.append(prefix);
				prefix = ",";
				System.out.println("Inside profile id " + rs);
				String profileId = rs.getString("PROFILE_ID");
				String descr = rs.getString("DESCR");
				profileIdString = profileIdString.append("'" + profileId + "'");
				profileMap.put(profileId, descr);
			}
			System.out.println("profileIdString in getInvitedUsers " + profileIdString);
			System.out.println("profileMap in getInvitedUsers " + profileMap);
			pstmt.close();
			rs.close();
			// The transaction connection is needed only for the profile list, so it is closed
			// before the invite query runs on the "Driver" connection.
			userConn.close();
			pstmt = null;
			rs = null;
			StringBuffer userSql = new StringBuffer();
			// DISTINCT folds duplicate rows produced by the join. The scalar subquery takes the
			// licence type from the USERS row whose CODE equals the invite code, and gives null
			// when no such USERS row exists yet.
			userSql.append("SELECT DISTINCT")
					.append(" (SELECT USER_LIC_TYPE FROM USERS WHERE CODE = U.CODE ")
					.append(" ) AS USER_LICTYPE , ")
					.append("  U.CODE, ")
					.append("  U.EMAIL_ID, ")
					.append("  U.MOBILE_NO, ")
					.append("  U.PROFILE_ID, ")
					.append("  R.USER_NAME, ")
					.append("  R.LAST_NAME, ")
					.append("  U.REGST_STAT, ")
					.append("  U.SITE_CODE__DEF, ")
					.append("  U.USR_LEV, ")
					.append("  U.UUID, ")
					.append("  U.ACC_PARM1 , ")
					.append("  U.ENTITY_CODE, ")
					.append("  U.USER_TYPE ")
					.append(" FROM USER_INVITE U, ")
					.append(" USER_REGISTRATION R ").append(" WHERE R.EMAIL_ID        = U.EMAIL_ID ")
					.append(" AND U.PROFILE_ID IN (" + profileIdString + ") ").append(" AND U.CHG_USER           = ? ");
			pstmt = autConn.prepareStatement(userSql.toString());
			pstmt.setString(1, chgUser);
			rs = pstmt.executeQuery();
			invitedUserJsonArr = new JSONArray();
			while (rs.next()) {
				String profileId = rs.getString("PROFILE_ID");
				InviteUser inviteUser = new InviteUser();
				inviteUser.setCode(rs.getString("CODE"));
				inviteUser.setUserFirstName(rs.getString("USER_NAME"));
				inviteUser.setUserLastName(rs.getString("LAST_NAME"));
				inviteUser.setEmailId(rs.getString("EMAIL_ID"));
				inviteUser.setMobileNo(rs.getString("MOBILE_NO"));
				inviteUser.setProfileId(profileId);
				// The profile name is filled only when the invite's profile id is a key in the
				// map; otherwise it keeps whatever default InviteUser has.
				if (profileMap.get(profileId) != null) {
					System.out.println("Inside profile id not null " + profileId + "profileMap.get(profileId)"
							+ profileMap.get(profileId));
					inviteUser.setProfileName(profileMap.get(profileId));
				}
				inviteUser.setSiteCode(rs.getString("SITE_CODE__DEF"));
				inviteUser.setUserLevel(rs.getString("USR_LEV"));
				inviteUser.setUuid(rs.getString("UUID"));
				inviteUser.setEntityCode(rs.getString("ENTITY_CODE"));
				inviteUser.setUserType(rs.getString("USER_TYPE"));
				inviteUser.setLicType(rs.getString("USER_LICTYPE"));
				// ACC_PARM1 holds the string that addInviteUser writes, in the form
				// DEPT:x$GRADE:y$ITMSER:z. It is split on '$' and the text after the last ':' of
				// each part is kept, so DEPT:D01$GRADE:$ITMSER:S1 gives dept D01, an empty grade
				// and item series S1. The value needs at least three '$'-separated parts; fewer
				// would throw ArrayIndexOutOfBoundsException, which is wrapped and rethrown.
				String entityCode = rs.getString("ACC_PARM1");
				BaseLogger.log("2", null, null, "entityCode ::[" + entityCode + "]");
				String dept = "";
				String grade = "";
				String itmSer = "";
				if (entityCode != null && !entityCode.isEmpty()) {
					String[] deptGradeItmSer = entityCode.split("\\$");
					dept = deptGradeItmSer[0];
					grade = deptGradeItmSer[1];
					itmSer = deptGradeItmSer[2];
					dept = dept.substring(dept.lastIndexOf(":") + 1);
					grade = grade.substring(grade.lastIndexOf(":") + 1);
					itmSer = itmSer.substring(itmSer.lastIndexOf(":") + 1);
					BaseLogger.log("2", null, null, "dept ::[" + dept + "]" + "grade ::[" + grade + "]" + "itmSer ::["
							+ itmSer + "]");
					inviteUser.setItemSer(itmSer);
					inviteUser.setGrade(grade);
					inviteUser.setDeptCode(dept);
				}
				// A null or empty registration status is reported as "P"; any other value is
				// passed through unchanged.
				if ((rs.getString("REGST_STAT") != null) && !((rs.getString("REGST_STAT")).equalsIgnoreCase(""))) {
					inviteUser.setStatus(rs.getString("REGST_STAT"));
				} else {
					inviteUser.setStatus("P");
				}
				invitedUsers.add(inviteUser);
			}
			pstmt.close();
			rs.close();
			autConn.close();
			userConn.close();
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			// This cleanup runs only while pstmt is non-null, and exceptions thrown by close are
			// ignored.
			if (pstmt != null) {
				try {
					if (autConn != null) {
						autConn.close();
					}
					if (userConn != null) {
						userConn.close();
					}
					if (pstmt != null) {
						pstmt.close();
					}
					if (rs != null) {
						rs.close();
					}
				} catch (SQLException e) {
				}
			}
		}
		BaseLogger.log("2", null, null, "invitedUsers  which is going to be return == >" + invitedUsers);
		return invitedUsers;
	}

	/**
	 * Loads one invitation by its CODE, using the same profile filter and field mapping as
	 * getInvitedUsers. When no row matches, it returns an InviteUser with no fields set rather
	 * than null or an exception, because the instance is created up front.
	 */
	public InviteUser getInviteUser(String userCode) throws Exception {
		InviteUser inviteUser = new InviteUser();
		Connection autConn = null;
		Connection userConn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String entityCode = "";
		BaseLogger.log("2", null, null, "getInviteUser ::  99999== >" + userCode);
		try {
			ConnDriver connDriver = new ConnDriver();
			autConn = connDriver.getConnectDB("Driver");
			userConn = connDriver.getConnectDB(transDB);
			String profileIdSql = "SELECT PROFILE_ID,DESCR FROM PROFILE";
			pstmt = userConn.prepareStatement(profileIdSql);
			rs = pstmt.executeQuery();
			StringBuffer profileIdString = new StringBuffer();
			String prefix = "";
			HashMap<String, String> profileMap = new HashMap<String, String>();
			while (rs.next()) {
				profileIdString.append(prefix);
				prefix = ",";
				String profileId = rs.getString("PROFILE_ID");
				String descr = rs.getString("DESCR");
				profileIdString = profileIdString.append("'" + profileId + "'");
				profileMap.put(profileId, descr);
			}
			System.out.println("profileIdString in getInviteUser " + profileIdString);
			System.out.println("profileMap in getInviteUser " + profileMap);
			pstmt.close();
			rs.close();
			userConn.close();
			pstmt = null;
			rs = null;
			StringBuffer userSql = new StringBuffer();
			// Unlike getInvitedUsers there is no DISTINCT here. If the join yields several rows,
			// only the first one read by the if below is used.
			userSql.append("SELECT ")
					.append("  (SELECT USER_LIC_TYPE FROM USERS WHERE CODE = U.CODE ").append("  ) AS USER_LICTYPE , ")
					.append("  U.CODE, ").append("  U.EMAIL_ID, ").append("  U.PROFILE_ID, ")
					.append("  U.MOBILE_NO, ").append("  R.USER_NAME, ").append("  R.LAST_NAME, ")
					.append("  U.REGST_STAT, ").append("  U.SITE_CODE__DEF, ").append("  U.USR_LEV, ")
					.append("  U.UUID, ").append("  U.ACC_PARM1 , ")
					.append("  U.ENTITY_CODE, ").append("  U.USER_TYPE ").append("FROM USER_INVITE U, ")
					.append("  USER_REGISTRATION R ").append("WHERE R.EMAIL_ID       = U.EMAIL_ID ")
					.append("AND U.PROFILE_ID IN (" + profileIdString + ") ").append("AND U.CODE             = ?");
			pstmt = autConn.prepareStatement(userSql.toString());
			pstmt.setString(1, userCode);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				String profileId = rs.getString("PROFILE_ID");
				inviteUser.setCode(rs.getString("CODE"));
				inviteUser.setUserFirstName(rs.getString("USER_NAME"));
				inviteUser.setUserLastName(rs.getString("LAST_NAME"));
				inviteUser.setEmailId(rs.getString("EMAIL_ID"));
				inviteUser.setMobileNo(rs.getString("MOBILE_NO"));
				inviteUser.setProfileId(rs.getString("PROFILE_ID"));
				if (profileMap.get(profileId) != null) {
					System.out.println("Inside getInviteUser id not null " + profileId + "profileMap.get(profileId)"
							+ profileMap.get(profileId));
					inviteUser.setProfileName(profileMap.get(profileId));
				}
				inviteUser.setSiteCode(rs.getString("SITE_CODE__DEF"));
				inviteUser.setUserLevel(rs.getString("USR_LEV"));
				inviteUser.setUuid(rs.getString("UUID"));
				inviteUser.setEntityCode(rs.getString("ENTITY_CODE"));
				inviteUser.setUserType(rs.getString("USER_TYPE"));
				inviteUser.setLicType(rs.getString("USER_LICTYPE"));
				entityCode = rs.getString("ACC_PARM1");

			}
			// The ACC_PARM1 parsing sits outside the row check. A missing row leaves entityCode as
			// the initial empty string, so the split is skipped and the department, grade and item
			// series stay unset.
			String dept = "";
			String grade = "";
			String itmSer = "";
			BaseLogger.log("3", null, null, "entityCode ::[" + entityCode + "]");
			if (entityCode != null && !entityCode.isEmpty()) {
				String[] deptGradeItmSer = entityCode.split("\\$");
				BaseLogger.log("3", null, null, "deptGradeItmSer ::[" + deptGradeItmSer + "]");
				dept = deptGradeItmSer[0];
				grade = deptGradeItmSer[1];
				itmSer = deptGradeItmSer[2];
				dept = dept.substring(dept.lastIndexOf(":") + 1);
				grade = grade.substring(grade.lastIndexOf(":") + 1);
				itmSer = itmSer.substring(itmSer.lastIndexOf(":") + 1);
				BaseLogger.log("3", null, null, "dept ::[" + dept + "]" + "grade ::[" + grade + "]" + "itmSer ::["
						+ itmSer + "]");
				inviteUser.setItemSer(itmSer);
				inviteUser.setGrade(grade);
				inviteUser.setDeptCode(dept);
			}
			pstmt.close();
			rs.close();
			autConn.close();
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			if (pstmt != null) {
				try {
					if (autConn != null) {
						autConn.close();
					}
					if (userConn != null) {
						userConn.close();
					}
					if (pstmt != null) {
						pstmt.close();
					}
					if (rs != null) {
						rs.close();
					}
				} catch (SQLException e) {
				}
			}
		}
		return inviteUser;
	}

	/**
	 * Creates one invitation and reports its outcome as text. Two "Driver" connections are opened:
	 * the invite and registration rows go through autConn1, whose commit or rollback is chosen in
	 * the finally block by isInviteSuccess, while the USERS row goes through autConn2 and is
	 * committed inside activateUser. Validation runs first, and an empty result string means it
	 * passed. With isMultiple true the raw result, either validation error XML or the activation
	 * reply, is returned for the caller to parse. Otherwise only an extracted error message is
	 * returned, so a successful single invite returns an empty string.
	 */
	public String addInviteUser(InviteUser inviteUser, boolean isMultiple) throws Exception {

		boolean isInviteSuccess = false;
		BaseLogger.log("2", null, null, " ** In addInviteUser method ** " + new JSONObject(inviteUser));
		Connection autConn1 = null;
		Connection autConn2 = null;
		Connection userConn = null;
		String resultStr = "";
		String descrResponse = "";
		ArrayList<InviteUser> inviteUsersNew = new ArrayList<InviteUser>();
		String uuid = "";
		try {
			ConnDriver connDriver = new ConnDriver();
			autConn1 = connDriver.getConnectDB("Driver");
			autConn2 = connDriver.getConnectDB("Driver");
			userConn = connDriver.getConnectDB(transDB);
			resultStr = validateInviteRequest(inviteUser, autConn1);
			BaseLogger.log("3", null, null, "resultStr [" + resultStr + "]");
			// The rights check runs only when the duplicate check passed, so at most one
			// validation error string is produced.
			if ("".equals(resultStr)) {
				resultStr = validateUserRights(inviteUser, userConn);
			}
			if ("".equals(resultStr)) {
				// The random UUID is stored as the invite's UUID and as the initial PASS_WD_SHA of
				// the new registration row, and it is also set on the bean so the invitation mail
				// can include it.
				uuid = UUID.randomUUID().toString();
				String userId = addInviteUser(inviteUser, uuid, autConn1);
				inviteUser.setCode(userId);
				inviteUser.setSelected(true);
				inviteUser.setUuid(uuid);
				inviteUsersNew.add(inviteUser);
				String responseMessage = activateUser(userId, inviteUser, autConn2, userConn, false);
				BaseLogger.log("3", null, null, "responseMessage >> " + responseMessage);
				// A null reply counts as failure. isError is reached only for a non-null reply
				// because || stops evaluating first. On failure the delete mode of activateUser
				// removes the USERS and USER_SITE rows that were already committed, and
				// isInviteSuccess stays false, so autConn1 is rolled back in the finally block.
				if (responseMessage == null || isError(responseMessage)) {
					BaseLogger.log("3", null, null, "is error found ");
					activateUser(userId, inviteUser, autConn2, userConn, true);
				} else {
					BaseLogger.log("3", null, null, "is error not found");
					isInviteSuccess = true;
					// The mail goes out only after a successful activation, and only for this one
					// invite, which was marked selected above because sendInvitation skips
					// unselected entries.
					sendInvitation(inviteUsersNew);
				}
				BaseLogger.log("3", null, null,
						"isInviteSuccess >>:: " + isInviteSuccess + " ] responseMessage [" + responseMessage + "]");
				resultStr = responseMessage;
			}
			if (isMultiple) {
				descrResponse = resultStr;
			} else if ((resultStr != null) && (resultStr.indexOf("Errors") > 0)) {
				resultStr = resultStr.replaceAll("\\<\\?xml(.+?)\\?\\>", "").trim();
				BaseLogger.log("3", null, null, "resultStr == >" + resultStr);
				JSONObject jsonResonse = xmlToJson(resultStr);
				BaseLogger.log("3", null, null, "resultStr in json>>" + jsonResonse);
				if (jsonResonse != null) {
					JSONObject errsResponse = jsonResonse.optJSONObject("Errors");
					JSONObject errorResponse = errsResponse.optJSONObject("error");
					descrResponse = errorResponse.optString("message");
					descrResponse = descrResponse.replace("Error :", "");
				}
			}
		} catch (Exception e) {
			BaseLogger.log("3", null, null, "addInviteUser UserInvitationDAO throws Exception : " + e.getMessage());
			throw new Exception(e);
		} finally {
			try {
				if (isInviteSuccess) {
					autConn1.commit();
				} else {
					autConn1.rollback();
				}
				if (autConn1 != null) {
					autConn1.close();
				}
				if (autConn2 != null) {
					autConn2.close();
				}
				if (userConn != null) {
					userConn.close();
				}
			} catch (SQLException e) {
			}
		}
		BaseLogger.log("3", null, null, "addInviteUser UserInvitationDAO " + descrResponse);
		return descrResponse;
	}

	/**
	 * Runs in one of two modes. With isDelete false, it inserts the USERS row (code, licence type,
	 * enterprise) on autConn and commits, inserts the USER_SITE row on userConn with today's date,
	 * the new code as CHG_USER and "SYSTEM" as CHG_TERM and commits, and then returns
	 * UserActivationEJB's reply. With isDelete true, it deletes those two rows, commits each
	 * connection and returns an empty string. Both modes commit per step, so a later failure does
	 * not undo earlier steps.
	 */
	private String activateUser(String userCode, InviteUser inviteUser, Connection autConn, Connection userConn,
			boolean isDelete) throws Exception {
		String responseMessage = "";
		BaseLogger.log("3", null, null, "Inside Invite user" + inviteUser);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int count = 0;
		String chgTerm = "SYSTEM";
		String enterprise = (inviteUser.getEnterprise());
		String entType = "";
		String userLicType = inviteUser.getLicType();
		String siteCode = inviteUser.getSiteCode();
		String profileId = inviteUser.getProfileId();
		BaseLogger.log("3", null, null, "Inside Invite usersiteCode [" + siteCode + "] profileId [" + profileId
				+ "] userLicType [" + userLicType + "] enterprise [" + enterprise + "]");
		try {
			// Built from the current millisecond time; as a java.sql.Date bound with setDate, the
			// value stored in CHG_DATE is the current date.
			Date currentDate = new Date(new java.util.Date().getTime());
			BaseLogger.log("3", null, null, "isDelete: " + isDelete + "::user code ::" + userCode);
			if (isDelete) {
				String sql = "delete from users where CODE = ? ";
				BaseLogger.log("3", null, null, "Delete Sql Users " + sql);
				pstmt = autConn.prepareStatement(sql);
				pstmt.setString(1, userCode);
				count = pstmt.executeUpdate();
				pstmt.close();
				pstmt = null;
				rs = null;
				autConn.commit();
				BaseLogger.log("3", null, null, "Delete count User :" + count);
				// The USER_SITE delete is keyed by user, site and profile, so it removes only the
				// row this method inserted in the other mode for the same invite values.
				String userSite = "delete from user_site where USER_ID = ? AND SITE_CODE = ? AND PROFILE_ID = ? ";
				pstmt = userConn.prepareStatement(userSite);
				pstmt.setString(1, userCode);
				pstmt.setString(2, siteCode);
				pstmt.setString(3, profileId);
				count = pstmt.executeUpdate();
				pstmt.close();
				pstmt = null;
				rs = null;
				BaseLogger.log("3", null, null, "Delete count User Site :" + count);
				userConn.commit();

			} else {

				String sql = "insert into users (CODE,USER_LIC_TYPE , ENTERPRISE) values (?, ?, ?) ";
				pstmt = autConn.prepareStatement(sql);
				pstmt.setString(1, userCode);
				pstmt.setString(2, userLicType);
				pstmt.setString(3, enterprise);
				count = pstmt.executeUpdate();
				pstmt.close();
				autConn.commit();
				pstmt = null;
				rs = null;
				BaseLogger.log("3", null, null, "Inser count Users :" + count);
				String userSite = "Insert into user_site (USER_ID,SITE_CODE,CHG_DATE,PROFILE_ID,CHG_USER,CHG_TERM) values (?,?,?,?,?,?)";
				pstmt = userConn.prepareStatement(userSite);
				pstmt.setString(1, userCode);
				pstmt.setString(2, siteCode);
				pstmt.setDate(3, currentDate);
				pstmt.setString(4, profileId);
				pstmt.setString(5, userCode);
				pstmt.setString(6, chgTerm);
				pstmt.executeQuery();
				pstmt.close();
				userConn.commit();
								
				UserActivationEJB userActivationEjb = new UserActivationEJB();
				String XTRAParams = "";
				// The extra parameters come from userInfoBean, meaning the logged-in user who
				// sends the invitation, not from the invite itself; with no bean they are an empty
				// string.
				XTRAParams = getXtraParams();
				BaseLogger.log("3", null, null,
						"XTRAParams tranId userActivationEjb [::::" + XTRAParams + "] userCode [" + userCode + "] enterprise: ["+enterprise+"]"); 
				responseMessage = userActivationEjb.activateUser(userCode, XTRAParams,"N", userInfoBean, hostName,enterprise );
				
			}
		} catch (Exception e) {
			BaseLogger.log("3", null, null, "activateUser UserInvitationDAO throws Exception : " + e.getMessage());
			throw new Exception(e);
		} finally {
			if (pstmt != null) {
				try {
					if (pstmt != null) {
						pstmt.close();
					}
					if (rs != null) {
						rs.close();
					}
				} catch (SQLException e) {
				}
			}
		}
		BaseLogger.log("3", null, null,
				"responseMessage  UserInvitationDAO activateUser [::::" + responseMessage + "]");
		return responseMessage;
	}

	/**
	 * Inserts the USER_INVITE and USER_REGISTRATION rows on the connection it is given and returns
	 * the new invite code; it does not commit, leaving that to the caller. The code comes from
	 * generateSeq with "_seq10", which pads the sequence value to ten digits, so value 42 becomes
	 * 0000000042. Account settings and address details are copied from the rows of the inviting
	 * user named by getChgUser.
	 */
	public String addInviteUser(InviteUser inviteUser, String uuid, Connection autConn) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String userCode = "";
		try {
			userCode = generateSeq("USER_INVITE_SEQ", "_seq10", autConn);
			// Builds the ACC_PARM1 value that the read methods split on '$'. Null parts become
			// empty, so department D01, no grade and item series S1 give
			// DEPT:D01$GRADE:$ITMSER:S1, which keeps three parts for the split.
			String entityCode = "DEPT:" + checkNull(inviteUser.getDeptCode()) + "$" + "GRADE:"
					+ checkNull(inviteUser.getGrade()) + "$" + "ITMSER:" + checkNull(inviteUser.getItemSer());

			BaseLogger.log("3", null, null, "entityCode in addInviteUser::[" + entityCode + "]");
			String registerUserId = inviteUser.getChgUser();
			String acc_lock = "";
			String ascertion_attentdence = "";
			String pass_freq = "";
			String wrong_login_cnt = "";
			String sql = "Select * from users where code= ?";
			pstmt = autConn.prepareStatement(sql);
			pstmt.setString(1, registerUserId);
			rs = pstmt.executeQuery();
			// When the inviting user has no USERS row, the four settings stay empty strings rather
			// than null.
			if (rs.next()) {
				acc_lock = checkNull(rs.getString("ACCT_LOCK")).trim();
				ascertion_attentdence = checkNull(rs.getString("ASCERTAIN_ATTENDANCE")).trim();
				pass_freq = checkNull(rs.getString("PASSWD_FREQ")).trim();
				wrong_login_cnt = checkNull(rs.getString("WRONG_LOGIN_CNT")).trim();
			}
			pstmt.close();
			rs.close();
			pstmt = null;
			rs = null;

			String userSql = "INSERT INTO USER_INVITE(CODE,NAME,EMAIL_ID,MOBILE_NO,PROFILE_ID,SITE_CODE__DEF,USR_LEV,UUID, CHG_USER ,"
					+ "TRANS_DB, ENTERPRISE, ACCT_LOCK, ASCERTAIN_ATTENDANCE, PASSWD_FREQ, WRONG_LOGIN_CNT, ENTITY_CODE, USER_TYPE"
					+ " , ACC_PARM1"
					+ ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			pstmt = autConn.prepareStatement(userSql);
			pstmt.setString(1, userCode);
			// String concatenation turns a missing first or last name into the text "null", so a
			// null first name with last name Shah stores "null Shah".
			pstmt.setString(2, inviteUser.getUserFirstName() + " " + inviteUser.getUserLastName());
			pstmt.setString(3, inviteUser.getEmailId());
			pstmt.setString(4, inviteUser.getMobileNo());
			pstmt.setString(5, inviteUser.getProfileId());
			pstmt.setString(6, inviteUser.getSiteCode());
			pstmt.setString(7, inviteUser.getUserLevel());
			pstmt.setString(8, uuid);
			pstmt.setString(9, inviteUser.getChgUser());
			pstmt.setString(10, inviteUser.getTransDB());
			pstmt.setString(11, inviteUser.getEnterprise());
			pstmt.setString(12, acc_lock);
			pstmt.setString(13, ascertion_attentdence);
			pstmt.setString(14, pass_freq);
			pstmt.setString(15, wrong_login_cnt);
			// ENTITY_CODE takes the bean's entity code unchanged, while ACC_PARM1 takes the
			// department, grade and item series string built above; the read methods fill their
			// fields from these two different columns.
			pstmt.setString(16, inviteUser.getEntityCode());
			pstmt.setString(17, inviteUser.getUserType());
			pstmt.setString(18, entityCode);

			rs = pstmt.executeQuery();
			pstmt.close();
			rs.close();
			pstmt = null;
			rs = null;

			String addr1 = "";
			String addr2 = "";
			String addr3 = "";
			String city = "";
			String stateCode = "";
			String pin = "";
			String tele1 = "";
			String tele2 = "";
			String tele3 = "";
			String lob = "";

			// The address, phones and line of business are looked up by USER_ID equal to the
			// inviting user, not the invitee, so the new registration inherits them; they stay
			// empty when no row is found.
			sql = "Select * from user_registration where user_id= ?";
			pstmt = autConn.prepareStatement(sql);
			pstmt.setString(1, registerUserId);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				addr1 = checkNull(rs.getString("ADDR1")).trim();
				addr2 = checkNull(rs.getString("ADDR2")).trim();
				addr3 = checkNull(rs.getString("ADDR3")).trim();
				city = checkNull(rs.getString("CITY")).trim();
				stateCode = checkNull(rs.getString("STATE_CODE")).trim();
				pin = checkNull(rs.getString("PIN")).trim();
				tele1 = checkNull(rs.getString("TELE1")).trim();
				tele2 = checkNull(rs.getString("TELE2")).trim();
				tele3 = checkNull(rs.getString("TELE3")).trim();
				lob = checkNull(rs.getString("LINE_OF_BUSINESS")).trim();
			}
			pstmt.close();
			rs.close();
			pstmt = null;
			rs = null;

			BaseLogger.log("3", null, null, "----updated---" + lob);

			userSql = "INSERT INTO USER_REGISTRATION (USER_NAME,EMAIL_ID,CONTACT_NO,LAST_NAME,PASS_WD_SHA,USER_ID,SITE_CODE, ADDR1, ADDR2, ADDR3, CITY, STATE_CODE, PIN, TELE1, TELE2, TELE3, LINE_OF_BUSINESS) "
					+ "VALUES " + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			pstmt = autConn.prepareStatement(userSql);
			pstmt.setString(1, inviteUser.getUserFirstName());
			pstmt.setString(2, inviteUser.getEmailId());
			pstmt.setString(3, inviteUser.getMobileNo());
			pstmt.setString(4, inviteUser.getUserLastName());
			// PASS_WD_SHA receives the invitation UUID here, and USER_ID the generated invite
			// code, which is the key that updateInviteUser later uses for this row.
			pstmt.setString(5, uuid);
			pstmt.setString(6, userCode);
			pstmt.setString(7, inviteUser.getSiteCode());
			pstmt.setString(8, addr1);
			pstmt.setString(9, addr2);
			pstmt.setString(10, addr3);
			pstmt.setString(11, city);
			pstmt.setString(12, stateCode);
			pstmt.setString(13, pin);
			pstmt.setString(14, tele1);
			pstmt.setString(15, tele2);
			pstmt.setString(16, tele3);
			pstmt.setString(17, lob);
			rs = pstmt.executeQuery();
			pstmt.close();
			rs.close();
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			if (pstmt != null) {
				try {
					if (pstmt != null) {
						pstmt.close();
					}
					if (rs != null) {
						rs.close();
					}
				} catch (SQLException e) {
				}
			}
		}
		return userCode;
	}

	/**
	 * Runs addInviteUser(inviteUser, true) for each invite in order, so every invitation opens its
	 * own connections and is committed or rolled back on its own. An exception stops the loop, and
	 * invitations already committed stay in place. The result is built as the XML text
	 * <Root><Inviteuser> with the JSON array in a CDATA section, then converted with org.json
	 * XML.toJSONObject, so the array text becomes a string value under Root.Inviteuser.
	 */
	public String addInviteUsers(ArrayList<InviteUser> inviteUsers) throws Exception {
		Connection autConn = null;
		String userId = "";
		String uuid = "";
		ArrayList<InviteUser> inviteUsersNew = new ArrayList<InviteUser>();
		String responseStr = "";
		JSONArray InviteUserArray = new JSONArray();
		E12GenericUtility Utility = new E12GenericUtility();
		String res;
		try {
			StringBuffer strBuff = new StringBuffer();
			for (InviteUser inviteUser : inviteUsers) {
				BaseLogger.log("3", null, null, inviteUser);
				responseStr = "";
				uuid = UUID.randomUUID().toString();
				responseStr = addInviteUser(inviteUser, true);

				JSONObject cuurentInviteuser = new JSONObject();
				// For a failed invite the error XML is turned into JSON and the type, message
				// (with "Error :" removed), description and the invite's e-mail are collected. An
				// invite that succeeded still adds an empty object, so array positions match the
				// input list; for example, three invites with only the second failing give [{},
				// {type, Email, Status, Description}, {}].
				if ((responseStr != null) && (responseStr.indexOf("Errors") > 0)) {
					responseStr = responseStr.replaceAll("\\<\\?xml(.+?)\\?\\>", "").trim();
					BaseLogger.log("3", null, null, "resultStr == >" + responseStr);
					String jsonResonse = Utility.xmlToJSONString(responseStr);
					BaseLogger.log("3", null, null, "resultStr in json>>" + jsonResonse);
					if (jsonResonse != null) {
						JSONObject jsonObject = new JSONObject(jsonResonse);
						JSONObject Rootobj = jsonObject.getJSONObject("Root");
						JSONObject errorResponse = Rootobj.optJSONObject("Errors");
						JSONObject errorRes = errorResponse.optJSONObject("error");
						String message = errorRes.getString("message");
						message = message.replace("Error :", "");
						String description = errorRes.getString("description");
						String type = errorRes.getString("type");
						String emailId = inviteUser.getEmailId();
						cuurentInviteuser.put("type", type);
						cuurentInviteuser.put("Email", emailId);
						cuurentInviteuser.put("Status", message);
						cuurentInviteuser.put("Description", description);
					}
				}
				InviteUserArray.put(cuurentInviteuser);
			}
			StringBuffer arrayXml = new StringBuffer();
			arrayXml.append("<Root>");
			arrayXml.append("<Inviteuser><![CDATA[" + InviteUserArray + "]]></Inviteuser>");
			arrayXml.append("</Root>");
			res = arrayXml.toString();
			JSONObject jsonObject = XML.toJSONObject(res);
			res = jsonObject.toString();
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			try {
				if (autConn != null) {
					autConn.close();
				}
			} catch (SQLException e) {
			}
		}
		return (res.toString());
	}

	/**
	 * Changes an invitation's REGST_STAT and always returns an empty string. If the current status
	 * is "R" in any case, the USERS password hash for that code is cleared first. If the new
	 * status is "P", the invite is reloaded, its registration password hash is reset to the invite
	 * UUID and the invitation is mailed again. A null status throws NullPointerException at
	 * equalsIgnoreCase, and that exception is wrapped and rethrown.
	 */
	public String updateRegstrationStatus(String userCode, String status) throws Exception {
		Connection authConn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList<InviteUser> inviteUserList = new ArrayList<InviteUser>();
		InviteUser inviteUsr = null;
		String currStatus = "";
		String errStr = "";
		BaseLogger.log("2", null, null, "<---userCode ---->" + userCode + "<--- status --->" + status);
		try {
			ConnDriver connDriver = new ConnDriver();
			authConn = connDriver.getConnectDB("Driver");
			ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
			String userSql = "SELECT U.REGST_STAT FROM USER_INVITE U WHERE U.CODE = ?";
			pstmt = authConn.prepareStatement(userSql);
			pstmt.setString(1, userCode);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				currStatus = rs.getString("REGST_STAT");
			}
			if (currStatus != null && "R".equalsIgnoreCase(currStatus)) {
				// The password is cleared only when the code matched exactly one invite row,
				// because a second row makes rs.next() true and skips the update.
				if (!rs.next()) {
					userSql = "UPDATE USERS SET PASS_WD_SHA = ? WHERE CODE = ?";
					pstmt = authConn.prepareStatement(userSql);
					pstmt.setString(1, "");
					pstmt.setString(2, userCode);
					pstmt.executeQuery();
					pstmt.close();
				}
				rs.close();
			}
			BaseLogger.log("3", null, null, "<--- out of if loop --- >");
			userSql = "UPDATE USER_INVITE SET REGST_STAT = ? WHERE CODE = ?";
			pstmt = authConn.prepareStatement(userSql);
			pstmt.setString(1, status);
			pstmt.setString(2, userCode);
			pstmt.executeQuery();
			pstmt.close();
			if (status.equalsIgnoreCase("P")) {
				// getInviteUser opens its own connections, so it does not see the uncommitted
				// status change; it only needs the UUID and e-mail, which this method does not
				// alter.
				inviteUsr = getInviteUser(userCode);
				inviteUsr.selected = true;
				BaseLogger.log("3", null, null, "inviteUsr ::  == >" + inviteUsr);
				inviteUserList.add(inviteUsr);

				userSql = "UPDATE USER_REGISTRATION SET PASS_WD_SHA = ? WHERE EMAIL_ID = ?";
				pstmt = authConn.prepareStatement(userSql);
				pstmt.setString(1, inviteUsr.getUuid());
				pstmt.setString(2, inviteUsr.getEmailId());
				pstmt.executeQuery();
				pstmt.close();
				// The mail is sent before the commit below, so it goes out even if the commit
				// later fails.
				sendInvitation(inviteUserList);

			}
			authConn.commit();
			authConn.close();
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
					authConn.close();
				} catch (SQLException e) {
				}
			}
		}
		return errStr;
	}

	/**
	 * Checks, in this order, whether the invite's e-mail is already in USER_REGISTRATION,
	 * USER_INVITE or USERS, and whether its mobile number is in USERS. The first hit returns the
	 * error string from ITMDBAccessEJB.getErrorString, and every check uses the same error code
	 * and the field name "emailId", including the mobile check. An empty string means no duplicate
	 * was found. Each early return is inside the try, so the finally block still closes the
	 * statement and result set.
	 */
	private String validateInviteRequest(InviteUser inviteUser, Connection autConn) throws Exception {
		String errStr = "";
		String errCode = "";
		String errFldName = "";
		ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String userSql = "SELECT R.EMAIL_ID FROM USER_REGISTRATION R WHERE R.EMAIL_ID = ?";
			pstmt = autConn.prepareStatement(userSql);
			pstmt.setString(1, inviteUser.getEmailId());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				errCode = "VTINVEIDE";
				errFldName = "emailId";
				errStr = itmDBAccessEJB.getErrorString(errFldName, errCode, "");
				return errStr;
			}
			pstmt.close();
			rs.close();

			userSql = "SELECT R.EMAIL_ID FROM USER_INVITE R WHERE R.EMAIL_ID = ?";
			pstmt = autConn.prepareStatement(userSql);
			pstmt.setString(1, inviteUser.getEmailId());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				errCode = "VTINVEIDE";
				errFldName = "emailId";
				errStr = itmDBAccessEJB.getErrorString(errFldName, errCode, "");
				return errStr;
			}
			pstmt.close();
			rs.close();

			userSql = "SELECT U.EMAIL_ID FROM USERS U WHERE U.EMAIL_ID = ?";
			pstmt = autConn.prepareStatement(userSql);
			pstmt.setString(1, inviteUser.getEmailId());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				errCode = "VTINVEIDE";
				errFldName = "emailId";
				errStr = itmDBAccessEJB.getErrorString(errFldName, errCode, "");
				return errStr;
			}
			pstmt.close();
			rs.close();

			userSql = "SELECT U.MOBILE_NO FROM USERS U WHERE U.MOBILE_NO = ?";
			pstmt = autConn.prepareStatement(userSql);
			pstmt.setString(1, inviteUser.getMobileNo());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				errCode = "VTINVEIDE";
				errFldName = "emailId";
				errStr = itmDBAccessEJB.getErrorString(errFldName, errCode, "");
				return errStr;
			}
			pstmt.close();
			rs.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		} finally {
			pstmt.close();
			rs.close();
		}
		return errStr;
	}

	/**
	 * Mails each selected invite using the MAIL_FORMAT row with code E12_INVIT_USER from the
	 * transaction database, and returns "Success" unless an exception is thrown. The invite is
	 * first converted to a JSONObject through its getters, so its properties become keys such as
	 * emailId. SEND_TO is used as the name of one of those keys: a SEND_TO of emailId sends to the
	 * invite's e-mail. COPY_TO and BLIND_COPY are used as literal addresses, and each is added
	 * only when it is not blank.
	 */
	public String sendInvitation(ArrayList<InviteUser> inviteUserList) throws Exception {
		String retString = "Success";
		EMail email = new EMail();
		String to = "";
		String cc = "";
		String bcc = "";
		String sub = "";
		String body = "";
		Connection userConn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			userConn = connDriver.getConnectDB(transDB);
			String userSql = "SELECT SEND_TO,COPY_TO,BLIND_COPY,SUBJECT,BODY_TEXT FROM MAIL_FORMAT WHERE FORMAT_CODE = ? ";
			pstmt = userConn.prepareStatement(userSql);
			pstmt.setString(1, "E12_INVIT_USER");
			rs = pstmt.executeQuery();
			// Without a format row, the recipient key, subject and body all stay empty strings, so
			// the mail XML is still built, with an empty recipient.
			if (rs.next()) {
				to = rs.getString("SEND_TO");
				cc = rs.getString("COPY_TO");
				bcc = rs.getString("BLIND_COPY");
				sub = rs.getString("SUBJECT");
				body = rs.getString("BODY_TEXT");
			}
			pstmt.close();
			rs.close();
			userConn.close();

			for (InviteUser inviteUser : inviteUserList) {
				if (inviteUser.selected) {
					BaseLogger.log("3", null, null, "transDB:" + transDB);
					// transDB is set on the bean before serialisation so that the template can use
					// it as a placeholder value.
					inviteUser.setTransDB(transDB);
					JSONObject jsonObj = new JSONObject(inviteUser);
					String mailXmlData = "";
					mailXmlData = "<root><TO_ADD><![CDATA[" + jsonObj.optString(to) + "]]></TO_ADD>";
					if (cc != null && cc.trim().length() > 0) {
						mailXmlData = mailXmlData + "<CC_ADD><![CDATA[" + cc + "]]></CC_ADD>";
					}
					if (bcc != null && bcc.trim().length() > 0) {
						mailXmlData = mailXmlData + "<BCC_ADD><![CDATA[" + bcc + "]]></BCC_ADD>";
					}
					mailXmlData = mailXmlData + "<SUBJECT><![CDATA[" + sub + "]]></SUBJECT>" + "<MESSAGE><![CDATA["
							+ getFormatedEmailBody(body, jsonObj) + "]]></MESSAGE>"
							+ "<MESSAGE_TYPE><![CDATA[text/html]]></MESSAGE_TYPE>"
							+ "<EMAIL_TYPE><![CDATA[page]]></EMAIL_TYPE>" + "</root>";

					BaseLogger.log("3", null, null, "Send invitation:mailXmlData:" + mailXmlData);
					BaseLogger.log("3", null, null, email.sendMail(mailXmlData, null, userInfoBean));
				}
			}
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			if (pstmt != null) {
				try {
					if (userConn != null) {
						userConn.close();
					}
					if (pstmt != null) {
						pstmt.close();
					}
					if (rs != null) {
						rs.close();
					}
				} catch (SQLException e) {
				}
			}
		}
		return retString;
	}

	/**
	 * Generates a transaction id through TransIDGenerator, using the key string, id column and
	 * reference series read from the TRANSETUP row for windowName. emp_fname and orgType are
	 * written into a one-row XML detail with an empty emp_code. It uses its own "Driver"
	 * connection, which is committed in the finally block so the sequence change made by the
	 * generator is saved. Both SQL and other failures are wrapped in ITMException.
	 */
	private String generateTranId(String windowName, String emp_Fname, String orgType, String loginUser)
			throws ITMException {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String selSql = "";
		String tranId = "";
		String tranSer = "";
		String keyString = "";
		String keyCol = "";
		String xmlValues = "";
		Connection authConn = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			System.out.println("Inside generateTranId from AUTVIS");
			authConn = connDriver.getConnectDB("Driver");
			selSql = "SELECT KEY_STRING, TRAN_ID_COL, REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = ? ";
			pstmt = authConn.prepareStatement(selSql);
			pstmt.setString(1, windowName);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				keyString = rs.getString("KEY_STRING");
				keyCol = rs.getString("TRAN_ID_COL");
				tranSer = rs.getString("REF_SER");
			}

			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			BaseLogger.log("3", null, null, "keyString :" + keyString);
			BaseLogger.log("3", null, null, "keyCol :" + keyCol);
			BaseLogger.log("3", null, null, "tranSer :" + tranSer);

			xmlValues = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Root>";
			xmlValues += "<Header></Header>";
			xmlValues += "<" + "Detail1" + ">";
			xmlValues += "<" + "emp_code" + ">" + "</" + "emp_code" + ">";
			xmlValues += "<" + "emp_fname" + ">" + emp_Fname + "</" + "emp_fname" + ">";
			xmlValues += "<" + "org_type" + ">" + orgType + "</" + "org_type" + ">";
			xmlValues += "</" + "Detail1" + ">" + "</Root>";

			BaseLogger.log("3", null, null, "xmlValues  :[" + xmlValues + "]");
			TransIDGenerator tg = new TransIDGenerator(xmlValues, loginUser, CommonConstants.DB_NAME);
			tranId = tg.generateTranSeqID(tranSer, keyCol, keyString, authConn);
			BaseLogger.log("3", null, null, "tranId :" + tranId);
		} catch (SQLException ex) {
			BaseLogger.log("0", null, null, "Exception ::" + selSql + ex.getMessage() + ":");
			ex.printStackTrace();
			throw new ITMException(ex);
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception ::" + e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (authConn != null) {
					authConn.commit();
					authConn.close();
				}

			} catch (Exception e) {
			}
		}
		return tranId;
	}

	/**
	 * Confirms that the invite's profile exists in PROFILE, comparing trimmed ids on both sides,
	 * and that its site exists in SITE. It returns the first error string, with field profileId or
	 * siteCode, or an empty string when both exist. A null profileId throws NullPointerException
	 * at trim, and that exception is wrapped and rethrown.
	 */
	public String validateUserRights(InviteUser inviteUser, Connection userConn) throws Exception {
		String errStr = "";
		String errCode = "";
		String errFldName = "";
		ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT PROFILE_ID FROM PROFILE WHERE TRIM(PROFILE_ID) = ?";
			pstmt = userConn.prepareStatement(sql);
			pstmt.setString(1, inviteUser.profileId.trim());
			rs = pstmt.executeQuery();
			if (!rs.next()) {
				errCode = "VTINVPID";
				errFldName = "profileId";
				errStr = itmDBAccessEJB.getErrorString(errFldName, errCode, "");
				return errStr;
			}
			pstmt.close();
			rs.close();

			sql = "SELECT SITE_CODE FROM SITE WHERE SITE_CODE = ?";
			pstmt = userConn.prepareStatement(sql);
			pstmt.setString(1, inviteUser.siteCode);
			rs = pstmt.executeQuery();
			if (!rs.next()) {
				errCode = "VTINVSITE";
				errFldName = "siteCode";
				errStr = itmDBAccessEJB.getErrorString(errFldName, errCode, "");
				return errStr;
			}
			pstmt.close();
			rs.close();

		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			pstmt.close();
			rs.close();
		}
		return errStr;
	}

	// Replaces each #:name:# placeholder in the body with the matching value from the JSON object
	private String getFormatedEmailBody(String bodyTextData, JSONObject jsonObj) throws ITMException {
		String startFindStr = "#:";
		String endFindStr = ":#";
		String colFullName = "";
		String colName = "";
		String currColVal = "";
		int currentIndex = 0;
		int nextSearchIndex = 0;
		try {
			if (bodyTextData != null) {
				// Worked example: with body "Hi #:userFirstName:#!" and userFirstName Ann, the
				// marker is found at index 3, colFullName is #:userFirstName:#, colName is
				// userFirstName, and the body becomes "Hi Ann!". The search then resumes at 3 + 3
				// = 6, so text inserted from a value is never scanned for further placeholders. A
				// missing key gives an empty value, which removes the placeholder.
				while ((bodyTextData.indexOf(startFindStr, nextSearchIndex)) != -1) {
					BaseLogger.log("3", null, null, nextSearchIndex);
					currColVal = "";
					currentIndex = bodyTextData.indexOf(startFindStr, nextSearchIndex);
					String firstPart = bodyTextData.substring(0, currentIndex);
					String lastPart = bodyTextData.substring(currentIndex, bodyTextData.length());
					// If no ":#" follows a "#:", indexOf returns -1, colFullName becomes just "#",
					// and the substring on the next line throws; that exception is wrapped in
					// ITMException.
					colFullName = lastPart.substring(0, lastPart.indexOf(endFindStr) + 2);
					colName = colFullName.substring(startFindStr.length(), colFullName.lastIndexOf(endFindStr));
					currColVal = jsonObj.optString(colName);
					// replaceFirst treats colFullName as a regular expression and the value as a
					// replacement pattern, so a value containing '$' or '\' is read as a group
					// reference or escape rather than as plain text.
					bodyTextData = firstPart + lastPart.replaceFirst(colFullName, currColVal);
					nextSearchIndex = currentIndex + currColVal.length();
					// This replacement runs inside the loop, so a body with no #: placeholder
					// keeps its #TOMCATE_HOME# marker unchanged.
					bodyTextData = bodyTextData.replaceAll("#TOMCATE_HOME#", CommonConstants.TOMCAT_HOME);
					BaseLogger.log("3", null, null, "Formatted bodyTextData" + bodyTextData);
				}
			}

		} catch (Exception e) {
			throw new ITMException(e);
		}
		return bodyTextData;
	}

	/**
	 * Updates the invite's name, e-mail, mobile and profile. It then updates the registration
	 * row whose USER_ID is the invite code, including its e-mail, and stores the invite code in
	 * PASS_WD_SHA there.
	 */
	public InviteUser updateInviteUser(InviteUser inviteUser) throws Exception {
		Connection autConn = null;
		PreparedStatement pstmt = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			autConn = connDriver.getConnectDB("Driver");
			String userSql = "UPDATE USER_INVITE SET NAME = ?, EMAIL_ID = ?, MOBILE_NO = ?, PROFILE_ID = ? WHERE CODE = ?";
			pstmt = autConn.prepareStatement(userSql);
			pstmt.setString(1, inviteUser.getUserFirstName() + " " + inviteUser.getUserLastName());
			pstmt.setString(2, inviteUser.getEmailId());
			pstmt.setString(3, inviteUser.getMobileNo());
			pstmt.setString(4, inviteUser.getProfileId());
			pstmt.setString(5, inviteUser.getCode());
			// The name is stored as first and last name joined by a space, the same form used when
			// the invite was created. Neither update is committed until both have run, and the
			// commit comes after the second.
			pstmt.executeQuery();
			pstmt.close();

			userSql = "UPDATE USER_REGISTRATION SET USER_NAME = ?, CONTACT_NO = ?, LAST_NAME = ?,PASS_WD_SHA = ?, EMAIL_ID = ? WHERE USER_ID = ?";
			pstmt = autConn.prepareStatement(userSql);
			pstmt.setString(1, inviteUser.getUserFirstName());
			pstmt.setString(2, inviteUser.getMobileNo());
			pstmt.setString(3, inviteUser.getUserLastName());
			pstmt.setString(4, inviteUser.getCode());
			pstmt.setString(5, inviteUser.getEmailId());
			pstmt.setString(6, inviteUser.getCode());
			pstmt.executeQuery();
			pstmt.close();
			autConn.commit();
			autConn.close();
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			if (pstmt != null) {
				try {
					if (autConn != null) {
						autConn.close();
					}
					if (pstmt != null) {
						pstmt.close();
					}

				}

				catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return inviteUser;

	}

	/**
	 * Removes an invitation together with its registration row. The registration row is found
	 * through a subquery on the invite's e-mail, so it must be deleted while the invite row still
	 * exists; doing the invite delete first would leave the registration behind. Both deletes are
	 * committed together at the end.
	 */
	public void deleteInviteUser(String userCode) throws Exception {
		Connection autConn = null;
		PreparedStatement pstmt = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			autConn = connDriver.getConnectDB("Driver");
			String userSql = "DELETE FROM USER_REGISTRATION WHERE EMAIL_ID = (SELECT EMAIL_ID FROM USER_INVITE WHERE CODE = ?)";
			pstmt = autConn.prepareStatement(userSql);
			pstmt.setString(1, userCode);
			pstmt.executeQuery();
			pstmt.close();

			userSql = "DELETE FROM USER_INVITE WHERE CODE = ?";
			pstmt = autConn.prepareStatement(userSql);
			pstmt.setString(1, userCode);
			pstmt.executeQuery();
			pstmt.close();
			autConn.commit();
			autConn.close();
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			if (pstmt != null) {
				try {
					autConn.close();
					pstmt.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	/**
	 * Parses the text into a DOM and converts the first Root element with xmlToJson(Node). The
	 * result is therefore the map of Root's children, such as {"Errors":{...}}, with no "Root"
	 * key. It returns null when there is no Root element or when parsing throws ITMException.
	 */
	public JSONObject xmlToJson(String transData) throws JSONException {
		try {
			E12GenericUtility utility = new E12GenericUtility();
			Document dashboardDom;
			dashboardDom = utility.parseString(transData);
			NodeList rootNodeList = dashboardDom.getElementsByTagName("Root");
			Node rootNode = null;
			rootNode = rootNodeList.item(0);
			if ((rootNodeList != null) && (rootNodeList.getLength() > 0)) {
				return (JSONObject) this.xmlToJson(rootNode);
			} else {
				return null;
			}
		} catch (ITMException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Converts an element into JSON. Attributes become string keys, and each child element becomes
	 * a key whose value is converted recursively. Text nodes are skipped, so only CDATA content is
	 * kept. The first CDATA child ends the conversion: it returns the text itself, or an object
	 * with the attributes plus "value" when the element has attributes. For example, <error
	 * type="E"><message><![CDATA[Error : x]]></message></error> gives {"type":"E","message":"Error
	 * : x"}.
	 */
	public Object xmlToJson(Node xmlObj) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		// Node type 1 is the DOM ELEMENT_NODE constant, so attributes are read only from elements.
		if (xmlObj.getNodeType() == 1) {
			if (xmlObj.hasAttributes()) {
				// retrieve attributes names and values
				NamedNodeMap attributes = xmlObj.getAttributes();
				int attribLen = attributes.getLength();
				for (int j = 0; j < attribLen; j++) {
					Node attribute = attributes.item(j);
					String name = attribute.getNodeName();
					String value = attribute.getNodeValue();
					jsonObj.put(name, value);
				}
			}
		}
		if (xmlObj.hasChildNodes()) {
			NodeList childNodes = xmlObj.getChildNodes();
			int childNodeLen = childNodes.getLength();
			for (int i = 0; i < childNodeLen; i++) {
				Node childNode = childNodes.item(i);
				String childNodeName = childNode.getNodeName();
				String childNodeValue = childNode.getNodeValue();
				if ("#cdata-section".equalsIgnoreCase(childNodeName)) {
					if (xmlObj.hasAttributes()) {
						jsonObj.put("value", childNodeValue);
						return jsonObj;
					} else {
						return childNodeValue;
					}
				}
				if (!"#text".equalsIgnoreCase(childNodeName)) {
					// When a child name repeats, the first object is moved into a new array and
					// later ones are appended, so two <error> elements give "error":[{...},{...}].
					// This only happens when the earlier value is an object; repeated children
					// whose values are CDATA strings overwrite each other, and the last one wins.
					if (jsonObj.optJSONObject(childNodeName) != null) {
						JSONObject old = jsonObj.optJSONObject(childNodeName);
						jsonObj.put(childNodeName, new JSONArray());
						jsonObj.optJSONArray(childNodeName).put(old);
						jsonObj.optJSONArray(childNodeName).put(this.xmlToJson(childNode));
					} else if (jsonObj.optJSONArray(childNodeName) != null) {
						jsonObj.optJSONArray(childNodeName).put(this.xmlToJson(childNode));
					} else {
						jsonObj.put(childNodeName, this.xmlToJson(childNode));
					}
				}
			}
			return jsonObj;
		}
		return jsonObj;
	}

	private String checkNull(String str) {
		if (str == null) {
			return "";
		} else {
			return str;
		}
	}

	/**
	 * Builds the key=value list joined by "~~" that UserActivationEJB receives, for example
	 * loginCode=U1~~loginEmpCode=E1~~...~~runMode=I~~...~~chgTerm=HOST1. runMode is always I. The
	 * buffer stays empty when userInfoBean is null, and an exception is printed and whatever was
	 * built up to that point is returned.
	 */
	private String getXtraParams() throws Exception {
		StringBuffer xtraParamsBuff = new StringBuffer();
		try {
			BaseLogger.log("3", null, null, "get xtra param " + userInfoBean);
			if (userInfoBean != null) {
				UserInfoBean userInfo = userInfoBean;

				String XTRA_PARAMS_SEPARATOR = "~~";
				xtraParamsBuff.append("loginCode=" + userInfo.getLoginCode());
				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "loginEmpCode=" + userInfo.getEmpCode());
				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "loginSiteCode=" + userInfo.getSiteCode());
				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "entityCode=" + userInfo.getEntityCode());
				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "profileId=" + userInfo.getProfileId());
				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "userType=" + userInfo.getUserType());
				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "runMode=I");
				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "charEnc=" + userInfo.getCharEnc());
				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "termId=" + userInfo.getRemoteHost());
				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "user_lang=" + userInfo.getUserLanguage());
				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "user_country=" + userInfo.getUserCountry());
				String chgTerm = userInfo.getRemoteHostName();
				// chgTerm is the remote host name cut to its first 15 characters. An empty or null
				// name falls back to the remote host, so a name of 20 characters keeps only its
				// first 15.
				if (chgTerm != null && chgTerm.length() > 15) {
					chgTerm = chgTerm.substring(0, 15);
				} else if (chgTerm == null || chgTerm.length() == 0) {
					chgTerm = userInfo.getRemoteHost();
				}
				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "chgTerm=" + chgTerm);
			}
			BaseLogger.log("3", null, null, "xtraParamsBuff [" + xtraParamsBuff + "]");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xtraParamsBuff.toString();
	}

	/**
	 * Returns true only when the reply contains "<Errors>", is not exactly "<Errors></Errors>",
	 * and has an error element of type "E". For example, a reply whose only error has type "W"
	 * gives false, and a self-closing <Errors/> gives false because the opening tag text is
	 * absent. A null reply throws NullPointerException, which is why addInviteUser checks for null
	 * first.
	 */
	private boolean isError(String responseMessage) throws ITMException {
		boolean isError = false;
		if (responseMessage.indexOf("<Errors>") != -1) {
			isError = (responseMessage.indexOf("<Errors></Errors>") == -1) ? isErrorNodeFound(responseMessage) : false;
		}
		BaseLogger.log("3", null, null, "inside is error " + isError);
		return isError;
	}

	private boolean isErrorNodeFound(String errXmlString) throws ITMException {
		boolean isErrorNodeFound = false;
		try {
			if (errXmlString.indexOf("<Errors>") != -1) {
				NodeList errorNodeList = new E12GenericUtility().parseString(errXmlString).getElementsByTagName("error");
				int errorNodeListLen = errorNodeList.getLength();
				for (int i = 0; i < errorNodeListLen; i++) {
					// Every error element must carry a type attribute; one without it makes
					// getNamedItem return null, and the resulting exception is wrapped in
					// ITMException.
					String errorType = errorNodeList.item(i).getAttributes().getNamedItem("type").getNodeValue();
					BaseLogger.log("3", null, null, "Inside i serror not fount error type " + errorType);
					if ("E".equals(errorType)) {
						isErrorNodeFound = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ITMException(e);
		}
		return isErrorNodeFound;
	}

	/**
	 * Returns one JSON object per licence row of the enterprise, with the type code, a description
	 * from the SQL CASE (an empty string for codes it does not list) and LIC_USERS read as a
	 * string. The array is empty when the enterprise has no rows.
	 */
	public JSONArray getInviteUserLiscenceArr(String enterprise) throws Exception {
		ArrayList<InviteUser> invitedUsers = new ArrayList<InviteUser>();
		JSONArray userLicJsonArr = new JSONArray();
		Connection autConn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			autConn = connDriver.getConnectDB("Driver");
			String userSql = "select USER_LIC_TYPE, \n"
					+ "  CASE WHEN USER_LIC_TYPE = 'E' THEN 'Enterprise'\n"
					+ "  WHEN USER_LIC_TYPE = 'P' THEN 'Portal User/ESS User/SFA User'\n"
					+ "  WHEN USER_LIC_TYPE = 'R' THEN 'Read Only User'\n"
					+ "  WHEN USER_LIC_TYPE = 'X' THEN 'External Access User'\n"
					+ "  WHEN USER_LIC_TYPE = 'S' THEN 'Starter User'\n"
					+ " ELSE '' END as USER_LIC_DESCR, \n" + " LIC_USERS from entp_users_licence where ENTERPRISE = ? ";
			pstmt = autConn.prepareStatement(userSql);
			pstmt.setString(1, enterprise);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				InviteUser liscence = new InviteUser();
				JSONObject userLiscList = new JSONObject();
				userLiscList.put("User_Lic_Type", rs.getString("USER_LIC_TYPE"));
				userLiscList.put("User_Lic_Descr", rs.getString("USER_LIC_DESCR"));
				userLiscList.put("Lic_Users", rs.getString("LIC_USERS"));
				userLicJsonArr.put(userLiscList);
				BaseLogger.log("3", null, null, "userLicJsonArr" + userLicJsonArr);

			}

			pstmt.close();
			rs.close();
			autConn.close();
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			if (pstmt != null) {
				try {
					if (autConn != null) {
						autConn.close();
					}

					if (pstmt != null) {
						pstmt.close();
					}
					if (rs != null) {
						rs.close();
					}
				} catch (SQLException e) {
				}
			}
		}
		return userLicJsonArr;

	}

	/**
	 * Finds the user's licence type by trying the CODE, MOBILE_NO, EMAIL_ID and USER_ID columns in
	 * that order, stopping at the first column with a matching row. An e-mail address that matches
	 * neither a code nor a mobile number is therefore found by the third query. It returns an
	 * empty string when nothing matches, and null when the matched row's column is null.
	 */
	public String getUserLicType(String userId) throws Exception {

		Connection autConn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String userLicType = "";
		String[] columns = { "CODE", "MOBILE_NO", "EMAIL_ID", "USER_ID" };
		BaseLogger.log("3", null, null, "<---  userId in getUserLicType --> " + userId);

		try {
			ConnDriver connDriver = new ConnDriver();
			autConn = connDriver.getConnectDB("Driver");
			for (int i = 0; i < columns.length; i++) {
				String userSql = "select USER_LIC_TYPE from users where " + columns[i] + " = ?";
				pstmt = autConn.prepareStatement(userSql);
				pstmt.setString(1, userId);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					userLicType = rs.getString("USER_LIC_TYPE");
					BaseLogger.log("2", null, null, "<----userLicType ---- > [" + userLicType + "]");
					break;
				} else {
					if (rs != null) {
						rs.close();
						rs = null;
					}
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
				}
			}

		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			if (autConn != null) {
				try {
					if (autConn != null) {
						autConn.close();
					}
					if (pstmt != null) {
						pstmt.close();
					}
					if (rs != null) {
						rs.close();
					}
				} catch (SQLException e) {
				}
			}
		}
		return userLicType;
	}

	public String generateLicenseKey(String url, String ip, String userLimit, String enterprise) {
		String response = "";
		boolean isExist = false;
		JSONObject existingServerLicenceEntry = null;
		CommonDBAccessEJB commonDBAccessEJB = new CommonDBAccessEJB();
		String licenseKey = url + enterprise + ip + enterprise;
		String encryptedKey = commonDBAccessEJB.encrypt(licenseKey);
		String licenseKeysFolderPath = CommonConstants.JBOSSHOME + File.separator + "setting" + File.separator
				+ "licenses";
		String licenseKeysFilePath = licenseKeysFolderPath + File.separator + "licenseKeys" + ".json";
		BaseLogger.log("2", null, null, "File Path ::[" + licenseKeysFilePath + "]");

		try {
			File existingFolder = new File(licenseKeysFolderPath);
			if (!existingFolder.exists()) {
				existingFolder.mkdir();
			}

			File existingFile = new File(licenseKeysFilePath);
			if (!existingFile.exists()) {
				existingFile.createNewFile();
			}
			String fileString = FileUtils.readFileToString(existingFile);
			BaseLogger.log("2", null, null, "File String ::[" + fileString + "]");
			JSONArray licenseJsonArr = new JSONArray();
			// A freshly created or blank file is treated as an empty array, so the first entry can
			// be written without any prior content.
			if (!fileString.trim().isEmpty()) {
				licenseJsonArr = new JSONArray(fileString);
			}
			for (int i = 0; i < licenseJsonArr.length(); i++) {
				JSONObject serverLicenceEntry = licenseJsonArr.getJSONObject(i);
				String serverLicence = serverLicenceEntry.optString("server_licence");
				serverLicence = commonDBAccessEJB.decrypt(serverLicence);
				if (serverLicence.indexOf(url) != -1 && serverLicence.indexOf(ip) != -1) {
					isExist = true;
					existingServerLicenceEntry = serverLicenceEntry;
					break;
				}
			}
			// A null, blank or "0" limit becomes "5". Any other text, including "-1", is stored as
			// given, and users_limit stays a string in the file.
			if (userLimit == null || userLimit.trim().isEmpty() || userLimit.equals("0")) {
				userLimit = "5";
			}
			if (!isExist) {
				JSONArray userLicences = new JSONArray();
				JSONObject licenseJson = new JSONObject();
				licenseJson.put("users_limit", userLimit);
				licenseJson.put("server_licence", encryptedKey);
				licenseJson.put("user_licences", userLicences);
				licenseJsonArr.put(licenseJson);
				try {
					FileUtils.writeStringToFile(existingFile, licenseJsonArr.toString());
					response = "License Key Added Successfully";
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				response = "License Key Already Exists";
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in generateLicenseKey ::[" + e + "]");
		}
		return response;
	}

	/**
	 * Returns "valid" when the first server entry whose decrypted key contains hostUrl plus the
	 * trimmed enterprise either has users_limit "-1" or lists userCode among its decrypted user
	 * licences, and "invalid" otherwise. For example, hostUrl U and enterprise E look for UE,
	 * which is found both in keys stored by generateServerLicense (UE) and in keys stored by
	 * generateLicenseKey (UEIE). A missing folder or file gives "invalid", and an exception, such
	 * as parsing an empty file, gives an empty string.
	 */
	public String checkLicenseValidation(String hostUrl, String userCode, String enterprise) throws ITMException {
		BaseLogger.log("2", null, null, "key in checkUserValidation: [" + hostUrl + "] loginID :[" + userCode
				+ "] enterprise:[" + enterprise + "]");
		CommonDBAccessEJB commonDBAccessEJB = new CommonDBAccessEJB();
		if (enterprise != null && !enterprise.trim().isEmpty()) {
			hostUrl = hostUrl + enterprise.trim();
		}
		String response = "";
		boolean isValidHost = false;
		boolean isValidUser = false;
		String licenseKeysFolderPath = CommonConstants.JBOSSHOME + File.separator + "setting" + File.separator
				+ "licenses";
		String licenseKeysFilePath = licenseKeysFolderPath + File.separator + "licenseKeys" + ".json";
		JSONObject existingServerLicenceEntry = null;
		try {
			File existingFolder = new File(licenseKeysFolderPath);
			File file = new File(licenseKeysFilePath);
			if (existingFolder.exists()) {
				if (file.exists()) {
					String fileString = FileUtils.readFileToString(file);
					JSONArray licenseJsonArr = new JSONArray(fileString);
					for (int i = 0; i < licenseJsonArr.length(); i++) {
						JSONObject serverLicenceEntry = licenseJsonArr.getJSONObject(i);
						BaseLogger.log("2", null, null, "serverLicenceEntry : [" + serverLicenceEntry + "]");
						String serverLicence = serverLicenceEntry.optString("server_licence");
						serverLicence = commonDBAccessEJB.decrypt(serverLicence);
						if (serverLicence.indexOf(hostUrl) != -1) {
							isValidHost = true;
							existingServerLicenceEntry = serverLicenceEntry;
							break;
						}
					}
				}
			}
			if (isValidHost) {
				JSONArray userLicences = existingServerLicenceEntry.optJSONArray("user_licences");
				String usersLimit = existingServerLicenceEntry.optString("users_limit");
				BaseLogger.log("2", null, null, "existingServerLicence : ||"
						+ existingServerLicenceEntry.toString() + "|| userLicences ::" + userLicences);
				if (usersLimit.equals("-1")) {
					isValidUser = true;
				} else {
					for (int i = 0; i < userLicences.length(); i++) {
						String userLicense = userLicences.getString(i);
						userLicense = commonDBAccessEJB.decrypt(userLicense);
						BaseLogger.log("2", null, null, "userLicense ::[" + userLicense + "]");
						if (userLicense.equals(userCode)) {
							isValidUser = true;
							break;
						}
					}
				}
			}
			if (isValidUser) {
				response = "valid";
			} else {
				response = "invalid";
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in checkLicenseValidation ::[" + e + "]");
		}
		BaseLogger.log("2", null, null, "response in user invitation dao ::[" + response + "]");
		return response;
	}

	/**
	 * Must be called before addInviteUser for activateUser to pass a host name to
	 * UserActivationEJB; otherwise that value is null.
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * Adds the encrypted userCode to the first server entry whose decrypted key contains hostName
	 * + enterprise. The search stops at that entry whether or not a licence is added. A licence is
	 * added only when the limit is -1 or greater than the current count and the user is not
	 * already listed; for example, limit 5 with 5 users already listed gives "License Generation
	 * Failed". Whenever the file is not blank it is rewritten, even if nothing changed. A
	 * non-numeric users_limit throws NumberFormatException, which is caught, and an empty string
	 * is returned.
	 */
	public String generateUserLicense(String userCode, String hostName, String enterprise) throws ITMException {
		BaseLogger.log("2", null, null,
				"In generateUserLicense ::[" + userCode + "] hostName:[" + hostName + "]");
		CommonDBAccessEJB commonDBAccessEJB = new CommonDBAccessEJB();
		String response = "";
		boolean licenseAdded = false;
		String licenseKey = userCode;
		String encryptedKey = commonDBAccessEJB.encrypt(licenseKey);
		hostName = hostName + enterprise;
		String licenseKeysFolderPath = CommonConstants.JBOSSHOME + File.separator + "setting" + File.separator
				+ "licenses";
		String licenseKeysFilePath = licenseKeysFolderPath + File.separator + "licenseKeys" + ".json";
		BaseLogger.log("2", null, null, "File Path ::[" + licenseKeysFilePath + "]");

		try {
			File existingFolder = new File(licenseKeysFolderPath);
			if (!existingFolder.exists()) {
				existingFolder.mkdir();
			}

			File existingFile = new File(licenseKeysFilePath);
			if (!existingFile.exists()) {
				existingFile.createNewFile();
			}
			String fileString = FileUtils.readFileToString(existingFile);
			BaseLogger.log("2", null, null, "File String ::[" + fileString + "]");
			if (!fileString.trim().isEmpty()) {
				JSONArray licenseJsonArr = new JSONArray(fileString);
				for (int i = 0; i < licenseJsonArr.length(); i++) {
					JSONObject serverLicenceEntry = licenseJsonArr.getJSONObject(i);
					BaseLogger.log("2", null, null, "serverLicenceEntry : [" + serverLicenceEntry + "]");
					String serverLicence = serverLicenceEntry.optString("server_licence");
					String usersLimit = serverLicenceEntry.optString("users_limit");
					serverLicence = commonDBAccessEJB.decrypt(serverLicence);
					if (serverLicence.indexOf(hostName) != -1) {
						JSONArray userLicences = serverLicenceEntry.optJSONArray("user_licences");
						int limit = Integer.parseInt(usersLimit);
						if (limit > userLicences.length() || limit == -1) {
							boolean userLicenseExist = false;
							for (int j = 0; j < userLicences.length(); j++) {
								String userLicense = userLicences.optString(j);
								String decryptedUserId = commonDBAccessEJB.decrypt(userLicense);
								if (decryptedUserId.equals(userCode)) {
									userLicenseExist = true;
									break;
								}
							}
							if (!userLicenseExist) {
								userLicences.put(encryptedKey);
								licenseJsonArr.getJSONObject(i).put("user_licences", userLicences);
								licenseAdded = true;
							}
						}
						break;
					}
				}
				try {
					FileUtils.writeStringToFile(existingFile, licenseJsonArr.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (licenseAdded) {
				response = "License Generated";
			} else {
				response = "License Generation Failed";
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null,
					"Exception in generateLicenseKey ::[" + e + "]");
		}
		return response;
	}
	
	
	/**
	 * Adds a server entry whose key is url + enterprise, unless a decrypted key already contains
	 * that text, and stores the user limit with the same default of 5. Unlike generateLicenseKey,
	 * the IP is neither stored nor compared, so for url U and enterprise E an existing key UEIE
	 * also counts as already present.
	 */
	public String generateServerLicense(String url, String ip, String userLimit, String enterprise) throws ITMException {
		String response = "";
		boolean isExist = false;
		CommonDBAccessEJB commonDBAccessEJB = new CommonDBAccessEJB();
		String licenseKey = url + enterprise;
		String encryptedKey = commonDBAccessEJB.encrypt(licenseKey);
		String licenseKeysFolderPath = CommonConstants.JBOSSHOME + File.separator + "setting" + File.separator
				+ "licenses";
		String licenseKeysFilePath = licenseKeysFolderPath + File.separator + "licenseKeys" + ".json";
		BaseLogger.log("2", null, null, "licenseKey ::["+licenseKey+"]");

		try {
			File existingFolder = new File(licenseKeysFolderPath);
			if (!existingFolder.exists()) {
				existingFolder.mkdir();
			}

			File existingFile = new File(licenseKeysFilePath);
			if (!existingFile.exists()) {
				existingFile.createNewFile();
			}
			String fileString = FileUtils.readFileToString(existingFile);
			BaseLogger.log("2", null, null, "File String ::[" + fileString + "]");
			JSONArray licenseJsonArr = new JSONArray();
			if (!fileString.trim().isEmpty()) {
				licenseJsonArr = new JSONArray(fileString);
			}
			for (int i = 0; i < licenseJsonArr.length(); i++) {
				JSONObject serverLicenceEntry = licenseJsonArr.getJSONObject(i);
				String serverLicence = serverLicenceEntry.optString("server_licence");
				serverLicence = commonDBAccessEJB.decrypt(serverLicence);
				if (serverLicence.indexOf(licenseKey) != -1) {
					isExist = true;
					break;
				}
			}
			if (userLimit == null || userLimit.trim().isEmpty() || userLimit.equals("0")) {
				userLimit = "5";
			}
			if (!isExist) {
				JSONArray userLicences = new JSONArray();
				JSONObject licenseJson = new JSONObject();
				licenseJson.put("users_limit", userLimit);
				licenseJson.put("server_licence", encryptedKey);
				licenseJson.put("user_licences", userLicences);
				licenseJsonArr.put(licenseJson);
				try {
					FileUtils.writeStringToFile(existingFile, licenseJsonArr.toString());
					response = "License Key Added Successfully";
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				response = "License Key Already Exists";
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in generateServerLicense ::[" + e + "]");
		}
		return response;
	}
	
	
	/**
	 * Collects, for one enterprise, every USERS row with display-named columns, the licensed user
	 * limit for the given licence type and the count of active users of that type. These values
	 * are returned under LIC_USER_LIMIT, ACTIVE_USER_CNT and AUTH_USERS_DATA with STATUS SUCCESS.
	 * The SQL is built by concatenation, so each value passes through escapeSqlLiteral. Any
	 * failure returns an object holding only STATUS FAILURE.
	 */
	public JSONObject getUsersData( String enterprise, String userLicType) {
		
		JSONObject usersData = new JSONObject();
		
		try {
			BaseLogger.log("3", null, null, "Inside getUsersData... transDB["+transDB+"] enterprise["+enterprise+"]userLicType["+userLicType+"]");
			StringBuffer sqlStrBuff = new StringBuffer();
			sqlStrBuff.append(" SELECT CODE as \"User Code\", NAME as \"User Name\", EMAIL_ID as \"Email ID\", MOBILE_NO as \"Mobile No.\", PROFILE_ID as \"Profile ID\", ");
			sqlStrBuff.append(" STATUS as \"Status\", USER_LIC_TYPE as \"User Licence Type\", ACTIVATION_CODE as \"Activation Code\" ");
			sqlStrBuff.append(" FROM USERS ");
			sqlStrBuff.append(" WHERE ENTERPRISE = '"+escapeSqlLiteral(enterprise)+"' ");
			sqlStrBuff.append(" ORDER BY USER_LIC_TYPE, ACTIVATION_CODE ");
			BaseLogger.log("3", null, null, "Inside UserInvitationDAO::getUsersData SQL Exection done ! SQL => \n "+sqlStrBuff.toString() );
			
			CommonDBAccessEJB commonDBAccessEJB = new CommonDBAccessEJB();
			JSONArray usersDataArray = commonDBAccessEJB.getSQLResultJSONData(sqlStrBuff.toString(),"Driver");
			
			UserActivationEJB  userActivationEjb = new UserActivationEJB();
			String licUsersCnt = userActivationEjb.getLicUserLimitFromAUT(userLicType,enterprise);
			
			String activeUsersCnt = commonDBAccessEJB.getDBColumnValue(" USERS "," COUNT(*) ", " WHERE STATUS='A' AND USER_LIC_TYPE='"+escapeSqlLiteral(userLicType)+"' AND ENTERPRISE = '"+escapeSqlLiteral(enterprise)+"' ","Driver");
			
			// A licence limit that is not a number is logged, and 0 is reported instead, so the
			// rest of the data is still returned.
			int licUsersLimit = 0;
			try {
				licUsersLimit = Integer.parseInt(licUsersCnt);				
			}catch (NumberFormatException e) {
				BaseLogger.log("2", null, null, "NumberFormatException in getUsersData : "+e.getMessage());
				e.printStackTrace();
			}
			
			usersData.put("LIC_USER_LIMIT", licUsersLimit);
			usersData.put("ACTIVE_USER_CNT", activeUsersCnt);
			usersData.put("AUTH_USERS_DATA", usersDataArray);
			usersData.put("STATUS", "SUCCESS");
			
		}catch (Exception e) {
			usersData = new JSONObject();
			try {
				usersData.put("STATUS", "FAILURE");
			} catch (JSONException e1) {
				BaseLogger.log("0", null, null, "Inside UserInvitationDAO::getUsersData Exception Catch Block : "+e.getMessage());
				e1.printStackTrace();
			}
			BaseLogger.log("0", null, null, "Inside UserInvitationDAO::getUsersData Exception : "+e.getMessage());
			e.printStackTrace();
		}
		
		return usersData;
	}

	// Doubles single quotes so the value can be placed inside a quoted SQL literal
	private String escapeSqlLiteral(String value) {
		// A null value stays null, and concatenating it into the SQL text writes the four letters
		// null inside the quotes. As an example of the escaping, O'Neil becomes O''Neil.
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}
	
	
	/**
	 * Builds one UPDATE statement per user code, setting USER_LIC_TYPE and an ACTIVATION_CODE
	 * hashed from userCode + userLicType + activeUserCnt. For example, user U1, type E and count 3
	 * hash the text U1E3. The statements are written to UserInviteUpdate.sql by writeToFile and
	 * not run against the database here. The transDB parameter shadows the field and is only
	 * logged. Exceptions are logged and not rethrown.
	 */
	public void updateUserLicence(String transDB, String enterprise, String userLicType, String activeUserCnt, JSONArray userCodes) {
		
		Connection authConn = null;
		Connection userConn = null;
		boolean authUpdated = false;
		boolean userUpdated = false;
		try {
			BaseLogger.log("3", null, null, "Inside updateUserLicence... transDB["+transDB+"] enterprise["+enterprise+"]userLicType["+userLicType+"]activeUserCnt["+activeUserCnt+"] \n userCodes>>"+userCodes);
			List<String> updateStatements = new ArrayList<String>();
			UserActivationEJB userActivationEjb = new UserActivationEJB();
			for (int idx=0; idx<userCodes.length(); idx++) {
				String userCode = userCodes.optString(idx);
				String hashData = userCode+userLicType+activeUserCnt;
				String activationCode = userActivationEjb.createHashCode(hashData);
				String updateStatement = " UPDATE USERS SET ACTIVATION_CODE = '"+escapeSqlLiteral(activationCode)+"', USER_LIC_TYPE = '"+escapeSqlLiteral(userLicType)+"' WHERE CODE = '"+escapeSqlLiteral(userCode)+"' ";
				updateStatements.add(updateStatement);
			}
			
			writeToFile(updateStatements,"UserInviteUpdate.sql");		
		}catch (Exception ae) {
			BaseLogger.log("0", null, null, "Exception in updateUserLicence... "+ae.getMessage());
			ae.printStackTrace();
		}finally {
			try {
				if (userConn != null) {
					if (userUpdated == false) {
						userConn.rollback();
					}else {
						userConn.commit();
					}
					userConn.close(); 
					userConn = null;
				}
				
				if (authConn != null) {
					if (authUpdated == false) {
						authConn.rollback();
					}else {
						authConn.commit();
					}
					authConn.close();
					authConn = null;
				}				
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception in updateBatchStatements connection or resultset closing::[ " + e.getMessage() + " ]");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Queues every statement on a single Statement and runs them with executeBatch, returning true
	 * only if the batch completes; it does not commit. updateSql holds the last statement queued,
	 * so the error log shows that statement rather than the one that failed.
	 */
	private boolean updateBatchStatements(Connection schemaConn, List<String> updateStatements) {
		Statement stmt = null;
		boolean status = false;
		String updateSql = "";
		try {			
			stmt = schemaConn.createStatement();
			for (String updateStatement : updateStatements) {
				stmt.addBatch(updateStatement);
				updateSql = updateStatement;
			}			
			int[] updateCounts = stmt.executeBatch();
			System.out.println("Update Statements execution [" + updateCounts.length + "]");
			stmt.close();
			stmt = null;			
			status = true;
		} catch (SQLException se) {
			status = false;
			System.out.println("SQLException in updateBatchStatements... [" + updateSql + " ]" + se.getMessage());
			se.printStackTrace();
		} catch (Exception ae) {
			status = false;
			System.out.println("Exception in updateBatchStatements... [" + updateSql + " ]" + ae.getMessage());
			ae.printStackTrace();
		}finally {
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {
				System.out.println("Exception in updateBatchStatements connection or resultset closing::[ " + e.getMessage() + " ]");
				e.printStackTrace();
			}
		}
		return status;
	}
	
	/**
	 * Overwrites the file in the folder returned by createFolder, because FileWriter is opened
	 * without append. The first line is an SQL comment holding the row count, such as -- No of
	 * Rows = 3, followed by one statement per line. Errors are printed and swallowed, so the
	 * caller cannot tell whether the write succeeded.
	 */
	private void writeToFile(List<String> updateStatements, String fileName) {
		try {
		  File file = new File(createFolder() + File.separator +fileName);
		  System.out.println("File path "+fileName+" : "+file.getPath());
		  FileWriter fw = new FileWriter(file);
		  fw.write("\n-- No of Rows = "+ updateStatements.size()+"\n");
		  for (String updateStatement : updateStatements) {
			  fw.write(updateStatement+" \n");
		  } 		  
		  fw.flush();
		  fw.close();
		  return;
		}catch (Exception e) {
			System.out.println("Exception in writeToFile"+ e.getMessage());
			e.printStackTrace();
		}
	}	
	
	/**
	 * Calls CommonConstants.setIBASEHOME when JBOSSHOME is null, then returns the UserInvitation
	 * folder under JBOSSHOME, creating only that last folder level if it is missing.
	 */
	private String createFolder() throws Exception {
		if (CommonConstants.JBOSSHOME == null) {
			CommonConstants.setIBASEHOME();
		}
		String jbossHome = CommonConstants.JBOSSHOME ;
		String dbCompareLogFolderName = jbossHome + File.separator + "UserInvitation";

		File dbCompareLogFolder = new File(dbCompareLogFolderName);
		if (!dbCompareLogFolder.exists()) {
			dbCompareLogFolder.mkdir();
		}
		return dbCompareLogFolderName;

	}
	
	/**
	 * Returns the next sequence number, zero-padded to the width given by characters 4 and 5 of
	 * kval, so "_seq10" gives width 10. Databases other than mysql read NEXTVAL from the named
	 * database sequence (the db2 form uses NEXTVAL FOR), or from BATCHSEQ when no name is given.
	 * mysql keeps its counters as rows of the SEQUENCES table instead. Any failure is wrapped in
	 * ITMException.
	 */
	private String generateSeq(String ls_seq_name, String kval,
			Connection con) throws ITMException {
		String retstr = "";
		try {
			long lastSeq = 0;
			int SeqLen = Integer.parseInt(kval.substring(4, 6));

			String qry1 = "";
			BaseLogger.log("3", null, null, "ls_seq_name ="+ ls_seq_name);
			if (!"mysql".equalsIgnoreCase(CommonConstants.DB_NAME)) {
				if (ls_seq_name != null && ls_seq_name.trim().length() > 0) {
					if ("db2".equalsIgnoreCase(CommonConstants.DB_NAME))
						qry1 = "SELECT NEXTVAL FOR "+ ls_seq_name.trim() +" FROM DUAL";
					else
						qry1 = "SELECT "+ ls_seq_name.trim() +".NEXTVAL FROM DUAL";
				} else {
					if ("db2".equalsIgnoreCase(CommonConstants.DB_NAME))
						qry1 = "SELECT NEXTVAL FOR BATCHSEQ FROM DUAL";
					else
						qry1 = "SELECT BATCHSEQ.NEXTVAL FROM DUAL";
				}
				
				Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery(qry1);
				// The loop keeps the value from the last row; a NEXTVAL query yields one row, so
				// this is the new sequence value.
				while (rs.next()) {
					lastSeq = rs.getLong(1);
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}	
			}
			else {
				String maxValueStr	= "";
				String getMaxValue  = "";								
				Statement st 		= null;
				ResultSet rst 		= null;
				PreparedStatement pstm	= null;
				
				if (ls_seq_name != null && ls_seq_name.trim().length() > 0) {
					getMaxValue = "SELECT MAX(MAX_VALUE) FROM SEQUENCES WHERE SEQ_NAME = '" +ls_seq_name.trim() + "' ";

					st = con.createStatement();
					rst = st.executeQuery(getMaxValue);

					if (rst.next()) {
						lastSeq = rst.getInt(1);
						// MAX returns NULL when no row exists, and getInt reads NULL as 0. A
						// missing counter is therefore created as 1, and an existing one is moved
						// up by one. The value returned is the value that was stored.
						if (lastSeq != 0) {
							lastSeq = lastSeq + 1;
							maxValueStr = "UPDATE SEQUENCES SET  MAX_VALUE = ? WHERE SEQ_NAME = ?";
							pstm = con.prepareStatement(maxValueStr);
							pstm.setLong(1, lastSeq);
							pstm.setString(2, ls_seq_name.trim());
						} else {
							lastSeq = 1;
							maxValueStr	= "INSERT INTO SEQUENCES ( MAX_VALUE ,SEQ_NAME) VALUES (?, ?) ";
							pstm = con.prepareStatement(maxValueStr);
							pstm.setLong(1, lastSeq);
							pstm.setString (2, ls_seq_name.trim());
						}
						pstm.executeUpdate();
					}
				} else {
					getMaxValue = "SELECT MAX(MAX_VALUE) FROM SEQUENCES WHERE SEQ_NAME = 'BATCH_SEQ' ";
					st = con.createStatement();
					rst = st.executeQuery(getMaxValue);

					if (rst.next()) {
						lastSeq = rst.getInt(1);
						if (lastSeq != 0) {
							maxValueStr = "UPDATE SEQUENCES SET  MAX_VALUE = ? WHERE SEQ_NAME = 'BATCH_SEQ' ";
							pstm = con.prepareStatement(maxValueStr);
							pstm.setLong(1, lastSeq + 1);
						} else {
							lastSeq = 1;
							maxValueStr	= "INSERT INTO SEQUENCES ( MAX_VALUE ,SEQ_NAME) VALUES (?, ?) ";
							pstm = con.prepareStatement(maxValueStr);
							pstm.setLong(1, lastSeq);
							pstm.setString (2, "BATCH_SEQ");
						}		
					}
					pstm.executeUpdate();
				}

				if (rst != null) {
					rst.close();
					rst = null;
				}
				if (st != null) {
					st.close();
					st = null;
				}
				if (pstm != null) {
					pstm.close();
					pstm = null;
				}
			}

			// Padding prepends 24 zeros and keeps the last SeqLen characters, so 42 with width 10
			// gives 0000000042. A value with more digits than the width loses its leading digits;
			// 123 with width 2 gives 23.
			String tmp1 = "000000000000000000000000" + lastSeq;
			int tm_len = tmp1.length() - SeqLen;
			retstr = tmp1.substring(tm_len);
			BaseLogger.log("3", null, null, "Return from generateSeq retstr = "+ retstr);
			return retstr;
		} catch (Exception e) {
			throw new ITMException(e);
		}

	}
	
	
}
