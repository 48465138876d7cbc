package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Keeps the activity of the signed-in users in memory while they work: which objects each user has
 * open in which session, in which editors, and the events run there with their times and results.
 * EventLogInfoBean reads, reports, writes out and prunes this activity.
 *
 * eventActivityMap: user code -> ("&lt;sessionId&gt;~SEP~&lt;objName&gt;" -> ("&lt;editorId&gt;_&lt;action&gt;" -> list of
 * events)); each event is a map with EVENT, ARG_PARAM, ACCESS_TIME, COMPL_TIME, TRAN_ID, EXCEPTION_MSG,
 * EVENT_RESULT (Pending, Success, Exception) and ACTION_TYPE.
 * eventActionMap: "&lt;editorId&gt;_&lt;action&gt;" -> the action, and "&lt;editorId&gt;_&lt;action&gt;_callerName" -> the
 * class that logged an event without an action.
 */
public class UserEventLogEJB
{
	public static Map<String, LinkedHashMap<String, LinkedHashMap<String, LinkedList<LinkedHashMap<String, String>>>>> eventActivityMap = Collections
			.synchronizedMap(new LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, LinkedList<LinkedHashMap<String, String>>>>>());

	public static Map<String, String> eventActionMap = Collections.synchronizedMap(new LinkedHashMap<String, String>());

	private static final String SEPARATOR = "~SEP~";

	public UserEventLogEJB()
	{
	}

	/**
	 * Records that an event started (or, with an end time and a final status, ran) in an editor of
	 * an object. Never fails the caller: problems are only logged.
	 */
	public void setEventLog(String userCode, String objName, String sessionId, String editorId, String action, String event, Date startTime,
			Date endTime, String argParam, String tranId, String eventResult, String actionType, String exceptionMsg)
	{
		try
		{
			String editorKey = checkNull(editorId) + "_" + checkNull(action);
			LinkedList<LinkedHashMap<String, String>> eventList = getEventList(userCode, objName, sessionId, editorKey);
			LinkedHashMap<String, String> eventDetailMap = new LinkedHashMap<String, String>();
			eventDetailMap.put("EVENT", checkNull(event));
			eventDetailMap.put("ARG_PARAM", checkNull(argParam));
			eventDetailMap.put("ACCESS_TIME", getDateTimeString(startTime));
			eventDetailMap.put("COMPL_TIME", getDateTimeString(endTime));
			eventDetailMap.put("TRAN_ID", checkNull(tranId));
			eventDetailMap.put("EXCEPTION_MSG", checkNull(exceptionMsg));
			eventDetailMap.put("EVENT_RESULT", checkNull(eventResult));
			eventDetailMap.put("ACTION_TYPE", checkNull(actionType));
			synchronized (eventList)
			{
				eventList.add(eventDetailMap);
			}
			if (checkNull(action).length() > 0)
			{
				eventActionMap.put(editorKey, action.trim());
			}
			else
			{
				StackTraceElement[] stack = Thread.currentThread().getStackTrace();
				if (stack.length > 2)
				{
					eventActionMap.put(editorKey + "_callerName", stack[2].getClassName() + "." + stack[2].getMethodName());
				}
			}
			BaseLogger.log("3", null, null, "UserEventLogEJB.setEventLog user [" + userCode + "] object [" + objName + "] editor [" + editorKey
					+ "] event [" + event + "] result [" + eventResult + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :UserEventLogEJB :setEventLog :==>" + e.getMessage());
		}
	}

	/**
	 * Completes the event recorded by setEventLog for the same user, session, object, editor,
	 * action, event and start time: its end time, result, transaction id, arguments and exception
	 * message. An event that was never recorded is recorded now.
	 */
	public void updateEventLog(String userCode, String objName, String sessionId, String editorId, String action, String event, Date startTime,
			Date endTime, String argParam, String tranId, String eventResult, String actionType, String exceptionMsg)
	{
		try
		{
			String editorKey = checkNull(editorId) + "_" + checkNull(action);
			LinkedList<LinkedHashMap<String, String>> eventList = getEventList(userCode, objName, sessionId, editorKey);
			String accessTime = getDateTimeString(startTime);
			LinkedHashMap<String, String> eventDetailMap = null;
			synchronized (eventList)
			{
				// The latest matching event is the one being completed
				for (int ctr = eventList.size() - 1; ctr >= 0; ctr--)
				{
					LinkedHashMap<String, String> curMap = eventList.get(ctr);
					if (checkNull(event).equals(curMap.get("EVENT")) && accessTime.equals(curMap.get("ACCESS_TIME")))
					{
						eventDetailMap = curMap;
						break;
					}
				}
				if (eventDetailMap == null)
				{
					eventDetailMap = new LinkedHashMap<String, String>();
					eventDetailMap.put("EVENT", checkNull(event));
					eventDetailMap.put("ARG_PARAM", checkNull(argParam));
					eventDetailMap.put("ACCESS_TIME", accessTime);
					eventList.add(eventDetailMap);
				}
				if (checkNull(argParam).length() > 0)
				{
					eventDetailMap.put("ARG_PARAM", argParam.trim());
				}
				eventDetailMap.put("COMPL_TIME", getDateTimeString(endTime));
				eventDetailMap.put("TRAN_ID", checkNull(tranId));
				eventDetailMap.put("EXCEPTION_MSG", checkNull(exceptionMsg));
				eventDetailMap.put("EVENT_RESULT", checkNull(eventResult));
				eventDetailMap.put("ACTION_TYPE", checkNull(actionType));
			}
			if (checkNull(action).length() > 0)
			{
				eventActionMap.put(editorKey, action.trim());
			}
			BaseLogger.log("3", null, null, "UserEventLogEJB.updateEventLog user [" + userCode + "] object [" + objName + "] editor [" + editorKey
					+ "] event [" + event + "] result [" + eventResult + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :UserEventLogEJB :updateEventLog :==>" + e.getMessage());
		}
	}

	/**
	 * The description of an event code (GENCODES row of FLD_NAME EVENT_CODE) in the given
	 * database; the code itself when none is recorded.
	 */
	public String getEventDescr(String eventCode, String transDB) throws ITMException
	{
		String descr = queryValue(checkNull(transDB), "SELECT DESCR FROM GENCODES WHERE FLD_NAME = 'EVENT_CODE' AND FLD_VALUE = ?", checkNull(eventCode));
		return descr.length() > 0 ? descr : checkNull(eventCode);
	}

	/**
	 * The menu title of an object (ITM2MENU.DESCR of window w_&lt;objName&gt;), read in transDB or,
	 * when that is empty, in the transaction database of userCode; the object name itself when
	 * the object has no menu entry.
	 */
	public String getObjNameDescr(String objName, String transDB, String userCode) throws ITMException
	{
		String descr = queryValue(getTransDB(transDB, userCode), "SELECT DESCR FROM ITM2MENU WHERE WIN_NAME = ?", "w_" + checkNull(objName));
		return descr.length() > 0 ? descr : checkNull(objName);
	}

	/**
	 * The menu icon of an object (ITM2MENU.ICON_PATH of window w_&lt;objName&gt;), read as
	 * getObjNameDescr does; "" when it has none.
	 */
	public String getobjIconPath(String objName, String transDB, String userCode) throws ITMException
	{
		return queryValue(getTransDB(transDB, userCode), "SELECT ICON_PATH FROM ITM2MENU WHERE WIN_NAME = ?", "w_" + checkNull(objName));
	}

	/**
	 * The event list of the editor, created (with its user, session/object and editor entries)
	 * when missing.
	 */
	private LinkedList<LinkedHashMap<String, String>> getEventList(String userCode, String objName, String sessionId, String editorKey)
	{
		LinkedHashMap<String, LinkedHashMap<String, LinkedList<LinkedHashMap<String, String>>>> userMap = null;
		synchronized (eventActivityMap)
		{
			userMap = eventActivityMap.get(checkNull(userCode));
			if (userMap == null)
			{
				userMap = new LinkedHashMap<String, LinkedHashMap<String, LinkedList<LinkedHashMap<String, String>>>>();
				eventActivityMap.put(checkNull(userCode), userMap);
			}
		}
		LinkedHashMap<String, LinkedList<LinkedHashMap<String, String>>> objectMap = null;
		synchronized (userMap)
		{
			String objectKey = checkNull(sessionId) + SEPARATOR + checkNull(objName);
			objectMap = userMap.get(objectKey);
			if (objectMap == null)
			{
				objectMap = new LinkedHashMap<String, LinkedList<LinkedHashMap<String, String>>>();
				userMap.put(objectKey, objectMap);
			}
		}
		LinkedList<LinkedHashMap<String, String>> eventList = null;
		synchronized (objectMap)
		{
			eventList = objectMap.get(editorKey);
			if (eventList == null)
			{
				eventList = new LinkedList<LinkedHashMap<String, String>>();
				objectMap.put(editorKey, eventList);
			}
		}
		return eventList;
	}

	/**
	 * The time in the application date-time format followed by its milliseconds, e.g.
	 * "05/01/2024 10:15:30.123"; "" for no time.
	 */
	private String getDateTimeString(Date dateTime)
	{
		if (dateTime == null)
		{
			return "";
		}
		String millis = "00" + (dateTime.getTime() % 1000);
		return new SimpleDateFormat(CommonConstants.APPL_DATETIME_FORMAT).format(dateTime) + "." + millis.substring(millis.length() - 3);
	}

	/**
	 * transDB when given, else USERS.TRANS_DB of userCode, else the application database (Driver).
	 */
	private String getTransDB(String transDB, String userCode) throws ITMException
	{
		if (checkNull(transDB).length() > 0)
		{
			return transDB.trim();
		}
		String userTransDB = "";
		if (checkNull(userCode).length() > 0)
		{
			userTransDB = queryValue("Driver", "SELECT TRANS_DB FROM USERS WHERE CODE = ?", userCode.trim());
		}
		return userTransDB.length() > 0 ? userTransDB : "Driver";
	}

	/**
	 * First column of the first row of the query in the named database, "" when there is no row.
	 */
	private String queryValue(String dbName, String sql, String value) throws ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String retValue = "";
		try
		{
			conn = new ConnDriver().getConnectDB(dbName.length() > 0 ? dbName : "Driver");
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, value);
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				retValue = checkNull(rs.getString(1));
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :UserEventLogEJB :queryValue :==>" + e.getMessage() + " SQL [" + sql + "]");
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (pstmt != null)
				{
					pstmt.close();
				}
				if (conn != null)
				{
					conn.close();
				}
			}
			catch (Exception e)
			{
				BaseLogger.log("0", null, null, "Exception :UserEventLogEJB :queryValue close :==>" + e.getMessage());
			}
		}
		return retValue;
	}

	private String checkNull(String value)
	{
		return value == null ? "" : value.trim();
	}
}
