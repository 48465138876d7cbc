package ibase.webitm.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.webitm.ejb.sys.E12CreateBatchRemote;

/**
 * An upload of two sales orders through the batch loader: the E12CreateBatch bean (remote view)
 * stores them as a pending batch (BATCHLOAD, BATCHLOADDET), then the upload status bean
 * (UploadFileEJB, as UploadStatusServlet asks it) reports that batch, counted from BATCHLOAD.
 */
public class BatchUploadTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	/** The database URL the program itself uses (setting/Driver.xml). */
	private static String driverUrl() throws Exception
	{
		String driverXml = new String(Files.readAllBytes(Paths.get("001_ibase/src/main/webapp/setting/Driver.xml")), "UTF-8");
		return driverXml.substring(driverXml.indexOf("<DRIVERURL>") + 11, driverXml.indexOf("</DRIVERURL>")).replace("&amp;", "&");
	}

	@Test
	void uploadTwoOrdersAndReadTheirStatus() throws Exception
	{
		Properties props = new Properties();
		props.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
		InitialContext context = new InitialContext(props);
		E12CreateBatchRemote batch = (E12CreateBatchRemote) context.lookup("ibase/E12CreateBatch/remote");
		String xml = "<Root><header><objName>sorder_upl</objName></header>"
			+ "<Detail1 objName=\"sorder_upl\"><sale_order>SO1</sale_order><cust_code>C001</cust_code></Detail1>"
			+ "<Detail2 objName=\"sorder_upl\"><line_no>1</line_no><item_code>IT01</item_code><quantity>5</quantity></Detail2>"
			+ "<Detail2 objName=\"sorder_upl\"><line_no>2</line_no><item_code>IT02</item_code><quantity>7</quantity></Detail2>"
			+ "<Detail1 objName=\"sorder_upl\"><sale_order>SO2</sale_order><cust_code>C002</cust_code></Detail1>"
			+ "</Root>";
		// E12CreateBatch answers "" whatever the batch loader reported; the rows tell.
		assertEquals("", batch.createBatchLoad(xml, "A", "loginCode=USER1~~loginSiteCode=S0001~~termId=junit", null));

		String batchId;
		try (Connection conn = DriverManager.getConnection(driverUrl(), "root", "");
			PreparedStatement pstmt = conn.prepareStatement("SELECT BATCH_ID, COUNT(1) FROM BATCHLOAD WHERE WIN_NAME = 'w_sorder_upl' AND CHG_USER = 'USER1' GROUP BY BATCH_ID ORDER BY MAX(ADD_DATE) DESC, BATCH_ID DESC"))
		{
			ResultSet rs = pstmt.executeQuery();
			assertTrue(rs.next());
			batchId = rs.getString(1);
			assertEquals(2, rs.getInt(2));
			PreparedStatement det = conn.prepareStatement("SELECT FLD_DATA FROM BATCHLOADDET WHERE BATCH_ID = ? AND TRAN_SL = 1 AND OBJ_SL = 2 AND OBJ_SSL = 2 AND COL_NAME = 'quantity'");
			det.setString(1, batchId);
			ResultSet drs = det.executeQuery();
			assertTrue(drs.next());
			assertEquals("7", drs.getString(1));
		}

		UploadFileEJB uploadFile = (UploadFileEJB) context.lookup("ibase/UploadFileEJB/localbean");
		String status = uploadFile.getUploadStatusDataArray(batchId, null, null);
		JSONArray statusArr = new JSONArray(status);
		assertEquals(1, statusArr.length(), status);
		JSONObject batchStatus = statusArr.getJSONObject(0);
		assertEquals(batchId, batchStatus.getString("jobId"));
		assertEquals("sorder_upl", batchStatus.getString("objName"));
		assertEquals("2", batchStatus.getString("totalRec"));
		assertEquals("2", batchStatus.getString("unProcessed"));
		assertEquals("0 / 2", batchStatus.getString("progress"));
	}
}
