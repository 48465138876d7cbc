package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.Stateless;

/**
 * The user-creation form component of the E12 registration. Its validations and post-save are
 * those of ValidatorEJB; getMaxUserCount tells how many users an organisation already has
 * (E12RegiMessageServlet refuses a new user from 5 on).
 */
@Stateless
public class E12RegistnUserCreate extends ValidatorEJB implements E12RegistnUserCreateLocal, E12RegistnUserCreateRemote
{
	/**
	 * The number of users (USERS) of the organisation (enterprise) of the user orgId, read from
	 * the database xtraParams (the user's transaction database; blank means the default one).
	 */
	@Override
	public int getMaxUserCount(String orgId, String xtraParams) throws RemoteException, ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int userCount = 0;
		try
		{
			// Here xtraParams is the database name itself, not a name=value list. Blank means
			// "Driver".
			String transDB = E12GenericUtility.checkNull(xtraParams).trim();
			conn = new ConnDriver().getConnectDB(transDB.length() > 0 ? transDB : "Driver");
			// The count covers every user sharing the enterprise of user orgId. An unknown orgId
			// yields NULL, which matches nothing, so the count is 0.
			pstmt = conn.prepareStatement("SELECT COUNT(*) FROM USERS U WHERE U.ENTERPRISE = (SELECT O.ENTERPRISE FROM USERS O WHERE O.CODE = ?)");
			pstmt.setString(1, E12GenericUtility.checkNull(orgId).trim());
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				userCount = rs.getInt(1);
			}
			BaseLogger.log("3", getUserInfo(), null, "E12RegistnUserCreate :getMaxUserCount() :orgId [" + orgId + "] userCount [" + userCount + "]");
			return userCount;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", getUserInfo(), null, "Exception :E12RegistnUserCreate :getMaxUserCount() :==>\n" + e.getMessage());
			// Errors are thrown rather than reported as a count of 0, so a failed read cannot pass
			// for an organisation with no users.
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
				if (conn != null)
				{
					conn.close();
				}
			}
			catch (Exception e)
			{
				BaseLogger.log("0", getUserInfo(), null, "Exception :E12RegistnUserCreate :getMaxUserCount() :close :==>\n" + e.getMessage());
			}
		}
	}
}
