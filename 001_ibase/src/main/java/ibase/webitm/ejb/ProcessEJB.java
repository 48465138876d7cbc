package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.annotation.Resource;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.Stateful;

import org.w3c.dom.Document;

/**
 * Base class for accessing and implementing the business logic. It provides
 * the default process/getData methods and database access routines for
 * implementing the logic.
 */
@Stateful
public class ProcessEJB implements ProcessRemote, ProcessLocal {
	
	// DB name taken from CommonConstants.
	protected static String DB_NAME = null;
	private UserInfoBean userInfo = null;
	
	/**
	 * Returns whatever userInfo was last stored on this instance, which may be null before any
	 * setter has run.
	 */
	public UserInfoBean getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Runs once per bean instance the container creates. It fills the shared static DB_NAME, so
	 * every instance overwrites the same value with the current CommonConstants.DB_NAME.
	 */
	public ProcessEJB()
	{
		try
		{
			// Home setup runs only while TOMCAT_HOME is null or blank, so repeated construction
			// does not redo it once the value is set.
			if ( CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0)
			{
				CommonConstants.setIBASEHOME();
			}
			// Copied after the home setup because that call may be what fills
			// CommonConstants.DB_NAME.
			DB_NAME = CommonConstants.DB_NAME;
			// userInfo is always null at this point, since no setter can have run during
			// construction.
			BaseLogger.log("1", userInfo, null, "ProcessEJB ejbCreate called.........");
		}catch(Exception e)
		{
			// Any failure is logged and swallowed, so the bean is still created. In that case
			// DB_NAME may keep its previous value or stay null.
			BaseLogger.log("0", userInfo, null, "Exception :ProcessEJB :ejbCreate :==>" + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * SessionContext to get few Context details
	 */
	@Resource
	private SessionContext cSessionContext;

	/**
	 * Initializes the home directory if not set and takes the DB name.
	 */
	
	public void ejbCreate()
	{
		// Same steps as the constructor. An @Stateful bean gets no ejbCreate callback from the
		// container, so this runs only if something calls it directly.
		try
		{
			if ( CommonConstants.TOMCAT_HOME == null || CommonConstants.TOMCAT_HOME.trim().length() == 0)
			{
				CommonConstants.setIBASEHOME();
			}
			DB_NAME = CommonConstants.DB_NAME;
			BaseLogger.log("3", userInfo, null, "ProcessEJB ejbCreate called.........");
		}catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :ProcessEJB :ejbCreate :==>" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Removes the EJB
	 */
	@Remove
	public void remove()  {
	}

	/**
	 * This method and ejbPassivate are empty interface hooks that are not annotated as lifecycle
	 * callbacks.
	 */
	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	/**
	 * Base process method
	 * 
	 * @return result of the processing
	 * @exception RemoteException
	 *                if network related error exists
	 * @exception ITMException
	 *            if general error in execution
	 */
	public String process() throws RemoteException, ITMException {
		// Default implementation that subclasses override. The base always returns an empty
		// string, never null, and this holds for every process and getData overload below.
		return "";
	}

	/**
	 * Base process method for processing the data based on the comparison xml
	 * to existing child needs to be created, updated or deleted
	 * 
	 * @param dom
	 *            dommodel of xml containing data to be processed
	 * @param dom2
	 *            dommodel of xml containing data to be compared with
	 * @param transType
	 *            transaction type used for differentiation of behavior needed
	 * @param objContext
	 *            context for processing
	 * @return result of the processing
	 * @exception RemoteException
	 *                if network related error exists
	 * @exception ITMException
	 *            if general error in execution
	 */
	public String process(Document dom, Document dom2, String transType,String objContext) throws RemoteException, ITMException {
		// Returns an empty string without reading dom, dom2, transType or objContext.
		return "";
	}

	/**
	 * Base process method for processing the data
	 * 
	 * @param domStr
	 *            xml string containing data to be processed
	 * @param valueXmlString
	 *            xml string containing other extra data to be processed
	 * @param transType
	 *            transaction type used for differentiation of behavior needed
	 * @param objContext
	 *            context for processing
	 * @return data in xml string format
	 * @exception RemoteException
	 *                if network related error exists
	 * @exception ITMException
	 *            if general error in execution
	 */
	public String process(String domStr, String valueXmlString, String transType, String objContext) throws RemoteException,
			ITMException {
		// Returns an empty string without parsing either XML string.
		return "";
	}

	/**
	 * Base method for feteching the data
	 * 
	 * @param domStr
	 *            xml string containing primary key to be used by the fetch logic
	 * @param valueXmlString
	 *            xml string containing extra key details to be used by the fetch logic
	 * @param transType
	 *            transaction type used for differentiation of behavior needed
	 * @param objContext
	 *            context for generation
	 * @return data in xml string format
	 * @exception RemoteException
	 *                if network related error exists
	 * @exception ITMException
	 *            if general error in execution
	 */
	public String getData(String domStr, String valueXmlString, String transType,String objContext) throws RemoteException,
			ITMException {
		// Returns an empty string without using the key strings.
		return "";
	}

	/**
	 * Base method for feteching the data
	 * 
	 * @param dom
	 *            dommodel of xml containing data to be processed
	 * @param dom2
	 *            dommodel of xml containing data for lookup
	 * @param transType
	 *            transaction type used for differentiation of behavior needed
	 * @param objContext
	 *            context for generation
	 * @return data in xml string format
	 * @exception RemoteException
	 *                if network related error exists
	 * @exception ITMException
	 *            if general error in execution
	 */
	public String getData(Document dom, Document dom2, String transType,String objContext) throws RemoteException, ITMException {
		// Returns an empty string without reading either document.
		return "";
	}
	
	/**
	 * Base process method for processing the data based on the comparison xml
	 * to existing child needs to be created, updated or deleted
	 * 
	 * @param dom
	 *            dommodel of xml containing data to be processed
	 * @param dom2
	 *            dommodel of xml containing data to be compared with
	 * @param transType
	 *            transaction type used for differentiation of behavior needed
	 * @param objContext
	 *            context for processing
	 * @param userInfo
	 *            UserInfoBean object containing user detils like loginCode etc
	 * @return result of the processing
	 * @exception RemoteException
	 *                if network related error exists
	 * @exception ITMException
	 *            if general error in execution
	 */
	public String process(Document dom, Document dom2, String transType, String objContext, UserInfoBean userInfo) throws RemoteException, ITMException {
		// The userInfo parameter is not stored in the field here. Call setUserInfo first if
		// getConnection will be needed.
		return "";
	}

	/**
	 * Base process method for processing the data
	 * 
	 * @param domStr
	 *            xml string containing data to be processed
	 * @param valueXmlString
	 *            xml string containing other extra data to be processed
	 * @param transType
	 *            transaction type used for differentiation of behavior needed
	 * @param objContext
	 *            context for processing
	 * @param userInfo
	 *            UserInfoBean object containing user detils like loginCode etc
	 * @return data in xml string format
	 * @exception RemoteException
	 *                if network related error exists
	 * @exception ITMException
	 *            if general error in execution
	 */
	public String process(String domStr, String valueXmlString, String transType, String objContext, UserInfoBean userInfo) throws RemoteException,ITMException {
		// Returns an empty string, and the userInfo parameter is not stored.
		return "";
	}

	/**
	 * Base method for feteching the data
	 * 
	 * @param domStr
	 *            xml string containing primary key to be used by the fetch logic
	 * @param valueXmlString
	 *            xml string containing extra key details to be used by the fetch logic
	 * @param transType
	 *            transaction type used for differentiation of behavior needed
	 * @param objContext
	 *            context for generation
	 * @param userInfo
	 *            UserInfoBean object containing user detils like loginCode etc
	 * @return data in xml string format
	 * @exception RemoteException
	 *                if network related error exists
	 * @exception ITMException
	 *            if general error in execution
	 */
	public String getData(String domStr, String valueXmlString, String transType, String objContext, UserInfoBean userInfo) throws RemoteException,ITMException {
		// Returns an empty string, and the userInfo parameter is not stored.
		return "";
	}

	/**
	 * Base method for feteching the data
	 * 
	 * @param dom
	 *            dommodel of xml containing data to be processed
	 * @param dom2
	 *            dommodel of xml containing data for lookup
	 * @param transType
	 *            transaction type used for differentiation of behavior needed
	 * @param objContext
	 *            context for generation
	 * @param userInfo
	 *            UserInfoBean object containing user detils like loginCode etc
	 * @return data in xml string format
	 * @exception RemoteException
	 *                if network related error exists
	 * @exception ITMException
	 *            if general error in execution
	 */
	public String getData(Document dom, Document dom2, String transType, String objContext, UserInfoBean userInfo) throws RemoteException, ITMException {
		// Returns an empty string, and the userInfo parameter is not stored.
		return "";
	}

	/**
	 * Returns a DB connection created through ConnDriver for the current user info
	 * 
	 * @return connection reference
	 * @exception RemoteException
	 *                if network related error exists
	 * @exception ITMException
	 *            if general error in execution, or if user info is not set
	 */
	public Connection getConnection() throws RemoteException,ITMException {
		// The caller owns the returned connection and must close it, because nothing in this class
		// closes it.
		Connection conn = null;
		ConnDriver connDriver = new ConnDriver(); 
		try {

			// Requires userInfo to be set first. A null userInfo becomes an ITMException, which
			// the catch below wraps in a second ITMException.
			if (userInfo == null)
			{

				BaseLogger.log("3", userInfo, null, " ProcessEJB :: UserInfo is null :: So that creating connection using Driver....");
				
				throw new ITMException(new Exception("UserInfo is null."));

			} else {
				// transDB is read only for the log line. ConnDriver receives the whole userInfo
				// object.
				String transDB = userInfo.getTransDB();

				BaseLogger.log("3", userInfo, null, " ProcessEJB getConnection :: transDB :: [" + transDB + "]");
				
				conn = connDriver.getConnectDB(userInfo);
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null, "Exception : [ProcessEJB][getConnection] :==>\n" + e.getMessage());
			e.printStackTrace();
			// Every failure, whether a null userInfo or a driver error, reaches the caller as an
			// ITMException wrapping the cause.
			throw new ITMException(e);
		}
		return conn;
	}
	
	/**
	 * connFileName is ignored. The given userInfo replaces this instance's stored userInfo before
	 * the connection is made, so later calls on this instance see it too.
	 */
	public Connection getConnection(String connFileName, UserInfoBean userInfo) throws RemoteException, ITMException {

		Connection connection = null;
		
		try
		{
			this.userInfo = userInfo;
			// If userInfo is null, this call throws, and the ITMException is wrapped again by the
			// catch below.
			connection = this.getConnection();
		}catch(Exception e)
		{
			
			BaseLogger.log("0", userInfo, null, "Exception : [ProcessEJB][getConnection] :==>\n" + e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}
		return connection;
	}
}
