package ibase.bi.bean;

import ibase.utility.BaseLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers for report arguments and query conditions.
 */
public class DateBean
{
	public DateBean()
	{
	}

	/**
	 * Rewrites a date value from one pattern to another (SimpleDateFormat patterns), e.g. a value
	 * entered as "dd/MM/yyyy" into the "yyyy-MM-dd" the database expects. The value is returned as
	 * it is when a pattern is missing or the value does not match the source pattern.
	 */
	public String convertPattern(String fromPattern, String toPattern, String value)
	{
		if (value == null || value.trim().length() == 0 || isEmpty(fromPattern) || isEmpty(toPattern))
		{
			return value;
		}
		try
		{
			SimpleDateFormat fromFormat = new SimpleDateFormat(fromPattern.trim());
			// Strict parsing, so a day 31 in February does not match and the value comes back
			// unchanged instead of rolling into the next month.
			fromFormat.setLenient(false);
			Date date = fromFormat.parse(value.trim());
			return new SimpleDateFormat(toPattern.trim()).format(date);
		}
		catch (ParseException | IllegalArgumentException e)
		{
			BaseLogger.log("2", null, null, "DateBean :convertPattern :value [" + value + "] does not match [" + fromPattern + "] / [" + toPattern + "] :" + e.getMessage());
			return value;
		}
	}

	private boolean isEmpty(String pattern)
	{
		// The text "null" counts as no pattern.
		return pattern == null || pattern.trim().length() == 0 || pattern.trim().equalsIgnoreCase("null");
	}
}
