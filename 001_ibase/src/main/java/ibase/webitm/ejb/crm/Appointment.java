package ibase.webitm.ejb.crm;

import ibase.system.config.ConnDriver;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Appointments (visits) of the CRM.
 */
public class Appointment
{
	/**
	 * The states a visit place can be in, for the doctor form's state list: a JSON array of
	 * {STATE_CODE, STATE_DESCR} from STATE on the user's database, by description.
	 */
	public String getMyVisitDefaultData(UserInfoBean userInfo) throws ITMException
	{
		JSONArray stateList = new JSONArray();
		// With no user info, getConnectDB gets an empty database name instead of a null reference
		// from userInfo.
		String transDB = userInfo != null ? E12GenericUtility.checkNull(userInfo.getTransDB()) : "";
		// try-with-resources closes the result set, the statement and then the connection, even
		// when a row throws part way through.
		try (Connection conn = new ConnDriver().getConnectDB(transDB);
			PreparedStatement pstmt = conn.prepareStatement("SELECT STATE_CODE, DESCR FROM STATE ORDER BY DESCR");
			ResultSet rs = pstmt.executeQuery())
		{
			while (rs.next())
			{
				JSONObject state = new JSONObject();
				// Only the code is trimmed. The description goes out as read, and the list keeps
				// the query's description order.
				state.put("STATE_CODE", E12GenericUtility.checkNull(rs.getString("STATE_CODE")).trim());
				state.put("STATE_DESCR", E12GenericUtility.checkNull(rs.getString("DESCR")));
				stateList.put(state);
			}
		}
		catch (Exception e)
		{
			// No partial list is returned: any failure, including the connection, reaches the
			// caller as ITMException.
			throw new ITMException(e);
		}
		return stateList.toString();
	}
}
