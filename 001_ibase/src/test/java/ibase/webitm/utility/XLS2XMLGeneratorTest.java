package ibase.webitm.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;

import ibase.scheduler.SeededSchedule;

/**
 * The spreadsheet upload: an .xls of two leaves (object h14lv of 410_workflow_run.sql, the second one's days a
 * formula) waiting in the upload folder, named by a batch upload schedule USER1 registers; the running scheduler's
 * upload (ITMUploadFileEJB) converts it (XLS2XMLGenerator), loads it as a batch and saves each leave.
 */
public class XLS2XMLGeneratorTest
{
	@Test
	void uploadSpreadsheetOfTwoLeaves() throws Exception
	{
		// the upload's own folder (UPLOAD_LOC/dump, where the schedule names only the file)
		writeLeaves("h25_upload.xls", new String[][] { { "objName", "h14lv" }, { "TRAN_ID", "EMP_CODE", "DAYS", "REMARKS" }, { "H25L1", "EMP0001", "2", "Sheet one" },
				{ "H25L2", "EMP0002", "", "Sheet two" } });

		assertTrue(SeededSchedule.fire("H25_UPL", "H25 leave upload", "BatchUpload", "EJB", "null", "h25_upload.xls", "false", "h14lv", "null").endsWith(" 1"));
		assertEquals("Y Y", SeededSchedule.value("SELECT GROUP_CONCAT(LOAD_STAT ORDER BY TRAN_SL SEPARATOR ' ') FROM BATCHLOAD WHERE DATA_FILE_NAME = 'h25_upload.xls'"));
		assertEquals("H25L1 EMP0001 2 Sheet one;H25L2 EMP0002 4 Sheet two", SeededSchedule.value("SELECT GROUP_CONCAT(CONCAT_WS(' ', TRAN_ID, EMP_CODE, DAYS, REMARKS)"
			+ " ORDER BY TRAN_ID SEPARATOR ';') FROM H14_LEAVE WHERE TRAN_ID LIKE 'H25L%'"));
	}

	@Test
	void uploadSpreadsheetWithLeaveAlreadyOnFile() throws Exception
	{
		// the second leave carries the id of a leave on file (H14L0001 of 410_workflow_run.sql): it is refused, the first one stays
		writeLeaves("h35_upload.xls", new String[][] { { "objName", "h14lv" }, { "TRAN_ID", "EMP_CODE", "DAYS", "REMARKS" }, { "H35L1", "EMP0001", "3", "Sheet new" },
				{ "H14L0001", "EMP0002", "1", "Sheet taken" } });

		assertTrue(SeededSchedule.fire("H35_UPL", "H35 leave upload", "BatchUpload", "EJB", "null", "h35_upload.xls", "false", "h14lv", "null").endsWith(" 1"));
		assertEquals("Y E", SeededSchedule.value("SELECT GROUP_CONCAT(LOAD_STAT ORDER BY TRAN_SL SEPARATOR ' ') FROM BATCHLOAD WHERE DATA_FILE_NAME = 'h35_upload.xls'"));
		assertEquals("H35L1 EMP0001 3 Sheet new", SeededSchedule.value("SELECT CONCAT_WS(' ', TRAN_ID, EMP_CODE, DAYS, REMARKS) FROM H14_LEAVE WHERE TRAN_ID = 'H35L1'"));
	}

	@Test
	void uploadLeaveFormWithAnEmptyRowThroughTemplate() throws Exception
	{
		// an upload template of h14lv (XLSReader) reads the leave from the form's cells; its remarks' row, 2, is left empty
		// (the template's context is the user's type and entity code, which the schedule's user does not name: "-")
		Path template = Path.of("/IBASEHOME/UPLOAD/template/H38_LV.xml");
		Files.createDirectories(template.getParent());
		Files.writeString(template, "<file><obj_name>h14lv</obj_name><sheet><name>Leave</name><obj_ctx>1</obj_ctx><voffset>1</voffset><hoffset>1</hoffset>"
			+ "<mapping><fld_src>1.A</fld_src><fld_dest>tran_id</fld_dest></mapping><mapping><fld_src>1.B</fld_src><fld_dest>emp_code</fld_dest></mapping>"
			+ "<mapping><fld_src>2.A</fld_src><fld_dest>remarks</fld_dest></mapping><mapping><fld_src>3.A</fld_src><fld_dest>days</fld_dest></mapping></sheet></file>");
		try (HSSFWorkbook workbook = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream("/IBASEHOME/dump/h38_upload.xls"))
		{
			HSSFSheet sheet = workbook.createSheet("Leave");
			sheet.createRow(0).createCell(0).setCellValue("H38L1");
			sheet.getRow(0).createCell(1).setCellValue("EMP0001");
			sheet.createRow(2).createCell(0).setCellValue("3");
			workbook.write(out);
		}
		try (Connection conn = SeededSchedule.connect())
		{
			conn.createStatement().executeUpdate("INSERT INTO OBJECT_EXIM_FMT (OBJ_NAME, OBJ_CONTEXT, TEMPL_UPLD, TEMPL_TYPE_UPLD) VALUES ('h14lv', '-', 'H38_LV', 'E')");
			try
			{
				SeededSchedule.fire("H38_UPL", "H38 leave upload", "BatchUpload", "EJB", "null", "h38_upload.xls", "false", "h14lv", "null");
			}
			finally
			{
				conn.createStatement().executeUpdate("DELETE FROM OBJECT_EXIM_FMT WHERE OBJ_NAME = 'h14lv'");
			}
		}
		assertEquals("H38L1 EMP0001 3", SeededSchedule.value("SELECT CONCAT_WS(' ', TRAN_ID, EMP_CODE, DAYS) FROM H14_LEAVE WHERE TRAN_ID = 'H38L1'"));
	}

	/** Writes the rows as a sheet of the upload's own folder (UPLOAD_LOC/dump); an empty days cell is the formula C3*2. */
	private static void writeLeaves(String fileName, String[][] rows) throws Exception
	{
		File xls = new File("/IBASEHOME/dump/" + fileName);
		xls.getParentFile().mkdirs();
		try (HSSFWorkbook workbook = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls))
		{
			HSSFSheet sheet = workbook.createSheet("Leave");
			for (int i = 0; i < rows.length; i++)
			{
				HSSFRow row = sheet.createRow(i);
				for (int j = 0; j < rows[i].length; j++)
				{
					if (i > 1 && j == 2)
					{
						if (rows[i][j].length() > 0)
						{
							row.createCell(j).setCellValue(Double.parseDouble(rows[i][j]));
						}
						else
						{
							row.createCell(j).setCellFormula("C3*2");
						}
					}
					else
					{
						row.createCell(j).setCellValue(rows[i][j]);
					}
				}
			}
			workbook.write(out);
		}
	}
}
