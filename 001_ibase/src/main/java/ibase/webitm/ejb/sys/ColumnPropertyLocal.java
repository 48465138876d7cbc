/*
 * Local EJB view declaring getColumnProperty in a no-argument form and a form taking objectName
 * and tomcatPath, both returning a String.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface ColumnPropertyLocal extends ValidatorLocal 
{
	String getColumnProperty() throws RemoteException,ITMException;
	public String getColumnProperty(String objectName,String tomcatPath)throws RemoteException,ITMException;
	
}
