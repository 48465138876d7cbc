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
import java.util.Properties;

import javax.naming.InitialContext;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.planner.ejb.DataProviderRemote;
import ibase.planner.ejb.DeletePlanRemote;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;

/**
 * The planner of sales person H13SP (seed of 400_planner_bank.sql: visits on 7 and 8 January 2030, period
 * H13P01, and on 4 February 2030, H13P02; none in March, H13P03; two in April): may he plan on a date, have a
 * month without days refused, delete a plan day, move a visit in the calendar, and
 * export or sync the calendar list. The planner beans are called as the calendar calls them (remote EJB).
 */
public class PlannerTest
{
	/** The calendar list the planner's list view leaves in the list-data folder. */
	private static final String CALENDAR = "H13_calendar.xml";

	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
		File listDir = new File(CommonConstants.RIA_HDR_DATA_XMLFILE);
		listDir.mkdirs();
		Files.write(new File(listDir, CALENDAR).toPath(), ("<Root>\n"
			+ " <item>\n  <id>H13PL0001</id>\n  <description>Visit:Dr Rao - Andheri</description>\n  <eventStartDate>07/01/2030 10:00</eventStartDate>\n"
			+ "  <eventEndDate>07/01/2030 11:00</eventEndDate>\n  <customerScCode>H13C1</customerScCode>\n  <customerName>Dr Rao</customerName>\n"
			+ "  <planTimeStart>10:00</planTimeStart>\n  <planTimeEnd>11:00</planTimeEnd>\n  <bgColor>red</bgColor>\n </item>\n"
			+ " <item>\n  <id>H13PL0002</id>\n  <description>Visit:Holiday</description>\n  <eventStartDate>08/01/2030</eventStartDate>\n"
			+ "  <eventEndDate>08/01/2030</eventEndDate>\n  <customerScCode></customerScCode>\n  <customerName></customerName>\n"
			+ "  <planTimeStart></planTimeStart>\n  <planTimeEnd></planTimeEnd>\n  <bgColor>blue</bgColor>\n </item>\n</Root>").getBytes(StandardCharsets.UTF_8));
	}

	private static HttpClient signedIn() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "H13SP", "PASSWORD", "pass13"));
		return browser;
	}

	private static String submit(HttpClient browser, String period, String frequency, String date) throws Exception
	{
		return IbaseServer.post(browser, "PlannerProcessServlet", "Period", period, "TARGET_VIEW", frequency, "SELECTED_DATE", date, "ACTION", "", "FORCESAVE", "N");
	}

	/** He may plan from 3 days back (SALES_PERS.ALLOW_PLAN_BEF); an earlier date is refused. */
	@Test
	void mayPlanOnDate() throws Exception
	{
		HttpClient browser = signedIn();
		SimpleDateFormat appl = new SimpleDateFormat("dd/MM/yyyy");
		Calendar date = Calendar.getInstance();
		String refusal = "You are not allowed to add / modify plan except from current date, please get HO approval to do so";
		assertEquals("TRUE@" + refusal, IbaseServer.post(browser, "PlannerValidateServlet", "EVENT_DATE", appl.format(date.getTime())));
		date.add(Calendar.DATE, -10);
		assertEquals("FALSE@" + refusal, IbaseServer.post(browser, "PlannerValidateServlet", "EVENT_DATE", appl.format(date.getTime())));
		assertEquals("FALSE@Error", IbaseServer.post(browser, "PlannerValidateServlet"));
	}

	/** A month without plan days is refused on validation; without a session nothing is submitted. */
	@Test
	void planWithoutDaysIsRefused() throws Exception
	{
		String reply = submit(signedIn(), "H13P03", "MONTHLY", "15/03/2030");
		assertTrue(reply.startsWith("<Root><status>ERROR</status>") && reply.contains("No plan entered for [H13SP]"), reply);
		assertEquals("", submit(IbaseServer.client(), "H13P01", "MONTHLY", "15/01/2030"));
	}

	/** A plan day of a month not submitted is deleted (the calendar's delete, DeletePlan); the month then has nothing to submit. */
	@Test
	void deletePlanDay() throws Exception
	{
		assertEquals("Transaction Deleted Successfully", deletePlan().deleteTranData("sprs_plan", "PLAN_ID", "C", "H13PL0003", "SPRS_PLAN", userInfo()));
		String reply = submit(signedIn(), "H13P02", "MONTHLY", "10/02/2030");
		assertTrue(reply.contains("No plan entered for [H13SP]"), reply);
	}

	/**
	 * The calendar moves a visit to another day and time (DataProvider.saveData, as the calendar saves a dragged
	 * entry); a move onto a time taken by another visit of that day is refused.
	 */
	@Test
	void movePlanEntry() throws Exception
	{
		DataProviderRemote dataProvider = (DataProviderRemote) context().lookup("ibase/DataProvider/remote");
		String overlap = dataProvider.saveData("SPRS_PLAN", "PLAN_ID", "CHAR", "H13PL0004", "SPRS_PLAN", "PLAN_DATE", "2030-04-03", "PLAN_DATE", "2030-04-03",
			"PLAN_TIME_START", "14:00", "PLAN_TIME_END", "15:00", "H13SP", "127.0.0.1", userInfo());
		assertTrue(overlap.contains("ISDBOVERLA"), overlap);
		assertEquals("Transaction updated.", dataProvider.saveData("SPRS_PLAN", "PLAN_ID", "CHAR", "H13PL0004", "SPRS_PLAN", "PLAN_DATE", "2030-04-03",
			"PLAN_DATE", "2030-04-03", "PLAN_TIME_START", "16:00", "PLAN_TIME_END", "17:00", "H13SP", "127.0.0.1", userInfo()));
		// the moved visit now holds 16:00-17:00 of 3 April
		overlap = dataProvider.saveData("SPRS_PLAN", "PLAN_ID", "CHAR", "H13PL0005", "SPRS_PLAN", "PLAN_DATE", "2030-04-03", "PLAN_DATE", "2030-04-03",
			"PLAN_TIME_START", "16:30", "PLAN_TIME_END", "17:30", "H13SP", "127.0.0.1", userInfo());
		assertTrue(overlap.contains("ISDBOVERLA"), overlap);
	}

	/** The calendar list is exported as an Excel sheet: a header row of the item fields and a row per plan entry. */
	@Test
	void exportCalendarToExcel() throws Exception
	{
		HttpClient browser = signedIn();
		try (HSSFWorkbook workbook = export(browser, CALENDAR))
		{
			HSSFSheet sheet = workbook.getSheetAt(0);
			assertEquals("id", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals("customerName", sheet.getRow(0).getCell(5).getStringCellValue());
			assertEquals("H13PL0001", sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals("Dr Rao", sheet.getRow(1).getCell(5).getStringCellValue());
			assertEquals("H13PL0002", sheet.getRow(2).getCell(0).getStringCellValue());
		}
		// a list outside the list-data folder is not read: the sheet is empty
		try (HSSFWorkbook workbook = export(browser, "../" + CALENDAR))
		{
			assertEquals(-1, workbook.getSheetAt(0).getRow(0).getLastCellNum());
			assertEquals(0, workbook.getSheetAt(0).getLastRowNum());
		}
	}

	private static HSSFWorkbook export(HttpClient browser, String xmlFileName) throws Exception
	{
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/E12CalendarExportToExcelServlet?xmlFileName="
			+ xmlFileName + "&downloadFileName=H13plan")).GET().build();
		HttpResponse<byte[]> response = browser.send(request, HttpResponse.BodyHandlers.ofByteArray());
		assertEquals("application/vnd.ms-excel", response.headers().firstValue("Content-Type").orElse(""));
		assertEquals("filename=H13plan.xls", response.headers().firstValue("Content-disposition").orElse(""));
		return new HSSFWorkbook(new ByteArrayInputStream(response.body()));
	}

	/** The device calendar gets the plan entries as id:title:location:start:end:customer code:customer:(times):serial. */
	@Test
	void syncCalendar() throws Exception
	{
		String entries = IbaseServer.post(IbaseServer.client(), "SynchronizeCalendarDataServlet", "filePath", CALENDAR);
		assertEquals("H13PL0001:Dr Rao: Andheri:07/01/2030:07/01/2030:H13C1:Dr Rao:(10-00#=11-00):1~H13PL0002:Holiday::08/01/2030:08/01/2030:~", entries);
	}

	private static InitialContext context() throws Exception
	{
		Properties props = new Properties();
		props.put("java.naming.factory.initial", "org.apache.openejb.core.LocalInitialContextFactory");
		return new InitialContext(props);
	}

	private static DeletePlanRemote deletePlan() throws Exception
	{
		return (DeletePlanRemote) context().lookup("ibase/DeletePlan/remote");
	}

	private static UserInfoBean userInfo()
	{
		UserInfoBean userInfo = new UserInfoBean();
		userInfo.setLoginCode("H13SP");
		userInfo.setTransDB("Driver");
		return userInfo;
	}
}
