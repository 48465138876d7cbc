/*
 * Builds a user's dashboard from stored tab and screen definitions and renders each tab as an HTML
 * page. buildDashBoard may first seed default tabs through parseXML, which turns a fixed XML
 * layout into one DashboardBean per tab and passes each to tabManagerBean. It then calls
 * generateXmlAll, which reads the user's owned and published tabs from the database and joins one
 * TAB element per tab, each built by getScreens. That XML goes to a SAX parser with this object as
 * handler, so startDocument, startElement, characters and endElement share the flag, buffer and
 * writer fields, write one resource/temp HTML file per tab, and fill the lists and tab-id map read
 * through the getters. checkForBIUser separately edits a user's profile.xml, removing the tab that
 * holds a "BI" value or adding one copied from the AllUsers profile through insertBITab.
 */
package ibase.bean;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Extends DefaultHandler so that buildDashBoard can pass this same instance to a SAX parser; the
 * callbacks below fill the list, map and file fields that the getters then return.
 */
public class DashboardBean extends DefaultHandler implements Serializable {
	private String title;
	private String uri;
	private String width;
	private String height;
	private String colorSchem;
	private String positionX;
	private String positionY;
	private int maxScreen;
	/**
	 * Counts SCREEN elements inside the current TAB. It is reset to 0 at each TAB start, so the
	 * first screen of every tab gets iframe name "window1" and oWin index 1-1.
	 */
	private int screenCnt;
	private String tabId;

	public String getTabId() {
		return tabId;
	}

	public void setTabId(String tabId) {
		this.tabId = tabId;
	}

	private String tab_owner;

	public String getTab_owner() {
		return tab_owner;
	}

	public void setTab_owner(String tab_owner) {
		this.tab_owner = tab_owner;
	}

	private String oldTitle;

	public String getOldTitle() {
		return oldTitle;
	}

	public void setOldTitle(String oldTitle) {
		this.oldTitle = oldTitle;
	}

	/**
	 * Used both to decide which default layout buildDashBoard seeds and to receive each
	 * DashboardBean that parseXML builds.
	 */
	TabManagerBean tabManagerBean = new TabManagerBean();
	private StringBuffer welcomeStr;
	private boolean screenNoFlag;
	private boolean screenFlag;
	private boolean titleFlag;
	private boolean tabTitleFlag;
	private boolean uriFlag;
	private boolean widthFlag;
	private boolean heightFlag;
	private boolean colorFlag;
	private boolean positionFlag;
	private boolean newWindowFlag;
	private boolean tabUriFlag;
	/**
	 * True when the current tab's HTML file was found on disk at TAB start. While it is true,
	 * every HTML append for that tab is skipped, but the title and URI lists are still filled.
	 */
	private boolean fileExistFlag;

	/**
	 * Defaults to "S" and is replaced only when a parsed TAB carries a presentationStyle
	 * attribute.
	 */
	private String presentationStyle = "S";
	private boolean profileFlag;
	private boolean isUserSpecific;
	/**
	 * Set by buildDashBoard to the upper-cased user name and used as the prefix of the per-tab
	 * HTML file names. When it is null, the names carry no prefix.
	 */
	private String user = null;
	private String profile = null;
	/**
	 * The lists below gain one entry per matching element in document order: titleList per
	 * TAB_TITLE, uriList per TAB, tabUriList per TAB_URI and isNewWindowList per IS_NEW_WINDOW.
	 * They line up by index only when every TAB carries each of these elements, and getScreens
	 * omits TAB_URI and IS_NEW_WINDOW when the column is null.
	 */
	private ArrayList titleList = null;
	private ArrayList uriList = null;
	private String isNewWindow;
	private ArrayList tabUriList = null;
	private ArrayList isNewWindowList = null;
	/**
	 * Opened at each TAB start when no HTML file exists, then written, flushed and closed at that
	 * TAB's end, so it refers to one tab at a time.
	 */
	FileWriter fileWriter = null;
	private boolean isFileExist;
	private String tabTitle;
	private String tabURI;

	private String tabImage;
	private ArrayList screenList;
	private StringBuffer fileContent;
	/**
	 * Keyed by TAB id attribute with empty values. As a TreeMap of strings, it orders "10" before
	 * "2".
	 */
	private TreeMap tabIDMap;
	/**
	 * Collects text from characters() and is emptied after every end tag. The content seen at an
	 * end tag is therefore all text since the previous end tag, which for the leaf elements built
	 * here is just their own text.
	 */
	private StringBuffer tagContent = null;
	/**
	 * Taken from the current TAB's presentationStyle attribute; the value "P" makes the URI end
	 * tag close its iframe at once.
	 */
	private String presentStyle;
	/**
	 * Starts at 1 and is changed only through setTabCol, which parseXML calls for a NO_COLS
	 * element.
	 */
	private int noOfCols = 1;
	private int srnCols = 1;
	private String style = null;
	private String type = null;

	/**
	 * Fills in the application home only when TOMCAT_HOME is null or blank. Any failure is logged
	 * and swallowed, so construction itself never throws.
	 */
	public DashboardBean() {
		try {
			if (CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0)
			{
				CommonConstants.setIBASEHOME();
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Error in DashboardBean constructor -- " + e);
		}
	}

	public void setTabTitle(String tabTitle) {
		this.tabTitle = tabTitle;
	}

	public String getTabTitle() {
		return tabTitle;
	}

	public void setPresentationStyle(String presentationStyle) {
		this.presentationStyle = presentationStyle;
	}

	public String getPresentationStyle() {
		return this.presentationStyle;
	}

	public void setTabCol(int noOfCols) {
		this.noOfCols = noOfCols;
	}

	public int getTabCol() {
		return this.noOfCols;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getStyle() {
		return this.style;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return this.type;
	}

	public void setTabURI(String tabURI) {
		this.tabURI = tabURI;
	}

	public String getTabURI() {
		return tabURI;
	}

	/**
	 * Returns the map built by the last SAX parse, or null before any parse has run.
	 */
	public TreeMap getTabIDMap() throws Exception {
		return tabIDMap;
	}

	public void setIsNewWindow(String isNewWindow) {
		this.isNewWindow = isNewWindow;
	}

	public String getIsNewWindow() {
		return isNewWindow;
	}

	public void setScreenList(ArrayList screenList) {
		this.screenList = screenList;
	}

	public ArrayList getScreenList() {
		return screenList;
	}

	/**
	 * Copies the template file into userFile one byte at a time through the FileWriter. Exceptions
	 * are only logged, so callers see no failure even though the method declares one.
	 */
	private void createUserProfile(File userFile, String xmlTemplate) throws Exception {
		int read = -1;
		try {
			FileWriter fw = new FileWriter(userFile);
			BufferedInputStream bufInputStream = new BufferedInputStream(new FileInputStream(xmlTemplate));
			while ((read = bufInputStream.read()) != -1) {
				fw.write(read);
			}
			fw.flush();
			fw.close();
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception ==> createUserProfile() :" + e);
		}
	}

	/**
	 * Writes a fixed profile with four tabs (ids 1, 2, 3 and 99), where only tab 2 holds screens:
	 * two at X=4 with Y of 2 and 235. Unlike createUserProfile, errors are logged and rethrown.
	 */
	private void createAllUsrProfile(File allUsrProf) throws Exception {
		StringBuffer buff = new StringBuffer();
		int read = -1;
		try {
			buff.append("<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>");
			buff.append("<ROOT>");
			/* ---Tab1 START--- */
			buff.append("<TAB id='1' type='S'>");
			buff.append("<STYLE>F</STYLE>");
			buff.append("<TAB_TITLE>My BI</TAB_TITLE>");
			buff.append("<TAB_URI><![CDATA[NA]]></TAB_URI>");
			buff.append("<IS_NEW_WINDOW>NO</IS_NEW_WINDOW>");
			buff.append("<IMAGE>../images/compose.gif</IMAGE>");
			buff.append("</TAB>");
			/* ---Tab1 END--- */
			/* ---Tab2 START--- */
			buff.append("<TAB id='2' type='S'>");
			buff.append("<STYLE>A</STYLE>");
			buff.append("<TAB_TITLE>BI</TAB_TITLE>");
			buff.append("<TAB_URI><![CDATA[NA]]></TAB_URI>");
			buff.append("<IS_NEW_WINDOW>NO</IS_NEW_WINDOW>");
			buff.append("<IMAGE>../images/compose.gif</IMAGE>");
			/* ---Screen1 START--- */
			buff.append("<SCREEN id='1'>");
			buff.append("<TITLE>Business Areas</TITLE>");
			buff.append("<TAB_ID>2</TAB_ID>");
			buff.append("<COL_ID>1</COL_ID>");
			buff.append("<URI>../../bi/jsp/banames.jsp</URI>");
			buff.append("<WIDTH>200</WIDTH>");
			buff.append("<HEIGHT>230</HEIGHT>");
			buff.append("<POSITION X='4' Y='2'/>");
			buff.append("</SCREEN>");
			/* ---Screen1 END--- */
			/* ---Screen2 START--- */
			buff.append("<SCREEN id='2'>");
			buff.append("<TITLE>User Reports</TITLE>");
			buff.append("<TAB_ID>2</TAB_ID>");
			buff.append("<COL_ID>2</COL_ID>");
			buff.append("<URI>../../bi/jsp/userBiDB.jsp</URI>");
			buff.append("<IS_URI_EDITABLE>NO</IS_URI_EDITABLE>");
			buff.append("<WIDTH>200</WIDTH>");
			buff.append("<HEIGHT>204</HEIGHT>");
			buff.append("<POSITION X='4' Y='235'/>");
			buff.append("</SCREEN>");
			/* ---Screen2 END--- */
			buff.append("</TAB>");
			/* ---Tab2 END--- */
			/* ---Tab3 START--- */
			buff.append("<TAB id='3' type='S'>");
			buff.append("<STYLE>F</STYLE>");
			buff.append("<TAB_TITLE>ITM</TAB_TITLE>");
			buff.append("<TAB_URI><![CDATA[../webitm/jsp/WelcomeITM.jsp]]></TAB_URI>");
			buff.append("<IS_NEW_WINDOW>YES</IS_NEW_WINDOW>");
			buff.append("<IMAGE>../images/compose.gif</IMAGE>");
			buff.append("</TAB>");
			/* ---Tab3 END--- */
			/* ---Tab99 START--- */
			buff.append("<TAB id='99' type='S'>");
			buff.append("<STYLE>F</STYLE>");
			buff.append("<TAB_TITLE>Classic</TAB_TITLE>");
			buff.append("<IS_NEW_WINDOW>NO</IS_NEW_WINDOW>");
			buff.append("<TAB_URI><![CDATA[../jsp/InsightClassic.jsp]]></TAB_URI>");
			buff.append("</TAB>");
			/* ---Tab99 END--- */
			buff.append("</ROOT>");
			// The whole document is built in memory first, so the file is only opened once the XML
			// text is complete.
			FileWriter fw = new FileWriter(allUsrProf);
			fw.write(buff.toString());
			fw.flush();
			fw.close();

		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception ==> createAllUserProfile() :" + e);
			throw e;
		}

	}

	/**
	 * Writes a publish profile that holds just the single type 'P' tab 99; errors are logged and
	 * rethrown.
	 */
	private void createPublishProfile(File pubProf) throws Exception {
		StringBuffer buff = new StringBuffer();
		try {
			buff.append("<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>");

			buff.append("<ROOT>");
			/* ---Tab99 START--- */
			buff.append("<TAB id='99' type='P'>");
			buff.append("<TAB_TITLE>Classic</TAB_TITLE>");
			buff.append("<IS_NEW_WINDOW>NO</IS_NEW_WINDOW>");
			buff.append("<TAB_URI><![CDATA[../jsp/InsightClassic.jsp]]></TAB_URI>");
			buff.append("</TAB>");
			/* ---Tab99 END--- */
			buff.append("</ROOT>");
			FileWriter fw = new FileWriter(pubProf);
			fw.write(buff.toString());
			fw.flush();
			fw.close();

		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception ==> createPublishProfile() :" + e);
			throw e;
		}
	}

	/**
	 * Picks AllUsers/Profile.xml when isUserSpecific is true, else
	 * Publish/AllProfiles/Profile.xml, creates any missing folder, and regenerates the file
	 * whenever the file or one of its folders was missing.
	 */
	private void checkDefaultExist(boolean isUserSpecific) throws Exception {
		try {
			String srcParentDir = null;
			String srcDir = null;
			String srcFile = null;
			boolean isExists = true;
			File srcParentDirFile = null;
			File srcDirFile = null;
			File srcFileObj = null;

			if (isUserSpecific) {
				srcDir = CommonConstants.APPLICATION_CONTEXT + "resource" + File.separator + "AllUsers";
				srcFile = CommonConstants.APPLICATION_CONTEXT + "resource" + File.separator + "AllUsers" + File.separator + "Profile.xml";
			} else {
				srcParentDir = CommonConstants.APPLICATION_CONTEXT + "resource" + File.separator + "Publish";
				srcDir = CommonConstants.APPLICATION_CONTEXT + "resource" + File.separator + "Publish" + File.separator + "AllProfiles";
				srcFile = CommonConstants.APPLICATION_CONTEXT + "resource" + File.separator + "Publish" + File.separator + "AllProfiles" + File.separator
						+ "Profile.xml";
			}
			srcParentDirFile = srcParentDir != null ? new File(srcParentDir) : null;
			srcDirFile = new File(srcDir);
			srcFileObj = new File(srcFile);
			// Only the publish path has a parent folder; when it is missing, both levels are
			// created and the profile is rebuilt even if the later checks would pass.
			if (srcParentDirFile != null && !srcParentDirFile.exists()) {
				srcParentDirFile.mkdirs();
				srcDirFile.mkdirs();
				isExists = false;
			}

			if (!(srcDirFile.exists())) {
				srcDirFile.mkdirs();
				isExists = false;
			}
			if (!(srcFileObj.exists()))
				isExists = false;

			// An existing profile file is left untouched; only a missing one, or one whose folder
			// had to be created, is rewritten.
			if (!isExists) {
				if (isUserSpecific) {
					createAllUsrProfile(srcFileObj);
				} else {
					createPublishProfile(srcFileObj);
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception ==> checkDefaultExist() :" + e);
			throw e;
		}

	}

	/**
	 * Builds one TAB element for the tab identified by id and title. Rows come either from the
	 * owner's own profile or from profiles published to the given profile. The TAB id attribute is
	 * idValue, not the database id, and the screens appear in SCREEN_ID order.
	 */
	public static String getScreens(String id, String title, String owner, String profile, int idValue,
			String transDB) throws SQLException {

		String sql = "";

		sql = "SELECT BI_PROFILE.UI_ID,BI_PROFILE.P_STYLE,BI_PROFILE.TYPE,BI_PROFILE.STYLE,BI_PROFILE.UI_TITLE,"
				+ "  BI_PROFILE.TAB_URI,BI_PROFILE.IS_NEW_WINDOW,BI_PROFILE_DET.SCREEN_ID, BI_PROFILE_DET.SCREEN_TITLE,BI_PROFILE_DET.SCREEN_URI,BI_PROFILE_DET.WIDTH,"
				+ "  BI_PROFILE_DET.HEIGHT,BI_PROFILE_DET.POSITION_X,BI_PROFILE_DET.POSITION_Y,BI_PROFILE_DET.COL_ID"
				+ " FROM BI_PROFILE,BI_PROFILE_DET  "
				+ " WHERE BI_PROFILE.UI_ID = BI_PROFILE_DET.UI_ID AND BI_PROFILE.OWNER = BI_PROFILE_DET.OWNER AND BI_PROFILE.OWNER="
				+ "? AND BI_PROFILE.UI_ID = " + id + " AND BI_PROFILE.UI_TITLE =?" +
				" UNION " + " SELECT BI_PROFILE.UI_ID,BI_PROFILE.P_STYLE,BI_PROFILE.TYPE,BI_PROFILE.STYLE,BI_PROFILE.UI_TITLE, "
				+ " BI_PROFILE.TAB_URI,BI_PROFILE.IS_NEW_WINDOW,BI_PROFILE_DET.SCREEN_ID, BI_PROFILE_DET.SCREEN_TITLE,BI_PROFILE_DET.SCREEN_URI,BI_PROFILE_DET.WIDTH, "
				+ " BI_PROFILE_DET.HEIGHT,BI_PROFILE_DET.POSITION_X,BI_PROFILE_DET.POSITION_Y,BI_PROFILE_DET.COL_ID "
				+ " FROM BI_PROFILE,PUBLISH_PORTAL_ADV,BI_PROFILE_DET " + " WHERE BI_PROFILE.UI_ID=BI_PROFILE_DET.UI_ID "
				+ " AND BI_PROFILE.OWNER = BI_PROFILE_DET.OWNER " + " AND BI_PROFILE.UI_ID = PUBLISH_PORTAL_ADV.UI_ID "
				+ " AND BI_PROFILE.OWNER = PUBLISH_PORTAL_ADV.OWNER " + " AND PUBLISH_PORTAL_ADV.PUBLISH_TO ="
				+ "? AND BI_PROFILE.UI_ID = " + id + " AND BI_PROFILE.UI_TITLE =?"
				+ " ORDER BY UI_ID,SCREEN_ID";

		Connection con = null;
		Statement mStatement = null;
		PreparedStatement stmt = null;
		ResultSet mResultSet = null;

		String tranID = null;
		boolean falg = false;
		ConnDriver conDriver = new ConnDriver();
		try {
			con = conDriver.getConnectDB(transDB);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		conDriver = null;

		// These start as empty strings, so when the query returns no rows the TAB is still
		// emitted, with empty attributes, an empty STYLE, an empty CDATA TAB_URI and no SCREEN
		// children.
		String id1 = "", presentationStyle = "", type = "", STYLE = "", title1 = "", isnewwindow = "", uri = "";
		PreparedStatement pstmt = con.prepareStatement(sql);
		// The placeholders are bound in order: owner and title for the owned half of the UNION,
		// then profile and title for the published half. The id is written into the text of both
		// halves.
		pstmt.setString(1, owner);
		pstmt.setString(2, title);
		pstmt.setString(3, profile);
		pstmt.setString(4, title);
		ResultSet rs = pstmt.executeQuery();
		List<Screen> list = new ArrayList<Screen>();
		// Tab-level columns repeat on every joined row, so each row overwrites them and the last
		// row's values are the ones written into the TAB element.
		while (rs.next()) {
			id1 = rs.getString("ui_id");
			presentationStyle = rs.getString("P_STYLE");
			// The type is fixed at "S" whatever the TYPE column holds.
			type = "S";
			STYLE = rs.getString("STYLE");
			isnewwindow = rs.getString("IS_NEW_WINDOW");
			uri = rs.getString("tab_uri");
			Screen screen = new Screen();
			screen.setTitle(rs.getString("SCREEN_TITLE"));
			screen.setUri(rs.getString("SCREEN_URI"));
			screen.setWidth(rs.getString("WIDTH"));
			screen.setHeight(rs.getString("HEIGHT"));
			screen.setPositionX(rs.getString("POSITION_X"));
			screen.setPositionY(rs.getString("POSITION_Y"));
			screen.setSrnColId(rs.getString("COL_ID"));
			screen.setScreenID(rs.getString("SCREEN_ID"));
			list.add(screen);
		}
		rs.close();
		pstmt.close();
		// The connection is closed before any XML is built; everything needed afterwards is
		// already held in list and the tab-level strings.
		con.close();

		StringBuilder value = new StringBuilder();

		// extract the TAB_ID value from the tab URI so it can be replaced with the new tab id
		String oldTabId = uri;
		if (oldTabId != null) {
			if (oldTabId.contains("TAB_ID")) {
				// Worked example: for uri "a.jsp?TAB_ID=12&X=1", this cut gives "TAB_ID=12&X=1",
				// the '&' cut gives "TAB_ID=12", and skipping the 7 characters of "TAB_ID=" leaves
				// "12".
				oldTabId = oldTabId.substring(oldTabId.indexOf("TAB_ID="));

				if (oldTabId.indexOf("&") != -1) {
					oldTabId = oldTabId.substring(0, oldTabId.indexOf("&"));
				}

				oldTabId = oldTabId.substring(oldTabId.indexOf("TAB_ID=") + 7);
			}
		}

		String newUri = uri;
		if (newUri != null) {
			// The replace targets every occurrence of the extracted value, not only the one after
			// TAB_ID=. For example, uri "x.jsp?TAB_ID=1&N=1" with idValue 7 becomes
			// "x.jsp?TAB_ID=7&N=7". When uri has no TAB_ID, oldTabId equals the whole uri and this
			// branch is skipped.
			if (newUri.contains("TAB_ID") && (newUri.indexOf(oldTabId) != -1)) {
				newUri = newUri.replace(oldTabId, idValue + "");
			}
		}

		// The TAB carries the presentationStyle and type attributes that parseXML and startElement
		// read back, and the screens' TAB_ID elements below keep the database id id1.
		value.append("<TAB id='" + idValue + "'" + " presentationStyle='" + presentationStyle.trim() + "'" + " type='"
				+ type.trim() + "'" + ">");

		if (STYLE != null) {
			value.append("<STYLE>" + STYLE.trim() + "</STYLE>");
		}
		value.append("<TAB_TITLE>" + title + "</TAB_TITLE>");

		// TAB_URI and IS_NEW_WINDOW are omitted when the column is null, which shifts the SAX
		// handler's tabUriList and isNewWindowList relative to titleList.
		if (uri != null)
			value.append("<TAB_URI><![CDATA[" + newUri + "]]></TAB_URI>");
		if (isnewwindow != null)
			value.append("<IS_NEW_WINDOW>" + isnewwindow + "</IS_NEW_WINDOW>");

		value.append("<IMAGE>../images/compose.gif</IMAGE>");

		// Screens with a null SCREEN_ID are skipped. Each emitted screen is marked IS_URI_EDITABLE
		// NO, and the URI goes in CDATA so '&' in query strings does not break parsing.
		for (Screen s : list) {
			if(s.getScreenID() != null) {
			value.append("<SCREEN id='" + s.getScreenID() + "'>");

			value.append("<TITLE>" + s.getTitle() + "</TITLE>");

			// A non-null COL_ID column only decides whether TAB_ID and COL_ID appear; the COL_ID
			// text written is the screen id.
			if (s.getSrnColId() != null) {
				value.append("<TAB_ID>" + id1 + "</TAB_ID>");
				value.append("<COL_ID>" + s.getScreenID() + "</COL_ID>");
			}
			value.append("<URI><![CDATA[" + s.getUri() + "]]></URI>");
			value.append("<IS_URI_EDITABLE>NO</IS_URI_EDITABLE>");

			if (s.getWidth() != null)
				value.append("<WIDTH>" + s.getWidth() + "</WIDTH>");
			if (s.getHeight() != null)
				value.append("<HEIGHT>" + s.getHeight() + "</HEIGHT>");
			if (s.getPositionX() != null && s.getPositionY() != null)
				value.append("<POSITION X='" + s.getPositionX() + "' Y='" + s.getPositionY() + "'/>");
			value.append("</SCREEN>");
		}}
		value.append("</TAB>");

		return value.toString();
	}

	/**
	 * Returns a ROOT element holding one TAB per distinct title and id pair that the user owns or
	 * that is published to the user's profile, in UI_ID order. Each TAB is filled by a separate
	 * getScreens call, and each of those calls opens its own connection.
	 */
	public String generateXmlAll(String owner, String transDB) throws SQLException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet mResultSet = null;
		ConnDriver conDriver = new ConnDriver();
		try {
			con = conDriver.getConnectDB(transDB);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		conDriver = null;
		// The user's profile_id is what PUBLISH_PORTAL_ADV.PUBLISH_TO is matched against. If no
		// users row matches, profilevalue stays null.
		String portalQuery = "select profile_id from users where code=?";
		String profilevalue = null;

		stmt = con.prepareStatement(portalQuery);
		stmt.setString(1, owner.trim());
		mResultSet = stmt.executeQuery();
		if (mResultSet.next()) {
			profilevalue = mResultSet.getString("profile_id");
		}
		mResultSet.close();
		mResultSet = null;
		stmt.close();
		stmt = null;

		// The UNION removes duplicate pairs, so a tab that is both owned and published is listed
		// once.
		String sql = " SELECT BI_PROFILE.UI_TITLE, BI_PROFILE.UI_ID "
				+ " FROM BI_PROFILE,BI_PROFILE_DET "
				+ " WHERE BI_PROFILE.UI_ID = BI_PROFILE_DET.UI_ID AND " + " BI_PROFILE.OWNER = BI_PROFILE_DET.OWNER "
				+ " AND BI_PROFILE.OWNER=? " + " UNION " +

				" SELECT BI_PROFILE.UI_TITLE,BI_PROFILE.UI_ID " + " FROM BI_PROFILE,PUBLISH_PORTAL_ADV,BI_PROFILE_DET "
				+ " WHERE BI_PROFILE.UI_ID=BI_PROFILE_DET.UI_ID " + " AND BI_PROFILE.OWNER = BI_PROFILE_DET.OWNER "
				+ " AND BI_PROFILE.UI_ID = PUBLISH_PORTAL_ADV.UI_ID "
				+ " AND BI_PROFILE.OWNER = PUBLISH_PORTAL_ADV.OWNER " + " AND PUBLISH_PORTAL_ADV.PUBLISH_TO =?"
				+

				" ORDER BY UI_ID ";

		StringBuilder value = new StringBuilder();
		value.append("<ROOT>");
		ResultSet rs1 = null;
		boolean result = false;
		try {
			stmt = con.prepareStatement(sql);
			stmt.setString(1, owner.trim());
			stmt.setString(2, profilevalue.trim());
			rs1 = stmt.executeQuery();
			HashMap map = new HashMap();
			int inn = 0;
			// The tabs are renumbered from 1 in row order. For example, UI_IDs 5 and 9 become TAB
			// ids 1 and 2, which in turn give file names ending in _1 and _2 during the SAX parse.
			while (rs1.next()) {
				inn = inn + 1;
				value.append(getScreens(rs1.getString("ui_id"), rs1.getString("ui_title"), owner, profilevalue.trim(),
						inn, transDB));
			}

			// The closing ROOT tag is appended only when the loop finishes. If an exception is
			// caught first, the returned text is unclosed, the SAX parse in buildDashBoard fails,
			// and it returns false.
			value.append("</ROOT>");
			rs1.close();
			stmt.close();
			con.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			stmt.close();
			con.close();
		}
		return value.toString();
	}

	/**
	 * Parses str into a DOM. For each TAB_TITLE element it takes the parent TAB and builds a fresh
	 * DashboardBean from the TAB's attributes and child elements, with one Screen per SCREEN
	 * child, then passes that bean and name to tabManagerBean. Empty elements get defaults: title
	 * "Title", style "P", one column, URI "NA" and new window "NO".
	 */
	public void parseXML(String str, String name) throws Exception {
		InputStream is = new ByteArrayInputStream(str.getBytes());
		DocumentBuilderFactory dbFactory = null;
		DocumentBuilder documentBuilder = null;
		Document doc = null;
		NodeList screenChildList = null;
		int ctr = 0;
		int tCtr = 0;
		int sCtr = 0;
		Node currChild = null;
		Node screenChild = null;
		Screen screenObj = null;
		ArrayList<Screen> screenList = null;
		DashboardBean dashboard = null;
		NodeList tabTitleNodeList = null;
		Node tabTitle = null;
		Node tabNode = null;
		NodeList tabChildList = null;

		dbFactory = DocumentBuilderFactory.newInstance();
		// DOCTYPE declarations are rejected, so the parse fails on any input that declares one.
		dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		documentBuilder = dbFactory.newDocumentBuilder();
		doc = documentBuilder.parse(is);

		// Tabs are located through their TAB_TITLE children, so a TAB without a TAB_TITLE produces
		// no bean, and a TAB with two titles produces two.
		tabTitleNodeList = doc.getElementsByTagName("TAB_TITLE");
		for (ctr = 0; ctr < tabTitleNodeList.getLength(); ctr++) {
			dashboard = new DashboardBean();
			screenList = new ArrayList<Screen>();
			tabTitle = tabTitleNodeList.item(ctr);
			tabNode = tabTitle.getParentNode();
			tabChildList = tabNode.getChildNodes();
			if (tabNode != null && tabNode.getAttributes() != null
					&& tabNode.getAttributes().getNamedItem("presentationStyle") != null)
				if (tabNode.getAttributes().getNamedItem("presentationStyle").getNodeValue() != null) {
					String presentationStyle = tabNode.getAttributes().getNamedItem("presentationStyle").getNodeValue();
					dashboard.setPresentationStyle(presentationStyle);
				}
			if (tabNode != null && tabNode.getAttributes() != null
					&& tabNode.getAttributes().getNamedItem("type") != null)
				if (tabNode.getAttributes().getNamedItem("type").getNodeValue() != null) {
					String type = tabNode.getAttributes().getNamedItem("type").getNodeValue();
					dashboard.setType(type);
				}
			if (tabNode != null && tabNode.getAttributes() != null
					&& tabNode.getAttributes().getNamedItem("id") != null)
				if (tabNode.getAttributes().getNamedItem("id").getNodeValue() != null) {
					String id = tabNode.getAttributes().getNamedItem("id").getNodeValue();
					dashboard.setTabId(id);
				}

			// Child matching ignores case for every name except SCREEN below, and whitespace text
			// nodes match none of the names, so they are skipped.
			for (tCtr = 0; tCtr < tabChildList.getLength(); tCtr++) {
				currChild = tabChildList.item(tCtr);
				if (currChild.getNodeName().equalsIgnoreCase("TAB_TITLE")) {
					if (currChild.getFirstChild() != null) {
						dashboard.setTabTitle(currChild.getFirstChild().getNodeValue());
					} else {
						dashboard.setTabTitle("Title");
					}
				} else if (currChild.getNodeName().equalsIgnoreCase("STYLE")) {
					if (currChild.getFirstChild() != null) {
						dashboard.setStyle(currChild.getFirstChild().getNodeValue());
					} else {
						dashboard.setStyle("P");
					}
				} else if (currChild.getNodeName().equalsIgnoreCase("NO_COLS")) {
					if (currChild.getFirstChild() != null) {
						dashboard.setTabCol(Integer.parseInt(currChild.getFirstChild().getNodeValue()));
					} else {
						dashboard.setTabCol(1);
					}

				} else if (currChild.getNodeName().equalsIgnoreCase("TAB_URI")) {
					if (currChild.getFirstChild() != null) {
						dashboard.setTabURI(currChild.getFirstChild().getNodeValue());
					} else {
						dashboard.setTabURI("NA");
					}
				} else if (currChild.getNodeName().equalsIgnoreCase("IS_NEW_WINDOW")) {
					if (currChild.getFirstChild() != null) {
						dashboard.setIsNewWindow(currChild.getFirstChild().getNodeValue());
					} else {
						dashboard.setIsNewWindow("NO");
					}
				} else if (currChild.getNodeName().equals("SCREEN")) {
					screenObj = new Screen();
					if (currChild.getAttributes().getNamedItem("id") != null) {
						screenObj.setScreenID(currChild.getAttributes().getNamedItem("id").getNodeValue());
					} else {
						screenObj.setScreenID("");
					}
					screenChildList = currChild.getChildNodes();
					for (sCtr = 0; sCtr < screenChildList.getLength(); sCtr++) {
						screenChild = screenChildList.item(sCtr);

						if (screenChild.getNodeName().equalsIgnoreCase("TITLE")) {
							if (screenChild.getFirstChild() != null) {
								screenObj.setTitle(screenChild.getFirstChild().getNodeValue());
							} else {
								screenObj.setTitle("");
							}
						} else if (screenChild.getNodeName().equalsIgnoreCase("URI")) {
							if (screenChild.getFirstChild() != null) {
								screenObj.setUri(screenChild.getFirstChild().getNodeValue());
							} else {
								screenObj.setUri("");
							}
						} else if (screenChild.getNodeName().equalsIgnoreCase("COL_ID")) {
							if (screenChild.getFirstChild() != null) {
								screenObj.setSrnColId(screenChild.getFirstChild().getNodeValue());
							} else {
								screenObj.setSrnColId("");
							}
						}
						else if (screenChild.getNodeName().equalsIgnoreCase("IS_URI_EDITABLE")) {
							if (screenChild.getFirstChild() != null) {
								screenObj.setIsURIEditable(screenChild.getFirstChild().getNodeValue());
							} else {
								screenObj.setIsURIEditable("YES");
							}
						}
						else if (screenChild.getNodeName().equalsIgnoreCase("WIDTH")) {
							if (screenChild.getFirstChild() != null) {
								screenObj.setWidth(screenChild.getFirstChild().getNodeValue());
							} else {
								screenObj.setWidth("");
							}
						} else if (screenChild.getNodeName().equalsIgnoreCase("HEIGHT")) {
							if (screenChild.getFirstChild() != null) {
								screenObj.setHeight(screenChild.getFirstChild().getNodeValue());
							} else {
								screenObj.setHeight("");
							}
						} else if (screenChild.getNodeName().equalsIgnoreCase("TAB_ID")) {
							if (screenChild.getFirstChild() != null) {
								screenObj.setsrnTabId(screenChild.getFirstChild().getNodeValue());
							} else {
								screenObj.setsrnTabId("1");
							}
						} else if (screenChild.getNodeName().equalsIgnoreCase("COL_ID")) {
							if (screenChild.getFirstChild() != null) {
								screenObj.setSrnColId(screenChild.getFirstChild().getNodeValue());
							} else {
								screenObj.setSrnColId("1");
							}
						} else if (screenChild.getNodeName().equalsIgnoreCase("POSITION")) {
							if (screenChild.getAttributes().getNamedItem("X") != null) {
								screenObj.setPositionX(screenChild.getAttributes().getNamedItem("X").getNodeValue());
							} else {
								screenObj.setPositionX("");
							}

							if (screenChild.getAttributes().getNamedItem("Y") != null) {
								screenObj.setPositionY(screenChild.getAttributes().getNamedItem("Y").getNodeValue());
							} else {
								screenObj.setPositionY("");
							}
						}
					}
					// The screen list object is shared by every screen of this tab and attached to
					// the bean on each child pass, so the bean ends up holding all of them.
					screenList.add(screenObj);
				}
				dashboard.setScreenList(screenList);
			}
			// The call is made once per tab, with the bean fully filled in.
			tabManagerBean.insertPortalAndPortalDetailsAndPublisPortalforExistTabs(dashboard, name);
		}
	}

	/**
	 * Seeds default tabs according to the two tabManagerBean checks, then reads the user's tabs
	 * from the database and SAX-parses them into per-tab HTML files and the list fields. It
	 * returns true only when every step completes; any exception yields false without being logged
	 * or rethrown.
	 */
	public boolean buildDashBoard(String name, boolean isUserSpecific, String transDB) throws Exception {

		boolean retValue = false;

		try {
			String allUsers = "<ROOT><TAB id='1' type='S'><STYLE>F</STYLE><TAB_TITLE>My BI</TAB_TITLE><TAB_URI><![CDATA[NA]]></TAB_URI><IS_NEW_WINDOW>NO</IS_NEW_WINDOW><IMAGE>../images/compose.gif</IMAGE></TAB><TAB id='2' type='S'><STYLE>A</STYLE><TAB_TITLE>BI</TAB_TITLE><TAB_URI><![CDATA[NA]]></TAB_URI><IS_NEW_WINDOW>NO</IS_NEW_WINDOW><IMAGE>../images/compose.gif</IMAGE><SCREEN id='1'><TITLE>Business Areas</TITLE><TAB_ID>2</TAB_ID><COL_ID>1</COL_ID><URI>../../bi/jsp/banames.jsp</URI><WIDTH>200</WIDTH><HEIGHT>230</HEIGHT><POSITION X='4' Y='2'/></SCREEN><SCREEN id='2'><TITLE>User Reports</TITLE><TAB_ID>2</TAB_ID><COL_ID>2</COL_ID><URI>../../bi/jsp/userBiDB.jsp</URI><IS_URI_EDITABLE>NO</IS_URI_EDITABLE><WIDTH>200</WIDTH><HEIGHT>204</HEIGHT><POSITION X='4' Y='235'/></SCREEN></TAB><TAB id='3' type='S'><STYLE>F</STYLE><TAB_TITLE>ITM</TAB_TITLE><TAB_URI><![CDATA[../webitm/jsp/WelcomeITM.jsp]]></TAB_URI><IS_NEW_WINDOW>YES</IS_NEW_WINDOW><IMAGE>../images/compose.gif</IMAGE></TAB><TAB id='999' type='S'><STYLE>F</STYLE><TAB_TITLE>Classic</TAB_TITLE><IS_NEW_WINDOW>NO</IS_NEW_WINDOW><TAB_URI><![CDATA[../jsp/InsightClassic.jsp]]></TAB_URI></TAB></ROOT>";
			String biUser = "<ROOT><TAB id='1' type='S'><STYLE>F</STYLE><TAB_TITLE>My BI</TAB_TITLE><TAB_URI><![CDATA[NA]]></TAB_URI><IS_NEW_WINDOW>NO</IS_NEW_WINDOW><IMAGE>../images/compose.gif</IMAGE></TAB><TAB id='2' type='S'><STYLE>F</STYLE><TAB_TITLE>ITM</TAB_TITLE><TAB_URI><![CDATA[../webitm/jsp/WelcomeITM.jsp]]></TAB_URI><IS_NEW_WINDOW>YES</IS_NEW_WINDOW><IMAGE>../images/compose.gif</IMAGE></TAB><TAB id='999' type='S'><STYLE>F</STYLE><TAB_TITLE>Classic</TAB_TITLE><IS_NEW_WINDOW>NO</IS_NEW_WINDOW><TAB_URI><![CDATA[../jsp/InsightClassic.jsp]]></TAB_URI></TAB></ROOT>";

			// When both checks are true, the four-tab layout (My BI, BI with two screens, ITM,
			// Classic) is seeded. When only isUserExists is true, the three-tab layout without BI
			// is seeded. When isUserExists is false, nothing is seeded.
			if (tabManagerBean.isBiUserExists(name.trim()) && tabManagerBean.isUserExists(name.trim()))
				parseXML(allUsers, name.trim());

			if ((tabManagerBean.isBiUserExists(name.trim()) == false)
					&& (tabManagerBean.isUserExists(name.trim()) == true)) {

				parseXML(biUser, name.trim());

			}

			// The user name is upper-cased before the database lookup and before it becomes the
			// prefix of the HTML file names, while the seeding above used only the trimmed name.
			name = name.toUpperCase();
			user = name.trim();
			String Xml = generateXmlAll(name.trim(), transDB);
			SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
			// Passing this as the handler runs the callbacks below. startDocument resets all state
			// first, so repeated calls on one bean do not mix results.
			saxParser.parse(new InputSource(new ByteArrayInputStream(Xml.getBytes())), this);

			retValue = true;

		} catch (Exception e) {
			// A false return also covers a partial run: HTML files written for earlier tabs stay
			// on disk.
			retValue = false;
		}
		return retValue;
	}

	/**
	 * Loads resource/<loginUser>/profile.xml and looks for a ROOT child that has an element whose
	 * first text is "BI", matched without regard to case. A BI user without such a tab gets one
	 * inserted; a non-BI user who has one loses it and the file is rewritten. Errors are only
	 * printed. Being synchronized, calls on the same instance run one at a time.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void checkForBIUser(String loginUser, boolean isBIUser) throws Exception {
		try {
			String userDir = null;
			userDir = CommonConstants.APPLICATION_CONTEXT + "resource" + File.separator + loginUser + File.separator
					+ "profile.xml";
			boolean isTabPresent = false;
			int tabCnt = -1;
			File file = new File(userDir);
			file.exists();
			E12GenericUtility genericUtility = new E12GenericUtility();
			Document dom = genericUtility.parseFile(file);
			Node rootElement = dom.getElementsByTagName("ROOT").item(0);
			NodeList rootNodeList = rootElement.getChildNodes();
			// This count includes whitespace text nodes between TABs. For example, three indented
			// TABs give 7 children, and 7 becomes the id of an inserted BI tab.
			int tabCnt1 = rootNodeList.getLength();
			BaseLogger.log("3", null, null, "checkForBIUser    $$$$$$$$$$[" + rootNodeList.getLength() + "]$$$$$$$$");
			for (int cnt = 0; cnt < rootNodeList.getLength(); cnt++) {
				Node tabNode = rootNodeList.item(cnt);
				if (tabNode != null) {
					NodeList tabNodeList = tabNode.getChildNodes();
					for (int i = 0; i < tabNodeList.getLength(); i++) {
						short nodeType = tabNodeList.item(i).getNodeType();
						Node currentNode = tabNodeList.item(i);
						if (nodeType == Node.ELEMENT_NODE) {
							if (tabNodeList.item(i) == null || tabNodeList.item(i).getFirstChild() == null
									|| tabNodeList.item(i).getFirstChild().getNodeValue() == null) {
								continue;
							}
							// The break leaves only the inner loop, so when several tabs match,
							// tabCnt ends as the index of the last one.
							if (tabNodeList.item(i).getFirstChild().getNodeValue().equalsIgnoreCase("BI")) {
								BaseLogger.log("3", null, null, "BI tabCnt        [" + cnt + "]");
								tabCnt = cnt;
								isTabPresent = true;
								break;

							}
						}
					}
				}
			}

			// insertBITab receives the ROOT child count as biCnt and uses it as the new tab's id.
			if (isBIUser && !isTabPresent) {
				insertBITab(dom, userDir, tabCnt1);
			}

			// tabCnt indexes rootNodeList, the same list that it was computed from, so the removed
			// node is exactly the matching ROOT child.
			if (!isBIUser && isTabPresent && tabCnt != -1) {

				BaseLogger.log("3", null, null, "tabCnt    [" + tabCnt + "]");
				TransformerFactory tfactory = TransformerFactory.newInstance();
				Transformer tr = tfactory.newTransformer();
				Element remelement = (Element) rootNodeList.item(tabCnt);
				remelement.getParentNode().removeChild(remelement);
				dom.normalize();
				Source source = new DOMSource(dom);
				// The transform writes the modified DOM over the same profile.xml that was read.
				Result dest = new StreamResult(new FileOutputStream(file));
				tr.transform(source, dest);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public ArrayList getTitleList() throws Exception {
		return this.titleList;
	}

	public ArrayList getURIList() throws Exception {
		return this.uriList;
	}

	public ArrayList getTabUriList() throws Exception {
		return this.tabUriList;
	}

	public ArrayList getNewWindowList() throws Exception {
		return this.isNewWindowList;
	}

	/**
	 * Resets every buffer, flag, list and the tab-id map at the start of each parse. The lists are
	 * replaced by new objects, so lists obtained earlier from the getters keep their old contents.
	 */
	@Override
	public void startDocument() {
		fileContent = new StringBuffer();
		welcomeStr = new StringBuffer();
		title = "";
		uri = "";
		width = "";
		height = "";
		colorSchem = "";
		positionX = "";
		positionY = "";
		maxScreen = 0;
		screenCnt = 0;

		// flag initialization

		profileFlag = false;
		screenNoFlag = false;
		screenFlag = false;
		titleFlag = false;
		uriFlag = false;
		widthFlag = false;
		heightFlag = false;
		colorFlag = false;
		positionFlag = false;
		tabTitleFlag = false;
		newWindowFlag = false;
		fileExistFlag = false;
		tabUriFlag = false;

		// list initialization

		uriList = new ArrayList();
		titleList = new ArrayList();
		isNewWindowList = new ArrayList();
		tabUriList = new ArrayList();

		tabIDMap = new TreeMap();
		tagContent = new StringBuffer();

		presentStyle = "";

	}

	/**
	 * Drives HTML generation from start tags. TAB opens a new page, SCREEN opens a script block,
	 * and POSITION emits the window-creation script using the width and height already captured
	 * from that screen's WIDTH and HEIGHT end tags.
	 */
	@Override
	public void startElement(String uri, String localName, String rawName, Attributes attributes) {

		try {
			// Each TAB starts its own HTML file, resource/temp/tab<user>_<id>.html, and the matching
			// relative URL is recorded in uriList. Tab ids are kept in a TreeMap, which orders
			// them as strings: "10" comes before "2".
			if (rawName.equals("TAB")) {

				// The id attribute is used as given, so the ids that generateXmlAll renumbered are
				// the ones that appear in the map and file names.
				String tabID = attributes.getValue("id");
				tabIDMap.put(tabID, "");

				String tabURI = null;
				presentStyle = attributes.getValue("presentationStyle");
				// Worked example: user "ABC" and tab id "2" give fileKey "ABC_2", the disk file
				// resource/temp/tabABC_2.html, and the URL "../resource/temp/tabABC_2.html".
				String fileKey = (user == null ? "" : user + "_") + tabID;
				tabURI = CommonConstants.APPLICATION_CONTEXT + "resource" + File.separator + "temp" + File.separator
						+ "tab" + fileKey + ".html";

				uriList.add("../resource/temp/tab" + fileKey + ".html");

				File f = new File(tabURI);

				String folder = CommonConstants.APPLICATION_CONTEXT + "resource" + File.separator + "temp";

				File f1 = new File(folder);
				// File.delete removes a directory only when it is empty, so the temp folder
				// normally survives while this tab's file is removed. The exists check below is
				// true only when that deletion did not take effect.
				f1.delete();
				f.delete();
				if (!f1.exists()) {
					f1.mkdir();
				}

				if (f.exists()) {
					fileExistFlag = true;
				} else {

					fileExistFlag = false;
					// The writer stays open until this TAB's end tag, where the whole buffered
					// page is written at once.
					fileWriter = new FileWriter(tabURI);

					// Page header: the stylesheet, an empty titles array with its index, and the
					// body.js include, followed by calls to win_init and lib_doc_size.
					fileContent.append("<HTML>");
					fileContent.append("<HEAD>");
					fileContent.append("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"../../css/style.css\">");
					fileContent.append("</HEAD>");
					fileContent.append("<BODY marginleft=\"0\" marginheight=\"0\">");
					fileContent.append("<script>\n");
					fileContent.append("var titles=new Array();\n");
					fileContent.append("titleindex=0;\n");
					fileContent.append("</script>\n");
					fileContent.append("<script src=\"../../js/body.js\"></script>\n");
					fileContent.append("<script>\n");
					fileContent.append("win_init();\n");
					fileContent.append("winpage = new lib_doc_size();");
					fileContent.append("</script>\n");
				}
				// The screen counter restarts for every tab, giving per-tab iframe names and oWin
				// indexes.
				screenCnt = 0;

			} else if (rawName.equals("TAB_TITLE")) {
				tabTitleFlag = true;
			} else if (rawName.equals("NO_OF_SCREEN")) {
				screenNoFlag = true;
			} else if (rawName.equals("SCREEN")) {

				// This script block is closed by the TITLE end tag, right after its addWindow
				// call.
				if (!fileExistFlag)
					fileContent.append("<script>\n");
				screenFlag = true;
				screenCnt++;
			} else if (rawName.equals("URI")) {
				uriFlag = true;
			} else if (rawName.equals("TITLE")) {
				titleFlag = true;
			} else if (rawName.equals("WIDTH")) {
				widthFlag = true;
			} else if (rawName.equals("HEIGHT")) {
				heightFlag = true;
			} else if (rawName.equals("COLOR_SCHEM")) {
				colorFlag = true;
			} else if (rawName.equals("POSITION")) {
				positionFlag = true;
				if (!fileExistFlag) {
					// POSITION must follow WIDTH and HEIGHT inside a SCREEN; otherwise
					// create_window would get the previous screen's size, or "" for the first
					// screen.
					positionX = attributes.getValue("X");
					positionY = attributes.getValue("Y");

					fileContent.append(" <script>" + "document.write(endWin());\n");

					// Worked example: X=4, Y=2, width 200 and height 230 emit
					// "create_window(wins-1,4,2,200,230);".
					fileContent.append(" create_window(wins-1," + positionX + "," + positionY + "," + width + ","
							+ height + ");\n");

					// An X value of "-1" also minimizes the window. For the third screen this
					// emits "oWin[3-1].minimize();".
					if (positionX.equalsIgnoreCase("-1")) {
						fileContent.append(" oWin[" + screenCnt + "-1].minimize();");
					}

					fileContent.append(" </script>\n");

				}
			} else if (rawName.equals("IS_NEW_WINDOW")) {
				newWindowFlag = true;
			} else if (rawName.equals("TAB_URI")) {
				tabUriFlag = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * SAX may deliver one element's text in several pieces, so the pieces are appended and read as
	 * a whole only at the end tag.
	 */
	@Override
	public void characters(char chars[], int start, int length) {

		try {
			tagContent.append(chars, start, length);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Acts on each completed element's trimmed text: it finishes the tab page at TAB, adds iframe
	 * markup for URI, WIDTH and HEIGHT, and records titles, new-window flags and tab URIs in the
	 * lists.
	 */
	@Override
	public void endElement(String uri, String localName, String rawName) {

		try {
			// Trimming drops the whitespace between elements, which matters for the list entries
			// and for the iframe attributes.
			String tContent = tagContent.toString().trim();

			// Appends the closing tags and writes the page, then empties the buffer so the next
			// TAB starts a fresh page.
			if (rawName.equals("TAB")) {
				presentStyle = "";
				if (!fileExistFlag) {
					fileContent.append("</BODY>");
					fileContent.append("</HTML>");
					fileWriter.write(fileContent.toString());
					fileWriter.flush();
					fileWriter.close();
					fileContent.delete(0, fileContent.length());
				}
			} else if (rawName.equals("TAB_TITLE")) {
				titleList.add(tContent);
				tabTitleFlag = false;
			} else if (rawName.equals("NO_OF_SCREEN")) {
				screenNoFlag = false;
			} else if (rawName.equals("SCREEN")) {
				screenFlag = false;
			} else if (rawName.equals("URI")) {
				if (!fileExistFlag) {
					// The iframe tag is left open here; for styles other than "P", the WIDTH and
					// HEIGHT end tags add their attributes and HEIGHT closes it.
					fileContent.append("<iframe name=\"window" + screenCnt + "\" " + "src=\"" + tContent + "\" "
							+ "scrolling=no frameborder=\"0\" ");

					// For presentation style "P", the iframe is closed right after the src
					// attribute.
					if ("P".equals(presentStyle))
						fileContent.append("></iframe>\n");
				}
				uriFlag = false;
			} else if (rawName.equals("TITLE")) {
				if (!fileExistFlag) {
					// The title is escaped for JavaScript, so a title such as He said "Hi" is
					// written as He said \"Hi\" inside the string literal.
					fileContent.append("addWindow(\"" + StringEscapeUtils.escapeJavaScript(tContent) + "\");\n");
					fileContent.append("</script>\n");
				}

				titleFlag = false;
			} else if (rawName.equals("WIDTH")) {
				if (!fileExistFlag) {
					// The width is kept in a field because the POSITION start tag needs it later
					// for create_window.
					width = tContent;
					fileContent.append(" width=\"" + tContent + "\"");
				}
				widthFlag = false;
			} else if (rawName.equals("HEIGHT")) {
				if (!fileExistFlag) {
					height = tContent;
					// The height is kept for create_window as well, and this end tag closes the
					// iframe with border=0.
					fileContent.append(" height=\"" + tContent + "\"" + "  border=0></iframe>\n");
				}
				heightFlag = false;
			}
			else if (rawName.equals("COLOR_SCHEM")) {
				colorFlag = true;

			} else if (rawName.equals("POSITION")) {
				positionFlag = false;
			} else if (rawName.equals("IS_NEW_WINDOW")) {
				// Entries are added even for tabs whose HTML file already existed, so the lists
				// cover every parsed tab.
				isNewWindowList.add(tContent);
				newWindowFlag = false;
			} else if (rawName.equals("TAB_URI")) {
				tabUriList.add(tContent);
				tabUriFlag = false;
			}
			// Runs after every end tag, including ones not handled above, so text never carries
			// over into the next element's content.
			tagContent.delete(0, tagContent.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No work is left here, because each tab's file is written and closed at its own TAB end tag.
	 */
	@Override
	public void endDocument() {
	}

	/**
	 * Copies the tab titled "BI" from resource/AllUsers/Profile.xml into dom as a new TAB with id
	 * biCnt (or 1 when biCnt is 0 or less) and writes dom to filePath. When the AllUsers profile
	 * has no such tab, nothing is inserted or written. Errors are logged and rethrown.
	 */
	public void insertBITab(Document dom, String filePath, int biCnt) throws Exception {
		String retStr = null;
		String type = "";
		try {
			String appl_ctx = CommonConstants.APPLICATION_CONTEXT;
			Node writeNode = null;
			String allProfilePath = appl_ctx + "resource" + File.separator + "AllUsers" + File.separator
					+ "Profile.xml";
			Document allProfileDom = new E12GenericUtility().parseFile(allProfilePath);
			NodeList allProfileList = allProfileDom.getElementsByTagName("TAB");
			int nodeListCnt = 0;
			int childNodeCnt = 0;
			NodeList childNodeList = null;
			Node tabNode = null;
			// Only the inner loop breaks, so when several TABs are titled "BI", the last one
			// becomes writeNode.
			for (nodeListCnt = 0; nodeListCnt < allProfileList.getLength(); nodeListCnt++) {
				tabNode = allProfileList.item(nodeListCnt);
				childNodeList = tabNode.getChildNodes();

				for (childNodeCnt = 0; childNodeCnt < childNodeList.getLength(); childNodeCnt++) {
					short nodeType = childNodeList.item(childNodeCnt).getNodeType();
					Node currentNode = childNodeList.item(childNodeCnt);
					if (nodeType == Node.ELEMENT_NODE) {

						if ((childNodeList.item(childNodeCnt).getNodeName()).equalsIgnoreCase("TAB_TITLE")&& (childNodeList.item(childNodeCnt ).getFirstChild().getNodeValue()).equalsIgnoreCase("BI")) {
							
							writeNode = tabNode;
							break;
						}
					}
				}

			}
			File file = new File(filePath);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Element rootElement = dom.getDocumentElement();
			NodeList domTabNodeList = dom.getElementsByTagName("TAB");
			int domTabLastNodeListLength = domTabNodeList.getLength();
			// The new tab goes before the second TAB of dom. With tabs My BI, ITM and Classic, BI
			// lands between My BI and ITM. With fewer than two TABs, item(1) is null and
			// insertBefore appends the tab at the end of ROOT.
			Node domTabLastNode = domTabNodeList.item(1);

			if (writeNode != null) {
				int tabId = 1;
				// A biCnt of 0 or below falls back to id 1; any positive count is used unchanged.
				if (biCnt <= 0) {
					tabId = 1;
				} else {
					tabId = biCnt;
				}
				String tabID = String.valueOf(tabId);
				BaseLogger.log("3", null, null, "DashBoard Bean    [" + tabID + "]");
				// The style defaults to "S" and the type to "", unless the template TAB carries
				// those attributes.
				String presentationStyle = "S";
				if (writeNode.getAttributes().getNamedItem("presentationStyle") != null)
					presentationStyle = writeNode.getAttributes().getNamedItem("presentationStyle").getNodeValue();
				if (writeNode.getAttributes().getNamedItem("type") != null)
					type = writeNode.getAttributes().getNamedItem("type").getNodeValue();
				Element tabElement = dom.createElement("TAB");
				tabElement.setAttribute("id", tabID);
				tabElement.setAttribute("type", type);
				tabElement.setAttribute("presentationStyle", presentationStyle);
				// The TAB element is attached before it is filled, so the children appended below
				// appear in the document directly.
				rootElement.insertBefore(tabElement, domTabLastNode);

				NodeList tabChilds = writeNode.getChildNodes();
				int nodesLength = tabChilds.getLength();
				String screenID;
				for (int i = 0; i < nodesLength; i++) {
					short nodeType = tabChilds.item(i).getNodeType();
					Node currentNode = tabChilds.item(i);
					if (nodeType == Node.ELEMENT_NODE) {
						// Each SCREEN is rebuilt element by element, keeping its id attribute and
						// its direct children's text, CDATA or X and Y attributes.
						if (currentNode.getNodeName().equals("SCREEN")) {
							screenID = currentNode.getAttributes().getNamedItem("id").getNodeValue();
							BaseLogger.log("3", null, null, "screenID :"+screenID);
							Element screenElement = dom.createElement("SCREEN");
							screenElement.setAttribute("id", screenID);
							NodeList screenChilds = currentNode.getChildNodes();
							int screenLen = screenChilds.getLength();
							for (int x = 0; x < screenLen; x++) {
								short nodeType1 = screenChilds.item(x).getNodeType();
								Node currentNode1 = screenChilds.item(x);
								if (nodeType1 == Node.ELEMENT_NODE) {
									Element element = dom.createElement(screenChilds.item(x).getNodeName());
									if (screenChilds.item(x).getFirstChild() != null) {
										// Node type 4 is the DOM constant for a CDATA section, so
										// CDATA content such as a URI stays CDATA in the copy.
										if (screenChilds.item(x).getFirstChild().getNodeType() == 4) {
											String elementValue = screenChilds.item(x).getFirstChild() != null
													? screenChilds.item(x).getFirstChild().getNodeValue()
													: "";
													BaseLogger.log("3", null, null, "screen name: "+screenChilds.item(x).getNodeName()+"\t"+elementValue);
													CDATASection cDataSection = dom.createCDATASection(elementValue);
											element.appendChild(cDataSection);
										} else {
											String elementValue = screenChilds.item(x).getFirstChild() != null
													? screenChilds.item(x).getFirstChild().getNodeValue()
													: "";
													BaseLogger.log("3", null, null, "screen name: "+screenChilds.item(x).getNodeName()+"\t"+elementValue);
											element.appendChild(dom.createTextNode(elementValue));
										}
									} else {
										// empty elements such as POSITION carry their values as X/Y attributes
										element.setAttribute(
												screenChilds.item(x).getAttributes().getNamedItem("X").getNodeName(),
												screenChilds.item(x).getAttributes().getNamedItem("X").getNodeValue());
										element.setAttribute(
												screenChilds.item(x).getAttributes().getNamedItem("Y").getNodeName(),
												screenChilds.item(x).getAttributes().getNamedItem("Y").getNodeValue());
									}
									// Children are appended in template order, so the copied
									// screen keeps its original element order.
									screenElement.appendChild(element);
								}
							}
							tabElement.appendChild(screenElement);
						} else {
							// Tab-level elements such as STYLE, TAB_TITLE, TAB_URI and IMAGE are
							// copied as single text or CDATA children.
							Element element = dom.createElement(tabChilds.item(i).getNodeName());
							if (tabChilds.item(i).getFirstChild().getNodeType() == 4) {
								String elementValue = tabChilds.item(i).getFirstChild() != null
										? tabChilds.item(i).getFirstChild().getNodeValue()
										: "";
										CDATASection cDataSection = dom.createCDATASection(elementValue);
								element.appendChild(cDataSection);
							} else {
								String elementValue = tabChilds.item(i).getFirstChild() != null
										? tabChilds.item(i).getFirstChild().getNodeValue()
										: "";
								element.appendChild(dom.createTextNode(elementValue));
							}
							tabElement.appendChild(element);
						}
					}

				}
				// The DOM is serialized over filePath only when a BI tab was found and copied.
				DOMSource domSource = new DOMSource(dom);
				StreamResult streamResult = new StreamResult(new FileOutputStream(file));
				TransformerFactory tfactory = TransformerFactory.newInstance();
				Transformer tr = tfactory.newTransformer();
				tr.transform(domSource, streamResult);

			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :DashboardBean :insertBITab :==>" + e.getMessage());
			e.printStackTrace();
			throw e;

		}

	}
}
