/*
 * Sends one notification to a list of users over two channels: a websocket broadcast and a push to
 * each Android or iOS device. Several overloads fill in defaults and all end in the
 * fourteen-argument invockPushNotification. That method reads CommonConstants.NOTIFICATION_OPT to
 * choose the channels and looks up each user's active devices in USER_DEVICE. It can save the
 * message through NotificationEJB to get per-device ids, then publishes one payload per device.
 * Per-app extra data comes from a JSON settings file named after the app id and is cached in an
 * instance field, while device lookup failures surface as ITMException.
 */
package ibase.webitm.notification.ejb;

import ibase.bean.UserSessionInfoBean;
import ibase.sessionnotification.ClientWebsocketNotification;
import ibase.system.config.ConnDriver;
import ibase.utility.ApplicationTO;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.notification.bean.AndroidNotification;
import ibase.webitm.notification.bean.IOSNotification;
import ibase.webitm.notification.bean.NotifiactionMetadata;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.FileReader;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.ejb.Stateless;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Stateless session bean offering the same entry points through its local and remote interfaces;
 * its only state across calls is the app-id settings cache further down.
 */
@Stateless
public class PublishPushNotificationEJB implements PublishPushNotificationLocal, PublishPushNotificationRemote {

	/**
	 * Shortest form: passes null reference fields and line number 0 to the deprecated
	 * eleven-argument form, so every call through here also logs the deprecation message and ends
	 * up with a GROUP_POST websocket type. Any exception, including RemoteException, is wrapped in
	 * ITMException.
	 */
	@Override
	public void invockPushNotification(String message, String postOwnerName, String openTarget, String tranId,ArrayList<String> userIdList, String xmlData, UserInfoBean userInfoBean) throws RemoteException,ITMException {
		try {
			invockPushNotification(message, postOwnerName, openTarget, tranId, userIdList, xmlData, null, null, null, 0, userInfoBean);
		} catch (Exception e) {
			throw new ITMException(e);
		}
	}

	/**
	 * @deprecated
	 * Use {@link #invockPushNotification(String, String, String, String, ArrayList, String, String, String, String, int, String, UserInfoBean)} instead.
	 */
	@Override
	@Deprecated
	public void invockPushNotification(String message, String postOwnerName, String openTarget, String tranId, ArrayList<String> userIdList, String xmlData, String refId, String refSer, String currentUserID, int lineNo, UserInfoBean userInfoBean) throws RemoteException, ITMException
	{
		// Adds a null notificationType before forwarding; the main form turns a null type into "",
		// so the "C" session-device filter in the device loop is not applied.
		BaseLogger.log("2", null, "PublishPushNotificationEJB.invockPushNotification(args.length=11)", "Calling deprecated method for sending notifications");
		try
		{
			invockPushNotification(message, postOwnerName, openTarget, tranId, userIdList, xmlData, refId, refSer, currentUserID, lineNo, null, userInfoBean);
		} catch (Exception e) {
			throw new ITMException(e);
		}
	}

	/**
	 * Forwards with a null notificationOption and the GROUP_POST message type; a null option never
	 * suppresses device push, leaving that choice to NOTIFICATION_OPT alone.
	 */
	@Override
	public void invockPushNotification(String message, String postOwnerName, String openTarget, String tranId, ArrayList<String> userIdList, String xmlData, String refId, String refSer, String currentUserID, int lineNo, String notificationType, UserInfoBean userInfoBean) throws RemoteException, ITMException 
	{
		try {
			invockPushNotification(message, postOwnerName, openTarget, tranId, userIdList, xmlData, refId, refSer, currentUserID, lineNo,
					notificationType, userInfoBean, null, CommonConstants.WebSocketMessageType.GROUP_POST);
		} catch (Exception e) {
			throw new ITMException(e);
		}
	}

	/**
	 * Main entry point. NOTIFICATION_OPT "0" sends both websocket and device push, "1" websocket
	 * only, "2" device push only, and any other value neither. A notificationOption of "1"
	 * additionally turns off device push, so OPT "0" with option "1" sends only the websocket
	 * message.
	 */
	@Override
	public void invockPushNotification(String message, String postOwnerName, String openTarget, String tranId, ArrayList<String> userIdList, String xmlData, String refId, String refSer, String currentUserID, int lineNo, String notificationType, UserInfoBean userInfoBean, String notificationOption, CommonConstants.WebSocketMessageType type) throws RemoteException, ITMException
	{
		BaseLogger.log("2", null, null, "Notification Option [" + notificationOption + "] CommonConstants.NOTIFICATION_OPT [" + CommonConstants.NOTIFICATION_OPT + "] openTarget [" + openTarget + "]");
		BaseLogger.log("2", null, null, "Type ["+String.valueOf(type)+"]");
		//device push notification unless suppressed by the option or NOTIFICATION_OPT
		boolean isNotification = true;
		// isNotification stays true only when notificationOption is not "1" and NOTIFICATION_OPT
		// is "0" or "2".
		if ("1".equals(notificationOption) || !("0".equals(CommonConstants.NOTIFICATION_OPT) || "2".equals(CommonConstants.NOTIFICATION_OPT)))
			isNotification = false;
		BaseLogger.log("3", null, null, "Android/IOS Noti [" + isNotification + "]");
		// The websocket step depends only on NOTIFICATION_OPT and ignores notificationOption.
		if (("0".equals(CommonConstants.NOTIFICATION_OPT) || "1".equals(CommonConstants.NOTIFICATION_OPT)))
		{
			JSONObject wsMessage = new JSONObject();
	 		JSONArray userIds = new JSONArray(userIdList);
	 		try {
	 			// The data is owner name, message and xmlData joined with "~", e.g.
	 			// "owner~Hi~<x/>". The full payload is {"user_ids":[...],"message":{"type":<type
	 			// as text>,"data":<that string>}}.
	 			String wsMessageStr = postOwnerName + "~" + message + "~"+xmlData;
				wsMessage.put("user_ids",userIds);
				JSONObject webSocketMsgWithType = new JSONObject();
				webSocketMsgWithType.put("type", String.valueOf(type));
				webSocketMsgWithType.put("data",wsMessageStr);
				wsMessage.put("message",webSocketMsgWithType);
				BaseLogger.log("2", null, null, "wsMessageStr ["+wsMessageStr+"]");
				ClientWebsocketNotification clientWebsocketNotification = new ClientWebsocketNotification();
				clientWebsocketNotification.sendMessage( wsMessage );
	 		} catch (JSONException ex) {
	 			// A JSON failure is only logged, so the device push below still runs.
	 			BaseLogger.log("0", null, null, "Exception in PublishPushNotificationEJB.invockPushNotification() : "+ex);
			}
		}
		BaseLogger.log("3", null, null,"@@@@@ PublishPushNotificationEJB :: invockPushNotification() : tranId[" + tranId + "] userIdList[" + userIdList + "] notificationType [" + notificationType+"]" );
		NotifiactionMetadata notifyMetadataSession,notifyMetadataAndroid, notifyMetadataIOS;
		if (isNotification)
		{			
			// Null, "null" or blank types become "", so notificationType is non-null for the
			// equals("C") check in the device loop; any other value is kept untrimmed.
			notificationType = checkNull(notificationType).length() > 0 ? notificationType : "";
			notifyMetadataSession = new NotifiactionMetadata(openTarget,tranId);
			notifyMetadataSession.setMessage(message);
			notifyMetadataSession.setXMLData(xmlData);
			notifyMetadataSession.setUserName(postOwnerName);


			// The Android and iOS metadata objects are built once and reused for every device in
			// the loop. The per-device setters replace the token, user id and uuid before each
			// publish.
			notifyMetadataAndroid = new NotifiactionMetadata(openTarget, tranId);
			notifyMetadataAndroid.setMessage(message);
			notifyMetadataAndroid.setXMLData(xmlData);
			notifyMetadataAndroid.setUserName(postOwnerName);
			notifyMetadataAndroid.setNotificationType(notificationType);

			notifyMetadataIOS = new NotifiactionMetadata(openTarget, tranId);
			notifyMetadataIOS.setMessage(message);
			notifyMetadataIOS.setXMLData(xmlData);
			notifyMetadataIOS.setUserName(postOwnerName);
			notifyMetadataIOS.setNotificationType(notificationType);
			ArrayList<String> userSessionUserList = new ArrayList<String>();
			ArrayList<String> userSessionUserDeviceIDList = new ArrayList<String>();
			// Each key of the application-level user map is split on ":" and its first part taken
			// as the user id. Only sessions with a non-empty device id are recorded, and the
			// device id list later limits "C" notifications to devices with a live session.
			HashMap applLevUserInfo = ApplicationTO.getApplLevUserInfo();
			UserSessionInfoBean sbi = null;
			if (applLevUserInfo != null && applLevUserInfo.size() > 0)
			{
				String userID = "", deviceId = "";
				Iterator itApplLevUser = applLevUserInfo.keySet().iterator();
				while (itApplLevUser.hasNext())
				{
					String userInfoMap = (String) itApplLevUser.next();
					sbi = (UserSessionInfoBean) applLevUserInfo.get(userInfoMap);
					userID = userInfoMap.split(":")[0];
					deviceId = sbi.getDeviceId();
					if (checkNull(deviceId).length()>0) {
						userSessionUserDeviceIDList.add(deviceId);
						userSessionUserList.add(userID);
					} 
				}
			}
			BaseLogger.log("3", null, null,"@@@@@@@userSessionUserDeviceIDList:"+userSessionUserDeviceIDList );
			BaseLogger.log("3", null, null,"@@@@@@@userSessionUserList:"+userSessionUserList );
			BaseLogger.log("3", null, null,"@@@@@@@userIdList:"+userIdList );

			// Both lookups read active USER_DEVICE rows for the same users. The first gives one
			// map per device, and the second gives per-app extra data keyed user~token~appId.
			ArrayList<HashMap<String, String>> notificationInfo = getDeviceInfoFromDB(userIdList);
			BaseLogger.log("3", null, null,"@@@@@@@ notificationInfo : [" + notificationInfo + "]" );
		
			HashMap<String,HashMap<String,String>> userWiseNotificationDataMap = getDeviceAppIdDataMapFromDB(userIdList);
			BaseLogger.log("3", null, null,"@@@@@@@ userWiseNotificationDataMap : [" + userWiseNotificationDataMap + "]" );
			
			// Entries of the form "userId:token", passed to the save step below.
			ArrayList<String> userDeviceList = getUserDeviceList(notificationInfo);
			BaseLogger.log("3", null, null,"@@@@@@@ userDeviceList : [" + userDeviceList + "]" );

			List<String> userUUIdList = new ArrayList<String>();
			/* Condition for saving Task Data in Server */
			if(!"".equals(E12GenericUtility.checkNull(refId)) || "D".equalsIgnoreCase(openTarget) || "V".equalsIgnoreCase(openTarget))
			{
				// A stored message is made only when refId is set or openTarget is D or V; its id
				// and time come from the current clock in milliseconds. The save runs only for a
				// non-empty userIdList and returns the ids used below as uuids. A failure is
				// logged and leaves the uuid list empty, so devices are still pushed with an empty
				// uuid.
				NotificationMessage notificationMessage = new NotificationMessage();
				notificationMessage.setId(new Date().getTime());
				notificationMessage.setMessage(message);
				notificationMessage.setFromCode(currentUserID);
				notificationMessage.setTime(new java.sql.Timestamp(new Date().getTime()));
				notificationMessage.setRefId(refId);
				notificationMessage.setRefSer(refSer);
				notificationMessage.setLineNo(lineNo);
				notificationMessage.setMsgOrigin(openTarget);
				notificationMessage.setXmlData(xmlData);
				try
				{
					NotificationEJB notificationEJB = new NotificationEJB();
					if(userIdList != null && userIdList.size() > 0)
						userUUIdList = notificationEJB.saveNotificationMessagesForUsers(notificationMessage, userDeviceList, notificationType);
				}
				catch(Exception e)
				{
					BaseLogger.log("0", null, null,"Exception while saving notification message::: " + e.getMessage());
					e.printStackTrace();
				}
			}
			// One pass per USER_DEVICE row; null entries are skipped.
			for (HashMap<String, String> hashMap : notificationInfo) 
			{
				if(hashMap != null)
				{
					String deviceOS = hashMap.get("deviceOs");
					String userId = hashMap.get("userId");
					String pushDeviceTokenId = hashMap.get("deviceIdPush");					
					String deviceAppId = hashMap.get("deviceAppId");

					deviceAppId = E12GenericUtility.checkNull(deviceAppId);

					BaseLogger.log("3", null, null,"----userId["+userId+"]----" );
					BaseLogger.log("3", null, null,"----DeviceOS["+deviceOS+"]----" );
					BaseLogger.log("3", null, null,"----pushDeviceTokenId["+pushDeviceTokenId+"]----" );
					BaseLogger.log("3", null, null,"----deviceAppId["+deviceAppId+"]----" );

					/* Condition for set UUID (Unique ID for Data Save on server) */
					String uuId = "";
					// Each saved id that starts with the trimmed push token yields the text after
					// its last ":", e.g. "tok1:77" gives "77". If several match, the last one
					// wins, and with no match uuId stays "".
					for (String uuid : userUUIdList) {
						if(uuid.startsWith(pushDeviceTokenId.trim())) {
							int lastIndex = uuid.lastIndexOf(":");
							uuId = uuid.substring(lastIndex+1,uuid.length());						
						}
					}

					// For type "C", once any session device is known, a device is skipped unless
					// user id plus token appears in the session device list. With no session
					// devices at all, nothing is filtered.
					if(notificationType.equals("C") && userSessionUserDeviceIDList.size() > 0 && !userSessionUserDeviceIDList.contains(userId.trim()+pushDeviceTokenId))
						continue;

					// The sender's own devices are skipped unless openTarget is D, V or C.
					// userInfoBean is dereferenced here, so it must be non-null whenever a device
					// row reaches this check.
					if(userId.trim().equals(userInfoBean.getLoginCode()) && !("D".equalsIgnoreCase(openTarget) || "V".equalsIgnoreCase(openTarget) || "C".equalsIgnoreCase(openTarget) )) {
						continue;
					}

					BaseLogger.log("3", null, null,userId+"----notifyMetadataAndroid 242----" );
					/* Condition for set UUID (Unique ID for Data) */
					if ("Android".equalsIgnoreCase(deviceOS) && pushDeviceTokenId != null && !"".equals(pushDeviceTokenId)) {
						notifyMetadataAndroid.setPushDeviceTokenId(userId+ pushDeviceTokenId, pushDeviceTokenId);
						notifyMetadataAndroid.setUserId(userId);
						notifyMetadataAndroid.setUuid(uuId);
						// Extra app data is looked up under userId~token~appId, the same key
						// readPushNotificationJSONFile builds, and is set only when that map has
						// entries.
						if(userWiseNotificationDataMap !=null && userWiseNotificationDataMap.size()>0) {
							userId = E12GenericUtility.checkNull(userId);
							pushDeviceTokenId = E12GenericUtility.checkNull(pushDeviceTokenId);
							String pushNotificationAppIdkey = userId+"~"+pushDeviceTokenId+"~"+deviceAppId;
							notifyMetadataAndroid.setDeviceAppIdDataMap(userWiseNotificationDataMap.get(pushNotificationAppIdkey));
						}
						// Only Android payloads are rewritten for D and V. V wraps xmlData as JSON
						// for this user, while D treats xmlData as a data model name and builds
						// XML from the user's scope rows; an empty result keeps the current
						// payload.
						if ("D".equalsIgnoreCase(openTarget) || "V".equalsIgnoreCase(openTarget)) {
							String newXmlData = "";
							if("V".equalsIgnoreCase(openTarget)) 
								newXmlData = generateNewJsonDataForDatamodel(xmlData, userId, userInfoBean);
							else 
								newXmlData = generateNewXmlDataForDatamodel(xmlData, userId, userInfoBean);
							if (!"".equalsIgnoreCase(checkNull(newXmlData))) {
								notifyMetadataAndroid.setXMLData(newXmlData);
							}
						}
						BaseLogger.log("3", null, null,userId+"----notifyMetadataAndroid uuId["+uuId+"]----" );
						AndroidNotification androidNotification = new AndroidNotification();
						androidNotification.publish(notifyMetadataAndroid);
					} 
					else if ("IOS".equalsIgnoreCase(deviceOS) && pushDeviceTokenId != null && !"".equals(pushDeviceTokenId)) {
						// iOS receives the same token, user, uuid and app extras as Android but
						// never the D/V payload rewrite.
						notifyMetadataIOS.setPushDeviceTokenId(userId+pushDeviceTokenId, pushDeviceTokenId);
						notifyMetadataIOS.setUserId(userId);
						notifyMetadataIOS.setUuid(uuId);
						BaseLogger.log("3", null, null, userId+"----notifyMetadataIOS uuId["+uuId+"]----");
						if (userWiseNotificationDataMap != null && userWiseNotificationDataMap.size() > 0) 
						{
							userId = E12GenericUtility.checkNull(userId);
							pushDeviceTokenId = E12GenericUtility.checkNull(pushDeviceTokenId);
							String pushNotificationAppIdkey = userId + "~" + pushDeviceTokenId + "~" + deviceAppId;
							notifyMetadataIOS.setDeviceAppIdDataMap(userWiseNotificationDataMap.get(pushNotificationAppIdkey));
						}
						IOSNotification iosNotification = new IOSNotification();
						iosNotification.publish(notifyMetadataIOS);
					}
				}
			}
		}
	}

	/**
	 * Returns one map per active USER_DEVICE row of the given users, with keys userId,
	 * deviceIdPush, deviceOs, deviceType and deviceAppId; a user with several devices yields
	 * several maps. An empty list returns an empty result without opening a connection.
	 */
	public ArrayList<HashMap<String, String>> getDeviceInfoFromDB(ArrayList<String> userIdList) throws ITMException
	{
		ArrayList<HashMap<String, String>> notificationInfo = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> notificationData;
		StringBuilder inParamSB = new StringBuilder();

		if (userIdList.size() == 0)
			return notificationInfo;

		// One "?" per user. For three users the builder holds "?, ?, ?, " and cutting at the last
		// comma leaves "?, ?, ?". The early return above keeps this cut from running on an empty
		// builder, where lastIndexOf gives -1.
		for (Iterator iterator = userIdList.iterator(); iterator.hasNext();) 
		{
			iterator.next();
			inParamSB.append("?, ");
		}
		String inParam = inParamSB.substring(0, inParamSB.lastIndexOf(","));
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String deviceId = "";
		boolean isError = false;
		StringBuilder sql = new StringBuilder();
		try 
		{
			// Uses the connection named "Driver", not the caller's transaction database.
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB("Driver");
			BaseLogger.log("3", null, null,"-----Creating connection-----" );
			conn.setAutoCommit(false);
			BaseLogger.log("3", null, null,"-----Prparing Query-----" );
			sql.append("SELECT USER_ID, DEVICE_ID__PUSH, DEVICE_OS, DEVICE_TYPE, APP_ID FROM USER_DEVICE WHERE ACTIVE = 'Y' AND USER_ID IN ("+inParam+") ");
			pstmt = conn.prepareStatement(sql.toString());
			for (int i = 0; i < userIdList.size(); i++)
			{
				// Placeholders are bound in list order, starting at index 1 as JDBC requires.
				pstmt.setString(i + 1, userIdList.get(i));
			}
			BaseLogger.log("3", null, null,"-----Executing Query-----" );
			rs = pstmt.executeQuery();
			BaseLogger.log("3", null, null,"-----Query Executed-----" );
			while(rs.next())
			{
				notificationData = new HashMap<String, String>();
				notificationData.put("userId", rs.getString("USER_ID"));
				//keep only the part of the push id before "SEPARATOR"
				deviceId = E12GenericUtility.checkNull(rs.getString("DEVICE_ID__PUSH"));
				// Only text before "SEPARATOR" is kept, e.g. "tok1SEPARATORxyz" becomes "tok1"; a
				// value without it is kept whole.
				deviceId = deviceId.indexOf("SEPARATOR") != -1 ? deviceId.substring(0, deviceId.indexOf("SEPARATOR")) : deviceId;
				notificationData.put("deviceIdPush", deviceId);
				notificationData.put("deviceOs", rs.getString("DEVICE_OS"));
				notificationData.put("deviceType", rs.getString("DEVICE_TYPE"));
				notificationData.put("deviceAppId", rs.getString("APP_ID"));

				notificationInfo.add(notificationData);
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
			throw new ITMException(e);
		} 
		catch (Exception e) 
		{
			throw new ITMException(e);
		} 
		finally 
		{
			try 
			{
				// isError is never set in this method, so an open connection is committed and then
				// closed here. A failure during this step is logged and rethrown as ITMException.
				if (conn != null && !conn.isClosed()) 
				{
					BaseLogger.log("3", null, null,"@V@ Finaly conn not close" );
					if (!isError) 
					{
						BaseLogger.log("3", null, null,"@V@ Commiting connection" );
						conn.commit();
					} 
					else 
					{
						BaseLogger.log("3", null, null,"@V@ Connection rollback" );
						conn.rollback();
					}
					conn.close();
					conn = null;
				}
			} 
			catch (Exception e) 
			{
				BaseLogger.log("0", null, null,"@V@ finaly excep:-"+e );
				e.printStackTrace();
				throw new ITMException(e);
			}
		}

		return notificationInfo;
	}

	/**
	 * Builds one "userId:token" string per non-null map, in input order, trimming only the user
	 * id. Duplicate rows give duplicate entries.
	 */
	public ArrayList<String> getUserDeviceList(ArrayList<HashMap<String, String>> userMap)
	{
		ArrayList<String> userDeviceList = new ArrayList<String>();


		for (HashMap<String, String> hashMap : userMap) 
		{
			if(hashMap != null)
			{
				String userId = hashMap.get("userId");
				String pushDeviceTokenId = hashMap.get("deviceIdPush");						
				userDeviceList.add(userId.trim() + ":" + pushDeviceTokenId);
			}
		}

		return userDeviceList;
	}	

	/**
	 * Null and "null" in any case become "", and everything else is trimmed. The check runs before
	 * trimming, so " NULL " becomes "NULL", not "".
	 */
	private String checkNull(String input) 
	{
		if (input == null || "null".equalsIgnoreCase(input)) 
		{
			input = "";
		}
		return input.trim();
	}

	/**
	 * Variant with notificationOption before userInfoBean. It forwards with the DEFAULT websocket
	 * type instead of GROUP_POST and does not wrap errors from the main form.
	 */
	@Override
	public void invockPushNotification(String message, String postOwnerName,String openTarget, String tranId, ArrayList<String> userId,String xmlData, String refId, String refSer, String currentUserID, int lineNo,String notificationType, String notificationOption, UserInfoBean userInfoBean) throws RemoteException, BaseException 
	{
		invockPushNotification(message, postOwnerName, openTarget, tranId, userId, xmlData, refId, refSer, currentUserID, lineNo, notificationType, userInfoBean, notificationOption,CommonConstants.WebSocketMessageType.DEFAULT);
	}

	/**
	 * Builds the D payload: a Root element with the data model name, OPEN_TARGET "D" and the user
	 * code, then one SCOPE_PARAMETERS and SYNC_DATA_MODEL pair per matching DATA_MODEL_USER row.
	 * It queries the caller's transaction database. Errors are logged and the partial XML is still
	 * closed and returned, so the result is never empty.
	 */
	public String generateNewXmlDataForDatamodel(String dataModelName,String userCode,UserInfoBean userInfoBean) 
	{
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		StringBuilder xmlData = new StringBuilder();
		xmlData.append("<Root>");
		xmlData.append("<DATAMODEL_NAME><![CDATA[").append(dataModelName).append("]]></DATAMODEL_NAME>");
		xmlData.append("<OPEN_TARGET><![CDATA[").append("D").append("]]></OPEN_TARGET>");
		xmlData.append("<USER_CODE><![CDATA[").append(checkNull(userCode)).append("]]></USER_CODE>");
		try 
		{
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(userInfoBean.getTransDB());
			BaseLogger.log("3", null, null,"-----Creating connection-----" );
			conn.setAutoCommit(false);
			BaseLogger.log("3", null, null,"-----Prparing Query-----" );
			String selectSql="SELECT DU.SCOPE_KEY,DM.SYNC_DATA_MODEL FROM DATA_MODEL_USER DU INNER JOIN DATA_MODEL DM "
					+ "ON DU.DATA_MODEL = ? AND DU.USER_CODE = ? AND DM.DATA_MODEL = DU.DATA_MODEL";
			pstmt = conn.prepareStatement(selectSql);
			pstmt.setString(1, dataModelName);
			pstmt.setString(2, checkNull(userCode));
			BaseLogger.log("3", null, null,"-----Executing Query-----" );
			rs = pstmt.executeQuery();
			BaseLogger.log("3", null, null,"-----Query Executed-----" );
			while (rs.next()) {
				String scopeValue = checkNull(rs.getString("SCOPE_KEY"));
				String syncDataModel = checkNull(rs.getString("SYNC_DATA_MODEL"));
				// An empty sync flag defaults to "0".
				syncDataModel = "".equalsIgnoreCase(syncDataModel) ? "0" : syncDataModel ;
				xmlData.append("<SCOPE_PARAMETERS><![CDATA[").append(checkNull(scopeValue)).append("]]></SCOPE_PARAMETERS>");
				xmlData.append("<SYNC_DATA_MODEL><![CDATA[").append(syncDataModel).append("]]></SYNC_DATA_MODEL>");
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
		} catch (SQLException e) {
			e.printStackTrace();
			BaseLogger.log("0", null, null,"SQLException inside generateNewXmlDataForDatamodel " + e);
		}catch (Exception e) {
			BaseLogger.log("0", null, null,"Exception inside generateNewXmlDataForDatamodel " + e);
		}finally {
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				BaseLogger.log("0", null, null,"Exception inside generateNewXmlDataForDatamodel " + e);
			}
		}
		xmlData.append("</Root>");
		BaseLogger.log("2", null, null,"response from generateNewXmlDataForDatamodel " + xmlData.toString());
		return xmlData.toString();
	}
	
	/**
	 * Builds the V payload: the parsed input goes under NOTIFICATION_RESP, together with
	 * OPEN_TARGET "V" and USER_CODE. If the input does not parse as a JSON object, the error is
	 * logged and "{}" is returned.
	 */
	private String generateNewJsonDataForDatamodel(String jsonString,String userCode,UserInfoBean userInfoBean) 
	{
		JSONObject jsonData = new JSONObject();
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(jsonString);
			BaseLogger.log("3", null, null,"jsonData :: "+jsonObj.length());
			jsonData.put("NOTIFICATION_RESP", jsonObj);
			jsonData.put("OPEN_TARGET", "V");
			jsonData.put("USER_CODE", userCode);
		} catch (Exception e) {
			BaseLogger.log("3", null, null,"Exception in generateNewJsonDataForDatamodel"+e.getMessage());
		}
		return jsonData.toString();

	}

	/**
	 * This method is used to get device app id data from DB. 
	 * @param userIdList
	 * @return HashMap<String, HashMap<String, String>>--> key contain pushNotificationAppIdkey
	 * @throws ITMException
	 */
	public HashMap<String, HashMap<String, String>> getDeviceAppIdDataMapFromDB(ArrayList<String> userIdList) throws ITMException
	{
		// Runs the same active-device query as getDeviceInfoFromDB. Each row with a non-empty
		// APP_ID is passed to readPushNotificationJSONFile, which adds that device's app data to
		// this map under user~token~appId; rows without an app id, or whose file is missing, add
		// nothing.
		HashMap<String,HashMap<String,String>> userWiseNotificationDataMap = new HashMap<String, HashMap<String, String>>();
		StringBuilder inParamSB = new StringBuilder();

		if (userIdList.size() == 0)
			return userWiseNotificationDataMap;

		for (Iterator iterator = userIdList.iterator(); iterator.hasNext();) 
		{
			iterator.next();
			inParamSB.append("?, ");
		}
		String inParam = inParamSB.substring(0, inParamSB.lastIndexOf(","));
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String deviceId = "";
		boolean isError = false;
		String userID = "",deviceAppID="";
		StringBuilder sql = new StringBuilder();
		try 
		{
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB("Driver");
			BaseLogger.log("3", null, null,"-----Creating connection-----" );
			conn.setAutoCommit(false);
			BaseLogger.log("3", null, null,"-----Prparing Query-----" );
			sql.append("SELECT USER_ID, DEVICE_ID__PUSH, APP_ID FROM USER_DEVICE WHERE ACTIVE = 'Y' AND USER_ID IN ("+inParam+") ");
			pstmt = conn.prepareStatement(sql.toString());
			for (int i = 0; i < userIdList.size(); i++)
			{
				pstmt.setString(i + 1, userIdList.get(i));
			}
			BaseLogger.log("3", null, null,"-----Executing Query-----" );
			rs = pstmt.executeQuery();
			BaseLogger.log("3", null, null,"-----Query Executed-----" );
			while (rs.next()) 
			{
				userID = E12GenericUtility.checkNull(rs.getString("USER_ID"));
				deviceAppID = E12GenericUtility.checkNull(rs.getString("APP_ID"));
				deviceId = E12GenericUtility.checkNull(rs.getString("DEVICE_ID__PUSH"));
				// The same SEPARATOR cut as in getDeviceInfoFromDB, so keys built here match the
				// tokens the device loop uses.
				deviceId = deviceId.indexOf("SEPARATOR") != -1 ? deviceId.substring(0, deviceId.indexOf("SEPARATOR")) : deviceId;
				BaseLogger.log("3", null, null, "[getDeviceAppIdDataMapFromDB] deviceAppID::[" + deviceAppID + "]");
				if(deviceAppID.length() > 0)
				{
					readPushNotificationJSONFile(deviceAppID,deviceId,userID,userWiseNotificationDataMap);
				}
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
			throw new ITMException(e);
		} 
		catch (Exception e) 
		{
			throw new ITMException(e);
		} 
		finally 
		{
			try 
			{
				// As in getDeviceInfoFromDB, the connection is committed and closed here, and a
				// failure is rethrown as ITMException.
				if (conn != null && !conn.isClosed()) 
				{
					BaseLogger.log("3", null, null,"@V@ Finaly conn not close" );
					if (!isError) 
					{
						BaseLogger.log("3", null, null,"@V@ Commiting connection" );
						conn.commit();
					} 
					else 
					{
						BaseLogger.log("3", null, null,"@V@ Connection rollback" );
						conn.rollback();
					}
					conn.close();
					conn = null;
				}
			} 
			catch (Exception e) 
			{
				BaseLogger.log("0", null, null,"@V@ finaly excep:-"+e );
				e.printStackTrace();
				throw new ITMException(e);
			}
		}
		return userWiseNotificationDataMap;
	}

	/**
	 * Maps an app-id suffix to its parsed settings. It belongs to the bean instance, so it lasts
	 * across calls served by that instance and is never cleared here. Missing or unparsable files
	 * are not cached and are checked again on each call.
	 */
	private HashMap<String,HashMap<String,String>> deviceAppIDMap = new HashMap<String, HashMap<String,String>>();

	/**
	 * This method is used to read push notification data of an app id from json file
	 * and put it in userWiseNotificationDataMap under the key userID~pushDeviceTokenId~deviceAppID
	 * @param deviceAppID
	 * @param pushDeviceTokenId
	 * @param userID
	 * @param userWiseNotificationDataMap
	 * @return HashMap<String,HashMap<String,String>>
	 */
	public HashMap<String,HashMap<String,String>> readPushNotificationJSONFile(String deviceAppID,String pushDeviceTokenId,String userID,HashMap<String,HashMap<String,String>> userWiseNotificationDataMap){
		// Adds to the caller's map and returns that same map object.
		HashMap<String,String> appIDDataMAP = new HashMap<String, String>();
		JSONParser jsonParser = new JSONParser();
		String suffix = ".json";
		try 
		{
			userID = E12GenericUtility.checkNull(userID);
			pushDeviceTokenId = E12GenericUtility.checkNull(pushDeviceTokenId);
			deviceAppID = E12GenericUtility.checkNull(deviceAppID);
			// The key uses the full app id before it is shortened, matching the key the device
			// loop looks up.
			String pushNotificationAppIdkey = userID+"~"+pushDeviceTokenId+"~"+deviceAppID;
			// Only the part after the last "." names the file: "com.example.sales" becomes
			// "sales", read from APPLICATION_CONTEXT/setting/sales-push-notification.json. An id
			// without a dot is used whole.
			deviceAppID = deviceAppID.substring(deviceAppID.lastIndexOf(".") + 1);
			BaseLogger.log("3", null, null,"[readPushNotificationJSON] deviceAppID::[" + deviceAppID + "]" );

			// A cache hit adds the cached map as it is, even when empty, and skips the file.
			if(deviceAppIDMap.containsKey(deviceAppID)) {
				HashMap<String,String> map = deviceAppIDMap.get(deviceAppID);
				userWiseNotificationDataMap.put(pushNotificationAppIdkey, map);
				return userWiseNotificationDataMap;
			}

			String fileName = deviceAppID + "-" + "push-notification" + suffix;
			BaseLogger.log("3", null, null,"[readPushNotificationJSON] fileName::[" + fileName + "]" );
			String filePath = CommonConstants.APPLICATION_CONTEXT + File.separator
					+ "setting" + File.separator + fileName;

			BaseLogger.log("3", null, null,"[readPushNotificationJSON] filePath::[" + filePath + "]" );
			File file = new File(filePath);
			if (!file.exists()) {
				BaseLogger.log("3", null, null,"[readPushNotificationJSON] File not exists." );
				return userWiseNotificationDataMap;
			}
			FileReader fileReader = new FileReader(file);
			// A parse failure jumps to the catch below, which logs it; nothing is added or cached.
			Object object = jsonParser.parse(fileReader);

			org.json.simple.JSONObject pushNotificationJson = (org.json.simple.JSONObject) object;
			if(pushNotificationJson!=null && pushNotificationJson.size()>0) {
				Iterator<Object> itr = pushNotificationJson.keySet().iterator();
				String pushNotificationkey = "";
				while (itr.hasNext()){
					pushNotificationkey = (String)itr.next();
					// Null values are dropped. A non-string value throws ClassCastException, which
					// the catch logs, so nothing is added or cached for this app.
					if(pushNotificationJson.get(pushNotificationkey) != null) {
						String pushNotificationValue = (String) pushNotificationJson.get(pushNotificationkey);
						appIDDataMAP.put(pushNotificationkey, pushNotificationValue);
					}
				}
				// A freshly read map is added only when it has entries, but it is cached whenever
				// the JSON object itself is non-empty.
				if(appIDDataMAP.size()>0)
					userWiseNotificationDataMap.put(pushNotificationAppIdkey, appIDDataMAP);
				deviceAppIDMap.put(deviceAppID,appIDDataMAP);
				return userWiseNotificationDataMap;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			BaseLogger.log("3", null, null,"[readPushNotificationJSON] Exception is::[" + e + "]" );
		}
		return userWiseNotificationDataMap;
	}
}
