/*
 * Remote contract mirroring CreateXmlPrcLocal method for method, extending ProcessRemote: a
 * no-argument process plus process and getData over header and detail strings or DOM documents.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ProcessRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface CreateXmlPrcRemote extends ProcessRemote{
	public String process() throws RemoteException,ITMException;
	public String process(String hdrData,String dtlData,String dwName, String xtraParams) throws RemoteException,ITMException;
	public String process(Document hdrDom,Document dtlDom, String dwName,String xtraParams) throws RemoteException, ITMException;

	public String getData(String hdrData,String dtlData,String dwName, String xtraParams) throws RemoteException ,ITMException;
	/**
	 * The argument order differs from the String overload: xtraParams precedes dwName.
	 */
	public String getData(Document hdrDom,Document dtlDom,String xtraParams,String dwName) throws RemoteException ,ITMException;
}
