package ibase.webService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;
import ibase.scheduler.SeededSchedule;

/** The data-model routes of a signed-in user: the models he may use, and a model's data (all, or one scope value). */
public class DataModelServiceTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void sessionDataModels() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("200 Error: Unauthorized Access", RestHttp.get(browser, "data_model/datamodellist"));
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		String list = RestHttp.get(browser, "data_model/datamodellist");
		assertTrue(list.startsWith("200 ") && list.contains("H5_DM"), list);
		String all = RestHttp.get(browser, "data_model/H5_DM");
		assertTrue(all.contains("\"data\":[{\"DEPT_CODE\":\"H5D1\""), all);
		String one = RestHttp.get(browser, "data_model/H23_DM/D002");
		assertTrue(one.contains("\"data\":[{\"DEPT_CODE\":\"D002\",\"DESCR\":\"Sales\"}]"), one);
		String byQuery = RestHttp.get(browser, "data_model/getJSON/H23_DM", "dept_code", "D001");
		assertTrue(byQuery.contains("\"data\":[{\"DEPT_CODE\":\"D001\",\"DESCR\":\"Administration\"}]"), byQuery);
		// every query parameter reaches the model: dept_code still filters beside another one
		String byTwo = RestHttp.get(browser, "data_model/getJSON/H23_DM", "dept_code", "D002", "lang", "en");
		assertTrue(byTwo.contains("\"data\":[{\"DEPT_CODE\":\"D002\",\"DESCR\":\"Sales\"}]"), byTwo);
		// a model scoped by two of the user's fields (H38_DM: loginCode&loginSiteCode) is kept under both values
		String twoScopes = RestHttp.get(browser, "data_model/getJSON/H38_DM");
		assertTrue(twoScopes.contains("/SCOPE_DATA/USER1/H38_DM_USER1&S0001.json"), twoScopes);
		assertEquals("USER1&S0001", SeededSchedule.value("SELECT SCOPE_KEY FROM DATA_MODEL_USER WHERE DATA_MODEL = ? AND USER_CODE = ?", "H38_DM", "USER1"));
	}
}
