/*
 * Runs an item-change request against the transaction model kept in the HTTP session and writes
 * the result back as text. doPost authenticates and looks up the ITMTransactionCoreModel stored
 * under the CORE_MDL_ID parameter. It calls validateAndPerformAction with ITEM_CHANGE only when
 * FOCUSED_COL is among the columns DBAccessEJB lists for the object and context. Around that call
 * a user event log entry is opened as Pending, then updated to Success, or to Exception from the
 * catch blocks. For that reason the log keys are declared before the try, where the handlers can
 * reach them. getObjCtxAndPgCtx pulls pageContext and objContext out of the change XML for the log
 * text.
 */
package ibase.webitm.servlet;

import ibase.webitm.ejb.UserEventLogEJB;
import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.ITMTransactionCoreModel;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Servlet implementation class ITMItemChangeServlet
 */

public class ITMItemChangeServlet extends ITMAuthenticateServlet {
	ServletContext servletContext = null;
	ServletConfig servletConfig = null;
	InitialContext ctx = null;

	/**
	 * Keeps the config and its servlet context in fields for this instance.
	 */
	public void init(ServletConfig servletConfig) throws ServletException {
		this.servletConfig = servletConfig;
		this.servletContext = this.servletConfig.getServletContext();
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		ServletOutputStream outputStream = null;

		String responseStr = "";

		UserEventLogEJB userEventLogEJB = new UserEventLogEJB();

		UserInfoBean userInfo = null;
		String objName = "", tempEditorId = "", actionMode = "", tranId = "";
		HashMap<String, String> pgContexAndObj = null;

		// Taken before any work, so the Pending entry and every later update record the same start
		// time.
		Date startTime = new Date();

		try {
			// A failed authentication falls through, and no body is written.
			if (Boolean.valueOf(authenticate(request))) {
				HttpSession session = request.getSession();
				BaseLogger.log("3", null, null, "sess.getId :[" + session.getId() + "]");

				ITMTransactionCoreModel itmTransCoreMdl = null;

				String coreModelID = request.getParameter("CORE_MDL_ID");
				// The text "null" counts as a missing id. Testing == null last works because the
				// two calls before it accept a null argument without throwing.
				if ("null".equalsIgnoreCase(coreModelID) || "".equals(coreModelID) || coreModelID == null) {
					responseStr = "Invalid Session Context";
				} else {
					itmTransCoreMdl = (ITMTransactionCoreModel) session.getAttribute(coreModelID);
				}
				// Reached both for a missing id and for an id with no model in the session. The
				// request ends here with a plain message and no event log entry.
				if (itmTransCoreMdl == null) {
					responseStr = "Invalid Session Context";
					response.setContentType("text/html;charset=" + CommonConstants.ENCODING);
					OutputStream invalidOutStream = response.getOutputStream();
					invalidOutStream.write(responseStr.getBytes());
					invalidOutStream.flush();
					invalidOutStream.close();
					return;
				}
				objName = request.getParameter("OBJ_NAME");
				if ("null".equalsIgnoreCase(objName) || "".equals(objName) || objName == null) {
					// An absent OBJ_NAME falls back to the object name stored on the model.
					objName = itmTransCoreMdl.getObjName();
				}
				// The model's session key becomes its editor id, so the editorId read a few lines
				// below equals coreModelID.
				itmTransCoreMdl.masterStateful.setEditorId(coreModelID);
				String chgXMLStr = request.getParameter("XML_STR");
				String objContext = E12GenericUtility.checkNull(request.getParameter("OBJ_CONTEXT"));
				String focusedCol = E12GenericUtility.checkNull(request.getParameter("FOCUSED_COL"));
				ArrayList itemChangeList = null;
				// Created once per servlet instance and kept in the field for later requests.
				if (ctx == null) {
					AppConnectParm appConnect = new AppConnectParm();
					ctx = new InitialContext(appConnect.getProperty());
				}

				userInfo = (UserInfoBean) session.getAttribute("USER_INFO");
				DBAccessEJB dbAccess = new DBAccessEJB();

				tranId = itmTransCoreMdl.masterStateful.getTranId();
				String editFlag = itmTransCoreMdl.editFlag;
				String editorId = itmTransCoreMdl.masterStateful.getEditorId();

				if (userEventLogEJB != null && userInfo != null) {
					tempEditorId = editorId;
					// Cuts the editor id just before the first occurrence of the login code. For
					// example, editor id "orderformAB12" with login "AB12" gives "orderform". If
					// the login code does not occur, the full id is kept.
					if (editorId != null && editorId.indexOf(userInfo.getLoginCode()) != -1) {
						tempEditorId = editorId.substring(0, editorId.indexOf(userInfo.getLoginCode()));
					}

					// Parsed only for the log text. If the XML cannot be read, the map comes back
					// empty and the log shows null for both contexts.
					pgContexAndObj = getObjCtxAndPgCtx(chgXMLStr);

					// Edit flag A maps to ADD, E maps to EDIT, and any other value maps to VIEW.
					actionMode = "VIEW";
					if (editFlag.equals("A")) {
						actionMode = "ADD";
					} else if (editFlag.equals("E")) {
						actionMode = "EDIT";
					}
					// Opens the entry with no end time and status Pending. The updateEventLog call
					// after the item change closes it using the same keys.
					userEventLogEJB.setEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), tempEditorId, actionMode, "item change", startTime, null, "pageContext:["
							+ pgContexAndObj.get("pageContext") + "], objContext:[" + pgContexAndObj.get("objContext") + "]", tranId, "Pending", "SA", "");

					pgContexAndObj = null;

				}

				if (dbAccess != null) {
					itemChangeList = dbAccess.getItemChangeElementList(objName, objContext, userInfo);
					if (itemChangeList != null) {
						// Only columns registered for item change trigger the call. For any other
						// column, responseStr stays empty and an empty body is sent.
						if (itemChangeList.contains(focusedCol)) {
							// The model gets the current user before validateAndPerformAction
							// runs.
							itmTransCoreMdl.masterStateful.setUserInfo(userInfo);
							responseStr = getItemChange(objName, chgXMLStr, itmTransCoreMdl);
						}
					}
				}

				// Recomputes the same keys as the opening entry so the update matches it, then
				// records Success with the current time. getItemChange turns its own failures into
				// response text, so an error from the action still ends here as Success.
				if (userEventLogEJB != null && userInfo != null) {
					tempEditorId = editorId;
					if (editorId != null && editorId.indexOf(userInfo.getLoginCode()) != -1) {
						tempEditorId = editorId.substring(0, editorId.indexOf(userInfo.getLoginCode()));
					}

					pgContexAndObj = getObjCtxAndPgCtx(chgXMLStr);

					actionMode = "VIEW";
					if (editFlag.equals("A")) {
						actionMode = "ADD";
					} else if (editFlag.equals("E")) {
						actionMode = "EDIT";
					}
					userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), tempEditorId, actionMode, "item change", startTime, new Date(),
							"pageContext:[" + pgContexAndObj.get("pageContext") + "], objContext:[" + pgContexAndObj.get("objContext") + "]", tranId, "Success", "SA", "");

					pgContexAndObj = null;

				} else {
					BaseLogger
							.log("3",
									userInfo,
									editorId,
									" ============ User info is null then never create event log in doPost() method of RequestHandlerServlet.java file, action is 'XML_DATA_DETAIL' ");
				}

				response.setBufferSize(1024);
				response.setContentType("text/html;charset=" + CommonConstants.ENCODING);
				OutputStream outStream = response.getOutputStream();
				outStream.write(responseStr.getBytes());
				outStream.flush();
				outStream.close();
				dbAccess = null;
			}

		} catch (ITMException itme) {
			// Marks the log entry as Exception with the message and sends the full stack trace as
			// the body. pgContexAndObj is still null if the failure came before parsing, so an
			// empty map is created to let the log text build, showing null for both contexts.
			itme.printStackTrace();
			try {
				if (pgContexAndObj == null) {
					pgContexAndObj = new HashMap<String, String>();
				}
				if (userInfo != null) {
					userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), tempEditorId, actionMode, "item change", startTime, new Date(), "pageContext:["
							+ pgContexAndObj.get("pageContext") + "], objContext:[" + pgContexAndObj.get("objContext") + "]", tranId, "Exception", "SA", itme.getMessage());
				}
				PrintWriter writer = response.getWriter();
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(baos);
				itme.printStackTrace(ps);
				response.setContentLength(baos.toString().length());
				writer.println(baos.toString());
				writer.flush();
				writer.close();
				baos.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			// Same handling for any other failure. The exception is wrapped in ITMException only
			// to get its message for the log. The body is "ERR_MSG :" with an empty message, then
			// the stack trace.
			e.printStackTrace();
			try {
				ITMException ie = new ITMException(e);
				if (pgContexAndObj == null) {
					pgContexAndObj = new HashMap<String, String>();
				}
				if (userInfo != null) {
					userEventLogEJB.updateEventLog(userInfo.getLoginCode(), objName, userInfo.getSesstionId(), tempEditorId, actionMode, "item change", startTime, new Date(), "pageContext:["
							+ pgContexAndObj.get("pageContext") + "], objContext:[" + pgContexAndObj.get("objContext") + "]", tranId, "Exception", "SA", ie.getMessage());
				}
				PrintWriter writer = response.getWriter();
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(baos);
				e.printStackTrace(ps);
				String errMsg = "";

				response.setContentLength(baos.toString().length());
				writer.println("ERR_MSG :" + errMsg + "\n" + baos.toString());
				writer.flush();
				writer.close();
				baos.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Any exception from the model is turned into its message and returned as ordinary response
	 * text, so doPost's exception handlers never see it.
	 */
	private String getItemChange(String objName, String xmlStr, ITMTransactionCoreModel itmTransCoreMdl) throws Exception, ITMException {

		String retVal = "";
		try {
			retVal = itmTransCoreMdl.masterStateful.validateAndPerformAction(xmlStr, "ITEM_CHANGE");
		} catch (ITMException itme) {
			retVal = itme.getMessage();
		} catch (Exception e) {
			retVal = e.getMessage();
		}
		return retVal;
	}

	/**
	 * Reads the text of the first pageContext and objContext elements under each header element;
	 * with several headers, the last one wins. A missing element makes getCharacterDataFromElement
	 * fail on null. That failure is caught here, and the map keeps whatever was put in before it.
	 */
	private HashMap<String, String> getObjCtxAndPgCtx(String chgXMLStr) {
		HashMap<String, String> objPgCtx = new HashMap<String, String>();
		try {
			Document document = new E12GenericUtility().parseString(chgXMLStr);
			NodeList nodes = document.getElementsByTagName("header");

			for (int index = 0; index < nodes.getLength(); index++) {
				Element element = (Element) nodes.item(index);
				NodeList nodeList = element.getElementsByTagName("pageContext");
				Element line = (Element) nodeList.item(0);
				objPgCtx.put("pageContext", getCharacterDataFromElement(line));
				NodeList title = element.getElementsByTagName("objContext");
				line = (Element) title.item(0);
				objPgCtx.put("objContext", getCharacterDataFromElement(line));
			}
			return objPgCtx;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return objPgCtx;

	}

	/**
	 * Returns the text of the element's first child, or "?" when that child is absent or is not
	 * character data. Examples are an empty element or one that starts with a nested tag.
	 */
	private String getCharacterDataFromElement(Element e) {
		Node child = e.getFirstChild();
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			return cd.getData();
		}
		return "?";
	}

}
