/*
 * Sends forms to the transaction editor's servlets and checks their HTML, XML and tab-separated
 * answers; after a save it reads the DEPARTMENT or SOC_CALENDAR table back. An editor with state
 * is named by CORE_MDL_ID: a test opens it first, and its item change, data, copy, validation and
 * abort requests name the same id, so opening must come before the rest. Each test signs in a
 * client of its own, and the stateless servlet gets the whole form in each request instead. A
 * client with no sign-in gets an empty answer from every servlet tried.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.scheduler.SeededSchedule;

/**
 * The transaction editor's servlets on the departments transaction h1dept: toolbar actions, item
 * change, validation (and the save of the last record), form data and abort on an open editor
 * (CORE_MDL_ID), and the stateless event run. Description is a mandatory field (OBJ_ITEMCHANGE), checked by the object's
 * post_validate event (GenValidate).
 */
public class TransactionEditorServletsTest
{
	/**
	 * DeptEditor.prepare runs once before any test; this class does not call IbaseServer.start
	 * itself.
	 */
	@BeforeAll
	static void start() throws Exception
	{
		DeptEditor.prepare();
	}

	@Test
	void toolbarActions() throws Exception
	{
		HttpClient browser = DeptEditor.signedIn();
		// profile ADM holds the rights A and E on h1dept, not X
		String actions = IbaseServer.post(browser, "ITMActionsServlet", "OBJ_NAME", "h1dept", "OBJ_CTXT", "1", "PG_CTXT", "2", "EDIT_FLAG", "A");
		// ITMActionsServlet marks buttons by title, so the missing X right shows up as no Purge
		// button; RSActions below answers the same rights by id.
		assertTrue(actions.contains("title=\"Add\"") && actions.contains("title=\"Edit\"") && !actions.contains("Purge"), actions);
		String rsActions = IbaseServer.post(browser, "RSActions", "OBJ_NAME", "h1dept", "OBJ_CONTEXT", "1", "EDIT_FLAG", "A");
		assertTrue(rsActions.contains("id='A'") && rsActions.contains("id='E'") && !rsActions.contains("id='X'"), rsActions);
		// with the editor opened in edit mode, RSActions asks the object's MasterBean that fwd.jsp keeps
		assertEquals("opened", IbaseServer.post(browser, "webitm/jsp/fwd.jsp", "OBJ_NAME", "h1dept", "EDIT_FLAG", "E", "CORE_MDL_ID", "H1ED9"));
		// With the editor opened under H1ED9 in edit mode, RSActions still answers the Add and
		// Edit buttons and no Purge.
		String opened = IbaseServer.post(browser, "RSActions", "OBJ_NAME", "h1dept", "OBJ_CONTEXT", "1", "EDIT_FLAG", "E");
		assertTrue(opened.contains("title=\"Add\"") && opened.contains("title=\"Edit\"") && !opened.contains("Purge"), opened);
	}

	/** The description of the department in the table, null when there is no such department. */
	static String departmentDescr(String deptCode) throws Exception
	{
		// Opens a new connection on each call and reads the committed table, not any editor's
		// data.
		try (Connection conn = DriverManager.getConnection(BackgroundJobsTest.driverUrl(), "root", "");
			PreparedStatement pstmt = conn.prepareStatement("SELECT DESCR FROM DEPARTMENT WHERE DEPT_CODE = ?"))
		{
			pstmt.setString(1, deptCode);
			ResultSet rs = pstmt.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	void validationSavesTheDepartment() throws Exception
	{
		HttpClient browser = DeptEditor.signedIn();
		DeptEditor.open(browser, "H1ED4");
		// The key is made new on each run, for example a nanoTime ending in 56789 gives H1V6789,
		// so a rerun rarely meets a department that is already saved.
		String deptCode = "H1V" + (System.nanoTime() % 10000);
		// the department is the transaction's last record (saveLevel 1): validated, then saved
		String saved = IbaseServer.post(browser, "ITMValidatorServlet", "CORE_MDL_ID", "H1ED4", "OBJ_NAME", "h1dept", "XML_STR", DeptEditor.form(deptCode, "Research lab"));
		// The save answers Success with the department code itself as TranID, and the table then
		// holds the description that was sent.
		assertTrue(saved.contains("<status>Success</status><TranID>" + deptCode + "</TranID>"), saved);
		assertEquals("Research lab", departmentDescr(deptCode));
		// the saved editor is closed
		assertFalse(IbaseServer.post(browser, "ITMDataServlet", "ACTION", "COPY_DATA", "CORE_MDL_ID", "H1ED4", "OBJ_NAME", "h1dept", "OBJ_CTXT", "1", "PG_CTXT", "2", "EDIT_FLAG", "A").contains("Research lab"));
	}

	@Test
	void changeShowCopyAndAbort() throws Exception
	{
		HttpClient browser = DeptEditor.signedIn();
		DeptEditor.open(browser, "H1ED1");
		String form = DeptEditor.form("H1D01", "Quality");
		// FOCUSED_COL names the field whose change is handled; an answer without Errors means the
		// change was accepted.
		String changed = IbaseServer.post(browser, "ITMItemChangeServlet", "CORE_MDL_ID", "H1ED1", "OBJ_NAME", "h1dept", "XML_STR", form, "OBJ_CONTEXT", "1", "FOCUSED_COL", "descr");
		assertFalse(changed.contains("Errors"), changed);

		// The regexes allow any attributes between NAME and value, but need the label text right
		// before each input, so a change in label or layout fails the test.
		String html = IbaseServer.post(browser, "ITMDataServlet", "CORE_MDL_ID", "H1ED1", "OBJ_NAME", "h1dept", "OBJ_CTXT", "1", "PG_CTXT", "2", "EDIT_FLAG", "A", "DOM_ID", "1");
		// the department form shows its fields, each with its label and the value entered
		assertTrue(html.matches("(?s).*label=\"Department\">Department\\s*</SPAN><INPUT type=\"text\" NAME=\"dept_code\"[^>]*value=\"H1D01\">.*")
			&& html.matches("(?s).*label=\"Description\">Description\\s*</SPAN><INPUT type=\"text\" NAME=\"descr\"[^>]*value=\"Quality\">.*"), html);
		// COPY_DATA answers the editor's data as tab-separated text, with a header line of column
		// names first.
		String copy = IbaseServer.post(browser, "ITMDataServlet", "ACTION", "COPY_DATA", "CORE_MDL_ID", "H1ED1", "OBJ_NAME", "h1dept", "OBJ_CTXT", "1", "PG_CTXT", "2", "EDIT_FLAG", "A");
		assertTrue(copy.startsWith("dept_code\tdescr") && copy.contains("H1D01\tQuality"), copy);

		// Aborting answers an empty body.
		assertEquals("", IbaseServer.post(browser, "ITMAbortServlet", "CORE_MDL_ID", "H1ED1", "OBJ_NAME", "h1dept", "IS_ABORT", "true"));
		// the editor is gone: its data can no longer be copied
		assertFalse(IbaseServer.post(browser, "ITMDataServlet", "ACTION", "COPY_DATA", "CORE_MDL_ID", "H1ED1", "OBJ_NAME", "h1dept", "OBJ_CTXT", "1", "PG_CTXT", "2", "EDIT_FLAG", "A").contains("Quality"));
	}

	@Test
	void calendarFormTakesDates() throws Exception
	{
		HttpClient browser = DeptEditor.signedIn();
		DeptEditor.open(browser, "H1ED5", "soc_calendar");
		String form = DeptEditor.form("soc_calendar", "event_start", "<calendar_id/><user_id>USER1</user_id><event_start>14/02/2027</event_start><event_end>15/02/2027</event_end>");
		// validated (saveLevel 0), the entry stays in the editor and its form shows it
		assertEquals("", IbaseServer.post(browser, "ITMValidatorServlet", "CORE_MDL_ID", "H1ED5", "OBJ_NAME", "soc_calendar", "XML_STR", form.replace("[1]]></saveLevel>", "[0]]></saveLevel>")));
		String html = IbaseServer.post(browser, "ITMDataServlet", "CORE_MDL_ID", "H1ED5", "OBJ_NAME", "soc_calendar", "OBJ_CTXT", "1", "PG_CTXT", "2", "EDIT_FLAG", "A", "DOM_ID", "1");
		// Both event fields are rendered with coltype date.
		assertTrue(html.matches("(?s).*NAME=\"event_start\"[^>]*coltype=\"date\".*") && html.matches("(?s).*NAME=\"event_end\"[^>]*coltype=\"date\".*"), html);
		// The form sent unchanged, at saveLevel 1, saves the entry, and its key comes back in
		// TranID.
		String saved = IbaseServer.post(browser, "ITMValidatorServlet", "CORE_MDL_ID", "H1ED5", "OBJ_NAME", "soc_calendar", "XML_STR", form);
		String id = saved.replaceAll("(?s).*<TranID>(.*)</TranID>.*", "$1");
		// The dates are entered day first and must come out of the table year first, so the form
		// reads them day first; SeededSchedule.value binds id to the query's placeholder.
		assertEquals("2027-02-14 2027-02-15", SeededSchedule.value("SELECT CONCAT_WS(' ', EVENT_START, EVENT_END) FROM SOC_CALENDAR WHERE CALENDAR_ID = ?", id), saved);
	}

	@Test
	void listedRecordOpensWithItsValuesAndAddShowsBlankFields() throws Exception
	{
		HttpClient browser = DeptEditor.signedIn();
		// the list's form posts the picked row's key (DB_ID) to fwd.jsp
		for (String mode : new String[] { "E", "V" })
		{
			// In both edit and view mode, fwd.jsp opens H1ED5 on row D002, and the form then shows
			// that row's code and its description Sales.
			assertEquals("opened", IbaseServer.post(browser, "webitm/jsp/fwd.jsp", "OBJ_NAME", "h1dept", "EDIT_FLAG", mode, "CORE_MDL_ID", "H1ED5", "DB_ID", "D002"));
			String html = IbaseServer.post(browser, "ITMDataServlet", "CORE_MDL_ID", "H1ED5", "OBJ_NAME", "h1dept", "OBJ_CTXT", "1", "PG_CTXT", "2", "EDIT_FLAG", mode);
			assertTrue(html.matches("(?s).*NAME=\"dept_code\"[^>]*value=\"D002\">.*NAME=\"descr\"[^>]*value=\"Sales\">.*"), html);
		}
		// A new editor id in add mode gives a form whose code and description are both empty.
		DeptEditor.open(browser, "H1ED6");
		String blank = IbaseServer.post(browser, "ITMDataServlet", "CORE_MDL_ID", "H1ED6", "OBJ_NAME", "h1dept", "OBJ_CTXT", "1", "PG_CTXT", "2", "EDIT_FLAG", "A");
		assertTrue(blank.matches("(?s).*label=\"Department\">Department\\s*</SPAN><INPUT type=\"text\" NAME=\"dept_code\"[^>]*value=\"\">"
			+ ".*label=\"Description\">Description\\s*</SPAN><INPUT type=\"text\" NAME=\"descr\"[^>]*value=\"\">.*"), blank);
	}

	@Test
	void itemChangeFillsTheFileSettings() throws Exception
	{
		HttpClient browser = DeptEditor.signedIn();
		DeptEditor.open(browser, "H1ED3", "h1edi");
		String form = DeptEditor.form("h1edi", "tran_id", "<tran_id><![CDATA[SO]]></tran_id><file_path/><window_name/>");
		// Item change on tran_id SO fills file_path and window_name, which the form sent empty.
		String changed = IbaseServer.post(browser, "ITMItemChangeServlet", "CORE_MDL_ID", "H1ED3", "OBJ_NAME", "h1edi", "XML_STR", form, "OBJ_CONTEXT", "1", "FOCUSED_COL", "tran_id");
		assertTrue(changed.contains("<file_path>/IBASEHOME/edi/sorder.csv</file_path>") && changed.contains("<window_name>w_sorder_edi</window_name>"), changed);
	}

	@Test
	void blankMandatoryFieldRefusedOnValidation() throws Exception
	{
		HttpClient browser = DeptEditor.signedIn();
		DeptEditor.open(browser, "H1ED2");
		String blank = DeptEditor.form("H1D02", "");
		// Full validation of the blank description answers a Root document that reports an error
		// on descr.
		String full = IbaseServer.post(browser, "ITMValidatorServlet", "CORE_MDL_ID", "H1ED2", "OBJ_NAME", "h1dept", "XML_STR", blank);
		assertTrue(full.contains("<Root>") && full.contains("column_name=\"descr\""), full);
		// With ACTION LAYOUT_VALIDATION the same form answers only the Errors element, without a
		// Root document.
		String layout = IbaseServer.post(browser, "ITMValidatorServlet", "CORE_MDL_ID", "H1ED2", "OBJ_NAME", "h1dept", "XML_STR", blank, "ACTION", "LAYOUT_VALIDATION");
		assertTrue(layout.startsWith("<Errors>") && layout.contains("column_name=\"descr\"") && !layout.contains("<Root>"), layout);
	}

	@Test
	void statelessItemChange() throws Exception
	{
		HttpClient browser = DeptEditor.signedIn();
		String form = DeptEditor.form("h1edi", "tran_id", "<tran_id><![CDATA[SO]]></tran_id><file_path/><window_name/>");
		// No editor is opened here: the form goes both as TRANS_DOM and as DETAIL_DOM, ACTION
		// names the event, and the changed record comes back inside Detail1 with domID 1.
		String changed = IbaseServer.post(browser, "StatelessItemChangeServlet", "OBJ_NAME", "h1edi", "ACTION", "item_change", "DOM_ID", "1", "TRANS_DOM", form, "DETAIL_DOM", form);
		assertTrue(changed.contains("<Detail1 domID=\"1\">") && changed.contains("<file_path>/IBASEHOME/edi/sorder.csv</file_path>"), changed);
	}

	@Test
	void statelessValidationRefusesABlankMandatoryField() throws Exception
	{
		HttpClient browser = DeptEditor.signedIn();
		String filled = DeptEditor.form("H1D03", "Stores");
		// An empty answer to post_validate means the filled form has no errors.
		assertEquals("", IbaseServer.post(browser, "StatelessItemChangeServlet", "OBJ_NAME", "h1dept", "ACTION", "post_validate", "DOM_ID", "1", "TRANS_DOM", filled, "DETAIL_DOM", filled));
		String blank = DeptEditor.form("H1D03", "");
		String refused = IbaseServer.post(browser, "StatelessItemChangeServlet", "OBJ_NAME", "h1dept", "ACTION", "post_validate", "DOM_ID", "1", "TRANS_DOM", blank, "DETAIL_DOM", blank);
		// The blank description is refused with the error id VMFLDBLANK and its message text.
		assertTrue(refused.contains("id=\"VMFLDBLANK\"") && refused.contains("Mandatory field is blank"), refused);
	}

	@Test
	void noSessionNoAnswer() throws Exception
	{
		// This client was never signed in.
		HttpClient browser = IbaseServer.client();
		String form = DeptEditor.form("H1D04", "Stores");
		// H1ED1 is an editor id a signed-in test also uses, yet without a session each servlet
		// answers an empty body.
		assertEquals("", IbaseServer.post(browser, "ITMValidatorServlet", "CORE_MDL_ID", "H1ED1", "OBJ_NAME", "h1dept", "XML_STR", form));
		assertEquals("", IbaseServer.post(browser, "ITMItemChangeServlet", "CORE_MDL_ID", "H1ED1", "OBJ_NAME", "h1dept", "XML_STR", form, "FOCUSED_COL", "descr"));
		assertEquals("", IbaseServer.post(browser, "StatelessItemChangeServlet", "OBJ_NAME", "h1dept", "ACTION", "post_validate", "TRANS_DOM", form, "DETAIL_DOM", form));
		assertEquals("", IbaseServer.post(browser, "ITMActionsServlet", "OBJ_NAME", "h1dept", "OBJ_CTXT", "1", "PG_CTXT", "2"));
	}
}
