/*
 * Local contract that GenValidate implements: wfValData and wfValData1, each offered with and
 * without a connection argument.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Local;

@Local
public interface GenValidateLocal extends ValidatorLocal {

	/**
	 * Arguments are positional: GenValidate parses the third as the detail document and treats the
	 * fifth as the window name, and when no connection is passed it opens and closes its own.
	 */
	public String wfValData(String xmlGridString, String dwStr,
			String headerString, String objContext, String objname,
			String xtraParams, String action) throws RemoteException,
			ibase.webitm.utility.ITMException;

	public String wfValData(String xmlGridString, String dwStr,
			String headerString, String objContext, String objname,
			String xtraParams, Connection conn, String action)
			throws RemoteException, ibase.webitm.utility.ITMException;
	
	public String wfValData1(String xmlGridString, String dwStr,
			String headerString, String objContext, String objname,
			String xtraParams, String action) throws RemoteException,
			ibase.webitm.utility.ITMException;

	public String wfValData1(String xmlGridString, String dwStr,
			String headerString, String objContext, String objname,
			String xtraParams, Connection conn, String action)
			throws RemoteException, ibase.webitm.utility.ITMException;

}
