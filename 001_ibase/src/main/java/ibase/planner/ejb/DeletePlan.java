/*
 * Deletes planner plan rows from a table the caller names and, depending on a property and on
 * approval status, also deletes the linked rows in the plan customer, place and header tables.
 * Each public entry point opens its own connection with auto-commit off, builds a WHERE clause
 * from comma-separated key columns and values, binds the values through setValues, and commits or
 * rolls back at the end. bifurStatus is read first on that same connection, and a value of Y
 * limits the work to the named table. The user-info variants take the connection from the user's
 * transaction database. Some of them call getWorkflowStatus, which opens a separate connection, to
 * skip plans whose approval status is S.
 */
package ibase.planner.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;

/**
 * Stateless session bean exposed through both a local and a remote view. It has no fields, so each
 * call keeps all its state in local variables and its own connection.
 */
@Stateless
public class DeletePlan extends PlannerEJB implements DeletePlanLocal,
		DeletePlanRemote {

	/**
	 * Deletes every row of tableName whose single key column equals pkFldValue. Unless
	 * CUST_WISE_PLAN is Y, it first removes each such row's linked plan place line, and then the
	 * plan header once that plan has no place lines left. All of this runs in one transaction
	 * committed at the end. Any exception rolls it back, and the method then returns an empty
	 * string instead of the success message.
	 */
	@Override
	public String deleteData(String objName, String primaryKeyCol,
			String primaryKeyType, String pkFldValue, String tableName)
			throws RemoteException, Exception {
		BaseLogger.log("2", null, null, "Enter in deleteData");
		int cnt = 0;
		String retString = "";
		String sql = "";
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement pStmt = null,pStmtDel = null;
		ConnDriver connDriver = new ConnDriver();
		// The connection name here is fixed, unlike the user-info variants, which connect to the
		// caller's transaction database.
		conn = connDriver.getConnectDB("Driver");
		// With auto-commit off, the linked deletes and the final delete commit or roll back
		// together.
		conn.setAutoCommit(false);
		// bifurStatus returns an empty string when the property is missing or its query fails. Any
		// value other than Y (trimmed, case ignored) selects the branch that also deletes linked
		// rows.
		String planBifurStatus = bifurStatus(conn);
		try {
		  if(!(planBifurStatus.trim().equalsIgnoreCase("Y")))
		  {	
			//To delete plan from parent tables
			sql = "SELECT PLAN_ID__PLANBIFR,LINE__PLANBIFR FROM "+tableName+" WHERE "+primaryKeyCol+"= ?";
		    // The plan id and line of each target row are read before that row is deleted, because
		    // the links are lost once the row is gone.
		    pStmt = conn.prepareStatement(sql);
		    pStmt.setString(1, pkFldValue);
		    rs = pStmt.executeQuery();
		    while(rs.next())
		    {
		    // The place line is removed for each row first, so the count query that follows sees
		    // the plan without this line.
		    sql = "DELETE FROM SPRS_PLAN_PLACE WHERE PLAN_ID= ? AND LINE_NO= ?"; 
		    PreparedStatement pStmtPlanPlaceDel = conn.prepareStatement(sql);
		    pStmtPlanPlaceDel.setString(1, rs.getString("PLAN_ID__PLANBIFR"));
		    pStmtPlanPlaceDel.setString(2, rs.getString("LINE__PLANBIFR"));
		    cnt = pStmtPlanPlaceDel.executeUpdate();
		    if (cnt == 1) {
			  BaseLogger.log("3", null, null,
					"Transaction Deleted from SPRS_PLAN_PLACE successfully");
		    }
		    if (pStmtPlanPlaceDel != null) {
			 pStmtPlanPlaceDel.close();
			 pStmtPlanPlaceDel = null;
		     }
			sql = "SELECT COUNT(1) COUNT FROM SPRS_PLAN_PLACE WHERE PLAN_ID= ?"; 
		    PreparedStatement pStmtPlanPlaceCnt = conn.prepareStatement(sql);
		    pStmtPlanPlaceCnt.setString(1, rs.getString("PLAN_ID__PLANBIFR"));
		    ResultSet rSetPlanPlace = pStmtPlanPlaceCnt.executeQuery();
		    if(rSetPlanPlace.next())
		    {
		      // COUNT always returns one row, so the check above succeeds. The header delete runs
		      // only when no place lines remain for the plan.
		      if(rSetPlanPlace.getInt("COUNT")<1)
		      {
		       sql = "DELETE FROM SPRS_PLAN_HDR WHERE PLAN_ID= ?";
 		       PreparedStatement pStmtPlanHdrDel = conn.prepareStatement(sql);
 		       pStmtPlanHdrDel.setString(1, rs.getString("PLAN_ID__PLANBIFR"));
 		       cnt = pStmtPlanHdrDel.executeUpdate();
		       if (cnt == 1) {
			     BaseLogger.log("3", null, null,
					"Transaction Deleted from SPRS_PLAN_HDR successfully");
		       }
		       if (pStmtPlanHdrDel != null) {
				  pStmtPlanHdrDel.close();
				  pStmtPlanHdrDel = null;
		       }
		       
		      }
		    }
			
		    if (rSetPlanPlace != null) {
				rSetPlanPlace.close();
				rSetPlanPlace = null;
			}
		    if (pStmtPlanPlaceCnt != null) {
				pStmtPlanPlaceCnt.close();
				pStmtPlanPlaceCnt = null;
			}
		  }	
		    if (rs != null) {
			   rs.close();
			   rs = null;
		   }
		    if (pStmt != null) {
				pStmt.close();
				pStmt = null;
			}
		    
		    
		    // Target rows are deleted last, after their links were read and removed. The column
		    // name is joined into the SQL text, and only the value is bound.
		    sql = "DELETE FROM " + tableName + " WHERE " + primaryKeyCol
			        + "= ?";
		    pStmtDel = conn.prepareStatement(sql);
		    pStmtDel.setString(1, pkFldValue);
	    	cnt = pStmtDel.executeUpdate();
	    	BaseLogger.log("3", null, null, "DeletePlanEJB:deleteData:sql["
					+ sql + "]");
		    if (cnt == 1) {
			  BaseLogger.log("3", null, null,
					"Transaction Deleted from SPRS_PLAN successfully");
		   }
		    if (pStmtDel != null) {
				pStmtDel.close();
				pStmtDel = null;
			}
		    
		  }
		  else
		  {
			    // With CUST_WISE_PLAN set to Y, only rows of the target table are deleted, and the
			    // linked plan tables are left as they are.
			    sql = "DELETE FROM " + tableName + " WHERE " + primaryKeyCol
				        + "= ?";
			    pStmtDel = conn.prepareStatement(sql);
			    pStmtDel.setString(1, pkFldValue);
		    	cnt = pStmtDel.executeUpdate();
		    	BaseLogger.log("3", null, null, "DeletePlanEJB:deleteData:sql["
						+ sql + "]");
			    if (cnt == 1) {
				  BaseLogger.log("3", null, null,
						"Transaction Deleted from SPRS_PLAN successfully");
			   }
			    if (pStmtDel != null) {
					pStmtDel.close();
					pStmtDel = null;
				}
		  }	
		    
			// The commit covers both branches. retString stays empty unless execution reaches the
			// line after it.
			conn.commit();
			retString = "Transaction Deleted Successfully.";
		} catch (Exception e) {
			e.printStackTrace();
			// Rolling back undoes any linked deletes that already ran in the loop.
			conn.rollback();
		} finally {
			// Only rs, pStmt and conn are closed here. Statements created inside the loop are
			// closed within each pass.
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pStmt != null) {
				pStmt.close();
				pStmt = null;
			}
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
		return retString;
	}
	/**
	 * Reads the CUST_WISE_PLAN value from PROPERTIES on the caller's connection and returns it
	 * untrimmed. A missing row or any exception yields an empty string. Callers compare the
	 * trimmed value with Y to decide whether linked plan tables are deleted too. The connection
	 * stays open for the caller's later statements.
	 */
	private String bifurStatus(Connection con) 
	{
		String checkBifur =  "";
		PreparedStatement pStmt = null;
		ResultSet rSet = null;
		try 
		{
		   	String sql = " SELECT PROP_VALUE FROM PROPERTIES WHERE PROP_NAME='CUST_WISE_PLAN' ";
			pStmt=con.prepareStatement(sql);
			rSet=pStmt.executeQuery();
			if(rSet.next())
			{
	    	   checkBifur = rSet.getString("PROP_VALUE");
			       	   
		  	}
			
			
		} catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try {
				if (rSet != null) {
					rSet.close();
					rSet = null;
				}
				if(pStmt != null){
					pStmt.close();
					pStmt = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	return checkBifur;
		
	}



//deleting plan data from planner transaction form.
@Override
public String deleteTranData(String objName, String primaryKeyCol,
		String primaryKeyType, String pkFldValue, String tableName)
		throws RemoteException, Exception {

	// This overload splits primaryKeyCol and pkFldValue on commas to form a composite key. In the
	// branch that deletes linked rows, it removes, for every target row, the plan customers at
	// that row's locality, the place line and the plan header, with no count of remaining lines.
	// The commit happens in the finally block, and only when no exception has set isError.
	int cnt = 0;
	String retString = "";
	String sql = "";	
	Connection conn = null;
	ResultSet rs = null;
	PreparedStatement pStmt = null;
	PreparedStatement pStmtPlan = null;
	ConnDriver connDriver = new ConnDriver();
	conn = connDriver.getConnectDB("Driver");
	conn.setAutoCommit(false);
	String planBifurStatus = bifurStatus(conn);
	E12GenericUtility genericUtility = new E12GenericUtility();
	// The database name decides how a PLAN_DATE key value is reformatted before it is bound.
	String dbName = CommonConstants.DB_NAME;
	boolean isError=false;
	try {
		BaseLogger.log("3", null, null, ":In delete Transaction:");
		String sqlQuery = "";
		List<String> pkValues = new ArrayList<String>();
		String[] primaryKeyCols = primaryKeyCol.split(",");
		String[] pkFldValues = pkFldValue.split(",");
		// When the counts match, each column is paired with the value at the same position. For
		// example, columns "PLAN_DATE,SPRS_CODE" with values "V1,V2" give two pairs. When they
		// differ, the whole column list is used as one column name and the whole value string as
		// one bound value.
		if(primaryKeyCols.length==pkFldValues.length)
			{
			for(int i = 0;i<primaryKeyCols.length;i++)
			    {
				String pkColName=primaryKeyCols[i];
				String pkColVal=pkFldValues[i];
				// PLAN_DATE comes in the application date format and is converted to the database
				// format. On DB2 a date-time string is produced; otherwise the result is converted
				// again into the dd-MMM-yyyy pattern.
				if ("PLAN_DATE".equalsIgnoreCase(pkColName)) 
			    {
					if (dbName.equalsIgnoreCase("DB2")) 
					{
						pkColVal = genericUtility.getValidDateTimeString(pkColVal, genericUtility.getApplDateFormat(),genericUtility.getDBDateFormat());
					} 
					else 
					{
						pkColVal = genericUtility.getValidDateString(pkColVal, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
						pkColVal = genericUtility.getValidDateString(pkColVal, genericUtility.getDBDateFormat(),"dd-MMM-yyyy");
					}
			    }
				sqlQuery += primaryKeyCols[i] + "= ? AND ";
				pkValues.add(pkColVal);
			    }
			// Cutting at the last AND drops the trailing connector, so "A= ? AND B= ? AND "
			// becomes "A= ? AND B= ? ". The trailing space lets later code append more conditions.
			sqlQuery = sqlQuery.substring(0, sqlQuery.lastIndexOf("AND"));
			sql+= sqlQuery;
		}
		else
		{
		 sqlQuery=primaryKeyCol + "= ? ";
		 pkValues.add(pkFldValue);
		}
		if(!(planBifurStatus.trim().equalsIgnoreCase("Y")))
		{
			// Reads each target row's plan id, line and locality, so the linked rows can be
			// removed before the target rows themselves.
			sql = "SELECT PLAN_ID__PLANBIFR,LINE__PLANBIFR, LOCALITY_CODE FROM " + tableName
					+ " WHERE " + sqlQuery;
			BaseLogger.log("9", null, null, "sql:::" + sql);
			pStmtPlan = conn.prepareStatement(sql);
			setValues(pStmtPlan, pkValues);
			rs = pStmtPlan.executeQuery();
		
			
			while(rs.next()){
				String planId = rs.getString("PLAN_ID__PLANBIFR");
				String lineNo = rs.getString("LINE__PLANBIFR");
				String localityCode= rs.getString("LOCALITY_CODE");
				
				//delete data from sprs_plan_cust
				sql = "DELETE FROM SPRS_PLAN_CUST WHERE PLAN_ID= ? AND LOCALITY_CODE= ?";
					// Customer rows are matched by plan and locality, so every customer of the
					// plan at that locality is deleted, not only those tied to this line.
					pStmt = conn.prepareStatement(sql);
					pStmt.setString(1, planId);
					pStmt.setString(2, localityCode);
					cnt = pStmt.executeUpdate();
					if (cnt > 0) {
						BaseLogger.log("3", null, null,
								"Transaction Deleted from SPRS_PLAN_CUST successfully");
					}
					if(pStmt != null){
						pStmt.close();
						pStmt = null;
					}
					
					sql = "DELETE FROM SPRS_PLAN_PLACE WHERE PLAN_ID= ? AND LINE_NO= ?";
					pStmt = conn.prepareStatement(sql);
					pStmt.setString(1, planId);
					pStmt.setString(2, lineNo);
					cnt = pStmt.executeUpdate();
					if (cnt == 1) {
						BaseLogger.log("3", null, null,
								"Transaction Deleted from SPRS_PLAN_PLACE successfully");
					}
					if (pStmt!= null) {
						pStmt.close();
						pStmt = null;
					}
					// The header is deleted for every target row without checking for remaining
					// place lines, unlike deleteData.
					sql = "DELETE FROM SPRS_PLAN_HDR WHERE PLAN_ID= ?";
					pStmt = conn.prepareStatement(sql);
					pStmt.setString(1, planId);
					cnt = pStmt.executeUpdate();
					if (cnt == 1) {
						BaseLogger.log("3", null, null,
								"Transaction Deleted from SPRS_PLAN_HDR successfully");
					}
					if(pStmt != null){
						pStmt.close();
						pStmt = null;
					}
					
					
			}
			
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pStmtPlan != null){
				pStmtPlan.close();
				pStmtPlan = null;
			}
		
			
			// The target rows are deleted with the same WHERE clause and bound values as the
			// select above, once all their links are gone.
			sql = "DELETE FROM " + tableName + " WHERE " + sqlQuery;
			pStmt = conn.prepareStatement(sql);
			setValues(pStmt, pkValues);
			cnt = pStmt.executeUpdate();

			BaseLogger.log("3", null, null, "DeletePlanEJB:deleteData:sql["
					+ sql + "]");
		
			if (cnt == 1) {
				BaseLogger.log("3", null, null,
						"Transaction Deleted from SPRS_PLAN successfully");
			}
			if (pStmt != null) {
				pStmt.close();
				pStmt = null;
			}
		}
		else
		{
			sql = "DELETE FROM " + tableName + " WHERE " + sqlQuery;
			pStmt = conn.prepareStatement(sql);
			setValues(pStmt, pkValues);
			cnt = pStmt.executeUpdate();

			BaseLogger.log("3", null, null, "DeletePlanEJB:deleteData:sql["
					+ sql + "]");
		
			if (cnt == 1) {
				BaseLogger.log("3", null, null,
						"Transaction Deleted from SPRS_PLAN successfully");
			}
			if (pStmt != null) {
				pStmt.close();
				pStmt = null;
			}
		}
		
		retString = "Transaction Deleted Successfully";
	} 
	catch (Exception e) {
		// isError makes the finally block roll back instead of committing.
		isError=true;
		e.printStackTrace();
		conn.rollback();
	}
	finally
	{
		try
		{
	
		// Committing or rolling back here, before close, means the connection is released in both
		// outcomes.
		if (conn != null) {
			if(!isError){
			   conn.commit();
			   retString = "Transaction Deleted Successfully";
			}
			else{
				conn.rollback();
			}
			conn.close();
			conn = null;
		}
		
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	return retString;
}

//delete plan data from user info..
@Override
public String deleteTranData(String objName, String primaryKeyCol,
		String primaryKeyType, String pkFldValue, String tableName,UserInfoBean userInfo)
throws RemoteException, Exception 
{
	// This overload connects to the user's transaction database. pkFldValue may carry a "~" suffix
	// that names a locality, route and customer code. Without a usable suffix, it deletes by key
	// and linked rows, and skips plans whose workflow status is S. With a suffix, it deletes only
	// the named locality (narrowed by route or customer code) of each plan. It removes the header
	// only when the counts show nothing else of the plan would remain.
	int cnt = 0;
	String retString = "";
	String sql = "";
	String wfStatus = "";
	Connection conn = null;
	ResultSet rs = null,rscount = null;
	PreparedStatement pStmt = null;
	PreparedStatement pStmtPlan = null;

	// conn stays null when userInfo or its transDB is null, so the setAutoCommit call below needs
	// both to be present.
	if (userInfo != null && userInfo.getTransDB() != null)
	 {
	    String transDB = E12GenericUtility.checkNull(userInfo.getTransDB());
		ConnDriver connDriver = new ConnDriver();
		conn = connDriver.getConnectDB(transDB);
	 }
	
	conn.setAutoCommit(false);
	String planBifurStatus = bifurStatus(conn);
		
	E12GenericUtility genericUtility = new E12GenericUtility();
	String dbName = CommonConstants.DB_NAME;
	boolean isError=false;
	
	try 
	{
		BaseLogger.log("3", userInfo, null, ":In delete Transaction of UserInfo:"+pkFldValue);
		String sqlQuery = "";
		String ScCode = "";
		String routeId = "";
		String locality = "";
		String anotherArg = "";
		List<String> pkValues = new ArrayList<String>();
		String[] primaryKeyCols = primaryKeyCol.split(",");
		String pkFldValuesArgument = pkFldValue;
		
		BaseLogger.log("3", userInfo, null, ":In delete Transaction of pkFldValuesArgument:"+pkFldValuesArgument.length());
		BaseLogger.log("3", userInfo, null, ":In delete Transaction of pkFldValue:"+pkFldValue);
		//pkFldValue may carry "~locality[:routeId[:scCode]]" after the key values
		try{
			BaseLogger.log("3", userInfo, null, ":In delete Transaction of pkFldValue:"+pkFldValue);
			BaseLogger.log("3", userInfo, null, ":In delete Transaction of pkFldValuesArgument.indexOf(\"~\"):"+pkFldValuesArgument.indexOf("~"));
		 // For "K1,K2~LOC:R1:SC1", pkFldValue becomes "K1,K2" (the text before the last ~), and
		 // anotherArg becomes "LOC:R1:SC1" (the text after the first ~). With a single ~, both
		 // cuts fall at the same place.
		 if(pkFldValue.indexOf("~")!=-1){
			 pkFldValue = pkFldValue.substring(0,pkFldValue.lastIndexOf("~"));
			 anotherArg = pkFldValuesArgument.substring( pkFldValuesArgument.indexOf("~"),pkFldValuesArgument.length() ).replaceFirst("~", "");
		 }
		}catch(Exception e)
		{
			// Clearing anotherArg on failure routes the call to the plain key branch below.
			anotherArg = "";
			BaseLogger.log("3", userInfo, null, ":Eception "+e);
			e.printStackTrace();
			e.getMessage();
		}
		
		// No suffix, or an empty one such as "K1~", selects the plain key path. In the latter case
		// pkFldValue has already lost its trailing ~.
		if(anotherArg.length()==0)
		{
			
			String[] pkFldValues = pkFldValue.split(",");
			BaseLogger.log("3", userInfo, null, ":In delete Transaction of pkFldValues.length:"+ pkFldValues.length);
			if(primaryKeyCols.length==pkFldValues.length)
			{
				for(int i = 0;i<primaryKeyCols.length;i++)
				{
					String pkColName=primaryKeyCols[i];
					String pkColVal=pkFldValues[i];
					if ("PLAN_DATE".equalsIgnoreCase(pkColName)) 
					{
						if (dbName.equalsIgnoreCase("DB2")) 
						{
							pkColVal = genericUtility.getValidDateTimeString(pkColVal, genericUtility.getApplDateFormat(),genericUtility.getDBDateFormat());
						} 
						else 
						{
							pkColVal = genericUtility.getValidDateString(pkColVal, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
							pkColVal = genericUtility.getValidDateString(pkColVal, genericUtility.getDBDateFormat(),"dd-MMM-yyyy");
						}
					}
					sqlQuery += primaryKeyCols[i] + "= ? AND ";
					pkValues.add(pkColVal);
					
				}
				sqlQuery = sqlQuery.substring(0, sqlQuery.lastIndexOf("AND"));
				sql+= sqlQuery;
			}
			else
			{
				sqlQuery=primaryKeyCol + "= ? ";
				pkValues.add(pkFldValue);
			}
				if(!(planBifurStatus.trim().equalsIgnoreCase("Y")))
				{
				// The plan code and plan date are selected so that getWorkflowStatus can look up
				// approval for each row.
				sql = "SELECT PLAN_ID__PLANBIFR,LINE__PLANBIFR, LOCALITY_CODE , Sprs_Code__For , Plan_Date FROM " + tableName
						+ " WHERE " + sqlQuery;
				BaseLogger.log("3", userInfo, null, "sql:::" + sql);
				pStmtPlan = conn.prepareStatement(sql);
				setValues(pStmtPlan, pkValues);
				rs = pStmtPlan.executeQuery();
			
				while(rs.next())
				{
					String planId = rs.getString("PLAN_ID__PLANBIFR");
					String lineNo = rs.getString("LINE__PLANBIFR");
					String localityCode= rs.getString("LOCALITY_CODE");
					String sprsCode = rs.getString("Sprs_Code__For");
					String planDate = rs.getString("Plan_Date");
					
					// Status S keeps this row's customers, place line and header. Any other value,
					// including an empty one when no approval row matches, lets them be deleted.
					wfStatus = getWorkflowStatus(sprsCode,planDate,userInfo.getTransDB());
					if(!(wfStatus.equalsIgnoreCase("S")))
					{	
						//delete data from sprs_plan_cust
						sql = "DELETE FROM SPRS_PLAN_CUST WHERE PLAN_ID= ? AND LOCALITY_CODE= ?";
						pStmt = conn.prepareStatement(sql);
						pStmt.setString(1, planId);
						pStmt.setString(2, localityCode);
						cnt = pStmt.executeUpdate();
						
						if (cnt > 0) 
						{
							BaseLogger.log("3", userInfo, null,
									"Transaction Deleted from SPRS_PLAN_CUST successfully");
						}
						if(pStmt != null){
							pStmt.close();
							pStmt = null;
						}
						
						sql = "DELETE FROM SPRS_PLAN_PLACE WHERE PLAN_ID= ? AND LINE_NO= ?";
						pStmt = conn.prepareStatement(sql);
						pStmt.setString(1, planId);
						pStmt.setString(2, lineNo);
						cnt = pStmt.executeUpdate();
						if (cnt == 1) 
						{
							BaseLogger.log("3", userInfo, null,
									"Transaction Deleted from SPRS_PLAN_PLACE successfully");
						}
						if (pStmt!= null) {
							pStmt.close();
							pStmt = null;
						}
						
						sql = "DELETE FROM SPRS_PLAN_HDR WHERE PLAN_ID= ?";
						pStmt = conn.prepareStatement(sql);
						pStmt.setString(1, planId);
						cnt = pStmt.executeUpdate();
						if (cnt == 1) {
							BaseLogger.log("3", userInfo, null,
									"Transaction Deleted from SPRS_PLAN_HDR successfully");
						}
						
						if(pStmt != null)
						{
							pStmt.close();
							pStmt = null;
						}
					}
				} //while
				
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pStmtPlan != null) {
					pStmtPlan.close();
					pStmtPlan = null;
				}
				
				
				// wfStatus holds the value from the last row the loop read, or its empty starting
				// value when no rows matched. The target rows are deleted unless that value is S.
				if(!wfStatus.equalsIgnoreCase("S"))
				{
					sql = "DELETE FROM " + tableName + " WHERE " + sqlQuery;
					pStmt = conn.prepareStatement(sql);
					setValues(pStmt, pkValues);
					cnt = pStmt.executeUpdate();
				
					BaseLogger.log("3", userInfo, null, "DeletePlanEJB:deleteData:sql[" + sql + "]");
					if (cnt == 1) 
					{
						BaseLogger.log("3", userInfo, null, "Transaction Deleted from SPRS_PLAN successfully");
					}
					if (pStmt != null) 
					{
						pStmt.close();
						pStmt = null;
					}
				}	
				
				}
		}
		else if(anotherArg.trim().length()>0)
		{
			
			
			
			BaseLogger.log("3", userInfo, null, ":In delete Transaction of anotherArg:"+anotherArg);
			// Up to three colon-separated parts fill locality, route and customer code, in that
			// order. For example, "LOC:R1" sets locality and route and leaves the code empty. Four
			// or more parts leave all three empty.
			String [] anotherArgument = anotherArg.split(":");
			BaseLogger.log("3", userInfo, null, ":In delete Transaction of anotherArg:"+ anotherArgument.length);
			if(anotherArgument.length==3)
			{
			locality = anotherArgument[0];
			routeId		= anotherArgument[1];
			ScCode = anotherArgument[2];
			
			}
			else if(anotherArgument.length==1)
			{
				locality = anotherArgument[0];
			}
			else if(anotherArgument.length==2)
			{
				locality = anotherArgument[0];
				routeId		= anotherArgument[1];
			}
			
			
			BaseLogger.log("3", userInfo, null, ":In delete Transaction of locality:"+ locality);
			BaseLogger.log("3", userInfo, null, ":In delete Transaction of routeId:"+ routeId);
			
			String[] pkFldValues = pkFldValue.split(",");
			BaseLogger.log("3", userInfo, null, ":In delete Transaction of pkFldValues.length:"+ pkFldValues.length);
			if(primaryKeyCols.length==pkFldValues.length)
			{
				BaseLogger.log("3", userInfo, null, ":In  same primaryKeyCols :"+ locality);
				for(int i = 0;i<primaryKeyCols.length;i++)
				{
					String pkColName=primaryKeyCols[i];
					String pkColVal=pkFldValues[i];
					if ("PLAN_DATE".equalsIgnoreCase(pkColName)) 
					{
						if (dbName.equalsIgnoreCase("DB2")) 
						{
							pkColVal = genericUtility.getValidDateTimeString(pkColVal, genericUtility.getApplDateFormat(),genericUtility.getDBDateFormat());
						} 
						else 
						{
							pkColVal = genericUtility.getValidDateString(pkColVal, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
							pkColVal = genericUtility.getValidDateString(pkColVal, genericUtility.getDBDateFormat(),"dd-MMM-yyyy");
						}
					}
					sqlQuery += primaryKeyCols[i] + "= ? AND ";
					pkValues.add(pkColVal);
				}
				sqlQuery = sqlQuery.substring(0, sqlQuery.lastIndexOf("AND"));
				sql+= sqlQuery;
			}
			else
			{
			 sqlQuery=primaryKeyCol + "= ? ";
			 pkValues.add(pkFldValue);
			}
			
			BaseLogger.log("3", userInfo, null, ":In delete Transaction of sqlQuery:"+ sqlQuery);
			if(!(planBifurStatus.trim().equalsIgnoreCase("Y")))
			{
				
				BaseLogger.log("3", userInfo, null, ":In delete Transaction of planBifurStatus:"+ planBifurStatus);
				int countplanrecord =0;
				int countCustrecord =0;
				int countCustonerecord =0;
				
					// countplanrecord counts the target rows that match the key alone, before any
					// delete. It is read once and reused for every plan in the loop below.
					sql = "SELECT count (PLAN_ID__PLANBIFR) as count  FROM " + tableName
							+ " WHERE " + sqlQuery;
						BaseLogger.log("3", userInfo, null, "sql ***** :::" + sql);
						pStmtPlan = conn.prepareStatement(sql);
						setValues(pStmtPlan, pkValues);
						rs = pStmtPlan.executeQuery();
						if(rs.next())
						{
							countplanrecord = rs.getInt("count");
						}
						
						
						if (rs != null) {
							rs.close();
							rs = null;
						}
						if (pStmtPlan != null) {
							pStmtPlan.close();
							pStmtPlan = null;
						}
						
				
					// The route condition is added only when a route was supplied. setValues then
					// binds locality and route after the key values, so with two key values they
					// fill parameters 3 and 4.
					if(routeId.length()>0)
					{
					sql = "SELECT PLAN_ID__PLANBIFR,LINE__PLANBIFR, LOCALITY_CODE , Sprs_Code__For , Plan_Date FROM " + tableName
							+ " WHERE " + sqlQuery + "AND locality_code= ? AND route_id= ? ";
					}
					else
					{
					sql = "SELECT PLAN_ID__PLANBIFR,LINE__PLANBIFR, LOCALITY_CODE , Sprs_Code__For , Plan_Date FROM " + tableName
					+ " WHERE " + sqlQuery + "AND locality_code= ?" ;	
					}
					
					BaseLogger.log("3", userInfo, null, "sql:::" + sql);
					pStmtPlan = conn.prepareStatement(sql);
					if(routeId.length()>0)
					{
					setValues(pStmtPlan, pkValues, locality, routeId);
					}
					else
					{
					setValues(pStmtPlan, pkValues, locality);
					}
					rs = pStmtPlan.executeQuery();
					while(rs.next())
					{
						BaseLogger.log("3", userInfo, null, "sql ***** ::: countplanrecord" + countplanrecord);
						String planId = rs.getString("PLAN_ID__PLANBIFR");
						rs.getString("LINE__PLANBIFR");
						rs.getString("LOCALITY_CODE");
						String sprsCode = rs.getString("Sprs_Code__For");
						String planDate = rs.getString("Plan_Date");
						
						
							// countCustonerecord counts all customers of the plan, and
							// countCustrecord counts those at the supplied locality. Both are read
							// before this row's deletes, so a value of 1 means the delete below
							// removes the last such customer.
							sql = "SELECT count(*) as count  FROM SPRS_PLAN_CUST WHERE PLAN_ID= ? " ;
								BaseLogger.log("3", userInfo, null, "sql ***** :::" + sql);
								pStmt = conn.prepareStatement(sql);
								pStmt.setString(1, planId);
								rscount = pStmt.executeQuery();
								if(rscount.next())
								{
									countCustonerecord = rscount.getInt("count");
								}
								if (rscount != null) {
									rscount.close();
									rscount = null;
								}
								if (pStmt != null) {
									pStmt.close();
									pStmt = null;
								}	
							
							 sql = "SELECT count(*) as count  FROM SPRS_PLAN_CUST WHERE PLAN_ID= ? AND LOCALITY_CODE=  ? " ;
								BaseLogger.log("3", userInfo, null, "sql ***** :::" + sql);
								pStmt = conn.prepareStatement(sql);
								pStmt.setString(1, planId);
								pStmt.setString(2, locality);
								rscount = pStmt.executeQuery();
								if(rscount.next())
								{
									countCustrecord = rscount.getInt("count");
								}
								if (rscount != null) {
									rscount.close();
									rscount = null;
								}
								if (pStmt != null) {
									pStmt.close();
									pStmt = null;
								}	
								 
							
						wfStatus = getWorkflowStatus(sprsCode,planDate,userInfo.getTransDB());
						
						if(!(wfStatus.equalsIgnoreCase("S")))
						{
							// With a customer code, only that customer is removed. The place and
							// target rows for the locality follow only when it was the sole
							// customer there.
							if(ScCode.trim().length()>0 &&  locality.trim().length()>0 ){
								
								sql = "DELETE FROM SPRS_PLAN_CUST WHERE PLAN_ID= ? AND LOCALITY_CODE= ? AND SC_CODE = ? ";
								pStmt = conn.prepareStatement(sql);
								pStmt.setString(1, planId);
								pStmt.setString(2, locality);
								pStmt.setString(3, ScCode);
								cnt = pStmt.executeUpdate();
								
								if (cnt > 0) 
								{
									BaseLogger.log("3", userInfo, null,
											"Transaction Deleted from SPRS_PLAN_CUST successfully"+ cnt);
								}
								if(pStmt != null){
									pStmt.close();
									pStmt = null;
								}
								
								// countCustrecord was taken before the customer delete, so 1 here
								// means the locality now has no customers left for this plan.
								if( locality.trim().length()>0 && countCustrecord==1 )
								{
								if(routeId.length()>0)
								{
								sql = "DELETE FROM SPRS_PLAN_PLACE WHERE PLAN_ID= ? AND locality_code= ? AND route_id= ?";
								}
								else
								{
								sql = "DELETE FROM SPRS_PLAN_PLACE WHERE PLAN_ID= ? AND locality_code= ?" ;	
								}
								
								pStmt = conn.prepareStatement(sql);
								pStmt.setString(1, planId);
								pStmt.setString(2, locality);
								if(routeId.length()>0)
								{
								pStmt.setString(3, routeId);
								}
								cnt = pStmt.executeUpdate();
								
								
								if (cnt > 0) 
								{
									BaseLogger.log("3", userInfo, null,
											"Transaction Deleted from SPRS_PLAN_PLACE successfully"+ cnt);
								}
								if (pStmt!= null) {
									pStmt.close();
									pStmt = null;
								}
								if(routeId.length()>0)
								{
								sql = "DELETE FROM " + tableName + " WHERE PLAN_ID__PLANBIFR= ? AND locality_code= ? AND route_id= ?";
								}
								else
								{
								sql = "DELETE FROM " + tableName + " WHERE PLAN_ID__PLANBIFR= ? AND locality_code= ?" ;	
								}
								pStmt = conn.prepareStatement(sql);
								pStmt.setString(1, planId);
								pStmt.setString(2, locality);
								if(routeId.length()>0)
								{
								pStmt.setString(3, routeId);
								}
								cnt = pStmt.executeUpdate();
								
								BaseLogger.log("3", userInfo, null, "DeletePlanEJB:deleteData:sql[" + sql + "]");
							
								
								if (cnt > 0) 
								{
									BaseLogger.log("3", userInfo, null,
											"Transaction Deleted from SPRS_PLAN successfully"+ cnt);
								}
								if (pStmt != null) {
									pStmt.close();
									pStmt = null;
								}
								}
								
							}
							
							
							// Without a customer code, the whole locality (narrowed by route when
							// one is given) is removed from the place table and the target table,
							// and plan customer rows are not touched.
							if(locality.trim().length()>0 && ScCode.trim().length()==0 ){
								if(routeId.length()>0)
								{
								sql = "DELETE FROM SPRS_PLAN_PLACE WHERE PLAN_ID= ? AND locality_code= ? AND route_id= ?";
								}
								else
								{
								sql = "DELETE FROM SPRS_PLAN_PLACE WHERE PLAN_ID= ? AND locality_code= ?" ;	
								}
								pStmt = conn.prepareStatement(sql);
								pStmt.setString(1, planId);
								pStmt.setString(2, locality);
								if(routeId.length()>0)
								{
								pStmt.setString(3, routeId);
								}
								cnt = pStmt.executeUpdate();
								
								if (cnt > 0) 
								{
									BaseLogger.log("3", userInfo, null,
											"Transaction Deleted from SPRS_PLAN_PLACE successfully"+ cnt);
								}
								if (pStmt!= null) {
									pStmt.close();
									pStmt = null;
								}
								if(routeId.length()>0)
								{
								sql = "DELETE FROM " + tableName + " WHERE PLAN_ID__PLANBIFR= ? AND locality_code= ? AND route_id= ?";
								}
								else
								{
								sql = "DELETE FROM " + tableName + " WHERE PLAN_ID__PLANBIFR= ? AND locality_code= ?" ;	
								}
								pStmt = conn.prepareStatement(sql);
								pStmt.setString(1, planId);
								pStmt.setString(2, locality);
								if(routeId.length()>0)
								{
								pStmt.setString(3, routeId);
								}
								cnt = pStmt.executeUpdate();
							
								BaseLogger.log("3", userInfo, null, "DeletePlanEJB:deleteData:sql[" + sql + "]");
							
								if (cnt > 0) 
								{
									BaseLogger.log("3", userInfo, null,
											"Transaction Deleted from SPRS_PLAN successfully"+ cnt);
								}
								if (pStmt != null) {
									pStmt.close();
									pStmt = null;
								}
							}
								
								
							BaseLogger.log("3", userInfo, null, "countplanrecord "+ countplanrecord);
							BaseLogger.log("3", userInfo, null, "countCustonerecord "+countCustonerecord);
							BaseLogger.log("3", userInfo, null, "locality "+ locality.trim().length());
							BaseLogger.log("3", userInfo, null, "ScCode.trim().length() "+ ScCode.trim().length());
								// The header is deleted when the key matched a single target row
								// and a whole locality was removed, or when the plan had exactly
								// one customer before these deletes. For example, countplanrecord
								// 2 with no customer code keeps the header unless
								// countCustonerecord is 1.
								if((countplanrecord==1 && locality.trim().length()>0 && ScCode.trim().length()==0) || countCustonerecord==1  )
								{
									sql = "DELETE FROM SPRS_PLAN_HDR WHERE PLAN_ID= ?";
									pStmt = conn.prepareStatement(sql);
									pStmt.setString(1, planId);
									cnt = pStmt.executeUpdate();
									
									if (cnt > 0) 
									{
										BaseLogger.log("3", userInfo, null,
												"Transaction Deleted from SPRS_PLAN_HDR successfully" + cnt);
									}
									if(pStmt != null){
										pStmt.close();
										pStmt = null;
									}
								
								}
						
						}
						
					}
					
				}
			}
		else
			{
				// Reached only when the text after ~ is non-empty but all whitespace, such as "~
				// ".
				sql = "DELETE FROM " + tableName + " WHERE " + sqlQuery;
				pStmt = conn.prepareStatement(sql);
				setValues(pStmt, pkValues);
				cnt = pStmt.executeUpdate();

				BaseLogger.log("3", userInfo, null, "DeletePlanEJB:deleteData:sql[" + sql + "]");
			
				if (cnt == 1) 
				{
					BaseLogger.log("3", userInfo, null, "Transaction Deleted from SPRS_PLAN successfully");
				}
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
			}
		retString = "Transaction Deleted Successfully";
	}
	 
	catch (Exception e) {
		e.getMessage();
		isError=true;
		e.printStackTrace();
		conn.rollback();
	}
	finally
	{
	  try
	  {
		if (conn != null) 
		{
			// With no error recorded, the deletes from the branch that ran are committed together;
			// otherwise all of them are rolled back.
			if(!isError){
				conn.commit();
				retString = "Transaction Deleted Successfully";
			 }
			 else{
				conn.rollback();
			 }
			conn.close();
			conn = null;
		}
		
		
	  }
	  
	  catch (Exception e) {
		e.printStackTrace();
	  }
	}
	
	
  return retString;
 }


//delete a planner plan transaction unless its status is A or S
@Override
public String deleteTranPlanData(String objName, String primaryKeyCol,
	String primaryKeyType, String pkFldValue, String tableName,String Comp,UserInfoBean userInfo)
    throws RemoteException, Exception {
  // Reads the Status of the first row that matches the key, and deletes all rows matching the key
  // unless that status is A or S. Key values are bound as given, with no date conversion. The
  // success message is returned only when the delete ran. A missing row, a blocking status or a
  // failed delete returns an empty string.
  int cnt = 0;
  String retString = "";
  String tran_Id = "";
  String sql = "";
  Connection conn = null;
  ResultSet rs = null;
  PreparedStatement pStmt = null;
  String Status = "";
  
  // conn stays null unless userInfo and its transDB are both present, and the setAutoCommit call
  // below needs it.
  if (userInfo != null && userInfo.getTransDB() != null)
	 {
	   String transDB = E12GenericUtility.checkNull(userInfo.getTransDB());
	   ConnDriver connDriver = new ConnDriver();
	   conn = connDriver.getConnectDB(transDB);
	 }
  
  conn.setAutoCommit(false);

  try{
  BaseLogger.log("3", userInfo, null, ":In delete Transaction:");
  String sqlQuery = "";
  List<String> pkValues = new ArrayList<String>();
  String[] primaryKeyCols = primaryKeyCol.split(",");
  String[] pkFldValues = pkFldValue.split(",");
  if (primaryKeyCols.length == pkFldValues.length) {
	for (int i = 0; i < primaryKeyCols.length; i++) {
	  sqlQuery += primaryKeyCols[i] + "= ? AND ";
	  pkValues.add(pkFldValues[i]);
	}
	sqlQuery = sqlQuery.substring(0, sqlQuery.lastIndexOf("AND"));	
	sql += sqlQuery;
  } else {
	sqlQuery = primaryKeyCol + "= ? ";
	pkValues.add(pkFldValue);
  }
 
  sql = "SELECT Status FROM " + tableName + " WHERE " + sqlQuery+ " ";
  BaseLogger.log("9", null, null, "sql:::" + sql);
  pStmt = conn.prepareStatement(sql);
  setValues(pStmt, pkValues);
  rs = pStmt.executeQuery();

  if (rs.next())
  {
	Status = checkNull(rs.getString("Status"));
	BaseLogger.log("3", userInfo, null, "Status ::" + Status);
	BaseLogger.log("3", userInfo, null, "sql" + sql);
	
 	  
	  // The comparison ignores case, so a status of "a" also blocks the delete. A null status
	  // becomes empty through checkNull and allows it.
	  if(!(Status.equalsIgnoreCase("A") ||  Status.equalsIgnoreCase("S")))
	  {
	  
		// deleteReport reports failure through its result rather than an exception, so the
		// rollback is done here.
		boolean isDeleted = deleteReport(sqlQuery,pkValues,tableName,conn);	
		if (isDeleted) {
			retString = "Transaction Deleted Successfully";
		} else {
			conn.rollback();
		}
		BaseLogger.log("3", userInfo, null, "Transaction Deleted from SPRS_PLAN_PLACE successfully"+isDeleted);
	  }	
	  
  
	if (pStmt != null) {
	pStmt.close();
	pStmt = null;
	}
	
	if (rs != null) {
	rs.close();
	rs = null;
	}
	// The commit runs only when a status row was found. When none was found, the connection is
	// closed without a commit.
	conn.commit();
  }
  
 
  }
  catch(Exception e)
  {
	 e.printStackTrace();
	conn.rollback();
  
  }
  
  finally {
		try {
				if(conn != null)
				{
					conn.close();
					conn = null;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
return retString;
}

/**
 * This public overload binds no values, so sqlQuery must contain no ? placeholders for the delete
 * to run.
 */
public boolean deleteReport(String sqlQuery,String tran_Id,String tableName,Connection conn)
{
	return deleteReport(sqlQuery, new ArrayList<String>(), tableName, conn);
}

/**
 * Deletes every row of tableName that matches sqlQuery, with values bound in order, on the
 * caller's connection and without committing. On any exception it prints the trace and returns
 * false, leaving commit or rollback to the caller.
 */
private boolean deleteReport(String sqlQuery,List<String> values,String tableName,Connection conn)
{
	boolean isSuccess = false;
	try
	{
	 BaseLogger.log("3", null, null, "Inside in boolean deleteReport----");
	 
	 int countSql = 0;
	 int detCnt = 0;
	String delStrgEventSql = "DELETE FROM "+tableName+" WHERE  " +sqlQuery;
	PreparedStatement pstmtDelEvnt = conn.prepareStatement(delStrgEventSql);
	setValues(pstmtDelEvnt, values);
	detCnt = pstmtDelEvnt.executeUpdate();
	pstmtDelEvnt.close();
	pstmtDelEvnt = null;
	BaseLogger.log("3", null, null, "Data From STRG_EVENT_PLAN is deleted detCnt:["+detCnt+"]");
	
	isSuccess = true;
	BaseLogger.log("3", null, null, "isSuccess["+isSuccess+"]");
	}
	catch(Exception ex)
	{
	 isSuccess = false;
	 ex.printStackTrace();
	}
 return isSuccess;
}


//added for delete the transaction of planner activity execution
@Override
public String deleteTranActivityData(String objName, String primaryKeyCol,
		String primaryKeyType, String pkFldValue, String tableName,String Comp,UserInfoBean userInfo)
	    throws RemoteException, Exception {
	  // Uses the same status check as deleteTranPlanData, but deletes through deleteAcivityReport.
	  // The success message is set as soon as the status check passes; the boolean that
	  // deleteAcivityReport returns is only logged. A missing row or a status of A or S leaves the
	  // result empty.
	  int cnt = 0;
	  String retString = "";
	  String sql = "";
	  Connection conn = null;
	  ResultSet rs = null;
	  PreparedStatement pStmt = null;
	  int count = 0;
	  String Status = "";
	 
	  
	 // conn is created only when userInfo and its transDB are present, and the setAutoCommit call
	 // below needs it.
	 if (userInfo != null && userInfo.getTransDB() != null)
	 {
	   String transDB = E12GenericUtility.checkNull(userInfo.getTransDB());
	   ConnDriver connDriver = new ConnDriver();
	   conn = connDriver.getConnectDB(transDB);
	 }
	 
	  conn.setAutoCommit(false);

	  try{
	  BaseLogger.log("3", userInfo, null, ":In delete Transaction:");
	  String sqlQuery = "";
	  List<String> pkValues = new ArrayList<String>();
	  String[] primaryKeyCols = primaryKeyCol.split(",");
	  String[] pkFldValues = pkFldValue.split(",");

	  if (primaryKeyCols.length == pkFldValues.length) {
		for (int i = 0; i < primaryKeyCols.length; i++) {
		  sqlQuery += primaryKeyCols[i] + "= ? AND ";
		  pkValues.add(pkFldValues[i]);
		}
		sqlQuery = sqlQuery.substring(0, sqlQuery.lastIndexOf("AND"));	
		sql += sqlQuery;
	  } else {
		sqlQuery = primaryKeyCol + "= ? ";
		pkValues.add(pkFldValue);
	  }
	 
	  
	  
      sql = "SELECT Status FROM " + tableName + " WHERE " + sqlQuery+ " ";
	  BaseLogger.log("3", userInfo, null, "sql:::" + sql);
	  pStmt = conn.prepareStatement(sql);
	  setValues(pStmt, pkValues);
	  rs = pStmt.executeQuery();

	  if (rs.next())
	  {
		Status = checkNull(rs.getString("Status"));
		BaseLogger.log("3", userInfo, null, "Status ::" + Status);
		BaseLogger.log("3", userInfo, null, "count" + count);
		BaseLogger.log("3", userInfo, null, "sql" + sql);
		
	 	  
		  // The comparison ignores case, and a null status becomes empty through checkNull and
		  // allows the delete.
		  if(!(Status.equalsIgnoreCase("A") ||  Status.equalsIgnoreCase("S")))
		  {
		   boolean isDeleted = deleteAcivityReport(sqlQuery,pkValues,tableName,conn);
		   retString = "Transaction Deleted Successfully";
		   BaseLogger.log("3", userInfo, null, "Transaction Deleted from SPRS_PLAN_PLACE successfully"+isDeleted);
		  }	
		  
		  
		 
		  
		if (pStmt != null) {
		pStmt.close();
		pStmt = null;
		}
		
		if (rs != null) {
		rs.close();
		rs = null;
		}
		// The commit runs only when a status row was found, and it covers the delete made on this
		// same connection.
		conn.commit();
	  }
    
	  }
	  catch(Exception e)
	  {
	   e.printStackTrace();
	   conn.rollback();
	   
	  }
	  finally {
			try {
					if(conn != null)
					{
						conn.close();
						conn = null;
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	
	return retString;
	}

	/**
	 * This public overload binds no values, so sqlQuery must contain no ? placeholders.
	 */
	public boolean deleteAcivityReport(String sqlQuery,String tableName,Connection conn)
	{
		return deleteAcivityReport(sqlQuery, new ArrayList<String>(), tableName, conn);
	}

	/**
	 * Deletes every row of tableName that matches sqlQuery, with values bound in order, on the
	 * caller's connection and without committing. Any exception gives false, and the caller
	 * decides whether to commit.
	 */
	private boolean deleteAcivityReport(String sqlQuery,List<String> values,String tableName,Connection conn)
	{
		boolean isSuccess = false;
		try
		{
		 BaseLogger.log("3", null, null, "Inside in boolean deleteReport----");
		 
		 int countSql = 0;
		 int detCnt = 0;
		String delActExeSql = "DELETE FROM "+tableName+" WHERE  " +sqlQuery;
		PreparedStatement pstmtDelAct = conn.prepareStatement(delActExeSql);
		setValues(pstmtDelAct, values);
		detCnt = pstmtDelAct.executeUpdate();
		pstmtDelAct.close();
		pstmtDelAct = null;
		BaseLogger.log("3", null, null, "Data From STRG_EVENT_EXE is deleted detCnt:["+detCnt+"]");
		
		isSuccess = true;
		BaseLogger.log("3", null, null, "isSuccess["+isSuccess+"]");
		}
		catch(Exception ex)
		{
		 isSuccess = false;
		 ex.printStackTrace();
		}
	 return isSuccess;
	}

	/**
	 * Returns an empty string for null and the trimmed string otherwise, so status comparisons
	 * ignore surrounding blanks.
	 */
	@Override
	public String checkNull(String str) 
	{
		if (str == null) 
		{
			return "";
		} 
		else 
		{
			return str.trim();
		}
	}
	/**
	 * Binds the key values to parameters starting at 1, then any extra values after them. For
	 * example, two key values plus locality and route fill parameters 1 to 4. The total number of
	 * values must match the placeholders in the statement.
	 */
	private void setValues(PreparedStatement pStmt, List<String> values, String... extraValues) throws SQLException
	{
		int index = 1;
		for (String value : values)
		{
			pStmt.setString(index++, value);
		}
		for (String value : extraValues)
		{
			pStmt.setString(index++, value);
		}
	}

	/**
	 * Looks up the approval workflow status of a plan code for the period whose date range
	 * contains the plan date. It opens and closes its own connection on transDB, apart from the
	 * caller's transaction. It returns an empty string when no approval row matches, and also on
	 * any error, such as a null planDate throwing inside the try.
	 */
	private String getWorkflowStatus(String sprsCode,String planDate,String transDB) {
			
		
		String wfStatus = "";
		PreparedStatement pstmt = null;			
		ResultSet rSet = null;
		
		E12GenericUtility genericUtility = new E12GenericUtility();
		java.sql.Timestamp PlanDt = null;
		Connection con = null;
		try {
			// The date is converted from database format to application format and back, then
			// given a midnight time. Timestamp.valueOf accepts only the yyyy-mm-dd hh:mm:ss form,
			// so the database format must yield yyyy-mm-dd for the lookup to run.
			planDate = genericUtility.getValidDateString(planDate.toString(), genericUtility.getDBDateFormat(),genericUtility.getApplDateFormat());
			String sDteFro = genericUtility.getValidDateString(planDate, genericUtility.getApplDateFormat(),genericUtility.getDBDateFormat());
			PlanDt = java.sql.Timestamp.valueOf(sDteFro + " 00:00:00");
			
			ConnDriver connDriver = new ConnDriver();
		    con = connDriver.getConnectDB(transDB);
			
			// BETWEEN includes both ends, so a plan dated on a period's first or last day matches
			// that period. Only the first returned row's status is used.
			String sql = " select wf_status from sprs_plan__aprv where Sprs_Code = ? AND Period_Code IN (SELECT CODE FROM Period WHERE ? BETWEEN From_Date AND To_Date) ";
			System.out.println("sql [" + sql + "]");
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, sprsCode);
			pstmt.setTimestamp(2, PlanDt);
			rSet = pstmt.executeQuery();
			if (rSet.next()) {
				wfStatus = rSet.getString("wf_status");
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

			if (rSet != null) {
				rSet.close();
				rSet = null;
			}
			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

				if (rSet != null) {
					rSet.close();
					rSet = null;
				}

				// Closing here releases the separate lookup connection whether the query succeeded
				// or failed.
				if (con != null) {
					con.close();
					con = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.out.println("wfStatus  [" + wfStatus + "]");
		return wfStatus;
	}
}
