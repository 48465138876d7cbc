/*
 * Remote EJB view declaring wfValData and itemChanged, each in three forms: no arguments, XML
 * strings, or parsed DOM documents. All forms return a String and may throw RemoteException or
 * ITMException.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface ApplicationMasterICRemote extends ValidatorRemote {

	public String wfValData() throws RemoteException, ITMException;
	/**
	 * The fourth parameter of this string form is named moduleCode; itemChanged's string form has
	 * columnName in that slot.
	 */
	public String wfValData(String xmlString, String xmlString1, String paramString, String moduleCode, String xtraParams, String forcedFlag) throws RemoteException, ITMException;
	public String wfValData(Document dom, Document dom1, Document dom2, String paramString, String xtraParams, String forcedFlag) throws RemoteException, ITMException;
	public String itemChanged() throws RemoteException, ITMException;
	public String itemChanged(String xmlString, String xmlString1, String paramString, String columnName, String xtraParams, String objContext, String detail) throws RemoteException, ITMException;
	public String itemChanged(Document dom, Document dom1, Document dom2, String paramString, String xtraParams, String objContext, String detail) throws RemoteException, ITMException;

}
