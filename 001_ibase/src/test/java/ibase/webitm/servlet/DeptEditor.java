package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpClient;

import ibase.IbaseServer;

/**
 * The departments transaction h1dept (201_web_itemchange.sql) as the web editors see it: a signed-in
 * browser and the shipped page that opens an editor (webitm/jsp/fwd.jsp), which keeps the editor's
 * core model (CORE_MDL_ID) and the object's master bean (&lt;obj&gt;Bean) in the session, which the
 * servlets then work on.
 */
class DeptEditor
{
	/**
	 * Only starts the server; signing in and opening an editor are separate steps.
	 */
	static void prepare() throws Exception
	{
		IbaseServer.start();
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
		// The editor's model is kept in the session under coreModelId. fwd.jsp answers "opened"
		// once it and the master bean are there.
		assertEquals("opened", IbaseServer.post(browser, "webitm/jsp/fwd.jsp", "OBJ_NAME", objName, "EDIT_FLAG", "A", "CORE_MDL_ID", coreModelId));
	}

	/** The department record as the form sends it (form 1, record 1, add mode, saveLevel 1). */
	static String form(String deptCode, String descr)
	{
		// Values go inside CDATA, so & and < need no escaping, but a value containing "]]>" breaks
		// the XML.
		return form("h1dept", "descr", "<dept_code><![CDATA[" + deptCode + "]]></dept_code><descr><![CDATA[" + descr + "]]></descr>");
	}

	/** A record of form 1 of the object as the form sends it, focused on the column. */
	static String form(String objName, String focusedColumn, String fields)
	{
		// The header fixes add mode A, key value 1, saveLevel 1 and forcedSave false. fields must
		// be ready-made elements named after the object's columns.
		return "<Root><Header0><objName><![CDATA[" + objName + "]]></objName><pageContext><![CDATA[2]]></pageContext>"
			+ "<editFlag><![CDATA[A]]></editFlag><focusedColumn><![CDATA[" + focusedColumn + "]]></focusedColumn><objContext><![CDATA[1]]></objContext>"
			+ "<forcedSave><![CDATA[false]]></forcedSave><keyValue><![CDATA[1]]></keyValue><pkValues><![CDATA[]]></pkValues><saveLevel><![CDATA[1]]></saveLevel></Header0>"
			+ "<Detail1 objContext=\"1\" objName=\"" + objName + "\" domID=\"1\" dbID=\"\"><attribute selected=\"N\" updateFlag=\"A\" status=\"N\" pkNames=\"\" />"
			+ fields + "</Detail1></Root>";
	}
}
