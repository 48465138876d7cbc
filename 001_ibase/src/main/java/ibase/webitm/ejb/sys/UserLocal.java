/*
 * Local EJB view of a user validator, adding to ValidatorLocal wfValData and itemChanged overloads
 * that take the form either as XML strings or as DOM Documents, together with editFlag, the object
 * or column name and xtraParams.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local

public interface UserLocal extends ValidatorLocal
	{
		/**
		 * In this string form the second argument is named objContext, where the Document form
		 * takes a second Document.
		 */
		public String wfValData(String xmlString, String objContext,String editFlag, String objName, String xtraParams) throws RemoteException, ITMException;
		
		public String wfValData(Document dom, Document dom1, String editFlag, String objName, String xtraParams)
				throws RemoteException, ITMException; 
		
		public String itemChanged(String xmlString, String xmlString1,	String editFlag, String currentColumn, String xtraParams,
				String objContext) throws RemoteException, ITMException; 
		
		public String itemChanged(Document dom, Document dom1, String editFlag,String currentColumn, String xtraParams, String objContext) 
				throws RemoteException, ITMException; 
	}
