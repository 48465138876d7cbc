package ibase.webitm.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import ibase.IbaseServer;

/**
 * The pop-up list of a field through the deployed PopUpEJB (remote view): the definitions come
 * from POPHELP (seed W_H18_POPUP), the list is the pop-up SQL run with the given argument, and
 * the rows are compared with the same selection read straight from the database.
 */
public class PopUpEJBTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	private static String driverUrl() throws Exception
	{
		String driverXml = new String(Files.readAllBytes(Paths.get("001_ibase/src/main/webapp/setting/Driver.xml")), "UTF-8");
		return driverXml.substring(driverXml.indexOf("<DRIVERURL>") + 11, driverXml.indexOf("</DRIVERURL>")).replace("&amp;", "&");
	}

	private static List<String> sitesOf(String sql, String arg) throws Exception
	{
		List<String> sites = new ArrayList<String>();
		try (Connection conn = DriverManager.getConnection(driverUrl(), "root", "");
			PreparedStatement pstmt = conn.prepareStatement(sql))
		{
			if (arg != null)
			{
				pstmt.setString(1, arg);
			}
			ResultSet rs = pstmt.executeQuery();
			while (rs.next())
			{
				sites.add(rs.getString(1));
			}
		}
		return sites;
	}

	@Test
	void popUpListOfAFieldComesFromItsSql() throws Exception
	{
		Properties props = new Properties();
		props.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
		PopUpRemote popUp = (PopUpRemote) new InitialContext(props).lookup("ibase/PopUpEJB/remote");

		// the definitions of the object, as loaded from POPHELP
		String popXml = popUp.getPopxmlData("H18_POPUP", "Driver");
		assertTrue(popXml.contains("ID=\"SITE_CODE~W_H18_POPUP~0\""), popXml);
		assertTrue(popXml.contains("SQL_INPUT=\":ENTERPRISE\""), popXml);

		popUp.createPopUpList("Driver");
		String xml = popUp.getPopUpValues("H18_POPUP", "0", "SITE_CODE", new String[] { "ENT01" }, null, null);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		NodeList rows = doc.getElementsByTagName("DETAIL");
		List<String> listed = new ArrayList<String>();
		for (int ctr = 0; ctr < rows.getLength(); ctr++)
		{
			listed.add(((org.w3c.dom.Element) rows.item(ctr)).getElementsByTagName("site_code").item(0).getTextContent());
		}
		List<String> expected = sitesOf("SELECT SITE_CODE FROM SITE WHERE ENTERPRISE = ? ORDER BY SITE_CODE", "ENT01");
		assertTrue(expected.size() > 0);
		assertEquals(expected, listed, xml);
		assertEquals("W_H18_POPUP", doc.getElementsByTagName("MOD_NAME").item(0).getTextContent());

		// a field with no entry for the object falls back to the generic ("X") definition; JSON form
		String json = popUp.getPopUpJSONValues("H18_POPUP", "0", "H18_ALL_SITES", new String[0], null, "false");
		JSONArray jsonRows = new JSONObject(json).getJSONArray("DETAIL");
		List<String> jsonListed = new ArrayList<String>();
		for (int ctr = 0; ctr < jsonRows.length(); ctr++)
		{
			jsonListed.add(jsonRows.getJSONObject(ctr).getString("site_code"));
		}
		assertEquals(sitesOf("SELECT SITE_CODE FROM SITE ORDER BY SITE_CODE", null), jsonListed, json);
	}
}
