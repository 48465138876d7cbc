/*
 * Remote EJB view of SiteRegNoPrs, declaring the same two preSaveRec forms as the local view,
 * including the one taking XML, domId, edit flag and a Connection.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Remote;

@Remote

public interface SiteRegNoPrsRemote extends ValidatorRemote
{
	public String preSaveRec() throws RemoteException, ITMException;
	public String preSaveRec(String xmlString, String domId, String objContext, String editFlag, String xtraParams, Connection conn) throws RemoteException, ITMException;
    
}
