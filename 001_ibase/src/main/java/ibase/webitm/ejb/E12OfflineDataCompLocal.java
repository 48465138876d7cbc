/*
 * Declares the local view of the offline data component, whose four calls each return their data
 * as a string. The form and pophelp calls declare ITMException, while the two scope-object calls
 * declare BaseException. Only pophelp takes actionType as a string; the others take it as a
 * boolean.
 */
package ibase.webitm.ejb;

import ibase.utility.BaseException;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface E12OfflineDataCompLocal
{

    String getFormData(String formName, String gtcXML, String xtraParams, String cmgXML) throws RemoteException, ITMException;

    String getPophelpData(String propId, String propVal, String xtraParams, String actionType, String lastUpdateDate, String cmgXML) throws RemoteException, ITMException;

    String getScopeObjectsData(String propId, String propVal, String xtraParams, boolean actionType, String lastUpdateDate, String cmgXML) throws RemoteException, BaseException;

    String getScopeObjectsDataRefresh(String propId, String propVal, String xtraParams, boolean actionType, String lastUpdateDate, String cmgXML) throws RemoteException, BaseException;

}
