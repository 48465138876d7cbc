/*
 * Runs as a scheduled job that emails one PDF report for each transaction not yet marked sent.
 * schedule(String) first has getArguments and parseNode copy the job parameters into the instance
 * fields. getTranSetupDetails then uses objName to find the transaction table and its id and date
 * columns. The job selects rows with DOC_SENT = 'N' dated on or after the start date and loads the
 * mail template. For each row it builds the transaction XML, resolves recipients and placeholders,
 * locks the row, mails the report and sets DOC_SENT = 'Y'. The parameter fields are shared
 * instance state, so getArguments must run before any lookup that reads objName.
 */
package ibase.webitm.ejb.sys;

import ibase.scheduler.utility.interfaces.Schedule;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.reports.utility.JasperReportGenerator;
import ibase.webitm.reports.utility.XSDParser;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.regex.Matcher;

import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AutoMailingScheduler implements Schedule {

	/**
	 * The next five fields are set from the schedule XML by parseNode. Each stays null when its
	 * parameter element is absent or has no text.
	 */
	String transDB = null;
	String objName = null;
	String mailFormat = null;
	String reportName = null;
	String startDate = null;
	/**
	 * The next three fields are filled from transetup on each run and are concatenated into every
	 * SQL statement that touches the transaction table.
	 */
	String tranIdCol = "";
	String tableName = "";
	String tranDateCol = "";
	E12GenericUtility genericUtility= new E12GenericUtility();

	/**
	 * The map overload does no work and returns null.
	 */
	public String schedule(HashMap scheduleParam) throws Exception {
		return null;
	}

	/**
	 * Always returns null when it completes, and wraps any failure in ITMException. Each
	 * transaction that is mailed and flagged is committed on its own, so work already committed
	 * survives a later rollback in the finally block.
	 */
	public String schedule(String scheduleParamXML) throws Exception {
		Connection conn = null;
		ConnDriver connDriver = new ConnDriver();
		String sql = "";
		String dataStr = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean isError = false;
		
		BaseLogger.log("3", null, null,"::::::::::::::::::::::::::::Inside AutoMailingScheduler:::::::::::::::::::::::");
		BaseLogger.log("3", null, null,"::::::::::::::::::::::::::::scheduleParamXML:::::::::::::::::::::::"+scheduleParamXML);
		try {
			String emailIDMail = "";
			String cCMail = "";
			String mailSubjectMail = "";
			String bodyMail = "";
			String emailID = "";
			String cC = "";
			String mailSubject = "";
			String body = "";
			String argXmStr = "";
			int updCnt = 0;
			Timestamp tranDate;
			Document ediDataDom = null;
			HashMap mapTranSetup = null;
			TreeMap argMap = null;
			
			ArrayList arrTranSiteCode = new ArrayList();
			ArrayList arrTranID = new ArrayList();
			ArrayList arrTranDate = new ArrayList();
			Document document = new E12GenericUtility().parseString(scheduleParamXML);
			// The user info is built from the first child of the first USERINFOXML element,
			// serialized back to a string.
			UserInfoBean userInfo = new UserInfoBean(new E12GenericUtility().serializeDom(document.getElementsByTagName("USERINFOXML").item(0).getChildNodes().item(0)));
			String userName = userInfo.getLoginCode();
			getArguments(scheduleParamXML);
			BaseLogger.log("3", userInfo, null,	"transDB::::" + transDB);
			// The connection is opened only when a non-blank transDB was supplied.
			if(transDB != null && transDB.trim().length() > 0) {
				conn = connDriver.getConnectDB(transDB);
			}
			connDriver = null;
			XSDParser xsdParser = new XSDParser(objName, userInfo);
		    JasperReportGenerator jasperReport = new JasperReportGenerator(userInfo);
			mapTranSetup = getTranSetupDetails(conn);
			tranIdCol = (String)mapTranSetup.get("tran_id_col");
			tableName = (String)mapTranSetup.get("table_name");
			tranDateCol = (String)mapTranSetup.get("tran_date_col");
			// startDate comes in the application date format and is converted to the DB date
			// format. A midnight time is then appended so Timestamp.valueOf gets a full date-time
			// string.
			tranDate = Timestamp.valueOf(genericUtility.getValidDateString(startDate,genericUtility.getApplDateFormat(),genericUtility.getDBDateFormat())+" 00:00:00.0");
			// The table and column names are joined into the text and only the date is bound. The
			// three lists below are filled in step, so index i refers to the same row in each.
			sql = "select "+ tranIdCol +" ,SITE_CODE, "+ tranDateCol +" from "+ tableName +
				" where "+ tranDateCol +" >= ? and DOC_SENT = 'N'"+
				" order by "+ tranIdCol +" ";
			pstmt = conn.prepareStatement(sql);			
			pstmt.setTimestamp(1, tranDate);
			rs = pstmt.executeQuery();
			while(rs.next()) {
				arrTranID.add(checkNull(rs.getString(1)));
				arrTranSiteCode.add(checkNull(rs.getString(2)));
				arrTranDate.add(rs.getTimestamp(3));
			}
			pstmt.close();
        	pstmt = null;
        	rs.close();
        	rs = null;
        	
        	BaseLogger.log("3", userInfo, null,	"Tran Id array list::::" + arrTranID);
			BaseLogger.log("3", userInfo, null,	"Tran Site Code array list::::" + arrTranSiteCode);
			BaseLogger.log("3", userInfo, null,	"Tran Date array list::::" + arrTranDate);
			
			// Only the first mail_format row for the code is read. If there is none, all four
			// template strings stay empty.
			sql = "select SEND_TO, COPY_TO,SUBJECT, BODY_TEXT from mail_format where FORMAT_CODE = ?";
			pstmt = conn.prepareStatement(sql);			
			pstmt.setString(1, mailFormat);
			rs = pstmt.executeQuery();
			if(rs.next()) {		
				emailID = checkNull(rs.getString("SEND_TO"));
				cC = checkNull(rs.getString("COPY_TO"));
				mailSubject = checkNull(rs.getString("SUBJECT"));
				body = checkNull(rs.getString("BODY_TEXT"));
			}
			pstmt.close();
        	pstmt = null;
        	rs.close();
        	rs = null;
			BaseLogger.log("3", userInfo, null,	"emailID::::" + emailID);
			BaseLogger.log("3", userInfo, null,	"cC::::" + cC);
			BaseLogger.log("3", userInfo, null,	"mailSubject::::" + mailSubject);
			BaseLogger.log("3", userInfo, null,	"body::::" + body);
			
			// The window name is built the same way as in getTranSetupDetails, so both use the
			// same transaction definition.
			CreateRCPXML createRCPXML = new CreateRCPXML("w_"+objName,tranIdCol);			
			for(int i=0;i<arrTranID.size();i++) {
				dataStr = createRCPXML.getTranXML((String)arrTranID.get(i), conn);
				ediDataDom=genericUtility.parseString(dataStr);
				// Each transaction gets its own argument XML, and createArgMap turns it into the
				// map the report generator expects.
				argXmStr = getReportArguments((String)arrTranID.get(i), (String)arrTranSiteCode.get(i), (Timestamp)arrTranDate.get(i));
				argMap = jasperReport.createArgMap(argXmStr);
				emailIDMail = getEmailAddress(emailID, ediDataDom,userInfo);
				cCMail = getEmailAddress(cC, ediDataDom,userInfo);
				mailSubjectMail = getFormatedEmailSub(mailSubject, ediDataDom);
				bodyMail = getFormatedEmailBody(body, ediDataDom);
				
				BaseLogger.log("3", userInfo, null,	"emailIDMail::::" + emailIDMail);
				BaseLogger.log("3", userInfo, null,	"cCMail::::" + cCMail);
				BaseLogger.log("3", userInfo, null,	"mailSubjectMail::::" + mailSubjectMail);
				BaseLogger.log("3", userInfo, null,	"bodyMail::::" + bodyMail);
				
				// The current time in milliseconds is added to the name so that reports made in
				// the same run get different file names.
				String outputFilename = objName+userName+System.currentTimeMillis();
				try {
					// lock the transaction row before mailing so it is sent only once
					if (CommonConstants.DB_NAME.equalsIgnoreCase("DB2")) 
					{			
						// DB2 takes a plain FOR UPDATE, which waits if another session holds the
						// row.
						sql = " select "+ tranIdCol +" from " + tableName + " where " + tranIdCol + " =? and DOC_SENT = 'N' for update "; 	
					}		
					else if(CommonConstants.DB_NAME.equalsIgnoreCase("MSSQL")) 
					{
						
						// SQL Server takes the lock through the UPDLOCK table hint instead of a
						// FOR UPDATE clause.
						sql = " select " + tranIdCol + " from " + tableName + " (updlock) where " + tranIdCol + " =? and DOC_SENT = 'N' ";
					}
					else
					{
						// With NOWAIT, a row already locked by another session raises an error at
						// once. The catch below then skips this transaction and moves on to the
						// next.
						sql = " select " + tranIdCol + " from " + tableName + " where " + tranIdCol + " =? and DOC_SENT = 'N' for update nowait "; 	
					} 
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, (String)arrTranID.get(i));
					rs = pstmt.executeQuery();
					
					// No row is returned when the transaction has been deleted or already sent
					// since the first query. In that case no mail is sent.
					if (rs.next()) 
					{
						String tranIdColumn = rs.getString(1);
						BaseLogger.log("3", userInfo, null,	"tranIdColumn::::" + tranIdColumn);
						rs.close();
						rs = null;
						pstmt.close();
						pstmt = null;
						// The flag is updated only after createAndMailReport returns. If report
						// creation or mailing throws, DOC_SENT stays 'N' and a later run picks the
						// row up again.
						jasperReport.createAndMailReport(reportName, argMap, xsdParser, userName, outputFilename, emailIDMail, cCMail, mailSubjectMail, bodyMail, userInfo);	

						sql = "update " + tableName + " set DOC_SENT = 'Y' where " + tranIdCol + " =?";
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, (String)arrTranID.get(i));
						updCnt = pstmt.executeUpdate();
						if (updCnt > 0) {
							// This commit makes the flag permanent and releases the row lock taken
							// above, one transaction at a time.
							conn.commit();
						}
						pstmt.close();
			        	pstmt = null;
			        	ediDataDom = null;
					}	
					else
					{
						rs.close();
						pstmt.close();
						BaseLogger.log("3", userInfo, null,	"Table Lock Unsuccessfull::::");		
					} 
				}
				catch(Exception e) {
					// A failure here does not stop the loop. It only sets isError, so the finally
					// block rolls back whatever is still uncommitted.
					isError = true;
					e.printStackTrace();				
					BaseLogger.log("3", userInfo, null,	"Report Generation and sending of mail failed");
				}
			}			
		}
		catch(SQLException e){
			isError = true;
			 e.printStackTrace();
			throw new ITMException(e);
		}catch (ITMException e) {
			isError = true;
			e.printStackTrace();
			throw new ITMException(e);
		} catch (RemoteException e) {
			isError = true;
			e.printStackTrace();
			throw new ITMException(e);
		} catch (Exception e) {
			isError = true;
			e.printStackTrace();
			throw new ITMException(e);
		}
		finally{
			try{
				// The job ends with a rollback if any error was recorded, and with a commit
				// otherwise, before the statement and connection are closed.
				if(isError)
					conn.rollback();
				else
					conn.commit();
				
				if(rs != null){
            		rs.close(); rs = null;
        		}
        		if(pstmt != null){
                	pstmt.close(); pstmt = null;
        		}
        		if (conn != null && !conn.isClosed()) {
            		conn.close(); conn = null;
        		}
        	}catch (Exception ex) {
        		ex.printStackTrace();
        		throw new ITMException(ex);
        	}
		}
		return null;
	}

	/**
	 * Returns null without doing any work.
	 */
	public String schedulePriority(String scheduleParam) throws Exception {
		return null;
	}

	/**
	 * Scans every SCHEDULE_OBJ element and hands the one whose name attribute equals
	 * Auto_Mail_Schedule (any case) to parseNode. If several match, the last one processed sets
	 * the fields.
	 */
	private void getArguments(String xmlParam) throws Exception 
	{
		try 
		{		   
			Document document = new E12GenericUtility().parseString(xmlParam);
					
			NodeList schldObjList = document.getElementsByTagName("SCHEDULE_OBJ");
			int noOfSchldObj = schldObjList.getLength();
			String activityId = null;
			for(int schCtr = 0;schCtr<noOfSchldObj;schCtr++)
			{
				Node schldObj = schldObjList.item(schCtr);
				activityId = null;
				if(schldObj.getAttributes()!= null)
				{
					if(schldObj.getAttributes().getNamedItem("name")!= null)
					{
						activityId = schldObj.getAttributes().getNamedItem("name").getFirstChild().getNodeValue();
					}
				}
				if(activityId.equalsIgnoreCase("Auto_Mail_Schedule"))
				{
					parseNode(schldObj);
					// When the matching node has a first child, parseNode runs again on the same
					// node, so the fields end with the same values.
					Node parm = schldObj.getChildNodes().item(0);
					BaseLogger.log("3", null, null,	"total nodes---"+schldObj.getChildNodes().getLength());
		
					if (parm != null) {
						parseNode(schldObj);
					}
				}
			}
	    } catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Uses the first child of the schedule node as the parameter root and reads its children by
	 * position. Positions 0 to 4 fill transDB, objName, mailFormat, reportName and startDate.
	 * Positions count every child node, so the parameters must appear in that order. A position
	 * that is missing or has no text leaves its field unchanged. The method always returns an
	 * empty string.
	 */
	private String parseNode(Node paramNode) throws Exception {
		try {
			Node rootNode = paramNode.getChildNodes().item(0);
			NodeList ndList = null;
			int ndListLen = 0;
			if (rootNode != null) {

				ndList = rootNode.getChildNodes();
				
				ndListLen = ndList.getLength();
				BaseLogger.log("3", null, null,	"ndListLen [" + ndListLen + "]");
				if (ndListLen > 0) {
					if (rootNode != null && rootNode.getChildNodes() != null && rootNode.getChildNodes().item(0) != null && rootNode.getChildNodes().item(0).getFirstChild() != null) {
						transDB = rootNode.getChildNodes().item(0).getFirstChild().getNodeValue();		
					}
					if (ndListLen > 1 && rootNode != null && rootNode.getChildNodes() != null && rootNode.getChildNodes().item(1) != null && rootNode.getChildNodes().item(1).getFirstChild() != null ) {
						objName = rootNode.getChildNodes().item(1).getFirstChild().getNodeValue();		
					}
					if (ndListLen > 2 && rootNode != null && rootNode.getChildNodes() != null && rootNode.getChildNodes().item(2) != null && rootNode.getChildNodes().item(2).getFirstChild() != null ) {
						mailFormat = rootNode.getChildNodes().item(2).getFirstChild().getNodeValue();		
					}
					if (ndListLen > 3 && rootNode != null && rootNode.getChildNodes() != null && rootNode.getChildNodes().item(3) != null && rootNode.getChildNodes().item(3).getFirstChild() != null ) {
						reportName = rootNode.getChildNodes().item(3).getFirstChild().getNodeValue();		
					}
					if (ndListLen > 4 && rootNode != null && rootNode.getChildNodes() != null && rootNode.getChildNodes().item(4) != null && rootNode.getChildNodes().item(4).getFirstChild() != null ) {
						startDate = rootNode.getChildNodes().item(4).getFirstChild().getNodeValue();		
					}																
				}
			}
			else {
				BaseLogger.log("3", null, null,	"Root Node Nulll");
			}
			return "";
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Builds the argument XML for one transaction. Both ends of the invoice date range are that
	 * transaction's date, and both ends of the invoice id range are its id, so the report covers
	 * exactly that one transaction. The customer range is fixed from "00" to "ZZ", and output is
	 * requested as PDF from an SQL data source.
	 */
	private String getReportArguments(String tranID, String siteCode, Timestamp atranDate) throws ITMException, Exception {
		StringBuffer argStrBuff = new StringBuffer();
		String as_cust_fr = "00";
		String as_cust_to = "ZZ";
		
		
		String tranDate = null;
		// The date is formatted with the application date format, which is the same format in
		// which startDate was given.
		SimpleDateFormat sdf = new SimpleDateFormat(genericUtility.getApplDateFormat());
		tranDate = (sdf.format(atranDate).toString().trim());
		
		argStrBuff.append("<Arguments>");
		argStrBuff.append("<Argument id=\"as_site_code\" name=\"as_site_code\">");
		argStrBuff.append("<argType>" + "java.lang.String" + "</argType>");
		argStrBuff.append("<value>" + siteCode + "</value>" );
		argStrBuff.append("</Argument>");
		
		argStrBuff.append("<Argument id=\"as_cust_fr\" name=\"as_cust_fr\">");
		argStrBuff.append("<argType>" + "java.lang.String" + "</argType>");
		argStrBuff.append("<value>" + as_cust_fr + "</value>" );
		argStrBuff.append("</Argument>");
		
		argStrBuff.append("<Argument id=\"as_cust_to\" name=\"as_cust_to\">");
		argStrBuff.append("<argType>" + "java.lang.String" + "</argType>");
		argStrBuff.append("<value>" + as_cust_to + "</value>" );
		argStrBuff.append("</Argument>");
		
		argStrBuff.append("<Argument id=\"as_invoice_dt_fr\" name=\"as_invoice_dt_fr\">");
		argStrBuff.append("<argType>" + "java.util.Date" + "</argType>");
		argStrBuff.append("<value>" + tranDate + "</value>" );
		argStrBuff.append("</Argument>");
		
		argStrBuff.append("<Argument id=\"as_invoice_dt_to\" name=\"as_invoice_dt_to\">");
		argStrBuff.append("<argType>" + "java.util.Date" + "</argType>");
		argStrBuff.append("<value>" + tranDate + "</value>" );
		argStrBuff.append("</Argument>");
		
		argStrBuff.append("<Argument id=\"as_invoice_id_fr\" name=\"as_invoice_id_fr\">");
		argStrBuff.append("<argType>" + "java.lang.String" + "</argType>");
		argStrBuff.append("<value>" + tranID + "</value>" );
		argStrBuff.append("</Argument>");
		
		argStrBuff.append("<Argument id=\"as_invoice_id_to\" name=\"as_invoice_id_to\">");
		argStrBuff.append("<argType>" + "java.lang.String" + "</argType>");
		argStrBuff.append("<value>" + tranID + "</value>" );
		argStrBuff.append("</Argument>");
		
		argStrBuff.append("<Argument id=\"report_save_type\" name=\"report_save_type\">");
		argStrBuff.append("<argType>" + "java.lang.String" + "</argType>");
		argStrBuff.append("<value>" + "PDF" + "</value>" );
		argStrBuff.append("</Argument>");
		
		argStrBuff.append("<Argument id=\"data_source\" name=\"data_source\">");
		argStrBuff.append("<argType>" + "java.lang.String" + "</argType>");
		argStrBuff.append("<value>" + "SQL" + "</value>" );
		argStrBuff.append("</Argument>");
		
		argStrBuff.append("</Arguments>");		
		BaseLogger.log("2", null, null,	"AutoMailingScheduler:>Returning the arg value---------------"+ argStrBuff.toString());
		return argStrBuff.toString();
	}
	
	/**
	 * Looks up the table, id column and date column for the window "w_" + objName. If no row
	 * matches, all three map values are empty strings. The keys are the lower-case names that
	 * schedule reads back.
	 */
	private HashMap getTranSetupDetails(Connection conn) throws Exception{
		String sql = "";
		String tran_id_col = "";
		String table_name = "";
		String tran_date_col = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String tran_win = "w_"+objName;
		sql = "select TRAN_ID_COL, TABLE_NAME, TRAN_DATE_COL from transetup where tran_window = ?";
		pstmt = conn.prepareStatement(sql);
		
		pstmt.setString(1, tran_win);
		
		rs = pstmt.executeQuery();
		if(rs.next()) {
			tran_id_col = checkNull(rs.getString(1));
			table_name = checkNull(rs.getString(2));
			tran_date_col = checkNull(rs.getString(3));
		}
		pstmt.close();
    	pstmt = null;
    	rs.close();
    	rs = null;
		
		HashMap mapTranSetup = new HashMap();
		mapTranSetup.put("tran_id_col", tran_id_col); 
		mapTranSetup.put("table_name", table_name); 
		mapTranSetup.put("tran_date_col", tran_date_col);
		
		return mapTranSetup;		
	}
			
	/**
	 * Splits the comma-separated template field into tokens and handles three forms.
	 * "<Detail1.col>" takes col's text from the first Detail1 element, "{(X)col}" resolves through
	 * getAddressValue, and any other token is used as written. Each non-empty result is followed
	 * by a comma. For example, if a first token resolves to nothing and a second to v, the result
	 * is "v,". A template with no tokens yields an empty string.
	 */
	private String getEmailAddress(String emailAddrFlds, Document tranDom,UserInfoBean userInfo) throws ITMException{
		String emailAddress = "";
		NodeList detailNodeList = null;
		Node detailNode = null;
		Document detailDom = null;
		String [] emailAddrFldArr = emailAddrFlds.split(",");
		String currentAddrFld = "";
		String currentAddrVal = "";
		String currentAddrFldFull = "";
		String findStr = "<Detail1.";
		String entityType = "";
				
		try {		
			
			detailNodeList = tranDom.getElementsByTagName("Detail1");
			detailNode =detailNodeList.item(0);
			detailDom = genericUtility.parseString(genericUtility.serializeDom(detailNode));
			
			for(int pkCntr = 0; pkCntr < emailAddrFldArr.length; pkCntr++) {
				currentAddrVal = "";
				currentAddrFldFull = emailAddrFldArr[pkCntr];
				
				if(currentAddrFldFull.startsWith(findStr)) {					
					// The column name runs from after "<Detail1." to the last ">". For example,
					// "<Detail1.emp_code>" gives emp_code.
					currentAddrFld = currentAddrFldFull.substring(findStr.length(), currentAddrFldFull.lastIndexOf(">"));
					BaseLogger.log("3", userInfo, null, currentAddrFld);
					if(detailDom.getElementsByTagName(currentAddrFld).item(0) != null && detailDom.getElementsByTagName(currentAddrFld).item(0).getFirstChild() != null ) {
						currentAddrVal = detailDom.getElementsByTagName(currentAddrFld).item(0).getFirstChild().getNodeValue();
					}
				}
				else if(currentAddrFldFull.startsWith("{")) {
					// "{(X)field}" looks up the mail address of entity type X by the field's value
					entityType = "";
					// Only the "{(" form is resolved. A token such as "{col}" gets no value and is
					// dropped.
					if(currentAddrFldFull.charAt(1) == '(' ) {
						entityType = currentAddrFldFull.substring(currentAddrFldFull.indexOf("(") + 1, currentAddrFldFull.indexOf(")"));
						currentAddrFld = currentAddrFldFull.substring(currentAddrFldFull.indexOf(")") + 1, currentAddrFldFull.indexOf("}"));						
						currentAddrVal = getAddressValue(entityType, currentAddrFld, tranDom,userInfo);
					}
				}
				else {
					currentAddrVal = currentAddrFldFull;
				}
				if(currentAddrVal != null && currentAddrVal.length() > 0) {
					emailAddress += currentAddrVal + ",";
				}
			}
			return emailAddress;
		}
		catch(Exception e){
			throw new ITMException(e);
		}
				
	}
	
	/**
	 * Maps the entity letter C, S, E, P or T to a master table, its key column and its email
	 * column. It then reads the key value from the transaction's first Detail1 element and asks
	 * DBAccessEJB for the address. For any other letter the three names stay null. A field with no
	 * text is passed on as an empty key value.
	 */
	private String getAddressValue(String entityType, String argName, Document tranDom,UserInfoBean userInfo) throws ITMException {
		String retEmailAddr = "";
		NodeList detailNodeList = null;
		Node detailNode = null;
		Document detailDom = null;
		String masterTable = null, whereFieldName = null, selFieldName = null, whereFieldValue = "";
		try{
			AppConnectParm appConnect = new AppConnectParm();
			new InitialContext(appConnect.getProperty());
			DBAccessEJB dbAccess = new DBAccessEJB();
			if(entityType.equalsIgnoreCase("C")) {
				masterTable = "CUSTOMER";
				whereFieldName = "CUST_CODE";
				selFieldName = "EMAIL_ADDR";
			}
			else if(entityType.equalsIgnoreCase("S")) {
				masterTable = "SUPPLIER";
				whereFieldName = "SUPP_CODE";
				selFieldName = "EMAIL_ADDR";
			}
			else if(entityType.equalsIgnoreCase("E")) {
				masterTable = "EMPLOYEE";
				whereFieldName = "EMP_CODE";
				selFieldName = "EMAIL_ID_OFF";
			}
			else if(entityType.equalsIgnoreCase("P")) {
				masterTable = "SALES_PERS";
				whereFieldName = "SALES_PERS";
				selFieldName = "EMAIL_ADDR";
			}
			else if(entityType.equalsIgnoreCase("T")) {
				masterTable = "TRANSPORTER";
				whereFieldName = "TRAN_CODE";
				selFieldName = "EMAIL_ADDR";
			}				
			detailNodeList = tranDom.getElementsByTagName("Detail1");
			detailNode =detailNodeList.item(0);
			detailDom = genericUtility.parseString(genericUtility.serializeDom(detailNode));
			
			BaseLogger.log("3", userInfo, null,"genericUtility.serializeDom(detailDom):"+ genericUtility.serializeDom(detailDom));
			BaseLogger.log("3", userInfo, null,"AgrName:"+ argName);
			if((detailDom.getElementsByTagName(argName) != null) && (detailDom.getElementsByTagName(argName).item(0) != null)){
				if(detailDom.getElementsByTagName(argName).item(0).getFirstChild() != null ) {
					whereFieldValue = detailDom.getElementsByTagName(argName).item(0).getFirstChild().getNodeValue();
				}
			}
			BaseLogger.log("3", userInfo, null,"masterTable:"+ masterTable + " \nwhereFieldName:"+ whereFieldName+" \nselFieldName"+ selFieldName+" \nwhereFieldValue:"+ whereFieldValue);
			retEmailAddr = dbAccess.getEmailAddr(selFieldName, masterTable, whereFieldName, whereFieldValue,userInfo);
			dbAccess = null;
			return retEmailAddr;
		}
		catch(Exception e){
			throw new ITMException(e);
		}
		
	}
	
	/**
	 * Replaces each "<Detail1.col>" in the subject with that column's text from the first Detail1
	 * element, or with an empty string if the column is absent. For example, "Inv
	 * <Detail1.tran_id> due" with tran_id = A1 finds the placeholder at index 4 and gives "Inv A1
	 * due". The next search then starts at 4 + 2 = 6, just past the inserted value, so text copied
	 * in from a value is never expanded again. A null subject is returned as null. A "<Detail1."
	 * with no later ">" makes substring throw, which surfaces as ITMException.
	 */
	private String getFormatedEmailSub(String subTextData, Document tranDom) throws ITMException{
		
		NodeList detailNodeList = null;
		Node detailNode = null;
		Document detailDom = null;
		String findStr = "<Detail1.";
		String colFullName = "";
		String colName = "";
		String currColVal = "";
		int currentIndex = 0;
		int nextSearchIndex = 0;
		
		try {	
			detailNodeList = tranDom.getElementsByTagName("Detail1");				 
			if(subTextData != null) {					
				detailNode =detailNodeList.item(0);
				detailDom = genericUtility.parseString(genericUtility.serializeDom(detailNode));
				// replace each "<Detail1.column>" placeholder with the column's value
				while(subTextData.indexOf(findStr, nextSearchIndex) != -1) {
					BaseLogger.log("3", null, null, nextSearchIndex);
					currColVal = "";
					currentIndex = subTextData.indexOf(findStr, nextSearchIndex);					
					String firstPart = subTextData.substring(0, currentIndex);
					String lastPart = subTextData.substring(currentIndex, subTextData.length());	
					colFullName = lastPart.substring(0, lastPart.indexOf(">")+1);
					BaseLogger.log("3", null, null, "colFullName:" + colFullName);
					colName = colFullName.substring(findStr.length(), colFullName.lastIndexOf(">"));
					BaseLogger.log("3", null, null, "colName:" + colName);
					if((detailDom.getElementsByTagName(colName).item(0) != null) && (detailDom.getElementsByTagName(colName).item(0).getFirstChild() != null)) {
						currColVal = detailDom.getElementsByTagName(colName).item(0).getFirstChild().getNodeValue();
					}
															
					// replaceFirst treats the placeholder as a regular expression. The value is
					// quoted, so "$" and "\" in it are inserted literally.
					subTextData = firstPart + lastPart.replaceFirst(colFullName, Matcher.quoteReplacement(currColVal));	
					nextSearchIndex = currentIndex + currColVal.length();
					BaseLogger.log("3", null, null, "SubTextData" + subTextData);		
				}
			}
			return subTextData;
		}		
		catch(Exception e){
			throw new ITMException(e);
		}
	}
	
	/**
	 * Applies the same placeholder replacement to the mail body, with the same search rules, null
	 * handling and failure behaviour as getFormatedEmailSub.
	 */
	private String getFormatedEmailBody(String bodyTextData, Document tranDom) throws ITMException {
		
		NodeList detailNodeList = null;
		Node detailNode = null;
		Document detailDom = null;
		String findStr = "<Detail1.";
		String colFullName = "";
		String colName = "";
		String currColVal = "";
		int currentIndex = 0;
		int nextSearchIndex = 0;
		
		try {	
			detailNodeList = tranDom.getElementsByTagName("Detail1");	
			BaseLogger.log("3", null, null, "Outside If Condition");
			if(bodyTextData != null) {					
				detailNode =detailNodeList.item(0);
				detailDom = genericUtility.parseString(genericUtility.serializeDom(detailNode));
				BaseLogger.log("3", null, null, "Outside While Condition");
				// replace each "<Detail1.column>" placeholder with the column's value
				while(bodyTextData.indexOf(findStr, nextSearchIndex) != -1) {
					BaseLogger.log("3", null, null, nextSearchIndex);
					currColVal = "";
					currentIndex = bodyTextData.indexOf(findStr, nextSearchIndex);					
					String firstPart = bodyTextData.substring(0, currentIndex);
					String lastPart = bodyTextData.substring(currentIndex, bodyTextData.length());
					colFullName = lastPart.substring(0, lastPart.indexOf(">")+1);
					BaseLogger.log("3", null, null, "colFullName:" + colFullName);
					colName = colFullName.substring(findStr.length(), colFullName.lastIndexOf(">"));
					BaseLogger.log("3", null, null, "colName:" + colName);
					if((detailDom.getElementsByTagName(colName).item(0) != null) && (detailDom.getElementsByTagName(colName).item(0).getFirstChild() != null)) {
						currColVal = detailDom.getElementsByTagName(colName).item(0).getFirstChild().getNodeValue();
					}								
					// The placeholder and value are handled here the same way as in the
					// subject.
					bodyTextData = firstPart + lastPart.replaceFirst(colFullName, Matcher.quoteReplacement(currColVal));	
					nextSearchIndex = currentIndex + currColVal.length();
					BaseLogger.log("3", null, null, "bodyTextData" + bodyTextData);		
				}
			}
			return bodyTextData;
		}		
		catch(Exception e){
			throw new ITMException(e);
		}
	}
	
	/**
	 * Removes the "[.fffffffff]" fraction marker from a format string. For example, "yyyy-MM-dd
	 * HH:mm:ss[.fffffffff]" becomes "yyyy-MM-dd HH:mm:ss". Null is returned unchanged.
	 */
	private String getValidDateFormat(String dateFormat) {
		String tmpFormat = dateFormat;
		if(tmpFormat != null && tmpFormat.indexOf("[.fffffffff]") != -1) {
			tmpFormat = tmpFormat.replace("[.fffffffff]","");
		}			
		return tmpFormat;
	}	
	/**
	 * Turns null into an empty string, so column values can be logged, compared and concatenated
	 * without null checks.
	 */
	private String checkNull(String inputStr){
		if (inputStr == null) { 
			inputStr = "";
		}
		return inputStr;
	}
}
