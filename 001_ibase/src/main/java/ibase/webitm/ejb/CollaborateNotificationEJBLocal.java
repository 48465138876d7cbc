/*
 * Local EJB view exposing the single collaboration-notification mail operation to in-server
 * callers.
 */
package ibase.webitm.ejb;

import javax.ejb.Local;

@Local
public interface CollaborateNotificationEJBLocal {
	public String sendMail(String objName, String xmlString, String refSer, String refId, String entityCode, String formatCode, String post_status);
}
