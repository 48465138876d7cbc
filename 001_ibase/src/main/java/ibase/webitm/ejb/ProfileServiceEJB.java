/*
 * Loads a user's dashboard pages from DASHBOARD_PAGES, each with its components from
 * DASHBOARD_COMP, and returns them as XML. It tries user, role and profile rows first, then the
 * fixed entity code 99999, then a profile file; tabs found by either of those last two are copied
 * into the user's own rows. getXMLForTabs calls getTabs, which calls getTabsFromDB once per level,
 * and getTabsFromDB calls getScreens for each page row. getTabsFromDB and getScreens share the
 * dashboardMap and duplicateTab fields, and through them drop pages that repeat an already-seen
 * DBR resource. saveScreenPositions updates component positions sent by the client.
 * getDashboardLocacity names the route locality nearest to a coordinate pair.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.DashboradComponent;
import ibase.webitm.bean.DashboradPage;
import ibase.webitm.bean.GeolocationBean;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.ParseProfile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class ProfileServiceEJB implements ProfileServiceRemote {

	/**
	 * getScreens sets this for each component row it reads: true when that row's DBR resource is
	 * non-blank and already in dashboardMap. getTabsFromDB reads it once getScreens returns, so a
	 * page is left out when the last component read for it was a repeat. When a page has no
	 * component rows, the flag keeps the value from the previous row, page or call on this
	 * instance, because nothing else resets it.
	 */
	private boolean duplicateTab = false;
	/**
	 * Maps each DBR resource to the first component read with it. getTabsFromDB replaces it with
	 * an empty map at every call, so repeats are found across all pages of one fallback level but
	 * not across levels.
	 */
	private HashMap<String, DashboradComponent> dashboardMap = new HashMap<String, DashboradComponent>();

	public ProfileServiceEJB() {
	}

	/**
	 * Builds the XML of all dashboard tabs for the user, falling back to the
	 * default user and then to the default profile file.
	 */
	@Override
	public String getXMLForTabs(String userId, String defaultProfilePath,
			String defaultUserId, String transDB, UserInfoBean userInfo)
			throws IllegalArgumentException {
		List<DashboradPage> tabs = null;
		JAXBContext context = null;
		StringBuffer tabsXml = new StringBuffer("");
		try {
			tabs = getTabs(userId, defaultProfilePath, defaultUserId, transDB,
					userInfo);
			// An empty or null tab list returns an empty string, not an empty root element.
			if (tabs != null && tabs.size() > 0) {
				BaseLogger.log("3",userInfo,null,"Marshall Tabs....");
				tabsXml.append("<root>");
				context = JAXBContext.newInstance(DashboradPage.class);
				Marshaller m = context.createMarshaller();
				StringWriter sw = null;

				for (DashboradPage t : tabs) {
					sw = new StringWriter();
					m.marshal(t, sw);
					// Each URI was URL-encoded with its CDATA markers, so JAXB writes it as plain
					// text with nothing to escape; decoding after marshalling turns it back into a
					// real CDATA section inside the element.
					tabsXml.append(decodeEncodedUris(sw.getBuffer().toString()));
					// Every marshal call writes its own XML declaration. Earlier declarations have
					// already been stripped, so the first "<?xml" to "?>" span in the buffer is
					// the one just appended, and removing it leaves only page elements under root.
					int endIndex = tabsXml.indexOf("?>")+ "?>".length(); 
					if(tabsXml.indexOf("<?xml") != -1){
						tabsXml.replace(tabsXml.indexOf("<?xml"),endIndex,"");
					}
				}
				tabsXml.append("</root>");
			}
		} catch (Exception e) {
			// Any failure while building the tabs or marshalling reaches the caller as an
			// IllegalArgumentException that wraps the cause.
			throw new IllegalArgumentException(e);
		}
		return tabsXml.toString();
	}

	/**
	 * Finds each URL-encoded "<![CDATA[" marker and URL-decodes the run from that marker up to the
	 * first character a URL encoder never outputs. For example,
	 * "<uri>%3C%21%5BCDATA%5Bhome.jsp%5D%5D%3E</uri>" stops at the '<' of the closing tag and
	 * becomes "<uri><![CDATA[home.jsp]]></uri>".
	 */
	private static String decodeEncodedUris(String xml) {
		String marker = URLEncoder.encode("<![CDATA[");
		StringBuilder out = new StringBuilder();
		int from = 0;
		int start;
		while ((start = xml.indexOf(marker, from)) != -1) {
			int end = start;
			// Letters, digits and ". - * _ % +" are all the characters the form encoder writes, so
			// the run cannot reach into the XML markup that follows.
			while (end < xml.length() && (Character.isLetterOrDigit(xml.charAt(end))
					|| ".-*_%+".indexOf(xml.charAt(end)) != -1)) {
				end++;
			}
			out.append(xml, from, start).append(URLDecoder.decode(xml.substring(start, end)));
			from = end;
		}
		// The text after the last decoded run, or the whole string when no marker is found, is
		// copied unchanged.
		out.append(xml.substring(from));
		return out.toString();
	}

	/**
	 * Falls back in a fixed order and stops at the first non-empty result. The order is user rows
	 * (U), the user's role rows (R), the user's profile rows (F), entity code 99999, the profile
	 * file, and finally the "X" rows. Tabs that come from entity code 99999 or from the file are
	 * also saved as the user's own rows, so the next call finds them at the U step.
	 */
	private List<DashboradPage> getTabs(String userId,
			String defaultProfilePath, String defaultUserId, String transDB,
			UserInfoBean userInfo) throws IllegalArgumentException {
		List<DashboradPage> tabs = new ArrayList<DashboradPage>();
		try {
			tabs = getTabsFromDB(userId, "U", transDB, userInfo);
			if (tabs == null || tabs.size() <= 0) {
				tabs = getTabsFromDB(userId, "R", transDB, userInfo);
				if (tabs == null || tabs.size() <= 0) {
					tabs = getTabsFromDB(userId, "F", transDB, userInfo);
				}
				if (tabs == null || tabs.size() <= 0) {
					// An empty entity type makes getTabsFromDB use its last branch, which selects
					// ENTITY_CODE '99999' and binds no parameters, so the value of defaultUserId
					// does not change which rows are read.
					tabs = getTabsFromDB(defaultUserId, "", transDB, userInfo);
					if (tabs != null && tabs.size() > 0) {
						BaseLogger.log("3",userInfo,null,"Tabs Persisted in DB For Default User..." + saveTabs(tabs, userId,
								transDB));
					} else {
						BaseLogger.log("3",userInfo,null,"Loading Profile from file :" + defaultProfilePath);
						tabs = loadProfileFromFile(defaultProfilePath, userId);
						if (tabs != null && tabs.size() > 0) {
							BaseLogger.log("3",userInfo,null,"Tabs Persisted in DB From Profile.xml..." + saveTabs(tabs, userId,
									transDB));
						}
					}
					System.out.println("tab value 136!!!! ["+tabs+"]");
					if (tabs == null || tabs.size() <= 0) {
						// Traced through getTabsFromDB, ("X", "F") skips the F branch because the
						// user is "X", fails the U test, and lands on the query by ENTITY_TYPE and
						// USER_ID, with "F" and "X" bound.
						tabs = getTabsFromDB("X", "F", transDB, userInfo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}
		return tabs;
	}

	/**
	 * Reads the page rows for one fallback level and attaches each page's components through
	 * getScreens. The query depends on the level: R matches the roles the user holds, F matches
	 * the user's PROFILE_ID from USERS, and U matches the user id as entity code. The last branch,
	 * reached with an empty entity type, reads entity code 99999. Rows come back ordered by
	 * PAGE_ID.
	 */
	private List<DashboradPage> getTabsFromDB(String userId, String entityType,
			String transDB, UserInfoBean userInfo) throws RemoteException,
			Exception {
		ResultSet rs = null;
		String sql = "";
		Statement stmt = null;
		List<DashboradPage> tabs = new ArrayList<DashboradPage>();
		Connection connectionObject = null;
		PreparedStatement pstmtDescr = null;
		try {
			ConnDriver connDriver = null;
			DashboradPage tab = null;
			connDriver = new ConnDriver();
			connectionObject = connDriver.getConnectDB(transDB);
			String profileID = userInfo.getProfileId();
			BaseLogger.log("3",userInfo,null,"profileID:["+profileID+"]");
			if ("R".equals(entityType)) {
				sql = "SELECT * FROM DASHBOARD_PAGES WHERE ENTITY_TYPE = ? AND "
						+ "ENTITY_CODE IN (SELECT ROLE_CODE FROM WF_ROLE_USERS WHERE USERID = ?) ORDER BY PAGE_ID";
			} else if ("F".equals(entityType) && !"X".equalsIgnoreCase(userId)) {
				sql = "SELECT * FROM DASHBOARD_PAGES WHERE ENTITY_TYPE = ? AND "
						+ "ENTITY_CODE IN (SELECT PROFILE_ID FROM USERS WHERE CODE = ?) ORDER BY PAGE_ID";
			} else if ("U".equals(entityType)) {
				sql = "SELECT * FROM DASHBOARD_PAGES WHERE ENTITY_TYPE = ? AND ENTITY_CODE = ? ORDER BY PAGE_ID";
			} else if (!"99999".equals(userId) && !"".equals(entityType)) {
				if ("X".equalsIgnoreCase(userId)) {
					sql = "SELECT * FROM DASHBOARD_PAGES WHERE ENTITY_TYPE = ? AND USER_ID = ? ";
				}
			} else {
				sql = "SELECT * FROM DASHBOARD_PAGES WHERE ENTITY_CODE = '99999' ORDER BY PAGE_ID";
			}
			pstmtDescr = connectionObject.prepareStatement(sql);
			// every parameterised query above takes the entity type and the user id
			if (sql.indexOf('?') != -1) {
				pstmtDescr.setString(1, entityType);
				pstmtDescr.setString(2, userId);
			}
			rs = pstmtDescr.executeQuery();
			// Starts a new duplicate map for this level; getScreens fills it as it reads each
			// page's components.
			dashboardMap = new HashMap<String, DashboradComponent>();
			while (rs.next()) {
				tab = new DashboradPage();
				long tabid = rs.getLong("PAGE_ID");
				tab.setTabId(tabid);
				tab.setEntityType(rs.getString("ENTITY_TYPE"));
				tab.setEntityCode(rs.getString("ENTITY_CODE"));
				tab.setUserId(rs.getString("USER_ID"));
				tab.setTitle(rs.getString("TITLE"));
				String entityCode = rs.getString("ENTITY_CODE");
				// The URI is wrapped in CDATA markers and then URL-encoded, e.g. "home.jsp" is
				// stored as "%3C%21%5BCDATA%5Bhome.jsp%5D%5D%3E". decodeEncodedUris reverses this
				// for XML output, and saveTabs reverses it before inserting.
				tab.setUri(URLEncoder.encode("<![CDATA[" + rs.getString("URI")
						+ "]]>")); 
				tab.setImageUri(rs.getString("IMAGE_URI"));
				tab.setCompType(rs.getString("COMP_TYPE"));

				// The R, F and U levels pass their own entity type to getScreens; every other
				// level passes an empty type, so components are read by page id and entity code
				// 99999. For F, the page's ENTITY_CODE is used rather than the user id.
				if ("R".equals(entityType)) {
					tab.setDashboardComp(getScreens(tabid, userId, "R",
							transDB, userInfo, entityCode));
				} else if ("F".equals(entityType)) {
					tab.setDashboardComp(getScreens(tabid, userId, "F",
							transDB, userInfo, entityCode));
				} else if ("U".equals(entityType)) {
					tab.setDashboardComp(getScreens(tabid, userId, "U",
							transDB, userInfo, entityCode));
				} else {
					tab.setDashboardComp(getScreens(tabid, userId, "", transDB,
							userInfo, entityCode));
				}
				BaseLogger.log("3",userInfo,null,"duplicateTab for " + rs.getString("TITLE") + " :[" + duplicateTab
						+ "]");
				// duplicateTab holds what getScreens set for the last component it read for this
				// page.
				if (!duplicateTab) {
					tabs.add(tab);
				}

			}
			BaseLogger.log("3",userInfo,null,"Tab List Size:" + tabs.size());
			// The result set and statement are closed here on the normal path; the connection is
			// closed in the finally block whether or not the query succeeds.
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmtDescr != null) {
				pstmtDescr.close();
				pstmtDescr = null;
			}

		} catch (Exception e) {
			BaseLogger.log("0",userInfo,null,"Exception in getTabsFormDB of ProfileServiceEJB  == >"+ e.getMessage());
			e.printStackTrace();
			// Failures are logged and rethrown as ITMException; getTabs then wraps that in an
			// IllegalArgumentException.
			throw new ITMException(e);
		} finally {
			try {
				if (connectionObject != null && !connectionObject.isClosed()) {
					connectionObject.close();
				}
			} catch (Exception e) {
				BaseLogger.log("0",userInfo,null,"Exception :ProfileServiceEJB :==>\n" + e.getMessage());
				throw new ITMException(e);
			}
		}

		return tabs;
	}

	/**
	 * Loads the components of one page with its own connection. The parameters bound depend on the
	 * entity type: R and U bind page id, type and user id, with R matching through the user's
	 * roles. F binds the page's entity code instead of the user id. An empty type, or user
	 * "99999", binds only the page id and reads entity code 99999. Each row also updates
	 * dashboardMap and duplicateTab.
	 */
	private Set<DashboradComponent> getScreens(long tabId, String userId,
			String entityType, String transDB, UserInfoBean userInfo,
			String entityCode) throws Exception, ITMException {
		ResultSet rs = null;
		String sql = "";
		Set<DashboradComponent> dashboardCompSet = null;
		Connection connectionObject = null;
		PreparedStatement pstmtDescr = null;
		try {
			dashboardCompSet = new HashSet<DashboradComponent>();
			ConnDriver connDriver = null;
			connDriver = new ConnDriver();
			connectionObject = connDriver.getConnectDB(transDB);
			if ("R".equals(entityType)) {
				sql = "SELECT * FROM DASHBOARD_COMP WHERE PAGE_ID = ? AND ENTITY_TYPE = ? AND "
						+ "ENTITY_CODE IN (SELECT ROLE_CODE FROM WF_ROLE_USERS WHERE USERID = ?) ";
			} else if ("F".equals(entityType)) {
				sql = "SELECT * FROM DASHBOARD_COMP WHERE PAGE_ID = ? AND ENTITY_TYPE = ? AND ENTITY_CODE = ? ";
			} else if ("U".equals(entityType)) {
				sql = "SELECT * FROM DASHBOARD_COMP WHERE PAGE_ID = ? AND ENTITY_TYPE = ? AND ENTITY_CODE = ? ";
			} else if ("99999".equals(userId) || "".equals(entityType)) {
				sql = "SELECT * FROM DASHBOARD_COMP WHERE PAGE_ID = ? AND ENTITY_CODE = '99999' ";
			}
			pstmtDescr = connectionObject.prepareStatement(sql);
			if ("R".equals(entityType) || "U".equals(entityType)) {
				pstmtDescr.setLong(1, tabId);
				pstmtDescr.setString(2, entityType);
				pstmtDescr.setString(3, userId);
			} else if ("F".equals(entityType)) {
				pstmtDescr.setLong(1, tabId);
				pstmtDescr.setString(2, entityType);
				pstmtDescr.setString(3, entityCode);
			} else if ("99999".equals(userId) || "".equals(entityType)) {
				pstmtDescr.setLong(1, tabId);
			}
			rs = pstmtDescr.executeQuery();
			DashboradComponent dashboardComp = null;
			while (rs.next()) {
				dashboardComp = new DashboradComponent();
				dashboardComp.setTabId(tabId);
				dashboardComp.setScreenId(rs.getLong("COMP_ID"));
				dashboardComp.setEntityType(rs.getString("ENTITY_TYPE"));
				dashboardComp.setEntityCode(rs.getString("ENTITY_CODE"));
				dashboardComp.setUserId(rs.getString("USER_ID"));
				dashboardComp.setTitle(rs.getString("TITLE"));
				dashboardComp.setUri(URLEncoder.encode("<![CDATA["+ rs.getString("URI") + "]]>"));
				dashboardComp.setWidth(rs.getInt("WIDTH"));
				dashboardComp.setHeight(rs.getInt("HEIGHT"));
				dashboardComp.setColumnNo(rs.getInt("COLUMN_NO"));
				dashboardComp.setRowNo(rs.getInt("ROW_NO"));
				dashboardComp.setCompType(rs.getString("COMP_TYPE"));
				dashboardComp.setCompName(rs.getString("COMP_NAME"));
				// A non-empty DBR resource names a metadata file, <resource>.xml, under the
				// dashboard/metadataxml folder of the deployed ibase.war below
				// CommonConstants.JBOSSHOME.
				String dbrResource = rs.getString("DBR_RESOURCE");
				BaseLogger.log("3",userInfo,null,"dbrResource:::>"+dbrResource);
				try {
					if (dbrResource != null && dbrResource.length() > 0) {
						File metadataFile = null;
						String metadataPath = "";
						metadataPath = CommonConstants.JBOSSHOME + File.separator + "server" + File.separator
								+ "default" + File.separator + "deploy" + File.separator + "ibase.ear" + File.separator
								+ "ibase.war"+ File.separator
								+ "dashboard" + File.separator + "metadataxml" + File.separator + dbrResource + ".xml";
						BaseLogger.log("3",userInfo,null,"metadataPath:::>"+metadataPath);
						metadataFile = new File(metadataPath);
						BaseLogger.log("3",userInfo,null,"metadataFile:::>"+metadataFile.exists());
						// Only a file that exists and is not empty is parsed. Every default_appl
						// child of any component element, matched without regard to case,
						// overwrites defaultAppl, so the last one in document order wins.
						if (metadataFile.exists() && metadataFile.length() > 0) {// Check if file is exists or not
							Document document = new E12GenericUtility().parseFile(metadataFile);
							NodeList parentList = document.getElementsByTagName("component");
							for (int i = 0; i < parentList.getLength(); i++) {
								Node parentNode = parentList.item(i);
								NodeList childList = parentNode.getChildNodes();
								for (int j = 0; j < childList.getLength(); j++) {
									Node childNode = childList.item(j);
									if (childNode != null && "default_appl".equalsIgnoreCase(childNode.getNodeName())) {
										if (childNode.getFirstChild() != null) {
											String defaultApplValue = childNode.getFirstChild().getNodeValue();
											BaseLogger.log("3",userInfo,null,"defaultApplValue :::["+metadataFile.exists()+"]");
											dashboardComp.setDefaultAppl(defaultApplValue);
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					BaseLogger.log("0",userInfo,null,"Exception in ProfileServiceEJB defaultAppl :::>"+ e.getMessage());
					e.printStackTrace();
				}
				dashboardComp.setDbrResource(dbrResource);
				dashboardCompSet.add(dashboardComp);
				BaseLogger.log("3",userInfo,null,"dbrResource:[" + dbrResource + "]");
				// containsKey is checked first, but a null or blank resource never counts as a
				// duplicate and is always put into the map. Example: page 1 reads resource
				// "sales", which is stored and sets the flag to false. A later page whose last
				// component is also "sales" sets it to true, and getTabsFromDB leaves that page
				// out.
				if (dashboardMap.containsKey(dbrResource) && dbrResource != null && dbrResource.trim().length() > 0) {
					duplicateTab = true;
				} else {
					duplicateTab = false;
					dashboardMap.put(dbrResource, dashboardComp);
				}
			}
			BaseLogger.log("3",userInfo,null,"Screen List Size:" + dashboardCompSet.size());
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmtDescr != null) {
				pstmtDescr.close();
			}
		} catch (Exception e) {
			BaseLogger.log("0",userInfo,null,"Exception in ProfileServiceEJB  getScreens== >" + e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			try {
				if (connectionObject != null && !connectionObject.isClosed()) {
					connectionObject.close();
				}
			} catch (Exception e) {
				BaseLogger.log("0",userInfo,null,"Exception :ProfileServiceEJB getScreens:==>\n" + e.getMessage());
				throw new ITMException(e);
			}
		}
		return dashboardCompSet;
	}

	/**
	 * Writes the column and row of each given component, matched by COMP_ID and by the given user
	 * id. The database comes from userInfo rather than from a parameter. The commit runs only
	 * after every update has succeeded. The method either returns true or throws an ITMException.
	 */
	private boolean updateScreenPositions(String userId,
			List<DashboradComponent> screens, UserInfoBean userInfo)
			throws RemoteException, Exception {
		boolean isUpdated = false;
		String sql = "";
		Statement stmt = null;
		Connection connectionObject = null;
		PreparedStatement pstmtDescr = null;
		String transDB = "";
		try {
			ConnDriver connDriver = null;

			connDriver = new ConnDriver();
			transDB = userInfo.getTransDB();
			connectionObject = connDriver.getConnectDB(transDB);
			sql = "UPDATE DASHBOARD_COMP SET COLUMN_NO = ?, ROW_NO = ? "
					+ "WHERE COMP_ID = ? AND USER_ID = ? ";
			pstmtDescr = connectionObject.prepareStatement(sql);
			for (DashboradComponent scr : screens) {
				pstmtDescr.setInt(1, scr.getColumnNo());
				pstmtDescr.setInt(2, scr.getRowNo());
				pstmtDescr.setLong(3, scr.getScreenId());
				pstmtDescr.setString(4, userId);
				// The number of rows each update changed is not checked, so a component id with no
				// matching row for this user changes nothing and gives no error.
				pstmtDescr.executeUpdate();
			}
			if (pstmtDescr != null) {
				pstmtDescr.close();
			}
			isUpdated = true;
			connectionObject.commit();
		} catch (Exception e) {
			BaseLogger.log("0",userInfo,null,"Exception in ProfileServiceEJB  getScreens== >");
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			try {
				if (connectionObject != null && !connectionObject.isClosed()) {
					connectionObject.close();
				}
			} catch (Exception e) {
				BaseLogger.log("0",userInfo,null,"Exception :ProfileServiceEJB getScreens:==>\n" + e.getMessage());
				throw new ITMException(e);
			}
		}
		return isUpdated;
	}

	/**
	 * Inserts the pages and their components as the given user's own rows, with ENTITY_TYPE "U"
	 * and ENTITY_CODE equal to the user id, so that getTabsFromDB(userId, "U") will read them
	 * back. Page and component ids are taken from the source objects unchanged. Any failure is
	 * rethrown as ITMException after the statements and connection are closed.
	 */
	private boolean saveTabs(List<DashboradPage> dashboradPages, String userId,
			String transDB) throws RemoteException, Exception {
		String dashboardPagesSql = "";
		String dashboardCompSql = "";
		boolean isSaved = false;
		InetAddress ip;
		Connection conn = null;
		PreparedStatement pstmtPages = null;
		PreparedStatement pstmtComp = null;
		try {
			ConnDriver connDriver = null;

			connDriver = new ConnDriver();

			conn = connDriver.getConnectDB(transDB);
			String sysdateStr = E12GenericUtility.getSysdate();
			dashboardPagesSql = "INSERT INTO DASHBOARD_PAGES(USER_ID,PAGE_ID,TITLE,URI,IMAGE_URI,"
					+ "PAGE_TYPE,ENTITY_TYPE,ENTITY_CODE,CHG_USER,CHG_TERM,COMP_TYPE,CHG_DATE) "
					+ "VALUES(?,?,?,?,?,?,?,?,?,?,?," + sysdateStr + ")";
			dashboardCompSql = "INSERT INTO DASHBOARD_COMP(USER_ID,PAGE_ID,COMP_ID,TITLE,URI,WIDTH,"
					+ "HEIGHT,ROW_NO,COLUMN_NO,ENTITY_TYPE,ENTITY_CODE,COMP_TYPE,COMP_NAME,DBR_RESOURCE ) "
					+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			pstmtPages = conn.prepareStatement(dashboardPagesSql);
			pstmtComp = conn.prepareStatement(dashboardCompSql);
			// CHG_TERM on every inserted row is the address of the host running this code.
			ip = InetAddress.getLocalHost();
			if (dashboradPages != null && dashboradPages.size() > 0) {
				for (DashboradPage dashboardpage : dashboradPages) {
					long pageId = dashboardpage.getTabId();
					dashboardpage.setTabId(pageId);
					pstmtPages.setString(1, userId);
					pstmtPages.setLong(2, dashboardpage.getTabId());
					pstmtPages.setString(3, dashboardpage.getTitle());
					// Reverses the read-time encoding: the URI is URL-decoded first and then the
					// CDATA markers are removed, so the database gets the bare URI, e.g.
					// "home.jsp".
					String pageUri = URLDecoder.decode(dashboardpage.getUri());
					pageUri = pageUri.replace("<![CDATA[","").replace("]]>","");
					pstmtPages.setString(4, pageUri);
					pstmtPages.setString(5, dashboardpage.getImageUri());
					pstmtPages.setString(6, "T");
					pstmtPages.setString(7, "U");
					pstmtPages.setString(8, userId);
					pstmtPages.setString(9, userId);
					pstmtPages.setString(10, ip.getHostAddress());
					pstmtPages.setString(11, dashboardpage.getCompType());
					pstmtPages.executeUpdate();
					if (dashboardpage.getDashboardComp() != null
							&& dashboardpage.getDashboardComp().size() > 0) {
						for (DashboradComponent dashboardComp : dashboardpage
								.getDashboardComp()) {
							long screenId = dashboardComp.getScreenId();
							dashboardComp.setScreenId(screenId);
							pstmtComp.setString(1, userId);
							pstmtComp.setLong(2, dashboardpage.getTabId());
							pstmtComp.setLong(3, dashboardComp.getScreenId());
							pstmtComp.setString(4, dashboardComp.getTitle());
							String compUri = URLDecoder.decode(dashboardComp
									.getUri());
							compUri = compUri.replace("<![CDATA[", "").replace(
									"]]>", "");
							pstmtComp.setString(5, compUri);
							pstmtComp.setInt(6, dashboardComp.getWidth());
							pstmtComp.setInt(7, dashboardComp.getHeight());
							pstmtComp.setInt(8, dashboardComp.getRowNo());
							pstmtComp.setInt(9, dashboardComp.getColumnNo());
							pstmtComp.setString(10, "U");
							pstmtComp.setString(11, userId);
							pstmtComp.setString(12, dashboardComp.getCompType());
							pstmtComp.setString(13, dashboardComp.getCompName());
							pstmtComp.setString(14, dashboardComp.getDbrResource());
							pstmtComp.executeUpdate();
						}
					}
				}
			}
			isSaved = true;
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception in ProfileServiceEJB  saveTabs== >");
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			try {
				if (pstmtComp != null) {
					pstmtComp.close();
					pstmtComp = null;
				}
				if (pstmtPages != null) {
					pstmtPages.close();
					pstmtPages = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				BaseLogger.log("0",null,null,"Exception :ProfileServiceEJB saveTabs:==>\n" + e.getMessage());
				throw new ITMException(e);
			}
		}
		return isSaved;
	}

	/**
	 * Returns one more than the highest PAGE_ID for the user, or one more than the highest COMP_ID
	 * on one of the user's pages. For example, a maximum of 4 gives 5. With no matching rows, MAX
	 * yields SQL NULL, which getInt reads as 0, so the result is 1. A query failure is only
	 * printed, and the starting value 1 is returned.
	 */
	private int getNextSeq(String tableName, String userId, int pageIdParam,
			Connection conn) throws RemoteException, Exception {
		int sequenceNo = 1;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String seqSQL = "";
		try {
			if ("DASHBOARD_PAGES".equalsIgnoreCase(tableName)) {
				seqSQL = "SELECT MAX(PAGE_ID) FROM DASHBOARD_PAGES WHERE USER_ID = ?";
			} else if ("DASHBOARD_COMP".equalsIgnoreCase(tableName)) {
				seqSQL = "SELECT MAX(COMP_ID) FROM DASHBOARD_COMP WHERE USER_ID = ?"
						+ " AND PAGE_ID = ?";
			}
			stmt = conn.prepareStatement(seqSQL);
			stmt.setString(1, userId);
			if ("DASHBOARD_COMP".equalsIgnoreCase(tableName)) {
				stmt.setInt(2, pageIdParam);
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				sequenceNo = rs.getInt(1) + 1;
			}
			BaseLogger.log("3",null,null,"sequenceNo>>"+sequenceNo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {
				BaseLogger.log("0",null,null,"Exception :ProfileServiceEJB saveTabs:==>\n" + e.getMessage());
				throw new ITMException(e);
			}
		}
		return sequenceNo;
	}

	/**
	 * Returns null when the path is not a regular file, when ParseProfile.parse returns false, or
	 * when anything throws. getTabs treats null the same as an empty list.
	 */
	private List<DashboradPage> loadProfileFromFile(String fileName,
			String forUserId) {
		List<DashboradPage> tabdaos = null;
		try {
			BaseLogger.log("3",null,null,fileName + " a valid Profile file.");
			File profileFile = new File(fileName);
			if (profileFile.isFile()) {				
				ParseProfile pp = new ParseProfile(forUserId);
				if (pp.parse(profileFile)) {
					tabdaos = pp.getTabdaos();
				}
			} else {
				BaseLogger.log("3",null,null,fileName + " not a valid Profile file.");
			}
		} catch (Exception e) {
			BaseLogger.log("3",null,null,"Unable to load profile from file " + fileName
					+ e.getMessage());
			e.printStackTrace();
		}
		return tabdaos;
	}

	/**
	 * Expects screen elements, each with screenId, columnNo and rowNo children holding numbers,
	 * and ignores any other children. A field left out is not set on the component. An empty
	 * element fails on getFirstChild() and a non-number fails in the constructor; both exceptions
	 * reach the caller.
	 */
	@Override
	public Boolean saveScreenPositions(String userId, String posXmlStr,
			UserInfoBean userInfo) throws Exception {
		Boolean isUpdated = false;
		DashboradComponent screen = null;
		BaseLogger.log("3",userInfo,null,"Unmarshall Screens....");
		List<DashboradComponent> screens = new ArrayList<DashboradComponent>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// the positions XML comes from the client, so no DTDs or external entities
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = factory
				.newDocumentBuilder()
				.parse(new ByteArrayInputStream(posXmlStr.getBytes()));
		NodeList screenNodeList = doc.getElementsByTagName("screen");
		for (int i = 0; i < screenNodeList.getLength(); i++) {
			Node s = screenNodeList.item(i);
			screen = new DashboradComponent();
			NodeList spNodeList = s.getChildNodes();
			for (int j = 0; j < spNodeList.getLength(); j++) {
				Node sp = spNodeList.item(j);
				if (sp.getNodeName().equals("screenId")) {
					screen.setScreenId(new Long(sp.getFirstChild()
							.getNodeValue()));
				} else if (sp.getNodeName().equals("columnNo")) {
					screen.setColumnNo(new Integer(sp.getFirstChild()
							.getNodeValue()));
				} else if (sp.getNodeName().equals("rowNo")) {
					screen.setRowNo(new Integer(sp.getFirstChild()
							.getNodeValue()));
				}
			}
			screens.add(screen);
		}
		// Collecting every screen before the update means a parse error leaves the database
		// untouched.
		isUpdated = updateScreenPositions(userId, screens, userInfo);
		return isUpdated;
	}
	/*
	 * Finds the route locality closest to the given client coordinates
	 */
	@Override
	public String getDashboardLocacity(double clientLongitude, double clientLattitude, String userId,
			UserInfoBean userInfo) throws ITMException {
		String closestLocCode = "";
		String closestLocDescr = "";
		
		Connection connection = null;
		PreparedStatement statement = null;
		PreparedStatement statement1 = null;
		ResultSet resultSet =null;
		ResultSet resultSet1 =null;
		String transDB  = "";
		String sql = "SELECT LONGITUDE, LATTITUDE,LOCALITY_CODE, DESCR FROM SPRS_ROUTE WHERE SPRS_CODE=? "
		+ "AND LONGITUDE IS NOT NULL";
		String countSql = "SELECT COUNT(1) FROM SPRS_ROUTE WHERE SPRS_CODE=? AND LONGITUDE IS NOT NULL";
		try{
			ConnDriver connDriver = new ConnDriver();
			transDB = userInfo.getTransDB();
			connection = connDriver.getConnectDB(transDB);
			

			statement1 = connection.prepareStatement(countSql);
			statement1.setString(1, userId);
			resultSet1 = statement1.executeQuery();
			if(resultSet1.next()){
				int cordSize = resultSet1.getInt(1);
				if(cordSize > 0){
					GeolocationBean.TwoDCoordinates[] coordinateArray = new GeolocationBean.TwoDCoordinates[cordSize];
					
					statement = connection.prepareStatement(sql);
					statement.setString(1, userId);
					resultSet = statement.executeQuery();
					int i = 0;
					while (resultSet.next()) {
						// Longitude and latitude are read as strings and parsed, so a non-numeric
						// value ends the search through the catch block below. Note the argument
						// orders: TwoDCoordinates takes latitude first, while getClosest takes
						// longitude first.
						double dBLongitude = Double.parseDouble(resultSet.getString(1));
				    	double dBLatitude = Double.parseDouble(resultSet.getString(2));
				    	String localityCode = resultSet.getString(3);
				    	String localityDescr = resultSet.getString(4);
				    	GeolocationBean.TwoDCoordinates coordinate = new GeolocationBean.TwoDCoordinates(dBLatitude, dBLongitude, localityCode, localityDescr);
						coordinateArray[i] = coordinate;
						i++;
					}
					
					GeolocationBean geoLocationBean = new GeolocationBean();
					int index = geoLocationBean.getClosest(clientLongitude, clientLattitude, coordinateArray);
					GeolocationBean.TwoDCoordinates twoDCoordinates = coordinateArray[index];
					closestLocCode = twoDCoordinates.getLocalityCode();
					closestLocDescr = twoDCoordinates.getLocalityDescr();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(connection != null) {
					connection.close();
					connection = null;
					
				}
				if(resultSet != null && resultSet1 != null) {
					resultSet.close();
					resultSet1.close();
					resultSet = null;
					resultSet1 = null;
				}
				if(statement != null) {
					statement.close();
					statement = null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new ITMException(e);
			}
		}
		
		
	    return "You are at "+closestLocCode+" ["+closestLocDescr+"]";
	}
	
}
