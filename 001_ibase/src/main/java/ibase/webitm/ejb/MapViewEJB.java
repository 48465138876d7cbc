/*
 * Produces the JSON that a map screen draws for a date range of field visits by one or more sales
 * persons. getMapData reads filter fields from the form XML and login details from the extra
 * parameters, and validates them. It then runs one joined query over meetings, customers,
 * localities and travel plans, and groups the rows by geo position and by visit date. An optional
 * second query over GEOPOS adds each person's tracked path, and a per-person lookup adds the last
 * known position. The private helpers build the quoted IN list and read a form attribute;
 * valMapData does no checking.
 */
package ibase.webitm.ejb;

import ibase.ejb.CommonDBAccessEJB;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.ejb.Stateless;
import javax.naming.InitialContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class MapViewEJB extends ValidatorEJB implements MapViewRemote,MapViewLocal  { 
	
	// Builds the visit, route and last-position map data as a JSON string
	@Override
	public String getMapData(String mapXmlData, String xtraParams) throws ITMException 
	{
		// Returns either the JSON built below or an error string from getErrorString, and both are
		// plain Strings, so callers must tell them apart by content.
		BaseLogger.log("2", null, null,"MapViewEJB : getData Called ..." );
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String returnMapData = "";
		// Filter values come from the first detail of the form XML and login values come from
		// xtraParams; most are normalised with checkNull before the length tests below.
		String objName = "", salesPers = "", fromDate = "", toDate = "", userId = "", empCode = "", userType = "",  mgrCode = "", showRouteFlag = "";
		String markerID = null;
		String localityCode = "";
		
		String addGeoPos = "", chgGeoPos = "";
		HashMap<String, String> teamMap = null;
		HashMap<String, String> geoPosGrpMap = null;
		HashMap<String, JSONArray> geoPosDetailMap = null;
		HashMap<String, JSONArray> geoPosRouteMap = null;
		String geo_position = null;
		HashMap<String, String> salesPersonMap = null;
		HashMap<String, String> localityMap = null;
		HashMap<String, String> orderOfVisitMap = null;
		
		String orderOfVisit = "";
		JSONObject detailObj = null;
		JSONArray jsonDetailsArray = null;
		java.sql.Date visitDate = null;
		String visitTime = "", visitTimeEnd = "";
		String eventDate = null;
		String scCode = null;
		String scName = null;
		String localityDesc = null;
		String spCode = null;
		String spName = null;
		StringBuffer detailXML = null;
		String mapKey = null;
		String transDB = null;
		JSONArray visitObjArray = null;
		JSONObject respJSONObj = null;
		JSONArray jsonRoutesArray = null;
		JSONObject routeObj = null;
		JSONArray routeObjArray = null;

		JSONObject respJSONObj2 = null;
		
		JSONArray geoPosArr =null;
		
		try
		{
			ConnDriver connDriver = null;
			
			AppConnectParm appConnect =new AppConnectParm();
			new InitialContext(appConnect.getProperty());
			
			E12GenericUtility genericUtility = new E12GenericUtility();
			
			// objName is read from an attribute of the Detail1 element rather than from a column,
			// and it is blank when that element or attribute is absent.
			objName = getAttribValue(mapXmlData, "1", "objName");
			
			
			Document dom = genericUtility.parseString(mapXmlData);
			salesPers  = genericUtility.getColumnValue("sales_pers", dom, "1","1");
			fromDate   = genericUtility.getColumnValue("from_date", dom, "1","1");
			toDate     = genericUtility.getColumnValue("to_date", dom, "1","1");
			mgrCode	   = genericUtility.getColumnValue("report_to", dom, "1","1");
			showRouteFlag = genericUtility.getColumnValue("show_travel_path", dom, "1","1");
			
			userId  = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginCode");
			empCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
			userType= genericUtility.getValueFromXTRA_PARAMS(xtraParams, "userType");
			
			salesPers  = E12GenericUtility.checkNull(salesPers);
			fromDate   = E12GenericUtility.checkNull(fromDate);
			toDate     = E12GenericUtility.checkNull(toDate);
			mgrCode	   = E12GenericUtility.checkNull(mgrCode);
			userId     = E12GenericUtility.checkNull(userId);
			empCode    = E12GenericUtility.checkNull(empCode);
			showRouteFlag = E12GenericUtility.checkNull(showRouteFlag);
			
			// The admin route map screen always runs as ADMIN, whatever userType the login
			// carries, so the manager code on the form becomes the reference employee.
			userType = "admin_route_map".equalsIgnoreCase(objName) ? "ADMIN" : userType;
			
			BaseLogger.log("3", null, null,"B4 userType[" + userType  +"]"+ "userId ["+userId +"]"+ "empCode ["+ empCode 
					+"] mgrCode ["+mgrCode+"]"+ "fromDate [" + fromDate +"] toDate ["+ toDate +"] salesPers ["+ salesPers 
					+ "] showRouteFlag[" +showRouteFlag+"]");
			
			if("ADMIN".equalsIgnoreCase(userType))
			{
				// For ADMIN, both the report_to test and the self test in the query use the chosen
				// manager instead of the logged-in employee, so the result covers that manager's
				// team and the manager.
				empCode = mgrCode;
			}
			
			ITMDBAccessEJB itmDBAccess = new ITMDBAccessEJB();
			CommonDBAccessEJB dbAccessRemote = new CommonDBAccessEJB();
			UserInfoBean userInfo = dbAccessRemote.createUserInfo(userId);
			
			// Checks run in a fixed order, and the first one that fails is returned as an error
			// string rather than thrown: missing manager for ADMIN, then sales persons, from date,
			// to date, then the range limit.
			if("ADMIN".equalsIgnoreCase(userType) && mgrCode.length() == 0)
			{
				returnMapData = itmDBAccess.getErrorString("report_to", "INVMAPMGR", userId, userInfo);
				return returnMapData;
			}
			if(salesPers.length() == 0)
			{
				returnMapData = itmDBAccess.getErrorString("sales_pers", "INVMAPUSER", userId, userInfo);
				return returnMapData;
			}
			else
			{
				if(fromDate.length() == 0)
				{
					returnMapData = itmDBAccess.getErrorString("from_date", "INVMAPDATE", userId, userInfo);
					return returnMapData;
				}
				else
				{
					if(toDate.length() == 0)
					{
						returnMapData = itmDBAccess.getErrorString("to_date", "INVMAPDATE", userId, userInfo);
						return returnMapData;
					}
					else
					{
						//Check that the date difference should be of only 7 days
						SimpleDateFormat sdfFormat = new SimpleDateFormat(getApplDateFormat());
						Date dateFrom = sdfFormat.parse(fromDate);
						Date dateTo = sdfFormat.parse(toDate);
						
						// The added day makes the count inclusive, and the division happens on
						// longs before the float cast, so partial days are dropped. Example: from
						// day 1 to day 7 gives 6 plus 1, which is 7 and passes; to day 8 gives 8
						// and is rejected.
						long difference = (dateTo.getTime() - dateFrom.getTime()) + (24 * 60 * 60 * 1000);
						
						float daysBetween = (difference / (24 * 60 * 60 * 1000));
						
						BaseLogger.log("3", userInfo, null, "Number of Days between dates: " + daysBetween);
						
						if(daysBetween > 7)
						{
							returnMapData = itmDBAccess.getErrorString("sales_pers", "INVMAPDAYS", userId);
							BaseLogger.log("3", userInfo, null, "Days are exceded["+returnMapData+"]");
							return returnMapData;	
						}
					}
				}
			}
			
			// Built before the query because it is spliced into the IN clause text rather than
			// bound as a parameter.
			String salesPersCsv = getFormattedCSV(salesPers);
			
			
			// Dates go from display format to application format here, and to the database format
			// just before binding. From then on fromDate and toDate keep the database form, which
			// the travel-path block relies on.
			fromDate = genericUtility.getValidDateString(fromDate,genericUtility.getDispDateFormat(),genericUtility.getApplDateFormat());
			
			toDate = genericUtility.getValidDateString(toDate,genericUtility.getDispDateFormat(),genericUtility.getApplDateFormat());
			
			BaseLogger.log("3", userInfo, null,"objName["+objName+"]"+ "After fromDate [" + fromDate 
					+ "] toDate ["+ toDate +"] salesPersCsv [" + salesPersCsv+ "] ");
			
		   // DENSE_RANK gives rows with the same event date and added position the same MARKER
		   // number, which becomes the pin colour suffix. A row is kept only when the travel plan
		   // matches its person, date and locality, and the person reports to empCode or is
		   // empCode. The ORDER BY turns 12-hour time text into 24-hour text so visits sort
		   // correctly within a day, and it fixes the order in which route points are added.
		   String sql1 = " SELECT SC.FIRST_NAME ||' '|| SC.LAST_NAME  AS DOCTOR_NAME, SM.STRG_CODE AS DOCTOR_CODE, LOC.DESCR AS DOCTOR_LOCALITY, SM.LOCALITY_CODE AS LOCALITY_CODE,"
			+" SM.EVENT_DATE AS VISIT_DATE, SM.EVENT_TIME_START AS VISIT_TIME, SM.EVENT_TIME_END AS VISIT_TIME_END,"
			+" SM.SALES_PERS AS SALES_PERS, SP.SP_NAME AS SP_NAME, SM.ADD_GEOPOS AS ADD_GEOPOS, SM.CHG_GEOPOS AS CHG_GEOPOS,"
			+" DENSE_RANK() OVER (ORDER BY SM.EVENT_DATE,SM.ADD_GEOPOS ASC) AS MARKER, ST.ORDER_OF_VISIT AS ORDER_OF_VISIT"
			+" FROM STRG_MEET SM LEFT OUTER JOIN STRG_CUSTOMER SC ON SM.STRG_CODE = SC.SC_CODE, SALES_PERS SP"
			+" LEFT OUTER JOIN EMPLOYEE EMP  ON SP.SALES_PERS = EMP.EMP_CODE, LOCALITY LOC ,SPRS_TRAVEL ST"
			+" WHERE SM.SALES_PERS = SP.SALES_PERS AND SC.LOCALITY_CODE = LOC.LOCALITY_CODE  "
			+"AND SM.SALES_PERS IN ( "+salesPersCsv+" ) AND SM.EVENT_DATE >= ? AND SM.EVENT_DATE <= ? "
			+" AND SM.ADD_GEOPOS IS NOT NULL AND( ( EMP.EMP_CODE = SM.SALES_PERS AND EMP.REPORT_TO = ? ) OR ( SM.SALES_PERS = ? ) ) "
			+" AND SM.SALES_PERS =  ST.SALES_PERS AND SM.EVENT_DATE = ST.TRAVEL_DATE AND SM.LOCALITY_CODE = ST.LOCALITY_CODE"
			+" ORDER BY SM.SALES_PERS, SM.EVENT_DATE,"
			+" TO_CHAR(TO_DATE (SM.EVENT_TIME_START, 'HH:MI AM'),'HH24:MI:SS'),"
			+" TO_CHAR(TO_DATE (SM.EVENT_TIME_END, 'HH:MI AM'),'HH24:MI:SS'),ST.ORDER_OF_VISIT";
			
			connDriver = new ConnDriver();
			transDB = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "transDB");
			BaseLogger.log("3", userInfo, null,"getData..sql["+sql1+"]"+ "transDB..." + transDB);
			conn = connDriver.getConnectDB(transDB);
			pstmt = conn.prepareStatement(sql1);
			
			// java.sql.Date.valueOf accepts only the yyyy-[m]m-[d]d form, so the database date
			// format must produce it; otherwise an IllegalArgumentException ends the call as an
			// ITMException.
			fromDate = genericUtility.getValidDateString(fromDate,genericUtility.getApplDateFormat(),genericUtility.getDBDateFormat());
			
			pstmt.setDate(1, java.sql.Date.valueOf(fromDate)); 
			
			toDate = genericUtility.getValidDateString(toDate,genericUtility.getApplDateFormat(),genericUtility.getDBDateFormat());
			
			pstmt.setDate(2, java.sql.Date.valueOf(toDate));
			
			// The same employee code fills both the report_to test and the direct sales person
			// match.
			pstmt.setString(3, empCode);
			pstmt.setString(4, empCode);
			
			// Linked maps keep insertion order, so every JSON array built from them follows the
			// query's ORDER BY rather than hash order.
			teamMap = new LinkedHashMap<String, String>();
			geoPosGrpMap = new LinkedHashMap<String, String>();
			geoPosDetailMap = new LinkedHashMap<String, JSONArray>();
			geoPosRouteMap = new LinkedHashMap<String, JSONArray>();
			salesPersonMap = new LinkedHashMap<String, String>();
			localityMap = new LinkedHashMap<String, String>();
			orderOfVisitMap = new LinkedHashMap<String, String>();
			
			rs = pstmt.executeQuery();
			while(rs.next())
			{
				markerID = E12GenericUtility.checkNull(rs.getString("MARKER"));
				addGeoPos = E12GenericUtility.checkNull(rs.getString("ADD_GEOPOS"));
				chgGeoPos = E12GenericUtility.checkNull(rs.getString("CHG_GEOPOS"));
				scName = E12GenericUtility.checkNull(rs.getString("DOCTOR_NAME"));
				scCode = E12GenericUtility.checkNull(rs.getString("DOCTOR_CODE"));
				localityDesc = E12GenericUtility.checkNull(rs.getString("DOCTOR_LOCALITY"));
				localityCode = E12GenericUtility.checkNull(rs.getString("LOCALITY_CODE"));
				spName = E12GenericUtility.checkNull(rs.getString("SP_NAME"));
				spCode = E12GenericUtility.checkNull(rs.getString("SALES_PERS"));
				orderOfVisit=E12GenericUtility.checkNull(rs.getString("ORDER_OF_VISIT"));
				visitDate = rs.getDate("VISIT_DATE");
				eventDate = genericUtility.getValidDateString(visitDate, genericUtility.getApplDateFormat()); 
				visitTime = E12GenericUtility.checkNull(rs.getString("VISIT_TIME"));
				
				visitTimeEnd = E12GenericUtility.checkNull(rs.getString("VISIT_TIME_END"));
				// A changed position overrides the added one, and the result is the key that
				// groups visits into one marker.
				geo_position = (chgGeoPos.trim().length() > 0) ? chgGeoPos : addGeoPos;
				// Key used to show locality only once. Example: two visits at the same position
				// and locality on one date share a key, so only the first carries locality and
				// date and the second gets empty values.
				mapKey = eventDate+":"+localityCode+":"+geo_position;
				
				detailXML = new StringBuffer();
				
				// Details for the same position accumulate in one array across sales persons and
				// dates.
				jsonDetailsArray = geoPosDetailMap.get(geo_position);
				if(jsonDetailsArray == null)
				{
					jsonDetailsArray = new JSONArray();
				}
				
				detailXML.append("<sp_name>").append("<![CDATA["+spName+"]]>").append("</sp_name>");
				detailXML.append("<sales_pers>").append("<![CDATA["+spCode+"]]>").append("</sales_pers>");
				detailXML.append("<Detail>");
				detailXML.append("<sc_name>").append("<![CDATA["+scName+"]]>").append("</sc_name>");
				detailXML.append("<sc_code>").append("<![CDATA["+scCode+"]]>").append("</sc_code>");
				// Locality and visit date are shown only once per date, locality and position
				if(mapKey != null && !localityMap.containsKey(mapKey))
				{						
					detailXML.append("<locality_desc>").append("<![CDATA["+localityDesc+"]]>").append("</locality_desc>");
					detailXML.append("<locality_code>").append("<![CDATA["+localityCode+"]]>").append("</locality_code>");
					detailXML.append("<visit_date>").append("<![CDATA["+eventDate+"]]>").append("</visit_date>");
					localityMap.put(mapKey, localityCode);
				}
				else {
					detailXML.append("<locality_desc>").append("<![CDATA[]]>").append("</locality_desc>");
					detailXML.append("<locality_code>").append("<![CDATA[]]>").append("</locality_code>");
					detailXML.append("<visit_date>").append("<![CDATA[]]>").append("</visit_date>");
				}
				detailXML.append("<visit_time>").append("<![CDATA["+visitTime+"]]>").append("</visit_time>");
				detailXML.append("<visit_time_end>").append("<![CDATA["+visitTimeEnd+"]]>").append("</visit_time_end>");
				detailXML.append("<add_geopos>").append("<![CDATA["+addGeoPos+"]]>").append("</add_geopos>");
				detailXML.append("<chg_geopos>").append("<![CDATA["+chgGeoPos+"]]>").append("</chg_geopos>");
				detailXML.append("</Detail>");
				
				detailObj = new JSONObject();	
				detailObj.put("visit_date", eventDate);
				detailObj.put("markerInfoXml", detailXML.toString());
				
				jsonDetailsArray.put(detailObj);
				// Marker number, sales person and order of visit are overwritten on each row, so a
				// position shared by several rows reports the values of its last row.
				geoPosDetailMap.put(geo_position, jsonDetailsArray);
				geoPosGrpMap.put(geo_position, markerID);
				salesPersonMap.put(geo_position, spCode);
				orderOfVisitMap.put(geo_position, orderOfVisit);
				// Route points are grouped by visit date and appended in row order, one per visit,
				// even when a position repeats.
				jsonRoutesArray = geoPosRouteMap.get(eventDate);
				if(jsonRoutesArray == null)
				{
					jsonRoutesArray = new JSONArray();
				}									
				
				routeObj = new JSONObject();
				routeObj.put("geo_position", geo_position);
				routeObj.put("marker_color", "pinColor"+markerID);
				
				jsonRoutesArray.put(routeObj);
				geoPosRouteMap.put(eventDate, jsonRoutesArray);
				
				// Collects each distinct sales person once, in first-seen order, for the
				// last-position lookup below.
				teamMap.put(spCode, spName);
			}
			
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			
			// Output is built only when at least one visit row was found; otherwise the MAPDATNULL
			// error string is returned.
			if(!geoPosDetailMap.isEmpty())
			{
				visitObjArray = new JSONArray();				
				Iterator geoPosKeys = geoPosDetailMap.keySet().iterator();
				while(geoPosKeys.hasNext())
				{
					geo_position = (String) geoPosKeys.next();
					
					jsonDetailsArray = geoPosDetailMap.get(geo_position);
					
					respJSONObj = new JSONObject();
					respJSONObj.put("geo_position", geo_position);		
					respJSONObj.put("sales_person", salesPersonMap.get(geo_position));
					respJSONObj.put("order_of_visit", orderOfVisitMap.get(geo_position));
					
					respJSONObj.put("disp_locality", "yes");
					respJSONObj.put("marker_color", "pinColor"+geoPosGrpMap.get(geo_position));						
					respJSONObj.put("details", jsonDetailsArray);
					
					BaseLogger.log("3", userInfo, null,"geoPosition["+geo_position+"]"+ "respJSONObj :==>"+respJSONObj);
					
					visitObjArray.put(respJSONObj);						
				}	
				
				routeObjArray = new JSONArray();
				
				Iterator geoPosRouteKeys = geoPosRouteMap.keySet().iterator();
				while(geoPosRouteKeys.hasNext())
				{
					eventDate = (String)geoPosRouteKeys.next();
					
					jsonRoutesArray = geoPosRouteMap.get(eventDate);
					
					respJSONObj2 = new JSONObject();				
					respJSONObj2.put("visit_date", eventDate);
					respJSONObj2.put("routes", jsonRoutesArray);
					
					BaseLogger.log("3", userInfo, null,"eventDate["+eventDate+"]"+ "respJSONObj :==>"+respJSONObj2);
					
					routeObjArray.put(respJSONObj2);
				}
				
				//--For Travel Paths 
				try {


				// The travel-path block has its own catch, so any failure here is only logged and
				// the visit and route data are still returned without a path entry.
				if("Y".equalsIgnoreCase(showRouteFlag))
				{
					String sqlStr = "SELECT USER_ID, GEOPOS, DATETIME FROM GEOPOS WHERE USER_ID IN ( "+ salesPersCsv +" ) AND DATETIME >= ? AND DATETIME <= ? ORDER BY USER_ID, DATETIME";
					pstmt = conn.prepareStatement(sqlStr);	
					
					// fromDate is already in database form at this point.
					pstmt.setDate(1, java.sql.Date.valueOf(fromDate)); 
					// Upper bound is the day after toDate so the whole last day is included
					SimpleDateFormat sdf = new SimpleDateFormat(genericUtility.getApplDateFormat());
					SimpleDateFormat sdf1 = new SimpleDateFormat(genericUtility.getDBDateFormat());
					// toDate is in database form by now, hence it is parsed with the database
					// format, and the next day is formatted back through application format into
					// database form. Example: a toDate of day D binds the bound D+1, so readings
					// taken late on day D pass the <= test.
					Date date = sdf1.parse(toDate); 
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					Date nextDay = calendar.getTime();
					
					String nextDate=sdf.format(nextDay);
					nextDate = genericUtility.getValidDateString(nextDate,genericUtility.getApplDateFormat(),genericUtility.getDBDateFormat());
					BaseLogger.log("3", userInfo, null,"toDate : ["+toDate+"], nextDate : ["+nextDate+"]");
					pstmt.setDate(2, java.sql.Date.valueOf(nextDate));
					
					rs = pstmt.executeQuery();

					// One object keyed by user id, where each value is an array of that person's
					// path points in time order.
					JSONObject salesPersJSONObj = new JSONObject();
					while(rs.next())
					{
						String salesPersVal = E12GenericUtility.checkNull(rs.getString("USER_ID"));
						String geoPosVal = E12GenericUtility.checkNull(rs.getString("GEOPOS"));
				

						// Readings of exactly "0, 0" after trimming are skipped.
						if(!"0, 0".equalsIgnoreCase(geoPosVal.trim()))
						{
							if(salesPersJSONObj.has(salesPersVal)){
								
								geoPosArr = (JSONArray)salesPersJSONObj.get(salesPersVal);
								String previousVal = geoPosArr.getString(geoPosArr.length()-1);
								// Only consecutive repeats are dropped, compared ignoring case, so
								// a point revisited later is kept. Example: A, A, B, A gives A, B,
								// A.
								if(!previousVal.equalsIgnoreCase(geoPosVal))
								{
									geoPosArr.put(geoPosVal); 
								}
								
								salesPersJSONObj.put(salesPersVal, geoPosArr);
							}
							else
							{
								geoPosArr = new JSONArray();
								geoPosArr.put(geoPosVal);
								salesPersJSONObj.put(salesPersVal, geoPosArr); 
							}
						}
					}
					// The path object is appended as the last element of ROUTE_INFO, after the
					// per-date route objects, so readers must tell the two kinds apart by their
					// keys.
					routeObjArray.put(salesPersJSONObj);
					rs.close();
					rs = null;
					pstmt.close();
					pstmt = null;
				}
				}
				
				catch(Exception e)
				{
					BaseLogger.log("3", userInfo, null,"Exception to get geopos data:::["+e.getMessage()+"]");
				}
				
				
				//--End Travel Paths
				
				// Current geo location of each team member
				JSONArray lastGeoPosAttr = new JSONArray();
				JSONObject  geoPosJSONObj = null;
				Iterator teamMapKeys = teamMap.keySet().iterator();
				while(teamMapKeys.hasNext())
				{
					spCode = (String) teamMapKeys.next();
					
					CommonDBAccessEJB commonDBAccess = new CommonDBAccessEJB();
					// One lookup runs for each distinct sales person, and its result is taken as
					// returned.
					String lastVisitGeoPos = commonDBAccess.getGeoPosition(spCode, "2");
					
					BaseLogger.log("3", userInfo, null, "spCode["+spCode + "]lastVisitGeoPos["+ lastVisitGeoPos+"]");
					
					geoPosJSONObj = new JSONObject();
				
					geoPosJSONObj.put("sales_pers", spCode);
					geoPosJSONObj.put("sp_name", teamMap.get(spCode));
					geoPosJSONObj.put("last_geo_pos", lastVisitGeoPos); 
					
					// salesPers is the raw form value, possibly a list. An entry is left out only
					// when that value equals the login code ignoring case, as when users view just
					// their own visits; the lookup above still runs in that case.
					if(!salesPers.equalsIgnoreCase(userId))
					{
						
						lastGeoPosAttr.put(geoPosJSONObj);	
					}	
				}
				
				// The response has three keys: visits per position, routes per date plus the
				// optional path object, and last known positions.
				JSONObject routeJSONObj = new JSONObject();				
				routeJSONObj.put("VISIT_INFO", visitObjArray);
				routeJSONObj.put("ROUTE_INFO", routeObjArray);
				routeJSONObj.put("LAST_GEO_POS_INFO", lastGeoPosAttr);
				
				returnMapData = routeJSONObj.toString(); 
			}
			else 
			{
				
				returnMapData = itmDBAccess.getErrorString("sales_pers", "MAPDATNULL", userId);
				BaseLogger.log("3", userInfo, null, "No Map Data Found["+returnMapData+"]");
				return returnMapData;
			}
		}
		catch(Exception e)
		{
			// Any failure outside the travel-path block, including parse errors in the range
			// check, is printed and rethrown wrapped in ITMException.
			e.printStackTrace();
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				// Closes whatever an early return or exception left open. A failure while closing
				// is only logged, so the result or exception already on its way out stands.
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
				if(conn != null)
				{
					 conn.close();
					 conn = null;
				}
			}
			catch(Exception e)
			{
				BaseLogger.log("0", null, null,"Exception MapViewEJB getData:" + e.getMessage());
				e.printStackTrace();
			}
		}
		return returnMapData;		
	}
	
	// Turns "a,b" into "'a','b'" for use in an SQL IN list
	private String getFormattedCSV(String commaSepString)
	{
		// Each element gets its single quotes doubled. Example: "a,O'Neil" gives "'a','O''Neil'".
		// Trailing empty parts are dropped by split, so "a,b," gives "'a','b'", and an empty input
		// yields "''".
		StringBuffer formattedString = new StringBuffer();
		
		if(!"".equalsIgnoreCase(commaSepString))
		{
			String attachmentArr[] = commaSepString.split(",");
			int len = attachmentArr.length;
			
			for(int cntr=0; cntr<len; cntr++)
			{
				formattedString.append("'").append(E12GenericUtility.checkNull(attachmentArr[cntr]).replace("'", "''")).append("'");
				
				if(cntr < (len-1))
				{
					formattedString.append(",");
				}
			}
		}
		
		if("".equalsIgnoreCase(formattedString.toString()))
		{
			formattedString.append("''");
		}
		
		BaseLogger.log("2", null, null, "getFormattedCSV :[" + formattedString.toString() + "]");
		
		return(formattedString.toString());
	}
	
	/**
	 * Reads an attribute of the first Detail element whose name ends in formNo, for example
	 * objName on Detail1. A parse failure is logged and gives an empty string.
	 */
	private String getAttribValue(String formDetailXml, String formNo, String attribStr) 
	{
		String attribValue = "";

		try 
		{
			Document detailDom = new E12GenericUtility().parseString(formDetailXml);
			NodeList detailDomList = detailDom.getElementsByTagName("Detail" + formNo); 
			Node detailNode = detailDomList.item(0);
			
			attribValue = getAttribValue(detailNode, attribStr);
		} 
		catch (Exception e) 
		{
			BaseLogger.log("0", null, null,"Exception : getAttribValue :" + e.getMessage());
		}
		return attribValue;
	}
	
	/**
	 * A null node, a node without attributes or a missing attribute all yield an empty string; a
	 * present value passes through checkNull.
	 */
	private String getAttribValue(Node detailNode, String attribStr) 
	{
		String attribValue = "";
		
		try 
		{
			if (detailNode != null && detailNode.getAttributes() != null) 
			{
				Node attribNode = detailNode.getAttributes().getNamedItem(attribStr);
				
				if (attribNode != null) 
				{
					attribValue = checkNull(attribNode.getNodeValue());
				}
			}
		} 
		catch (Exception e) 
		{
			BaseLogger.log("0", null, null,"Exception : getAttribValue :" + e.getMessage());
		}	
		
		return attribValue;
	}
	
	// Returns the trimmed input, or "" for null or "null"
	private String checkNull(String input){
		// The "null" test ignores case, so "NULL" also becomes empty.
		if (input == null || "null".equalsIgnoreCase(input)) {
			input = "";
		}
		return input.trim();
	}
	/**
	 * Accepts any input and always returns an empty string.
	 */
	@Override
	public String valMapData(String mapXmlData,String xtraParams) throws ITMException      
	{

		return "";
	}
}
