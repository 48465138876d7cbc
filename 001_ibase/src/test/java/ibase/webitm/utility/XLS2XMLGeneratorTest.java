package ibase.webitm.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.webitm.ejb.E12CreateBatchLoadEjb;

/**
 * The spreadsheet upload as ITMUploadFileEJB runs it: an .xls of two orders (header sheet, item
 * sheet) converted by XLS2XMLGenerator, every transaction handed to the batch loader bean
 * (E12CreateBatchLoadEjb.insertBatchData) keyed by its dbID; the batch rows
 * (BATCHLOAD, BATCHLOADDET) hold both orders with their items.
 */
public class XLS2XMLGeneratorTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	private static String driverUrl() throws Exception
	{
		String driverXml = new String(Files.readAllBytes(Paths.get("001_ibase/src/main/webapp/setting/Driver.xml")), "UTF-8");
		return driverXml.substring(driverXml.indexOf("<DRIVERURL>") + 11, driverXml.indexOf("</DRIVERURL>")).replace("&amp;", "&");
	}

	@Test
	void uploadSpreadsheetOfTwoOrders() throws Exception
	{
		File xls = File.createTempFile("h25_upload", ".xls");
		xls.deleteOnExit();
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

		XLS2XMLGenerator generator = new XLS2XMLGenerator();
		String[] transactions = generator.generateXML(xls.getAbsolutePath());
		assertEquals("h25_sorder", generator.getJxlObjName());
		assertEquals(2, transactions.length);

		HashMap<String, String> detailDataMap = new LinkedHashMap<String, String>();
		for (int i = 0; i < transactions.length; i++)
		{
			detailDataMap.put("" + (i + 1), transactions[i]);
		}
		Properties props = new Properties();
		props.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
		E12CreateBatchLoadEjb batchLoad = (E12CreateBatchLoadEjb) new InitialContext(props).lookup("ibase/E12CreateBatchLoadEjb/localbean");
		String batchId = "H25B" + (System.currentTimeMillis() % 1000000);
		assertEquals("SUCCESS", batchLoad.insertBatchData(detailDataMap, "A", batchId, "h25_sorder", xls.getName(),
				"loginCode=USER1~~loginSiteCode=S0001~~termId=junit", null));

		try (Connection conn = DriverManager.getConnection(driverUrl(), "root", ""))
		{
			PreparedStatement pstmt = conn.prepareStatement("SELECT COUNT(1) FROM BATCHLOAD WHERE BATCH_ID = ? AND WIN_NAME = 'w_h25_sorder'");
			pstmt.setString(1, batchId);
			ResultSet rs = pstmt.executeQuery();
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
			// second order: its two item lines, the second one's quantity computed by the formula
			pstmt = conn.prepareStatement("SELECT OBJ_SSL, COL_NAME, FLD_DATA FROM BATCHLOADDET WHERE BATCH_ID = ? AND TRAN_SL = ? AND OBJ_SL = 2"
					+ " AND COL_NAME IN ('item_code', 'quantity') ORDER BY OBJ_SSL, COL_NAME");
			pstmt.setString(1, batchId);
			pstmt.setInt(2, 2);
			rs = pstmt.executeQuery();
			StringBuffer found = new StringBuffer();
			while (rs.next())
			{
				found.append(rs.getInt(1)).append(":").append(rs.getString(2)).append("=").append(rs.getString(3)).append(";");
			}
			assertEquals("1:item_code=IT01;1:quantity=5;2:item_code=IT03;2:quantity=10;", found.toString());
			pstmt = conn.prepareStatement("SELECT FLD_DATA FROM BATCHLOADDET WHERE BATCH_ID = ? AND TRAN_SL = 1 AND OBJ_SL = 1 AND COL_NAME = 'cust_code'");
			pstmt.setString(1, batchId);
			rs = pstmt.executeQuery();
			assertTrue(rs.next());
			assertEquals("C001", rs.getString(1));
		}
	}
}
