/*
 * Runs queued background jobs from the BACKGROUND_JOB table as a stateless EJB. schedule reads a
 * queue number from its XML input, then keeps asking getPendingProcesses for rows still at status
 * 'P' in that queue and sends each row on by its object type. A type 'P' job goes through
 * executeProcessActivity: it marks the row 'I', locks it, runs the named system event through
 * EventManagerEJB with extra parameters built by getUserInfo and getXtraParams, then writes 'C'
 * with the result or 'E' through updateErrorMessage. Most database steps open their own "Driver"
 * connection; only updateStatusToI and updateStatusToC use one passed in by the caller. The fields
 * sysdateStr and maxQueues are set by schedule and read by the query and update methods, so those
 * methods depend on schedule having run first.
 */
package ibase.scheduler.ejb;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.EventManagerEJB;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.ejb.Stateless;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class ExecuteBGProcessEJB extends BaseRegisteredEJB implements ExecuteBGProcessLocal, ExecuteBGProcessRemote {

	/**
	 * Joins the key=value pairs that getXtraParams hands to the event manager, e.g.
	 * "loginCode=ABC~~runMode=I".
	 */
	final String XTRA_PARAMS_SEPARATOR = "~~";
	/**
	 * SQL expression for the current time, chosen by schedule for the database type and spliced
	 * into every EXEC_DATE update; it stays empty until schedule has set it.
	 */
	String sysdateStr = "";
	// a database ibase.xml does not name takes the default (Oracle) branches: the connection runs in sql_mode ORACLE
	String DB_NAME = CommonConstants.DB_NAME.length() > 0 ? CommonConstants.DB_NAME : "oracle";
	/**
	 * Used as the QUEUE_ID filter in getPendingProcesses rather than as a count; schedule resets
	 * it to 1 on each call before reading the input.
	 */
	int maxQueues = 1;

	/**
	 * Returns an empty string without reading dom; only the XML overload picks up and runs jobs.
	 */
	@Override
	public String schedule(HashMap dom) throws RemoteException, BaseException {
		return "";
	}

	/**
	 * Always returns an empty string: outcomes go to the job rows and the log, and any exception
	 * in this method is only logged.
	 */
	@Override
	public String schedule(String inputXml) throws BaseException {
		try {
			BaseLogger.log("3", null, null,
					"CALLING EXECUTE BACKGROUND PROCESS");

			DocumentBuilderFactory dbf = null;
			DocumentBuilder db = null;

			String jobId = "", objName = "", objType = "", param1 = "", param2 = "", userId = "", preUser = "", loginSite = "";

			ArrayList processIds = null, userInfo = null;

			// DB2 and MSSQL get their own time functions; every other database, including the
			// default "oracle", uses sysdate.
			if ("DB2".equalsIgnoreCase(DB_NAME))
				sysdateStr = " current timestamp ";
			else if ("MSSQL".equalsIgnoreCase(DB_NAME))
				sysdateStr = " getdate() ";
			else
				sysdateStr = " sysdate ";

			dbf = DocumentBuilderFactory.newInstance();
			db = dbf.newDocumentBuilder();

			// The input is turned into bytes with the platform default charset before parsing.
			Document doc = db.parse(new ByteArrayInputStream(inputXml.getBytes()));
			Node actualparameterNode = null;

			maxQueues = 1;
			NodeList actualparameterList = doc.getElementsByTagName("ACTUALPARAMETER");
			int i = 0;
			if (actualparameterList != null) {
				// When several ACTUALPARAMETER elements carry a value, the last one wins. For
				// example, <ACTUALPARAMETER>3</ACTUALPARAMETER> selects queue 3, while text "null"
				// or empty text keeps queue 1.
				for (i = 0; i < actualparameterList.getLength(); i++) {
					actualparameterNode = actualparameterList.item(i);
					if (actualparameterNode.getNodeType() == Node.ELEMENT_NODE
							 && actualparameterNode.getNodeName().equals("ACTUALPARAMETER")
								&& actualparameterNode.getFirstChild() != null
								&& actualparameterNode.getFirstChild().getNodeValue() != null
								&& !actualparameterNode.getFirstChild().getNodeValue().equalsIgnoreCase("null")
								&& !actualparameterNode.getFirstChild().getNodeValue().equalsIgnoreCase("")) {
						// A non-numeric value throws NumberFormatException here; the outer catch
						// logs it and no jobs run.
						maxQueues = Integer.parseInt(actualparameterNode.getFirstChild().getNodeValue());
						BaseLogger.log("3", null, null, " Selected QUEUE ["+ actualparameterNode.getFirstChild().getNodeValue() +"]");
					}
				}
			}
			
			
			// The loop ends when getPendingProcesses returns null, which happens when no rows
			// with JOB_STAT='P' are left for this queue, or when a pass finds no job it has not
			// taken before. Each pass re-reads the table; each job is taken once a run.
			ArrayList seenJobs = new ArrayList();
			while ((processIds = getPendingProcesses()) != null) {
				int seenCount = seenJobs.size();
				for (i = 0; i < processIds.size(); i++) {
					// Each entry is the seven-element list built by getPendingProcesses: id,
					// object name, type, param1, param2, user id, login site.
					ArrayList process = (ArrayList) processIds.get(i);
					jobId = (String) process.get(0);
					// a job still pending after its turn in this run (another type's, run by its
					// own handler) is not taken again
					if (seenJobs.contains(jobId)) {
						continue;
					}
					seenJobs.add(jobId);
					objName = (String) process.get(1);
					objType = (String) process.get(2);
					param1 = (String) process.get(3);
					param2 = (String) process.get(4);
					userId = (String) process.get(5);
					loginSite = (String) process.get(6);
					BaseLogger.log("3", null, null,
							"ExecuteBGProcess  jobId [" + jobId + "]  objName [" + objName + "] objType ["
									+ objType + "] param1 [" + param1 + "]"
									+ "  param2 [" + param2 + "]  userId  [" + userId + "] loginSite [" + loginSite
									+ "]");

					// userInfo is the eight-element list from getUserInfo, which getXtraParams
					// reads by position.
					if (preUser != null && userInfo != null && preUser.length() != 0 && userId != null) {
						if (!preUser.trim().equalsIgnoreCase(userId.trim())) {
							preUser = userId.trim();
							userInfo = getUserInfo(jobId, objName, userId);
						}
					} else {
						userInfo = getUserInfo(jobId, objName, userId);
					}

					// Types are matched case-insensitively. Any other type is only logged and
					// marked as seen, so its row stays at 'P'.
					if (objType.equalsIgnoreCase("P")) {
						executeProcessActivity(jobId, objName, objType, param1, param2, userId, userInfo, loginSite);
					} else if (objType.equalsIgnoreCase("B")) {
						executeBIReportActivity(jobId, objName, objType, param1, param2, userId, userInfo);
					} else if (objType.equalsIgnoreCase("R")) {
						executeReportActivity(jobId, objName, objType, param1, param2, userId, userInfo);
					}
				}
				// No new job id in this pass means every pending row was already handled in this
				// run, so the loop stops instead of re-reading the same rows forever.
				if (seenJobs.size() == seenCount) {
					break;
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "ExecuteBGProcess   : schedule   [" + e.getMessage() + "] ");
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Sets the row to 'I' and commits on a fresh connection. Unlike the process path, it does not
	 * check for 'P' or 'X' first, and objType, the params and userInfo are not read.
	 */
	private void executeReportActivity(String jobId, String objName, String objType, String param1, String param2,
			String userId, ArrayList userInfo) {
		Connection connObj = null;
		PreparedStatement pstmt = null;
		String sql = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			connObj = connDriver.getConnectDB("Driver");
			BaseLogger.log("3", null, null, "executeReportActivity.............");
			sql = "UPDATE BACKGROUND_JOB SET JOB_STAT='I' WHERE JOB_ID=? AND OBJ_NAME=? AND USER_ID=?";
			pstmt = connObj.prepareStatement(sql);
			pstmt.setString(1, jobId);
			pstmt.setString(2, objName);
			pstmt.setString(3, userId);
			pstmt.executeUpdate();
			connObj.commit();
			if(pstmt != null){
				pstmt.close();
				pstmt = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (connObj != null) {
					connObj.close();
					connObj = null;
				}
				if(pstmt != null){
					pstmt.close();
					pstmt = null;
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only writes a log line; the job row is not touched, so it stays at 'P'.
	 */
	private void executeBIReportActivity(String jobId, String objName, String objType, String param1, String param2,
			String userId, ArrayList userInfo) {
		BaseLogger.log("9", null, null, "executeBIReportActivity.............");
	}

	/**
	 * Returns the event manager's result XML, or an empty string when the job was skipped or
	 * failed.
	 */
	private String executeProcessActivity(String jobId, String objName, String objType, String param1, String param2,
			String userId, ArrayList userInfo, String loginSite) throws Exception {
		BaseLogger.log("9", null, null, " E X E C U T E    P R O C E S S A C T I V I T Y");
		String retStr = "";
		Connection connObj = null;
		boolean isProcess = true;
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rs = null;
		String sql = null; 
		String stat = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			connObj = connDriver.getConnectDB("Driver");
			// The JOB_STAT='P' guard keeps a row that already moved to another state, such as a
			// cancelled 'X', from being set to 'I'.
			sql = "UPDATE BACKGROUND_JOB SET JOB_STAT='I' WHERE JOB_ID=? AND OBJ_NAME=? AND USER_ID=? AND JOB_STAT='P'";
			pstmt = connObj.prepareStatement(sql);
			pstmt.setString(1, jobId);
			pstmt.setString(2, objName);
			pstmt.setString(3, userId);
			pstmt.executeUpdate();
			if(pstmt != null){
				pstmt.close();
				pstmt = null;
			}
			
			// lock the job row and re-read its status, a cancelled job ('X') is skipped
			connObj.setAutoCommit(false);
			stmt = connObj.createStatement();
			// Oracle's NOWAIT raises an error at once if another session holds the row. That error
			// reaches the outer catch, which rolls back and marks the job 'E' through
			// updateErrorMessage.
			if(DB_NAME.equalsIgnoreCase("ORACLE")){
				sql = "SELECT JOB_STAT FROM BACKGROUND_JOB WHERE JOB_ID = '"+jobId+ "' FOR UPDATE NOWAIT ";
			}else if(DB_NAME.equalsIgnoreCase("DB2") || DB_NAME.equalsIgnoreCase("mysql")){
				sql = "SELECT JOB_STAT FROM BACKGROUND_JOB WHERE JOB_ID = '"+jobId+ "' FOR UPDATE ";
			} else if (  DB_NAME.equalsIgnoreCase("MSSQL")) {           
				sql = "SELECT JOB_STAT FROM BACKGROUND_JOB ( UPDLOCK ) WHERE JOB_ID = '"+jobId+ "'";
			}
			BaseLogger.log("9", null, null, "BackgroundJobCancelEJB:connUpdation  "+ sql);
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				stat = rs.getString("JOB_STAT");
			}
			if(rs != null){
				rs.close();
				rs = null;
			}
			if(stmt != null){
				stmt.close();
				stmt = null;
			}
			BaseLogger.log("9", null, null, "BackgroundJobCancelEJB :connUpdation: " + stat);
			// A missing row or a blank status also skips the job, because no row means there is
			// nothing to report against.
			if (stat != null && stat.trim().length() > 0) {
				if ("X".equalsIgnoreCase(stat)) {
					isProcess = false;
				}
			} else {
				isProcess = false;
			}
			if (isProcess) {
				try {
					String xtraXml = null;
					// Fails if userInfo is shorter than eight entries, for example when no USERS
					// row matched. The inner catch then marks the job 'E'.
					xtraXml = getXtraParams(userInfo,jobId);
					E12GenericUtility genericUtility = new E12GenericUtility();
					// param1 becomes the detail document and param2 the transaction document; they
					// are passed to executeSystemEvent in the order tran, detail.
					Document detailDom = genericUtility.getDocument(param1);
					Document tranDom = genericUtility.getDocument(param2);
					AppConnectParm appConnect = new AppConnectParm();
					new InitialContext(appConnect.getProperty());
					String objectName = (objName != null)?objName.trim():objName;
					EventManagerEJB eventManager = new EventManagerEJB();
					// the event manager reads the system event from the database of its user
					UserInfoBean jobUser = new UserInfoBean();
					jobUser.setLoginCode(userId);
					jobUser.setTransDB("Driver");
					eventManager.setUserInfo(jobUser);
					// The event runs with action "process". retStr is the reply XML, which
					// getReturnStaus checks for error entries.
					retStr = eventManager.executeSystemEvent(objectName,"process",null,tranDom, detailDom,xtraXml,null);
					if (retStr != null) {							
						boolean errorStatus = getReturnStaus(retStr);
						BaseLogger.log("9", null, null, "errorStatus   [ " + errorStatus + " ] ");
						// On success, only the trace text pulled from the reply is stored in
						// EXEC_RESULT, via getTraceData, and the commit also releases the row
						// lock.
						if (!errorStatus) {
							sql = "UPDATE BACKGROUND_JOB SET EXEC_RESULT=?,JOB_STAT='C',EXEC_DATE= "+ sysdateStr +" WHERE JOB_ID=? AND OBJ_NAME=? AND USER_ID=?";
							pstmt = connObj.prepareStatement(sql);
							pstmt.setString(1, getTraceData(retStr));
							pstmt.setString(2, jobId);
							pstmt.setString(3, objName);
							pstmt.setString(4, userId);
							pstmt.executeUpdate();
							connObj.commit();
							if(pstmt != null){
								pstmt.close();
								pstmt = null;
							}
						} else {
							// Committing first releases the row lock taken by the SELECT.
							// updateErrorMessage updates the same row over its own connection and
							// would otherwise have to wait on this one.
							connObj.commit();
							updateErrorMessage(jobId, objName, userId, null, retStr);
						}
					}
					eventManager = null;							
				} catch (Exception e) {
					// Rolls back this connection's pending changes before the exception text is
					// written to the row as status 'E' on a separate connection.
					connObj.rollback();
					BaseLogger.log("3", null, null,	"Exception :executeProcessActivity :executeSystemEvent :==>" + e.getMessage());
					updateErrorMessage(jobId, objName, userId,e,null);
				}
			} else {
				// A skipped job, whether cancelled or missing, leaves no changes from this
				// connection.
				connObj.rollback();	
			}
		} catch (Exception e) {
			connObj.rollback();	
			BaseLogger.log("0", null, null,	"ExecuteBGProcess  : executeProcessActivity   " + e.getMessage());
			updateErrorMessage(jobId, objName, userId, e, null);
		} finally{
			try {
				if (connObj != null) {
					connObj.close();
					connObj = null;
				}
				if(pstmt != null){
					pstmt.close();
					pstmt = null;
				}	
				if(stmt != null){
					stmt.close();
					stmt = null;
				}
			} catch (Exception finallye) {
				BaseLogger.log("0", null, null,"Exception in finally ExcecuteBGProcess  :getPendingProcesses  [Error while retriving the pending process fromthe backgrounf table]");
				finallye.printStackTrace();
			}
		}
		return retStr;
	}

	/**
	 * Returns true only when the first Errors element has a direct child named "error" (any case)
	 * whose type attribute is "E" (any case). For example, <Errors><error type="W"/><error
	 * type="E"/></Errors> gives true, and <Errors><error type="W"/></Errors> gives false. Empty or
	 * null text gives false, and so does a parse failure, which is only logged.
	 */
	private boolean getReturnStaus(String retStr) {
		boolean isError = false;	
		E12GenericUtility genericUtility = null;		
		try {			
			BaseLogger.log("3", null, null,	"  GET RETURN STAUS  ["+retStr+"]  ");
			if (retStr != null && retStr.trim().length() != 0) {				
				genericUtility = new E12GenericUtility();					
				Document dom = genericUtility.getDocument(retStr);				
				NodeList nodeList = dom.getElementsByTagName("Errors");
				// Only the first Errors element is examined; later ones are ignored.
				if (nodeList != null && nodeList.item(0) != null) {
					NodeList chileNodeList = nodeList.item(0).getChildNodes();
					int nodeCnt = 0;
					for (nodeCnt = 0; nodeCnt < chileNodeList.getLength(); nodeCnt++) {
						Node childNode = chileNodeList.item(nodeCnt);
						if (childNode != null && childNode.getNodeName() != null && childNode.getNodeName().equalsIgnoreCase("error")) {							
							BaseLogger.log("3", null, null,	"childNode   [" + childNode.getNodeName()+"]");
							Node typeNode = childNode.getAttributes().getNamedItem("type");
							if (typeNode != null) {
								String type = typeNode.getNodeValue();							
								if ("E".equalsIgnoreCase(type)) {	
									BaseLogger.log("3", null, null,	"getReturnStaus   :  type  [" + type+"]");
									isError = true;										
									return isError;
								}															
							}
						}
					}
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null,	"ExecuteBGProcess  : executeProcessActivity   " + e.getMessage());
			e.printStackTrace();
		}
		return isError;
	}

	/**
	 * Returns one list per row at status 'P' in queue maxQueues, or null when no row was read. The
	 * null is what ends the loop in schedule. An exception before the first row is read also leads
	 * to null; one that happens after some rows leaves the rows read so far in the result.
	 */
	private ArrayList getPendingProcesses() throws Exception {
		Connection connObj = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList pendingjobs = null;
		boolean isPresent = false;
		Blob param1Bolb = null;
		Blob param2Bolb = null;
		String sql = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			connObj = connDriver.getConnectDB("Driver");
			if( DB_NAME.equalsIgnoreCase("ORACLE")){
				// JOB_ID is cast to a number for ordering on Oracle, DB2 and MSSQL, so "9" runs
				// before "10". The last branch orders by JOB_ID as stored.
				sql = "SELECT JOB_ID,OBJ_NAME,OBJ_TYPE,OBJ_PARAM1,OBJ_PARAM2,JOB_STAT,USER_ID,LOGIN_SITE FROM BACKGROUND_JOB WHERE (JOB_STAT='P' AND QUEUE_ID = "+maxQueues+") ORDER BY TO_NUMBER(JOB_ID)";
			}else if( DB_NAME.equalsIgnoreCase("DB2") ){
				sql = "SELECT JOB_ID,OBJ_NAME,OBJ_TYPE,OBJ_PARAM1,OBJ_PARAM2,JOB_STAT,USER_ID,LOGIN_SITE FROM BACKGROUND_JOB WHERE (JOB_STAT='P' AND QUEUE_ID = "+maxQueues+") ORDER BY DECIMAL(JOB_ID)";
			}else if( DB_NAME.equalsIgnoreCase("MSSQL") ) {
				sql = "SELECT JOB_ID,OBJ_NAME,OBJ_TYPE,OBJ_PARAM1,OBJ_PARAM2,JOB_STAT,USER_ID,LOGIN_SITE FROM BACKGROUND_JOB WHERE (JOB_STAT='P' AND QUEUE_ID = "+maxQueues+") ORDER BY CAST(JOB_ID AS DECIMAL)";
			}else{
				sql = "SELECT JOB_ID,OBJ_NAME,OBJ_TYPE,OBJ_PARAM1,OBJ_PARAM2,JOB_STAT,USER_ID,LOGIN_SITE FROM BACKGROUND_JOB WHERE (JOB_STAT='P' AND QUEUE_ID = "+maxQueues+") ORDER BY JOB_ID";
			}
			stmt = connObj.prepareStatement(sql);
			rs = stmt.executeQuery();
			pendingjobs = new ArrayList();
			while (rs.next()) {
				isPresent = true;				
				String id = rs.getString("JOB_ID");
				ArrayList jobArray = new ArrayList();
				jobArray.add(id);
				jobArray.add(rs.getString("OBJ_NAME"));
				jobArray.add(rs.getString("OBJ_TYPE"));
				// BLOB parameters are read whole, starting at position 1 as JDBC requires, and
				// decoded with the platform default charset. Their length is cast to int.
				param1Bolb = rs.getBlob("OBJ_PARAM1");
				param2Bolb = rs.getBlob("OBJ_PARAM2");
				if (param1Bolb != null) {
					long start = 1;
					byte[] b = param1Bolb.getBytes(start, (int) param1Bolb.length());
					// Position 3 holds param1 and position 4 holds param2, with null when the
					// column is empty. JOB_STAT is selected but never added to the list.
					jobArray.add(new String(b));
					BaseLogger.log("3", null, null,"ExecuteBGProcessEJB    ....getPendingProcesses  reading BLOB" + new String(b));
				} else {
					jobArray.add(null);
				}
				if (param2Bolb != null) {
					long start = 1;
					byte[] b = param2Bolb.getBytes(start, (int) param2Bolb.length());
					jobArray.add(new String(b));
					BaseLogger.log("3", null, null,"ExecuteBGProcessEJB    ....getPendingProcesses  reading BLOB" + new String(b));
				} else {
					jobArray.add(null);
				}
				jobArray.add(rs.getString("USER_ID"));
				jobArray.add(rs.getString("LOGIN_SITE"));
				pendingjobs.add(jobArray);
			}
			if(rs != null){
				rs.close();
				rs = null;
			}
			if(stmt != null){
				stmt.close();
				stmt = null;
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null,	"Exception in try ExcecuteBGProcess  :getPendingProcesses  [Error while retriving the pending process fromthe backgrounf table]");
			e.printStackTrace();
		}finally{
			try {
				if (connObj != null) {
					connObj.close();
					connObj = null;
				}
				if(stmt != null){
					stmt.close();
					stmt = null;
				}
			} catch (Exception finallye) {
				BaseLogger.log("0", null, null,	"Exception in finally ExcecuteBGProcess  :getPendingProcesses  [Error while retriving the pending process fromthe backgrounf table]");
				finallye.printStackTrace();
			}
		}
		if (!isPresent) {
			BaseLogger.log("0", null, null,"..............ALL PROCESS COMPLETED , NO PROCESS REMAIN FOR THE EXECUTION ..........");
			return null;
		}
		return pendingjobs;
	}

	/**
	 * Builds the list, in order, that getXtraParams reads by index: user id, employee code, site
	 * result, entity, profile, user type, terminal, encoding. With no matching USERS row the list
	 * stays empty. On a query error the job is marked 'E' and whatever was added so far is
	 * returned.
	 */
	private ArrayList getUserInfo(String jobId, String objName, String userId) throws Exception {
		BaseLogger.log("2", null, null, "ExecuteBGProcess  ..........getUserInfo..............Start");
		Connection connObj = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		String usrLev = null,siteCode = null;
		ArrayList userInfo = null;
		
		try {
			userInfo = new ArrayList();
			ConnDriver connDriver = new ConnDriver();
			connObj = connDriver.getConnectDB("Driver");
			String sql = "SELECT USR.NAME,USR.USR_LEV,USR.USER_TYPE,USR.ENTITY_CODE,USR.PROFILE_ID,USR.SITE_CODE__DEF,USR.EMP_CODE,USR.CHG_TERM FROM USERS USR WHERE CODE = ?";
			stmt = connObj.prepareStatement(sql);
			stmt.setString(1, userId);
			rs = stmt.executeQuery();
			while (rs.next()) {			
				usrLev = rs.getString("USR_LEV");
				siteCode = rs.getString("SITE_CODE__DEF");
				userInfo.add(userId);
				userInfo.add(rs.getString("EMP_CODE"));
				// The site slot holds what getSiteCode returns. That can be the marker
				// "INVALID_SITE" or "INACCESSIBLE_SITE" rather than a real site code.
				userInfo.add(getSiteCode(userId,(siteCode != null && siteCode.trim().length() > 0)?siteCode.trim():siteCode,usrLev));
				userInfo.add(rs.getString("ENTITY_CODE"));
				userInfo.add(rs.getString("PROFILE_ID"));
				userInfo.add(rs.getString("USER_TYPE"));
				userInfo.add(rs.getString("CHG_TERM"));
				userInfo.add(CommonConstants.ENCODING);
			}
			if(rs != null){
				rs.close();
				rs = null;
			}
			if(stmt != null){
				stmt.close();
				stmt = null;
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null,	"ExecuteBGProcess  :  getUserInfo  [" + e.getMessage() + "]");
			updateErrorMessage(jobId,objName, userId, e, null);
			e.printStackTrace();
		}finally{
			try {
				if (connObj != null) {
					connObj.close();
					connObj = null;
				}
				if(stmt != null){
					stmt.close();
					stmt = null;
				}	
			} catch (Exception finallye) {
				BaseLogger.log("0", null, null,	"Exception in finally ExcecuteBGProcess  :getUserInfo  [Error while updating error string in background table]");
				updateErrorMessage(jobId,objName, userId, finallye, null);
				finallye.printStackTrace();
			}
		}
		BaseLogger.log("2", null, null, "ExecuteBGProcess  ..........getUserInfo..............End");
		return userInfo;
	}
	
	/**
	 * Returns siteCode only when exactly one SITE row matches and the user level is set. Levels
	 * above 1 also need a USER_SITE row, or the result is "INACCESSIBLE_SITE". Everything else
	 * returns "INVALID_SITE". For example, level "2" with the site present but no USER_SITE row
	 * gives "INACCESSIBLE_SITE", while level "1" gives the site code. A non-numeric level throws,
	 * wrapped in BaseException.
	 */
	private String getSiteCode(String mUserID,String siteCode,String userLevel) throws BaseException
	{
			BaseLogger.log("2", null,null,"Checking site access status for User ID :["+mUserID+"] Site Code :["+siteCode+"] User Level :["+userLevel+"]");
			String siteAccessStatus = "INVALID_SITE";
			PreparedStatement stmt = null;          
			ResultSet rs  = null;
			Connection mConnection = null;
			try
			{
				ConnDriver connDriver = new ConnDriver();
				mConnection = connDriver.getConnectDB("Driver");
				int siteStatusInt = -1;
				String selectQuery = "SELECT COUNT( SITE_CODE ) FROM SITE WHERE SITE_CODE=?";
				stmt = mConnection.prepareStatement( selectQuery );
				// A null siteCode matches no row under SQL equality, so the count stays 0 and the
				// result is "INVALID_SITE".
				stmt.setString(1, siteCode);
				rs = stmt.executeQuery();
				if( rs.next())
				{
					 siteStatusInt = rs.getInt(1);
					 BaseLogger.log("3", null,null,"Count from SITE :["+siteStatusInt+"]");
				}
				if(rs!=null)
				{
					rs.close();
					rs = null;
				}
				if(stmt !=null)
				{
					stmt.close();
					stmt = null;
				}
			    if(siteStatusInt == 1 && userLevel != null && userLevel.length() > 0)
			    {
			    	int userLevelInt = Integer.parseInt(userLevel);
					if( userLevelInt > 1 )
					{
						selectQuery = "SELECT COUNT( SITE_CODE ) FROM USER_SITE WHERE USER_ID=? AND SITE_CODE=?";
						stmt = mConnection.prepareStatement( selectQuery );
						stmt.setString(1, mUserID);
						stmt.setString(2, siteCode);
						rs = stmt.executeQuery();
						if( rs.next())
						{
							 siteStatusInt = rs.getInt(1);
							 BaseLogger.log("3", null,null,"Count from USER_SITE :["+siteStatusInt+"]");
						}
						if(rs!=null)
						{
							rs.close();
							rs = null;
						}
						if(stmt !=null)
						{
							stmt.close();
							stmt = null;
						}
						mConnection.close();
						if(siteStatusInt == 0)
							siteAccessStatus = "INACCESSIBLE_SITE";
						else
							siteAccessStatus = siteCode;
					}
					else
					{
						siteAccessStatus = siteCode;
					}
			    }
			}
			catch( Exception e )
			{
				BaseLogger.log("0", null,null,"Exception :ExecuteBGProcess :checkSiteAccessStatus :==>");
				throw new BaseException( e );
			}
			finally
			{
				try
				{
					if( mConnection != null )
					{
						mConnection.close();
						mConnection = null;
					}
					if( stmt != null )
					{
						stmt.close();
						stmt = null;
					}
				}
				catch( Exception e )
				{
					BaseLogger.log("0", null,null," Exception :ExecuteBGProcess :"+e);	
					throw new BaseException( e );
				}
			}
			BaseLogger.log("2", null,null,"[ExecuteBGProcess]Returning checkSiteAccessStatus :"+siteAccessStatus);
			return siteAccessStatus;
	}

	/**
	 * Marks the row 'E' in one of two modes. With an exception, EXECP_TRACE gets its stack trace.
	 * With exe null, errorStatus must be the reply XML; its message, description and trace texts
	 * are joined with spaces into EXECP_TRACE, and EXEC_RESULT is also set. Relies on sysdateStr
	 * having been set by schedule.
	 */
	private void updateErrorMessage(String jobId, String objName, String userId, Exception exe, String errorStatus) {
		Connection connObj = null;
		PreparedStatement stmt = null;
		String sql = null;
		try {
			BaseLogger.log("3", null, null, "updateErrorMessage  ..............");
			ConnDriver connDriver = new ConnDriver();
			connObj = connDriver.getConnectDB("Driver");
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			String errorString = "";
			String execpTrace = null;
			String messageString = null;
			if (exe != null) {
				exe.printStackTrace(pw);
				// Stack traces of 2000 characters or more are cut to their first 1999 characters
				// before getTraceData trims them further.
				if (sw != null && sw.toString().length() >= 2000) {
					errorString = sw.toString().substring(0, 1999);
				} else {
					errorString = sw.toString();
				}
				execpTrace = getTraceData(errorString);
				sql = "UPDATE BACKGROUND_JOB SET EXECP_TRACE=?,JOB_STAT='E',"
						+ "EXEC_DATE= "+ sysdateStr +" WHERE JOB_ID=? AND OBJ_NAME=? AND USER_ID=?";
			} else {
				BaseLogger.log("3", null, null,"updateErrorMessage    updating Error string in EXECP_TRACE...................");
				execpTrace = getErrorString(errorStatus,"message")+" "+getErrorString(errorStatus,"description")+" "+getErrorString(errorStatus,"trace");
				messageString = getErrorString(errorString,"message");
				BaseLogger.log("3", null, null,"updateErrorMessage:Type E:execpTrace["+execpTrace+"]messageString["+messageString+"]");
				// Both values are cut to 1999 characters when their trimmed length is over 2000.
				execpTrace = execpTrace != null && execpTrace.trim().length() > 2000 ? execpTrace.substring(0, 1999) : execpTrace;
				messageString = messageString != null && messageString.trim().length() > 2000 ? messageString.substring(0, 1999) : messageString;
				sql = "UPDATE BACKGROUND_JOB SET EXECP_TRACE=?,JOB_STAT='E',"
						+"EXEC_DATE= "+ sysdateStr +",EXEC_RESULT=? WHERE JOB_ID=? AND OBJ_NAME=? AND USER_ID=?";
			}
			BaseLogger.log("3", null, null,"sql [" + sql + "]");
			stmt = connObj.prepareStatement(sql);
			// paramIndex shifts the key columns along by one when the extra EXEC_RESULT
			// placeholder is present in the exe == null statement.
			int paramIndex = 1;
			stmt.setString(paramIndex++, execpTrace);
			if (exe == null) {
				stmt.setString(paramIndex++, messageString);
			}
			stmt.setString(paramIndex++, jobId);
			stmt.setString(paramIndex++, objName);
			stmt.setString(paramIndex++, userId);
			stmt.executeUpdate();
			connObj.commit();
			if(stmt != null){
				stmt.close();
				stmt = null;
			}
			connObj.close();
		} catch (Exception e) {
			// A failure here is only logged; nothing tells the caller that the row may have been
			// left unmarked.
			try {
				if(connObj != null){
					connObj.rollback();
				}
			} catch (Exception catche) {
				BaseLogger.log("0", null, null,	"Exception in catch ExecuteBGProcess  :  updateErrorMessage  [" + catche.getMessage() + "]");
				catche.printStackTrace();
			}
			BaseLogger.log("3", null, null,	"ExecuteBGProcess  :  updateErrorMessage  [" + e.getMessage() + "]");
			e.printStackTrace();
		}finally{
			try {
				if (connObj != null) {
					connObj.close();
					connObj = null;
				}
				if(stmt != null){
					stmt.close();
					stmt = null;
				}	
			} catch (Exception finallye) {
				BaseLogger.log("0", null, null,	"Exception in finally ExcecuteBGProcess  :updateErrorMessage  [Error while updating error string in background table]");
				finallye.printStackTrace();
			}
		}
	}

	/**
	 * Does the same mark-and-lock step as executeProcessActivity, but on the caller's connection.
	 * On return the connection is in manual-commit mode and may still hold the row lock, so the
	 * caller has to commit or roll back and close it. Returns false for a cancelled 'X', a missing
	 * or blank status, or an exception; on an exception it also rolls back and marks the job 'E'.
	 */
	private boolean updateStatusToI(String jobId, String objName, String userId, Connection connObj) {
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rs = null;
		String sql = null,stat=null;
		boolean processStatus = true;
		try {				
			sql = "UPDATE BACKGROUND_JOB SET JOB_STAT='I' WHERE JOB_ID=? AND OBJ_NAME=? AND USER_ID=?";
			pstmt = connObj.prepareStatement(sql);
			pstmt.setString(1, jobId);
			pstmt.setString(2, objName);
			pstmt.setString(3, userId);
			pstmt.executeUpdate();
			if(pstmt != null){
				pstmt.close();
				pstmt = null;
			}
			
			connObj.setAutoCommit(false);
			stmt = connObj.createStatement();
			if(DB_NAME.equalsIgnoreCase("ORACLE")){
				sql = "SELECT JOB_STAT FROM BACKGROUND_JOB WHERE JOB_ID = '"+jobId+ "' FOR UPDATE NOWAIT ";
			}else if(DB_NAME.equalsIgnoreCase("DB2") || DB_NAME.equalsIgnoreCase("mysql")){
				sql = "SELECT JOB_STAT FROM BACKGROUND_JOB WHERE JOB_ID = '"+jobId+ "' FOR UPDATE ";
			} else if (  DB_NAME.equalsIgnoreCase("MSSQL")) {           
				sql = "SELECT JOB_STAT FROM BACKGROUND_JOB ( UPDLOCK ) WHERE JOB_ID = '"+jobId+ "'";
			}
			BaseLogger.log("3", null, null, "BackgroundJobCancelEJB:connUpdation  "+ sql);
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				stat = rs.getString("JOB_STAT");
			}
			if(rs != null){
				rs.close();
				rs = null;
			}
			if(stmt != null){
				stmt.close();
				stmt = null;
			}
			BaseLogger.log("3", null, null, "BackgroundJobCancelEJB :connUpdation: " + stat);
			if (stat != null && stat.trim().length() > 0) {
				if ("X".equalsIgnoreCase(stat)) {
					processStatus = false;
				}
			} else {
				processStatus = false;
			}				
		} catch (Exception e) {
			try {
				connObj.rollback();	
				BaseLogger.log("3", null, null,	"ExecuteBGProcess  :  updateResultToDB [Error while updating result or status in background table] [" + e.getMessage() + "]");
				updateErrorMessage(jobId, objName, userId, e, null);
				e.printStackTrace();
				processStatus=false;
			} catch (Exception catche) {
				BaseLogger.log("0", null, null,	"ExecuteBGProcess  :  updateResultToDB [Error while updating result or status in background table] [" + e.getMessage() + "]");
				e.printStackTrace();
				processStatus=false;
			}
		}finally{
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if(stmt != null){
					stmt.close();
					stmt=null;
				}
			} catch (Exception finallye) {
				finallye.printStackTrace();
			}
		}
		return processStatus;
	}

	/**
	 * Stores the result's trace text with status 'C' and commits. On success it also closes the
	 * connection the caller passed in. On failure it rolls back and marks the job 'E'.
	 */
	private void updateStatusToC(String jobId, String objName, String userId, String retStr, Connection connObj) {
		PreparedStatement stmt = null;
		String sql = "";
		try {	
			sql = "UPDATE BACKGROUND_JOB SET EXEC_RESULT=?,JOB_STAT='C',EXEC_DATE= "+ sysdateStr +" WHERE JOB_ID=? AND OBJ_NAME=? AND USER_ID=?";
			stmt = connObj.prepareStatement(sql);
			stmt.setString(1, getTraceData(retStr));
			stmt.setString(2, jobId);
			stmt.setString(3, objName);
			stmt.setString(4, userId);
			stmt.executeUpdate();
			connObj.commit();
			if(stmt != null){
				stmt.close();
				stmt = null;
			}
			connObj.close();
		} catch (Exception e) {
			try {
				if(connObj != null){
					connObj.rollback();
				}
				BaseLogger.log("0", null, null,	"ExecuteBGProcess  :  updateStatusToC catch [Error while updating result in background table] [" + e.getMessage() + "]");
				updateErrorMessage(jobId, objName, userId, e, null);
			} catch (Exception catche) {
				BaseLogger.log("0", null, null,	"ExecuteBGProcess  :  updateResultToDB " + " catch of catch [Error while updating result in background table] ["
						+ e.getMessage() + "]");
				updateErrorMessage(jobId, objName, userId, e, null);
				e.printStackTrace();
			}
		}finally{
			try {
				if(stmt != null){
					stmt.close();
					stmt=null;
				}
			} catch (Exception finallye) {
				finallye.printStackTrace();
			}
		}
	}
	
	/**
	 * Produces a string such as "loginCode=ABC~~loginEmpCode=E1~~...~~jobID=42". Values are read
	 * from userInfo by position, so that list must follow getUserInfo's order. The site value is
	 * sent twice, as loginSiteCode and site_code, and language and country are fixed at "en" and
	 * "US".
	 */
	private String getXtraParams(ArrayList userInfo,String jobID) throws Exception
	{
		String user_lang = "en",user_country = "US";	
		String chgTerm = "US";
		StringBuffer xtraParamsBuff = new StringBuffer();
		String loginCode = (String)userInfo.get(0);
		// Only the login code is trimmed; the other values are passed exactly as read.
		loginCode = (loginCode != null && loginCode.trim().length() > 0)?loginCode.trim():loginCode;
		xtraParamsBuff.append("loginCode="+loginCode);
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("loginEmpCode="+userInfo.get(1));
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("loginSiteCode="+userInfo.get(2));
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("entityCode="+userInfo.get(3));
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("profileId="+userInfo.get(4));
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("userType="+userInfo.get(5));
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("runMode=I");
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("user_lang=" + user_lang);
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("user_country=" + user_country);
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("site_code=" + userInfo.get(2));
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("termId=" + userInfo.get(6));
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("charEnc=" + userInfo.get(7));
		xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("jobID=" + jobID);
		BaseLogger.log("2",null,null,"[ExecuteBGProcessEJB]XTRA_PARAMS :" + xtraParamsBuff.toString());
		return xtraParamsBuff.toString();
	}

	/**
	 * If the text contains "Errors", it is parsed as XML and the value of the last trace element
	 * that has text is returned, or null if there is none. Otherwise the whole text is returned.
	 * Either result is cut to 1999 characters when its trimmed length is over 2000; for example, a
	 * plain 2500-character string comes back as its first 1999 characters. Null input fails and is
	 * rethrown as BaseException.
	 */
	private String getTraceData(String errorString) throws Exception {
		String traceData = null;
		try {
			if (errorString.indexOf("Errors") != -1) {
				E12GenericUtility genericUtility = new E12GenericUtility();
				Document doc = genericUtility.parseString(errorString);
				NodeList nodeList = doc.getElementsByTagName("trace");
				int nodeListLen = nodeList.getLength();
				BaseLogger.log("3", null, null, "traceListLength [" + nodeListLen + "] ");
				for (int ctrPrnt = 0; ctrPrnt < nodeListLen; ctrPrnt++) {
					Node currentNode = nodeList.item(ctrPrnt);
					traceData = (currentNode.getNodeName()).equalsIgnoreCase("trace") ? (currentNode.getFirstChild() != null ? currentNode.getFirstChild()
							.getNodeValue() : traceData) : traceData;
				}
			} else {
				traceData = errorString;
			}
			traceData = traceData != null && traceData.trim().length() > 2000 ? traceData.substring(0, 1999) : traceData;
		} catch (Exception e) {
			BaseLogger.log("3", null, null, "Exception :ExecuteBGProcess :getTraceData :==>");
			throw new BaseException(e);
		}
		return traceData;
	}

	/**
	 * Works like getTraceData for any tag name but does not truncate; callers do that. When the
	 * text contains no "Errors", each call returns the whole text, whatever tag is asked for.
	 */
	private String getErrorString(String errorString,String errorTag) throws Exception {
		String traceData = null;
		try {
			if (errorString.indexOf("Errors") != -1) {
				E12GenericUtility genericUtility = new E12GenericUtility();
				Document doc = genericUtility.parseString(errorString);
				NodeList nodeList = doc.getElementsByTagName(errorTag);
				int nodeListLen = nodeList.getLength();
				BaseLogger.log("3", null, null, "traceListLength [" + nodeListLen + "] ");
				for (int ctrPrnt = 0; ctrPrnt < nodeListLen; ctrPrnt++) {
					Node currentNode = nodeList.item(ctrPrnt);
					// When several elements share the tag, the loop overwrites the value, so the
					// last one with text wins.
					traceData = (currentNode.getNodeName()).equalsIgnoreCase(errorTag) ? (currentNode
							.getFirstChild() != null ? currentNode.getFirstChild().getNodeValue() : traceData)
							: traceData;
				}
			} else {
				traceData = errorString;
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :ExecuteBGProcess :getTraceData :==>");
			throw new BaseException(e);
		}
		return traceData;
	}
}
