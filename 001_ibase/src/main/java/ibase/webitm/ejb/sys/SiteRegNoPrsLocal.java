/*
 * Local EJB view of SiteRegNoPrs, exposing the no-argument preSaveRec and the form that parses XML
 * and checks siteregno periods with the caller's connection.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Local;

@Local
public interface SiteRegNoPrsLocal extends ValidatorLocal
{
	public String preSaveRec() throws RemoteException, ITMException;
	public String preSaveRec(String xmlString, String domId, String objContext, String editFlag, String xtraParams, Connection conn) throws RemoteException, ITMException;
}
