package ibase.servlet;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/** A client-side error trace is written to the exception log folder and listed in the user's trace details. */
public class WriteExceptionLogServletTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void writeTraceLog() throws Exception
	{
		// The timestamp makes the message unique, so the assertion finds this run's entry even
		// when the details file already holds earlier ones.
		String message = "H7 error " + System.currentTimeMillis();
		IbaseServer.post(IbaseServer.client(), "WriteExceptionLogServlet", "USER", "H7LOG", "ACTION", "WRITE_TRACE_LOG",
			"ERROR_MSG", message, "ERROR_DESC", "in page", "ERROR_TRACE", "at h7.page(line 1)");
		String details = new String(Files.readAllBytes(Paths.get("/home/base/ExceptionLog/H7LOG_TraceDetails.txt")), "UTF-8");
		// The details file writes the message and the description joined by ", ".
		assertTrue(details.contains(message + ", in page"), details);
	}
}
