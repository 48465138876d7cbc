/*
 * Runs an item-change system event for an authenticated user and returns the event's XML result.
 * doPost checks authenticate from ITMAuthenticateServlet and builds "~~"-separated extra
 * parameters from the session's USER_INFO bean. It URL-decodes the TRANS_DOM and DETAIL_DOM
 * parameters and reads objContext from the transaction XML. One of two executeSystemEvent
 * overloads then calls EventManagerEJB, chosen by whether the user has a transaction database. The
 * result's Detail tags are renamed for objContext, the first such tag gets DOM_ID as its domID
 * attribute, and the text is written plain or gzip-compressed.
 */
package ibase.webitm.servlet;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.EventManagerEJB;
import ibase.webitm.utility.ITMException;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.zip.GZIPOutputStream;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StatelessItemChangeServlet extends ITMAuthenticateServlet {

	ServletContext servletContext = null;
	ServletConfig servletConfig = null;

	/**
	 * Stores the config and its context in fields for later use by this servlet.
	 */
	public void init(ServletConfig servletConfig) throws ServletException {
		this.servletConfig = servletConfig;
		servletContext = servletConfig.getServletContext();
	}

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException {

		BaseLogger.log("2", null, null, "******StatelessItemChangeServlet doGet calling ******");
		this.doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {

		BaseLogger.log("2", null, null, "****** StatelessItemChangeServlet calling ******");
		HttpSession sess = null;
		sess = request.getSession();
		ServletOutputStream outputStream = null;
		String responseStr = "";
		String objName = null, eventCode = null, domId = null;
		String xtraParams = null;
		String transDB = null;
		// This is read before authentication, but the body below uses it only after authenticate
		// returns true.
		UserInfoBean userInfo = (UserInfoBean) sess.getAttribute("USER_INFO");		

		try {
			Boolean isAuthenticatedBool = Boolean.valueOf(authenticate(request));
			// When authentication fails, this method itself writes nothing to the response.
			if (isAuthenticatedBool) {
				xtraParams = getXtraParams(userInfo);
				transDB = userInfo.getTransDB();
				objName = request.getParameter("OBJ_NAME") != null ? request.getParameter("OBJ_NAME") : "";
				domId = request.getParameter("DOM_ID") != null ? request.getParameter("DOM_ID") : "";
				eventCode = request.getParameter("ACTION") != null ? request.getParameter("ACTION") : "";
				
				String transDomString;
				// A decoding failure gives "" rather than an error, because getDecodedStr swallows
				// it.
				transDomString = request.getParameter("TRANS_DOM") != null ? getDecodedStr(request.getParameter("TRANS_DOM")) : "";
				
				String detailDomString;
				detailDomString = request.getParameter("DETAIL_DOM") != null ? getDecodedStr(request.getParameter("DETAIL_DOM")) : "";
				
				// When the decoded detail is blank, the raw parameter is used instead; TRANS_DOM
				// has no such fallback.
				if (detailDomString == null || (detailDomString != null && detailDomString.trim().length() == 0)) {
					detailDomString = request.getParameter("DETAIL_DOM");
				}

				BaseLogger.log("3", null, null, "ACTION\t\t\t:[" + eventCode + "]");
				BaseLogger.log("3", null, null, "transDomString  :[" + transDomString + "]");
				BaseLogger.log("3", null, null, "detailDomString :[" + detailDomString + "]");
				BaseLogger.log("3", null, null, "OBJNAME         :[" + objName + "]");

				E12GenericUtility genericUtility = new E12GenericUtility();

				Document transDom = genericUtility.parseString(transDomString);

				// When no objContext is found this is null, and the string concatenations below
				// then produce the text "Detailnull".
				String objContext = getValueOfField(transDom, "objContext");

				StringBuffer strBuff = new StringBuffer("<?xml version=\"1.0\"?>");

				BaseLogger.log("3", null, null, "objContext =[" + objContext + "]"
						+ ", domId =[" + domId + "]");
				// A transaction database that is non-blank and not the literal text "null" selects
				// the overload that also passes userInfo to the EJB call.
				if (transDB != null && !"null".equalsIgnoreCase(transDB.trim())
						&& transDB.trim().length() > 0) {

					responseStr = executeSystemEvent(objName, eventCode,
							transDomString, detailDomString, domId, xtraParams,
							userInfo);
				} else {
					responseStr = executeSystemEvent(userInfo, objName, eventCode,
							transDomString, detailDomString, domId, xtraParams);
				}
				BaseLogger.log("3", null, null, "responseStr ::" + responseStr);
				// Only non-empty responses without "Errors" are rewritten. If objContext is "2", every
				// "Detail" (closing tags too) becomes "Detail2". This is skipped when "Detail2" is
				// already present.
				if (responseStr != null && responseStr.trim().length() > 0 && responseStr.indexOf("Errors") == -1) {
					if ((responseStr != null && responseStr.indexOf("Detail" + objContext) == -1)) {
						responseStr = responseStr.replaceAll("Detail", "Detail" + objContext);
					}

					BaseLogger.log("3", null, null, "responseStr[After updating the objContext] ::" + responseStr);
					Document responseDom = genericUtility.parseString(responseStr);
					// Only the first matching element gets domID; for example, with objContext "2"
					// and DOM_ID "5", the first <Detail2> gets domID="5".
					Element element = (Element) responseDom.getElementsByTagName("Detail" + objContext).item(0);
					if (element != null) {
						element.setAttribute("domID", domId);
					}
					// The text sent is the serializer's output of the parsed DOM, not the event's
					// original string.
					responseStr = genericUtility.serializeDom(responseDom);
					BaseLogger.log("3", null, null,"responseStr[After updating the domID] ::" + responseStr);
				}
				response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
				// Only the value "gzip", in any letter case, enables compression. Closing the
				// GZIPOutputStream writes the gzip trailer, so it has to be closed before the
				// response ends.
				if (CommonConstants.CONTENT_ENCODING != null && 
						CommonConstants.CONTENT_ENCODING.equalsIgnoreCase("gzip")) {
					response.setHeader("Content-Encoding", "gzip");
					OutputStream gzOutStream = new GZIPOutputStream(response.getOutputStream());
					gzOutStream.write(responseStr.getBytes());
					gzOutStream.flush();
					gzOutStream.close();
				}else{
					// Otherwise the header is set blank and the raw bytes are written directly.
					response.setHeader("Content-Encoding", "");
					OutputStream outStream = response.getOutputStream();
					outStream.write(responseStr.getBytes());
					outStream.flush();
					outStream.close();
				}
				
				BaseLogger.log("3", null, null, "****** StatelessItemChangeServlet call end successfully");
			}
		} catch (Throwable t) {
			BaseLogger.log("0", null, null, "****** StatelessItemChangeServlet call end in Throwable err msg :[" + t.getMessage() + "]");
			// The error body is the throwable's message alone. A null message makes the length
			// call throw, and the inner catch then only logs it. If the output stream was already
			// taken, getWriter throws IllegalStateException, which is also caught there.
			try {
				t.printStackTrace();
				PrintWriter writer = response.getWriter();
				response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
				response.setContentLength(t.getMessage().length());
				writer.println(t.getMessage());
				writer.flush();
				writer.close();
			} catch (Exception ex) {
				BaseLogger.log("0", null, null, "****** StatelessItemChangeServlet call end with error while writing response :[" + ex.getMessage() + "]");
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Runs the event with the given userInfo set on the event manager; any non-ITMException is
	 * wrapped in an ITMException.
	 */
	private String executeSystemEvent(UserInfoBean userInfo, String objName, String eventCode,
			String transDomString, String detailDomString, 
			String domId, String xtraParams) throws ITMException {

		// Creating the context first means a problem in the connection properties fails as an
		// ITMException before the event runs.
		EventManagerEJB eventManager = null;
		String retStr = "";
		try {
			InitialContext ctx = this.getInitialContext();
			eventManager = new EventManagerEJB();
			eventManager.setUserInfo(userInfo);
			retStr = eventManager.executeSystemEvent(objName, eventCode, null,
					transDomString, detailDomString, xtraParams, domId);
			// remove is reached only on success; on an exception the catches rethrow without
			// calling it.
			eventManager.remove();
			eventManager = null;
			return retStr;

		} catch (ITMException itme) {
			BaseLogger.log("0", null, null, "ITMException :StatelessItemChangeServlet :executeSystemEvent :==>");
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :StatelessItemChangeServlet :executeSystemEvent :==>");
			throw new ITMException(e);
		}

	}

	/**
	 * Rethrows ITMException as it is and wraps any other exception, so callers never receive a
	 * null context.
	 */
	private InitialContext getInitialContext() throws ITMException {
		InitialContext ctx = null;
		try {
			BaseLogger.log("3", null, null, "getInitialContext");
			AppConnectParm parm = new AppConnectParm();
			ctx = new InitialContext(parm.getProperty());
		} catch (ITMException itme) {
			BaseLogger.log("0", null, null, "ITMException :StatelessItemChangeServlet :getInitialContext :==>");
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :StatelessItemChangeServlet :getInitialContext :==>");
			throw new ITMException(e);
		}
		return ctx;
	}

	/**
	 * Follows the same steps as the other overload, but also passes userInfo as the last argument
	 * to EventManagerEJB.executeSystemEvent and to the error logs.
	 */
	private String executeSystemEvent(String objName, String eventCode,
			String transDomString, String detailDomString, String domId,
			String xtraParams, UserInfoBean userInfo) throws ITMException {

		EventManagerEJB eventManager = null;
		String retStr = "";
		try {
			InitialContext ctx = this.getInitialContext();
			eventManager = new EventManagerEJB();
			eventManager.setUserInfo(userInfo);
			retStr = eventManager.executeSystemEvent(objName, eventCode, null,
					transDomString, detailDomString, xtraParams, domId, userInfo);
			
			eventManager.remove();
			eventManager = null;
			return retStr;

		} catch (ITMException itme) {
			BaseLogger.log("0", userInfo, null, "ITMException :StatelessItemChangeServlet :executeSystemEvent :==>");
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception :StatelessItemChangeServlet :executeSystemEvent :==>");
			throw new ITMException(e);
		}

	}

	/**
	 * Looks first for the field as an attribute of the first Detail1 element, then as the text of
	 * the first element with that name. For example, <Detail1 objContext="2"/> and
	 * <objContext>2</objContext> both give "2". An empty element, or neither form, gives null.
	 */
	private String getValueOfField(Document parentDom, String currFieldName)
			throws ITMException {

		BaseLogger.log("2", null, null, "[StatelessItemChangeServlet]Getting value for field :" + currFieldName + ":");
		String fieldValue = null;
		try {
			// A null parentDom fails here and is wrapped in an ITMException by the catch.
			NodeList detailNodeList = parentDom.getElementsByTagName("Detail1");
			if (detailNodeList.getLength() > 0) {
				if (detailNodeList.item(0).getAttributes()
						.getNamedItem(currFieldName) != null) {
					fieldValue = detailNodeList.item(0).getAttributes()
							.getNamedItem(currFieldName).getNodeValue();
				} else {
					fieldValue = null;
				}

			}

			if (fieldValue == null) {
				BaseLogger.log("3", null, null, "[StatelessItemChangeServlet]Seraching dom value as an element from dom.........");
				NodeList currFieldList = parentDom
						.getElementsByTagName(currFieldName);
				if (currFieldList.getLength() > 0) {
					if (currFieldList.item(0).getFirstChild() != null) {
						fieldValue = currFieldList.item(0).getFirstChild()
								.getNodeValue();
					} else {
						fieldValue = null;
					}
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :StatelessItemChangeServlet :getValueOfField() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		BaseLogger.log("2", null, null, "[StatelessItemChangeServlet]Returning value for field name :[" + currFieldName + "] value :[" + fieldValue + "]");
		return fieldValue;

	}

	/**
	 * URL-decodes with the configured encoding, so "+" becomes a space and "%3C" becomes "<". Null
	 * or empty input, or a decoding error, returns "".
	 */
	private String getDecodedStr(String inputStr) {
		String decodedStr = "";
		try {
			if (inputStr != null && inputStr.length() > 0) {
				decodedStr = URLDecoder.decode(inputStr,CommonConstants.ENCODING);
			}
		} catch (Exception e) {
		}
		return decodedStr;
	}

	/**
	 * Separates the key=value pairs built by getXtraParams.
	 */
	final String XTRA_PARAMS_SEPARATOR = "~~";

	/**
	 * Builds a fixed-order list such as loginCode=X~~loginEmpCode=Y~~...~~chgTerm=Z. runMode is
	 * always I, and a getter returning null appears as the text "null".
	 */
	private String getXtraParams(UserInfoBean userInfoBean) throws Exception {
		StringBuffer xtraParamsBuff = new StringBuffer();

		xtraParamsBuff.append("loginCode=" + userInfoBean.getLoginCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "loginEmpCode="
				+ userInfoBean.getEmpCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "loginSiteCode="
				+ userInfoBean.getSiteCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "entityCode="
				+ userInfoBean.getEntityCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "profileId="
				+ userInfoBean.getProfileId());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "userType="
				+ userInfoBean.getUserType());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "runMode=I");
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "user_lang="
				+ userInfoBean.getUserLanguage());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "user_country="
				+ userInfoBean.getUserCountry());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "charEnc="
				+ userInfoBean.getCharEnc());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "termId="
				+ userInfoBean.getRemoteHost());

		// chgTerm is the remote host name cut to 15 characters, or the remote host when no name is known
		String chgTerm = userInfoBean.getRemoteHostName();
		// For example, the 18-character name "host-name-12345678" becomes "host-name-12345", while
		// a name of 15 or fewer characters is kept unchanged.
		if (chgTerm != null && chgTerm.length() > 15) {
			chgTerm = chgTerm.substring(0, 15);
		} else if (chgTerm == null || chgTerm.length() == 0) {
			chgTerm = userInfoBean.getRemoteHost();
		}

		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR + "chgTerm=" + chgTerm);
		BaseLogger.log("2", userInfoBean, null, "xtraParamsBuff ["
				+ xtraParamsBuff + "]");
		return xtraParamsBuff.toString();
	}

}
