package ibase.scheduler;

import java.io.File;
import java.net.http.HttpClient;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import ibase.IbaseServer;

/**
 * A schedule of a job registered and started by USER1 as the schedule screens send it (ScheduleInfoServlet
 * REGISTERANDSART): the program puts it on this machine (SCHEDULES.APP_SERVER_IP) and the running scheduler's next
 * poll fires it; and reads of the database the program uses.
 */
public class SeededSchedule
{
	/**
	 * Registers and starts a daily schedule, due since 2020, of the job (a schedulable application of
	 * setting/Application.xml, of its type) with its parameters ("NAME=value" for a named one; "|" starts a next activity
	 * of the job, ACT2 on); waits (at most 30 s)
	 * until its run is logged; answers its log row.
	 */
	public static String fire(String schId, String name, String job, String type, String... params) throws Exception
	{
		IbaseServer.start();
		StringBuilder schedule = new StringBuilder("<SCHEDULE id=\"").append(schId).append("\" schtype=\"S\"><NAME><![CDATA[").append(name)
			.append("]]></NAME><OWNER TYPE=\"U\"><![CDATA[USER1]]></OWNER><START_DATE><![CDATA[01-01-2020]]></START_DATE><START_TIME><![CDATA[00:00]]></START_TIME>")
			.append("<LAST_SCH_FIRE_ON><![CDATA[0]]></LAST_SCH_FIRE_ON><INTERVAL><![CDATA[D]]></INTERVAL><STATUS><![CDATA[S]]></STATUS>")
			.append("<USERINFOXML><UserInfo><loginCode>USER1</loginCode><siteCode>S0001</siteCode><empCode>EMP0001</empCode><transDB>Driver</transDB></UserInfo></USERINFOXML>")
			.append("<RUNMODE><![CDATA[S]]></RUNMODE><SCHEDULE_OBJ id=\"ACT1\" name=\"").append(job).append("\" type=\"").append(type).append("\"><ACTUALPARAMETERS>");
		int act = 1;
		for (String param : params)
		{
			if (param.equals("|"))
			{
				schedule.append("</ACTUALPARAMETERS></SCHEDULE_OBJ><SCHEDULE_OBJ id=\"ACT").append(++act).append("\" name=\"").append(job).append("\" type=\"").append(type).append("\"><ACTUALPARAMETERS>");
				continue;
			}
			String[] named = param.split("=", 2);
			schedule.append(named.length > 1 ? "<ACTUALPARAMETER name=\"" + named[0] + "\">" + named[1] : "<ACTUALPARAMETER>" + param).append("</ACTUALPARAMETER>");
		}
		schedule.append("</ACTUALPARAMETERS></SCHEDULE_OBJ></SCHEDULE>");
		HttpClient browser = IbaseServer.client();
		IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1");
		IbaseServer.post(browser, "ScheduleInfoServlet", "ACTION", "REGISTERANDSART", "OWNER", "USER1", "SCHXMLSTRING", schedule.toString());
		String log = "";
		for (int i = 0; i < 150 && !log.endsWith(" 1"); i++)
		{
			Thread.sleep(200);
			log = value("SELECT CONCAT(SCH_NAME, ' ', APP_SERVER_IP, ' ', END_RESULT) FROM SCHEDULE_LOG WHERE SCH_ID = ?", schId);
		}
		return log;
	}

	/** The first column of the first row the query answers, "" when none. */
	public static String value(String sql, String... params) throws Exception
	{
		try (Connection conn = connect(); PreparedStatement pstmt = conn.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				pstmt.setString(i + 1, params[i]);
			}
			ResultSet rs = pstmt.executeQuery();
			return rs.next() ? String.valueOf(rs.getString(1)) : "";
		}
	}

	/** A connection to the database the program uses (setting/Driver.xml). */
	public static Connection connect() throws Exception
	{
		Document driver = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("001_ibase/src/main/webapp/setting/Driver.xml"));
		return DriverManager.getConnection(text(driver, "DRIVERURL"), text(driver, "LOGID"), text(driver, "LOGPASSWORD"));
	}

	static String text(Document doc, String tag)
	{
		return doc.getElementsByTagName(tag).item(0).getTextContent().trim();
	}
}
