/*
 * Declares the remote EJB business contract for file uploads driven by templates: looking up,
 * checking and saving templates, reading template XML and details, resolving SQL values, reporting
 * error and upload status data, and checking user access. Callers reach implementations through a
 * container-provided proxy, so arguments and results cross the call by serialization. Most methods
 * can fail with RemoteException or ITMException. Most calls carry a UserInfoBean with the caller's
 * context.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import javax.ejb.Remote;

@Remote
public interface UploadFileRemote 
{
	public HashMap getExistingTemplate(String templateName,UserInfoBean userInfo)
		throws RemoteException, ITMException;
	
	/**
	 * Unlike getObjList in the new-template interfaces, this one takes a batch argument and
	 * returns typed string keys and values.
	 */
	public HashMap<String,String> getObjList(String formNo,UserInfoBean userInfo,String batch)
		throws RemoteException,ITMException;

	public String saveTemplate(String templateName,String templateDesc,String formNo,String data,UserInfoBean userInfo)
		throws RemoteException, ITMException ;
	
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
	/**
	 * This is the only method here that takes a Connection from the caller instead of obtaining
	 * its own.
	 */
	public String getUploadStatusData(String fileName,UserInfoBean userInfo,Connection conn)
		throws RemoteException,ITMException;
	public String getAllUploadStatusData(UserInfoBean userInfo,String prefix)
		throws RemoteException,ITMException;
	
	public String getDataFileName(String prefix,UserInfoBean userInfo);
	public HashMap<String,HashMap<String,String>> getTemplateDetail(String templateName,String formNo,UserInfoBean userInfo)throws RemoteException,ITMException;
		public TreeMap<Integer,String> getFormWiseTitleMap(String formNo,UserInfoBean userInfo)throws RemoteException,ITMException;
		/**
		 * This overload of saveTemplate also carries status and additional sheet data, column
		 * names and values, a table name, a download query, and the uploaded bytes with their file
		 * name and extension.
		 */
		public String saveTemplate(String templateName,String templateDesc,String formNo,String data,String sheetDataForStatus,String sheetDataForAddtnl,
				String colNames,String colValues,String tableName,String dwnldQry,byte[] byteVal,String fileName,String extn,UserInfoBean userInfo)
			throws RemoteException, ITMException;
		public boolean checkExistingTempName(String templateName,String formNo,UserInfoBean userInfo)
		throws RemoteException, ITMException ;
		public String getDocId(String tempName,String formNo,UserInfoBean userInfo);
		public String getDocIdNrefId(String tempName,String formNo,UserInfoBean userInfo);
}
