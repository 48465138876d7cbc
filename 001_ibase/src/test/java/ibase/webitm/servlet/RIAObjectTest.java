package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/**
 * RIARequestHandlerServlet, the jobs about an object (the seeded h6dept, a list of departments): its definition and
 * metadata, the rights and actions it offers, its links, workflow reasons and follow-up actions; and the rules every
 * action rests on (a signed-in session; an unknown action gives nothing).
 */
public class RIAObjectTest
{
	/**
	 * The client signed in once in start; tests that need no session pass their own client to ria.
	 */
	static HttpClient browser;

	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
		browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
	}

	/**
	 * Takes the client as a parameter so a test can send the same request with or without a
	 * session.
	 */
	static String ria(HttpClient client, String... params) throws Exception
	{
		return IbaseServer.post(client, "RIARequestHandlerServlet", params);
	}

	@Test
	void objectDefinitionAndMetadata() throws Exception
	{
		// The definition reports the table, the title and the rights string AEV.
		String detail = ria(browser, "ACTION", "OBJ_DETAILS", "OBJ_NAME", "h6dept", "PAGE_CTX", "1");
		assertTrue(detail.contains("<table_name><![CDATA[DEPARTMENT]]>") && detail.contains("<title><![CDATA[H6 Departments]]>") && detail.contains("<RIGHTS><![CDATA[AEV]]>"), detail);
		String metadata = ria(browser, "ACTION", "METADATA", "OBJ_NAME", "h6dept", "PAGE_CTX", "1", "OBJ_CTX", "1");
		assertTrue(metadata.contains("<dbname>DEPARTMENT.DESCR</dbname>"), metadata);
		String menu = ria(browser, "ACTION", "OBJ_ITM2MENU_DETAILS", "OBJ_NAME", "h6dept");
		assertTrue(menu.contains("<application><![CDATA[SAL]]>") && menu.contains("H6 Department list"), menu);
	}

	@Test
	void objectRights() throws Exception
	{
		// OBJ_RIGHTS answers the bare rights string, with no markup.
		assertEquals("AEV", ria(browser, "ACTION", "OBJ_RIGHTS", "OBJ_NAME", "h6dept"));
		// the side panel shows the panel actions the rights allow (Edit), within all allowed actions (Add, Edit)
		String panel = ria(browser, "ACTION", "SIDE_PANEL_OPTIONS_RIGHTS", "OBJ_NAME", "h6dept");
		assertTrue(panel.startsWith("<ROOT><ACTIONS>") && panel.contains("action_id='H6ADD'") && !panel.contains("H6CLOSE"), panel);
		// split gives one more piece than the marker's occurrences when the text does not end with
		// it, so 3 pieces means H6EDIT appears exactly twice.
		assertEquals(3, panel.split("action_id='H6EDIT'").length, panel);
	}

	@Test
	void actionsAndLinks() throws Exception
	{
		String actions = ria(browser, "ACTION", "OBJ_ACTIONS", "OBJ_NAME", "h6dept");
		assertTrue(actions.contains("title='H6 Add'") && actions.contains("title='H6 Edit'") && !actions.contains("H6 Close"), actions);
		// FORMAT=JSON gives a JSON array of the same actions instead of XML.
		String json = ria(browser, "ACTION", "OBJ_ACTIONS", "OBJ_NAME", "h6dept", "FORMAT", "JSON");
		assertTrue(json.startsWith("[") && json.contains("\"action_id\":\"H6EDIT\""), json);
		String links = ria(browser, "ACTION", "OBJ_ACTIONS_LINK", "OBJ_NAME", "h6dept");
		assertTrue(links.contains("<ref_ser__link><![CDATA[DEPT]]>") && links.contains("<obj_name><![CDATA[w_department]]>"), links);
	}

	@Test
	void workflowReasons() throws Exception
	{
		String reasons = ria(browser, "ACTION", "GET_WF_REASONS", "OBJ_NAME", "h6dept");
		assertTrue(reasons.contains("<fld_value><![CDATA[H6R1]]>") && reasons.contains("H6 budget not approved"), reasons);
	}

	@Test
	void followUpActionSetup() throws Exception
	{
		assertTrue(ria(browser, "ACTION", "OBJNAME_LIST").contains("<obj_name><![CDATA[department]]>"));
		ria(browser, "ACTION", "ADD_FOLLOW_UP_ACTION", "OBJ_NAME", "h6dept", "LINE_NO", "2", "ACTION_ID", "H6SMS", "ACTION_TYPE", "S", "ACTION_INFO", "H6SMSF", "CONDITIONAL_EXPRESSION", "", "CONDITIONAL_INPUT", "", "VIEW_MODE", "");
		String followUps = ria(browser, "ACTION", "SEARCH_FOLLOW_UP_ACTIONS", "OBJ_NAME", "h6dept");
		assertTrue(followUps.contains("<action_id><![CDATA[H6NOTIFY]]>") && followUps.contains("<action_id><![CDATA[H6SMS]]>"), followUps);
		// Line number and action type select the line to delete, restoring the seeded follow-ups.
		ria(browser, "ACTION", "DELETE_FOLLOW_UP_ACTION", "OBJ_NAME", "h6dept", "LINE_NO", "2", "ACTION_TYPE", "S");
		assertTrue(!ria(browser, "ACTION", "SEARCH_FOLLOW_UP_ACTIONS", "OBJ_NAME", "h6dept").contains("H6SMS"));
	}

	@Test
	void signedInSessionAndKnownActionRequired() throws Exception
	{
		// The refusal must not carry the rights string, so a session-less caller learns nothing.
		String noSession = ria(IbaseServer.client(), "ACTION", "OBJ_RIGHTS", "OBJ_NAME", "h6dept");
		assertTrue(noSession.contains("Session Expired") && !noSession.contains("AEV"), noSession);
		// An action the servlet does not know answers an empty body.
		assertEquals("", ria(browser, "ACTION", "NO_SUCH_ACTION", "OBJ_NAME", "h6dept"));
	}

	/**
	 * Called from the search menu, OBJ_DETAILS answers an ERR_MSG: line and a second line,
	 * compared as the whole answer.
	 */
	@Test
	void searchMenuRefusesObjectWithoutRights() throws Exception
	{
		// profile ADM has no rights on payment
		assertEquals("ERR_MSG:You have no rights on this object\nAsk your administrator for access.",
			ria(browser, "ACTION", "OBJ_DETAILS", "OBJ_NAME", "payment", "CALLED_FROM", "ANG_SEARCH_MENU"));
	}
}
