/*
 * Local EJB view of the upload-file service: two insertFileData forms, moveUploadFile, two
 * schedule forms and schedulePriority.
 */
package ibase.webitm.ejb;

import ibase.scheduler.ejb.BaseRegisteredLocal;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.Local;

@Local
public interface ITMUploadFileLocal extends BaseRegisteredLocal
{
	public String insertFileData(String[] arr, UserInfoBean userInfo, File file, String tableName, String action, boolean transDefnCrt) throws RemoteException,ITMException; 

    /**
     * Same arguments as the form above plus a retains flag.
     */
    public String insertFileData(String[] arr, UserInfoBean userInfo, File file,String tableName, String action, boolean transDefnCrt, boolean retains) throws RemoteException,ITMException;

    public String schedule(String transID) throws RemoteException, ITMException;

    /**
     * Takes a raw HashMap, so keys and value types are not checked at compile time.
     */
    public String schedule(HashMap args) throws RemoteException, ITMException;
    
    public void moveUploadFile(String name, File sourceFolder) throws RemoteException,ITMException;
    
    public String schedulePriority(String userInfo) throws RemoteException, ITMException;
}
