/*
 * Tracks workflow process instances and their activities as rows of WF_PRC_STATUS. A process
 * starts with a root row whose ACTIVITY_ID equals the process id, each later activity adds a row
 * with a higher SEQ_ID, and each activity's result, retry counter and error flag are written back
 * onto its row. The process, instance, activity and sequence ids travel packed in one process
 * instance id, which WorkflowProcessIdGenerator splits apart and rebuilds. Many database methods
 * come in two forms: one gets a connection from getConnection and commits and closes it, the other
 * works on a caller's connection and leaves commit and close to the caller. When an activity
 * finishes with status 2 and no error, control passes to WorkflowEngineEJB.completeActivity on the
 * same connection.
 */
package ibase.wrkflw;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.EMail;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.wrkflw.metadata.Activity;
import ibase.wrkflw.metadata.Application;
import ibase.wrkflw.metadata.ExtendedAttribute;
import ibase.wrkflw.metadata.ExtendedAttributes;
import ibase.wrkflw.metadata.Implementation;
import ibase.wrkflw.metadata.Tool;
import ibase.wrkflw.metadata.WorkflowProcess;
import ibase.wrkflw.schedule.WorkflowShedule;
import ibase.wrkflw.utility.WorkflowLogger;
import ibase.wrkflw.utility.WorkflowMetaDataManager;
import ibase.wrkflw.utility.WorkflowProcessIdGenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/*
 * This is a SessionBean which contains implementation of methods required during workflow process instance execution.
 */
@Stateless
public class WorkflowProcessInstanceMonitorEJB
    implements WorkflowProcessInstanceMonitorLocal, WorkflowProcessInstanceMonitorRemote
{
    SessionContext cSessionContext;
    /**
     * SQL expression for the database's current date. The constructor and ejbCreate choose it from
     * CommonConstants.DB_NAME, and it is spliced as text into every INSERT and UPDATE that sets
     * STATUS_DATE. It stays empty if that setup throws.
     */
    String sysdateStr = "";
    /**
     * Shared connection. When it is not null, getConnection returns it instead of opening a new
     * one, and the finally blocks that test commonCon == null leave it open. Only setCommonCon
     * assigns it.
     */
    Connection commonCon = null;
    /**
     * Diagnostic trace for one start or restart call. createProcessInstance and
     * updateProcessInstance clear it first, the helpers they call append to it, and its whole text
     * goes to a log file when the call ends in error. As an instance field it keeps whatever the
     * last call on this bean left in it until the next clear.
     */
    StringBuffer logMessageBuf = new StringBuffer();
    /**
     * Caller's user context. When it names a non-blank transaction database, getConnection
     * connects there instead of to the workflow database.
     */
    private UserInfoBean userInfo = null;
    
    public UserInfoBean getUserInfo() {
		return userInfo;
	}
    
    public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}

    /**
     * Sets the application home if it is still blank, then chooses the current-date function for
     * the configured database by a case-insensitive name match: fn_sysdate() for DB2, getdate()
     * for mssql and sysdate for any other name. A failure is only logged, and sysdateStr then
     * stays empty.
     */
    public WorkflowProcessInstanceMonitorEJB() {
        try {
            if(CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0)
            {
                CommonConstants.setIBASEHOME();
            }
            if("DB2".equalsIgnoreCase(CommonConstants.DB_NAME)) {
                sysdateStr = "fn_sysdate()";
            }
			else if("mssql".equalsIgnoreCase(CommonConstants.DB_NAME)) {
                sysdateStr = " getdate() ";
            }
            else {
                sysdateStr = " sysdate ";
            }            
        }
        catch (Exception e) {
            WorkflowLogger.info(
                    "Exception :WorkflowProcessInstanceMonitorEJB :ejbCreate :==>" +
                    e);
        }
        
    }
    /**
     * Repeats the constructor's setup after the container creates the bean, so sysdateStr is set
     * again from the current DB_NAME before any business method runs.
     */
    @PostConstruct
    public void ejbCreate() {
        try {
            if(CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0)
            {
                CommonConstants.setIBASEHOME();
            }
            if("DB2".equalsIgnoreCase(CommonConstants.DB_NAME)) {
                sysdateStr = "fn_sysdate()";
            }
			else if("mssql".equalsIgnoreCase(CommonConstants.DB_NAME)) {
                sysdateStr = " getdate() ";
            }
            else {
                sysdateStr = " sysdate ";
            }            
        }
        catch (Exception e) {
            WorkflowLogger.info(
                    "Exception :WorkflowProcessInstanceMonitorEJB :ejbCreate :==>" +
                    e);
        }    }

    public void ejbRemove() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    /**
     * The container's context is not kept, so cSessionContext stays null.
     */
    public void setSessionContext(SessionContext mSessionContext) {
    }


    /***
     * This method will be used to create an instance of process.
     * @param processId
     * @param objName
     * @param refSer
     * @param refId
     * @param roleCodeInit
     * @param entityCodeInit
     * @param processInputXML
     * @param remoteCon
     * @throws RemoteException
     * @throws BaseException
     */
    public String createProcessInstance(String processId, String objName,
                                        String refSer, String refId,
                                        String roleCodeInit,
                                        String entityCodeInit,
                                        String processInputXML, Connection remoteCon) throws
            RemoteException, BaseException {
    	
    	WorkflowLogger.info("WorkflowProcessInstanceMonitorEJB.createProcessInstance."+ "SCHEDULER_INVOCATION_CTR ["+WorkflowShedule.SCHEDULER_INVOCATION_CTR+"]");
    	// Clearing the buffer starts a fresh trace for this call. getProcessStatus,
    	// isWorkflowInitiated, checkProcessInstanceStatus and checkForWorkflowEntry append to the
    	// same buffer, and the finally block writes it out only when the call fails.
    	logMessageBuf.setLength(0);
    	logMessageBuf.append("\nWorkflowProcessInstanceMonitorEJB.createProcessInstance."+ "SCHEDULER_INVOCATION_CTR ["+WorkflowShedule.SCHEDULER_INVOCATION_CTR+"]");
    	String processInstanceId = "";
        Connection con = null;
        PreparedStatement pstmt = null;
        CallableStatement proc = null;
		String isComplete = "false";
        E12GenericUtility genericUtility =new E12GenericUtility();
        int instanceId = 0;
        // isLocalConn records that this method opened the connection and so owns commit, rollback
        // and close. With a caller's connection the finally block leaves the transaction pending
        // for the caller.
        boolean isLocalConn = false;
        boolean isException = false;
        // isError marks a business failure whose errorCode the finally block turns into the
        // returned text. isException marks any caught exception and makes a local connection roll
        // back instead of commit.
        boolean isError = false;
        boolean isRecordLocked = false;
        String errorCode = "";
        try {
            WorkflowLogger.info(
                    "Create Process Instance for Process Id :[" + processId +
                    "]");
            
            logMessageBuf.append("\nCreate Process Instance for Process Id :[" + processId +
                                 "], \nobjName =[" + objName + "], \nrefSer =["+refSer+"], \nrefId =[" + refId + "], \nroleCodeInit =["+roleCodeInit+"]," +
                                 " \nentityCodeInit=[" + entityCodeInit + "]");
            
            logMessageBuf.append("\n" + processInputXML);
            
            logMessageBuf.append("\nisProcessMetadataExists(processId) is called ");
            // Nothing is written unless the process metadata is loaded; otherwise the call ends
            // with WFERROR3.
            if (WorkflowMetaDataManager.getInstance().
                        isProcessMetadataExists(processId)) {
            	logMessageBuf.append("\nisProcessMetadataExists("+ processId + ") = true");
                WorkflowProcessDataMangerEJB workflowProcessDataManger = new
                        WorkflowProcessDataMangerEJB();
                // A caller's connection is used as given, so the new rows join the caller's open
                // transaction.
                if(remoteCon != null)
                	con = remoteCon;
                else {
                	con = getConnection();
                	isLocalConn = true;
                	logMessageBuf.append("\nisLocalConn =["+ isLocalConn +"]");
                }                
                // getProcessStatus answers P while a non-aborted instance for the same object,
                // series and reference is still running. Only that answer refuses a second start,
                // with WFERROR2; any other answer lets the start go ahead.
                if (!"P".equalsIgnoreCase(getProcessStatus(processId, objName, refSer, refId, con))) {
                    // The id returned on success comes from the generator. The numeric instance id
                    // stored in the rows below is drawn separately from a database sequence.
                    processInstanceId =WorkflowProcessIdGenerator.getInstance().createProcessId(processId);
                    String maxInstSelQry = null;
                    // Next instance number. DB2 and the other databases read WF_INSTANCE_SEQ in
                    // their own syntax. On mssql the stored procedure GENERATESEQID runs first and
                    // the number is then read from WRKFLWSEQTBL. If no row comes back, instanceId
                    // stays 0.
                    if("db2".equalsIgnoreCase(CommonConstants.DB_NAME)) {
                        maxInstSelQry = "SELECT NEXTVAL FOR WF_INSTANCE_SEQ FROM DUAL";
                    }
                    else if("mssql".equalsIgnoreCase(CommonConstants.DB_NAME)) {
                        proc = con.prepareCall("{ CALL GENERATESEQID() }");
                        proc.execute();
                        proc.close();
                        proc = null;
                        maxInstSelQry = "SELECT SEQ_ID FROM WRKFLWSEQTBL";
                    }
                    else {
                        maxInstSelQry = "SELECT WF_INSTANCE_SEQ.NEXTVAL FROM DUAL";
                    }
                    logMessageBuf.append("\nmaxInstSelQry =[" + maxInstSelQry + "]");
                    pstmt = con.prepareStatement(maxInstSelQry);
                    
                    ResultSet rs = pstmt.executeQuery();
                    if (rs.next()) {
                        instanceId = rs.getInt(1);
                    }
                    logMessageBuf.append("\nmax instanceId found for process_id [" +
                                      processId + "] is [" + instanceId + "]");
                    
                    WorkflowLogger.info(" max instanceId found for process_id ["+ processId + "] is ["+ instanceId + "]");
                    rs.close();
                    rs = null;
                    pstmt.close();
                    pstmt = null;
                    WorkflowLogger.info("createProcessInstance refId ["+refId+"]");
                    // A null, blank or literal "null" refId is replaced by
                    // processId:instanceId:processId, so each generated instance gets its own
                    // reference. For process P1 and instance 42 it becomes P1:42:P1, and
                    // updateProcessInstance later reads the 42 back from the second part.
                    if(refId == null || (refId != null && (refId.trim().length() == 0 || refId.equalsIgnoreCase("null"))))
                    {
                        refId = processId + ":" + instanceId + ":" + processId;
                        WorkflowLogger.info("Created refId ["+refId+"]");
                    }
                    logMessageBuf.append("\nBefore inserting into WF_PRC_STATUS checkProcessInstanceStatus is called....");
                    // Before the new root row is inserted, any earlier non-aborted root row for
                    // this process, series and reference is locked, and every row of the process
                    // with this refId is flagged WF_ABORT = 'Y'. The new instance is then the only
                    // live one for the reference. A lock held by another session surfaces here as
                    // an SQLException.
                    checkProcessInstanceStatus(processId, refId, refSer, con);
                    /***
                     * Inserting root activity of the process
                     */
		     BaseLogger.log("3",null,null,"WorkflowProcessInstanceMonitorEJB : createProcessInstance");
		    String activityDescr=WorkflowMetaDataManager.getInstance().getActivityName(processId,processId);
                    BaseLogger.log("3",null,null,"createProcessInstance : activityDescr = ["+activityDescr+"]");
                    BaseLogger.log("3",null,null,"sysdateStr : "+sysdateStr);
                    // Root row values: ACTIVITY_ID and PREVIOUS_ACTIVITY both equal the process
                    // id, PROCESS_STATUS starts at 0, SEQ_ID is 1, and STATUS_DATE comes from the
                    // database clock through sysdateStr. The status queries find the root by
                    // ACTIVITY_ID equal to the process id, and later rows are told apart by
                    // SEQ_ID.
                    String createPrcInsQry =
                            "INSERT INTO WF_PRC_STATUS(PROCESS_ID,INSTANCE_ID,ACTIVITY_ID,PROCESS_STATUS,STATUS_DATE," +
                            "ROLE_CODE__INIT,ENTITY_CODE__INIT,OBJ_NAME,REF_SER,REF_ID,PREVIOUS_ACTIVITY,SEQ_ID,ACTIVITY_DESCR) VALUES " +
                            "(?,?,?,0, " + sysdateStr + " ,?,?,?,?,?,?,1,?)";

                    logMessageBuf.append("\nCreate Process Instance Insert Query :[" + createPrcInsQry + "]");
                    WorkflowLogger.info("Create Process Instance Insert Query :["+ createPrcInsQry + "]");
                    pstmt = con.prepareStatement(createPrcInsQry);
                    pstmt.setString(1, processId);
                    pstmt.setInt(2, instanceId);
                    pstmt.setString(3, processId);
                    pstmt.setString(4, roleCodeInit);
                    pstmt.setString(5, entityCodeInit);
                    pstmt.setString(6, objName);
                    pstmt.setString(7, refSer);
                    pstmt.setString(8, refId);
                    pstmt.setString(9, processId);
                    pstmt.setString(10, activityDescr);
                    int noOfRowsInserted = pstmt.executeUpdate();
                    logMessageBuf.append("\nnoOfRowsInserted in WF_PRC_STATUS :[" + noOfRowsInserted + "]");
                    pstmt.close();
                    pstmt = null;
                    WorkflowLogger.info("\n@@@@@@@@ Saving with Inserting ................ noOfRowsInserted "+noOfRowsInserted +"]");
                    logMessageBuf.append("\nworkflowProcessDataManger.saveProcessInputData(processId, instanceId, "+
                                         "processInputXML, con) is called to insert into WF_PRC_DATA....");
                    // The process input XML is stored on the same connection. Any answer other
                    // than "true" rolls the connection back, even a caller's connection, and ends
                    // the start with WFERROR1.
                    isComplete = workflowProcessDataManger.
                                 saveProcessInputData(processId, instanceId,
                            processInputXML, con, refSer, refId);
                    logMessageBuf.append("\nisComplete :[" + isComplete + "]");
                    if(!isComplete.equalsIgnoreCase("true"))
                    {
                    con.rollback();
                    logMessageBuf.append("\nFailed to invoke Workflow, Please re-save the transaction");
                    isError = true;
                    errorCode = "WFERROR1";
                    throw new Exception("Failed to invoke Workflow, Please re-save the transaction");
                	}
                    boolean isWfComplete = false;
                    // Final check that both the data rows and a status row exist for this instance
                    // and refId. A missing one sets WFERROR4 without throwing, so on a local
                    // connection the finally block still commits what was written.
                    isWfComplete = checkForWorkflowEntry(con, processId, instanceId, refId);
                    logMessageBuf.append("\nisWfComplete =["+ isWfComplete +"]");
                    if(!isWfComplete) {
                    	isError = true;
                    	errorCode = "WFERROR4";
                    }
                    
                }
                else {
                	logMessageBuf.append("\nCan't invoke Workflow, process initiated for current Transaction");
                	isError = true;
                	errorCode = "WFERROR2";
                	throw new Exception(
                            "Can't invoke Workflow, process initiated for current Transaction");
                }
                
            }
            else {
                if (con != null)
                    con.rollback();
                logMessageBuf.append("\nisProcessMetadataExists("+ processId + ") = false");
                logMessageBuf.append("\nProcess Metadata does not exists.....");                
                // Missing metadata ends the call with WFERROR3 before any connection has been
                // taken.
                isError = true;
                errorCode = "WFERROR3";
                throw new Exception("Process Metadata does not exists");
            }
        }
        catch (SQLException sqe) {
            // Messages containing any of the three listed database error codes set isRecordLocked
            // and the ROWLOCKED code. The stack trace goes into logMessageBuf for the error file,
            // and the failure is rethrown as a BaseException. A failure inside this handling, such
            // as a null message, is caught by the inner catch and wrapped instead.
            try
            {             
	        isException = true;
    	        String errMSg = sqe.getMessage();
        	if (errMSg.contains("Error Code: 1205") || errMSg.contains("SQLCODE: -911") || errMSg.contains("ORA-00054")) {
            		isRecordLocked = true;
            		errorCode = "ROWLOCKED";
            	}
                StringWriter writerStr = new StringWriter();
                PrintWriter traceWriter = new PrintWriter(writerStr);
                sqe.printStackTrace(traceWriter);
                String stackTraceStr = writerStr.toString();                            
                logMessageBuf.append("\ncreateProcessInstance >> BaseException occurs.......... ::START");
                logMessageBuf.append("\nstackTraceStr ::"+ stackTraceStr);
                logMessageBuf.append("\ncreateProcessInstance >> BaseException occurs.......... ::END");
                throw new BaseException(sqe);
            }
            catch(Exception ee)
            {
              throw new BaseException(ee);
            }
        }
		catch (BaseException be)
        {
            // Same handling for a BaseException raised by a helper: tag lock messages, capture the
            // trace, and rethrow.
            try{                        
	        isException = true;
    	        String errMSg = be.getMessage();
            	if(errMSg.contains("Error Code: 1205") || errMSg.contains("SQLCODE: -911") || errMSg.contains("ORA-00054"))
            	{
            		isRecordLocked = true;
            		errorCode = "ROWLOCKED";
            	}
                StringWriter writerStr = new StringWriter();
                PrintWriter traceWriter = new PrintWriter(writerStr);
                be.printStackTrace(traceWriter);
                String stackTraceStr = writerStr.toString();                            
                logMessageBuf.append("\ncreateProcessInstance >> BaseException occurs.......... ::START");
                logMessageBuf.append("\nstackTraceStr ::"+ stackTraceStr);
                logMessageBuf.append("\ncreateProcessInstance >> BaseException occurs.......... ::END");
                throw be;            
	    }
            catch(Exception ee)
            {
                throw new BaseException(ee);
            }
        }
        catch (Exception e) {
            try
            {            
	        isException = true;
                String errMSg = e.getMessage();
            	if(errMSg.contains("Error Code: 1205") || errMSg.contains("SQLCODE: -911") || errMSg.contains("ORA-00054"))
            	{
            		isRecordLocked = true;
            		errorCode = "ROWLOCKED";
            	}
                StringWriter writerStr = new StringWriter();
                PrintWriter traceWriter = new PrintWriter(writerStr);
                e.printStackTrace(traceWriter);
                String stackTraceStr = writerStr.toString();            
                logMessageBuf.append("\ncreateProcessInstance >> Exception occurs.......... ::START");
                logMessageBuf.append("\nstackTraceStr ::"+ stackTraceStr);
                logMessageBuf.append("\ncreateProcessInstance >> Exception occurs.......... ::END");
                if(!isError)
                	throw new BaseException(e);
            }
            catch(Exception ee)
            {
                throw new BaseException(ee);
            }
        }finally {
            // Cleanup runs on every path. Only a connection opened here is committed, or rolled
            // back after an exception, and then closed. A caller's connection stays open with its
            // transaction pending.
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                if (con != null) {
                    if (proc != null) {
                        proc.close();
                        proc = null;
                    }
                    if (!con.isClosed()) {
                        if (isLocalConn) {
                            if(isException) {
                                con.rollback();
                            }
                            else {
                                con.commit();
                            }
                            con.close();
                            con = null;
                        }
                    }
                }
                //Generating the logMessageBuf to log file - start
                logMessageBuf.append("\nisError =["+ isError +"]");                    
                // On a business error the returned value becomes the message that getErrorString
                // builds for errorCode. A caller therefore receives either the new process
                // instance id or that message text, and has to tell the two apart.
                if(isError)
                {                    
                    ITMDBAccessEJB itmDBAccessComp = new ITMDBAccessEJB();
                    processInstanceId = itmDBAccessComp.getErrorString("", errorCode, " ");
                    logMessageBuf.append("\nError String =["+ processInstanceId +"]");    
                    itmDBAccessComp = null;  
                }
                // When anything went wrong, the trace is written to a text file named
                // processId:refId:milliseconds.txt in the log folder of CommonConstants.JBOSSHOME,
                // and the file is made read-only. A failure while writing is thrown as a
                // BaseException. Because it is thrown from finally, it takes the place of any
                // exception already leaving the method.
                if(isError || isException)
                {
                    try
                    {
						BufferedWriter logFileWriter = null;                        
						String logString = "";
						String logFileName = processId + ":" + refId + ":" + System.currentTimeMillis() ;
                    	logFileName = CommonConstants.JBOSSHOME + "log" + File.separator + logFileName +".txt";
						logMessageBuf.append("\nlogFileName =["+ logFileName +"]");
                        logMessageBuf.append("\n Previous directory path =["+ CommonConstants.JBOSSHOME+File.separator+"log" +"]");
                        logMessageBuf.append("\n Previous logFilePath =["+ CommonConstants.JBOSSHOME+File.separator+"log"+File.separator+logFileName+".txt" +"]");
                    	logString = logMessageBuf.toString();
                        BaseLogger.log("3",null,null,"logString ::"+ logString);
                    	if(!new File(CommonConstants.JBOSSHOME+ "log").exists())	
                    	{
                        	new File(CommonConstants.JBOSSHOME + "log").mkdirs();	
                    	}                        
						if(!new File(CommonConstants.JBOSSHOME + "log" + File.separator + logFileName +".txt").exists())
						{	
                            new File(logFileName).createNewFile();
						}                            
						logFileWriter = new BufferedWriter(new FileWriter(logFileName));                        
						logFileWriter.newLine();
						logFileWriter.write(logString); 
						File makeReadOnly = new File(logFileName);                          
						if(makeReadOnly.canWrite())
						{
						  makeReadOnly.setReadOnly();
						}                          
						logFileWriter.flush();
						logFileWriter.close();                        
						logFileWriter = null;
                    }
                    catch(Exception e1)
                    {
                        BaseLogger.log("0",null,null,"BaseException in Workflow ProcessInstanceMonitorEJB ::607::[" + e1.getMessage() + "]");
                        throw new BaseException(e1);
                    }
			    }
			    //Generating the logMessageBuf to log file - end
            }
            catch (Exception e) {
                throw new BaseException(e);
            }
        }
        return processInstanceId;
    }

    /***
     * This method will create a new activity instance for the given process instance.
     * @throws RemoteException
     * @throws BaseException
     */
    public synchronized String createActivityInstance(String processInstanceId, String activityId, boolean isReverted) throws RemoteException,
        BaseException {
    	
    	// Creates the next activity row for a running instance from the row of the activity being
    	// left, committing on a connection from getConnection.
    	WorkflowLogger.info("WorkflowProcessInstanceMonitorEJB.createProcessInstance."+ "SCHEDULER_INVOCATION_CTR ["+WorkflowShedule.SCHEDULER_INVOCATION_CTR+"]");
        Connection con = null;
        PreparedStatement pstmt = null;
        try  {
        WorkflowLogger.info("Create Activity Instance for ProcessInstance Id :[" + processInstanceId + "]");
        // The process id, instance number, current activity and its sequence number are all
        // unpacked from processInstanceId by the generator. The instance and sequence parts must
        // be numeric, or parseInt throws and the call fails as a BaseException.
        String processId = WorkflowProcessIdGenerator.getInstance().getProcessId(processInstanceId);
        String instanceIdStr = WorkflowProcessIdGenerator.getInstance().getInstanceId(processInstanceId);
        Activity activity = WorkflowMetaDataManager.getInstance().getActivity(processId, activityId);
        // The target activity must exist in the process metadata before any row is read or
        // written.
        if (activity == null)
                throw new Exception("Activity Metadata does not exists");
        String oldActivityId = WorkflowProcessIdGenerator.getInstance().getActivityId(processInstanceId);
        int seqId = Integer.parseInt(WorkflowProcessIdGenerator.getInstance().getSeqId(processInstanceId));
        int instanceId = Integer.parseInt(instanceIdStr);
        con = getConnection();
        // Reads the exact row being left, matched by its SEQ_ID, to carry its object name, series
        // and reference forward. The role and entity that performed that activity become the
        // initiating role and entity of the new one.
        String prevActSelQry =
                "SELECT ROLE_CODE__PERF_ACT,ENTITY_CODE__PERF_ACT,OBJ_NAME,REF_SER,REF_ID FROM WF_PRC_STATUS WHERE PROCESS_ID=?" +
                " AND INSTANCE_ID=? AND ACTIVITY_ID=? AND SEQ_ID=?";

        WorkflowLogger.info("Retrieving existing Process Instance Details to create new activity");
        pstmt = con.prepareStatement(prevActSelQry);
        pstmt.setString(1, processId);
        pstmt.setInt(2, instanceId);
        pstmt.setString(3, oldActivityId);
        pstmt.setInt(4, seqId);
        ResultSet rs = pstmt.executeQuery();
        String roleCodeInit = null;
        String entityCodeInit = null;
        String objName = null;
        String refSer = null;
        String refId = null;
        // With no matching row the call fails with "Process Instance missing" before anything is
        // inserted.
        if (rs.next()) {
            roleCodeInit = rs.getString("ROLE_CODE__PERF_ACT");
            if (roleCodeInit != null && roleCodeInit.equals("null") &&
                roleCodeInit.length() == 0)
                roleCodeInit = null;
            entityCodeInit = rs.getString("ENTITY_CODE__PERF_ACT");
            if (entityCodeInit != null && entityCodeInit.equals("null") &&
                entityCodeInit.length() == 0)
                entityCodeInit = null;
            objName = rs.getString("OBJ_NAME");
            refSer = rs.getString("REF_SER");
            refId = rs.getString("REF_ID");
        } else
            throw new Exception("Process Instance missing :[" +
                                processInstanceId + "]");
        rs.close();
        rs = null;
        pstmt.close();
        pstmt = null;
        // The new SEQ_ID is one past the highest stored for this instance, read by getSequenceId
        // through its own connection. synchronized serialises this read-then-insert only among
        // calls on the same bean instance.
        int newSeqId = getSequenceId(processId, instanceId);

        // A revert is recorded by prefixing the previous activity with R-, so A3 is stored as
        // R-A3. isActivityReverted later looks for that prefix.
        if (isReverted)
            oldActivityId = "R-" + oldActivityId;
        BaseLogger.log("3",null,null,"WorkflowProcessInstanceMonitorEJB : createActivityInstance");
	String activityDescr=WorkflowMetaDataManager.getInstance().getActivityName(processId, activityId);
        BaseLogger.log("3",null,null,"createActivityInstance : activityDescr = ["+activityDescr+"]");
        // The new activity row starts at PROCESS_STATUS 0 with the database's current date. Its
        // description comes from the activity metadata.
        String createActInsQry =
                "INSERT INTO WF_PRC_STATUS (PROCESS_ID,INSTANCE_ID,ACTIVITY_ID,PROCESS_STATUS,STATUS_DATE," +
                "ROLE_CODE__INIT,ENTITY_CODE__INIT,OBJ_NAME,REF_SER,REF_ID,PREVIOUS_ACTIVITY,SEQ_ID,ACTIVITY_DESCR) VALUES (?,?,?,0, " +
                sysdateStr + ",?,?,?,?,?,?,?,?)";
        WorkflowLogger.info("Create Activity Instance Insert Query["+ createActInsQry + "]");
        pstmt = con.prepareStatement(createActInsQry);
        pstmt.setString(1, processId);
        pstmt.setInt(2, instanceId);
        pstmt.setString(3, activityId);
        pstmt.setString(4, roleCodeInit);
        pstmt.setString(5, entityCodeInit);
        pstmt.setString(6, objName);
        pstmt.setString(7, refSer);
        pstmt.setString(8, refId);
        pstmt.setString(9, oldActivityId);
        pstmt.setInt(10, newSeqId);
        pstmt.setString(11, activityDescr);
        pstmt.executeUpdate();
        pstmt.close();
        pstmt = null;

        // Commits on the connection from getConnection. If that is the shared commonCon, the
        // commit covers everything pending on it.
        con.commit();
    } catch (BaseException be) {
            throw be;
        } 
        catch (Exception e) {
            
            throw new BaseException(e);
        }
        finally {
            try {
                if (pstmt != null) 
                {
                    pstmt.close();
                    pstmt = null;
                }
                // The connection is closed only when it is not the shared commonCon.
                if (con != null && !con.isClosed() && commonCon == null) 
                {
                    con.close();
                    con = null;
                }
            } 
            catch (Exception e) 
            {
                throw new BaseException(e);
            }
        }
    // Returns the id it was given, not an id for the new row. A caller that needs the new SEQ_ID
    // has to read it from the table.
    return processInstanceId;
    }
    
    /**
     * Same steps as the overload above, but on the caller's connection. The new row and its SEQ_ID
     * read stay inside the caller's transaction, and nothing is committed or closed here. Returns
     * the id it was given.
     */
    public synchronized String createActivityInstance(String processInstanceId, String activityId, boolean isReverted, Connection con) throws RemoteException,
            BaseException {
        WorkflowLogger.info("WorkflowProcessInstanceMonitorEJB.createActivityInstance connection pass."+ "SCHEDULER_INVOCATION_CTR ["+WorkflowShedule.SCHEDULER_INVOCATION_CTR+"]");
        PreparedStatement pstmt = null;
        try  {
        WorkflowLogger.info("Create Activity Instance for ProcessInstance Id :[" + processInstanceId + "]");
        String processId = WorkflowProcessIdGenerator.getInstance().getProcessId(processInstanceId);
        String instanceIdStr = WorkflowProcessIdGenerator.getInstance().getInstanceId(processInstanceId);
        Activity activity = WorkflowMetaDataManager.getInstance().getActivity(processId, activityId);
        if (activity == null)
                throw new Exception("Activity Metadata does not exists");
        String oldActivityId = WorkflowProcessIdGenerator.getInstance().getActivityId(processInstanceId);
        int seqId = Integer.parseInt(WorkflowProcessIdGenerator.getInstance().getSeqId(processInstanceId));
        int instanceId = Integer.parseInt(instanceIdStr);

        String prevActSelQry =
                "SELECT ROLE_CODE__PERF_ACT,ENTITY_CODE__PERF_ACT,OBJ_NAME,REF_SER,REF_ID FROM WF_PRC_STATUS WHERE PROCESS_ID=?" +
                " AND INSTANCE_ID=? AND ACTIVITY_ID=? AND SEQ_ID=?";

        WorkflowLogger.info("Retrieving existing Process Instance Details to create new activity");
        pstmt = con.prepareStatement(prevActSelQry);
        pstmt.setString(1, processId);
        pstmt.setInt(2, instanceId);
        pstmt.setString(3, oldActivityId);
        pstmt.setInt(4, seqId);
        ResultSet rs = pstmt.executeQuery();
        String roleCodeInit = null;
        String entityCodeInit = null;
        String objName = null;
        String refSer = null;
        String refId = null;
        if (rs.next()) {
            roleCodeInit = rs.getString("ROLE_CODE__PERF_ACT");
            if (roleCodeInit != null && roleCodeInit.equals("null") &&
                roleCodeInit.length() == 0)
                roleCodeInit = null;
            entityCodeInit = rs.getString("ENTITY_CODE__PERF_ACT");
            if (entityCodeInit != null && entityCodeInit.equals("null") &&
                entityCodeInit.length() == 0)
                entityCodeInit = null;
            objName = rs.getString("OBJ_NAME");
            refSer = rs.getString("REF_SER");
            refId = rs.getString("REF_ID");
        } else
            throw new Exception("Process Instance missing :[" +
                                processInstanceId + "]");
        rs.close();
        rs = null;
        pstmt.close();
        pstmt = null;
        // Reading MAX(SEQ_ID) on the caller's connection means rows already inserted in the
        // caller's uncommitted transaction are counted.
        int newSeqId = getSequenceId(processId, instanceId, con);

        if (isReverted)
            oldActivityId = "R-" + oldActivityId;
        BaseLogger.log("3",null,null,"WorkflowProcessInstanceMonitorEJB : createActivityInstance II");
	String activityDescr=WorkflowMetaDataManager.getInstance().getActivityName(processId,activityId);
        BaseLogger.log("3",null,null,"createActivityInstance II : activityDescr = ["+activityDescr+"]");
        String createActInsQry =
                "INSERT INTO WF_PRC_STATUS (PROCESS_ID,INSTANCE_ID,ACTIVITY_ID,PROCESS_STATUS,STATUS_DATE," +
                "ROLE_CODE__INIT,ENTITY_CODE__INIT,OBJ_NAME,REF_SER,REF_ID,PREVIOUS_ACTIVITY,SEQ_ID,ACTIVITY_DESCR) VALUES (?,?,?,0, " +
                sysdateStr + ",?,?,?,?,?,?,?,?)";
        WorkflowLogger.info("Create Activity Instance Insert Query["+
                            createActInsQry + "]");
        pstmt = con.prepareStatement(createActInsQry);
        pstmt.setString(1, processId);
        pstmt.setInt(2, instanceId);
        pstmt.setString(3, activityId);
        pstmt.setString(4, roleCodeInit);
        pstmt.setString(5, entityCodeInit);
        pstmt.setString(6, objName);
        pstmt.setString(7, refSer);
        pstmt.setString(8, refId);
        pstmt.setString(9, oldActivityId);
        pstmt.setInt(10, newSeqId);
        pstmt.setString(11, activityDescr);
        pstmt.executeUpdate();
        pstmt.close();
        pstmt = null;
    } catch (BaseException be) {
            throw be;
        } 
        catch (Exception e) {
            
            throw new BaseException(e);
        }
        finally {
            try {
                if (pstmt != null) 
                {
                    pstmt.close();
                    pstmt = null;
                }
            } 
            catch (Exception e) 
            {
                throw new BaseException(e);
            }
        }
    return processInstanceId;
    }

    /***
     * This method will be used to update status for an activity.
     * @param processInstanceId
     * @param processStatus
     * @param roleCodeAct
     * @param entityCodeAct
     * @param entityTypeAct
     * @throws RemoteException
     * @throws BaseException
     */
    public void updateActivityStatus(String processInstanceId,
                                           String processStatus,
                                           String roleCodePerf,
                                           String entityCodePerf,
                                           String roleCodeAct,
                                           String entityCodeAct,
                                           String entityTypeAct,
                                           String resultXmlStr) throws
            RemoteException, BaseException {
    	
    	WorkflowLogger.info("WorkflowProcessInstanceMonitorEJB.updateActivityStatus."+ "SCHEDULER_INVOCATION_CTR ["+WorkflowShedule.SCHEDULER_INVOCATION_CTR+"]");
    	// resultXmlStr must not be null, because its length is read before anything else.
    	WorkflowLogger.info("WorkflowProcessInstanceMonitorEJB.updateActivityStatus.resultXmlStr length :["+ resultXmlStr.length() +"]");
    	Connection con = null;
        PreparedStatement pstmt = null;
        boolean isException = false;
        try {
                String processId = WorkflowProcessIdGenerator.getInstance().
                        getProcessId(processInstanceId);
                String activityId = WorkflowProcessIdGenerator.getInstance().
                        getActivityId(processInstanceId);
                String instanceId = WorkflowProcessIdGenerator.getInstance().getInstanceId(processInstanceId);
                String seqId = WorkflowProcessIdGenerator.getInstance().getSeqId(processInstanceId);
                con = getConnection();
                
                // RESULT becomes the status remark and STATUS decides the outcome. A missing
                // RESULT is stored as empty text.
                String resultStr = (String)getValueOfField(resultXmlStr, "RESULT", "S");
                if(resultStr == null)
                	resultStr = "";
                
                String statusStr = (String)getValueOfField(resultXmlStr, "STATUS", "S");
                
                // With no STATUS element but the word error or Error anywhere in the XML,
                // statusStr is forced to 1, which the branch below treats as success.
                if(statusStr == null && (resultXmlStr.indexOf("error")!=-1 || resultXmlStr.indexOf("Error") != -1))
                	statusStr = "1";
                StringBuffer updQueryBuff = new StringBuffer("UPDATE WF_PRC_STATUS SET STATUS_DATE= "+ sysdateStr +" ");
                boolean isError = false;
                // Only STATUS 1 moves the activity to processStatus and clears ERR_STATUS. A value
                // of 0, a missing value or any other text counts as an error and leaves
                // PROCESS_STATUS unchanged. An unrecognised value also has its remark prefixed
                // with "Unhandled Exception :".
                if("0".equals(statusStr))
                {
                	isError = true;
                }
                else if("1".equals(statusStr))
                {
                	updQueryBuff.append(", PROCESS_STATUS=" + processStatus).append(", ERR_STATUS='0'"); 
                }
                else
                {
                	isError = true;
                	resultStr = "Unhandled Exception :" + resultStr;
                }
                if(isError)
                {
                	// Retry rule: a stored counter of 3 or less is raised by one and ERR_STATUS
                	// stays 0, while a counter above 3 sets ERR_STATUS to 1. So a counter of 3 is
                	// stored as 4, and the next error on that row sets ERR_STATUS to 1.
                	int retryCount = checkForRetryCount(con, processId, instanceId, activityId, seqId);
                	if(retryCount <= 3)
                	{
                		retryCount++;
                		updQueryBuff.append(", ERR_STATUS='0', RETRY_COUNTER = "+ retryCount); 
                	}
                	else
                		updQueryBuff.append(", ERR_STATUS='1' ");
                }
                // Optional columns are appended only for values that are neither null nor the text
                // "null". Each value is added to updParams in the same order as its placeholder,
                // so the binding loop below matches them by position.
                List<Object> updParams = new ArrayList<Object>();
                if(roleCodePerf !=null && !roleCodePerf.equals("null")) {
                	updQueryBuff.append(", ROLE_CODE__PERF=? ");
                	updParams.add(roleCodePerf);
                }
                if(entityCodePerf !=null && !entityCodePerf.equals("null")) {
                	updQueryBuff.append(", ENTITY_CODE__PERF=? ");
                	updParams.add(entityCodePerf);
                }
                if(roleCodeAct != null && !roleCodeAct.equals("null")) {
                    updQueryBuff.append(", ROLE_CODE__PERF_ACT=? ");
                    updParams.add(roleCodeAct);
                }
                if(entityCodeAct != null && !entityCodeAct.equals("null")) {
                    updQueryBuff.append(", ENTITY_CODE__PERF_ACT=? ");
                    updParams.add(entityCodeAct);
                }
                if(entityTypeAct != null && !entityTypeAct.equals("null")) {
                    updQueryBuff.append(", ENTITY_TYPE__PERF_ACT=? ");
                    updParams.add(entityTypeAct);
                }
                // Remarks are free text, so they are bound as a statement parameter
                if(resultStr != null && !resultStr.equals("null")) {
                    updQueryBuff.append(", STATUS_REMARKS=?");
                    updParams.add(resultStr);
                }
                
                // The instance number is parsed to an int before it is written into the SQL text,
                // so a non-numeric part fails here. Rows at PROCESS_STATUS 3 are never updated.
                // processStatus is placed unquoted in the SET clause, so it must be numeric text.
                updQueryBuff.append(" WHERE PROCESS_ID=? AND INSTANCE_ID=" + Integer.parseInt(instanceId) + " AND ACTIVITY_ID=?" +
                                    " AND SEQ_ID=? AND PROCESS_STATUS != 3");
                updParams.add(processId);
                updParams.add(activityId);
                updParams.add(Integer.valueOf(seqId));
                                
                WorkflowLogger.info("Updating Activity Satus to :[" +
                                    processStatus + "], Query :[" + updQueryBuff.toString() +
                                    "]");
                pstmt = con.prepareStatement(updQueryBuff.toString());
                for(int paramCtr = 0; paramCtr < updParams.size(); paramCtr++)
                    pstmt.setObject(paramCtr + 1, updParams.get(paramCtr));
                int noOfRowsUpdated = pstmt.executeUpdate();
                pstmt.close();
                pstmt = null;
                // The update is committed first. Exactly one row must have matched process,
                // instance, activity and sequence; any other count then fails the call.
                con.commit();
                
                if (noOfRowsUpdated != 1)
                    throw new Exception("Invalid Activity Data, " +
                                        noOfRowsUpdated +
                                        " instances found :[" + processInstanceId +
                                        "] while Updating Activity Status ::[" +
                                        processStatus + "]");
                WorkflowLogger.info("updateActivityStatus.processStatus ["+ processStatus + "]");
                // Only status 2 with no error hands over to WorkflowEngineEJB.completeActivity on
                // this same connection, passing the whole result XML.
                if (processStatus.equals("2") && !isError) {
                    WorkflowEngineEJB workflowEngine = new WorkflowEngineEJB();
                    workflowEngine.completeActivity(processInstanceId,resultXmlStr,con);
                    workflowEngine = null;
                } else {
                	WorkflowLogger.info("Not completing the activity because of statusStr [" + statusStr +"] for processInstanceId ["+processInstanceId+"]");
                }
        }catch (BaseException be) {
        	isException = true;
            throw be;
        } 
        catch (Exception e) {
        	isException = true;
            throw new BaseException(e);
        }finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                // A connection from getConnection is committed, or rolled back after an exception,
                // and then closed, unless it is the shared commonCon.
                if (con != null && !con.isClosed() && commonCon == null) {
                	if(isException)
                	{
                		con.rollback();
                	}
                	else
                	{
                		con.commit();
                	}
                    con.close();
                    con = null;
                }
            }
            catch (Exception e) {
                throw new BaseException(e);
            }
        }
    	
    }
    
    /**
     * Variant on the caller's connection that reports rather than throws for a final error. It
     * returns true when retries are used up or completeActivity answers Error. A wrong row count
     * or any exception is logged under processId_activityId and thrown. Nothing is committed or
     * closed here.
     */
    public boolean updateActivityStatus(String processInstanceId,
    									   String processStatus,
    									   String roleCodePerf,
    									   String entityCodePerf,
    									   String roleCodeAct,
    									   String entityCodeAct,
    									   String entityTypeAct,
    									   String resultXmlStr, Connection con) throws RemoteException, BaseException
    {
    	
    	WorkflowLogger.info("WorkflowProcessInstanceMonitorEJB.updateActivityStatus with connection."+ "SCHEDULER_INVOCATION_CTR ["+WorkflowShedule.SCHEDULER_INVOCATION_CTR+"]");
    	WorkflowLogger.info("WorkflowProcessInstanceMonitorEJB.updateActivityStatus with connection.resultXmlStr length :["+ resultXmlStr.length() +"]");
    	String resultStr = "";
    	String statusStr = "";
        PreparedStatement pstmt = null;
        boolean isError = false;
        String activityId = null;
        String processId = null;
        String completeActivityStatus = "";
        E12GenericUtility genericUtility = new E12GenericUtility();
        try {
                processId = WorkflowProcessIdGenerator.getInstance().
                        getProcessId(processInstanceId);
                activityId = WorkflowProcessIdGenerator.getInstance().
                        getActivityId(processInstanceId);
                String instanceId = WorkflowProcessIdGenerator.getInstance().getInstanceId(processInstanceId);
                String seqId = WorkflowProcessIdGenerator.getInstance().getSeqId(processInstanceId);

                resultStr = (String)getValueOfField(resultXmlStr, "RESULT", "S");
                if(resultStr == null)
                	resultStr = "";
                
                statusStr = (String)getValueOfField(resultXmlStr, "STATUS", "S");
                
                if(statusStr == null && (resultXmlStr.indexOf("error") != -1 || resultXmlStr.indexOf("Error") != -1))
                	statusStr = "1";
                StringBuffer updQueryBuff = new StringBuffer("UPDATE WF_PRC_STATUS SET STATUS_DATE= " +sysdateStr +" ");                                
                // Here STATUS 0 is the only error value. Each occurrence goes through the retry
                // counter and sends the error mail, and isError is set only once the counter is
                // above 3. Every other value, including a missing STATUS, moves the activity to
                // processStatus.
                if("0".equals(statusStr))
                {
                	int retryCount = checkForRetryCount(con, processId, instanceId, activityId, seqId);
                	if(retryCount <= 3)
                	{
                		retryCount++;
                		updQueryBuff.append(", ERR_STATUS='0', RETRY_COUNTER = "+ retryCount); 
                	}
                	else
                	{
                		updQueryBuff.append(", ERR_STATUS='1' ");
                		isError = true;
                	}
                	//Send Error Mail to User
                	sendErrorMail(processInstanceId,resultStr,con);
                }
                else
                {
                	updQueryBuff.append(", PROCESS_STATUS=" + processStatus).append(", ERR_STATUS='0'"); 
                }
                List<Object> updParams = new ArrayList<Object>();
                if(roleCodePerf !=null && !roleCodePerf.equals("null")) {
                	updQueryBuff.append(", ROLE_CODE__PERF=? ");
                	updParams.add(roleCodePerf);
                }
                if(entityCodePerf !=null && !entityCodePerf.equals("null")) {
                	updQueryBuff.append(", ENTITY_CODE__PERF=? ");
                	updParams.add(entityCodePerf);
                }
                if(roleCodeAct != null && !roleCodeAct.equals("null")) {
                    updQueryBuff.append(", ROLE_CODE__PERF_ACT=? ");
                    updParams.add(roleCodeAct);
                }
                if(entityCodeAct != null && !entityCodeAct.equals("null")) {
                    updQueryBuff.append(", ENTITY_CODE__PERF_ACT=? ");
                    updParams.add(entityCodeAct);
                }
                if(entityTypeAct != null && !entityTypeAct.equals("null")) {
                    updQueryBuff.append(", ENTITY_TYPE__PERF_ACT=? ");
                    updParams.add(entityTypeAct);
                }
                // Remarks are free text, so they are bound as a statement parameter
                if(resultStr != null && !resultStr.equals("null")) {
                    updQueryBuff.append(", STATUS_REMARKS=?");
                    updParams.add(resultStr);
                }
                
                updQueryBuff.append(" WHERE PROCESS_ID=? AND INSTANCE_ID=" + Integer.parseInt(instanceId) + " AND ACTIVITY_ID=?" +
                                    " AND SEQ_ID=? AND PROCESS_STATUS != 3");
                updParams.add(processId);
                updParams.add(activityId);
                updParams.add(Integer.valueOf(seqId));
                                
                WorkflowLogger.info("WorkflowProcessInstanceMonitorEJB with connection ::Updating Activity Satus to :[" +
                                    processStatus + "], Query :[" + updQueryBuff.toString() +
                                    "]");
                pstmt = con.prepareStatement(updQueryBuff.toString());
                for(int paramCtr = 0; paramCtr < updParams.size(); paramCtr++)
                    pstmt.setObject(paramCtr + 1, updParams.get(paramCtr));
                int noOfRowsUpdated = pstmt.executeUpdate();
                pstmt.close();
                pstmt = null;
                // A count other than 1 is written to the log named processId_activityId and then
                // thrown, so the caller must roll back its own transaction.
                if (noOfRowsUpdated != 1)
                {
                	isError = true;                	                	
                	genericUtility.generateLog("Invalid Activity Data, " +
                            noOfRowsUpdated +
                            " instances found :[" + processInstanceId +
                            "] while Updating Activity Status ::[" +
                            processStatus + "]", "", processId+"_"+activityId, false);
                    throw new Exception("Invalid Activity Data, " +
                                        noOfRowsUpdated +
                                        " instances found :[" + processInstanceId +
                                        "] while Updating Activity Status ::[" +
                                        processStatus + "]");
                }
                WorkflowLogger.info("WorkflowProcessInstanceMonitorEJB with connection ::updateActivityStatus.processStatus ["+ processStatus + "]");
                // An Error answer from completeActivity marks this call as failed and sends the
                // error mail. The caller learns of it only through the returned flag.
                if (processStatus.equals("2") && !isError) {
                    WorkflowEngineEJB workflowEngine = new WorkflowEngineEJB();
                    completeActivityStatus = workflowEngine.completeActivity(processInstanceId,resultXmlStr,con);
                    if("Error".equals(completeActivityStatus))
                    {
                    	isError = true;
                    	sendErrorMail(processInstanceId,resultStr,con);
                    }
                    workflowEngine = null;
                }   
        }catch (BaseException be) {
        	try
        	{        
	                // The stack trace is logged under processId_activityId before the exception is
	                // rethrown. When the ids could not be unpacked, that name is built from nulls.
	                isError = true;	               	
	                genericUtility.generateLog(genericUtility.writePrintStacktrace(be), "", processId+"_"+activityId, false);
    		        throw be;            
    		    }
            catch(Exception e)
            {
            	e.printStackTrace();
                throw new BaseException(e);
            }
        } 
        catch (Exception e) 
        {
        	try
        	{        
        		isError = true;                	                	
                genericUtility.generateLog(genericUtility.writePrintStacktrace(e), "", processId+"_"+activityId, false);
        		throw new BaseException(e);
    		}
            catch(Exception ex)
            {
            	ex.printStackTrace();
                throw new BaseException(ex);
            }
        }finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }               
            }
            catch (Exception e) {
            	isError = true;
                throw new BaseException(e);
            }
        }
    	return isError;
    	
    }
    
    /**
     * Records a failure for the activity without touching PROCESS_STATUS. It always goes through
     * the retry counter and stores the exception text as the remark. When it returns normally the
     * result is false, because every failure path throws.
     */
    public boolean updateActivityErrorStatus(String processInstanceId,
			   String processStatus,
			   String roleCodePerf,
			   String entityCodePerf,
			   String roleCodeAct,
			   String entityCodeAct,
			   String entityTypeAct,
			   String exception, Connection con) throws RemoteException, BaseException
	{

    	WorkflowLogger.info("WorkflowProcessInstanceMonitorEJB.updateActivityErrorStatus "+ "SCHEDULER_INVOCATION_CTR ["+WorkflowShedule.SCHEDULER_INVOCATION_CTR+"]");
    	PreparedStatement pstmt = null;
    	boolean isError = false;
    	String activityId = null;
    	String processId = null;
    	E12GenericUtility genericUtility = new E12GenericUtility();
    	boolean isLocalConn = false;
    	// With no caller connection, one is taken from getConnection, and the finally block
    	// commits it, or rolls it back after an error, and closes it.
    	if(con == null) {
    		con = getConnection();
    		isLocalConn = true;
    	}
    	try {
    		processId = WorkflowProcessIdGenerator.getInstance().
    		getProcessId(processInstanceId);
    		activityId = WorkflowProcessIdGenerator.getInstance().
    		getActivityId(processInstanceId);
    		String instanceId = WorkflowProcessIdGenerator.getInstance().getInstanceId(processInstanceId);
    		String seqId = WorkflowProcessIdGenerator.getInstance().getSeqId(processInstanceId);
    		
    		StringBuffer updQueryBuff = new StringBuffer("UPDATE WF_PRC_STATUS SET STATUS_DATE= " +sysdateStr +" ");
    		// Same retry rule as updateActivityStatus: a counter of 3 or less is raised by one
    		// with ERR_STATUS 0, and above 3 ERR_STATUS becomes 1.
    		int retryCount = checkForRetryCount(con, processId, instanceId, activityId, seqId);
    		if(retryCount <= 3) {
    			retryCount++;
    			updQueryBuff.append(", ERR_STATUS='0', RETRY_COUNTER = "+ retryCount); 	
    		} else {
    			updQueryBuff.append(", ERR_STATUS='1' ");
    		}
    		                	
    		List<Object> updParams = new ArrayList<Object>();
    		if(roleCodePerf !=null && !roleCodePerf.equals("null")) {
    			updQueryBuff.append(", ROLE_CODE__PERF=? ");
    			updParams.add(roleCodePerf);
    		}
    		if(entityCodePerf !=null && !entityCodePerf.equals("null")) {
    			updQueryBuff.append(", ENTITY_CODE__PERF=? ");
    			updParams.add(entityCodePerf);
    		}
    		if(roleCodeAct != null && !roleCodeAct.equals("null")) {
    			updQueryBuff.append(", ROLE_CODE__PERF_ACT=? ");
    			updParams.add(roleCodeAct);
    		}
    		if(entityCodeAct != null && !entityCodeAct.equals("null")) {
    			updQueryBuff.append(", ENTITY_CODE__PERF_ACT=? ");
    			updParams.add(entityCodeAct);
    		}
    		if(entityTypeAct != null && !entityTypeAct.equals("null")) {
    			updQueryBuff.append(", ENTITY_TYPE__PERF_ACT=? ");
    			updParams.add(entityTypeAct);
    		}
    		// Remarks are free text, so they are bound as a statement parameter
    		String statusRemarks = null;
    		if(exception != null && !exception.equals("null")) {
    			
    			// Remarks are cut to the first 2000 characters, so a 2500-character stack trace
    			// keeps characters 0 to 1999.
    			exception = (exception.length() > 2000) ? exception.substring(0, 2000) : exception;
    			
    			updQueryBuff.append(", STATUS_REMARKS=?");
    			statusRemarks = exception;
    		}
    		
    		// The remark goes into updParams after the optional role and entity values and before
    		// the WHERE values, matching the order of the placeholders.
    		if(statusRemarks != null)
    			updParams.add(statusRemarks);
    		updQueryBuff.append(" WHERE PROCESS_ID=? AND INSTANCE_ID=" + Integer.parseInt(instanceId) + " AND ACTIVITY_ID=?" +
    		" AND SEQ_ID=? AND PROCESS_STATUS != 3");
    		updParams.add(processId);
    		updParams.add(activityId);
    		updParams.add(Integer.valueOf(seqId));
    		
    		WorkflowLogger.info("WorkflowProcessInstanceMonitorEJB with connection ::Updating Activity Satus to :[" +
    				processStatus + "], Query :[" + updQueryBuff.toString() +
    		"]");
    		pstmt = con.prepareStatement(updQueryBuff.toString());
    		for(int paramCtr = 0; paramCtr < updParams.size(); paramCtr++)
    			pstmt.setObject(paramCtr + 1, updParams.get(paramCtr));
    		int noOfRowsUpdated = pstmt.executeUpdate();
    		pstmt.close();
    		pstmt = null;
    		if (noOfRowsUpdated != 1)
    		{
    			isError = true;                	                	
    			genericUtility.generateLog("Invalid Activity Data, " +
    					noOfRowsUpdated +
    					" instances found :[" + processInstanceId +
    					"] while Updating Activity Status ::[" +
    					processStatus + "]", "", processId+"_"+activityId, false);
    			throw new Exception("Invalid Activity Data, " +
    					noOfRowsUpdated +
    					" instances found :[" + processInstanceId +
    					"] while Updating Activity Status ::[" +
    					processStatus + "]");
    		}
    	}
    	catch (BaseException be) {
    		try
    		{        
    			isError = true;	               	
    			genericUtility.generateLog(genericUtility.writePrintStacktrace(be), "", processId+"_"+activityId, false);
    			throw be;            
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    			throw new BaseException(e);
    		}
    	} 
    	catch (Exception e) 
    	{
    		try
    		{        
    			isError = true;                	                	
    			genericUtility.generateLog(genericUtility.writePrintStacktrace(e), "", processId+"_"+activityId, false);
    			throw new BaseException(e);
    		}
    		catch(Exception ex)
    		{
    			ex.printStackTrace();
    			throw new BaseException(ex);
    		}
    	}finally {
    		try {
    			if (pstmt != null) {
    				pstmt.close();
    				pstmt = null;
    			}               
    			if (isLocalConn && con != null && !con.isClosed() && commonCon == null) {
    				if(isError) {
    					con.rollback();
    				}
    				else {
    					con.commit();
    				}
    				con.close();
    				con = null;
    			}
    		}
    		catch (Exception e) {
    			isError = true;
    			throw new BaseException(e);
    		}
    	}
    	// The result is false whenever the method returns normally.
    	return isError;

	}


    /***
     * This method will be used to check whether workflow is already instantiated or not for given
     * objName, refId, refSer, processId.
     * @param refSer
     * @param objName
     * @param refId
     * @param processId
     * @throws BaseException
     */
    private boolean isWorkflowInitiated(String refSer, String objName,
                                        String refId, String processId) throws
            BaseException {
    	// Checks whether the transaction's root row shows a started workflow, using a connection
    	// from getConnection.
    	WorkflowLogger.info("WorkflowProcessInstanceMonitorEJB.isWorkflowInitiated."+ "SCHEDULER_INVOCATION_CTR ["+WorkflowShedule.SCHEDULER_INVOCATION_CTR+"]");
        boolean isExists = false;
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = getConnection();
            // Only root rows, where ACTIVITY_ID equals the process id, are read for this series,
            // reference and object, aborted ones included. Only the first row returned is
            // examined.
            String prcStatusSelQry =
                    "SELECT PROCESS_STATUS FROM WF_PRC_STATUS WHERE PROCESS_ID=?" +
                    " AND ACTIVITY_ID=? AND REF_SER=? AND REF_ID=? AND OBJ_NAME=?";
            WorkflowLogger.info("Checking if workflow process already instantiated");
            pstmt = con.prepareStatement(prcStatusSelQry);
            pstmt.setString(1, processId);
            pstmt.setString(2, processId);
            pstmt.setString(3, refSer);
            pstmt.setString(4, refId);
            pstmt.setString(5, objName);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                int prcStatus = rs.getInt(1);
                // A status above 1 counts as started. A status of 0 or 1 instead aborts that
                // instance through destroyProcessInstance and reports not started.
                if (prcStatus > 1)
                    isExists = true;
                else if (prcStatus <= 1) {
                    destroyProcessInstance(con, refSer, objName, refId,
                                           processId);
                }
            }
            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;
        } catch (BaseException be) {
            throw be;
        } catch (Exception e) {
            throw new BaseException(e);
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                if (con != null && !con.isClosed() && commonCon == null) {
                    con.close();
                    con = null;
                }
            } catch (Exception e) {
                throw new BaseException(e);
            }
        }
        WorkflowLogger.info("Returning Process Exists Status :[" + isExists + "]");
        return isExists;
    }

    /***
     * This method will be used to check, on the given connection, whether a non-aborted
     * workflow process instance with status above 1 exists for the current transaction.
     * @param refSer
     * @param objName
     * @param refId
     * @param processId
     * @throws BaseException
     */
    private boolean isWorkflowInitiated(String refSer, String objName,
                                        String refId, String processId,
                                        Connection con) throws BaseException {
    	WorkflowLogger.info("WorkflowProcessInstanceMonitorEJB.isWorkflowInitiated."+ "SCHEDULER_INVOCATION_CTR ["+WorkflowShedule.SCHEDULER_INVOCATION_CTR+"]");
    	logMessageBuf.append("\nisWorkflowInitiated() is called......::START");
        boolean isExists = false;
		ResultSet rs = null;
        int prcStatus = 0;
        String prcStatusSelQry = "";
        PreparedStatement pstmtWf = null;
        try {
        	// Aborted instances are skipped. With no row prcStatus stays 0, so the answer is
        	// false; only the first row returned is examined.
        	prcStatusSelQry = "SELECT PROCESS_STATUS FROM WF_PRC_STATUS WHERE PROCESS_ID=? AND ACTIVITY_ID=? AND REF_SER=? AND REF_ID=? AND OBJ_NAME=? AND WF_ABORT IS NULL ";
        	pstmtWf = con.prepareStatement(prcStatusSelQry);
        	pstmtWf.setString(1, processId);
        	pstmtWf.setString(2, processId);
        	pstmtWf.setString(3, refSer);
        	pstmtWf.setString(4, refId);
        	pstmtWf.setString(5, objName);
            WorkflowLogger.info("Checking if workflow process already instantiated");
            logMessageBuf.append("\nprcStatusSelQry ::"+ prcStatusSelQry);
            
			rs = pstmtWf.executeQuery();
			if (rs.next()) {
				prcStatus = rs.getInt(1);
			}
			logMessageBuf.append("\nprcStatus =["+ prcStatus + "]");
                  
            if (prcStatus > 1)
                {
                	 isExists = true;
                }
        } catch (Exception e) {
            throw new BaseException(e);
        } finally {
            try {
            	if(rs != null)
                {
            		rs.close();
            		rs = null;
                }
                if (pstmtWf != null) {
                    pstmtWf.close();
                    pstmtWf = null;
                }
               
            } catch (Exception e) {
                throw new BaseException(e);
            }
        }
        WorkflowLogger.info("Returning Process Exists Status :[" + isExists + "]");
        logMessageBuf.append("\nisExists =["+ isExists +"]");
        logMessageBuf.append("\nisWorkflowInitiated() is called......::END");
        return isExists;
    }

    /***
     * This method will be used to check and destroy the process instance if already created
     * for the current transaction.
     * @param con
     * @param refSer
     * @param objName
     * @param refId
     * @param processId
     * @throws BaseException
     */
    private void destroyProcessInstance(Connection con, String refSer,
                                        String objName, String refId,
                                        String processId) throws BaseException {
    	WorkflowLogger.info("WorkflowProcessInstanceMonitorEJB.destroyProcessInstance."+ "SCHEDULER_INVOCATION_CTR ["+WorkflowShedule.SCHEDULER_INVOCATION_CTR+"]");
    	logMessageBuf.append("\ndestroyProcessInstance() is called......::START");
        PreparedStatement pstmtUpd = null;
        PreparedStatement pstmtWf = null;
        boolean isError = false;
        boolean isConLocal = false;
        String prcStatusSelQry = "";
        ResultSet rsSel = null;
        try { 
            WorkflowLogger.info(
                    "Destroying existing Process Instance for Ref Ser :[" +
                    refSer + "] Obj Name :[" + objName + "] Ref Id :[" + refId +
                    "] Process Id :[" + processId + "]");            
	        // A null connection is replaced by one from getConnection, which this method then
	        // commits or rolls back itself.
	        if (con == null)
	        {
	            con = getConnection();
	            isConLocal = true;
	        }
	        
            String prcStatusSelQry1 = "FROM WF_PRC_STATUS WHERE PROCESS_ID='" +
                processId + "' AND ACTIVITY_ID='" + processId +
                "' AND REF_SER='" + refSer + "' AND REF_ID='" + refId +
                "' AND OBJ_NAME='" + objName + "' AND WF_ABORT IS NULL ";
       
            String instanceId = "";
            int updCnt = 0;
            String dbName = CommonConstants.DB_NAME;
            // Finds the first non-aborted root row for this process, series, reference and object,
            // then flags every row of that instance (all its activities) WF_ABORT = 'Y'. With no
            // such row nothing changes and updCnt stays 0.
            prcStatusSelQry = "SELECT INSTANCE_ID FROM WF_PRC_STATUS WHERE PROCESS_ID=? AND ACTIVITY_ID=? AND REF_SER=? AND REF_ID=? AND OBJ_NAME=? AND WF_ABORT IS NULL ";
            pstmtWf = con.prepareStatement(prcStatusSelQry);
            pstmtWf.setString(1, processId);
            pstmtWf.setString(2, processId);
            pstmtWf.setString(3, refSer);
            pstmtWf.setString(4, refId);
            pstmtWf.setString(5, objName);
            
            rsSel = pstmtWf.executeQuery();
           if (rsSel.next()) {
            instanceId = rsSel.getString("INSTANCE_ID");
           String wfPrcUpdSql = "UPDATE WF_PRC_STATUS SET WF_ABORT = 'Y' WHERE PROCESS_ID = ? AND INSTANCE_ID = ? ";
           
           pstmtUpd = con.prepareStatement(wfPrcUpdSql);
           pstmtUpd.setString(1, processId);
           pstmtUpd.setString(2, instanceId);
           updCnt = pstmtUpd.executeUpdate();
           }
            BaseLogger.log("3",null,null,"destroyProcessInstance >> updCnt =["+updCnt+"]");
            logMessageBuf.append("\ndestroyProcessInstance() updCnt =["+ updCnt +"]");
            
        } catch (BaseException be) {
            isError = true;
            throw be;
        } catch (Exception e) {
            isError = true;
            throw new BaseException(e);
        }
        finally     
        {         
           try
            {
                logMessageBuf.append("\ndestroyProcessInstance() is called......::END");
	   	    if(rsSel != null)
	            {
		        rsSel.close();
	            	rsSel = null;
		    }
		    if (pstmtWf != null) {
			    pstmtWf.close();
			    pstmtWf = null;
		    }
                if (pstmtUpd != null) {
                    pstmtUpd.close();
                    pstmtUpd = null;
                }
                // Only a connection opened here is committed, or rolled back after an error. It is
                // closed unless it is the shared commonCon.
                if(con != null && isConLocal)
                {
                	if(isError) {
                		con.rollback();
                    }
                    else {
                    	con.commit();
                    }
                    if (!con.isClosed() && commonCon == null) {
                        con.close();
                        con = null;
                    } 
                }
            }
            catch(Exception e)
            {
              throw new BaseException(e);
            }
        }
    }

    /***
     * This method will be used to check whether particular activity id already created or not
     * for given instance and process Id.
     * @param processId
     * @param instanceId
     * @param activityId
     * @throws BaseException
     */
    private boolean isActivityCreated(String processId, int instanceId,
                                      String activityId) throws BaseException {
    	WorkflowLogger.info("WorkflowProcessInstanceMonitorEJB.isActivityCreated."+ "SCHEDULER_INVOCATION_CTR ["+WorkflowShedule.SCHEDULER_INVOCATION_CTR+"]");
        boolean isExists = false;
        Connection con = null;
        PreparedStatement pstmt = null;

        try {
            con = getConnection();
            // Exactly one row must exist. A count of 0, or of 2 or more, gives false, so an
            // activity visited twice reads as not created.
            String actExistsSelQry =
                    "SELECT COUNT(1) FROM WF_PRC_STATUS WHERE PROCESS_ID=?" +
                    " AND INSTANCE_ID=? AND ACTIVITY_ID=?";
            WorkflowLogger.info("Checking whether Activity already created Query for Process Id :["+ processId + "] Instance Id :[" +
                                instanceId + "] Activity Id :[" + activityId + "]");
            pstmt = con.prepareStatement(actExistsSelQry);
            pstmt.setString(1, processId);
            pstmt.setInt(2, instanceId);
            pstmt.setString(3, activityId);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                int recCount = rs.getInt(1);
                if (recCount == 1)
                    isExists = true;
            }
            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;
        } catch (BaseException be) {
            throw be;
        } catch (Exception e) {
            throw new BaseException(e);
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                if (con != null && !con.isClosed() && commonCon == null) {
                    con.close();
                    con = null;
                }
            } catch (Exception e) {
                throw new BaseException(e);
            }
        }
        WorkflowLogger.info("Returning Activity isExists :["+ isExists + "]");
        return isExists;
    }

    /***
     * This method will be used to get process status for given instance id and activity id.
     * @param processId
     * @param instanceId
     * @param activityId
     * @throws RemoteException
     * @throws BaseException
     */
    public int getActivityStatus(String processId, int instanceId,
                                 String activityId) throws RemoteException,
            BaseException {
            	WorkflowLogger.info("WorkflowProcessInstanceMonitorEJB.getActivityStatus."+ "SCHEDULER_INVOCATION_CTR ["+WorkflowShedule.SCHEDULER_INVOCATION_CTR+"]");
        int processStatus = -1;
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = getConnection();
            // Takes the status from the row with the highest SEQ_ID for this activity, so a
            // revisited activity reports its latest visit. For rows at SEQ_ID 3 and 7 the status
            // at 7 is returned; with no row the result stays -1.
            String prcStatusSelQry =
                    "SELECT PROCESS_STATUS, SEQ_ID FROM WF_PRC_STATUS WHERE  PROCESS_ID=?" +
                    " AND INSTANCE_ID=? AND ACTIVITY_ID=? AND SEQ_ID = ( SELECT MAX(SEQ_ID) FROM WF_PRC_STATUS WHERE \tPROCESS_ID=?" +
                    " AND INSTANCE_ID=?  AND ACTIVITY_ID=? ) ";
            WorkflowLogger.info("Getting Activity Status for Process Id :[" +
                                processId + "] Instance Id :[" + instanceId +
                                "] Activity Id :[" + activityId + "]");
            pstmt = con.prepareStatement(prcStatusSelQry);
            pstmt.setString(1, processId);
            pstmt.setInt(2, instanceId);
            pstmt.setString(3, activityId);
            pstmt.setString(4, processId);
            pstmt.setInt(5, instanceId);
            pstmt.setString(6, activityId);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next())
                processStatus = rs.getInt(1);
            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;
        } catch (BaseException be) {
            throw be;
        } catch (Exception e) {
            throw new BaseException(e);
        } 
        finally
        {
                try
                {
                    if (pstmt != null) {
						pstmt.close();
						pstmt = null;
                    }
                    if (con != null && !con.isClosed() && commonCon == null) {
						con.close();
						con = null;
                    }
                }
                catch(Exception e)
                {
                    throw new BaseException(e);
                }
        }
        return processStatus;
    }
    
    /**
     * Same latest-visit lookup on the caller's connection, which stays open.
     */
    public int getActivityStatus(String processId, int instanceId,
            String activityId, Connection con) throws BaseException {
    	WorkflowLogger.info("WorkflowProcessInstanceMonitorEJB.getActivityStatus."+ "SCHEDULER_INVOCATION_CTR ["+WorkflowShedule.SCHEDULER_INVOCATION_CTR+"]");
    	int processStatus = -1;
        PreparedStatement pstmt = null;
        try {
        String prcStatusSelQry = "SELECT PROCESS_STATUS, SEQ_ID FROM WF_PRC_STATUS WHERE  PROCESS_ID=?" +
        " AND INSTANCE_ID=? AND ACTIVITY_ID=? AND SEQ_ID = ( SELECT MAX(SEQ_ID) FROM WF_PRC_STATUS WHERE \tPROCESS_ID=?" +
        " AND INSTANCE_ID=?  AND ACTIVITY_ID=? ) ";
	WorkflowLogger.info("Getting Activity Status for Process Id :[" +
	processId + "] Instance Id :[" + instanceId +
	"] Activity Id :[" + activityId + "]");
	pstmt = con.prepareStatement(prcStatusSelQry);
	pstmt.setString(1, processId);
	pstmt.setInt(2, instanceId);
	pstmt.setString(3, activityId);
	pstmt.setString(4, processId);
	pstmt.setInt(5, instanceId);
	pstmt.setString(6, activityId);
	ResultSet rs = pstmt.executeQuery();
	if (rs.next())
	processStatus = rs.getInt(1);
	rs.close();
	rs = null;
	} catch (Exception e) {
	throw new BaseException(e);
	} 
	finally
	{
	try
	{
	if (pstmt != null) {
	  pstmt.close();
	  pstmt = null;
	}
	}
	catch(Exception e)
	{
	throw new BaseException(e);
	}
	}
	return processStatus;
    }

    /***
     * This method will return process status for list of activity id.
     * @param processId
     * @param instanceId
     * @param activityIds
     * @throws RemoteException
     * @throws BaseException
     */
    public HashMap getActivitiesStatusMap(String processId, int instanceId,
                                          ArrayList activityIds) throws RemoteException,
            BaseException {
        HashMap activitiesStatusMap = new HashMap();
        try {
            // Each key is "$" + activityId + "_STATUS" and each value is the status as text, so A2
            // at status 3 gives "$A2_STATUS" mapped to "3", and an activity without rows gives
            // "-1". Every list element must be a String. In this overload each id costs its own
            // query and connection.
            for (int i = 0; i < activityIds.size(); i++) {
                activitiesStatusMap.put("$" + activityIds.get(i) + "_STATUS",
                                        getActivityStatus(processId, instanceId,
                                                          (String)activityIds.get(i)) +
                                        "");
            }
        } catch (BaseException be) {
            throw be;
        } catch (Exception e) {
            throw new BaseException(e);
        }
        return activitiesStatusMap;
    }
    
    /**
     * Same map built on the caller's connection, one query per activity id.
     */
    public HashMap getActivitiesStatusMap(String processId, int instanceId,
            ArrayList activityIds, Connection con) throws RemoteException,
    		BaseException {
			HashMap activitiesStatusMap = new HashMap();
			try {
			    for (int i = 0; i < activityIds.size(); i++) {
			        activitiesStatusMap.put("$" + activityIds.get(i) + "_STATUS",
			                                getActivityStatus(processId, instanceId,
			                                                  (String)activityIds.get(i), con) +
			                                                  "");
			    }
			} catch (BaseException be) {
			    throw be;
			} catch (Exception e) {
			    throw new BaseException(e);
			}
			return activitiesStatusMap;
		}

    /***
     * This method will be used to check whether particular activity id reverted or not
     * for given instance and process Id.
     * @param processId
     * @param instanceId
     * @param activityId
     * @throws BaseException
     */
    private boolean isActivityReverted(String processId, int instanceId,
                                       String activityId, int seqId) throws
            BaseException {
        boolean isReverted = false;
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = getConnection();
            // Reverted means the row's PREVIOUS_ACTIVITY starts with R-, the prefix
            // createActivityInstance adds when isReverted is true. A missing row gives false.
            String actExistsSelQry =
                    "SELECT PREVIOUS_ACTIVITY FROM WF_PRC_STATUS WHERE PROCESS_ID=?" +
                    " AND INSTANCE_ID=? AND ACTIVITY_ID=? AND SEQ_ID=?";
            WorkflowLogger.info("Checking whether Activity is reverted  actExistsSelQry ["+ actExistsSelQry + "]");
            pstmt = con.prepareStatement(actExistsSelQry);
            pstmt.setString(1, processId);
            pstmt.setInt(2, instanceId);
            pstmt.setString(3, activityId);
            pstmt.setInt(4, seqId);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                String prevActivity = rs.getString("PREVIOUS_ACTIVITY");
                if (prevActivity.startsWith("R-"))
                    isReverted = true;
            }
            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;
        } catch (BaseException be) {
            throw be;
        } catch (Exception e) {
            throw new BaseException(e);
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                if (con != null && !con.isClosed() && commonCon == null) {
                    con.close();
                    con = null;
                }
            } catch (Exception e) {
                throw new BaseException(e);
            }
        }
        WorkflowLogger.info("Returning Activity Reverted :[" + isReverted + "]");
        return isReverted;
    }

    /***
     * This method will be used to get process status for given object name, referenc series,
     * reference id and process Id. Process status can be "P" for Pending or "C" for completed.
     * @param processId
     * @param objName
     * @param refSer
     * @param refId
     * @throws RemoteException
     * @throws BaseException
     */
    public String getProcessStatus(String processId, String objName, String refSer,
                                    String refId) throws RemoteException,
            BaseException {
        WorkflowLogger.info("Getting Process Status for Process Id :[" + processId + "] Object Name :[" +
                            objName + "] Ref Ser :[" + refSer + "] Ref Id :[" +
                            refId + "]");
        // A null connection is passed on, so the overload below opens, commits and closes its own.
        // stmt and con here stay null, and the finally block has nothing to close.
        String processStatus = "C";
        Connection con = null;
        Statement stmt = null;
        try {
        	processStatus = getProcessStatus(processId, objName, refSer,refId, con);
        }
        catch (BaseException be) {
            throw be;
        } catch (Exception e) {
            throw new BaseException(e);
        }
        finally
        {
        	try
        	{
        		if (stmt != null) {
            		stmt.close();
            		stmt = null;
        		}
        		if (con != null && !con.isClosed() && commonCon == null) {
        			con.close();
        			con = null;
        		}
        		
        	}
        	catch(Exception e)
        	{
        		throw new BaseException(e);
        	}
        }
        return processStatus;
    }

    /**
     * Get process status for given process.
     * @param processId Process id of process.
     * @param refSer Reference Series.
     * @param refId Reference Id.
     * @param con Database connection.
     * @return String Process status [C]ompleted or [P]ending.
     * @throws RemoteException Throws Remote Interface Exception.
     * @throws BaseException Throws Application Exception.
     */
    public String getProcessStatus(String processId, String objName, String refSer,
										    String refId, Connection con) throws RemoteException,
		    BaseException {
		WorkflowLogger.info("Getting Process Status for Process Id :[" + processId + "] Object Name :[" +
		objName + "] Ref Ser :[" + refSer + "] Ref Id :[" +
		refId + "]");
		logMessageBuf.append("\nGetting Process Status for Process Id :[" + processId + "] Object Name :[" +
		objName + "] Ref Ser :[" + refSer + "] Ref Id :[" + refId + "]");
		// Defaults to C, completed. Rows are examined only when the transaction's root row shows a
		// status above 1; otherwise C is returned at once.
		String processStatus = "C";
		PreparedStatement pstmt = null;
		boolean isLocalConn = false;
		boolean isException = false;
		PreparedStatement pstmtUpd = null;
		try {
			// A null connection is replaced by one from getConnection, committed or rolled back
			// and closed in finally.
			if(con == null) {
				con = getConnection();
				isLocalConn = true;
			}
			BaseLogger.log("3",null,null,"isLocalConn in getProcessStatus:["+ isLocalConn + "]");
			if (isWorkflowInitiated(refSer, objName,
			refId, processId, con)) {
			ArrayList endActivitiesList = WorkflowMetaDataManager.getInstance().getEndActivitiesList(processId);
			logMessageBuf.append("endActivitiesList : "+ endActivitiesList);
			// Reads every non-aborted row of the process for this object, series and reference.
			// The query has no ORDER BY and each row may overwrite processStatus, so the answer is
			// what the last row read leaves. Example: rows read as root at 3, A1 at 3, END at 3
			// leave C (root keeps C, A1 sets P, END sets C). The same rows read with END before A1
			// leave P.
			String prcStatusSelQry =
			"SELECT ACTIVITY_ID, PROCESS_STATUS, INSTANCE_ID, SEQ_ID FROM WF_PRC_STATUS WHERE PROCESS_ID=?" +
			" AND OBJ_NAME=? AND REF_SER=? AND REF_ID=? AND WF_ABORT IS NULL";
			logMessageBuf.append("\nprcStatusSelQry ::"+ prcStatusSelQry);
			pstmt = con.prepareStatement(prcStatusSelQry);
			pstmt.setString(1, processId);
			pstmt.setString(2, objName);
			pstmt.setString(3, refSer);
			pstmt.setString(4, refId);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				String activity = rs.getString("ACTIVITY_ID");
				String instanceId = rs.getString("INSTANCE_ID");
				String seqId = rs.getString("SEQ_ID");
				// Any row for an activity other than the root, or any row at status 0, 1 or 2,
				// marks the process pending.
				if (!activity.equalsIgnoreCase(processId))
					processStatus = "P";
				int prcStatus = rs.getInt("PROCESS_STATUS");
				if (prcStatus == 0 || prcStatus == 1 || prcStatus == 2)
					processStatus = "P";
				// For an end activity, status 3 marks the process complete. For any other status,
				// the extended attributes of every tool application of that activity are gathered
				// into one map, with later tools overwriting names already present.
				if (endActivitiesList.contains(activity)) {
					WorkflowLogger.info("Found End Activity :[" + activity +
					"] with status = 3 for process"); 
					logMessageBuf.append(
					"Found End Activity :[" + activity +
					"] with status = 3 for process");
						if (prcStatus == 3)
							processStatus = "C";
						else { 
								 
								HashMap<String, String> attrNameValueMap = new HashMap<String, String>();
								WorkflowProcess workflowProcess = WorkflowMetaDataManager.getInstance().getWorkflowProcess(processId); 
								Activity activity1 =
								WorkflowMetaDataManager.getInstance().getActivity(workflowProcess,
								activity);
								Implementation implementation =activity1.getImplementation();
								if(implementation != null)
								{
								List toolList = implementation.getTool();
								if (toolList != null)
								{
					                int noOfTool = toolList.size();
							for(int toolCtr = 0; toolCtr < noOfTool; toolCtr++)
							{
					          	Tool tool = (Tool)toolList.get(toolCtr);
					        	   String applicationId = tool.getId();
					        	   Application application =
					                       WorkflowMetaDataManager.getInstance().getApplication(workflowProcess,
					                                                                                        applicationId);
					        	   ExtendedAttributes extAttr = application.getExtendedAttributes();
					        	   List extendedAttributeList = extAttr.getExtendedAttribute();
					        	   int noOfExtendedAttribute = extendedAttributeList.size();
					        	   for(int extAttrCtr = 0; extAttrCtr < noOfExtendedAttribute; extAttrCtr++)
					        	   {
					        		   ExtendedAttribute extendedAttribute = (ExtendedAttribute)extendedAttributeList.get(extAttrCtr);
					        		   attrNameValueMap.put(extendedAttribute.getName(), extendedAttribute.getValue());
					        	   }
								}	
							}
							}
							 WorkflowLogger.info("WorkflowProcessInstanceMonitorEJB.getProcessStatus() attrNameValueMap :["+ attrNameValueMap + "] ");
							 if(attrNameValueMap == null)
								 continue;
         
							  
							  String compName = E12GenericUtility.checkNull(attrNameValueMap.get("COMP_NAME"));
							  String execMode = E12GenericUtility.checkNull(attrNameValueMap.get("EXEC_MODE"));
							  // An end activity run asynchronously by the ibase.utility.EMail
							  // component is taken as finished. The process counts as complete and
							  // that row is set to status 3 on the same connection.
							  if("ASYNC".equalsIgnoreCase(execMode))
							  {
								  if("ibase.utility.EMail".equalsIgnoreCase(compName))
								  {
									  processStatus = "C";
									  String wfPrcUpdSql = "UPDATE WF_PRC_STATUS SET PROCESS_STATUS = ? WHERE PROCESS_ID = ? AND INSTANCE_ID = ? and ACTIVITY_ID = ? and SEQ_ID = ?";
									  pstmtUpd = con.prepareStatement(wfPrcUpdSql);
									  pstmtUpd.setString(1, "3");									
									  pstmtUpd.setString(2, processId);									
									  pstmtUpd.setString(3, instanceId);
									  pstmtUpd.setString(4, activity);
									  pstmtUpd.setString(5, seqId);
									  pstmtUpd.executeUpdate();
									  if (pstmtUpd != null) {
											pstmtUpd.close();
											pstmtUpd = null;
										}
								  }		
								
							  }
                      
						}
					}
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			logMessageBuf.append("\nprocessStatus =["+ processStatus +"]"); 
			}
		} 
		catch (SQLException sqe) {
			isException = true;
			sqe.printStackTrace();			
			throw new BaseException(sqe);
		} 
		catch (BaseException be)
		{
			isException = true;
			throw be;
		}
		catch (Exception e) {
			isException = true;
			throw new BaseException(e);
		} 
		finally
		{
			try
			{         
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				// Only a connection opened here is committed, or rolled back after an exception,
				// and closed.
				if (con != null && isLocalConn) {
					if(isException) {
						con.rollback();
					}
					else {
						con.commit();
					}
					con.close();
					con = null;				 
				}
			}
			catch(Exception e)
			{
				throw new BaseException(e);
			}
		}
		return processStatus;
    }

    /***
     * This method will be used to get previous activity id for given instance id,
     * activity Id and sequence Id.
     * @param processId
     * @param instanceId
     * @param activityId
     * @param seqId
     * @throws RemoteException
     * @throws BaseException
     */
    public String getPreviousActivity(String processId, int instanceId,
                                      String activityId, int seqId) throws
            RemoteException, BaseException {
        String previousActivity = null;
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            // Connects straight to CommonConstants.WRKFLW_DB through ConnDriver, without
            // consulting commonCon or userInfo's transaction database. Returns null when no row
            // matches.
            con = new ConnDriver().getConnectDB(CommonConstants.WRKFLW_DB);
            String prevActSelQry =
                    "SELECT PREVIOUS_ACTIVITY FROM WF_PRC_STATUS WHERE PROCESS_ID=?" +
                    " AND INSTANCE_ID=? AND ACTIVITY_ID=? AND SEQ_ID=?";
            pstmt = con.prepareStatement(prevActSelQry);
            pstmt.setString(1, processId);
            pstmt.setInt(2, instanceId);
            pstmt.setString(3, activityId);
            pstmt.setInt(4, seqId);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                previousActivity = rs.getString("PREVIOUS_ACTIVITY");
            }
            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;        
        } catch (BaseException be) {
            throw be;
        } catch (Exception e) {
            throw new BaseException(e);
        }        
        finally
        {
            try
            {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                if (con != null && !con.isClosed() && commonCon == null) {
                    con.close();
                    con = null;
                }
            }
            catch(Exception e)
            {
                throw new BaseException(e);
            }   
        } 
        WorkflowLogger.info("previousActivity ["+ previousActivity + "]");
        return previousActivity;
    }

    /***
     * This method will be used to get previous activity id for given instance id,
     * activity Id and sequence Id.
     * @param processId
     * @param instanceId
     * @param activityId
     * @param seqId
     * @throws RemoteException
     * @throws BaseException
     */
    public String getPreviousActivity(String processId, int instanceId,
                                      String activityId, int seqId,
                                      Connection con) throws RemoteException,
            BaseException {
        String previousActivity = null;
        PreparedStatement pstmt = null;
        try {
            // Same lookup of the exact row by process, instance, activity and SEQ_ID, on the
            // caller's connection.
            String prevActSelQry =
                    "SELECT PREVIOUS_ACTIVITY FROM WF_PRC_STATUS WHERE PROCESS_ID=?" +
                    " AND INSTANCE_ID=? AND ACTIVITY_ID=? AND SEQ_ID=?";
            pstmt = con.prepareStatement(prevActSelQry);
            pstmt.setString(1, processId);
            pstmt.setInt(2, instanceId);
            pstmt.setString(3, activityId);
            pstmt.setInt(4, seqId);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                previousActivity = rs.getString("PREVIOUS_ACTIVITY");
            }
            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;
        } catch (Exception e) {
            throw new BaseException(e);
        }
        finally
        {
            try
            {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }                
            }
            catch(Exception e)
            {
                throw new BaseException(e);
            }   
        } 
        WorkflowLogger.info("previousActivity ["+ previousActivity + "]");
        return previousActivity;
    }

    /***
     * This method will calculate sequence Id by using max sequence Id in WF_PRC_STATUS table.
     * @param processId
     * @param instanceId
     * @throws BaseException
     */
    private int getSequenceId(String processId, int instanceId) throws
            BaseException { WorkflowLogger.info(
                    "getSeqID : currentThread() [" + Thread.currentThread() +
                    "]"); int seqId = 1;
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            // MAX(SEQ_ID) plus one, so rows at 1 to 4 give 5. With no rows MAX yields SQL NULL,
            // getInt reads that as 0, and the result is 1.
            con = getConnection();
            String prcSeqIdSelQry =
                    "SELECT MAX(SEQ_ID) FROM WF_PRC_STATUS WHERE PROCESS_ID=?" +
                    " AND INSTANCE_ID=?";
            WorkflowLogger.info("Getting SeqId for Process Id :[" +
                                processId + "] Instance Id :[" +
                                instanceId + "] ");
            pstmt = con.prepareStatement(prcSeqIdSelQry);
            pstmt.setString(1, processId);
            pstmt.setInt(2, instanceId);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                seqId = rs.getInt(1);
                seqId++;
            }
            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;
        } catch (BaseException be) {
            throw be;
        } catch (Exception e) {
            throw new BaseException(e);
        }
        finally
        {
            try
            {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                if (con != null && !con.isClosed()) {
                    con.close();
                    con = null;
                }
            }
            catch(Exception e)
            {
                throw new BaseException(e);
            }   
        }
        return seqId;
    }

    /***
     * This method will calculate sequence Id by using max sequence Id in WF_PRC_STATUS table.
     * @param processId
     * @param instanceId
     * @throws BaseException
     */
    private int getSequenceId(String processId, int instanceId,
                              Connection con) throws BaseException {
        // Same rule on the caller's connection, so uncommitted rows in the caller's transaction
        // are counted.
        WorkflowLogger.info(
                "getSeqID : currentThread() [" + Thread.currentThread() +
                "]");
        int seqId = 1;
        PreparedStatement pstmt = null;
        try {
            String prcSeqIdSelQry =
                    "SELECT MAX(SEQ_ID) FROM WF_PRC_STATUS WHERE PROCESS_ID=?" +
                    " AND INSTANCE_ID=?";
            WorkflowLogger.info("Getting SeqId for Process Id :[" +
                                processId + "] Instance Id :[" +
                                instanceId + "] ");
            pstmt = con.prepareStatement(prcSeqIdSelQry);
            pstmt.setString(1, processId);
            pstmt.setInt(2, instanceId);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                seqId = rs.getInt(1);
                seqId++;
            }
            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;
        } catch (Exception e) {
            throw new BaseException(e);
        }
        finally
        {
            try
            {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }                
            }
            catch(Exception e)
            {
                throw new BaseException(e);
            }   
        }
        return seqId;
    }

    /**
     * This method will parse data XML and return the data value of given field name.
     * @param dataString
     * @param currFieldName
     * @param currFieldType
     * @return Object Data value as an object.
     * @throws BaseException
     */
    private Object getValueOfField(String dataString, String currFieldName,
                                   String currFieldType) throws BaseException {
        WorkflowLogger.info(
                "WorkflowProcessInstanceMonitorEJB.Getting value of :[" +
                currFieldName + "] from dataString LENGTH :[" +
                dataString.length() + "]");
        Object fieldValue = null;
        Node currField = null;
        try {
            Document dom = null;
            boolean parseRetry = false;
            // Parsing the string is tried first. A SAXParseException falls back to writing the
            // text to a file and parsing it through parsingFile, whose own failure is thrown as a
            // BaseException.
            try {
                dom = parseString(dataString);
            } catch (SAXParseException saxe) {
                WorkflowLogger.info("Exception :WorkflowProcessInstanceMonitorEJB:getValueOfField :parsingXMLString :==>\n"+
                                    saxe.getMessage());
                parseRetry = true;
            }
            if (parseRetry)
                dom = parsingFile(dataString);
            String currFieldValue = null;
            // A dotted name such as DETAIL.AMOUNT looks inside the first DETAIL element for a
            // direct child named AMOUNT that has content, keeping the last such child. A missing
            // DETAIL element fails and is thrown as a BaseException. A plain name takes the first
            // element with that tag anywhere in the document.
            if (currFieldName.indexOf(".") != -1) {
                String detailName = currFieldName.substring(0,
                        currFieldName.indexOf("."));
                String fieldName = currFieldName.substring(currFieldName.indexOf(".")+1);
                
                NodeList detailNodeList = dom.getElementsByTagName(detailName).item(0).getChildNodes();
                for(int ctr = 0; ctr < detailNodeList.getLength(); ctr ++)
                {
                    Node currChild = detailNodeList.item(ctr);
                    if(currChild.getNodeName().equals(fieldName) && currChild.getFirstChild() != null)
                        currField = currChild;                    
                }
            } else {
                currField = dom.getElementsByTagName(currFieldName).item(0);
            }
            if (currField != null) {
                if (currField.getFirstChild() != null) {
                    currFieldValue = currField.getFirstChild().getNodeValue();
                }
                if (currFieldValue != null) {
                    if (currFieldType.equalsIgnoreCase("I"))
                        fieldValue = Integer.valueOf(currFieldValue.toString());
                    else if (currFieldType.equalsIgnoreCase("Number") ||
                             currFieldType.equalsIgnoreCase("N") ||
                             currFieldType.equalsIgnoreCase("D"))
                        fieldValue = Double.valueOf(currFieldValue.toString());
                    else {
                        fieldValue = currFieldValue.trim();
                    }
                }
            }
        }
        catch (SAXParseException saxe) {
            WorkflowLogger.info("WorkflowProcessInstanceMonitorEJB ["+ WorkflowShedule.SCHEDULER_INVOCATION_CTR + "] :Overlooking SAXParseException on getting value of :["+ currFieldName + "].....");
            throw new BaseException(saxe);
        }
        catch(BaseException be)
        {
        	throw be;
        }
        catch (Exception e) {
            throw new BaseException(e);
        }
        WorkflowLogger.info("Returning value :["+ fieldValue + "]");
        return fieldValue;
    }

    /**
     * Parsing String into XML Document
     * @param xmlString String containing data xml.
     * @return Document Object of xml.
     * @throws Exception Throws general application exception.
     */
    private Document parseString(String xmlString) throws Exception {
        Document dom = null;
        try {
            // Any exception from E12GenericUtility.parseString, SAXParseException included,
            // reaches the caller unchanged. getValueOfField relies on that type to choose its file
            // fallback.
            E12GenericUtility genericUtility = new E12GenericUtility();
            dom = genericUtility.parseString(xmlString);
        } catch (Exception e) {
            throw e;
        }
        return dom;
    }

    /***
     * Method to get initial naming context to lookup components.
     * @throws BaseException
     */
    private InitialContext getInitialContext() throws BaseException {
        InitialContext ctx = null;
        try {
            AppConnectParm appConnect = new AppConnectParm();
            // The naming context is built from the properties supplied by AppConnectParm.
            ctx = new InitialContext(appConnect.getProperty());
        } catch (BaseException be) {
            throw be;
        } catch (Exception e) {
            throw new BaseException(e);
        }
        return ctx;
    }

    /***
     * This method will return the database connection.
     * @throws BaseException
     */
    private Connection getConnection() throws BaseException {
        Connection con = null;
        try 
        {
            // Source order: the shared commonCon if set, otherwise the transaction database in
            // userInfo when non-blank, otherwise CommonConstants.WRKFLW_DB. A caller that gets a
            // fresh connection must close it itself.
            if(commonCon != null)
            	con = commonCon;
            else
            {
            	if(userInfo != null && E12GenericUtility.checkNull(userInfo.getTransDB()).length() > 0)
            	{
	            	ConnDriver connDriver = new ConnDriver();
    		      	con = connDriver.getConnectDB(userInfo.getTransDB());            		      	
            	}
            	else
            	{
            		ConnDriver connDriver = new ConnDriver();
            		con = connDriver.getConnectDB(CommonConstants.WRKFLW_DB);            		
            	}
            }
        } catch (Exception e) {
            throw new BaseException(e);
        }
        return con;
    }
    
    /**
     * This method will check whether a root process instance already exists for the given
     * processId, refSer and refId; if found, it locks that record and marks all instances
     * of the process for the refId as aborted.
     * @param processId
     * @param refId
     * @param refser
     * @param con
     * @throws BaseException
     */
    private void checkProcessInstanceStatus(String processId, String refId, String refser, Connection con) throws BaseException{
        logMessageBuf.append("\ncheckProcessInstanceStatus() is called..........::START");
        PreparedStatement pstmt = null;
        PreparedStatement pstmtUpd = null;
        String instanceId = "";
        String processInstLockQuery = "";
        PreparedStatement pstmtLock = null;
        ResultSet rsLock = null;
        try 
        {
        	
        	String processInstExist = "";
        	String dbName = CommonConstants.DB_NAME;
        	// Looks for the first non-aborted root row, at SEQ_ID 1 with ACTIVITY_ID equal to the
        	// process id, for this process, series and reference.
        	processInstExist = "SELECT INSTANCE_ID FROM WF_PRC_STATUS WHERE PROCESS_ID=? AND ACTIVITY_ID=? AND REF_SER=? AND REF_ID=? AND SEQ_ID=? AND WF_ABORT IS NULL ";
        	logMessageBuf.append("\nChecking whether ProcessInstance already created Query for Process Id :["+ processId + "] REF_ID  :[" +refId + "]");
        	WorkflowLogger.info("Checking whether ProcessInstance already created Query for Process Id :["+ processId + "] REF_ID  :[" +refId + "]");
            
            pstmt = con.prepareStatement(processInstExist);
            pstmt.setString(1, processId);
            pstmt.setString(2, processId);
            pstmt.setString(3, refser);
            pstmt.setString(4, refId);
            pstmt.setInt(5, 1);
            
            ResultSet rs = pstmt.executeQuery();
            if(rs.next())
            {
            	instanceId = rs.getString("INSTANCE_ID");
            	logMessageBuf.append("\ninstanceId["+instanceId+"]");
            	WorkflowLogger.info("instanceId["+instanceId+"]");            	
            	// The finder statement is closed as soon as a row is found; otherwise the finally
            	// block closes it.
            	pstmt.close();
            	pstmt = null;
            	processInstExist = "";
            }
            rs.close();
            rs = null;
            
            BaseLogger.log("3",null,null,"Before locking the wf_prc_status record checking if instance id found =["+ instanceId +"]");
            if(instanceId != null && instanceId.trim().length() > 0) 
            {
            	
            	// The root row is locked with each database's own syntax before anything is
            	// aborted: FOR UPDATE WITH RS on DB2, an UPDLOCK table hint on mssql, and FOR
            	// UPDATE NOWAIT on oracle and mysql. NOWAIT fails at once if another session holds
            	// the row, and createProcessInstance scans such messages for lock codes.
            	if (dbName.equalsIgnoreCase("db2"))
            	{
            		processInstLockQuery = "SELECT PROCESS_ID,INSTANCE_ID,ACTIVITY_ID,SEQ_ID FROM WF_PRC_STATUS WHERE PROCESS_ID=? AND INSTANCE_ID = ? AND ACTIVITY_ID = ? AND SEQ_ID=? AND REF_ID=? AND WF_ABORT IS NULL FOR UPDATE WITH RS ";  
            	}
            	else if (dbName.equalsIgnoreCase("mssql"))
            	{
            		processInstLockQuery = "SELECT PROCESS_ID,INSTANCE_ID,ACTIVITY_ID,SEQ_ID FROM WF_PRC_STATUS (UPDLOCK) WHERE PROCESS_ID=? AND INSTANCE_ID = ? AND ACTIVITY_ID = ? AND SEQ_ID=? AND REF_ID=? AND WF_ABORT IS NULL ";
            	}
            	else if (dbName.equalsIgnoreCase("oracle") || dbName.equalsIgnoreCase("mysql"))
            	{
            		processInstLockQuery = "SELECT PROCESS_ID,INSTANCE_ID,ACTIVITY_ID,SEQ_ID FROM WF_PRC_STATUS WHERE PROCESS_ID=? AND INSTANCE_ID = ? AND ACTIVITY_ID = ? AND SEQ_ID=? AND REF_ID=? AND WF_ABORT IS NULL FOR UPDATE NOWAIT  "; 	
            	}
            	
            	pstmtLock = con.prepareStatement(processInstLockQuery);
            	pstmtLock.setString(1, processId);
            	pstmtLock.setString(2, instanceId);
            	pstmtLock.setString(3, processId);
            	pstmtLock.setInt(4, 1);
            	pstmtLock.setString(5, refId);
                rsLock = pstmtLock.executeQuery();
                // If the lock query still sees the row, every row of this process with this refId
                // is flagged aborted, across all instances and regardless of REF_SER.
                if (rsLock.next()) 
                {
                	String wfPrcUpdSql = "UPDATE WF_PRC_STATUS SET WF_ABORT = 'Y' WHERE PROCESS_ID = ? AND REF_ID = ? ";
                	logMessageBuf.append("\nprocessId =["+ processId +"], refId=["+refId+"]");
                	pstmtUpd = con.prepareStatement(wfPrcUpdSql);
                	pstmtUpd.setString(1, processId);
                	pstmtUpd.setString(2, refId);
                	int updCnt = pstmtUpd.executeUpdate();                
                      logMessageBuf.append("\nUPDATE WF_PRC_STATUS SET WF_ABORT = 'Y' WHERE PROCESS_ID = ? AND REF_ID = ?  :: updCnt=["+ updCnt +"]");
                     
               }
            }
        }
        catch(Exception e){
                throw new BaseException(e);
        }
        finally
        {
            try
            {
                logMessageBuf.append("\ncheckProcessInstanceStatus() is called..........::END");
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                if (pstmtUpd != null) {
                    pstmtUpd.close();
                    pstmtUpd = null;
                }
		if(rsLock != null) {
			rsLock.close();
			rsLock = null;
		}
                if (pstmtLock != null) {
			pstmtLock.close();
			pstmtLock = null;
		}                
            }            
            catch(Exception e)
            {
                throw new BaseException(e);
            }
        }
    }

    /**
     * This method will write data that could not be parsed as a string into a temporary
     * file under the log directory and parse that file into a Document.
     * @param writeFileString String to write in the file.
     * @return Document Object of xml.
     * @throws BaseException
     */
    private Document parsingFile(String writeFileString) throws BaseException {
        BufferedWriter parseFileWriter = null;
        Document dom = null;
        try {
            E12GenericUtility genericUtility = new E12GenericUtility();
            // A random number in the file name, such as workflwParseFile0.734.xml under
            // JBOSSHOME/log, makes name clashes between calls unlikely. The file is created if
            // absent, overwritten with the text, and parsed by E12GenericUtility.parseFile.
            double randomNo = Math.random();
            if (!new File(CommonConstants.JBOSSHOME + File.separator +
                          "log").exists())
                new File(CommonConstants.JBOSSHOME + File.separator +
                         "log").mkdirs();
            if (!new File(CommonConstants.JBOSSHOME + File.separator + "log" +
                          File.separator + "workflwParseFile" + randomNo +
                          ".xml").exists())
                new File(CommonConstants.JBOSSHOME + File.separator + "log" +
                         File.separator + "workflwParseFile" + randomNo +
                         ".xml").createNewFile();
            String parseFileName =
                    CommonConstants.JBOSSHOME + File.separator + "log" +
                    File.separator + "workflwParseFile" + randomNo + ".xml";
            WorkflowLogger.info("writeParsingFile:parseFileName["+parseFileName + "]");
            parseFileWriter = new BufferedWriter(new FileWriter(parseFileName));
            parseFileWriter.write(writeFileString);
            parseFileWriter.flush();
            parseFileWriter.close();
            parseFileWriter = null;
            dom = genericUtility.parseFile(parseFileName);
        } catch (Exception e) {
            dom = null;
            throw new BaseException(e);
        } finally {
            try {
                if (parseFileWriter != null) {
                    parseFileWriter.flush();
                    parseFileWriter.close();
                    parseFileWriter = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                parseFileWriter = null;
            }
        }
        return dom;
    }

    /**
     * Parsing String into XML Document
     * @param sourceXMLFile XML file to be parsed.
     * @return Document Object of xml.
     * @throws Exception Throws general application exception.
     */
    private Document parseXMLFile(Object sourceXMLFile) throws Exception {
        Document dom = null;
        try {
            File file = null;
            // Accepts either a path String or a File; any other type fails the cast.
            if (sourceXMLFile.getClass().getName().equalsIgnoreCase("java.lang.String"))
                file = new File((String)sourceXMLFile);
            else
                file = (File)sourceXMLFile;

            DocumentBuilderFactory dbf =
                DocumentBuilderFactory.newInstance();
            // Parsing is namespace-aware and drops comments. External general and parameter
            // entities are switched off, and entity references are left unexpanded.
            dbf.setNamespaceAware(true);
            dbf.setIgnoringComments(true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder parser = dbf.newDocumentBuilder();
            dom = parser.parse(file);
        } catch (Exception e) {
            dom = null;
            WorkflowLogger.info(
                    "Exception :WorkflowEngineEJB :parseFile :\n" +
                    e.getMessage());
            // The failure is logged and rethrown unchanged.
            throw e;
        }
        return dom;
    }

    /**
     * Set Common database connection for distributed transaction.
     * @param remoteCon Object of common connection.
     * @throws Exception Throws general application exception.
     */
    private void setCommonCon(Connection remoteCon) throws Exception {
        try {
            // Once set, getConnection returns this connection, and finally blocks that check
            // commonCon leave it open, so whoever supplied it closes it.
            commonCon = remoteCon;
        } catch (Exception e) {
            commonCon = null;
            WorkflowLogger.info(
                    "Exception :WorkflowEngineEJB :parseFile :\n" +
                    e.getMessage());
            throw e;
        }
    }
    
    /***
     * This method will look up the recipient of the WRKFLWERR mail format, copy the server log
     * into an error directory and build the error mail details.
     * @param processInstanceId
     * @param resultStr
     * @return Name of the error directory.
     */
    public String sendErrorMail(String processInstanceId,String resultStr)
    {
    	String wrkflwErrDirectory= "";
    	ArrayList mailDetailList = new ArrayList();
    	try
    	{	
		    	AppConnectParm appConnect = new AppConnectParm();
	            InitialContext ctx = new InitialContext(appConnect.getProperty());
                
    		DBAccessEJB dbAccessEJB = new DBAccessEJB();
    		// Reads the mail settings stored for format WRKFLWERR. The first list element is taken
    		// as the recipient.
    		mailDetailList = dbAccessEJB.getMailDetailList("WRKFLWERR");
            dbAccessEJB = null; 
        	BaseLogger.log("3",null,null,"[ITMMailInfo] mailDetailList  :" + mailDetailList +":");
	        if(mailDetailList.size() > 0)
	        {
	        	if((String)mailDetailList.get(0) != null)
	        	{
	        		// The server log is copied aside only when a recipient exists. The returned
	        		// value is that directory's name, or empty text when the format or recipient
	        		// is not defined.
	        		wrkflwErrDirectory = getWrkflwErrorDir(processInstanceId);
	        		try
	        		{
	        			// The MAILINFO document holds the recipient, a subject naming the error
	        			// directory and the instance id, and the result text as the message, each
	        			// wrapped in CDATA.
	        			String toAddr = (String)mailDetailList.get(0);
			            EMail eMail = new EMail();  	    	            	    	            
	            	    StringBuffer mailInfoXml = new StringBuffer();
	            	    mailInfoXml.append("<MAILINFO>");
	            	    mailInfoXml.append("<TO_ADD><![CDATA[" + toAddr +"]]></TO_ADD>");
	            	    mailInfoXml.append("<SUBJECT><![CDATA[ " + wrkflwErrDirectory +" : Error Occured during execution of process instance id "+processInstanceId+"]]></SUBJECT>");
	            	    mailInfoXml.append("<MESSAGE><![CDATA[ resultStr "+ resultStr +"]]></MESSAGE>");
	            	    mailInfoXml.append("</MAILINFO>");	            	    
	            	    WorkflowLogger.info("Sending mail ...");
	        		}
	        		catch(Exception e)
	        		{
	        			// If building the message with the result text fails, a second MAILINFO is
	        			// built with a fixed message in its place.
	        			String toAddr = (String)mailDetailList.get(0);
			            EMail eMail = new EMail();  	    	            	    	            
	            	    StringBuffer mailInfoXml = new StringBuffer();
	            	    mailInfoXml.append("<MAILINFO>");
	            	    mailInfoXml.append("<TO_ADD><![CDATA[" + toAddr +"]]></TO_ADD>");
	            	    mailInfoXml.append("<SUBJECT><![CDATA[ " + wrkflwErrDirectory +" : Error Occured during execution of process instance id "+processInstanceId+"]]></SUBJECT>");
	            	    mailInfoXml.append("<MESSAGE><![CDATA[ Exception occured while parsing the result str ]]></MESSAGE>");
	            	    mailInfoXml.append("</MAILINFO>");	            	    
	            	    WorkflowLogger.info("Sending mail without exception details ");
	        		}
	        	}
	        	else
	        	{
	        		WorkflowLogger.info("To addr not defined for WRKFLWERR");
	        	}	    	        	
	        }
	        else
	        {
	        	WorkflowLogger.info("Mail format not defined for WRKFLWERR");
	        }	        
        }
        catch(Exception e)
        {
        	// Every failure is printed and swallowed, so a caller's status update carries on and
        	// receives whatever directory name was set so far.
        	e.printStackTrace();
        }
        return wrkflwErrDirectory;
    }
    public String sendErrorMail(String processInstanceId,String resultStr , Connection conn)
    {
    	String wrkflwErrDirectory= "";
    	ArrayList mailDetailList = new ArrayList();
    	try
    	{	    	            
		    	
    		BaseLogger.log("3",null,null,"In WorkflowEngineEJB 2897 conn calling sendErrorMail........!!!!");	    	
	    		AppConnectParm appConnect = new AppConnectParm();
                InitialContext ctx = new InitialContext(appConnect.getProperty());
                
    		DBAccessEJB dbAccessEJB = new DBAccessEJB();
    		// Same steps as the overload above, but the WRKFLWERR settings are read on the
    		// caller's connection.
    		mailDetailList = dbAccessEJB.getMailDetailList("WRKFLWERR",conn);
            dbAccessEJB = null; 
        	BaseLogger.log("3",null,null,"[ITMMailInfo] mailDetailList  :" + mailDetailList +":");
	        if(mailDetailList.size() > 0)
	        {
	        	if((String)mailDetailList.get(0) != null)
	        	{
	        		wrkflwErrDirectory = getWrkflwErrorDir(processInstanceId);
	        		try
	        		{
	        			String toAddr = (String)mailDetailList.get(0);
			            EMail eMail = new EMail();  	    	            	    	            
	            	    StringBuffer mailInfoXml = new StringBuffer();
	            	    mailInfoXml.append("<MAILINFO>");
	            	    mailInfoXml.append("<TO_ADD><![CDATA[" + toAddr +"]]></TO_ADD>");
	            	    mailInfoXml.append("<SUBJECT><![CDATA[ " + wrkflwErrDirectory +" : Error Occured during execution of process instance id "+processInstanceId+"]]></SUBJECT>");
	            	    mailInfoXml.append("<MESSAGE><![CDATA[ resultStr "+ resultStr +"]]></MESSAGE>");
	            	    mailInfoXml.append("</MAILINFO>");	            	    
	            	    WorkflowLogger.info("Sending mail ...");
	        		}
	        		catch(Exception e)
	        		{
	        			String toAddr = (String)mailDetailList.get(0);
			            EMail eMail = new EMail();  	    	            	    	            
	            	    StringBuffer mailInfoXml = new StringBuffer();
	            	    mailInfoXml.append("<MAILINFO>");
	            	    mailInfoXml.append("<TO_ADD><![CDATA[" + toAddr +"]]></TO_ADD>");
	            	    mailInfoXml.append("<SUBJECT><![CDATA[ " + wrkflwErrDirectory +" : Error Occured during execution of process instance id "+processInstanceId+"]]></SUBJECT>");
	            	    mailInfoXml.append("<MESSAGE><![CDATA[ Exception occured while parsing the result str ]]></MESSAGE>");
	            	    mailInfoXml.append("</MAILINFO>");	            	    
	            	    WorkflowLogger.info("Sending mail without exception details ");
	        		}
	        	}
	        	else
	        	{
	        		WorkflowLogger.info("To addr not defined for WRKFLWERR");
	        	}	    	        	
	        }
	        else
	        {
	        	WorkflowLogger.info("Mail format not defined for WRKFLWERR");
	        }	      
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        return wrkflwErrDirectory;
    }
    
    /***
     * This method will copy the server log file into the directory
     * server/default/log/WERR:PROCESS_INSTANCE_ID:TIMESTAMP and return the directory name.
     * @param processInstanceId
     */
    public String getWrkflwErrorDir(String processInstanceId)
    {
    	
    	// The directory is named WERR:<processInstanceId>:<timestamp> and placed under
    	// server/default/log of CommonConstants.JBOSSHOME. The timestamp is Timestamp.toString of
    	// the current time. mkdir creates only this last level, so the log folder must already
    	// exist.
    	Timestamp currTime =new Timestamp(System.currentTimeMillis());
    	// WERR:<PROCESS_INSTANCE>:<TIMESTAMP>
        String errDirName = "WERR" + ":" + processInstanceId + ":" +currTime;
        String serverLogPath = CommonConstants.JBOSSHOME + File.separator +"server"+ File.separator +"default"+ File.separator +"log";       
    	File errDir = new File(serverLogPath + File.separator + errDirName);
    	if(errDir != null && !errDir.exists())
    	{
    		errDir.mkdir();
    	}
    	else
    	{
    		errDirName = "WERR" + ":" + processInstanceId + ":" +currTime;
        	errDir = new File(serverLogPath + File.separator + errDirName);
        	errDir.mkdir(); 
    	}
    	// server.log is copied into that directory with its modification date kept. A missing log
    	// is skipped, and a copy failure is printed and ignored.
    	String[] fileList = {"server.log"};
        for(String fileName : fileList)
        {
        	try 
		    {
		    	File logFile = new File(serverLogPath + File.separator + fileName);
		    	if(logFile.exists())
		    		FileUtils.copyFileToDirectory(logFile, new File(serverLogPath + File.separator + errDirName),true);		    	
		    	
		    } 
		    catch (IOException e) 
		    {
		    	e.printStackTrace();
			}
        }
        BaseLogger.log("2", null, null,
                "Returning Directory Name [" + errDirName + "]");
        return errDirName;
    }
    
    /***
     * This method will return random no between given no.
     * @param start int Lower limit
     * @param end int Upper limit
     * @return int Random no
     */
    private int randomNumberBetween(int start, int end) {
        int randomNumber = 0;
        // Scales Math.random into [start, end + 1) and truncates. For start 1 and end 6, a draw of
        // 0.99 gives 6.94 and so 6, and a draw of 0 gives 1, so both ends can occur.
        randomNumber = (int)((end - start + 1)*Math.random() + start);
        return randomNumber;
    }
    /**
     * Copying file using FileOutputStream
     * @param srcFilePath String containing source file path as [ filePath + fileName ]. 
     * @param destFilePath String containing destination file path as [ filePath + fileName ]. 
     */
    private void copyFile(String srcFilePath, String destFilePath)
    {
        File srcFile = new File(srcFilePath);
        File destFile = new File(destFilePath);
        try
        {
            if(srcFile != null && srcFile.exists())
            {
                
                FileInputStream ioStream = new FileInputStream(srcFile);
                FileOutputStream outStream = new FileOutputStream(destFile);
    
                // Copies in 1024-byte chunks. The loop ends at end of stream or after the first
                // chunk shorter than 1024 bytes. A missing source file copies nothing.
                byte[] b = new byte[1024];
                int len = 0;
    
                while (true) 
                {
                    len = ioStream.read(b);
                    BaseLogger.log("3", null, null, len);
                    if(len < 0)
                        break;
                    outStream.write(b,0,len);
                    
                    if(len < 1024)
                        break;
                    continue;
                }
                ioStream.close();
                outStream.close();
            }
        }
        catch (FileNotFoundException de)
        {
            de.printStackTrace();
            BaseLogger.log("0", null, null, "Source File not found ["+srcFilePath+"] \n FileNotFoundException ["+de.getMessage()+"]");
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            BaseLogger.log("0", null, null, "IOException ["+ioe.getMessage()+"]");
        }
    }
    /**
	 * Method to modify process instance for specified process Id.
	 * @param processId Process Id of the process.
	 * @param objName Object name.
	 * @param refSer Reference series.
	 * @param refId Reference Id.
	 * @param roleCodeInit Role code initiating process.
	 * @param entityCodeInit Entity code initiating process.
	 * @param processInputXML XML containing details of the process.
	 * @param remoteCon Database connection.
	 * @return String containing processInstanceId.
	 * @throws RemoteException 
	 * @throws BaseException 
	 */
	public String updateProcessInstance(String processId, String objName,
			String refSer, String refId, String roleCodeInit,
			String entityCodeInit, String processInputXML, Connection remoteCon) throws RemoteException, BaseException
	{
		WorkflowLogger.info("WorkflowProcessInstanceMonitorEJB.updateProcessInstance."+ "SCHEDULER_INVOCATION_CTR ["+WorkflowShedule.SCHEDULER_INVOCATION_CTR+"]");
        // Restarts a process within its existing instance number. The number is read from refId, a
        // new root row is inserted at the next SEQ_ID, and the stored input data is updated; the
        // trace buffer is cleared first, as in createProcessInstance.
        logMessageBuf.setLength(0);
        logMessageBuf.append("\nupdateProcessInstance >> WorkflowProcessInstanceMonitorEJB.updateProcessInstance."+ "SCHEDULER_INVOCATION_CTR ["+WorkflowShedule.SCHEDULER_INVOCATION_CTR+"]");
        String processInstanceId = "";
        Connection con = null;
        PreparedStatement pstmt = null;
        CallableStatement proc = null;
		String isComplete = "false";
        E12GenericUtility genericUtility =new E12GenericUtility();
        int seqId = 1;
        int instanceId = 0;
        String processInsatnceIdArry[] = null;
        String maxSeqIdQry = "";
        boolean isLocalConn = false;
        boolean isException = false;
        boolean isError = false;
        boolean isRecordLocked = false;
        String errorCode = "";
        try {
            WorkflowLogger.info("Create Process Instance for Process Id :[" + processId + "]refId["+refId+"]");
            logMessageBuf.append("\nupdateProcessInstance >> Create Process Instance for Process Id :[" + processId + "]refId["+refId+"]");
            if (WorkflowMetaDataManager.getInstance().isProcessMetadataExists(processId)) 
            {
                //Processing Create Process Instance
                WorkflowProcessDataMangerEJB workflowProcessDataManger = new
                        WorkflowProcessDataMangerEJB();
				
                if(remoteCon != null)
                	con = remoteCon;
                else {
                	con = getConnection();
                    isLocalConn = true;
                    logMessageBuf.append("\nupdateProcessInstance >>isLocalConn = ["+ isLocalConn +"]");
                }
                
                // The restart is refused with WFERROR2 while getProcessStatus reports the process
                // as pending. Unlike createProcessInstance, this sets isError without throwing.
                if (!"P".equalsIgnoreCase(getProcessStatus(processId, objName, refSer, refId, con))) {
                	// The instance id is the second part of a refId of the form processId:instanceId:...
                	if(refId != null && refId.contains(":"))
                	{
                		// For refId P1:42:P1 the split gives 42. A refId without a colon, or one
                		// that splits into a single part, leaves instanceId at 0, and a
                		// non-numeric second part fails parseInt.
                		processInsatnceIdArry = refId.split(":");                		
                		if( processInsatnceIdArry.length > 1) {
                			instanceId = Integer.parseInt((processInsatnceIdArry[1] == null) ? "0" : processInsatnceIdArry[1]);                			
                		}                		                  
                	}
                	// The new root row takes one past the highest SEQ_ID of that instance, so rows
                	// at 1 to 5 give 6. With no rows it gets 1, because getInt reads the NULL
                	// maximum as 0.
                	maxSeqIdQry = "SELECT MAX(SEQ_ID) AS MAX_SEQ_ID FROM WF_PRC_STATUS WHERE PROCESS_ID = ? AND INSTANCE_ID = ?";
                	BaseLogger.log("3",null,null,"maxSeqIdQry --"+maxSeqIdQry);
                	logMessageBuf.append("\nupdateProcessInstance >> maxSeqIdQry ::"+ maxSeqIdQry);
                	pstmt = con.prepareStatement(maxSeqIdQry);                    
                    pstmt.setString(1, processId);
                    pstmt.setInt(2, instanceId);
                    ResultSet rs = pstmt.executeQuery();
                    if (rs.next()) {
                        seqId = rs.getInt("MAX_SEQ_ID");
                        seqId++;
                    }
                    WorkflowLogger.info(" max instanceId found for process_id ["+ processId + "] is ["+ instanceId + "]");
                    rs.close();
                    rs = null;
                    pstmt.close();
                    pstmt = null;
                    logMessageBuf.append("\nupdateProcessInstance >>seqId = ["+ seqId + "]");
                    WorkflowLogger.info("createProcessInstance refId ["+refId+"]");
                    // A blank refId is rebuilt as in createProcessInstance. instanceId is then
                    // still 0, giving P1:0:P1.
                    if(refId == null || (refId != null && (refId.trim().length() == 0 || refId.equalsIgnoreCase("null"))))
                    {
                        refId = processId + ":" + instanceId + ":" + processId;
                        WorkflowLogger.info("Created refId ["+refId+"]");
                        logMessageBuf.append("\nupdateProcessInstance >> Created refId = [" + refId + "]");
                    }
			
                    /***
                     * Inserting root activity of the process
                     */
                    BaseLogger.log("3",null,null,"WorkflowProcessInstanceMonitorEJB : updateProcessInstance");
	                String activityDescr=WorkflowMetaDataManager.getInstance().getActivityName(processId,processId);
                    BaseLogger.log("3",null,null,"updateProcessInstance : activityDescr = ["+activityDescr+"]");
                    // Unlike the first start, SEQ_ID is bound from seqId and no earlier rows are
                    // aborted, so the restart adds to the instance's existing history.
                    String createPrcInsQry =
                            "INSERT INTO WF_PRC_STATUS(PROCESS_ID,INSTANCE_ID,ACTIVITY_ID,PROCESS_STATUS,STATUS_DATE," +
			    "ROLE_CODE__INIT,ENTITY_CODE__INIT,OBJ_NAME,REF_SER,REF_ID,PREVIOUS_ACTIVITY,SEQ_ID,ACTIVITY_DESCR) VALUES " +
                            "(?,?,?,0, " + sysdateStr + " ,?,?,?,?,?,?,?,?)";

                    logMessageBuf.append("\nupdateProcessInstance >> Create Process Instance Insert Query ::"+ createPrcInsQry);
                    WorkflowLogger.info("Create Process Instance Insert Query :["+ createPrcInsQry + "]");
                    pstmt = con.prepareStatement(createPrcInsQry);
                    pstmt.setString(1, processId);
                    pstmt.setInt(2, instanceId);
                    pstmt.setString(3, processId);
                    pstmt.setString(4, roleCodeInit);
                    pstmt.setString(5, entityCodeInit);
                    pstmt.setString(6, objName);
                    pstmt.setString(7, refSer);
                    pstmt.setString(8, refId);
                    pstmt.setString(9, processId);
                    pstmt.setInt(10, seqId);
                    pstmt.setString(11, activityDescr);
                    int noOfRowsInserted = pstmt.executeUpdate();
                    pstmt.close();
                    pstmt = null;
                    // The returned id packs process, instance, root activity and sequence, for
                    // example P1, 42, P1 and 6. createActivityInstance can later unpack it to find
                    // this exact root row.
                    processInstanceId = WorkflowProcessIdGenerator.getInstance().createProcessInstanceId(processId, String.valueOf(instanceId), processId, String.valueOf(seqId));
                    WorkflowLogger.info("\n@@@@@@@@ Saving with Inserting ................ noOfRowsInserted "+noOfRowsInserted +"]");
                    
                    /***
                     * Updating the process input data
                     */                                                           
                    isComplete = workflowProcessDataManger.
                                 updateProcessInputData(processId, instanceId,
                            processInputXML, con, refSer, refId);
                    logMessageBuf.append("\nupdateProcessInstance >>isComplete = [" + isComplete +"]");
                   if(!isComplete.equalsIgnoreCase("true"))
                    {
	                    con.rollback();
                    	logMessageBuf.append("\nupdateProcessInstance >> Failed to invoke Workflow, Please re-save the transaction");
                    	isError = true;
                    	errorCode = "WFERROR1";
                	} 
                }
                else {
                	logMessageBuf.append("\nupdateProcessInstance >> Can't invoke Workflow, process initiated for current Transaction");
                	isError = true;
					errorCode = "WFERROR2";
                }				
				
            }
            else {
                con.rollback();
                logMessageBuf.append("\nupdateProcessInstance >> Process Metadata does not exists");
                isError = true;
                errorCode = "WFERROR3";
            }
            boolean isWfComplete = false;
            // The entry check runs after every branch, the error branches included. It uses
            // instanceId as parsed (0 when no number was found) and the final refId, and a missing
            // data or status row sets WFERROR4 in place of any earlier code.
            isWfComplete = checkForWorkflowEntry(con, processId, instanceId, refId);
            logMessageBuf.append("\nisWfComplete =["+ isWfComplete +"]");
            if(!isWfComplete) {
            	isError = true;
            	errorCode = "WFERROR4";
            }
        }
        catch (SQLException sqe) {
            try
            {
            	// Every catch first rolls the connection back, whether it was opened here or
            	// passed in, then records the trace as createProcessInstance does. A failure
            	// during that handling is wrapped by the inner catch.
            	con.rollback();
            	isException = true;
            	String errMSg = sqe.getMessage();
            	if(errMSg.contains("Error Code: 1205") || errMSg.contains("SQLCODE: -911") || errMSg.contains("ORA-00054"))
            	{
            		isRecordLocked = true;
            		errorCode = "ROWLOCKED";
            	}
                StringWriter writerStr = new StringWriter();
                PrintWriter traceWriter = new PrintWriter(writerStr);
                sqe.printStackTrace(traceWriter);
                String stackTraceStr = writerStr.toString();                            
                logMessageBuf.append("\nupdateProcessInstance >> BaseException occurs.......... ::START");
                logMessageBuf.append("\nstackTraceStr ::"+ stackTraceStr);
                logMessageBuf.append("\nupdateProcessInstance >> BaseException occurs.......... ::END");
                throw new BaseException(sqe);
            }
            catch(Exception ee)
            {
                throw new BaseException(ee);
            }
        }
        catch(BaseException be)
        {
            try{
            	con.rollback();
            	isException = true;
            	String errMSg = be.getMessage();
            	if(errMSg.contains("Error Code: 1205") || errMSg.contains("SQLCODE: -911") || errMSg.contains("ORA-00054"))
            	{
            		isRecordLocked = true;
            		errorCode = "ROWLOCKED";
            	}
                StringWriter writerStr = new StringWriter();
                PrintWriter traceWriter = new PrintWriter(writerStr);
                be.printStackTrace(traceWriter);
                String stackTraceStr = writerStr.toString();                            
                logMessageBuf.append("\nupdateProcessInstance >> BaseException occurs.......... ::START");
                logMessageBuf.append("\nupdateProcessInstance >> stackTraceStr ::"+ stackTraceStr);
                logMessageBuf.append("\nupdateProcessInstance >> BaseException occurs.......... ::END");
                throw be;
            }
            catch(Exception ee)
            {
                throw new BaseException(ee);
            }
        }
        catch (Exception e) {
            try{
            con.rollback();
            isException = true;
            String errMSg = e.getMessage();
        	if(errMSg.contains("Error Code: 1205") || errMSg.contains("SQLCODE: -911") || errMSg.contains("ORA-00054"))
        	{
        		isRecordLocked = true;
        		errorCode = "ROWLOCKED";
        	}
            StringWriter writerStr = new StringWriter();
            PrintWriter traceWriter = new PrintWriter(writerStr);
            e.printStackTrace(traceWriter);
            String stackTraceStr = writerStr.toString();
            logMessageBuf.append("\nupdateProcessInstance>> Exception occurs.......... ::START");
            logMessageBuf.append("\nupdateProcessInstance >> stackTraceStr ::"+ stackTraceStr);
            logMessageBuf.append("\nupdateProcessInstance >> Exception occurs.......... ::END");
            	throw new BaseException(e);
        }
        catch(Exception ee)
        {
        	throw new BaseException(ee);
        }
        }
        finally {
            // Same cleanup as createProcessInstance: only a connection opened here is committed or
            // rolled back and closed.
            try {
                /***
                 * Closing statements and the local connection
                 */
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                if (con != null) {
                    if (proc != null) {
                        proc.close();
                        proc = null;
                    }
                    if(!con.isClosed()) {
                        if (isLocalConn) {
                            if(isException) {
                                con.rollback();
                            }
                            else {
                                con.commit();
                            }
                            con.close();
                            con = null;
                        }
                    }
                }
                //Generating the logMessageBuf to log file - start
                
                     logMessageBuf.append("\nisError =["+ isError +"]");                    
                // On isError the returned value becomes getErrorString's message for errorCode
                // instead of the process instance id.
                if(isError)
                {                    
                    ITMDBAccessEJB itmDBAccessComp = new ITMDBAccessEJB();
                    processInstanceId = itmDBAccessComp.getErrorString("", errorCode, " ");
                    logMessageBuf.append("\nError String =["+ processInstanceId +"]");    
                    itmDBAccessComp = null;  
                }
                // The trace file goes to the log folder under CommonConstants.JBOSSHOME as
                // processId:refId:milliseconds.txt; unlike createProcessInstance, it is not made
                // read-only.
                if(isError || isException)
                {
                    try
                    {
						BufferedWriter logFileWriter = null;                        
						String logString = "";
						String logFileName = processId + ":" + refId + ":" + System.currentTimeMillis() ;
                    	logFileName = CommonConstants.JBOSSHOME + File.separator + "log" + File.separator + logFileName +".txt";
						logMessageBuf.append("\nlogFileName =["+ logFileName +"]");
						logString = logMessageBuf.toString();
                            BaseLogger.log("3",null,null,"logString ::"+ logString);
						if(!new File(CommonConstants.JBOSSHOME + File.separator + "log").exists())	
                    	{
							new File(CommonConstants.JBOSSHOME + File.separator + "log").mkdirs();
						}                        
						if(!new File(logFileName).exists())
						{	
                            new File(logFileName).createNewFile();
						}                            
						logFileWriter = new BufferedWriter(new FileWriter(logFileName));                        
						logFileWriter.newLine();
						logFileWriter.write(logString);                                                                                   
						logFileWriter.flush();
						logFileWriter.close();                        
						logFileWriter = null;
                    }
                    catch(Exception e1)
                    {
                        throw new BaseException(e1);
                    }
			    }
                //Generating the logMessageBuf to log file - end
            }
            catch (Exception e) {
                throw new BaseException(e);
            }
        }
		return processInstanceId;
	}
    
    private int checkForRetryCount(Connection conn, String processId, String instanceId, String activityId, String seqId)
    {
    	int retryCount = 0;
    	PreparedStatement pstmtRetryCount = null;
		ResultSet rsRetryCount = null;
		String retryCountSql = "";
		try
		{
			// The CASE turns a NULL RETRY_COUNTER into 0, so a row never retried reads as 0. A
			// missing row, or any failure such as a non-numeric seqId, also yields 0, because
			// exceptions here are only printed.
			retryCountSql = "SELECT (CASE WHEN RETRY_COUNTER IS NULL THEN 0 ELSE RETRY_COUNTER END) AS RETRY_COUNT FROM WF_PRC_STATUS WHERE PROCESS_ID = ? AND INSTANCE_ID = ? AND ACTIVITY_ID = ? AND SEQ_ID = ? ";
			pstmtRetryCount = conn.prepareStatement(retryCountSql);
			pstmtRetryCount.setString(1, processId);
			pstmtRetryCount.setString(2, instanceId);
			pstmtRetryCount.setString(3, activityId);
			pstmtRetryCount.setInt(4, Integer.parseInt(seqId));
			rsRetryCount = pstmtRetryCount.executeQuery();
			if(rsRetryCount.next())
			{
				retryCount = rsRetryCount.getInt("RETRY_COUNT");
			}
			BaseLogger.log("3", null, null, "retryCount[checkForRetryCount] =["+ retryCount +"]");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
		}
		finally
		{
			try
			{
				if(rsRetryCount != null) { rsRetryCount.close();	rsRetryCount = null; }
				if (pstmtRetryCount != null) { pstmtRetryCount.close(); pstmtRetryCount = null; }
			}
			catch(Exception e)
			{
				
			}
		}
	return retryCount;
    }
    
    private boolean checkForWorkflowEntry(Connection conn, String processId, int instanceId, String refID)	throws BaseException
	{
    logMessageBuf.append("\ncheckForWorkflowEntry() is called........ ::START");
	PreparedStatement pstmtWfData = null;
	PreparedStatement pstmtWfStatus = null;
	ResultSet rsWfData = null;
	ResultSet rsWfStatus = null;
	int wfPrcDataCnt = 0;
	int wfPrcStatusCnt = 0;
	boolean isWfEntryComplete = false;
	try
	{   logMessageBuf.append("\nprocessId =["+ processId +"], instanceId =["+ instanceId +"], refID =["+ refID +"]");
		// Both counts must be positive: at least one WF_PRC_DATA row for the process and instance,
		// and at least one WF_PRC_STATUS row for the process, instance and refId. Aborted rows
		// count as well, since neither query filters WF_ABORT.
		String wfDataSql = "SELECT COUNT(*) AS WF_DATA_COUNT FROM WF_PRC_DATA WHERE PROCESS_ID = ? AND INSTANCE_ID = ?";
        logMessageBuf.append("\nwfDataSql =["+ wfDataSql +"]");
		pstmtWfData = conn.prepareStatement(wfDataSql);
		pstmtWfData.setString(1, processId);
		pstmtWfData.setInt(2, instanceId);
		rsWfData = pstmtWfData.executeQuery();
		if(rsWfData.next())
		{
			wfPrcDataCnt = rsWfData.getInt("WF_DATA_COUNT");
		}
		logMessageBuf.append("\nwfPrcDataCnt =["+ wfPrcDataCnt +"]");
		BaseLogger.log("3", null, null, "wfPrcDataCnt[checkForWorkflowEntry] =["+ wfPrcDataCnt +"]");
		String wfPrcSql = "SELECT COUNT(*) AS WF_PRC_COUNT FROM WF_PRC_STATUS WHERE PROCESS_ID = ? AND INSTANCE_ID = ? AND REF_ID = ?";
		logMessageBuf.append("\nwfPrcSql =["+ wfPrcSql +"]");        
		pstmtWfStatus = conn.prepareStatement(wfPrcSql);
		pstmtWfStatus.setString(1, processId);
		pstmtWfStatus.setInt(2, instanceId);
		pstmtWfStatus.setString(3, refID);
		rsWfStatus = pstmtWfStatus.executeQuery();
		if(rsWfStatus.next())
		{
			wfPrcStatusCnt = rsWfStatus.getInt("WF_PRC_COUNT");
		}
		logMessageBuf.append("\nwfPrcStatusCnt =["+ wfPrcStatusCnt +"]");
		BaseLogger.log("3", null, null, "wfPrcStatusCnt[checkForWorkflowEntry] =["+ wfPrcStatusCnt +"]");
		if(wfPrcDataCnt > 0 && wfPrcStatusCnt > 0)
			isWfEntryComplete = true;
		logMessageBuf.append("\nisWfEntryComplete =["+ isWfEntryComplete +"]");
	}
	catch(Exception e)
	{
		e.printStackTrace();		
		throw new BaseException(e);
		
	}
	finally
	{
		// Failures while closing the result sets and statements are ignored, so the computed
		// answer is still returned.
		try
		{
			if(rsWfData != null) { rsWfData.close(); rsWfData = null; }
			if(rsWfStatus != null) { rsWfStatus.close(); rsWfStatus = null; }
			if(pstmtWfData != null) { pstmtWfData.close(); pstmtWfData = null; }
			if (pstmtWfStatus != null) { pstmtWfStatus.close(); pstmtWfStatus = null; }
            logMessageBuf.append("\ncheckForWorkflowEntry() is called........ ::END");
		}
		catch(Exception e)
		{
			
		}
	}
	return isWfEntryComplete;
	}
}
