package ibase.bi.ejb.session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * One run time argument (a "?" of the report SQL) of a BI report. The report keeps a list of these
 * (QueryParamBuilder.argumentList); DB2XMLGeneratorEJB binds the values in argument order, the
 * servlets fill the values from the request and show the arguments to the user.
 * The getters follow the bean naming so the object can be turned into a JSONObject directly.
 */
public class Argument implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** request parameter name / id of the argument */
	private String argId = null;
	/** label of the argument shown to the user */
	private String argName = null;
	/** the condition text (column) the argument belongs to, e.g. "WHERE EMP.EMP_CODE" */
	private String colName = null;
	/** logical column name of the business area the argument is given for */
	private String logColName = null;
	/** java type of the value, e.g. "java.lang.String", "Double", "Date" */
	private String dataType = null;
	/** pattern the value is entered in */
	private String displayPattern = null;
	/** pattern the database expects */
	private String dbPattern = null;
	/** position of the argument in the where part */
	private String argOrder = null;
	/** the values; a list because an IN (...) argument takes several */
	private ArrayList argValue = new ArrayList();

	public Argument()
	{
	}

	/**
	 * An argument as a saved report definition describes it (BIControllerEJB.openBI).
	 */
	public Argument(String argId, String argName, String colName, String logColName, String dataType,
			String displayPattern, String dbPattern, String argOrder)
	{
		this.argId = argId;
		this.argName = argName;
		this.colName = colName;
		this.logColName = logColName;
		this.dataType = dataType;
		this.displayPattern = displayPattern;
		this.dbPattern = dbPattern;
		this.argOrder = argOrder;
	}

	public String getArgId()
	{
		return argId;
	}

	public String getArgName()
	{
		return argName;
	}

	public String getColName()
	{
		return colName;
	}

	public String getLogColName()
	{
		return logColName;
	}

	public String getDataType()
	{
		return dataType;
	}

	public String getDisplayPattern()
	{
		return displayPattern;
	}

	public String getDBPattern()
	{
		return dbPattern;
	}

	public String getArgOrder()
	{
		return argOrder;
	}

	public ArrayList getArgValue()
	{
		return argValue;
	}

	/**
	 * Sets the values from the text the user entered; several values are separated by commas
	 * (the same form the report servlets build when they pass the values on). A null text leaves
	 * no value.
	 */
	public void setArgValue(String value)
	{
		// A new list replaces the old one, so a list obtained earlier from getArgValue keeps the
		// earlier values.
		ArrayList valueList = new ArrayList();
		if (value != null)
		{
			// Example: "A, B ,C" gives [A, B, C]. Empty pieces are skipped, so "A,,B" gives [A,
			// B]. Quotes get no special handling: a comma inside a value always splits it.
			StringTokenizer tokens = new StringTokenizer(value, ",");
			while (tokens.hasMoreTokens())
			{
				valueList.add(tokens.nextToken().trim());
			}
			// Only a text with no pieces gets here, such as "" or ",,". It is kept whole as one
			// value, so it still counts as a value in runQuery's check.
			if (valueList.size() == 0)
			{
				valueList.add(value);
			}
		}
		this.argValue = valueList;
	}

	public String toString()
	{
		return "Argument[" + argOrder + "," + argId + "," + argName + "," + colName + "," + dataType + "," + argValue + "]";
	}
}
