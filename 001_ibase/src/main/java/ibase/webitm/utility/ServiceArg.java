package ibase.webitm.utility;

/**
 * One argument of a system event service, as defined by a row of SYSTEM_SERVICE_ARGS.
 * The event managers fill the value before the service method is invoked: the argument type
 * (S system value, B name with &lt;dom field&gt; / [xtra param] tokens, C constant, O object) decides how.
 * The value starts as the ARG_VALUE of the row.
 */
public class ServiceArg
{
	private String argName = "";
	private String argType = "";
	private String argDataType = "";
	/**
	 * The only field that can be null; the String fields are kept as "" by their setters.
	 */
	private Object argValue = null;

	public String getArgName()
	{
		return argName;
	}

	/**
	 * Null is stored as "", so the getters never return null.
	 */
	public void setArgName(String argName)
	{
		this.argName = argName == null ? "" : argName;
	}

	public String getArgType()
	{
		return argType;
	}

	public void setArgType(String argType)
	{
		this.argType = argType == null ? "" : argType;
	}

	public String getArgDataType()
	{
		return argDataType;
	}

	public void setArgDataType(String argDataType)
	{
		this.argDataType = argDataType == null ? "" : argDataType;
	}

	public Object getArgValue()
	{
		return argValue;
	}

	/**
	 * The value may be a String, a java.sql.Connection (DB_CONN) or a UserInfoBean (USER_INFO).
	 */
	public void setArgValue(Object argValue)
	{
		this.argValue = argValue;
	}
}
