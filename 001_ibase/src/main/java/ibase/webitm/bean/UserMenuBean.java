/*
 * Makes sure a profile's menu script exists as a file named tree.js under
 * APPLICATION_CONTEXT/webitm/menu/<profileID>/. If the file is missing, the code builds it through
 * UserMenuEJB and writes it with writeDocument. Once the file exists, getMenuTree returns true
 * without regenerating it. The two getMenuTree overloads follow the same steps, and the second
 * also passes userInfo to logging and to the EJB call. getUserAccess asks UploadFileEJB whether a
 * profile may reach a page.
 */
package ibase.webitm.bean;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.UploadFileEJB;
import ibase.webitm.ejb.UserMenuEJB;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.FileWriter;
import java.io.Serializable;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.xml.sax.helpers.DefaultHandler;

public class UserMenuBean extends DefaultHandler implements Serializable{
	String xmlStr;
	
	/**
	 * Returns true right away when tree.js already exists. Otherwise it creates the folders, gets
	 * the script from UserMenuEJB, and writes it out, wrapping any failure other than an
	 * ITMException in a new ITMException.
	 */
	public boolean getMenuTree(String userCode, String profileID) throws ITMException {
		
		BaseLogger.log("2", null, null, "In getMenuTree()");
		File file;
		boolean fileStatus;
        // The path is built by plain concatenation, so APPLICATION_CONTEXT must already end in a
        // separator. With profile ADMIN the result is <context>webitm/menu/ADMIN/tree.js.
        String fileStr = CommonConstants.APPLICATION_CONTEXT + "webitm" + File.separator + "menu" + File.separator+profileID+File.separator+"tree.js";			
		BaseLogger.log("2", null, null, "fileStr :"+fileStr);
		file = new File (fileStr);
		if(file.exists()){
			BaseLogger.log("3", null, null, "Tree 'EXISTS'");
			BaseLogger.log("3", null, null, "File Location ==>" +file.getAbsolutePath());
			return true;
		} else {
			BaseLogger.log("3", null, null, "Tree 'DOES NOT EXIST'");
			try {
				String dirStr = CommonConstants.APPLICATION_CONTEXT + "webitm" + File.separator + "menu" + File.separator + profileID;
				String subdirStr = CommonConstants.APPLICATION_CONTEXT + "webitm" + File.separator + "menu" + File.separator + profileID + File.separator+ "submenu";
					
				File dir = new File (dirStr);
				File subdir = new File(subdirStr);
				BaseLogger.log("3", null, null, "Tree dir.exists  :" + dir.exists());
				BaseLogger.log("3", null, null, "Tree subdir.exists()  :" + subdir.exists());
                                // The profile folder must exist before FileWriter can create
                                // tree.js in it. mkdirs builds any missing parents, and its result
                                // is not checked, so a creation failure shows up as the FileWriter
                                // exception.
                                if (!dir.exists()){
					dir.mkdirs();
				}	
				if (!subdir.exists()){
					subdir.mkdirs();
				}	
				AppConnectParm appConnect = new AppConnectParm();
				Properties p = appConnect.getProperty();
				// A naming context is built from the AppConnectParm properties before the EJB is
				// used; the context object itself is not kept.
				new InitialContext(p);
				UserMenuEJB ejbObj = new UserMenuEJB();
				String jsStr = ejbObj.makeXMLRetJS(userCode, profileID,CommonConstants.APPLICATION_CONTEXT);	
				// The EJB is removed once the script string is in hand and before the file write,
				// so a write failure happens after the EJB is already released.
				ejbObj.remove();
				ejbObj = null;
				fileStatus = writeDocument(jsStr,fileStr);	
				return fileStatus;
			}catch (ITMException itme){
				BaseLogger.log("0", null, null, "ITMException: UserMenuBean : getMenuTree==>\n"+itme);
				throw itme;
			}catch (Exception e){
				BaseLogger.log("0", null, null, "Exception: UserMenuBean : getMenuTree==>\n"+e);
				throw new ITMException(e);
			}	
		}
	}

	/**
	 * Writes str to path, replacing any existing content, since FileWriter without append
	 * truncates, and uses the platform default charset. It returns true or throws ITMException and
	 * never returns false, so getMenuTree's success path always yields true.
	 */
	public boolean writeDocument(String str, String path) throws ITMException{
			
		try {
			File file = new File(path);
			FileWriter fw = new FileWriter(file);
			fw.write(str);
			fw.flush();
			fw.close();
			BaseLogger.log("3", null, null, "Tree Created");
			BaseLogger.log("3", null, null, "File Location ==>" +file.getAbsolutePath());
			return true;
		} catch (Exception e){
			BaseLogger.log("0", null, null, "Exception: UserMenuBean: writeDocument==>\n"+e);
			throw new ITMException(e);
		}
	}

	/**
	 * Returns whatever UploadFileEJB reports. Any exception is printed and the method returns
	 * false, so a lookup failure looks the same to the caller as denied access.
	 */
	public boolean getUserAccess(String profileId,String pageName,UserInfoBean userInfo) {
			boolean isAccessible = false; 
		AppConnectParm appConnect = new AppConnectParm();
			try {
				new InitialContext(appConnect.getProperty());
				UploadFileEJB uploadFile = new UploadFileEJB();
				isAccessible = uploadFile.getUserAccess(profileId, pageName, userInfo);
				uploadFile = null; 
			} catch (NamingException e) {
				e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAccessible;
	}
	
	/**
	 * Same steps as the two-argument overload, except that userInfo is passed to every log call
	 * and to makeXMLRetJS.
	 */
	public boolean getMenuTree(String userCode, String profileID,UserInfoBean  userInfo) throws ITMException {
		
		BaseLogger.log("2", userInfo, null, "In getMenuTree()");
		File file;
		boolean fileStatus;
		String fileStr = CommonConstants.APPLICATION_CONTEXT + "webitm" + File.separator + "menu" + File.separator+profileID+File.separator+"tree.js";			
		BaseLogger.log("2", userInfo, null, "fileStr :"+fileStr);
		file = new File (fileStr);
		if(file.exists()){
			BaseLogger.log("3", userInfo, null, "Tree 'EXISTS'");
			BaseLogger.log("3", userInfo, null, "File Location ==>" +file.getAbsolutePath());
			return true;
		} else {
			BaseLogger.log("3", userInfo, null, "Tree 'DOES NOT EXIST'");
			try {

				String dirStr = CommonConstants.APPLICATION_CONTEXT + "webitm" + File.separator + "menu" + File.separator + profileID;
				String subdirStr = CommonConstants.APPLICATION_CONTEXT + "webitm" + File.separator + "menu" + File.separator + profileID + File.separator+ "submenu";
					
				File dir = new File (dirStr);
				File subdir = new File(subdirStr);
				BaseLogger.log("3", userInfo, null, "Tree dir.exists  :" + dir.exists());
				BaseLogger.log("3", userInfo, null, "Tree subdir.exists()  :" + subdir.exists());
				if (!dir.exists()){
					dir.mkdirs();
				}	
				if (!subdir.exists()){
					subdir.mkdirs();
				}	
				AppConnectParm appConnect = new AppConnectParm();
				Properties p = appConnect.getProperty();
				new InitialContext(p);
				UserMenuEJB ejbObj = new UserMenuEJB();
				String jsStr = ejbObj.makeXMLRetJS(userCode, profileID,CommonConstants.APPLICATION_CONTEXT,userInfo);	
				ejbObj.remove();
				ejbObj = null;
				fileStatus = writeDocument(jsStr,fileStr);	
				return fileStatus;
			}catch (ITMException itme){
				BaseLogger.log("0", userInfo, null, "ITMException: UserMenuBean : getMenuTree==>\n"+itme);
				throw itme;
			}catch (Exception e){
				BaseLogger.log("0", userInfo, null, "Exception: UserMenuBean : getMenuTree==>\n"+e);
				throw new ITMException(e);
			}	
		}
	}
}
