/*
 * Stores and reads user notifications: each message is one NOTIFICATION_MSG row, and each
 * recipient gets a NOTIFICATION_LOG row keyed by MSGID and TOCODE whose STATUS value decides which
 * lists, counters and updates pick it up. Recipients come from the USERGROUPS membership tables,
 * from the USERS table or from a salesperson reporting hierarchy, and push device identifiers come
 * from USER_DEVICE. Each method that touches the database opens its own connection through
 * ConnDriver and closes it in its finally block, so calls share no state. Some methods build on
 * others: both bulk save paths end in saveMessagesForUsers, both status updaters select IDs
 * through getDBColumnValues first, and the menu counter embeds getCollabGroupCount. Most methods
 * log and swallow exceptions and return whatever they had built by then.
 */
package ibase.webitm.notification.ejb;

import ibase.ejb.E12NotificationLog;
import ibase.scheduler.ejb.BaseRegisteredEJB;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.ejb.Stateless;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless bean with no instance fields, so any pooled instance can serve any call; every result
 * is built from local variables and fresh database reads.
 */
@Stateless
public class NotificationEJB extends BaseRegisteredEJB implements
		NotificationEJBRemote {
	/**
	 * Builds a MESSAGES document of the user's unread messages. Text and sender are inserted
	 * with XML escaping. On error the document holds the rows read so far.
	 */
	public String getMessagesXML(String userCode) throws RemoteException, ITMException {

		// The root element is opened before the try and closed after the finally, so a failed
		// query still returns a MESSAGES wrapper (possibly empty) rather than nothing.
		StringBuffer msgXml = new StringBuffer(
				"<MESSAGES>");
		Connection connectionObject = null;
		PreparedStatement pstmtDescr = null;
		ResultSet rs = null;
		String sql = "";

		E12GenericUtility genUtil = new E12GenericUtility();

		try {
			ConnDriver connDriver = new ConnDriver();
			connectionObject = connDriver.getConnectDB("Driver");

			// DISTINCT applies to the whole selected row, not to MSGID alone. Only this
			// recipient's status 0 log rows are joined to their message text, and rows come newest
			// first by LOGTIME.
			sql = "SELECT DISTINCT(a.MSGID),a.STATUS,b.MESSAGE,b.FROMCODE,b.LOGTIME FROM NOTIFICATION_LOG a,NOTIFICATION_MSG b WHERE a.TOCODE = ? AND "
					+ "a.STATUS = 0 AND a.MSGID = b.MSGID  ORDER BY b.LOGTIME DESC";
			pstmtDescr = connectionObject.prepareStatement(sql);
			pstmtDescr.setString(1, userCode);
			
			rs = pstmtDescr.executeQuery();
			while (rs.next()) {
				msgXml.append("<MESSAGE");
				// Both attribute values come from numeric columns (getLong and getInt), so they
				// are written without escaping, unlike FROM and TEXT below.
				msgXml.append(" id='" + rs.getLong(1) + "' ");
				msgXml.append(" status='" + rs.getInt(2) + "'>");
				msgXml.append("<FROM>");
				msgXml.append(E12GenericUtility.escapeXml(rs.getString(4)));
				msgXml.append("</FROM>");
				msgXml.append("<TEXT>");
				msgXml.append(E12GenericUtility.escapeXml(rs.getString(3)));
				msgXml.append("</TEXT>");
				msgXml.append("<TIME>");	
				String dateTime="";
				// Formatting uses the display date-time pattern from E12GenericUtility; if that
				// throws, the raw Timestamp text is used instead and the error is logged, so one
				// bad date does not abort the whole list.
				try {
					Timestamp date=rs.getTimestamp(5);
					dateTime=genUtil.getValidDateTimeString(date,genUtil.getDispDateTimeFormat());
				} catch (Exception e) {
					Timestamp date=rs.getTimestamp(5);
					dateTime=date.toString();
					BaseLogger.log("0", null, null, "LOGTIME Date Format error" + e.getMessage());					
				}
				msgXml.append(dateTime);
				msgXml.append("</TIME>");
				msgXml.append("</MESSAGE>");
			}
			
			if(pstmtDescr != null){
				pstmtDescr.close();
			}
			
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in NotificationEJB  == >");
			e.printStackTrace();
		} finally {
			// The connection is closed only if it is still open, and a failure while closing is
			// logged and not rethrown, so the XML built so far is still returned.
			try {
				if (connectionObject != null && !connectionObject.isClosed())
					connectionObject.close();
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception :NotificationEJB :==>\n" + e.getMessage());
			}
		}

		msgXml.append("</MESSAGES>");
		return msgXml.toString();
	}
	
	/**
	 * Returns PERMISSIONS with two lists: SELECTED holds the groups the user belongs to,
	 * UNSELECTED holds every other group code. For example, a user in group A, with GROUPS holding
	 * A, B and C, gets SELECTED A and UNSELECTED B, C. On error the document holds whatever was
	 * appended before the failure.
	 */
	public String getPermissionsForUser(String userCode) throws RemoteException, ITMException {

		StringBuffer msgXml = new StringBuffer(
				"<PERMISSIONS>");
		Connection connectionObject = null;
		PreparedStatement pstmtDescr = null;
		ResultSet rs = null;
		String sql = "";

		try {
			ConnDriver connDriver = new ConnDriver();
			connectionObject = connDriver.getConnectDB("Driver");
			
			sql = "SELECT GROUPCODE FROM USERGROUPS WHERE USERCODE = ?";
			pstmtDescr = connectionObject.prepareStatement(sql);
			pstmtDescr.setString(1, userCode);
			rs = pstmtDescr.executeQuery();
			msgXml.append("<SELECTED>");
			while (rs.next()) {
				msgXml.append("<GROUP>");
				msgXml.append(rs.getString("GROUPCODE"));
				msgXml.append("</GROUP>");
			}
			msgXml.append("</SELECTED>");
			if (pstmtDescr != null){
				pstmtDescr.close();
			}
			
			// The subquery binds the same user code as the first query, so the two lists split the
			// GROUPS table between them, and DISTINCT collapses repeated group codes.
			sql = "SELECT DISTINCT(GROUPCODE) FROM GROUPS WHERE GROUPCODE NOT IN (SELECT GROUPCODE FROM USERGROUPS WHERE USERCODE = ?)";
			pstmtDescr = connectionObject.prepareStatement(sql);

			pstmtDescr.setString(1, userCode);
			rs = pstmtDescr.executeQuery();
			msgXml.append("<UNSELECTED>");
			while (rs.next()) {
				msgXml.append("<GROUP>");
				msgXml.append(rs.getString("GROUPCODE"));
				msgXml.append("</GROUP>");
			}
			msgXml.append("</UNSELECTED>");
			if(pstmtDescr != null){
				pstmtDescr.close();
			}
			
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in NotificationEJB  == >");
			e.printStackTrace();
		} finally {
			try {
				if (connectionObject != null && !connectionObject.isClosed())
					connectionObject.close();
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception :NotificationEJB :==>\n" + e.getMessage());
			}
		}

		msgXml.append("</PERMISSIONS>");
		return msgXml.toString();
	}
	
	/**
	 * Returns "Group Already Exist" when the count is above zero, and "SUCCESS" after a new row is
	 * inserted. If any step throws, msg keeps its initial empty string, so callers see "" on
	 * failure.
	 */
	public String addGroup(String groupCode) throws RemoteException, ITMException {
		String msg = "";
		Connection connectionObject = null;
		PreparedStatement pstmtDescr = null;
		ResultSet rs = null;
		String sql = "";

		try {
			ConnDriver connDriver = new ConnDriver();
			connectionObject = connDriver.getConnectDB("Driver");
			
			sql = "SELECT COUNT(*) FROM GROUPS WHERE GROUPCODE = ?";
			pstmtDescr = connectionObject.prepareStatement(sql);
			pstmtDescr.setString(1, groupCode);
			rs = pstmtDescr.executeQuery();
			int groupCount = 0;			
			if (rs.next()) {				
				groupCount = rs.getInt(1);				
			}
			if (pstmtDescr != null){
				pstmtDescr.close();
			}
			// The count is read and the statement closed before the branch, so the insert reuses
			// the same connection and runs only for a code that was absent when counted.
			if(groupCount > 0){
				msg = "Group Already Exist";
			}else{
				sql = "INSERT INTO GROUPS(GROUPCODE) VALUES(?)";
				pstmtDescr = connectionObject.prepareStatement(sql);
				pstmtDescr.setString(1, groupCode);
				pstmtDescr.executeUpdate();				
				if (pstmtDescr != null){
					pstmtDescr.close();				
				}
				msg = "SUCCESS";
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in NotificationEJB  == >");
			e.printStackTrace();
		} finally {
			try {
				if (connectionObject != null && !connectionObject.isClosed())
					connectionObject.close();
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception :NotificationEJB :==>\n" + e.getMessage());
			}
		}

		return msg;
	}
	
	/**
	 * Replaces the user's whole membership: every existing USERGROUPS row for the user is deleted
	 * first, then one row is inserted per name in the list.
	 */
	public void updatePermissions(String userId, ArrayList<String> groupNames) throws RemoteException, ITMException {
		Connection connectionObject = null;
		PreparedStatement pstmtDescr = null;
		String sql = "";

		try {
			ConnDriver connDriver = new ConnDriver();
			connectionObject = connDriver.getConnectDB("Driver");
			
			// The delete runs even when groupNames is null or empty, so passing no groups leaves
			// the user in no group at all.
			sql = "DELETE FROM USERGROUPS WHERE USERCODE = ?";
			pstmtDescr = connectionObject.prepareStatement(sql);
			pstmtDescr.setString(1, userId);
			pstmtDescr.executeUpdate();
			if(pstmtDescr != null){
				pstmtDescr.close();
			}
			if(groupNames != null && groupNames.size() > 0){
				sql = "INSERT INTO USERGROUPS(USERCODE,GROUPCODE) VALUES(?,?)";
				pstmtDescr = connectionObject.prepareStatement(sql);
				// One prepared statement is reused for every insert, with both parameters set
				// again each time. If an insert throws, for example on a duplicate name the table
				// rejects, the loop stops and later names are not added.
				for (String g : groupNames) {
					pstmtDescr.setString(1, userId);
					pstmtDescr.setString(2, g);
					pstmtDescr.executeUpdate();
				}
				if(pstmtDescr != null){
					pstmtDescr.close();
				}
			}
			
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in NotificationEJB  == >");
			e.printStackTrace();
		} finally {
			try {
				if (connectionObject != null && !connectionObject.isClosed())
					connectionObject.close();
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception :NotificationEJB :==>\n" + e.getMessage());
			}
		}
	}
	
	/**
	 * Returns JSON of the form {"DETAILS":[{"USERNAME","USERCODE","label"},...]}. User levels "0"
	 * and "1" search the USERS table by name. Any other level, including null, searches the
	 * salesperson hierarchy under loginCode. DETAILS is put only after the loop finishes, so any
	 * failure returns "{}".
	 */
	public String getUsersXML(String loginCode, String userLevel, String searchParam) throws RemoteException, ITMException {

		JSONObject respJSONObj = new JSONObject();
		ResultSet rs = null;
		String sql = "";
		PreparedStatement pstmtDescr = null;
		Connection connectionObject = null;
		
		try {
			BaseLogger.log("3", null, null, "getUsersXml" );
			ConnDriver connDriver = new ConnDriver();
			connectionObject = connDriver.getConnectDB("Driver");
			
			if("0".equalsIgnoreCase(userLevel) || "1".equalsIgnoreCase(userLevel)) {
				// Quotes in the search term are doubled before it is placed inside the LIKE
				// pattern; % and _ in the term still act as wildcards. A null term becomes the
				// text null through String.valueOf, so it matches names containing "null".
				sql = "SELECT DISTINCT(CODE) AS USERCODE, NAME AS USERNAME FROM USERS WHERE NAME LIKE '%" +escapeSqlLiteral(searchParam)+ "%'";
				pstmtDescr = connectionObject.prepareStatement(sql);
			} else {
				// This uses an Oracle hierarchical query. It starts at the employee whose EMP_CODE
				// equals loginCode and walks down the REPORT_TO links, so it covers that employee
				// and everyone reporting directly or indirectly to them. B is outer-joined as the
				// manager row. The term must match name or code and be over two characters after
				// trimming: "ab" returns nothing, "abc" is searched.
				sql = new StringBuilder(" SELECT SALES_PERS.SALES_PERS AS USERCODE, SALES_PERS.SP_NAME AS USERNAME FROM SALES_PERS, EMPLOYEE A, EMPLOYEE B ") 
						.append(" WHERE A.EMP_CODE=SALES_PERS.SALES_PERS AND  (SALES_PERS.SP_NAME LIKE '%").append(escapeSqlLiteral(searchParam)).append("%' OR ")
						.append(" SALES_PERS.SALES_PERS LIKE '%").append(escapeSqlLiteral(searchParam)).append("%' ) AND ")
						.append(" '").append(escapeSqlLiteral(searchParam)).append("' IS NOT NULL AND ")
						.append(" LENGTH(TRIM('").append(escapeSqlLiteral(searchParam))
						.append("')) > 2 AND ")
						.append(" B.EMP_CODE(+) = A.REPORT_TO START WITH A.EMP_CODE = ? CONNECT BY PRIOR A.EMP_CODE = A.REPORT_TO").toString();
				pstmtDescr = connectionObject.prepareStatement(sql);
				pstmtDescr.setString(1, loginCode);
			}
			BaseLogger.log("3", null, null, "getUsersXml sql >>" + sql);
			rs = pstmtDescr.executeQuery();
			
			List<JSONObject> pophelpJSONObj = new LinkedList<JSONObject>();
			while (rs.next()) {
				JSONObject detailObj = new JSONObject();
				String userName = E12GenericUtility.checkNull( rs.getString("USERNAME"));
				String userCode = E12GenericUtility.checkNull( rs.getString("USERCODE"));
				detailObj.put("USERNAME", userName);
				detailObj.put("USERCODE", userCode);
				// label shows the user name followed by the code
				detailObj.put("label", userName + "(" + userCode + ")");
				pophelpJSONObj.add(detailObj);
				
			}
			//adding to jsonArray for proper json formatting
			JSONArray jsonPophelpArray = new JSONArray(pophelpJSONObj);
			// The LinkedList is copied into a JSONArray, so the output order is the order in which
			// the rows were read.
			respJSONObj.put("DETAILS", jsonPophelpArray);
			

		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in NotificationEJB  == >" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (connectionObject != null && !connectionObject.isClosed())
					connectionObject.close();
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception :NotificationEJB :==>\n" + e.getMessage());
			}
		}
		BaseLogger.log("2", null, null, "respJSONObj[" + respJSONObj.toString() + "]");
		return respJSONObj.toString();
	}
	
	/**
	 * Returns the distinct user codes that belong to any of the given groups. A null list, or any
	 * query failure, is logged and gives an empty list.
	 */
	public List<String> getUsersForGroups(List<String> groupNames) throws RemoteException, ITMException {
		List<String> users = new ArrayList<String>();
		ResultSet rs = null;
		String sql = "";
		Statement stmt = null;
		Connection connectionObject = null;
		
		try {
			ConnDriver connDriver = new ConnDriver();
			connectionObject = connDriver.getConnectDB("Driver");
			// The IN list is built from quoted literals with doubled quotes. For ["A","B"] the
			// text ends in "IN ('A','B'," before trimming.
			sql = "SELECT DISTINCT(USERCODE) FROM USERGROUPS WHERE GROUPCODE IN (";
			for (String g : groupNames) {
				sql += "'"+ escapeSqlLiteral(g) + "',"; 
			}
			// Removing the last character drops the trailing comma, giving "('A','B')". With an
			// empty list it removes the opening parenthesis instead, the statement then fails, and
			// the caught exception leaves the result empty.
			sql = sql.substring(0,sql.length() -1);
			sql += ")";
			
			BaseLogger.log("3", null, null, "SQL :" + sql);
			stmt = connectionObject.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				users.add(rs.getString(1));
			}
			
			if (stmt != null){
				stmt.close();
			}
			
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in NotificationEJB  == >");
			e.printStackTrace();
		} finally {
			try {
				if (connectionObject != null && !connectionObject.isClosed())
					connectionObject.close();
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception :NotificationEJB :==>\n" + e.getMessage());
			}
		}
		return users;
	}
	
	/**
	 * Inserts the message row once, then hands one log entry per recipient to E12NotificationLog
	 * and returns "sendToId:uuid" strings so callers can match each generated UUID to its target.
	 * Each usersList entry must have the form "userIdTo:sendToId". An entry without a colon makes
	 * substring throw, which stops the loop and returns only the pairs made so far.
	 */
	public List<String> saveNotificationMessagesForUsers(NotificationMessage message, List<String> usersList,String notificationType) throws RemoteException, ITMException {
		String sql = "";
		PreparedStatement pstmtDescr = null;
		Connection connectionObject = null;
		
		String userIdTo="",sendToId = "",msgText ="" ,userIdSend = "",xmlData="";
		List<String> userUUIdList = new ArrayList<String>();
		
		

		try {
			BaseLogger.log("3", null, null, "saveNotificationMessagesForUsers :: [" + usersList + "]" );
			ConnDriver connDriver = new ConnDriver();
			connectionObject = connDriver.getConnectDB("Driver");
			
			E12NotificationLog e12NotificationLog = new E12NotificationLog();
			msgText = message.getMessage();
			userIdSend= message.getFromCode();
			long msgId = message.getId();
			int status = message.getStatus();
			
			
			sql = "INSERT INTO NOTIFICATION_MSG(MSGID,MESSAGE,FROMCODE,LOGTIME,REF_SER,REF_ID,LINE_NO,MSG_ORIGIN) VALUES(?,?,?,?,?,?,?,?)";
			pstmtDescr = connectionObject.prepareStatement(sql);
			// LOGTIME is set to the current time here, not taken from message.getTime() as in
			// saveMessagesForUsers.
			pstmtDescr.setLong(1, message.getId());
			pstmtDescr.setString(2, message.getMessage());
			pstmtDescr.setString(3, message.getFromCode());
			pstmtDescr.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			pstmtDescr.setString(5,message.getRefSer());
			// REF_ID keeps only the text before the first colon, and only when that colon is past
			// index 0. For example "123:4" is stored as "123", while ":4" or "123" are stored
			// unchanged.
			if(message.getRefId().indexOf(":")>0)
			{
				String refId = message.getRefId().substring(0, message.getRefId().indexOf(":"));
				BaseLogger.log("3", null, null, "NotificationEJB.saveNotificationMessagesForUsers() refId :: " + refId);
				pstmtDescr.setString(6,refId);
			}
			else
			{
				pstmtDescr.setString(6,message.getRefId());
			}
			
			pstmtDescr.setLong(7,message.getLineNo());
			pstmtDescr.setString(8,checkNull(message.getMsgOrigin()));
			pstmtDescr.executeUpdate();
			
			if(pstmtDescr != null){
				pstmtDescr.close();
			}

			// The message row is committed before any recipient is processed, so a failure inside
			// the loop below does not undo it.
			connectionObject.commit();
             
			if(usersList != null && usersList.size() > 0){
				
				for (String u : usersList) {
					
					String uuId = UUID.randomUUID().toString();
					// The split is at the first colon only. For example "U1:D7:X" gives userIdTo
					// "U1" and sendToId "D7:X", and both are trimmed by checkNull.
					int firstIndex = u.indexOf(":");
					userIdTo = checkNull(u.substring(0, firstIndex));
					sendToId= checkNull(u.substring(firstIndex+1));
					// The type is normalised inside the loop. A null type becomes "", and once
					// "approvals" is mapped to "A" the variable keeps "A" for every later
					// recipient.
					notificationType=checkNull(notificationType);
            		BaseLogger.log("3", null, null, "NotificationEJB notificationType ["+notificationType+"] userIdTo ["+userIdTo+"] sendToId ["+sendToId+"] u ["+u+"]");

					// A non-empty type logs the message's XML data under that type. An empty type
					// falls to the else branch, which logs the plain message text under type "N".
					if(notificationType.equals("approvals")){
						notificationType="A";
					}
					if(notificationType != null &&  notificationType.length()>0)
					{
						xmlData=message.getXmlData();
						e12NotificationLog.notificationLog(sendToId,notificationType,userIdTo,userIdSend,xmlData,"NotificationEJB",uuId,msgId,status);

					}
					
					else
					{
						e12NotificationLog.notificationLog(sendToId,"N",userIdTo,userIdSend,msgText,"NotificationEJB",uuId,msgId,status);
					}					
					// The first half is the same value as sendToId. For example "U1:D7" adds "D7:"
					// followed by the fresh UUID that was also passed to notificationLog.
					userUUIdList.add(checkNull(u.substring(firstIndex+1))+":"+uuId);
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in NotificationEJB  == >");
			e.printStackTrace();
		} finally {
			try {
				if (pstmtDescr != null)
					pstmtDescr.close();
				
				if (connectionObject != null && !connectionObject.isClosed())
					connectionObject.close();
				
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception :NotificationEJB :==>\n" + e.getMessage());
			}
		}
		
		return userUUIdList;
	}
	
	/**
	 * Writes the message row using message.getTime() as LOGTIME, then one NOTIFICATION_LOG row per
	 * user code carrying the message's own status. Exceptions are logged and swallowed, so callers
	 * cannot tell whether every row was written.
	 */
	public void saveMessagesForUsers(NotificationMessage message, List<String> usersList) throws RemoteException, ITMException {
		String sql = "";
		PreparedStatement pstmtDescr = null;
		Connection connectionObject = null;
		
		try {
			BaseLogger.log("3", null, null, "saveMessagesForUsers:" + usersList);
			ConnDriver connDriver = new ConnDriver();
			connectionObject = connDriver.getConnectDB("Driver");

			sql = "INSERT INTO NOTIFICATION_MSG(MSGID,MESSAGE,FROMCODE,LOGTIME) VALUES(?,?,?,?)";
			pstmtDescr = connectionObject.prepareStatement(sql);
			pstmtDescr.setLong(1, message.getId());
			pstmtDescr.setString(2, message.getMessage());
			pstmtDescr.setString(3, message.getFromCode());
			pstmtDescr.setTimestamp(4, message.getTime());
			pstmtDescr.executeUpdate();			
			
			if(pstmtDescr != null){
				pstmtDescr.close();
			}
			// Committing right after the message insert keeps the message row even if a later
			// recipient insert fails.
			connectionObject.commit();
             
			if(usersList != null && usersList.size() > 0){
				sql = "INSERT INTO NOTIFICATION_LOG(TOCODE,MSGID,STATUS) VALUES (?,?,?)";

				// A fresh statement is prepared for each user and the connection is committed
				// after each insert, so a failure partway keeps the rows already written for
				// earlier users. Closing the statement again in finally has no effect on a closed
				// JDBC statement.
				for (String u : usersList) {

					pstmtDescr = connectionObject.prepareStatement(sql);
					pstmtDescr.setString(1, u);
					pstmtDescr.setLong(2, message.getId());
					pstmtDescr.setInt(3, message.getStatus());
					pstmtDescr.executeUpdate();

					if(pstmtDescr != null){
						pstmtDescr.close();
					}
					
					connectionObject.commit();
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in NotificationEJB  == >");
			e.printStackTrace();
		} finally {
			try {
				if (pstmtDescr != null)
					pstmtDescr.close();
				
				if (connectionObject != null && !connectionObject.isClosed())
					connectionObject.close();
				
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception :NotificationEJB :==>\n" + e.getMessage());
			}
		}
	}
	
	/**
	 * Sends the message to everyone except the listed users. For example, with USERS a, b, c and a
	 * list holding [a], the message is saved for b and c. saveMessagesForUsers opens its own
	 * second connection while this one is still open.
	 */
	public void saveMessagesNotForUsers(NotificationMessage message, List<String> usersList) throws RemoteException, ITMException {
		ResultSet rs = null;
		String sql = "";
		Statement stmt = null;
		Connection connectionObject = null;
		
		try {
			BaseLogger.log("3", null, null, "saveMessagesNotForUsers:" + usersList);
			ConnDriver connDriver = new ConnDriver();
			connectionObject = connDriver.getConnectDB("Driver");
			
			List<String> notUsersList = new ArrayList<String>();
			// A null or empty exclusion list selects every user code. Otherwise each code is
			// quoted with doubled quotes and the trailing comma is cut off before the closing
			// parenthesis.
			if(usersList != null && usersList.size() > 0){
				sql = "SELECT DISTINCT(CODE) FROM USERS WHERE CODE NOT IN (";
				for (String u : usersList) {
					sql += "'"+ escapeSqlLiteral(u) + "',";
				}
				sql = sql.substring(0,sql.length() -1);
				sql += ")";
				BaseLogger.log("3", null, null, "SQL :" + sql);
			}else{
				sql = "SELECT DISTINCT(CODE) FROM USERS";
			}
				
			stmt = connectionObject.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				notUsersList.add(rs.getString(1));
			}
			
			if (stmt != null){
				stmt.close();
			}
			
			// When no user remains, saveMessagesForUsers is not called, so not even the
			// NOTIFICATION_MSG row is written.
			if(notUsersList.size() > 0){
				saveMessagesForUsers(message,notUsersList);	
			}			
			
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in NotificationEJB  == >");
			e.printStackTrace();
		} finally {
			try {
				if (connectionObject != null && !connectionObject.isClosed())
					connectionObject.close();
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception :NotificationEJB :==>\n" + e.getMessage());
			}
		}
	}
	
	/**
	 * Updates one recipient's log row for one message. If no row matches the pair, zero rows
	 * change and nothing signals it.
	 */
	public void updateStatus(String userId, long msgId, int status) throws RemoteException, ITMException {
		ResultSet rs = null;
		String sql = "";
		PreparedStatement pstmtDescr = null;
		Connection connectionObject = null;
		
		try {
			ConnDriver connDriver = new ConnDriver();
			connectionObject = connDriver.getConnectDB("Driver");
			
			sql = "UPDATE NOTIFICATION_LOG SET STATUS = ? WHERE TOCODE = ? AND MSGID = ?";
			pstmtDescr = connectionObject.prepareStatement(sql);
			pstmtDescr.setInt(1, status);
			pstmtDescr.setString(2, userId);
			pstmtDescr.setLong(3, msgId);
			pstmtDescr.executeUpdate();		
			if(pstmtDescr != null){
				pstmtDescr.close();
			}			
			
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in NotificationEJB  == >");
			e.printStackTrace();
		} finally {
			try {
				if (connectionObject != null && !connectionObject.isClosed())
					connectionObject.close();
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception :NotificationEJB :==>\n" + e.getMessage());
			}
		}
	}

	/**
	 * Collects the same user population as getUsersXML without any search filter, saves the
	 * message for all of them through saveMessagesForUsers, and returns the codes. Null codes
	 * become "" through checkNull. The list is returned even when the save fails, because
	 * saveMessagesForUsers swallows its errors.
	 */
	@Override
	public ArrayList<String> saveMessagesForAllUsers(NotificationMessage dbMessage, String loginCode, String userLevel) {
		ResultSet rs = null;
		String sql = "";
		PreparedStatement pstmtDescr = null;
		Connection connectionObject = null;
		ArrayList<String> usersList = new ArrayList<String>();
		
		try {
			BaseLogger.log("3", null, null, "saveMessagesForAllUsers" );
			ConnDriver connDriver = new ConnDriver();
			connectionObject = connDriver.getConnectDB("Driver");
			
			// Levels "0" and "1" take every user in the USERS table. Other levels take the
			// loginCode employee and everyone below them in the REPORT_TO hierarchy who also has a
			// SALES_PERS row.
			if("0".equalsIgnoreCase(userLevel) || "1".equalsIgnoreCase(userLevel)) {
				sql = "SELECT DISTINCT(CODE) AS USERCODE, NAME AS USERNAME FROM USERS";
				pstmtDescr = connectionObject.prepareStatement(sql);
			} else {
				sql = " SELECT SALES_PERS.SALES_PERS AS USERCODE, SALES_PERS.SP_NAME AS USERNAME FROM SALES_PERS, EMPLOYEE A, EMPLOYEE B  WHERE A.EMP_CODE=SALES_PERS.SALES_PERS AND  B.EMP_CODE(+) = A.REPORT_TO START WITH A.EMP_CODE = ? CONNECT BY PRIOR A.EMP_CODE = A.REPORT_TO";
				pstmtDescr = connectionObject.prepareStatement(sql);
				pstmtDescr.setString(1, loginCode);
			}
			BaseLogger.log("3", null, null, "getUsersXml sql >>" + sql);
			rs = pstmtDescr.executeQuery();			
			
			while (rs.next()) {
				String userCode = E12GenericUtility.checkNull( rs.getString("USERCODE"));
				usersList.add(userCode);
			}
			
			// The save call runs after this method's own result set is fully read, and it uses a
			// separate connection.
			BaseLogger.log("3", null, null, "getUsersXml usersList >>" + usersList );
			//now save this message for all these users
			saveMessagesForUsers(dbMessage,usersList);

		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in NotificationEJB  == >" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (connectionObject != null && !connectionObject.isClosed())
					connectionObject.close();
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception :NotificationEJB :==>\n" + e.getMessage());
			}
		}
		
		// On failure this holds only the codes read before the error, and the save step may not
		// have run at all.
		return usersList;
		
	}
	/**
	 * Returns the DEVICE_ID__PUSH values of active devices for the given OS whose USER_ID is in
	 * the list, one entry per matching device row.
	 */
	public ArrayList<String> getRegisteredIdList(String deviceOS,ArrayList<String> userList) throws RemoteException, BaseException 
	{
		ArrayList<String> registeredList = new ArrayList<String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
		try 
		{
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB("Driver");
			StringBuilder sb = new StringBuilder();		
			String userIds="";
			// Each ID is trimmed and quoted with doubled quotes, and the last comma is removed
			// with lastIndexOf. For example ["u1 ","u2"] becomes 'u1','u2'. A null element throws
			// on trim, and that exception is logged by the general catch.
			if(userList != null)
			{
			
				for(String userId : userList)
				{
					sb.append("'").append(escapeSqlLiteral(userId.trim())).append("',"); 
					
				}
				// For a null or empty list userIds stays "", so the statement reads "IN (  )". The
				// SQLException that results is rethrown as ITMException.
				if(userList.size() > 0) 
				{
					userIds = sb.toString();
					userIds = userIds.substring(0, userIds.lastIndexOf(","));
				}
			}
			String sql = new StringBuilder(" SELECT USER_ID, DEVICE_ID__PUSH FROM USER_DEVICE WHERE DEVICE_OS = ? AND ACTIVE='Y' AND USER_ID IN ( ").append(userIds).append(" ) ").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, deviceOS);
			rs = pstmt.executeQuery();
			while(rs.next())
			{
				BaseLogger.log("3",null,null,"DEVICE_ID__PUSH ["+rs.getString("DEVICE_ID__PUSH")+"]");
				registeredList.add( rs.getString("DEVICE_ID__PUSH"));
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
	
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			// SQL errors propagate to the caller as ITMException, while any other exception is
			// only logged and the list built so far is returned.
			throw new ITMException(e);
		}
		catch(Exception exp)
		{		
			BaseLogger.log("0",null,null,"Excepton in getRegisteredIdList -- >" +exp.getMessage());			
			exp.printStackTrace();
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
				if(conn != null)
				{
					conn.close();
					conn = null;
				}
			}
			catch(SQLException se)
			{
				se.printStackTrace();
				throw new ITMException(se);
			}			
		}//finally
		return registeredList;
	}
	
	/**
	 * Returns a Root document with one Detail per status '0' log row addressed to the user. The
	 * join to USERS is an inner join, so a message whose FROMCODE has no USERS row is left out.
	 */
	public String getNotificationLogData(String loginUserId) throws ITMException {
		BaseLogger.log("2", null, null, "======NotificationEJB.java====getNotificationLogData===loginUserId====["+loginUserId+"]");
		StringBuffer notificationLogData	= new StringBuffer("<Root>");
		PreparedStatement pStmt				= null;
		ResultSet rs						= null;
		Connection conn						= null;
		String sqlStr						= "";
		ConnDriver connDriver 				= new ConnDriver();
		try {
			conn = connDriver.getConnectDB("Driver");
			// The status is compared with the text '0' here, while getMessagesXML compares it with
			// the number 0.
			sqlStr = " SELECT NM.MSGID, NM.MESSAGE, NM.FROMCODE, U.NAME, NL.MSG_TEXT "+
					" FROM NOTIFICATION_LOG NL, NOTIFICATION_MSG NM, USERS U "+
					" WHERE NM.MSGID = NL.MSGID AND U.CODE=NM.FROMCODE AND NL.STATUS = '0' AND NL.TOCODE = ? ";
			pStmt = conn.prepareStatement(sqlStr);
			pStmt.setString(1, loginUserId);
			rs = pStmt.executeQuery();
			while(rs.next()){
				notificationLogData.append("<Detail>");
				// Values are wrapped in CDATA as read, and string concatenation turns a null
				// column into the text "null".
				notificationLogData.append("<msg_id>").append("<![CDATA["+rs.getString("MSGID")+"]]>").append("</msg_id>");
				notificationLogData.append("<message>").append("<![CDATA["+rs.getString("MESSAGE")+"]]>").append("</message>");
				notificationLogData.append("<from_code>").append("<![CDATA["+rs.getString("FROMCODE")+"]]>").append("</from_code>");
				notificationLogData.append("<user_name>").append("<![CDATA["+rs.getString("NAME")+"]]>").append("</user_name>");
				notificationLogData.append("<msg_txt>").append("<![CDATA["+rs.getString("MSG_TEXT")+"]]>").append("</msg_txt>");
				notificationLogData.append("</Detail>");
			}
			// </Root> is appended inside the try, so it is added only when the loop completes.
			notificationLogData.append("</Root>");
			
			rs.close();
			rs = null;
			pStmt.close();
			pStmt = null;
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in getNotificationLogData ["+e.getMessage()+"]");
			e.printStackTrace();
		}finally{					
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				if (conn != null && !conn.isClosed())
					conn.close();
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception : DBAccessEJB : getSiteCodeDetails()" + e.getMessage());
				// Failures while closing resources are rethrown as ITMException, while failures in
				// the query itself are only logged.
				throw new ITMException(e);
			}
		}
		BaseLogger.log("2", null, null, "Return from getNotificationLogData ["+notificationLogData.toString()+"]");
		return notificationLogData.toString();
	}



	/**
	 * Marks the listed message IDs as status '1' for the user, skipping IDs that are already '1'.
	 * For example, "10,11,12" with 11 already '1' batches updates for 10 and 12. The method
	 * returns "Success" or "Failure", and SQL errors are rethrown after rollback.
	 */
	public String updateNotificationLogStatus(String messageIds, String loginUserId) throws ITMException {
		String returnString = "Success";
		boolean updStatus	= true;
		ArrayList<String> msgIdAL	= null;
		PreparedStatement pStmt		= null;
		ResultSet rs				= null;
		Connection conn				= null;
		
		BaseLogger.log("3", null, null, "======NotificationEJB.java====updateNotificationLogStatus===messageIds====["+messageIds+"]");
		try {
			msgIdAL = new ArrayList<String>();
			
			String tableName		= " NOTIFICATION_LOG ";
			String columnName		= " MSGID ";
			String condition		= " STATUS = '1' AND TOCODE ='"+escapeSqlLiteral(loginUserId)+"' ";
			// The lookup runs through getDBColumnValues on its own connection. Because that method
			// swallows errors, a failed lookup yields an empty list and nothing is excluded.
			ArrayList<String> existMSGIds = getDBColumnValues(tableName.trim(), columnName.trim(), condition.trim());
			BaseLogger.log("3", null, null, " existMSGIds["+existMSGIds+"]");
			
			// Tokens are not trimmed, and removeAll compares exact strings. "10, 11" therefore
			// yields " 11", which does not match "11" and is still sent to the update.
			StringTokenizer st = new StringTokenizer(messageIds, ",");
			while(st.hasMoreElements()){
				String msgId = (String)st.nextElement();
				msgIdAL.add(msgId);
			}
			// removeAll drops every occurrence of an ID that is already '1', while repeated unread
			// IDs remain and are each added to the batch.
			msgIdAL.removeAll(existMSGIds);
			BaseLogger.log("3", null, null, " msgIdAL["+msgIdAL+"]");
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB("Driver");
			// All remaining IDs go into one batch on a single statement. An empty list produces an
			// empty batch and leaves the table unchanged.
			String sql	= " UPDATE NOTIFICATION_LOG SET STATUS = '1' WHERE MSGID = ? AND TOCODE = ? ";
			pStmt = conn.prepareStatement(sql);
			for (String msgId : msgIdAL) {
				pStmt.setString(1, msgId);
				pStmt.setString(2, loginUserId);
				pStmt.addBatch();
			}
			int[] updatedRecords = pStmt.executeBatch();
			BaseLogger.log("3", null, null, "updatedRecords["+updatedRecords.length+"]");
			
			pStmt.close();
			pStmt = null;
			
		} catch (SQLException e) {
			returnString = "Failure";
			updStatus = false;
			BaseLogger.log("0", null, null, "SQLException in updateNotificationLogStatus ["+e.getMessage()+"]");
			e.printStackTrace();
			throw new ITMException(e);
		}catch (Exception e) {
			returnString = "Failure";
			updStatus = false;
			BaseLogger.log("0", null, null, "Exception in getNotificationLogData ["+e.getMessage()+"]");
			e.printStackTrace();
		}finally{					
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				// Commit or rollback follows updStatus, and it runs before the connection is
				// closed. If the failure happened before the connection was obtained, conn is
				// still null here, so this call throws and the method ends with ITMException
				// instead of returning "Failure".
				if(updStatus)
					conn.commit();
				else
					conn.rollback();
				if (conn != null && !conn.isClosed())
					conn.close();
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception : DBAccessEJB : getSiteCodeDetails()" + e.getMessage());
				throw new ITMException(e);
			}
		}
		return returnString;
	}

	/**
	 * Runs "SELECT column FROM table WHERE condition" with the three strings placed verbatim, so
	 * callers must quote and escape any values inside condition themselves. Returns the first
	 * column of each row, trimmed, with null and "null" turned into "". Errors are logged and give
	 * the values read so far.
	 */
	public ArrayList<String> getDBColumnValues(String tableName, String columnName, String condition)  {
		ArrayList<String> columnValues	= new ArrayList<String>();
		Connection mConnection			= null;
		Statement mStmt					= null;
		ResultSet rs					= null;
		try {
			ConnDriver mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB("Driver");
			// The parts are joined with single spaces, and callers pass them already trimmed, so
			// leading spaces in their constants do not matter.
			String mQuery = " SELECT "+columnName+" FROM "+tableName+" WHERE "+condition;
			BaseLogger.log("3", null, null, "mQuery [" + mQuery + "]");
			mStmt = mConnection.createStatement();
			rs = mStmt.executeQuery(mQuery);
			while (rs.next()) {
				// The value is read from the single result column, so a qualified name such as
				// "NL.MSGID" is read the same way as a plain one.
				columnValues.add(checkNull(rs.getString(1)));
			}
			rs.close();
			rs = null;
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :NotificationEJB :getDBColumnValue() :==>\n" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (mStmt != null) {
					mStmt.close();
					mStmt = null;
				}
				if (mConnection != null) {
					mConnection.close();
					mConnection = null;
				}
			} catch (Exception e) {
				// Close failures are only printed to standard error and never stop the list from
				// being returned.
				System.err.println("Exception :DBAccessEJB :getTransetupColumnValue() :==>finally" + e.getMessage());
			}
		}//Finally ends
		BaseLogger.log("2", null, null, tableName+"."+columnName+" ["+columnValues+"]");
		return columnValues;
	}

	// returns the trimmed input, or an empty string for null or "null"
	private String checkNull(String instring) {
		String outString = "";
		if (instring == null || "null".equalsIgnoreCase(instring))
			outString = "";
		else
			outString = instring;
		return outString.trim();
	}

	// doubles single quotes so the value can be placed inside a quoted SQL literal
	private String escapeSqlLiteral(String value) {
		// A null value becomes the text null through String.valueOf, so it is quoted as that word
		// rather than as SQL NULL.
		return String.valueOf(value).replace("'", "''");
	}

	// turns a comma separated list of values into a list of quoted SQL literals
	private String toSqlLiteralList(String values) {
		// A null input returns the bare keyword null, so "STATUS IN (null)" matches no rows.
		if (values == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (String token : values.split(",")) {
			String t = token.trim();
			// Tokens that are already quoted are unwrapped first so they are not quoted twice. For
			// example "'0', 1" becomes '0','1', and an empty string gives ''.
			if (t.length() >= 2 && t.startsWith("'") && t.endsWith("'")) {
				t = t.substring(1, t.length() - 1);
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("'").append(escapeSqlLiteral(t)).append("'");
		}
		return sb.toString();
	}

	/**
	 * Counts the user's status '0' and '1' log rows per MSG_ORIGIN and renders one MENU for each
	 * origin, with the name from getMenuName and the count. An origin of "S" with a count also
	 * gets its per-group breakdown from getCollabGroupCount inside the same MENU. A null
	 * loginUserId fails on trim, and the caught exception leaves just "<Root>".
	 */
	public String getNotificationLogCounter(String loginUserId) throws ITMException {
		BaseLogger.log("2", null, null, "======NotificationEJB.java====getNotificationLogCounter===loginUserId====["+loginUserId+"]");
		StringBuffer notificationLogCounter	= new StringBuffer("<Root>");
		PreparedStatement pStmt				= null;
		ResultSet rs						= null;
		Connection conn						= null;
		String sqlStr						= "";
		ConnDriver connDriver 				= new ConnDriver();
		try {
			conn = connDriver.getConnectDB("Driver");
			List<String> menuCntList = new ArrayList<String>();
			
			// Rows with a null MSG_ORIGIN are excluded, so every counted row belongs to a named
			// origin. DISTINCT adds nothing beyond what GROUP BY already gives.
			sqlStr = " SELECT DISTINCT NM.MSG_ORIGIN, COUNT(NL.MSGID) AS CNT "+
					" FROM NOVA.NOTIFICATION_LOG NL,  NOVA.NOTIFICATION_MSG NM "+
					" WHERE NL.TOCODE = ? AND NM.MSGID = NL.MSGID AND NL.STATUS IN ('0','1')  AND NM.MSG_ORIGIN IS NOT NULL "+
					" GROUP BY NM.MSG_ORIGIN ";
			
			pStmt = conn.prepareStatement(sqlStr);
			pStmt.setString(1, loginUserId.trim());
			BaseLogger.log("3", null, null, "Sql getNotificationLogCounter ["+sqlStr+"]");
			rs = pStmt.executeQuery();
			while(rs.next()){
				// Each row is stored as "origin:count" and split on ':' when rendered below. For
				// example "W:5" gives MENUNAME WORKFLOW and MENUCOUNT 5.
				String menuCnt = rs.getString("MSG_ORIGIN")+":"
						+rs.getString("CNT");
				BaseLogger.log("3", null, null, "getNotificationLogCounter =======menuCnt["+menuCnt+"]");
				menuCntList.add(menuCnt);
			}
			// Rendering happens after all rows are read, so getCollabGroupCount opens its
			// connection while this one stays open with its result set unclosed.
			for (String menuCnt : menuCntList) {
				notificationLogCounter.append("<MENU>");
				String[] eachMenuCnt = menuCnt.split(":");
				notificationLogCounter.append("<MENUNAME>").append("<![CDATA["+getMenuName(checkNull(eachMenuCnt[0]))+"]]>").append("</MENUNAME>");
				notificationLogCounter.append("<MENUCOUNT>").append("<![CDATA["+checkNull(eachMenuCnt[1])+"]]>").append("</MENUCOUNT>");
				// Only origin "S" gets the group breakdown, and its GROUP elements are appended
				// raw, with no wrapper, between MENUCOUNT and the closing MENU tag.
				if("S".equals(checkNull(eachMenuCnt[0])) && !"".equals(checkNull(eachMenuCnt[1]))){
					notificationLogCounter.append(checkNull( getCollabGroupCount(loginUserId)));
				}
				notificationLogCounter.append("</MENU>");
			}
			notificationLogCounter.append("</Root>");
			
			rs.close();
			rs = null;
			pStmt.close();
			pStmt = null;
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in getNotificationLogCounter ["+e.getMessage()+"]");
			e.printStackTrace();
		}finally{					
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				if (conn != null && !conn.isClosed())
					conn.close();
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception : NotificationEJB : getNotificationLogCounter()" + e.getMessage());
				throw new ITMException(e);
			}
		}
		BaseLogger.log("2", null, null, "Return from getNotificationLogCounter ["+notificationLogCounter.toString()+"]");
		return notificationLogCounter.toString();
	}

	/**
	 * Matching ignores case, so "w" gives WORKFLOW. Any other letter, and null, give "", which
	 * leaves MENUNAME empty in the counter output.
	 */
	public String getMenuName(String menuInitial) {
		String menuName	= "";
		if("S".equalsIgnoreCase(menuInitial))
			menuName = "SOCIAL";
		else if("W".equalsIgnoreCase(menuInitial))
			menuName = "WORKFLOW";
		else if("T".equalsIgnoreCase(menuInitial))
			menuName = "TRANSACTION";
		else if("R".equalsIgnoreCase(menuInitial))
			menuName = "REPORT";
		return menuName;
	}
	/**
	 * Returns GROUP fragments with names and counts, with no root element, ready to be embedded in
	 * a MENU. It returns "" when nothing matches or when the query fails.
	 */
	public String getCollabGroupCount(String loginUserId) throws ITMException {
		PreparedStatement pStmt		= null;
		ResultSet rs				= null;
		Connection conn				= null;
		String sql					= "";
		ConnDriver connDriver 		= new ConnDriver();
		StringBuffer notificationGroupLogCounter = new StringBuffer();
		try {
			conn = connDriver.getConnectDB("Driver");
			// Only social-origin messages with REF_SER 'COLPST' are counted, linked to posts
			// through REF_ID, which saveNotificationMessagesForUsers stores with any suffix after
			// a colon removed. Counts cover statuses '0' and '1' and are grouped by collaboration
			// group.
			sql = "SELECT DISTINCT CP.GROUP_ID__COLLAB, COUNT (NL.MSGID) AS CNT "+
				  " FROM NOVA.NOTIFICATION_LOG NL, NOVA.NOTIFICATION_MSG NM, COLLAB_POSTS CP "+
				  " WHERE NL.TOCODE =? AND STATUS IN ('0','1') AND NM.REF_SER = 'COLPST' "+ 
				  " AND NM.MSG_ORIGIN = 'S' AND NM.MSGID = NL.MSGID AND NM.REF_ID = CP.POST_ID "+
				  " GROUP BY CP.GROUP_ID__COLLAB ";
			
			pStmt = conn.prepareStatement(sql);
			pStmt.setString(1, loginUserId.trim());
			BaseLogger.log("3", null, null, "Sql getCollabGroupCount ["+sql+"]");
			rs = pStmt.executeQuery();
			while(rs.next()){
				notificationGroupLogCounter.append("<GROUP>");
				notificationGroupLogCounter.append("<GROUPNAME>").append("<![CDATA["+checkNull(rs.getString("GROUP_ID__COLLAB"))+"]]>").append("</GROUPNAME>");
				notificationGroupLogCounter.append("<GROUPCOUNT>").append("<![CDATA["+checkNull(rs.getString("CNT"))+"]]>").append("</GROUPCOUNT>");
				notificationGroupLogCounter.append("</GROUP>");
			}
			
			rs.close();
			rs = null;
			pStmt.close();
			pStmt = null;
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in getCollabGroupCount ["+e.getMessage()+"]");
			e.printStackTrace();
		}finally{					
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				if (conn != null && !conn.isClosed())
					conn.close();
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception : NotificationEJB : getCollabGroupCount()" + e.getMessage());
				throw new ITMException(e);
			}
		}
		return notificationGroupLogCounter.toString();
	}
	/**
	 * Moves the user's matching log rows from currentStatus to newStatus in two steps. First it
	 * selects the matching MSGIDs through getDBColumnValues, outside the try and on a separate
	 * connection. Then it updates each of them in one batch. Errors in the update step are logged,
	 * and only close failures are rethrown.
	 */
	public void updateNotificationStatus(String openTarget, String group, String loginUserId, String currentStatus, String newStatus) throws ITMException {
		BaseLogger.log("2", null, null, "======NotificationEJB.java====updateNotificationStatus===openTarget["+openTarget+"]"+
										"===group["+group+"]===loginUserId====["+loginUserId+"]======currentStatus===["+
										currentStatus+"]======newStatus===["+newStatus+"]");
		ArrayList<String> existMSGIds = new ArrayList<String>();
		String columnName		= "";
		String tableName		= "";
		String condition		= "";
		// A non-empty group limits the rows to messages that reference posts in that collaboration
		// group, and accepts any status in the currentStatus list.
		if(!"".equals(checkNull(group))){
			columnName 	= " NL.MSGID ";
			tableName 	= " COLLAB_POSTS CP, NOVA.NOTIFICATION_LOG NL, NOVA.NOTIFICATION_MSG NM ";
			condition	= " NM.REF_ID = CP.POST_ID AND NM.MSGID=NL.MSGID AND NL.TOCODE = '"+escapeSqlLiteral(loginUserId)+"' "+
			              " AND CP.GROUP_ID__COLLAB = '"+escapeSqlLiteral(group)+"' AND NL.STATUS in ("+toSqlLiteralList(currentStatus)+") ";
		}else{
			// Without a group, the rows are limited by MSG_ORIGIN equal to openTarget and compared
			// with =. currentStatus must therefore be a single value here: "0" gives NL.STATUS =
			// ('0'). A longer list makes the query fail, getDBColumnValues returns nothing, and no
			// row is updated.
			columnName 	= " NL.MSGID ";
			tableName 	= " NOVA.NOTIFICATION_LOG NL, NOVA.NOTIFICATION_MSG NM ";
			condition	= " NM.MSGID=NL.MSGID\tAND NL.TOCODE ='"+escapeSqlLiteral(loginUserId)+"' "+
			"AND NL.STATUS = ("+toSqlLiteralList(currentStatus)+") " +
					" AND NM.MSG_ORIGIN = '"+escapeSqlLiteral(openTarget)+"' ";
			
		}
		existMSGIds = getDBColumnValues(tableName.trim(), columnName.trim(), condition.trim());
		
		PreparedStatement pStmt				= null;
		Connection conn						= null;
		String sql							= "";
		ConnDriver connDriver 				= new ConnDriver();
		try {
			conn = connDriver.getConnectDB("Driver");
			sql = "UPDATE NOTIFICATION_LOG SET STATUS = ? WHERE MSGID = ? AND TOCODE = ? ";
			pStmt = conn.prepareStatement(sql);
			
			// The same statement gets one batch entry per selected ID, each setting newStatus for
			// that MSGID and user.
			for (String msgId : existMSGIds) {
				pStmt.setString(1, newStatus);
				pStmt.setString(2, msgId);
				pStmt.setString(3, loginUserId);
				BaseLogger.log("3", null, null, "Sql updateNotificationStatus ["+sql+"]");
				pStmt.addBatch();
			}
			int[] modifiedRecords = pStmt.executeBatch();
			BaseLogger.log("3", null, null, "modifiedRecords["+modifiedRecords.length+"]");
			
			pStmt.close();
			pStmt = null;
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in updateNotificationStatus ["+e.getMessage()+"]");
			e.printStackTrace();
		}finally{					
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				if (conn != null && !conn.isClosed())
					conn.close();
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception : NotificationEJB : updateNotificationStatus()" + e.getMessage());
				throw new ITMException(e);
			}
		}
	}

	/**
	 * Builds the same Root and Detail document as getNotificationLogData, but only for status '0'
	 * rows whose NOTIFIC_TYPE is 'I' and whose message origin is 'D'. Null columns become the text
	 * "null" inside CDATA, and close failures are rethrown as ITMException.
	 */
	public String getImpNotificationLogData(String loginUserId) throws ITMException {
		BaseLogger.log("2", null, null, "======NotificationEJB.java====getNotificationLogData===loginUserId====["+loginUserId+"]");
		StringBuffer notificationLogData	= new StringBuffer("<Root>");
		PreparedStatement pStmt				= null;
		ResultSet rs						= null;
		Connection conn						= null;
		String sqlStr						= "";
		ConnDriver connDriver 				= new ConnDriver();
		try {
			conn = connDriver.getConnectDB("Driver");
			// TOCODE and NOTIFIC_TYPE are selected, but only the five message fields below are
			// written to each Detail.
			sqlStr = " SELECT NL.TOCODE, NM.MSGID, NM.MESSAGE, NM.FROMCODE, U.NAME, NL.NOTIFIC_TYPE, NL.MSG_TEXT "+
			" FROM NOTIFICATION_LOG NL,  NOTIFICATION_MSG NM, USERS U "+
			" WHERE NM.MSGID = NL.MSGID AND U.CODE = NM.FROMCODE AND NL.STATUS  = '0'  AND NL.NOTIFIC_TYPE = 'I' "+
			" AND NM.MSG_ORIGIN = 'D' AND NL.TOCODE = ? ";

			pStmt = conn.prepareStatement(sqlStr);
			pStmt.setString(1, loginUserId);
			rs = pStmt.executeQuery();
			while(rs.next()){
				notificationLogData.append("<Detail>");
				notificationLogData.append("<msg_id>").append("<![CDATA["+rs.getString("MSGID")+"]]>").append("</msg_id>");
				notificationLogData.append("<message>").append("<![CDATA["+rs.getString("MESSAGE")+"]]>").append("</message>");
				notificationLogData.append("<from_code>").append("<![CDATA["+rs.getString("FROMCODE")+"]]>").append("</from_code>");
				notificationLogData.append("<user_name>").append("<![CDATA["+rs.getString("NAME")+"]]>").append("</user_name>");
				notificationLogData.append("<msg_txt>").append("<![CDATA["+rs.getString("MSG_TEXT")+"]]>").append("</msg_txt>");
				notificationLogData.append("</Detail>");
			}
			notificationLogData.append("</Root>");

			rs.close();
			rs = null;
			pStmt.close();
			pStmt = null;
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in getNotificationLogData ["+e.getMessage()+"]");
			e.printStackTrace();
		}finally{					
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				if (conn != null && !conn.isClosed())
					conn.close();
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception : DBAccessEJB : getSiteCodeDetails()" + e.getMessage());
				throw new ITMException(e);
			}
		}
		BaseLogger.log("2", null, null, "Return from getNotificationLogData ["+notificationLogData.toString()+"]");
		return notificationLogData.toString();
	}

}
