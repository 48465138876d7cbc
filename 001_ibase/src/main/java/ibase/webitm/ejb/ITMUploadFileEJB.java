/*
 * Loads uploaded data files into application transactions, taking them from a local folder, from
 * an FTP or SFTP server, or from pending EDI batch-load rows. The schedule entry point parses a
 * parameter XML, reads the enterprise's upload paths and server settings into instance fields, and
 * hands each file to insertFileData. insertFileData turns the file (spreadsheet, X12, JSON, XML or
 * a custom template) into one XML string per transaction, registers them under a batch id, saves
 * each through a cached MasterApplyEJB and records every row's outcome through
 * generateUploadResponse. Its finally block logs errors and moves the file to a success or
 * rejected location, which in remote modes means copying it to the server and deleting the source
 * there and locally. All helpers share the path, connection and user fields, so
 * setEnterpriseWiseUploadPath and the connection setup must run before the move, log and delete
 * helpers.
 */
package ibase.webitm.ejb;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import ibase.scheduler.ejb.BaseRegisteredEJB;
import ibase.scheduler.utility.interfaces.Schedule;
import ibase.system.config.ConnDriver;
import ibase.system.config.nosql.NoSQLConnDriver;
import ibase.system.config.resource.NoSQLConnection;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.EMail;
import ibase.utility.JSONtoXMLConverter;
import ibase.utility.MongoDBHandler;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.UploadTemplateMapping;
import ibase.webitm.utility.ValidateXMLInput;
import ibase.webitm.utility.VisionEDIUtility;
import ibase.webitm.utility.X12toXmlGenerator;
import ibase.webitm.utility.XLS2XMLCustomXfm;
import ibase.webitm.utility.XLS2XMLGenerator;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.annotation.PostConstruct;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.bson.types.ObjectId;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The bean is declared stateless, yet it keeps per-call state in instance fields: the user, the
 * paths, the FTP and SFTP handles and the MasterApplyEJB cache. A later call on the same pooled
 * instance sees the values an earlier call set unless it overwrites them.
 */
@Stateless
public class ITMUploadFileEJB extends BaseRegisteredEJB implements ITMUploadFileRemote, ITMUploadFileLocal, Schedule
{
	/**
	 * Set by generateUploadResponse to the TranID of the most recent successfully saved record. It
	 * is not reset between records or calls, so after an upload it holds the last success, or an
	 * older value if no record succeeded.
	 */
	public String globalTranID ="";
	private E12GenericUtility genericUtility = new E12GenericUtility();
	/**
	 * Created lazily by getDBAccess. getRoleCodeEmailAddr sets it back to null after use, so the
	 * next call builds a new instance.
	 */
	private DBAccessEJB dbAccess = null;
	/**
	 * Local working folder. In local mode files are read from it; in FTP/SFTP mode remote files
	 * are downloaded into it. Both schedule and processEDIBatchload reassign it.
	 */
	private File DUMP_DIR = null;
	/**
	 * The current caller, set from the schedule parameters or by insertFileData. Logging, the mail
	 * lookup and the dump-folder path in generateUploadResponse read it.
	 */
	protected UserInfoBean userInfo=null;
	
	/**
	 * True when the enterprise's upload host starts with ftp; it selects the FTP branches of the
	 * read, move and log helpers.
	 */
	private boolean IS_FTP_PATH = false;
	/**
	 * Source, rejected, success and log locations from the ENTERPRISE row, after updatePath has
	 * substituted date tokens. An empty value sends the related helper to the common folders under
	 * UPLOAD_LOC.
	 */
	private String FILE_UPLOAD_SRC_PATH = "";
	private String FILE_UPLOAD_REJ_PATH = "";
	private String FILE_UPLOAD_SUCC_PATH = "";
	private String FILE_UPLOAD_LOG_PATH = "";
	private String FTP_HOST_URL = "";
	/**
	 * Login name and password used for both FTP and SFTP, read from FILE_UPLOAD_USER and
	 * FILE_UPLOAD_PASS.
	 */
	private String ftpUserName = "";
	private String ftpPassword = "";
	/**
	 * Open FTP connection shared by readFilesByFTP and the move, delete and log helpers; the
	 * finally block of schedule closes it.
	 */
	private FTPClient ftpClient = null;
	
	/**
	 * True when the host starts with sftp; it selects the SFTP branches.
	 */
	private boolean IS_SFTP_PATH = false;
	/**
	 * Port text from FILE_UPLOAD_PORT. An empty value means 21 for FTP or 22 for SFTP.
	 */
	private String fileUploadPort = "";
	/**
	 * SFTP channel and its session, replaced on every createSFTPConnection call. The channel's
	 * current directory matters, because a put with a bare file name writes relative to it.
	 */
	private ChannelSftp sftpChannel = null;
	private Session session = null;	
	/**
	 * Cached notification address, filled from the user's master record on the first mail and
	 * reused after that.
	 */
	private String mailAddr = "";	
	
	/**
	 * Fallback folders UPLOAD_LOC/upload_failed and UPLOAD_LOC/upload_success. They are used when
	 * no enterprise reject or success path is set or that path cannot be created, and
	 * moveFailedFileToUpload searches them.
	 */
	private String commonUploadFailedFilePath = ""; 
	private String commonUploadSuccessFilePath = "";
	
	/**
	 * Ignores the context; nothing in this bean reads it.
	 */
	public void setSessionContext(SessionContext sessionContext) {
	}

	
	/**
	 * Runs setDefaultParms so the dump folder and common paths exist even for an instance made
	 * with new. Any exception is only printed, so construction never fails.
	 */
	public ITMUploadFileEJB()
	{
		try
		{
			setDefaultParms();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Repeats the reset after the container creates the instance; like the constructor, it
	 * swallows exceptions.
	 */
	@PostConstruct
	public void ejbCreate()
	{
		try
		{
			setDefaultParms();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public void ejbActivate() {}

	public void ejbPassivate() {}

	public void ejbRemove() {}
	
	/**
	 * Clears every path, host and credential field, then points DUMP_DIR at the local dump folder
	 * and fills in the common success and failed paths.
	 */
	private void setDefaultParms()
	{
		IS_FTP_PATH = false;
		FILE_UPLOAD_SRC_PATH = "";
		FILE_UPLOAD_REJ_PATH = "";
		FILE_UPLOAD_SUCC_PATH = "";
		FILE_UPLOAD_LOG_PATH = "";
		FTP_HOST_URL = "";
		ftpUserName = "";
		ftpPassword = "";
		ftpClient = null;
		userInfo=null;
		mailAddr = ""; 
		fileUploadPort = "";
		IS_SFTP_PATH = false;

		
		// FILE_UPLOAD_SRC_PATH was emptied just above, so here DUMP_DIR always becomes
		// UPLOAD_LOC/dump; schedule applies the enterprise source path later.
		if(FILE_UPLOAD_SRC_PATH.length() > 0)
		{
			DUMP_DIR = new File(""+ new File(FILE_UPLOAD_SRC_PATH));
		}else
		{
			DUMP_DIR = new File(""+ new File(CommonConstants.UPLOAD_LOC)+File.separator+"dump");
		}
		BaseLogger.log("3", userInfo, null, "DUMP_DIR : ["+DUMP_DIR+"]");
		// mkdirs also creates any missing parent folders.
		if(!DUMP_DIR.exists())
		{
			DUMP_DIR.mkdirs();
		}
		// Only the paths are computed here; moveFile or writeLog create the folders on first use.
		commonUploadFailedFilePath = new File(CommonConstants.UPLOAD_LOC)+File.separator+"upload_failed";
		commonUploadSuccessFilePath = new File(CommonConstants.UPLOAD_LOC)+File.separator+"upload_success";
		
	}
	
	/**
	 *   This method overrides the schedule method.
	 *   @param map a <code>HashMap</code> object; it is not used.
	 *   @return an empty string.
	 *   @exception RemoteException throws an instance of <code>RemoteException</code>.
	 *   @exception ITMException throws an instance of <code>ITMException</code>.
	 */
	@Override
	public String schedule(HashMap map) throws RemoteException, ITMException {
		// The map overload does no work and returns an empty string.
		return "";
	}

	/**
	 *   This method overrides the schedule priority method.
	 *   @param wrkflwPriority a <code>String</code> object that contains the workflow priority.
	 *   @exception RemoteException throws an instance of <code>RemoteException</code>.
	 *   @exception ITMException throws an instance of <code>ITMException</code>.
	 *   @return a default value from an overridden schedule priority method.
	 */
	@Override
	public String schedulePriority(String wrkflwPriority)
			throws RemoteException, ITMException {
		// Calls the XML overload with an empty parameter string. That overload catches every
		// Exception from parsing and returns an empty string.
		return schedule("");
	}

	/**
	 * Entry point for scheduled uploads. It reads the caller and positional parameters from the
	 * XML and resolves the enterprise paths. It then routes to the EDI batch path, the FTP or SFTP
	 * reader, or local loading of one file or a whole folder.
	 */
	@Override
	public String schedule(String scheduleParamXML) throws RemoteException, ITMException
	{
		try
		{
			BaseLogger.log("3", this.userInfo, null, "scheduleParamXML ["+scheduleParamXML+"]");
			Document paramDom = genericUtility.parseString(scheduleParamXML);
			// The first child of the USERINFOXML element is serialized back to text to build the
			// UserInfoBean, so that element must be present and have content.
			String userInfoList = genericUtility.serializeDom(paramDom.getElementsByTagName("USERINFOXML").item(0).getChildNodes().item(0));
			UserInfoBean userInfo = new UserInfoBean(userInfoList);
			// Stored in the field so helpers that take no user argument, such as the mail and log
			// writers, see the same caller.
			this.userInfo = userInfo;
			
			// Must run before the DUMP_DIR choice below, because it sets FILE_UPLOAD_SRC_PATH and
			// the FTP/SFTP flags.
			setEnterpriseWiseUploadPath(userInfo);
			if(FILE_UPLOAD_SRC_PATH.length() > 0)
			{
				// In local mode the enterprise source folder is read directly. In remote mode that
				// path names a folder on the server, so a local dump folder serves as the download
				// target.
				if(!IS_FTP_PATH && !IS_SFTP_PATH)
				{
					DUMP_DIR = new File(""+ new File(FILE_UPLOAD_SRC_PATH));
				}else
				{
					DUMP_DIR = new File(""+ new File(CommonConstants.UPLOAD_LOC)+File.separator+"dump");
				}
				
				if(!DUMP_DIR.exists())
				{
					DUMP_DIR.mkdirs();
				}
			}
			
			// Parameters are positional: 0 user string, 1 file name, 2 interactive flag, 3 object
			// name, 4 oriFileName, 6 excel-driver flag, 7 template name, 8 application id, 9
			// retain-key flag. Position 5 is read but not kept.
			NodeList paramList = paramDom.getElementsByTagName("ACTUALPARAMETER");
			String userInfoStr = "";
			String newFileName = "";
			String isIntractive = "";
			String objName = "";
			String oriFileName = "";
			String appId = "";
			boolean isExcelDriver = false;
			boolean isRetainPkValue = false;
			String templateName = "";
			
			for (int appCnt=0, noOfParam = paramList.getLength(); appCnt < noOfParam ; appCnt++)
			{
				// Each ACTUALPARAMETER needs a child node, because getFirstChild is dereferenced
				// without a check.
				String value = paramList.item(appCnt).getFirstChild().getNodeValue();
				// Null, empty and the literal text null (in any case) all become the empty string.
				value = (value == null || (value.length() == 0) || value.equalsIgnoreCase("null"))?"":value;
				if (appCnt == 0)
				{
					userInfoStr = value;
				}
				else if (appCnt == 1)
				{
					newFileName = value;
				}
				else if (appCnt == 2)
				{
					isIntractive = value;
				}
				else if (appCnt == 3)
				{
					objName = value;
				}
				else if (appCnt == 4)
				{
					oriFileName = value;
				}
				else if(appCnt == 6)
				{
					// A blank flag becomes false. Boolean.valueOf is true only for the text true,
					// ignoring case, so yes or 1 also mean false.
					if(value.length()==0)
						value = "false";
					isExcelDriver = Boolean.valueOf(value);
					
				}else if(appCnt == 7)
				{
					templateName = value;
					
				}else if(appCnt == 8)
				{
					appId = value;
					
				}else if(appCnt == 9)
				{
					if(value.length()==0)
						value = "false";
					isRetainPkValue = Boolean.valueOf(value);
					
				}
			}
			BaseLogger.log("3", userInfo, null, "userInfoStr ["+userInfoStr+"]");
			BaseLogger.log("3", userInfo, null, "newFileName ["+newFileName+"]");
			BaseLogger.log("3", userInfo, null, "isIntractive ["+isIntractive+"]");
			BaseLogger.log("3", userInfo, null, "objName ["+objName+"]");
			BaseLogger.log("3", userInfo, null, "oriFileName ["+oriFileName+"]");
			BaseLogger.log("3", userInfo, null, "isExcelDriver ["+isExcelDriver+"]");
			BaseLogger.log("3", userInfo, null, "templateName ["+templateName+"]");
			BaseLogger.log("3", userInfo, null, "appId ["+appId+"]");
			BaseLogger.log("3", userInfo, null, "isRetainPkValue ["+isRetainPkValue+"]");
			/* Creating Batch for EDI Upload File */
			if("EDI_BATCHLOAD".equalsIgnoreCase(newFileName))
			{
				String[] fileInfoArr = new String[7];
				fileInfoArr[0] = isIntractive;
				fileInfoArr[1] = newFileName;
				fileInfoArr[2] = objName;
				fileInfoArr[3] = oriFileName;
				fileInfoArr[4] = templateName;
				fileInfoArr[5] = appId;
				fileInfoArr[6] = isRetainPkValue +"";
				processEDIBatchload(fileInfoArr);
			}
			else 
			{
				// Only names that are absolute or start with a dot change DUMP_DIR; any other name
				// stays relative to the folder chosen above.
				if (newFileName != null && newFileName.trim().length() > 0) {

					// To check if the file is in the direct filePath Upper web
					// ie full path.
					if (new File(newFileName).isAbsolute()) {
						DUMP_DIR = new File(newFileName);
					}
					// To check if the file is enter with the path
					else if (newFileName.indexOf(".") == 0) {
						if (FILE_UPLOAD_SRC_PATH.length() > 0 && (!IS_FTP_PATH && !IS_SFTP_PATH)) {
							DUMP_DIR = new File("" + new File(FILE_UPLOAD_SRC_PATH) + File.separator
									+ new File(newFileName));
						} else {
							DUMP_DIR = new File("" + new File(CommonConstants.DUMP_DIR) + File.separator
									+ new File(newFileName));
						}
					}
				}
				
				// Remote modes ignore the file name and process every file in the remote source
				// folder.
				if(IS_FTP_PATH)
				{
					readFilesByFTP(DUMP_DIR, userInfo, isIntractive, objName,oriFileName, isExcelDriver, isRetainPkValue);
				}
				else if(IS_SFTP_PATH)
				{
					readFilesBySFTP(DUMP_DIR, userInfo, isIntractive, objName,oriFileName, isExcelDriver, isRetainPkValue);
				}
				else 
				{
					// if File name contains extenstion Loading only same file
					if (newFileName != null && newFileName.indexOf(".") > 0) {
						String[] fileInfoArr = new String[5];
						fileInfoArr[0] = isIntractive;
						fileInfoArr[1] = newFileName;
						fileInfoArr[2] = objName;
						fileInfoArr[3] = oriFileName;
						fileInfoArr[4] = templateName;
						insertFileData(fileInfoArr, userInfo, DUMP_DIR, CommonConstants.APPLICATION_CONTEXT,
								"", isExcelDriver, isRetainPkValue);

					} else {
						// To Read all the Files from the Directory and
						// Load it inside the Data base.
						String[] fileList = DUMP_DIR.list();
						
						for (int fileCtr = 0; fileCtr < fileList.length; fileCtr++) {
							String directoryFileName = fileList[fileCtr];
							BaseLogger.log("3", userInfo, null, "directoryFileName [" + directoryFileName + "]");
							// Subfolders are skipped, not searched.
							boolean isDirectory = new File("" + DUMP_DIR + File.separator + new File(directoryFileName))
									.isDirectory();
							if (!isDirectory) {
								String[] fileInfoArr = new String[5];
								fileInfoArr[0] = isIntractive;
								fileInfoArr[1] = directoryFileName;
								fileInfoArr[2] = objName;
								fileInfoArr[3] = oriFileName;
								fileInfoArr[4] = templateName;
								// insertFileData throws ITMException on failure, which leaves this
								// loop. Files listed after a failing one are therefore not
								// processed in this run.
								insertFileData(fileInfoArr, userInfo, DUMP_DIR, CommonConstants.APPLICATION_CONTEXT,
										"", isExcelDriver, isRetainPkValue);
							} else {
								BaseLogger.log("3", userInfo, null, "The UploadedFile [" 
							+directoryFileName+"] is Directory");
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Every failure in schedule is logged and swallowed, so callers get an empty string
			// either way.
			BaseLogger.log("0", this.userInfo, null, "UploadFileEJB :==>Schedule");
			e.printStackTrace();
		}finally
		{
			try
			{
				// Closes whichever remote connection the readers left open. A non-null channel is
				// taken to have a non-null session.
				if(ftpClient != null)
				{
					ftpClient.logout();
					ftpClient.disconnect();
				}
				if(sftpChannel != null)
				{
					sftpChannel.exit();
					session.disconnect();
				}
			}catch(IOException e)
			{
				e.printStackTrace();
			}
			
		}
		return "";
	}
	
	/**
	 *   This method inserts the file data.
	 *   @param fileInfoArr a <code>String</code> object that contains file information.
	 *   @param userInfo a <code>UserInfoBean</code> object that contains user information.
	 *   @param DUMP_DIR a <code>File</code> object that contains a dump file location.
	 *   @param applicationContext a <code>String</code> object that contains an application context.
	 *   @param menuObjName a <code>String</code> object that contains a menu object name.
	 *   @param isExcelDriver a <code>boolean</code> value that determines whether or not the excel driver is invoked.
	 *   @return the XML string that contains insert flag data.
	 *   @exception RemoteException throws an instance of <code>RemoteException</code>.
	 *   @exception ITMException throws an instance of <code>ITMException</code>.
	 */
	@Override
	public String insertFileData(String[] fileInfoArr, UserInfoBean userInfo, File DUMP_DIR, String applicationContext,
			String menuObjName, boolean isExcelDriver) throws RemoteException, ITMException {

		// Keeps primary keys by default when the caller gives no retain flag.
		return insertFileData(fileInfoArr, userInfo, DUMP_DIR, applicationContext, menuObjName, 
									isExcelDriver, true);
	}
	
	/**
	 *   This method inserts the file data.
	 *   @param fileInfoArr a <code>String</code> object that contains file information.
	 *   @param userInfo a <code>UserInfoBean</code> object that contains user information.
	 *   @param DUMP_DIR a <code>File</code> object that contains a dump file location.
	 *   @param applicationContext a <code>String</code> object that contains an application context.
	 *   @param menuObjName a <code>String</code> object that contains a menu object name.
	 *   @param isExcelDriver a <code>boolean</code> value that determines whether or not the excel driver is invoked.
	 *   @param isRetainPkValue a <code>boolean</code> value that determines whether or not retain the primary key values.
	 *   @return the XML string that contains insert flag data.
	 *   @exception RemoteException throws an instance of <code>RemoteException</code>.
	 *   @exception ITMException throws an instance of <code>ITMException</code>.
	 */
	@Override
	public String insertFileData(String[] fileInfoArr, UserInfoBean userInfo, File DUMP_DIR, String applicationContext,
			String menuObjName, boolean isExcelDriver, boolean isRetainPkValue) throws RemoteException, ITMException {

		// A null batch id makes the main overload generate a new batch, and tranSl 1 numbers its
		// records from 1.
		return insertFileData(fileInfoArr, userInfo, DUMP_DIR, applicationContext, menuObjName, 
								isExcelDriver, isRetainPkValue, null, 1);
	}
	
	/**
	 *   This method inserts the file data.
	 *   @param fileInfoArr a <code>String</code> object that contains file information.
	 *   @param userInfo a <code>UserInfoBean</code> object that contains user information.
	 *   @param DUMP_DIR a <code>File</code> object that contains a dump file location.
	 *   @param applicationContext a <code>String</code> object that contains an application context.
	 *   @param menuObjName a <code>String</code> object that contains a menu object name.
	 *   @param isExcelDriver a <code>boolean</code> value that determines whether or not the excel driver is invoked.
	 *   @param isRetainPkValue a <code>boolean</code> value that determines whether or not retain the primary key values.
	 *   @param batchID a <code>String</code> object that contains batch ID.
	 *   @param tranSl an <code>int</code> value that contains transaction serial ID.
	 *   @return the XML string that contains insert flag data.
	 *   @exception RemoteException throws an instance of <code>RemoteException</code>.
	 *   @exception ITMException throws an instance of <code>ITMException</code>.
	 */
	public String insertFileData(String[] fileInfoArr, UserInfoBean userInfo, File DUMP_DIR, String applicationContext,
			String menuObjName, boolean isExcelDriver, boolean isRetainPkValue, String batchID, int tranSl) 
			throws RemoteException, ITMException {

		// Works in four stages: resolve the file and template, convert the file by type into an
		// array of transaction XML strings, register them as a batch, then save each one and
		// record its row. fileInfoArr holds the interactive flag, file name, object name and
		// oriFileName, plus optionally the template name (index 4) and the return-XML flag (index
		// 7). The finally block moves the files whether the call succeeds, returns early or
		// throws.
		StringBuffer responseHTMLBuff = null;
		StringBuffer xmlStringBuff = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Set when any record's save or the setup fails. The finally block uses it to choose the
		// rejected or success location and to skip the final commit.
		boolean isError = false;
		// Holds the latest result text; after the loop it is the last record's response. The
		// finally block writes an upload log whenever it contains an Errors element.
		String retString = "";
		String fileName = "";
		// Name of a converted file written next to the upload (X12, JSON and XML cases). When set,
		// it is moved together with the original.
		String tempFileName = null;

		try {
			BaseLogger.log("3", userInfo, null, "userInfo : [" + userInfo + "]");
			// generateUploadResponse reads the login code through getUserInfoBean, so the caller
			// must be stored first.
			setUserInfoBean(userInfo);
			String loginCode = userInfo.getLoginCode();
			String entityCode = userInfo.getEntityCode();
			String entityType = userInfo.getUserType();
			String[] xmlStringArr = null;

			boolean isRetXML = false;
			String templateName = "";

			BaseLogger.log("3", userInfo, null, "fileInfoArr["+Arrays.toString(fileInfoArr)+"]");
			// A null flag means false. The flag is forced to false below as soon as the file
			// yields any transaction.
			boolean isModeInteractive = (fileInfoArr[0]==null)?false:Boolean.valueOf(fileInfoArr[0]);
			fileName = fileInfoArr[1];
			BaseLogger.log("3", userInfo, null, "fileName : [" + fileName + "]");

			// Keeps the dot, so data.Orders.XLS gives .XLS; every comparison below ignores case.
			String fileType = fileName.lastIndexOf(".") != -1 ? fileName.substring(fileName.lastIndexOf(".")) : "";
			BaseLogger.log("3", userInfo, null, "Uploading File of Type [" + fileType + "]");

			String objName = fileInfoArr[2];
			BaseLogger.log("3", userInfo, null, "objName : [" + objName + "]");

			String oriFileName = fileInfoArr[3];
			BaseLogger.log("3", userInfo, null, "oriFileName : [" + oriFileName + "]");
			
			// Index 7 is read only from arrays of eight or more elements. The arrays this class
			// passes in have four to six elements, so from here the HTML response is returned.
			if(fileInfoArr.length >= 8)
				isRetXML = ((fileInfoArr[7]!=null) && "true".equalsIgnoreCase(fileInfoArr[7].trim()));
			
			BaseLogger.log("3", userInfo, null, "isRetXML [" + isRetXML + "]");
			
			// The four-element arrays from the FTP and SFTP readers carry no template name, so
			// their files skip template mapping.
			if(fileInfoArr.length>=5)
			{
				templateName = checkNull(fileInfoArr[4]);
			}
			
			BaseLogger.log("3", userInfo, null, "templateName : [" + templateName + "]");
		
			ConnDriver connDriver = new ConnDriver();
			String transDB = userInfo.getTransDB();
			BaseLogger.log("3", userInfo, null, "insertFileData.. transDB...[" + transDB + "]");
			// One connection serves the whole file; the commits and rollbacks below are explicit.
			conn = connDriver.getConnectDB(transDB);
			// loadedFileObj always points at the file the common block will parse. Each conversion
			// branch moves it to the converted or validated output.
			File loadedFileObj = new File("" + DUMP_DIR + File.separator + fileName);

			BaseLogger.log("3", userInfo, null,
					"loadedFileObj [" + loadedFileObj + "], " + "DUMP_DIR[" + DUMP_DIR + "]");
			BaseLogger.log("3", userInfo, null, "loadedFileObj path :[" 
					+ loadedFileObj.getAbsolutePath() + "], exists :[" + loadedFileObj.exists() + "]");
			// A missing file is reported through generateUploadResponse and the method returns a
			// short HTML message; the finally block still runs.
			if (!loadedFileObj.exists()) {
				retString = genericUtility.getErrorString("", "Load file not exist", "File not found", "");
				String xmlString = "<Root><header><objName><![CDATA[" + objName
						+ "]]></objName></header></Root>";
				generateUploadResponse(objName, retString, fileName, batchID, tranSl, "" + tranSl,
						xmlString, conn, getMasterApplyEJB(objName, userInfo));

				return "<HTML><BODY>Load file not exist</BODY></HTML>";
			}
			
			UploadTemplateMapping templateMapping = null;			
			boolean isDataUploadAutoConfirm  = false;
			// With a template, the mapping loads its details first. An Errors result ends the
			// upload before any database lookup, and the template's auto-confirm flag is passed to
			// every save.
			if(templateName.length() > 0)
			{
				templateMapping = new UploadTemplateMapping(userInfo);
				retString = templateMapping.setTemplateDetails(objName, templateName, userInfo);
				
				if(retString.indexOf("<Errors>") != -1)
				{
					String xmlString = "<Root><header><objName><![CDATA[" + objName
							+ "]]></objName></header></Root>";
					generateUploadResponse(objName, retString, fileName, batchID,tranSl, ""+tranSl, xmlString, conn, getMasterApplyEJB(objName, userInfo));
					return retString;
				}
				isDataUploadAutoConfirm = templateMapping.isAutoConfirm();
			}

			String sql="";
			boolean isTemplateExist = false;
			String templUpld = null;
			// Looks for a custom import format for this object in the caller's context, built as
			// user type, a dash and entity code. For example, user type E and entity E001 give
			// E-E001.
			sql = " select OBJ_NAME, TEMPL_UPLD, TEMPL_TYPE_UPLD, TEMPL_DNLD, TEMPL_TYPE_DNLD from OBJECT_EXIM_FMT "
					+ " where OBJ_NAME  = ?" + " and OBJ_CONTEXT = ?";
			
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, objName);
			pstmt.setString(2, checkNull(entityType).trim() + "-" + checkNull(entityCode).trim());
			rs = pstmt.executeQuery();
			// A matching row wins over every extension-based branch below, and its OBJ_NAME
			// replaces the name passed in.
			if (rs.next()) {
				objName = rs.getString("OBJ_NAME");
				templUpld = rs.getString("TEMPL_UPLD");
				isTemplateExist = true;
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			
			
			if (isTemplateExist)
			{
				String xlsFileName = fileName;
				BaseLogger.log("3", userInfo, null, "xlsFileName :: [" + xlsFileName + "]");
				// mkdir creates only this last folder, so the UPLOAD and UPLOAD/template folders
				// under it must already exist.
				File UPLOAD_DIR = new File(CommonConstants.JBOSSHOME);
				if (!UPLOAD_DIR.exists())
				{
					UPLOAD_DIR.mkdir();
				}
				// From here fileName holds the full path of the generated XML, not the upload's
				// name. That path is what the finally block and the batch record use.
				fileName = CommonConstants.JBOSSHOME + File.separator + "UPLOAD" + File.separator + entityType
						+ checkNull(entityCode).trim() + "-" + objName + ".xml";
				XLS2XMLCustomXfm xmlConverter = new XLS2XMLCustomXfm();
				// Transforms the upload into that XML file, using the template file named by
				// TEMPL_UPLD.
				xmlConverter.convert("" + DUMP_DIR + File.separator + xlsFileName,
						CommonConstants.JBOSSHOME + File.separator + "UPLOAD" + File.separator + "template"
								+ File.separator + templUpld + ".xml",
						fileName);
				loadedFileObj = new File(fileName);
			}
			else if (fileType.equalsIgnoreCase(".xls"))
			{
				// Both generators return the transaction XML array directly and report the object
				// name found in the sheet.
				BaseLogger.log("3", userInfo, null, "checkbox : isExcelDriver [" + isExcelDriver + "]");
				if (isExcelDriver) {
					XLS2XMLGenerator xmlGenerator = new XLS2XMLGenerator(loginCode, fileName, null);
					xmlStringArr = xmlGenerator.generateXML();
					objName = xmlGenerator.getObjName();

				} else {
					XLS2XMLGenerator xmlGenerator = new XLS2XMLGenerator();
					xmlStringArr = xmlGenerator.generateXML(fileName);
					objName = xmlGenerator.getJxlObjName();
					BaseLogger.log("3", userInfo, null, "ITMUploadFileEJB:xmlStringArr [" + xmlStringArr[0] + "]");
				}

				// When the caller restricts uploads to a menu object, a sheet for any other object
				// is rejected. schedule passes an empty menu name, so there this check is off.
				if (menuObjName != null && menuObjName.trim().length() > 0 && !"null".equalsIgnoreCase(menuObjName)
						&& !menuObjName.equalsIgnoreCase(objName)) {
					BaseLogger.log("3", userInfo, null, "menuObjName.length() [" + menuObjName.length() + "]");
					retString = genericUtility.getErrorString("",
							Messages.getString("ITMUploadFileEJB_allowedOnlyToUpload") + menuObjName,
							"Invalid Object", "");
					String xmlString = "<Root><header><objName><![CDATA[" + objName
							+ "]]></objName></header></Root>";
					generateUploadResponse(objName, retString, fileName, batchID, tranSl, "" + tranSl, xmlString, conn,
							getMasterApplyEJB(objName, userInfo));
					return "<HTML><BODY>" + Messages.getString("ITMUploadFileEJB_allowedOnlyToUpload")
							+ menuObjName + "</BODY></HTML>";
				}

				// With an oriFileName, the array is joined into a temporary XML file named
				// <millis>_<login>_temp.xml and the array is dropped. The common block below then
				// re-reads it through oriFileName's transformation.
				if (oriFileName != null && oriFileName.length() > 0) {
					// Directly coverting in XML
					BaseLogger.log("3", userInfo, null, "Converting to xml from Array");
					StringBuffer tempXmlBuff = new StringBuffer();
					for (int i = 0; i < xmlStringArr.length; i++) {
						tempXmlBuff.append(xmlStringArr[i]);
					}

					String tempXmlFileName = System.currentTimeMillis() + "_" + loginCode + "_temp.xml";
					BaseLogger.log("3", userInfo, null, "tempXmlFileName [" + tempXmlFileName + "]");
					FileWriter fos = new FileWriter("" + DUMP_DIR + File.separator + tempXmlFileName);
					fos.write(tempXmlBuff.toString());
					fos.flush();
					fos.close();
					loadedFileObj = new File("" + DUMP_DIR + File.separator + tempXmlFileName);
					BaseLogger.log("3", userInfo, null, "New xml file created [" + tempXmlFileName + "]");
					xmlStringArr = null;
				}
			}
			
			else if (fileType.equalsIgnoreCase(".x12")) {
				BaseLogger.log("3", userInfo, null, "Loading .x12 file......");
				// The converted output takes the base name with .xml; for example, po.850.x12
				// becomes po.850.xml in DUMP_DIR.
				tempFileName = fileName + ".xml";
				// Coverting X12 into Normal XML file
				if (fileName != null && fileName.indexOf(".") != -1) {
					tempFileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".xml";
				}

				File x12ToXMlFile = new File("" + DUMP_DIR + File.separator + tempFileName);
				BaseLogger.log("3", userInfo, null, "Converting .x12 to .xml");

				// The generator constructor performs the conversion and writes the output file.
				new X12toXmlGenerator(loadedFileObj.getAbsolutePath(),
						x12ToXMlFile.getAbsolutePath());
				BaseLogger.log("3", userInfo, null, "Converted xml fileName [" + x12ToXMlFile.getAbsolutePath() + "]");
				loadedFileObj = new File("" + DUMP_DIR + File.separator + tempFileName);
				// Validate the converted XML with the x12 XSLT when no XSLT is given
				if (oriFileName == null) 
				{
					ValidateXMLInput vxi = new ValidateXMLInput();
					String outputFileName = vxi.validate(
							CommonConstants.UPLOAD_LOC + File.separator + "setting" + File.separator + "x12.xslt",
							loadedFileObj.getAbsolutePath(), "Output", ".xml", applicationContext);
					loadedFileObj = new File(outputFileName);
				}
			}
			//For JSON file
			else if (fileType.equalsIgnoreCase(".json")) {
				
				// The file is read as text. If it is not valid JSON it is treated as XML and
				// converted to JSON first, so both forms go through the same converter.
				String jsonString = genericUtility.readFile(loadedFileObj.getAbsolutePath());
				BaseLogger.log("3", userInfo, null, "jsonString json file data= [" + jsonString + "]");
				//Converting xml string to JSON String
				if(!genericUtility.isJSONValid(jsonString))
				{
					jsonString = genericUtility.xmlToJSONString(jsonString);
				}
				BaseLogger.log("3", userInfo, null, "jsonString json file data gsb= [" + jsonString + "]");
				 String xmlString = "";
				 HashMap<String, String> keyDetailMap=null;
				 // Both branches convert the same way; with no template the detail map is null.
				 if (templateMapping != null) {
						keyDetailMap = templateMapping.getMappingSheetDetailMap();
						BaseLogger.log("3", userInfo, null, "keyDetailMap map for json=[" + keyDetailMap + "]");
						xmlString = new JSONtoXMLConverter().jsonToXMLString(jsonString,keyDetailMap);
						
						BaseLogger.log("3", userInfo, null, "if templateMapping not null xmlString--["+ xmlString + "]");
			     } else {
			    	xmlString = new JSONtoXMLConverter().jsonToXMLString(jsonString,keyDetailMap);
					BaseLogger.log("3", userInfo, null, "else xmlString--[" + xmlString + "]");
				}
				 //Need to add attribute called "isDataUpload" @ each "Detail1" node.
				     DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		             DocumentBuilder builder = factory.newDocumentBuilder();
		             InputSource inputSource = new InputSource(new StringReader(xmlString));
					
		             // The converted XML is parsed again so isDataUpload can be added to each
		             // Detail1 node before the file is saved.
		             Document document = builder.parse(inputSource);
		             E12GenericUtility.addisDataUploadAttribute(document);
		             xmlString = E12GenericUtility.documentToString(document);
		             BaseLogger.log("3", userInfo, null, "added isDataUpload attribute xmlString----[" + xmlString + "]");
				 
				if(fileName!=null && fileName.indexOf(".")!=-1)
				{
					// Writes base.xml next to the upload (orders.json gives orders.xml) and tracks
					// it as tempFileName so the finally block moves it too.
					tempFileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".xml";
					// Creating tempfile. Not to remove original uploaded file.
					genericUtility.writeFile(DUMP_DIR.getAbsolutePath(), tempFileName, xmlString);
					loadedFileObj = new File(""+ DUMP_DIR.getAbsolutePath() + File.separator + tempFileName);
				}
				
			}//For xml file upload.
			else if(fileType.equalsIgnoreCase(".xml"))
			{
				String xmlString = "";
				HashMap<String, String> keyDetailMap=null;
				BaseLogger.log("3", userInfo, null, "templateMapping map for xml=[" + (templateMapping !=null) + "]");
				 // getDetailXmlString regroups the file's elements under the template's detail
				 // names; without a mapping it returns the file text unchanged.
				 if (templateMapping != null) 
				 {
						keyDetailMap = templateMapping.getMappingSheetDetailMap();
						BaseLogger.log("3", userInfo, null, "keyDetailMap map for xml=[" + keyDetailMap + "]");
						xmlString = getDetailXmlString(loadedFileObj.getAbsolutePath(),keyDetailMap);
				}else{
					xmlString = getDetailXmlString(loadedFileObj.getAbsolutePath(),keyDetailMap);
				}
				
				if(fileName!=null && fileName.indexOf(".")!=-1)
				{
					tempFileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".xml";
					System.out.println("tempFile name for xml=["+tempFileName);
					// Creating tempfile. Not to remove original uploaded file.
					genericUtility.writeFile(DUMP_DIR.getAbsolutePath(), tempFileName, xmlString);
					loadedFileObj = new File(""+ DUMP_DIR.getAbsolutePath() + File.separator + tempFileName);
				}	
				
			}
			
			//Common Code for both JxlXML and x12 file
	
			if(xmlStringArr == null)
			{
				// Converting in the Normal xml Array , for Object Specific .xml file.
				BaseLogger.log("3", userInfo, null, "Loading file......");
					
				// A non-empty oriFileName is passed to ValidateXMLInput as the transformation to
				// apply, and its output file becomes the file to parse.
				if (oriFileName != null && oriFileName.length() > 0) {
					ValidateXMLInput vxi = new ValidateXMLInput();
					BaseLogger.log("3", userInfo, null, "oriFileName - [" + oriFileName + "]");
					String outputFileName = vxi.validate(oriFileName, loadedFileObj.getAbsolutePath(), "Output",
							".xml", applicationContext);
					BaseLogger.log("3", userInfo, null, "outputFileName [" + outputFileName + "]");
					// Changing Original loaded File obj to new xml Loaded File Obj.
					loadedFileObj = new File(outputFileName);
				}
	
				BaseLogger.log("3", userInfo, null, "xml file loadedFileObj [" + loadedFileObj + "]");
	
				Document dataDom = genericUtility.parseFile(loadedFileObj);
	
				// An objName element in the data overrides the object name.
				Node objNameNode = dataDom.getElementsByTagName("objName").item(0);
				if (objNameNode != null && objNameNode.getFirstChild() != null) {
					objName = objNameNode.getFirstChild().getNodeValue();
				}
				// The file must contain a Detail1 element. Without one, detailNode is null, the
				// walk below throws, and the outer catch turns that into an ITMException.
				Node detailNode = dataDom.getElementsByTagName("Detail1").item(0);
				BaseLogger.log("3", userInfo, null, "detailNode ITMUploadFileEJB:" + detailNode);
				StringBuffer eachTransBuffer = null;
				ArrayList<String> xmlStringArrList = new ArrayList<String>();
				// Walks the siblings from the first Detail1: each Detail1 starts a new
				// transaction, and any Detail element after it is appended to that transaction.
				// For example, Detail1, Detail2, Detail2, Detail1, Detail2 gives two strings, the
				// first with three nodes and the second with two. The element check skips text
				// nodes between them.
				do {
					if (detailNode.getNodeType() == Node.ELEMENT_NODE
							&& detailNode.getNodeName().startsWith("Detail")) {
						if (detailNode.getNodeName().equals("Detail1")) {
							if (eachTransBuffer != null) {
								xmlStringArrList.add(eachTransBuffer.toString());
							}
							eachTransBuffer = new StringBuffer();
						}
						eachTransBuffer.append(genericUtility.serializeDom(detailNode));
					}
				} while ((detailNode = detailNode.getNextSibling()) != null);
				
				// The last transaction is added only after the walk ends.
				xmlStringArrList.add(eachTransBuffer.toString());
				xmlStringArr = new String[xmlStringArrList.size()];
				xmlStringArr = xmlStringArrList.toArray(xmlStringArr);
			}

			BaseLogger.log("9", userInfo, null, "xmlStringArr : [" + xmlStringArr.length + "]");
			
			// A generator may report no object name; in that case the name passed by the caller is
			// used.
			if (objName == null) {
				objName = fileInfoArr[2];
			}
			BaseLogger.log("3", userInfo, null, "objName : [" + objName + "]");
			// Any file that yields transactions is saved in non-interactive mode, whatever the
			// caller asked.
			if (xmlStringArr.length > 0) {
				isModeInteractive = false;
			}
			
			
			tempFileName = E12GenericUtility.checkNull(tempFileName);
			// The converted name wins when there is one. It is stored on the batch and decides the
			// dump folder in generateUploadResponse, where only names ending in .json use
			// JSON_UPLOAD. Converted JSON files, which now end in .xml, therefore use XLS_UPLOAD.
			String uploadFileName = (tempFileName.length() > 0 ? tempFileName : fileName); 
			BaseLogger.log("3", userInfo, null, "uploadFileName : [" + uploadFileName + "]");
			// Keyed by each record's dbID, in file order. Records sharing a dbID keep only the
			// last of them, and that includes all records without one, whose key is the empty
			// string.
			HashMap<String, String> detailDataMap = new LinkedHashMap<String, String>();
			for (int index = 0; index < xmlStringArr.length; index++) {
				
				String uploadData = xmlStringArr[index];
				if (uploadData == null || (uploadData.trim()).length() == 0) {
					continue;
				}
				
				 //Applying Template after converting json into xml
				
				if(fileType.equalsIgnoreCase(".json") && templateMapping!=null){
					StringBuffer strBuff = new StringBuffer();
					System.out.println("before applying template for json=["+uploadData);
					strBuff.append("<Root>").append(uploadData).append("</Root>");
					uploadData = templateMapping.applyTemplate(strBuff.toString());
					if (uploadData.indexOf("<Errors>") != -1) {
						retString = uploadData;
						break;
					}
					
				}
				
				if(fileType.equalsIgnoreCase(".xml") && templateMapping!=null)
				{
					System.out.println("Applying template for xml file");
					StringBuffer strBuff = new StringBuffer();
					strBuff.append("<Root>").append(uploadData).append("</Root>");
					uploadData = templateMapping.applyTemplate(strBuff.toString());
					if (uploadData.indexOf("<Errors>") != -1) {
						retString = uploadData;
						break;
					}
				}
				BaseLogger.log("3", userInfo, null, "uploadData : [" + uploadData + "]");
				
				// The header is the same for every record except the object name and the
				// interactive flag; saveData reads the transaction from this Root document.
				xmlStringBuff = new StringBuffer("<Root>");
				xmlStringBuff.append("<header>");
				xmlStringBuff.append("<objName><![CDATA[" + objName + "]]></objName>");
				xmlStringBuff.append("<pageContext><![CDATA[2]]></pageContext>");
				xmlStringBuff.append("<objContext><![CDATA[1]]></objContext>");
				xmlStringBuff.append("<editFlag><![CDATA[A]]></editFlag>");
				xmlStringBuff.append("<focusedColumn><![CDATA[]]></focusedColumn>");
				xmlStringBuff.append("<keyValue><![CDATA[1]]></keyValue>");
				xmlStringBuff.append("<saveLevel><![CDATA[1]]></saveLevel>");
				xmlStringBuff.append("<forcedSave><![CDATA[false]]></forcedSave>");
				xmlStringBuff.append("<isModeInteractive><![CDATA[" + isModeInteractive + "]]></isModeInteractive>");
				xmlStringBuff.append("<action><![CDATA[SAVE]]></action>");
				xmlStringBuff.append("</header>");
				xmlStringBuff.append(uploadData);
				xmlStringBuff.append("</Root>");

				String xmlString = xmlStringBuff.toString();
				String uploadDataDBId = getUploadDataDBId(xmlString);
				BaseLogger.log("3", userInfo, null, "uploadDataDBId : [" + uploadDataDBId + "]");
				detailDataMap.put(uploadDataDBId, xmlString);
			}
			
			// A new batch is created only when the records converted cleanly and the caller gave
			// no batch. processEDIBatchload passes its existing batch id and row number, so its
			// records are saved into that batch.
			if( (retString.indexOf("<Errors>") == -1 && (batchID==null || batchID.trim().length()==0) ))
			{				
				// The batch id comes from the transaction-id generator under the I-BL key for the
				// caller's site.
				batchID = getDBAccess().generateTranId("I-BL", userInfo.getSiteCode(), userInfo.getLoginCode(), conn);
				E12CreateBatchLoadEjb batchLoadEjb = new E12CreateBatchLoadEjb();
				String xtraParams = getXtraParams(userInfo);
				retString = batchLoadEjb.insertBatchData(detailDataMap, "A", batchID, objName, 
						uploadFileName, xtraParams ,userInfo);
				BaseLogger.log("3", userInfo, null, "retString : [" + retString + "]");
				batchLoadEjb = null;
				
				// Any result other than SUCCESS from the batch insert is recorded as an error row
				// and returned as the method's result.
				if (!"SUCCESS".equalsIgnoreCase(retString)) {
					
					String xmlString = "<Root><header><objName><![CDATA[" + objName + "]]></objName></header></Root>";
					generateUploadResponse(objName, retString, tempFileName, batchID, tranSl, "" + tranSl, xmlString, conn,
							getMasterApplyEJB(objName, userInfo));
					return retString;
				}
				// the batch's id stays taken, whatever becomes of its records
				conn.commit();
			}

			responseHTMLBuff = new StringBuffer("<COL WIDTH=350><COL WIDTH=350><TR><TH WIDTH=4%>Sr no</TH><TH WIDTH=48%><P>Generated Trans. id</P></TH><TH WIDTH=48%><P>Status</P></TH></TR>");

			// Rows are numbered upward from tranSl, so with tranSl 1 and three records the saves
			// carry the references batch:1, batch:2 and batch:3.
			int rowNo = tranSl;
			String response = "";

			// Without an Errors result, every record is saved in map order, each with its own
			// response row and commit.
			if (retString.indexOf("<Errors>") == -1) 
			{
				for (Map.Entry<String, String> entry : detailDataMap.entrySet()) {

					String dBId = entry.getKey();
					String xmlString = entry.getValue();

					BaseLogger.log("3", userInfo, null, "dBId : [" + dBId + "], " + "xmlString : [" + xmlString + "]");

					MasterApplyEJB masterApplyEJB = getMasterApplyEJB(objName, userInfo);
					
					BaseLogger.log("3", null, null, "serviceConfigGlobal from ITMUploadFileEJB: ["+VisionEDIUtility.serviceConfigGlobal+ "]");
					// A global setDataAndConfirm setting switches the cached bean for this object
					// to run mode B before the save.
					if(VisionEDIUtility.serviceConfigGlobal.equalsIgnoreCase("setDataAndConfirm"))
					{
						masterApplyEJB.setRunMode("B");
					}
					
					// Any Errors response marks the whole file as failed for the moves in finally,
					// even when other records were saved.
					retString = masterApplyEJB.saveData(xmlString, userInfo, isRetainPkValue, isDataUploadAutoConfirm, "" + batchID + ":" + rowNo,
							conn);
					if (retString.indexOf("<Errors>") != -1) {
						isError = true;
					}

					// generateUploadResponse rolls back a failed save, then updates the batch row
					// and moves the row's dump file before the commit below.
					response = generateUploadResponse(objName, retString, uploadFileName, batchID, rowNo,
							dBId, xmlString, conn, getMasterApplyEJB(objName, userInfo));
					// each record stays or goes by itself, as its row of the batch says
					conn.commit();

					rowNo++;

					responseHTMLBuff.append(response);
				}
			}
			else if (batchID != null && batchID.trim().length() > 0) 
			{
				String xmlString = "<Root><header><objName><![CDATA[" + objName + "]]></objName></header></Root>";

				response = generateUploadResponse(objName, retString, uploadFileName, batchID, rowNo,
						"", xmlString, conn, getMasterApplyEJB(objName, userInfo));
				responseHTMLBuff.append(response);
			}

			// With the return-XML flag, the caller gets the last raw response instead of the HTML
			// rows.
			if (isRetXML) 
			{
				return retString;
			} 
			else 
			{
				return responseHTMLBuff.toString();
			}

		} 
		
		catch (ITMException itme) 
		{
			// Rolls back uncommitted work and rethrows. Records already committed row by row
			// before the failure stay saved.
			try {
				BaseLogger.log("0", userInfo, null, "Rollback the Changes when exception......");
				conn.rollback();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			isError = true;
			BaseLogger.log("0", userInfo, null, "ITMException :UploadFileEJB :==>ITMException"+itme.getMessage());
			throw itme;
		} 
		
		catch (Exception e) 
		{
			try {
				BaseLogger.log("0", userInfo, null, "Rollback the Changes when exception@@......");
				conn.rollback();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			isError = true;
			BaseLogger.log("0", userInfo, null, "ITMException :UploadFileEJB :==>Exception"+e.getMessage());
			throw new ITMException(e);

		} 
		
		finally 
		{
			try 
			{
				// An Errors result writes an upload log and forces the rejected path, even if no
				// exception was thrown.
				if (retString.indexOf("<Errors>") != -1) 
				{
					isError = true;
					createUploadLog(retString, fileName);
				}
				tempFileName = E12GenericUtility.checkNull(tempFileName);
				// In remote modes, when a success or rejected path is set, the move helpers copy
				// the file to that server folder and delete the server source and the local copy.
				if (isError) 
				{
					if(tempFileName.length() > 0)
					{
						moveErrorFile(tempFileName, DUMP_DIR);
					}
					moveErrorFile(fileName, DUMP_DIR);
				} else 
				{
					if(tempFileName.length() > 0)
					{
						moveUploadFile(tempFileName, DUMP_DIR);
					}
					moveUploadFile(fileName, DUMP_DIR);
				}
				// Commits pending batch updates only on success, then always closes the
				// connection. Any exception here is only logged, so it never replaces the method's
				// result or exception.
				if (conn != null) {
					// the saved transactions stay (the connection does not commit by itself)
					if (!isError)
					{
						conn.commit();
					}
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				BaseLogger.log("0", userInfo, null, "ITMException :ITMUploadFileEJB: RemoveInstances :==>ITMException");
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Rebuilds the file so that each root child element named in keyDetailMap becomes a detail
	 * element with the mapped name, holding that child's own child elements as CDATA text. With
	 * order mapped to Detail1 and line to Detail2,
	 * <order><id>7</id></order><line><sku>A</sku></line> becomes
	 * <Root><Detail1><id><![CDATA[7]]></id></Detail1><Detail2><sku><![CDATA[A]]></sku></Detail2></Root>.
	 * Output is grouped by map entry in the map's iteration order, not in file order, and
	 * getTextContent flattens deeper nesting to text.
	 */
	private String getDetailXmlString(String filePath, HashMap<String, String> keyDetailMap) 
	{
		String xmlString = "<Root>";
		try 
		{
			StringBuilder strBuilder = new StringBuilder("<Root>");
			System.out.println("file path="+filePath);
			Document document = genericUtility.parseFile(filePath);
			
			// Only the document's first child is taken as the root, and only its direct children
			// are grouped.
			NodeList rootNodeList = document.getChildNodes();
			Node rootNode = rootNodeList.item(0);
			NodeList rootChildList = rootNode.getChildNodes();
			
			BaseLogger.log("0",userInfo,null,"Root Node List Length==>"+rootChildList.getLength());
			Map<String,List<Node>> nodeMap = new HashMap<String,List<Node>>();
			
			for(int i=0;i<rootChildList.getLength();i++)
			{
				Node rootChild = rootChildList.item(i);
				// Names containing # belong to text, comment and CDATA nodes, which are skipped.
				if(rootChild.getNodeName().contains("#")){
					continue;
				}
				// Groups the children by element name, keeping file order within each group.
				if(nodeMap.containsKey(rootChild.getNodeName())){
					nodeMap.get(rootChild.getNodeName()).add(rootChild);
				}else{
					nodeMap.put(rootChild.getNodeName(), new ArrayList<>());
					nodeMap.get(rootChild.getNodeName()).add(rootChild);
				}
			}
			
			BaseLogger.log("0",userInfo,null,"Key Details Map="+keyDetailMap);
			BaseLogger.log("0",userInfo,null,"Node Map="+nodeMap);
			// Without a mapping, the file text is returned unchanged.
			if(keyDetailMap == null)
			{
				return genericUtility.readFile(filePath);
			}
			for(Map.Entry<String,String> entry:keyDetailMap.entrySet())
			{
				
				BaseLogger.log("0",userInfo,null,"Key found in Map="+entry.getKey());
				BaseLogger.log("0",userInfo,null,"value found in Map="+entry.getValue());
				Node childNode = null;
				if((entry.getKey().equals("") && entry.getKey()==null) && entry.getKey().equals(null))
				{
					continue;
				}else{
					
					if(nodeMap.containsKey(entry.getKey())){
						List<Node> childNodeList = nodeMap.get(entry.getKey());
						for(int i=0;i<childNodeList.size();i++)
						{
							Node rowNode =  childNodeList.get(i);
							BaseLogger.log("0",userInfo,null,"Row  Node Name="+rowNode.getNodeName());
							if(rowNode.getNodeName().contains("#")){
								continue;
							}else{
								NodeList dataNodes =  rowNode.getChildNodes();
								strBuilder.append("<"+entry.getValue()+">");
								
								for(int k=0;k<dataNodes.getLength();k++)
								{
									Node data =  dataNodes.item(k);
									if(data.getNodeName().contains("#")){
										continue;
									}else{
										 strBuilder.append("<"+data.getNodeName()+">"+"<![CDATA["+data.getTextContent()+"]]>"+"</"+data.getNodeName()+">");
									}
								}
								strBuilder.append("</"+entry.getValue()+">");
							}
						}
					}
				}			
			}
			strBuilder.append("</Root>");
			
			System.out.println("String to return=with cdata["+strBuilder.toString());
			BaseLogger.log("0",userInfo,null,"xmlString=["+xmlString+"]");
			xmlString = strBuilder.toString();

		} catch (Exception e) {
			BaseLogger.log("0",userInfo,null,"Exception in Reading xml file"+e.getMessage());
		}
		
		// On any exception the result is just the opening <Root> tag set at the start, and the
		// caller writes that as the converted file.
		return xmlString;
	}

	/**
	 * Returns the dbID attribute of the first Detail1 in one record's XML. It returns an empty
	 * string when there is no such attribute or the XML cannot be parsed. insertFileData uses it
	 * as the record key, and generateUploadResponse stores it on the batch row.
	 */
	private String getUploadDataDBId(String uploadData)
	{
		String dbId = "";
		try
		{
			Document uploadDataDom = genericUtility.parseString(uploadData);
			Node parentNode = uploadDataDom.getElementsByTagName("Detail1").item(0);
			if(parentNode != null && parentNode.getAttributes().getNamedItem("dbID") != null)
			{
				dbId = parentNode.getAttributes().getNamedItem("dbID").getNodeValue();
			}
		}catch(ITMException e)
		{
			e.printStackTrace();
		}catch(DOMException e)
		{
			e.printStackTrace();
		}
		BaseLogger.log("2", userInfo, null, "dbId : [" + dbId + "]");
		
		return dbId;
	}
	
	/**
	 * One MasterApplyEJB per object name for the life of this instance. setObjFormDetail runs only
	 * when an entry is first created, so later calls reuse the form details and user given at that
	 * time.
	 */
	private HashMap<String, MasterApplyEJB> objWiseMasterApplyMap = new HashMap<String, MasterApplyEJB>();
	
	private MasterApplyEJB getMasterApplyEJB(String objName, UserInfoBean userInfo)
	{
		MasterApplyEJB masterApply = null;
		if(objWiseMasterApplyMap.containsKey(objName))
		{
			masterApply = objWiseMasterApplyMap.get(objName);
		}
		if(masterApply == null)
		{
			masterApply = new MasterApplyEJB();
			masterApply.setObjFormDetail(objName, userInfo);
			objWiseMasterApplyMap.put(objName, masterApply);
		}
		return masterApply;
	}
	
	/**
	 * Turns one save response into an HTML table row and records the outcome. A failure rolls
	 * back, logs the response, moves the row file to failed, sets the batch row to E and sends a
	 * notification. A success moves the row file to success and sets the batch row to Y with the
	 * new transaction id.
	 */
	private String generateUploadResponse(String objName, String responseStr, String tempFileName, String batchId, 
			int rowNo, String excelDataDBId, String xmlStr, Connection conn, MasterApplyEJB masterApplyEJB) throws ITMException{
		
		StringBuffer responseHTMLBuff = new StringBuffer();
		try
		{
			if(masterApplyEJB == null)
			{
				masterApplyEJB = new MasterApplyEJB();
			}
			// Row files live under JBOSSHOME/<XLS_UPLOAD or JSON_UPLOAD>/<login>/<batch> and are
			// named <batch>_<row>.xml; moveFile only logs if no such file is there.
			String dataDumpFolderName = "XLS_UPLOAD";
			if(tempFileName.endsWith(".json"))
			{
				dataDumpFolderName = "JSON_UPLOAD";
			}
			String uploadedFilePath = CommonConstants.JBOSSHOME + File.separator + dataDumpFolderName + File.separator + getUserInfoBean().getLoginCode() + File.separator + batchId;
			String uploadFileName = batchId + "_" + rowNo + ".xml";
			
			responseHTMLBuff.append("<TR>");
			Document responseDom = genericUtility.parseString(responseStr);
			Node errorsNode = null;
			// getElementsByTagName returns an empty list, not null, when there is no Errors
			// element. item(0) then gives null and the success branch runs.
			if(responseDom != null && responseDom.getElementsByTagName("Errors") != null)
			{
				errorsNode = responseDom.getElementsByTagName("Errors").item(0);
			}
			BaseLogger.log("3", userInfo, null, "errorsNode ["+errorsNode+"]");
			
			if(errorsNode != null)
			{
				if(conn != null)
				{
					BaseLogger.log("3", userInfo, null, "Rollback the Changes when error found......");
					// Discards the failed save before the batch row is updated on the same
					// connection, so the commit that follows keeps the error status and not the
					// failed save.
					conn.rollback();
				}
				String errorMessage = "";
				String msg = "";
				String descr = "";
				String trace = "";
				String redirect = "";
				NodeList errorChildNodeList = errorsNode.getChildNodes();
				
				 
				for (int appCnt = 0; appCnt < errorChildNodeList.getLength() ; appCnt++)
				{
					String errCode = "";
					String errorType = "";
					String columnName="";
				
					Node currChild = errorChildNodeList.item(appCnt);

					if (currChild.getNodeName().equalsIgnoreCase("error"))
					{
						// Every error element must carry a type attribute; column_name and id are
						// optional.
						errorType = currChild.getAttributes().getNamedItem("type").getNodeValue();
						if(currChild.getAttributes().getNamedItem("column_name")!=null)
						{
							columnName = currChild.getAttributes().getNamedItem("column_name").getNodeValue();
						}
						
						errCode = currChild.getAttributes().getNamedItem("id")==null ? "": 
							currChild.getAttributes().getNamedItem("id").getNodeValue();
						StringBuffer responseHTML = new StringBuffer();
						NodeList currChildList  = currChild.getChildNodes();
						for (int ctr = 0; ctr < currChildList.getLength(); ctr++)
						{
							Node currNode = currChildList.item(ctr);
							if(currNode.getNodeName().equalsIgnoreCase("message") && currNode.getFirstChild() != null)
							{
								msg = currNode.getFirstChild().getNodeValue();
							}
							else if(currNode.getNodeName().equalsIgnoreCase("description") && currNode.getFirstChild() != null)
							{
								String descrAppendStr = "";
								descr = currNode.getFirstChild().getNodeValue().trim();
								// A description ending in ] has the character before the bracket,
								// and the bracket itself, replaced with this row number. For row
								// 3, Invalid value [5] becomes Invalid value [3]. replaceAll reads
								// that pair as a regular expression.
								if (descr.endsWith("]"))
								{
									descr = descr.replaceAll(descr.substring(descr.lastIndexOf("]")-1),new Integer(rowNo).toString()+"]");
								}
								else
								{
									// A description without a trailing bracket gets the record
									// number appended instead.
									descrAppendStr = " Error occurred on insertion of record no. :["+rowNo+"]";
								}
								responseHTML.append("<b>"+Messages.getString("ITMUploadFileEJB_description")+"</b>"+descr+descrAppendStr);
							}
							else if(currNode.getNodeName().equalsIgnoreCase("trace") && currNode.getFirstChild() != null)
							{
								trace = currNode.getFirstChild().getNodeValue();
								responseHTML.append("</br><b>"+Messages.getString("ITMUploadFileEJB_trace")+"</b>"+trace);
							}
							else if(currNode.getNodeName().equalsIgnoreCase("redirect") && currNode.getFirstChild() != null)
							{
								redirect = currNode.getFirstChild().getNodeValue();
							}
						}
						
						// Each error adds a line type:id:description, or type:description when
						// there is no id. For example, type E, id V01 and description Bad give
						// E:V01:Bad.
						if(errCode != null && errCode.length() > 0)
						{
							errorMessage += errorType+":"+errCode+":"+descr+"\n";
						}
						else
						{
							errorMessage += errorType+":"+descr+"\n";
						}
						// One set of cells is written per error element, so a response with
						// several errors puts several cell groups into the one table row.
						responseHTMLBuff.append("<TD WIDTH=4%>"+rowNo+"</TD>");
					
						// Type P errors are shown as uploaded in the table. Because an Errors
						// element exists, the record is still logged and marked E below.
						if("P".equalsIgnoreCase(errorType))
						{
							responseHTMLBuff.append("<TD WIDTH=48%>"+Messages.getString("ITMUploadFileEJB_recordNo")+rowNo+Messages.getString("ITMUploadFileEJB_successUploaded")+"</TD>");
							responseHTMLBuff.append("<TD WIDTH=48% VALIGN=TOP><P><FONT SIZE=1 STYLE='font-size: 10pt'>");
							responseHTMLBuff.append("</FONT></P>");
							responseHTMLBuff.append("</TD>");
						}
						else
						{
							responseHTMLBuff.append("<TD WIDTH=48%>"+Messages.getString("ITMUploadFileEJB_recoreNotUploaded")+"</TD>");
							responseHTMLBuff.append("<TD WIDTH=48% VALIGN=TOP><P><FONT SIZE=1 STYLE='font-size: 10pt'>");
							responseHTMLBuff.append(Messages.getString("ITMUploadFileEJB_errorForColumnName")+columnName+"</br>");
							responseHTMLBuff.append(responseHTML);
                            responseHTMLBuff.append("</FONT></P>");
							responseHTMLBuff.append("</TD>");
						}
					}
				}
				
				// Drops the final newline so the stored message has no trailing break.
				if(errorMessage != null && errorMessage.endsWith("\n"))
				{
					errorMessage = errorMessage.substring(0, errorMessage.length()-1);
				}
				
				String uploadLogFileName = batchId + "_" + rowNo + ".log";
				String logFilePath =  uploadedFilePath + File.separator +"log";
				// The full response text is kept as <batch>_<row>.log in the log subfolder of the
				// row folder.
				writeLog(uploadLogFileName, logFilePath, null, responseStr);

				String errorFilePath =  uploadedFilePath + File.separator + "failed";
				moveFile(uploadFileName, uploadedFilePath, errorFilePath, null);
				
				masterApplyEJB.updateBatchLoad(batchId, rowNo, errorMessage, "E", excelDataDBId, conn, userInfo);
				sendNotification("E", objName, batchId, rowNo+"", excelDataDBId, xmlStr, errorMessage, conn);
			}  
			else
			{
				
				// Reads the TranID value from the response. It is shown in the table, kept in
				// globalTranID and stored on the batch row.
				String tranId = genericUtility.getColumnValue("TranID", responseDom);
				
				globalTranID =tranId;
				BaseLogger.log("3", userInfo, null, "tranId.......[" + tranId + "]");
				responseHTMLBuff.append("<TD WIDTH=4%>" + rowNo + "</TD>");
				responseHTMLBuff.append("<TD WIDTH=48%>" + tranId + "</TD>");
				responseHTMLBuff.append("<TD WIDTH=48%>");
				responseHTMLBuff.append("<P>" + Messages.getString("ITMUploadFileEJB_recordNo") + rowNo + Messages.getString("ITMUploadFileEJB_successfullyUploaded") + "</P>");
				responseHTMLBuff.append("</TD>");
				String successFilePath =  uploadedFilePath +File.separator + "success";
				moveFile(uploadFileName, uploadedFilePath, successFilePath, null);
				
				masterApplyEJB.updateBatchLoad(batchId, rowNo, "Uploaded successfully", "Y", tranId, conn, userInfo);
			}
			
			responseHTMLBuff.append("</TR>");
			
		}
		catch(ITMException e)
		{
			e.printStackTrace();
			throw new ITMException(e);
		}
		catch(DOMException e)
		{
			e.printStackTrace();
			throw new ITMException(e);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			throw new ITMException(e);
		}
		return responseHTMLBuff.toString();
	}

	/**
	 * Maps null to an empty string and leaves other text unchanged.
	 */
	private String checkNull(String input){
		if (input == null){
			input = "";
		}
		return input;
	}
	
	/**
	 * Runs a query with string parameters bound in order and returns the first column of the first
	 * row. It returns an empty string when there is no row or the value is null. It closes its
	 * statement but not the connection.
	 */
	private String getColumnValue(String sql, Connection conn, String... params) throws SQLException
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String value = "";
		try
		{
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
			{
				pstmt.setString(i + 1, params[i]);
			}
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				value = checkNull(rs.getString(1));
			}
		}
		finally
		{
			if (rs != null) {
				rs.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		return value;
	}
	
	/**
	 * Writes errStr to a log named <millis>_<login>_<base>.log, where base is the file name before
	 * its first dot (orders.v2.xls gives orders). In remote mode with a log path set, the log goes
	 * to the server; otherwise it goes to FILE_UPLOAD_LOG_PATH or UPLOAD_LOC/upload_log. A file
	 * name without a dot makes substring throw, and that is wrapped in ITMException.
	 */
	private void createUploadLog(String errStr, String fileName) throws RemoteException, ITMException
	{
		try
		{
			BaseLogger.log("3", userInfo, null, "fileName [" + fileName + "]");
			String logFileName = fileName.substring(0, fileName.indexOf("."));
			String logFile = System.currentTimeMillis() + "_" + userInfo.getLoginCode()+"_"+ logFileName + ".log";
			String commonDestinationFilePath = ""+ new File(CommonConstants.UPLOAD_LOC)+File.separator+"upload_log";	
			String destinationFilePath =  "";
			if(FILE_UPLOAD_LOG_PATH.length() > 0)
			{
				if(IS_FTP_PATH || IS_SFTP_PATH)
				{
					moveLogFileOnRemote(FILE_UPLOAD_LOG_PATH, logFile, errStr);
					return;
				}
				destinationFilePath = new File(FILE_UPLOAD_LOG_PATH)+"";
			}
			else 
			{
				destinationFilePath = commonDestinationFilePath;
			}
			
			writeLog(logFile, destinationFilePath, commonDestinationFilePath, errStr);
			
		}catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "ITMException :UploadFileEJB :==>createUploadLog["+e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}
	}
	
	
	/**
	 * Creates the destination folder if needed. If that still fails and a common folder is given,
	 * the log goes there instead. FileWriter replaces any earlier file with the same name.
	 */
	private void writeLog(String logFile, String destinationFilePath, 
			String commonDestinationFilePath, String logData) throws ITMException
	{
		try
		{
			BaseLogger.log("3", userInfo, null, "logFile [" + logFile + "]");
			BaseLogger.log("3", userInfo, null, "destinationFilePath [" + destinationFilePath + "]");
			BaseLogger.log("3", userInfo, null, "commonDestinationFilePath [" + commonDestinationFilePath + "]");
			
			File dir = new File(destinationFilePath);
			if (!dir.exists()) 
			{
				dir.mkdirs();
			}
			BaseLogger.log("3", userInfo, null, "dir["+dir+"]");
			dir = new File(destinationFilePath);
			if (!dir.exists())
			{
				BaseLogger.log("3", userInfo, null, "Destination File Path not exist........");
				if(commonDestinationFilePath != null)
				{
					dir = new File(commonDestinationFilePath);
					if (!dir.exists()) 
					{
						dir.mkdirs();
					}
					BaseLogger.log("3", userInfo, null, "set to common log dir["+dir+"]");
				}
			}
			FileWriter fstream = new FileWriter(dir+File.separator+logFile);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(logData);
			out.flush();
			out.close();
			
		}catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "ITMException :UploadFileEJB :==>createUploadLog["+e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}
	}
	
	/**
	 * Moves a processed file to the success location. In FTP or SFTP mode with a success path set,
	 * the file is copied to the server and then deleted from the server source and the local
	 * folder. Otherwise it is renamed into FILE_UPLOAD_SUCC_PATH or the common success folder.
	 * Failures are logged, not thrown.
	 */
	@Override
	public void moveUploadFile(String newFileName, File DUMP_DIR) throws RemoteException, ITMException {
		
		BaseLogger.log("2", userInfo, null, "Enter in moveUploadFile function .........["+newFileName+"]");
		try {
			String destinationFilePath =  "";
			if (FILE_UPLOAD_SUCC_PATH.length() > 0) {
				if (IS_FTP_PATH) {
					moveFileOnRemote(DUMP_DIR, FILE_UPLOAD_SUCC_PATH, newFileName);
					return;
				} else if (IS_SFTP_PATH) {
					uploadFileSFTP(DUMP_DIR, FILE_UPLOAD_SUCC_PATH, newFileName);
					return;
				}
				destinationFilePath = new File(FILE_UPLOAD_SUCC_PATH) + "";
			} else {
				destinationFilePath = commonUploadSuccessFilePath;
			}
			moveFile(newFileName, DUMP_DIR.getAbsolutePath(), destinationFilePath,
					commonUploadSuccessFilePath);

		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null,
					"Exception :UploadFileEJB : deleteUploadFile :==>\n" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Works like moveUploadFile, but for the rejected path and the common failed folder.
	 */
	private void moveErrorFile(String newFileName, File DUMP_DIR) throws RemoteException, ITMException
	{
		BaseLogger.log("2", userInfo, null, "Eneter in moveUploadFile function .........["+newFileName+"]");
		try
		{	
			String destinationFilePath =  "";
			if(FILE_UPLOAD_REJ_PATH.length() > 0)
			{
				if(IS_FTP_PATH)
				{
					moveFileOnRemote(DUMP_DIR, FILE_UPLOAD_REJ_PATH, newFileName);
					return;
				}else if(IS_SFTP_PATH)
				{
					uploadFileSFTP(DUMP_DIR, FILE_UPLOAD_REJ_PATH, newFileName);
					return;
				}
				destinationFilePath = new File(FILE_UPLOAD_REJ_PATH)+"";
			}else
			{
				destinationFilePath = commonUploadFailedFilePath;
			}
			moveFile(newFileName, DUMP_DIR.getAbsolutePath(), destinationFilePath, commonUploadFailedFilePath);
			
		}catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception : ITMUploadFileEJB : moveErrorFile :==>\n"+ e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Renames the file into the destination folder under the same name, creating the folder or
	 * falling back to the common one. A missing source or a failed rename is only logged, and the
	 * file then stays where it was.
	 */
	private void moveFile(String newFileName, String sourceFilePathDir, 
			String destinationFilePath, String commonDestinationFilePath) throws ITMException
	{
		String sourceFilePath = sourceFilePathDir+ File.separator + newFileName;
		BaseLogger.log("3", userInfo, null, "sourceFilePath [" + sourceFilePath + "]");
		BaseLogger.log("3", userInfo, null, "destinationFilePath [" + destinationFilePath + "]");
		BaseLogger.log("3", userInfo, null, "commonDestinationFilePath [" + commonDestinationFilePath + "]");
		File file = new File(sourceFilePath);
		if(file.exists())
		{
			BaseLogger.log("3", userInfo, null, "File Exist........");
			File dir = new File(destinationFilePath);
			if (!dir.exists()) 
			{
				dir.mkdirs();
			}
			BaseLogger.log("3", userInfo, null, "dir["+dir+"]");
			dir = new File(destinationFilePath);
			if (!dir.exists())
			{
				BaseLogger.log("3", userInfo, null, "Destination File Path not exist........");
				if(commonDestinationFilePath != null)
				{
					dir = new File(commonDestinationFilePath);
					if (!dir.exists()) 
					{
						dir.mkdirs();
					}
					BaseLogger.log("3", userInfo, null, "moved to common failed dir["+dir+"]");
				}
			}
			boolean success = file.renameTo(new File(dir, file.getName()));
			if (!success)
			{
				BaseLogger.log("3", userInfo, null, "File was not moved");
			}
		}else
		{
			BaseLogger.log("3", userInfo, null, "File not exist to move" );
		}
	}
	
	/**
	 *   This method returns the extra parameters.
	 *   @param userInfo a <code>UserInfoBean</code> object that contains user information.
	 *   @exception Exception throws an instance of <code>Exception</code>.
	 *   @return the xtra params.
	 */
	private String getXtraParams(UserInfoBean userInfo) throws Exception
	{
		String XTRA_PARAMS_SEPARATOR = "~~";
		StringBuffer xtraParamsBuff = new StringBuffer();
		xtraParamsBuff.append("loginCode="+userInfo.getLoginCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("loginEmpCode="+userInfo.getEmpCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("loginSiteCode="+userInfo.getSiteCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("entityCode="+userInfo.getEntityCode());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("profileId="+userInfo.getProfileId());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("userType="+userInfo.getUserType());
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("runMode=I");
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("termId="+userInfo.getRemoteHost());
		String chgTerm = userInfo.getRemoteHostName();
		// chgTerm keeps at most 15 characters of the host name, so a 20-character name is cut to
		// its first 15. An empty or null name falls back to the remote host address.
		if (chgTerm != null && chgTerm.length() > 15){
			chgTerm = chgTerm.substring(0,15);
		} else if (chgTerm == null || chgTerm.length() == 0){
			chgTerm = userInfo.getRemoteHost();
		}
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("chgTerm="+chgTerm);
		return xtraParamsBuff.toString();
	}
	
	/**
	 *   This method returns user information beans.
	 *   @return the user information bean.
	 */
	public UserInfoBean getUserInfoBean() {
		return userInfo;
	}

	/**
	 *   This method sets user information bean.
	 *   @param userInfoBean a <code>UserInfoBean</code> object.
	 */
	public void setUserInfoBean(UserInfoBean userInfoBean) {
		this.userInfo = userInfoBean;
	}
	
	/**
	 *   This method returns a DBAcess Enterprise Java Bean.
	 *   @return this method returns a DBAcessEJB instance.
	 */
	private DBAccessEJB getDBAccess(){

		// Creates the DBAccessEJB on first use.
		try {
			if (dbAccess == null) {
				dbAccess = new DBAccessEJB();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dbAccess;
	}
	 
	 
	 /**
	  * Loads the upload settings of the caller's enterprise from the ENTERPRISE table into the
	  * path, host, credential and port fields, and sets the FTP or SFTP flag from the host prefix.
	  * With no enterprise, the four paths are cleared while the host and flags keep their earlier
	  * values. With an enterprise but no matching row, all fields keep their earlier values.
	  */
	 private void setEnterpriseWiseUploadPath(UserInfoBean userInfo ) throws Exception{
		
		 String enterpriseValue = E12GenericUtility.checkNull(userInfo.getEnterprise());
		BaseLogger.log("2", userInfo, null, "enterpriseValue ; ["+enterpriseValue+"]");
		
		if(enterpriseValue.length() > 0)
		 {
			
			 Connection conn = null;
			 PreparedStatement pstmt = null;
			 ResultSet rs = null;
			 
			 ConnDriver connDriver = null;
			 try
			 {
				 connDriver = new ConnDriver();
				 String transDB = userInfo.getTransDB();
				 conn = connDriver.getConnectDB(transDB);
				 
				
			 	 connDriver = null;
			 	String sql = "SELECT FILE_UPLOAD_SRC,FILE_UPLOAD_REJ,FILE_UPLOAD_SUC, FILE_UPLOAD_LOG,"
			 			+ "FILE_UPLOAD_USER,FILE_UPLOAD_PASS,FILE_UPLOAD_HOST,"
			 			+ "FILE_UPLOAD_PORT  FROM ENTERPRISE  WHERE TRIM( ENTERPRISE ) = ?";
			 	 pstmt = conn.prepareStatement(sql);
			 	pstmt.setString(1, enterpriseValue);
			 	 rs = pstmt.executeQuery();
			 	if (rs.next())
			 	{
					FTP_HOST_URL = E12GenericUtility.checkNull(rs.getString("FILE_UPLOAD_HOST"));
					
			 		//Set server credential and from database result set
			 		ftpUserName = E12GenericUtility.checkNull(rs.getString("FILE_UPLOAD_USER"));
			 		
			 		ftpPassword = E12GenericUtility.checkNull(rs.getString("FILE_UPLOAD_PASS"));
			 		
			 		fileUploadPort = E12GenericUtility.checkNull(rs.getString("FILE_UPLOAD_PORT"));

			 		String fileUploadSrcPath = E12GenericUtility.checkNull(rs.getString("FILE_UPLOAD_SRC"));
			 		String fileUploadRejectPath = E12GenericUtility.checkNull(rs.getString("FILE_UPLOAD_REJ"));
			 		String fileUploadSuccessPath = E12GenericUtility.checkNull(rs.getString("FILE_UPLOAD_SUC"));
			 		String fileUploadLogPath = E12GenericUtility.checkNull(rs.getString("FILE_UPLOAD_LOG"));
			 		
			 		BaseLogger.log("3", userInfo, null, "fileUploadSrcPath : ["+FILE_UPLOAD_SRC_PATH+"]"+
			 										"\n fileUploadRejectPath : ["+FILE_UPLOAD_REJ_PATH+"]"+
			 										"\n fileUploadSuccessPath : ["+FILE_UPLOAD_SUCC_PATH+"]"+
			 										"\n fileUploadLogPath : ["+FILE_UPLOAD_LOG_PATH+"]"+
			 										"\n ftpUserName : ["+ftpUserName+"]"+
			 										"\n ftpPassword : [****]"+
			 										"\n FTP_HOST_URL : ["+FTP_HOST_URL+"]" +
			 										"\n FILE_UPLOAD_PORT : ["+fileUploadPort+"]" +
			 										"\n fileUploadSrcPath : ["+fileUploadSrcPath+"]" +
			 										"\n fileUploadRejectPath : ["+fileUploadRejectPath+"]" +
			 										"\n fileUploadLogPath1 : ["+fileUploadSuccessPath+"]");
			 		// The ftp test comes first; a host starting with sftp does not start with ftp,
			 		// so it reaches the second test. A non-empty host with any other prefix sets
			 		// neither flag in this call.
			 		if(FTP_HOST_URL.length() > 0)
			 		{
			 			if(FTP_HOST_URL.toLowerCase().startsWith("ftp"))
			 			{
			 				IS_FTP_PATH = true;
			 			}
			 			else if(FTP_HOST_URL.toLowerCase().startsWith("sftp"))
			 			{
			 				IS_SFTP_PATH = true;
			 			}
			 		}else
			 		{
			 			IS_FTP_PATH = false;
			 			IS_SFTP_PATH = false;
			 		}
			 		
			 		// Date tokens are expanded on each schedule call, so a path containing MM
			 		// points to a new folder once the month changes.
			 		FILE_UPLOAD_SRC_PATH = updatePath(fileUploadSrcPath);
			 		FILE_UPLOAD_REJ_PATH = updatePath(fileUploadRejectPath);
			 		FILE_UPLOAD_SUCC_PATH = updatePath(fileUploadSuccessPath);
			 		FILE_UPLOAD_LOG_PATH = updatePath(fileUploadLogPath);
			 	}
			 	
			 	if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
				}
			 }
			 catch(SQLException e)
		 	 {
		 		e.printStackTrace();
		 		throw new ITMException(e);
		 	 }catch(Exception e)
		 	 {
		 		e.printStackTrace();
		 	 }
			 finally
			 {
				 if (rs != null) {
						rs.close();
						rs = null;
					}
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					if (conn != null) {
						conn.close();
					}
			 }
 	 
		 }else
		 {
			FILE_UPLOAD_SRC_PATH = "";
			FILE_UPLOAD_REJ_PATH = "";
			FILE_UPLOAD_SUCC_PATH = "";
			FILE_UPLOAD_LOG_PATH = "";
		 }
	 }
	 
	 /**
	  * Replaces date tokens with the current date. YYYY becomes the four-digit year, MMM the
	  * upper-case short month name in the default locale, and MM the two-digit month. In March
	  * with an English locale, in/YYYY/MMM becomes in/<year>/MAR and out/MM becomes out/03. MMM is
	  * handled before MM, so a three-letter token is not split.
	  */
	 private String updatePath(String fileUploadSrcPath)
	 {
		 Date currentDate = new Date(System.currentTimeMillis());
		 if(fileUploadSrcPath.contains("YYYY"))
		 {
			 SimpleDateFormat sd = new SimpleDateFormat("yyyy");
			 String strDate = sd.format(currentDate);
			 fileUploadSrcPath = fileUploadSrcPath.replace("YYYY", strDate);
		 }
		 if(fileUploadSrcPath.contains("MMM"))
		 {
			 SimpleDateFormat sd = new SimpleDateFormat("MMM");
			 String strDate = sd.format(currentDate);
			 fileUploadSrcPath = fileUploadSrcPath.replace("MMM", strDate.toUpperCase());
		 }
		 if(fileUploadSrcPath.contains("MM"))
		 {
			 SimpleDateFormat sd = new SimpleDateFormat("MM");
			 String strDate = sd.format(currentDate);
			 fileUploadSrcPath = fileUploadSrcPath.replace("MM", strDate);
		 }
		 BaseLogger.log("2", userInfo, null, "fileUploadSrcPath["+fileUploadSrcPath+"]");
		 return fileUploadSrcPath;
	 }
	 
	/**
	 * Opens a new FTP connection into ftpClient, using the host, port and credentials from the
	 * enterprise settings, in passive mode with binary transfers. It returns true unless the reply
	 * checked below is 530 or an exception occurs; failures are logged and mailed.
	 */
	private boolean createFTPConnection() throws Exception
	{
		boolean ftpConn = false;
		try
		{
			BaseLogger.log("3", userInfo, null, "createFTPConnection ftpClient["+ftpClient+"]");
			ftpClient = null;

			String ftpHostUrl = "";
			String server = "";
			if (FTP_HOST_URL.startsWith("ftp://")){
				ftpHostUrl = FTP_HOST_URL.replace("ftp://", "");				
				BaseLogger.log("0", userInfo, null, ftpHostUrl + " ftp =" + ftpHostUrl.length());
			}
			 server = ftpHostUrl;
			 
			// 21 unless FILE_UPLOAD_PORT holds a number.
			int port = 21;
			if(fileUploadPort != null && fileUploadPort.trim().length() > 0)
			{
				port = Integer.valueOf(fileUploadPort);
			}
			String user = ftpUserName;
			String pass = ftpPassword;
			BaseLogger.log("3", userInfo, null, "ftpClient["+ftpClient+"]");
			ftpClient = new FTPClient();
			
			BaseLogger.log("3", userInfo, null, "ftpClient1["+ftpClient+"]");
			ftpClient.connect(server, port);
			ftpClient.login(user, pass);
			ftpClient.enterLocalPassiveMode();
	        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
	        BaseLogger.log("3", userInfo, null, "ftpClient["+ftpClient+"]");
	        
			BaseLogger.log("3", userInfo, null, "ftp client connected on Dir["+ftpClient.printWorkingDirectory()+"]");
			
			int replyCode = ftpClient.getReplyCode();
			//Error code for failed to login: "530 Not Logged In nor Permission Denied.";
			if(ftpClient.getReplyCode() ==  530)
			{
				createLogAndSendMail(replyCode, getServerReplyString());
				ftpConn = false;
			}else
			{
				ftpConn = true;
			}
		}catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception in createFTPConnection()["+e.getMessage()+"]");
			setFTPExceptionLog( ftpClient.getReplyCode(), getServerReplyString(), e.getMessage());
		}
		return ftpConn;
	}
	
	/**
	 * Downloads each regular file from the remote source folder into dUMP_DIR and loads it with
	 * insertFileData, whose finally block moves it on the server and removes the source. A failure
	 * in one file is logged and mailed, and the loop continues; the connection is closed at the
	 * end.
	 */
	private void readFilesByFTP(File dUMP_DIR, UserInfoBean userInfo, String isIntractive, 
			String objName, String oriFileName, boolean isExcelDriver,
			boolean isRetainPkValue) throws IOException
	{
			BaseLogger.log("2", userInfo, null, "readFilesByFTP called");
			try
			{
				boolean ftpConn = createFTPConnection();
				if(!ftpConn)
				{
					return;
				}
				BaseLogger.log("3", userInfo, null, "FILE_UPLOAD_SRC_PATH : ["+FILE_UPLOAD_SRC_PATH+"]");
				boolean isDownload = false;
				String fileName = "";
				FTPFile[] files = ftpClient.listFiles(FILE_UPLOAD_SRC_PATH);
				for(FTPFile file : files)
				{
					fileName = file.getName();
					if(file.isDirectory())
					{
						BaseLogger.log("3", userInfo, null, "isDirectory : ["+fileName+"]");
						continue;
					}
					BaseLogger.log("3", userInfo, null, "fileName1["+fileName+"]");
					// A failed download skips the load and reports the server's reply.
					isDownload = downloadRemoteFile(ftpClient, fileName, dUMP_DIR);
					if (isDownload)
					{
						try {
							BaseLogger.log("3", userInfo, null, "file download ");
							
							// Four elements and no template, so template mapping does not apply to
							// FTP files.
							String[] fileInfoArr = new String[4];
							fileInfoArr[0] = isIntractive;
							fileInfoArr[1] = fileName;
							fileInfoArr[2] = objName;
							fileInfoArr[3] = oriFileName;
							insertFileData(fileInfoArr, userInfo, dUMP_DIR, CommonConstants.APPLICATION_CONTEXT, "",
									isExcelDriver, isRetainPkValue);
						} catch (Exception e) {
							BaseLogger.log("3", userInfo, null, "Error in insertFileData By FTP: " + e.getMessage());
							e.printStackTrace();
							setFTPExceptionLog(ftpClient.getReplyCode(), getServerReplyString(), e.getMessage());
							
						}
					} else {
						createLogAndSendMail(ftpClient.getReplyCode(), getServerReplyString());
					}
				}
				
				boolean completed = false;
				try
				{
					// completePendingCommand finishes any open transfer. Only a true result leads
					// to disconnectFTP, and the finally block logs out whatever is still
					// connected.
					completed = ftpClient.completePendingCommand();
				}
				catch(Exception e)
				{
					if (ftpClient != null) {
						ftpClient.logout();
						ftpClient.disconnect();
					}
					BaseLogger.log("0", userInfo, null, "Exception in completePendingCommand");
				}
				if(completed)
				{
					  disconnectFTP();
			          BaseLogger.log("3", userInfo, null, 
			                  "file Moving completed");
				}
				
			}catch(Exception ex)
			{
				BaseLogger.log("0", userInfo, null, "Error in read Files By FTP: " + ex.getMessage());
				ex.printStackTrace();
				setFTPExceptionLog(ftpClient.getReplyCode(), getServerReplyString(), ex.getMessage());
				ftpClient.logout();
				ftpClient.disconnect();
			}finally
			{
				try
				{
					if (ftpClient.isConnected())
					{
						ftpClient.logout();
						ftpClient.disconnect();
					}
				}catch(IOException ex)
				{
					ex.printStackTrace();
				}
			}
	}
	
	/**
	 * Logs out and disconnects after confirming the pending command; on an IOException it logs out
	 * and disconnects anyway.
	 */
	private void disconnectFTP() throws  IOException{
		try
		{
			boolean completed = ftpClient.completePendingCommand();
			if(completed)
			{
		          ftpClient.logout();
		          ftpClient.disconnect();
			}
		}catch(IOException ex)
		{
			ftpClient.logout();
			ftpClient.disconnect();
		}
	}
	
	/**
	 * Copies FILE_UPLOAD_SRC_PATH/fileName from the server into dUMP_DIR under the same name,
	 * creating the folder if needed. It returns the retrieveFile result, or false on any
	 * exception. The remote path is joined with the local File.separator.
	 */
	private boolean downloadRemoteFile(FTPClient ftpClient, String fileName, File dUMP_DIR) throws IOException
	{
		boolean isDownload = false;
	     try 
	     {
	    	 File downloadFile = new File(""+ dUMP_DIR);
	        if (!downloadFile.exists())
	        {
				downloadFile.mkdirs();// To Create Directory 
				BaseLogger.log("3", userInfo, null, "Download file path created");
	        }   
            downloadFile = new File(new File(""+downloadFile) + File.separator + fileName);
           
            BaseLogger.log("3", userInfo, null, "downloadFile path: [" + downloadFile + "]");
            // opens an output stream to save into file
            OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(downloadFile));
             
            isDownload = ftpClient.retrieveFile(FILE_UPLOAD_SRC_PATH+File.separator + fileName, outputStream);
             
            outputStream.close();
             
            if (isDownload) 
            {
                BaseLogger.log("3", userInfo, null, "File name:"+fileName+"has been downloaded successfully");
            }	else
            {
            	BaseLogger.log("3", userInfo, null, "File could not download");
            }
             
        } catch (Exception e)
        {
			BaseLogger.log("0", userInfo, null, "Exception in downloadRemoteFile["+e.getMessage()+"]");
        }
	     return isDownload;
	}
	
	/**
	 * Copies the local file to remotePath on the server, creating the remote folders if needed,
	 * then deletes the server source and the local copy through deleteRemoteFile. The working
	 * directory is restored before the store, because makeFTPDirectories leaves it in the deepest
	 * folder it visited.
	 */
	private void moveFileOnRemote(File dUMP_DIR, String remotePath, String newFileName)
	{
		try
		{
			if(ftpClient != null)
			{
				BaseLogger.log("3", userInfo, null, "Start uploading downloaded file");
				BaseLogger.log("3", userInfo, null, "remoteFilePath["+remotePath+"]");
				
				// Opened before the folder checks, and closed on the early return when the folder
				// cannot be made.
				InputStream inputStream = new FileInputStream(dUMP_DIR + File.separator + newFileName);
				
				BaseLogger.log("3", userInfo, null, "dUMP_DIR["+dUMP_DIR+"]");
				String currentFtpDir = ftpClient.printWorkingDirectory();
				
				BaseLogger.log("3", userInfo, null, "currentFtpDir["+currentFtpDir+"]");
				boolean exist = ftpClient.changeWorkingDirectory(remotePath);
				
				if(!exist)
				{
					boolean created = makeFTPDirectories(remotePath);
					BaseLogger.log("3", userInfo, null, "success["+created+"]");
					if(!created)
					{
						createLogAndSendMail(ftpClient.getReplyCode(), getServerReplyString());
						inputStream.close();
						return;
					}else
					{
						ftpClient.changeWorkingDirectory(currentFtpDir);
					}
				}
				else
				{
					ftpClient.changeWorkingDirectory(currentFtpDir);
				}
				
				BaseLogger.log("3", userInfo, null, "currentFtpDir1["+currentFtpDir+"]");
				
				String fileMovePath = remotePath + File.separator + newFileName;
				BaseLogger.log("3", userInfo, null, "inputStream["+inputStream+"]");
				boolean done = ftpClient.storeFile(fileMovePath, inputStream);
				inputStream.close();
				// The source is deleted only after the store succeeds, so a failed copy leaves the
				// file on the server to be read again.
				if (done) {
					BaseLogger.log("3", userInfo, null, "File move successfully on Remote");
					deleteRemoteFile(newFileName, dUMP_DIR);
				} else {
					BaseLogger.log("3", userInfo, null, "File could not Move");
					createLogAndSendMail(ftpClient.getReplyCode(), getServerReplyString());
				}
			}
			else
			{
				BaseLogger.log("3", userInfo, null, "ftp connection closed");
				createLogAndSendMail(-1, "FTP connection closed");
			}
		}catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception in moveFileOnRemote["+e.getMessage()+"]");
			e.printStackTrace();
			setFTPExceptionLog(ftpClient.getReplyCode(), getServerReplyString(),  e.getMessage());
		}
	}
	
	/**
	 * Deletes the processed file from the remote source folder using whichever protocol is active.
	 * The local downloaded copy is removed only when the remote delete succeeds.
	 */
	private void deleteRemoteFile(String newFileName, File dumpDir) throws IOException
	{
		boolean deleted = false;
		if(IS_FTP_PATH && ftpClient != null)
		{
			deleted = ftpClient.deleteFile(FILE_UPLOAD_SRC_PATH + File.separator+ newFileName);
		}
		else if(IS_SFTP_PATH && sftpChannel != null)
		{
			try 
			{
				sftpChannel.rm(FILE_UPLOAD_SRC_PATH + File.separator+ newFileName);
				deleted = true;
			} catch (SftpException e) 
			{
				deleted = false;
			}
			
		}
		if (deleted) 
		{
			BaseLogger.log("3", userInfo, null, "Remote file "+newFileName+" deleted successfully");
			
			deleteLocalFile(dumpDir, newFileName);
		}
		else 
		{
			BaseLogger.log("3", userInfo, null, "Remote file"+newFileName+" could not delete");
			if(IS_FTP_PATH && ftpClient != null)
			{
				createLogAndSendMail(ftpClient.getReplyCode(), getServerReplyString());
			}
		}
	}
	/**
	 * Deletes the local copy, and mails a notice when it cannot.
	 */
	private void deleteLocalFile(File dUMP_DIR2, String newFileName)
	{
		File localDownloadedFile = new File(dUMP_DIR2 + File.separator + newFileName);
		boolean deleted = localDownloadedFile.delete();
		if(deleted)
		{
			BaseLogger.log("3", userInfo, null, "localDownloadedFile "+newFileName+"deletetd successfully");
		}else
		{
			BaseLogger.log("3", userInfo, null, "localDownloadedFile "+newFileName+"could not delete");
			createLogAndSendMail(-1, "localDownloadedFile "+newFileName+"could not delete");
		}
	}
	
	/**
	 * Stores an upload log on the server. Over FTP the text is written through an
	 * ObjectOutputStream, so the remote file holds the Java serialized form of the string, and a
	 * new connection is then opened into ftpClient. Over SFTP a fresh connection is made and the
	 * text is put into the log folder as plain bytes.
	 */
	private void moveLogFileOnRemote(String fileUploadLogPath, String logFileName, String errStr) throws Exception
	{
		try
		{
			if(ftpClient != null)
			{
				BaseLogger.log("3", userInfo, null, "Start uploading log file");
				String currentFtpDir = ftpClient.printWorkingDirectory();
				BaseLogger.log("3", userInfo, null, "currentFtpDir["+currentFtpDir+"]");
				boolean exist = ftpClient.changeWorkingDirectory(fileUploadLogPath);
				BaseLogger.log("3", userInfo, null, "ftp client["+ftpClient.getReplyCode()+"]");
				
				if(!exist)
				{
					boolean created = makeFTPDirectories(fileUploadLogPath);
					BaseLogger.log("3", userInfo, null, "success["+created+"]");
					if(!created)
					{
						createLogAndSendMail(ftpClient.getReplyCode(), getServerReplyString());
						return;
					}else
					{
						ftpClient.changeWorkingDirectory(currentFtpDir);
					}
				}
				else
				{
					ftpClient.changeWorkingDirectory(currentFtpDir);
				}
				
				BaseLogger.log("3", userInfo, null, "ftpClient.workin["+ftpClient.printWorkingDirectory());
				String fileMovePath = fileUploadLogPath + File.separator + logFileName;
				OutputStream outputStream = ftpClient.storeFileStream(fileMovePath);
				OutputStream buffer = new BufferedOutputStream(outputStream);
			    ObjectOutput output = new ObjectOutputStream(buffer);
			    output.writeObject(errStr);
			    output.close();
			    buffer.close();
			    outputStream.close();
				BaseLogger.log("3", userInfo, null, "log file created successfully");
				
				
				ftpClient.changeWorkingDirectory(currentFtpDir);
				BaseLogger.log("3", userInfo, null, "ftpClient["+ftpClient+"]");
				
				BaseLogger.log("3", userInfo, null, "ftpClient.working Directory["+ftpClient.printWorkingDirectory());
				createFTPConnection();
				
			}else if(sftpChannel != null)
			{
				try 
				{
					createSFTPConnection();
					// The put below uses a bare file name, so it lands in the channel's current
					// directory; a successful cd makes that the log folder.
					boolean exist = changeWorkingDirectory(sftpChannel, fileUploadLogPath);
					
					if(!exist)
					{
						exist = makeSFTPDirectories(fileUploadLogPath);
						if(!exist)
						{
							BaseLogger.log("3", userInfo, null, "Directory not created" );
						}
					}
					
					if(exist)
					{
						InputStream stream = new ByteArrayInputStream( errStr.getBytes() ); 
						sftpChannel.put(stream, logFileName);
						stream.close();
						BaseLogger.log("3", userInfo, null, "Log file moved" );
					}
					
				} catch (SftpException s) {
					BaseLogger.log("0", userInfo, null, "[Sftp Exceptiojn = "+s+"]");
					createLogAndSendMailSFTP(s.id, s.getMessage());
				}
			}
			else
			{
				BaseLogger.log("3", userInfo, null, "FTP connection closed");
				createLogAndSendMail(-1, "FTP connection closed");
			}
		}catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception in uploadFileOnRemote["+e.getMessage()+"]");
			setFTPExceptionLog(ftpClient.getReplyCode(), getServerReplyString(), e.getMessage());
		}
	}
	
	/**
	 * Walks dirPath one segment at a time from the current FTP directory, entering each segment
	 * and creating it when cd fails. A leading slash gives an empty first segment, which is
	 * skipped. The client is left in the deepest folder, so callers change back afterwards.
	 * Returns false when a folder cannot be created or on any exception.
	 */
	private boolean makeFTPDirectories(String dirPath) throws IOException
	{
		try
		{
			BaseLogger.log("3", userInfo, null, "dirPath["+dirPath+"]");
		    String[] pathElements = dirPath.split("/");
		    
		    if (pathElements != null && pathElements.length > 0) {
		    	for (String singleDir : pathElements) {
		    		BaseLogger.log("3", userInfo, null, "singleDir["+singleDir+"]");
		    		if(singleDir.trim().length() == 0){
		    			continue;
		    		}
		    		boolean dirExisted = ftpClient.changeWorkingDirectory(singleDir);
					
					if(!dirExisted){
						boolean dirCreated = ftpClient.makeDirectory(singleDir);
						if(dirCreated)
						{
							BaseLogger.log("3", userInfo, null, "CREATED directory: ["+singleDir+"]");
							ftpClient.changeWorkingDirectory(singleDir);
						}else
						{
							BaseLogger.log("3", userInfo, null, "COULD NOT create directory: " + singleDir);
							return false;
						}
					}
		    	}
		    }
		}catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception in makeDirectories["+e.getMessage()+"]");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the first line of the last reply, or server:<code> when there are no reply lines.
	 */
	private String getServerReplyString(){
        String[] replies = ftpClient.getReplyStrings();
        if (replies != null && replies.length > 0 && replies.length != 0) {
			String aReply = replies[0];
			return aReply;
        }
         
        return "server:" + ftpClient.getReplyCode();
    }
	
	/**
	 * Maps an FTP reply code to a log text and decides how to report it. Codes 0, 530, 550 and 553
	 * get an advice line and are both mailed and written to a log file. -1, used for local
	 * failures, is mailed and logged with only the code line. 421, 226 and every other code go
	 * only to BaseLogger. For example, 550 sends a mail with the file-unavailable advice.
	 */
	private void createLogAndSendMail(int replyCode, String serverReply)
	{
		try
		{
			String errLogString = "";
			boolean mailFlag=true;
			boolean fileLogFlag=true;
			if(replyCode == 0)
			{
				 errLogString = "Error code "+serverReply +"\n";
				 errLogString = errLogString + "Messgae: Please check server credentials or contact administrator";
			}else if(replyCode == 530)
			{
				 errLogString = "Error code "+serverReply +"\n";
				 errLogString = errLogString + "Messgae: Please check server credentials or contact administrator";
			}
			else if(replyCode == 550)
			{
				 errLogString = "Error code "+serverReply +"\n";
				 errLogString = errLogString + "Messgae: Requested action not taken. File unavailable (for example, file not found, or no access).";
			}
			else if(replyCode == 553)
			{
				 errLogString = "Error code "+serverReply +"\n";
				 errLogString = errLogString + "Messgae: Requested action not taken. File name not allowed. (for example, file not found, or no access).";
			}
			else if(replyCode == 421)
			{
				 errLogString = "Error code "+serverReply +"\n";
				 errLogString = errLogString + "Service not available, closing control connection. This may be a reply to any command if the service knows it must shut down.";
				 mailFlag = false;
				 fileLogFlag = false;
			}else if(replyCode == 226)
			{
				//Closing data connection. Requested file action successful for example,file transfer or file abort .
				errLogString = "Error code "+serverReply +"\n";
				fileLogFlag = false;
				mailFlag = false;
			}else if(replyCode == -1)
			{
				errLogString = "Error code "+serverReply +"\n";
			} else
			{
				errLogString = "Error code "+serverReply +"\n";
				mailFlag = false;
				fileLogFlag = false;
			}
			
			if(mailFlag)
			{
				sendLogViaMail(errLogString, "FTP log: XML file upload");
			}
			
			if(fileLogFlag)
			{
				writeLogInFile(errLogString, "FTP_log");
			}
			
			BaseLogger.log("3", userInfo, null, "Log String["+errLogString+"]");
		}catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception in createLogAndSendMail["+e.getMessage()+"]");
		}
	}
	
	/**
	 * Reports an exception using the current reply code and reply text of ftpClient, followed by
	 * the exception message.
	 */
	private void setFTPExceptionLog(int replyCode, String serverReplyString, String message) 
	{
		createLogAndSendMail(ftpClient.getReplyCode(), getServerReplyString()+ "\nException: "+message);
	}
	
	//Method to get Users EmailAddr
		private String getRoleCodeEmailAddr()
		{
			String usrType = userInfo.getUserType();
			BaseLogger.log("2", userInfo, null, "[ITMUploadFileEJB] argType getRoleCodeEmailAddr 1:" + usrType + ":");
			String retEmailAddr = "";
			try{
				String masterTable = null;
				String whereFieldName = null;
				String selFieldName = null;
			
			
				if (usrType.equalsIgnoreCase("C")) {
					masterTable = "CUSTOMER";
					whereFieldName = "CUST_CODE";
					selFieldName = "EMAIL_ADDR";
				} else if (usrType.equalsIgnoreCase("S")) {
					masterTable = "SUPPLIER";
					whereFieldName = "SUPP_CODE";
					selFieldName = "EMAIL_ADDR";
				} else if (usrType.equalsIgnoreCase("E")) {
					masterTable = "EMPLOYEE";
					whereFieldName = "EMP_CODE";
					selFieldName = "EMAIL_ID_OFF";
				} else if (usrType.equalsIgnoreCase("P")) {
					masterTable = "SALES_PERS";
					whereFieldName = "SALES_PERS";
					selFieldName = "EMAIL_ADDR";
				}
		
				BaseLogger.log("3", userInfo, null, "userInfo.getEntityCode["+userInfo.getEntityCode()+"]");
				retEmailAddr = getDBAccess().getEmailAddr(selFieldName, masterTable,whereFieldName,userInfo.getEntityCode(), userInfo);		
				dbAccess = null;
			}catch(Exception e)
			{
				BaseLogger.log("0", userInfo, null, "Exception :ITMUploadFileEJB :getEmailAddr :==>\n"
							+ e.getMessage());
			}
			return retEmailAddr;
		}
		
		
		private boolean createSFTPConnection()
		{
			boolean sftpConn = false;
			String sftpHostUrl = "";
			if (FTP_HOST_URL.startsWith("sftp://"))
			{
				sftpHostUrl = FTP_HOST_URL.replace("sftp://", "");				
				BaseLogger.log("0", userInfo, null, "sftpHostUrl : [" + sftpHostUrl+"]");
			}
			String server = sftpHostUrl;
			 
			int port = 22;
			if(fileUploadPort != null && fileUploadPort.trim().length() > 0)
			{
				port = Integer.valueOf(fileUploadPort);
			}
			
			String user = ftpUserName;
			String pass = ftpPassword;
			try
			{
				// a server listed in known_hosts must show the key listed there
				Properties config = new Properties();
				session = E12GenericUtility.getSftpSession(user,server,port,config);
				session.setPassword(pass);
			
				session.setConfig(config);
				session.connect();
				
				BaseLogger.log("3", userInfo, null, "connection established! session created as : ["+config+"]");
				
				Channel channel = session.openChannel("sftp");
				channel.connect();
				
				BaseLogger.log("3", userInfo, null, "channel connected as = "+channel);
				sftpChannel = (ChannelSftp) channel;
			
				if(sftpChannel != null)
				{
					sftpConn = true;
					BaseLogger.log("3", userInfo, null, "sftpChannel connection established as ["+sftpChannel+"]");
				}else
				{
					sftpConn = false;
				}
			} catch (JSchException s) {
				BaseLogger.log("0", userInfo, null, "SftpException in createSFTPConnection : ["+s+"]");
				createLogAndSendMailSFTP(10, s.getMessage());
				return false;
			}catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
			 
			return sftpConn;
		}
		
		/**
		 * Enters the remote source folder, reporting through createLogAndSendMailSFTP if that
		 * fails, and lists it once. It downloads each entry except . and .. into dUMP_DIR and
		 * loads it with insertFileData. Because the list is fetched up front, the fresh
		 * connections the move helpers open during loading do not change which files are visited.
		 */
		private void readFilesBySFTP(File dUMP_DIR, UserInfoBean userInfo, String isIntractive, 
				String objName, String oriFileName, boolean isExcelDriver,
				boolean isRetainPkValue) throws Exception
		{
			BaseLogger.log("0", userInfo, null, "In readFilesBySFTP method");
			boolean sftpConn = false;
			boolean isDownload = false;
			String fileName = "";
			
			sftpConn = createSFTPConnection();
			if(!sftpConn)
			{
				return;
			}
			else
			{
				boolean isDirExist = changeWorkingDirectory(sftpChannel, FILE_UPLOAD_SRC_PATH, true);
				if(!isDirExist)
				{
					return;
				}
			}
			try
			{
				Vector<ChannelSftp.LsEntry> list = sftpChannel.ls(FILE_UPLOAD_SRC_PATH);
				for(ChannelSftp.LsEntry entry : list) {
					isDownload = false;
					fileName = entry.getFilename();
					
					BaseLogger.log("0", userInfo, null, "SFTP file : [" + entry.getFilename()+"]");
					
					if (!".".equals(fileName) && !"..".equals(fileName))
					{
						fileName = entry.getFilename();
						isDownload = downloadFileSFTP(fileName, dUMP_DIR);
					}
					// A load failure is reported with code -1, which createLogAndSendMailSFTP
					// neither mails nor writes to file; the loop goes on.
					if(isDownload)
					{
						try {
							BaseLogger.log("3", userInfo, null, "SFTP file download");
							
							/** File data inserted to database*/
							
							String[] fileInfoArr = new String[4];
							fileInfoArr[0] = isIntractive;
							fileInfoArr[1] = fileName;
							fileInfoArr[2] = objName;
							fileInfoArr[3] = oriFileName;
							insertFileData(fileInfoArr, userInfo, dUMP_DIR, CommonConstants.APPLICATION_CONTEXT, "",
									isExcelDriver, isRetainPkValue);
						} catch (Exception e) {
							BaseLogger.log("3", userInfo, null, "Error readFilesBySFTP By FTP : ["+e.getMessage()+"]");
							e.printStackTrace();
							createLogAndSendMailSFTP(-1, e.getMessage());
						}
					}else
					{
						BaseLogger.log("0", userInfo, null, "Sftp files not downloaded");
						continue;
					}
				}
			} catch (SftpException s) {
				BaseLogger.log("0", userInfo, null, "SftpException in readFilesBySFTP : ["+s+"]");
				createLogAndSendMailSFTP(s.id, s.getMessage());
				disconnectSFTP();
			}catch(Exception e)
			{
				BaseLogger.log("0", userInfo, null, "Exception in readFilesBySFTP : ["+e.getMessage()+"]");
				disconnectSFTP();
			}
		}
		
		/**
		 * Changes directory on the channel and returns true on success. With isSendMail, an
		 * SftpException is passed to createLogAndSendMailSFTP. Other exceptions, including a null
		 * channel, just return false.
		 */
		private boolean changeWorkingDirectory(ChannelSftp channelSftp, String path, boolean isSendMail) throws IOException
		{
			try {
				channelSftp.cd(path);
				BaseLogger.log("0", userInfo, null, "ChangeWorkingDirectory to: "+path);
				return true;
				
			} catch (SftpException s) {
				BaseLogger.log("0", userInfo, null, "SftpException in changeWorkingDirectory : ["+s+"]"
												+ "- Cannot change directory because mat be specified path was wrong or directoty does'nt exist!");
				if(isSendMail)
					createLogAndSendMailSFTP(s.id, s.getMessage());
				
			} catch (Exception e) {
				BaseLogger.log("0", userInfo, null, "Exception in changeWorkingDirectory : ["+e.getMessage()+"]");
			}
			return false;
		}
		
		private boolean changeWorkingDirectory(ChannelSftp channelSftp, String path) throws IOException
		{
			return changeWorkingDirectory(channelSftp, path, false);
		}
		
		/**
		 * Copies FILE_UPLOAD_SRC_PATH/readFileName into dUMP_DIR under the same name. Success is
		 * judged by whether the local file exists afterwards.
		 */
		private boolean downloadFileSFTP(String readFileName, File dUMP_DIR) throws Exception 
		{
			BaseLogger.log("2", userInfo, null, "downloadFileSFTP : ["+readFileName+"], dUMP_DIR : ["+dUMP_DIR+"]");
			boolean isDownload=false;
			String downloadFileName=readFileName;
			changeWorkingDirectory(sftpChannel, FILE_UPLOAD_SRC_PATH);
			
			try {
				sftpChannel.get(FILE_UPLOAD_SRC_PATH+File.separator+downloadFileName, dUMP_DIR+File.separator+ downloadFileName);
				BaseLogger.log("0", userInfo, null, "Downloaded fileName ["+downloadFileName+"]");
				// Created a new instance from the local path
				File file = new File(dUMP_DIR+File.separator+downloadFileName);
				if(file.exists())
				{
					isDownload=true;
				}
			} catch (SftpException s) {
				BaseLogger.log("0", userInfo, null, "SftpException in downloadFileSFTP : ["+s+"]");
				createLogAndSendMailSFTP(s.id, s.getMessage());
				
			} catch (Exception e) {
				BaseLogger.log("0", userInfo, null, "Exception in downloadFileSFTP : ["+e.getMessage()+"]");
			}
			return isDownload;
		}
		
		/**
		 * Sends a processed file to a remote folder over a new SFTP connection. It creates the
		 * folder if cd fails, puts the local file there under the same name, then deletes the
		 * server source and the local copy. Nothing happens when the connection cannot be opened.
		 */
		private void uploadFileSFTP(File dUMP_DIR, String SFTP_REM_WORK_Dir, String uploadFileName) throws Exception {
			
			BaseLogger.log("2", userInfo, null, "In uploadFileSFTP : dUMP_DIR : ["+dUMP_DIR+"], SFTP_REM_WORK_Dir : ["+SFTP_REM_WORK_Dir+"], uploadFileName : ["+uploadFileName+"]");
			boolean sftpConn = createSFTPConnection();
			if(sftpConn)
			{
			        boolean exist = changeWorkingDirectory(sftpChannel, SFTP_REM_WORK_Dir);
					if(!exist)
					{
						boolean created = makeSFTPDirectories(SFTP_REM_WORK_Dir);
						if(!created)
						{
							BaseLogger.log("3", userInfo, null, "SFTP Directory not created");
						}
					}
					
					try {
						boolean dirChange = changeWorkingDirectory(sftpChannel, SFTP_REM_WORK_Dir);
						if(dirChange)
						{
							sftpChannel.put(dUMP_DIR+ File.separator + uploadFileName, 
										 SFTP_REM_WORK_Dir + File.separator + uploadFileName);
							deleteRemoteFile(uploadFileName, dUMP_DIR);
						}
						
					} catch (SftpException s) {
						BaseLogger.log("0", userInfo, null, "SftpException in uploadFileSFTP : ["+s+"]");
						createLogAndSendMailSFTP(s.id, s.getMessage());
					} catch (Exception e) {
						BaseLogger.log("0", userInfo, null, "Exception in uploadFileSFTP : ["+e.getMessage()+"]");
					}
			}
		}
		
		/**
		 * Creates the missing levels of an absolute remote path by listing each parent. For
		 * /data/in it lists / and makes /data if absent, then lists /data/ and makes /data/in if
		 * absent. The result is true only when the last level was created in this walk, and false
		 * when it already existed or on error.
		 */
		private boolean makeSFTPDirectories(String dirPath) throws IOException
		{
			BaseLogger.log("2", userInfo, null, "In makeSFTPDirectories : ["+dirPath+"]");
			boolean exist = false;
			
			try {
		        String[] folders = dirPath.split("/");
		        // An absolute path splits with an empty first element, which is turned into the
		        // root /.
		        if (folders[0].isEmpty()) folders[0]="/";
		        String fullPath = folders[0];
		        for (int i = 1; i < folders.length; i++) {
		            Vector ls = sftpChannel.ls(fullPath);
		            boolean isExist = false;
		            for (Object o : ls) {
		                if (o instanceof ChannelSftp.LsEntry) {
		                    ChannelSftp.LsEntry e = (ChannelSftp.LsEntry) o;
		                    if(e.getAttrs().isDir() && e.getFilename().equals(folders[i])) 
		                    {
		                    	isExist = true;
		                    	exist = false;
		                    }
		                }
		            }
		            if (!isExist && !folders[i].isEmpty()) {
		            	sftpChannel.mkdir(fullPath +folders[i]);
		            	BaseLogger.log("3", userInfo, null, "Directory created");
		            	exist = true;
		            }
		            fullPath +=folders[i]+"/";
		        }
			} catch (SftpException s) {
				BaseLogger.log("0", userInfo, null, "SftpException in makeSFTPDirectories : ["+s+"]");
				createLogAndSendMailSFTP(s.id, s.getMessage());
				return false;
			} catch (Exception e) {
				BaseLogger.log("0", userInfo, null, "Exception in makeSFTPDirectories : ["+e.getMessage()+"]");
				e.printStackTrace();
				return false;
			}
			return exist;
		}
		
		/**
		 * Maps an SFTP status to a report. 2 and 4 get file or path advice and 10 gets the
		 * connection-failure advice; each of these is mailed and also written by writeLogInFile.
		 * Any other code goes only to BaseLogger.
		 */
		private void createLogAndSendMailSFTP(int replyCode, String serverReply) 
		{
			BaseLogger.log("2", userInfo, null, "In createLogAndSendMailSFTP : replyCode ["+replyCode+"], serverReply : ["+serverReply+"]");
			try
			{
				String errLogString = "";
				boolean mailFlag=true;
				boolean fileLogFlag=true;
				if(replyCode == 2)
				{
					 errLogString = "Error code "+serverReply +"\n";
					 errLogString = errLogString + "Messgae: No Such File on Remote server or invalid remote directory path";
				} 
				else if(replyCode == 4)
				{
					 errLogString = "Error code "+serverReply +"\n";
					 errLogString = errLogString + "Messgae: No such File on local machine or invalid local directory path";
				} 
				else if(replyCode == 10)
				{
					 errLogString = "Error code "+serverReply +"\n";
					 errLogString = errLogString + "Messgae: Connection to SFTP server failed [causes: invalid inputs(username/password) / " +
					 		"server credentials or contact administrator ]";
				}
				else
				{
					errLogString = "Error code "+serverReply +"\n";
					mailFlag = false;
					fileLogFlag = false;
				}
				
				if(mailFlag)
					sendLogViaMail(errLogString, "SFTP log: XML file upload");
				if(fileLogFlag)
					writeLogInFile(errLogString, "SFTP_log");
				
				BaseLogger.log("3", userInfo, null, "Log String["+errLogString+"]");
				
			}catch(Exception e)
			{
				BaseLogger.log("0", userInfo, null, "Exception in createLogAndSendMailSFTP : ["+e.getMessage()+"]");
			}
		}
		/**
		 * Mails the log text to the caller's address, which is looked up once and cached in
		 * mailAddr. If no address is found, nothing is sent; mail errors are only logged.
		 */
		private void sendLogViaMail(String errorLog, String subject) 
		{
			BaseLogger.log("2", userInfo, null, "In sendSFTPLogViaMail");
				
				if(E12GenericUtility.checkNull(mailAddr).length() == 0)
				{
					mailAddr = getRoleCodeEmailAddr();
				}
				BaseLogger.log("3", userInfo, null, "mailAddr["+mailAddr+"]");
				if(mailAddr.length() > 0)
				{
					EMail mail = new EMail();
					try
					{
						String mailInfoStr = "<Root>"+
											 "<TO_ADD>"+mailAddr+"</TO_ADD> " +
											 "<SUBJECT>"+subject+"</SUBJECT>"+
											 "<MESSAGE>" +errorLog+"</MESSAGE>"+
											 "</Root>";
					 	mail.sendMail(mailInfoStr, "", userInfo);
					}catch(Exception e)
					{
						BaseLogger.log("0", userInfo, null, "Exception in sendSFTPLogViaMail["+e.getMessage()+"]");
					}
				}
		}
		
		/**
		 * Creates UPLOAD_LOC/upload_log/<folderName> and an empty local file
		 * SFTP_log_<login>_<millis>.log, then puts the text under that name into
		 * FILE_UPLOAD_LOG_PATH over sftpChannel. When no channel is open, the cd and folder
		 * helpers return false, so only the empty local file remains.
		 */
		private void writeLogInFile(String errorLog , String folderName) 
		{
			BaseLogger.log("2", userInfo, null, "In writeSFTPLogInFile : errorLog ["+errorLog+"]");
			try{
				String destinationFilePath =  ""+ new File(CommonConstants.UPLOAD_LOC)+File.separator+"upload_log" + File.separator + folderName;								
				String userId = "";
				if(userInfo != null)
					userId = userInfo.getLoginCode();

				String logFileName = "SFTP_log_"+userId+"_"+System.currentTimeMillis()+".log";
				
				// mkdir creates just the last level, so UPLOAD_LOC/upload_log must already exist
				// for this to succeed.
				if(!new File(destinationFilePath).exists()) 
					new File(destinationFilePath).mkdir();
				if(!new File(destinationFilePath+File.separator+logFileName).exists()) 
					new File(destinationFilePath+File.separator+logFileName).createNewFile();
				
				boolean exist = changeWorkingDirectory(sftpChannel, FILE_UPLOAD_LOG_PATH);
				if(!exist)
				{
					exist = makeSFTPDirectories(FILE_UPLOAD_LOG_PATH);
					if(!exist)
					{
						BaseLogger.log("3", userInfo, null, "Directory not created" );
					}
				}
				
				if(exist)
				{
					InputStream stream = new ByteArrayInputStream( errorLog.getBytes() ); 
					sftpChannel.put(stream, logFileName);
					stream.close();
					BaseLogger.log("3", userInfo, null, "Error Log file write" );
				}
			} catch (SftpException s) {
				BaseLogger.log("0", userInfo, null, "SftpException in writeLogInFile : ["+s+"]");
				createLogAndSendMailSFTP(s.id, s.getMessage());
			}catch(Exception e)
			{
				BaseLogger.log("0", userInfo, null, "Exception in writeLogInFile : ["+e.getMessage()+"]");
			}		
		}
		
		/**
		 * Quits and exits the channel and disconnects the session; errors, such as a null channel,
		 * are printed and ignored.
		 */
		private void disconnectSFTP()
		{
			BaseLogger.log("2", userInfo, null, "In disconnectSFTP");
			try {
				sftpChannel.quit();
				sftpChannel.exit();
				session.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// EDI batch load processing
		
		private void processEDIBatchload(String[] scheduleInfoArr) throws ITMException
		   {
				Connection conn = null;
				PreparedStatement pstmt = null;
				ResultSet rs = null;
			try
			{
				ConnDriver connDriver = new ConnDriver();
				conn = connDriver.getConnectDB(userInfo.getTransDB());
				connDriver = null;
				
				String appId = checkNull(scheduleInfoArr[5]);
				BaseLogger.log("3", userInfo, null, "appId : ["+appId+"]");
				String appIdAddr = "";
				// With an application id, the addresses are prefixed, for example app1_fileSystem;
				// without one they are plain fileSystem and the API destination name.
				if(appId.length() > 0)
				{					
					appIdAddr = appId+"_";
				}
				
				// Only rows in N or R with an EDI address are picked. They are ordered by the
				// transaction's load order, then the batch's load order, add date, batch id and
				// row number.
				String sql = "SELECT BATCH.BATCH_ID, BATCH.WIN_NAME, BATCH.DATA_FILE_NAME, BATCH.SUBJECT,"
						+ " BATCH.XFRM_TEMPLATE, TEMPL.TEMPLATE_NAME, BATCH.TRAN_SL, BATCH.EDI_ADDR,"
						+ " BATCH.THREAD_KEY, BATCH.ADD_USER, BATCH.LOAD_STAT, TRAN.LOAD_ORDER, BATCH.LOAD_ORDER "
						+ " FROM TRANSETUP TRAN, BATCHLOAD BATCH LEFT OUTER JOIN OBJ_FILE_TEMPLATE TEMPL ON BATCH.XFRM_TEMPLATE = TEMPL.TEMPLATE_ID "
						+ " WHERE BATCH.LOAD_STAT IN ( 'N', 'R' ) "
						+ " AND TRAN.TRAN_WINDOW = BATCH.WIN_NAME "
						+ " AND BATCH.EDI_ADDR IS NOT NULL AND BATCH.EDI_ADDR IN ( ?, ? ) "
						+ " ORDER BY TRAN.LOAD_ORDER, BATCH.LOAD_ORDER, BATCH.ADD_DATE, BATCH.BATCH_ID, BATCH.TRAN_SL ";
				
				pstmt = conn.prepareStatement(sql);			
				pstmt.setString(1, appIdAddr+"fileSystem");
				pstmt.setString(2, appIdAddr+CommonConstants.API_FILE_DESTINATION);
				rs = pstmt.executeQuery();
				
				HashMap<Integer,HashMap<String,String>> dataMap = new LinkedHashMap<Integer,HashMap<String,String>>();
				
				ResultSetMetaData rsmd = rs.getMetaData(); 	
				int noOfColumns = rsmd.getColumnCount();
				HashMap<String,String> tempMap = null;
				int index = 0;
				// Each row is copied into a map of column name to text, numbered from 1 in query
				// order. On MySQL the names are upper-cased so the lookups below find them.
				while(rs.next())
				{
					tempMap = new HashMap<String,String>();
					for(int ctr = 1; ctr <= noOfColumns; ctr++)
					{
						if("mysql".equalsIgnoreCase(CommonConstants.DB_NAME))
						{
							tempMap.put(rsmd.getColumnName(ctr).toUpperCase(), rs.getString(ctr));
						}else
						{
							tempMap.put(rsmd.getColumnName(ctr), rs.getString(ctr));
						}
					}
					index++;
					dataMap.put(index, tempMap);
				}
				rs.close();
				rs = null;
				pstmt.close();
				pstmt = null;
				
				MasterApplyEJB masterApplyEJB = new MasterApplyEJB();
				
				masterApplyEJB.updateBatchLoad(dataMap, "I", conn, getUserInfoBean());
				
				// Closed here because each row below opens its own connections, through
				// insertFileData and the dependency check.
				if (conn != null) {
					conn.close();
					conn = null;
				
				}
				
				BaseLogger.log("3", userInfo, null, "index : ["+index+"], dataMap : ["+dataMap+"]");
				
				String batchID = "";
				String fileName = "";
				String objName = "";
				String subject = "";
				String templateId = "";
				String templateName = "";
				String ediAddr = "";
				String threadKey = "";
				String dependency = "";
				String addUser = "";
				String loadStat = "";
				String tranSlStr = "0";
				int tranSl = 0;
				
				tempMap = null;
				for(Map.Entry<Integer, HashMap<String,String>> dataEntry: dataMap.entrySet())
				{
					tempMap = dataEntry.getValue();
					
					objName = checkNull(tempMap.get("WIN_NAME"));
					// The object name is WIN_NAME after its first underscore, so w_sorder gives
					// sorder; a name without an underscore stays whole.
					objName = objName.substring(objName.indexOf("_")+1);					
				
					batchID = checkNull(tempMap.get("BATCH_ID"));
					fileName = checkNull(tempMap.get("DATA_FILE_NAME"));
					subject = checkNull(tempMap.get("SUBJECT"));
					templateId = checkNull(tempMap.get("XFRM_TEMPLATE"));
					templateName = checkNull(tempMap.get("TEMPLATE_NAME"));
					tranSlStr = checkNull(tempMap.get("TRAN_SL"));
					// A blank TRAN_SL leaves tranSl at the previous row's value, or 0 for the
					// first row.
					if(tranSlStr.length() > 0)
					{
						tranSl = Integer.parseInt(tranSlStr);
					}
					ediAddr = checkNull(tempMap.get("EDI_ADDR"));
					threadKey = checkNull(tempMap.get("THREAD_KEY"));
					addUser = checkNull(tempMap.get("ADD_USER")).trim();
					loadStat = checkNull(tempMap.get("LOAD_STAT"));
					
					BaseLogger.log("3", userInfo, null, "objName : ["+objName+"]");
					BaseLogger.log("3", userInfo, null, "batchID : ["+batchID+"]");
					BaseLogger.log("3", userInfo, null, "fileName : ["+fileName+"]");
					BaseLogger.log("3", userInfo, null, "subject : ["+subject+"]");
					BaseLogger.log("3", userInfo, null, "templateId : ["+templateId+"]");
					BaseLogger.log("3", userInfo, null, "templateName : ["+templateName+"]");
					BaseLogger.log("3", userInfo, null, "ediAddr : ["+ediAddr+"]");
					BaseLogger.log("3", userInfo, null, "threadKey : ["+threadKey+"]");
					BaseLogger.log("3", userInfo, null, "addUser : ["+addUser+"]");
					BaseLogger.log("3", userInfo, null, "loadStat : ["+loadStat+"]");
					
					// Rows without a file name that has an extension are skipped and stay in the
					// status set above.
					if(fileName.length() == 0 || fileName.indexOf(".") == -1)
					{
						continue;
					}
					
					dependency = "";
					threadKey = checkNull(threadKey);
					// A thread key links rows that must load in order. If any row with the same
					// key is in status E, this row records that row as batch:row (built with the
					// SQL || operator) and is skipped.
					if(threadKey.length() > 0)
					{
						Connection depConn = null;
						try
						{
							depConn = new ConnDriver().getConnectDB(userInfo.getTransDB());
							dependency = getColumnValue("SELECT (BATCH_ID || ':' || TRAN_SL) AS DEPENDENCY FROM BATCHLOAD "
									+ " WHERE THREAD_KEY = ? AND LOAD_STAT = 'E' ", depConn, threadKey);
						}
						finally
						{
							if (depConn != null) {
								depConn.close();
								depConn = null;
							}
						}
					}
					
					dependency = checkNull(dependency);
					
					if(dependency.length() > 0)
					{
						// Stores the dependency on this row and leaves its status as read.
						masterApplyEJB.updateBatchLoad(batchID, tranSl, loadStat, dependency, null, getUserInfoBean());
						continue;
					}
					
					/** File data inserted to database*/
					String[] fileInfoArr = new String[6];
					// Loaded non-interactively with no oriFileName; the template name comes from
					// the batch's transformation template.
					fileInfoArr[0] = "false";
					fileInfoArr[1] = fileName;
					fileInfoArr[2] = objName;
					fileInfoArr[3] = "";
					fileInfoArr[4] = templateName;
					fileInfoArr[5] = subject;
					
					String fileType = fileName.substring(fileName.lastIndexOf(".")+1);
					BaseLogger.log("3", userInfo, null, "fileType : ["+fileType+"]");
					
					String uploadFilePath = "";
					String dataDumpFolderName = "";
					// json files use JSON_UPLOAD and everything else uses XLS_UPLOAD, under
					// JBOSSHOME/<folder>/<adding user>/<batch>. That is the same layout
					// generateUploadResponse uses for row files.
					if("json".equalsIgnoreCase(fileType))
					{
						dataDumpFolderName = "JSON_UPLOAD";
					}else
					{
						dataDumpFolderName = "XLS_UPLOAD";
						fileType = "xml";
					}
					
					uploadFilePath = CommonConstants.JBOSSHOME 
										+ File.separator
										+ dataDumpFolderName 
										+ File.separator
										+ addUser
										+ File.separator
										+ batchID;				
					
					// Reassigns the shared DUMP_DIR field to this batch's folder for the load.
					DUMP_DIR = new File(uploadFilePath);
					if(!DUMP_DIR.exists())
					{
						DUMP_DIR.mkdirs();
					}
					
					// For a row set back to R, the earlier file is brought back from the common
					// failed or success folder into the batch folder.
					if("R".equalsIgnoreCase(loadStat))
					{
						moveFailedFileToUpload(uploadFilePath, fileName);
					}
					
						// For API-destination rows, SUBJECT holds the id of a stored EDI_DATA
						// document. Its INPUT_DATA is written as the data file, replacing any file
						// with that name.
						if(ediAddr.equalsIgnoreCase(appIdAddr+CommonConstants.API_FILE_DESTINATION) && subject.length() > 0)
						{
							String inputData = getProcessData("EDI_DATA", subject);
							inputData = checkNull(inputData);
							if(inputData.length() > 0)
							{
								new E12GenericUtility().writeFile(uploadFilePath, fileName, inputData);
							}
						}
						
					// Passing the batch id and row number makes insertFileData save into this
					// batch, instead of creating one, and number the rows from TRAN_SL. An
					// exception here ends the loop for the remaining rows.
					insertFileData(fileInfoArr, userInfo, DUMP_DIR,
							CommonConstants.APPLICATION_CONTEXT, "", false,
							false, batchID, tranSl);
					
				} //end for

			}catch (SQLException e)
			{
				BaseLogger.log("0", null, null, "SQLException :: processFileData : ["+ e.getMessage()+"]");
				e.printStackTrace();
				throw new ITMException(e);
			}catch (Exception e)
			{
				BaseLogger.log("0", null, null, "Exception :: processFileData : ["+ e.getMessage()+"]");
				e.printStackTrace();
				throw new ITMException(e);
			}
			finally
			{
				try {
					if (rs != null) {
						rs.close();
						rs = null;
					}
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					if (conn != null) {
						conn.close();
						conn = null;
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Sends a mail for a failed record when SYSPARM has a format code for the object
		 * (upper-cased) and the notification type; only type E builds a mail. Any error, including
		 * missing batch row details, is logged and ignored, so the upload result is not affected.
		 */
		private void sendNotification(String notificationType, String objName, String batchId, String rowNo, String tranId, String xmlStr, 
				String errorDescription, Connection conn){

			String formatCode = "";
			String winName = "";
			String objDescr = "";

			StringBuffer xmlDataBuff = null;
			StringBuffer mailInfoXml = null;

			try
			{
				formatCode = getColumnValue("SELECT VAR_VALUE FROM SYSPARM WHERE VAR_NAME = ? AND VAR_TYPE = ? ", 
						conn, objName.toUpperCase(), notificationType);

				BaseLogger.log("3", userInfo, null, "formatCode : ["+formatCode+"], errorDescription ["+errorDescription+"]");
				formatCode = checkNull(formatCode);
				
				if(formatCode.length() > 0 ) {
					if("E".equalsIgnoreCase(notificationType)) {
						
						//Get Object description value from ITM2MENU by object name
						
						winName = "w_"+objName;

						// The object's menu description is looked up under the window name
						// w_<object>.
						objDescr = getColumnValue("SELECT DESCR FROM ITM2MENU WHERE WIN_NAME = ? ", conn, winName);

						BaseLogger.log("3", userInfo, null, "objDescr : ["+objDescr+"]");

						UploadFileEJB uploadFile = new UploadFileEJB();
						
						// Reads the stored batch row details and picks this row by its number.
						TreeMap  batchloadDetails = uploadFile.getSortedErrorData(batchId, null, rowNo, userInfo, conn);
						uploadFile = null;

						HashMap batchloadDetailMap = (HashMap) batchloadDetails.get(Integer.parseInt(rowNo));

						BaseLogger.log("3", userInfo, null, 
								"batchloadDetailMap : ["+batchloadDetailMap+"]");

						EMail emailObj = new EMail();

						xmlDataBuff = new StringBuffer();

						xmlDataBuff.append("<Detail1>");

						xmlDataBuff.append("<user_code><![CDATA["+userInfo.getLoginCode()+"]]></user_code>");
						xmlDataBuff.append("<user_name><![CDATA["+userInfo.getUserName()+"]]></user_name>");
						xmlDataBuff.append("<emp_code><![CDATA["+userInfo.getEmpCode()+"]]></emp_code>");
						xmlDataBuff.append("<batch_id><![CDATA["+batchId+"]]></batch_id>");
						xmlDataBuff.append("<row_no><![CDATA["+rowNo+"]]></row_no>");
						xmlDataBuff.append("<obj_name><![CDATA["+objName+"]]></obj_name>");
						xmlDataBuff.append("<obj_descr><![CDATA["+objDescr+"]]></obj_descr>");
						xmlDataBuff.append("<load_date><![CDATA["+batchloadDetailMap.get("loadDate")+"]]></load_date>");
						xmlDataBuff.append("<load_status><![CDATA["+batchloadDetailMap.get("loadStat")+"]]></load_status>");
						xmlDataBuff.append("<load_order><![CDATA["+batchloadDetailMap.get("loadOrder")+"]]></load_order>");
						xmlDataBuff.append("<thread_key><![CDATA["+batchloadDetailMap.get("threadKey")+"]]></thread_key>");
						xmlDataBuff.append("<dependency><![CDATA["+batchloadDetailMap.get("dependency")+"]]></dependency>");
						xmlDataBuff.append("<tran_id__ref><![CDATA["+batchloadDetailMap.get("tranIdRef")+"]]></tran_id__ref>");
						xmlDataBuff.append("<error_descr><![CDATA["+batchloadDetailMap.get("errorMessage")+"]]></error_descr>");
						xmlDataBuff.append("<edi_addr><![CDATA["+batchloadDetailMap.get("ediAddr")+"]]></edi_addr>");
						xmlDataBuff.append("<template_id><![CDATA["+batchloadDetailMap.get("xfrmTemplate")+"]]></template_id>");
						xmlDataBuff.append("<add_date><![CDATA["+batchloadDetailMap.get("addDate")+"]]></add_date>");
						xmlDataBuff.append("<add_user><![CDATA["+batchloadDetailMap.get("addUser")+"]]></add_user>");
						xmlDataBuff.append("<chg_date><![CDATA["+batchloadDetailMap.get("chgDate")+"]]></chg_date>");
						xmlDataBuff.append("<chg_user><![CDATA["+batchloadDetailMap.get("chgUser")+"]]></chg_user>");						
						xmlDataBuff.append("</Detail1>");

						mailInfoXml = new StringBuffer();

						// The mail request names the format code, carries the row details as
						// XML_DATA and the saved transaction XML unchanged, and asks for an HTML
						// message.
						mailInfoXml.append("<?xml version=\"1.0\" ?>");
						mailInfoXml.append("<Root>");
						mailInfoXml.append("<Header></Header>");
						mailInfoXml.append("<Errors></Errors>");
						mailInfoXml.append("<ENTITY_CODE><![CDATA["+userInfo.getLoginCode()+"]]></ENTITY_CODE>");
						mailInfoXml.append("<FORMAT_CODE><![CDATA["+formatCode+"]]></FORMAT_CODE>");

						mailInfoXml.append("<XML_DATA>"+xmlDataBuff.toString()+"</XML_DATA>");
						mailInfoXml.append("<TRANSACTION_XML>"+xmlStr+"</TRANSACTION_XML>");

						mailInfoXml.append("<MESSAGE_TYPE><![CDATA[text/html]]></MESSAGE_TYPE>");
						mailInfoXml.append("</Root>");

						BaseLogger.log("3", userInfo, null, 
								"mailInfoXml : ["+mailInfoXml+"]");

						emailObj.sendMail(mailInfoXml.toString(), "ITM", userInfo);

						emailObj = null;
					}
				}				
			}	
			catch(Exception e){
				e.printStackTrace();
				BaseLogger.log("0", userInfo, null, "Exception :: sendNotification : ["+e.getMessage()+"]");
			}
		}
		/**
		 * Fetches the INPUT_DATA value of one document from the enterprise's NoSQL store, using
		 * connection <enterprise>_NOSQL and the given collection. refId must be a valid ObjectId
		 * hex string. If it is not, or no document or destination exists, null is returned. The
		 * connection is always closed.
		 */
		private String getProcessData(String collection, String refId)
		{
			NoSQLConnection connection = null;
			String inputData = null;
			try
			{
				if(CommonConstants.API_FILE_DESTINATION != null && CommonConstants.API_FILE_DESTINATION.length() > 0)
				{
					NoSQLConnDriver connDriver = new NoSQLConnDriver();
					connection = connDriver.getConnectNoSQLDB(userInfo.getEnterprise()+"_NOSQL", CommonConstants.API_FILE_DESTINATION);
					connDriver = null;
					
					MongoDBHandler dbHandler = new MongoDBHandler(connection, collection);
					
					ObjectId mongoDBRefId = new ObjectId(refId);
					BaseLogger.log("3", userInfo, null, "mongoDBRefId : ["+mongoDBRefId+"]");
					
					JSONObject mongoDBDataJson = dbHandler.retrieve(mongoDBRefId);
					
					BaseLogger.log("3", userInfo, null, "mongoDBDataJson : ["+mongoDBDataJson+"]");
					
					if(mongoDBDataJson != null)
					{
						inputData = E12GenericUtility.getJSONValue(mongoDBDataJson, "INPUT_DATA");
					}
				}
			}catch (SQLException e)
			{
				BaseLogger.log("0", userInfo, null, "SQLException :: getProcessData : ["+ e.getMessage()+"]");
				e.printStackTrace();
			}catch (JSONException e)
			{
				BaseLogger.log("0", userInfo, null, "JSONException :: getProcessData : ["+ e.getMessage()+"]");
				e.printStackTrace();
			}catch (Exception e)
			{
				BaseLogger.log("0", userInfo, null, "Exception :: getProcessData : ["+ e.getMessage()+"]");
				e.printStackTrace();
			}
			finally
			{
				try {
					if (connection != null) {
						connection.close();
						connection = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			BaseLogger.log("3", userInfo, null, "inputData : ["+inputData+"]");
			
			return inputData;
		}
		/**
		 * Brings a file back for reprocessing. It looks in the common failed folder, then the
		 * common success folder, and renames the file into uploadFilePath. Enterprise-specific
		 * success or rejected paths are not searched, and a missing file or failed rename is only
		 * logged.
		 */
		private void moveFailedFileToUpload(String uploadFilePath, String fileName) 
		{
			File file = new File(commonUploadFailedFilePath + File.separator + fileName);
			if(file.exists())
			{
				File dir = new File(uploadFilePath);
				if (!dir.exists()) 
				{
					dir.mkdirs();
				}
				BaseLogger.log("3", userInfo, null, "dir --> ["+dir+"]");
				boolean success = file.renameTo(new File(dir, file.getName()));
				if (!success)
				{
					BaseLogger.log("3", userInfo, null, "File was not moved");
				}
			}else
			{
				BaseLogger.log("3", userInfo, null, "File not exist In the failed path" );
				file = new File(commonUploadSuccessFilePath + File.separator + fileName);
				if(file.exists())
				{
					File dir = new File(uploadFilePath);
					if (!dir.exists()) 
					{
						dir.mkdirs();
					}
					BaseLogger.log("3", userInfo, null, "dir --> ["+dir+"]");
					boolean success = file.renameTo(new File(dir, file.getName()));
					if (!success)
					{
						BaseLogger.log("3", userInfo, null, "File was not moved");
					}
				}
			}
		}
}
