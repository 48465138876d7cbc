/*
 * Local contract of the process bean, extending ProcessLocal with a no-argument process plus
 * process and getData, each taking header and detail either as strings or as DOM documents.
 */
package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ProcessLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface CreateXmlPrcLocal extends ProcessLocal {
public String process() throws RemoteException,ITMException;
public String process(String hdrData,String dtlData,String dwName, String xtraParams) throws RemoteException,ITMException;
public String process(Document hdrDom,Document dtlDom, String dwName,String xtraParams) throws RemoteException, ITMException;

public String getData(String hdrData,String dtlData,String dwName, String xtraParams) throws RemoteException ,ITMException;
/**
 * Unlike the String overload, this one takes xtraParams before dwName.
 */
public String getData(Document hdrDom,Document dtlDom,String xtraParams,String dwName) throws RemoteException ,ITMException;
}
