package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Tags users put on transactions (RIARequestHandlerServlet GET_TAG_DTL, INSERT_TAG_TRANS,
 * UPDATE_USER_TAG_SETTING). A tag on a transaction is a TAG_TRANS row (REF_SER, REF_ID, TAG_ID,
 * USER_ID, OBJ_NAME, FEED_DATA, FEED_XML_DATA, CHG_DATE, CHG_TERM), read back by UserTagCompEJB.
 * The user's own tag settings (the TAG_DTL text the client sends) are kept in USER_TAG_SETTING,
 * one row per user.
 */
public class ObjTagEJB
{
	/**
	 * Returns the tag settings of the user:
	 * &lt;ROOT&gt;&lt;TAG_SETTING&gt;&lt;USER_ID/&gt;&lt;TAG_DTL/&gt;&lt;CHG_DATE/&gt;&lt;/TAG_SETTING&gt;&lt;/ROOT&gt;; an empty
	 * ROOT when the user has saved none.
	 */
	public String getTaggingDtl(String userId, String transDB) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer xmlBuff = new StringBuffer();
		try
		{
			BaseLogger.log("3", null, null, "ObjTagEJB :getTaggingDtl :userId [" + userId + "]");
			conn = new ConnDriver().getConnectDB(transDB);
			pstmt = conn.prepareStatement("SELECT USER_ID, TAG_DTL, CHG_DATE FROM USER_TAG_SETTING WHERE USER_ID = ?");
			pstmt.setString(1, userId);
			rs = pstmt.executeQuery();
			xmlBuff.append("<ROOT>\r\n");
			if (rs.next())
			{
				xmlBuff.append("<TAG_SETTING>\r\n");
				xmlBuff.append("<USER_ID><![CDATA[").append(E12GenericUtility.checkNull(rs.getString("USER_ID"))).append("]]></USER_ID>\r\n");
				xmlBuff.append("<TAG_DTL><![CDATA[").append(E12GenericUtility.checkNull(rs.getString("TAG_DTL"))).append("]]></TAG_DTL>\r\n");
				xmlBuff.append("<CHG_DATE><![CDATA[").append(E12GenericUtility.checkNull(rs.getString("CHG_DATE"))).append("]]></CHG_DATE>\r\n");
				xmlBuff.append("</TAG_SETTING>\r\n");
			}
			xmlBuff.append("</ROOT>");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :ObjTagEJB :getTaggingDtl :==>" + e);
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		return xmlBuff.toString();
	}

	/**
	 * Puts the tag tagOptNValue of the user on the transaction refId of objName: the TAG_TRANS row
	 * of that reference, user and tag is updated (feed data, feed XML, change date and terminal) or
	 * inserted when there is none, so the newest change date marks the reference's current tag.
	 * REF_SER is the object's TRANSETUP.REF_SER (window w_&lt;objName&gt;), else the object name.
	 * Returns &lt;ROOT&gt;&lt;RESULT&gt;INSERTED|UPDATED&lt;/RESULT&gt;&lt;REF_SER/&gt;&lt;REF_ID/&gt;&lt;TAG_ID/&gt;&lt;/ROOT&gt;.
	 */
	public String updateTagTrans(String objName, String refId, String tagOptNValue, String feedData, String userId, String termId, UserInfoBean userInfo, String xmlData) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String result = "";
		String refSer = "";
		try
		{
			BaseLogger.log("3", userInfo, null, "ObjTagEJB :updateTagTrans :objName [" + objName + "] refId [" + refId + "] tag [" + tagOptNValue + "] userId [" + userId + "]");
			conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
			// Autocommit is off, so the TRANSETUP lookup and the update-or-insert are committed or
			// rolled back as one unit.
			conn.setAutoCommit(false);

			pstmt = conn.prepareStatement("SELECT REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = ?");
			// The window name is "w_" plus the object name, e.g. objName "sorder" looks up
			// TRAN_WINDOW "w_sorder".
			pstmt.setString(1, "w_" + objName);
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				refSer = E12GenericUtility.checkNull(rs.getString(1));
			}
			// The statement is closed and set to null before reuse, so the finally block only
			// closes what is still open.
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			// With no TRANSETUP row, or an empty REF_SER, the object name itself becomes the
			// reference series.
			if (refSer.length() == 0)
			{
				refSer = objName;
			}

			// One timestamp serves both the update and the insert, so CHG_DATE is the same
			// whichever branch runs.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			pstmt = conn.prepareStatement("UPDATE TAG_TRANS SET OBJ_NAME = ?, FEED_DATA = ?, FEED_XML_DATA = ?, CHG_DATE = ?, CHG_TERM = ? "
					+ "WHERE REF_SER = ? AND REF_ID = ? AND USER_ID = ? AND TAG_ID = ?");
			pstmt.setString(1, objName);
			pstmt.setString(2, feedData);
			pstmt.setString(3, xmlData);
			pstmt.setTimestamp(4, now);
			pstmt.setString(5, termId);
			pstmt.setString(6, refSer);
			pstmt.setString(7, refId);
			pstmt.setString(8, userId);
			pstmt.setString(9, tagOptNValue);
			// Update first; zero rows means there is no row yet for this reference, user and tag,
			// so the insert below adds it.
			int updCount = pstmt.executeUpdate();
			pstmt.close();
			pstmt = null;
			if (updCount > 0)
			{
				result = "UPDATED";
			}
			else
			{
				pstmt = conn.prepareStatement("INSERT INTO TAG_TRANS (REF_SER, REF_ID, TAG_ID, USER_ID, OBJ_NAME, FEED_DATA, FEED_XML_DATA, CHG_DATE, CHG_TERM) "
						+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
				pstmt.setString(1, refSer);
				pstmt.setString(2, refId);
				pstmt.setString(3, tagOptNValue);
				pstmt.setString(4, userId);
				pstmt.setString(5, objName);
				pstmt.setString(6, feedData);
				pstmt.setString(7, xmlData);
				pstmt.setTimestamp(8, now);
				pstmt.setString(9, termId);
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = null;
				result = "INSERTED";
			}
			// The commit only happens here, after exactly one of the update or the insert has
			// succeeded.
			conn.commit();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :ObjTagEJB :updateTagTrans :==>" + e);
			// Undoes a partial change before the error goes to the caller.
			ConnDriver.rollback(conn);
			throw new ITMException(e);
		}
		finally
		{
			ConnDriver.close(rs, pstmt, conn);
		}
		// The reply is built after the connection is closed; REF_SER is the resolved series, which
		// is not always objName.
		StringBuffer xmlBuff = new StringBuffer();
		xmlBuff.append("<ROOT>\r\n");
		xmlBuff.append("<RESULT><![CDATA[").append(result).append("]]></RESULT>\r\n");
		xmlBuff.append("<REF_SER><![CDATA[").append(refSer).append("]]></REF_SER>\r\n");
		xmlBuff.append("<REF_ID><![CDATA[").append(E12GenericUtility.checkNull(refId)).append("]]></REF_ID>\r\n");
		xmlBuff.append("<TAG_ID><![CDATA[").append(E12GenericUtility.checkNull(tagOptNValue)).append("]]></TAG_ID>\r\n");
		xmlBuff.append("</ROOT>");
		return xmlBuff.toString();
	}

	/**
	 * Saves the user's tag settings tagDtl (one USER_TAG_SETTING row per user, replaced on each
	 * save). Returns &lt;ROOT&gt;&lt;RESULT&gt;INSERTED|UPDATED&lt;/RESULT&gt;&lt;/ROOT&gt;.
	 */
	public String updateUsrTagSetting(String userId, String tagDtl, String termId, String transDB) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		String result = "";
		try
		{
			BaseLogger.log("3", null, null, "ObjTagEJB :updateUsrTagSetting :userId [" + userId + "] tagDtl [" + tagDtl + "]");
			conn = new ConnDriver().getConnectDB(transDB);
			conn.setAutoCommit(false);
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// CHG_USER is the user who owns the setting; only this user's own row is touched.
			pstmt = conn.prepareStatement("UPDATE USER_TAG_SETTING SET TAG_DTL = ?, CHG_DATE = ?, CHG_USER = ?, CHG_TERM = ? WHERE USER_ID = ?");
			pstmt.setString(1, tagDtl);
			pstmt.setTimestamp(2, now);
			pstmt.setString(3, userId);
			pstmt.setString(4, termId);
			pstmt.setString(5, userId);
			int updCount = pstmt.executeUpdate();
			pstmt.close();
			pstmt = null;
			// Update first and insert only when no row exists, which keeps one row per user.
			if (updCount > 0)
			{
				result = "UPDATED";
			}
			else
			{
				pstmt = conn.prepareStatement("INSERT INTO USER_TAG_SETTING (USER_ID, TAG_DTL, CHG_DATE, CHG_USER, CHG_TERM) VALUES (?, ?, ?, ?, ?)");
				pstmt.setString(1, userId);
				pstmt.setString(2, tagDtl);
				pstmt.setTimestamp(3, now);
				pstmt.setString(4, userId);
				pstmt.setString(5, termId);
				pstmt.executeUpdate();
				pstmt.close();
				pstmt = null;
				result = "INSERTED";
			}
			conn.commit();
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :ObjTagEJB :updateUsrTagSetting :==>" + e);
			ConnDriver.rollback(conn);
			throw new ITMException(e);
		}
		finally
		{
			// No result set is opened here, so only the statement and connection are closed.
			ConnDriver.close(null, pstmt, conn);
		}
		return "<ROOT>\r\n<RESULT><![CDATA[" + result + "]]></RESULT>\r\n</ROOT>";
	}
}
