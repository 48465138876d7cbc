/*
 * Posts a comment on order SO0001 of series S-ORD through E12TransCommentsServlet, then reads the
 * comments back with GET and checks the text and the commenting user. The second test reads with a
 * fresh client that never signed in.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** A signed-in user comments on a transaction and reads the comments back (DBAccessEJB); without a sign-in, the answer is empty. */
public class TransCommentsTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void addAndListComments() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		// The comment holds a comma and a non-ASCII euro sign, so reading it back whole shows both
		// survive the round trip.
		IbaseServer.post(browser, "E12TransCommentsServlet", "ACTION", "ADD", "REF_SER", "S-ORD", "TRAN_ID", "SO0001", "OBJ_NAME", "", "COMMENT", "Ship by Friday, 5 € extra");
		String comments = IbaseServer.post(browser, "E12TransCommentsServlet", "ACTION", "GET", "REF_SER", "S-ORD", "TRAN_ID", "SO0001");
		assertTrue(comments.contains("Ship by Friday, 5 € extra") && comments.contains("USER1"), comments);
	}

	@Test
	void commentsWithoutSignInAnswerNothing() throws Exception
	{
		// A fresh client carries no session, so GET must answer an empty body.
		assertEquals("", IbaseServer.post(IbaseServer.client(), "E12TransCommentsServlet", "ACTION", "GET", "REF_SER", "S-ORD", "TRAN_ID", "SO0001"));
	}
}
