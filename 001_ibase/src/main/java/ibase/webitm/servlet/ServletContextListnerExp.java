/*
 * Keeps a servlet-context map from object name to lists of unallocated document ids and refreshes
 * it every ten minutes. On startup, contextInitialized sets the application context path and loads
 * the first map from UnAllocatedDocEJB.addDocument. It stores that map as the "unAllocDocMap"
 * attribute, then starts a Timer running MyTimerTask and stores the Timer as the "timer"
 * attribute. Each run fetches new entries with appendDocument and merges them into the stored map,
 * adding only ids not already listed. contextDestroyed reads the "timer" attribute to cancel the
 * task, so both attribute names must stay in step.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.webitm.ejb.UnAllocatedDocEJB;
import ibase.webitm.ejb.UnAllocatedDocEJBRemote;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.InitialContext;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ServletContextListnerExp implements ServletContextListener {

	public void contextDestroyed(ServletContextEvent contextEvent) {
		// The attribute is absent when startup failed before scheduling, so the null check keeps
		// shutdown from throwing.
		Timer timer = (Timer) contextEvent.getServletContext().getAttribute("timer");
		if (timer != null) {
			timer.cancel();
		}
		BaseLogger.log("0", null, null,
				"ServletContextListnerExp is now destroyed");
	}

	public void contextInitialized(ServletContextEvent contextEvent) {
		BaseLogger.log("2", null, null,
				"*** ServletContextListnerExp is initialize ***");
		// Any exception in the try below leaves the attribute unset and no timer started, since
		// the catch only prints the trace.
		Map<String, ArrayList<String>> unAllocDocMap = new HashMap<String, ArrayList<String>>();
		try {
			// the settings folder is read from APPLICATION_CONTEXT, which listeners run before the
			// load-on-startup servlets that set it
			CommonConstants.setAPPLICATION_CONTEXT(contextEvent.getServletContext().getRealPath("/"));
			AppConnectParm parm = new AppConnectParm();
			InitialContext ic = new InitialContext(parm.getProperty());

			UnAllocatedDocEJB unAllocatedDocEJB = new UnAllocatedDocEJB();
			unAllocDocMap = unAllocatedDocEJB.addDocument();
			String maxDocumentTime = unAllocatedDocEJB.getDocumentTime();
			ServletContext servletContext = contextEvent.getServletContext();
			// The attribute must be set before the timer starts, because each run reads it back
			// and merges into it.
			servletContext.setAttribute("unAllocDocMap", unAllocDocMap);
			Iterator<Entry<String, ArrayList<String>>> itMap = unAllocDocMap.entrySet().iterator();
			Map.Entry<String, ArrayList<String>> mpEntry = null;
			while (itMap.hasNext()) {
				mpEntry = itMap.next();
				BaseLogger.info("--------------- In addDocument ---------------");
				BaseLogger.info((mpEntry.getValue().toString()) +" : " + "Document added");
			}
			MyTimerTask myTimerTask = new MyTimerTask(unAllocDocMap,
					unAllocatedDocEJB, servletContext, maxDocumentTime);
			Calendar cal = Calendar.getInstance();
			java.util.Date startTime = cal.getTime();
			Timer timer = new Timer();
			// The first run is immediate and the period is 10 * 60 * 1000 = 600000 ms. With
			// fixed-rate scheduling, runs delayed by a slow run are executed back to back to catch
			// up.
			timer.scheduleAtFixedRate(myTimerTask, startTime, (10 * 60 * 1000L));
			servletContext.setAttribute("timer", timer);
			// The task holds its own reference to the EJB, so clearing this local variable does
			// not affect later runs.
			unAllocatedDocEJB = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the Timer's single background thread. Each run replaces its unAllocDocMap field with
	 * the latest appendDocument result and merges it into the context map.
	 */
	class MyTimerTask extends TimerTask {

		HashMap<String, ArrayList<String>> unAllocDocMap;
		UnAllocatedDocEJBRemote allocatedDocEJBRemote;
		ServletContext ctx;
		String maxDocumentTime;
		String inProcessDocids;

		public MyTimerTask(Map<String, ArrayList<String>> unAllocDocMap,
				UnAllocatedDocEJBRemote allocatedDocEJBRemote,
				ServletContext ctx, String maxDocumentTime) {
			// The cast requires a HashMap; any other Map type passed in throws ClassCastException
			// here.
			this.unAllocDocMap = (HashMap<String, ArrayList<String>>) unAllocDocMap;
			this.allocatedDocEJBRemote = allocatedDocEJBRemote;
			this.ctx = ctx;
			this.maxDocumentTime = maxDocumentTime;
		}

		public void run() {
			// The id text is read only when the attribute is set; otherwise the field keeps what
			// the previous run left in it.
			if (ctx.getAttribute("inProcessDocIds") != null) {
				inProcessDocids = (String) ctx.getAttribute("inProcessDocIds");
			}
			BaseLogger.log("3", null, null, "inProcessDocids = [" + inProcessDocids + "]");
			if (inProcessDocids != null && inProcessDocids.trim().length() > 2) {
				// Drops the first character and the last two, then trims. For example, "[a, b] "
				// (length 7) keeps indexes 1 to 4, giving "a, b".
				inProcessDocids = inProcessDocids.substring(1, inProcessDocids.length() - 2);
				inProcessDocids = inProcessDocids.trim();
			}
			BaseLogger.log("3", null, null, "inProcessDocids = [" + inProcessDocids + "]");
			try {
				// A RuntimeException skips this run, but because it is caught, the Timer stays
				// scheduled for the next one.
				unAllocDocMap = (HashMap<String, ArrayList<String>>) allocatedDocEJBRemote.appendDocument();
			} catch (RuntimeException e) {
				e.printStackTrace();
				return;
			}
			// Reads back the map stored at startup. Its lists are modified in place below, so
			// anyone holding the same map sees new ids at once.
			Map<String, ArrayList<String>> newUnAllocDocMap = (Map<String, ArrayList<String>>) ctx.getAttribute("unAllocDocMap");
			Iterator<Entry<String, ArrayList<String>>> itMap = unAllocDocMap.entrySet().iterator();
			Map.Entry<String, ArrayList<String>> mpEntry = null;
			ArrayList<String> newArrayList = new ArrayList<String>();
			String objName = "";
			while (itMap.hasNext()) {
				mpEntry = itMap.next();
				BaseLogger.log("3", null, null, mpEntry.getKey() + " : "
						+ mpEntry.getValue());
				objName = mpEntry.getKey();
				newArrayList = mpEntry.getValue();
				if (newUnAllocDocMap.containsKey(objName)) {
					BaseLogger.info("--------------- In appendDocument ---------------");
					ArrayList<String> oldArrayList = newUnAllocDocMap.get(objName);
					for (int i = 0; i < newArrayList.size(); i++) {
						// The contains check keeps each id once per object name; for example, old
						// [A, B] merged with new [B, C] becomes [A, B, C].
						if (!oldArrayList.contains(newArrayList.get(i))){
							oldArrayList.add(newArrayList.get(i));
							BaseLogger.log("3", null, null, "New element add in list = " + newArrayList.get(i));
							BaseLogger.info("[" + newArrayList.get(i) + "]" +" : " + "Document added");
						}							
					}
					newUnAllocDocMap.put(objName, oldArrayList);
				} else {
					// An object name seen for the first time takes the new list itself.
					newUnAllocDocMap.put(objName, newArrayList);
				}
			}
			itMap = newUnAllocDocMap.entrySet().iterator();
			while (itMap.hasNext()) {
				mpEntry = itMap.next();
				BaseLogger.log("3", null, null, mpEntry.getKey() + " : "
						+ mpEntry.getValue() + " "
						+ (new java.util.Date()).toString());
			}
			// Setting the attribute again with the same map object still notifies any context
			// attribute listeners of a replacement.
			ctx.setAttribute("unAllocDocMap", newUnAllocDocMap);
			maxDocumentTime = allocatedDocEJBRemote.getDocumentTime();
		}
	}
}
