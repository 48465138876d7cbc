/*
 * Declares the local EJB view of a validator with two wfValData and two itemChanged overloads. One
 * of each takes raw XML strings and the other takes parsed DOM Documents. All four return a String
 * and may throw RemoteException or ITMException.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

/**
 * Marks this as the local business view, so it is reached from within the same container.
 */
@Local
public interface EntityContactLocal extends ValidatorLocal
{
	public String wfValData(String header, String detail, String objContext, String currentColumn ,String editFlag) throws RemoteException,ITMException; //Without Extended Param
	public String wfValData(Document global, Document header, String objContext, String currentColumn ,String editFlag) throws RemoteException,ITMException; //Without Extended Param
	public String itemChanged(String globalXmlString, String headerXmlString, String detailXmlString, String objContext, String currentColumn ,String editFlag) throws RemoteException,ITMException; //Without Extended Param
	public String itemChanged(Document global, Document header, String detailXmlString, String objContext, String currentColumn ,String editFlag) throws RemoteException,ITMException; //Without Extended Param
}
