package ibase.webService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** The signed-in user's column order (E12CommonService) and the mobile calendar widget cards (E12CalendarService). */
public class E12ServicesTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void saveReorderColumnData() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		// A name with a leading ':' goes out as a header. The trailing slash is part of the route
		// as called here.
		assertEquals("200 {\"status\":\"success\"}", RestHttp.post(browser, "E12CommonService/saveReorderColumnData/",
			"{\"obj_name\":\"h23_dept\",\"form_no\":\"1\",\"columns\":[\"descr\",\"dept_code\"]}", ":Content-Type", "application/json"));
	}

	@Test
	void syncCalendarWidget() throws Exception
	{
		// the action cards of a customer (C) visit at a customer location (C), as the mobile app gets them
		String cards = RestHttp.post(IbaseServer.client(), "E12CalendarService/syncCalendarWidget", null, "calendarSyncData",
			"{\"plan_id\":\"PL_7\",\"sc_code\":\"C001\",\"sc_name\":\"Customer One\",\"start_time\":\"12/12/2026 09:00\",\"end_time\":\"12/12/2026 10:00\",\"customer_srno\":\"1\"}");
		assertTrue(cards.startsWith("200 [{") && cards.contains("\"GEOFENCE_REQUEST_ID\":\"7\"") && cards.contains("<strg_code>C001<")
			&& cards.contains("\"category\":\"transpush\""), cards);
	}
}
