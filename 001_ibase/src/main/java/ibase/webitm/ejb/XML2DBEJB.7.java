package ibase.webitm.ejb;

import ibase.ejb.CommonDBAccessEJB;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import javax.ejb.Stateless;

import oracle.sql.BLOB;
import org.w3c.dom.Document;

@Stateless
public class XML2DBEJB implements XML2DBRemote, XML2DBLocal {

	String objName = null, database = "oracle";
	String loginCode = null;
	Document dataDom = null;
	String parentPKValues = null;
	Connection con = null;
	PreparedStatement pstmt = null;
	String insertQuery = null;
	String xtraParams = null;
	protected boolean isCopyingRec = false; // From Audit Trail

	private boolean saveValuesInAudit(String auditDataXmlBefore, String auditXMLString, String transMode, UserInfoBean userInfo) throws ITMException
	{
		boolean updStatus = false;
		PreparedStatement pStmt = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			database = connDriver.getDBName(this.con); // setting DB Name in Member
			BaseLogger.log("3",null,null,"saveValuesInAudit :: parentPKValues :: =[" + parentPKValues + "]");
			// With no parent key, there is no row to audit. The method returns true without
			// touching the database.
			if (parentPKValues == null || parentPKValues.trim().length() == 0) {
				BaseLogger.log("3",null,null,"this.parentPKValues is null in Save Values In Audit so NO Action --");
				return true;
			}
			String chgTerm = "";
			String chgIP = "";
			if (userInfo != null) {
				chgTerm = userInfo.getMacAddress();
				chgIP=userInfo.getRemoteAddress();
			} else {
				E12GenericUtility genericUtility = new E12GenericUtility();
				chgTerm = genericUtility.getValueFromXTRA_PARAMS(this.xtraParams, "chgTerm");
			}
			// When there is no user info, the terminal is taken from xtraParams. A null terminal
			// is stored as "SYSTEM", but a null IP is stored as given.
			chgTerm = chgTerm == null ? "SYSTEM" : chgTerm;
			String auditTranId = getAudiNextSeqId();
			CommonDBAccessEJB db = new CommonDBAccessEJB();
			// The colon-separated key is normalised and the colons are turned into commas. The
			// same form is used both as REF_ID and to look up the previous change id, so the two
			// must stay consistent.
			String newPrimaryKey = db.refIDWithTrimForAuditTrail(parentPKValues);
			newPrimaryKey = newPrimaryKey.replace(":", ",");
			String auditId = getAuditId(this.objName, newPrimaryKey);
			// A record copied from the audit trail is always logged with action "C", whatever mode
			// the caller passed.
			if(isCopyingRec==true){
				transMode = "C";
			}
			BaseLogger.log("3",userInfo,null,"saveValuesInAudit :: transMode :: =[" + transMode + "]");
			// An empty or missing "before" image is stored as "<Root></Root>". This keeps the
			// column non-empty, and updateBlob can still find a closing root tag in it.
			auditDataXmlBefore = (auditDataXmlBefore != null && auditDataXmlBefore.trim().length() != 0) ? auditDataXmlBefore.trim() : "<Root></Root>";
			String insertQuery = "INSERT INTO AUDIT_TRAIL (TRAN_ID, OBJ_NAME, CHG_ID, REF_ID, DATA_XML_BEFORE, CHG_XML, DATA_XML_AFTER, CHG_USER, CHG_DATE, CHG_TERM, ACTION_PRFRM, CHG_IP)"+
			  " VALUES ( ?, ?, ?, ?, EMPTY_BLOB(), EMPTY_BLOB(), EMPTY_BLOB(), ?, ?, ?, ?, ?)";
			// These databases bind the three XML columns as streams in the INSERT itself. Oracle
			// inserts EMPTY_BLOB() and fills the columns later through updateBlob. A missing value
			// is bound as a null stream of length 0.
			if ("mysql".equalsIgnoreCase(database) || "MSSQL".equalsIgnoreCase(database) || "DB2".equalsIgnoreCase(database)) {
				byte[] auditXmlBeforeArray = (auditDataXmlBefore != null) ? auditDataXmlBefore.getBytes() : null;
				ByteArrayInputStream auditBeforeByteArray = auditXmlBeforeArray != null ? new ByteArrayInputStream(auditXmlBeforeArray) : null;
				byte[] auditXmlArray = (auditXMLString != null) ? auditXMLString.getBytes() : null;
				ByteArrayInputStream chgXMLStringByteArray = auditXmlArray != null ? new ByteArrayInputStream(auditXmlArray) : null;
				String dataDom = (this.dataDom != null) ? new E12GenericUtility().serializeDom(this.dataDom) : null;
				byte[] auditXmlAfterArray = dataDom != null ? dataDom.getBytes() : null;
				ByteArrayInputStream auditAfterByteArray = auditXmlAfterArray != null ? new ByteArrayInputStream(auditXmlAfterArray) : null;
				insertQuery = "INSERT INTO AUDIT_TRAIL (TRAN_ID, OBJ_NAME, CHG_ID, REF_ID, DATA_XML_BEFORE, CHG_XML, DATA_XML_AFTER, CHG_USER, CHG_DATE, CHG_TERM, ACTION_PRFRM, CHG_IP)"+
							  " VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				
				pStmt = con.prepareStatement(insertQuery);
				pStmt.setString(1, auditTranId);
				pStmt.setString(2, this.objName);
				pStmt.setString(3, auditId);
				pStmt.setString(4, newPrimaryKey.trim());
				
				if (auditBeforeByteArray != null) {
					pStmt.setBinaryStream(5, auditBeforeByteArray, auditBeforeByteArray.available());
				} else {
					pStmt.setBinaryStream(5, null, 0);
				}
				if (chgXMLStringByteArray != null) {
					pStmt.setBinaryStream(6, chgXMLStringByteArray, chgXMLStringByteArray.available());
				} else {
					pStmt.setBinaryStream(6, null, 0);
				}
				if (auditAfterByteArray != null) {
					pStmt.setBinaryStream(7, auditAfterByteArray, auditAfterByteArray.available());
				} else {
					pStmt.setBinaryStream(7, null, 0);
				}
				pStmt.setString(8, (this.loginCode != null && this.loginCode.length() > 0 ? this.loginCode : "SYSTEM"));
				pStmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
				pStmt.setString(10, chgTerm);
				pStmt.setString(11, transMode);
				pStmt.setString(12, chgIP);
			} else if(this.objName != null && ( this.objName.equalsIgnoreCase("strg_meet_itm_wiz") || this.objName.equalsIgnoreCase("strg_meet_otc_wiz") 
					|| this.objName.equalsIgnoreCase("strg_meet_admin_wiz") || this.objName.equalsIgnoreCase("flm_idp_strg_meet_wiz"))){ 
				String salesPers="";
				java.sql.Timestamp eventDate = null;				
				String sprsDataQuery = "select sales_pers,event_date from sprs_act_tran where dcr_id=?";
				PreparedStatement pSsprs = con.prepareStatement(sprsDataQuery);
				pSsprs.setString(1, newPrimaryKey.trim());
				ResultSet rsPrs = pSsprs.executeQuery();
				if (rsPrs.next()) {
					salesPers = rsPrs.getString("sales_pers");
					eventDate = rsPrs.getTimestamp("event_date");
				}
				if(rsPrs!=null)
				{
					rsPrs.close();
					rsPrs = null;
				}
				if(pSsprs!=null)
				{
					pSsprs.close();
					pSsprs = null;
				}
				BaseLogger.log("3",userInfo,null,"salesPers[" + salesPers + "] eventDate[" + eventDate	+ "]");

				insertQuery = "INSERT INTO AUDIT_TRAIL (TRAN_ID, OBJ_NAME, CHG_ID, REF_ID, DATA_XML_BEFORE, CHG_XML, DATA_XML_AFTER, CHG_USER, CHG_DATE, CHG_TERM, ACTION_PRFRM,DCR_DATE,SALES_PERS,CHG_IP)"
						+ " VALUES ( ?, ?, ?, ?, EMPTY_BLOB(), EMPTY_BLOB(), EMPTY_BLOB(), ?, ?, ?, ?,?,?,?)";

				pStmt = con.prepareStatement(insertQuery);
				pStmt.setString(1, auditTranId);
				pStmt.setString(2, this.objName);
				pStmt.setString(3, auditId);
				pStmt.setString(4, newPrimaryKey.trim());
				pStmt.setString(5, (this.loginCode != null && this.loginCode.length() > 0 ? this.loginCode : "SYSTEM"));
				pStmt.setTimestamp(6,new Timestamp(System.currentTimeMillis()));
				pStmt.setString(7, chgTerm);
				pStmt.setString(8, transMode);
				pStmt.setTimestamp(9, eventDate);
				pStmt.setString(10, salesPers);
				pStmt.setString(11, chgIP);
			}
			else {
				insertQuery = "INSERT INTO AUDIT_TRAIL (TRAN_ID, OBJ_NAME, CHG_ID, REF_ID, DATA_XML_BEFORE, CHG_XML, DATA_XML_AFTER, CHG_USER, CHG_DATE, CHG_TERM, ACTION_PRFRM, CHG_IP)"+
				  " VALUES ( ?, ?, ?, ?, EMPTY_BLOB(), EMPTY_BLOB(), EMPTY_BLOB(), ?, ?, ?, ?, ?)";
				pStmt = con.prepareStatement(insertQuery);
				pStmt.setString(1, auditTranId);
				pStmt.setString(2, this.objName);
				pStmt.setString(3, auditId);
				pStmt.setString(4, newPrimaryKey.trim());
				pStmt.setString(5, (this.loginCode != null && this.loginCode.length() > 0 ? this.loginCode : "SYSTEM"));
				pStmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
				pStmt.setString(7, chgTerm);
				pStmt.setString(8, transMode);
				pStmt.setString(9, chgIP);
			}
			pStmt.executeUpdate();
			pStmt.close();
			pStmt = null;
			ArrayList<String> bindVarValues = new ArrayList<String>();
			bindVarValues.add(auditTranId);
			ArrayList<String> bindVarTypes = new ArrayList<String>();
			bindVarTypes.add("String");
			// Oracle path. The row was inserted with EMPTY_BLOB() placeholders, so the three XML
			// columns are filled afterwards by locking the row and writing into each BLOB locator.
			// The insert must run first, or the SELECT ... FOR UPDATE finds no row.
			if (!("mysql".equalsIgnoreCase(database) || "MSSQL".equalsIgnoreCase(database) || "DB2".equalsIgnoreCase(database))) {
				String query = "SELECT DATA_XML_BEFORE FROM AUDIT_TRAIL WHERE TRAN_ID=? FOR UPDATE";
				updStatus = updateBlob(this.con, query, auditDataXmlBefore, bindVarValues, bindVarTypes);
				query = "SELECT CHG_XML FROM AUDIT_TRAIL WHERE TRAN_ID=? FOR UPDATE";
				updStatus = updateBlob(this.con, query, auditXMLString, bindVarValues, bindVarTypes);
				query = "SELECT DATA_XML_AFTER FROM AUDIT_TRAIL WHERE TRAN_ID=? FOR UPDATE";
				String dataDom = (this.dataDom != null) ? new E12GenericUtility().serializeDom(this.dataDom) : null;
				updStatus = updateBlob(this.con, query, dataDom, bindVarValues, bindVarTypes);
			}
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :XML2DBEJB :saveValuesInAudit :==>\n" + e);
			throw new ITMException(e);
		} finally {
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				// Also closes the member statement left open if the sequence lookup failed
				// part-way.
				if (this.pstmt != null) {
					this.pstmt.close();
					this.pstmt = null;
				}
			} catch (Exception e) {
				BaseLogger.log("0",null,null,"Exception :XML2DBEJB : saveValuesInAudit :finally==>");
				throw new ITMException(e);
			}
		}
		return updStatus;
	}

	private String getAuditId(String objName, String refId) throws ITMException {
		int auditId = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			database = connDriver.getDBName(this.con); // setting DB Name in Member
			refId = refId != null ? refId.trim() : refId;
			// CHG_ID is cast to a number before MAX so that "10" sorts above "9". The Oracle cast
			// type is NUMBER(10), and the other databases use DECIMAL(10).
			String sql = "SELECT MAX( CAST ( (CHG_ID) AS NUMBER(10) ) ) CHG_ID FROM AUDIT_TRAIL WHERE OBJ_NAME=? AND REF_ID =?";
			if ("mysql".equalsIgnoreCase(database) || "db2".equalsIgnoreCase(database)  || "MSSQL".equalsIgnoreCase(database)) {
				sql = "SELECT MAX(CAST(CHG_ID AS DECIMAL(10))) CHG_ID FROM AUDIT_TRAIL WHERE OBJ_NAME=? AND REF_ID =?";
			}
			BaseLogger.log("3",null,null,"#### sql " + sql);
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, objName);
			pstmt.setString(2, refId.trim());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				auditId = rs.getInt("CHG_ID");
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			BaseLogger.log("3",null,null,"auditId [" + auditId + "]");
			// The next change id is one more than the highest existing id for this object and key.
			// With no previous rows, MAX returns NULL, getInt gives 0, and the first id is "1".
			// Two concurrent saves can compute the same id.
			auditId = auditId+1; 
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :XML2DBEJB :getAuditId() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return auditId + "";
	}

	private String getAudiNextSeqId() throws Exception {
		ResultSet rs = null;
		String tranId = "";
		try {
			ConnDriver connDriver = new ConnDriver();
			database = connDriver.getDBName(this.con); // setting DB Name in Member
			String query = "";
			BaseLogger.log("3",null,null,"CommonConstants.DB_NAME :::======>[" + CommonConstants.DB_NAME + "]");
			if ("db2".equalsIgnoreCase(database)) {
				query = "SELECT NEXTVAL FOR AUDIT_TRAIL_SEQ FROM DUAL";
			} else if ("mysql".equalsIgnoreCase(database) || "MSSQL".equalsIgnoreCase(database)) {
				String maxValueStr = "";
				String getMaxValue="SELECT MAX(MAX_VALUE) FROM SEQUENCES WHERE SEQ_NAME = 'AUDIT_TRAIL_SEQ' ";
				PreparedStatement pstmt = con.prepareStatement(getMaxValue);
				ResultSet rst = pstmt.executeQuery();
				PreparedStatement pstm =null;
				if (rst.next()) {
					if (rst.getInt(1) != 0) {
						tranId = String.valueOf(rst.getInt(1));
						if (tranId != null && tranId.length() > 0) {
							maxValueStr = "UPDATE SEQUENCES SET MAX_VALUE = ? WHERE SEQ_NAME = 'AUDIT_TRAIL_SEQ' ";
							pstm = con.prepareStatement(maxValueStr);
							pstm.setLong(1, (rst.getInt(1) + 1));
							tranId = Integer.toString(Integer.parseInt(tranId) + 1);
						}
					} else {
						tranId = String.valueOf(1);
						maxValueStr = "INSERT INTO SEQUENCES ( MAX_VALUE ,SEQ_NAME) VALUES (?, ?) ";
						pstm = con.prepareStatement(maxValueStr);
						pstm.setInt(1, 1);
						pstm.setString(2, "AUDIT_TRAIL_SEQ");
					}
				}
				pstm.executeUpdate();
				rst.close();
				rst=null;
				pstmt.close();
				pstmt = null;
				pstm.close();
				pstm = null;
			} else {
				query = "SELECT AUDIT_TRAIL_SEQ.NEXTVAL FROM DUAL";
			}
			// Only the DB2 and Oracle paths set query, so only they read the sequence value here.
			// The branch above has already set tranId for MySQL and MSSQL.
			if(!"mysql".equalsIgnoreCase(database) && !"MSSQL".equalsIgnoreCase(database)){
				this.pstmt = con.prepareStatement(query);
				// Executes the statement held in the this.pstmt member, not the local prepared in
				// the MySQL branch, which lives in another scope. The member is closed and cleared
				// right after.
				rs = pstmt.executeQuery();
				while (rs.next()) {
					tranId = rs.getString(1);
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (this.pstmt != null) {
					this.pstmt.close();
					this.pstmt = null;
				}	
			}
			// left-pad the id with zeros to 10 characters
			String tmp1 = "000000000000000000000000" + tranId;
			int tm_len = tmp1.length() - 10;
			tranId = tmp1.substring(tm_len);
		} catch (Exception e) {
			throw e;
		}
		return tranId;
	}

	/**
	 * updateBlob() accepts query, String dataStr BindVarValues, bindVarTypes and
	 * updates BLOB field
	 * 
	 * @param con
	 * @param query
	 * @param dataStr
	 * @param bindVarValues
	 * @param bindVarTypes
	 * @return boolean
	 * @throws RemoteException
	 * @throws ITMException 
	 */
	private boolean updateBlob(Connection con, String query, String dataStr, ArrayList bindVarValues, ArrayList bindVarTypes) throws RemoteException, ITMException {
		BaseLogger.log("2",null,null,"query [" + query + "]");
		BaseLogger.log("2",null,null,"bindVarTypes [" + bindVarTypes + "]");
		BaseLogger.log("2",null,null,"bindVarValues [" + bindVarValues + "]");
		boolean updStatus = false;
		PreparedStatement pStmt = null;
		try {
			// Null or empty data leaves the BLOB empty and returns false. No statement is prepared
			// in that case.
			if (dataStr != null && dataStr.length() > 0) {
				pStmt = con.prepareStatement(query);
				for (int ctr = 0; ctr < bindVarValues.size(); ctr++) {
					if (((String) bindVarTypes.get(ctr)).indexOf("String") != -1) {
						pStmt.setString(ctr + 1, (String) bindVarValues.get(ctr));
					} else if (((String) bindVarTypes.get(ctr)).indexOf("Int") != -1) {
						pStmt.setInt(ctr + 1, Integer.parseInt((String) bindVarValues.get(ctr)));
					} 
				}
				ResultSet rs = pStmt.executeQuery();
				if (rs.next()) {
					Blob mapBlob = rs.getBlob(1);
					// The cast to oracle.sql.BLOB makes this method usable only with Oracle
					// connections. Callers reach it only when the database is not mysql, MSSQL or
					// DB2.
					OutputStream blobOutputStream = ((BLOB) mapBlob).getBinaryOutputStream();
					byte[] dataByteArray = null;
					E12GenericUtility genericUtility = new E12GenericUtility();
					(dataStr)=genericUtility.remAllXmlDec(dataStr);
					if (dataStr != null && dataStr.length() > 0 && dataStr.indexOf("</DocumentRoot>") != -1) {
						dataStr = dataStr.substring(0,dataStr.indexOf("</DocumentRoot>") + "</DocumentRoot>".length() );
						dataByteArray = dataStr.getBytes();
					} else if (dataStr != null && dataStr.length() > 0 && dataStr.indexOf("</Root>") != -1) {
						dataStr = dataStr.substring(0,dataStr.indexOf("</Root>") + "</Root>".length());
						dataByteArray = dataStr.getBytes();
					} 
					blobOutputStream.write(dataByteArray);
					blobOutputStream.close();
					updStatus = true;
				}
				pStmt.close();
				pStmt = null;
			}
		} catch (Exception e) {
			throw new ITMException (e);
		} finally {
			try {
				if (pStmt != null) {
					pStmt.close();
				}
			} catch (Exception e) {
				System.err.println("Exception :XML2DBEJB :updateBlob :==>finally\n" + e.getMessage());
				throw new ITMException (e);
			}
		}
		return updStatus;
	}

	/**
	 * @param dateTimeStr
	 * @param sourceDateTimeFormat
	 * @param targetDateTimeFormat
	 * @return dateTimeStr in targetDateTimeFormat with time, or unchanged if both formats are the same
	 */
	private String getValidDateTimeString(String dateTimeStr, String sourceDateTimeFormat, String targetDateTimeFormat) throws ITMException{
		BaseLogger.log("2",null,null,"Getting the valid datetime string for dateTimeStr :" + dateTimeStr + ": which is in format :" + sourceDateTimeFormat);
		Date date = null;
		String retDateStr = "";
		try {
			// Identical format strings return the input unchanged, without adding a time part. The
			// replace calls below discard their results, so separators are not changed.
			if (!sourceDateTimeFormat.equalsIgnoreCase(targetDateTimeFormat)) {
				if (sourceDateTimeFormat.indexOf("/") != -1) {
					dateTimeStr.replace('/', '-');
				} else if (sourceDateTimeFormat.indexOf(".") != -1) {
					dateTimeStr.replace('.', '-');
				}
				// Input of 10 characters or fewer is treated as a date only and gets " 00:00:00"
				// appended, so the source format must then include a time pattern for parsing to
				// succeed.
				date = new SimpleDateFormat(sourceDateTimeFormat).parse(dateTimeStr + (dateTimeStr.length() > 10 ? "" : " 00:00:00"));
				SimpleDateFormat sdfOutput = new SimpleDateFormat(targetDateTimeFormat + " HH:mm:ss");
				retDateStr = sdfOutput.format(date);
			} else {
				retDateStr = dateTimeStr;
			} 
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :XML2DBEJB :getValidDateTimeString :==>" + e.getMessage());
			throw new ITMException(e);
		}
		return retDateStr;
	}


	private String getApplDateFormat() throws ITMException,Exception {
		String dateFormatStr = null;
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			dateFormatStr = genericUtility.getApplDateFormat();
		} catch (Exception e) {
			BaseLogger.log("0",null,null,"Exception :XML2DBEJB :getApplDateFormat :==>\n" + e);
			throw new ITMException(e);
		} 
		return dateFormatStr;
	}	
	
	
	
}
