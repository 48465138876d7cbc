package ibase.webitm.ejb;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.ejb.Stateless;

@Stateless
public class SocialEntEJB implements SocialEntRemote, SocialEntLocal {

	/**
	 * Held on a stateless bean, so its contents are not tied to any one caller between calls.
	 */
	private ArrayList<String> extCollabContentsList = new ArrayList<String>();

	/**
	 * Gathers the non-XML attachment text of every auto-download group of the user, concatenated
	 * in group order with no separator added here.
	 */
	@Override
	public String getCollabGroupContents(String userId,
			String extCollabContents, UserInfoBean userInfo)
			throws RemoteException, Exception {

		StringBuffer strBuff = new StringBuffer();

		String groupIDs = getColabGroupInfo(userId, false, userInfo);

		BaseLogger.log("2", userInfo, null,
				"In getCollabGroupContents groupIDs[" + groupIDs
						+ "] \n extCollabContents[" + extCollabContents + "]");

		// Replaces the instance field on every call, so what it holds reflects only the latest
		// request handled by this bean instance.
		extCollabContentsList = createArrayList(extCollabContents, ":");

		// An empty group string, when no group has auto download set, falls to the else branch and
		// is still passed on as a group id.
		if (groupIDs != null) {
			// The non-XML group list always ends with ":", so a single id like "G1:" takes this
			// branch too; indexOf is never 0 here because a group id precedes the first colon.
			if (groupIDs.indexOf(":") > 0) {
				String[] groupIDsArr = groupIDs.split(":");
				for (String groupID : groupIDsArr) {
					String collabAttachment = getColabGroupPosts(groupID,
							userId, false, userInfo);
					strBuff.append(collabAttachment);
				}
			} else {
				String collabAttachment = getColabGroupPosts(groupIDs, userId,
						false, userInfo);
				strBuff.append(collabAttachment);
			}
		}
		// The list built from the combined attachments is discarded; only the returned string
		// carries the result.
		createArrayList(strBuff.toString(), "~~");
		return strBuff.toString();

	}

	@Override
	public String getColabGroupInfo(String userId, UserInfoBean userInfo) throws RemoteException, Exception {
		return getColabGroupInfo(userId, true, userInfo);
	}

	/**
	 * With isXML true returns a Root document with one GROUP element per row; otherwise returns
	 * the ids of groups whose IS_AUTO_DOWNLOAD is "Y", each followed by ":", e.g. "G1:G2:".
	 */
	private String getColabGroupInfo(String userId, boolean isXML,
			UserInfoBean userInfo) throws RemoteException, Exception {

		StringBuffer strBuff = new StringBuffer();

		StringBuilder grpQueryBuilder = new StringBuilder();

		String groupId = "";
		String transDB = userInfo.getTransDB();

		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB(transDB);
			grpQueryBuilder
					.append(
							"SELECT * FROM COLLAB_GROUPS WHERE GROUP_ID IN (")
					.append(
							" SELECT GROUP_ID FROM COLLAB_ENTITY WHERE ENTITY_CODE = ( ? ) AND RESP_FLAG='A' ")
					.append(" UNION ")
					.append(
							" SELECT GROUP_ID FROM COLLAB_ENTITY WHERE ENTITY_CODE = ( ")
					.append(
							" SELECT DEPT_CODE FROM EMPLOYEE WHERE EMP_CODE = (")
					.append(
							" SELECT ENTITY_CODE FROM USERS WHERE CODE=? ) ) AND RESP_FLAG='A'")
					.append(" UNION ")
					.append(
							" SELECT GROUP_ID FROM COLLAB_ENTITY WHERE ENTITY_CODE = (")
					.append(
							" SELECT PROFILE_ID FROM USERS WHERE CODE=? )").append(
							" AND RESP_FLAG='A' ").append(" UNION ").append(
							" SELECT GROUP_ID FROM COLLAB_ENTITY WHERE ENTITY_CODE = (")
					.append(
							"  SELECT SITE_CODE__DEF FROM USERS WHERE CODE = ? )").append(
							" AND RESP_FLAG='A' ")
					.append(" UNION ").append(
							" SELECT GROUP_ID FROM COLLAB_ENTITY WHERE ENTITY_CODE = (")
					.append(
							" SELECT E.EMP_CODE FROM EMPLOYEE E ,USERS U WHERE  E.EMP_CODE = U.EMP_CODE AND U.CODE= ? )").append(
							" AND RESP_FLAG='A' ")
					.append(" UNION ").append(
							" SELECT GROUP_ID FROM COLLAB_ENTITY WHERE ENTITY_CODE = (")
					.append(
							"  SELECT PROFILE_ID FROM USERS WHERE CODE = ? )").append(
							" AND RESP_FLAG='A' ) ").append(
							" OR OWNER = ?")
					.append(" OR MODERATOR = ?")
					.append(" order by chg_date desc");

			BaseLogger.log("3", userInfo, null,
					"getColabGroupInfo : selectQuery :  "
							+ grpQueryBuilder.toString());
			stmt = mConnection.prepareStatement(grpQueryBuilder.toString());
			// every placeholder of the query takes the user id
			for (int paramIndex = 1; paramIndex <= 8; paramIndex++) {
				stmt.setString(paramIndex, userId);
			}
			rs = stmt.executeQuery();

			if (isXML) {
				strBuff.append("<?xml version='1.0' encoding='"
						+ CommonConstants.ENCODING + "'?>");
				strBuff.append("<Root>");
			}
			while (rs.next()) {
				groupId = rs.getString("GROUP_ID");
				String isAutoDwnld = rs.getString("IS_AUTO_DOWNLOAD");
				String acceptOpt = rs.getString("ACCEPT_OPT");
				// Read and discarded; the value is read again when the XML element is written.
				rs.getString("GROUP_STAT");

				BaseLogger.log("3", userInfo, null,
						" acceptOpt in getColabGroupInfo ::: " + acceptOpt);

				if (!isXML) {
					BaseLogger.log("3", userInfo, null,
							"Collaborate groupId[" + groupId + "]isAutoDwnld["
									+ isAutoDwnld + "]");
					// Groups with any other IS_AUTO_DOWNLOAD value, including null, are left out
					// of the id list.
					if ("Y".equalsIgnoreCase(isAutoDwnld)) {
						strBuff.append(groupId).append(":");
					}
				} else {
					// Column values are wrapped in CDATA but the id attribute is written raw, so a
					// quote in GROUP_ID ends the attribute.
					strBuff.append("<GROUP id='" + groupId + "'>");
					strBuff.append("<NAME><![CDATA["
							+ rs.getString("GROUP_DESCR") + "]]></NAME>");
					strBuff.append("<DESCR><![CDATA["
							+ rs.getString("LONG_DESCR") + "]]></DESCR>");
					strBuff.append("<OWNER><![CDATA[" + rs.getString("OWNER")
							+ "]]></OWNER>");
					strBuff.append("<MODERATOR><![CDATA["
							+ rs.getString("MODERATOR") + "]]></MODERATOR>");
					strBuff.append("<ENTITY_TYPE><![CDATA["
							+ rs.getString("ENTITY_TYPE")
							+ "]]></ENTITY_TYPE>");
					strBuff.append("<POST_ALLOW_TO><![CDATA["
							+ rs.getString("POST_ALLOW_TO")
							+ "]]></POST_ALLOW_TO>");
					strBuff.append("<IS_APRV_REQ><![CDATA["
							+ rs.getString("IS_APRV_REQ")
							+ "]]></IS_APRV_REQ>");
					strBuff.append("<IMAGE><![CDATA["
							+ rs.getString("GROUP_IMAGE") + "]]></IMAGE>");
					strBuff.append("<IS_AUTO_DOWNLOAD><![CDATA["
							+ rs.getString("IS_AUTO_DOWNLOAD")
							+ "]]></IS_AUTO_DOWNLOAD>");
					strBuff.append("<ATTACH_MANDATORY><![CDATA["
							+ rs.getString("ATTACH_MANDATORY")
							+ "]]></ATTACH_MANDATORY>");
					strBuff.append("<GROUP_TYPE><![CDATA["
							+ rs.getString("GROUP_TYPE") + "]]></GROUP_TYPE>");
					strBuff.append("<ACCEPT_OPT><![CDATA["
							+ rs.getString("ACCEPT_OPT") + "]]></ACCEPT_OPT>");
					strBuff.append("<GROUP_STAT><![CDATA["
							+ rs.getString("GROUP_STAT") + "]]></GROUP_STAT>");
					strBuff.append("<ENTITY_TYPE><![CDATA["
							+ rs.getString("ENTITY_TYPE")
							+ "]]></ENTITY_TYPE>");
					strBuff.append("</GROUP>");
				}
			}
			if (isXML) {
				strBuff.append("</Root>");
			}
			// Closing here on success; the finally block repeats the statement close, so the
			// nulling avoids a second close.
			if (rs != null) {
				rs.close();
				rs = null;
			}

			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		} catch (ITMException itme) {
			BaseLogger.log("0", userInfo, null,
					"ITMException :CollaborateEJB :" + "getColabGroupInfo"
							+ " :" + "==>");
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null,
					"Exception :CollaborateEJB :" + "getColabGroupInfo" + " :"
							+ "==>");
			throw new ITMException(e);
		} finally {
			try {
				// Statement and connection are closed only when a connection was obtained; a
				// result set left open by an exception is not closed here.
				if (mConnection != null) {
					if (stmt != null) {
						stmt.close();
						stmt = null;
					}
					mConnection.close();
					mConnection = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :CollaborateEJB :"
						+ "getColabGroupInfo" + " :\n" + e.getMessage());
				// A failure while closing is thrown from finally and replaces any exception
				// already being propagated.
				throw new ITMException(e);
			}
		}
		return strBuff.toString();
	}

	@Override
	public String getColabGroupPosts(String groupId, String userId, UserInfoBean userInfo) throws RemoteException, Exception {
		return getColabGroupPosts(groupId, userId, true, userInfo);
	}

	/**
	 * Returns the posts of one group visible to the user, as XML or, when isXML is false, only the
	 * attachment text from getCollabAttachments.
	 */
	private String getColabGroupPosts(String groupId, String userId,
			boolean isXML, UserInfoBean userInfo) throws RemoteException,
			Exception {

		StringBuffer strBuff = new StringBuffer();

		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement stmt = null;
		String attachMents = "", poster = "", isApproved = "", selectQuery = "";
		boolean isPoster = false, isApprover = false, isDeleteAllow = false;
		String userName = "";
		String selectQuery1 = "";
		ResultSet rs = null;
		PreparedStatement stmt1 = null;
		ResultSet rs1 = null;

		String transDB = userInfo.getTransDB();
		try {
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB(transDB);

			// IF USER IS APPROVER GET CONTENTS OTHERWISE POSTER ITSELF
			isApprover = isApprover(groupId, userId, userInfo);
			BaseLogger.log("3", userInfo, null,
					"getColabGroupPosts : isApprover : " + isApprover);
			selectQuery = "SELECT * FROM COLLAB_POSTS WHERE GROUP_ID__COLLAB = ?  ORDER BY CHG_DATE DESC ";

			BaseLogger.log("3", userInfo, null,
					"getColabGroupPosts : selectQuery : " + selectQuery);
			stmt = mConnection.prepareStatement(selectQuery);
			stmt.setString(1, groupId);
			rs = stmt.executeQuery();

			if (isXML) {
				strBuff.append("<?xml version='1.0' encoding='"
						+ CommonConstants.ENCODING + "'?>");
				strBuff.append("<Root>");
			}
			while (rs.next()) {
				isApproved = rs.getString("IS_APPROVED");
				poster = rs.getString("CHG_USER");
				// CHG_USER is taken as the author; a null value compares as an empty string, so
				// such a post never counts as the user's own.
				isPoster = userId.equalsIgnoreCase(checkNull(poster).trim());
				String noOfAttachments = checkNull(
						rs.getString("NO_ATTACHMENTS")).trim();

				/*
				 * To get User Name
				 */
				userName = "";
				selectQuery1 = "SELECT NAME FROM USERS WHERE CODE = ?";

				// One USERS lookup per post row, on the same connection, to resolve the poster's
				// display name; an unknown poster leaves the name empty.
				stmt1 = mConnection.prepareStatement(selectQuery1);
				stmt1.setString(1, poster);
				rs1 = stmt1.executeQuery();

				if (rs1.next()) {
					userName = checkNull(rs1.getString("NAME"));
				}

				rs1.close();
				rs1 = null;

				stmt1.close();
				stmt1 = null;

				// IF ISPOSTER THEN ALLOW TO DELETE HIM OWN POST OTHERWISE ALLOW
				// APPROVER TO DELETE
				if (!isPoster && !isApprover) {
					isApproved = "A";
				}
				isDeleteAllow = false;
				if (isPoster || isApprover) {
					isDeleteAllow = true;
				}

				if (isPoster) {
					BaseLogger.log("3", userInfo, null,
							"Is poster [" + userId + "]");
				}

				// Only approved posts are shown to other users, while the poster and approvers see
				// unapproved ones as well.
				if ("A".equalsIgnoreCase(isApproved) || isPoster || isApprover) {
					attachMents = rs.getString("ATTACHMENTS");
					E12GenericUtility utility = new E12GenericUtility();
					String dateTimeStr = rs.getString("CHG_DATE");
					// Converts the stored timestamp from the database format to the application
					// format for display.
					dateTimeStr = utility.getValidDateTimeString(dateTimeStr,
							utility.getDBDateTimeFormat(),
							utility.getApplDateTimeFormat());

					if (isXML) {
						strBuff.append("<POST id='" + rs.getString("POST_ID")
								+ "'>");
						strBuff.append("<POST_BY><![CDATA[" + poster
								+ "]]></POST_BY>");
						strBuff.append("<POST_DESCR><![CDATA["
								+ rs.getString("POST_DESCR")
								+ "]]></POST_DESCR>");
						strBuff.append("<POST_DATE><![CDATA[" + dateTimeStr
								+ "]]></POST_DATE>");
						strBuff.append(getCollabAttachments(attachMents, isXML,
								userInfo));
						strBuff.append("<POST_USER><![CDATA[" + userName
								+ "]]></POST_USER>");
						strBuff.append("<NO_ATTACHMENTS><![CDATA["
								+ noOfAttachments + "]]></NO_ATTACHMENTS>");
						strBuff.append("<POST_DELETE_ALLOW><![CDATA["
								+ isDeleteAllow + "]]></POST_DELETE_ALLOW>");
						strBuff.append("</POST>");
					} else {
						String attachments1 = getCollabAttachments(attachMents,
								isXML, userInfo);
						// Empty attachment text adds nothing, so posts without attachments leave
						// no trace in the non-XML output.
						if (attachments1 != null && attachments1.length() > 0) {
							strBuff.append(attachments1);
						}
					}
				}
			}
			if (isXML) {
				strBuff.append("</Root>");
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}

			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		} catch (ITMException itme) {
			BaseLogger.log("0", userInfo, null,
					"ITMException :CollaborateEJB :" + "getColabGroupPosts"
							+ " :" + "==>");
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null,
					"Exception :CollaborateEJB :" + "getColabGroupPosts" + " :"
							+ "==>");
			throw new ITMException(e);
		} finally {
			try {
				if (mConnection != null) {
					if (stmt != null) {
						stmt.close();
						stmt = null;
					}
					mConnection.close();
					mConnection = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :CollaborateEJB :"
						+ "getColabGroupPosts" + " :\n" + e.getMessage());
				throw new ITMException(e);
			}
		}
		return strBuff.toString();
	}

}
