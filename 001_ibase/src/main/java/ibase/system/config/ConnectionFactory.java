package ibase.system.config;

import ibase.utility.BaseException;
import ibase.utility.BaseLogger;

import java.sql.Connection;
import java.util.HashMap;

/**
* This class maps a driver file name to its connection object
*/

public class ConnectionFactory
{
	/**
	 * The lazy creation in getConnectionFactory has no synchronization, so concurrent first calls
	 * may each build their own instance.
	 */
	private static ConnectionFactory CONNECTION_FACTORY = null;
	HashMap driverFileConnectionMap ;

	private ConnectionFactory()
	{
		BaseLogger.log("2",null,null,"ConnectionFactory Invoked");
		driverFileConnectionMap = new HashMap();
	}


	public static ConnectionFactory getConnectionFactory() throws BaseException
	{
		try
		{
			if (CONNECTION_FACTORY == null)
				CONNECTION_FACTORY = new ConnectionFactory();
		}
		catch (Exception e)
	  	{
			BaseLogger.log("0",null,null,"Exception :ConnectionFactory :getConnectionFactory :==>" + e.getMessage());
            throw new BaseException(e);
	  	}
		return CONNECTION_FACTORY;
	}

	public Connection getConnection(String driverFileName) throws BaseException
	{
		Connection connection = null;
		try
		{
			connection = (Connection)driverFileConnectionMap.get(driverFileName);
		
		// One connection is cached per driver file name and reused for the life of the factory. A
		// cached connection that has been closed is replaced with a new one.
		if(connection == null || connection.isClosed())
		{	
			ConnDriver condriver = new ConnDriver();
			connection = condriver.getConnectDB(driverFileName);
			BaseLogger.log("3",null,null,"creating new Cnnnection for file " + driverFileName );
			// HashMap is not synchronized, so concurrent callers may both create and store a
			// connection for the same file.
			driverFileConnectionMap.put(driverFileName,connection);
		}
		}
		catch (Exception e)
	  	{
			BaseLogger.log("0",null,null,"Exception :ConnectionFactory :getConnection :==>" + e.getMessage());
            throw new BaseException(e);
	  	}
		return connection;
	}	
}
