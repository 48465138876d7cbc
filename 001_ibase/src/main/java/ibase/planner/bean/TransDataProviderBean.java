/*
 * Exposes planner operations as calls that return strings. They read a date range of browse data
 * and render it to HTML through an XSL sheet, save and delete plan rows, check whether an employee
 * falls in the logged-in user's reporting tree, and compute the earliest date a sales person may
 * plan for. Most methods create a fresh helper per call (MasterDataEJB, DataProvider,
 * CallDeletePlan or DeletePlan) and pass their arguments on. The two methods that query directly
 * open their own connection to the user's transaction database and close it in a finally block. No
 * fields hold state between calls, and every method catches exceptions, prints them and returns
 * its default value.
 */
package ibase.planner.bean;

import ibase.planner.ejb.CallDeletePlan;
import ibase.planner.ejb.DataProvider;
import ibase.planner.ejb.DeletePlan;
import ibase.planner.utility.ValidateXMLInput;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.MasterDataEJB;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.naming.InitialContext;

public class TransDataProviderBean
{
	/**
	 * Delegates to the six-argument form with an empty string as usrArgs; returns "" if anything
	 * fails.
	 */
	public String getData(String objName,String fromDate,String toDate,UserInfoBean userInfo,String xslFileName)
	{
		BaseLogger.log("2",userInfo,null,"TransDataProviderBean : getData Called ...");
		String xmlString = "";
		try
		{
			xmlString = getData(objName, fromDate, toDate, userInfo,xslFileName,"");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return xmlString;
	}

	/**
	 * Fetches browse rows for objName between the two dates, transforms them with xslFileName
	 * (given without the .xsl extension) and returns the resulting HTML text; any exception leaves
	 * the result as "".
	 */
	public String getData(String objName,String fromDate,String toDate,UserInfoBean userInfo,String xslFileName,String usrArgs)
	{	
		BaseLogger.log("2",userInfo,null,"TransDataProviderBean : getData Called ..");
		String xmlString = "";
		String dataXMLStr = "";

		try
		{
			E12GenericUtility genericUtility= new E12GenericUtility();
			String dbName = CommonConstants.DB_NAME;
			new InitialContext(new AppConnectParm().getProperty());
			MasterDataEJB masterDataEJB = new MasterDataEJB();
			String advQuery = usrArgs;
			userInfo.getEmpCode();
			// Both date arguments are typed as plain strings unless the database is DB2, where
			// they become DATETIME values in the application date format.
			String argFieldTypes = "String:String:";
			if("DB2".equalsIgnoreCase(dbName))
			{
				argFieldTypes="DATETIME:DATETIME:";
				// On DB2 the incoming dates must be in dd-MMM-yyyy form; any other shape makes
				// parse throw, and the method returns "".
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
				SimpleDateFormat sdf1 = new SimpleDateFormat(genericUtility.getApplDateFormat());
				fromDate = sdf1.format(sdf.parse(fromDate));
				toDate = sdf1.format(sdf.parse(toDate));
			}
			// Values and types are colon-terminated lists in matching order, so fromDate "a" and
			// toDate "b" give "a:b:" paired with "String:String:".
			String argFieldValues = fromDate+":"+toDate+":";
			String url = "/ibase/";
			BaseLogger.log("3", userInfo, null,"objName=" + objName);
			BaseLogger.log("3", userInfo, null,"argFieldValues=" + argFieldValues);
			BaseLogger.log("3", userInfo, null,"advQuery=" + advQuery);
			dataXMLStr = masterDataEJB.getXMLFromDBForBrow(objName,"1","1",argFieldValues,argFieldTypes,advQuery,userInfo,false);
			BaseLogger.log("3", userInfo, null,"\n\ndataXMLStr from db ["+dataXMLStr+"]");
			ValidateXMLInput vxi = new ValidateXMLInput();
			BaseLogger.log("3", userInfo, null,"Transforming Data......"+xslFileName);
			// validate returns the path of the output file it produced, which is then read back
			// whole.
			String outputFileName = vxi.validate(xslFileName+".xsl",dataXMLStr,"Output",".html");
			FileInputStream fis = new FileInputStream(outputFileName);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int i = -1;
			// Copies the file byte by byte; toString then decodes the bytes with the platform
			// default charset.
			while((i = fis.read()) != -1)
			{
				baos.write(i);
			}
			fis.close();
			xmlString = baos.toString();
			masterDataEJB = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return xmlString;
	}
	
	/**
	 * Adds the login code and remote host from userInfo to the key and the new start/end date and
	 * time values, then returns DataProvider's result, or "" on error.
	 */
	public String saveData(String objName,String primaryKeyCol,String primaryKeyType,String pkFldValue,String tableName,String startDateCol,String updStartDate,String endDateCol,String updEndDate,String startTimeCol,String updStartTime,String endTimeCol,String updEndTime,UserInfoBean userInfo)
	{
		BaseLogger.log("2",userInfo,null,"TransDataProviderBean : saveData Called ...");
		String saveDataStr = "";
		try
		{
			String loginCode= userInfo.getLoginCode();
			String remoteHost= userInfo.getRemoteHost();
			new InitialContext(new AppConnectParm().getProperty());
			DataProvider dataProviderRem = new DataProvider();
			saveDataStr = dataProviderRem.saveData(objName, primaryKeyCol, primaryKeyType, pkFldValue, tableName, startDateCol,updStartDate,endDateCol,updEndDate,startTimeCol,updStartTime,endTimeCol,updEndTime,loginCode,remoteHost,userInfo);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return saveDataStr;
	}

	/**
	 * Deletion is routed through CallDeletePlan by compName; logging here carries no user context.
	 */
	public String deleteData(String objName,String primaryKeyCol,String primaryKeyType,String pkFldValue,String tableName,String compName)
	{
		BaseLogger.log("2", null, null,"TransDataProviderBean : delData Called ...");
		String deletDataStr = "";
		try
		{
			BaseLogger.log("3", null, null,"TransDataPtroviderBean:deleteData:compName["+compName+"]");
			CallDeletePlan DeletePlanComp=new CallDeletePlan();
			deletDataStr= DeletePlanComp.calldeleteData(compName, objName, primaryKeyCol, primaryKeyType, pkFldValue, tableName);
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		}
		return deletDataStr;
	}
	
	// Returns "true" when the employee named in usrArgs is the logged-in employee or reports to him, directly or indirectly
	public String valData(String objName,String usrArgs,UserInfoBean userInfo)
	{
		BaseLogger.log("2",userInfo,null,"TransDataProviderBean : valData Called ...");
		String xmlString = "false";
		String loginEmpCode = "";
		Statement pStmt = null;
		String sql = "";
		Connection conn = null; 
		ResultSet rs = null;
		String fieldName = "";
		String fieldValue = "";
		String empCode = "";
		String transDB =""; 
		try
		{
			 ConnDriver               connDriver   = null;
			 connDriver = new ConnDriver();   
			 transDB = userInfo.getTransDB();
			 conn = connDriver.getConnectDB(transDB);
			 loginEmpCode = userInfo.getEmpCode();
			BaseLogger.log("3",userInfo,null,"\n \n \n getData usrArgs ["+usrArgs+"]loginEmpCode["+loginEmpCode+"]usrArgs.length()["+usrArgs.length()+"]");
			// The quote positions bracket the compared value, e.g. usrArgs "EMP_CODE='E01'" yields
			// fieldName "EMP_CODE" and fieldValue "E01".
			int position = usrArgs.indexOf("'");
			int lastPosition = usrArgs.lastIndexOf("'");
			// Matches when the lowercase word "in" appears before any single quote, as in
			// "emp_code in ('A','B')"; the value then becomes the login employee itself, so the
			// check that follows returns "true".
			if(usrArgs.matches("(?s)[^']*\\bin\\b.*"))
			{
				fieldValue = loginEmpCode;
			}
			else
			{			
				// Without an "=" or a quote, substring throws, and the method returns "false".
				fieldName = usrArgs.substring(0,usrArgs.indexOf("="));
				fieldValue = usrArgs.substring(position+1,lastPosition);
			}
			BaseLogger.log("3",userInfo,null,"fieldName ["+fieldName+"]fieldValue["+fieldValue+"]");
			if(fieldValue.trim()==null)
			{
				xmlString = "false";
			}
			else 
			{
				// A direct match skips the database query.
				if(loginEmpCode.trim().equals(fieldValue.trim()))
				{
					xmlString = "true";
				}
				else 
				{
					pStmt = conn.createStatement();
					// Oracle's START WITH ... CONNECT BY PRIOR walks REPORT_TO links downward from
					// the login employee, so the rows hold that employee and every subordinate at
					// any depth, joined to GRADE.
					sql = "SELECT A.EMP_CODE FROM EMPLOYEE A, GRADE B WHERE A.EMP_CODE IN (SELECT EMP_CODE  FROM EMPLOYEE START WITH EMP_CODE = '"+loginEmpCode+"' CONNECT BY PRIOR EMP_CODE = REPORT_TO) AND A.GRADE = B.GRADE_CODE  ORDER BY B.GRADE_CODE, A.EMP_CODE "; 
					BaseLogger.log("9",null,null,"sql ["+sql+"]");
					rs = pStmt.executeQuery(sql);
					// Stops at the first code that equals fieldValue after trimming; if none
					// matches, the result stays "false".
					while(rs.next())
					{			
						empCode = rs.getString("EMP_CODE");
						BaseLogger.log("3",userInfo,null,"salesPers ["+empCode+"]");
						if(empCode.trim().equals(fieldValue.trim()))
						{	
							xmlString = "true";
							break;
						}
					}
					if(pStmt != null)
					{
						pStmt.close();
						pStmt = null;
					}
					if(rs != null)
					{
						rs.close();
					}
				}
			}
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		}
		finally
		{ 
			// Runs on both success and failure, so the connection is released; errors raised while
			// closing are printed, not thrown.
			try
			{
				if(conn != null)
				{
					conn.close();
				}
				if(pStmt != null)
				{
					pStmt.close();
					pStmt = null;
				}
				if(rs != null)
				{ 
					rs.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			} 
		}
		return xmlString;
	}	
	// Returns the earliest date (dd/MM/yyyy) for which the sales person may plan
	public String getDeafultAllowDate(String sprsCodeFor,UserInfoBean userInfo)
	{
		Statement pStmt = null;
		String sql = "";
		Connection conn = null; 
		ResultSet rs = null;
		String allowPlanBefore = "";
		// Stays null when no SALES_PERS row matches or when an exception occurs before a date is
		// set.
		String prvDate = null;
		String transDB ="";
		try
		{
			 ConnDriver               connDriver   = null;
			 connDriver = new ConnDriver();   
			 transDB = userInfo.getTransDB();
			 conn = connDriver.getConnectDB(transDB);
			 SimpleDateFormat sdfFormat = new SimpleDateFormat("dd/MM/yyyy");
			 	
			BaseLogger.log("3",userInfo,null,"\n \n \n TransDataProviderBean:getDeafultAllowDate(): sprsCodeFor ["+sprsCodeFor+"]");
			// Doubling each single quote keeps the code inside the quoted SQL literal; a null code
			// is concatenated as the text "null".
			String sprsCodeSql = sprsCodeFor == null ? null : sprsCodeFor.replace("'", "''");
			sql = "SELECT ALLOW_PLAN_BEF FROM SALES_PERS WHERE SALES_PERS= '"+sprsCodeSql+"' ";  
			BaseLogger.log("3",userInfo,null,"sql ["+sql+"]");
			pStmt = conn.createStatement();
			rs = pStmt.executeQuery(sql);
			if(rs.next())
			{			
				allowPlanBefore = rs.getString("ALLOW_PLAN_BEF");
				if( allowPlanBefore != null ) 
				{ 
					BaseLogger.log("3",userInfo,null,"TransDataProviderBean:getDeafultAllowDate():salesPers ["+allowPlanBefore+"]");
					Calendar preCalc = Calendar.getInstance();
					preCalc.setTime((new Date()));

					// Subtracts ALLOW_PLAN_BEF days from the current date, e.g. "3" gives the date
					// three days before today; a non-numeric value throws, and null is returned.
					preCalc.add(Calendar.DATE,-Integer.parseInt(allowPlanBefore));
					prvDate = sdfFormat.format(preCalc.getTime());
					BaseLogger.log("3",userInfo,null,"plandate after adding allow plan before days["+prvDate+"]"); 
				}											
				else
				{
					// A null ALLOW_PLAN_BEF means no look-back, so today's date is returned.
					prvDate = sdfFormat.format(new Date()); 
					BaseLogger.log("3",userInfo,null,"TransDataProviderBean:getDeafultAllowDate():prvDate IN ELSE CONDITION["+prvDate+"]");
				}
			}
			pStmt.close();
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		}
		finally
		{ 
			try
			{
				// Closes whatever was opened even if the query failed; close errors are only
				// printed.
				if(pStmt != null)
				{
					pStmt.close();
					pStmt = null;
				}
				if(rs != null)
				{
					rs.close();
				}
				if(conn != null)
				{
					conn.close();
				}
				
			}catch(Exception e)
			{
			    e.printStackTrace();
			}

		}
		return prvDate;
	}
	/**
	 * compName is only logged; the deletion goes to DeletePlan.deleteTranData without user
	 * context.
	 */
	public String deleteTranData(String objName,String primaryKeyCol,String primaryKeyType,String pkFldValue,String tableName,String compName)
	{
		BaseLogger.log("2", null, null,"TransDataProviderBean : deleteTranData Called ...");
		String deletDataStr = "";
		try
		{
			BaseLogger.log("3", null, null,"TransDataPtroviderBean:deleteTranData:compName["+compName+"]");
			DeletePlan DeletePlanComp=new DeletePlan();
			deletDataStr=	DeletePlanComp.deleteTranData(objName, primaryKeyCol, primaryKeyType, pkFldValue,tableName);
		}

		catch(Exception e)
		{
			e.printStackTrace();
		}
		return deletDataStr;
	}
	/**
	 * Same as the overload above, except that userInfo is passed to DeletePlan and used in
	 * logging.
	 */
	public String deleteTranData(String objName,String primaryKeyCol,String primaryKeyType,String pkFldValue,String tableName,String compName,UserInfoBean userInfo)
	{
		BaseLogger.log("2", userInfo, null,"TransDataProviderBean : deleteTranData with Userinfo Called ...");
		String deletDataStr = "";
		try
		{
			BaseLogger.log("3", userInfo, null,"TransDataPtroviderBean:deleteTranData:compName["+compName+"]");
			DeletePlan DeletePlanComp=new DeletePlan();
			deletDataStr=	DeletePlanComp.deleteTranData(objName, primaryKeyCol, primaryKeyType, pkFldValue,tableName,userInfo);
		}

		catch(Exception e)
		{
			e.printStackTrace();
		}
		return deletDataStr;
	}
	/**
	 * Unlike deleteTranData, this passes compName and userInfo through to
	 * DeletePlan.deleteTranPlanData; returns "" on error.
	 */
	public String deleteTranPlanData(String objName,String primaryKeyCol,String primaryKeyType,String pkFldValue,String tableName,String compName,UserInfoBean userInfo)
	{
		BaseLogger.log("2", userInfo, null,"TransDataProviderBean : deleteTranData Called ...");
		String deletDataStr = "";
		try
		{
			BaseLogger.log("3", userInfo, null,"deleteTranPlanData::["+compName+"] userInfo is:["+userInfo+"]");
				DeletePlan DeletePlanComp=new DeletePlan();
				deletDataStr=	DeletePlanComp.deleteTranPlanData(objName, primaryKeyCol, primaryKeyType, pkFldValue,tableName,compName,userInfo);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return deletDataStr;
	}
	/**
	 * Passes compName and userInfo to DeletePlan.deleteTranActivityData and returns its result, or
	 * "" if it throws.
	 */
	public String deleteTranActivityData(String objName,String primaryKeyCol,String primaryKeyType,String pkFldValue,String tableName,String compName,UserInfoBean userInfo)
	{
		BaseLogger.log("2", userInfo, null,"TransDataProviderBean : deleteTranData Called ...");
		String deletDataStr = "";
		try
		{
			BaseLogger.log("3", userInfo, null,"deleteTranActivityData::["+compName+"]");
			DeletePlan DeletePlanComp=new DeletePlan();
			deletDataStr=	DeletePlanComp.deleteTranActivityData(objName, primaryKeyCol, primaryKeyType, pkFldValue,tableName,compName,userInfo);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return deletDataStr;
	}
}
