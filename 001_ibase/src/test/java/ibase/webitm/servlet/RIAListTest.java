/*
 * Drives RIARequestHandlerServlet's list jobs for h6dept on one session, signed in once as USER1
 * before any test. A search writes a result file: the test fetches it straight from the URL it is
 * given and passes its name to EXPLORE_DATA. Row bounds page through the same search. Saved
 * filters, quick filters, search history and tags are each written, then read or removed in the
 * same test. Most calls go through ria on the shared client.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/**
 * RIARequestHandlerServlet, the jobs of an object's record list (h6dept, the departments): search the records and
 * explore the saved result, saved and quick filters, search history and tags.
 */
public class RIAListTest
{
	/**
	 * One client, and so one server session, is shared by every test of the class and signed in
	 * once in start.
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
	 * Posts alternating name and value strings to RIARequestHandlerServlet on the shared session
	 * and returns the answer body, so params must come in name, value order.
	 */
	static String ria(String... params) throws Exception
	{
		return IbaseServer.post(browser, "RIARequestHandlerServlet", params);
	}

	@Test
	void searchRecordsAndExploreThem() throws Exception
	{
		// a text argument (not a date) passes as it is
		String listed = ria("ACTION", "XML_DATA_HDR_LIST", "OBJ_NAME", "h6dept", "ARG_VALUES", "Sales", "ARG_NAMES", "descr", "ARG_TYPES", "C");
		// A search answers "Success," followed by the server-relative URL of the XML file it
		// wrote, so cutting that prefix gives the path to fetch.
		assertTrue(listed.startsWith("Success,") && listed.endsWith(".xml"), listed);
		// the browser fetches the list from the file URL it is given
		String file = browser.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + listed.substring("Success,".length()))).build(),
			HttpResponse.BodyHandlers.ofString()).body();
		assertTrue(file.contains("<dept_code><![CDATA[D001]]></dept_code>"), file);
		// EXPLORE_DATA wants only the file's name, the text after the last slash of the returned
		// URL, and answers the rows as "label":"value" pairs such as "dept code":"D001".
		String data = ria("ACTION", "EXPLORE_DATA", "FILE_NAME", listed.substring(listed.lastIndexOf('/') + 1));
		assertTrue(data.contains("\"dept code\":\"D001\"") && data.contains("\"descr\":\"Sales\""), data);
		// one page: the first row only
		String page = ria("ACTION", "XML_DATA_HDR_LIST", "OBJ_NAME", "h6dept", "ARG_VALUES", "", "ARG_NAMES", "", "ARG_TYPES", "", "CURR_ROW_NUM", "1", "UPTO_ROW_NUM", "1");
		String pageData = ria("ACTION", "EXPLORE_DATA", "FILE_NAME", page.substring(page.lastIndexOf('/') + 1));
		assertTrue(pageData.contains("D001") && !pageData.contains("D002"), pageData);
		// the next page: the second row only, numbered 2
		page = ria("ACTION", "XML_DATA_HDR_LIST", "OBJ_NAME", "h6dept", "ARG_VALUES", "", "ARG_NAMES", "", "ARG_TYPES", "", "CURR_ROW_NUM", "2", "UPTO_ROW_NUM", "2");
		String pageFile = browser.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + page.substring("Success,".length()))).build(),
			HttpResponse.BodyHandlers.ofString()).body();
		// The page keeps the absolute row number of the requested range rather than restarting at
		// 1, which is why the single row carries domID '2'.
		assertTrue(pageFile.contains("domID='2'") && pageFile.contains("D002") && !pageFile.contains("D001"), pageFile);
	}

	@Test
	void savedFilters() throws Exception
	{
		// Saving and then deleting the same filter leaves no saved filter behind; the delete names
		// the filter inside FILTER_STR as XML, not in FILTER_NAME.
		assertEquals("<Root><Detail>Success</Detail></Root>", ria("ACTION", "SAVE_FILTER", "OBJ_NAME", "h6dept", "FILTER_NAME", "H6 sales", "DEFAULT_OPT", "N", "FILTER_STR", "descr = 'Sales'"));
		assertEquals("<Root><Detail>Success</Detail></Root>", ria("ACTION", "DELETE_FILTER", "OBJ_NAME", "h6dept", "FILTER_STR", "<Root><filter_name>H6 sales</filter_name></Root>"));
	}

	@Test
	void quickFilters() throws Exception
	{
		// Add, set values, read and remove run in that order on the one quick filter named descr,
		// since GET_QUICK_FLTR_DTL can only show Sales after UPD_QUICK_FLTR_OPT_DTL stored it.
		String added = ria("ACTION", "ADD_QUICK_FLTR_DTL", "OBJ_NAME", "h6dept", "USER_ID", "USER1", "FILTER_NAME", "descr", "FILTER_TYPE", "F", "EXPR_VALUE", "descr", "FILTER_GUI", "T", "FORM_NO", "1", "DEFAULT_OPT", "N");
		assertTrue(added.contains("<FILT_NAME><![CDATA[descr]]>"), added);
		ria("ACTION", "UPD_QUICK_FLTR_OPT_DTL", "OBJ_NAME", "h6dept", "USER_ID", "USER1", "FILTER_NAME", "descr", "FORM_NO", "1", "FILTER_VALS", "Sales");
		String filters = ria("ACTION", "GET_QUICK_FLTR_DTL", "OBJ_NAME", "h6dept", "USER_ID", "USER1");
		assertTrue(filters.contains("<FILTER_VALUES><![CDATA[Sales]]>"), filters);
		String removed = ria("ACTION", "REMOVE_QUICK_FLTR_DTL", "OBJ_NAME", "h6dept", "USER_ID", "USER1", "FILTER_NAME", "descr", "FORM_NO", "1");
		// The remove answers the user's remaining quick filters, which must no longer mention
		// descr.
		assertTrue(removed.contains("<QUICK_FILTER>") && !removed.contains("descr"), removed);
	}

	@Test
	void searchHistory() throws Exception
	{
		assertEquals("<Root><Detail>Success</Detail></Root>", ria("ACTION", "SEARCH_HISTORY", "OBJ_NAME", "h6dept", "SEARCH_STRING", "Sales", "SEARCH_CONTEXT", "H6"));
		// SEARCH_TOP, asked for the same object and SEARCH_CONTEXT, reads back the string recorded
		// just before.
		assertEquals("<Root><SEARCH_STRING><![CDATA[Sales]]></SEARCH_STRING></Root>", ria("ACTION", "SEARCH_TOP", "OBJ_NAME", "h6dept", "SEARCH_CONTEXT", "H6"));
	}

	@Test
	void allTagsOfAUserWithFewTagsAreDownloaded() throws Exception
	{
		// With ANG_COMP false the details come as XML elements wrapped in CDATA.
		String all = ria("ACTION", "GET_ALL_TAG_DTL", "USER_ID", "USER1", "ANG_COMP", "false");
		assertTrue(all.contains("<ALL_DOWNLOADED><![CDATA[true]]></ALL_DOWNLOADED>"), all);
	}

	@Test
	void tags() throws Exception
	{
		String tagged = ria("ACTION", "INSERT_TAG_TRANS", "OBJ_NAME", "h6dept", "REF_ID", "H6-D002", "TAG_ID_VALUE", "H6_HOT", "FEEDDATA", "H6 watch", "USER_ID", "USER1", "FEED_XML_DATA", "<feed>H6</feed>");
		assertTrue(tagged.contains("<TAG_ID><![CDATA[H6_HOT]]>"), tagged);
		// ANG_COMP true switches the same details to JSON-style "key":"value" text.
		String all = ria("ACTION", "GET_ALL_TAG_DTL", "USER_ID", "USER1", "ANG_COMP", "true");
		assertTrue(all.contains("\"TAG_ID\":\"H6_HOT\""), all);
		// The tag inserted for object h6dept is looked up by ref series H6DEP and found by its ref
		// id.
		String refSerTags = ria("ACTION", "GET_REF_SER_TAG_DTL", "REF_SER", "H6DEP", "USER_ID", "USER1");
		assertTrue(refSerTags.contains("<REF_ID><![CDATA[H6-D002]]>"), refSerTags);
		// GET_TAG_XML_DATA answers exactly the FEED_XML_DATA stored with the tag.
		assertEquals("<feed>H6</feed>", ria("ACTION", "GET_TAG_XML_DATA", "REF_ID", "H6-D002"));
		// GET_TAG_DTL on the next line reads back the setting written here.
		ria("ACTION", "UPDATE_USER_TAG_SETTING", "USER_ID", "USER1", "TAG_DTL", "H6_HOT");
		assertTrue(ria("ACTION", "GET_TAG_DTL", "USER_ID", "USER1").contains("<TAG_DTL><![CDATA[H6_HOT]]>"));
	}
}
