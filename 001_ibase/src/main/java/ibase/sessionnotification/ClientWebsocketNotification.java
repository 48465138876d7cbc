package ibase.sessionnotification;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Client of the session notification (web socket) server, which hands a message on to the
 * browser sessions of the users it names. The server's address is the URL entry (ws:// or wss://)
 * of setting/websocket-notification.json in the application folder. sendMessage connects, sends
 * the message as one text frame and closes; without that setting nothing is sent, and a server
 * that can't be reached is logged, not thrown, so the caller's other notifications go on.
 */
public class ClientWebsocketNotification {

	private static final String SETTING_FILE = "websocket-notification.json";
	/**
	 * One bound each for the handshake, the send and the close, so one call can block for about 30
	 * s at most.
	 */
	private static final long TIMEOUT_SECONDS = 10;

	/**
	 * Sends the message ({"user_ids": [...], "message": {"type": ..., "data": ...}}) to the server.
	 */
	public void sendMessage(JSONObject message) {
		String url = getServerUrl();
		if (url.length() == 0) {
			BaseLogger.log("3", null, null, "ClientWebsocketNotification.sendMessage : no web socket server set, message not sent");
			return;
		}
		WebSocket webSocket = null;
		try {
			HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(TIMEOUT_SECONDS)).build();
			// An empty listener: whatever the server sends back is ignored.
			webSocket = client.newWebSocketBuilder()
					.connectTimeout(Duration.ofSeconds(TIMEOUT_SECONDS))
					.buildAsync(URI.create(url), new WebSocket.Listener() {})
					.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
			// true marks this as the last part, so the whole JSON goes as one text frame.
			webSocket.sendText(message.toString(), true).get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
			BaseLogger.log("3", null, null, "ClientWebsocketNotification.sendMessage : sent to [" + url + "]");
		} catch (InterruptedException e) {
			// get() cleared the interrupt flag; setting it again lets the caller's thread still
			// see the interrupt.
			Thread.currentThread().interrupt();
			BaseLogger.log("0", null, null, "ClientWebsocketNotification.sendMessage : interrupted sending to [" + url + "]");
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "ClientWebsocketNotification.sendMessage : could not send to [" + url + "] : " + e);
		} finally {
			if (webSocket != null) {
				try {
					// Closing handshake. If it fails or the server does not answer in time, abort
					// drops the socket so it is not left open.
					webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "").get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
				} catch (Exception e) {
					webSocket.abort();
				}
			}
		}
	}

	/**
	 * The URL entry of setting/websocket-notification.json; blank when the file or entry is missing.
	 */
	private String getServerUrl() {
		// Without the application folder the setting file cannot be found, so this is taken as not
		// set.
		if (CommonConstants.APPLICATION_CONTEXT == null) {
			return "";
		}
		File file = new File(CommonConstants.APPLICATION_CONTEXT + File.separator + "setting" + File.separator + SETTING_FILE);
		if (!file.exists()) {
			return "";
		}
		try {
			JSONObject setting = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			// A missing URL entry gives blank, which sendMessage takes as no server set.
			return E12GenericUtility.checkNull(setting.optString("URL", ""));
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "ClientWebsocketNotification : unreadable [" + file + "] : " + e);
			return "";
		}
	}
}
