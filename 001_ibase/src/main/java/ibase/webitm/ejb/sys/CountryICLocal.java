/*
 * Local EJB view declaring wfValData and itemChanged, each in an XML-string form and a
 * parsed-Document form. Each form returns a String and may throw RemoteException or ITMException.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface CountryICLocal extends ValidatorLocal 
{
	String wfValData(String  xmlString, String  xmlString1, String  paramString, String  columnName, String  xtraParams,String  forcedFlag) throws RemoteException,ITMException;
	String wfValData(Document dom, Document dom1, Document dom2, String  paramString,String  xtraParams, String  forcedFlag) throws RemoteException, ITMException;
	/**
	 * Where wfValData takes a forcedFlag, itemChanged takes objContext and detail.
	 */
	String itemChanged(String  xmlString, String  xmlString1, String  paramString, String  columnName, String  xtraParams, String objContext, String detail) throws RemoteException, ITMException;
	String itemChanged(Document dom, Document dom1, Document dom2, String  paramString, String  xtraParams, String objContext, String detail) throws RemoteException, ITMException;

}
