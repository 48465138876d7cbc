/*
 * Local view of GenerateEDI: a no-argument genEDI, plus overloads that build EDI from a
 * transaction id or from caller-supplied XML, both using the caller's connection.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ActionHandlerLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Local;

@Local
public interface GenerateEDILocal extends ActionHandlerLocal {
	public String genEDI() throws RemoteException, ITMException;

	public String genEDI(String winName, String tranId, String xtraParams,
			Connection conn) throws RemoteException, ITMException;

	public String genEDI(String winName, String editFlag, String xmlString,
			String xtraParams, Connection conn) throws RemoteException,
			ITMException;

}
