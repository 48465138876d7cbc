package ibase.webitm.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.utility.UserInfoBean;

/**
 * A loaded batch applied as the EDI batch action applies it: MasterApplyEJB reads the pending
 * transactions of batch BL0001 (BATCHLOAD / BATCHLOADDET), inserts each into the ITEM master
 * (TRANSETUP of w_item), keeps the given item code or generates one, and marks the batch rows.
 */
public class MasterApplyTest
{
	static MasterApplyEJBLocal masterApply;
	static DBAccessRemote dbAccess;

	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
		Properties props = new Properties();
		props.put("java.naming.factory.initial", "org.apache.openejb.core.LocalInitialContextFactory");
		InitialContext ctx = new InitialContext(props);
		masterApply = (MasterApplyEJBLocal) ctx.lookup("ibase/MasterApplyEJB/local");
		dbAccess = (DBAccessRemote) ctx.lookup("ibase/DBAccessEJB/remote");
	}

	@Test
	void batchIsAppliedToTheMasterTable() throws Exception
	{
		UserInfoBean user = new UserInfoBean();
		user.setLoginCode("USER1");
		user.setSiteCode("S0001");
		user.setTransDB("Driver");
		String result = masterApply.applyMasterTable("BL0001", "loginCode=USER1~loginSiteCode=S0001", user);
		assertEquals("", result);

		assertEquals("Y", dbAccess.getDBColumnValue("BATCHLOAD", "LOAD_STAT", "BATCH_ID = 'BL0001' AND TRAN_SL = 1", "Driver"));
		assertEquals("IT-A01", dbAccess.getDBColumnValue("BATCHLOAD", "TRAN_ID__REF", "BATCH_ID = 'BL0001' AND TRAN_SL = 1", "Driver"));
		assertEquals("Batch item one", dbAccess.getDBColumnValue("ITEM", "DESCR", "ITEM_CODE = 'IT-A01'", "Driver"));

		String generatedCode = dbAccess.getDBColumnValue("BATCHLOAD", "TRAN_ID__REF", "BATCH_ID = 'BL0001' AND TRAN_SL = 2", "Driver");
		assertTrue(generatedCode.startsWith("HO"), generatedCode);
		assertEquals("Batch item two", dbAccess.getDBColumnValue("ITEM", "DESCR", "ITEM_CODE = '" + generatedCode + "'", "Driver"));
	}
}
