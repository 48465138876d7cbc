/*
 * Local EJB contract for recording a device's background-processing details and for asking whether
 * a process, found by type and key, runs in the background.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface BckgrndProcessLocal 
{
	public String saveBckgrndProcessData(String flag,String devIntName, String  deviceGrp, String  deviceName, String  bkFlag, String  resultTab, String  lupdUser,String  lupdDate, String  otherInfo, UserInfoBean userInfo) throws RemoteException,ITMException;
	public boolean checkProcessInBG(String processType, String processKey, String otherParam, UserInfoBean userInfo) throws ITMException;
}
