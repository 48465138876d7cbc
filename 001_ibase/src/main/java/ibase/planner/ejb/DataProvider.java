/*
 * Moves a salesperson plan row to a new date and time slot; saveData is the entry point of this
 * stateless EJB. saveData builds a WHERE clause from colon-separated key names, values and types.
 * It refuses the change when isConfirmed finds the record confirmed, and asks validatePlan for a
 * business-rule error; only on an empty answer does it check the new slot against the person's
 * other plans that day and run the UPDATE. When the CUST_WISE_PLAN property read by bifurStatus is
 * not Y and the object is a plan screen, updateBifur merges the plan's place and customer rows
 * into the target date's header on the same connection, which saveData commits or rolls back once
 * at the end, while isConfirmed and validatePlan each open and close their own.
 */
package ibase.planner.ejb;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.ejb.Stateless;
import javax.naming.InitialContext;

@Stateless
public class DataProvider implements DataProviderLocal, DataProviderRemote {

	/**
	 * Database type name handed to TransIDGenerator in getUniqueKey; saveData and validatePlan
	 * read CommonConstants.DB_NAME directly.
	 */
	protected static String database = CommonConstants.DB_NAME ;

	/**
	 * Returns "Transaction updated." after a successful update, the PLANCONF message when the
	 * record is confirmed, a validation or ISDBOVERLA message when the move is refused, or "ERROR"
	 * after any exception. The key name, value and type arguments are matching colon-separated
	 * lists.
	 */
	@Override
	public String saveData(String objName, String primaryKeyCol, String primaryKeyType, String pkFldValue,
			String tableName, String startDateCol, String updStartDate, String endDateCol, String updEndDate,
			String startTimeCol, String updStartTime, String endTimeCol, String updEndTime, String loginCode,
			String remoteHost, UserInfoBean userInfo) throws RemoteException, Exception {
		// Salesperson the plan is for; it is still empty when the PLANCONF lookup runs and is
		// filled from SPRS_PLAN before validation and the day's overlap query.
		String sprsCodeFor = "";
		// Decides in the finally block whether the connection is rolled back or committed; set by
		// either catch or by a result from updateBifur that is neither empty nor a success text.
		boolean isError = false;
		String retString = "";
		Connection conn = null;
		Statement stmt = null;
		PreparedStatement pStmt = null;
		String transDB = "";

		try {

			transDB = userInfo.getTransDB();
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			InitialContext ctx = new InitialContext(p);
			ITMDBAccessEJB itmDBAccess = new ITMDBAccessEJB();
			String dbName = CommonConstants.DB_NAME;
			// A confirmed record is never changed: only the PLANCONF message is fetched, and conn
			// stays null, so the finally block has nothing to commit or close.
			if (isConfirmed(objName, primaryKeyCol, pkFldValue, primaryKeyType, userInfo)) {
				BaseLogger.log("9", userInfo, null, "confirmed........");
				retString = itmDBAccess.getErrorString("", "PLANCONF", sprsCodeFor);
			} else {
				String whereString = "";
				// Composite key: the three lists are split on ':' and read by position. For
				// example, names PLAN_ID:LINE_NO, values P1:2 and types CHAR:NUMBER give PLAN_ID =
				// 'P1'  AND LINE_NO = 2. A value or type list shorter than the name list throws,
				// and the method ends in ERROR.
				if (primaryKeyCol.indexOf(":") != -1) {
					String[] pkName = primaryKeyCol.split(":");
					String[] pkValue = pkFldValue.split(":");
					String[] pkType = primaryKeyType.split(":");
					for (int i = 0; i < pkName.length; i++) {

						if (i == 0) {
							// Character and date types are quoted by sqlLiteral. Every other type
							// must parse as a number in sqlNumber, or the call throws before any
							// SQL is built.
							if (pkType[i].trim().equalsIgnoreCase("CHAR") || pkType[i].trim().equalsIgnoreCase("VARCHAR")
									|| pkType[i].trim().equalsIgnoreCase("VARCHAR2")
									|| pkType[i].trim().equalsIgnoreCase("DATE"))
								whereString = pkName[i].trim() + " = " + sqlLiteral(pkValue[i].trim()) + " ";
							else
								whereString = pkName[i].trim() + " = " + sqlNumber(pkValue[i].trim());
						} else {
							if (pkType[i].trim().equalsIgnoreCase("CHAR") || pkType[i].trim().equalsIgnoreCase("VARCHAR")
									|| pkType[i].trim().equalsIgnoreCase("VARCHAR2")
									|| pkType[i].trim().equalsIgnoreCase("DATE"))
								whereString = whereString + " AND " + pkName[i].trim() + " = "
										+ sqlLiteral(pkValue[i].trim()) + " ";
							else
								whereString = whereString + " AND " + pkName[i].trim() + " = "
										+ sqlNumber(pkValue[i].trim());
						}
					}
				} else {
					// Single key: the same quoting rule applies, but the value is not trimmed as
					// it is in the composite branch.
					if (primaryKeyType.equalsIgnoreCase("CHAR") || primaryKeyType.equalsIgnoreCase("VARCHAR")
							|| primaryKeyType.equalsIgnoreCase("VARCHAR2")
							|| primaryKeyType.equalsIgnoreCase("DATE"))
						whereString = primaryKeyCol + " = " + sqlLiteral(pkFldValue) + " ";
					else
						whereString = primaryKeyCol + " = " + sqlNumber(pkFldValue) + " ";
				}
				BaseLogger.log("3", userInfo, null, "whereString [" + whereString + "]");
				ConnDriver connDriver = new ConnDriver();
				// This connection is passed to updateBifur as well, so the plan update and the
				// merge are committed or rolled back together in finally.
				conn = connDriver.getConnectDB(transDB);
				// Reads the salesperson from the plan row the key points at. With no matching row
				// sprsCodeFor stays empty, and the later date queries are bound with an empty
				// code.
				String salesPersonSql = " SELECT SPRS_CODE__FOR FROM SPRS_PLAN  WHERE " + whereString + "";
				PreparedStatement pStmtPlanFor = conn.prepareStatement(salesPersonSql);
				ResultSet rsSprsCode = pStmtPlanFor.executeQuery();
				if (rsSprsCode.next()) {
					sprsCodeFor = rsSprsCode.getString("SPRS_CODE__FOR");
				}

				if (rsSprsCode != null) {
					rsSprsCode.close();
					rsSprsCode = null;
				}

				if (pStmtPlanFor != null) {
					pStmtPlanFor.close();
					pStmtPlanFor = null;
				}

				// validatePlan opens its own connection and returns an empty string when the move
				// is allowed; any other text skips every update below and is returned as the
				// result.
				retString = validatePlan(objName, primaryKeyCol, primaryKeyType, pkFldValue, tableName, startDateCol,
						updStartDate, endDateCol, updEndDate, startTimeCol, updStartTime, endTimeCol, updEndTime,
						loginCode, remoteHost, whereString, sprsCodeFor, userInfo);

				// eof validate
				BaseLogger.log("3", userInfo, null, "after planValidation method retString =[" + retString + "]");

				// Only an empty validation result leads to the update; otherwise the finally block
				// commits with nothing pending.
				if (retString.trim().length() == 0) {
					BaseLogger.log("3", userInfo, null,
							"after planValidation method inside ifff retString =[" + retString + "]");
					stmt = conn.createStatement();
					// Read once before any update. A missing property or a failed read gives an
					// empty string, which is not Y and so lets updateBifur run.
					String planBifurStatus = bifurStatus(conn);
					Calendar calDate = Calendar.getInstance();
					// sysDate is later passed to Timestamp.valueOf, so the configured DB date-time
					// format must produce the JDBC yyyy-mm-dd hh:mm:ss form, or the update ends in
					// ERROR.
					DateFormat df = new SimpleDateFormat(new E12GenericUtility().getDBDateTimeFormat());
					String sysDate = (df.format(calDate.getTime()));

					BaseLogger.log("3", userInfo, null, "whereString [" + whereString + "]");
					BaseLogger.log("3", userInfo, null, "tableName [" + tableName + "]");

					BaseLogger.log("3", userInfo, null, "startDateCol [" + startDateCol + "]");
					BaseLogger.log("3", userInfo, null, "updStartDate [" + updStartDate + "]");
					BaseLogger.log("3", userInfo, null, "endDateCol [" + endDateCol + "]");
					BaseLogger.log("3", userInfo, null, "loginCode [" + loginCode + "]");
					BaseLogger.log("3", userInfo, null, "remoteHost [" + remoteHost + "]");

					E12GenericUtility genericUtility = new E12GenericUtility();
					// Both time values must be hour:minute text. Without a colon indexOf returns
					// -1 and substring throws; non-numeric parts fail in parseInt. Either way the
					// method returns ERROR before anything is written.
					int startTimePosition = updStartTime.indexOf(':');
					int endTimePosition = updEndTime.indexOf(':');
					String strHour = updStartTime.substring(0, startTimePosition).trim();
					String strMinute = updStartTime.substring(startTimePosition + 1, updStartTime.length()).trim();
					String endHour = updEndTime.substring(0, endTimePosition).trim();
					String endMinute = updEndTime.substring(endTimePosition + 1, updEndTime.length()).trim();
					Calendar dbStart = Calendar.getInstance();
					Calendar dbEnd = Calendar.getInstance();
					Calendar endCalc = Calendar.getInstance();
					Calendar stCalc = Calendar.getInstance();
					boolean isDbTimeOverlap = false;
					int currentHour = Integer.parseInt(endHour);
					int currentMinute = Integer.parseInt(endMinute);
					int startHour = Integer.parseInt(strHour);
					int startMinute = Integer.parseInt(strMinute);
					BaseLogger.log("3", userInfo, null,
							"currentHour [" + currentHour + "]" + "currentMinute[" + currentMinute + "]");
					Date currentTimeEnd = null;
					Date currentStartTime = null;
					Date dbStartTime = null;
					Date dbEndTime = null;
					// All four calendars are set to the same fixed year, month 2 and day 5, so the
					// Date comparisons below turn on the hour and minute set here rather than on
					// the real dates.
					endCalc.set(Calendar.YEAR, 2, 5, currentHour, currentMinute);
					stCalc.set(Calendar.YEAR, 2, 5, startHour, startMinute);
					currentTimeEnd = endCalc.getTime();
					currentStartTime = stCalc.getTime();
					BaseLogger.log("3", userInfo, null,
							" currentTimecurrent[" + currentTimeEnd + "]startTime[" + currentStartTime + "]");
					StringBuilder sql = null;
					// For DB2 both dates arrive as dd-MMM-yyyy text. They are rewritten into the
					// application format and then into the database format before they are bound
					// below and in the overlap query.
					if (dbName.equalsIgnoreCase("DB2")) {
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
						SimpleDateFormat sdf1 = new SimpleDateFormat(genericUtility.getApplDateFormat());

						updStartDate = sdf1.format(sdf.parse(updStartDate));
						updStartDate = genericUtility.getValidDateTimeString(updStartDate,
								genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
						updEndDate = sdf1.format(sdf.parse(updEndDate));
						updEndDate = genericUtility.getValidDateTimeString(updEndDate,
								genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
					}

					// The UPDATE is built in pieces: the start date, then an optional end date and
					// the time columns, then either the audit columns or nothing. The binds
					// further down follow the same order.
					sql = new StringBuilder(
							"UPDATE " + tableName + " SET " + startDateCol + "= ? ");

					String timeFilter = "";

					// Time columns are set only when both names are non-empty; if either is
					// missing, both are dropped.
					if (startTimeCol != null && !"".equalsIgnoreCase(startTimeCol) && endTimeCol != null
							&& !"".equalsIgnoreCase(endTimeCol)) {
						timeFilter = ", " + startTimeCol + "= ?, " + endTimeCol + "= ? ";
					}
					// For the two plan objects the time columns are always written, overriding the
					// test above. The new slot is then checked against every plan of the same
					// salesperson on the new start date.
					if (objName.equalsIgnoreCase("SPRS_PLAN") || objName.equalsIgnoreCase("SPRS_PLAN_BIFUR")) {

						timeFilter = ", " + startTimeCol + "= ?, " + endTimeCol + "= ? ";
						String updPlanTimeStart = "";
						String updPlanTimeEnd = "";
						// Reads the plan's currently stored times, which are used below to pass
						// over the plan itself among the day's rows; with no row both stay empty.
						String sqlPlanTime = "SELECT PLAN_TIME_START,PLAN_TIME_END FROM SPRS_PLAN SPRS_PLAN WHERE "
								+ whereString + " ";
						BaseLogger.log("3", userInfo, null, "sql [" + sqlPlanTime + "]");
						ResultSet rs1 = stmt.executeQuery(sqlPlanTime);

						if (rs1.next()) {
							updPlanTimeStart = rs1.getString("PLAN_TIME_START");
							updPlanTimeEnd = rs1.getString("PLAN_TIME_END");
						}
						BaseLogger.log("3", userInfo, null,
								"updPlanTimeStart [" + updPlanTimeStart + "]" + "updPlanTimeEnd[" + updPlanTimeEnd
										+ "]");

						String planTimeSql = " SELECT PLAN_TIME_START,PLAN_TIME_END FROM SPRS_PLAN SPRS_PLAN "
								+ "WHERE SPRS_PLAN.PLAN_DATE= ? AND SPRS_PLAN.SPRS_CODE__FOR= ?";
						BaseLogger.log("3", userInfo, null, "sql [" + planTimeSql + "]");

						// Binds the new start date and the salesperson read earlier, so only that
						// one day is scanned.
						PreparedStatement pStmtPlanTime = conn.prepareStatement(planTimeSql);
						pStmtPlanTime.setString(1, updStartDate);
						pStmtPlanTime.setString(2, sprsCodeFor);
						ResultSet rs = pStmtPlanTime.executeQuery();

						// flag the new time slot if it clashes with another plan of the same day
						while (rs.next()) {
							String planTimeStart = rs.getString("PLAN_TIME_START");
							String planTimeEnd = rs.getString("PLAN_TIME_END");

							BaseLogger.log("3", userInfo, null,
									"updPlanTimeStart [" + updPlanTimeStart + "]" + "updPlanTimeEnd[" + updPlanTimeEnd
											+ "]");

							// A row is compared only if both its start and its end differ from the
							// plan's stored ones; a row sharing either value is passed over as the
							// plan being moved.
							if (planTimeStart != null && planTimeEnd != null
									&& !planTimeStart.trim().equals(updPlanTimeStart.trim())
									&& !planTimeEnd.trim().equals(updPlanTimeEnd.trim())) {

								int position = planTimeStart.indexOf(':');
								String dbStartHour = planTimeStart.substring(0, position).trim();
								String dbStartMinute = planTimeStart.substring(position + 1, planTimeStart.length())
										.trim();
								int dbStartHo = Integer.parseInt(dbStartHour);
								int dbStartMin = Integer.parseInt(dbStartMinute);
								dbStart.set(Calendar.YEAR, 2, 5, dbStartHo, dbStartMin);
								dbStartTime = dbStart.getTime();
								position = planTimeEnd.indexOf(':');
								String dbEndHour = planTimeEnd.substring(0, position).trim();
								String dbEndMinute = planTimeEnd.substring(position + 1, planTimeEnd.length()).trim();

								int dbEndHo = Integer.parseInt(dbEndHour);
								int dbEndMin = Integer.parseInt(dbEndMinute);
								dbEnd.set(Calendar.YEAR, 2, 5, dbEndHo, dbEndMin);

								dbEndTime = dbEnd.getTime();
								BaseLogger.log("3", userInfo, null,
										"dbStartTime [" + dbStartTime + "]" + "dbEndTime[" + dbEndTime + "]");
								if (dbStartTime != null && dbEndTime != null) {
									BaseLogger.log("3", userInfo, null,
											" dbStartTime[" + dbStartTime + "]" + "dbEndTime[" + dbEndTime + "]"
													+ "currentTime[" + currentTimeEnd + "]" + "currentStartTime["
													+ currentStartTime + "]");
									// Overlap cases, in order: the new end or start falls strictly
									// inside the row's slot, the new slot strictly covers it, the
									// two slots are identical, or any boundary is shared. For
									// example, a new 09:00-10:30 against an existing 10:30-12:00
									// matches only the last case, because touching ends count as a
									// clash.
									if ((currentTimeEnd.after(dbStartTime) && currentTimeEnd.before(dbEndTime))
											|| (currentStartTime.after(dbStartTime)
													&& currentStartTime.before(dbEndTime))) {
										isDbTimeOverlap = true;
									} else if (currentStartTime.before(dbStartTime) && currentTimeEnd.after(dbEndTime)) {
										isDbTimeOverlap = true;
									} else if (currentStartTime.equals(dbStartTime) && currentTimeEnd.equals(dbEndTime)) {
										isDbTimeOverlap = true;
									} else if ((currentStartTime.equals(dbStartTime))
											|| (currentStartTime.equals(dbEndTime))
											|| (currentTimeEnd.equals(dbStartTime))
											|| (currentTimeEnd.equals(dbEndTime))) {
										isDbTimeOverlap = true;
									}
								}
							}
						}
						rs.close();
						pStmtPlanTime.close();
					}
					// No clash: the UPDATE is finished and run. On a clash nothing is written, and
					// the ISDBOVERLA message is returned with isError still false.
					if (isDbTimeOverlap == false) {
						// When start and end share one column (for example both PLAN_DATE), the
						// SQL becomes UPDATE T SET PLAN_DATE= ? , PLAN_TIME_START= ?,
						// PLAN_TIME_END= ? , CHG_DATE = ? , CHG_USER = ? , CHG_TERM = ? WHERE ...,
						// with six parameters. With two date columns the end date is set instead
						// and the audit columns are left out.
						if (startDateCol.equalsIgnoreCase(endDateCol))
							sql.append(" " + timeFilter + " , CHG_DATE = ? , CHG_USER = ? , CHG_TERM = ? WHERE "
									+ whereString + " ");
						else
							sql.append(", " + endDateCol + "= ? " + timeFilter + " WHERE "
									+ whereString + " ");

						pStmt = conn.prepareStatement(sql.toString());
						// paramIdx walks the placeholders in the order the SQL text was built, so
						// any change to the appended pieces must be mirrored in these binds.
						int paramIdx = 1;
						pStmt.setString(paramIdx++, updStartDate);
						if (!startDateCol.equalsIgnoreCase(endDateCol)) {
							pStmt.setString(paramIdx++, updEndDate);
						}
						if (timeFilter.length() > 0) {
							pStmt.setString(paramIdx++, updStartTime);
							pStmt.setString(paramIdx++, updEndTime);
						}
						if (startDateCol.equalsIgnoreCase(endDateCol)) {
							pStmt.setTimestamp(paramIdx++, Timestamp.valueOf(sysDate));
							pStmt.setString(paramIdx++, loginCode);
							pStmt.setString(paramIdx++, remoteHost);
						}
						BaseLogger.log("3", userInfo, null, "sql:--" + sql);
						int cnt = pStmt.executeUpdate();
						BaseLogger.log("3", userInfo, null, "cnt [" + cnt + "]");
						// A count of zero leaves retString empty, which the check below also turns
						// into Transaction updated.
						if (cnt > 0) {
							retString = "Transaction updated.";

						}

						if (stmt != null) {
							stmt.close();
							stmt = null;
						}

						if (pStmt != null) {
							pStmt.close();
							pStmt = null;
						}
						// The merge runs only for the three plan object names and only when
						// CUST_WISE_PLAN is not Y. It shares this connection and transaction, and
						// a failure inside it throws into the catch below, which rolls back the
						// plan update too.
						if ((!planBifurStatus.trim().equalsIgnoreCase("Y"))
								&& (objName.equalsIgnoreCase("SPRS_PLAN") || objName.equalsIgnoreCase("SPRS_PLAN_BIFUR")
										|| objName.equalsIgnoreCase("SPRS_PLAN_BIFUR_GWT"))) {

							retString = updateBifur(objName, primaryKeyCol, primaryKeyType, pkFldValue, tableName,
									startDateCol, updStartDate, endDateCol, updEndDate, startTimeCol, updStartTime,
									endTimeCol, updEndTime, loginCode, remoteHost, whereString, sysDate, sprsCodeFor,
									conn);

							BaseLogger.log("3", userInfo, null, "returnData is....[" + retString + "]");
						}

						// updateBifur returns an empty string unless it throws, so this normally
						// ends in Transaction updated. Any other text is kept as the result and
						// marks the transaction for rollback.
						if (!((retString == null) || retString.trim().length() == 0)
								&& !"success".equalsIgnoreCase(retString)
								&& !"Transaction updated.".equals(retString)) {
							isError = true;
						} else {
							retString = "Transaction updated.";
						}
					} else {
						retString = itmDBAccess.getErrorString("plan_time_end", "ISDBOVERLA", loginCode);
					}
				} else {
					BaseLogger.log("3", userInfo, null, "plan will not update........");
				}
			}
			itmDBAccess = null;
		} catch (ITMException ie) {
			isError = true;
			retString = "ERROR";
			ie.printStackTrace();
		} catch (Exception e) {
			isError = true;
			retString = "ERROR";
			e.printStackTrace();
		} finally {
			// Runs whenever a connection was opened: it closes the shared Statement, then rolls
			// back if isError is set or commits otherwise, and closes the connection. A failure
			// here is only printed, and the retString already computed is still returned.
			try {
				if (conn != null) {
					if (stmt != null) {
						stmt.close();
						stmt = null;
					}
					if (isError) {
						conn.rollback();
						BaseLogger.log("3", userInfo, null, "inside iaError:");
					} else {
						conn.commit();
					}
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		BaseLogger.log("2", userInfo, null, "DataProviderEJB : saveData : retString [" + retString + "]");
		return retString;
	}

	/**
	 * Merges the moved plan into the SPRS_PLAN_HDR header that already exists for the new date and
	 * salesperson; when there is none, it moves the plan's old header to the new date instead. It
	 * uses the caller's connection and never commits. It returns an empty string on success and
	 * wraps any failure in ITMException, so saveData rolls back.
	 */
	private String updateBifur(String objName, String primaryKeyCol, String primaryKeyType, String pkFldValue,
			String tableName, String startDateCol, String updStartDate, String endDateCol, String updEndDate,
			String startTimeCol, String updStartTime, String endTimeCol, String updEndTime, String loginCode,
			String remoteHost, String whereString, String sysDate, String sprsCodeFor, Connection conn)
			throws Exception {
		
		// Id of the header found for the target date and salesperson; empty when there is none.
		String planidHdr = "";
		String returnString = "";
		String localityCode="";
		Statement stmt = null;
		ResultSet rs = null;
		PreparedStatement pStmtPlace = null;
		PreparedStatement pStmtCust = null;
		PreparedStatement pStmtPlan = null;

		PreparedStatement pStmtInsertPlanPlace = null;
		PreparedStatement pStmtInsertPlanCust = null;

		PreparedStatement pStmtDeletePlanHdrFrom = null;
		PreparedStatement pStmtDeletePlanPlaceFrom = null;
		PreparedStatement pStmtDeletePlanCustFrom = null;

		PreparedStatement pStmtUpdatePlan = null;

		PreparedStatement pStmtPlanPlace = null;
		PreparedStatement pStmtPlanFromCust = null;
		PreparedStatement pStmtPlanToCust = null;

		PreparedStatement pStmtUpdatePlanHdr = null;
		PreparedStatement pstmtPlanDelete = null;

		ResultSet rsPlace = null;
		ResultSet rsCust = null;
		ResultSet rsPlan = null;

		int maxLinePlace = 0;
		int maxOrderOfVisitPlace = 0;
		int maxLineCust = 0;
		// Row count for the first PLAN_ID group returned; any value above zero means a target
		// header exists and selects the merge branch.
		int planidHdrCnt = 0;
		// Old header id read from SPRS_PLAN.PLAN_ID__PLANBIFR. After the loop it holds the last
		// row's value and names the header whose rows are deleted, or the header that is re-dated.
		String planBifurPlanId="";

		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			// Grouping by PLAN_ID gives one count per header id; only the first group is read.
			String planHdrSql =  "SELECT PLAN_ID, COUNT(*) AS COUNT FROM SPRS_PLAN_HDR WHERE PLAN_DATE = ? AND SPRS_CODE__FOR = ? GROUP BY PLAN_ID";
			PreparedStatement pStmtPlanHdr = conn.prepareStatement(planHdrSql);
			pStmtPlanHdr.setString(1, updStartDate);
			pStmtPlanHdr.setString(2, sprsCodeFor);
			BaseLogger.log("3", null, null, "planHdrSql =[" + planHdrSql + "]");
			
			ResultSet rsPlanHdr = pStmtPlanHdr.executeQuery();
			if (rsPlanHdr.next()) {
				planidHdr = checkNull(rsPlanHdr.getString("PLAN_ID"));
				planidHdrCnt = rsPlanHdr.getInt("COUNT");
			}
			BaseLogger.log("3", null, null, " planidHdrCnt=[" + planidHdrCnt + "], planidHdr=[" + planidHdr + "]");
			
			if(rsPlanHdr != null) {
				rsPlanHdr.close();
				rsPlanHdr = null;
			}
			if(pStmtPlanHdr != null) {
				pStmtPlanHdr.close();
				pStmtPlanHdr = null;
			}
			
			if(planidHdrCnt>0) {
				// NULL line and visit numbers count as 0, and a MAX over no rows is NULL, which
				// getInt reads as 0, so an empty header starts numbering at 1.
				String placeMaxSql = "SELECT MAX(CASE WHEN LINE_NO IS NULL THEN 0 ELSE LINE_NO END) MAX_LINE_NO, MAX(CASE WHEN ORDER_OF_VISIT IS NULL THEN 0 ELSE ORDER_OF_VISIT END)MAX_ORDER_OF_VISIT FROM SPRS_PLAN_PLACE WHERE PLAN_ID= ?";
				pStmtPlace = conn.prepareStatement(placeMaxSql);
				pStmtPlace.setString(1, planidHdr);
				rsPlace = pStmtPlace.executeQuery();

				if (rsPlace.next()) {
					maxLinePlace = rsPlace.getInt("MAX_LINE_NO");
					maxOrderOfVisitPlace = rsPlace.getInt("MAX_ORDER_OF_VISIT");
				}

				if(rsPlace != null) {
					rsPlace.close();
					rsPlace = null;
				}
				
				if(pStmtPlace != null) {
					pStmtPlace.close();
					pStmtPlace = null;
				}
				
				// Customer line numbers are looked up through the header's date and salesperson
				// rather than through planidHdr; new customer rows continue from the highest one.
				String custMaxSql ="SELECT MAX(CASE WHEN LINE_NO IS NULL THEN 0 ELSE LINE_NO END) MAX_LINE_NO FROM SPRS_PLAN_CUST WHERE PLAN_ID=(SELECT PLAN_ID FROM SPRS_PLAN_HDR WHERE PLAN_DATE = ? AND SPRS_CODE__FOR = ?)";

				pStmtCust = conn.prepareStatement(custMaxSql);
				pStmtCust.setString(1, updStartDate);
				pStmtCust.setString(2, sprsCodeFor);
				rsCust = pStmtCust.executeQuery();

				if (rsCust.next()) {
					maxLineCust = rsCust.getInt("MAX_LINE_NO");
				}

				if(rsCust != null) {
					rsCust.close();
					rsCust = null;
				}
				
				if(pStmtCust != null) {
					pStmtCust.close();
					pStmtCust = null;
				}
			}

			// All statements are prepared once here and reused per row with clearParameters; each
			// one is closed in the finally block.
			String deletePlanHdrFromSql = "DELETE FROM SPRS_PLAN_HDR WHERE PLAN_ID = ?";
			pStmtDeletePlanHdrFrom = conn.prepareStatement(deletePlanHdrFromSql);
			
			String deletePlanPlaceFromSql = "DELETE FROM SPRS_PLAN_PLACE WHERE PLAN_ID = ?";
			pStmtDeletePlanPlaceFrom = conn.prepareStatement(deletePlanPlaceFromSql);
			
			String deletePlanCustFromSql = "DELETE FROM SPRS_PLAN_CUST WHERE PLAN_ID = ?";
			pStmtDeletePlanCustFrom = conn.prepareStatement(deletePlanCustFromSql);
			
			// Removes a plan row whose place already exists in the target header, matched by its
			// own id, its old header id and its locality.
			String deletePlanSql = "DELETE FROM SPRS_PLAN WHERE PLAN_ID = ? AND PLAN_ID__PLANBIFR = ? AND LOCALITY_CODE = ?";
			pstmtPlanDelete = conn.prepareStatement(deletePlanSql);
			

			String planPlaceCntSql = "SELECT COUNT(*) AS PLACE_COUNT FROM SPRS_PLAN_PLACE WHERE PLAN_ID = ? AND LOCALITY_CODE = ? AND ROUTE_ID = ? ";
			pStmtPlanPlace = conn.prepareStatement(planPlaceCntSql);

			String planCustFromCntSql = "SELECT * FROM SPRS_PLAN_CUST WHERE PLAN_ID = ? AND LOCALITY_CODE = ? ";
			pStmtPlanFromCust = conn.prepareStatement(planCustFromCntSql);

			String planCustToCntSql = "SELECT COUNT(*) AS CUST_COUNT_TO FROM SPRS_PLAN_CUST WHERE PLAN_ID = ? AND LOCALITY_CODE = ? AND SC_CODE = ? AND ROUTE_ID = ? ";
			pStmtPlanToCust = conn.prepareStatement(planCustToCntSql);

			String insertPlaceSql = 
					 "INSERT INTO SPRS_PLAN_PLACE "
					+ "( PLAN_ID , LINE_NO , PLAN_TIME_START , PLAN_TIME_END , LOCALITY_CODE , WORK_STAN_CODE , PLAN_DESCR ,"
					+ "ORDER_OF_VISIT , SPRS_CODE__WW , ROUTE_ID) VALUES(?,?,?,?,?,?,?,?,?,?)";
			pStmtInsertPlanPlace = conn.prepareStatement(insertPlaceSql);

			String insertCustSql =
					  "INSERT INTO SPRS_PLAN_CUST "
					+ "( PLAN_ID, LINE_NO, SC_CODE, SC_TYPE, LOCALITY_CODE, MEETING_TYPE, PLAN_TIME_START,"
					+ "PLAN_TIME_END, REMARKS , SPRS_CODE__WW , ROUTE_ID) VALUES(?,?,?,?,?,?,?,?,?,?,?)";
			pStmtInsertPlanCust = conn.prepareStatement(insertCustSql);
			
			String updateSprsPlanSql = "UPDATE SPRS_PLAN SET PLAN_ID__PLANBIFR = ?, LINE__PLANBIFR = ?  WHERE PLAN_ID = ?";
			pStmtUpdatePlan = conn.prepareStatement(updateSprsPlanSql);

			BaseLogger.log("3", null, null, "maxLinePlace =[" + maxLinePlace + "], maxOrderOfVisitPlace=[" + maxOrderOfVisitPlace + "], maxLineCust=["
					+ maxLineCust + "]");
			// Selects the rows of the moved plan with the same WHERE clause saveData built; in the
			// merge branch every matching row is processed.
			String planSql = "SELECT "
					+ "PLAN_ID, PLAN_DATE,SPRS_CODE__PLAN,SPRS_CODE__FOR,LOCALITY_CODE,WORK_STAN_CODE,PLAN_TIME_START,"
					+ "PLAN_TIME_END ,PLAN_ACTIVITY,STRG_CODE,PLAN_DESCR,PLAN_STATUS,LINE__PLANBIFR,TYPE__PLANBIFR,"
					+ "PLAN_ID__PLANBIFR,CHG_DATE,CHG_USER,CHG_TERM,CONFIRM,EMP_CODE__APRV,CONF_DATE , DATE_SUBMIT , "
					+ "SPRS_CODE__WW,ROUTE_ID FROM SPRS_PLAN WHERE " + whereString + " ";
			pStmtPlan = conn.prepareStatement(planSql);
			
			if(planidHdrCnt>0) {
				rsPlan = pStmtPlan.executeQuery();
				while (rsPlan.next()) {

					// Incremented for every row, so a row whose place already exists in the target
					// still uses up a line number.
					maxLinePlace++;

					int placeCount = 0;

					String planID = rsPlan.getString("PLAN_ID");
					String planBifurType = rsPlan.getString("TYPE__PLANBIFR");
					planBifurPlanId = checkNull(rsPlan.getString("PLAN_ID__PLANBIFR"));
					int planBifurLineNo = rsPlan.getInt("LINE__PLANBIFR");
					String planDate = rsPlan.getString("PLAN_DATE");
					String sprsCodePlan = checkNull(rsPlan.getString("SPRS_CODE__PLAN"));
					checkNull(rsPlan.getString("SPRS_CODE__FOR"));
					String place = checkNull(rsPlan.getString("LOCALITY_CODE"));
					String workStationCode = checkNull(rsPlan.getString("WORK_STAN_CODE"));
					String planTimeStart = rsPlan.getString("PLAN_TIME_START");
					String planTimeEnd = rsPlan.getString("PLAN_TIME_END");
					String planActivity = checkNull(rsPlan.getString("PLAN_ACTIVITY"));
					String strgCode = checkNull(rsPlan.getString("STRG_CODE"));
					
					String planDesc = checkNull(rsPlan.getString("PLAN_DESCR"));
					
					String planStatus = checkNull(rsPlan.getString("PLAN_STATUS"));
					String chgDate = rsPlan.getString("CHG_DATE");
					String chgUser = checkNull(rsPlan.getString("CHG_USER"));
					String chgTerm = checkNull(rsPlan.getString("CHG_TERM"));
					String confirm = checkNull(rsPlan.getString("CONFIRM"));
					String confDate = checkNull(rsPlan.getString("CONF_DATE"));
					String empCodeAprv = checkNull(rsPlan.getString("EMP_CODE__APRV"));
					
					String sprsCodeWW = checkNull(rsPlan.getString("SPRS_CODE__WW"));
					String routeId = checkNull(rsPlan.getString("ROUTE_ID"));
					String dateSubmit = rsPlan.getString("DATE_SUBMIT");
					BaseLogger.log("3", null, null,
							"planBifurPlanId=[" + planBifurPlanId + "], place =[" + place + "]");

					// With a target header, counts its places at the same locality and route; zero
					// means the place has to be added.
					if (planidHdr != null && planidHdr.trim().length() > 0) {
						pStmtPlanPlace.setString(1, planidHdr);
						pStmtPlanPlace.setString(2, place);
						pStmtPlanPlace.setString(3, routeId);

						ResultSet rsPlanPlace = pStmtPlanPlace.executeQuery();

						if (rsPlanPlace.next()) {
							placeCount = rsPlanPlace.getInt("PLACE_COUNT");
						}
						if(rsPlanPlace != null) {
							rsPlanPlace.close();
							rsPlanPlace = null;
						}
						pStmtPlanPlace.clearParameters();
					}

					BaseLogger.log("3", null, null, "placeCount =[" + placeCount + "]");

					// New place: it is inserted into the target header with the next line and
					// visit order and the plan's own times. The plan row is then given the header
					// id and new line, but only when its stored LINE__PLANBIFR differs from that
					// line.
					if (placeCount == 0) {
						maxOrderOfVisitPlace++;
						pStmtInsertPlanPlace.setString(1, planidHdr);
						pStmtInsertPlanPlace.setInt(2, maxLinePlace);
						pStmtInsertPlanPlace.setString(3, planTimeStart);

						pStmtInsertPlanPlace.setString(4, planTimeEnd);
						
						pStmtInsertPlanPlace.setString(5, place);
						pStmtInsertPlanPlace.setString(6, workStationCode);
						pStmtInsertPlanPlace.setString(7, planDesc);
						pStmtInsertPlanPlace.setInt(8, maxOrderOfVisitPlace);
						
						
						pStmtInsertPlanPlace.setString(9, sprsCodeWW);
						pStmtInsertPlanPlace.setString(10, routeId);
						
						int insertPlaceCnt = pStmtInsertPlanPlace.executeUpdate();
						pStmtInsertPlanPlace.clearParameters();
						BaseLogger.log("3", null, null, "insertPlaceCnt =[" + insertPlaceCnt + "]");
						
						if (planBifurLineNo != maxLinePlace) {
							pStmtUpdatePlan.setString(1, planidHdr);
							pStmtUpdatePlan.setInt(2, maxLinePlace);
							pStmtUpdatePlan.setString(3, planID);
							int updatePlanPlaceCnt = pStmtUpdatePlan.executeUpdate();
							BaseLogger.log("3", null, null, "updatePlanPlaceCnt =[" + updatePlanPlaceCnt + "]");
							pStmtUpdatePlan.clearParameters();
						}
					
						
					} else {
						// The place already exists in the target header, so this plan row is
						// deleted instead of re-pointed.
						pstmtPlanDelete.setString(1, planID);
						pstmtPlanDelete.setString(2, planBifurPlanId);
						pstmtPlanDelete.setString(3, place);
						int deletePlanCnt = pstmtPlanDelete.executeUpdate();
						pstmtPlanDelete.clearParameters();
						BaseLogger.log("3", null, null, "deletePlanCnt =[" + deletePlanCnt + "]");
					}

					String scCodeFrom = "";
					String scTypeFrom = "";
					String meetingTypeFrom = "";
					String planTimStartFrom = "";
					String planTimEndFrom = "";
					String remarksFrom = "";

					// Customers of the old header at this locality are copied across; any customer
					// already in the target with the same locality, customer code and route is
					// skipped.
					pStmtPlanFromCust.setString(1, planBifurPlanId);
					pStmtPlanFromCust.setString(2, place);

					ResultSet rsPlanFromCust = pStmtPlanFromCust.executeQuery();

					while (rsPlanFromCust.next()) {
						int planCustToCnt = 0;
						scCodeFrom = checkNull(rsPlanFromCust.getString("SC_CODE"));
						scTypeFrom = checkNull(rsPlanFromCust.getString("SC_TYPE"));
						meetingTypeFrom = checkNull(rsPlanFromCust.getString("MEETING_TYPE"));
						planTimStartFrom = checkNull(rsPlanFromCust.getString("PLAN_TIME_START"));
						planTimEndFrom = checkNull(rsPlanFromCust.getString("PLAN_TIME_END"));
						remarksFrom = checkNull(rsPlanFromCust.getString("REMARKS"));

						pStmtPlanToCust.setString(1, planidHdr);
						pStmtPlanToCust.setString(2, place);
						pStmtPlanToCust.setString(3, scCodeFrom);
						pStmtPlanToCust.setString(4, routeId);
						ResultSet rsPlanCustTo = pStmtPlanToCust.executeQuery();

						if (rsPlanCustTo.next()) {
							planCustToCnt = rsPlanCustTo.getInt("CUST_COUNT_TO");
						}

						if(rsPlanCustTo != null) {
							rsPlanCustTo.close();
							rsPlanCustTo = null;
						}
						
						pStmtPlanToCust.clearParameters();

						BaseLogger.log("3", null, null,
								"planCustToCnt =[" + planCustToCnt + "], scCodeFrom =[" + scCodeFrom + "]");
						// Each copied customer gets the next customer line. The row goes to the
						// target header, or to the old header id only when planidHdr is empty.
						if (planCustToCnt == 0) {
							maxLineCust++;
							if (planidHdr != null && planidHdr.trim().length() != 0)
								pStmtInsertPlanCust.setString(1, planidHdr);
							else
								pStmtInsertPlanCust.setString(1, planBifurPlanId);
							pStmtInsertPlanCust.setInt(2, maxLineCust);
							pStmtInsertPlanCust.setString(3, scCodeFrom);
							pStmtInsertPlanCust.setString(4, scTypeFrom);

							pStmtInsertPlanCust.setString(5, place);
							
							pStmtInsertPlanCust.setString(6, checkNull(meetingTypeFrom));
							pStmtInsertPlanCust.setString(7, checkNull(planTimStartFrom));
							pStmtInsertPlanCust.setString(8, checkNull(planTimEndFrom));
							pStmtInsertPlanCust.setString(9, checkNull(remarksFrom));

							pStmtInsertPlanCust.setString(10, sprsCodeWW);
							pStmtInsertPlanCust.setString(11, routeId);
							
							int insertCustCnt = pStmtInsertPlanCust.executeUpdate();
							pStmtInsertPlanCust.clearParameters();
							BaseLogger.log("3", null, null, "insertCustCnt =[" + insertCustCnt + "]");

						}
					}
					if(rsPlanFromCust != null) {
						rsPlanFromCust.close();
						rsPlanFromCust = null;
					}
				}

				// Stamps the target header with the change date, user and terminal once all rows
				// are merged; sysDate must already be in Timestamp form.
				String updatePlanHdrSql = "UPDATE SPRS_PLAN_HDR SET CHG_DATE = ?, CHG_USER = ?, CHG_TERM = ? WHERE PLAN_ID = ?";
				pStmtUpdatePlanHdr = conn.prepareStatement(updatePlanHdrSql);
				pStmtUpdatePlanHdr.setTimestamp(1, Timestamp.valueOf(sysDate));
				pStmtUpdatePlanHdr.setString(2, loginCode);
				pStmtUpdatePlanHdr.setString(3, remoteHost);
				pStmtUpdatePlanHdr.setString(4, planidHdr);
				int updatePlanHdrCnt = pStmtUpdatePlanHdr.executeUpdate();
				BaseLogger.log("3", null, null, "updatePlanHdrCnt =[" + updatePlanHdrCnt + "]");
				
				
				// remove the place, customer and header rows of the old plan
				pStmtDeletePlanPlaceFrom.setString(1, planBifurPlanId);
				int deletePlanPlaceCnt = pStmtDeletePlanPlaceFrom.executeUpdate();
				BaseLogger.log("3", null, null, "deletePlanPlaceCnt =[" + deletePlanPlaceCnt + "]");
				
				pStmtDeletePlanCustFrom.setString(1, planBifurPlanId);
				int deletePlanCustCnt = pStmtDeletePlanCustFrom.executeUpdate();
				BaseLogger.log("3", null, null, "deletePlanCustCnt =[" + deletePlanCustCnt + "]");
				
				// The old header row is deleted after its place and customer rows, using the id
				// held from the last plan row.
				pStmtDeletePlanHdrFrom.setString(1, planBifurPlanId);
				int deletePlanHdrcnt = pStmtDeletePlanHdrFrom.executeUpdate();
				BaseLogger.log("3", null, null, "deletePlanHdrcnt =[" + deletePlanHdrcnt + "]");
				// Returns the empty success string here; the finally block still closes every
				// prepared statement.
				return returnString;

			}else {
				// No header exists on the target date: the old header is kept, and only its
				// PLAN_DATE moves to the new start date, with its places and customers unchanged.
				// With no matching plan row the id stays empty and the update changes nothing.
				int updatePlanHdrCnt=0;
				
				rsPlan = pStmtPlan.executeQuery();
				if (rsPlan.next()) 
					planBifurPlanId = checkNull(rsPlan.getString("PLAN_ID__PLANBIFR"));
				if(rsPlan != null) {
					rsPlan.close();
					rsPlan = null;
					}
				
				String updatePlanHdrSql = "UPDATE SPRS_PLAN_HDR SET PLAN_DATE = ?, CHG_DATE = ?, CHG_USER = ?, CHG_TERM = ? WHERE PLAN_ID = ?";
				pStmtUpdatePlanHdr = conn.prepareStatement(updatePlanHdrSql);
				pStmtUpdatePlanHdr.setString(1, updStartDate);
				pStmtUpdatePlanHdr.setTimestamp(2, Timestamp.valueOf(sysDate));
				pStmtUpdatePlanHdr.setString(3, loginCode);
				pStmtUpdatePlanHdr.setString(4, remoteHost);
				pStmtUpdatePlanHdr.setString(5, planBifurPlanId);
				updatePlanHdrCnt = pStmtUpdatePlanHdr.executeUpdate();
				BaseLogger.log("3", null, null, "updatePlanHdrCnt =[" + updatePlanHdrCnt + "]");
							}

			

		} catch (SQLException se) {
			// Either failure is wrapped in ITMException and rethrown, so saveData catches it,
			// returns ERROR and rolls back.
			returnString = "ERROR";
			se.printStackTrace();

			throw new ITMException(se);

		} catch (Exception e) {
			returnString = "ERROR";
			e.printStackTrace();

			throw new ITMException(e);

		} finally {
			// Closes each statement prepared above on every path; the header lookup and the
			// per-row result sets are closed where they are used.
			try {

				if(rsPlan != null) {
					rsPlan.close();
					rsPlan = null;
				}
				
				if(pStmtPlan != null) {
					pStmtPlan.close();
					pStmtPlan = null;
				}
				if(pStmtPlanPlace != null) {
					pStmtPlanPlace.close();
					pStmtPlanPlace = null;
				}

				if(pStmtPlanFromCust != null) {
					pStmtPlanFromCust.close();
					pStmtPlanFromCust = null;
				}

				if(pStmtPlanToCust != null) {
					pStmtPlanToCust.close();
					pStmtPlanToCust = null;
				}

				if(pStmtUpdatePlan != null) {
					pStmtUpdatePlan.close();
					pStmtUpdatePlan = null;
				}

				if(pStmtInsertPlanPlace != null) {
					pStmtInsertPlanPlace.close();
					pStmtInsertPlanPlace = null;
				}
				if(pStmtInsertPlanCust != null) {
					pStmtInsertPlanCust.close();
					pStmtInsertPlanCust = null;
				}
				if(pStmtUpdatePlanHdr != null) {
					pStmtUpdatePlanHdr.close();
					pStmtUpdatePlanHdr = null;
				}
				if(pStmtDeletePlanHdrFrom != null) {
					pStmtDeletePlanHdrFrom.close();
					pStmtDeletePlanHdrFrom = null;
				}
				if(pStmtDeletePlanPlaceFrom != null) {
					pStmtDeletePlanPlaceFrom.close();
					pStmtDeletePlanPlaceFrom = null;
				}
				if(pStmtDeletePlanCustFrom != null) {
					pStmtDeletePlanCustFrom.close();
					pStmtDeletePlanCustFrom = null;
				}
				if(pstmtPlanDelete != null) {
					pstmtPlanDelete.close();
					pstmtPlanDelete = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return returnString;

	}

		/**
		 * Generates a new transaction id for the object. It reads the key pattern, id column and
		 * series from TRANSETUP for the window named w_ plus objName, and hands them to
		 * TransIDGenerator on the given connection. It returns null when generation throws; with
		 * no TRANSETUP row the three values are passed on as null.
		 */
		private String getUniqueKey(Connection con, String loginCode, String objName) {
		String uniqueKey = null;
		Statement stmt = null;
		try {
			BaseLogger.log("3", null, null, "Generating Primary Key ...........");
			ResultSet rSet = null;
			String keyStringQuery = "SELECT KEY_STRING, TRAN_ID_COL, REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = ? ";

			BaseLogger.log("3", null, null, "keyStringQuery [" + keyStringQuery + "]");
			PreparedStatement pStmtKey = con.prepareStatement(keyStringQuery);
			// stmt refers to the prepared statement, so the finally block closes it even if the
			// query fails.
			stmt = pStmtKey;
			pStmtKey.setString(1, "w_" + objName);
			rSet = pStmtKey.executeQuery();
			String tranSer = null;
			String keyString = null;
			String keyCol = null;
			if (rSet.next()) {
				keyString = rSet.getString("KEY_STRING");

				keyCol = rSet.getString("TRAN_ID_COL");
				tranSer = rSet.getString("REF_SER");
			}

			if (rSet != null) {
				rSet.close();
				rSet = null;
			}
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}

			// The generator is built with an empty XML root, the login code and the class-level
			// database name.
			TransIDGenerator tg = new TransIDGenerator("<Root></Root>", loginCode, database);

			uniqueKey = tg.generateTranSeqID(tranSer, keyCol, keyString, con);

		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception :XML2DBEJB :getUniqueKey :==>\n" + e);
			uniqueKey = null;
			e.printStackTrace();
		} finally {
			try {

				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception :XML2DBEJB :getUniqueKey :finally==>");
				e.printStackTrace();
			}
		}

		BaseLogger.log("2", null, null, "Generated Primary Key :" + uniqueKey);
		return uniqueKey;

	}

	/* Reads the CUST_WISE_PLAN property value */
	private String bifurStatus(Connection con) {
		// Stays empty unless a PROPERTIES row exists; only the first row is used. Any failure is
		// printed and leaves the empty value, which saveData reads as not Y.
		String checkBifur = "";
		Statement stmt = null;

		try {
			ResultSet rSet = null;
			String sql = " SELECT PROP_VALUE FROM PROPERTIES WHERE PROP_NAME='CUST_WISE_PLAN' ";

			BaseLogger.log("3", null, null, "sql [" + sql + "]");

			stmt = con.createStatement();
			rSet = stmt.executeQuery(sql);

			if (rSet.next()) {
				checkBifur = rSet.getString("PROP_VALUE");
			}

			if (rSet != null) {
				rSet.close();
				rSet = null;
			}

			// Closed here on success; the finally block closes it only if it is still set, so it
			// is never closed twice.
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return checkBifur;
	}

	/**
	 * Maps null to an empty string, so later trim, length and equals calls on database values do
	 * not throw.
	 */
	private String checkNull(String input) {
		if (input == null)
			input = "";
		return input;
	}

	/**
	 * Wraps a value in single quotes for inlining into the WHERE clause and doubles any embedded
	 * quote, so O'Neil becomes 'O''Neil'. A null value throws NullPointerException.
	 */
	private String sqlLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Trims the value and lets BigDecimal parse it purely as a check. Text such as " 12" passes
	 * through as 12, while anything non-numeric throws NumberFormatException, so only number text
	 * reaches the SQL.
	 */
	private String sqlNumber(String value) {
		String trimmed = value.trim();
		new java.math.BigDecimal(trimmed);
		return trimmed;
	}

	/**
	 * Reports whether the record is already confirmed by counting rows of the object's main table
	 * that match every key column and the configured confirm column and value, plus any edit
	 * expression. Returns false when no confirm column or value is configured, and also when any
	 * step throws, because exceptions are printed and swallowed.
	 */
	private boolean isConfirmed(String objName, String headerPKFieldNames, String headerPKFieldValues,
			String headerPKFieldDataTypes, UserInfoBean userInfo) throws Exception {
		Connection con = null;
		PreparedStatement pStmt = null;
		boolean isConf = false;
		ResultSet rs = null;
		String confirmCol = "", confirmVal = "";
		String mainTableName = "", editExpr = "";
		String currPKName = "";

		String transDB = "";
		try {

			transDB = userInfo.getTransDB();
			DBAccessEJB dbAccess = new DBAccessEJB();
			// The object's metadata supplies the confirm column, confirm value, table name and
			// optional edit expression; a null map leaves them empty, so no query is run.
			HashMap objDetailMap = dbAccess.getObjDetailMap(objName, userInfo);
			if (objDetailMap != null) {
				confirmCol = objDetailMap.get("CONFIRM_COL") != null ? (String) objDetailMap.get("CONFIRM_COL") : "";
				confirmVal = objDetailMap.get("CONFIRM_VAL") != null ? (String) objDetailMap.get("CONFIRM_VAL") : "";
				mainTableName = objDetailMap.get("TABLE_NAME") != null ? (String) objDetailMap.get("TABLE_NAME") : "";
				editExpr = objDetailMap.get("EDIT_EXPR") != null ? (String) objDetailMap.get("EDIT_EXPR") : null;
			}

			BaseLogger.log("3", null, null, "confirmCol [" + confirmCol + "]");
			BaseLogger.log("3", null, null, "confirmVal [" + confirmVal + "]");
			BaseLogger.log("3", null, null, "mainTableName [" + mainTableName + "]");
			BaseLogger.log("3", null, null, "headerPKFieldValues [" + headerPKFieldValues + "]");

			StringBuffer confirmQryBuffer = new StringBuffer();
			// The literal text null and an empty string both count as not configured.
			if (!("null".equalsIgnoreCase(confirmCol)) && (confirmCol.length() > 0)
					&& !("null".equalsIgnoreCase(confirmVal)) && (confirmVal.length() > 0) && (mainTableName != null)
					&& (headerPKFieldValues != null)) {

				// For keys PLAN_ID:LINE_NO the text becomes SELECT COUNT(1) FROM T WHERE PLAN_ID =
				// ? AND LINE_NO = ? AND (COL='VAL' EXPR). The confirm value is inlined in quotes,
				// and the edit expression is appended unchanged inside the brackets.
				confirmQryBuffer.append("SELECT COUNT(1) FROM ").append(mainTableName).append(" WHERE ");
				StringTokenizer pkNameTokens = new StringTokenizer(headerPKFieldNames, ":");
				while (pkNameTokens.hasMoreTokens()) {
					currPKName = pkNameTokens.nextToken();
					confirmQryBuffer.append(currPKName).append(" = ").append("?").append(" AND ");
				}

				confirmQryBuffer.append("(").append(confirmCol).append("='").append(confirmVal).append("' ");
				if (editExpr != null) {
					confirmQryBuffer.append(" ").append(editExpr);
				}

				confirmQryBuffer.append(")");
				BaseLogger.log("3", null, null, "confirmQryBuffer [" + confirmQryBuffer + "]");

				if (confirmQryBuffer.length() > 0) {
					E12GenericUtility genericUtility = new E12GenericUtility();
					ConnDriver conDriver = new ConnDriver();
					con = conDriver.getConnectDB(transDB);

					BaseLogger.log("3", null, null,
							"Query to check confirm status :[" + confirmQryBuffer.toString() + "]");
					pStmt = con.prepareStatement(confirmQryBuffer.toString());

					BaseLogger.log("3", null, null, "( headerPKFieldValues != null && confirmQryBuffer.indexOf( \"?\" ) != -1 ) ["
							+ (headerPKFieldValues != null && confirmQryBuffer.indexOf("?") != -1) + "]");

					if (headerPKFieldValues != null && confirmQryBuffer.indexOf("?") != -1) {

						// The value tokenizer starts with the default whitespace delimiters, but
						// nextToken(":") switches it to ':' from the first call on. The type list
						// needs at least as many tokens as the values, or nextToken throws and the
						// method returns false.
						StringTokenizer qryParamTokens = new StringTokenizer(headerPKFieldValues);
						StringTokenizer dataTypeTokens = new StringTokenizer(headerPKFieldDataTypes);
						int pCount = 1;

						String testParam = null;
						String testParamType = null;

						while (qryParamTokens.hasMoreTokens()) {
							testParam = qryParamTokens.nextToken(":");
							testParamType = dataTypeTokens.nextToken(":");

							if (dataTypeTokens != null) {

								BaseLogger.log("3", null, null, "Setting Param value :[" + testParam + "] Type :["
										+ testParamType + "] position :[" + pCount + "]");

								// DATETIME and DATE values are converted from the display format
								// to the database format before Timestamp.valueOf or Date.valueOf,
								// which need the JDBC escape forms. DECIMAL values are bound as
								// doubles and all other types as text.
								if (testParamType.equalsIgnoreCase("DATETIME")) {
									testParam = genericUtility.getValidDateTimeString(testParam,
											genericUtility.getDispDateFormat(), genericUtility.getDBDateFormat());
									pStmt.setTimestamp(pCount, java.sql.Timestamp.valueOf(testParam));
								} else if (testParamType.equalsIgnoreCase("DATE")) {
									testParam = genericUtility.getValidDateString(testParam,
											genericUtility.getDispDateFormat(), genericUtility.getDBDateFormat());
									pStmt.setDate(pCount, java.sql.Date.valueOf(testParam));
								} else if (testParamType.equalsIgnoreCase("DECIMAL")) {
									pStmt.setDouble(pCount, Double.parseDouble(testParam));
								} else {
									pStmt.setString(pCount, testParam);
								}
							} else {
								pStmt.setString(pCount, testParam);
							}
							pCount++;
						}
					}

					// Any positive count marks the record confirmed.
					rs = pStmt.executeQuery();
					while (rs.next()) {
						int count = rs.getInt(1);
						if (count > 0) {
							isConf = true;
						}
					}
					if (rs != null) {
						rs.close();
						rs = null;
					}
				}
			}
			dbAccess = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (con != null) {
					if (pStmt != null) {
						pStmt.close();
						pStmt = null;
					}
					con.close();
					con = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		BaseLogger.log("2", null, null, "isConf [" + isConf + "]");
		return isConf;
	}

	/**
	 * Checks the business rules for moving a plan to updStartDate and returns the first error
	 * message found, or an empty string when the move is allowed. It opens and closes its own
	 * connection. Any exception is printed and the message collected so far, usually empty, is
	 * returned, so a failure here does not block the update.
	 */
	public String validatePlan(String objName, String primaryKeyCol, String primaryKeyType, String pkFldValue,
			String tableName, String startDateCol, String updStartDate, String endDateCol, String updEndDate,
			String startTimeCol, String updStartTime, String endTimeCol, String updEndTime, String loginCode,
			String remoteHost, String whereString, String sprsCodeFor, UserInfoBean userInfo) {
		BaseLogger.log("2", userInfo, null, "inside planValidation method......");
		BaseLogger.log("2", userInfo, null, "updStartDate is....." + updStartDate);
		BaseLogger.log("2", userInfo, null, "whereString is....." + whereString);
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		String errString = "";
		String planIdFromDate = "";
		String planIdToDate = "";
		String planActivityTo = "";
		String activityTypeTo = "";
		String planActivityFrom = "";
		String activityTypeFrom = "";
		String transDB = "";
		String dbName = CommonConstants.DB_NAME;
		try {
			ConnDriver conDriver = new ConnDriver();
			transDB = userInfo.getTransDB();
			conn = conDriver.getConnectDB(transDB);
			E12GenericUtility genericUtility = new E12GenericUtility();
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			InitialContext ctx = new InitialContext(p);
			ITMDBAccessEJB itmDBAccess = new ITMDBAccessEJB();
			// On DB2 the start date is converted from dd-MMM-yyyy through the application format
			// into the database format, the same conversion saveData applies before its update.
			if (dbName.equalsIgnoreCase("DB2")) {
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
				SimpleDateFormat sdf1 = new SimpleDateFormat(genericUtility.getApplDateFormat());

				updStartDate = sdf1.format(sdf.parse(updStartDate));
				updStartDate = genericUtility.getValidDateTimeString(updStartDate, genericUtility.getApplDateFormat(),
						genericUtility.getDBDateFormat());
			}
			// Finds the header already planned for the target date and salesperson, together with
			// its activity type. The inner join drops headers whose activity has no FIELDACTIVITY
			// row, and only the first row is read.
			String sql = "SELECT  S.PLAN_ACTIVITY, F.ACTIVITY_TYPE, S.PLAN_ID FROM SPRS_PLAN_HDR S, FIELDACTIVITY F WHERE S.PLAN_ACTIVITY = F.ACTIVITY_CODE AND S.PLAN_DATE = ? AND S.SPRS_CODE__FOR = ? ";
			pStmt = conn.prepareStatement(sql);
			pStmt.setString(1, updStartDate);
			pStmt.setString(2, sprsCodeFor);
			BaseLogger.log("3", userInfo, null, "after query sql......[" + sql + "]");
			rs = pStmt.executeQuery();
			if (rs.next()) {
				planActivityTo = checkNull(rs.getString("PLAN_ACTIVITY"));
				activityTypeTo = checkNull(rs.getString("ACTIVITY_TYPE"));
				planIdToDate = checkNull(rs.getString("PLAN_ID"));
			}
			if(rs != null) {
				rs.close();
				rs = null;
			}
			if(pStmt != null) {
				pStmt.close();
				pStmt = null;
			}
			BaseLogger.log("3", userInfo, null, "PLAN_ACTIVITY =[" + planActivityTo + "]" + "ACTIVITY_TYPE=["
					+ activityTypeTo + "]" + "PLAN_ID=[" + planIdToDate + "]");
			// A LEAVE or NFW activity on the target date rejects the move. An empty type, which is
			// what no header row on that date gives, skips every remaining check and allows the
			// move.
			if ("LEAVE".equalsIgnoreCase(activityTypeTo) || "NFW".equalsIgnoreCase(activityTypeTo)) {
				errString = itmDBAccess.getErrorString("plan_activity", "ACTCLORNFW", sprsCodeFor);
			} else if (activityTypeTo.length() > 0) {

				// Reads the activity and old header id of the plan being moved; the key clause is
				// inlined from saveData and the salesperson is bound.
				String sql1 = "SELECT  S.PLAN_ACTIVITY, F.ACTIVITY_TYPE, S.PLAN_ID__PLANBIFR FROM SPRS_PLAN S, FIELDACTIVITY F WHERE S.PLAN_ACTIVITY = F.ACTIVITY_CODE AND "
						+ whereString + " AND SPRS_CODE__FOR = ? ";
				BaseLogger.log("3", userInfo, null, "after query sql1......[" + sql1 + "]");
				pStmt = conn.prepareStatement(sql1);
				pStmt.setString(1, sprsCodeFor);
				rs = pStmt.executeQuery();
				if (rs.next()) {
					planActivityFrom = checkNull(rs.getString("PLAN_ACTIVITY"));
					activityTypeFrom = checkNull(rs.getString("ACTIVITY_TYPE"));
					planIdFromDate = checkNull(rs.getString("PLAN_ID__PLANBIFR"));
					BaseLogger.log("3", userInfo, null, "IN ELSE...PLAN_ACTIVITY =[" + planActivityFrom + "]"
							+ "ACTIVITY_TYPE=[" + activityTypeFrom + "]" + "PLAN_ID=[" + planIdFromDate + "]");
				}
				
				if(rs != null) {
					rs.close();
					rs = null;
				}
				if(pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				// The same LEAVE or NFW rule applies to the source plan's activity; if the plan
				// row has no matching activity, the customer comparison is skipped.
				if ("LEAVE".equalsIgnoreCase(activityTypeFrom) || "NFW".equalsIgnoreCase(activityTypeFrom)) {
					errString = itmDBAccess.getErrorString("plan_activity", "ACTCLORNFW", sprsCodeFor);
				} else if (activityTypeFrom.length() > 0) {

					String fromDateCust = "";
					String fromDateLoc = "";

					String toDateCust = "";
					String toDateLoc = "";

					PreparedStatement pStmtPlanFrom = null;
					ResultSet rsPlanFrom = null;

					// Maps customer code to locality for the old header; a customer listed twice
					// keeps the locality of the last row read.
					HashMap<String, String> fromDateMap = new HashMap<String, String>();
					HashMap<String, String> toDateMap = new HashMap<String, String>();
					String sqlFromDate = "SELECT LOCALITY_CODE,SC_CODE FROM SPRS_PLAN_CUST WHERE PLAN_ID=?";
					pStmtPlanFrom = conn.prepareStatement(sqlFromDate);
					pStmtPlanFrom.setString(1, planIdFromDate);
					rsPlanFrom = pStmtPlanFrom.executeQuery();

					while (rsPlanFrom.next()) {
						fromDateLoc = checkNull(rsPlanFrom.getString("LOCALITY_CODE"));
						fromDateCust = checkNull(rsPlanFrom.getString("SC_CODE"));
						fromDateMap.put(fromDateCust, fromDateLoc);
					}

					if(rsPlanFrom != null) {
						rsPlanFrom.close();
						rsPlanFrom = null;
					}
					
					if(pStmtPlanFrom != null) {
						pStmtPlanFrom.close();
						pStmtPlanFrom = null;
					}
					
					PreparedStatement pStmtPlanTo = null;
					ResultSet rsPlanTo = null;

					String sqlToDate = "SELECT LOCALITY_CODE,SC_CODE FROM SPRS_PLAN_CUST WHERE PLAN_ID=?";
					pStmtPlanTo = conn.prepareStatement(sqlToDate);
					pStmtPlanTo.setString(1, planIdToDate);
					rsPlanTo = pStmtPlanTo.executeQuery();

					// stop at the first customer planned at the same locality on both dates
					while (rsPlanTo.next()) {
						toDateLoc = checkNull(rsPlanTo.getString("LOCALITY_CODE"));
						toDateCust = checkNull(rsPlanTo.getString("SC_CODE"));
						toDateMap.put(toDateCust, toDateLoc);
						// A clash needs the same customer code and, ignoring case, the same
						// locality. The same customer at another locality is allowed, so C1 at L1
						// on the source and C1 at L2 on the target passes.
						if(fromDateMap.containsKey(toDateCust)) {
							if(toDateLoc.equalsIgnoreCase(fromDateMap.get(toDateCust))) {
								errString =itmDBAccess.getErrorString("SC_CODE","SAMECUSTMR", sprsCodeFor);
								break;
							}	
						}
					}
					
					if(rsPlanTo != null) {
						rsPlanTo.close();
						rsPlanTo = null;
					}
					if(pStmtPlanTo != null) {
						pStmtPlanTo.close();
						pStmtPlanTo = null;
					}
					BaseLogger.log("3", userInfo, null, "fromDateMap=[" + fromDateMap + "] toDateMap=[" + toDateMap + "]");

				}
			}
			itmDBAccess = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Only the main statement and the connection are closed here; the two customer-list
			// statements are closed inline after use.
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		BaseLogger.log("2", userInfo, null, "end of planValidation......[" + errString + "]");
		return errString;
	}

}
