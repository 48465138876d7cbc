/*
 * Signs in, sends a Save event carrying one property, reads the written properties file back from
 * disk, then sends an Apply event.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.net.http.HttpClient;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** The property editor saves a form's UI properties to the resource's folder, then applies them. */
public class PropertyServletTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void saveAndApplyProperties() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		// RedirectHttp.redirect gives the status and target of the redirect as one string, so
		// success is read from the status=SUCCESS query of the location.
		String saved = RedirectHttp.redirect(browser, "PropertyServlet", "event", "Save", "editor", "E", "objname", "h7obj", "resid", "H7RES",
			"objcontext", "1", "pagecontext", "1", "ColumnObject.cust_code.x~p~c", "120");
		// The posted key ends in ~p~c, but the saved file holds it without that suffix, as
		// ColumnObject.cust_code.x=120.
		assertTrue(saved.startsWith("302 /ibase/webitm/jsp/propertyeditor.jsp?status=SUCCESS&objname=h7obj"), saved);
		Properties properties = new Properties();
		// The path is fixed to the objname and contexts posted above; changing them means changing
		// this path.
		try (FileInputStream in = new FileInputStream("/IBASEHOME/resource/h7prof/h7obj_11.properties"))
		{
			properties.load(in);
		}
		assertEquals("120", properties.getProperty("ColumnObject.cust_code.x"));

		String applied = RedirectHttp.redirect(browser, "PropertyServlet", "event", "Apply", "editor", "E", "objname", "h7obj", "resid", "H7RES",
			"objcontext", "1", "pagecontext", "1");
		assertTrue(applied.startsWith("302 /ibase/webitm/jsp/propertyeditor.jsp?status=APPLIED"), applied);
	}
}
