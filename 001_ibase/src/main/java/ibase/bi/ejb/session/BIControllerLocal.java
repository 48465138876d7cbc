/*
 * Local EJB view that joins BIController with BaseRegisteredLocal and adds getters for a
 * field-name list and an output type.
 */
package ibase.bi.ejb.session;

import ibase.scheduler.ejb.BaseRegisteredLocal;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.Local;

@Local
public interface BIControllerLocal extends BIController,BaseRegisteredLocal {
	public ArrayList getFieldNameList() throws RemoteException;
	public String getOutputType();
}
