/*
 * Records audit entries in the AUDIT_TRAIL table for screen actions and single field edits, and in
 * AUDIT_TRAIL_DOC for document actions, then updates those rows later with a status, response or
 * comment. Each public method opens its own connection for a transaction database, writes, commits
 * and closes it in its finally block. An AUDIT_TRAIL action row gets a padded TRAN_ID from
 * getAudiNextSeqId and a per-object change counter from getAuditId. Its change XML is either bound
 * as a byte stream in the insert or written afterwards into an EMPTY_BLOB() locator by updateBlob.
 * Action rows start as "Pending", and the returned TRAN_ID is the key updateAuditResponse later
 * uses to record the outcome. AUDIT_TRAIL_DOC ids come from TransIDGenerator or, on MySQL, from
 * the REFSEQ counter advanced by generateAuditTrailDocSeqID and genereateSequence.
 */
package ibase.webitm.ejb;

import ibase.ejb.CommonDBAccessEJB;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.ejb.Stateless;

import oracle.sql.BLOB;

/**
 * Stateless session bean exposed through both the remote and the local interface; it has no
 * fields, so every call works only from its arguments and the database.
 */
@Stateless
public class AuditTrailExtEJB implements AuditTrailExtRemote,AuditTrailExtLocal 
{	
	/**
	 * Inserts one AUDIT_TRAIL row for an action and returns its 10-character TRAN_ID, which
	 * callers pass to updateAuditResponse. When userInfo is given, its MAC address replaces the
	 * chgTerm argument and its remote address fills CHG_IP. REF_ID is the normalised tranId with
	 * ':' turned into ',' (for example "A:B" becomes "A,B"). CHG_ID is one above the highest
	 * CHG_ID already stored for that object and REF_ID. The database name here comes from
	 * getDBName() without the connection, while the other methods ask it of the connection.
	 */
	@Override
	public String saveActionPerformedInAudit(String objName, String tranId, String formDispName,String actionPerformed, String loginCode,String chgTerm,String transDB,UserInfoBean userInfo) throws RemoteException,ITMException 
	{
		PreparedStatement pStmt = null;
		Connection con =null;
		String auditTranId = "";
		String chgIp = "";
		try
		{
			if(userInfo!=null)
			{
				chgTerm = userInfo.getMacAddress();
				chgIp = userInfo.getRemoteAddress();
			}
			ConnDriver connDriver =new ConnDriver();
			String database = connDriver.getDBName();
			con = connDriver.getConnectDB(transDB);
			// Auto-commit is off, so the row insert and the later CHG_XML write are committed
			// together in the finally block.
			con.setAutoCommit(false);
			connDriver = null;
			
			// The id is drawn before the insert, and getAudiNextSeqId commits this connection, so
			// on MySQL and MSSQL the SEQUENCES increment is stored on its own.
			auditTranId = getAudiNextSeqId(con);
			
			CommonDBAccessEJB db = new CommonDBAccessEJB();
			tranId = db.refIDWithTrimForAuditTrail(tranId);
			tranId = tranId.replace(":", ",");
			// getAuditId must see the same normalised REF_ID that is inserted below, or the
			// counter would be read under a different key.
			String auditId = getAuditId(objName, tranId,con);
			// This form inserts EMPTY_BLOB() locators; updateBlob later fills CHG_XML, while
			// DATA_XML_BEFORE and DATA_XML_AFTER stay empty.
			String insertQuery = "INSERT INTO AUDIT_TRAIL "+
					     			"(TRAN_ID, OBJ_NAME, CHG_ID, REF_ID, "+
					     			 "DATA_XML_BEFORE, CHG_XML, DATA_XML_AFTER, "+
					     			 "CHG_USER, CHG_DATE, CHG_TERM, ACTION_PRFRM, ACTION_STATUS, CHG_IP) "+
					     			 "VALUES ( ?, ?, ?, ?, EMPTY_BLOB(), EMPTY_BLOB(), EMPTY_BLOB(), ?, ?, ?, ?, ?, ?)";
					  
			// These three databases bind all three XML columns as streams in the insert itself and
			// so skip updateBlob below; the before and after data are the fixed "<Root></Root>".
			if(("mysql").equalsIgnoreCase(database) || ("DB2").equalsIgnoreCase(database) || ("MSSQL").equalsIgnoreCase(database))
			{
				byte[] auditXmlBeforeArray = "<Root></Root>".getBytes();
				ByteArrayInputStream auditBeforeByteArray = (auditXmlBeforeArray != null) ? new ByteArrayInputStream(auditXmlBeforeArray) : null;
				// The change XML records only the screen title and the action, e.g. action
				// "Confirm" gives <chg_mode>Confirm</chg_mode>.
				String auditXMLString = "<Root><Detail1  domID='1' title='"+formDispName+
						"'><chg_mode>"+actionPerformed+"</chg_mode></Detail1></Root>";
				byte[] auditXmlArray = auditXMLString.getBytes();
				ByteArrayInputStream chgXMLStringByteArray = (auditXmlArray != null) ? new ByteArrayInputStream(auditXmlArray) : null;
				
				byte[] auditXmlAfterArray = "<Root></Root>".getBytes();
				ByteArrayInputStream auditAfterByteArray = (auditXmlAfterArray != null) ? new ByteArrayInputStream(auditXmlAfterArray) : null;
				insertQuery = "INSERT INTO AUDIT_TRAIL "+
						     			"(TRAN_ID, OBJ_NAME, CHG_ID, REF_ID, "+
						     			 "DATA_XML_BEFORE, CHG_XML, DATA_XML_AFTER, "+
						     			 "CHG_USER, CHG_DATE, CHG_TERM, ACTION_PRFRM, ACTION_STATUS, CHG_IP ) "+
						     			 "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				pStmt = con.prepareStatement(insertQuery);
				
				pStmt.setString(1, auditTranId);
				pStmt.setString(2, objName);
				pStmt.setString(3, auditId);
				pStmt.setString(4, tranId.trim());
				// available() on a fresh ByteArrayInputStream is its whole byte count, so the
				// bound length matches the XML; for "<Root></Root>" that is 13.
				if (auditBeforeByteArray != null)
					pStmt.setBinaryStream(5,auditBeforeByteArray,auditBeforeByteArray.available());
					
				else
					pStmt.setBinaryStream(5, null, 0);
				
				if (chgXMLStringByteArray != null)
					pStmt.setBinaryStream(6,chgXMLStringByteArray,chgXMLStringByteArray.available());
				else
					pStmt.setBinaryStream(6, null, 0);
				if (auditAfterByteArray != null)
					pStmt.setBinaryStream(7,auditAfterByteArray,auditAfterByteArray.available());
				else
					pStmt.setBinaryStream(7, null, 0);
				
				// A null or empty login code or terminal is stored as "SYSTEM".
				pStmt.setString(8, (loginCode != null && loginCode.length() > 0)? loginCode: "SYSTEM");
				pStmt.setTimestamp(9,new Timestamp(System.currentTimeMillis()));
				pStmt.setString(10, (chgTerm != null && chgTerm.length() > 0)? chgTerm: "SYSTEM");
				pStmt.setString(11, actionPerformed);
				// Every new action row starts as "Pending" until updateAuditResponse stores the
				// real status.
				pStmt.setString(12, "Pending");
				pStmt.setString(13, chgIp);
			}
			else
			{
				// Bind positions shift down by three here because the three blob columns are
				// EMPTY_BLOB() literals rather than parameters.
				pStmt = con.prepareStatement(insertQuery);
				pStmt.setString(1, auditTranId);
				pStmt.setString(2, objName);
				pStmt.setString(3, auditId);
				pStmt.setString(4, tranId.trim());
				pStmt.setString(5, (loginCode != null && loginCode.length() > 0)? loginCode: "SYSTEM");
				pStmt.setTimestamp(6,new Timestamp(System.currentTimeMillis()));
				pStmt.setString(7, (chgTerm != null && chgTerm.length() > 0)? chgTerm: "SYSTEM");
				pStmt.setString(8, actionPerformed);
				pStmt.setString(9, "Pending");
				pStmt.setString(10, chgIp);
			}
	
			BaseLogger.log("3",null,null,"Inserting into Audit Trail For objName ["+objName+"] of tranId ["+ tranId+ "] with AuditId ["+auditId+"] From user ["+loginCode+"]");
	
			pStmt.executeUpdate();
			pStmt.close();
			pStmt = null;
	
			ArrayList<String> bindVarValues = new ArrayList<String>();
			bindVarValues.add(auditTranId);
			ArrayList<String> bindVarTypes = new ArrayList<String>();
			bindVarTypes.add("String");
	
			String auditXMLString = "<Root><Detail1  domID='1' title='"+formDispName+
			"'><chg_mode>"+actionPerformed+"</chg_mode></Detail1></Root>";
				
			// FOR UPDATE locks the row just inserted, found by its new TRAN_ID, so updateBlob can
			// write through its BLOB locator.
			String query = "SELECT CHG_XML FROM AUDIT_TRAIL WHERE TRAN_ID=? FOR UPDATE";
				
			if(!("mysql").equalsIgnoreCase(database) && !("DB2").equalsIgnoreCase(database) && !("MSSQL").equalsIgnoreCase(database))
			{
				// updateBlob's result is not used; the method returns auditTranId either way.
				updateBlob(query, auditXMLString, bindVarValues, bindVarTypes,con);
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :UpdateAuditTrail :saveValuesInAudit :==>\n" + e);
			throw new ITMException(e);
		}
		finally
		{
			try 
			{
				// Commit comes before closing, so the insert and blob write made on this
				// connection are kept.
				con.commit();
				if(pStmt != null)
				{
					pStmt.close();
					pStmt = null;
				}
				if (con != null)
				{
					con.close();
					con = null;
				}
			}
			catch(Exception e1)
			{
				BaseLogger.log("0",null,null,"Exception :UpdateAuditTrail : saveValuesInAudit :finally==>");
				throw new ITMException(e1);
			}
		}
		return auditTranId;
	}
	
	/**
	 * Returns the next CHG_ID for an object and reference pair as text, one above the numeric
	 * maximum stored. Casting to a number matters: with stored ids "3" and "12", a text MAX would
	 * give "3", while the numeric MAX is 12 and the result is "13". With no matching rows MAX is
	 * SQL NULL, getInt reads it as 0, and the result is "1". It uses the caller's connection and
	 * leaves it open.
	 */
	private String getAuditId(String objName, String refId,Connection con) throws ITMException 
	{
		int auditId = 0;
		PreparedStatement stmt = null;
		try 
		{
			ConnDriver connDriver =new ConnDriver();
			String database = connDriver.getDBName(con);
			con.setAutoCommit(false); 
			String sql = "SELECT MAX( CAST ( (CHG_ID) AS NUMBER(10) ) ) CHG_ID FROM AUDIT_TRAIL WHERE OBJ_NAME=? AND REF_ID =?";
			if(("mysql").equalsIgnoreCase(database) || ("db2").equalsIgnoreCase(database) || ("MSSQL").equalsIgnoreCase(database))
			{
				// these databases cast with DECIMAL instead of NUMBER
				sql = "SELECT MAX(CAST(CHG_ID AS DECIMAL(10))) CHG_ID FROM AUDIT_TRAIL WHERE OBJ_NAME=? AND REF_ID =?";
			}
			stmt = con.prepareStatement(sql);
			stmt.setString(1, objName);
			stmt.setString(2, refId.trim());
			ResultSet rs = stmt.executeQuery();
			if (rs.next())
			{
				auditId = rs.getInt("CHG_ID");
			}
			stmt.close();
			stmt = null;
			auditId++;
		}
		catch (Exception e) 
		{
			BaseLogger.log("0",null,null,"Exception :UpdateAuditTrail :getAuditId() :==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			try 
			{
				if(stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch(Exception e)
			{
				throw new ITMException(e);
			}
		}
		return "" + auditId;
	}
	
	
	/**
	 * Writes dataStr into the BLOB selected by query, which must return that BLOB as its first
	 * column and lock the row. Bind values go to positions 1, 2 and so on, as String when the
	 * matching type name contains "String" and as int when it contains "Int"; other type names
	 * leave the position unbound. Returns false when the query finds no row and true after the
	 * write, and commits only in the true case.
	 */
	private boolean updateBlob(String query, String dataStr,ArrayList bindVarValues, ArrayList bindVarTypes,Connection con) throws RemoteException,ITMException
	{
		BaseLogger.log("2",null,null,"bindVarTypes ["+ bindVarTypes + "]");
		BaseLogger.log("2",null,null,"bindVarValues ["+ bindVarValues + "]");
		
		boolean updStatus = false;
		PreparedStatement pStmt = null;
		try
		{
			pStmt = con.prepareStatement(query);
			int ctr = 0;
			for (ctr = 0; ctr < bindVarValues.size(); ctr++) 
			{
				// The parameter index is ctr + 1 because JDBC numbering starts at 1; bindVarTypes
				// must have at least as many entries as bindVarValues.
				if (((String) bindVarTypes.get(ctr)).indexOf("String") != -1)
				{
					pStmt.setString((ctr + 1), (String) (bindVarValues
							.get(ctr)));
				}
				else if (((String) bindVarTypes.get(ctr)).indexOf("Int") != -1)
				{
					pStmt.setInt((ctr + 1), Integer.parseInt((String) bindVarValues
									.get(ctr)));
			}
		}
		ResultSet rs = pStmt.executeQuery();
		if(rs.next())
		{
			Blob mapBlob = rs.getBlob(1);
			
			// getBinaryOutputStream writes straight into the locked locator, replacing the empty
			// content the insert created.
			OutputStream blobOutputStream = ((BLOB)mapBlob).getBinaryOutputStream();			
			
			byte[] dataByteArray = null;
						
			E12GenericUtility genericUtility = new E12GenericUtility(); 
			// XML declarations are removed before the trimming below.
			dataStr = genericUtility.remAllXmlDec(dataStr); 
			
			// Text after the closing root tag is cut off, the offset adding the tag length: 15 for
			// </DocumentRoot>, 7 for </Root>. For "<Root>x</Root>\n" the end index is 7 + 7 = 14,
			// keeping "<Root>x</Root>". If dataStr holds neither tag, dataByteArray stays null,
			// the write below throws and the caller gets an ITMException.
			if (dataStr != null && dataStr.length() > 0 && dataStr.indexOf("</DocumentRoot>") != -1) 
			{
				dataStr = dataStr.substring(0, dataStr.indexOf("</DocumentRoot>") + 15);
				dataByteArray = dataStr.getBytes();
			}
			else if (dataStr != null && dataStr.length() > 0 && dataStr.indexOf("</Root>") != -1) 
			{
				dataStr = dataStr.substring(0, dataStr.indexOf("</Root>") + 7);
				dataByteArray = dataStr.getBytes();
			}
			
			blobOutputStream.write(dataByteArray);  
			blobOutputStream.close();
			updStatus = true;
		}
		pStmt.close();
		pStmt = null;
	}
	catch(Exception e)
	{
		throw new ITMException(e);
	}
	finally
	{
		try 
		{
			if (updStatus) 
				con.commit();
			// connection is closed in the caller method
			if(pStmt != null)
			{
				pStmt.close();
				pStmt = null;
			}				
		}
		catch(Exception e1)
		{
			System.err.println("Exception :UpdateAuditTrail :updateBlob :==>finally\n" +
					e1.getMessage()); 
			throw new ITMException(e1);
		}
	}
	return updStatus;
	}
	
	/**
	 * Returns the next AUDIT_TRAIL TRAN_ID as a 10-character zero-padded string. DB2 and the
	 * default path read AUDIT_TRAIL_SEQ as a database sequence. MySQL and MSSQL keep the counter
	 * in a SEQUENCES row instead. It commits the caller's connection before returning.
	 */
	private String getAudiNextSeqId(Connection con) throws Exception
	{
		ResultSet rs=null;
		String tranId="";
		try
		{
			String query="";
			ConnDriver connDriver =new ConnDriver();
			String database = connDriver.getDBName(con);
			if ("db2".equalsIgnoreCase(database))
			{
				query = "SELECT NEXTVAL FOR AUDIT_TRAIL_SEQ FROM DUAL";
			}
			else if (("mysql".equalsIgnoreCase(database)) || ("MSSQL").equalsIgnoreCase(database))
			{
                String maxValueStr = "";
				// MAX over no rows still yields one row holding NULL, which getInt reads as 0, so
				// the insert branch seeds the counter with 1 and pstm is set before it is
				// executed.
				String getMaxValue = "SELECT MAX(MAX_VALUE) FROM SEQUENCES WHERE SEQ_NAME = 'AUDIT_TRAIL_SEQ' ";
				PreparedStatement pstmt = con.prepareStatement(getMaxValue);
				ResultSet rst = pstmt.executeQuery();
				PreparedStatement pstm = null;
				if (rst.next())
				{
					if (rst.getInt(1) != 0)
					{
						tranId=String.valueOf(rst.getInt(1));
						if(tranId!=null &&  tranId.length()>0)
						{
							maxValueStr = "UPDATE SEQUENCES SET MAX_VALUE = ? WHERE SEQ_NAME = 'AUDIT_TRAIL_SEQ' ";
							pstm = con.prepareStatement(maxValueStr);
							// The stored value and the returned id both move one past the current
							// maximum, e.g. 41 becomes 42.
							pstm.setLong(1,(rst.getInt(1) + 1));
							tranId=Integer.toString((Integer.parseInt(tranId)+1));
						}
					}
					else
					{
						tranId=String.valueOf(1);
						maxValueStr = "INSERT INTO SEQUENCES ( MAX_VALUE ,SEQ_NAME) VALUES (?, ?) ";
						pstm = con.prepareStatement(maxValueStr);
						pstm.setInt(1,1);
						pstm.setString(2,"AUDIT_TRAIL_SEQ"); 
					}
				}
				pstm.executeUpdate();
				rst.close();
				rst = null;
				pstmt.close();
				pstmt = null;
				pstm.close();
				pstm = null;
			}
			else
			{
				query = "SELECT AUDIT_TRAIL_SEQ.NEXTVAL FROM DUAL";
			}
			Statement stmt = con.createStatement();
	        // For MySQL and MSSQL tranId was already set from SEQUENCES, so no query runs here.
	        if (("mysql").equalsIgnoreCase(database) || ("MSSQL").equalsIgnoreCase(database))
			{
			}
	        else
	        {
		        rs = stmt.executeQuery(query);
		        // The loop keeps the last row read; a NEXTVAL select from DUAL yields one row.
		        while (rs.next())
		        {
					tranId= rs.getString(1);
				}
		        if (rs != null) 
		        {
					rs.close();
		        	rs = null;
		        }
	        }
	        // Left-pads with 24 zeros and keeps the last 10 characters: "457" becomes
	        // "0000000457". An id longer than 10 digits would lose its leading digits.
	        String tmp1 = "000000000000000000000000" + tranId ;
	        int tm_len = tmp1.length() - 10;
	        tranId = tmp1.substring(tm_len );
	        if (stmt != null) 
	        {
				stmt.close();
	        	stmt = null;
	        }
	        if (con != null) 
			{
				// This commit also stores the SEQUENCES change made on the same connection.
				con.commit();
			}
			return tranId;
		}
		catch(Exception e)
		{
			throw e; 
		}
	}
	
	/**
	 * Records the outcome of an action logged by saveActionPerformedInAudit, matching the row by
	 * the TRAN_ID that method returned. ACTION_RESP gets at most the first 1000 characters of
	 * responseStr, so a 1500-character response keeps characters 0 to 999. A BaseException passes
	 * through unchanged, and any other exception is wrapped in one.
	 */
	@Override
	public void updateAuditResponse(String auditTranId, String status, String responseStr, String transDB) throws java.rmi.RemoteException, BaseException
	{
		Connection mConnection = null;
		PreparedStatement mStatement = null;
		try
		{
			ConnDriver mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB(transDB);
			String query = "UPDATE AUDIT_TRAIL SET ACTION_STATUS = ?, ACTION_RESP = ? WHERE TRAN_ID = ?";
			mStatement = mConnection.prepareStatement(query);
			mStatement.setString(1,status);
			if(responseStr != null && responseStr.length() > 1000)
			{
				responseStr = responseStr.substring(0,1000);
			}
	       mStatement.setString(2,responseStr);
			mStatement.setString(3,auditTranId);
			// rowCnt is 0 when no row has this TRAN_ID; that case is only logged and not reported
			// to the caller.
			int rowCnt = mStatement.executeUpdate();
			BaseLogger.log("3",null,null,"Audit Trail UPDATED :"+ rowCnt);
			mStatement.close();
			mStatement = null;
			mConnection.commit();
		}
		catch(BaseException be)
		{
			throw be;
		}
		catch(Exception e)
		{
			throw new BaseException(e);
		}
		finally
		{
			try
			{
				if(mStatement!=null)
				{
					mStatement.close();
					mStatement = null;
				}
				if(mConnection!=null)
				{
					mConnection.close();
					mConnection = null;
				}
			}
			catch(Exception e1)
			{
				throw new BaseException(e1);
			}
		}
	}
	
	/**
	 * Inserts one AUDIT_TRAIL row for a single field edit and returns whether the CHG_XML write
	 * through updateBlob succeeded. The XML holds the screen title, field name, label, new value
	 * and old value, each passed through escapeXml, with an empty chg_mode. No TRAN_ID is
	 * assigned, so the row is found again by CHG_ID, OBJ_NAME and REF_ID. On MySQL the XML is
	 * bound in the insert, updateBlob is skipped and the result stays false.
	 */
	@Override
	public boolean saveValuesInAudit(String objName,String tranId, String formDispName,String fieldName,String fieldValue,String fieldLabel,String fieldOldValue,String loginCode, String chgTerm,UserInfoBean userInfo)throws RemoteException,ITMException
	{
		boolean updStatus = false;
		PreparedStatement pStmt = null;
		Connection con =null;
		try
		{
			String chgIp = "";
			if(userInfo!=null)
			{
				chgTerm = userInfo.getMacAddress();
				chgIp = userInfo.getRemoteAddress();
			}
			// The connection comes from userInfo's transaction database, so userInfo is needed
			// here.
			String transDB = userInfo.getTransDB();
			ConnDriver connDriver =new ConnDriver();
			con = connDriver.getConnectDB(transDB);
			con.setAutoCommit(false);
			String database = connDriver.getDBName(con);
			connDriver = null;
			CommonDBAccessEJB db = new CommonDBAccessEJB();
			tranId = db.refIDWithTrimForAuditTrail(tranId);
			tranId = tranId.replace(":", ",");
			String auditId = getAuditId(objName,tranId,con);
			String insertQuery = "INSERT INTO AUDIT_TRAIL "+
							 		 	"(OBJ_NAME, CHG_ID, REF_ID, "+
							 		 	"DATA_XML_BEFORE, CHG_XML, DATA_XML_AFTER, "+
							 		 	"CHG_USER, CHG_DATE, CHG_TERM, CHG_IP) "+
							 		 	"VALUES ( ?, ?, ?, EMPTY_BLOB(), EMPTY_BLOB(), EMPTY_BLOB(), ?, ?, ?, ?)";
			
			// Only MySQL takes the stream path in this method; every other database, DB2 and MSSQL
			// included, goes through EMPTY_BLOB() and updateBlob.
			if("mysql".equalsIgnoreCase(database))
			{
				byte[] auditXmlBeforeArray = "<Root></Root>".getBytes();
				ByteArrayInputStream auditBeforeByteArray = (auditXmlBeforeArray != null) ? new ByteArrayInputStream(auditXmlBeforeArray) : null;
				String auditXMLString = "<Root><Detail1  domID='1' title='"+E12GenericUtility.escapeXml(formDispName)+
						"'><field_name>"+E12GenericUtility.escapeXml(fieldName)+"</field_name><field_disp_name>"+E12GenericUtility.escapeXml(fieldLabel)+
						"</field_disp_name><new_value>"+E12GenericUtility.escapeXml(fieldValue)+"</new_value><old_value>" + E12GenericUtility.escapeXml(fieldOldValue) + "</old_value><chg_mode></chg_mode></Detail1></Root>";
				byte[] auditXmlArray = auditXMLString.getBytes();
				ByteArrayInputStream chgXMLStringByteArray = (auditXmlArray != null) ? new ByteArrayInputStream(auditXmlArray) : null;
				byte[] auditXmlAfterArray = "<Root></Root>".getBytes();
				ByteArrayInputStream auditAfterByteArray = (auditXmlAfterArray != null) ? new ByteArrayInputStream(auditXmlAfterArray) : null;
				insertQuery = "INSERT INTO AUDIT_TRAIL "+
										"(OBJ_NAME, CHG_ID, REF_ID, "+
										"DATA_XML_BEFORE, CHG_XML, DATA_XML_AFTER, "+
										"CHG_USER, CHG_DATE, CHG_TERM, CHG_IP) "+
										"VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				pStmt = con.prepareStatement(insertQuery);
				pStmt.setString(1, objName);
				pStmt.setString(2, auditId);
				pStmt.setString(3, tranId.trim());
				if (auditBeforeByteArray != null)
					pStmt.setBinaryStream(4,auditBeforeByteArray,auditBeforeByteArray.available());
				else
					pStmt.setBinaryStream(4, null, 0);
				
				if (chgXMLStringByteArray != null)
					pStmt.setBinaryStream(5,chgXMLStringByteArray,chgXMLStringByteArray.available());
				else
					pStmt.setBinaryStream(5, null, 0);
				
				if (auditAfterByteArray != null)
					pStmt.setBinaryStream(6,auditAfterByteArray,auditAfterByteArray.available());
				else
					pStmt.setBinaryStream(6, null, 0);
				
				pStmt.setString(7, (loginCode != null && loginCode.length() > 0)? loginCode: "SYSTEM");
				pStmt.setTimestamp(8,new Timestamp(System.currentTimeMillis()));
				pStmt.setString(9, (chgTerm != null && chgTerm.length() > 0)? chgTerm: "SYSTEM");
				pStmt.setString(10, chgIp);
			}
			else
			{
				pStmt = con.prepareStatement(insertQuery);
				pStmt.setString(1, objName);
				pStmt.setString(2, auditId);
				pStmt.setString(3, tranId.trim());
				pStmt.setString(4, (loginCode != null && loginCode.length() > 0)? loginCode: "SYSTEM");
				pStmt.setTimestamp(5,new Timestamp(System.currentTimeMillis()));
				pStmt.setString(6, (chgTerm != null && chgTerm.length() > 0)? chgTerm: "SYSTEM");
				pStmt.setString(7, chgIp);
			}
			pStmt.executeUpdate();
			pStmt.close();
			pStmt = null;
			// The order must match the three placeholders of the query below: CHG_ID, OBJ_NAME,
			// REF_ID.
			ArrayList bindVarValues = new ArrayList();
			bindVarValues.add(auditId);
			bindVarValues.add(objName);
			bindVarValues.add(tranId );
			ArrayList bindVarTypes = new ArrayList();
			bindVarTypes.add("String");
			bindVarTypes.add("String");
			bindVarTypes.add("String");
			String auditXMLString = "<Root><Detail1  domID='1' title='"+E12GenericUtility.escapeXml(formDispName)+
			"'><field_name>"+E12GenericUtility.escapeXml(fieldName)+"</field_name><field_disp_name>"+E12GenericUtility.escapeXml(fieldLabel)+
			"</field_disp_name><new_value>"+E12GenericUtility.escapeXml(fieldValue)+"</new_value><old_value>" + E12GenericUtility.escapeXml(fieldOldValue) + "</old_value><chg_mode></chg_mode></Detail1></Root>";
			
			String query = "SELECT CHG_XML FROM AUDIT_TRAIL WHERE CHG_ID=? AND OBJ_NAME=? AND REF_ID=? FOR UPDATE";
			if(!"mysql".equalsIgnoreCase(database))
			{
				updStatus = updateBlob(query, auditXMLString, bindVarValues, bindVarTypes,con);
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception :UpdateAuditTrail :saveValuesInAudit :==>\n" + e);
			throw new ITMException(e);
		}
		finally
		{
			try 
			{
				con.commit();
				if(pStmt != null)
				{
					pStmt.close();
					pStmt = null;
				}				
				if (con != null)
				{
					con.close();
					con = null;
				}
			}
			catch(Exception e1)
			{
				BaseLogger.log("0",userInfo,null,"Exception :UpdateAuditTrail : saveValuesInAudit :finally==>");
				throw new ITMException(e1);
			}
		}
		return updStatus;
	}
	
	/**
	 * Passes an empty chgXml, so the change XML is built from formDispName and actionPerformed.
	 */
	@Override
	public String saveActionPerformedInAudit(String objName, String tranId, String formDispName,String actionPerformed, String loginCode,String chgTerm,UserInfoBean userInfo) throws RemoteException,ITMException 
	{
		return saveActionPerformedInAudit(objName,tranId,formDispName,actionPerformed, loginCode,chgTerm,userInfo,"");
	}

	/**
	 * Follows the transDB variant with three differences: the database comes from userInfo, and a
	 * non-empty chgXml replaces the generated change XML. Colons are also dropped from the
	 * reference instead of becoming commas, so "A:B" is stored as "AB" here but as "A,B" there.
	 * Because getAuditId keys on REF_ID, the two variants count changes under different references
	 * for the same source id.
	 */
	public String saveActionPerformedInAudit(String objName, String tranId, String formDispName,String actionPerformed, String loginCode,String chgTerm,UserInfoBean userInfo, String chgXml) throws RemoteException,ITMException 
	{
		PreparedStatement pStmt = null;
		Connection con =null;
		String auditTranId = "";
		try
		{
			String chgIp = "";
			if(userInfo!=null)
			{
				chgTerm = userInfo.getMacAddress();
				chgIp = userInfo.getRemoteAddress();
			}
			String transDB = userInfo.getTransDB();
			ConnDriver connDriver =new ConnDriver();
			con = connDriver.getConnectDB(transDB);
			con.setAutoCommit(false);
			String database = connDriver.getDBName(con);
			connDriver = null;
			auditTranId = getAudiNextSeqId(con);
			CommonDBAccessEJB db = new CommonDBAccessEJB();
			tranId = db.refIDWithTrimForAuditTrail(tranId);
			tranId = tranId.replace(":", "");
			      tranId = tranId.trim();
				String auditId = getAuditId(objName, tranId,con);
				String insertQuery = "INSERT INTO AUDIT_TRAIL "+
				     			"(TRAN_ID, OBJ_NAME, CHG_ID, REF_ID, "+
				     			 "DATA_XML_BEFORE, CHG_XML, DATA_XML_AFTER, "+
				     			 "CHG_USER, CHG_DATE, CHG_TERM, ACTION_PRFRM, ACTION_STATUS, CHG_IP) "+
				     			 "VALUES ( ?, ?, ?, ?, EMPTY_BLOB(), EMPTY_BLOB(), EMPTY_BLOB(), ?, ?, ?, ?, ?, ?)";
				    
				if(("mysql").equalsIgnoreCase(database) || ("DB2").equalsIgnoreCase(database) || ("MSSQL").equalsIgnoreCase(database))
				{
					byte[] auditXmlBeforeArray = "<Root></Root>".getBytes();
					ByteArrayInputStream auditBeforeByteArray = (auditXmlBeforeArray != null) ? new ByteArrayInputStream(auditXmlBeforeArray) : null;
					String auditXMLString="";
					// A non-empty chgXml is stored as given; the generated XML is only the
					// fallback.
					if(!"".equalsIgnoreCase(chgXml))
						auditXMLString = chgXml;
					else
						auditXMLString = "<Root><Detail1  domID='1' title='"+formDispName+
							"'><chg_mode>"+actionPerformed+"</chg_mode></Detail1></Root>";
					byte[] auditXmlArray = auditXMLString.getBytes();
					ByteArrayInputStream chgXMLStringByteArray = (auditXmlArray != null) ? new ByteArrayInputStream(auditXmlArray) : null;
					
					byte[] auditXmlAfterArray = "<Root></Root>".getBytes();
					ByteArrayInputStream auditAfterByteArray = (auditXmlAfterArray != null) ? new ByteArrayInputStream(auditXmlAfterArray) : null;
		
					insertQuery = "INSERT INTO AUDIT_TRAIL "+
									     			"(TRAN_ID, OBJ_NAME, CHG_ID, REF_ID, "+
									     			 "DATA_XML_BEFORE, CHG_XML, DATA_XML_AFTER, "+
									     			 "CHG_USER, CHG_DATE, CHG_TERM, ACTION_PRFRM, ACTION_STATUS, CHG_IP ) "+
									     			 "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					pStmt = con.prepareStatement(insertQuery);
					pStmt.setString(1, auditTranId);
					pStmt.setString(2, objName);
					pStmt.setString(3, auditId);
					pStmt.setString(4, tranId.trim());
					if (auditBeforeByteArray != null)
						pStmt.setBinaryStream(5,auditBeforeByteArray,auditBeforeByteArray.available());
						
					else
						pStmt.setBinaryStream(5, null, 0);
					
					if (chgXMLStringByteArray != null)
						pStmt.setBinaryStream(6,chgXMLStringByteArray,chgXMLStringByteArray.available());
					else
						pStmt.setBinaryStream(6, null, 0);
					if (auditAfterByteArray != null)
						pStmt.setBinaryStream(7,auditAfterByteArray,auditAfterByteArray.available());
					else
						pStmt.setBinaryStream(7, null, 0);
		
					pStmt.setString(8, (loginCode != null && loginCode.length() > 0)? loginCode: "SYSTEM");
					pStmt.setTimestamp(9,new Timestamp(System.currentTimeMillis()));
					pStmt.setString(10, (chgTerm != null && chgTerm.length() > 0)? chgTerm: "SYSTEM");
					pStmt.setString(11, actionPerformed);
					pStmt.setString(12, "Pending");
					pStmt.setString(13, chgIp);
				}
				else
				{
					pStmt = con.prepareStatement(insertQuery);
					pStmt.setString(1, auditTranId);
					pStmt.setString(2, objName);
					pStmt.setString(3, auditId);
					pStmt.setString(4, tranId.trim());
					pStmt.setString(5, (loginCode != null && loginCode.length() > 0)? loginCode: "SYSTEM");
					pStmt.setTimestamp(6,new Timestamp(System.currentTimeMillis()));
					pStmt.setString(7, (chgTerm != null && chgTerm.length() > 0)? chgTerm: "SYSTEM");
					pStmt.setString(8, actionPerformed);
					pStmt.setString(9, "Pending");
					pStmt.setString(10, chgIp);
				}
				BaseLogger.log("3",userInfo,null,"Inserting into Audit Trail For objName ["+objName+"] of tranId ["+ tranId+ "] with AuditId ["+auditId+"] From user ["+loginCode+"]");
		
				pStmt.executeUpdate();
				pStmt.close();
				pStmt = null;
		
				ArrayList<String> bindVarValues = new ArrayList<String>();
				bindVarValues.add(auditTranId);
				ArrayList<String> bindVarTypes = new ArrayList<String>();
				bindVarTypes.add("String");
		
				String auditXMLString = "";
				// The same choice is made again for the updateBlob path, where the XML is written
				// after the insert.
				if(!"".equalsIgnoreCase(chgXml))
					auditXMLString = chgXml;
				else
					auditXMLString = "<Root><Detail1  domID='1' title='"+formDispName+
				    "'><chg_mode>"+actionPerformed+"</chg_mode></Detail1></Root>";
					
				String query = "SELECT CHG_XML FROM AUDIT_TRAIL WHERE TRAN_ID=? FOR UPDATE";
		
				if(!"mysql".equalsIgnoreCase(database) && !("DB2").equalsIgnoreCase(database) && !("MSSQL").equalsIgnoreCase(database))
				{
					updateBlob(query, auditXMLString, bindVarValues, bindVarTypes,con);
				}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userInfo,null,"Exception :UpdateAuditTrail :saveValuesInAudit :==>\n" + e);
			throw new ITMException(e);
		}
		finally
		{
			try 
			{
				con.commit();
				if(pStmt != null)
				{
					pStmt.close();
					pStmt = null;
				}
				if (con != null)
				{
					con.close();
					con = null;
				}
			}
			catch(Exception e1)
			{
				BaseLogger.log("0",userInfo,null,"Exception :UpdateAuditTrail : saveValuesInAudit :finally==>");
				throw new ITMException(e1);
			}
		}
		return auditTranId;
	}
	
	/**
	 * Same update as the transDB overload, with the database taken from userInfo; the response is
	 * again cut to 1000 characters.
	 */
	@Override
	public void updateAuditResponse(String auditTranId, String status, String responseStr, UserInfoBean userInfo) throws java.rmi.RemoteException, BaseException
	{
		Connection mConnection = null;
		PreparedStatement mStatement = null;
		try
		{
			String transDB = userInfo.getTransDB();
			ConnDriver mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB(transDB);
			String query = "UPDATE AUDIT_TRAIL SET ACTION_STATUS = ?, ACTION_RESP = ? WHERE TRAN_ID = ?";
			mStatement = mConnection.prepareStatement(query);
			mStatement.setString(1,status);
			if(responseStr!=null && responseStr.length() > 1000)
			{
				responseStr = responseStr.substring(0,1000);
			}
	       mStatement.setString(2,responseStr);
			mStatement.setString(3,auditTranId);
			int rowCnt = mStatement.executeUpdate();
			BaseLogger.log("3",userInfo,null,"Audit Trail UPDATED :"+ rowCnt);
			mStatement.close();
			mStatement = null;
			mConnection.commit();
		}
		catch(BaseException be)
		{
			throw be;
		}
		catch(Exception e)
		{
			throw new BaseException(e);
		}
		finally
		{
			try
			{
				if(mStatement!=null)
				{
					mStatement.close();
					mStatement = null;
				}
				if(mConnection!=null)
				{
					mConnection.close();
					mConnection = null;
				}
			}
			catch(Exception e1)
			{
				throw new BaseException(e1);
			}
		}
	}
	
	/**
	 * Reads the AUDIT_TRAIL_OPT setting for a screen from TRANSETUP, where screens are keyed as
	 * "w_" plus objName, e.g. "sorder" looks up "w_sorder". Returns "1" when no row matches; a
	 * matching row whose setting is NULL returns null.
	 */
	@Override
	public String getAuditTrailOpt(String objName,UserInfoBean userInfo) throws RemoteException,ITMException
	{
		String auditTrailOpt = "1";
		PreparedStatement stmt = null;		
		Connection con = null;
		try 
		{
			String transDB = userInfo.getTransDB();
			ConnDriver connDriver =new ConnDriver();
			con = connDriver.getConnectDB(transDB);			
			con.setAutoCommit(false);
			connDriver = null;
			String sql = "SELECT AUDIT_TRAIL_OPT FROM TRANSETUP WHERE TRAN_WINDOW =? ";
			BaseLogger.log("3",userInfo,null,"sql ["+ sql + "]");
			stmt = con.prepareStatement(sql);
			stmt.setString(1, "w_" + objName);
			ResultSet rs = stmt.executeQuery();
			if (rs.next())
			{
				auditTrailOpt = rs.getString("AUDIT_TRAIL_OPT");
			}
			stmt.close();
			stmt = null;
		}
		catch (Exception e) 
		{
			BaseLogger.log("0",userInfo,null,"Exception :UpdateAuditTrail :getAuditId() :==>\n"+ e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			try 
			{
				if(stmt != null)
				{
					stmt.close();
					stmt = null;
				}
				if (con != null)
				{
					con.close();
					con = null;
				}
			}
			catch(Exception e)
			{
				throw new ITMException(e);
			}
		}
		return auditTrailOpt;
	}
	
	/**
	 * Inserts one AUDIT_TRAIL_DOC row for an action on a document and returns its generated
	 * CHG_ID. A null transDB falls back to userInfo's database and then to "Driver". userInfo is
	 * still read for the login code given to the id generator.
	 */
	public String saveActionPerformedInAuditTrailDoc(String docId, String actionPerformed, String docType, String objName,String comments, String loginCode,String chgTerm,String transDB,UserInfoBean userInfo) throws RemoteException,ITMException 
	{
		PreparedStatement pStmt = null;
		Connection con =null;
		String auditChgId = "";
		try{
			BaseLogger.log("3",userInfo,null,"Inside saveActionPerformedInAuditTrailDoc transDB :[" + transDB +"]");
			ConnDriver connDriver =new ConnDriver();
			// Only a null transDB triggers the fallback; a non-null value is used as passed.
			if(transDB == null){
				if(userInfo!=null)
					transDB = userInfo.getTransDB(); 
				transDB = E12GenericUtility.checkNull(transDB);
				if(transDB.length() ==0)
					transDB = "Driver";
			}
			if(userInfo!=null)
			{
				chgTerm = userInfo.getMacAddress();
			}
			con = connDriver.getConnectDB(transDB);			
			con.setAutoCommit(false);
			connDriver = null;
			BaseLogger.log("3",userInfo,null,"Inside saveActionPerformedInAuditTrailDoc con :[" + con +"]");
			TransIDGenerator idGenerator = new TransIDGenerator("<Root></Root>",userInfo.getLoginCode(), CommonConstants.DB_NAME);
			BaseLogger.log("3",userInfo,null,"Inside saveActionPerformedInAuditTrailDoc CommonConstants.DB_NAME :[" + CommonConstants.DB_NAME +"]");
			// The id source is chosen by CommonConstants.DB_NAME, not by the connection just
			// opened. On MySQL the REFSEQ counter is advanced on a separate connection inside
			// generateAuditTrailDocSeqID, so that step is outside this transaction.
			if("mysql".equalsIgnoreCase(CommonConstants.DB_NAME))
				auditChgId = generateAuditTrailDocSeqID("CHGID", "seq10", "ATD",userInfo);
			else
				auditChgId = idGenerator.generateTranSeqID("CHGID", "CHG_ID", "seq10", con);

			String insertQuery = "INSERT INTO AUDIT_TRAIL_DOC "+
				 				 	"(CHG_ID, DOC_ID__REF, ACTION, DOC_TYPE, "+ 
				 				 	"OBJ_NAME, COMMENTS, CHG_USER, CHG_DATE, CHG_TERM) " +
									"VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			pStmt = con.prepareStatement(insertQuery);
			BaseLogger.log("3",userInfo,null,"Inside saveActionPerformedInAuditTrailDoc pStmt :[" + pStmt +"]");
			// Each value passes through checkNull before binding.
			pStmt.setString(1, E12GenericUtility.checkNull(auditChgId));
			pStmt.setString(2, E12GenericUtility.checkNull(docId));
			pStmt.setString(3, E12GenericUtility.checkNull(actionPerformed));
			pStmt.setString(4, E12GenericUtility.checkNull(docType));
			pStmt.setString(5, E12GenericUtility.checkNull(objName));
			pStmt.setString(6, E12GenericUtility.checkNull(comments));
			loginCode = E12GenericUtility.checkNull(loginCode);
			pStmt.setString(7, (loginCode != null && loginCode.length() > 0)? loginCode: "SYSTEM");
			pStmt.setTimestamp(8,new Timestamp(System.currentTimeMillis()));
			chgTerm = E12GenericUtility.checkNull(chgTerm);
			// Unlike the AUDIT_TRAIL methods, the test is on length below 14: a 17-character MAC
			// such as "00-1A-2B-3C-4D-5E" is stored as "SYSTEM", while a 12-character one is kept.
			chgTerm = (chgTerm != null && chgTerm.length() < 14)? chgTerm: "SYSTEM";
			pStmt.setString(9, chgTerm);
		
			int i = pStmt.executeUpdate();
			BaseLogger.log("3",userInfo,null,"Inside saveActionPerformedInAuditTrailDoc i :[" + i +"]");
			if(i > 0)
				BaseLogger.log("3",userInfo,null,"Inserted data in AUDIT_TRAIL_DOC table ...");

			pStmt.close();
			pStmt = null;
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :UpdateAuditTrail :saveValuesInAudit :==>\n" + e);
			throw new ITMException(e);
		}
		finally
		{
			try 
			{
				con.commit();
				if(pStmt != null)
				{
					pStmt.close();
					pStmt = null;
				}
				if (con != null)
				{
					con.close();
					con = null;
				}
			}
			catch(Exception e1)
			{
				BaseLogger.log("0",null,null,"Exception : saveActionPerformedInAuditTrailDoc :finally==>");
				throw new ITMException(e1);
			}
		}
		return auditChgId;
	}
	
	/**
	 * Sets ACTION and COMMENTS on the AUDIT_TRAIL_DOC row whose TRAN_ID equals auditTranId.
	 * Comments are not truncated here, unlike ACTION_RESP in updateAuditResponse.
	 */
	public void updateAuditTrailDoc(String auditTranId, String actionPerformed, String comments, UserInfoBean userInfo) throws java.rmi.RemoteException, BaseException
	{
		Connection mConnection = null;
		PreparedStatement mStatement = null;
		try
		{
			String transDB = userInfo.getTransDB();
			ConnDriver mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB(transDB);
			String query = "UPDATE AUDIT_TRAIL_DOC SET  ACTION = ?, COMMENTS = ? WHERE TRAN_ID = ?";
			mStatement = mConnection.prepareStatement(query);
			mStatement.setString(1,actionPerformed);
			mStatement.setString(2,comments);
			mStatement.setString(3,auditTranId);
			int rowCnt = mStatement.executeUpdate();
			BaseLogger.log("3",userInfo,null,"Audit Trail UPDATED :"+ rowCnt);
			mStatement.close();
			mStatement = null;
			mConnection.commit();
		}
		catch(BaseException be)
		{
			throw be;
		}
		catch(Exception e)
		{
			throw new BaseException(e);
		}
		finally
		{
			try
			{
				if(mStatement!=null)
				{
					mStatement.close();
					mStatement = null;
				}
				if(mConnection!=null)
				{
					mConnection.close();
					mConnection = null;
				}
			}
			catch(Exception e1)
			{
				throw new BaseException(e1);
			}
		}
	}
	
	/**
	 * Generates the next AUDIT_TRAIL_DOC change id from the REFSEQ row keyed by
	 * REF_SER/REF_PREFIX. Creates the row when it is missing and updates it otherwise. All
	 * exceptions are logged and rethrown as unchecked exceptions, so on failure the caller
	 * receives an error rather than an id.
	 */
	private String generateAuditTrailDocSeqID(String transer,String keycont, String keystr,UserInfoBean userInfo) 
	{
		int SeqLen = 0;
		// When no REFSEQ row exists or SEQ_NO is blank, counting starts from "0", whose successor
		// at width 10 is "0000000001".
		String lastSeq = "0";
		
		Connection mConnection = null;
		PreparedStatement mStatement = null;
		PreparedStatement pst = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		boolean recrdPresentForRefr = false;
		// DATE(CURRENT_TIMESTAMP) is spliced into the insert as the CHG_DATE expression, and
		// termID is a fixed value written to CHG_TERM.
		String sysdateStr = " DATE(CURRENT_TIMESTAMP) ";
		String termID = "<basenvl>";
				
		try {
			
			ConnDriver mConnDriver = new ConnDriver();
			String transDB = userInfo.getTransDB();
			// A null transDB falls back to "Driver", as in saveActionPerformedInAuditTrailDoc.
			if(transDB == null)
				transDB = "Driver";
			mConnection = mConnDriver.getConnectDB(transDB);
			// The width comes from characters 3 and 4 of keycont, so "seq10" gives a 10-character
			// id.
			SeqLen = Integer.parseInt(keycont.substring(3, 5));
			// The keys are concatenated into the SQL text; the call in this class passes the fixed
			// keys "CHGID" and "ATD".
			String qry = "SELECT SEQ_NO FROM REFSEQ WHERE REF_SER='"
					+ transer.trim() + "' AND REF_PREFIX='" + keystr.trim() + "'";
			BaseLogger.log("3",null,null,"qry :[" + qry + "]");
			mStatement = mConnection.prepareStatement(qry);
			rs = mStatement.executeQuery(qry);
			
			if (rs.next()) 
			{
				String seqNo = E12GenericUtility.checkNull(rs.getString(1));
				BaseLogger.log("3",null,null,"inside generateAuditTrailDocSeqID seqNo :[" + seqNo + "]");
				if (seqNo != null && seqNo.length() > 0)
					lastSeq = seqNo.trim();
				// Whether the row exists, not what SEQ_NO holds, chooses between INSERT and UPDATE
				// below.
				recrdPresentForRefr = true;
			}
			BaseLogger.log("3",null,null,"inside generateAuditTrailDocSeqID lastSeq :[" + lastSeq + "]");
			if (mStatement != null) {
				mStatement.close();
				mStatement = null;
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			
			// The successor is stored in REFSEQ and returned exactly as genereateSequence gives
			// it.
			lastSeq = genereateSequence(SeqLen, lastSeq);
			BaseLogger.log("3",null,null,"inside generateAuditTrailDocSeqID Generating lastSeqNo :[" + lastSeq + "]");
			// Insert and update failures are logged and rethrown, so no id is returned when
			// REFSEQ could not be advanced.
			if (!recrdPresentForRefr) 
			{
				try {
					
					String qry_i = "INSERT INTO REFSEQ( REF_SER, REF_PREFIX, SEQ_NO, CHG_DATE, CHG_USER, CHG_TERM ) VALUES( '"
						+ transer.trim()
						+ "','"
						+ keystr.trim()
						+ "','"
						+ lastSeq.trim()
						+ "', "
						+ sysdateStr
						+ " ,?,'"
						+ termID.trim()
						+ "' )";

					BaseLogger.log("3",null,null,"qry_i :" + qry_i + ":");
					pst = mConnection.prepareStatement(qry_i);
					// CHG_USER is the only bound parameter, taken from userInfo's trimmed login
					// code.
					pst.setString(1, userInfo.getLoginCode().trim());
					
					int n = pst.executeUpdate();
					BaseLogger.log("3",null,null,"No of Record Inserted :" + n + ":");
					if (pst != null) {
						pst.close();
						pst = null;
					}
				}
				catch (Exception e) {
					BaseLogger.log("0",null,null,"Exception in generateAuditTrailDocSeqID while insert:==>"+ e.getMessage());
					throw new RuntimeException(e);
				}
			} 
			else {
				try
				{
					String qry_u = "UPDATE REFSEQ SET SEQ_NO='" + lastSeq.trim()
							+ "' WHERE REF_SER='" + transer.trim()
							+ "' AND  REF_PREFIX='" + keystr.trim() + "'";

					BaseLogger.log("3",null,null,"qry_u :" + qry_u + ":");
					st = mConnection.prepareStatement(qry_u);
					int n = st.executeUpdate();
					BaseLogger.log("3",null,null,"No of Record Updated :" + n + ":");
					if (st != null) {
						st.close();
						st = null;
					}
				}
				catch (Exception e) {
					BaseLogger.log("0",null,null,"Exception in generateAuditTrailDocSeqID while update::" + e.getMessage());
					throw new RuntimeException(e);
				}
			}
		} 
		catch (Exception ae)
		{
			BaseLogger.log("0",null,null,"Exception in generateAuditTrailDocSeqID::" + ae.getMessage());
			throw new RuntimeException(ae);
		} 
		finally 
		{
			try 
			{
				if (mStatement != null) 
				{
					mStatement.close();
					mStatement = null;
				}
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (pst != null) {
					pst.close();
					pst = null;
				}
				if (st != null) {
					st.close();
					st = null;
				}
				if (mConnection != null) {
					mConnection.close();
					mConnection = null;
				}
			}
			catch (Exception e) {
				BaseLogger.log("0",null,null,"Exception inside finally generateAuditTrailDocSeqID::" + e.getMessage());
			}
		}
		return lastSeq;
	}

	/**
	 * Returns the successor of lastSeq in a fixed width of seqlen characters. Leading letters form
	 * a prefix, and the digits after them are counted up at the same width: "0000000041" becomes
	 * "0000000042" and "A000000001" becomes "A000000002". On digit overflow the first '9' among
	 * the first seqlen-2 characters becomes 'A' and the rest restarts at 1, so "9999999999"
	 * becomes "A000000001". With no next character available it returns "VTMAXNO"; on any
	 * exception it logs and returns lastSeq unchanged.
	 */
	private String genereateSequence(int seqlen, String lastSeq)
	 {
			try {
				String errorCode = "";
				String lastDigit = "";
				String nextCharacter = "";
				int lsCount = 0;
				long lastNumber = 0;

				// Skips leading characters that sort after '9', such as uppercase letters; lsCount
				// stops at the first digit, where the numeric part begins.
				for (lsCount = 0; lsCount < seqlen; lsCount++) 
				{
					lastDigit = lastSeq.charAt(lsCount) + "";
					if (lastDigit.compareTo("9") <= 0)
						break;
				}

				if (lsCount < 0) {
					errorCode = "VTMAXNO";
					lastNumber = Long.parseLong(lastSeq.substring(lsCount));
				} else
					lastNumber = Long.parseLong(lastSeq.substring(lsCount));

				// Overflow test: the incremented number needs more digits than the numeric part
				// holds, e.g. 9999999999 + 1 has 11 digits against 10.
				if (((lastNumber + 1) + "").length() > (seqlen - lsCount)) {
					for (lsCount = 0; lsCount < seqlen - 2; lsCount++) {
						lastDigit = lastSeq.charAt(lsCount) + "";
						if (lastDigit.compareTo("9") == 0) {
							nextCharacter = "A";
							break;
						}
					}
					// When the scan found no '9', lastDigit holds the last character it checked. A
					// letter below 'Z' there is replaced by the next letter, e.g. 'A' by 'B'. A
					// 'Z' bumps the character just before the first 'Z' in lastSeq.
					if (lastDigit.compareTo("A") >= 0
							&& lastDigit.compareTo("Z") < 0) {
						lsCount--;
						nextCharacter = (char) (lastSeq.charAt(lsCount) + 1) + "";
					} else if (lastDigit.compareTo("Z") == 0) {
						lsCount = lastSeq.indexOf("Z") - 1;
						nextCharacter = (char) (lastSeq.charAt(lsCount) + 1) + "";
					}
					if (nextCharacter.equals("") && nextCharacter.length() <= 0) {
						errorCode = "VTMAXNO";
					} else {
						// The tail after the new character is a 1 padded with zeros to fill seqlen
						// - lsCount - 1 places; with seqlen 10 and lsCount 0 that is "000000001".
						String temp = "0000000000000000000000001";

						lastSeq = lastSeq.substring(0, lsCount)
								+ nextCharacter
								+ temp.substring(temp.length()
										- (seqlen - lsCount - 1));
					}
				} else {
					// Normal case: the incremented number is zero-padded to the seqlen - lsCount
					// digits after the prefix, e.g. 42 becomes "0000000042" when there is no
					// prefix.
					String temp = "0000000000000000000000000" + (lastNumber + 1);
					lastSeq = lastSeq.substring(0, lsCount)
							+ temp.substring(temp.length() - (seqlen - lsCount));
				}
				if (errorCode.length() > 0)
					return errorCode;
				else
					return lastSeq;
			} 
			catch (Exception ae) 
			{
				BaseLogger.log("0",null,null,"Exception inside genereateSequence::" + ae.getMessage());
			}
			return lastSeq;
		}
}
