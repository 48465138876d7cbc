/*
 * Opens database connections from a named set of connection settings, either through a JDBC driver
 * or through a pooled data source looked up by name. Most overloads first call the inherited
 * setDatabaseVariable, which fills inherited fields: driver name, URL, credentials, autocommit
 * flag and the isPool switch. They then read those fields to pick which BaseDBConnection
 * constructor to call. The settings live on the instance, so each load overwrites the previous
 * one, and the xls overload also rewrites driver_url itself. Failures are logged with driver, URL
 * and user name (never the password) and rethrown unchanged.
 */
package ibase.system.config.jca;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;

import oracle.jdbc.OracleConnection;

/**
 * Holds no state of its own; every overload reads and writes the inherited settings fields, so two
 * calls on one instance see each other's loaded values.
 */
public class ConnDriverJCA extends ConnDriver{
	/**
	 * Sets the inherited settings to empty strings so they are non-null before any settings file
	 * is loaded, which matters for the UserInfoBean overload when it skips loading.
	 */
	public ConnDriverJCA(){
		data_source_name		= "";
		driver_name             = "";
		driver_url              = "";
		database_username		= "";
		database_password		= "";
		database_autocommit		= "";
	}
	/**
	 * @return Connection
	 * @throws Exception
	 */
	public Connection getConnectDB() throws Exception {

		Connection connection = null;

		try {
			// Uses "Driver" as the settings name, so this is the default connection; any failure
			// is logged a second time here after the inner overload's own logging.
			connection = getConnectDB("Driver");
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Connection Not Established");
			BaseLogger.log("0", null, null,"Exception: ConnDriver: getConnectDB: Generic Exception==>\n"+e);
			throw e;
		}
		
		return connection;
	}
	
	
	/**
	 * @param dataPropFileName
	 * @return Connection
	 * @throws Exception
	 * @throws SQLException
		 * General Purpose: This method is provide to get DB connection provide database proeperty file name param
		 * @param dataPropFileName -  Database Connection Property File name
		 * @return Connection object
		 * @throws Exception 
		 * @throws SQLException 
	 */
	public Connection getConnectDB( String dataPropFileName ) throws Exception {

		Connection connection = null;
		
		// Called outside the try, so an exception while loading settings skips the catch blocks
		// below and reaches the caller without the connection-failure log lines.
		setDatabaseVariable(dataPropFileName);
		try {

			BaseLogger.log("3", null, null, "Is Pool :" + this.isPool);
			// isPool was just set by setDatabaseVariable; false builds a direct driver connection
			// from the five settings, true takes one from the data source named in
			// data_source_name.
			if (! this.isPool) {
				connection = new BaseDBConnection(
						this.driver_name,
						this.driver_url,
						this.database_username,
						this.database_password,
						this.database_autocommit);
			}else{
				BaseLogger.log("3", null, null, "Datasource Name :" + this.data_source_name);
				connection = new BaseDBConnection(
										data_source_name,
										this.database_autocommit);
			}
		} catch (ClassNotFoundException cfe ) {
				// Each catch logs the settings that were tried and rethrows the same exception
				// object, so callers still see the original type (ClassNotFoundException,
				// SQLException or other).
				BaseLogger.log( "0", null, null, "Connection Not Established([" + this.driver_name + "][" + this.driver_url + "][" +this.database_username+ "] ?????????" );
				BaseLogger.log( "0", null, null, "Exception: ConnDriver: getConnectDB(String): Class Not Found==>\n" + cfe );
				cfe.printStackTrace();
				throw cfe;
		} catch (SQLException sqle ) {
			BaseLogger.log( "0", null, null, "Connection Not Established([" + this.driver_name + "][" + this.driver_url + "][" +this.database_username+ "] ?????????" );
			BaseLogger.log( "0", null, null, "Exception: ConnDriver: getConnectDB(String): SQLException==>\n" + sqle );
			sqle.printStackTrace();
			throw sqle;
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Connection Not Established([" + this.driver_name + "][" + this.driver_url + "][" +this.database_username+ "] ?????????");
			BaseLogger.log("0", null, null,"Exception: ConnDriver: getConnectDB(String): Generic Exception==>\n"+e);
			e.printStackTrace();
			throw e;
		}
		BaseLogger.log("2", null, null, "Connection Established");
		return connection;
	}
	
	/**
	 * logLevel is not read. When isPool is true the connection is taken from the data source.
	 */
	public Connection getConnectDB( String dataPropFileName,int logLevel ) throws Exception {

		Connection connection = null;

		
		setDatabaseVariable(dataPropFileName);
		try {

			// Same choice as the one-argument overload; it differs only in skipping the isPool
			// debug log and in having a single catch for every exception type.
			if (! this.isPool) {
				connection = new BaseDBConnection(
						this.driver_name,
						this.driver_url,
						this.database_username,
						this.database_password,
						this.database_autocommit);
			}
			else {
				connection = new BaseDBConnection(
						data_source_name,
						this.database_autocommit);
			}
		}  catch (Exception e) {
			BaseLogger.log("0", null, null, "Connection Not Established([" + this.driver_name + "][" + this.driver_url + "][" +this.database_username+ "] ?????????");
			BaseLogger.log("0", null, null,"Exception: ConnDriver: getConnectDB( String ): Generic Exception==>\n"+e);
			e.printStackTrace();
			throw e;
		}
		BaseLogger.log("2", null, null, "Connection Established");
		return connection;
	}
	
	/**
	 * Passes the extra data_pstmtSupported setting and the isInMemory flag to BaseDBConnection.
	 */
	public Connection getConnectDB( String dataPropFileName, boolean isInMemory ) throws Exception {

		Connection connection = null;

		setDatabaseVariable(dataPropFileName);
		try {

			// Only the non-pool case is handled; with isPool true no connection is built, the
			// method still logs "Connection Established" and returns null.
			if (! this.isPool) {
				connection = new BaseDBConnection(
						this.driver_name,
						this.driver_url,
						this.database_username,
						this.database_password,
						this.database_autocommit,
						this.data_pstmtSupported,
						isInMemory);
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Connection Not Established for inMemory ([" + this.driver_name + "][" + this.driver_url + "][" +this.database_username+ "] ?????????" );
			BaseLogger.log("0", null, null, "Exception: ConnDriver: getConnectDB( dataPropFileName, isInMemory): Generic Exception==>\n" + e );
			e.printStackTrace();
			throw e;
		}
		BaseLogger.log("2", null, null, "Connection Established");
		return connection;
	}
	
	
	/**
	 * Besides loading settings, this overload replaces driver_url on the instance with the
	 * substituted URL, so the field no longer holds the "[?]" placeholder after a non-pool call.
	 */
	public Connection getConnectDB(String dbPropFileName, String xlsFileName) throws Exception
	{
		/**
		 * General Purpose: This method is provide to get DB connection provide db property file name
		 * 					and file name(xlsFIle) for make dns entry.
		 * @param dbPropFileName : database property file name
		 * @param xlsFileName    : file name
		 *
		 * @return Connection 	 : Database Connection Object
		 *
		 * @throws Exception
		 * @throws SQLException 
		 */
		
		Connection connection = null;
		
		this.setDatabaseVariable(dbPropFileName);
		try
		{
			BaseLogger.log("3", null, null, "----------- ConnDriver::getConnectDB : dbPropFileName["+dbPropFileName+"]");
			BaseLogger.log("3", null, null, "----------- ConnDriver::getConnectDB :this.driver_url :["+this.driver_url+"]");
			BaseLogger.log("3", null, null, "----------- ConnDriver::getConnectDB : xlsFileName["+xlsFileName+"]");

			if(!this.isPool){
				// Stays empty when J2EE_VERSION is neither "1" nor "2", so the path becomes the
				// separator plus the file name, e.g. "/a.xls".
				String dirName="";
				if(CommonConstants.J2EE_VERSION.equals("1")){
					// Strips two levels off the upload path: with UPLOAD_LOC "/opt/app" the file
					// is "/opt/app/webapps/ibase", its parent file "/opt/app/webapps", and
					// getParent gives "/opt/app".
					dirName = new File(CommonConstants.UPLOAD_LOC+File.separator+"webapps"+File.separator+"ibase").getParentFile().getParent();
					BaseLogger.log("3", null, null,"dirName["+dirName+"]");
				}else if(CommonConstants.J2EE_VERSION.equals("2")){
					// The File is turned back into a string by concatenation, so JBOSSHOME
					// "/srv/jb" gives "/srv/jb/dump".
					dirName = new File(CommonConstants.JBOSSHOME)+File.separator+"dump";
				}
				String xlsFilePath = dirName + File.separator + xlsFileName;
				BaseLogger.log("3", null, null, "----------- ConnDriver::getConnectDB : xlsFilePath["+xlsFilePath+"]");

				// Substitute the "[?]" placeholder in the driver URL with the file path
				StringBuffer driverURLBuff = new StringBuffer(this.driver_url);
				// indexOf returns -1 when the URL has no "[?]", and StringBuffer.replace then
				// throws StringIndexOutOfBoundsException; the catch below logs it and the method
				// rethrows it. Only the first "[?]" is replaced, so "jdbc:x:[?]" with path
				// "/d/a.xls" becomes "jdbc:x:/d/a.xls".
				driverURLBuff.replace((this.driver_url).indexOf("[?]"), (this.driver_url).indexOf("[?]") + 3, xlsFilePath);

				// Written back to the field, so the catch blocks below log the substituted URL
				// rather than the placeholder form.
				this.driver_url = driverURLBuff.toString();

	               connection = new BaseDBConnection( this.driver_name,
					                            this.driver_url,
					                            this.database_username,
					                            this.database_password,
					                            this.database_autocommit);
			}
			else{
				// In pool mode xlsFileName is only logged; the data source connection does not use
				// it.
				connection = new BaseDBConnection(
									 data_source_name,
									 this.database_autocommit);
			}
		}
		catch(ClassNotFoundException cfe)
		{
			BaseLogger.log("0", null, null, "Connection Not Established([" + this.driver_name + "][" + this.driver_url + "][" +this.database_username+ "] ?????????");
			BaseLogger.log("0", null, null, "Exception: ConnDriver: getConnectDB(String): Class Not Found==>\n" + cfe);
			// Unlike the other catches in this class, this one and the generic catch below skip
			// printStackTrace and only log and rethrow.
			throw cfe;
		}
		catch (SQLException sqle ) 
		{
			BaseLogger.log( "0", null, null, "Connection Not Established([" + this.driver_name + "][" + this.driver_url + "][" +this.database_username+ "] ?????????" );
			BaseLogger.log( "0", null, null, "Exception: ConnDriver: getConnectDB(String): SQLException==>\n" + sqle );
			sqle.printStackTrace();
			throw sqle;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null, "Connection Not Established([" + this.driver_name + "][" + this.driver_url + "][" +this.database_username+ "] ?????????");
			BaseLogger.log("0", null, null,"Exception: ConnDriver: getConnectDB(String): Generic Exception==>\n"+e);
			throw e;
		}
		
		BaseLogger.log("2", null, null, "Connection Established");
		
		return connection;
	}
	
	// Gets a connection specific to Oracle.
	public OracleConnection getOracleConnection( String dataPropFileName) throws Exception {
		OracleConnection oracleConnection = null;		
		// Loads the same settings as getConnectDB; only driver_url, credentials, isPool and
		// data_source_name are read by this method.
		setDatabaseVariable(dataPropFileName);
		try {
			BaseLogger.log("2", null, null,"Creating Oracle connection for pool ["+ this.isPool+"]");
			if (! this.isPool) {
				// The cast fails with ClassCastException if the driver does not return an
				// OracleConnection; the generic catch then logs and rethrows it.
				oracleConnection = (oracle.jdbc.OracleConnection) DriverManager.getConnection(this.driver_url, this.database_username, this.database_password);
			}else{
				BaseLogger.log("3", null, null,"dataSourceName ["+ this.data_source_name +"]");
				Context ctx = new InitialContext();				
				// The settings value is prefixed with "java:/" for the JNDI lookup, so
				// data_source_name "MyDS" is looked up as "java:/MyDS".
				javax.sql.DataSource ds = (javax.sql.DataSource)ctx.lookup("java:/"+this.data_source_name);				
				// Casting to the JBoss JCA wrapper type is what allows getUnderlyingConnection to
				// reach the physical connection below; a data source returning another connection
				// type fails here with ClassCastException.
				org.jboss.jca.adapters.jdbc.WrappedConnection wConnection = (org.jboss.jca.adapters.jdbc.WrappedConnection)ds.getConnection();
				// The returned object wraps the physical Oracle connection taken out of the pool
				// wrapper, so autocommit is switched off on that underlying connection; closing it
				// closes the pool wrapper, which hands the connection back to the pool.
				oracleConnection = new oracle.jdbc.OracleConnectionWrapper((oracle.jdbc.OracleConnection) wConnection.getUnderlyingConnection()) {
					public void close() throws SQLException { wConnection.close(); }
				};
				// Only the pool branch forces autocommit off; the driver branch keeps the driver's
				// default and database_autocommit is not read by this method.
				oracleConnection.setAutoCommit(false);
				BaseLogger.log("3", null, null, "oracleConnection establish....");
			}
		} catch (SQLException sqle) {
			BaseLogger.log("0", null, null, "Connection Not Established([" + this.driver_name + "][" + this.driver_url + "][" + this.database_username + "] ?????????");
			BaseLogger.log("0", null, null,"Exception: ConnDriver: getConnectDB(String,boolean): SQLException==>\n" + sqle);
			sqle.printStackTrace();
			throw sqle;
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Connection Not Established([" + this.driver_name + "][" + this.driver_url + "][" + this.database_username + "] ?????????");
			BaseLogger.log("0", null, null, "Exception: ConnDriver: getConnectDB(String,boolean): Generic Exception==>\n"+ e);
			e.printStackTrace();
			throw e;
		}
		// Logged for both branches once the connection is obtained; a failure never reaches this
		// line because every catch rethrows.
		BaseLogger.log("2", null, null,"Connection Established for OracleConnection...");

		return oracleConnection;
	}
	
	public Connection getConnectDB(UserInfoBean userInfo) throws Exception
	{
			Connection connection = null;
			
			
			
			// Takes the settings name from the user's transaction database value instead of a
			// parameter.
			String dataPropFileName = userInfo.getTransDB();
			
			// A null, blank or literal "null" value skips loading, so the connection is built from
			// whatever settings this instance already holds, which are the constructor's empty
			// strings if nothing was loaded before.
			if( dataPropFileName != null && dataPropFileName.trim().length() > 0 && !"null".equalsIgnoreCase(dataPropFileName) ){
				setDatabaseVariable(dataPropFileName);
			}
			try{
				
				if(! this.isPool)
				{
					// The userInfo is passed to both BaseDBConnection constructors, unlike the
					// other overloads.
					connection = new BaseDBConnection( this.driver_name,
													   this.driver_url, 
													   this.database_username, 
													   this.database_password, 
													   this.database_autocommit, 
													   userInfo);
				}else{
					// Uses data_source_name as left by the last settings load, which may come from
					// an earlier call on this instance when loading was skipped above.
					connection = new BaseDBConnection(
										 this.data_source_name, 
										 this.database_autocommit,
										 userInfo);
				}
			} catch (ClassNotFoundException cfe ) {
					BaseLogger.log( "0", null, null, "Connection Not Established([" + this.driver_name + "][" + this.driver_url + "][" +this.database_username+ "] ?????????" );
					BaseLogger.log( "0", null, null, "Exception: ConnDriver: getConnectDB(String): Class Not Found==>\n" + cfe );
					cfe.printStackTrace();
					throw cfe;
			} catch (SQLException sqle ) {
				BaseLogger.log( "0", null, null, "Connection Not Established([" + this.driver_name + "][" + this.driver_url + "][" +this.database_username+ "] ?????????" );
				BaseLogger.log( "0", null, null, "Exception: ConnDriver: getConnectDB(String): SQLException==>\n" + sqle );
				sqle.printStackTrace();
				throw sqle;
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Connection Not Established([" + this.driver_name + "][" + this.driver_url + "][" +this.database_username+ "] ?????????");
				BaseLogger.log("0", null, null,"Exception: ConnDriver: getConnectDB(String): Generic Exception==>\n"+e);
				e.printStackTrace();
				throw e;
			}
			// Reached only when no exception was thrown; every catch above rethrows, so a failed
			// attempt never returns a null connection from this overload.
			BaseLogger.log("2", null, null, "Connection Established");
			return connection;
		
	}
	
	
	
	
}
