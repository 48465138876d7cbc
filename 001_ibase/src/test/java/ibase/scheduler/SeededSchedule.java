package ibase.scheduler;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import ibase.IbaseServer;
import ibase.scheduler.ejb.ScheduleInfoRemote;

/**
 * A schedule of 420_scheduler.sql put on this machine (SCHEDULES.APP_SERVER_IP), so that the running scheduler's
 * next poll fires it; and reads of the database the program uses.
 */
public class SeededSchedule
{
	/** Puts the schedule on this machine and waits (at most 30 s) until its run is logged; answers its log row. */
	public static String fire(String schId) throws Exception
	{
		IbaseServer.start();
		Properties props = new Properties();
		props.put("java.naming.factory.initial", "org.apache.openejb.core.LocalInitialContextFactory");
		String ip = ((ScheduleInfoRemote) new InitialContext(props).lookup("ibase/ScheduleInfoEJB/remote")).getAppServerIPAddr();
		update("UPDATE SCHEDULES SET APP_SERVER_IP = ? WHERE SCHEDULE_ID = ?", ip, schId);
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

	public static void update(String sql, String... params) throws Exception
	{
		try (Connection conn = connect(); PreparedStatement pstmt = conn.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				pstmt.setString(i + 1, params[i]);
			}
			pstmt.executeUpdate();
		}
	}

	/** A connection to the database the program uses (setting/Driver.xml). */
	static Connection connect() throws Exception
	{
		Document driver = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("001_ibase/src/main/webapp/setting/Driver.xml"));
		return DriverManager.getConnection(text(driver, "DRIVERURL"), text(driver, "LOGID"), text(driver, "LOGPASSWORD"));
	}

	static String text(Document doc, String tag)
	{
		return doc.getElementsByTagName(tag).item(0).getTextContent().trim();
	}
}
