/*
 * Declares the remote view of the registration user-creation bean, extending ValidatorRemote, with
 * the same calls as the local view. wfValData and itemChanged each accept either XML strings with
 * xtraParams or parsed DOM documents, and the DOM itemChanged takes three documents without
 * xtraParams. postSave takes the caller's Connection, and getMaxUserCount returns an int for an
 * organisation id. All six methods declare RemoteException and ITMException.
 */
package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import org.w3c.dom.Document;

public interface E12RegistnUserCreateRemote extends ValidatorRemote
{

    public String wfValData(String xmlString, String xmlString1, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException;

    /**
     * user defined validations
     * */
    public String wfValData(Document currDom, Document prevDom, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException;

    public String itemChanged(String childString, String headerString, String currentColName, String changedValue, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException;

    /** USER DEFINED ITEMCHANGED()
     * For cascading dropdowns,
     * For setting new values on other tabs based on
     * selection of values on a tab.
     */
    public String itemChanged(Document dom, Document dom1, Document dom2, String currentColumn, String chgVal, String objContext, String editFlag) throws RemoteException, ITMException;

    
    public String postSave(String currentFormNo, String objContext, String loginCode, Connection Conn) throws RemoteException, ITMException;
    
    public int getMaxUserCount(String orgId, String xtraParams) throws RemoteException, ITMException;

}
