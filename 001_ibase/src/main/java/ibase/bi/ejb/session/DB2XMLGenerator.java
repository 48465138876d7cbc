/*
 * Declares one remote business method, executeQuery, which answers a String array and may throw
 * RemoteException or any Exception.
 */
package ibase.bi.ejb.session;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.EJBObject;

/**
 * Remote component view of DB2XMLGeneratorEJB, created through DB2XMLGeneratorHome.
 */
public interface DB2XMLGenerator extends EJBObject
{
	public String[] executeQuery(String SQL, String baName, ArrayList argumentList, Column[] columns, ArrayList dbNames, String profileID, int baID) throws RemoteException, Exception;
}
