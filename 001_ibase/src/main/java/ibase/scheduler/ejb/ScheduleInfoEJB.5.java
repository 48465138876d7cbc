package ibase.scheduler.ejb;

import ibase.scheduler.utility.ScheduleModel;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import javax.ejb.Stateless;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class ScheduleInfoEJB implements ScheduleInfoLocal, ScheduleInfoRemote {
	static HashMap scheduleinfoMap = new HashMap();

	static String regSchId = "";	
	@Override
	public String automateSchedule(final String schXmlStr,final String owner)throws RemoteException, BaseException{

		String registeredXmlStr = null;
		try {
			BaseLogger.log("3", null, null,"\n\n$$$$$$$$****************AUTOMATING SCHDULER (SINGLE PARAMETER)**********************************\n");
			E12GenericUtility genericUtility = new E12GenericUtility();
			Document regSchDom = genericUtility.parseString(schXmlStr);
			Node regSheduleNode = regSchDom.getElementsByTagName("SCHEDULE").item(0);

			String genId = regSheduleNode.getAttributes().getNamedItem("id")
					.getNodeValue();
			// An id that is missing, empty or the literal text "null" is replaced with a newly
			// generated one written back into the DOM. A SCHEDULE element with no id attribute at
			// all fails earlier with a NullPointerException.
			if (genId == null || "null".equalsIgnoreCase(genId) || genId.length() == 0) {
				genId = generateScheduleId();
				regSheduleNode.getAttributes().getNamedItem("id").setNodeValue(
						genId);
			}

			// regSchId and scheduleinfoMap are static, so every bean instance and every caller
			// shares them. regSchId keeps only the most recent id.
			regSchId=genId;
			regSheduleNode.getAttributes().getNamedItem("id").setNodeValue(
					genId);
			
			ScheduleModel schModel = new ScheduleModel(regSchDom);
			// The model is cached before the database save, so the cache entry stays even if the
			// save fails.
			scheduleinfoMap.put(genId, schModel);
			// The existence check and the save use separate connections, so the insert or update
			// choice can be stale if another caller registers the same id in between.
			if (checkScheduleExist(genId)) {
				BaseLogger.log("3", null, null,"Inside automateSchedule:saveScheduleToDB");
				saveScheduleToDB("update",regSchDom);
			} else {
				BaseLogger.log("3", null, null,"Inside automateSchedule:saveScheduleToDB");
				saveScheduleToDB("insert",regSchDom);
			}

//Code Start for Schedule list after register....

			if(owner !=null && owner.trim().length() >0 )
				registeredXmlStr = getSchedulesNameAfterReg(owner);
			else
				registeredXmlStr = getSchedulesNameAfterReg();

            // Callers receive this placeholder text instead of null when the list lookup gives
            // nothing.
            if(registeredXmlStr==null)
                  registeredXmlStr = "getSchedulesNameAfterReg not returned Value";

//Code END for Schedule list after register....

			return registeredXmlStr;
		} catch (BaseException be) {
			BaseLogger.log("0", null, null,"BaseException:<ScheduleInfoEJB><registerSchedule(String schXmlStr)>"
									+ be.getMessage());
			throw be;
		} catch (Exception e) {
			// Any non-BaseException, including DOM NullPointerExceptions from a malformed
			// document, is wrapped so that callers see only BaseException.
			throw new BaseException(e);
		}
	}// END automateSchedule

	/**
	 * Returns true when any SCHEDULES row has this id, on any server IP.
	 */
	private boolean checkScheduleExist(String schId)throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean isSchExist = false;
		try {
			ConnDriver mConnDriver = new ConnDriver();
			conn = mConnDriver.getConnectDB("Driver");
			String sqlQuery = "SELECT SCHEDULE_ID FROM SCHEDULES WHERE SCHEDULE_ID = ?";
			stmt = conn.prepareStatement(sqlQuery);
			stmt.setString(1, schId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				isSchExist = true;
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("0", null, null,"Exception :ScheduleInfoEJB :checkScheduleExist :==>\n"
							+ e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		BaseLogger.log("2", null, null, "isSchExist [" + isSchExist + "]");
		return isSchExist;
	}

	private void saveScheduleToDB(String action, Document regSchDom)throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			String schName = null;
			String schStartDate = null;
			String schStartTime = null;
			String schLastSchFireOn = null;
			String schNextDueDate = null;
			String schInterval = null;
			String schStatus = null;
			String appServerIP = getAppServerIPAddr();
			Node regSchNode = regSchDom.getElementsByTagName("SCHEDULE")
					.item(0);
			String schId = regSchNode.getAttributes().getNamedItem("id")
					.getNodeValue();
			NodeList schldNodePropList = regSchNode.getChildNodes();
			int noOfSchldProp = schldNodePropList.getLength();
			// Only child elements that have a first child are read, so an empty element leaves its
			// field null. A repeated element overwrites the earlier value. Unknown element names
			// are ignored.
			for (int schldCtr = 0; schldCtr < noOfSchldProp; schldCtr++) {
				Node schldPropNode = schldNodePropList.item(schldCtr);
				if (schldPropNode != null
						&& schldPropNode.getFirstChild() != null) {
					String schldPropName = schldPropNode.getNodeName();
					if ("NAME".equals(schldPropName)) {
						schName = schldPropNode.getFirstChild().getNodeValue();
					} else if ("START_DATE".equals(schldPropName)) {
						schStartDate = schldPropNode.getFirstChild()
								.getNodeValue();
					} else if ("START_TIME".equals(schldPropName)) {
						schStartTime = schldPropNode.getFirstChild()
								.getNodeValue();
					} else if ("LAST_SCH_FIRE_ON".equals(schldPropName)) {
						schLastSchFireOn = schldPropNode.getFirstChild()
								.getNodeValue();
					} else if ("NEXT_DUE_DATE".equals(schldPropName)) {
						schNextDueDate = schldPropNode.getFirstChild()
								.getNodeValue();
					} else if ("INTERVAL".equals(schldPropName)) {
						schInterval = schldPropNode.getFirstChild()
								.getNodeValue();
					} else if ("STATUS".equals(schldPropName)) {
						schStatus = schldPropNode.getFirstChild()
								.getNodeValue();
					}
				}
			}/*END FOR*/
			ConnDriver mConnDriver = new ConnDriver();
			conn = mConnDriver.getConnectDB("Driver");
			String strDateformat = getDate(schStartDate);
			BaseLogger.log("3", null, null,"TIMESTAMP:["+ strDateformat + " " + (schStartTime + ":00") + "]");
			String sqlQuery=null;
			if (action.equals("insert")) {
				// LAST_SCH_FIRE_ON must hold epoch milliseconds as a decimal string. A missing
				// element leaves it null, and Long.valueOf then throws NumberFormatException,
				// which the catch below only logs, so no row is written.
				long lastFiredOn = Long.valueOf(schLastSchFireOn).longValue();
				Timestamp st = new Timestamp(lastFiredOn);
				BaseLogger.log("3", null, null,"Last Fired Date & time"+ st);
				sqlQuery = "INSERT INTO SCHEDULES "
						+ "(SCHEDULE_ID,DESCR,SCHEDULE_TYPE,LAST_FIRED_ON,REP_FREQ,"
						+ "START_DATE,END_DATE,LAST_FIRED_DATE,NEXT_DUE_DATE,APP_SERVER_IP) "
						+ "VALUES(?,?,?,?,?,?,?,?,?,?)";
				pstmt = conn.prepareStatement(sqlQuery);
				pstmt.setString(1, schId);
				pstmt.setString(2, schName);
				// The STATUS element is stored in SCHEDULE_TYPE; getAllScheduledFromDB reads that
				// column back as both schtype and STATUS.
				pstmt.setString(3, schStatus);
				pstmt.setString(4, schLastSchFireOn);
				pstmt.setString(5, schInterval);
				// START_DATE and END_DATE both get the same start timestamp. START_DATE must parse
				// through getDate, and START_TIME must be "HH:mm", so that appending ":00" gives
				// the "yyyy-mm-dd hh:mm:ss" form Timestamp.valueOf requires; any other shape
				// throws IllegalArgumentException.
				pstmt.setTimestamp(6, Timestamp.valueOf(strDateformat + " "	+ (schStartTime + ":00")));
				pstmt.setTimestamp(7, Timestamp.valueOf(strDateformat + " "	+ (schStartTime + ":00")));
				pstmt.setTimestamp(8, st);
				// NEXT_DUE_DATE is always stored as null on insert, whatever the document holds.
				pstmt.setTimestamp(9, null);
				pstmt.setString(10, appServerIP);
				int result = pstmt.executeUpdate();
				if (result < 1) {
					BaseLogger.log("3", null, null,
							"Scheduler Table NOT Updated :" + result);
				}
				
			} else if (action.equals("update")) {
				long lastFiredOn = Long.valueOf(schLastSchFireOn).longValue();
				Timestamp st = new Timestamp(lastFiredOn);
				// The update touches only the two last-fired columns and matches on this server's
				// IP as well as the id. A row that exists under another server's IP therefore
				// updates nothing, yet checkScheduleExist reported it present, so no insert
				// happens either.
				sqlQuery = "UPDATE SCHEDULES SET LAST_FIRED_ON = ? , LAST_FIRED_DATE=? "
						+ "WHERE SCHEDULE_ID = ? AND APP_SERVER_IP = ?";
				pstmt = conn.prepareStatement(sqlQuery);
				pstmt.setString(1, schLastSchFireOn);
				pstmt.setTimestamp(2, st);
				pstmt.setString(3, schId);
				pstmt.setString(4, appServerIP);
				int result = pstmt.executeUpdate();
				if (result < 1) {
					BaseLogger.log("3", null, null,	"Scheduler Table NOT Updated :" + result);
				}
			}
			// pstmt stays null when action is neither "insert" nor "update", and this close then
			// throws into the catch below.
			pstmt.close();
			pstmt = null;
			// The commit runs only when no step above threw; on an exception the connection is
			// closed without a commit.
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("0", null, null,"Exception :ScheduleInfoEJB :saveScheduleToDB :==>\n"+ e);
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
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getAllScheduledFromDB() throws RemoteException, BaseException {
		BaseLogger.log("2", null, null, "Alex getAllScheduledFromDB()--");
		String allScheduleStr = null;
		Connection conn = null;
		PreparedStatement pstmtSch = null;
		try {

			StringBuffer schBuffer = new StringBuffer();
			schBuffer.append("<ROOT><SCHEDULES>");
			ConnDriver mConnDriver = new ConnDriver();
			conn = mConnDriver.getConnectDB("Driver");
			// Only schedules that have a SCHEDULES_INFO row and are registered under this server's
			// IP are returned. With no matches the result is an empty <SCHEDULES/> wrapper.
			String sqlQuery = "SELECT SI.SCHEDULE_ID, SI.SCHEDULE_NAME, " +
					"SI.OWNER, SI.OWNER_TYPE, SI.START_DATE, SI.START_TIME, SI.INTERVAL, "+
					"SI.RUNMODE, SI.SCHEDULE_OBJ_ID, SI.SCHEDULE_OBJ_NAME, SI.SCHEDULE_OBJ_TYPE, " +
					"SI.USERINFO_XML, SI.ACTUALPARAMETERS, SC.DESCR, SC.SCHEDULE_TYPE, SC.LAST_FIRED_ON, " +
					"SC.REP_FREQ, SC.END_DATE, SC.LAST_FIRED_DATE, SC.NEXT_DUE_DATE, SI.EXCLUDE_START_DAY, " +
					"SI.EXCLUDE_START_TIME, SI.EXCLUDE_END_DAY, SI.EXCLUDE_END_TIME, SI.BUSI_EVENT "+
					"FROM SCHEDULES_INFO SI, SCHEDULES SC " +
					"where SI.SCHEDULE_ID = SC.SCHEDULE_ID AND SC.APP_SERVER_IP = ?";
			String appServerIP = getAppServerIPAddr();
			pstmtSch = conn.prepareStatement(sqlQuery);
			pstmtSch.setString(1, appServerIP);
			ResultSet rsSch = pstmtSch.executeQuery();
			while (rsSch.next()) {
				// Values inside attributes are not escaped, so a quote or "<" in the data breaks
				// the XML. CDATA sections break if a value contains "]]>".
				schBuffer.append("<SCHEDULE id=\""+checkNull(rsSch.getString("SCHEDULE_ID"))+"\" schtype=\""+checkNull(rsSch.getString("SCHEDULE_TYPE"))+"\">");				
				schBuffer.append("<NAME><![CDATA["+checkNull(rsSch.getString("SCHEDULE_NAME"))+"]]></NAME>");
				schBuffer.append("<SCHEDULEINFO/>");
				schBuffer.append("<OWNER TYPE=\""+checkNull(rsSch.getString("OWNER_TYPE"))+"\"><![CDATA["+checkNull(rsSch.getString("OWNER"))+"]]></OWNER>");
				schBuffer.append("<START_DATE><![CDATA["+checkNull(rsSch.getString("START_DATE"))+"]]></START_DATE>");
				schBuffer.append("<START_TIME><![CDATA["+checkNull(rsSch.getString("START_TIME"))+"]]></START_TIME>");
				// LAST_SCH_FIRE_ON is read back from LAST_FIRED_DATE, the timestamp column, not
				// from the millisecond string stored in LAST_FIRED_ON.
				schBuffer.append("<LAST_SCH_FIRE_ON><![CDATA["+checkNull(rsSch.getString("LAST_FIRED_DATE"))+"]]></LAST_SCH_FIRE_ON>");
				schBuffer.append("<NEXT_DUE_DATE><![CDATA["+checkNull(rsSch.getString("NEXT_DUE_DATE"))+"]]></NEXT_DUE_DATE>");
				schBuffer.append("<INTERVAL><![CDATA["+checkNull(rsSch.getString("INTERVAL"))+"]]></INTERVAL>");
				// Concatenating null writes the literal text "null" into these elements.
				schBuffer.append("<SCHEDULE_SEQ><![CDATA["+null+"]]></SCHEDULE_SEQ>");
				schBuffer.append("<EXCEPTION_TYPE><![CDATA["+null+"]]></EXCEPTION_TYPE>");
				schBuffer.append("<CRITERIA><![CDATA["+null+"]]></CRITERIA>");
				schBuffer.append("<DEBUG_MODE><![CDATA["+null+"]]></DEBUG_MODE>");
				schBuffer.append("<STATUS><![CDATA["+checkNull(rsSch.getString("SCHEDULE_TYPE"))+"]]></STATUS>");
				schBuffer.append("<EXCLUDE_START_DAY><![CDATA["+checkNull(rsSch.getString("EXCLUDE_START_DAY"))+"]]></EXCLUDE_START_DAY>");
				schBuffer.append("<EXCLUDE_START_TIME><![CDATA["+checkNull(rsSch.getString("EXCLUDE_START_TIME"))+"]]></EXCLUDE_START_TIME>");
				schBuffer.append("<EXCLUDE_END_DAY><![CDATA["+checkNull(rsSch.getString("EXCLUDE_END_DAY"))+"]]></EXCLUDE_END_DAY>");
				schBuffer.append("<EXCLUDE_END_TIME><![CDATA["+checkNull(rsSch.getString("EXCLUDE_END_TIME"))+"]]></EXCLUDE_END_TIME>");
				schBuffer.append("<BUSI_EVENT><![CDATA["+checkNull(rsSch.getString("BUSI_EVENT"))+"]]></BUSI_EVENT>");

				// USERINFO_XML and ACTUALPARAMETERS are stored XML fragments appended unescaped,
				// so they must be well-formed on their own.
				schBuffer.append(checkNull(rsSch.getString("USERINFO_XML")));
				schBuffer.append("<RUNMODE><![CDATA["+checkNull(rsSch.getString("RUNMODE"))+"]]></RUNMODE>");
				schBuffer.append("<SCHEDULE_OBJ id=\""+checkNull(rsSch.getString("SCHEDULE_OBJ_ID"))+"\" name=\""+checkNull(rsSch.getString("SCHEDULE_OBJ_NAME"))+"\" type=\""+checkNull(rsSch.getString("SCHEDULE_OBJ_TYPE"))+"\">");
				schBuffer.append(checkNull(rsSch.getString("ACTUALPARAMETERS")));
				schBuffer.append("</SCHEDULE_OBJ></SCHEDULE>");

			}/*end while loop*/
			if (pstmtSch != null) {
				pstmtSch.close();
				pstmtSch = null;
			}
			if (rsSch != null) {
				rsSch.close();
				rsSch = null;
			}
			schBuffer.append("</SCHEDULES></ROOT>");
			allScheduleStr = schBuffer.toString();

		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			throw new BaseException(e);
		} finally {
			try {
				if (pstmtSch != null) {
					pstmtSch.close();
					pstmtSch = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return allScheduleStr;
	}/*End getAllScheduledFromDB*/

	
}/*End class*/
