package ibase.webitm.ejb;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import org.json.JSONArray;
import org.json.JSONObject;

@Stateless
public class SocialEntEJB implements SocialEntRemote,SocialEntLocal{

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
			
			try
			{
				String sql = "SELECT COUNT(1) FROM COLLAB_ENTITY WHERE GROUP_ID = ? AND ENTITY_CODE = ?";
				pstmt = mConnection.prepareStatement(sql);
				pstmt.setString(1, systemSupp);
				pstmt.setString(2, userId);
				rs = pstmt.executeQuery();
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
}
