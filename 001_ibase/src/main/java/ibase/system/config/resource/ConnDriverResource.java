/*
 * Opens JDBC connections from named database properties: each method first calls the inherited
 * setDatabaseVariable, then, by the inherited isPool flag, builds a BaseDBConnection either from
 * the driver fields or from the data source name alone. The overloads differ in what they add: a
 * fixed properties name, a spreadsheet path spliced into the driver URL, a user bean passed
 * through, or a physical Oracle connection taken from a JNDI data source. The driver fields are
 * instance state shared by every call, so two calls on one instance with different properties
 * names overwrite each other's settings.
 */
package ibase.system.config.resource;

import ibase.system.config.ConnDriver;
import ibase.utility.UserInfoBean;

import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;

import org.jboss.resource.adapter.jdbc.WrappedConnection;

public class ConnDriverResource extends ConnDriver
{
	/**
	 * Starts every connection field as an empty string rather than null, so a log line written
	 * before setDatabaseVariable runs shows empty brackets instead of the text null.
	 */
	public ConnDriverResource()
	{
		data_source_name		= "";
		driver_name			= "";	  
		driver_url			= ""; 
		database_username	= ""; 
		database_password	= "";
		database_autocommit	= ""; 
	}

	public java.sql.Connection getConnectDB() throws Exception
	{
		java.sql.Connection connection	= null;
		try
		{
			// Uses the fixed properties name "Driver"; a failure is logged once by the overload
			// and again here, then rethrown unchanged.
			connection = getConnectDB("Driver");
		}
		catch(Exception e)
		{
			ibase.utility.BaseLogger.log("0",null,null,"Connection Not Established");
			ibase.utility.BaseLogger.log("0",null,null,"Exception: ConnDriver: getConnectDB: Generic Exception==>\n"+e);
			throw e;
		}				
	   	return connection;
	}

	public java.sql.Connection getConnectDB(String dataPropFileName)throws Exception
	{		
		java.sql.Connection connection	= null;
		// Runs outside the try, so a failure while loading the properties skips this method's
		// logging and reaches the caller directly; the same holds in the other overloads.
		setDatabaseVariable(dataPropFileName);
	   	try
	   	{
			ibase.utility.BaseLogger.log("0",null,null,"Is Pool :"+isPool);
	   		// Non-pooled connections use the driver class, URL, user, password and autocommit
	   		// setting; pooled ones use only the data source name and autocommit setting, and the
	   		// credentials are ignored.
	   		if(!isPool)
	   		{
	   			connection = new ibase.system.config.jca.BaseDBConnection(driver_name, driver_url, database_username, database_password, database_autocommit);
	   		}
	   		else
	   		{
	   			// Logs the data source name before the pooled connection is built, so a failed
	   			// lookup can be matched to its name.
	   			ibase.utility.BaseLogger.log("3",null,null,"Datasource Name :"+data_source_name);
	   			connection = new ibase.system.config.jca.BaseDBConnection(data_source_name, database_autocommit);
	   		}
	   	}
	   	catch(ClassNotFoundException cfe)
	   	{
	   		// Each catch logs the driver name, URL and user name of the failed attempt and
	   		// rethrows the same exception object, so callers see its original type; the narrower
	   		// catches come first so each type gets its own message.
	   		ibase.utility.BaseLogger.log("0",null,null,"Connection Not Established(["+driver_name+"]["+driver_url+"]["+database_username+"] ?????????");
	   		ibase.utility.BaseLogger.log("0",null,null,"Exception: ConnDriver: getConnectDB(String): Class Not Found==>\n"+cfe);
			cfe.printStackTrace();
	   		throw cfe;
	   	}
	   	catch(SQLException sqle)
	   	{
	   		ibase.utility.BaseLogger.log("0",null,null,"Connection Not Established(["+driver_name+"]["+driver_url+"]["+database_username+"] ?????????");
	   		ibase.utility.BaseLogger.log("0",null,null,"Exception: ConnDriver: getConnectDB(String): SQLException==>\n"+sqle);
			sqle.printStackTrace();
			throw sqle;
	   	}
	   	catch(Exception e)
	   	{
	   		ibase.utility.BaseLogger.log("0",null,null,"Connection Not Established(["+driver_name+"]["+driver_url+"]["+database_username+"] ?????????");
	   		ibase.utility.BaseLogger.log("0",null,null,"Exception: ConnDriver: getConnectDB(String): Generic Exception==>\n"+e);
			e.printStackTrace();
			throw e;
	   	}
	   	// Reached only when no exception was thrown.
	   	ibase.utility.BaseLogger.log("2",null,null,"Connection Established");
	   	return connection;   	
	}   
   
    /**
     * logLevel is never read; when isPool is true the connection is taken from the data source.
     */
    public java.sql.Connection getConnectDB(String dataPropFileName,int logLevel) throws Exception
    {		
	   	java.sql.Connection connection	= null;
		setDatabaseVariable(dataPropFileName);
	   	try
	   	{
	   		// Same choice as the single-argument overload, but every failure goes to one generic
	   		// catch.
	   		if(!isPool)
	   		{
	   			connection = new ibase.system.config.jca.BaseDBConnection(driver_name, driver_url, database_username, database_password, database_autocommit);
	   		}
	   		else
	   		{
	   			connection = new ibase.system.config.jca.BaseDBConnection(data_source_name, database_autocommit);
	   		}
	   	}
	   	catch(Exception e)
	   	{
	   		ibase.utility.BaseLogger.log("0",null,null,"Connection Not Established(["+driver_name+"]["+driver_url+"]["+database_username+"] ?????????");
	   		ibase.utility.BaseLogger.log("0",null,null,"Exception: ConnDriver: getConnectDB( String ): Generic Exception==>\n"+e);
			e.printStackTrace();
			throw e;
	   	}
	   	ibase.utility.BaseLogger.log("2",null,null,"Connection Established");
	   	return connection;
    }
    /**
     * As in the other overloads, failures here are logged and rethrown to the caller.
     */
    public java.sql.Connection getConnectDB(String dbPropFileName, String xlsFileName) throws Exception
	{		
		java.sql.Connection connection	= null;
		setDatabaseVariable(dbPropFileName);
	   	try
	   	{
	   		ibase.utility.BaseLogger.log("3",null,null,"----------- ConnDriver::getConnectDB : dbPropFileName["+dbPropFileName+"]");
	   		ibase.utility.BaseLogger.log("3",null,null,"----------- ConnDriver::getConnectDB :this.driver_url :["+driver_url+"]");
	   		ibase.utility.BaseLogger.log("3",null,null,"----------- ConnDriver::getConnectDB : xlsFileName["+xlsFileName+"]");
	   		// In pooled mode the spreadsheet name is not used and the data source's own target is
	   		// opened.
	   		if(!isPool)
	   		{ 
					String dirName = "";
				// For "1" the directory is UPLOAD_LOC taken back through webapps/ibase, e.g.
				// "/opt/srv" gives "/opt/srv/webapps/ibase", whose parent's parent is "/opt/srv";
				// for "2" it is JBOSSHOME plus dump; for any other value it stays empty, and the
				// path becomes just the separator and file name, e.g. "/book.xls".
				if(ibase.utility.CommonConstants.J2EE_VERSION.equals("1"))
				{
					dirName = new java.io.File(ibase.utility.CommonConstants.UPLOAD_LOC+java.io.File.separator+"webapps"+java.io.File.separator+"ibase").getParentFile().getParent();
					ibase.utility.BaseLogger.log("3",null,null,"dirName["+dirName+"]");
				}
				else if(ibase.utility.CommonConstants.J2EE_VERSION.equals("2"))
				{
					dirName = new java.io.File(ibase.utility.CommonConstants.JBOSSHOME)+java.io.File.separator+"dump";	   			
				}
				String xlsFilePath = dirName + java.io.File.separator + xlsFileName;
				ibase.utility.BaseLogger.log("3",null,null,"----------- ConnDriver::getConnectDB : xlsFilePath["+xlsFilePath+"]");
				// the "[?]" placeholder in the driver URL is replaced by the spreadsheet path
				StringBuffer driverURLBuff = new StringBuffer(driver_url);
				// If the URL has no "[?]", indexOf returns -1 and replace throws, which the
				// generic catch logs and rethrows; the rewritten driver_url also replaces the field, so a
				// later call on this object finds no placeholder.
				driverURLBuff.replace(driver_url.indexOf("[?]"), driver_url.indexOf("[?]")+3 , xlsFilePath);
				// Worked example: driver_url "jdbc:x:[?]" with path "/opt/srv/a.xls" finds "[?]"
				// at index 7, replaces characters 7 to 10 and yields "jdbc:x:/opt/srv/a.xls".
				driver_url = driverURLBuff.toString();
   				connection = new ibase.system.config.jca.BaseDBConnection(driver_name, driver_url, database_username, database_password, database_autocommit);
	   		}
	   		else
	   		{
	   			connection = new ibase.system.config.jca.BaseDBConnection(data_source_name, database_autocommit);
	   		}
	   	}
	   	catch(ClassNotFoundException cfe)
	   	{
	   		ibase.utility.BaseLogger.log("0",null,null,"Connection Not Established(["+driver_name+"]["+driver_url+"]["+database_username+"] ?????????");
	   		ibase.utility.BaseLogger.log("0",null,null,"Exception: ConnDriver: getConnectDB(String): Class Not Found==>\n"+cfe);
	   		throw cfe;
	   	}
	   	catch(SQLException sqle)
	   	{
	   		ibase.utility.BaseLogger.log("0",null,null,"Connection Not Established(["+driver_name+"]["+driver_url+"]["+database_username+"] ?????????");
	   		ibase.utility.BaseLogger.log("0",null,null,"Exception: ConnDriver: getConnectDB(String): SQLException==>\n"+sqle);
			sqle.printStackTrace();
			throw sqle;
	   	}
	   	catch(Exception e)
	   	{
	   		ibase.utility.BaseLogger.log("0",null,null,"Connection Not Established(["+driver_name+"]["+driver_url+"]["+database_username+"] ?????????");
	   		ibase.utility.BaseLogger.log("0",null,null,"Exception: ConnDriver: getConnectDB(String): Generic Exception==>\n"+e);
	   		throw e;
	   	}
	   	ibase.utility.BaseLogger.log("2",null,null,"Connection Established");
	   	return connection;   	
   }
	/**
	 * Returns the vendor connection rather than the pool's wrapper (pooled, in a wrapper of the
	 * vendor's own whose close hands it back to the pool), for code that needs Oracle-specific calls.
	 */
	public OracleConnection getOracleConnection(String dataPropFileName) throws Exception
	{		
		OracleConnection oracleConnection =null;
		setDatabaseVariable(dataPropFileName);
		try
		{
				ibase.utility.BaseLogger.log("3",null,null,"Creating Oracle connection for pool ["+isPool+"]");
				
				// DriverManager must find a driver for driver_url on its own, since driver_name is
				// not used here; the result is cast to OracleConnection, so a connection from
				// another driver fails with a ClassCastException in the generic catch, and
				// autocommit is left as the driver opens it.
				if(!isPool)
				{
					oracleConnection = (oracle.jdbc.OracleConnection)java.sql.DriverManager.getConnection(driver_url,database_username, database_password);
				}
				else
				{
					ibase.utility.BaseLogger.log("3",null,null,"dataSourceName ["+data_source_name+"]");
					Context ctx  = new InitialContext();
					// The name is looked up under the "java:/" prefix, e.g. data_source_name
					// "AppDS" gives "java:/AppDS"; the pooled connection must be a JBoss
					// WrappedConnection or the cast throws.
					DataSource ds =(DataSource) ctx.lookup("java:/"+data_source_name);
					WrappedConnection wConnection =(WrappedConnection) ds.getConnection();
					// The caller works on the physical connection, wrapped so that closing it closes
					// the pool wrapper, which hands the connection back to the pool; autocommit is
					// then turned off, ignoring database_autocommit.
					oracleConnection = new oracle.jdbc.OracleConnectionWrapper((oracle.jdbc.OracleConnection)wConnection.getUnderlyingConnection()) {
						public void close() throws SQLException { wConnection.close(); }
					};
					oracleConnection.setAutoCommit(false);
					ibase.utility.BaseLogger.log("3",null,null,"oracleConnection establish....");
				}
		}
		catch(SQLException sqle)
		{
			 ibase.utility.BaseLogger.log("0",null,null,"Connection Not Established(["+driver_name+"]["+driver_url+"]["+database_username+"] ?????????");
			 ibase.utility.BaseLogger.log("0",null,null,"Exception: ConnDriver: getConnectDB(String,boolean): SQLException==>\n"+sqle);
			 sqle.printStackTrace();
			 throw sqle;
		}
		catch(Exception e)
		{
			ibase.utility.BaseLogger.log("0",null,null,"Connection Not Established(["+driver_name+"]["+driver_url+"]["+database_username+"] ?????????");
			ibase.utility.BaseLogger.log("0",null,null,"Exception: ConnDriver: getConnectDB(String,boolean): Generic Exception==>\n"+e);
			e.printStackTrace();
			throw e;
		}
		ibase.utility.BaseLogger.log("2",null,null,"Connection Established for OracleConnection...");
		return oracleConnection;
	}
	//@param userInfo:UserInfoBean
	public java.sql.Connection getConnectDB(UserInfoBean userInfo)throws Exception
	{		
		java.sql.Connection connection	= null;
		// The transaction database name from the bean chooses the properties; a null userInfo
		// throws here, before any logging.
		String dataPropFileName=userInfo.getTransDB();
		// When the name is null, blank or the text "null", setDatabaseVariable is skipped and the
		// fields keep what an earlier call or the constructor's empty strings left.
		if(dataPropFileName != null && dataPropFileName.trim().length() > 0 && !"null".equalsIgnoreCase(dataPropFileName))
			setDatabaseVariable(dataPropFileName);
		try
	   	{			
	   		if(!isPool)
	   		{
	   			// The bean is handed to the connection along with the same settings the other
	   			// overloads use.
	   			connection = new ibase.system.config.jca.BaseDBConnection(driver_name, driver_url, database_username, database_password, database_autocommit,userInfo);
	   		}
	   		else
	   		{
	   			ibase.utility.BaseLogger.log("3",null,null,"Datasource Name :"+data_source_name);
	   			connection = new ibase.system.config.jca.BaseDBConnection(data_source_name, database_autocommit,userInfo);
	   		}
	   	}
	   	catch(ClassNotFoundException cfe)
	   	{
	   		ibase.utility.BaseLogger.log("0",null,null,"Connection Not Established(["+driver_name+"]["+driver_url+"]["+database_username+"] ?????????");
	   		ibase.utility.BaseLogger.log("0",null,null,"Exception: ConnDriver: getConnectDB(String): Class Not Found==>\n"+cfe);
			cfe.printStackTrace();
	   		throw cfe;
	   	}
	   	catch(SQLException sqle)
	   	{
	   		ibase.utility.BaseLogger.log("0",null,null,"Connection Not Established(["+driver_name+"]["+driver_url+"]["+database_username+"] ?????????");
	   		ibase.utility.BaseLogger.log("0",null,null,"Exception: ConnDriver: getConnectDB(String): SQLException==>\n"+sqle);
			sqle.printStackTrace();
			throw sqle;
	   	}
	   	catch(Exception e)
	   	{
	   		ibase.utility.BaseLogger.log("0",null,null,"Connection Not Established(["+driver_name+"]["+driver_url+"]["+database_username+"] ?????????");
	   		ibase.utility.BaseLogger.log("0",null,null,"Exception: ConnDriver: getConnectDB(String): Generic Exception==>\n"+e);
			e.printStackTrace();
			throw e;
	   	}
	   	ibase.utility.BaseLogger.log("2",null,null,"Connection Established");
	   	return connection;
	}
}
