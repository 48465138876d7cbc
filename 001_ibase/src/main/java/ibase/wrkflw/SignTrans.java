/*
 * Records a pending signature line in OBJ_SIGN_TRANS for a workflow process instance, stores the
 * transaction XML with it, and then notifies signers by mail and, in the context variant, by push
 * notification. The entry points either read the object name, reference series, reference id and
 * XML from the workflow's input data or take them as arguments. They skip instances already
 * present and insert at the next line number for the reference. The instance field conn carries
 * one transaction through the helpers that read it, so it must be opened before
 * getMaxLineNoSignTransRole, getProcessInstanceId or sendMail run. Each entry point commits or
 * rolls back and closes it in its finally block. Results are small ROOT/STATUS/RESULT XML strings:
 * STATUS 1 for success or an existing instance, and 0 for an error reported through the error
 * mail.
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
import ibase.webitm.notification.ejb.PublishPushNotificationEJB;
import ibase.webitm.utility.ITMException;
import ibase.wrkflw.utility.WorkflowLogger;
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
import java.util.HashMap;
import java.util.Properties;

import javax.ejb.Stateless;
import javax.naming.InitialContext;

import oracle.jdbc.OracleConnection;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * Stateless session bean serving both the local and the remote signing interface.
 */
@Stateless
public class SignTrans implements SignTransLocal, SignTransRemote {

	/**
	 * Shared by the nine-argument insertSign and the ten-argument insertSignCtx with
	 * getMaxLineNoSignTransRole, getProcessInstanceId and sendMail; those helpers read it without
	 * opening it. The entry points use it with auto-commit off and set it back to null after
	 * closing, so the next call starts from null.
	 */
	Connection conn = null;

	/**
	 * Works from a process instance id alone. It returns status 1 "Already Exists" when
	 * OBJ_SIGN_TRANS already holds the instance. Otherwise it splits the id into process,
	 * instance, activity and sequence parts, loads that activity's input data, and passes
	 * $OBJ_NAME, $REF_SER, $REF_ID and $XML_DATA_ALL to the nine-argument insertSign, returning
	 * its XML.
	 */
	@Override
	public String insertSign(String processInstanceId, String roleCodeSign, String entityCode, String formatCode,
			String xslFileName) throws RemoteException, BaseException {
		WorkflowLogger.info("[SignTrans]Inserting sign for processInstanceId [" + processInstanceId
				+ "] roleCodeSign :[" + roleCodeSign + "] entityCode :[" + entityCode + "] ");
		String retStr = new String();
		try {
			if (isInstExistInObjSignTrans(processInstanceId)) {
				return "<ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA[Already Exists]]></RESULT></ROOT>";
			}
			String processId = WorkflowProcessIdGenerator.getInstance().getProcessId(processInstanceId);
			String instanceId = WorkflowProcessIdGenerator.getInstance().getInstanceId(processInstanceId);
			String activityId = WorkflowProcessIdGenerator.getInstance().getActivityId(processInstanceId);
			String seqId = WorkflowProcessIdGenerator.getInstance().getSeqId(processInstanceId);
			WorkflowProcessDataMangerEJB workflowProcessDataManger = new WorkflowProcessDataMangerEJB();
			// The instance and sequence parts must parse as integers; a NumberFormatException
			// lands in the generic catch below and becomes a status 0 result.
			HashMap paramMap = workflowProcessDataManger.getProcessInputData(processId, Integer.parseInt(instanceId),
					activityId, Integer.parseInt(seqId));
			workflowProcessDataManger = null;
			WorkflowLogger.info("paramMap " + paramMap);
			// A missing key yields null. A null $XML_DATA_ALL throws from the delegate's first log
			// line, which runs before its own try, so the exception is caught here instead.
			String objName = (String) paramMap.get("$OBJ_NAME");
			String refSer = (String) paramMap.get("$REF_SER");
			String refId = (String) paramMap.get("$REF_ID");
			String transInfo = (String) paramMap.get("$XML_DATA_ALL");
			retStr = insertSign(processInstanceId, objName, refSer, refId, roleCodeSign, entityCode, transInfo, formatCode,
					xslFileName);
		} catch (BaseException be) {
			String workflowErrDirectory = sendErrMail(processInstanceId, "");
			retStr = "<ROOT><STATUS><![CDATA[0]]></STATUS><RESULT><![CDATA[Error Occured check in folder "
					+ workflowErrDirectory + " for detail ]]></RESULT></ROOT>";
			be.printStackTrace();
			WorkflowLogger.info("Exception occured : insertSign : [" + be.getMessage() + "]");
		} catch (Exception e) {
			String workflowErrDirectory = sendErrMail(processInstanceId, "");
			retStr = "<ROOT><STATUS><![CDATA[0]]></STATUS><RESULT><![CDATA[Error Occured check in folder "
					+ workflowErrDirectory + " for detail ]]></RESULT></ROOT>";
			e.printStackTrace();
			WorkflowLogger.info("Exception occured : insertSign : [" + e.getMessage() + "]");
		}
		return retStr;
	}

	/**
	 * Calls the ten-argument insertSignCtx with an empty signRightsChar; since that is not "K",
	 * its push notification goes out with the "approvals" type.
	 */
	@Override
	public String insertSignCtx(String processInstanceId, String roleCodeSign, String entityCode, String formatCode,
			String xslFileName, String signFor, String context1, String context2, String context3)
			throws RemoteException, BaseException {
		WorkflowLogger.info("[SignTransEJB]Inserting sign for processInstanceId [" + processInstanceId + "] roleCodeSign :["
				+ roleCodeSign + "] entityCode :[" + entityCode + "] with context1 [" + context1 + "] context2 ["
				+ context2 + "] context1 [" + context3 + "] ");
		boolean isError = false;
		String retStr = new String("");
		try {
			// The delegate already turns its own errors into status 0 strings and closes conn in
			// its finally, so this catch mostly sees exceptions thrown from that finally block.
			retStr = insertSignCtx( processInstanceId,  roleCodeSign,  entityCode,  formatCode,  xslFileName, signFor,  context1,  context2,  context3,						"");
		}

		catch (Exception e) {
			e.printStackTrace();
			String workflowErrDirectory = sendErrMail(processInstanceId, "");
			retStr = "<ROOT><STATUS><![CDATA[0]]></STATUS><RESULT><![CDATA[Error Occured check in folder "
					+ workflowErrDirectory + " for detail ]]></RESULT></ROOT>";
			isError = true;
			WorkflowLogger.info("Exception occured : insertSignCtx : [" + e.getMessage() + "]");
		} finally {
			// conn is normally null by now because the delegate resets it; commit or rollback only
			// runs if a connection was left open.
			try {
				if (conn != null) {
					if (isError) {
						conn.rollback();
					} else {
						conn.commit();
					}
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :SignTransEJB :insertSign :==>finally\n" + e.getMessage());
				WorkflowLogger.info("Exception occured : insertSignCtx : finally : [" + e.getMessage() + "]");
				throw new BaseException(e);
			}
		}
		return retStr;
	}


	/**
	 * Writes one OBJ_SIGN_TRANS row with status "U" at the next free line number for refSer and
	 * refId, stores transInfo, then mails the signers. It returns status 1 "Success" both when the
	 * instance already exists and after insertion. Any caught failure rolls the transaction back
	 * and returns status 0 with the error directory.
	 */
	@Override
	public String insertSign(String processInstanceId, String objName, String refSer, String refId, String roleCodeSign,
			String entityCode, String transInfo, String formatCode, String xslFileName)
			throws RemoteException, BaseException {
		WorkflowLogger.info("[SignTransEJB]Inserting sign for refSer :[" + refSer + "] refId :[" + refId
				+ "] roleCodeSign :[" + roleCodeSign + "] entityCode :[" + entityCode + "] transInfo.length() :["
				+ transInfo.length() + "]");
		boolean isError = false;
		String mQuery = null;
		PreparedStatement pStmt = null;
		String retStr = new String();
		String query = "";
		boolean updStatus = false;
		try {
			// The existence check uses a connection of its own, so an existing instance returns
			// before conn is opened.
			if (isInstExistInObjSignTrans(processInstanceId)) {
				retStr = "<ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA[Success]]></RESULT></ROOT>";
				return retStr;
			}
			// get connection
			conn = getConnection();
			// set autocommit to false
			conn.setAutoCommit(false);
			int noOfRows = 0;
			AppConnectParm appConnect = new AppConnectParm();
			InitialContext ctx = new InitialContext(appConnect.getProperty());

			DBAccessEJB dbAccessEJB = new DBAccessEJB();
			// Element 0 of the role lookup is bound to ROLE_TYPE and element 1 to ROLE_ENTITY;
			// element 1 is also passed to sendMail as the entity type, so the list needs at least
			// two entries.
			ArrayList roleInfoList = dbAccessEJB.getRoleInfoList(null, roleCodeSign);
			dbAccessEJB = null;

			int signTransLineNo = getMaxLineNoSignTransRole(refSer, refId, roleCodeSign);
			signTransLineNo = signTransLineNo + 1;
			WorkflowLogger.info("CommonConstants.DB_NAME ["+CommonConstants.DB_NAME+"] ");
			// the empty BLOB filled afterwards is Oracle's; other databases take the bytes in the insert
			if ("oracle".equalsIgnoreCase(CommonConstants.DB_NAME)) {
				// TRANS_INFO is a literal EMPTY_BLOB() here, so there are thirteen placeholders:
				// parameter 12 is MSG_FRM_FNAME and 13 is OBJ_NAME.
				String insertQuery = "INSERT INTO OBJ_SIGN_TRANS(REF_SER, REF_ID, LINE_NO, "
						+ "ROLE_CODE__SIGN, CREATE_DATE, SIGN_STATUS, TITLE, ROLE_TYPE, "
						+ "ROLE_ENTITY, ENTITY_CODE, PRC_INST__WF, TRANS_INFO, MSG_FRM_FNAME,OBJ_NAME) "
						+ "VALUES(?, ?, ?, ?, ?, ?, ?, ?, " + "?, ?, ?, EMPTY_BLOB(),?,?)";
				WorkflowLogger.info("Sign Trans ..Inserting into OBJ_SIGN_TRANS [" + insertQuery + "]");
				pStmt = conn.prepareStatement(insertQuery);
				pStmt.setString(1, refSer);
				pStmt.setString(2, refId);
				pStmt.setInt(3, signTransLineNo);
				pStmt.setString(4, roleCodeSign);
				pStmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
				// New rows start with SIGN_STATUS "U" and an empty TITLE.
				pStmt.setString(6, "U");
				pStmt.setString(7, "");
				pStmt.setString(8, (String) roleInfoList.get(0));
				pStmt.setString(9, (String) roleInfoList.get(1));
				pStmt.setString(10, entityCode);
				pStmt.setString(11, processInstanceId);
				// A null or empty XSL file name stores SQL NULL; type code 0 is
				// java.sql.Types.NULL.
				if (xslFileName != null && xslFileName.length() > 0) {
					pStmt.setString(12, xslFileName);
				} else {
					pStmt.setNull(12, 0);
				}
				pStmt.setString(13, objName);
				WorkflowLogger.info("Pstmt values refSer :[" + refSer + "], refId :[" + refId + "], lineNo :["
						+ signTransLineNo + "], roleCodeSign :[" + roleCodeSign + "], roleType :["
						+ (String) roleInfoList.get(0) + "], roleEntity :[" + (String) roleInfoList.get(1)
						+ "], entityCode :[" + entityCode + "], processInstanceId :[" + processInstanceId + "]");
				noOfRows = pStmt.executeUpdate();
				pStmt.close();
				pStmt = null;
				
				// Within this branch the database is Oracle, so the XMLType update is chosen and
				// updateXMLTypeStr writes the XML into TRANS_INFO_XML of the row just inserted.
				if ("oracle".equalsIgnoreCase(CommonConstants.DB_NAME)) {
					query = "UPDATE OBJ_SIGN_TRANS SET TRANS_INFO_XML = XMLType(?) WHERE REF_SER=? AND REF_ID=? AND LINE_NO=? ";
				} else {
					query = "SELECT TRANS_INFO FROM OBJ_SIGN_TRANS WHERE REF_SER=? AND REF_ID=? AND LINE_NO=? FOR UPDATE NOWAIT";
				}
				// Key values travel as strings with parallel type tags, and "Int" makes the helper
				// parse the line number back to an int. Both lists must stay the same length and
				// in placeholder order.
				ArrayList bindVarValues = new ArrayList();
				bindVarValues.add(refSer);
				bindVarValues.add(refId);
				bindVarValues.add(signTransLineNo + "");
				ArrayList bindVarTypes = new ArrayList();
				bindVarTypes.add("String");
				bindVarTypes.add("String");
				bindVarTypes.add("Int");
				if ("oracle".equalsIgnoreCase(CommonConstants.DB_NAME)) {
					updStatus = updateXMLTypeStr(conn, query, transInfo, bindVarValues, bindVarTypes);
				} else {
					updStatus = updateBlob(conn, query, transInfo, bindVarValues, bindVarTypes);
				}
				WorkflowLogger
						.info("[SignTransEJB]Insertion into OBJ_SIGN_TRANS done... updStatus [" + updStatus + "]");
				// Mail goes out only when the XML update touched a row; the inserted row stays
				// either way and is committed in finally.
				if (updStatus) {
					sendMail(objName, transInfo, refSer, refId, signTransLineNo, formatCode, entityCode,
							(String) roleInfoList.get(1), xslFileName);
				}
			} else {
				String insertQuery = "INSERT INTO OBJ_SIGN_TRANS(REF_SER, REF_ID, LINE_NO, "
						+ "ROLE_CODE__SIGN, CREATE_DATE, SIGN_STATUS, TITLE, ROLE_TYPE, "
						+ "ROLE_ENTITY, ENTITY_CODE, PRC_INST__WF, TRANS_INFO, MSG_FRM_FNAME,OBJ_NAME) "
						+ "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				WorkflowLogger.info("Sign Trans ..Inserting into OBJ_SIGN_TRANS [" + insertQuery + "]");
				pStmt = conn.prepareStatement(insertQuery);
				pStmt.setString(1, refSer);
				pStmt.setString(2, refId);
				pStmt.setInt(3, signTransLineNo);
				pStmt.setString(4, roleCodeSign);
				pStmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
				pStmt.setString(6, "U");
				pStmt.setString(7, "");
				pStmt.setString(8, (String) roleInfoList.get(0));
				pStmt.setString(9, (String) roleInfoList.get(1));
				pStmt.setString(10, entityCode);
				pStmt.setString(11, processInstanceId);
				// The bytes use the platform default charset. available() on a fresh
				// ByteArrayInputStream equals the array length, so the whole XML is bound as
				// TRANS_INFO at parameter 12, and MSG_FRM_FNAME moves to 13.
				byte[] encoded = transInfo.getBytes();
				ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(encoded);
				pStmt.setBinaryStream(12, byteArrayIn, byteArrayIn.available());
				if (xslFileName != null && xslFileName.length() > 0) {
					pStmt.setString(13, xslFileName);
				} else {
					pStmt.setNull(13, 0);
				}
				pStmt.setString(14, objName);
				WorkflowLogger.info("Pstmt values refSer :[" + refSer + "], refId :[" + refId + "], lineNo :["
						+ signTransLineNo + "], roleCodeSign :[" + roleCodeSign + "], roleType :["
						+ (String) roleInfoList.get(0) + "], roleEntity :[" + (String) roleInfoList.get(1)
						+ "], entityCode :[" + entityCode + "], processInstanceId :[" + processInstanceId + "]");

				noOfRows = pStmt.executeUpdate();
				pStmt.close();
				pStmt = null;
				// No separate XML write runs in this branch, so mail follows the insert directly.
				sendMail(objName, transInfo, refSer, refId, signTransLineNo, formatCode, entityCode,
						(String) roleInfoList.get(1), xslFileName);

			}
			retStr = "<ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA[Success]]></RESULT></ROOT>";
		} catch (BaseException be) {
			String workflowErrDirectory = sendErrMail(processInstanceId, "");
			retStr = "<ROOT><STATUS><![CDATA[0]]></STATUS><RESULT><![CDATA[Error Occured check in folder "
					+ workflowErrDirectory + " for detail ]]></RESULT></ROOT>";
			WorkflowLogger.info("Exception occured : insertSign : [" + be.getMessage() + "]");
			isError = true;
		} catch (Exception e) {
			String workflowErrDirectory = sendErrMail(processInstanceId, "");
			retStr = "<ROOT><STATUS><![CDATA[0]]></STATUS><RESULT><![CDATA[Error Occured check in folder "
					+ workflowErrDirectory + " for detail ]]></RESULT></ROOT>";
			e.printStackTrace();
			WorkflowLogger.info("Exception occured : insertSign : [" + e.getMessage() + "]");
			isError = true;
		} finally {
			// Commit or rollback happens here, after sendMail, so the mail is built while the row
			// is still uncommitted on conn. A failure while closing is rethrown as BaseException
			// rather than returned as XML.
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				if (conn != null) {
					if (isError) {
						conn.rollback();
					} else {
						conn.commit();
					}
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :SignTransEJB :insertSign :==>finally\n" + e.getMessage());
				throw new BaseException(e);
			}
		}
		return retStr;
	}

	/**
	 * Writes the XML into an existing BLOB. The given query must select that BLOB as its first
	 * column, and bind values are applied from index 1 in list order. Returns true only when a row
	 * was found and written; the cast below requires the driver's Blob to be an oracle.sql.BLOB.
	 */
	private boolean updateBlob(Connection con, String query, String dataStr, ArrayList bindVarValues,
			ArrayList bindVarTypes) throws BaseException {
		WorkflowLogger.info("query [" + query + "]");
		WorkflowLogger.info("bindVarTypes [" + bindVarTypes + "]");
		WorkflowLogger.info("bindVarValues [" + bindVarValues + "]");
		boolean updStatus = false;
		PreparedStatement pStmt = null;
		try {

			pStmt = con.prepareStatement(query);
			for (int ctr = 0; ctr < bindVarValues.size(); ctr++) {
				// Type tags are matched by substring: "String" binds with setString, "Int" is
				// parsed and bound with setInt, and any other tag leaves that placeholder unbound.
				if (((String) bindVarTypes.get(ctr)).indexOf("String") != -1) {
					pStmt.setString(ctr + 1, (String) bindVarValues.get(ctr));
				} else if (((String) bindVarTypes.get(ctr)).indexOf("Int") != -1) {
					pStmt.setInt(ctr + 1, Integer.parseInt((String) bindVarValues.get(ctr)));
				}
			}// end of for loop
			ResultSet rs = pStmt.executeQuery();

			if (rs.next()) {

				// Get the BLOB locator.
				Blob mapBlob = rs.getBlob(1);

				// Write to the Blob OutputStream.
				OutputStream blobOutputStream = ((BLOB) mapBlob).getBinaryOutputStream();
				byte[] dataByteArray = null;
				E12GenericUtility genericUtility = new E12GenericUtility();
				// XML declarations are removed, then everything after the first closing root tag
				// is cut off, with DocumentRoot checked before Root. "</DocumentRoot>" is 15
				// characters, so for "<DocumentRoot>x</DocumentRoot>junk" the end index is
				// 15+15=30 and "junk" is dropped. "</Root>" works the same way with 7.
				dataStr = genericUtility.remAllXmlDec(dataStr);
				if (dataStr != null && dataStr.length() > 0 && dataStr.indexOf("</DocumentRoot>") != -1) {
					dataStr = dataStr.substring(0, dataStr.indexOf("</DocumentRoot>") + 15);
					dataByteArray = (dataStr).getBytes();
				} else if (dataStr != null && dataStr.length() > 0 && dataStr.indexOf("</Root>") != -1) {
					dataStr = dataStr.substring(0, dataStr.indexOf("</Root>") + 7);
					dataByteArray = (dataStr).getBytes();
				}
				if (dataByteArray != null) {
					BaseLogger.log("3", null, null,
							"Writing to blob data of length [" + dataByteArray.length + "]");
				}
				// The stream writes into the selected BLOB locator in place; closing it flushes
				// the data before the caller commits.
				blobOutputStream.write(dataByteArray);

				blobOutputStream.close();
				updStatus = true;
			}
			rs.close();
			rs = null;

			pStmt.close();
			pStmt = null;

		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		} finally {
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println("Exception :SignTrans :updateBlob :==>finally\n" + e.getMessage());
				throw new BaseException(e);
			}

		}
		return updStatus;
	}

	/**
	 * Runs an UPDATE whose first placeholder takes the XML and whose remaining placeholders take
	 * the key values. Key values bind at ctr + 2: refSer at 2, refId at 3 and the line number at
	 * 4. Returns true when at least one row was updated.
	 */
	private boolean updateXMLTypeStr(Connection con, String query, String dataStr, ArrayList bindVarValues,
			ArrayList bindVarTypes) throws RemoteException, ITMException {
		BaseLogger.log("2", null, null, "@@@@ inside updateXMLType");
		WorkflowLogger.info("query [" + query + "]");
		WorkflowLogger.info("bindVarTypes [" + bindVarTypes + "]");
		WorkflowLogger.info("bindVarValues [" + bindVarValues + "]");
		boolean updStatus = false;
		PreparedStatement pStmt = null;
		OracleConnection oConnection = null;
		try {
			byte[] dataByteArray = null;
			E12GenericUtility genericUtility = new E12GenericUtility();
			// Same trimming as updateBlob. When neither closing tag is present, the string is
			// passed on unchanged.
			dataStr = genericUtility.remAllXmlDec(dataStr);
			if (dataStr != null && dataStr.length() > 0 && dataStr.indexOf("</DocumentRoot>") != -1) {
				dataStr = dataStr.substring(0, dataStr.indexOf("</DocumentRoot>") + 15);
				dataByteArray = (dataStr).getBytes();
			} else if (dataStr != null && dataStr.length() > 0 && dataStr.indexOf("</Root>") != -1) {
				dataStr = dataStr.substring(0, dataStr.indexOf("</Root>") + 7);
				dataByteArray = (dataStr).getBytes();
			}
			pStmt = con.prepareStatement(query);
			// The temporary CLOB is cached, lasts for the session rather than the statement, and
			// carries the trimmed XML as parameter 1.
			CLOB dataStrXml = CLOB.createTemporary(con.getMetaData().getConnection(), true, CLOB.DURATION_SESSION);
			dataStrXml.putString(1, dataStr);
			pStmt.setClob(1, dataStrXml);
			for (int ctr = 0; ctr < bindVarValues.size(); ctr++) {
				if (((String) bindVarTypes.get(ctr)).indexOf("String") != -1) {
					pStmt.setString(ctr + 2, (String) bindVarValues.get(ctr));
				} else if (((String) bindVarTypes.get(ctr)).indexOf("Int") != -1) {
					pStmt.setInt(ctr + 2, Integer.parseInt((String) bindVarValues.get(ctr)));
				}
			}
			int updateCnt = pStmt.executeUpdate();
			BaseLogger.log("3", null, null, "@@@@ updateCnt in updateXMLType" + updateCnt);
			if (updateCnt > 0) {
				updStatus = true;
			}
			pStmt.close();
			pStmt = null;
		} catch (Exception e) {
			// Failures surface as ITMException, which a catch block in the calling insert method
			// turns into a rollback and a status 0 result.
			throw new ITMException(e);
		} finally {
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :SignManagerEJB :updateBlob :==>finally\n" + e.getMessage());
				throw new ITMException(e);
			}

		}
		return updStatus;
	}

	/**
	 * Builds a mail request and hands it to EMail.sendMail with "ITM" and the shared conn; nothing
	 * is sent when formatCode is null. The request carries TRANS_INFO (object, reference, line and
	 * XSL name), a MAIL part of type "link" addressed by entity code and type, and the full
	 * transaction XML inserted as-is under XML_DATA.
	 */
	private void sendMail(String objName, String xmlString, String refSer, String refId, int lineNo, String formatCode,
			String entityCode, String entityType, String xslFileName) throws BaseException {
		WorkflowLogger.info("[SignTransEJB]Sending mail to minimum unsigned signature for objName :[" + objName
				+ "] refSer :[" + refSer + "] refId :[" + refId + "] lineNo :[" + lineNo + "] formatCode :["
				+ formatCode + "] xmlString length :[" + xmlString.length() + "]");
		boolean emailFlag = false;
		String mailDomStr = null;
		try {
			if (formatCode != null) {
				mailDomStr = "<ROOT>" + "<TRANS_INFO>" + "<OBJ_NAME>" + objName + "</OBJ_NAME>" + "<REF_SER>" + refSer
						+ "</REF_SER><REF_ID>" + refId + "</REF_ID>" + "<LINE_NO>" + lineNo + "</LINE_NO>"
						+ "<XSL_FILE_NAME>" + xslFileName + "</XSL_FILE_NAME>" + "</TRANS_INFO>"
						+ "<MAIL><EMAIL_TYPE>link</EMAIL_TYPE>" + "<ENTITY_CODE>" + entityCode + "</ENTITY_CODE>"
						+ "<ENTITY_TYPE>" + entityType + "</ENTITY_TYPE>" + "<FORMAT_CODE>" + formatCode
						+ "</FORMAT_CODE>" + "<ATTACHMENT><BODY></BODY><LOCATION></LOCATION></ATTACHMENT>"
						+ "</MAIL><XML_DATA>" + xmlString + "</XML_DATA></ROOT>";
				EMail email = new EMail();
				email.sendMail(mailDomStr, "ITM", conn);
			}
		} catch (BaseException be) {
			WorkflowLogger.info("Mail Sending failed");
		} catch (Exception e) {
			WorkflowLogger.info("Mail Sending failed");
		}

	}

	/**
	 * Returns true when any OBJ_SIGN_TRANS row has this PRC_INST__WF. It uses its own connection,
	 * closed in finally, so it neither needs nor touches the shared conn. When a row exists, it
	 * appends a line "Data Exists for <id>" to ObjSignTrans.log in the log folder under the JBoss
	 * home, creating the file on first use.
	 */
	private boolean isInstExistInObjSignTrans(String processInstanceId) throws BaseException {
		boolean isExist = false;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		Connection con = null;
		BufferedWriter logFileWriter = null;
		try {
			con = getConnection();
			String prcIdSelQry = "SELECT PRC_INST__WF FROM OBJ_SIGN_TRANS WHERE PRC_INST__WF = ? ";
			WorkflowLogger.info("Executing Process Id Select Query :[" + prcIdSelQry + "] processInstanceId ["
					+ processInstanceId + "]");
			pStmt = con.prepareStatement(prcIdSelQry);
			pStmt.setString(1, processInstanceId);

			rs = pStmt.executeQuery();
			WorkflowLogger.info("Executing Query ..... ");
			if (rs.next()) {
				WorkflowLogger.info("Instance Found In OBJ_SIGN_TRANS FOR processInstanceId [" + processInstanceId + "]");
				new Timestamp(System.currentTimeMillis());
				StringBuffer logStringBuff = new StringBuffer("Data Exists for ");
				logStringBuff.append(processInstanceId);
				// File errors also propagate as BaseException, so if the log file cannot be
				// written, the check fails instead of returning true.
				if (!new File(CommonConstants.JBOSSHOME + File.separator + "log" + File.separator + "ObjSignTrans.log")
						.exists()) {
					new File(CommonConstants.JBOSSHOME + File.separator + "log" + File.separator + "ObjSignTrans.log")
							.createNewFile();
				}
				String logFileName = CommonConstants.JBOSSHOME + File.separator + "log" + File.separator
						+ "ObjSignTrans.log";
				WorkflowLogger.info(" ObjSignTrans :logFileName[" + logFileName + "]");
				logFileWriter = new BufferedWriter(new FileWriter(logFileName, true));
				logFileWriter.newLine();
				logFileWriter.write(logStringBuff.toString());
				isExist = true;
			}
			rs.close();
			rs = null;
			pStmt.close();
			pStmt = null;

		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		} finally {
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				if (con != null) {
					con.close();
					con = null;
				}
				if (logFileWriter != null) {
					logFileWriter.close();
					logFileWriter = null;
				}
			} catch (Exception e) {
				WorkflowLogger.info(
						"Exception :SignTransEJB : isInstExistInObjSignTrans :==>\n" + e.getMessage());
				throw new BaseException(e);
			}

		}
		WorkflowLogger.info("Returning processInstanceIdExists [" + isExist + "]");
		return isExist;
	}

	/**
	 * Looks up PRC_INST__WF for one OBJ_SIGN_TRANS line on the shared conn. refSer and refId are
	 * trimmed and lineNo must parse as an integer.
	 */
	private String getProcessInstanceId(String refSer, String refId, String lineNo) throws BaseException {
		String processInstanceId = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			String prcIdSelQry = "SELECT PRC_INST__WF FROM OBJ_SIGN_TRANS "
					+ "WHERE REF_SER = ? AND REF_ID = ? AND LINE_NO = ?";
			WorkflowLogger.info("Executing Process Id Select Query :[" + prcIdSelQry + "] refSer [" + refSer
					+ "] refId [" + refId + "] lineNo [" + lineNo + "]");
			pStmt = conn.prepareStatement(prcIdSelQry);
			pStmt.setString(1, refSer.trim());
			pStmt.setString(2, refId.trim());
			pStmt.setInt(3, Integer.parseInt(lineNo));
			rs = pStmt.executeQuery();
			WorkflowLogger.info("Executing Query ..... ");
			if (rs.next()) {
				WorkflowLogger.info("Instance Found ...");
				processInstanceId = rs.getString("PRC_INST__WF");
			}
			// A missing row and a row whose column is null both throw here, so the method never
			// returns null.
			if (processInstanceId == null) {
				throw new Exception("No Process Instance Id found for current Activity");
			}
			rs.close();
			rs = null;
			pStmt.close();
			pStmt = null;

		} catch (BaseException be) {
			WorkflowLogger.info("From not accessible method:" + be.getMessage(), be.getCause());
			throw be;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
		} finally {
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
			} catch (Exception e) {
				WorkflowLogger.info("Exception :SignTransEJB : :==>\n" + e.getMessage());
				throw new BaseException(e);
			}

		}
		WorkflowLogger.info("Returning processInstanceId [" + processInstanceId + "]");
		return processInstanceId;
	}

	/**
	 * Opens a connection to the workflow database named by CommonConstants.WRKFLW_DB; the caller
	 * owns it and must close it.
	 */
	private Connection getConnection() throws BaseException {
		Connection con = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			con = connDriver.getConnectDB(CommonConstants.WRKFLW_DB);
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			throw new BaseException(e);
		}
		return con;
	}

	/**
	 * Returns the highest LINE_NO for refSer and refId on the shared conn, or 0 when there is
	 * none. roleCodeSign does not enter the query, so numbering runs per reference, not per role.
	 */
	private int getMaxLineNoSignTransRole(String refSer, String refId, String roleCodeSign) throws BaseException {
		WorkflowLogger.info("Getting MaxLineNo from OBJ_SIGN_TRANS ...");
		PreparedStatement stmt = null;
		int lineNo = 0;
		try {
			String sql = "SELECT MAX(LINE_NO) AS LINE_NO FROM OBJ_SIGN_TRANS WHERE REF_SER=? AND REF_ID=? ";
			WorkflowLogger.info(" sql " + sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, refSer);
			stmt.setString(2, refId);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				// MAX over zero rows still returns one row holding NULL, and getInt reads NULL as
				// 0.
				lineNo = rs.getInt("LINE_NO");
			}
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
		} catch(Exception e){
			throw new BaseException(e);
		}
		
		finally {
			try{
				if(stmt!=null){
					stmt.close();
					stmt = null;
				}
			}catch(Exception e){
				throw new BaseException(e);
			}
		}
		WorkflowLogger.info("From Obj_sign_trans lineNo [" + lineNo + "]");
		return lineNo;
	}

	/**
	 * Builds a JNDI context from the AppConnectParm properties, passing BaseException through and
	 * wrapping anything else.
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

	/**
	 * Returns the error directory reported by WorkflowProcessInstanceMonitorEJB.sendErrorMail. Any
	 * failure is printed and "" returned, so error paths that call this never throw from it.
	 */
	private String sendErrMail(String processInstanceId, String resultStr) {
		String wrkflwErrDirectory = "";
		try {
			WorkflowProcessInstanceMonitorEJB workflowProcessInstanceMonitor = new WorkflowProcessInstanceMonitorEJB();
			wrkflwErrDirectory = workflowProcessInstanceMonitor.sendErrorMail(processInstanceId, resultStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wrkflwErrDirectory;
	}
	/**
	 * Loads the instance's input data like the five-argument insertSign and inserts a row carrying
	 * SIGN_FOR, three context values and the signing rights character. It then stores the XML,
	 * mails the signers and push-notifies the users of the role and entity. The row is committed
	 * before notifications are attempted, so a notification failure cannot undo it.
	 */
	@Override
	public String insertSignCtx(String processInstanceId, String roleCodeSign, String entityCode, String formatCode,
			String xslFileName, String signFor, String context1, String context2, String context3 , String signRightsChar)
			throws RemoteException, BaseException {
		WorkflowLogger.info("[SignTransEJB]Inserting sign for processInstanceId [" + processInstanceId
				+ "] roleCodeSign :[" + roleCodeSign + "] entityCode :[" + entityCode + "] with context1 [" + context1
				+ "] context2 [" + context2 + "] context1 [" + context3 + "] signRightsChar ["+signRightsChar+"] ");
		boolean isError = false;
		String mQuery = null;
		PreparedStatement pStmt = null;
		Statement stmt = null;
		String retStr = new String("");
		UserInfoBean userInfo = new UserInfoBean();
		try {
			if (isInstExistInObjSignTrans(processInstanceId)) {
				retStr = "<ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA[Already Exists]]></RESULT></ROOT>";
				return retStr;
			}
			String processId = WorkflowProcessIdGenerator.getInstance().getProcessId(processInstanceId);
			String instanceId = WorkflowProcessIdGenerator.getInstance().getInstanceId(processInstanceId);
			String activityId = WorkflowProcessIdGenerator.getInstance().getActivityId(processInstanceId);
			String seqId = WorkflowProcessIdGenerator.getInstance().getSeqId(processInstanceId);
			WorkflowProcessDataMangerEJB workflowProcessDataManger = new WorkflowProcessDataMangerEJB();
			HashMap paramMap = workflowProcessDataManger.getProcessInputData(processId, Integer.parseInt(instanceId),
					activityId, Integer.parseInt(seqId));
			workflowProcessDataManger = null;
			WorkflowLogger.info("paramMap " + paramMap);
			String objName = (String) paramMap.get("$OBJ_NAME");
			String refSer = (String) paramMap.get("$REF_SER");
			String refId = (String) paramMap.get("$REF_ID");
			String transInfo = (String) paramMap.get("$XML_DATA_ALL");
			// get connection
			conn = getConnection();
			// set autocommit to false
			conn.setAutoCommit(false);
			int noOfRows = 0;
			AppConnectParm appConnect = new AppConnectParm();
			InitialContext ctx = new InitialContext(appConnect.getProperty());

			DBAccessEJB dbAccessEJB = new DBAccessEJB();
			ArrayList roleInfoList = dbAccessEJB.getRoleInfoList(null, roleCodeSign);
			dbAccessEJB = null;
			int signTransLineNo = getMaxLineNoSignTransRole(refSer, refId, roleCodeSign);
			signTransLineNo = signTransLineNo + 1;
			boolean updStatus = false;
			// Databases other than SQL Server and DB2 insert an EMPTY_BLOB and fill the XML
			// afterwards; SQL Server and DB2 bind the bytes directly in the insert.
			if (!"mssql".equalsIgnoreCase(CommonConstants.DB_NAME) && !"db2".equalsIgnoreCase(CommonConstants.DB_NAME)) {
				
				// TRANS_INFO is a literal here, so parameter 12 is MSG_FRM_FNAME; 13 to 17 hold
				// SIGN_FOR, the three contexts and RIGHTS_CHAR_SIGN; 18 is USER_INPUT and 19
				// OBJ_NAME.
				String insertQuery = "INSERT INTO OBJ_SIGN_TRANS(REF_SER, REF_ID, LINE_NO, "
						+ "ROLE_CODE__SIGN, CREATE_DATE, SIGN_STATUS, TITLE, ROLE_TYPE, "
						+ "ROLE_ENTITY, ENTITY_CODE, PRC_INST__WF, TRANS_INFO, MSG_FRM_FNAME, SIGN_FOR, CONTEXT_1, CONTEXT_2, CONTEXT_3, RIGHTS_CHAR_SIGN, USER_INPUT,OBJ_NAME  ) "
						+ "VALUES(?, ?, ?, ?, ?, ?, ?, ?, " + "?, ?, ?, EMPTY_BLOB(),?,?,?,?,?,?,?,?)";

				WorkflowLogger.info("Sign Trans ..Inserting into OBJ_SIGN_TRANS with context [" + insertQuery + "]");
				pStmt = conn.prepareStatement(insertQuery);
				pStmt.setString(1, refSer);
				pStmt.setString(2, refId);
				pStmt.setInt(3, signTransLineNo);
				pStmt.setString(4, roleCodeSign);
				pStmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
				pStmt.setString(6, "U");
				pStmt.setString(7, "");
				pStmt.setString(8, (String) roleInfoList.get(0));
				pStmt.setString(9, (String) roleInfoList.get(1));
				pStmt.setString(10, entityCode);
				pStmt.setString(11, processInstanceId);
				pStmt.setString(13, signFor);
				pStmt.setString(14, context1);
				pStmt.setString(15, context2);
				pStmt.setString(16, context3);
				pStmt.setString(17, signRightsChar);
				if (xslFileName != null && xslFileName.length() > 0) {
					pStmt.setString(12, xslFileName);
				} else {
					pStmt.setNull(12, 0);
				}
				// USER_INPUT is "Y" only for objName "emp_statuschg", compared ignoring case;
				// every other object gets "N".
				if("emp_statuschg".equalsIgnoreCase(objName)){
					pStmt.setString(18,"Y");
				}else{
					pStmt.setString(18,"N");
				}
				pStmt.setString(19, objName);
				WorkflowLogger.info("Pstmt values refSer :[" + refSer + "], refId :[" + refId + "], lineNo :["
						+ signTransLineNo + "], roleCodeSign :[" + roleCodeSign + "], roleType :["
						+ (String) roleInfoList.get(0) + "], roleEntity :[" + (String) roleInfoList.get(1)
						+ "], entityCode :[" + entityCode + "], processInstanceId :[" + processInstanceId + "]");
				noOfRows = pStmt.executeUpdate();
				pStmt.close();
				pStmt = null;
				String query = "";
				// Oracle rewrites the row's TRANS_INFO_XML through XMLType; other databases in
				// this branch lock the row with FOR UPDATE NOWAIT and write its BLOB through
				// updateBlob.
				if ("oracle".equalsIgnoreCase(CommonConstants.DB_NAME)) {
					query = "UPDATE OBJ_SIGN_TRANS SET TRANS_INFO_XML = XMLType(?) WHERE REF_SER=? AND REF_ID=? AND LINE_NO=? ";
				} else {
					query = "SELECT TRANS_INFO FROM OBJ_SIGN_TRANS WHERE REF_SER=? AND REF_ID=? AND LINE_NO=? FOR UPDATE NOWAIT";
				}
				ArrayList bindVarValues = new ArrayList();
				bindVarValues.add(refSer);
				bindVarValues.add(refId);
				bindVarValues.add(signTransLineNo + "");
				ArrayList bindVarTypes = new ArrayList();
				bindVarTypes.add("String");
				bindVarTypes.add("String");
				bindVarTypes.add("Int");
				if ("oracle".equalsIgnoreCase(CommonConstants.DB_NAME)) {
					updStatus = updateXMLTypeStr(conn, query, transInfo, bindVarValues, bindVarTypes);
				} else {
					updStatus = updateBlob(conn, query, transInfo, bindVarValues, bindVarTypes);
				}
			} else {
				
				
				// Without the EMPTY_BLOB literal there are nineteen placeholders and no USER_INPUT
				// column. Parameter 12 is TRANS_INFO, 13 MSG_FRM_FNAME, 14 to 18 the sign-for,
				// context and rights values, and 19 OBJ_NAME.
				String insertQuery = "INSERT INTO OBJ_SIGN_TRANS( REF_SER, REF_ID, LINE_NO, "
						+ "ROLE_CODE__SIGN, CREATE_DATE, SIGN_STATUS, TITLE, ROLE_TYPE, "
						+ "ROLE_ENTITY, ENTITY_CODE, PRC_INST__WF, TRANS_INFO, MSG_FRM_FNAME, SIGN_FOR, CONTEXT_1, CONTEXT_2, CONTEXT_3, RIGHTS_CHAR_SIGN,OBJ_NAME ) "
						+ "VALUES(?, ?, ?, ?, ?, ?, ?, ?, " + "?, ?, ?, ?,?,?,?,?,?,?,?)";

				WorkflowLogger.info("Sign Trans ..Inserting into OBJ_SIGN_TRANS [" + insertQuery + "]");
				pStmt = conn.prepareStatement(insertQuery);
				pStmt.setString(1, refSer);
				pStmt.setString(2, refId);
				pStmt.setInt(3, signTransLineNo);
				pStmt.setString(4, roleCodeSign);
				pStmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
				pStmt.setString(6, "U");
				pStmt.setString(7, "");
				pStmt.setString(8, (String) roleInfoList.get(0));
				pStmt.setString(9, (String) roleInfoList.get(1));
				pStmt.setString(10, entityCode);
				pStmt.setString(11, processInstanceId);
				pStmt.setString(14, signFor);
				pStmt.setString(15, context1);
				pStmt.setString(16, context2);
				pStmt.setString(17, context3);
				pStmt.setString(18, signRightsChar);
				pStmt.setString(19, objName);
				byte[] encoded = transInfo.getBytes();
				ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(encoded);
				pStmt.setBinaryStream(12, byteArrayIn, byteArrayIn.available());
				if (xslFileName != null && xslFileName.length() > 0) {
					pStmt.setString(13, xslFileName);
				} else {
					pStmt.setNull(13, 0);
				}
				WorkflowLogger.info("Pstmt values refSer :[" + refSer + "], refId :[" + refId + "], lineNo :["
						+ signTransLineNo + "], roleCodeSign :[" + roleCodeSign + "], roleType :["
						+ (String) roleInfoList.get(0) + "], roleEntity :[" + (String) roleInfoList.get(1)
						+ "], entityCode :[" + entityCode + "], processInstanceId :[" + processInstanceId + "]");

				noOfRows = pStmt.executeUpdate();
				pStmt.close();
				pStmt = null;
				// The bytes went in with the insert, so the write counts as successful once the
				// insert returns.
				updStatus = true;
			}
			WorkflowLogger.info("[SignTransEJB]Insertion into OBJ_SIGN_TRANS with context done... updStatus ["
					+ updStatus + "]");
			// When the XML write reports false, no commit, mail or notification happens here and
			// retStr stays empty; the row is still committed by the finally block.
			if (updStatus) {
				BaseLogger.log("3", null, null, "new changes conn!!!!"+conn);
				// Committing before mail and notifications means later failures here only print a
				// stack trace. The finally block's commit then finds nothing new.
				conn.commit();
				sendMail(objName, transInfo, refSer, refId, signTransLineNo, formatCode, entityCode,
						(String) roleInfoList.get(1), xslFileName);
				retStr = "<ROOT><STATUS><![CDATA[1]]></STATUS><RESULT><![CDATA[Success]]></RESULT></ROOT>";
				try
				  {
				 
				    String tableName = " WF_ROLE_USERS ";
				    String columnName = " USERID ";
				    String condition = " WHERE ROLE_CODE = ? ";
				    // Recipients are the USERID values of WF_ROLE_USERS for the signing role,
				    // followed by the CODE values of USERS for the entity. Each SQL is assembled
				    // from space-padded fragments, and the trimmed column name reads each row.
				    ArrayList<String> userIdList = getColumnValuesForKey(" SELECT" + columnName + "FROM" + tableName + condition, columnName.trim(), roleCodeSign, conn);
				    // also notify the users belonging to the entity
				    
				    String tableNm = " USERS ";
				    String columnNm = " CODE ";
				    String condn = " WHERE ENTITY_CODE = ? ";
				    ArrayList<String> userCodeList = getColumnValuesForKey(" SELECT" + columnNm + "FROM" + tableNm + condn, columnNm.trim(), entityCode, conn);
				    userIdList.addAll(userCodeList);
				    
				    String userMessage = "Workflow : "+signFor;
				    String loginUserCode = "";
				    String notificationType = "";
				    // Signing rights "K" sends the notification with an empty type; any other
				    // value, including empty, uses "approvals".
				    if("K".equalsIgnoreCase(signRightsChar)){
				    	notificationType = "";
				    }else{
				    	notificationType = "approvals";
				    }
				    StringBuilder xmlDataBuilder = null;
				    xmlDataBuilder = new StringBuilder("<ROOT>");
				    // The payload carries the row key and line number. USER_ID and SITE_CODE come
				    // from the UserInfoBean created at the start of this method, not from the
				    // caller.
				    xmlDataBuilder.append(createXMLTag("OBJ_NAME", objName)).append(createXMLTag("REF_SER", refSer)).append(createXMLTag("REF_ID", refId)).append(createXMLTag("LINE_NO", signTransLineNo+"")).append(createXMLTag("USER_ID",userInfo.getLoginCode())).append(createXMLTag("SERVER_URL", CommonConstants.TOMCAT_HOME)).append(createXMLTag("SITE_CODE",userInfo.getSiteCode())).append("</ROOT>");
				    BaseLogger.log("3",null,null, "xmldatabuilder:::"+xmlDataBuilder.toString());
				    publishPushNotificationEJB().invockPushNotification(userMessage, loginUserCode, "W", refId, userIdList, xmlDataBuilder.toString(), refId, refSer, loginUserCode, signTransLineNo,notificationType,userInfo);
				  }
				catch (Exception ne) {
				      ne.printStackTrace();
				    }
			
			}
			

		} catch (BaseException be) {
			be.printStackTrace();
			String workflowErrDirectory = sendErrMail(processInstanceId, "");
			retStr = "<ROOT><STATUS><![CDATA[0]]></STATUS><RESULT><![CDATA[Error Occured check in folder "
					+ workflowErrDirectory + " for detail ]]></RESULT></ROOT>";
			isError = true;
			WorkflowLogger.info("Exception occured : insertSignCtx : [" + be.getMessage() + "]");
		} catch (Exception e) {
			e.printStackTrace();
			String workflowErrDirectory = sendErrMail(processInstanceId, "");
			retStr = "<ROOT><STATUS><![CDATA[0]]></STATUS><RESULT><![CDATA[Error Occured check in folder "
					+ workflowErrDirectory + " for detail ]]></RESULT></ROOT>";
			isError = true;
			WorkflowLogger.info("Exception occured : insertSignCtx : [" + e.getMessage() + "]");
		} finally {
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				if (conn != null) {
				    if (isError)
				    {
				      conn.rollback();
				    }
				    else
				    {
				      conn.commit();
				    }
				    conn.close();
				    conn = null;
				  }
			} catch (Exception e) {
				System.err.println("Exception :SignTransEJB :insertSign :==>finally\n" + e.getMessage());
				WorkflowLogger.info("Exception occured : insertSignCtx : finally : [" + e.getMessage() + "]");
				throw new BaseException(e);
			}
		}
		return retStr;
	}
	/**
	 * Builds a JNDI context from the application properties and logs them, then returns a
	 * PublishPushNotificationEJB created with new; the context is not kept. Failures are logged at
	 * level "0" and rethrown as BaseException.
	 */
	private PublishPushNotificationEJB publishPushNotificationEJB()
		      throws BaseException
		  {
		    PublishPushNotificationEJB publishPushNotificationEJB = null;
		    try
		    {
		      AppConnectParm appConnect = new AppConnectParm();
		      Properties p = appConnect.getProperty();
		      new InitialContext(p);
		      BaseLogger.log("3", null, null, "Looking Up for PublishPushNotification EJB with Properties==>\n" + p);
		      publishPushNotificationEJB = new PublishPushNotificationEJB();
		      return publishPushNotificationEJB;
		    }
		    catch (BaseException be)
		    {
		      BaseLogger.log("0", null, null, "Exception: publishPushNotificationEJB:==>\n" + be);
		      throw be;
		    }
		    catch (Exception e)
		    {
		      BaseLogger.log("0", null, null, "Exception: publishPushNotificationEJB:==>\n" + e);
		      throw new BaseException(e);
		    }
		  }
	// reads the values of one column from a table for the given condition
    public ArrayList<String> getDBColumnValues(String tableName,String columnName,String condition,Connection conn,String transDB)throws ITMException
      {
        String sql = "";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ArrayList<String> columnValues = new ArrayList<String>();
        boolean isLocalConn=false;
        try{
          // With no connection supplied, one is opened for transDB and closed in finally; a
          // supplied connection is left open for its owner.
          if(conn==null){
            ConnDriver connDriver =new ConnDriver();
            conn=connDriver.getConnectDB(transDB);
            isLocalConn=true;
          }
        // Table, column and condition are concatenated into the SQL as given, with no bind
        // variables. ("USERS", "CODE", "WHERE ENTITY_CODE = 'X'") gives " SELECT CODE FROM USERS
        // WHERE ENTITY_CODE = 'X'". Rows are read by columnName, so it must match the result
        // label.
        StringBuilder sqlStrbuffer = new StringBuilder(" SELECT ").append(columnName).append(" FROM ").append(tableName).append(" ").append(condition);
        sql = sqlStrbuffer.toString();
        pstmt = conn.prepareStatement(sql);
        rs = pstmt.executeQuery();
        while (rs.next()) {

			columnValues.add(rs.getString(columnName));

		}

        if(rs != null){
          rs.close();
          rs = null;
        }
        if(pstmt != null){
          pstmt.close();
          pstmt = null;
        }
        }
        catch (SQLException e)
         {
          BaseLogger.log("0",null,null,"Excepton in getDBColumnValues -- >" + e.getMessage());
          e.printStackTrace();
          throw new ITMException(e);
         }
        catch(Exception exp){
         BaseLogger.log("0",null,null,"Excepton in getDBColumnValues -- >" + exp.getMessage());
         exp.printStackTrace();
        }
        finally{
        try{
          if(rs != null){
            rs.close();
            rs = null;
          }
          if(pstmt != null){
            pstmt.close();
            pstmt = null;
          }
          if(conn!=null && isLocalConn){
            conn.close();
            conn = null;
          }
        }
        catch(SQLException se){
          se.printStackTrace();
          throw new ITMException(se);
        }
        }
        return columnValues;
      }

      /**
       * createXMLTag("LINE_NO", "3") gives "<LINE_NO><![CDATA[3]]></LINE_NO>"; a null value is
       * written as the text "null".
       */
      String createXMLTag(String tagName,String value){
        return "<"+tagName+"><![CDATA["+value+"]]></"+tagName+">";
      }

      /**
       * Runs a query with exactly one placeholder, bound to keyValue, and collects the named
       * column from every row. The connection stays open for the caller; the result set and
       * statement are closed even when reading fails, and SQLException is passed up.
       */
      private ArrayList<String> getColumnValuesForKey(String sql, String columnName, String keyValue, Connection con) throws SQLException {
        ArrayList<String> columnValues = new ArrayList<String>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
          pstmt = con.prepareStatement(sql);
          pstmt.setString(1, keyValue);
          rs = pstmt.executeQuery();
          while (rs.next()) {
            columnValues.add(rs.getString(columnName));
          }
        } finally {
          if (rs != null) {
            rs.close();
          }
          if (pstmt != null) {
            pstmt.close();
          }
        }
        return columnValues;
      }

}
