/*
 * Declares the remote EJB view of the same four validator overloads as the local view. The string
 * forms take header and detail XML, with a global XML string added for itemChanged, and the
 * Document forms take parsed global and header documents.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

/**
 * Marks this as the remote business view, although it still extends ValidatorLocal.
 */
@Remote
public interface EntityContactRemote extends ValidatorLocal
{
	public String wfValData(String headerString, String detailString, String objContext, String currentColumn ,String editFlag) throws RemoteException,ITMException; //Without Extended Param	
	public String wfValData(Document global, Document header, String objContext, String currentColumn ,String editFlag) throws RemoteException,ITMException; //Without Extended Param	
	public String itemChanged(String globalXmlString,String headerString, String detailString, String objContext, String currentColumn ,String editFlag) throws RemoteException,ITMException; //Without Extended Param
	public String itemChanged(Document global,Document header, String detailXmlString, String objContext, String currentColumn ,String editFlag) throws RemoteException,ITMException; //Without Extended Param
	
}
