/*
 * EJB home interface whose create method returns a new DB2XMLGenerator reference.
 */
package ibase.bi.ejb.session;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface DB2XMLGeneratorHome extends EJBHome {
    public DB2XMLGenerator create()throws RemoteException, CreateException;
}
