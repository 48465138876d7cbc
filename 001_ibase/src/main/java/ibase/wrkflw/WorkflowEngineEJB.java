/*
 * Drives workflow activities for process definitions loaded through WorkflowMetaDataManager. Each
 * public entry point splits a composite process-instance id into process, instance, activity and
 * sequence ids, then reads and row-locks the matching WF_PRC_STATUS row before acting.
 * performActivity refreshes the stored process data, resolves the performer and runs each tool of
 * the activity through invokeApplication, recording status through the instance monitor.
 * completeActivity and doEscalate evaluate transition conditions with JEP against a parameter map
 * built from time spans, result XML and stored data, and then create the next activities. The
 * field userInfo is shared: updateTransOnNullExp replaces it and updateTransWfStatus reads it.
 */
package ibase.wrkflw;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.ApplicationInvoker;
import ibase.utility.ApplicationParams;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.MasterDataStatefulEJB;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.ITMException;
import ibase.wrkflw.metadata.Activity;
import ibase.wrkflw.metadata.ActualParameters;
import ibase.wrkflw.metadata.Application;
import ibase.wrkflw.metadata.BasicType;
import ibase.wrkflw.metadata.BlockActivity;
import ibase.wrkflw.metadata.Condition;
import ibase.wrkflw.metadata.DataType;
import ibase.wrkflw.metadata.ExtendedAttribute;
import ibase.wrkflw.metadata.ExtendedAttributes;
import ibase.wrkflw.metadata.ExtendedAttributesType;
import ibase.wrkflw.metadata.FormalParameter;
import ibase.wrkflw.metadata.FormalParameters;
import ibase.wrkflw.metadata.Implementation;
import ibase.wrkflw.metadata.Participant;
import ibase.wrkflw.metadata.ParticipantType1;
import ibase.wrkflw.metadata.Participants;
import ibase.wrkflw.metadata.Route;
import ibase.wrkflw.metadata.Tool;
import ibase.wrkflw.metadata.Transition;
import ibase.wrkflw.metadata.WorkflowProcess;
import ibase.wrkflw.metadata.WorkflowProcessType;
import ibase.wrkflw.schedule.WorkflowShedule;
import ibase.wrkflw.utility.WorkflowLogger;
import ibase.wrkflw.utility.WorkflowMetaDataManager;
import ibase.wrkflw.utility.WorkflowProcessIdGenerator;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.annotation.PostConstruct;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.jdbc.OracleConnection;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.nfunk.jep.JEP;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

@Stateless
 
public class WorkflowEngineEJB   implements WorkflowEngineLocal, WorkflowEngineRemote {

	SessionContext cSessionContext;
	/**
	 * User for the DW metadata and transaction-XML lookups in updateTransOnNullExp. It is replaced
	 * whenever that method receives a non-empty user string, so a later call on the same bean
	 * instance sees the last user set; updateTransWfStatus also reads its login code and session
	 * id.
	 */
	UserInfoBean userInfo = new UserInfoBean();
 	
	/**
	 * Writes activity status, error status and error mail for every entry point; several of its
	 * calls take the caller's connection so the writes share that connection.
	 */
	WorkflowProcessInstanceMonitorEJB workflowProcessInstanceMonitor = null;
	/**
	 * Loads an activity's stored input data as a map whose keys are later read from paramMap, for
	 * example $XML_DATA_ALL and $PRFMR_ROLE_CODE.
	 */
	WorkflowProcessDataMangerEJB workflowProcessDataManger = null;
	/**
	 * Put under EXEC_MODE before the application and tool attributes are merged, so it applies
	 * only when neither defines EXEC_MODE; performActivity gives a SYNC tool status 2 whatever
	 * that tool returned.
	 */
	String DEFAULT_EXEC_MODE = "SYNC";

	/**
	 * Builds both helpers; an exception is printed and logged rather than thrown, so construction
	 * of the bean always completes.
	 */
	public WorkflowEngineEJB() {
		try {
			workflowProcessInstanceMonitor = new WorkflowProcessInstanceMonitorEJB();
			workflowProcessDataManger = new WorkflowProcessDataMangerEJB();
		} catch (Exception e) {
			e.printStackTrace();
			WorkflowLogger.info("Exception :WorkflowEngineEJB :ejbCreate :==>"+ e);
		}

	}

	/**
	 * Runs after construction and replaces both helpers with fresh instances; as in the
	 * constructor, a failure is logged and not rethrown.
	 */
	@PostConstruct
	public void ejbCreate() {
		try {
			workflowProcessInstanceMonitor = new WorkflowProcessInstanceMonitorEJB();
			workflowProcessDataManger = new WorkflowProcessDataMangerEJB();
		} catch (Exception e) {
			e.printStackTrace();
			WorkflowLogger.info("Exception :WorkflowEngineEJB :ejbCreate :==>"+ e);
		}

	}

	/**
	 * Lifecycle callbacks with empty bodies: nothing is released on removal and nothing is saved
	 * or restored on passivation or activation.
	 */
	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {

	}

	public void setSessionContext(SessionContext mSessionContext) {

	}

	/**
	 * createActivity method
	 * 
	 * @param proccessInstanceId
	 * @param activityId
	 * @param isReverted
	 * @return processInstanceId
	 * @throws RemoteException
	 * @throws BaseException
	 */
	public String createActivity(String proccessInstanceId, String activityId,
			boolean isReverted) throws RemoteException, BaseException {
		// Delegates to the monitor's createActivityInstance without a connection and returns the
		// id it produces. A BaseException passes through unchanged; any other exception is wrapped
		// in a new BaseException. The connection-less completeActivity calls this overload for
		// each next activity.
		WorkflowLogger
				.info("WorkflowEngineEJB.createActivity.SCHEDULER_INVOCATION_CTR ["
						+ WorkflowShedule.SCHEDULER_INVOCATION_CTR + "]");
		String statusMsg = "";
		try {
			// The returned id is what completeActivity and doEscalate append to their " Invoked :"
			// status text.
			String processInstanceId = workflowProcessInstanceMonitor
					.createActivityInstance(proccessInstanceId, activityId,
							isReverted);
			statusMsg = processInstanceId;
		} catch (BaseException be) {
			be.printStackTrace();
			throw be;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		}
		return statusMsg;
	}

	/**
	 * createActivity method
	 * 
	 * @param proccessInstanceId
	 * @param activityId
	 * @param isReverted
	 * @param con
	 * @return processInstanceId
	 * @throws RemoteException
	 * @throws BaseException
	 */
	public String createActivity(String proccessInstanceId, String activityId,
			boolean isReverted, Connection con) throws RemoteException,
			BaseException {
		// Same as the overload above, but the caller's connection is handed to the monitor, so the
		// new activity is written through the connection the caller already holds a row lock on.
		// The connection overload of completeActivity and doEscalate use this form.
		WorkflowLogger
				.info("WorkflowEngineEJB.createActivity in connection.SCHEDULER_INVOCATION_CTR ["
						+ WorkflowShedule.SCHEDULER_INVOCATION_CTR + "]");
		String statusMsg = "";
		try {
			String processInstanceId = workflowProcessInstanceMonitor
					.createActivityInstance(proccessInstanceId, activityId,
							isReverted, con);
			statusMsg = processInstanceId;

		} catch (BaseException be) {
			be.printStackTrace();
			throw be;

		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		}
		return statusMsg;
	}

	/**
	 * performActivity method
	 * 
	 * @param processInstanceId
	 * @param conn
	 * @param userInfoStr
	 * @return statusMsg
	 * @throws RemoteException
	 * @throws BaseException
	 */

	public String performActivity(String processInstanceId, Connection conn, String userInfoStr)
			throws RemoteException, BaseException {
		
		// Runs every tool of one activity under a row lock and returns the result XML of each tool
		// joined in order. The current PROCESS_STATUS is read first, then the same row is selected
		// again with that status and a database-specific lock; the work runs only when that locked
		// row is found, so a row whose status changed between the two queries yields an empty
		// result and no update.
		WorkflowLogger.info("WorkflowEngineEJB.performActivity.SCHEDULER_INVOCATION_CTR ["+ WorkflowShedule.SCHEDULER_INVOCATION_CTR + "]");
		// Gets invokeStatusArr[2] of each tool appended with no separator; stays empty when no row
		// is locked, and also when the activity has no tools, since that branch writes its canned
		// result to the monitor only.
		StringBuffer statusMsgStrBuff = new StringBuffer();
		// Declared outside the try so the error handlers can read $PRFMR_ROLE_CODE from it; it is
		// still null when the failure came before the input data was loaded, and then 'system' is
		// recorded as performer.
		HashMap paramMap = null;
		// Set true as soon as any tool is run; if it stays false the activity is closed with
		// status 2 and a fixed 'No Activity Defined' result.
		boolean isActivityDefn = false;
		PreparedStatement pstmtWfPrcSTatus = null;
		ResultSet wfPrclLockRs = null;
		ResultSet prcStatusResultSet = null;
		String workFlowlLockSql = "";
		// Stays 0 when no WF_PRC_STATUS row matches, and the lock query then looks for a row with
		// status 0.
		int processStatus = 0;
   
		try {
			// The composite id is split into the four parts that together key a WF_PRC_STATUS row;
			// every query below binds them in the same order.
			String processId = WorkflowProcessIdGenerator.getInstance()
					.getProcessId(processInstanceId);
			String instanceId = WorkflowProcessIdGenerator.getInstance()
					.getInstanceId(processInstanceId);
			String activityId = WorkflowProcessIdGenerator.getInstance()
					.getActivityId(processInstanceId);
			String seqId = WorkflowProcessIdGenerator.getInstance().getSeqId(
					processInstanceId);
			// The status is read without a lock so the locking select can require the same value;
			// if the row moved on in between, the locked select finds nothing and the activity is
			// left alone.
			String processStatusSql= "SELECT PROCESS_STATUS FROM WF_PRC_STATUS WHERE PROCESS_ID = ? AND INSTANCE_ID = ? AND ACTIVITY_ID = ? AND SEQ_ID = ?";
			pstmtWfPrcSTatus = conn.prepareStatement(processStatusSql);
			pstmtWfPrcSTatus.setString(1, processId);
			pstmtWfPrcSTatus.setString(2, instanceId);
			pstmtWfPrcSTatus.setString(3, activityId);
			pstmtWfPrcSTatus.setString(4, seqId);
			prcStatusResultSet = pstmtWfPrcSTatus.executeQuery();
			if (prcStatusResultSet.next()) {
				processStatus = prcStatusResultSet.getInt("PROCESS_STATUS");
			}
			prcStatusResultSet.close();
			prcStatusResultSet = null;
			pstmtWfPrcSTatus.close();
			pstmtWfPrcSTatus = null;

			String dbName = CommonConstants.DB_NAME;
			// Each database needs its own locking form; NOWAIT fails at once (ORA-00054 on
			// Oracle) instead of waiting. Any other database takes the NOWAIT form.
			if (dbName.equalsIgnoreCase("db2")) {
				workFlowlLockSql = "SELECT PROCESS_ID, INSTANCE_ID, ACTIVITY_ID, SEQ_ID, PROCESS_STATUS, OBJ_NAME FROM WF_PRC_STATUS WHERE PROCESS_ID = ? AND INSTANCE_ID = ? AND ACTIVITY_ID = ? AND SEQ_ID = ? AND PROCESS_STATUS = ? FOR UPDATE WITH RS";
			} else if (dbName.equalsIgnoreCase("mssql")) {
				workFlowlLockSql = "SELECT PROCESS_ID, INSTANCE_ID, ACTIVITY_ID, SEQ_ID, PROCESS_STATUS, OBJ_NAME FROM WF_PRC_STATUS (UPDLOCK) WHERE PROCESS_ID = ? AND INSTANCE_ID = ? AND ACTIVITY_ID = ? AND SEQ_ID = ? AND PROCESS_STATUS = ?";
			} else {
				workFlowlLockSql = "SELECT PROCESS_ID, INSTANCE_ID, ACTIVITY_ID, SEQ_ID, PROCESS_STATUS, OBJ_NAME FROM WF_PRC_STATUS WHERE PROCESS_ID = ? AND INSTANCE_ID = ? AND ACTIVITY_ID = ? AND SEQ_ID = ? AND PROCESS_STATUS = ?  FOR UPDATE NOWAIT";
			}

			// try-with-resources closes the lock statement, while its result set is closed in the
			// outer finally. Every exception inside this block, SQLException included, is
			// rewrapped as BaseException, so the outer SQLException handler is reached only by the
			// unlocked status read above.
			try (PreparedStatement pstmtLock = conn
					.prepareStatement(workFlowlLockSql)) {
				pstmtLock.setString(1, processId);
				pstmtLock.setString(2, instanceId);
				pstmtLock.setString(3, activityId);
				pstmtLock.setString(4, seqId);
				pstmtLock.setInt(5, processStatus);
				wfPrclLockRs = pstmtLock.executeQuery();
				// A missing row means the status changed or the activity does not exist; the
				// method then returns an empty string without calling any tool or writing any
				// status.
				if (wfPrclLockRs.next()) {
					// A null OBJ_NAME is passed on as an empty string, which makes
					// updateTransOnNullExp resolve the object name from TRANSETUP through the
					// activity's REF_SER.
					String objName = wfPrclLockRs.getString("OBJ_NAME") == null ? "" : wfPrclLockRs.getString("OBJ_NAME").trim();

					BaseLogger.log("3", null, null,"performActivity >> objName =[" + objName + "]");
					// Rebuilds WF_PRC_DATA for the instance when it does not hold exactly two
					// rows; it runs before getProcessInputData so the map read next reflects what
					// it wrote. Its boolean result is not checked here.
					updateTransOnNullExp(processId, instanceId, activityId,	objName, conn,userInfoStr);

					// instanceId and seqId must be numeric; parseInt throws NumberFormatException
					// otherwise, which the inner handler wraps into BaseException.
					paramMap = workflowProcessDataManger.getProcessInputData(processId, Integer.parseInt(instanceId), activityId, Integer.parseInt(seqId), conn);
					// $PRC_ID holds the whole composite id here, while doEscalate stores only the
					// process id under the same key.
					paramMap.put("$PRC_ID", processInstanceId);

					WorkflowProcess workflowProcess = WorkflowMetaDataManager
							.getInstance().getWorkflowProcess(processId);
					Activity activity = WorkflowMetaDataManager.getInstance()
							.getActivity(workflowProcess, activityId);
					// getPerformer may add every extended attribute of the participant to paramMap
					// as $NAME, including $PRFMR_ROLE_CODE, which the status updates below read;
					// the result may be a comma-separated list of codes.
					String performer = getPerformer(workflowProcess,activity.getPerformer(), paramMap, conn);
					paramMap.put("$PRFMR_CODE", performer);
					Implementation implementation = activity.getImplementation();
					Route route = (Route) (Object) activity.getRoute();
					BlockActivity blockActivity = (BlockActivity) (Object) activity.getBlockActivity();

					// Trace text written to the logs only when no tool was run, to show how far
					// the implementation lookup got.
					StringBuffer flowInfoBuff = new StringBuffer("");

					if (implementation != null) {

						flowInfoBuff.append("implementaion found ");
						List toolList = implementation.getTool();
						if (toolList != null) {

							flowInfoBuff.append(", Toollist size ["	+ toolList.size() + "]");
							int noOfTool = toolList.size();

							// Tools run in list order on the same connection and the same
							// paramMap, so the attributes invokeApplication merges into the map
							// for one tool are still present when the next tool's parameters are
							// substituted.
							for (int toolCtr = 0; toolCtr < noOfTool; toolCtr++) {
								isActivityDefn = true;
								Tool tool = (Tool) toolList.get(toolCtr);
								// Set before each call so setAppParamsByRef can replace an actual
								// parameter that is exactly $USER_INFO with the serialised user
								// string.
								paramMap.put("$USER_INFO", userInfoStr);
								// invokeApplication turns an exception inside it into a STATUS 0
								// result XML and returns normally, so a failing tool still reaches
								// the status update below instead of the error handlers.
								String[] invokeStatusArr = invokeApplication(workflowProcess, tool, paramMap, processInstanceId, conn, userInfoStr);

								String statusStr = "";

								// STATUS is read as text: the type 'S' falls through to the string
								// branch of getValueOfField.
								String invocationStatus = (String) getValueOfField(invokeStatusArr[2],"STATUS", "S");
								// Status 2 when the tool reported STATUS 0 or ran in SYNC mode,
								// otherwise 1. Example: an ASYNC tool that returned STATUS 1 gives
								// 1; a SYNC tool gives 2 whatever STATUS it returned; an ASYNC
								// tool with STATUS 0 also gives 2.
								if (("0".equalsIgnoreCase(invocationStatus))
										|| ("SYNC".equals(invokeStatusArr[1]))) {
									statusStr = "2";
								} else {
									statusStr = "1";
								}

								// The raw tool result goes into the returned text before the
								// status is written, so it is part of the return value even when
								// the update is skipped.
								statusMsgStrBuff.append(invokeStatusArr[2]);
								
								WorkflowLogger.info("111111111111111111Calling workflowProcessInstanceMonitor.updateActivityStatus with "+ statusStr+" from performActivity ::::: ["+processInstanceId+"]");
								// checkActivityStatus is true only when the row is already at 3
								// and the new status is '2', so an activity already completed is
								// not set back to 2 by a late tool result.
								if (!checkActivityStatus(processInstanceId,statusStr, conn)) {
									BaseLogger.log("3", null, null,"performer++++:::"+ performer);
									// Only the first comma-separated code is recorded as
									// performer; 'u1,u2' gives 'u1', and a null performer gives an
									// empty string.
									String performers = performer == null ? ""	: performer.split(",")[0];
									workflowProcessInstanceMonitor.updateActivityStatus(processInstanceId, statusStr,
											(String)paramMap.get("$PRFMR_ROLE_CODE"),performers , null, null, null,invokeStatusArr[2], conn);
								}
							}
						}
					}
					WorkflowLogger.info("isActivityDefn :[" + isActivityDefn + "]");
					// No tool ran, either because the implementation is missing or its tool list
					// is null or empty; the activity is still closed with status 2 so the flow
					// does not stall.
					if (!isActivityDefn) {
						BaseLogger.log("3", null, null,"flowInfoBuff [" + flowInfoBuff.toString() + "]");
						WorkflowLogger.info("flowInfoBuff ["+ flowInfoBuff.toString() + "]");
						WorkflowLogger
								.info("111111111111111111Calling workflowProcessInstanceMonitor.updateActivityStatus with '2' from performActivity ");
						// Canned result with STATUS 1 stored for an activity that has nothing to
						// run.
						String resultXmlStr = "<ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA[No Activity Defined. ]]></RESULT></ROOT>";
						
						String performers = performer == null ? ""	: performer.split(",")[0];
						workflowProcessInstanceMonitor.updateActivityStatus(
								processInstanceId, "2", (String) paramMap
										.get("$PRFMR_ROLE_CODE"),performers , null, null, null,
								resultXmlStr, conn);
					}
				}

				
			} catch (Exception e) {
				e.printStackTrace();
				throw new BaseException(e);
			}
		} catch (SQLException sqe) {
			// Reached only by failures of the unlocked status read. Rolls back, then records error
			// status 2 and sends the error mail unless the message contains one of the three
			// listed markers (ORA-00054 being Oracle's NOWAIT failure, as noted above), leaving
			// the activity as it was. Failures inside this recovery are swallowed and the original
			// exception is rethrown wrapped.
			try {
				conn.rollback();
				String errMSg = sqe.getMessage();
				if (!errMSg.contains("Error Code: 1205")
						&& (!errMSg.contains("SQLCODE: -911")
								&& !errMSg.contains("ORA-00054"))) {

					// 'system' is used only when paramMap was never built; once it exists, a
					// missing role code yields null.
					String performer = "system";
					if (paramMap != null) {
						performer = (String) paramMap.get("$PRFMR_ROLE_CODE");
					}
					workflowProcessInstanceMonitor.updateActivityErrorStatus(
							processInstanceId, "2", "Exception", performer, null, null, null, errMSg, conn);
					workflowProcessInstanceMonitor.sendErrorMail(
							processInstanceId, "", conn);
				}
			} catch (Exception e) {
			}
			sqe.printStackTrace();
			throw new BaseException(sqe);
		} catch (BaseException be) {
			try {
				conn.rollback();
				String errMSg = be.getMessage();
				if (!errMSg.contains("Error Code: 1205")
						&& (!errMSg.contains("SQLCODE: -911")
								&& !errMSg.contains("ORA-00054"))) {

					String performer = "system";
					if (paramMap != null) {
						performer = (String) paramMap.get("$PRFMR_ROLE_CODE");
					}
					workflowProcessInstanceMonitor.updateActivityErrorStatus(
							processInstanceId, "2", "Exception", performer, null, null, null, be.getMessage(), conn);
					workflowProcessInstanceMonitor.sendErrorMail(
							processInstanceId, "", conn);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			be.printStackTrace();
			throw be;
		} catch (Exception e) {
			try {
				conn.rollback();
				String errMSg = e.getMessage();
				if (!errMSg.contains("Error Code: 1205")
						&& (!errMSg.contains("SQLCODE: -911")
								&& !errMSg.contains("ORA-00054"))) {

					String performer = "system";
					if (paramMap != null) {
						performer = (String) paramMap.get("$PRFMR_ROLE_CODE");
					}
					workflowProcessInstanceMonitor.updateActivityErrorStatus(
							processInstanceId, "2", "Exception",performer, null, null, null,e.getMessage(), conn);
					workflowProcessInstanceMonitor.sendErrorMail(processInstanceId, "", conn);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			throw new BaseException(e);
		} finally {
			// Closes whatever an exception left open; the explicit closes above set each variable
			// to null, so nothing is closed twice.
			try {
				if (prcStatusResultSet != null) {
					prcStatusResultSet.close();
					prcStatusResultSet = null;
				}
				if (wfPrclLockRs != null) {
					wfPrclLockRs.close();
					wfPrclLockRs = null;
				}
				if (pstmtWfPrcSTatus != null) {
					pstmtWfPrcSTatus.close();
					pstmtWfPrcSTatus = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusMsgStrBuff.toString();
	}

	/**
	 * checkForEscalation method
	 * 
	 * @param processInstanceId
	 * @param conn
	 * @return statusMsg
	 * @throws RemoteException
	 * @throws BaseException
	 */
	public String checkForEscalation(String processInstanceId, Connection conn)
			throws RemoteException, BaseException {
		// Locks the activity row in the same way as performActivity and, for every tool attribute
		// named ESCALATE in any case, calls doEscalate with that attribute's value as a
		// comma-separated list of transition ids. When it returns normally the result is always an
		// empty string; the effects are visible only in the status rows and logs.
		WorkflowLogger
				.info("WorkflowEngineEJB.checkForEscalation.SCHEDULER_INVOCATION_CTR ["
						+ WorkflowShedule.SCHEDULER_INVOCATION_CTR + "]");
		String statusMsg = "";
		PreparedStatement pstmtWfPrcSTatus = null;
		PreparedStatement pstmtLock = null;
		ResultSet wfPrclLockRs = null;
		ResultSet prcStatusResultSet = null;
		String workFlowlLockSql = "";
		// Stays 0 when no status row exists; the lock query then matches only a row at status 0.
		int processStatus = 0;
		try {
			String activityId = WorkflowProcessIdGenerator.getInstance()
					.getActivityId(processInstanceId);
			String processId = WorkflowProcessIdGenerator.getInstance()
					.getProcessId(processInstanceId);
			String instanceId = WorkflowProcessIdGenerator.getInstance()
					.getInstanceId(processInstanceId);
			String seqId = WorkflowProcessIdGenerator.getInstance().getSeqId(
					processInstanceId);

			String processStatusSql= "SELECT PROCESS_STATUS FROM WF_PRC_STATUS WHERE PROCESS_ID = ? AND INSTANCE_ID = ? AND ACTIVITY_ID = ? AND SEQ_ID = ?";
			pstmtWfPrcSTatus = conn.prepareStatement(processStatusSql);
			pstmtWfPrcSTatus.setString(1, processId);
			pstmtWfPrcSTatus.setString(2, instanceId);
			pstmtWfPrcSTatus.setString(3, activityId);
			pstmtWfPrcSTatus.setString(4, seqId);
			prcStatusResultSet = pstmtWfPrcSTatus.executeQuery();
			if (prcStatusResultSet.next()) {
				processStatus = prcStatusResultSet.getInt("PROCESS_STATUS");
			}
			prcStatusResultSet.close();
			prcStatusResultSet = null;
			pstmtWfPrcSTatus.close();
			pstmtWfPrcSTatus = null;

			String dbName = CommonConstants.DB_NAME;
			if (dbName.equalsIgnoreCase("db2")) {
				workFlowlLockSql = "SELECT PROCESS_ID, INSTANCE_ID, ACTIVITY_ID, SEQ_ID, PROCESS_STATUS FROM WF_PRC_STATUS WHERE PROCESS_ID = ? AND INSTANCE_ID = ? AND ACTIVITY_ID = ? AND SEQ_ID = ? AND PROCESS_STATUS = ? FOR UPDATE WITH RS";
			} else if (dbName.equalsIgnoreCase("mssql")) {
				workFlowlLockSql = "SELECT PROCESS_ID, INSTANCE_ID, ACTIVITY_ID, SEQ_ID, PROCESS_STATUS FROM WF_PRC_STATUS (UPDLOCK) WHERE PROCESS_ID = ? AND INSTANCE_ID = ? AND ACTIVITY_ID = ? AND SEQ_ID = ? AND PROCESS_STATUS = ?";
			} else {
				workFlowlLockSql = "SELECT PROCESS_ID, INSTANCE_ID, ACTIVITY_ID, SEQ_ID, PROCESS_STATUS FROM WF_PRC_STATUS WHERE PROCESS_ID = ? AND INSTANCE_ID = ? AND ACTIVITY_ID = ? AND SEQ_ID = ? AND PROCESS_STATUS = ?  FOR UPDATE NOWAIT";
			}

			// Unlike performActivity, the lock statement is not wrapped in its own try, so an
			// SQLException here, for example a NOWAIT failure, reaches the SQLException handler
			// and its marker check directly.
			pstmtLock = conn.prepareStatement(workFlowlLockSql);
			pstmtLock.setString(1, processId);
			pstmtLock.setString(2, instanceId);
			pstmtLock.setString(3, activityId);
			pstmtLock.setString(4, seqId);
			pstmtLock.setInt(5, processStatus);
			wfPrclLockRs = pstmtLock.executeQuery();
			// No locked row means the status changed or the activity is absent; nothing is
			// escalated.
			if (wfPrclLockRs.next()) {

				WorkflowProcess workflowProcess;
					workflowProcess = WorkflowMetaDataManager.getInstance().getWorkflowProcess(processId);
					Activity activity = WorkflowMetaDataManager.getInstance().getActivity(workflowProcess, activityId);
					Implementation implementation = activity.getImplementation();
					if (implementation != null) {
						List toolList = implementation.getTool();
						if (toolList != null) {

							int noOfTool = toolList.size();

							for (int toolCtr = 0; toolCtr < noOfTool; toolCtr++) {
								Tool tool = (Tool) toolList.get(toolCtr);
								// Null tools and tools without extended attributes are skipped.
								if (tool != null) {
									ExtendedAttributesType extAttrType = tool.getExtendedAttributes();

									if (extAttrType != null) {
										List extendedAttributeList = extAttrType.getExtendedAttribute();
										int noOfExtendedAttribute = extendedAttributeList.size();
										WorkflowLogger.info("noOfExtendedAttribute [" + noOfExtendedAttribute + "]");
										for (int extAttrCtr = 0; extAttrCtr < noOfExtendedAttribute; extAttrCtr++) {
											ExtendedAttribute extendedAttribute = (ExtendedAttribute) extendedAttributeList.get(extAttrCtr);
											WorkflowLogger.info("extendedAttribute.getName() [" + extendedAttribute.getName() + "]");
											// Each ESCALATE attribute triggers its own doEscalate,
											// so two such attributes on one tool, or on two tools,
											// escalate twice.
											if ("ESCALATE".equalsIgnoreCase(extendedAttribute.getName())) {
												doEscalate(processInstanceId, processId,instanceId, activityId,extendedAttribute.getValue(), conn);
											}
										}
									}
								}
							}
						}
				}	
			}

		} catch (SQLException sqe) {
			// Error status is recorded with an empty performer, and the mail goes through the
			// monitor overload that takes no connection.
			try {
				conn.rollback();
				String errMSg = sqe.getMessage();
				if (!errMSg.contains("Error Code: 1205")
						&& !errMSg.contains("SQLCODE: -911")
						&& !errMSg.contains("ORA-00054")) {

					workflowProcessInstanceMonitor.updateActivityErrorStatus(
							processInstanceId, "2", "Exception", "",null, null, null, sqe.getMessage(), conn);
					workflowProcessInstanceMonitor.sendErrorMail(
							processInstanceId, "");
				}
			} catch (Exception e) {
			}
			sqe.printStackTrace();
			throw new BaseException(sqe);
		} catch (BaseException be) {
			try {
				conn.rollback();
				String errMSg = be.getMessage();
				if (!errMSg.contains("Error Code: 1205")
						&& (!errMSg.contains("SQLCODE: -911")
								&& !errMSg.contains("ORA-00054"))) {

					workflowProcessInstanceMonitor.updateActivityErrorStatus(
							processInstanceId, "2", "Exception", "", null, null, null, be.getMessage(), conn);
					workflowProcessInstanceMonitor.sendErrorMail(
							processInstanceId, "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			be.printStackTrace();
			throw be;
		} catch (Exception e) {
			try {
				conn.rollback();
				String errMSg = e.getMessage();
				if (!errMSg.contains("Error Code: 1205")
						&& (!errMSg.contains("SQLCODE: -911")
								&& !errMSg.contains("ORA-00054"))) {

					workflowProcessInstanceMonitor.updateActivityErrorStatus(
							processInstanceId, "2", "Exception", "", null,	null, null, e.getMessage(), conn);
					workflowProcessInstanceMonitor.sendErrorMail(processInstanceId, "");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			throw new BaseException(e);
		} finally {
			try {
				if (prcStatusResultSet != null) {
					prcStatusResultSet.close();
					prcStatusResultSet = null;
				}
				if (wfPrclLockRs != null) {
					wfPrclLockRs.close();
					wfPrclLockRs = null;
				}
				if (pstmtWfPrcSTatus != null) {
					pstmtWfPrcSTatus.close();
					pstmtWfPrcSTatus = null;
				}
				if (pstmtLock != null) {
					pstmtLock.close();
					pstmtLock = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusMsg;
	}

	private void doEscalate(String processInstanceId, String processId,
			String instanceId, String activityId, String transitionIds,
			Connection conn) throws BaseException, Exception {
		// Evaluates each transition named in transitionIds against a map of ids, the time since
		// STATUS_DATE and the stored process data, then creates the target of every transition
		// that passed. The evaluation is written to EVAL_DETAIL, and if any transition passed,
		// ESC_ACTIVITY is created and the escalated activity is set to status 5 with the list of
		// invoked ids as its result.
		WorkflowLogger
				.info("WorkflowEngineEJB.doEscalate.SCHEDULER_INVOCATION_CTR ["
						+ WorkflowShedule.SCHEDULER_INVOCATION_CTR + "]");
		String statusMsg = "";
		Transition transition = null;
		try {
			HashMap paramMap = new HashMap();
			// Here $PRC_ID is the bare process id and $INST_ID and $ACT_ID are the split parts,
			// while completeActivity puts the composite id under all three keys.
			paramMap.put("$PRC_ID", processId);
			paramMap.put("$INST_ID", instanceId);
			paramMap.put("$ACT_ID", activityId);
			String seqId = WorkflowProcessIdGenerator.getInstance().getSeqId(
					processInstanceId);
			// Returns [hours, days] as strings taken on the caller's connection; when no
			// STATUS_DATE is found the list is empty, get(0) throws, and the escalation ends in
			// the catch below with an error mail.
			ArrayList spanList = getActivitySpan(processId, instanceId,
					activityId, seqId, conn);
			paramMap.put("$HR_SPAN", spanList.get(0));
			paramMap.put("$DAY_SPAN", spanList.get(1));

			HashMap dataMap = workflowProcessDataManger.getProcessInputData(processId, Integer.parseInt(instanceId),
					activityId, Integer.parseInt(seqId), conn);
			// Stored data is added after the fixed keys, so a stored argument with the same key
			// replaces the value set above.
			paramMap.putAll(dataMap);

			
			
			// Tokens are passed to getTransition as they are, without trimming; 'T1,T2' gives 'T1'
			// and 'T2', while 'T1, T2' gives 'T1' and ' T2'.
			StringTokenizer transitionIdBuff = new StringTokenizer(
					transitionIds, ",");
			ArrayList activityIdList = new ArrayList();
			boolean isTransitionEvaluated = false;
			
			while (transitionIdBuff.hasMoreTokens()) {
				String currentTransition = transitionIdBuff.nextToken();
				WorkflowLogger.info("WorkflowEngineEJB:doEscalate:currentTransition ["+ currentTransition + "]");
				// transition keeps the last one looked up, which updateEvaluationDetails records
				// next to the full list of targets even if that last one failed.
				transition = WorkflowMetaDataManager.getInstance()
						.getTransition(processId, currentTransition);

				WorkflowProcess workflowProcess = WorkflowMetaDataManager.getInstance().getWorkflowProcess(processId);
				// A transition with no condition always passes, so its target is created on every
				// escalation run.
				if (evaluateTransitionCondition(workflowProcess, transition,paramMap)) {
					activityIdList.add(transition.getTo());
					isTransitionEvaluated = true;
				}
			}
			int noOfActivities = activityIdList.size();

			WorkflowLogger.info("WorkflowEngineEJB:doEscalate:activityIdList :"+ activityIdList);
			StringBuffer statusMsgBuffer = new StringBuffer(" Invoked :");
			for (int activityCtr = 0; activityCtr < noOfActivities; activityCtr++) {
				// Targets are created in transition order on the caller's connection; each new id
				// is followed by a comma that is trimmed below. Example: two passing targets give
				// ' Invoked :id1,id2'.
				statusMsgBuffer.append(createActivity(processInstanceId,(String) activityIdList.get(activityCtr), false,conn)).append(",");

			}
			// updateEvaluationDetails prints its own exceptions and never throws, so a failed
			// EVAL_DETAIL write does not stop the escalation.
			updateEvaluationDetails(processId, Integer.parseInt(instanceId),activityId, isTransitionEvaluated, transition, Integer.parseInt(seqId),	activityIdList, conn);

			statusMsg = statusMsgBuffer.toString();
			if (statusMsg.endsWith(",")) {
				statusMsg = statusMsg.substring(0, statusMsg.length() - 1);
			}
			// ESC_ACTIVITY is created only when at least one transition passed and only after the
			// targets, and the escalated activity is then closed with status 5 carrying the
			// invoked list.
			if (isTransitionEvaluated) {

				WorkflowLogger.info("Creating ESC_ACTIVITY . . . . for ProcessInstance ["+ processInstanceId + "]");
				createActivity(processInstanceId, "ESC_ACTIVITY", false, conn);
				WorkflowLogger.info("Closing Escalated Activity updating Status as '5'");
				

				String resultXmlStr = "<ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA["+ statusMsg+ "]]></RESULT></ROOT>";
				workflowProcessInstanceMonitor.updateActivityStatus(processInstanceId, "5", null, null, null,	null, null,resultXmlStr, conn);
				 
			}

			return;
		} catch (BaseException be) {
			// Any failure sends the error mail and propagates; checkForEscalation then rolls the
			// connection back.
			be.printStackTrace();
			workflowProcessInstanceMonitor
					.sendErrorMail(processInstanceId, "");
			throw be;
		} catch (Exception e) {
			e.printStackTrace();
			workflowProcessInstanceMonitor
					.sendErrorMail(processInstanceId, "");
			throw new BaseException(e);
		}
	}

	/**
	 * completeActivity method
	 * 
	 * @param processInstanceId
	 * @param resultXmlStr
	 * @return statusMsg
	 * @throws RemoteException
	 * @throws BaseException
	 */
	public String completeActivity(String processInstanceId, String resultXmlStr)
			throws RemoteException, BaseException {
		// Finishes an activity without a caller connection: builds the evaluation map, follows
		// every outgoing transition whose condition holds or falls back to the previous activity,
		// creates the next activities, writes status 3 or 4 and updates the business row's
		// workflow status. The span lookup and the final business-row update open their own
		// connections, and the monitor and data manager are called through overloads without a
		// connection, so these steps do not share one transaction.
		WorkflowLogger
				.info("WorkflowEngineEJB.completeActivity.SCHEDULER_INVOCATION_CTR ["
						+ WorkflowShedule.SCHEDULER_INVOCATION_CTR + "]");
		// resultXmlStr must be non-null: its length is taken for this log line before anything
		// else runs.
		WorkflowLogger
				.info("WorkflowEngineEJB.completeActivity.resultXmlStr length :["
						+ resultXmlStr.length() + "]");
		String statusMsg = "";
		Transition transition = null;
		boolean isTransitionEvaluated = false;
		try {
			StringBuffer statusMsgBuffer = new StringBuffer("Completing :"
					+ processInstanceId);
			String processId = WorkflowProcessIdGenerator.getInstance()
					.getProcessId(processInstanceId);
			String instanceId = WorkflowProcessIdGenerator.getInstance()
					.getInstanceId(processInstanceId);
			String activityId = WorkflowProcessIdGenerator.getInstance()
					.getActivityId(processInstanceId);
			String seqId = WorkflowProcessIdGenerator.getInstance().getSeqId(
					processInstanceId);
			HashMap paramMap = new HashMap();
			// This overload opens and closes its own workflow-database connection; an empty list,
			// when no status date is found, makes get(0) throw into the catch below.
			ArrayList spanList = getActivitySpan(processId, instanceId,
					activityId, seqId);
			paramMap.put("$HR_SPAN", spanList.get(0));
			paramMap.put("$DAY_SPAN", spanList.get(1));
			// All three keys hold the composite id here, unlike doEscalate, which stores the split
			// parts.
			paramMap.put("$PRC_ID", processInstanceId);
			paramMap.put("$INST_ID", processInstanceId);
			paramMap.put("$ACT_ID", processInstanceId);
			// $APP_STATUS and $APP_RESULT expose the incoming STATUS and RESULT so transition
			// conditions can test them by those names.
			if (resultXmlStr != null && resultXmlStr.length() > 0) {
				paramMap.put("$APP_STATUS", (String) getValueOfField(
						resultXmlStr, "STATUS", ""));
				paramMap.put("$APP_RESULT", (String) getValueOfField(
						resultXmlStr, "RESULT", ""));
			}
			// Stored data is added after the fixed keys, so a stored argument with the same key
			// replaces them.
			HashMap dataMap = workflowProcessDataManger.getProcessInputData(
					processId, Integer.parseInt(instanceId), activityId, Integer
							.parseInt(seqId));
			paramMap.putAll(dataMap);
			WorkflowProcess workflowProcess = WorkflowMetaDataManager
					.getInstance().getWorkflowProcess(processId);
			ArrayList allActivitiesList = WorkflowMetaDataManager.getInstance()
					.getAllActivities(workflowProcess);
			// The statuses of all activities of the process are merged in, so a condition can test
			// another activity's status through the keys the monitor returns.
			if (allActivitiesList != null && allActivitiesList.size() > 0) {
				HashMap activitiesStatusMap = workflowProcessInstanceMonitor
						.getActivitiesStatusMap(processId, Integer
								.parseInt(instanceId), allActivitiesList);
				WorkflowLogger.info("activitiesStatusMap ["+ activitiesStatusMap + "]");
				paramMap.putAll(activitiesStatusMap);
			}

			// A previous activity starting with 'R-' was itself reached by reverting; the prefix
			// controls the revert rules below.
			String previousActivity = workflowProcessInstanceMonitor.getPreviousActivity(processId, Integer.parseInt(instanceId),
									  activityId, Integer.parseInt(seqId));
			boolean isReverted = false;

			String appResult = (String) getValueOfField(resultXmlStr,"RESULT", "");
			ArrayList activityIdList = new ArrayList();
			boolean isNextActFound = false;

			WorkflowMetaDataManager.getInstance().getActivity(workflowProcess, activityId);

			List transitionList = WorkflowMetaDataManager.getInstance().getTransitionsFromActivity(workflowProcess, activityId);
			BaseLogger.log("3", null, null,"transitionList :[" + transitionList+ "]");
			if (transitionList != null) {
				int noOfTransition = transitionList.size();
				// Every passing transition adds its target, so several branches can start at once;
				// transition ends as the last one in the list whatever its result.
				for (int transitionCtr = 0; transitionCtr < noOfTransition; transitionCtr++) {
					transition = (Transition) transitionList.get(transitionCtr);
					
					if (evaluateTransitionCondition(workflowProcess,transition, paramMap)) {
						activityIdList.add(transition.getTo());
						isNextActFound = true;
					}
				}
			}

			// Reverts when no transition passed and RESULT is 'V', or whenever the previous
			// activity carries the 'R-' prefix, even if transitions passed. Example: previous
			// 'R-A1' with RESULT 'OK' adds A1 with isReverted false; previous 'A1' with no passing
			// transition and RESULT 'V' adds A1 with isReverted true; previous 'R-A1' with RESULT
			// 'V' adds nothing.
			if ((!isNextActFound
					&& appResult != null && ("V".equalsIgnoreCase(appResult))) || previousActivity
							.startsWith("R-")) {
				BaseLogger.log("3", null, null,
						"Reverting to previous Activity [" + previousActivity+ "]");
				statusMsgBuffer.append(" Reverted and Invoked :");
				if (previousActivity.startsWith("R-")) {
					if ("V".equalsIgnoreCase(appResult)) {
						BaseLogger.log("3", null, null,
								"\n ******** \n WARNING : Cannot Revert to a reverted Activity.\n");
						previousActivity = null;
					} else {
						previousActivity = previousActivity.substring(2);
					}
				} else {
					isReverted = true;
				}

				// Unlike the connection overload, no check is made against targets already in the
				// list.
				if (previousActivity != null && previousActivity.length() > 0) {
					BaseLogger.log("3", null, null,
							"Reverting to previous Activity ["+ previousActivity + "]");
					activityIdList.add(previousActivity);
				}
			}

			int noOfActivities = activityIdList.size();

			WorkflowLogger.info("activityIdList :" + activityIdList);
			statusMsgBuffer.append(" Invoked :");
			// isReverted applies to every activity created in this loop, including targets found
			// through transitions.
			for (int activityCtr = 0; activityCtr < noOfActivities; activityCtr++) {
				statusMsgBuffer.append(
						createActivity(processInstanceId, (String) activityIdList.get(activityCtr), isReverted))
						.append(",");
			}
			// Records the last transition examined, isTransitionEvaluated as initialised above and
			// the list of targets; recording failures are printed inside updateEvaluationDetails
			// and do not stop completion.
			updateEvaluationDetails(processId, Integer.parseInt(instanceId),
					activityId, isTransitionEvaluated, transition, Integer.parseInt(seqId), activityIdList, null);

			statusMsg = statusMsgBuffer.toString();
			if (statusMsg.endsWith(",")) {
				statusMsg = statusMsg.substring(0, statusMsg.length() - 1);
			}

			// STATUS of the incoming result, null when the tag is missing; only then is the text
			// searched for 'error' or 'Error' to force status 1.
			String statusStr = (String) getValueOfField(resultXmlStr, "STATUS",	"S");

			if (statusStr == null) {
				if ((resultXmlStr.indexOf("error") != -1)
						|| (resultXmlStr.indexOf("Error") != -1)) {
					statusStr = "1";
				}
			}
			// The stored result is rebuilt: the incoming STATUS is kept, but RESULT becomes the
			// completion message that lists the invoked activities.
			resultXmlStr = "<ROOT><STATUS><![CDATA[" + statusStr	+ "]]></STATUS><RESULT><![CDATA[" + statusMsg+ "]]></RESULT></ROOT>";

			// RESULT 'V' closes the activity with status 4, anything else with status 3.
			if (appResult != null && ("V".equalsIgnoreCase(appResult))) {
				workflowProcessInstanceMonitor.updateActivityStatus(processInstanceId, "4", null, null, null, null, null,resultXmlStr);
			} else {
				workflowProcessInstanceMonitor.updateActivityStatus(processInstanceId, "3", null, null, null, null, null,resultXmlStr);
			}
			// A fresh workflow-database connection used only for the business-row update; it is
			// committed when not in auto-commit and closed in finally even if the update fails.
			Connection transConn = new ConnDriver().getConnectDB(CommonConstants.WRKFLW_DB);
			try {
				updateTransWfStatus(processId, instanceId,"Completed Activity:[ " + activityId + " ]", transConn,activityId);
				if (!transConn.getAutoCommit()) {
					transConn.commit();
				}
			} finally {
				transConn.close();
			}
		} catch (BaseException be) {
			// statusMsg is still empty if the failure came before the completion message was
			// built.
			workflowProcessInstanceMonitor.sendErrorMail(processInstanceId,
					statusMsg);
			be.printStackTrace();
			throw be;
		} catch (Exception e) {
			workflowProcessInstanceMonitor.sendErrorMail(processInstanceId,
					statusMsg);
			e.printStackTrace();
			throw new BaseException(e);
		}
		return statusMsg;
	}

	/**
	 * completeActivity method
	 * 
	 * @param processInstanceId
	 * @param resultXmlStr
	 * @param con
	 * @return statusMsg
	 * @throws RemoteException
	 * @throws BaseException
	 */
	public String completeActivity(String processInstanceId,
			String resultXmlStr, Connection con) throws RemoteException,
			BaseException {
		// Same flow as the overload above, but on the caller's connection and under the same
		// read-then-lock of WF_PRC_STATUS as performActivity; nothing happens when the locked row
		// is missing. If the monitor's status update returns true, the method returns 'Error'
		// without touching the business row; on failure it rolls back, records error status 2 and
		// mails before rethrowing.
		WorkflowLogger
				.info("WorkflowEngineEJB.completeActivity.with connection.SCHEDULER_INVOCATION_CTR ["
						+ WorkflowShedule.SCHEDULER_INVOCATION_CTR + "]");
		WorkflowLogger
				.info("WorkflowEngineEJB.completeActivity.resultXmlStr length :["
						+ resultXmlStr.length() + "]");
		String statusMsg = "";
		// Return value of the monitor's updateActivityStatus; true stops the method before
		// updateTransWfStatus runs.
		boolean isNotupdateactivity = false;
		Transition transition = null;
		boolean isTransitionEvaluated = false;

		PreparedStatement pstmtWfPrcSTatus = null;
		PreparedStatement pstmtLock = null;
		ResultSet wfPrclLockRs = null;
		ResultSet prcStatusResultSet = null;
		String workFlowlLockSql = "";
		int processStatus = 0;
		try {
			StringBuffer statusMsgBuffer = new StringBuffer("Completing :"
					+ processInstanceId);
			String processId = WorkflowProcessIdGenerator.getInstance()
					.getProcessId(processInstanceId);
			String instanceId = WorkflowProcessIdGenerator.getInstance()
					.getInstanceId(processInstanceId);
			String activityId = WorkflowProcessIdGenerator.getInstance()
					.getActivityId(processInstanceId);
			String seqId = WorkflowProcessIdGenerator.getInstance().getSeqId(
					processInstanceId);
			// Lock the activity row before completing it
			String processStatusSql = "SELECT PROCESS_STATUS FROM WF_PRC_STATUS WHERE PROCESS_ID = ? AND INSTANCE_ID = ? AND ACTIVITY_ID = ? AND SEQ_ID = ?";
			pstmtWfPrcSTatus = con.prepareStatement(processStatusSql);
			pstmtWfPrcSTatus.setString(1, processId);
			pstmtWfPrcSTatus.setString(2, instanceId);
			pstmtWfPrcSTatus.setString(3, activityId);
			pstmtWfPrcSTatus.setString(4, seqId);
			prcStatusResultSet = pstmtWfPrcSTatus.executeQuery();
			if (prcStatusResultSet.next()) {
				processStatus = prcStatusResultSet.getInt("PROCESS_STATUS");
			}
			prcStatusResultSet.close();
			prcStatusResultSet = null;
			pstmtWfPrcSTatus.close();
			pstmtWfPrcSTatus = null;

			String dbName = CommonConstants.DB_NAME;
			if (dbName.equalsIgnoreCase("db2")) {
				workFlowlLockSql = "SELECT PROCESS_ID, INSTANCE_ID, ACTIVITY_ID, SEQ_ID, PROCESS_STATUS FROM WF_PRC_STATUS WHERE PROCESS_ID = ? AND INSTANCE_ID = ? AND ACTIVITY_ID = ? AND SEQ_ID = ? AND PROCESS_STATUS = ? FOR UPDATE WITH RS";
			} else if (dbName.equalsIgnoreCase("mssql")) {
				workFlowlLockSql = "SELECT PROCESS_ID, INSTANCE_ID, ACTIVITY_ID, SEQ_ID, PROCESS_STATUS FROM WF_PRC_STATUS (UPDLOCK) WHERE PROCESS_ID = ? AND INSTANCE_ID = ? AND ACTIVITY_ID = ? AND SEQ_ID = ? AND PROCESS_STATUS = ?";
			} else {
				workFlowlLockSql = "SELECT PROCESS_ID, INSTANCE_ID, ACTIVITY_ID, SEQ_ID, PROCESS_STATUS FROM WF_PRC_STATUS WHERE PROCESS_ID = ? AND INSTANCE_ID = ? AND ACTIVITY_ID = ? AND SEQ_ID = ? AND PROCESS_STATUS = ?  FOR UPDATE NOWAIT";
			}

			pstmtLock = con.prepareStatement(workFlowlLockSql);
			pstmtLock.setString(1, processId);
			pstmtLock.setString(2, instanceId);
			pstmtLock.setString(3, activityId);
			pstmtLock.setString(4, seqId);
			pstmtLock.setInt(5, processStatus);
			wfPrclLockRs = pstmtLock.executeQuery();
			// Everything that follows runs only while this row is locked on con, so a second
			// caller completing the same activity meets the lock, or a changed status, instead of
			// creating the next activities again.
			if (wfPrclLockRs.next()) {
				HashMap paramMap = new HashMap();
				ArrayList spanList = getActivitySpan(processId, instanceId,
						activityId, seqId, con);
				paramMap.put("$HR_SPAN", spanList.get(0));
				paramMap.put("$DAY_SPAN", spanList.get(1));
				paramMap.put("$PRC_ID", processInstanceId);
				paramMap.put("$INST_ID", processInstanceId);
				paramMap.put("$ACT_ID", processInstanceId);
				if (resultXmlStr != null && resultXmlStr.length() > 0) {
					paramMap.put("$APP_STATUS", (String) getValueOfField(
							resultXmlStr, "STATUS", ""));
					paramMap.put("$APP_RESULT", (String) getValueOfField(
							resultXmlStr, "RESULT", ""));
				}
				HashMap dataMap = workflowProcessDataManger
						.getProcessInputData(processId, Integer
								.parseInt(instanceId), activityId, Integer
								.parseInt(seqId), con);
				paramMap.putAll(dataMap);
				WorkflowProcess workflowProcess = WorkflowMetaDataManager
						.getInstance().getWorkflowProcess(processId);
				ArrayList allActivitiesList = WorkflowMetaDataManager
						.getInstance().getAllActivities(workflowProcess);
				if (allActivitiesList != null && allActivitiesList.size() > 0) {
					HashMap activitiesStatusMap = workflowProcessInstanceMonitor
							.getActivitiesStatusMap(processId, Integer
									.parseInt(instanceId), allActivitiesList,
									con);
					WorkflowLogger.info("activitiesStatusMap ["
							+ activitiesStatusMap + "]");
					paramMap.putAll(activitiesStatusMap);
				}

				String previousActivity = workflowProcessInstanceMonitor
						.getPreviousActivity(processId, Integer
								.parseInt(instanceId), activityId, Integer
								.parseInt(seqId), con);
				boolean isReverted = false;

				String appResult = (String) getValueOfField(resultXmlStr,
						"RESULT", "");
				ArrayList activityIdList = new ArrayList();
				boolean isNextActFound = false;

				WorkflowMetaDataManager.getInstance().getActivity(
						workflowProcess, activityId);

				List transitionList = WorkflowMetaDataManager.getInstance()
						.getTransitionsFromActivity(workflowProcess,
								activityId);
				BaseLogger.log("3", null, null, "transitionList :["
						+ transitionList + "]");
				if (transitionList != null) {
					int noOfTransition = transitionList.size();
					for (int transitionCtr = 0; transitionCtr < noOfTransition; transitionCtr++) {
						transition = (Transition) transitionList
								.get(transitionCtr);
						if (evaluateTransitionCondition(workflowProcess,
								transition, paramMap)) {
							activityIdList.add(transition.getTo());
							isNextActFound = true;
						}
					}
				}

				if ((!isNextActFound
						&& appResult != null && ("V"
								.equalsIgnoreCase(appResult))) || previousActivity
								.startsWith("R-")) {
					BaseLogger.log("3", null, null,	"Reverting to previous Activity [" + previousActivity + "]");
					statusMsgBuffer.append(" Reverted and Invoked :");
					if (previousActivity.startsWith("R-")) {
						if ("V".equalsIgnoreCase(appResult)) {
							BaseLogger.log("3", null, null,"\n ******** \n WARNING : Cannot Revert to a reverted Activity.\n");
							previousActivity = null;
						} else {
							previousActivity = previousActivity.substring(2);
						}
					} else {
						isReverted = true;
					}

					// Also skips the previous activity when a passing transition already leads to
					// it, so it is not created twice in this call.
					if (previousActivity != null
							&& previousActivity.length() > 0 && !activityIdList.contains(previousActivity)) {
						BaseLogger.log("3", null, null,
								"Reverting to previous Activity ["+ previousActivity + "]");
						activityIdList.add(previousActivity);
					}
				}

				int noOfActivities = activityIdList.size();

				WorkflowLogger.info("activityIdList in connection:"
						+ activityIdList);
				statusMsgBuffer.append(" Invoked :");
				for (int activityCtr = 0; activityCtr < noOfActivities; activityCtr++) {
					// New activities are created on con, so they take effect only when the caller
					// commits.
					statusMsgBuffer
							.append(
									createActivity(processInstanceId,
											(String) activityIdList
													.get(activityCtr),
											isReverted, con)).append(",");
				}
				updateEvaluationDetails(processId, Integer
						.parseInt(instanceId), activityId,
						isTransitionEvaluated, transition, Integer
								.parseInt(seqId), activityIdList, con);

				statusMsg = statusMsgBuffer.toString();
				if (statusMsg.endsWith(",")) {
					statusMsg = statusMsg.substring(0, statusMsg.length() - 1);
				}

				String statusStr = (String) getValueOfField(resultXmlStr,
						"STATUS", "S");

				if (statusStr == null) {
					if ((resultXmlStr.indexOf("error") != -1)
							|| (resultXmlStr.indexOf("Error") != -1)) {
						statusStr = "1";
					}
				}
				resultXmlStr = "<ROOT><STATUS><![CDATA[" + statusStr
						+ "]]></STATUS><RESULT><![CDATA[" + statusMsg
						+ "]]></RESULT></ROOT>";

				WorkflowLogger.info("resultXmlStr[" + resultXmlStr + "]");

				if (appResult != null && ("V".equalsIgnoreCase(appResult))) {
					isNotupdateactivity = workflowProcessInstanceMonitor.updateActivityStatus(
							processInstanceId, "4", null, null, null, null, null,resultXmlStr, con);
				} else {
					isNotupdateactivity = workflowProcessInstanceMonitor.updateActivityStatus(
							processInstanceId, "3", null, null, null, null,	null, resultXmlStr, con);
				}
				// Returns 'Error' before the business row is updated; the activities already
				// created stay on the caller's connection for the caller to commit or roll back.
				if (isNotupdateactivity) {
					statusMsg = "Error";
					return statusMsg;
				}
				// Writes 'Completed Activity:[ id ]' into the business row of this instance on
				// con, without committing.
				updateTransWfStatus(processId, instanceId, "Completed Activity:[ "+ activityId + " ]", con,	activityId);
			}
		} catch (SQLException sqe) {
			// Only the status read and the lock select raise SQLException directly here; same
			// three-marker check as in performActivity.
			try {
				con.rollback();
				String errMSg = sqe.getMessage();
				if (!errMSg.contains("Error Code: 1205")
						&& (!errMSg.contains("SQLCODE: -911")
								&& !errMSg.contains("ORA-00054"))) {
					workflowProcessInstanceMonitor.updateActivityErrorStatus(
							processInstanceId, "2", "Exception", "", null,
							null, null, sqe.getMessage(), con);
					workflowProcessInstanceMonitor.sendErrorMail(
							processInstanceId, statusMsg, con);
					statusMsg = "Error";
				}
			} catch (Exception e) {
			}
			sqe.printStackTrace();
			throw new BaseException(sqe);
		} catch (BaseException be) {
			// Unlike the SQLException path, error status 2 and the mail are written for every
			// BaseException, with no marker check.
			try {
				con.rollback();
				workflowProcessInstanceMonitor.updateActivityErrorStatus(
						processInstanceId, "2", "Exception", "", null, null,
						null, be.getMessage(), con);
			} catch (Exception e) {
				e.printStackTrace();
			}
			workflowProcessInstanceMonitor.sendErrorMail(processInstanceId,
					statusMsg, con);
			statusMsg = "Error";
			be.printStackTrace();
			throw be;
		} catch (Exception e) {
			try {
				con.rollback();
				workflowProcessInstanceMonitor.updateActivityErrorStatus(
						processInstanceId, "2", "Exception", "", null, null,
						null, e.getMessage(), con);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			workflowProcessInstanceMonitor.sendErrorMail(processInstanceId,
					statusMsg, con);
			statusMsg = "Error";
			e.printStackTrace();
			throw new BaseException(e);
		} finally {
			try {
				if (prcStatusResultSet != null) {
					prcStatusResultSet.close();
					prcStatusResultSet = null;
				}
				if (wfPrclLockRs != null) {
					wfPrclLockRs.close();
					wfPrclLockRs = null;
				}
				if (pstmtWfPrcSTatus != null) {
					pstmtWfPrcSTatus.close();
					pstmtWfPrcSTatus = null;
				}
				if (pstmtLock != null) {
					pstmtLock.close();
					pstmtLock = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusMsg;
	}

	/**
	 * getPerformer method
	 * 
	 * @param wrkflwProcess
	 * @param performerId
	 * @param paramMap
	 * @param con
	 * @return
	 * @throws BaseException
	 */
	private String getPerformer(WorkflowProcessType wrkflwProcess,
			String performerId, HashMap paramMap, Connection con)
			throws BaseException {
		// Finds the participant whose id equals performerId, copies its extended attributes into
		// paramMap as $NAME and derives the performer code from them. For a ROLE participant whose
		// role type is 'D', the role's entity SQL is filled from $XML_DATA_ALL and run, joining
		// one code per row with commas. When the role type is 'S' or the participant is HUMAN and
		// the role info gives a user id, that id is returned. A null performerId gives null; an id
		// with no participant throws.
		WorkflowLogger
				.info("WorkflowEngineEJB.getPerformer.SCHEDULER_INVOCATION_CTR ["
						+ WorkflowShedule.SCHEDULER_INVOCATION_CTR + "]");
		WorkflowLogger.info("Performer Id :[" + performerId + "]");
		String performerCode = null;
		Participant participant = null;
		PreparedStatement roleExprPStmt = null;
		try {
			if (performerId != null) {
				Participants participants = wrkflwProcess
						.getParticipants();
				List participantList = participants.getParticipant();
				int noOfParticipants = participantList.size();
				HashMap attrNameValueMap = new HashMap();

				// Linear search; participant is left pointing at the match because the loop breaks
				// on it.
				boolean performerCodeFound = false;
				for (int participantCtr = 0; participantCtr < noOfParticipants; participantCtr++) {
					participant = (Participant) participantList
							.get(participantCtr);
					if (performerId.equals(participant.getId())) {
						performerCodeFound = true;
						break;
					}
				}
				if (performerCodeFound) {
					ParticipantType1 paticipantType1 = participant
							.getParticipantType1();
					String paticipantTypeStr = paticipantType1.getType();
					ExtendedAttributesType extAttrType = participant
							.getExtendedAttributes();
					List extendedAttributeList = extAttrType
							.getExtendedAttribute();
					int noOfExtendedAttribute = extendedAttributeList.size();
					for (int extAttrCtr = 0; extAttrCtr < noOfExtendedAttribute; extAttrCtr++) {
						ExtendedAttribute extendedAttribute = (ExtendedAttribute) extendedAttributeList
								.get(extAttrCtr);
						attrNameValueMap.put(extendedAttribute.getName(),
								extendedAttribute.getValue());
						// Participant attributes become $-prefixed entries of the caller's map,
						// which is how values such as $PRFMR_ROLE_CODE and $PRFMR_ROLE_EXPR can
						// reach the code below and performActivity.
						paramMap.put("$" + extendedAttribute.getName(),
								extendedAttribute.getValue());
					}

					// Defaults when no role info is found; with userId empty neither branch below
					// sets performerCode, which then stays null.
					String roleType = "S";
					String roleEntity = "E";
					String roleEntitySql = "";
					String userId = "";
					String perfRoleCode = (String) paramMap
							.get("$PRFMR_ROLE_CODE");
					WorkflowLogger.info("Performer Role Code :[" + perfRoleCode
							                + "]");
					if (perfRoleCode != null) {
						DBAccessEJB dbAccessEJB = new DBAccessEJB();
						ArrayList roleInfoList = dbAccessEJB.getRoleInfoList(
								con, perfRoleCode);
						dbAccessEJB = null;
						// Role info is read as [type, entity, entity SQL, user id]; a list with
						// fewer than four entries keeps the defaults.
						if (roleInfoList != null && roleInfoList.size() >= 4) {
							roleType = (String) roleInfoList.get(0);
							roleEntity = (String) roleInfoList.get(1);
							roleEntitySql = (String) roleInfoList.get(2);
							userId = (String) roleInfoList.get(3);
						}
					}
					WorkflowLogger.info("Performer Type :["
							+ paticipantTypeStr + "]");
					// Only ROLE participants whose role type is 'D' run the entity SQL.
					if (paticipantTypeStr.equals("ROLE") && "D".equalsIgnoreCase(roleType)) {

						String currRoleExpr = (String) paramMap
								.get("$PRFMR_ROLE_EXPR");
						String currRoleExprType = (String) paramMap
								.get("$PRFMR_ROLE_EXPR_TYPE");
						// Without $PRFMR_ROLE_EXPR the SQL is not run and performerCode stays null
						// unless the user-id branch sets it.
						if (currRoleExpr != null) {
							int indexOfSep = -1;
							StringBuilder roleEntityQueryBuilder = new StringBuilder(roleEntitySql);
							Object currValue = null;
							// Expression and type strings are colon-separated and consumed in
							// step, each field filling the next '?' of the SQL. Example:
							// 'EMP_CODE:SITE_CODE:' with types 'S:S:' fills two placeholders with
							// quoted strings; any text after the last colon is not used.
							while ((indexOfSep = currRoleExpr.indexOf(":")) != -1) {
								currValue = null;
								String currField = currRoleExpr.substring(0,	indexOfSep);
								String currType = currRoleExprType.substring(0, currRoleExprType.indexOf(":"));
								WorkflowLogger.info("Role Code Param :["+ currField + "] type :[" + currType + "]");
								currValue = getValueOfField((String) paramMap.get("$XML_DATA_ALL"), currField, currType);
								WorkflowLogger.info("Role Code Param Value :[" + currValue + "]");
								// A field missing from the XML is bound as an empty string literal
								// rather than leaving the placeholder unfilled.
								if (currValue == null) {
									currValue = "";
								}

								setParameter(roleEntityQueryBuilder, currValue);

								int startIOfSep = indexOfSep + 1;
								currRoleExpr = currRoleExpr.substring(startIOfSep);
								currRoleExprType = currRoleExprType.substring(currRoleExprType.indexOf(":") + 1);
							}
							roleEntitySql = roleEntityQueryBuilder.toString();
							System.out.printf("WorkflowEngineEJB :: getPerformer() : roleEntitySql [%s]\n", roleEntitySql);
							roleExprPStmt = con.prepareStatement(roleEntitySql);
							ResultSet roleExprRS = roleExprPStmt.executeQuery();

							performerCode = "";
							while (roleExprRS.next()) {
								String code = roleExprRS.getString(1);
								WorkflowLogger.info("In WorkflowengineEJB getPerformer() Code before split:["+ code + "]");
								// A code containing commas keeps only its second field; 'X,E001'
								// becomes 'E001'.
								if(code!=null && code.contains(",")){
									String[] entityDetailArr = code.split(",");
									code = entityDetailArr[1];
								}
								WorkflowLogger.info("In WorkflowengineEJB getPerformer() Code after split:["+ code + "]");
								// Codes are joined with commas; since performerCode starts as '',
								// a query with no rows gives an empty string rather than null.
								performerCode += (performerCode.trim().length() > 0 ? "," : "")+ code;
							}
							roleExprRS.close();
							roleExprRS = null;
							if (roleExprPStmt != null) {
								roleExprPStmt.close();
								roleExprPStmt = null;
							}
						}
					}
					// A user id from the role info overrides any code from the entity SQL whenever
					// the role type is 'S' or the participant is HUMAN.
					if (("S".equalsIgnoreCase(roleType) || "HUMAN".equals(paticipantTypeStr))&& 
							(userId != null && userId.length() > 0)) {
						performerCode = userId;
					}
				} else {
					// Reported as an exception and wrapped into BaseException by the handler
					// below.
					throw new Exception("Performer Code undefined");
				}
			}
			WorkflowLogger.info("Evaluated Performer Code :["+ performerCode + "]");
		} catch (BaseException be) {
			be.printStackTrace();
			throw be;
		} catch (NullPointerException ne) {
			ne.printStackTrace();
			throw new BaseException(ne);
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		} finally {
			// Closes the statement if an exception interrupted the loop; the result set is closed
			// only on the normal path.
			try {
				if (roleExprPStmt != null) {
					roleExprPStmt.close();
					roleExprPStmt = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new BaseException(e);
			}
		}
		return performerCode;
	}

	/**
	 * Method for set parameter by check sql has " IN " operator.
	 * 
	 * @param sql
	 * @param value 
	 */
	private void setParameter(StringBuilder sql, Object value) {
		// Replaces the first '?' in sql with a literal for value, using the five characters before
		// it to choose the form. When they contain ' IN ' the value is split on commas and each
		// part quoted; a String becomes one quoted literal with quotes doubled; an Integer, Float,
		// Double or Long is written as is. Example: 'CODE IN ?' with 'A,B' gives "CODE IN
		// 'A','B'", and '= ?' with AB'C gives "= 'AB''C'".
		int index = sql.indexOf("?");
		String substring = sql.substring(index - 5, index);
		boolean hasINOperator = (substring.toUpperCase().indexOf(" IN ")!= -1);

		// The IN form assumes a String value; values from getValueOfField are String unless the
		// type was 'I', 'N', 'Number' or 'D'.
		if (hasINOperator) {
			String newValue = formatParameterForINOperator((String) value);
			sql.replace(index, index + 1, newValue);
		} else if (value instanceof String) {
			// Escape quotes so the value stays a single SQL literal
			sql.replace(index, index + 1, "'" + ((String) value).replace("'", "''") + "'");
		} else if (value instanceof Integer || value instanceof Float
				|| value instanceof Double || value instanceof Long) {
			sql.replace(index, index + 1, String.valueOf(value));
		}
	}

	/**
	 * Method to format parameter when " IN " operator used
	 * 
	 * @param parameter
	 *            String for format
	 * @return returns formatted text
	 */
	private String formatParameterForINOperator(String parameter) {
		// Splits on commas and quotes each part with embedded quotes doubled, joined by commas
		// without spaces. Example: 'A,B' gives 'A','B'; parts are not trimmed, so 'A, B' gives
		// 'A',' B'; an empty value gives one empty quoted literal.
		String formattedParameter = "";

		String[] splitedParameters = parameter.split(",");
		int length = splitedParameters.length;

		for (int i = 0; i < length; i++) {
			String paramPart = splitedParameters[i];
			formattedParameter += String.format("'%s',", paramPart.replace("'", "''"));
		}

		// Remove comma at end.
		if (formattedParameter.length() > 0) {
			formattedParameter = formattedParameter.substring(0,
					formattedParameter.length() - 1);
		}

		return formattedParameter;
	}

	/**
	 * evaluateTransitionCondition method
	 * 
	 * @param wrkflwProcess
	 * @param transition
	 * @param paramMap
	 * @return
	 * @throws BaseException
	 */
	private boolean evaluateTransitionCondition(WorkflowProcessType wrkflwProcess,Transition transition, HashMap paramMap)throws BaseException {
		// Returns true for a transition with no condition. Otherwise binds the variables named in
		// the transition's VAR_NAMES attribute into a JEP parser, turns AND and OR into && and ||,
		// parses the first content item of the condition, and returns true only when the value
		// equals Double 1.0. A JEP parse error is not thrown and simply gives false.
		WorkflowLogger.info("WorkflowEngineEJB.evaluateTransitionCondition.SCHEDULER_INVOCATION_CTR ["+ WorkflowShedule.SCHEDULER_INVOCATION_CTR + "]");

		boolean isEvaluation = false;
		try {
			Condition condition = transition.getCondition();
			if (condition != null) {
				List exprToEvalList = condition.getContent();
				// Only the first content item of the condition is treated as the expression.
				String exprToEval = (String) exprToEvalList.get(0);
				WorkflowLogger.info("Expr To Eval :[" + exprToEval + "]");
				JEP jep = new JEP();
				HashMap attrNameValueMap = new HashMap();

				ExtendedAttributes extendedAttributes = transition
						.getExtendedAttributes();
				if (extendedAttributes != null) {
					List extendedAttributeList = extendedAttributes
							.getExtendedAttribute();
					int noOfExtendedAttribute = extendedAttributeList.size();
					for (int extAttrCtr = 0; extAttrCtr < noOfExtendedAttribute; extAttrCtr++) {
						ExtendedAttribute extendedAttribute = (ExtendedAttribute) extendedAttributeList
								.get(extAttrCtr);
						attrNameValueMap.put(extendedAttribute.getName(),
								extendedAttribute.getValue());
					}
				}
				// Comma-separated list of the names the expression uses; without it no variable is
				// bound and only a constant expression can evaluate.
				String varNamesString = (String) attrNameValueMap
						.get("VAR_NAMES");

				StringTokenizer expStringToken = null;
				if (varNamesString != null && varNamesString.length() > 0) {
					expStringToken = new StringTokenizer(varNamesString, ",");
					Object currFieldValue = null;
					String curFieldName = null;
					while (expStringToken.hasMoreTokens()) {
						String currField = expStringToken.nextToken();
						WorkflowLogger.info("currField [" + currField + "]");
						// Names starting with '$' are read straight from paramMap: $HR_SPAN and
						// $DAY_SPAN become Double so numeric comparisons work, the rest stay
						// strings, and a name whose value is null is not bound.
						if (currField.startsWith("$")) {
							if ("$HR_SPAN".equals(currField)
									|| "$DAY_SPAN".equals(currField)) {
								currFieldValue = new Double((String) paramMap
										.get(currField));
							} else {
								currFieldValue = (String) paramMap
										.get(currField);
							}
							WorkflowLogger.info("Value of " + currField + " ["
									+ (String) paramMap.get(currField) + "]");
							if (currFieldValue != null) {
								jep.addVariableAsObject(currField,
										currFieldValue);
							}
						} else {

							// Other names have the form [detail.]field.type, split at the last
							// dot. Example: 'Detail1.AMOUNT.N' looks up AMOUNT inside the first
							// Detail1 element as a Double and binds it as AMOUNT, with the detail
							// part dropped.
							String currDataType = currField
									.substring(currField.lastIndexOf(".") + 1);
							curFieldName = currField.substring(0, currField
									.lastIndexOf("."));
							currFieldValue = getValueOfField((String) paramMap
									.get("$XML_DATA_ALL"), curFieldName,
									currDataType);
							WorkflowLogger
									.info("Retrieved value of expr for Transition for :["
											+ curFieldName
											+ "="
											+ currFieldValue + "]");
							// A missing value is bound as an empty string under the unshortened
							// name, for example 'Detail1.AMOUNT', not under the short one.
							if (currFieldValue != null) {
								if (curFieldName.indexOf(".") != -1) {
									curFieldName = curFieldName.substring(curFieldName.indexOf(".") + 1);
								}
								if (currFieldValue != null) {
									jep.addVariableAsObject(curFieldName,
											currFieldValue);
								}
							} else {
								jep.addVariableAsObject(curFieldName, "");													
							}
						}
					}
				}
				StringBuffer expr = new StringBuffer(exprToEval);
				// Every " AND " past position 0 is turned into "&&"; the expression is searched
				// again after each replacement, as the replacement shifts positions.
				String upperExpr = expr.toString().toUpperCase();
				while (upperExpr.indexOf(" AND ") > 0) {
					expr.replace(upperExpr.indexOf(" AND "), upperExpr.indexOf(" AND ") + " AND ".length(), " && ");
					upperExpr = expr.toString().toUpperCase();
				}
				// Every " OR " is replaced, by the same rule as AND.
				while (upperExpr.indexOf(" OR ") > 0) {
					expr.replace(upperExpr.indexOf(" OR "),upperExpr.indexOf(" OR ") + " OR ".length(),	" || ");
					upperExpr = expr.toString().toUpperCase();
				}
				exprToEval = new String(expr);
				jep.parseExpression(exprToEval);
				Object resultObj = null;
				String errorString = jep.getErrorInfo();
				if (errorString != null) {
					resultObj = errorString;
				} else {
					resultObj = jep.getValueAsObject();
					// Only a result equal to Double 1.0 counts as true; 0.0, 2.0 or a string
					// result gives false.
					if (resultObj.equals(Double.valueOf("1"))) {
						isEvaluation = true;
					}
				}
			} else {
				isEvaluation = true;
			}
		} catch (BaseException be) {
			be.printStackTrace();
			throw be;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		}
		WorkflowLogger.info("Result of evaluation of expression :["
				+ isEvaluation + "]");
		return isEvaluation;
	}

	private String[] invokeApplication(WorkflowProcess workflowProcess,Tool tool, HashMap paramMap,String processInstanceId,Connection conn,String userInfoStr) throws BaseException {
		// Runs one tool: looks up its application, merges the EXEC_MODE default, the application
		// attributes and the tool attributes (later ones win) into paramMap, fills
		// ApplicationParams, calls ApplicationInvoker on the caller's connection and normalises
		// the answer to a <ROOT><STATUS> document. Returns {application id, exec mode, result
		// XML}; on failure the XML carries STATUS 0 and the folder returned by sendErrorMail.
		WorkflowLogger
				.info("WorkflowEngineEJB.invokeApplication.SCHEDULER_INVOCATION_CTR ["
						+ WorkflowShedule.SCHEDULER_INVOCATION_CTR + "]");
		String statusStr = null;
		String[] returnArr = null;
		Application application = null;
		try {
			String applicationId = tool.getId();
			returnArr = new String[3]; // {applicationId, execMode, returnStr}
			returnArr[0] = applicationId;
			String applnType = tool.getType();
			WorkflowLogger.info("Invoking Application Id :[" + applicationId
					+ "] Appl Type :[" + applnType + "]");
			application = WorkflowMetaDataManager.getInstance().getApplication(
					workflowProcess, applicationId);
			ApplicationParams appParams = new ApplicationParams();
			appParams.setApplnName(application.getName());

			HashMap attrNameValueMap = new HashMap();
			// Set first so application and tool attributes can override it.
			attrNameValueMap.put("EXEC_MODE", DEFAULT_EXEC_MODE);

			// code to take application's extended attribute starts here
			ExtendedAttributes extAttr = application
					.getExtendedAttributes();
			// An application without an extended-attribute set throws here, which ends as a STATUS
			// 0 result through the handlers below.
			List extendedAttributeList = extAttr.getExtendedAttribute();
			int noOfExtendedAttribute = extendedAttributeList.size();
			for (int extAttrCtr = 0; extAttrCtr < noOfExtendedAttribute; extAttrCtr++) {
				ExtendedAttribute extendedAttribute = (ExtendedAttribute) extendedAttributeList
						.get(extAttrCtr);
				attrNameValueMap.put(extendedAttribute.getName(),
						extendedAttribute.getValue());
			}
			// code end

			ExtendedAttributes tooExtAttr = tool
					.getExtendedAttributes();
			if (tooExtAttr != null) {
				List toolExtAttributeList = tooExtAttr.getExtendedAttribute();
				noOfExtendedAttribute = toolExtAttributeList.size();
				for (int extAttrCtr = 0; extAttrCtr < noOfExtendedAttribute; extAttrCtr++) {
					ExtendedAttribute extendedAttribute = (ExtendedAttribute) toolExtAttributeList
							.get(extAttrCtr);
					attrNameValueMap.put(extendedAttribute.getName(),
							extendedAttribute.getValue());
				}
			}

			returnArr[1] = (String) attrNameValueMap.get("EXEC_MODE");
			WorkflowLogger.info("EXEC_MODE [" + returnArr[1] + "]");

			// The merged attributes stay in the shared paramMap, where later tools of the same
			// activity see them and where setAppParamsByRef can substitute them.
			paramMap.putAll(attrNameValueMap);
			if ((String) attrNameValueMap.get("COMP_NAME") != null) {
				appParams.setCompName((String) attrNameValueMap
						.get("COMP_NAME"));
			}
			appParams.setApplnType((String) attrNameValueMap.get("APPLN_TYPE"));
			appParams
					.setMethodName((String) attrNameValueMap.get("METHOD_NAME"));

			FormalParameters formalParameters = application
					.getFormalParameters();
			ActualParameters actualParameters = tool
					.getActualParameters();
			int noOfFormalParam = 0;
			int noOfActualParam = 0;
			List formalParameterList = null;
			List actualParameterList = null;

			if (formalParameters != null) {
				formalParameterList = formalParameters.getFormalParameter();
				noOfFormalParam = formalParameterList.size();
			}

			if (actualParameters != null) {
				actualParameterList = actualParameters.getActualParameter();
				noOfActualParam = actualParameterList.size();
			}

			// A missing list counts as 0, so an application without formal parameters needs a tool
			// without actual parameters, and vice versa.
			if (noOfFormalParam != noOfActualParam) {
				throw new Exception("Parameter mismatch");
			}

			// Passing parameter by reference
			setAppParamsByRef(appParams, paramMap, formalParameterList, actualParameterList, userInfoStr);

			// The component's raw answer; the checks below give it one shape whatever form it came
			// in.
			returnArr[2] = new ApplicationInvoker(appParams).invokeApplication(conn);
			WorkflowLogger.info("WorkflowEngineEJB.invokeApplication.returnArr [" + returnArr[2] + "]");
			// Results containing <Errors> are rewrapped with STATUS 0 when any error element has
			// type 'E' and with STATUS 1 otherwise; other non-empty results lacking <ROOT><STATUS>
			// are wrapped as RESULT with STATUS 1; a null or empty result counts as success.
			if (returnArr[2] != null && returnArr[2].length() != 0) {
				if (returnArr[2].indexOf("<Errors>") != -1) {
					String returnStr = returnArr[2];
					boolean isError = isErrorTypeFound(returnStr);
					if (returnStr.indexOf("<Root>") != -1) {
						if (isError) {
							// +6 skips the '<Root>' tag itself. Example:
							// '<Root><Errors>…</Errors></Root>' with an error of type E becomes
							// '<ROOT><STATUS><![CDATA[0]]></STATUS><Errors>…</Errors></ROOT>'.
							returnStr = "<ROOT><STATUS><![CDATA[0]]></STATUS>"+ returnStr.substring(returnStr.indexOf("<Root>") + 6,returnStr.indexOf("</Root>")) + "</ROOT>";	
						} else {
							returnStr = "<ROOT><STATUS><![CDATA[1]]></STATUS>"+ returnStr.substring(returnStr.indexOf("<Root>") + 6,returnStr.indexOf("</Root>")) + "</ROOT>";
						}
					} else {
							if (isError) {
								returnStr = "<ROOT><STATUS><![CDATA[0]]></STATUS>" + returnStr + "</ROOT>";
							}else {
								returnStr = "<ROOT><STATUS><![CDATA[1]]></STATUS>" + returnStr + "</ROOT>";
							}
					}
					returnArr[2] = returnStr;
				} else if (returnArr[2].indexOf("<ROOT><STATUS>") == -1){
					returnArr[2] = "<ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA[" + returnArr[2]+ "]]></RESULT></ROOT>";
					WorkflowLogger.info("WorkflowEngineEJB.invokeApplication [ Not returned in proper format ] returnArr[2] [" + returnArr[2] + "]");
				}
			} else {
				returnArr[2] = "<ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA["
						+ "Nothing returned from component, so considering success"
						+ "]]></RESULT></ROOT>";
				WorkflowLogger
						.info("WorkflowEngineEJB.invokeApplication [ Nothing returned from component, so considering success ]");
			}
		} catch (BaseException be) {
			// Nothing is rethrown: the error mail returns the folder holding the details, which is
			// quoted in a STATUS 0 result so performActivity records it and goes on.
			be.printStackTrace();
			String wrkflowErrFolder = workflowProcessInstanceMonitor.sendErrorMail(processInstanceId, "", conn);
			returnArr[2] = "<ROOT><STATUS><![CDATA[0]]></STATUS><RESULT><![CDATA[ Error occured detailed can be found at "
				+ wrkflowErrFolder + " folder ]]></RESULT></ROOT>";
		} catch (Exception e) {
			e.printStackTrace();
			String wrkflowErrFolder = workflowProcessInstanceMonitor
					.sendErrorMail(processInstanceId, "", conn);
			returnArr[2] = "<ROOT><STATUS><![CDATA[0]]></STATUS><RESULT><![CDATA[ Error occured detailed can be found at "
					+ wrkflowErrFolder + " folder ]]></RESULT></ROOT>";
		}
		WorkflowLogger.info("WorkflowEngineEJB.invokeApplication.returnArr ["	+ returnArr + "]");
		return (returnArr);
	}

	/**
	 * setAppParamsByRef method
	 * 
	 * @param appParams
	 * @param paramMap
	 * @param formalParameterList
	 * @param actualParameterList
	 * @param userInfoStr
	 * @throws BaseException
	 * @throws Exception
	 */
	private void setAppParamsByRef(ApplicationParams appParams, HashMap paramMap,
								  List formalParameterList, List actualParameterList,
								  String userInfoStr) throws BaseException,Exception {
		// Adds one ApplicationParams entry per formal parameter, taking the value from the actual
		// parameter at the same position. Values containing '$' have each paramMap key found in
		// them replaced by that key's value; values containing '<Detail' have their
		// <DetailN.FIELD> tags filled from $XML_DATA_ALL; other values pass as written. The formal
		// parameter supplies the id, basic type, index and mode.
		WorkflowLogger
				.info("WorkflowEngineEJB.setAppParamsByRef.SCHEDULER_INVOCATION_CTR ["
						+ WorkflowShedule.SCHEDULER_INVOCATION_CTR + "]");
		try {
			int noOfFormalParam = formalParameterList.size();
			for (int paramCtr = 0; paramCtr < noOfFormalParam; paramCtr++) {
				FormalParameter formalParameter = (FormalParameter) formalParameterList.get(paramCtr);
				// Actual parameters must be Strings and line up with the formal list by position;
				// invokeApplication has already checked that the counts match.
				String actualParamValue = (String) actualParameterList.get(paramCtr);
				WorkflowLogger.info("setAppParamsByRef:actualParamValue["+ actualParamValue + "]");
				StringBuffer actualParamValueBffr = new StringBuffer(actualParamValue);
				DataType dataType = formalParameter.getDataType();
				BasicType basicType = dataType.getBasicType();
				String paramDataType = basicType.getType();
				String paramId = formalParameter.getId();

				BaseLogger.log("3", null, null,"@@@@ actualParamValueBffr : [ "+actualParamValueBffr.toString()+" ]");
				BaseLogger.log("3", null, null,"@@@@ paramMap : [ "+paramMap.toString()+" ] ");
				if (actualParamValue.indexOf("$") != -1) {
					// Replace Dynamic Values
					Iterator paramMapIterator = paramMap.keySet().iterator();
					// Keys are tried in HashMap order; a key that is a prefix of another key can
					// replace part of the longer one when it comes first.
					while (paramMapIterator.hasNext()) {
						String key = (String) paramMapIterator.next();
						int indexOfKey = actualParamValue.indexOf(key);
						WorkflowLogger
								.info("setAppParamsByRef:actualParamValue:key["
										+ key + "]");
						WorkflowLogger
								.info("setAppParamsByRef:actualParamValue:indexOfKey["
										+ indexOfKey + "]");
						while (indexOfKey != -1) {
							// A null or empty $PRFMR_CODE is removed from the text instead of
							// replaced, since StringBuffer.replace would throw on a null
							// replacement.
							if("$PRFMR_CODE".equalsIgnoreCase(key) && ((String)paramMap.get(key) == null || paramMap.get(key).toString().length() == 0)){
								BaseLogger.log("3", null, null,"$PRFMR_CODE is found null");
								actualParamValueBffr = actualParamValueBffr.replace(indexOfKey,
										indexOfKey + key.length(), "");
								actualParamValue = null;
								actualParamValue = actualParamValueBffr
										.toString();
								WorkflowLogger
										.info(" $PRFMR_CODE setAppParamsByRef:actualParamValue:After if exist indexOfKey["
														+ actualParamValue + "]");
								// After a removal the next occurrence may start at the same index,
								// so the search resumes there.
								indexOfKey = actualParamValue.indexOf(key,indexOfKey);
								BaseLogger.log("3", null, null,"@@@@ indexOfKey :[ "+indexOfKey+" ]");
							}else if("$USER_INFO".equalsIgnoreCase(actualParamValue) && "$USER_INFO".equalsIgnoreCase(key)){
								BaseLogger.log("3", null, null,"$USER_INFO is found:[" + userInfoStr + "]");
								actualParamValue = null;
								actualParamValue = userInfoStr;
								indexOfKey = actualParamValue.indexOf(key,indexOfKey);
							}else{
								// Each occurrence is replaced by the map value; the search then
								// resumes from the index where the key began.
								actualParamValueBffr = actualParamValueBffr.replace(indexOfKey,
										indexOfKey + key.length(),
										(String)paramMap.get(key));
								actualParamValue = null;
								actualParamValue = actualParamValueBffr
										.toString();
								WorkflowLogger
										.info("setAppParamsByRef:actualParamValue:After if exist indexOfKey["
														+ actualParamValue + "]");
								indexOfKey = actualParamValue.indexOf(key,
										indexOfKey);
							}

						}

					}
				} else if (actualParamValue.indexOf("<Detail") != -1) {
					// Replace static values like <Detail2.EMP_CODE> with the
					// matching value from the XML data
					WorkflowLogger.info("actualParamValue B4 [" + actualParamValue + "] ");
					// Static tags such as <Detail2.EMP_CODE> are filled from the XML data; text
					// around the tags is kept.
					actualParamValue = customizeDataStr(actualParamValue,(String)paramMap.get("$XML_DATA_ALL"));
					WorkflowLogger.info("actualParamValue After ["+ actualParamValue + "] ");
				}

				// The formal parameter's index must parse as an int, otherwise the
				// NumberFormatException is wrapped into BaseException.
				appParams.addParam(paramId, paramDataType, Integer.parseInt(formalParameter.getIndex()), formalParameter.getMode(), actualParamValue,"");
			}
		} catch (BaseException be) {
			be.printStackTrace();
			throw be;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		}
	}


	/**
	 * getActivitySpan method
	 * 
	 * @param processId
	 * @param instanceId
	 * @param activityId
	 * @param seqId
	 * @return
	 * @throws BaseException
	 */
	private ArrayList getActivitySpan(String processId, String instanceId,
			String activityId, String seqId) throws BaseException {
		// Returns the age of the activity's STATUS_DATE as [hours, days] strings, using its own
		// workflow-database connection that it closes in finally. Example: a status date 36 hours
		// old gives ['36.0', '1.5']. When no row or a null date is found the list is empty.
		WorkflowLogger
				.info("WorkflowEngineEJB.getActivitySpan.SCHEDULER_INVOCATION_CTR ["
						+ WorkflowShedule.SCHEDULER_INVOCATION_CTR + "]");
		ArrayList spanList = new ArrayList();
		Connection con = null;
		PreparedStatement roleExprPStmt = null;
		try {
			Timestamp statusDate = null;

			Timestamp currDate = new Timestamp(System.currentTimeMillis());
			String query = "SELECT STATUS_DATE FROM WF_PRC_STATUS WHERE PROCESS_ID=? AND INSTANCE_ID=? AND ACTIVITY_ID=? AND SEQ_ID = ? ";
			con = new ConnDriver().getConnectDB(CommonConstants.WRKFLW_DB);

			roleExprPStmt = con.prepareStatement(query);
			roleExprPStmt.setString(1, processId);
			// DB2 gets the instance id as an int, every other database as a string.
			if ("db2".equalsIgnoreCase(CommonConstants.DB_NAME)) {
				roleExprPStmt.setInt(2, Integer.parseInt(instanceId));
			} else {
				roleExprPStmt.setString(2, instanceId);
			}
			roleExprPStmt.setString(3, activityId);
			roleExprPStmt.setInt(4, Integer.parseInt(seqId));
			ResultSet statusDateRS = roleExprPStmt.executeQuery();
			if (statusDateRS.next()) {
				statusDate = statusDateRS.getTimestamp(1);
			}

			if (statusDate != null) {
				long diff = currDate.getTime() - statusDate.getTime();
				// The float divisor makes the division fractional: 90 minutes gives 1.5 hours
				// instead of 1.
				float hrs = diff / (60 * 60 * 1000F);
				float days = diff / (24 * 60 * 60 * 1000F);
				WorkflowLogger.info("hrs Delay [" + hrs + "]");
				WorkflowLogger.info("days Delay [" + days + "]");
				spanList.add(new Float(hrs).toString());
				spanList.add(new Float(days).toString());
			}
			statusDateRS.close();
			statusDateRS = null;
			roleExprPStmt.close();
			roleExprPStmt = null;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		} finally {
			try {
				if (roleExprPStmt != null) {
					roleExprPStmt.close();
					roleExprPStmt = null;
				}
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new BaseException(e);
			}
		}
		return spanList;
	}

	/**
	 * getActivitySpan method
	 * 
	 * @param processId
	 * @param instanceId
	 * @param activityId
	 * @param seqId
	 * @param con
	 * @return
	 * @throws BaseException
	 */
	private ArrayList getActivitySpan(String processId, String instanceId,
			String activityId, String seqId, Connection con)
			throws BaseException {
		// Same calculation on the caller's connection, which is left open for the caller.
		WorkflowLogger
				.info("WorkflowEngineEJB.getActivitySpan.SCHEDULER_INVOCATION_CTR ["
						+ WorkflowShedule.SCHEDULER_INVOCATION_CTR + "]");
		ArrayList spanList = new ArrayList();
		PreparedStatement roleExprPStmt = null;
		try {
			Timestamp statusDate = null;

			Timestamp currDate = new Timestamp(System.currentTimeMillis());
			String query = "SELECT STATUS_DATE FROM WF_PRC_STATUS WHERE PROCESS_ID=? AND INSTANCE_ID=? AND ACTIVITY_ID=? AND SEQ_ID = ?";

			roleExprPStmt = con.prepareStatement(query);
			roleExprPStmt.setString(1, processId);
			if ("db2".equalsIgnoreCase(CommonConstants.DB_NAME)) {
				roleExprPStmt.setInt(2, Integer.parseInt(instanceId));
			} else {
				roleExprPStmt.setString(2, instanceId);
			}
			roleExprPStmt.setString(3, activityId);
			roleExprPStmt.setInt(4, Integer.parseInt(seqId));
			ResultSet statusDateRS = roleExprPStmt.executeQuery();
			if (statusDateRS.next()) {
				statusDate = statusDateRS.getTimestamp(1);
			}

			if (statusDate != null) {
				long diff = currDate.getTime() - statusDate.getTime();
				float hrs = diff / (60 * 60 * 1000F);
				float days = diff / (24 * 60 * 60 * 1000F);
				WorkflowLogger.info("hrs Delay [" + hrs + "]");
				WorkflowLogger.info("days Delay [" + days + "]");
				spanList.add(new Float(hrs).toString());
				spanList.add(new Float(days).toString());
			}
			statusDateRS.close();
			statusDateRS = null;
			roleExprPStmt.close();
			roleExprPStmt = null;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		} finally {
			try {
				if (roleExprPStmt != null) {
					roleExprPStmt.close();
					roleExprPStmt = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new BaseException(e);
			}
		}
		return spanList;
	}

	/**
	 * isEscalable method
	 * 
	 * @param activity
	 * @return
	 * @throws BaseException
	 */
	private String isEscalable(Activity activity) throws BaseException {
		// Returns the value of an ESCALATE attribute found on the activity's tools, or 'false'
		// when none has one. The break leaves only the attribute loop, so when several tools carry
		// ESCALATE the last such tool's value is returned.
		WorkflowLogger
				.info("WorkflowEngineEJB.isEscalable.SCHEDULER_INVOCATION_CTR ["
						+ WorkflowShedule.SCHEDULER_INVOCATION_CTR + "]");
		String isEscalable = "false";

		try {
			Implementation implementation = activity
					.getImplementation();
			if (implementation != null) {
				List toolList = implementation.getTool();
				if (toolList != null) {
					int noOfTool = toolList.size();
					for (int toolCtr = 0; toolCtr < noOfTool; toolCtr++) {
						Tool tool = (Tool) toolList.get(toolCtr);
						if (tool != null) {
							ExtendedAttributesType extAttrType = tool
									.getExtendedAttributes();
							if (extAttrType != null) {
								List extendedAttributeList = extAttrType
										.getExtendedAttribute();
								int noOfExtendedAttribute = extendedAttributeList
										.size();
								WorkflowLogger
										.info("noOfExtendedAttribute ["
												+ noOfExtendedAttribute + "]");
								for (int extAttrCtr = 0; extAttrCtr < noOfExtendedAttribute; extAttrCtr++) {
									ExtendedAttribute extendedAttribute = (ExtendedAttribute) extendedAttributeList
											.get(extAttrCtr);
									WorkflowLogger
											.info("extendedAttribute.getName() ["
													+ extendedAttribute
															.getName() + "]");
									WorkflowLogger
											.info("extendedAttribute.getValue() ["
													+ extendedAttribute
															.getValue() + "]");
									if ("ESCALATE"
											.equalsIgnoreCase(extendedAttribute
													.getName())) {
										isEscalable = extendedAttribute
												.getValue();
										WorkflowLogger
												.info("isEscalable ["
														+ isEscalable + "]");
										break;
									}
								}
							}
						}
					}
				} else {
					WorkflowLogger.info("No ToolList defined.");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		}
		WorkflowLogger.info("returning isEscalable [" + isEscalable + "]");
		return (isEscalable);
	}

	/**
	 * getValueOfField method
	 * 
	 * @param dataString
	 * @param currFieldName
	 * @param currFieldType
	 * @return
	 * @throws BaseException
	 */
	private Object getValueOfField(String dataString, String currFieldName,
			String currFieldType) throws BaseException {

		// Parses dataString as XML and returns the text of one field converted by type: 'I' gives
		// Integer, 'Number', 'N' or 'D' give Double, any other type the string itself.
		// 'DETAIL.FIELD' searches only the first DETAIL element and keeps the last matching child
		// that has text; a plain name takes the first element of that name anywhere. A missing
		// field or an element with no child text returns null.
		WorkflowLogger.info("WorkflowEngineEJB.Getting value of :["
				+ currFieldName + "] from dataString LENGTH :["
				+ dataString.length() + "]");
		Object fieldValue = null;
		Node currField = null;
		Document dom = null;
		boolean parseRetry = false;

		try {
			try {
				// A string that fails to parse is written to a file and parsed again from there
				// through parsingFile.
				dom = parseString(dataString);
			} catch (SAXParseException saxe) {
				saxe.printStackTrace();
				WorkflowLogger
						.info("Exception :getValueOfField :parsingXMLString :==>\n"
								+ saxe.getMessage());
				parseRetry = true;
			}

			if (parseRetry) {
				dom = parsingFile(dataString);
			}

			String currFieldValue = null;
			// The detail element must exist: item(0) is null otherwise, the lookup throws, and the
			// failure surfaces as BaseException.
			if (currFieldName.indexOf(".") != -1) {
				String detailName = currFieldName.substring(0, currFieldName.indexOf("."));
				String fieldName = currFieldName.substring(currFieldName.indexOf(".") + 1);
				NodeList detailNodeList = dom.getElementsByTagName(detailName).item(0).getChildNodes();
				for (int ctr = 0; ctr < detailNodeList.getLength(); ctr++) {
					Node currChild = detailNodeList.item(ctr);
					if (currChild.getNodeName().equals(fieldName) && currChild.getFirstChild() != null) {
						currField = currChild;
					}
				}
			} else {
				currField = dom.getElementsByTagName(currFieldName).item(0);
			}
			if (currField != null) {
				if (currField.getFirstChild() != null) {
					currFieldValue = currField.getFirstChild().getNodeValue();
				}

				if (currFieldValue != null) {
					// Example: '12' with type 'N' gives Double 12.0 and with 'I' gives Integer 12;
					// non-numeric text with either type throws NumberFormatException, wrapped
					// below.
					if (currFieldType.equalsIgnoreCase("I")) {
						fieldValue = Integer.valueOf(currFieldValue.toString());
					} else if (currFieldType.equalsIgnoreCase("Number") || currFieldType.equalsIgnoreCase("N") || currFieldType.equalsIgnoreCase("D")) {
						fieldValue = Double.valueOf(currFieldValue.toString());
					} else {
						fieldValue = currFieldValue;
					}
				}
			}
		} catch (SAXParseException saxe) {
			WorkflowLogger.info("WorkflowEngineEJB[" + WorkflowShedule.SCHEDULER_INVOCATION_CTR+ "] :Overlooking SAXParseException on getting value of :["+ currFieldName + "].....");
			saxe.printStackTrace();
		} catch (BaseException be) {
			be.printStackTrace();
			throw be;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		}

		WorkflowLogger.info("Returning value for field name :["
				+ currFieldName + "] value :[" + fieldValue + "]");
		return fieldValue;
	}

	/**
	 * this method will extract required field from dom on the basis of mapping
	 * fields with XML
	 * 
	 * @param msgStr
	 *            mapping defined for extended attribute
	 * @param domString
	 *            xml data from which values needs to be extracted
	 * @return string with values
	 */
	private String customizeDataStr(String msgStr, String domString)
			throws Exception {
		// Replaces every <TAG> in msgStr with the value getValueOfFieldFromDom finds in domString,
		// keeping the text around the tags. Example: 'Emp <Detail2.EMP_CODE> ok' with EMP_CODE E1
		// in Detail2 gives 'Emp E1 ok'. Any exception is printed and the text built so far is
		// returned.
		String fieldValue = "";
		String replacedFieldValue = "";
		StringBuffer msgBuff = new StringBuffer();
		try {
			if (msgStr.indexOf("<") != -1) {
				StringTokenizer msgToken = new StringTokenizer(msgStr, ">");
				while (msgToken.hasMoreTokens()) {
					String currMsgstr = msgToken.nextToken();
					if (currMsgstr.indexOf("<") != -1) {
						int startBracket = currMsgstr.indexOf("<");
						msgBuff.append(currMsgstr.substring(0, startBracket));
						fieldValue = currMsgstr.substring(startBracket + 1,
								currMsgstr.length());
						replacedFieldValue = getValueOfFieldFromDom(
								domString, fieldValue);
						msgBuff.append(replacedFieldValue);
					}
				}
				// Text after the last '>' forms a token without '<', which the loop skips, so it
				// is appended here.
				if (!msgStr.endsWith(">")) {
					String tempStr = msgStr.substring(msgStr.lastIndexOf(">") + 1, msgStr.length());
					msgBuff.append(tempStr);
				}
			} else {
				msgBuff.append(msgStr);
			}

			WorkflowLogger.info(" msgBuff [" + msgBuff.toString() + "]");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return msgBuff.toString();

	}

	/**
	 * returns the value of a field from the xml data
	 * 
	 * @param domStr
	 *            xml data from which values needs to be extracted
	 * @param fieldRequired
	 *            required field whose value needs to be extracted
	 * @return string value of the field
	 */
	private String getValueOfFieldFromDom(String domStr, String fieldRequired)
			throws Exception {
		// Returns the trimmed text of the field named in fieldRequired, searching the children of
		// every element named by the part before the dot, or of every Detail1 element when there
		// is no dot. Names compare ignoring case and the last match across all those elements
		// wins; no match gives an empty string.
		Node parentNode = null;
		Document dom = null;
		String childNodeName = null;
		String childNodeName1 = null;
		String fieldValue = null; // Value extracted from Node
		String fromNode = null;
		new ArrayList();
		boolean parseRetry = false;

		try {
			try {
				dom = parseString(domStr);
			} catch (SAXParseException saxe) {
				saxe.printStackTrace();
				WorkflowLogger.info("Exception :getValueOfFieldFromDom :parsingXMLString :==>\n"+ saxe.getMessage());
				parseRetry = true;
			}
			if (parseRetry) {
				dom = parsingFile(domStr);
			}

			if (fieldRequired.indexOf(".") != -1) {
				fromNode = fieldRequired.substring(0, fieldRequired.indexOf("."));
				fieldRequired = fieldRequired.substring(fieldRequired.indexOf(".") + 1, fieldRequired.length());
			} else {
				// fromNode is always null at this point, so a name without a detail part always
				// searches Detail1.
				fromNode = (fromNode == null) ? "Detail1" : fromNode;
			}

			// Search the detail node (Detail1 by default)
			NodeList detailList = dom.getElementsByTagName(fromNode);
			int detListLength = detailList.getLength();
			Node currDetailNode;
			for (int ctr = 0; ctr < detListLength; ctr++) {
				currDetailNode = detailList.item(ctr);
				NodeList childList = currDetailNode.getChildNodes();
				int childCtr = childList.getLength();

				for (int chCnt = 0; chCnt < childCtr; chCnt++) {
					Node childNode = childList.item(chCnt);
					childNodeName = childNode.getNodeName();
					
					// Children without text are skipped, so an empty element does not wipe out a
					// value found earlier.
					if (childNodeName.equalsIgnoreCase(fieldRequired)){
						if(childNode.getFirstChild() != null){
							fieldValue =	childNode.getFirstChild().getNodeValue().trim();
							WorkflowLogger.info("fieldRequired ["+ fieldRequired + "] fieldValue  [" + fieldValue + "]");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		fieldValue = ((fieldValue == null) ? "" : fieldValue);
		return (fieldValue);
	}

	/**
	 * parseString method
	 * 
	 * @param xmlString
	 * @return
	 * @throws Exception
	 */
	private Document parseString(String xmlString) throws Exception {
		// Parses through E12GenericUtility; a failure is printed and rethrown unchanged, which
		// lets callers catch SAXParseException and retry through parsingFile.
		Document dom = null;
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			dom = genericUtility.parseString(xmlString);

			return dom;

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * getInitialContext method
	 * 
	 * @return
	 * @throws BaseException
	 */
	private InitialContext getInitialContext() throws BaseException {
		// Builds a JNDI InitialContext from the properties of AppConnectParm; failures become
		// BaseException.
		InitialContext ctx = null;
		try {
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty());
		} catch (BaseException be) {
			be.printStackTrace();
			throw be;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		}
		return ctx;
	}

	/**
	 * updateTransOnNullExp method
	 * 
	 * @param processId
	 * @param instanceId
	 * @param activityId
	 * @param objName
	 * @param con
	 * @param userInfoStr
	 * @return
	 * @throws Exception
	 */
	private boolean updateTransOnNullExp(String processId, String instanceId,
			String activityId, String objName, Connection con,String userInfoStr)
			throws Exception {
		// Rebuilds the stored process data of an instance from the business transaction it refers
		// to. When WF_PRC_DATA already holds exactly two rows it returns true at once; otherwise
		// it deletes them, reads REF_SER and REF_ID, resolves the object name, loads the
		// transaction's edit XML and inserts $XML_DATA_ALL and $EDIT_FLAG. If not every insert
		// succeeds, the source document's status is set for the listed REF_SER values and
		// committed. Returns true when all inserts succeed, or after a partial failure with an
		// unlisted REF_SER; false otherwise.
		BaseLogger.log("2", null, null,
				"updateTransOnNullExp is called...........");
		BufferedWriter logFileWriter = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtTransetup = null;
		PreparedStatement pStmtDataInsQuery = null;
		String tranWindowName = "";
		String queryTransetup = "";
		ResultSet rsTransetup = null;
		OracleConnection oConnection = null;
		CLOB xmlData = null;
		Document processInputParamDom = null;
		boolean isSuccess = false;

		try {
			// An empty or null user string keeps the user set by an earlier call.
			if(userInfoStr != null && userInfoStr.length() > 0){
				userInfo = new UserInfoBean(userInfoStr);
			}

			WorkflowLogger.info(" SELECT COUNT IN WF_PRC_DATA for Current Process_id [" + processId + "] instance Id ["	+ instanceId + "]");

			String query = "SELECT COUNT(1) AS CNT FROM WF_PRC_DATA WHERE PROCESS_ID=? AND INSTANCE_ID=? ";
			pstmt = con.prepareStatement(query);
			pstmt.setString(1, processId);
			pstmt.setString(2, instanceId);
			ResultSet rs = pstmt.executeQuery();
			// Two rows are the pair this method writes; any other count, zero included, makes the
			// data be rebuilt.
			int cnt = -1;
			while (rs.next()) {
				cnt = rs.getInt("CNT");
			}
			rs.close();
			pstmt.close();
			pstmt = null;

			if (cnt != 2) {
				String delQuery = "DELETE FROM WF_PRC_DATA WHERE PROCESS_ID=? AND INSTANCE_ID=? ";
				pstmt = con.prepareStatement(delQuery);
				pstmt.setString(1, processId);
				pstmt.setString(2, instanceId);
				pstmt.executeUpdate();
				// The delete stays in the caller's transaction, so the caller's row lock on the
				// activity is kept until the caller commits.
				WorkflowLogger.info("DELETED FROM WF_PRC_DATA ");
				pstmt.close();
				pstmt = null;
				delQuery = null;
			} else {
				return true;
			}

			WorkflowLogger.info(" SELECT REF_SER, REF_ID FROM WF_PRC_STATUS STARTS");

			// Only the first matching row is used; with no row REF_SER and REF_ID stay empty
			// strings.
			query = "SELECT REF_SER, REF_ID FROM WF_PRC_STATUS WHERE PROCESS_ID=? AND INSTANCE_ID=? AND ACTIVITY_ID=? ";
			pstmt = con.prepareStatement(query);
			pstmt.setString(1, processId);
			pstmt.setString(2, instanceId);
			pstmt.setString(3, activityId);
			rs = pstmt.executeQuery();
			String refSer = "";
			String refId = "";
			if (rs.next()) {
				refSer = rs.getString("REF_SER");
				refId = rs.getString("REF_ID");
			}
			rs.close();
			pstmt.close();
			pstmt = null;

			WorkflowLogger.info("REF_SER [" + refSer + "]");
			WorkflowLogger.info("REF_ID [" + refId + "]");

			String updtQuery = "";

			if (objName == null || objName.trim().length() == 0) {
				// The object name is the TRAN_WINDOW text after 'w_'. Example: 'w_abc' gives
				// 'abc'; a name without 'w_' makes indexOf return -1, so the text from position 1
				// is used.
				WorkflowLogger
						.info("Getting objname from the ref_ser if objName is null...");
				queryTransetup = "SELECT TRAN_WINDOW FROM TRANSETUP WHERE REF_SER=?";
				pstmtTransetup = con.prepareStatement(queryTransetup);
				pstmtTransetup.setString(1, refSer);
				rsTransetup = pstmtTransetup.executeQuery();
				if (rsTransetup.next()) {
					tranWindowName = rsTransetup.getString("TRAN_WINDOW") == null ? "": rsTransetup.getString("TRAN_WINDOW").trim();
				}
				rsTransetup.close();
				rsTransetup = null;
				pstmtTransetup.close();
				pstmtTransetup = null;
				objName = tranWindowName.substring(tranWindowName.indexOf("w_") + 2);
			}

			DBAccessEJB dbAccess = new DBAccessEJB();
			ArrayList objFormsDetailList = dbAccess.getObjFormsDetailList(objName, userInfo);
			int noOfForms = objFormsDetailList.size();
			dbAccess = null;
			// header-primary_key
			String metaDataFileName = objName + "21";// default app object
													// metadata

			DWFactory dws = new DWFactory(userInfo);
			// The DW metadata name is the object name followed by '21', for example 'abc21'.
			DWObject dwObj = dws.getDataWindow(metaDataFileName);
			ArrayList primaryKeyLogNameList = dwObj.getPrimaryKeyLogNameList();
			ArrayList primaryKeyDataTypeList = dwObj.getPrimaryKeyDataTypeList();

			StringBuffer headerPKFieldNamesBuff = new StringBuffer();
			StringBuffer headerPKFieldDataTypesBuff = new StringBuffer();

			// Names and types of the header primary key are each joined with ':'; the names lose
			// their trailing colon, the types keep it, and only the types string is passed on.
			// Example: types T1 and T2 give 'T1:T2:'.
			for (int i = 0; i < primaryKeyLogNameList.size(); i++) {
				headerPKFieldNamesBuff.append(
						(String) primaryKeyLogNameList.get(i)).append(":");
				headerPKFieldDataTypesBuff.append(
						(String) primaryKeyDataTypeList.get(i)).append(":");
			}
			if (headerPKFieldNamesBuff.length() > 0) {
				headerPKFieldNamesBuff.deleteCharAt(headerPKFieldNamesBuff.length() - 1);
			}
			headerPKFieldNamesBuff.toString();
			String headerPKFieldDataTypes = headerPKFieldDataTypesBuff.toString();

			BaseLogger.log("3", null, null,
							"[WorkflowEngineEJB] Header primary key field names :[ "+ headerPKFieldDataTypes+" ] noOfForms :[ "+noOfForms+" ]");
			BaseLogger.log("3", null, null,
							"[WorkflowEngineEJB] refId:[ "+ refId+" ] objName:[ "+objName+" ] userInfo:[" + userInfo + "] refSer:[ "+ refSer + " ] ");

			String tempDetailXMLStr = "";
			MasterDataStatefulEJB masterDataStateful = new MasterDataStatefulEJB();
			// Loads the transaction as edit XML for refId; the second argument and the form count
			// come from this method, the rest of the behaviour lies in MasterDataStatefulEJB.
			tempDetailXMLStr = masterDataStateful.getTransactionXMLForEdit(
					objName, "2", noOfForms, refId, headerPKFieldDataTypes,
					null, null, refSer, null);

			BaseLogger.log("3", null, null,
					"@@@@ tempDetailXMLStr[WorkflowEngine] before:[ "
							+ tempDetailXMLStr + " ]");

			E12GenericUtility genericUtility = new E12GenericUtility();
			Node dataDom = genericUtility.parseString(tempDetailXMLStr);
			Element docElement = null;
			Document xmlDataDom = (Document) dataDom;
			if (xmlDataDom != null) {
				docElement = xmlDataDom.getDocumentElement();
			}

			// The transaction XML is wrapped together with a constant EDIT_FLAG of 'E', so the
			// loop below sees two child elements of ProcessParam.
			String inputParamXML = "<ProcessParam>" + "<XML_DATA_ALL>"	+ genericUtility.serializeDom(docElement,true)
					+ "</XML_DATA_ALL>" + "<EDIT_FLAG>E</EDIT_FLAG>"+ "</ProcessParam>";

			processInputParamDom = parseString(inputParamXML);

			NodeList processParamNodeList = processInputParamDom.getElementsByTagName("ProcessParam").item(0).getChildNodes();
			int noOfParams = processParamNodeList.getLength();
			String statusString = "";

			int statusCnt = 0;
			for (int processParamCtr = 0; processParamCtr < noOfParams; processParamCtr++) {
				Node currParam = processParamNodeList.item(processParamCtr);
				// Each child's first node is serialised as the value, and its tag name with '$' in
				// front becomes the argument id.
				String argumentValue = genericUtility.serializeDom(currParam.getFirstChild());
				String argumentId = currParam.getNodeName();
				argumentId = "$" + argumentId;

				// On Oracle each argument is inserted with an empty BLOB first and filled in place
				// later; other databases write the bytes directly in the insert.
				if ("oracle".equalsIgnoreCase(CommonConstants.DB_NAME)) {
					// Insert an empty blob for Oracle
					BaseLogger.log("3", null, null,
							"@@@@ argumentValue :[ " + argumentValue + " ]");
					String prcDataInsQuery = "";
					// On Oracle, $XML_DATA_ALL also stores the XML in ARGUMENT_VALUE_XML through
					// XMLType, fed from a temporary CLOB, while $EDIT_FLAG gets only the empty
					// BLOB.
					if (argumentId.equalsIgnoreCase("$XML_DATA_ALL")) {
						prcDataInsQuery = "INSERT INTO WF_PRC_DATA"
								+ "(PROCESS_ID,INSTANCE_ID,ARGUMENT_ID,ARGUMENT_VALUE,ARGUMENT_VALUE_XML)"
								+ " VALUES(?,?,?,EMPTY_BLOB(),XMLType(?))";
					} else if (argumentId.equalsIgnoreCase("$EDIT_FLAG")) {
						prcDataInsQuery = "INSERT INTO WF_PRC_DATA"
								+ "(PROCESS_ID,INSTANCE_ID,ARGUMENT_ID,ARGUMENT_VALUE)"
								+ " VALUES(?,?,?,EMPTY_BLOB())";
					}
					pStmtDataInsQuery = con.prepareStatement(prcDataInsQuery);
					pStmtDataInsQuery.setString(1, processId);
					pStmtDataInsQuery.setString(2, instanceId);
					pStmtDataInsQuery.setString(3, argumentId);
					// insert XMLType data into wf_prc_data
					if (argumentId.equalsIgnoreCase("$XML_DATA_ALL")) {
						// The temporary CLOB lasts for the session and is freed in finally.
						xmlData = CLOB.createTemporary(con.getMetaData().getConnection(), true, CLOB.DURATION_SESSION);
						xmlData.putString(1, argumentValue);
						pStmtDataInsQuery.setClob(4, xmlData);
					
					}
					int noOfRows = pStmtDataInsQuery.executeUpdate();
					BaseLogger.log("3", null, null,	"noOfRows[" + noOfRows + "]");
					statusString = (noOfRows > 0) ? "true" : "false";
					pStmtDataInsQuery.close();
					pStmtDataInsQuery = null;
				} else {
					WorkflowLogger.info("Using mssql with binary stream");
					String prcDataInsQuery = "INSERT INTO WF_PRC_DATA"
							+ "(PROCESS_ID,INSTANCE_ID,ARGUMENT_ID,ARGUMENT_VALUE)"
							+ " VALUES(?,?,?,?)";
					pStmtDataInsQuery = con.prepareStatement(prcDataInsQuery);
					pStmtDataInsQuery.setString(1, processId);
					pStmtDataInsQuery.setString(2, instanceId);
					pStmtDataInsQuery.setString(3, argumentId);
					// getBytes uses the platform's default charset to encode the value.
					byte[] encoded = argumentValue.getBytes();
					ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(encoded);
					pStmtDataInsQuery.setBinaryStream(4, byteArrayIn,byteArrayIn.available());
					int noOfRows = pStmtDataInsQuery.executeUpdate();
					BaseLogger.log("3", null, null,"noOfRows[" + noOfRows + "]");
					statusString = (noOfRows > 0) ? "true" : "false";
					pStmtDataInsQuery.close();
					pStmtDataInsQuery = null;
				}

				if ("oracle".equalsIgnoreCase(CommonConstants.DB_NAME)) {
					// Only $XML_DATA_ALL is then written into its empty BLOB, locking the new row
					// with FOR UPDATE NOWAIT; $EDIT_FLAG counts as stored on the strength of its
					// insert alone.
					if (argumentId.equalsIgnoreCase("$XML_DATA_ALL")) {
						query = "SELECT ARGUMENT_VALUE FROM WF_PRC_DATA WHERE PROCESS_ID=? AND INSTANCE_ID=? AND ARGUMENT_ID=? FOR UPDATE NOWAIT";
						ArrayList bindVarValues = new ArrayList();
						bindVarValues.add(processId);
						bindVarValues.add(instanceId);
						bindVarValues.add(argumentId);

						ArrayList bindVarTypes = new ArrayList();
						bindVarTypes.add("String");
						bindVarTypes.add("String");
						bindVarTypes.add("String");

						WorkflowLogger.info("Updating Workflow data for Process Id :["+ processId + "] Instance Id :[" + instanceId + "]");
						WorkflowLogger.info("Argument Id :[" + argumentId+ "] Argument Value :[" + argumentValue + "]");
						boolean updStatus = updateBlob(con, query, argumentValue,bindVarValues, bindVarTypes);
						WorkflowLogger.info("saveProcessInputData:updStatus[" + updStatus + "]");
						statusString = (updStatus ? "true" : "false");
					}
				}

				// statusCnt counts the arguments whose final step reported success; it is compared
				// with the number of children of ProcessParam.
				if ("true".equalsIgnoreCase(statusString)) {
					statusCnt++;
				}
			}

			if (statusCnt == noOfParams) {
				return true;
			} else {

				WorkflowLogger.info(" UPDATE QUERY STARTS");

				// After a partial failure the source document's status column is set for these
				// REF_SER values; any other value leaves updtQuery empty and makes the method
				// return true.
				if ("P-ORD".equalsIgnoreCase(refSer)) {
					updtQuery = " UPDATE PORDER SET STATUS='O' WHERE PURC_ORDER = ? ";
				} else if ("S-ORD".equalsIgnoreCase(refSer)) {
					updtQuery = " UPDATE SORDER SET WORKFLOW_STATUS='O' WHERE SALE_ORDER = ? ";
				} else if ("P-AMD".equalsIgnoreCase(refSer)) {
					updtQuery = " UPDATE POAMD_HDR SET STATUS= '0' WHERE AMD_NO = ? ";
				} else if ("S-AMD".equalsIgnoreCase(refSer)) {
					updtQuery = " UPDATE SORDAMD SET ORDER_STATUS='0' WHERE AMD_NO = ? ";
				}
				if (updtQuery != null && updtQuery.length() != 0) {
					pstmt = con.prepareStatement(updtQuery);
					pstmt.setString(1, refId);
					pstmt.executeUpdate();
					// This commit ends the transaction on the caller's connection, so the delete,
					// the inserts and the caller's row lock are committed together at this point.
					con.commit();
					WorkflowLogger.info(" UPDATED ["+ updtQuery + "]");
					pstmt.close();
					pstmt = null;
				}else{
					isSuccess = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {			
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (pstmtTransetup != null) {
					pstmtTransetup.close();
					pstmtTransetup = null;
				}
				if (pStmtDataInsQuery != null) {
					pStmtDataInsQuery.close();
					pStmtDataInsQuery = null;
				}
				if (oConnection != null) {
					oConnection.close();
					oConnection = null;
				}
				// The temporary CLOB is freed even when an insert failed.
				if (xmlData != null) {
					xmlData.freeTemporary();
					xmlData = null;
				}
				if (logFileWriter != null) {
					logFileWriter.flush();
					logFileWriter.close();
					logFileWriter = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				logFileWriter = null;
			}
		}

		return isSuccess;
	}

	/**
	 * updateBlob method
	 * 
	 * @param con
	 * @param query
	 * @param dataStr
	 * @param bindVarValues
	 * @param bindVarTypes
	 * @return
	 * @throws BaseException
	 */
	private boolean updateBlob(Connection con, String query, String dataStr,
			ArrayList bindVarValues, ArrayList bindVarTypes)
			throws BaseException {

		// Runs a select returning one BLOB column, binding each value as String or Int according
		// to its type name, and writes dataStr into the BLOB of the first row through its output
		// stream. dataStr is first passed through remAllXmlDec, then cut after </DocumentRoot> or,
		// failing that, after </Root>. Returns true only when a row was found and written.
		WorkflowLogger.info("query [" + query + "]");
		WorkflowLogger.info("bindVarTypes [" + bindVarTypes + "]");
		WorkflowLogger.info("bindVarValues [" + bindVarValues + "]");

		PreparedStatement pStmt = null;
		boolean updStatus = false;
		try {
			pStmt = con.prepareStatement(query);

			for (int ctr = 0; ctr < bindVarValues.size(); ctr++) {
				// Types match by substring, so 'String' or any name containing 'Int' selects the
				// binding; other names leave the placeholder unbound.
				if (((String) bindVarTypes.get(ctr)).indexOf("String") != -1) {
					pStmt.setString(ctr + 1, (String) bindVarValues.get(ctr));
				} else if (((String) bindVarTypes.get(ctr)).indexOf("Int") != -1) {
					pStmt.setInt(ctr + 1, Integer.parseInt((String) bindVarValues.get(ctr)));
				}
			}
			ResultSet rs = pStmt.executeQuery();
			if (rs.next()) {
				Blob mapBlob = rs.getBlob(1);
				// The cast to oracle.sql.BLOB means the query must run on an Oracle connection.
				OutputStream blobOutputStream = ((BLOB) mapBlob).getBinaryOutputStream();
				byte[] dataByteArray = null;

				E12GenericUtility genericUtility = new E12GenericUtility();
				dataStr = genericUtility.remAllXmlDec(dataStr);

				if (dataStr != null && dataStr.length() > 0	&& (dataStr.indexOf("</DocumentRoot>") != -1)) {
					// +15 keeps the closing tag '</DocumentRoot>' itself, and +7 below does the
					// same for '</Root>'. Example: '<DocumentRoot>x</DocumentRoot>tail' keeps
					// everything up to and including the closing tag.
					dataStr = dataStr.substring(0, dataStr.indexOf("</DocumentRoot>") + 15);
					dataByteArray = dataStr.getBytes();
				} else if (dataStr != null && dataStr.length() > 0 && (dataStr.indexOf("</Root>") != -1)) {
					dataStr = dataStr.substring(0, dataStr.indexOf("</Root>") + 7);
					dataByteArray = dataStr.getBytes();
				} else {
					dataByteArray = dataStr.getBytes();
				}

				WorkflowLogger.info("blobOutputStream :["+ blobOutputStream + "]");
				WorkflowLogger.info("dataByteArray :["+ dataByteArray + "]");
				blobOutputStream.write(dataByteArray);
				blobOutputStream.close();
				updStatus = true;
			}
			rs.close();
			rs = null;
			pStmt.close();
			pStmt = null;

		} catch (Exception e) {
			throw new BaseException(e);
		} finally {
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
			} catch (Exception e) {
				System.err
						.println("Exception :WorkflowProcessDataManger :updateBlob :==>finally\n"
								+ e.getMessage());
				throw new BaseException(e);
			}
		}
		return updStatus;
	}

	/**
	 * checkActivityStatus method
	 * 
	 * @param processInstanceId
	 * @param processStatus
	 * @param con
	 * @return
	 * @throws BaseException
	 */
	private boolean checkActivityStatus(String processInstanceId,String processStatus, Connection con) throws BaseException {
		// Reads the activity's PROCESS_STATUS and returns true only when it is 3 and the status
		// about to be written is '2'; a missing row or any other combination gives false.
		// performActivity uses the result to skip the status update.
		PreparedStatement stmt = null;
		boolean isComplete = false;
		ResultSet rs;
		int prcStatus;
		try {
			String processId = WorkflowProcessIdGenerator.getInstance().getProcessId(processInstanceId);
			String activityId = WorkflowProcessIdGenerator.getInstance().getActivityId(processInstanceId);
			String instanceId = WorkflowProcessIdGenerator.getInstance().getInstanceId(processInstanceId);
			String seqId = WorkflowProcessIdGenerator.getInstance().getSeqId(processInstanceId);
			String prcStatusSelQry = "SELECT PROCESS_STATUS FROM WF_PRC_STATUS  WHERE PROCESS_ID=?"
					+ " AND INSTANCE_ID=?"
					+ " AND ACTIVITY_ID=?"
					+ " AND SEQ_ID=? ";

			WorkflowLogger.info("checkActivityStatus:prcStatusSelQry["+ prcStatusSelQry + "]");
			stmt = con.prepareStatement(prcStatusSelQry);
			stmt.setString(1, processId);
			stmt.setInt(2, Integer.parseInt(instanceId));
			stmt.setString(3, activityId);
			stmt.setInt(4, Integer.parseInt(seqId));
			rs = stmt.executeQuery();
			if (rs.next()) {
				prcStatus = rs.getInt(1);
				// Status 3 blocks only a move to '2'; any other new status is allowed through.
				if (prcStatus == 3) {
					if (processStatus.equals("2")) {
						isComplete = true;// Already completed
					}
				}
				rs.close();
				rs = null;
				stmt.close();
				stmt = null;
			}
		} catch (BaseException be) {
			be.printStackTrace();
			throw be;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new BaseException(e);
			}
		}
		WorkflowLogger.info("Returning Process Exists Status :[" + isComplete+ "]");
		return isComplete;
	}

	/**
	 * parsingFile method
	 * 
	 * @param writeFileString
	 * @return
	 * @throws BaseException
	 */
	private Document parsingFile(String writeFileString) throws BaseException {
		// Writes the string to a new file under JBOSSHOME/log whose name carries a random number,
		// then parses it with E12GenericUtility.parseFile. This method does not delete the file,
		// and any failure becomes BaseException.
		BufferedWriter parseFileWriter = null;
		Document dom = null;
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			double randomNo = Math.random();

			// The random number in the name keeps concurrent calls from writing the same file.
			if (!new File(CommonConstants.JBOSSHOME + File.separator + "log"+ File.separator + "workflwParseFile" + randomNo+ ".xml").exists()) {
				new File(CommonConstants.JBOSSHOME + File.separator	+ "log" + File.separator + "workflwParseFile"+ randomNo + ".xml").createNewFile();
			}
			String parseFileName = CommonConstants.JBOSSHOME + File.separator+ "log" + File.separator + "workflwParseFile"+ randomNo + ".xml";
			WorkflowLogger.info("writeParsingFile:parseFileName[" + parseFileName+ "]");
			parseFileWriter = new BufferedWriter(new FileWriter(parseFileName));

			parseFileWriter.write(writeFileString);

			parseFileWriter.flush();
			parseFileWriter.close();
			parseFileWriter = null;

			dom = genericUtility.parseFile(parseFileName);
		} catch (Exception e) {
			e.printStackTrace();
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
	 * parse method
	 * 
	 * @param sourceXMLFile
	 *            file or file path to be parsed
	 * @return Document
	 * @exception Exception
	 */
	private Document parseXMLFile(Object sourceXMLFile) throws Exception {
		// Parses an XML file with a namespace-aware builder that drops comments.
		Document dom = null;
		try {
			File file = null;
			// A String argument is treated as a path and anything else is cast to File, so another
			// type fails with ClassCastException.
			if (sourceXMLFile.getClass().getName().equalsIgnoreCase("java.lang.String")) {
				file = new File((String) sourceXMLFile);
			} else {
				file = (File) sourceXMLFile;
			}
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			dbf.setNamespaceAware(true);
			dbf.setIgnoringComments(true);
			// Do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			DocumentBuilder parser = dbf.newDocumentBuilder();

			dom = parser.parse(file);

			return dom;

		} catch (Exception e) {
			e.printStackTrace();
			dom = null;
			WorkflowLogger.info("Exception :WorkflowEngineEJB :parseFile :\n"+ e.getMessage());
			throw e;
		}
	}

	/**
	 * updateEvaluationDetails method
	 * 
	 * @param processId
	 * @param instanceId
	 * @param activityId
	 * @param isEvaluate
	 * @param transition
	 * @param seqId
	 * @param activityIdList
	 * @param con
	 */
	private void updateEvaluationDetails(String processId, int instanceId,
			String activityId, boolean isEvaluate, Transition transition,
			int seqId, ArrayList activityIdList, Connection con) {
		// Writes a summary of the last transition's condition, the evaluation flag and the
		// next-activity list into EVAL_DETAIL of the activity row. Example: condition X, false and
		// [A2] give 'Expression To Evaluate = X Evaluation Result = falseNext Activity = [A2]'.
		// Without a transition only 'Transition is null' is written. Exceptions are printed and
		// never thrown.
		PreparedStatement pstmt = null;
		boolean isLocalConnection = false;
		try {
			String exprToEval = null;
			String evaluationDetail = "";
			if (transition != null) {
				Condition condition = transition.getCondition();
				if (condition != null) {
					List exprToEvalList = condition.getContent();
					exprToEval = (String) exprToEvalList.get(0);
				}
				WorkflowLogger.info("WorkflowEngineEJB:updateEvaluationDetails:exprToEval["	+ exprToEval + "]");
				evaluationDetail = "Expression To Evaluate = " + exprToEval	+ " Evaluation Result = " + isEvaluate + "Next Activity = "	+ activityIdList;
				// substring(0, 999) keeps 999 characters, so any text longer than 1000 ends up
				// exactly 999 long.
				if (evaluationDetail != null && evaluationDetail.length() > 1000) {
					evaluationDetail = evaluationDetail.substring(0, 999);
				}
			} else {
				evaluationDetail = "Transition is null";
			}
			String updateEvalDetail = "UPDATE WF_PRC_STATUS SET EVAL_DETAIL=? WHERE PROCESS_ID=? AND INSTANCE_ID=? AND ACTIVITY_ID=? AND SEQ_ID=?";
			pstmt = con.prepareStatement(updateEvalDetail);
			pstmt.setString(1, evaluationDetail);
			pstmt.setString(2, processId);
			pstmt.setInt(3, instanceId);
			pstmt.setString(4, activityId);
			pstmt.setInt(5, seqId);
			pstmt.executeUpdate();
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * updateTransWfStatus method
	 * 
	 * @param processId
	 * @param instanceId
	 * @param statusMsgStr
	 * @param conn
	 * @throws BaseException
	 */
	public void updateTransWfStatus(String processId, String instanceId,String statusMsgStr, Connection conn) throws BaseException {
		// Calls the main overload with an empty completed-activity id.
		updateTransWfStatus(processId, instanceId, statusMsgStr, conn, "");
	}

	/**
	 * updateTransWfStatus method
	 * 
	 * @param processId
	 * @param instanceId
	 * @param statusMsgStr
	 * @param conn
	 * @param compActivityId
	 * @throws BaseException
	 */
	public void updateTransWfStatus(String processId, String instanceId,
			String statusMsgStr, Connection conn, String compActivityId)
			throws BaseException {

		// Writes statusMsgStr into the workflow-status column of the business row for this
		// instance. OBJ_NAME and REF_ID come from the first WF_PRC_STATUS row of the instance;
		// TRANSETUP for window 'w_' + OBJ_NAME gives the table, the status column and the id
		// column. The update runs only when all three are non-blank, and nothing is committed
		// here.
		PreparedStatement pStmtWfPrcStatus = null;
		PreparedStatement pstmtTransetup = null;
		PreparedStatement pStmtTrasactionUpd = null;

		ResultSet rsTransetup = null;
		ResultSet rsWfPrcStatus = null;

		String wfStatus = "";
		String tableName = "";
		String tranIdCol = "";
		String objName = "";
		String refId = "";
		Date currentDate = new Date();

		try {

			BaseLogger.log("3", null, null,
					"CommonConstants.WRKFLW_DB:[" + CommonConstants.WRKFLW_DB
							+ "]");

			// A null connection is reported as an ITMException, which the catch below wraps into
			// BaseException.
			if (conn == null) {
				throw new ITMException(new Exception(
						"Connection is null in updateTransWfStatus method of WorkflowEngineEJB."));
			} else {

				String sqlWfPrcStatus = "SELECT OBJ_NAME , REF_ID " +
										"FROM WF_PRC_STATUS " +
										"WHERE PROCESS_ID = ? AND INSTANCE_ID =? ";
				pStmtWfPrcStatus = conn.prepareStatement(sqlWfPrcStatus);
				pStmtWfPrcStatus.setString(1, processId);
				pStmtWfPrcStatus.setInt(2, Integer.parseInt(instanceId));
				rsWfPrcStatus = pStmtWfPrcStatus.executeQuery();
				if (rsWfPrcStatus.next()) {
					objName = rsWfPrcStatus.getString("OBJ_NAME");
					refId = rsWfPrcStatus.getString("REF_ID");
				}
				pStmtWfPrcStatus.close();
				pStmtWfPrcStatus = null;
				rsWfPrcStatus.close();
				rsWfPrcStatus = null;


				String sqlTransetup = "SELECT TABLE_NAME , WF_STATUS , TRAN_ID_COL " +
									  "FROM TRANSETUP " +
									  "WHERE TRAN_WINDOW  = ?";
				pstmtTransetup = conn.prepareStatement(sqlTransetup);
				// Example: OBJ_NAME 'abc' looks up TRAN_WINDOW 'w_abc', the reverse of the 'w_'
				// stripping in updateTransOnNullExp.
				pstmtTransetup.setString(1, "w_" + objName);

				rsTransetup = pstmtTransetup.executeQuery();
				if (rsTransetup.next()) {
					tableName = rsTransetup.getString("TABLE_NAME") != null ? rsTransetup.getString("TABLE_NAME") : "";
					wfStatus = rsTransetup.getString("WF_STATUS") != null ? rsTransetup.getString("WF_STATUS") : "";
					tranIdCol = rsTransetup.getString("TRAN_ID_COL") != null ? rsTransetup.getString("TRAN_ID_COL") : "";
				}
				pstmtTransetup.close();
				pstmtTransetup = null;
				rsTransetup.close();
				rsTransetup = null;

				BaseLogger.log("3", null, null,
						"wfStatus:[" + wfStatus + "]");
				BaseLogger.log("3", null, null,
						"tableName:[" + tableName + "]");
				BaseLogger.log("3", null, null,
						"tranIdCol:[" + tranIdCol + "]");
				BaseLogger.log("3", null, null, "statusMsgStr:["+ statusMsgStr + "]");
					// Table and column names come from TRANSETUP and are joined into the SQL text,
					// as names cannot be bind parameters; only the status text and the id are
					// bound.
					if (tableName.trim().length() > 0 && wfStatus.trim().length() > 0 && tranIdCol.trim().length() > 0) {
						String sqlTrasactionUpd = "UPDATE "	+ tableName + " SET " + wfStatus + "= ? WHERE "+ tranIdCol + "= ?";
						pStmtTrasactionUpd = conn.prepareStatement(sqlTrasactionUpd);
						pStmtTrasactionUpd.setString(1, statusMsgStr);
						pStmtTrasactionUpd.setString(2, refId);
						int updateCnt = pStmtTrasactionUpd.executeUpdate();
						BaseLogger.log("3", null, null,	"updateCnt:[" + updateCnt + "]");
						if (updateCnt > 0) {
							BaseLogger.log("3", null, null,"Updated obj_name : [ "+ objName+ " ] and transaction id : [ "+ refId+ " ] with workflow status :[ "+ statusMsgStr + " ]");
						}else{
							BaseLogger.log("3", null, null,	"Update failed obj_name : [ "+ objName+ " ] and transaction id : [ "+ refId+ " ] with workflow status :[ "+ statusMsgStr + " ]");
						}
						if (pStmtTrasactionUpd != null) {
							pStmtTrasactionUpd.close();
							pStmtTrasactionUpd = null;
						}
					} else {
						BaseLogger.log("3", null, null,	"Update failed obj_name : [ "+ objName+ " ] and transaction id : [ "+ refId+ " ] with workflow status :[ "+ statusMsgStr + " ]");
					}
				String userCode = "SYSTEM";
				String sessionId = "NA";
				if (userInfo != null) {
					userCode = userInfo.getLoginCode();
					sessionId = userInfo.getSesstionId();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		} finally {

			try {

				if (pStmtTrasactionUpd != null) {
					pStmtTrasactionUpd.close();
					pStmtTrasactionUpd = null;
				}
				if (pstmtTransetup != null) {
					pstmtTransetup.close();
					pstmtTransetup = null;
				}
				if (pStmtWfPrcStatus != null) {
					pStmtWfPrcStatus.close();
					pStmtWfPrcStatus = null;
				}
				if (rsWfPrcStatus != null) {
					rsWfPrcStatus.close();
					rsWfPrcStatus = null;
				}
				if (rsTransetup != null) {
					rsTransetup.close();
					rsTransetup = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.err
						.println("Exception :WorkflowEngineEJB :updateTransWfStatus :==>finally\n"	+ e.getMessage());
				throw new BaseException(e);
			}
		}
	}

	/**
	 * isErrorTypeFound method
	 * 
	 * @param errorXmlString
	 * @return isError
	 * @throws BaseException
	 */
	public boolean isErrorTypeFound(String errorXmlString) throws BaseException {
		// Returns true when any <error> element in the XML has a type attribute equal to 'E',
		// ignoring case; elements without the attribute are skipped. A parse failure becomes
		// BaseException, which invokeApplication turns into a STATUS 0 result.
		Document dom = null;
		Node parentNode;
		new ArrayList();
		boolean isError = false;

		try {
			dom = parseString(errorXmlString);
			NodeList parentList = dom.getElementsByTagName("error");
			int parentNodeListLength = parentList.getLength();
			
			BaseLogger.log("3", null, null,	"parentNodeListLength[" + parentNodeListLength + "]");

			for (int prntCtr = 0; prntCtr < parentNodeListLength; prntCtr++) {

				String attributeValue = "";
				parentNode = parentList.item(prntCtr);

				// getAttributes is safe to call here because getElementsByTagName returns only
				// elements, for which it is never null.
				if (parentNode != null	&& (parentNode.getAttributes().getNamedItem("type") != null)) {
					attributeValue = parentNode.getAttributes().getNamedItem("type").getNodeValue();
				}

				if (attributeValue != null && "E".equalsIgnoreCase(attributeValue)) {
					isError = true;
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		}
		WorkflowLogger.info("returning from [isErrorFound] isError ["+ isError + "]");
		return isError;
	}
}
