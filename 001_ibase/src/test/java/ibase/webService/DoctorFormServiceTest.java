package ibase.webService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** The doctor form: a doctor (the signed-in user) submits visit places and hours, with its look-up lists. */
public class DoctorFormServiceTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	/** Saved days answer an empty body; hours overlapping a saved day are refused with that day's name. */
	@Test
	void submitDoctorForm() throws Exception
	{
		HttpClient browser = Rest.signedIn();
		String form = "{\"DAYS\":[2,3],\"GEO_POS\":\"19.07,72.87\",\"ADDR1\":\"1 Hill Road\",\"ADDR2\":\"Bandra\",\"FROM_TIME\":\"09:00\","
			+ "\"TO_TIME\":\"11:00\",\"VISIT_PLACE\":\"H25 Clinic\",\"CITY\":\"Mumbai\",\"STATE\":\"MH\"}";
		// A successful save answers an empty body, so the whole answer is the status and a space.
		assertEquals("200 ", Rest.call(browser, "POST", "doctorformsubmit", form));
		// Day 3 alone from 09:00 to 12:00 overlaps the saved 09:00 to 11:00 on day 3. Day 2 is
		// Monday and day 3 is Tuesday. The expected text has two spaces before the day name.
		assertEquals("200 Visit Time Already Exists for day  Tuesday",
			Rest.call(browser, "POST", "doctorformsubmit", form.replace("[2,3]", "[3]").replace("11:00", "12:00")));
		// the very same hours again are refused too, not saved twice
		assertEquals("200 Visit Time Already Exists for day  Monday,Tuesday", Rest.call(browser, "POST", "doctorformsubmit", form));
	}

	@Test
	void lookUpLists() throws Exception
	{
		HttpClient browser = Rest.signedIn();
		String localities = Rest.call(browser, "GET", "getLocalityList", null);
		assertTrue(localities.startsWith("200 [") && localities.contains("{\"LOC_DESCR\":\"Pune\"}"), localities);
		assertEquals("200 Mumbai", Rest.call(browser, "GET", "getByDefaultCity", null));
		String states = Rest.call(browser, "GET", "getStateList", null);
		// Both key orders are accepted because the order of a JSON object's fields is not fixed.
		assertTrue(states.contains("{\"STATE_DESCR\":\"Maharashtra\",\"STATE_CODE\":\"MH\"}") || states.contains("{\"STATE_CODE\":\"MH\",\"STATE_DESCR\":\"Maharashtra\"}"), states);
	}
}
