/*
 * Runs one data-upload call on its own thread and records its errors in a map that the caller
 * supplies. The constructor only stores the upload arguments. run logs start and end around
 * processData, which creates a MasterApplyEJB, passes on the auto-confirm flag, calls uploadData
 * and merges the returned error lists into errorDataMap. Nothing is returned, so the caller reads
 * the outcome from its own map once the thread finishes.
 */
package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.MasterApplyEJB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UploadThread implements Runnable {

	private String uploadData;
	private String batchId;
	private String pkValue;
	private String filePath;
	private String templateKey;
	private String fileType;
	private String uploadFilePath;
	private String tableName;
	private String tranIdCol;
	private String tempName;
	private String sessionId;
	private String remoteData;

	private UserInfoBean userInfo;
	private int tranSl;
	boolean isBatchIdColExist;
	boolean isAutoConfirm;
	/**
	 * Caller-owned map of error lists; this class only writes to it, keyed by the position
	 * uploadData reports or by tranSl when the call fails.
	 */
	private HashMap<Integer, ArrayList<String>> errorDataMap;

	public UploadThread(String tableName, String tranIdCol, String pkValue, String xmlStr, String fileType,
			String filePath, String uploadFilePath, String batchNo, int tranSl, String templateKey,
			boolean isBatchIdColExist, UserInfoBean userInfo, String tempName, String sessionId,
			HashMap<Integer, ArrayList<String>> errorDataMap, String remoteData, boolean isAutoConfirm) {
		this.tableName = tableName;
		this.tranIdCol = tranIdCol;
		this.pkValue = pkValue;
		this.uploadData = xmlStr;
		this.filePath = filePath;
		this.fileType = fileType;
		this.uploadFilePath = uploadFilePath;
		this.batchId = batchNo;
		this.tranSl = tranSl;
		this.templateKey = templateKey;
		this.isBatchIdColExist = isBatchIdColExist;
		this.userInfo = userInfo;
		this.tempName = tempName;
		this.sessionId = sessionId;
		this.errorDataMap = errorDataMap;
		this.remoteData = remoteData;
		this.isAutoConfirm = isAutoConfirm;
	}

	@Override
	public void run() {
		BaseLogger.log("2", null, null,	Thread.currentThread().getName()+" Start.");		
		processData();
		BaseLogger.log("2", null, null,	Thread.currentThread().getName()+" End.");
	}

	private void processData() {
		try {
			MasterApplyEJB masterApply = new MasterApplyEJB();
			// Set before uploadData so the upload runs with the auto-confirm choice this thread
			// was built with.
			masterApply.setDataUploadAutoConfirm(this.isAutoConfirm);
			HashMap<Integer, ArrayList<String>> uploadDataRes = masterApply.uploadData(uploadData, tableName, tranIdCol,pkValue, 
					filePath, fileType, uploadFilePath, batchId, tranSl, templateKey, isBatchIdColExist, userInfo, tempName, sessionId, remoteData);

			BaseLogger.log("3", null, null,"uploadDataRes : ["+uploadDataRes+"]");
			// Each result entry is copied under its own key, replacing any list already stored
			// under that key.
			for (Map.Entry<Integer, ArrayList<String>> entry : uploadDataRes.entrySet()) {
				int dataStartFrom = entry.getKey();
				ArrayList<String> errorMsg = entry.getValue();
				errorDataMap.put(dataStartFrom, errorMsg);
			}
			masterApply = null;

		} catch (Exception e) {
			// Any failure, including a null result from uploadData, is stored as one message under
			// tranSl, so the caller still finds an entry for this batch; the message may be null
			// when the exception carries none.
			BaseLogger.log("0", null, null, "processData :: Exception - ["+e.getMessage()+"]");
			ArrayList<String> errorMsg = new ArrayList<String>();
			errorMsg.add(e.getMessage());
			errorDataMap.put(tranSl, errorMsg);
		}
	}
}
