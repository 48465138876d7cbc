/*
 * Records one database connection's lifecycle (owner, target database, start and end times,
 * status, calling location and its statements) and keeps it in a shared cache reached through
 * InfinispanLocal, which is looked up once per class through JNDI. Callers fill the fields through
 * the constructor or setters, then call updateConnectionMonitorDetails. That call either stores
 * this object as a new cache entry, or merges end time and status into the cached record and
 * evicts it once the connection and all its statements are clean. toString renders the record and
 * its statements as an XML fragment, which WriteToLog gathers into a dump file.
 */
package ibase.system.config;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.webitm.ejb.InfinispanLocal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.naming.InitialContext;

public class ConnectionMonitor {
	
	private String userId;
	private String transDB;
	private Date startTime;
	private Date endTime;
	private String connectionId;
	private String status;
	private String clientIP;
	private String className;
	private String methodName;
	private int lineNo;
	private String stackTrace;
	/**
	 * Statements of this connection keyed by statement id; updateConnectionMonitorDetails scans
	 * the cached record's map, not this one, for a dirty statement.
	 */
	private HashMap<String,StatementMonitor> statementMap = new HashMap<String,StatementMonitor>();
	/**
	 * Per-instance formatter used only by toString for the start and end times.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat(CommonConstants.APPL_DATETIME_FORMAT);
	
	/**
	 * Shared by all instances; it stays null when CACHE_OPT is 0 or the lookup fails, and
	 * updateConnectionMonitorDetails then does nothing.
	 */
	static InfinispanLocal infinispanLocalObj=null;
	static Hashtable jndiProperties=null;
	static InitialContext ctx=null;
	static{
		// The lookup runs once at class load and only when caching is enabled; failures are logged
		// and not rethrown, so the class still loads.
		if(CommonConstants.CACHE_OPT !=0){
		try{
			// Set up the naming context
			jndiProperties = new Hashtable();
			jndiProperties.put("java.naming.factory.url.pkgs",
					"org.jboss.ejb.client.naming");
			ctx = new InitialContext(jndiProperties);
			infinispanLocalObj=(InfinispanLocal)ctx.lookup("ibase/InfinispanEJB/local");
			BaseLogger.log("3", null, null,"ConnectionMonitor infinispanLocalObj created.....");
		}catch(Exception e){			
			BaseLogger.log("0",null,null, "Exception in ConnectionMonitor static block:["+e.getMessage()+"]" );
			e.printStackTrace();
		}
		}
	}
	public ConnectionMonitor() {
		
	}
		
	/**
	 * statementMap starts empty here; statements are added through the map returned by
	 * getStatementMap.
	 */
	public ConnectionMonitor(String userId,String transDB, Date startTime, Date endTime,String connectionId,String status,String clientIP,String className,String methodName,int lineNo,String stackTrace) {	
		this.userId = userId;
		this.transDB=transDB;
		this.startTime=startTime;
		this.endTime=endTime;
		this.connectionId=connectionId;		
		this.status=status;
		this.clientIP = clientIP;
		this.className = className;
		this.methodName = methodName;
		this.lineNo = lineNo;
		this.stackTrace =stackTrace;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * Lower-case duplicates of getTransDB and setTransDB; both pairs read and write the same
	 * field.
	 */
	public String gettransDB() {
		return transDB;
	}

	public void settransDB(String transDB) {
		this.transDB = transDB;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}	
	

	public String getConnectionId() {
		return connectionId;
	}

	public void setConnectionId(String connectionId) {
		this.connectionId = connectionId;
	}

	/**
	 * Returns the live map, not a copy, so callers add statements to this record directly.
	 */
	public HashMap<String, StatementMonitor> getStatementMap() {
		return statementMap;
	}

	public void setStatementMap(HashMap<String, StatementMonitor> statementMap) {
		this.statementMap = statementMap;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	public String getClientIP() {
		return clientIP;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}	
	
	public String getTransDB() {
		return transDB;
	}

	public void setTransDB(String transDB) {
		this.transDB = transDB;
	}
	
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public int getLineNo() {
		return lineNo;
	}

	public void setLineNo(int lineNo) {
		this.lineNo = lineNo;
	}
	
	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}	
	/**
	 * Syncs this record into the cache keyed by connectionId: the first call for an id stores this
	 * object, and later calls copy endTime and status onto the cached record and then either evict
	 * it or store it again.
	 */
	public void updateConnectionMonitorDetails() {
		
		try{
			if(CommonConstants.CACHE_OPT !=0){
				if(infinispanLocalObj != null) {
					if (infinispanLocalObj.containsConnInfo(connectionId)) {
						ConnectionMonitor connenctionInfoObj=infinispanLocalObj.getConnInfo(connectionId);
						// Same reference as the cached record, so the two setters below change the
						// object returned by getConnInfo.
						ConnectionMonitor newConnenctionInfoObj=connenctionInfoObj;
						newConnenctionInfoObj.setEndTime(endTime);
						newConnenctionInfoObj.setStatus(status);
						if(connenctionInfoObj != null) {
							HashMap<String,StatementMonitor> stateMentMap=connenctionInfoObj.getStatementMap();
						
							Iterator<String> iterator = stateMentMap.keySet().iterator();
							// Starts as clean, so an empty statement map counts as clean; the
							// first dirty statement ends the scan.
							String statementStatus = "clean";
							String statementId="";
							StatementMonitor statementMonitor=null;			
							while (iterator.hasNext()) {  
								// This loop-local status only holds each statement's value; the
								// check after the loop reads the field status instead.
								String status = "";
								statementId=iterator.next();
								statementMonitor=stateMentMap.get(statementId);	
								if(statementMonitor!=null){
									status=statementMonitor.getStatus();
									if ("dirty".equalsIgnoreCase(status)) {
										statementStatus = "dirty";
										break;
									}
								}
								statementMonitor=null;
							} 
							// Eviction needs both the statements and this connection's own status
							// to be clean, compared ignoring case; e.g. status "clean" with
							// statements {s1: clean, s2: dirty} stops at s2 and stores the record
							// again, while status "clean" with no statements removes it.
							if("clean".equalsIgnoreCase(statementStatus) && "clean".equalsIgnoreCase(status) ){							
								infinispanLocalObj.remove(connectionId);
							}else{													
								infinispanLocalObj.putConnInfo(connectionId, newConnenctionInfoObj);
							}
							newConnenctionInfoObj=null;
							connenctionInfoObj=null;
							stateMentMap=null;
						}
					}else{										
						// First report for this id: the whole object, including its statement map,
						// becomes the cache entry.
						infinispanLocalObj.putConnInfo(connectionId, this);
					}					
				}
			}	
		
		}catch(Exception e){				
			// Cache errors are logged and swallowed, so callers never see a failure from this
			// method.
			BaseLogger.log("0",null,null, "Exception in updateConnectionMonitorDetails:["+e.getMessage()+"]" );
			e.printStackTrace();
		}
	
	}
	/**
	 * Builds a connectionDetails element with status, clientIP and connectionId attributes, one
	 * child element per field with its value in CDATA, then one statementDetails element per map
	 * entry wrapping that statement's own toString.
	 */
	@Override
	public String toString(){
		
		String startTime="";
		String endTime="";
				
		// Null dates render as empty text, while other null fields are concatenated and so appear
		// as the text null.
		if(this.startTime != null) {
			 startTime = dateFormat.format(this.startTime);           
		}
		if(this.endTime != null) {
			 endTime = dateFormat.format(this.endTime);   	  
		}		
	
		StringBuffer connectionMonitorDetailsBuf = new StringBuffer();
			connectionMonitorDetailsBuf.append("<connectionDetails status=\""+status+"\" "+"clientIP=\""+clientIP+"\" "+"connectionId=\""+connectionId+"\" >");			
			connectionMonitorDetailsBuf.append("<userId>");
				connectionMonitorDetailsBuf.append("<![CDATA["+userId+"]]>");
			connectionMonitorDetailsBuf.append("</userId>");
			connectionMonitorDetailsBuf.append("<transDB>");
			connectionMonitorDetailsBuf.append("<![CDATA["+transDB+"]]>");
		connectionMonitorDetailsBuf.append("</transDB>");
			connectionMonitorDetailsBuf.append("<startTime>");
				connectionMonitorDetailsBuf.append("<![CDATA["+startTime+"]]>");
			connectionMonitorDetailsBuf.append("</startTime>");
			connectionMonitorDetailsBuf.append("<endTime>");
				connectionMonitorDetailsBuf.append("<![CDATA["+endTime+"]]>");
			connectionMonitorDetailsBuf.append("</endTime>");
			connectionMonitorDetailsBuf.append("<className>");
				connectionMonitorDetailsBuf.append("<![CDATA["+className+"]]>");
			connectionMonitorDetailsBuf.append("</className>");
			connectionMonitorDetailsBuf.append("<methodName>");
				connectionMonitorDetailsBuf.append("<![CDATA["+methodName+"]]>");
			connectionMonitorDetailsBuf.append("</methodName>");
			connectionMonitorDetailsBuf.append("<lineNo>");
				connectionMonitorDetailsBuf.append("<![CDATA["+lineNo+"]]>");
			connectionMonitorDetailsBuf.append("</lineNo>");
			connectionMonitorDetailsBuf.append("<stackTrace>");
				connectionMonitorDetailsBuf.append("<![CDATA["+stackTrace+"]]>");
			connectionMonitorDetailsBuf.append("</stackTrace>");
		
			StatementMonitor monitor=null;			
			// HashMap order is unspecified, so statement elements may come out in any order.
			Set<String> setMap=statementMap.keySet();
			Iterator<String> iteratorMap=setMap.iterator();   
			String key = null;    
			
			while(iteratorMap.hasNext()){  				
				key = iteratorMap.next();  					
				monitor=statementMap.get(key);					
					connectionMonitorDetailsBuf.append("<statementDetails status=\""+monitor.getStatus()+"\" "+"statementId=\""+monitor.getStatementId()+"\" "+"statementType=\""+monitor.getStatementType()+"\" >");
					connectionMonitorDetailsBuf.append(monitor.toString());
					connectionMonitorDetailsBuf.append("</statementDetails>");
			}
		
		connectionMonitorDetailsBuf.append("</connectionDetails>");
		
		return connectionMonitorDetailsBuf.toString();
	}
 
}
