package ibase.bi.common.system.config;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.util.HashMap;

/**
 * Database dependent information for the BI query builder: the connection settings to use for a
 * business area or for the BI repository, the kind of the SQL functions the database knows and the
 * outer join marker of its SQL dialect.
 *
 * newInstance(dbName) selects the database (the DATABASE_NAME of the business area definition);
 * the static members then describe that database.
 */
public class DBInfo
{
	/** connection settings used when the named settings file is not there */
	private static final String DEFAULT_PROFILE = "Driver";

	/** outer join marker appended to the column of the optional side, null when the dialect has none */
	public static String OUTER_JOIN = null;

	/** name of the database selected by newInstance */
	private static String dbName = null;

	/** FUNCTION NAME -> "F_<type>.<physical name>" for the selected database; type G = group, S = single row */
	private static HashMap functionMap = new HashMap();

	private DBInfo()
	{
	}

	/**
	 * Selects the database the following calls describe. Oracle (and a database run in Oracle mode,
	 * named so) takes "(+)" as outer join marker; other databases have no marker, so outer joins
	 * are left out of the where part by the callers.
	 */
	public static synchronized void newInstance(String databaseName)
	{
		// A null name is kept as "", so the checks below and the log line never meet null.
		// Trimming means " oracle " still selects the marker.
		dbName = databaseName != null ? databaseName.trim() : "";
		// The match is on part of the name with case ignored, so "ORACLE", "oracle_hr" and
		// "HrOracle" all take "(+)". Any other name, including "", has no marker.
		if (dbName.toUpperCase().indexOf("ORACLE") != -1)
		{
			OUTER_JOIN = "(+)";
		}
		else
		{
			OUTER_JOIN = null;
		}
		// The new map is filled completely before it replaces the old one, so the functions of the
		// newly selected database replace the old set as a whole.
		HashMap newMap = new HashMap();
		String[] groupFunctions = { "SUM", "AVG", "MIN", "MAX", "COUNT", "STDDEV", "VARIANCE" };
		String[] singleFunctions = { "UPPER", "LOWER", "TRIM", "LTRIM", "RTRIM", "LENGTH", "SUBSTR", "INSTR",
			"ROUND", "TRUNC", "ABS", "MOD", "CEIL", "FLOOR", "NVL", "COALESCE", "TO_CHAR", "TO_DATE", "TO_NUMBER",
			"CONCAT", "REPLACE", "LPAD", "RPAD", "SYSDATE" };
		for (int ctr = 0; ctr < groupFunctions.length; ctr++)
		{
			// Example: "SUM" maps to "F_G.SUM". A name added to both lists would end up as an F_S
			// entry, because the single row loop runs second.
			newMap.put(groupFunctions[ctr], "F_G." + groupFunctions[ctr]);
		}
		for (int ctr = 0; ctr < singleFunctions.length; ctr++)
		{
			newMap.put(singleFunctions[ctr], "F_S." + singleFunctions[ctr]);
		}
		functionMap = newMap;
		BaseLogger.log("3", null, null, "DBInfo :newInstance :dbName [" + dbName + "] OUTER_JOIN [" + OUTER_JOIN + "]");
	}

	/**
	 * Kind of a function of the selected database as "F_<type>.<physical name>" (type G for a group
	 * function, S for a single row function); null when the database does not know the function.
	 */
	public static String getFunctionType(String functionName)
	{
		if (functionName == null)
		{
			return null;
		}
		// Keys are stored in uppercase, and the lookup trims and uppercases, so " sum " finds
		// "F_G.SUM". A null name, or a name not in either list, answers null.
		return (String) functionMap.get(functionName.trim().toUpperCase());
	}

	/**
	 * Name of the connection settings (setting/<name>.xml, as ConnDriver.getConnectDB takes it) for the
	 * given settings or business area name: the name itself when such settings are loaded, else the
	 * default settings "Driver" (the BI repository, "DriverBI", lives in the same database unless its
	 * own settings file is there).
	 */
	public static String getDataProfileName(String name)
	{
		// The connection settings are loaded on first use, while the map is still empty.
		if (CommonConstants.connParamsMap.isEmpty())
		{
			ConnDriver.setConnParams();
		}
		// The trimmed name is answered when it is known. A null or unknown name falls back to
		// DEFAULT_PROFILE.
		if (name != null && CommonConstants.connParamsMap.containsKey(name.trim()))
		{
			return name.trim();
		}
		BaseLogger.log("3", null, null, "DBInfo :getDataProfileName :[" + name + "] -> [" + DEFAULT_PROFILE + "]");
		return DEFAULT_PROFILE;
	}
}
