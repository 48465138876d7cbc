/*
 * Declares the remote EJB view of a validator, extending ValidatorRemote and adding two wfValData
 * forms, one taking XML strings and one taking DOM Documents.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface WOTrackStatusICRemote  extends ValidatorRemote
{
	public String wfValData(String xmlString1, String xmlString2,String currentColumn, String editFlag, String action) throws RemoteException,ITMException;
	public String wfValData(Document dom, Document dom1,String currentColumn, String objContext, String action) throws RemoteException,ITMException;
}
