/*
 * Queues SMS messages for a list of mobile numbers and registers a schedule for sending them.
 * smsBI hands three parallel lists to addSMStoQueue. That method takes the next message and
 * schedule ids from SMS_SEND, looks up each number's user code in USERS, and inserts one row per
 * matched user. It then registers a schedule three minutes ahead through SMSService. The remaining
 * setters only store report, type, CSS, file-name and sharing values in instance fields.
 */
package ibase.bi.ejb.session;

import ibase.bi.utility.BIException;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pbase.sfa.service.SMSService;

public class SmsBI {
	String emailType = null;

	String reportName = null;

	String cssName = null;

	String outputType = null;

	int saveAccessMode;

	String filteredGroupFileName = null;

	String completeMessage = null;

	String to = null;

	/**
	 * The first list holds mobile numbers and becomes mobileNoList. The other two lists are read
	 * at the same index, so they must be at least as long as the first. Any exception from
	 * queueing sets the error code to 0 and is rethrown.
	 */
	public boolean smsBI(ArrayList email, ArrayList sub, ArrayList bodyText)
			throws RemoteException, Exception {

		boolean success = false;
		int msgID = 0;

		try {
			int ret_value = -1;

			ret_value = addSMStoQueue(email, sub, bodyText);

			if (ret_value == 1) {
				BaseLogger.log("3", null, null, "Sms has been sent");
				success = true;
			}
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
		success = true;
		return success;
	}

	public void setReportName(String reportName) throws Exception {
		try {
			this.reportName = reportName;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setEmailType(String emailType) throws Exception {
		try {
			this.emailType = emailType;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setfilteredGroupFileName(String filteredGroupFileName)
			throws Exception {
		try {
			this.filteredGroupFileName = filteredGroupFileName;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setSharedMode(int saveAccessMode) throws Exception {
		try {
			this.saveAccessMode = saveAccessMode;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setCssName(String cssName) throws Exception {
		try {
			this.cssName = cssName;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	public void setOutputType(String outputType) throws Exception {
		try {
			this.outputType = outputType;
		} catch (Exception e) {
			BIException.setErrorCode(0);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * This method is used to insert each message to queue and register
	 * a schedule for sending them
	 * 
	 * @param mobileNoList
	 * @param subjeectList
	 * @param msgtextList
	 * @return always 0
	 * @throws Exception
	 */

	private int addSMStoQueue(ArrayList mobileNoList, ArrayList subjeectList,
			ArrayList msgtextList) throws Exception {
		PreparedStatement pStmt = null;
		Statement stmt = null;
		ResultSet rs = null;
		String sql = null;
		String startOn = null;
		String userId = null;
		String insertSql = null;
		Connection con = null;
		// Each call opens its own connection with auto-commit off, so every insert below is
		// committed explicitly and a failure can roll back uncommitted work.
		try {
			if (con == null) {
				con = new ConnDriver().getConnectDB();
				con.setAutoCommit(false);
			}

			stmt = con.createStatement();
			// Both ids are one past the current maximum in SMS_SEND. On an empty table MAX yields
			// NULL and getInt returns 0, so the first message id and schedule id are both 1.
			rs = stmt
					.executeQuery("SELECT MAX(MSG_ID),MAX(SCHEDULE_ID) FROM SMS_SEND");
			rs.next();
			int msgId = rs.getInt(1) + 1;
			int schId = rs.getInt(2) + 1;
			BaseLogger.log("3", null, null, "msgId " + msgId);
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;

			// Captured once, so every row gets the same START_ON. The same object is later moved
			// forward for the schedule time.
			Date startDate = new Date(System.currentTimeMillis());
			for (int i = 0; i < mobileNoList.size(); i++) {

				BaseLogger.log("3", null, null, "inside insert");

				String mobileNo = (String) mobileNoList.get(i);
				String msgTxt = (String) subjeectList.get(i);
				String subject = (String) msgtextList.get(i);
				// The stored text is the third list's entry, a space, then the second list's
				// entry. With second "Sales" and third "Report ready" it becomes "Report ready
				// Sales".
				String msgtxtSub = subject + " " + msgTxt;
				
				// A number without the +91 prefix gets it before the lookup, so "9000000001" is
				// searched as "+919000000001". USERS rows must hold the prefixed form to match.
				if(!mobileNo.startsWith("+91")){
					mobileNo = "+91" + mobileNo;
				}
				
				sql = "SELECT CODE FROM USERS WHERE MOBILE_NO = ?";
				BaseLogger.log("3", null, null, "Select CODE :: " + sql);
				pStmt = con.prepareStatement(sql);
				pStmt.setString(1, mobileNo);
				rs = pStmt.executeQuery();
				BaseLogger.log("3", null, null, "user code SQL Excecute... ");

				// Reset for each number, so a number with no USERS match is skipped instead of
				// reusing the previous user's code.
				userId = null;
				if (rs.next()) {
					userId = rs.getString("CODE");
				}
				rs.close();
				rs = null;
				pStmt.close();
				pStmt = null;
				if (userId != null) {

					insertSql = " INSERT INTO SMS_SEND "
							+ "(USER_ID,MOBILE_NO,MESSAGE_TEXT,REP_FREQ,SEND_STAT,MSG_ID,START_ON,USERS_TO_SEND,SCHEDULE_ID) "
							+ " VALUES ( ?,?,?,?,?,?,?,?,?)";

					pStmt = con.prepareStatement(insertSql);

					pStmt.setString(1, userId.trim());
					pStmt.setString(2, mobileNo);
					pStmt.setString(3, msgtxtSub);
					pStmt.setInt(4, 0);
					pStmt.setString(5, "0");
					pStmt.setInt(6, msgId);
					BaseLogger.log("3", null, null, "startDate ::"
							+ startDate.toString() + "::");
					pStmt.setTimestamp(7, new Timestamp(startDate.getTime()));
					pStmt.setString(8, "");
					pStmt.setInt(9, schId);

					int q = pStmt.executeUpdate();
					BaseLogger.log("3", null, null,
							"Prepared Statment Update SQL Excecute... [" + q
									+ "]");
					pStmt.close();
					pStmt = null;
					// Each row is committed on its own, so a later failure rolls back only the row
					// in progress.
					con.commit();
					// msgId grows by one per inserted row, and numbers with no user consume no id.
					// schId stays fixed, so all rows from one call share a schedule id.
					msgId++;
				}

			}

			// Closed before the schedule is registered, so a failure in registration cannot roll
			// back rows that are already committed.
			con.close();
			con = null;

			String startDateStr = null;

			// schedule the sending three minutes from now
			startDate.setTime(System.currentTimeMillis() + 60000 * 3);

			// The pattern gives day, month, four-digit year and 24-hour time without seconds.
			startDateStr = new SimpleDateFormat("dd/MM/yyyy HH:mm")
					.format(startDate);

			BaseLogger.log("3", null, null, "startDateStr ::[" + startDateStr
					+ "]");

			// The document carries the same schId that was written into SCHEDULE_ID of every
			// inserted row. START_DATE is the only value taken from the clock.
			StringBuffer StringBuf = new StringBuffer(
					"<?xml version=\"1.0\" encoding=\"" + CommonConstants.ENCODING + "\"?>\r\n");

			StringBuf.append("<Root>\r\n");
			StringBuf.append("<schedule>\r\n");

			StringBuf.append("<START_DATE><![CDATA[" + startDateStr
					+ "]]></START_DATE>\r\n");
			StringBuf.append("<REPEAT_DAY><![CDATA[0]]></REPEAT_DAY>\r\n");
			StringBuf.append("<SCHEDULE_ID><![CDATA[" + schId
					+ "]]></SCHEDULE_ID>\r\n");
			StringBuf.append("<START_STATUS><![CDATA[0]]></START_STATUS>\r\n");

			StringBuf.append("</schedule>\r\n");

			StringBuf.append("</Root>\r\n");

			SMSService service = new SMSService();
			service.registerSchedule(StringBuf.toString());

		}

		catch (Exception e) {
			// Rollback discards only an uncommitted insert, if any. Cleanup errors are swallowed
			// so that the original exception is the one rethrown.
			try {
				if (con != null) {
					con.rollback();
					con.close();
					con = null;
				}
			} catch (Exception ex3) {
			}
			BaseLogger
					.log("0",
							null,
							null,
							"Exception :MessageSender : appendSMStoQueue : "
									+ e);
			e.printStackTrace();
			throw e;
		}
		return 0;
	}


}
