/*
 * Each test signs in a client of its own through signedIn, and the session-expired test uses a
 * client that never signs in. Answers are checked as text, and two tests also read back the files
 * the servlet wrote under RIA_HDR_DATA_XMLFILE, SCOPE_DATA and the user id. The sync test saves a
 * department under a new code, then confirms the stored row through ScanLookupServlet.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.utility.CommonConstants;

/**
 * A mobile user of application H5A (seeded in 205_web_files_devices.sql) prepares for working offline
 * and sends back what was entered offline.
 */
public class RIADataSyncServletTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	/**
	 * Gives a new client signed in as USER1 and fails the calling test if sign-in does not answer
	 * "true".
	 */
	static HttpClient signedIn() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		return browser;
	}

	@Test
	void cacheObjectsDetails() throws Exception
	{
		// The answer is a list of "name,path;" entries, for example
		// "h5_dept,…/USER1/OBJ_DETAILS_h5_dept.json;h5_sdept,…/USER1/OBJ_DETAILS_h5_sdept.json;",
		// so it starts with the first object and ends with the trailing semicolon.
		String objects = IbaseServer.post(signedIn(), "RIADataSyncServlet", "ACTION", "GET_CACHE_OBJECTS_DETAILS", "APPL_NAME", "H5A", "IS_MOBILE", "true");
		assertTrue(objects.startsWith("h5_dept,") && objects.contains("/USER1/OBJ_DETAILS_h5_dept.json;h5_sdept,")
			&& objects.endsWith("/USER1/OBJ_DETAILS_h5_sdept.json;"), objects);
		// setIBASEHOME is called before RIA_HDR_DATA_XMLFILE is used to build the path of the file
		// the servlet wrote.
		CommonConstants.setIBASEHOME();
		String details = new String(Files.readAllBytes(Paths.get(CommonConstants.RIA_HDR_DATA_XMLFILE, "SCOPE_DATA", "USER1", "OBJ_DETAILS_h5_sdept.json")), StandardCharsets.UTF_8);
		assertTrue(details.contains("DEPARTMENT.DEPT_CODE"), details);
	}

	@Test
	void downloadDataModelAndLog() throws Exception
	{
		HttpClient browser = signedIn();
		// RESPONSE_FORMAT=JSON makes the answer a JSON object naming the model, its file under
		// USER1, and a status.
		String model = IbaseServer.post(browser, "RIADataSyncServlet", "ACTION", "DOWNLOAD_DATAMODELS", "APPL_NAME", "H5A", "DATA_MODEL_NAME", "H5_DM",
			"RESPONSE_FORMAT", "JSON", "IS_MOBILE", "true");
		assertTrue(model.contains("\"data_model\":\"H5_DM\"") && model.contains("/USER1/H5_DM.json") && model.contains("\"status\":\"success\""), model);
		// The download log comes back as XML with CDATA values, listing H5_DM with a validity of 1
		// day.
		String log = IbaseServer.post(browser, "RIADataSyncServlet", "ACTION", "DATAMODEL_LOG", "APPL_NAME", "H5A");
		assertTrue(log.contains("<data_model_name><![CDATA[H5_DM]]></data_model_name>") && log.contains("<valid_days><![CDATA[1]]></valid_days>"), log);
	}

	/** A model with a scope (H23_DM, scope dept_code, seeded in 500_rest_auth.sql) downloaded for one scope value. */
	@Test
	void downloadDataModelForOneScopeValue() throws Exception
	{
		// SCOPE_PARAMS limits the download to one scope value, and that value becomes part of the
		// file name, H23_DM_dept_code=D002.json.
		String model = IbaseServer.post(signedIn(), "RIADataSyncServlet", "ACTION", "DOWNLOAD_DATAMODELS", "DATA_MODEL_NAME", "H23_DM",
			"SCOPE_PARAMS", "dept_code=D002", "RESPONSE_FORMAT", "JSON", "IS_MOBILE", "true");
		assertTrue(model.contains("/USER1/H23_DM_dept_code=D002.json") && model.contains("\"status\":\"success\""), model);
		CommonConstants.setIBASEHOME();
		String data = new String(Files.readAllBytes(Paths.get(CommonConstants.RIA_HDR_DATA_XMLFILE, "SCOPE_DATA", "USER1", "H23_DM_dept_code=D002.json")), StandardCharsets.UTF_8);
		// Each row of the model is written as a JSON object of column names to values.
		assertTrue(data.contains("{\"DEPT_CODE\":\"D002\",\"DESCR\":\"Sales\"}"), data);
	}

	@Test
	void syncOfflineTransaction() throws Exception
	{
		HttpClient browser = signedIn();
		// A new code on each run keeps the sync from meeting a row saved by an earlier run; for
		// example, a clock ending in 1234512345 gives 12345 and the code "H5S12345".
		String deptCode = "H5S" + (System.currentTimeMillis() % 100000);
		String transaction = "<Root><Detail1 objContext=\"1\" objName=\"h5_sdept\" domID=\"1\" dbID=\"\">"
			+ "<dept_code>" + deptCode + "</dept_code><descr>H5 synced</descr></Detail1></Root>";
		// SYNC_DATA answers with the key of the record it saved, here the department code sent.
		assertEquals(deptCode, IbaseServer.post(browser, "RIADataSyncServlet", "ACTION", "SYNC_DATA", "OBJ_NAME", "h5_sdept", "TRANSACTION_XML", transaction,
			"OFFLINE_ID", "H5OFF" + deptCode, "FORCESAVE", "true", "USER", "USER1", "DEVICETYPE", "PHONE", "DEVICEOS", "android", "DEVICEID", "H5DEV", "DEVICEUUID", "H5UUID"));
		// Reads DESCR of that code back from DEPARTMENT, showing the offline row was actually
		// stored.
		assertEquals("<LOOKUP_DATA><DESCR>H5 synced</DESCR></LOOKUP_DATA>", IbaseServer.post(browser, "ScanLookupServlet",
			"TABLE", "DEPARTMENT", "FIELD", "DEPT_CODE", "RETFIELD", "DESCR", "VALUE", deptCode, "RET_COL", "DESCR"));
	}

	@Test
	void syncAfterSessionExpired() throws Exception
	{
		// A fresh client has no signed-in session, so even a read-only action is refused.
		String answer = IbaseServer.post(IbaseServer.client(), "RIADataSyncServlet", "ACTION", "DATAMODEL_LOG", "APPL_NAME", "H5A");
		assertTrue(answer.contains("Session Expired"), answer);
	}

	/** Scope, form and lookup data come from the object's get_scope_data/get_form_data events; h5_dept has none. */
	@Test
	void offlineDataWithoutEvents() throws Exception
	{
		HttpClient browser = signedIn();
		// With no get_scope_data or get_form_data event to run, each of the three downloads
		// answers an empty body.
		assertEquals("", IbaseServer.post(browser, "RIADataSyncServlet", "ACTION", "DOWNLOAD_SCOPE_DATA", "APPL_NAME", "H5A", "IS_MOBILE", "true"));
		assertEquals("", IbaseServer.post(browser, "RIADataSyncServlet", "ACTION", "DOWNLOAD_FORM_DATA", "OBJ_NAME", "h5_dept", "FORM_NO", "1", "OUTPUT_FORMAT", "JSON"));
		assertEquals("", IbaseServer.post(browser, "RIADataSyncServlet", "ACTION", "DOWNLOAD_POPHELP_DATA", "OBJ_NAME", "h5_dept", "FORM_NO", "1",
			"FIELD_NAME", "dept_code", "OUTPUT_FORMAT", "JSON"));
	}
}
