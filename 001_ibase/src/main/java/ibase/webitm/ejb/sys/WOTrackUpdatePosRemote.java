/*
 * Declares a remote EJB view with two postSave forms: one with no arguments, and one given extra
 * parameters, context, action, method name and an open JDBC Connection.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Remote;

@Remote
public interface WOTrackUpdatePosRemote 
{
	public String postSave() throws RemoteException,ITMException;
	public String postSave(String xtraParams , String objContext, String action, String method, Connection conn) throws RemoteException,ITMException;
}
