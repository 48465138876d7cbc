/*
 * Remote EJB view that redeclares the five ProcessRemote methods: process and getData taking DOM
 * documents, process and getData taking XML strings, and a no-argument process.
 */
package ibase.wrkflw.utility;

import ibase.webitm.ejb.ProcessRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface EmpDeligationCommonRemote extends ProcessRemote {
	@Override
	public String process(Document inputDom, Document resultDom,
			String xmlString, String objContext) throws RemoteException,
			ITMException;

	@Override
	public String getData(Document inputDom, Document resultDom,
			String getString, String objContext) throws RemoteException,
			ITMException;

	@Override
	public String process() throws RemoteException, ITMException;

	@Override
	public String process(String argXmlString, String argXmlResponse,
			String argCurrentFormat, String argObjContext)
			throws RemoteException, ITMException;

	@Override
	public String getData(String argGetString, String aProp, String objContext,
			String argXmlString) throws RemoteException, ITMException;
}
