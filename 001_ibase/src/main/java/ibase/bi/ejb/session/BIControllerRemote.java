/*
 * Remote EJB view that joins BIController with BaseRegisteredRemote. It redeclares the
 * random-number accessors unchanged and adds field-name and output-type getters.
 */
package ibase.bi.ejb.session;

import ibase.scheduler.ejb.BaseRegisteredRemote;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.Remote;

@Remote
public interface BIControllerRemote extends BIController,BaseRegisteredRemote {
	public ArrayList getFieldNameList() throws RemoteException;
	public String getRandomNo() throws Exception;
	public void setRandomNo(String randNo)throws Exception;
	public String getOutputType();
}
