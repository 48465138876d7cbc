/*
 * Scheduled job that moves batch-load rows from one load status to another. schedule(String)
 * parses a parameter XML for user context and the old and new statuses, then opens one connection
 * that both helpers share. It selects the BATCHLOAD rows with the old status and asks the database
 * function FN_IS_UPDATE_BATCH_STAT about each row. Rows the function rejects are dropped, and the
 * rest go to MasterApplyEJB.updateBatchLoad with the new status. The connection is closed in a
 * finally block.
 */
package ibase.webitm.ejb;

import ibase.scheduler.ejb.BaseRegisteredEJB;
import ibase.scheduler.utility.interfaces.Schedule;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class UpdateBatchloadEJB extends BaseRegisteredEJB implements UpdateBatchloadEJBLocal, UpdateBatchloadEJBRemote, Schedule {


	/**
	 * Does no work and returns null, so only the XML overload performs the status change.
	 */
	@SuppressWarnings("rawtypes")
	public String schedule(HashMap param)  {
		return null;
	}
	
	@Override
	public String schedulePriority(String paramString) {
		return null;
	}

	/**
	 * Returns null on every path; exceptions are logged and swallowed, so the scheduler cannot
	 * tell success from failure by the result.
	 */
	@Override
	public String schedule(String scheduleParamXML) {

		Connection conn = null;
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();			
			BaseLogger.log("3", null, null, " UpdateBatchloadEJB scheduleParamXML : ["+ scheduleParamXML + "]");
			
			Document paramDom = genericUtility.parseString(scheduleParamXML);
			// Uses the first child node of the first USERINFOXML element; if that element is
			// absent, item(0) is null, and the resulting NullPointerException ends the run in the
			// catch below.
			String userInfoList = genericUtility.serializeDom(paramDom.getElementsByTagName("USERINFOXML").item(0).getChildNodes().item(0));
			UserInfoBean userInfo = new UserInfoBean(userInfoList);

			String oldStatus = "";
			String newStatus = "";
			NodeList paramList = paramDom.getElementsByTagName("ACTUALPARAMETER");
			int noOfParam = paramList.getLength();
			
			// first parameter is the current load status, second the status to set
			for (int paramCnt = 0; paramCnt < noOfParam; paramCnt++) {				
				
				// An empty ACTUALPARAMETER element has no first child, which raises a
				// NullPointerException and aborts the run; parameters after the second are read
				// but ignored.
				String value = paramList.item(paramCnt).getFirstChild().getNodeValue();		
				// A literal "null" in any case is treated like an empty value.
				value = ((value == null || value.length() == 0 || value.equalsIgnoreCase("null")) ? "" : value);				
				if(paramCnt == 0){					
					oldStatus = value;
				}
				if(paramCnt == 1){					
					newStatus = value;
				}
			}
			
			oldStatus = E12GenericUtility.checkNull(oldStatus);
			newStatus = E12GenericUtility.checkNull(newStatus);
			BaseLogger.log("3", null, null, "status : ["+ oldStatus + "], newStatus : [" + newStatus + "]" );
			
			// Missing values fall back to defaults: parameters "" and "X" give oldStatus G and
			// newStatus X.
			if(oldStatus.length() == 0){
				oldStatus = "G";
			}
			if(newStatus.length() == 0){
				newStatus = "N";
			}
			
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(userInfo.getTransDB());
			connDriver = null;
			
			
			// Keys run 1..n in query order; an exception here propagates as ITMException to the
			// catch below.
			HashMap<Integer, HashMap<String, String>> dataMap = getBatchDetails(oldStatus, conn, userInfo);
			
			if (dataMap.size() > 0) {
				
				String batchId = "";
				String tranSl = "";
				boolean isToUpdateBatchStatus = false;
				ArrayList<Integer> removeIndexList = new ArrayList<Integer>();
				
				// Keys to drop are collected first and removed after the loop, because removing
				// from a HashMap while iterating its entrySet would throw
				// ConcurrentModificationException.
				for (Map.Entry<Integer, HashMap<String, String>> dataEntry : dataMap.entrySet()) {

					HashMap<String, String> tempDataMap = dataEntry.getValue();

					batchId = E12GenericUtility.checkNull(tempDataMap.get("BATCH_ID"));
					tranSl = E12GenericUtility.checkNull(tempDataMap.get("TRAN_SL"));

					// One database call per row; a failing call counts as false, so that row is
					// dropped rather than updated.
					isToUpdateBatchStatus = isToUpdateBatchStatus(batchId, tranSl, conn, userInfo);

					if (!isToUpdateBatchStatus) {
						removeIndexList.add(dataEntry.getKey());
					}
					BaseLogger.log("3", userInfo, null, "batchId : ["+ batchId+ "], tranSl ["+ tranSl+ "], isToUpdateBatchStatus ["+ isToUpdateBatchStatus+ "]");
				}

				for (Integer index : removeIndexList) {
					dataMap.remove(index);
				}
				BaseLogger.log("3", userInfo, null, "updated dataMap : [" + dataMap + "]");
				
				// The size check happens before filtering, so updateBatchLoad is still called with
				// an empty map when every row was rejected.
				MasterApplyEJB masterApply = new MasterApplyEJB();
				masterApply.updateBatchLoad(dataMap, newStatus, null, userInfo);
				masterApply = null;
				BaseLogger.log("3", userInfo, null, "updated..");
				return null;
			}			
			// Reached only when the query returned no rows for oldStatus.
			BaseLogger.log("0", null, null, "No data Found to change the load status");
		}catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception in UpdateBatchloadEJB :: schedule() : [" + e.getMessage() + "]");
			e.printStackTrace();
		}finally {
			try{
				// Runs on every path, including the early return after the update, so the
				// connection opened above is released once.
				if (conn != null){
					conn.close();
					conn = null;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		} 		
		return null;
	}

	
	/**
	 * Builds a map of BATCH_ID and TRAN_SL pairs for every BATCHLOAD row whose LOAD_STAT equals
	 * status. Any failure is rethrown as ITMException.
	 */
	private HashMap<Integer, HashMap<String, String>> getBatchDetails(String status, Connection conn, UserInfoBean userInfo)	throws ITMException {
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		HashMap<Integer, HashMap<String, String>> dataMap = new HashMap<Integer, HashMap<String, String>>();
		try{
			String sql ="";
			String batchId = "";
			String tranSl = "";
			int index = 0;		
			
			sql = "SELECT BATCH_ID, TRAN_SL FROM BATCHLOAD WHERE LOAD_STAT = ?";
			
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, status);
			rs = pstmt.executeQuery();
			
			while(rs.next()){
				
				batchId = E12GenericUtility.checkNull(rs.getString("BATCH_ID"));
				tranSl = E12GenericUtility.checkNull(rs.getString("TRAN_SL"));
				
				HashMap<String, String> tempMap = new HashMap<String, String>();
				tempMap.put("BATCH_ID", batchId);
				tempMap.put("TRAN_SL", tranSl);
				
				// The pre-increment makes the first key 1, so three rows give keys 1, 2 and 3.
				dataMap.put(++index, tempMap);				
			}
			
			BaseLogger.log("3", userInfo, null, "dataMap : [" + dataMap + "]");
			
			// Closing and nulling here lets the finally block skip a second close.
			if (rs != null){
				rs.close();
				rs = null;
			}
			
			if (pstmt != null){
				pstmt.close();
				pstmt = null;
			}			
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Excetion In getBatchDetails : [" + e.getMessage() + "]");
			e.printStackTrace();
			throw new ITMException(e);
		} finally {

			try{
				if (rs != null){
					rs.close();
					rs = null;
				}
				if (pstmt != null){
					pstmt.close();
					pstmt = null;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return dataMap;
	}

	/**
	 * Returns true only when FN_IS_UPDATE_BATCH_STAT returns Y or true, ignoring case; any other
	 * value or an exception yields false.
	 */
	private boolean isToUpdateBatchStatus(String batchId, String tranSl, Connection conn, UserInfoBean userInfo)	{
		
		boolean isUpdate = false;
		CallableStatement cStmt = null;
		
		try {
			// In JDBC call syntax the first placeholder is the function result, so the inputs are
			// bound at indexes 2 and 3.
			cStmt = conn.prepareCall("{? = call FN_IS_UPDATE_BATCH_STAT(?,?)}");
			cStmt.registerOutParameter(1, java.sql.Types.VARCHAR);
			
			cStmt.setString(2, batchId);
			cStmt.setString(3, tranSl);
			
			// Runs the call; the VARCHAR result is read from out parameter 1 only after execution.
			cStmt.executeUpdate();
			String isToUpdate = E12GenericUtility.checkNull(cStmt.getString(1));

			if ("Y".equalsIgnoreCase(isToUpdate) || "true".equalsIgnoreCase(isToUpdate)) {
				isUpdate = true;
			}
			cStmt.close();
			cStmt = null;

		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Excetion In getUpdatedStatus : [" + e.getMessage() + "]");
			e.printStackTrace();
			isUpdate = false;
		} finally {
			try {
				if (cStmt != null) {
					cStmt.close();
					cStmt = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isUpdate;
	}
}
