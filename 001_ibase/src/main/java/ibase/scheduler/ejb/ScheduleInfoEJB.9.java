package ibase.scheduler.ejb;

import ibase.scheduler.utility.ScheduleModel;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import javax.ejb.Stateless;
import javax.ejb.TimerHandle;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class ScheduleInfoEJB implements ScheduleInfoLocal,ScheduleInfoRemote{

	/**
	 * Static, so the map is shared by every bean instance in this class loader and is not
	 * synchronized.
	 */
	static HashMap scheduleinfoMap = new HashMap();
	/**
	 * Kept on the instance and opened once on first use by updateScheduleStatus, then reused
	 * across calls to this pooled bean.
	 */
	private Connection remoteCon = null;

	@SuppressWarnings("finally")
	@Override
	public String[][] getScheduleInfo(String[] schArrary) 
										throws RemoteException,BaseException {
		PreparedStatement pStmt = null;
		Connection con = null;
		Timestamp st = null;
		ResultSet rs  = null;
		// One row per requested id with eight columns; 0-3 come from SCHEDULES_INFO, 4-6 from
		// SCHEDULES, and column 7 is never set.
		String[][] resultArray = new String[schArrary.length][8];
		TimerHandle valTimer = null;
		File schFile = null;
		ObjectInputStream ois = null;
		
		try {
			BaseLogger.log("3", null, null,"ScheduleInfoEJB >> getScheduleInfo() is called ......");
			String path = new StringBuilder().append(CommonConstants.JBOSSHOME).append(File.separator).append("bin")
			.append(File.separator).append("schhandles").toString();
			String nextDueDate = null;
			String sqlStatus = null;
			String sqlSch = null;
			String sqlSchInfo = null;
			String schedule_id = null;
			String status = null;
			String sql = "";
			String result = "";
			String[] startSchArray = new String[schArrary.length];
			String[] stopSchArray = new String[schArrary.length];
			int startSchIndex = 0;
			int stopSchIndex = 0;
			int stopSchCntr = 0;
			int stopSchFileCntr = 0;	
			ConnDriver driverObj = new ConnDriver();
			con = driverObj.getConnectDB("Driver");
			new E12GenericUtility();
			
			// Sorts the requested ids by SCHEDULE_TYPE: "S" goes to startSchArray and "C" to
			// stopSchArray, each packed from index 0; an id with no row or another type is left
			// out of both, so later loops can see null slots.
			for(int statusCntr = 0; statusCntr < schArrary.length;statusCntr++){
				sqlStatus = "SELECT SCHEDULE_TYPE FROM SCHEDULES WHERE SCHEDULE_ID = ?";
				pStmt = con.prepareStatement(sqlStatus);
				pStmt.setString(1, schArrary[statusCntr]);
				rs = pStmt.executeQuery();
				if(rs.next()){
					status = rs.getString("SCHEDULE_TYPE");
						
					// A null SCHEDULE_TYPE throws NullPointerException here, which ends the whole
					// method with a partly filled result.
					if(status.equals("S")){
						startSchArray[startSchIndex] = schArrary[statusCntr];
						startSchIndex++;
							
					}else if(status.equals("C")){
						stopSchArray[stopSchIndex] = schArrary[statusCntr];
						stopSchIndex++;
							
					}
				}
				if(rs !=null){
					rs.close();
					rs = null;
				}
				if(pStmt !=null){
					pStmt.close();
					pStmt = null;
				}
			}
			// Row cntr is matched by position in startSchArray, not schArrary, so if any requested
			// id is not type "S" the later rows describe different ids or stay empty.
			for(int cntr = 0; cntr < schArrary.length;cntr++){
				
					 sqlSch = "SELECT SCHEDULE_NAME,OWNER,START_DATE,INTERVAL FROM SCHEDULES_INFO WHERE SCHEDULE_ID=?";
					pStmt = con.prepareStatement(sqlSch);
					// The condition always holds inside this loop, so only startSchArray is read;
					// rows for stop-type ids or unmatched ids bind a null parameter and leave
					// their columns null.
					if(cntr < schArrary.length){
					pStmt.setString(1, startSchArray[cntr]);
					}else{
						pStmt.setString(1, stopSchArray[stopSchCntr]);
						stopSchCntr ++;
					}
					rs = pStmt.executeQuery();
					while(rs.next()){
					
					resultArray[cntr][0] = rs.getString("SCHEDULE_NAME");
					resultArray[cntr][1] = rs.getString("OWNER");
					resultArray[cntr][2] = rs.getString("START_DATE");
					resultArray[cntr][3] = rs.getString("INTERVAL");
					}
					if(rs != null){
						
						rs.close();
						rs = null;
					}
					if(pStmt != null){
						
						pStmt.close();
						pStmt = null;
					}
				
			}
			for(int cntr1 = 0; cntr1 < schArrary.length;cntr1++){
				
				 sqlSchInfo = "SELECT SCHEDULE_TYPE,LAST_FIRED_DATE,NEXT_DUE_DATE FROM SCHEDULES WHERE SCHEDULE_ID=?";
				pStmt = con.prepareStatement(sqlSchInfo);
				 
				if(cntr1 < schArrary.length){
					
					
					pStmt.setString(1, startSchArray[cntr1]);
					
				}else{
					pStmt.setString(1, stopSchArray[stopSchCntr]);
					stopSchCntr ++;
				}
				rs = pStmt.executeQuery();
				// If several rows share the id, the last one wins.
				while(rs.next()){
								
				resultArray[cntr1][4] = rs.getString("SCHEDULE_TYPE");				
				resultArray[cntr1][5] = rs.getString("LAST_FIRED_DATE");// last fired date
				resultArray[cntr1][6] = rs.getString("NEXT_DUE_DATE");// next due date
				}
				if(rs != null){
					
					rs.close();
					rs = null;
				}
				if(pStmt != null){
					
					pStmt.close();
					pStmt = null;
					
				}
			}
			
			// Reads each schedule's serialized timer handle from
			// JBOSSHOME/bin/schhandles/<id>.ser, overwrites column 6 with its next due time and
			// writes that time back to SCHEDULES.
			for(int cntr2 = 0; cntr2 < schArrary.length;cntr2++){
				
			schedule_id = null;
			if(cntr2 < schArrary.length){
				schFile = new File(new StringBuilder().append(path).append(File.separator).append(startSchArray[cntr2]).append(".ser").toString());
				schedule_id = startSchArray[cntr2];
			}else{
				schFile = new File(new StringBuilder().append(path).append(File.separator).append(stopSchArray[stopSchFileCntr]).append(".ser").toString());
				stopSchFileCntr++;
			}
			// Rejects ids whose canonical path escapes the handle folder, such as one containing
			// "../", before any file is opened.
			if(!isInsideFolder(new File(path), schFile)){
				throw new IOException("Schedule handle file is outside the handle folder");
			}
			
			// A new stream is opened per schedule while only the last one is closed after the
			// loop; earlier streams are left open.
			ois = new ObjectInputStream(new FileInputStream(schFile));
			
			// the next due date is read from the text form of the serialized timer handle
			valTimer = (TimerHandle) ois.readObject();					
			// Takes the text between "first=" and ",periode" in the handle's toString form; if
			// either marker is absent, indexOf yields -1 and substring either throws or cuts the
			// wrong span, which the outer catch swallows and the remaining schedules are skipped.
			nextDueDate = valTimer.toString().substring(valTimer.toString().indexOf("first")+"first=".length(),valTimer.toString().indexOf(",periode"));			
			resultArray[cntr2][6] = nextDueDate;// next due date
			
			// Pattern must match the extracted text exactly, with a 12-hour "hh" and no AM/PM
			// marker, so an afternoon time such as "14:05:00.000" is parsed leniently and rolled
			// over rather than rejected.
			DateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss.SSS");
			Date startOfDate = df.parse(nextDueDate);
			df.format(startOfDate);
			Long startDateInt = startOfDate.getTime(); 
			st = new Timestamp(startDateInt.longValue());
			sql = "UPDATE SCHEDULES SET NEXT_DUE_DATE = ? WHERE SCHEDULE_ID=?";
			
			pStmt = con.prepareStatement(sql);
			pStmt.setTimestamp(1, st);
			pStmt.setString(2, schedule_id);
			int rowCnt = pStmt.executeUpdate();
			BaseLogger.log("3", null, null,new StringBuilder().append( "[ScheduleInfoEJB] getScheduleInfo >> rowCnt[").append( rowCnt).append( "]" ).toString());
			
			if(rowCnt > 0){
				result = "updated";
			}else{
				
				result = "not upadated";
			}
			
			if(pStmt != null){
				
				pStmt.close();
				pStmt = null;
			}
			}
			
			if(ois != null){
				ois.close();
				ois = null;
			}
			if(con != null){
				con.close();
				con = null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try{
				if(ois != null){
					
					ois.close();
					ois = null;
				}
				if(pStmt !=null){
					pStmt.close();
					pStmt = null;
				}
				if(con != null){
					con.close();
					con = null;
				}
				
								
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return resultArray;
	}
	
	
	/**
	 * Adding a trailing separator stops a sibling such as "schhandles2" from passing the prefix
	 * test for "schhandles".
	 */
	private boolean isInsideFolder(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if(!basePath.endsWith(File.separator)){
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	* Returns the trimmed value, or an empty string for null or the text "null".
	*/
	private String checkNull(String value){
		if(value!=null && (value!=null  && !"null".equalsIgnoreCase(value))){
		value=value.trim();	
		}else{
			value="";
		}
		return value;
	}

	
	@Override
	public void updateScheduleStatus(String scheduleId,String status)
			throws RemoteException, BaseException {
		UserInfoBean userInfo = null; 
	updateScheduleStatus(scheduleId,status, userInfo) ;
	} // end of method
	/**
	* Sets the new status on the schedule, updates the status in the database
	* and saves the changed schedule information.
	*/
	public void updateScheduleStatus(String scheduleId,String status, UserInfoBean userInfo )
			throws RemoteException, BaseException {
		ScheduleModel schModel = null;
		ScheduleModel schModelDB = null;
		String changedXmlStr=null;
		try {

			if ( remoteCon == null ) {
				ConnDriver mConnDriver = new ConnDriver();
				String transDB 		 = "Driver";
				remoteCon 			 = mConnDriver.getConnectDB(transDB);
			}
			BaseLogger.log("3", null, null,new StringBuilder().append("\n\n$$$$$$$$****************UPDATE SCHEDULER STATUS**********************************\n").toString());

			E12GenericUtility genericUtility = new E12GenericUtility();
			schModel = getScheduleModel(scheduleId);
			
			if(schModel != null){
			
			schModel.setStatus(status);// set the new status
			Document newScheduleDom = null;
			// For status "C" the cached model is replaced by a copy built from its "stop" form;
			// for other statuses the map entry is left as it was.
			if(status.equalsIgnoreCase("C")){
				
				ScheduleModel schModel1 = new ScheduleModel(schModel.toString("stop"));
				schModel1.setStatus(status);
				scheduleinfoMap.put(scheduleId, schModel1);
				newScheduleDom = genericUtility
				.parseString(schModel.toString("stop"));
			}else{
				newScheduleDom = genericUtility.parseString(schModel.toString());
			}
			
			
			boolean isUpdated = updateStatusToDB(scheduleId,
					status, remoteCon);
			// Modify the schedule information in DB
			BaseLogger.log("3", null, null,new StringBuilder().append( "After updateStatusToDB( scheduleId, status ) isUpdated [").append( isUpdated).append( "]" ).toString());
			String action = "update";
			// The saved XML comes from the cached map entry, not from schModel, so a non-"C"
			// status change is only saved if the cache already holds the changed object; a missing
			// entry throws and is wrapped as BaseException.
			schModelDB = (ScheduleModel) scheduleinfoMap.get(scheduleId);
			
			changedXmlStr = schModelDB.toString();
			modifyInfo(changedXmlStr, action);
			}
		} catch (Exception e) {
			throw new BaseException(e);
		}

	}//end of method

	@Override
	public String getAppServerIPAddr() throws Exception {
		String ipAddr="";
		
		try{
			
			// When several site-local addresses exist, the last one found wins.
			for (Enumeration<NetworkInterface> b = NetworkInterface.getNetworkInterfaces(); b.hasMoreElements();) { 
			      NetworkInterface face = b.nextElement();
					 for ( InterfaceAddress f : face.getInterfaceAddresses()) {  	
						if(f.getAddress().isSiteLocalAddress()){ 
								ipAddr= f.getAddress().toString(); 
						} 
					} 
				} 
			
			 BaseLogger.log("3", null, null,new StringBuilder().append( "ipAddr =[").append( ipAddr).append( "]" ).toString());
			 
			 // InetAddress.toString() gives "hostname/address" or "/address", so dropping only the
			 // first character gives the address solely when no hostname precedes the slash.
			 if(ipAddr.startsWith("\"")||ipAddr.startsWith("/"))
				 ipAddr = ipAddr.substring(1,ipAddr.length());
			 
			 BaseLogger.log("3", null, null,new StringBuilder().append( "ipAddr1 =[").append( ipAddr).append( "]" ).toString());
			 
			 // Falls back to the local host address when no site-local address was found; errors
			 // are printed and an empty string may be returned.
			 if(ipAddr==null||ipAddr.trim().length()==0){
				 InetAddress inetAddress = InetAddress.getLocalHost();  
				 String hostName = inetAddress.getHostName();
				 ipAddr = inetAddress.getHostAddress();
				 BaseLogger.log("3", null, null,new StringBuilder().append( "hostName =[").append( hostName).append( "]" ).toString());
			 }
			 BaseLogger.log("3", null, null,new StringBuilder().append( "ipAddr2 =[").append( ipAddr).append( "]" ).toString());
		} catch (SocketException se) {  
	          se.printStackTrace();  
	      } 
		catch (Exception e) {
			e.printStackTrace();
			
		}
	
		return ipAddr;
	}
	
	@Override
	public String getSelectedScheduleModel(String scheduleId) throws RemoteException,
			BaseException {
		UserInfoBean userInfo = null; 
		String schXMLString_sel = getSelectedScheduleModel(scheduleId,userInfo);
		return schXMLString_sel;	
	}
	
	@Override
	public String getSelectedScheduleModel(String scheduleId,UserInfoBean userInfo) throws RemoteException, BaseException {
		String retSchModel = "";
		String lastFiredOn = "";
		String nextDueDate ="";
		ScheduleModel schModel = null;
		
		try{
		schModel =	parseSelecedSchedule(scheduleId,userInfo);
		lastFiredOn = getLastFiredOn(scheduleId,userInfo);
		
		nextDueDate = getNextDueDate(scheduleId,userInfo);
		if(lastFiredOn!=null && schModel!=null){
					// A stored value of "0" means the schedule has never fired.
					if(lastFiredOn.equalsIgnoreCase("0"))
						lastFiredOn = "Not Fired";
					schModel.setLastSchFireOn(lastFiredOn);
		}
	
		if(schModel!=null){
		schModel.setNextDueDate(nextDueDate);
			retSchModel = schModel.toString();
		}else{
			retSchModel = "";
		}
	}
		catch (BaseException be) {
			
			be.printStackTrace();
			BaseLogger.log("0", null, null,new StringBuilder().append( "BaseException-Exception-while setting nextDue date--[").append( be.getMessage()).append( "]" ).toString());
			throw be;
			
		}catch (Exception e) {
			
			e.printStackTrace();
			BaseLogger.log("0", null, null,new StringBuilder().append( "Exception-while setting nextDue date-[").append( e.getMessage()).append( "]" ).toString());
			throw new BaseException(e);
		}
		return retSchModel;		
	}// end of method
	
	@Override
	public ScheduleModel parseSelecedSchedule(String scheduleId) throws RemoteException,
			BaseException {	
		return parseSelecedSchedule(scheduleId,null);		
	}// end of method
	
	public ScheduleModel parseSelecedSchedule(String scheduleId,UserInfoBean userInfo) throws RemoteException,
	BaseException {
	ScheduleModel schModel = null;
	BaseLogger.log("3", null, null,"parseSelecedSchedule called for schedule");
	try {
	E12GenericUtility genericUtility = new E12GenericUtility();;

	String schXMLString	= getSelScheduledFromDB(scheduleId, userInfo);;
	
	BaseLogger.log("3", null, null,new StringBuilder().append( "schXMLString inparse for schedule[").append( schXMLString).append( "]" ).toString());
	
		Document scheduleDom = genericUtility.parseString(schXMLString);
		NodeList scheduleList = scheduleDom.getElementsByTagName("SCHEDULE");

		int noOfSchedules = scheduleList.getLength();
		// Runs one past the last index; item() then returns null and the null check skips it.
		for (int scheduleCtr = 0; scheduleCtr <= noOfSchedules; scheduleCtr++) {
			Node currSchedule = scheduleList.item(scheduleCtr);
			if (currSchedule == null
					|| currSchedule.getAttributes().getNamedItem(
							"id") == null)
				continue;

			String currScheduleId = currSchedule.getAttributes()
					.getNamedItem("id").getNodeValue(); // gives schedule id value.
			// Returns the first SCHEDULE element whose id attribute matches; null when none does.
			if (scheduleId.equals(currScheduleId)) {
				schModel = new ScheduleModel(genericUtility.serializeDom(currSchedule));
				break;
			} // end of comparing the schedule Id
		} // end of for loop
	} catch (BaseException be) {
		throw be;
	} catch (Exception e) {
		throw new BaseException(e);
	}
		return schModel;
			
	}// end of method
	@Override
	public String getSelScheduledFromDB(String schID) throws RemoteException,BaseException {
		return getSelScheduledFromDB(schID,null);
	}
	
	
}
