package ibase.webitm.notification.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * What a device push notification carries: the open target and transaction it is about, the
 * message with its sender's name and XML data, the notification type, and for the device it
 * goes to: the recipient user, the push token (and the session key userId+token the device is
 * known by), the uuid of the saved notification log row, and the settings of the device's app
 * (read from setting/&lt;app&gt;-push-notification.json; null when there are none).
 */
public class NotifiactionMetadata implements Serializable {

	/**
	 * Serializable: every field must stay a serializable type, as String and HashMap are.
	 */
	private String openTarget;
	private String tranId;
	private String message;
	private String xmlData;
	private String userName;
	private String notificationType;
	private String deviceKey;
	private String pushDeviceTokenId;
	private String userId;
	private String uuid;
	/**
	 * When this is null, both publishers log and send nothing.
	 */
	private HashMap<String, String> deviceAppIdDataMap;

	/**
	 * The open target and transaction id are fixed at construction; they have no setters.
	 */
	public NotifiactionMetadata(String openTarget, String tranId) {
		this.openTarget = openTarget;
		this.tranId = tranId;
	}

	public String getOpenTarget() {
		return openTarget;
	}

	public String getTranId() {
		return tranId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getXMLData() {
		return xmlData;
	}

	public void setXMLData(String xmlData) {
		this.xmlData = xmlData;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}

	/**
	 * The device to notify: its session key (user id followed by the token) and its push token.
	 */
	public void setPushDeviceTokenId(String deviceKey, String pushDeviceTokenId) {
		// The key and the token are set together so they always describe the same device.
		this.deviceKey = deviceKey;
		this.pushDeviceTokenId = pushDeviceTokenId;
	}

	public String getDeviceKey() {
		return deviceKey;
	}

	public String getPushDeviceTokenId() {
		return pushDeviceTokenId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public HashMap<String, String> getDeviceAppIdDataMap() {
		return deviceAppIdDataMap;
	}

	public void setDeviceAppIdDataMap(HashMap<String, String> deviceAppIdDataMap) {
		this.deviceAppIdDataMap = deviceAppIdDataMap;
	}
}
