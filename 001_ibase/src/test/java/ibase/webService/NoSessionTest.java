package ibase.webService;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** The REST services of the Hibernate layer serve only a signed-in user (the session's USER_INFO). */
public class NoSessionTest
{
	/**
	 * The server is started once for the class.
	 */
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void withoutSessionNothingIsServed() throws Exception
	{
		// This client never signs in through AuthenticateServlet, so its session has no USER_INFO.
		HttpClient browser = IbaseServer.client();
		// Without a user every service still answers HTTP 200. The refusal shows only in the body,
		// so the status code alone proves nothing.
		assertEquals("200 {\"status\":\"error\"}", Rest.call(browser, "GET", "PTEService/getAllPTEData", null));
		assertEquals("200 {\"status\":\"error\"}", Rest.call(browser, "POST", "PTEService/syncPTENotification", null));
		assertEquals("200 {}", Rest.call(browser, "GET", "PTEService/getUserInfo", null));
		// An empty body reads "200 " because Rest.call trims the body and keeps the space.
		assertEquals("200 ", Rest.call(browser, "GET", "getLocalityList", null));
		assertEquals("200 ", Rest.call(browser, "GET", "getByDefaultCity", null));
		assertEquals("200 {}", Rest.call(browser, "GET", "userPreference/h25_obj/pageSize", null));
		assertEquals("200 {}", Rest.call(browser, "POST", "exploreReport/h25_sales/H25_none", "{}"));
		// the doctor form answers that no user is signed in (an empty answer means saved)
		assertEquals("200 User session not found", Rest.call(browser, "POST", "doctorformsubmit", "{}"));
		// the layout delete answers a failure result
		assertEquals("200 {\"result\":\"failure\"}", Rest.call(browser, "DELETE", "deleteExploreReport/h25_sales/H25_none", null));
	}
}
