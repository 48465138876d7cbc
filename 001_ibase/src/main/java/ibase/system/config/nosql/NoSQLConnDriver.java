/*
 * Supplies NoSQL connections: the inherited setDatabaseVariable runs on the given properties name,
 * then the URL, user name and password fields go with the database kind to NoSQLDriverManager,
 * which builds a MongoDB connection or returns null.
 */
package ibase.system.config.nosql;

import ibase.system.config.ConnDriver;
import ibase.system.config.resource.NoSQLConnection;
import ibase.system.config.resource.NoSQLDriverManager;

public class NoSQLConnDriver extends ConnDriver
{
	public NoSQLConnDriver()
	{
		data_source_name		= "";
		driver_name			= "";	  
		driver_url			= ""; 
		database_username	= ""; 
		database_password	= "";
		database_autocommit	= ""; 
	}

	public NoSQLConnection getConnectNoSQLDB(String dataPropFileName, String noSQLDB) throws Exception
	{
		NoSQLConnection connection = null;
		setDatabaseVariable(dataPropFileName);
		connection = NoSQLDriverManager.getConnection(noSQLDB,driver_url,database_username,database_password);
	   	return connection;
	}
}
