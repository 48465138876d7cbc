package ibase.webitm.notification.ejb;

import ibase.utility.BaseException;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.Local;

/**
 * Local view of PublishPushNotificationEJB: sends a message to the given users over the web socket
 * and to their registered Android/iOS devices. The overloads add, in turn, the reference of the
 * saved message (refId, refSer, sender, line), the notification type, and the notification option
 * with the web socket message type.
 */
@Local
public interface PublishPushNotificationLocal {

	/**
	 * This is the shortest form and carries no reference to a saved message.
	 */
	public void invockPushNotification(String message, String postOwnerName, String openTarget, String tranId, ArrayList<String> userIdList, String xmlData, UserInfoBean userInfoBean) throws RemoteException, ITMException;

	/**
	 * Deprecated. The next overload takes the same arguments plus notificationType.
	 */
	@Deprecated
	public void invockPushNotification(String message, String postOwnerName, String openTarget, String tranId, ArrayList<String> userIdList, String xmlData, String refId, String refSer, String currentUserID, int lineNo, UserInfoBean userInfoBean) throws RemoteException, ITMException;

	public void invockPushNotification(String message, String postOwnerName, String openTarget, String tranId, ArrayList<String> userIdList, String xmlData, String refId, String refSer, String currentUserID, int lineNo, String notificationType, UserInfoBean userInfoBean) throws RemoteException, ITMException;

	/**
	 * Here notificationOption and the web socket message type come after userInfoBean, which keeps
	 * it apart from the overload above.
	 */
	public void invockPushNotification(String message, String postOwnerName, String openTarget, String tranId, ArrayList<String> userIdList, String xmlData, String refId, String refSer, String currentUserID, int lineNo, String notificationType, UserInfoBean userInfoBean, String notificationOption, CommonConstants.WebSocketMessageType type) throws RemoteException, ITMException;

	/**
	 * This overload takes notificationOption before userInfoBean and has no message type. It
	 * throws BaseException instead of ITMException, so callers must catch it separately.
	 */
	public void invockPushNotification(String message, String postOwnerName, String openTarget, String tranId, ArrayList<String> userId, String xmlData, String refId, String refSer, String currentUserID, int lineNo, String notificationType, String notificationOption, UserInfoBean userInfoBean) throws RemoteException, BaseException;
}
