/*
 * Drives the running server over HTTP as a signed-in browser, exercising the BI report screens on
 * the seeded reports H11_ITEMS and H11_PERIODS. Each test opens a report before it runs,
 * downloads, drags or drills, since later calls name the opened report by the key "1" plus its
 * name, which open answers back as qCount. The static helpers wrap the form posts: open and run
 * return the parsed JSON, download returns raw bytes, drag and drill post collectPropeties for
 * H11_ITEMS, and headings reads column names back out of the returned HTML.
 */
package ibase.bi.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/**
 * Jobs of the BI report session (BIControllerEJB) on the seeded reports H11_ITEMS (items of the
 * series given) and H11_PERIODS (periods from the date given): open, give the arguments, run and
 * get HTML; download as PDF, spreadsheet, Word and XML; edit the SQL; filter on a group; set the theme;
 * format the columns; drag and drill on the columns.
 */
public class BiReportRunTest
{
	/**
	 * Starts the server once, before any test in the class.
	 */
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	static HttpClient signedIn() throws Exception
	{
		// A new client on each call, so tests do not share a session with each other.
		HttpClient browser = IbaseServer.client();
		// Asserting the "true" answer here makes a failed sign-in fail at this point rather than
		// as a confusing later assertion.
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		return browser;
	}

	/**
	 * Opens the report in the browser's session; answers the report's arguments (JSON). The servlet
	 * takes its session on GET, as the report page calls it.
	 */
	static JSONObject open(HttpClient browser, String report) throws Exception
	{
		// A GET with fromPage=userbi and editorId=1, naming the report's definition as
		// bi=<report>.xml; the body is parsed as JSON.
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT
			+ "/ibase/BiAngReportsServlet?fromPage=userbi&editorId=1&bi=" + report + ".xml")).GET().build();
		return new JSONObject(browser.send(request, HttpResponse.BodyHandlers.ofString()).body());
	}

	/** Runs the opened report with the argument given; answers the report's HTML. */
	static String run(HttpClient browser, String report, String argId, String value) throws Exception
	{
		// The argument goes as its own form field, e.g. SERIES=H11S, beside action=finish; qCount
		// "1H11_ITEMS" is the key open answered.
		String answer = IbaseServer.post(browser, "BiAngGenReportsServlet", "qCount", "1" + report, "fromPage", "buildArguments",
			"editMode", "true", "action", "finish", argId, value);
		return new JSONObject(answer).getString("report_html");
	}

	@Test
	void openGiveArgumentsRunGetHtml() throws Exception
	{
		HttpClient browser = signedIn();
		JSONObject opened = open(browser, "H11_ITEMS");
		assertEquals("1H11_ITEMS", opened.getString("qCount"));
		assertEquals("SERIES", opened.getJSONArray("reportArg").getJSONObject(0).getString("col_id"));
		assertTrue(opened.getString("reportSql").contains("FROM ITEM"), opened.toString());

		String html = run(browser, "H11_ITEMS", "SERIES", "H11S");
		// Only series H11S is given, so H11_IT3, an item the group filter test finds under H11T,
		// must be absent.
		assertTrue(html.contains("H11_IT1") && html.contains("H11_IT2") && !html.contains("H11_IT3"), html);
	}
	/** Sets the output type of the opened report and downloads it; answers the body as bytes. */
	static byte[] download(HttpClient browser, String report, String outputType) throws Exception
	{
		// Two steps: setProperties stores the output type and must answer "success", then
		// collectPropeties returns the rendered report.
		assertTrue(IbaseServer.post(browser, "BiAngDwnldReportServlet", "objAction", "setProperties", "qCount", "1" + report,
			"outputType", outputType).contains("success"));
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/BiAngDwnldReportServlet"))
			.header("Content-Type", "application/x-www-form-urlencoded")
			.POST(HttpRequest.BodyPublishers.ofString("objAction=collectPropeties&qCount=1" + report)).build();
		// Read as bytes, not a string, because the PDF and Excel outputs are binary.
		return browser.send(request, HttpResponse.BodyHandlers.ofByteArray()).body();
	}

	@Test
	void downloadInEachOutputType() throws Exception
	{
		HttpClient browser = signedIn();
		open(browser, "H11_ITEMS");
		run(browser, "H11_ITEMS", "SERIES", "H11S");

		// The HTML output comes back as JSON with the page under "html".
		JSONObject html = new JSONObject(new String(download(browser, "H11_ITEMS", "HTML"), StandardCharsets.UTF_8));
		assertTrue(html.getString("html").contains("H11_IT2"), html.toString());

		byte[] pdf = download(browser, "H11_ITEMS", "Acrobat PDF");
		// ISO-8859-1 maps each byte to one char, so the first four bytes compare exactly with
		// "%PDF".
		assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.ISO_8859_1));

		byte[] xls = download(browser, "H11_ITEMS", "Excel");
		// an OLE2 workbook
		assertEquals((byte) 0xD0, xls[0]);
		assertEquals((byte) 0xCF, xls[1]);

		String word = new String(download(browser, "H11_ITEMS", "Word"), StandardCharsets.UTF_8);
		// The Word output is HTML text, checked for a whole row and its closing tag.
		assertTrue(word.contains("<td>H11_IT2</td><td>H11 nut</td>") && word.endsWith("</html>"), word);
		assertTrue(new String(download(browser, "H11_ITEMS", "CustomXsl"), StandardCharsets.UTF_8).contains("<Detail><Item>H11_IT1</Item>"));
		assertTrue(new String(download(browser, "H11_ITEMS", "XslFo"), StandardCharsets.UTF_8).contains("<Item>H11_IT2</Item>"));
		// the report stays open
		assertTrue(new String(download(browser, "H11_ITEMS", "HTML"), StandardCharsets.UTF_8).contains("H11_IT2"));
	}

	@Test
	void headerOfHtmlMarkupIsShown() throws Exception
	{
		HttpClient browser = signedIn();
		open(browser, "H11_ITEMS");
		run(browser, "H11_ITEMS", "SERIES", "H11S");
		// The header holds markup and an ampersand; the assertion expects both back unescaped.
		IbaseServer.post(browser, "BiAngDwnldReportServlet", "objAction", "setProperties", "qCount", "1H11_ITEMS", "reportHeader", "Nuts & bolts<br>2026");
		String html = new JSONObject(new String(download(browser, "H11_ITEMS", "HTML"), StandardCharsets.UTF_8)).getString("html");
		assertTrue(html.contains("Nuts & bolts<br>2026") && html.contains("H11_IT2"), html);
	}

	@Test
	void editSqlThenRun() throws Exception
	{
		HttpClient browser = signedIn();
		open(browser, "H11_ITEMS");
		String sql = IbaseServer.post(browser, "BiAngSqlEditorServlet", "ACTION", "get", "QCOUNT", "1H11_ITEMS");
		// The get action answers the report's SQL as plain text.
		assertTrue(sql.startsWith("SELECT ITEM.ITEM_CODE"), sql);

		IbaseServer.post(browser, "BiAngSqlEditorServlet", "ACTION", "edit", "QCOUNT", "1H11_ITEMS",
			"REPORT_SQL", sql.replace("ORDER BY", "AND ITEM.ITEM_CODE <> 'H11_IT2' ORDER BY"));
		assertTrue(IbaseServer.post(browser, "BiAngSqlEditorServlet", "ACTION", "get", "QCOUNT", "1H11_ITEMS").contains("<> 'H11_IT2'"));
		// SQL with more arguments than the report's is refused and not kept
		IbaseServer.post(browser, "BiAngSqlEditorServlet", "ACTION", "edit", "QCOUNT", "1H11_ITEMS",
			"REPORT_SQL", sql.replace("ORDER BY", "AND ITEM.ITEM_CODE <> ? ORDER BY"));
		// Still showing the first edit proves the refused edit with the extra "?" was not stored.
		assertTrue(IbaseServer.post(browser, "BiAngSqlEditorServlet", "ACTION", "get", "QCOUNT", "1H11_ITEMS").contains("<> 'H11_IT2'"));
		String html = run(browser, "H11_ITEMS", "SERIES", "H11S");
		assertTrue(html.contains("H11_IT1") && !html.contains("H11_IT2"), html);
	}

	@Test
	void filterOnGroupAndSetTheme() throws Exception
	{
		HttpClient browser = signedIn();
		open(browser, "H11_ITEMS");
		// Two series, comma-separated, so the group holds both values.
		run(browser, "H11_ITEMS", "SERIES", "H11S,H11T");

		// the values of the first group (the report's Series)
		assertTrue(IbaseServer.post(browser, "GroupServlet", "F", "firstFilter", "P0", "[1H11_ITEMSx]").contains(">H11S~H11T<"));
		// The filter parameter packs the column, the value and the report key, separated by "#".
		String filtered = IbaseServer.post(browser, "GroupServlet", "F", "filter", "P0", "[Series#H11T#1H11_ITEMS]");
		assertTrue(filtered.contains("H11_IT3") && !filtered.contains("H11_IT1"), filtered);

		IbaseServer.post(browser, "FormatPropertiesServlet", "F", "getThemeFromGroup", "P0", "[blue#1H11_ITEMS]");
		// The theme takes effect on the next run, whose HTML links the theme's stylesheet.
		assertTrue(run(browser, "H11_ITEMS", "SERIES", "H11S").contains("css/blue.css"));
	}

	@Test
	void argumentRules() throws Exception
	{
		HttpClient browser = signedIn();
		open(browser, "H11_ITEMS");
		// a missing required argument: no report
		String answer = IbaseServer.post(browser, "BiAngGenReportsServlet", "qCount", "1H11_ITEMS", "fromPage", "buildArguments",
			"editMode", "true", "action", "finish");
		// Without the required SERIES field the run answers an empty report_html rather than an
		// error.
		assertEquals("", new JSONObject(answer).getString("report_html"));

		JSONObject opened = open(browser, "H11_PERIODS");
		assertEquals("4", opened.getJSONArray("reportArg").getJSONObject(0).getString("type"));
		// a bad date: no report; the report stays open for a good one
		assertEquals("", run(browser, "H11_PERIODS", "FROM_DATE", "31/13/2026"));
		String html = run(browser, "H11_PERIODS", "FROM_DATE", "01/03/2026");
		assertTrue(html.contains("H11P02") && !html.contains("H11P01"), html);
		// The refused value does not show up in the later report.
		assertFalse(html.contains("31/13/2026"));
	}

	/** Drags on the HTML report (BiAngDwnldReportServlet collectPropeties); answers the report's JSON. */
	static JSONObject drag(HttpClient browser, String... params) throws Exception
	{
		// Four fixed entries (objAction and qCount pairs) come first, then the caller's pairs;
		// drag(b, "a", "1") posts six entries. qCount is fixed, so drag and drill serve only
		// H11_ITEMS.
		String[] form = new String[params.length + 4];
		System.arraycopy(new String[] { "objAction", "collectPropeties", "qCount", "1H11_ITEMS" }, 0, form, 0, 4);
		System.arraycopy(params, 0, form, 4, params.length);
		return new JSONObject(IbaseServer.post(browser, "BiAngDwnldReportServlet", form));
	}

	/** The column headings of the report HTML, in their order. */
	static String headings(JSONObject report)
	{
		// Captures the word right after a style ending in `bold; ">`, which is how headings are
		// matched; a bold data cell would match too, and names with non-word characters stop at
		// the first one.
		Matcher heading = Pattern.compile("bold; \">(\\w+)").matcher(report.getString("html"));
		StringBuilder names = new StringBuilder();
		while (heading.find())
		{
			// Joined with single spaces, e.g. "Series Item".
			names.append(names.length() > 0 ? " " : "").append(heading.group(1));
		}
		return names.toString();
	}

	@Test
	void dragColumnsAndAddToGroup() throws Exception
	{
		HttpClient browser = signedIn();
		open(browser, "H11_ITEMS");
		run(browser, "H11_ITEMS", "SERIES", "H11S,H11T");
		// HTML output is set first, so each collectPropeties answer carries the HTML the headings
		// are read from.
		IbaseServer.post(browser, "BiAngDwnldReportServlet", "objAction", "setProperties", "qCount", "1H11_ITEMS", "outputType", "HTML");

		// Starting from Item Description Series, swapping Item with Series gives Series
		// Description Item; inserting Item at Description then gives Series Item Description.
		assertEquals("Series Description Item", headings(drag(browser, "dragConditon", "SWAP_COLUMNS", "dragFrom", "Item", "dragTo", "Series",
			"crossTabSwap", "table")));
		assertEquals("Series Item Description", headings(drag(browser, "dragConditon", "INSERT_COLUMN", "dragFrom", "Item", "dragTo", "Description",
			"crossTabSwap", "table")));
		// Removing Description leaves Series Item.
		assertEquals("Series Item", headings(drag(browser, "dragConditon", "REMOVECOLUMN", "dragFrom", "Description")));

		JSONObject grouped = drag(browser, "dragConditon", "ADD_TO_GROUP", "dragFrom", "Item", "crossTab", "table", "xslCond", "");
		// Group "1" holds the Item values of both series, in order.
		assertEquals("[\"H11_IT1\",\"H11_IT2\",\"H11_IT3\"]", grouped.getJSONObject("groupDataJson").getJSONArray("1").toString());
	}

	@Test
	void formatColumns() throws Exception
	{
		HttpClient browser = signedIn();
		open(browser, "H11_ITEMS");
		run(browser, "H11_ITEMS", "SERIES", "H11S");
		IbaseServer.post(browser, "BiAngDwnldReportServlet", "objAction", "setProperties", "qCount", "1H11_ITEMS", "outputType", "HTML");

		// Each list has one entry per column in the order of name; Item gets width 90, bold, 15 pt
		// Courier, red on yellow.
		String html = drag(browser, "save", "column", "name", "Item,Description,Series", "width", "90,200,60", "styleBold", "1,0,0",
			"styleItalic", "0,1,0", "styleUnderline", "0,0,0", "styleAlign", "1,1,1", "styleCapital", "0,0,0", "styleFontSize", "15,10,10",
			"styleFontFamily", "Courier,Helvetica,Helvetica", "styleBGColor", "#FFFF00,#FFFFFF,#FFFFFF", "styleColor", "#FF0000,#000000,#000000")
			.getString("html");
		// Colours come back lowercase and the size as "15.0pt".
		assertTrue(html.contains("bgcolor=\"#ffff00\"") && html.contains("font-family: Courier; font-size: 15.0pt; color: #ff0000; font-weight: bold; \">H11_IT1"), html);
		assertTrue(html.contains("font-family: Helvetica; font-size: 10.0pt; color: #000000; font-style: italic; \">H11 bolt"), html);
	}

	/** A drill on the HTML report (collectPropeties drillType); answers the report's JSON. */
	static JSONObject drill(HttpClient browser, String type, String from, String to, String value) throws Exception
	{
		// A drill is a collectPropeties post through drag, with empty display names and xslCond.
		return drag(browser, "xslCond", "", "drillQuadrant", "table", "drillType", type, "drillFrom", from, "drillTo", to,
			"drillFromDisplay", "", "drillToDisplay", "", "selectedData", value);
	}

	@Test
	void drillOnColumns() throws Exception
	{
		HttpClient browser = signedIn();
		open(browser, "H11_ITEMS");
		run(browser, "H11_ITEMS", "SERIES", "H11S,H11T");
		IbaseServer.post(browser, "BiAngDwnldReportServlet", "objAction", "setProperties", "qCount", "1H11_ITEMS", "outputType", "HTML");
		// Removing Item first leaves Description Series, so the drill down can add Item back.
		drag(browser, "dragConditon", "REMOVECOLUMN", "dragFrom", "Item");

		// down from the series H11S to its items (the levels of common/xml/H8_SALES.xml)
		JSONObject down = drill(browser, "drillDown", "Series", "", "H11S");
		// Down from H11S shows only that series' items: H11_IT2 is present, H11_IT3 is not.
		assertEquals("Description Item", headings(down));
		assertTrue(down.getString("html").contains("H11_IT2") && !down.getString("html").contains("H11_IT3"));
		// Up from Item to Series brings back both series, H11T among them.
		JSONObject up = drill(browser, "drillUp", "Item", "Series", "");
		assertEquals("Description Series", headings(up));
		assertTrue(up.getString("html").contains("H11T"));
		// Undo returns to the headings before the drill up.
		assertEquals("Description Item", headings(drill(browser, "drillUndo", "Item", "", "")));
		assertEquals("Description Item Series", headings(drill(browser, "drillInsert", "Item", "Series", "")));
		// Replacing Description by Series, while Series is already shown, ends with just Series
		// Item.
		assertEquals("Series Item", headings(drill(browser, "drillReplace", "Description", "Series", "")));
	}
}
