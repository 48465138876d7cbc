package ibase.webitm.ejb;

import ibase.hibernate.bean.UserDocContent;
import ibase.hibernate.utility.HibernateUtil;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.Stateless;

import org.hibernate.Session;
import org.hibernate.query.Query;

@Stateless
public class SocialEntEJB implements SocialEntRemote, SocialEntLocal {

	@Override
	public String getNewCollabGroupPosts(String userId, String groupId, UserInfoBean userInfo, String PrevPostId) throws RemoteException,ITMException
	{
		BaseLogger.log("2", userInfo, null, "getNewCollabGroupPosts .. ");
		String query="";
		ConnDriver connDriver = null;
		Connection conn = null;
		PreparedStatement pstm = null;
		ResultSet rs=null;		
		StringBuilder rb = null;
		boolean isModOwner=false,isApproved=false,isPostMaker=false;
		try {
		// Only posts with POST_ID greater than the previous id are fetched, compared as a bound
		// string. Results are ordered newest first by CHG_DATE, not by POST_ID.
		query="SELECT CP.POST_ID,CP.POST_DESCR,CP.IS_APPROVED,CP.CHG_USER,CP.CHG_DATE,CP.NO_ATTACHMENTS,U.NAME, CP.IS_DELETED FROM COLLAB_POSTS CP INNER JOIN USERS U ON CP.CHG_USER=U.CODE WHERE CP.GROUP_ID__COLLAB = ? AND  CP.POST_ID > ? ORDER BY CP.CHG_DATE DESC ";

			connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(userInfo.getTransDB());

			pstm = conn.prepareStatement(query);
			pstm.setString(1, groupId);
			pstm.setString(2, PrevPostId);

			rs = pstm.executeQuery();

			// If anything before this line fails, rb stays null and the toString calls after the
			// catch throw a NullPointerException. Failures after this line return a partial XML
			// document without its closing </Root>.
			rb = new StringBuilder("<?xml version=\"1.0\" encoding=\"" + CommonConstants.ENCODING + "\" ?>");
			rb.append("<Root>");
			while (rs.next()) {
				String postId = rs.getString("POST_ID");
				String postDescr = rs.getString("POST_DESCR");
				isApproved = ("A".equalsIgnoreCase(rs.getString("IS_APPROVED")));
				String postBy = rs.getString("CHG_USER");
				String postDate = rs.getString("CHG_DATE");
				int numOfAttach = rs.getInt("NO_ATTACHMENTS");
				String postUserName = rs.getString("NAME");
				String is_deleted = checkNull(rs.getString("IS_DELETED"));
				
				E12GenericUtility g = new E12GenericUtility();
				// Converts the database timestamp text into the application's display format
				// before it is written to the XML.
				postDate = g.getValidDateTimeString(postDate, g.getDBDateTimeFormat(), g.getApplDateTimeFormat());

				isPostMaker = E12GenericUtility.checkNull(userId).equals(E12GenericUtility.checkNull(postBy));

				boolean canDeletePost = isModOwner || isPostMaker;

				// This overwrites the approval flag read from IS_APPROVED. Since isModOwner is
				// never set to true here, isApproved ends up as the opposite of isPostMaker, so
				// the condition below is true for every row.
				isApproved = (!isModOwner && !isPostMaker);

				// A post is emitted when the caller is its moderator/owner or its maker, or when
				// it counts as approved. With the values above, every row fetched is written.
				if(isModOwner || isPostMaker || isApproved) {
					rb.append("<POST id=\"" + postId + "\">");
					rb.append("<POST_BY><![CDATA[" + postBy + "]]></POST_BY>");
					rb.append("<POST_DESCR><![CDATA[" + postDescr + "]]></POST_DESCR>");
					rb.append("<POST_DATE><![CDATA[" + postDate + "]]></POST_DATE>");
					rb.append("<ATTACHMENTS></ATTACHMENTS>");
					rb.append("<POST_USER><![CDATA[" + postUserName + "]]></POST_USER>");
					rb.append("<NO_ATTACHMENTS><![CDATA[" + numOfAttach + "]]></NO_ATTACHMENTS>");
					rb.append("<POST_DELETE_ALLOW><![CDATA[" + canDeletePost + "]]></POST_DELETE_ALLOW>");
					rb.append("<IS_DELETED><![CDATA[" + is_deleted + "]]></IS_DELETED>");
					rb.append("</POST>");
				}
			}
			rb.append("</Root>");
		} catch (Exception ex) {
			// Errors are printed and swallowed, so the caller gets whatever XML was built so far
			// rather than an exception.
			System.err.println("Exception in SocialEntEJB :: getNewCollabGroupPosts() : " + ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstm != null) {
					pstm.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		BaseLogger.log("2", userInfo, null, " Result rb.toString() : "+rb.toString());
		return rb.toString();
	}

	@Override
	public Map<String,String>getProfileList(UserInfoBean userInfo) throws BaseException,Exception {
		Map<String,String>profilesMap=new HashMap<String,String>();
		ConnDriver connDriver = null;
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		String transDB = userInfo.getTransDB();
		String sqlQuery="SELECT PROFILE_ID,DESCR FROM PROFILE";
		BaseLogger.log("3", userInfo, null," SocialEntEjb :: getProfileList() sqlQuery"+sqlQuery);
		try {
			connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(transDB);
			statement =  connection.createStatement();
			resultSet = statement.executeQuery(sqlQuery);
			while(resultSet.next())
			{
				String profileId = E12GenericUtility.checkNull(resultSet.getString("PROFILE_ID"));
				String descr = E12GenericUtility.checkNull(resultSet.getString("DESCR"));
				// Rows with an empty code or description are skipped. A duplicate code keeps the
				// description of the last row read.
				if(profileId.length()>0 && descr.length()>0)
				{
					profilesMap.put(profileId, descr);
				}
			}
			BaseLogger.log("3", userInfo, null,"SocialEntEjb :: getProfileList() profilesMap"+profilesMap );
		
		}
		catch(BaseException b)
		{
			BaseLogger.log("0", userInfo, null, "BaseException :: SocialEntEjb :: getProfileList()"+b.getMessage());
		}
		catch(SQLException s)
		{
			BaseLogger.log("0", userInfo, null, "SQLException :: SocialEntEjb :: getProfileList()"+s.getMessage());
			s.printStackTrace();
			throw new ITMException(s);
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :: SocialEntEjb :: getProfileList()"+e.getMessage());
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
		return profilesMap;
	}
	@Override
	public Map<String, String> getSiteList(UserInfoBean userInfo) throws BaseException,Exception
	{
		Map<String,String>sitesMap=new HashMap<String,String>();
		ConnDriver connDriver = null;
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		String transDB = userInfo.getTransDB();
		String sqlQuery="SELECT SITE_CODE, DESCR FROM SITE";
		BaseLogger.log("3", userInfo, null," SocialEntEjb :: getSiteList() sqlQuery"+sqlQuery);
		try {
			connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(transDB);
			statement =  connection.createStatement();
			resultSet = statement.executeQuery(sqlQuery);
			while(resultSet.next())
			{
				String siteCode = E12GenericUtility.checkNull(resultSet.getString("SITE_CODE"));
				String descr = E12GenericUtility.checkNull(resultSet.getString("DESCR"));
				if(siteCode.length()>0 && descr.length()>0)
				{
					sitesMap.put(siteCode, descr);
				}
			}
			BaseLogger.log("3", userInfo, null,"SocialEntEjb :: getSiteList() sitesMap"+sitesMap );
		
		}
		catch(BaseException b)
		{
			BaseLogger.log("0", userInfo, null, "BaseException :: SocialEntEjb :: getSiteList()"+b.getMessage());
		}
		catch(SQLException s)
		{
			BaseLogger.log("0", userInfo, null, "SQLException :: SocialEntEjb :: getSiteList()"+s.getMessage());
			s.printStackTrace();
			throw new ITMException(s);
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :: SocialEntEjb :: getSiteList()"+e.getMessage());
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
		return sitesMap;
	}
	@Override
	public Map<String, String> getEmployeeList(UserInfoBean userInfo) throws BaseException,Exception
	{
		Map<String,String>employeeMap=new HashMap<String,String>();
		ConnDriver connDriver = null;
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		String transDB = userInfo.getTransDB();
		String sqlQuery="SELECT EMP_CODE,EMP_FNAME,EMP_LNAME FROM EMPLOYEE";
		BaseLogger.log("3", userInfo, null," SocialEntEjb :: getSiteList() sqlQuery"+sqlQuery);
		try {
			connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(transDB);
			statement =  connection.createStatement();
			resultSet = statement.executeQuery(sqlQuery);
			while(resultSet.next())
			{
				String empCode = E12GenericUtility.checkNull(resultSet.getString("EMP_CODE"));
				String empFirstName = E12GenericUtility.checkNull(resultSet.getString(("EMP_FNAME")));
				String empLastName =E12GenericUtility.checkNull(resultSet.getString(("EMP_LNAME")));
				// The name is never empty because of the joining space, so only empty codes are
				// filtered. A missing first and last name yields " ".
				String empName = empFirstName + " " + empLastName;
				if(empCode.length()>0 && empName.length()>0)
				{
					employeeMap.put(empCode, empName);
				}
			}
			BaseLogger.log("3", userInfo, null,"SocialEntEjb :: getEmployeeList() employeeMap"+employeeMap );
		
		}
		catch(BaseException b)
		{
			BaseLogger.log("0", userInfo, null, "BaseException :: SocialEntEjb :: getEmployeeList()"+b.getMessage());
		}
		catch(SQLException s)
		{
			BaseLogger.log("0", userInfo, null, "SQLException :: SocialEntEjb :: getEmployeeList()"+s.getMessage());
			s.printStackTrace();
			throw new ITMException(s);
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :: SocialEntEjb :: getEmployeeList()"+e.getMessage());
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
		return employeeMap;
	}
	@Override
	public Map<String, String> getDepartmentList(UserInfoBean userInfo) throws BaseException,Exception
	{
		Map<String,String>departmentMap=new HashMap<String,String>();
		ConnDriver connDriver = null;
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		String transDB = userInfo.getTransDB();
		String sqlQuery="SELECT DEPT_CODE, DESCR FROM DEPARTMENT";
		BaseLogger.log("3", userInfo, null," SocialEntEjb :: getDepartmentList() sqlQuery"+sqlQuery);
		try {
			connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(transDB);
			statement =  connection.createStatement();
			resultSet = statement.executeQuery(sqlQuery);
			while(resultSet.next())
			{
				String departmentCode = E12GenericUtility.checkNull(resultSet.getString("DEPT_CODE"));
				String descr = E12GenericUtility.checkNull(resultSet.getString("DESCR"));
				if(departmentCode.length()>0 && descr.length()>0)
				{
					departmentMap.put(departmentCode, descr);
				}
			}
			BaseLogger.log("3", userInfo, null,"SocialEntEjb :: getDepartmentList() sitesMap"+departmentMap );
		
		}
		catch(BaseException b)
		{
			BaseLogger.log("0", userInfo, null, "BaseException :: SocialEntEjb :: getDepartmentList()"+b.getMessage());
		}
		catch(SQLException s)
		{
			BaseLogger.log("0", userInfo, null, "SQLException :: SocialEntEjb :: getDepartmentList()"+s.getMessage());
			s.printStackTrace();
			throw new ITMException(s);
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :: SocialEntEjb :: getDepartmentList()"+e.getMessage());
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
		return departmentMap;
	}
	
	@Override
	public int maybeShareInCLM(String[] docIds, String[] groupIds, UserInfoBean userInfoBean) throws RemoteException, Exception
	{
		// Returns 0 only when an array is present but empty. A null docIds or groupIds passes this
		// check and fails later, where the exception is caught and logged and 0 is returned.
		if((docIds != null && docIds.length == 0) || (groupIds != null && groupIds.length == 0)) {
                         BaseLogger.log("3", null, null, "No content to share, returning from procedure");
			return 0;
		}
		
		Connection connection = null;
		ConnDriver connDriver = null;
		int affecterdRows = 0;
		
		try{
			connDriver = new ConnDriver();
			connection = connDriver.getConnectDB(userInfoBean.getTransDB());
			// getGroupMembers may return Collections.emptySet(), which is immutable. The remove
			// below does not throw, because a remove that finds nothing on that set is a no-op.
			Set<String> groupMembers = getGroupMembers(groupIds, connection);
			// The sharer is taken out of the recipients so content is not copied into their own
			// CLM. The login code is trimmed to match the member codes compared here.
			groupMembers.remove(userInfoBean.getLoginCode().trim());
			BaseLogger.log("3", null, "SocialEntEJB.maybeShareInCLM()","Total (distinct) group members found for sharing content: " + groupMembers.size() );
			if(groupMembers.size() == 0) {
				return 0;
			}
			BaseLogger.log("3",null,"SocialEntEJB.maybeShareInCLM()","Sharing content in users CLM");
			// Opens its own connections by transDB instead of reusing the one above. That
			// connection stays open until the finally block.
			affecterdRows = shareContentInCLM(groupMembers, docIds, userInfoBean.getTransDB());
			BaseLogger.log("3", null, "SocialEntEJB.maybeShareInCLM()", "Done sharing content in users CLM. Total: " + affecterdRows);
		} catch (Exception ex) {
			BaseLogger.log("0", null, "SocialEntEJB.maybeShareInCLM()", "Exception in SocialEntEJB :: maybeShareInCLM() : " + ex);
		} finally {
			// This is inside finally, so the connection is closed on the early return at zero
			// members as well.
			if(connection!=null)connection.close();
		}
		return affecterdRows;
	}

    /**
     * Builds the distinct set of user codes across every requested group that has
     * IS_AUTO_DOWNLOAD='Y'. Groups that are not auto-download contribute nothing.
     */
    private Set<String> getGroupMembers(String[] groupIds , Connection connection) throws Exception {
    	
        Set<String> groupMembers = null;

        List<Map<String, String>> groupInfos = getGroupInfo(groupIds, connection);
        
        if(groupInfos.size() == 0) {
        	return Collections.<String>emptySet();
        }
       
        groupMembers = getDistinctGroupMembers(groupInfos,connection);

        return groupMembers;
    }

	public List<Map<String, String>> getGroupInfo(String[] groupIds , Connection connection) throws Exception {
		
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		List<Map<String, String>> result = null;

		try {
			// one bind placeholder per group id
			String ids = Arrays.asList(groupIds).stream().map(groupId -> "?").collect(Collectors.joining(","));
			String sql = String.format("SELECT GROUP_ID, ENTITY_TYPE FROM COLLAB_GROUPS WHERE GROUP_ID IN (%s) AND IS_AUTO_DOWNLOAD='Y'", ids);

			statement = connection.prepareStatement(sql);
			for(int index = 0; index < groupIds.length; index++) {
				statement.setString(index + 1, groupIds[index]);
			}
			resultSet = statement.executeQuery();
			ResultSetMetaData resultSetMetaData = resultSet.getMetaData();

			Map<String, String> row = null;
			result = new ArrayList<Map<String,String>>();

			String columnName = null;
			String columnValue = null;
			int i = 1;
			
			while(resultSet.next()) {
				row = new HashMap<String, String>();
				// Rows are keyed by the column names the driver reports. The callers read
				// "GROUP_ID" and "ENTITY_TYPE", so the driver must report them in that case.
				for(i = 1; i <= resultSetMetaData.getColumnCount(); i++) {
					columnName = resultSetMetaData.getColumnName(i);
					columnValue = resultSet.getString(columnName);
					row.put(columnName, columnValue);
				}
				result.add(row);
			}

		} finally {
			try {
				if(resultSet!=null)	resultSet.close();
				if(statement!=null)	statement.close();
			} catch (Exception ex) {}
		}

		return result;
	}

	private Set<String> getDistinctGroupMembers(List<Map<String, String>> groupInfos , Connection connection) throws Exception {
    	String groupId = null, entityType = null;
        // A HashSet, so a user who belongs to several groups, or to one group through several
        // entities, appears once.
        Set<String> userIds = new HashSet<String>();

        for (Map<String, String> groupInfo : groupInfos) {
            groupId = groupInfo.get("GROUP_ID");
            entityType = groupInfo.get("ENTITY_TYPE");

            List<String> groupMemberList = getGroupMembers(groupId, entityType, connection);

            userIds.addAll(groupMemberList);
        }

        return userIds;
    }

    /**
     * Resolves one group's members to user codes according to its ENTITY_TYPE. E matches
     * employees, P profiles, D departments through EMPLOYEE, S sites through USER_SITE plus the
     * user's default site, and U takes the entity codes as user codes directly. For any other type
     * sql stays null and prepareStatement is handed null.
     */
    private List<String> getGroupMembers(String groupId, String entityType, Connection connection) throws Exception {
    	
        List<String> userIdList = null;
        String sql = null;

        String queryForEntityCodes = "SELECT ENTITY_CODE FROM COLLAB_ENTITY WHERE GROUP_ID=?";

        if("E".equalsIgnoreCase(entityType)) {
            sql = String.format("SELECT CODE FROM USERS WHERE EMP_CODE IN (%s)", queryForEntityCodes);
        } else 
        if("P".equalsIgnoreCase(entityType)) {
            sql = String.format("SELECT CODE FROM USERS WHERE PROFILE_ID IN (%s)", queryForEntityCodes);
        } else
        if("D".equalsIgnoreCase(entityType)) {
            sql = "SELECT CODE FROM USERS WHERE EMP_CODE IN (SELECT EMP_CODE FROM EMPLOYEE WHERE DEPT_CODE IN (%s))";
            sql = String.format(sql, queryForEntityCodes);
        } else if("S".equalsIgnoreCase(entityType)) {
            // %1$s inserts the same entity-code subquery into both halves of the UNION. UNION also
            // removes duplicates that come from a user being tied to a site both ways.
            sql = "SELECT USER_ID FROM USER_SITE WHERE SITE_CODE IN (%1$s) UNION SELECT CODE AS USER_ID FROM USERS WHERE SITE_CODE__DEF IN (%1$s)";
            sql = String.format(sql, queryForEntityCodes);
        } else if("U".equalsIgnoreCase(entityType)) {
            sql = queryForEntityCodes;
        }

        PreparedStatement statement = null;
        ResultSet resultSet = null;

        try {
			statement = connection.prepareStatement(sql);
			// Counts the '?' characters in the built SQL and binds every one to the same groupId.
			// For "S" the entity subquery appears twice (through %1$s), so there are two
			// placeholders and both get groupId. Every other type has one. This only holds while
			// no other literal '?' appears in the SQL.
			int paramCount = sql.length() - sql.replace("?", "").length();
			for(int index = 1; index <= paramCount; index++) {
				statement.setString(index, groupId);
			}
			resultSet = statement.executeQuery();

			userIdList = new ArrayList<String>();

			while(resultSet.next()) {
				userIdList.add(resultSet.getString(1));
			}
        } finally {
			try {
				if(resultSet!=null)	resultSet.close();
				if(statement!=null)	statement.close();
			} catch (Exception ex) {}
        }

        return userIdList;
    }

	/**
	 * Returns how many (user, document) pairs were actually inserted. For example, 3 users and 2
	 * documents give at most 6, fewer if some inserts are refused.
	 */
	private int shareContentInCLM(Set<String> userIds,String[] docIds,String transDB) throws Exception
	{
		List<UserDocContent> userDocContents = getDocumentDetails(docIds,transDB); 
		if(userDocContents.size() == 0) {
			return 0;
		}
		int total = 0;
		for(String userId : userIds) {
			// The user codes are trimmed before insert, which matches the trimmed login code
			// removed earlier.
			userId = userId.trim();
			for(UserDocContent userDocContent : userDocContents) {
				if(mayInsertContentInCLM(userDocContent, userId,transDB)) {
					total++;
				}
			}
		}
		return total;
	}

	private List<UserDocContent> getDocumentDetails(String[] docIds,String transDB)
	{
		List<UserDocContent> documentDetails = null;
		Session session = null;

		try {
			session = HibernateUtil.getSessionFactory(transDB).openSession();
			List<String> docIdList = Arrays.asList(docIds);

			// Loads content rows for all docIds in one query. Ids with no matching row are simply
			// absent, and if none match, the caller returns 0.
			Query query = session.createQuery("from UserDocContent where docId in (:docIds)");
			query.setParameterList("docIds", docIdList);

			documentDetails = query.getResultList();
			
		} finally {
			if(session!=null) {
				session.close();
			}
		}
		return documentDetails;
	}
	
}
