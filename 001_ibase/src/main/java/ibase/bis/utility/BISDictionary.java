/*
 * Resolves dictionary entries to a phrase value and maintains rows of the BIS_DICTIONARY table.
 * The JSON constructor fills the entry fields and then resolves resValue according to resType.
 * Type "S" runs a SQL query whose placeholders are bound from user info fields or literal text.
 * Type "F" calls a BISUtility method by reflection, and any other type uses the text as it stands.
 * getProductIdentificationAlias loads every row into a JSON map keyed the same way getAliasKey
 * builds keys, and InsertOrUpdateBISDictionary looks a key up in that map to decide between UPDATE
 * and INSERT.
 */
package ibase.bis.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BISDictionary {
	private String bisDictId;
	private String userId;
	private String phrase;
	private String phraseScope;
	private String bisEntityId;
	private String resType;
	/**
	 * Raw definition whose meaning depends on resType: JSON with SQL_STR/SQL_INPUT for "S", JSON
	 * with METHOD_NAME/PARAMETERS for "F", otherwise the literal value.
	 */
	private String resValue;
	/**
	 * Result of resolving resValue; set only by setDictionaryResValue or the setter.
	 */
	private String phraseValue;
	/**
	 * Supplies the transaction database for SQL resolution and is passed as the UserInfoBean
	 * argument to reflected methods.
	 */
	private UserInfoBean userInfo = null;

	public BISDictionary() {

	}

	/**
	 * Missing JSON keys leave the matching field null. userInfo is assigned before
	 * setDictionaryResValue runs because both the SQL and reflection paths read it.
	 */
	public BISDictionary(JSONObject intentArgJson, UserInfoBean userInfo)
					throws JSONException {
		if (intentArgJson != null) {
			if (intentArgJson.has("USER_ID")) {
				this.userId = E12GenericUtility.checkJsonObjectNull(intentArgJson
								.getString("USER_ID"));
			}
			if (intentArgJson.has("PHRASE")) {
				this.phrase = E12GenericUtility.checkJsonObjectNull(intentArgJson
								.getString("PHRASE"));
			}
			if (intentArgJson.has("PHRASE_SCOPE")) {
				this.phraseScope = E12GenericUtility
								.checkJsonObjectNull(intentArgJson
												.getString("PHRASE_SCOPE"));
			}
			if (intentArgJson.has("BIS_ENTITY_ID")) {
				this.bisEntityId = E12GenericUtility
								.checkJsonObjectNull(intentArgJson
												.getString("BIS_ENTITY_ID"));
			}
			if (intentArgJson.has("RES_TYPE")) {
				this.resType = E12GenericUtility.checkJsonObjectNull(intentArgJson
								.getString("RES_TYPE"));
			}
			if (intentArgJson.has("RES_VALUE")) {
				this.resValue = E12GenericUtility
								.checkJsonObjectNull(intentArgJson.getString("RES_VALUE"));
			}
			if (intentArgJson.has("BIS_DICT_ID")) {
				this.bisDictId = E12GenericUtility
								.checkJsonObjectNull(intentArgJson.getString("BIS_DICT_ID"));
			}
		}
		this.userInfo = userInfo;
		BaseLogger.log("0", null, null, "BISDictionary  NOW userInfo[ " + userInfo
						+ " ]");
		setDictionaryResValue();
	}

	/**
	 * resType and resValue are normalised through E12GenericUtility.checkNull and written back to
	 * the fields before the comparison. If an exception reaches the catch, phraseValue keeps its
	 * previous value, but the local result is still returned.
	 */
	private String setDictionaryResValue() {
		String argValue = "";
		resType = E12GenericUtility.checkNull(resType);
		resValue = E12GenericUtility.checkNull(resValue);
		try {
			if (resType.equalsIgnoreCase("S")) {
				argValue = getSqlResValue(resValue);
			} else if (resType.equalsIgnoreCase("F")) {
				argValue = getFunctionValue(resValue);
			} else {
				argValue = resValue;
			}
			BaseLogger.log("0", null, null, "phraseValue : [" + argValue + "]");
			setPhraseValue(argValue);

		} catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("0", null, null,
							"BISDICTIONARY setDictionaryResValue() catch (Exception e)  [ "
											+ e.getMessage() + " ]");
		}
		return argValue;

	}

	/**
	 * Reads METHOD_NAME and PARAMETERS from the JSON, builds matching Class and argument arrays,
	 * and invokes the named public method on a fresh BISUtility, casting its result to String. For
	 * example, PARAMETERS "String:ABC, Object:USER_INFO" becomes the signature (String,
	 * UserInfoBean) with the arguments ("ABC", userInfo). An empty input or any failure returns
	 * "".
	 */
	private String getFunctionValue(String resValueString) {
		String resValue = "";
		String methodName = "";
		String methodParams = "";
		String componentName = "ibase.bis.utility.BISUtility";
		String argName = "";
		Class classObj = null;
		if (resValueString.length() > 0) {
			try {
				JSONObject jsonResData = new JSONObject(resValueString);
				if (jsonResData.has("METHOD_NAME")) {
					methodName = jsonResData.getString("METHOD_NAME");
				}
				if (jsonResData.has("PARAMETERS")) {
					methodParams = jsonResData.getString("PARAMETERS");
				}

				// parameters are given as "type:value" pairs separated by commas
				String qryParam = methodParams.replaceAll(" ", "");
				// Without this check, "".split(",") would yield one empty element and look for a
				// one-argument method instead of a no-argument one.
				String[] paramElements = qryParam.length() == 0 ? new String[0] : qryParam.split(",");
				int noOfArgs = paramElements.length;

				BaseLogger.log("0", null, null, "noOfArgs : [" + noOfArgs + "]");

				Class paramSpec[] = new Class[noOfArgs];
				Object params[] = new Object[noOfArgs];

				for (int argCtr = 0; argCtr < noOfArgs; argCtr++) {
					String testParam = paramElements[argCtr];
					String argDataType = testParam.indexOf(":") == -1 ? "" : testParam.substring(0, testParam.indexOf(":"));

					if ((argDataType.length() == 0)
									|| (argDataType.indexOf("String") != -1)) {
						paramSpec[argCtr] = Class.forName("java.lang.String");

					} else if ((argDataType != null)
									&& (argDataType.indexOf("Object") != -1)) {
						argName = testParam.substring(testParam.indexOf(":") + 1);
						if ("USER_INFO".equalsIgnoreCase(argName)) {
							paramSpec[argCtr] = Class.forName("ibase.utility.UserInfoBean");
						}
					}
					String argValue = testParam.substring(testParam.indexOf(":") + 1);
					// Only a UserInfoBean slot receives the bean itself; every other slot receives
					// the text after the colon.
					params[argCtr] = UserInfoBean.class.equals(paramSpec[argCtr]) ? userInfo : argValue;
				}

				BaseLogger.log("3", userInfo, null, "paramSpec length :[" + paramSpec.length
								+ "] params length :[" + params.length + "]");
				
				classObj = Class.forName(componentName);

				// newInstance needs an accessible no-argument constructor on BISUtility; a new
				// instance is created on each call.
				BISUtility bisUtility = (BISUtility) classObj.newInstance();
				Method metObj = classObj.getMethod(methodName, paramSpec);

				resValue = (String) metObj.invoke(bisUtility, params);

				BaseLogger.log("2", userInfo, null, "returning resValue = [ " + resValue
								+ " ]");
				
				return resValue;
			} catch (Exception e) {
				e.printStackTrace();
				BaseLogger.log("0", null, null,
								"Exception BISDictionary.getFunctionValue() exception = ["
												+ e.getMessage() + "]");
			}
		}
		return resValue;
	}

	/**
	 * Runs SQL_STR on a new connection to the user's transaction database and returns column 1 as
	 * a string. Failures are logged and yield "", and the statement, result set and connection are
	 * closed in finally.
	 */
	private String getSqlResValue(String resValueString) {
		String resValue = "";
		PreparedStatement pstmt = null; 
		ResultSet rs = null; 
		Connection con = null;

		if (resValueString.length() > 0) {
			try {
				String sqlQuery = "";
				String qryParam = "";
				String paramValue = "";

				ConnDriver connDriver = new ConnDriver();
				con = connDriver.getConnectDB(userInfo.getTransDB());
				connDriver = null;

				JSONObject jsonResData = new JSONObject(resValueString);
				if (jsonResData.has("SQL_STR")) {
					sqlQuery = (String) jsonResData.get("SQL_STR");
				}
				if (jsonResData.has("SQL_INPUT")) {
					qryParam = jsonResData.getString("SQL_INPUT");
				}

				pstmt = con.prepareStatement(sqlQuery);
				// Binding happens only when the query contains "?". If SQL_INPUT is absent,
				// qryParam is "", which splits into one empty token, so "" is bound to the first
				// placeholder.
				if ((qryParam != null) && (sqlQuery.indexOf("?") != -1)) {
					int pCount = 1;
					qryParam = qryParam.replaceAll(" ", "");
					HashMap<String, String> userInfoMap = getUserInfoMap(userInfo);
					
					String[] paramElements = qryParam.split(",");
					// Tokens bind in order to placeholders 1, 2, and so on, always as strings. If
					// the user info map holds key "A" with value "v", SQL_INPUT "A, 10" binds "v"
					// to the first placeholder and "10" to the second.
					for (String testParam : paramElements) {
						// a parameter naming a user info field is replaced by its value
						if(userInfoMap.containsKey(testParam))
							paramValue = userInfoMap.get(testParam);
						else
							paramValue = testParam;
					
						pstmt.setString(pCount, paramValue);
						pCount++;
					}

				}
				rs = pstmt.executeQuery();
				BaseLogger.log("3", userInfo, null, "Executed Query!!");

				// Each row overwrites resValue, so the last row's first column wins. With no rows
				// the result stays "".
				while (rs.next()) {
					resValue = rs.getString(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				BaseLogger.log("0", null, null,
								"BISDictionary.getSqlResValue() exception = ["
												+ e.getMessage() + "]");
			} finally{
				try {
					if(pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					if(rs != null) {
						rs.close();
						rs = null;
					}
					if(con != null) {
						con.close();
						con = null;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return resValue;
	}

	/**
	 * Parses the bean's toString() as XML and maps each direct element child of the first UserInfo
	 * element to its first child node's value. An element with no children maps to "". If parsing
	 * fails, the exception is printed and the map filled so far (possibly empty) is returned.
	 */
	public HashMap<String, String> getUserInfoMap(UserInfoBean userInfo) {
		HashMap<String, String> userInfoMap = new HashMap<String, String>();
		try {
			Node childNode = null;
			String fieldName = "";
			String fieldValue = "";
			E12GenericUtility genericUtility = new E12GenericUtility();
			Document dom = genericUtility.parseString(userInfo.toString());
			NodeList nodeList = dom.getElementsByTagName("UserInfo").item(0)
							.getChildNodes();
			for (int ctr = 0; ctr < nodeList.getLength(); ctr++) {
				childNode = nodeList.item(ctr);
				if (childNode != null && childNode.getNodeType() == Node.ELEMENT_NODE) {
					fieldName = childNode.getNodeName();
					fieldValue = "";
					if (childNode.getFirstChild() != null) {
						fieldValue = childNode.getFirstChild().getNodeValue();
					}
					userInfoMap.put(fieldName, fieldValue);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfoMap;
	}

	public UserInfoBean getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}

	public String getBisDictId() {
		return bisDictId;
	}

	public void setBisDictId(String bisDictId) {
		this.bisDictId = bisDictId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPhrase() {
		return phrase;
	}

	public void setPhrase(String phrase) {
		this.phrase = phrase;
	}

	public String getPhraseScope() {
		return phraseScope;
	}

	public void setPhraseScope(String phraseScope) {
		this.phraseScope = phraseScope;
	}

	public String getBisEntityId() {
		return bisEntityId;
	}

	public void setBisEntityId(String bisEntityId) {
		this.bisEntityId = bisEntityId;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public String getResValue() {
		return resValue;
	}

	public void setResValue(String resValue) {
		this.resValue = resValue;
	}

	public String getPhraseValue() {
		return phraseValue;
	}

	public void setPhraseValue(String phraseValue) {
		this.phraseValue = phraseValue;
	}
	
    /**
     * Reads every BIS_DICTIONARY row into a JSON object mapping an alias key to RES_VALUE.
     * Non-empty entity id and application scope are appended with "_". For example, PHRASE "P",
     * BIS_ENTITY_ID "E" and a null APPL_SCOPE give the key "P_E", and later rows with the same key
     * overwrite earlier ones. Any failure is rethrown as ITMException.
     */
    public JSONObject getProductIdentificationAlias(UserInfoBean userInfoBean) throws ITMException
    {
		PreparedStatement pstmt = null; 
		ResultSet rs = null; 
		Connection conn = null;
		ConnDriver connDriver = new ConnDriver();
		String phrase = "";
		String resValue = "";
		String bisEntityId = "";
		String applScope = "";
		JSONObject prodIdentificationObj = new JSONObject();
		try {
			 conn = connDriver.getConnectDB(userInfoBean.getTransDB());
			 	String sqlQry = "SELECT PHRASE,BIS_ENTITY_ID, RES_VALUE,APPL_SCOPE FROM BIS_DICTIONARY";
			 	pstmt = conn.prepareStatement(sqlQry);
			 	rs = pstmt.executeQuery();
			 	while (rs.next()) {
			 		 phrase = rs.getString("PHRASE");
			 		 resValue = rs.getString("RES_VALUE");
			 		 bisEntityId = rs.getString("BIS_ENTITY_ID");
			 		 applScope = rs.getString("APPL_SCOPE");

			 		 // The branch order mirrors getAliasKey, so keys built here match the keys
			 		 // that InsertOrUpdateBISDictionary looks up.
			 		 if(bisEntityId != null && bisEntityId.length() > 0 && applScope != null && applScope.length() > 0){
			 			prodIdentificationObj.put(phrase+"_"+bisEntityId+"_"+applScope,resValue);
			 		 }
			 		 else if(bisEntityId != null && bisEntityId.length() > 0){
			 			prodIdentificationObj.put(phrase+"_"+bisEntityId,resValue);
			 		 }
			 		else if(applScope != null && applScope.length() > 0){
			 			prodIdentificationObj.put(phrase+"_"+applScope,resValue);
			 		 }
			 		 else  
			 			prodIdentificationObj.put(phrase,resValue);
			 	}
			} catch (Exception e) {
				e.printStackTrace();
				BaseLogger.log("0", null, null,
						"BISDictionary.getProductIdentificationAlias() exception = ["
										+ e.getMessage() + "]");
				throw new ITMException(e);
			}finally{
				try {
					if (conn != null) {
						conn.close();
						conn = null;
					}
					if(pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					if(rs != null) {
						rs.close();
						rs = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new ITMException(e);
				}
			}
		return prodIdentificationObj;
	}
    
    /**
     * Updates RES_VALUE when the entry's alias key already exists in the alias map; otherwise it
     * inserts a new row with a generated id. Missing JSON fields are read through optString as "".
     * Each branch commits only when at least one row was affected, and the affected-row count is
     * returned. Errors are logged and rethrown as ITMException.
     */
    public int InsertOrUpdateBISDictionary(JSONObject bisObject, JSONObject prodIdentificationObj, UserInfoBean userInfo) throws ITMException
    {
		int insertCount = 0;
		Connection conn = null;
		ConnDriver connDriver = new ConnDriver();
		PreparedStatement pstmt = null; 
		ResultSet rs = null;
		String chgUser = userInfo.getLoginCode();
		String chgTerm = userInfo.getRemoteHostName();
		try 
		{
			// The change terminal is cut to at most 15 characters; a null or empty host name falls
			// back to getRemoteHost().
			if (chgTerm != null && chgTerm.length() > 15)
				chgTerm = chgTerm.substring(0, 15);
			else if (chgTerm == null || chgTerm.length() == 0)
				chgTerm = userInfo.getRemoteHost();
			
			// Callers saving many entries can pass a preloaded map so the table is read once; a
			// null map is loaded here on a separate connection.
			if(prodIdentificationObj == null)
				prodIdentificationObj  = getProductIdentificationAlias(userInfo);
			
			conn = connDriver.getConnectDB(userInfo.getTransDB());

			if(prodIdentificationObj.has(getAliasKey(bisObject.optString("PHRASE"), bisObject.optString("BIS_ENTITY_ID"), bisObject.optString("APPL_SCOPE"))))
			{
				// The WHERE clause matches all four columns exactly, using the same values that
				// formed the alias key.
				String updateSQL = "UPDATE BIS_DICTIONARY SET RES_VALUE=? WHERE PHRASE=? AND BIS_ENTITY_ID=? AND APPL_SCOPE=?";
			
				pstmt = conn.prepareStatement(updateSQL);
				pstmt.setString(1, bisObject.optString("RES_VALUE"));
				pstmt.setString(2, bisObject.optString("PHRASE"));
				pstmt.setString(3, bisObject.optString("BIS_ENTITY_ID"));
				pstmt.setString(4, bisObject.optString("APPL_SCOPE"));
				insertCount = pstmt.executeUpdate();
				
				if(insertCount > 0)
					conn.commit();
				
				if(pstmt != null) {
					pstmt.close();
					pstmt = null;
				}			
			}
			else
			{
				// The id is derived from the current maximum on the same connection just before
				// the insert.
				String bisDictID = getUpdatedMAXID(conn);
				
				String insertSql = "Insert into BIS_DICTIONARY (BIS_DICT_ID,PHRASE,PHRASE_SCOPE,USER_ID,BIS_ENTITY_ID,RES_TYPE,RES_VALUE,CHG_USER,CHG_TERM,CHG_DATE,APPL_SCOPE) values (?,?,?,?,?,?,?,?,?,?,?)";
				pstmt = conn.prepareStatement(insertSql);
				pstmt.setString(1, bisDictID);
				pstmt.setString(2, bisObject.optString("PHRASE"));
				pstmt.setString(3, bisObject.optString("PHRASE_SCOPE"));
				pstmt.setString(4, bisObject.optString("USER_ID"));
				pstmt.setString(5, bisObject.optString("BIS_ENTITY_ID"));
				pstmt.setString(6, bisObject.optString("RES_TYPE"));
				pstmt.setString(7, bisObject.optString("RES_VALUE"));
				pstmt.setString(8, chgUser);
				pstmt.setString(9, chgTerm);
				// CHG_DATE records the time of the insert.
				pstmt.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(11, bisObject.optString("APPL_SCOPE"));
				insertCount = pstmt.executeUpdate();
				
				if(insertCount > 0)
					conn.commit();
				
				if(pstmt != null) {
					pstmt.close();
					pstmt = null;
				}			
			}
			BaseLogger.log("3", userInfo, null, "InsertOrUpdateBISDictionary insertCount ["+insertCount+"]");
		} 
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "InsertOrUpdateBISDictionary Exception : [" + E12GenericUtility.getStackTrace(e) + "]");
			throw new ITMException(e);
		} finally 
		{			
			try 
			{
				if (conn != null) 
				{
					conn.close();
					conn = null;
				}
				if (pstmt != null) 
				{
					pstmt.close();
					pstmt = null;
				}
				if (rs != null) 
				{
					rs.close();
					rs = null;
				}
			} 
			catch (Exception ex) 
			{
				BaseLogger.log("0", userInfo, null, "InsertOrUpdateBISDictionary finally Exception : [" + E12GenericUtility.getStackTrace(ex)
						+ "]");
				throw new ITMException(ex);
			}
		}
		return insertCount;
	}

	/**
	 * Takes MAX(BIS_DICT_ID), adds one and left-pads the result with zeros to the old value's
	 * length. For example, "0009" becomes "0010", "9999" becomes "10000" because the padding width
	 * is only a minimum, and a null maximum on an empty table starts from "0" and gives "1".
	 * Non-numeric ids throw NumberFormatException, which is wrapped in ITMException. If the query
	 * returns no row, "" is returned.
	 */
	private String getUpdatedMAXID(Connection conn) throws ITMException 
	{
		String bisDictID = "";
		PreparedStatement pstmt = null; 
		ResultSet rs = null;
		String bisSQL = "";
		try 
		{
			bisSQL = "SELECT MAX(BIS_DICT_ID) AS BIS_DICT_ID FROM BIS_DICTIONARY";
			pstmt = conn.prepareStatement(bisSQL);
			rs = pstmt.executeQuery();

			if (rs.next()) 
			{
				bisDictID = rs.getString("BIS_DICT_ID");
				if (bisDictID == null)
					bisDictID = "0";
				int i = Integer.parseInt(bisDictID) + 1;
				// keep the zero-padded width of the current maximum id
				bisDictID = String.format("%0" + bisDictID.length() + "d", i);
			}
			
			if(pstmt != null) 
			{
				pstmt.close();
				pstmt = null;
			}
			if(rs != null) 
			{
				rs.close();
				rs = null;
			}
			
		} 
		catch (Exception e) 
		{
			BaseLogger.log("2", userInfo, null, "getMAXBisDictID Exception : [" + E12GenericUtility.getStackTrace(e) + "]");
			throw new ITMException(e);
		} 
		finally 
		{
			try 
			{
				if (pstmt != null) 
				{
					pstmt.close();
					pstmt = null;
				}
				if (rs != null) 
				{
					rs.close();
					rs = null;
				}
			} 
			catch (Exception ex) 
			{
				BaseLogger.log("2", userInfo, null, "getMAXBisDictID In Finally Exception : ["
								+ E12GenericUtility.getStackTrace(ex) + "]");
				throw new ITMException(ex);
			}
		}
		BaseLogger.log("2", userInfo, null, "Inside insertOrUpdate bisDictID: [" + bisDictID + "]");
		return bisDictID;
	}//end of getUpdatedMAXID()

	/**
	 * Appends "_" plus each non-empty part, so ("P", "", "S") gives "P_S". All arguments must be
	 * non-null because length() is called on them; optString never returns null.
	 */
	private String getAliasKey(String phrase, String bisEntityId, String applScope)
	{
		String key = phrase;
		if (bisEntityId.length() > 0)
			key += "_" + bisEntityId;
		if (applScope.length() > 0)
			key += "_" + applScope;
		return key;
	}
    
    
    /**
     * Treats null, "null" and "undefined" in any case as empty; otherwise the input is returned
     * trimmed, so " A " becomes "A".
     */
    public String checkNull(String input) 
    {
	     if (input == null || "null".equalsIgnoreCase(input) || "undefined".equalsIgnoreCase(input))
	     {
	         input	= "";
	     }
	        return input.trim(); 	 
    }
}
