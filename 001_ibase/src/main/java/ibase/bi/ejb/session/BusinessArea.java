/*
 * Declares two per-user lookups, one returning a list and one returning an XML string, plus
 * stopSession, whose @Remove lets the container discard the bean instance.
 */
package ibase.bi.ejb.session;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.Remove;

public interface BusinessArea  {
	
  public ArrayList getBusinessAreasList(String username) throws RemoteException,Exception ;
	public String getBusinessAreaTreeXML(String userName) throws RemoteException,Exception ;
	@Remove
	public void stopSession() ;
}
