package ibase.scheduler.ejb;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import javax.ejb.Stateless;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

/*
 *  Description	: The program ScheduleInfoEJB is a stateless session 
 *                bean holding all the schedule information by which
 *                scheduling can be performed.
 */

@Stateless
public class ScheduleInfoEJB implements ScheduleInfoLocal, ScheduleInfoRemote {

    @Override
    public HashMap getAllScheduleDetails(String schid, UserInfoBean userInfo) throws ITMException {
	BaseLogger.log("2", null, null, "ScheduleInfoEJB :::: getAllScheduleDetails ");
	Connection conn = null;
	ConnDriver mConnDriver = null;
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	String sql = null;

	// When no row matches, or the query fails, this map comes back empty rather than null. Callers
	// cannot tell a missing schedule apart from a database error.
	HashMap hm = new HashMap();
	String schNm = "", schType = "", startDt = "", startTm = "", schObjID = "", schObjNm = "", schObjType = "";
	String appSvrVIP = "", intervalID = "", exclStTm = "", exclEndtm = "", exclStDt = "", exclEndDt = "",
		schStatus = "", actArg = "", busiEvnt="";

	try {
	    mConnDriver = new ConnDriver();
	    String transDB = "Driver";
	    conn = mConnDriver.getConnectDB(transDB);

	    sql = " SELECT SI.SCHEDULE_ID, SI.SCHEDULE_NAME, SI.SCHEDULE_TYPE, SI.START_DATE, SI.START_TIME, SI.SCHEDULE_OBJ_ID,  SI.SCHEDULE_OBJ_NAME, SI.SCHEDULE_OBJ_TYPE, SI.APP_SERVER_IP, SI.INTERVAL, SI.EXCLUDE_START_TIME,   SI.EXCLUDE_END_TIME, SI.EXCLUDE_START_DAY, SI.EXCLUDE_END_DAY, S.SCHEDULE_TYPE AS STATUS,  SI.ACTUALPARAMETERS, SI.BUSI_EVENT FROM SCHEDULES_INFO SI, SCHEDULES S  WHERE SI.SCHEDULE_ID = S.SCHEDULE_ID AND SI.SCHEDULE_ID = ? ORDER BY SI.SCHEDULE_NAME DESC ";
	    pstmt = conn.prepareStatement(sql);
	    pstmt.setString(1, schid);
	    rs = pstmt.executeQuery();
	    // Several rows can match; each one overwrites the same keys, so the map ends up holding
	    // the values of the last row read. With ORDER BY SCHEDULE_NAME DESC, that is the row whose
	    // name sorts lowest.
	    while (rs.next()) {
		schNm = checkNull(rs.getString("SCHEDULE_NAME"));
		schType = checkNull(rs.getString("SCHEDULE_TYPE"));
		startDt = checkNull(rs.getString("START_DATE"));
		startTm = checkNull(rs.getString("START_TIME"));
		schObjID = checkNull(rs.getString("SCHEDULE_OBJ_ID"));
		schObjNm = checkNull(rs.getString("SCHEDULE_OBJ_NAME"));
		schObjType = checkNull(rs.getString("SCHEDULE_OBJ_TYPE"));
		appSvrVIP = checkNull(rs.getString("APP_SERVER_IP"));
		intervalID = checkNull(rs.getString("INTERVAL"));

		exclStTm = checkNull(rs.getString("EXCLUDE_START_TIME"));
		exclEndtm = checkNull(rs.getString("EXCLUDE_END_TIME"));
		exclStDt = checkNull(rs.getString("EXCLUDE_START_DAY"));
		exclEndDt = checkNull(rs.getString("EXCLUDE_END_DAY"));
		schStatus = checkNull(rs.getString("STATUS"));
		actArg = checkNull(rs.getString("ACTUALPARAMETERS"));
		busiEvnt = checkNull(rs.getString("BUSI_EVENT"));

		// Only a SCHEDULES.SCHEDULE_TYPE of "S" (in any case) counts as Running. Anything else,
		// including null (which checkNull turns into a blank), is reported as Stopped.
		if ("S".equalsIgnoreCase(schStatus)) {
		    schStatus = "Running";
		} else {
		    schStatus = "Stopped";
		}

		hm.put("SCHEDULE_ID", schid);
		hm.put("SCHEDULE_NAME", schNm);
		hm.put("SCHEDULE_TYPE", schType);
		hm.put("START_DATE", startDt);
		hm.put("START_TIME", startTm);
		hm.put("SCHEDULE_OBJ_ID", schObjID);
		// The map key differs from the column name: SCHEDULE_OBJ_NAME is returned as
		// "schdlActivities". Callers read it by this key, so renaming it breaks them.
		hm.put("schdlActivities", schObjNm);
		hm.put("SCHEDULE_OBJ_TYPE", schObjType);
		hm.put("APP_SERVER_IP", appSvrVIP);

		// INTERVAL is returned under "intervalID" and ACTUALPARAMETERS under "actArg". These are
		// not the column names, unlike most other keys here.
		hm.put("intervalID", intervalID);
		hm.put("EXCLUDE_START_TIME", exclStTm);
		hm.put("EXCLUDE_END_TIME", exclEndtm);
		hm.put("EXCLUDE_START_DAY", exclStDt);
		hm.put("EXCLUDE_END_DAY", exclEndDt);
		hm.put("STATUS", schStatus);
		hm.put("actArg", actArg);
		hm.put("BUSI_EVENT", busiEvnt);
	    }
	} catch (Exception e) {
	    // errors are ignored; whatever was read so far is returned
	} finally {
	    // The result set, statement and connection are closed in reverse order of opening. If one
	    // close throws, the later ones are skipped.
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
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	return hm;
    }

    @Override
    public String getUserDefScheduleInfo(String owner, UserInfoBean userInfoBean) throws RemoteException, BaseException {
	BaseLogger.log("2", null, null, "getUserDefScheduleInfo...1");
	Connection conn = null;
	ConnDriver mConnDriver = null;
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	String SQL = "";
	JSONArray schedulesInfo = new JSONArray();

	try {
	    mConnDriver = new ConnDriver();
	    String transDB = "Driver";
	    conn = mConnDriver.getConnectDB(transDB);
	    BaseLogger.log("2", null, null, "getUserDefScheduleInfo...1" + transDB);

	    // The join on SCHEDULE_ID runs with no ORDER BY, so the array order is whatever the
	    // database returns.
	    SQL = "SELECT S.SCHEDULE_ID,S.LAST_FIRED_DATE,S.NEXT_DUE_DATE,S.SCHEDULE_TYPE,SI.SCHEDULE_NAME,SI.START_DATE,SI.START_TIME,SI.INTERVAL,SI.ACTUALPARAMETERS FROM SCHEDULES S,SCHEDULES_INFO SI WHERE SI.OWNER=?"
		    + " AND S.SCHEDULE_ID = SI.SCHEDULE_ID";
	    pstmt = conn.prepareStatement(SQL);
	    pstmt.setString(1, owner);
	    rs = pstmt.executeQuery();
	    while (rs.next()) {
		BaseLogger.log("2", null, null, "inside while loop::");

		JSONObject scheduleObject = new JSONObject();

		String scheduleID = rs.getString("SCHEDULE_ID");
		String scheduleType = rs.getString("SCHEDULE_TYPE");
		String lastFiredDate = rs.getString("LAST_FIRED_DATE");
		String NextDueDate = rs.getString("NEXT_DUE_DATE");
		String scheduleName = rs.getString("SCHEDULE_NAME");
		String startDate = rs.getString("START_DATE");
		String startTime = rs.getString("START_TIME");
		String interval = rs.getString("INTERVAL");
		String actualparam = rs.getString("ACTUALPARAMETERS");

		scheduleObject.put("SCHEDULE_ID", scheduleID);
		scheduleObject.put("SCHEDULE_NAME", scheduleName);
		scheduleObject.put("SCHEDULE_TYPE", scheduleType);
		scheduleObject.put("LAST_FIRED_DATE", lastFiredDate);
		scheduleObject.put("NEXT_DUE_DATE", NextDueDate);
		scheduleObject.put("START_DATE", startDate);
		scheduleObject.put("START_TIME", startTime);
		scheduleObject.put("INTERVAL", interval);
		scheduleObject.put("ACTUALPARAMETERS", actualparam);
		schedulesInfo.put(scheduleObject);

		BaseLogger.log("3", null, null, "Schedule Object::" + scheduleObject);

	    }

	    // The result set is closed only when the loop finishes normally. On an exception, it is
	    // left for the connection close in finally.
	    if (rs != null) {
		rs.close();
		rs = null;
	    }
	    if (pstmt != null) {
		pstmt.close();
		pstmt = null;
	    }

	} catch (BaseException be) {
	    BaseLogger.log("0", null, null, "BaseException:getUserDefScheduleInfo" + be.getMessage());
	    throw be;
	} catch (Exception e) {
	    BaseLogger.log("0", null, null, "Exception:getUserDefScheduleInfo" + e.getMessage());
	    e.printStackTrace();
	    throw new BaseException(e);
	} finally {
	    try {
		if (pstmt != null) {
		    pstmt.close();
		    pstmt = null;
		}
		if (conn != null) {
		    conn.close();
		    conn = null;
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	BaseLogger.log("2", null, null, "getUserDefScheduleInfo...2");
	BaseLogger.log("3", null, null, "ShedulesInfo::" + schedulesInfo);
	return schedulesInfo.toString();
    }
    
	@Override
	public String getSelScheduledFromDB1(String schID,UserInfoBean userInfoBean) throws RemoteException,BaseException  {
	   BaseLogger.log("2", null, null, "getSelScheduledFromDB1...1");
	   Connection conn = null;
	   ConnDriver mConnDriver = null;
	   PreparedStatement pstmtSch = null;
	   ResultSet rs = null;
	   String appServerIP = null;
	   
	   StringBuilder sqlQuery = null;
	   JSONArray selecScheduleInfo = new JSONArray();
	   
		try { 
			mConnDriver = new ConnDriver();
	       	String transDB = "Driver";
        	conn = mConnDriver.getConnectDB(transDB);
        	BaseLogger.log("2", null, null, "getSelScheduledFromDB1........" + transDB);
        	// The app server address is only logged; it does not filter the query.
        	appServerIP = getAppServerIPAddr();
    		BaseLogger.log("3", null, null, "appServerIP getSelScheduledFromDB1  =[ " + appServerIP + "]");
    		new E12GenericUtility();
    		
        	sqlQuery = new StringBuilder("SELECT SI.SCHEDULE_ID,SI.SCHEDULE_NAME,SI.OWNER,SI.OWNER_TYPE,SI.START_DATE,SI.START_TIME,SI.INTERVAL,SI.RUNMODE,SI.SCHEDULE_OBJ_ID,").append(
        	"SI.SCHEDULE_OBJ_NAME,SI.SCHEDULE_OBJ_TYPE,SI.USERINFO_XML,SI.ACTUALPARAMETERS,").append(
        	"SC.SCHEDULE_TYPE,SC.LAST_FIRED_ON, SC.LAST_FIRED_DATE,SC.NEXT_DUE_DATE,SI.EXCLUDE_START_DAY,SI.EXCLUDE_START_TIME,SI.EXCLUDE_END_DAY,SI.EXCLUDE_END_TIME, SI.BUSI_EVENT ").append(
        	"FROM SCHEDULES_INFO SI,SCHEDULES SC where SI.SCHEDULE_ID = SC.SCHEDULE_ID AND SC.SCHEDULE_ID = ? ");
        	
        	BaseLogger.log("3", null, null, "Inside getSelScheduledFromDB1(SQL)::" + sqlQuery);
    		pstmtSch = conn.prepareStatement(sqlQuery.toString());  
    		pstmtSch.setString(1, schID);
    		rs = pstmtSch.executeQuery();  
    		BaseLogger.log("3", null, null, "Inside getSelScheduledFromDB1(SQL) rs::" + rs);
    		 
    		 while(rs.next()) {
    			 BaseLogger.log("3", null, null, "Inside rs::");
    			 JSONObject selScheduleObject = new JSONObject();
    			   String scheduleID  		= rs.getString("SCHEDULE_ID");
    			   String scheduleName 	= rs.getString("SCHEDULE_NAME");
    			   String owner 			= rs.getString("OWNER");
    			   String ownerType 		= rs.getString("OWNER_TYPE");
    			   String startDate 		= rs.getString("START_DATE");
    			   String startTime 		= rs.getString("START_TIME");
    			   String interval 		= rs.getString("INTERVAL");
    			   String runMode 		= rs.getString("RUNMODE");
    			   String scheduleObjID  	= rs.getString("SCHEDULE_OBJ_ID");
    			   String scheduleObjName  = rs.getString("SCHEDULE_OBJ_NAME");
    			   String scheduleObjType  = rs.getString("SCHEDULE_OBJ_TYPE");
    			   String userInfoXml 		= rs.getString("USERINFO_XML");
    			   String actualParams 	= rs.getString("ACTUALPARAMETERS");
    			   String scheduleType 	= rs.getString("SCHEDULE_TYPE");
    			   
    			   String exclStartDay 	 = rs.getString("EXCLUDE_START_DAY");
    			   String exclStartTime 	= rs.getString("EXCLUDE_START_TIME");
    			   String exclEndDay 		= rs.getString("EXCLUDE_END_DAY");
    			   String exclEndTime 		 = rs.getString("EXCLUDE_END_TIME");
    			   String lastSchFiredOn 	  = rs.getString("LAST_FIRED_ON");
    			   String lastFiredDate 		  = rs.getString("LAST_FIRED_DATE");
    			   String nextDueDate 		 = rs.getString("NEXT_DUE_DATE");
    			   String busievent = rs.getString("BUSI_EVENT");
    			   
    			   // ACTUALPARAMETERS is stored as XML and returned as a nested JSON object,
    			   // unlike the other methods, which return it as a raw string. A malformed value
    			   // makes XML.toJSONObject throw, and the whole call then fails with a
    			   // BaseException.
    			   JSONObject xmlJSONObj = XML.toJSONObject(actualParams);
    			   BaseLogger.log("3", null, null, "XML to JSON object::" + xmlJSONObj);
    			   
    			   selScheduleObject.put("EXCLUDE_START_DAY",exclStartDay);
    			   selScheduleObject.put("EXCLUDE_START_TIME",exclStartTime);
    			   selScheduleObject.put("EXCLUDE_END_DAY",exclEndDay);
    			   selScheduleObject.put("EXCLUDE_END_TIME",exclEndTime);
    			   selScheduleObject.put("SCHEDULE_ID",scheduleID);
    			   selScheduleObject.put("SCHEDULE_NAME",scheduleName);
    			   selScheduleObject.put("OWNER",owner);
    			   selScheduleObject.put("OWNER_TYPE",ownerType);
    			   selScheduleObject.put("START_DATE",startDate);
    			   
    			   selScheduleObject.put("START_TIME",startTime);
    			   selScheduleObject.put("LAST_FIRED_ON",lastSchFiredOn);
    			   selScheduleObject.put("LAST_FIRED_DATE",lastFiredDate);
    			   selScheduleObject.put("NEXT_DUE_DATE",nextDueDate);
    			   
    			   selScheduleObject.put("INTERVAL",interval);
    			   selScheduleObject.put("RUNMODE",runMode);
    			   selScheduleObject.put("SCHEDULE_OBJ_ID",scheduleObjID);
    			   selScheduleObject.put("SCHEDULE_OBJ_NAME",scheduleObjName);
    			   selScheduleObject.put("SCHEDULE_OBJ_TYPE",scheduleObjType);
    			   selScheduleObject.put("USERINFO_XML",userInfoXml);
    			   selScheduleObject.put("ACTUALPARAMETERS",xmlJSONObj);
    			   selScheduleObject.put("SCHEDULE_TYPE",scheduleType);
    			   selScheduleObject.put("BUSI_EVENT",busievent);
    			   selecScheduleInfo.put(selScheduleObject);
    			   BaseLogger.log("3", null, null, "Inside selScheduleObject::" + selScheduleObject);
    			   BaseLogger.log("3", null, null, " Selected Schedule selecScheduleInfo::" + selecScheduleInfo);
    		 }
    			
    		 // The statement is closed here and again in finally. The second close is skipped
    		 // because the field is set to null. The result set is closed only on this success
    		 // path.
    		 if (pstmtSch != null) {
		        pstmtSch.close();
		        pstmtSch = null;
		     }
		      
		     if (rs != null) {			  
		        rs.close();
		        rs = null;
		     }
    	
		} catch (BaseException be) {
			be.printStackTrace();
		    throw be;
		} catch (Exception e) {
			e.printStackTrace();
		    throw new BaseException(e);
		} finally {
		    try {
			if (pstmtSch != null) {
			    pstmtSch.close();
			    pstmtSch = null;
			}
			if (conn != null) {
			    conn.close();
			    conn = null;
			}
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
		BaseLogger.log("2", null, null, "getUserDefScheduleInfo...2");
		BaseLogger.log("3", null, null, "SCHEDULEINFO:::" + selecScheduleInfo);
		return selecScheduleInfo.toString();
	}
	
	@Override
	public ArrayList<String> getBusinessEventList(UserInfoBean userInfoBean) throws ITMException {
		System.out.println("ScheduleInfoEJB.getBusinessEventList()");

		ArrayList<String> busiEventList = new ArrayList<String>();
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		Connection connection = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			connection = connDriver.getConnectDB("Driver");
			String sql = "SELECT BUSI_EVENT FROM BUSINESS_EVENTS ORDER BY BUSI_EVENT";

			preparedStatement = connection.prepareStatement(sql);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				busiEventList.add(resultSet.getString("BUSI_EVENT"));
			}
		} catch (Exception e) {
			System.out.println("ScheduleInfoEJB.getBusinessEventList() Exception :[" + E12GenericUtility.getStackTrace(e) + "]");
			throw new ITMException(e);
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
					preparedStatement = null;
				}
				if (connection != null) {
					connection.close();
					connection = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.out.println("ScheduleInfoEJB.getBusinessEventList() busiEventList:[" + busiEventList + "]");
		return busiEventList;
	}	

	/**
	 * Same output shape as getUserDefScheduleInfo, limited to schedules whose id contains
	 * biReportName anywhere.
	 */
	public String getSelectedReportSchedule(String owner, UserInfoBean userInfoBean, String biReportName) throws RemoteException, BaseException {
		BaseLogger.log("3", null, null, "Inside ScheduleInfoEJB.getSelectedReportSchedule()");
		BaseLogger.log("3", null, null, "Owner::=" + owner + " " + "BiReportName:=" + biReportName);

		Connection conn = null;
		ConnDriver mConnDriver = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String SQL = "";
		JSONArray schedulesInfo = new JSONArray();
		try {
			mConnDriver = new ConnDriver();
			String transDB = "Driver";
			conn = mConnDriver.getConnectDB(transDB);
			String reportName = new String();
			reportName = biReportName;
			SQL = "SELECT S.SCHEDULE_ID,S.LAST_FIRED_DATE,S.NEXT_DUE_DATE,S.SCHEDULE_TYPE,SI.SCHEDULE_NAME,SI.START_DATE,SI.START_TIME,SI.INTERVAL,SI.ACTUALPARAMETERS FROM SCHEDULES S,SCHEDULES_INFO SI WHERE SI.OWNER=? AND SI.SCHEDULE_ID LIKE ? AND S.SCHEDULE_ID = SI.SCHEDULE_ID";
			pstmt = conn.prepareStatement(SQL);
			pstmt.setString(1, owner);
			// Wrapping the name in % makes this a substring match on SCHEDULE_ID. A null
			// biReportName becomes the text "null". Any % or _ characters in the name act as
			// wildcards.
			pstmt.setString(2, "%" + reportName + "%");
			rs = pstmt.executeQuery();
			while (rs.next()) {
				BaseLogger.log("2", null, null, "inside while loop::");
				JSONObject scheduleObject = new JSONObject();
				String scheduleID = rs.getString("SCHEDULE_ID");
				String scheduleType = rs.getString("SCHEDULE_TYPE");
				String lastFiredDate = rs.getString("LAST_FIRED_DATE");
				String NextDueDate = rs.getString("NEXT_DUE_DATE");
				String scheduleName = rs.getString("SCHEDULE_NAME");
				String startDate = rs.getString("START_DATE");
				String startTime = rs.getString("START_TIME");
				String interval = rs.getString("INTERVAL");
				String actualparam = rs.getString("ACTUALPARAMETERS");
				scheduleObject.put("SCHEDULE_ID", scheduleID);
				scheduleObject.put("SCHEDULE_NAME", scheduleName);
				scheduleObject.put("SCHEDULE_TYPE", scheduleType);
				scheduleObject.put("LAST_FIRED_DATE", lastFiredDate);
				scheduleObject.put("NEXT_DUE_DATE", NextDueDate);
				scheduleObject.put("START_DATE", startDate);
				scheduleObject.put("START_TIME", startTime);
				scheduleObject.put("INTERVAL", interval);
				scheduleObject.put("ACTUALPARAMETERS", actualparam);
				schedulesInfo.put(scheduleObject);
				BaseLogger.log("3", null, null, "Schedule Object::" + scheduleObject);
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		} catch (BaseException be) {
			be.printStackTrace();
			throw be;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The log text names getUserDefScheduleInfo even though this is getSelectedReportSchedule,
		// so search the logs with that in mind.
		BaseLogger.log("2", null, null, "getUserDefScheduleInfo...2");
		BaseLogger.log("3", null, null, "ShedulesInfo::" + schedulesInfo);
		return schedulesInfo.toString();
}	
	
}
