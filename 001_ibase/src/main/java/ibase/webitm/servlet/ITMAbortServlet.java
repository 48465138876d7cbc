/*
 * Releases transaction editing state kept in the HTTP session when a client aborts or leaves a
 * form; GET is handled exactly like POST. With a usable CORE_MDL_ID it finds that
 * ITMTransactionCoreModel and, when IS_ABORT is sent, writes an "Abort" user event log. It then
 * clears the editor activity record, calls remove() on the model and drops the session attribute.
 * With a blank or "null" id and a passing authentication check, it calls remove() on every core
 * model found in the session instead. Failures outside the inner try are answered with a
 * plain-text error message.
 */
package ibase.webitm.servlet;

import ibase.bean.EventLogInfoBean;
import ibase.webitm.ejb.UserEventLogEJB;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.ITMTransactionCoreModel;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ITMAbortServlet extends ITMAuthenticateServlet {
	ServletContext servletContext = null;
	ServletConfig servletConfig = null;
	/**
	 * Created lazily on the first request and kept on the servlet instance, so later requests
	 * reuse the same context.
	 */
	InitialContext ctx = null;

	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		this.servletConfig = servletConfig;
		servletContext = servletConfig.getServletContext();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		doPost(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {
			HttpSession session = request.getSession();
			ITMTransactionCoreModel itmTransCoreMdl = null;
			String coreModelID = request.getParameter("CORE_MDL_ID");
			BaseLogger.log("3", null, null, "start ITMAbortServlet calling...........");
			String isAbort = request.getParameter("IS_ABORT");
			Date startTime = new Date();
			// These default to empty strings so the edit-flag comparisons and the log call below
			// work when no model or master stateful bean is found.
			String tranIDVal = "", editorId = "", editFlag = "";
			String objName = request.getParameter("OBJ_NAME");
			if (!"null".equalsIgnoreCase(coreModelID) || !"".equals(coreModelID)) {
				itmTransCoreMdl = (ITMTransactionCoreModel) session.getAttribute(coreModelID);
				if (itmTransCoreMdl != null) {
					if (itmTransCoreMdl.masterStateful != null) {
						tranIDVal = itmTransCoreMdl.masterStateful.getTranId() == null ? ""
								: itmTransCoreMdl.masterStateful.getTranId();
						editorId = itmTransCoreMdl.masterStateful.getEditorId() == null ? ""
								: itmTransCoreMdl.masterStateful.getEditorId();
						editFlag = itmTransCoreMdl.editFlag == null ? "" : itmTransCoreMdl.editFlag;
					}
				}
			}

			UserInfoBean userInfo = (UserInfoBean) session.getAttribute("USER_INFO");

			if (ctx == null) {
				AppConnectParm appConnect = new AppConnectParm();
				ctx = new InitialContext(appConnect.getProperty());
			}
			// A real model id is non-null, not blank and not the literal "null"; everything else
			// takes the else branch.
			if (coreModelID != null && coreModelID.trim().length() > 0 && !("null".equals(coreModelID))) {
				try {
					EventLogInfoBean eventInfoBean = null;
					if (userInfo != null) {
						// eventInfoBean is built only when the user bean exists, so every later
						// use guarded by eventInfoBean can also call methods on userInfo.
						eventInfoBean = new EventLogInfoBean(userInfo.getLoginCode());
					}
					itmTransCoreMdl = (ITMTransactionCoreModel) session.getAttribute(coreModelID);
					if (itmTransCoreMdl != null) {
						if (eventInfoBean != null) {
							// The event log is written whenever IS_ABORT is present, whatever its
							// value.
							if (isAbort != null) {
								UserEventLogEJB userEventLogEJB = new UserEventLogEJB();
								if (userEventLogEJB != null && userInfo != null) {
									// The edit flag maps to the logged mode: "A" gives ADD, "E"
									// gives EDIT, and anything else, such as "", gives VIEW.
									String actionMode = "VIEW";
									if (editFlag.equals("A")) {
										actionMode = "ADD";
									} else if (editFlag.equals("E")) {
										actionMode = "EDIT";
									}
									if (userInfo != null) {
										userEventLogEJB.setEventLog(userInfo.getLoginCode(), objName,
												userInfo.getSesstionId(), editorId, actionMode, "Abort", startTime,
												new Date(), "", tranIDVal, "Success", "SA",
												"");
									}
								} else {
									BaseLogger.log("3", userInfo, editorId,
											" ============ User info is null then never create event log in doPost() method of RequestHandlerServlet.java file, action is 'XML_DATA_DETAIL' ");
								}
							}
							// The activity record is keyed by the model's own object name, the
							// session id, the core model id and the user's transaction database.
							String objName1 = itmTransCoreMdl.getObjName();
							eventInfoBean.removeEditorActivity(objName1, session.getId(), coreModelID,
									userInfo.getTransDB());
							BaseLogger.log("3", userInfo, editorId,
									"Removed Activity log for coreModelID[" + coreModelID + "]");
						}
						// remove() runs whether or not an event bean exists, so a model found
						// under the id is always released in this branch.
						itmTransCoreMdl.remove();
					} else if (eventInfoBean != null) {
						BaseLogger.log("3", userInfo, editorId, "OBJNAME[" + objName + "]");
						if (objName != null) {
							eventInfoBean.removeEditorActivity(objName, session.getId(), coreModelID,
									userInfo.getTransDB());
							BaseLogger.log("3", userInfo, editorId,
									"Removed Activity log for coreModelID1[" + coreModelID + "]");
						}
					}
					BaseLogger.log("3", userInfo, editorId,
							"Remove coreModelID Attribute from session[" + coreModelID + "]");
					// The attribute is dropped even when no model was found; an exception here is
					// only printed, so the response body stays empty.
					session.removeAttribute(coreModelID);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (("null".equalsIgnoreCase(coreModelID) || "".equals(coreModelID) || coreModelID == null)
						&& Boolean.valueOf(authenticate(request))) {
					// Every attribute holding a core model has remove() called on it, but the
					// attributes themselves stay in the session.
					Enumeration e = session.getAttributeNames();
					while (e.hasMoreElements()) {
						String name = (String) e.nextElement();
						Object value = session.getAttribute(name);
						if (value instanceof ITMTransactionCoreModel) {
							System.out.print("value instanceof ITMTransactionCoreModel");
							itmTransCoreMdl = (ITMTransactionCoreModel) value;
							if (itmTransCoreMdl != null) {
								itmTransCoreMdl.remove();
							}
						}
					}
					BaseLogger.log("3", userInfo, editorId, "end ITMAbortServlet calling...........");
					return;
				}
				// Reached when the id is blank or "null" but authentication does not pass;
				// releases the model stored under that id, if any.
				itmTransCoreMdl = (ITMTransactionCoreModel) session.getAttribute(coreModelID);
				if (itmTransCoreMdl != null) {
					itmTransCoreMdl.remove();
				}
				BaseLogger.log("3", userInfo, editorId,
						"Remove coreModelID Attribute from session[" + coreModelID + "]");
				session.removeAttribute(coreModelID);
			}

		} catch (ITMException itme) {
			itme.printStackTrace();
			try {
				PrintWriter writer = response.getWriter();
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				writer.println("Error while processing request");
				writer.flush();
				writer.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				PrintWriter writer = response.getWriter();
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				String errMsg = "Error while processing request";
				writer.println("ERR_MSG :" + errMsg);
				writer.flush();
				writer.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
