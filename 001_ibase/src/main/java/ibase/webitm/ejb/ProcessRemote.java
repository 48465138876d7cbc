package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

/**
 * Remote Interface EJB for generic accessing the business logic. This interface
 * exposes the implemented business logic to a possible remote client.
 */

@Remote
public interface ProcessRemote {

	/**
	 * Base process method
	 * 
	 * @return result of the processing
	 * @exception RemoteException
	 *                if network related error exists
	 * @exception ITMException
	 *            if general error in execution
	 */
	public String process() throws RemoteException, ITMException;

	/**
	 * Base process method
	 * 
	 * @return result of the processing
	 * @exception RemoteException
	 *                if network related error exists
	 * @exception ITMException
	 *            if general error in execution
	 */
	public String process(Document dom, Document dom2, String transType, String objContext) throws RemoteException, ITMException;

	/**
	 * Base process method
	 * 
	 * @return result of the processing
	 * @exception RemoteException
	 *                if network related error exists
	 * @exception ITMException
	 *            if general error in execution
	 */
	public String process(String xmlString, String xmlString2, String transType, String objContext) throws RemoteException, ITMException;

	/**
	 * Base method for fetching the data
	 * 
	 * @return result of the processing
	 * @exception RemoteException
	 *                if network related error exists
	 * @exception ITMException
	 *            if general error in execution
	 */
	public String getData(String domString, String domString2, String transType, String objContext) throws RemoteException, ITMException;

	/**
	 * Base method for fetching the data
	 * 
	 * @return result of the processing
	 * @exception RemoteException
	 *                if network related error exists
	 * @exception ITMException
	 *            if general error in execution
	 */
	public String getData(Document dom, Document dom2, String transType, String objContext) throws RemoteException, ITMException;

	/**
	 * Removes the EJB
	 */
	public void remove();
	
	// Variants taking the user info.
	
	public String process(Document dom, Document dom2, String transType, String objContext, UserInfoBean userInfo) throws RemoteException, ITMException;

	/**
	 * Same contract as the four-argument string overload, with user details passed explicitly by
	 * the caller.
	 */
	public String process(String domStr, String valueXmlString, String transType, String objContext, UserInfoBean userInfo) throws RemoteException,ITMException;

	/**
	 * Same contract as the four-argument getData(String...), with user details passed explicitly
	 * by the caller.
	 */
	public String getData(String domStr, String valueXmlString, String transType, String objContext, UserInfoBean userInfo) throws RemoteException,	ITMException;

	/**
	 * Same contract as the four-argument getData(Document...), with user details passed explicitly
	 * by the caller.
	 */
	public String getData(Document dom, Document dom2, String transType, String objContext, UserInfoBean userInfo) throws RemoteException, ITMException;
	
	/**
	 * Remote clients call this to store user details before calling methods that need a
	 * connection. On a stateless bean, a later call may reach a different instance.
	 */
	public void setUserInfo(UserInfoBean userInfo);
}
