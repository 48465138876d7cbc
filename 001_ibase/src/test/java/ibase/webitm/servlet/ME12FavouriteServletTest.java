/*
 * Tests the favourites of a menu: marking an entry, listing it for one application, and removing
 * it again. Each test opens a fresh client; the ones that need a user sign in as USER2. An UPDATE
 * post with UPDATE_FLAG true or false adds or removes an entry and answers the resulting
 * favourites, where the entry appears as w_ followed by its object name.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** A user marks a menu entry favourite, lists the favourites, and removes it again. */
public class ME12FavouriteServletTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void addListAndRemoveFavourite() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER2", "PASSWORD", "pass2"));
		// UPDATE_FLAG true adds the entry, and the answer already carries it with its description.
		String added = IbaseServer.post(browser, "ME12FavouriteServlet", "ACTION", "UPDATE", "APPL_NAME", "FIN", "OBJ_NAME", "h7fav", "UPDATE_FLAG", "true");
		assertTrue(added.contains("w_h7fav") && added.contains("H7 favourite entry"), added);
		// a favourite of another application (SAL) is not listed with FIN's
		assertTrue(IbaseServer.post(browser, "ME12FavouriteServlet", "ACTION", "UPDATE", "APPL_NAME", "SAL", "OBJ_NAME", "sorder", "UPDATE_FLAG", "true").contains("w_sorder"));
		String listed = IbaseServer.post(browser, "ME12FavouriteServlet", "ACTION", "FAVOURITE", "APPL_NAME", "FIN");
		assertTrue(listed.contains("w_h7fav") && !listed.contains("w_sorder"), listed);
		// The same UPDATE with UPDATE_FLAG false removes it, so it must be gone from the answer.
		String removed = IbaseServer.post(browser, "ME12FavouriteServlet", "ACTION", "UPDATE", "APPL_NAME", "FIN", "OBJ_NAME", "h7fav", "UPDATE_FLAG", "false");
		assertFalse(removed.contains("w_h7fav"), removed);
	}

	/** Without a sign-in the list of favourites answers the error document, as marking one does. */
	@Test
	void favouritesWithoutSignInAnswerTheError() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		// No sign-in is made on this client, so both actions must answer the error document.
		String listed = IbaseServer.post(browser, "ME12FavouriteServlet", "ACTION", "FAVOURITE", "APPL_NAME", "FIN");
		assertTrue(listed.contains("<message><![CDATA[System Exception]]></message>"), listed);
		String added = IbaseServer.post(browser, "ME12FavouriteServlet", "ACTION", "UPDATE", "APPL_NAME", "FIN", "OBJ_NAME", "h7fav", "UPDATE_FLAG", "true");
		assertTrue(added.contains("<message><![CDATA[System Exception]]></message>"), added);
	}

	/** h1dept marked in FIN (no right of it there) is the user's own; marked in SAL, the profile's: listed once. */
	@Test
	void favouriteOfProfileAndUserListedOnce() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER2", "PASSWORD", "pass2"));
		IbaseServer.post(browser, "ME12FavouriteServlet", "ACTION", "UPDATE", "APPL_NAME", "FIN", "OBJ_NAME", "h1dept", "UPDATE_FLAG", "true");
		IbaseServer.post(browser, "ME12FavouriteServlet", "ACTION", "UPDATE", "APPL_NAME", "SAL", "OBJ_NAME", "h1dept", "UPDATE_FLAG", "true");
		String listed = IbaseServer.post(browser, "ME12FavouriteServlet", "ACTION", "FAVOURITE", "APPL_NAME", "SAL");
		// Both marks are removed before the assertion, so a failing check does not leave h1dept
		// marked for later runs.
		IbaseServer.post(browser, "ME12FavouriteServlet", "ACTION", "UPDATE", "APPL_NAME", "SAL", "OBJ_NAME", "h1dept", "UPDATE_FLAG", "false");
		IbaseServer.post(browser, "ME12FavouriteServlet", "ACTION", "UPDATE", "APPL_NAME", "FIN", "OBJ_NAME", "h1dept", "UPDATE_FLAG", "false");
		// Splitting on the entry gives two pieces only when it occurs exactly once within the
		// listing.
		assertEquals(2, listed.split("w_h1dept").length, listed);
	}
}
