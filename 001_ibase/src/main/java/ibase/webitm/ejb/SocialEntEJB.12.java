package ibase.webitm.ejb;
import ibase.system.config.ConnDriver;
import ibase.webitm.utility.ITMException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.ejb.Stateless;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each method opens its own connection, runs one parameterised query and closes the statement and
 * connection before it returns, so nothing is kept between calls.
 */
@Stateless
public class SocialEntEJB implements SocialEntRemote, SocialEntLocal
{

	public String getUserListForGivenBuList(String buList) throws RemoteException,Exception {
		System.out.println(" ------------------ getUserListForGivenBuList  -------------------");
		
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		
		JSONArray usersList = new JSONArray();
		ResultSet rs = null;
		
		String selectQry = "";
		
		try
		{
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB("Driver");
			
			// Only active sales persons (ACTIVE_YN='Y') whose ITEM_SER is one of the given values
			// are listed.
			selectQry = "SELECT sales_pers, sp_name, ACTIVE_YN, ITEM_SER FROM SALES_PERS where ACTIVE_YN='Y' and  ITEM_SER in ";
			// Values are split on "," only and are not trimmed, so "A, B" binds " B". Trailing
			// empty pieces are dropped by split, so "A,B," yields two values.
			String[] buListArr = buList.split(",");
			int listLen = buListArr.length;
			String noOfqtn ="";
			
			for (int i = 0; i < listLen; i++){
				noOfqtn += ",?";
			}
			
			// Each pass adds ",?", and dropping the first character leaves a plain list. For
			// "A,B,C" this gives "?,?,?". split never returns an empty array here: an empty buList
			// gives one "" element and so one placeholder. A null buList throws and reaches the
			// caller as an ITMException.
			noOfqtn = noOfqtn.substring(1);
			
			selectQry += " ("+noOfqtn+")";
			
			System.out.println("selectQry="+selectQry);
			
			pstmt = mConnection.prepareStatement(selectQry);
			
			// JDBC parameters start at 1, hence i+1. The number bound must equal the number of "?"
			// built above, or the statement fails.
			for (int i = 0; i < listLen; i++){
				pstmt.setString(i+1, buListArr[i]);
			}
			 
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				String spCode = rs.getString("sales_pers");
				String spName = rs.getString("sp_name");
				
				JSONObject userDetails = new JSONObject();
				userDetails.put("spName", checkNull(spName));
				userDetails.put("spCode", checkNull(spCode));
				usersList.put(userDetails);
				
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

		} catch (ITMException itme){
			System.out.println("ITMException :CollaborateEJB :getUserListForGivenBuList :==>"+itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getUserListForGivenBuList :==>"+e);
			throw new ITMException(e);
		} finally{
               try{
			 // On success pstmt is already null here, so this close only runs when the try block
			 // ended early.
			 if (mConnection != null) {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				mConnection.close();
				mConnection = null;
			}
		   }catch(Exception e) {
			  System.err.println("Exception :CollaborateEJB :getUserListForGivenBuList :\n"+e.getMessage());
			  throw new ITMException(e); 
		   }
        }
		// The result is a JSON array of {spName, spCode} objects. It is "[]" when nothing matches.
		System.out.println("Row count"+usersList.length());
		return usersList.toString();
	}
	public String getSuggestionForBuAdmin(String buUserId, String nameLike)throws RemoteException,Exception {
		System.out.println(" --------------- getSuggestionForBuAdmin called -------------------");
		
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		
		JSONArray usersList = new JSONArray();
		ResultSet rs = null;

		try
		{
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB("Driver");
			
			// This is a case-insensitive prefix match because both sides are upper-cased. For
			// example "jo" becomes "jo%". Any % or _ typed by the caller acts as a wildcard.
			nameLike=nameLike+"%";
			// This uses the same single-row subquery rule as getAllUsersUnderBuAdmin. The code
			// goes under the key "salesPers" here, whereas the other list methods use "spCode".
			String selectQry ="Select SALES_PERS, SP_NAME, ITEM_SER "+
					 		  "from SALES_PERS where item_ser =(Select item_ser from SALES_PERS where SALES_PERS=?) "+
					 		  "AND upper(SP_NAME) LIKE upper(?)";
			pstmt = mConnection.prepareStatement(selectQry);
			pstmt.setString(1, buUserId);
			pstmt.setString(2, nameLike);
			rs = pstmt.executeQuery();
			System.out.println("selectQry =:"+selectQry);
			while (rs.next()) {
				String spName = rs.getString("SP_NAME");
				String salesPers = rs.getString("SALES_PERS");
				
				JSONObject userDetails = new JSONObject();
				userDetails.put("spName", checkNull(spName));
				userDetails.put("salesPers", checkNull(salesPers));
				usersList.put(userDetails);
				
			
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

		} catch (ITMException itme){
			System.out.println("ITMException :CollaborateEJB :getSuggestionForBuAdmin :==>"+itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getSuggestionForBuAdmin :==>"+e);
			throw new ITMException(e);
		} finally{
            try{
			if (mConnection != null) {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				mConnection.close();
				mConnection = null;
			}
			}catch(Exception e){
				System.err.println("Exception :CollaborateEJB :getSuggestionForBuAdmin :\n"+e.getMessage());
				throw new ITMException(e); 
			}
        }
		
		System.out.println(" getSuggestionForBuAdmin Row count"+usersList.length());
		return usersList.toString();
	}
	
	public String getAllUsersUnderBuAdmin(String buUserId) throws RemoteException,Exception {
		System.out.println(" ------------------ getAllUsersUnderBuAdmin  -------------------");
		
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		
		JSONArray usersList = new JSONArray();
		ResultSet rs = null;

		try
		{
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB("Driver");
			
			// This returns every sales person sharing the ITEM_SER of buUserId, including buUserId
			// itself, with no ACTIVE_YN filter.
			String selectQry = "Select SALES_PERS, SP_NAME, ITEM_SER from SALES_PERS where item_ser =(Select item_ser from SALES_PERS where SALES_PERS=?)";
			pstmt = mConnection.prepareStatement(selectQry);
			
			pstmt.setString(1, buUserId);
			
			System.out.println("selectQry="+selectQry);
			
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				String userName = rs.getString("SP_NAME");
				String salesPers = rs.getString("SALES_PERS");
				
				JSONObject userDetails = new JSONObject();
				userDetails.put("spName", checkNull(userName));
				userDetails.put("spCode", checkNull(salesPers));
				usersList.put(userDetails);
				
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

		} catch (ITMException itme){
			System.out.println("ITMException :CollaborateEJB :getAllUsersUnderBuAdmin :==>"+itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getAllUsersUnderBuAdmin :==>"+e);
			throw new ITMException(e);
		} finally{
           try{
			if (mConnection != null) {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				mConnection.close();
				mConnection = null;
			}
           }catch(Exception e){
			  System.err.println("Exception :CollaborateEJB :getsubordinates :\n"+e.getMessage());
			  throw new ITMException(e); 
           }
        }
		System.out.println("Row count"+usersList.length());
		return usersList.toString();
	}
	
	public String getValidUsersForBuAdmin(String buUserId, String userList) throws RemoteException,Exception {
		System.out.println(" ------------------ getValidUsersForBuAdmin  -------------------"+userList);
		
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		
		JSONArray usersList = new JSONArray();
		ResultSet rs = null;

		try
		{
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB("Driver");
			
			// The "=" subquery needs exactly one SALES_PERS row for buUserId. With no row it
			// yields NULL and no user matches; with several rows the database raises an error.
			// Only users in the admin's own ITEM_SER are returned.
			String selectQry = "Select SALES_PERS, SP_NAME, ITEM_SER from SALES_PERS where item_ser =(Select item_ser from SALES_PERS where SALES_PERS=?) AND SALES_PERS IN";
			
			String[] userListArr = userList.split(",");
			int listLen = userListArr.length;
			String noOfqtn ="";
			
			for (int i = 0; i < listLen; i++){
				noOfqtn += ",?";
			}
			
			noOfqtn = noOfqtn.substring(1);
			
			selectQry += "("+noOfqtn+")";
			
			System.out.println("selectQry="+selectQry);
			
			pstmt = mConnection.prepareStatement(selectQry);
			// Parameter 1 is the subquery's buUserId, so the IN list starts at index 2. For "X,Y"
			// the indexes are 1 for buUserId, then 2 and 3.
			pstmt.setString(1, buUserId);
			for (int i = 0; i < listLen; i++){
				pstmt.setString(i + 2, userListArr[i]);
			}
			
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				String salesPers = rs.getString("SALES_PERS");
				
				String spName = rs.getString("SP_NAME");
				
				JSONObject userDetails = new JSONObject();
				userDetails.put("spCode", checkNull(salesPers));
				userDetails.put("spName", checkNull(spName));
				
				usersList.put(userDetails);
				
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

		} catch (ITMException itme){
			System.out.println("ITMException :CollaborateEJB :getValidUsersForBuAdmin :==>"+itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getValidUsersForBuAdmin :==>"+e);
			throw new ITMException(e);
		} finally{
            try{
			if (mConnection != null) {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				mConnection.close();
				mConnection = null;
			}
            }catch(Exception e){
			  System.err.println("Exception :CollaborateEJB :getValidUsersForBuAdmin :\n"+e.getMessage());
			  throw new ITMException(e); 
            }
        }
		
		System.out.println(" getValidUsersForBuAdmin Row count"+usersList.length());
		return usersList.toString();
	}
	
	public String getUserType(String empCode)throws RemoteException,Exception {
		System.out.println(" ------------------ getUserType from ejb  -------------------");
		
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		
		String userType = "";
		ResultSet rs = null;

		try
		{
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB("Driver");
			
			// rtrim on profile_id lets a blank-padded profile value still equal parm_value.
			String selectQry = "select p.PARM_NAME,p.PARM_VALUE, u.profile_id "+
							   "from users u ,SFAPARM p "+
					           "where rtrim(u.profile_id) = p.parm_value AND u.EMP_CODE=?";
			
			pstmt = mConnection.prepareStatement(selectQry);
			
			pstmt.setString(1, empCode);
			
			System.out.println("selectQry="+selectQry);
			
			rs = pstmt.executeQuery();
			
			// Only SUPER_ADMIN or BU_ADMIN (any case) is kept, and a later matching row overwrites
			// an earlier one. Any other PARM_NAME is ignored, so a user with no such profile gets
			// "".
			while (rs.next()) {
				String tempUserType = rs.getString("PARM_NAME");
				System.out.println("user type ["+tempUserType+"]");
				if ("SUPER_ADMIN".equalsIgnoreCase(tempUserType) || "BU_ADMIN".equalsIgnoreCase(tempUserType)) {
					userType = tempUserType;
				}
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

		} catch (ITMException itme){
			System.out.println("ITMException :CollaborateEJB :getUserType :==>"+itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getUserType :==>"+e);
			throw new ITMException(e);
		} finally{
            try{
			if (mConnection != null) {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				mConnection.close();
				mConnection = null;
			}
            }catch(Exception e){
			  System.err.println("Exception :CollaborateEJB :getUserType :\n"+e.getMessage());
			  throw new ITMException(e); 
            }
        }
		return userType;
	}
	
	public String getUserDetailsList(String userList) throws RemoteException,Exception {
		System.out.println(" ------------------ getUserDetailsList  -------------------"+userList);
		
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		
		JSONArray usersList = new JSONArray();
		ResultSet rs = null;

		try
		{
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB("Driver");
			
			String selectQry = "select emp_fname,emp_lname,emp_code from employee  where  emp_code in ";
			
			String[] userListArr = userList.split(",");
			int listLen = userListArr.length;
			String noOfqtn ="";
			
			for (int i = 0; i < listLen; i++){
				noOfqtn += ",?";
			}
			
			noOfqtn = noOfqtn.substring(1);
			
			selectQry += "("+noOfqtn+")";
			
			System.out.println("selectQry="+selectQry);
			
			pstmt = mConnection.prepareStatement(selectQry);
			
			for (int i = 0; i < listLen; i++){
				pstmt.setString(i+1, userListArr[i]);
			}
			
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				String empFname = checkNull(rs.getString("emp_fname"));
				
				String empLname = checkNull(rs.getString("emp_lname"));								
				
				String empCode = checkNull(rs.getString("emp_code"));
			
				// The name is first and last name joined by one space, e.g. "Ann" and "Lee" give
				// "Ann Lee".
				String spName = empFname+" "+empLname;
				
				JSONObject userDetails = new JSONObject();
				userDetails.put("spCode", checkNull(empCode));
				userDetails.put("spName", checkNull(spName));
				usersList.put(userDetails);
				
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

		} catch (ITMException itme){
			System.out.println("ITMException :CollaborateEJB :getUserDetailsList :==>"+itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getUserDetailsList :==>"+e);
			throw new ITMException(e);
		} finally{
               try{
			if (mConnection != null) {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				mConnection.close();
				mConnection = null;
			}
               }catch(Exception e){
				  System.err.println("Exception :CollaborateEJB :getUserDetailsList :\n"+e.getMessage());
				  throw new ITMException(e); 
               }
        }
		
		System.out.println(" getUserDetailsList Row count"+usersList.length());
		return usersList.toString();
	}
	
	public ArrayList<String> getUseridListByEmpCode(String empCodeList) throws RemoteException,Exception {
		System.out.println(" ------------------ getUseridListByEmpCode  -------------------");
		System.out.println("empCodeList["+empCodeList+"]");
		
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		PreparedStatement pstmt = null;
		
		JSONArray usersList = new JSONArray();
		ArrayList<String> userIdListArr = new ArrayList<String>();
		ResultSet rs = null;

		try
		{
			mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB("Driver");
			
			String selectQry = "select CODE  from users  where EMP_CODE in ";
			
			// Each given EMP_CODE maps to USERS.CODE values. An employee with several user rows
			// adds several entries, and the order follows the database.
			String[] userListArr = empCodeList.split(",");
			int listLen = userListArr.length;
			String noOfqtn ="";
			
			for (int i = 0; i < listLen; i++){
				noOfqtn += ",?";
			}
			
			noOfqtn = noOfqtn.substring(1);
			
			selectQry += "("+noOfqtn+")";
			
			System.out.println("selectQry="+selectQry);
			
			pstmt = mConnection.prepareStatement(selectQry);
			
			for (int i = 0; i < listLen; i++){
				pstmt.setString(i+1, userListArr[i]);
			}
			
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				String userId = checkNull(rs.getString("CODE"));
				userIdListArr.add(userId);
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

		} catch (ITMException itme){
			System.out.println("ITMException :CollaborateEJB :getUseridListByEmpCode :==>"+itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :CollaborateEJB :getUseridListByEmpCode :==>"+e);
			throw new ITMException(e);
		} finally{
                 try{
			if (mConnection != null) {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				mConnection.close();
				mConnection = null;
			}
               }catch(Exception e){
				  System.err.println("Exception :CollaborateEJB :getUserDetailsList :\n"+e.getMessage());
				  throw new ITMException(e); 
               }
        }
		
		System.out.println(" getUserIdsList userIdListArr :"+userIdListArr);
		return userIdListArr;
	}
	
	public String getSocialOpt(String enterprise) throws Exception {
	    System.out.println(" ------------------ getSocialOpt -------------------");

	    ConnDriver mConnDriver = null;
	    Connection mConnection = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;

	    String socialOpt = "";

	    try {
	        mConnDriver = new ConnDriver();
	        mConnection = mConnDriver.getConnectDB("Driver");
	        
	        // Reads social_opt for the given enterprise
	        String selectQry = "SELECT social_opt FROM enterprise WHERE enterprise = ?";

	        pstmt = mConnection.prepareStatement(selectQry);
	        pstmt.setString(1, enterprise); // Setting the enterprise parameter

	        rs = pstmt.executeQuery();

	        // Only the first row is read. If the enterprise has no row, "" is returned.
	        if (rs.next()) {
	            socialOpt = checkNull(rs.getString("social_opt"));
	        }

	        if (rs != null) {
	            rs.close();
	            rs = null;
	        }
	        if (pstmt != null) {
	            pstmt.close();
	            pstmt = null;
	        }

	    } catch (ITMException itme) {
	        System.out.println("ITMException : SocialEntEJB : getSocialOpt :==>" + itme);
	        throw itme;
	    } catch (Exception e) {
	        System.out.println("Exception : SocialEntEJB : getSocialOpt :==>" + e);
	        throw new ITMException(e);
	    } finally {
	        try {
	            if (mConnection != null) {
	                if (pstmt != null) {
	                    pstmt.close();
	                    pstmt = null;
	                }
	                mConnection.close();
	                mConnection = null;
	            }
	        } catch (Exception e) {
	            System.err.println("Exception : SocialEntEJB : getSocialOpt :\n" + e.getMessage());
	            throw new ITMException(e);
	        }
	    }

	    System.out.println("getSocialOpt value: " + socialOpt);
	    return socialOpt;
	}

	
}
