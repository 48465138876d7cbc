package ibase.scheduler.ejb;

import ibase.scheduler.utility.ScheduleModel;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.utility.ITMException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import javax.ejb.Stateless;
import org.w3c.dom.Document;

/**
 * This class does the DB activities w.r.t Scheduler
 *
 */

@Stateless
public class ScheduleInfoEJB implements ScheduleInfoLocal, ScheduleInfoRemote{

	
	/**
	 * Static, so one cache keyed by schedule id is shared by every bean instance. Entries are
	 * added on the first lookup of an id and replaced when a schedule is cancelled; nothing here
	 * removes them.
	 */
	static HashMap scheduleinfoMap = new HashMap();
	
		
	public String getSelScheduledFromDB(String schID,UserInfoBean userInfo) throws RemoteException, BaseException {
		
		Connection conn = null ;
		PreparedStatement pstmtSch = null ;
		String scheduleStr = null;
		String sqlQuery = "";
		
		try {
			StringBuffer schBuffer  = new StringBuffer("<ROOT><SCHEDULES>");
			ConnDriver mConnDriver = new ConnDriver();
			String transDB = "Driver" ;
			conn = mConnDriver.getConnectDB(transDB); 
			String appServerIP = getAppServerIPAddr();
			
			BaseLogger.log("3", null, null, "appServerIP getSelScheduledFromDB userInfo =[ "+appServerIP+"]");
			new E12GenericUtility();
			
			sqlQuery = "SELECT " +
			"SI.SCHEDULE_ID, SI.SCHEDULE_NAME, " +
			"SI.OWNER, SI.OWNER_TYPE, " +
			"SI.START_DATE, SI.START_TIME, SI.INTERVAL, "+
			"SI.RUNMODE, "+
			"SI.SCHEDULE_OBJ_ID, SI.SCHEDULE_OBJ_NAME, SI.SCHEDULE_OBJ_TYPE, "+
			"SI.USERINFO_XML, SI.ACTUALPARAMETERS, "+
			"SC.DESCR, SC.SCHEDULE_TYPE, " +
			"SC.LAST_FIRED_ON, SC.REP_FREQ, "+
			"SC.END_DATE, SC.LAST_FIRED_DATE, SC.NEXT_DUE_DATE," +
			" SI.EXCLUDE_START_DAY,SI.EXCLUDE_START_TIME,SI.EXCLUDE_END_DAY,SI.EXCLUDE_END_TIME,SI.BUSI_EVENT "+  
			"FROM SCHEDULES_INFO SI, SCHEDULES SC "+
			"where SI.SCHEDULE_ID = SC.SCHEDULE_ID " +
			"AND SC.SCHEDULE_ID = ? ";
			
			pstmtSch = conn.prepareStatement(sqlQuery);
			pstmtSch.setString(1, schID);
			ResultSet rsSch = pstmtSch.executeQuery();
			
			String excStartDay = "";
			String excStartTime = "";
			String excEndDay = "";
			String excEndTime = "";
			// Only the first matching row is used. When no row matches, the result is the empty
			// wrapper <ROOT><SCHEDULES></SCHEDULES></ROOT>.
			if(rsSch.next()) {
				
				excStartDay =  checkNull(rsSch.getString("EXCLUDE_START_DAY"));
				excStartTime =  checkNull(rsSch.getString("EXCLUDE_START_TIME"));
				excEndDay =  checkNull(rsSch.getString("EXCLUDE_END_DAY"));
				excEndTime =  checkNull(rsSch.getString("EXCLUDE_END_TIME"));
				
				schBuffer.append("<SCHEDULE id=\"" + checkNull(rsSch.getString("SCHEDULE_ID")) + "\" schtype=\""+ checkNull(rsSch.getString("SCHEDULE_TYPE")) +"\">");
				schBuffer.append("<NAME><![CDATA[" + checkNull(rsSch.getString("SCHEDULE_NAME")) + "]]></NAME>");
				schBuffer.append("<SCHEDULEINFO/>");
				schBuffer.append("<OWNER TYPE=\"" + checkNull(rsSch.getString("OWNER_TYPE")) + "\"><![CDATA[" + checkNull(rsSch.getString("OWNER")) + "]]></OWNER>");
				schBuffer.append("<START_DATE><![CDATA[" + checkNull(rsSch.getString("START_DATE")) + "]]></START_DATE>");
				schBuffer.append("<START_TIME><![CDATA[" + checkNull(rsSch.getString("START_TIME")) + "]]></START_TIME>");
				schBuffer.append("<LAST_SCH_FIRE_ON><![CDATA[" + checkNull(rsSch.getString("LAST_FIRED_ON")) + "]]></LAST_SCH_FIRE_ON>");
				schBuffer.append("<NEXT_DUE_DATE><![CDATA[" + checkNull(rsSch.getString("NEXT_DUE_DATE")) + "]]></NEXT_DUE_DATE>");
				schBuffer.append("<INTERVAL><![CDATA[" + checkNull(rsSch.getString("INTERVAL")) + "]]></INTERVAL>");
				// These elements are always emitted with the literal text "null", not an absent
				// value.
				schBuffer.append("<SCHEDULE_SEQ><![CDATA[null]]></SCHEDULE_SEQ><EXCEPTION_TYPE><![CDATA[null]]></EXCEPTION_TYPE><CRITERIA><![CDATA[null]]></CRITERIA><DEBUG_MODE><![CDATA[null]]></DEBUG_MODE>");
				// STATUS is filled from SCHEDULE_TYPE, the same column used for the schtype
				// attribute.
				schBuffer.append("<STATUS><![CDATA["+checkNull(rsSch.getString("SCHEDULE_TYPE"))+"]]></STATUS>");
				schBuffer.append("<EXCLUDE_START_DAY><![CDATA[" + excStartDay + "]]></EXCLUDE_START_DAY>");
				schBuffer.append("<EXCLUDE_START_TIME><![CDATA[" + excStartTime + "]]></EXCLUDE_START_TIME>");
				schBuffer.append("<EXCLUDE_END_DAY><![CDATA[" + excEndDay + "]]></EXCLUDE_END_DAY>");
				schBuffer.append("<EXCLUDE_END_TIME><![CDATA[" + excEndTime + "]]></EXCLUDE_END_TIME>");
				schBuffer.append("<BUSI_EVENT><![CDATA[" + checkNull(rsSch.getString("BUSI_EVENT")) + "]]></BUSI_EVENT>");
				
				// USERINFO_XML is appended as raw markup, not inside CDATA. It must be a
				// well-formed fragment or the resulting document will not parse.
				schBuffer.append(checkNull(rsSch.getString("USERINFO_XML")));
				schBuffer.append("<RUNMODE><![CDATA["+checkNull(rsSch.getString("RUNMODE"))+"]]></RUNMODE>");
				
				schBuffer.append("<SCHEDULE_OBJ id=\"" + checkNull(rsSch.getString("SCHEDULE_OBJ_ID")) + "\" name=\"" + checkNull(rsSch.getString("SCHEDULE_OBJ_NAME")) + "\" type=\"" +checkNull(rsSch.getString("SCHEDULE_OBJ_TYPE")) + "\">");
				
				String actualData = checkNull(rsSch.getString("ACTUALPARAMETERS"));
				// ACTUALPARAMETERS is likewise inserted raw as child content of SCHEDULE_OBJ, so
				// it must be well-formed XML.
				schBuffer.append(actualData);
				schBuffer.append("</SCHEDULE_OBJ></SCHEDULE>");
				
			}
			
			if(pstmtSch != null) {
				pstmtSch.close();
				pstmtSch = null;
			}
			
			if(rsSch != null) {
				rsSch.close();
				rsSch = null;
			}
			
			schBuffer.append("</SCHEDULES></ROOT>");
			scheduleStr = schBuffer.toString();
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			throw new BaseException(e);
		} finally {
			try {
				if(pstmtSch != null) {
					pstmtSch.close();
					pstmtSch = null;
				}
				
				if(conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return scheduleStr;
	}
	
	/**
	 * Updates the status( active or canceled) of selected schedule to DB
	 */
	@Override
	public void updateSelectedScheduleStatus(String scheduleId, String status) throws RemoteException, BaseException{
		// Delegates with no user info.
		updateSelectedScheduleStatus( scheduleId, status, null);
	}

	@Override
	public void updateSelectedScheduleStatus(String scheduleId, String status, UserInfoBean userInfo) throws RemoteException, BaseException {
		Connection conn = null ;
		try{
			BaseLogger.log("3", null, null, "sScheduleInfoEJB >> updateSelectedScheduleStatus is called >> scheduleId :: [" +scheduleId +"] status :: [" + status + "]");
			
			E12GenericUtility genericUtility = new E12GenericUtility();
			ScheduleModel schModel = getSelectedScheduleModel(scheduleId, status, userInfo);
			
			if(schModel != null){
				// update the status in model
				schModel.setStatus(status);
				
				Document newScheduleDom = null;
				
				// On cancel ("C") the cached entry is replaced by a fresh model built from the
				// "stop" form of the XML. For any other status the cached object itself was
				// already changed by setStatus above, because it is the same instance held in the
				// map.
				if(status.equalsIgnoreCase("C")) {
					ScheduleModel schModel1 = new ScheduleModel(schModel.toString("stop"));
					schModel1.setStatus(status);
					scheduleinfoMap.put(scheduleId, schModel1);
					newScheduleDom = genericUtility.parseString(schModel.toString("stop"));
				}
				else newScheduleDom = genericUtility.parseString(schModel.toString());
				
				// update the status in DB
				boolean isUpdated = updateStatusToDB(scheduleId, status, conn, userInfo);
				
				BaseLogger.log("3", null, null, "ScheduleInfoEJB >> updateSelectedScheduleStatus isUpdateddd ["
						+ isUpdated + "]");
				String action = "update";
				// This reads the model back from the cache rather than using schModel. After a
				// cancel it is the rebuilt "stop" model, otherwise it is the same object already
				// updated, so the XML sent to modifyInfo always carries the new status.
				ScheduleModel schModelDB = (ScheduleModel) scheduleinfoMap.get(scheduleId);
				String changedXmlStr = schModelDB.toString();
				this.modifyInfo(changedXmlStr, action, userInfo);
			}
			
		}catch (Exception e) {
			throw new BaseException (e);
		} finally {
			try {
				if(conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the Schedule model based on scheduleid and status
	 */
	@Override
	public ScheduleModel getSelectedScheduleModel(String scheduleId, String status) throws RemoteException, BaseException{
		// Delegates with no user info, so a cache miss is parsed without a user context.
		return getSelectedScheduleModel( scheduleId, status, null);
	}
	
	public ScheduleModel getSelectedScheduleModel(String scheduleId, String status, UserInfoBean userInfo) throws RemoteException, BaseException{
		ScheduleModel schModel = null;
		BaseLogger.log("2", null, null, "ScheduleInfoEJB >> getSelectedScheduleModel is called......["+ scheduleId+"]"+
				"::status::["+status+"]"+
				"::scheduleinfoMap::["+scheduleinfoMap+"]");
		try{
			//checking in Map first...............
			if(scheduleinfoMap.get(scheduleId) != null ){
				schModel = (ScheduleModel)scheduleinfoMap.get(scheduleId);
			}else{//checking in DB else............
				BaseLogger.log("3", null, null, "Getting new model....");
				schModel = parseSelecedSchedule(scheduleId, userInfo);
				scheduleinfoMap.put(scheduleId, schModel);
			}
			return schModel;
		}catch (BaseException be) {
			throw be;
		}catch (Exception e) {
			throw new BaseException (e);
		} 
	}
	
	@Override
	public LinkedHashMap getSchedulesInfoList() throws ITMException {
		return getSchedulesInfoList(null);
	}
	
	public LinkedHashMap getSchedulesInfoList(UserInfoBean userInfo) throws ITMException {
		
		BaseLogger.log("2", null, null, "inside getSchedulesInfoList.........");
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		String	sql = "";
		int	num = 0;
		String userId = "";
		String scheduleId = "";
		String scheduleName = "";
		String scheduleType = "";
		String startDate = "";
		String startTime = "";
		String scheduleObjId = "";
		String scheduleObjName = "";
		String scheduleObjType = "";
		String serverIP = "";
		String interval = "";
		String excludeStartTime = "";
		String excludeEndTime = "";
		String excludeStartDay = "";
		String excludeEndDay = "";
		String status = "";
		String actParameter = "";
		String busiEvent = "";
		String owner = "";
		String ownerType = "";
		
		ArrayList scheduleList = null;
		LinkedHashMap schedulesMap = new LinkedHashMap();
		try {
			
			getAppServerIPAddr();
			ConnDriver mConnDriver = new ConnDriver();
			
			String enterpriseOfUser = userInfo.getEnterprise();
			String enterpriseOfSchedulesInfo = null;
			String transDB = "Driver" ;
			conn = mConnDriver.getConnectDB(transDB);
			
			num = 0;
			userId = userInfo.getLoginCode();
			
			sql	=   " SELECT SI.SCHEDULE_ID, SI.SCHEDULE_NAME, S.SCHEDULE_TYPE, SI.START_DATE, SI.START_TIME, " +
					" SI.SCHEDULE_OBJ_ID, SI.OWNER, SI.OWNER_TYPE,   SI.SCHEDULE_OBJ_NAME, SI.SCHEDULE_OBJ_TYPE, " +
					" SI.APP_SERVER_IP, SI.INTERVAL, SI.EXCLUDE_START_TIME,  SI.EXCLUDE_END_TIME, SI.EXCLUDE_START_DAY, " +
					" SI.EXCLUDE_END_DAY, SI.ACTUALPARAMETERS, SI.BUSI_EVENT  " +
					" FROM SCHEDULES_INFO SI , SCHEDULES S " + 
					" WHERE SI.SCHEDULE_ID = S.SCHEDULE_ID " +
					" AND ( (SI.OWNER_TYPE = 'U') OR (SI.OWNER = ? AND SI.OWNER_TYPE = 'P') ) "+
					" ORDER BY SI.START_DATE DESC, SI.SCHEDULE_NAME ";
			pstmt = conn.prepareStatement(sql);
			
			pstmt.setString(1, userId);
			
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				
				num = num + 1;
				
				scheduleList = new ArrayList();
				
				scheduleId = checkNull(rs.getString("SCHEDULE_ID"));
				scheduleName = checkNull(rs.getString("SCHEDULE_NAME"));
				scheduleType = checkNull(rs.getString("SCHEDULE_TYPE"));
				startDate = checkNull(rs.getString("START_DATE"));
				startTime = checkNull(rs.getString("START_TIME"));
				scheduleObjId = checkNull(rs.getString("SCHEDULE_OBJ_ID"));
				owner = checkNull(rs.getString("OWNER"));
				ownerType = checkNull(rs.getString("OWNER_TYPE"));
				scheduleObjName = checkNull(rs.getString("SCHEDULE_OBJ_NAME"));
				scheduleObjType = checkNull(rs.getString("SCHEDULE_OBJ_TYPE"));
				serverIP = checkNull(rs.getString("APP_SERVER_IP"));
				interval = checkNull(rs.getString("INTERVAL"));
				excludeStartTime = checkNull(rs.getString("EXCLUDE_START_TIME"));
				excludeEndTime = checkNull(rs.getString("EXCLUDE_END_TIME"));
				excludeStartDay = checkNull(rs.getString("EXCLUDE_START_DAY"));
				excludeEndDay = checkNull(rs.getString("EXCLUDE_END_DAY"));
				actParameter = checkNull(rs.getString("ACTUALPARAMETERS"));
				busiEvent = checkNull(rs.getString("BUSI_EVENT"));
				
				// Only schedule type "S" (any case) is reported as Running. Every other value,
				// including an empty one, shows as Stopped.
				status = "S".equalsIgnoreCase(scheduleType) ? "Running" : "Stopped"; 
				
				if( userInfo != null )
				{
					DBAccessEJB dbAccessEJB = new DBAccessEJB();
					try {
						// The enterprise is fetched with a separate query for each row. A failed
						// lookup is only printed and does not stop the loop.
						enterpriseOfSchedulesInfo = dbAccessEJB.getDBColumnValue("SCHEDULES_INFO", "ENTERPRISE", "SCHEDULE_ID  = '" + scheduleId +"'",userInfo.getTransDB()  );
						BaseLogger.log("3", null, null, "enterpriseOfSchedulesInfo::: [" + enterpriseOfSchedulesInfo + "]");
					} catch (RemoteException | ITMException e) {
						e.printStackTrace();
					}
					
				}
				
				// only schedules of the user's enterprise or without an enterprise are listed
				if( ( enterpriseOfUser.equalsIgnoreCase(enterpriseOfSchedulesInfo) ) ||
						( enterpriseOfSchedulesInfo == null ) || (enterpriseOfSchedulesInfo.equalsIgnoreCase("")))
				{
				
				// The list is positional, and callers read it by index: 0 id, 1 name, 2 type, 3
				// start date, 4 start time, 5 object id, 6 object name, 7 object type, 8 server
				// IP, 9 interval, 10 exclude start time, 11 exclude end time, 12 exclude start
				// day, 13 exclude end day, 14 status, 15 parameters, 16 business event, 17 owner,
				// 18 owner type. Adding or reordering entries shifts every later index.
				scheduleList.add(scheduleId);
				scheduleList.add(scheduleName);
				scheduleList.add(scheduleType);
				scheduleList.add(startDate);
				scheduleList.add(startTime);
				scheduleList.add(scheduleObjId);
				scheduleList.add(scheduleObjName);
				scheduleList.add(scheduleObjType);
				scheduleList.add(serverIP);
				scheduleList.add(interval);
				scheduleList.add(excludeStartTime);
				scheduleList.add(excludeEndTime);
				scheduleList.add(excludeStartDay);
				scheduleList.add(excludeEndDay);
				scheduleList.add(status);
				scheduleList.add(actParameter);
				scheduleList.add(busiEvent);
				scheduleList.add(owner);
				scheduleList.add(ownerType);
	
				// The key is the count of rows read so far, including rows the enterprise filter
				// dropped, so keys can skip numbers. For example, if row 2 is filtered out, the
				// keys are "1", "3", and so on. LinkedHashMap keeps the query order: newest start
				// date first, then by name.
				schedulesMap.put(num + "", scheduleList);
				
				}
				
				
			}
			if(rs != null) {
				rs.close();
				rs = null;
			}
			
			if(pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("0", null, null, "Exception : [ ScheduleInfoEJB ][ getSchulesInfoList ] : ==>\n"+e.getMessage());
		} finally {
			try {
				
				if(pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				
				if(conn != null) {
					conn.close();
					conn = null;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return schedulesMap;
	}

	@Override
	public HashMap getAllScheduleDetails(String scheduleId) throws ITMException {
		return getAllScheduleDetails(scheduleId, null);
	}
	
}
