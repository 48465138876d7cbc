/*
 * Saves one visit-timing record per requested weekday for a login code, and reads city lists over
 * plain JDBC. addDoctorDetails first loads the existing records for that code through
 * getVisitPlaceDetails, which fills the shared lineNoExist list, and the highest line number found
 * there is the base for new line numbers. For each day in DAYS it opens its own session and
 * transaction, counts existing rows on that day whose hour range overlaps, and saves only when
 * none overlap. Overlapping days gather in visitPlacesExists and are reported together in one
 * exception after the loop. getLocalityList and byDefaultCity each open a ConnDriver connection
 * and close it in finally.
 */
package ibase.hibernate.dao;

import ibase.hibernate.bean.DoctorForm;
import ibase.hibernate.utility.HibernateUtil;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;
import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorFormDAO {
	/**
	 * Names the session factory used by both Hibernate methods here.
	 */
	private String siteTranDB = "DEFAULT";
	/**
	 * Filled by getVisitPlaceDetails and read by addDoctorDetails; as a field its entries stay for
	 * the life of the object, across calls.
	 */
	List <Integer>lineNoExist  = new ArrayList<Integer>();
	List <Integer> daysExist = new ArrayList<Integer>();
	List <DoctorForm> doctorVisitPlaceDetails = new ArrayList<DoctorForm>();
	int maxLineNo= 0;
	/**
	 * Collects day numbers whose requested time range overlapped an existing record.
	 */
	JSONArray visitPlacesExists = new JSONArray();
	
	 /**
	  * Expects JSON with DAYS (an int array), GEO_POS, ADDR1, ADDR2, FROM_TIME, TO_TIME,
	  * VISIT_PLACE, CITY and STATE; getString throws if any key is missing. One DoctorForm
	  * instance is filled for every day, so the returned object holds the last day's values.
	  */
	 public DoctorForm addDoctorDetails(String loginCode ,String _doctorData) throws Exception
	 {
		 DoctorForm doctorForm=new DoctorForm();
		 JSONObject doctorData = new JSONObject(_doctorData);
		 doctorVisitPlaceDetails = getVisitPlaceDetails(loginCode);
		 // Indexed by day value minus one, so day 1 is the first entry and day 7 the last.
		 String weekDays[] ={"Sunday","Monday","Tuesday","Wenseday","Thursday","Friday","Saturday"};
		 if(lineNoExist.size()>0)
		 {
			 // Example: existing line numbers 3 and 5 give 5, so days at positions 0 and 1 of DAYS
			 // get line numbers 6 and 7, even when a day is skipped.
			 maxLineNo = Collections.max(lineNoExist);
		 }
		  try {
				JSONArray day = doctorData.getJSONArray("DAYS");
				int numberOfDays  = day.length();
				for (int i = 0; i < numberOfDays; i++) 
				{
					Session session = null;
					// A separate session and transaction per day means a day saved earlier stays
					// committed when a later day overlaps or fails.
					session = HibernateUtil.getSessionFactory(siteTranDB).openSession();
					Transaction tx = session.beginTransaction();
					try {
					doctorForm.setScCode(loginCode);
					String geoPos = doctorData.getString("GEO_POS");
					doctorForm.setGeoPos(geoPos);
					String addr1 = doctorData.getString("ADDR1");
					doctorForm.setAddr1(addr1);
					String addr2 = doctorData.getString("ADDR2");
					// addresses longer than 120 bytes overflow into ADDR3
					if(addr2.length()>0)
					{
						byte[] buffer = addr2.getBytes();
						int bytes = buffer.length;
						if(bytes > 120)
						{
							int cut = 0;
							while (cut < addr2.length() && addr2.substring(0, cut + 1).getBytes().length <= 120) cut++;
							char[] addr2Char = new char[cut];
							addr2.getChars(0, cut, addr2Char, 0);
							doctorForm.setAddr2(String.valueOf(addr2Char));
							addr2 = addr2.substring(cut);
							doctorForm.setAddr3(addr2);
						}
						else
						{
							doctorForm.setAddr2(addr2);
						}
					}
					else
					{
						doctorForm.setAddr2(addr2);
					}
					String fromTime = doctorData.getString("FROM_TIME");
					BaseLogger.log("3", null, null, "fromTime : ["+fromTime+"]");
					String toTime = doctorData.getString("TO_TIME");
					BaseLogger.log("3", null, null, "toTime : ["+toTime+"]");
					// Both dates carry today's date, the given hour and minute 0; seconds and
					// milliseconds keep the current clock values.
					Date frDate1 = new Date();
					// Only the hour before the first colon is kept, so "09:30" becomes 9. A value
					// without a colon makes indexOf return -1 and substring throw.
					fromTime = fromTime.substring(0,fromTime.indexOf(":"));
					int frDt1 = Integer.parseInt(fromTime);
					frDate1.setHours(frDt1);
					frDate1.setMinutes(0);
					Date toDate1 = new Date();
					toTime = toTime.substring(0,toTime.indexOf(":"));
					int toDt1 = Integer.parseInt(toTime);
					toDate1.setHours(toDt1);
					toDate1.setMinutes(0);
					BaseLogger.log("3", null, null, "frDate1 after : ["+frDate1+"]");
					BaseLogger.log("3", null, null, "frDate1 after : ["+toDate1+"]");
					doctorForm.setfromTime(frDate1);
					doctorForm.setToTime(toDate1);
					doctorForm.setChgDate(new Date());
					doctorForm.setChgTerm("base");					
					doctorForm.setChgUser(loginCode);
					doctorForm.setStatus("Y");
					int dayVal = day.getInt(i);
					doctorForm.setDay(dayVal);
					doctorForm.setLineNo(String.valueOf(maxLineNo + (i+1)));
					String visitPlace = doctorData.getString("VISIT_PLACE");
					doctorForm.setVisitPlace(visitPlace);
					String city= doctorData.getString("CITY");
					doctorForm.setCity(city);
					String state = doctorData.getString("STATE");
					doctorForm.setState(state);
					// An existing row clashes when it starts before the new end and ends after the
					// new start, compared as "HH24:MI" strings. Example: existing 10:00–12:00
					// against new 11:00–13:00 gives "10:00" < "13:00" and "12:00" > "11:00", so
					// the count is 1; a new 12:00–14:00 only touches it and is allowed.
					Query query = session.createQuery("select count(*) from DoctorForm where SC_CODE=:scCode AND to_char(from_time,'HH24:MI') < :toTime"+
							" AND to_char(to_time,'HH24:MI') > :fromTime "+
							"AND days = "+dayVal+"");
					query.setParameter("scCode", loginCode);
					// Zero-padding keeps hour 9 as "09:00" so string order matches the zero-padded
					// to_char output.
					query.setParameter("fromTime", String.format("%02d:00", frDt1));
					query.setParameter("toTime", String.format("%02d:00", toDt1));
					System.out.println("DoctorFormDAO.addDoctorDetails() :: query >>"+query);
					System.out.println("DoctorFormDAO.addDoctorDetails()"+(Long)query.uniqueResult());
					Long count = (Long)query.uniqueResult();
					System.out.println("DoctorFormDAO.addDoctorDetails() :: count >>"+count);
					if(count > 0)
					{
						visitPlacesExists.put(dayVal);
					}
					else
					{
						session.save(doctorForm);
						tx.commit();
					}
					} finally {
						// When nothing was committed, because of an overlap or a failure before
						// commit, the active transaction is rolled back before the session closes.
						if (tx.isActive())
						{
							tx.rollback();
						}
						session.close();
					}
				}
				// Runs only after every day is processed, so days without overlap are already
				// saved when this exception is thrown. The message lists the overlapping days'
				// weekDays names, comma-separated.
				if(visitPlacesExists.length() > 0)
				{
					String dayListStr = "";
					for (int i = 0; i < visitPlacesExists.length(); i++) 
					{
						int dayExist  = (int)visitPlacesExists.get(i);
						if(dayListStr.length() > 0)
						{
							dayListStr = dayListStr+",";
						}
						dayListStr = dayListStr+weekDays[dayExist -1];
					}
					System.out.println("DoctorFormDAO.addDoctorDetails() :: dayListStr >>"+dayListStr);
					throw new Exception("Visit Time Already Exists for day  " +dayListStr);
				}
				
			} catch (HibernateException e) {
				System.out.println("DoctorFormDAO.addDoctorDetails()HibernateException :");
				System.out.println("DoctorFormDAO.addDoctorDetails()"+e.getMessage());
				throw e;
			}
			return doctorForm;
			}
	 
	    @SuppressWarnings("unchecked")
		private List< DoctorForm> getVisitPlaceDetails(String loginCode) throws NumberFormatException {
		 
		 List< DoctorForm> doctorVisitPlaceDetail = new ArrayList<DoctorForm>();
			
		 
			try {
			 	Session session = null;
	 			session = HibernateUtil.getSessionFactory(siteTranDB)
	 					.openSession();
			    Query query = session.createQuery("from DoctorForm where SC_CODE=:scCode");
			    query.setParameter("scCode", loginCode);
			    List< DoctorForm> visitPlacesList = query.getResultList();
			    // The session closes before the loop, so the records are used detached.
			    session.close();
			    if (visitPlacesList.size() > 0) 
			    {
					for (int i = 0; i < visitPlacesList.size(); i++) 
				    {
					    DoctorForm doctorVisitPlaceDetail_ = visitPlacesList.get(i);
					    doctorVisitPlaceDetail.add(doctorVisitPlaceDetail_);
					    lineNoExist.add(Integer.parseInt(doctorVisitPlaceDetail_.getLineNo().trim()));
					}
				    return doctorVisitPlaceDetail;
				}  
	 		} catch (HibernateException e) {
				BaseLogger.log("0", null, null,
						"HibernateException : getVisitPlaceDetails ");
				BaseLogger.log("0", null, null, e.getMessage());
			}
	 		return doctorVisitPlaceDetail;
	 		}
		 @SuppressWarnings("resource")
		public String getLocalityList(UserInfoBean userInfo) throws ITMException
		    {
				System.out.println("in getLoacalityList :"+userInfo);
				JSONArray respJsonArray = new JSONArray();
				Connection conn = null;
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				try{
					ConnDriver connDriver = new ConnDriver();
					String transDB = "";
					if(userInfo != null){
						transDB = E12GenericUtility.checkNull(userInfo.getTransDB());
					}
					conn = connDriver.getConnectDB(transDB);
					connDriver = null;
					String sql = "select city from station";
					pstmt = conn.prepareStatement(sql);
					rs = pstmt.executeQuery();
					while(rs.next()){
						JSONObject localityJson = new JSONObject();
						localityJson.put("LOC_DESCR",E12GenericUtility.checkNull(rs.getString("city")));
						respJsonArray.put(localityJson);
					}
		        }catch(SQLException e1){
		        	e1.printStackTrace();
		        	throw new ITMException(e1);
		        }catch(Exception e){
		        	e.printStackTrace();
		        	throw new ITMException(e);
		        }finally{
					// Close failures are only logged, so they don't replace the result or an
					// exception already thrown.
					try{
					if(pstmt != null){
						pstmt.close();
						pstmt = null;
					}
					if(rs != null){
						rs.close();
						rs = null;
					}
					if(conn != null){
						conn.close();
						conn = null;
					}
					}catch(Exception e){
						System.out.println("Exception :"+e.getMessage());
						e.printStackTrace();
					}
				}
		        return respJsonArray.toString();
		}
	 		public String byDefaultCity (UserInfoBean userInfoBean)
	 		{
	 			Connection con = null;
	 			PreparedStatement pStmt = null;
	 			ResultSet rs = null;
	 			String retStr="";
	 			String sql ="";
	 			String transDB="";
	 			String userCode="";
	 			try{
	 				ConnDriver connDriver = new ConnDriver();
	 				transDB = E12GenericUtility.checkNull(userInfoBean.getTransDB());
	 				con = connDriver.getConnectDB(transDB);
	 				userCode = userInfoBean.getLoginCode();
	 				sql = "SELECT CITY FROM STRG_CUSTOMER WHERE SC_CODE=?";
	 				pStmt = con.prepareStatement(sql);
	 				pStmt.setString(1, userCode);
	 				rs = pStmt.executeQuery();
	 				if(rs.next())
	 				{
	 					retStr = rs.getString("CITY");
	 				}
	 					
	 				// Closed and nulled here so the finally block skips them.
	 				if (rs != null) {
	 					rs.close();
	 					rs = null;
	 				}
	 				if (pStmt != null) {
	 					pStmt.close();
	 					pStmt = null;
	 				}
	 			}catch(Exception e){
	 				System.out.println("DoctorFormDAO.byDefaultCity()"+ e);
	 			}finally{
	 				try{
		    			if (rs != null) {
		    				rs.close();
		    				rs = null;
		    			}
		    			if (pStmt != null) {
		    				pStmt.close();
		    				pStmt = null;
		    			}
		    			if (con != null) {
		    				con.close();
		    				con = null;
		    			}
		    		}catch(Exception e){
		    			e.printStackTrace();
		    		}
	 			}
	 		return retStr;
	 	}		
	}
