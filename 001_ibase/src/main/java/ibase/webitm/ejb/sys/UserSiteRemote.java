/*
 * Declares the remote EJB view of a validator that extends ValidatorRemote. It adds wfValData and
 * itemChanged, each in two forms: one taking two XML strings and one taking two parsed DOM
 * Documents. Every method returns a String and may throw RemoteException or ITMException.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface UserSiteRemote  extends ValidatorRemote
{
	public String wfValData(String xmlString1, String xmlString2,String currentColumn, String editFlag, String action) throws RemoteException,ITMException;
	public String wfValData(Document dom, Document dom1,String currentColumn, String objContext, String action) throws RemoteException,ITMException;
	public String itemChanged(String xmlString1, String xmlString2,String currentColumn, String objContext, String action, String xtraParams) throws RemoteException,ITMException;
	public String itemChanged(Document dom, Document dom1,String currentColumn, String objContext, String action, String xtraParams) throws RemoteException,ITMException;    
 }
