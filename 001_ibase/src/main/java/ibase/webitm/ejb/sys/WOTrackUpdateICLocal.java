/*
 * Declares the local EJB view of a validator that extends ValidatorLocal. It adds wfValData and
 * itemChanged, each in two forms, one taking XML strings and one taking parsed DOM Documents.
 * itemChanged also takes an xtraParams string, and every method may throw RemoteException or
 * ITMException.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface WOTrackUpdateICLocal  extends ValidatorLocal
{
	public String wfValData(String xmlString1, String xmlString2,String currentColumn, String editFlag, String action) throws RemoteException,ITMException;
	public String wfValData(Document dom, Document dom1,String currentColumn, String objContext, String action) throws RemoteException,ITMException;
	public String itemChanged(String xmlString, String xmlString1,String currentColumn, String objContext, String action, String xtraParams) throws RemoteException,ITMException;
	public String itemChanged(Document currentDom, Document altDom,String currentColumn, String objContext, String action, String xtraParams) throws RemoteException,ITMException;
}
