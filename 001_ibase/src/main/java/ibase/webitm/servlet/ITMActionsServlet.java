/*
 * Answers with the list of actions available for a form, as text produced by ITMActionsEJB. After
 * the authentication check it picks the transaction model. That is the session header model for
 * form 1 on page 1, the core model named by CORE_MDL_ID otherwise, and none for object type "P".
 * OBJ_NAME and EDIT_FLAG are filled from that model, or for "P" from the session process model,
 * when the request leaves them blank. The static getActions method does the lookup and can be
 * called without a request. Exceptions become a plain-text error message.
 */
package ibase.webitm.servlet;

import ibase.bean.EventLogInfoBean;
import ibase.system.config.AppConnectParm;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.ITMProcessModel;
import ibase.webitm.bean.ITMTransactionCoreModel;
import ibase.webitm.bean.ITMTransactionHeaderModel;
import ibase.webitm.bean.ITMTransactionModel;
import ibase.webitm.ejb.ITMActionsEJB;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Date;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ITMActionsServlet extends ITMAuthenticateServlet {	
	ServletContext servletContext = null;
	ServletConfig servletConfig = null;

	public String objName = "";

	public int noOfForms = -1;
	public UserInfoBean userInfo = null;

	public String pkValues = null;
	public String argFieldValues = null;

	public String chgStr = null;
	public String valXMLStr = null;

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
		String retXml = "";
		ServletOutputStream outputStream = null;
		String responseStr = "";
		try {
			// When authentication does not pass, nothing is written to the response.
			if (Boolean.valueOf(authenticate(request))) {
				Date startTime = new Date();
				HttpSession session = request.getSession();
				ITMTransactionHeaderModel itmTransHdrMdl = (ITMTransactionHeaderModel) session
						.getAttribute("itmTransHdrMdl");
				ITMTransactionCoreModel itmTransCoreMdl = null;
				String objType	= request.getParameter("OBJ_TYPE") != null ?
						request.getParameter("OBJ_TYPE") : ""; 
				ITMProcessModel itmProcessMdl = (ITMProcessModel)session.getAttribute("itmProcessMdl");
				
				String coreModelID = request.getParameter("CORE_MDL_ID");
				// The core model is looked up only for an id that is non-null, not blank and not
				// the literal "null"; otherwise it stays null.
				if ((!("null".equalsIgnoreCase(coreModelID))) && (!("".equals(coreModelID))) && coreModelID != null) {
					itmTransCoreMdl = (ITMTransactionCoreModel) session.getAttribute(coreModelID);
				}
				String objContext = request.getParameter("OBJ_CTXT");
				if (("null".equalsIgnoreCase(objContext)) || ("".equals(objContext)) || objContext == null) {
					responseStr = "Invalid Form No.";
				}
				String pgContext = request.getParameter("PG_CTXT");
				if (("null".equalsIgnoreCase(pgContext)) || ("".equals(pgContext)) || pgContext == null) {
					responseStr = "Invalid Page Context";
				}

				ITMTransactionModel itmTransMdl = null;

				// For example OBJ_CTXT=1 and PG_CTXT=1 selects the header model, while OBJ_CTXT=2
				// selects the core model; type "P" leaves the model null and relies on the process
				// model.
				if (!"P".equalsIgnoreCase(objType)) {
					if ("1".equals(objContext) && "1".equals(pgContext)) {
						itmTransMdl = itmTransHdrMdl;
					} else {
						itmTransMdl = itmTransCoreMdl;
					}
				}
				String objName = request.getParameter("OBJ_NAME");
				// If the model or process model needed here is missing from the session, the call
				// throws and the generic catch sends the error text.
				if (("null".equalsIgnoreCase(objName)) || ("".equals(objName)) || objName == null) {
					// for type "P" the object name comes from the process model
					if (!"P".equalsIgnoreCase(objType)) {
						objName = itmTransMdl.getObjName();
					}else{
						objName = itmProcessMdl.getObjName();
					}
				}
				String editFlag = request.getParameter("EDIT_FLAG");
				if (("null".equalsIgnoreCase(editFlag)) || ("".equals(editFlag)) || editFlag == null) {
					// for type "P" the edit flag comes from the process model
					if (!"P".equalsIgnoreCase(objType)) {
						editFlag = itmTransMdl.getEditFlag();
					}else{
						editFlag = itmProcessMdl.getEditFlag();
					}
				}

				UserInfoBean userInfoBean = (UserInfoBean) session.getAttribute("USER_INFO");				
				String xmlStr = request.getParameter("XML_STR");				
				// The actions text returned here becomes the whole response body.
				responseStr = ITMActionsServlet.getActions(objName, objContext, editFlag, userInfoBean, objType);

				if (userInfoBean != null) {
					String action = "VIEW";
					if (editFlag != null && editFlag.equals("A")) {
						action = "ADD";
					} else if (editFlag != null && editFlag.equals("E")) {
						action = "EDIT";
					}					
					new EventLogInfoBean(userInfoBean.getLoginCode());					
					String tranId = "";
					if (itmTransMdl != null && itmTransMdl.masterStateful != null)
						tranId = itmTransMdl.masterStateful.getTranId();
				}
								
				// The result is sent through the byte stream with a 1024-byte buffer, encoded with
				// the platform default charset.
				response.setBufferSize(1024);
				response.setContentType("text/html; charset=" + CommonConstants.ENCODING);
				OutputStream outStream = response.getOutputStream();
				outStream.write(responseStr.getBytes());				
				outStream.flush();
				outStream.close();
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
		
	/**
	 * Asks ITMActionsEJB for the actions filtered by the user's profile id and user level, and by
	 * the object name, form number, edit flag and object type. It returns "" when there is no user
	 * bean or its transaction database is null, blank or "null".
	 */
	public static String getActions(String objName, String objContext, String editFlag, UserInfoBean userInfoBean, String objType)
			throws ITMException, Exception {
		String retVal = "";
		String titleStr = "";
		String serviceCodeStr = "";
		String profileID = null;
		StringBuffer sb = new StringBuffer();
		StringBuffer unprocessedXml = new StringBuffer();
		String transDB = null;

		try {
			AppConnectParm appConnect = new AppConnectParm();
			InitialContext ctx = new InitialContext(appConnect.getProperty());

			ITMActionsEJB ejbObj = new ITMActionsEJB();
			if (userInfoBean != null) {
				transDB = userInfoBean.getTransDB();
				if (transDB != null && !("null".equalsIgnoreCase(transDB.trim())) && transDB.trim().length() > 0) {
					
					retVal = ejbObj.getFilteredActions(objName, objContext, editFlag, userInfoBean.getProfileId(),
							userInfoBean.getUserLevel(), objType, userInfoBean);
				}
			}
			ejbObj = null;
		} catch (ITMException itme) {
			// An ITMException is not rethrown; its message is returned as the result and becomes
			// the response text, while any other exception is wrapped in an ITMException and
			// thrown.
			retVal = itme.getMessage();
		} catch (Exception e) {
			throw new ITMException(e);
		}
		return retVal;
	}
}
