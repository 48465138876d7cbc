/*
 * Declares the business-area data operations shared by the local and remote views: user level and
 * profile lookups, business-area lists and tree XML, detail XML, secured columns and row security.
 * Several of them return XML strings, and every method declares both RemoteException and
 * Exception, so callers in either view must handle both.
 */
package ibase.bi.ejb.session;

import java.rmi.RemoteException;
import java.util.ArrayList;

public interface DBAccess {
    public int getUserLevel(String bbScreenID) throws RemoteException, Exception;
    public String getProfileId(String userId) throws RemoteException, Exception ;
    public String getBusinessDetailXML(int BAID,String profileID,String menuName) throws RemoteException, Exception ;
    public String getSecureColumns(String profileID,int BAID,String tableID) throws RemoteException, Exception ;
    public String getRowSecurity(int BAID, String profileID,String tableID,String rowcolname) throws RemoteException, Exception ;
    public ArrayList getBusinessAreasList(String userId) throws RemoteException, Exception ;
    public boolean isBiUser(String bbScreenID) throws RemoteException, Exception ;
    public String getBusinessAreaTreeXML(String userId) throws RemoteException, Exception ;
    public String getBAType(String bbScreenID) throws RemoteException, Exception ;
    public int getUsrLevForBAID(int BAID,String profileID) throws RemoteException, Exception ;
}
