package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

/**
 * Remote view of the enterprise validator. It declares the same four methods as EnterpriseICLocal
 * and also extends ValidatorLocal.
 */
@Remote
public interface EnterpriseICRemote extends ValidatorLocal {
	/**
	 * Validates the data given as xml strings
	 * @param xmlString
	 * @param xmlString2
	 * @param xmlString3
	 * @param windowName
	 * @param objContext
	 * @param editFlag
	 * @return string
	 * @throws java.rmi.RemoteException,ibase.webitm.utility.ITMException
	 */
	public String wfValData(String xmlString, String xmlString2, String xmlString3,
			String windowName, String objContext, String editFlag)
	throws RemoteException, ITMException;

	/**
	 * Validates the data given as parsed documents
	 * @param headerDom
	 * @param detailDom
	 * @param otherDom
	 * @param windowName
	 * @param objContext
	 * @param editFlag
	 * @return string
	 * @throws java.rmi.RemoteException,ibase.webitm.utility.ITMException
	 */
	public String wfValData(Document headerDom, Document detailDom, Document otherDom,
			String windowName, String objContext, String editFlag) 
	throws RemoteException, ITMException;

	/**
	 * Handles a changed item for data given as xml strings
	 * @param xmlString
	 * @param xmlString2
	 * @param xmlString3
	 * @param windowName
	 * @param objContext
	 * @param editFlag
	 * @param childNodeName
	 * @return string
	 * @throws java.rmi.RemoteException,ibase.webitm.utility.ITMException
	 */
	public String itemChanged(String xmlString, String xmlString2,
			String xmlString3, String windowName, String objContext, String editFlag, String childNodeName)
			throws RemoteException, ITMException;	
	
	/**
	 * Handles a changed item for data given as parsed documents
	 * @param headerDom
	 * @param detailDom
	 * @param otherDom
	 * @param windowName
	 * @param objContext
	 * @param editFlag
	 * @param childNodeName
	 * @return string
	 * @throws java.rmi.RemoteException,ibase.webitm.utility.ITMException
	 */
	public String itemChanged(Document headerDom, Document detailDom,
			Document otherDom, String windowName, String objContext,
			String editFlag, String childNodeName) throws RemoteException, ITMException;	
	
}
