/*
 * Remote EJB view declaring wfValData and itemChanged, each in two overloads. One overload takes
 * three XML strings and the other takes three parsed DOM Documents; both also take the object
 * name, context and edit flag. itemChanged additionally takes extra parameters. Every method
 * returns a String and may throw RemoteException or ITMException.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface StateICRemote extends ValidatorRemote {
	
	public String wfValData(String xmlString1, String xmlString2
						, String xmlString3, String objName
						, String objContext, String editFlag
						)	throws RemoteException,ITMException;
	
	public String wfValData(Document dom1, Document dom2
							, Document dom3, String objName
							, String objContext, String editFlag
							)	throws RemoteException,ITMException;
							
	public String itemChanged(String xmlString1, String xmlString2  
				, String xmlString3, String objName
				, String objContext, String editFlag
				, String xtraParams)throws RemoteException,ITMException;

	public String itemChanged(Document dom1, Document dom2  
					, Document dom3, String objName
					, String objContext, String editFlag
					, String xtraParams)throws RemoteException,ITMException;
}
