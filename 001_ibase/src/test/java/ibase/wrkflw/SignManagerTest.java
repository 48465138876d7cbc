package ibase.wrkflw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.util.Properties;

import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/**
 * The sign (approval) inbox of USER1 through SignAjaxDataServlet (SignManagerEJB over the seeded
 * OBJ_SIGN_TRANS rows of 140_jms_sign.sql): his roles, the series waiting for him and the lines;
 * then he signs a line (ibase/SignManagerEJB/remote, as ITMXformSignServlet does) and it leaves the inbox.
 */
public class SignManagerTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void signInbox() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));

		String roles = IbaseServer.post(browser, "SignAjaxDataServlet", "ACTION", "ROLE");
		assertTrue(roles.contains("<Detail><ROLE_CODE><![CDATA[H20_APPR]]></ROLE_CODE><UNSIGNED_CNT><![CDATA[1]]></UNSIGNED_CNT></Detail>"), roles);

		// one line asked of his role, one of his entity (EMP0001); USER2's and the signed line are not counted
		String tree = IbaseServer.post(browser, "SignAjaxDataServlet", "ACTION", "TREE", "ROLES", "", "ENTITYCOND", "Y", "ROLECOND", "Y");
		assertTrue(tree.contains("<REF_SER><![CDATA[H20LV]]></REF_SER><REF_SER_DESC><![CDATA[H20LV]]></REF_SER_DESC><UNSIGNED_CNT><![CDATA[2]]></UNSIGNED_CNT>"), tree);

		String table = IbaseServer.post(browser, "SignAjaxDataServlet", "ACTION", "TABLE", "SIGNSTATUS", "U", "ROLES", "H20_APPR");
		assertTrue(table.contains("domID=\"H20LV-H20-0001-1\"") && table.contains("domID=\"H20LV-H20-0002-1\""), table);
		assertFalse(table.contains("H20-0003") || table.contains("H20-0004"), table);

		String signed = IbaseServer.post(browser, "SignAjaxDataServlet", "ACTION", "TABLE", "SIGNSTATUS", "S", "ROLES", "H20_APPR");
		assertTrue(signed.contains("<REF_ID><![CDATA[H20-0004]]></REF_ID>") && signed.contains("<USER_ID__SIGN><![CDATA[USER1]]></USER_ID__SIGN>"), signed);
		assertFalse(signed.contains("H20-0001"), signed);

		Properties props = new Properties();
		props.put("java.naming.factory.initial", "org.apache.openejb.core.LocalInitialContextFactory");
		SignManagerRemote signManager = (SignManagerRemote) new InitialContext(props).lookup("ibase/SignManagerEJB/remote");
		assertTrue(signManager.sign(1, "H20-0001", "H20LV", "h20_leave", "S", "USER1", "S0001", "ok", "", "").startsWith("<Status>S</Status>"));
		// a line asked of USER2 is not his to sign
		assertTrue(signManager.sign(1, "H20-0003", "H20LV", "h20_leave", "R", "USER1", "S0001", "no", "", "").startsWith("<Status>E</Status>"));

		table = IbaseServer.post(browser, "SignAjaxDataServlet", "ACTION", "TABLE", "SIGNSTATUS", "U", "ROLES", "H20_APPR");
		assertTrue(!table.contains("H20-0001") && table.contains("H20-0002"), table);
		String remarks = signManager.getSignRemarks("H20LV", "H20-0001");
		assertTrue(remarks.contains("<SIGN_STATUS><![CDATA[S]]></SIGN_STATUS>") && remarks.contains("<USER_NAME><![CDATA[User One]]></USER_NAME>")
			&& remarks.contains("<SIGN_REMARKS><![CDATA[ok]]></SIGN_REMARKS>"), remarks);
	}
}
