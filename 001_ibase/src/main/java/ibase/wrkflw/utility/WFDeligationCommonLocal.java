/*
 * Local EJB view of a process component that redeclares the ProcessLocal operations. These are a
 * no-argument process, plus process and getData, each taking either XML strings or parsed
 * Documents along with context and extra-parameter strings.
 */
package ibase.wrkflw.utility;

import ibase.webitm.ejb.ProcessLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface WFDeligationCommonLocal extends ProcessLocal
{
	/* (non-Javadoc)
	 * @see ibase.webitm.ejb.ProcessRemote#process()
	 */
	@Override
	String process() throws RemoteException, ITMException;

	/* (non-Javadoc)
	 * @see ibase.webitm.ejb.ProcessRemote#process(org.w3c.dom.Document, org.w3c.dom.Document, java.lang.String, java.lang.String)
	 */
	
	@Override
	String process(Document dom, Document dom1, String objContext, String xtraParams) throws RemoteException, ITMException;

	/**
	 * XML-text counterpart of the Document-based process above, with the same context and
	 * extra-parameter arguments.
	 */
	@Override
	String process(String xmlString, String xmlString1, String objContext, String xtraParams) throws RemoteException, ITMException;

	@Override
	String getData(String xmlString, String xmlString1, String objContext, String xtraParams) throws RemoteException, ITMException;

	@Override
	String getData(Document dom, Document dom1, String objContext, String xtraParams) throws RemoteException, ITMException;
	
}
