package ibase.wrkflw.utility;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

/**
 * Local view of the delegation item-change validator; it only redeclares the ValidatorLocal
 * methods.
 */
@Local
public interface WFDeligationIcCommonLocal extends ValidatorLocal
{
	/* (non-Javadoc)
	 * @see ibase.webitm.ejb.ValidatorRemote#wfValData()
	 */
	@Override
	String wfValData() throws RemoteException, ITMException;

	/* (non-Javadoc)
	 * @see ibase.webitm.ejb.ValidatorRemote#wfValData(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	String wfValData(String xmlString,String xmlString1,String xmlString2, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException;

	/* (non-Javadoc)
	 * @see ibase.webitm.ejb.ValidatorRemote#wfValData(org.w3c.dom.Document, org.w3c.dom.Document, org.w3c.dom.Document, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	String wfValData(Document dom,Document dom1,Document dom2, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException;

	/* (non-Javadoc)
	 * @see ibase.webitm.ejb.ValidatorRemote#itemChanged()
	 * 
	 * Column default values and other attribute   
	 */
	@Override
	String itemChanged() throws RemoteException, ITMException;

	/* (non-Javadoc)
	 * @see ibase.webitm.ejb.ValidatorRemote#itemChanged(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 * 
	 * Column default values and other attribute   
	 */
	@Override
	String itemChanged(String xmlString,String xmlString1,String xmlString2,String objContext,String currentColumn,String editFlag,String xtraParams) throws RemoteException, ITMException;

	/* (non-Javadoc)
	 * @see ibase.webitm.ejb.ValidatorRemote#itemChanged(org.w3c.dom.Document, org.w3c.dom.Document, org.w3c.dom.Document, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 * 
	 * Column default values and other attribute   
	 */
	@Override
	String itemChanged(Document dom,Document dom1,Document dom2,String objContext,String currentColumn,String editFlag,String xtraParams) throws RemoteException, ITMException;

}
