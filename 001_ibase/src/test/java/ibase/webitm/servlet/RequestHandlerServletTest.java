package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.http.HttpClient;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/**
 * RequestHandlerServlet at its two URLs (browser and mobile): view a report (h6dept, the departments, whose argument
 * definition and design the test places in the deployed application), the session it needs and the actions it knows.
 */
public class RequestHandlerServletTest
{
	static final String REPORT_DESIGN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"h6dept\" pageWidth=\"595\" pageHeight=\"842\" columnWidth=\"555\" leftMargin=\"20\" rightMargin=\"20\" topMargin=\"20\" bottomMargin=\"20\">\n"
		+ "\t<queryString><![CDATA[SELECT DEPT_CODE, DESCR FROM DEPARTMENT ORDER BY DEPT_CODE]]></queryString>\n"
		+ "\t<field name=\"DEPT_CODE\" class=\"java.lang.String\"/>\n\t<field name=\"DESCR\" class=\"java.lang.String\"/>\n"
		+ "\t<detail><band height=\"20\">\n"
		+ "\t\t<textField><reportElement x=\"0\" y=\"0\" width=\"100\" height=\"20\"/><textFieldExpression><![CDATA[$F{DEPT_CODE}]]></textFieldExpression></textField>\n"
		+ "\t\t<textField><reportElement x=\"100\" y=\"0\" width=\"300\" height=\"20\"/><textFieldExpression><![CDATA[$F{DESCR}]]></textFieldExpression></textField>\n"
		+ "\t</band></detail>\n</jasperReport>\n";

	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
		File reports = new File(IbaseServer.WAR + "/webitm/reports");
		new File(reports, "xsd").mkdirs();
		new File(reports, "jasper").mkdirs();
		Files.writeString(new File(reports, "xsd/h6dept.xsd").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Arguments></Arguments>");
		Files.writeString(new File(reports, "jasper/h6dept.jrxml").toPath(), REPORT_DESIGN);
	}

	@Test
	void viewReport() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		String html = IbaseServer.post(browser, "WebITMRequestHandlerServlet", "ACTION", "VIEW_REPORT", "OBJ_NAME", "h6dept", "report_save_type", "HTML", "ARGUMENTXML", "<Arguments></Arguments>");
		assertTrue(html.contains("<html>") && html.contains("Administration") && html.contains("Sales"), html);
		String pdf = IbaseServer.post(browser, "WebITMMobileRequestHandlerServlet", "ACTION", "VIEW_REPORT", "OBJ_NAME", "h6dept", "report_save_type", "PDF", "ARGUMENTXML", "<Arguments></Arguments>");
		assertTrue(pdf.startsWith("%PDF"));
	}

	@Test
	void signedInSessionAndKnownActionRequired() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		for (String path : new String[] { "WebITMRequestHandlerServlet", "WebITMMobileRequestHandlerServlet" })
		{
			assertTrue(IbaseServer.post(browser, path, "ACTION", "VIEW_REPORT", "OBJ_NAME", "h6dept").startsWith("You are not logged in or your session has expired."));
		}
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		for (String path : new String[] { "WebITMRequestHandlerServlet", "WebITMMobileRequestHandlerServlet" })
		{
			assertEquals("ERR_MSG :Unknown ACTION [H6_NONE]", IbaseServer.post(browser, path, "ACTION", "H6_NONE"));
		}
	}
}
