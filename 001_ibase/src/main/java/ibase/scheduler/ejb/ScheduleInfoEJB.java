/*
 * Keeps schedule definitions in two database tables and in a static cache of ScheduleModel objects
 * keyed by schedule id. SCHEDULES holds the status, the last and next fire times and the server
 * address. SCHEDULES_INFO holds the name, owner, start, interval, exclusion window, target object
 * and parameters. Registration parses schedule XML, gives it an id when it has none, inserts the
 * SCHEDULES row, caches the model and then writes SCHEDULES_INFO through modifyInfo; updates,
 * status changes and deletes also touch the cache and the tables in turn. Reads rebuild schedule
 * XML from a join of the two tables, most of them matched on the address from getAppServerIPAddr,
 * and getSchedulersToBeFired and getScheduledFromDB also apply the weekly exclusion window. Most
 * database steps open their own ConnDriver connection and commit explicitly, so no transaction
 * spans two calls.
 */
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
import java.util.Arrays;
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
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import org.w3c.dom.NodeList;
import java.util.StringTokenizer;
import java.io.StringWriter;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import javax.ejb.TimerHandle;
import ibase.webitm.utility.ITMException;
import java.util.LinkedHashMap;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

/**
 * This class does the DB activities w.r.t Scheduler
 *
 *  Description	: The program ScheduleInfoEJB is a stateless session
 *                bean holding all the schedule information by which
 *                scheduling can be performed.
 */
@Stateless
public class ScheduleInfoEJB implements ScheduleInfoLocal, ScheduleInfoRemote {
	/**
	 * Cache of parsed schedules keyed by schedule id. It is static, so every bean instance in the
	 * pool reads and writes the same map.
	 *
	 * Process-wide cache of schedule models keyed by schedule id, shared by every bean instance; a
	 * HashMap, so concurrent access from pooled stateless beans is not coordinated here.
	 *
	 * Static, so the map is shared by every bean instance in this class loader and is not
	 * synchronized.
	 *
	 * Static, so one cache keyed by schedule id is shared by every bean instance. Entries are
	 * added on the first lookup of an id and replaced when a schedule is cancelled; nothing here
	 * removes them.
	 */
	static HashMap scheduleinfoMap = new HashMap( ) ;
	/**
	 * Day names map to the java.util.Calendar day-of-week constants, SUNDAY = 1 through SATURDAY =
	 * 7. Keep these values aligned with Calendar.
	 *
	 * This map is shared by all bean instances. It maps upper-cased day names to Calendar
	 * DAY_OF_WEEK values. Day names not in the map are ignored, so with an empty map no day-based
	 * exclusion ever applies.
	 *
	 * Maps upper-case day names to Calendar.DAY_OF_WEEK values; shared by all bean instances.
	 * Lookups of names not present skip the day adjustment.
	 */
	static HashMap <String, Integer> calDayMap = new HashMap <String, Integer> ();
	/**
	 * Static, so every bean instance shares it. It holds the id of the schedule most recently
	 * passed through registerSchedule or automateSchedule on any instance, and getRegSchId returns
	 * it. Concurrent registrations overwrite each other's value, so a caller may read an id it did
	 * not register.
	 */
	static String regSchId = "";

	/**
	 * Path of the schedule XML file picked by setSchedulerPropPath. getAllSchedule reads this file
	 * whole, and the getAllScheduleNameList overloads that take a file name replace it for this
	 * instance only.
	 */
	private String filePath;
	SessionContext sessionContext = null;
	/**
	 * Kept on the instance. When updateScheduleStatus has to open it itself, it commits and
	 * closes it before returning.
	 */
	private Connection remoteCon = null;

	/**
	 * Fills calDayMap and fixes the schedule file path each time an instance is made. ejbCreate
	 * repeats the same steps, which does no harm because putting an equal key into the map only
	 * overwrites the value. Every exception is printed and swallowed, so a bad home directory or
	 * an unwritable settings folder does not stop the bean from being created.
	 */
	public ScheduleInfoEJB() {
		try {
			BaseLogger.log( "3" ,null,null,"ejbCreate is called.......1");

			calDayMap.put("SUNDAY",1);
			calDayMap.put("MONDAY",2);
			calDayMap.put("TUESDAY",3);
			calDayMap.put("WEDNESDAY",4);
			calDayMap.put("THURSDAY",5);
			calDayMap.put("FRIDAY",6);
			calDayMap.put("SATURDAY",7);

			// Only when this home constant is null or blank is setIBASEHOME called, before any
			// path is built from the constants.
			if( CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0 ) {
				CommonConstants.setIBASEHOME();
			}
			// A null argument means the default path is used, not one supplied by a caller.
			setSchedulerPropPath(null);
		}
		catch(BaseException be) {
			be.printStackTrace();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Container post-construct callback. It repeats the constructor's work: the day-map puts
	 * overwrite equal keys, and createNewFile leaves an existing schedule file untouched.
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

	/**
	 * Called when a client removes the bean. It only logs, and because the cache is static, no
	 * schedule state is dropped here.
	 */
	@Remove
	public void stopSession( ) {
		BaseLogger.log( "3" ,null,null,"From stopSession method with @Remove annotation");
	}

	/**
	 * Chooses the schedule file path and makes sure the file exists. A null argument picks the
	 * default: a settings file under APPLICATION_CONTEXT when that is set, else a fixed deploy
	 * path built from JBOSSHOME. A non-null argument is used exactly as given.
	 */
	private void setSchedulerPropPath(String filePath ) throws BaseException {
		try {
			BaseLogger.log( "3" ,null,null," CommonConstants.APPLICATION_CONTEXT [" +  CommonConstants.APPLICATION_CONTEXT  + "]" );
			if(CommonConstants.APPLICATION_CONTEXT != null) {
				// APPLICATION_CONTEXT is joined to "setting" with no separator added, so the value
				// must already end in one: "/app/" gives "/app/setting/ScheduleProperties.xml".
				this.filePath = filePath == null ? CommonConstants.APPLICATION_CONTEXT +"setting"+File.separator + "ScheduleProperties.xml" : filePath;	
			} else {
				this.filePath = filePath == null ? CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "deploy" + File.separator + "ibase.ear" + File.separator +"ibase.war"+ File.separator +"setting" + File.separator + "ScheduleProperties.xml" : filePath;
			}
			File schPropFile = new File( this.filePath );
			// createNewFile returns true only when the file did not exist, so only a new file gets
			// the empty ROOT/SCHEDULES skeleton; an existing file keeps its contents.
			if( schPropFile.createNewFile() ) {
				FileWriter fWriter = new FileWriter( schPropFile );
				fWriter.write( "<ROOT><SCHEDULES></SCHEDULES></ROOT>" );
				fWriter.flush();
				fWriter.close();
			}
		}catch( Exception e ) {
			// Any failure, such as a missing parent folder that makes createNewFile throw
			// IOException, is wrapped in BaseException; the constructor and ejbCreate only print
			// it.
			throw( new BaseException( e ) );
		}
	}

	/**
	 * Container pre-destroy callback that only logs; the static cache outlives this instance.
	 */
	@PreDestroy
	public void ejbRemove() {
		StringBuffer serializedSchStrBuff = new StringBuffer( "<ROOT><SCHEDULES>" );
		try {
			BaseLogger.log( "3" ,null,null,"\n\n$$$$$$$$$$****************** EJB REMOVE ********************************\n\n" );

		}catch( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Goes through getScheduleModel, so it serves the cached copy when one exists, and it returns
	 * an empty string rather than null for an unknown id.
	 */
	public String getScheduleModelStr( String scheduleId ) throws RemoteException,BaseException {
		ScheduleModel schModel = null;
		String retSchModel = "";
		try {
			
			// A cache miss reads the database and caches the result; a null result is not cached.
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
	 * Unlike getScheduleModelStr, this skips the cache: parseForSchedule reads a fresh model, and
	 * getLastFiredOn and getNextDueDate run their own queries that format the dates. Both values
	 * are set on the fresh model before it is serialized, and the cached entry is left as it was.
	 */
	public String getScheduleModelDetail( String scheduleId ) throws RemoteException,BaseException {
		ScheduleModel schModel = null;
		String retSchModel = "";
		try {
			// Because parseForSchedule reads through getScheduledFromDB, a schedule whose
			// exclusion window covers the current time comes back null and the result is "".
			schModel = parseForSchedule(scheduleId);
			String lastFiredOn = getLastFiredOn( scheduleId );

			String nextDueDate = getNextDueDate( scheduleId );

			if( lastFiredOn != null && schModel != null ) {
				// getLastFiredOn starts from "0" and keeps it when no row is found or the query
				// fails, and that value is shown as "Not Fired". A null column skips the whole
				// block and leaves the model's own value in place.
				if( lastFiredOn.equalsIgnoreCase( "0" ) ) {
					lastFiredOn = "Not Fired";
				}
				schModel.setLastSchFireOn( lastFiredOn );
			}

			if( schModel != null ) {
				
				// This may be the "Not Scheduled" text that getNextDueDate returns for a null
				// column or an unmatched database name.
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
	 * Returns the cached model when present. Otherwise it parses and caches the result; a null
	 * parse result (no such schedule) is not cached.
	 */
	public ScheduleModel getScheduleModel( String scheduleId ) throws RemoteException,BaseException {
		ScheduleModel schModel = null;
		BaseLogger.log( "2" ,null,null,"ScheduleInfoEJB >> getScheduleModel is called......[" + scheduleId + "]" );
		try { 
			// A cached entry wins over the tables, so changes made directly in the database are
			// not seen until the entry is replaced or removed.
			if ( scheduleinfoMap.get( scheduleId ) != null ) {
				schModel = (ScheduleModel ) scheduleinfoMap.get(scheduleId);
			} else {
				BaseLogger.log( "3" ,null,null,"Getting new model....");
				schModel = parseForSchedule( scheduleId );
				// Null is not cached, so an id that is unknown or currently excluded is looked up
				// again on every call.
				if ( schModel != null ) scheduleinfoMap.put( scheduleId,schModel );
			}
			return schModel;
		}catch( BaseException be ) {
			throw(be);
		}catch( Exception e ) {
			throw( new BaseException( e ) );
		}
	}

	/**
	 * Delegates with no user; the file name still becomes this instance's filePath.
	 */
	public ArrayList getAllScheduleNameList(String schInfoFileName) throws RemoteException,BaseException {
		BaseLogger.log( "2" ,null,null,"ScheduleInfoEJB >> getAllScheduleNameList is called......[" + schInfoFileName + "]" );

		return getAllScheduleNameList( schInfoFileName, null );
	}

	/**
	 * Sets this instance's filePath first, creating the file when it is absent. The listing itself
	 * comes from the database, not from that file.
	 */
	public ArrayList getAllScheduleNameList(String schInfoFileName,UserInfoBean userInfo) throws RemoteException,BaseException {
		// A null name restores the default path, so this overload always rewrites filePath.
		this.setSchedulerPropPath( schInfoFileName );

		ArrayList allSchNameList = getAllScheduleNameList( userInfo );

		return allSchNameList;
	}

	/**
	 * The user is not used by the query; it is only passed along.
	 */
	public ArrayList getAllScheduleNameList() throws RemoteException,BaseException {
		UserInfoBean userInfo = null;
		return getAllScheduleNameList( userInfo );
	}

	//Get the schedules registered for this application server
	public ArrayList getAllScheduleNameList(UserInfoBean userInfo) throws RemoteException,BaseException {
		// Each element has the form "id~name", for example "sch42~Nightly". Callers split it at
		// the first "~".
		ArrayList allSchNameList = new ArrayList( );
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			// Rows are matched on the address text from getAppServerIPAddr, so if this host
			// reports a different site-local address, schedules it stored earlier no longer appear
			// here.
			String appServerIP = getAppServerIPAddr();
			ConnDriver mConnDriver = new ConnDriver();
			String transDB = "Driver";
			conn = mConnDriver.getConnectDB(transDB);

			// Sorted by name in descending order.
			String sql = "SELECT SCHEDULE_ID,SCHEDULE_NAME FROM SCHEDULES_INFO WHERE APP_SERVER_IP = ? ORDER BY SCHEDULE_NAME DESC";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString( 1, appServerIP );
			ResultSet rs = pstmt.executeQuery();
			while( rs.next() ) {
				String scheduleId = rs.getString("SCHEDULE_ID");
				String scheduleName = rs.getString("SCHEDULE_NAME");
				allSchNameList.add( scheduleId + "~" +scheduleName );
			}
			// The result set is closed here only on success. The finally block closes the
			// statement, and under JDBC closing a statement also closes its open result set.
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

	/**
	 * Delegates with no user; the owner alone filters the rows.
	 */
	public ArrayList getUserDefScheduleNameList( String owner )	throws RemoteException,BaseException {
		return getUserDefScheduleNameList( owner, null );
	}

	/**
	 * Unlike the server-wide list, this filters only by OWNER and ignores the server address. Each
	 * element has the form "id~TYPE.name" where TYPE is SCHEDULES_INFO.SCHEDULE_TYPE, for example
	 * "sch42~S.Nightly".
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

			// Rows come in descending name order, the same order as the server-wide list.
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
	 * Returns the raw text of the file at filePath. The only content this class writes there is
	 * the empty skeleton made when the file is created.
	 */
	public String getAllSchedule() throws RemoteException,BaseException {
		String allSchXmlStr = "";
		try {
			// A missing or unreadable file is wrapped in BaseException.
			allSchXmlStr = new E12GenericUtility( ).readFile( filePath );
			return allSchXmlStr;
		}catch( BaseException be ) {
			throw(be);
		}catch( Exception e ) {
			throw( new BaseException( e ) );
		}
	}

	/**
	 * Stores the caller's connection on the instance so that the status update runs on it. The
	 * three-argument overload then finds remoteCon set and does not open, commit or close a
	 * connection, which leaves the commit to the caller. The field is not cleared afterwards, so
	 * later status calls on this same pooled instance keep using that connection.
	 */
	public void updateScheduleStatus( String scheduleId,String status ,Connection remoteCon) throws RemoteException,BaseException {
		this.remoteCon = remoteCon;
		updateScheduleStatus(scheduleId,status,remoteCon,null);
	}

	/**
	 * Same hand-over as the three-argument form, but the user is passed on to modifyInfo, which
	 * stores the info row.
	 */
	public void updateScheduleStatus( String scheduleId,String status ,Connection remoteCon,UserInfoBean userInfo) throws RemoteException,BaseException {
		this.remoteCon = remoteCon;
		updateScheduleStatus(scheduleId,status,userInfo);
	}

	//Computes the next fire time and stores it in the DB and the cached model
	public void updateLastFiredOn( String scheduleId ) throws RemoteException,BaseException {
		try {
			E12GenericUtility genericUtility = new E12GenericUtility(  );
			BaseLogger.log( "3" ,null,null,"Updating Last fired on Scehdule Id :[" + scheduleId + "]" );

			// Goes through the cache, so the cached model's LAST_SCH_FIRE_ON is the value that
			// gets advanced.
			ScheduleModel schModel = getScheduleModel( scheduleId );	

			BaseLogger.log( "3" ,null,null,"Updating Last fired on Scehdule :[" + schModel +  "]" );

			// "0" marks a schedule that has never fired and decides which branch runs below.
			String lastFiredOn = "0";
			if( schModel != null ) {
				lastFiredOn = schModel.getLastSchFireOn();
			}

			// LAST_SCH_FIRE_ON must be a whole number of milliseconds. Any other text makes
			// Long.valueOf throw, and the call fails as BaseException before anything is written.
			Long lastFired = Long.valueOf( schModel.getPropValue( "LAST_SCH_FIRE_ON" ) );
			String interval = schModel.getPropValue( "INTERVAL" );
			String startDate = schModel.getPropValue( "START_DATE" );
			String startTime = schModel.getPropValue( "START_TIME" );
			// START_DATE must be in dd-MM-yyyy form and START_TIME in HH:mm form, because ":00" is
			// added and the result is parsed with dd-MM-yyyy HH:mm:ss; "09:30" becomes "09:30:00".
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
			// The start date is replaced by the value SchedulerEJB.getNextMonth returns for this
			// interval code, and that value is the start that getInterval receives.
			cal.setTime(sEJB.getNextMonth( cal.getTime(),interval ));

			// Rebuilt as text without padding: day 5, month 3, 9:07 gives "5-3-<year> 9:7". The
			// dd-MM-yyyy HH:mm parse below still accepts this, and seconds and milliseconds are
			// dropped along the way.
			String startDateStr = cal.get(Calendar.DATE) + "-"+ (cal.get(Calendar.MONTH)+1) +"-"+ cal.get(Calendar.YEAR);
			String startTimeStr = cal.get(Calendar.HOUR_OF_DAY) + ":"+ cal.get(Calendar.MINUTE);
			String startDateTimeStr = startDateStr + " " + startTimeStr;

			BaseLogger.log( "3" ,null,null,"startDateTimeStr[" +startDateTimeStr+ "]");

			Date startDateObj = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse( startDateTimeStr );
			Long startDateNext = startDateObj.getTime();

			// getInterval receives the stored last fire time and this start, both in milliseconds.
			// The S, O and M codes fall back to the start when the last fire time is 0.
			Long schInterval = getInterval( schModel.getInterval(), lastFired ,startDateNext) ;
			// On a first fire the database step stamps the current time, and the cached model is
			// given the current milliseconds as well.
			if( lastFiredOn.trim( ).equalsIgnoreCase( "0" ) ) {				//Means this is not fired at all
				updateLastFiredOnToDB( scheduleId,schInterval );
				schModel.setLastSchFireOn( "" + new Timestamp(System.currentTimeMillis()).getTime() );
			} else {

				updateLastFiredOnToDB( scheduleId,schInterval );

				// The cached value moves by exactly one interval: 1000 plus 3600000 for an
				// interval of "1" gives 3601000. The database row is moved from its own stored
				// value, so cache and row agree only if they agreed before.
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

	/**
	 * Registers the first SCHEDULE element of the XML and returns the comma-separated list of
	 * schedules known afterwards.
	 */
	public String registerSchedule( String schXmlStr, UserInfoBean userInfo ) throws RemoteException,BaseException {
		String registeredXmlStr = null;
		try {
			BaseLogger.log( "3" ,null,null,"\n\n$$$$$$$$****************REGISTER SCHDULER (SINGLE PARAMETER)**********************************\n" );

			E12GenericUtility genericUtility = new E12GenericUtility(  );

			Document newScheduleDom = genericUtility.parseString( schXmlStr );			
			// The element must carry an id attribute, even an empty one, because
			// getNamedItem("id") is used without a null check.
			Node newScheduleNode = newScheduleDom.getElementsByTagName( "SCHEDULE" ).item( 0 );
			String genId = newScheduleNode.getAttributes( ).getNamedItem( "id" ).getNodeValue( );
			// The text "null" counts as a missing id, so id="null" is given a fresh "sch<random>"
			// id.
			if( genId == null || "null".equalsIgnoreCase( genId) || genId.length() == 0) {
				genId = generateScheduleId( );
				newScheduleNode.getAttributes( ).getNamedItem( "id" ).setNodeValue( genId );
			}

			// Published through the static field so that getRegSchId can report it. A registration
			// on any other instance can overwrite it before it is read.
			regSchId = genId;
			newScheduleNode.getAttributes( ).getNamedItem( "id" ).setNodeValue( genId );

			// The model is built after the id is written back, so the cached copy and the inserted
			// row carry the same id.
			ScheduleModel schModel = new ScheduleModel( newScheduleDom );

			// The model is cached after the DB insert, so a failed insert leaves no cache entry.
			insertNewSchedule( newScheduleDom,userInfo );
			scheduleinfoMap.put( genId,schModel );

			String action = "register";
			String XMLStr = schModel.toString();
			// SCHEDULES_INFO is written only after the SCHEDULES insert and the cache put. If
			// modifyInfo fails, the SCHEDULES row and the cache entry stay in place.
			modifyInfo( XMLStr,action,userInfo );
			// The returned list holds this server's rows plus any cached ids that have no row.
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
	 * Same registration steps as the owner-less form, but the returned list is filtered for the
	 * owner.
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
			// An empty, null or literal "null" id gets a generated one, which is written into the
			// DOM before the model is built.
			if( genId == null || "null".equalsIgnoreCase( genId) || genId.length() <= 0) {
				genId = generateScheduleId( );
				newScheduleNode.getAttributes( ).getNamedItem( "id" ).setNodeValue( genId );
			}

			regSchId = genId;

			// When the caller supplied an id, it is already in the DOM, so no write-back is
			// needed.
			ScheduleModel schModel = new ScheduleModel( newScheduleDom );

			registeredXmlStr = schModel.toString();

			// The insert runs before the model is cached, so a failed insert leaves no cache
			// entry.
			insertNewSchedule( newScheduleDom,userInfo );
			scheduleinfoMap.put( genId,schModel );
			String action = "register";
			modifyInfo( registeredXmlStr,action,userInfo );

			// Level-0 owners get every schedule of this server; anyone else gets only the
			// schedules they own.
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

	/**
	 * Replaces a schedule's definition from caller XML, keeping its stored last fire time, and
	 * returns the new XML.
	 */
	public String updateSchedule( String scheduleId,String schXmlStr,UserInfoBean userInfo ) throws RemoteException,Exception {
		BaseLogger.log( "3" , null,null,"Inside updateSchedule..START" );
		ScheduleModel schModel = null;
		String updatedSchMdlStr = null;
		try {
			BaseLogger.log( "3" , null,null,"\n\n***************UPDATE SCHEDULER***********************************\n\n" );

			E12GenericUtility genericUtility = new E12GenericUtility(  );
			// The new model is built from the caller's string, not from the database.
			schModel = new ScheduleModel( schXmlStr );
			ScheduleModel storedSchModel = parseSelecedSchedule( scheduleId,userInfo );
			// Keeps the stored last fire time so that an edit does not reset it. If the database
			// has no such id, "0" is used, which marks the schedule as never fired.
			schModel.setLastSchFireOn( storedSchModel != null ? storedSchModel.getLastSchFireOn() : "0" );
			// The cache is replaced before the database write, so if modifyInfo fails, the cache
			// still holds the edited schedule.
			scheduleinfoMap.put( scheduleId,schModel );

			updatedSchMdlStr = schModel.toString();

			String action = "update";
			// This reads back the object stored just above, so changedXmlStr always equals
			// updatedSchMdlStr.
			ScheduleModel schModelDB = (ScheduleModel ) scheduleinfoMap.get(scheduleId);
			String changedXmlStr = schModelDB.toString();
			// Only the SCHEDULES_INFO row that matches this server's address is rewritten. The
			// SCHEDULES row, which holds status, interval and start, is not touched here.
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

	/**
	 * Removes the schedule from the cache and both tables, then returns the server-wide list.
	 */
	public String deleteSchedule( String scheduleId, UserInfoBean userInfo ) throws RemoteException, BaseException {
		String schAfterDelete = null;
		try {
			BaseLogger.log( "3" ,null,null,"\n\n******************DELETE SCHEDULE (ONE PARAMETER)********************************\n\n" );

			// The cache entry goes first. deleteScheduleFromDB reports failure as a
			// RuntimeException, which the generic catch wraps as BaseException, and by then the
			// entry is already gone.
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

	/**
	 * Same delete as the one-argument form, with the returned list filtered for the owner.
	 */
	@Override
	public String deleteSchedule(String scheduleId,String owner, UserInfoBean userInfo)throws RemoteException, BaseException
	{
		BaseLogger.log("2", null, null,"<ScheduleInfoEJB><deleteSchedule(String scheduleId, String owner )>Start");
		String schAfterDelete =null;
		
		try
		{
			BaseLogger.log("3", null, null, "\n\n$$$$$$$$$$**************DELETE SCHEDULE(TWO PARAMETER)************************************");
			
			// The cache is cleared before the tables, as in the other overload.
			scheduleinfoMap.remove(scheduleId);
			deleteScheduleFromDB(scheduleId, userInfo);
		
			// The list is built fresh from the database after both tables were changed.
			schAfterDelete =getSchedulesNameAfterReg(owner,userInfo);
		}
		catch(BaseException be)
		{
			BaseLogger.log("0", null, null, "BaseException:<ScheduleInfoEJB><deleteSchedule(String scheduleId, String owner )>"+be.getMessage());
			throw be;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null, "Exception:<ScheduleInfoEJB><deleteSchedule(String scheduleId, String owner )>"+e.getMessage());
			throw new BaseException(e);
		}
		
		
		BaseLogger.log("2", null, null, "<ScheduleInfoEJB><deleteSchedule(String scheduleId, String owner )>End");
		return schAfterDelete;
	}
	
	private String getSchedulesNameAfterReg() throws Exception 
	{
		UserInfoBean userInfo =null;
		return getSchedulesNameAfterReg(userInfo);
	}
	
	/**
	 * Builds the reply that follows registration or deletion: the database list first, then cached
	 * schedules that have no row yet.
	 */
	private String getSchedulesNameAfterReg(UserInfoBean userInfo) throws Exception 
	{
		// User may have registered some schedules
		ArrayList schNameLstAfterRegis = new ArrayList();
		int schNameLstAfterRegisCtr;
		String allSchNameAterReg = "";
		boolean checkschName = false;
		String schIdfrmHash = "";
		String scheduleIdStr = "", scheduleId = "";
		String schType = "";

		try {
			/*
			 * Lists the stored schedules, then appends the in-memory schedules
			 * not yet listed as scheduleId~type.name, separated by commas
			 */
			schNameLstAfterRegis = getAllScheduleNameList(userInfo);
			// A comma follows every entry, so a non-empty result always ends with ",", for example
			// "sch1~A,sch2~B,".
			for (int schNameCtr = 0; schNameCtr < schNameLstAfterRegis.size(); schNameCtr++) {
				allSchNameAterReg = allSchNameAterReg + schNameLstAfterRegis.get(schNameCtr);
				allSchNameAterReg = allSchNameAterReg + ",";
			}

			String schMdlStr = "";
			ScheduleModel schMdl;
            Document scheduleDom;
			// Walks the static map itself, so entries cached by other bean instances appear too.
			Set allSchKey = scheduleinfoMap.keySet();
			Iterator keySetItr = allSchKey.iterator();
			while (keySetItr.hasNext())
			{
				schIdfrmHash = (String) keySetItr.next();
				// Scans the database list once for each cached id: n rows and m ids make n*m
				// comparisons.
				for (schNameLstAfterRegisCtr = 0; schNameLstAfterRegisCtr < schNameLstAfterRegis.size(); 
					    schNameLstAfterRegisCtr++) {
					scheduleIdStr = (String) schNameLstAfterRegis.get(schNameLstAfterRegisCtr);
					int indexOfSep = scheduleIdStr.indexOf("~");
					// The id is everything before the first "~", so ids must not contain "~"
					// themselves.
					scheduleId = scheduleIdStr.substring(0, indexOfSep);
					if (scheduleId.equals(schIdfrmHash)){
						checkschName = true;
					}
				}
				// Only cached ids with no matching row are appended, as "id~type.NAME,", with the
				// type taken from the schtype attribute. A cached sch7 named Report with schtype S
				// adds "sch7~S.Report,".
				if (!checkschName) {
					checkschName = false;
					schMdlStr = "";

					// The id is written before the NAME check, so a cached model without a NAME
					// element leaves "id~" with no trailing comma.
					allSchNameAterReg = allSchNameAterReg + schIdfrmHash;//scheduleId~description
					allSchNameAterReg = allSchNameAterReg + "~";
					schMdl = (ScheduleModel) scheduleinfoMap.get(schIdfrmHash);

					System.out.println("schMdl ::: "+schMdl);
					scheduleDom = null;
					if (schMdl != null) {
						schMdlStr = schMdl.toString();
					}

					System.out.println("schMdlStr ::: "+schMdlStr);
					if (schMdlStr != null)
					{
						scheduleDom = new E12GenericUtility().parseString(schMdlStr);
					}

					System.out.println("scheduleDom ::: "+scheduleDom);
					if (scheduleDom != null) {
						schType = scheduleDom.getElementsByTagName("SCHEDULE").item(
								0).getAttributes().getNamedItem("schtype").getNodeValue();
					}
					if (scheduleDom.getElementsByTagName("NAME").item(0) != null) {
						allSchNameAterReg = allSchNameAterReg
						+ schType + "."+ scheduleDom.getElementsByTagName("NAME").item(0).getFirstChild().getNodeValue();
						allSchNameAterReg = allSchNameAterReg + ",";
					}

				}
				// Cleared after each cached id; if it were left set, one match would hide every
				// later id.
				checkschName = false;
			}
		}
		catch (BaseException be) {
			throw be;
		}
		catch (Exception e) {
			throw new BaseException(e);
		}
		return allSchNameAterReg;
	}
	
	@Override
	public String getSchedulesNameAfterReg(String owner) throws RemoteException, BaseException
	{
		return getSchedulesNameAfterReg(owner,null);
	}
	
	
	/**
	 * Returns the comma-separated schedule list that a given owner may see.
	 */
	@Override
	public String getSchedulesNameAfterReg(String owner,UserInfoBean userInfo) throws RemoteException, BaseException 
	{
		// User may have registered some schedules
		ArrayList schNameLstAfterRegis = new ArrayList();
		String allSchNameAterReg = "";
		try {
			// This local path hides the field. Passing it to getAllScheduleNameList makes it this
			// instance's filePath, and unlike the default path it has a separator after
			// APPLICATION_CONTEXT.
			String filePath = CommonConstants.APPLICATION_CONTEXT + File.separator + "setting" +
								File.separator + "ScheduleProperties.xml";
			
			// Level 0 lists every schedule of this server. Any other level, including the -1
			// returned for an unknown user, lists only schedules whose OWNER equals the owner.
			int userLevel=getUserLevel(owner,userInfo);
			if(userLevel == 0)
			{
				schNameLstAfterRegis = getAllScheduleNameList(filePath,userInfo);
				for (int schNameCtr = 0; schNameCtr < schNameLstAfterRegis.size(); schNameCtr++) 
				{
					String schString = (String)schNameLstAfterRegis.get(schNameCtr);
					String schUserName = null;
					// Entries here have the form "id~name". When the text before "@" equals the
					// owner, every match of "OTHER." is removed: with owner "u1",
					// "u1@x~OTHER.Backup" becomes "u1@x~Backup".
					if (schString.indexOf("@")!=-1)
					{
						schUserName = schString.substring(0, schString.indexOf("@"));
					}
					if (schUserName!=null && schUserName.equals(owner)){
						// replaceAll takes a regular expression, so the dot matches any character
						// and "OTHERx" is removed as well.
						schString = schString.replaceAll("OTHER.","");
					}
					allSchNameAterReg = allSchNameAterReg+ schString;
					allSchNameAterReg = allSchNameAterReg + ",";
				}
				
			}
			else
			{
				// Entries in this list have the form "id~TYPE.name" and are passed through
				// unchanged.
				schNameLstAfterRegis = getUserDefScheduleNameList(owner,userInfo);
				for (int schNameCtr = 0; schNameCtr < schNameLstAfterRegis.size(); schNameCtr++) 
				{
					allSchNameAterReg = allSchNameAterReg+ schNameLstAfterRegis.get(schNameCtr);
					allSchNameAterReg = allSchNameAterReg + ",";
				}
			}
			BaseLogger.log("3", null, null, "ScheduleInfoEJB::getSchedulesNameAfterReg:: schNameLstAfterRegis:: "+schNameLstAfterRegis);	
		}
		catch (BaseException be) {
			throw be;
		}
		catch (Exception e) {
			throw new BaseException(e);
		}
		return allSchNameAterReg;
	}
	
	/**
	 * Makes an id from "sch" and a random int, which may be negative, for example "sch-1234".
	 */
	private String generateScheduleId() throws BaseException 
	{
		String genId = "";
		try 
		{
			// A new Random is seeded on each call.
			int randInt = new Random().nextInt();
			genId = "sch" + randInt;
			// Only the cache is checked for a clash, and a clash triggers one more draw; the
			// tables are not consulted.
			if (scheduleinfoMap.containsKey(genId)) 
			{
				randInt = new Random().nextInt();
				genId = "sch" + randInt;
			}
		}
		catch (Exception e) 
		{
			throw new BaseException(e);
		}
		return genId;
	}


	@Override
	public ScheduleModel parseForSchedule(String scheduleId)throws RemoteException, BaseException 
	{
		ScheduleModel schModel = null;
		
		try 
		{
			E12GenericUtility genericUtility = new E12GenericUtility();
            // The source is getScheduledFromDB, which leaves out a schedule whose exclusion window
            // covers the current time, so the method returns null for such a schedule during its
            // window.
            String schXMLString=getScheduledFromDB(scheduleId);
            BaseLogger.log("3", null, null,"schXMLString inparse for schedule["+schXMLString+"]");
                        
			Document scheduleDom = genericUtility.parseString(schXMLString);
			NodeList scheduleList = scheduleDom.getElementsByTagName("SCHEDULE");
			int noOfSchedules = scheduleList.getLength();

			// NodeList.item returns null past the last index, and the null check below covers that
			// final pass.
			for (int scheduleCtr = 0; scheduleCtr <= noOfSchedules; scheduleCtr++) 
			{
				Node currSchedule = scheduleList.item(scheduleCtr);

				if (currSchedule != null) 
				{
					if (currSchedule.getAttributes().getNamedItem("id") != null) 
					{
						String currScheduleId = currSchedule.getAttributes()
								.getNamedItem("id").getNodeValue();

						if (scheduleId.equals(currScheduleId)) 
						{
							// The model is built from the serialized SCHEDULE element alone,
							// without the ROOT and SCHEDULES wrapper.
							schModel = new ScheduleModel(genericUtility.serializeDom(currSchedule));
							break;
						}
					}
				}
			}
		}
		catch (BaseException be) 
		{
			throw be;
		}
		catch (Exception e) 
		{
			throw new BaseException(e);
		}
		return schModel;
	}

	/**
	 * Returns the first SCHEDULE whose id equals scheduleId, or null if none does.
	 */
	private Node searchNode(Document dom, String scheduleId) 
	{
		NodeList schNodeList;
		Node schNode = null;

		try 
		{
			schNodeList = dom.getElementsByTagName("SCHEDULE");
			for (int ctr = 0; ctr < schNodeList.getLength(); ctr++) 
			{
				Node currSchNode = schNodeList.item(ctr);
				// An element without an id attribute throws here. The catch logs the error and the
				// method returns null, even if a later element would have matched.
				if (currSchNode.getAttributes().getNamedItem("id").getNodeValue().equals(scheduleId)) 
				{
					schNode = currSchNode;
					break;
				}
			}
		}
		catch (Exception e) 
		{
			BaseLogger.log("0", null, null , "Exception :ScheduleInfoEJB :searchNode(dom, scheduleId) :==>\n"+e.getMessage());
		}
		return schNode;
	}
	
	/**
	 * Summarises every schedule in a bare SCHEDULES element: this server's database rows first,
	 * then schedules held only in the cache.
	 */
	@Override
	public String getAllSchSummary() throws RemoteException, BaseException
	{
		StringBuffer allSchSummaryBuff = new StringBuffer("");
		HashMap allschfrmMap = new HashMap();
		allSchSummaryBuff.append("<SCHEDULES>");

		// A shallow clone, so removing ids from it leaves the shared map alone; the model objects
		// themselves are still shared.
		allschfrmMap = (HashMap) scheduleinfoMap.clone();
		try {
			E12GenericUtility genericUtility = new E12GenericUtility();
			   // getAllScheduledFromDB joins both tables and filters on this server's address.
			   String schXMLString = getAllScheduledFromDB();
				Document allScheduleDom = genericUtility.parseString(schXMLString);
				NodeList scheduleList = allScheduleDom.getElementsByTagName("SCHEDULE");
			
			    int noOfSchdl = scheduleList.getLength();
			    String schId = "";
			    for (int schdlCtr = 0; schdlCtr < noOfSchdl; schdlCtr++) 
				{
					Node scheduleNode = scheduleList.item(schdlCtr);
					// getAllScheduledFromDB always writes an id attribute, so this lookup finds
					// one.
					schId = scheduleNode.getAttributes().getNamedItem("id").getNodeValue();
					allSchSummaryBuff.append(parseSchedule(scheduleNode));
					// Each id seen in the database is taken off the copy, so the second loop adds
					// only schedules that live in memory alone.
					if(allschfrmMap.containsKey(schId))
					{
						allschfrmMap.remove(schId);
					}
				}
			    Set allSchKey = allschfrmMap.keySet();
				Iterator keySetItr = allSchKey.iterator();
				ScheduleModel  schModel;		    
		        while (keySetItr.hasNext()) 
				{	
					Object schKey = keySetItr.next();
					BaseLogger.log("3", null, null, "---------keySetItr.next()---"+schKey);
					schModel =(ScheduleModel)allschfrmMap.get(schKey);
					// Cached models are turned back into XML and parsed again, so parseSchedule
					// can read them like database rows.
					Document scheduleDom = new E12GenericUtility().parseString(schModel.toString());
					Node SchNode = scheduleDom.getElementsByTagName("SCHEDULE").item(0);
					allSchSummaryBuff.append(parseSchedule(SchNode));
				}
				// The wrapper is a bare SCHEDULES element, unlike the ROOT/SCHEDULES form the
				// other readers build.
				allSchSummaryBuff.append("</SCHEDULES>");
		}
		catch (BaseException be) {
			throw be;
		}
		catch (Exception e) {
			throw new BaseException(e);
		}
		return allSchSummaryBuff.toString();
	}

	/**
	 * Same summary as getAllSchSummary, but database rows are kept only when their OWNER text
	 * equals owner.
	 */
	@Override
	public String getAllSchSummary(String owner)throws RemoteException, BaseException
	{
		StringBuffer allSchSummaryBuff = new StringBuffer("");
		HashMap allschfrmMap = new HashMap();
		allSchSummaryBuff.append("<SCHEDULES>");
		
		allschfrmMap = (HashMap) scheduleinfoMap.clone();
		try 
		{
			E12GenericUtility genericUtility = new E12GenericUtility();
			  String schXMLString = getAllScheduledFromDB();
			  Document allScheduleDom = genericUtility.parseString(schXMLString);
				NodeList scheduleList = allScheduleDom.getElementsByTagName("SCHEDULE");
			
			    int noOfSchdl = scheduleList.getLength();
			    String schId = "";
			    for (int schdlCtr = 0; schdlCtr < noOfSchdl; schdlCtr++) 
				{
					Node scheduleNode = scheduleList.item(schdlCtr);
					schId = scheduleNode.getAttributes().getNamedItem("id").getNodeValue();
					String ownerId = "";
					// OWNER text is found by scanning the child elements. A schedule with no OWNER
					// text keeps "", which matches only an empty owner argument.
					NodeList schldNodePropList = scheduleNode.getChildNodes();
					int schedulePropLen = schldNodePropList.getLength();
					for (int schedulePropCtr = 0; schedulePropCtr < schedulePropLen; schedulePropCtr++) 
					{
						Node schldPropNode = schldNodePropList.item(schedulePropCtr);
						// If the node found is not blank then process the
						// property assigned
						if ((schldPropNode != null) && (schldPropNode.getNodeType() == Node.ELEMENT_NODE)) 
						{
							if ("OWNER".equals(schldPropNode.getNodeName())) 
							{
								if (schldPropNode.getFirstChild() != null) 
								{
									ownerId = schldPropNode.getFirstChild().getNodeValue();
								}
							}
							
						}
					}
					// The owner filter applies only to database rows. The cache-only schedules
					// appended below are listed whatever their owner.
					if(ownerId.equals(owner))
					{
						allSchSummaryBuff.append(parseSchedule(scheduleNode));
					}
					// Removed whether or not the owner matched, so the second loop does not add
					// another owner's schedule back from the cache.
					if(allschfrmMap.containsKey(schId))
					{
						allschfrmMap.remove(schId);
					}
				}
				Set allSchKey = allschfrmMap.keySet();
				Iterator keySetItr = allSchKey.iterator();
				ScheduleModel  schModel;		    
		        while (keySetItr.hasNext()) 
				{	
					Object schKey = keySetItr.next();
					BaseLogger.log("3", null, null, "---------keySetItr.next()---"+schKey);
					schModel =(ScheduleModel)allschfrmMap.get(schKey);
					Document scheduleDom = new E12GenericUtility().parseString(schModel.toString());
					Node SchNode = scheduleDom.getElementsByTagName("SCHEDULE").item(0);
					allSchSummaryBuff.append(parseSchedule(SchNode));
				}
				allSchSummaryBuff.append("</SCHEDULES>");
			
		}
		catch (BaseException be) {
			throw be;
		}
		catch (Exception e) {
			throw new BaseException(e);
		}
		return allSchSummaryBuff.toString();
	}
	/**
	 * Formats epoch milliseconds as day-month-year without padding, in the default time zone; the
	 * 5th day of month 3 gives "5-3-" followed by the year.
	 */
	private String getDate(long miliseconds) throws Exception
	{
		java.util.Date currDate = new java.util.Date(miliseconds);
		String currDateStr = "";
		currDateStr = currDateStr + currDate.getDate();
		currDateStr = currDateStr + "-";
		currDateStr = currDateStr + (currDate.getMonth() + 1);
		currDateStr = currDateStr + "-";
		// Date.getYear counts from 1900 and getMonth from 0, which is why 1900 and 1 are added.
		currDateStr = currDateStr + (1900 + currDate.getYear());
		return currDateStr;
	}
	/**
	 * Copies NAME, STATUS, START_DATE, INTERVAL, LAST_SCH_FIRE_ON, NEXT_DUE_DATE and OWNER, in
	 * document order, into a new SCHEDULE string; every other child, START_TIME included, is
	 * dropped.
	 */
	private String parseSchedule(Node scheduleNode )throws Exception
	{
		StringBuffer allSchSummaryBuff = new StringBuffer("");
		allSchSummaryBuff.append("<SCHEDULE id='");
		
		String schId = scheduleNode.getAttributes().getNamedItem("id").getNodeValue();
		if(schId!=null || !"null".equalsIgnoreCase(schId)|| schId.length() != 0)
		{
			allSchSummaryBuff.append(schId);
			
		}
		allSchSummaryBuff.append("'>");
		// Values are copied as raw text, without escaping or CDATA, so text holding "<" or "&"
		// gives markup that cannot be parsed.
		NodeList schldNodePropList = scheduleNode.getChildNodes();
		int schedulePropLen = schldNodePropList.getLength();
		for (int schedulePropCtr = 0; schedulePropCtr < schedulePropLen; schedulePropCtr++) 
		{
			Node schldPropNode = schldNodePropList.item(schedulePropCtr);
			// If the node found is not blank then process the
			// property assigned
			if ((schldPropNode != null) && (schldPropNode.getNodeType() == Node.ELEMENT_NODE)) 
			{
				if ("NAME".equals(schldPropNode.getNodeName())) 
				{
					// Elements with no child node are skipped, so an empty NAME produces no NAME
					// tag at all.
					if (schldPropNode.getFirstChild() != null) 
					{
						allSchSummaryBuff.append("<NAME>");
						allSchSummaryBuff.append(schldPropNode.getFirstChild().getNodeValue());
						allSchSummaryBuff.append("</NAME>");
					}
				}
				if ("STATUS".equals(schldPropNode.getNodeName())) 
				{
					if (schldPropNode.getFirstChild() != null) 
					{
						allSchSummaryBuff.append("<STATUS>");
						allSchSummaryBuff.append(schldPropNode.getFirstChild().getNodeValue());
						allSchSummaryBuff.append("</STATUS>");
					}
				}
				if ("START_DATE".equals(schldPropNode.getNodeName())) 
				{
					if (schldPropNode.getFirstChild() != null) 
					{
						allSchSummaryBuff.append("<START_DATE>");
						allSchSummaryBuff.append(schldPropNode.getFirstChild().getNodeValue());
						allSchSummaryBuff.append("</START_DATE>");
					}
				}
				if ("INTERVAL".equals(schldPropNode.getNodeName())) 
				{
					if (schldPropNode.getFirstChild() != null) 
					{
						allSchSummaryBuff.append("<INTERVAL>");
						allSchSummaryBuff.append(schldPropNode.getFirstChild().getNodeValue());
						allSchSummaryBuff.append("</INTERVAL>");
					}
				}
				if ("LAST_SCH_FIRE_ON".equals(schldPropNode.getNodeName())) 
				{
					if (schldPropNode.getFirstChild() != null) 
					{
						allSchSummaryBuff.append("<LAST_SCH_FIRE_ON>");
						String lastSchDate = schldPropNode.getFirstChild().getNodeValue();
						// The text "null" and "0" both come out as "0", while a value such as
						// "123456" is kept as it is.
						if(!"null".equals(lastSchDate.trim()) && !"0".equals(lastSchDate) && lastSchDate!=null)
						{
							allSchSummaryBuff.append(lastSchDate);
						}
						else
						{
							allSchSummaryBuff.append("0");
						}
						allSchSummaryBuff.append("</LAST_SCH_FIRE_ON>");
					}
				}
				if ("NEXT_DUE_DATE".equals(schldPropNode.getNodeName())) 
				{
					if (schldPropNode.getFirstChild() != null) 
					{
						allSchSummaryBuff.append("<NEXT_DUE_DATE>");
						String nextDueate = schldPropNode.getFirstChild().getNodeValue();
						if(!"null".equals(nextDueate.trim()) && !"0".equals(nextDueate) && nextDueate!=null )
						{
							allSchSummaryBuff.append(nextDueate);
						}
						else
						{
							allSchSummaryBuff.append("0");
						}
						allSchSummaryBuff.append("</NEXT_DUE_DATE>");
					}
				}
				// The OWNER TYPE attribute is dropped; only the text is kept.
				if ("OWNER".equals(schldPropNode.getNodeName())) 
					{
						if (schldPropNode.getFirstChild() != null) 
						{
							allSchSummaryBuff.append("<OWNER>");
							allSchSummaryBuff.append(schldPropNode.getFirstChild().getNodeValue());
							allSchSummaryBuff.append("</OWNER>");
						}
					}
			}
		}
		allSchSummaryBuff.append("</SCHEDULE>");
		return allSchSummaryBuff.toString();
	}
	
	/**
	 * Goes through the static field, so it returns the last id registered by any instance, not
	 * necessarily by this caller.
	 */
	@Override
	public String getRegSchId() throws RemoteException, BaseException {
		return this.regSchId;
	}

	/**
	 * Overload that inserts without a user; the user is not used by the insert either way.
	 */
	private void insertNewSchedule(Document newScheduleDom) throws Exception
	{
		insertNewSchedule(newScheduleDom,null);
	}

    /**
     * This method insert new schedule into table
     * @param newScheduleDom
     * @param userInfo
     */
    private void insertNewSchedule(Document newScheduleDom,UserInfoBean userInfo) throws Exception
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        String sqlQuery = "";

        try
        {
            String schId = null;
            String schName = null;
            String schStartDate = null;
            String schStartTime = null;
            String schLastSchFireOn = null;
            String schInterval = null;
            String schStatus = null;

            // The row is stamped with this address, and the listing and firing queries match on
            // it, so only a host that reports the same address sees the schedule.
            String appServerIP = getAppServerIPAddr();
            BaseLogger.log("3",null,null,"appServerIP =[ " + appServerIP + "]");
            // With no SCHEDULE element, item(0) is null and the next line throws; the catch below
            // logs and rethrows it.
            Node newScheduleNode = newScheduleDom.getElementsByTagName("SCHEDULE").item(0);
            // Only the first SCHEDULE element is inserted, under its id attribute.
            schId = newScheduleNode.getAttributes().getNamedItem("id").getNodeValue();
            NodeList schldNodePropList = newScheduleNode.getChildNodes();
            int noOfSchldProp = schldNodePropList.getLength();
            // Children are matched by exact tag name. Text nodes and empty elements are skipped by
            // the first-child check.
            for(int schldCtr = 0;schldCtr < noOfSchldProp;schldCtr++)
            {
                Node schldPropNode = schldNodePropList.item(schldCtr);
                if(schldPropNode != null && schldPropNode.getFirstChild() != null)
                {
                    String schldPropName = schldPropNode.getNodeName();
                    if("NAME".equals(schldPropName))
                        schName = schldPropNode.getFirstChild().getNodeValue();
                    else if("START_DATE".equals(schldPropName))
                {
                    schStartDate = schldPropNode.getFirstChild().getNodeValue();
                    BaseLogger.log("3",null,null,"Schedule start Date:" + schStartDate);
                }
                else
                    if("START_TIME".equals(schldPropName))
                {
                    schStartTime = schldPropNode.getFirstChild().getNodeValue();
                    BaseLogger.log("3",null,null,"Schedule StartTime:" + schStartTime);
                }
                else
                    if("LAST_SCH_FIRE_ON".equals(schldPropName))
                {
                    // The text passes through checkNull, so "null" becomes "". A NEXT_DUE_DATE
                    // element with text that comes later resets the value to "0", so document
                    // order decides which value is stored.
                    schLastSchFireOn = checkNull(schldPropNode.getFirstChild().getNodeValue());
                    BaseLogger.log("3",null,null,"schLastSchFireOn::" + schLastSchFireOn);
                }
                else
                    if("NEXT_DUE_DATE".equals(schldPropName))
                    schLastSchFireOn = "0";
                else
                    if("INTERVAL".equals(schldPropName))
                {
                    schInterval = schldPropNode.getFirstChild().getNodeValue();
                    BaseLogger.log("3",null,null,"schInterval ::" + schInterval);
                }
                else
                    if("STATUS".equals(schldPropName))
                {
                    schStatus = schldPropNode.getFirstChild().getNodeValue();
                    BaseLogger.log("3",null,null,"schStatus::" + schStatus);
                }
            }
        }

        // Create connection object
        ConnDriver mConnDriver = new ConnDriver();
        String transDB = "Driver";

        conn = mConnDriver.getConnectDB(transDB);

        // getDate turns d-M-yyyy text into yyyy-MM-dd, the date part that Timestamp.valueOf
        // expects.
        String strDateformat = getDate(schStartDate);
        BaseLogger.log("3",null,null,"STARTDATEFORMAT:::" + strDateformat);

        BaseLogger.log("3",null,null,"schLastSchFireOn::"+schLastSchFireOn);
        // Throws NumberFormatException when neither tag was present (value still null) or the text
        // is not a whole number. The catch below logs and rethrows it, so no row is inserted and
        // the caller is told.
        long lastFiredOn=Long.valueOf(schLastSchFireOn);
        BaseLogger.log("3",null,null,"lastFiredOn::"+lastFiredOn);
        // LAST_FIRED_DATE gets the same instant as a timestamp, and "0" maps to the start of the
        // epoch.
        Timestamp st=new Timestamp(lastFiredOn);
        BaseLogger.log("3",null,null,"Last Fired Date & time"+st);

        BaseLogger.log("3",null,null,"TIMESTAMP:[" + strDateformat +" "+schStartTime + ":00" + "]");

        // LAST_FIRED_DATE holds the last fired time as a date
        sqlQuery = "INSERT INTO SCHEDULES (SCHEDULE_ID,DESCR,SCHEDULE_TYPE,LAST_FIRED_ON,REP_FREQ,START_DATE,"+
        "END_DATE,LAST_FIRED_DATE,NEXT_DUE_DATE,APP_SERVER_IP) VALUES(?,?,?,?,?,?,?,?,?,?)";
        pstmt = conn.prepareStatement(sqlQuery);
        pstmt.setString(1,schId);
        pstmt.setString(2,schName);
        // STATUS text goes into SCHEDULE_TYPE. The read side reports that column back as both the
        // schtype attribute and STATUS.
        pstmt.setString(3,schStatus);
        pstmt.setString(4,schLastSchFireOn);
        pstmt.setString(5,schInterval);
        // Timestamp.valueOf needs "yyyy-mm-dd hh:mm:ss", so START_TIME is expected as hours and
        // minutes only. For example, "09:30" becomes "09:30:00". Any other shape throws
        // IllegalArgumentException, which is logged and rethrown below.
        pstmt.setTimestamp(6,Timestamp.valueOf(strDateformat + " " + schStartTime + ":00"));
        // END_DATE gets the same instant as START_DATE.
        pstmt.setTimestamp(7,Timestamp.valueOf(strDateformat + " " + schStartTime + ":00"));
        pstmt.setTimestamp(8,st);
        // NEXT_DUE_DATE is left empty
        pstmt.setTimestamp(9,null);
        // This address is the key the other queries filter on.
        pstmt.setString(10,appServerIP);
        int result = pstmt.executeUpdate();

        // A count below 1 is only logged; the commit still runs and the caller is not told.
        if(result < 1)
            BaseLogger.log("3",null,null,"Scheduler Table NOT Updated :" + result);
        BaseLogger.log("3",null,null,"Scheduler  Info Inserted Successfully :" + result);

        if(pstmt != null)
        {
            pstmt.close();
            pstmt = null;
        }

        // Commit comes only after the insert has run. Every exception is logged below and
        // rethrown to the caller.
        conn.commit();
    }
    catch(Exception e)
    {
        e.printStackTrace();
        BaseLogger.log("0",null,null,"SQL insert==>\n" + sqlQuery);
        BaseLogger.log("0",null,null,"Exception :ScheduleInfoEJB :insertNewSchedule :==>\n" + e);
        throw e;
    }
    finally
    {
        try
        {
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
            e.printStackTrace();
        }
    }// finally for clean up
}//insertNewSchedule


    /**
     * Updates the SCHEDULES row from the given schedule XML.
     * @param scheduleId
     * @param schXmlStr
     */
    @Override
    public void updateScheduleToDB(String scheduleId,String schXmlStr)
    {
        updateScheduleToDB(scheduleId,schXmlStr,null);
    }

    /**
     * Rewrites the SCHEDULES row for the XML's id, and inserts it when no row exists. Every error
     * is logged and swallowed, so callers get no sign of failure.
     */
    @Override
    public void updateScheduleToDB(String scheduleId,String schXmlStr,UserInfoBean userInfo)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try
        {
            String schId = null;
            String schName = null;
            String schStartDate = null;
            String schStartTime = null;
            String schLastSchFireOn = null;
            String schNextDueDate = null;
            String schInterval = null;
            String schStatus = null;

            // Passing through ScheduleModel normalises the caller's XML before it is read back as
            // a DOM.
            ScheduleModel schModel = new ScheduleModel(schXmlStr);

            E12GenericUtility generic=new E12GenericUtility();
            Document scheduledDom=generic.parseString(schModel.toString());

            Node scheduledNode = scheduledDom.getElementsByTagName("SCHEDULE").item(0);
            schId = scheduledNode.getAttributes().getNamedItem("id").getNodeValue();

            NodeList schldNodePropList = scheduledNode.getChildNodes();
            int noOfSchldProp = schldNodePropList.getLength();

            for(int schldCtr = 0;schldCtr < noOfSchldProp;schldCtr++)
            {
                Node schldPropNode = schldNodePropList.item(schldCtr);
                if(schldPropNode != null && schldPropNode.getFirstChild() != null)
                {
                    String schldPropName = schldPropNode.getNodeName();
                    if("NAME".equals(schldPropName))
                        schName = schldPropNode.getFirstChild().getNodeValue();
                    else if("START_DATE".equals(schldPropName))
                    schStartDate = schldPropNode.getFirstChild().getNodeValue();
                else
                    if("START_TIME".equals(schldPropName))
                    schStartTime = schldPropNode.getFirstChild().getNodeValue();
                else
                    if("LAST_SCH_FIRE_ON".equals(schldPropName))
                    schLastSchFireOn = schldPropNode.getFirstChild().getNodeValue();
                else
                    if("NEXT_DUE_DATE".equals(schldPropName))
                    schNextDueDate = schldPropNode.getFirstChild().getNodeValue();
                else
                    if("INTERVAL".equals(schldPropName))
                    schInterval = schldPropNode.getFirstChild().getNodeValue();
                else
                    if("STATUS".equals(schldPropName))
                    schStatus = schldPropNode.getFirstChild().getNodeValue();
                }
            }// For loop till ScheduleNodePropLength

            // getDate returns "" for a start date it cannot parse. The Timestamp.valueOf below
            // then throws, and the catch only logs it.
            String strDateformat = getDate(schStartDate);
            BaseLogger.log("3",null,null,"NAME:[" + schName + "],ID[" + schId + "],sysDate[" + schStartDate + "],StartTime[" + schStartTime + "],LAST_SCH_FIRE_ON["+ schLastSchFireOn + "],INTERVAL[" + schInterval + "],STATUS[" + schStatus + "]");

            // Create connection object
            ConnDriver mConnDriver = new ConnDriver();
            String transDB = "Driver";

            conn = mConnDriver.getConnectDB(transDB);

            // Only status, interval, start and last fire time are rewritten; name, END_DATE and
            // server address stay as stored.
            pstmt = conn.prepareStatement(
                "UPDATE SCHEDULES SET SCHEDULE_TYPE=?,REP_FREQ=?,START_DATE=?,LAST_FIRED_ON=? WHERE SCHEDULE_ID=?");
            pstmt.setString(1,schStatus);
            pstmt.setString(2,schInterval);
            pstmt.setTimestamp(3,Timestamp.valueOf(strDateformat + " " + schStartTime + ":00"));
            // Reset last fired on to zero whenever the schedule is saved
            pstmt.setString(4,"0");
            pstmt.setString(5,schId);
            int result = pstmt.executeUpdate();
            if(result >= 1)
                BaseLogger.log("3",null,null,"Schedule Table Updated Successfully");
            else
            {
                BaseLogger.log("3",null,null,"Schedule Table NOT Updated ");
                // No row was updated, so the schedule is missing from the table: insert it
                insertNewSchedule(scheduledDom);
            }
            if(pstmt != null)
            {
                pstmt.close();
                pstmt = null;
            }
            // The insert fallback above opens, commits and closes its own connection, separately
            // from this commit.
            if(conn != null)
            {
                conn.commit();
                conn.close();
                conn = null;
            }
    }
    catch(Exception e)
    {
        e.printStackTrace();
        // Printed and logged only; nothing is rethrown.
        BaseLogger.log("0",null,null,"Exception :ScheduleInfoEJB :updateScheduleToDB :==>\n" + e);
    }
    finally
    {
        try
        {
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
            e.printStackTrace();
        }
    }// finally for clean up
}

/**
 * This is used to change STATUS of schedule present in SCHEDULE table which
 * later is used to Resume, Delete, suspend an schedule
 * @param scheduleId
 * @param status
 */
private boolean updateStatusToDB(String scheduleId,String status,Connection conn)
{
    // Overload without a user; the user has no effect on the update.
    return updateStatusToDB(scheduleId,status,conn,null);
}

/**
 * Sets SCHEDULE_TYPE for one id and reports whether exactly one row changed. Errors are logged and
 * give false rather than an exception.
 */
private boolean updateStatusToDB(String scheduleId,String status,Connection conn,UserInfoBean userInfo)
{
    BaseLogger.log("2",null,null,"--Sachin In updateStatusToDB--[" + scheduleId + "]--status[" + status + "]");
    PreparedStatement pstmt = null;

    boolean isUpdated = false;
    // Assumed true until this method opens its own connection, and that decides whether the
    // finally block commits and closes.
    boolean isRemoteConn = true;

    boolean isError = false;

    try
    {
        // Open an own connection only when none was passed in
        if(conn == null)
        {
            // Create connection object
            ConnDriver mConnDriver = new ConnDriver();
            String transDB = "Driver";

            conn = mConnDriver.getConnectDB(transDB);

            isRemoteConn = false;
        }
        // Status "C" also clears NEXT_DUE_DATE, and getSchedulersToBeFired skips rows of that
        // type, so such a schedule is no longer picked to fire. Any other status keeps the due
        // date.
        String sql = "UPDATE SCHEDULES SET SCHEDULE_TYPE=? WHERE SCHEDULE_ID=?";
        if("C".equalsIgnoreCase(status))
            sql = "UPDATE SCHEDULES SET SCHEDULE_TYPE=?, NEXT_DUE_DATE = NULL WHERE SCHEDULE_ID=?";

        pstmt = conn.prepareStatement(sql);
        pstmt.setString(1,status);
        pstmt.setString(2,scheduleId);
        int result = pstmt.executeUpdate();
        // Only exactly one row counts as updated: zero rows for an unknown id, or more than one,
        // both give false.
        if(result == 1)
            isUpdated = true;

        if(pstmt != null)
        {
            pstmt.close();
            pstmt = null;
        }
    }
    catch(Exception e)
    {
        isError = true;
        e.printStackTrace();
        BaseLogger.log("0",null,null,"Exception :ScheduleInfoEJB :updateStatusToDB :==>\n" + e);
    }
    finally
    {
        try
        {
            if(pstmt != null)
            {
                pstmt.close();
                pstmt = null;
            }

            // Commit or rollback happens only on a connection opened here. A connection passed in
            // is left open and uncommitted for its owner.
            if(conn != null && !isRemoteConn)
            {
                if(isError)
                    conn.rollback();
                else
                    conn.commit();

                conn.close();
                conn = null;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }// finally for clean up

    return isUpdated;
}


    /**
     * Sets the last fired time of the schedule: the current time the first time,
     * otherwise the stored time advanced by the interval.
     * @param scheduleId
     * @param schInterval
     */
    private void updateLastFiredOnToDB(String scheduleId,Long schInterval)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        long lastFiredOn = 0;
        boolean isPresent = false;

        try
        {
            String sqlQuery = "";
            // Create connection object
            ConnDriver mConnDriver = new ConnDriver();
            conn = mConnDriver.getConnectDB("Driver");

            // Reads the stored value first, because the new value depends on it.
            pstmt = conn.prepareStatement("SELECT LAST_FIRED_ON FROM SCHEDULES WHERE SCHEDULE_ID=?");
            pstmt.setString(1,scheduleId);

            rs = pstmt.executeQuery();
            if(rs.next())
            {
                // LAST_FIRED_ON is stored as text and must parse as a long. A null or non-numeric
                // value throws, is logged, and nothing is updated.
                lastFiredOn = Long.parseLong(rs.getString("LAST_FIRED_ON"));
                isPresent = true;
            }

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

            if(isPresent)
            {
                // Zero marks a schedule that has never fired.
                boolean isFirstTime = (String.valueOf(lastFiredOn).equalsIgnoreCase("0") ? true : false);
                if(isFirstTime)
                {
                    // The current time in milliseconds, kept as text for the string column.
                    String currDate = new Timestamp(System.currentTimeMillis()).getTime() + "";
                    long lastFiredOnSch=Long.valueOf(currDate);
                    Timestamp st=new Timestamp(lastFiredOnSch);
                    sqlQuery = "UPDATE SCHEDULES SET LAST_FIRED_ON = ? , LAST_FIRED_DATE=? WHERE SCHEDULE_ID = ?";
                    pstmt = conn.prepareStatement(sqlQuery);
                    pstmt.setString(1,currDate);
                    pstmt.setTimestamp(2,st);
                    pstmt.setString(3,scheduleId);
                    BaseLogger.log("3",null,null,"updateLastFiredOnToDB : - [Setting the last fired time with Current Date for scheduler [ " + scheduleId + " ] on "
                        + "  [ " + new Date(Long.parseLong(currDate)) + " ]" + "]");
                }
                else
                {
                    // Advance the last fired time by the interval
                    Long lastFiredOnL=lastFiredOn + schInterval;
                    // For example, a stored 3600000 plus an interval of 86400000 gives 90000000;
                    // LAST_FIRED_DATE gets the same instant.
                    String lastFiredOnStr=lastFiredOnL.toString();
                    Timestamp st=new Timestamp(lastFiredOnL);
                    sqlQuery = "UPDATE SCHEDULES SET LAST_FIRED_ON = ? , LAST_FIRED_DATE=? WHERE SCHEDULE_ID = ?";
                    pstmt = conn.prepareStatement(sqlQuery);
                    pstmt.setString(1,lastFiredOnStr);
                    pstmt.setTimestamp(2,st);
                    pstmt.setString(3,scheduleId);
                }
                BaseLogger.log("3",null,null,"LAST FIRED ON QUERY =[" + sqlQuery + "]");
                int result = pstmt.executeUpdate();
                if(result >= 1)
                    BaseLogger.log("3",null,null,"Schedule Last Fired On Updated Successfully");
                else
                    BaseLogger.log("3",null,null,"Schedule last Fired On NOT Updated ");

                pstmt.close();
                pstmt = null;
                // The commit runs only on this update path; when no row exists, nothing is written
                // or committed.
                conn.commit();

            }
            else
            {
                // An unknown id is only logged, and the caller is not told.
                BaseLogger.log("3",null,null,"schedule ID of " + scheduleId + " entry not present in schedules table");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            BaseLogger.log("0",null,null,"Exception :ScheduleInfoEJB :updateLastFiredOnToDB :==>\n" + e);
        }
        finally
        {
            try
            {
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
                e.printStackTrace();
            }
        }// finally for clean up
    }//updateLastFiredOnToDB


    /**
     * Overload without a user; the user does not affect the delete.
     */
    private void deleteScheduleFromDB(String scheduleId)
    {
        deleteScheduleFromDB(scheduleId,null);
    }
    /**
     * Delete the Schedule from the SCHEDULES and SCHEDULES_INFO tables.
     *
     * @param scheduleId
     */
    private void deleteScheduleFromDB(String scheduleId,UserInfoBean userInfo)
    {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try
        {
            // Create connection object
            ConnDriver mConnDriver = new ConnDriver();
            String transDB = "Driver";

            conn = mConnDriver.getConnectDB(transDB);


            // SCHEDULES first, then SCHEDULES_INFO, on one connection with a single commit at the
            // end, so this method commits neither delete unless both statements run.
            pstmt = conn.prepareStatement("DELETE FROM SCHEDULES WHERE SCHEDULE_ID=?");
            pstmt.setString(1,scheduleId);

            int result = pstmt.executeUpdate();

            // Missing rows in either table are only logged, so deleting an unknown id succeeds
            // without error.
            if(result >= 1)
                BaseLogger.log("3",null,null,"Schedule DELETED Updated Successfully");
            else
                BaseLogger.log("3",null,null,"Schedule NOT DELETED ");

            pstmt.close();
            pstmt = null;

            // The first statement is closed before the variable is reused, so the finally block
            // closes only this second one.
            pstmt = conn.prepareStatement("DELETE FROM SCHEDULES_INFO WHERE SCHEDULE_ID=?");
            pstmt.setString(1,scheduleId);

            int resultSchInfo = pstmt.executeUpdate();
            if(resultSchInfo >= 1)
                BaseLogger.log("3",null,null,"Schedules_info DELETED Successfully");
            else
                BaseLogger.log("3",null,null,"Schedules_info NOT DELETED");

            conn.commit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            BaseLogger.log("0",null,null,"Exception :ScheduleInfoEJB :deleteScheduleToDB :==>\n" + e);
            // Unlike the other writers, failure here is thrown as an unchecked exception, which
            // the deleteSchedule callers wrap as BaseException.
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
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
                e.printStackTrace();
            }
        }// finally for clean up

    }// deleteSchedulFromDB

	/**
	 * Splits day-month-year text on "-" and returns yyyy-MM-dd with month and day padded to two
	 * digits: "5-3-yyyy" gives "yyyy-03-05". A missing part or a non-numeric part is printed and
	 * "" is returned.
	 */
	private String getDate(String strDate) throws BaseException, Exception {
		String strDateformat = "";
		try {
			// Exactly three "-"-separated tokens are read; any extra tokens are ignored.
			StringTokenizer tokens = new StringTokenizer(strDate, "-");
			String strDay = tokens.nextToken();

			if (strDay.trim().length() == 1) {
				strDay = "0" + strDay;
			}

			String strMonth = tokens.nextToken();

			if (strMonth.trim().length() == 1) {
				strDay = "0" + strDay;
			}

			String strYear = tokens.nextToken();

			int day = Integer.parseInt(strDay.trim());
			int month = Integer.parseInt(strMonth.trim());
			int year = Integer.parseInt(strYear.trim());

			// Padding depends on the parsed numbers, so "05" and "5" give the same output.
			if (month < 10 && day < 10) {
				strDateformat = year + "-0" + month + "-0" + day;
			} else if (month < 10 && day >= 10) {
				strDateformat = year + "-0" + month + "-" + day;
			} else if (month >= 10 && day < 10) {
				strDateformat = year + "-" + month + "-0" + day;
			} else {
				strDateformat = year + "-" + month + "-" + day;
			}

			BaseLogger.log("3", null, null, "DATE FORMATE" + "[" + strDateformat + "]");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strDateformat;
	}

	public int getUserLevel(String userID) throws Exception {
		return this.getUserLevel(userID, null);
	}

	/**
	 * Returns USR_LEV for the user code, or -1 when no USERS row matches. getSchedulesNameAfterReg
	 * gives level 0 its wider view.
	 */
	public int getUserLevel(String userID, UserInfoBean userInfo) throws Exception {
		int userLevel = -1;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			ConnDriver conDriver = new ConnDriver();
			String transDB = "Driver";
			conn = conDriver.getConnectDB(transDB);
			// The user is matched on CODE alone.
			String selectUsrLevQuery = "SELECT USR_LEV FROM USERS WHERE CODE=?";
			pstmt = conn.prepareStatement(selectUsrLevQuery);
			pstmt.setString(1, userID);
			ResultSet rs = pstmt.executeQuery();
			// Only the first matching row is read.
			if (rs.next()) {
				userLevel = rs.getInt("USR_LEV");
			}
			rs.close();
			rs = null;
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null,
					"BaseException: CommonDBAccess: " + "getUserLevel: ==>: User level Not Returned(Generic Exception)" + "\n");
			throw e;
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
				throw e;
			}
		}
		BaseLogger.log("3", null, null, "getUserLevel>>>>>>>>>>>>>>>>>>>>>>>" + userLevel);
		return userLevel;
	}

	// Interval in milliseconds; a numeric value is read as hours, a leading letter selects a calendar rule
	private Long getInterval(String strInterval, Long lastFiredOn, Long startDate) throws Exception {

		// Milliseconds, kept as a double so that fractional hours survive until the final cast.
		double interval = 0;

		// A leading digit or dot means hours, possibly fractional: "1.5" gives 1.5 * 3600000 =
		// 5400000 ms. An empty string throws at charAt(0).
		if (Character.isDigit(strInterval.charAt(0)) || '.' == strInterval.charAt(0)) {
			BaseLogger.log("3", null, null, "-------SchedulerInfoEJB : - getInterval---" + strInterval);

			interval = Double.parseDouble(strInterval) * 1000.0 * 3600.0;
			return new Long((long) interval);
		}

		// Only the first character picks the rule, so "Dx" behaves like "D". A letter not listed
		// leaves the interval at 0.
		switch (strInterval.charAt(0)) {

		case 'H':
			// H is 3600000 ms and D is 86400000 ms.
			interval = 1000 * 3600;
			break;

		case 'D':
			interval = 1000 * 3600 * 24;
			break;

		case 'S':
			// With no fire yet, counting starts from the next start time. The span runs to the
			// last day of that month and includes the current day: day 28 with getMonthlyDays
			// returning 30 gives 30 - 28 + 1 = 3 days, or 259200000 ms.
			if (lastFiredOn == 0) {
				lastFiredOn = startDate;
			}

			Timestamp ts = new Timestamp(lastFiredOn);
			java.sql.Date date = new java.sql.Date(ts.getTime());
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			String startDateStr = sdf.format(date);
			// The dd-MM-yyyy text is cut at fixed positions, which works because the pattern
			// always gives a two-digit day and month and a four-digit year.
			int dateOfMonth = Integer.parseInt(startDateStr.substring(0, 2));
			int month = Integer.parseInt(startDateStr.substring(3, 5));
			int year = Integer.parseInt(startDateStr.substring(6, 10));

			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			InitialContext ic = new InitialContext(p);
			SchedulerEJB sEJB = new SchedulerEJB();
			int curr_Date, lastDate, data;
			curr_Date = dateOfMonth;

			lastDate = sEJB.getMonthlyDays(month, year);
			data = (lastDate - curr_Date) + 1;
			// The 1000L factor makes the product long, so spans of many days do not overflow int.
			interval = 1000L * 3600 * 24 * ((lastDate - curr_Date) + 1);
			break;

		case 'O':
			// O takes a day count after the letter, as in "O5". The interval is the days left
			// after the current day plus that count: day 28 with getMonthlyDays returning 30 gives
			// 2 + 5 = 7 days.
			int days = Integer.parseInt(strInterval.substring(1).trim());

			if (lastFiredOn == 0) {
				lastFiredOn = startDate;
			}

			Timestamp timestamp1 = new Timestamp(lastFiredOn);
			java.sql.Date date1 = new java.sql.Date(timestamp1.getTime());
			SimpleDateFormat sdf5 = new SimpleDateFormat("dd-MM-yyyy");
			String startDateStr5 = sdf5.format(date1);
			int curr_Date5 = Integer.parseInt(startDateStr5.substring(0, 2));
			int month5 = Integer.parseInt(startDateStr5.substring(3, 5));
			int year5 = Integer.parseInt(startDateStr5.substring(6, 10));

			AppConnectParm appConnect5 = new AppConnectParm();
			Properties p5 = appConnect5.getProperty();
			InitialContext ic5 = new InitialContext(p5);
			SchedulerEJB sEJB5 = new SchedulerEJB();
			int lastDate5 = sEJB5.getMonthlyDays(month5, year5);

			// Unlike S, the current day is not counted here.
			int data5 = lastDate5 - curr_Date5;
			data5 = data5 + days;

			interval = 1000L * 3600 * 24 * data5;

			break;
		case 'L':
			// L uses lastFiredOn as it is, with no fallback to the start date, so a first fire
			// measures from the epoch.
			Timestamp tsL = new Timestamp(lastFiredOn);
			java.sql.Date dateL = new java.sql.Date(tsL.getTime());
			SimpleDateFormat sdfL = new SimpleDateFormat("dd-MM-yyyy");
			String startDateStrL = sdfL.format(dateL);
			int dateOfMonthL = Integer.parseInt(startDateStrL.substring(0, 2));
			int monthL = Integer.parseInt(startDateStrL.substring(3, 5));
			int yearL = Integer.parseInt(startDateStrL.substring(6, 10));

			AppConnectParm appConnectL = new AppConnectParm();
			Properties pL = appConnectL.getProperty();
			InitialContext icL = new InitialContext(pL);
			SchedulerEJB sEJBL = new SchedulerEJB();
			// The number of days comes from SchedulerEJB.getNextMonthlyInterval for the base month
			// and year.
			int nextMonthDaysL = sEJBL.getNextMonthlyInterval(monthL, yearL);
			interval = 1000L * 3600 * 24 * nextMonthDaysL;
			break;
		case 'W':

			// W is 7 days, or 604800000 ms; this int product stays below the int limit.
			interval = 1000 * 3600 * 24 * 7;
			break;

		case 'F':
			// F is 15 days, or 1296000000 ms, which also stays within int range.
			interval = 1000 * 3600 * 24 * 15;
			break;
		case 'M':
			// M uses the base month's length from getMonthlyDays.
			if (lastFiredOn == 0) {
				lastFiredOn = startDate;
			}
			Timestamp st = new Timestamp(lastFiredOn);
			java.sql.Date dateM = new java.sql.Date(st.getTime());
			SimpleDateFormat sdfm = new SimpleDateFormat("dd-MM-yyyy");
			String startDateStrM = sdfm.format(dateM);
			int dateOfMonthM = Integer.parseInt(startDateStrM.substring(0, 2));
			int monthM = Integer.parseInt(startDateStrM.substring(3, 5));
			int yearM = Integer.parseInt(startDateStrM.substring(6, 10));

			AppConnectParm appConnectM = new AppConnectParm();
			Properties pM = appConnectM.getProperty();
			InitialContext icM = new InitialContext(pM);
			SchedulerEJB sEJBM = new SchedulerEJB();

			int nextMonthDaysM = sEJBM.getNextMonthlyInterval(monthM, yearM);

			int monthDaysM = 0;
			if (lastFiredOn == 0) {
				monthDaysM = sEJBM.getPreviousMonthlyDays(monthM, yearM);
			} else {
				monthDaysM = sEJBM.getMonthlyDays(monthM, yearM);
			}
			monthDaysM = sEJBM.getMonthlyDays(monthM, yearM);

			// When the day of month is past getNextMonthlyInterval, that value caps the span: day
			// 31 with a next-month value of 30 gives 30 days.
			if (dateOfMonthM > nextMonthDaysM) {
				monthDaysM = nextMonthDaysM;
			}
			interval = 1000L * 3600 * 24 * monthDaysM;
			break;
		}
		BaseLogger.log("2", null, null, "<SchedulerEJB><getInterval()>" + "End");
		// The double is cast to long, so 259200000.0 becomes 259200000.
		return new Long((long) interval);
	}

	private String getLastFiredOn(String schedulerId) {
		return getLastFiredOn(schedulerId, null);
	}

	/**
	 * Returns the last fire time as display text formatted by the database, "0" when no row is
	 * found, or null when the column is null.
	 */
	private String getLastFiredOn(String schedulerId, UserInfoBean userInfo) {
		PreparedStatement pstmt = null;
		Connection conn = null;
		// The default "0" survives a missing row or any error; errors are logged, never thrown.
		String lastFiredOn = "0";
		String query = "";
		try {

			ConnDriver conDriver = new ConnDriver();
			String transDB = "Driver";
			conn = conDriver.getConnectDB(transDB);
			E12GenericUtility genericUtility = new E12GenericUtility();

			// DB2 reads date, hour and minute separately and converts the date from the database
			// format to the application format. The other branches let the database format the
			// value as day/month/two-digit year and 24-hour time.
			if ("DB2".equalsIgnoreCase(CommonConstants.DB_NAME)) {
				String lastFiredDate = "";
				String lastFiredHour = "";
				String lastFiredMin = "";
				query = "SELECT DATE(LAST_FIRED_DATE) LAST_FIRED_DATE, HOUR(LAST_FIRED_DATE) LAST_FIRED_HOUR, MINUTE(LAST_FIRED_DATE) LAST_FIRED_MINUTE" + " FROM SCHEDULES WHERE SCHEDULE_ID=?";
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1, schedulerId.trim());
				ResultSet rs = pstmt.executeQuery();
				if (rs.next()) {
					lastFiredDate = this.checkNull(rs.getString("LAST_FIRED_DATE"));
					lastFiredHour = this.checkNull(rs.getString("LAST_FIRED_HOUR"));
					lastFiredMin = this.checkNull(rs.getString("LAST_FIRED_MINUTE"));
					lastFiredDate = genericUtility.getValidDateString(lastFiredDate, genericUtility.getDBDateFormat(), genericUtility.getApplDateFormat());
					lastFiredOn = lastFiredDate + " " + lastFiredHour + ":" + lastFiredMin;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}

			} else if ("mysql".equalsIgnoreCase(CommonConstants.DB_NAME)) {
				// The MySQL form gives text such as "05/03/24 09:30"; a null column gives null.
				query = "SELECT DATE_FORMAT(LAST_FIRED_DATE,'%d/%m/%y %H:%i') AS LAST_FIRED_DATE FROM SCHEDULES WHERE SCHEDULE_ID=?";
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1, schedulerId.trim());
				ResultSet rs = pstmt.executeQuery();
				// With a while loop, the last matching row wins if several share the id.
				while (rs.next()) {
					lastFiredOn = rs.getString("LAST_FIRED_DATE");
					BaseLogger.log("3", null, null, "getLastFiredOn   [" + lastFiredOn + "]");
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}

			} else {
				// Every DB_NAME other than DB2 and mysql takes this TO_CHAR form.
				query = "SELECT TO_CHAR(LAST_FIRED_DATE,'DD/MM/YY hh24:mi') AS LAST_FIRED_DATE FROM SCHEDULES WHERE SCHEDULE_ID=?";
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1, schedulerId.trim());
				ResultSet rs = pstmt.executeQuery();
				while (rs.next()) {
					lastFiredOn = rs.getString("LAST_FIRED_DATE");
					BaseLogger.log("3", null, null, "getLastFiredOn   [" + lastFiredOn + "]");
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}

		} catch (Exception trye) {
			BaseLogger.log("0", null, null, "BaseException: ScheduleInfoEJB: Try getLastFiredOn: ==>: n" + trye.getMessage());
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
			} catch (Exception finallye) {
				BaseLogger.log("0", null, null, "BaseException: ScheduleInfoEJB: Finally getLastFiredOn: ==>: n" + finallye.getMessage());
				finallye.printStackTrace();
			}
		}
		BaseLogger.log("2", null, null, "lastFiredOn =[" + lastFiredOn + "]");
		return lastFiredOn;
	}

	private String getNextDueDate(String schedulerId) {
		return getNextDueDate(schedulerId, null);
	}

	/**
	 * Returns the next due date as display text, or "Not Scheduled".
	 */
	private String getNextDueDate(String schedulerId, UserInfoBean userInfo) {
		PreparedStatement pstmt = null;
		Connection conn = null;
		// This default also stands when DB_NAME is none of ORACLE, DB2 or mysql, since no query
		// runs in that case.
		String nextDueDate = "Not Scheduled";
		String query = "";
		try {

			ConnDriver conDriver = new ConnDriver();
			String transDB = "Driver";
			conn = conDriver.getConnectDB(transDB);
			E12GenericUtility genericUtility = new E12GenericUtility();

			// ORACLE is matched here by name, while getLastFiredOn falls through to the same query
			// shape for any other name.
			if ("ORACLE".equalsIgnoreCase(CommonConstants.DB_NAME)) {
				query = "SELECT TO_CHAR(NEXT_DUE_DATE,'DD/MM/YY hh24:mi') AS NEXT_DUE_DATE FROM SCHEDULES WHERE SCHEDULE_ID=?";
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1, schedulerId.trim());
				ResultSet rs = pstmt.executeQuery();
				if (rs.next()) {
					nextDueDate = rs.getString("NEXT_DUE_DATE");
					BaseLogger.log("3", null, null, "getNextDueDate  [" + nextDueDate + "]");
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} else if ("DB2".equalsIgnoreCase(CommonConstants.DB_NAME)) {
				String dueDate = "";
				String dueHour = "";
				String dueMin = "";
				query = "SELECT DATE(NEXT_DUE_DATE) NEXT_DUE_DATE, HOUR(NEXT_DUE_DATE) NEXT_DUE_HOUR, MINUTE(NEXT_DUE_DATE) NEXT_DUE_MINUTE" + " FROM SCHEDULES WHERE SCHEDULE_ID=?";
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1, schedulerId.trim());
				ResultSet rs = pstmt.executeQuery();
				if (rs.next()) {
					dueDate = this.checkNull(rs.getString("NEXT_DUE_DATE"));
					dueHour = this.checkNull(rs.getString("NEXT_DUE_HOUR"));
					dueMin = this.checkNull(rs.getString("NEXT_DUE_MINUTE"));
					dueDate = genericUtility.getValidDateString(dueDate, genericUtility.getDBDateFormat(), genericUtility.getApplDateFormat());
					nextDueDate = dueDate + " " + dueHour + ":" + dueMin;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} else if ("mysql".equalsIgnoreCase(CommonConstants.DB_NAME)) {
				query = "SELECT DATE_FORMAT(NEXT_DUE_DATE,'%d/%m/%y %H:%i') AS NEXT_DUE_DATE FROM SCHEDULES WHERE SCHEDULE_ID=?";
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1, schedulerId.trim());
				ResultSet rs = pstmt.executeQuery();
				if (rs.next()) {
					nextDueDate = rs.getString("NEXT_DUE_DATE");
					BaseLogger.log("3", null, null, "getNextDueDate  [" + nextDueDate + "]");
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
			}
			// A null column, left null at insert and cleared by status C, is shown as "Not
			// Scheduled".
			if (nextDueDate == null) {
				nextDueDate = "Not Scheduled";
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		} catch (Exception trye) {
			BaseLogger.log("0", null, null, "BaseException: ScheduleInfoEJB: Try getLastFiredOn: ==>: n" + trye.getMessage());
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
			} catch (Exception finallye) {
				BaseLogger.log("0", null, null, "BaseException: ScheduleInfoEJB: Finally getLastFiredOn: ==>: n" + finallye.getMessage());
				finallye.printStackTrace();
			}
		}
		BaseLogger.log("2", null, null, "nextDueDate =[" + nextDueDate + "]");
		return nextDueDate;
	}

	/**
	 * Registers or refreshes a schedule from XML without writing SCHEDULES_INFO, then returns the
	 * visible schedule list.
	 */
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
			// Empty, null or literal "null" ids are replaced with a generated id.
			if (genId == null || "null".equalsIgnoreCase(genId) || genId.length() == 0) {
				genId = generateScheduleId();
				regSheduleNode.getAttributes().getNamedItem("id").setNodeValue(
						genId);
			}

			regSchId=genId;
			regSheduleNode.getAttributes().getNamedItem("id").setNodeValue(
					genId);
			
			ScheduleModel schModel = new ScheduleModel(regSchDom);
			// The model is cached before any database write, unlike registerSchedule.
			scheduleinfoMap.put(genId, schModel);
			// checkScheduleExist also returns false when its query fails, so a lookup error leads
			// to an insert attempt.
			if (checkScheduleExist(genId)) {
				BaseLogger.log("3", null, null,"Inside automateSchedule:saveScheduleToDB");
				// Only SCHEDULES is written. A new id therefore has no info row and is missing
				// from the joined reads, while the list without an owner still shows it through
				// the cache.
				saveScheduleToDB("update",regSchDom);
			} else {
				BaseLogger.log("3", null, null,"Inside automateSchedule:saveScheduleToDB");
				// An insert needs a numeric LAST_SCH_FIRE_ON and parseable start fields; otherwise
				// saveScheduleToDB logs the error and nothing is written.
				saveScheduleToDB("insert",regSchDom);
			}

//Code Start for Schedule list after register....

			if(owner !=null && owner.trim().length() >0 )
				registeredXmlStr = getSchedulesNameAfterReg(owner);
			else
				registeredXmlStr = getSchedulesNameAfterReg();

            // getSchedulesNameAfterReg builds its result from "", so this placeholder is not
            // reached through the calls above.
            if(registeredXmlStr==null)
                  registeredXmlStr = "getSchedulesNameAfterReg not returned Value";

//Code END for Schedule list after register....

			return registeredXmlStr;
		} catch (BaseException be) {
			BaseLogger.log("0", null, null,"BaseException:<ScheduleInfoEJB><registerSchedule(String schXmlStr)>"
									+ be.getMessage());
			throw be;
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}// END automateSchedule

	/**
	 * True when any SCHEDULES row has this id, whatever its server address. Errors are logged and
	 * reported as false.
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
			// Only whether a row exists matters; its content is not read.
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

	/**
	 * Writes the SCHEDULES row for the first SCHEDULE element, by inserting it or by updating its
	 * last fire time. Errors are logged and swallowed.
	 */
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
			// An insert stamps this address, and an update touches the row only if it already
			// carries the same address.
			String appServerIP = getAppServerIPAddr();
			Node regSchNode = regSchDom.getElementsByTagName("SCHEDULE")
					.item(0);
			String schId = regSchNode.getAttributes().getNamedItem("id")
					.getNodeValue();
			NodeList schldNodePropList = regSchNode.getChildNodes();
			int noOfSchldProp = schldNodePropList.getLength();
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
			// The action must be exactly "insert" or "update", case included.
			if (action.equals("insert")) {
				// LAST_SCH_FIRE_ON must be whole milliseconds; other text throws, and the catch
				// only logs it.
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
				pstmt.setString(3, schStatus);
				pstmt.setString(4, schLastSchFireOn);
				pstmt.setString(5, schInterval);
				pstmt.setTimestamp(6, Timestamp.valueOf(strDateformat + " "	+ (schStartTime + ":00")));
				pstmt.setTimestamp(7, Timestamp.valueOf(strDateformat + " "	+ (schStartTime + ":00")));
				pstmt.setTimestamp(8, st);
				pstmt.setTimestamp(9, null);
				pstmt.setString(10, appServerIP);
				int result = pstmt.executeUpdate();
				if (result < 1) {
					BaseLogger.log("3", null, null,
							"Scheduler Table NOT Updated :" + result);
				}
				
			} else if (action.equals("update")) {
				// An update rewrites only LAST_FIRED_ON and LAST_FIRED_DATE, leaving status,
				// interval and start untouched.
				long lastFiredOn = Long.valueOf(schLastSchFireOn).longValue();
				Timestamp st = new Timestamp(lastFiredOn);
				// Limited to this server's address, so a row stamped by another host is left
				// unchanged and only the count of 0 is logged.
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
			pstmt.close();
			pstmt = null;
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

	/**
	 * Builds ROOT/SCHEDULES XML for every schedule of this server from the join of both tables.
	 */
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
			// An inner join on SCHEDULE_ID leaves out a schedule that exists in only one table. No
			// status filter is applied.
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
				// Element values go into CDATA, but the id and schtype attributes are written raw.
				// checkNull turns null or "null" into "", so a null OWNER gives empty CDATA.
				schBuffer.append("<SCHEDULE id=\""+checkNull(rsSch.getString("SCHEDULE_ID"))+"\" schtype=\""+checkNull(rsSch.getString("SCHEDULE_TYPE"))+"\">");				
				schBuffer.append("<NAME><![CDATA["+checkNull(rsSch.getString("SCHEDULE_NAME"))+"]]></NAME>");
				schBuffer.append("<SCHEDULEINFO/>");
				schBuffer.append("<OWNER TYPE=\""+checkNull(rsSch.getString("OWNER_TYPE"))+"\"><![CDATA["+checkNull(rsSch.getString("OWNER"))+"]]></OWNER>");
				schBuffer.append("<START_DATE><![CDATA["+checkNull(rsSch.getString("START_DATE"))+"]]></START_DATE>");
				schBuffer.append("<START_TIME><![CDATA["+checkNull(rsSch.getString("START_TIME"))+"]]></START_TIME>");
				// Here LAST_SCH_FIRE_ON carries the LAST_FIRED_DATE timestamp text, while
				// getSchedulersToBeFired and getScheduledFromDB put the millisecond LAST_FIRED_ON
				// value in the same tag.
				schBuffer.append("<LAST_SCH_FIRE_ON><![CDATA["+checkNull(rsSch.getString("LAST_FIRED_DATE"))+"]]></LAST_SCH_FIRE_ON>");
				schBuffer.append("<NEXT_DUE_DATE><![CDATA["+checkNull(rsSch.getString("NEXT_DUE_DATE"))+"]]></NEXT_DUE_DATE>");
				schBuffer.append("<INTERVAL><![CDATA["+checkNull(rsSch.getString("INTERVAL"))+"]]></INTERVAL>");
				// These four tags always hold the text "null", because a null reference turns into
				// that text when concatenated.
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

				// USERINFO_XML and ACTUALPARAMETERS hold XML fragments stored by modifyInfo and
				// are inserted without escaping, so they must be well-formed for the result to
				// parse.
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

	/**
	 * Gathers the schedules of this application server that are due, applies
	 * the exclusion day and time windows to each one, and builds an XML
	 * description of the schedules to fire. Excluded schedules with a short
	 * interval get their next due date moved past the exclusion window.
	 */
	@Override
	public String getSchedulersToBeFired() throws RemoteException, BaseException 
	{
		BaseLogger.log("2", null, null, "Arjun getSchedulersToBeFired()--");
		String allScheduleStr = null;

		Connection conn = null;
		PreparedStatement pstmtSch = null;

		// Holds CommonConstants.DB_NAME, or "oracle" when that is empty; it picks both the SQL
		// dialect and how the current time is bound.
		String DB_NAME = "";

		String sqlQuery = "";

		try 
		{
			
			BaseLogger.log("3", null, null, "calDayMap ::"+calDayMap);

			StringBuffer schBuffer = new StringBuffer("<ROOT><SCHEDULES>");
		
			ConnDriver mConnDriver = new ConnDriver();
			conn = mConnDriver.getConnectDB ("Driver");

			// a database ibase.xml does not name takes the default (Oracle) branch: the connection runs in sql_mode ORACLE
			DB_NAME = CommonConstants.DB_NAME.length() > 0 ? CommonConstants.DB_NAME : "oracle";

			BaseLogger.log("3", null, null, "DB_NAME:" + DB_NAME);

			E12GenericUtility genericUtility = new E12GenericUtility();

			SimpleDateFormat dbDateFormat = new SimpleDateFormat(genericUtility.getDBDateFormat());
			SimpleDateFormat applFormat = new SimpleDateFormat(genericUtility.getApplDateFormat());
			SimpleDateFormat applDateTimeFmt = new SimpleDateFormat(genericUtility.getApplDateTimeFormat());

			// One clock reading serves every row, so all rows are judged against the same instant;
			// curDateOnly is that instant cut to the day by the application date format.
			Calendar calCurr = Calendar.getInstance();
			String curDateOnly = applFormat.format(calCurr.getTime());

			// Each dialect selects rows that are not of type C, are due at or before now, and
			// carry this server's address. DB2, MSSQL and MySQL compare against the database
			// clock.
			if ("db2".equalsIgnoreCase(DB_NAME))
			{
				sqlQuery = "SELECT SI.SCHEDULE_ID, SI.SCHEDULE_NAME, SI.OWNER, SI.OWNER_TYPE, SI.START_DATE, SI.START_TIME, SI.INTERVAL, SC.APP_SERVER_IP, SI.RUNMODE, SI.SCHEDULE_OBJ_ID, SI.SCHEDULE_OBJ_NAME, SI.SCHEDULE_OBJ_TYPE, SI.USERINFO_XML, SI.ACTUALPARAMETERS, SC.DESCR, SC.SCHEDULE_TYPE, SC.LAST_FIRED_ON, SC.REP_FREQ, SC.END_DATE, SC.LAST_FIRED_DATE, SC.NEXT_DUE_DATE, EXCLUDE_START_DAY, SI.EXCLUDE_START_TIME, SI.EXCLUDE_END_DAY, SI.EXCLUDE_END_TIME, SI.BUSI_EVENT FROM SCHEDULES_INFO SI, SCHEDULES SC where SI.SCHEDULE_ID = SC.SCHEDULE_ID and SC.SCHEDULE_TYPE != 'C' and NEXT_DUE_DATE <= CURRENT TIMESTAMP AND SC.APP_SERVER_IP = ?";
				BaseLogger.log("3", null, null, "DB_NAme" +DB_NAME +"ScheduleInfoEJB:SQLQUERY:-"+sqlQuery);

			} else if ("MSSQL".equalsIgnoreCase(DB_NAME)) 
			{
				sqlQuery = "SELECT SI.SCHEDULE_ID, SI.SCHEDULE_NAME, SI.OWNER, SI.OWNER_TYPE, SI.START_DATE, SI.START_TIME, SI.INTERVAL, SC.APP_SERVER_IP, SI.RUNMODE, SI.SCHEDULE_OBJ_ID, SI.SCHEDULE_OBJ_NAME, SI.SCHEDULE_OBJ_TYPE, SI.USERINFO_XML, SI.ACTUALPARAMETERS, SC.DESCR, SC.SCHEDULE_TYPE, SC.LAST_FIRED_ON, SC.REP_FREQ, SC.END_DATE, SC.LAST_FIRED_DATE, SC.NEXT_DUE_DATE, EXCLUDE_START_DAY, SI.EXCLUDE_START_TIME, SI.EXCLUDE_END_DAY, SI.EXCLUDE_END_TIME, SI.BUSI_EVENT FROM SCHEDULES_INFO SI, SCHEDULES SC where SI.SCHEDULE_ID = SC.SCHEDULE_ID and SC.SCHEDULE_TYPE != 'C' and NEXT_DUE_DATE <= CURRENT_TIMESTAMP AND SC.APP_SERVER_IP = ?";
				BaseLogger.log("3", null, null, "DB_NAme" +DB_NAME +"ScheduleInfoEJB:SQLQUERY:-"+sqlQuery);

			} else if (DB_NAME.equalsIgnoreCase("oracle")) 
			{
				// Only this form compares against a bound parameter, which is set below from the
				// application server's clock.
				sqlQuery = "SELECT SI.SCHEDULE_ID, SI.SCHEDULE_NAME, SI.OWNER, SI.OWNER_TYPE, SI.START_DATE, SI.START_TIME, SI.INTERVAL, SC.APP_SERVER_IP, SI.RUNMODE, SI.SCHEDULE_OBJ_ID, SI.SCHEDULE_OBJ_NAME, SI.SCHEDULE_OBJ_TYPE, SI.USERINFO_XML, SI.ACTUALPARAMETERS, SC.DESCR, SC.SCHEDULE_TYPE, SC.LAST_FIRED_ON, SC.REP_FREQ, SC.END_DATE, SC.LAST_FIRED_DATE, SC.NEXT_DUE_DATE, EXCLUDE_START_DAY, SI.EXCLUDE_START_TIME, EXCLUDE_END_DAY, SI.EXCLUDE_END_TIME, SI.BUSI_EVENT FROM SCHEDULES_INFO SI, SCHEDULES SC where SI.SCHEDULE_ID = SC.SCHEDULE_ID AND SC.SCHEDULE_TYPE != 'C'  AND SC.APP_SERVER_IP = ? AND NEXT_DUE_DATE <= ? ";
				BaseLogger.log("3", null, null, "DB_NAme" +DB_NAME +"ScheduleInfoEJB:SQLQUERY:-"+sqlQuery);

			}
			else if ("mysql".equalsIgnoreCase(DB_NAME)) 
			{
				sqlQuery = "SELECT SI.SCHEDULE_ID, SI.SCHEDULE_NAME, SI.OWNER, SI.OWNER_TYPE, SI.START_DATE, SI.START_TIME, SI.INTERVAL, SC.APP_SERVER_IP, SI.RUNMODE, SI.SCHEDULE_OBJ_ID, SI.SCHEDULE_OBJ_NAME, SI.SCHEDULE_OBJ_TYPE, SI.USERINFO_XML, SI.ACTUALPARAMETERS, SC.DESCR, SC.SCHEDULE_TYPE, SC.LAST_FIRED_ON, SC.REP_FREQ, SC.END_DATE, SC.LAST_FIRED_DATE, SC.NEXT_DUE_DATE, EXCLUDE_START_DAY, SI.EXCLUDE_START_TIME, EXCLUDE_END_DAY, SI.EXCLUDE_END_TIME, SI.BUSI_EVENT FROM SCHEDULES_INFO SI, SCHEDULES SC where SI.SCHEDULE_ID = SC.SCHEDULE_ID AND SC.SCHEDULE_TYPE != 'C' and NEXT_DUE_DATE <= SYSDATE() AND SC.APP_SERVER_IP = ?";
				BaseLogger.log("3", null, null, "DB_NAme" +DB_NAME +"ScheduleInfoEJB:SQLQUERY:-"+sqlQuery);

			}
			String appServerIP = this.getAppServerIPAddr();
			pstmtSch = conn.prepareStatement(sqlQuery);
			// The address is always the first parameter; the Oracle form also binds the current
			// time as the second.
			pstmtSch.setString(1, appServerIP);

			// Oracle compares the due date against the application server's time
			if(DB_NAME.equalsIgnoreCase("oracle"))
			{
				// The current time is formatted in the application pattern and converted to the
				// database pattern, which Timestamp.valueOf must accept in yyyy-mm-dd hh:mm:ss
				// form.
				String appServerDateTime = applDateTimeFmt.format(new Date());
				String appServerDateTimeStr = genericUtility.getValidDateTimeString(appServerDateTime, genericUtility.getApplDateTimeFormat(), genericUtility.getDBDateTimeFormat());
				System.out.println("NEXT_SCHEDULE_DATE appServerDateTime : " + appServerDateTimeStr);
				pstmtSch.setTimestamp(2 , Timestamp.valueOf(appServerDateTimeStr));
			}

			ResultSet rsSch = pstmtSch.executeQuery();

			BaseLogger.log("3", null, null, "ScheduleInfoEJB:ResultSet::" +rsSch.toString());

			while (rsSch.next()) 
			{
				// checkNull makes each of these "" when the column is null, which means that part
				// of the window is unset.
				String excStartDay = checkNull(rsSch.getString("EXCLUDE_START_DAY"));
				String excStartTime = checkNull(rsSch.getString("EXCLUDE_START_TIME"));
				String excEndDay = checkNull(rsSch.getString("EXCLUDE_END_DAY"));
				String excEndTime = checkNull(rsSch.getString("EXCLUDE_END_TIME"));

				String scheduleID = checkNull(rsSch.getString("SCHEDULE_ID"));
				String schInterval = checkNull(rsSch.getString("INTERVAL"));

				BaseLogger.log("3", null, null, "\nexcStartDay =[" + excStartDay + "] \nexcStartTime =[" + excStartTime + "] \nexcEndDay=[" + excEndDay
						+ "] \nexcEndTime =[" + excEndTime + "]");

				int hour, minute, startDay;
				startDay = 0;

				// A row is included unless it has a window and the current instant falls inside
				// it.
				boolean toBeInclude = true;
				boolean toBeExclude = false;
				boolean isTimePart = false;

				// Both window ends start at midnight of the current day; the day and time settings
				// below move them within the current calendar week.
				Calendar calStart = Calendar.getInstance();
				calStart.setTime(applFormat.parse(curDateOnly));
				Calendar calEnd = Calendar.getInstance();
				calEnd.setTime(applFormat.parse(curDateOnly));

				hour = 0;
				minute = 0;

				// A start day name that matches nothing in calDayMap leaves the window without a
				// start day, and a row whose window has no day and no time is never excluded.
				if (excStartDay.length() > 0 && calDayMap.containsKey(excStartDay.toUpperCase())) 
				{
					toBeExclude = true;
					startDay = calDayMap.get(excStartDay.toUpperCase()).intValue();
					calStart.set(Calendar.DAY_OF_WEEK, startDay);
				}

				if (excStartTime != null && excStartTime.trim().length() > 0) 
				{
					isTimePart = true;
					toBeExclude = true;

					// Times are "H:mm" or a bare hour: "18:30" gives 18 and 30, and "7" gives
					// 7:00. Other text throws NumberFormatException and fails the whole call as
					// BaseException.
					if (excStartTime.indexOf(":") != -1) 
					{
						hour = Integer.parseInt(excStartTime.substring(0, excStartTime.indexOf(":")));
						minute = Integer.parseInt(excStartTime.substring(excStartTime.indexOf(":") + 1));
					} else 
					{
						hour = Integer.parseInt(excStartTime);
						minute = 0;
					}
					calStart.set(Calendar.HOUR_OF_DAY, hour);
					calStart.set(Calendar.MINUTE, minute);
				}

				hour = 0;
				minute = 0;
				// 0 when no end day is set, which keeps the same-day whole-day rule below from
				// matching.
				int endDay = 0;

				if (excEndDay.length() > 0 && calDayMap.containsKey(excEndDay.toUpperCase())) 
				{
					endDay = calDayMap.get(excEndDay.toUpperCase()).intValue();

					// An end day before the start day wraps into the following week
					if (startDay > endDay) {
						calEnd.setTime(calStart.getTime());
						// Friday (6) to Monday (2) gives 7 - 6 + 2 = 3 days added to the start,
						// landing on Monday of the next week.
						endDay = 7 - startDay + endDay;
						calEnd.add(Calendar.DATE, endDay);
					} else {
						// An end day equal to or after the start day stays in the current week.
						// With no start day, startDay is 0, so this branch is always taken.
						calEnd.set(Calendar.DAY_OF_WEEK, endDay);
					}

					BaseLogger.log("3", null, null, "endDay1 =[" + endDay + "]");
				}

				if (excEndTime != null && excEndTime.trim().length() > 0) 
				{
					isTimePart = true;
					toBeExclude = true;

					if (excEndTime.indexOf(":") != -1) 
					{
						hour = Integer.parseInt(excEndTime.substring(0, excEndTime.indexOf(":")));
						minute = Integer.parseInt(excEndTime.substring(excEndTime.indexOf(":") + 1));
					} else 
					{
						hour = Integer.parseInt(excEndTime);
						minute = 0;
					}

					calEnd.set(Calendar.HOUR_OF_DAY, hour);
					calEnd.set(Calendar.MINUTE, minute);
				}

				String newStartDate = applDateTimeFmt.format(calStart.getTime());
				String newEndDate = applDateTimeFmt.format(calEnd.getTime());
				String currDate = applDateTimeFmt.format(calCurr.getTime());

				BaseLogger.log("3", null, null, "\nnewStartDate =[" + newStartDate + "] \nnewEndDate =[" + newEndDate + "] \ncurrDate=[" + currDate + "]");

				BaseLogger.log("3", null, null, "toBeExclude =[" + toBeExclude + "]");
				BaseLogger.log("3", null, null, "calCurr.compareTo(calStart) =[" + calCurr.compareTo(calStart) + "]");
				BaseLogger.log("3", null, null, "calCurr.compareTo(calEnd) =[" + calCurr.compareTo(calEnd) + "]");
				
				// toBeExclude is true when a valid day name or a time was given for either end.
				if (toBeExclude) 
				{
					// With days but no times, both ends sit at midnight. A single day, such as
					// start and end both SUNDAY, is excluded for the whole day when today matches.
					// A range such as MONDAY to WEDNESDAY falls to the range test and covers
					// Monday 00:00 up to Wednesday 00:00.
					if (!isTimePart && (calCurr.get(Calendar.DAY_OF_WEEK) == startDay) && (calCurr.get(Calendar.DAY_OF_WEEK) == endDay)) 
					{
						toBeInclude = false;

					} else if (calCurr.compareTo(calStart) >= 0 && calCurr.compareTo(calEnd) <= 0) 
					{
						// Both bounds are inclusive, so firing exactly at the start or end instant
						// is excluded.
						toBeInclude = false;
					}
				}
				else 
				{
					toBeInclude = true;
					toBeExclude = false;
				}

				BaseLogger.log("3", null, null, "\ntoBeInclude =[" + toBeInclude + "] \ntoBeExclude =[" + toBeExclude + "]");

				// Generate Data for all present schedules with their present
				// running status.
				if (toBeInclude) 
				{
					// Included rows are written in the same layout as getScheduledFromDB, with
					// LAST_SCH_FIRE_ON holding the millisecond LAST_FIRED_ON value.
					schBuffer.append("<SCHEDULE id=\"" + checkNull(rsSch.getString("SCHEDULE_ID")) + "\" schtype" + "=\""
							+ checkNull(rsSch.getString("SCHEDULE_TYPE")) + "\">");

					schBuffer.append("<NAME><![CDATA[" + checkNull(rsSch.getString("SCHEDULE_NAME")) + "]]></NAME>");

					schBuffer.append("<SCHEDULEINFO/>");
					schBuffer.append("<OWNER TYPE=\"" + checkNull(rsSch.getString("OWNER_TYPE")) + "\"><![CDATA["
							+ checkNull(rsSch.getString("OWNER")) + "]]></OWNER>");
					schBuffer.append("<START_DATE><![CDATA[" + checkNull(rsSch.getString("START_DATE")) + "]]></START_DATE>");
					schBuffer.append("<START_TIME><![CDATA[" + checkNull(rsSch.getString("START_TIME")) + "]]></START_TIME>");
					// LAST_FIRED_ON is the millisecond text that updateLastFiredOnToDB maintains.
					schBuffer.append("<LAST_SCH_FIRE_ON><![CDATA[" + checkNull(rsSch.getString("LAST_FIRED_ON")) + "]]></LAST_SCH_FIRE_ON>");
					schBuffer.append("<NEXT_DUE_DATE><![CDATA[" + checkNull(rsSch.getString("NEXT_DUE_DATE")) + "]]></NEXT_DUE_DATE>");
					schBuffer.append("<INTERVAL><![CDATA[" + checkNull(rsSch.getString("INTERVAL")) + "]]></INTERVAL>");
					schBuffer.append("<SCHEDULE_SEQ><![CDATA[null]]></SCHEDULE_SEQ><EXCEPTION_TYPE><![CDATA[null]]></EXCEPTION_TYPE><CRITERIA><![CDATA[null]]></CRITERIA><DEBUG_MODE><![CDATA[null]]></DEBUG_MODE>");
					schBuffer.append("<STATUS><![CDATA[" + checkNull(rsSch.getString("SCHEDULE_TYPE")) + "]]></STATUS>");
					schBuffer.append("<EXCLUDE_START_DAY><![CDATA[" + excStartDay + "]]></EXCLUDE_START_DAY>");
					schBuffer.append("<EXCLUDE_START_TIME><![CDATA[" + excStartTime + "]]></EXCLUDE_START_TIME>");
					schBuffer.append("<EXCLUDE_END_DAY><![CDATA[" + excEndDay + "]]></EXCLUDE_END_DAY>");
					schBuffer.append("<EXCLUDE_END_TIME><![CDATA[" + excEndTime + "]]></EXCLUDE_END_TIME>");
					schBuffer.append("<BUSI_EVENT><![CDATA[" + checkNull(rsSch.getString("BUSI_EVENT")) + "]]></BUSI_EVENT>");
					schBuffer.append(checkNull(rsSch.getString("USERINFO_XML")));
					schBuffer.append("<RUNMODE><![CDATA[" + checkNull(rsSch.getString("RUNMODE")) + "]]></RUNMODE>");

					schBuffer.append("<SCHEDULE_OBJ id=\"" + checkNull(rsSch.getString("SCHEDULE_OBJ_ID")) + "\" name=\""
							+ checkNull(rsSch.getString("SCHEDULE_OBJ_NAME")) + "\" type=\"" + checkNull(rsSch.getString("SCHEDULE_OBJ_TYPE")) + "\">");

					schBuffer.append(checkNull(rsSch.getString("ACTUALPARAMETERS")));
					schBuffer.append("</SCHEDULE_OBJ>");
					schBuffer.append("</SCHEDULE>");

				} else 
				{
					// Only the exact one-letter codes match, ignoring case, so "O5" falls to the
					// else branch and has its due date moved.
					if ("W".equalsIgnoreCase(schInterval) || "F".equalsIgnoreCase(schInterval) || "M".equalsIgnoreCase(schInterval)
							|| "L".equalsIgnoreCase(schInterval) || "S".equalsIgnoreCase(schInterval) || "O".equalsIgnoreCase(schInterval)) 
					{
						// Schedules with these intervals keep their next due date
					} else 
					{
						// Move the next due date to one minute after the exclusion window ends
						calEnd.add(Calendar.MINUTE, 1);
						// A window ending at 18:30 gives a due date of 18:31. The row was already
						// read, so it stays out of this run's result.
						String nextDueDate = applDateTimeFmt.format(calEnd.getTime());

						// Prepared and closed once per excluded row on the shared connection.
						String updSql = "UPDATE SCHEDULES SET NEXT_DUE_DATE = ? WHERE SCHEDULE_ID = ?";
						PreparedStatement pstmtSchUpd = conn.prepareStatement(updSql);

						pstmtSchUpd.setTimestamp(1, Timestamp.valueOf(genericUtility.getValidDateTimeString(nextDueDate, genericUtility.getApplDateTimeFormat(), genericUtility.getDBDateTimeFormat())));
						pstmtSchUpd.setString(2, scheduleID);
						int updCnt = pstmtSchUpd.executeUpdate();
						pstmtSchUpd.close();
						if (updCnt > 0) 
						{
							BaseLogger.log("3", null, null, "updCnt = [" + updCnt + "]");
							// One commit per row, so updates made for earlier rows persist even if
							// a later row throws.
							conn.commit();

						}
					}
				}
			}

			// Close the statement and the result set.
			if (pstmtSch != null) 
			{
				pstmtSch.close();
				pstmtSch = null;
			}

			if (rsSch != null) 
			{
				rsSch.close();
				rsSch = null;
			}

			// A run with no due rows returns the empty ROOT/SCHEDULES skeleton.
			schBuffer.append("</SCHEDULES></ROOT>");
			allScheduleStr = schBuffer.toString();

		} catch (BaseException be) 
		{
			throw be;

		} catch (Exception e) 
		{
			throw new BaseException(e);

		} finally 
		{
			try {
				// Release DB object
				if (pstmtSch != null) 
				{
					pstmtSch.close();
					pstmtSch = null;
				}

				if (conn != null) {
					conn.close();
					conn = null;
				}

			} catch (Exception e) {
				BaseLogger.log("3", null, null, "Exception Due to ExecuteQuery()-");
				e.printStackTrace();
			}
		}
		return (allScheduleStr);
	}

	/*
	 * Reads the schedule with the given ID, checks whether the current time falls
	 * inside its exclusion window (start/end day and time) and, if not, returns the
	 * schedule described as XML.
	 */
	@Override
	public String getScheduledFromDB(String schID) throws RemoteException,BaseException
	{
		// Opened here and closed in finally; nothing is committed, since this method only reads.
		Connection conn = null;
		PreparedStatement pstmtSch 	= null;
		
		
		String scheduleStr = null;
		try
		{
			BaseLogger.log("3", null, null,"ScheduleInfoEJB >> getScheduledFromDB is called.........");
			
			StringBuffer schBuffer = new StringBuffer();
			schBuffer.append("<ROOT>");
			schBuffer.append("<SCHEDULES>");
			
			ConnDriver mConnDriver = new ConnDriver();
			conn = mConnDriver.getConnectDB("Driver");
			E12GenericUtility genericUtility =new E12GenericUtility();			
			SimpleDateFormat dbFormat = new SimpleDateFormat(genericUtility.getDBDateFormat());
			SimpleDateFormat applFormat = new SimpleDateFormat(genericUtility.getApplDateFormat());
			SimpleDateFormat applDateTimeFmt = new SimpleDateFormat(genericUtility.getApplDateTimeFormat());			
			Calendar calCurr = Calendar.getInstance();

			String curDateOnly = applFormat.format(calCurr.getTime()); 
			
			// The address is only logged. The query matches on the id alone, so a schedule stamped
			// by any server is read.
			String appServerIP = this.getAppServerIPAddr();
			BaseLogger.log("3", null, null,"appServerIP getScheduledFromDB 1  =[ "+appServerIP+"]");
			// No status or due-date filter is applied, so a schedule of type C is returned too.
			String sqlQuery = "SELECT SI.SCHEDULE_ID, SI.SCHEDULE_NAME, SI.OWNER, SI.OWNER_TYPE, SI.START_DATE, SI.START_TIME, "+
							  "SI.INTERVAL, SI.RUNMODE, SI.SCHEDULE_OBJ_ID, SI.SCHEDULE_OBJ_NAME, SI.SCHEDULE_OBJ_TYPE, SI.USERINFO_XML, SI.ACTUALPARAMETERS, "+
					          "SC.DESCR, SC.SCHEDULE_TYPE, SC.LAST_FIRED_ON, SC.REP_FREQ, SC.END_DATE, SC.LAST_FIRED_DATE, SC.NEXT_DUE_DATE, "+
					          "SI.EXCLUDE_START_DAY, SI.EXCLUDE_START_TIME, SI.EXCLUDE_END_DAY, SI.EXCLUDE_END_TIME, SI.BUSI_EVENT "+						  
					          "FROM SCHEDULES_INFO SI, SCHEDULES SC" +
							  " where SI.SCHEDULE_ID = SC.SCHEDULE_ID AND SC.SCHEDULE_ID = ? ";
				
			pstmtSch = conn.prepareStatement(sqlQuery);
			pstmtSch.setString(1, schID);
			ResultSet rsSch = pstmtSch.executeQuery();
			// At most one row is used. When the exclusion window covers now, or no row exists, the
			// result is the empty ROOT/SCHEDULES skeleton.
			if(rsSch.next())
			{
				String excStartDay = checkNull(rsSch.getString("EXCLUDE_START_DAY"));
				String excStartTime = checkNull(rsSch.getString("EXCLUDE_START_TIME"));
				String excEndDay = checkNull(rsSch.getString("EXCLUDE_END_DAY"));
				String excEndTime = checkNull(rsSch.getString("EXCLUDE_END_TIME"));
				
				BaseLogger.log("3", null, null,"\nexcStartDay =["+excStartDay+"] \nexcStartTime =["+excStartTime+"] \nexcEndDay=["+excEndDay+"] \nexcEndTime =["+excEndTime+"]");
				
				int hour = 0;
				int min = 0;
				int startDay = 0;
				int endDay = 0;
				boolean toBeInclude = true;
				boolean toBeExclude = false;
				boolean isTimePart = false;

				Calendar calStart = Calendar.getInstance();
				calStart.setTime(applFormat.parse(curDateOnly));
				Calendar calEnd = Calendar.getInstance();
				calEnd.setTime(applFormat.parse(curDateOnly));
				// The same window rules as getSchedulersToBeFired apply, but no due date is moved
				// here.
				if(excStartDay.length() > 0 && calDayMap.containsKey(excStartDay.toUpperCase()))
				{
					toBeExclude = true;
					startDay = calDayMap.get(excStartDay.toUpperCase()).intValue();
					calStart.set(Calendar.DAY_OF_WEEK, startDay);
					
				}
				if( excStartTime!=null && excStartTime.trim().length() > 0)
				{
					isTimePart = true;
					toBeExclude = true;
					if( excStartTime.indexOf(":") !=  -1)
					{
						hour = Integer.parseInt(excStartTime.substring(0,excStartTime.indexOf(":")));
						min = Integer.parseInt(excStartTime.substring(excStartTime.indexOf(":")+1));
					}
					else
					{
						hour = Integer.parseInt(excStartTime);
						min = 0;
					}
					calStart.set(Calendar.HOUR_OF_DAY,hour);
					calStart.set(Calendar.MINUTE,min);
					
				}

				hour = 0;
				min = 0;
				endDay = 0;
				if(excEndDay.length() > 0 && calDayMap.containsKey(excEndDay.toUpperCase()))
				{
					endDay = calDayMap.get(excEndDay.toUpperCase()).intValue();
					
					// Exclusion window wraps past the end of the week
					if(startDay > endDay)
					{
						calEnd.setTime(calStart.getTime());						
						endDay = (7 - startDay) + endDay;
						calEnd.add(Calendar.DATE,endDay);
						
					}						
					else
						calEnd.set(Calendar.DAY_OF_WEEK, endDay);
					BaseLogger.log("3", null, null,"endDay1 =["+endDay+"]");
				}

				if( excEndTime!=null && excEndTime.trim().length() > 0)
				{
					isTimePart = true;
					toBeExclude = true;
					if( excEndTime.indexOf(":") !=  -1)
					{
						hour = Integer.parseInt(excEndTime.substring(0,excEndTime.indexOf(":")));
						min = Integer.parseInt(excEndTime.substring(excEndTime.indexOf(":")+1));
					}
					else
					{
						hour = Integer.parseInt(excEndTime);
						min = 0;
					}
					calEnd.set(Calendar.HOUR_OF_DAY,hour);
					calEnd.set(Calendar.MINUTE,min);
					
				}
				
				String newStartDate = applDateTimeFmt.format(calStart.getTime());
				String newEndDate = applDateTimeFmt.format(calEnd.getTime());
				String currDate = applDateTimeFmt.format(calCurr.getTime());
				BaseLogger.log("3", null, null,"\nnewStartDate =["+newStartDate+"] \nnewEndDate =["+newEndDate+"] \ncurrDate=["+currDate+"]");				
				BaseLogger.log("3", null, null,"toBeExclude =["+toBeExclude+"]");
				BaseLogger.log("3", null, null,"calCurr.compareTo(calStart) =["+calCurr.compareTo(calStart)+"]");
				BaseLogger.log("3", null, null,"calCurr.compareTo(calEnd) =["+calCurr.compareTo(calEnd)+"]");
				
				if(toBeExclude)
				{
					if(isTimePart == false && calCurr.get(Calendar.DAY_OF_WEEK) == startDay && calCurr.get(Calendar.DAY_OF_WEEK) == endDay)
					{
						toBeInclude = false;
					}
					else if( calCurr.compareTo(calStart) >= 0 && calCurr.compareTo(calEnd) <= 0)
					{
						toBeInclude = false;
					}
				}
				else
				{
					toBeExclude = false;
					toBeInclude = true;
				}
				BaseLogger.log("3", null, null,"\ntoBeInclude =["+toBeInclude+"] \ntoBeExclude =["+toBeExclude+"]");
				if( toBeInclude)
				{
					schBuffer.append("<SCHEDULE id=\"" + checkNull(rsSch.getString("SCHEDULE_ID"))+ "\" schtype=\"" + checkNull(rsSch.getString("SCHEDULE_TYPE")) + "\">");
					schBuffer.append("<NAME><![CDATA[" + checkNull(rsSch.getString("SCHEDULE_NAME")) + "]]></NAME>");

					schBuffer.append("<SCHEDULEINFO/>");
					schBuffer.append("<OWNER TYPE=\"" + checkNull(rsSch.getString("OWNER_TYPE")) + "\"><![CDATA[" + checkNull(rsSch.getString("OWNER") ) + "]]></OWNER>");
					schBuffer.append("<START_DATE><![CDATA[" + checkNull(rsSch.getString("START_DATE")) + "]]></START_DATE>");
					schBuffer.append("<START_TIME><![CDATA[" + checkNull(rsSch.getString("START_TIME")) + "]]></START_TIME>");
					// LAST_SCH_FIRE_ON carries the millisecond LAST_FIRED_ON value, which
					// updateLastFiredOn later parses as a long.
					schBuffer.append("<LAST_SCH_FIRE_ON><![CDATA[" + checkNull(rsSch.getString("LAST_FIRED_ON")) + "]]></LAST_SCH_FIRE_ON>");
					schBuffer.append("<NEXT_DUE_DATE><![CDATA[" + checkNull(rsSch.getString("NEXT_DUE_DATE")) + "]]></NEXT_DUE_DATE>");
					schBuffer.append("<INTERVAL><![CDATA[" + checkNull(rsSch.getString("INTERVAL")) + "]]></INTERVAL>");
					schBuffer.append("<SCHEDULE_SEQ><![CDATA[" + null + "]]></SCHEDULE_SEQ><EXCEPTION_TYPE><![CDATA[" + null + "]]></EXCEPTION_TYPE><CRITERIA><![CDATA[" + null + "]]></CRITERIA><DEBUG_MODE><![CDATA[" + null + "]]></DEBUG_MODE>");
					schBuffer.append("<STATUS><![CDATA[" + checkNull(rsSch.getString("SCHEDULE_TYPE")) + "]]></STATUS>");
					schBuffer.append("<EXCLUDE_START_DAY><![CDATA[" + excStartDay + "]]></EXCLUDE_START_DAY>");
					schBuffer.append("<EXCLUDE_START_TIME><![CDATA[" + excStartTime + "]]></EXCLUDE_START_TIME>");
					schBuffer.append("<EXCLUDE_END_DAY><![CDATA[" + excEndDay + "]]></EXCLUDE_END_DAY>");
					schBuffer.append("<EXCLUDE_END_TIME><![CDATA[" + excEndTime + "]]></EXCLUDE_END_TIME>");
					schBuffer.append("<BUSI_EVENT><![CDATA[" + checkNull(rsSch.getString("BUSI_EVENT")) + "]]></BUSI_EVENT>"); 
					
					schBuffer.append(checkNull(rsSch.getString("USERINFO_XML")));
					schBuffer.append("<RUNMODE><![CDATA[" + checkNull(rsSch.getString("RUNMODE")) + "]]></RUNMODE>");
					schBuffer.append("<SCHEDULE_OBJ id=\"" + checkNull(rsSch.getString("SCHEDULE_OBJ_ID")) + "\" name=\""+checkNull(rsSch.getString("SCHEDULE_OBJ_NAME"))+"\" type=\""+checkNull(rsSch.getString("SCHEDULE_OBJ_TYPE"))+"\">");
					schBuffer.append(checkNull(rsSch.getString("ACTUALPARAMETERS")));
					
					schBuffer.append("</SCHEDULE_OBJ>");
					schBuffer.append("</SCHEDULE>");
				}
			}
			if (pstmtSch != null) 
			{ 
				pstmtSch.close(); 
				pstmtSch = null; 
			}
			if (rsSch != null) 
			{ 
				rsSch.close(); 
				rsSch = null; 
			}
			
			// The wrapper is always closed, so the result parses even when no schedule was added.
			schBuffer.append("</SCHEDULES>");
			schBuffer.append("</ROOT>");
			scheduleStr = schBuffer.toString(); 
		}
		catch (BaseException be)
		{
			throw be;
		}
		catch(Exception e)
		{						
			throw new BaseException(e);
		}
		finally
		{
			try
			{ 
				if (pstmtSch != null) 
				{ 
					pstmtSch.close(); 
					pstmtSch = null; 
				}
				if (conn != null)
				{ 						
					conn.close(); 
					conn = null; 
				}
			}
			catch (Exception e)
			{ 
				e.printStackTrace();
			}
		}			
		return scheduleStr;			
	}
	/**
	 * @param 	schXMLString 	XML representing a single schedule
	 * @param	action			String represent Add, Modify, Delete
	 *
	 */
	
	public void modifyInfo(String schXMLString, String action) throws RemoteException,BaseException
	{
		// Overload without a user, so a register insert stores a null ENTERPRISE.
		modifyInfo(schXMLString, action, null);
	}

	/**
	 * Stores each schedule in schXMLString as one row of SCHEDULES_INFO: "update" rewrites the row
	 * matching the schedule id and this server's address, "register" inserts a new row, and any
	 * other action parses the input but writes nothing. Every exception is printed and rethrown as
	 * a BaseException.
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
			// Both the update key and the register insert use this address, so the two actions
			// stay paired on one host.
			String appServerIP = getAppServerIPAddr(); 
			int userInfoStart = 0;
			int userInfoEnd = 0;
			int actParmStart = 0;
			int actParmEnd = 0;
			
			// Caller XML is wrapped in ROOT/SCHEDULES, so it may hold one SCHEDULE or several
			// siblings, but no XML declaration or ROOT of its own.
			schBuffer.append(schXMLString);
			schBuffer.append("</SCHEDULES></ROOT>");
			schString = schBuffer.toString();
			
			E12GenericUtility genericUtility = new E12GenericUtility();
			Document schDoc = genericUtility.parseString(schString);
			// Every direct child of SCHEDULES is read as a schedule with id and schtype
			// attributes, so the input must hold no whitespace text between SCHEDULE elements.
			NodeList schNodeList = schDoc.getElementsByTagName("SCHEDULES").item(0).getChildNodes();
			schCount = schNodeList.getLength();
			
			for (int cntr = 0; cntr < schCount; cntr++) {
				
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
				// ENTERPRISE comes from the user and is null without one; only the register insert
				// stores it.
				String enterprise = userInfo != null ? userInfo.getEnterprise() : null;
							
				schNode = schNodeList.item(cntr);
				schID = schNode.getAttributes().getNamedItem("id")
					.getNodeValue();
				schType = schNode.getAttributes().getNamedItem("schtype").getNodeValue();
				
				// The node is serialized so that USERINFOXML and ACTUALPARAMETERS can be copied as
				// raw text from the first opening tag to the last closing tag, keeping nested
				// markup intact.
				StringWriter sw =new StringWriter();
				Result result = new StreamResult(sw); 
				Source source = new DOMSource(schNode);
				Transformer t=TransformerFactory.newInstance().newTransformer();
				t.transform(source, result);
				String schNodeStr = sw.toString();
				if(schNodeStr.indexOf("<USERINFOXML>") != -1)
				{				
					userInfoStart = schNodeStr.indexOf("<USERINFOXML>");
					userInfoEnd = schNodeStr.lastIndexOf("</USERINFOXML>");
					userInfoXML = schNodeStr.substring(userInfoStart , userInfoEnd + "</USERINFOXML>".length());					
				}
				else
				{
					// A missing section is stored as an empty element, not null.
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
					// Tag names match ignoring case. NAME, OWNER, START_DATE, START_TIME and
					// INTERVAL must have text, because their first child is read unchecked. The
					// exclusion, RUNMODE and BUSI_EVENT tags may be empty and then store null.
					if (schChildNode.getNodeName().equalsIgnoreCase("NAME")) {
						schName = schChildNode.getFirstChild().getNodeValue();
					}
					if (schChildNode.getNodeName().equalsIgnoreCase("OWNER")) {
						// OWNER also needs a TYPE attribute.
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
						// SCHEDULE_OBJ must carry id, name and type attributes.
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
					
					// MySQL needs INTERVAL quoted with backticks because the word is reserved
					// there.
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
					
					
					pstmt.setString(19, schID);					
					pstmt.setString(20, appServerIP);
					// The update count is ignored, so when no SCHEDULES_INFO row carries this id
					// and address, nothing is written and nothing is reported.
					pstmt.executeUpdate();
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					// One commit per schedule, so an exception on a later schedule leaves the
					// earlier ones written.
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
					// The address is stored so that the update branch, which filters on it, can
					// find this row later.
					pstmt.setString(15, appServerIP);
					pstmt.setString(16, excludeStartDay);
					pstmt.setString(17, excludeEndDay);
					pstmt.setString(18, excludeStartTime);
					pstmt.setString(19, excludeEndTime);
					pstmt.setString(20, businessEvent);			
					// ENTERPRISE is written only on register; update leaves the stored value.
					pstmt.setString(21, enterprise);
					pstmt.executeUpdate();
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
					}
					conn.commit();
				}
			}
			if (conn != null) {
				conn.close();
				conn = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(e);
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

	/**
	 * Returns one row of 8 columns per requested id. Columns 0 to 3 hold name, owner, start date
	 * and interval from SCHEDULES_INFO; columns 4 to 6 hold type, last fired date and next due
	 * date from SCHEDULES; column 7 is never filled. Serialized timer handles then replace the
	 * next due date. Any exception is printed and the array is returned as filled so far.
	 */
	@SuppressWarnings("finally")
	@Override
	public String[][] getScheduleInfo(String[] schArrary) 
										throws RemoteException,BaseException {
		PreparedStatement pStmt = null;
		Connection con = null;
		Timestamp st = null;
		ResultSet rs  = null;
		String[][] resultArray = new String[schArrary.length][8];
		TimerHandle valTimer = null;
		File schFile = null;
		ObjectInputStream ois = null;
		
		try {
			BaseLogger.log("3", null, null,"ScheduleInfoEJB >> getScheduleInfo() is called ......");
			// Handle files sit in the bin/schhandles folder under the home constant, one file
			// named <id>.ser per schedule.
			String path = new StringBuilder().append(CommonConstants.JBOSSHOME).append(File.separator).append("bin")
			.append(File.separator).append("schhandles").toString();
			String nextDueDate = null;
			String sqlStatus = null;
			String sqlSch = null;
			String sqlSchInfo = null;
			String schedule_id = null;
			String status = null;
			String sql = "";
			String result = "";
			String[] startSchArray = new String[schArrary.length];
			String[] stopSchArray = new String[schArrary.length];
			int startSchIndex = 0;
			int stopSchIndex = 0;
			int stopSchCntr = 0;
			int stopSchFileCntr = 0;	
			ConnDriver driverObj = new ConnDriver();
			con = driverObj.getConnectDB("Driver");
			new E12GenericUtility();
			
			// Ids are sorted by status: "S" goes to startSchArray and "C" to stopSchArray, in
			// request order. Any other status, or a missing row, goes to neither, and a null
			// status throws.
			for(int statusCntr = 0; statusCntr < schArrary.length;statusCntr++){
				sqlStatus = "SELECT SCHEDULE_TYPE FROM SCHEDULES WHERE SCHEDULE_ID = ?";
				pStmt = con.prepareStatement(sqlStatus);
				pStmt.setString(1, schArrary[statusCntr]);
				rs = pStmt.executeQuery();
				if(rs.next()){
					status = rs.getString("SCHEDULE_TYPE");
						
					// Exact, case-sensitive comparison.
					if(status.equals("S")){
						startSchArray[startSchIndex] = schArrary[statusCntr];
						startSchIndex++;
							
					}else if(status.equals("C")){
						stopSchArray[stopSchIndex] = schArrary[statusCntr];
						stopSchIndex++;
							
					}
				}
				if(rs !=null){
					rs.close();
					rs = null;
				}
				if(pStmt !=null){
					pStmt.close();
					pStmt = null;
				}
			}
			// Row cntr is matched by position in schArrary, so each row describes the requested
			// id at the same position.
			for(int cntr = 0; cntr < schArrary.length;cntr++){
				
					 sqlSch = "SELECT SCHEDULE_NAME,OWNER,START_DATE,INTERVAL FROM SCHEDULES_INFO WHERE SCHEDULE_ID=?";
					pStmt = con.prepareStatement(sqlSch);
					// The condition always holds inside this loop, so the requested id at this
					// position is read; an unknown id leaves its columns null.
					if(cntr < schArrary.length){
					pStmt.setString(1, schArrary[cntr]);
					}else{
						pStmt.setString(1, stopSchArray[stopSchCntr]);
						stopSchCntr ++;
					}
					rs = pStmt.executeQuery();
					// If several rows match, the last one's values remain.
					while(rs.next()){
					
					resultArray[cntr][0] = rs.getString("SCHEDULE_NAME");
					resultArray[cntr][1] = rs.getString("OWNER");
					resultArray[cntr][2] = rs.getString("START_DATE");
					resultArray[cntr][3] = rs.getString("INTERVAL");
					}
					if(rs != null){
						
						rs.close();
						rs = null;
					}
					if(pStmt != null){
						
						pStmt.close();
						pStmt = null;
					}
				
			}
			for(int cntr1 = 0; cntr1 < schArrary.length;cntr1++){
				
				 // Timestamp columns come back as the driver's string form of the value.
				 sqlSchInfo = "SELECT SCHEDULE_TYPE,LAST_FIRED_DATE,NEXT_DUE_DATE FROM SCHEDULES WHERE SCHEDULE_ID=?";
				pStmt = con.prepareStatement(sqlSchInfo);
				 
				if(cntr1 < schArrary.length){
					
					
					pStmt.setString(1, schArrary[cntr1]);
					
				}else{
					pStmt.setString(1, stopSchArray[stopSchCntr]);
					stopSchCntr ++;
				}
				rs = pStmt.executeQuery();
				while(rs.next()){
								
				resultArray[cntr1][4] = rs.getString("SCHEDULE_TYPE");				
				resultArray[cntr1][5] = rs.getString("LAST_FIRED_DATE");// last fired date
				resultArray[cntr1][6] = rs.getString("NEXT_DUE_DATE");// next due date
				}
				if(rs != null){
					
					rs.close();
					rs = null;
				}
				if(pStmt != null){
					
					pStmt.close();
					pStmt = null;
					
				}
			}
			
			// Only ids with status S have handles read. The first failure, such as a missing
			// handle file, ends the whole method through the catch, leaving later next due dates
			// unset.
			for(int cntr2 = 0; cntr2 < schArrary.length;cntr2++){
				
			schedule_id = null;
			if(cntr2 < schArrary.length){
				schFile = new File(new StringBuilder().append(path).append(File.separator).append(startSchArray[cntr2]).append(".ser").toString());
				schedule_id = startSchArray[cntr2];
			}else{
				schFile = new File(new StringBuilder().append(path).append(File.separator).append(stopSchArray[stopSchFileCntr]).append(".ser").toString());
				stopSchFileCntr++;
			}
			// Canonical paths are compared, so an id whose file would resolve outside the handle
			// folder, such as "../x", raises IOException instead of being read.
			if(!isInsideFolder(new File(path), schFile)){
				throw new IOException("Schedule handle file is outside the handle folder");
			}
			
			ois = new ObjectInputStream(new FileInputStream(schFile));
			
			// the next due date is read from the text form of the serialized timer handle
			valTimer = (TimerHandle) ois.readObject();					
			// Takes the text between "first=" and ",periode" in the handle's toString output; both
			// markers must be present or substring throws.
			nextDueDate = valTimer.toString().substring(valTimer.toString().indexOf("first")+"first=".length(),valTimer.toString().indexOf(",periode"));			
			// indexOf finds the first position of the id, so a repeated id has only its first row
			// updated.
			resultArray[Arrays.asList(schArrary).indexOf(schedule_id)][6] = nextDueDate;// next due date
			
			// MMM parses month abbreviations of the default locale, so the handle text must match
			// that locale.
			DateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss.SSS");
			Date startOfDate = df.parse(nextDueDate);
			df.format(startOfDate);
			Long startDateInt = startOfDate.getTime(); 
			// The same instant is written back to SCHEDULES.NEXT_DUE_DATE on the shared
			// connection; this method issues no commit.
			st = new Timestamp(startDateInt.longValue());
			sql = "UPDATE SCHEDULES SET NEXT_DUE_DATE = ? WHERE SCHEDULE_ID=?";
			
			pStmt = con.prepareStatement(sql);
			pStmt.setTimestamp(1, st);
			pStmt.setString(2, schedule_id);
			// A count of 0 means the id has no SCHEDULES row; it is only logged.
			int rowCnt = pStmt.executeUpdate();
			BaseLogger.log("3", null, null,new StringBuilder().append( "[ScheduleInfoEJB] getScheduleInfo >> rowCnt[").append( rowCnt).append( "]" ).toString());
			
			if(rowCnt > 0){
				result = "updated";
			}else{
				
				result = "not upadated";
			}
			
			if(pStmt != null){
				
				pStmt.close();
				pStmt = null;
			}
			}
			
			if(ois != null){
				ois.close();
				ois = null;
			}
			if(con != null){
				con.close();
				con = null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try{
				if(ois != null){
					
					ois.close();
					ois = null;
				}
				if(pStmt !=null){
					pStmt.close();
					pStmt = null;
				}
				if(con != null){
					con.close();
					con = null;
				}
				
								
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return resultArray;
	}
	
	
	/**
	 * Adds a trailing separator before the prefix test, so a sibling such as schhandles2/x.ser is
	 * not taken as inside schhandles. Canonical paths resolve ".." and, where the file system
	 * allows, links.
	 */
	private boolean isInsideFolder(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		// A base path that already ends in a separator, such as a root, is used as it is.
		if(!basePath.endsWith(File.separator)){
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	* Returns the trimmed value, or an empty string for null or the text "null".
	*/
	private String checkNull(String value){
		if(value!=null && (value!=null  && !"null".equalsIgnoreCase(value))){
		value=value.trim();	
		}else{
			value="";
		}
		return value;
	}

	
	/**
	 * Overload without a user; the status path is the same.
	 */
	@Override
	public void updateScheduleStatus(String scheduleId,String status)
			throws RemoteException, BaseException {
		UserInfoBean userInfo = null; 
	updateScheduleStatus(scheduleId,status, userInfo) ;
	} // end of method
	/**
	* Sets the new status on the schedule, updates the status in the database
	* and saves the changed schedule information.
	*/
	public void updateScheduleStatus(String scheduleId,String status, UserInfoBean userInfo )
			throws RemoteException, BaseException {
		ScheduleModel schModel = null;
		ScheduleModel schModelDB = null;
		String changedXmlStr=null;
		boolean isOwnCon = false;
		try {

			// A connection left in remoteCon by the four-argument overload is reused and not
			// closed. Otherwise one is opened here, committed after the status write and closed in
			// finally.
			if ( remoteCon == null ) {
				ConnDriver mConnDriver = new ConnDriver();
				String transDB 		 = "Driver";
				remoteCon 			 = mConnDriver.getConnectDB(transDB);
				isOwnCon = true;
			}
			BaseLogger.log("3", null, null,new StringBuilder().append("\n\n$$$$$$$$****************UPDATE SCHEDULER STATUS**********************************\n").toString());

			E12GenericUtility genericUtility = new E12GenericUtility();
			// Goes through the cache, so an unknown id, or one hidden by its exclusion window,
			// gives null and nothing else happens.
			schModel = getScheduleModel(scheduleId);
			
			if(schModel != null){
			
			// The status is set on the cached object itself, so the shared model changes even if
			// the database write below fails.
			schModel.setStatus(status);// set the new status
			Document newScheduleDom = null;
			// For C, the cache entry is replaced by a model rebuilt from toString("stop"); other
			// statuses keep the changed original.
			if(status.equalsIgnoreCase("C")){
				
				ScheduleModel schModel1 = new ScheduleModel(schModel.toString("stop"));
				schModel1.setStatus(status);
				scheduleinfoMap.put(scheduleId, schModel1);
				newScheduleDom = genericUtility
				.parseString(schModel.toString("stop"));
			}else{
				newScheduleDom = genericUtility.parseString(schModel.toString());
			}
			
			
			// updateStatusToDB swallows its own errors and returns false, so a failed status write
			// does not stop the info update below.
			boolean isUpdated = updateStatusToDB(scheduleId,
					status, remoteCon);
			if (isOwnCon) {
				remoteCon.commit();
			}
			// Modify the schedule information in DB
			BaseLogger.log("3", null, null,new StringBuilder().append( "After updateStatusToDB( scheduleId, status ) isUpdated [").append( isUpdated).append( "]" ).toString());
			String action = "update";
			// Reads back whichever model is cached now, which for C is the rebuilt one.
			schModelDB = (ScheduleModel) scheduleinfoMap.get(scheduleId);
			
			changedXmlStr = schModelDB.toString();
			modifyInfo(changedXmlStr, action, userInfo);
			}
		} catch (Exception e) {
			throw new BaseException(e);
		} finally {
			if (isOwnCon && remoteCon != null) {
				try {
					remoteCon.close();
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				// Clearing the field lets the next call on this pooled instance open a fresh
				// connection.
				remoteCon = null;
			}
		}

	}//end of method

	/**
	 * Returns the address text that every stored schedule row is keyed by.
	 */
	@Override
	public String getAppServerIPAddr() throws Exception {
		String ipAddr="";
		
		try{
			
			// Scans every interface and keeps the last site-local address it sees, such as a 10.x,
			// 172.16-31.x or 192.168.x IPv4 address, so with several such addresses the result
			// follows interface order.
			for (Enumeration<NetworkInterface> b = NetworkInterface.getNetworkInterfaces(); b.hasMoreElements();) { 
			      NetworkInterface face = b.nextElement();
					 for ( InterfaceAddress f : face.getInterfaceAddresses()) {  	
						if(f.getAddress().isSiteLocalAddress()){ 
								ipAddr= f.getAddress().toString(); 
						} 
					} 
				} 
			
			 BaseLogger.log("3", null, null,new StringBuilder().append( "ipAddr =[").append( ipAddr).append( "]" ).toString());
			 
			 // InetAddress.toString gives "host/address", usually "/a.b.c.d" when no host name is
			 // known; only a leading slash or quote is removed, which leaves "a.b.c.d".
			 if(ipAddr.startsWith("\"")||ipAddr.startsWith("/"))
				 ipAddr = ipAddr.substring(1,ipAddr.length());
			 
			 BaseLogger.log("3", null, null,new StringBuilder().append( "ipAddr1 =[").append( ipAddr).append( "]" ).toString());
			 
			 // With no site-local address, the local host's address is used. Errors are printed
			 // and whatever was found so far, possibly "", is returned.
			 if(ipAddr==null||ipAddr.trim().length()==0){
				 InetAddress inetAddress = InetAddress.getLocalHost();  
				 String hostName = inetAddress.getHostName();
				 ipAddr = inetAddress.getHostAddress();
				 BaseLogger.log("3", null, null,new StringBuilder().append( "hostName =[").append( hostName).append( "]" ).toString());
			 }
			 BaseLogger.log("3", null, null,new StringBuilder().append( "ipAddr2 =[").append( ipAddr).append( "]" ).toString());
		} catch (SocketException se) {  
	          se.printStackTrace();  
	      } 
		catch (Exception e) {
			e.printStackTrace();
			
		}
	
		return ipAddr;
	}
	
	@Override
	public String getSelectedScheduleModel(String scheduleId) throws RemoteException,
			BaseException {
		UserInfoBean userInfo = null; 
		String schXMLString_sel = getSelectedScheduleModel(scheduleId,userInfo);
		return schXMLString_sel;	
	}
	
	/**
	 * Same result as getScheduleModelDetail, but read through getSelScheduledFromDB, which applies
	 * no exclusion window, so a schedule is returned even while excluded.
	 */
	@Override
	public String getSelectedScheduleModel(String scheduleId,UserInfoBean userInfo) throws RemoteException, BaseException {
		String retSchModel = "";
		String lastFiredOn = "";
		String nextDueDate ="";
		ScheduleModel schModel = null;
		
		try{
		// Reads the database directly; the cache is neither read nor updated.
		schModel =	parseSelecedSchedule(scheduleId,userInfo);
		lastFiredOn = getLastFiredOn(scheduleId,userInfo);
		
		// Returns "Not Scheduled" when the column is null or DB_NAME is not a known name.
		nextDueDate = getNextDueDate(scheduleId,userInfo);
		if(lastFiredOn!=null && schModel!=null){
					if(lastFiredOn.equalsIgnoreCase("0"))
						lastFiredOn = "Not Fired";
					schModel.setLastSchFireOn(lastFiredOn);
		}
	
		if(schModel!=null){
		schModel.setNextDueDate(nextDueDate);
			retSchModel = schModel.toString();
		}else{
			retSchModel = "";
		}
	}
		catch (BaseException be) {
			
			be.printStackTrace();
			BaseLogger.log("0", null, null,new StringBuilder().append( "BaseException-Exception-while setting nextDue date--[").append( be.getMessage()).append( "]" ).toString());
			throw be;
			
		}catch (Exception e) {
			
			e.printStackTrace();
			BaseLogger.log("0", null, null,new StringBuilder().append( "Exception-while setting nextDue date-[").append( e.getMessage()).append( "]" ).toString());
			throw new BaseException(e);
		}
		return retSchModel;		
	}// end of method
	
	@Override
	public ScheduleModel parseSelecedSchedule(String scheduleId) throws RemoteException,
			BaseException {	
		return parseSelecedSchedule(scheduleId,null);		
	}// end of method
	
	/**
	 * Unlike parseForSchedule, no exclusion check hides the schedule, because
	 * getSelScheduledFromDB returns any existing row.
	 */
	public ScheduleModel parseSelecedSchedule(String scheduleId,UserInfoBean userInfo) throws RemoteException,
	BaseException {
	ScheduleModel schModel = null;
	BaseLogger.log("3", null, null,"parseSelecedSchedule called for schedule");
	try {
	E12GenericUtility genericUtility = new E12GenericUtility();;

	// The XML always holds at most one SCHEDULE, since the query matches on one id.
	String schXMLString	= getSelScheduledFromDB(scheduleId, userInfo);;
	
	BaseLogger.log("3", null, null,new StringBuilder().append( "schXMLString inparse for schedule[").append( schXMLString).append( "]" ).toString());
	
		Document scheduleDom = genericUtility.parseString(schXMLString);
		NodeList scheduleList = scheduleDom.getElementsByTagName("SCHEDULE");

		int noOfSchedules = scheduleList.getLength();
		for (int scheduleCtr = 0; scheduleCtr <= noOfSchedules; scheduleCtr++) {
			Node currSchedule = scheduleList.item(scheduleCtr);
			// Missing nodes, including the extra pass past the end, and nodes without an id are
			// skipped.
			if (currSchedule == null
					|| currSchedule.getAttributes().getNamedItem(
							"id") == null)
				continue;

			String currScheduleId = currSchedule.getAttributes()
					.getNamedItem("id").getNodeValue(); // gives schedule id value.
			if (scheduleId.equals(currScheduleId)) {
				schModel = new ScheduleModel(genericUtility.serializeDom(currSchedule));
				break;
			} // end of comparing the schedule Id
		} // end of for loop
	} catch (BaseException be) {
		throw be;
	} catch (Exception e) {
		throw new BaseException(e);
	}
		return schModel;
			
	}// end of method
	@Override
	public String getSelScheduledFromDB(String schID) throws RemoteException,BaseException {
		return getSelScheduledFromDB(schID,null);
	}

	/**
	 * Builds ROOT/SCHEDULES XML for one id in the same layout as getScheduledFromDB, but without
	 * the exclusion check.
	 */
	public String getSelScheduledFromDB(String schID,UserInfoBean userInfo) throws RemoteException, BaseException {
		
		Connection conn = null ;
		PreparedStatement pstmtSch = null ;
		String scheduleStr = null;
		String sqlQuery = "";
		
		try {
			StringBuffer schBuffer  = new StringBuffer("<ROOT><SCHEDULES>");
			ConnDriver mConnDriver = new ConnDriver();
			String transDB = "Driver" ;
			conn = mConnDriver.getConnectDB(transDB); 
			// The address is only logged; the query matches on the id alone.
			String appServerIP = getAppServerIPAddr();
			
			BaseLogger.log("3", null, null, "appServerIP getSelScheduledFromDB userInfo =[ "+appServerIP+"]");
			new E12GenericUtility();
			
			sqlQuery = "SELECT " +
			"SI.SCHEDULE_ID, SI.SCHEDULE_NAME, " +
			"SI.OWNER, SI.OWNER_TYPE, " +
			"SI.START_DATE, SI.START_TIME, SI.INTERVAL, "+
			"SI.RUNMODE, "+
			"SI.SCHEDULE_OBJ_ID, SI.SCHEDULE_OBJ_NAME, SI.SCHEDULE_OBJ_TYPE, "+
			"SI.USERINFO_XML, SI.ACTUALPARAMETERS, "+
			"SC.DESCR, SC.SCHEDULE_TYPE, " +
			"SC.LAST_FIRED_ON, SC.REP_FREQ, "+
			"SC.END_DATE, SC.LAST_FIRED_DATE, SC.NEXT_DUE_DATE," +
			" SI.EXCLUDE_START_DAY,SI.EXCLUDE_START_TIME,SI.EXCLUDE_END_DAY,SI.EXCLUDE_END_TIME,SI.BUSI_EVENT "+  
			"FROM SCHEDULES_INFO SI, SCHEDULES SC "+
			"where SI.SCHEDULE_ID = SC.SCHEDULE_ID " +
			"AND SC.SCHEDULE_ID = ? ";
			
			pstmtSch = conn.prepareStatement(sqlQuery);
			pstmtSch.setString(1, schID);
			ResultSet rsSch = pstmtSch.executeQuery();
			
			String excStartDay = "";
			String excStartTime = "";
			String excEndDay = "";
			String excEndTime = "";
			// No row leaves the skeleton empty, and the parse finds no SCHEDULE.
			if(rsSch.next()) {
				
				excStartDay =  checkNull(rsSch.getString("EXCLUDE_START_DAY"));
				excStartTime =  checkNull(rsSch.getString("EXCLUDE_START_TIME"));
				excEndDay =  checkNull(rsSch.getString("EXCLUDE_END_DAY"));
				excEndTime =  checkNull(rsSch.getString("EXCLUDE_END_TIME"));
				
				schBuffer.append("<SCHEDULE id=\"" + checkNull(rsSch.getString("SCHEDULE_ID")) + "\" schtype=\""+ checkNull(rsSch.getString("SCHEDULE_TYPE")) +"\">");
				schBuffer.append("<NAME><![CDATA[" + checkNull(rsSch.getString("SCHEDULE_NAME")) + "]]></NAME>");
				schBuffer.append("<SCHEDULEINFO/>");
				schBuffer.append("<OWNER TYPE=\"" + checkNull(rsSch.getString("OWNER_TYPE")) + "\"><![CDATA[" + checkNull(rsSch.getString("OWNER")) + "]]></OWNER>");
				schBuffer.append("<START_DATE><![CDATA[" + checkNull(rsSch.getString("START_DATE")) + "]]></START_DATE>");
				schBuffer.append("<START_TIME><![CDATA[" + checkNull(rsSch.getString("START_TIME")) + "]]></START_TIME>");
				schBuffer.append("<LAST_SCH_FIRE_ON><![CDATA[" + checkNull(rsSch.getString("LAST_FIRED_ON")) + "]]></LAST_SCH_FIRE_ON>");
				schBuffer.append("<NEXT_DUE_DATE><![CDATA[" + checkNull(rsSch.getString("NEXT_DUE_DATE")) + "]]></NEXT_DUE_DATE>");
				schBuffer.append("<INTERVAL><![CDATA[" + checkNull(rsSch.getString("INTERVAL")) + "]]></INTERVAL>");
				schBuffer.append("<SCHEDULE_SEQ><![CDATA[null]]></SCHEDULE_SEQ><EXCEPTION_TYPE><![CDATA[null]]></EXCEPTION_TYPE><CRITERIA><![CDATA[null]]></CRITERIA><DEBUG_MODE><![CDATA[null]]></DEBUG_MODE>");
				schBuffer.append("<STATUS><![CDATA["+checkNull(rsSch.getString("SCHEDULE_TYPE"))+"]]></STATUS>");
				schBuffer.append("<EXCLUDE_START_DAY><![CDATA[" + excStartDay + "]]></EXCLUDE_START_DAY>");
				schBuffer.append("<EXCLUDE_START_TIME><![CDATA[" + excStartTime + "]]></EXCLUDE_START_TIME>");
				schBuffer.append("<EXCLUDE_END_DAY><![CDATA[" + excEndDay + "]]></EXCLUDE_END_DAY>");
				schBuffer.append("<EXCLUDE_END_TIME><![CDATA[" + excEndTime + "]]></EXCLUDE_END_TIME>");
				schBuffer.append("<BUSI_EVENT><![CDATA[" + checkNull(rsSch.getString("BUSI_EVENT")) + "]]></BUSI_EVENT>");
				
				schBuffer.append(checkNull(rsSch.getString("USERINFO_XML")));
				schBuffer.append("<RUNMODE><![CDATA["+checkNull(rsSch.getString("RUNMODE"))+"]]></RUNMODE>");
				
				schBuffer.append("<SCHEDULE_OBJ id=\"" + checkNull(rsSch.getString("SCHEDULE_OBJ_ID")) + "\" name=\"" + checkNull(rsSch.getString("SCHEDULE_OBJ_NAME")) + "\" type=\"" +checkNull(rsSch.getString("SCHEDULE_OBJ_TYPE")) + "\">");
				
				String actualData = checkNull(rsSch.getString("ACTUALPARAMETERS"));
				schBuffer.append(actualData);
				schBuffer.append("</SCHEDULE_OBJ></SCHEDULE>");
				
			}
			
			if(pstmtSch != null) {
				pstmtSch.close();
				pstmtSch = null;
			}
			
			if(rsSch != null) {
				rsSch.close();
				rsSch = null;
			}
			
			schBuffer.append("</SCHEDULES></ROOT>");
			scheduleStr = schBuffer.toString();
		} catch (BaseException be) {
			throw be;
		} catch (Exception e) {
			throw new BaseException(e);
		} finally {
			try {
				if(pstmtSch != null) {
					pstmtSch.close();
					pstmtSch = null;
				}
				
				if(conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return scheduleStr;
	}
	
	/**
	 * Updates the status( active or canceled) of selected schedule to DB
	 */
	@Override
	public void updateSelectedScheduleStatus(String scheduleId, String status) throws RemoteException, BaseException{
		updateSelectedScheduleStatus( scheduleId, status, null);
	}

	/**
	 * Changes a schedule's status in cache and database, reading the model through a lookup that
	 * caches even a null result.
	 */
	@Override
	public void updateSelectedScheduleStatus(String scheduleId, String status, UserInfoBean userInfo) throws RemoteException, BaseException {
		Connection conn = null ;
		try{
			BaseLogger.log("3", null, null, "sScheduleInfoEJB >> updateSelectedScheduleStatus is called >> scheduleId :: [" +scheduleId +"] status :: [" + status + "]");
			
			E12GenericUtility genericUtility = new E12GenericUtility();
			// Unlike getScheduleModel, this lookup caches its result even when it is null;
			// getScheduleModel later treats a null entry as missing and reads again.
			ScheduleModel schModel = getSelectedScheduleModel(scheduleId, status, userInfo);
			
			if(schModel != null){
				// update the status in model
				schModel.setStatus(status);
				
				Document newScheduleDom = null;
				
				// Status C swaps in a model rebuilt from toString("stop"), the same way
				// updateScheduleStatus does.
				if(status.equalsIgnoreCase("C")) {
					ScheduleModel schModel1 = new ScheduleModel(schModel.toString("stop"));
					schModel1.setStatus(status);
					scheduleinfoMap.put(scheduleId, schModel1);
					newScheduleDom = genericUtility.parseString(schModel.toString("stop"));
				}
				else newScheduleDom = genericUtility.parseString(schModel.toString());
				
				// update the status in DB
				boolean isUpdated = updateStatusToDB(scheduleId, status, conn, userInfo);
				
				// conn is still null here, so updateStatusToDB opened, committed and closed its
				// own connection.
				BaseLogger.log("3", null, null, "ScheduleInfoEJB >> updateSelectedScheduleStatus isUpdateddd ["
						+ isUpdated + "]");
				String action = "update";
				ScheduleModel schModelDB = (ScheduleModel) scheduleinfoMap.get(scheduleId);
				String changedXmlStr = schModelDB.toString();
				this.modifyInfo(changedXmlStr, action, userInfo);
			}
			
		}catch (Exception e) {
			throw new BaseException (e);
		} finally {
			try {
				// Nothing assigns conn in this method, so this close is not reached.
				if(conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the Schedule model based on scheduleid and status
	 */
	@Override
	public ScheduleModel getSelectedScheduleModel(String scheduleId, String status) throws RemoteException, BaseException{
		return getSelectedScheduleModel( scheduleId, status, null);
	}
	
	/**
	 * Returns the cached model, or reads it with parseSelecedSchedule and caches the result, null
	 * included.
	 */
	public ScheduleModel getSelectedScheduleModel(String scheduleId, String status, UserInfoBean userInfo) throws RemoteException, BaseException{
		ScheduleModel schModel = null;
		BaseLogger.log("2", null, null, "ScheduleInfoEJB >> getSelectedScheduleModel is called......["+ scheduleId+"]"+
				"::status::["+status+"]"+
				"::scheduleinfoMap::["+scheduleinfoMap+"]");
		try{
			//checking in Map first...............
			if(scheduleinfoMap.get(scheduleId) != null ){
				schModel = (ScheduleModel)scheduleinfoMap.get(scheduleId);
			}else{//checking in DB else............
				BaseLogger.log("3", null, null, "Getting new model....");
				schModel = parseSelecedSchedule(scheduleId, userInfo);
				// Filled from getSelScheduledFromDB, so an excluded schedule is cached too.
				scheduleinfoMap.put(scheduleId, schModel);
			}
			return schModel;
		}catch (BaseException be) {
			throw be;
		}catch (Exception e) {
			throw new BaseException (e);
		} 
	}
	
	@Override
	public LinkedHashMap getSchedulesInfoList() throws ITMException {
		return getSchedulesInfoList(null);
	}
	
	/**
	 * Lists the schedules a user may see, as a map from a row counter to a positional list of
	 * values.
	 */
	public LinkedHashMap getSchedulesInfoList(UserInfoBean userInfo) throws ITMException {
		
		BaseLogger.log("2", null, null, "inside getSchedulesInfoList.........");
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		String	sql = "";
		int	num = 0;
		String userId = "";
		String scheduleId = "";
		String scheduleName = "";
		String scheduleType = "";
		String startDate = "";
		String startTime = "";
		String scheduleObjId = "";
		String scheduleObjName = "";
		String scheduleObjType = "";
		String serverIP = "";
		String interval = "";
		String excludeStartTime = "";
		String excludeEndTime = "";
		String excludeStartDay = "";
		String excludeEndDay = "";
		String status = "";
		String actParameter = "";
		String busiEvent = "";
		String owner = "";
		String ownerType = "";
		
		ArrayList scheduleList = null;
		LinkedHashMap schedulesMap = new LinkedHashMap();
		try {
			
			getAppServerIPAddr();
			ConnDriver mConnDriver = new ConnDriver();
			
			// userInfo must not be null, because its enterprise and login code are read first.
			String enterpriseOfUser = userInfo.getEnterprise();
			String enterpriseOfSchedulesInfo = null;
			String transDB = "Driver" ;
			conn = mConnDriver.getConnectDB(transDB);
			
			num = 0;
			userId = userInfo.getLoginCode();
			
			// Lists shared schedules (OWNER_TYPE U) and the user's own private ones (P), across
			// all servers, newest start date first.
			sql	=   " SELECT SI.SCHEDULE_ID, SI.SCHEDULE_NAME, S.SCHEDULE_TYPE, SI.START_DATE, SI.START_TIME, " +
					" SI.SCHEDULE_OBJ_ID, SI.OWNER, SI.OWNER_TYPE,   SI.SCHEDULE_OBJ_NAME, SI.SCHEDULE_OBJ_TYPE, " +
					" SI.APP_SERVER_IP, SI.INTERVAL, SI.EXCLUDE_START_TIME,  SI.EXCLUDE_END_TIME, SI.EXCLUDE_START_DAY, " +
					" SI.EXCLUDE_END_DAY, SI.ACTUALPARAMETERS, SI.BUSI_EVENT, SI.ENTERPRISE  " +
					" FROM SCHEDULES_INFO SI , SCHEDULES S " + 
					" WHERE SI.SCHEDULE_ID = S.SCHEDULE_ID " +
					" AND ( (SI.OWNER_TYPE = 'U') OR (SI.OWNER = ? AND SI.OWNER_TYPE = 'P') ) "+
					" ORDER BY SI.START_DATE DESC, SI.SCHEDULE_NAME ";
			pstmt = conn.prepareStatement(sql);
			
			pstmt.setString(1, userId);
			
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				
				// num counts every row read, including rows filtered out below, so map keys can
				// skip numbers, such as "1" and "3".
				num = num + 1;
				
				scheduleList = new ArrayList();
				
				scheduleId = checkNull(rs.getString("SCHEDULE_ID"));
				scheduleName = checkNull(rs.getString("SCHEDULE_NAME"));
				scheduleType = checkNull(rs.getString("SCHEDULE_TYPE"));
				startDate = checkNull(rs.getString("START_DATE"));
				startTime = checkNull(rs.getString("START_TIME"));
				scheduleObjId = checkNull(rs.getString("SCHEDULE_OBJ_ID"));
				owner = checkNull(rs.getString("OWNER"));
				ownerType = checkNull(rs.getString("OWNER_TYPE"));
				scheduleObjName = checkNull(rs.getString("SCHEDULE_OBJ_NAME"));
				scheduleObjType = checkNull(rs.getString("SCHEDULE_OBJ_TYPE"));
				serverIP = checkNull(rs.getString("APP_SERVER_IP"));
				interval = checkNull(rs.getString("INTERVAL"));
				excludeStartTime = checkNull(rs.getString("EXCLUDE_START_TIME"));
				excludeEndTime = checkNull(rs.getString("EXCLUDE_END_TIME"));
				excludeStartDay = checkNull(rs.getString("EXCLUDE_START_DAY"));
				excludeEndDay = checkNull(rs.getString("EXCLUDE_END_DAY"));
				actParameter = checkNull(rs.getString("ACTUALPARAMETERS"));
				busiEvent = checkNull(rs.getString("BUSI_EVENT"));
				
				// S shows as Running; every other type, null included, shows as Stopped.
				status = "S".equalsIgnoreCase(scheduleType) ? "Running" : "Stopped"; 
				
				if( userInfo != null )
				{
					try {
						// The enterprise is read from the current row. A failed read is only
						// printed and does not stop the loop.
						enterpriseOfSchedulesInfo = rs.getString("ENTERPRISE");
						BaseLogger.log("3", null, null, "enterpriseOfSchedulesInfo::: [" + enterpriseOfSchedulesInfo + "]");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				// only schedules of the user's enterprise or without an enterprise are listed
				if( ( enterpriseOfUser.equalsIgnoreCase(enterpriseOfSchedulesInfo) ) ||
						( enterpriseOfSchedulesInfo == null ) || (enterpriseOfSchedulesInfo.equalsIgnoreCase("")))
				{
				
				// The list is positional: 19 values in this fixed order, from id to owner type, so
				// readers must index them the same way.
				scheduleList.add(scheduleId);
				scheduleList.add(scheduleName);
				scheduleList.add(scheduleType);
				scheduleList.add(startDate);
				scheduleList.add(startTime);
				scheduleList.add(scheduleObjId);
				scheduleList.add(scheduleObjName);
				scheduleList.add(scheduleObjType);
				scheduleList.add(serverIP);
				scheduleList.add(interval);
				scheduleList.add(excludeStartTime);
				scheduleList.add(excludeEndTime);
				scheduleList.add(excludeStartDay);
				scheduleList.add(excludeEndDay);
				scheduleList.add(status);
				scheduleList.add(actParameter);
				scheduleList.add(busiEvent);
				scheduleList.add(owner);
				scheduleList.add(ownerType);
	
				// LinkedHashMap keeps the query order, and the keys are the row counter as text.
				schedulesMap.put(num + "", scheduleList);
				
				}
				
				
			}
			if(rs != null) {
				rs.close();
				rs = null;
			}
			
			if(pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			BaseLogger.log("0", null, null, "Exception : [ ScheduleInfoEJB ][ getSchulesInfoList ] : ==>\n"+e.getMessage());
			throw new ITMException(e);
		} finally {
			try {
				
				if(pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				
				if(conn != null) {
					conn.close();
					conn = null;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return schedulesMap;
	}

	@Override
	public HashMap getAllScheduleDetails(String scheduleId) throws ITMException {
		return getAllScheduleDetails(scheduleId, null);
	}

    /**
     * Returns one schedule's details as a map; any error is swallowed, and whatever was read so
     * far is returned.
     */
    public HashMap getAllScheduleDetails(String schid, UserInfoBean userInfo) throws ITMException {
	BaseLogger.log("2", null, null, "ScheduleInfoEJB :::: getAllScheduleDetails ");
	Connection conn = null;
	ConnDriver mConnDriver = null;
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	String sql = null;

	HashMap hm = new HashMap();
	String schNm = "", schType = "", startDt = "", startTm = "", schObjID = "", schObjNm = "", schObjType = "";
	String appSvrVIP = "", intervalID = "", exclStTm = "", exclEndtm = "", exclStDt = "", exclEndDt = "",
		schStatus = "", actArg = "", busiEvnt="";

	try {
	    mConnDriver = new ConnDriver();
	    String transDB = "Driver";
	    conn = mConnDriver.getConnectDB(transDB);

	    // SCHEDULE_TYPE here comes from SCHEDULES_INFO, while STATUS is SCHEDULES.SCHEDULE_TYPE.
	    sql = " SELECT SI.SCHEDULE_ID, SI.SCHEDULE_NAME, SI.SCHEDULE_TYPE, SI.START_DATE, SI.START_TIME, SI.SCHEDULE_OBJ_ID,  SI.SCHEDULE_OBJ_NAME, SI.SCHEDULE_OBJ_TYPE, SI.APP_SERVER_IP, SI.INTERVAL, SI.EXCLUDE_START_TIME,   SI.EXCLUDE_END_TIME, SI.EXCLUDE_START_DAY, SI.EXCLUDE_END_DAY, S.SCHEDULE_TYPE AS STATUS,  SI.ACTUALPARAMETERS, SI.BUSI_EVENT FROM SCHEDULES_INFO SI, SCHEDULES S  WHERE SI.SCHEDULE_ID = S.SCHEDULE_ID AND SI.SCHEDULE_ID = ? ORDER BY SI.SCHEDULE_NAME DESC ";
	    pstmt = conn.prepareStatement(sql);
	    pstmt.setString(1, schid);
	    rs = pstmt.executeQuery();
	    // With several rows the last overwrites the values; with none the map stays empty.
	    while (rs.next()) {
		schNm = checkNull(rs.getString("SCHEDULE_NAME"));
		schType = checkNull(rs.getString("SCHEDULE_TYPE"));
		startDt = checkNull(rs.getString("START_DATE"));
		startTm = checkNull(rs.getString("START_TIME"));
		schObjID = checkNull(rs.getString("SCHEDULE_OBJ_ID"));
		schObjNm = checkNull(rs.getString("SCHEDULE_OBJ_NAME"));
		schObjType = checkNull(rs.getString("SCHEDULE_OBJ_TYPE"));
		appSvrVIP = checkNull(rs.getString("APP_SERVER_IP"));
		intervalID = checkNull(rs.getString("INTERVAL"));

		exclStTm = checkNull(rs.getString("EXCLUDE_START_TIME"));
		exclEndtm = checkNull(rs.getString("EXCLUDE_END_TIME"));
		exclStDt = checkNull(rs.getString("EXCLUDE_START_DAY"));
		exclEndDt = checkNull(rs.getString("EXCLUDE_END_DAY"));
		schStatus = checkNull(rs.getString("STATUS"));
		actArg = checkNull(rs.getString("ACTUALPARAMETERS"));
		busiEvnt = checkNull(rs.getString("BUSI_EVENT"));

		// S becomes Running, anything else Stopped, as in getSchedulesInfoList.
		if ("S".equalsIgnoreCase(schStatus)) {
		    schStatus = "Running";
		} else {
		    schStatus = "Stopped";
		}

		// The requested id is stored, not the column value.
		hm.put("SCHEDULE_ID", schid);
		hm.put("SCHEDULE_NAME", schNm);
		hm.put("SCHEDULE_TYPE", schType);
		hm.put("START_DATE", startDt);
		hm.put("START_TIME", startTm);
		hm.put("SCHEDULE_OBJ_ID", schObjID);
		// Most keys copy the column names, but the object name goes under "schdlActivities", the
		// interval under "intervalID" and the parameters under "actArg".
		hm.put("schdlActivities", schObjNm);
		hm.put("SCHEDULE_OBJ_TYPE", schObjType);
		hm.put("APP_SERVER_IP", appSvrVIP);

		hm.put("intervalID", intervalID);
		hm.put("EXCLUDE_START_TIME", exclStTm);
		hm.put("EXCLUDE_END_TIME", exclEndtm);
		hm.put("EXCLUDE_START_DAY", exclStDt);
		hm.put("EXCLUDE_END_DAY", exclEndDt);
		hm.put("STATUS", schStatus);
		hm.put("actArg", actArg);
		hm.put("BUSI_EVENT", busiEvnt);
	    }
	} catch (Exception e) {
	    // errors are ignored; whatever was read so far is returned
	} finally {
	    try {
		if (rs != null) {
		    rs.close();
		    rs = null;
		}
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
	return hm;
    }

    /**
     * Returns a JSON array with one object per schedule owned by owner, across all servers.
     */
    public String getUserDefScheduleInfo(String owner, UserInfoBean userInfoBean) throws RemoteException, BaseException {
	BaseLogger.log("2", null, null, "getUserDefScheduleInfo...1");
	Connection conn = null;
	ConnDriver mConnDriver = null;
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	String SQL = "";
	JSONArray schedulesInfo = new JSONArray();

	try {
	    mConnDriver = new ConnDriver();
	    String transDB = "Driver";
	    conn = mConnDriver.getConnectDB(transDB);
	    BaseLogger.log("2", null, null, "getUserDefScheduleInfo...1" + transDB);

	    // No server or status filter is applied.
	    SQL = "SELECT S.SCHEDULE_ID,S.LAST_FIRED_DATE,S.NEXT_DUE_DATE,S.SCHEDULE_TYPE,SI.SCHEDULE_NAME,SI.START_DATE,SI.START_TIME,SI.INTERVAL,SI.ACTUALPARAMETERS FROM SCHEDULES S,SCHEDULES_INFO SI WHERE SI.OWNER=?"
		    + " AND S.SCHEDULE_ID = SI.SCHEDULE_ID";
	    pstmt = conn.prepareStatement(SQL);
	    pstmt.setString(1, owner);
	    rs = pstmt.executeQuery();
	    while (rs.next()) {
		BaseLogger.log("2", null, null, "inside while loop::");

		JSONObject scheduleObject = new JSONObject();

		String scheduleID = rs.getString("SCHEDULE_ID");
		String scheduleType = rs.getString("SCHEDULE_TYPE");
		String lastFiredDate = rs.getString("LAST_FIRED_DATE");
		String NextDueDate = rs.getString("NEXT_DUE_DATE");
		String scheduleName = rs.getString("SCHEDULE_NAME");
		String startDate = rs.getString("START_DATE");
		String startTime = rs.getString("START_TIME");
		String interval = rs.getString("INTERVAL");
		String actualparam = rs.getString("ACTUALPARAMETERS");

		// Values are raw column strings, and a null value makes JSONObject.put remove the key, so
		// absent columns are missing keys rather than nulls.
		scheduleObject.put("SCHEDULE_ID", scheduleID);
		scheduleObject.put("SCHEDULE_NAME", scheduleName);
		scheduleObject.put("SCHEDULE_TYPE", scheduleType);
		scheduleObject.put("LAST_FIRED_DATE", lastFiredDate);
		scheduleObject.put("NEXT_DUE_DATE", NextDueDate);
		scheduleObject.put("START_DATE", startDate);
		scheduleObject.put("START_TIME", startTime);
		scheduleObject.put("INTERVAL", interval);
		scheduleObject.put("ACTUALPARAMETERS", actualparam);
		schedulesInfo.put(scheduleObject);

		BaseLogger.log("3", null, null, "Schedule Object::" + scheduleObject);

	    }

	    if (rs != null) {
		rs.close();
		rs = null;
	    }
	    if (pstmt != null) {
		pstmt.close();
		pstmt = null;
	    }

	} catch (BaseException be) {
	    BaseLogger.log("0", null, null, "BaseException:getUserDefScheduleInfo" + be.getMessage());
	    throw be;
	} catch (Exception e) {
	    BaseLogger.log("0", null, null, "Exception:getUserDefScheduleInfo" + e.getMessage());
	    e.printStackTrace();
	    throw new BaseException(e);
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
	BaseLogger.log("2", null, null, "getUserDefScheduleInfo...2");
	BaseLogger.log("3", null, null, "ShedulesInfo::" + schedulesInfo);
	return schedulesInfo.toString();
    }
    
	/**
	 * Returns one schedule's joined row as a JSON array, with its parameters turned from XML into
	 * JSON.
	 */
	public String getSelScheduledFromDB1(String schID,UserInfoBean userInfoBean) throws RemoteException,BaseException  {
	   BaseLogger.log("2", null, null, "getSelScheduledFromDB1...1");
	   Connection conn = null;
	   ConnDriver mConnDriver = null;
	   PreparedStatement pstmtSch = null;
	   ResultSet rs = null;
	   String appServerIP = null;
	   
	   StringBuilder sqlQuery = null;
	   JSONArray selecScheduleInfo = new JSONArray();
	   
		try { 
			mConnDriver = new ConnDriver();
	       	String transDB = "Driver";
        	conn = mConnDriver.getConnectDB(transDB);
        	BaseLogger.log("2", null, null, "getSelScheduledFromDB1........" + transDB);
        	appServerIP = getAppServerIPAddr();
    		BaseLogger.log("3", null, null, "appServerIP getSelScheduledFromDB1  =[ " + appServerIP + "]");
    		new E12GenericUtility();
    		
        	// The same join as getSelScheduledFromDB, with no exclusion check.
        	sqlQuery = new StringBuilder("SELECT SI.SCHEDULE_ID,SI.SCHEDULE_NAME,SI.OWNER,SI.OWNER_TYPE,SI.START_DATE,SI.START_TIME,SI.INTERVAL,SI.RUNMODE,SI.SCHEDULE_OBJ_ID,").append(
        	"SI.SCHEDULE_OBJ_NAME,SI.SCHEDULE_OBJ_TYPE,SI.USERINFO_XML,SI.ACTUALPARAMETERS,").append(
        	"SC.SCHEDULE_TYPE,SC.LAST_FIRED_ON, SC.LAST_FIRED_DATE,SC.NEXT_DUE_DATE,SI.EXCLUDE_START_DAY,SI.EXCLUDE_START_TIME,SI.EXCLUDE_END_DAY,SI.EXCLUDE_END_TIME, SI.BUSI_EVENT ").append(
        	"FROM SCHEDULES_INFO SI,SCHEDULES SC where SI.SCHEDULE_ID = SC.SCHEDULE_ID AND SC.SCHEDULE_ID = ? ");
        	
        	BaseLogger.log("3", null, null, "Inside getSelScheduledFromDB1(SQL)::" + sqlQuery);
    		pstmtSch = conn.prepareStatement(sqlQuery.toString());  
    		pstmtSch.setString(1, schID);
    		rs = pstmtSch.executeQuery();  
    		BaseLogger.log("3", null, null, "Inside getSelScheduledFromDB1(SQL) rs::" + rs);
    		 
    		 // There is one object per matching row, usually one because the id is matched
    		 // exactly.
    		 while(rs.next()) {
    			 BaseLogger.log("3", null, null, "Inside rs::");
    			 JSONObject selScheduleObject = new JSONObject();
    			   String scheduleID  		= rs.getString("SCHEDULE_ID");
    			   String scheduleName 	= rs.getString("SCHEDULE_NAME");
    			   String owner 			= rs.getString("OWNER");
    			   String ownerType 		= rs.getString("OWNER_TYPE");
    			   String startDate 		= rs.getString("START_DATE");
    			   String startTime 		= rs.getString("START_TIME");
    			   String interval 		= rs.getString("INTERVAL");
    			   String runMode 		= rs.getString("RUNMODE");
    			   String scheduleObjID  	= rs.getString("SCHEDULE_OBJ_ID");
    			   String scheduleObjName  = rs.getString("SCHEDULE_OBJ_NAME");
    			   String scheduleObjType  = rs.getString("SCHEDULE_OBJ_TYPE");
    			   String userInfoXml 		= rs.getString("USERINFO_XML");
    			   String actualParams 	= rs.getString("ACTUALPARAMETERS");
    			   String scheduleType 	= rs.getString("SCHEDULE_TYPE");
    			   
    			   String exclStartDay 	 = rs.getString("EXCLUDE_START_DAY");
    			   String exclStartTime 	= rs.getString("EXCLUDE_START_TIME");
    			   String exclEndDay 		= rs.getString("EXCLUDE_END_DAY");
    			   String exclEndTime 		 = rs.getString("EXCLUDE_END_TIME");
    			   String lastSchFiredOn 	  = rs.getString("LAST_FIRED_ON");
    			   String lastFiredDate 		  = rs.getString("LAST_FIRED_DATE");
    			   String nextDueDate 		 = rs.getString("NEXT_DUE_DATE");
    			   String busievent = rs.getString("BUSI_EVENT");
    			   
    			   // The stored XML fragment becomes a nested JSON object, with element names as
    			   // keys.
    			   JSONObject xmlJSONObj = XML.toJSONObject(actualParams);
    			   BaseLogger.log("3", null, null, "XML to JSON object::" + xmlJSONObj);
    			   
    			   selScheduleObject.put("EXCLUDE_START_DAY",exclStartDay);
    			   selScheduleObject.put("EXCLUDE_START_TIME",exclStartTime);
    			   selScheduleObject.put("EXCLUDE_END_DAY",exclEndDay);
    			   selScheduleObject.put("EXCLUDE_END_TIME",exclEndTime);
    			   selScheduleObject.put("SCHEDULE_ID",scheduleID);
    			   selScheduleObject.put("SCHEDULE_NAME",scheduleName);
    			   selScheduleObject.put("OWNER",owner);
    			   selScheduleObject.put("OWNER_TYPE",ownerType);
    			   selScheduleObject.put("START_DATE",startDate);
    			   
    			   selScheduleObject.put("START_TIME",startTime);
    			   selScheduleObject.put("LAST_FIRED_ON",lastSchFiredOn);
    			   selScheduleObject.put("LAST_FIRED_DATE",lastFiredDate);
    			   selScheduleObject.put("NEXT_DUE_DATE",nextDueDate);
    			   
    			   selScheduleObject.put("INTERVAL",interval);
    			   selScheduleObject.put("RUNMODE",runMode);
    			   selScheduleObject.put("SCHEDULE_OBJ_ID",scheduleObjID);
    			   selScheduleObject.put("SCHEDULE_OBJ_NAME",scheduleObjName);
    			   selScheduleObject.put("SCHEDULE_OBJ_TYPE",scheduleObjType);
    			   selScheduleObject.put("USERINFO_XML",userInfoXml);
    			   selScheduleObject.put("ACTUALPARAMETERS",xmlJSONObj);
    			   selScheduleObject.put("SCHEDULE_TYPE",scheduleType);
    			   selScheduleObject.put("BUSI_EVENT",busievent);
    			   selecScheduleInfo.put(selScheduleObject);
    			   BaseLogger.log("3", null, null, "Inside selScheduleObject::" + selScheduleObject);
    			   BaseLogger.log("3", null, null, " Selected Schedule selecScheduleInfo::" + selecScheduleInfo);
    		 }
    			
    		 if (pstmtSch != null) {
		        pstmtSch.close();
		        pstmtSch = null;
		     }
		      
		     if (rs != null) {			  
		        rs.close();
		        rs = null;
		     }
    	
		} catch (BaseException be) {
			be.printStackTrace();
		    throw be;
		} catch (Exception e) {
			e.printStackTrace();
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
		BaseLogger.log("2", null, null, "getUserDefScheduleInfo...2");
		BaseLogger.log("3", null, null, "SCHEDULEINFO:::" + selecScheduleInfo);
		return selecScheduleInfo.toString();
	}
	
	/**
	 * Returns every BUSI_EVENT name in alphabetical order; a failure is printed and rethrown as
	 * ITMException.
	 */
	public ArrayList<String> getBusinessEventList(UserInfoBean userInfoBean) throws ITMException {
		System.out.println("ScheduleInfoEJB.getBusinessEventList()");

		ArrayList<String> busiEventList = new ArrayList<String>();
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		Connection connection = null;
		try {
			ConnDriver connDriver = new ConnDriver();
			connection = connDriver.getConnectDB("Driver");
			// The result set is closed with its statement in finally.
			String sql = "SELECT BUSI_EVENT FROM BUSINESS_EVENTS ORDER BY BUSI_EVENT";

			preparedStatement = connection.prepareStatement(sql);

			resultSet = preparedStatement.executeQuery();

			while (resultSet.next()) {
				busiEventList.add(resultSet.getString("BUSI_EVENT"));
			}
		} catch (Exception e) {
			System.out.println("ScheduleInfoEJB.getBusinessEventList() Exception :[" + E12GenericUtility.getStackTrace(e) + "]");
			throw new ITMException(e);
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
					preparedStatement = null;
				}
				if (connection != null) {
					connection.close();
					connection = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.out.println("ScheduleInfoEJB.getBusinessEventList() busiEventList:[" + busiEventList + "]");
		return busiEventList;
	}	

	/**
	 * Returns a JSON array of the owner's schedules whose id contains the report name.
	 */
	public String getSelectedReportSchedule(String owner, UserInfoBean userInfoBean, String biReportName) throws RemoteException, BaseException {
		BaseLogger.log("3", null, null, "Inside ScheduleInfoEJB.getSelectedReportSchedule()");
		BaseLogger.log("3", null, null, "Owner::=" + owner + " " + "BiReportName:=" + biReportName);

		Connection conn = null;
		ConnDriver mConnDriver = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String SQL = "";
		JSONArray schedulesInfo = new JSONArray();
		try {
			mConnDriver = new ConnDriver();
			String transDB = "Driver";
			conn = mConnDriver.getConnectDB(transDB);
			String reportName = new String();
			reportName = biReportName;
			// The report name can appear anywhere in the id: "Sales" matches "Sales_1" and
			// "OldSales".
			SQL = "SELECT S.SCHEDULE_ID,S.LAST_FIRED_DATE,S.NEXT_DUE_DATE,S.SCHEDULE_TYPE,SI.SCHEDULE_NAME,SI.START_DATE,SI.START_TIME,SI.INTERVAL,SI.ACTUALPARAMETERS FROM SCHEDULES S,SCHEDULES_INFO SI WHERE SI.OWNER=? AND SI.SCHEDULE_ID LIKE ? AND S.SCHEDULE_ID = SI.SCHEDULE_ID";
			pstmt = conn.prepareStatement(SQL);
			pstmt.setString(1, owner);
			// % and _ inside the report name act as LIKE wildcards.
			pstmt.setString(2, "%" + reportName + "%");
			rs = pstmt.executeQuery();
			while (rs.next()) {
				BaseLogger.log("2", null, null, "inside while loop::");
				JSONObject scheduleObject = new JSONObject();
				String scheduleID = rs.getString("SCHEDULE_ID");
				String scheduleType = rs.getString("SCHEDULE_TYPE");
				String lastFiredDate = rs.getString("LAST_FIRED_DATE");
				String NextDueDate = rs.getString("NEXT_DUE_DATE");
				String scheduleName = rs.getString("SCHEDULE_NAME");
				String startDate = rs.getString("START_DATE");
				String startTime = rs.getString("START_TIME");
				String interval = rs.getString("INTERVAL");
				String actualparam = rs.getString("ACTUALPARAMETERS");
				scheduleObject.put("SCHEDULE_ID", scheduleID);
				scheduleObject.put("SCHEDULE_NAME", scheduleName);
				scheduleObject.put("SCHEDULE_TYPE", scheduleType);
				scheduleObject.put("LAST_FIRED_DATE", lastFiredDate);
				scheduleObject.put("NEXT_DUE_DATE", NextDueDate);
				scheduleObject.put("START_DATE", startDate);
				scheduleObject.put("START_TIME", startTime);
				scheduleObject.put("INTERVAL", interval);
				scheduleObject.put("ACTUALPARAMETERS", actualparam);
				schedulesInfo.put(scheduleObject);
				BaseLogger.log("3", null, null, "Schedule Object::" + scheduleObject);
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		} catch (BaseException be) {
			be.printStackTrace();
			throw be;
		} catch (Exception e) {
			// Errors other than BaseException are printed, and the array built so far is returned
			// instead of failing.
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
		BaseLogger.log("2", null, null, "getUserDefScheduleInfo...2");
		BaseLogger.log("3", null, null, "ShedulesInfo::" + schedulesInfo);
		return schedulesInfo.toString();
}	
}/*End class*/
