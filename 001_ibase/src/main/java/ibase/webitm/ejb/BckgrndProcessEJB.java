/*
 * Registers long-running work as rows of BACKGROUND_JOB and reports on those jobs and on BATCHLOAD
 * uploads. saveBckgrndProcessData takes a key from getUniqueKey and a queue from getQueueNumber,
 * inserts the job with empty BLOBs, fills both through updateBlob and commits once. It returns an
 * XML message whose bracketed job id getJobIdFromXML can read back. updateBackgroundJob and
 * updateExecuteDate change a job afterwards, and checkProcessInBG tells whether a pending one
 * exists. getAllBckgrndJobStatus turns the query built by getsql into JSON, while
 * getBckgrndJobStatus sends a batch id to UploadFileEJB and any other id to getBackgrndJobStatus;
 * the status methods that accept a Connection close it only when they opened it themselves.
 */
package ibase.webitm.ejb;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;

import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.naming.InitialContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Stateless bean serving both the remote and the local interface; the only instance field that its
 * methods both read and write is objName, inside isExistInBatchID.
 */
@Stateless
public class BckgrndProcessEJB implements BckgrndProcessRemote, BckgrndProcessLocal
{

	private EventManagerLocal eventManager = null;
	private DBAccessLocal dbAccess = null;
	/**
	 * Rebuilt by setInitialContext from the AppConnectParm properties on construction, after
	 * injection and on activation.
	 */
	transient InitialContext initialContext=null;
	/**
	 * Read by isExistInBatchID, which also rewrites it with a w_ prefix when the prefix is
	 * missing; the objName parameters of the other methods shadow this field and do not set it.
	 */
	String objName=null;
	@Resource
	private SessionContext cSessionContext;
	/**
	 * Builds the naming context and fills in the home directory constant; any failure is logged
	 * and printed rather than thrown, so construction itself always completes.
	 */
	public BckgrndProcessEJB() {
		BaseLogger.log("1", null, null, " **************     BckgrndProcessEJB ::     ******************** ");
		try
		{
			
			setInitialContext();
			BaseLogger.log("1", null, null, "BckgrndProcessEJB Created...");
			
			
			// The home directory is set only while TOMCAT_HOME is null or blank, so later
			// instances find it already filled and skip the call.
			if(CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0)
				CommonConstants.setIBASEHOME();
		}catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :BckgrndProcessEJB :ejbCreate :==>"+ e);
			e.printStackTrace();
		}
	}
	/**
	 * Runs after the container has injected resources and repeats the constructor's context and
	 * home-directory setup; failures are logged, not thrown.
	 */
	@PostConstruct
	public void ejbCreate()
	{
		BaseLogger.log("2", null, null, " **************     BckgrndProcessEJB ::     ******************** ");
		try
		{
			setInitialContext();
			BaseLogger.log("3", null, null, "BckgrndProcessEJB Created...");
			EventManagerEJB eventManager = new EventManagerEJB();
			DBAccessEJB dbAccess = new DBAccessEJB();
			if(CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0)
				CommonConstants.setIBASEHOME();
			eventManager = null;
			dbAccess = null;
		}catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :BckgrndProcessEJB :ejbCreate :==>"+ e);
			e.printStackTrace();
		}
	}

	public void ejbRemove()
	{
	}

	/**
	 * Re-creates the naming context after activation; a failure is only logged, leaving
	 * initialContext as it was.
	 */
	public void ejbActivate()
	{
		try
		{
			setInitialContext();
		}catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :BckgrndProcessEJB :ejbActivate :==>\n"+ e);
		}
	}

	public void ejbPassivate()
	{
	}

	/**
	 * An ITMException from AppConnectParm passes through unchanged, and any other exception is
	 * wrapped in one, so callers see a single exception type.
	 */
	private void setInitialContext() throws ITMException
	{
		try  
		{
			AppConnectParm appConnect = new AppConnectParm();

			initialContext = new InitialContext(appConnect.getProperty());
			return ;
		}catch (ITMException itme)	
		{
			throw itme;
		}catch(Exception e)  
		{
			throw new ITMException(e);
		}
	}  

	/**
	 * Selects one row whose first column is a BLOB, writes dataStr into it and stores it back with
	 * an UPDATE on BACKGROUND_JOB; returns false without writing when the select finds no row, and
	 * wraps any failure in ITMException.
	 */
	private boolean updateBlob(Connection con, String query, String dataStr, ArrayList bindVarValues, ArrayList bindVarTypes) throws RemoteException, ITMException
	{
		PreparedStatement pStmt = null;
		PreparedStatement updPStmt = null;
		ResultSet rs = null;
		Blob mapBlob = null;
		OutputStream blobOutputStream = null;
		byte[] dataByteArray = null;
		int ctr = 0;
		boolean updStatus = false;
		
		try
		{
			pStmt = con.prepareStatement(query);
			
			// bindVarValues and bindVarTypes are parallel lists; each value is bound at position
			// ctr+1 because JDBC markers start at 1, and the types list needs at least as many
			// entries as the values list.
			for (ctr = 0; ctr < bindVarValues.size(); ctr++)
			{
				// Matching is by substring, so "String" and "java.lang.String" bind as text and
				// "Int" or "Integer" bind through Integer.parseInt; a type matching neither leaves
				// that marker unbound.
				if(((String) bindVarTypes.get(ctr)).indexOf("String")!=-1)
				{
					pStmt.setString(ctr+1, (String)bindVarValues.get(ctr));
				}
				else if(((String) bindVarTypes.get(ctr)).indexOf("Int")!=-1)
				{
					pStmt.setInt(ctr+1, Integer.parseInt((String) bindVarValues.get(ctr)));
				}
			}
			
			rs = pStmt.executeQuery();

			// With no matching row updStatus stays false and nothing is written.
			if(rs.next())
			{
				mapBlob = rs.getBlob(1);
				// The row must be locked by the caller's query so the stream can write into it.
				blobOutputStream = mapBlob.setBinaryStream(1);
				
				// keep only the data up to the closing root tag
				if(dataStr != null && dataStr.length() > 0 && dataStr.indexOf("</DocumentRoot>")!=-1)
				{
					// 15 is the length of "</DocumentRoot>", so the closing tag is kept and
					// anything after its first occurrence is dropped; for
					// "<DocumentRoot>x</DocumentRoot>zz" the stored text ends at the tag.
					dataStr = dataStr.substring(0, dataStr.indexOf("</DocumentRoot>") + 15);
					dataByteArray = dataStr.getBytes();
				}
			    else if(dataStr != null && dataStr.length() > 0 && dataStr.indexOf("</Root>")!=-1)
				{
			    	// 7 is the length of "</Root>", trimmed the same way when the DocumentRoot tag
			    	// is absent.
			    	dataStr = dataStr.substring(0, dataStr.indexOf("</Root>") + 7);
			    	dataByteArray = dataStr.getBytes();
				}
			    else
			    	dataByteArray = dataStr.getBytes();
				
				// The stream is closed before the UPDATE so that all written bytes are in the Blob
				// when it is bound.
				blobOutputStream.write(dataByteArray);
				blobOutputStream.close();
				// the driver's Blob may be a copy of the column (not a locator), so the written value is stored back in the job's row
				updPStmt = con.prepareStatement("UPDATE BACKGROUND_JOB SET " + rs.getMetaData().getColumnName(1) + " = ? WHERE JOB_ID = ?");
				updPStmt.setBlob(1, mapBlob);
				// The first bind value is taken as JOB_ID, so callers must put the job id first in
				// bindVarValues, as saveBckgrndProcessData does.
				updPStmt.setString(2, (String) bindVarValues.get(0));
				updPStmt.executeUpdate();
				updStatus = true;
			}
			pStmt.close();
			pStmt = null;
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if(pStmt != null)
					pStmt.close();
				if(updPStmt != null)
					updPStmt.close();
			}
			catch(Exception e)
			{
				// A failure while closing is rethrown as ITMException even after a successful
				// write, and then replaces the boolean result.
				System.err.println("Exception : updateBlob :==>finally\n"+e.getMessage());
				throw new ITMException(e);
			}		
		}		
		return updStatus;
	}

	/**
	 * Looks up the TRANSETUP row for window 'w_' + objName and hands its key string, id column and
	 * series to TransIDGenerator, running on the caller's connection; for "background_job" the row
	 * looked up is w_background_job.
	 */
	private String getUniqueKey(String objName, String dataDom, Connection con) throws ITMException
	{
		String keyStringQuery = null;
		String uniqueKey = null;
		String tranSer = null;
		String keyCol = null;
		String keyString = null;
		
		Statement stmt = null;
		ResultSet rSet = null;		
		
		try
		{
			keyStringQuery = "SELECT KEY_STRING, TRAN_ID_COL, REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = 'w_"+objName+"' ";
			BaseLogger.log("3", null, null, "  keyStringQuery :: " + keyStringQuery);
			stmt = con.createStatement();
			rSet = stmt.executeQuery(keyStringQuery);
			// When no TRANSETUP row matches, keyString, keyCol and tranSer stay null and are still
			// passed to the generator.
			if(rSet.next())
			{
				keyString = rSet.getString("KEY_STRING");
				keyCol = rSet.getString("TRAN_ID_COL");
				tranSer = rSet.getString("REF_SER");
			}
			
			BaseLogger.log("3", null, null, " \n keyString [" + keyString + " ]\n keyCol [" + keyCol + "] \ntranSer [" +tranSer + " ]");
			BaseLogger.log("3", null, null, "\n dataDom [" + dataDom + "] \n database [ "	+ CommonConstants.DB_NAME + "]");

			// The generator receives dataDom, the fixed user "SYSTEM" and the configured database
			// name.
			TransIDGenerator tg = new TransIDGenerator(dataDom,	"SYSTEM", CommonConstants.DB_NAME);
			uniqueKey = tg.generateTranSeqID(tranSer, keyCol, keyString, con);
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0", null, null, "Exception :BckgrndProcessEJB :getUniqueKey :==>\n"+ itme);
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception :BckgrndProcessEJB :getUniqueKey :==>\n"+ e);
			uniqueKey = null;
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if(rSet!= null)
				{
					rSet.close();
					rSet = null;
				}
				if(stmt!= null)
				{
					stmt.close();
					stmt = null;
				}
				
			}catch (Exception e)
			{
				BaseLogger.log("0", null, null, "Exception :BckgrndProcessEJB :getUniqueKey :finally==>");
				throw new ITMException(e);
			}
		}
		BaseLogger.log("2", null, null, "Generated Primary Key :" + uniqueKey);
		return uniqueKey;
	}

	/**
	 * Asks the database function for a queue id for this user, the configured QUEUE_ID and the
	 * site, returning the trimmed result, or "0" when no row comes back.
	 */
	private String getQueueNumber(String userId,String siteCode,Connection connObj)throws ITMException
	{
		ResultSet rs = null;
		PreparedStatement st = null;
		String queueId = "0";
		// parseInt runs before the try, so a non-numeric QUEUE_ID throws NumberFormatException
		// unwrapped rather than as ITMException.
		Integer tID = Integer.parseInt(CommonConstants.QUEUE_ID);
		String qry = "SELECT FN_RGRT_BJQID (?,?,?) FROM DUAL" ;
		BaseLogger.log("3", null, null, "Executing function query :[" + qry + "]");
		try	
		{
			st = connObj.prepareStatement(qry);
			st.setString(1, userId);
			st.setInt(2, tID);
			st.setString(3, siteCode);
			rs = st.executeQuery();
			if(rs.next())
			{
				// checkNull maps SQL NULL or the text "null" to "", so in that case the queue id
				// becomes an empty string, not "0".
				queueId = checkNull(rs.getString(1)).trim();
				BaseLogger.log("3", null, null, "Returned value from function :[" + queueId + "]");
			}
			BaseLogger.log("3", null, null, "Finally queueId [" + queueId + "]");
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			throw new ITMException(e);
		}catch (Exception e)
		{
			throw new ITMException(e);
		}finally
		{
			try
			{
				if(st!= null)
				{
					st.close();
					st = null;
				}
			}
			catch(Exception e)
			{
				BaseLogger.log("0", null, null, " Exception :BckgrndProcessEJB :getQueueNumber :finally >>>>>>  " + e);
			    throw new ITMException(e);
			}
		}	
		return queueId;	
	}
	
	/**
	 * "E" looks for any pending ('P') job of the object at any site, and "S" only at the given
	 * login site; any other execType leaves the query empty and returns false without a query.
	 */
	@Override
	public boolean checkProcessInBG(String objName , String execType , String siteCode , UserInfoBean userInfo) throws ITMException
	{	
		String transDB = null;
		ConnDriver connDriver = null;
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		String query = "";
		boolean flag = false;
		
		try
		{
			transDB = userInfo.getTransDB();
			connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(transDB);
			
			if("E".equals(execType))//for execute all times
				query = "SELECT OBJ_NAME, JOB_STAT, LOGIN_SITE FROM BACKGROUND_JOB WHERE OBJ_NAME = ? AND JOB_STAT = 'P'";
			else if("S".equals(execType))//for execute only one time for site
				query = "SELECT OBJ_NAME, JOB_STAT, LOGIN_SITE FROM BACKGROUND_JOB WHERE OBJ_NAME = ? AND JOB_STAT = 'P' AND LOGIN_SITE = ?" ;

			if(query.length() > 0)
			{
				pStmt = conn.prepareStatement(query);
				pStmt.setString(1, objName);
				if("S".equals(execType))
					pStmt.setString(2, siteCode);
				rs = pStmt.executeQuery();
				if(rs.next())
					flag = true;
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo,null," Exception ::  " + e.getMessage() );
		}
		finally
		{
			try
			{
				if(rs!=null){
					rs.close();rs = null;}
				if(pStmt!=null){
					pStmt.close();pStmt = null;	}	
				// The connection was opened here, so it is closed on every path.
				if(conn != null) {
					conn.close(); conn = null; }
			}
			catch (Exception e)
			{
				BaseLogger.log("0", userInfo,null," Exception ::  " + e.getMessage() );
			}
		}
		
		return flag;
	}
	
	/**
	 * Delegates with an empty jobType, which is stored in JOB_TYPE; the "fromExcel" status query
	 * lists only rows whose JOB_TYPE is 'E'.
	 */
	@Override
	public String saveBckgrndProcessData( String isBckgrndProcess,String objName,String objType,String action,String detailDomString,String transDomString,String reqNameValStr,String loginCode, String siteCode,UserInfoBean userInfo) throws RemoteException, ITMException
	{
		return saveBckgrndProcessData( isBckgrndProcess,objName, objType, action,detailDomString, transDomString, reqNameValStr, loginCode, siteCode, "", userInfo);
	}
	/**
	 * Opens its own connection, generates the job id and queue, inserts the row with empty BLOBs,
	 * fills OBJ_PARAM1 with the detail DOM and OBJ_PARAM2 with the transaction DOM, commits, then
	 * returns an XML success or failure message built around the job id.
	 */
	public String saveBckgrndProcessData( String isBckgrndProcess,String objName,String objType,String action,String detailDomString,String transDomString,String reqNameValStr,String loginCode, String siteCode, String jobType,UserInfoBean userInfo) throws RemoteException, ITMException
	{
		Connection connObj = null;
		HashMap jobMap = null;
		boolean isPresent = false;
		String jobId = "";
		String msg = null;
		boolean updStatus = false;
		Blob param1Bolb = null;
		Blob param2Bolb = null;
		ITMDBAccessEJB itmDBAccess= null;
		String transDB = null;
		ConnDriver connDriver = null;
		PreparedStatement pStmt = null;
		try	
		{
					transDB = userInfo.getTransDB();
					connDriver = new ConnDriver();
					connObj = connDriver.getConnectDB(transDB);
					// With autocommit off, the row locks taken by the FOR UPDATE NOWAIT selects in
					// updateBlob are held until the commit below.
					connObj.setAutoCommit(false);
					String createDate = "";
					String jobStat = "";
					String execDate = "";
					String execReslt = "";
					String execTrace = "";

					AppConnectParm appConnect = new AppConnectParm();
					Properties p = appConnect.getProperty();
					InitialContext ic = new InitialContext(p);
					
					itmDBAccess = new ITMDBAccessEJB();
					// New jobs start as 'P', which checkProcessInBG treats as pending and
					// getBackgrndJobStatus counts as unprocessed.
					jobStat = "P";
					// The id comes from the TRANSETUP row for the fixed window w_background_job,
					// with the detail DOM as generator input, whatever objName the caller passes.
					jobId = getUniqueKey("background_job", detailDomString, connObj);
					BaseLogger.log("3", userInfo, null, " objName Generated ID === " + jobId);
					
					String queueId = getQueueNumber(loginCode,siteCode,connObj);
				
					// EMPTY_BLOB() gives both parameter columns a real, empty BLOB that updateBlob
					// can select and write into; CREATED_DATE and EXEC_DATE both get the current
					// time and the result and trace columns start empty.
					String sql = "INSERT INTO BACKGROUND_JOB "
							+ "( JOB_ID, CREATED_DATE, OBJ_NAME, "
							+ "OBJ_TYPE, OBJ_PARAM1, OBJ_PARAM2, "
							+ "JOB_STAT, USER_ID, EXEC_DATE,"
							+ " EXEC_RESULT, EXECP_TRACE ,QUEUE_ID, LOGIN_SITE,JOB_TYPE) "
							+ "VALUES (?, ?, ?, ?, EMPTY_BLOB(), EMPTY_BLOB(), ?,?,?,?,?,?,?,?)";
					pStmt = connObj.prepareStatement(sql);  
					// String.valueOf turns a null argument into the text "null" rather than SQL
					// NULL; jobType is bound directly, so a null jobType stays NULL.
					pStmt.setString(1, String.valueOf(jobId));
					pStmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
					pStmt.setString(3,String.valueOf(objName));
					pStmt.setString(4,String.valueOf(objType));
					pStmt.setString(5,String.valueOf(jobStat));					
					pStmt.setString(6,String.valueOf(loginCode));
					pStmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
					pStmt.setString(8, String.valueOf(execReslt));
					pStmt.setString(9,String.valueOf(execTrace));
					pStmt.setString(10, String.valueOf(queueId)); 
					pStmt.setString(11, String.valueOf(siteCode));
					pStmt.setString(12, jobType);
					pStmt.executeUpdate();
					pStmt.close();
					pStmt = null;
					// Job id first, then object name, matching the markers in both selects and the
					// write-back in updateBlob.
					ArrayList bindVarValues = new ArrayList();
					bindVarValues.add(jobId);
					bindVarValues.add(objName);
					
					ArrayList bindVarTypes = new ArrayList();
					bindVarTypes.add("String");
					bindVarTypes.add("String");

					// NOWAIT makes the select fail at once if another session holds the row lock;
					// that failure reaches the catch below, which rolls back the insert.
					String query = "SELECT OBJ_PARAM1 FROM BACKGROUND_JOB WHERE JOB_ID=? AND OBJ_NAME=? FOR UPDATE NOWAIT ";
					updStatus = updateBlob(connObj, query, detailDomString, bindVarValues, bindVarTypes);
					BaseLogger.log("3", userInfo, null, "\n\n updStatus :: " +updStatus);
							
					query = "SELECT OBJ_PARAM2 FROM BACKGROUND_JOB WHERE JOB_ID=? AND OBJ_NAME=? FOR UPDATE NOWAIT";
					// updStatus is reassigned here, so the message chosen below depends on this
					// second write.
					updStatus = updateBlob(connObj, query, transDomString, bindVarValues, bindVarTypes);
					BaseLogger.log("3", userInfo, null, "\n\n updStatus :: " +updStatus);
					// Both BLOBs and the insert commit together because autocommit was switched
					// off; on an exception the catch below rolls back and closes the connection.
					connObj.commit();
					connObj.close();

					StringBuffer sbfmsg = new StringBuffer();
					String tempmsg ="";
					// For a PROCESRGD text containing "REGISTERED" in any case, the job id is
					// placed before that word: "Transaction Registered" with id J1 becomes
					// "Transaction  [J1] Registered", the bracketed form getJobIdFromXML reads.
					if(updStatus)
					{
						tempmsg = itmDBAccess.getErrorString("", "PROCESRGD", "",userInfo);

						BaseLogger.log("3", userInfo, null, "Message String ::" + tempmsg);
						if(tempmsg != null && tempmsg.trim().length() > 0 && tempmsg.toUpperCase().indexOf("REGISTERED") != -1)
						{
							sbfmsg = sbfmsg.append(tempmsg.substring(0, tempmsg.toUpperCase().indexOf("REGISTERED"))+" ["+jobId+"] ");
							sbfmsg = sbfmsg.append(tempmsg.substring(tempmsg.toUpperCase().indexOf("REGISTERED")));
							msg = sbfmsg.toString();
						}else{
							StringBuffer retStrBuff = new StringBuffer("<?xml version='1.0' encoding='"+ CommonConstants.ENCODING +"'?><Errors>");
							retStrBuff.append("<error id='PROCESRGD' type='E' column_name=''>");
							retStrBuff.append("<message><![CDATA[Transaction ["+ jobId                                                  
									+ "] Successfully Registered.]]></message>");
							retStrBuff.append("<description><![CDATA[ " + "Transaction Registered" + " ]]></description>");
							retStrBuff.append("<trace><![CDATA[]]></trace>");
							retStrBuff.append("<redirect>1</redirect></error></Errors>");

							msg = retStrBuff.toString();

						}
					}else
					{
						// Reached when updateBlob found no row to write; a blank PROCESFLD text is
						// replaced by locally built XML.
						msg = itmDBAccess.getErrorString("", "PROCESFLD", "",userInfo);
						if( msg == null || msg.trim().length() == 0)
						{
							StringBuffer retStrBuff = new StringBuffer("<?xml version='1.0' encoding='"+ CommonConstants.ENCODING +"'?><Errors>");
							retStrBuff.append("<error id='' type='' column_name=''>");
							retStrBuff.append("<message><![CDATA[Transaction ["+ jobId                                                  
									+ "] Failed to Registered.]]></message>");
							retStrBuff.append("<description><![CDATA[ " + "Transaction Failed" + " ]]></description>");
							retStrBuff.append("<trace><![CDATA[]]></trace>");
							retStrBuff.append("<redirect>1</redirect></error></Errors>");

							msg = retStrBuff.toString();
						}
					}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo,null," Exception When accessing dataBase ::" + e);
			e.printStackTrace();
			// Any failure rolls back the insert and any BLOB writes, then closes the statement and
			// connection.
			ConnDriver.rollback(connObj);
			ConnDriver.close(null, pStmt, connObj);
			
			// itmDBAccess is still null if the failure came before it was created, such as when
			// the connection could not be opened; jobId is "" if the failure came before key
			// generation, giving "Transaction []".
			msg = itmDBAccess != null ? itmDBAccess.getErrorString("", "PROCESFLD", "",userInfo) : null;
			if( msg == null || msg.trim().length() == 0)
			{
				StringBuffer retStrBuff = new StringBuffer("<?xml version='1.0' encoding='"+ CommonConstants.ENCODING +"'?><Errors>");
				retStrBuff.append("<error id='' type='' column_name=''>");
				retStrBuff.append("<message><![CDATA[Transaction ["+ jobId                                                  
						+ "] Failed to Registered.]]></message>");
				retStrBuff.append("<description><![CDATA[ " + "Transaction Failed" + " ]]></description>");
				retStrBuff.append("<trace><![CDATA[]]></trace>");
				retStrBuff.append("<redirect>1</redirect></error></Errors>");

				msg = retStrBuff.toString();
			}
			return msg;
		}
		BaseLogger.log("2", userInfo, null, "Message String ::" + msg);
		return msg;
	}

	/**
	 * Does nothing unless the job id, object name and user id are all non-blank after checkNull;
	 * otherwise stamps EXEC_DATE, then sets each map key to its value for the row matching all
	 * three, and commits.
	 */
	public void updateBackgroundJob(String jobId,HashMap<String,String> updatedColmnWithValMap,String objName,String userId,UserInfoBean userInfo)
	{
		try {
			BaseLogger.log("3", userInfo, null,"jobId::[ "+jobId+" ]=> objName::[ "+objName+" ]=> userId::[ "+userId+" ]");
			jobId = checkNull(jobId);
			objName = checkNull(objName);
			userId = checkNull(userId);
			
			if(jobId.length() >0 && objName.length() > 0 && userId.length() > 0)
			{
				Connection conn = null;
				PreparedStatement pstmt = null;
				String transDB = null;

				try
				{
						transDB = userInfo.getTransDB();
						BaseLogger.log("3", null, null, "TransDB::[ " +transDB +" ]");
					// A null TransDB falls back to the connection name "Driver".
					if(transDB == null)
						transDB = "Driver";
					ConnDriver connDriver = new ConnDriver();
					conn = connDriver.getConnectDB(transDB);
					
					// EXEC_DATE is stamped on the same connection before the column update is
					// built.
					updateExecuteDate(conn,jobId.trim());
					BaseLogger.log("3", userInfo, null, "Updating background job of Report.............");
					StringBuffer setClause = new StringBuffer();
					ArrayList<String> setValues = new ArrayList<String>();
					if(updatedColmnWithValMap != null)
					{
						// Column names come from the map keys as SQL text, while values are bound;
						// String.valueOf turns a null value into the text "null".
						for (Map.Entry<String, String> m : updatedColmnWithValMap.entrySet())
						{
							if(setClause.length() > 0)
								setClause.append(" , ");
							setClause.append(m.getKey()).append(" = ?");
							setValues.add(String.valueOf(m.getValue()));
						}
					}
					String condition = "WHERE JOB_ID=? AND OBJ_NAME=? AND USER_ID=?";

			    	StringBuffer sql = new StringBuffer("UPDATE BACKGROUND_JOB SET");
			    	sql.append(" "+setClause.toString()+" "+condition);
			    	pstmt = conn.prepareStatement(sql.toString());
			    	// Set values are bound first in the same order their clauses were appended:
			    	// {JOB_STAT=C} gives "SET JOB_STAT = ? WHERE JOB_ID=? AND OBJ_NAME=? AND
			    	// USER_ID=?" bound as C, jobId, objName, userId.
			    	int paramIdx = 1;
			    	for (String setValue : setValues)
			    		pstmt.setString(paramIdx++, setValue);
			    	pstmt.setString(paramIdx++, jobId);
			    	pstmt.setString(paramIdx++, objName);
			    	pstmt.setString(paramIdx, userId);
			    	pstmt.executeUpdate();
	            	conn.commit();
				}
				catch(SQLException ae)
				{
					ae.printStackTrace();
					BaseLogger.log("0", null, null,"SQLException in updateBackgroundJob[1]:: "+ae.getMessage());
				}finally
				{
					try
					{
						if(pstmt != null)
						{
							pstmt.close();
							pstmt = null;
						}
						if(conn != null)
						{
							conn.close();
							conn = null;
						}
					} catch (SQLException e)
					{
						e.printStackTrace();
						BaseLogger.log("0", null, null,"SQLException in updateBackgroundJob[2]:: "+e.getMessage());
					}
				}
			}
		}catch (Exception ae)
		{
			ae.printStackTrace();
			BaseLogger.log("0", null, null,"Exception in updateBackgroundJob:: "+ae.getMessage());
		}
	}
	/**
	 * Sets EXEC_DATE to the current time for one job on the caller's connection; it neither
	 * commits nor closes, and errors are printed, not thrown.
	 */
	public void updateExecuteDate(Connection conn,String jobId)
	{
		String sql = "";
		PreparedStatement pstmt = null;
		try
		{
			BaseLogger.log("2", null, null, "updating ExecuteDate>>>>>>");
			 sql = "UPDATE BACKGROUND_JOB SET EXEC_DATE = ? WHERE JOB_ID=?";
			 pstmt = conn.prepareStatement(sql);	
			 pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			 pstmt.setString(2, jobId);
			 int i = pstmt.executeUpdate();
			 if(i > 0)
			 {
				 BaseLogger.log("2", null, null, "Updated ExecuteDate Successfully.");
			 }
			 if(pstmt != null)
			 {
				 pstmt.close();
				 pstmt =null;
			 }
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/* This method used to set values of HashMap in a form of string 
	 * @Param HashMap
	 * @Return String
	 */
	public String getSetColumnsWithVal(HashMap<String,String> updatedColmnWithValMap)
	{
		  String result = "";
		  String temp = "";
		  try
		  {
			  HashMap<String, String> hm =updatedColmnWithValMap;
			  for (Map.Entry m : hm.entrySet()) 
			  {
				   temp = m.getKey()+" = '"+m.getValue()+"'"; 
				   if(result.length()==0)
					   result = temp;
				   else if(result.length()>0)
					   result = result+" , "+temp;
			  }
		  }catch (Exception ae) {
			  ae.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the text between the first "[" and the first "]" of the first message element:
	 * "Transaction [BJ01] Successfully Registered." gives "BJ01".
	 */
	public String getJobIdFromXML(String xmlData)
	{
		String messageString = "";
		String jobId = "";
		try {
			BaseLogger.log("9", null, null,"XML Data is::[ "+xmlData+" ]");
			Document dom = new E12GenericUtility().parseString(xmlData);
			dom.getDocumentElement().normalize();
			
			if(dom.getElementsByTagName("message").item(0) !=null)
			{
				Node msg = dom.getElementsByTagName("message").item(0);
				messageString = msg.getFirstChild().getNodeValue();
			}
			// With no message element or no brackets, messageString is "" or lacks "[" and "]",
			// the substring call throws, and the catch leaves jobId as "".
			jobId = messageString.substring(messageString.indexOf("[")+1, messageString.indexOf("]"));
		} catch (Exception ae)
		{
			BaseLogger.log("0", null, null,"Exception in alertMessageByParisng:: "+ae.getMessage());
			ae.printStackTrace();
		}
		BaseLogger.log("2", null, null,"jobId is:: [ "+jobId+" ]");
		return jobId;
	}
	
	//let user know the current progress of his submitted jobs
	
	public String getAllBckgrndJobStatus(UserInfoBean userInfo,String createdDate) throws RemoteException, ITMException 
	{		
		try	
		{
			return getAllBckgrndJobStatus(userInfo,createdDate,null,null);
		}catch (Exception ae) {
			ae.printStackTrace();
		}
		return null;
	}

	/**
	 * callFrom becomes the action that decides which query getsql builds.
	 */
	public String getAllBckgrndJobStatus(UserInfoBean userInfo,String createdDate,String callFrom) throws RemoteException, ITMException
	{
		return getAllBckgrndJobStatus(userInfo,createdDate,null,null,null,null,callFrom);
	}
	
	/**
	 * A null action makes getsql build the union of BATCHLOAD batches and BACKGROUND_JOB rows.
	 */
	public String getAllBckgrndJobStatus(UserInfoBean userInfo,String createdDate,String jobID,Connection conn) throws RemoteException, ITMException
	{
		return getAllBckgrndJobStatus(userInfo, createdDate, jobID, conn,null,null,null);
	}
	/**
	 * Builds a one-day window from createdDate, or today when it is blank, runs the query from
	 * getsql and returns one JSON entry per row, as an object keyed by job id or, when
	 * outputFormat is "Array", as an array.
	 */
	public String getAllBckgrndJobStatus(UserInfoBean userInfo,String createdDate,String jobID,Connection conn,String outputFormat,String objName,String action) throws RemoteException, ITMException
	{
		boolean isLocalConn = false;
		ConnDriver connDriver = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String jobId = "";
		String jobStat = "";
		String jobTitle = "";
		String dateStrt = "";
		String dateStop = "";
		String loadDate = "";
		String retResult = "";
		String loadStatus = "";
		String startedDate ="";
		String differnceRes = "";
		String objDescr = "";
		int errorRec = 0;
		int totalRec = 0;
		int processed = 0;
		int successRec = 0;
		int unProcessed = 0;
		int exceptionRec = 0;
		try
		{
			E12GenericUtility genericUtility = new E12GenericUtility();
			String transDB = userInfo.getTransDB();
			String currDate = "",nextDate ="";
			try
			{
				SimpleDateFormat sdf = new SimpleDateFormat(genericUtility.getApplDateFormat());
				Calendar calendar = Calendar.getInstance();
				
				Date date = null;
				// createdDate must be in the application date format; when parsing fails both
				// dates stay "", and getsql then leaves out its date filter.
				if(createdDate!=null && !"".equalsIgnoreCase(createdDate)){
					date = sdf.parse(createdDate);
				}else{
					date = calendar.getTime();
				}
				
			    calendar.setTime(date);

			    // The window runs from the given day to the next one, for example day D gives
			    // currDate D and nextDate D+1, both reformatted as dd-MMM-yyyy for the queries'
			    // TO_DATE masks.
			    calendar.add(Calendar.DAY_OF_MONTH, 1);
			    Date nextDay = calendar.getTime();


			    currDate = sdf.format(date);
			    currDate = genericUtility.getValidDateString(currDate, genericUtility.getApplDateFormat(),  "dd-MMM-yyyy");
			    nextDate = sdf.format(nextDay);
			    nextDate = genericUtility.getValidDateString(nextDate, genericUtility.getApplDateFormat(),  "dd-MMM-yyyy");
			    
			}
			catch(Exception e)
			{
				BaseLogger.log("3", userInfo, null,"Exception While Parsing..........1300"+ e.getMessage());
			}
			BaseLogger.log("3", userInfo, null,"currDate : ["+currDate+"], nextDate : ["+nextDate+"]");
				// A connection opened here is flagged so the finally closes it; a caller's
				// connection is left open.
				if(conn==null)
				{
					connDriver = new ConnDriver();
					conn = connDriver.getConnectDB(transDB);
					connDriver = null;
					isLocalConn = true;
				}

				JSONObject resultJson = new JSONObject();
				JSONArray resultJsonArr=new JSONArray();
				ArrayList<String> sqlParams = new ArrayList<String>();
				// getsql appends a value to sqlParams for each marker in order, and all of them
				// are bound as strings.
				String sql = getsql(currDate,nextDate,jobID,action,objName,userInfo,createdDate,sqlParams) ;
				pstmt = conn.prepareStatement(sql);
				for (int i = 0; i < sqlParams.size(); i++)
					pstmt.setString(i + 1, sqlParams.get(i));
				rs = pstmt.executeQuery();
				while (rs.next()) 
				{
					JSONObject tempJson = new JSONObject();
					jobTitle = checkNull(rs.getString(1));
					objName = checkNull(rs.getString(2));
					jobId = checkNull(rs.getString(3));
					jobStat = checkNull(rs.getString(4));

					totalRec = rs.getInt(5);
					successRec = rs.getInt(6);
					errorRec = rs.getInt(7);
					unProcessed = rs.getInt(8);
					exceptionRec = rs.getInt(9);
					dateStrt = rs.getString(10);
					dateStop = rs.getString(11);
					objDescr = rs.getString(12);

					// The queries give TOTAL_CNT as 1 for each background job or as the row count
					// of a batch, so the divisor is at least 1; the division is integer before
					// widening, so 2 of 3 gives 66.0.
					processed = successRec + errorRec + exceptionRec;
					float percentage = (processed * 100/totalRec);
					
					BaseLogger.log("3", userInfo, null, "jobStat:: [ "+jobStat+" ]"
							+":::jobId::[ "+jobId+" ]"+"::percentage::[ "+percentage+" ]");
					
					if(dateStrt.length() > 0 && dateStop.length() > 0)
					   differnceRes = getDurationByCompareDates(dateStrt,dateStop);
					
					// A positive exception count is reported as errorRec in the JSON; processed
					// was already computed from the separate counts.
					if(exceptionRec > 0)
						errorRec = exceptionRec;
					
					loadDate = checkNull(dateStrt);

					if(loadDate.length() > 0)
					{
						// DATE_START is read as a string in the database date-time format and
						// shown as "dd MMM yyyy".
						Date ldDate = new SimpleDateFormat(genericUtility.getDBDateTimeFormat()).parse(loadDate);
						startedDate = new SimpleDateFormat("dd MMM yyyy").format(ldDate);
						BaseLogger.log("3", userInfo, null, "startedDate::[ "+startedDate+" ]");
					}
					tempJson.put("jobId", jobId.trim());
					tempJson.put("objName", objName.trim());
					tempJson.put("totalRec", totalRec);
					tempJson.put("successRec", successRec);
					tempJson.put("errorRec", errorRec);
					tempJson.put("unProcessed", unProcessed+"");
					tempJson.put("processed", processed);
					tempJson.put("progress", processed + " / " + totalRec);
					tempJson.put("percentage", percentage);
					tempJson.put("loadStatus", loadStatus);
					tempJson.put("jobTitle", jobTitle);
					tempJson.put("jobStat", jobStat);
					tempJson.put("startedDate", startedDate);
					tempJson.put("takenTime", differnceRes);
					tempJson.put("objDescr", objDescr);
										
					// In the object form a later row with the same job id replaces the earlier
					// one; the array keeps every row.
					resultJson.put(jobId, tempJson);
					resultJsonArr.put(tempJson);
				}
				
				if("Array".equals(outputFormat))
					retResult = resultJsonArr.toString();
				else
					retResult = resultJson.toString();
			
			BaseLogger.log("3", userInfo, null, "retResult ---["+retResult+"]");
		}catch (Exception  e)
		{
			
			// Errors are only logged; retResult is set after the loop, so a failure returns "".
			BaseLogger.log("0", userInfo, null,"Exception on getallUploadStatusData----["	+ e.getMessage() + "]");
		}finally
		{
			try
			{
				if(rs != null)
				{
					rs.close();
					rs =  null;
				}
				if(pstmt != null)
				{
					pstmt.close();
					pstmt =  null;
				}
				if(conn != null && isLocalConn)
				{
					conn.close();
					conn = null;
				}
			}catch (SQLException sqle) 
			{
				sqle.printStackTrace();
			}
		}
		
		return retResult;
	}
	/**
	 * Parses both stamps in the database date-time format and splits their difference into days,
	 * hours mod 24, minutes mod 60 and seconds mod 60.
	 */
	public String getDurationByCompareDates(String dateStrt , String dateStop)
	{
		String durationRes="";
		try
			{
				 E12GenericUtility genericUtility = new E12GenericUtility();
				SimpleDateFormat sdf = new SimpleDateFormat(genericUtility.getDBDateTimeFormat());
				Date d1 = sdf.parse(dateStrt);
				Date d2 = sdf.parse(dateStop);

				long diff = d2.getTime()-d1.getTime();
	
				long diffsecs = diff/1000%60;
				long diffmins = diff/(60*1000)%60;
				long diffhrs = diff/(60*60*1000)%24;
				long diffDays = diff/(24*60*60*1000);
				
				// The largest non-zero unit leads, and each smaller non-zero unit rewrites the
				// text with every unit in between: 1 day, 0 hrs, 5 mins, 0 secs gives "1 days, 0
				// hrs, 5 mins".
				if(diffDays > 0)
				{
					durationRes = String.valueOf(diffDays).concat(" days");
					if(diffhrs > 0)
						durationRes = String.valueOf(diffDays).concat(" days, ").concat(String.valueOf(diffhrs)).concat(" hrs");
					if(diffmins > 0)
						durationRes = String.valueOf(diffDays).concat(" days, ").concat(String.valueOf(diffhrs)).concat(" hrs, ").concat(String.valueOf(diffmins)).concat(" mins");
					if(diffsecs > 0)
						durationRes = String.valueOf(diffDays).concat(" days, ").concat(String.valueOf(diffhrs)).concat(" hrs, ").concat(String.valueOf(diffmins)).concat(" mins, ").concat(String.valueOf(diffsecs)).concat(" secs");
					return durationRes;
				}else if(diffhrs > 0)
				{	
					durationRes = String.valueOf(diffhrs).concat(" hrs");
					if(diffmins > 0)
						durationRes = String.valueOf(diffhrs).concat(" hrs, ").concat(String.valueOf(diffmins)).concat(" mins");
					if(diffsecs > 0)
						durationRes = String.valueOf(diffhrs).concat(" hrs, ").concat(String.valueOf(diffmins)).concat(" mins, ").concat(String.valueOf(diffsecs)).concat(" secs");
					return durationRes;
				}else if(diffmins > 0)
				{	
					durationRes = String.valueOf(diffmins).concat(" mins");
					if(diffsecs > 0)
						durationRes = String.valueOf(diffmins).concat(" mins, ").concat(String.valueOf(diffsecs)).concat("secs");
					return durationRes;
				}else
				{	
					durationRes = String.valueOf(diffsecs).concat(" secs");
				}			
			}catch (Exception e)
			{
				e.printStackTrace();
			}
			BaseLogger.log("3", null, null, "durationRes::[ "+durationRes+" ]");
		return durationRes;
	}
	/**
	 * A job id found as a BATCH_ID in BATCHLOAD is reported by UploadFileEJB; any other id goes to
	 * getBackgrndJobStatus. Exceptions are printed and "" returned.
	 */
	public String getBckgrndJobStatus(String jobId,UserInfoBean userInfo,Connection conn) {
		
		String bckgrndStatusRes = "";

		try{
			BaseLogger.log("3", userInfo, null, "getBckgrndJobStatus called...[ "+jobId+" ]");
			boolean isExistInBatchID = isExistInBatchID(conn,jobId,userInfo.getTransDB());
			BaseLogger.log("3", userInfo, null, "isExistInBatchID::[ "+isExistInBatchID+" ]");
			 if(isExistInBatchID)
			 {
				 UploadFileEJB uploadFile = new UploadFileEJB();
				 bckgrndStatusRes = uploadFile.getUploadStatusData(jobId,userInfo,conn);
			 }else
				 bckgrndStatusRes = getBackgrndJobStatus(jobId,userInfo,conn);
			
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return bckgrndStatusRes;
	}
	/**
	 * Opens a connection only when none is given and transDB is non-blank; with neither, conn
	 * stays null, the prepare throws and the result is false.
	 */
	private boolean isExistInBatchID(Connection conn,String batchId,String transDB)
	{
		boolean isExist = false;
		boolean isLocalConn = false;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			if(conn==null)
			{
				BaseLogger.log("3", null, null,"Connnection is null..");
				ConnDriver connDriver = new ConnDriver();
				transDB = checkNull(transDB);
				BaseLogger.log("3", null, null,"transDB::[ "+transDB+" ]");
				if(transDB.length() > 0)
				{
					conn = connDriver.getConnectDB(transDB);
					isLocalConn = true;
				}
			}
			BaseLogger.log("3", null, null,"isExistInBatchID***batchId::[ "+batchId+" ]");
			String sql ="";
			boolean withWinName = false;
			// The objName field is prefixed with w_ in place, so the prefixed value stays in the
			// field for later calls on this instance.
			if(!"".equalsIgnoreCase(checkNull(objName))){
				if(!objName.startsWith("w_")){
					objName="w_"+objName;
				}
				sql ="SELECT BATCH_ID FROM BATCHLOAD WHERE BATCH_ID=? AND WIN_NAME=? ";
				withWinName = true;
			}else{
				sql ="SELECT BATCH_ID FROM BATCHLOAD WHERE BATCH_ID=?";
			}
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, batchId);
			if(withWinName)
				pstmt.setString(2, objName);
			rs = pstmt.executeQuery();
			BaseLogger.log("3", null, null,"sql:: " + sql);
			if(rs.next())
			{
				BaseLogger.log("3", null, null,"Batch id::[ "+rs.getString(1)+" ]");
				isExist = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs != null)
				{
					rs.close();
					rs = null;
				}
				if(pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
				if(conn != null && isLocalConn)
				{
					conn.close();
					conn = null;
				}
			}catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		BaseLogger.log("3", null, null,"isExist::[ "+isExist+" ]");
		return isExist;
    }
	/**
	 * Lists each BACKGROUND_JOB row for the job id as a DETAIL element inside ROOT, counts its
	 * statuses and returns JSON keyed by job id holding string counts, the progress text, the
	 * percentage and that XML as "response".
	 */
	public String getBackgrndJobStatus(String jobId,UserInfoBean userInfo,Connection conn) throws RemoteException, ITMException
	{
		String transDB = null;
		ConnDriver connDriver = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer result = new StringBuffer();
		String objName = "";
		String winName = "";
		String loadDate = "";
		String retResult = "";
		String errorMsg = "";
		String loadStatus = "";
		int queueId = 0;
		int totalRec = 0;
		int errorRec = 0;
		int processed = 0;
		int successRec = 0;
		int unProcessed = 0;
		int exceptionRec = 0;
		int count = 0;
		boolean isLocalConn = false;
		try
		{
			BaseLogger.log("3", userInfo, null,"jobId "+jobId);
			SimpleDateFormat sdfdate =new SimpleDateFormat("MM/dd/yyy hh:mm a");
			
			HashMap<String, HashMap<String, String>> dataMap = new HashMap<String, HashMap<String,String>>();
			
			// As in the other status methods, the finally below closes only a connection opened
			// here.
			if(conn==null)
			{
				transDB = userInfo.getTransDB();
				connDriver = new ConnDriver();
				conn = connDriver.getConnectDB(transDB);
	            connDriver = null;
	            isLocalConn = true;
			}
			// For finished rows ('I' or 'C') the remarks are replaced by a fixed text; TO_NUMBER
			// orders the queue ids numerically rather than as text.
			String sql = "SELECT OBJ_NAME, QUEUE_ID, CREATED_DATE, JOB_STAT, JOB_ID, "
				+" CASE WHEN JOB_STAT IN('I','C') THEN 'Successfully Sent.' ELSE REMARKS END REMARKS  "	
				+" FROM BACKGROUND_JOB  WHERE JOB_ID = ? "
                +" AND JOB_STAT in ('X','E','I','P','C')  ORDER BY TO_NUMBER(QUEUE_ID)";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, jobId);
			rs = pstmt.executeQuery();
			result.append("<ROOT>");
			while (rs.next())
			{
				totalRec++;
				count++;
				winName = checkNull(rs.getString(1));
				// A name containing w_ that is longer than two characters loses its first two
				// characters, so "w_sales" becomes "sales".
				if(winName.indexOf("w_")!=-1 )
				{
					if(winName.length() >2)
						objName=winName.substring(2);
				}else
					objName=winName;
				
				queueId = rs.getInt(2);
				BaseLogger.log("3", userInfo, null,"queueId.................."+queueId);
				
				// getInt returns 0 for SQL NULL, so a missing or non-positive queue id is replaced
				// by the row's position in the result.
				if(queueId <= 0)
					queueId = count;
				  
				loadDate = rs.getTimestamp(3) != null ? sdfdate.format(rs.getTimestamp(3)) : "";
				loadStatus = rs.getString(4);
				jobId = rs.getString(5);
				errorMsg = rs.getString(6);
				
				// Pending rows get a fixed message in place of their remarks.
				if("P".equalsIgnoreCase(loadStatus))
					errorMsg ="Downloading not started.";
				
				result.append("<DETAIL>");
				result.append("<JOB_ID><![CDATA[").append(checkNull(jobId.trim())).append("]]></JOB_ID>");
				result.append("<OBJ_NAME><![CDATA[").append(checkNull(objName)).append("]]></OBJ_NAME>");

				result.append("<TRAN_ID_REF><![CDATA[").append(count).append("]]></TRAN_ID_REF>");
				result.append("<TRAN_SL><![CDATA[").append(queueId).append("]]></TRAN_SL>");
				result.append("<LOAD_DATE><![CDATA[").append(checkNull(loadDate)).append("]]></LOAD_DATE>");
				result.append("<LOAD_STAT><![CDATA[").append(loadStatus).append("]]></LOAD_STAT>");
				result.append("<ERROR_MSG><![CDATA[").append(checkNull(errorMsg)).append("]]></ERROR_MSG>");
				result.append("</DETAIL>");

				// 'P' counts as unprocessed, 'I' or 'C' as success, 'E' as error and 'X' as
				// exception, matching the statuses the query admits.
				if("P".equalsIgnoreCase(loadStatus))
				{
					unProcessed++;
				}else if("I".equalsIgnoreCase(loadStatus) || "C".equalsIgnoreCase(loadStatus))
				{
					successRec++;
				}else if("E".equalsIgnoreCase(loadStatus))
				{
					errorRec++;
				}else if("X".equalsIgnoreCase(loadStatus))
				{
					exceptionRec++;
				}
				processed = successRec + errorRec + exceptionRec;
			}
			result.append("</ROOT>");

			HashMap<String,String> metadataMap = new HashMap<String,String>();
			// With no matching row totalRec stays 0, this division throws ArithmeticException, and
			// the catch leaves retResult empty, so an unknown job id returns "". Otherwise 1 of 3
			// gives 33.
			int percentage = (processed *100/totalRec);
			metadataMap.put("jobId", jobId.trim());
			metadataMap.put("objName", objName);
			metadataMap.put("totalRec", totalRec+"");
			metadataMap.put("successRec", successRec+"");
			metadataMap.put("errorRec", errorRec+"");
			metadataMap.put("exceptionRec", exceptionRec+"");
			metadataMap.put("unProcessed", unProcessed+"");
			metadataMap.put("processed", processed+"");
			metadataMap.put("progress", processed + " / " + totalRec);
			metadataMap.put("percentage", percentage+"");
			metadataMap.put("response", result+"");
			
			BaseLogger.log("3", userInfo, null,"successRec - ["+successRec+"], errorRec - ["+errorRec+"], exceptionRec - ["+exceptionRec+"]");
			BaseLogger.log("3", userInfo, null,"processed - ["+processed+"]");
			
			// Holds a single entry keyed by the last row's JOB_ID, which is the requested id.
			dataMap.put(jobId, metadataMap);
						
			JSONObject resultJson = new JSONObject();
			Iterator<Map.Entry<String, HashMap<String, String>>> iterator = dataMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, HashMap<String, String>> entry = iterator.next();
				String mapBatchId = entry.getKey();
				metadataMap = entry.getValue();
				if (metadataMap == null) {
					continue;
				}
				// Create a child JSONObject to hold metadata
				JSONObject metadataJson = new JSONObject();
				for (Map.Entry<String, String> entry1 : metadataMap.entrySet()) {
						// Add each metadata key-value pair to the child JSONObject 
						metadataJson.put(entry1.getKey(), entry1.getValue());
				}
				// Add the child JSONObject to the main JSONObject
				resultJson.put(mapBatchId, metadataJson);
			}
			retResult=resultJson.toString();
			
		}catch (Exception  e)
		{
			BaseLogger.log("3", userInfo, null,"Exception on getBackgrndJobStatus----["	+ e.getMessage() + "]");
		}finally
		{
			try
			{
				if(rs != null)
				{
					rs.close();
					rs =  null;
				}
				if(pstmt != null)
				{
					pstmt.close();
					pstmt =  null;
				}
				if(conn != null && isLocalConn)
				{
					conn.close();
					conn = null;
				}
			}catch (SQLException sqle)
			{
				sqle.printStackTrace();
			}
		}
		return retResult;
	}
	/**
	 * Treats null and any casing of the text "null" as empty, and trims everything else.
	 */
	private String checkNull(String input)
	{
		if (input == null || "null".equalsIgnoreCase(input))
			input = "";
		return input.trim();
	}
	
	// builds the status query; values for its bind markers are added to params in order
	private String getsql(String currDate,String nextDate,String jobID,String action,String objName,UserInfoBean userInfo, String createdDate, ArrayList<String> params)
	{
		StringBuffer sql = new StringBuffer();
		BaseLogger.log("3", userInfo, null,"in getsql From:"+action);
		if("fromExcel".equalsIgnoreCase(action))
		{
			try{
			sql.append("SELECT (CASE WHEN OBJ_TYPE = 'P' THEN 'Process' WHEN OBJ_TYPE = 'R' THEN 'Report' WHEN OBJ_TYPE = 'O' THEN 'Export Zip' ELSE 'Other' END) AS TITLE , ");
			sql.append("OBJ_NAME AS WIN_NAME, JOB_ID, JOB_STAT, ");
			// Each background job counts as one record, and its status sets at most one of
			// success, error or exception to 1, so a pending job shows 0 of 1 processed.
			sql.append("1 AS TOTAL_CNT, ");
			sql.append("(CASE WHEN JOB_STAT IN('I','C') THEN 1 ELSE 0 END) AS SUCC_CNT, ");
			sql.append("(CASE WHEN JOB_STAT = 'E' THEN 1 ELSE 0 END) AS ERR_CNT, ");
			sql.append("0 AS PEND_CNT, ");
			sql.append("(CASE WHEN JOB_STAT = 'X' THEN 1 ELSE 0 END) AS EXCPTION_CNT, ");
			sql.append("CREATED_DATE AS DATE_START, ");
			sql.append("EXEC_DATE AS DATE_END, ");
			sql.append("(SELECT DESCR FROM ITM2MENU WHERE ITM2MENU.WIN_NAME = CONCAT('w_', OBJ_NAME ) And ROWNUM = 1) AS OBJ_DESCR ");
			sql.append("FROM BACKGROUND_JOB ");
			sql.append("WHERE JOB_STAT  IN ('I','E','X','P','C') ");
			if(objName != null && !"".equalsIgnoreCase(objName)){
				sql.append(" AND OBJ_NAME = ?");
				params.add(objName);
			}
			// currDate and nextDate are "" when parsing failed upstream, which drops this filter;
			// BETWEEN includes both bounds.
			if(!"".equalsIgnoreCase(currDate) && !"".equalsIgnoreCase(nextDate)){
				sql.append(" AND CREATED_DATE  between TO_DATE(?, 'dd-MON-yyyy') AND TO_DATE(?, 'dd-MON-yyyy') ");
				params.add(currDate);
				params.add(nextDate);
			}
			// Only jobs saved with jobType 'E' through saveBckgrndProcessData appear in this
			// listing.
			sql.append(" AND JOB_TYPE = 'E' ");
			sql.append(" AND USER_ID = ? ");
			params.add(userInfo.getLoginCode());
			if (checkNull(jobID).length() > 0){
				sql.append("AND JOB_ID = ? ");
				params.add(jobID);
			}	
			sql.append("ORDER BY CREATED_DATE DESC");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		else if("fromUpload".equalsIgnoreCase(action))
		{
			try{
			sql.append("SELECT BJOB.* ");
			sql.append("FROM ( ");
			// Each batch in a window becomes one row: loaded ('Y'), errored ('E') and waiting
			// ('N') lines are counted, and the start and end dates fall back to CHG_DATE when
			// LOAD_DATE is null.
			sql.append("SELECT 'Excel' AS TITLE, B.WIN_NAME, B.BATCH_ID AS JOB_ID, ' ' AS JOB_STAT, ");
			sql.append("COUNT(B.BATCH_ID) AS TOTAL_CNT, ");
			sql.append("SUM( CASE WHEN B.LOAD_STAT = 'Y' THEN 1 ELSE 0 END) AS SUCC_CNT, ");
			sql.append("SUM( CASE WHEN B.LOAD_STAT = 'E' THEN 1 ELSE 0 END) AS ERR_CNT, ");
			sql.append("SUM( CASE WHEN B.LOAD_STAT = 'N' THEN 1 ELSE 0 END) AS PEND_CNT, ");
			sql.append("0 AS EXCPTION_CNT, ");
			sql.append("(CASE WHEN MIN(B.LOAD_DATE) IS NULL THEN MIN(B.CHG_DATE) ELSE MIN(B.LOAD_DATE) END) AS DATE_START,");
			sql.append("(CASE WHEN MAX(B.LOAD_DATE) IS NULL THEN MAX(B.CHG_DATE) ELSE MAX(B.LOAD_DATE) END) AS DATE_END, ");
			sql.append("(SELECT DESCR FROM ITM2MENU WHERE ITM2MENU.WIN_NAME = B.WIN_NAME AND ROWNUM = 1) AS OBJ_DESCR ");
			sql.append("FROM BATCHLOAD B ");
			sql.append("WHERE B.LOAD_STAT IN ('N','E','Y') ");
			sql.append("AND B.CHG_USER = ? ");
			params.add(userInfo.getLoginCode());
				// Here the date window applies only when the caller gave createdDate, whereas the
				// union below also applies today's window when createdDate was blank.
				if(createdDate!=null && !"".equalsIgnoreCase(createdDate) && checkNull(currDate).length() > 0 && checkNull(nextDate).length() > 0){
					sql.append("AND B.LOAD_DATE > ? AND B.LOAD_DATE < ? ");
					params.add(currDate);
					params.add(nextDate);
				}
			sql.append("GROUP BY B.WIN_NAME, B.BATCH_ID ");
			sql.append(") BJOB ");

			if (checkNull(jobID).length() > 0){
				sql.append("WHERE BJOB.JOB_ID = ? ");
				params.add(jobID);
			}	
			sql.append("ORDER BY BJOB.DATE_START DESC");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				sql.append("SELECT BJOB.* ");
				sql.append("FROM ( ");
				sql.append("SELECT 'Excel' AS TITLE, B.WIN_NAME, B.BATCH_ID AS JOB_ID, ' ' AS JOB_STAT, ");
				sql.append("COUNT(B.BATCH_ID) AS TOTAL_CNT, ");
				sql.append("SUM( CASE WHEN B.LOAD_STAT = 'Y' THEN 1 ELSE 0 END) AS SUCC_CNT, ");
				sql.append("SUM( CASE WHEN B.LOAD_STAT = 'E' THEN 1 ELSE 0 END) AS ERR_CNT, ");
				sql.append("SUM( CASE WHEN B.LOAD_STAT = 'N' THEN 1 ELSE 0 END) AS PEND_CNT, ");
				sql.append("0 AS EXCPTION_CNT, ");
				sql.append("(CASE WHEN MIN(B.LOAD_DATE) IS NULL THEN MIN(B.CHG_DATE) ELSE MIN(B.LOAD_DATE) END) AS DATE_START,");
				sql.append("(CASE WHEN MAX(B.LOAD_DATE) IS NULL THEN MAX(B.CHG_DATE) ELSE MAX(B.LOAD_DATE) END) AS DATE_END, ");
				sql.append("(SELECT DESCR FROM ITM2MENU WHERE ITM2MENU.WIN_NAME = B.WIN_NAME AND ROWNUM = 1) AS OBJ_DESCR ");
				sql.append("FROM BATCHLOAD B ");
				sql.append("WHERE B.LOAD_STAT IN ('N','E','Y') ");
				sql.append("AND B.CHG_USER = ? ");
				params.add(userInfo.getLoginCode());
				if(checkNull(currDate).length() > 0 && checkNull(nextDate).length() > 0){
					sql.append("AND B.LOAD_DATE > ? AND B.LOAD_DATE < ? ");
					params.add(currDate);
					params.add(nextDate);
				}
				sql.append("GROUP BY B.WIN_NAME, B.BATCH_ID ");
				// The background-job half must give the same 12 columns as the batch half; its
				// markers follow the batch half's, so the bind order is user, dates, user, dates,
				// then job id.
				sql.append("UNION ALL ");
				sql.append("SELECT (CASE WHEN OBJ_TYPE = 'P' THEN 'Process' WHEN OBJ_TYPE = 'R' THEN 'Report' WHEN OBJ_TYPE = 'O' THEN 'Export Zip' ELSE 'Other' END) AS TITLE , ");
				sql.append("OBJ_NAME AS WIN_NAME, JOB_ID, JOB_STAT, ");
				sql.append("1 AS TOTAL_CNT, ");
				sql.append("(CASE WHEN JOB_STAT IN('I','C') THEN 1 ELSE 0 END) AS SUCC_CNT, ");
				sql.append("(CASE WHEN JOB_STAT = 'E' THEN 1 ELSE 0 END) AS ERR_CNT, ");
				sql.append("0 AS PEND_CNT, ");
				sql.append("(CASE WHEN JOB_STAT = 'X' THEN 1 ELSE 0 END) AS EXCPTION_CNT, ");
				sql.append("CREATED_DATE AS DATE_START, ");
				sql.append("EXEC_DATE AS DATE_END, ");
				sql.append("(SELECT DESCR FROM ITM2MENU WHERE ITM2MENU.WIN_NAME = CONCAT('w_', OBJ_NAME ) And ROWNUM = 1) AS OBJ_DESCR ");
				sql.append("FROM BACKGROUND_JOB ");
				sql.append("WHERE JOB_STAT  IN ('I','E','X','P','C') ");
				sql.append("AND USER_ID = ? ");
				params.add(userInfo.getLoginCode());
				if(checkNull(currDate).length() > 0 && checkNull(nextDate).length() > 0){
					sql.append("AND CREATED_DATE > ? AND CREATED_DATE < ? ");
					params.add(currDate);
					params.add(nextDate);
				}	
				sql.append(") BJOB ");

				// The job id filter wraps the whole union, so it can match either a batch id or a
				// background job id.
				if (checkNull(jobID).length() > 0){
					sql.append("WHERE BJOB.JOB_ID = ? ");
					params.add(jobID);
				}	
				sql.append("ORDER BY BJOB.DATE_START DESC");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return sql.toString();
	}

}
