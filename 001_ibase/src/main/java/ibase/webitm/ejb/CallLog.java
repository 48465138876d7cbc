/*
 * Reads a JSON array of call records and writes one COMMUNICATION_LOG row for each number it can
 * match to a known party. CallDetails opens one connection for the user's transaction database and
 * passes it to every lookup and to insertNo. For each record it searches three places in order:
 * entity contacts by exact number, then the user's active customers (exact number, then the last
 * ten digits), then employees. It stops at the first match, and insertNo commits each inserted row
 * on its own.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallLog
{
	/**
	 * Data must be a JSON array of objects with "number", "date" and "duration" keys. A missing
	 * key or bad date throws, which ends processing of all later records.
	 */
	public void CallDetails(String Data, UserInfoBean userInfo)
	{
		BaseLogger.log("2", userInfo, null, "Data " + Data);
		BaseLogger.log("2", userInfo, null, "CallLogdetails() ");
		
		Connection cn =null; 
		PreparedStatement pstmt = null;
		ResultSet rs = null; 
		
		PreparedStatement pstmt1 = null;
		ResultSet rs1 = null;
		try {
			ConnDriver conn = new ConnDriver();
			BaseLogger.log("2", userInfo, null, " in side try callLOG !!!()");
			String tranDb=userInfo.getTransDB();
			String userId=userInfo.getLoginCode();
			System.out.println("userId1 ::"+userId);
			// The login code is trimmed because the customer query compares it with
			// trim(SS.SALES_PERS), so trailing spaces would stop any match.
			userId = userId.trim();
			System.out.println("tranDb ::"+tranDb);
			System.out.println("userId ::"+userId);
			BaseLogger.log("2", userInfo, null, "CallLogdetails() ::" + "trandsDB[" + tranDb + "] ");
			
			// This single connection is shared by every query and insert in the loop and is closed
			// only in the finally block.
			cn = conn.getConnectDB(tranDb);
			String sql = "";
			JSONArray jsonArray = new JSONArray(Data);
			BaseLogger.log("2", userInfo, null, " jsonArray " + jsonArray.toString());
			boolean flag = false;
			boolean flag1 = false;
			
			for (int i = 0; i < jsonArray.length(); i++) {
				BaseLogger.log("2", userInfo, null, "for loop ===>()");
				// Both flags are reset for each record so that a match on one record does not skip
				// lookups for the next.
				flag = false;
				flag1=false;
				JSONObject object = (JSONObject) jsonArray.get(i);
				BaseLogger.log("2", userInfo, null, " obj :: " + object);
				String num = object.get("number").toString();
				// "date" is read as epoch milliseconds and wrapped in java.sql.Date, so only the
				// calendar date reaches COMM_DATE. insertNo is given a null time.
				Long cDate = Long.parseLong(object.get("date").toString());
				Date date = new Date(cDate);
				String duration = object.get("duration").toString();
				
				// A transaction id is generated for every record before any lookup, so an id is
				// used up even when no table matches and nothing is inserted.
				String tranID = new DBAccessEJB().generateTranId("W_MY_COMM_LOG",userInfo.getSiteCode(), userInfo.getLoginCode(), cn);
				BaseLogger.log("2", userInfo, null, " tranID :: " + tranID);
				
				BaseLogger.log("2", userInfo, null, " num :: " + num);
				// The contact lookup matches the number exactly and uses only the first row
				// returned, so duplicate numbers resolve to whichever row the database returns
				// first.
				sql="select Entity_type,Entity_code,Contact_pers,mobile_No from Entity_Contact where Mobile_No=?";
				pstmt = cn.prepareStatement(sql);
				pstmt.setString(1, num);
				rs = pstmt.executeQuery();
				BaseLogger.log("2", userInfo, null, "result set [" + rs + "] ");
				
				if (rs.next()) {
					String entityType = E12GenericUtility.checkNull(rs.getString("Entity_type"));
					String entityCode = E12GenericUtility.checkNull(rs.getString("Entity_code"));
					String name = E12GenericUtility.checkNull(rs.getString("Contact_pers"));
					String mobileNo = E12GenericUtility.checkNull(rs.getString("Mobile_No"));
					BaseLogger.log("2", userInfo, null, " mobile number ::" + mobileNo);
					insertNo(cn, tranID, userId, date, null,mobileNo, duration, name, entityType, entityCode,userInfo);
					flag=true;
					BaseLogger.log("2", userInfo, null, " Entity sql===>()");
				}
				if(rs !=null){rs.close();rs=null;}
				if(pstmt!=null){pstmt.close();pstmt=null;}
			
				// The customer lookup runs only when no entity contact matched. It is limited to
				// series where the logged-in user is the sales person and the status is 'Y'.
				if(!flag) {
				
				   sql="select SC.cust_type,SC.sc_code,SC.first_name,SC.Last_Name,SC.mobile_no from strg_customer SC,strg_series SS where SC.SC_CODE=SS.SC_CODE AND trim(SS.SALES_PERS)=? AND  SC.mobile_no=? AND SS.STATUS='Y'";
				   pstmt = cn.prepareStatement(sql);
				   pstmt.setString(1, userId);
				   pstmt.setString(2, num);
				   rs = pstmt.executeQuery();
				   BaseLogger.log("2", userInfo, null, "result set [" + rs + "] ");
				
				if (rs.next()) {
					String cust_type = E12GenericUtility.checkNull(rs.getString("cust_type"));
					String cust_code = E12GenericUtility.checkNull(rs.getString("sc_code"));
					String first_name = E12GenericUtility.checkNull(rs.getString("first_name"));
					String Last_name = E12GenericUtility.checkNull(rs.getString("Last_Name"));
					String mobile_no = rs.getString("mobile_no");
					String fullName= first_name +" "+Last_name;
					BaseLogger.log("2", userInfo, null, " mobile number ::" + mobile_no);
					insertNo(cn, tranID, userId, date, null,mobile_no, duration, fullName, cust_type, cust_code,userInfo);
					flag1=true;
					BaseLogger.log("2", userInfo, null, " strg sql===>()");
				}else {
					// retry the customer lookup with only the last 10 digits of the number
					System.out.println("The previous number is: " + num);
			        int length = num.length();
			        System.out.println("The length of the String is: " + length);
			        // Numbers longer than ten characters keep their last ten. For example,
			        // "+919876543210" (length 13) becomes substring(3), which is "9876543210".
			        // Numbers of ten or fewer characters are retried unchanged.
			        String number = length > 10 ? num.substring(length-10) : num;
			        System.out.println("final number is: " + number);
			        
			        // The same customer SQL text is reused on a separate statement, bound to the
			        // shortened number instead of the raw one.
			        pstmt1 = cn.prepareStatement(sql);
					pstmt1.setString(1, userId);
					pstmt1.setString(2, number);
					rs1 = pstmt1.executeQuery();
					BaseLogger.log("2", userInfo, null, "result set rs1 [" + rs1 + "] ");
					if (rs1.next()) {
						String cust_type = E12GenericUtility.checkNull(rs1.getString("cust_type"));
						String cust_code = E12GenericUtility.checkNull(rs1.getString("sc_code"));
						String first_name = E12GenericUtility.checkNull(rs1.getString("first_name"));
						String Last_name = E12GenericUtility.checkNull(rs1.getString("Last_Name"));
						String mobile_no = rs1.getString("mobile_no");
						String fullName= first_name +" "+Last_name;
						BaseLogger.log("2", userInfo, null, " mobile number rs1 ::" + mobile_no);
						insertNo(cn, tranID, userId, date, null,mobile_no, duration, fullName, cust_type, cust_code,userInfo);
						flag1=true;
						BaseLogger.log("2", userInfo, null, " strg sql rs1===>()");
					}
					if(rs1 !=null){rs1.close();rs1=null;}
					if(pstmt1!=null){pstmt1.close();pstmt1=null;}  }
				if(rs !=null){rs.close();rs=null;}
				if(pstmt!=null){pstmt.close();pstmt=null;}
				// The employee lookup sits inside the !flag block, so it runs only when neither
				// the contact lookup nor either customer lookup matched. It uses the raw number,
				// not the shortened one.
				if(!flag1) {
				
				 sql="select emp_type,emp_code,emp_fname,emp_lname,Mobile_no from employee masters where Mobile_No=?";
				 pstmt = cn.prepareStatement(sql);
				 pstmt.setString(1, num);
				 rs = pstmt.executeQuery();
				 BaseLogger.log("2", userInfo, null, "result set [" + rs + "] ");
				 if (rs.next()) {
					String empType = E12GenericUtility.checkNull(rs.getString("emp_type"));
					String empCode = E12GenericUtility.checkNull(rs.getString("emp_code"));
					String empFname = E12GenericUtility.checkNull(rs.getString("emp_fname"));
					String empLname = E12GenericUtility.checkNull(rs.getString("emp_lname"));
					String mobileNo = rs.getString("mobile_no");
					String empFullname= empFname +" "+empLname;
					insertNo(cn, tranID, userId, date,null,mobileNo, duration, empFullname, empType, empCode,userInfo);
					BaseLogger.log("2", userInfo, null, " emp sql===>()");
				 }
				 if(rs !=null){rs.close();rs=null;}
				 if(pstmt!=null){pstmt.close();pstmt=null;}
				}
					
				}
				
			}
			
		} catch (Exception e) {
			// An exception here abandons the rest of the array. Rows already inserted stay,
			// because insertNo committed each one as it went.
			BaseLogger.log("2", userInfo, null, "Exception in CallLOG() ::" + e);
			 e.printStackTrace();
		}finally{
			// Closing the connection here releases what CallDetails opened. insertNo never closes
			// the connection it is given.
			try{
			
			if(rs !=null){rs.close();rs=null;}
			if(pstmt!=null){pstmt.close();pstmt=null;}
			if(cn!=null){cn.close();cn=null;}
			}catch(Exception e){
			e.printStackTrace();
			}
		}
	}

	/**
	 * Writes one call row on the caller's connection. COMM_MODE is bound to "0", COMM_TIME to the
	 * passed time (null from CallDetails), and parameters 11 through 28 to empty strings. Failures
	 * are logged and swallowed, so the caller's loop carries on with the next record.
	 */
	public void insertNo(Connection cn,String tranID,String userId,Date cDate,String cTime,String mobileNo,String duration,String Fullname,String entityType,String entityCode,UserInfoBean userInfo)
	{
		BaseLogger.log("2", userInfo, null, " insertNo===>()");
		PreparedStatement pStmt =null;
		ResultSet Rs = null;
		int cnt=0;
		try {
			// The column list and the placeholder list must stay the same length: 28 columns and
			// 28 markers. Adding a column means adding a marker and a matching setString call.
			String sql = "Insert into COMMUNICATION_LOG (TRAN_ID,USER_ID,COMM_DATE,COMM_TIME,"+
						"COMM_MODE,COMM_TO_ID,DURATION,CONTACT_NAME,ENTITY_TYPE,ENTITY_CODE,CONTACT_PERS_ID,COMM_TOPIC,COMM_TYPE,"+
						"COMM_SUMMARY,TEMPLATE_ID__SURVEY,SURVEY_DATA,TRAN_ID__MERGE,COMM_FROM_ID,REF_SER__LINK,REF_ID__LINK,"+
						"RECORDING_REF_ID,CONTACT_DETECT_MODE,ADD_DATE,ADD_USER,ADD_TERM,CHG_DATE,CHG_USER,CHG_TERM)"+
						" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			
			pStmt = cn.prepareStatement(sql);
			pStmt.setString(1, tranID);
			pStmt.setString(2, userId);
			pStmt.setDate(3, cDate);
			pStmt.setString(4, cTime);
			pStmt.setString(5, "0");
			pStmt.setString(6, mobileNo);
			pStmt.setString(7, duration);
			pStmt.setString(8, Fullname);
			pStmt.setString(9, entityType);
			pStmt.setString(10, entityCode);
			pStmt.setString(11, "");
			pStmt.setString(12, "");
			pStmt.setString(13, "");
			pStmt.setString(14, "");
			pStmt.setString(15, "");
			pStmt.setString(16, "");
			pStmt.setString(17, "");
			pStmt.setString(18, "");
			pStmt.setString(19, "");
			pStmt.setString(20, "");
			pStmt.setString(21, "");
			pStmt.setString(22, "");
			pStmt.setString(23, "");
			pStmt.setString(24, "");
			pStmt.setString(25, "");
			pStmt.setString(26, "");
			pStmt.setString(27, "");
			pStmt.setString(28, "");
			cnt = pStmt.executeUpdate();
			// Commit happens only when a row was actually inserted, which makes each call row
			// durable on its own rather than waiting for the whole batch.
			if (cnt > 0) {
				cn.commit();
			}
			BaseLogger.log("2", userInfo, null, "count "+cnt);
		} catch (Exception e) {
			BaseLogger.log("2", userInfo, null, "Exception ::" + e);
			e.printStackTrace();
		}finally{
			try{
			// Only the statement is closed here. The connection belongs to the caller and must
			// stay open for the next record.
			if(pStmt!=null){pStmt.close();}
			}catch(Exception e){
			e.printStackTrace();
			}
		}
	
	}
	
}
