package ibase.webitm.notification.bean;

import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends a push notification to one iOS device through the APNs provider API of the device's app.
 * The gateway comes from the app's settings (NotifiactionMetadata.getDeviceAppIdDataMap, read
 * from setting/&lt;app&gt;-push-notification.json): PUSH_URL, the base URL of the APNs server
 * (the request goes to PUSH_URL/3/device/&lt;token&gt; over HTTP/2), TOPIC, the app's bundle id
 * (apns-topic), and AUTH_TOKEN, the provider token sent as "authorization: bearer ...". The body
 * is an "aps" alert (title: sender name, body: message) with the notification's fields beside it.
 * Without a PUSH_URL nothing is sent; a failed send is logged, so one device does not stop the
 * others.
 */
public class IOSNotification {

	public void publish(NotifiactionMetadata metadata) {
		HashMap<String, String> appData = metadata.getDeviceAppIdDataMap();
		String pushUrl = appData != null ? E12GenericUtility.checkNull(appData.get("PUSH_URL")) : "";
		// Missing app settings or a blank PUSH_URL are logged and end the call without an error.
		if (pushUrl.length() == 0) {
			BaseLogger.log("3", null, null, "IOSNotification.publish : no PUSH_URL for the app of device [" + metadata.getDeviceKey() + "], nothing sent");
			return;
		}
		try {
			JSONObject alert = new JSONObject();
			alert.put("title", E12GenericUtility.checkNull(metadata.getUserName()));
			alert.put("body", E12GenericUtility.checkNull(metadata.getMessage()));
			JSONObject aps = new JSONObject();
			aps.put("alert", alert);
			aps.put("sound", "default");

			JSONObject body = new JSONObject();
			body.put("aps", aps);
			// Custom fields go at the top level beside "aps", not inside it.
			body.put("openTarget", E12GenericUtility.checkNull(metadata.getOpenTarget()));
			body.put("tranId", E12GenericUtility.checkNull(metadata.getTranId()));
			body.put("xmlData", E12GenericUtility.checkNull(metadata.getXMLData()));
			body.put("notificationType", E12GenericUtility.checkNull(metadata.getNotificationType()));
			body.put("userId", E12GenericUtility.checkNull(metadata.getUserId()));
			body.put("uuid", E12GenericUtility.checkNull(metadata.getUuid()));

			// One trailing slash is removed so the path does not become "//3/device".
			String base = pushUrl.endsWith("/") ? pushUrl.substring(0, pushUrl.length() - 1) : pushUrl;
			// The token is trimmed and URL-encoded into the path. A null token throws here and
			// ends up in the catch below.
			String url = base + "/3/device/" + URLEncoder.encode(metadata.getPushDeviceTokenId().trim(), StandardCharsets.UTF_8.name());
			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
					.timeout(Duration.ofSeconds(30))
					.header("Content-Type", "application/json; charset=UTF-8")
					.header("apns-push-type", "alert")
					.POST(HttpRequest.BodyPublishers.ofString(body.toString()));
			String topic = E12GenericUtility.checkNull(appData.get("TOPIC"));
			// apns-topic and authorization are sent only when configured.
			if (topic.length() > 0) {
				request.header("apns-topic", topic);
			}
			String authToken = E12GenericUtility.checkNull(appData.get("AUTH_TOKEN"));
			if (authToken.length() > 0) {
				request.header("authorization", "bearer " + authToken);
			}
			// HTTP/2 is requested explicitly for the APNs provider API.
			HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_2).connectTimeout(Duration.ofSeconds(10)).build();
			HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
			// Any 2xx status counts as sent.
			if (response.statusCode() / 100 == 2) {
				BaseLogger.log("3", null, null, "IOSNotification.publish : sent to user [" + metadata.getUserId() + "]");
			} else {
				BaseLogger.log("0", null, null, "IOSNotification.publish : APNs [" + url + "] answered [" + response.statusCode() + "] [" + response.body() + "] for user [" + metadata.getUserId() + "]");
			}
		} catch (InterruptedException e) {
			// The interrupt flag is restored so the calling thread still sees the interrupt.
			Thread.currentThread().interrupt();
			BaseLogger.log("0", null, null, "IOSNotification.publish : interrupted sending to [" + pushUrl + "]");
		} catch (Exception e) {
			// Every other failure is swallowed after logging, so a loop over devices goes on to
			// the next one.
			BaseLogger.log("0", null, null, "IOSNotification.publish : could not send to [" + pushUrl + "] : " + e);
		}
	}
}
