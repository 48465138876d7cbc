package ibase.webitm.ejb;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import org.json.JSONArray;
import org.json.JSONObject;

@Stateless
public class SocialEntEJB implements
		SocialEntRemote, SocialEntLocal {
	
	@Override
	public String deleteReaction(UserInfoBean userInfoBean,String postId,String reactionId) throws RemoteException,Exception
	{
		BaseLogger.log("2", null, null,"SocialEntEJB :: deleteReaction()");
		ConnDriver connDriver = null;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		String summary = null;
		int affectedRow=0;
		try 
		{
			connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(userInfoBean.getTransDB());
			String sqlQuery = "DELETE COLLAB_POST_REACTION WHERE POST_ID = ? AND USER_ID = ?";
			preparedStatement = connection.prepareStatement(sqlQuery);
			preparedStatement.setString(1, postId.trim());
			preparedStatement.setString(2, userInfoBean.getLoginCode().trim());
			affectedRow = preparedStatement.executeUpdate();
			connection.commit();
			BaseLogger.log("3", null, null,"SocialEntEJB ::deleteReaction() : reaction data deleted against postId");
			if(affectedRow == 1)
			{
				sqlQuery = "SELECT REACTION_SUMMARY FROM COLLAB_POSTS WHERE POST_ID = ?";
				BaseLogger.log("3", null, null,"SocialEntEJB :: SELECT REACTION_SUMMARY FROM COLLAB_POSTS ");
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				preparedStatement = connection.prepareStatement(sqlQuery);
				preparedStatement.setString(1, postId.trim());
				resultSet = preparedStatement.executeQuery();
				if(resultSet.next())
				{
					summary = resultSet.getString("REACTION_SUMMARY");
				}
				preparedStatement.close();
				preparedStatement = null;
				if(summary!=null)
				{
					JSONObject jsonObject = new JSONObject(summary);
					int count = jsonObject.getInt(reactionId);
					if(count>0)
					 count = count -1;  
					jsonObject.put(reactionId, count);
					String sqlUpadte = "UPDATE COLLAB_POSTS SET REACTION_SUMMARY=? WHERE POST_ID=?";
					preparedStatement = connection.prepareStatement(sqlUpadte);
					preparedStatement.setString(1, jsonObject.toString().trim());
					preparedStatement.setString(2, postId.trim());
					preparedStatement.executeUpdate();
					connection.commit();
				}
			}
		} 
		catch (Exception e) 
		{
			BaseLogger.log("0", null, null,"Exception in :: SocialEntEJB : deleteReaction()" + e.getMessage());
		} 
		finally 
		{
			try 
			{
				if (resultSet != null) 
				{
					resultSet.close();
				}
				if (preparedStatement != null) 
				{
					preparedStatement.close();
				}
				if (connection != null) 
				{
					connection.close();
				}
			} 
			catch (Exception e) {
				System.err.println("Exception :generateLog :\n"+ e.getMessage());
			}
		}
		return affectedRow + "";
	}
	
	@Override
	public Map<String, String> getUserList(UserInfoBean userInfo)throws BaseException, Exception 
	{
		Map<String, String> userhashMap = new HashMap<String, String>();
		ConnDriver connDriver = null;
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		String tranDB = userInfo.getTransDB();
		String userId = "";
		String userName = "";
		String sqlQuery = "SELECT CODE ,NAME FROM USERS";
		try 
		{
			connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(tranDB);
			statement = connection.createStatement();
			resultSet = statement.executeQuery(sqlQuery);
			while (resultSet.next()) 
			{
				userId = E12GenericUtility.checkNull(resultSet.getString("CODE"));
				userName = E12GenericUtility.checkNull(resultSet.getString("NAME"));
				if(userId.length() >0 && userName.length()>0)
				{
				 userhashMap.put(userId, userName);
				}
			}
		} 
		catch (BaseException b) 
		{
			BaseLogger.log("0", userInfo, null,"BaseException :: SocialEntEjb :: getUserList()"+ b.getMessage());
		}
		catch (SQLException s) 
		{
			BaseLogger.log("0", userInfo, null,"SQLException :: SocialEntEjb :: getUserList()"+ s.getMessage());
			s.printStackTrace();
			throw new ITMException(s);
		}	
		catch (Exception e) 
		{
			BaseLogger.log("0", userInfo, null,"Exception :: SocialEntEjb :: getUserList()"+ e.getMessage());
		} 
		finally 
		{
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}
		return userhashMap;
	}

	@Override
	public Map<String, String> getUserGroupList(String empCode,UserInfoBean userInfo) throws BaseException, Exception 
	{
		HashMap<String, String> grouphashMap = new HashMap<String, String>();
		ConnDriver connDriver = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String groupId = "";
		String groupName = "";
		String tranDB = userInfo.getTransDB();
		BaseLogger.log("3", userInfo, null,"Employee Code :::::: "+ empCode);
		String sqlQuery = "";
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder
				.append("SELECT GROUP_ID, GROUP_DESCR FROM COLLAB_GROUPS WHERE GROUP_ID IN (")
				.append(" SELECT GROUP_ID FROM COLLAB_ENTITY WHERE ENTITY_CODE = ( ")
				.append(" SELECT ENTITY_CODE FROM USERS WHERE CODE=? ) ")
				.append(" UNION ")
				.append(" SELECT GROUP_ID FROM COLLAB_ENTITY WHERE ENTITY_CODE = ( ")
				.append(" SELECT DEPT_CODE FROM EMPLOYEE WHERE EMP_CODE = ( ")
				.append(" SELECT ENTITY_CODE FROM USERS WHERE CODE=? ) ) ")
				.append(" UNION ")
				.append(" SELECT GROUP_ID FROM COLLAB_ENTITY WHERE ENTITY_CODE = ( ")
				.append(" SELECT PROFILE_ID FROM USERS WHERE CODE=? ) ")
				.append(" UNION ")
				.append(" SELECT GROUP_ID FROM COLLAB_ENTITY WHERE ENTITY_CODE = ( ")
				.append(" SELECT ITEM_SER FROM SALES_PERS WHERE SALES_PERS = ( ")
				.append(" SELECT ENTITY_CODE FROM USERS WHERE CODE=? ) ) ) ");

		stringBuilder.append(" OR OWNER = ?"
				+ " OR MODERATOR = ?");

		sqlQuery = stringBuilder.toString();
		try 
		{
			connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(tranDB);
			statement = connection.prepareStatement(sqlQuery);
			// every placeholder in the query takes the employee code
			for (int paramIndex = 1; paramIndex <= 6; paramIndex++)
			{
				statement.setString(paramIndex, empCode);
			}
			resultSet = statement.executeQuery();
			while (resultSet.next()) 
			{
				groupId = E12GenericUtility.checkNull(resultSet.getString("GROUP_ID"));
				groupName = E12GenericUtility.checkNull(resultSet.getString("GROUP_DESCR"));
				if(groupId.length()>0 && groupName.length()>0)
				{
				grouphashMap.put(groupId, groupName);
				}
			}
		} 
		catch (BaseException b) 
		{
			BaseLogger.log("0", userInfo, null,"BaseException :: SocialEntEjb :: getUserGroupList()"+ b.getMessage());
		}
		catch (Exception e) 
		{
			BaseLogger.log("0", userInfo, null,"Exception :: SocialEntEjb :: getUserGroupList()"+ e.getMessage());
		} 
		finally 
		{
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}
		return grouphashMap;
	}
	
	@Override
	public Map<String, String> getUserCircleList(UserInfoBean userInfo)throws BaseException, Exception 
	{
		HashMap<String, String> circlehashMap = new HashMap<String, String>();
		ConnDriver connDriver = null;
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		String circleId = "";
		String circleName = "";
		String tranDB = userInfo.getTransDB();
		String sqlQuery = "SELECT CIRCLE_ID,CIRCLE_NAME FROM CIRCLE";
		try 
		{
			connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(tranDB);
			statement = connection.createStatement();
			resultSet = statement.executeQuery(sqlQuery);
			while (resultSet.next()) 
			{
				circleId = E12GenericUtility.checkNull(resultSet.getString("CIRCLE_ID"));
				circleName = E12GenericUtility.checkNull(resultSet.getString("CIRCLE_NAME"));
				if(circleId.length()>0 && circleName.length()>0)
				{
				 circlehashMap.put(circleId, circleName);
				}
			}
		} 
		catch (BaseException b) 
		{
			BaseLogger.log("0", userInfo, null,"BaseException :: SocialEntEjb :: getUserCircleList()"+ b.getMessage());
		} 
		catch (Exception e) 
		{
			BaseLogger.log("0", userInfo, null,"Exception :: SocialEntEjb :: getUserCircleList()"+ e.getMessage());
		} 
		finally 
		{
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		}
		return circlehashMap;
	}
    

    
	@Override
	public String makeComment(String objName, String refSer, String refId, String commentText,
            String userId, String userName , String tranDB) throws java.rmi.RemoteException, Exception {

        Connection conn = null;
        PreparedStatement pst = null;
        ConnDriver connDriver = null;
        String sqlQuery = null;
        JSONObject jobj = new JSONObject();

        try {
            connDriver = new ConnDriver();
            conn = connDriver.getConnectDB(tranDB);
            TransIDGenerator tg = new TransIDGenerator(
                    "<Root></Root>", userId, CommonConstants.DB_NAME);
            String transId = tg.generateTranSeqID("CMMTID", "COMMENT_ID", "seq10",
                    conn);

            sqlQuery = "INSERT INTO COMMENTS(COMMENT_ID,REF_SER,REF_ID,COMM_TEXT,CHG_DATE,CHG_USER,CHG_TERM,LINE_NO) VALUES (?,?,?,?,?,?,?,COMMENTS_LINE_NO.NEXTVAL)";
            pst = conn.prepareStatement(sqlQuery);
            pst.setString(1, transId);
            pst.setString(2, refSer);
            pst.setString(3, refId);
            pst.setString(4, commentText);
            Timestamp commentedDateTime = new java.sql.Timestamp(
                    System.currentTimeMillis());
            pst.setTimestamp(5, commentedDateTime);
            pst.setString(6, userId);
            pst.setString(7, userId);
            pst.executeUpdate();
            conn.commit();
            jobj.put("CI", transId);
            jobj.put("TX", commentText);
            jobj.put("TS", commentedDateTime.getTime());
            jobj.put("PI", refId);
            jobj.put("OI", E12GenericUtility.checkNull(userId));
            jobj.put("ON", E12GenericUtility.checkNull(userName));
        } catch (Exception ex) {
            BaseLogger.log("0", null, null,
                    "Exception in SocialEntEJB :: makeComment() : ["
                    + ex + "]");
            jobj.put("EXCEPTION", ex + "");
            throw ex;
        } finally {
        	if (pst != null) {pst.close();}if (conn != null) {conn.close();}
        }
        return jobj.toString();
    }
	
    @Override
    public String getComments(String refSer, String refId, int start, int end, boolean isTopLevel , String tranDB) throws java.rmi.RemoteException, Exception {

        ConnDriver connDriver = null;
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        JSONObject mainObj = new JSONObject();

        try {
        	connDriver = new ConnDriver();
            conn = connDriver.getConnectDB(tranDB);

            if (isTopLevel) {
                int totalCount = getTotalCommentCount(refSer, refId, conn);

                int rem = totalCount <= end ? 0 : totalCount - end;
                mainObj.put("RM", rem);
            }

            String query = buildCommentsQuery(refSer, refId, start, end);
            pst = conn.prepareStatement(query);
            rs = pst.executeQuery();
            JSONArray commentsArray = new JSONArray();

            while (rs.next()) {
                JSONObject comment = new JSONObject();
                Timestamp timestamp = rs.getTimestamp("CHG_DATE");
                long ts = timestamp.getTime();

                comment.put("CI", E12GenericUtility.checkNull(rs.getString("COMMENT_ID")));
                comment.put("TS", ts);
                comment.put("TX", E12GenericUtility.checkNull(rs.getString("COMM_TEXT")));
                comment.put("PI", E12GenericUtility.checkNull(rs.getString("REF_ID")));
                comment.put("OI", E12GenericUtility.checkNull(rs.getString("CODE")));
                comment.put("ON", E12GenericUtility.checkNull(rs.getString("NAME")));
                comment.put("RC", rs.getInt("REPLIES_COUNT"));

                commentsArray.put(comment);
            }

            mainObj.put("CMTS", commentsArray);
        } catch (Exception ex) {
            System.err.println("Exception in SocialEntEJB :: getTopLevelNComment() : " + ex);
            mainObj.put("error", ex.getMessage());
        } finally {
        	try {if (rs != null) {rs.close();}if (pst != null) {pst.close();}if (conn != null) {conn.close();}} catch (Exception ex) {System.err.println("Exception in SocialEntEJB :: getTopLevelNComment() : finally [" + ex + "]");}
        }

        return mainObj.toString();
    }

	@Override
	public String getCollabGroupPostInRange(String userId, String groupId, int fromNum, int range,String tranDB, String menuName,UserInfoBean userInfo) throws RemoteException, Exception 
	{
		StringBuilder rb = null;
		ConnDriver connDriver = null;
		Connection conn = null;
		Statement st = null;
		PreparedStatement st1 = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		String query = "";
		boolean isModOwner = false;
		boolean isPostMaker = false;
		try 
		{
			query = buildCollabPostQuery(groupId, fromNum, range, menuName, userId);
			isModOwner = isApprover(groupId, userId, userInfo);
			connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(tranDB);
			st = conn.createStatement();
			rs = st.executeQuery(query);
			String sqlQuery = "SELECT DOC_ID, REF_DESCR FROM DOC_TRANSACTION_LINK WHERE REF_ID = ?";
			st1 = conn.prepareStatement(sqlQuery);
			rb = new StringBuilder("<?xml version=\"1.0\" encoding=\""+ CommonConstants.ENCODING + "\" ?>");
			rb.append("<Root>");
			while (rs.next()) 
			{
				String postId = rs.getString("POST_ID");
				String postDescr = rs.getString("POST_DESCR");
				boolean approved = "A".equalsIgnoreCase(rs.getString("IS_APPROVED")) ? true: false;
				String userCode = rs.getString("CHG_USER");
				String date = rs.getString("CHG_DATE");
				int noOfAttachments = rs.getInt("NO_ATTACHMENTS");
				String userName = rs.getString("NAME");
				String isDeleted = checkNull(rs.getString("IS_DELETED"));
				E12GenericUtility utility = new E12GenericUtility();
				date = utility.getValidDateTimeString(date,utility.getDBDateTimeFormat(),utility.getApplDateTimeFormat());
				isPostMaker = E12GenericUtility.checkNull(userId).equals(E12GenericUtility.checkNull(userCode)) ? true: false;
				boolean canDeletePost = false;

				if (isModOwner || isPostMaker) 
				{
					canDeletePost = true;
				}
				if (isModOwner || isPostMaker) 
				{
					approved = true;
				} 
				else
				{
					approved = true;
				}
				String refDescr = "";
				rb.append("<POST id=\"" + postId + "\">");
				String REF_ID = postId + "~" + groupId;
				st1.setString(1, REF_ID);
				rs1 = st1.executeQuery();
				while (rs1.next()) 
				{
					refDescr = rs1.getString("REF_DESCR");
				}
				refDescr = checkNull(refDescr);

				if (isModOwner || isPostMaker || approved) 
				{
					rb.append("<POST_BY><![CDATA[" + userCode+ "]]></POST_BY>");
					rb.append("<POST_DESCR><![CDATA[" + postDescr+ "]]></POST_DESCR>");
					rb.append("<POST_DATE><![CDATA[" + date + "]]></POST_DATE>");
					rb.append("<REF_DESCR><![CDATA[" + refDescr+ "]]></REF_DESCR>");
					rb.append("<ATTACHMENTS></ATTACHMENTS>");
					rb.append("<POST_USER><![CDATA[" + userName+ "]]></POST_USER>");
					rb.append("<NO_ATTACHMENTS><![CDATA[" + noOfAttachments+ "]]></NO_ATTACHMENTS>");
					rb.append("<POST_DELETE_ALLOW><![CDATA[" + canDeletePost+ "]]></POST_DELETE_ALLOW>");
					rb.append("<IS_DELETED><![CDATA[" + isDeleted + "]]></IS_DELETED>");
				}
				rb.append("</POST>");

			} // end of while
			rb.append("</Root>");

		} catch (Exception ex) 
		{
			System.err.println("Exception in SocialEntEJB :: getCollabGroupPostInRange() : "+ ex);
			throw ex;
		} finally 
		{
			try 
			{
				if (rs != null) {
					rs.close();
				}
				if (rs1 != null) {
					rs1.close();
				}
				if (st != null) {
					st.close();
				}
				if (st1 != null) {
					st1.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		BaseLogger.log("2", userInfo, null,(" rb.toString() : "+ rb.toString()));
		return rb.toString();
	}
    
}
