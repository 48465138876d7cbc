/*
 * Remote EJB view declaring wfValData and itemChanged, each in an XML-string form and a
 * parsed-Document form, all returning a String.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface CountryICRemote extends ValidatorRemote 
{
	/**
	 * Here the string form's fourth parameter is named moduleCode, where the local view names it
	 * columnName; the types and order match.
	 */
	String wfValData(String xmlString, String xmlString1, String paramString, String moduleCode, String xtraParams, String forcedFlag) throws RemoteException, ITMException;
	String wfValData(Document dom, Document dom1, Document dom2, String paramString, String xtraParams, String forcedFlag) throws RemoteException, ITMException;
	String itemChanged(String xmlString, String xmlString1, String paramString, String columnName, String xtraParams, String objContext, String detail) throws RemoteException, ITMException;
	String itemChanged(Document dom, Document dom1, Document dom2, String paramString, String xtraParams, String objContext, String detail) throws RemoteException, ITMException;

}
