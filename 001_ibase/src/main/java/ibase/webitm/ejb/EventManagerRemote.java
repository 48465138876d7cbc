/*
 * Declares the remote client view of the system event bean, for callers in another JVM. It has the
 * same eighteen methods with the same signatures as the local view. Under EJB remote semantics,
 * arguments and results are passed by value, so a Document handed to executeSystemEvent is a copy
 * on the bean's side. The per-instance user and action still apply across calls made through one
 * remote reference. The overloads differ only in how the data, connection, user and form name are
 * supplied.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Remote;

import org.w3c.dom.Document;

/**
 * Remote business view of EventManagerEJB: finds the system event configured for an object
 * (SYSTEM_EVENTS) and runs its service. Callers set the user with setUserInfo or pass it per call.
 */
@Remote
public interface EventManagerRemote
{
	/**
	 * setUserInfo and setAction store state on the bean instance. Overloads below with no
	 * UserInfoBean parameter receive the user only through this setter.
	 */
	public void setUserInfo(UserInfoBean userInfo);
	public String getAction();
	public void setAction(String action);
	public void remove();

	/**
	 * The transaction and parent data are passed as Strings here and as Documents in the next
	 * overload. Otherwise the arguments match.
	 */
	public String executeSystemEvent(String objName, String eventCode, String eventContext, String transDomString,
			String parentDomString, String xtraParams, String detailDomId) throws RemoteException, ITMException;
	public String executeSystemEvent(String objName, String eventCode, String eventContext, Document transDom,
			Document parentDom, String xtraParams, String detailDomId) throws RemoteException, ITMException;
	/**
	 * A caller-supplied Connection appears in two overloads, one without a user bean and one with
	 * one.
	 */
	public String executeSystemEvent(String objName, String eventCode, String eventContext, Document transDom,
			Document parentDom, String xtraParams, String detailDomId, Connection conn) throws RemoteException, ITMException;
	public String executeSystemEvent(String objName, String eventCode, String eventContext, String transDomString,
			String parentDomString, String xtraParams, String detailDomId, UserInfoBean userInfo) throws RemoteException, ITMException;
	public String executeSystemEvent(String objName, String eventCode, String eventContext, Document transDom, Document parentDom,
			String xtraParams, String detailDomId, UserInfoBean userInfo) throws RemoteException, ITMException;
	public String executeSystemEvent(String objName, String eventCode, String eventContext, Document transDom, Document parentDom,
			String xtraParams, String detailDomId, Connection conn, UserInfoBean userInfo) throws RemoteException, ITMException;
	/**
	 * The formName overloads exist in three shapes: Document data without a user, String data with
	 * a user, and Document data with a user.
	 */
	public String executeSystemEvent(String objName, String eventCode, String eventContext, Document transDom,
			Document parentDom, String xtraParams, String detailDomId, String formName) throws RemoteException, ITMException;
	public String executeSystemEvent(String objName, String eventCode, String eventContext, String transDomString,
			String parentDomString, String xtraParams, String detailDomId, String formName, UserInfoBean userInfo) throws RemoteException, ITMException;
	public String executeSystemEvent(String objName, String eventCode, String eventContext, Document transDom, Document parentDom,
			String xtraParams, String detailDomId, String formName, UserInfoBean userInfo) throws RemoteException, ITMException;

	/**
	 * Both service-code variants carry the service code as its own argument and always take the
	 * user bean.
	 */
	public String executeSystemEventByServiceCode(String objName, String eventCode, String eventContext, String serviceCode,
			String transDomString, String parentDomString, String xtraParams, String detailDomId, UserInfoBean userInfoBean)
			throws RemoteException, ITMException;
	public String executeSystemEventByServiceCode(String objName, String eventCode, String eventContext, String serviceCode,
			Document transDom, Document parentDom, String xtraParams, String detailDomId, UserInfoBean userInfoBean)
			throws RemoteException, ITMException;

	/**
	 * The three lookups return a boolean and declare only ITMException. isEventFound is the one
	 * that takes the user as a String.
	 */
	public boolean isEventExist(String objName, String serviceCodeValidate) throws ITMException;
	public boolean isEventExist(String objName, String serviceCodeValidate, UserInfoBean userInfo) throws ITMException;
	public boolean isEventFound(String objName, String serviceCode, String userInfoStr) throws ITMException;
}
