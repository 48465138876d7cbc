package ibase.system.config;

/**
 * Connection settings of one Driver XML definition (setting/<name>.xml), as ConnDriver.createConnParams
 * reads them from the first DATABASE element: DATASOURCENAME, DRIVERNAME, DRIVERURL, LOGID, LOGPASSWORD,
 * AUTOCOMMIT, PREPAREDSTMT_SUPP and the isPool attribute. Values not present in the file stay null
 * (text) or false (flags). Kept in CommonConstants.connParamsMap keyed by the file name without ".xml".
 */
public class ConnParams
{
	/**
	 * Null means the file had no such element. Callers check for that before use.
	 */
	private String dataSourceName = null;
	private String driverName = null;
	private String driverUrl = null;
	private String databaseUsername = null;
	private String databasePassword = null;
	private boolean autoCommit = false;
	private boolean preparedStmtSupported = false;
	/**
	 * Read from the isPool attribute of DATABASE, not from a child element.
	 */
	private boolean pool = false;

	/**
	 * Fields are filled one by one by setters as the XML is read; anything not read keeps its
	 * default.
	 */
	public ConnParams()
	{
	}

	public String getDataSourceName()
	{
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName)
	{
		this.dataSourceName = dataSourceName;
	}

	public String getDriverName()
	{
		return driverName;
	}

	public void setDriverName(String driverName)
	{
		this.driverName = driverName;
	}

	public String getDriverUrl()
	{
		return driverUrl;
	}

	public void setDriverUrl(String driverUrl)
	{
		this.driverUrl = driverUrl;
	}

	public String getDatabaseUsername()
	{
		return databaseUsername;
	}

	public void setDatabaseUsername(String databaseUsername)
	{
		this.databaseUsername = databaseUsername;
	}

	public String getDatabasePassword()
	{
		// Returned in clear text; only toString masks it.
		return databasePassword;
	}

	public void setDatabasePassword(String databasePassword)
	{
		this.databasePassword = databasePassword;
	}

	public boolean isAutoCommit()
	{
		return autoCommit;
	}

	public void setAutoCommit(boolean autoCommit)
	{
		this.autoCommit = autoCommit;
	}

	public boolean isPreparedStmtSupported()
	{
		return preparedStmtSupported;
	}

	public void setPreparedStmtSupported(boolean preparedStmtSupported)
	{
		this.preparedStmtSupported = preparedStmtSupported;
	}

	public boolean isPool()
	{
		return pool;
	}

	public void setPool(boolean pool)
	{
		this.pool = pool;
	}

	/**
	 * Written to the log when the settings are loaded, so the password is shown masked.
	 */
	@Override
	public String toString()
	{
		StringBuffer connParamsBuf = new StringBuffer();
		connParamsBuf.append("ConnParams [isPool=").append(pool);
		connParamsBuf.append(", dataSourceName=").append(dataSourceName);
		connParamsBuf.append(", driverName=").append(driverName);
		connParamsBuf.append(", driverUrl=").append(driverUrl);
		connParamsBuf.append(", databaseUsername=").append(databaseUsername);
		// A set password shows as "****", an empty one as "" and a missing one as null, so the log
		// still tells the three apart without showing it.
		connParamsBuf.append(", databasePassword=").append(databasePassword == null ? null : (databasePassword.length() > 0 ? "****" : ""));
		connParamsBuf.append(", autoCommit=").append(autoCommit);
		connParamsBuf.append(", preparedStmtSupported=").append(preparedStmtSupported);
		connParamsBuf.append("]");
		return connParamsBuf.toString();
	}
}
