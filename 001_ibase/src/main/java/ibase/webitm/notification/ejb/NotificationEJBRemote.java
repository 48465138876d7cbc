package ibase.webitm.notification.ejb;

import java.util.ArrayList;

import javax.ejb.Remote;

/**
 * Remote view of NotificationEJB.
 */
@Remote
public interface NotificationEJBRemote {

	/**
	 * Saves the message for every user the login user may reach at the given user level and
	 * returns their user codes.
	 */
	public ArrayList<String> saveMessagesForAllUsers(NotificationMessage dbMessage, String loginCode, String userLevel);
}
