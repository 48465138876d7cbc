package ibase.webitm.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Properties;

import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.utility.UserInfoBean;

/**
 * A transaction as the editors save it: the editor's bean, looked up by its name, gets the edited
 * record of the department master (object department, one form, TRANSETUP/OBJ_FORMS rows of
 * 060_transaction.sql) and saves it into DEPARTMENT; a second editor opens the saved transaction
 * by its key and reads the form back from the table.
 */
public class MasterStatefulEJBTest
{
	static InitialContext context;

	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
		Properties props = new Properties();
		props.put("java.naming.factory.initial", "org.apache.openejb.core.LocalInitialContextFactory");
		context = new InitialContext(props);
	}

	@Test
	void savesATransactionAndReadsItBack() throws Exception
	{
		UserInfoBean user = new UserInfoBean();
		user.setLoginCode("USER1");
		user.setTransDB("Driver");
		String deptCode = "Q" + (System.currentTimeMillis() % 1000000);

		MasterStatefulRemote editor = (MasterStatefulRemote) context.lookup("ibase/MasterStatefulEJB/remote");
		editor.setUserInfo(user);
		String transaction = "<Root><Header0><objName><![CDATA[department]]></objName><pageContext><![CDATA[2]]></pageContext>"
			+ "<editFlag><![CDATA[A]]></editFlag><action><![CDATA[SAVE]]></action><objContext><![CDATA[1]]></objContext>"
			+ "<forcedSave><![CDATA[true]]></forcedSave><keyValue><![CDATA[1]]></keyValue><pkValues><![CDATA[]]></pkValues></Header0>"
			+ "<Detail1 objContext=\"1\" objName=\"department\" domID=\"1\" dbID=\"\"><attribute selected=\"N\" updateFlag=\"A\" status=\"N\" pkNames=\"\" />"
			+ "<dept_code><![CDATA[" + deptCode + "]]></dept_code><descr><![CDATA[Quality assurance]]></descr></Detail1></Root>";
		String answer = editor.processRequest(user, transaction, false, null);
		editor.remove();
		assertTrue(answer.contains("<TranID>" + deptCode + "</TranID>"), answer);

		MasterStatefulRemote viewer = (MasterStatefulRemote) context.lookup("ibase/MasterStatefulEJB/remote");
		viewer.setUserInfo(user);
		ArrayList titles = viewer.getContextTitlesList("department");
		assertEquals("Department", titles.get(0));
		viewer.setTransInfo(deptCode, "");
		String form = viewer.getDataXML("1", "1", "E", "2");
		viewer.remove();
		assertTrue(form.contains("dbID='" + deptCode + "'") && form.contains("<descr><![CDATA[Quality assurance]]></descr>"), form);
	}
}
