/*
 * Handles an administrative HTTP request that stops every schedule when the ACTION parameter
 * equals STOPALL in any letter case; any other action is only logged. GET is routed to POST, which
 * obtains an AdminScheduleEJB object, has it report its timers, stops all schedules, and has it
 * report the timers again. Any failure is logged and printed, and is not rethrown to the
 * container.
 */
package ibase.scheduler.servlet;

import ibase.scheduler.ejb.AdminScheduleEJB;
import ibase.scheduler.ejb.AdminScheduleEJBRemote;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminScheduleServlet extends HttpServlet
{
	protected Context ctx = null;
	/**
	 * This field lives on the servlet instance, which the container shares across requests, and it
	 * is reassigned on every STOPALL request.
	 */
	AdminScheduleEJBRemote adminScheduleEJB = null;

	protected void doGet(HttpServletRequest request,HttpServletResponse response) throws IOException
	{
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request,HttpServletResponse response)
	{
		String action = "";
		try
		{
			// A missing parameter yields null, and the literal-first equalsIgnoreCase then returns
			// false instead of throwing.
			action = request.getParameter("ACTION");
			BaseLogger.log("3", null, null, "AdminScheduleServlet called with Action [" + action + "]");
			if("STOPALL".equalsIgnoreCase(action))
			{
				adminScheduleEJB = getAdminSchRemoteObj();
				BaseLogger.log("3", null, null, "All Available Timers");
				adminScheduleEJB.checkTimers();
				adminScheduleEJB.stopAllSchedules();
				BaseLogger.log("3", null, null, "Available Timers After Stop All");
				adminScheduleEJB.checkTimers();
				BaseLogger.log("3", null, null, "Stop All schedule Action Completed");
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null, "e.getMessage() [" + e.getMessage() + "]");
			e.printStackTrace();
		}

	}

	/**
	 * Returns null if creating the InitialContext or constructing the bean throws, because both
	 * Exception and Error are caught here and only logged.
	 */
	private AdminScheduleEJBRemote getAdminSchRemoteObj() throws BaseException,
			RemoteException
	{
		AdminScheduleEJB adminSchRemote = null;
		try
		{
			AppConnectParm appConnect = new AppConnectParm();
			Properties props = appConnect.getProperty();
			new InitialContext( props);
			BaseLogger.log("3", null, null,	"Looking Up for AdminScheduleEJBRemote ......");
			adminSchRemote = new AdminScheduleEJB();			
			
		}
		catch (Exception ex)
		{
			BaseLogger.log("0",null,null,"message ["	+ ex.getMessage() + "]");
			ex.printStackTrace();
		}
		catch(Error e)
		{
			BaseLogger.log("0",null, null, "message [" + e.getMessage() + "]");
			e.printStackTrace();
		}
		
		return adminSchRemote;
	}

}
