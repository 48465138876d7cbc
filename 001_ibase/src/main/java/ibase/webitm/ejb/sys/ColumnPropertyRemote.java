/*
 * Remote EJB view with the same two getColumnProperty forms; ColumnPropertyBean calls the
 * two-argument one to fill its XML string.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface ColumnPropertyRemote extends ValidatorRemote 
{
	String getColumnProperty()throws RemoteException,ITMException;
	public String getColumnProperty(String  objectName,String  tomcatPath)throws RemoteException,ITMException;

}
