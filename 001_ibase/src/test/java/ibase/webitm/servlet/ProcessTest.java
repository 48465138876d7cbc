package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/**
 * Process screens of a signed-in user (ITMProcessServlet in the browser, ProcessServlet for the
 * RIA/mobile clients): validate and run a process, keep parameter templates, ask for the selection
 * option of a form. The process h4_proc of 204_web_process_sign.sql validates and runs by posting
 * the transaction of its parameters (tran_id) through the business-object stand-in of stubs/.
 */
public class ProcessTest
{
	static HttpClient browser;
	static final String PARAMS = "<DocumentRoot><description>Datawindow Root</description><group0><description>Group0 description</description><Header0>"
			+ "<description>Header0 members</description><Detail1 domID=\"1\" objContext=\"1\"><tran_id>H4P-0042</tran_id></Detail1></Header0></group0></DocumentRoot>";

	@BeforeAll
	static void signIn() throws Exception
	{
		IbaseServer.start();
		browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
	}

	@Test
	void validateAndRunProcess() throws Exception
	{
		String answer = IbaseServer.post(browser, "ITMProcessServlet", "OBJ_NAME", "h4_proc", "ACTION", "val_data", "DETAIL_DOM", PARAMS, "TRANS_DOM", PARAMS, "FORM_NO", "1", "DOM_ID", "1");
		assertTrue(answer.contains("Success"), answer);
		answer = IbaseServer.post(browser, "ITMProcessServlet", "OBJ_NAME", "h4_proc", "ACTION", "process", "IS_INTERACTIVE", "false", "DETAIL_DOM", PARAMS, "TRANS_DOM", PARAMS, "FORM_NO", "1", "DOM_ID", "1");
		assertTrue(answer.contains("Success"), answer);
	}

	@Test
	void validationAnswersInTheFormsDetail() throws Exception
	{
		// h3ord validates (pre_validate, 203_web_editors.sql) through FileFlt, which answers in a plain Detail element
		String state = "<Root><header><objContext>1</objContext><focusedColumn>tran_id</focusedColumn><keyValue>1</keyValue><editFlag>E</editFlag></header></Root>";
		String answer = IbaseServer.post(browser, "ITMProcessServlet", "OBJ_NAME", "h3ord", "ACTION", "val_data", "DETAIL_DOM", PARAMS.replace("H4P-0042", "SO"), "TRANS_DOM", state, "FORM_NO", "1", "DOM_ID", "1");
		assertTrue(answer.contains("<Detail1><file_path>/IBASEHOME/edi/sorder.csv</file_path>"), answer);
	}

	@Test
	void loadProcessData() throws Exception
	{
		// the data windows of its two forms (page 1) lay out the parameters
		String tabs = IbaseServer.post(browser, "ITMProcessServlet", "OBJ_NAME", "h4_getd", "ACTION", "get_data", "DETAIL_DOM", PARAMS, "TRANS_DOM", PARAMS, "FORM_NO", "1", "DOM_ID", "1");
		assertTrue(tabs.contains("Posting result</label>") && tabs.contains("<div class=\"processResult\">Success</div>"), tabs);
	}

	@Test
	void processRefusedOnValidation() throws Exception
	{
		// parameters that are not well-formed fail the consistency check before the validation event runs
		String broken = PARAMS.replace("</Detail1>", "");
		String answer = IbaseServer.post(browser, "ITMProcessServlet", "OBJ_NAME", "h4_proc", "ACTION", "val_data", "DETAIL_DOM", broken, "TRANS_DOM", broken, "FORM_NO", "1", "DOM_ID", "1");
		assertTrue(answer.contains("well-formed") && !answer.contains("Success"), answer);
		// running it fails on laying out the parameters, and the process answers the error
		answer = IbaseServer.post(browser, "ITMProcessServlet", "OBJ_NAME", "h4_proc", "ACTION", "process", "IS_INTERACTIVE", "false", "DETAIL_DOM", broken, "TRANS_DOM", PARAMS, "FORM_NO", "1", "DOM_ID", "1");
		assertTrue(answer.contains("Data or Application Error") && !answer.contains("Success"), answer);
	}

	@Test
	void parameterTemplates() throws Exception
	{
		assertEquals("SUCCESS", IbaseServer.post(browser, "ITMProcessServlet", "OBJ_NAME", "h4_proc", "ACTION", "SAVE_TEMPLATE", "TEMPLT_NAME", "month_end", "TEMPLT_STR", PARAMS));
		String templates = IbaseServer.post(browser, "ITMProcessServlet", "OBJ_NAME", "h4_proc", "ACTION", "GET_TEMPLATES");
		assertTrue(templates.contains("month_end") && templates.contains("H4P-0042"), templates);
		IbaseServer.post(browser, "ITMProcessServlet", "OBJ_NAME", "h4_proc", "ACTION", "DELETE_TEMPLATE", "TEMPLT_NAME", "month_end");
		templates = IbaseServer.post(browser, "ITMProcessServlet", "OBJ_NAME", "h4_proc", "ACTION", "GET_TEMPLATES");
		assertFalse(templates.contains("month_end"), templates);
	}

	@Test
	void selectionOption() throws Exception
	{
		assertEquals("true", IbaseServer.post(browser, "ITMProcessServlet", "OBJ_NAME", "h4_sel", "ACTION", "SELECTION_OPT", "OBJ_CONTEXT", "1"));
	}

	@Test
	void foregroundProcessStep() throws Exception
	{
		String answer = IbaseServer.post(browser, "ProcessServlet", "OBJ_NAME", "h4_proc", "ACTION", "process", "FORCESAVE", "true", "FORM_NO", "1",
				"DETAIL_DOM", PARAMS, "TRANS_DOM", PARAMS, "EDITORID", "USER1P1");
		assertTrue(answer.contains("Success"), answer);
	}

	@Test
	void processStepAfterSessionExpired() throws Exception
	{
		String answer = IbaseServer.post(IbaseServer.client(), "ProcessServlet", "OBJ_NAME", "h4_proc", "ACTION", "process", "FORCESAVE", "true", "FORM_NO", "1",
				"DETAIL_DOM", PARAMS, "TRANS_DOM", PARAMS, "EDITORID", "USER1P1");
		assertTrue(answer.contains("Session Expired"), answer);
	}
}
