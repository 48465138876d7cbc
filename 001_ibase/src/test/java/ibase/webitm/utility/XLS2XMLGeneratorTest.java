package ibase.webitm.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;

import ibase.scheduler.SeededSchedule;

/**
 * The spreadsheet upload: an .xls of two orders (header sheet, item sheet) waiting in the upload folder, named
 * by a batch upload schedule USER1 registers; the running scheduler's upload (ITMUploadFileEJB) converts it
 * (XLS2XMLGenerator) and hands each transaction to the batch loader; the batch rows (BATCHLOAD,
 * BATCHLOADDET) hold both orders with their items.
 */
public class XLS2XMLGeneratorTest
{
	@Test
	void uploadSpreadsheetOfTwoOrders() throws Exception
	{
		// the upload's own folder (UPLOAD_LOC/dump, where the schedule names only the file)
		File xls = new File("/IBASEHOME/dump/h25_upload.xls");
		xls.getParentFile().mkdirs();
		try (HSSFWorkbook workbook = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls))
		{
			HSSFSheet header = workbook.createSheet("Sales Order");
			HSSFRow row = header.createRow(0);
			row.createCell(0).setCellValue("objName");
			row.createCell(1).setCellValue("h25_sorder");
			row = header.createRow(1);
			row.createCell(0).setCellValue("SALE_ORDER");
			row.createCell(1).setCellValue("CUST_CODE");
			row = header.createRow(2);
			row.createCell(0).setCellValue("H25SO1");
			row.createCell(1).setCellValue("C001");
			row = header.createRow(3);
			row.createCell(0).setCellValue("H25SO2");
			row.createCell(1).setCellValue("C002");
			HSSFSheet items = workbook.createSheet("Items");
			row = items.createRow(0);
			row.createCell(0).setCellValue("SALE_ORDER");
			row.createCell(1).setCellValue("ITEM_CODE");
			row.createCell(2).setCellValue("QUANTITY");
			String[][] lines = { { "H25SO2", "IT01", "5" }, { "H25SO1", "IT02", "2.5" }, { "H25SO2", "IT03", "" } };
			for (int i = 0; i < lines.length; i++)
			{
				row = items.createRow(i + 1);
				row.createCell(0).setCellValue(lines[i][0]);
				row.createCell(1).setCellValue(lines[i][1]);
				if (lines[i][2].length() > 0)
				{
					row.createCell(2).setCellValue(Double.parseDouble(lines[i][2]));
				}
				else
				{
					row.createCell(2).setCellFormula("C2*2");
				}
			}
			workbook.write(out);
		}

		assertTrue(SeededSchedule.fire("H25_UPL", "H25 order upload", "BatchUpload", "EJB", "null", "h25_upload.xls", "false", "h25_sorder", "null").endsWith(" 1"));
		String batchId = SeededSchedule.value("SELECT BATCH_ID FROM BATCHLOAD WHERE DATA_FILE_NAME = 'h25_upload.xls' AND WIN_NAME = 'w_h25_sorder'");
		assertEquals("2", SeededSchedule.value("SELECT COUNT(1) FROM BATCHLOAD WHERE BATCH_ID = ?", batchId));
		// second order: its two item lines, the second one's quantity computed by the formula
		assertEquals("1:item_code=IT01;1:quantity=5;2:item_code=IT03;2:quantity=10", SeededSchedule.value("SELECT GROUP_CONCAT(CONCAT(OBJ_SSL, ':', COL_NAME, '=', FLD_DATA)"
			+ " ORDER BY OBJ_SSL, COL_NAME SEPARATOR ';') FROM BATCHLOADDET WHERE BATCH_ID = ? AND TRAN_SL = 2 AND OBJ_SL = 2 AND COL_NAME IN ('item_code', 'quantity')", batchId));
		assertEquals("C001", SeededSchedule.value("SELECT FLD_DATA FROM BATCHLOADDET WHERE BATCH_ID = ? AND TRAN_SL = 1 AND OBJ_SL = 1 AND COL_NAME = 'cust_code'", batchId));
	}
}
