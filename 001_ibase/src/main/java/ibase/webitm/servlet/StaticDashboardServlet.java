/*
 * Builds an XML list of dashboard pages and their components for the logged-in user and writes it
 * as the servlet response. doPost tries four entity levels in turn (user, role, profile, then the
 * standard '99999' set) and stops at the first that has any DASHBOARD_PAGES rows. For each page
 * row, checkDashBoardInfo starts a fresh page buffer in the shared field sb, and
 * getDashBrdCompInfo appends that page's components into it. getDashBrdCompInfo also sets
 * duplicateTab, which decides whether the finished page buffer is copied into dashboardBuff. So
 * the call order within each row matters.
 */
package ibase.webitm.servlet;

import ibase.planner.utility.ITMException;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StaticDashboardServlet extends ITMAuthenticateServlet {

	private static final long serialVersionUID = -1175043784605943340L;
	/**
	 * sb, dashboardBuff, duplicateTab and dashboardMap are instance fields, so one servlet
	 * instance shares them across all requests it serves; doPost is synchronized for that.
	 */
	private StringBuilder sb = null;
	private StringBuilder dashboardBuff = null;
	/**
	 * Set by getDashBrdCompInfo once per component row, so after a page it holds the value from
	 * that page's last component. With no component rows it keeps the value left by the previous
	 * page.
	 */
	private boolean duplicateTab = false;
	/**
	 * Keys are the DBR_RESOURCE values seen so far; checkDashBoardInfo replaces the map on each
	 * call, so duplicates are detected only within one entity level.
	 */
	private HashMap<String, String> dashboardMap = new HashMap<String, String>();

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// GET requests take the same path as POST, including the instance lock.
		doPost(request, response);
	}

	@Override
	public synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			BaseLogger.log("3", null, null, "XXXXXX StaticDashboardServlet XXXXXX Starts");

			// Runs before the session read below, which expects a UserInfoBean under USER_INFO.
			authenticate(request);
			UserInfoBean userInfoBean = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			BaseLogger.log("3", null, null, "userId [" + userInfoBean.getLoginCode() + "]");

			dashboardBuff = new StringBuilder();
			dashboardBuff.append("<DASHBOARD_PAGES>");
			String userId = userInfoBean.getLoginCode();

			// Fallback chain: a user with no 'U' rows but some role rows gets only role pages, and
			// the 'F' and standard queries never run.
			boolean isDashBrdDef = checkDashBoardInfo(userId, "U", userInfoBean.getTransDB(), userInfoBean); // user
			if (!isDashBrdDef) // role
			{
				isDashBrdDef = checkDashBoardInfo(userId, "R", userInfoBean.getTransDB(), userInfoBean);
				if (!isDashBrdDef) // profile
				{
					isDashBrdDef = checkDashBoardInfo(userId, "F", userInfoBean.getTransDB(), userInfoBean);
					if (!isDashBrdDef) // standard
					{
						isDashBrdDef = checkDashBoardInfo(userId, "", userInfoBean.getTransDB(),
								userInfoBean);
					}
				}
			}
			// Appended even when all four levels return nothing, giving an empty DASHBOARD_PAGES
			// element.
			dashboardBuff.append("</DASHBOARD_PAGES>");

			String returnStr = dashboardBuff.toString();
			BaseLogger.log("3", null, null, " Dashboard info returnStr[" + returnStr + "]");
			response.setContentType("text/xml; charset=" + CommonConstants.ENCODING);
			response.setHeader("Cache-Control", "no-cache");
			response.getWriter().write(returnStr);
			BaseLogger.log("3", null, null, "XXXXXX StaticDashboardServlet XXXXXX Ends");
		} catch (Exception e) {
			e.printStackTrace(System.err);
			BaseLogger.log("0", null, null, "Exception in staticdashboardservlet:" + e.getMessage());
		}
	}

	/**
	 * Maps null and any casing of "null" to empty, then trims: " abc " becomes "abc". The "null"
	 * test runs before trimming, so " null " becomes "null".
	 */
	private String checkNull(String str)
    {
		if (str == null )
		{
			str ="";
		}
		if("null".equalsIgnoreCase(str))
		{
			str ="";
		}
		return str.trim();
    }
	
	/**
	 * Returns true as soon as the query yields at least one row, even if every page is then
	 * dropped as a duplicate, which still ends the fallback in doPost.
	 */
	private boolean checkDashBoardInfo(String userId, String entype, String transDB, UserInfoBean userInfo)
			throws Exception {

		BaseLogger.log("2", userInfo, null, "In checkDashboardInfo");
		boolean returnValue = false;
		ResultSet resultSet = null;
		String sql = "";
		Connection connectionObject = null;
		PreparedStatement pstmtDescr = null;
		try {
			String profileID = userInfo.getProfileId();
			BaseLogger.log("3", userInfo, null, "profileID:[" + profileID + "]");

			ConnDriver connDriver = null;
			connDriver = new ConnDriver();
			connectionObject = connDriver.getConnectDB(transDB);
			// Role pages match any role the user holds; profile pages match the IN list built from
			// the profile id; the standard case takes the fixed '99999' entity code.
			if ("R".equals(entype)) {
				sql = "SELECT * FROM DASHBOARD_PAGES WHERE ENTITY_TYPE = ? AND ENTITY_CODE IN (SELECT ROLE_CODE FROM WF_ROLE_USERS WHERE USERID = ?) ORDER BY PAGE_ID ";
			} else if ("F".equals(entype)) {
				sql = "SELECT * FROM DASHBOARD_PAGES WHERE ENTITY_TYPE = '" + entype + "' AND ENTITY_CODE IN "
						+ E12GenericUtility.getFormattedProfileId(profileID) + " ORDER BY PAGE_ID";
			} else if ("U".equals(entype)) {
				sql = "SELECT * FROM DASHBOARD_PAGES WHERE ENTITY_TYPE = ? AND ENTITY_CODE = ? ORDER BY PAGE_ID ";
			} else if ("99999".equals(userId) || "".equals(entype)) {
				sql = "SELECT * FROM DASHBOARD_PAGES WHERE ENTITY_CODE = '99999' ORDER BY PAGE_ID ";
			}
			pstmtDescr = connectionObject.prepareStatement(sql);
			// Only the role and user queries have placeholders; the profile and standard queries
			// are complete strings.
			if ("R".equals(entype) || "U".equals(entype)) {
				pstmtDescr.setString(1, entype);
				pstmtDescr.setString(2, userId);
			}			
			dashboardMap = new HashMap<String, String>();
			resultSet = pstmtDescr.executeQuery();

			// Counts every row, including pages later dropped, so kept pages can carry gaps such
			// as order 1 and 3.
			int order = 1;
			while (resultSet.next()) {
				// Must be assigned before getDashBrdCompInfo, which appends this page's component
				// block into this builder.
				sb = new StringBuilder();
				returnValue = true;

				String pageId = resultSet.getString("PAGE_ID");
				String title = resultSet.getString("TITLE");
				String uri = resultSet.getString("URI");
				String page_type = resultSet.getString("PAGE_TYPE");
				String compType = resultSet.getString("COMP_TYPE");
				String entityCode=resultSet.getString("ENTITY_CODE");
				sb.append("<DASHBOARD_PAGE order='" + order + "'>");
				sb.append("<PAGE_ID><![CDATA[" + pageId + "]]></PAGE_ID>");
				sb.append("<TITLE><![CDATA[" + title + "]]></TITLE>");
				sb.append("<URI><![CDATA[" + uri + "]]></URI>");
				sb.append("<PAGE_TYPE><![CDATA[" + page_type + "]]></PAGE_TYPE>");
				sb.append("<COMP_TYPE><![CDATA[" + compType + "]]></COMP_TYPE>");
				getDashBrdCompInfo(pageId, userId, entype, transDB, userInfo, entityCode);
				sb.append("</DASHBOARD_PAGE>");
				order++;
				BaseLogger.log("3", userInfo, null, "duplicateTab for "+resultSet.getString("TITLE")+" :[" + duplicateTab + "]");
				// The page buffer, already holding its components, is kept only when the last
				// component checked was not a duplicate.
				if (!duplicateTab){
					dashboardBuff.append(sb.toString());
				}
			}
			if (resultSet != null) {
				resultSet.close();
				resultSet = null;
			}
			if (pstmtDescr != null) {
				pstmtDescr.close();
				pstmtDescr = null;
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in checkDashboardInfo of StaticDashboardServlet  == >" + e.getMessage());
			e.printStackTrace();
			// The original exception is wrapped, so doPost's catch receives it.
			throw new ITMException(e);
		} finally {
			try {
				if (connectionObject != null && !connectionObject.isClosed()) {
					connectionObject.close();
				}
			} catch (Exception e) {
				BaseLogger.log("0", userInfo, null,
						"Exception :ProfileServiceEJB :==>\n" + e.getMessage());
				throw new ITMException(e);
			}
		}
		return returnValue;
	}

	/**
	 * Appends a DASHBOARD_COMPS block for one page into the current sb and updates duplicateTab
	 * and dashboardMap. The query is chosen by the same entity type as its caller.
	 */
	private void getDashBrdCompInfo(String tabId, String userId, String entype, String transDB, UserInfoBean userInfo, String entityCode) throws Exception, ITMException {
		ResultSet dashCompRs = null;
		String sql = "";
		Connection connectionObject = null;
		PreparedStatement pstmtDescr = null;
		try {
			ConnDriver connDriver = null;
			connDriver = new ConnDriver();
			connectionObject = connDriver.getConnectDB(transDB);

			if ("R".equals(entype)) {
				sql = "SELECT * FROM DASHBOARD_COMP WHERE PAGE_ID = ? AND ENTITY_TYPE = ? AND ENTITY_CODE IN (SELECT ROLE_CODE FROM WF_ROLE_USERS WHERE USERID = ?) ORDER BY COMP_ID ";
			}
			else if ("F".equals(entype)){
				sql = "SELECT * FROM DASHBOARD_COMP WHERE PAGE_ID = ? AND ENTITY_TYPE = ? AND ENTITY_CODE = ? ";			
			}
			else if ("U".equals(entype)) {
				sql = "SELECT * FROM DASHBOARD_COMP WHERE PAGE_ID = ? AND ENTITY_TYPE = ? AND ENTITY_CODE = ? ORDER BY COMP_ID";
			} else if ("99999".equals(userId) || "".equals(entype)) {
				sql = "SELECT * FROM DASHBOARD_COMP WHERE PAGE_ID = ? AND ENTITY_CODE = '99999' ORDER BY COMP_ID ";
			}

			pstmtDescr = connectionObject.prepareStatement(sql);

			// Binding order follows each query's placeholders: page id, entity type, then user id
			// or the page's entity code.
			if ("R".equals(entype) || "U".equals(entype)) {
				pstmtDescr.setString(1, tabId);
				pstmtDescr.setString(2, entype);
				pstmtDescr.setString(3, userId);
			}
			else if("F".equals(entype))
			{
				pstmtDescr.setString(1, tabId);
				pstmtDescr.setString(2, entype);
				pstmtDescr.setString(3, entityCode); 
			}
			else if ("99999".equals(userId) || "".equals(entype)) {
				pstmtDescr.setString(1, tabId);
			}
			dashCompRs = pstmtDescr.executeQuery();

			// The component block opens inside the page element that checkDashBoardInfo has
			// started.
			sb.append("<DASHBOARD_COMPS>");
			while (dashCompRs.next()) {

				String compId = dashCompRs.getString("COMP_ID");
				String compTitle = dashCompRs.getString("TITLE");
				String compUri = dashCompRs.getString("URI");
				String compType = dashCompRs.getString("COMP_TYPE");
				String compName = dashCompRs.getString("COMP_NAME");
				String dbrResource = E12GenericUtility
						.checkNull(dashCompRs.getString("DBR_RESOURCE"));
				String defaultValue = null;
				if (dbrResource != null) {
					try{
							// Each component's DBR_RESOURCE names an XML metadata file under the
							// deployed dashboard/metadataxml folder.
							String metadataPath = CommonConstants.JBOSSHOME +File.separator+ "server"+File.separator+"default"+File.separator+"deploy"+File.separator+"ibase.ear"+File.separator+"ibase.war"+File.separator+"dashboard"+File.separator+"metadataxml"+File.separator+dbrResource+".xml";
							File fileObj= new File(metadataPath);
							// A missing or zero-length file leaves defaultValue null.
							if(fileObj.exists() && (fileObj.length() > 0))
							{
								Document document = new E12GenericUtility().parseFile(fileObj);
								NodeList parentList = document.getElementsByTagName("component");
								// the last default_appl found in the metadata wins
								for (int i=0; i< parentList.getLength(); i++)
								{
									Node parentNode = parentList.item(i);
									NodeList childList = parentNode.getChildNodes();
									
									for (int j=0 ; j < childList.getLength(); j++)											
									{
										Node childNode = childList.item(j);
										if(childNode.getNodeName().equals("default_appl"))
										{
											// Takes the text of the first child of each direct
											// default_appl child of a component element.
											defaultValue =  childNode.getFirstChild().getNodeValue();
										}
									}
								}
								
							}
						}
			
				 catch (Exception e) 
				 {
					BaseLogger.log("0", userInfo, null,"Exception in settin defaultApplication"+e);
					e.printStackTrace();
				 }
			 }
				BaseLogger.log("3", userInfo, null, "B4Encoding >> "+compUri);
				if(compUri!=null)
				{
					// Only ampersands are escaped before the URI goes into a single-quoted
					// attribute. Quotes and angle brackets in the URI, and the other attribute
					// values apart from title and name, are written as they stand.
					compUri = compUri.replaceAll("&", "&amp;");
				}
				BaseLogger.log("3", userInfo, null, "After Encoding >> "+compUri);
				
				// String concatenation writes a null defaultValue, or any other null column, as
				// the text "null" in the attribute.
				sb.append("<DASHBOARD_COMP compId ='" + compId + "' title = '" + E12GenericUtility.escapeXml(compTitle) + "' uri = '" + compUri + "' compType = '" + compType +
							"' compName = '" + E12GenericUtility.escapeXml(compName) + "' dbrResource = '" + dbrResource + "' default_appl = '" + defaultValue + "' >");
				// Unlike the attributes, these nested copies pass through checkNull, so null
				// columns become empty CDATA.
				sb.append("<COMP_TYPE><![CDATA[" + checkNull(compType) + "]]></COMP_TYPE>");
				sb.append("<COMP_NAME><![CDATA[" + checkNull(compName) + "]]></COMP_NAME>");
				sb.append("</DASHBOARD_COMP>");
				BaseLogger.log("3", null, null, "dbrResource:[" + dbrResource + "]");
				// A non-blank resource already in the map marks the page as a duplicate. For
				// example, if page A has a "sales" component and page B's last component is also
				// "sales", page B is left out. Blank resources never count as duplicates.
				if (dashboardMap.containsKey(dbrResource) && dbrResource != null && dbrResource.trim().length() > 0) 
				{
					duplicateTab = true;
					BaseLogger.log("3", userInfo, null, "in if duplicateTab:[" + duplicateTab + "]");
				} 
				else 
				{
					// The value stored is the page XML built so far; only the key takes part in
					// the duplicate test.
					duplicateTab = false;
					dashboardMap.put(dbrResource, sb.toString());
					BaseLogger.log("3", userInfo, null, "in else duplicateTab:[" + duplicateTab + "]");
				}
				BaseLogger.log("3", userInfo, null, "dashboardMap Size:" + dashboardMap.size());
			}
			// Closed after the last row, so a page with no components still gets an empty
			// DASHBOARD_COMPS element.
			sb.append("</DASHBOARD_COMPS>");
			if (dashCompRs != null) {
				dashCompRs.close();
				dashCompRs = null;
			}
			if (pstmtDescr != null) {
				pstmtDescr.close();
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in ProfileServiceEJB  getScreens== >");
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			try {
				// The connection is closed here on both the normal and the failing path; a close
				// failure is also wrapped and rethrown.
				if (connectionObject != null && !connectionObject.isClosed()) {
					connectionObject.close();
				}
			} catch (Exception e) {
				BaseLogger.log("0", userInfo, null,
						"Exception :ProfileServiceEJB getScreens:==>\n" + e.getMessage());
				throw new ITMException(e);
			}
		}
	}

}
