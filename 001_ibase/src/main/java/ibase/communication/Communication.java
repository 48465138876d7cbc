/*
 * Looks up a communication format in the user's transaction database and passes it, with the
 * caller's XML, to a channel sender. communicate matches the channel name without regard to case.
 * Only for Telegram does it call getCommFormatXml first. That method opens its own connection,
 * reads one COMM_FORMAT row and closes everything before the sender runs. The format XML string is
 * the only data passed between the two methods.
 */
package ibase.communication;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Sends a transaction's communication on a channel, the message being the communication format
 * (COMM_FORMAT: SEND_TO, COPY_TO, BLIND_COPY, SUBJECT, BODY_TEXT, ATTACH_TEXT) of formatCode.
 * Channel "Telegram" goes through TelegramComm; any other channel answers an error XML.
 * Answers the channel's result XML.
 */
public class Communication
{
	/**
	 * An unsupported channel is a normal return, not an exception; exceptions of other types are
	 * logged at level 0 and wrapped in ITMException.
	 */
	public String communicate(String commType, String xmlString, UserInfoBean userInfo, String objName, String tranId, String formatCode) throws ITMException
	{
		BaseLogger.log("3", userInfo, null, "Communication.communicate commType [" + commType + "] objName [" + objName + "] tranId [" + tranId + "] formatCode [" + formatCode + "]");
		try
		{
			// equalsIgnoreCase also matches "telegram" or "TELEGRAM", and a null commType falls
			// through to the error XML instead of throwing.
			if ("Telegram".equalsIgnoreCase(commType))
			{
				// An unknown formatCode gives "<Root></Root>", which is still handed to the
				// sender.
				String commDomStr = getCommFormatXml(formatCode, userInfo);
				return new TelegramComm().sendTelegramMessage(userInfo, xmlString, commDomStr, formatCode);
			}
			return "<Root><Errors><error><message><![CDATA[Communication type [" + commType + "] is not supported]]></message></error></Errors></Root>";
		}
		catch (ITMException e)
		{
			// Rethrown as is so an ITMException from the lookup or the sender is not wrapped a
			// second time by the catch below.
			throw e;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Communication.communicate Exception :[" + e.getMessage() + "]");
			throw new ITMException(e);
		}
	}

	/** The COMM_FORMAT row of the format as Root XML; an unknown format gives an empty Root. */
	private String getCommFormatXml(String formatCode, UserInfoBean userInfo) throws ITMException
	{
		// Same order as the SELECT list; each name is both the column read and the XML tag, so the
		// two must change together.
		String[] columns = { "SEND_TO", "COPY_TO", "BLIND_COPY", "SUBJECT", "BODY_TEXT", "ATTACH_TEXT" };
		StringBuffer xmlBuff = new StringBuffer("<Root>");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
			pstmt = conn.prepareStatement("SELECT SEND_TO, COPY_TO, BLIND_COPY, SUBJECT, BODY_TEXT, ATTACH_TEXT FROM COMM_FORMAT WHERE COMM_FORMAT = ?");
			pstmt.setString(1, formatCode);
			rs = pstmt.executeQuery();
			// Only the first matching row is used; with none, the buffer stays "<Root>" and the
			// result is "<Root></Root>".
			if (rs.next())
			{
				for (String column : columns)
				{
					// A subject Invoice becomes <SUBJECT><![CDATA[Invoice]]></SUBJECT>; CDATA lets
					// markup characters in the text pass without escaping.
					xmlBuff.append("<").append(column).append("><![CDATA[").append(E12GenericUtility.checkNull(rs.getString(column))).append("]]></").append(column).append(">");
				}
			}
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
		finally
		{
			// Close errors are only logged, so they never replace the returned XML or an exception
			// already leaving the try block.
			try
			{
				// Closed in reverse order of opening: result set, then statement, then connection.
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
				if (conn != null)
				{
					conn.close();
					conn = null;
				}
			}
			catch (Exception e)
			{
				BaseLogger.log("0", userInfo, null, "Communication.getCommFormatXml close Exception :[" + e.getMessage() + "]");
			}
		}
		// Reached only when the query succeeded, since the catch block rethrows.
		xmlBuff.append("</Root>");
		return xmlBuff.toString();
	}
}
