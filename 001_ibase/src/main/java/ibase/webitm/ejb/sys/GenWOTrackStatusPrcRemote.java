/*
 * Remote contract for a process step: a no-argument process, plus overloads that take header and
 * item data either as parsed DOMs or as XML strings.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ProcessRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface GenWOTrackStatusPrcRemote extends ProcessRemote {

	public String process() throws RemoteException, ITMException;

	public String process(Document headerDom, Document itemDom,
			String objName, String xtraParams) throws RemoteException,
			ITMException;

	public String process(String headerXmlStr, String itemXmlStr,
			String objName, String xtraParams) throws RemoteException,
			ITMException;

}
