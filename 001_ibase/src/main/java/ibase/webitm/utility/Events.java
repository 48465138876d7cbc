package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A system event of an object, as defined by a row of SYSTEM_EVENTS, with its pre-service (the
 * SYSTEM_EVENT_SERVICES row named by SERVICE_CODE and its SYSTEM_SERVICE_ARGS).
 * execute and executeByServiceCode read the events of an object from the user's transaction database
 * into a table the event managers cache.
 */
public class Events
{
	private String objName = "";
	private String eventCode = "";
	private String eventContext = "";
	private String serviceCode = "";
	private String methodRule = "";
	private String overwriteCore = "";
	private String resultHandle = "";
	private Services pre = null;

	/**
	 * Returns the events of the object keyed by event code. Where one event code has several rows
	 * (several contexts), the first in event context order is kept.
	 */
	public Hashtable<String, Events> execute(String objName, UserInfoBean userInfo) throws ITMException
	{
		String sql = "SELECT OBJ_NAME, EVENT_CODE, EVENT_CONTEXT, SERVICE_CODE, METHOD_RULE, OVERWRITE_CORE, RESULT_HANDLE"
				+ " FROM SYSTEM_EVENTS WHERE OBJ_NAME = ? ORDER BY EVENT_CODE, EVENT_CONTEXT";
		// Keyed by event code alone, so several contexts of one code leave only the row with the
		// lowest context.
		return readEvents(sql, new String[] { objName }, false, userInfo);
	}

	/**
	 * Returns the events of the object that use the given service, keyed by "eventCode~eventContext".
	 */
	public Hashtable<String, Events> executeByServiceCode(String objName, String serviceCode, UserInfoBean userInfo) throws ITMException
	{
		String sql = "SELECT OBJ_NAME, EVENT_CODE, EVENT_CONTEXT, SERVICE_CODE, METHOD_RULE, OVERWRITE_CORE, RESULT_HANDLE"
				+ " FROM SYSTEM_EVENTS WHERE OBJ_NAME = ? AND SERVICE_CODE = ? ORDER BY EVENT_CODE, EVENT_CONTEXT";
		return readEvents(sql, new String[] { objName, serviceCode }, true, userInfo);
	}

	/**
	 * params are bound in order as strings; params[0] is the object name shown in the log.
	 */
	private Hashtable<String, Events> readEvents(String sql, String[] params, boolean isContextKey, UserInfoBean userInfo) throws ITMException
	{
		Hashtable<String, Events> eventTable = new Hashtable<String, Events>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			String transDB = userInfo != null ? userInfo.getTransDB() : null;
			// With no user, or a blank transaction database, the events are read from "Driver".
			conn = new ConnDriver().getConnectDB(transDB == null || transDB.trim().length() == 0 ? "Driver" : transDB);
			ArrayList<Events> eventList = new ArrayList<Events>();
			pstmt = conn.prepareStatement(sql);
			for (int ctr = 0; ctr < params.length; ctr++)
			{
				pstmt.setString(ctr + 1, params[ctr]);
			}
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				Events event = new Events();
				event.setObjName(rs.getString("OBJ_NAME"));
				event.setEventCode(rs.getString("EVENT_CODE"));
				event.setEventContext(rs.getString("EVENT_CONTEXT"));
				event.setServiceCode(rs.getString("SERVICE_CODE"));
				event.setMethodRule(rs.getString("METHOD_RULE"));
				event.setOverwriteCore(rs.getString("OVERWRITE_CORE"));
				event.setResultHandle(rs.getString("RESULT_HANDLE"));
				eventList.add(event);
			}
			// The rows are collected and this statement closed before readService runs its own
			// queries on the same connection.
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;

			for (Events event : eventList)
			{
				// each event gets its own service object, because the event managers fill the argument values in it
				event.setPre(readService(event.getServiceCode(), conn, userInfo));
				// Event code "E" with context "2" gives "E~2".
				String key = isContextKey ? event.getEventCode() + "~" + event.getEventContext() : event.getEventCode();
				// Rows arrive ordered by event code and context, so the first kept is the lowest
				// context; later rows with the same key are dropped.
				if (!eventTable.containsKey(key))
				{
					eventTable.put(key, event);
				}
			}
			BaseLogger.log("3", userInfo, null, "[Events] events read for [" + params[0] + "] :[" + eventTable.keySet() + "]");
		}
		catch (ITMException itme)
		{
			// An ITMException is rethrown as it is; any other exception is wrapped, and the
			// finally block closes everything in both cases.
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :Events :readEvents :==>" + e.getMessage());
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
				// A failure to close is only logged, so it neither hides the result nor replaces
				// the first exception.
				BaseLogger.log("0", userInfo, null, "Exception :Events :readEvents :closing :==>" + e.getMessage());
			}
		}
		return eventTable;
	}

	/**
	 * Reads the service and its arguments in line order. Output arguments (ARG_MODE 'O') are not passed
	 * to the service method and are left out.
	 */
	private Services readService(String serviceCode, Connection conn, UserInfoBean userInfo) throws Exception
	{
		Services services = new Services();
		// The service code is set even when SYSTEM_EVENT_SERVICES has no row; the URI and method
		// name then stay unset.
		services.setServiceCode(serviceCode);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = conn.prepareStatement("SELECT SERVICE_URI, METHOD_NAME FROM SYSTEM_EVENT_SERVICES WHERE SERVICE_CODE = ?");
			pstmt.setString(1, serviceCode);
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				services.setServiceURI(rs.getString("SERVICE_URI"));
				services.setMethodName(rs.getString("METHOD_NAME"));
			}
			else
			{
				BaseLogger.log("3", userInfo, null, "[Events] No SYSTEM_EVENT_SERVICES row for service code [" + serviceCode + "]");
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;

			ArrayList<ServiceArg> serviceArgs = new ArrayList<ServiceArg>();
			// ARG_MODE IS NULL is needed because NULL <> 'O' is not true in SQL, so rows without a
			// mode would otherwise be dropped.
			pstmt = conn.prepareStatement("SELECT ARG_NAME, ARG_TYPE, ARG_DATA_TYPE, ARG_VALUE FROM SYSTEM_SERVICE_ARGS"
					+ " WHERE SERVICE_CODE = ? AND (ARG_MODE IS NULL OR ARG_MODE <> ?) ORDER BY LINE_NO");
			pstmt.setString(1, serviceCode);
			pstmt.setString(2, "O");
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				ServiceArg serviceArg = new ServiceArg();
				serviceArg.setArgName(rs.getString("ARG_NAME"));
				serviceArg.setArgType(rs.getString("ARG_TYPE"));
				serviceArg.setArgDataType(rs.getString("ARG_DATA_TYPE"));
				serviceArg.setArgValue(rs.getString("ARG_VALUE"));
				serviceArgs.add(serviceArg);
			}
			services.setServiceArgs(serviceArgs);
		}
		finally
		{
			// There is no catch here; exceptions go on to readEvents, which wraps them in an
			// ITMException.
			if (rs != null)
			{
				rs.close();
			}
			if (pstmt != null)
			{
				pstmt.close();
			}
		}
		return services;
	}

	public String getObjName()
	{
		return objName;
	}

	/**
	 * Null column values are stored as "", so the getters never return null; the other setters do
	 * the same.
	 */
	public void setObjName(String objName)
	{
		this.objName = objName == null ? "" : objName;
	}

	public String getEventCode()
	{
		return eventCode;
	}

	public void setEventCode(String eventCode)
	{
		this.eventCode = eventCode == null ? "" : eventCode;
	}

	public String getEventContext()
	{
		return eventContext;
	}

	public void setEventContext(String eventContext)
	{
		this.eventContext = eventContext == null ? "" : eventContext;
	}

	public String getServiceCode()
	{
		return serviceCode;
	}

	public void setServiceCode(String serviceCode)
	{
		this.serviceCode = serviceCode == null ? "" : serviceCode;
	}

	public String getMethodRule()
	{
		return methodRule;
	}

	public void setMethodRule(String methodRule)
	{
		this.methodRule = methodRule == null ? "" : methodRule;
	}

	public String getOverwriteCore()
	{
		return overwriteCore;
	}

	public void setOverwriteCore(String overwriteCore)
	{
		this.overwriteCore = overwriteCore == null ? "" : overwriteCore;
	}

	public String getResultHandle()
	{
		return resultHandle;
	}

	public void setResultHandle(String resultHandle)
	{
		this.resultHandle = resultHandle == null ? "" : resultHandle;
	}

	/**
	 * The service run before (in place of) the core handling of the event.
	 */
	public Services getPre()
	{
		return pre;
	}

	public void setPre(Services pre)
	{
		this.pre = pre;
	}
}
