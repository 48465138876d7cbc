/*
 * Wraps a BaseMongoClient as a NoSQLConnection. The constructor opens the client, sets the catalog
 * to the client's current database and pings the server, and each accessor calls checkClosed
 * before delegating to the client.
 */
package ibase.system.config;

import com.mongodb.client.MongoDatabase;

import ibase.system.config.resource.NoSQLConnection;

import java.sql.SQLException;
import java.util.List;

public class BaseMongoConnection extends NoSQLConnection {
	private final BaseMongoClient client;
	
	public BaseMongoConnection(final String url, final String user, final String password) throws Exception {
		client = new BaseMongoClient(url, user, password);
		try {
			setCatalog(client.getCurrentDatabaseName());
			switch(this.client.pingServer()) {
			case FAILED:
				throw new SQLException("Connection to server failed.");
			case TIMEOUT: 
				throw new SQLException("Timeout connecting the server.");
			case SUCCEED:		
				default:
			}
		} catch (Exception e) {
			this.client.close();
			throw e;
		}
	}

	@Override
	public void close() {
		// The client is closed before the superclass close runs.
		this.client.close();
		super.close();
	}

	public String getUrl() throws SQLException {
		checkClosed();
		return this.client.getURI();
	}

	public List<MongoDatabase> getDatabases() throws SQLException {
		checkClosed();
		return this.client.getDatabases();
	}

	public List<String> getDatabaseNames() throws SQLException {
		checkClosed();		
		return this.client.getDatabaseNames();
	}

	public MongoDatabase getDatabase(final String catalog) throws SQLException {
		checkClosed();
		return this.client.getDatabase(catalog);
	}

	@Override
	public MongoDatabase getDatabase() throws SQLException {
		checkClosed();
		return this.client.getDatabase();
	}
}
