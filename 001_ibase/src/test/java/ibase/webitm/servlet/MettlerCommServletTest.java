package ibase.webitm.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibase.IbaseServer;

/**
 * Reading a weighing scale: the scale H5_SCALE of setting/machineConnection.xml is played here by a
 * small socket on 127.0.0.1:18105 that sends one weight line (GNT format) and closes; H5_DPRINT
 * (127.0.0.1:18106, dprint-G format) is asked for a printout after a login.
 */
public class MettlerCommServletTest
{
	@BeforeAll
	static void start() throws Exception
	{
		IbaseServer.start();
	}

	@Test
	void readScaleValue() throws Exception
	{
		try (ServerSocket scale = new ServerSocket(18105, 1, InetAddress.getLoopbackAddress()))
		{
			Thread device = new Thread(() -> {
				try (Socket socket = scale.accept(); OutputStream out = socket.getOutputStream())
				{
					out.write("ST,GS,   12.50 kg\r\n".getBytes(StandardCharsets.US_ASCII));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			});
			device.start();
			assertEquals("ST,GS,   12.50 kg,", IbaseServer.post(IbaseServer.client(), "MettlerCommServlet", "MC_CODE", "H5_SCALE"));
			device.join(5000);
		}
	}

	@Test
	void scaleFallingSilentEndsTheRead() throws Exception
	{
		try (ServerSocket scale = new ServerSocket(18105, 1, InetAddress.getLoopbackAddress()))
		{
			Thread device = new Thread(() -> {
				try (Socket socket = scale.accept(); OutputStream out = socket.getOutputStream())
				{
					// one weight line, then nothing more on an open connection until the program closes it
					out.write("ST,GS,   12.50 kg\r\n".getBytes(StandardCharsets.US_ASCII));
					socket.getInputStream().read();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			});
			device.setDaemon(true);
			device.start();
			HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + IbaseServer.PORT + "/ibase/MettlerCommServlet?MC_CODE=H5_SCALE"))
				.timeout(Duration.ofSeconds(30)).build();
			assertEquals("TELNET_MESSAGE :Read timed out", IbaseServer.client().send(request, HttpResponse.BodyHandlers.ofString()).body().trim());
			device.join(5000);
		}
	}

	@Test
	void readDprintScaleAnsweringAfterADelay() throws Exception
	{
		try (ServerSocket scale = new ServerSocket(18106, 1, InetAddress.getLoopbackAddress()))
		{
			Thread device = new Thread(() -> {
				try (Socket socket = scale.accept(); OutputStream out = socket.getOutputStream())
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
					out.write("Scale\r\nlogin:\r\n".getBytes(StandardCharsets.US_ASCII));
					in.readLine();
					out.write("ok\r\n>\r\n".getBytes(StandardCharsets.US_ASCII));
					in.readLine();
					// the printout comes a moment after the command, as over a network
					Thread.sleep(300);
					out.write("<dprint> 12.50 kg </dprint>\r\n".getBytes(StandardCharsets.US_ASCII));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			});
			device.start();
			assertEquals("<dprint> 12.50 kg </dprint>", IbaseServer.post(IbaseServer.client(), "MettlerCommServlet", "MC_CODE", "H5_DPRINT"));
			device.join(5000);
		}
	}
}
