package ibase.system.config;

import ibase.utility.BaseLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.MongoTimeoutException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

/**
 * MongoDB client of one NoSQL connection: the server and current database come from the
 * connection URL (mongodb://host:port/database), the credentials from the settings.
 */
public class BaseMongoClient
{
	/** Result of a ping of the server. */
	public enum PingStatus
	{
		SUCCEED, FAILED, TIMEOUT
	}

	private static final String DEFAULT_DATABASE = "admin";
	// the server must answer within this time, else the connection fails (no server is waited for)
	private static final int SERVER_TIMEOUT_MS = 5000;

	private final String uri;
	private final String currentDatabaseName;
	private final MongoClient client;

	/**
	 * A blank URL throws here, and a malformed one throws from ConnectionString. No server is
	 * contacted here; pingServer is the first call that reaches it.
	 */
	public BaseMongoClient(final String url, final String user, final String password) throws Exception
	{
		if (url == null || url.trim().length() == 0)
		{
			throw new Exception("MongoDB URL is not set");
		}
		String connUrl = url.trim();
		if (!connUrl.startsWith("mongodb://") && !connUrl.startsWith("mongodb+srv://"))
		{
			connUrl = "mongodb://" + connUrl;
		}
		this.uri = connUrl;
		ConnectionString connString = new ConnectionString(connUrl);
		String dbName = connString.getDatabase();
		// A URL without a database path uses "admin", both as the current database and as the
		// credential source.
		this.currentDatabaseName = (dbName == null || dbName.length() == 0) ? DEFAULT_DATABASE : dbName;

		MongoClientSettings.Builder builder = MongoClientSettings.builder()
				.applyConnectionString(connString)
				.applyToClusterSettings(b -> b.serverSelectionTimeout(SERVER_TIMEOUT_MS, TimeUnit.MILLISECONDS))
				.applyToSocketSettings(b -> b.connectTimeout(SERVER_TIMEOUT_MS, TimeUnit.MILLISECONDS)
						.readTimeout(SERVER_TIMEOUT_MS, TimeUnit.MILLISECONDS));
		// Credentials written in the URL take precedence; user and password are used only when it
		// has none.
		if (connString.getCredential() == null && user != null && user.trim().length() > 0)
		{
			// The user is authenticated against the current database. A null password becomes an
			// empty one.
			builder.credential(MongoCredential.createCredential(user.trim(), this.currentDatabaseName,
					(password == null ? "" : password).toCharArray()));
		}
		// The driver connects lazily, so a wrong host or credentials show up at the first
		// operation, after up to SERVER_TIMEOUT_MS.
		this.client = MongoClients.create(builder.build());
		BaseLogger.log("3", null, null, "BaseMongoClient created for database [" + this.currentDatabaseName + "]");
	}

	/**
	 * Sends a ping command to the server of the current database. A client whose server does not
	 * answer is closed (its monitor threads stopped), since the connection is not made then.
	 */
	public PingStatus pingServer()
	{
		try
		{
			this.client.getDatabase(this.currentDatabaseName).runCommand(new Document("ping", 1));
			return PingStatus.SUCCEED;
		}
		catch (MongoTimeoutException e)
		{
			BaseLogger.log("0", null, null, "BaseMongoClient.pingServer timeout : " + e.getMessage());
			// After close this object is unusable and every later call fails, so a new
			// BaseMongoClient must be made.
			this.client.close();
			return PingStatus.TIMEOUT;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "BaseMongoClient.pingServer failed : " + e.getMessage());
			this.client.close();
			return PingStatus.FAILED;
		}
	}

	public String getCurrentDatabaseName()
	{
		return this.currentDatabaseName;
	}

	public String getURI()
	{
		return this.uri;
	}

	public MongoDatabase getDatabase()
	{
		return this.client.getDatabase(this.currentDatabaseName);
	}

	public MongoDatabase getDatabase(final String catalog)
	{
		return this.client.getDatabase(catalog);
	}

	public List<String> getDatabaseNames()
	{
		List<String> names = new ArrayList<String>();
		// A listDatabases command on the server, run on every call; getDatabases runs it too.
		for (String name : this.client.listDatabaseNames())
		{
			names.add(name);
		}
		return names;
	}

	public List<MongoDatabase> getDatabases()
	{
		List<MongoDatabase> databases = new ArrayList<MongoDatabase>();
		for (String name : getDatabaseNames())
		{
			databases.add(this.client.getDatabase(name));
		}
		return databases;
	}

	public void close()
	{
		this.client.close();
	}
}
