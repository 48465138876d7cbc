/*
 * Local EJB view redeclaring six ValidatorLocal methods. wfValData and itemChanged each come in a
 * DOM form, a no-argument form, and a string form carrying the current form number and object
 * context.
 */
package ibase.wrkflw.utility;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface EmpDeligationIcCommonLocal extends ValidatorLocal 
{
		/**
		 * The DOM forms receive the input, result and spDom documents plus the column name;
		 * itemChanged also gets the column value and newRow.
		 */
		@Override
		public String wfValData(Document inputDom, Document resultDom,Document spDom, String columnName, String xmlString,String objContext) 	throws RemoteException, ITMException;
		@Override
		public String itemChanged(Document inputDom, Document resultDom,Document spDom, String columnName, String sColVal, String newRow,String objContext) throws RemoteException, ITMException;
		@Override
		public String wfValData() 	throws RemoteException, ITMException;
		@Override
		public String wfValData(String argXmlString, String argXmlResponse,String arg2, String arg3, String argCurrentFormNo, String argObjContext) 	throws RemoteException, ITMException;
		@Override
		public String itemChanged() 	throws RemoteException, ITMException;
		@Override
		public String itemChanged(String argXmlString, String argXmlResponse,String arg2, String arg3,String arg4, String argCurrentFormNo, String argObjContext) 	throws RemoteException, ITMException;
}
