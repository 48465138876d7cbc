/*
 * Keeps one client's UserInfoBean on a stateful session bean and turns it into a database
 * connection through ConnDriver. A caller first stores the user with setUserInfo, or passes it to
 * the two-argument getConnection, and may also store a separate user id with setXTRAParamUser.
 * getConnection then refuses a null user, logs whether the two ids agree, and asks ConnDriver for
 * the connection. The constructor, ejbCreate and ejbActivate clear the stored user, so it has to
 * be set again after each of them. The actionHandler, actionHandlerTransform, confirm and postSave
 * overloads return an empty string, and the lookup methods return null.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Date;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateful;

import org.w3c.dom.Document;

/**
 * Stateful bean: userInfo, createId, activateId and XTRAParamUserId are instance fields kept
 * for one client across its calls until they are overwritten.
 */
@Stateful
public class ActionHandlerEJB implements ActionHandlerRemote ,ActionHandlerLocal{
	/**
	 * Supplies the login code and the user passed to ConnDriver in getConnection. It is null until
	 * a user is set, and it goes back to null on construction, in ejbCreate and in ejbActivate.
	 */
	private UserInfoBean userInfo = null;

	/**
	 * Built as "C" plus generateRandomString, and read only in log and exception messages next to
	 * activateId.
	 */
	public String createId = null;
	/**
	 * Stays null until ejbActivate stores "A" plus generateRandomString.
	 */
	public String activateId = null;
	/**
	 * getConnection compares this with the stored login code, ignoring case. While it is null the
	 * comparison is skipped.
	 */
	public String XTRAParamUserId = null; 
	
	/**
	 * Injected by the container when it creates the bean.
	 */
	@Resource
	private SessionContext cSessionContext;

	/**
	 * The log call runs before userInfo is assigned here, so it receives the field's initial null.
	 */
	public ActionHandlerEJB() {
		BaseLogger.log("2", userInfo, null, "ActionHandlerEJB Constructor ");
		this.userInfo = null;
		createId =  "C"+generateRandomString();
	}

	public UserInfoBean getUserInfo() {
		return this.userInfo;
	}

	/**
	 * The argument must not be null. The field is stored first, and the log line then calls
	 * getLoginCode on it, which throws a NullPointerException for null.
	 */
	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
		
		BaseLogger.log("2", userInfo, null, "ActionHandlerEJB.setUserInfo() : user Id : ["
				+ this.userInfo.getLoginCode() + "]\n"
				+ "Create Id [" + createId + "] ActivateId :[" + activateId + "]");
	}

	/**
	 * Stores the id that getConnection checks against the stored user's login code. A later call
	 * overwrites it.
	 */
	public void setXTRAParamUser(String userId) {
		XTRAParamUserId = userId;
	}
	
	/**
	 * Repeats the constructor's work, so any user set before this call is dropped and createId
	 * gets a new value.
	 */
	public void ejbCreate() {
		BaseLogger.log("2", userInfo, null, "ActionHandlerEJB Created ");
		this.userInfo = null;
		createId =  "C"+generateRandomString();
	}

	public void ejbRemove() {
	}

	/**
	 * Clears userInfo, so getConnection throws until setUserInfo is called again. It also gives
	 * activateId a new value.
	 */
	public void ejbActivate() {
		BaseLogger.log("2", userInfo, null, "ActionHandlerEJB.ejbActivate()");
		this.userInfo = null;
		activateId =  "A"+generateRandomString();
	}

	public void ejbPassivate() {
	}

	/**
	 * Every actionHandler, actionHandlerTransform, confirm and postSave overload in this class
	 * returns an empty string and reads none of its arguments or fields.
	 */
	public String actionHandler() throws RemoteException, ITMException {
		return "";
	}

	public String actionHandler(String actionType, String xmlString,String objContext, String xtraParams) throws RemoteException, ITMException {
		return "";
	}

	public String actionHandler(String actionType, String xmlValueString,String xmlPrevValueString, String objContext, String xtraParams) throws  RemoteException, ITMException {
		return "";
	}

	public String actionHandler(String tranID, String xtraParams,String forcedFlag) throws RemoteException, ITMException {
		return "";
	}

	public String actionHandlerTransform(String actionType, String xmlValueString,String sXMLValuesPrev, String objContext, String xtraParams,String selDataStr) throws  RemoteException, ITMException {
		return "";
	}
	
	public String actionHandler(String actionType,String xmlString, String objContext, String xtraParams,UserInfoBean userInfo) throws RemoteException, ITMException {
		return "";
	}
	
	public String actionHandler(String actionType, String xmlValueString,String xmlPrevValueString, String objContext, String xtraParams,UserInfoBean userInfo) throws RemoteException, ITMException {
		return "";
	}
	
	public String actionHandler(String tranID, String xtraParams,String forcedFlag, UserInfoBean userInfo) throws RemoteException, ITMException {
		return "";
	}
	
	public String actionHandlerTransform(String actionType, String xmlValueString,String sXMLValuesPrev, String objContext, String xtraParams,String selDataStr, UserInfoBean userInfo) throws  RemoteException, ITMException {
		return "";
	}

	public String confirm(String tranID, String xtraParams, String forcedFlag) throws RemoteException, ITMException {
		return "";
	}
	
	public String confirm(String tranID, String xtraParams, String forcedFlag, Connection conn) throws RemoteException, ITMException {
		return "";
	}

	public String confirm(String tranID, String xtraParams, String forcedFlag, UserInfoBean userInfo) throws RemoteException, ITMException {
		return "";
	}
	
	public String confirm(String tranID, String xtraParams, String forcedFlag, Connection conn, UserInfoBean userInfo) throws RemoteException, ITMException {
		return "";
	}

	public String postSave(String tranID, String xtraParams) throws RemoteException, ITMException {
		return "";
	}
	
	public String postSave(String tranID, String xtraParams, Connection conn) throws RemoteException, ITMException {
		return "";
	}

	public String postSave(String tranID, String xtraParams, UserInfoBean userInfo) throws RemoteException, ITMException {
		return "";
	}
	
	public String postSave(String tranID, String xtraParams, Connection conn, UserInfoBean userInfo) throws RemoteException, ITMException {
		return "";
	}

	/**
	 * The getConnection() method is used to establish a database connection
	 * for the user info currently set on this bean.
	 * @return conn
	 */
    public Connection getConnection() throws RemoteException, ITMException  {
		Connection conn = null;
		ConnDriver connDriver = new ConnDriver();
		try{
			
			
			// This ITMException is raised inside the try, so the catch below logs it and wraps it
			// in a second ITMException.
			if  (this.userInfo == null){
				BaseLogger.log("3", userInfo, null, " ActionHandlerEJB :: UserInfo is null :: So that creating connection using Driver....");				
				throw new ITMException(new Exception("UserInfo is null."));
			}
			
			// A differing id only prints the stack trace of a freshly built exception. Nothing is
			// thrown, and the connection is still made for the stored user. For example, an id of
			// "abc" against the login code "ABC" counts as equal and takes the else branch.
			if ( XTRAParamUserId != null && ! XTRAParamUserId.equalsIgnoreCase( this.userInfo.getLoginCode() ) ) {
				BaseLogger.log("3", userInfo, null, "ActionHandlerEJB.getConnection()");
				
				Exception exp = new Exception("createId : [" + createId + "] " + "ActivateId ["
						+ activateId + "]" + " UserInfo.userId ["
						+ this.userInfo.getLoginCode() + "] "
						+ "XTRAParam.UserId [" + XTRAParamUserId + "]");
				exp.printStackTrace();
			}
			else {
				BaseLogger.log("3", userInfo, null, "ActionHandlerEJB.getConnection() : userInfo.loginCode ["
						+ this.userInfo.getLoginCode() + "]" 
						+ " loginCode xtraParam [" + XTRAParamUserId + "]");	
			}
							
			// transDB is only logged here. ConnDriver receives the whole UserInfoBean.
			String transDB = this.userInfo.getTransDB();
			BaseLogger.log("3", userInfo, null, " ActionHandlerEJB getConnection :: transDB :: [" + transDB + "]");
			
			conn = connDriver.getConnectDB(this.userInfo);
				
			return conn;
		}catch (Exception e){
			BaseLogger.log("0", userInfo, null,"Exception : [ActionHandlerEJB][getConnection] :==>\n"+e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}
	}//getConnection()
    
    /**
     * The given user replaces the stored one and stays after this call returns. The no-argument
     * getConnection then does the work. A null user therefore ends in an ITMException wrapped
     * twice.
     */
    public Connection getConnection(String connFileName, UserInfoBean userInfo) throws RemoteException, ITMException  {

		Connection conn = null;
		try{
			this.userInfo = userInfo;
			conn = getConnection();
			return conn;
		}catch (Exception e){
			BaseLogger.log("0", userInfo, null,"Exception : [ActionHandlerEJB][getConnection] :==>\n"+e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}
	}//getConnection()
    /**
     * These lookup methods return null whatever their arguments.
     */
    public String getErrorString(String columnName, String msgNo, String userId)throws RemoteException, ITMException {
		return null;
	}
    public String getErrorString(String columnName, String msgNo, String userId, UserInfoBean userInfo)throws RemoteException, ITMException {
		return null;
	}
    public org.w3c.dom.Document parseString(String xmlstring)throws RemoteException, ITMException {
		return null;
	}
    public String getColumnValue(String colName, Document XML) throws RemoteException, ITMException {
		return null;
	}
    public String getColumnValue(String colName, Document XML, String keys) throws RemoteException, ITMException {
		return null;
	}

	/**
	 * Builds the text "hour-minute" followed by five characters drawn with Math.random from the
	 * 62-character alphabet. Because Math.random is below 1, floor(random * 62) always falls in
	 * 0..61. Neither part is padded, so at 9:05 a result looks like "9-5aB3xQ". Two calls in the
	 * same minute can give the same value.
	 */
	private static String generateRandomString() {
		
		String randomStr = "";
		char[] characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890abcdefghijklmnopqrstuvwxyz".toCharArray();
	    int cLen = characters.length;

	    for (int i=0; i<5; i++) {
	        int num = (int)Math.floor(Math.random() * cLen);
	        randomStr = randomStr + String.valueOf( characters[num] );
	    }
	    
	    // getHours and getMinutes read the JVM's default time zone from two separate Date objects.
	    String time = new Date().getHours() + "-" + new java.util.Date().getMinutes() ;
	    
	    randomStr = time + randomStr;
	    
	    return randomStr;
	}
}
