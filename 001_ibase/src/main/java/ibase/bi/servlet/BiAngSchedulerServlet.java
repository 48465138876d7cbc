/*
 * Handles scheduling requests for a BI report from a user whose session holds USER_INFO. It reads
 * the request parameters and turns the JSON in SCHEDULE_DATA into a schedule XML document. For
 * register, start, stop, modify and delete actions, it forwards to /ScheduleInfoServlet with
 * URL-encoded query parameters. For the three lookup actions, it calls ScheduleInfoEJB directly
 * through small helper methods and writes the returned string as the response body. encodeParam,
 * xmlAttr and cdataText escape values for the query string, XML attributes and CDATA sections.
 */
package ibase.bi.servlet;

import ibase.bi.bean.QueryParamBuilder;
import ibase.scheduler.ejb.ScheduleInfoEJB;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class BiAngSchedulerServlet extends HttpServlet {
	
	/**
	 * GET requests go through doPost, so both HTTP methods share one dispatch path.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		System.out.println("Inside BiAngSchedulerServlet ...");
		// getSession() creates a session if none exists. A new session has no USER_INFO, so such a
		// request takes the unauthorised branch and gets no body.
		HttpSession session   = req.getSession();		
		UserInfoBean userInfo = (UserInfoBean) session.getAttribute("USER_INFO");
		// selRepSchList and selecSchedule decide which body, if any, is written after the switch.
		// They start empty and are filled only by the lookup actions.
		String selRepSchList = new String();
		String selecSchedule = new String();
		String responseStr="";
		String responseStr1="";		
		String bireportName="";	
		String action="";
		
		if(userInfo!=null){
			String schName 					= req.getParameter("SCHEDULAR_NAME");
			String scheduledXML         	= req.getParameter("SCHXMLSTRING");
			String scheduleId           	= req.getParameter("SCHEDULE_ID");			
			String scheduleData 			= req.getParameter("SCHEDULE_DATA");								
			String qCount 					= req.getParameter("QCOUNT");
			String fileName 				= req.getParameter("FILE_NAME");
			String userName 				= userInfo.getLoginCode();
			 action               			= req.getParameter("action");
			 bireportName					= req.getParameter("REPORT_NAME");		
			System.out.println("SCHEDULE_ID:::"+scheduleId);
			// The query parameter builder is keyed by the query count: QCOUNT "2" reads the
			// session attribute "QPARAM2".
			QueryParamBuilder qParam = (QueryParamBuilder) session.getAttribute("QPARAM"+qCount);	
			System.out.println("action["+action+"]qCount["+qCount+"]SCHEDULE_DATA ::["+scheduleData+"] userInfo ["+userInfo.toString()+"]");
			// The XML is built before the switch for every action, using FILE_NAME. REGISTER and
			// REGISTERANDSART forward it. MODIFY builds its own from the file name inside the
			// schedule id. Without SCHEDULE_DATA it is an empty string.
			String scheduleXML = buildScheduleXML(qCount, fileName, scheduleData, qParam, userInfo);
			String owner = userName;
			System.out.println("OWNER:"+owner);
			System.out.println("scheduleXML["+scheduleXML+"]");			
			RequestDispatcher rd = null; 		
			// The forwarding cases hand the request and response to ScheduleInfoServlet, so that
			// servlet produces the response. The write block below then does nothing, because both
			// result strings stay empty.
			switch(action){
							
			case "REGISTER":
				System.out.println("Inside REGISTER:"+"Action");
				// The owner and the XML are URL-encoded so that characters such as &, = or spaces
				// inside the XML cannot split or corrupt the forwarded query string.
				rd = req.getRequestDispatcher("/ScheduleInfoServlet?ACTION=REGISTER&OWNER="+encodeParam(userName)+"&SCHXMLSTRING="+encodeParam(scheduleXML));
				rd.forward(req, resp);
				break;
				
			case "REGISTERANDSART":
				System.out.println("Inside REGISTERANDSART:"+"Action");
				rd = req.getRequestDispatcher("/ScheduleInfoServlet?ACTION=REGISTERANDSART&OWNER="+encodeParam(userName)+"&SCHXMLSTRING="+encodeParam(scheduleXML));
				rd.forward(req, resp);
				break;
				
			case "START":
				System.out.println("Inside START:"+"Action");
				// START forwards the client-supplied SCHXMLSTRING, not the XML built from
				// SCHEDULE_DATA.
				rd = req.getRequestDispatcher("/ScheduleInfoServlet?ACTION=START&SCHEDULE_ID="+encodeParam(scheduleId)+"&SCHXMLSTRING="+encodeParam(scheduledXML));
				rd.forward(req, resp);
				break;
				
			case "STOP":
				System.out.println("Inside STOP:"+"Action");
				rd = req.getRequestDispatcher("/ScheduleInfoServlet?ACTION=STOP&SCHEDULE_ID="+encodeParam(scheduleId));
				rd.forward(req, resp);
				break;
				
			case "MODIFY":
				System.out.println("Inside Modify:"+"Action "+fileName);
				System.out.println("Inside Modify:"+"Action 1 "+scheduleId.indexOf("@")+1);
				System.out.println("Inside Modify:"+"Action 2 "+scheduleId.lastIndexOf("@"));				
				// The file name is the text between the first and last '@' of the schedule id. For
				// "u1@SalesReport@Daily", indexOf gives 2 and lastIndexOf gives 14, so
				// substring(3, 14) is "SalesReport".
				fileName = scheduleId.substring(scheduleId.indexOf("@")+1, scheduleId.lastIndexOf("@"));
				System.out.println("Inside Modify:"+"Action "+fileName);
				String scheduleXML1 = buildScheduleXML(qCount, fileName, scheduleData, qParam, userInfo);
				rd = req.getRequestDispatcher("/ScheduleInfoServlet?ACTION=MODIFY&SCHEDULE_ID="+encodeParam(scheduleId)+"&SCHXMLSTRING="+encodeParam(scheduleXML1));				
				rd.forward(req, resp);
				break;
				
			case "DELETE":
				System.out.println("Inside DELETE:"+"Action");
				rd = req.getRequestDispatcher("/ScheduleInfoServlet?ACTION=DELETE&SCHEDULE_ID="+encodeParam(scheduleId)+"&OWNER="+encodeParam(userName));
				rd.forward(req, resp);
				break;
			
			case "SELREPORTSCHEDULE":
				System.out.println("Inside SELREPORTSCHEDULE Action.."+action);
				    // Removes the extension before the lookup, so "Sales.xml" becomes "Sales".
				    if (bireportName != null && bireportName.endsWith(".xml")) {
						 bireportName = bireportName.replaceAll(".xml", "");
				 	} 	
				    System.out.println("After Modification in bireportName:-"+bireportName);				
					// The list is copied into responseStr, which is what the write block sends.
					selRepSchList = getSelectedReportSchedule(owner, userInfo, bireportName);
					responseStr = selRepSchList.toString();
				    BaseLogger.log("3", null, null, "Selected Reports Schedules:-"+selRepSchList);
				break;	
								
			case "SELSCHEDULES":
				    // SELSCHEDULES and SCHEDULES differ only in the EJB lookup they use,
				    // getSelScheduledFromDB versus getSelScheduledFromDB1. Both results go into
				    // responseStr1.
				    selecSchedule = getSelSchedule(scheduleId, userInfo);
				    responseStr1 = selecSchedule.toString();
					System.out.println("Selected Schedule::"+selecSchedule);					
					break;	
					
			case "SCHEDULES":
					selecSchedule = getSelSchedule2(scheduleId, userInfo);
					responseStr1 = selecSchedule.toString();
					System.out.println("Selected Schedule::"+selecSchedule);					
					break;					
			default:
				System.out.println("please enter valid Action");
				break;																		
			}			
		}else{
			System.out.println("Unauthorised Access Denied ! "); 
		}	
		
		// A non-empty report schedule list takes precedence over a selected schedule. When both
		// are empty, as for forwarded, unknown or unauthorised requests, nothing is written here.
		if(!selRepSchList.isEmpty()) {
		resp.setContentType("text/html; charset=" + CommonConstants.ENCODING);
		OutputStream outStream = resp.getOutputStream();
		responseStr = (responseStr == null) ? "" : responseStr;
		// The body is written as bytes, then flushed, and the output stream is closed.
		outStream.write(responseStr.getBytes());
		outStream.flush();
		outStream.close();
		}else if(!selecSchedule.isEmpty()) {
			resp.setContentType("text/html; charset=" + CommonConstants.ENCODING);
			OutputStream outStream = resp.getOutputStream();
			responseStr1 = (responseStr1 == null) ? "" : responseStr1;
			outStream.write(responseStr1.getBytes());
			outStream.flush();
			outStream.close();			
			}
	}
	
	/**
	 * String.valueOf turns a null value into the text "null" before encoding. The charset name
	 * comes from CommonConstants.ENCODING, so "a b&c" becomes "a+b%26c".
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), String.valueOf(CommonConstants.ENCODING));
	}
	
	/**
	 * Splits every "]]>" so the value cannot close its CDATA section early. "x]]>y" becomes
	 * "x]]]]><![CDATA[>y", which an XML parser reads back as "x]]>y".
	 */
	private static String cdataText(String value) {
		return String.valueOf(value).replace("]]>", "]]]]><![CDATA[>");
	}
	
	/**
	 * Escapes a value for use inside an attribute. '&' is replaced first so the entities produced
	 * by the later replacements are not escaped again, e.g. "a<b" becomes "a&lt;b", not
	 * "a&amp;lt;b".
	 */
	private static String xmlAttr(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	// Function to Create schedule XML
	private String buildScheduleXML(String qCount,String fileName,String scheduleData,QueryParamBuilder qParam, UserInfoBean userInfo)
	{
		String userName = "";
		StringBuffer buffer=new StringBuffer();
		String schId=null;		
		try{			
			// Without schedule data, the method returns an empty string and appends nothing.
			if(scheduleData==null){
				return buffer.toString();				
			}
			BaseLogger.log("3", null, null,"\n\n *** buildScheduleXML ***");						
			// If the JSON cannot be parsed, the exception is caught at the end before anything is
			// appended, so the result is an empty string.
			JSONObject scheduleObject = new JSONObject(scheduleData);
			userName = userInfo.getLoginCode();
			// JSONObject.optString returns an empty string for a missing key, so these fields are
			// never null.
			String schedulerName    = scheduleObject.optString("schedulerName");
			String everyHours       = scheduleObject.optString("duration");
			String startDate        = scheduleObject.optString("startDate");
			System.out.println("STRT date:::-"+startDate);
			if(startDate != null) {
				// Slashes in the start date are turned into hyphens before the date goes into
				// START_DATE.
				startDate = startDate.replaceAll("/", "-");
			}
			String startTime        = scheduleObject.optString("startTime");						
			String interval         = scheduleObject.optString("interval");
			
			// A non-empty duration other than the literal "null" overrides the interval key after
			// trimming, so duration " 6 " yields interval "6". Otherwise the interval key is used
			// unchanged.
			if(everyHours == null || everyHours.length() == 0 || everyHours.equals("null")) {
				interval = scheduleObject.optString("interval");		
			} else {
				interval = everyHours;
				interval = interval.trim();
			}
			if (fileName != null && fileName.endsWith(".xml")) {
				 fileName = fileName.replaceAll(".xml", "");
			}	

			String emailType        = scheduleObject.optString("emailType");

			// The schedule id has the form user@file@scheduler. MODIFY recovers the file part from
			// the first and last '@', which works only while the user and scheduler names contain
			// no '@'.
			schId = userName+"@"+fileName+"@"+schedulerName;	
															
			buffer.append("<SCHEDULE id=\""+xmlAttr(schId)+"\">");			
			buffer.append("<NAME><![CDATA["+cdataText(schedulerName)+"]]></NAME>");
			buffer.append("<OWNER TYPE=\"U\"><![CDATA["+userName+"]]></OWNER>");			
			buffer.append("<INTERVAL><![CDATA["+cdataText(interval)+"]]></INTERVAL>");
			// Every generated schedule starts with a last-fire value of 0, status S and run mode
			// S.
			buffer.append("<LAST_SCH_FIRE_ON><![CDATA[0]]></LAST_SCH_FIRE_ON>");
			buffer.append("<START_DATE><![CDATA["+cdataText(startDate)+"]]></START_DATE>");
			buffer.append("<START_TIME><![CDATA["+cdataText(startTime)+"]]></START_TIME>");
			buffer.append("<STATUS>S</STATUS>");
			// Copies the session user's attributes into USERINFOXML, one CDATA element per
			// UserInfoBean getter.
			buffer.append("<USERINFOXML>");
			buffer.append("<USERINFO>");
			buffer.append("<LOGINCODE><![CDATA["+userName+"]]></LOGINCODE>");
			buffer.append("<LOGINPWD><![CDATA[]]></LOGINPWD>");
			buffer.append("<PROFILEID><![CDATA["+(userInfo.getProfileId())+"]]></PROFILEID>");
			buffer.append("<SITECODE><![CDATA["+(userInfo.getSiteCode())+"]]></SITECODE>");                
			buffer.append("<SITEDESCR><![CDATA["+(userInfo.getSiteDescr())+"]]></SITEDESCR>");
			buffer.append("<EMPCODE><![CDATA["+(userInfo.getEmpCode())+"]]></EMPCODE>");
			buffer.append("<EMPFNAME><![CDATA["+(userInfo.getEmpFName())+"]]></EMPFNAME>");
			buffer.append("<EMPMNAME><![CDATA["+(userInfo.getEmpMName())+"]]></EMPMNAME>");
			buffer.append("<EMPLNAME><![CDATA["+(userInfo.getEmpLName())+"]]></EMPLNAME>");
			buffer.append("<REPORTTO><![CDATA["+(userInfo.getReportTo())+"]]></REPORTTO>");
			buffer.append("<DEPTCODE><![CDATA["+(userInfo.getDeptCode())+"]]></DEPTCODE>");
			buffer.append("<DEPTDESCR><![CDATA["+(userInfo.getDeptDescr())+"]]></DEPTDESCR>");
			buffer.append("<ENTITYCODE><![CDATA["+(userInfo.getEntityCode())+"]]></ENTITYCODE>");
			buffer.append("<USERLEVEL><![CDATA["+(userInfo.getUserLevel())+"]]></USERLEVEL>");
			buffer.append("<USERTYPE><![CDATA["+(userInfo.getUserType())+"]]></USERTYPE>");
			buffer.append("<ITEMSER><![CDATA["+(userInfo.getItemSer())+"]]></ITEMSER>");
			buffer.append("<ISBIUSER><![CDATA["+(userInfo.isBIUser())+"]]></ISBIUSER>");
			buffer.append("<EMAILIDOFF><![CDATA["+(userInfo.getEmailIdOff())+"]]></EMAILIDOFF>");
			buffer.append("<PROFILEIDRES><![CDATA["+(userInfo.getProfileIdRes())+"]]></PROFILEIDRES>");
			buffer.append("<CHARENC><![CDATA["+(userInfo.getCharEnc())+"]]></CHARENC>");
			buffer.append("<REMOTEHOST><![CDATA["+(userInfo.getRemoteHost())+"]]></REMOTEHOST>");
			buffer.append("<TRANSDB><![CDATA["+(userInfo.getTransDB())+"]]></TRANSDB>");
			buffer.append("<ENTERPRISE><![CDATA["+(userInfo.getEnterprise())+"]]></ENTERPRISE>");
			buffer.append("</USERINFO>");
			buffer.append("</USERINFOXML>");
			buffer.append("<RUNMODE>S</RUNMODE>");	
			// The ACTUALPARAMETER elements carry no names, so their order is what tells them
			// apart. The order is: user, file, sender and recipients, subject, message, sent type,
			// email type, notification fields, transaction DB, enterprise.
			buffer.append("<SCHEDULE_OBJ id='oldAct' name='Schedule_Reports' type='EJB'>");
			buffer.append("<ACTUALPARAMETERS>");							
			buffer.append("<ACTUALPARAMETER Type='String'><![CDATA["+userName+"]]></ACTUALPARAMETER>");
			// The extension stripped above is appended again, so FILE_NAME "Sales.xml" and "Sales"
			// both produce "Sales.xml" here.
			buffer.append("<ACTUALPARAMETER Type='String'><![CDATA["+cdataText(fileName)+".xml]]></ACTUALPARAMETER>");
			buffer.append("<ACTUALPARAMETER Type='String'><![CDATA["+cdataText(scheduleObject.optString("fromMailIds"))+"]]></ACTUALPARAMETER>");
			buffer.append("<ACTUALPARAMETER Type='String'><![CDATA["+cdataText(scheduleObject.optString("mailTo"))+"]]></ACTUALPARAMETER>");
			buffer.append("<ACTUALPARAMETER Type='String'><![CDATA["+cdataText(scheduleObject.optString("mailCc"))+"]]></ACTUALPARAMETER>");
			buffer.append("<ACTUALPARAMETER Type='String'><![CDATA["+cdataText(scheduleObject.optString("mailBcc"))+"]]></ACTUALPARAMETER>");
			buffer.append("<ACTUALPARAMETER Type='String'><![CDATA["+cdataText(scheduleObject.optString("mailSubject"))+"]]></ACTUALPARAMETER>");
			buffer.append("<ACTUALPARAMETER Type='String'><![CDATA["+cdataText(scheduleObject.optString("mailMessage"))+"]]></ACTUALPARAMETER>");
			buffer.append("<ACTUALPARAMETER Type='String'><![CDATA["+cdataText(scheduleObject.optString("sentType"))+"]]></ACTUALPARAMETER>");
			buffer.append("<ACTUALPARAMETER Type='String'><![CDATA["+cdataText(emailType)+"]]></ACTUALPARAMETER>");												
			buffer.append("<ACTUALPARAMETER Type='String'><![CDATA["+cdataText(scheduleObject.optString("notifiTo"))+"]]></ACTUALPARAMETER>");
			buffer.append("<ACTUALPARAMETER Type='String'><![CDATA["+cdataText(scheduleObject.optString("notifiCc"))+"]]></ACTUALPARAMETER>");
			buffer.append("<ACTUALPARAMETER Type='String'><![CDATA["+cdataText(scheduleObject.optString("notifiBcc"))+"]]></ACTUALPARAMETER>");
			buffer.append("<ACTUALPARAMETER Type='String'><![CDATA["+cdataText(scheduleObject.optString("notifiSub"))+"]]></ACTUALPARAMETER>");
			buffer.append("<ACTUALPARAMETER Type='String'><![CDATA["+cdataText(scheduleObject.optString("notifiMessage"))+"]]></ACTUALPARAMETER>");
			buffer.append("<ACTUALPARAMETER Type='String'><![CDATA["+cdataText(scheduleObject.optString("notifiMode"))+"]]></ACTUALPARAMETER>");
			buffer.append("<ACTUALPARAMETER Type='String'><![CDATA["+(userInfo.getTransDB())+"]]></ACTUALPARAMETER>");
			buffer.append("<ACTUALPARAMETER Type='String'><![CDATA["+(userInfo.getEnterprise())+"]]></ACTUALPARAMETER>");
			buffer.append("</ACTUALPARAMETERS>");	
			buffer.append("</SCHEDULE_OBJ>");										
			buffer.append("</SCHEDULE>");
			BaseLogger.log("3", null, null, "xml----------: " + buffer);
		}catch(Exception e){
			e.printStackTrace();
		}		
		return buffer.toString();
	}
	
	//get selected report schedule info
	private String getSelectedReportSchedule(String owner, UserInfoBean userInfo, String biReportName){
		String selctSchList = new String();
		// A new ScheduleInfoEJB is constructed for each call and used as a plain object.
		ScheduleInfoEJB schobj = new ScheduleInfoEJB();
		
		try {
			// On BaseException or RemoteException, the error is logged and the initial empty
			// string is returned. The servlet then writes no body for SELREPORTSCHEDULE.
			selctSchList = schobj.getSelectedReportSchedule(owner, userInfo, biReportName);
			BaseLogger.log("3", null, null, "AllScheduleNameList:" + selctSchList);
			BaseLogger.log("3", null, null, "Owner Name:" + owner);
		} catch (BaseException e) {
			BaseLogger.log("3", null, null, "Exception in getAllSchedule()1");
			e.printStackTrace();
		} catch (RemoteException e) {
			BaseLogger.log("3", null, null, "Exception in getAllSchedule()2");
			e.printStackTrace();
		} 		
		return selctSchList;
	}
	
	/**
	 * Same pattern as getSelectedReportSchedule, using getSelScheduledFromDB. A failed lookup
	 * returns an empty string, so SELSCHEDULES then writes nothing.
	 */
	private String getSelSchedule(String schID, UserInfoBean userInfo) {
		String schedule = new String();
		ScheduleInfoEJB schobj = new ScheduleInfoEJB();
		
		try{
			schedule = schobj.getSelScheduledFromDB(schID,userInfo);
			BaseLogger.log("3", null, null, "GetSelectedSchedule:" + schedule);
			BaseLogger.log("3", null, null, "Schedule_ID::" + schID);
			
		} catch (RemoteException e) {
			BaseLogger.log("3", null, null, "Exception in getSelSchedule()1");
			e.printStackTrace();
		} catch (BaseException e) {
			BaseLogger.log("3", null, null, "Exception in getSelSchedule()1");
			e.printStackTrace();
		}
		return schedule;
		
	}
	
	/**
	 * Identical to getSelSchedule except that it calls getSelScheduledFromDB1. It serves the
	 * SCHEDULES action.
	 */
	private String getSelSchedule2(String schID, UserInfoBean userInfo) {
		String schedule = new String();
		ScheduleInfoEJB schobj = new ScheduleInfoEJB();		
		try{
			schedule = schobj.getSelScheduledFromDB1(schID,userInfo);
			BaseLogger.log("3", null, null, "GetSelectedSchedule:" + schedule);
			BaseLogger.log("3", null, null, "Schedule_ID::" + schID);
			
		} catch (RemoteException e) {
			BaseLogger.log("3", null, null, "Exception in getSelSchedule2()1");
			e.printStackTrace();
		} catch (BaseException e) {
			BaseLogger.log("3", null, null, "Exception in getSelSchedule2()1");
			e.printStackTrace();
		}
		return schedule;
		
	}	
}
