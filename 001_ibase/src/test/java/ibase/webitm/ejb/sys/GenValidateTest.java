package ibase.webitm.ejb.sys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.utility.UserInfoBean;

/**
 * Generic validation of a window as DocumentValidationJB and JMSFollowupActions run it: GenValidate
 * is created, given the signed-in user, and wfValData checks the form against the fields marked
 * mandatory in OBJ_ITEMCHANGE. A blank mandatory field answers an error on that field; a complete
 * form answers an empty string.
 */
public class GenValidateTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
		try (Connection conn = DriverManager.getConnection(driverUrl(), "root", ""))
		{
			conn.setAutoCommit(true);
			try (PreparedStatement pstmt = conn.prepareStatement("DELETE FROM OBJ_ITEMCHANGE WHERE OBJ_NAME = 'h26_order'"))
			{
				pstmt.executeUpdate();
			}
			try (PreparedStatement pstmt = conn.prepareStatement("INSERT INTO OBJ_ITEMCHANGE (OBJ_NAME, FORM_NO, FIELD_NAME, MANDATORY) VALUES ('h26_order', ?, ?, ?)"))
			{
				String[][] rows = { { "1", "h26_cust_code", "Y" }, { "1", "h26_remarks", "N" }, { "2", "h26_quantity", "Y" } };
				for (String[] row : rows)
				{
					pstmt.setString(1, row[0]);
					pstmt.setString(2, row[1]);
					pstmt.setString(3, row[2]);
					pstmt.executeUpdate();
				}
			}
		}
	}

	private static String driverUrl() throws Exception
	{
		String driverXml = new String(Files.readAllBytes(Paths.get("001_ibase/src/main/webapp/setting/Driver.xml")), "UTF-8");
		return driverXml.substring(driverXml.indexOf("<DRIVERURL>") + 11, driverXml.indexOf("</DRIVERURL>")).replace("&amp;", "&");
	}

	private static List<String> mandatoryFields(String formNo) throws Exception
	{
		List<String> fields = new ArrayList<String>();
		try (Connection conn = DriverManager.getConnection(driverUrl(), "root", "");
			PreparedStatement pstmt = conn.prepareStatement("SELECT FIELD_NAME FROM OBJ_ITEMCHANGE WHERE OBJ_NAME = 'h26_order' AND FORM_NO = ? AND MANDATORY = 'Y'"))
		{
			pstmt.setString(1, formNo);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next())
			{
				fields.add(rs.getString(1));
			}
		}
		return fields;
	}

	private static String form(String custCode, String quantity)
	{
		return "<?xml version=\"1.0\"?><DocumentRoot><group0><Header0>"
			+ "<Detail1 dbID=\"\" domID=\"1\" objName=\"h26_order\" objContext=\"1\"><attribute updateFlag=\"A\" status=\"N\"/>"
			+ "<h26_cust_code><![CDATA[" + custCode + "]]></h26_cust_code><h26_remarks/></Detail1>"
			+ "<Detail2 dbID=\"\" domID=\"1\" objName=\"h26_order\" objContext=\"2\"><attribute updateFlag=\"A\" status=\"N\"/>"
			+ "<h26_quantity>" + quantity + "</h26_quantity></Detail2>"
			+ "</Header0></group0></DocumentRoot>";
	}

	@Test
	void blankMandatoryFieldAnswersAnError() throws Exception
	{
		UserInfoBean user = new UserInfoBean();
		user.setLoginCode("USER1");
		user.setTransDB("Driver");
		GenValidate genValidate = new GenValidate();
		genValidate.setUserInfo(user);
		String xtraParams = "loginCode=USER1~loginSiteCode=S0001";

		assertEquals(List.of("h26_cust_code"), mandatoryFields("1"));
		String form = form(" ", "");
		String answer = genValidate.wfValData(form, form, form, "1", "w_h26_order", xtraParams, "SAVE");
		assertTrue(answer.contains("<Errors>") && answer.contains("column_name=\"h26_cust_code\""), answer);
		assertTrue(answer.contains("Site code : S0001") && answer.contains("Form no : 1"), answer);
		// only form 1 was asked for, and h26_remarks is not mandatory
		assertTrue(!answer.contains("h26_quantity") && !answer.contains("h26_remarks"), answer);

		// every form (objContext 0): the blank quantity of form 2 is reported as well
		assertEquals(List.of("h26_quantity"), mandatoryFields("2"));
		answer = genValidate.wfValData(form, form, form, "0", "w_h26_order", xtraParams, "SAVE");
		assertTrue(answer.contains("column_name=\"h26_cust_code\"") && answer.contains("column_name=\"h26_quantity\""), answer);

		form = form("C001", "5");
		assertEquals("", genValidate.wfValData(form, form, form, "0", "w_h26_order", xtraParams, "SAVE"));
	}
}
