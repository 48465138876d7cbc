package ibase.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

/**
 * Writes the notification log: one NOTIFICATION_LOG row for each recipient (and device) a
 * notification message goes to.
 */
public class E12NotificationLog {

	/**
	 * Logs that message msgId goes from userIdSend to userIdTo on the device with push id
	 * sendToId: the notification type (e.g. A approvals, N plain), the text sent (message text or
	 * XML data), the component that sent it, the uuid the device gets, and the status (0 unread).
	 * The row is committed at once.
	 */
	public void notificationLog(String sendToId, String notificationType, String userIdTo, String userIdSend, String msgText, String source, String uuId, long msgId, int status) throws ITMException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = new ConnDriver().getConnectDB("Driver");
			// Auto-commit is off, so the row persists only at the commit below and a failed insert
			// can be rolled back.
			conn.setAutoCommit(false);
			String sql = "INSERT INTO NOTIFICATION_LOG (MSGID, TOCODE, FROMCODE, DEVICE_ID__PUSH, NOTIFIC_TYPE, MSG_TEXT, SOURCE, UUID, STATUS, LOG_TIME) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			pstmt = conn.prepareStatement(sql);
			pstmt.setLong(1, msgId);
			// The four code columns go through checkNull; the text, source and uuid are bound
			// exactly as passed.
			pstmt.setString(2, E12GenericUtility.checkNull(userIdTo));
			pstmt.setString(3, E12GenericUtility.checkNull(userIdSend));
			pstmt.setString(4, E12GenericUtility.checkNull(sendToId));
			pstmt.setString(5, E12GenericUtility.checkNull(notificationType));
			pstmt.setString(6, msgText);
			pstmt.setString(7, source);
			pstmt.setString(8, uuId);
			pstmt.setInt(9, status);
			// LOG_TIME is the moment of this insert, not when the message was created.
			pstmt.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
			pstmt.executeUpdate();
			conn.commit();
			BaseLogger.log("3", null, null, "E12NotificationLog.notificationLog : message [" + msgId + "] logged for [" + userIdTo + "] device [" + sendToId + "] uuid [" + uuId + "]");
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in E12NotificationLog.notificationLog : " + e);
			// A rollback failure is only logged, so the insert's own exception is the one
			// rethrown.
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (Exception re) {
				BaseLogger.log("0", null, null, "E12NotificationLog.notificationLog : rollback failed : " + re);
			}
			throw new ITMException(e);
		} finally {
			// Close failures are logged and swallowed so they never replace the result or the
			// rethrown exception.
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "E12NotificationLog.notificationLog : close failed : " + e);
			}
		}
	}
}
