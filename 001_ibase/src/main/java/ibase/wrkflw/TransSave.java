/*
 * Saves a workflow activity's transaction data through the MasterStateful remote bean and records
 * the outcome on the activity. The four-argument saveChangeInTrans splits the process instance id
 * into process, instance, activity and sequence parts. It loads that activity's input map and
 * hands its object name, reference id and full XML to the seven-argument form. That form sends the
 * whole XML for an add ("A"); for any other flag it sends a reduced XML of changed records built
 * by getChangedDataString. callProcessRequest wraps that XML in a Header0 request. The reply is
 * read for a transaction id or an error description, wrapped in a ROOT/STATUS/RESULT document and
 * passed to updateActivityStatus.
 */
package ibase.wrkflw;

import ibase.system.config.AppConnectParm;
import ibase.utility.BaseException;
import ibase.utility.E12GenericUtility;
import ibase.utility.XMLUtility;
import ibase.webitm.ejb.MasterStatefulRemote;
import ibase.wrkflw.utility.WorkflowLogger;
import ibase.wrkflw.utility.WorkflowProcessIdGenerator;

import java.util.HashMap;

import javax.ejb.Stateless;
import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class TransSave implements TransSaveLocal, TransSaveRemote {
	/**
	 * Resolves the activity's stored input and delegates to the seven-argument form. It returns an
	 * empty string on every path that does not throw, so the save result is reported only through
	 * the activity status set inside that call.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String saveChangeInTrans(String entityId, String prcInstId, String performerCode,
			String editFlag) throws BaseException {
		WorkflowLogger.info("Saving Transaction in ITM prcInstId :[" + prcInstId + "] performerCode :["
				+ performerCode + "] editFlag :[" + editFlag + "] ");
		String retString = "";
		try {
			// All four ids are carved out of prcInstId by the shared generator. instanceId and
			// seqId must be numeric text, otherwise parseInt throws NumberFormatException, which
			// the generic catch wraps in BaseException.
			String processId = WorkflowProcessIdGenerator.getInstance().getProcessId(prcInstId);
			String instanceId = WorkflowProcessIdGenerator.getInstance().getInstanceId(prcInstId);
			String activityId = WorkflowProcessIdGenerator.getInstance().getActivityId(prcInstId);
			String seqId = WorkflowProcessIdGenerator.getInstance().getSeqId(prcInstId);
			WorkflowProcessDataMangerEJB workflowProcessDataManger = new WorkflowProcessDataMangerEJB();
			HashMap paramMap = workflowProcessDataManger.getProcessInputData(processId, Integer
					.parseInt(instanceId), activityId, Integer.parseInt(seqId));
			workflowProcessDataManger = null;
			WorkflowLogger.info("paramMap " + paramMap);
			// A missing key yields null. A null $XML_DATA_ALL fails in the inner method's opening
			// log, which calls transInfo.length().
			String objName = (String) paramMap.get("$OBJ_NAME");
			String refId = (String) paramMap.get("$REF_ID");
			String transInfo = (String) paramMap.get("$XML_DATA_ALL");
			saveChangeInTrans(objName, refId, entityId, prcInstId, transInfo, performerCode, editFlag);			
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
	 * Returns the raw processRequest reply, not the ROOT status document built below. transInfo
	 * must be non-null because its length is logged before the try block, so a null there escapes
	 * as an unwrapped NullPointerException.
	 */
	public String saveChangeInTrans(String objName, String refId, String entityId, String prcInstId,
			String transInfo, String performerCode, String editFlag) throws BaseException {
		WorkflowLogger.info("Saving Transaction in ITM objName [" + objName + "] "+
				"refId [" + refId + "] "+
				"entityId [" + entityId + "] prcInstId :[" + prcInstId + "] performerCode :["
				+ performerCode + "] editFlag :[" + editFlag + "] \ntransInfo length :["
				+ transInfo.length() + "]");
		String retString = "";
		try {
			// siteCode stays empty for every request built here.
			String siteCode = "";
			// Only "A", in any letter case, takes the add path with the full XML. Every other
			// value, null included, takes the edit path and is sent as "E".
			if ("A".equalsIgnoreCase(editFlag)) {
				retString = callProcessRequest(entityId, siteCode, objName, "A", prcInstId,
						transInfo, refId);
			} else {
				// getChangedDataString returns null when transInfo has no Header0, and then the
				// full XML is sent unchanged. Otherwise its result is never empty, because it
				// always holds a Root with at least a Detail1.
				String chgDataStr = getChangedDataString(transInfo, refId);
				if (chgDataStr != null && chgDataStr.length() > 0) {
					transInfo = chgDataStr;
				}
				retString = callProcessRequest(entityId, siteCode, objName, "E", prcInstId, transInfo, refId);
			}
			String resultStr = "";
			String statusStr = "";
			String activityStatus = "";
			WorkflowLogger.info("retString [" + retString + "]");
			// Success is decided only by the absence of the text "<Errors>" in the reply, which
			// must then parse as XML.
			if (retString.indexOf("<Errors>") == -1) {
				XMLUtility xmlUtility = new XMLUtility();
				Document transInfoDom = xmlUtility.parseString(retString);
				// TRAN_ID is tried before TranID. If neither has text, resultStr stays empty, yet
				// the status is still reported as success.
				Node tranIdNode = transInfoDom.getElementsByTagName("TRAN_ID").item(0);
				if (tranIdNode == null) {
					tranIdNode = transInfoDom.getElementsByTagName("TranID").item(0);
				}
				if (tranIdNode != null && tranIdNode.getFirstChild() != null) {
					resultStr = tranIdNode.getFirstChild().getNodeValue();
				}
				// activityStatus is "2" on both branches, so statusStr alone tells the outcome:
				// "1" for success, "0" for an error.
				activityStatus = "2";
				statusStr = "1";
			} else {
				E12GenericUtility genericUtility = new E12GenericUtility();
				Document retStringDom = genericUtility.parseString(retString);
				// Only the first description element is used, and its text is wrapped back into
				// description tags inside resultStr.
				Node description = retStringDom.getElementsByTagName("description").item(0);
				if (description != null && description.getFirstChild() != null) {
					resultStr = "Error Description :<description>"
							+ description.getFirstChild().getNodeValue() + "</description>";
				} else {
					resultStr = "Error With No Description";
				}
				activityStatus = "2";
				statusStr = "0";
			}
			WorkflowLogger.info("Result of Trans Save activity activityStatus :[" + activityStatus
					+ "] resultStr :[" + resultStr + "] statusStr :[" + statusStr + "]");
			// For a save whose reply carries transaction id T1, this gives
			// <ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA[T1]]></RESULT></ROOT>.
			String resultXmlStr = "<ROOT><STATUS><![CDATA[" + statusStr + "]]></STATUS><RESULT><![CDATA["
					+ resultStr + "]]></RESULT></ROOT>";
			AppConnectParm appConnect = new AppConnectParm();
			InitialContext ctx = new InitialContext(appConnect.getProperty());
			WorkflowProcessInstanceMonitorEJB workflowProcessInstanceMonitor = new WorkflowProcessInstanceMonitorEJB();
			WorkflowLogger.info("Calling workflowProcessInstanceMonitor.updateActivityStatus with '"
					+ activityStatus + "' from transSave");
			// Error code, error string and remarks go as null, and the edit flag goes as "E" for
			// both add and edit saves. The ROOT document travels as the last argument.
			workflowProcessInstanceMonitor.updateActivityStatus(prcInstId, activityStatus, null, null,
					null, performerCode, "E", resultXmlStr);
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
	 * Builds a Header0 request from the arguments plus the Detail elements of data. It sends the
	 * request to a freshly looked-up MasterStateful bean and returns its reply text.
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	private String callProcessRequest(String userId, String siteCode, String objName, String editFlag,
			String prcInstId, String data, String refId) throws BaseException {
		WorkflowLogger.info("callProcessRequest for userId :[" + userId + "] siteCode :[" + siteCode
				+ "] objName :[" + objName + "] editFlag :[" + editFlag + "] prcInstId :["
				+ prcInstId + "] refId :[" + refId + "] \n data.length() :[" + data.length() + "]");
		String retString = "";
		MasterStatefulRemote masterStateful = null;
		try {
			// A null or empty user id is replaced by SYSTEM before it is sent as the first element
			// of the user array.
			if (userId == null || (userId != null && userId.length() == 0)) {
				userId = "SYSTEM";
			}
			WorkflowLogger.info("userId :[" + userId + "]");
			// Header fields other than objName, editFlag, action, pkValues and wrkflwProcInstId
			// are fixed: pageContext 2, objContext 1, keyValue 1, saveLevel 1 and forcedSave true.
			StringBuffer dataBuff = new StringBuffer("<Root>");
			dataBuff.append("<Header0>");
			dataBuff.append("<objName><![CDATA[" + objName + "]]></objName>");
			dataBuff.append("<pageContext><![CDATA[2]]></pageContext>");
			dataBuff.append("<editFlag><![CDATA[" + editFlag + "]]></editFlag>");
			dataBuff.append("<focusedColumn><![CDATA[]]></focusedColumn>");

			// The seven-argument method passes the literal "E" on its edit path, which yields
			// EDIT; its "A" yields SAVE.
			dataBuff.append("<action><![CDATA["
					+ (editFlag == "E" ? "EDIT"
							: "SAVE") + "]]></action>");
			dataBuff.append("<elementName><![CDATA[]]></elementName>");
			dataBuff.append("<taxKeyValue><![CDATA[]]></taxKeyValue>");
			dataBuff.append("<taxInFocus><![CDATA[false]]></taxInFocus>");
			dataBuff.append("<objContext><![CDATA[1]]></objContext>");
			dataBuff.append("<forcedSave><![CDATA[true]]></forcedSave>");
			dataBuff.append("<keyValue><![CDATA[1]]></keyValue>");
			dataBuff.append("<pkValues><![CDATA[" + refId + "]]></pkValues>");
			dataBuff.append("<saveLevel><![CDATA[1]]></saveLevel>");
			dataBuff.append("<wrkflwProcInstId><![CDATA["+prcInstId+"]]></wrkflwProcInstId>");
			dataBuff.append("</Header0>");
			E12GenericUtility genericUtility = new E12GenericUtility();
			// Only the first Detail1 and the element siblings directly after it whose names start
			// with Detail are copied. The loop stops at the first other node, a whitespace text
			// node included. Without a Detail1, only the header is sent.
			Document dataDom = genericUtility.parseString(data);
			Node detailNode = dataDom.getElementsByTagName("Detail1").item(0);
			if (detailNode != null) {
				dataBuff.append(genericUtility.serializeDom(detailNode, true));
				Node endDetail = null;
				// append the directly following Detail elements
				while ((detailNode = detailNode.getNextSibling()) != null
						&& detailNode.getNodeType() == Node.ELEMENT_NODE
						&& detailNode.getNodeName().startsWith("Detail")) {
					dataBuff.append(genericUtility.serializeDom(detailNode, true));
				}
			}
			dataBuff.append("</Root>");
			WorkflowLogger.info("DDDDDDDDDDDDDDDDDDDDd :\n[\n" + dataBuff.toString() + "\n]");
			AppConnectParm appConnect = new AppConnectParm();
			InitialContext ctx = new InitialContext(appConnect.getProperty());
			// Each call looks up its own stateful instance by this JNDI name.
			masterStateful = (MasterStatefulRemote) ctx
					.lookup("ibase/MasterStatefulEJB/remote");
			WorkflowLogger.info("Invoking MasterStateful processRequest.......");
			// The user array holds the user id and an empty second entry, and the reply string is
			// returned as is.
			retString = masterStateful.processRequest(new String[] { userId, "" }, "", true, dataBuff
					.toString(), false, null);
			WorkflowLogger
					.info("Return string from MasterStateful processRequest :[" + retString + "]");
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			throw new BaseException(e);
		} finally {
			// The stateful bean is removed after every call, whether or not it succeeded. Any
			// failure during removal is swallowed, so it cannot replace the result or the original
			// exception.
			try {
				if (masterStateful != null) {
					masterStateful.remove();
					masterStateful = null;
				}
			} catch (Exception e) {
				// failures while releasing the bean are ignored
			}
		}
		return retString;
	}

	/**
	 * Reduces transInfo to the records and columns marked isChg="1". It returns null when there is
	 * no Header0 element.
	 */
	@SuppressWarnings("deprecation")
	private String getChangedDataString(String transInfo, String refId) throws BaseException {
		WorkflowLogger.info("transInfo [" + transInfo + "]");
		StringBuffer retString = null;
		StringBuffer chgBuffer = new StringBuffer();
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			XMLUtility xmlUtility = new XMLUtility();
			Document transInfoDom = xmlUtility.parseString(transInfo);
			NodeList headerNodeList = transInfoDom.getElementsByTagName("Header0");
			Node headerNode = headerNodeList.item(0);
			if (headerNode != null) {
				NodeList headerChlidList = headerNode.getChildNodes();
				NodeList detailChlidList = null;
				int noOfHeaderChlid = headerChlidList.getLength();
				int noOfDeatilChlid = 0;
				// Record elements are the Header0 children whose names start with Detail. A record
				// whose isChg is absent or not "1" is left out together with all its columns.
				for (int recCtr = 0; recCtr < noOfHeaderChlid; recCtr++) {
					Node detailNode = headerChlidList.item(recCtr);
					String headerChlidName = detailNode.getNodeName();
					if (headerChlidName.startsWith("Detail")) {
						NamedNodeMap detAttrNodesMap = detailNode.getAttributes();
						String recChg = (detAttrNodesMap.getNamedItem("isChg") != null) ? detAttrNodesMap
								.getNamedItem("isChg").getNodeValue()
								: null;
						if (recChg != null && recChg.equals("1")) {
							String domId = (detAttrNodesMap.getNamedItem("domID") != null) ? detAttrNodesMap
									.getNamedItem("domID").getNodeValue()
									: "";
							String dbId = (detAttrNodesMap.getNamedItem("dbID") != null) ? detAttrNodesMap
									.getNamedItem("dbID").getNodeValue()
									: "";
							String objCtx = (detAttrNodesMap.getNamedItem("objContext") != null) ? detAttrNodesMap
									.getNamedItem("objContext").getNodeValue()
									: "";
							// The record tag is rebuilt as Detail plus the objContext value,
							// keeping domID, objContext and dbID. A missing attribute becomes
							// empty, so a record without objContext is written as <Detail
							// domID=...>.
							chgBuffer.append("<Detail").append(objCtx).append(" domID='").append(
									domId).append("'").append(" objContext='").append(objCtx).append(
									"'").append(" dbID='").append(dbId).append("' >");
							detailChlidList = detailNode.getChildNodes();
							noOfDeatilChlid = detailChlidList.getLength();

							for (int colCtr = 0; colCtr < noOfDeatilChlid; colCtr++) {
								Node colNode = detailChlidList.item(colCtr);
								// Text nodes have no attributes, so the null check lets them fall
								// through, and only columns with isChg="1" are serialized.
								NamedNodeMap colAttrNodesMap = colNode.getAttributes();
								String colChg = (colAttrNodesMap != null && colAttrNodesMap
										.getNamedItem("isChg") != null) ? colAttrNodesMap
										.getNamedItem("isChg").getNodeValue() : null;
								if (colChg != null && colChg.equals("1")) {
									chgBuffer.append(genericUtility.serializeDom(colNode, true));
								}
							}
							chgBuffer.append("</Detail").append(objCtx).append(">");
						}

					}
				}
				retString = new StringBuffer("<Root>");
				// If no changed Detail1 record was written, a Detail1 carrying refId as dbID and
				// tran_id is put first. With refId R1 and one changed Detail2 column qty, this
				// gives <Root><Detail1 dbID="R1" ...><tran_id>R1</tran_id></Detail1><Detail2
				// ...><qty ...></Detail2></Root>. No whitespace separates these elements, so
				// callProcessRequest's sibling walk picks up all of them.
				if (chgBuffer.indexOf("<Detail1 ") == -1) {
					retString.append("<Detail1 dbID=\"" + refId
							+ "\" domID='1' objContext='1'><tran_id><![CDATA[" + refId
							+ "]]></tran_id></Detail1>").append(chgBuffer.toString());
				} else {
					retString.append(chgBuffer.toString());
				}
				retString.append("</Root>");
			}
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			throw new BaseException(e);
		}
		WorkflowLogger.info("chgBuffer [" + chgBuffer.toString() + "]");
		return retString != null ? retString.toString() : null;
	}

	/**
	 * Builds a naming context from the AppConnectParm properties and wraps any non-BaseException
	 * failure in BaseException.
	 */
	private InitialContext getInitialContext() throws BaseException {
		InitialContext ctx = null;
		try {
			AppConnectParm appConnect = new AppConnectParm();
			ctx = new InitialContext(appConnect.getProperty());
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			throw new BaseException(e);
		}
		return ctx;
	}
}
