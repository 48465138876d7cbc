/*
 * Dispatches a schedule request to ScheduleInfoEJB or SchedulerEJB by ACTION, for the user held in
 * the session, and writes their answer as the response body. A missing user or an unknown ACTION
 * leaves the body empty. Any exception becomes an ERROR element that carries its message.
 */
package ibase.scheduler.servlet;

import ibase.scheduler.ejb.ScheduleInfoEJB;
import ibase.scheduler.ejb.SchedulerEJB;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Registers, starts, stops, modifies and deletes the signed-in user's schedules (the target the
 * schedule screens forward to): ACTION=REGISTER (SCHXMLSTRING, OWNER), REGISTERANDSART (the same,
 * then starts the registered schedule), START, STOP (SCHEDULE_ID), MODIFY (SCHEDULE_ID,
 * SCHXMLSTRING), DELETE (SCHEDULE_ID, OWNER). Answers what ScheduleInfoEJB / SchedulerEJB
 * answer; nothing without a signed-in user.
 */
public class ScheduleInfoServlet extends HttpServlet
{
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		// GET requests run the same code as POST.
		doPost(req, resp);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		UserInfoBean userInfo = (UserInfoBean) req.getSession().getAttribute("USER_INFO");
		String action = req.getParameter("ACTION");
		String scheduleXML = req.getParameter("SCHXMLSTRING");
		String scheduleId = req.getParameter("SCHEDULE_ID");
		String owner = req.getParameter("OWNER");
		String result = "";
		try
		{
			// Without a session user nothing runs, and result stays empty.
			if (userInfo == null)
			{
				BaseLogger.log("0", null, null, "ScheduleInfoServlet: no signed-in user");
			}
			else if ("REGISTER".equals(action))
			{
				result = new ScheduleInfoEJB().registerSchedule(scheduleXML, owner, userInfo);
			}
			else if ("REGISTERANDSART".equals(action))
			{
				ScheduleInfoEJB scheduleInfo = new ScheduleInfoEJB();
				// The same ScheduleInfoEJB instance is kept so that getRegSchId gives the id just
				// registered; the register answer is dropped and the start answer is returned.
				scheduleInfo.registerSchedule(scheduleXML, owner, userInfo);
				result = new SchedulerEJB().startSchedule(scheduleInfo.getRegSchId(), userInfo);
			}
			else if ("START".equals(action))
			{
				result = new SchedulerEJB().startSchedule(scheduleId, userInfo);
			}
			else if ("STOP".equals(action))
			{
				result = new SchedulerEJB().stopSchedule(scheduleId, userInfo);
			}
			else if ("MODIFY".equals(action))
			{
				ScheduleInfoEJB scheduleInfo = new ScheduleInfoEJB();
				// The stored status is read before updateSchedule runs, so it can be set on the
				// model afterwards.
				String status = scheduleInfo.parseSelecedSchedule(scheduleId, userInfo).getStatus();
				result = scheduleInfo.updateSchedule(scheduleId, scheduleXML, userInfo);
				// SCHEDULES takes the new start and interval too (START reads them), with the schedule's stored status
				scheduleInfo.getScheduleModel(scheduleId).setStatus(status);
				scheduleInfo.updateScheduleToDB(scheduleId, scheduleInfo.getScheduleModelStr(scheduleId), userInfo);
			}
			else if ("DELETE".equals(action))
			{
				result = new ScheduleInfoEJB().deleteSchedule(scheduleId, owner, userInfo);
			}
			BaseLogger.log("3", userInfo, null, "ScheduleInfoServlet ACTION [" + action + "] result [" + result + "]");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :ScheduleInfoServlet :doPost ACTION [" + action + "] :==>\n" + e.getMessage());
			e.printStackTrace();
			// The response below still goes out, with the error in place of a result.
			result = "<ERROR><![CDATA[" + e.getMessage() + "]]></ERROR>";
		}
		resp.setContentType("text/html; charset=" + CommonConstants.ENCODING);
		OutputStream outStream = resp.getOutputStream();
		// The bytes are encoded in the same charset the content type announces.
		outStream.write((result == null ? "" : result).getBytes(CommonConstants.ENCODING));
		outStream.flush();
		outStream.close();
	}
}
