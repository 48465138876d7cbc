/*
 * Remote EJB view of the user validator on ValidatorRemote, declaring the same XML-string and
 * Document overloads of wfValData and itemChanged as the local view so callers outside the
 * container can validate user forms and react to field changes.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote

public interface UserRemote extends ValidatorRemote
	{
		public String wfValData(String xmlString, String objContext,String editFlag, String objName, String xtraParams) throws RemoteException, ITMException; 
		
		public String wfValData(Document dom, Document dom1, String editFlag, String objName, String xtraParams)
				throws RemoteException, ITMException; 
		
		public String itemChanged(String xmlString, String xmlString1,	String editFlag, String currentColumn, String xtraParams,
				String objContext) throws RemoteException, ITMException; 
		
		public String itemChanged(Document dom, Document dom1, String editFlag,String currentColumn, String xtraParams, String objContext) 
				throws RemoteException, ITMException; 
	}
