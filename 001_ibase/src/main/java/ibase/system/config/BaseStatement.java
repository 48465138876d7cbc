/*
 * Wraps a JDBC Statement created from a given Connection and forwards JDBC calls to it, printing
 * and rethrowing any SQLException. Each execute, executeQuery and executeUpdate overload that
 * takes SQL text logs the SQL, forces the query timeout to CommonConstants.SET_QUERY_TIMEOUT, runs
 * the call, then passes the SQL and the caller's location to StatementMonitor with status "dirty";
 * close passes status "clean" the same way. When one of those calls fails, the exception text is
 * searched for a cancel or timeout marker and, on a match, the error is replaced by a new
 * SQLException whose message comes from E12GenericUtility. Batch execution and the remaining
 * delegating methods pass straight through with no logging, timeout or monitoring.
 */
package ibase.system.config;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Date;

import oracle.jdbc.OracleStatement;

/** BaseStatement Class used to catch the exceptions
 *it wraps around the statement object
 */
public class BaseStatement implements Statement {
	/**
	 * Underlying statement created by whichever constructor ran; all delegating methods call it,
	 * and its hash code and its connection's hash code identify this statement in every monitor
	 * entry.
	 */
	Statement stmt = null;
	OracleStatement oraStmt = null;
	private Connection wrappedConnection = null;
	private String sqlTemplate;

	/**
	 * Creates the delegate with the driver's default result-set type and concurrency; a failure is
	 * printed and rethrown, so construction never completes without a delegate.
	 */
	public BaseStatement(Connection con) throws SQLException {
		try {
			wrappedConnection = con;
			stmt = con.createStatement();
		} catch (SQLException se) {
			se.printStackTrace();
			throw se;
		}
	}

	/**
	 * Passes result-set type and concurrency, for example ResultSet.TYPE_SCROLL_INSENSITIVE with
	 * ResultSet.CONCUR_READ_ONLY, straight to the matching createStatement overload.
	 */
	public BaseStatement(Connection con, int resultSetType, int resultSetConcurrency) throws SQLException {
		try {
			wrappedConnection = con;
			stmt = con.createStatement(resultSetType, resultSetConcurrency);
		} catch (SQLException se) {
			se.printStackTrace();
			throw se;
		}

	}

	/**
	 * Adds holdability to the type and concurrency overload; the three constructors differ only in
	 * which createStatement overload they call.
	 */
	public BaseStatement(Connection con, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		try {
			wrappedConnection = con;
			stmt = con.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
		} catch (SQLException se) {
			se.printStackTrace();
			throw se;
		}

	}

	/**
	 * Runs a query under the fixed project timeout. The timeout is set on every call, so any value
	 * given earlier through setQueryTimeout is overwritten here. The monitor is updated only after
	 * the driver returns, so a failing query goes to the catch block and is never recorded as
	 * dirty.
	 */
	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		ResultSet rs = null;
		try {
			BaseLogger.log("3", null, null, new StringBuilder().append("BaseStatement sql 71:[").append(sql).append("]").toString());

			stmt.setQueryTimeout(CommonConstants.SET_QUERY_TIMEOUT);
			rs = stmt.executeQuery(sql);
			// Captured here rather than inside updateStatementDetails so that, on a typical JVM,
			// index 1 is this method and index 2 is the code that called it; capturing one call
			// deeper would shift every recorded caller by one frame.
			StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
			updateStatementDetails(stackTraceElements, "dirty", sql);
			return rs;
		} catch (SQLException e) {
			e.printStackTrace();
			// Flattens the exception into text: simple class name, message, then each frame. Only
			// this exception's own frames are included, nothing from its causes.
			String msg = this.getStackTrace(e);

			// A match on either text is treated as a timeout; ORA-01013 is Oracle's user-requested
			// cancel error, which the Oracle driver raises when a statement is cancelled,
			// including when its query timeout expires.
			if (msg.indexOf("ORA-01013") != -1 || msg.indexOf("java.sql.SQLTimeoutException") != -1) {
				BaseLogger.log("0", null, null, "TimeoutException");
				String errorString = new E12GenericUtility().getErrorString("", CommonConstants.SQL_QUERRY_TIMEOUT_MESSAGE, "", "SQLTIMEOUT", sql);
				BaseLogger.log("0", null, null, new StringBuilder().append("TimeoutException errorString:[").append(errorString).append("]").toString());

				// The new exception is built from a cause only, so its message is the cause's
				// toString, for example "java.lang.Exception: " followed by errorString, with a
				// null SQLState, error code 0, and no reference to the driver's original
				// exception.
				throw new SQLException(new Exception(errorString));
			} else {
				BaseLogger.log("0", null, null, "Exception");
				// Any other failure is rethrown unchanged, so callers still see the driver's
				// SQLState and vendor error code.
				throw e;
			}

		}

	}

	/**
	 * Same flow as executeQuery but returns the driver's row count; the initial -1 never reaches
	 * the caller because every path either returns the driver's value or throws.
	 */
	@Override
	public int executeUpdate(String sql) throws SQLException {
		int updatedRows = -1;
		try {
			BaseLogger.log("3", null, null, new StringBuilder().append("BaseStatement sql 92:[").append(sql).append("]").toString());

			stmt.setQueryTimeout(CommonConstants.SET_QUERY_TIMEOUT);
			updatedRows = stmt.executeUpdate(sql);
			StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
			updateStatementDetails(stackTraceElements, "dirty", sql);
			return updatedRows;
		} catch (SQLException e) {
			e.printStackTrace();
			String msg = this.getStackTrace(e);
			if (msg.indexOf("ORA-01013") != -1 || msg.indexOf("java.sql.SQLTimeoutException") != -1) {
				BaseLogger.log("0", null, null, "TimeoutException");
				String errorString = new E12GenericUtility().getErrorString("", CommonConstants.SQL_QUERRY_TIMEOUT_MESSAGE, "", "SQLTIMEOUT", sql);
				BaseLogger.log("0", null, null, new StringBuilder().append("TimeoutException errorString:[").append(errorString).append("]").toString());

				throw new SQLException(new Exception(errorString));
			} else {
				BaseLogger.log("0", null, null, "Exception");
				throw e;
			}

		}

	}

	/**
	 * Closes the delegate first and only then sends the clean record with empty SQL, so a close
	 * that throws sends no clean record for this statement.
	 */
	@Override
	public void close() throws SQLException {
		try {
			stmt.close();
			StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
			updateStatementDetails(stackTraceElements, "clean", "");
		} catch (SQLException se) {
			se.printStackTrace();
			throw se;
		}

	}

	@Override
	public int getMaxFieldSize() throws SQLException {
		int maxFieldSize = -1;
		try {
			maxFieldSize = stmt.getMaxFieldSize();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return maxFieldSize;
	}

	@Override
	public int getMaxRows() throws SQLException {
		int maxRows = -1;
		try {
			maxRows = stmt.getMaxRows();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return maxRows;
	}

	@Override
	public void setMaxFieldSize(int max) throws SQLException {
	}

	@Override
	public void setMaxRows(int max) throws SQLException {
		try {
			stmt.setMaxRows(max);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}

	}

	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException {
		try {
			stmt.setEscapeProcessing(enable);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public int getQueryTimeout() throws SQLException {
		int queryTimeout = -1;
		try {
			queryTimeout = stmt.getQueryTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return queryTimeout;
	}

	/**
	 * A value set here lasts only until the next SQL-text execute call in this class, which resets
	 * it to CommonConstants.SET_QUERY_TIMEOUT; it does still apply to executeBatch, which never
	 * resets the timeout.
	 */
	@Override
	public void setQueryTimeout(int seconds) throws SQLException {
		try {
			stmt.setQueryTimeout(seconds);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Forwards to the driver; a query cancelled this way fails in the executing thread and, with
	 * the Oracle driver, usually carries ORA-01013, so it is reported through the timeout message
	 * path.
	 */
	@Override
	public void cancel() throws SQLException {
		try {
			stmt.cancel();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		SQLWarning sqlWarning = null;
		try {
			sqlWarning = stmt.getWarnings();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return sqlWarning;
	}

	@Override
	public void clearWarnings() throws SQLException {
		try {
			stmt.clearWarnings();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public void setCursorName(String name) throws SQLException {
		try {
			stmt.setCursorName(name);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns the driver's flag: true when the first result is a ResultSet to read with
	 * getResultSet, false when it is an update count or there is no result, read with
	 * getUpdateCount.
	 */
	@Override
	public boolean execute(String sql) throws SQLException {
		try {
			BaseLogger.log("3", null, null, new StringBuilder().append("BaseStatement sql 272:[").append(sql).append("]").toString());

			stmt.setQueryTimeout(CommonConstants.SET_QUERY_TIMEOUT);
			boolean isResultset = stmt.execute(sql);
			StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
			updateStatementDetails(stackTraceElements, "dirty", sql);
			return isResultset;
		} catch (SQLException e) {
			e.printStackTrace();
			String msg = this.getStackTrace(e);

			if (msg.indexOf("ORA-01013") != -1 || msg.indexOf("java.sql.SQLTimeoutException") != -1) {
				BaseLogger.log("0", null, null, "TimeoutException");
				String errorString = new E12GenericUtility().getErrorString("", CommonConstants.SQL_QUERRY_TIMEOUT_MESSAGE, "", "SQLTIMEOUT", sql);
				BaseLogger.log("0", null, null, new StringBuilder().append("TimeoutException errorString:[").append(errorString).append("]").toString());

				throw new SQLException(new Exception(errorString));
			} else {
				BaseLogger.log("0", null, null, "Exception");
				throw e;
			}

		}
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		ResultSet resultSet = null;
		try {
			resultSet = stmt.getResultSet();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return resultSet;
	}

	@Override
	public int getUpdateCount() throws SQLException {
		int updateCount = -1;
		try {
			updateCount = stmt.getUpdateCount();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return updateCount;
	}

	/**
	 * Moves the delegate to its next result, which by JDBC rules closes any ResultSet already
	 * obtained from getResultSet.
	 */
	@Override
	public boolean getMoreResults() throws SQLException {
		boolean isResultset;
		try {
			isResultset = stmt.getMoreResults();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return isResultset;
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		try {
			stmt.setFetchDirection(direction);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public int getFetchDirection() throws SQLException {
		int fetchDirection = -1;
		try {
			fetchDirection = stmt.getFetchDirection();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return fetchDirection;
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		try {
			stmt.setFetchSize(rows);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public int getFetchSize() throws SQLException {
		int fetchSize = -1;
		try {
			fetchSize = stmt.getFetchSize();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return fetchSize;
	}

	@Override
	public int getResultSetConcurrency() throws SQLException {
		int rsConcurrency = -1;
		try {
			rsConcurrency = stmt.getResultSetConcurrency();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return rsConcurrency;
	}

	@Override
	public int getResultSetType() throws SQLException {
		int resultSetType = -1;
		try {
			resultSetType = stmt.getResultSetType();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return resultSetType;
	}

	/**
	 * Commands queue on the delegate only; nothing is logged or monitored until executeBatch, and
	 * even then the SQL text is not recorded.
	 */
	@Override
	public void addBatch(String sql) throws SQLException {
		try {
			stmt.addBatch(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public void clearBatch() throws SQLException {
		try {
			stmt.clearBatch();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Unlike the single-statement methods, batches get no logging, no enforced timeout and no
	 * monitor record; each array entry is the driver's count for the matching addBatch command, in
	 * the order they were added.
	 */
	@Override
	public int[] executeBatch() throws SQLException {
		try {
			int[] batchCmdArr = stmt.executeBatch();
			return batchCmdArr;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Asks the delegate for its connection rather than returning the stored wrappedConnection
	 * field.
	 */
	@Override
	public Connection getConnection() throws SQLException {
		Connection con = null;
		try {
			con = stmt.getConnection();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return con;
	}

	@Override
	public boolean getMoreResults(int current) throws SQLException {
		boolean isResultSet = false;
		try {
			isResultSet = stmt.getMoreResults(current);

		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return isResultSet;
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		ResultSet rs = null;
		try {
			rs = stmt.getGeneratedKeys();

		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return rs;
	}

	/**
	 * Passes the key flag through, so getGeneratedKeys called afterwards reads keys from the same
	 * delegate; the timeout, monitor and error steps match executeQuery.
	 */
	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		int updatedRows = -1;
		try {
			BaseLogger.log("3", null, null, new StringBuilder().append("BaseStatement sql 512:[").append(sql).append("]").toString());

			stmt.setQueryTimeout(CommonConstants.SET_QUERY_TIMEOUT);
			updatedRows = stmt.executeUpdate(sql, autoGeneratedKeys);
			StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
			updateStatementDetails(stackTraceElements, "dirty", sql);
			return updatedRows;
		} catch (SQLException e) {
			e.printStackTrace();
			String msg = this.getStackTrace(e);
			if (msg.indexOf("ORA-01013") != -1 || msg.indexOf("java.sql.SQLTimeoutException") != -1) {
				BaseLogger.log("0", null, null, "TimeoutException");
				String errorString = new E12GenericUtility().getErrorString("", CommonConstants.SQL_QUERRY_TIMEOUT_MESSAGE, "", "SQLTIMEOUT", sql);
				BaseLogger.log("0", null, null, new StringBuilder().append("TimeoutException errorString:[").append(errorString).append("]").toString());

				throw new SQLException(new Exception(errorString));
			} else {
				BaseLogger.log("0", null, null, "Exception");
				throw e;
			}

		}
	}

	/**
	 * Column-index form of the generated-keys update; indexes are passed unchanged to the driver
	 * and the monitor records the SQL only, not the indexes.
	 */
	@Override
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		int updatedRows = -1;
		try {
			BaseLogger.log("3", null, null, new StringBuilder().append("BaseStatement sql 532:[").append(sql).append("]").toString());

			stmt.setQueryTimeout(CommonConstants.SET_QUERY_TIMEOUT);
			updatedRows = stmt.executeUpdate(sql, columnIndexes);
			StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
			updateStatementDetails(stackTraceElements, "dirty", sql);
			return updatedRows;
		} catch (SQLException e) {
			e.printStackTrace();
			String msg = this.getStackTrace(e);
			if (msg.indexOf("ORA-01013") != -1 || msg.indexOf("java.sql.SQLTimeoutException") != -1) {
				BaseLogger.log("", null, null, "TimeoutException");
				String errorString = new E12GenericUtility().getErrorString("", CommonConstants.SQL_QUERRY_TIMEOUT_MESSAGE, "", "SQLTIMEOUT", sql);

				BaseLogger.log("0", null, null, new StringBuilder().append("TimeoutException errorString:[").append(errorString).append("]").toString());

				throw new SQLException(new Exception(errorString));
			} else {
				BaseLogger.log("0", null, null, "Exception");
				throw e;
			}

		}
	}

	/**
	 * Column-name form of the generated-keys update; the names are passed unchanged to the driver,
	 * and the timeout and error handling match the other update overloads.
	 */
	@Override
	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		int updatedRows = -1;
		try {
			BaseLogger.log("3", null, null, new StringBuilder().append("BaseStatement sql 553:[").append(sql).append("]").toString());

			stmt.setQueryTimeout(CommonConstants.SET_QUERY_TIMEOUT);
			updatedRows = stmt.executeUpdate(sql, columnNames);
			StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
			updateStatementDetails(stackTraceElements, "dirty", sql);
			return updatedRows;
		} catch (SQLException e) {
			e.printStackTrace();
			String msg = this.getStackTrace(e);
			if (msg.indexOf("ORA-01013") != -1 || msg.indexOf("java.sql.SQLTimeoutException") != -1) {
				BaseLogger.log("0", null, null, "TimeoutException");
				String errorString = new E12GenericUtility().getErrorString("", CommonConstants.SQL_QUERRY_TIMEOUT_MESSAGE, "", "SQLTIMEOUT", sql);
				BaseLogger.log("0", null, null, new StringBuilder().append("TimeoutException errorString:[").append(errorString).append("]").toString());

				throw new SQLException(new Exception(errorString));
			} else {
				BaseLogger.log("0", null, null, "Exception");
				throw e;
			}

		}
	}

	/**
	 * Generated-keys form of execute; the returned flag has the same meaning as in the
	 * one-argument execute.
	 */
	@Override
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		try {
			BaseLogger.log("3", null, null, new StringBuilder().append("BaseStatement sql 574:[").append(sql).append("]").toString());

			stmt.setQueryTimeout(CommonConstants.SET_QUERY_TIMEOUT);
			boolean isResultSet = stmt.execute(sql, autoGeneratedKeys);
			StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
			updateStatementDetails(stackTraceElements, "dirty", sql);
			return isResultSet;
		} catch (SQLException e) {
			e.printStackTrace();
			String msg = this.getStackTrace(e);
			if (msg.indexOf("ORA-01013") != -1 || msg.indexOf("java.sql.SQLTimeoutException") != -1) {
				BaseLogger.log("0", null, null, "TimeoutException");
				String errorString = new E12GenericUtility().getErrorString("", CommonConstants.SQL_QUERRY_TIMEOUT_MESSAGE, "", "SQLTIMEOUT", sql);
				BaseLogger.log("0", null, null, new StringBuilder().append("TimeoutException errorString:[").append(errorString).append("]").toString());

				throw new SQLException(new Exception(errorString));
			} else {
				BaseLogger.log("0", null, null, "Exception");
				throw e;
			}

		}
	}

	/**
	 * Column-index form of execute; like every SQL-text method here, it records the dirty status
	 * only after the driver call succeeds.
	 */
	@Override
	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		try {
			BaseLogger.log("3", null, null, new StringBuilder().append("BaseStatement sql 595:[").append(sql).append("]").toString());

			stmt.setQueryTimeout(CommonConstants.SET_QUERY_TIMEOUT);
			boolean isResultSet = stmt.execute(sql, columnIndexes);
			StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
			updateStatementDetails(stackTraceElements, "dirty", sql);
			return isResultSet;
		} catch (SQLException e) {
			e.printStackTrace();
			String msg = this.getStackTrace(e);
			if (msg.indexOf("ORA-01013") != -1 || msg.indexOf("java.sql.SQLTimeoutException") != -1) {
				BaseLogger.log("0", null, null, "TimeoutException");
				String errorString = new E12GenericUtility().getErrorString("", CommonConstants.SQL_QUERRY_TIMEOUT_MESSAGE, "", "SQLTIMEOUT", sql);
				BaseLogger.log("0", null, null, new StringBuilder().append("TimeoutException errorString:[").append(errorString).append("]").toString());

				throw new SQLException(new Exception(errorString));
			} else {
				BaseLogger.log("0", null, null, "Exception");
				throw e;
			}

		}
	}

	/**
	 * Column-name form of execute; a timeout here is reported with the same message path as
	 * executeQuery.
	 */
	@Override
	public boolean execute(String sql, String[] columnNames) throws SQLException {
		try {
			BaseLogger.log("3", null, null, new StringBuilder().append("BaseStatement sql 616:[").append(sql).append("]").toString());

			stmt.setQueryTimeout(CommonConstants.SET_QUERY_TIMEOUT);
			boolean isResultSet = stmt.execute(sql, columnNames);
			StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
			updateStatementDetails(stackTraceElements, "dirty", sql);
			return isResultSet;
		} catch (SQLException e) {
			e.printStackTrace();
			String msg = this.getStackTrace(e);
			if (msg.indexOf("ORA-01013") != -1 || msg.indexOf("java.sql.SQLTimeoutException") != -1) {
				BaseLogger.log("0", null, null, "TimeoutException");
				String errorString = new E12GenericUtility().getErrorString("", CommonConstants.SQL_QUERRY_TIMEOUT_MESSAGE, "", "SQLTIMEOUT", sql);
				BaseLogger.log("0", null, null, new StringBuilder().append("TimeoutException errorString:[").append(errorString).append("]").toString());

				throw new SQLException(new Exception(errorString));
			} else {
				BaseLogger.log("0", null, null, "Exception");
				throw e;
			}

		}
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		int rsHoldability = -1;
		try {
			rsHoldability = stmt.getResultSetHoldability();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
		return rsHoldability;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;

	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;

	}

	@Override
	public boolean isClosed() throws SQLException {
		return false;

	}

	@Override
	public void setPoolable(boolean poolable) throws SQLException {

	}

	@Override
	public boolean isPoolable() throws SQLException {
		return false;

	}

	@Override
	public void closeOnCompletion() throws SQLException {

	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		return false;

	}

	@Override
	public long getLargeUpdateCount() throws SQLException {
		return 0;

	}

	@Override
	public void setLargeMaxRows(long max) throws SQLException {

	}

	@Override
	public long getLargeMaxRows() throws SQLException {
		return 0;

	}

	@Override
	public long[] executeLargeBatch() throws SQLException {
		return null;

	}

	@Override
	public long executeLargeUpdate(String sql) throws SQLException {
		return 0;

	}

	@Override
	public long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		return 0;

	}

	@Override
	public long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException {
		return 0;

	}

	@Override
	public long executeLargeUpdate(String sql, String[] columnNames) throws SQLException {
		return 0;

	}

	/**
	 * Builds one StatementMonitor entry from the delegate's connection and statement hash codes as
	 * strings, the SQL, the status and two Date objects made at the same moment, then asks it to
	 * update its details. Any exception, including one from stmt.getConnection(), is logged and
	 * swallowed, so monitoring never turns a successful statement into a failure.
	 */
	private void updateStatementDetails(StackTraceElement[] stackTraceElements, String status, String sql) {
		String classname = "";
		String functionName = "";
		int lineNo = 0;
		try {
			// The frame text is built before the caller fields are read; it is an empty string
			// when the array holds fewer than four frames.
			String stacktrace = this.getStackTrace(stackTraceElements);
			if (stackTraceElements != null && stackTraceElements.length >= 2) {
				// Index 2 is the caller of the public BaseStatement method that captured the
				// array; getFileName gives the source file name, for example "OrderDao.java", not
				// the class name, and that is what is stored as classname.
				classname = stackTraceElements[2].getFileName();
				functionName = stackTraceElements[2].getMethodName();
				lineNo = stackTraceElements[2].getLineNumber();
			}
			// Hash codes become decimal strings, for example 12345678 becomes "12345678", so the
			// dirty entry from an execute and the clean entry from close on the same statement
			// carry the same statement key.
			StatementMonitor statementMonitor = new StatementMonitor(stmt.getConnection().hashCode() + "", stmt.hashCode() + "", "Statement", sql, status, new Date(), new Date(), classname, functionName, lineNo, stacktrace);
			statementMonitor.updateStatementMonitorDetails();
			statementMonitor = null;

		} catch (Exception e) {
			BaseLogger.log("0", null, null, new StringBuilder().append("Exception in updateStatementDetails BaseStatement:[").append(e.getMessage()).append("]").toString());
			e.printStackTrace();
		}

	}

	/**
	 * Joins frames 1, 2 and 3, each preceded by a newline and a space; for an array of length 6
	 * that is this class's public method, its caller and the caller's caller, while frames 0, 4
	 * and 5 are dropped.
	 */
	private String getStackTrace(StackTraceElement[] stackTraceElements) {
		StringBuilder sb = new StringBuilder();
		try {
			if (stackTraceElements != null && stackTraceElements.length >= 4) {
				for (int count = 1; count < 4; count++) {
					sb.append(new StringBuilder().append("\n ").append(stackTraceElements[count]).toString());

				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, new StringBuilder().append("Exception in getStackTrace BaseStatement:[").append(e.getMessage()).append("]").toString());
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Produces text such as "SQLException : " plus the message and a newline, then one
	 * tab-prefixed "at" entry per frame with no separator between frames; the timeout test in the
	 * execute methods searches this text, so it sees the message and frames but nothing from a
	 * cause.
	 */
	private String getStackTrace(Exception ex) {
		StringBuilder sb = new StringBuilder();
		StackTraceElement[] elements = ex.getStackTrace();

		sb.append(new StringBuilder().append(ex.getClass().getSimpleName()).append(" : ").append(ex.getMessage()).append("\n").toString());

		for (StackTraceElement element : elements) {
			sb.append(new StringBuilder().append("\tat ").append(element.toString()).toString());

		}
		return sb.toString();
	}

}
