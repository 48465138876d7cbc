/*
 * Converts an uploaded scheduler XML file in place. The servlet saves the multipart upload under
 * JBOSSHOME/Migrate, picks a converter by the uploaded file's name, and writes the converter's
 * result back over the saved file. A Scheduler.xml upload goes through changeXMLFormat, which
 * rewrites each SCHEDULER block as a SCHEDULE element and calls userInfo once per schedule to
 * embed user details read from four database tables. A ScheduleProperties.xml upload goes through
 * changeStatusFormat, which sets each schedule's STATUS to C and sets SCHEDULE_TYPE to C for
 * matching SCHEDULES rows on one connection. All parsing is plain substring search on tag text,
 * not an XML parser.
 */
package ibase.scheduler.servlet;

import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.Part;

import ibase.servlet.AuthenticateServlet;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class XmlChangeServlet extends AuthenticateServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {	        
		// GET requests are handled exactly like POST, so an upload sent either way follows the
		// same conversion path.
		doPost(request, response);
	}

    /**
     * Any failure, including parse, IO and database errors from the converters, is printed and
     * rethrown wrapped in ServletException. The completion log line at the end is therefore
     * written only on success.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		    	
    	BaseLogger.log("2", null, null, "XmlChangeServlet   called------------------------------");
    	
    	try {   	  		  
    		String filePath = null;
        	String fileName = null;
        	String changeSch = null;
        	String uploadFilePath = null;
        	OutputStream outStream = null;
        	 
        	// The settings path is APPLICATION_CONTEXT plus setting/ScheduleProperties.xml when
        	// the context is set, otherwise a fixed JBoss deploy path under JBOSSHOME. The null
        	// checks on filePath always pick the built path, because filePath was just set to
        	// null.
        	if(CommonConstants.APPLICATION_CONTEXT!=null)
        	{
	    		filePath = (filePath==null)? (CommonConstants.APPLICATION_CONTEXT +"setting" + File.separator + "ScheduleProperties.xml") : filePath;
        	}
        	else
        	{
        		filePath = (filePath==null)? (CommonConstants.JBOSSHOME +File.separator+"server"+ File.separator+"default"+ File.separator +"deploy"+File.separator+"ibase.ear"+ File.separator+"ibase.war"+ File.separator+"setting" + File.separator + "ScheduleProperties.xml") : filePath;
        	}
	    	BaseLogger.log("3", null, null, "filePath ["+filePath+"]");
        	
		     
    		// The second argument caps the request at 1024*1024 = 1,048,576 bytes; a larger
    		// request makes the parser throw, which ends up as a ServletException.
    		MultipartParser mp = new MultipartParser(request, (1024*1024));
     	    Part part ;
     	    File DUMP_DIR = null;
     	   
    	    // Only file parts are handled and form fields are read past. With several file parts,
    	    // fileName ends up as the name of the last file part and uploadFilePath as the path of
    	    // the last one saved.
    	    while((part=mp.readNextPart())!=null){
    	      String partName = part.getName();	
    	      if(part.isFile()){
    	        FilePart filePart = (FilePart)part;
    	        fileName = filePart.getFileName();
    	        BaseLogger.log("3", null, null, " fileName ["+fileName+"]");
    	        if(fileName!=null){
    	        	// Uploads are stored in JBOSSHOME/Migrate under the client's own file name;
    	        	// mkdir creates only that last directory level, so JBOSSHOME itself must
    	        	// already exist.
    	        	DUMP_DIR = new File(CommonConstants.JBOSSHOME + File.separator+"Migrate");
    	        	if(!DUMP_DIR.exists())
    	        		DUMP_DIR.mkdir();
    	        	filePart.writeTo(DUMP_DIR);
    	        	uploadFilePath = DUMP_DIR + File.separator + fileName;
    	        }
    	        else{
    	       	  // A null file name means the part carried no file, so nothing is saved and the
    	       	  // client gets an EMPTY marker naming the part in the response body.
    	       	  outStream = response.getOutputStream();
    		      outStream.write(("file; name="+partName+"; EMPTY").getBytes());
    	        }
    	      }
    	    }
    	    BaseLogger.log("3", null, null, "uploadFilePath ["+uploadFilePath+"]");
    	    
    	    BaseLogger.log("3", null, null, "fileName==>"+fileName);
    	    
    	    // The converter is chosen by an exact, case-sensitive match on the uploaded name:
    	    // Scheduler.xml gets the full format conversion, and ScheduleProperties.xml gets only
    	    // the status reset.
    	    if(fileName.equals( "Scheduler.xml" ))
    	    {
    	    	BaseLogger.log("3", null, null, "--In if condition Scheduler.xml--");
    	    	changeSch = changeXMLFormat(uploadFilePath);
    	    	BaseLogger.log("3", null, null, "--changeSch--"+changeSch);
    	    }
    	    else if(fileName.equals( "ScheduleProperties.xml" ))
    	    {
    	    	BaseLogger.log("3", null, null, "--In if condition ScheduleProperties.xml--");
    	    	changeSch = changeStatusFormat(uploadFilePath);
    	    	BaseLogger.log("3", null, null, "--changeSch--"+changeSch);
    	    }
    	    
    	    // The converted text overwrites the saved upload at the same path, so the Migrate copy
    	    // ends up in the converted form, not as the client sent it.
    	    FileWriter fw = new FileWriter(uploadFilePath);
    	    fw.write(changeSch);
    	    fw.flush();
    	    fw.close();
			
		}catch(Exception e)
		{
			e.printStackTrace();
			throw new ServletException(e);
		}
		
		BaseLogger.log("2", null, null, "-----------XmlChangeServlet  doPost Completed---------");
		
    }	
    
    
    
    /**
     * Builds a ROOT/SCHEDULES document with one SCHEDULE element per distinct SCHEDULER ID,
     * dropping later blocks that repeat an ID. Fields are cut out by indexOf between opening and
     * closing tags, so each required tag must appear in every block or substring throws; that
     * exception is printed and rethrown to doPost.
     */
    private String changeXMLFormat(String uploadFilePath) throws Exception {
    	
    	StringBuffer finalParamBuff = new StringBuffer("<ROOT><SCHEDULES>");
    	try
    	{
    		
	    	
			int endOfSch = 0;
			int startOfSch = 0;
			String schString =null;
			
			// The whole file is read into one string in 1024-char chunks; numRead bounds each
			// append, so a short final read adds no stale characters.
			BufferedReader buffReader = new BufferedReader(new FileReader(uploadFilePath));
			char[] buf = new char[1024];
        	int numRead = 0;
        	StringBuffer appParamBuff = new StringBuffer();
        	System.out.print("--appParamBuff--"+appParamBuff);
            while ((numRead=buffReader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                appParamBuff.append(readData);
                buf = new char[1024];
            }
            buffReader.close();
            buffReader = null;
            
			String allSch = appParamBuff.toString();
			
			String to = null;
			String cc = null;
			String subject  = null;
			String message = null; 
			String nto = null;
			String ncc = null;
			String nsubject = null;
			String nmessage = null;
			
			boolean isExist = false;
			// split with limit -1 yields one piece more than the number of "<SCHEDULER ID"
			// occurrences (3 blocks give 4), so the arrays always have room for every block.
			int schTotal = allSch.split("<SCHEDULER ID", -1).length;
			String[] schArray = new String[schTotal];
			String[] schArrayNotExist = new String[schTotal];
			String[] allxml = new String[schTotal];
			
			int allxmlIndex = 0;
			int count = 0;
			int transfer = 0;
			int notExistIndex = 0;
			// Each pass takes the first remaining block, from "<SCHEDULER ID" to the first
			// "</SCHEDULER>". Both the duplicate branch and the append branch then cut allSch just
			// past that closing tag, which is what moves the loop on, so blocks must not nest.
			while((startOfSch = allSch.indexOf("<SCHEDULER ID"))!=-1){
				endOfSch = allSch.indexOf("</SCHEDULER>");
				schString =  allSch.substring(startOfSch, (endOfSch + "</SCHEDULER>".length())).toString();
				// The ID is the text between 'SCHEDULER ID="' and '"><STATUS>', so STATUS must
				// directly follow the attribute's closing quote; e.g. <SCHEDULER
				// ID="rep@Sales"><STATUS> gives rep@Sales.
				String tempStr = schString.substring((schString.indexOf("<SCHEDULER ID=\"") + "<SCHEDULER ID=\"".length()),((schString.indexOf("\"><STATUS>"))));
				
				
				isExist = false;
				// schArray keeps every ID seen, duplicates included, because count grows on every
				// pass; the scan compares the new ID only with the entries before it.
				schArray[count] = tempStr;
				// Skip schedulers whose id was already seen
				for(int i=0; i<count; i++){
					if(schArray[i].equals(schArray[count])){
						schArrayNotExist[notExistIndex]  = schArray[i];						
						isExist = true;
						// A duplicate block is skipped by cutting allSch past its closing tag
						// here, because the append branch below, which normally does that, will
						// not run.
						allSch = allSch.substring(allSch.indexOf("</SCHEDULER>") + "</SCHEDULER>".length());
						notExistIndex++;
						break;
					}
				}
				count++;
				
				
				if(!isExist){
					transfer++;
					finalParamBuff.append("<SCHEDULE id=");
					finalParamBuff.append("\"").append(tempStr).append("\" schtype=\"OTHER\">");
					// The display name is the ID after its first "@", e.g. rep@Sales gives Sales;
					// with no "@", indexOf returns -1 and the whole ID is used.
					String name = tempStr.substring(tempStr.indexOf("@")+1);
					finalParamBuff.append("<NAME><![CDATA[").append(name).append("]]></NAME><SCHEDULEINFO/>");
					
					
					String fileName = schString.substring(schString.indexOf("<FILENAME>") + "<FILENAME>".length(),(schString.indexOf("</FILENAME>")));
	
					// allxml collects the bare file name inside the FILENAME CDATA, while the
					// fileName later written as a parameter keeps its CDATA wrapper.
					allxml[allxmlIndex] = fileName.substring(fileName.indexOf("![CDATA[") + "![CDATA[".length(),(fileName.indexOf("]]>")));	
					allxmlIndex++;
					
					// The optional mail fields keep their raw inner text, CDATA wrapper included,
					// and default to a CDATA holding the text null when the tag is absent.
					// EMAILTYPE and NMODE below have no default and must be present.
					if(schString.indexOf("<TO>") != -1)	to = schString.substring(schString.indexOf("<TO>") + "<TO>".length(),(schString.indexOf("</TO>")));	
					else 	to =  "<![CDATA[null]]>";
					
					if(schString.indexOf("<CC>") != -1)		cc = schString.substring(schString.indexOf("<CC>") + "<CC>".length(),(schString.indexOf("</CC>")));
					else	cc = "<![CDATA[null]]>";
					
					if(schString.indexOf("<SUBJECT>") != -1)	subject = schString.substring(schString.indexOf("<SUBJECT>") + "<SUBJECT>".length(),(schString.indexOf("</SUBJECT>")));
					else	subject = "<![CDATA[null]]>";
					
					if(schString.indexOf("<MESSAGE>") != -1)	message = schString.substring(schString.indexOf("<MESSAGE>") + "<MESSAGE>".length(),(schString.indexOf("</MESSAGE>")));	
					else	message = "<![CDATA[null]]>";
					
					String emailType = schString.substring(schString.indexOf("<EMAILTYPE>") + "<EMAILTYPE>".length(),(schString.indexOf("</EMAILTYPE>")));
					
					if(schString.indexOf("<NTO>") != -1)	nto = schString.substring(schString.indexOf("<NTO>") + "<NTO>".length(),(schString.indexOf("</NTO>")));	
					else	nto = "<![CDATA[null]]>";
					
					if(schString.indexOf("<NCC>") != -1)	ncc = schString.substring(schString.indexOf("<NCC>") + "<NCC>".length(),(schString.indexOf("</NCC>")));		
					else	ncc = "<![CDATA[null]]>";
					
					if(schString.indexOf("<NSUBJECT>") != -1)	nsubject = schString.substring(schString.indexOf("<NSUBJECT>") + "<NSUBJECT>".length(),(schString.indexOf("</NSUBJECT>")));
					else	nsubject = "<![CDATA[null]]>";
					
					if(schString.indexOf("<NMESSAGE>") != -1)	nmessage = schString.substring(schString.indexOf("<NMESSAGE>") + "<NMESSAGE>".length(),(schString.indexOf("</NMESSAGE>")));
					else	nmessage = "<![CDATA[null]]>";
					
					String nmode = schString.substring(schString.indexOf("<NMODE>") + "<NMODE>".length(),(schString.indexOf("</NMODE>")));
					
					String interval = schString.substring(schString.indexOf("<INTERVAL>") + "<INTERVAL>".length(),(schString.indexOf("</INTERVAL>")));
					// LAST_SCH_FIRE_ON and NEXT_DUE_DATE are both filled from the INTERVAL_MSEC
					// text.
					String lastFireOn = schString.substring(schString.indexOf("<INTERVAL_MSEC>") + "<INTERVAL_MSEC>".length(),(schString.indexOf("</INTERVAL_MSEC>")));
					String nextDueDate = schString.substring(schString.indexOf("<INTERVAL_MSEC>") + "<INTERVAL_MSEC>".length(),(schString.indexOf("</INTERVAL_MSEC>")));
					
					// STARTDATE and STARTTIME are matched with the CDATA wrapper as part of the
					// search text, so only that exact form is accepted.
					String startDate = schString.substring(schString.indexOf("<STARTDATE><![CDATA[") + "<STARTDATE><![CDATA[".length(),(schString.indexOf("]]></STARTDATE>")));
					String startTime = schString.substring(schString.indexOf("<STARTTIME><![CDATA[") + "<STARTTIME><![CDATA[".length(),(schString.indexOf("]]></STARTTIME>")));
					String userName = schString.substring(schString.indexOf("<USERNAME>") + "<USERNAME>".length(),(schString.indexOf("</USERNAME>")));
					String status = schString.substring(schString.indexOf("<STATUS>") + "<STATUS>".length(),(schString.indexOf("</STATUS>")));
					
					if(status.trim().equalsIgnoreCase("U_START"))
						status = "C";
					else if(status.trim().equalsIgnoreCase("U_STOP"))
						status = "C";
					
					finalParamBuff.append("<OWNER TYPE=\"U\">").append(userName).append("</OWNER>");
					
					StringBuffer formatDateBuff = new StringBuffer("");
					
					// Each "/"-separated date part shorter than two characters gets a leading 0,
					// and the parts are rejoined in order with "-"; e.g. 3/7/2015 becomes
					// 03-07-2015.
					String[] dateArray = startDate.split("/");
					for(int dateArrayCnt=0; dateArrayCnt<dateArray.length; dateArrayCnt++){
						if(dateArray[dateArrayCnt].length() < 2)
							if(dateArrayCnt == 0)
								formatDateBuff.append("0").append(dateArray[dateArrayCnt]);
							else
								formatDateBuff.append("-").append("0").append(dateArray[dateArrayCnt]);
						else
							if(dateArrayCnt == 0)
								formatDateBuff.append(dateArray[dateArrayCnt]);
							else
							formatDateBuff.append("-").append(dateArray[dateArrayCnt]);
					}
					finalParamBuff.append("<START_DATE><![CDATA[").append(formatDateBuff.toString()).append("]]></START_DATE>");
	
					StringBuffer formatTimeBuff = new StringBuffer("");
					// The time gets the same padding, with ":" kept as separator; e.g. 9:5 becomes
					// 09:05 and 14:30:0 becomes 14:30:00.
					String[] timeArray = startTime.split(":");
					for(int timeArrayCnt=0; timeArrayCnt<timeArray.length; timeArrayCnt++){
						if(timeArray[timeArrayCnt].length() < 2)
							if(timeArrayCnt == 0)
								formatTimeBuff.append("0").append(timeArray[timeArrayCnt]);
							else
								formatTimeBuff.append(":").append("0").append(timeArray[timeArrayCnt]);
						else
							if(timeArrayCnt == 0)
								formatTimeBuff.append(timeArray[timeArrayCnt]);
							else
								formatTimeBuff.append(":").append(timeArray[timeArrayCnt]);
					}
					finalParamBuff.append("<START_TIME><![CDATA[").append(formatTimeBuff.toString()).append("]]></START_TIME>");
					
					finalParamBuff.append("<LAST_SCH_FIRE_ON>").append(lastFireOn).append("</LAST_SCH_FIRE_ON>");
					finalParamBuff.append("<NEXT_DUE_DATE>").append(nextDueDate).append("</NEXT_DUE_DATE>");
					finalParamBuff.append("<INTERVAL>").append(interval).append("</INTERVAL>");
					
					// This fixed tail writes STATUS as C for every schedule, whatever the source
					// STATUS held.
					finalParamBuff.append("<SCHEDULE_SEQ><![CDATA[null]]></SCHEDULE_SEQ><EXCEPTION_TYPE><![CDATA[null]]></EXCEPTION_TYPE><CRITERIA>");
					finalParamBuff.append("<![CDATA[null]]></CRITERIA><DEBUG_MODE><![CDATA[null]]></DEBUG_MODE><STATUS><![CDATA[C]]></STATUS>");
					
					
					// The owner login is the text inside the USERNAME CDATA. userInfo opens its
					// own connection for each schedule, and on a database error it prints the
					// error and returns an empty string, so the schedule is still written without
					// user details.
					String ownerName = userName.substring(userName.indexOf("<![CDATA[") + "<![CDATA[".length(),(userName.indexOf("]]>")));
					
					finalParamBuff.append(userInfo(ownerName));
					
					finalParamBuff.append("<RUNMODE><![CDATA[P]]></RUNMODE>");
					// The sixteen ACTUALPARAMETER entries carry no names, so each value is
					// identified only by its place in this list; reordering or inserting an entry
					// shifts all that follow.
					finalParamBuff.append("<SCHEDULE_OBJ id=\"oldAct\" name=\"Schedule_Reports\" type=\"JB\">");
					finalParamBuff.append("<ACTUALPARAMETERS>");
					finalParamBuff.append("<ACTUALPARAMETER type=\"STRING\">").append(userName).append("</ACTUALPARAMETER>");
					finalParamBuff.append("<ACTUALPARAMETER type=\"STRING\">").append(fileName).append("</ACTUALPARAMETER>");
					finalParamBuff.append("<ACTUALPARAMETER type=\"STRING\">").append("<![CDATA[").append("default.css.bak").append("]]>").append("</ACTUALPARAMETER>");
					finalParamBuff.append("<ACTUALPARAMETER type=\"STRING\">").append(to).append("</ACTUALPARAMETER>");
					finalParamBuff.append("<ACTUALPARAMETER type=\"STRING\">").append(cc).append("</ACTUALPARAMETER>");
					finalParamBuff.append("<ACTUALPARAMETER type=\"STRING\">").append("<![CDATA[").append("null").append("]]>").append("</ACTUALPARAMETER>");
					finalParamBuff.append("<ACTUALPARAMETER type=\"STRING\">").append(subject).append("</ACTUALPARAMETER>");
					finalParamBuff.append("<ACTUALPARAMETER type=\"STRING\">").append(message).append("</ACTUALPARAMETER>");
					finalParamBuff.append("<ACTUALPARAMETER type=\"STRING\">").append("<![CDATA[").append("mail").append("]]>").append("</ACTUALPARAMETER>");
					finalParamBuff.append("<ACTUALPARAMETER type=\"STRING\">").append(emailType).append("</ACTUALPARAMETER>");
					finalParamBuff.append("<ACTUALPARAMETER type=\"STRING\">").append(nto).append("</ACTUALPARAMETER>");
					finalParamBuff.append("<ACTUALPARAMETER type=\"STRING\">").append(ncc).append("</ACTUALPARAMETER>");
					finalParamBuff.append("<ACTUALPARAMETER type=\"STRING\">").append("<![CDATA[").append("null").append("]]>").append("</ACTUALPARAMETER>");
					finalParamBuff.append("<ACTUALPARAMETER type=\"STRING\">").append(nsubject).append("</ACTUALPARAMETER>");
					finalParamBuff.append("<ACTUALPARAMETER type=\"STRING\">").append(nmessage).append("</ACTUALPARAMETER>");
					finalParamBuff.append("<ACTUALPARAMETER type=\"STRING\">").append(nmode).append("</ACTUALPARAMETER>");
					finalParamBuff.append("</ACTUALPARAMETERS>");
					finalParamBuff.append("</SCHEDULE_OBJ></SCHEDULE>");
					allSch = allSch.substring(allSch.indexOf("</SCHEDULER>") + "</SCHEDULER>".length());
				}
				
			}
				
			finalParamBuff.append("</SCHEDULES></ROOT>");
		}				
		catch (Exception e) 
		{
			e.printStackTrace();
			throw e;
    	}
    	
    	System.out.print("--finalParamBuff--"+finalParamBuff);
    	return finalParamBuff.toString();
		
	}

	/**
	 * Builds a USERINFOXML fragment for one login by running four queries on one connection:
	 * BI_USERS for a BI flag, USERS by login, EMPLOYEE by the EMP_CODE found in USERS, and
	 * USER_SITE by login. Failures are printed, not thrown, and the finally block closes the
	 * statement, result set and connection.
	 */
	public String userInfo(String empName) throws Exception
	{
		PreparedStatement pstmt = null;
		ResultSet rs 			= null;
		Connection conn = null;
		
		StringBuffer userInfoXML = new StringBuffer();
		
    try {
      
      String loginCode  =null;
      String profileId  =null;
      String siteCode   =null;
      String siteDescr  =null;
      String empCode    =null;
      String fName      =null;
      String mName      =null;
      String lName      =null;
      String reportTo   =null;
      String deptCode   =null;
      String deptDescr  =null;
      String entityCode =null;
      String userType   =null;
      String itemSer    =null;
      String email_Id_Off       =null;
      String profile_Id_Res      =null;
      String charEnc =null;
      // SITEDESCR, ITEMSER and PROFILEIDRES are never assigned, so StringBuffer writes them as the
      // text null, as it does for any column left unset when a query finds no row; REMOTEHOST is
      // always system.
      String remoteHost="system";
      boolean IsBIUser ;
      IsBIUser = false;
      
      // Collect user details from BI_USERS, USERS, EMPLOYEE and USER_SITE
      loginCode                         = empName;
      int userLevel = 0;
   
     int count_Ba_Id = 0;
      ConnDriver mConnDriver = new ConnDriver();
      conn = mConnDriver.getConnectDB("Driver");
      String sqlBIUsers = "SELECT COUNT(BA_ID) FROM BI_USERS WHERE CODE = ?";
      
      pstmt = conn.prepareStatement(sqlBIUsers);
      pstmt.setString(1, empName);
      rs = pstmt.executeQuery();
      
      // IsBIUser becomes true when at least one BI_USERS row has this CODE; the count is read by
      // the column label COUNT(BA_ID).
      while(rs.next()){
    	  count_Ba_Id = rs.getInt("COUNT(BA_ID)");
    	  if(count_Ba_Id > 0)
    		  IsBIUser = true;
      }
      
      // Each statement and result set is closed and nulled before the next query reuses the
      // variables, so the finally block only closes what a failed step left open.
      if(pstmt!=null){
    	  pstmt.close();
    	  pstmt = null;
      }
      if(rs!=null){
    	  rs.close();
    	  rs = null;
      }
      
      
      String sqlEmp = "SELECT USR_LEV,EMP_CODE,PROFILE_ID,ENTITY_CODE,USER_TYPE,EMAIL_ID " +
      					"FROM USERS WHERE CODE=?";
      
      pstmt = conn.prepareStatement(sqlEmp);
      pstmt.setString(1, empName);
      rs = pstmt.executeQuery();
      
      // Each while loop keeps the last row's values if a query returns several. With no USERS row,
      // empCode stays null and the EMPLOYEE query matches nothing.
      while (rs.next()){//Bring data from USERS
    	userLevel = rs.getInt("USR_LEV");
        empCode = rs.getString("EMP_CODE");
        profileId   = rs.getString("PROFILE_ID");
        entityCode = rs.getString("ENTITY_CODE");
        userType             = rs.getString("USER_TYPE");
      }
      
      if(pstmt!=null){
    	  pstmt.close();
    	  pstmt = null;
      }
      if(rs!=null){
    	  rs.close();
    	  rs = null;
      }
      
      String sqlUsers = "SELECT EMP_FNAME,EMP_MNAME,EMP_LNAME,REPORT_TO,DEPT_CODE,DESIGNATION,EMAIL_ID_OFF " +
	  "FROM EMPLOYEE WHERE EMP_CODE=?";
      
      pstmt = conn.prepareStatement(sqlUsers);
      pstmt.setString(1, empCode);
      rs = pstmt.executeQuery();
      
      while (rs.next()) {
        
        fName           = rs.getString("EMP_FNAME");
        mName            = rs.getString("EMP_MNAME");
        lName        = rs.getString("EMP_LNAME");
        reportTo            = rs.getString("REPORT_TO");
        deptCode        = rs.getString("DEPT_CODE");
        deptDescr          = rs.getString("DESIGNATION");
        email_Id_Off       = rs.getString("EMAIL_ID_OFF");
        
      }
      
      if(pstmt!=null){
    	  pstmt.close();
    	  pstmt = null;
      }
      if(rs!=null){
    	  rs.close();
    	  rs = null;
      }
      
      String sqlUserSite = "SELECT SITE_CODE FROM USER_SITE WHERE USER_ID=?";
      
      pstmt = conn.prepareStatement(sqlUserSite);
      pstmt.setString(1, empName);
      rs = pstmt.executeQuery();
      
      while (rs.next()) {
        
        // With several USER_SITE rows the last one returned wins, and without ORDER BY that order
        // is not fixed.
        siteCode           = rs.getString("SITE_CODE");
      
      }
      
      if(pstmt!=null){
    	  pstmt.close();
    	  pstmt = null;
      }
      if(rs!=null){
    	  rs.close();
    	  rs = null;
      }
      
      charEnc = CommonConstants.ENCODING;
      // Every value is wrapped in CDATA, including USERLEVEL, which stays 0 when no USERS row was
      // found, and ISBIUSER, written as true or false.
      userInfoXML.append("<USERINFOXML><USERINFO>");
      userInfoXML.append("<LOGINCODE><![CDATA[").append(loginCode).append("]]></LOGINCODE>");
      userInfoXML.append("<LOGINPWD/>");
      userInfoXML.append("<PROFILEID><![CDATA[").append(profileId).append("]]></PROFILEID>");
      userInfoXML.append("<SITECODE><![CDATA[").append(siteCode).append("]]></SITECODE>");
      userInfoXML.append("<SITEDESCR><![CDATA[").append(siteDescr).append("]]></SITEDESCR>");
      userInfoXML.append("<EMPCODE><![CDATA[").append(empCode).append("]]></EMPCODE>");
      userInfoXML.append("<EMPFNAME><![CDATA[").append(fName).append("]]></EMPFNAME>");
      userInfoXML.append("<EMPMNAME><![CDATA[").append(mName).append("]]></EMPMNAME>");
      userInfoXML.append("<EMPLNAME><![CDATA[").append(lName).append("]]></EMPLNAME>");
      userInfoXML.append("<REPORTTO><![CDATA[").append(reportTo).append("]]></REPORTTO>");
      userInfoXML.append("<DEPTCODE><![CDATA[").append(deptCode).append("]]></DEPTCODE>");
      userInfoXML.append("<DEPTDESCR><![CDATA[").append(deptDescr).append("]]></DEPTDESCR>");
      userInfoXML.append("<ENTITYCODE><![CDATA[").append(entityCode).append("]]></ENTITYCODE>");
      userInfoXML.append("<USERLEVEL><![CDATA[").append(userLevel).append("]]></USERLEVEL>");
      userInfoXML.append("<USERTYPE><![CDATA[").append(userType).append("]]></USERTYPE>");
      userInfoXML.append("<ITEMSER><![CDATA[").append(itemSer).append("]]></ITEMSER>");
      userInfoXML.append("<ISBIUSER><![CDATA[").append(IsBIUser).append("]]></ISBIUSER>");
      userInfoXML.append("<EMAILIDOFF><![CDATA[").append(email_Id_Off).append("]]></EMAILIDOFF>");
      userInfoXML.append("<PROFILEIDRES><![CDATA[").append(profile_Id_Res).append("]]></PROFILEIDRES>");
      userInfoXML.append("<CHARENC><![CDATA[").append(charEnc).append("]]></CHARENC>");
      userInfoXML.append("<REMOTEHOST><![CDATA[").append(remoteHost).append("]]></REMOTEHOST>");
      userInfoXML.append("</USERINFO></USERINFOXML>");
      
    }
    
    catch (Exception e) {
      e.printStackTrace();
     
    }
    finally{
    	// Closing is wrapped in its own try, so a close failure is only printed and the built XML
    	// is still returned.
    	try{
    		if(pstmt!=null){
          	  pstmt.close();
          	  pstmt = null;
            }
            if(rs!=null){
          	  rs.close();
          	  rs = null;
            }
            if(conn != null)
            {
             conn.close();
             conn = null;
            }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    return userInfoXML.toString();
  }
  
 
   
    /**
     * Copies each SCHEDULE element of a ScheduleProperties.xml upload with its first STATUS
     * element replaced by STATUS C. For every schedule ID already in SCHEDULES, it also sets
     * SCHEDULE_TYPE to C. All updates share one connection that is committed after the last
     * schedule; any failure triggers a rollback, the connection is closed in finally, and the
     * exception is rethrown.
     */
    public String changeStatusFormat(String uploadFilePath) throws Exception{
    	StringBuffer updatedStatus = new StringBuffer("<ROOT><SCHEDULES>");
    	PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection conn = null;
    	
    	try
    	{
        	BaseLogger.log("3", null, null, "In changeStatusFormat.........");
                      
    		int startOfSch = 0;

            BufferedReader buffReader = new BufferedReader(new FileReader(uploadFilePath));
            char[] buf = new char[1024];
            int numRead = 0;
            StringBuffer appParamBuff = new StringBuffer();
            while ((numRead=buffReader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                appParamBuff.append(readData);
                buf = new char[1024];
            }
            buffReader.close();
            buffReader = null;
            ConnDriver mConnDriver = new ConnDriver();
            conn = mConnDriver.getConnectDB("Driver");
    		String allSch = appParamBuff.toString();
    		
    		// Blocks run from "<SCHEDULE id" to the first "</SCHEDULE>". Neither search string
    		// matches SCHEDULE_OBJ or the closing SCHEDULES tag, because of the space and the
    		// final ">".
    		while((startOfSch = allSch.indexOf("<SCHEDULE id"))!=-1){
    			int endOfSch = allSch.indexOf("</SCHEDULE>");
    			String schString =  allSch.substring(allSch.indexOf("<SCHEDULE id"), (endOfSch + "</SCHEDULE>".length()));
    			// The ID is the text between 'SCHEDULE id="' and '" schtype', the attribute order
    			// that changeXMLFormat writes; e.g. id="rep@Sales" schtype gives rep@Sales.
    			String schId =  schString.substring(schString.indexOf("<SCHEDULE id=\"") + "<SCHEDULE id=\"".length(),(schString.indexOf("\" schtype")));
    			// Copy the schedule with its status replaced by C
    			updatedStatus.append(schString.substring(schString.indexOf("<SCHEDULE id=\""),(schString.indexOf("<STATUS>"))));
    			updatedStatus.append("<STATUS><![CDATA[C]]></STATUS>");
    			// The copy resumes after the first "</STATUS>", so only the first STATUS in a
    			// block is replaced and any later STATUS is kept as is.
    			updatedStatus.append(schString.substring((schString.indexOf("</STATUS>") + "</STATUS>".length()),((schString.indexOf("</SCHEDULE>")) + "</SCHEDULE>".length())));
    			// Cutting allSch past the closing tag is what advances the loop to the next block.
    			allSch = allSch.substring(allSch.indexOf("</SCHEDULE>") + "</SCHEDULE>".length());
    			
    			int countSch = 0;
    			// The count check makes the UPDATE run only for IDs already in SCHEDULES; unknown
    			// IDs are still copied into the output but change nothing in the database.
    			String sqlCheckStatus = "SELECT COUNT(SCHEDULE_ID) FROM SCHEDULES WHERE SCHEDULE_ID =?";
    			pstmt = conn.prepareStatement(sqlCheckStatus);
    			pstmt.setString(1, schId);
    			rs = pstmt.executeQuery();
    			if(rs.next()){
    				countSch = rs.getInt("COUNT(SCHEDULE_ID)");
    			}
    			if(pstmt!=null){
    	        	  pstmt.close();
    	        	  pstmt = null;
    	          }
    	          if(rs!=null){
    	        	  rs.close();
    	        	  rs = null;
    	          }
    	          
    	          if(countSch > 0){
    	        	  
    	        	  String sqlUpdateStatus = "UPDATE SCHEDULES SET SCHEDULE_TYPE = 'C' WHERE SCHEDULE_ID = ?";
    	        	  
    	        	  pstmt = conn.prepareStatement(sqlUpdateStatus);
	      			  pstmt.setString(1, schId);
	      			  pstmt.executeUpdate();
    	        	  
    	          }
    	          
    	          if(pstmt!=null){
    	        	  pstmt.close();
    	        	  pstmt = null;
    	          }
    		}
    		
    		// The commit comes only after all schedules are processed, so with auto-commit off, a
    		// failure on any block also rolls back the updates made for earlier blocks in this
    		// call.
    		if(conn != null)
            {
    			
    			conn.commit();
             conn.close();
             // conn is nulled after close so the finally block does not close it a second time.
             conn = null;
            }
    		updatedStatus.append("</SCHEDULES></ROOT>");
    		
    	}catch(Exception e){
    		e.printStackTrace();
    		// The rethrown exception reaches doPost, which wraps it in ServletException before the
    		// FileWriter step, so the saved upload keeps its original content.
    		if(conn != null)
    		{
    			conn.rollback();
    		}
    		throw e;
    	}
    	finally{
    		 if(pstmt!=null){
               	  pstmt.close();
               	  pstmt = null;
                 }
                 if(rs!=null){
               	  rs.close();
               	  rs = null;
                 }
                 if(conn != null)
                 {
                  conn.close();
                  conn = null;
                 }
    	}
    	return updatedStatus.toString();
    }
    
  
}
