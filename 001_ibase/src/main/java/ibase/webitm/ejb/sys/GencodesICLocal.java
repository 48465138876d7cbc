/*
 * Local contract for a validator with two hooks, wfValData and itemChanged. Each is offered with
 * no arguments, with XML strings, or with already parsed DOMs for the grid, header and child data.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface GencodesICLocal extends ValidatorLocal {

	public String wfValData() throws RemoteException, ITMException;

	public String wfValData(String xmlGridString, String headerString,
			String childString, String objName, String objContext,
			String xtraParams) throws RemoteException, ITMException;

	/**
	 * Watch the order: this DOM overload takes objContext before objName, while the string
	 * overload above takes objName before objContext.
	 */
	public String wfValData(Document dom, Document dom1, Document dom2,
			String objContext, String objName, String xtraParams)
			throws RemoteException, ITMException;

	// itemChanged
	public String itemChanged() throws RemoteException, ITMException;

	public String itemChanged(String xmlGridString, String headerString,
			String childString, String objName, String objContext,
			String xtraParams, String currColName) throws RemoteException,
			ITMException;

	public String itemChanged(Document dom, Document dom1, Document dom2,
			String objContext, String objName, String xtraParams,
			String itemName) throws RemoteException, ITMException;

}
