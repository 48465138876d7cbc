package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import javax.ejb.Stateless;

/**
 * Data access bean for the messages of the application: builds the error XML that callers show
 * to the user from the MESSAGES table. Callers use it through its EJB views or create it with new.
 */
@Stateless
public class ITMDBAccessEJB
{
	/**
	 * Returns the message errCode of the MESSAGES table as error XML:
	 * {@code <Root><Errors><error id="errCode" type="MSG_TYPE" column_name="fieldName">} with
	 * message (MSG_STR), description (MSG_DESCR), type, time, alarm, source, trace and redirect.
	 * An unknown errCode gives an error of type E whose message is the code itself. The message
	 * is read on the user's database (USERS.TRANS_DB of userId), else on the default one
	 * (Driver); winName is given back as the source of the error.
	 */
	public String getErrorString(String fieldName, String errCode, String userId, String winName) throws RemoteException, ITMException
	{
		StringBuffer errorXml = new StringBuffer();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			String msgNo = checkNull(errCode);
			String msgStr = "", msgDescr = "", msgType = "";
			boolean isFound = false;

			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(getTransDB(checkNull(userId)));
			connDriver = null;
			pstmt = conn.prepareStatement("SELECT MSG_STR, MSG_DESCR, MSG_TYPE FROM MESSAGES WHERE MSG_NO = ?");
			pstmt.setString(1, msgNo);
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				isFound = true;
				msgStr = checkNull(rs.getString("MSG_STR"));
				msgDescr = checkNull(rs.getString("MSG_DESCR"));
				msgType = checkNull(rs.getString("MSG_TYPE"));
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;

			if (!isFound)
			{
				BaseLogger.log("2", null, null, "ITMDBAccessEJB :getErrorString() message [" + msgNo + "] not found in MESSAGES");
				msgStr = msgNo;
			}
			if (msgType.length() == 0)
			{
				msgType = "E";
			}
			String time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date());

			errorXml.append("<?xml version=\"1.0\"?>\r\n<Root><Errors>\r\n");
			errorXml.append("<error id=\"").append(escapeAttr(msgNo)).append("\" type=\"").append(escapeAttr(msgType));
			errorXml.append("\" column_name=\"").append(escapeAttr(checkNull(fieldName))).append("\">\r\n");
			errorXml.append("<message><![CDATA[").append(msgStr).append("]]></message>");
			errorXml.append("<description><![CDATA[").append(msgDescr).append("]]></description>");
			errorXml.append("<type><![CDATA[").append(msgType).append("]]></type>");
			errorXml.append("<time><![CDATA[").append(time).append("]]></time>");
			errorXml.append("<alarm><![CDATA[]]></alarm>");
			errorXml.append("<source><![CDATA[").append(checkNull(winName)).append("]]></source>");
			errorXml.append("<trace><![CDATA[]]></trace>");
			errorXml.append("<redirect><![CDATA[1]]></redirect>");
			errorXml.append("</error>\r\n</Errors></Root>");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :ITMDBAccessEJB :getErrorString() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (pstmt != null)
				{
					pstmt.close();
				}
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			}
			catch (SQLException se)
			{
				BaseLogger.log("0", null, null, "Exception :ITMDBAccessEJB :getErrorString() :==>\n" + se.getMessage());
				throw new ITMException(se);
			}
		}
		return errorXml.toString();
	}

	/**
	 * Returns USERS.TRANS_DB of the user, or "Driver" when the user is blank, unknown or has none.
	 */
	private String getTransDB(String userId) throws Exception
	{
		String transDB = "";
		if (userId.length() > 0)
		{
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			try
			{
				ConnDriver connDriver = new ConnDriver();
				conn = connDriver.getConnectDB("Driver");
				connDriver = null;
				pstmt = conn.prepareStatement("SELECT TRANS_DB FROM USERS WHERE CODE = ?");
				pstmt.setString(1, userId);
				rs = pstmt.executeQuery();
				if (rs.next())
				{
					transDB = checkNull(rs.getString("TRANS_DB"));
				}
			}
			finally
			{
				if (rs != null)
				{
					rs.close();
				}
				if (pstmt != null)
				{
					pstmt.close();
				}
				if (conn != null && !conn.isClosed())
				{
					conn.close();
				}
			}
		}
		return transDB.length() > 0 ? transDB : "Driver";
	}

	private String escapeAttr(String value)
	{
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	private String checkNull(String input)
	{
		if (input == null || "null".equalsIgnoreCase(input.trim()))
		{
			return "";
		}
		return input.trim();
	}
}
