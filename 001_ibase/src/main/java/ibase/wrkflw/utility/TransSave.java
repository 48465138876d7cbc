/*
 * Saves a workflow activity's transaction data by posting it as an XML request to a stateful
 * master bean, then records the outcome against the workflow activity. Some public overloads take
 * the object name, reference id and XML directly; others read them from the activity's stored
 * input data. Each overload without a Connection passes null, so the later steps fall back to
 * their own connection handling. The save builds a Root/Header0 request, copies Detail records
 * into it and runs it under a user resolved from the USERS and EMPLOYEE tables. Success is judged
 * by whether the reply contains "<Errors>", and a status of 1 or 0 with the transaction id or
 * error text is wrapped in a small ROOT XML and sent, with activity status 2, to the instance
 * monitor's updateActivityStatus.
 */
package ibase.wrkflw.utility;

import ibase.ejb.CommonDBAccessEJB;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.utility.XMLUtility;

import java.sql.Connection;
import java.util.HashMap;

import javax.naming.InitialContext;

public class TransSave  {

	public boolean isFileUploading  =  false;

	/**
	 * Entry point for callers holding only the workflow instance id. It delegates with a null
	 * connection and always returns an empty string, so the save result reaches others only
	 * through the activity status written downstream.
	 */
	public String saveChangeInTrans(String entityId, String prcInstId,
			String performerCode, String editFlag) throws BaseException {
		WorkflowLogger.info("Saving Transaction in ITM " + "prcInstId :["
				+ prcInstId + "] " + "performerCode :[" + performerCode + "] "
				+ "editFlag :[" + editFlag + "] ");
		String retString = "";
		Connection conn = null;
		try {
			saveChangeInTrans(entityId, prcInstId, performerCode,
					editFlag, conn);
		}

		catch (BaseException be) {
			be.printStackTrace();
			throw be;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		}
		return retString;
	}

	/**
	 * Reads what to save from the process input data of the activity that prcInstId names, then
	 * runs the full save with those values. It returns an empty string whatever the save produced.
	 */
	public String saveChangeInTrans(String entityId, String prcInstId,
			String performerCode, String editFlag, Connection conn)
			throws BaseException {
		WorkflowLogger.info("Saving Transaction in ITM " + "prcInstId :["
				+ prcInstId + "] " + "performerCode :[" + performerCode + "] "
				+ "editFlag :[" + editFlag + "] ");
		String retString = "";
		try {
			// The generator splits the instance id into process, instance, activity and sequence
			// parts. The instance and sequence parts must be numeric strings, since
			// Integer.parseInt throws NumberFormatException otherwise, and the generic catch turns
			// that into a BaseException.
			String processId = WorkflowProcessIdGenerator.getInstance()
					.getProcessId(prcInstId);
			String instanceId = WorkflowProcessIdGenerator.getInstance()
					.getInstanceId(prcInstId);
			String activityId = WorkflowProcessIdGenerator.getInstance()
					.getActivityId(prcInstId);
			String seqId = WorkflowProcessIdGenerator.getInstance().getSeqId(
					prcInstId);
			ibase.wrkflw.WorkflowProcessDataMangerEJB workflowProcessDataManger = new ibase.wrkflw.WorkflowProcessDataMangerEJB();
			HashMap paramMap = null;
			// With a caller connection the input data is read on that connection; without one the
			// data manager's connection-less overload is used.
			if (conn != null)
				paramMap = workflowProcessDataManger.getProcessInputData(
						processId, Integer.parseInt(instanceId), activityId,
						Integer.parseInt(seqId), conn);
			else
				paramMap = workflowProcessDataManger.getProcessInputData(
						processId, Integer.parseInt(instanceId), activityId,
						Integer.parseInt(seqId));

			workflowProcessDataManger = null;
			WorkflowLogger.info("paramMap " + paramMap);
			// The stored input map must carry the business object name, the record key and the
			// full transaction XML under these three keys; the values go unchanged into the
			// eight-argument overload.
			String objName = (String) paramMap.get("$OBJ_NAME");
			String refId = (String) paramMap.get("$REF_ID");
			String transInfo = (String) paramMap.get("$XML_DATA_ALL");
			saveChangeInTrans(objName, refId, entityId, prcInstId,
					transInfo, performerCode, editFlag, conn);

		} catch (BaseException be) {
			be.printStackTrace();
			throw be;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		}
		return retString;
	}

	/**
	 * Same save as the eight-argument overload with a null connection. Its reply is discarded and
	 * an empty string is returned.
	 */
	public String saveChangeInTrans(String objName, String refId,
			String entityId, String prcInstId, String transInfo,
			String performerCode, String editFlag) throws BaseException {
		WorkflowLogger.info("Saving Transaction in ITM " + "objName ["
				+ objName + "] " + "refId [" + refId + "] " + "entityId ["
				+ entityId + "] " + "prcInstId :[" + prcInstId + "] "
				+ "performerCode :[" + performerCode + "] " + "editFlag :["
				+ editFlag + "] " + "\ntransInfo length :[" + transInfo.length() + "]");
		String retString = "";
		Connection conn = null;
		try {
			saveChangeInTrans(objName, refId, entityId, prcInstId,
					transInfo, performerCode, editFlag, conn);
		} catch (BaseException be) {
			BaseLogger.log("0",null,null,	"Exception occurs in workflowProcessInstanceMonitor.updateActivityStatus [BaseException1111]...");
			be.printStackTrace();
			throw be;
		} catch (Exception e) {
			BaseLogger.log("0",null,null,	"Exception occurs in workflowProcessInstanceMonitor.updateActivityStatus [Exception2222]...");
			e.printStackTrace();
			throw new BaseException(e);
		}
		return retString;
	}

	/**
	 * Core save path. For editFlag "A" in any case the whole transInfo is sent as an add; any
	 * other flag, null included, sends only the changed records as an edit "E". The processRequest
	 * reply is classified, turned into a result XML, recorded on the workflow activity, and then
	 * returned.
	 */
	public String saveChangeInTrans(String objName, String refId,
			String entityId, String prcInstId, String transInfo,
			String performerCode, String editFlag, Connection conn)
			throws BaseException {
		WorkflowLogger.info("Saving Transaction in ITM " + "objName ["
				+ objName + "] " + "refId [" + refId + "] " + "entityId ["
				+ entityId + "] " + "prcInstId :[" + prcInstId + "] "
				+ "performerCode :[" + performerCode + "] " + "editFlag :["
				+ editFlag + "] " + "\ntransInfo length :[" + transInfo.length() + "]");
		String retString = "";
		try {
			// Always blank, so createUserInfo looks the site up from the employee record.
			String siteCode = "";
			if ("A".equalsIgnoreCase(editFlag)) {
				retString = callProcessRequest(entityId, siteCode, objName,
						"A", prcInstId, transInfo, refId, conn);
			} else {
				// For an edit, only records and columns flagged isChg="1" are sent. If the
				// reduction returns null or an empty string, the original XML is kept.
				String chgDataStr = getChangedDataString(transInfo, refId);
				if (chgDataStr != null && chgDataStr.length() > 0)
					transInfo = chgDataStr;
				retString = callProcessRequest(entityId, siteCode, objName,
						"E", prcInstId, transInfo, refId, conn);
			}
			String resultStr = "";
			String statusStr = "";
			String activityStatus = "";
			WorkflowLogger.info("retString [" + retString + "]");
			// Success depends only on the literal text "<Errors>" being absent from the reply; no
			// other part of the reply is checked before parsing.
			if (retString.indexOf("<Errors>") == -1) {
				// Transaction Saved Successfully, get the Tran Id from
				// retString and set resultStr with Tran Id.
				new XMLUtility();
				org.w3c.dom.Document transInfoDom = XMLUtility
						.parseString(retString);
				org.w3c.dom.Node tranIdNode = transInfoDom
						.getElementsByTagName("TRAN_ID").item(0);
				// Tag names match exactly. A reply with neither TRAN_ID nor TranID leaves
				// resultStr empty while the status still becomes 1.
				if (tranIdNode == null) // if null try in camel case
					tranIdNode = transInfoDom.getElementsByTagName("TranID")
							.item(0);
				if (tranIdNode != null) {
					// The text of the TRAN_ID element is taken as resultStr and written into the
					// RESULT CDATA below.
					resultStr = tranIdNode.getTextContent();
				}
				// Activity status is 2 on both outcomes; only statusStr separates success (1) from
				// failure (0).
				activityStatus = "2";
				statusStr = "1";
			} else {
				E12GenericUtility genericUtility = new E12GenericUtility();
				org.w3c.dom.Document retStringDom = genericUtility
						.parseString(retString);
				org.w3c.dom.Node description = retStringDom
						.getElementsByTagName("description").item(0);
				// Only the first description element's first child is used. For example, a reply
				// holding <description>Invalid item</description> gives resultStr "Error
				// Description :<description>Invalid item</description>".
				if (description != null
						&& description.getFirstChild() != null) {
					resultStr = "Error Description :<description>"
							+ description.getFirstChild().getNodeValue()
							+ "</description>";
				} else {
					resultStr = "Error With No Description";
				}
				activityStatus = "2";
				statusStr = "0";
			}
			WorkflowLogger
					.info("Result of Trans Save activity " + "activityStatus :["
							+ activityStatus + "] " + "resultStr :["
							+ resultStr + "] " + "statusStr :[" + statusStr
							+ "]");
			// Example: a successful save returning TRAN_ID T001 yields
			// <ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA[T001]]></RESULT></ROOT>.
			// Because the values sit inside CDATA, the description markup of an error result is
			// carried as text, not as child elements.
			String resultXmlStr = "<ROOT>" + "<STATUS><![CDATA[" + statusStr
					+ "]]></STATUS>" + "<RESULT><![CDATA[" + resultStr
					+ "]]></RESULT>" + "</ROOT>";
			AppConnectParm appConnect = new AppConnectParm();
			new InitialContext(appConnect.getProperty());
			ibase.wrkflw.WorkflowProcessInstanceMonitorEJB workflowProcessInstanceMonitor = new ibase.wrkflw.WorkflowProcessInstanceMonitorEJB();
			WorkflowLogger
					.info("Calling workflowProcessInstanceMonitor.updateActivityStatus with '2' from transSave");
			// Passing conn keeps the status update on the same connection that was handed to
			// processRequest for the save. Without it, the monitor's connection-less overload is
			// used.
			if (conn != null)
				workflowProcessInstanceMonitor.updateActivityStatus(prcInstId,
						activityStatus, null, null, null, performerCode, "E",
						resultXmlStr, conn);
			else
				workflowProcessInstanceMonitor.updateActivityStatus(prcInstId,
						activityStatus, null, null, null, performerCode, "E",
						resultXmlStr);
			workflowProcessInstanceMonitor = null;
		}

		catch (BaseException be) {
			BaseLogger.log("0",null,null,"Exception occurs in workflowProcessInstanceMonitor.updateActivityStatus [BaseException1111]...");
			be.printStackTrace();
			throw be;
		} catch (Exception e) {
			BaseLogger.log("0",null,null,	"Exception occurs in workflowProcessInstanceMonitor.updateActivityStatus [Exception2222]...");
			e.printStackTrace();
			throw new BaseException(e);
		}
		return retString;
	}

	/**
	 * Variant carrying a file-upload argument. It delegates with a null connection and, unlike the
	 * seven-argument form, returns the processRequest reply.
	 */
	public String saveChangeInTrans(String objName, String refId,
			String entityId, String prcInstId, String transInfo,
			String performerCode, String editFlag, String isFileUploading)
			throws BaseException {
		WorkflowLogger.info("Saving Transaction in ITM " + "objName ["
				+ objName + "] " + "refId [" + refId + "] " + "entityId ["
				+ entityId + "] " + "prcInstId :[" + prcInstId + "] "
				+ "performerCode :[" + performerCode + "] " + "editFlag :["
				+ editFlag + "] " + "\ntransInfo length :[" + transInfo.length() + "]");
		String retString = "";
		Connection conn = null;
		try {
			retString = saveChangeInTrans(objName, refId, entityId, prcInstId,
					transInfo, performerCode, editFlag, isFileUploading, conn);

		} catch (BaseException be) {
			be.printStackTrace();
			throw be;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		}
		return retString;
	}

	/**
	 * Differs from the eight-argument core only in the add branch, which calls the nine-argument
	 * callProcessRequest and so switches the master bean into data-upload mode. Edits take the
	 * ordinary eight-argument path, so isFileUploading has no effect on them.
	 */
	public String saveChangeInTrans(String objName, String refId,
			String entityId, String prcInstId, String transInfo,
			String performerCode, String editFlag, String isFileUploading,
			Connection conn) throws BaseException {
		WorkflowLogger.info("Saving Transaction in ITM " + "objName ["
				+ objName + "] " + "refId [" + refId + "] " + "entityId ["
				+ entityId + "] " + "prcInstId :[" + prcInstId + "] "
				+ "performerCode :[" + performerCode + "] " + "editFlag :["
				+ editFlag + "] " + "\ntransInfo length :[" + transInfo.length() + "]");
		String retString = "";
		try {
			String siteCode = "";
			if ("A".equalsIgnoreCase(editFlag)) {
				retString = callProcessRequest(entityId, siteCode, objName,
						"A", prcInstId, transInfo, refId, isFileUploading,
						conn);
			} else {
				String chgDataStr = getChangedDataString(transInfo, refId);
				if (chgDataStr != null && chgDataStr.length() > 0)
					transInfo = chgDataStr;
				retString = callProcessRequest(entityId, siteCode, objName,
						"E", prcInstId, transInfo, refId, conn);
			}
			String resultStr = "";
			String statusStr = "";
			String activityStatus = "";
			WorkflowLogger.info("retString [" + retString + "]");
			// Same classification as the core save: no "<Errors>" text means status 1 with the
			// transaction id, otherwise status 0 with the description text. Activity status is 2
			// either way.
			if (retString.indexOf("<Errors>") == -1) {
				// Transaction Saved Successfully, get the Tran Id from
				// retString and set resultStr with Tran Id.
				new XMLUtility();
				org.w3c.dom.Document transInfoDom = XMLUtility
						.parseString(retString);
				org.w3c.dom.Node tranIdNode = transInfoDom
						.getElementsByTagName("TRAN_ID").item(0);
				if (tranIdNode == null) // if null try in camel case
					tranIdNode = transInfoDom.getElementsByTagName("TranID")
							.item(0);
				if (tranIdNode != null) {
					resultStr = tranIdNode.getTextContent();
				}
				activityStatus = "2";
				statusStr = "1";
			} else {
				E12GenericUtility genericUtility = new E12GenericUtility();
				org.w3c.dom.Document retStringDom = genericUtility
						.parseString(retString);
				org.w3c.dom.Node description = retStringDom
						.getElementsByTagName("description").item(0);
				if (description != null
						&& description.getFirstChild() != null) {
					resultStr = "Error Description :<description>"
							+ description.getFirstChild().getNodeValue()
							+ "</description>";
				} else {
					resultStr = "Error With No Description";
				}
				activityStatus = "2";
				statusStr = "0";
			}
			WorkflowLogger
					.info("Result of Trans Save activity " + "activityStatus :["
							+ activityStatus + "] " + "resultStr :["
							+ resultStr + "] " + "statusStr :[" + statusStr
							+ "]");
			String resultXmlStr = "<ROOT>" + "<STATUS><![CDATA[" + statusStr
					+ "]]></STATUS>" + "<RESULT><![CDATA[" + resultStr
					+ "]]></RESULT>" + "</ROOT>";
			AppConnectParm appConnect = new AppConnectParm();
			new InitialContext(appConnect.getProperty());
			ibase.wrkflw.WorkflowProcessInstanceMonitorEJB workflowProcessInstanceMonitor = new ibase.wrkflw.WorkflowProcessInstanceMonitorEJB();
			WorkflowLogger
					.info("Calling workflowProcessInstanceMonitor.updateActivityStatus with '2' from transSave");
			if (conn != null)
				workflowProcessInstanceMonitor.updateActivityStatus(prcInstId,
						activityStatus, null, null, null, performerCode, "E",
						resultXmlStr, conn);
			else
				workflowProcessInstanceMonitor.updateActivityStatus(prcInstId,
						activityStatus, null, null, null, performerCode, "E",
						resultXmlStr);
			workflowProcessInstanceMonitor = null;
		}

		catch (BaseException be) {
			be.printStackTrace();
			throw be;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		}
		return retString;
	}
	
	/**
	 * Saves every Detail record in transInfo rather than only the changed ones. It delegates with
	 * a null connection and returns the reply.
	 */
	public String saveAllChangeInTrans(String objName, String refId,
			String entityId, String prcInstId, String transInfo,
			String performerCode, String editFlag) throws BaseException {
		WorkflowLogger.info("Saving All Transaction in ITM " + "objName ["
				+ objName + "] " + "refId [" + refId + "] " + "entityId ["
				+ entityId + "] " + "prcInstId :[" + prcInstId + "] "
				+ "performerCode :[" + performerCode + "] " + "editFlag :["
				+ editFlag + "] " + "\ntransInfo length :[" + transInfo.length() + "]");
		String retString = "";
		Connection conn = null;
		try {
			retString = saveAllChangeInTrans(objName, refId, entityId, prcInstId,
					transInfo, performerCode, editFlag, conn);
		} catch (BaseException be) {
			be.printStackTrace();
			throw be;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		}
		return retString;
	}

	/**
	 * Unlike the core save, the edit branch does no filtering to changed records. Both branches
	 * send the full transInfo through callProcessRequestAllDetail and differ only in the "A" or
	 * "E" flag.
	 */
	public String saveAllChangeInTrans(String objName, String refId,
			String entityId, String prcInstId, String transInfo,
			String performerCode, String editFlag, Connection conn)
			throws BaseException {
		WorkflowLogger.info("Saving All Transaction in ITM " + "objName ["
				+ objName + "] " + "refId [" + refId + "] " + "entityId ["
				+ entityId + "] " + "prcInstId :[" + prcInstId + "] "
				+ "performerCode :[" + performerCode + "] " + "editFlag :["
				+ editFlag + "] " + "\ntransInfo length :[" + transInfo.length() + "]");
		String retString = "";
		try {
			String siteCode = "";
			if ("A".equalsIgnoreCase(editFlag)) {
				retString = callProcessRequestAllDetail(entityId, siteCode, objName,
						"A", prcInstId, transInfo, refId, conn);
			} else {
				retString = callProcessRequestAllDetail(entityId, siteCode, objName,
						"E", prcInstId, transInfo, refId, conn);
			}
			String resultStr = "";
			String statusStr = "";
			String activityStatus = "";
			WorkflowLogger.info("retString [" + retString + "]");
			// Reply handling and result XML match the core save, so the monitor receives the same
			// STATUS/RESULT format from either save style.
			if (retString.indexOf("<Errors>") == -1) {
				// Transaction Saved Successfully, get the Tran Id from
				// retString and set resultStr with Tran Id.
				new XMLUtility();
				org.w3c.dom.Document transInfoDom = XMLUtility
						.parseString(retString);
				org.w3c.dom.Node tranIdNode = transInfoDom
						.getElementsByTagName("TRAN_ID").item(0);
				if (tranIdNode == null) // if null try in camel case
					tranIdNode = transInfoDom.getElementsByTagName("TranID")
							.item(0);
				if (tranIdNode != null) {
					resultStr = tranIdNode.getTextContent();
				}
				activityStatus = "2";
				statusStr = "1";
			} else {
				E12GenericUtility genericUtility = new E12GenericUtility();
				org.w3c.dom.Document retStringDom = genericUtility
						.parseString(retString);
				org.w3c.dom.Node description = retStringDom
						.getElementsByTagName("description").item(0);
				if (description != null
						&& description.getFirstChild() != null) {
					resultStr = "Error Description :<description>"
							+ description.getFirstChild().getNodeValue()
							+ "</description>";
				} else {
					resultStr = "Error With No Description";
				}
				activityStatus = "2";
				statusStr = "0";
			}
			WorkflowLogger
					.info("Result of Trans Save activity " + "activityStatus :["
							+ activityStatus + "] " + "resultStr :["
							+ resultStr + "] " + "statusStr :[" + statusStr
							+ "]");
			String resultXmlStr = "<ROOT>" + "<STATUS><![CDATA[" + statusStr
					+ "]]></STATUS>" + "<RESULT><![CDATA[" + resultStr
					+ "]]></RESULT>" + "</ROOT>";
			AppConnectParm appConnect = new AppConnectParm();
			new InitialContext(appConnect.getProperty());
			ibase.wrkflw.WorkflowProcessInstanceMonitorEJB workflowProcessInstanceMonitor = new ibase.wrkflw.WorkflowProcessInstanceMonitorEJB();
			WorkflowLogger
					.info("Calling workflowProcessInstanceMonitor.updateActivityStatus with '2' from transSave");
			if (conn != null)
				workflowProcessInstanceMonitor.updateActivityStatus(prcInstId,
						activityStatus, null, null, null, performerCode, "E",
						resultXmlStr, conn);
			else
				workflowProcessInstanceMonitor.updateActivityStatus(prcInstId,
						activityStatus, null, null, null, performerCode, "E",
						resultXmlStr);
			workflowProcessInstanceMonitor = null;
		}

		catch (BaseException be) {
			be.printStackTrace();
			throw be;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		}
		return retString;
	}

	/**
	 * Builds the master-bean request and runs it. userId receives the caller's entityId; null or
	 * blank becomes "SYSTEM", which createUserInfo then looks up as an ENTITY_CODE. The reply is
	 * returned as given, and the bean is removed in the finally block whether or not the call
	 * succeeded.
	 */
	private String callProcessRequest(String userId, String siteCode,
			String objName, String editFlag, String prcInstId, String data,
			String refId, Connection conn) throws BaseException {
		WorkflowLogger.info("callProcessRequest (8 param) for " + "userId :["
				+ userId + "] " + "siteCode :[" + siteCode + "] "
				+ "objName :[" + objName + "] " + "editFlag :[" + editFlag
				+ "] " + "prcInstId :[" + prcInstId + "] " + "refId :[" + refId
				+ "] " + "\n data :[" + data + "]");
		String retString = "";
		ibase.webitm.ejb.MasterStatefulLocal masterStateful = null;
		try {
			if (userId == null || (userId != null && userId.length() == 0))
				userId = "SYSTEM";
			WorkflowLogger.info("userId :[" + userId + "]");
			// Header0 uses fixed values except objName, editFlag, action, pkValues (refId) and
			// wrkflwProcInstId. forcedSave is always true, and saveLevel, objContext and keyValue
			// are always 1.
			StringBuffer dataBuff = new StringBuffer("<Root>");
			dataBuff.append("<Header0>");
			dataBuff.append("<objName><![CDATA[" + objName + "]]></objName>");
			dataBuff.append("<pageContext><![CDATA[2]]></pageContext>");
			dataBuff.append("<editFlag><![CDATA[" + editFlag
					+ "]]></editFlag>");
			dataBuff.append("<focusedColumn><![CDATA[]]></focusedColumn>");
			dataBuff.append("<action><![CDATA["
					+ ((editFlag == "E") ? "EDIT" : "SAVE") + "]]></action>");
			dataBuff.append("<elementName><![CDATA[]]></elementName>");
			dataBuff.append("<taxKeyValue><![CDATA[]]></taxKeyValue>");
			dataBuff.append("<taxInFocus><![CDATA[false]]></taxInFocus>");
			dataBuff.append("<objContext><![CDATA[1]]></objContext>");
			dataBuff.append("<forcedSave><![CDATA[true]]></forcedSave>");
			dataBuff.append("<keyValue><![CDATA[1]]></keyValue>");
			dataBuff.append("<pkValues><![CDATA[" + refId
					+ "]]></pkValues>");
			dataBuff.append("<saveLevel><![CDATA[1]]></saveLevel>");
			dataBuff.append("<wrkflwProcInstId><![CDATA[" + prcInstId
					+ "]]></wrkflwProcInstId>");
			dataBuff.append("</Header0>");
			E12GenericUtility genericUtility = new E12GenericUtility();
			// Copying starts at the first Detail1 anywhere in data and continues along its
			// following siblings while each is an element (node type 1) whose name begins with
			// "Detail". A text node ends the walk: for <Detail1/><Detail2/>, whitespace, then
			// <Detail3/>, only Detail1 and Detail2 are copied. With no Detail1, the request
			// carries the header only.
			org.w3c.dom.Node detailNode = genericUtility.parseString(data)
					.getElementsByTagName("Detail1").item(0);
			if (detailNode != null) {
				dataBuff.append(genericUtility.serializeDom(detailNode, true));
				while ((detailNode = detailNode.getNextSibling()) != null
						&& detailNode.getNodeType() == 1
						&& detailNode.getNodeName().startsWith("Detail")) {
					dataBuff.append(genericUtility.serializeDom(detailNode,
							true));
				}
			}
			dataBuff.append("</Root>");
			WorkflowLogger.info("DDDDDDDDDDDDDDDDDDDDd :\n" + "[\n"
					+ dataBuff.toString() + "\n]");
			AppConnectParm appConnect = new AppConnectParm();
			InitialContext ctx = new InitialContext(appConnect.getProperty());
			// The bean is looked up from JNDI on every call under this local name and removed at
			// the end, so no stateful instance outlives one request.
			masterStateful = (ibase.webitm.ejb.MasterStatefulLocal) ctx
					.lookup("ibase/MasterStatefulEJB/local");
			WorkflowLogger.info("Invoking MasterStateful processRequest.......");

			// User info is set before processRequest so the request runs under the resolved login
			// code, site and transaction database.
			UserInfoBean userInfo = createUserInfo(userId, siteCode);
			masterStateful.setUserInfo(userInfo);

			// The credential array holds the user id and an empty second entry. conn is passed
			// through unchanged and may be null.
			retString = masterStateful.processRequest(new String[] { userId, "" },
					"", true, dataBuff.toString(), false, conn);
			WorkflowLogger.info("Return string from MasterStateful processRequest :["
					+ retString + "]");
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			throw new BaseException(e);
		} finally {
			// remove() ends the stateful session. A failure while removing is swallowed, so it
			// cannot replace an exception already thrown from the try block.
			try {
				if (masterStateful != null) {
					masterStateful.remove();
					masterStateful = null;
				}
			} catch (Exception e) {
			}
		}
		return retString;
	}

	/**
	 * Sends the same request as the eight-argument version, with data-upload mode switched on
	 * around processRequest on every call; the isFileUpload value itself does not change what is
	 * sent.
	 */
	private String callProcessRequest(String userId, String siteCode,
			String objName, String editFlag, String prcInstId, String data,
			String refId, String isFileUpload, Connection conn)
			throws BaseException {
		WorkflowLogger.info("callProcessRequest (9 param) for "
				+ "userId :[" + userId + "] " + "siteCode :[" + siteCode + "] "
				+ "objName :[" + objName + "] " + "editFlag :[" + editFlag
				+ "] " + "prcInstId :[" + prcInstId + "] " + "refId :["
				+ refId + "] " + "\n data :[" + data + "]");
		String retString = "";
		ibase.webitm.ejb.MasterStatefulLocal masterStateful = null;
		try {
			if (userId == null || (userId != null && userId.length() == 0))
				userId = "SYSTEM";
			WorkflowLogger.info("userId :[" + userId + "]");
			StringBuffer dataBuff = new StringBuffer("<Root>");
			dataBuff.append("<Header0>");
			dataBuff.append("<objName><![CDATA[" + objName + "]]></objName>");
			dataBuff.append("<pageContext><![CDATA[2]]></pageContext>");
			dataBuff.append("<editFlag><![CDATA[" + editFlag
					+ "]]></editFlag>");
			dataBuff.append("<focusedColumn><![CDATA[]]></focusedColumn>");
			dataBuff.append("<action><![CDATA["
					+ ((editFlag == "E") ? "EDIT" : "SAVE") + "]]></action>");
			dataBuff.append("<elementName><![CDATA[]]></elementName>");
			dataBuff.append("<taxKeyValue><![CDATA[]]></taxKeyValue>");
			dataBuff.append("<taxInFocus><![CDATA[false]]></taxInFocus>");
			dataBuff.append("<objContext><![CDATA[1]]></objContext>");
			dataBuff.append("<forcedSave><![CDATA[true]]></forcedSave>");
			dataBuff.append("<keyValue><![CDATA[1]]></keyValue>");
			dataBuff.append("<pkValues><![CDATA[" + refId
					+ "]]></pkValues>");
			dataBuff.append("<saveLevel><![CDATA[1]]></saveLevel>");
			dataBuff.append("<wrkflwProcInstId><![CDATA[" + prcInstId
					+ "]]></wrkflwProcInstId>");
			dataBuff.append("</Header0>");
			E12GenericUtility genericUtility = new E12GenericUtility();
			org.w3c.dom.Node detailNode = genericUtility.parseString(data)
					.getElementsByTagName("Detail1").item(0);
			if (detailNode != null) {
				dataBuff.append(genericUtility.serializeDom(detailNode, true));
				while ((detailNode = detailNode.getNextSibling()) != null
						&& detailNode.getNodeType() == 1
						&& detailNode.getNodeName().startsWith("Detail")) {
					dataBuff.append(genericUtility.serializeDom(detailNode,
							true));
				}
			}
			dataBuff.append("</Root>");
			WorkflowLogger.info("DDDDDDDDDDDDDDDDDDDDd :\n" + "[\n"
					+ dataBuff.toString() + "\n]");
			AppConnectParm appConnect = new AppConnectParm();
			InitialContext ctx = new InitialContext(appConnect.getProperty());
			masterStateful = (ibase.webitm.ejb.MasterStatefulLocal) ctx
					.lookup("ibase/MasterStatefulEJB/local");
			WorkflowLogger.info("Invoking MasterStateful processRequest.......");

			// Upload mode is set before the user info and the request. It is reset to false only
			// after a reply arrives; on failure the bean is removed in finally without the reset.
			masterStateful.setDataUpload(true);
			UserInfoBean userInfo = createUserInfo(userId, siteCode);
			masterStateful.setUserInfo(userInfo);

			retString = masterStateful.processRequest(new String[] { userId, "" },
					"", true, dataBuff.toString(), false, conn);
			WorkflowLogger.info("Return string from MasterStateful processRequest :["
					+ retString + "]");
			masterStateful.setDataUpload(false);
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			throw new BaseException(e);
		} finally {
			try {
				if (masterStateful != null) {
					masterStateful.remove();
					masterStateful = null;
				}
			} catch (Exception e) {
			}
		}
		return retString;
	}

	/**
	 * Uses the same header and bean call as callProcessRequest. Every run of Detail children under
	 * Header0 (or Root) is copied, not only the run that starts at Detail1, and only the length of
	 * data is logged.
	 */
	private String callProcessRequestAllDetail(String userId, String siteCode,
			String objName, String editFlag, String prcInstId, String data,
			String refId, Connection conn) throws BaseException {
		WorkflowLogger.info("callProcessRequestAllDetail for "
				+ "userId :[" + userId + "] " + "siteCode :[" + siteCode + "] "
				+ "objName :[" + objName + "] " + "editFlag :[" + editFlag
				+ "] " + "prcInstId :[" + prcInstId + "] " + "refId :["
				+ refId + "] " + "\n data.length() :[" + data.length() + "]");
		String retString = "";
		ibase.webitm.ejb.MasterStatefulLocal masterStateful = null;
		try {
			if (userId == null || (userId != null && userId.length() == 0))
				userId = "SYSTEM";
			WorkflowLogger.info("userId :[" + userId + "]");
			StringBuffer dataBuff = new StringBuffer("<Root>");
			dataBuff.append("<Header0>");
			dataBuff.append("<objName><![CDATA[" + objName + "]]></objName>");
			dataBuff.append("<pageContext><![CDATA[2]]></pageContext>");
			dataBuff.append("<editFlag><![CDATA[" + editFlag
					+ "]]></editFlag>");
			dataBuff.append("<focusedColumn><![CDATA[]]></focusedColumn>");
			dataBuff.append("<action><![CDATA["
					+ ((editFlag == "E") ? "EDIT" : "SAVE") + "]]></action>");
			dataBuff.append("<elementName><![CDATA[]]></elementName>");
			dataBuff.append("<taxKeyValue><![CDATA[]]></taxKeyValue>");
			dataBuff.append("<taxInFocus><![CDATA[false]]></taxInFocus>");
			dataBuff.append("<objContext><![CDATA[1]]></objContext>");
			dataBuff.append("<forcedSave><![CDATA[true]]></forcedSave>");
			dataBuff.append("<keyValue><![CDATA[1]]></keyValue>");
			dataBuff.append("<pkValues><![CDATA[" + refId
					+ "]]></pkValues>");
			dataBuff.append("<saveLevel><![CDATA[1]]></saveLevel>");
			dataBuff.append("<wrkflwProcInstId><![CDATA[" + prcInstId
					+ "]]></wrkflwProcInstId>");
			dataBuff.append("</Header0>");
			E12GenericUtility genericUtility = new E12GenericUtility();
			org.w3c.dom.Node detailNode = genericUtility.parseString(data)
					.getElementsByTagName("Detail1").item(0);
			// Input without a Header0 element falls back to the Root element, where the Detail
			// records then sit.
			org.w3c.dom.Node headerNode = genericUtility.parseString(data)
					.getElementsByTagName("Header0").item(0);
			if (headerNode == null)
				headerNode = genericUtility.parseString(data)
						.getElementsByTagName("Root").item(0);
			// Children are read from the first Header0 (or Root) of a second parse of data, not
			// from the document that gave Detail1. A forward sibling walk starts only at a Detail
			// child not directly preceded by another Detail element, so each Detail element is
			// serialized once.
			org.w3c.dom.NodeList detailNodeList = headerNode.getChildNodes();
			int detailNodeListlen = detailNodeList.getLength();
			for (int i = 0; i < detailNodeListlen; i++) {
				detailNode = detailNodeList.item(i);
				// Example: children Detail1, Detail2, a text node, then Detail2 give two starting
				// points. The first run copies Detail1 and Detail2 and stops at the text node; the
				// second copies the last Detail2.
				if (detailNode != null
						&& detailNode.getNodeName().startsWith("Detail")
						&& (detailNode.getPreviousSibling() == null
						|| !detailNode.getPreviousSibling().getNodeName().startsWith("Detail"))) {
					dataBuff.append(genericUtility.serializeDom(detailNode,
							true));
					while ((detailNode = detailNode.getNextSibling()) != null
							&& detailNode.getNodeType() == 1
							&& detailNode.getNodeName().startsWith("Detail")) {
						dataBuff.append(genericUtility.serializeDom(detailNode,
								true));
					}
				}
			}
			// The closing tag follows all runs, so data without Detail children produces a request
			// holding only the header.
			dataBuff.append("</Root>");
			WorkflowLogger.info("DDDDDDDDDDDDDDDDDDDDd :\n" + "[\n"
					+ dataBuff.toString() + "\n]");
			
			AppConnectParm appConnect = new AppConnectParm();
			InitialContext ctx = new InitialContext(appConnect.getProperty());
			masterStateful = (ibase.webitm.ejb.MasterStatefulLocal) ctx
					.lookup("ibase/MasterStatefulEJB/local");
			WorkflowLogger.info("Invoking MasterStateful processRequest.......");

			UserInfoBean userInfo = createUserInfo(userId, siteCode);
			masterStateful.setUserInfo(userInfo);
			
			retString = masterStateful.processRequest(new String[] { userId, "" },
					"", true, dataBuff.toString(), false, conn);
			WorkflowLogger.info("Return string from MasterStateful processRequest :["
					+ retString + "]");
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			throw new BaseException(e);
		} finally {
			try {
				if (masterStateful != null) {
					masterStateful.remove();
					masterStateful = null;
				}
			} catch (Exception e) {
			}
		}
		return retString;
	}

	/**
	 * Reduces the transaction XML to records and columns flagged isChg="1" and wraps them in a
	 * Root. Records are sought among the children of the first Header0, or of the first Root when
	 * Header0 is missing or has no child named Detail…; the result is logged and returned.
	 */
	private String getChangedDataString(String transInfo, String refId)
			throws BaseException {
		WorkflowLogger.info("transInfo [" + transInfo + "]");
		StringBuffer retString = null;
		StringBuffer chgBuffer = new StringBuffer();
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			new XMLUtility();
			org.w3c.dom.Document transInfoDom = XMLUtility
					.parseString(transInfo);
			org.w3c.dom.NodeList headerNodeList = transInfoDom
					.getElementsByTagName("Header0");
			org.w3c.dom.Node headerNode = headerNodeList.item(0);
			org.w3c.dom.Node detailNode = null;
			// Set on the first Header0 child whose name begins with "Detail". The scan stops there
			// because only the presence matters.
			boolean isDetailNodePresent = false;
			if (headerNode != null) {
				org.w3c.dom.NodeList headerChlidList = headerNode.getChildNodes();
				int noOfHeaderChlid = headerChlidList.getLength();
				for (int recCtr = 0; recCtr < noOfHeaderChlid; recCtr++) {
					detailNode = headerChlidList.item(recCtr);
					String headerChlidName = detailNode.getNodeName();
					if (headerChlidName.startsWith("Detail")) {
						isDetailNodePresent = true;
						break;
					}
				}
			}
			
			BaseLogger.log("3",null,null,"isDetailNodePresent :: [" + isDetailNodePresent+ "]");
			
			// The Root fallback also covers input with no Header0 element at all, since the flag
			// then stays false.
			if (!isDetailNodePresent) {
				headerNodeList = transInfoDom.getElementsByTagName("Root");
				headerNode = headerNodeList.item(0);
			}
			if (headerNode != null) {
				org.w3c.dom.NodeList headerChlidList = headerNode.getChildNodes();
				int noOfHeaderChlid = headerChlidList.getLength();
				for (int recCtr = 0; recCtr < noOfHeaderChlid; recCtr++) {
					detailNode = headerChlidList.item(recCtr);
					String headerChlidName = detailNode.getNodeName();
					if (headerChlidName.startsWith("Detail")) {
						// Take only changed records
						org.w3c.dom.NamedNodeMap detAttrNodesMap = detailNode
								.getAttributes();
						// Records without isChg, or with any value other than "1", are dropped
						// together with all their columns.
						String recChg = detAttrNodesMap.getNamedItem("isChg") != null ? detAttrNodesMap
								.getNamedItem("isChg").getNodeValue()
								: null;
						if (recChg != null && recChg.equals("1")) {
							String domId = detAttrNodesMap
									.getNamedItem("domID") != null ? detAttrNodesMap
									.getNamedItem("domID").getNodeValue()
									: "";
							String dbId = detAttrNodesMap
									.getNamedItem("dbID") != null ? detAttrNodesMap
									.getNamedItem("dbID").getNodeValue()
									: "";
							String objCtx = detAttrNodesMap
									.getNamedItem("objContext") != null ? detAttrNodesMap
									.getNamedItem("objContext").getNodeValue()
									: "";
							// The rebuilt element name is "Detail" plus the objContext attribute,
							// not the source element's name. A record with objContext="2",
							// domID="3" and dbID="7" becomes <Detail2 domID='3' objContext='2'
							// dbID='7' >. A record lacking objContext becomes a bare Detail
							// element with empty attributes.
							chgBuffer
									.append("<Detail")
									.append(objCtx)
									.append(" domID='" + domId + "'")
									.append(" objContext='" + objCtx + "'")
									.append(" dbID='" + dbId + "' >");
							org.w3c.dom.NodeList detailChlidList = detailNode
									.getChildNodes();
							int noOfDeatilChlid = detailChlidList.getLength();
							for (int colCtr = 0; colCtr < noOfDeatilChlid; colCtr++) {
								org.w3c.dom.Node colNode = detailChlidList
										.item(colCtr);
								org.w3c.dom.NamedNodeMap colAttrNodesMap = colNode
										.getAttributes();
								// Text nodes among a record's children have no attribute map, so
								// the null check skips them; only columns carrying isChg="1" are
								// serialized.
								String colChg = colAttrNodesMap != null ? (colAttrNodesMap
										.getNamedItem("isChg") != null ? colAttrNodesMap
										.getNamedItem("isChg").getNodeValue()
										: null)
										: null;
								if (colChg != null && colChg.equals("1")) {
									chgBuffer.append(genericUtility
											.serializeDom(colNode, true));
								}
							}
							chgBuffer.append("</Detail").append(objCtx)
									.append(">");
						}
					}
				}
				retString = new StringBuffer("<Root>");
				// The check looks for the text "<Detail1 " that starts a changed header record
				// written above. Only when there is none is a Detail1 element holding only
				// tran_id=refId put in front of the changed records, so the save always carries
				// the header key.
				if (chgBuffer.indexOf("<Detail1 ") == -1) {
					// Example: with refId R1 and only a changed Detail2, the result is
					// <Root><Detail1 dbID="R1" domID='1'
					// objContext='1'><tran_id><![CDATA[R1]]></tran_id></Detail1>, then the Detail2
					// record, then </Root>.
					retString
							.append("<Detail1 dbID=\""
									+ refId
									+ "\" domID='1' objContext='1'>"
									+ "<tran_id><![CDATA["
									+ refId
									+ "]]></tran_id>"
									+ "</Detail1>")
							.append(chgBuffer.toString());
				} else {
					retString.append(chgBuffer.toString());
				}
				retString.append("</Root>");
			}
		}

		catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			throw new BaseException(e);
		}
		WorkflowLogger.info("retString [" + retString.toString() + "]");
		return retString.toString();
	}

	/**
	 * Builds a JNDI context from the application connection properties. Any failure other than a
	 * BaseException is wrapped in one.
	 */
	private InitialContext getInitialContext() throws BaseException {
		javax.naming.InitialContext ctx = null;
		try {
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new javax.naming.InitialContext(appConnect.getProperty());
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			throw new BaseException(e);
		}
		return ctx;
	}

	/**
	 * Resolves the user the master-bean request runs under. loginCode is matched against
	 * USERS.ENTITY_CODE on the "Driver" connection; a non-blank CODE in the first matching row
	 * replaces it, and EMP_CODE and TRANS_DB are kept, defaulting to empty strings. Any exception
	 * is printed and swallowed, so the caller may get null or a bean without employee info.
	 */
	private UserInfoBean createUserInfo(String loginCode, String loginSite) {
		java.sql.Connection conn = null;
		Connection transDBConn = null;
		java.sql.PreparedStatement pstmt = null;
		java.sql.ResultSet rs = null;
		java.sql.PreparedStatement pstmtUserCode = null;
		java.sql.ResultSet rsUserCode = null;
		String sql = "";
		ConnDriver connDriver = null;
		UserInfoBean userInfo = null;
		try {
			// loginCode
			connDriver = new ConnDriver();
			conn = connDriver.getConnectDB("Driver");
			String userID = "";
			String empCode = "";
			String transDB = "";
			String getUserIDSql = "SELECT CODE, EMP_CODE, TRANS_DB FROM USERS WHERE ENTITY_CODE = ?";
			pstmtUserCode = conn.prepareStatement(getUserIDSql);
			pstmtUserCode.setString(1, loginCode);
			rsUserCode = pstmtUserCode.executeQuery();
			if (rsUserCode.next()) {
				userID = rsUserCode.getString("CODE") == null ? ""
						: rsUserCode.getString("CODE");
				empCode = rsUserCode.getString("EMP_CODE") == null ? ""
						: rsUserCode.getString("EMP_CODE");
				transDB = rsUserCode.getString("TRANS_DB") == null ? ""
						: rsUserCode.getString("TRANS_DB");
			}
			if (userID.trim().length() > 0)
				loginCode = userID;
			BaseLogger.log("3",null,null,"loginCode =[" + loginCode + "], empCode =[" + empCode
					+ "]");

			// loginSite
			if (loginSite == null || loginSite.trim().length() == 0) {
				// The site comes from EMPLOYEE.EMP_SITE only when none was given, and the query
				// runs on the connection named by TRANS_DB. With no matching row, loginSite stays
				// as passed.
				sql = "SELECT EMP_SITE FROM EMPLOYEE WHERE EMP_CODE = ? ";
				transDBConn = connDriver.getConnectDB(transDB);
				pstmt = transDBConn.prepareStatement(sql);
				pstmt.setString(1, empCode);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					loginSite = rs.getString("EMP_SITE");
				}
			}

			// Example: ENTITY_CODE E1 mapped to CODE U1, EMP_CODE 100 and TRANS_DB DB1 gives login
			// code U1, the site of employee 100 in DB1, and transaction database DB1.
			userInfo = new UserInfoBean();
			userInfo.setLoginCode(loginCode);
			userInfo.setSiteCode(loginSite);
			userInfo.setTransDB(transDB);

			AppConnectParm appConnect = new AppConnectParm();
			new InitialContext(appConnect.getProperty());
			// Employee info is fetched last, from the resolved login code, site and transaction
			// database, so it reflects any substitution made above.
			CommonDBAccessEJB dbAccess = new CommonDBAccessEJB();
			userInfo.setEmpInfo(dbAccess.getEmpInfo(userInfo.getLoginCode(),
					userInfo.getSiteCode(), userInfo.getTransDB()));

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Result sets, statements and both connections are closed here whatever happened
			// above. Closing stops at the first close that throws, and that exception is ignored.
			try {
				if (rsUserCode != null) {
					rsUserCode.close();
					rsUserCode = null;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmtUserCode != null) {
					pstmtUserCode.close();
					pstmtUserCode = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
				if (transDBConn != null) {
					transDBConn.close();
					transDBConn = null;
				}
			} catch (Exception e) {
			}
		}
		return userInfo;
	}

}
