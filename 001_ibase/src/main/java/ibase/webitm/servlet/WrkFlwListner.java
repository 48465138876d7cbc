/*
 * Registers an empty String-to-String map under the servlet context attribute "pendingWrkflwMap"
 * when the web application starts, so any code with that context can fetch it; shutdown only logs
 * a message.
 */
package ibase.webitm.servlet;

import ibase.utility.BaseLogger;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class WrkFlwListner implements ServletContextListener {

	public void contextDestroyed(ServletContextEvent contextEvent) {
		BaseLogger.log("2", null, null,"WrkFlwListner is now destroyed.");
	}

	public void contextInitialized(ServletContextEvent contextEvent) {

		ServletContext ctx = null;
		try {

			ctx = contextEvent.getServletContext();
			Map<String, String> pendingWrkflwMap = new HashMap<String, String>();

			ctx.setAttribute("pendingWrkflwMap", pendingWrkflwMap);

		} catch (Exception e) {
			// The failure is only printed, so startup goes on without the attribute being set.
			e.printStackTrace();
		}
	}
}
