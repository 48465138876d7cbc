package ibase.webitm.servlet;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ibase.utility.CommonConstants;

/**
 * The data window of object h5_sdept (the departments, TRANSETUP w_h5_sdept of 205_web_files_devices.sql),
 * written where the program reads forms' metadata, for the list (page 1) and the detail (page 2) of form 1.
 */
final class H5DeptMetadata
{
	static final String FORM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SybaseEDataWindow>\n\t<TableDefinition>\n"
		+ "\t\t<table_column>\n\t\t\t<type size=\"10\">char(10)</type>\n\t\t\t<update>yes</update>\n\t\t\t<updatewhereclause>yes</updatewhereclause>\n\t\t\t<key>yes</key>\n\t\t\t<name>dept_code</name>\n\t\t\t<dbname>DEPARTMENT.DEPT_CODE</dbname>\n\t\t</table_column>\n"
		+ "\t\t<table_column>\n\t\t\t<type size=\"60\">char(60)</type>\n\t\t\t<update>yes</update>\n\t\t\t<updatewhereclause>yes</updatewhereclause>\n\t\t\t<name>descr</name>\n\t\t\t<dbname>DEPARTMENT.DESCR</dbname>\n\t\t</table_column>\n"
		+ "\t\t<retrieve>PBSELECT( VERSION(400) TABLE(NAME=\"DEPARTMENT\" ) COLUMN(NAME=\"DEPARTMENT.DEPT_CODE\") COLUMN(NAME=\"DEPARTMENT.DESCR\")) </retrieve>\n"
		+ "\t\t<update>DEPARTMENT</update>\n\t</TableDefinition>\n</SybaseEDataWindow>\n";

	static synchronized void write() throws Exception
	{
		CommonConstants.setIBASEHOME();
		File dir = new File(CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "deploy" + File.separator + "ibase.ear" + File.separator + "metadata");
		dir.mkdirs();
		Files.write(new File(dir, "h5_sdept11.xml").toPath(), FORM.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "h5_sdept21.xml").toPath(), FORM.getBytes(StandardCharsets.UTF_8));
	}
}
