/*
 * Copies field-level changes from workflow-linked audit_trail records into WF_AUDIT_DATA, one row
 * per changed field. schedule builds xtraParams from a UserInfoBean read from the parameter XML,
 * opens a CSV log stream in fos1 through intializingLog, runs auditTrialSch, then closes the
 * stream. auditTrialSch picks records whose prc_inst__wf key has no rows in wf_audit_data yet. For
 * each, it looks up the form count and reference series of window w_<obj_name>, parses the CHG_XML
 * blob and inserts the field name, new value and old value of each DetailN node. Records are
 * committed one at a time, so a record that got rows is left out of later runs.
 */
package ibase.webitm.ejb.sys;

import ibase.scheduler.utility.interfaces.Schedule;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Scheduler that copies the field changes of workflow audit trail records into WF_AUDIT_DATA.<br>
 */
public class WFAuditTraillScheduler extends ValidatorEJB implements Schedule
{
	
	String chgUser = null;

	String chgTerm = null;

	static long count_records = 0;

	/**
	 * Set to true when auditTrialSch fails; nothing in this class resets it, so it stays true on
	 * this instance after one failure.
	 */
	boolean isError = false;

	String loginSiteCode = "";

	String retString = "";

	E12GenericUtility e12GenericUtility = new E12GenericUtility();
	
	/**
	 * CSV log stream opened by intializingLog and closed and cleared by schedule after
	 * auditTrialSch returns; it stays null if the file cannot be created.
	 */
	FileOutputStream fos1 = null;
	
	Date startDate = new Date(System.currentTimeMillis());
	
	/**
	 * Shared by intializingLog and auditTrialSch to read the current hour, minute and second;
	 * Calendar.HOUR is the 12-hour field, so 14:05 reads as hour 2.
	 */
	Calendar calendar = Calendar.getInstance();
	
	/**
	 * Start-time text in the DB date format followed by hour:minute:second, rebuilt by
	 * intializingLog and again for each record in auditTrialSch.
	 */
	String startDateStr = null;

	/**
	 * Only constructs an instance and prints a line; the schedule itself is not run from here.
	 */
	public static void main(String[] strings) 
	{
		new WFAuditTraillScheduler();
		System.out.println("Main Method Calling*************************************Audit Trial");
	}

	/**
	 * Not used by this scheduler.
	 * 
	 * @param workFlowPriority
	 * @returns empty string
	 * @throws Exception
	 */
	public String schedulePriority(String workFlowPriority) throws Exception {
		return "";
	}

	/**
	 * Not used by this scheduler.
	 * 
	 * @param hm
	 * @returns empty string
	 * @throws Exception
	 */
	public String schedule(HashMap hm) throws Exception {
		return "";
	}

	/**
	 * This method is used to schedule the agent with arguments
	 * 
	 * @param scheduleParamXML
	 * @returns String
	 * @throws Exception
	 */
	
	
	public String schedule(String scheduleParamXML) throws Exception 
	{
		String siteCode = "",actualLoginSiteCode="", errString = "";
		String xtraParams = ""; // XTRAPARAMS
		UserInfoBean userInfo = null;
		try {
			System.out.println("************ [" + scheduleParamXML + "]");
			// The bean is built straight from the schedule parameter XML; its employee code and
			// remote host become the loginEmpCode and termId that auditTrialSch writes as ADD_USER
			// and ADD_TERM.
			userInfo = new ibase.utility.UserInfoBean(scheduleParamXML);			
			siteCode = userInfo.getSiteCode();			
			
			// Uses the name=value~~name=value form that getValueFromXTRA_PARAMS reads back, e.g.
			// employee E1 on host H gives loginEmpCode=E1~~termId=H~~loginSiteCode=...
			xtraParams = "loginEmpCode=" + userInfo.getEmpCode() + "~~termId="+ userInfo.getRemoteHost()+"~~loginSiteCode="+ loginSiteCode;
			
			E12GenericUtility genericUtility = new E12GenericUtility();
			Document dom = genericUtility.parseString(scheduleParamXML);
			NodeList scheduleNodeList = dom.getElementsByTagName("SCHEDULE");
			NodeList parentNodeList = null;
			NodeList childNodeList = null;
			Node parentNode = null;
			Node childNode = null;
			int childNodeListLength = 0;
			String childNodeName = null;
			int lineNo = 1;

			// ACTUAL PARAMETERS
			parentNodeList = dom.getElementsByTagName("ACTUALPARAMETERS");
			// item(0) is null when the XML has no ACTUALPARAMETERS element, and the next line then
			// throws, which the catch below rethrows.
			parentNode = parentNodeList.item(0);
			childNodeList = parentNode.getChildNodes();
			childNodeListLength = childNodeList.getLength();

			for (int ctr = 0; ctr < childNodeListLength; ctr++) {
				childNode = childNodeList.item(ctr);
				childNodeName = childNode.getNodeName();
			}

			System.out.println("ActualLoginSiteCode----[" + actualLoginSiteCode	+ "]");
		// The log stream must be opened before auditTrialSch runs; the text intializingLog returns
		// is only printed, and it does not show whether the file was opened.
		System.out.println("intializingLog$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$........."+ intializingLog("audit_trial_log"));
		errString = auditTrialSch(xtraParams);
		// This close runs only on the normal path; when auditTrialSch throws, control goes
		// straight to the catch and this step is not reached.
		if(fos1 != null){
			fos1.close();
			fos1=null;
		}
	}catch (Exception e ) {throw new Exception(e);}
		System.out.println("errString>>>[" + errString + "]");
		// auditTrialSch only ever returns an empty string, so errors reach the caller only as
		// exceptions.
		return errString;
	}
	
	/**
	 * Runs the copy on its own connection, which it opens and closes; xtraParams supplies the
	 * loginEmpCode and termId values written as ADD_USER and ADD_TERM on every inserted row.
	 */
	public String auditTrialSch(String xtraParams) throws Exception
	{
		System.out.println("Insiding*****AuditTrialScheduler **************************");
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		PreparedStatement pstmt1 = null;
		PreparedStatement pstmt2 = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		String sql = "";
		String refId = "";
		String ChgId = "";
		String childNodeName = null;
		String sql1 = "";
		String errString="";
		String strToWrite = "";
		String endDateStr = null;
		String objName  = "";
		String methodName = "";
		String compName = "";
		String compType  = "";
		String retString = "";
		String serviceCode = "";
		String serviceURI = "";
		String actionURI = "";			
		String forcedFlag = "N";
		String addUser = "";
		String addTerm = "";
		NodeList parentNodeList = null;
		NodeList childNodeList = null;
		Node parentNode = null;
		Node childNode = null;
		int ctr = 0;
		Document dom=null;
		Document formDom=null;
		InitialContext ctx = null;
		String xmlString = null;
		int noForms = 0;

		String domID ="0";
		String prcInstWf="";
		int lineNo = 0;
		String refSer = "";
		String fieldName = "";
		String newValue = "";
		String oldValue  = "";
		int detailsLen = 0 ;
		String processId = "";
		String instanceId = "";
		String activityId = "";
		String seqId = "";
		E12GenericUtility genericUtility = new E12GenericUtility();
		SimpleDateFormat sdf  = new SimpleDateFormat(e12GenericUtility.getApplDateFormat());
		Date startDate = new Date(System.currentTimeMillis());
		Date endDate = new Date(System.currentTimeMillis());
		Timestamp sysDate = null;
		try
		{
			// One timestamp taken at the start of the run is used as ADD_DATE for every row this
			// run writes.
			sysDate = new Timestamp(System.currentTimeMillis());
			conn = getConnection();
			SimpleDateFormat sdf1  = new SimpleDateFormat(e12GenericUtility.getDBDateFormat());
		    new SimpleDateFormat(e12GenericUtility.getApplDateFormat());
		    Calendar.getInstance();
		    // The NOT IN subquery rebuilds the process_id:instance_id:activity_id:seq_id key from
		    // wf_audit_data, so any record that already has rows there is skipped; ordering by
		    // ref_id keeps records of the same reference together.
		    sql1 = "select chg_id,obj_name,ref_id,chg_user,chg_date,chg_term,tran_id,prc_inst__wf,wf_action  from audit_trail where  prc_inst__wf is not null and prc_inst__wf not in(select process_id||':'||instance_id||':'||activity_id||':'||seq_id from wf_audit_data)  order by ref_id ";
		    pstmt1=conn.prepareStatement(sql1);
		    rs1=pstmt1.executeQuery();
		  
		    while(rs1.next())
		    {  	
		    	 lineNo = 0;
		    	 noForms = 0;
		    	 refSer = "";
		    	 refId = rs1.getString("ref_id");
		    	 ChgId = rs1.getString("chg_id");
		    	 objName = rs1.getString("obj_name");
		    	 prcInstWf = rs1.getString("prc_inst__wf");
		    	 
		    	 System.out.println("refID is ["+refId +"]"+"ChgId is["+ChgId+"]");
		    	 // prc_inst__wf holds process_id:instance_id:activity_id:seq_id
		    	 String[] prcInstWfArr= prcInstWf.split(":");
				 
		    	// Indexes 0 to 3 must exist, or an ArrayIndexOutOfBoundsException ends the whole
		    	// run; e.g. P1:I7:A2:3 gives processId P1, instanceId I7, activityId A2 and seqId
		    	// 3.
		    	for(int i=0;i<prcInstWfArr.length;i++)
		    	{
		    		  processId = prcInstWfArr[0] ;
		    		  instanceId = prcInstWfArr[1];
		    		  activityId = prcInstWfArr[2];
		    		  seqId = prcInstWfArr[3];
		    	}//end of for
		    	
		    	// The form count bounds the Detail1..DetailN lookup below; with no matching window
		    	// it stays 0, and refSer stays empty.
		    	sql = "select count(1) from obj_forms where win_name=?";
		    	pstmt2=conn.prepareStatement(sql);
		    	// The window name is w_ followed by obj_name, e.g. obj_name sorder looks up
		    	// w_sorder; the same name is used for the transetup lookup below.
		    	pstmt2.setString(1,"w_"+objName);
		    	 rs2=pstmt2.executeQuery();
		         if(rs2.next())
		          {
		        	   noForms = rs2.getInt(1);
		          }
		         rs2.close();rs2=null;
		         pstmt2.close();pstmt2=null;
		    	// Only the first matching row is read; with no transetup row, refSer stays empty
		    	// and is still written as REF_SER.
		    	sql="select ref_ser from transetup where tran_window=?";
		    	pstmt2=conn.prepareStatement(sql);
		    	pstmt2.setString(1,"w_"+objName);
		    	 rs2=pstmt2.executeQuery();
		          if(rs2.next())
		          {
		        	  refSer = rs2.getString(1);
		          }
		          rs2.close();rs2=null;
		          pstmt2.close();pstmt2=null;
		    	
			   System.out.println("Generating XML String....");
		       DBAccessEJB dbAccess = new DBAccessEJB();
		       String query = "SELECT CHG_XML FROM AUDIT_TRAIL WHERE CHG_ID = ? AND OBJ_NAME=? AND TRIM(REF_ID)=?";
		       ArrayList bindVarValues = new ArrayList();
		       ArrayList bindVarTypes = new ArrayList();
		       bindVarValues.add(ChgId);
		       bindVarValues.add(objName);
		       bindVarValues.add(refId);
		       System.out.println("query "+query);
		       System.out.println("chgID ["+ChgId+"]");
		       System.out.println("recObjName ["+objName+"]");
		       System.out.println("refID ["+refId+"]");
		       bindVarTypes.add("String");
		       bindVarTypes.add("String");
		       bindVarTypes.add("String");
		       // A new DBAccessEJB reads the CHG_XML blob of the same audit_trail row as text,
		       // keyed by its chg_id, obj_name and ref_id.
		       xmlString = dbAccess.getBlob(query, bindVarValues, bindVarTypes);
		       System.out.println("xmlString !@! "+xmlString);
			    
		       // A missing blob becomes an empty string, so the record writes no rows, is not
		       // committed here, and is selected again on the next run.
		       xmlString = checkNull(xmlString);
		       
		       System.out.println(" refId:::::::::"+refId);
			   strToWrite = refId+",";
		  
		       startDate = new java.util.Date(System.currentTimeMillis());
			   calendar.setTime(new java.sql.Timestamp(System.currentTimeMillis()));
			 // Hour, minute and second are appended without zero padding, so 9 seconds appear as
			 // 9, not 09.
			 startDateStr=sdf1.format(startDate) + " "+calendar.get(Calendar.HOUR)+":"+calendar.get(Calendar.MINUTE)+":"+calendar.get(Calendar.SECOND);
			 strToWrite = strToWrite + startDateStr+"," ;
			
			 
		    if(xmlString.trim().length()>0  )
		    {
		    	// A malformed CHG_XML throws here, which rolls back and ends the whole run instead
		    	// of skipping just this record.
		    	dom =  parseString(xmlString);
		    	// Every DetailN element of each form is read, and lineNo counts the details across
		    	// all forms of the record.
		    	for(int formNo = 1 ;formNo <= noForms;formNo++)
		    	{
		    		// getElementsByTagName searches the whole document, so DetailN nodes are found
		    		// at any depth, in document order.
		    		parentNodeList = dom.getElementsByTagName("Detail"+formNo);
		    		for(int detNo = 0; detNo < parentNodeList.getLength(); detNo++)
		    		{
		    			// E.g. two Detail1 nodes and one Detail2 node give LINE_NO 1, 2 and 3 with
		    			// FORM_NO 1, 1 and 2.
		    			lineNo++;
		    			newValue = genericUtility.getColumnValueFromNode("new_value",parentNodeList.item(detNo));
		    			oldValue = genericUtility.getColumnValueFromNode("old_value",parentNodeList.item(detNo));
		    			fieldName = genericUtility.getColumnValueFromNode("field_name",parentNodeList.item(detNo));
		    			
		    			// Read again for each detail row, though xtraParams, and so these values,
		    			// stay the same for the whole run.
		    			addUser = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
		    			 addTerm = genericUtility.getValueFromXTRA_PARAMS(	xtraParams, "termId");
		    			
		    			System.out.println("XTRAPARMS ======"+xtraParams);
		    			System.out.println(" ADD user ===" + addUser);
		    			System.out.println(" ADD Term ===" + addTerm);
		    			System.out.println(" ADD date ===" + sysDate);
		    			System.out.println("lineNo["+lineNo+"]");
		    			sql = " INSERT INTO WF_AUDIT_DATA(PROCESS_ID,INSTANCE_ID,ACTIVITY_ID,SEQ_ID,FORM_NO,LINE_NO,COL_NAME,COL_VALUE,COL_VALUE_O,REF_ID,REF_SER,OBJ_NAME,ADD_DATE,ADD_USER,ADD_TERM)  VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
		    			// A fresh statement is prepared and closed for each detail row.
		    			pstmt2 = conn.prepareStatement(sql);
		    			pstmt2.setString(1,processId);
		    			pstmt2.setString(2,instanceId);
		    			pstmt2.setString(3,activityId);
		    			pstmt2.setString(4,seqId);
		    			// FORM_NO is bound as text, e.g. "2", while LINE_NO is bound as an int.
		    			pstmt2.setString(5,Integer.toString(formNo));
		    			pstmt2.setInt(6,lineNo);
		    			pstmt2.setString(7,fieldName);
		    			pstmt2.setString(8,newValue);
		    			pstmt2.setString(9,oldValue);
		    			pstmt2.setString(10,refId);
		    			pstmt2.setString(11,refSer);
		    			pstmt2.setString(12,objName);
		    			pstmt2.setTimestamp(13,sysDate);
		    			pstmt2.setString(14,addUser);
		    			pstmt2.setString(15,addTerm);
		    			int  retCnt = pstmt2.executeUpdate();
		    			// The detail rows of a record are committed together once all its forms are read.
		    			if(retCnt<=0)
		    				conn.rollback();
		    			pstmt2.close();pstmt2=null;
		    		}
		    		
		    	}//end of for(forms no)
		    	// Committing per record keeps the records finished before a later failure; the
		    	// rollback in the catch undoes only the record in progress.
		    	conn.commit();
		    }
		    	
		     }//while rs1
		     rs1.close();rs1 = null;
		     pstmt1.close();pstmt1= null;
		}
		catch(Exception se)
		{
			isError = true;
			System.out.println("Exception : audit Trial Scheduler"+ se.getMessage());
			try
			{
				// A failed rollback is swallowed so that the original exception is the one
				// rethrown.
				conn.rollback(); 
			}
			catch(Exception d)
			{
			}
			throw new ITMException(se);
		}
		finally
		{
			if (conn != null)
			{
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				// Closing the connection in finally releases it whether the run succeeds or
				// throws.
				conn.close();
				conn = null;
			}
		}
		System.out.println("errString........:: "+errString);
		return errString;
	}
	
	/**
	 * Opens <fileName><date with dashes removed><hour><minute>.csv under the EDI folder of
	 * CommonConstants.JBOSSHOME and writes a start line to it. Hour and minute are unpadded, so
	 * 2:05 appends 25. Errors are printed, not thrown: if the file cannot be opened, fos1 stays
	 * null, the write throws, and the outer catch swallows it. The same success text is returned
	 * in every case.
	 */
	private String intializingLog(String fileName)
	{
		String log = "intializingLog_Failed";
		String strToWrite = "";
		String currTime= null;
		SimpleDateFormat sdf1 = null;
		try
		{
			sdf1  = new SimpleDateFormat(e12GenericUtility.getDBDateFormat());
			try{
				
				
				currTime = sdf1.format(new Timestamp( System.currentTimeMillis())).toString();
				
			currTime = currTime.replaceAll("-", "");
			
			calendar.setTime(new Timestamp(System.currentTimeMillis()));
			
			fileName = fileName + currTime+calendar.get(Calendar.HOUR)+calendar.get(Calendar.MINUTE)+".csv";
			
			  fos1 = new FileOutputStream(CommonConstants.JBOSSHOME
						+File.separator+ "EDI" +File.separator+ fileName);
			} catch(Exception e)
			{
				System.out.println("Exception []::"+e.getMessage());
				e.printStackTrace();
			}
			startDate = new java.util.Date(System.currentTimeMillis());
			calendar.setTime(new java.sql.Timestamp(System.currentTimeMillis()));
			startDateStr=sdf1.format(startDate) + " "+calendar.get(Calendar.HOUR)+":"+calendar.get(Calendar.MINUTE)+":"+calendar.get(Calendar.SECOND);
			fos1.write(("Fetching Records Started At " + startDateStr+"\r\n").getBytes());
			
		}catch(Exception e)
		{
			System.out.println("Exception []::"+e.getMessage());
			e.printStackTrace();
		} 
		log = "intializingLog_Successesfull";
		return log;
	}

	/**
	 * checkNull() - Check for null and Trim string
	 */

	public String checkNull(String input)
	{
		if (input == null)
			input = "";
		return input.trim();
	}
	
	
	private String getCurrentdomIDFlag(Node currDetail)
	{
		NodeList currDetailList = null;
		String updateStatus = "";
		String nodeName = "";
		int currDetailListLength = 0;

		currDetailList = currDetail.getChildNodes();
		currDetailListLength = currDetailList.getLength();

		for (int i = 0; i < currDetailListLength; i++)
		{
			nodeName = (currDetailList.item(i)).getNodeName();
			if (nodeName.equalsIgnoreCase("Attribute"))
			{
				updateStatus = (currDetailList.item(i)).getAttributes().getNamedItem("domID").getNodeValue();
				break;
			}
		}
		return updateStatus;
	}

}
