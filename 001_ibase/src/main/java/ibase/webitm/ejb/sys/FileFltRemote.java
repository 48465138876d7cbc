/*
 * Declares the same six wfValData and itemChanged overloads as the local view, to be reached
 * through the remote validator contract.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

/**
 * Carries no EJB annotation and extends ValidatorRemote.
 */
public interface FileFltRemote extends ValidatorRemote
{

		public String wfValData() throws RemoteException,ITMException;
		public String wfValData(String globalXmlString,String headerString, String detailString, String objContext, String currentColumn ,String editFlag) throws RemoteException,ITMException; //Without Extended Param
		public String wfValData(Document global,Document header, Document detail, String objContext, String currentColumn ,String editFlag) throws RemoteException,ITMException; //Without Extended Param
		public String itemChanged() throws RemoteException,ITMException;
		public String itemChanged(String globalXmlStr, String headerXmlStr, String detailXmlStr, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;
		public String itemChanged(Document domGlobal, Document domHeader, Document domDetail, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;
}
