package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.http.HttpClient;
import java.nio.file.Files;

import ibase.IbaseServer;
import ibase.utility.CommonConstants;

/**
 * The departments transaction h1dept (201_web_itemchange.sql) as the web editors see it: its form
 * metadata file, a signed-in browser, and the editor page that opens it. The pages of the browser
 * client are not part of the program, so openEditor.jsp stands in for the page that opened an
 * editor: it keeps the editor's core model (CORE_MDL_ID) and the object's master bean
 * (&lt;obj&gt;Bean) in the session, which the servlets then work on.
 */
class H1Editor
{
	/** The data window of the department form (page 2, form 1). */
	static final String FORM_METADATA = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<SybaseEDataWindow>\n"
		+ "\t<TableDefinition>\n"
		+ "\t\t<table_column>\n\t\t\t<type size=\"10\">char(10)</type>\n\t\t\t<update>yes</update>\n\t\t\t<updatewhereclause>yes</updatewhereclause>\n\t\t\t<key>yes</key>\n\t\t\t<name>dept_code</name>\n\t\t\t<dbname>DEPARTMENT.DEPT_CODE</dbname>\n\t\t</table_column>\n"
		+ "\t\t<table_column>\n\t\t\t<type size=\"60\">char(60)</type>\n\t\t\t<update>yes</update>\n\t\t\t<updatewhereclause>yes</updatewhereclause>\n\t\t\t<name>descr</name>\n\t\t\t<dbname>DEPARTMENT.DESCR</dbname>\n\t\t</table_column>\n"
		+ "\t\t<retrieve>PBSELECT( VERSION(400) TABLE(NAME=\"DEPARTMENT\" ) COLUMN(NAME=\"DEPARTMENT.DEPT_CODE\") COLUMN(NAME=\"DEPARTMENT.DESCR\")) </retrieve>\n"
		+ "\t\t<update>DEPARTMENT</update>\n"
		+ "\t</TableDefinition>\n"
		+ "</SybaseEDataWindow>\n";

	static final String OPEN_EDITOR = "<%@ page import=\"ibase.webitm.bean.*,ibase.utility.UserInfoBean\" %><%"
		+ "UserInfoBean user = (UserInfoBean) session.getAttribute(\"USER_INFO\");"
		+ "String obj = request.getParameter(\"OBJ_NAME\");"
		+ "ITMTransactionCoreModel core = new ITMTransactionCoreModel(obj);"
		+ "core.setUserInfo(user); core.setEditFlag(\"A\"); core.masterStateful.getContextTitlesList(obj, user);"
		+ "session.setAttribute(request.getParameter(\"CORE_MDL_ID\"), core);"
		+ "MasterBean bean = new MasterBean(); bean.setUserInfo(user); bean.setObjName(obj);"
		+ "session.setAttribute(obj + \"Bean\", bean);"
		+ "%>opened";

	static void prepare() throws Exception
	{
		IbaseServer.start();
		CommonConstants.setIBASEHOME();
		File metadataDir = new File(CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "deploy" + File.separator + "ibase.ear" + File.separator + "metadata");
		metadataDir.mkdirs();
		Files.writeString(new File(metadataDir, "h1dept21.xml").toPath(), FORM_METADATA);
		File page = new File(IbaseServer.WAR + "/h1/openEditor.jsp");
		page.getParentFile().mkdirs();
		Files.writeString(page.toPath(), OPEN_EDITOR);
	}

	static HttpClient signedIn() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		return browser;
	}

	static void open(HttpClient browser, String coreModelId) throws Exception
	{
		open(browser, coreModelId, "h1dept");
	}

	static void open(HttpClient browser, String coreModelId, String objName) throws Exception
	{
		assertEquals("opened", IbaseServer.post(browser, "h1/openEditor.jsp", "OBJ_NAME", objName, "CORE_MDL_ID", coreModelId));
	}

	/** The department record as the form sends it (form 1, record 1, add mode, saveLevel 1). */
	static String form(String deptCode, String descr)
	{
		return form("h1dept", "descr", "<dept_code><![CDATA[" + deptCode + "]]></dept_code><descr><![CDATA[" + descr + "]]></descr>");
	}

	/** A record of form 1 of the object as the form sends it, focused on the column. */
	static String form(String objName, String focusedColumn, String fields)
	{
		return "<Root><Header0><objName><![CDATA[" + objName + "]]></objName><pageContext><![CDATA[2]]></pageContext>"
			+ "<editFlag><![CDATA[A]]></editFlag><focusedColumn><![CDATA[" + focusedColumn + "]]></focusedColumn><objContext><![CDATA[1]]></objContext>"
			+ "<forcedSave><![CDATA[false]]></forcedSave><keyValue><![CDATA[1]]></keyValue><pkValues><![CDATA[]]></pkValues><saveLevel><![CDATA[1]]></saveLevel></Header0>"
			+ "<Detail1 objContext=\"1\" objName=\"" + objName + "\" domID=\"1\" dbID=\"\"><attribute selected=\"N\" updateFlag=\"A\" status=\"N\" pkNames=\"\" />"
			+ fields + "</Detail1></Root>";
	}
}
