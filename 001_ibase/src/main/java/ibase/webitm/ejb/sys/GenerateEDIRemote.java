/*
 * Remote view of GenerateEDI: a no-argument genEDI, plus overloads that build EDI from
 * caller-supplied XML or from a transaction id, both using the caller's connection.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ActionHandlerRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Remote;

@Remote
public interface GenerateEDIRemote extends ActionHandlerRemote {
	public String genEDI() throws RemoteException, ITMException;

	public String genEDI(String winName, String editFlag, String xmlString,
			String xtraParams, Connection conn) throws RemoteException,
			ITMException;

	public String genEDI(String winName, String tranId, String xtraParams,
			Connection conn) throws RemoteException, ITMException;
}
