/*
 * Local EJB view with a string-taking setter and a getter, both returning strings.
 */
package ibase.ejb;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface AdminLocal {
    public String setDBConnection(String dbParamString) throws RemoteException, Exception;

    public String getDBConnection() throws RemoteException, Exception;
}
