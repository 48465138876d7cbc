/*
 * Serves the collaboration screens through JDBC: groups, posts, attachments, comments, reactions,
 * circles, group and circle membership, and user, employee and sales person lookups, plus copying
 * shared documents into users' content lists through Hibernate. Database work goes through
 * connections from ConnDriver, keyed either by the caller's transaction database or by the fixed
 * name "Driver", and results come back as hand-built XML, JSON text or maps. Reaction methods keep
 * the JSON counts in COLLAB_POSTS.REACTION_SUMMARY in step with the rows of COLLAB_POST_REACTION.
 * The one field is shared state: getCollabGroupContents fills it before the plain-text path
 * reaches getCollabAttachments, which reads it to leave out attachments the caller already holds.
 */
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
import ibase.system.config.AppConnectParm;
import ibase.utility.EMail;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import ibase.utility.BaseException;
import ibase.webitm.utility.TransIDGenerator;
import java.io.ByteArrayInputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import java.io.InputStream;
import org.w3c.dom.Node;
import ibase.webitm.utility.GenerateXmlFromDB;
import org.w3c.dom.Element;
import ibase.hibernate.bean.UserDocContent;
import ibase.hibernate.utility.HibernateUtil;
import java.sql.ResultSetMetaData;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.hibernate.Transaction;

/**
 * Stateless session bean for social collaboration: group member lookup,
 * response saving, mail sending, and private helpers for email lookup,
 * approver checks, attachment handling and string formatting.
 */
@Stateless
public class SocialEntEJB implements SocialEntRemote, SocialEntLocal {

	/**
	 * Attachment ids the caller already holds, parsed from the colon-separated argument of
	 * getCollabGroupContents. getCollabAttachments skips these ids when it builds its plain
	 * (non-XML) list, so the list must be filled before that call. It lives on the bean instance
	 * and keeps its content until the next getCollabGroupContents call overwrites it.
	 */
	private ArrayList<String> extCollabContentsList = new ArrayList<String>();

	/**
	 * Returns the attachments of every auto-download group the user can see as one flat string of
	 * "docId:docType~~" pieces, leaving out the ids named in extCollabContents. Group ids come
	 * from the non-XML form of getColabGroupInfo, each followed by a colon, e.g. "G1:G2:". Each id
	 * goes to the non-XML getColabGroupPosts, and their outputs are joined in the order the groups
	 * were returned, newest change first.
	 */
	@Override
	public String getCollabGroupContents(String userId,
			String extCollabContents, UserInfoBean userInfo)
			throws RemoteException, Exception {

		StringBuffer strBuff = new StringBuffer();

		// The non-XML mode returns only the ids of groups with IS_AUTO_DOWNLOAD set to Y, so
		// groups without that flag contribute nothing here.
		String groupIDs = getColabGroupInfo(userId, false, userInfo);

		BaseLogger.log("2", userInfo, null,
				"In getCollabGroupContents groupIDs[" + groupIDs
						+ "] \n extCollabContents[" + extCollabContents + "]");

		// Must run before the post lookups below, because getCollabAttachments reads this list to
		// skip attachments already held; e.g. "D1:D2" becomes [D1, D2], and null or empty input
		// gives an empty list so nothing is skipped.
		extCollabContentsList = createArrayList(extCollabContents, ":");

		if (groupIDs != null) {
			// A single group still comes back as "G1:", so it takes this branch and split drops
			// the trailing empty piece, giving [G1]. An empty string, returned when no visible
			// group has auto download set, goes to the else branch and asks for the posts of an
			// empty group id.
			if (groupIDs.indexOf(":") > 0) {
				String[] groupIDsArr = groupIDs.split(":");
				for (String groupID : groupIDsArr) {
					String collabAttachment = getColabGroupPosts(groupID,
							userId, false, userInfo);
					strBuff.append(collabAttachment);
				}
			} else {
				// Reached when the id string has no colon after its first character, such as the
				// empty string described above.
				String collabAttachment = getColabGroupPosts(groupIDs, userId,
						false, userInfo);
				strBuff.append(collabAttachment);
			}
		}
		createArrayList(strBuff.toString(), "~~");
		return strBuff.toString();

	}

	/**
	 * XML form: every group the user can see, with its settings, as GROUP elements under a Root
	 * element with the configured encoding.
	 */
	@Override
	public String getColabGroupInfo(String userId, UserInfoBean userInfo) throws RemoteException, Exception {
		return getColabGroupInfo(userId, true, userInfo);
	}

	/**
	 * Builds one query that gathers group ids the user reaches through accepted (RESP_FLAG A)
	 * COLLAB_ENTITY rows: the user code itself, the department of the user's entity code, the
	 * profile, the default site and the employee code, plus groups the user owns or moderates,
	 * newest change first. With isXML false it returns only auto-download group ids, each followed
	 * by a colon; with isXML true it returns an XML document of group details.
	 */
	private String getColabGroupInfo(String userId, boolean isXML,
			UserInfoBean userInfo) throws RemoteException, Exception {

		StringBuffer strBuff = new StringBuffer();

		StringBuilder grpQueryBuilder = new StringBuilder();

		String groupId = "";
		// Every connection in this method targets the transaction database held by the caller's
		// UserInfoBean.
		String transDB = userInfo.getTransDB();

		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB(transDB);
			// The IN list closes before the OWNER and MODERATOR tests, so those two compare
			// against COLLAB_GROUPS directly and a group the user owns or moderates is returned
			// even with no accepted COLLAB_ENTITY row. The profile subquery appears twice; UNION
			// collapses the duplicate ids it yields.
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
			// Eight placeholders in all, six subqueries plus OWNER and MODERATOR, each bound to
			// the same user id by the loop below; adding a branch to the query means raising the
			// loop bound to match.
			stmt = mConnection.prepareStatement(grpQueryBuilder.toString());
			// every placeholder of the query takes the user id
			for (int paramIndex = 1; paramIndex <= 8; paramIndex++) {
				stmt.setString(paramIndex, userId);
			}
			rs = stmt.executeQuery();

			// The XML prolog and Root element are written only in XML mode; plain mode returns
			// bare ids.
			if (isXML) {
				strBuff.append("<?xml version='1.0' encoding='"
						+ CommonConstants.ENCODING + "'?>");
				strBuff.append("<Root>");
			}
			while (rs.next()) {
				// GROUP_ID is read once per row and reused for both output forms.
				groupId = rs.getString("GROUP_ID");
				String isAutoDwnld = rs.getString("IS_AUTO_DOWNLOAD");
				String acceptOpt = rs.getString("ACCEPT_OPT");
				rs.getString("GROUP_STAT");

				BaseLogger.log("3", userInfo, null,
						" acceptOpt in getColabGroupInfo ::: " + acceptOpt);

				if (!isXML) {
					BaseLogger.log("3", userInfo, null,
							"Collaborate groupId[" + groupId + "]isAutoDwnld["
									+ isAutoDwnld + "]");
					// Only auto-download groups contribute ids in plain mode; the test ignores
					// case, e.g. rows G1 (Y), G2 (N) and G3 (y) give "G1:G3:".
					if ("Y".equalsIgnoreCase(isAutoDwnld)) {
						strBuff.append(groupId).append(":");
					}
				} else {
					// Values are wrapped in CDATA sections so descriptions containing markup
					// characters do not end the elements early; the id goes into a quoted
					// attribute. A null column is written as the text "null" by string
					// concatenation.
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
			// Root is closed only when it was opened above, keeping the two modes' output shapes
			// separate.
			if (isXML) {
				strBuff.append("</Root>");
			}
			// Closed here on the success path; the finally block closes the statement and
			// connection again when anything threw, and closing a statement also closes its result
			// set under JDBC.
			if (rs != null) {
				rs.close();
				rs = null;
			}

			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		} catch (ITMException itme) {
			// ITMException passes through unchanged, while any other exception is wrapped below so
			// callers see a single checked type.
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
			// A failure while closing is rethrown as ITMException and replaces any exception
			// already leaving the try block, since an exception thrown in finally wins over the
			// pending one.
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
						+ "getColabGroupInfo" + " :\n" + e.getMessage());
				throw new ITMException(e);
			}
		}
		return strBuff.toString();
	}

	/**
	 * XML form of one group's posts as seen by the calling user, with attachments expanded inside
	 * each post.
	 */
	@Override
	public String getColabGroupPosts(String groupId, String userId, UserInfoBean userInfo) throws RemoteException, Exception {
		return getColabGroupPosts(groupId, userId, true, userInfo);
	}

	/**
	 * Lists a group's posts newest first. In XML mode each post becomes a POST element carrying
	 * author, text, formatted date, attachments, author name, attachment count and a delete flag;
	 * in plain mode only the attachments are returned as "docId:docType~~" pieces. The delete flag
	 * is true for the post's author and for the group's moderator or owner.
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
			// The moderator and owner check inside isApprover opens a connection of its own, so
			// two connections are held while it runs.
			mConnection = mConnDriver.getConnectDB(transDB);

			// IF USER IS APPROVER GET CONTENTS OTHERWISE POSTER ITSELF
			isApprover = isApprover(groupId, userId, userInfo);
			BaseLogger.log("3", userInfo, null,
					"getColabGroupPosts : isApprover : " + isApprover);
			// COLLAB_POSTS is filtered by the group id column GROUP_ID__COLLAB; the newest change
			// comes first, which sets the order of both output forms.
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
			// One pass builds the whole result; per-row flags are recomputed for each post.
			while (rs.next()) {
				isApproved = rs.getString("IS_APPROVED");
				poster = rs.getString("CHG_USER");
				// Case-insensitive match against the trimmed CHG_USER; checkNull turns a null
				// author into "", which matches only an empty user id.
				isPoster = userId.equalsIgnoreCase(checkNull(poster).trim());
				// NO_ATTACHMENTS is copied as text, "" when null, and is not checked against the
				// ATTACHMENTS list.
				String noOfAttachments = checkNull(
						rs.getString("NO_ATTACHMENTS")).trim();

				/*
				 * To get User Name
				 */
				userName = "";
				// A separate lookup per post fetches the author's display name; when no USERS row
				// matches, userName stays empty. The statement is prepared and closed again on
				// every row.
				selectQuery1 = "SELECT NAME FROM USERS WHERE CODE = ?";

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
					// For a reader who is neither the author nor an approver the flag is set to A,
					// so the visibility test below passes for that reader.
					isApproved = "A";
				}
				isDeleteAllow = false;
				// Delete permission is reset on every row, because isPoster changes from post to
				// post while isApprover is fixed for the group.
				if (isPoster || isApprover) {
					isDeleteAllow = true;
				}

				if (isPoster) {
					BaseLogger.log("3", userInfo, null,
							"Is poster [" + userId + "]");
				}

				// Visibility test: an approved post, the reader's own post, or any post when the
				// reader moderates or owns the group.
				if ("A".equalsIgnoreCase(isApproved) || isPoster || isApprover) {
					attachMents = rs.getString("ATTACHMENTS");
					E12GenericUtility utility = new E12GenericUtility();
					// CHG_DATE is read as text in the database date-time format and rewritten in
					// the application format by E12GenericUtility, e.g. a stored timestamp string
					// becomes the display form used by the screens.
					String dateTimeStr = rs.getString("CHG_DATE");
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
						// Attachments go inside the POST element as an ATTACHMENTS block built by
						// getCollabAttachments from the post's comma-separated ATTACHMENTS column;
						// each call opens another connection.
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
						// In plain mode only posts that yield attachment text add anything;
						// getCollabAttachments has already left out ids found in
						// extCollabContentsList.
						String attachments1 = getCollabAttachments(attachMents,
								isXML, userInfo);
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
			// Same exception shape as the group lookup: ITMException is rethrown as is, anything
			// else is wrapped.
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
			// Only the outer statement and the connection are closed here; the per-post name
			// statement is closed inside the loop.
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

	/**
	 * Expands a group's COLLAB_ENTITY rows into individual members with id, name, type and e-mail,
	 * returned as {"MEMBERS":[...]}. Each row's ENTITY_TYPE picks the lookup: E one employee, P
	 * one sales person, U one user, D all employees of a department, F all users of a profile. D
	 * members are reported as type E and F members as type U.
	 */
	@Override
	public String getColabGroupMembers( String groupId, UserInfoBean userInfo ) throws RemoteException, Exception
	{
		JSONObject membersJson = new JSONObject();
		List<JSONObject> membersList = new LinkedList<JSONObject>();
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement collabStmt = null, emailStmt = null;
		ResultSet collabRs = null, emailRs = null;
		String emailSQL = "", collabSQL = "", transDB = userInfo.getTransDB();
		String entityType = "", entityCode = "", memberType = "";
		JSONObject memberJson = null;
		JSONArray jsonMembersArray = null;
		try 
		{
			// Connect to the database
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB( transDB );
			// LINE_NO is selected but not read; rows come back in whatever order the database
			// returns them.
			collabSQL = " SELECT ENTITY_TYPE, ENTITY_CODE, LINE_NO "
					+ " FROM COLLAB_ENTITY WHERE GROUP_ID = ?";
			collabStmt = mConnection.prepareStatement( collabSQL );
			collabStmt.setString( 1, groupId );
			collabRs = collabStmt.executeQuery();
			// A second statement is prepared and closed for every entity row, so one department or
			// profile row can yield many entries, and a person reached through two rows appears
			// twice.
			while( collabRs.next() )
			{
				entityType = collabRs.getString( "ENTITY_TYPE" );
				entityCode = collabRs.getString( "ENTITY_CODE" );
				memberType = "";
				if ( "E".equalsIgnoreCase( entityType ) )
				{
					// Employee names are joined with ||, which relies on a database that treats ||
					// as string concatenation; office e-mail comes from EMAIL_ID_OFF.
					emailSQL = "SELECT EMP_CODE AS MEMBER_ID, "
							+ " EMP_FNAME || ' ' || EMP_LNAME AS MEMBER_NAME, "
							+ " EMAIL_ID_OFF AS EMAIL_ID "
							+ " FROM EMPLOYEE "
							+ " WHERE EMP_CODE = ?";
					memberType = "E";
				}
				else if ( "P".equalsIgnoreCase( entityType ) )
				{
					// Sales persons take their name from SP_NAME and their address from
					// EMAIL_ADDR.
					emailSQL = "SELECT SALES_PERS AS MEMBER_ID, "
							+ " SP_NAME AS MEMBER_NAME, "
							+ " EMAIL_ADDR AS EMAIL_ID "
							+ " FROM SALES_PERS "
							+ " WHERE SALES_PERS = ?";
					memberType = "P";
				}
				else if ( "U".equalsIgnoreCase( entityType ) )
				{
					emailSQL = "SELECT CODE AS MEMBER_ID, "
							+ " NAME AS MEMBER_NAME, "
							+ " EMAIL_ID AS EMAIL_ID "
							+ " FROM USERS "
							+ " WHERE CODE = ?";
					memberType = "U";
				}
				else if ( "D".equalsIgnoreCase( entityType ) )
				{
					emailSQL = "SELECT EMP_CODE AS MEMBER_ID, "
							+ " EMP_FNAME || ' ' || EMP_LNAME AS MEMBER_NAME, "
							+ " EMAIL_ID_OFF AS EMAIL_ID "
							+ " FROM EMPLOYEE "
							+ " WHERE DEPT_CODE = ?";
					memberType = "E";
				}
				else if ( "F".equalsIgnoreCase( entityType ) )
				{
					emailSQL = "SELECT CODE AS MEMBER_ID, "
							+ " NAME AS MEMBER_NAME, "
							+ " EMAIL_ID AS EMAIL_ID "
							+ " FROM USERS "
							+ " WHERE PROFILE_ID = ?";
					memberType = "U";
				}
				BaseLogger.log( "3", userInfo, null, "emailSQL : " + emailSQL );
				emailStmt = mConnection.prepareStatement( emailSQL );
				emailStmt.setString( 1, entityCode );
				emailRs = emailStmt.executeQuery();
				while( emailRs.next() )
				{
					memberJson = new JSONObject();
					// checkNull turns null columns into "", so every member object carries all
					// four keys.
					memberJson.put( "MEMBER_ID", checkNull( emailRs.getString( "MEMBER_ID" ) ) );
					memberJson.put( "MEMBER_NAME", checkNull( emailRs.getString( "MEMBER_NAME" ) ) );
					memberJson.put( "MEMBER_TYPE", memberType );
					memberJson.put( "EMAIL_ID", checkNull( emailRs.getString( "EMAIL_ID" ) ) );
					membersList.add( memberJson );
				}
				emailRs.close();
				emailRs = null;
				emailStmt.close();
				emailStmt = null;
			}
			BaseLogger.log( "3", userInfo, null, "membersList :==>" + membersList );
			// The LinkedList keeps insertion order, so members appear grouped by the COLLAB_ENTITY
			// row that produced them.
			jsonMembersArray = new JSONArray( membersList );
			BaseLogger.log( "3", userInfo, null, "jsonMembersArray :==>" + jsonMembersArray );
			membersJson.put( "MEMBERS", jsonMembersArray );
			BaseLogger.log( "3", userInfo, null, "members :==>" + membersJson );
			collabRs.close();
			collabRs = null;
			collabStmt.close();
			collabStmt = null;
		} 
		catch ( Exception e )
		{
			// Errors are printed and swallowed: the caller receives whatever JSON was built, which
			// is {} if the failure came before MEMBERS was set.
			System.err.println( "Exception :CollaborateNotificationEJB :getMembersEmailIDs :\n" + e.getMessage() );
		} 
		finally 
		{
			try 
			{
				// Both statements are closed only when a connection was obtained; close errors are
				// printed, not thrown.
				if ( mConnection != null ) 
				{
					if ( emailStmt != null ) 
					{
						emailStmt.close();
						emailStmt = null;
					}
					if ( collabStmt != null ) 
					{
						collabStmt.close();
						collabStmt = null;
					}
					mConnection.close();
					mConnection = null;
				}
			}
			catch( Exception e )
			{
				System.err.println( "Exception :CollaborateNotificationEJB :getMembersEmailIDs :\n" + e.getMessage() );
			}
		}
		return membersJson.toString();
	}

	/**
	 * Stores a reply to a post as a COMMENTS row with REF_SER set to the post id, REF_ID to the
	 * parent response id, the terminal fixed to SYSTEM and the current time, then returns a fixed
	 * success XML. The count of COLLAB_POST_RESPONSE rows for the same pair is read and logged
	 * only; it does not affect the insert.
	 */
	@Override
	public String saveResponse( String postId, String userId, String parentResponseId,
			String responseText, UserInfoBean userInfo ) throws RemoteException, ITMException
	{
		Connection conn = null;
        ConnDriver mConnDriver = null;
        PreparedStatement mPstmt = null;
		int selCount = -1;
		String retString = "", selectQry = "", insertQry = "";
        try 
        {
        	mConnDriver = new ConnDriver();
			String transDB = userInfo.getTransDB();
			conn = mConnDriver.getConnectDB( transDB );
			selectQry = "SELECT COUNT(*) FROM COLLAB_POST_RESPONSE WHERE REF_SER= ?" 
        			+ " AND REF_ID = ?";
        	BaseLogger.log( "3", userInfo, null, "selectQry :" + selectQry );
			mPstmt = conn.prepareStatement( selectQry );
			mPstmt.setString( 1, postId );
			mPstmt.setString( 2, parentResponseId );
            ResultSet rs = mPstmt.executeQuery();
            if( rs.next() )
            {
				// The count is only written to the log; no branch depends on it.
				selCount = rs.getInt( 1 );
				BaseLogger.log( "3", userInfo,null,"Total record found :" + selCount + ":");
            }
            rs.close();
            mPstmt.close();
            mPstmt = null;
            BaseLogger.log("3", userInfo, null, "...before ROW INSERTED...=>");
            insertQry = "INSERT INTO COMMENTS(REF_SER,REF_ID,COMM_TEXT,CHG_USER,CHG_DATE,CHG_TERM) VALUES(?, ?, ?, ?, ?, ?)";
            mPstmt = conn.prepareStatement( insertQry );
            mPstmt.setString( 1, postId );
            mPstmt.setString( 2, parentResponseId );
            mPstmt.setString( 3, responseText );
            mPstmt.setString( 4, userId );
            // The timestamp is taken from the application server's clock, not the database's.
            mPstmt.setTimestamp(5, new Timestamp( System.currentTimeMillis() ) );
            mPstmt.setString( 6, "SYSTEM" );
            int noOfRows = mPstmt.executeUpdate();
            mPstmt.close();
            mPstmt = null;
            BaseLogger.log("3", userInfo, null, "...ROW INSERTED...=>" + noOfRows);
            // The insert is committed before the success XML is built, so a commit failure is
            // reported through the catch blocks rather than as Success.
            conn.commit();
            retString = "<Root><Detail>Success</Detail></Root>";
        } // end of try
		catch( SQLException ie )
		{
			// Both branches wrap into ITMException; SQLException is caught first only to log it
			// under its own label.
			BaseLogger.log("0",userInfo,null,"SQLException :DocumentHandlerEJB :saveComment:==>"+ie);
			ie.printStackTrace();
			throw new ITMException( ie );
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception :DocumentHandlerEJB :saveComment :==>"+e);
			e.printStackTrace();
			throw new ITMException( e );
		}
        finally 
        {
			try
			{
				// The statement is closed only when a connection exists, since it cannot exist
				// without one; a close failure becomes ITMException.
				if ( conn != null ) 
				{
					if( mPstmt != null )
					{
						mPstmt.close();
						mPstmt = null;
					}
					conn.close();
					conn = null;
				}
			}
			catch(Exception e)
			{
				throw new ITMException( e );
			}
        }
		return retString;
	}

	/**
	 * Builds the XML request that EMail.sendMail reads, with the sender resolved from an employee
	 * code to an address, recipients and body in CDATA, and empty type, entity and subject tags.
	 * Any failure is logged and an empty string returned instead of an exception.
	 */
	@Override
	public String sendMail(String mailFrom, String mailTo, String mailCC, String mailBody, UserInfoBean userInfo)
			throws RemoteException, ITMException
		{
			String retStr = "";
			try
			{
				BaseLogger.log("3", userInfo, null, "mailTo [ " + mailTo + " ]ccTo [" + mailCC + " ]");
				// The document is assembled by hand with CRLF line endings; the Header and Errors
				// elements are left empty.
				StringBuffer valueXmlString = new StringBuffer("<?xml version=\"1.0\"?>\r\n" + "<Root>\r\n"
						+ "<Header></Header>\r\n" + "<Errors></Errors>\r\n");
				valueXmlString.append("<EMAIL_TYPE></EMAIL_TYPE>\r\n");
				valueXmlString.append("<ENTITY_CODE></ENTITY_CODE>\r\n");
				valueXmlString.append("<SUBJECT></SUBJECT>\r\n");
				// mailFrom is treated as an employee code; getEmailAddr returns "" on failure, and
				// the mail is then built with an empty sender.
				valueXmlString.append("<MAIL_FROM><![CDATA[").append(getEmailAddr(mailFrom, userInfo)).append(
						"]]></MAIL_FROM>\r\n");
				// To and CC lists are copied as given, so their separator format is whatever the
				// caller used.
				valueXmlString.append("<TO_ADD><![CDATA[").append(mailTo).append("]]></TO_ADD>\r\n");
				valueXmlString.append("<CC_ADD><![CDATA[").append(mailCC).append("]]></CC_ADD>\r\n");
				valueXmlString.append("<BODY_TEXT><![CDATA[").append(mailBody).append("]]></BODY_TEXT>\r\n");
				valueXmlString.append("</Root>\r\n");
				EMail email = new EMail();
				// The string returned by EMail.sendMail is passed back unchanged, with "ITM" as
				// its second argument.
				retStr = email.sendMail(valueXmlString.toString(), "ITM", userInfo);
			}
			catch (Exception e)
			{
				BaseLogger.log("0", userInfo, null, "Exception: SocialEmailCompEJB : " + e.getMessage());
				e.printStackTrace();
			}
			return retStr;
		}

	/**
	 * It returns the corresponding mail-id of user code
	 * 
	 * @param fieldValue
	 * @param userInfo
	 * @return
	 */
	private String getEmailAddr(String fieldValue, UserInfoBean userInfo)
	{
		AppConnectParm appConnect = null;
		InitialContext ctx = null;
		DBAccessEJB dbAccess = null;
		String retEmailAddr = "";

		try
		{
			BaseLogger.log("3", userInfo, null, "inside getEmailAddr fieldValue = [" + fieldValue + "]");
			// A "$" is appended before the lookup, so DBAccessEJB.getEmailAddr receives the code
			// in that form, e.g. "E001" is passed as "E001$".
			fieldValue += "$";
			appConnect = new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty());

			dbAccess = new DBAccessEJB();

			// Reads EMAIL_ID_OFF from EMPLOYEE keyed on EMP_CODE through a DBAccessEJB created
			// directly with new, not looked up through the container.
			retEmailAddr = dbAccess.getEmailAddr("EMAIL_ID_OFF", "EMPLOYEE", "EMP_CODE", fieldValue, userInfo);

			BaseLogger.log( "3", userInfo, null, "retEmailAddr = [" + retEmailAddr + "]" );
			dbAccess = null;
		}
		catch (RemoteException e)
		{
			// Every failure is printed and the method returns "", so callers cannot tell a missing
			// address from an error.
			e.printStackTrace();
		}
		catch (ITMException e)
		{
			e.printStackTrace();
		}
		catch (NamingException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return retEmailAddr;
	}

	/**
	 * True when the user id equals, ignoring case, the group's MODERATOR or OWNER after checkNull
	 * trims them. Moderator is tested first and returns early; the finally block still runs and
	 * closes the resources. A missing group gives false, an SQLException becomes ITMException, and
	 * any other exception is printed and also gives false.
	 */
	private boolean isApprover( String groupId, String userId, UserInfoBean userInfo ) throws ITMException
	{
		String moderator = "", owner = "";

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "";
		// Opens its own connection, so callers that already hold one keep two open during this
		// check.
		String transDB = userInfo.getTransDB();;
		try 
		{
			sql = "SELECT MODERATOR, OWNER "
					+ " FROM COLLAB_GROUPS "
					+ " WHERE GROUP_ID = ?";
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB( transDB );
			stmt = conn.prepareStatement( sql );
			stmt.setString( 1, groupId );
			rs = stmt.executeQuery();
			// Only the first row is read; GROUP_ID is expected to identify one group.
			if ( rs.next() ) 
			{
				moderator = checkNull( rs.getString( "MODERATOR" ) );
				if ( userId.equalsIgnoreCase( moderator ) ) 
				{
					BaseLogger.log( "3", userInfo, null, "isApprover[" + moderator + "]MODERATOR = userId[" + userId + "]" );
					return true;
				}
				owner = checkNull( rs.getString( "OWNER" ) );
				if ( userId.equalsIgnoreCase( owner ) ) 
				{
					BaseLogger.log( "3", userInfo, null, "isApprover[" + owner + "]OWNER = userId[" + userId + "]" );
					return true;
				}
			}
		} 
		catch ( SQLException e )
		{
			e.printStackTrace();
			throw new ITMException( e );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try 
			{
				// The statement is closed before its result set; closing a statement also closes
				// its result set under JDBC, and closing an already closed ResultSet does nothing.
				if( stmt != null )  
					stmt.close();
					stmt = null;
				if ( rs != null )
					rs.close();
					rs = null;
				if ( conn != null ) 
					conn.close();
					conn = null;
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				throw new ITMException(e);
			}
		}
		// Reached for a missing group, for a user matching neither column, and after a non-SQL
		// exception.
		BaseLogger.log( "2", userInfo, null, "Not an isApprover [" + userId + "]" );
		return false;
	}

	/**
	 * Turns a comma-separated list of document ids into DOC_CONTENTS details. XML mode wraps each
	 * document as an ATTACHMENT element (id, type, empty url, name in CDATA) inside ATTACHMENTS;
	 * plain mode emits "docId:docType~~" for each document not in extCollabContentsList, e.g.
	 * "D1,D2" with D2 already held gives "D1:pdf~~" when D1 is a pdf.
	 */
	private String getCollabAttachments( String attachments, boolean isXML, UserInfoBean userInfo ) 
			throws RemoteException, Exception
	{
		StringBuffer strBuff = new StringBuffer();
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String selectQuery = "", docId = "", docName = "", docType = "", docUrl= "";
		String transDB = userInfo.getTransDB();

		try
		{
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB( transDB );
			// checkNull maps a null or "null" column to "", which takes the empty-list path below.
			String attachmentStr = checkNull( attachments );
			// getFormattedCSV returns one placeholder per id, or a single placeholder for an empty
			// list, so the IN clause always has at least one entry; the binding below must produce
			// the same count.
			selectQuery = "SELECT * FROM DOC_CONTENTS"
					+ " WHERE DOC_ID IN ("+ getFormattedCSV( attachmentStr ) +" )";
			BaseLogger.log("3", userInfo, null, "getCollabAttachments : selectQuery : " + selectQuery );
			stmt = mConnection.prepareStatement( selectQuery );
			// The ids are split the same way getFormattedCSV splits them, so placeholders and
			// values line up; for an empty list the lone placeholder is bound to an empty string.
			String[] docIdArr = "".equalsIgnoreCase( attachmentStr ) ? new String[0] : attachmentStr.split( "," );
			if ( docIdArr.length == 0 )
			{
				stmt.setString( 1, "" );
			}
			else
			{
				for ( int cntr = 0; cntr < docIdArr.length; cntr++ )
				{
					// Each id is trimmed by checkNull before binding, e.g. "D1, D2" binds D1 and
					// D2.
					stmt.setString( cntr + 1, checkNull( docIdArr[cntr] ) );
				}
			}
			rs = stmt.executeQuery();
			if( isXML )
			{  
				strBuff.append("<ATTACHMENTS>");
			}
			while(rs.next())
			{
				// trim is called directly on these columns, so a null DOC_ID, DOC_NAME or DOC_TYPE
				// raises an exception that surfaces as ITMException.
				docId = rs.getString( "DOC_ID" ).trim();
				docName = rs.getString( "DOC_NAME" ).trim();  
				docType = rs.getString( "DOC_TYPE" ).trim();
				// The url attribute is always written empty.
				docUrl = "";
				if( isXML )
				{
					strBuff.append(	"<ATTACHMENT id='" + docId + "'"
							+ "  type='" + docType + "'"
							+ "  url = '" + docUrl + "'"
							+ " >" 
							+ "<![CDATA["+ docName +"]]></ATTACHMENT>" ); 
				}
				else
				{
					// ArrayList.contains uses equals, so the match is case-sensitive and needs the
					// exact trimmed id as stored by createArrayList.
					if( !extCollabContentsList.contains( docId ) )
					{
						strBuff.append( docId + ":" + docType + "~~" );
					}
				}
			}
			if( isXML )
			{	
				strBuff.append("</ATTACHMENTS>");
			}
			BaseLogger.log("3", userInfo, null, "getCollabAttachments : ATTACHMENTS : " 
							+ strBuff.toString() );
			if( rs != null )
			{
				rs.close();
				rs = null;
			}
			if( stmt != null )
			{
				stmt.close();
				stmt = null;
			}			
		} 
		catch( ITMException itme )
		{
			// As in the other lookups, ITMException is rethrown unchanged and anything else is
			// wrapped.
			BaseLogger.log("0", userInfo, null,"ITMException :CollaborateEJB :getCollabAttachments :==>");
			throw itme;
		} 
		catch( Exception e )
		{
			BaseLogger.log("0", userInfo, null,"Exception :CollaborateEJB :getCollabAttachments :==>");
  		 	throw new ITMException( e );
		} 
		finally 
		{
			try 
			{
				if ( mConnection != null ) 
				{
					if ( stmt != null ) 
					{
						stmt.close();
						stmt = null;
					}
					mConnection.close();
					mConnection = null;
				}
			}
			catch( Exception e )
			{
				System.err.println( "Exception :CollaborateEJB :getCollabAttachments :\n" + e.getMessage() );
				throw new ITMException( e );
			}
		}
		return strBuff.toString();	
	}

	/**
	 * Splits a string on a separator into trimmed, non-empty pieces. The separator goes to
	 * String.split and is therefore read as a regular expression; ":" and "~~" have no special
	 * meaning there. Null or empty input gives an empty list, and a string without the separator
	 * becomes a one-item list, e.g. " D1 " gives [D1] and "D1: :D2" gives [D1, D2].
	 */
	private ArrayList<String> createArrayList( String collabAttachmentStr, String separator )
	{
		ArrayList<String> arrayList = new ArrayList<String>();
		if ( collabAttachmentStr != null && ( collabAttachmentStr.length() > 0 ) )
		{
			if ( collabAttachmentStr.indexOf( separator ) >= 0 )
			{
				String[] collabAttachmentArr = collabAttachmentStr.split( separator );
				String collabAttachment;
				for ( String trmInnerColl : collabAttachmentArr )
				{
					collabAttachment = trmInnerColl;
					collabAttachment = collabAttachment.trim();
					// Pieces that are blank after trimming, such as the gap in "D1::D2", are
					// dropped.
					if ( !"".equalsIgnoreCase( collabAttachment ) )
					{
						arrayList.add( collabAttachment );
					}
				}
			}
			else
			{
				// The single-item path also trims but does not drop a blank value, e.g. "  "
				// becomes [""] here.
				arrayList.add( collabAttachmentStr.trim() );
			}
		}
		BaseLogger.log( "2", null, null, "createArrayList arrayList[" + arrayList + "]" );
		return arrayList;
	}

	/**
	 * Produces the placeholder list for an IN clause, one "?" per comma-separated item: "A,B,C"
	 * gives "?,?,?" and "" gives "?". Empty inner items still count, e.g. "A,,B" gives "?,?,?",
	 * matching the array the caller binds.
	 */
	private String getFormattedCSV( String attachments )
	{
		StringBuffer attachmentCSV = new StringBuffer();
		if ( !"".equalsIgnoreCase( attachments ) )
		{
			// String.split drops trailing empty items, so "A,B," gives two placeholders, the same
			// count the caller's split produces.
			String[] attachmentArr = attachments.split( "," );

			int len = attachmentArr.length;

			for ( int cntr = 0; cntr < len; cntr++ )
			{
				attachmentCSV.append( "?" );
				if ( cntr < ( len - 1 ) )
				{
					attachmentCSV.append( "," );
				}
			}
		}
		// The fallback keeps the IN list non-empty; "IN ()" is not valid SQL.
		if ( "".equalsIgnoreCase( attachmentCSV.toString() ) )
		{
			attachmentCSV.append( "?" );
		}
		BaseLogger.log( "2", null, null, "getFormattedCSV :[" + attachmentCSV.toString() + "]" );
		return attachmentCSV.toString();
	}

	/**
	 * Maps null and the literal text "null" in any case to "", and trims everything else. The
	 * comparison runs before trimming, so " NULL " is not matched and comes back as "NULL".
	 */
	private String checkNull( String input )
	{
		if ( input == null || "null".equalsIgnoreCase( input ) )
		{
			input = "";
		}
		return input.trim();
	}

	/**
	 * Deletes a post row and, when a document id is given, removes that attachment through
	 * DocumentHandlerWrapperEJB, first looking up REF_SER for objName if none was passed. The
	 * commit happens only when the post row existed and the attachment removal did not report
	 * Failure.
	 */
	public String deleteCollabPosts(String collabPostId, String objName, String refSer, String docId, UserInfoBean userInfo) throws RemoteException,ITMException
	{
		String 					retString 		= "";
		Connection 				conn 			= null;
		ConnDriver 				mConnDriver		= null;
		PreparedStatement		mPstmt			= null;

		String deleteSql	= null;
		String transDB		= null;

		try
		{
			mConnDriver		= new ConnDriver();
			transDB			= userInfo.getTransDB();
			conn			= mConnDriver.getConnectDB(transDB);
			// The driver object is dropped once the connection is obtained; the connection itself
			// is closed in finally.
			mConnDriver		= null;

			boolean updateSuccess	= true;
			int noOfRows			= 0;

			//Delete the post from collab_posts table
			deleteSql			= "DELETE FROM COLLAB_POSTS WHERE POST_ID = ?";

			mPstmt				= conn.prepareStatement(deleteSql);
			mPstmt.setString(1,collabPostId);
			// Zero rows deleted means the post id did not match, and the attachment step is then
			// skipped.
			noOfRows			= mPstmt.executeUpdate();
			mPstmt.close();
			mPstmt				= null;

			BaseLogger.log("3",userInfo,null,"["+noOfRows+"] - ROW DELETED.");

			if(noOfRows == 0)
			{
				updateSuccess	= false;
			}

			if(updateSuccess)	//Delete the attachment if exists
			{
				// An empty or null docId means the post had no attachment to remove.
				if(checkNull(docId).length() > 0)
				{			
					AppConnectParm appConnect		= new AppConnectParm();
					new InitialContext(appConnect.getProperty());

					DocumentHandlerWrapperEJB docHandler	= null;
					
					if(checkNull(refSer).length() == 0)
					{
						DBAccessEJB dbAccess	= new DBAccessEJB();
						// DBAccessEJB.getRefSer runs on the same connection, inside the still
						// uncommitted delete.
						refSer					= dbAccess.getRefSer(conn,objName);
						dbAccess				= null;
					}

					docHandler					= new DocumentHandlerWrapperEJB();
					// The wrapper receives the document, reference series, post id and object
					// name; its fifth argument is null.
					String deleteStatus			= docHandler.removeAttach(docId,refSer,collabPostId,objName,null,userInfo);
					BaseLogger.log("3",userInfo,null,"deleteStatus - ["+deleteStatus+"]");
					// The removal result is a string, and any occurrence of "Failure" in it counts
					// as failure.
					if(deleteStatus.indexOf("Failure") != -1)
					{
						updateSuccess	= false;
					}

					docHandler					= null;
				}
			}

			// Without this commit the delete is still pending when finally closes the connection;
			// what then happens to it depends on the connection's settings.
			if(updateSuccess)
			{
				conn.commit();
			}
			retString		= "<Root><Detail>Success</Detail></Root>";
			BaseLogger.log("3",userInfo,null,"retString - ["+retString+"]");
		}
		catch(SQLException ie)
		{
			BaseLogger.log("0",userInfo,null,"SQLException :deleteCollabPosts:==>"+ie.getMessage());
			ie.printStackTrace();
			// SQL and other failures are both logged and wrapped into ITMException.
			throw new ITMException(ie);
		}
		catch (Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception :deleteCollabPosts:==>"+e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if(mPstmt != null)
				{
					mPstmt.close();
					mPstmt = null;
				}
				if(conn != null)
				{
					conn.close();
					conn = null;
				}
			}catch(Exception e)
			{
				throw new ITMException(e);
			}
		}
		return retString;
	}
	
	/*
	* Insert reaction will store the reaction data of any user for posts
	* */
	public String insertReaction( UserInfoBean userInfoBean, String postId, String reactionId )
			throws RemoteException, Exception
			{
		// Records one reaction of the login user on a post, commits, and then adds one to that
		// reaction's count in the post's summary.
		BaseLogger.log( "2", null, null, "Inside insertReaction" );
		ConnDriver	connDriver		= null;
		Connection	connection      = null;
		PreparedStatement preparedStatement = null;
		int affectedRows				= 0;
		// Nothing here checks for an existing row of the same user on the post; updateReaction is
		// the method that changes a row in place.
		String sqlQuery		= "INSERT INTO COLLAB_POST_REACTION (POST_ID, USER_ID, REACTION_ID, CHG_DATE) VALUES (?,?,?,?)";
		try{
			connDriver 		= new ConnDriver();
			connection 		= connDriver.getConnectDB(userInfoBean.getTransDB());
			preparedStatement = connection.prepareStatement( sqlQuery );

			Timestamp currDate		= new Timestamp( System.currentTimeMillis() );
			BaseLogger.log( "3", null, null,
					"Timestamp(System.currentTimeMillis()) :: "+new Timestamp( System.currentTimeMillis() ) );
			preparedStatement.setString( 1, postId.trim() );
			// The reacting user comes from the login code in the bean, not from a parameter; all
			// three keys are trimmed, so a null postId or reactionId throws.
			preparedStatement.setString( 2, userInfoBean.getLoginCode().trim() );
			preparedStatement.setString( 3, reactionId.trim() );
			preparedStatement.setTimestamp( 4, currDate );
			affectedRows	= preparedStatement.executeUpdate();
			BaseLogger.log( "3", null, null, "affectedRows :: "+affectedRows );
			// Committed only when the insert changed a row.
			if ( affectedRows > 0 )
			{
				connection.commit();		
			} 
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if ( preparedStatement != null )
				{
					preparedStatement.close();
				}
				if ( connection != null )
				{
					connection.close();
				}
			}
			catch( Exception e )
			{
				// Close errors are printed only.
				System.err.println( "Exception :generateLog :\n" + e.getMessage() );
			}
		}
		/* The new reaction is counted (+1) in the post's JSON reaction summary
		 * by updateReationSummary() */
		if ( affectedRows > 0 )
		{
			updateReationSummary( postId, reactionId, userInfoBean.getTransDB() );
		}
		// Returned as text, e.g. "1" after a successful insert.
		return String.valueOf( affectedRows );
	}

	/*
	 * updateReationSummary counts a new reaction of the given reaction id on a post and stores
	 * the JSON object of counts per reaction id with the post
	 * */
	private void updateReationSummary( String postId, String reactionId, String driver ) throws ITMException
	{
		ConnDriver	connDriver		= null;
		Connection	connection      = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try
		{
			connDriver 		= new ConnDriver();
			connection 		= connDriver.getConnectDB(driver );
			// Reads the current JSON summary through a connection of its own, separate from the
			// one that inserted the reaction.
			String sqlQuery = "SELECT REACTION_SUMMARY FROM COLLAB_POSTS WHERE POST_ID=?";
			preparedStatement = connection.prepareStatement( sqlQuery );
			preparedStatement.setString( 1, postId );
			resultSet = preparedStatement.executeQuery();
			String reactionSummary	= null;
			if ( resultSet.next() )
			{
				reactionSummary = resultSet.getString( "REACTION_SUMMARY" );
			}
			// The first statement is closed before re-preparing so it is not left open when the
			// variable is reassigned.
			preparedStatement.close();
			preparedStatement = null;
			// A post with no summary yet gets keys "1" to "6" at zero and then the given reaction
			// set to 1, e.g. reaction "3" gives {"1":0,"2":0,"3":1,"4":0,"5":0,"6":0}. A reaction
			// id outside that range is added as a further key.
			if( reactionSummary == null )
			{
				JSONObject object	= new JSONObject();
				// every reaction starts at zero
				object.put( "1", 0 );
				object.put( "2", 0 );
				object.put( "3", 0 );
				object.put( "4", 0 );
				object.put( "5", 0 );
				object.put( "6", 0 );
				object.put( reactionId, 1 );
				BaseLogger.log( "3", null, null, "JSON DATA SET FOR NULL : "+object );
				String SQL	= "UPDATE COLLAB_POSTS SET REACTION_SUMMARY=? WHERE POST_ID=?";
				preparedStatement = connection.prepareStatement( SQL );
				BaseLogger.log( "3", null, null, "UPDATE FOR NULL "+preparedStatement );
				preparedStatement.setString( 1, object.toString());
				preparedStatement.setString( 2, postId);
				preparedStatement.executeUpdate();
				connection.commit();
			}
			else
			{
				// Read, increment and write back, e.g. {"2":4} with reaction "2" becomes {"2":5}.
				// getInt throws when the key is missing; that JSONException is caught below,
				// logged, and the stored summary stays unchanged.
				JSONObject object  = new JSONObject( reactionSummary );
				int count	= object.getInt( reactionId );
				count++;
				object.put( reactionId, count );
				BaseLogger.log( "3", null, null, "JSON DATA FOR NOT NULL : "+object );
				String SQL	= "UPDATE COLLAB_POSTS SET REACTION_SUMMARY=? WHERE POST_ID=?";
				preparedStatement = connection.prepareStatement( SQL );
				BaseLogger.log( "3", null, null, "COLLAB_POST UPDATE FOR NOT NULL   "+preparedStatement );
				preparedStatement.setString( 1, object.toString() );
				preparedStatement.setString( 2, postId );
				preparedStatement.executeUpdate();
				connection.commit();
			}
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
			BaseLogger.log("0",null,null,"SQLException in updateReationSummary : " +e.getMessage());
			throw new ITMException(e);
		}
		catch( Exception e )
		{
			BaseLogger.log("0",null,null,"Exception in updateReationSummary :" +e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// All three resources are closed here, and a close failure also becomes
				// ITMException.
				if ( resultSet != null )
				{
					resultSet.close();
				}
				if ( preparedStatement != null )
				{
					preparedStatement.close();
				}
				if ( connection != null )
				{
					connection.close();
				}
			}
			catch (SQLException e) 
			{
				BaseLogger.log("0",null,null,"Exception SocailEntEJb :: updateReationSummary : connection_not_Closed"+e.getMessage());
				e.printStackTrace();
				throw new ITMException(e);
			}
		}
	}
	
	/*
	 * Returns the reaction counts of a post, each with the list of users
	 * who gave that reaction, as JSON
	 */
	@SuppressWarnings( "resource" )
	public String getReactionsData( String postId, UserInfoBean userInfoBean 	)
			throws RemoteException, Exception
			{
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		ConnDriver	connDriver	 = null;
		String sqlQuery	     	= "";
		String returnString= null;

		// Maps each reaction id to the users who gave it, filled from the second query.
		Map<String,JSONArray> tempMap	= new HashMap<String,JSONArray>();

		try 
		{
			connDriver	= new ConnDriver();
			conn		= connDriver.getConnectDB( userInfoBean.getTransDB() );
			sqlQuery	= "SELECT REACTION_SUMMARY FROM COLLAB_POSTS WHERE POST_ID=?";
			st 			= conn.prepareStatement( sqlQuery );
			st.setString( 1, postId );
			rs 			= st.executeQuery();
			String reactionSummury	= null;
			if (rs.next()) 
			{
				reactionSummury	= rs.getString("REACTION_SUMMARY");
			}

			// A null or blank summary skips everything and the method returns null, not "{}".
			if( reactionSummury != null && !"".equals( reactionSummury.trim() ) )
			{
				JSONObject summeryData  = new JSONObject( reactionSummury );
				JSONObject finalObject 	= new JSONObject();
				// First pass copies the counts, e.g. {"1":2,"2":0} becomes
				// {"1":{"count":2},"2":{"count":0}}.
				Iterator<String> keysIter0	= summeryData.keys();
				while (keysIter0.hasNext() ) 
				{
					String key	= keysIter0.next();
					JSONObject jObj = new JSONObject();
					jObj.put( "count", summeryData.getInt( key ) );
					finalObject.put( key, jObj );
				}
				StringBuilder builder = new StringBuilder();
				// Users are joined on trimmed codes, so padded values in either column still
				// match; a reaction row whose user has no USERS row is left out.
				builder.append("SELECT collab_post_reaction.reaction_id, collab_post_reaction.user_id, users.name, collab_post_reaction.chg_date from ")
				.append("collab_post_reaction INNER JOIN users ")
				.append("ON trim(collab_post_reaction.user_id) = trim(users.code) ")
				.append("where post_id = ?");

				sqlQuery	= builder.toString();
				// The first statement and result set are closed before the variables are reused
				// for the second query.
				st.close();
				st = null;
				rs.close();
				rs = null;
				st = conn.prepareStatement( sqlQuery );
				st.setString( 1, postId );
				rs = st.executeQuery();

				while (rs.next()) 
				{
					String rectionId = rs.getString("reaction_id");
					String userId = rs.getString("user_id");
					String userName = rs.getString("name");
					// A null CHG_DATE makes getTime throw, and the whole method then returns "{}".
					long time = rs.getDate("chg_date").getTime(); 
					JSONArray jArray;
					// A list is created the first time a reaction id is seen and stored back after
					// each addition.
					jArray = tempMap.get(rectionId);
					if(jArray == null)
					{
						jArray	= new JSONArray();
					}

					JSONObject userObject = new JSONObject();
					userObject.put("userId", userId);
					userObject.put("userName", userName);
					userObject .put("addTimestamp", time);
					jArray.put(userObject);
					tempMap.put(rectionId, jArray);
				}
				// Only reaction ids present in the summary are walked, so reactions found in the
				// table but missing from the summary are not returned. A summary key with no users
				// gets null from the map, and JSONObject.put with null removes the key, so
				// {"2":{"count":0}} stays without usersList.
				Iterator<String> keysIter1	= finalObject.keys();
				while (keysIter1.hasNext()) 
				{
					String key = keysIter1.next();
					JSONObject object = finalObject.getJSONObject(key);
					JSONArray usersListArray = tempMap.get(key);
					object.put("usersList", usersListArray);
				}

				returnString	= finalObject.toString();
				BaseLogger.log( "3", null, null, "Final Data : "+returnString);
			}
		}
		catch (Exception ex)
		{
			// Any failure yields "{}"; the finally block still closes the resources and ignores
			// its own errors.
			BaseLogger.log("0", null, null, "Exception in :: SocialEntEJB: getReactionsData() "+ex );
			return "{}";
		}
		finally
		{
			try 
			{
				if ( rs != null )
				{
					rs.close();
				}
				if ( st != null )
				{
					st.close();
				}
				if ( conn != null )
				{
					conn.close();
				}
			}
			catch (Exception e) 
			{
			}
		}

		return returnString;
	}
	
	/*
	 * Replaces a user's reaction on a collab doc post, so that each user keeps
	 * a single entry for each collab doc in the table.
	 * */
	public String updateReaction( UserInfoBean userInfoBean, String postId, String newReactionId, String prevReactionId ) 
			throws RemoteException, Exception
			{
		Connection			connection	= null;
		PreparedStatement	preparedStatement	= null;
		ConnDriver			connDriver	= null;
		int returnupdateReaction 		= 0;
		try
		{
			connDriver	= new ConnDriver();
			connection 	= connDriver.getConnectDB(userInfoBean.getTransDB());
			// Replaces the login user's reaction on the post in place, stamping CHG_DATE with the
			// database's SYSDATE, then moves one count between the two ids in the summary.
			String sqlQuery	= "UPDATE COLLAB_POST_REACTION SET REACTION_ID = ?," +
			"CHG_DATE = SYSDATE WHERE POST_ID=? AND " +
			"USER_ID=?";
			preparedStatement	= connection.prepareStatement( sqlQuery );
			preparedStatement.setString( 1, newReactionId.trim() );
			preparedStatement.setString( 2, postId.trim() );
			preparedStatement.setString( 3, userInfoBean.getLoginCode().trim() );
			returnupdateReaction	= preparedStatement.executeUpdate();
			// The row update is committed before the summary is adjusted, and the summary step
			// runs whatever count the update reported.
			connection.commit();
			// updateReactionCount opens its own connection; this one stays open until finally.
			updateReactionCount( userInfoBean, postId, prevReactionId, newReactionId );
			BaseLogger.log( "3", null, null, "In SocialEnt EJB :: updateReaction : NewReactionId"+newReactionId );
		}
		catch( Exception e )
		{
			// Failures are logged and swallowed; the returned text is the update count reached,
			// "0" if the update itself failed.
			BaseLogger.log("0", null, null, "Exception in SocialEntEJB :: updateReaction() : "+e.getMessage() );
		}
		finally
		{
			try
			{
				if ( preparedStatement != null )
				{
					preparedStatement.close();
				}

				if ( connection != null )
				{
					connection.close();
				}
			}
			catch( Exception e )
			{
				System.err.println( "Exception :generateLog :\n" + e.getMessage() );
			}
		}
		// The count of reaction rows changed, as text.
		return	String.valueOf( returnupdateReaction );
			}

	/*
	 * updateReactionCount moves one count in the post's JSON reaction summary from the
	 * previous reaction id (never below zero) to the new reaction id
	 * */
	private String updateReactionCount( UserInfoBean userInfoBean, String postId, String prevReactionId,
			String newReactionId )
			{
		ConnDriver	connDriver		 	= null;
		Connection 	connection			= null;
		PreparedStatement preparedStatement	= null;
		ResultSet resultSet 				= null;
		String summary	 					= null;
		String sqlQuery 					= null;
		try 
		{
			connDriver 	= new ConnDriver();
			connection 	= connDriver.getConnectDB(userInfoBean.getTransDB() );
			// The post id is trimmed here, as the reaction methods trim it when they write rows.
			sqlQuery	= "SELECT REACTION_SUMMARY FROM COLLAB_POSTS WHERE POST_ID = ?";
			preparedStatement	= connection.prepareStatement( sqlQuery );
			preparedStatement.setString( 1, postId.trim() );
			resultSet	= preparedStatement.executeQuery();
			if( resultSet.next() )
			{
				summary	= resultSet.getString( "REACTION_SUMMARY" );
			}  
			preparedStatement.close(); 
			preparedStatement	= null;
			// With no summary stored nothing changes. Example: {"1":3,"2":1} with previous "1" and
			// new "2" becomes {"1":2,"2":2}; a previous count of 0 stays 0 while the new count
			// still rises.
			if( summary != null )
			{
				JSONObject jsonObject	= new JSONObject( summary );
				// A missing key for either id throws JSONException; the catch logs it and the
				// summary is left as stored.
				int oldCount	= jsonObject.getInt( prevReactionId );
				if( oldCount > 0 )
				{
					oldCount--;
				}
				jsonObject.put( prevReactionId, oldCount );
				int newCount = jsonObject.getInt( newReactionId );
				newCount++;
				jsonObject.put( newReactionId, newCount );
				String sqlUpadte = "UPDATE COLLAB_POSTS SET REACTION_SUMMARY=? WHERE POST_ID=?";
				preparedStatement = connection.prepareStatement( sqlUpadte );
				preparedStatement.setString( 1, jsonObject.toString().trim() );
				preparedStatement.setString( 2, postId.trim() );
				preparedStatement.executeUpdate();
				connection.commit();

			}
		}
		catch (Exception e)
		{
			// Errors are logged only; updateReaction does not learn of them.
			BaseLogger.log("0", null, null, "Exception in SocialEntEJB ::updateReactionCount(): "+e.getMessage() );
		}
		finally
		{
			try
			{
				if ( resultSet != null )
				{
					resultSet.close();
				}

				if ( preparedStatement != null )
				{
					preparedStatement.close();
				}

				if ( connection != null )
				{
					connection.close();
				}
			}
			catch( Exception e )
			{
				System.err.println( "Exception :generateLog :\n" + e.getMessage() );
			}
		}
		// Returns the text form of the ResultSet reference; updateReaction does not use the value.
		return resultSet+"";
			}

	/**
	 * Removes the login user's reaction rows on a post and, when exactly one row was deleted,
	 * lowers the given reaction's count in the summary by one, not below zero. Returns the number
	 * of deleted rows as text, e.g. "1". Errors are logged and the count reached so far is
	 * returned.
	 */
	@Override
	public String deleteReaction(UserInfoBean userInfoBean,String postId,String reactionId) throws RemoteException,Exception
	{
		BaseLogger.log("2", null, null,"SocialEntEJB :: deleteReaction()");
		ConnDriver connDriver = null;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		String summary = null;
		int affectedRow=0;
		try 
		{
			connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(userInfoBean.getTransDB());
			// Written as DELETE without FROM, a form Oracle accepts.
			String sqlQuery = "DELETE COLLAB_POST_REACTION WHERE POST_ID = ? AND USER_ID = ?";
			preparedStatement = connection.prepareStatement(sqlQuery);
			preparedStatement.setString(1, postId.trim());
			preparedStatement.setString(2, userInfoBean.getLoginCode().trim());
			affectedRow = preparedStatement.executeUpdate();
			connection.commit();
			BaseLogger.log("3", null, null,"SocialEntEJB ::deleteReaction() : reaction data deleted against postId");
			// A count other than 1, whether 0 or several rows, leaves the summary as it is.
			if(affectedRow == 1)
			{
				sqlQuery = "SELECT REACTION_SUMMARY FROM COLLAB_POSTS WHERE POST_ID = ?";
				BaseLogger.log("3", null, null,"SocialEntEJB :: SELECT REACTION_SUMMARY FROM COLLAB_POSTS ");
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				preparedStatement = connection.prepareStatement(sqlQuery);
				preparedStatement.setString(1, postId.trim());
				resultSet = preparedStatement.executeQuery();
				if(resultSet.next())
				{
					summary = resultSet.getString("REACTION_SUMMARY");
				}
				preparedStatement.close();
				preparedStatement = null;
				if(summary!=null)
				{
					JSONObject jsonObject = new JSONObject(summary);
					// reactionId comes from the caller and has to name the reaction that was
					// removed; the deleted row's own reaction id is not read. E.g. {"4":1} with
					// reaction "4" becomes {"4":0}, and {"4":0} stays {"4":0}.
					int count = jsonObject.getInt(reactionId);
					if(count>0)
					 count = count -1;  
					jsonObject.put(reactionId, count);
					String sqlUpadte = "UPDATE COLLAB_POSTS SET REACTION_SUMMARY=? WHERE POST_ID=?";
					preparedStatement = connection.prepareStatement(sqlUpadte);
					preparedStatement.setString(1, jsonObject.toString().trim());
					preparedStatement.setString(2, postId.trim());
					preparedStatement.executeUpdate();
					connection.commit();
				}
			}
		} 
		catch (Exception e) 
		{
			BaseLogger.log("0", null, null,"Exception in :: SocialEntEJB : deleteReaction()" + e.getMessage());
		} 
		finally 
		{
			try 
			{
				if (resultSet != null) 
				{
					resultSet.close();
				}
				if (preparedStatement != null) 
				{
					preparedStatement.close();
				}
				if (connection != null) 
				{
					connection.close();
				}
			} 
			catch (Exception e) {
				System.err.println("Exception :generateLog :\n"+ e.getMessage());
			}
		}
		return affectedRow + "";
	}
	
	/**
	 * Maps every user code to its name, skipping rows where either is empty after
	 * E12GenericUtility.checkNull. Only SQLException is rethrown, as ITMException; other errors
	 * leave a partial or empty map.
	 */
	@Override
	public Map<String, String> getUserList(UserInfoBean userInfo)throws BaseException, Exception 
	{
		Map<String, String> userhashMap = new HashMap<String, String>();
		ConnDriver connDriver = null;
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		String tranDB = userInfo.getTransDB();
		String userId = "";
		String userName = "";
		String sqlQuery = "SELECT CODE ,NAME FROM USERS";
		try 
		{
			connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(tranDB);
			statement = connection.createStatement();
			resultSet = statement.executeQuery(sqlQuery);
			while (resultSet.next()) 
			{
				userId = E12GenericUtility.checkNull(resultSet.getString("CODE"));
				userName = E12GenericUtility.checkNull(resultSet.getString("NAME"));
				// A later row with the same code replaces the earlier name in the map.
				if(userId.length() >0 && userName.length()>0)
				{
				 userhashMap.put(userId, userName);
				}
			}
		} 
		catch (BaseException b) 
		{
			BaseLogger.log("0", userInfo, null,"BaseException :: SocialEntEjb :: getUserList()"+ b.getMessage());
		}
		catch (SQLException s) 
		{
			BaseLogger.log("0", userInfo, null,"SQLException :: SocialEntEjb :: getUserList()"+ s.getMessage());
			s.printStackTrace();
			throw new ITMException(s);
		}	
		catch (Exception e) 
		{
			BaseLogger.log("0", userInfo, null,"Exception :: SocialEntEjb :: getUserList()"+ e.getMessage());
		} 
		finally 
		{
			// These close calls are not inside a try, so an error while closing propagates from
			// the method.
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}
		return userhashMap;
	}

	/**
	 * Lists groups reached from a user code through COLLAB_ENTITY (the user's entity code, the
	 * department of that entity, the profile, and the item series of the sales person the entity
	 * code names) plus groups it owns or moderates, as a map of group id to description.
	 */
	@Override
	public Map<String, String> getUserGroupList(String empCode,UserInfoBean userInfo) throws BaseException, Exception 
	{
		HashMap<String, String> grouphashMap = new HashMap<String, String>();
		ConnDriver connDriver = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String groupId = "";
		String groupName = "";
		String tranDB = userInfo.getTransDB();
		BaseLogger.log("3", userInfo, null,"Employee Code :::::: "+ empCode);
		String sqlQuery = "";
		StringBuilder stringBuilder = new StringBuilder();
		// Unlike the query in getColabGroupInfo, RESP_FLAG is not tested here, so memberships of
		// any response state count.
		stringBuilder
				.append("SELECT GROUP_ID, GROUP_DESCR FROM COLLAB_GROUPS WHERE GROUP_ID IN (")
				.append(" SELECT GROUP_ID FROM COLLAB_ENTITY WHERE ENTITY_CODE = ( ")
				.append(" SELECT ENTITY_CODE FROM USERS WHERE CODE=? ) ")
				.append(" UNION ")
				.append(" SELECT GROUP_ID FROM COLLAB_ENTITY WHERE ENTITY_CODE = ( ")
				.append(" SELECT DEPT_CODE FROM EMPLOYEE WHERE EMP_CODE = ( ")
				.append(" SELECT ENTITY_CODE FROM USERS WHERE CODE=? ) ) ")
				.append(" UNION ")
				.append(" SELECT GROUP_ID FROM COLLAB_ENTITY WHERE ENTITY_CODE = ( ")
				.append(" SELECT PROFILE_ID FROM USERS WHERE CODE=? ) ")
				.append(" UNION ")
				.append(" SELECT GROUP_ID FROM COLLAB_ENTITY WHERE ENTITY_CODE = ( ")
				.append(" SELECT ITEM_SER FROM SALES_PERS WHERE SALES_PERS = ( ")
				.append(" SELECT ENTITY_CODE FROM USERS WHERE CODE=? ) ) ) ");

		// Appended after the IN list closes, so OWNER and MODERATOR are compared with
		// COLLAB_GROUPS directly.
		stringBuilder.append(" OR OWNER = ?"
				+ " OR MODERATOR = ?");

		// Six placeholders in total, four subqueries and the two ownership tests, all bound to the
		// same value by the loop below.
		sqlQuery = stringBuilder.toString();
		try 
		{
			connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(tranDB);
			statement = connection.prepareStatement(sqlQuery);
			// every placeholder in the query takes the employee code
			for (int paramIndex = 1; paramIndex <= 6; paramIndex++)
			{
				statement.setString(paramIndex, empCode);
			}
			resultSet = statement.executeQuery();
			while (resultSet.next()) 
			{
				groupId = E12GenericUtility.checkNull(resultSet.getString("GROUP_ID"));
				groupName = E12GenericUtility.checkNull(resultSet.getString("GROUP_DESCR"));
				if(groupId.length()>0 && groupName.length()>0)
				{
				grouphashMap.put(groupId, groupName);
				}
			}
		} 
		catch (BaseException b) 
		{
			// Errors from the query are logged and an empty or partial map returned; only failures
			// while closing reach the caller.
			BaseLogger.log("0", userInfo, null,"BaseException :: SocialEntEjb :: getUserGroupList()"+ b.getMessage());
		}
		catch (Exception e) 
		{
			BaseLogger.log("0", userInfo, null,"Exception :: SocialEntEjb :: getUserGroupList()"+ e.getMessage());
		} 
		finally 
		{
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}
		return grouphashMap;
	}
	
	/**
	 * Maps every circle id in CIRCLE to its name, not filtered by user; rows with an empty id or
	 * name are skipped.
	 */
	@Override
	public Map<String, String> getUserCircleList(UserInfoBean userInfo)throws BaseException, Exception 
	{
		HashMap<String, String> circlehashMap = new HashMap<String, String>();
		ConnDriver connDriver = null;
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		String circleId = "";
		String circleName = "";
		String tranDB = userInfo.getTransDB();
		String sqlQuery = "SELECT CIRCLE_ID,CIRCLE_NAME FROM CIRCLE";
		try 
		{
			connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(tranDB);
			statement = connection.createStatement();
			resultSet = statement.executeQuery(sqlQuery);
			while (resultSet.next()) 
			{
				circleId = E12GenericUtility.checkNull(resultSet.getString("CIRCLE_ID"));
				circleName = E12GenericUtility.checkNull(resultSet.getString("CIRCLE_NAME"));
				if(circleId.length()>0 && circleName.length()>0)
				{
				 circlehashMap.put(circleId, circleName);
				}
			}
		} 
		catch (BaseException b) 
		{
			BaseLogger.log("0", userInfo, null,"BaseException :: SocialEntEjb :: getUserCircleList()"+ b.getMessage());
		} 
		catch (Exception e) 
		{
			BaseLogger.log("0", userInfo, null,"Exception :: SocialEntEjb :: getUserCircleList()"+ e.getMessage());
		} 
		finally 
		{
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}
		return circlehashMap;
	}
    

    
	/**
	 * Adds a comment row with an id from TransIDGenerator and a LINE_NO from the COMMENTS_LINE_NO
	 * sequence, commits, and returns it as short-keyed JSON: CI the id, TX the text, TS epoch
	 * milliseconds, PI the parent reference id, OI the user id and ON the user name.
	 */
	@Override
	public String makeComment(String objName, String refSer, String refId, String commentText,
            String userId, String userName , String tranDB) throws java.rmi.RemoteException, Exception {

        Connection conn = null;
        PreparedStatement pst = null;
        ConnDriver connDriver = null;
        String sqlQuery = null;
        JSONObject jobj = new JSONObject();

        try {
            connDriver = new ConnDriver();
            conn = connDriver.getConnectDB(tranDB);
            TransIDGenerator tg = new TransIDGenerator(
                    "<Root></Root>", userId, CommonConstants.DB_NAME);
            // The id is generated on the same connection before the insert, so both use the
            // database named by tranDB.
            String transId = tg.generateTranSeqID("CMMTID", "COMMENT_ID", "seq10",
                    conn);

            sqlQuery = "INSERT INTO COMMENTS(COMMENT_ID,REF_SER,REF_ID,COMM_TEXT,CHG_DATE,CHG_USER,CHG_TERM,LINE_NO) VALUES (?,?,?,?,?,?,?,COMMENTS_LINE_NO.NEXTVAL)";
            pst = conn.prepareStatement(sqlQuery);
            pst.setString(1, transId);
            pst.setString(2, refSer);
            pst.setString(3, refId);
            pst.setString(4, commentText);
            // The same timestamp is stored and returned, so TS matches the stored CHG_DATE to the
            // millisecond the driver keeps.
            Timestamp commentedDateTime = new java.sql.Timestamp(
                    System.currentTimeMillis());
            pst.setTimestamp(5, commentedDateTime);
            pst.setString(6, userId);
            // The user id fills both CHG_USER and CHG_TERM.
            pst.setString(7, userId);
            pst.executeUpdate();
            conn.commit();
            jobj.put("CI", transId);
            jobj.put("TX", commentText);
            jobj.put("TS", commentedDateTime.getTime());
            jobj.put("PI", refId);
            jobj.put("OI", E12GenericUtility.checkNull(userId));
            jobj.put("ON", E12GenericUtility.checkNull(userName));
        } catch (Exception ex) {
            BaseLogger.log("0", null, null,
                    "Exception in SocialEntEJB :: makeComment() : ["
                    + ex + "]");
            jobj.put("EXCEPTION", ex + "");
            throw ex;
        } finally {
        	// Closes in finally are not guarded by a try, so a close failure replaces the result
        	// or the pending exception.
        	if (pst != null) {pst.close();}if (conn != null) {conn.close();}
        }
        return jobj.toString();
    }
	
    /**
     * Returns one page of comments on (refSer, refId), newest first, as {"CMTS":[...]} with CI,
     * TS, TX, PI, OI, ON and RC, the number of direct replies. Top-level calls also get RM, the
     * number of comments beyond the end of this page.
     */
    @Override
    public String getComments(String refSer, String refId, int start, int end, boolean isTopLevel , String tranDB) throws java.rmi.RemoteException, Exception {

        ConnDriver connDriver = null;
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        JSONObject mainObj = new JSONObject();

        try {
        	connDriver = new ConnDriver();
            conn = connDriver.getConnectDB(tranDB);

            if (isTopLevel) {
                int totalCount = getTotalCommentCount(refSer, refId, conn);

                // Counts left after this page: 25 comments with end 10 give RM 15, and end 30
                // gives 0.
                int rem = totalCount <= end ? 0 : totalCount - end;
                mainObj.put("RM", rem);
            }

            // The query has three placeholders, REF_SER for the reply count subquery and then
            // REF_SER and REF_ID of the page, bound in that order below.
            String query = buildCommentsQuery(refSer, refId, start, end);
            pst = conn.prepareStatement(query);
            pst.setString(1, refSer);
            pst.setString(2, refSer);
            pst.setString(3, refId);
            rs = pst.executeQuery();
            JSONArray commentsArray = new JSONArray();

            while (rs.next()) {
                JSONObject comment = new JSONObject();
                // A null CHG_DATE throws here; the catch then adds an error entry and CMTS is not
                // set.
                Timestamp timestamp = rs.getTimestamp("CHG_DATE");
                long ts = timestamp.getTime();

                comment.put("CI", E12GenericUtility.checkNull(rs.getString("COMMENT_ID")));
                comment.put("TS", ts);
                comment.put("TX", E12GenericUtility.checkNull(rs.getString("COMM_TEXT")));
                comment.put("PI", E12GenericUtility.checkNull(rs.getString("REF_ID")));
                // OI and ON come from EMPLOYEE through the join on CHG_USER, so a comment whose
                // user is not an employee is not listed.
                comment.put("OI", E12GenericUtility.checkNull(rs.getString("CODE")));
                comment.put("ON", E12GenericUtility.checkNull(rs.getString("NAME")));
                comment.put("RC", rs.getInt("REPLIES_COUNT"));

                commentsArray.put(comment);
            }

            mainObj.put("CMTS", commentsArray);
        } catch (Exception ex) {
            System.err.println("Exception in SocialEntEJB :: getTopLevelNComment() : " + ex);
            // Errors come back inside the JSON under "error" rather than as an exception.
            mainObj.put("error", ex.getMessage());
        } finally {
        	try {if (rs != null) {rs.close();}if (pst != null) {pst.close();}if (conn != null) {conn.close();}} catch (Exception ex) {System.err.println("Exception in SocialEntEJB :: getTopLevelNComment() : finally [" + ex + "]");}
        }

        return mainObj.toString();
    }

	/**
	 * Returns a page of posts as XML, either of one group or, when menuName is MyStream, of every
	 * group whose COLLAB_ENTITY rows name userId, with the reference description of each post's
	 * linked document. The query text comes from buildCollabPostQuery for the configured database.
	 */
	@Override
	public String getCollabGroupPostInRange(String userId, String groupId, int fromNum, int range,String tranDB, String menuName,UserInfoBean userInfo) throws RemoteException, Exception 
	{
		StringBuilder rb = null;
		ConnDriver connDriver = null;
		Connection conn = null;
		PreparedStatement st = null;
		PreparedStatement st1 = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		String query = "";
		boolean isModOwner = false;
		boolean isPostMaker = false;
		try 
		{
			// The query is built before any connection is opened, since paging numbers go into its
			// text.
			query = buildCollabPostQuery(groupId, fromNum, range, menuName, userId);
			// isApprover uses its own connection to the transaction database in userInfo, while
			// the posts are read through tranDB.
			isModOwner = isApprover(groupId, userId, userInfo);
			connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(tranDB);
			st = conn.prepareStatement(query);
			// Every query variant has one placeholder: the user id for MyStream, otherwise the
			// group id.
			st.setString(1, "MyStream".equalsIgnoreCase(menuName) ? userId : groupId);
			rs = st.executeQuery();
			// Prepared once and run again for each post with a new REF_ID.
			String sqlQuery = "SELECT DOC_ID, REF_DESCR FROM DOC_TRANSACTION_LINK WHERE REF_ID = ?";
			st1 = conn.prepareStatement(sqlQuery);
			rb = new StringBuilder("<?xml version=\"1.0\" encoding=\""+ CommonConstants.ENCODING + "\" ?>");
			rb.append("<Root>");
			while (rs.next()) 
			{
				String postId = rs.getString("POST_ID");
				String postDescr = rs.getString("POST_DESCR");
				boolean approved = "A".equalsIgnoreCase(rs.getString("IS_APPROVED")) ? true: false;
				String userCode = rs.getString("CHG_USER");
				String date = rs.getString("CHG_DATE");
				int noOfAttachments = rs.getInt("NO_ATTACHMENTS");
				String userName = rs.getString("NAME");
				String isDeleted = checkNull(rs.getString("IS_DELETED"));
				E12GenericUtility utility = new E12GenericUtility();
				// CHG_DATE is reformatted from the database format to the application format, as
				// in getColabGroupPosts.
				date = utility.getValidDateTimeString(date,utility.getDBDateTimeFormat(),utility.getApplDateTimeFormat());
				// Exact, case-sensitive match after checkNull on both sides, unlike the
				// case-insensitive test in getColabGroupPosts.
				isPostMaker = E12GenericUtility.checkNull(userId).equals(E12GenericUtility.checkNull(userCode)) ? true: false;
				boolean canDeletePost = false;

				if (isModOwner || isPostMaker) 
				{
					canDeletePost = true;
				}
				if (isModOwner || isPostMaker) 
				{
					approved = true;
				} 
				else
				{
					approved = true;
				}
				String refDescr = "";
				rb.append("<POST id=\"" + postId + "\">");
				// Linked documents are keyed as postId~groupId, e.g. post P10 in group G1 looks up
				// "P10~G1"; when several rows match, the last one read wins.
				String REF_ID = postId + "~" + groupId;
				st1.setString(1, REF_ID);
				rs1 = st1.executeQuery();
				while (rs1.next()) 
				{
					refDescr = rs1.getString("REF_DESCR");
				}
				refDescr = checkNull(refDescr);

				if (isModOwner || isPostMaker || approved) 
				{
					rb.append("<POST_BY><![CDATA[" + userCode+ "]]></POST_BY>");
					rb.append("<POST_DESCR><![CDATA[" + postDescr+ "]]></POST_DESCR>");
					rb.append("<POST_DATE><![CDATA[" + date + "]]></POST_DATE>");
					rb.append("<REF_DESCR><![CDATA[" + refDescr+ "]]></REF_DESCR>");
					// ATTACHMENTS is written empty; attachment details are not loaded on this
					// path.
					rb.append("<ATTACHMENTS></ATTACHMENTS>");
					rb.append("<POST_USER><![CDATA[" + userName+ "]]></POST_USER>");
					rb.append("<NO_ATTACHMENTS><![CDATA[" + noOfAttachments+ "]]></NO_ATTACHMENTS>");
					rb.append("<POST_DELETE_ALLOW><![CDATA[" + canDeletePost+ "]]></POST_DELETE_ALLOW>");
					rb.append("<IS_DELETED><![CDATA[" + isDeleted + "]]></IS_DELETED>");
				}
				rb.append("</POST>");

			} // end of while
			rb.append("</Root>");

		} catch (Exception ex) 
		{
			// The exception is printed and rethrown unchanged; resources are still closed in
			// finally.
			System.err.println("Exception in SocialEntEJB :: getCollabGroupPostInRange() : "+ ex);
			throw ex;
		} finally 
		{
			try 
			{
				if (rs != null) {
					rs.close();
				}
				if (rs1 != null) {
					rs1.close();
				}
				if (st != null) {
					st.close();
				}
				if (st1 != null) {
					st1.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		BaseLogger.log("2", userInfo, null,(" rb.toString() : "+ rb.toString()));
		return rb.toString();
	}

	/**
	 * Builds the paging query for getCollabGroupPostInRange in three dialects chosen by
	 * CommonConstants.DB_NAME: MySQL LIMIT, DB2 ROW_NUMBER, and ROWNUM for any other value. The
	 * paging numbers go into the text as integers, and the single filter value stays a
	 * placeholder.
	 */
	private String buildCollabPostQuery(String groupId, int fromNum, int range, String menuName, String userId) {
		StringBuilder queryBuilder = new StringBuilder();
		if ("MyStream".equalsIgnoreCase(menuName)) {
			// MySQL takes LIMIT offset,count, so fromNum is a zero-based offset here: fromNum 0
			// and range 10 return rows 1 to 10.
			if ("mysql".equals(CommonConstants.DB_NAME)) {
				queryBuilder.append(
						"SELECT CP.POST_ID,CP.POST_DESCR,CP.IS_APPROVED,CP.CHG_USER,CP.CHG_DATE,CP.NO_ATTACHMENTS,U.NAME , CP.IS_DELETED ")
						.append("FROM COLLAB_POSTS CP INNER JOIN USERS U ON CP.CHG_USER=U.CODE ")
						.append("WHERE CP.group_id__collab in(select group_id from collab_entity where entity_code=?) ")
						.append("ORDER BY CP.CHG_DATE DESC LIMIT ").append(fromNum).append(",").append(range);
			} else if ("DB2".equalsIgnoreCase(CommonConstants.DB_NAME)) {
				BaseLogger.log("3", null, null, "inside the DB2");
				int to;
				// Inclusive upper bound for the row-number dialects: fromNum 11 and range 10 give
				// rows 11 to 20, and for fromNum 0 or 1 the page is rows 1 to range.
				if (fromNum > 1)
					to = (fromNum + range) - 1;
				else
					to = range;
				// ROW_NUMBER is computed over CHG_DATE descending in the outer select, so
				// numbering follows the newest post first.
				queryBuilder.append("SELECT CPR.* FROM (SELECT ROW_NUMBER() OVER(ORDER BY C_POST.CHG_DATE DESC) AS rownumber ,C_POST.* FROM ")
						.append("(SELECT CP.POST_ID,CP.POST_DESCR,CP.IS_APPROVED,CP.CHG_USER,CP.CHG_DATE,CP.NO_ATTACHMENTS,U.NAME , CP.IS_DELETED "+" FROM COLLAB_POSTS CP ")
						.append("INNER JOIN USERS U ON CP.CHG_USER=U.CODE WHERE CP.GROUP_ID__COLLAB in(select group_id from collab_entity where entity_code=?)")
						.append(" ORDER BY CP.CHG_DATE DESC ) C_POST ) CPR WHERE rownumber BETWEEN  ").append(fromNum)
						.append(" AND ").append(to);
				BaseLogger.log("3", null, null, "inside the DB2" + queryBuilder);
			} else {
				int to;
				if (fromNum > 1) {
					to = (fromNum + range) - 1;
				} else {
					to = range;
				}
				// ROWNUM is applied to the already ordered inner select, so RN follows CHG_DATE
				// descending; filtering on RN happens in the outer query because ROWNUM cannot be
				// tested against a lower bound directly.
				queryBuilder.append("SELECT * FROM (").append("SELECT ROWNUM RN,\"_POSTS\".* FROM(")
						.append("SELECT CP.POST_ID,CP.POST_DESCR,CP.IS_APPROVED,CP.CHG_USER,CP.CHG_DATE,CP.NO_ATTACHMENTS,U.NAME , CP.IS_DELETED ")
						.append("FROM COLLAB_POSTS CP INNER JOIN USERS U ON CP.CHG_USER=U.CODE ")
						.append("WHERE CP.group_id__collab in(select group_id from collab_entity where entity_code=?) ")
						.append("ORDER BY CP.CHG_DATE DESC ").append(") \"_POSTS\"")
						.append(") WHERE RN BETWEEN ").append(fromNum).append(" AND ").append(to);
			}
		} else {
			// The single-group variants filter on GROUP_ID__COLLAB instead of the membership
			// subquery; paging is the same as above.
			if ("mysql".equals(CommonConstants.DB_NAME)) {
				queryBuilder.append(
						"SELECT CP.POST_ID,CP.POST_DESCR,CP.IS_APPROVED,CP.CHG_USER,CP.CHG_DATE,CP.NO_ATTACHMENTS,U.NAME , CP.IS_DELETED ")
						.append("FROM COLLAB_POSTS CP INNER JOIN USERS U ON CP.CHG_USER=U.CODE ")
						.append("WHERE CP.GROUP_ID__COLLAB=? ")
						.append("ORDER BY CP.CHG_DATE DESC LIMIT ").append(fromNum).append(",").append(range);
			} else if ("DB2".equalsIgnoreCase(CommonConstants.DB_NAME)) {
				BaseLogger.log("3", null, null, "inside the DB2 ***");
				int to;
				if (fromNum > 1)
					to = (fromNum + range) - 1;
				else
					to = range;
				queryBuilder.append("SELECT CPR.* FROM (SELECT ROW_NUMBER() OVER(ORDER BY C_POST.CHG_DATE DESC) AS rownumber ,C_POST.* FROM ")
						.append("(SELECT CP.POST_ID,CP.POST_DESCR,CP.IS_APPROVED,CP.CHG_USER,CP.CHG_DATE,CP.NO_ATTACHMENTS,U.NAME , CP.IS_DELETED FROM COLLAB_POSTS CP ")
						.append("INNER JOIN USERS U ON CP.CHG_USER=U.CODE WHERE CP.GROUP_ID__COLLAB=? ")
						.append(" ORDER BY CP.CHG_DATE DESC ) C_POST ) CPR WHERE rownumber BETWEEN  ").append(fromNum)
						.append(" AND ").append(to);
				BaseLogger.log("3", null, null, "inside the DB2 ***" + queryBuilder);
			} else {
				int to;
				if (fromNum > 1) {
					to = (fromNum + range) - 1;
				} else {
					to = range;
				}
				queryBuilder.append("SELECT * FROM (").append("SELECT ROWNUM RN,\"_POSTS\".* FROM(")
						.append("SELECT CP.POST_ID,CP.POST_DESCR,CP.IS_APPROVED,CP.CHG_USER,CP.CHG_DATE,CP.NO_ATTACHMENTS,U.NAME, CP.IS_DELETED ")
						.append("FROM COLLAB_POSTS CP INNER JOIN USERS U ON CP.CHG_USER=U.CODE ")
						.append("WHERE CP.GROUP_ID__COLLAB=? ")
						.append("ORDER BY CP.CHG_DATE DESC ").append(") \"_POSTS\"")
						.append(") WHERE RN BETWEEN ").append(fromNum).append(" AND ").append(to);
			}
		}
		return queryBuilder.toString();
	}
	/**
	 * Counts comments filed directly under (refSer, refId); replies stored under a comment's id
	 * are not included. It uses the caller's connection and leaves it open, closing only its own
	 * statement.
	 */
	private int getTotalCommentCount(String refSer, String refId, Connection conn) throws SQLException, Exception {
		int count = 0;
		String query = "SELECT COUNT(1) FROM COMMENTS WHERE REF_SER=? AND REF_ID=?";
		PreparedStatement st = conn.prepareStatement(query);
		st.setString(1, refSer);
		st.setString(2, refId);
		ResultSet rs = st.executeQuery();
		if (rs.next()) {
			count = rs.getInt(1);
		}
		rs.close();
		st.close();
		return count;
	}
	/**
	 * Builds the comment page query; the reply count subquery matches replies whose REF_ID equals
	 * the comment id after trimming both.
	 */
	private String buildCommentsQuery(String refSer, String refId, int start, int end) {
		StringBuilder sb = new StringBuilder();
		if ("mysql".equals(CommonConstants.DB_NAME)) {
			// MySQL LIMIT takes offset and count: start 10 and end 20 give offset 10 and 10 rows,
			// rows 11 to 20; the ROWNUM form selects RN 10 to 20. For start 0 and end 10 both
			// forms give the first 10 rows.
			int l1 = start;
			int l2 = end - start;
			sb.append(
					"SELECT C.COMMENT_ID,C.COMM_TEXT,C.CHG_DATE,C.REF_ID,EMP.EMP_CODE as CODE,EMP.EMP_FNAME ||' '||  EMP.EMP_LNAME as NAME,")
					.append("(SELECT COUNT(1) FROM COMMENTS WHERE REF_SER=? AND TRIM(REF_ID)=TRIM(C.COMMENT_ID)) AS \"REPLIES_COUNT\" FROM ")
					.append("COMMENTS C INNER JOIN EMPLOYEE EMP ON C.CHG_USER = EMP.EMP_CODE WHERE ")
					.append("C.REF_SER=? AND C.REF_ID=? ORDER BY C.CHG_DATE DESC ")
					.append("LIMIT " + l1 + "," + l2);
		} else {
			// ROWNUM is numbered over the ordered inner select, and the outer WHERE picks the
			// inclusive range.
			sb.append("SELECT * FROM (").append("SELECT ROWNUM RN,\"COMMENTS\".* FROM (").append(
					"SELECT C.COMMENT_ID,C.COMM_TEXT,C.CHG_DATE,C.REF_ID,EMP.EMP_CODE as CODE,EMP.EMP_FNAME ||' '||  EMP.EMP_LNAME as NAME,")
					.append("(SELECT COUNT(1) FROM COMMENTS WHERE REF_SER=?"
							+ " AND TRIM(REF_ID)=TRIM(C.COMMENT_ID)) as \"REPLIES_COUNT\" FROM ")
					.append("COMMENTS C INNER JOIN EMPLOYEE EMP ON C.CHG_USER = EMP.EMP_CODE WHERE ")
					.append("C.REF_SER=? AND C.REF_ID=? ORDER BY C.CHG_DATE DESC ")
					.append(") \"COMMENTS\" ").append(") WHERE RN BETWEEN ").append(start).append(" AND ").append(end);
		}
		return sb.toString();
	}
	/**
	 * Parses the circle XML (circle_name, circle_descr, doc_id, circle_type, accept_opt,
	 * add_entities), takes a new id from getSequenceCircleID, creates the circle through the
	 * overload below and returns Root XML with the id, name and image document id. Errors are
	 * logged and the empty string returned.
	 */
	@Override
	public String createCircle(String objName, String userId, String tranDB, String circleDetails, String owner,
							   String chgUser, String chgTerm, String xtraParams, UserInfoBean userInfo) throws RemoteException, Exception {
		String circleData = "", circleId = "";
		String circleName = "", circleDescr = "", circleImage = "", circleType = "";
		String acceptance="";
		try {
			circleId = E12GenericUtility.checkNull(this.getSequenceCircleID(userInfo));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Rejecting DOCTYPE declarations stops the parser from loading external entities named
			// in the input.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(circleDetails.getBytes()));
			NodeList nList = doc.getElementsByTagName("circle_name");
			// All five elements must be present, since item(0) is used directly; circle_name and
			// circle_type must also have text, while circle_descr, doc_id and accept_opt may be
			// empty and then stay "".
			circleName = E12GenericUtility.checkNull(nList.item(0).getFirstChild().getNodeValue());

			nList = doc.getElementsByTagName("circle_descr");
			if (nList.item(0).getFirstChild() != null)
				circleDescr = E12GenericUtility.checkNull(nList.item(0).getFirstChild().getNodeValue());

			nList = doc.getElementsByTagName("doc_id");
			if (nList.item(0).getFirstChild() != null)
				circleImage = E12GenericUtility.checkNull(nList.item(0).getFirstChild().getNodeValue());

			nList = doc.getElementsByTagName("circle_type");
			circleType = E12GenericUtility.checkNull(nList.item(0).getFirstChild().getNodeValue());

			nList = doc.getElementsByTagName("accept_opt");
			if (nList.item(0).getFirstChild() != null)
				acceptance = E12GenericUtility.checkNull(nList.item(0).getFirstChild().getNodeValue());

			NodeList addColumnNodeList = doc.getElementsByTagName("add_entities");
			// Each add_entities child holds "code~type", the form the overload splits.
			ArrayList<String> entityList = getEntityList(addColumnNodeList);
			createCircle(circleId, circleName, circleDescr, circleImage, circleType, entityList, owner, chgUser,
					chgTerm, xtraParams,acceptance, userInfo);
			// Built even when the overload only logged a failure, since that method does not throw
			// for database errors.
			circleData = "<Root>" + "<CircleId><![CDATA[" + circleId + "]]></CircleId>"
					+ "<CircleName><![CDATA[" + circleName + "]]></CircleName>" + "<doc_id><![CDATA[" + circleImage
					+ "]]></doc_id>" + "</Root>";
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception  SocialEntEJB.createCircle() :::: " + e);
			e.printStackTrace();
		}
		return circleData;
	}
	/**
	 * Inserts the CIRCLE row and commits, then, when a row was inserted and entityList is not
	 * null, adds each "code~type" entry as a member if acceptance is Y or Yes in any case. For a
	 * circle of type C the new circle is also recorded as a C member under the CIRCLE_ID equal to
	 * chgUser.
	 */
	public void createCircle(String circleId, String circleName, String circleDescr, String circleImage,
			String circleType, ArrayList<String> entityList, String owner, String chgUser, String chgTerm,
			String xtraParams,String accptance, UserInfoBean userInfo) throws RemoteException, Exception {
		BaseLogger.log("2", userInfo, null,"#### Accptance["+accptance+"]");
		String query = "";
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			Timestamp currTime = new Timestamp(System.currentTimeMillis());
			connection = getConnObject(userInfo);
			// Creating Circle at INITIAL LEVEL
			if (circleId.length() > 0) {
				query = "INSERT INTO CIRCLE (CIRCLE_ID, CIRCLE_NAME, DESCR, DOC_ID, OWNER, ENTITY_TYPE, CHG_DATE, CHG_USER, CHG_TERM,ACCEPT_OPT )"
						+ "  VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				preparedStatement = connection.prepareStatement(query);
				preparedStatement.setString(1, circleId);
				preparedStatement.setString(2, circleName);
				preparedStatement.setString(3, circleDescr);
				preparedStatement.setString(4, circleImage);
				preparedStatement.setString(5, owner);
				preparedStatement.setString(6, circleType);
				preparedStatement.setTimestamp(7, currTime);
				preparedStatement.setString(8, chgUser);
				preparedStatement.setString(9, chgTerm);
				preparedStatement.setString(10, accptance);
				int noOfRows = preparedStatement.executeUpdate();
				preparedStatement.close();
				preparedStatement = null;
				connection.commit();
				BaseLogger.log("3", userInfo, null, "In SocialEnt EJB :: createCircle: noOfRows inserted " + noOfRows);
				if (noOfRows > 0) {
					// ADD LINES
					if (entityList != null) {
						for (String entity : entityList) {
							String[] entityIdType = entity.split("~");
							// Entries without "~" are skipped; the order is code then type, e.g.
							// "E042~E" adds code E042 with type E. A null acceptance throws here
							// and the error is logged.
							if (entityIdType.length > 1 && (accptance.equalsIgnoreCase("Y") || accptance.equalsIgnoreCase("Yes"))) {
								// Each member insert opens and commits on its own connection, so
								// members added before a failure stay.
								addCircleEntity(circleId, entityIdType[1], entityIdType[0], chgUser, chgTerm, xtraParams, userInfo);
							}
						}

						if (circleType.equalsIgnoreCase("C")) {
							addCircleEntity(chgUser, circleType, circleId, chgUser, chgTerm, xtraParams, userInfo);
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged only, so the parsing caller still builds its success XML.
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: createCircle() : " + e.getMessage());
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				System.err.println("Exception in SocialEntEJB :: createCircle(): generateLog :\n" + e.getMessage());
			}
		}

	}

	/**
	 * Reads the next value of CIRCLE_LINE_SEQ through DUAL and returns it as text, or "" on any
	 * error.
	 */
	public String getSequenceCircleID(UserInfoBean userInfo) throws RemoteException, Exception {
		String circleId = "";
		PreparedStatement preparedStatement = null;
		ResultSet mResultSet = null;
		Connection connection = null;
		try {
			BaseLogger.log("3", userInfo, null, "SocialEntEJB : getSequenceCircleID");
			connection = getConnObject(userInfo);
			String nextCircleIDQuery = "SELECT CIRCLE_LINE_SEQ.NEXTVAL FROM DUAL";
			preparedStatement = connection.prepareStatement(nextCircleIDQuery);
			mResultSet = preparedStatement.executeQuery();
			if (mResultSet.next()) {
				circleId = mResultSet.getString(1);
			}
			preparedStatement.close();
			preparedStatement = null;
			connection.commit();
			BaseLogger.log("3", userInfo, null, "Fetched data for getSequenceCircleID sequence sucessfully...");
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: getSequenceCircleID() : " + e.getMessage());
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
				if (mResultSet != null) {
					mResultSet.close();
				}
			} catch (Exception e) {
				System.err.println("Exception in SocialEntEJB :: getSequenceCircleID(): generateLog :\n" + e.getMessage());
			}
		}
		return circleId;
	}
	/**
	 * Adds one member row to CIRCLE_ENTITY with RESP_FLAG A and the current time, and commits;
	 * failures are logged and not rethrown.
	 */
	@Override
	public void addCircleEntity(String circleId, String entityType, String entityCode, String chgUser, String chgTerm,
                                String xtraParam, UserInfoBean userInfo) throws RemoteException, Exception {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			connection = getConnObject(userInfo);
			Timestamp currTime = new Timestamp(System.currentTimeMillis());
			BaseLogger.log("3", userInfo, null, "circleId :: " +circleId+
					"\nentityCode :: "+ entityCode+"\nentityType :: "+ entityType);
			String retString = "";
			retString += circleId + ":" + entityCode;
			String query = "INSERT INTO CIRCLE_ENTITY (CIRCLE_ID, ENTITY_TYPE, ENTITY_CODE, CHG_DATE, CHG_USER, CHG_TERM, RESP_FLAG)"
					+ "  VALUES (?, ?, ?, ?, ?, ?, ?)";
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setString(1, circleId);
			preparedStatement.setString(2, entityType);
			preparedStatement.setString(3, entityCode);
			preparedStatement.setTimestamp(4, currTime);
			preparedStatement.setString(5, chgUser);
			preparedStatement.setString(6, chgTerm);
			preparedStatement.setString(7, "A");
			int noOfRows = preparedStatement.executeUpdate();
			preparedStatement.close();
			preparedStatement = null;
			connection.commit();
			BaseLogger.log("3", userInfo, null, "In SocialEnt EJB :: addCircleEntity: noOfRows inserted " + noOfRows);

		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: addCircleEntity() : " + e.getMessage());
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				System.err.println("Exception in SocialEntEJB :: addCircleEntity(): generateLog :\n" + e.getMessage());
			}
		}
	}

	/**
	 * Deletes the circle only when userId is its owner, commits, then deletes all of its members
	 * by calling deleteCircleEntity with a null entity code. Errors are logged and not thrown.
	 */
	@Override
	public void deleteCircle(String circleId, String userId, UserInfoBean userInfo) throws RemoteException, Exception {
		String sqlQuery = "";
		PreparedStatement preparedStatement = null;
		Connection connection = null;
		try {
			connection = getConnObject(userInfo);
			sqlQuery = "DELETE FROM CIRCLE WHERE CIRCLE_ID=? AND OWNER=?";
			preparedStatement = connection.prepareStatement(sqlQuery);
			preparedStatement.setString(1, circleId);
			preparedStatement.setString(2, userId);
			int noOfRows = preparedStatement.executeUpdate();
			preparedStatement.close();
			preparedStatement = null;
			connection.commit();
			deleteCircleEntity(circleId,null, userInfo);

			BaseLogger.log("3", userInfo, null, "In SocialEnt EJB :: deleteCircle: noOfRows deleted " + noOfRows);
		} catch (Exception ex) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: deleteCircle() : " + ex.getMessage());
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (Exception ignoreEx) {
				System.err.println("Exception in SocialEntEJB :: deleteCircle(): generateLog :\n" + ignoreEx.getMessage());
			}
		}
	}

	/**
	 * Removes one member when entityCode is non-empty after checkNull, or every member of the
	 * circle otherwise. The same test decides both the SQL text and whether a second parameter is
	 * bound, so the two must stay in step.
	 */
	@Override
	public void deleteCircleEntity(String circleId, String entityCode, UserInfoBean userInfo) throws RemoteException,
			Exception {

		String sqlQuery = "";
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			connection = getConnObject(userInfo);
			if (E12GenericUtility.checkNull(entityCode).length() > 0) {
				sqlQuery = "DELETE FROM CIRCLE_ENTITY WHERE CIRCLE_ID=? AND ENTITY_CODE=?";
			} else {
				sqlQuery = "DELETE FROM CIRCLE_ENTITY WHERE CIRCLE_ID=?";
			}
			preparedStatement = connection.prepareStatement(sqlQuery);
			preparedStatement.setString(1, circleId);
			if (E12GenericUtility.checkNull(entityCode).length() > 0) {
				preparedStatement.setString(2, entityCode);
			}
			int noOfRows = preparedStatement.executeUpdate();
			preparedStatement.close();
			preparedStatement = null;
			connection.commit();
			BaseLogger.log("3", userInfo, null, "In SocialEnt EJB :: deleteCircleEntity: noOfRows deleted " + noOfRows);
		} catch (Exception ex) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: deleteCircleEntity() : " + ex.getMessage());
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (Exception ignoreEx) {
				System.err.println("Exception in SocialEntEJB :: deleteCircleEntity(): generateLog :\n" + ignoreEx.getMessage());
			}
		}
	}

	/**
	 * Connection to the caller's transaction database; the caller owns it and must close it.
	 */
	public Connection getConnObject(UserInfoBean userInfo) throws Exception {
		ConnDriver connDriver = new ConnDriver();
		return connDriver.getConnectDB(userInfo.getTransDB());
	}

	/**
	 * Applies circle XML: every child of circle_columns becomes "NAME = ?" in an UPDATE of CIRCLE
	 * keyed by circle_id, together with change date, user and terminal. When a row changed,
	 * add_entities are inserted (only if acceptOpt is Yes) and delete_entities removed. Errors are
	 * logged, not thrown.
	 */
	@Override
	public void updateCircle(String updateXml, String chgUser, String chgTerm, String xtraParams, String acceptOpt,
			UserInfoBean userInfo) throws RemoteException, Exception {

		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			Timestamp currTime = new Timestamp(System.currentTimeMillis());
			connection = getConnObject(userInfo);

			InputStream is = new ByteArrayInputStream(updateXml.getBytes());
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations to prevent external entity expansion
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document doc = documentBuilder.parse(is);
			NodeList circleNode = doc.getElementsByTagName("circle_id");
			// The first circle_id element must exist and have text.
			String circleId = circleNode.item(0).getFirstChild().getNodeValue();
			NodeList columnNodeList = doc.getElementsByTagName("circle_columns");
			StringBuilder updateSql = new StringBuilder("UPDATE CIRCLE SET ");
			List<String> columnValues = new ArrayList<String>();
			// Element names become column names, so toColumnName rejects anything but letters,
			// digits, _, $ and # after a leading letter; values are bound. E.g.
			// <circle_name>Team</circle_name> adds "circle_name = ?" with value "Team".
			for (int ctr = 0; ctr < columnNodeList.getLength(); ctr++) {
				Node currChild = columnNodeList.item(ctr);
				NodeList nextColumnNodeList = currChild.getChildNodes();
				for (int ctrNext = 0; ctrNext < nextColumnNodeList.getLength(); ctrNext++) {
					Node nextChild = nextColumnNodeList.item(ctrNext);
					// An element with no content binds "".
					String nodeVal = nextChild.getFirstChild() != null ? nextChild.getFirstChild().getNodeValue() : "";

					// column values are bound as parameters
					updateSql.append(toColumnName(nextChild.getNodeName()) + " = ?, ");
					columnValues.add(nodeVal);
				}
			}
			updateSql.append(" CHG_DATE=?, CHG_USER=?, CHG_TERM=? WHERE CIRCLE_ID = ? ");

			preparedStatement = connection.prepareStatement(updateSql.toString());
			int paramIdx = 1;
			// Bind order mirrors the SQL: column values in document order, then CHG_DATE,
			// CHG_USER, CHG_TERM and the circle id.
			for (String columnValue : columnValues) {
				preparedStatement.setString(paramIdx++, columnValue);
			}
			preparedStatement.setTimestamp(paramIdx++, currTime);
			preparedStatement.setString(paramIdx++, chgUser);
			preparedStatement.setString(paramIdx++, chgTerm);
			preparedStatement.setString(paramIdx, circleId);
			int noOfRows = preparedStatement.executeUpdate();
			preparedStatement.close();
			preparedStatement = null;
			connection.commit();
			BaseLogger.log("3", userInfo, null, "####### noOfRows ###### " + noOfRows);
			if (noOfRows > 0) {
				NodeList addColumnNodeList = doc.getElementsByTagName("add_entities");
				ArrayList<String> addColumnList = getEntityList(addColumnNodeList);
				BaseLogger.log("3", userInfo, null, "Entity to add in circle : " + addColumnList);

				NodeList deleteColumnNodeList = doc.getElementsByTagName("delete_entities");
				ArrayList<String> deleteColumnList = getEntityList(deleteColumnNodeList);
				BaseLogger.log("3", userInfo, null, "Entity to delete in circle : " + deleteColumnList);

				Iterator<String> iterator = addColumnList.iterator();
				while (iterator.hasNext()) {
					String entity = iterator.next();
					final String[] entityIdType = entity.split("~");
					// Here only "Yes" in any case passes, while the create path also takes "Y".
					if (entityIdType.length > 1 && acceptOpt.equalsIgnoreCase("Yes")) {
						addCircleEntity(circleId, entityIdType[1], entityIdType[0], chgUser, chgTerm, xtraParams,
								userInfo);
					}
				}
				for (String entity : deleteColumnList) {
					final String[] entityIdType = entity.split("~");
					// Deletion uses the code part before "~"; an entry without "~" is ignored.
					if (entityIdType.length > 1) {
						deleteCircleEntity(circleId, entityIdType[0], userInfo);
					}
				}
			}
		} catch (Exception ex) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: updateCircle() : " + ex);
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (Exception ignoreEx) {
				System.err.println("Exception in SocialEntEJB :: updateCircle(): generateLog :\n" + ignoreEx.getMessage());
			}
		}
	}

	/**
	 * Accepts a name only if it starts with a letter and continues with letters, digits, _, $ or
	 * #; e.g. "DESCR" passes and "DESCR=1" throws. The exception stops updateCircle before the
	 * statement is prepared.
	 */
	private static String toColumnName(String name) throws Exception {
		if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_$#]*")) {
			throw new Exception("Invalid column name [" + name + "]");
		}
		return name;
	}

	/**
	 * Collects the text of every child of each given node, e.g. two add_entities blocks with three
	 * children in all give three strings. Each child must have a first child, so whitespace text
	 * between elements or an empty child element makes getFirstChild return null and the call
	 * throw.
	 */
	public ArrayList<String> getEntityList(NodeList nodeList) {
		ArrayList<String> entityList = new ArrayList<String>();
		for (int ctr = 0; ctr < nodeList.getLength(); ctr++) {
			Node currChild = nodeList.item(ctr);
			NodeList nextColumnNodeList = currChild.getChildNodes();
			for (int ctrNext = 0; ctrNext < nextColumnNodeList.getLength(); ctrNext++) {
				Node nextChild = nextColumnNodeList.item(ctrNext);
				entityList.add(nextChild.getFirstChild().getNodeValue());
			}
		}
		return entityList;
	}

	/**
	 * Returns the circle's fields plus its members under ENTITIY as JSON for the given id and
	 * entity type. When nothing matches and the type is D, a circle is created using the id as
	 * name, description and image id, owned by userId with acceptance Y, while the JSON returned
	 * for this call stays {}.
	 */
	@Override
	public String getCircle(String circleId, String entityType, String userId, String xtraParam, UserInfoBean userInfo)
			throws RemoteException, Exception {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		JSONObject circleJson = new JSONObject();
		try {
			connection = getConnObject(userInfo);
			String sqlQuery = "SELECT * FROM CIRCLE WHERE CIRCLE_ID=? AND ENTITY_TYPE=?";
			preparedStatement = connection.prepareStatement(sqlQuery);
			preparedStatement.setString(1, circleId);
			preparedStatement.setString(2, entityType);
			resultSet = preparedStatement.executeQuery();
			boolean hasValue = false;
			if (resultSet.next()) {
				hasValue = true;
				circleJson.put("CIRCLE_NAME", checkNull(resultSet.getString("CIRCLE_NAME")));
				circleJson.put("DESCR", checkNull(resultSet.getString("DESCR")));
				circleJson.put("OWNER", checkNull(resultSet.getString("OWNER")));
				circleJson.put("CIRCLE_IMAGE", checkNull(resultSet.getString("DOC_ID")));
				circleJson.put("ACCEPTANCE", checkNull(resultSet.getString("ACCEPT_OPT")));
			}
			resultSet.close();
			resultSet = null;
			preparedStatement.close();
			preparedStatement = null;
			connection.commit();

			if (hasValue) {
				// getCircleEntity returns JSON text; checkNull guards against a null before it is
				// parsed.
				JSONObject jsonCircleEntity = new JSONObject(checkNull(getCircleEntity(circleId, userInfo)));
				circleJson.put("ENTITIY",jsonCircleEntity);
			} else {
				// Only type D triggers creation; other types with no row return {} and create
				// nothing.
				if (entityType.equals("D")) {
					createCircle(circleId, circleId, circleId, circleId, "D", new ArrayList<String>(), userId, "SYSTEM", "SYSTEM", xtraParam, "Y", userInfo);
				}
			}
		} catch (Exception ex) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: getCircle() : " + ex.getMessage());
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
				if (resultSet != null) {
					resultSet.close();
				}
			} catch (Exception ignoreEx) {
				System.err.println("Exception in SocialEntEJB :: getCircle(): generateLog :\n" + ignoreEx.getMessage());
			}
		}
		return circleJson.toString();
	}

	/**
	 * Shorthand that passes null for the user code and terminal.
	 */
	@Override
	public String getCircleEntity(String circleId,UserInfoBean userInfo) throws RemoteException,Exception {
		return getCircleEntity(circleId, null, null, userInfo);
	}

	/**
	 * Builds {"MEMBERS":[...]} for a circle: each CIRCLE_ENTITY row is expanded by its type into
	 * one or more members with id, name, display type and response flag. D and F expand to all
	 * employees of a department or all users of a profile, reported as E and U. A C row names
	 * another circle and carries its image and owner; other rows carry CHG_USER as owner.
	 */
	public String getCircleEntity(String circleId, String userCode, String chgTerm, UserInfoBean userInfo)
			throws RemoteException, Exception {

		JSONObject entityJson = new JSONObject();
		List<JSONObject> entiryList = new LinkedList<JSONObject>();
		Connection connection = null, mConnection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		ResultSet entityRs = null;
		Statement entityStmt = null;
		try {
			connection = getConnObject(userInfo);
			String sqlQuery = "SELECT * FROM CIRCLE_ENTITY WHERE CIRCLE_ID=?";

			preparedStatement = connection.prepareStatement(sqlQuery);
			preparedStatement.setString(1, circleId);
			resultSet = preparedStatement.executeQuery();
			
			String entitySQL = "";
			while (resultSet.next()) {
				String entityCode = checkNull(resultSet.getString("ENTITY_CODE")).trim();
				String entityType = checkNull(resultSet.getString("ENTITY_TYPE")).trim();
				String owner = checkNull(resultSet.getString("CHG_USER")).trim();
				String respFlag = checkNull(resultSet.getString("RESP_FLAG")).trim();
				
				BaseLogger.log("3", userInfo, null, "#### Response Flag[" + respFlag + "]");

				String entType = "";
				if ("C".equalsIgnoreCase(entityType)) {
					entitySQL = "SELECT CIRCLE_ID AS MEMBER_ID, CIRCLE_NAME AS MEMBER_NAME, OWNER, DOC_ID FROM CIRCLE"
							+ " WHERE CIRCLE_ID = ?";
					entType = "C";
				} else if ("E".equalsIgnoreCase(entityType)) {
					entitySQL = "SELECT EMP_CODE AS MEMBER_ID, EMP_FNAME || ' ' || EMP_LNAME AS MEMBER_NAME"
							+ " FROM EMPLOYEE WHERE EMP_CODE = ?";
					entType = "E";
				} else if ("P".equalsIgnoreCase(entityType)) {
					entitySQL = "SELECT SALES_PERS AS MEMBER_ID, SP_NAME AS MEMBER_NAME FROM SALES_PERS"
							+ " WHERE SALES_PERS = ?";
					entType = "P";
				} else if ("U".equalsIgnoreCase(entityType)) {
					entitySQL = "SELECT CODE AS MEMBER_ID, NAME AS MEMBER_NAME FROM USERS" + " WHERE CODE = ?";
					entType = "U";
				} else if ("D".equalsIgnoreCase(entityType)) {
					entitySQL = "SELECT EMP_CODE AS MEMBER_ID, EMP_FNAME || ' ' || EMP_LNAME AS MEMBER_NAME"
							+ " FROM EMPLOYEE WHERE DEPT_CODE = ?";
					entType = "E";
				} else if ("F".equalsIgnoreCase(entityType)) {
					entitySQL = "SELECT CODE AS MEMBER_ID, NAME AS MEMBER_NAME FROM USERS" + " WHERE PROFILE_ID = ?";
					entType = "U";
				}

				BaseLogger.log("3", userInfo, null, "entitySQL : " + entitySQL);

				// A fresh connection per entity row runs the member lookup and is closed at the
				// end of that iteration.
				mConnection = getConnObject(userInfo);
				PreparedStatement entityPstmt = mConnection.prepareStatement(entitySQL);
				entityStmt = entityPstmt;
				entityPstmt.setString(1, entityCode);
				entityRs = entityPstmt.executeQuery();

				while (entityRs.next()) {
					JSONObject entityJsonObj = new JSONObject();
					entityJsonObj.put("MEMBER_ID", checkNull(entityRs.getString("MEMBER_ID")));
					entityJsonObj.put("MEMBER_NAME", checkNull(entityRs.getString("MEMBER_NAME")));
					entityJsonObj.put("MEMBER_TYPE", entType);
					entityJsonObj.put("RESP_FLAG", respFlag);
					if ("C".equalsIgnoreCase(entityType)) {
						entityJsonObj.put("CIRCLE_IMAGE", checkNull(entityRs.getString("DOC_ID")));
						entityJsonObj.put("OWNER", checkNull(entityRs.getString("OWNER")));
					} else {
						entityJsonObj.put("OWNER", owner);
					}
					entiryList.add(entityJsonObj);
				}
				mConnection.close();
				mConnection = null;
				entityRs.close();
				entityRs = null;
				entityStmt.close();
				entityStmt = null;
			}
			// Members keep the order of the CIRCLE_ENTITY rows that produced them.
			JSONArray jsonEntityArray = new JSONArray(entiryList);
			entityJson.put("MEMBERS", jsonEntityArray);
			resultSet.close();
			resultSet = null;
			preparedStatement.close();
			preparedStatement = null;
			connection.commit();
		} catch (Exception ex) {
			// Errors are logged and the JSON built so far is returned, {} when MEMBERS was never
			// set.
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: getCircleEntity() : " + ex.getMessage());
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				if (connection != null) {
					connection.close();
				}
				if (resultSet != null) {
					resultSet.close();
				}
			} catch (Exception ignoreEx) {
				System.err.println("Exception in SocialEntEJB :: getCircleEntity(): generateLog :\n" + ignoreEx.getMessage());
			}
		}
		return entityJson.toString();
	}

	/**
	 * Loads transaction tranId of window winName as XML, marks its wf_status as S, reads
	 * WRKFLW_INIT and REF_SER for window "w_"+objName from TRANSETUP, and passes the document to
	 * XML2DBEJB.invokeWorkflowExternal on the caller's connection. The connection is never closed
	 * here; the caller keeps owning it.
	 */
	public String invokeWorkflow(Connection conn,String tranId,String xtraParams,String winName,String objName) throws ITMException {
		BaseLogger.log("2", null, null, "Inside invokeWorkflow ");
		E12GenericUtility genericUtility = new E12GenericUtility();

		Document domAll = null;

		NodeList nodeList = null;
		Node node = null;
		Element nodeElement = null;

		String sql = "";
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		String retString="";
		String wrkflwInit ="";
		String refSer = "";
		String nodeName="";
		try {		
			XML2DBEJB xml2dbObj = new XML2DBEJB();
			GenerateXmlFromDB generateXmlFromDB= new GenerateXmlFromDB();
			
			// The two true flags are passed to GenerateXmlFromDB.getXMLData as given; the result
			// is the window's data as an XML string.
			String retXml = generateXmlFromDB.getXMLData(winName,tranId,conn,true,true);
			
			BaseLogger.log("3", null, null, "invokeWorkflow retXml :::: "+retXml);

			// The window XML is wrapped in a Root element; stripping both tags leaves DocumentRoot
			// as the top element for parsing. If retXml is empty, domAll stays null and the next
			// getElementsByTagName throws, which the catch rethrows as an ITMException.
			retXml = retXml.replace("<Root>", "");
			retXml = retXml.replace("</Root>", "");

			if((retXml != null) && ((retXml.trim()).length() > 0))
			{
				domAll = genericUtility.parseString(retXml);
			}
			nodeList = domAll.getElementsByTagName("Detail1");
			node = nodeList.item(0);
			
			if (node != null)
			{
			// objName is replaced by the objName attribute of the first Detail1 element, so the
			// TRANSETUP lookup below uses the document's object rather than the argument.
			objName = node.getAttributes().getNamedItem("objName").getNodeValue();
			nodeList = node.getChildNodes();
			
			
			int nodeListLength = nodeList.getLength();
			
			for (int i = 0; i< nodeListLength;i++)
				{
					node = nodeList.item(i);
					
					if (node != null)
					{
						nodeName = node.getNodeName();
						BaseLogger.log("3", null, null, "invokeWorkflow nodeName  :::: "+nodeName);
					}

					// mark the workflow status as submitted
					if ("wf_status".equalsIgnoreCase(nodeName))
					{

						// An empty wf_status element gets a CDATA child S; otherwise the text of
						// its first child is overwritten.
						if (node.getFirstChild() != null)
						{
							node.getFirstChild().setNodeValue("S");
						}
						else
						{
							nodeElement = (Element)node;
							nodeElement.appendChild(domAll.createCDATASection("S"));
						}	
					} 
				}
			}	
			nodeList = domAll.getElementsByTagName("DocumentRoot");
			node = nodeList.item(0);
			sql="SELECT WRKFLW_INIT,REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = ?";
			pStmt = conn.prepareStatement(sql);
			// TRANSETUP is keyed by the window name, formed by prefixing "w_", e.g. object "abc"
			// looks up "w_abc"; null columns become "".
			pStmt.setString(1, "w_"+objName);
			rs = pStmt.executeQuery();
			if (rs.next())
			{
				wrkflwInit = (rs.getString("WRKFLW_INIT") == null ? "" : rs.getString("WRKFLW_INIT")) ;
				refSer = (rs.getString("REF_SER") == null ? "" : rs.getString("REF_SER")) ;
			}
			BaseLogger.log("3", null, null, "wrkflwInit  L::::::: "+wrkflwInit);
			BaseLogger.log("3", null, null, "refSer  L::::::: "+refSer);
			if (rs != null) 
			{
				rs.close();
				rs = null;
			}
			if (pStmt != null) 
			{
				pStmt.close();
				pStmt = null;
			
				
			}
			
		
			// The login employee code read from xtraParams is passed as the initiating entity.
			String entityCodeInit = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
			 retString = xml2dbObj.invokeWorkflowExternal(domAll, entityCodeInit, wrkflwInit, objName, refSer, tranId, conn);
				
				BaseLogger.log("3", null, null, "retString From xml2dbObj.invokeWorkflowExternal --->"+retString);
			
				// The result of invokeWorkflowExternal is only logged; this method returns
				// "success" whether or not the workflow started. An exception is rethrown as an
				// ITMException.
				return "success";

			
		}catch(Exception ex)
		{
			ex.printStackTrace();
			throw new ITMException(ex);
			
		}
		finally
		{
			// A failure while closing the statement or result set also surfaces as ITMException,
			// replacing any error already being rethrown above.
			try
			{
				if (rs != null) 
				{
					rs.close();
					rs = null;
				}
				if (pStmt != null) 
				{
					pStmt.close();
					pStmt = null;
				}
			}	
			catch(SQLException sqlEx)
			{
				BaseLogger.log("0",null,null, "Exception in Finally "+sqlEx.getMessage());
				sqlEx.printStackTrace();
				throw new ITMException(sqlEx);
			}
		}
	}

	/**
	 * Records a member's response to a group: a SOCIAL_ACTIVITY row with a new TRAN_ID, the group
	 * id as social id, the response flag as activity type and empty data, then RESP_FLAG and
	 * RESP_DATE on the member's COLLAB_ENTITY row. refId is split on ":" and only its first part
	 * is used, e.g. "G1:5" uses G1.
	 */
	@Override
	public String acceptGroup(String refId, String xmlStr, String entityCode, String entityType,
			String xmlData, String respFlag, String loginCode, UserInfoBean userInfo)
					throws RemoteException, Exception {

		Timestamp currTime = null;
		Connection connection = null;
		PreparedStatement preparedStatement = null;

		String grpActivitySql = null;
		String updateSql = null;
		String transId =  null;
		String args[] = null;
		int noOfRows = 0;
		

		try
		{
			args = refId.split(":");          
			connection = getConnObject(userInfo);        	

			currTime = new Timestamp(System.currentTimeMillis());

			TransIDGenerator idGenerator = new TransIDGenerator("<Root></Root>",loginCode,CommonConstants.DB_NAME);
			// The id comes from TransIDGenerator on the same connection before the insert.
			transId = idGenerator.generateTranSeqID("GPACT", "TRAN_ID", "seq10",connection);
			BaseLogger.log("3", userInfo, null,    "transId :: : "+transId); 

			grpActivitySql = "INSERT INTO SOCIAL_ACTIVITY" +
					"(TRAN_ID," +
					"SOCIAL_ID," +
					"ENTITY_CODE," +
					"ENTITY_TYPE," +
					"ACTIVITY_DATE," +
					"ACTIVITY_TYPE," +
					"ACTIVITY_DATA) VALUES(?, ?, ?, ?, ?, ?, ?)";

			preparedStatement = connection.prepareStatement(grpActivitySql);

			preparedStatement.setString(1, transId);
			preparedStatement.setString(2, args[0]);
			preparedStatement.setString(3, entityCode); 
			preparedStatement.setString(4, entityType);
			preparedStatement.setTimestamp(5, currTime); 
			preparedStatement.setString(6, respFlag);
			preparedStatement.setString(7, "");

			noOfRows = preparedStatement.executeUpdate();  
			preparedStatement.close();
			preparedStatement = null;
			// The two steps commit separately, so the activity row stays if the update fails.
			connection.commit();
			BaseLogger.log("3", userInfo, null, "noOfRows inserted in acceptGroup::::::::: "+noOfRows);


			updateSql = "UPDATE COLLAB_ENTITY SET"+
					" RESP_FLAG = ?,"+
					" RESP_DATE = ?"+
					" WHERE ENTITY_CODE=?" +
					" AND GROUP_ID=? ";

			preparedStatement = connection.prepareStatement(updateSql);

			preparedStatement.setString(1, respFlag);
			preparedStatement.setTimestamp(2, currTime);
			preparedStatement.setString(3, entityCode);
			preparedStatement.setString(4, args[0]);

			// The update count is only logged; no membership row is created when none matches.
			int updateRow = preparedStatement.executeUpdate();  

			BaseLogger.log("3", userInfo, null, "noOfRows updateRow in acceptGroup::::::::: "+updateRow);

			preparedStatement.close();
			preparedStatement = null;
			connection.commit();

		}catch (Exception e)
		{
			// Errors are logged, and "" is returned in every case.
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB.acceptGroup() :: "+e);

		}finally
		{
			try {    	
				if (preparedStatement != null) 
				{
					preparedStatement.close();
				}
				if (connection != null)
				{
					connection.close();
				}      
			} catch (Exception e) 
			{
				System.err.println("Exception :SocialEntEJB.acceptGroup() :\n" + e.getMessage());
			}
		}
		return "";
	}

	/**
	 * Adds one member row to COLLAB_ENTITY with RESP_FLAG A and the given LINE_NO, trimming group
	 * id, type, code and group name; trim on a null argument throws, and that is logged like any
	 * other error.
	 */
	@Override
	public void addGroupEntity(String groupId, String entityType, String entityCode, String grpName,
			int lineNo, String chgUser, String chgTerm, String xtraParams,UserInfoBean userInfo)
					throws RemoteException, Exception {

		Timestamp currTime = null;
		PreparedStatement preparedStatement = null;
		Connection connection = null;
		String sqlQuery = null;
		int noOfRows = 0;

		try {
			connection = getConnObject(userInfo);

			currTime = new Timestamp(System.currentTimeMillis());

			// lineNoStr and retString are built but not written; LINE_NO is bound as the integer.
			String lineNoStr = groupId.trim() + ":"+lineNo;
			String respFlag = "A";
			String retString = "";

			sqlQuery = "INSERT INTO COLLAB_ENTITY " +
					"(GROUP_ID, ENTITY_TYPE, ENTITY_CODE, GROUP_DESCR, LINE_NO, CHG_DATE, CHG_USER, CHG_TERM, RESP_FLAG) " +
					" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
			preparedStatement = connection.prepareStatement(sqlQuery);

			preparedStatement.setString(1, groupId.trim());
			preparedStatement.setString(2, entityType.trim());
			preparedStatement.setString(3, entityCode.trim());
			preparedStatement.setString(4, grpName.trim());
			preparedStatement.setInt(5, lineNo);
			preparedStatement.setTimestamp(6, currTime);
			preparedStatement.setString(7, chgUser);
			preparedStatement.setString(8, chgTerm);
			preparedStatement.setString(9, respFlag);

			noOfRows = preparedStatement.executeUpdate();
			
			preparedStatement.close();
			preparedStatement = null;
			connection.commit();	
			BaseLogger.log("3", userInfo, null,  "In SocialEnt EJB :: addGroupEntity: noOfRows inserted "+noOfRows);
			
		
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: addGroupEntity() : " +e.getMessage());
		}finally
		{
			try {    	
				if (preparedStatement != null) 
				{
					preparedStatement.close();
				}
				if (connection != null)
				{
					connection.close();
				}      
			} catch (Exception e) 
			{
				System.err.println("Exception in SocialEntEJB :: addCircleEntity(): generateLog :\n" + e.getMessage());
			}
		}
	}

	/**
	 * Same shape as getCircleEntity but for a group's COLLAB_ENTITY rows, with its own lookups: P
	 * is a profile, S a site and D the department itself, each listed as one member, while U, E
	 * and C resolve a user, an employee or a circle.
	 */
	@Override
	public String getGroupEntity(String groupId,UserInfoBean userInfo) throws RemoteException, Exception {

		JSONObject main = new JSONObject();
		List<JSONObject> entityList = new LinkedList<JSONObject>();
		JSONObject entityJsonObj = null;

		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;

		Connection mConnection = null;
		JSONArray jsonEntityArray = null;
		PreparedStatement entityStmt = null;
		ResultSet entityResultSet = null;

		String sqlQuery = null;
		String entitySQL = "";


		try {
			connection = getConnObject(userInfo);

			sqlQuery = "SELECT * FROM COLLAB_ENTITY WHERE GROUP_ID = ?";
			preparedStatement = connection.prepareStatement(sqlQuery);
			preparedStatement.setString(1, groupId);
			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {

				// trim runs before checkNull, so a null ENTITY_CODE, ENTITY_TYPE or RESP_FLAG
				// throws; the catch logs it and the JSON is returned without MEMBERS.
				String entityCode = checkNull(resultSet.getString("ENTITY_CODE").trim());
				String entityType = checkNull(resultSet.getString("ENTITY_TYPE").trim());
				String respFlag = checkNull(resultSet.getString("RESP_FLAG").trim());
				String entType = "";

				BaseLogger.log("3", userInfo, null,  "ENTITY_CODE ::::::::::"+entityCode);
				BaseLogger.log("3", userInfo, null,  "ENTITY_TYPE ::::::::::"+entityType);
				BaseLogger.log("3", userInfo, null,  "RESP_FLAG ::::::::::"+respFlag);

				// member lookup depends on the entity type: circle, user, profile, site, employee or department
				if("C".equalsIgnoreCase(entityType))
				{
					entitySQL = "SELECT CIRCLE_ID AS MEMBER_ID, CIRCLE_NAME AS MEMBER_NAME, OWNER, DOC_ID FROM CIRCLE WHERE CIRCLE_ID = ?";

					entType = "C";

				}else if("U".equalsIgnoreCase(entityType))
				{
					entitySQL = "SELECT CODE AS MEMBER_ID, NAME AS MEMBER_NAME FROM USERS WHERE CODE = ?";

					entType = "U";
				}else if("P".equalsIgnoreCase(entityType))
				{
					entitySQL = "SELECT PROFILE_ID AS MEMBER_ID ,DESCR AS MEMBER_NAME FROM PROFILE WHERE PROFILE_ID = ?";

					entType = "P";
				}
				else if("S".equalsIgnoreCase(entityType))
				{
					entitySQL = "SELECT SITE_CODE AS MEMBER_ID, DESCR AS MEMBER_NAME FROM SITE WHERE SITE_CODE = ?";

					entType = "S";
				}
				else if("E".equalsIgnoreCase(entityType))
				{
					entitySQL = "SELECT EMP_CODE AS MEMBER_ID,EMP_FNAME ||' '|| EMP_LNAME AS MEMBER_NAME FROM EMPLOYEE WHERE EMP_CODE = ?";

					entType = "E";
				}
				else if("D".equalsIgnoreCase(entityType))
				{
					entitySQL = "SELECT DEPT_CODE AS MEMBER_ID, DESCR AS MEMBER_NAME FROM DEPARTMENT WHERE  DEPT_CODE = ?";

					entType = "D";
				}

				BaseLogger.log("3", userInfo, null, "entitySQL : "+entitySQL);

				// A connection per row, closed after its lookup; the check after the loop closes
				// the last one again, which JDBC allows since closing a closed connection does
				// nothing.
				mConnection = getConnObject(userInfo);
				entityStmt = mConnection.prepareStatement(entitySQL);
				entityStmt.setString(1, entityCode);
				entityResultSet = entityStmt.executeQuery();

				while (entityResultSet.next())
				{
					entityJsonObj = new JSONObject();

					entityJsonObj.put("MEMBER_ID", checkNull(entityResultSet.getString("MEMBER_ID")));
					entityJsonObj.put("MEMBER_NAME", checkNull(entityResultSet.getString("MEMBER_NAME")));
					entityJsonObj.put("MEMBER_TYPE", entType);
					entityJsonObj.put("RESP_FLAG", respFlag);

					entityList.add(entityJsonObj);
				}
				mConnection.close();
				entityResultSet.close();
				entityResultSet = null;
				entityStmt.close();
				entityStmt = null;
			}

			BaseLogger.log("3", userInfo, null, "entityList :==>"+entityList);
			// Members keep the order of the group's entity rows.
			jsonEntityArray = new JSONArray(entityList);
			main.put("MEMBERS", jsonEntityArray);

			if (mConnection != null)
			{
				mConnection.close();
			}
			mConnection = null;
			resultSet.close();
			resultSet = null;
			preparedStatement.close();
			preparedStatement = null;
			connection.commit();	

		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in SocailEntEjb :: getGroupEntity() "+e.getMessage());
		}finally
		{
			try {    	
				if (mConnection != null) 
				{
					mConnection.close();
				}
				if (preparedStatement != null) 
				{
					preparedStatement.close();
				}
				if (connection != null)
				{
					connection.close();
				}      
				if (resultSet != null) 
				{
					resultSet.close();
				}
			} catch (Exception e) 
			{
				System.err.println("Exception in SocialEntEJB :: getGroupEntity(): generateLog :\n" + e.getMessage());
			}
		}
		return main.toString();
	}

	/**
	 * Like updateCircle for COLLAB_GROUPS: children of GROUP_COLUMNS become bound "NAME = ?" pairs
	 * after isColumnName accepts them; seven setting tags are added when present anywhere in the
	 * document; then, if a row changed, members are added with consecutive line numbers and
	 * removed. Errors are logged, not thrown.
	 */
	@Override
	public void updateGroup(String updateXml, String grpName, int lineNo, String chgUser, String chgTerm,
			String xtraParam, String acceptOpt, ibase.utility.UserInfoBean userInfo)
			throws RemoteException, Exception {

		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			Timestamp currTime = new Timestamp(System.currentTimeMillis());
			conn = getConnObject(userInfo);
			BaseLogger.log("3", userInfo, null, "Before update Group...");
			InputStream is = new ByteArrayInputStream(updateXml.getBytes());
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations so external entities cannot be resolved
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document doc = documentBuilder.parse(is);

			NodeList grpNode = doc.getElementsByTagName("GROUP_ID");
			BaseLogger.log("3", userInfo, null, "NodeList ::::::::" + grpNode);
			// The first GROUP_ID element must exist and have text.
			String groupId = grpNode.item(0).getFirstChild().getNodeValue();
			BaseLogger.log("3", userInfo, null, "groupId ::::::::" + groupId);
			NodeList columnNodeList = doc.getElementsByTagName("GROUP_COLUMNS");

			BaseLogger.log("3", userInfo, null, "getElementsByTagName(group_columns) ::::::::" + columnNodeList);
			StringBuilder updateSql = new StringBuilder("UPDATE COLLAB_GROUPS SET ");
			List<String> paramValues = new ArrayList<String>();

			for (int ctr = 0; ctr < columnNodeList.getLength(); ctr++) {
				Node currChild = columnNodeList.item(ctr);

				NodeList nextColumnNodeList = currChild.getChildNodes();

				for (int ctrNext = 0; ctrNext < nextColumnNodeList.getLength(); ctrNext++) {
					Node nextChild = nextColumnNodeList.item(ctrNext);
					BaseLogger.log("3", userInfo, null, "nextChild ::::" + nextChild);
					String nodeVal = (nextChild.getFirstChild() != null)
							? nextChild.getFirstChild().getNodeValue()
							: "";
					BaseLogger.log("3", userInfo, null, "nextChild.getFirstChild() ::: " + nextChild.getFirstChild());
					BaseLogger.log("3", userInfo, null, "nodeVal ::: " + nodeVal);
					String columnName = nextChild.getNodeName();
					// An invalid name throws before the statement is prepared, so nothing is
					// written for that request.
					if (!isColumnName(columnName)) {
						throw new IllegalArgumentException("Invalid column name : " + columnName);
					}
					updateSql.append(columnName + " = ?, ");
					paramValues.add(nodeVal);

				}
			}
			// updatedSettingVal adds the column text and settingVal the value for the same tag,
			// both testing the first element of that name, so placeholders and values stay paired.
			String[] settingTags = { "MODERATOR", "POST_ALLOW_TO", "IS_APRV_REQ", "IS_AUTO_DOWNLOAD",
					"ATTACH_MANDATORY", "ACCEPT_OPT", "GROUP_STAT" };
			for (String settingTag : settingTags) {
				updateSql = updatedSettingVal(doc, updateSql, settingTag);
				String settingValue = settingVal(doc, settingTag);
				if (settingValue != null) {
					paramValues.add(settingValue);
				}
			}
		
			updateSql.append(
					" CHG_DATE=?, CHG_USER=?, CHG_TERM=? WHERE GROUP_ID = ? ");

			pStmt = conn.prepareStatement(updateSql.toString());

			// Bind order: column values, setting values in the order of the tag list, then
			// CHG_DATE, CHG_USER, CHG_TERM and the group id.
			int paramIdx = 1;
			for (String paramValue : paramValues) {
				pStmt.setString(paramIdx++, paramValue);
			}
			pStmt.setTimestamp(paramIdx++, currTime);
			pStmt.setString(paramIdx++, chgUser);
			pStmt.setString(paramIdx++, chgTerm);
			pStmt.setString(paramIdx, groupId);
			int noOfRows = pStmt.executeUpdate();
			pStmt.close();
			pStmt = null;
			conn.commit();

			BaseLogger.log("3", userInfo, null, "####### acceptOpt (NOT SEND )###### " + acceptOpt);
			BaseLogger.log("3", userInfo, null, "####### noOfRows ###### " + noOfRows);

			if (noOfRows > 0) {

				NodeList addColumnNodeList = doc.getElementsByTagName("add_entities");
				ArrayList<String> addColumnList = getEntityList(addColumnNodeList);
				BaseLogger.log("3", userInfo, null, "Entity to add in group : " + addColumnList);

				NodeList deleteColumnNodeList = doc.getElementsByTagName("delete_entities");
				ArrayList<String> deleteColumnList = getEntityList(deleteColumnNodeList);
				BaseLogger.log("3", userInfo, null, "Entity to delete in group : " + deleteColumnList);

				for (String entity : addColumnList) {
					String[] entityIdType = entity.split("~");
					if (entityIdType.length > 1) {
						// Members are added only when acceptOpt is Yes in any case; lineNo rises
						// by one per added member, e.g. starting at 7, three members get 7, 8 and
						// 9.
						if(acceptOpt.equalsIgnoreCase("Yes")){
						addGroupEntity(groupId, entityIdType[1], entityIdType[0], grpName, lineNo, chgUser, chgTerm,
								xtraParam, userInfo);
						lineNo++;
						}
					}
				}

				for (String entity : deleteColumnList) {

					String[] entityIdType = entity.split("~");

					if (entityIdType.length > 1) {
						// Removal uses the code before "~"; the group's other rows for that code
						// go with it.
						deleteGroupEntity(groupId, entityIdType[0], userInfo);
					}
				}
			}

		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: updateGroup() : " + e);
		} finally {
			try {
				if (pStmt != null) {
					pStmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				System.err.println("Exception in SocialEntEJB :: updateCircle(): generateLog :\n" + e.getMessage());
			}
		}

	}

	/**
	 * Appends "TAG = ?, " when the document has a TAG element; the value is added separately by
	 * the caller through settingVal.
	 */
	private StringBuilder updatedSettingVal(Document doc, StringBuilder updateSql, String tagName) {
		NodeList nList = doc.getElementsByTagName(tagName);

		Node node = nList.item(0);
		if (node != null) {
			settingVal(doc, tagName);
			updateSql.append(tagName + " = ?, ");
		}

		return updateSql;

	}

	/**
	 * Returns the text of the first TAG element, or null when there is none; an element with no
	 * content throws because it has no first child. For GROUP_STAT, Y becomes Active and any other
	 * value Inactive.
	 */
	private String settingVal(Document doc, String tagName) {
		Node node = doc.getElementsByTagName(tagName).item(0);
		if (node == null) {
			return null;
		}
		String nodeVal = node.getFirstChild().getNodeValue();
		if (tagName.equalsIgnoreCase("GROUP_STAT")) {
			nodeVal = "Y".equals(nodeVal) ? "Active" : "Inactive";
		}
		return nodeVal;
	}

	/**
	 * Letters, digits and underscores only, not starting with a digit, e.g. "GROUP_DESCR" passes
	 * and "GROUP_DESCR--" fails.
	 */
	private boolean isColumnName(String name) {
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*");
	}

	/**
	 * Returns the group's highest LINE_NO as text, or "" on error. A group with no members gives
	 * one row with a null maximum, and trim on it throws, so that case also returns "".
	 */
	@Override
	public String getLineNo(String groupId, ibase.utility.UserInfoBean userInfo)
			throws RemoteException, Exception {

		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet resultSet = null;
		String lineNo = "";
		try {
			conn = getConnObject(userInfo);
			String sqlQuery = "SELECT MAX(LINE_NO) AS LINE_NO FROM COLLAB_ENTITY WHERE GROUP_ID = ?";
			pStmt = conn.prepareStatement(sqlQuery);
			pStmt.setString(1, groupId);

			resultSet = pStmt.executeQuery();
			while (resultSet.next()) {
				lineNo = checkNull(resultSet.getString("LINE_NO").trim());
			}
			resultSet.close();
			resultSet = null;
			pStmt.close();
			pStmt = null;

		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in SocailEntEjb :::::::: getLineNo()" + e.getMessage());
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (pStmt != null) {
					pStmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				System.err.println("Exception in SocialEntEJB :: updateCircle(): generateLog :\n" + e.getMessage());
			}
		}
		return lineNo;
	}

	/**
	 * Removes one member when entityCode is non-empty after checkNull, or every member of the
	 * group otherwise, committing once; the same test picks the SQL and the second binding.
	 */
	@Override
	public void deleteGroupEntity(String groupId, String entityCode, ibase.utility.UserInfoBean userInfo)
			   throws RemoteException, Exception {

		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			conn = getConnObject(userInfo);
			String sqlQuery = "";

			if (E12GenericUtility.checkNull(entityCode).length() > 0) {
				sqlQuery = "DELETE FROM COLLAB_ENTITY WHERE GROUP_ID=? AND ENTITY_CODE = ?";
			} else {
				sqlQuery = "DELETE FROM COLLAB_ENTITY WHERE GROUP_ID=?";
			}

			pStmt = conn.prepareStatement(sqlQuery);
			pStmt.setString(1, groupId);
			if (E12GenericUtility.checkNull(entityCode).length() > 0) {
				BaseLogger.log("3", userInfo, null, " ENTITY CODE GOING TO SET ::::: " + entityCode);
				pStmt.setString(2, entityCode);
			}
			int noOfRows = pStmt.executeUpdate();
			pStmt.close();
			pStmt = null;
			conn.commit();
			BaseLogger.log("3", userInfo, null, "In SocialEnt EJB :: deleteGroupEntity: noOfRows deleted " + noOfRows);
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: deleteGroupEntity() : " + e.getMessage());
		} finally {
			try {
				if (pStmt != null) {
					pStmt.close();
				}
				if (conn != null) {
					conn.close();
				}
				} catch (Exception e) {
				System.err.println("Exception in SocialEntEJB :: deleteCircleEntity(): generateLog :\n" + e.getMessage());
				}
		}

	}
		@Override
		public void updateRefId(String refId, ibase.utility.UserInfoBean userInfo) throws RemoteException, Exception {

	Connection conn = null;
	PreparedStatement pStmt = null;
	try {
	conn = getConnObject(userInfo);
	BaseLogger.log("3", userInfo, null, " updating refId..." + refId);
	String sqlQuery = "UPDATE DOC_TRANSACTION_LINK SET REF_ID = ? WHERE DOC_ID = ?";
	pStmt = conn.prepareStatement(sqlQuery);
	pStmt.setString(1, refId);
	pStmt.setString(2, refId);
	int noOfRows = pStmt.executeUpdate();
	pStmt.close();
	pStmt = null;
	conn.commit();
	BaseLogger.log("3", userInfo, null, "In SocialEnt EJB :: updateRefId: noOfRows updated " + noOfRows);
	} catch (Exception e) {
	BaseLogger.log("0", userInfo, null, "Exception in SocailEntEjb :: updateRefId : " + e.getMessage());
	} finally {
	try {
	if (pStmt != null) {
	pStmt.close();
	}
	if (conn != null) {
	conn.close();
	}
	} catch (Exception e) {
	System.err.println("Exception in SocialEntEJB :: deleteCircleEntity(): generateLog :\n" + e.getMessage());
	}
	}

	}

	/**
	 * Creates a personal space: a COLLAB_GROUPS row whose id, names, owner, moderator and change
	 * user are all the given entity id, with entity type E, auto download Y and attachments
	 * optional. It is inserted only when no group with that id exists; the returned text is the
	 * count found before the insert, so "0" means it was missing and "1" that it was there.
	 */
	@Override
	public String createMySpace(String singleEntityID, String chgTerm, ibase.utility.UserInfoBean userInfo) throws RemoteException, Exception {
		
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet resultSet = null;
		String SpaceId  = singleEntityID;
		int count=0;
		
		try {
			conn = getConnObject(userInfo);
			String sql="SELECT COUNT(1) FROM COLLAB_GROUPS WHERE GROUP_ID = ? ";
			pStmt = conn.prepareStatement(sql);
			pStmt.setString(1, SpaceId);
			resultSet = pStmt.executeQuery();
			if(resultSet.next()) {
				count = resultSet.getInt(1);
			}
			BaseLogger.log("3", userInfo, null, "Count ::: "+count);
			
			if(pStmt!=null) {
			pStmt.close();
			pStmt=null;
			}
			
			if(resultSet!=null) {
				resultSet.close();
				resultSet=null;
			}
			
			// The check and the insert are separate statements; the insert runs only for a count
			// of zero.
			if(count == 0) {
				Timestamp currTime = new Timestamp(System.currentTimeMillis());
			String sqlQuery = "INSERT INTO COLLAB_GROUPS (GROUP_ID,GROUP_DESCR,LONG_DESCR,OWNER,MODERATOR,ENTITY_TYPE,POST_ALLOW_TO,"
					+ "IS_APRV_REQ,CHG_DATE,CHG_TERM,CHG_USER,IS_AUTO_DOWNLOAD,ATTACH_MANDATORY) VALUES "
					+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

			pStmt = conn.prepareStatement(sqlQuery);
			pStmt.setString(1, SpaceId);
			pStmt.setString(2, SpaceId);
			pStmt.setString(3, SpaceId);
			pStmt.setString(4, SpaceId);
			pStmt.setString(5, SpaceId);
			pStmt.setString(6, "E");
			pStmt.setString(7, "A");
			pStmt.setString(8, "NA");
			pStmt.setTimestamp(9, currTime);
			pStmt.setString(10, chgTerm);
			pStmt.setString(11, SpaceId);
			pStmt.setString(12, "Y");
			pStmt.setString(13, "N");
			
			int noOfRows = pStmt.executeUpdate();
			BaseLogger.log("3", userInfo, null, "Inserted row in collab_groups:: "+noOfRows);
			pStmt.close();
			pStmt = null;
			conn.commit();
			}
			
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB.createMySpace() : "+e);
		} finally {

			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (pStmt != null) {
					pStmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception ex) {
				System.err.println("Exception in SocialEntEJB :: createMySpace() : finally [" + ex + "]");
			}
		}
		
		return count+"";
	}

	/**
	 * Returns the users in the circle whose id equals loginCode, limited to U members with
	 * RESP_FLAG A, as a map of code to name; rows with a null code or name are skipped.
	 */
	@Override
	public Map<String, String> getFriendList(String loginCode,UserInfoBean userInfo) throws BaseException, Exception {

		Map<String, String> userhashMap = new HashMap<String, String>();
		ConnDriver connDriver = null;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		String transDB = userInfo.getTransDB();

		try {
			connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(transDB);
			String sqlQuery = "SELECT U.CODE, U.NAME FROM CIRCLE_ENTITY CE INNER JOIN USERS U ON CE.ENTITY_CODE = U.CODE WHERE CE.CIRCLE_ID = ? AND CE.ENTITY_TYPE = ? AND CE.RESP_FLAG = ?";

			preparedStatement = connection.prepareStatement(sqlQuery);
			preparedStatement.setString(1, loginCode);
			preparedStatement.setString(2, "U");
			preparedStatement.setString(3, "A");
			resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				String userId = resultSet.getString("CODE");
				String userName = resultSet.getString("NAME");

				if (userId != null && userName != null) {
					userhashMap.put(userId, userName);
				}
			}
			BaseLogger.log("3", userInfo, null,new StringBuilder("FriendList Map :: ").append(userhashMap).toString());
		} catch (BaseException b) {
			BaseLogger.log("0", userInfo, null,new StringBuilder("BaseException :: SocialEntEjb :: getFriendList()").append(b.getMessage()).toString());
		} catch (SQLException s) {
			BaseLogger.log("0", userInfo, null,new StringBuilder("SQLException :: SocialEntEjb :: getFriendList()").append(s.getMessage()).toString());
			s.printStackTrace();
			// Only SQL errors reach the caller, as ITMException.
			throw new ITMException(s);
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null,new StringBuilder("Exception :: SocialEntEjb :: getFriendList()").append(e.getMessage()).toString());
		}finally{
			if (resultSet != null){
				resultSet.close();
			}
			if (preparedStatement != null){
				preparedStatement.close();
			}
			if (connection != null){
				connection.close();
			}
		}return userhashMap;
	}

	

	/**
	 * Mirror of acceptGroup for circles: logs the response in SOCIAL_ACTIVITY with the first ":"
	 * part of refId as social id, then updates RESP_FLAG and RESP_DATE on the member's
	 * CIRCLE_ENTITY row. Returns "" in every case.
	 */
	@Override
	public String acceptCircle(String refId,String xmlStr,String entityCode,String entityType,String xmlData,String respFlag,String loginCode,UserInfoBean userInfo) throws RemoteException,Exception {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		String transId = "";
		try {
			String splitStr[] = refId.split(":");
			connection = getConnObject(userInfo);
			Timestamp currTime = new Timestamp(System.currentTimeMillis());
			TransIDGenerator idGenerator = new TransIDGenerator("<Root></Root>",loginCode, CommonConstants.DB_NAME);
			transId = idGenerator.generateTranSeqID("GPACT", "TRAN_ID","seq10", connection);
			BaseLogger.log("3", userInfo, null,new StringBuilder("transId :: : ").append(transId).toString());
			String grpActivitySql = "INSERT INTO SOCIAL_ACTIVITY(TRAN_ID,SOCIAL_ID,ENTITY_CODE,ENTITY_TYPE,ACTIVITY_DATE,ACTIVITY_TYPE,ACTIVITY_DATA) VALUES(?, ?, ?, ?, ?, ?, ?)";

			preparedStatement = connection.prepareStatement(grpActivitySql);
			preparedStatement.setString(1, transId);
			preparedStatement.setString(2, splitStr[0]);
			preparedStatement.setString(3, entityCode);
			preparedStatement.setString(4, entityType);
			preparedStatement.setTimestamp(5, currTime);
			preparedStatement.setString(6, respFlag);
			preparedStatement.setString(7, "");
			int noOfRows = preparedStatement.executeUpdate();
			preparedStatement.close();
			preparedStatement = null;
			connection.commit();
			BaseLogger.log("3", userInfo, null,new StringBuilder("noOfRows inserted in acceptCircle::::::::: ").append(noOfRows).toString());
			
			String updateSql = "UPDATE CIRCLE_ENTITY SET RESP_FLAG = ?, RESP_DATE = ? WHERE ENTITY_CODE=? AND CIRCLE_ID=? ";

			preparedStatement = connection.prepareStatement(updateSql);
			preparedStatement.setString(1, respFlag);
			preparedStatement.setTimestamp(2, currTime);
			preparedStatement.setString(3, entityCode);
			preparedStatement.setString(4, splitStr[0]);
			int updateRow = preparedStatement.executeUpdate();
			BaseLogger.log("3", userInfo, null,new StringBuilder("noOfRows updateRow in acceptCircle::::::::: ").append(updateRow).toString());
			preparedStatement.close();
			preparedStatement = null;
			connection.commit();
		} catch(Exception e) {
			BaseLogger.log("0", userInfo, null,new StringBuilder("Exception in SocialEntEJB.acceptCircle() :: ").append(e).toString());
		}finally {
			try {
				if (preparedStatement != null)
					preparedStatement.close();
				if (connection != null)
					connection.close();
			} catch(Exception e) {
				System.err.println(new StringBuilder("Exception :SocialEntEJB.acceptCircle() :\n").append(e.getMessage()).toString());
			}
		}return "";
	}
	
	/**
	 * Employees whose first name starts with nameLike, compared in upper case on both sides,
	 * excluding the employee whose code is userId; e.g. "ra" becomes the pattern "RA%". Returned
	 * as a JSON array of userName and empCode.
	 */
	@Override
	public String getUsersSuggestion(String nameLike, String userId,UserInfoBean userInfo) throws RemoteException, Exception
	{
		BaseLogger.log("2", userInfo, null," --------------- SocialEntEJB getUsersSuggestion called -------------------");
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		JSONArray usersList = new JSONArray();
		JSONObject userDetails;
		ResultSet rs = null;
		String fnameName, lname, userName, selectQry, empCode;
		try
		{
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB(userInfo.getTransDB());
			// % and _ typed by the user keep their LIKE meaning as wildcards.
			nameLike = nameLike.toUpperCase() + "%";
			selectQry = "select emp_code,emp_fname,emp_lname FROM employee where upper(emp_fname) like (?) and emp_code <> ?  ";

			BaseLogger.log("3", userInfo, null,new StringBuilder("selectQry =:").append(selectQry).toString());
			pstmt = mConnection.prepareStatement(selectQry);
			pstmt.setString(1, nameLike);
			pstmt.setString(2, userId);
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				lname = rs.getString("emp_lname");
				fnameName = rs.getString("emp_fname");
				// A null name part is concatenated as "null" before checkNull, which only trims
				// the whole string.
				userName = fnameName+" "+lname;
				empCode = rs.getString("emp_code");				
				userDetails = new JSONObject();
				userDetails.put("userName",checkNull(userName));
				userDetails.put("empCode",checkNull(empCode));
				usersList.put(userDetails);
			}
			if(rs != null)
			{
				rs.close();
				rs = null;
			}
			if(pstmt!=null)
			{
				pstmt.close();
				pstmt = null;
			}
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", userInfo, null,new StringBuilder("ITMException : SocialEntEJB :getUsersSuggestion :==>").append(itme).toString());
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null,new StringBuilder("Exception :SocialEntEJB : getUsersSuggestion :==>").append(e).toString());
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if(mConnection != null)
				{
					if(pstmt != null)
					{
						pstmt.close();
						pstmt = null;
					}
					if(rs != null)
					{
						rs.close();
						rs = null;
					}
					if(mConnection != null)
					{
						mConnection.close();
						mConnection = null;
					}
				}
			}
			catch( Exception e)
			{
				System.err.println(new StringBuilder("Exception : SocialEntEJB : getUsersSuggestion :\n").append(e.getMessage()).toString());
				throw new ITMException(e);
			}
		}
		BaseLogger.log("2", userInfo, null, new StringBuilder(" Row count").append(usersList.length()).toString());
		return usersList.toString();
	}
	
	/**
	 * Looks up employees for a comma-separated list of codes with one bound placeholder per code,
	 * e.g. "E1,E2" builds IN (?,?). Returns userId and "first last" userName; codes without a row
	 * are simply missing.
	 */
	@Override
	public String getUserDetailsList(String userList,UserInfoBean userInfo) throws RemoteException, Exception
	{
		BaseLogger.log("2", userInfo, null, new StringBuilder(" ------------------ SocialEntEJB getUserDetailsList  -------------------").append(userList).toString());
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		JSONArray usersList = new JSONArray();
		JSONObject userDetails;
		ResultSet rs = null;
		String fnameName, lname, userName, empCode;
		
		try
		{
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB(userInfo.getTransDB());

			StringBuilder selectQry = new StringBuilder("select emp_code, emp_fname, emp_lname FROM employee where emp_code in (");
			// An empty list still splits to [""], so the IN clause gets one placeholder.
			String[] userListArr = userList.split(",");
			int userListLen = userListArr.length;
			for(int i = 0; i < userListLen;i++)
			{
				if(i == 0)
					selectQry.append("?");
				else
					selectQry.append(",?");
			}
			selectQry.append(")");
			BaseLogger.log("3", userInfo, null,new StringBuilder("selectQry = ").append(selectQry.toString()).toString());
				
			pstmt = mConnection.prepareStatement(selectQry.toString());
			for(int i = 0; i < userListLen;i++)
				pstmt.setString(i+1, userListArr[i]);
	
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				lname = checkNull(rs.getString("emp_lname"));
				fnameName = checkNull(rs.getString("emp_fname"));
				userName = fnameName+" "+lname;
				empCode = rs.getString("emp_code");				
				userDetails = new JSONObject();
				userDetails.put("userId",checkNull(empCode));
				userDetails.put("userName",checkNull(userName));
				usersList.put(userDetails);
			}
			if(rs != null)
			{
				rs.close();
				rs = null;
			}
			if(pstmt!=null)
			{
				pstmt.close();
				pstmt = null;
			}
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", userInfo, null,new StringBuilder("ITMException :SocialEntEJB :getUserDetailsList :==>").append(itme).toString());
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null,new StringBuilder("Exception :SocialEntEJB :getUserDetailsList :==>").append(e).toString());
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if(mConnection != null)
				{
					if(pstmt != null)
					{
						pstmt.close();
						pstmt = null;
					}
					if(rs != null)
					{
						rs.close();
						rs = null;
					}
					if(mConnection != null)
					{
						mConnection.close();
						mConnection = null;
					}
				}
			}
			catch( Exception e)
			{
				System.err.println(new StringBuilder("Exception : SocialEntEJB :getUserDetailsList :\n").append(e.getMessage()).toString());
				throw new ITMException(e);
			}
		}
		BaseLogger.log("2", userInfo, null,new StringBuilder("SocialEntEJB  getUserDetailsList Row count").append(usersList.length()).toString());
		return usersList.toString();
	}


	/**
	 * Makes sure the SYSTEM group exists, creating it with owner and moderator SYSTEM, type U and
	 * the approval, auto download, mandatory attachment and acceptance flags set to Y, and that
	 * userId is a member of it, added through addGroupEntity with the next line number. The group
	 * insert and the final commit share mConnection, while addGroupEntity commits on a connection
	 * of its own.
	 */
	public void createSystemSupportGroup(UserInfoBean userInfo, String userId) throws RemoteException, Exception
	{
		BaseLogger.log("2", userInfo, null, "createSystemSupportGroup ::: " );
		
		ConnDriver mConnDriver = null;
		Connection mConnection = null; 
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try
		{
			int count = 0;
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB(userInfo.getTransDB());
			
			String systemSupp = "SYSTEM";
			
			String selectQry = "SELECT COUNT(1) FROM COLLAB_GROUPS WHERE GROUP_ID = ?";
			
			pstmt = mConnection.prepareStatement(selectQry); 
			pstmt.setString(1, systemSupp);
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				count = rs.getInt(1);
			}
			if(rs != null)
			{
				rs.close();
			}
			if(pstmt != null)
			{
				pstmt.close();
			}
			// The group is inserted only when the count is zero.
			if(count == 0)
			{
				PreparedStatement preparedStatement = null;
				Timestamp currTime = new Timestamp(System.currentTimeMillis());

				StringBuilder grpActivitySql = new StringBuilder();
				grpActivitySql.append("INSERT INTO COLLAB_GROUPS(GROUP_ID,GROUP_DESCR,LONG_DESCR,OWNER,MODERATOR,")
				.append("ENTITY_TYPE,POST_ALLOW_TO,IS_APRV_REQ,CHG_DATE,CHG_USER,IS_AUTO_DOWNLOAD,ATTACH_MANDATORY,ACCEPT_OPT) ")
				.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				preparedStatement = mConnection.prepareStatement(grpActivitySql.toString());
				preparedStatement.setString(1, systemSupp);
				preparedStatement.setString(2, "System Support");
				preparedStatement.setString(3, "System Support");
				preparedStatement.setString(4, systemSupp);
				preparedStatement.setString(5, systemSupp);
				preparedStatement.setString(6, "U");
				preparedStatement.setString(7, "A");
				preparedStatement.setString(8, "Y");
				preparedStatement.setTimestamp(9, currTime);
				preparedStatement.setString(10, systemSupp);
				preparedStatement.setString(11, "Y");
				preparedStatement.setString(12, "Y");
				preparedStatement.setString(13, "Y");

				int noOfRows = preparedStatement.executeUpdate();
				BaseLogger.log("3", userInfo, null,new StringBuilder("Inserted support group count : ").append(noOfRows).toString());

				if(preparedStatement != null)
				{
					preparedStatement.close();
					preparedStatement = null;
				}
				
			}
			
			// Errors in the membership step are printed and swallowed so the group creation above
			// still commits.
			try
			{
				String sql = "SELECT COUNT(1) FROM COLLAB_ENTITY WHERE GROUP_ID = ? AND ENTITY_CODE = ?";
				pstmt = mConnection.prepareStatement(sql);
				pstmt.setString(1, systemSupp);
				pstmt.setString(2, userId);
				rs = pstmt.executeQuery();
				// A COUNT returns one row; count is reused from the group check and overwritten
				// here.
				while (rs.next())
				{
					count = rs.getInt(1);
				}
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
				if(pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
				BaseLogger.log("3", userInfo, null,new StringBuilder("COLLAB_ENTITY Count :: ").append(count).toString());
				if(count==0)
				{
					String maxLineNoSql = "SELECT MAX(LINE_NO) AS LINE_NO FROM COLLAB_ENTITY WHERE GROUP_ID = ?";
					int lineNo = 0;
					pstmt = mConnection.prepareStatement(maxLineNoSql);
					pstmt.setString(1, systemSupp);
					rs = pstmt.executeQuery();
					while (rs.next())
					{
						// next free line number after the current maximum
						lineNo = rs.getInt("LINE_NO");
						lineNo++;
						
					}
					if(rs != null)
					{
						rs.close();
						rs = null;
					}
					if(pstmt != null)
					{
						pstmt.close();
						pstmt = null;
					}
					
					// add in collaboration entity
					String grpName = "System Support";
					// Empty strings are passed for the terminal and extra parameters.
					addGroupEntity(systemSupp, "U", userId, grpName, lineNo, systemSupp, "", "", userInfo);

				}
			}catch(Exception e){
				e.printStackTrace();
			}
			finally
			{
				try 
				{
					if(rs != null)
					{
						rs.close();
						rs = null;
					}
					
					if(pstmt != null)
					{
						pstmt.close();
						pstmt = null;
					}
				} catch (Exception e1) 
				{
					BaseLogger.log("0", userInfo, "SocialEntEJB",new StringBuilder("Exception in SocialEntEJB :: addCircleEntity(): generateLog: ").append(e1.getMessage()).toString());
				}
			}
			mConnection.commit();
		}
		catch (Exception ex)
		{
			BaseLogger.log("0", userInfo, "SocialEntEJB",new StringBuilder("SocialEntEJB.createSystemSupportGroup() : ").append(ex).toString());
			throw new ITMException(ex);
		}
		finally
		{
			try
			{
				if(mConnection != null)
				{
					if(pstmt != null)
					{
						pstmt.close();
						pstmt = null;
					}
					if(rs != null)
					{
						rs.close();
						rs = null;
					}
					if(mConnection != null)
					{
						mConnection.close();
						mConnection = null;
					}
				}
			}
			catch( Exception ex)
			{
				BaseLogger.log("0", userInfo, null,new StringBuilder("Exception : SocialEntEJB :getUserDetailsList :\n").append(ex.getMessage()).toString());
				throw new ITMException(ex);
			}
		}
	}
	/**
	 * Soft delete: sets IS_DELETED to Y on the post and commits only when a row matched, returning
	 * true then. The row stays in COLLAB_POSTS, unlike deleteCollabPosts.
	 */
	@Override
	public boolean setDeleteStatus(String collabPostId, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		boolean result = false;
		Connection conn = null;
		ConnDriver mConnDriver = null;
		PreparedStatement mPstmt = null;
		try{
			mConnDriver = new ConnDriver();
			conn = mConnDriver.getConnectDB(userInfo.getTransDB());
			mConnDriver = null;
			int noOfRows = 0;
					
			String updateSql = "UPDATE COLLAB_POSTS SET IS_DELETED = 'Y'  WHERE POST_ID = ?";
		    mPstmt = conn.prepareStatement(updateSql);
		    mPstmt.setString(1, collabPostId);
		    noOfRows = mPstmt.executeUpdate();
		    
		    //noOfRows == 0, then NO ROW DELETED.
		    //noOfRows != 0, then ROW DELETED.
		    if(noOfRows != 0)
		    {
		    	result = true;
		    	conn.commit();
		    }
		    BaseLogger.log("3", userInfo, null,new StringBuilder("result - [").append(result).append("] : [").append(noOfRows).append("] - ROW DELETED.").toString());     
		    
		}catch (SQLException ie){
			BaseLogger.log("0", userInfo, null,new StringBuilder("SQLException : SocialENTEJB :: setDeleteStatus:==>").append(ie.getMessage()).toString());
			ie.printStackTrace();
			throw new ITMException(ie);
		}catch (Exception e){
			BaseLogger.log("0", userInfo, null,new StringBuilder("Exception :  SocialENTEJB :: setDeleteStatus:==>").append(e.getMessage()).toString());
			e.printStackTrace();
			throw new ITMException(e);
		}finally{  
		   try
		   {
			   if(mPstmt != null)
			   {     
				   mPstmt.close();
				   mPstmt = null;                   
			   }
			   if(conn != null)
			   {
				   conn.close();
				   conn = null;
			   }
		   }catch(Exception e){
			   throw new ITMException(e);
		   }
		}return result;
	}

	/**
	 * Returns posts of the group whose POST_ID compares greater than PrevPostId, newest first, in
	 * the same POST XML shape as getCollabGroupPostInRange but without REF_DESCR.
	 */
	@Override
	public String getNewCollabGroupPosts(String userId, String groupId, UserInfoBean userInfo, String PrevPostId) throws RemoteException,ITMException
	{
		BaseLogger.log("2", userInfo, null, "getNewCollabGroupPosts .. ");
		String query="";
		ConnDriver connDriver = null;
		Connection conn = null;
		PreparedStatement pstm = null;
		ResultSet rs=null;		
		StringBuilder rb = null;
		boolean isModOwner=false,isApproved=false,isPostMaker=false;
		try {
		query="SELECT CP.POST_ID,CP.POST_DESCR,CP.IS_APPROVED,CP.CHG_USER,CP.CHG_DATE,CP.NO_ATTACHMENTS,U.NAME, CP.IS_DELETED FROM COLLAB_POSTS CP INNER JOIN USERS U ON CP.CHG_USER=U.CODE WHERE CP.GROUP_ID__COLLAB = ? AND  CP.POST_ID > ? ORDER BY CP.CHG_DATE DESC ";

			connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(userInfo.getTransDB());

			pstm = conn.prepareStatement(query);
			pstm.setString(1, groupId);
			// PrevPostId is bound as a string, so the > test follows how the database compares it
			// with POST_ID.
			pstm.setString(2, PrevPostId);

			rs = pstm.executeQuery();

			rb = new StringBuilder("<?xml version=\"1.0\" encoding=\"" + CommonConstants.ENCODING + "\" ?>");
			rb.append("<Root>");
			while (rs.next()) {
				String postId = rs.getString("POST_ID");
				String postDescr = rs.getString("POST_DESCR");
				isApproved = ("A".equalsIgnoreCase(rs.getString("IS_APPROVED")));
				String postBy = rs.getString("CHG_USER");
				String postDate = rs.getString("CHG_DATE");
				int numOfAttach = rs.getInt("NO_ATTACHMENTS");
				String postUserName = rs.getString("NAME");
				String is_deleted = checkNull(rs.getString("IS_DELETED"));
				
				E12GenericUtility g = new E12GenericUtility();
				// Dates are reformatted to the application format as in the other post readers.
				postDate = g.getValidDateTimeString(postDate, g.getDBDateTimeFormat(), g.getApplDateTimeFormat());

				isPostMaker = E12GenericUtility.checkNull(userId).equals(E12GenericUtility.checkNull(postBy));

				boolean canDeletePost = isModOwner || isPostMaker;

				isApproved = (!isModOwner && !isPostMaker);

				if(isModOwner || isPostMaker || isApproved) {
					rb.append("<POST id=\"" + postId + "\">");
					rb.append("<POST_BY><![CDATA[" + postBy + "]]></POST_BY>");
					rb.append("<POST_DESCR><![CDATA[" + postDescr + "]]></POST_DESCR>");
					rb.append("<POST_DATE><![CDATA[" + postDate + "]]></POST_DATE>");
					rb.append("<ATTACHMENTS></ATTACHMENTS>");
					rb.append("<POST_USER><![CDATA[" + postUserName + "]]></POST_USER>");
					rb.append("<NO_ATTACHMENTS><![CDATA[" + numOfAttach + "]]></NO_ATTACHMENTS>");
					rb.append("<POST_DELETE_ALLOW><![CDATA[" + canDeletePost + "]]></POST_DELETE_ALLOW>");
					rb.append("<IS_DELETED><![CDATA[" + is_deleted + "]]></IS_DELETED>");
					rb.append("</POST>");
				}
			}
			rb.append("</Root>");
		} catch (Exception ex) {
			// Errors are printed, not thrown.
			System.err.println("Exception in SocialEntEJB :: getNewCollabGroupPosts() : " + ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstm != null) {
					pstm.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		BaseLogger.log("2", userInfo, null, " Result rb.toString() : "+rb.toString());
		return rb.toString();
	}

	/**
	 * Maps profile ids to descriptions from PROFILE, skipping rows where either is empty.
	 */
	@Override
	public Map<String,String>getProfileList(UserInfoBean userInfo) throws BaseException,Exception {
		Map<String,String>profilesMap=new HashMap<String,String>();
		ConnDriver connDriver = null;
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		String transDB = userInfo.getTransDB();
		String sqlQuery="SELECT PROFILE_ID,DESCR FROM PROFILE";
		BaseLogger.log("3", userInfo, null," SocialEntEjb :: getProfileList() sqlQuery"+sqlQuery);
		try {
			connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(transDB);
			statement =  connection.createStatement();
			resultSet = statement.executeQuery(sqlQuery);
			while(resultSet.next())
			{
				String profileId = E12GenericUtility.checkNull(resultSet.getString("PROFILE_ID"));
				String descr = E12GenericUtility.checkNull(resultSet.getString("DESCR"));
				if(profileId.length()>0 && descr.length()>0)
				{
					profilesMap.put(profileId, descr);
				}
			}
			BaseLogger.log("3", userInfo, null,"SocialEntEjb :: getProfileList() profilesMap"+profilesMap );
		
		}
		catch(BaseException b)
		{
			BaseLogger.log("0", userInfo, null, "BaseException :: SocialEntEjb :: getProfileList()"+b.getMessage());
		}
		catch(SQLException s)
		{
			BaseLogger.log("0", userInfo, null, "SQLException :: SocialEntEjb :: getProfileList()"+s.getMessage());
			s.printStackTrace();
			throw new ITMException(s);
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :: SocialEntEjb :: getProfileList()"+e.getMessage());
		}
		finally
		{	
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}
		return profilesMap;
	}
	/**
	 * Maps site codes to descriptions from SITE, skipping rows where either is empty.
	 */
	@Override
	public Map<String, String> getSiteList(UserInfoBean userInfo) throws BaseException,Exception
	{
		Map<String,String>sitesMap=new HashMap<String,String>();
		ConnDriver connDriver = null;
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		String transDB = userInfo.getTransDB();
		String sqlQuery="SELECT SITE_CODE, DESCR FROM SITE";
		BaseLogger.log("3", userInfo, null," SocialEntEjb :: getSiteList() sqlQuery"+sqlQuery);
		try {
			connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(transDB);
			statement =  connection.createStatement();
			resultSet = statement.executeQuery(sqlQuery);
			while(resultSet.next())
			{
				String siteCode = E12GenericUtility.checkNull(resultSet.getString("SITE_CODE"));
				String descr = E12GenericUtility.checkNull(resultSet.getString("DESCR"));
				if(siteCode.length()>0 && descr.length()>0)
				{
					sitesMap.put(siteCode, descr);
				}
			}
			BaseLogger.log("3", userInfo, null,"SocialEntEjb :: getSiteList() sitesMap"+sitesMap );
		
		}
		catch(BaseException b)
		{
			BaseLogger.log("0", userInfo, null, "BaseException :: SocialEntEjb :: getSiteList()"+b.getMessage());
		}
		catch(SQLException s)
		{
			BaseLogger.log("0", userInfo, null, "SQLException :: SocialEntEjb :: getSiteList()"+s.getMessage());
			s.printStackTrace();
			throw new ITMException(s);
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :: SocialEntEjb :: getSiteList()"+e.getMessage());
		}
		finally
		{	
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}
		return sitesMap;
	}
	/**
	 * Maps employee codes to "first last" names. The joined name always has at least the space, so
	 * only the code test filters rows; an employee with both names null maps to " ".
	 */
	@Override
	public Map<String, String> getEmployeeList(UserInfoBean userInfo) throws BaseException,Exception
	{
		Map<String,String>employeeMap=new HashMap<String,String>();
		ConnDriver connDriver = null;
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		String transDB = userInfo.getTransDB();
		String sqlQuery="SELECT EMP_CODE,EMP_FNAME,EMP_LNAME FROM EMPLOYEE";
		BaseLogger.log("3", userInfo, null," SocialEntEjb :: getSiteList() sqlQuery"+sqlQuery);
		try {
			connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(transDB);
			statement =  connection.createStatement();
			resultSet = statement.executeQuery(sqlQuery);
			while(resultSet.next())
			{
				String empCode = E12GenericUtility.checkNull(resultSet.getString("EMP_CODE"));
				String empFirstName = E12GenericUtility.checkNull(resultSet.getString(("EMP_FNAME")));
				String empLastName =E12GenericUtility.checkNull(resultSet.getString(("EMP_LNAME")));
				String empName = empFirstName + " " + empLastName;
				if(empCode.length()>0 && empName.length()>0)
				{
					employeeMap.put(empCode, empName);
				}
			}
			BaseLogger.log("3", userInfo, null,"SocialEntEjb :: getEmployeeList() employeeMap"+employeeMap );
		
		}
		catch(BaseException b)
		{
			BaseLogger.log("0", userInfo, null, "BaseException :: SocialEntEjb :: getEmployeeList()"+b.getMessage());
		}
		catch(SQLException s)
		{
			BaseLogger.log("0", userInfo, null, "SQLException :: SocialEntEjb :: getEmployeeList()"+s.getMessage());
			s.printStackTrace();
			throw new ITMException(s);
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :: SocialEntEjb :: getEmployeeList()"+e.getMessage());
		}
		finally
		{	
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}
		return employeeMap;
	}
	/**
	 * Maps department codes to descriptions from DEPARTMENT, skipping rows where either is empty.
	 */
	@Override
	public Map<String, String> getDepartmentList(UserInfoBean userInfo) throws BaseException,Exception
	{
		Map<String,String>departmentMap=new HashMap<String,String>();
		ConnDriver connDriver = null;
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		String transDB = userInfo.getTransDB();
		String sqlQuery="SELECT DEPT_CODE, DESCR FROM DEPARTMENT";
		BaseLogger.log("3", userInfo, null," SocialEntEjb :: getDepartmentList() sqlQuery"+sqlQuery);
		try {
			connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(transDB);
			statement =  connection.createStatement();
			resultSet = statement.executeQuery(sqlQuery);
			while(resultSet.next())
			{
				String departmentCode = E12GenericUtility.checkNull(resultSet.getString("DEPT_CODE"));
				String descr = E12GenericUtility.checkNull(resultSet.getString("DESCR"));
				if(departmentCode.length()>0 && descr.length()>0)
				{
					departmentMap.put(departmentCode, descr);
				}
			}
			BaseLogger.log("3", userInfo, null,"SocialEntEjb :: getDepartmentList() sitesMap"+departmentMap );
		
		}
		catch(BaseException b)
		{
			BaseLogger.log("0", userInfo, null, "BaseException :: SocialEntEjb :: getDepartmentList()"+b.getMessage());
		}
		catch(SQLException s)
		{
			BaseLogger.log("0", userInfo, null, "SQLException :: SocialEntEjb :: getDepartmentList()"+s.getMessage());
			s.printStackTrace();
			throw new ITMException(s);
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :: SocialEntEjb :: getDepartmentList()"+e.getMessage());
		}
		finally
		{	
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}
		return departmentMap;
	}
	
	/**
	 * Copies the given documents into the content lists of every member of the given auto-download
	 * groups except the caller, and returns the number of copies made. An empty array for either
	 * argument returns 0 at once; null arrays go on to the lookups.
	 */
	@Override
	public int maybeShareInCLM(String[] docIds, String[] groupIds, UserInfoBean userInfoBean) throws RemoteException, Exception
	{
		if((docIds != null && docIds.length == 0) || (groupIds != null && groupIds.length == 0)) {
                         BaseLogger.log("3", null, null, "No content to share, returning from procedure");
			return 0;
		}
		
		Connection connection = null;
		ConnDriver connDriver = null;
		int affecterdRows = 0;
		
		try{
			connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(userInfoBean.getTransDB());
			Set<String> groupMembers = getGroupMembers(groupIds, connection);
			// The caller's trimmed login code is removed so the caller does not receive copies of
			// their own documents.
			groupMembers.remove(userInfoBean.getLoginCode().trim());
			BaseLogger.log("3", null, "SocialEntEJB.maybeShareInCLM()","Total (distinct) group members found for sharing content: " + groupMembers.size() );
			if(groupMembers.size() == 0) {
				return 0;
			}
			BaseLogger.log("3",null,"SocialEntEJB.maybeShareInCLM()","Sharing content in users CLM");
			// shareContentInCLM opens Hibernate sessions of its own; this JDBC connection is only
			// used for the member lookup.
			affecterdRows = shareContentInCLM(groupMembers, docIds, userInfoBean.getTransDB());
			BaseLogger.log("3", null, "SocialEntEJB.maybeShareInCLM()", "Done sharing content in users CLM. Total: " + affecterdRows);
		} catch (Exception ex) {
			// An error is logged and 0 returned, since the count is assigned only after sharing
			// finishes.
			BaseLogger.log("0", null, "SocialEntEJB.maybeShareInCLM()", "Exception in SocialEntEJB :: maybeShareInCLM() : " + ex);
		} finally {
			if(connection!=null)connection.close();
		}
		return affecterdRows;
	}

    /**
     * Resolves group ids to a set of distinct user ids through getGroupInfo and
     * getDistinctGroupMembers; no matching group gives an empty set.
     */
    private Set<String> getGroupMembers(String[] groupIds , Connection connection) throws Exception {
    	
        Set<String> groupMembers = null;

        List<Map<String, String>> groupInfos = getGroupInfo(groupIds, connection);
        
        if(groupInfos.size() == 0) {
        	return Collections.<String>emptySet();
        }
       
        groupMembers = getDistinctGroupMembers(groupInfos,connection);

        return groupMembers;
    }

	/**
	 * Returns GROUP_ID and ENTITY_TYPE of the given groups that have IS_AUTO_DOWNLOAD Y, one map
	 * per row keyed by the column names the driver reports. The caller's connection is used and
	 * left open.
	 */
	public List<Map<String, String>> getGroupInfo(String[] groupIds , Connection connection) throws Exception {
		
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		List<Map<String, String>> result = null;

		try {
			// one bind placeholder per group id
			String ids = Arrays.asList(groupIds).stream().map(groupId -> "?").collect(Collectors.joining(","));
			String sql = String.format("SELECT GROUP_ID, ENTITY_TYPE FROM COLLAB_GROUPS WHERE GROUP_ID IN (%s) AND IS_AUTO_DOWNLOAD='Y'", ids);

			statement = connection.prepareStatement(sql);
			for(int index = 0; index < groupIds.length; index++) {
				statement.setString(index + 1, groupIds[index]);
			}
			resultSet = statement.executeQuery();
			ResultSetMetaData resultSetMetaData = resultSet.getMetaData();

			Map<String, String> row = null;
			result = new ArrayList<Map<String,String>>();

			String columnName = null;
			String columnValue = null;
			int i = 1;
			
			while(resultSet.next()) {
				row = new HashMap<String, String>();
				for(i = 1; i <= resultSetMetaData.getColumnCount(); i++) {
					// Keys come from getColumnName, so the caller's lookups of "GROUP_ID" and
					// "ENTITY_TYPE" rely on the driver reporting those names in upper case.
					columnName = resultSetMetaData.getColumnName(i);
					columnValue = resultSet.getString(columnName);
					row.put(columnName, columnValue);
				}
				result.add(row);
			}

		} finally {
			try {
				if(resultSet!=null)	resultSet.close();
				if(statement!=null)	statement.close();
			} catch (Exception ex) {}
		}

		return result;
	}

	/**
	 * The set merges members across groups, so a user in two groups appears once.
	 */
	private Set<String> getDistinctGroupMembers(List<Map<String, String>> groupInfos , Connection connection) throws Exception {
    	String groupId = null, entityType = null;
        Set<String> userIds = new HashSet<String>();

        for (Map<String, String> groupInfo : groupInfos) {
            groupId = groupInfo.get("GROUP_ID");
            entityType = groupInfo.get("ENTITY_TYPE");

            List<String> groupMemberList = getGroupMembers(groupId, entityType, connection);

            userIds.addAll(groupMemberList);
        }

        return userIds;
    }

    /**
     * Uses the group's own ENTITY_TYPE to read all of its COLLAB_ENTITY codes as one kind: E
     * employee codes, P profiles, D departments, S sites and U user codes, each mapped to USERS
     * codes.
     */
    private List<String> getGroupMembers(String groupId, String entityType, Connection connection) throws Exception {
    	
        List<String> userIdList = null;
        String sql = null;

        String queryForEntityCodes = "SELECT ENTITY_CODE FROM COLLAB_ENTITY WHERE GROUP_ID=?";

        if("E".equalsIgnoreCase(entityType)) {
            sql = String.format("SELECT CODE FROM USERS WHERE EMP_CODE IN (%s)", queryForEntityCodes);
        } else 
        if("P".equalsIgnoreCase(entityType)) {
            sql = String.format("SELECT CODE FROM USERS WHERE PROFILE_ID IN (%s)", queryForEntityCodes);
        } else
        if("D".equalsIgnoreCase(entityType)) {
            sql = "SELECT CODE FROM USERS WHERE EMP_CODE IN (SELECT EMP_CODE FROM EMPLOYEE WHERE DEPT_CODE IN (%s))";
            sql = String.format(sql, queryForEntityCodes);
        } else if("S".equalsIgnoreCase(entityType)) {
            // %1$s inserts the same subquery twice, so this query has two placeholders; site users
            // come from USER_SITE and from the default site of USERS.
            sql = "SELECT USER_ID FROM USER_SITE WHERE SITE_CODE IN (%1$s) UNION SELECT CODE AS USER_ID FROM USERS WHERE SITE_CODE__DEF IN (%1$s)";
            sql = String.format(sql, queryForEntityCodes);
        } else if("U".equalsIgnoreCase(entityType)) {
            sql = queryForEntityCodes;
        }

        PreparedStatement statement = null;
        ResultSet resultSet = null;

        try {
			statement = connection.prepareStatement(sql);
			// Counts "?" characters and binds the group id to each, e.g. 1 for E, P, D and U and 2
			// for S.
			int paramCount = sql.length() - sql.replace("?", "").length();
			for(int index = 1; index <= paramCount; index++) {
				statement.setString(index, groupId);
			}
			resultSet = statement.executeQuery();

			userIdList = new ArrayList<String>();

			while(resultSet.next()) {
				userIdList.add(resultSet.getString(1));
			}
        } finally {
			try {
				if(resultSet!=null)	resultSet.close();
				if(statement!=null)	statement.close();
			} catch (Exception ex) {}
        }

        return userIdList;
    }

	/**
	 * Tries every document for every member and counts the inserts made; documents a user already
	 * has are skipped. E.g. 3 users and 2 documents, one already held by one user, give 5.
	 */
	private int shareContentInCLM(Set<String> userIds,String[] docIds,String transDB) throws Exception
	{
		// One query loads all documents; if none of the ids exist, nothing is shared and 0 is
		// returned.
		List<UserDocContent> userDocContents = getDocumentDetails(docIds,transDB); 
		if(userDocContents.size() == 0) {
			return 0;
		}
		int total = 0;
		for(String userId : userIds) {
			userId = userId.trim();
			for(UserDocContent userDocContent : userDocContents) {
				if(mayInsertContentInCLM(userDocContent, userId,transDB)) {
					total++;
				}
			}
		}
		return total;
	}

	/**
	 * HQL over the UserDocContent entity with the ids bound as a list parameter; the session is
	 * closed before return, so the returned objects are detached.
	 */
	private List<UserDocContent> getDocumentDetails(String[] docIds,String transDB)
	{
		List<UserDocContent> documentDetails = null;
		Session session = null;

		try {
			session = HibernateUtil.getSessionFactory(transDB).openSession();
			List<String> docIdList = Arrays.asList(docIds);

			Query query = session.createQuery("from UserDocContent where docId in (:docIds)");
			query.setParameterList("docIds", docIdList);

			documentDetails = query.getResultList();
			
		} finally {
			if(session!=null) {
				session.close();
			}
		}
		return documentDetails;
	}

	/**
	 * Skips a user who already has the document; otherwise points the entity object at the user,
	 * clears its creation and access dates, and saves it in a transaction of its own. Returns true
	 * only when the save was committed.
	 */
	private boolean mayInsertContentInCLM(UserDocContent docContent, String userId, String transDB) throws Exception {
		Session session = null;
		BaseLogger.log("3", null, "SocialEntEJB.mayInsertContentInCLM()", String.format("Sharing content [%s] to user [%s]", docContent.getDocId(), userId));
		try {
			session = HibernateUtil.getSessionFactory(transDB).openSession();
			String checkContentExistsQuery = "select udc.docId from UserDocContent udc where userId=:userId and docId=:docId"; 
			Query query = session.createQuery(checkContentExistsQuery);
			query.setParameter("userId", userId);
			query.setParameter("docId", docContent.getDocId());
			List<UserDocContent> existingContents = query.getResultList();
			if (existingContents.size() > 0) {
				BaseLogger.log("3", null, "SocialEntEJB.mayInsertContentInCLM()", "Document exists for user: " + userId);
				return false;
			}
			Transaction tx = session.beginTransaction();
			// The same object is passed to save for every user in turn, changed in place each
			// time.
			docContent.setUserId(userId);
			docContent.setCreaDate(null);
			docContent.setLastUserAccDate(null);
			docContent.setLastGenAccDate(null);
			session.save(docContent);
			tx.commit();
			BaseLogger.log("3", null, "SocialEntEJB.mayInsertContentInCLM()", "Content shared successfully to user: " + userId);
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}
	
	/**
	 * Lists messages (posts of type M) sent by userId, newest first, each with text, date in
	 * milliseconds, sender and recipients; the comma-separated USER_ID column is turned into
	 * "first last(code)" names through one IN query per message.
	 */
	@Override
	public String getPreviousMessages(String userId) throws RemoteException, Exception {

		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtForToList = null;
		JSONArray prevMsgArray = new JSONArray();
		JSONObject msgDetails = null;
		String selectQry = null;
		ResultSet toListRs = null;
		ResultSet rs = null;
		

		try {
			mConnDriver = new ConnDriver();
			// Connects by the fixed name "Driver" rather than a user's transaction database, as
			// the methods after it also do.
			mConnection = mConnDriver.getConnectDB("Driver");
			selectQry = "SELECT POST_DESCR,CHG_DATE,CHG_USER, USER_ID FROM COLLAB_POSTS WHERE POST_TYPE='M' AND CHG_USER=? order by CHG_DATE desc";
		
			pstmt = mConnection.prepareStatement(selectQry);
			pstmt.setString(1, userId);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String msg = rs.getString("POST_DESCR");
				Long chgDate = rs.getDate("CHG_DATE").getTime();
				String chgUser = rs.getString("CHG_USER");

				String toList = "";
				toList = checkNull(rs.getString("USER_ID"));
				System.out.println("prev toList: " + toList);
				if (toList.length() > 0);
				String[] toListArr = toList.split(",");
				
				// resolve the recipient codes into "first last(code)" display names
				String noOfq = "";
				for (int i = 0; i < toListArr.length; i++) {
					noOfq += ",?";
				}
				// substring(1) drops the leading comma; split yields at least one item, so there
				// is always a placeholder, e.g. "E1,E2" gives "?,?".
				noOfq = noOfq.substring(1);
				String qry = "select emp_fname,emp_lname,emp_code from employee  where  emp_code in(" + noOfq + ")";
				System.out.println("qry for tolist:"+qry);
				try {

					pstmtForToList = mConnection.prepareStatement(qry);
					for (int i = 0; i < toListArr.length; i++) {
						pstmtForToList.setString(i + 1, toListArr[i]);
					}
					toList = "";
					toListRs = pstmtForToList.executeQuery();
					while (toListRs.next()) {
						String empFName = checkNull(toListRs.getString("emp_fname"));
						String empLName = checkNull(toListRs.getString("emp_lname"));
						String empCode = checkNull(toListRs.getString("emp_code"));
						String empName = empFName + " " + empLName + "(" + empCode + ")";
						toList += "," + empName;
					}
					// Codes missing from EMPLOYEE are left out of the names, and a lookup failure
					// leaves toList empty.
					if (toList.length() > 1) {
						toList = toList.substring(1);
					}
				} catch (Exception e) {
					System.out.println("Exception in geting users details: " + e);
					e.printStackTrace();
				} finally {
					try {
						if (toListRs != null) {
							toListRs.close();
							toListRs = null;
						}
						if (pstmtForToList != null) {
							pstmtForToList.close();
							pstmtForToList = null;
						}
					} catch (Exception e) {
						System.err.println("frnally Exception in geting users details:"+ e.getMessage());
						throw new ITMException(e);
					}
				}
				msgDetails = new JSONObject();
				msgDetails.put("POST_DESCR", checkNull(msg));
				msgDetails.put("CHG_DATE", chgDate);
				msgDetails.put("CHG_USER", checkNull(chgUser));
				msgDetails.put("toList", checkNull(toList));
				prevMsgArray.put(msgDetails);

			}

			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		} catch (ITMException itme) {
			System.out.println("ITMException :CollaborateEJB :getPreviousMessages :==>" + itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getPreviousMessages :==>" + e);
			throw new ITMException(e);
		} finally {
			try {
				if (mConnection != null) {
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					if(pstmtForToList != null) {
						pstmtForToList.close();
						pstmtForToList = null;
					}
					mConnection.close();
					mConnection = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :CollaborateEJB :getPreviousMessages :\n"+ e.getMessage());
				throw new ITMException(e);
			}
		}

		return prevMsgArray.toString();
	}

	/**
	 * Suggests employees in userId's reporting tree, the user and everyone reporting to them at
	 * any depth through Oracle CONNECT BY on REPORT_TO, whose first name starts with nameLike,
	 * ignoring case.
	 */
	@Override
	public String getUsersSuggestion(String nameLike, String userId) throws RemoteException, Exception {
		System.out.println(" --------------- getUsersSuggestion called -------------------");
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		String selectQry = null;
		JSONArray usersList = new JSONArray();
		ResultSet rs = null;
		nameLike += "%";
		JSONObject userDetails = null;
		try {
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB("Driver");
			// In Oracle a WHERE clause without joins is applied after the hierarchy is built, so
			// the name filter narrows the tree rather than cutting its branches.
			selectQry = "select * from " + "(SELECT * FROM "
					+ "(SELECT emp_code,emp_fname,emp_lname,report_to,level lvl FROM employee"
					+ " where upper(emp_fname) like upper(?)" + " START WITH emp_code=? "
					+ " CONNECT BY Prior Emp_Code = Report_To )" + ")";

			pstmt = mConnection.prepareStatement(selectQry);
			pstmt.setString(1, nameLike);
			pstmt.setString(2, userId);
			rs = pstmt.executeQuery();
			System.out.println("selectQry =:" + selectQry);
			while (rs.next()) {

				String lname = rs.getString("emp_lname");
				String fnameName = rs.getString("emp_fname");
				String userName = fnameName + " " + lname;
				String empCode = rs.getString("emp_code");
				userDetails = new JSONObject();
				userDetails.put("userName", checkNull(userName));
				userDetails.put("empCode", checkNull(empCode));
				usersList.put(userDetails);
			}

			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		} catch (ITMException itme) {
			System.out.println("ITMException :CollaborateEJB :getUsersSuggestion :==>" + itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getUsersSuggestion :==>" + e);
			throw new ITMException(e);
		} finally {
			try {
				if (mConnection != null) {
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					mConnection.close();
					mConnection = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :CollaborateEJB :getUsersSuggestion :\n"+ e.getMessage());
				throw new ITMException(e);
			}
		}
		System.out.println(" Row count" + usersList.length());
		return usersList.toString();
	}
	
	/**
	 * Lists loginEmpCode and everyone below them in the REPORT_TO hierarchy, with the first name
	 * alone as userName.
	 */
	@Override
	public String getSubordinates(String loginEmpCode) throws RemoteException, Exception {
		
		System.out.println( " ------------------ getSubordinates  -------------------");
		
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		String selectQry = null;
		JSONArray usersList = new JSONArray();
		ResultSet rs = null;
		
		JSONObject userDetails = null;
		try {
				mConnDriver = new ConnDriver();
				mConnection = mConnDriver.getConnectDB("Driver");
				selectQry = "select * from (SELECT * FROM (SELECT emp_code,emp_fname,report_to,level lvl FROM employee  "
								+ " START WITH emp_code=?"
								+ " CONNECT BY Prior Emp_Code = Report_To ))";
				pstmt = mConnection.prepareStatement(selectQry);
				pstmt.setString(1, loginEmpCode);
				
				System.out.println("selectQry="+selectQry);
				rs = pstmt.executeQuery();
				while (rs.next()) {

					String userName = rs.getString("emp_fname");
					String empCode = rs.getString("EMP_CODE"); 
			
					userDetails = new JSONObject();
					userDetails.put("userName", checkNull(userName));
					userDetails.put("empCode", checkNull(empCode));
					usersList.put(userDetails);
				}

				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
		} catch (ITMException itme) {
			System.out.println("ITMException :CollaborateEJB :getsubordinates :==>" + itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getsubordinates :==>" + e);
			throw new ITMException(e);
		} finally {
			try {
				if (mConnection != null) {
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					mConnection.close();
					mConnection = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :CollaborateEJB :getsubordinates :\n"+ e.getMessage());
				throw new ITMException(e);
			}
		}
		System.out.println("Row count" + usersList.length());
		return usersList.toString();
	}
	
	/**
	 * Keeps, from a comma-separated list of sales person codes, the active ones whose item series
	 * has a current period, with one placeholder per code.
	 */
	@Override
	public String getValidUsers(String userList) throws RemoteException, Exception {
		
		System.out.println(" ------------------ Valid users-list  -------------------"+ userList);
		
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		String selectQry = null;
		JSONArray usersList = new JSONArray();
		ResultSet rs = null;
		
		JSONObject userDetails = null;
		try {
				mConnDriver = new ConnDriver();
				mConnection = mConnDriver.getConnectDB("Driver");
				// ITEMSER and SALES_PERS are joined on ITEM_SER, so an active sales person is
				// listed only when their own item series has an event period ending after
				// SYSDATE.
				selectQry = "SELECT sales_pers.sales_pers as sales_pers ,sales_pers.sp_name as sp_name "+
						    " FROM ITEMSER INNER JOIN SALES_PERS ON SALES_PERS.ITEM_SER = ITEMSER.ITEM_SER"+
						    " WHERE ITEMSER.ITEM_SER IN ( select  distinct e.item_ser from event_strg e,PERIOD p "+ 
                            " where  p.code=e.period_to and SYSDATE < p.to_date ) AND SALES_PERS.ACTIVE_YN='Y' and sales_pers.sales_pers in ";

				String[] userListArr = userList.split(",");
				int listLen = userListArr.length;
				
				String noOfqtn = "";
				for(int i=0; i<listLen; i++) {
					noOfqtn+= ",?"; 
				}				
				
				// Drops the leading comma of the placeholder list, e.g. "S1,S2" gives "?,?".
				noOfqtn = noOfqtn.substring(1);
				selectQry+= "(" +noOfqtn + ")";
				System.out.println("selectQry="+selectQry);
				
				pstmt = mConnection.prepareStatement(selectQry);
				for(int i=0; i<listLen; i++) {
					pstmt.setString(i+1, userListArr[i]);
						}				
				rs = pstmt.executeQuery();
				while (rs.next()) {

					String spCode = rs.getString("sales_pers");
					String spName = rs.getString("sp_name"); 
					userDetails = new JSONObject();
					userDetails.put("spCode", checkNull(spCode));
					userDetails.put("spName", checkNull(spName));
					usersList.put(userDetails);
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
		} catch (ITMException itme) {
			System.out.println("ITMException :CollaborateEJB :getValidUsers :==>" + itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getValidUsers :==>" + e);
			throw new ITMException(e);
		} finally {
			try {
				if (mConnection != null) {
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					mConnection.close();
					mConnection = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :CollaborateEJB :getValidUsers :\n"+ e.getMessage());
				throw new ITMException(e);
			}
		}
		System.out.println("Row count" + usersList.length());
		return usersList.toString();
	}

	/**
	 * Item series that have an event whose ending period is after SYSDATE, filtered by a
	 * description prefix, ignoring case.
	 */
	@Override
	public String getCurrentScheduledBuList(String qr) throws RemoteException, Exception {
		System.out.println( " ------------------ getCurrentScheduledBuList  -------------------");
		
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		String selectQry = null;
		JSONArray buList = new JSONArray();
		ResultSet rs = null;
		qr += "%";
		JSONObject buDetails = null;
		try {
				mConnDriver = new ConnDriver();
				mConnection = mConnDriver.getConnectDB("Driver");
				selectQry = "SELECT ITEM_SER,DESCR FROM ITEMSER WHERE ITEM_SER IN (select  distinct e.item_ser from event_strg e,PERIOD p where  p.code=e.period_to and SYSDATE < p.to_date) and UPPER(DESCR) like UPPER(?)";
				System.out.println("selectQry="+selectQry);
				pstmt = mConnection.prepareStatement(selectQry);
				pstmt.setString(1, qr);
				rs = pstmt.executeQuery();
				while (rs.next()) {
					String descr = rs.getString("DESCR");
					String itemSer = rs.getString("ITEM_SER");
					buDetails = new JSONObject();
					buDetails.put("descr", checkNull(descr));
					buDetails.put("itemSer", checkNull(itemSer));
					buList.put(buDetails);
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
		} catch (ITMException itme) {
			System.out.println("ITMException :CollaborateEJB :getCurrentScheduledBuList :==>" + itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getCurrentScheduledBuList :==>" + e);
			throw new ITMException(e);
		} finally {
			try {
				if (mConnection != null) {
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					mConnection.close();
					mConnection = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :CollaborateEJB :getCurrentScheduledBuList :\n"+ e.getMessage());
				throw new ITMException(e);
			}
		}
		System.out.println("Row count" + buList.length());
		return buList.toString();
	}
	
	/**
	 * All active sales persons of the item series with a current period, without a name filter.
	 */
	@Override
	public String getCurrentScheduledBuUsersList() throws RemoteException, Exception {
		
		System.out.println(" ------------------ getCurrentScheduledBuUsersList  All -------------------");
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		String selectQry = null;
		JSONArray usersList = new JSONArray();
		ResultSet rs = null;
		JSONObject userDetails = null;
		try {
				mConnDriver = new ConnDriver();
				mConnection = mConnDriver.getConnectDB("Driver");
				selectQry = "SELECT sales_pers.sales_pers as sales_pers ,sales_pers.sp_name as sp_name "+
						    " FROM ITEMSER INNER JOIN SALES_PERS ON SALES_PERS.ITEM_SER = ITEMSER.ITEM_SER  WHERE ITEMSER.ITEM_SER IN ( select  distinct e.item_ser from event_strg e,PERIOD p "+ 
                            " where  p.code=e.period_to and SYSDATE < p.to_date ) AND SALES_PERS.ACTIVE_YN='Y' ";
				System.out.println("selectQry="+selectQry);
				pstmt = mConnection.prepareStatement(selectQry);
				rs = pstmt.executeQuery();
				while (rs.next()) {

					String spCode = rs.getString("sales_pers");
					String spName = rs.getString("sp_name"); 
					userDetails = new JSONObject();
					userDetails.put("spName", checkNull(spName));
					userDetails.put("spCode", checkNull(spCode));
					usersList.put(userDetails);
				}

				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
		} catch (ITMException itme) {
			System.out.println("ITMException :CollaborateEJB :getCurrentScheduledBuUsersList :==>" + itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getCurrentScheduledBuUsersList :==>" + e);
			throw new ITMException(e);
		} finally {
			try {
				if (mConnection != null) {
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					mConnection.close();
					mConnection = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :CollaborateEJB :getCurrentScheduledBuUsersList :\n"+ e.getMessage());
				throw new ITMException(e);
			}
		}
		System.out.println("Row count" + usersList.length());
		return usersList.toString();
	}

	/*
	 * From here to the end of the class:
	 * Each method opens its own connection, runs one parameterised query and closes the statement and
	 * connection before it returns, so nothing is kept between calls.
	 */
	public String getUserListForGivenBuList(String buList) throws RemoteException,Exception {
		System.out.println(" ------------------ getUserListForGivenBuList  -------------------");
		
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		
		JSONArray usersList = new JSONArray();
		ResultSet rs = null;
		
		String selectQry = "";
		
		try
		{
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB("Driver");
			
			// Active sales persons whose ITEM_SER is one of the comma-separated codes, e.g. "A,B"
			// gives IN (?,?).
			selectQry = "SELECT sales_pers, sp_name, ACTIVE_YN, ITEM_SER FROM SALES_PERS where ACTIVE_YN='Y' and  ITEM_SER in ";
			String[] buListArr = buList.split(",");
			int listLen = buListArr.length;
			String noOfqtn ="";
			
			for (int i = 0; i < listLen; i++){
				noOfqtn += ",?";
			}
			
			noOfqtn = noOfqtn.substring(1);
			
			selectQry += " ("+noOfqtn+")";
			
			System.out.println("selectQry="+selectQry);
			
			pstmt = mConnection.prepareStatement(selectQry);
			
			for (int i = 0; i < listLen; i++){
				pstmt.setString(i+1, buListArr[i]);
			}
			 
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				String spCode = rs.getString("sales_pers");
				String spName = rs.getString("sp_name");
				
				JSONObject userDetails = new JSONObject();
				userDetails.put("spName", checkNull(spName));
				userDetails.put("spCode", checkNull(spCode));
				usersList.put(userDetails);
				
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

		} catch (ITMException itme){
			System.out.println("ITMException :CollaborateEJB :getUserListForGivenBuList :==>"+itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getUserListForGivenBuList :==>"+e);
			throw new ITMException(e);
		} finally{
               try{
			 if (mConnection != null) {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				mConnection.close();
				mConnection = null;
			}
		   }catch(Exception e) {
			  System.err.println("Exception :CollaborateEJB :getUserListForGivenBuList :\n"+e.getMessage());
			  throw new ITMException(e); 
		   }
        }
		System.out.println("Row count"+usersList.length());
		return usersList.toString();
	}
	/**
	 * Sales persons sharing buUserId's item series whose name starts with nameLike, ignoring case;
	 * the subquery has to return a single row, or the database raises an error.
	 */
	public String getSuggestionForBuAdmin(String buUserId, String nameLike)throws RemoteException,Exception {
		System.out.println(" --------------- getSuggestionForBuAdmin called -------------------");
		
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		
		JSONArray usersList = new JSONArray();
		ResultSet rs = null;

		try
		{
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB("Driver");
			
			nameLike=nameLike+"%";
			String selectQry ="Select SALES_PERS, SP_NAME, ITEM_SER "+
					 		  "from SALES_PERS where item_ser =(Select item_ser from SALES_PERS where SALES_PERS=?) "+
					 		  "AND upper(SP_NAME) LIKE upper(?)";
			pstmt = mConnection.prepareStatement(selectQry);
			pstmt.setString(1, buUserId);
			pstmt.setString(2, nameLike);
			rs = pstmt.executeQuery();
			System.out.println("selectQry =:"+selectQry);
			while (rs.next()) {
				String spName = rs.getString("SP_NAME");
				String salesPers = rs.getString("SALES_PERS");
				
				JSONObject userDetails = new JSONObject();
				userDetails.put("spName", checkNull(spName));
				userDetails.put("salesPers", checkNull(salesPers));
				usersList.put(userDetails);
				
			
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

		} catch (ITMException itme){
			System.out.println("ITMException :CollaborateEJB :getSuggestionForBuAdmin :==>"+itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getSuggestionForBuAdmin :==>"+e);
			throw new ITMException(e);
		} finally{
            try{
			if (mConnection != null) {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				mConnection.close();
				mConnection = null;
			}
			}catch(Exception e){
				System.err.println("Exception :CollaborateEJB :getSuggestionForBuAdmin :\n"+e.getMessage());
				throw new ITMException(e); 
			}
        }
		
		System.out.println(" getSuggestionForBuAdmin Row count"+usersList.length());
		return usersList.toString();
	}
	
	/**
	 * Every sales person in buUserId's item series, including buUserId.
	 */
	public String getAllUsersUnderBuAdmin(String buUserId) throws RemoteException,Exception {
		System.out.println(" ------------------ getAllUsersUnderBuAdmin  -------------------");
		
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		
		JSONArray usersList = new JSONArray();
		ResultSet rs = null;

		try
		{
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB("Driver");
			
			String selectQry = "Select SALES_PERS, SP_NAME, ITEM_SER from SALES_PERS where item_ser =(Select item_ser from SALES_PERS where SALES_PERS=?)";
			pstmt = mConnection.prepareStatement(selectQry);
			
			pstmt.setString(1, buUserId);
			
			System.out.println("selectQry="+selectQry);
			
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				String userName = rs.getString("SP_NAME");
				String salesPers = rs.getString("SALES_PERS");
				
				JSONObject userDetails = new JSONObject();
				userDetails.put("spName", checkNull(userName));
				userDetails.put("spCode", checkNull(salesPers));
				usersList.put(userDetails);
				
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

		} catch (ITMException itme){
			System.out.println("ITMException :CollaborateEJB :getAllUsersUnderBuAdmin :==>"+itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getAllUsersUnderBuAdmin :==>"+e);
			throw new ITMException(e);
		} finally{
           try{
			if (mConnection != null) {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				mConnection.close();
				mConnection = null;
			}
           }catch(Exception e){
			  System.err.println("Exception :CollaborateEJB :getsubordinates :\n"+e.getMessage());
			  throw new ITMException(e); 
           }
        }
		System.out.println("Row count"+usersList.length());
		return usersList.toString();
	}
	
	/**
	 * Keeps the listed codes that share buUserId's item series; buUserId takes the first
	 * placeholder, so list items bind from the second, e.g. "S1,S2" binds buUserId, S1, S2.
	 */
	public String getValidUsersForBuAdmin(String buUserId, String userList) throws RemoteException,Exception {
		System.out.println(" ------------------ getValidUsersForBuAdmin  -------------------"+userList);
		
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		
		JSONArray usersList = new JSONArray();
		ResultSet rs = null;

		try
		{
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB("Driver");
			
			String selectQry = "Select SALES_PERS, SP_NAME, ITEM_SER from SALES_PERS where item_ser =(Select item_ser from SALES_PERS where SALES_PERS=?) AND SALES_PERS IN";
			
			String[] userListArr = userList.split(",");
			int listLen = userListArr.length;
			String noOfqtn ="";
			
			for (int i = 0; i < listLen; i++){
				noOfqtn += ",?";
			}
			
			noOfqtn = noOfqtn.substring(1);
			
			selectQry += "("+noOfqtn+")";
			
			System.out.println("selectQry="+selectQry);
			
			pstmt = mConnection.prepareStatement(selectQry);
			pstmt.setString(1, buUserId);
			for (int i = 0; i < listLen; i++){
				pstmt.setString(i + 2, userListArr[i]);
			}
			
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				String salesPers = rs.getString("SALES_PERS");
				
				String spName = rs.getString("SP_NAME");
				
				JSONObject userDetails = new JSONObject();
				userDetails.put("spCode", checkNull(salesPers));
				userDetails.put("spName", checkNull(spName));
				
				usersList.put(userDetails);
				
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

		} catch (ITMException itme){
			System.out.println("ITMException :CollaborateEJB :getValidUsersForBuAdmin :==>"+itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getValidUsersForBuAdmin :==>"+e);
			throw new ITMException(e);
		} finally{
            try{
			if (mConnection != null) {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				mConnection.close();
				mConnection = null;
			}
            }catch(Exception e){
			  System.err.println("Exception :CollaborateEJB :getValidUsersForBuAdmin :\n"+e.getMessage());
			  throw new ITMException(e); 
            }
        }
		
		System.out.println(" getValidUsersForBuAdmin Row count"+usersList.length());
		return usersList.toString();
	}
	
	/**
	 * Returns SUPER_ADMIN or BU_ADMIN when an SFAPARM row's value equals the user's profile id
	 * with trailing spaces removed and the parameter name is one of those two; if both match, the
	 * row read last wins, and otherwise "" is returned.
	 */
	public String getUserType(String empCode)throws RemoteException,Exception {
		System.out.println(" ------------------ getUserType from ejb  -------------------");
		
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		
		String userType = "";
		ResultSet rs = null;

		try
		{
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB("Driver");
			
			String selectQry = "select p.PARM_NAME,p.PARM_VALUE, u.profile_id "+
							   "from users u ,SFAPARM p "+
					           "where rtrim(u.profile_id) = p.parm_value AND u.EMP_CODE=?";
			
			pstmt = mConnection.prepareStatement(selectQry);
			
			pstmt.setString(1, empCode);
			
			System.out.println("selectQry="+selectQry);
			
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				String tempUserType = rs.getString("PARM_NAME");
				System.out.println("user type ["+tempUserType+"]");
				if ("SUPER_ADMIN".equalsIgnoreCase(tempUserType) || "BU_ADMIN".equalsIgnoreCase(tempUserType)) {
					userType = tempUserType;
				}
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

		} catch (ITMException itme){
			System.out.println("ITMException :CollaborateEJB :getUserType :==>"+itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getUserType :==>"+e);
			throw new ITMException(e);
		} finally{
            try{
			if (mConnection != null) {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				mConnection.close();
				mConnection = null;
			}
            }catch(Exception e){
			  System.err.println("Exception :CollaborateEJB :getUserType :\n"+e.getMessage());
			  throw new ITMException(e); 
            }
        }
		return userType;
	}
	
	/**
	 * Same lookup as the two-argument overload, but on the "Driver" connection and with spCode and
	 * spName keys.
	 */
	public String getUserDetailsList(String userList) throws RemoteException,Exception {
		System.out.println(" ------------------ getUserDetailsList  -------------------"+userList);
		
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		
		JSONArray usersList = new JSONArray();
		ResultSet rs = null;

		try
		{
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB("Driver");
			
			String selectQry = "select emp_fname,emp_lname,emp_code from employee  where  emp_code in ";
			
			String[] userListArr = userList.split(",");
			int listLen = userListArr.length;
			String noOfqtn ="";
			
			for (int i = 0; i < listLen; i++){
				noOfqtn += ",?";
			}
			
			noOfqtn = noOfqtn.substring(1);
			
			selectQry += "("+noOfqtn+")";
			
			System.out.println("selectQry="+selectQry);
			
			pstmt = mConnection.prepareStatement(selectQry);
			
			for (int i = 0; i < listLen; i++){
				pstmt.setString(i+1, userListArr[i]);
			}
			
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				String empFname = checkNull(rs.getString("emp_fname"));
				
				String empLname = checkNull(rs.getString("emp_lname"));								
				
				String empCode = checkNull(rs.getString("emp_code"));
			
				String spName = empFname+" "+empLname;
				
				JSONObject userDetails = new JSONObject();
				userDetails.put("spCode", checkNull(empCode));
				userDetails.put("spName", checkNull(spName));
				usersList.put(userDetails);
				
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

		} catch (ITMException itme){
			System.out.println("ITMException :CollaborateEJB :getUserDetailsList :==>"+itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getUserDetailsList :==>"+e);
			throw new ITMException(e);
		} finally{
               try{
			if (mConnection != null) {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				mConnection.close();
				mConnection = null;
			}
               }catch(Exception e){
				  System.err.println("Exception :CollaborateEJB :getUserDetailsList :\n"+e.getMessage());
				  throw new ITMException(e); 
               }
        }
		
		System.out.println(" getUserDetailsList Row count"+usersList.length());
		return usersList.toString();
	}
	
	/**
	 * Maps employee codes to USERS codes; the order follows the database, not the input, and an
	 * employee with several users adds several codes.
	 */
	public ArrayList<String> getUseridListByEmpCode(String empCodeList) throws RemoteException,Exception {
		System.out.println(" ------------------ getUseridListByEmpCode  -------------------");
		System.out.println("empCodeList["+empCodeList+"]");
		
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		
		JSONArray usersList = new JSONArray();
		ArrayList<String> userIdListArr = new ArrayList<String>();
		ResultSet rs = null;

		try
		{
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB("Driver");
			
			String selectQry = "select CODE  from users  where EMP_CODE in ";
			
			String[] userListArr = empCodeList.split(",");
			int listLen = userListArr.length;
			String noOfqtn ="";
			
			for (int i = 0; i < listLen; i++){
				noOfqtn += ",?";
			}
			
			noOfqtn = noOfqtn.substring(1);
			
			selectQry += "("+noOfqtn+")";
			
			System.out.println("selectQry="+selectQry);
			
			pstmt = mConnection.prepareStatement(selectQry);
			
			for (int i = 0; i < listLen; i++){
				pstmt.setString(i+1, userListArr[i]);
			}
			
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				String userId = checkNull(rs.getString("CODE"));
				userIdListArr.add(userId);
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

		} catch (ITMException itme){
			System.out.println("ITMException :CollaborateEJB :getUseridListByEmpCode :==>"+itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getUseridListByEmpCode :==>"+e);
			throw new ITMException(e);
		} finally{
                 try{
			if (mConnection != null) {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				mConnection.close();
				mConnection = null;
			}
               }catch(Exception e){
				  System.err.println("Exception :CollaborateEJB :getUserDetailsList :\n"+e.getMessage());
				  throw new ITMException(e); 
               }
        }
		
		System.out.println(" getUserIdsList userIdListArr :"+userIdListArr);
		return userIdListArr;
	}
	
	/**
	 * Returns the trimmed social_opt of the enterprise, or "" when there is no such row or the
	 * value is null.
	 */
	public String getSocialOpt(String enterprise) throws Exception {
	    System.out.println(" ------------------ getSocialOpt -------------------");

	    ConnDriver mConnDriver = null;
	    Connection mConnection = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;

	    String socialOpt = "";

	    try {
	        mConnDriver = new ConnDriver();
	        mConnection = mConnDriver.getConnectDB("Driver");
	        
	        // Reads social_opt for the given enterprise
	        String selectQry = "SELECT social_opt FROM enterprise WHERE enterprise = ?";

	        pstmt = mConnection.prepareStatement(selectQry);
	        pstmt.setString(1, enterprise); // Setting the enterprise parameter

	        rs = pstmt.executeQuery();

	        if (rs.next()) {
	            socialOpt = checkNull(rs.getString("social_opt"));
	        }

	        if (rs != null) {
	            rs.close();
	            rs = null;
	        }
	        if (pstmt != null) {
	            pstmt.close();
	            pstmt = null;
	        }

	    } catch (ITMException itme) {
	        System.out.println("ITMException : SocialEntEJB : getSocialOpt :==>" + itme);
	        throw itme;
	    } catch (Exception e) {
	        System.out.println("Exception : SocialEntEJB : getSocialOpt :==>" + e);
	        throw new ITMException(e);
	    } finally {
	        try {
	            if (mConnection != null) {
	                if (pstmt != null) {
	                    pstmt.close();
	                    pstmt = null;
	                }
	                mConnection.close();
	                mConnection = null;
	            }
	        } catch (Exception e) {
	            System.err.println("Exception : SocialEntEJB : getSocialOpt :\n" + e.getMessage());
	            throw new ITMException(e);
	        }
	    }

	    System.out.println("getSocialOpt value: " + socialOpt);
	    return socialOpt;
	}
}
