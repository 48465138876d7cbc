/*
 * Signs USER1 in and posts two lookups of ITEM by ITEM_CODE that return DESCR: a known code gives
 * its description, and an unknown code comes back in the same wrapper with the scanned value in
 * place of a description.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** A signed-in user scans a code and gets the looked-up column back; an unknown code comes back as scanned. */
public class ScanLookupServletTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void scanLookup() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		// The whole reply is compared, so any extra whitespace or element fails the test.
		assertEquals("<LOOKUP_DATA><DESCR>H5 scale tray</DESCR></LOOKUP_DATA>", IbaseServer.post(browser, "ScanLookupServlet",
			"TABLE", "ITEM", "FIELD", "ITEM_CODE", "RETFIELD", "DESCR", "VALUE", "H5_ITEM1", "RET_COL", "DESCR"));
		assertEquals("<LOOKUP_DATA><DESCR>H5_NONE</DESCR></LOOKUP_DATA>", IbaseServer.post(browser, "ScanLookupServlet",
			"TABLE", "ITEM", "FIELD", "ITEM_CODE", "RETFIELD", "DESCR", "VALUE", "H5_NONE", "RET_COL", "DESCR"));
	}
}
