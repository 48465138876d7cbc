/*
 * Stores and reads workflow process arguments in the WF_PRC_DATA table, keyed by process id,
 * instance id and a "$"-prefixed argument id. The save and update methods parse an XML document
 * and take each child of its first ProcessParam element as one argument. On Oracle, the
 * $XML_DATA_ALL value goes into the ARGUMENT_VALUE_XML column and then, through updateBlob, into
 * the ARGUMENT_VALUE BLOB; other databases stream the bytes straight into ARGUMENT_VALUE. The read
 * methods gather arguments into a map, cut values after the first </DocumentRoot>, add reference
 * and performer fields from WF_PRC_STATUS, and append sign-off remarks built from OBJ_SIGN_TRANS
 * to the $XML_DATA_ALL document. Connections come from the caller or from getConnection, and only
 * locally opened ones are committed or closed here.
 */
package ibase.wrkflw;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;
import ibase.wrkflw.schedule.WorkflowShedule;
import ibase.wrkflw.utility.WorkflowLogger;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.jdbc.OracleConnection;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.xdb.XMLType;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * Stateless bean with both a local and a remote view. Each method works only with its arguments
 * and locals, so calls share nothing except the static CommonConstants settings and the database.
 */
@Stateless
public class WorkflowProcessDataMangerEJB implements WorkflowProcessDataMangerLocal, WorkflowProcessDataMangerRemote {
	SessionContext cSessionContext;

	/**
	 * Container lifecycle callbacks with empty bodies; the bean holds no per-instance resources
	 * that would need setting up or releasing.
	 */
	public void ejbCreate() {

	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void setSessionContext(SessionContext mSessionContext) {
	}

	/**
	 * Inserts each argument from the ProcessParam XML that has no WF_PRC_DATA row yet for this
	 * process and instance. Arguments that already have a row are not inserted again. Returns
	 * "true" or "false" for the last write it made, or "" when it made none. When pCon is null, it
	 * opens, commits and closes its own connection. When pCon is given, the caller must commit it,
	 * because autocommit is switched off on that connection as well.
	 */
	public String saveProcessInputData(String pProcessId, int pInstanceId, String pProcessInputParamXML,Connection pCon,String refSer,String refID) throws RemoteException, BaseException {
		WorkflowLogger.info("WorkflowProcessDataMangerEJB.saveProcessInputData.SCHEDULER_INVOCATION_CTR [" + WorkflowShedule.SCHEDULER_INVOCATION_CTR + "]");
		String statusString="";
		Connection con = null;
		Statement stmt = null;
		PreparedStatement pStmt = null;
		boolean isConnLocal = false;
		Document processInputParamDom = null;
		boolean parseRetry = false;
		E12GenericUtility genericUtility = new E12GenericUtility();
		OracleConnection oConnection =null;
		CLOB xmlData = null;
		try {
			try{
				// A SAXParseException from the in-memory parse is caught, and the text is then
				// parsed again through parsingFile. Any other parse exception skips that fallback
				// and ends in the outer catch.
				processInputParamDom = parseString(pProcessInputParamXML);
			}catch(SAXParseException saxe){
				WorkflowLogger.info("Exception :saveProcessInputData :parsingXMLString :==>\n" + saxe.getMessage());
				parseRetry = true;
			}
			if(parseRetry){
				processInputParamDom = parsingFile(pProcessInputParamXML);
			}			
			// The input must contain a ProcessParam element. If it has none, item(0) is null and
			// the NullPointerException reaches the outer catch, where it is logged and rethrown as
			// BaseException.
			NodeList processParamNodeList = processInputParamDom.getElementsByTagName("ProcessParam").item(0).getChildNodes();
			int noOfParams = processParamNodeList.getLength();
			if (pCon != null) {
				con = pCon;
			} else {
				con = this.getConnection();

				isConnLocal = true;
			}
			// Autocommit is turned off so that all inserts and the BLOB write for one call form a
			// single transaction. That matters for the Oracle path, where a row is inserted with
			// an empty BLOB and filled by a second statement.
			con.setAutoCommit(false);
			String testStr = null;
			if(testStr == null){
				BaseLogger.log("3",null,null,"Inserting for Nullpointer exception................. ");
			}
			for (int processParamCtr = 0; processParamCtr < noOfParams; processParamCtr++) {
				Node currParam = processParamNodeList.item(processParamCtr);
				// Each child node's name becomes the argument id, with "$" in front. Its first
				// child, serialized, is the value. For example,
				// <XML_DATA_ALL><DocumentRoot>..</DocumentRoot></XML_DATA_ALL> is stored as
				// "$XML_DATA_ALL" with the serialized DocumentRoot element as its value.
				String argumentId = currParam.getNodeName();
				argumentId = "$" + argumentId;
				String argumentValue = serializeDom(currParam.getFirstChild());
				// The existence check matches on process, instance and argument id, so an argument
				// that is already stored is left untouched here. updateProcessInputData is the
				// variant that replaces it.
				if (!this.isProcessExists(pProcessId, pInstanceId, argumentId, con)) {
					WorkflowLogger.info("CommonConstants.DB_NAME [" + CommonConstants.DB_NAME + "]");
					// only Oracle fills an empty BLOB afterwards; other databases take the bytes in the insert
					if (!"oracle".equalsIgnoreCase(CommonConstants.DB_NAME)) {
						WorkflowLogger.info("Using mssql with binary stream");
						String prcDataInsQuery = "INSERT INTO WF_PRC_DATA(PROCESS_ID,INSTANCE_ID,ARGUMENT_ID,ARGUMENT_VALUE, REF_SER, REF_ID) VALUES(?,?,?,?,?,?)";
						pStmt = con.prepareStatement(prcDataInsQuery);
						pStmt.setString(1, pProcessId);
						pStmt.setInt(2, pInstanceId);
						pStmt.setString(3, argumentId);
						// getBytes uses the platform default charset. For a ByteArrayInputStream,
						// available() equals the full array length, so the whole value is declared
						// as the stream length.
						byte[] encoded = argumentValue.getBytes();
						ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(encoded);
						pStmt.setBinaryStream(4, byteArrayIn, byteArrayIn.available());
						pStmt.setString(5, refSer);
						pStmt.setString(6, refID);
						int noOfRows =  pStmt.executeUpdate();
						BaseLogger.log("3",null,null,"noOfRows["+noOfRows+"]");
						// The status string is overwritten on every insert, so it reflects only
						// the last argument written.
						statusString=noOfRows>0?"true":"false";

						pStmt.close();
						pStmt = null;
					} else {
						BaseLogger.log("3",null,null,"@@@@ argumentValue :[ "+argumentValue+" ]");
						String prcDataInsQuery = "";
						// The argument id is compared without regard to case. Only $XML_DATA_ALL
						// also fills ARGUMENT_VALUE_XML, by wrapping the bound text in the
						// database's XMLType constructor.
						if(argumentId.equalsIgnoreCase("$XML_DATA_ALL")){
							prcDataInsQuery = "INSERT INTO WF_PRC_DATA(PROCESS_ID,INSTANCE_ID,ARGUMENT_ID,ARGUMENT_VALUE,ARGUMENT_VALUE_XML, REF_SER, REF_ID) VALUES(?,?,?,EMPTY_BLOB(),XMLType(?),?,?)";
						}else{
							prcDataInsQuery = "INSERT INTO WF_PRC_DATA(PROCESS_ID,INSTANCE_ID,ARGUMENT_ID,ARGUMENT_VALUE, REF_SER, REF_ID) VALUES(?,?,?,EMPTY_BLOB(),?,?)";							
						}
						pStmt = con.prepareStatement(prcDataInsQuery);
						pStmt.setString(1, pProcessId);
						pStmt.setInt(2, pInstanceId);
						pStmt.setString(3, argumentId);

						if(argumentId.equalsIgnoreCase("$XML_DATA_ALL")){
							// A session-duration temporary CLOB carries the XML text, which lets
							// values longer than a plain string bind go through. It is created on
							// the connection taken from the metadata, and it is freed in the
							// finally block before the commit.
							xmlData = CLOB.createTemporary(con.getMetaData().getConnection(),true, CLOB.DURATION_SESSION); 
							xmlData.putString(1,argumentValue);
							pStmt.setClob(4,xmlData);
							pStmt.setString(5,refSer);
							pStmt.setString(6,refID);
						}else{
							// For any argument other than $XML_DATA_ALL on Oracle, the row gets
							// only an empty ARGUMENT_VALUE. The BLOB write below runs for
							// $XML_DATA_ALL alone.
							pStmt.setString(4, refSer);
							pStmt.setString(5,refID);
						}

						pStmt.executeUpdate();
						pStmt.close();
						pStmt = null;
					}
				}
				// This check sits outside the existence test, so the BLOB of an $XML_DATA_ALL row
				// that already existed is also rewritten with the new value.
				if("oracle".equalsIgnoreCase(CommonConstants.DB_NAME) && argumentId.equalsIgnoreCase("$XML_DATA_ALL")){  // writes the XML data into the ARGUMENT_VALUE blob
					String query = "SELECT ARGUMENT_VALUE FROM WF_PRC_DATA WHERE PROCESS_ID=? AND INSTANCE_ID=? AND ARGUMENT_ID=? FOR UPDATE NOWAIT";
					ArrayList bindVarValues = new ArrayList();
					bindVarValues.add(pProcessId);
					// The instance id is passed as a string because updateBlob binds entries typed
					// "Int" through Integer.parseInt.
					bindVarValues.add(pInstanceId+"");
					bindVarValues.add(argumentId);       				
					ArrayList bindVarTypes = new ArrayList();
					bindVarTypes.add("String");
					bindVarTypes.add("Int");
					bindVarTypes.add("String");
					WorkflowLogger.info("Updating Workflow data for Process Id :["+pProcessId+"] Instance Id :["+pInstanceId+"]");
					WorkflowLogger.info("Argument Id :["+argumentId+"] Argument Value :["+argumentValue+"]");
					boolean updStatus = this.updateBlob( con, query, argumentValue, bindVarValues,bindVarTypes );
					WorkflowLogger.info("saveProcessInputData:updStatus["+updStatus+"]");
					statusString = updStatus?"true":"false";
				}
			}
		} catch (Exception e) {
			// Only a connection opened here is rolled back; a caller's connection is left for the
			// caller to settle. Failures during rollback or logging are printed and never hide the
			// original exception.
			try {
				if (con != null && isConnLocal) {
					con.rollback();
				}
			} catch (Exception re) {
				re.printStackTrace();
			}
			try {
				// The stack trace is written through generateLog under the name
				// processId_instanceId, so each instance's failures can be found apart from the
				// others.
				genericUtility.generateLog(genericUtility.writePrintStacktrace(e), "",pProcessId+"_"+pInstanceId,false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			throw new BaseException(e);
		} finally {
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				if (con != null) {
					if (xmlData != null) {
						xmlData.freeTemporary();
						xmlData = null;
					}
					// Commit happens only in finally and only for a local connection. An exception
					// thrown mid-loop rolls the local connection back first, so rows inserted before
					// the failure are not kept.
					if (con != null && !con.isClosed()&& isConnLocal) {
						con.commit();
						con.close();
						con = null;
					}
					if (oConnection != null){
						oConnection.close();
						oConnection = null;
					}
				}
			} catch (Exception e) {
				throw new BaseException(e);
			}
		}
		return statusString;
	}

	/**
	 * Builds a map from argument id to value for one process instance. It then adds $REF_SER,
	 * $REF_ID, $OBJ_NAME, $PRFMR_ROLE_CODE and $ENTITY_CODE from the WF_PRC_STATUS row for the
	 * given activity and sequence. This overload opens its own connection and closes it before
	 * returning.
	 */
	public HashMap getProcessInputData(String pProcessId, int pInstanceId,String activityId,int seqId) throws RemoteException, BaseException {
		WorkflowLogger.info("WorkflowProcessDataMangerEJB.getProcessInputData.SCHEDULER_INVOCATION_CTR [" + WorkflowShedule.SCHEDULER_INVOCATION_CTR + "]");
		HashMap paramMap = new HashMap();
		String statusString="";
		Connection con = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			String prcDataSelQuery = null;
			if("oracle".equalsIgnoreCase(CommonConstants.DB_NAME)){
				// On Oracle the value comes from the XMLType column as a CLOB through getClobval.
				// An argument whose XML column is null is therefore returned as "".
				prcDataSelQuery = "SELECT WF.ARGUMENT_ID, WF.ARGUMENT_VALUE_XML.getClobval() FROM WF_PRC_DATA WF WHERE PROCESS_ID=? AND INSTANCE_ID=?";
			}else{
				prcDataSelQuery = "SELECT ARGUMENT_ID,ARGUMENT_VALUE FROM WF_PRC_DATA WHERE PROCESS_ID=? AND INSTANCE_ID=?";
			}
			WorkflowLogger.info("Selecting Process Data :[" + prcDataSelQuery + "]");
			WorkflowLogger.info("processId :[" + pProcessId + "] instanceId :["+pInstanceId+"]");
			con = getConnection();
			pStmt = con.prepareStatement(prcDataSelQuery);
			pStmt.setString(1, pProcessId);
			pStmt.setInt(2, pInstanceId);
			rs = pStmt.executeQuery();

			String argumentId = null;
			String argumentValue = null;
			while (rs.next()) {
				argumentId = rs.getString("ARGUMENT_ID");
				InputStream is =null;
				WorkflowLogger.info("CommonConstants.DB_NAME [" + CommonConstants.DB_NAME + "]");
				if("oracle".equalsIgnoreCase(CommonConstants.DB_NAME)){
					argumentValue = rs.getString(2)==null?"":rs.getString(2);
					// Anything after the first closing DocumentRoot tag is dropped. For example,
					// "<DocumentRoot><A/></DocumentRoot>xyz" becomes
					// "<DocumentRoot><A/></DocumentRoot>". A value without that tag is kept whole.
					if(argumentValue.indexOf("</DocumentRoot>")!=-1){
						argumentValue = argumentValue.substring(0,argumentValue.indexOf("</DocumentRoot>")+"</DocumentRoot>".length());
					}   							
				}else{
					is = rs.getBinaryStream("ARGUMENT_VALUE");
				}
				// The non-Oracle BLOB stream is read one character at a time through a reader
				// using the platform default charset, and is trimmed the same way as the Oracle
				// value.
				if (is != null) {
					InputStreamReader isr = new InputStreamReader(is);
					StringBuffer xmlBuff = new StringBuffer();
					int ch = -1;
					while ((ch = isr.read()) != -1) {
						xmlBuff.append((char) ch);
					}
					isr.close();
					argumentValue = xmlBuff.toString();       					
					if(argumentValue.indexOf("</DocumentRoot>")!=-1){
						argumentValue = argumentValue.substring(0,argumentValue.indexOf("</DocumentRoot>")+"</DocumentRoot>".length());
					} 	
				}
				WorkflowLogger.info("argumentId  [:" + argumentId + "] Value Length :["+argumentValue.length()+"]");
				// Rows with a null argument id are skipped, so the map never holds a null key.
				if(argumentId != null){
					paramMap.put(argumentId, argumentValue);
				}
			}
			rs.close();
			rs = null;
			pStmt.close();
			pStmt = null;

			// A second query on the same connection adds the status fields. If no row matches,
			// those keys stay absent and $XML_DATA_ALL is returned without remarks.
			prcDataSelQuery = "SELECT OBJ_NAME,REF_SER,REF_ID,ROLE_CODE__PERF,ENTITY_CODE__PERF FROM WF_PRC_STATUS WHERE PROCESS_ID=? AND INSTANCE_ID=? AND ACTIVITY_ID=? AND SEQ_ID=?";
			WorkflowLogger.info("Selecting Process Status Info");
			pStmt = con.prepareStatement(prcDataSelQuery);
			pStmt.setString(1, pProcessId);
			pStmt.setInt(2, pInstanceId);
			pStmt.setString(3, activityId);
			pStmt.setInt(4, seqId);
			rs = pStmt.executeQuery();
			while (rs.next()) {
				String refSer = rs.getString("REF_SER");
				String refId = rs.getString("REF_ID");
				// The keys are set from each matching row, so with several rows the map ends up
				// holding the last row's values.
				paramMap.put("$REF_SER",refSer);
				paramMap.put("$REF_ID",refId);
				paramMap.put("$OBJ_NAME",rs.getString("OBJ_NAME"));
				paramMap.put("$PRFMR_ROLE_CODE",rs.getString("ROLE_CODE__PERF"));
				paramMap.put("$ENTITY_CODE",rs.getString("ENTITY_CODE__PERF"));
				// When $XML_DATA_ALL was loaded, it is parsed with the same SAXParseException
				// fallback. The remarks block is imported into this document and appended under
				// its first child node, and the result is serialized back into the map.
				String xmlData  = (String)paramMap.get("$XML_DATA_ALL");
				if(xmlData != null){           					
					Document dom = null;
					boolean parseRetry = false;
					try{
						dom = parseString(xmlData);
					}catch(SAXParseException saxe){
						WorkflowLogger.info("Exception :getProcessInputData :parsingXMLString :==>\n" + saxe.getMessage());
						parseRetry = true;
					} 
					if(parseRetry){
						dom = parsingFile(xmlData);
					}
					// The remarks are looked up by the REF_SER and REF_ID of this status row. An
					// error there surfaces as ITMException and is wrapped in BaseException by the
					// outer catch.
					String lastSignRem = getPrevSignRemarks(refSer,refId,con); 
					dom.getFirstChild().appendChild(dom.importNode(parseString(lastSignRem).getFirstChild(), true));
					xmlData = serializeDom (dom);
					paramMap.put("$XML_DATA_ALL",xmlData);
				}   
			}
			rs.close();
			rs = null;
			pStmt.close();
			pStmt = null;
			WorkflowLogger.info("Process Status Info Obj Name:["+paramMap.get("$OBJ_NAME")+"] Ref Ser :["+paramMap.get("$REF_SER")+"] Ref Id :["+paramMap.get("$REF_ID")+"] Prfrmr Role Code :["+paramMap.get("$PRFMR_ROLE_CODE")+"] Entity Code :["+paramMap.get("$ENTITY_CODE")+"]");
		} catch (Exception e) {
			throw new BaseException(e);
		} finally {
			// The connection was opened by this method, so it is closed here whether or not the
			// queries succeeded.
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				if (con != null) {
					if (!con.isClosed()) {                               
						con.close();					
					}
					con = null;
				}
			} catch (Exception e) {
				throw new BaseException(e);
			}
		}
		return paramMap;
	}
	/**
	 * Returns the $XML_DATA_ALL value for one process instance, trimmed after the first
	 * </DocumentRoot>. It returns null when no row matches; if several rows match, the last one
	 * read wins. It uses and closes its own connection.
	 */
	public String getXMLData(String processId, String instanceId) throws RemoteException, BaseException {
		Connection con = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		String argumentValue = null;
		try {
			String prcDataSelQuery = null;
			if("oracle".equalsIgnoreCase(CommonConstants.DB_NAME)){
				prcDataSelQuery = "SELECT WF.ARGUMENT_VALUE_XML.getClobval() FROM WF_PRC_DATA WF WHERE PROCESS_ID = ? AND INSTANCE_ID = ? AND ARGUMENT_ID = ?";
			}else{
				prcDataSelQuery = "SELECT ARGUMENT_VALUE FROM WF_PRC_DATA WHERE PROCESS_ID = ? AND INSTANCE_ID = ? AND ARGUMENT_ID = ?";
			}
			WorkflowLogger.info("Selecting Process Data :[" + prcDataSelQuery + "]");
			WorkflowLogger.info("processId :[" + processId + "] instanceId :["+instanceId+"]");
			con = getConnection();
			pStmt = con.prepareStatement(prcDataSelQuery);
			pStmt.setString(1, processId);
			// The instance id arrives as a string and is bound with setString, leaving any
			// conversion to the database.
			pStmt.setString(2, instanceId);
			pStmt.setString(3, "$XML_DATA_ALL");
			rs = pStmt.executeQuery();

			while (rs.next()) {
				InputStream is =null;
				WorkflowLogger.info("CommonConstants.DB_NAME [" + CommonConstants.DB_NAME + "]");
				if("oracle".equalsIgnoreCase(CommonConstants.DB_NAME)){
					argumentValue = rs.getString(1)==null?"":rs.getString(1);
					if(argumentValue.indexOf("</DocumentRoot>")!=-1){
						argumentValue = argumentValue.substring(0,argumentValue.indexOf("</DocumentRoot>")+"</DocumentRoot>".length());
					}   							
				}else{
					is = rs.getBinaryStream("ARGUMENT_VALUE");
				}
				if (is != null) {
					InputStreamReader isr = new InputStreamReader(is);
					StringBuffer xmlBuff = new StringBuffer();
					int ch = -1;
					while ((ch = isr.read()) != -1) {
						xmlBuff.append((char) ch);
					}
					isr.close();
					argumentValue = xmlBuff.toString();       					
					if(argumentValue.indexOf("</DocumentRoot>")!=-1){
						argumentValue = argumentValue.substring(0,argumentValue.indexOf("</DocumentRoot>")+"</DocumentRoot>".length());
					} 	
				}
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
				if (con != null) {
					if (!con.isClosed()) {                               
						con.close();					
					}
					con = null;
				}
			} catch (Exception e) {
				throw new BaseException(e);
			}
		}
		return argumentValue;
	}

	/**
	 * Same result as the four-argument overload, but it runs on the caller's connection. That
	 * connection is never closed here, so the caller keeps ownership and can use this inside its
	 * own transaction.
	 */
	public HashMap getProcessInputData(String pProcessId, int pInstanceId,String activityId,int seqId,Connection con) throws RemoteException, BaseException {
		WorkflowLogger.info("WorkflowProcessDataMangerEJB with connection.getProcessInputData.SCHEDULER_INVOCATION_CTR [" + WorkflowShedule.SCHEDULER_INVOCATION_CTR + "]");
		HashMap paramMap = new HashMap();
		String statusString="";
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		String prcDataSelQuery = "";
		try {
			if("oracle".equalsIgnoreCase(CommonConstants.DB_NAME)){
				prcDataSelQuery = "SELECT WF.ARGUMENT_ID AS ARGUMENT_ID, WF.ARGUMENT_VALUE_XML.getClobval() FROM WF_PRC_DATA WF WHERE PROCESS_ID=? AND INSTANCE_ID=?";
			}else{
				prcDataSelQuery = "SELECT ARGUMENT_ID,ARGUMENT_VALUE FROM WF_PRC_DATA WHERE PROCESS_ID=? AND INSTANCE_ID=?";
			}
			WorkflowLogger.info("Selecting Process Data :[" + prcDataSelQuery + "]");
			WorkflowLogger.info("processId :[" + pProcessId + "] instanceId :["+pInstanceId+"]");
			pStmt = con.prepareStatement(prcDataSelQuery);
			pStmt.setString(1, pProcessId);
			pStmt.setInt(2, pInstanceId);
			rs = pStmt.executeQuery();

			String argumentId = null;
			String argumentValue = null;
			while (rs.next()) {
				argumentId = rs.getString("ARGUMENT_ID");
				InputStream is =null;
				WorkflowLogger.info("CommonConstants.DB_NAME [" + CommonConstants.DB_NAME + "]");
				if("oracle".equalsIgnoreCase(CommonConstants.DB_NAME)){
					argumentValue = rs.getString(2)==null?"":rs.getString(2);
					BaseLogger.log("3",null,null,"argumentValue ::"+argumentValue);
					if(argumentValue.indexOf("</DocumentRoot>")!=-1){
						argumentValue = argumentValue.substring(0,argumentValue.indexOf("</DocumentRoot>")+"</DocumentRoot>".length());
					}   							
				}else{
					is = rs.getBinaryStream("ARGUMENT_VALUE");
				}
				if (is != null) {
					InputStreamReader isr = new InputStreamReader(is);
					StringBuffer xmlBuff = new StringBuffer();
					int ch = -1;
					while ((ch = isr.read()) != -1) {
						xmlBuff.append((char) ch);
					}
					isr.close();
					argumentValue = xmlBuff.toString();       					
					if(argumentValue.indexOf("</DocumentRoot>")!=-1){
						argumentValue = argumentValue.substring(0,argumentValue.indexOf("</DocumentRoot>")+"</DocumentRoot>".length());
					} 	
				}
				WorkflowLogger.info("argumentId  [:" + argumentId + "] Value Length :["+argumentValue.length()+"]");
				if(argumentId != null){
					paramMap.put(argumentId, argumentValue);
				}
			}
			rs.close();
			rs = null;
			pStmt.close();
			pStmt = null;

			prcDataSelQuery = "SELECT OBJ_NAME,REF_SER,REF_ID,ROLE_CODE__PERF,ENTITY_CODE__PERF FROM WF_PRC_STATUS WHERE PROCESS_ID=? AND INSTANCE_ID=? AND ACTIVITY_ID=? AND SEQ_ID=?";
			WorkflowLogger.info("Selecting Process Status Info");
			pStmt = con.prepareStatement(prcDataSelQuery);
			pStmt.setString(1, pProcessId);
			pStmt.setInt(2, pInstanceId);
			pStmt.setString(3, activityId);
			pStmt.setInt(4, seqId);
			rs = pStmt.executeQuery();
			while (rs.next()) {
				String refSer = rs.getString("REF_SER");
				String refId = rs.getString("REF_ID");
				paramMap.put("$REF_SER",refSer);
				paramMap.put("$REF_ID",refId);
				paramMap.put("$OBJ_NAME",rs.getString("OBJ_NAME"));
				paramMap.put("$PRFMR_ROLE_CODE",rs.getString("ROLE_CODE__PERF"));
				paramMap.put("$ENTITY_CODE",rs.getString("ENTITY_CODE__PERF"));
				String xmlData  = (String)paramMap.get("$XML_DATA_ALL");

				if(xmlData != null){           					
					Document dom = null;
					boolean parseRetry = false;
					try{
						dom = parseString(xmlData);
					}catch(SAXParseException saxe){
						WorkflowLogger.info("Exception :getProcessInputData :parsingXMLString :==>\n" + saxe.getMessage());
						parseRetry = true;
					}
					if(parseRetry){
						dom = parsingFile(xmlData);
					}

					String lastSignRem = getPrevSignRemarks(refSer,refId,con); 
					dom.getFirstChild().appendChild(dom.importNode(parseString(lastSignRem).getFirstChild(), true));
					xmlData = serializeDom (dom);
					paramMap.put("$XML_DATA_ALL",xmlData);
				} 

			}
			rs.close();
			rs = null;
			pStmt.close();
			pStmt = null;
			WorkflowLogger.info("Process Status Info Obj Name:["+paramMap.get("$OBJ_NAME")+"] Ref Ser :["+paramMap.get("$REF_SER")+"] Ref Id :["+paramMap.get("$REF_ID")+"] Prfrmr Role Code :["+paramMap.get("$PRFMR_ROLE_CODE")+"] Entity Code :["+paramMap.get("$ENTITY_CODE")+"]");
		} catch (Exception e) {
			throw new BaseException(e);
		} finally {
			// Only the statement is closed here; the connection belongs to the caller.
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}

			} catch (Exception e) {
				throw new BaseException(e);
			}
		}
		return paramMap;
	}

	/**
	 * Delegates to E12GenericUtility.parseString and rethrows any exception unchanged. This lets
	 * callers catch SAXParseException specifically and fall back to parsingFile.
	 */
	private Document parseString(String pXMLString) throws Exception {
		Document dom = null;
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			dom = genericUtility.parseString(pXMLString);
		} catch (Exception e) {
			throw e;
		}
		return dom;

	}

	/**
	 * Serializes a DOM node to text through E12GenericUtility, wrapping any failure in
	 * BaseException.
	 */
	private String serializeDom(Node pNode) throws BaseException {
		String retString = null;
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();

			retString = genericUtility.serializeDom(pNode);
		} catch (Exception e) {
			throw new BaseException(e);
		}
		return retString;
	}

	/**
	 * Opens a new connection to the workflow database named by CommonConstants.WRKFLW_DB. Whoever
	 * calls it is responsible for closing it.
	 */
	private Connection getConnection() throws BaseException {
		WorkflowLogger.info("WorkflowProcessDataMangerEJB.getConnection.SCHEDULER_INVOCATION_CTR [" + WorkflowShedule.SCHEDULER_INVOCATION_CTR + "]");
		Connection con = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			con = connDriver.getConnectDB(CommonConstants.WRKFLW_DB);
		} catch (Exception e) {
			throw new BaseException(e);
		}
		return con;
	}

	/**
	 * Returns true when COUNT(1) for the process, instance and argument id is above zero.
	 * Duplicate rows therefore also count as existing. It runs on the given connection, so it sees
	 * rows inserted or deleted earlier in the same uncommitted transaction.
	 */
	private boolean isProcessExists(String pProcessId, int pInstanceId, String pArgumentId, Connection pCon) throws BaseException {
		WorkflowLogger.info("WorkflowProcessDataMangerEJB.isProcessExists.SCHEDULER_INVOCATION_CTR [" + WorkflowShedule.SCHEDULER_INVOCATION_CTR + "]");
		WorkflowLogger.info("Checking for process existance for processId [" + pProcessId + "] and instanceId [" + pInstanceId + "] and argumentId [" + pArgumentId + "] ");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean isExist = false;
		try {
			String query = "SELECT COUNT(1) CNT FROM WF_PRC_DATA WHERE PROCESS_ID=? AND INSTANCE_ID=? AND ARGUMENT_ID = ? ";
			WorkflowLogger.info("Selecting Existance [" + query + "]");
			stmt = pCon.prepareStatement(query);
			stmt.setString(1, pProcessId);
			stmt.setInt(2, pInstanceId);
			stmt.setString(3, pArgumentId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				int count = rs.getInt("CNT");
				if (count > 0) {
					isExist = true;
				}
			}
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
		} catch (Exception e) {
			throw new BaseException(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {
				throw new BaseException(e);
			}
		}
		WorkflowLogger.info("Existance of process is [" + isExist + "]");
		return isExist;
	}

	/**
	 * Runs a SELECT that must return a BLOB in column 1, then writes dataStr into that BLOB
	 * through the Oracle BLOB output stream. It returns true only when a row was found and
	 * written, and false when the query returned nothing.
	 */
	private boolean updateBlob( Connection con, String query,String dataStr, ArrayList bindVarValues,ArrayList bindVarTypes) throws BaseException {
		WorkflowLogger.info("query ["+query+"]");
		WorkflowLogger.info("bindVarTypes ["+bindVarTypes+"]");
		WorkflowLogger.info("bindVarValues ["+bindVarValues+"]");
		boolean updStatus = false;
		PreparedStatement pStmt=null;
		try{
			pStmt = con.prepareStatement(query);
			// Values are bound by position using the matching entry in bindVarTypes. A type
			// containing "String" binds a string, and one containing "Int" parses the string to an
			// int. Any other type leaves that position unbound.
			for(int ctr=0; ctr < bindVarValues.size(); ctr++){
				if(((String)bindVarTypes.get(ctr)).indexOf("String")!=-1){
					pStmt.setString(ctr+1,(String)bindVarValues.get(ctr));
				}else if(((String)bindVarTypes.get(ctr)).indexOf("Int")!=-1){
					pStmt.setInt(ctr+1,Integer.parseInt((String)bindVarValues.get(ctr)));
				}
			}      			
			// The callers pass a FOR UPDATE NOWAIT query. It locks the row for the rest of the
			// transaction, and if another session already holds the lock it fails at once instead
			// of waiting; that failure surfaces as BaseException.
			ResultSet rs = pStmt.executeQuery();
			byte dataByteArray[]  = null;
			if(rs.next()){
				Blob mapBlob = rs.getBlob(1);
				// The cast to oracle.sql.BLOB ties this method to the Oracle driver, which is why
				// callers invoke it only when DB_NAME is oracle.
				OutputStream blobOutputStream = (( BLOB) mapBlob).getBinaryOutputStream();
				dataByteArray = null;
				E12GenericUtility genericUtility = new E12GenericUtility();
				// After remAllXmlDec, the text is cut just after the first </DocumentRoot>, or
				// failing that after the first </Root>; otherwise it is written whole. For
				// example, "<Root/></Root>tail" keeps "<Root/></Root>". The bytes use the platform
				// default charset.
				dataStr = genericUtility.remAllXmlDec(dataStr);
				if(dataStr!=null && dataStr.length()>0 && dataStr.indexOf("</DocumentRoot>")!=-1){
					dataStr = dataStr.substring(0,dataStr.indexOf("</DocumentRoot>")+"</DocumentRoot>".length());
					dataByteArray = dataStr.getBytes();
				}else if(dataStr!=null && dataStr.length()>0 && dataStr.indexOf("</Root>")!=-1){
					dataStr = dataStr.substring(0,dataStr.indexOf("</Root>")+"</Root>".length());
					dataByteArray = dataStr.getBytes();
				}else{
					dataByteArray=dataStr.getBytes();
				}
				WorkflowLogger.info("blobOutputStream :["+blobOutputStream+"]");
				WorkflowLogger.info("dataByteArray :["+dataByteArray+"]");
				// The bytes are written from the start of the BLOB, and closing the stream flushes
				// them into the locked row.
				blobOutputStream.write(dataByteArray);
				blobOutputStream.close();
				updStatus = true;
			}
			rs.close();
			rs = null;
			pStmt.close();
			pStmt = null;
		}catch(Exception e){
			throw new BaseException(e);
		}finally {
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :WorkflowProcessDataManger :updateBlob :==>finally\n" +e.getMessage());
				throw new BaseException(e);
			}
		}	           
		return updStatus;           
	}
	/**
	 * Builds an XML fragment of sign-off remarks for one reference. It holds one REMARKS_LINE_NO_n
	 * element per OBJ_SIGN_TRANS row in LINE_NO order, then a REMARKS element with the last remark
	 * whose SIGN_STATUS is not null. The result is always a well-formed WRKFLW_REMARKS element,
	 * even when no rows match.
	 */
	private String getPrevSignRemarks( String refSer, String refID, Connection conn ) throws RemoteException,ITMException{
		WorkflowLogger.info("To append lastSignRemark in XML_DATA_ALL ");
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		StringBuffer retStringBuff = new StringBuffer(); 
		retStringBuff.append("<WRKFLW_REMARKS>");
		try{			
			BaseLogger.log("3",null,null,"getPrevSignRemarks B4"); 

			String query = "SELECT LINE_NO, SIGN_REMARKS, SIGN_STATUS FROM OBJ_SIGN_TRANS WHERE REF_SER = ? AND REF_ID = ? ORDER BY LINE_NO ";
			pStmt = conn.prepareStatement(query);
			pStmt.setString(1,refSer);
			pStmt.setString(2,refID);

			rs = pStmt.executeQuery();
			String lineNoStr="";
			String lastSignRemarks ="";
			String signRemarks ="";
			while(rs.next()){        	 
				lineNoStr = "REMARKS_LINE_NO_"+rs.getInt("LINE_NO")+">";
				signRemarks = rs.getString("SIGN_REMARKS");
				// A null remark, or the literal text "null" in any case, is stored as an empty
				// string.
				signRemarks = signRemarks!=null && !"null".equalsIgnoreCase(signRemarks)?signRemarks:"";
				if(rs.getString("SIGN_STATUS")!=null){
					lastSignRemarks = signRemarks;
				}
				// Remarks are wrapped in CDATA so that characters such as < or & in them do not
				// break the parse in getProcessInputData.
				retStringBuff.append("<").append(lineNoStr)
				.append(" <![CDATA["+signRemarks+"]]>")
				.append("</").append(lineNoStr);

			}
			rs.close();
			rs = null;
			if(pStmt != null){
				pStmt.close();
				pStmt = null;
			}
			retStringBuff.append("<REMARKS>")
			.append("<![CDATA["+lastSignRemarks+"]]>")
			.append("</REMARKS>")
			.append("</WRKFLW_REMARKS>");
			WorkflowLogger.info("[WorkflowProcessDataMangerEJB] getPrevSignRemarks previous remarks ["+retStringBuff.toString()+"] ");
			BaseLogger.log("3",null,null,"WorkflowProcessDataMangerEJB getPrevSignRemarks After"); 
		}catch(Exception e){
			WorkflowLogger.info("Exception :WorkflowProcessDataMangerEJB :getPrevSignRemarks 3 :==>\n" + e.getMessage());
			throw new ITMException(e);
		}finally{
			try{
				if(pStmt != null){
					pStmt.close();
					pStmt = null;
				}
			}catch(Exception e){
				WorkflowLogger.info("Exception :WorkflowProcessDataMangerEJB :getLastSignRemarks 3 :==>\n" + e.getMessage());
				throw new ITMException(e);
			}
		}    	 
		return retStringBuff.toString();
	} 


	/**
	 * Builds a JNDI InitialContext from the properties supplied by AppConnectParm. A BaseException
	 * passes through as it is, and anything else is wrapped in one.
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
	 * Fallback parser used when parseString raises SAXParseException. It writes the text to a file
	 * under CommonConstants.JBOSSHOME/log and parses that file with E12GenericUtility.parseFile.
	 * Any failure yields BaseException rather than a null document.
	 */
	private Document parsingFile(String pWriteFileString) throws BaseException {
		BufferedWriter parseFileWriter = null;
		Document dom =null;
		try{
			E12GenericUtility genericUtility = new E12GenericUtility();
			// Math.random supplies a per-call suffix, so concurrent calls normally write to
			// different files.
			double randomNo = Math.random();

			if(!(new File(CommonConstants.JBOSSHOME+File.separator+"log"+File.separator+"workflwParseFile"+randomNo+".xml").exists())){
				(new File(CommonConstants.JBOSSHOME+File.separator+"log"+File.separator+"workflwParseFile"+randomNo+".xml")).createNewFile();
			}

			String parseFileName = CommonConstants.JBOSSHOME+File.separator+"log"+File.separator+"workflwParseFile"+randomNo+".xml";
			WorkflowLogger.info("writeParsingFile:parseFileName["+parseFileName+"]");

			parseFileWriter = new BufferedWriter(new FileWriter(parseFileName));
			parseFileWriter.write(pWriteFileString);
			parseFileWriter.flush();
			parseFileWriter.close();
			parseFileWriter = null;

			// The writer is closed before parsing so that the file holds the complete text when
			// parseFile reads it.
			dom = genericUtility.parseFile(parseFileName);
		}catch(Exception e){
			dom =null;
			throw new BaseException(e);
		} finally {
			try {
				if(parseFileWriter!=null){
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
	 * Parses an XML file given either as a path String or as a File. Any other argument type fails
	 * the cast with ClassCastException. The parser is namespace aware and drops comments, and
	 * errors are logged and rethrown unchanged.
	 */
	private Document parseXMLFile(Object pSourceXMLFile) throws Exception {
		Document dom = null;
		try {
			File file = null;
			if (pSourceXMLFile.getClass().getName().equalsIgnoreCase("java.lang.String")) {
				file = new File((String) pSourceXMLFile);
			} else {
				file = (File) pSourceXMLFile;
			}

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setIgnoringComments(true);
			// external entities are not resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder parser = dbf.newDocumentBuilder();

			dom = parser.parse(file);
		} catch (Exception e) {
			dom = null;
			WorkflowLogger.info("Exception :WorkflowEngineEJB :parseFile :\n" + e.getMessage());
			throw e;
		}
		return dom;
	}
	/**
	 * Like saveProcessInputData, but it replaces existing data. When a parameter's row already
	 * exists, that argument's row is deleted and the parameter is inserted afresh; the instance's
	 * other arguments stay.
	 */
	public String updateProcessInputData(String pProcessId, int pInstanceId, String pProcessInputParamXML,Connection pCon,String refSer,String refID)throws RemoteException,BaseException {

		WorkflowLogger.info("WorkflowProcessDataMangerEJB.saveProcessInputData.SCHEDULER_INVOCATION_CTR [" + WorkflowShedule.SCHEDULER_INVOCATION_CTR + "]");
		String statusString="";
		Connection con = null;
		Statement stmt = null;
		PreparedStatement pStmt = null;
		boolean isConnLocal = false;
		Document processInputParamDom = null;
		boolean parseRetry = false;
		String query = null;
		E12GenericUtility genericUtility = new E12GenericUtility();
		OracleConnection oConnection =null;
		try {
			try{
				processInputParamDom = parseString(pProcessInputParamXML);
			}catch(SAXParseException saxe){
				WorkflowLogger.info("Exception :saveProcessInputData :parsingXMLString :==>\n" + saxe.getMessage());
				parseRetry = true;
			}
			if(parseRetry){
				processInputParamDom = parsingFile(pProcessInputParamXML);
			}			
			NodeList processParamNodeList = processInputParamDom.getElementsByTagName("ProcessParam").item(0).getChildNodes();
			int noOfParams = processParamNodeList.getLength();
			if (pCon != null) {
				con = pCon;
			} else {
				con = this.getConnection();

				isConnLocal = true;
			}
			con.setAutoCommit(false);
			String testStr = null;
			if(testStr == null){
				BaseLogger.log("3",null,null,"Inserting for Nullpointer exception................. ");
			}
			for (int processParamCtr = 0; processParamCtr < noOfParams; processParamCtr++) {
				Node currParam = processParamNodeList.item(processParamCtr);
				String argumentId = currParam.getNodeName();
				argumentId = "$" + argumentId;
				String argumentValue = serializeDom(currParam.getFirstChild());
				// When the argument already has a row, only that row is deleted, on the same
				// connection and inside the same transaction. A later failure with a local
				// connection therefore rolls the delete back too.
				if ( this.isProcessExists(pProcessId, pInstanceId, argumentId, con) ) {
					String processInstExist = "DELETE FROM WF_PRC_DATA WHERE PROCESS_ID=? AND INSTANCE_ID=? AND ARGUMENT_ID=?";
					WorkflowLogger.info("Delete ProcessInstance already created  From WF_PRC_DATA sql["+ processInstExist + "]");
					pStmt = con.prepareStatement(processInstExist);
					pStmt.setString(1, pProcessId);
					pStmt.setInt(2, pInstanceId);
					pStmt.setString(3, argumentId);
					pStmt.executeUpdate();
					WorkflowLogger.info(" DELETED FROM WF_PRC_DATA ");
					pStmt.close();
					pStmt = null;
				}
				// The check runs again after the delete. On this connection it now sees no row, so
				// the argument is inserted with the new value.
				if (!this.isProcessExists(pProcessId, pInstanceId, argumentId, con)) {
					WorkflowLogger.info("CommonConstants.DB_NAME [" + CommonConstants.DB_NAME + "]");
					// as in saveProcessInputData, only Oracle fills an empty BLOB afterwards; other databases take the bytes in the insert
					if (!"oracle".equalsIgnoreCase(CommonConstants.DB_NAME)) {
						WorkflowLogger.info("Using mssql with binary stream");
						String prcDataInsQuery = "INSERT INTO WF_PRC_DATA(PROCESS_ID,INSTANCE_ID,ARGUMENT_ID,ARGUMENT_VALUE, REF_SER, REF_ID) VALUES(?,?,?,?,?,?)";
						pStmt = con.prepareStatement(prcDataInsQuery);
						pStmt.setString(1, pProcessId);
						pStmt.setInt(2, pInstanceId);
						pStmt.setString(3, argumentId);
						byte[] encoded = argumentValue.getBytes();
						ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(encoded);
						pStmt.setBinaryStream(4, byteArrayIn, byteArrayIn.available());
						pStmt.setString(5, refSer);
						pStmt.setString(6, refID);
						int noOfRows =  pStmt.executeUpdate();
						BaseLogger.log("3",null,null,"noOfRows["+noOfRows+"]");
						statusString=noOfRows>0?"true":"false";
						pStmt.close();
						pStmt = null;
					} else {
						BaseLogger.log("3",null,null,"@@@@ argumentValue :[ "+argumentValue+" ]");
						String prcDataInsQuery = "";
						if(argumentId.equalsIgnoreCase("$XML_DATA_ALL")){
							prcDataInsQuery = "INSERT INTO WF_PRC_DATA(PROCESS_ID,INSTANCE_ID,ARGUMENT_ID,ARGUMENT_VALUE,ARGUMENT_VALUE_XML, REF_SER, REF_ID) VALUES(?,?,?,EMPTY_BLOB(),?,?,?)";
						}else{
							prcDataInsQuery = "INSERT INTO WF_PRC_DATA(PROCESS_ID,INSTANCE_ID,ARGUMENT_ID,ARGUMENT_VALUE, REF_SER, REF_ID) VALUES(?,?,?,EMPTY_BLOB(),?,?)";							
						}
						pStmt = con.prepareStatement(prcDataInsQuery);
						pStmt.setString(1, pProcessId);
						pStmt.setInt(2, pInstanceId);
						pStmt.setString(3, argumentId);

						if(argumentId.equalsIgnoreCase("$XML_DATA_ALL")){
							// Here the XML goes in as an XMLType object created on this connection
							// and bound with setObject, so the insert uses a plain placeholder
							// instead of the XMLType constructor used in saveProcessInputData.
							XMLType argumentValueXml = XMLType.createXML(con,argumentValue);
							if(oConnection != null){
								oConnection.close();
		    					oConnection = null;
							}
							pStmt.setObject(4,argumentValueXml);
							pStmt.setString(5,refSer);
							pStmt.setString(6,refID);
						}else{
							pStmt.setString(4, refSer);
							pStmt.setString(5,refID);
						}

						pStmt.executeUpdate();
						pStmt.close();
						pStmt = null;
					}
				}
				// As in saveProcessInputData, the freshly inserted empty BLOB for $XML_DATA_ALL is
				// locked and filled by updateBlob, and its result becomes the returned status.
				if("oracle".equalsIgnoreCase(CommonConstants.DB_NAME) && argumentId.equalsIgnoreCase("$XML_DATA_ALL")){  // writes the XML data into the ARGUMENT_VALUE blob
					query = "SELECT ARGUMENT_VALUE FROM WF_PRC_DATA WHERE PROCESS_ID=? AND INSTANCE_ID=? AND ARGUMENT_ID=? FOR UPDATE NOWAIT";
					ArrayList bindVarValues = new ArrayList();
					bindVarValues.add(pProcessId);
					bindVarValues.add(pInstanceId+"");
					bindVarValues.add(argumentId);       				
					ArrayList bindVarTypes = new ArrayList();
					bindVarTypes.add("String");
					bindVarTypes.add("Int");
					bindVarTypes.add("String");
					WorkflowLogger.info("Updating Workflow data for Process Id :["+pProcessId+"] Instance Id :["+pInstanceId+"]");
					WorkflowLogger.info("Argument Id :["+argumentId+"] Argument Value :["+argumentValue+"]");
					boolean updStatus = this.updateBlob( con, query, argumentValue, bindVarValues,bindVarTypes );
					WorkflowLogger.info("saveProcessInputData:updStatus["+updStatus+"]");
					statusString = updStatus?"true":"false";
				}
			}
		} catch (Exception e) {
			// A failure rolls back a local connection, including deletes already made, and leaves
			// a caller's connection untouched.
			try {
				if (con != null && isConnLocal) {
					con.rollback();
				}
			} catch (Exception re) {
				re.printStackTrace();
			}
			try {
				genericUtility.generateLog(genericUtility.writePrintStacktrace(e), "",pProcessId+"_"+pInstanceId,false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}	        
			throw new BaseException(e);	        
		} finally {			
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				if (con != null) {
					if (con != null && !con.isClosed() && isConnLocal) {
						con.commit();
						con.close();
						con = null;
					}
					if (oConnection != null){
						oConnection.close();
						oConnection = null;
					}
				}
			} catch (Exception e) {
				throw new BaseException(e);
			}
		}
		return statusString;
	}    
}
