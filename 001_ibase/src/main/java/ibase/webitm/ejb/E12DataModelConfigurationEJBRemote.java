/*
 * Remote EJB view of the data model configuration validator, redeclaring the ValidatorRemote
 * item-change and validation overloads. objContext carries the form number as text, and
 * currentColumn names the changed field. The string overloads take header and two child XML
 * strings, while the Document overloads take those already parsed; the no-argument forms have no
 * input.
 */
package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface E12DataModelConfigurationEJBRemote extends ValidatorRemote
{

@Override
public String itemChanged(String headerStr, String childMnuStr, String childItmStr, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;

@Override
public String itemChanged(Document headerDom, Document childMenuDom, Document childItemDom, String objContext, String currentColumn, String editFlag,String xtraParams) throws RemoteException,ITMException;

@Override
public String itemChanged() throws RemoteException, ITMException;

@Override
public String wfValData() throws RemoteException, ITMException;

@Override
public String wfValData(String headerStr, String childMnuStr, String childItmStr, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException;

@Override
public String wfValData(Document dom, Document dom1, Document dom2, String objContext, String editFlag, String xtraParams)throws RemoteException, ITMException;

}
