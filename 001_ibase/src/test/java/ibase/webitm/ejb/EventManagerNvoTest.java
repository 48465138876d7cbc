package ibase.webitm.ejb;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import ibase.IbaseServer;
import ibase.utility.UserInfoBean;

/**
 * A system event whose service is a business object (NVO) of the EAServer application server,
 * which stands in from stubs/: the event manager reads the event and its service from
 * SYSTEM_EVENTS, SYSTEM_EVENT_SERVICES and SYSTEM_SERVICE_ARGS, opens a session at the
 * PROVIDER_URL of setting/jagserver.xml through com.sybase.CORBA.ORB, and posts the transaction
 * of the form with gbf_post. The test's own event rows are added before and removed after.
 */
public class EventManagerNvoTest
{
	static final String OBJ_NAME = "nvo_post_test";
	static final String SERVICE_CODE = "NVO_POST_TEST";
	static EventManagerRemote eventManager;

	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
		try (Connection conn = connect())
		{
			delete(conn);
			update(conn, "INSERT INTO SYSTEM_EVENTS (OBJ_NAME, EVENT_CODE, EVENT_CONTEXT, SERVICE_CODE, COMP_TYPE, COMP_NAME) VALUES (?, ?, ?, ?, ?, ?)",
				OBJ_NAME, "post_save", "1", SERVICE_CODE, "NVO", "webitm4.nvo_sorder");
			update(conn, "INSERT INTO SYSTEM_EVENT_SERVICES (SERVICE_CODE, SERVICE_URI, METHOD_NAME) VALUES (?, ?, ?)", SERVICE_CODE, "", "gbf_post");
			String[][] args = { { "COMPONENT_TYPE", "S", "" }, { "COMPONENT_NAME", "S", "" }, { "<tran_id>", "B", "" }, { "XTRA_PARAMS", "S", "" }, { "FORCED_FLAG", "C", "N" } };
			for (int i = 0; i < args.length; i++)
			{
				update(conn, "INSERT INTO SYSTEM_SERVICE_ARGS (SERVICE_CODE, LINE_NO, ARG_NAME, ARG_TYPE, ARG_DATA_TYPE, ARG_VALUE) VALUES (?, ?, ?, ?, ?, ?)",
					SERVICE_CODE, String.valueOf(i + 1), args[i][0], args[i][1], "String", args[i][2]);
			}
			conn.commit();
		}
		Properties props = new Properties();
		props.put("java.naming.factory.initial", "org.apache.openejb.core.LocalInitialContextFactory");
		eventManager = (EventManagerRemote) new InitialContext(props).lookup("ibase/EventManagerEJB/remote");
	}

	@AfterAll
	static void removeEvent() throws Exception
	{
		try (Connection conn = connect())
		{
			delete(conn);
			conn.commit();
		}
	}

	@Test
	void postGoesToTheBusinessObject() throws Exception
	{
		// the business object posts the form's transaction and answers success (type S), which the
		// event manager gives back as its success root
		String form = "<Root><Detail1 domID=\"1\" objContext=\"1\"><tran_id>SO0042</tran_id></Detail1></Root>";
		String answer = eventManager.executeSystemEvent(OBJ_NAME, "post_save", "1", form, form, "loginCode=USER1~~loginSiteCode=S0001", "1", user());
		assertTrue(answer.contains("<message>Success</message>"), answer);
	}

	static UserInfoBean user()
	{
		UserInfoBean user = new UserInfoBean();
		user.setLoginCode("USER1");
		user.setTransDB("Driver");
		return user;
	}

	/** A connection to the database the program uses (setting/Driver.xml). */
	static Connection connect() throws Exception
	{
		Document driver = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("001_ibase/src/main/webapp/setting/Driver.xml"));
		Connection conn = DriverManager.getConnection(text(driver, "DRIVERURL"), text(driver, "LOGID"), text(driver, "LOGPASSWORD"));
		conn.setAutoCommit(false);
		return conn;
	}

	static String text(Document doc, String tag)
	{
		return doc.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	static void delete(Connection conn) throws Exception
	{
		update(conn, "DELETE FROM SYSTEM_SERVICE_ARGS WHERE SERVICE_CODE = ?", SERVICE_CODE);
		update(conn, "DELETE FROM SYSTEM_EVENT_SERVICES WHERE SERVICE_CODE = ?", SERVICE_CODE);
		update(conn, "DELETE FROM SYSTEM_EVENTS WHERE OBJ_NAME = ?", OBJ_NAME);
	}

	static void update(Connection conn, String sql, String... values) throws Exception
	{
		try (PreparedStatement pstmt = conn.prepareStatement(sql))
		{
			for (int i = 0; i < values.length; i++)
			{
				pstmt.setString(i + 1, values[i]);
			}
			pstmt.executeUpdate();
		}
	}
}
