/*
 * Declares the local EJB view of the new-template upload service, for callers in the same
 * application that invoke the bean directly without remote serialization. Its methods match
 * UploadNewTemplateRemote one for one, covering template lookup and saving, SQL value lookup,
 * default-template checks, plain and sorted error data, and user access. Although the view is
 * local, its methods still declare RemoteException, so callers must handle it.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import javax.ejb.Local;

@Local
public interface UploadNewTemplateLocal 
{
	public HashMap getExistingTemplate(String templateName,UserInfoBean userInfo)
		throws RemoteException, ITMException;
	
	public HashMap getObjList(String formNo,UserInfoBean userInfo)
		throws RemoteException,ITMException;

	public String saveTemplate(String templateName,String templateDesc,String formNo,String data,UserInfoBean userInfo)
		throws RemoteException, ITMException;
	
	public String getTemplateXml(String templateName,UserInfoBean userInfo)
		throws RemoteException,ITMException;
	
	public String getSqlValue(String sql,String fieldValue,UserInfoBean userInfo)
		throws RemoteException,ITMException;
	
	public boolean getIsDefault(String formNo,UserInfoBean userInfo)
		throws RemoteException,ITMException;

	public ArrayList getDefaultTemp(String formNo,UserInfoBean userInfo)
		throws RemoteException,ITMException;
	
	public HashMap getErrorData(String errBean,String filePrefix,UserInfoBean userInfo)
		throws RemoteException,ITMException;
	
	public boolean getUserAccess(String winName,String loginCode,UserInfoBean userInfo);
	
	public TreeMap getSortedErrorData(String errBean,String filePrefix,UserInfoBean userInfo)
		throws RemoteException,ITMException;
}
