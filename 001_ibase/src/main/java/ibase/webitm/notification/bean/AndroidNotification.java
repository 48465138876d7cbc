package ibase.webitm.notification.bean;

import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends a push notification to one Android device through the push gateway of the device's app.
 * The gateway comes from the app's settings (NotifiactionMetadata.getDeviceAppIdDataMap, read
 * from setting/&lt;app&gt;-push-notification.json): PUSH_URL, the gateway's send URL, and
 * SERVER_KEY, the app's server key sent as "Authorization: key=...". The message is POSTed as
 * JSON: "to" the device token, a "notification" (title: sender name, body: message) and "data"
 * with the notification's fields. Without a PUSH_URL nothing is sent; a failed send is logged,
 * so one device does not stop the others.
 */
public class AndroidNotification {

	public void publish(NotifiactionMetadata metadata) {
		HashMap<String, String> appData = metadata.getDeviceAppIdDataMap();
		String pushUrl = appData != null ? E12GenericUtility.checkNull(appData.get("PUSH_URL")) : "";
		// Missing app settings or a blank PUSH_URL are logged and end the call without an error.
		if (pushUrl.length() == 0) {
			BaseLogger.log("3", null, null, "AndroidNotification.publish : no PUSH_URL for the app of device [" + metadata.getDeviceKey() + "], nothing sent");
			return;
		}
		try {
			JSONObject notification = new JSONObject();
			notification.put("title", E12GenericUtility.checkNull(metadata.getUserName()));
			notification.put("body", E12GenericUtility.checkNull(metadata.getMessage()));

			JSONObject data = new JSONObject();
			// The data block repeats the message and the sender name, so they travel both in the
			// notification and in the data.
			data.put("message", E12GenericUtility.checkNull(metadata.getMessage()));
			data.put("userName", E12GenericUtility.checkNull(metadata.getUserName()));
			data.put("openTarget", E12GenericUtility.checkNull(metadata.getOpenTarget()));
			data.put("tranId", E12GenericUtility.checkNull(metadata.getTranId()));
			data.put("xmlData", E12GenericUtility.checkNull(metadata.getXMLData()));
			data.put("notificationType", E12GenericUtility.checkNull(metadata.getNotificationType()));
			data.put("userId", E12GenericUtility.checkNull(metadata.getUserId()));
			data.put("uuid", E12GenericUtility.checkNull(metadata.getUuid()));

			JSONObject body = new JSONObject();
			body.put("to", metadata.getPushDeviceTokenId());
			body.put("priority", "high");
			body.put("notification", notification);
			body.put("data", data);

			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(pushUrl))
					.timeout(Duration.ofSeconds(30))
					.header("Content-Type", "application/json; charset=UTF-8")
					.POST(HttpRequest.BodyPublishers.ofString(body.toString()));
			String serverKey = E12GenericUtility.checkNull(appData.get("SERVER_KEY"));
			// The Authorization header is sent only when a server key is configured.
			if (serverKey.length() > 0) {
				request.header("Authorization", "key=" + serverKey);
			}
			// A client is built per call. Connecting is limited to 10 s, and the request as a
			// whole to 30 s.
			HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
			HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
			// Any 2xx status counts as sent; the response body is only logged.
			if (response.statusCode() / 100 == 2) {
				BaseLogger.log("3", null, null, "AndroidNotification.publish : sent to user [" + metadata.getUserId() + "] response [" + response.body() + "]");
			} else {
				BaseLogger.log("0", null, null, "AndroidNotification.publish : gateway [" + pushUrl + "] answered [" + response.statusCode() + "] [" + response.body() + "] for user [" + metadata.getUserId() + "]");
			}
		} catch (InterruptedException e) {
			// The interrupt flag is restored so the calling thread still sees the interrupt.
			Thread.currentThread().interrupt();
			BaseLogger.log("0", null, null, "AndroidNotification.publish : interrupted sending to [" + pushUrl + "]");
		} catch (Exception e) {
			// Every other failure is swallowed after logging, so a loop over devices goes on to
			// the next one.
			BaseLogger.log("0", null, null, "AndroidNotification.publish : could not send to [" + pushUrl + "] : " + e);
		}
	}
}
