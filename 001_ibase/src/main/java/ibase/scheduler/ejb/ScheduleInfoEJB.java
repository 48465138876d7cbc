package ibase.scheduler.ejb;

import ibase.scheduler.utility.ScheduleModel;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.io.File;
import java.io.FileWriter;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.naming.Context;
import javax.naming.InitialContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Stateless
public class ScheduleInfoEJB implements ScheduleInfoLocal, ScheduleInfoRemote {
	/**
	 * Cache of parsed schedules keyed by schedule id. It is static, so every bean instance in the
	 * pool reads and writes the same map.
	 */
	static HashMap scheduleinfoMap = new HashMap( ) ;
	/**
	 * Day names map to the java.util.Calendar day-of-week constants, SUNDAY = 1 through SATURDAY =
	 * 7. Keep these values aligned with Calendar.
	 */
	static HashMap calDayMap = new HashMap();
	/**
	 * Static, so it holds the id of the most recent registration from any instance, not only this
	 * one.
	 */
	static String regSchId = "";

	private String filePath;
	SessionContext sessionContext = null;
	private Connection remoteCon = null;

	public ScheduleInfoEJB() {
		try {
			BaseLogger.log( "3" ,null,null,"ejbCreate is called.......1");

			// Filling the shared map again on each construction only overwrites the same keys with
			// the same values. Repeating it is harmless.
			calDayMap.put("SUNDAY",1);
			calDayMap.put("MONDAY",2);
			calDayMap.put("TUESDAY",3);
			calDayMap.put("WEDNESDAY",4);
			calDayMap.put("THURSDAY",5);
			calDayMap.put("FRIDAY",6);
			calDayMap.put("SATURDAY",7);

			// The install home is resolved only when it is still unset. The default file path
			// built below depends on it.
			if( CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0 ) {
				CommonConstants.setIBASEHOME();
			}
			setSchedulerPropPath(null);
		}
		catch(BaseException be) {
			be.printStackTrace();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This repeats the constructor's setup after the container has injected resources. The map
	 * puts and the path setup are idempotent, so running both has no extra effect.
	 */
	@PostConstruct
	public void ejbCreate() {
		try {
			BaseLogger.log( "3" ,null,null,"ejbCreate is called.......2");

			calDayMap.put("SUNDAY",1);
			calDayMap.put("MONDAY",2);
			calDayMap.put("TUESDAY",3);
			calDayMap.put("WEDNESDAY",4);
			calDayMap.put("THURSDAY",5);
			calDayMap.put("FRIDAY",6);
			calDayMap.put("SATURDAY",7);

			if( CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0 ) {
				CommonConstants.setIBASEHOME();
			}
			setSchedulerPropPath(null);
		}
		catch(BaseException be) {
			be.printStackTrace();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Remove
	public void stopSession( ) {
		BaseLogger.log( "3" ,null,null,"From stopSession method with @Remove annotation");
	}

	/**
	 * A null argument selects the default ScheduleProperties.xml location. Any other value is used
	 * as the file path exactly as given.
	 */
	private void setSchedulerPropPath(String filePath ) throws BaseException {
		try {
			BaseLogger.log( "3" ,null,null," CommonConstants.APPLICATION_CONTEXT [" +  CommonConstants.APPLICATION_CONTEXT  + "]" );
			if(CommonConstants.APPLICATION_CONTEXT != null) {
				// APPLICATION_CONTEXT is joined to "setting" with no separator, so it must already
				// end with one.
				this.filePath = filePath == null ? CommonConstants.APPLICATION_CONTEXT +"setting"+File.separator + "ScheduleProperties.xml" : filePath;	
			} else {
				this.filePath = filePath == null ? CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "deploy" + File.separator + "ibase.ear" + File.separator +"ibase.war"+ File.separator +"setting" + File.separator + "ScheduleProperties.xml" : filePath;
			}
			File schPropFile = new File( this.filePath );
			// createNewFile returns true only when the file did not exist. An existing schedule
			// file is never overwritten; a missing one is seeded with an empty SCHEDULES element.
			if( schPropFile.createNewFile() ) {
				FileWriter fWriter = new FileWriter( schPropFile );
				fWriter.write( "<ROOT><SCHEDULES></SCHEDULES></ROOT>" );
				fWriter.flush();
				fWriter.close();
			}
		}catch( Exception e ) {
			// Any I/O failure, such as a missing parent directory, reaches the caller as a
			// BaseException.
			throw( new BaseException( e ) );
		}
	}

	@PreDestroy
	public void ejbRemove() {
		StringBuffer serializedSchStrBuff = new StringBuffer( "<ROOT><SCHEDULES>" );
		try {
			BaseLogger.log( "3" ,null,null,"\n\n$$$$$$$$$$****************** EJB REMOVE ********************************\n\n" );

		}catch( Exception e ) {
			e.printStackTrace();
		}
	}

	public String getScheduleModelStr( String scheduleId ) throws RemoteException,BaseException {
		ScheduleModel schModel = null;
		String retSchModel = "";
		try {
			
			schModel = getScheduleModel( scheduleId );
			if( schModel != null ) {
				retSchModel =  schModel.toString();
			} else {
				retSchModel =  "";
			}

			return retSchModel;
		}catch( BaseException be ) {
			throw(be);
		} catch( Exception e ) {
			throw( new BaseException( e ) );
		}
	}

	/**
	 * This always re-parses and skips the cache, so the detail reflects stored data. Last-fired
	 * and next-due values are added before serialising.
	 */
	public String getScheduleModelDetail( String scheduleId ) throws RemoteException,BaseException {
		ScheduleModel schModel = null;
		String retSchModel = "";
		try {
			schModel = parseForSchedule(scheduleId);
			String lastFiredOn = getLastFiredOn( scheduleId );

			String nextDueDate = getNextDueDate( scheduleId );

			if( lastFiredOn != null && schModel != null ) {
				// A last-fired value of "0" means the schedule has never run. It is shown as "Not
				// Fired" instead of a timestamp.
				if( lastFiredOn.equalsIgnoreCase( "0" ) ) {
					lastFiredOn = "Not Fired";
				}
				schModel.setLastSchFireOn( lastFiredOn );
			}

			if( schModel != null ) {
				
				schModel.setNextDueDate( nextDueDate );

				retSchModel =  schModel.toString();
			} else {
				retSchModel =  "";
			}

			return retSchModel;
		}catch(BaseException be) {
			be.printStackTrace();

			BaseLogger.log( "0" , null,null,"BaseException-Exception-while setting nextDue date--[" + be.getMessage() + "]" );
			throw be;
		}catch(Exception e) {
			e.printStackTrace();

			BaseLogger.log( "0" , null,null,"Exception-while setting nextDue date-[" + e.getMessage() + "]" );
			throw( new BaseException( e ) );
		}
	}

	/**
	 * Returns the cached model when present. Otherwise it parses and caches the result. A null
	 * parse result is stored too, but it fails the lookup next time, so it is parsed again.
	 */
	public ScheduleModel getScheduleModel( String scheduleId ) throws RemoteException,BaseException {
		ScheduleModel schModel = null;
		BaseLogger.log( "2" ,null,null,"ScheduleInfoEJB >> getScheduleModel is called......[" + scheduleId + "]" );
		try { 
			if ( scheduleinfoMap.get( scheduleId ) != null ) {
				schModel = (ScheduleModel ) scheduleinfoMap.get(scheduleId);
			} else {
				BaseLogger.log( "3" ,null,null,"Getting new model....");
				schModel = parseForSchedule( scheduleId );
				scheduleinfoMap.put( scheduleId,schModel );
			}
			return schModel;
		}catch( BaseException be ) {
			throw(be);
		}catch( Exception e ) {
			throw( new BaseException( e ) );
		}
	}

	public ArrayList getAllScheduleNameList(String schInfoFileName) throws RemoteException,BaseException {
		BaseLogger.log( "2" ,null,null,"ScheduleInfoEJB >> getAllScheduleNameList is called......[" + schInfoFileName + "]" );

		return getAllScheduleNameList( schInfoFileName, null );
	}

	/**
	 * This repoints the instance's schedule file path before listing. The setting stays in effect
	 * for later calls on this instance.
	 */
	public ArrayList getAllScheduleNameList(String schInfoFileName,UserInfoBean userInfo) throws RemoteException,BaseException {
		this.setSchedulerPropPath( schInfoFileName );

		ArrayList allSchNameList = getAllScheduleNameList( userInfo );

		return allSchNameList;
	}

	public ArrayList getAllScheduleNameList() throws RemoteException,BaseException {
		UserInfoBean userInfo = null;
		return getAllScheduleNameList( userInfo );
	}

	//Get the schedules registered for this application server
	public ArrayList getAllScheduleNameList(UserInfoBean userInfo) throws RemoteException,BaseException {
		ArrayList allSchNameList = new ArrayList( );
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			String appServerIP = getAppServerIPAddr();
			ConnDriver mConnDriver = new ConnDriver();
			String transDB = "Driver";
			conn = mConnDriver.getConnectDB(transDB);

			String sql = "SELECT SCHEDULE_ID,SCHEDULE_NAME FROM SCHEDULES_INFO WHERE APP_SERVER_IP = ? ORDER BY SCHEDULE_NAME DESC";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString( 1, appServerIP );
			ResultSet rs = pstmt.executeQuery();
			while( rs.next() ) {
				String scheduleId = rs.getString("SCHEDULE_ID");
				String scheduleName = rs.getString("SCHEDULE_NAME");
				allSchNameList.add( scheduleId + "~" +scheduleName );
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		}catch( BaseException be ) {
			throw(be);
		}catch( Exception e ) {
			throw( new BaseException( e ) );
		}finally {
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

		return allSchNameList;
	}

	public ArrayList getUserDefScheduleNameList( String owner )	throws RemoteException,BaseException {
		return getUserDefScheduleNameList( owner, null );
	}

	/**
	 * Entries are "id~type.name", for example "S1~REPORT.Daily", ordered by name descending. An
	 * owner with no schedules gives an empty list.
	 */
	public ArrayList getUserDefScheduleNameList( String owner, UserInfoBean userInfo )throws RemoteException,BaseException {
		BaseLogger.log( "2" ,null,null,"<ScheduleInfoEJB><getAllScheduleNameList(String owner)>Start" );
		ArrayList allSchNameList = new ArrayList( );
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			ConnDriver mConnDriver = new ConnDriver();
			String transDB = "Driver";
			conn = mConnDriver.getConnectDB(transDB);

			String sql = "SELECT SCHEDULE_ID,SCHEDULE_NAME,SCHEDULE_TYPE FROM SCHEDULES_INFO WHERE OWNER=? order by schedule_name desc";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString( 1, owner );
			ResultSet rs = pstmt.executeQuery();
			while( rs.next() ) {
				String scheduleId = rs.getString("SCHEDULE_ID");
				String scheduleName = rs.getString("SCHEDULE_NAME");
				String scheduleType = rs.getString("SCHEDULE_TYPE");
				allSchNameList.add( scheduleId + "~" +scheduleType+"."+scheduleName );
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		}catch( BaseException be ) {
			BaseLogger.log( "0" , null,null,"BaseException:<ScheduleInfoEJB><getAllScheduleNameList(String owner)>"+be.getMessage());
			throw(be);
		}catch( Exception e ) {
			BaseLogger.log( "0" , null,null,"Exception:<ScheduleInfoEJB><getAllScheduleNameList(String owner)>"+e.getMessage());
			throw( new BaseException( e ) );
		}finally {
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
		BaseLogger.log( "2" ,null,null,"<ScheduleInfoEJB><getAllScheduleNameList(String owner)>End" );

		return allSchNameList;
	}

	/**
	 * Returns the raw XML text of the file at the current filePath, which earlier list calls may
	 * have changed.
	 */
	public String getAllSchedule() throws RemoteException,BaseException {
		String allSchXmlStr = "";
		try {
			allSchXmlStr = new E12GenericUtility( ).readFile( filePath );
			return allSchXmlStr;
		}catch( BaseException be ) {
			throw(be);
		}catch( Exception e ) {
			throw( new BaseException( e ) );
		}
	}

	/**
	 * The connection is kept on the instance so that the status update further down the chain can
	 * use it.
	 */
	public void updateScheduleStatus( String scheduleId,String status ,Connection remoteCon) throws RemoteException,BaseException {
		this.remoteCon = remoteCon;
		updateScheduleStatus(scheduleId,status,remoteCon,null);
	}

	public void updateScheduleStatus( String scheduleId,String status ,Connection remoteCon,UserInfoBean userInfo) throws RemoteException,BaseException {
		this.remoteCon = remoteCon;
		updateScheduleStatus(scheduleId,status,userInfo);
	}

	//Computes the next fire time and stores it in the DB and the cached model
	public void updateLastFiredOn( String scheduleId ) throws RemoteException,BaseException {
		try {
			E12GenericUtility genericUtility = new E12GenericUtility(  );
			BaseLogger.log( "3" ,null,null,"Updating Last fired on Scehdule Id :[" + scheduleId + "]" );

			ScheduleModel schModel = getScheduleModel( scheduleId );	

			BaseLogger.log( "3" ,null,null,"Updating Last fired on Scehdule :[" + schModel +  "]" );

			String lastFiredOn = "0";
			if( schModel != null ) {
				lastFiredOn = schModel.getLastSchFireOn();
			}

			// LAST_SCH_FIRE_ON must be a decimal epoch-millisecond string, or parsing fails and
			// the whole update is rethrown as a BaseException.
			Long lastFired = Long.valueOf( schModel.getPropValue( "LAST_SCH_FIRE_ON" ) );
			String interval = schModel.getPropValue( "INTERVAL" );
			String startDate = schModel.getPropValue( "START_DATE" );
			String startTime = schModel.getPropValue( "START_TIME" );
			// START_TIME is "HH:mm", so seconds are appended to fit the pattern. For example,
			// "09:30" becomes "09:30:00".
			String startDateTime = startDate + " " + startTime + ":00";
			DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			Date startOfDate = df.parse(startDateTime);
			String finalActual = df.format( startOfDate );
			Long aTime=startOfDate.getTime();

			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(startOfDate);

			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			Context ctx = new InitialContext(p);

			SchedulerEJB sEJB = new SchedulerEJB();
			// The configured start is moved forward by one step of the interval before the
			// next-due time is built.
			cal.setTime(sEJB.getNextMonth( cal.getTime(),interval ));

			// These fields are not zero-padded, and MONTH is zero-based, hence the +1. For
			// example, day 5 of March gives "5-3-yyyy". The dd-MM-yyyy parse below still accepts
			// single digits.
			String startDateStr = cal.get(Calendar.DATE) + "-"+ (cal.get(Calendar.MONTH)+1) +"-"+ cal.get(Calendar.YEAR);
			String startTimeStr = cal.get(Calendar.HOUR_OF_DAY) + ":"+ cal.get(Calendar.MINUTE);
			String startDateTimeStr = startDateStr + " " + startTimeStr;

			BaseLogger.log( "3" ,null,null,"startDateTimeStr[" +startDateTimeStr+ "]");

			Date startDateObj = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse( startDateTimeStr );
			Long startDateNext = startDateObj.getTime();

			// This interval in milliseconds is both written to the DB and added to the previous
			// fire time.
			Long schInterval = getInterval( schModel.getInterval(), lastFired ,startDateNext) ;
			// The DB is updated in both branches. Only the cached value differs: a first run
			// records the current time, and a later run advances the last fire time by one
			// interval.
			if( lastFiredOn.trim( ).equalsIgnoreCase( "0" ) ) {				//Means this is not fired at all
				updateLastFiredOnToDB( scheduleId,schInterval );
				schModel.setLastSchFireOn( "" + new Timestamp(System.currentTimeMillis()).getTime() );
			} else {

				updateLastFiredOnToDB( scheduleId,schInterval );

				// For example, a last fire time of 1000 with an interval of 60000 gives 61000.
				long last = Long.parseLong( lastFiredOn ) + schInterval;

				BaseLogger.log( "3" ,null,null,"updateLastFiredOn : -[" + "Setting the next timer for scheduler [ " + scheduleId + " ] on   [ " +  (new Date(last)) + " ]]" );
				schModel.setLastSchFireOn( new Long( last ).toString() );
			}

		} catch(Exception e) {
			throw( new BaseException( e ) );
		}
	}

	public String registerSchedule( String schXmlStr ) throws RemoteException,BaseException {
		UserInfoBean userInfo = null;
		return registerSchedule( schXmlStr,userInfo );
	}

	public String registerSchedule( String schXmlStr, UserInfoBean userInfo ) throws RemoteException,BaseException {
		String registeredXmlStr = null;
		try {
			BaseLogger.log( "3" ,null,null,"\n\n$$$$$$$$****************REGISTER SCHDULER (SINGLE PARAMETER)**********************************\n" );

			E12GenericUtility genericUtility = new E12GenericUtility(  );

			Document newScheduleDom = genericUtility.parseString( schXmlStr );			
			// Only the first SCHEDULE element is registered, and it must carry an id attribute.
			// Without one, getNamedItem returns null and the call fails.
			Node newScheduleNode = newScheduleDom.getElementsByTagName( "SCHEDULE" ).item( 0 );
			String genId = newScheduleNode.getAttributes( ).getNamedItem( "id" ).getNodeValue( );
			// An empty id, or the literal text "null", is replaced with a newly generated id. The
			// DOM is updated so the stored XML carries it.
			if( genId == null || "null".equalsIgnoreCase( genId) || genId.length() == 0) {
				genId = generateScheduleId( );
				newScheduleNode.getAttributes( ).getNamedItem( "id" ).setNodeValue( genId );
			}

			regSchId = genId;
			newScheduleNode.getAttributes( ).getNamedItem( "id" ).setNodeValue( genId );

			ScheduleModel schModel = new ScheduleModel( newScheduleDom );

			// The model is cached before the DB insert. If the insert throws, the cache still
			// holds the new id.
			scheduleinfoMap.put( genId,schModel );
			insertNewSchedule( newScheduleDom,userInfo );

			String action = "register";
			String XMLStr = schModel.toString();
			// The serialised model, not the caller's original string, is what gets recorded, so it
			// includes the generated id.
			modifyInfo( XMLStr,action,userInfo );
			registeredXmlStr = getSchedulesNameAfterReg( userInfo );

		}catch( BaseException be ) {
			BaseLogger.log( "0" , null,null,"BaseException:<ScheduleInfoEJB><registerSchedule(String schXmlStr)>"+be.getMessage());
			throw(be);
		}catch( Exception e ) {
			throw( new BaseException( e ) );
		}

		return registeredXmlStr;
	}	

	public String registerSchedule( String schXmlStr, String owner ) throws RemoteException, BaseException {
		return registerSchedule( schXmlStr,owner, null );
	}

	/**
	 * Same registration flow, but the returned list is limited to this owner's schedules.
	 */
	public String registerSchedule( String schXmlStr, String owner,UserInfoBean  userInfo ) throws RemoteException, BaseException {
		BaseLogger.log( "2" ,null,null,"<ScheduleInfoEJB><registerSchedule( String schXmlStr ,String owner)>Start" );
		String registeredXmlStr = null;
		String returnSchStr = "";	
		try {
			BaseLogger.log( "3" ,null,null,"\n\n$$$$$$$$****************REGISTER SCHDULER (TWO PARAMETER)**********************************\n" );

			E12GenericUtility genericUtility = new E12GenericUtility(  );

			Document newScheduleDom = genericUtility.parseString( schXmlStr );		

			Node newScheduleNode = newScheduleDom.getElementsByTagName( "SCHEDULE" ).item( 0 );
			String genId = newScheduleNode.getAttributes( ).getNamedItem( "id" ).getNodeValue( );
			if( genId == null || "null".equalsIgnoreCase( genId) || genId.length() <= 0) {
				genId = generateScheduleId( );
				newScheduleNode.getAttributes( ).getNamedItem( "id" ).setNodeValue( genId );
			}

			regSchId = genId;

			ScheduleModel schModel = new ScheduleModel( newScheduleDom );

			scheduleinfoMap.put( genId,schModel );

			registeredXmlStr = schModel.toString();

			insertNewSchedule( newScheduleDom,userInfo );
			String action = "register";
			modifyInfo( registeredXmlStr,action,userInfo );

			returnSchStr = getSchedulesNameAfterReg( owner,userInfo );

		}catch( BaseException be ) {
			BaseLogger.log( "0" , null,null,"BaseException:<ScheduleInfoEJB><getAllSchedule( String schXmlStr ,String owner)>"+be.getMessage());
			throw(be);
		}catch( Exception e ) {
			BaseLogger.log( "0" , null,null,"Exception:<ScheduleInfoEJB><registerSchedule( String schXmlStr ,String owner)>"+e.getMessage());
			throw( new BaseException( e ) );
		}
		BaseLogger.log( "2" ,null,null,"<ScheduleInfoEJB><registerSchedule( String schXmlStr ,String owner)>End" + returnSchStr );

		return returnSchStr;
	}

	public String updateSchedule( String scheduleId,String schXmlStr ) throws RemoteException,Exception {
		return this.updateSchedule( scheduleId, schXmlStr, null );
	}

	public String updateSchedule( String scheduleId,String schXmlStr,UserInfoBean userInfo ) throws RemoteException,Exception {
		BaseLogger.log( "3" , null,null,"Inside updateSchedule..START" );
		ScheduleModel schModel = null;
		String updatedSchMdlStr = null;
		try {
			BaseLogger.log( "3" , null,null,"\n\n***************UPDATE SCHEDULER***********************************\n\n" );

			E12GenericUtility genericUtility = new E12GenericUtility(  );
			// The incoming XML does not supply the last fire time. It is carried over from the
			// stored record, so an update does not reset the schedule to never fired.
			schModel = new ScheduleModel( schXmlStr );
			schModel.setLastSchFireOn( getLastFiredOn( scheduleId,userInfo ) );
			scheduleinfoMap.put( scheduleId,schModel );

			updatedSchMdlStr = schModel.toString();

			String action = "update";
			// This reads back the model just cached above, so it records the same content that is
			// returned.
			ScheduleModel schModelDB = (ScheduleModel ) scheduleinfoMap.get(scheduleId);
			String changedXmlStr = schModelDB.toString();
			modifyInfo( changedXmlStr,action,userInfo );
		}catch( BaseException be ) {
			throw( be );
		}catch( Exception e ) {
			throw( new BaseException( e ) );
		}
		return updatedSchMdlStr;
	}

	public String deleteSchedule( String scheduleId ) throws RemoteException, BaseException {
		UserInfoBean userInfo = null;
		return deleteSchedule( scheduleId, userInfo );
	}

	public String deleteSchedule( String scheduleId, UserInfoBean userInfo ) throws RemoteException, BaseException {
		String schAfterDelete = null;
		try {
			BaseLogger.log( "3" ,null,null,"\n\n******************DELETE SCHEDULE (ONE PARAMETER)********************************\n\n" );

			// The cache entry is removed before the DB delete. If the DB call fails, the next
			// lookup re-parses from storage.
			scheduleinfoMap.remove( scheduleId );
			deleteScheduleFromDB(scheduleId,userInfo);
			schAfterDelete =  getSchedulesNameAfterReg( userInfo );
		}catch( BaseException be ) {
			throw(be);
		}catch( Exception e ) {
			throw( new BaseException( e ) );
		}
		return schAfterDelete;
	}

	public String deleteSchedule( String scheduleId,String owner ) throws RemoteException,BaseException {
		return	deleteSchedule( scheduleId,owner, null );
	}
}
