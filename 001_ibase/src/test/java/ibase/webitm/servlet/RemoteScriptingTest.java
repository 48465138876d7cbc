package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/**
 * The remote-scripting servlets (RemoteScriptingServlet): the page names a static method in F,
 * its arguments in P0, P1 ... ([value]) and gets the answer back in the jsrs_Payload text area.
 */
public class RemoteScriptingTest
{
	/**
	 * The text area closing right after its id means the answer payload is empty.
	 */
	static final String EMPTY_PAYLOAD = "id=\"jsrs_Payload\"></textarea>";

	@BeforeAll
	static void start() throws Exception
	{
		DeptEditor.prepare();
	}

	@Test
	void expandMenuNode() throws Exception
	{
		// the menu page makes USER1's menu (profile ADM); each folder expands to its own entries (090_user_menu.sql)
		HttpClient browser = DeptEditor.signedIn();
		String page = IbaseServer.post(browser, "webitm/jsp/WelcomeITM.jsp");
		assertTrue(page.contains("/ibase/webitm/menu/ADM/tree.js"), page);
		// C is the call id echoed in jsrsLoaded('jsrs1'); arguments go in square brackets. The
		// payload comes back HTML-escaped, hence &quot; and &gt;.
		String finance = IbaseServer.post(browser, "MakeTreeServlet", "C", "jsrs1", "F", "getTreeChild", "P0", "[FIN.1]");
		assertTrue(finance.contains("jsrsLoaded('jsrs1')") && finance.contains("ITEM ID=&quot;FIN.1.1&quot;") && finance.contains("&gt;Vouchers&lt;"), finance);
		// Expanding FIN.1 must give only that folder's entries, none from Payments or Sales.
		assertFalse(finance.contains("Payments") || finance.contains("Sales"), finance);
		String sales = IbaseServer.post(browser, "MakeTreeServlet", "C", "jsrs2", "F", "getTreeChild", "P0", "[SAL.1]");
		assertTrue(sales.contains("&gt;Sales Orders&lt;") && sales.contains("ITEM ID=&quot;SAL.1.9&quot;") && !sales.contains("Vouchers"), sales);
	}

	@Test
	void saveAbortAndItemChange() throws Exception
	{
		HttpClient browser = DeptEditor.signedIn();
		DeptEditor.open(browser, "H1RS1");
		// the description is mandatory: a blank one comes back as the validation error
		String refused = IbaseServer.post(browser, "RSSave", "F", "saveChanges", "P0", "[h1dept]", "P1", "[" + DeptEditor.form("H1D10", "") + "]");
		assertTrue(refused.contains("VMFLDBLANK") && refused.contains("column_name=&quot;descr&quot;"), refused);
		// a complete one is validated and saved
		String form = "[" + DeptEditor.form("H1D10", "Stores") + "]";
		String saved = IbaseServer.post(browser, "RSSave", "F", "saveChanges", "P0", "[h1dept]", "P1", form);
		assertTrue(saved.contains("&lt;TranID&gt;H1D10&lt;/TranID&gt;"), saved);
		// The department row is read back to prove the save reached the database.
		assertEquals("Stores", TransactionEditorServletsTest.departmentDescr("H1D10"));
		// Abort answers with an empty payload.
		assertTrue(IbaseServer.post(browser, "RSSave", "F", "abort", "P0", "[h1dept]").contains(EMPTY_PAYLOAD));
		// item change on the transaction identifier of h1edi fills in its EDI file settings
		DeptEditor.open(browser, "H1RS2", "h1edi");
		String ediForm = "[" + DeptEditor.form("h1edi", "tran_id", "<tran_id><![CDATA[SO]]></tran_id><file_path/><window_name/>") + "]";
		String changed = IbaseServer.post(browser, "RSItemChange", "F", "getItemChange", "P0", "[h1edi]", "P1", ediForm);
		assertTrue(changed.contains("&lt;file_path&gt;/IBASEHOME/edi/sorder.csv&lt;/file_path&gt;"), changed);
	}

	@Test
	void refusedCalls() throws Exception
	{
		String noSession = IbaseServer.post(IbaseServer.client(), "MakeTreeServlet", "C", "jsrs1", "F", "getTreeChild", "P0", "[H1NODE]");
		// A client that never signed in gets SESSION_EXPIRED through the error callback for its
		// call id.
		assertTrue(noSession.contains("jsrsError('jsrs1','SESSION_EXPIRED')"), noSession);
		String unknown = IbaseServer.post(DeptEditor.signedIn(), "RSSave", "F", "dropTables", "P0", "[h1dept]");
		// A function name the servlet does not offer is refused; the call id is empty because no C
		// was sent.
		assertTrue(unknown.contains("jsrsError('','Invalid function call to server')"), unknown);
	}
}
