package ibase.system.config.jca;

import ibase.system.config.BaseStatement;
import ibase.system.config.ConnectionMonitor;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * The connection ConnDriverJCA and ConnDriverResource hand out. It wraps the physical connection,
 * taken either straight from a JDBC driver or from a container data source looked up by JNDI, and
 * delegates every call to it. Plain statements are handed out as BaseStatement wrappers (SQL
 * logging, common query timeout, statement monitoring). When the connection cache is on
 * (CommonConstants.CACHE_OPT != 0) the connection is recorded in ConnectionMonitor as "dirty" when
 * it is opened and as "clean" when it is closed, under the hash code of the physical connection,
 * which is the id BaseStatement reports for its statements.
 */
public class BaseDBConnection implements Connection
{
	/**
	 * The physical connection, set by every constructor; every method delegates to it.
	 */
	private Connection connection = null;
	/**
	 * Null for the constructors without a user. Monitoring then records blank user id, database
	 * and client IP.
	 */
	private UserInfoBean userInfo = null;

	/**
	 * Connects through the JDBC driver class driverName to driverUrl.
	 * @param autocommit "true" or "false"
	 */
	public BaseDBConnection(String driverName, String driverUrl, String userName, String password, String autocommit) throws ClassNotFoundException, SQLException
	{
		// No user is recorded for this connection.
		this(driverName, driverUrl, userName, password, autocommit, null);
	}

	/**
	 * Same as the driver constructor, and records the user the connection is opened for.
	 */
	public BaseDBConnection(String driverName, String driverUrl, String userName, String password, String autocommit, UserInfoBean userInfo) throws ClassNotFoundException, SQLException
	{
		// Set before the connection is opened so the driver log line already names the user.
		this.userInfo = userInfo;
		this.connection = openDriverConnection(driverName, driverUrl, userName, password);
		// Registration comes last: it needs the opened connection for its hash code, and a failed
		// open must leave no "dirty" entry.
		setInitialAutoCommit(autocommit);
		registerConnection();
	}

	/**
	 * Driver connection as the five-argument constructor, used for the "<transDB>_IN_MEM"
	 * settings (an in-memory / analytic store); the PREPAREDSTMT_SUPP flag and the in-memory flag
	 * are only logged, statements go to the driver as for any other connection.
	 */
	public BaseDBConnection(String driverName, String driverUrl, String userName, String password, String autocommit, boolean preparedStmtSupported, boolean isInMemory) throws ClassNotFoundException, SQLException
	{
		// userInfo stays null here, so log lines and the monitor entry carry no user.
		BaseLogger.log("3", null, null, "BaseDBConnection in memory [" + isInMemory + "] prepared statement supported [" + preparedStmtSupported + "]");
		this.connection = openDriverConnection(driverName, driverUrl, userName, password);
		setInitialAutoCommit(autocommit);
		registerConnection();
	}

	/**
	 * Takes a connection from the container data source dataSourceName, looked up by JNDI as
	 * given when it starts with "java:", else as "java:/" + dataSourceName.
	 * @param autocommit "true" or "false"
	 */
	public BaseDBConnection(String dataSourceName, String autocommit) throws NamingException, SQLException
	{
		this(dataSourceName, autocommit, null);
	}

	/**
	 * Same as the data source constructor, and records the user the connection is opened for.
	 */
	public BaseDBConnection(String dataSourceName, String autocommit, UserInfoBean userInfo) throws NamingException, SQLException
	{
		this.userInfo = userInfo;
		String jndiName = dataSourceName;
		// Names already in a JNDI namespace (e.g. "java:comp/env/jdbc/x") are used as given; a
		// bare name such as "ERPDS" is looked up as "java:/ERPDS".
		if (jndiName == null || !jndiName.startsWith("java:"))
		{
			jndiName = "java:/" + dataSourceName;
		}
		BaseLogger.log("3", userInfo, null, "BaseDBConnection looking up data source [" + jndiName + "]");
		// Uses the environment of the server's default initial context.
		Context ctx = new InitialContext();
		DataSource dataSource = (DataSource) ctx.lookup(jndiName);
		// A container data source usually hands out a pooled connection, which its close gives
		// back to the pool.
		this.connection = dataSource.getConnection();
		setInitialAutoCommit(autocommit);
		registerConnection();
	}

	private Connection openDriverConnection(String driverName, String driverUrl, String userName, String password) throws ClassNotFoundException, SQLException
	{
		BaseLogger.log("3", userInfo, null, "BaseDBConnection driver [" + driverName + "] url [" + driverUrl + "] user [" + userName + "]");
		// Loads the driver class so it registers itself with DriverManager before the connect.
		Class.forName(driverName);
		return DriverManager.getConnection(driverUrl, userName, password);
	}

	private void setInitialAutoCommit(String autocommit) throws SQLException
	{
		// Only "true", in any case and with spaces trimmed, turns autocommit on; null, "yes" or
		// "1" all leave it off. E.g. " TRUE " gives true.
		boolean isAutoCommit = Boolean.valueOf(autocommit == null ? "" : autocommit.trim()).booleanValue();
		// Set only when it differs; this saves a driver call on every open.
		if (connection.getAutoCommit() != isAutoCommit)
		{
			connection.setAutoCommit(isAutoCommit);
		}
	}

	/**
	 * Records the connection's state in ConnectionMonitor; the call site is the first frame outside
	 * the connection classes (ibase.system.config...), i.e. the code that asked for the connection
	 * or closed it. Failures are logged only, so monitoring never fails a connection.
	 */
	private void updateConnectionDetails(String status, Date startTime, Date endTime)
	{
		// Also returns when the connection could not be opened, so no entry is made for it.
		if (CommonConstants.CACHE_OPT == 0 || connection == null)
		{
			return;
		}
		try
		{
			StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
			int callerIdx = -1;
			// Index 0 is Thread.getStackTrace itself. Frames of this package tree (jca included)
			// and of the JDK are skipped, so the first frame of the calling code is taken.
			for (int count = 1; count < stackTraceElements.length; count++)
			{
				String frameClass = stackTraceElements[count].getClassName();
				if (!frameClass.startsWith("ibase.system.config.") && !frameClass.startsWith("java.") && !frameClass.startsWith("jdk."))
				{
					callerIdx = count;
					break;
				}
			}
			String className = "";
			String methodName = "";
			int lineNo = 0;
			StringBuilder stackTrace = new StringBuilder();
			if (callerIdx != -1)
			{
				// The source file name, e.g. "SalesOrder.java", not the class name; null when the
				// class has no debug information.
				className = stackTraceElements[callerIdx].getFileName();
				methodName = stackTraceElements[callerIdx].getMethodName();
				// Negative when the line number is not known.
				lineNo = stackTraceElements[callerIdx].getLineNumber();
				// At most three frames from the caller on, each on its own line.
				for (int count = callerIdx; count < stackTraceElements.length && count < callerIdx + 3; count++)
				{
					stackTrace.append("\n ").append(stackTraceElements[count]);
				}
			}
			String userId = "";
			String transDB = "";
			String clientIP = "";
			if (userInfo != null)
			{
				userId = userInfo.getLoginCode();
				transDB = userInfo.getTransDB();
				clientIP = userInfo.getRemoteHost();
			}
			// Open passes only a start time and close only an end time. The id is the physical
			// connection's hash code, not this wrapper's.
			ConnectionMonitor connectionMonitor = new ConnectionMonitor(userId, transDB, startTime, endTime, connection.hashCode() + "", status, clientIP, className, methodName, lineNo, stackTrace.toString());
			connectionMonitor.updateConnectionMonitorDetails();
			connectionMonitor = null;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "Exception in updateConnectionDetails BaseDBConnection:[" + e.getMessage() + "]");
			e.printStackTrace();
		}
	}

	private void registerConnection()
	{
		updateConnectionDetails("dirty", new Date(), null);
	}

	@Override
	public Statement createStatement() throws SQLException
	{
		// Built on the physical connection, so BaseStatement reports that connection's hash code
		// as its connection id.
		return new BaseStatement(connection);
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return new BaseStatement(connection, resultSetType, resultSetConcurrency);
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		return new BaseStatement(connection, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		BaseLogger.log("3", null, null, "BaseDBConnection prepareStatement sql:[" + sql + "]");
		// Prepared and callable statements are not wrapped: the SQL is logged here, but they get
		// neither statement monitoring nor BaseStatement's common query timeout.
		return connection.prepareStatement(sql);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		BaseLogger.log("3", null, null, "BaseDBConnection prepareStatement sql:[" + sql + "]");
		return connection.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		BaseLogger.log("3", null, null, "BaseDBConnection prepareStatement sql:[" + sql + "]");
		return connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
	{
		BaseLogger.log("3", null, null, "BaseDBConnection prepareStatement sql:[" + sql + "]");
		return connection.prepareStatement(sql, autoGeneratedKeys);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
	{
		BaseLogger.log("3", null, null, "BaseDBConnection prepareStatement sql:[" + sql + "]");
		return connection.prepareStatement(sql, columnIndexes);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
	{
		BaseLogger.log("3", null, null, "BaseDBConnection prepareStatement sql:[" + sql + "]");
		return connection.prepareStatement(sql, columnNames);
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException
	{
		BaseLogger.log("3", null, null, "BaseDBConnection prepareCall sql:[" + sql + "]");
		return connection.prepareCall(sql);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		BaseLogger.log("3", null, null, "BaseDBConnection prepareCall sql:[" + sql + "]");
		return connection.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		BaseLogger.log("3", null, null, "BaseDBConnection prepareCall sql:[" + sql + "]");
		return connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public String nativeSQL(String sql) throws SQLException
	{
		return connection.nativeSQL(sql);
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		// Passed straight through; the monitor does not track autocommit or transaction state.
		connection.setAutoCommit(autoCommit);
	}

	@Override
	public boolean getAutoCommit() throws SQLException
	{
		return connection.getAutoCommit();
	}

	@Override
	public void commit() throws SQLException
	{
		connection.commit();
	}

	@Override
	public void rollback() throws SQLException
	{
		connection.rollback();
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException
	{
		connection.rollback(savepoint);
	}

	/**
	 * Closes the physical connection (a pooled one goes back to its pool) and records it as
	 * "clean" in ConnectionMonitor.
	 */
	@Override
	public void close() throws SQLException
	{
		// A second close returns here, so the connection is not closed or recorded as "clean"
		// twice.
		if (connection.isClosed())
		{
			return;
		}
		// Closed before recording: if close throws, the connection is not recorded as "clean".
		connection.close();
		updateConnectionDetails("clean", null, new Date());
	}

	@Override
	public boolean isClosed() throws SQLException
	{
		return connection.isClosed();
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException
	{
		return connection.getMetaData();
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException
	{
		connection.setReadOnly(readOnly);
	}

	@Override
	public boolean isReadOnly() throws SQLException
	{
		return connection.isReadOnly();
	}

	@Override
	public void setCatalog(String catalog) throws SQLException
	{
		connection.setCatalog(catalog);
	}

	@Override
	public String getCatalog() throws SQLException
	{
		return connection.getCatalog();
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException
	{
		connection.setTransactionIsolation(level);
	}

	@Override
	public int getTransactionIsolation() throws SQLException
	{
		return connection.getTransactionIsolation();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException
	{
		return connection.getWarnings();
	}

	@Override
	public void clearWarnings() throws SQLException
	{
		connection.clearWarnings();
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException
	{
		return connection.getTypeMap();
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException
	{
		connection.setTypeMap(map);
	}

	@Override
	public void setHoldability(int holdability) throws SQLException
	{
		connection.setHoldability(holdability);
	}

	@Override
	public int getHoldability() throws SQLException
	{
		return connection.getHoldability();
	}

	@Override
	public Savepoint setSavepoint() throws SQLException
	{
		return connection.setSavepoint();
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException
	{
		return connection.setSavepoint(name);
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException
	{
		connection.releaseSavepoint(savepoint);
	}

	@Override
	public Clob createClob() throws SQLException
	{
		return connection.createClob();
	}

	@Override
	public Blob createBlob() throws SQLException
	{
		return connection.createBlob();
	}

	@Override
	public NClob createNClob() throws SQLException
	{
		return connection.createNClob();
	}

	@Override
	public SQLXML createSQLXML() throws SQLException
	{
		return connection.createSQLXML();
	}

	@Override
	public boolean isValid(int timeout) throws SQLException
	{
		// timeout is in seconds; 0 means no limit.
		return connection.isValid(timeout);
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException
	{
		connection.setClientInfo(name, value);
	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException
	{
		connection.setClientInfo(properties);
	}

	@Override
	public String getClientInfo(String name) throws SQLException
	{
		return connection.getClientInfo(name);
	}

	@Override
	public Properties getClientInfo() throws SQLException
	{
		return connection.getClientInfo();
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException
	{
		return connection.createArrayOf(typeName, elements);
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException
	{
		return connection.createStruct(typeName, attributes);
	}

	@Override
	public void setSchema(String schema) throws SQLException
	{
		connection.setSchema(schema);
	}

	@Override
	public String getSchema() throws SQLException
	{
		return connection.getSchema();
	}

	@Override
	public void abort(Executor executor) throws SQLException
	{
		// abort does not go through close, so the connection is not recorded as "clean".
		connection.abort(executor);
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
	{
		// milliseconds is the network timeout; 0 means none.
		connection.setNetworkTimeout(executor, milliseconds);
	}

	@Override
	public int getNetworkTimeout() throws SQLException
	{
		return connection.getNetworkTimeout();
	}

	/**
	 * Gives this wrapper when it is of the asked type, else asks the physical connection, so
	 * vendor interfaces (e.g. a driver's own connection class) stay reachable.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// This wrapper comes first, so unwrap(Connection.class) keeps the BaseStatement and
		// monitoring path. Asking for a driver's own class gives the physical connection, whose
		// statements bypass both.
		if (iface.isInstance(this))
		{
			return iface.cast(this);
		}
		if (iface.isInstance(connection))
		{
			return iface.cast(connection);
		}
		return connection.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		// Same order as unwrap: this wrapper, then the physical connection, then whatever that one
		// wraps.
		return iface.isInstance(this) || iface.isInstance(connection) || connection.isWrapperFor(iface);
	}
}
