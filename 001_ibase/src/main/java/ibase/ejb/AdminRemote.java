/*
 * Remote EJB view with the same string setter and getter, callable from clients outside this
 * application.
 */
package ibase.ejb;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface AdminRemote {
    public String setDBConnection(String dbParamString) throws RemoteException, Exception;

    public String getDBConnection() throws RemoteException, Exception;
}
