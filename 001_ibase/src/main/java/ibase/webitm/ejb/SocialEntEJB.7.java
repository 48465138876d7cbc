package ibase.webitm.ejb;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.GenerateXmlFromDB;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.Stateless;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class SocialEntEJB implements SocialEntRemote, SocialEntLocal {

	public String invokeWorkflow(Connection conn,String tranId,String xtraParams,String winName,String objName) throws ITMException {
		BaseLogger.log("2", null, null, "Inside invokeWorkflow ");
		E12GenericUtility genericUtility = new E12GenericUtility();

		Document domAll = null;

		NodeList nodeList = null;
		Node node = null;
		Element nodeElement = null;

		String sql = "";
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		String retString="";
		String wrkflwInit ="";
		String refSer = "";
		String nodeName="";
		try {		
			XML2DBEJB xml2dbObj = new XML2DBEJB();
			GenerateXmlFromDB generateXmlFromDB= new GenerateXmlFromDB();
			
			String retXml = generateXmlFromDB.getXMLData(winName,tranId,conn,true,true);
			
			BaseLogger.log("3", null, null, "invokeWorkflow retXml :::: "+retXml);

			// The window XML is wrapped in a Root element; stripping both tags leaves DocumentRoot
			// as the top element for parsing. If retXml is empty, domAll stays null and the next
			// getElementsByTagName throws, which the catch swallows.
			retXml = retXml.replace("<Root>", "");
			retXml = retXml.replace("</Root>", "");

			if((retXml != null) && ((retXml.trim()).length() > 0))
			{
				domAll = genericUtility.parseString(retXml);
			}
			// Only the first Detail1 element is used; its objName attribute replaces the objName
			// argument, so the caller's value is ignored whenever Detail1 exists.
			nodeList = domAll.getElementsByTagName("Detail1");
			node = nodeList.item(0);
			
			if (node != null)
			{
			objName = node.getAttributes().getNamedItem("objName").getNodeValue();
			nodeList = node.getChildNodes();
			
			
			int nodeListLength = nodeList.getLength();
			
			// nodeName keeps its previous value when a child is null, so the wf_status check can
			// match a stale name; getChildNodes never yields null items within its length, so in
			// practice each child is checked once.
			for (int i = 0; i< nodeListLength;i++)
				{
					node = nodeList.item(i);
					
					if (node != null)
					{
						nodeName = node.getNodeName();
						BaseLogger.log("3", null, null, "invokeWorkflow nodeName  :::: "+nodeName);
					}

					// mark the workflow status as submitted
					if ("wf_status".equalsIgnoreCase(nodeName))
					{

						// An empty wf_status element has no text child, so a CDATA child holding
						// "S" is added instead of setting a value.
						if (node.getFirstChild() != null)
						{
							node.getFirstChild().setNodeValue("S");
						}
						else
						{
							nodeElement = (Element)node;
							nodeElement.appendChild(domAll.createCDATASection("S"));
						}	
					} 
				}
			}	
			nodeList = domAll.getElementsByTagName("DocumentRoot");
			node = nodeList.item(0);
			// Transaction setup is keyed by window name, formed as "w_" plus objName. When no row
			// matches, wrkflwInit and refSer stay empty strings and are still passed on.
			sql="SELECT WRKFLW_INIT,REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = ?";
			pStmt = conn.prepareStatement(sql);
			pStmt.setString(1, "w_"+objName);
			rs = pStmt.executeQuery();
			if (rs.next())
			{
				// NULL columns are normalised to "" so the workflow call never receives null for
				// these two values.
				wrkflwInit = (rs.getString("WRKFLW_INIT") == null ? "" : rs.getString("WRKFLW_INIT")) ;
				refSer = (rs.getString("REF_SER") == null ? "" : rs.getString("REF_SER")) ;
			}
			BaseLogger.log("3", null, null, "wrkflwInit  L::::::: "+wrkflwInit);
			BaseLogger.log("3", null, null, "refSer  L::::::: "+refSer);
			if (rs != null) 
			{
				rs.close();
				rs = null;
			}
			if (pStmt != null) 
			{
				pStmt.close();
				pStmt = null;
			
				
			}
			
		
			// The workflow is initiated under the login employee code read from xtraParams, not
			// under the user of the transaction.
			String entityCodeInit = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
			 retString = xml2dbObj.invokeWorkflowExternal(domAll, entityCodeInit, wrkflwInit, objName, refSer, tranId, conn);
				
				BaseLogger.log("3", null, null, "retString From xml2dbObj.invokeWorkflowExternal --->"+retString);
			
				// The result of invokeWorkflowExternal is only logged; this method returns
				// "success" whether or not the workflow started, and also after an exception,
				// since the catch only prints the trace.
				return "success";

			
		}catch(Exception ex)
		{
			ex.printStackTrace();
			
		}
		finally
		{
			// Only a failure while closing the statement or result set surfaces as ITMException;
			// all earlier errors are swallowed above.
			try
			{
				if (rs != null) 
				{
					rs.close();
					rs = null;
				}
				if (pStmt != null) 
				{
					pStmt.close();
					pStmt = null;
				}
			}	
			catch(SQLException sqlEx)
			{
				BaseLogger.log("0",null,null, "Exception in Finally "+sqlEx.getMessage());
				sqlEx.printStackTrace();
				throw new ITMException(sqlEx);
			}
		}

		return "success";
	}

	/**
	 * Records a response to a group invitation: inserts a SOCIAL_ACTIVITY row, then stamps the
	 * response flag and time on the member's COLLAB_ENTITY row. Always returns "", and errors are
	 * only logged.
	 */
	@Override
	public String acceptGroup(String refId, String xmlStr, String entityCode, String entityType,
			String xmlData, String respFlag, String loginCode, UserInfoBean userInfo)
					throws RemoteException, Exception {

		Timestamp currTime = null;
		Connection connection = null;
		PreparedStatement preparedStatement = null;

		String grpActivitySql = null;
		String updateSql = null;
		String transId =  null;
		String args[] = null;
		int noOfRows = 0;
		

		try
		{
			// refId is split on ':'; only the first part is used as the group id. A refId with no
			// ':' yields the whole string as args[0].
			args = refId.split(":");          
			connection = getConnObject(userInfo);        	

			// One timestamp is shared by the activity row and the response date so both records
			// carry the same time.
			currTime = new Timestamp(System.currentTimeMillis());

			TransIDGenerator idGenerator = new TransIDGenerator("<Root></Root>",loginCode,CommonConstants.DB_NAME);
			// The activity id is drawn from the GPACT sequence before the insert; a failed insert
			// leaves that id unused.
			transId = idGenerator.generateTranSeqID("GPACT", "TRAN_ID", "seq10",connection);
			BaseLogger.log("3", userInfo, null,    "transId :: : "+transId); 

			grpActivitySql = "INSERT INTO SOCIAL_ACTIVITY" +
					"(TRAN_ID," +
					"SOCIAL_ID," +
					"ENTITY_CODE," +
					"ENTITY_TYPE," +
					"ACTIVITY_DATE," +
					"ACTIVITY_TYPE," +
					"ACTIVITY_DATA) VALUES(?, ?, ?, ?, ?, ?, ?)";

			preparedStatement = connection.prepareStatement(grpActivitySql);

			preparedStatement.setString(1, transId);
			preparedStatement.setString(2, args[0]);
			preparedStatement.setString(3, entityCode); 
			preparedStatement.setString(4, entityType);
			preparedStatement.setTimestamp(5, currTime); 
			preparedStatement.setString(6, respFlag);
			preparedStatement.setString(7, "");

			noOfRows = preparedStatement.executeUpdate();  
			preparedStatement.close();
			preparedStatement = null;
			// The activity insert is committed on its own, so if the update below fails the
			// activity row remains without a matching response.
			connection.commit();
			BaseLogger.log("3", userInfo, null, "noOfRows inserted in acceptGroup::::::::: "+noOfRows);


			updateSql = "UPDATE COLLAB_ENTITY SET"+
					" RESP_FLAG = ?,"+
					" RESP_DATE = ?"+
					" WHERE ENTITY_CODE=?" +
					" AND GROUP_ID=? ";

			preparedStatement = connection.prepareStatement(updateSql);

			preparedStatement.setString(1, respFlag);
			preparedStatement.setTimestamp(2, currTime);
			preparedStatement.setString(3, entityCode);
			preparedStatement.setString(4, args[0]);

			// Zero rows updated is not treated as an error; the activity is still recorded.
			int updateRow = preparedStatement.executeUpdate();  

			BaseLogger.log("3", userInfo, null, "noOfRows updateRow in acceptGroup::::::::: "+updateRow);

			preparedStatement.close();
			preparedStatement = null;
			connection.commit();

		}catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB.acceptGroup() :: "+e);

		}finally
		{
			try {    	
				if (preparedStatement != null) 
				{
					preparedStatement.close();
				}
				if (connection != null)
				{
					connection.close();
				}      
			} catch (Exception e) 
			{
				System.err.println("Exception :SocialEntEJB.acceptGroup() :\n" + e.getMessage());
			}
		}
		return "";
	}

	/**
	 * Adds one member to a group with response flag "A". Keys and names are trimmed, so a null
	 * groupId, entityType, entityCode or grpName throws and the insert is skipped with only a log
	 * line.
	 */
	@Override
	public void addGroupEntity(String groupId, String entityType, String entityCode, String grpName,
			int lineNo, String chgUser, String chgTerm, String xtraParams,UserInfoBean userInfo)
					throws RemoteException, Exception {

		Timestamp currTime = null;
		PreparedStatement preparedStatement = null;
		Connection connection = null;
		String sqlQuery = null;
		int noOfRows = 0;

		try {
			connection = getConnObject(userInfo);

			currTime = new Timestamp(System.currentTimeMillis());

			// lineNoStr is built as "groupId:lineNo", e.g. "G01:3", the same shape acceptGroup
			// splits on ':'.
			String lineNoStr = groupId.trim() + ":"+lineNo;
			String respFlag = "A";
			String retString = "";

			sqlQuery = "INSERT INTO COLLAB_ENTITY " +
					"(GROUP_ID, ENTITY_TYPE, ENTITY_CODE, GROUP_DESCR, LINE_NO, CHG_DATE, CHG_USER, CHG_TERM, RESP_FLAG) " +
					" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
			preparedStatement = connection.prepareStatement(sqlQuery);

			preparedStatement.setString(1, groupId.trim());
			preparedStatement.setString(2, entityType.trim());
			preparedStatement.setString(3, entityCode.trim());
			preparedStatement.setString(4, grpName.trim());
			preparedStatement.setInt(5, lineNo);
			preparedStatement.setTimestamp(6, currTime);
			preparedStatement.setString(7, chgUser);
			preparedStatement.setString(8, chgTerm);
			preparedStatement.setString(9, respFlag);

			noOfRows = preparedStatement.executeUpdate();
			
			preparedStatement.close();
			preparedStatement = null;
			connection.commit();	
			BaseLogger.log("3", userInfo, null,  "In SocialEnt EJB :: addGroupEntity: noOfRows inserted "+noOfRows);
			
		
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in SocialEntEJB :: addGroupEntity() : " +e.getMessage());
		}finally
		{
			try {    	
				if (preparedStatement != null) 
				{
					preparedStatement.close();
				}
				if (connection != null)
				{
					connection.close();
				}      
			} catch (Exception e) 
			{
				System.err.println("Exception in SocialEntEJB :: addCircleEntity(): generateLog :\n" + e.getMessage());
			}
		}
	}

	/**
	 * Returns JSON of the form {"MEMBERS":[...]}, one object per matching member with MEMBER_ID,
	 * MEMBER_NAME, MEMBER_TYPE and RESP_FLAG. On any error the members key may be absent and "{}"
	 * is returned.
	 */
	@Override
	public String getGroupEntity(String groupId,UserInfoBean userInfo) throws RemoteException, Exception {

		JSONObject main = new JSONObject();
		List<JSONObject> entityList = new LinkedList<JSONObject>();
		JSONObject entityJsonObj = null;

		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;

		Connection mConnection = null;
		JSONArray jsonEntityArray = null;
		PreparedStatement entityStmt = null;
		ResultSet entityResultSet = null;

		String sqlQuery = null;
		String entitySQL = "";


		try {
			connection = getConnObject(userInfo);

			sqlQuery = "SELECT * FROM COLLAB_ENTITY WHERE GROUP_ID = ?";
			preparedStatement = connection.prepareStatement(sqlQuery);
			preparedStatement.setString(1, groupId);
			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {

				// trim runs before checkNull, so a NULL ENTITY_CODE, ENTITY_TYPE or RESP_FLAG
				// throws and aborts the whole listing.
				String entityCode = checkNull(resultSet.getString("ENTITY_CODE").trim());
				String entityType = checkNull(resultSet.getString("ENTITY_TYPE").trim());
				String respFlag = checkNull(resultSet.getString("RESP_FLAG").trim());
				String entType = "";

				BaseLogger.log("3", userInfo, null,  "ENTITY_CODE ::::::::::"+entityCode);
				BaseLogger.log("3", userInfo, null,  "ENTITY_TYPE ::::::::::"+entityType);
				BaseLogger.log("3", userInfo, null,  "RESP_FLAG ::::::::::"+respFlag);

				// member lookup depends on the entity type: circle, user, profile, site, employee or department
				if("C".equalsIgnoreCase(entityType))
				{
					entitySQL = "SELECT CIRCLE_ID AS MEMBER_ID, CIRCLE_NAME AS MEMBER_NAME, OWNER, DOC_ID FROM CIRCLE WHERE CIRCLE_ID = ?";

					entType = "C";

				}else if("U".equalsIgnoreCase(entityType))
				{
					entitySQL = "SELECT CODE AS MEMBER_ID, NAME AS MEMBER_NAME FROM USERS WHERE CODE = ?";

					entType = "U";
				}else if("P".equalsIgnoreCase(entityType))
				{
					entitySQL = "SELECT PROFILE_ID AS MEMBER_ID ,DESCR AS MEMBER_NAME FROM PROFILE WHERE PROFILE_ID = ?";

					entType = "P";
				}
				else if("S".equalsIgnoreCase(entityType))
				{
					entitySQL = "SELECT SITE_CODE AS MEMBER_ID, DESCR AS MEMBER_NAME FROM SITE WHERE SITE_CODE = ?";

					entType = "S";
				}
				else if("E".equalsIgnoreCase(entityType))
				{
					entitySQL = "SELECT EMP_CODE AS MEMBER_ID,EMP_FNAME ||' '|| EMP_LNAME AS MEMBER_NAME FROM EMPLOYEE WHERE EMP_CODE = ?";

					entType = "E";
				}
				else if("D".equalsIgnoreCase(entityType))
				{
					entitySQL = "SELECT DEPT_CODE AS MEMBER_ID, DESCR AS MEMBER_NAME FROM DEPARTMENT WHERE  DEPT_CODE = ?";

					entType = "D";
				}

				BaseLogger.log("3", userInfo, null, "entitySQL : "+entitySQL);

				// A fresh connection is opened per member row and closed right after its query, so
				// the outer result set stays open on its own connection while members are read.
				mConnection = getConnObject(userInfo);
				entityStmt = mConnection.prepareStatement(entitySQL);
				entityStmt.setString(1, entityCode);
				entityResultSet = entityStmt.executeQuery();

				// A lookup with no match adds nothing, so members whose record is missing are
				// silently left out of the list.
				while (entityResultSet.next())
				{
					entityJsonObj = new JSONObject();

					entityJsonObj.put("MEMBER_ID", checkNull(entityResultSet.getString("MEMBER_ID")));
					entityJsonObj.put("MEMBER_NAME", checkNull(entityResultSet.getString("MEMBER_NAME")));
					entityJsonObj.put("MEMBER_TYPE", entType);
					entityJsonObj.put("RESP_FLAG", respFlag);

					entityList.add(entityJsonObj);
				}
				mConnection.close();
				entityResultSet.close();
				entityResultSet = null;
				entityStmt.close();
				entityStmt = null;
			}

			BaseLogger.log("3", userInfo, null, "entityList :==>"+entityList);
			jsonEntityArray = new JSONArray(entityList);
			main.put("MEMBERS", jsonEntityArray);

			if (mConnection != null)
			{
				mConnection.close();
			}
			mConnection = null;
			resultSet.close();
			resultSet = null;
			preparedStatement.close();
			preparedStatement = null;
			connection.commit();	

		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception in SocailEntEjb :: getGroupEntity() "+e.getMessage());
		}finally
		{
			try {    	
				if (mConnection != null) 
				{
					mConnection.close();
				}
				if (preparedStatement != null) 
				{
					preparedStatement.close();
				}
				if (connection != null)
				{
					connection.close();
				}      
				if (resultSet != null) 
				{
					resultSet.close();
				}
			} catch (Exception e) 
			{
				System.err.println("Exception in SocialEntEJB :: getGroupEntity(): generateLog :\n" + e.getMessage());
			}
		}
		return main.toString();
	}
}
