/*
 * Records the client IP and a geoposition for the logged-in user after a save. postSave parses the
 * XML and hands the Document to executePostSave. That method reads requested_ip and
 * device_id__push from the first detail and counts existing USER_IP and USER_GEOPOS rows through
 * CommonDBAccessEJB. It inserts a row into each table only when none exists yet, through a
 * connection opened on the user's transDB that is committed after each insert. The string returned
 * is empty whenever the call completes.
 */
package ibase.webitm.ejb.sys;

import ibase.ejb.CommonDBAccessEJB;
import ibase.system.config.ConnDriver;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.w3c.dom.Document;

public class UserDevicePosJB extends ValidatorEJB
{

	@Override
	public String postSave(String xmlString, String tranId,String editFlag, String xtraParams, Connection conn)
			throws RemoteException, ITMException 
	{
		String responseStr = "";
		Document dom = null;
		System.out.println("In UserDevicePosJB postSave called");
		System.out.println("In UserDevicePosJB postSave tranId : ["+tranId+"]");
		System.out.println("In UserDevicePosJB postSave editFlag : ["+editFlag+"]");
		System.out.println("In UserDevicePosJB postSave xtraParams : ["+xtraParams+"]");
		System.out.println("In UserDevicePosJB postSave xmlString : ["+xmlString+"]");
		try
		{
			E12GenericUtility genericUtility = new E12GenericUtility();
			// Blank or null XML skips all work and returns an empty string.
			if(xmlString != null && xmlString.trim().length() > 0)
			{
				dom = genericUtility.parseString(xmlString);
				responseStr = executePostSave(dom, tranId, editFlag, xtraParams, conn);
				System.out.println("UserDevicePosJB responseStr : ["+responseStr+"]");
			}
		}catch(Exception e)
		{
			System.out.println("Exception :UserDevicePosJB : ["+e+"]");
			e.printStackTrace();
			throw new ITMException(e);
		}
		return responseStr;
	}
	public String executePostSave(Document dom, String tranId, String editFlag, String xtraParams, Connection conn ) 
			throws RemoteException, ITMException
	{
		String responseStr = "";
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try
		{
			CommonDBAccessEJB commonDBAccessEJB = new CommonDBAccessEJB();
			E12GenericUtility e12GenericUtility = new E12GenericUtility();
			UserInfoBean userInfo = getUserInfo();
			System.out.println("In UserDevicePosJB executePostSave userInfo : ["+userInfo+"]");
			String userID = userInfo.getLoginCode();
			String transDB = userInfo.getTransDB();
			System.out.println("In UserDevicePosJB executePostSave userID : ["+userID+"]");
			System.out.println("In UserDevicePosJB executePostSave transDB : ["+transDB+"]");
			ConnDriver connDriver = new ConnDriver();
			// This connection on the user's transDB is opened and owned here; it is rolled back on
			// failure and closed in finally.
			connection = connDriver.getConnectDB(transDB);
			// checkNull turns a missing value, "null" or "undefined" into an empty string, so an
			// absent IP skips the insert below.
			String requsetedIP = checkNull(e12GenericUtility.getColumnValue("requested_ip", dom, "1"));
			System.out.println("In UserDevicePosJB executePostSave requsetedIP : ["+requsetedIP+"]");
			StringBuilder whereCond = new StringBuilder();
			// The filter is built as text, so escapeSql doubles each value's single quotes before
			// the value is embedded.
			whereCond.append(" WHERE USER_ID ='"+escapeSql(userInfo.getLoginCode())+"' ");
			whereCond.append(" AND IP ='"+escapeSql(requsetedIP)+"' ");
			String recExist = E12GenericUtility.checkNull(commonDBAccessEJB.getDBColumnValue("USER_IP", "COUNT(*)", whereCond.toString()));
			// The count is parsed as an integer; a non-numeric or empty value throws
			// NumberFormatException, which the generic catch rolls back and wraps.
			int recExistCount = Integer.valueOf(recExist);
			System.out.println("In UserDevicePosJB executePostSave USER_IP exist record count : ["+recExistCount+"]");
			// Inserting only when the count is 0 keeps one row per user and IP, so repeated saves
			// from the same IP add nothing.
			if(recExistCount==0 && !"".equals(requsetedIP))
			{
				String sql = "INSERT INTO USER_IP (USER_ID, IP) VALUES(?,?)";
				preparedStatement = connection.prepareStatement(sql);
				preparedStatement.setString(1, userID);
				preparedStatement.setString(2, requsetedIP);
				int insertCount = preparedStatement.executeUpdate();
				System.out.println("In UserDevicePosJB executePostSave user_ip insertCount : ["+insertCount+"]");
				connection.commit();
				preparedStatement.close();
				preparedStatement=null;
			}
			
			String deviceIdPush = checkNull(e12GenericUtility.getColumnValue("device_id__push", dom, "1"));
			System.out.println("In UserDevicePosJB executePostSave device_id__push : ["+deviceIdPush+"]");
			// The geoposition is the part after the last underscore of the push device id
			if(deviceIdPush.indexOf("_")!=-1)
			{
				// E.g. "dev_a_12.9,77.6" yields "12.9,77.6", while "dev_" yields an empty value,
				// so no lookup or insert happens.
				String geopos = checkNull(deviceIdPush.substring(deviceIdPush.lastIndexOf("_") + 1));
				System.out.println("In UserDevicePosJB executePostSave geoposition : ["+geopos+"]");
				if(geopos.length()>0)
				{
					StringBuilder whereCondition = new StringBuilder();
					whereCondition.append(" WHERE USER_ID ='"+escapeSql(userInfo.getLoginCode())+"' ");
					whereCondition.append(" AND GEOPOS ='"+escapeSql(geopos)+"' ");
					String recordExist = E12GenericUtility.checkNull(commonDBAccessEJB.getDBColumnValue("USER_GEOPOS", "COUNT(*)", whereCondition.toString()));
					int recordExistCount = Integer.valueOf(recordExist);
					System.out.println("In UserDevicePosJB executePostSave USER_GEOPOS exist record count : ["+recordExistCount+"]");
					if(recordExistCount==0 && !"".equals(geopos))
					{
						String sql = "INSERT INTO USER_GEOPOS (USER_ID, GEOPOS) VALUES(?,?)";
						preparedStatement = connection.prepareStatement(sql);
						preparedStatement.setString(1, userID);
						preparedStatement.setString(2, geopos);
						int insertCount = preparedStatement.executeUpdate();
						System.out.println("In UserDevicePosJB executePostSave user_gepos insertCount : ["+insertCount+"]");
						connection.commit();
						preparedStatement.close();
						preparedStatement=null;
					}
				}

			}
			
		}catch(ITMException e)
		{
			// An ITMException is rethrown as is, while other exceptions below are wrapped; both
			// branches roll back first.
			System.out.println("In UserDevicePosJB executePostSave ITMException : ["+e.getMessage()+"]");
			try
			{
				if (connection != null)
				{
					connection.rollback();
					connection.close();
					connection = null;
				}
			}catch (Exception e2)
			{
				System.out.println("In UserDevicePosJB executePostSave ITMException::: ["+e2+"]");
			}
			throw e;
		}catch(Exception e)
		{
			System.out.println("In UserDevicePosJB executePostSave Exception : ["+e+"]");
			try 
			{
				if (connection != null) 
				{
					connection.rollback();
					connection.close();
					connection = null;
				}
			}catch (Exception e2) 
			{
				System.out.println("In UserDevicePosJB executePostSave Exception::: ["+e2+"]");
			}
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if(preparedStatement != null)
				{
					preparedStatement.close();
					preparedStatement = null;
				}
				// Catch branches null the connection after closing it, so this close handles the
				// connections they did not close.
				if (connection != null)
				{
					connection.close();
					connection = null;
				}
			}catch (Exception e) 
			{
				System.out.println("In UserDevicePosJB executePostSave finally Exception : ["+e+"]");
			}
		}
		return responseStr;
	}
	public static String checkNull(String input)
	{
		if(input == null || "null".equalsIgnoreCase(input) || "undefined".equalsIgnoreCase(input))
		{
			input = "";
		}
		return input.trim();
	}
	// Doubles single quotes so the value can be placed inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		// Null is returned as null; e.g. "a'b" becomes "a''b".
		return value == null ? null : value.replace("'", "''");
	}
}
