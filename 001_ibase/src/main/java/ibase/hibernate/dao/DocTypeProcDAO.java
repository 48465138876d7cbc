/*
 * Stores and reads per-entity processing settings for a document type, kept in DOC_TYPE_PROC, with
 * fallbacks to DOC_TYPE and PROC_MTDS. Saving goes through Hibernate: a row keyed by doc type,
 * entity type, entity code and file type is looked up in its own session, and then either updated
 * or created. Reads use plain JDBC through ConnDriver. getDocTypeProcParams fills blank settings
 * from the document type's defaults and then hands the JSON to updateDefaultValue, which fills
 * each SQL or RestAPI variable's default by running a query or posting to a URL. Lookup parameters
 * are taken from the JSON first, then from the user's XML properties, then from the literal key
 * name.
 */
package ibase.hibernate.dao;

import ibase.ejb.CommonDBAccessEJB;
import ibase.hibernate.bean.DocTypeProc;
import ibase.hibernate.utility.HibernateUtil;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocTypeProcDAO {
	/**
	 * Upserts one DOC_TYPE_PROC row from the overview JSON. Each field goes through checkNull, so
	 * "null" and "undefined" are stored as empty strings and whitespace is trimmed. The four key
	 * fields are set only on a newly built object, so an existing row keeps its identity, and only
	 * ent_name, proc_mtd and the two AI fields are overwritten.
	 */
	public void saveOverviewData(UserInfoBean userInfo , JSONObject overViewObj)throws ITMException{

		DocTypeProc docTypeProcDoc = null;
		Session session = null;

		try {
			String transDB = userInfo.getTransDB();
			String siteCode = userInfo.getLoginCode();

			String docType	    =checkNull(overViewObj.optString("doc_type"));
			String entType 		=checkNull(overViewObj.optString("ent_type"));
			String entCode 		=checkNull(overViewObj.optString("ent_code"));
			String fileType		=checkNull(overViewObj.optString("file_type"));
			String remoteAddr 	=userInfo.getRemoteAddress();

			session = HibernateUtil.getSessionFactory(transDB).openSession();
			Transaction tx = session.beginTransaction();

			// The lookup opens and closes its own session, so a found entity comes back detached.
			// saveOrUpdate below reattaches it here as an update; a null result leads to a new
			// entity that is inserted.
			docTypeProcDoc = this.getDocTypeProcObj(docType, entType, entCode, fileType, transDB);

			// A null result also covers a failed Hibernate query, which getDocTypeProcObj logs
			// instead of throwing, so in that case this path tries an insert.
			if (docTypeProcDoc == null) {
				BaseLogger.log("3", userInfo, null, "In if DocTypeProc is null");
				docTypeProcDoc = new DocTypeProc();

				docTypeProcDoc.setDocType(checkNull(overViewObj.optString("doc_type")));
				docTypeProcDoc.setEntType(checkNull(overViewObj.optString("ent_type")));
				docTypeProcDoc.setEntCode(checkNull(overViewObj.optString("ent_code")));
				docTypeProcDoc.setFileType(checkNull(overViewObj.optString("file_type")));
			}	
			docTypeProcDoc.setEntName(checkNull(overViewObj.optString("ent_name")));

			docTypeProcDoc.setProcMtd(checkNull(overViewObj.optString("proc_mtd")));
			docTypeProcDoc.setAiProcTempl(checkNull(overViewObj.optString("ai_proc_templ")));
			docTypeProcDoc.setAiProcVariables(checkNull(overViewObj.optString("ai_proc_variables")));

			BaseLogger.log("2", userInfo, null,"In saveOverviewData data to insert or update :[" + docTypeProcDoc + "]");
			session.saveOrUpdate(docTypeProcDoc);
			session.flush();
			tx.commit();
			session.close();
		} 
		catch (org.hibernate.HibernateException he) {
			BaseLogger.log("0", userInfo, null, "HibernateException in saveOverviewData :[" + E12GenericUtility.getStackTrace(he) + "]");
			he.printStackTrace();
			throw new ITMException(he);
		}
		catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in saveOverviewData :[" + E12GenericUtility.getStackTrace(e) + "]");
			e.printStackTrace();
			throw new ITMException(e);
		}
		finally {
			HibernateUtil.closeSession(session);
		}
	}

	/**
	 * Returns JSON holding the four key fields as passed in, plus proc_mtd, ent_name,
	 * ai_proc_templ and ai_proc_variables read from DOC_TYPE_PROC. If several rows match, each row
	 * overwrites the previous one, so the last row read wins. The variables value leaves here as a
	 * parsed JSON object whenever updateDefaultValue finds it non-empty.
	 */
	public JSONObject getDocTypeProcParams(UserInfoBean userInfoBeanObj, String docType , String entType , String entCode ,String fileType) throws ITMException {
		
		Connection conn = null;
		PreparedStatement pstmt 	= null;
		ResultSet rs 				= null;
		CommonDBAccessEJB commonDBCon	=	new CommonDBAccessEJB();
		ConnDriver connDriver = new ConnDriver();
		JSONObject docTypeProcObj = new JSONObject();
		String prcMethod ="",prcInstr ="",sql="", aiProcTempl ="", aiProcVar="";
		Clob AIProcTempl =null;
		Clob	AIProcVariables= null;
		try {
			
			docTypeProcObj.put("doc_type",docType);
			docTypeProcObj.put("ent_type",entType);
			docTypeProcObj.put("ent_code",entCode);
			docTypeProcObj.put("file_type",fileType);
			
			conn=connDriver.getConnectDB(userInfoBeanObj);
			sql = "SELECT PROC_MTD, AI_PROC_TEMPL, AI_PROC_VARIABLES, ENT_NAME FROM DOC_TYPE_PROC WHERE DOC_TYPE = ? AND ENT_TYPE = ? AND ENT_CODE = ? AND FILE_TYPE = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, docType);
			pstmt.setString(2, entType);
			pstmt.setString(3, entCode);
			pstmt.setString(4, fileType);
			rs = pstmt.executeQuery();
			while(rs.next())
			{
				docTypeProcObj.put("proc_mtd", rs.getString("PROC_MTD"));
				docTypeProcObj.put("ent_name", rs.getString("ENT_NAME"));

				AIProcTempl = rs.getClob("AI_PROC_TEMPL");
				// Reset for each row so that a null CLOB yields an empty string rather than the
				// previous row's text.
				aiProcTempl = "";
				if (AIProcTempl != null) {
					AIProcTempl.getAsciiStream();
					// Clob positions are 1-based, so getSubString(1, length) reads the whole
					// value; the long length is narrowed to int.
					aiProcTempl = AIProcTempl.getSubString(1, (int) AIProcTempl.length());
				}

				AIProcVariables = rs.getClob("AI_PROC_VARIABLES");
				aiProcVar = "";
				if (AIProcVariables != null) {
					AIProcVariables.getAsciiStream();
					aiProcVar = AIProcVariables.getSubString(1, (int) AIProcVariables.length());
				}

				docTypeProcObj.put("ai_proc_templ", aiProcTempl);
				docTypeProcObj.put("ai_proc_variables", aiProcVar);

				BaseLogger.log("3",null,null,"docTypeProcObj :: configured proc_mtd & proc_instr : ["+docTypeProcObj.toString()+"]");
			}
			rs.close(); rs=null;
			pstmt.close(); pstmt=null;
			
			// The fallback runs when any one of the three settings is blank. This includes the
			// case where no DOC_TYPE_PROC row matched, because optString returns "" for an absent
			// key. ent_name has no fallback.
			if("".equalsIgnoreCase(E12GenericUtility.checkNull(docTypeProcObj.optString("proc_mtd"))) 
							|| "".equalsIgnoreCase(E12GenericUtility.checkNull(docTypeProcObj.optString("ai_proc_templ"))) 
							|| "".equalsIgnoreCase(E12GenericUtility.checkNull(docTypeProcObj.optString("ai_proc_variables")))) {
				sql = "SELECT DEF_PROC_MTD, AI_PROC_TEMPL, AI_PROC_VARIABLES FROM DOC_TYPE WHERE DOC_TYPE=?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, docType);
				rs = pstmt.executeQuery();
				while (rs.next()) {
					
					AIProcTempl = rs.getClob("AI_PROC_TEMPL");
					aiProcTempl = "";
					if (AIProcTempl != null) {
						AIProcTempl.getAsciiStream();
						aiProcTempl = AIProcTempl.getSubString(1, (int) AIProcTempl.length());
					}

					AIProcVariables = rs.getClob("AI_PROC_VARIABLES");
					aiProcVar = "";
					if (AIProcVariables != null) {
						AIProcVariables.getAsciiStream();
						aiProcVar = AIProcVariables.getSubString(1, (int) AIProcVariables.length());
					}
					
					// Each setting is copied from DOC_TYPE only while it is still blank, so
					// configured values are never overridden. Example: a row with proc_mtd "M1"
					// and an empty template keeps "M1" and takes only the template, and the
					// variables if those are empty too.
					if("".equalsIgnoreCase(E12GenericUtility.checkNull(docTypeProcObj.optString("proc_mtd")))) {
						docTypeProcObj.put("proc_mtd", rs.getString("DEF_PROC_MTD"));
					}
	
					if("".equalsIgnoreCase(E12GenericUtility.checkNull(docTypeProcObj.optString("ai_proc_templ")))) {
						docTypeProcObj.put("ai_proc_templ", aiProcTempl);
					}
					
					if("".equalsIgnoreCase(E12GenericUtility.checkNull(docTypeProcObj.optString("ai_proc_variables")))) {
						docTypeProcObj.put("ai_proc_variables", aiProcVar);
					}
					
					BaseLogger.log("3",null,null,"docTypeProcObj :: default proc_mtd & proc_instr : ["+docTypeProcObj.toString()+"]");
				}
				rs.close(); rs=null;
				pstmt.close(); pstmt=null;
			}
			
			// Runs after the merge so that variable queries and requests can use any merged key
			// (doc_type, ent_code, proc_mtd and so on) as an input parameter.
			updateDefaultValue( userInfoBeanObj, docTypeProcObj);
			BaseLogger.log("3",null,"DocTypeProcDAO.getDocTypeProcParams()"," docTypeProcObj::: ["+docTypeProcObj+"]");
		} catch (Exception e) {
			BaseLogger.log("0",null,"DocTypeProcDAO.getDocTypeProcParams()"," Exception in getDocTypeProcParams : "+e );
			throw new ITMException(e);
		} finally {
			try {
				if(conn!=null) 		{conn.close(); 		conn=null;		}
				if(pstmt!=null) 	{pstmt.close();		pstmt=null;		}
				if(rs!=null) 		{rs.close(); 		rs=null;		}
			} catch (Exception e) {
				BaseLogger.log("0",null,"DocTypeProcDAO.getDocTypeProcParams()"," Exception in getDocTypeProcParams Finally : "+e );
			}
		}

		return docTypeProcObj;
	}
	
	/**
	 * Expects ai_proc_variables to be JSON object text in which every value is an array of
	 * variable objects. Each variable whose type is SQL or RestAPI (any case) gets a
	 * "defaultValue" field; variables of any other type are left untouched. Empty text returns
	 * with no change. A value that is not an array makes optJSONArray return null, and the loop
	 * then throws, which surfaces as ITMException.
	 */
	public void updateDefaultValue(UserInfoBean userInfoBeanObj, JSONObject docTypeProcObj)throws ITMException{

		String str = "";
		String type = "";
		try {
			
			String sql = "";
			String defSrcInput = "";
			str= docTypeProcObj.optString("ai_proc_variables");
			if("".equalsIgnoreCase(E12GenericUtility.checkNull(str))) {
				return;
			}
			JSONObject argumentJson	=	new JSONObject(str);
			Iterator<String> keys =	argumentJson.keys();
			while(keys.hasNext())
			{
				String key = keys.next();
				JSONArray argumentJSONArr = argumentJson.optJSONArray(key);

				for (int i = 0; i < argumentJSONArr.length(); i++) 
				{

					JSONObject procVariableObj = argumentJSONArr.optJSONObject(i);
					type = procVariableObj.optString("type");
					if(type.equalsIgnoreCase("SQL")) {
						sql  		=  procVariableObj.optString("def_source");
						defSrcInput	=  procVariableObj.optString("def_source_input");
						String actualValue = getSQLData(userInfoBeanObj, docTypeProcObj, procVariableObj, sql, defSrcInput);
						procVariableObj.put("defaultValue", actualValue);
					} 
					else if(type.equalsIgnoreCase("RestAPI")) {
						sql  		=  procVariableObj.optString("def_source");
						defSrcInput	=  procVariableObj.optString("def_source_input");
						String actualValue = getRestAPIData(userInfoBeanObj, docTypeProcObj, procVariableObj, sql, defSrcInput);
						procVariableObj.put("defaultValue", actualValue);
					}
				}
			}	
			// Replaces the original string with the parsed and updated object, so later readers of
			// this key get a JSONObject rather than text.
			docTypeProcObj.put("ai_proc_variables", argumentJson);
		}
		catch (Exception e) {
			BaseLogger.log("0",null,"DocTypeProcDAO.updateDefaultValue()"," Exception in updateDefaultValue  : "+e );
			throw new ITMException(e);
		}
	}
	
	/**
	 * Builds a form-style body from def_source_input and posts it to def_source, returning the raw
	 * response as text. The input is colon-separated "param.key" pairs. Example:
	 * "dt.doc_type:ec.ent_code" with doc_type "INV", and ent_code found in neither the JSON nor
	 * the user info, gives "dt=INV&ec=ent_code".
	 */
	private String getRestAPIData(UserInfoBean userInfoBeanObj, JSONObject docTypeProcObj, JSONObject procVariableObj,
			String sql, String defSrcInput) throws ITMException {
		
		String returnValue			= "";
		try {
			
			// There must be at least one pair, and every pair must contain a dot. An empty value
			// or a pair without a dot leaves keyArr with one element, so keyArr[1] throws and the
			// error surfaces as ITMException.
			String[] defSrcInputArr	= defSrcInput.split(":");
			String userInfoXML 		= userInfoBeanObj.toString();
			StringBuffer sb 		= new StringBuffer();
			// The user bean's toString output is parsed as XML, and its UserInfo element supplies
			// fallback values by property name.
			Document userInfoDom 	= (new E12GenericUtility()).parseString(userInfoXML);
			NodeList tempNodeList 	= userInfoDom.getElementsByTagName("UserInfo"); 
			
			for(int i=0; i<defSrcInputArr.length; i++) {
				
				String keys = defSrcInputArr[i];
				String[] keyArr = keys.split("\\.");
				String key = keyArr[0];
				String mappedKey = keyArr[1];
				String value = docTypeProcObj.optString(mappedKey);
				
				if("".equalsIgnoreCase(E12GenericUtility.checkNull(value))) {
					value = getFromUserInfo(mappedKey, tempNodeList);
				}
				
				if("".equalsIgnoreCase(E12GenericUtility.checkNull(value))) {
					value = mappedKey;  
				}
				
				if(i == 0) {
					sb.append(key).append("=").append(value);
				}
				else {
					sb.append("&").append(key).append("=").append(value);
				}
			}
			
			String extWebServiceURL = procVariableObj.optString("def_source");
			String urlParameters	= "";
			StringBuffer sbErr 		= new StringBuffer();
			InputStream postDataInputStream	= null;
			// A def_source that does not start with "http" (which also covers https) is treated as
			// a path under TOMCAT_HOME. TOMCAT_HOME is initialised on first use if it is still
			// empty.
			if(! extWebServiceURL.startsWith("http")) {
				if(CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.length() == 0)	{
					CommonConstants.setIBASEHOME();				
				}
				extWebServiceURL= CommonConstants.TOMCAT_HOME + extWebServiceURL;
			}
			urlParameters = userInfoBeanObj.toString();
			urlParameters = sb.toString();
			if(urlParameters != null) {
				postDataInputStream	=	new ByteArrayInputStream(urlParameters.getBytes(StandardCharsets.UTF_8));
			}

			byte[] responseData = E12GenericUtility.makeRequest(extWebServiceURL, postDataInputStream, 0, userInfoBeanObj.getSesstionId());
			// The response bytes are decoded with the platform default charset, while the request
			// body was encoded as UTF-8.
			returnValue 		= new String(responseData);
		} 
		catch (Exception e) {
			BaseLogger.log("0",null,"DocTypeProcDAO.getrestAPIData()"," Exception in getrestAPIData  : "+e );
			throw new ITMException(e);
		}
		 	
		return returnValue;
	}

	/**
	 * Runs def_source as a query on the user's connection and returns the first column of every
	 * row, joined with ", ". It returns "" when there are no rows. def_source_input lists
	 * colon-separated key names; each resolves from the JSON, then from the user info, then to the
	 * name itself.
	 */
	private String getSQLData(UserInfoBean userInfoBeanObj, JSONObject docTypeProcObj, JSONObject procVariableObj,String sql, String defSrcInput)throws ITMException {
		
		Connection conn = null;
		PreparedStatement pstmt 	= null;
		ResultSet rs 				= null;
		ConnDriver connDriver = new ConnDriver();
		ArrayList<String> array = new ArrayList<String>();
		String returnValue = "";
		try {
			
			String[] defSrcInputArr	= defSrcInput.split(":");
			String userInfoXML 		= userInfoBeanObj.toString();
			Document userInfoDom 	= (new E12GenericUtility()).parseString(userInfoXML);
			NodeList tempNodeList 	= userInfoDom.getElementsByTagName("UserInfo"); 
			
			conn=connDriver.getConnectDB(userInfoBeanObj);
			pstmt = conn.prepareStatement(sql);
			
			// Without a "?" the input names are ignored. With one, the names bind to placeholders
			// strictly in order, so their count must match the placeholder count.
			if(sql.indexOf("?") != -1) {
				
				int k = 1;
				for(int i=0; i<defSrcInputArr.length; i++) {
					String key = defSrcInputArr[i];
					String parameter = docTypeProcObj.optString(key);
					if("".equalsIgnoreCase(E12GenericUtility.checkNull(parameter)))	{
						parameter = this.getFromUserInfo(key, tempNodeList);
					}
					
					// fall back to the key itself when neither source has a value
					if("".equalsIgnoreCase(E12GenericUtility.checkNull(parameter))) {
						parameter = key;
					}
					pstmt.setString(k, parameter);
					k++;
				}
			}
			
			rs = pstmt.executeQuery();
			while(rs.next())
			{
				// Empty values do not add separators until the first non-empty one. Example: rows
				// null, "B", "C" give "B, C". However, rows "A", null give "A, ", because once
				// returnValue is non-empty every later row is appended.
				if("".equalsIgnoreCase(this.checkNull(returnValue))) {
					returnValue = this.checkNull(rs.getString(1));
				}
				else {
					returnValue = returnValue + ", " + this.checkNull(rs.getString(1));
				}
			}
			rs.close(); rs=null;
			pstmt.close(); pstmt=null;
		}
		catch (Exception e) {
			BaseLogger.log("0",null,"DocTypeProcDAO.getSQLData()"," Exception in getSQLData  : "+e );
			throw new ITMException(e);
		}
		finally {
			try {
				if(conn!=null) 		{conn.close(); 		conn=null;		}
				if(pstmt!=null) 	{pstmt.close();		pstmt=null;		}
				if(rs!=null) 		{rs.close(); 		rs=null;		}
			} catch (Exception e) {
				BaseLogger.log("0",null,"DocTypeProcDAO.getSQLData()"," Exception in getSQLData Finally : "+e );
			}
		}
		
		return returnValue;
	}

	/**
	 * Searches only the direct children of the first UserInfo element, comparing names without
	 * regard to case. It returns the text of the first matching property's first child. For a
	 * property with no children it returns the node's own value, which DOM gives as null for
	 * elements; callers pass the result through checkNull, so that counts as blank. Any exception,
	 * such as a missing UserInfo element, is logged and "" is returned.
	 */
	private String getFromUserInfo(String key, NodeList tempNodeList) {

		String	 value = "";

		try {
			Node rootNode 		= tempNodeList.item(0); 
			NodeList propNodeList 	= rootNode.getChildNodes();  
			String propName		= "";
			Node propNode		= null;
			int noOfProps 		= propNodeList.getLength();
			for(int propCtr = 0; propCtr < noOfProps; propCtr++) {
				propNode = propNodeList.item(propCtr);
				if(propNode == null)	{	continue;	}
				propName = propNode.getNodeName();				
				if(propName.equalsIgnoreCase(key)) {
					if(propNode.getFirstChild()	!= null) {
						value = propNode.getFirstChild().getNodeValue();
						break;
					}
					value = propNode.getNodeValue();
					break;
				} 
			} 
		}
		catch (Exception e) {
			BaseLogger.log("0",null,"DocTypeProcDAO.getParameter()"," Exception in getParameter  : "+e );
		}

		return value;
	}
	
	/**
	 * The comparison happens before trimming, so " null " with spaces comes back as "null", while
	 * "NULL" and null both come back as "".
	 */
	public String checkNull(String input) {
		if( (input == null) || "null".equalsIgnoreCase(input) || "undefined".equalsIgnoreCase(input)) {
			input = "";
		}
		return input.trim();
	}
	
	/**
	 * Returns the first entity whose four key fields match, or null when none match or the query
	 * throws a HibernateException. The session is closed before returning, so the entity is
	 * detached.
	 */
	private DocTypeProc getDocTypeProcObj(String docType,String entType,String entCode,String fileType,String transDB){

		DocTypeProc docTypeProc = null;
		Session session 			= null;
		List<DocTypeProc> docTypeProcList = null;
		try {
			session = HibernateUtil.getSessionFactory(transDB).openSession();
			Query query = session.createQuery("from DocTypeProc where docType=:docType and entType=:entType and entCode=:entCode and fileType=:fileType");
			query.setParameter("docType", docType);
			query.setParameter("entType", entType);
			query.setParameter("entCode", entCode);
			query.setParameter("fileType", fileType);
			docTypeProcList = query.getResultList();
			BaseLogger.log("3", null, null, "data for geting getDocTypeProcObj in docTypeProcList:::" +docTypeProcList);
			if(docTypeProcList!=null&&docTypeProcList.size()>0) {
				docTypeProc=docTypeProcList.get(0);
				BaseLogger.log("3", null, null, "data for geting getDocTypeProcObj in docTypeProc:::" +docTypeProc);
			}
		} 
		catch (HibernateException e) {
			BaseLogger.log("0", null, null, "HibernateException getDocTypeProcObj :");
			BaseLogger.log("0", null, null, e.getMessage() );
			BaseLogger.log("0", null, null, "Exception in [getDocTypeProcObj]:::"+ e.getMessage() );
		}
		finally {
			if (session != null) {
				session.close();
			}
		}

		return docTypeProc;
	}
	
	/**
	 * Returns JSON array text of the PROC_MTDS methods for the doc type. Only when that table has
	 * no rows does it fall back to DOC_TYPE.DEF_PROC_MTD. Example: no PROC_MTDS rows and a default
	 * of "M1" give ["M1"]; no rows in either table give "[]".
	 */
	public String getProcMethodList(UserInfoBean userInfoBeanObj, String docType)throws ITMException {
		
		Connection conn = null;
		PreparedStatement pstmt 	= null;
		ResultSet rs 				= null;
		CommonDBAccessEJB commonDBCon	=	new CommonDBAccessEJB();
		ConnDriver connDriver 		= new ConnDriver();
		JSONArray procMethodJSONArr	= new JSONArray();
		boolean result 				= true;
		String sql 					= "";
		try {
			
			conn=connDriver.getConnectDB(userInfoBeanObj);
			sql = "SELECT PROC_MTD FROM PROC_MTDS WHERE DOC_TYPE = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, docType);
			rs = pstmt.executeQuery();
			while(rs.next())
			{
				// The flag stays true only if the first query returned no rows, which is the
				// condition for the fallback below.
				result = false;
				procMethodJSONArr.put(rs.getString("PROC_MTD"));
			}
			rs.close(); rs=null;
			pstmt.close(); pstmt=null;
			
			if(result) {
				String defSql = "SELECT DEF_PROC_MTD FROM DOC_TYPE WHERE DOC_TYPE = ?";
				pstmt = conn.prepareStatement(defSql);
				pstmt.setString(1, docType);
				rs = pstmt.executeQuery();
				while (rs.next()) {
					procMethodJSONArr.put(rs.getString("DEF_PROC_MTD"));
				}
				rs.close(); rs=null;
				pstmt.close(); pstmt=null;
			}
			
		} catch (Exception e) {
			BaseLogger.log("0",null,"DocTypeProcDAO.getProcMethodList()"," Exception in getProcMethodList : "+e );
			throw new ITMException(e);
		} finally {
			try {
				if(conn!=null) 		{conn.close(); 		conn=null;		}
				if(pstmt!=null) 	{pstmt.close();		pstmt=null;		}
				if(rs!=null) 		{rs.close(); 		rs=null;		}
			} catch (Exception e) {
				BaseLogger.log("0",null,"DocTypeProcDAO.getProcMethodList()"," Exception in getProcMethodList Finally : "+e );
			}
		}
		
		return procMethodJSONArr.toString();
	}
	
	/**
	 * Returns the template and variables for one specific method, taken from the entity's
	 * DOC_TYPE_PROC row or, if no row matches, from PROC_MTDS for the doc type and method. It
	 * returns an empty object when neither table has a row. Unlike getDocTypeProcParams, it falls
	 * back only on a missing row, not on blank values, and it does not resolve variable defaults.
	 * The parameter order is entCode before entType, unlike the SQL order, so callers must follow
	 * this signature.
	 */
	public JSONObject getProcessMethodParams(UserInfoBean userInfoBeanObj, String documentType,String procApiName, String entCode, String entType, String fileType) throws ITMException {
		
		Connection conn = null;
		PreparedStatement pstmt 	= null;
		ResultSet rs 				= null;
		CommonDBAccessEJB commonDBCon	=	new CommonDBAccessEJB();
		ConnDriver connDriver = new ConnDriver();
		JSONObject procMethodObj = new JSONObject();
		boolean result = true;
		String sql = "";
		Clob AIProcTempl =null;
		Clob	AIProcVariables= null;
		String aiProcTempl = "";
		String aiProcVar = "";
		
		try {
			
			conn=connDriver.getConnectDB(userInfoBeanObj);
			sql = "SELECT AI_PROC_TEMPL, AI_PROC_VARIABLES FROM DOC_TYPE_PROC WHERE DOC_TYPE = ? AND ENT_TYPE = ? AND ENT_CODE = ? AND FILE_TYPE = ? AND PROC_MTD = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, documentType);
			pstmt.setString(2, entType);
			pstmt.setString(3, entCode);
			pstmt.setString(4, fileType);
			// The method name narrows the DOC_TYPE_PROC match beyond the four key fields, so a row
			// saved with a different proc_mtd does not count, and the PROC_MTDS fallback is used
			// instead.
			pstmt.setString(5, procApiName);
			rs = pstmt.executeQuery();
			while(rs.next())
			{
				result = false;
				AIProcTempl = rs.getClob("AI_PROC_TEMPL");
				AIProcTempl.getAsciiStream();
				aiProcTempl = AIProcTempl.getSubString(1, (int) AIProcTempl.length());	
				
				AIProcVariables = rs.getClob("AI_PROC_VARIABLES");
				AIProcVariables.getAsciiStream();
				aiProcVar = AIProcVariables.getSubString(1, (int) AIProcVariables.length());
				
				procMethodObj.put("ai_proc_templ", aiProcTempl);
				procMethodObj.put("ai_proc_variables", aiProcVar);
			}
			rs.close(); rs=null;
			pstmt.close(); pstmt=null;
			
			// When the fallback runs, the template and variables come only from PROC_MTDS; with
			// several matching rows, the last row read wins.
			if(result) {
				String defsql = "SELECT AI_PROC_TEMPL,AI_PROC_VARIABLES FROM PROC_MTDS WHERE DOC_TYPE = ? AND PROC_MTD = ?";
				pstmt = conn.prepareStatement(defsql);
				pstmt.setString(1, documentType);
				pstmt.setString(2, procApiName);
				rs = pstmt.executeQuery();
				while (rs.next()) {
					
					AIProcTempl = rs.getClob("AI_PROC_TEMPL");
					AIProcTempl.getAsciiStream();
					aiProcTempl = AIProcTempl.getSubString(1, (int) AIProcTempl.length());	

					AIProcVariables = rs.getClob("AI_PROC_VARIABLES");
					AIProcVariables.getAsciiStream();
					aiProcVar = AIProcVariables.getSubString(1, (int) AIProcVariables.length());

					procMethodObj.put("ai_proc_templ", aiProcTempl);
					procMethodObj.put("ai_proc_variables", aiProcVar);
				}
				rs.close(); rs=null;
				pstmt.close(); pstmt=null;
			}
		} 
		catch (Exception e) {
			BaseLogger.log("0",null,"DocTypeProcDAO.getProcessMethodParams()"," Exception in getProcessMethodParams : "+e );
			throw new ITMException(e);
		} 
		finally {
			try {
				if(conn!=null) 		{conn.close(); 		conn=null;		}
				if(pstmt!=null) 	{pstmt.close();		pstmt=null;		}
				if(rs!=null) 		{rs.close(); 		rs=null;		}
			} catch (Exception e) {
				BaseLogger.log("0",null,"DocTypeProcDAO.getProcessMethodParams()"," Exception in getProcessMethodParams Finally : "+e );
			}
		}

		return procMethodObj;
		
	}
}
