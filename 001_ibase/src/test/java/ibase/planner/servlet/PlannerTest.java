package ibase.planner.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.utility.CommonConstants;

/**
 * The planner of sales person H13SP (seed of 400_planner_bank.sql: visits on 7 and 8 January 2030, period
 * H13P01, and on 4 February 2030, H13P02; none in March, H13P03; two in April): may he plan on a date, have a
 * month without days refused, and export or sync the calendar list.
 */
public class PlannerTest
{
	/** The calendar list the planner's list view leaves in the list-data folder. */
	private static final String CALENDAR = "H13_calendar.xml";

	/**
	 * Writes the shared calendar list before any test runs. The export and sync tests read this
	 * file, so its two items fix their expected rows and entries.
	 */
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
		File listDir = new File(CommonConstants.RIA_HDR_DATA_XMLFILE);
		// The list-data folder may not exist yet on a fresh server home.
		listDir.mkdirs();
		// The file is rewritten on every run. The second item has no customer and no plan times,
		// which shows how sync ends an entry that lacks them.
		Files.write(new File(listDir, CALENDAR).toPath(), ("<Root>\n"
			+ " <item>\n  <id>H13PL0001</id>\n  <description>Visit:Dr Rao - Andheri</description>\n  <eventStartDate>07/01/2030 10:00</eventStartDate>\n"
			+ "  <eventEndDate>07/01/2030 11:00</eventEndDate>\n  <customerScCode>H13C1</customerScCode>\n  <customerName>Dr Rao</customerName>\n"
			+ "  <planTimeStart>10:00</planTimeStart>\n  <planTimeEnd>11:00</planTimeEnd>\n  <bgColor>red</bgColor>\n </item>\n"
			+ " <item>\n  <id>H13PL0002</id>\n  <description>Visit:Holiday</description>\n  <eventStartDate>08/01/2030</eventStartDate>\n"
			+ "  <eventEndDate>08/01/2030</eventEndDate>\n  <customerScCode></customerScCode>\n  <customerName></customerName>\n"
			+ "  <planTimeStart></planTimeStart>\n  <planTimeEnd></planTimeEnd>\n  <bgColor>blue</bgColor>\n </item>\n</Root>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Each call signs in on its own client, so no two tests share a session. A refused sign-in
	 * fails the test here, before the servlet under test is called.
	 */
	private static HttpClient signedIn() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "H13SP", "PASSWORD", "pass13"));
		return browser;
	}

	private static String submit(HttpClient browser, String period, String frequency, String date) throws Exception
	{
		// Answers the raw reply. An empty reply means nothing was submitted, as happens for a
		// client without a session.
		return IbaseServer.post(browser, "PlannerProcessServlet", "Period", period, "TARGET_VIEW", frequency, "SELECTED_DATE", date, "ACTION", "", "FORCESAVE", "N");
	}

	/** He may plan from 3 days back (SALES_PERS.ALLOW_PLAN_BEF); an earlier date is refused. */
	@Test
	void mayPlanOnDate() throws Exception
	{
		HttpClient browser = signedIn();
		// The servlet takes the date in the same day/month/year form the list uses.
		SimpleDateFormat appl = new SimpleDateFormat("dd/MM/yyyy");
		Calendar date = Calendar.getInstance();
		// Both answers carry this text, so only the TRUE or FALSE before the "@" tells the
		// outcome.
		String refusal = "You are not allowed to add / modify plan except from current date, please get HO approval to do so";
		assertEquals("TRUE@" + refusal, IbaseServer.post(browser, "PlannerValidateServlet", "EVENT_DATE", appl.format(date.getTime())));
		// Ten days back is well beyond the three days allowed, e.g. seven days before the earliest
		// date he may plan on.
		date.add(Calendar.DATE, -10);
		assertEquals("FALSE@" + refusal, IbaseServer.post(browser, "PlannerValidateServlet", "EVENT_DATE", appl.format(date.getTime())));
		// With no EVENT_DATE at all, the answer is the bare error, not the refusal text.
		assertEquals("FALSE@Error", IbaseServer.post(browser, "PlannerValidateServlet"));
	}

	/** A month without plan days is refused on validation; without a session nothing is submitted. */
	@Test
	void planWithoutDaysIsRefused() throws Exception
	{
		// The seed holds no visits in period H13P03.
		String reply = submit(signedIn(), "H13P03", "MONTHLY", "15/03/2030");
		assertTrue(reply.startsWith("<Root><status>ERROR</status>") && reply.contains("No plan entered for [H13SP]"), reply);
		// A client that never signed in gets an empty reply, even for a period that has visits.
		assertEquals("", submit(IbaseServer.client(), "H13P01", "MONTHLY", "15/01/2030"));
	}

	/** The calendar list is exported as an Excel sheet: a header row of the item fields and a row per plan entry. */
	@Test
	void exportCalendarToExcel() throws Exception
	{
		HttpClient browser = signedIn();
		try (HSSFWorkbook workbook = export(browser, CALENDAR))
		{
			// Row 0 is the header and rows 1 on are the items in file order. Columns follow the
			// element order of an item, so customerName, the sixth element, lands in cell 5.
			HSSFSheet sheet = workbook.getSheetAt(0);
			assertEquals("id", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals("customerName", sheet.getRow(0).getCell(5).getStringCellValue());
			assertEquals("H13PL0001", sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals("Dr Rao", sheet.getRow(1).getCell(5).getStringCellValue());
			assertEquals("H13PL0002", sheet.getRow(2).getCell(0).getStringCellValue());
		}
		// a list outside the list-data folder is not read: no workbook is sent
		HttpResponse<byte[]> refused = send(browser, "../" + CALENDAR);
		assertEquals("", refused.headers().firstValue("Content-disposition").orElse(""));
		assertEquals(0, refused.body().length);
	}

	private static HttpResponse<byte[]> send(HttpClient browser, String xmlFileName) throws Exception
	{
		// The file name goes into the query as given. Only plain names and "../" are used here,
		// and these need no encoding.
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/E12CalendarExportToExcelServlet?xmlFileName="
			+ xmlFileName + "&downloadFileName=H13plan")).GET().build();
		return browser.send(request, HttpResponse.BodyHandlers.ofByteArray());
	}

	private static HSSFWorkbook export(HttpClient browser, String xmlFileName) throws Exception
	{
		HttpResponse<byte[]> response = send(browser, xmlFileName);
		// Both headers are checked before parsing, so a refused export fails on a header rather
		// than inside the workbook reader.
		assertEquals("application/vnd.ms-excel", response.headers().firstValue("Content-Type").orElse(""));
		assertEquals("filename=H13plan.xls", response.headers().firstValue("Content-disposition").orElse(""));
		return new HSSFWorkbook(new ByteArrayInputStream(response.body()));
	}

	/** The device calendar gets the plan entries as id:title:location:start:end:customer code:customer:(times):serial. */
	@Test
	void syncCalendar() throws Exception
	{
		// Sync is called on a client that never signed in. Entries are separated by "~". The part
		// after "Visit:" is split at the dash into title and location, and the location keeps its
		// leading space. Plan times show their colons as dashes, because ":" separates the fields.
		String entries = IbaseServer.post(IbaseServer.client(), "SynchronizeCalendarDataServlet", "filePath", CALENDAR);
		assertEquals("H13PL0001:Dr Rao: Andheri:07/01/2030:07/01/2030:H13C1:Dr Rao:(10-00#=11-00):1~H13PL0002:Holiday::08/01/2030:08/01/2030:~", entries);
	}

	/** The base plan's entry (id sprs_plan_bifur_BASE) is left out of the export: a row per other entry only. */
	@Test
	void exportLeavesOutBasePlan() throws Exception
	{
		// A separate file, so the shared calendar list stays as the other tests expect it.
		String list = "H13_calendar_base.xml";
		Files.write(new File(CommonConstants.RIA_HDR_DATA_XMLFILE, list).toPath(), ("<Root>\n"
			+ " <item>\n  <id>H13PL0001</id>\n  <description>Visit:Dr Rao - Andheri</description>\n  <customerName>Dr Rao</customerName>\n </item>\n"
			+ " <item>\n  <id>sprs_plan_bifur_BASE</id>\n  <description>Base plan</description>\n  <customerName></customerName>\n </item>\n</Root>")
			.getBytes(StandardCharsets.UTF_8));
		try (HSSFWorkbook workbook = export(signedIn(), list))
		{
			assertEquals("H13PL0001", workbook.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
			// getLastRowNum counts from zero, so 1 means the header plus exactly one entry row.
			assertEquals(1, workbook.getSheetAt(0).getLastRowNum());
		}
	}

	/** A follow-up visit (a dash before the colon of its description) is synced with the other entries. */
	@Test
	void syncFollowUpVisit() throws Exception
	{
		String list = "H13_calendar_followup.xml";
		Files.write(new File(CommonConstants.RIA_HDR_DATA_XMLFILE, list).toPath(), ("<Root>\n"
			+ " <item>\n  <id>H13PL0003</id>\n  <description>Follow-up visit:Dr Rao</description>\n  <eventStartDate>09/01/2030</eventStartDate>\n"
			+ "  <eventEndDate>09/01/2030</eventEndDate>\n </item>\n</Root>").getBytes(StandardCharsets.UTF_8));
		String entries = IbaseServer.post(IbaseServer.client(), "SynchronizeCalendarDataServlet", "filePath", list);
		// With no dash after the colon, the same text fills both title and location. An item
		// without customer fields ends right after its end date.
		assertEquals("H13PL0003:Dr Rao:Dr Rao:09/01/2030:09/01/2030:~", entries);
	}
}
