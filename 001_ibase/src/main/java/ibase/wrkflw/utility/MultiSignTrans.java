/*
 * Records a pending signature request for one workflow activity and then notifies the people who
 * are expected to sign it. The public insertSignCtx entry points split the process instance id
 * into its parts and load that activity's input data. They insert an OBJ_SIGN_TRANS row under the
 * next line number for the reference series and id. They then store the transaction XML in a way
 * that depends on CommonConstants.DB_NAME, commit, send a link email, and publish a push
 * notification. Every outcome is reported as a small ROOT/STATUS/RESULT XML string, with STATUS 1
 * for success and 0 for failure, rather than as an exception.
 */
package ibase.wrkflw.utility;

import ibase.wrkflw.SignTrans;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.EMail;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.notification.ejb.PublishPushNotificationEJB;
import ibase.webitm.utility.ITMException;
import ibase.wrkflw.WorkflowProcessDataMangerEJB;
import ibase.wrkflw.WorkflowProcessInstanceMonitorEJB;

import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import javax.naming.InitialContext;

import oracle.jdbc.OracleConnection;
import oracle.sql.CLOB;

/**
 * Holds no fields, so each call builds its own helpers and state, and instances can be shared
 * freely.
 */
public class MultiSignTrans{

	/**
	 * Entry point for callers without an open connection; the inner overload opens, commits and
	 * closes its own workflow connection.
	 */
	public String insertSignCtx(String processInstanceId,  String roleCodeSign, String entityCode,String formatCode, String xslFileName, String signFor,
			String context1,String context2,String context3,String signRightsChar) throws RemoteException, BaseException{
			
			WorkflowLogger.info("[MultiSignTrans]Inserting sign for processInstanceId ["+processInstanceId+"] roleCodeSign :["+roleCodeSign+"] entityCode :["+entityCode+"] with context1 ["+context1+"] context2 ["+context2+"] context1 ["+context3+"] signRightsChar ["+signRightsChar+"] ");
			Connection conn = null;
			boolean isError = false;
			String retStr = new String("");
			try{
				// Passing a null connection is what tells the overload below to create and own a
				// local connection.
				retStr = this.insertSignCtx(processInstanceId, roleCodeSign, entityCode, formatCode, xslFileName, signFor, context1, context2, context3, signRightsChar, conn);
			}catch(BaseException be){
				be.printStackTrace();
				// The returned error directory is only embedded in the failure message; it is an
				// empty string if sending the error mail itself failed.
				String workflowErrDirectory = sendErrMail(processInstanceId, "");
				retStr = "<ROOT><STATUS><![CDATA[0]]></STATUS><RESULT><![CDATA[Error Occured check in folder "+workflowErrDirectory+" for detail ]]></RESULT></ROOT>";
				isError = true;
				WorkflowLogger.info("MultiSignTrans Exception occured : insertSignCtx : ["+be.getMessage()+"]");
			}catch(Exception e){
				e.printStackTrace();
				String workflowErrDirectory = sendErrMail(processInstanceId, "");
				retStr = "<ROOT><STATUS><![CDATA[0]]></STATUS><RESULT><![CDATA[Error Occured check in folder "+workflowErrDirectory+" for detail ]]></RESULT></ROOT>";
				isError = true;
				WorkflowLogger.info("MultiSignTrans Exception occured : insertSignCtx : ["+e.getMessage()+"]");
			}
			return retStr;
	}
	/**
	 * Does the full insert on the given connection, or on a new local one when conn is null. On
	 * success it commits before mailing and notifying, so the row stays even if those later steps
	 * fail. If updStatus ends up false, the method returns an empty string instead of a STATUS
	 * document.
	 */
	public String insertSignCtx(String processInstanceId,  String roleCodeSign, String entityCode,String formatCode, String xslFileName, String signFor,
			String context1,String context2,String context3,String signRightsChar, Connection conn) throws RemoteException, BaseException{
		
		SignTrans signTrans = new SignTrans();
		BaseLogger.log("2", null, null,"MultiSignTrans.insertSignCtx()");
		WorkflowLogger.info("[MultiSignTrans]Inserting sign for processInstanceId with connection 222["+processInstanceId+"] roleCodeSign :["+roleCodeSign+"] entityCode :["+entityCode+"] with context1 ["+context1+"] context2 ["+context2+"] context1 ["+context3+"] signRightsChar ["+signRightsChar+"] ");
		boolean isError = false;
		PreparedStatement pStmt = null;
		String retStr = new String("");
		boolean isLocalConn = false;
		UserInfoBean userInfo = new UserInfoBean();
		try{
			// A local connection runs with auto-commit off so the insert and the XML write can be
			// committed or rolled back together.
			if(conn == null){
				conn = getConnection();
				conn.setAutoCommit(false);
				isLocalConn = true;
				
				BaseLogger.log("3", null, null,"MultiSignTrans Local Connection created in >>insertSignCtx >> isLocalConn =["+isLocalConn+"]");
			}
			
			// The combined process instance id is split into process, instance, activity and
			// sequence parts, which key the stored input data.
			String processId		= WorkflowProcessIdGenerator.getInstance().getProcessId(processInstanceId);
			String instanceId		= WorkflowProcessIdGenerator.getInstance().getInstanceId(processInstanceId);
			String activityId		= WorkflowProcessIdGenerator.getInstance().getActivityId(processInstanceId);
			String seqId			= WorkflowProcessIdGenerator.getInstance().getSeqId(processInstanceId);
			WorkflowProcessDataMangerEJB workflowProcessDataManger = new WorkflowProcessDataMangerEJB();
			// Instance and sequence ids are parsed as integers; a non-numeric part throws here and
			// is reported through the generic catch as a STATUS 0 result.
			HashMap paramMap		= workflowProcessDataManger.getProcessInputData(processId, Integer.parseInt(instanceId), activityId, Integer.parseInt(seqId), conn);
			workflowProcessDataManger = null;
			WorkflowLogger.info("paramMap "+paramMap);
			String objName = (String)paramMap.get("$OBJ_NAME");
			String refSer = (String)paramMap.get("$REF_SER");
			String refId = (String)paramMap.get("$REF_ID");
			String transInfo = (String)paramMap.get("$XML_DATA_ALL");
			int noOfRows = 0;
			AppConnectParm appConnect  = new AppConnectParm();
			DBAccessEJB dbAccessEJB = new DBAccessEJB();
			// The role info list is read by position: element 0 goes to ROLE_TYPE, and element 1
			// goes to ROLE_ENTITY and later becomes the entity type in the mail.
			ArrayList roleInfoList = dbAccessEJB.getRoleInfoList(conn,roleCodeSign);
			dbAccessEJB = null;
			int signTransLineNo = 	getMaxLineNoSignTransRole(refSer,refId,roleCodeSign,conn)+1;
			boolean updStatus = false;
			// Every database other than MSSQL and DB2 inserts an empty BLOB first and fills the
			// XML afterwards. MSSQL and DB2 stream the bytes directly in the INSERT.
			if(!"mssql".equalsIgnoreCase(CommonConstants.DB_NAME) && !"db2".equalsIgnoreCase(CommonConstants.DB_NAME)){
				// Because EMPTY_BLOB() is a literal and not a placeholder, the placeholders after
				// PRC_INST__WF shift down one. MSG_FRM_FNAME is parameter 12 and OBJ_NAME is 19,
				// so the statement has 19 parameters in all.
				String insertQuery = "INSERT INTO OBJ_SIGN_TRANS(REF_SER, REF_ID, LINE_NO, ROLE_CODE__SIGN, CREATE_DATE, SIGN_STATUS, TITLE, " 
								+"ROLE_TYPE, ROLE_ENTITY, ENTITY_CODE, PRC_INST__WF, TRANS_INFO, MSG_FRM_FNAME, SIGN_FOR, CONTEXT_1, CONTEXT_2, CONTEXT_3, RIGHTS_CHAR_SIGN, USER_INPUT,OBJ_NAME ) "
								+"VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, EMPTY_BLOB(),?,?,?,?,?,?,?,?)";
	
				WorkflowLogger.info("MultiSignTrans ..Inserting into OBJ_SIGN_TRANS with context ["+insertQuery+"]");
				pStmt = conn.prepareStatement(insertQuery);
	
				pStmt.setString(1,refSer);
				pStmt.setString(2,refId);
				pStmt.setInt(3,signTransLineNo);
				pStmt.setString(4,roleCodeSign);
				pStmt.setTimestamp(5,new Timestamp(System.currentTimeMillis()));
				// Every new request starts with sign status U; TITLE is always written as an empty
				// string.
				pStmt.setString(6,"U");
				pStmt.setString(7,"");
				pStmt.setString(8,(String)roleInfoList.get(0));
				pStmt.setString(9,(String)roleInfoList.get(1));
				pStmt.setString(10,entityCode);
				pStmt.setString(11,processInstanceId);
				pStmt.setString(13,signFor);
				pStmt.setString(14,context1);
				pStmt.setString(15,context2);
				pStmt.setString(16,context3);
				pStmt.setString(17,signRightsChar);
				// An empty or null XSL file name is stored as SQL NULL rather than as an empty
				// string.
				if(xslFileName !=null && xslFileName.length() >0){
	
					pStmt.setString(12,xslFileName);
				}
				else{
	
					pStmt.setNull(12,Types.NULL);
				}
				/*
				 * USER_INPUT is flagged only for employee status change transactions.
				 */
				if("emp_statuschg".equalsIgnoreCase(objName)){
					
					pStmt.setString(18,"Y");				
				}
				else{
					pStmt.setString(18,"N");
				}
				pStmt.setString(19,objName);
				WorkflowLogger.info("Pstmt values refSer :["+refSer+"], refId :["+refId+"], lineNo :["+signTransLineNo+"], roleCodeSign :["+roleCodeSign+"], roleType :["+(String)roleInfoList.get(0)+"], roleEntity :["+(String)roleInfoList.get(1)+"], entityCode :["+entityCode+"], processInstanceId :["+processInstanceId+"]");
				noOfRows = pStmt.executeUpdate();
				// The insert statement is closed before the XML step, which prepares its own
				// statement on the same connection and transaction.
				pStmt.close();
				pStmt = null;
				String query = "";
				// Oracle writes the XML into the TRANS_INFO_XML column. Other databases on this
				// branch lock the row with FOR UPDATE NOWAIT and write into the TRANS_INFO blob,
				// so a row locked by another session fails at once instead of waiting.
				if("oracle".equalsIgnoreCase(CommonConstants.DB_NAME)){
					query = "UPDATE OBJ_SIGN_TRANS SET TRANS_INFO_XML = XMLType(?) WHERE REF_SER=? AND REF_ID=? AND LINE_NO=? ";
				}
				else{
					query = "SELECT TRANS_INFO FROM OBJ_SIGN_TRANS WHERE REF_SER=? AND REF_ID=? AND LINE_NO=? FOR UPDATE NOWAIT";
				}
				ArrayList bindVarValues = new ArrayList();
				bindVarValues.add(refSer);
				bindVarValues.add(refId);
				// The line number travels as a string and is parsed back to an int by the helper,
				// because it is tagged "Int" in the parallel type list.
				bindVarValues.add(signTransLineNo+"");
				ArrayList bindVarTypes = new ArrayList();
				bindVarTypes.add("String");
				bindVarTypes.add("String");
				bindVarTypes.add("Int");
				if("oracle".equalsIgnoreCase(CommonConstants.DB_NAME)){
					// updStatus comes from the helper. For Oracle it is true only if the UPDATE
					// touched at least one row; for the blob path it is true only if the SELECT
					// found the row.
					updStatus = updateXMLTypeStr(conn,query,transInfo,bindVarValues,bindVarTypes);
				}
				else{
					updStatus = updateBlob(conn,query,transInfo,bindVarValues,bindVarTypes);
				}
		}
		else{
			// Here TRANS_INFO is parameter 12 and is bound directly, so MSG_FRM_FNAME moves to 13
			// and SIGN_FOR to 14. USER_INPUT is not set on this branch.
			String insertQuery = "INSERT INTO OBJ_SIGN_TRANS( REF_SER, REF_ID, LINE_NO, ROLE_CODE__SIGN, CREATE_DATE, SIGN_STATUS, TITLE, " 
				+"ROLE_TYPE, ROLE_ENTITY, ENTITY_CODE, PRC_INST__WF, TRANS_INFO, MSG_FRM_FNAME, SIGN_FOR, CONTEXT_1, CONTEXT_2, CONTEXT_3, RIGHTS_CHAR_SIGN,OBJ_NAME ) "
				+"VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?)";

			WorkflowLogger.info("MultiSignTrans ..Inserting into OBJ_SIGN_TRANS ["+insertQuery+"]");
			pStmt = conn.prepareStatement(insertQuery);
		

			pStmt.setString(1,refSer);
			pStmt.setString(2,refId);
			pStmt.setInt(3,signTransLineNo);
			pStmt.setString(4,roleCodeSign);
			pStmt.setTimestamp(5,new Timestamp(System.currentTimeMillis()));
			pStmt.setString(6,"U");
			pStmt.setString(7,"");
			pStmt.setString(8,(String)roleInfoList.get(0));
			pStmt.setString(9,(String)roleInfoList.get(1));
			pStmt.setString(10,entityCode);
			pStmt.setString(11,processInstanceId);

			pStmt.setString(14,signFor);
			pStmt.setString(15,context1);
			pStmt.setString(16,context2);
			pStmt.setString(17,context3);
			pStmt.setString(18,signRightsChar);
			pStmt.setString(19,objName);
			//BLOB logic for MSSQL and DB2
			byte[] encoded = transInfo.getBytes() ;      
			java.io.ByteArrayInputStream byteArrayIn= null;
			byteArrayIn = new java.io.ByteArrayInputStream(encoded) ;
			pStmt.setBinaryStream(12, byteArrayIn, byteArrayIn.available()) ;
	

			if(xslFileName !=null && xslFileName.length() >0){

				pStmt.setString(13,xslFileName);
			}
			else{

				pStmt.setNull(13,Types.NULL);
			}
			WorkflowLogger.info("Pstmt values refSer :["+refSer+"], refId :["+refId+"], lineNo :["+signTransLineNo+"], roleCodeSign :["+roleCodeSign+"], roleType :["+(String)roleInfoList.get(0)+"], roleEntity :["+(String)roleInfoList.get(1)+"], entityCode :["+entityCode+"], processInstanceId :["+processInstanceId+"]");
			noOfRows = pStmt.executeUpdate();
			BaseLogger.log("3", null, null,"MultiSignTrans.insertSignCtx() noOfRows : "+noOfRows);

			// pStmt is always non-null at this point, so on this branch a successful executeUpdate
			// is enough to set updStatus.
			if(pStmt != null){
				pStmt.close();
				pStmt = null;
				updStatus = true;
			}
		}
		WorkflowLogger.info("[MultiSignTrans]Insertion into OBJ_SIGN_TRANS with context done... updStatus ["+updStatus+"]");
		// Mail and notification run only after a successful XML write; otherwise the method
		// returns an empty string.
		if(updStatus){
			BaseLogger.log("3", null, null,"new changes conn!!!!"+conn);
			// This commit also applies to a connection passed in by the caller, not only to a
			// local one.
			conn.commit();
			this.sendMail(objName,transInfo,refSer,refId,signTransLineNo,formatCode,entityCode,(String)roleInfoList.get(1),xslFileName,conn);
			retStr = "<ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA[Success]]></RESULT></ROOT>";
			// Failures while building or sending the push notification are only printed, so the
			// Success result set above is still returned.
			try{
				String tableName = " WF_ROLE_USERS ";
								String columnName = " USERID ";
								StringBuilder condition = new StringBuilder();
								// The role code is put into a literal SQL condition, so single
								// quotes are doubled first to keep the string intact.
								condition = condition.append(" WHERE ROLE_CODE='"+escapeSqlLiteral(roleCodeSign) +"' ");
								ArrayList<String> userIdList = signTrans.getDBColumnValues(tableName, columnName, condition.toString(), conn, userInfo.getTransDB());
								
								String tableNm = " USERS ";
								String columnNm = " CODE ";
								StringBuilder condn = new StringBuilder();
								condn = condn.append(" WHERE ENTITY_CODE='"+escapeSqlLiteral(entityCode) +"' ");
								ArrayList<String> userCodeList = signTrans.getDBColumnValues(tableNm, columnNm, condn.toString(), conn, userInfo.getTransDB());
								// Recipients are everyone who holds the signing role plus every
								// user code of the entity; an id in both lists appears twice.
								userIdList.addAll(userCodeList);
								WorkflowLogger.info("In SignTrans utility userIdList["+userIdList+"]");
								String userMessage = "Workflow : "+signFor;
								String loginUserCode ="";
								StringBuilder xmlDataBuilder = null;
								String notificationType="";
								// Requests with rights character K are sent with an empty
								// notification type; all others are tagged as approvals.
								if("K".equalsIgnoreCase(signRightsChar)){
									notificationType="";
								}
								else{
									notificationType="approvals";
								}
								xmlDataBuilder = new StringBuilder("<ROOT>");
								xmlDataBuilder.append(createXMLTag("OBJ_NAME",objName)).append(createXMLTag("REF_SER",refSer)).append(createXMLTag("REF_ID",refId)).append(createXMLTag("LINE_NO",""+signTransLineNo)).append(createXMLTag("USER_ID",userInfo.getLoginCode())).append(createXMLTag("SERVER_URL",CommonConstants.TOMCAT_HOME)).append(createXMLTag("SITE_CODE",userInfo.getSiteCode())).append("</ROOT>");		
							    BaseLogger.log("3", null, null,"xmldatabuilder:::"+xmlDataBuilder.toString());
								// The notification payload carries the object, reference, line
								// number and server location so the receiver can open the new sign
								// line.
								publishPushNotificationEJB().invockPushNotification(userMessage,loginUserCode,"W",refId,userIdList,xmlDataBuilder.toString(),refId,refSer,loginUserCode,signTransLineNo,notificationType,userInfo);
			}catch(Exception ne){
				ne.printStackTrace();
			}
			
		}
		}catch(BaseException be){
			be.printStackTrace();
			// This overload passes the working connection to the error mailer, unlike the
			// wrapper's version.
			String workflowErrDirectory = sendErrMail(processInstanceId, "",conn);
			retStr = "<ROOT><STATUS><![CDATA[0]]></STATUS><RESULT><![CDATA[Error Occured check in folder "+workflowErrDirectory+" for detail ]]></RESULT></ROOT>";
			isError = true;
			WorkflowLogger.info("MultiSignTrans Exception occured : insertSignCtx : ["+be.getMessage()+"]");
		}catch(Exception e){
			e.printStackTrace();
			String workflowErrDirectory = sendErrMail(processInstanceId, "",conn);
			retStr = "<ROOT><STATUS><![CDATA[0]]></STATUS><RESULT><![CDATA[Error Occured check in folder "+workflowErrDirectory+" for detail ]]></RESULT></ROOT>";
			isError = true;
			WorkflowLogger.info("MultiSignTrans Exception occured : insertSignCtx : ["+e.getMessage()+"]");
		}finally{
			try{
				// On any caught error the work is rolled back first. If the connection is local,
				// the commit that follows then has nothing pending before the close.
				if(conn != null && isError){	
					BaseLogger.log("3", null, null,"MultiSignTrans  [insertSign]isLocalConn ="+isLocalConn+" and rollback the changes");
					conn.rollback();
				}
				// Only a connection this method created is closed here; a caller's connection is
				// left open for the caller to manage.
				if(conn != null && isLocalConn){
					BaseLogger.log("3", null, null,"MultiSignTrans [insertSignCtx]isLocalConn ="+isLocalConn+" and commiting the changes");
					conn.commit();
					conn.close();
					conn = null;
				}
			}catch(Exception e){
				System.err.println("Exception :MultiSignTrans  :insertSign :==>finally\n"+e.getMessage());
				WorkflowLogger.info("Exception occured : insertSignCtx : finally : ["+e.getMessage()+"]");
				throw new BaseException(e);
			}
		}
		return retStr;
}
	/**
	 * Sends the workflow error mail on the given connection and returns the error directory it
	 * reports. Any failure is swallowed and yields an empty string.
	 */
	private String sendErrMail(String processInstanceId,String resultStr,Connection conn){
		String wrkflwErrDirectory= "";
		try{
			WorkflowProcessInstanceMonitorEJB workflowProcessInstanceMonitor = new WorkflowProcessInstanceMonitorEJB();
			wrkflwErrDirectory = workflowProcessInstanceMonitor.sendErrorMail(processInstanceId,resultStr,conn);
			workflowProcessInstanceMonitor = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		return wrkflwErrDirectory;
	}
	/**
	 * Same as the overload above, but lets the monitor work without a caller connection.
	 */
	private String sendErrMail(String processInstanceId,String resultStr){
		String wrkflwErrDirectory= "";
		try{
			WorkflowProcessInstanceMonitorEJB workflowProcessInstanceMonitor = new WorkflowProcessInstanceMonitorEJB();
			wrkflwErrDirectory = workflowProcessInstanceMonitor.sendErrorMail(processInstanceId,resultStr);
			workflowProcessInstanceMonitor = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		return wrkflwErrDirectory;
	}
	/**
	 * Opens a connection to the workflow database named by CommonConstants.WRKFLW_DB. Any
	 * non-BaseException failure is wrapped in a BaseException.
	 */
	private Connection getConnection() throws BaseException {

		Connection con = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			BaseLogger.log("3", null, null,"CommonConstants.WRKFLW_DB : "+CommonConstants.WRKFLW_DB);
			con = connDriver.getConnectDB(CommonConstants.WRKFLW_DB);
			return con;
		} catch(BaseException be){
			throw be;
		}catch (Exception e) {
			throw new BaseException(e);
		}
	}
	/**
	 * Returns the current highest LINE_NO for the reference series and id, or 0 when none exists.
	 * The roleCodeSign argument is not part of the query, so numbering is shared across all roles.
	 */
	private int getMaxLineNoSignTransRole(String refSer,String refId,String roleCodeSign,Connection conn) throws BaseException{
		WorkflowLogger.info("Getting MaxLineNo from OBJ_SIGN_TRANS ...");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int lineNo = 0;
		try{
			String sql = "SELECT MAX(LINE_NO) AS LINE_NO FROM OBJ_SIGN_TRANS WHERE REF_SER=? AND REF_ID=? " ;
			WorkflowLogger.info(" sql "+sql); 

			stmt = conn.prepareStatement(sql);
			stmt.setString(1,refSer);
			stmt.setString(2,refId);
			rs = stmt.executeQuery();
			// MAX always returns one row; with no matching rows its value is SQL NULL, which
			// getInt reads as 0.
			if(rs.next()){

				lineNo = rs.getInt("LINE_NO");
			}
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
		}	
		catch(Exception e){
			throw new BaseException(e);
		}finally{
			try{
				if(stmt != null){
					stmt.close();
				}
			}catch(Exception e){
				throw new BaseException(e);
			}
		}
		WorkflowLogger.info("From Obj_sign_trans lineNo ["+lineNo+"]");
		return lineNo;
	}
	/**
	 * Binds the XML text as a temporary CLOB in parameter 1 and the remaining values from the
	 * parallel value and type lists. Returns true when at least one row was updated.
	 */
	private boolean updateXMLTypeStr(Connection con,String query,String dataStr,ArrayList bindVarValues,ArrayList bindVarTypes) throws RemoteException,ITMException{
		BaseLogger.log("2", null, null, "MultiSignTrans.updateXMLTypeStr()");
		BaseLogger.log("2", null, null, "@@@@ inside updateXMLType");
		WorkflowLogger.info("query ["+query+"]");
		WorkflowLogger.info("bindVarTypes ["+bindVarTypes+"]");
		WorkflowLogger.info("bindVarValues ["+bindVarValues+"]");
		boolean updStatus = false;
		PreparedStatement pStmt = null;
		OracleConnection oConnection = null;
		try{
			byte[] dataByteArray = null;
			E12GenericUtility genericUtility = new E12GenericUtility();
			dataStr = genericUtility.remAllXmlDec(dataStr);
			// Text after the closing root tag is cut off. For example, "<Root>..</Root>junk" keeps
			// everything up to the end of the tag, because indexOf plus 7, the length of
			// "</Root>", points just past it.
			if(dataStr !=null && dataStr.length() > 0 && dataStr.indexOf("</DocumentRoot>")!=-1){
								dataStr = dataStr.substring(0,dataStr.indexOf("</DocumentRoot>")+15);
								dataByteArray = dataStr.getBytes();
					}
					else if(dataStr !=null && dataStr.length() > 0 && dataStr.indexOf("</Root>")!=-1){
						dataStr = dataStr.substring(0,dataStr.indexOf("</Root>")+7);
						dataByteArray = dataStr.getBytes();
					}
			
			pStmt = con.prepareStatement(query);	
			// The temporary CLOB lasts for the session and is created from the underlying physical
			// connection that the database metadata returns.
			CLOB dataStrXml = CLOB.createTemporary(con.getMetaData().getConnection(), true, CLOB.DURATION_SESSION);
			dataStrXml.putString(1,dataStr);
			pStmt.setClob(1,dataStrXml);

			// Placeholders start at 2 because parameter 1 is the XML. Types are matched by
			// substring, so a type string that contains neither "String" nor "Int" leaves its
			// parameter unbound.
			for(int ctr=0;ctr<bindVarValues.size();ctr++){
				if(((String)bindVarTypes.get(ctr)).indexOf("String")!=-1){
					pStmt.setString(ctr+2,(String)bindVarValues.get(ctr));
				}
				else if(((String)bindVarTypes.get(ctr)).indexOf("Int")!=-1){
					pStmt.setInt(ctr+2,Integer.parseInt((String)bindVarValues.get(ctr)));
				}
			}
			int updateCnt = pStmt.executeUpdate();
			BaseLogger.log("3", null, null,"@@@@ updateCnt in updateXMLType"+updateCnt);
			if(updateCnt > 0){
				updStatus = true;
			}
			if(pStmt != null){
				pStmt.close();
				pStmt = null;
			}
		}
		catch(Exception e){
			throw new ITMException(e);
		}
		finally{
			try{
				if(pStmt != null){
					pStmt.close();
				}
			}
			catch(Exception e){
				System.err.println("Exception :SignManagerEJB :updateBlob :==>finally\n"+e.getMessage());
				throw new ITMException(e);
			}
		}
		return updStatus;
	}
	/**
	 * Selects the row's blob with a locking query and overwrites its contents with the trimmed XML
	 * bytes. Returns true only when the row was found.
	 */
	private boolean updateBlob(Connection con,String query,String dataStr,ArrayList bindVarValues,ArrayList bindVarTypes) throws BaseException{
		BaseLogger.log("2", null, null, "MultiSignTrans.updateBlob()");
		WorkflowLogger.info("query ["+query+"]");
		WorkflowLogger.info("bindVarTypes ["+bindVarTypes+"]");
		WorkflowLogger.info("bindVarValues ["+bindVarValues+"]");

		boolean updStatus = false;
		PreparedStatement pStmt = null;
		try{
			pStmt = con.prepareStatement(query);

			// Unlike the XMLType helper, binding starts at parameter 1, because this query has no
			// data placeholder.
			for(int ctr=0;ctr<bindVarValues.size();ctr++){
				if(((String)bindVarTypes.get(ctr)).indexOf("String")!=-1){
					pStmt.setString(ctr+1,(String)bindVarValues.get(ctr));
				}
				else if(((String)bindVarTypes.get(ctr)).indexOf("Int")!=-1){
					pStmt.setInt(ctr+1,Integer.parseInt((String)bindVarValues.get(ctr)));
				}
			}
			// The query is expected to return the blob as its first column; no row means updStatus
			// stays false.
			ResultSet rs = pStmt.executeQuery();
			if(rs.next()){
				Blob mapBlob = rs.getBlob(1);  //Get the blob object
				// The blob is cast to Oracle's BLOB type to get an output stream that writes
				// directly into the stored value.
				OutputStream blobOutputStream = ((oracle.sql.BLOB)mapBlob).getBinaryOutputStream();
				
				byte[] dataByteArray = null;	
				
				E12GenericUtility genericUtility = new E12GenericUtility();
				dataStr = genericUtility.remAllXmlDec(dataStr);
				
				// The XML is trimmed the same way as in the XMLType helper: the text after
				// "</DocumentRoot>" (15 characters) or "</Root>" (7 characters) is dropped.
				if(dataStr !=null && dataStr.length() > 0 && dataStr.indexOf("</DocumentRoot>")!=-1){
					dataStr = dataStr.substring(0,dataStr.indexOf("</DocumentRoot>")+15);
					dataByteArray = dataStr.getBytes();
				}
				else if(dataStr !=null && dataStr.length() > 0 && dataStr.indexOf("</Root>")!=-1){
					dataStr = dataStr.substring(0,dataStr.indexOf("</Root>")+7);
					dataByteArray = dataStr.getBytes();
				}
				if(dataByteArray != null){
					BaseLogger.log("3", null, null,"Writing to blob data of length ["+dataByteArray.length+"]");
				}
				blobOutputStream.write(dataByteArray);
				blobOutputStream.close();
				updStatus = true;
			}
			rs.close();
			rs = null;
			if(pStmt != null){
				pStmt.close();
				pStmt = null;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			throw new BaseException(e);
		}finally{
			try{
				if(pStmt != null){
					pStmt.close();
				}
			}
			catch(Exception e){
				e.printStackTrace();
				System.err.println("Exception :SignTrans :updateBlob :==>finally\n"+e.getMessage());
				throw new BaseException(e);
			}
		}
		return updStatus;
	}
	/**
	 * Builds a link-type mail request and hands it to EMail with the same connection. Nothing is
	 * sent when formatCode is null, and send failures are only logged.
	 */
	private void sendMail(String objName,String xmlString,String refSer,String refId,int signLineNo,String formatCode,String entityCode,String entityType,String xslFileName,Connection connection) throws BaseException{
		WorkflowLogger.info("[MultiSignTrans]Sending mail to minimum unsigned signature for objName :["+objName+"] refSer :["+refSer+"] refId :["+refId+"] lineNo :["+signLineNo+"] formatCode :["+formatCode+"] xmlString length :["+xmlString.length()+"]");
		boolean emailFlag = false;
		try{
			// Values are placed into the mail XML as-is, without escaping, and the full
			// transaction XML is embedded inside XML_DATA.
			if(formatCode!=null){
				String mailDomStr = "<ROOT><TRANS_INFO><OBJ_NAME>"+objName+"</OBJ_NAME>"
								    + "<REF_SER>"+refSer+"</REF_SER><REF_ID>"+refId+"</REF_ID>"
								    + "<LINE_NO>"+signLineNo+"</LINE_NO><XSL_FILE_NAME>"+xslFileName+"</XSL_FILE_NAME></TRANS_INFO>"
								    + "<MAIL><EMAIL_TYPE>link</EMAIL_TYPE><ENTITY_CODE>"+entityCode+"</ENTITY_CODE>"
								    + "<ENTITY_TYPE>"+entityType+"</ENTITY_TYPE><FORMAT_CODE>"+formatCode+"</FORMAT_CODE>"
								    + "<ATTACHMENT><BODY></BODY><LOCATION></LOCATION></ATTACHMENT>"
								    + "</MAIL><XML_DATA>"+xmlString+"</XML_DATA>"
								    + "</ROOT>";
				EMail email = new EMail();
				email.sendMail(mailDomStr,"ITM",connection);
			}
		}catch(BaseException be){
			WorkflowLogger.info("Mail Sending failed");
		}catch(Exception e){
			WorkflowLogger.info("Mail Sending failed");
		}

	}
	/**
	 * Builds a naming context from the application connection properties and then returns a new
	 * local PublishPushNotificationEJB. A context or property failure surfaces as a BaseException.
	 */
	private PublishPushNotificationEJB publishPushNotificationEJB()throws BaseException{
			AppConnectParm appConnect = null;
			PublishPushNotificationEJB publishPushNotificationEJB = null;
			try{
				appConnect  = new AppConnectParm();  
				java.util.Properties p = appConnect.getProperty();  
				  
				javax.naming.Context ctx = new InitialContext(p);
				BaseLogger.log("3", null, null,"Looking Up for PublishPushNotification EJB with Properties==>\n"+p);
				publishPushNotificationEJB = new PublishPushNotificationEJB();
			}
			catch(BaseException be){
				BaseLogger.log("0", null, null,"Exception: publishPushNotificationEJB:==>\n"+be);
				throw be;
			}catch (Exception e) {
				BaseLogger.log("0", null, null,"Exception: publishPushNotificationEJB:==>\n"+e);
				throw new BaseException(e);
			}
			return publishPushNotificationEJB;

	}
	/**
	 * Wraps the value in CDATA, so createXMLTag("REF_ID","42") gives
	 * "<REF_ID><![CDATA[42]]></REF_ID>"; a null value becomes the text "null".
	 */
	public String createXMLTag(String tagName,String value){
		return "<"+tagName+"><![CDATA["+value+"]]></"+tagName+">";
	}
	/**
	 * Doubles each single quote, so "A'B" becomes "A''B". String.valueOf turns a null value into
	 * the literal text "null".
	 */
	private String escapeSqlLiteral(String value){
		return String.valueOf(value).replace("'", "''");
	}
}
