/*
 * Signs in USER1 on a new client in each test and asks UploadStatusServlet for the background jobs
 * of object h5_report and for the status of batch H5_B1, checking only that texts of rows already
 * in place show up.
 */
package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** A signed-in user follows the upload batches and background jobs (BATCHLOAD, BACKGROUND_JOB). */
public class UploadStatusServletTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void listBackgroundJobs() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		// Action fromExcel lists the jobs of the object named by obj_name, and job H5_JOB1 must be
		// among them.
		String jobs = IbaseServer.post(browser, "UploadStatusServlet", "action", "fromExcel", "obj_name", "h5_report");
		assertTrue(jobs.contains("H5_JOB1"), jobs);
	}

	@Test
	void batchStatus() throws Exception
	{
		HttpClient browser = IbaseServer.client();
		assertEquals("true", IbaseServer.post(browser, "AuthenticateServlet", "USER", "USER1", "PASSWORD", "pass1"));
		// The status of batch H5_B1 must carry the text H5 unknown customer.
		String status = IbaseServer.post(browser, "UploadStatusServlet", "action", "GET_BACKGROUNDJOB_STATUS", "BATCH_ID", "H5_B1");
		assertTrue(status.contains("H5 unknown customer"), status);
	}
}
