package ibase.webitm.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;

import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.utility.CommonConstants;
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

	/** The data window of the department form (object department, page 2, form 1) as the editors' metadata describes it. */
	static final String DEPARTMENT_FORM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<SybaseEDataWindow>\n"
		+ "\t<TableDefinition>\n"
		+ "\t\t<table_column>\n\t\t\t<type size=\"10\">char(10)</type>\n\t\t\t<update>yes</update>\n\t\t\t<updatewhereclause>yes</updatewhereclause>\n\t\t\t<key>yes</key>\n\t\t\t<name>dept_code</name>\n\t\t\t<dbname>DEPARTMENT.DEPT_CODE</dbname>\n\t\t</table_column>\n"
		+ "\t\t<table_column>\n\t\t\t<type size=\"60\">char(60)</type>\n\t\t\t<update>yes</update>\n\t\t\t<updatewhereclause>yes</updatewhereclause>\n\t\t\t<name>descr</name>\n\t\t\t<dbname>DEPARTMENT.DESCR</dbname>\n\t\t</table_column>\n"
		+ "\t\t<retrieve>PBSELECT( VERSION(400) TABLE(NAME=\"DEPARTMENT\" ) COLUMN(NAME=\"DEPARTMENT.DEPT_CODE\") COLUMN(NAME=\"DEPARTMENT.DESCR\")) </retrieve>\n"
		+ "\t\t<update>DEPARTMENT</update>\n"
		+ "\t</TableDefinition>\n"
		+ "</SybaseEDataWindow>\n";

	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
		CommonConstants.setIBASEHOME();
		File metadataDir = new File(CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "deploy" + File.separator + "ibase.ear" + File.separator + "metadata");
		metadataDir.mkdirs();
		Files.write(new File(metadataDir, "department21.xml").toPath(), DEPARTMENT_FORM.getBytes(StandardCharsets.UTF_8));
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
