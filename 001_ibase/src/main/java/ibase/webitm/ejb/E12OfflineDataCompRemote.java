/*
 * Declares the remote view of the offline data component, with the same four string-returning
 * calls as the local view. Form and pophelp data declare ITMException, and both scope-object calls
 * declare BaseException. actionType is a string for pophelp but a boolean for the scope-object
 * calls.
 */
package ibase.webitm.ejb;

import ibase.utility.BaseException;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface E12OfflineDataCompRemote
{

    String getFormData(String formName, String gtcXML, String xtraParams, String cmgXML) throws RemoteException, ITMException;

    String getPophelpData(String propId, String propVal, String xtraParams, String actionType, String lastUpdateDate, String cmgXML) throws RemoteException, ITMException;

    String getScopeObjectsData(String propId, String propVal, String xtraParams, boolean actionType, String lastUpdateDate, String cmgXML) throws RemoteException, BaseException;

    String getScopeObjectsDataRefresh(String propId, String propVal, String xtraParams, boolean actionType, String lastUpdateDate, String cmgXML) throws RemoteException, BaseException;

}
