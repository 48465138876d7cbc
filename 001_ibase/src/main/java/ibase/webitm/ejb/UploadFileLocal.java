/*
 * Local business view for upload templates, error data and upload status. Several methods return
 * raw HashMap, ArrayList or TreeMap, so callers must cast elements themselves. getUserAccess,
 * getDataFileName, getDocId and getDocIdNrefId declare no checked exceptions, unlike the rest. Two
 * saveTemplate overloads exist, and the longer one also takes file, directory, browser and byte
 * buffer arguments.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import javax.ejb.Local;

/**
 * Interface defination
 */
@Local
public interface UploadFileLocal {

	/**
	 * Returns a raw HashMap, so key and value types are unchecked at compile time.
	 */
	HashMap getExistingTemplate(String formName, UserInfoBean objContext) throws RemoteException, ITMException;

	HashMap<String, String> getObjList(String tableColumn, UserInfoBean objContext, String formName) throws RemoteException, ITMException;

	String saveTemplate(String templateXml, String formName, String templateName,
			String getDefault, UserInfoBean objContext) throws RemoteException, ITMException;

	String getTemplateXml(String templateName_custom,UserInfoBean objContext) throws RemoteException, ITMException;

	String getSqlValue(String sql, String argument,UserInfoBean objContext) throws RemoteException, ITMException;

	boolean getIsDefault(String templateName,UserInfoBean objContext) throws RemoteException, ITMException;

	ArrayList getDefaultTemp(String formName, UserInfoBean objContext) throws RemoteException, ITMException;

	HashMap getErrorData(String uploadType, String excelFilePath,UserInfoBean objContext) throws RemoteException, ITMException;

	boolean getUserAccess(String userId,String formName,UserInfoBean objContext);

	TreeMap getSortedErrorData(String uploadType, String errorFilePath,UserInfoBean objContext) throws RemoteException, ITMException;

	/**
	 * The only method here that takes a Connection; as a local call, it receives the caller's own
	 * Connection object rather than a copy.
	 */
	String getUploadStatusData(String uploadType, UserInfoBean objContext,Connection conn) throws RemoteException, ITMException;

	String getAllUploadStatusData(UserInfoBean objContext,String formName) throws RemoteException, ITMException;

	String getDataFileName(String formName, UserInfoBean objContext);

	HashMap<String, HashMap<String, String>> getTemplateDetail(String templateName,
			String formName, UserInfoBean objContext) throws RemoteException, ITMException;

	/**
	 * TreeMap<Integer, String> iterates in ascending key order, so titles come back sorted by
	 * their integer keys.
	 */
	public TreeMap<Integer, String> getFormWiseTitleMap(String formName,UserInfoBean objContext)throws RemoteException, ITMException;
	
	/**
	 * The longer saveTemplate overload, taking thirteen arguments before the UserInfoBean,
	 * including a raw byte[] buffer.
	 */
	public String saveTemplate(String templateXml, String formName, String templateName,
			String getDefault, String ipAddress,
			String file,String errorDir, String browser,String filePath,String uploadDir,byte[] buffer,
			String srcFile,String targetFile,UserInfoBean objContext) throws RemoteException, ITMException;
	
	boolean checkExistingTempName(String formName, String tempName, UserInfoBean objContext) throws RemoteException, ITMException;
	
	public String getDocId(String initials, String vouchNo, UserInfoBean objContext);
	
	public String getDocIdNrefId(String finEntity, String custCode, UserInfoBean objContext);
}
