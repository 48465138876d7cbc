/*
 * Receives multipart form posts from an authenticated client and handles one of two actions chosen
 * by the ACTION request parameter. For REMOTE_UPLOAD, the text parts are collected into local
 * strings and DETAIL_DATA_JSON becomes a map for E12CreateBatchLoadEjb.insertBatchData. Only when
 * that call returns SUCCESS are settings read from the REMOTE_OBJ_DATA JSON and passed, with the
 * other fields, to MasterApplyEJB.uploadBatchData. For MOVE_UPLOAD_FILE, the uploaded bytes are
 * written to two files under the configured temp folder. Errors are logged and printed, and
 * neither action writes anything to the response.
 */
package ibase.webitm.servlet;

import com.fasterxml.jackson.databind.ObjectMapper;

import ibase.servlet.AuthenticateServlet;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.E12CreateBatchLoadEjb;
import ibase.webitm.ejb.MasterApplyEJB;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Every request must pass the inherited authenticate(request) check before any upload work starts.
 */
public class RemoteUploadTemplateServlet extends  AuthenticateServlet{

	private static final long serialVersionUID = 1L;

	
	/**
	 * Delegates to doPost, so GET and POST share one path.
	 */
	public void doGet(HttpServletRequest request,HttpServletResponse response)throws IOException{
		doPost(request, response);
	}
	
	
	public void doPost(HttpServletRequest request,HttpServletResponse response)throws IOException{		
		
		HttpSession sess = null;
		UserInfoBean userInfo = null;		
		
		try {						
			// When authentication does not succeed, the failure is only logged and the response is
			// left empty.
			if (Boolean.valueOf(authenticate(request))) {				
				
				sess = request.getSession();
				BaseLogger.log("0", null, null,"RemoteUploadTemplateServlet :: ["+ sess.getId()+"]");
				// The user bean stored under USER_INFO is passed through unchanged to both EJB
				// calls in the REMOTE_UPLOAD path.
				userInfo = (UserInfoBean) sess.getAttribute("USER_INFO");
				
				uploadTemplateData(request, response,userInfo);

			}else {											
				BaseLogger.log("0", null, null,"Authentication Error Not Login");				
			}						
		} catch (BaseException e) {			
			BaseLogger.log("0", null, null," RemoteUploadTemplateServlet Authentication Exception [" + e.getMessage()+"]");
			e.printStackTrace();			
		}
		
	}


	/**
	 * An ACTION value other than the two handled here, or a missing one, makes this method do
	 * nothing.
	 */
	private void uploadTemplateData(HttpServletRequest request,	HttpServletResponse response, UserInfoBean userInfo) throws ITMException {
		
		String action = request.getParameter("ACTION");
		BaseLogger.log("2", null, null,"action : [" + action + "]");
		
		if ("REMOTE_UPLOAD".equals(action)){
			// Each field starts as an empty string, so a part missing from the form is passed on
			// as empty rather than null.
			String remoteData = "";
			String detailDataMapJson = "";
			String editOpt = "";
			String batchNo = "";
			String objName = "";
			String uploadFileName = "";
			String xtraParams = "";			
			String excelFilePath = "";
			
			DiskFileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload uploadFile = new ServletFileUpload(factory);
			List<FileItem> formItems;
			try {
				// The request body is parsed once here into all of its parts, so it cannot be read
				// again later in the request.
				formItems = uploadFile.parseRequest(request);
				BaseLogger.log("3", null, null, "formItems : [" + formItems + "]");
				if (formItems != null) {
					String fieldName = "";
					// Field names are matched ignoring case, and each match overwrites its
					// variable, so if a name repeats, the last part wins.
					for (FileItem item : formItems) {									
						fieldName = item.getFieldName();
						BaseLogger.log("3", null, null, "fieldName : [" + fieldName + "]");
						if("REMOTE_OBJ_DATA".equalsIgnoreCase(fieldName)){
							remoteData = item.getString();
							BaseLogger.log("3", null, null, "remoteData: [" + remoteData + "]");
						}
						if("DETAIL_DATA_JSON".equalsIgnoreCase(fieldName)){								
							detailDataMapJson = item.getString();
							BaseLogger.log("3", null, null, " detailDataMapJson: [" + detailDataMapJson + "]");
						}
						if("EDITOPT".equalsIgnoreCase(fieldName)){
								editOpt = item.getString();
								BaseLogger.log("3", null, null, "editOpt: [" + editOpt + "]");
							}
						if("BATCH_NO".equalsIgnoreCase(fieldName)){
								batchNo = item.getString();
								BaseLogger.log("3", null, null, " batchNo: [" + batchNo + "]");
							}
						if("OBJ_NAME".equalsIgnoreCase(fieldName)){
								objName = item.getString();
								BaseLogger.log("3", null, null, "objName: [" + objName + "]");
							}
						if("UPLOAD_FILE_NAME".equalsIgnoreCase(fieldName)){
								uploadFileName = item.getString();
								BaseLogger.log("3", null, null, " uploadFileName: [" + uploadFileName + "]");
							}
						if("XTRA_PARAMS".equalsIgnoreCase(fieldName)){
								xtraParams = item.getString();
								BaseLogger.log("3", null, null, "xtraParams: [" + xtraParams + "]");
							}
						if("EXCEL_FILE_PATH".equalsIgnoreCase(fieldName)){
								excelFilePath = item.getString();
								BaseLogger.log("3", null, null, " excelFilePath: [" + excelFilePath + "]");
							}	
					}
				}
			} catch (FileUploadException e) {
				BaseLogger.log("3", null, null, "In the FileUploadException : ["	+ e.getMessage() + "]");
				e.printStackTrace();
			}
		
			try {
				ObjectMapper mapper = new ObjectMapper();
				// Reading into a LinkedHashMap keeps the key order of the JSON object when the map
				// is handed to insertBatchData.
				LinkedHashMap<String, String> detailDataMap = mapper.readValue(detailDataMapJson,LinkedHashMap.class);
				BaseLogger.log("3", null, null, "detailDataMap: [" + detailDataMap + "]");
				E12CreateBatchLoadEjb batchLoadEjb = new E12CreateBatchLoadEjb();				
				String batchDataResponse = batchLoadEjb.insertBatchData(detailDataMap, editOpt, batchNo, objName, uploadFileName, xtraParams, userInfo);
				batchLoadEjb = null;
				BaseLogger.log("3",userInfo,null,"batchDataResponse : ["+ batchDataResponse + "]");
				// The second stage runs only when insertBatchData returns SUCCESS in any letter
				// case. Any other string ends the action after it is logged.
				if("SUCCESS".equalsIgnoreCase(batchDataResponse)){
					String tableName = "";
					String tranIdCol = "";
					String fileType = "";
					String templateKey = "";
					boolean isBatchIdColExist = false;
					String tempName = "";
					String loadMode = "";
					String sessionId="";
					boolean isDataUploadAutoConfirm = false; 
					// Each key is optional, and a missing key keeps its default of an empty string
					// or false. A JSONException, for example on an empty remoteData, stops reading
					// at that point, but the values already read are still passed to
					// uploadBatchData.
					try {
						JSONObject remoteDataJson = new JSONObject(remoteData);
						BaseLogger.log("3",null,null,"remoteDataJson :[" + remoteDataJson +"]");
						if (remoteDataJson.has("TABLE_NAME")) {
							tableName = remoteDataJson.getString("TABLE_NAME");
						}
						if (remoteDataJson.has("TRAN_ID_COL")) {	
							tranIdCol = remoteDataJson.getString("TRAN_ID_COL");
						}
						if (remoteDataJson.has("FILE_TYPE")) {
							fileType = remoteDataJson.getString("FILE_TYPE");
						}
						if (remoteDataJson.has("TEMP_KEY")) {
							templateKey = remoteDataJson.getString("TEMP_KEY");
						}	
						if (remoteDataJson.has("IS_BATCHID_COL_EXIST")) {
							// getBoolean accepts a JSON boolean or the strings true/false in any
							// case. Any other value throws, so the keys after this one are
							// skipped.
							isBatchIdColExist = remoteDataJson.getBoolean("IS_BATCHID_COL_EXIST");
						}
						if (remoteDataJson.has("TEMP_NAME")) {
							tempName = remoteDataJson.getString("TEMP_NAME");
						}
						if (remoteDataJson.has("LOAD_MODE")) {
							loadMode = remoteDataJson.getString("LOAD_MODE");
						}	
						if (remoteDataJson.has("SESSION_ID")) {
							sessionId = remoteDataJson.getString("SESSION_ID");							
						}	
						if (remoteDataJson.has("AUTO_CONFIRM")) {
							isDataUploadAutoConfirm = remoteDataJson.getBoolean("AUTO_CONFIRM");
						}
					} catch (JSONException e) {
						BaseLogger.log("0", null, null,"In the JSONException :[" + e.getMessage()+"]");
						e.printStackTrace();
						
					}
					 
					MasterApplyEJB masterApply = new MasterApplyEJB();
					BaseLogger.log("3",userInfo,null,"isDataUploadAutoConfirm : [" + isDataUploadAutoConfirm + "]");
					// The auto-confirm flag is set on this instance before uploadBatchData is
					// called on it.
					masterApply.setDataUploadAutoConfirm(isDataUploadAutoConfirm);
					// The raw remoteData text is also passed along with the values extracted from
					// it. The returned string is only logged.
					String retString = masterApply.uploadBatchData(objName,
							tableName, tranIdCol, excelFilePath, fileType, templateKey, batchNo, isBatchIdColExist,  xtraParams,
							userInfo,tempName,sessionId,loadMode, remoteData.toString());
					BaseLogger.log("3",userInfo,null,"returnStr : [" + retString + "]");
					
					masterApply = null;
				}
			} catch (SQLException e) {
				BaseLogger.log("0", null, null,"In the RemoteUploadTemplateServlet SQLException : ["+ e.getMessage() + "]");
				e.printStackTrace();
			} catch (ITMException e) {
				BaseLogger.log("0", null, null,"In the RemoteUploadTemplateServlet ITMException : ["+ e.getMessage() + "]");
				e.printStackTrace();
			} catch (Exception e) {
				BaseLogger.log("0", null, null,"In the RemoteUploadTemplateServlet Exception : ["+ e.getMessage() + "]");
				e.printStackTrace();
			}			 
			
		}
		else if("MOVE_UPLOAD_FILE".equals(action)){			
			String newFileName = "";
			// The array starts with one byte, so if no UPLOAD_FILE_DATA part arrives, a single
			// zero byte is what gets written.
			byte[] uploadFileData = new byte[1];
			DiskFileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload uploadFile = new ServletFileUpload(factory);
			List<FileItem> formItems;
			try {
				formItems = uploadFile.parseRequest(request);
				if (formItems != null) {
					String fieldName = "";
					for (FileItem item : formItems) {									
						fieldName = item.getFieldName();
						// The name is taken from any part that carries a file name, not only
						// UPLOAD_FILE_DATA, so the last such part decides it. File.getName keeps
						// only the final path segment of the client's name.
						if (item.getName() != null) {
							newFileName = new File(item.getName()).getName();
						}
						BaseLogger.log("3", null, null, "newFileName :[" + newFileName + "]");
						if("UPLOAD_FILE_DATA".equalsIgnoreCase(fieldName)){
							// get() returns the whole content of the part as a byte array.
							uploadFileData =item.get();
							BaseLogger.log("3", null, null, " bytes: [" + uploadFileData + "]");
						}						
					}
				}
			} catch (FileUploadException e) {
				BaseLogger.log("3", null, null, "In the FileUploadException : ["	+ e.getMessage() + "]");
				e.printStackTrace();
			}
			
			// The uploaded bytes are written both to the temp folder and to its "to_upload" sub folder
			File errorFilePathDir = new File(CommonConstants.TEMP_FOLDER);
			if (!errorFilePathDir.exists()) {
				errorFilePathDir.mkdirs();				
			}
			
				String errorFilePath = errorFilePathDir + File.separator + newFileName ;
				File tempErrorFile = new File(errorFilePath);
			
				// mkdirs creates the temp folder and the to_upload folder in one call if either is
				// missing.
				File toUploadDumpDir = new File(CommonConstants.TEMP_FOLDER + File.separator+ "to_upload");
				if(!toUploadDumpDir.exists()){
					toUploadDumpDir.mkdirs();
				}
				
				
				String uploadFilepath = toUploadDumpDir + File.separator + newFileName;
				File tempUploadFile = new File(uploadFilepath);
			
			
			 
			 try 
			 {			
				 // Opening a FileOutputStream truncates an existing file, so an upload with a name
				 // already in the folder replaces that file's content.
				 if(!tempErrorFile.exists()){
					 tempErrorFile.createNewFile();
				 }
				 // The first copy is written and closed before the second is opened. If the first
				 // copy fails, control jumps to the catch and the second copy is never written.
				 FileOutputStream tempFileOutputStrem = new FileOutputStream(tempErrorFile);			 
				 tempFileOutputStrem.write(uploadFileData);			 	 
				 tempFileOutputStrem.close();			 			 
				 BaseLogger.log("3", null, null, "Successfully byte inserted : tempFile");
				 
				 if(!tempUploadFile.exists()){
					 tempUploadFile.createNewFile();
				 }
					FileOutputStream fileOutputStream = new FileOutputStream(tempUploadFile);		 	 
					fileOutputStream.write(uploadFileData);		 	 
					fileOutputStream.close(); 
					BaseLogger.log("3", null, null, "Successfully byte inserted : file");
			 } catch (Exception e) { 
				 BaseLogger.log("0", null, null, "Exception: "+ e.getMessage());
				 e.printStackTrace();
			 }			
		}
	}
					
					
}
