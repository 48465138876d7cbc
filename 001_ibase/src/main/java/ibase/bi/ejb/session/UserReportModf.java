/*
 * Declares the operations UserReportModfBean calls on its EJB: set by object type and name, get
 * the HTML file name, and remove by type and name.
 */
package ibase.bi.ejb.session;

import java.rmi.RemoteException;

public interface UserReportModf
{
	public void setUserReportModf(String objType,String objName) throws RemoteException, Exception;
	public String getUserRepModfHtmlFileName( ) throws RemoteException, Exception;
	public String  removeUserModfReport(String objType,String objName)throws RemoteException, Exception;
}
