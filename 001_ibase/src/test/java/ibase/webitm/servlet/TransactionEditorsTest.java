/*
 * Drives the transaction editor servlets against the seeded order H3O0001 and against new orders
 * with fresh keys, and each test signs in new clients through signedIn. Helpers build the
 * requests: editorPage and record write the simple editor's flat field names, editorState its
 * focus and mode, and simpleEditor assembles the parameter list. xform and POST_GROUP_CHANGED are
 * XML bodies that postXml sends. Saves are checked by reading back through SummaryServlet or
 * SeededSchedule.value, and lists by parsing rows out of the page HTML. The concurrency test posts
 * six lists from a thread pool at once.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import ibase.IbaseServer;
import ibase.scheduler.SeededSchedule;

/**
 * The transaction editors on the order h3ord of 203_web_editors.sql (header H3_ORDER, lines
 * H3_ORDER_DET, order H3O0001 of department D001 with two lines): single-form and simple editors,
 * XForms save/edit, rich-text content of a line, summary and linked transactions, and the orders'
 * list opened by the shipped page webitm/jsp/openList.jsp (with the departments' list under a global
 * filter); the XForms' item change on the post form
 * colab_post_gwt, whose item change answers the form's Detail1; a leave (h4_leave) saved in the
 * single-form editor and a group (collab_groups) saved from its XForm; and six objects' lists
 * shown at the same time for the first time.
 */
public class TransactionEditorsTest
{
	/**
	 * Starts the shared server once; sessions are made inside the tests through signedIn.
	 */
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	/**
	 * Returns a newly created client signed in as USER1; each call opens a new session, so two
	 * calls in one test share no session state.
	 */
	static HttpClient signedIn() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		return browser;
	}

	/** Posts an XML body (as the XForms do) to /ibase/<path>. */
	static HttpResponse<String> postXml(HttpClient client, String path, String xml) throws Exception
	{
		// The path goes after /ibase/ unchanged, so it may carry a query string, as the XForm edit
		// test does.
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/" + path))
			.header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(xml)).build();
		// The whole response is returned so callers can read the status and headers as well as the
		// body.
		return client.send(request, HttpResponse.BodyHandlers.ofString());
	}

	static String newId()
	{
		// The key changes from call to call: nanoTime modulo 10000000 keeps up to seven digits,
		// e.g. 123456789012 gives H3T6789012.
		return "H3T" + (System.nanoTime() % 10000000);
	}

	/** The body of an XForm of the order: its header form with the action and the message slot. */
	static String xform(String tranId, String descr, String action, String extra)
	{
		// Builds one order header as a new record (updateFlag A) in department D002, with the
		// action prefixed by h3ord.; extra goes inside Detail1 just before it closes, which is how
		// the POPHELP tests add colchanged.
		return "<?xml version=\"1.0\"?><DocumentRoot><Header0><Detail1 domID=\"1\" dbID=\"\" objContext=\"1\" objName=\"h3ord\">"
			+ "<attribute updateFlag=\"A\" status=\"N\" selected=\"N\" pkNames=\"\"/><tran_id>" + tranId + "</tran_id><descr>" + descr + "</descr>"
			+ "<dept_code>D002</dept_code><action>h3ord." + action + "</action>" + extra + "</Detail1><message/></Header0></DocumentRoot>";
	}

	/** The fields of the simple editor's page (ALL_ELEMENTS): the order and the given lines (line number, item). */
	static String editorPage(String tranId, String editFlag, String status, String... lines)
	{
		// A new order (A) gets an empty DB_ID and an existing one gets its key, matching the
		// header record's dbID.
		StringBuilder page = new StringBuilder("<root><OBJ_NAME>h3ord</OBJ_NAME><DB_ID>" + ("A".equals(editFlag) ? "" : tranId) + "</DB_ID><EDIT_FLAG>" + editFlag + "</EDIT_FLAG>");
		page.append(record("Detail1.1", "tran_id", tranId, "descr", "Office chairs", "updateFlag", editFlag, "dbStatus", status, "objName", "h3ord", "dbID", "A".equals(editFlag) ? "" : tranId));
		// lines comes in pairs of line number and item, so its length must be even; pair k becomes
		// Detail2.k, e.g. 1, Chair, 2, Desk gives Detail2.1 and Detail2.2.
		for (int i = 0; i < lines.length; i += 2)
		{
			String domId = String.valueOf(i / 2 + 1);
			// An existing line's dbID joins the order key and line number with a colon, such as
			// H3O0001:1, and every line gets qty 1.
			page.append(record("Detail2." + domId, "tran_id", tranId, "line_no", lines[i], "item_descr", lines[i + 1], "qty", "1", "updateFlag", editFlag, "dbStatus", status,
				"objName", "h3ord", "dbID", "A".equals(editFlag) ? "" : tranId + ":" + lines[i]));
		}
		return page.append("</root>").toString();
	}

	static String record(String prefix, String... fields)
	{
		StringBuilder record = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
		{
			// Each pair becomes one element named prefix.field, e.g. record("Detail1.1", "descr",
			// "Lamp") gives <Detail1.1.descr>Lamp</Detail1.1.descr>; values are inserted without
			// escaping.
			record.append('<').append(prefix).append('.').append(fields[i]).append('>').append(fields[i + 1]).append("</").append(prefix).append('.').append(fields[i]).append('>');
		}
		return record.toString();
	}

	/** The editor's state (XML_STR): the focused field, edit mode and form. */
	static String editorState(String focusedColumn, String editFlag)
	{
		// objContext is the seventh character of the focused column, so Detail2.1.item_descr gives
		// 2 and Detail1.1.descr gives 1; column names must start with Detail and a single digit.
		return "<root><focusedColumn>" + focusedColumn + "</focusedColumn><editFlag>" + editFlag + "</editFlag><forcedSave>true</forcedSave><objContext>"
			+ focusedColumn.substring(6, 7) + "</objContext></root>";
	}

	static String simpleEditor(HttpClient browser, String action, String page, String state, String... more) throws Exception
	{
		// The four fixed pairs fill the first eight slots and more follows them; pkValues is
		// H3O0001 on every call, whatever order the page holds.
		String[] params = new String[8 + more.length];
		String[] base = { "ACTION", action, "ALL_ELEMENTS", page, "XML_STR", state, "pkValues", "H3O0001" };
		System.arraycopy(base, 0, params, 0, 8);
		System.arraycopy(more, 0, params, 8, more.length);
		return IbaseServer.post(browser, "SimpleTransactionEditorServlet", params);
	}

	// SimpleTransactionEditorServlet

	@Test
	void simpleEditorSavesAnOrderWithItsLines() throws Exception
	{
		String tranId = newId();
		// Saves a new order with one line, then reads it through a second signed-in client, so the
		// line must have reached the database and not only the editor's session.
		String answer = simpleEditor(signedIn(), "", editorPage(tranId, "A", "N", "1", "Lamp"), editorState("Detail1.1.descr", "A"), "EDITOR_ID", "S1");
		assertTrue(answer.contains("<TranID>" + tranId + "</TranID>"), answer);
		String saved = IbaseServer.post(signedIn(), "SummaryServlet", "ACTION", "GET_All_FORM_DATA", "OBJ_NAME", "h3ord", "PK_VALUES", tranId);
		assertTrue(saved.contains("<item_descr><![CDATA[Lamp]]></item_descr>"), saved);
	}

	@Test
	void simpleEditorAbortsTheEdit() throws Exception
	{
		// Aborting an edit answers an empty body.
		assertEquals("", simpleEditor(signedIn(), "ABORTTRAN", editorPage("H3O0001", "E", "O"), editorState("Detail1.1.descr", "E"), "EDITOR_ID", "S2"));
	}

	@Test
	void simpleEditorEditsTheLines() throws Exception
	{
		HttpClient browser = signedIn();
		// The page sent holds both lines, with the focus on the second.
		String added = simpleEditor(browser, "ADDNEWDOM", editorPage("H3O0001", "E", "O", "1", "Chair", "2", "Desk"), editorState("Detail2.2.item_descr", "E"), "EDITOR_ID", "S3");
		// the new, empty line
		assertTrue(added.contains("<span class=\"line_no\"></span><span class=\"item_descr\"></span>") && !added.contains(">Desk<"), added);
		// the page after the desk was taken off
		String removed = simpleEditor(browser, "REMOVEDOM", editorPage("H3O0001", "E", "O", "1", "Chair"), editorState("Detail2.1.item_descr", "E"), "EDITOR_ID", "S3");
		assertTrue(removed.contains(">Chair<") && !removed.contains(">Desk<"), removed);
		// The same EDITOR_ID S3 joins the three calls of this test; GET_UPDATED_XML answers the
		// page's data as XML, carrying the edited item.
		String updated = simpleEditor(browser, "GET_UPDATED_XML", editorPage("H3O0001", "E", "O", "1", "Stool"), editorState("Detail2.1.item_descr", "E"), "EDITOR_ID", "S3");
		assertTrue(updated.contains("<item_descr><![CDATA[Stool]]></item_descr>"), updated);
	}

	@Test
	void simpleEditorCopiesAndPastesLines() throws Exception
	{
		HttpClient browser = signedIn();
		String copied = simpleEditor(browser, "CPY_DATA", editorPage("H3O0001", "E", "O", "1", "Chair"), editorState("Detail2.1.item_descr", "E"), "EDITOR_ID", "S4", "OBJ_CTXT", "2");
		// CPY_DATA answers tab-separated text: a header row of column names, then the line's
		// values, for the form chosen by OBJ_CTXT.
		assertTrue(copied.startsWith("tran_id\tline_no\titem_descr\tqty") && copied.contains("H3O0001\t1\tChair"), copied);
		String clipboard = "<DocumentRoot><Header0><Detail2 domID=\"1\" dbID=\"\" objContext=\"2\" objName=\"h3ord\"><attribute pkNames=\"\" status=\"N\" updateFlag=\"A\" selected=\"N\"/>"
			+ "<tran_id>H3O0001</tran_id><line_no>3</line_no><item_descr>Shelf</item_descr><qty>2</qty></Detail2></Header0></DocumentRoot>";
		String pasted = simpleEditor(browser, "APPEND_CLIPBOARD_DATA", editorPage("H3O0001", "E", "O", "1", "Chair"), editorState("Detail2.1.item_descr", "E"),
			"EDITOR_ID", "S4", "OBJ_NAME", "h3ord", "OBJ_CTXT", "2", "CORE_MDL_ID", "S4", "FORCED_SAVE", "false", "CPY_XML_STR", clipboard);
		assertTrue(pasted.contains("<span class=\"item_descr\">Chair</span>") && pasted.contains("<span class=\"item_descr\">Shelf</span>"), pasted);
	}

	@Test
	void simpleEditorShowsTheTaxes() throws Exception
	{
		HttpClient browser = signedIn();
		String page = editorPage("H3O0001", "E", "O", "1", "Chair");
		String state = editorState("Detail2.1.item_descr", "E");
		// the order's own tax row only (H3O0002's taxes are seeded too)
		String taxes = simpleEditor(browser, "GET_TAX_XML_DOM", page, state, "EDITOR_ID", "S7");
		// Splitting on "<Tax " with its space counts Tax elements but not the Taxes wrapper: one
		// element gives two pieces, so the count is 1.
		assertEquals(1, taxes.split("<Tax ").length - 1, taxes);
		assertTrue(taxes.contains("<tran_id><![CDATA[H3O0001]]></tran_id>") && taxes.contains("<tax_code><![CDATA[VAT]]></tax_code>")
			&& taxes.contains("<tax_perc><![CDATA[20.000]]></tax_perc>") && taxes.contains("<tax_amt><![CDATA[48.000]]></tax_amt>"), taxes);
		// GET_TAX_DATA renders the same single tax row as one HTML table row.
		String shown = simpleEditor(browser, "GET_TAX_DATA", page, state, "EDITOR_ID", "S7");
		assertEquals(1, shown.split("<tr>").length - 1, shown);
		assertTrue(shown.contains("<td class=\"tax_code\">VAT</td><td class=\"tax_perc\">20.000</td><td class=\"tax_amt\">48.000</td>"), shown);
		// GET_TAX_HTML renders the tax XML passed in TAX_XML_DOM rather than the stored taxes, so
		// the GST row must appear.
		String edited = simpleEditor(browser, "GET_TAX_HTML", page, state, "EDITOR_ID", "S7", "TAX_XML_DOM", "<Taxes status=\"N\"><Tax domID=\"1\"><tax_code>GST</tax_code><tax_amt>10</tax_amt></Tax></Taxes>");
		assertTrue(edited.contains("<td class=\"tax_code\">GST</td>"), edited);
	}

	@Test
	void simpleEditorSwitchesToTheFullEditor() throws Exception
	{
		// With isFormDirty true, the answer to the switch names the full editor's window.
		String answer = simpleEditor(signedIn(), "SWITCH_EDITOR", editorPage("SO", "E", "O"), editorState("Detail1.1.tran_id", "E"), "EDITOR_ID", "S5", "isFormDirty", "true");
		assertTrue(answer.contains("<window_name>w_sorder_edi</window_name>"), answer);
		// no pending change: nothing to validate, an empty answer
		assertEquals("", simpleEditor(signedIn(), "SWITCH_EDITOR", editorPage("SO", "E", "O"), editorState("Detail1.1.tran_id", "E"), "EDITOR_ID", "S5", "isFormDirty", "false"));
	}

	@Test
	void simpleEditorRunsTheItemChange() throws Exception
	{
		// The item change on tran_id with the value SO answers the same sorder file path as the
		// single-form editor's field change below.
		String answer = simpleEditor(signedIn(), "itm_change", editorPage("SO", "E", "O"), editorState("Detail1.1.tran_id", "E"), "EDITOR_ID", "S6");
		assertTrue(answer.contains("<file_path>/IBASEHOME/edi/sorder.csv</file_path>"), answer);
	}

	// E12SingleTranEditorServlet

	@Test
	void singleFormEditorSavesANewOrder() throws Exception
	{
		String tranId = newId();
		// The single-form editor takes fields as flat Detail1.1.name parameters; updateFlag A on
		// the form and on the record asks for an insert under the typed key.
		String answer = IbaseServer.post(signedIn(), "E12SingleTranEditorServlet", "OBJ_NAME", "h3ord", "updateFlag", "A", "forcedSave", "true", "pkValues", "",
			"Detail1.1.tran_id", tranId, "Detail1.1.descr", "Paper", "Detail1.1.dept_code", "D002", "Detail1.1.tran_date", "21/03/2026",
			"Detail1.1.updateFlag", "A", "Detail1.1.objName", "h3ord", "Detail1.1.dbID", "", "Detail1.1.status", "N", "Detail1.1.pkNames", "");
		assertTrue(answer.contains("<TranID>" + tranId + "</TranID>"), answer);
		// the order's date (datetime) typed without its time is taken as midnight
		assertEquals("2026-03-21 00:00:00", SeededSchedule.value("SELECT TRAN_DATE FROM H3_ORDER WHERE TRAN_ID = ?", tranId));
		// a leave (h4_leave, 204_web_process_sign.sql) keeps the employee it is saved with
		String leaveId = "H4L" + (System.nanoTime() % 10000000);
		answer = IbaseServer.post(signedIn(), "E12SingleTranEditorServlet", "OBJ_NAME", "h4_leave", "updateFlag", "A", "forcedSave", "true", "pkValues", "",
			"Detail1.1.tran_id", leaveId, "Detail1.1.emp_code", "EMP0001", "Detail1.1.remarks", "Dentist",
			"Detail1.1.updateFlag", "A", "Detail1.1.objName", "h4_leave", "Detail1.1.dbID", "", "Detail1.1.status", "N", "Detail1.1.pkNames", "");
		assertTrue(answer.contains("<TranID>" + leaveId + "</TranID>"), answer);
		// CONCAT_WS joins the two columns with one space, so a single string checks both saved
		// values.
		assertEquals("EMP0001 Dentist", SeededSchedule.value("SELECT CONCAT_WS(' ', EMP_CODE, REMARKS) FROM H4_LEAVE WHERE TRAN_ID = ?", leaveId));
	}

	@Test
	void singleFormEditorRunsTheFieldChange() throws Exception
	{
		// The field change runs with no save before it: the key SO and FOCUSED_COL are enough to
		// bring the sorder file path back.
		String answer = IbaseServer.post(signedIn(), "E12SingleTranEditorServlet", "OBJ_NAME", "h3ord", "ACTION", "itm_change", "FOCUSED_COL", "Detail1.1.tran_id",
			"EDITOR_ID", "", "pkValues", "", "Detail1.1.tran_id", "SO", "Detail1.1.descr", "Paper");
		assertTrue(answer.contains("<file_path>/IBASEHOME/edi/sorder.csv</file_path>"), answer);
	}

	// ITMXML2DBServlet

	@Test
	void xmlToDbSavesTheXForm() throws Exception
	{
		String tranId = newId();
		// ITMXML2DBServlet answers a save with a message that names the key in brackets.
		String answer = postXml(signedIn(), "ITMXML2DBServlet", xform(tranId, "Ink", "SAVE", "")).body();
		assertTrue(answer.contains("<message>Transaction [" + tranId + "] Saved</message>"), answer);
		// a new group (collab_groups, key generated: TRANSETUP KEY_FLAG A) sent with a blank key is saved under its generated key
		String group = "<?xml version=\"1.0\"?><DocumentRoot><Header0><Detail1 domID=\"1\" dbID=\"\" objContext=\"1\" objName=\"collab_groups\">"
			+ "<attribute updateFlag=\"A\" status=\"N\" selected=\"N\" pkNames=\"\"/><group_id></group_id><group_descr>H19 quarry crew</group_descr><owner>USER1</owner>"
			+ "<action>collab_groups.SAVE</action></Detail1><message/></Header0></DocumentRoot>";
		answer = postXml(signedIn(), "ITMXML2DBServlet", group).body();
		// The group's key is taken as the ten digits inside the saved message; if the message is
		// absent, replaceAll leaves the whole answer, the lookup finds no row, and the assertion
		// shows the answer.
		String groupId = answer.replaceAll("(?s).*<message>Transaction \\[(\\d{10})\\] Saved</message>.*", "$1");
		assertEquals("H19 quarry crew USER1", SeededSchedule.value("SELECT CONCAT_WS(' ', GROUP_DESCR, OWNER) FROM COLLAB_GROUPS WHERE GROUP_ID = ?", groupId), answer);
	}

	/** The XForm of a post (colab_post_gwt) whose group was changed to H7GRP (207_web_profile_social.sql). */
	static final String POST_GROUP_CHANGED = "<?xml version=\"1.0\"?><DocumentRoot><Header0><Detail1 domID=\"1\" dbID=\"\" objContext=\"1\" objName=\"colab_post_gwt\">"
		+ "<attribute updateFlag=\"A\" status=\"N\" selected=\"N\" pkNames=\"\"/><post_id></post_id><group_id__collab>H7GRP</group_id__collab><post_descr>Stand-up notes</post_descr>"
		+ "<action>colab_post_gwt.ITEMCHANGE</action><colchanged>colab_post_gwt.group_id__collab</colchanged></Detail1><message/></Header0></DocumentRoot>";

	/** The value of the field in the item change's answer, which must be well-formed XML. */
	static String changedField(String answer, String field) throws Exception
	{
		// Parsing throws on a malformed answer, which fails the test; only the first element with
		// the field's name is read.
		Document answerDom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(answer)));
		return answerDom.getElementsByTagName(field).item(0).getTextContent();
	}

	@Test
	void xmlToDbRunsTheItemChange() throws Exception
	{
		// The same post-form body goes here and to ITMXformSaveServlet below, and each test checks
		// a different field of the item change's answer.
		String answer = postXml(signedIn(), "ITMXML2DBServlet", POST_GROUP_CHANGED).body();
		// the group's description (SocialComponentActionServletTest may have renamed the group)
		assertTrue(changedField(answer, "collab_groups_group_descr").startsWith("H7 sales"), answer);
	}

	@Test
	void xmlToDbLooksUpTheDepartments() throws Exception
	{
		// POPHELP on dept_code asks for the departments' codes; the answer pairs each Code with
		// its CodeVal.
		String answer = postXml(signedIn(), "ITMXML2DBServlet", xform("H3X", "Ink", "POPHELP", "<colchanged>h3ord.dept_code</colchanged>")).body();
		assertTrue(answer.contains("<Code><![CDATA[D002]]></Code><CodeVal><![CDATA[Sales]]></CodeVal>"), answer);
	}

	// ITMXformSaveServlet

	@Test
	void xformSaveSavesTheOrder() throws Exception
	{
		String tranId = newId();
		String answer = postXml(signedIn(), "ITMXformSaveServlet", xform(tranId, "Toner", "SAVE", "")).body();
		// The save answers the stored record, with its key and status O.
		assertTrue(answer.contains("<tran_id>" + tranId + "</tran_id>") && answer.contains("status=\"O\""), answer);
	}

	@Test
	void xformSaveRunsTheItemChange() throws Exception
	{
		String answer = postXml(signedIn(), "ITMXformSaveServlet", POST_GROUP_CHANGED).body();
		// Here the field checked is post_allow_to, which the item change sets to A.
		assertEquals("A", changedField(answer, "post_allow_to"), answer);
	}

	@Test
	void xformSaveLooksUpTheDepartments() throws Exception
	{
		String answer = postXml(signedIn(), "ITMXformSaveServlet", xform("H3X", "Toner", "POPHELP", "<colchanged>h3ord.dept_code</colchanged>")).body();
		assertTrue(answer.contains("<Code><![CDATA[D001]]></Code><CodeVal><![CDATA[Administration]]></CodeVal>"), answer);
	}

	@Test
	void xformSaveUpdatesAnXsl() throws Exception
	{
		String xsl = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"/>";
		// updateXSL writes xsl_data to the named file, and a client with no session then reads it
		// back exactly from the Standard XSL folder.
		IbaseServer.post(signedIn(), "ITMXformSaveServlet", "Action", "updateXSL", "file_name", "h3_note.xsl", "xsl_data", xsl);
		assertEquals(xsl, IbaseServer.post(IbaseServer.client(), "webitm/xsl/Standard/h3_note.xsl"));
	}

	// ITMXformEditServlet

	@Test
	void xformEditOpensTheOrderInItsForm() throws Exception
	{
		HttpClient browser = signedIn();
		// ACTION, OBJ_NAME and PK_VALUES go in the query string with an empty body, and the answer
		// must be the redirect itself, status 302.
		HttpResponse<String> answer = postXml(browser, "ITMXformEditServlet?ACTION=XML_DATA_DETAIL&OBJ_NAME=h3ord&PK_VALUES=H3O0001", "");
		assertEquals(302, answer.statusCode(), answer.body());
		String location = answer.headers().firstValue("Location").orElse("");
		assertTrue(location.endsWith("/ibase/jsp/h3ord_form.html"), location);
		// The generated form page is read on the same session and must show the order's stored
		// description as a field value.
		String form = IbaseServer.post(browser, "jsp/h3ord_form.html");
		assertTrue(form.contains("value=\"Office chairs\""), form);
	}

	// ITMHtmlFormEditServlet

	@Test
	void htmlContentOfALineIsSavedAndLoaded() throws Exception
	{
		HttpClient browser = signedIn();
		IbaseServer.post(browser, "ITMHtmlFormEditServlet", "TranID~LineNO~DATA", "H3O0001~2~<p>Oak desk</p>");
		String answer = IbaseServer.post(browser, "ITMHtmlFormEditServlet", "TranID~LineNO", "H3O0001~2");
		assertTrue(answer.contains("<html_data><![CDATA[<p>Oak desk</p>]]></html_data>"), answer);
	}

	// SummaryServlet

	@Test
	void summaryGivesTheWholeTransaction() throws Exception
	{
		String answer = IbaseServer.post(signedIn(), "SummaryServlet", "ACTION", "GET_All_FORM_DATA", "OBJ_NAME", "h3ord", "PK_VALUES", "H3O0001");
		assertTrue(answer.contains("<descr><![CDATA[Office chairs]]></descr>") && answer.contains("<item_descr><![CDATA[Desk]]></item_descr>"), answer);
	}

	@Test
	void summaryRendersThePreview() throws Exception
	{
		HttpClient browser = signedIn();
		String data = IbaseServer.post(browser, "SummaryServlet", "ACTION", "GET_All_FORM_DATA", "OBJ_NAME", "h3ord", "PK_VALUES", "H3O0001");
		// SUM_RESPONSE takes the GET_All_FORM_DATA answer unchanged, so the preview is built from
		// data fetched just before.
		String answer = IbaseServer.post(browser, "SummaryServlet", "ACTION", "GET_SUMMARY_XML", "OBJ_NAME", "h3ord", "SUM_RESPONSE", data);
		assertTrue(answer.contains("H3O0001 - Office chairs") && answer.contains("<td>Chair</td>"), answer);
	}

	// TransLinkDataServlet

	@Test
	void linkedHeaderData() throws Exception
	{
		// OBJNAME_STR and PK_FLD_VALUE are parallel ~~-separated lists, so h3ord is read by
		// H3O0001 and department by D001, and both headers come back.
		String answer = IbaseServer.post(signedIn(), "TransLinkDataServlet", "ACTION", "GET_XML_HDR_DATA", "OBJNAME", "h3ord", "OBJNAME_STR", "h3ord~~department", "PK_FLD_VALUE", "H3O0001~~D001");
		assertTrue(answer.contains("<descr><![CDATA[Office chairs]]></descr>") && answer.contains("<descr><![CDATA[Administration]]></descr>"), answer);
	}

	// ITMDataServlet: the list (page 1)

	@Test
	void listShowsTheOrders() throws Exception
	{
		HttpClient browser = signedIn();
		// openList.jsp must answer opened on the same session before ITMDataServlet serves that
		// object's list page.
		assertEquals("opened", IbaseServer.post(browser, "webitm/jsp/openList.jsp", "OBJ_NAME", "h3ord"));
		String list = IbaseServer.post(browser, "ITMDataServlet", "OBJ_NAME", "h3ord", "OBJ_CTXT", "1", "PG_CTXT", "1");
		// rows maps each row id to its cell texts, so the H3O0001 row must hold exactly its key
		// and description.
		assertEquals(List.of("H3O0001", "Office chairs"), rows(list).get("H3O0001"), list);
		// the global filter keeps the rows whose values hold its text: of the departments, Sales
		assertEquals("opened", IbaseServer.post(browser, "webitm/jsp/openList.jsp", "OBJ_NAME", "h1dept"));
		String sales = IbaseServer.post(browser, "ITMDataServlet", "OBJ_NAME", "h1dept", "OBJ_CTXT", "1", "PG_CTXT", "1", "GLOBAL_FILTER_FLAG", "Y", "GLOBAL_FILTER_STRING", "Sales");
		// Map.of equality requires D002 to be the only row left after the filter.
		assertEquals(Map.of("D002", List.of("D002", "Sales")), rows(sales), sales);
	}

	@Test
	void listOfColumnsAtOneX() throws Exception
	{
		// the list h30lv's three columns all stand at X 10: each is shown, in the order of its data window
		HttpClient browser = signedIn();
		assertEquals("opened", IbaseServer.post(browser, "webitm/jsp/openList.jsp", "OBJ_NAME", "h30lv"));
		String list = IbaseServer.post(browser, "ITMDataServlet", "OBJ_NAME", "h30lv", "OBJ_CTXT", "1", "PG_CTXT", "1");
		assertEquals(List.of("H14L0001", "EMP0001", "Dentist visit"), rows(list).get("H14L0001"), list);
	}

	@Test
	void listsShownTogetherEachKeepTheirObject() throws Exception
	{
		// six users open a list each at the same time; each list's stylesheet is built by that
		// first showing, and each list shows its own object
		List<String> objects = List.of("department", "h4_leave", "h6dept", "h5_sdept", "session_plan", "sess_invites");
		// Each list is opened on its own signed-in client first, outside the threads, so only the
		// list requests run together.
		List<HttpClient> browsers = new ArrayList<>();
		for (String objName : objects)
		{
			HttpClient browser = signedIn();
			assertEquals("opened", IbaseServer.post(browser, "webitm/jsp/openList.jsp", "OBJ_NAME", objName));
			browsers.add(browser);
		}
		// One thread per object lets all six requests be in flight at once.
		ExecutorService users = Executors.newFixedThreadPool(objects.size());
		List<Future<String>> lists = new ArrayList<>();
		for (int i = 0; i < objects.size(); i++)
		{
			HttpClient browser = browsers.get(i);
			String objName = objects.get(i);
			lists.add(users.submit(() -> IbaseServer.post(browser, "ITMDataServlet", "OBJ_NAME", objName, "OBJ_CTXT", "1", "PG_CTXT", "1")));
		}
		// shutdown refuses new tasks but lets the six submitted ones finish; get below waits for
		// each and rethrows a failure wrapped in an ExecutionException.
		users.shutdown();
		for (int i = 0; i < objects.size(); i++)
		{
			String list = lists.get(i).get();
			// Each page must carry its own object in its OBJ_NAME field, which shows that no
			// user's list was built from another object.
			assertTrue(list.contains("name=\"OBJ_NAME\" value=\"" + objects.get(i) + "\""), list);
		}
	}

	/** The rows of a list page (or its download) by row id, each the text of its cells. */
	static Map<String, List<String>> rows(String html)
	{
		// A LinkedHashMap keeps the rows in page order; a repeated row id keeps only its last row.
		Map<String, List<String>> rows = new LinkedHashMap<>();
		// Only uppercase TR and TD tags match; DOTALL lets a row or cell span lines, and the lazy
		// groups stop at the first closing tag.
		Matcher row = Pattern.compile("<TR id=\"([^\"]*)\"[^>]*>(.*?)</TR>", Pattern.DOTALL).matcher(html);
		while (row.find())
		{
			List<String> cells = new ArrayList<>();
			Matcher cell = Pattern.compile("<TD[^>]*>(.*?)</TD>", Pattern.DOTALL).matcher(row.group(2));
			while (cell.find())
			{
				// Cell text loses inner tags, &nbsp; entities and U+00A0 spaces before trimming,
				// e.g. <TD><b>Sales</b>&nbsp;</TD> gives Sales.
				cells.add(cell.group(1).replaceAll("<[^>]*>|&nbsp;|\u00a0", "").trim());
			}
			rows.put(row.group(1), cells);
		}
		return rows;
	}

	// rules the jobs rest on

	@Test
	void refusedRequests() throws Exception
	{
		HttpClient stranger = IbaseServer.client();
		// no session: the links are refused as an expired session, the editor answers an error
		assertTrue(IbaseServer.post(stranger, "TransLinkDataServlet", "REFSER", "H3ORD", "REFID", "H3O0001").contains("Session Expired"));
		assertEquals("500", RedirectHttp.redirect(stranger, "E12SingleTranEditorServlet", "OBJ_NAME", "h3ord", "updateFlag", "A", "Detail1.1.tran_id", newId()).trim());
		// the order's description is required: a save without it is refused by the table, nothing is saved
		HttpClient browser = signedIn();
		String tranId = newId();
		// The record leaves out Detail1.1.descr, the required description.
		String answer = IbaseServer.post(browser, "E12SingleTranEditorServlet", "OBJ_NAME", "h3ord", "updateFlag", "A", "forcedSave", "true", "pkValues", "",
			"Detail1.1.tran_id", tranId, "Detail1.1.dept_code", "D002", "Detail1.1.updateFlag", "A", "Detail1.1.objName", "h3ord", "Detail1.1.dbID", "",
			"Detail1.1.status", "N", "Detail1.1.pkNames", "");
		assertTrue(!answer.contains("<TranID>"), answer);
		// A summary with no Detail1 shows that no order was stored under the new key.
		assertTrue(!IbaseServer.post(browser, "SummaryServlet", "ACTION", "GET_All_FORM_DATA", "OBJ_NAME", "h3ord", "PK_VALUES", tranId).contains("<Detail1"));
	}
}
