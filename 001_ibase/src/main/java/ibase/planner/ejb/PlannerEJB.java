/*
 * Checks that a person has plan days in SPRS_PLAN for the day, week or month around a selected
 * date before handing that range to PlanApprovalWF.initiateWorkflow, and deletes single rows of a
 * named table. validatePlan works out the range, counts rows through getPlanDayCount on the user's
 * transaction database, and answers with getErrorXml when the count is zero. calldeleteData finds
 * a deleteData method by reflection, on an external class or on this bean. This bean's own
 * deleteData runs one DELETE in its own transaction on the "Driver" database.
 */
package ibase.planner.ejb;

import ibase.planner.bean.PlanApprovalWF;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.ejb.Stateless;

/**
 * Planner bean: validates the plan (SPRS_PLAN days) of a person for the period around the selected
 * date and submits it for approval (PlanApprovalWF), and deletes plan rows.
 */
@Stateless
public class PlannerEJB implements PlannerLocal, PlannerRemote
{
	/**
	 * sprsCode is the login code; a value of valueMap whose key contains "_DS_UA" names the person
	 * whose plan is viewed instead. selectedDate (application date format) and planFrequency
	 * (MONTHLY, WEEKLY, DAILY) give the plan range. The plan range must hold at least one plan day
	 * unless forceSave is "Y". Returns the XML of PlanApprovalWF.initiateWorkflow
	 * (&lt;Root&gt;&lt;status&gt;SUCCESS&lt;/status&gt;...) or an error string.
	 */
	@Override
	public String validatePlan(String sprsCode, String periodCode, String xtraParams, HashMap valueMap, String selectedDate, String planFrequency, String action, String forceSave, UserInfoBean userInfo) throws RemoteException, Exception
	{
		BaseLogger.log("2", userInfo, null, "PlannerEJB : validatePlan : sprsCode [" + sprsCode + "] period [" + periodCode + "] selectedDate [" + selectedDate + "] planFrequency [" + planFrequency + "] action [" + action + "] forceSave [" + forceSave + "]");
		// A key that holds "_DS_UA" after its first character replaces sprsCode; with several such
		// keys the one iterated last wins, and HashMap gives no iteration order.
		if (valueMap != null)
		{
			Iterator iterate = valueMap.keySet().iterator();
			while (iterate.hasNext())
			{
				String keyName = (String) iterate.next();
				if (keyName.indexOf("_DS_UA") > 0 && valueMap.get(keyName) != null)
				{
					sprsCode = (String) valueMap.get(keyName);
				}
			}
		}
		if (selectedDate == null || selectedDate.trim().length() == 0)
		{
			return getErrorXml("Selected date not specified");
		}
		Date selDate = new E12GenericUtility().getDateObject(selectedDate.trim());
		Calendar fromCal = Calendar.getInstance();
		fromCal.setTime(selDate);
		// The time of day is cleared so that both ends of the range fall at 00:00:00 of their day.
		fromCal.set(Calendar.HOUR_OF_DAY, 0);
		fromCal.set(Calendar.MINUTE, 0);
		fromCal.set(Calendar.SECOND, 0);
		fromCal.set(Calendar.MILLISECOND, 0);
		// For DAILY both ends stay on the selected day; the other frequencies replace this clone
		// below.
		Calendar toCal = (Calendar) fromCal.clone();
		if ("WEEKLY".equalsIgnoreCase(planFrequency))
		{
			// The range goes back to the locale's first day of the week and then six days on; with
			// Sunday first, a Wednesday gives the Sunday to Saturday of its week.
			fromCal.set(Calendar.DAY_OF_WEEK, fromCal.getFirstDayOfWeek());
			toCal = (Calendar) fromCal.clone();
			toCal.add(Calendar.DATE, 6);
		}
		else if (!"DAILY".equalsIgnoreCase(planFrequency))
		{
			// monthly (the default frequency)
			fromCal.set(Calendar.DAY_OF_MONTH, 1);
			toCal = (Calendar) fromCal.clone();
			// getActualMaximum gives the month's length, so a 30-day month runs from day 1 to day
			// 30 and a leap February ends on day 29.
			toCal.set(Calendar.DAY_OF_MONTH, toCal.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		// Timestamp.valueOf in getPlanDayCount parses exactly this pattern, and the same strings
		// go on to the workflow.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String frDate = sdf.format(fromCal.getTime());
		String toDate = sdf.format(toCal.getTime());

		// With forceSave "Y" the count is skipped, so a range with no plan days is still
		// submitted.
		if (!"Y".equalsIgnoreCase(forceSave))
		{
			int planDays = getPlanDayCount(sprsCode, frDate, toDate, userInfo);
			if (planDays == 0)
			{
				return getErrorXml("No plan entered for [" + sprsCode + "] from [" + frDate + "] to [" + toDate + "]");
			}
		}
		String retString = new PlanApprovalWF().initiateWorkflow(frDate, toDate, periodCode, sprsCode, selectedDate, planFrequency, xtraParams, userInfo);
		BaseLogger.log("3", userInfo, null, "PlannerEJB : validatePlan : retString [" + retString + "]");
		return retString;
	}

	/**
	 * Deletes by reflection through deleteData of the component compName (a class name, e.g.
	 * ibase.planner.ejb.DeletePlan); an empty compName deletes through this bean.
	 */
	@Override
	public String calldeleteData(String compName, String objName, String primaryKeyCol, String primaryKeyType, String pkFldValue, String tableName) throws RemoteException, Exception
	{
		BaseLogger.log("2", null, null, "PlannerEJB : calldeleteData : compName [" + compName + "] tableName [" + tableName + "]");
		Object comp = this;
		Class compClass = comp.getClass();
		// A blank compName keeps this bean and its own deleteData; any other name loads that class
		// without running its static initialisers.
		boolean isExtComp = compName != null && compName.trim().length() > 0;
		if (isExtComp)
		{
			compClass = Class.forName(compName.trim(), false, PlannerEJB.class.getClassLoader());
		}
		// getMethod finds only a public method taking exactly five Strings; when there is none,
		// NoSuchMethodException propagates.
		Method metObj = compClass.getMethod("deleteData", new Class[] { String.class, String.class, String.class, String.class, String.class });
		if (isExtComp)
		{
			// The result is cast to String below, so an external method must return String; the
			// class then needs a public no-argument constructor for newInstance.
			if (!String.class.equals(metObj.getReturnType()))
			{
				throw new Exception("Component [" + compName + "] has no deleteData method");
			}
			comp = compClass.newInstance();
		}
		// An exception thrown inside deleteData reaches the caller wrapped in
		// InvocationTargetException.
		return (String) metObj.invoke(comp, new Object[] { objName, primaryKeyCol, primaryKeyType, pkFldValue, tableName });
	}

	/**
	 * Deletes the row of tableName whose primaryKeyCol is pkFldValue (primaryKeyType "N" for a
	 * numeric key). Returns "Transaction Deleted Successfully." or the reason nothing was deleted.
	 */
	public String deleteData(String objName, String primaryKeyCol, String primaryKeyType, String pkFldValue, String tableName) throws RemoteException, Exception
	{
		BaseLogger.log("2", null, null, "PlannerEJB : deleteData : objName [" + objName + "] tableName [" + tableName + "] " + primaryKeyCol + " [" + pkFldValue + "]");
		// The table and column names are concatenated into the statement, so only letters, digits
		// and underscores pass; the key value itself is bound as a parameter.
		if (tableName == null || !tableName.trim().matches("[A-Za-z0-9_]+") || primaryKeyCol == null || !primaryKeyCol.trim().matches("[A-Za-z0-9_]+"))
		{
			return "Invalid table or key column.";
		}
		String retString = "";
		boolean isError = false;
		Connection conn = null;
		PreparedStatement pStmt = null;
		try
		{
			conn = new ConnDriver().getConnectDB("Driver");
			// Auto-commit is off, so the finally block decides the outcome: commit after the
			// delete, or roll back when it threw.
			conn.setAutoCommit(false);
			pStmt = conn.prepareStatement("DELETE FROM " + tableName.trim() + " WHERE " + primaryKeyCol.trim() + " = ?");
			if ("N".equalsIgnoreCase(primaryKeyType))
			{
				// A non-numeric or null value throws here; the catch marks the error, so the
				// connection rolls back before the exception is rethrown.
				pStmt.setDouble(1, Double.parseDouble(pkFldValue.trim()));
			}
			else
			{
				pStmt.setString(1, pkFldValue);
			}
			int cnt = pStmt.executeUpdate();
			BaseLogger.log("3", null, null, "PlannerEJB : deleteData : deleted [" + cnt + "]");
			// A zero count is not an error: the empty delete is committed and reported as not
			// found.
			retString = cnt > 0 ? "Transaction Deleted Successfully." : "Transaction not found.";
		}
		catch (Exception e)
		{
			isError = true;
			BaseLogger.log("0", null, null, "Exception : PlannerEJB : deleteData : " + e.getMessage());
			throw e;
		}
		finally
		{
			if (pStmt != null)
			{
				pStmt.close();
				pStmt = null;
			}
			if (conn != null)
			{
				if (isError)
				{
					conn.rollback();
				}
				else
				{
					conn.commit();
				}
				conn.close();
				conn = null;
			}
		}
		return retString;
	}

	private int getPlanDayCount(String sprsCode, String frDate, String toDate, UserInfoBean userInfo) throws Exception
	{
		int count = 0;
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try
		{
			String transDB = userInfo == null ? "" : userInfo.getTransDB();
			// This uses the user's transaction database, or "Driver" when there is no user or the
			// name is blank.
			conn = new ConnDriver().getConnectDB(transDB == null || transDB.trim().length() == 0 ? "Driver" : transDB);
			pStmt = conn.prepareStatement("SELECT COUNT(1) AS CNT FROM SPRS_PLAN WHERE SPRS_CODE__FOR = ? AND PLAN_DATE BETWEEN ? AND ?");
			pStmt.setString(1, sprsCode);
			pStmt.setTimestamp(2, Timestamp.valueOf(frDate));
			pStmt.setTimestamp(3, Timestamp.valueOf(toDate));
			rs = pStmt.executeQuery();
			if (rs.next())
			{
				count = rs.getInt("CNT");
			}
		}
		finally
		{
			// Resources close in reverse order of opening, and query errors still reach
			// validatePlan after the close.
			if (rs != null)
			{
				rs.close();
			}
			if (pStmt != null)
			{
				pStmt.close();
			}
			if (conn != null)
			{
				conn.close();
			}
		}
		BaseLogger.log("3", userInfo, null, "PlannerEJB : plan days of [" + sprsCode + "] : [" + count + "]");
		return count;
	}

	/**
	 * Turns null into "" and trims everything else.
	 */
	public String checkNull(String str)
	{
		return str == null ? "" : str.trim();
	}

	private String getErrorXml(String message)
	{
		StringBuffer errXml = new StringBuffer();
		// The message sits in CDATA, so markup characters in it need no escaping.
		errXml.append("<Root><status>ERROR</status><message><![CDATA[").append(message).append("]]></message></Root>");
		return errXml.toString();
	}
}
