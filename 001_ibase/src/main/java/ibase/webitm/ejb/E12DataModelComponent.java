/*
 * Builds per-user data model files and reports on them. It works out which menu objects a user may
 * open, finds the data models those objects use, and produces each model's data through a system
 * event, a popup list or a direct SQL query. The data is written under a per-login SCOPE_DATA
 * folder and the download is recorded in DATA_MODEL_USER. Requests enter through
 * prepareDataModeldetails, which either walks every allowed object or hands one named model to
 * getDataModel; both call storeDataModel to pick the source and writeDataToFile to write, build
 * the URL and upsert the user row through updateDataModelUser. In the other direction,
 * findDirtyDataModels and checkModelExists flip those rows to dirty when an input object's data
 * changes and notify the users, and a later download resets the flag. One JDBC connection is
 * passed down each chain and committed inside the row updates.
 */
package ibase.webitm.ejb;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.notification.ejb.PublishPushNotificationEJB;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.ejb.Stateless;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless session bean. The only state kept across calls is the static cache reference below;
 * each database method opens its own connection or receives one from its caller.
 */
@Stateless 
public class E12DataModelComponent implements E12DataModelComponentRemote,E12DataModelComponentLocal
{  
/**
 * Cache bean reference, looked up once per class load by the static block. It stays null when
 * CACHE_OPT is 0 or when the lookup throws.
 */
static InfinispanLocal infinispanLocalObj = null;
/**
 * JNDI environment and context kept from that lookup; both stay null under the same conditions as
 * the cache reference.
 */
static Hashtable jndiProperties = null;
static javax.naming.InitialContext ctx = null;
static {
	try {
		// The lookup runs only when caching is switched on. Any failure is logged and printed, not
		// rethrown, so the class still loads with a null cache reference.
		if(CommonConstants.CACHE_OPT != 0 )
		{
			jndiProperties = new Hashtable();
			// Tells the naming context to use the JBoss EJB client URL package, so the
			// ibase/InfinispanEJB/local name can be resolved.
			jndiProperties.put("java.naming.factory.url.pkgs","org.jboss.ejb.client.naming");
			ctx = new InitialContext(jndiProperties);
			infinispanLocalObj = (InfinispanLocal)
					ctx.lookup("ibase/InfinispanEJB/local");
			BaseLogger.log("1",null,null,"E12DataModelComponent infinispanLocalObj created.....");
		}
	} catch (Exception e) {
		BaseLogger.log("0",null,null,"Exception in E12DataModelComponent static block:["+e.getMessage()+"]");
		e.printStackTrace();
	}
}

	/**
	 * Same as the eight-argument form with a null response format. With that format, the list-mode
	 * tail is a comma list of model names rather than a JSON array.
	 */
	@Override
	public String prepareDataModeldetails(String userCode, String profileId, String applName, boolean isMobile,UserInfoBean userInfo, String dataModelName, String scopeParams) throws ITMException {
		return prepareDataModeldetails(userCode,profileId,applName,isMobile,userInfo,dataModelName,scopeParams,null);
	}

	/**
	 * Defaults downloadDM to "A". A mobile request then takes the query that downloads every model
	 * of each object, not only the dirty ones.
	 */
	public String prepareDataModeldetails(String userCode, String profileId, String applName, boolean isMobile,UserInfoBean userInfo, String dataModelName, String scopeParams,String reponseFormat) throws ITMException {
		return prepareDataModeldetails(userCode,profileId,applName,isMobile,userInfo,dataModelName,scopeParams,reponseFormat,"A");
	}

/**
 * With a blank dataModelName, returns each written file URL followed by "~~SEP~~", then "~#", then
 * either the comma-terminated model names or, when reponseFormat is JSON, the JSON array of
 * storeDataModel results. For models A and B written to p1 and p2 the plain form is
 * "p1~~SEP~~p2~~SEP~~~#A,B,". A named model skips the menu walk and returns getDataModel's text as
 * is. userInfo must not be null, and any failure comes back as ITMException after the finally
 * block has closed what it opened.
 */
public String prepareDataModeldetails(String userCode, String profileId, String applName, boolean isMobile,UserInfoBean userInfo, String dataModelName, String scopeParams,String reponseFormat,String downloadDM) throws ITMException
	{

		E12GenericUtility e12genericUtility = new E12GenericUtility();
		StringBuffer scopeDetails = new StringBuffer("");
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;
		java.sql.ResultSet rs = null;
		Statement stmt1 = null;
		java.sql.ResultSet rs1 = null;
		Statement stmt2 = null;
		java.sql.ResultSet rs2 = null;
		try{
			// The transaction database named in the user info picks the connection used by every
			// later step, including the commits made while files are written.
			String transDB = userInfo.getTransDB();
			  BaseLogger.log("3",userInfo,null,"67 TransDB valueis ["+transDB+"] dataModelName ["+dataModelName+"] scopeParams["+scopeParams+"]isMobile ["+isMobile+"]");
			  
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB(transDB);
			dataModelName = checkNull(dataModelName);
		if(dataModelName.length()<=0)
		{
			// USR_LEV decides how the menu is filtered. A user code with no USERS row keeps level
			// 0.
			String usrLevQry = "SELECT USR_LEV FROM USERS WHERE CODE = ?";

			pstmt = conn.prepareStatement(usrLevQry);
			pstmt.setString(1, userCode);
			rs = pstmt.executeQuery();
			int level = 0;
			if(rs.next()){
				level = rs.getInt("USR_LEV");
			}
			if(pstmt!=null)
			{
				pstmt.close();
				pstmt=null;
			}
			if(rs!=null)
			{
				rs.close();
				rs= null;
			}

			String menuQry = "";
			// Level 1 or more sees only the menu entries granted to its profiles through
			// USER_RIGHTS, matched on all five menu levels. The ordering only decides which row is
			// read last for a repeated window.
			if(level>=1){
				menuQry = "SELECT B.WIN_NAME,B.OBJ_TYPE  FROM USER_RIGHTS A, ITM2MENU B "
						+ " WHERE A.PROFILE_ID IN "+E12GenericUtility.getFormattedProfileId(profileId)
						+ " AND A.APPLICATION=B.APPLICATION AND A.MENU_ROW=B.LEVEL_1 "
						+ " AND A.MENU_COL=B.LEVEL_2 AND A.MENU_SUBCOL=B.LEVEL_3 "
						+ " AND A.LEVEL_4=B.LEVEL_4 AND A.LEVEL_5=B.LEVEL_5 "
						+(isMobile ? " AND ( B.MOB_DEPLOY = 'Y' OR B.MOB_DEPLOY = 'B' )" : "  AND ( B.MOB_DEPLOY != 'Y' OR B.MOB_DEPLOY is null ) ")
						+ " ORDER BY A.APPLICATION,A.MENU_ROW,A.MENU_COL,A.MENU_SUBCOL,A.LEVEL_4,A.LEVEL_5 ";
			}else{
				// Level 0 or below sees every menu entry whose window is not '-'. In both queries
				// a mobile request keeps MOB_DEPLOY 'Y' or 'B' and a desktop request keeps entries
				// that are not 'Y'. The IS NULL test is needed because a NULL never passes the !=
				// comparison.
				menuQry = "SELECT APPLICATION APP,WIN_NAME,OBJ_TYPE  FROM ITM2MENU WHERE WIN_NAME NOT IN ('-') "
						+(isMobile ? " AND ( MOB_DEPLOY = 'Y' OR MOB_DEPLOY = 'B' )" : "  AND ( MOB_DEPLOY != 'Y' OR MOB_DEPLOY is null ) ")
						+"ORDER BY APPLICATION,LEVEL_1,LEVEL_2,LEVEL_3,LEVEL_4,LEVEL_5";
			}
			BaseLogger.log("3",userInfo,null,"Dm1 ---88 menuQry ["+menuQry+"]");

			stmt1 = conn.createStatement();
			rs1 = stmt1.executeQuery(menuQry);
			// Maps window names to OBJ_TYPE. A window listed under several menu entries collapses
			// to one key holding the type of the last row read. HashMap order makes the per-object
			// loop below run in no fixed order.
			HashMap<String,String> allowedObjMap = new HashMap<String,String>();
			while(rs1.next()){
				String winName = checkNull(rs1.getString("WIN_NAME"));
				String objType = checkNull(rs1.getString("OBJ_TYPE"));
				String tempWinName = winName;
				
				if(winName != null && !"".equalsIgnoreCase(winName)){
					// When the name contains "w_", its first two characters are dropped, so
					// "w_sorder" becomes the key "sorder". That key is then used as OBJ_NAME in
					// the model queries.
					if(winName.indexOf("w_") != -1){
						tempWinName = winName.substring(2);
					}
					// Turns the escaped &amp; back into &. This is built from winName itself, so
					// for a name holding both "w_" and "&amp;" its result takes the place of the
					// prefix step's.
					if(winName.indexOf("&amp;")!=-1){
						tempWinName = winName.replaceAll("&amp;","&");
					}
				}else{
					// Blank and null window names share the single key "".
					tempWinName = "";
				}
				allowedObjMap.put(tempWinName, objType);
			}
			BaseLogger.log("3",userInfo,null,"E12DataModelComponent allowed map is ["+allowedObjMap+"]");
			// Closed here and nulled so the finally block does not close them a second time.
			if(stmt1!=null)
			{
				stmt1.close();
				stmt1=null;
			}
			if(rs1!=null)
			{
				rs1.close();
				rs1= null;
			}
			
			// Both collect across all objects for the text after the "~#" separator; reponseFormat
			// decides which one is used.
			StringBuffer dataModelList = new StringBuffer("");
			JSONArray fileDetailJsonArr = new JSONArray();
			for(Map.Entry<String,String> m : allowedObjMap.entrySet()){
				String key = m.getKey();
				String value = m.getValue();
				String sqlQuery = "";
				// Today's date is formatted in the application format and converted to the
				// database format. It is bound only in the dirty-only query, through
				// Timestamp.valueOf, which accepts only the yyyy-mm-dd hh:mm:ss[.fff] form.
				SimpleDateFormat sdf = new SimpleDateFormat(e12genericUtility.getApplDateFormat());
				String currentDateStr = sdf.format(new Date());
				currentDateStr = e12genericUtility.getValidDateTimeString(currentDateStr, e12genericUtility.getApplDateFormat(), e12genericUtility.getDBDateFormat());
				BaseLogger.log("3",userInfo,null,"16052022 currDate ["+currentDateStr+"]");
				// IS_DIRTY is not checked when downloadDM is "A", all data models of the object are downloaded
				if(!isMobile)
				{
					// Desktop requests take only models whose DATA_SOURCE is 'W', whatever
					// downloadDM says.
					sqlQuery = " SELECT D.DATA_MODEL, D.DESCR, D.DATA_SOURCE, D.SOURCE_DET, D.SOURCE_INPUT, D.SCOPE_NAME, D.COLUMN_ORDER, U.OBJ_NAME, U.FORM_NAME, U.FIELD_NAME, U.IS_CRITICAL, U.POPHELP, D.FORMAT "+
				                " FROM DATA_MODEL D, DATA_MODEL_USE U "+
				                " WHERE D.DATA_MODEL = U.DATA_MODEL AND DATA_SOURCE='W' AND U.OBJ_NAME = ?";
				    pstmt = conn.prepareStatement(sqlQuery);
				    pstmt.setString(1, key);
				    
				}
				else if( !downloadDM.equalsIgnoreCase("A") && !downloadDM.equalsIgnoreCase("") )
				{
					// Mobile with downloadDM other than "A" or "": only models this user holds
					// with IS_DIRTY 'T', and only when IS_DIRTY_ON plus VALID_DAYS (0 when null)
					// equals the timestamp bound third. downloadDM must not be null on this path,
					// since equalsIgnoreCase is called on it.
					sqlQuery = " SELECT D.DATA_MODEL, D.DESCR, D.DATA_SOURCE, D.SOURCE_DET, D.SOURCE_INPUT, D.SCOPE_NAME, D.COLUMN_ORDER, U.OBJ_NAME, U.FORM_NAME, U.FIELD_NAME, U.IS_CRITICAL,U.POPHELP,  D.FORMAT FROM DATA_MODEL D , DATA_MODEL_USE U ,DATA_MODEL_USER R where D.DATA_MODEL = U.DATA_MODEL AND U.OBJ_NAME = ? AND R.USER_CODE= ? AND U.DATA_MODEL = R.DATA_MODEL AND R.IS_DIRTY = 'T'"+
				               " AND R.IS_DIRTY_ON+COALESCE(D.VALID_DAYS,0)=?";

					   pstmt = conn.prepareStatement(sqlQuery);
					   pstmt.setString(1, key);
					   pstmt.setString(2, userCode);
					   pstmt.setTimestamp(3, Timestamp.valueOf(currentDateStr));
				}
				else
				{
				     // Mobile with downloadDM "A" or "": every model used by the object, dirty or
				     // not.
				     sqlQuery = " SELECT D.DATA_MODEL, D.DESCR, D.DATA_SOURCE, D.SOURCE_DET, D.SOURCE_INPUT, D.SCOPE_NAME, D.COLUMN_ORDER, U.OBJ_NAME, U.FORM_NAME, U.FIELD_NAME, U.IS_CRITICAL, U.POPHELP, D.FORMAT "+
			                " FROM DATA_MODEL D, DATA_MODEL_USE U "+
			                " WHERE D.DATA_MODEL = U.DATA_MODEL AND U.OBJ_NAME = ?";
				   pstmt = conn.prepareStatement(sqlQuery);
				   pstmt.setString(1, key);
				}
				BaseLogger.log("3",userInfo,null,"sqlQuery to be executed ["+sqlQuery+"]");
				// Each of the three branches prepares a statement, so this test holds on every
				// pass.
				if(pstmt!=null){
					rs2 = pstmt.executeQuery();
				while(rs2.next()){
					String dataModel = checkNull(rs2.getString("DATA_MODEL"));
					String description = checkNull(rs2.getString("DESCR"));
					String dataSource = checkNull(rs2.getString("DATA_SOURCE"));
					String sourceDetail = checkNull(rs2.getString("SOURCE_DET"));
					String sourceInput = checkNull(rs2.getString("SOURCE_INPUT"));
					String dmObjName = checkNull(rs2.getString("OBJ_NAME"));
					String formName = checkNull(rs2.getString("FORM_NAME"));
					String fieldName = checkNull(rs2.getString("FIELD_NAME"));
					String isCritical = checkNull(rs2.getString("IS_CRITICAL"));
					String popHelp = checkNull(rs2.getString("POPHELP"));
					String format = checkNull(rs2.getString("FORMAT"));
					
					String businessArgs = "";

					String scopeName = checkNull(rs2.getString("SCOPE_NAME"));
					String columnOrder = checkNull(rs2.getString("COLUMN_ORDER"));
					BaseLogger.log("3",userInfo,null,"dataSource ["+dataSource+"] dataModel ["+dataModel+"] popHelp ["+popHelp+"] format ["+format+"]");
					
					String filePath = "";
					// List mode passes the object's OBJ_TYPE and an empty scopeParams. A model's
					// scope can therefore come only from the user's session values, never from
					// request parameters.
					JSONObject fileDetailJson = storeDataModel(dmObjName,fieldName,formName,isCritical,popHelp,dataSource,sourceDetail,sourceInput,businessArgs,userInfo,profileId,value,conn,format,dataModel,scopeName,"",columnOrder,description,reponseFormat);
					// storeDataModel returns an empty JSON object when nothing was written, and
					// that empty object is still added to the array.
					fileDetailJsonArr.put(fileDetailJson);
					if(fileDetailJson != null && fileDetailJson.has("file_path")){
						filePath = checkNull(fileDetailJson.getString("file_path"));
					}
					filePath = checkNull(filePath);
					// The model name is listed whether or not a file was produced.
					dataModelList.append(dataModel);
					dataModelList.append(",");
					
					BaseLogger.log("3",userInfo,null,"225 FilePath added is -- filePath ["+filePath+"]");
					// A file_path holding '~' is split, and each part gets its own "~~SEP~~"
					// entry: "a~b" adds "a~~SEP~~b~~SEP~~".
					if(!"".equalsIgnoreCase(filePath) && filePath.length() > 0){
						if(filePath.contains("~")){
							String[] pathArr = filePath.split("~");
							for(String path : pathArr){
								scopeDetails.append(path);
								scopeDetails.append("~~SEP~~");
							}
						}else{
							scopeDetails.append(filePath);
							scopeDetails.append("~~SEP~~");
						}
					}
				}
				}
				// pstmt is prepared again for each object, so it and its result set are released
				// at the end of every pass.
				if(pstmt!=null)
				{
					pstmt.close();
					pstmt=null;
				}
				if(rs2!=null)
				{
					rs2.close();
					rs2= null;
				}
			}
			// The separator is added even when no model was found, giving "~#" alone or "~#[]".
			scopeDetails.append("~#");
			if("JSON".equalsIgnoreCase(reponseFormat)){
				scopeDetails.append(fileDetailJsonArr.toString());
			}else{
				scopeDetails.append(dataModelList.toString());
			}
		}else{
			// Named mode: the request's scopeParams reach storeDataModel, and objType is passed as
			// "".
			String returnFilePath = getDataModel(conn,dataModelName,userInfo,profileId,"",scopeParams,reponseFormat);
			scopeDetails.append(returnFilePath);
		}
			BaseLogger.log("2",userInfo,null,"Current Data model scopeDetails ["+scopeDetails.toString()+"]");
	}catch(SQLException se){
		se.printStackTrace();
		throw new ITMException(se);
	}
	catch(Exception e){
		throw new ITMException(e);
	}finally{
		// Closing here covers early exits. A failure while closing is rethrown as ITMException and
		// takes the place of any exception already on its way out.
		try{
			if(stmt!=null)
			{
				stmt.close();
				stmt=null;
			}
			if(pstmt!=null)
			{
				pstmt.close();
				pstmt=null;
			}
			if(rs!=null)
			{
				rs.close();
				rs= null;
			}
			if(stmt1!=null)
			{
				stmt1.close();
				stmt1=null;
			}
			if(rs1!=null)
			{
				rs1.close();
				rs1= null;
			}
			if(stmt2!=null)
			{
				stmt2.close();
				stmt2=null;
			}
			if(rs2!=null)
			{
				rs2.close();
				rs2= null;
			}
		}catch(Exception e2){
			e2.printStackTrace();
			throw new ITMException(e2);
		}
		// The connection is closed last, after its statements.
		if(conn != null){
			try{
			conn.close();
			conn = null;
			}catch(SQLException e){
				e.printStackTrace();
				throw new ITMException(e);
			}
		}
	}

	return scopeDetails.toString();
	}
/**
 * Builds the named model once for each of its DATA_MODEL_USE rows, so a model used by two objects
 * is produced twice into the same file name. Each row appends its URL with no separator, or under
 * JSON format a one-element JSON array of the storeDataModel result. Then "~#" and the log XML
 * from getLogXml follow. With one use, URL p and log L the result is "p~#L"; when no file was
 * written only "~#L" remains.
 */
private String getDataModel(Connection conn, String dataModelName, UserInfoBean userInfo,String profileId,String objType,String scopeParams,String reponseFormat) throws ITMException
{
	StringBuffer pathUri = new StringBuffer();
	java.sql.Statement st = null;
	PreparedStatement stmt2 = null;
	java.sql.ResultSet rs2 = null;
	java.sql.ResultSet rst = null;
	try{
		String sqlQuery = " SELECT D.DATA_MODEL, D.DESCR, D.DATA_SOURCE, D.SCOPE_NAME, U.OBJ_NAME, D.SOURCE_DET, D.SOURCE_INPUT, D.FORMAT, D.COLUMN_ORDER, U.FORM_NAME, U.FIELD_NAME, U.IS_CRITICAL, U.POPHELP "+
		               "  FROM DATA_MODEL D, DATA_MODEL_USE U "+
		               " WHERE D.DATA_MODEL = U.DATA_MODEL AND D.DATA_MODEL = ?";
			stmt2 = conn.prepareStatement(sqlQuery);
			stmt2.setString(1, dataModelName);
			rs2 = stmt2.executeQuery();

			while(rs2.next()){
				String dataModel = checkNull(rs2.getString("DATA_MODEL"));
				String descriptiopn = checkNull(rs2.getString("DESCR"));
				String dataSource = checkNull(rs2.getString("DATA_SOURCE"));
				String sourceDetail = checkNull(rs2.getString("SOURCE_DET"));
				String sourceInput = checkNull(rs2.getString("SOURCE_INPUT"));
				String dmObjName = checkNull(rs2.getString("OBJ_NAME"));
				String formName = checkNull(rs2.getString("FORM_NAME"));
				String fieldName = checkNull(rs2.getString("FIELD_NAME"));
				String isCritical = checkNull(rs2.getString("IS_CRITICAL"));
				String popHelp = checkNull(rs2.getString("POPHELP"));
				String format = checkNull(rs2.getString("FORMAT"));
				
				String businessArgs = "";

				String scopeName = checkNull(rs2.getString("SCOPE_NAME"));
				String columnOrder  = checkNull(rs2.getString("COLUMN_ORDER"));
				
				BaseLogger.log("3",userInfo,null,"315 dataSource ["+dataSource+"] dataModel ["+dataModel+"] popHelp ["+popHelp+"] format ["+format+"]");
				
				String filePath = "";
				// Unlike list mode, the caller's scopeParams are passed on, so request parameters
				// can set the scope key and the file name.
				JSONObject fileDetailJson = storeDataModel(dmObjName,fieldName,formName,isCritical,popHelp,dataSource,sourceDetail,sourceInput,businessArgs,userInfo,profileId,objType,conn,format,dataModel,scopeName,scopeParams,columnOrder,descriptiopn,reponseFormat);
				if(fileDetailJson != null && fileDetailJson.has("file_path")){
					filePath = checkNull(fileDetailJson.getString("file_path"));
				}
				BaseLogger.log("3",userInfo,null,"FilePath added is -- filePath ["+filePath+"]");
				if(!"".equalsIgnoreCase(filePath) && filePath.length() > 0){
					if("JSON".equalsIgnoreCase(reponseFormat)){
						JSONArray json = new JSONArray();
						json.put(fileDetailJson);
						pathUri.append(json);
					}else{
						pathUri.append(filePath);
					}
				}
				// getLogXml always returns at least the XML header and the Root element. This test
				// therefore always passes, and "~#" plus the log follow every row.
				String logXml = getLogXml(userInfo.getLoginCode(),conn,dataModelName);
				if(logXml.length() > 0){
					pathUri.append("~#");
					pathUri.append(logXml);
				}
			}
			// Closed early and nulled; the finally block repeats the close only for what is still
			// open.
			if(rs2!=null)
			{
				rs2.close();
				rs2= null;
			}
			if(stmt2!=null)
			{
				stmt2.close();
				stmt2=null;
			}
		}catch(SQLException se){
			se.printStackTrace();
			throw new ITMException(se);
		}
		catch(Exception e){
			throw new ITMException(e);
		}finally{
			
			
			// Close failures here are printed only, so they replace neither the result nor an
			// exception already thrown.
			try{
				if(rs2!=null)
				{
					rs2.close();
					rs2= null;
				}
				if(stmt2!=null)
				{
					stmt2.close();
					stmt2=null;
				}
				if(rst!=null)
				{
					rst.close();
					rst = null;
				}
				if(st!=null)
				{
					st.close();
					st = null;
				}
			}catch(Exception e2){
				e2.printStackTrace();
			}
		}
		
		return pathUri.toString();
	}
	/**
	 * Describes the login's stored downloads of one model as Root XML with one Detail per matching
	 * row; the join with DATA_MODEL_USE gives one Detail per object using the model.
	 * data_model_name gets a "_scope" suffix when SCOPE_KEY is set and not "none", matching the
	 * file stem storeDataModel builds: DM1 with key S1 gives DM1_S1.
	 */
	public String getLogXml(String loginCode,Connection conn,String dataModel) throws ITMException {
		  ResultSet rs = null;
		  PreparedStatement pstmt = null;
		 
		  StringBuffer valueXmlString = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n");
		  try
		  {
			  E12GenericUtility e12Gen = new E12GenericUtility();
			  String applDataFormat = e12Gen.getApplDateFormat();
			  // Filtered by login code, the same code writeDataToFile records as USER_CODE, so the
			  // row just written by the current download is included.
			  String query =  "SELECT U.DATA_MODEL, U.LAST_DOWNLOAD_ON, U.SCOPE_KEY, D.FORMAT, D.VALID_DAYS, C.IS_CRITICAL FROM DATA_MODEL_USER U, DATA_MODEL D, DATA_MODEL_USE C WHERE U.DATA_MODEL = D.DATA_MODEL AND U.DATA_MODEL = C.DATA_MODEL AND U.DATA_MODEL = ? AND USER_CODE = ?";
			  pstmt = conn.prepareStatement(query);
			  pstmt.setString(1, dataModel);
			  pstmt.setString(2, loginCode);
			  rs = pstmt.executeQuery();
	          while (rs.next())
	          {
	        	    StringBuffer xmlStringBuff = new StringBuffer();
	        	    String dataModelName = checkNull(rs.getString("DATA_MODEL"));
	        	    // A NULL LAST_DOWNLOAD_ON makes format throw, and the call ends in
	        	    // ITMException.
	        	    Date downloadDate = rs.getDate("LAST_DOWNLOAD_ON");
	        	    SimpleDateFormat formatter = new SimpleDateFormat(applDataFormat); 
	        	    String strDate = formatter.format(downloadDate);
	        	    String scopeValue = checkNull(rs.getString("SCOPE_KEY"));
	        	    // The format is lowercased in this output only; file names use the format
	        	    // exactly as stored.
	        	    String format = checkNull(rs.getString("FORMAT")).toLowerCase();
	        	    String validDays = checkNull(rs.getString("VALID_DAYS"));
	        	    String isCritical = checkNull(rs.getString("IS_CRITICAL"));
	        	    xmlStringBuff.append("<Detail>\r\n");
	        	    if(scopeValue != null && scopeValue.length() > 0 && !"none".equalsIgnoreCase(scopeValue))
	        	    {
	        	    	xmlStringBuff.append("<data_model_name><![CDATA[").append(dataModelName+"_"+scopeValue).append("]]></data_model_name>\r\n");
	        	    }else{
						xmlStringBuff.append("<data_model_name><![CDATA[").append(dataModelName).append("]]></data_model_name>\r\n");
					}
	        	    xmlStringBuff.append("<download_date><![CDATA[").append(strDate).append("]]></download_date>\r\n");
	        	    xmlStringBuff.append("<scope_value><![CDATA[").append(scopeValue).append("]]></scope_value>\r\n");
	        	    xmlStringBuff.append("<format><![CDATA[").append(format).append("]]></format>\r\n");
	        	    xmlStringBuff.append("<valid_days><![CDATA[").append(validDays).append("]]></valid_days>\r\n");
	        	    // The expiry is counted from today, not from LAST_DOWNLOAD_ON; see
	        	    // calculateExpiraryDate.
	        	    xmlStringBuff.append("<expirary_date><![CDATA[").append(calculateExpiraryDate(validDays)).append("]]></expirary_date>\r\n");
	        	    xmlStringBuff.append("<is_critical><![CDATA[").append(isCritical).append("]]></is_critical>\r\n");
	        	    xmlStringBuff.append("</Detail>\r\n");
	        	    valueXmlString.append(xmlStringBuff.toString());
	          }
	          // The closing tag is added only on success; on failure the exception is thrown
	          // instead.
	          valueXmlString.append("</Root>\r\n");
		  }catch(SQLException se){
			  se.printStackTrace();
				throw new ITMException(se);
		  }catch(Exception e){
			  throw new ITMException(e);
		  }finally{
			  try{
				  if(rs != null){
					  rs.close();
				  }
				  if(pstmt != null){
					  pstmt.close();
				  }
			  }catch(SQLException e){
				  e.printStackTrace();
				  throw new ITMException(e);
			  }
		  }
		  
		  BaseLogger.log("2",null,null,"Devansh log xml String valueXmlString ["+valueXmlString.length()+"]");
		  return valueXmlString.toString();
	  }
	
	/**
	 * Produces one model's data and writes it. The returned object carries data_model, descr,
	 * file_path and status "success" once a location exists. It is empty when no branch wrote
	 * anything, and carries status "error" with the location of an error response when a step
	 * threw. The steps run in order: build the session-value string, parse scopeParams, work out
	 * the scope value and file stem, then branch on DATA_SOURCE.
	 */
	private JSONObject storeDataModel(String objName,String fieldName,String formLevel,String isCritical,String popHelp,String dataSource,String dataSourceDetails,String sourceInput,String businessArgs,UserInfoBean userInfo,String profileId,String objType,Connection conn,String format,String dataModelName,String scopeName,String scopeParams,String columnOrder,String description,String reponseDataFormat) throws ITMException{
		String returnLocation = "";
		String fileNameToStore = "";
		String scopeValue = "" ;
		String loginCode  ="";
		String paramXml  = "";
		String scopeParamKey = "";
		ArrayList<String> scopeNamesList = null;
		JSONObject dataModelData = new JSONObject();
		try{
			String transDB = userInfo.getTransDB();
			fileNameToStore = dataModelName;
			BaseLogger.log("3",userInfo,null,"373 Received data model details are" +
					" objName ["+objName+"] fieldName ["+fieldName+"] formLevel [" +
					""+formLevel+"] isCritical ["+isCritical+"] businessArgs [" +
					""+businessArgs+"] profileId ["+profileId+"] objType ["+objType+"]");
			
			BaseLogger.log("3",userInfo,null,"Received data model details are" +
					" popHelp ["+popHelp+"] dataSource ["+dataSource+"] sourcedetails ["+dataSourceDetails+"]" +
					" sourceINput ["+sourceInput+"] userInfo [" +
					""+userInfo.toString()+"] " +
					"scopeName ["+scopeName+"]");

			BaseLogger.log("3",userInfo,null,"received ScopeParams are ["+scopeParams+"]");
			// Builds a "key=value~~key=value" string of the user's session values. The login code
			// read from it names the user folder and the DATA_MODEL_USER row.
			String xtraParams = getXtraParams(userInfo.toString());
			E12GenericUtility genericUtility = new E12GenericUtility();
			loginCode = checkNull(genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginCode"));
			
			BaseLogger.log("3",userInfo,null,"1111111111 scopeName ["+scopeName+"]");
			
			if(scopeName != null)		
			{
				// Scope names are '&'-separated. An empty name still gives a one-element list
				// holding "", which matches only an empty parameter name.
				String[] scopeNames = scopeName.split("&");
				scopeNamesList = new ArrayList<String>(Arrays.asList(scopeNames));
			}
			
			BaseLogger.log("3",userInfo,null,"scopeNamesList ["+scopeNamesList+"]");
			
			HashMap<String,String> scopeParamsMap = new HashMap<String,String>();
			// Request parameters arrive as name=value pairs joined by '&'. Each becomes a CDATA
			// element in paramXml and a map entry, and pairs named in the scope build
			// scopeParamKey. With scopeName "site_code&item_ser" and scopeParams
			// "site_code=S1&item_ser=FG&x=1", scopeParamKey becomes "site_code=S1&item_ser=FG".
			if(scopeParams != null &&  scopeParams.contains("="))
			{
				String[] scopeParameters = scopeParams.split("&");
				if(scopeParameters != null && scopeParameters.length > 0)
				{
					for(int i = 0;i < scopeParameters.length; i++)
					{
						String param = scopeParameters[i];
						BaseLogger.log("3",userInfo,null,"Current param is ["+param+"]");
						if(param.contains("=")){
							String[] paramArr = param.split("=");
							String paramName = "";
							String paramValue = "";
							// A pair like "a=" splits to one part and keeps the value "". A value
							// holding another '=' gives three parts and leaves both name and value
							// "".
							if(paramArr.length == 1){
								paramName = paramArr[0];
							}else if(paramArr.length == 2){
								paramName = paramArr[0];
								paramValue = paramArr[1];
							}
							BaseLogger.log("3",userInfo,null,"Current paramName ["+paramName+"] paramValue ["+paramValue+"]");
							paramXml = paramXml + "<"+paramName+"><![CDATA["+paramValue+"]]></"+paramName+">";
							// A repeated name keeps its last value in the map, but every
							// occurrence is added to paramXml.
							scopeParamsMap.put(paramName,paramValue);
							// scope key is built as '&' separated name=value pairs
							if(scopeNamesList != null && scopeNamesList.contains(paramName)){
								scopeParamKey = scopeParamKey+paramName+"="+paramValue+"&";
							}
						}
					}
					// Drops the trailing '&' left by the loop.
					if(scopeParamKey.length() > 0)
						scopeParamKey = scopeParamKey.substring(0,scopeParamKey.lastIndexOf("&"));
				}
			}
			BaseLogger.log("3",userInfo,null,"Devansh 33333333334 paramXml ["+paramXml+"] scopeParamKey ["+scopeParamKey+"] ");
			// A compound scope name takes each of its values from the session values, in the same
			// order. The keys available are those getXtraParams writes, such as loginSiteCode, so
			// only names matching those keys resolve.
			if(scopeName != null && scopeName.length() > 0 && scopeName.contains("&")){
				String[] scopeNamesArr = scopeName.split("&");
				if(scopeNamesArr != null && scopeNamesArr.length > 0)
				{
					for(int i = 0; i < scopeNamesArr.length; i++)
					{
						String name = checkNull(scopeNamesArr[i]);
						// every scope field's value, '&' separated in the order of the scope name; none when a
						// field has no value here, so that the key of the scope parameters is taken below
						String value = checkNull(genericUtility.getValueFromXTRA_PARAMS(xtraParams, name));
						if(value.length() == 0){
							scopeValue = "";
							break;
						}
						// Two found values "S1" and "FG" give "S1&FG".
						scopeValue = i == 0 ? value : scopeValue+"&"+value;
					}
				}
			}else if(scopeName.length()>0){
				// A single scope name reads one session value; scopeName must not be null on this
				// path.
				scopeValue = checkNull(genericUtility.getValueFromXTRA_PARAMS(xtraParams,scopeName));
			}
				
			BaseLogger.log("3",userInfo,null,"Kiran scopeValue ["+scopeValue+"]");
			
			// The session-derived scope value wins. Only when it is empty does the request's
			// scopeParamKey name the file and serve as the stored scope key. Model DM1 with scope
			// value S1 gives the file stem "DM1_S1"; with no scope at all the stem is just "DM1".
			if(scopeValue.length() > 0){
				fileNameToStore = dataModelName+"_"+scopeValue;
			}else if(scopeParamKey != null && scopeParamKey.length() > 0){
				
				fileNameToStore = dataModelName+"_"+scopeParamKey;
				scopeValue = scopeParamKey;
			}
			BaseLogger.log("3",userInfo,null,"559 fianl fileNameToStore ["+fileNameToStore+"] scopeValue ["+scopeValue+"]");
			
			// Source B runs the object's get_scope_data system event. The XML below carries the
			// login code, object, form, field, format, scope name and input, then the request
			// parameters and the user info.
			if("B".equalsIgnoreCase(dataSource)){
				String outputFormat = format ;
				String formNo = "";
				// Both branches copy formLevel, so form_no holds formLevel as received, or "" when
				// it is blank.
				if(!"".equalsIgnoreCase(formLevel)){
					if(formLevel.trim().length() > 1){
						formNo = formLevel;
					}else{
						formNo = formLevel;
					}
				}
				String serviceCode = dataSourceDetails;
				
				StringBuffer valueXmlString = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n<Header></Header>\r\n<Errors></Errors>\r\n");
				valueXmlString.append("<Detail1 objContext='1' domID='1'>\r\n");
				valueXmlString.append("<sales_pers><![CDATA[").append(loginCode).append("]]></sales_pers>\r\n");
				valueXmlString.append("<obj_name><![CDATA[").append(objName).append("]]></obj_name>\r\n");
				valueXmlString.append("<form_no><![CDATA[").append(formNo).append("]]></form_no>\r\n");
				valueXmlString.append("<field_name><![CDATA[").append(fieldName).append("]]></field_name>\r\n");
				valueXmlString.append("<output_format><![CDATA[").append(outputFormat).append("]]></output_format>\r\n");
				valueXmlString.append("<scope_object><![CDATA[").append(scopeName).append("]]></scope_object>\r\n");
				valueXmlString.append("<scope_input><![CDATA[").append(sourceInput).append("]]></scope_input>\r\n");
				valueXmlString.append(paramXml);
				valueXmlString.append("</Detail1>\r\n");
				valueXmlString.append(userInfo.toString());
				valueXmlString.append("</Root>\r\n");
			    DBAccessEJB dbAccess = new DBAccessEJB();
			    // SYSTEM_EVENTS is read by object, by the event code get_scope_data and by the
			    // service code held in SOURCE_DET. A blank context writes no file and leaves the
			    // result object empty.
			    String eventContext = dbAccess.getDBColumnValue("SYSTEM_EVENTS", "EVENT_CONTEXT", " OBJ_NAME = '"+objName+"' AND EVENT_CODE = 'get_scope_data' AND SERVICE_CODE = '"+serviceCode+"'",transDB);
				eventContext = E12GenericUtility.checkNull(eventContext);
				if(eventContext.trim().length() > 0){
				    EventManagerEJB eventManager = new EventManagerEJB();
				    String dataString = "";
				    BaseLogger.log("3",userInfo,null,"value xml String to EJB valueXmlString ["+valueXmlString.toString()+"]");
				    // When the context exists but isEventFound says no, an empty string is still
				    // written as the model's file.
				    if(eventManager.isEventFound(objName, "get_scope_data", serviceCode, userInfo)){
				    	dataString = eventManager.executeSystemEventByServiceCode(objName, "get_scope_data", eventContext, serviceCode, valueXmlString.toString(), valueXmlString.toString(), xtraParams, "1", userInfo);
				    }
				    dataString = checkNull(dataString);
				    BaseLogger.log("3",userInfo,null,"E12DataModelComp: popuplateScopeDetails: for "+objName+"dataString["+dataString.length()+"]");
				    String fileName = "";
					fileName = fileNameToStore+"."+format;
					returnLocation = writeDataToFile(loginCode, fileName, dataString, dataModelName,conn,scopeValue,true);
				    eventManager = null;
				}
				dbAccess = null;
			}else if("S".equalsIgnoreCase(dataSource) || "M".equalsIgnoreCase(dataSource) || "W".equalsIgnoreCase(dataSource)){
				// With a field and popup help, the popup list of the object named by popHelp is
				// used. A format other than xml or json gives an empty file.
				if(fieldName != null && fieldName.length() > 0 && popHelp != null && popHelp.length() > 0){
					String popHelpString = "";
					if("xml".equalsIgnoreCase(format))
					{
						popHelpString = getPophelpDataString("",dataSourceDetails,sourceInput,userInfo, popHelp, fieldName);
					}else if("json".equalsIgnoreCase(format))
					{
						popHelpString = getJsonPophelpDataString("",dataSourceDetails,sourceInput,userInfo, popHelp, fieldName,conn);
					}
					popHelpString = checkNull(popHelpString);
					String fileName = "";
					// This objName+fieldName name is overwritten straight after, so the file
					// always takes the scope-based stem.
					if(!"".equalsIgnoreCase(fieldName)){
						fileName = objName+fieldName+"."+format;
					}
					fileName = fileNameToStore+"."+format;
					returnLocation = writeDataToFile(loginCode, fileName, popHelpString,dataModelName,conn, scopeValue,true);
				}else if("".equalsIgnoreCase(fieldName) && "".equalsIgnoreCase(formLevel) ){
					String returnData = "";
					BaseLogger.log("3",userInfo,null,"inside null fieldname s datasouce scopeParamsMap >> "+scopeParamsMap);
					if("xml".equalsIgnoreCase(format))
						returnData = createDataXML(objName,userInfo.toString(),dataSourceDetails,sourceInput,scopeParamsMap,columnOrder,dataSource);
					else if("json".equalsIgnoreCase(format))
						returnData = createDataJSON(objName,userInfo.toString(),dataSourceDetails,sourceInput,scopeParamsMap,columnOrder,dataSource);
					
					String fileName = fileNameToStore+"."+format;
					returnLocation = writeDataToFile(loginCode, fileName, returnData,dataModelName,conn, scopeValue,true);
				}
				
			}
			// writeDataToFile returns at least "/ibase/" even when it fails. Any branch that
			// reached it therefore counts as success here.
			if(returnLocation != null && returnLocation.trim().length() > 0){
				dataModelData.put("data_model", dataModelName);
				dataModelData.put("descr", description);
				dataModelData.put("file_path", returnLocation);
				dataModelData.put("status", "success");
			}
		}catch(SQLException se){
			se.printStackTrace();
			String returnData = getResponseMessage(se.getMessage(),"Failure",format);
			String fileName = fileNameToStore+"."+format;
			boolean isWriteFile = true;
			if("JSON".equalsIgnoreCase(reponseDataFormat)){
				isWriteFile = false;
			}
			returnLocation = writeDataToFile(loginCode, fileName, returnData,dataModelName,conn, scopeValue,isWriteFile);
			try{
				dataModelData.put("data_model", dataModelName);
				dataModelData.put("descr", description);
				dataModelData.put("file_path", returnLocation);
				dataModelData.put("status", "error");
				E12GenericUtility e12Gen = new E12GenericUtility();
				String error = "";
				// The message is read back from the response just built: the message field for
				// JSON, the message element for XML.
				if("JSON".equalsIgnoreCase(format)){
					error = new JSONObject(returnData).getString("message");
				}else{
					Document dom = e12Gen.parseString(returnData);
					error = e12Gen.getColumnValue("message", dom);
				}
				Document dom = e12Gen.parseString(error);
				String value = e12Gen.getColumnValue("description", dom);
				value = value.replace("exception", "error");
				value = value.replace("Exception", "error");
				if(value.contains("\"")){
					value = value.substring(value.indexOf("\"")+1, value.lastIndexOf("\""));
				}
				BaseLogger.log("2",userInfo,null,"Current Data model file value ["+value+"] ");
				dataModelData.put("error", value);
			}catch(JSONException e1){
				e1.printStackTrace();
			}catch(Exception e1){
				e1.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
			String returnData = getResponseMessage(e.getMessage(),"Failure",format);
			String fileName = fileNameToStore+"."+format;
			boolean isWriteFile = true;
			if("JSON".equalsIgnoreCase(reponseDataFormat)){
				isWriteFile = false;
			}
			returnLocation = writeDataToFile(loginCode, fileName, returnData,dataModelName,conn, scopeValue,isWriteFile);
			try{
				dataModelData.put("data_model", dataModelName);
				dataModelData.put("descr", description);
				dataModelData.put("file_path", returnLocation);
				dataModelData.put("status", "error");
				E12GenericUtility e12Gen = new E12GenericUtility();
				String error = "";
				if("JSON".equalsIgnoreCase(format)){
					error = new JSONObject(returnData).getString("message");
				}else{
					Document dom = e12Gen.parseString(returnData);
					error = e12Gen.getColumnValue("message", dom);
				}
				Document dom = e12Gen.parseString(error);
				String value = e12Gen.getColumnValue("description", dom);
				value = value.replace("exception", "error");
				value = value.replace("Exception", "error");
				if(value.contains("\"")){
					value = value.substring(value.indexOf("\"")+1, value.lastIndexOf("\""));
				}
				BaseLogger.log("2",userInfo,null,"Current Data model file value ["+value+"]");
				dataModelData.put("error", value);
			}catch(JSONException e1){
				e1.printStackTrace();
			}catch(Exception e1){
				e1.printStackTrace();
			}
		}
		BaseLogger.log("2",userInfo,null,"Current Data model file dataModelData ["+dataModelData+"] ");
		BaseLogger.log("2",userInfo,null,"Current Data model file location is [" +returnLocation+"]");
		return dataModelData;
	}
	
	/**
	 * Upserts the DATA_MODEL_USER row for a model and user. An existing row gets the download
	 * time, the new scope key and IS_DIRTY 'F'; a missing row is inserted with both the download
	 * and dirty times set to now. The method commits only when a row changed and returns whether
	 * it did. The update matches on model and user only, so the last download's scope key replaces
	 * any earlier one.
	 */
	private boolean updateDataModelUser(String dataModel,String userCode,Connection conn,String scopeValue) throws ITMException
	{
		PreparedStatement pstmt = null;
		boolean isSuccess = false;
		ResultSet rs = null;
		try
		{
			E12GenericUtility genericUtility = new E12GenericUtility();
            // Now is formatted in the application format, then converted to the database format so
            // Timestamp.valueOf can read it.
            SimpleDateFormat sdfFormat = new SimpleDateFormat(genericUtility.getApplDateFormat());
            Date date = Calendar.getInstance().getTime();
            String currDate = sdfFormat.format(date);
		    BaseLogger.log("3",null,null,"While insert into user currDate ["+currDate+"]");
         	String selectSql = "SELECT * FROM DATA_MODEL_USER WHERE DATA_MODEL = ? AND USER_CODE = ? ";
            pstmt = conn.prepareStatement(selectSql);
            pstmt.setString(1, dataModel);
            pstmt.setString(2, userCode);
            rs = pstmt.executeQuery();
            if(rs.next())
            {
            	BaseLogger.log("3",null,null," data model found for user ["+userCode+"] ");
            	// IS_DIRTY 'F' marks the user as current; checkModelExists later looks for exactly
            	// this value to flip it to 'T'.
            	String updateSql = " UPDATE DATA_MODEL_USER SET LAST_DOWNLOAD_ON = ?, SCOPE_KEY = ?, IS_DIRTY =  ? WHERE DATA_MODEL = ? AND USER_CODE = ? ";
            	// The select statement is closed before being replaced; under JDBC rules its open
            	// result set is closed with it.
            	if(pstmt!=null)
            	{
            		pstmt.close();
            	}
            	pstmt = conn.prepareStatement(updateSql);
            	pstmt.setTimestamp(1, Timestamp.valueOf(genericUtility.getValidDateTimeString(currDate, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat())));
            	pstmt.setString(2, scopeValue);
            	pstmt.setString(3, "F");
            	pstmt.setString(4, dataModel);
            	pstmt.setString(5, userCode);
            	int insertCnt = pstmt.executeUpdate();
				BaseLogger.log("3",null,null,"Update Count 530!!!["+insertCnt+"]");
            	
				if(insertCnt>0)
				{
					// Commits everything pending on the caller's connection, not just this update.
					conn.commit();
					isSuccess = true;
				}
            }else{
            	BaseLogger.log("3",null,null,"ELSE COND 539!!!");
            	String insertSql = " INSERT INTO DATA_MODEL_USER ( DATA_MODEL, USER_CODE, LAST_DOWNLOAD_ON, IS_DIRTY, IS_DIRTY_ON, SCOPE_KEY ) VALUES ( ?, ?, ?, ?, ?, ? ) ";
            	if(pstmt!=null)
            	{
            		pstmt.close();
            	}
            	pstmt = conn.prepareStatement(insertSql);
            	pstmt.setString(1, dataModel);
            	pstmt.setString(2, userCode);
            	pstmt.setTimestamp(3, Timestamp.valueOf(genericUtility.getValidDateTimeString(currDate, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat())));
            	pstmt.setString(4, "F");
            	pstmt.setTimestamp(5,Timestamp.valueOf(genericUtility.getValidDateTimeString(currDate, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat())));
            	pstmt.setString(6, scopeValue);
            	int insertCnt = pstmt.executeUpdate();
				BaseLogger.log("3",null,null,"Insert Count 556!!!["+insertCnt+"]");
				if(insertCnt>0)
				{
					conn.commit();
					isSuccess = true;
				}
				BaseLogger.log("3",null,null,"After commit 562!!!");
            }
		}catch(SQLException se)
		{
			se.printStackTrace();
			throw new ITMException(se);
		}
		catch(Exception e)
		{
			throw new ITMException(e);
		}finally{
			try
			{
				if(pstmt != null)
				{
					pstmt.close();
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
	
	/**
	 * Lists all of one login's stored downloads as Root XML, then "~@!~", then the '@#'-terminated
	 * offline window names. Unlike getLogXml, data_model_name here is the bare model name, with
	 * the scope only in scope_value. One Detail is produced per object using each model.
	 */
	@Override
	public String getUserDataModelLog(String loginCode,String transDB) throws ITMException
	{
	    Connection conn = null; 
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		StringBuffer valueXmlString = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n");
		  try
		  {
			  ConnDriver connDriver = new ConnDriver();
		      conn = connDriver.getConnectDB(transDB);
		      //getting offline obj_names
		      String offlineObjNames = getOfflineObjNames(conn);
			  E12GenericUtility e12Gen = new E12GenericUtility();
			  String applDataFormat = e12Gen.getApplDateFormat();
			  String selectQuery =  "SELECT U.DATA_MODEL, U.LAST_DOWNLOAD_ON, U.SCOPE_KEY, D.FORMAT, D.VALID_DAYS, C.IS_CRITICAL FROM DATA_MODEL_USER U, DATA_MODEL D, DATA_MODEL_USE C WHERE U.DATA_MODEL = D.DATA_MODEL AND U.DATA_MODEL = C.DATA_MODEL AND USER_CODE = ?";
			  pstmt = conn.prepareStatement(selectQuery);
			  pstmt.setString(1, loginCode);
			  rs = pstmt.executeQuery();
			
	          while (rs.next())
	          {
	        	    StringBuffer xmlStringBuff = new StringBuffer();
	        	    String dataModelName = checkNull(rs.getString("DATA_MODEL"));
	        	    Date downloadDate = rs.getDate("LAST_DOWNLOAD_ON");
	        	    SimpleDateFormat formatter = new SimpleDateFormat(applDataFormat); 
	        	    String strDate = formatter.format(downloadDate);
	        	    String scopeValue = checkNull(rs.getString("SCOPE_KEY"));
	        	    String format = checkNull(rs.getString("FORMAT")).toLowerCase();
	        	    String validDays = checkNull(rs.getString("VALID_DAYS"));
	        	    String isCritical = checkNull(rs.getString("IS_CRITICAL"));
	        	    xmlStringBuff.append("<Detail>\r\n");
	        	    xmlStringBuff.append("<data_model_name><![CDATA[").append(dataModelName).append("]]></data_model_name>\r\n");
	        	    xmlStringBuff.append("<download_date><![CDATA[").append(strDate).append("]]></download_date>\r\n");
	        	    xmlStringBuff.append("<scope_value><![CDATA[").append(scopeValue).append("]]></scope_value>\r\n");
	        	    xmlStringBuff.append("<format><![CDATA[").append(format).append("]]></format>\r\n");
	        	    xmlStringBuff.append("<valid_days><![CDATA[").append(validDays).append("]]></valid_days>\r\n");
	        	    xmlStringBuff.append("<expirary_date><![CDATA[").append(calculateExpiraryDate(validDays)).append("]]></expirary_date>\r\n");
	        	    xmlStringBuff.append("<is_critical><![CDATA[").append(isCritical).append("]]></is_critical>\r\n");
	        	    xmlStringBuff.append("</Detail>\r\n");
	        	    valueXmlString.append(xmlStringBuff.toString());
	          }
	          valueXmlString.append("</Root>\r\n");
	          // The separator lets a caller split the XML from the offline names; with no offline
	          // windows the text ends in "~@!~".
	          valueXmlString.append("~@!~");
	          valueXmlString.append(offlineObjNames);
		  }catch(SQLException se){
			  se.printStackTrace();
			throw new ITMException(se);
		  }catch(Exception e){
			  throw new ITMException(e);
		  }finally{
			  try{
				  if(rs != null){
					  rs.close();
				  }
				  if(pstmt != null){
					  pstmt.close();
				  }
				  // This method owns its connection and closes it; a close failure is rethrown as
				  // ITMException.
				  if(conn != null){
					  conn.close();
				  }
			  }catch(SQLException e){
				  e.printStackTrace();
				  throw new ITMException(e);
			  }
		  }
		  
		  BaseLogger.log("2",null,null,"Devansh log xml String valueXmlString ["+valueXmlString.length()+"]");
		  return valueXmlString.toString();
	}
	  
	/**
	 * Returns the names of transaction windows set up with CACHE_OPT '2', each with a leading "w_"
	 * removed and followed by "@#". "w_sorder" and "w_pord" give "sorder@#pord@#", and no rows
	 * give "". The caller's connection is used and left open.
	 */
	public String getOfflineObjNames(Connection conn) throws ITMException {
		  ResultSet rs = null;
		  PreparedStatement pstmt = null;
		  String resultStr = "";
		  try
		  {
			  String selectQuery =  "SELECT TRAN_WINDOW FROM TRANSETUP WHERE CACHE_OPT = '2'";
			  pstmt = conn.prepareStatement(selectQuery);
			  rs = pstmt.executeQuery();
			
	          while (rs.next())
	          {
	        	  String tranWinName = checkNull(rs.getString("TRAN_WINDOW"));
	        	  // Only a leading "w_" is stripped here, unlike the menu walk, which drops two
	        	  // characters whenever the name contains "w_".
	        	  if(tranWinName.startsWith("w_")){
	        		  tranWinName = tranWinName.substring(tranWinName.indexOf("w_") + 2);
	        	  }
	        	  resultStr = resultStr + (tranWinName + "@#");
	          }
		  }catch(SQLException se){
			  se.printStackTrace();
			throw new ITMException(se);
		  }catch(Exception e){
			  throw new ITMException(e);
		  }finally{
			  try{
				  if(rs != null){
					  rs.close();
				  }
				  if(pstmt != null){
					  pstmt.close();
				  }
			  }catch(SQLException e){
				  e.printStackTrace();
				  throw new ITMException(e);
			  }
		  }
		  BaseLogger.log("2",null,null,"Final offline objects list is resultStr ["+resultStr+"]");
		  return resultStr;
	  }
	private String writeDataToFile(String loginCode,String fileName,String dataString,String dataModel,Connection conn,String scopeValue,boolean isWriteFile){
		String fileURL = "/ibase/";
		String filePath = "";
		try{
			// A '/' in the name, for example from a scope value, becomes '~'. The file then stays
			// inside the login folder instead of landing in a sub-folder.
			if(fileName.contains("/")){
				fileName = fileName.replaceAll("/", "~");
    		}
			BaseLogger.log("3",null,null,"Inside write data to file loginCode ["+loginCode+"] fileName  ["+fileName+"] dataModel ["+dataModel+"] scopeValue ["+scopeValue+"]");
			E12GenericUtility genericUtility = new E12GenericUtility();
			filePath = CommonConstants.RIA_HDR_DATA_XMLFILE + File.separator + "SCOPE_DATA"+File.separator+loginCode+File.separator+fileName;
			
			// mkdir creates only the last folder, so RIA_HDR_DATA_XMLFILE/SCOPE_DATA must already
			// exist for the write to find its folder.
			if(!new File(CommonConstants.RIA_HDR_DATA_XMLFILE + File.separator + "SCOPE_DATA"+File.separator+loginCode).exists()){
				new File(CommonConstants.RIA_HDR_DATA_XMLFILE + File.separator + "SCOPE_DATA"+File.separator+loginCode).mkdir();
			}
			BaseLogger.log("3",null,null,"write data filePath ["+filePath+"]");
			// With isWriteFile false nothing is written, yet the URL and the user row below are
			// still produced.
			if(isWriteFile){
				genericUtility.writeToFile(dataString, filePath);
			}
			BaseLogger.log("3",null,null,"Inside write data to file 111");
			// The URL is the part of the disk path after "ibase.war" and the separator that
			// follows it. ".../ibase.war/data/SCOPE_DATA/U1/DM1.json" gives
			// "/ibase/data/SCOPE_DATA/U1/DM1.json". A path without "ibase.war" gives indexOf -1,
			// so the cut starts at index 9.
			fileURL = fileURL
					+ filePath.substring(("ibase.war").length()+filePath.indexOf("ibase.war")+1, filePath.length());
			BaseLogger.log("3",null,null,"Inside write data to file 222");
			// Back slashes from the platform file separator become '/', so the URL uses '/'
			// throughout.
			if (fileURL.contains("\\")) {
				fileURL = fileURL.replace('\\', '/');
			}
			BaseLogger.log("3",null,null,"RIADataSyncServlet 1502  fileURL====>"+fileURL);
			// An empty model name skips the row. Otherwise an empty scope is stored as "none", the
			// value getLogXml and checkModelExists treat as unscoped.
			if(dataModel.length()>0)
			{
				if(scopeValue != null && scopeValue.length()>0)
				{
					updateDataModelUser(dataModel,loginCode,conn,scopeValue);
				}else
				{
					updateDataModelUser(dataModel,loginCode,conn,"none");
				}
				
			}
			BaseLogger.log("3",null,null,"Inside write data to file 333");
		}catch(Exception e){
			e.printStackTrace();
		}
		return fileURL;
	}

/**
 * Re-reads the user info XML into a bean and renders the session values as "key=value" pairs
 * joined by "~~", starting "loginCode=U1~~transDB=...", with runMode fixed to I. A failure is
 * logged and the pairs built so far are returned, possibly an empty string.
 */
private String getXtraParams(String userInfoStr) throws Exception {
		String XTRA_PARAMS_SEPARATOR = "~~";
		StringBuffer xtraParamsBuff = new StringBuffer();
		try {

			UserInfoBean userInfoBean = new UserInfoBean(
					userInfoStr);

			if (userInfoBean != null) {
				xtraParamsBuff.append("loginCode=").append(
						userInfoBean.getLoginCode());
				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append(
						"transDB=" + userInfoBean.getTransDB());

				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append(
						"loginEmpCode=" + userInfoBean.getEmpCode());

				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append(
						"loginSiteCode=" + userInfoBean.getSiteCode());

				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append(
						"entityCode=" + userInfoBean.getEntityCode());

				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append(
						"profileId=" + userInfoBean.getProfileId());

				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append(
						"userType=" + userInfoBean.getUserType());

				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append("runMode=I");

				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append(
						"user_lang=" + userInfoBean.getUserLanguage());

				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append(
						"user_country=" + userInfoBean.getUserCountry());

				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append(
						"charEnc=" + userInfoBean.getCharEnc());
				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append(
						"termId=" + userInfoBean.getRemoteHost());

				String chgTerm = userInfoBean.getRemoteHostName();

				// The terminal name is cut to 15 characters; a missing or empty name falls back to
				// the remote host.
				if (chgTerm != null && chgTerm.length() > 15) {
					chgTerm = chgTerm.substring(0, 15);
				} else {
					if (chgTerm == null || chgTerm.length() == 0) {
						chgTerm = userInfoBean.getRemoteHost();
					}
				}
				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append(
						"chgTerm=" + chgTerm);

				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append(
										"currentGeoPos=" + userInfoBean.getCurrentGeoPOS());
				BaseLogger.log("3", null,
						null,
						"[E12OfflineDataComp]XTRA_PARAMS currentGeoPos :"
								+ userInfoBean.getCurrentGeoPOS());
				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append(
										"currentGeoPosName=" + userInfoBean.getCurrentGeoPOSName());
				xtraParamsBuff.append(XTRA_PARAMS_SEPARATOR).append(
										"geoPosAccuracy=" + userInfoBean.getGeoPosAccuracy());

			}

			BaseLogger.log("3", null, null, "xtraParamsBuff ["
					+ xtraParamsBuff + "]");

		} catch (Exception e) {
			BaseLogger.log("0", null,
					null, "Exception in getXtaParam method.............["
							+ e.getMessage() + "]");

		}
		return xtraParamsBuff.toString();
	}
	
	/**
	 * Treats null and the texts "null" and "undefined", in any case, as empty, and trims
	 * everything else: " DM1 " gives "DM1" and "NULL" gives "".
	 */
	private String checkNull (String input)
	{
		if (input == null || "null".equalsIgnoreCase(input) || "undefined".equalsIgnoreCase(input))
		{
			input = "";
		}
		return input.trim();
	}

 /**
  * Fetches the popup list for one field as text. The object name is popHelp minus its first two
  * characters ("w_sorder" gives "sorder"; names of two characters or fewer give ""). The arguments
  * are the user info values named in SOURCE_INPUT. An ITMException from the popup bean is
  * rethrown; remote, naming and other failures are printed and return "".
  */
 private String getPophelpDataString(String filterString,String query,String inputStr,UserInfoBean userInfo,String modName,String fieldName)throws ITMException
 {
	 String retString = "";
	 try
	 {
		 BaseLogger.log("3", userInfo,null, "In getPophelpDataString");
		 AppConnectParm appConnect = new AppConnectParm();
			Properties props =  appConnect.getProperty();
			new InitialContext(props);
		 PopUpEJB popUp = new PopUpEJB();
		 String[] paramArr = getParamValues(userInfo,inputStr);
		 popUp.createPopUpList(userInfo.getTransDB());
		 String objName = "";
		if(modName != null && modName.length()>2)
		{
			objName = modName.substring(2);
		}
			
		BaseLogger.log("3", userInfo,null, "objName : ["+objName+"]");
		 retString = popUp.getPopUpValues(objName,"",fieldName,paramArr,userInfo.toString(),null);
			popUp = null;
		 
	 }catch(RemoteException e)
	 {
		 e.printStackTrace();
	 }catch(ITMException e)
	 {
		 e.printStackTrace();
		 throw new ITMException(e);
	 }
	 catch(NamingException e)
	 {
		 e.printStackTrace();
	 }
	 catch(Exception e)
	 {
		 e.printStackTrace();
	 }
	return retString;
 }
 /**
  * Same as getPophelpDataString but asks for the popup list as JSON, passing "false" as the last
  * argument. An ITMException is rethrown; other failures return "".
  */
 private String getJsonPophelpDataString(String filterString,String query,String inputStr,UserInfoBean userInfo,String modName, String fieldName,Connection conn)throws ITMException
 {
	 String retString = "";
	 try
	 {
		 BaseLogger.log("3", userInfo,null, "In getJsonPophelpDataString");
		 AppConnectParm appConnect = new AppConnectParm();
			Properties props =  appConnect.getProperty();
			new InitialContext(props);
		 PopUpEJB popUp = new PopUpEJB();
		 String[] paramArr = getParamValues(userInfo,inputStr);
		 popUp.createPopUpList(userInfo.getTransDB());
		 String objName = "";
		 if(modName != null && modName.length()>2)
			{
				objName = modName.substring(2);
			}
		 
		BaseLogger.log("3", userInfo,null, "objName : ["+objName+"]");
		
		 retString = popUp.getPopUpJSONValues(objName,"",fieldName,paramArr,userInfo.toString(),"false");
		 popUp = null;
		 
	 }catch(ITMException e)
	 {
		 e.printStackTrace();
		 throw new ITMException(e);
	 }catch(RemoteException e)
	 {
		 e.printStackTrace();
	 }
	 catch(NamingException e)
	 {
		 e.printStackTrace();
	 }
	 catch(Exception e)
	 {
		 e.printStackTrace();
	 }
	return retString;
 }
 
 /**
  * Looks up each ':'-separated name in the user info XML: "site_code:emp_code" gives a two-element
  * array of those values. An empty inputStr still yields one name, "". A null input or a parse
  * failure is printed and returns null, or the array as filled so far.
  */
 private String[] getParamValues(UserInfoBean userInfo,String inputStr)
 {
	 String[] paramArr = null;
	 try
	 {
		 String[] paramNames = inputStr.split(":");
		 E12GenericUtility e12Gen = new E12GenericUtility();
		 Document dom = e12Gen.parseString(userInfo.toString());
		 if(paramNames != null && paramNames.length > 0)
		 {
			 paramArr = new String[paramNames.length];
			 for(int i = 0; i<paramNames.length;i++)
			 {
				 String name = paramNames[i];
				 BaseLogger.log("3", userInfo,
							null, "Devansh CurrentColumn ---["+name+"]");
					String value = e12Gen.getColumnValue(name,dom);
					BaseLogger.log("3", userInfo,
							null, "Devansh CurrentColumn ---value ["+value+"]");
				 paramArr[i] = value;
			 }
			 return paramArr;
		 }
		 
	 }catch(Exception e)
	 {
		 e.printStackTrace();
	 }
	 return paramArr;
 }

	/**
	 * Runs the model's SQL with its parameters written into the text and returns the rows as XML.
	 * DocumentRoot/group0/Header0 wraps a Details list with one Detail id='n' per row, numbered
	 * from 1, holding one CDATA element per column. DATE and TIMESTAMP columns are converted from
	 * the database to the application format. A NULL DATE or text value appears as "null" through
	 * concatenation, and a NULL TIMESTAMP appears as empty. Without user info "" is returned;
	 * errors are logged and rethrown.
	 */
	private String createDataXML(String objName,String userInfoStr,String finalQuery,String queryInput,HashMap<String,String> paramsMap,String orderFormat,String dataSource) throws Exception{
		
		BaseLogger.log("0",null,null,"E12DataModelComp inside Creating xml file for objName ["+objName+"]"+"\n finalQuery ["+finalQuery+"]"+"\n queryInput ["+queryInput+"]"+"\n paramsMap ["+paramsMap+"]");
		String fileName = null;

		Connection myCon = null;
		PreparedStatement pstmt = null;
		UserInfoBean userInfo = null;
		String returnFileData = "";
		try{
			if(userInfoStr != null && userInfoStr.length()>0)
			{
				userInfo = new UserInfoBean(userInfoStr);
				fileName = objName+"DATA";
				
				StringBuffer xmlStrBuffer=new StringBuffer();
				xmlStrBuffer.append("<?xml version='1.0' encoding='"+
						(userInfo != null ? userInfo.getCharEnc() : CommonConstants.ENCODING) + "'?>");
				xmlStrBuffer.append("<DocumentRoot>\n");
				xmlStrBuffer.append("<description>Datawindow Root</description>\n");
				xmlStrBuffer.append("<group0>\n");
				xmlStrBuffer.append("<description>Group0 description</description>\n");
				xmlStrBuffer.append("<Header0>\n");
				xmlStrBuffer.append("<description>Header0 members</description>\n");
				int rowCount = 1;
				int colCount = 1;
				ResultSet rs = null;
				
				BaseLogger.log("3", userInfo, null, "Executing Query...........");
				long start = System.currentTimeMillis();
				ConnDriver connDriver = new ConnDriver();
				String transDB = "";
				transDB = userInfo.getTransDB();
				//Data source M (Dremio) is read through the in-memory connection, transDB suffixed with _IN_MEM
				if("M".equalsIgnoreCase(dataSource)){
					BaseLogger.log("3", userInfo, null, "Executing Query DREMIO..........."+dataSource);
					myCon = connDriver.getConnectDB(transDB+"_IN_MEM",true);
				}else{
					myCon = connDriver.getConnectDB(transDB);
				}

				E12GenericUtility genericUtility = new E12GenericUtility();
				String dbDataFormat = genericUtility.getDBDateFormat();
	            String applDataFormat = genericUtility.getApplDateFormat();
	            
				BaseLogger.log("3", userInfo,null, "E12DataModelComponent : createXML : Final Query :\n queryInput["+queryInput+"] >>"+finalQuery);
				// Parameters are written into the SQL text rather than bound. The query is split
				// on '?' and each part is followed by the next formatted value in the map's
				// iteration order. "SELECT * FROM T WHERE A = ? AND B = ?" with 'S1' and 'FG'
				// becomes "...A = 'S1' AND B = 'FG'". Every '?' counts as a placeholder, even
				// inside a literal.
				if(queryInput != null && queryInput.trim().length() > 0)
				{
					HashMap<Integer,String> finalParamMap = 
							updateWhereClause(finalQuery, queryInput, userInfo, paramsMap,dataSource);

					BaseLogger.log("3", userInfo,null, "E12DataModelComponent : After updateWhereClause : Final Query :\n"+finalQuery);

					String[] sqlPart = finalQuery.split("\\?");
					StringBuffer queryBuffer = new StringBuffer();
					int sqlPartIdx = 0;
					BaseLogger.log("3", userInfo,null, "Executing Query :"+finalParamMap);
					for(Map.Entry<Integer,String> finalParamEntry : finalParamMap.entrySet())
					{
						String finalParamValue = finalParamEntry.getValue();
						queryBuffer.append(sqlPart[sqlPartIdx]);
						queryBuffer.append(finalParamValue);
						sqlPartIdx++;
					}
					// split drops trailing empty parts, so a query ending in '?' has no last part.
					// The index error is caught and logged, and the text built so far is used.
					try{
						queryBuffer.append(sqlPart[sqlPartIdx]);
					}catch (Exception e){
						BaseLogger.log("0", userInfo, null, "no data for sqlPart :"+sqlPartIdx);
					}
					BaseLogger.log("3", userInfo, null, queryBuffer);
					finalQuery = queryBuffer.toString();
				}
				else{
					BaseLogger.log("3", userInfo,null, "No change in finalQuery...");
				}
				
				BaseLogger.log("3", userInfo,null, " finalQuery ["+finalQuery+"]");
		         // No placeholders are left in the statement, so nothing is bound.
		         pstmt=myCon.prepareStatement(finalQuery);
				 rs=pstmt.executeQuery();
				
				BaseLogger.log("3", userInfo, null, "Executed Query in for createDataXML ["+(System.currentTimeMillis() - start) + "ms]");
				
				ResultSetMetaData rsmd = rs.getMetaData(); 
				int numberOfColumns = rsmd.getColumnCount();
				
				xmlStrBuffer.append("<Details>\n");
				while(rs.next())
				{
					xmlStrBuffer.append("<Detail id='"+rowCount+"' >\n");
					colCount = 1;
					while (colCount <= numberOfColumns)
					{
						String columnValue = "";
						String columnName = rsmd.getColumnName(colCount);
						if(rsmd.getColumnType(colCount) == java.sql.Types.DATE)
						{
							java.sql.Date currDate = rs.getDate(colCount);
							columnValue = currDate != null ? genericUtility.getValidDateString(currDate.toString(),dbDataFormat, applDataFormat) : null;
						}else if(rsmd.getColumnType(colCount) == java.sql.Types.TIMESTAMP){
							java.sql.Timestamp currDate = rs.getTimestamp(colCount);
							if(currDate != null){
								columnValue = genericUtility.getValidDateTimeString(currDate.toString(),dbDataFormat, applDataFormat);
							}
						}else{
							columnValue = rs.getString(colCount); 
						}
						xmlStrBuffer.append("<"+columnName+"><![CDATA[" + columnValue + "]]></"+columnName+">\n");
						
						BaseLogger.log("3", userInfo, null, "colCount["+colCount+"]columnName["+columnName+"]columnValue["+columnValue+"]");
						colCount++;
					}
					
					rowCount++;
					xmlStrBuffer.append("</Detail>\n");
				}

				xmlStrBuffer.append("</Details>\n");
				
				// Released here on success and nulled so the finally block skips them.
				rs.close();
				rs = null;
				
				pstmt.close();
				pstmt = null;
				
				myCon.close();
				myCon = null;
				
				xmlStrBuffer.append("</Header0>\n");
				xmlStrBuffer.append("</group0>\n");
				xmlStrBuffer.append("</DocumentRoot>\n");
				returnFileData = xmlStrBuffer.toString();
				BaseLogger.log("3", userInfo,null, "Xml built in ["+(System.currentTimeMillis() - start) + "ms]\n returnFileData >>>"+returnFileData);
			}else{
				// Without user info no query runs and "" is returned, which the caller still
				// writes as the model's file.
				BaseLogger.log("3", userInfo,null, "E12DataModelComponent for createDataXML :createXML ==> USER_INFO is NULL");
			}
			
		}catch(Exception e){
			BaseLogger.log("0", userInfo,null, "Exception :E12DataModelComponent :createXML ==>\n");
			e.printStackTrace();
			throw e;
		}finally{
			try{

				if(pstmt!=null){
					pstmt.close();
					pstmt = null;
				}
				if(myCon!=null)
				{
					myCon.close();
					myCon = null;
				}
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
		}
		return returnFileData;
	}

	/**
	 * Prepares the query the same way as createDataXML, but each row becomes a JSON object and the
	 * rows form a JSON array. The row map follows query order unless COLUMN_ORDER is "0" (names
	 * sorted ascending) or "1" (descending). A NULL DATE or text column is left out, while a NULL
	 * TIMESTAMP and any BLOB column become "". A value that parses as a JSON object is nested as
	 * an object rather than kept as text.
	 */
	private String createDataJSON(String objName,String userInfoStr,String finalQuery,String queryInput,HashMap<String,String> paramsMap,String columnOrder,String dataSource) throws Exception{
		
		BaseLogger.log("2",null,null,"E12DataModelComp inside Creating xml file for objName ["+objName+"]"+"\n finalQuery ["+finalQuery+"]"+"\n queryInput ["+queryInput+"]"+"\n paramsMap ["+paramsMap+"]");
		String fileName = null;

		Connection myCon = null;
		PreparedStatement pstmt = null;
		UserInfoBean userInfo = null;
		String returnFileData = "";
		try{
			if(userInfoStr != null && userInfoStr.length()>0)
			{
				userInfo = new UserInfoBean(userInfoStr);
				fileName = objName+"DATA";
				JSONArray jsonArray = new JSONArray();
				ResultSet rs = null;
				
				BaseLogger.log("3", userInfo, null, "Executing Query...........");
				long start = System.currentTimeMillis();
				ConnDriver connDriver = new ConnDriver();
				String transDB = "";
				transDB = userInfo.getTransDB();
				//Data source M (Dremio) is read through the in-memory connection, transDB suffixed with _IN_MEM
				if("M".equalsIgnoreCase(dataSource)){
					BaseLogger.log("3", userInfo, null, "Executing Query DREMIO..........."+dataSource);
					myCon = connDriver.getConnectDB(transDB+"_IN_MEM",true);
				}else{
					myCon = connDriver.getConnectDB(transDB);
				}

				E12GenericUtility genericUtility = new E12GenericUtility();
				String dbDataFormat = genericUtility.getDBDateFormat();
	            String applDataFormat = genericUtility.getApplDateFormat();
	            
				BaseLogger.log("3", userInfo,null, "E12DataModelComponent : createXML : Final Query :\n queryInput["+queryInput+"] >>"+finalQuery);
				// Placeholders are filled exactly as in createDataXML, including the caught index
				// error for a query ending in '?'.
				if(queryInput != null && queryInput.trim().length() > 0)
				{
					HashMap<Integer,String> finalParamMap = 
							updateWhereClause(finalQuery, queryInput, userInfo, paramsMap,dataSource);

					BaseLogger.log("3", userInfo,null, "E12DataModelComponent : After updateWhereClause : Final Query :\n"+finalQuery);

					String[] sqlPart = finalQuery.split("\\?");
					StringBuffer queryBuffer = new StringBuffer();
					int sqlPartIdx = 0;
					BaseLogger.log("3", userInfo,null, "Executing Query :"+finalParamMap);
					for(Map.Entry<Integer,String> finalParamEntry : finalParamMap.entrySet())
					{
						String finalParamValue = finalParamEntry.getValue();
						queryBuffer.append(sqlPart[sqlPartIdx]);
						queryBuffer.append(finalParamValue);
						sqlPartIdx++;
					}
					try{
						queryBuffer.append(sqlPart[sqlPartIdx]);
					}catch (Exception e){
						BaseLogger.log("0", userInfo, null, "no data for sqlPart :"+sqlPartIdx);
					}
					BaseLogger.log("3", userInfo, null, queryBuffer);
					finalQuery = queryBuffer.toString();
				}
				else{
					BaseLogger.log("3", userInfo,null, "No change in finalQuery...");
				}
				
				BaseLogger.log("3", userInfo,null, " finalQuery ["+finalQuery+"]");
		         pstmt=myCon.prepareStatement(finalQuery);
				 rs=pstmt.executeQuery();
				
				BaseLogger.log("3", userInfo, null, "Executed Query in ["+(System.currentTimeMillis() - start) + "ms]");
				
				ResultSetMetaData rsmd = rs.getMetaData(); 
				int numberOfColumns = rsmd.getColumnCount();
				
				while(rs.next())
				{
					JSONObject jsonObject = new JSONObject(); 
					Map<String, Object> rowDataMap = new LinkedHashMap<String, Object>();
					if(columnOrder!=null){
						if("0".equalsIgnoreCase(columnOrder.trim())){
							rowDataMap = new TreeMap<String, Object>();
						}else if("1".equalsIgnoreCase(columnOrder.trim())){
							rowDataMap = new TreeMap<String, Object>(Collections.reverseOrder());
						}
					}
					int colCount = 1;
					while (colCount <= numberOfColumns) 
					{
						String columnValue = "";
						JSONObject columnJsonObj = null;
						String columnName = rsmd.getColumnName(colCount);

						if(rsmd.getColumnType(colCount) == java.sql.Types.DATE)
						{
							java.sql.Date currDate = rs.getDate(colCount);
							columnValue = currDate != null ? genericUtility.getValidDateString(currDate.toString(),dbDataFormat, applDataFormat) : null;
						}else if(rsmd.getColumnType(colCount) == java.sql.Types.TIMESTAMP){
							java.sql.Timestamp currDate = rs.getTimestamp(colCount);
							if(currDate != null){
								columnValue = genericUtility.getValidDateTimeString(currDate.toString(),dbDataFormat, applDataFormat);
							}
						} else if(rsmd.getColumnType(colCount) != java.sql.Types.BLOB){
							columnValue = rs.getString(colCount); 
						}
						
						// Only JSON object text is nested; JSON array text makes the JSONObject
						// constructor fail and stays a string.
						if(columnValue != null){
							try{
								columnJsonObj = new JSONObject(columnValue);
							}catch(JSONException e1){
								//value is not JSON, kept as plain string
							}
						}
						if(columnJsonObj != null){
							rowDataMap.put(columnName, columnJsonObj);
						}else if(columnValue != null){
							rowDataMap.put(columnName, columnValue);
						}
						colCount++;
					}
					
					jsonObject = new JSONObject(rowDataMap);
					jsonArray.put(jsonObject);
				}

				rs.close();
				rs = null;
				
				pstmt.close();
				pstmt = null;
				
				myCon.close();
				myCon = null;

				// An empty result gives "[]".
				returnFileData = jsonArray.toString();
				BaseLogger.log("3", userInfo,null, "JSON built in ["+(System.currentTimeMillis() - start) + "ms]\n returnFileData >>>"+returnFileData);
				
			}else{
				BaseLogger.log("3", userInfo,null, "E12DataModelComponent :createXML ==> USER_INFO is NULL");
			}
			
		}catch(Exception e){
			BaseLogger.log("0", userInfo,null, "Exception :E12DataModelComponent :createXML ==>\n");
			e.printStackTrace();
			throw e;
		}finally{
			try{

				if(pstmt!=null){
					pstmt.close();
					pstmt = null;
				}
				if(myCon!=null)
				{
					myCon.close();
					myCon = null;
				}
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
		}
		return returnFileData;
	}
	/**
	 * Turns the ','-separated SOURCE_INPUT list into SQL literals keyed 1, 2, ... in list order.
	 * Each entry's name is the text after its last ':'. Its value comes from paramsMap, or from
	 * the user info XML when missing or blank, with single quotes doubled. An ITMException while
	 * reading the user info is printed and the values built so far are returned.
	 */
	private HashMap<Integer,String> updateWhereClause(String finalSqlString,String queryInput,UserInfoBean userInfo,HashMap<String,String> paramsMap,String dataSource) throws Exception
		{
			BaseLogger.log("2",userInfo,null,"Inside update where clause for updateWhereClause queryInput["+queryInput+"] paramsMap["+paramsMap+"]");
			E12GenericUtility e12Utility = new E12GenericUtility();
			HashMap<Integer,String> finalParamList = new HashMap<Integer,String>();
			String applDateFormat = e12Utility.getApplDateFormat();
			String dbDateFormat = e12Utility.getDBDateFormat();
			if(queryInput != null && queryInput.trim().length() > 0)
			{
				try
				{
					Document dom = e12Utility.parseString(userInfo.toString());
					String[] qParams = queryInput.split(",");
					int count = 1;
					for(String qParam : qParams)
					{
						BaseLogger.log("3", userInfo,
								null, "qParam before for updateWhereClause::::::["+qParam+"] count ["+count+"]");
						// For "x:site_code" the name is "site_code"; an entry with no ':' is used
						// whole.
						qParam = qParam.substring(qParam.lastIndexOf(":") + 1);
						String qParamValue = paramsMap.get(qParam);
						BaseLogger.log("3", userInfo,
								null, "qParam for updateWhereClause ["+qParam+"]qParamValue for updateWhereClause ["+qParamValue+"]");
						if(qParamValue == null || qParamValue.trim().length() == 0)
						{
							qParamValue = e12Utility.getColumnValue(qParam, dom);
						}
						// values end up inside SQL string literals, so quotes are escaped
						if(qParamValue != null)
						{
							qParamValue = qParamValue.replace("'", "''");
						}
						BaseLogger.log("3", userInfo,
								null, "param value for elase part qParamValue "+qParamValue);
						// The rules are tried in order. A value holding ~SITE_CODE~ loses the
						// marker and is quoted whole, so "~SITE_CODE~S1" gives 'S1', even when it
						// also holds commas.
						if(qParamValue != null && qParamValue.indexOf("~SITE_CODE~") > -1)
						{
							BaseLogger.log("3", userInfo,
									null, "param value for elase part date site");
							qParamValue = qParamValue.replace("~SITE_CODE~", "");
							BaseLogger.log("3", userInfo,
									null, "param value for elase part date site "+qParamValue);
	                        qParamValue = "'"+qParamValue +"'"; 
						}
						else if(qParamValue != null && qParamValue.indexOf(",") > 0)
						{
							 // A comma after the first character makes a quoted list: "S1,S2"
							 // gives 'S1','S2'. Parts are not trimmed, so "S1, S2" keeps the space
							 // in ' S2'.
							 String[] valArr=qParamValue.split(",");
							 BaseLogger.log("3", userInfo,
										null, "Inside qParamValue valArr for updateWhereClause "+valArr);
							 StringBuffer strBuff=new StringBuffer();
							 for(String value:valArr)
							 {
								 BaseLogger.log("3", userInfo,
											null, "Inside for valArr for updateWhereClause "+value);
								 strBuff.append("'").append(value).append("',");
								 BaseLogger.log("3", userInfo,
											null, "Inside for strBuff for updateWhereClause "+strBuff);
							 }
							 qParamValue=strBuff.toString();
							 BaseLogger.log("3", userInfo,
										null, "Inside for after for updateWhereClause "+qParamValue);
							 qParamValue=qParamValue.substring(0, qParamValue.lastIndexOf(","));
						}

						else if(qParam != null && qParam.toUpperCase().indexOf("DATE") != -1)
						{
							// A parameter whose name contains DATE and has no value falls back to
							// today in the application format.
							if(qParamValue == null || qParamValue.length() == 0){
								BaseLogger.log("3", userInfo,
										null, "Inside null date");
								SimpleDateFormat sdf = new SimpleDateFormat(e12Utility.getApplDateFormat());
								qParamValue = sdf.format(new Date()); 
							}
							BaseLogger.log("3", userInfo,
									null, "param value for date "+qParamValue);
							String dbDateStr = e12Utility.getValidDateString(qParamValue, applDateFormat, dbDateFormat);
							BaseLogger.log("3", userInfo,
									null, "param value for dbDateStr for updateWhereClause"+dbDateStr);
							// Source M gets the database-format date as a plain quoted string.
							// Other sources get TO_DATE('<date>','<db format>') with the database
							// format.
							if("M".equalsIgnoreCase(dataSource)){
								qParamValue = "'"+dbDateStr +"'";
							}else{
								qParamValue = "TO_DATE('"+dbDateStr +"','"+dbDateFormat +"')"; 
							}
							BaseLogger.log("3", userInfo,
									null, "final dateFormat for===> "+qParamValue);
						}else {
							BaseLogger.log("3", userInfo,
									null, "param value for elase part date ");
								// Anything else is quoted; a value found nowhere becomes the text
								// 'null'.
								qParamValue = "'"+qParamValue +"'";
						}
						// Keys count from 1 in list order, and an entry is kept even when its
						// value is empty.
						finalParamList.put(count, qParamValue);
						BaseLogger.log("3", userInfo,
								null, "Inside finalParamList befor 2 for updateWhereClause"+finalParamList);
						count++;
					}
				}catch(ITMException e)
				{
					e.printStackTrace();
				}
			}
			BaseLogger.log("2",userInfo,null,"inside final param list return for updateWhereClause "+finalParamList);
			return finalParamList;
		}
	
	/**
	 * Returns today plus VALID_DAYS, formatted in the application date format. Blank or zero days
	 * give "", and so does text that is not an integer, whose parse error is printed; negative
	 * days give a past date. Today is formatted and parsed back through the same format first, so
	 * fields the format lacks, such as the time, are dropped before the days are added.
	 */
	private String calculateExpiraryDate(String days)
	{
		String returnDate = "";
		try
		{
			days = checkNull(days);
			int validDays = 0;
			if(days.length() > 0){
				validDays = Integer.parseInt(days);
			}
			if(validDays != 0){
				E12GenericUtility genericUtility = new E12GenericUtility();
				SimpleDateFormat sdf = new SimpleDateFormat(genericUtility.getApplDateFormat());
				Date date = Calendar.getInstance().getTime();
				String currDate = sdf.format(date);
				BaseLogger.log("3",null,null,"While calculate expirary date currDate ["+currDate+"]");
				Calendar c = Calendar.getInstance();
				try {
				     //Setting the date to the given date
				     c.setTime(sdf.parse(currDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				//Number of Days to add
				    c.add(Calendar.DAY_OF_MONTH, validDays);

				returnDate = sdf.format(c.getTime());
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		 return returnDate;
	}
	

	/**
	 * Called with an object's form data. Each model listing that object in DATA_MODEL_INPUT is
	 * checked once, with its scope value taken from the form field named by SCOPE_NAME; the value
	 * is empty when the model is unscoped or the field is absent. checkModelExists then marks the
	 * users' rows dirty and notifies them. All failures are logged or printed, so no exception
	 * reaches the caller.
	 */
	@Override
	public void findDirtyDataModels(String inputObjName,String dataString,int noOfForms,UserInfoBean userInfo) throws ITMException 
	{
		
			BaseLogger.log("2",userInfo,null,"inside find dirty data model --inputObjname ["+inputObjName+"] and no of forms ["+noOfForms+"]");
			
			try {
				ConnDriver connDriver = new ConnDriver();
				// try-with-resources closes the connection, statement and result set even when a
				// check fails.
				try (Connection conn =  connDriver.getConnectDB(userInfo.getTransDB())){
					 HashMap<String,String> dirtyModelMap = new HashMap<String,String>();
					 HashMap<String,String> fieldMap = scopeFieldMap(dataString);
					 BaseLogger.log("3",userInfo,null,"Current field data map is fieldMap ["+fieldMap+"]");
					 String selectSql = "SELECT dm.DATA_MODEL, dm.SCOPE_NAME FROM DATA_MODEL dm INNER JOIN DATA_MODEL_INPUT di ON dm.DATA_MODEL = di.DATA_MODEL AND di.OBJ_NAME = ?";
					 try(PreparedStatement pstmt = conn.prepareStatement(selectSql);){
						 pstmt.setString(1, inputObjName);
						 try(ResultSet rs1 = pstmt.executeQuery()){
							    while(rs1.next())
							    {
					                String dataModelName = checkNull(rs1.getString("DATA_MODEL"));
					                String scopeName = checkNull(rs1.getString("SCOPE_NAME"));
					                String currentScopeValue = "";
					                BaseLogger.log("3",userInfo,null,"Curent dtaModel name ["+dataModelName+"] scopeName ["+scopeName+"]");
					                // The whole SCOPE_NAME is used as one field name, so a
					                // compound "a&b" name only matches a field named exactly that.
					                if(scopeName.length()>0 && fieldMap.containsKey(scopeName))
					                {
					                	currentScopeValue = checkNull(fieldMap.get(scopeName));
					                }
					                if(dataModelName.length()>0)
					                {
					                	String value = ""; 
					                	if(scopeName.length()>0)
					                	{
					                		value = currentScopeValue;
					                	}
					                	// Keyed by model, so a model returned by several input
					                	// rows is checked once, with the scope of the last row.
					                	dirtyModelMap.put(dataModelName, value);
					                }
					                
							    }
							    // Runs after the query loop, while the result set is still open,
							    // on the same connection.
							    for(Map.Entry<String,String> entry : dirtyModelMap.entrySet())
					              {
					              	String model = entry.getKey();
					              	String scopeValue = entry.getValue();
					              	checkModelExists(conn,model,scopeValue,userInfo);
					              }

						 }
					}	 
					 	
				}catch(Exception e)
				{
					BaseLogger.log("0",userInfo,null,"Exception in findDirtyDatModels try with resource:["+e+"]");
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
	}
	
	
	/**
	 * Flips each DATA_MODEL_USER row of the model still marked 'F' to 'T', sets IS_DIRTY_ON to now
	 * and commits after each update. It then sends one push notification naming all those users.
	 * Rows already 'T' are left alone, so a user is notified once until updateDataModelUser sets
	 * the row back to 'F' on the next download. SQL errors are rethrown as ITMException; other
	 * failures, including the notification, are printed only.
	 */
	private void checkModelExists(Connection conn,String dataModelName,String currentScopeValue,UserInfoBean userInfo) throws ITMException
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		E12GenericUtility genericUtility = new E12GenericUtility();
		ArrayList<String> dirtyUserList = new ArrayList<String>();
		try
		{
			SimpleDateFormat sdfFormat = new SimpleDateFormat(genericUtility.getApplDateFormat());
	        Date date = Calendar.getInstance().getTime();
	        String currDate = sdfFormat.format(date);
	     	String selectSql = "SELECT * FROM DATA_MODEL_USER WHERE DATA_MODEL = ? ";
			BaseLogger.log("3",userInfo,null,"***** insie check model exists --- model name ["+dataModelName+"] currentScopeValue ["+currentScopeValue+"]");
	        pstmt = conn.prepareStatement(selectSql);
	        pstmt.setString(1, dataModelName);
	        rs = pstmt.executeQuery();
	        
	        while(rs.next())
	        {
	        	String scopeValue = checkNull(rs.getString("SCOPE_KEY"));
	        	String userCode = checkNull(rs.getString("USER_CODE"));
	        	String isDirty = checkNull(rs.getString("IS_DIRTY"));
	        	boolean isFound = false;
	        	if(scopeValue != null && scopeValue.length() > 0 && !scopeValue.equalsIgnoreCase("none"))
	        	{
	        		if(scopeValue.equals(currentScopeValue)){
	        			isFound = true;
	        		}else{
	        			isFound = false;
	        		}
	        	}else{
	        		isFound = true;
	        	}
	        	BaseLogger.log("3",userInfo,null,"******** isFound ["+isFound+"] isDirty ["+isDirty+"] userCode ["+userCode+"] scopeValue ["+scopeValue+"]");

	        	if(("F".equalsIgnoreCase(isDirty)))
	        	{
	        		// The update matches on model and user only, so it covers that user's row
	        		// whatever scope key it holds.
	        		String updateQuery = "UPDATE DATA_MODEL_USER SET IS_DIRTY = ?, IS_DIRTY_ON = ? WHERE DATA_MODEL = ? AND USER_CODE = ?";
	        		PreparedStatement pst = conn.prepareStatement(updateQuery);
	        		pst.setString(1, "T");
	        		pst.setTimestamp(2, Timestamp.valueOf(genericUtility.getValidDateTimeString(currDate, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat())));
	        		pst.setString(3, dataModelName);
	        		pst.setString(4, userCode);
	        		int updateCound = pst.executeUpdate();
	        		BaseLogger.log("3",userInfo,null," ***** update count is ["+updateCound+"]");
	        		// Each commit also commits anything else pending on the caller's connection.
	        		if(updateCound > 0)
	        			conn.commit();
	        		
	        		// The user is listed even when the update changed no row.
	        		dirtyUserList.add(userCode);
	        		if(pst != null)
	        		{
	        			pst.close();
	        			pst = null;
	        		}
	        		
	        	}
	        	
	        }
	        
	        if(pstmt!=null)
	        {
	        	pstmt.close();
	        	pstmt = null;  
	        }
	        if(rs != null)
	        {
	        	rs.close();
	        	rs = null;
	        }
	        
	        	BaseLogger.log("3",userInfo,null,"Devansh data model exists for curent user send notification isExists dirtyUserList ["+dirtyUserList+"]");
	        // Only users whose rows were flipped in this call are notified; with none, no
	        // notification is sent.
	        if(!dirtyUserList.isEmpty())
	        {
	        	BaseLogger.log("3",userInfo,null,"Devansh data model found for *********************** sending notification for model is dataModelName ["+dataModelName+"]");
	        	 AppConnectParm appConnect = new AppConnectParm();
					Properties p =  appConnect.getProperty();
					new InitialContext(p);
					  PublishPushNotificationEJB pushNotificationObj = new PublishPushNotificationEJB();
		        		String message = "Data for data model "+dataModelName+" is changed. Do you want to update ? ";
		        		pushNotificationObj.invockPushNotification(message, "", "D", "", dirtyUserList, dataModelName, "", "",userInfo.getLoginCode(), 0, "S","2",userInfo);
	        		dirtyUserList.clear();
	        }
		}catch(SQLException se)
		{
			se.printStackTrace();
			throw new ITMException(se);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally{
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
					pstmt=null;
				}
			}catch(SQLException e)
			{
				e.printStackTrace();
				throw new ITMException(e);
			}
			
		}
	}
	
	/**
	 * Flattens every child node of every Detail1 element in the form XML into a map from name to
	 * first text value. A later Detail1 overwrites a name seen earlier, and text nodes between
	 * elements add a "#text" key with "". An empty string gives an empty map; a parse failure is
	 * printed and returns what was collected.
	 */
	private HashMap<String,String> scopeFieldMap(String dataString)
	{
		HashMap<String, String> fieldMap = new HashMap<String, String>();
		try
		{
			E12GenericUtility e12Gen = new E12GenericUtility();
			if(!"".equalsIgnoreCase(dataString))
			{
		        Document dom = e12Gen.parseString(dataString);
		        NodeList detailList = dom.getElementsByTagName("Detail1");
		        if(detailList != null){
			        int detailLen = detailList.getLength();
			        for(int i = 0;i < detailLen; i++)
			        {
			        	Node detailNode = detailList.item(i);
			        	if(detailNode!= null){
				        	NodeList childList = detailNode.getChildNodes();
				        	for(int j = 0;j < childList.getLength(); j++)
				        	{
				        		Node childNode = childList.item(j);
				        		String nodeName = checkNull(childNode.getNodeName());
				        		String nodeValue = "";
				        		if(childNode.getFirstChild()!=null)
				        			nodeValue = checkNull(childNode.getFirstChild().getNodeValue());
				        		
				        		fieldMap.put(nodeName, nodeValue);
				        	}
			        	}
			        }
		        }
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return fieldMap;
	}
	
	/**
	 * Wraps a message and status for the error file. JSON gives {"message":...,"status":...}, XML
	 * gives Root with CDATA message and status elements, and any other type gives "".
	 */
	private String getResponseMessage(String successResponse,String status,String returnType){
		if("JSON".equalsIgnoreCase(returnType)){
			JSONObject respMessage = new JSONObject();
			try{
				respMessage.put("message",successResponse);
				respMessage.put("status", status);
			}catch (JSONException e){
				e.printStackTrace();
			}
			return respMessage.toString();
		}else if("XML".equalsIgnoreCase(returnType)){
			StringBuilder respMessage = new StringBuilder();
			respMessage.append("<Root>");
			respMessage.append("<message><![CDATA[").append(successResponse).append("]]></message>");
			respMessage.append("<status><![CDATA[").append(status).append("]]></status>");
			respMessage.append("</Root>");
			return respMessage.toString();
		}
		return "";
	}

	/**
	 * The data models the user may use (dataModelName blank) or the named one, as
	 * prepareDataModeldetails gives them: files written, then their paths and names.
	 */
	public String prepareDataModeldetail(String userCode, String profileId, String applName, boolean isMobile, UserInfoBean userInfo, String dataModelName, String scopeParams, String reponseFormat, String downloadDM) throws ITMException
	{
		return prepareDataModeldetails(userCode, profileId, applName, isMobile, userInfo, dataModelName, scopeParams, reponseFormat, downloadDM);
	}

	/**
	 * The data models of prepareDataModeldetails (the named one, else all the user may use) as a
	 * JSON array of their details, each with the data written for it under "data".
	 */
	public String prepareDataModelDetailsJSON(String userCode, String profileId, String applName, boolean isMobile, UserInfoBean userInfo, String dataModelName, String scopeParams, String reponseFormat, String downloadDM) throws ITMException
	{
		// The JSON response format is forced, so in list mode the text after "~#" is the JSON
		// array of model details.
		String details = prepareDataModeldetails(userCode, profileId, applName, isMobile, userInfo, dataModelName, scopeParams, "JSON", downloadDM);
		// the named model comes before the ~# separator (its log after it), the list of all after it
		int sepIndex = details.indexOf("~#");
		if (sepIndex != -1)
		{
			// In named mode with no file written, the text before "~#" is empty and becomes "[]"
			// below.
			details = checkNull(dataModelName).length() > 0 ? details.substring(0, sepIndex) : details.substring(sepIndex + 2);
		}
		try
		{
			JSONArray dataModels = new JSONArray(details.trim().length() > 0 ? details : "[]");
			for (int i = 0; i < dataModels.length(); i++)
			{
				JSONObject dataModel = dataModels.getJSONObject(i);
				String filePath = dataModel.optString("file_path");
				// The file is found by the last segment of its URL inside the login's SCOPE_DATA
				// folder, where writeDataToFile writes. A name whose '/' became '~' therefore
				// still matches.
				File dataFile = new File(CommonConstants.RIA_HDR_DATA_XMLFILE + File.separator + "SCOPE_DATA" + File.separator + userInfo.getLoginCode(), filePath.substring(filePath.lastIndexOf('/') + 1));
				// Entries with no file_path, or whose file is missing, are returned without
				// "data".
				if (filePath.length() > 0 && dataFile.isFile())
				{
					String data = new String(java.nio.file.Files.readAllBytes(dataFile.toPath()), "UTF-8");
					// .json files are parsed, so "data" holds the JSON value itself; other files
					// are kept as text read as UTF-8.
					dataModel.put("data", dataFile.getName().endsWith(".json") ? new org.json.JSONTokener(data).nextValue() : data);
				}
			}
			return dataModels.toString();
		}
		catch (Exception e)
		{
			// A details text that is not a JSON array, or a read failure, ends the call with
			// ITMException.
			throw new ITMException(e);
		}
	}
}
