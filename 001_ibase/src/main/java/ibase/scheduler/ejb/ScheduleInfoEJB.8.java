package ibase.scheduler.ejb;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import javax.ejb.Stateless;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class ScheduleInfoEJB implements ScheduleInfoLocal, ScheduleInfoRemote 
{
	/**
	 * Stores each schedule in schXMLString as one row of SCHEDULES_INFO: "update" rewrites the row
	 * matching the schedule id and this server's address, "register" inserts a new row, and any
	 * other action parses the input but writes nothing. Every exception is caught and printed, so
	 * callers never see a failure from here.
	 */
	public void modifyInfo(String schXMLString, String action, UserInfoBean userInfo) throws RemoteException, BaseException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			int schCount = 0;
			int totalChldSch = 0;
			String schID = null;
			String schName = null;
			String schType = null;
			String ownerType = null;
			String owner = null;

			String startDateStr = null;
			String startTimeStr = null;
			String interval = null;
			String runMode = null;
			String schObjID = null;
			String schObjName = null;
			String schObjType = null;
			String userInfoXML = null;
			String actParmXML = null;
			Node schNode = null;
			Node schChildNode = null;
			NodeList schChildList = null;
			StringBuffer schBuffer = new StringBuffer();
			schBuffer.append("<ROOT><SCHEDULES>");
			String schString = null;
			String updateSQL = null;
			String excludeStartDay = null ;
			String excludeEndDay  = null ;
			String excludeStartTime = null ;
			String excludeEndTime  = null;
			String businessEvent = null;			

			ConnDriver mConnDriver = new ConnDriver();
			
			String transDB = "Driver";
			conn = mConnDriver.getConnectDB(transDB);
			String appServerIP = getAppServerIPAddr(); 
			int userInfoStart = 0;
			int userInfoEnd = 0;
			int actParmStart = 0;
			int actParmEnd = 0;
			
			// schXMLString is expected to be a sequence of schedule elements with no root of its
			// own; wrapping it in ROOT and SCHEDULES lets several schedules be parsed as one
			// document.
			schBuffer.append(schXMLString);
			schBuffer.append("</SCHEDULES></ROOT>");
			schString = schBuffer.toString();
			
			E12GenericUtility genericUtility = new E12GenericUtility();
			Document schDoc = genericUtility.parseString(schString);
			// Every child of SCHEDULES is treated as a schedule, so whitespace text between
			// elements would reach the "id" lookup with no attributes and end the whole run.
			NodeList schNodeList = schDoc.getElementsByTagName("SCHEDULES").item(0).getChildNodes();
			schCount = schNodeList.getLength();
			
			for (int cntr = 0; cntr < schCount; cntr++) {
				
				// Values are cleared for each schedule so that an element missing from one
				// schedule is stored as null rather than carrying over from the previous one.
				userInfoStart = 0;
				userInfoEnd = 0;
				actParmStart = 0;
				actParmEnd = 0;
				schName = null;
				ownerType = null;
				owner = null;
				startDateStr = null;
				startTimeStr = null;
				interval = null;
				runMode = null;
				schObjID = null;
				schObjName = null;
				schObjType = null;
				userInfoXML = null;
				actParmXML = null;
				excludeStartDay = null ;
				excludeEndDay  = null ;
				excludeStartTime = null ;
				excludeEndTime  = null;
				businessEvent = null;
				String enterprise = userInfo.getEnterprise();
							
				schNode = schNodeList.item(cntr);
				schID = schNode.getAttributes().getNamedItem("id")
					.getNodeValue();
				schType = schNode.getAttributes().getNamedItem("schtype").getNodeValue();
				
				StringWriter sw =new StringWriter();
				Result result = new StreamResult(sw); 
				Source source = new DOMSource(schNode);
				// The schedule node is serialized back to text so that the USERINFOXML and
				// ACTUALPARAMETERS blocks can be stored verbatim, nested markup included.
				Transformer t=TransformerFactory.newInstance().newTransformer();
				t.transform(source, result);
				String schNodeStr = sw.toString();
				// The cut runs from the first opening tag through the last closing tag, so nested
				// or repeated blocks are kept whole. A self-closing tag in the serialized text
				// does not match and falls to the empty element below.
				if(schNodeStr.indexOf("<USERINFOXML>") != -1)
				{				
					userInfoStart = schNodeStr.indexOf("<USERINFOXML>");
					userInfoEnd = schNodeStr.lastIndexOf("</USERINFOXML>");
					userInfoXML = schNodeStr.substring(userInfoStart , userInfoEnd + "</USERINFOXML>".length());					
				}
				else
				{
					// An absent block is stored as an empty element rather than null, so the
					// column always holds well-formed XML.
					userInfoXML = "<USERINFOXML/>";
				}
				
				if(schNodeStr.indexOf("<ACTUALPARAMETERS>") != -1)
				{
					actParmStart = schNodeStr.indexOf("<ACTUALPARAMETERS>");
					actParmEnd = schNodeStr.lastIndexOf("</ACTUALPARAMETERS>");
					actParmXML = schNodeStr.substring(actParmStart , actParmEnd + "</ACTUALPARAMETERS>".length());					
				}
				else
				{
					actParmXML="<ACTUALPARAMETERS/>";
				}
				schChildList = schNode.getChildNodes();
				totalChldSch = schChildList.getLength();
				for (int childCntr = 0; childCntr < totalChldSch; childCntr++) {
					schChildNode = schChildList.item(childCntr);
					if (schChildNode.getNodeName().equalsIgnoreCase("NAME")) {
						// NAME, OWNER, START_DATE, START_TIME and INTERVAL must have text content,
						// because getFirstChild is not checked for them; the EXCLUDE_*, RUNMODE
						// and BUSI_EVENT elements may be empty and then stay null.
						schName = schChildNode.getFirstChild().getNodeValue();
					}
					if (schChildNode.getNodeName().equalsIgnoreCase("OWNER")) {
						// OWNER must carry a TYPE attribute and SCHEDULE_OBJ must carry id, name
						// and type attributes, or the lookup fails for the whole batch.
						ownerType = schChildNode.getAttributes().getNamedItem("TYPE").getNodeValue();
						owner = schChildNode.getFirstChild().getNodeValue();
					}
					if (schChildNode.getNodeName().equalsIgnoreCase("START_DATE")) {						
						startDateStr = schChildNode.getFirstChild().getNodeValue();
					}
					if (schChildNode.getNodeName().equalsIgnoreCase("START_TIME")) {
						startTimeStr = schChildNode.getFirstChild().getNodeValue();
					}
					if (schChildNode.getNodeName().equalsIgnoreCase("INTERVAL")) {
						interval = schChildNode.getFirstChild().getNodeValue();
					}
					/*** To set the Exclude Date and Time ***/
					if (schChildNode.getNodeName().equalsIgnoreCase("EXCLUDE_START_DAY") && schChildNode.getFirstChild() != null) {
						excludeStartDay = schChildNode.getFirstChild().getNodeValue();
					}
					if (schChildNode.getNodeName().equalsIgnoreCase("EXCLUDE_END_DAY") && schChildNode.getFirstChild() != null) {
						excludeEndDay = schChildNode.getFirstChild().getNodeValue();
					}
					if (schChildNode.getNodeName().equalsIgnoreCase("EXCLUDE_START_TIME") && schChildNode.getFirstChild() != null) {
						excludeStartTime = schChildNode.getFirstChild().getNodeValue();
					}
					if (schChildNode.getNodeName().equalsIgnoreCase("EXCLUDE_END_TIME") && schChildNode.getFirstChild() != null) {
						excludeEndTime = schChildNode.getFirstChild().getNodeValue();
					}
					if (schChildNode.getNodeName().equalsIgnoreCase("RUNMODE") && schChildNode.getFirstChild() != null) {
						runMode = schChildNode.getFirstChild().getNodeValue();
					}
					if (schChildNode.getNodeName().equalsIgnoreCase("SCHEDULE_OBJ")) {
						schObjID = schChildNode.getAttributes().getNamedItem("id").getNodeValue();
						schObjName = schChildNode.getAttributes().getNamedItem("name").getNodeValue();
						schObjType = schChildNode.getAttributes().getNamedItem("type").getNodeValue();
					}
					
					//Business Event
					if (schChildNode.getNodeName().equalsIgnoreCase("BUSI_EVENT") && schChildNode.getFirstChild() != null) {
						businessEvent = schChildNode.getFirstChild().getNodeValue();						
						System.out.println("ScheduleInfoEJB.modifyInfo() BUSI_EVENT :["+businessEvent+"]");
					}
				}

				BaseLogger.log("3",null,null,"excludeStartDay :: ["+excludeStartDay+"] excludeEndDay :: ["+excludeEndDay+	"] excludeStartTime :: ["+excludeStartTime+"] excludeEndTime :: ["+excludeEndTime+"]");				
				if (action.equalsIgnoreCase("update")) {
					
					// INTERVAL is a reserved word in MySQL and must be quoted with backticks
					// there. The other statement differs only in that quoting, so the two must be
					// kept in step when columns change.
					if("mysql".equalsIgnoreCase(CommonConstants.DB_NAME))
					{
						updateSQL = "UPDATE SCHEDULES_INFO SET SCHEDULE_NAME = ?,SCHEDULE_TYPE = ?,OWNER = ?,OWNER_TYPE = ?,START_DATE = ?,"
							+ "START_TIME = ?,`INTERVAL` = ?,RUNMODE = ?,SCHEDULE_OBJ_ID = ?,SCHEDULE_OBJ_NAME = ?,SCHEDULE_OBJ_TYPE = ?,USERINFO_XML = ?,"
							+ "ACTUALPARAMETERS = ? , EXCLUDE_START_DAY = ? , EXCLUDE_END_DAY = ? , EXCLUDE_START_TIME = ? , EXCLUDE_END_TIME = ?, BUSI_EVENT = ?"
							+ " WHERE SCHEDULE_ID = ? AND APP_SERVER_IP = ? ";
					}
					else
					{
						updateSQL = "UPDATE SCHEDULES_INFO SET SCHEDULE_NAME = ?,SCHEDULE_TYPE = ?,OWNER = ?,OWNER_TYPE = ?,START_DATE = ?,"
							+ "START_TIME = ?,INTERVAL = ?,RUNMODE = ?,SCHEDULE_OBJ_ID = ?,SCHEDULE_OBJ_NAME = ?,SCHEDULE_OBJ_TYPE = ?,USERINFO_XML = ?,"
							+ "ACTUALPARAMETERS = ? , EXCLUDE_START_DAY = ? , EXCLUDE_END_DAY = ? , EXCLUDE_START_TIME = ? , EXCLUDE_END_TIME = ?, BUSI_EVENT = ?"
							+ " WHERE SCHEDULE_ID = ? AND APP_SERVER_IP = ? ";
					}

					// Parameters 19 and 20 bind the WHERE clause, so an update only touches rows
					// registered from this application server. An id that has no such row is left
					// unchanged without any error.
					pstmt = conn.prepareStatement(updateSQL);
					pstmt.setString(1, schName);
					pstmt.setString(2, schType);
					pstmt.setString(3, owner);
					pstmt.setString(4, ownerType);
					pstmt.setString(5, startDateStr);
					pstmt.setString(6, startTimeStr);
					pstmt.setString(7, interval);
					pstmt.setString(8, runMode);
					pstmt.setString(9, schObjID);
					pstmt.setString(10, schObjName);
					pstmt.setString(11, schObjType);
					pstmt.setString(12, userInfoXML);
					pstmt.setString(13, actParmXML);
					pstmt.setString(14, excludeStartDay);
					pstmt.setString(15, excludeEndDay);
					pstmt.setString(16, excludeStartTime);
					pstmt.setString(17, excludeEndTime);
					pstmt.setString(18, businessEvent);
					
					
					// The enterprise value is written only on register, so an update keeps the
					// enterprise stored when the schedule was first registered.
					pstmt.setString(19, schID);					
					pstmt.setString(20, appServerIP);
					pstmt.executeUpdate();
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					// Each schedule is committed on its own, so if a later schedule fails, the
					// earlier ones in the same call stay written.
					conn.commit();				
				} else if (action.equalsIgnoreCase("register")) {
					BaseLogger.log("3",null,null,"insert query............");
					if("mysql".equalsIgnoreCase(CommonConstants.DB_NAME))
					{
						updateSQL = "INSERT INTO SCHEDULES_INFO (SCHEDULE_ID,SCHEDULE_NAME,SCHEDULE_TYPE,OWNER,OWNER_TYPE,START_DATE,START_TIME,`INTERVAL`,"
							+ "RUNMODE,SCHEDULE_OBJ_ID,SCHEDULE_OBJ_NAME,SCHEDULE_OBJ_TYPE,USERINFO_XML,ACTUALPARAMETERS,APP_SERVER_IP,EXCLUDE_START_DAY,EXCLUDE_END_DAY,EXCLUDE_START_TIME,EXCLUDE_END_TIME,BUSI_EVENT,ENTERPRISE)"
							+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					}
					else
					{
						updateSQL = "INSERT INTO SCHEDULES_INFO (SCHEDULE_ID,SCHEDULE_NAME,SCHEDULE_TYPE,OWNER,OWNER_TYPE,START_DATE,START_TIME,INTERVAL,"
							+ "RUNMODE,SCHEDULE_OBJ_ID,SCHEDULE_OBJ_NAME,SCHEDULE_OBJ_TYPE,USERINFO_XML,ACTUALPARAMETERS,APP_SERVER_IP,EXCLUDE_START_DAY,EXCLUDE_END_DAY,EXCLUDE_START_TIME,EXCLUDE_END_TIME,BUSI_EVENT,ENTERPRISE)"
							+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					}
					// Bind order here follows the INSERT column list, in which APP_SERVER_IP sits
					// between ACTUALPARAMETERS and the exclude columns, not the order used by the
					// UPDATE.
					pstmt = conn.prepareStatement(updateSQL);					
					pstmt.setString(1, schID);
					pstmt.setString(2, schName);
					pstmt.setString(3, schType);
					pstmt.setString(4, owner);
					pstmt.setString(5, ownerType);
					pstmt.setString(6, startDateStr);
					pstmt.setString(7, startTimeStr);
					pstmt.setString(8, interval);
					pstmt.setString(9, runMode);
					pstmt.setString(10, schObjID);
					pstmt.setString(11, schObjName);
					pstmt.setString(12, schObjType);
					pstmt.setString(13, userInfoXML);
					pstmt.setString(14, actParmXML);
					pstmt.setString(15, appServerIP);
					pstmt.setString(16, excludeStartDay);
					pstmt.setString(17, excludeEndDay);
					pstmt.setString(18, excludeStartTime);
					pstmt.setString(19, excludeEndTime);
					pstmt.setString(20, businessEvent);			
					pstmt.setString(21, enterprise);
					pstmt.executeUpdate();
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					conn.commit();
				}
			}
			// The connection is closed here on success. The finally block repeats the close for
			// the failure path, and the null checks keep it from closing twice.
			if (conn != null) {
				conn.close();
				conn = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
