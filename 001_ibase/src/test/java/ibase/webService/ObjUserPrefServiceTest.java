package ibase.webService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** A user's saved explore-report layouts and object preferences (ObjUserPrefService). */
public class ObjUserPrefServiceTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	/** A layout is saved, read back, listed among the user's own layouts, and deleted. */
	@Test
	void exploreReportLayouts() throws Exception
	{
		HttpClient browser = Rest.signedIn();
		assertEquals("200 {}", Rest.call(browser, "POST", "exploreReport/h25_sales/H25_by_city", "{\"rows\":[\"CITY\"]}"));
		assertEquals("200 {\"result\":\"success\",\"report\":{\"rows\":[\"CITY\"]}}", Rest.call(browser, "GET", "exploreReport/USER1/h25_sales/H25_by_city", null));
		String layouts = Rest.call(browser, "GET", "exploreReport/h25_sales/layouts", null);
		assertTrue(layouts.contains("\"MY_LAYOUT\":[{") && layouts.contains("\"prefName\":\"H25_by_city\"") && layouts.contains("\"userName\":\"User One\""), layouts);
		assertEquals("200 {\"result\":\"success\"}", Rest.call(browser, "DELETE", "deleteExploreReport/h25_sales/H25_by_city", null));
		assertEquals("200 {\"result\":\"failure\"}", Rest.call(browser, "GET", "exploreReport/USER1/h25_sales/H25_by_city", null));
	}

	/** Saved again, a layout whose name the column (100 long) cuts is a second row of the same key: the save answers the failure. */
	@Test
	void failedLayoutSaveAnswersTheFailure() throws Exception
	{
		HttpClient browser = Rest.signedIn();
		String name = "H25_" + "x".repeat(100);
		assertEquals("200 {}", Rest.call(browser, "POST", "exploreReport/h25_sales/" + name, "{\"rows\":[\"CITY\"]}"));
		assertEquals("200 {\"result\":\"failure\"}", Rest.call(browser, "POST", "exploreReport/h25_sales/" + name, "{\"rows\":[\"REGION\"]}"));
	}

	@Test
	void objectPreference() throws Exception
	{
		HttpClient browser = Rest.signedIn();
		assertEquals("200 {}", Rest.call(browser, "POST", "userPreference/h25_obj/pageSize/N", "25"));
		String pref = Rest.call(browser, "GET", "userPreference/h25_obj/pageSize", null);
		assertTrue(pref.contains("\"result\":\"success\"") && pref.contains("\"prefVal\":\"25\"") && pref.contains("\"prefValType\":\"N\""), pref);
	}
}
